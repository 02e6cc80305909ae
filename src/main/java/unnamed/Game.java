/*
 * Runs one level of a grid-based game on a 7-column board whose row count depends on the team,
 * holding per-cell state in parallel arrays indexed col + row * colCount. The constructor sizes
 * the board, picks difficulty values from the level number, fills the grid through loadLevel and
 * spawns the actors. Each frame, update advances cell timers, actors, crops, the status animation
 * and the boss, then picks the next screen (start, game over or level end) from that state; render
 * draws the same state in a fixed layer order. The static snd is set by several methods and played
 * once at the end of update, so only the last value set in a frame sounds.
 */
package unnamed;

public final class Game extends Keys
{

	private static final int TEAM_0 = 0;	
	private static final int TEAM_1 = 1;
	private static final int TEAM_2 = 2;
	private static final int TEAM_3 = 3;
	private static final int TEAM_4_BOSS=4;
	/**
	 * Columns 1 to 5 hold crops and corn; loadLevel gives columns 0 and 6 fixed border tile kinds,
	 * and clearPath and spreadCorn ignore them.
	 */
	private static final int colCount = 7;
	
	/**
	 * Milliseconds, compared against timeLeft, which counts up from 0 by frameDelta each frame.
	 */
	private static final int  BONUS_TIME=30000;
	public boolean alarm;
	public int  strikes;
	public long startTime;
	public int offsetX, offsetY,baseOffsetX,min_offsetY,min_offsetX, target_offsetY;
	public int shakeX, shakeY, shakeDuration;

	public int team, difficulty;
	public int levelWidth, levelRows;
	public int rowCount, cellCount;
	/**
	 * All six arrays have cellCount entries. tile_state starts at 250 and is worn down by
	 * updateHazard; the value 10000 is a marker set by trigger that updateHazard and
	 * spreadCorn skip.
	 */
	public int[] tile_cornKind, tile_cornState, tile_cornGrowth, tile_kind, tile_state, tile_rot;
	public int hazardLevel, damage;

	public static Actor player;
	public Actor[] rivals;
	public Actor cursor;
	public Crop[] crops;
	public Walker[] items;
	public int itemCount;
	public boolean firstFrame;
	public int endShake;
	/**
	 * One char per row: 0 means inactive, openBlock sets 1, update raises it to a cap of 7,
	 * and only at 7 can isLandingRow consume it.
	 */
	public char[] indicator;

	public Balloon notice;
	public int noticeDisplayTime, noticePauseTime;
	public int frameTime;
	public int animTime, state;
	public int[] animFrames;
	public int animDuration;

	public int energy;
	/**
	 * Static and reassigned by every constructor, so it always reflects the most recently created
	 * level.
	 */
	public static int maxEnergy=3000;
	public boolean pendingHarvest;
	public int  timeLeft;
	public Crawler boss;
	
	
	public int[] INTRO_ANIM={546,547,548};
	public int[] WARNING_ANIM={533,534,535,536,537,533,534};
	public int[] LOST_ANIM_0={533,534,535,536,537};
	/**
	 * Rows per team index. For example, team 0 gives 3 rows, 21 cells and levelRows = 123.
	 */
	public int[] TEAM_ROWS_AUX={3,5,7,11,7};
	public int[] CORN_KINDS={32,33,34,35,36,37,38,39,40,41,42,43,44,45,46};
	/**
	 * Parallel to CORN_KINDS and CORN_GROWTH. A true entry makes a finished corn cell shake the
	 * screen and spread to two columns on each side instead of one.
	 */
	public boolean[] CORN_IS_XMAS={true,false,false,false,false,false,false,true,true,true,false,false,false,true,false};
	public int[] CORN_PER_TEAM_0={11,1,12,0,10};
	public int[] CORN_PER_TEAM_1={0,6,14};
	public int[] CORN_PER_TEAM_2={5,1,0,2,3,4};
	public int[] CORN_PER_TEAM_3_BOSS={5,7,13,8,9,2,3,4};
	/**
	 * Base growth per corn index, scaled by hazardLevel / 100. Index 0 gives 130 on level 0, 100
	 * on level 1 and 70 afterwards.
	 */
	public int[] CORN_GROWTH={100,60,100,80,60,100,60,100,100,100,80,100,80,40,40};
	public int[] LOST_ANIM={578,579,580,581,582,583,584,585,586};

	public static int score;
	public static int level_difficulty;
	public static boolean newRecord;
	
	public static int snd;
	
	public static Actor getPlayer() 
	{
		return player;
	}

	public final boolean isCleared() 
	{
		if (energy>0)
			return true;
		
		return false;		
	}

	/**
	 * Order matters: difficulty values are set before loadLevel because loadLevel scales corn
	 * growth by hazardLevel, and actors are built after it because the grid arrays must exist.
	 */
	public Game(int team, int level) {

		snd=-1;
		newRecord=false;
		startTime=Game2.startClock;
		firstFrame=true;
		endShake=0;
		this.team = team;
		this.difficulty = level;
		this.notice = new Balloon(0);
		this.noticeDisplayTime = 0;
		noticePauseTime = 0;

		rowCount=TEAM_ROWS_AUX[team];
		levelWidth = 224;
		levelRows = rowCount * 41;
		itemCount = rowCount;
		offsetY = offsetX = 0;
		shakeY=shakeX=0;
		baseOffsetX = 0;
		// With levelWidth 224 the argument is 40 + 224 + 16 - 240 = 40. For team 0, min_offsetY
		// receives 257 - (123 + 123 + 23) = -12.
		min_offsetX = max(0, 40 + levelWidth + 16 - 240);
		min_offsetY = min(0, 257 - (123 + levelRows + 23));
		target_offsetY=0;
		Game2.game.level = this;
		// Level 0 is the mildest: 2 damage per hazard tick and 3000 energy. Level 1 gives 3 and
		// 4000, and any later level gives 4 and 5000. level_difficulty feeds the random roll in
		// advanceState.
		switch (level) 
		{
			case 0:
			{
				level_difficulty=1;
				hazardLevel = 130;
				damage = 2;
				maxEnergy=3000;
			}
			break;
			case 1:
			{
				level_difficulty=0;
				hazardLevel = 100;
				damage = 3;
				maxEnergy=4000;
			}
			break;
			default:
			{
				level_difficulty=-1;
				hazardLevel = 70;
				damage = 4;
				maxEnergy=5000;
			}
		}
		
		loadLevel();

		final int pos_x = 40 + levelWidth - 16;
		final int pos_y = levelRows + 23;
		
		// The cursor, player and rivals all start at x = 40 + 224 - 16 = 248, just above the top
		// row.
		cursor = new Actor(this, true, true, 56, 23, pos_x, pos_y);
		player = new Actor(this, false, false, 56, 23, pos_x, pos_y);
		
		rivals = new Actor[2];
		for (int i = 0; i < 2; i++)
			rivals[i] = new Actor(this, true, false, 56, 23, pos_x, pos_y);

		items = new Walker[itemCount];
		// Item i is placed on row rowCount - 1 - i, so item 0 sits on the highest row, at an x of
		// 88 plus a multiple of 32.
		for (int i = 0; i < rowCount; i++) {
			int x = 48 + 32 * randomBelow(5);
			items[i] = new Walker(this, 56, 23, pos_x, pos_y, 40 + x, 23 + ((rowCount - 1 - i) * 41));
		}

		// state starts at 0, so this call always takes effect and loads the intro animation.
		setState(1);
		
		energy=maxEnergy;
		boss = null;
		pendingHarvest = false;
		timeLeft=0;
		alarm=false;
		strikes=0;
	}

	/**
	 * Returns an index into CORN_KINDS, CORN_IS_XMAS and CORN_GROWTH drawn from the team's table.
	 * Team 4 reuses team 2's table, and a team outside 0 to 4 yields -1.
	 */
	private int getCornKind() 
	{
		int idx=-1;
		switch (team)
		{			
			case TEAM_0: 
			{
				idx = CORN_PER_TEAM_0[randomBelow(5)];
				break;
			}
			case TEAM_1: 
			{
				idx = CORN_PER_TEAM_1[randomBelow(3)];
				break;
			}
			case TEAM_2: //6
			{
				idx = CORN_PER_TEAM_2[randomBelow(6)];
				break;
			}
			case TEAM_3: //8
			{
				idx = CORN_PER_TEAM_3_BOSS[randomBelow(8)];
				break;
			}
			case TEAM_4_BOSS: //6
			{
				idx = CORN_PER_TEAM_2[randomBelow(6)];
				break;
			}
		}
		return idx;
	}

	/**
	 * Rebuilds every per-cell array and resets the static score, so it must run before anything
	 * reads the grid.
	 */
	private void loadLevel() {
		int row;
		int corn_id, xmas_id;

		score = 0;
		cellCount = colCount * rowCount;
		tile_kind = new int[cellCount];
		tile_cornState = new int[cellCount];
		tile_cornKind = new int[cellCount];
		tile_cornGrowth=new int[cellCount];
		tile_state = new int[cellCount];
		tile_rot = new int[cellCount];
		crops = new Crop[cellCount];
		indicator=new char[rowCount];
		popups = new int[20];

		for (int i = 0; i < rowCount; i++) {
			// corn_id is a random playable cell of this row. It is checked after the column loop
			// so each row ends with at least one corn cell.
			corn_id = 1 + randomBelow(5) + (i * colCount);
			xmas_id = 1 + randomBelow(5);
			// Every row gets one crop at a random playable column. The loop below adds more only
			// where none exists yet.
			crops[xmas_id + (i * colCount)] = new Crop(this, xmas_id, i, 0);

			for (int j = 0; j < colCount; j++) {
				int idx = j + (i * colCount);
				tile_kind[idx] = randomBelow(3) == 0 ? 30 : 31;
				tile_state[idx] = 250;
				tile_cornKind[idx] = -1;
				// Only columns 1 to 5 may get corn (roughly 1 in 5) or an extra crop (roughly 1 in
				// 9).
				if (j != 0 && j < 6) 
				{
					if (tile_cornState[idx] == 0 && randomBelow(5) == 0) 
					{
						tile_cornKind[idx] = getCornKind();
						tile_cornState[idx]=CORN_KINDS[tile_cornKind[idx]];
						tile_cornGrowth[idx]=CORN_GROWTH[tile_cornKind[idx]]*hazardLevel/100;
					}
					if (crops[idx] == null && randomBelow(9) == 0) 
						crops[idx] = new Crop(this, j, i, 0);
				}
			}
			if (tile_cornState[corn_id] == 0) 
			{
				tile_cornKind[corn_id] = getCornKind();
				tile_cornState[corn_id]=CORN_KINDS[tile_cornKind[corn_id]];
				tile_cornGrowth[corn_id]=CORN_GROWTH[tile_cornKind[corn_id]]*hazardLevel/100;
			}
		}

		// Row 0 keeps a random kind at column 0 and a fixed kind at column 6. Later rows alternate
		// the two border kinds by row parity, mirrored between the left and right edges.
		tile_kind[0] = randomBelow(3) == 0 ? 30 : 31;
		tile_kind[0 + colCount - 1] = 29;

		for (row = 1; row < rowCount; row++) {
			tile_kind[0 + (row * colCount)] = (row & 1) != 0 ? 29 : 28;
			tile_kind[0 + (row * colCount) + colCount - 1] = (row & 1) != 0 ? 28 : 29;
		}
	}

	/**
	 * Draws back to front: scrolling sky, grid, cell overlays, crops, status bar, boss, walkers,
	 * actors, row indicators, dialogs, then the HUD. The locals offsetX and offsetY shadow the
	 * fields and add the current shake.
	 */
	public final void draw(Graphics g) 
	{
		final boolean gameMode = this == Game2.currentScreen;
		final int offsetX = this.offsetX + this.shakeX;
		final int offsetY = this.offsetY + this.shakeY;
		final int ORIGIN_X = 40 - offsetX;
		final int ORIGIN_Y = 257 - offsetY;//baseline
		// Both background layers wrap every 240 pixels. Each is drawn twice, one sprite width
		// apart, to hide the seam, and the second layer moves twice as fast.
		final int start_x = -frameTime % 240;
		final int acc_y = Graphics.getImageHeight(87);
		final int acc_x = (2 * frameTime) % 240;

		g.backColor = 0;
		g.paintMode = 1;
		g.fillRect(0, 0, 240, 320);
		g.drawSprite(87, start_x, 0, 0);
		g.drawSprite(87, start_x + Graphics.getImageWidth(87), 0, 0);
		g.drawSprite(88, acc_x, acc_y, 0);
		g.drawSprite(88, acc_x - Graphics.getImageWidth(88), acc_y, 0);
		g.drawSprite(86, 0, 0, 0);
		drawHighlight(g, 20 - offsetX, 234 - ((1 + rowCount) * 41) - offsetY, 234 - offsetY);
		drawGrid(g, ORIGIN_X, colCount, ORIGIN_Y, rowCount, tile_kind);
		renderHeader(g, ORIGIN_X, ORIGIN_Y);

		player.drawBody(g, offsetX, ORIGIN_Y);
		cursor.drawBody(g, offsetX, ORIGIN_Y);

		renderCells(g, ORIGIN_X, ORIGIN_Y);
		drawTopBar(g, ORIGIN_X, colCount, ORIGIN_Y);

		for (int i = 0; i < cellCount; i++) {
			if (crops[i] != null) {
				crops[i].draw(g, offsetX, offsetY);
			}
		}

		renderStatus(g, ORIGIN_X, ORIGIN_Y);

		if (boss != null) {
			boss.render(g, offsetX, ORIGIN_Y);
		}

		for (int i = 0; i < itemCount; i++) {
			items[i].render(g, offsetX, ORIGIN_Y);
		}

		for (int i = 0; i < 2; i++)
			rivals[i].draw(g, offsetX, ORIGIN_Y);
		player.draw(g, offsetX, ORIGIN_Y);
		cursor.draw(g, offsetX, ORIGIN_Y);
		
		// The sprite drawn steps with the indicator value, 1 to 7, so it animates as update raises
		// it.
		for (int i = 0; i < rowCount; i++)
		{
			if (indicator[i]!=0)
				g.drawSprite(445+indicator[i], columnCenterX(0)-offsetX, rowCenterY(i)-offsetY, 3);
		}

		for (int i = 0; i < itemCount; i++) {
			items[i].renderDialog(g, offsetX, ORIGIN_Y);
		}

		cursor.drawSpeechBubble(g, offsetX, ORIGIN_Y);
		player.drawSpeechBubble(g, offsetX, ORIGIN_Y);

		cursor.onActionKey(offsetX, ORIGIN_Y);
		player.onActionKey(offsetX, ORIGIN_Y);
		
		g.drawSprite(79, 28 - offsetX, 257 - offsetY, 40);
		if (gameMode) {
			g.drawSprite(83, 0, 320, 36);
			g.drawSprite(82, 240, 320, 40);
		}
		
		renderTimer(g);

		player.drawLives(g);
		renderScore(g, 2);

		if (noticeDisplayTime > 0) {
			notice.draw(g);
		}
	}

	/**
	 * Key 64 opens the options menu and key 32 the pause screen. The player is stopped first so it
	 * does not keep moving under the new screen.
	 */
	public final void onKeyPressed(int key_code) 
	{
		if (key_code == 64) {
			player.stopMoving();
			Game2.game.setScreen(OptionMenu.create(this));
			return;
		}
		if (key_code == 32) {
			player.stopMoving();
			Game2.game.setScreen(ScreenManager.createPauseScreen(this));
		}
	}

	public final void onPause() 
	{
		player.stopMoving();
		Game2.game.setScreen(ScreenManager.createPauseScreen(this));
	}

	public final void onResume() 
	{
		if (player != null) 
			player.stopMoving();
	}

	public final void startPlayerAction(int key_code) 
	{
		player.processKey(key_code);
	}

	public final void onKeyReleased(int key_code) 
	{
		player.releaseKey(key_code);
	}

	/**
	 * The first call only opens the start screen; the simulation runs from the second call on.
	 */
	public final void update() 
	{
		if (Game2.cheatFound && Game2.checkCheatShort(1905))
		{
			Game2.game.setScreen(ScreenManager.createLevelEndScreen(this));
			return;			
		}
		
		if (firstFrame)
		{
			firstFrame = false;
			Game2.game.setScreen(ScreenManager.createStartScreen(this));
		}
		else
		{
			//cell rotting
			if (tile_rot!=null)
			{
				// A cell with a positive tile_rot counts down by frameDelta. When it expires, its crop
				// is removed, tile_rot becomes -1 so the countdown does not restart, and cellBreak
				// runs. Every cell whose tile_state is 0 or below triggers tryClear for its row on
				// every frame.
				for (int i = 0; i < cellCount; i++) 
				{
					if (tile_rot[i]>0)
					{
						tile_rot[i]-=Game2.game.frameDelta;
						if (tile_rot[i]<=0)
						{
							crops[i]=null;
							tile_rot[i]=-1;
							cellBreak(i);
						}
					}
					if (tile_state[i]<=0)
					{
						tryClear(i/colCount);
					}
				}
			}
			
			timeLeft+=Game2.game.frameDelta;
			
			updatePopups(2);
			// Three strikes within the first 30 seconds sets alarm. add records achievement 7 only
			// once, however many frames this holds.
			if (strikes>=3 && timeLeft<=BONUS_TIME)
			{
				alarm=true;
				add(7);
			}
			
			// finished stays true only if no boss exists and no crop is left. That, together with
			// the LOST state and its finished animation, starts the end sequence.
			boolean finished = true;
			frameTime++;

			advanceState();
			if (noticePauseTime > 0) {
				noticePauseTime--;
			}
			if (noticeDisplayTime > 0) {
				noticeDisplayTime--;
			}

			//screen shake
			if (shakeDuration!=0)
			{
				shakeDuration--;
				if (shakeDuration==0)
				{
					shakeX=shakeY=0;
				}
				else
				{
					// The shake flips its horizontal sign every frame and rerolls its vertical
					// value until shakeDuration reaches 0, which recentres the view.
					shakeX=-shakeX;
					shakeY=-randomBelow(2);
				}
			}

			//garden finger indicators
			for (int i = 0; i < rowCount; i++)
			{
				// Advance each active indicator toward 7, where isLandingRow can consume it.
				if (indicator[i]!=0)
				{
					if (indicator[i]<7)//caps at 7
						indicator[i]++;
				}
			}
			//actors
			for (int i = 0; i < 2; i++) 
			{
				rivals[i].update();
			}
			
			player.update();

			updateScroll();
			cursor.update();

			for (int i = 0; i < itemCount; i++) 
			{
				if (items[i].state != 0) 
				{
					items[i].update();
				}
			}
			if (boss != null) {
				finished = false;
			}
			// Once endShake is nonzero it counts frames, and the level end screen opens after 30 +
			// Actor.shakeOffset of them. The game-over and crop checks are skipped meanwhile.
			if (endShake != 0) {
				endShake++;
				if (endShake > 30 + Actor.shakeOffset) {
					Game2.game.setScreen(ScreenManager.createLevelEndScreen(this));
					Actor.shakeOffset = 0;
				}
			}
			else if (player.state == 0) 
			{
				// The player reaching state 0 ends the game unless the end sequence has already
				// begun.
				Game2.game.setScreen(ScreenManager.createGameOverScreen(this));
			}
			else
			{
				for (int i = 0; i < cellCount; ++i) 
				{
					if (crops[i] != null) 
					{
						finished = false;
						crops[i].update();
					}
				}

				if (finished && state == State.LOST) 
					if (animTime >= animDuration) {
						endShake = 1;
						player.setState(12);
					}
			}
		}
		
		// snd is reset to -1 after playing so a sound fires once per request.
		if (snd>=0)
		{
			Resources.playSound(snd,false);
			snd=-1;
		}
	}

	/**
	 * Integer division truncates toward zero, so x values from 9 to 71 all map to column 0. For
	 * example, x 104 gives column 2.
	 */
	public static int columnDown(int px_x) 
	{
		return (px_x - 40) / 32;
	}

	/**
	 * Rows count upward from y 23 in 41-pixel steps, so y 105 gives row 2.
	 */
	public static int rowDown(int px_y) 
	{
		return (px_y - 23) / 41;
	}

	/**
	 * Returns 0 when the column falls outside 0 to 6 or the row is at or past rowCount.
	 */
	public final int getCellCode(int px_x, int px_y) 
	{
		int col = columnDown(px_x);
		int row = rowDown(px_y);

		if (col >= 0 && col < colCount && row < rowCount)
			return tile_kind[col + (row * colCount)];

		return 0;
	}

	/**
	 * Column 2 gives 40 + 64 + 16 = 120.
	 */
	public static int columnCenterX(int col) 
	{
		return  40 + (col * 32) + 16;
	}

	/**
	 * Screen-space y for a row: 234 for row 0, rising 41 pixels per row.
	 */
	public static int rowCenterY(int row) {
		return 234 - (row * 41);
	}

	/**
	 * A boss hit takes priority and reports 3. Otherwise this returns the kind of the crop under
	 * the point, or -1.
	 */
	public final int getCornCode(int px_x, int px_y) 
	{
		if (px_x < 0 || px_x >= levelWidth)
			return -1;

		if (boss != null) 
		{
			if (boss.isHittable(px_x, px_y)) 
				return 3;
		}

		if (px_y < levelRows) 
		{
			int idx = columnDown(px_x) + (rowDown(px_y) * colCount);
			if (idx >= 0 && idx < crops.length) 
			{
				if (crops[idx] != null) 
				{
					return crops[idx].kind;
				}
			}
		}
		return -1;
	}
	
	/**
	 * Returns true only when a crop in columns 1 to 5 was hit. A point above the grid instead
	 * drains energy when it is near the bar centre, and draining to 0 switches to LOST.
	 */
	public final boolean clearPath(int px_x, int px_y, int corn_hurt, boolean cursor) 
	{
		int col = columnDown(px_x);
		
		if (boss != null && cursor)
		{
			boss.checkHit(px_x, px_y);
		}
		
		if (col > 0 && col < 6) 
		{
			int row = rowDown(px_y);
			if (row < rowCount) 
			{
				final int idx = col + (row * colCount);
				if (crops[idx] != null) 
				{
					crops[idx].takeDamage(corn_hurt);
					// For cursor hits on a cell with corn, the corn growth counter is refilled by
					// corn_hurt, up to its starting value. On level 0 that cap is 130 for corn
					// index 0.
					if (cursor && tile_cornState[idx]!=0)
					{
						tile_cornGrowth[idx]+=corn_hurt;

						if (tile_cornGrowth[idx]>CORN_GROWTH[tile_cornKind[idx]]*hazardLevel/100)
						{
							tile_cornGrowth[idx]=CORN_GROWTH[tile_cornKind[idx]]*hazardLevel/100;
						}
					}
					
					return true;
				}
			}
			else
			{
				// The 16-pixel margin widens the draining zone past the visible bar width.
				int len=getEnergyBarWidth();
				int centerX=px_x-40-(levelWidth/2);
				int dist=abs(centerX);
				
				if (dist<len+16)
					energy-=Game2.game.frameDelta;
					
				if (energy<=0)
				{
					setState(State.LOST);
				}
			}
		}

		return false;
	}

	public final void crop_kill_hidden(int col, int row) {
		crops[col + (row * colCount)] = null;
	}

	/**
	 * True if at least one rival is alive and not sitting, even if it is currently busy.
	 */
	private boolean hasIdleCursors()
	{
		for (int i = 0; i < 2; i++) 
		{
			final Actor ant;
			if ((ant=rivals[i])!=null)
			{
				if (ant.isAliveAndNotSitting())
					return true;
			}			
		}
		
		return false;
	}
	
	/**
	 * Returns the last idle, alive rival, or null if any rival already has this ai job aimed at
	 * this row, so two workers are never sent to the same row for the same job.
	 */
	private Actor getIdleCursorWithout(int row, int state)
	{
		Actor free_ant=null;
		
		for (int i = 0; i < 2; i++) 
		{
			final Actor ant = rivals[i];
			
			if (ant.isIdleAndAlive()) 
			{
				free_ant=ant;
			}

			if (ant.moveState==state && rowDown(ant.targetY)==row)
			{
				return null;
			}
		}
		
		return free_ant;
	}
	
	/**
	 * Only items in states 1 to 4 can be picked, within a 10-pixel collision margin.
	 */
	public final Walker blockAt(int px_x, int px_y)
	{
		final int len=itemCount;
		for (int i=0;i<len;i++)
		{
			Walker item = items[i];
			
			final int state=item.state;
			if (item.collidesWith(px_x, px_y, 10)) 
			{
				if (state==1||state==2||state==3||state==4)
					return item;
			}				
		}		
		
		return null;
	}

	/**
	 * Scans columns 1 to 5 left to right. The first crop, or the column where a state-11 boss
	 * stands on this lane, returns whether actor_cmd is nonzero. Cells with positive tile_state
	 * are skipped, and the first cell at 0 or below returns simulate. If all five are positive,
	 * the result is false.
	 */
	public final boolean canDigPatch(int row, int actor_cmd, boolean simulate)
	{
		int idx = row * colCount;
		int lane_y = 23 + (row * 41);
		int erase_x = -1;
		if (boss != null && boss.posY == lane_y)
		{
			if (boss.state == 11) {
				erase_x = columnDown(boss.posX);
			}
		}
		
		for (int i = 1; i < 6; i++)
		{
			if ((crops[i + idx] != null || erase_x == i))
			{
				if (actor_cmd!=0)
					return true;
				break;
			}
			if (tile_state[i+idx]>0)
				continue;
			if (simulate)
				return true;
			break;
		}
		return false;
	}
	
	/**
	 * Sends a free worker to job 4 at the right edge of the row. Without one, notice 124 or 125
	 * depends on whether any rival is still active.
	 */
	private boolean tryClear(int row)
	{
		if (row < rowCount) 
		{
			Actor worker = getIdleCursorWithout(row, 4);	
			boolean sim = canDigPatch(row, 1, true);
			
			if (sim) 
			{
				if (worker!=null)
				{
					worker.transition(4, 40 + levelWidth - 16, 23 + (row * 41) + 5, null);
					return true;
				}
				
				if (hasIdleCursors())
				{
					showNotice(124);
				}
				else
				{
					showNotice(125);
				}
			}
		}
		return false;
	}

	/**
	 * Needs the row's indicator to be 0 as well as a free worker. The worker gets job 1 at x 0.
	 */
	public final boolean tryWater(int row, boolean hidden) {

		if (row < rowCount) {

			Actor worker = getIdleCursorWithout(row, 1);
			if (indicator[row] == 0 && worker != null) {
				worker.transition(1, 0, 23 + (row * 41) + 10, null);
				if (hidden)
					showNotice(128);
				return true;
			}
		}
		return false;
	}

	/**
	 * Acts on the row under the player: action 0 clears and action 1 waters. The notices tell the
	 * player whether a worker was sent or none was free.
	 */
	public final void beginPlayerAction(int action) 
	{
		int row = rowDown(player.posY);

		switch (action) 
		{
			case 0:
			{
				if (hasIdleCursors())
				{
					if(tryClear(row))
					{
						showNotice(123);
						return;
					}
				}
				else
				{
					showNotice(125);
					return;
				}
				break;
			}
			case 1:
			{
				if (hasIdleCursors())
				{
					if (tryWater(row, false)) 
					{
						showNotice(126);
						return;
					}
				}
				else
				{
					showNotice(127);
				}
				break;
			}
		}
	}

	/**
	 * Horizontal scrolling eases by 20/240 of the gap each frame, then is clamped. A gap of 120
	 * moves 10 pixels, and a gap under 12 pixels gives 0 in integer division, so the view stops
	 * short.
	 */
	private void updateScroll() 
	{
		int target_x = player.posX - ((5 * 48) >> 1);
		int target_y = 74 - player.posY;

		if (target_x != offsetX) 
		{
			offsetX += ((target_x - offsetX) * 20) / 240;
			offsetX = max(min(offsetX, min_offsetX), baseOffsetX);
		}

		// Vertical scrolling moves 1 pixel per frame, or 4 while the player is in state 15 going
		// up or state 13 going down, bounded by target_offsetY and min_offsetY.
		if (target_y > offsetY)
		{
			if (offsetY < target_offsetY)
			{
				if (player.state==15)
				{
					offsetY+=4;
					if (offsetY>target_offsetY) 
						offsetY=target_offsetY;
				}
				else 
					offsetY++;
			}
		}
		else if (target_y < offsetY && offsetY > min_offsetY) 
		{
			if (player.state==13)
			{
				offsetY-=4;
				if (offsetY<min_offsetY) 
					offsetY=min_offsetY;
			}
			else
				offsetY--;
		}
	}

	/**
	 * True when the point's row equals rowCount, the band just above the top grid row.
	 */
	public final boolean isEdgeRow(int px_y) 
	{
		if (rowDown(px_y) == rowCount)
			return true;

		return false;
	}

	/**
	 * A corn cell only counts its growth down. Otherwise, a cell's tile_state drops by damage per
	 * call, floored at 50. Crossing 200, 150 and 50 advances tile kind 31 through 12, 13 and 14,
	 * and kind 30 through 16, 17 and 18. On level 0 (damage 2), reaching 200 from 250 takes 25
	 * calls.
	 */
	public final void updateHazard(int col, int row) 
	{
		int idx = (col + (row * colCount));

		if (tile_cornState[idx] != 0) 
		{
			tile_cornGrowth[idx]--;

			if (tile_cornGrowth[idx] <= 0) 
			{
				tile_cornState[idx] = 0;

				//xmas effects
				if (CORN_IS_XMAS[tile_cornKind[idx]])
				{
					shakeX=2*randomBelow(2)-1;
					shakeY=-randomBelow(2);	
					shakeDuration = 7;
					// Setting growth to a negative sprite id makes renderCells play a short
					// animation from it. The value -493 plays 493 to 502, and -460 plays 460 to
					// 471.
					tile_cornGrowth[idx]=-493;
					spreadCorn(col - 1, row);
					spreadCorn(col + 1, row);														
					spreadCorn(col - 2, row);
					spreadCorn(col + 2, row);														
				}
				else
				{
					tile_cornGrowth[idx]=-460;					
					spreadCorn(col - 1, row);
					spreadCorn(col + 1, row);
				}
				
				snd=2;
			}

			return;
		}

		// Cells at 0 or below, or holding the 10000 marker, are left alone.
		if (tile_state[idx] > 0 && tile_state[idx] < 10000) 
		{
			int tile = tile_kind[idx];

			tile_state[idx] -= damage;
			if (tile_state[idx] <= 50) 
				tile_state[idx] = 50;
			
			if (tile_state[idx] <= 50) 
			{
				if (tile == 13)
					tile_kind[idx] = 14;
				else if (tile == 17)
					tile_kind[idx] = 18;
				return;
			}
			else if (tile_state[idx] <= 150) 
			{
				if (tile == 12) 
					tile_kind[idx] = 13;
				else if (tile == 16)
					tile_kind[idx] = 17;
				
				return;
			}
			else if (tile_state[idx] <= 200)
			{
				if (tile == 31) 
					tile_kind[idx] = 12;
				else if (tile == 30) 
					tile_kind[idx] = 16;				
			}

		}
	}

	public final boolean isPlayerRow(int row)
	{
		if (rowDown(player.posY) == row)
			return true;

		return false;
	}

	public final boolean hasHazard(int px_x, int px_y) {

		if (boss != null) {
			if (boss.collidesWithSafe(px_x, px_y)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Places a new crop only in columns 1 to 5, on an empty cell whose tile_state lies strictly
	 * between 0 and 10000. Out-of-range neighbours passed by updateHazard and activate are
	 * ignored.
	 */
	public final void spreadCorn(int col, int row) {
		int idx = col + (row * colCount);

		//border?
		if (col > 0 && col < 6) {

			if (idx < crops.length) {
				if (crops[idx] == null) {
					if (tile_state[idx] > 0 && tile_state[idx] < 10000)
						crops[idx] = new Crop(this, col, row, 1);
				}
			}
		}
	}

	/**
	 * Zeroes the cell, spreads its crop to the three cells of the row below, and starts the
	 * RIPTIME countdown that update turns into cellBreak.
	 */
	private void activate(int col, int row) {
		int idx = col + (row * colCount);

		tile_state[idx] = 0;

		if (row != 0) {
			if (crops[idx] != null) {
				spreadCorn(col, row - 1);
				spreadCorn(col + 1, row - 1);
				spreadCorn(col - 1, row - 1);
			}
		}

		tile_rot[idx] = RIPTIME;
	}

	/**
	 * Advances the worn kinds 14 and 18 one more step and flags pendingHarvest.
	 */
	private void cellBreak(int idx) 
	{
		snd=7;
		if (tile_kind[idx]==14)
		{
			tile_kind[idx] = 15;
		}
		else if (tile_kind[idx]==18)
		{
			tile_kind[idx] = 19;
		}
		this.pendingHarvest = true;
	}

	/**
	 * A cell fully worn to 50 is activated on the first query and reports false. It reports true
	 * only once tile_state is 0 or below and its rot countdown has finished, which leaves tile_rot
	 * at -1. Row 0 never matches.
	 */
	public final boolean hasCellCrop(int px_x, int px_y) {
		int row = rowDown(px_y);

		if (row != 0 && row < rowCount) {
			int col = columnDown(px_x);
			int idx = col + (row * colCount);
			int hl = tile_state[idx];

			if (hl == 50) {
				activate(col, row);
				return false;
			}
			if (hl <= 0 && tile_rot[idx] < 0)
				return true;
		}

		return false;
	}

	/**
	 * Only a cursor in state 0 is sent, so repeated calls while it is busy do nothing.
	 */
	public final void removeActor(Actor actor) 
	{
		if (cursor.state == 0)
			cursor.transition(3, actor.posX, actor.posY + 5, actor);
	}

	private static final int RIPTIME = 2000;

	/**
	 * Draws per-cell overlays and advances their animations. Rendering therefore mutates
	 * tile_cornGrowth and tile_state, and the animation speed follows the render rate.
	 */
	private void renderCells(Graphics g, int orx, int orY) {

		for (int i = 0; i < rowCount; i++) {
			int celx, cely = orY - 23 - (i * 41);

			for (int j = 0; j < colCount; j++) {
				int idx = j + (i * colCount);
				celx = orx + (j * 32) + 16;

				if (tile_cornState != null && tile_cornState[idx] != 0) {
					g.drawSprite(tile_cornState[idx], celx, cely, 3);
				}

				int tile_cGrowth;
				//xmas effects
				if (tile_cornGrowth != null && (tile_cGrowth = tile_cornGrowth[idx]) < 0)
				{
					// Decrementing the negative value raises the sprite id by one each frame until
					// the end frame resets the growth to 0.
					final int crop_grh=-tile_cGrowth;
					g.drawSprite(crop_grh, celx, cely, 3);
					
					if (crop_grh==471 || crop_grh==502)
					{
						tile_cornGrowth[idx]=0;
					}
					else
						tile_cornGrowth[idx]--;
				}

				if (tile_state != null) {
					int t_state = tile_state[idx];
					// After a countdown ends, tile_state runs from 0 down to -6, one sprite per
					// frame. It stops at -7, where the condition fails.
					if (t_state <= 0 && t_state > -7 && tile_rot[idx] < 0) {
						g.drawSprite(453 - t_state, celx, cely, 3);
						tile_state[idx]--;
					} else if (t_state == 10000) {
						int init_x = celx - 16 + 1;
						int end_x = celx + 16 - 1;
						g.color = 10316914;
						g.drawLine(init_x, cely, end_x, cely);
						g.color = 6311247;
						g.drawLine(init_x, cely + 1, end_x, cely + 1);
						g.color = 15331301;
						g.drawLine(init_x, cely + 2, end_x, cely + 2);
					}
				}
			}
		}
	}

	private void renderHeader(Graphics g, int px_x, int px_y) {
		g.drawSprite(74, px_x + 224 - 16, px_y - 23 + 5 - (rowCount * 41), 33);
	}

	/**
	 * Despite its name, timeLeft counts up. For example, 75000 ms gives minutes 1 and secs 15.
	 */
	private void renderTimer(Graphics g) {
		final int minutes = timeLeft / 60000;
		final int secs = (timeLeft / 1000) % 60;
		String aux = replaceAll(RecordStore.getString(142), "%2d", minutes);
		if (secs > 9) {
			aux = replaceAll(aux, "%02d", secs);
		} else {
			aux = replaceAll(aux, "%02d", "0" + Integer.toString(secs));
		}
		g.selectFont(2);
		g.drawText(aux, 120, 320, 33);
	}

	public final void showNotice(int msg_idx) {
		showNotice(RecordStore.getString(msg_idx));
	}

	/**
	 * Starting a notice blocks any new one for 90 frames, six times its 15-frame display, so a
	 * flood of notices shows only the first.
	 */
	private void showNotice(String msg) {
		if (noticePauseTime == 0) {
			notice.wrapText(msg);
			noticeDisplayTime = 15;
			noticePauseTime = noticeDisplayTime * 6;
		}
	}

	protected class State {

		static final int INITIAL = 0;
		static final int NORMAL = 1;
		static final int CAUTION = 2;
		static final int LOST = 3;
		static final int GAME_OVER = 4;
	}
	
	public int[] popups;
	
	/**
	 * Does nothing if the state is unchanged, so an animation is not restarted by repeated calls.
	 * Otherwise it swaps the frame table and resets animTime to 0.
	 */
	private void setState(int state)
	{
		if (this.state != state) 
		{
			switch (state) 
			{
				case State.NORMAL:
				{
					animFrames = INTRO_ANIM;
					animDuration = 3;
					break;
				}
				case State.CAUTION: 
				{
					animFrames = WARNING_ANIM;
					animDuration = 7;
					break;
				}
				case State.LOST:
				{
					animFrames = LOST_ANIM;
					animDuration = 9;
					snd=5;
					// Entering LOST queues a 300-point popup above the centre of the top row.
					this.addPopup(300, 40+levelWidth/2, 234 - levelRows);
					break;
				}
				case State.GAME_OVER:
				{
					animFrames = LOST_ANIM_0;
					animDuration = 5;
					break;
				}
			}
			animTime = 0;
			this.state = state;
		}
	}

	/**
	 * The energy bar is drawn as a filled span of 2 * gap around the level centre, capped by
	 * animated end sprites. It is hidden in LOST, where the status animation stops after its last
	 * frame.
	 */
	private void renderStatus(Graphics g, int orx, int orY)
	{
		final int top_y = orY - 23 - levelRows;
		int half_len;
		final int spr_id=540;
		final int center_x=orx+levelWidth/2;
		
		if (state!=State.LOST)
		{
			// gap is the sprite width scaled by energy / maxEnergy. For example, width 20 with
			// 1500 of 3000 energy gives 10.
			final int gap = (half_len = Graphics.getImageWidth(spr_id))*energy/maxEnergy;
			g.clipRect(center_x-gap, 0, 2*gap, top_y);//offsets relative to canvas
			g.drawSprite(spr_id+(frameTime%3), center_x-gap+half_len, top_y, 40);
			g.drawSprite(spr_id+3+(frameTime%3), center_x+gap-half_len, top_y, 36);
			
			g.resetClip();
		}

		if (state != State.LOST || animTime < animDuration) {
			g.drawSprite(animFrames[animTime], center_x, top_y, 3);
		}
		if (state == State.CAUTION && animTime >= 4) {
			g.drawSprite(538 + animTime - 4, center_x, top_y - 8, 3);
		}
	}

	/**
	 * animTime must reach animDuration before any transition. NORMAL below half energy goes to
	 * GAME_OVER; otherwise a roll may pick state 4 or CAUTION, with randomBelow(5), randomBelow(4) or randomBelow(3) on
	 * levels 0, 1 and later deciding which. Any other roll replays the intro.
	 */
	private void advanceState() {

		if (boss != null) {
			boss.update();
		}

		animTime++;
		if (animTime >= animDuration) {
			switch (state) {
				case State.NORMAL: {
					if (energy < maxEnergy/2) {
						setState(State.GAME_OVER);
						break;
					}
					if (randomBelow(10) == 0) {
						setState((randomBelow(4 + level_difficulty) == 0) ? 4 : 2);
					} else {
						animTime = 0;
					}
					break;
				}
				case State.CAUTION:
				{
					setState(State.NORMAL);
					break;
				}
				case State.GAME_OVER: 
				{
					// GAME_OVER spawns a boss only if none exists, then returns to NORMAL.
					if (boss == null) {
						boss = new Crawler(this, 40 + (levelWidth / 2), 23 + levelRows, 56, 40 + levelWidth - 16, 23);
					}
					setState(State.NORMAL);
					break;
				}
			}
		}
	}

	public final void finish() {
		boss = null;
	}
	
	/**
	 * Equals the sprite width at full energy and 0 at no energy.
	 */
	private int getEnergyBarWidth()
	{
		int half;
		return (half = Graphics.getImageWidth(540))*energy/maxEnergy;
	}

	/**
	 * True only in the band above the grid, within the current bar width of the centre, and never
	 * once energy is 0.
	 */
	public final boolean hasSpike(int px_x, int px_y)
	{
		boolean ret=false;
		
		int len=getEnergyBarWidth();
		final int centerX=px_x-40-(levelWidth/2);
		int dist=abs(centerX);
		
		if (len>0)
			if (rowDown(px_y)==rowCount && dist<len)
				ret=true;
		
		return ret;
	}

	/**
	 * A negative column is clamped to 0. The row is not checked.
	 */
	public final int floorAt(int col, int row) {

		if (col < 0) {
			col = 0;
		}
		
		return tile_state[col + (row * colCount)];
	}

	public final void trigger(int col, int row) {
		tile_state[col + (row * colCount)] = 10000;
	}

	/**
	 * Succeeds only when the row's indicator has reached 7, and resets it so it counts again only
	 * after openBlock.
	 */
	public final boolean isLandingRow(int row) {
		if (row < indicator.length) {
			if (indicator[row] == 7) {
				indicator[row] = 0;
				return true;
			}
		}
		return false;
	}

	public final void openBlock(int row) {
		indicator[row] = 1;
	}

	/**
	 * **************************************************************************
	 *
	 * score popups
	 *
	 *****************************************************************************
	 */
	public final void addPopup(int value, int px_x, int px_y) {
		// popups holds slots of four ints: value, x, y and timer. With 20 ints that is 5 slots. A
		// value of 0 marks a free slot, so a popup is dropped when all five are busy, and a zero
		// value cannot be stored.
		int len = popups.length;

		for (int i = 0; i < len; i += 4) {
			if (popups[0 + i] == 0) {
				popups[0 + i] = value;
				popups[1 + i] = px_x - offsetX;
				popups[2 + i] = 257 - px_y - offsetY - 20;
				popups[3 + i] = 10;
				return;
			}
		}
	}

	/**
	 * Handles only the first active slot per call. A timer above 1000 moves the popup toward x 238
	 * and the score line; otherwise the value is added to score and to the saved lastScore, both
	 * floored at 0, and the slot is freed.
	 */
	private void updatePopups(int font) 
	{
		final int pop_y=Graphics.getHeightOf(font)+2;
		final int origin_y=pop_y;

		int len = popups.length;

		for (int i = 0; i < len; i += 4) {
			if (popups[0 + i] != 0) {
				if (popups[3 + i] > 1000) {
					popups[1 + i] += ((238 - (popups[1 + i])) / (popups[3 + i]));

					popups[2 + i] -= ((popups[2 + i]) - origin_y) / popups[3 + i];

					popups[3 + i]--;
					return;
				} else {
					Game2.game.saveData.lastScore += popups[0 + i];
					if (Game2.game.saveData.lastScore < 0) {
						Game2.game.saveData.lastScore = 0;
					}
					score += popups[0 + i];
					if (score<0)
						score=0;
					
					popups[0 + i] = 0;
					return;
				}
			}
		}
	}

	/**
	 * Draws the score right-aligned at x 238, one font height plus 2 pixels from the top.
	 */
	private void renderScore(Graphics g, int FONT) {
		g.selectFont(FONT);
		final int pop_y=Graphics.getHeightOf(FONT)+2;
		final int origin_y=pop_y;

		g.drawText(Integer.toString(score), 238, origin_y, 40);
		int len = popups.length;

		for (int i = 0, value; i < len; i += 4) {
			if ((value = popups[0 + i]) != 0) {
				String txt = Integer.toString(value);
			}
		}
	}

	/**
	 * An achievement is recorded only the first time it is reached, and only then is the save
	 * written. Indexes past the array are ignored.
	 */
	public static void add(int achievement) {
		if (Game2.game.saveData.unlocks!=null)
		{
			if (achievement<Game2.game.saveData.unlocks.length)
			{
				if (Game2.game.saveData.unlocks[achievement]==0)
				{
					Game2.game.saveData.unlocks[achievement]++;
					Game2.game.saveData.save();
				}
			}
		}
	}
}
