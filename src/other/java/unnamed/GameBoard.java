package unnamed;

import vallevel.Framework;

public final class GameBoard extends Widget2 {
	public int cellCount;
	public int state;
	public static int timeLimit = 3000;
	public int stateDuration;
	public int width;
	public int height;
	public int[] tileTypes;
	public int rows;
	public static Actor hero;
	public Actor guard;
	public int[] cellDurability;
	public int[] cellTimeout;
	public Actor[] helpers;
	public int[] cellActive;
	public GameScreen overlay;
	public int timeLeft;
	public int cooldown;
	public int mode;
	public static long pauseStartMs = 0L;
	public int level;
	public static int score;
	public int[] cellCountdown;
	public int[] frames;
	public int frame;
	public int decayRate;
	public int stateTicks;
	public int combo;
	public int minScrollY;
	public int maxScrollY;
	public static int difficultyLevel;
	public static int pendingKey;
	public int[] cellKind;
	public int[] floatingTexts;
	public int scrollX;
	public int scrollY;
	public int shakeX;
	public int shakeY;
	public int flashTicks;
	public int shakeTicks;
	public int enemyCount;
	public int durationPct;
	public int elapsedMs;
    public int finishTicks;
    public Actor[] enemies;
    public char[] cellMarks;
    public GameScreen messageBox;
    public GameScreen[] cellItems;
    public boolean[] specialKinds = {
            true,
        false,
        false,
        false,
        false,
        false,
        false,
        true,
        true,
        true,
        false,
        false,
        false,
        true,
        false
    };
    public boolean needsStart = true;

    public static int columnAt(int x) {
        return (x - 35) / 25;
    }

    public static int rowAt(int y) {
        return (y - 18) / 33;
    }

	private int barWidth() {
        return GameScreen.getOffset(419) * timeLeft / timeLimit;
    }
    
	private static void setTimerRunning(boolean running) {
        if (!running) {
            if (pauseStartMs > 0) {
                Framework.pausedMillis += System.currentTimeMillis() - pauseStartMs;
                pauseStartMs = 0;
            }
            return;
        }
        if (pauseStartMs == 0) {
            pauseStartMs = System.currentTimeMillis();
            return;
        }
    }

    public int[] welcomePositions = charsToInts(47, "");

    public int[] idleFrames = charsToInts(70, "");
    
    public int[] walkFrames = charsToInts(74, "");

    public int[] actionFrames = charsToInts(64, "");
    
    public int[] kindTimers = charsToInts(16, "");

    public int[] kindsA = charsToInts(32, "");
    public int[] kindsB = charsToInts(53, "");
    public int[] kindsC = charsToInts(57, "");
    public int[] kindsD = charsToInts(38, "");
    public int[] kindCapacity = charsToInts(0, "");
    
    private int pickKind() {
        switch (level) {
            case 0:
                return kindsA[randomIndex(5)];

            case 1:
                return kindsB[randomIndex(3)];

            case 2:
                return kindsC[randomIndex(6)];

            case 3:
                return kindsD[randomIndex(8)];

            case 4:
                return kindsC[randomIndex(6)];
        }
        return -1;
    }

    public final void clearOverlay() {
        overlay = null;
    }

    public final void markRow(int row) {
        cellMarks[row] = '\u0001';
    }
    
	private void setState(int newState) {
        if (state != newState) {
            switch (newState) {
                case 1:
                    frames = idleFrames;
                    stateDuration = 3;
                    break;

                case 2:
                    frames = walkFrames;
                    stateDuration = 7;
                    break;

                case 4:
                    frames = actionFrames;
                    stateDuration = 5;
                    break;

                case 3:
                    addFloatingText(300, 35 + width / 2, 187 - height);
                    break;
            }
            stateTicks = 0;
            state = newState;
        }
    }

	public final void blockCell(int col, int row) {
        cellDurability[col + row * 7] = 10000;
    }

    public final void removeCellItem(int col, int row) {
        cellItems[col + row * 7] = null;
    }

    public final int getDurability(int col, int row) {
        if (col < 0) {
            col = 0;
        }
        return cellDurability[col + row * 7];
    }

    public final boolean breakCellAt(int x, int y) {
        int row = rowAt(y);
        if (row != 0 && row < rows) {
            int col = columnAt(x);
            int cellIdx = col + row * 7;
            if (cellDurability[cellIdx] == 50) {
                cellDurability[cellIdx] = 0;
                if (row != 0 && cellItems[cellIdx] != null) {
                    spawnCell(col, row - 1);
                    spawnCell(col + 1, row - 1);
                    spawnCell(col - 1, row - 1);
                }
                cellTimeout[cellIdx] = 2000;
            } else if (cellDurability[cellIdx] <= 0 && cellTimeout[cellIdx] < 0) {
                return true;
            }
        }
        return false;
    }

    public final Actor enemyAt(int x, int y) {
        for (int i = 0; i < enemyCount; i++) {
            Actor enemy = enemies[i];
            int enemyMode = enemy.mode;
            if (enemy.isWithin(x, y, 8) && (enemyMode == 1 || enemyMode == 2 || enemyMode == 3 || enemyMode == 4)) {
                return enemy;
            }
        }
        return null;
    }

    private boolean tryUseBonus(int row) {
        if (row < rows) {
        	Actor avaibleHelper = findHelperFor(row, 4);
            if (canMoveTo(row, 1, true)) {
            	if (avaibleHelper != null) {
            		avaibleHelper.linkNext(4, 35 + width - 12, 18 + row * 33 + 5, null);
            		return true;
            	} else if (anyHelperReady()) {
                    showMessage(124);
                    return false;
                } else {
                    showMessage(125);
                }                
            }
        }

        return false;
    }

    private boolean anyHelperReady() {
        for (int i = 0; i < 2; i++) {
        	Actor h = helpers[i];
            if (h != null && h.hasPrevious()) {
                return true;
            }
        }
        return false;
    }
	
    private Actor findHelperFor(int row, int type) {
        Actor result = null;
        int n = 2;
        for (int i = 0; i < n; i++) {
        	Actor h = helpers[i];
            if (h.hasNext()) {
                result = h;
            }
            if (h.height2 == type && rowAt(h.kind) == row) {
                return null;
            }
        }
        return result;
    }
    public final boolean consumeMark(int row) {
        if (row < cellMarks.length && cellMarks[row] == '\u0007') {
            cellMarks[row] = '\u0000';
            return true;
        }
        return false;
    }
    public final void spawnCell(int col, int row) {
        int cellIdx = col + row * 7;
        if (col > 0 && col < 6 && cellIdx < cellItems.length && cellItems[cellIdx] == null && cellDurability[cellIdx] > 0 && cellDurability[cellIdx] < 10000) {
            cellItems[cellIdx] = new GameScreen(this, col, row, 1);
        }
    }
	public static int rowY(int row) {
        return 187 - 33 * row;
    }

    public final void showMessage(int textResId) {
        String msg = ResourceLoader.getString(textResId);
        if (cooldown == 0) {
            messageBox.setWrappedText(msg);
            flashTicks = 15;
            cooldown = 6 * flashTicks;
        }
    }
    public final boolean tryActivate(int row, boolean playSound) {
        if (row < rows) {
        	Actor h = findHelperFor(row, 1);
            if (cellMarks[row] == '\u0000' && h != null) {
                h.linkNext(1, 0, 18 + 33 * row + 10, null);
                if (playSound) {
                    showMessage(128);
                }
                return true;
            }
        }

        return false;
    }
	
	public final int getTileType(int x, int y) {
        int col = columnAt(x);
        int row = rowAt(y);
        if (col < 0 || col >= 7 || row >= rows) {
            return 0;
        }
        return tileTypes[col + row * 7];
    }
	
	public final void tickCell(int col, int row) {
        int cellIdx = col + row * 7;
        if (cellActive[cellIdx] != 0) {
            if (--cellCountdown[cellIdx] <= 0) {
                cellActive[cellIdx] = 0;
                if (specialKinds[cellKind[cellIdx]]) {
                    shakeX = 2 * randomIndex(2) - 1;
                    shakeY = -randomIndex(2);
                    shakeTicks = 7;
                    cellCountdown[cellIdx] = -349;
                    spawnCell(col - 1, row);
                    spawnCell(col + 1, row);
                    spawnCell(col - 2, row);
                    spawnCell(col + 2, row);
                } else {
                    cellCountdown[cellIdx] = -349;
                    spawnCell(col - 1, row);
                    spawnCell(col + 1, row);
                }
            }
        } else if (cellDurability[cellIdx] > 0 && cellDurability[cellIdx] < 10000) {
            int tileType = tileTypes[cellIdx];
            cellDurability[cellIdx] -= decayRate;
            if (cellDurability[cellIdx] <= 50) {
                cellDurability[cellIdx] = 50;
            }
            if (cellDurability[cellIdx] <= 50) {
                if (tileType == 7) {
                    tileTypes[cellIdx] = 8;
                } else if (tileType == 11) {
                    tileTypes[cellIdx] = 12;
                }
            } else if (cellDurability[cellIdx] > 150) {
                if (cellDurability[cellIdx] <= 200) {
                    if (tileType == 25) {
                        tileTypes[cellIdx] = 6;
                    } else if (tileType == 24) {
                        tileTypes[cellIdx] = 10;
                    }
                }
            } else if (tileType == 6) {
                tileTypes[cellIdx] = 7;
            } else if (tileType == 10) {
                tileTypes[cellIdx] = 11;
            }
        }
    }	
    // The char at index i holds the count, the following chars hold the values.
    public static int[] charsToInts(int i, String dummy) {
        int n = dummy.charAt(i++);
        int[] result = new int[n];
        for (int k = 0; k < n; k++) {
            result[k] = dummy.charAt(i++);
        }
        return result;
    }
    public final void addFloatingText(int value, int sx, int sy) {
        int i = 0;
        for (int n = floatingTexts.length; i < n; i += 4) {
            if (floatingTexts[0 + i] != 0) {
                continue;
            }
            floatingTexts[0 + i] = value;
            floatingTexts[1 + i] = sx - scrollX;
            floatingTexts[2 + i] = 205 - sy - scrollY - 16;
            floatingTexts[3 + i] = 10;
            break;
        }
    }

	public final void paint(GameScreen c) {
        boolean isActiveScreen = this == Actor.activeScreen;
        int dx = scrollX + shakeX;
        int bottomX = 35 - dx;
        int dy = scrollY + shakeY;
        c.backColor = 2595567;
        c.count = 1;
        c.drawRectBox(0, 0, 176, 206);
        
        int topY = 187 - (rows + 1) * 33 - dy;
        int bottomY = 187 - dy;
        drawTrack(c, 15 - dx, topY, bottomY);

        int baseY = 205 - dy;
        drawItemGrid(c, bottomX, 7, baseY, rows, tileTypes);
        int exitX = bottomX + 175 - 12;
        int exitY = baseY - 18 + 5 - rows * 33;
        c.drawSprite(41, exitX, exitY, 33);
        hero.paintSelection(c, dx, baseY);
        guard.paintSelection(c, dx, baseY);

        for (int row = 0; row < rows; row++) {
            int py = baseY - 18 - row * 33;
            for (int col = 0; col < 7; col++) {
                int idx = col + row * 7;
                int px = bottomX + col * 25 + 12;
                if (cellActive != null && cellActive[idx] != 0) {
                    c.drawSprite(cellActive[idx], px, py, 3);
                }
                int origCountdown;
                if (cellCountdown != null && (origCountdown = cellCountdown[idx]) < 0) {
                    c.drawSprite(-origCountdown, px, py, 3);
                    if (origCountdown != -360) {
                        cellCountdown[idx]--;
                    } else {
                        cellCountdown[idx] = 0;
                    }
                }
                if (cellDurability != null) {
                    int dur = cellDurability[idx];
                    if (dur <= 0 && dur > -7 && cellTimeout[idx] < 0) {
                        c.drawSprite(342 - dur, px, py, 3);
                        cellDurability[idx]--;
                    } else if (dur == 10000) {
                    	c.channel = 10316914;
                        int right = px + 12 - 1;
                        int leftX = px - 12 + 1;
                        c.drawColoredLine(leftX, py, right, py);
                        int ty = py;
                        int tx0 = leftX, tx1 = right;
                        c.channel = 6311247;
                        c.drawColoredLine(tx0, ty + 1, tx1, ty + 1);
                        c.channel = 15331301;
                        c.drawColoredLine(tx0, ty + 2, tx1, ty + 2);
                    }
                }
            }
        }

        drawHighlight(c, bottomX, 7, baseY);
        for (int i = 0; i < cellCount; i++) {
            if (cellItems[i] != null) {
                cellItems[i].drawFrame(c, dx, dy);
            }
        }
        int heroY = baseY - 18 - height;
        int heroX = bottomX + width / 2;

        if (state != 3) {
            int offw = GameScreen.getOffset(419);
            int half = offw * timeLeft / timeLimit;
            c.intersectClip(heroX - half, 0, 2 * half, heroY);
            c.drawSprite(419 + frame % 3, heroX - half + offw, heroY, 40);
            c.drawSprite(422 + frame % 3, heroX + half - offw, heroY, 36);
            c.setClipRect(0, 0, 176, 206);
        }

        if (state != 3 || stateTicks < stateDuration) {
            c.drawSprite(frames[stateTicks], heroX, heroY, 3);
        }
        if (state == 2 && stateTicks >= 4) {
        	c.drawSprite(417 + stateTicks - 4, heroX, heroY - 8, 3);
        }
        if (overlay != null) {
            overlay.drawFrameWithOffset(c, dx, baseY);
        }
        for (int f0 = 0; f0 < enemyCount; f0++) {
            enemies[f0].paintIcon(c, dx, baseY);
        }
        for (int f0 = 0; f0 < 2; f0++) {
            helpers[f0].paintItem(c, dx, baseY);
        }
        hero.paintItem(c, dx, baseY);
        guard.paintItem(c, dx, baseY);
       
        for (int f0 = 0; f0 < rows; f0++) {
            if (cellMarks[f0] != 0) {
                c.drawSprite(334 + cellMarks[f0], columnX(0) - dx, rowY(f0) - dy, 3);
            }
        }
        for (int f0 = 0; f0 < enemyCount; f0++) {
        	enemies[f0].paintOverlay(c, dx, baseY);
        }
        guard.paintCursor(c, dx, baseY);
        hero.paintCursor(c, dx, baseY);
        guard.showHelp(dx, baseY);
        hero.showHelp(dx, baseY);

        c.drawSprite(45, 23 - dx, 205 - dy, 40);

        if (isActiveScreen) {
            c.drawSprite(49, 0, 206, 36);
            c.drawSprite(48, 176, 206, 40);
        }

        int secsTotal = elapsedMs / 60000;
        int secs = elapsedMs / 1000 % 60;
        String text = replaceAllNumber(ResourceLoader.getString(142), "", secsTotal);
        if (secs <= 9) {
            text = replaceAll(text, "", (new StringBuffer()).append("").append(Integer.toString(secs)).toString());
        } else {
            text = replaceAllNumber(text, "", secs);
        }
        c.selectFont(2);
        c.drawText(text, 88, 206, 33);
        
        hero.drawItems(c);
        c.selectFont(2);
        c.drawText(Integer.toString(score), 174, 2 + GameScreen.getHeightOf(2), 40);

        for (int f0 = 0, n1 = floatingTexts.length; f0 < n1; f0 += 4) {
            if (floatingTexts[0 + f0] != 0) {
                Integer.toString(floatingTexts[0 + f0]);
            }
        }
        if (flashTicks > 0) {
            messageBox.drawMenu(c);
        }
    }    
    
	public final boolean damageCell(int x, int y, int amount, boolean hitByHero) {
        int col = columnAt(x);
        if (overlay != null && hitByHero) {
            overlay.e(x, y);
        }
        if (col <= 0 || col >= 6) {
            return false;
        }
        int row = rowAt(y);
        if (row >= rows) {
            if (barWidth() + 12 > absValue(x - 35 - width / 2)) {
                timeLeft -= Actor.instance.health;
            }
            if (timeLeft <= 0) {
                setState(3);
            }
            return false;
        }
        int cellIdx = col + row * 7;
        if (cellItems[cellIdx] == null) {
            return false;
        }
        cellItems[cellIdx].decreaseColor(amount);
        if (hitByHero && cellActive[cellIdx] != 0) {
            cellCountdown[cellIdx] += amount;
            if (cellCountdown[cellIdx] > kindCapacity[cellKind[cellIdx]] * durationPct / 100) {
                cellCountdown[cellIdx] = kindCapacity[cellKind[cellIdx]] * durationPct / 100;
            }
        }
        return true;
    }
	
	public final int cellKindAt(int x, int y) {
        if (x < 0 || x >= width) {
            return -1;
        }
        if (overlay != null && overlay.isHitAt(x, y)) {
            return 3;
        }
        if (y < height) {
            int cellIdx = columnAt(x) + rowAt(y) * 7;
            if (cellIdx < 0 || cellIdx >= cellItems.length || cellItems[cellIdx] == null) {
                return -1;
            }
            return cellItems[cellIdx].count;
        }
        return -1;
    }
	
	public final boolean isOverlayAt(int x, int y) {
        if (overlay != null && overlay.containsPoint(x, y)) {
            return true;
        }
        return false;
    }

    public final boolean canPlaceOnRow(int x, int y) {
        int barw = barWidth();
        int dx = absValue(x - 35 - width / 2);
        if (barw > 0 && rowAt(y) == rows && dx < barw) {
            return true;
        }
        return false;
    }
    
    public final boolean isAlive() {
        if (timeLeft <= 0) {
            return false;
        }
        return true;
    }

    public final boolean isRowBottom(int row) {
        if (rowAt(row) == rows) {
            return true;
        }
        return false;
    }
    public final boolean canMoveTo(int row, int col, boolean bonus) {
        int s = 18 + 33 * row;
        int col2 = -1;
        if (overlay != null && overlay.attempts == s && overlay.count == 11) {
            col2 = columnAt(overlay.cursorY);
        }

        for (int col1 = 1; col1 < 6; col1++) {

            int idx = col1 + 7 * row;

            if (cellItems[idx] != null || col2 == col1) {
                if (col == 0) {
                    return false;
                }

                return true;
            }

            if (cellDurability[idx] > 0) {
                continue;
            }

            if (bonus) {
                return true;
            }

            return false;
        }

        return false;
    }	
    
	public static Actor getHero() {
        return hero;
    }

	public static int columnX(int col) {
        return 35 + col * 25 + 12;
    }

    public final boolean isHeroOnRow(int row) {
        if (rowAt(hero.health) != row) {
            return false;
        }
        return true;
    }
	
	public final void keyPressed(int keycode) {
        hero.update(keycode);
	}
	
    public final void onDrag(int keycode) {
        switch (keycode) {
        case 64:
            hero.updateState();
            Actor.instance.setActiveScreen(OptionList.create(this));
            break;
        case 32:
            hero.updateState();
            Actor.instance.setActiveScreen(MenuScreen.createMainMenu(this));
            break;
        default:
        }
    }
    public final void keyReleased(int keycode) {
        hero.updateMode();
    }
	
    public final void onHeroHit(Actor act) {
        if (guard.state == 0) {
            guard.linkNext(3, act.posX, act.health + 5, act);
        }
    }

	public final void onShow() {
        hero.updateState();
        Actor.instance.setActiveScreen(MenuScreen.createMainMenu(this));
	}
	public final void onHide() {
        if (hero != null) {
            hero.updateState();
        }
    }
    public final void onButton(int index) {
        int row = rowAt(hero.health);
        switch (index) {
        case 0:
            if (!anyHelperReady()) {
                showMessage(125);
            } else if (tryUseBonus(row)) {
                showMessage(123);
            }
            break;

        case 1:
            if (anyHelperReady()) {
                if (tryActivate(row, false)) {
                    showMessage(126);
                }
            } else {
                showMessage(127);
            }
            break;
        }
    }
	public static void unlockCell(int slot) {
        Actor rs = Actor.instance.parentMenu;
        if (rs.itemIds != null && slot < rs.itemIds.length && rs.itemIds[slot] == 0) {
            rs.itemIds[slot]++;
            rs.saveState();
        }
    }
	public final void update() {	
		if (Actor.debugMode && Actor.matchesCheatShort(1905)) {
            Actor.instance.setActiveScreen(MenuScreen.createSettingsMenu(this));
            return;
        }
        if (needsStart) {
            needsStart = false;
            Actor.instance.setActiveScreen(MenuScreen.createScoreMenu(this));
        } else {
            if (cellTimeout != null) {
                for (int cellIdx = 0; cellIdx < cellCount; cellIdx++) {
                    if (cellTimeout[cellIdx] > 0) {
                        cellTimeout[cellIdx] -= Actor.instance.health;
                        if (cellTimeout[cellIdx] <= 0) {
                            cellItems[cellIdx] = null;
                            cellTimeout[cellIdx] = -1;
                            if (tileTypes[cellIdx] == 8) {
                                tileTypes[cellIdx] = 9;
                            } else if (tileTypes[cellIdx] == 12) {
                                tileTypes[cellIdx] = 13;
                            }
                        }
                    }
                    if (cellDurability[cellIdx] <= 0) {
                        tryUseBonus(cellIdx / 7);
                    }
                }
            }            
            elapsedMs += Actor.instance.health;
            int scoreY = 2 + GameScreen.getHeightOf(2);
            int slot = 0;
            for (int n = floatingTexts.length; slot < n; slot += 4) {
                if (floatingTexts[0 + slot] == 0) {
                    continue;
                }
                if (floatingTexts[3 + slot] > 1000) {
                    floatingTexts[1 + slot] += (174 - floatingTexts[1 + slot]) / floatingTexts[3 + slot];
                    floatingTexts[2 + slot] -= (floatingTexts[2 + slot] - scoreY) / floatingTexts[3 + slot];
                    floatingTexts[3 + slot]--;
                } else {
                    Actor.instance.parentMenu.posX += floatingTexts[0 + slot];
                    if (Actor.instance.parentMenu.posX < 0) {
                        Actor.instance.parentMenu.posX = 0;
                    }
                    score += floatingTexts[0 + slot];
                    if (score < 0) {
                        score = 0;
                    }
                    floatingTexts[0 + slot] = 0;
                }
                break;
            }
            
            if (combo >= 3 && elapsedMs <= 30000) {
                unlockCell(7);
            }
            boolean movementsDone;
            ++frame;
            movementsDone = true;
            if (overlay != null) {
            	overlay.updateMovement();
            }
            if (++stateTicks >= stateDuration) {
                switch (state) {
                case 1:
                    if (timeLeft < timeLimit / 2) {
                        setState(4);
                    } else if (randomIndex(10) == 0) {
                        setState(randomIndex(4 + difficultyLevel) != 0 ? 2 : 4);
                    } else {
                        stateTicks = 0;
                    }
                    break;
                case 2:
                    setState(1);
                    break;
                case 4:
                    if (overlay == null) {
                        overlay = new GameScreen(this, 35 + width / 2, 18 + height, 47, 35 + width - 12, 18);
                    }
                    setState(1);
                    break;
                default:
                	break;
                }
                
            }
            if (cooldown > 0) {
                cooldown--;
            }
            if (flashTicks > 0) {
                flashTicks--;
            }
            if (shakeTicks != 0) {
                shakeTicks--;
                if (shakeTicks != 0) {
                    shakeX = -shakeX;
                    shakeY = -randomIndex(2);
                } else {
                    shakeX = 0;
                    shakeY = 0;
                }
            }
            for (int f0 = 0; f0 < rows; f0++) {
                if (cellMarks[f0] != 0 && cellMarks[f0] < '\u0007') {
                    cellMarks[f0]++;
                }
            }
            for (int f0 = 0; f0 < 2; f0++) {
                helpers[f0].tick2();
            }    
            hero.tick2();
            int targetX = hero.posX - 88;
            int targetY = 84 - hero.health;
            if (targetX != scrollX) {
                scrollX += (targetX - scrollX) * 20 / 176;
                scrollX = max(min(scrollX, maxScrollY), 0);
            }
            if (targetY > scrollY) {
                if (scrollY < 0) {
                    if (hero.state == 15) {
                        scrollY += 3;
                        if (scrollY > 0) {
                            scrollY = 0;
                        }
                    } else {
                        scrollY++;
                    }
                }
            } else if (targetY < scrollY && scrollY > minScrollY) {
                if (hero.state == 13) {
                    scrollY -= 3;
                    if (scrollY < minScrollY) {
                        scrollY = minScrollY;
                    }
                } else {
                    scrollY--;
                }
            }
            guard.tick2();
            for (int f0 = 0; f0 < enemyCount; f0++) {
                if (enemies[f0].mode != 0) {
                	enemies[f0].advanceMovement();
                }
            }
            if (overlay != null) {
            	movementsDone = false;
            }
            if (finishTicks == 0) {
                if (hero.state != 0) {
                    for (int f0 = 0; f0 < cellCount; f0++) {
                        if (cellItems[f0] != null) {
                        	movementsDone = false;
                        	cellItems[f0].updateFrame();
                        }
                    }
                    if (movementsDone && state == 3 && stateTicks >= stateDuration) {
                        finishTicks = 1;
                        hero.setState(12);
                    }
                } else {
                    Actor.instance.setActiveScreen(MenuScreen.createStatsMenu(this));
                }
            } else if (++finishTicks > 30 + Actor.finishDelay) {
                Actor.instance.setActiveScreen(MenuScreen.createSettingsMenu(this));
                Actor.finishDelay = 0;
            }
        }
        
        if (pendingKey >= 0) {
            pendingKey = -1;
        }
	}


	public GameBoard(int level, int mode) {
        pendingKey = -1;
        long lastFrameTime = Actor.lastFrameTime;
        needsStart = true;
		this.level = level;
		this.mode = mode;
		messageBox = new GameScreen(0);
		rows = welcomePositions[this.level];
		width = 175;
		height = rows * 33;
		enemyCount = rows;
        maxScrollY = max(0, 35 + width + 12 - 176);
        minScrollY = min(0, 205 - (99 + height + 18));
        Actor.instance.display = this;

        switch (mode) {
            case 0:
                difficultyLevel = 1;
                durationPct = 130;
                decayRate = 2;
                timeLimit = 3000;
                break;

            case 1:
                difficultyLevel = 0;
                durationPct = 100;
                decayRate = 3;
                timeLimit = 4000;
                break;

            default:
                difficultyLevel = -1;
                durationPct = 70;
                decayRate = 4;
                timeLimit = 5000;
                break;
        }
        setTimerRunning(true);
        score = 0;
        cellCount = 7 * rows;
		tileTypes = new int[cellCount];
		cellActive = new int[cellCount];
		cellKind = new int[cellCount];
		cellCountdown = new int[cellCount];
		cellDurability = new int[cellCount];
		cellTimeout = new int[cellCount];
		cellItems = new GameScreen[cellCount];
		cellMarks = new char[rows];
		floatingTexts = new int[20];

        for (int row = 0; row < rows; row++) {
            int col4 = 1 + randomIndex(5);
            int idx = col4 + 7 * row;

            int startCol = 1 + randomIndex(5);

            cellItems[startCol + 7 * row] = new GameScreen(this, startCol, row, 0);

            for (int col = 0; col < 7; col++) {

                idx = col + 7 * row;

                tileTypes[idx] = randomIndex(3) == 0 ? 24 : 25;

                cellDurability[idx] = 250;
                cellKind[idx] = -1;

                if (col == 0 || col >= 6) {
                    continue;
                }

                if (cellActive[idx] == 0 && randomIndex(5) == 0) {

                    cellKind[idx] = pickKind();

                    cellActive[idx] = kindTimers[cellKind[idx]];

                    cellCountdown[idx] = kindCapacity[cellKind[idx]] * durationPct / 100;
                }

                if (cellItems[idx] == null && randomIndex(9) == 0) {
                    cellItems[idx] = new GameScreen(this, col, row, 0);
                }
            }

            if (cellActive[col4 + 7 * row] == 0) {

                cellKind[col4 + 7 * row] = pickKind();

                cellActive[col4 + 7 * row] = kindTimers[cellKind[col4 + 7 * row]];

                cellCountdown[col4 + 7 * row] = kindCapacity[cellKind[col4 + 7 * row]] * durationPct / 100;
            }
        }

		tileTypes[0] = randomIndex(3) == 0 ? 24 : 25;
		tileTypes[6] = 23;

        for (int row = 1; row < rows; row++) {
            tileTypes[row * 7] = (row & 1) == 0 ? 22 : 23;
            tileTypes[row * 7 + 7 - 1] = (row & 1) != 0 ? 22 : 23;
        }

        setTimerRunning(false);
        guard = new Actor(this, true, true, 47, 18, 35 + width - 12, height + 18);
        hero = new Actor(this, false, false, 47, 18, 35 + width - 12, height + 18);
        helpers = new Actor[2];

        for (int i = 0; i < 2; i++) {
            helpers[i] = new Actor(this, true, false, 47, 18, 35 + width - 12, height + 18);
        }
        enemies = new Actor[enemyCount];
        for (int i = 0; i < rows; i++) {
            int x = 35 + (37 + 25 * randomIndex(5));
            int y = 18 + (rows - 1 - i) * 33;
            enemies[i] = new Actor(this, 47, 18, 35 + width - 12, height + 18, x, y);
        }
        
        setState(1);
        timeLeft = timeLimit;
        overlay = null;
        elapsedMs = 0;
        combo = 0;
	}
}
