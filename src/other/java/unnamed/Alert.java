/*
 * Runs one board-based play screen: a grid of seven columns by a type-dependent number of rows
 * holds tiles, items and creatures, with a life gauge and a side enemy above it. The constructor
 * sizes the board, applies level values, fills the grid and builds the heroes and sprites. After
 * that, reset advances everything once per frame, render draws it in layers, and the key and
 * action methods turn input into wing dispatches or scene changes. All grid arrays share one
 * index, col + row * 7, and the public query and damage methods map pixel coordinates onto it.
 * Several fields are static, so the constructor resets them for every new screen.
 */
package unnamed;

public final class Alert extends DrawUtil {
  /**
   * Frames of screen shake left; reset flips shakeX and rerolls shakeY each frame until this
   * reaches zero, then zeroes both.
   */
  public int shakeTimer;
  /**
   * Frame counter inside the current phase; tickPhase keeps it below phaseLength except in phase
   * 3, where it keeps climbing.
   */
  public int stepCount;
  public int comboCount;
  /**
   * Frames before another message is accepted; queueMessage drops text while this is non-zero.
   */
  public int messageDelay;
  public int tick;
  /**
   * Gauge value, starting at maxLives and drained by frameDelta in tryDamage; the gauge width
   * scales with lives / maxLives.
   */
  public int lives;
  public int minY;
  /**
   * Zero until the board is cleared in phase 3, then counts frames up to 30 + Hero.shake before
   * the win menu opens.
   */
  public int endCountdown;
  /**
   * Play time in frameDelta units, shown by drawTimer after dividing by 60000 for minutes and 1000
   * for seconds.
   */
  public int elapsed;
  /**
   * Current phase, 1 to 4, changed only through setPhase so that frames and phaseLength stay
   * matched to it.
   */
  public int phase;
  public boolean bonusActive;
  public int phaseLength;
  /**
   * Image ids of the phase animation, indexed by stepCount in drawPhase.
   */
  public int[] frames;
  public int minX;
  public int level;
  public TextMenu messages;
  public int maxX;
  public int[] rowsPerType;
  public int type;
  public int speed;
  public int messageTimer;
  /**
   * Static, so getPlayer returns the hero of the most recently built screen.
   */
  public static Hero player;
  public int cellCount;
  public int[] waveFrames;
  public int[] alertFrames;
  public int[] warnFrames;
  public int[] itemValues;
  public boolean[] isSpecial;
  public int[] typeChoicesZero;
  public int[] typeChoicesOne;
  public int[] typeChoicesTwo;
  public int[] typeChoicesThree;
  public int[] itemCapacity;
  public int strength;
  public int maxY;
  public int shakeY;
  public int scrollY;
  public Player[] sprites;
  public Hero[] wings;
  /**
   * Per-row pickup state: 0 is none, markPickup sets 1, reset raises it by one each frame up to 7,
   * and only 7 can be collected.
   */
  public char[] marks;
  /**
   * Creature per grid cell or null, using the same col + row * 7 index as the other grid arrays.
   */
  public Creature[] cells;
  // Four ints per popup: value, x, y, timer.
  public int[] popups;
  public Hero guard;
  public Enemy sidePanel;
  public int scrollX;
  public int shakeX;
  /**
   * Cell wear: 250 when new, worn to a floor of 50 by damageCell, 0 and below once broken, and
   * 10000 after markDefeated.
   */
  public int[] health;
  public boolean needsRefresh;
  public int boardHeight;
  /**
   * Static and overwritten by the constructor's level switch.
   */
  public static int maxLives = 3000;
  public static int score;
  public long startTime;
  public boolean firstFrame;
  public int[] kinds;
  /**
   * Per cell: 0 before any break, a positive countdown after breakCell, and -1 once that countdown
   * has finished.
   */
  public int[] respawnTimers;
  public int boardWidth;
  public int[] tiles;
  /**
   * Image id of the item in a cell; 0 means the cell has no item.
   */
  public int[] values;
  /**
   * Item strength while an item is present; a negative value instead marks a running break
   * animation, as drawCells shows.
   */
  public int[] hp;
  public int rows;
  public static boolean gameOver;
  public static int difficulty;
  public int columns;
  /**
   * -1 when no sound is queued; reset plays a queued id once at the end of a frame and clears it.
   */
  public static int pendingSoundId;

  public static Hero getPlayer()
  {
    return player;
  }

  public final boolean isAlive() {
    return lives > 0;
  }

  public Alert(int type, int level) {
    waveFrames = new int[]{425, 426, 427};
    alertFrames = new int[]{412, 413, 414, 415, 416, 412, 413};
    warnFrames = new int[]{412, 413, 414, 415, 416};
    rowsPerType = new int[]{3, 5, 7, 11, 7};
    itemValues = new int[]{26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40};
    isSpecial = new boolean[]{true, false, false, false, false, false, false, true, true, true, false, false, false, true, false};
    typeChoicesZero = new int[]{11, 1, 12, 0, 10};
    typeChoicesOne = new int[]{0, 6, 14};
    typeChoicesTwo = new int[]{5, 1, 0, 2, 3, 4};
    typeChoicesThree = new int[]{5, 7, 13, 8, 9, 2, 3, 4};
    itemCapacity = new int[]{100, 60, 100, 80, 60, 100, 60, 100, 100, 100, 80, 100, 80, 40, 40};
    // Static state shared by every screen is reset here: no queued sound and no game over.
    pendingSoundId = -1;
    gameOver = false;
    startTime = Game.currentTime;
    firstFrame = true;
    endCountdown = 0;
    this.type = type;
    this.level = level;

    messages = new TextMenu(0);
    messageTimer = 0;
    messageDelay = 0;
    // rows also fixes the sprite count, because columns is set equal to it.
    rows = rowsPerType[type];
    boardWidth = 175;
    boardHeight = rows * 33;
    columns = rows;

    scrollX = 0;
    scrollY = 0;
    shakeX = 0;
    shakeY = 0;
    minX = 0;
    // Horizontal scroll limit: with boardWidth 175 this is max(0, 222 - 128) = 94.
    maxX = max(0, 35 + boardWidth + 12 - 128);
    // Negative when the board is taller than the view; for type 0 (3 rows, boardHeight 99) it is
    // 115 - 216 = -101.
    minY = min(0, 115 - (99 + boardHeight + 18));
    maxY = 0;

    // Registered before the heroes, sprites and creatures are built, each of which receives this
    // screen.
    Game.instance.gameScreen = this;

    // Level picks the static difficulty used by tickPhase, the speed that scales item strength,
    // the wear per hit, and maxLives.
    switch (level)
    {
      case 0:
        difficulty = 1;
        speed = 130;
        strength = 2;
        maxLives = 3000;
        break;
      case 1:
        difficulty = 0;
        speed = 100;
        strength = 3;
        maxLives = 4000;
        break;
      default:
        difficulty = -1;
        speed = 70;
        strength = 4;
        maxLives = 5000;
        break;
    }

    // Must follow the level switch, since item hp is itemCapacity * speed / 100; a capacity of 100
    // at level 2 (speed 70) gives 70.
    initGrid();

    int rightEdge = 35 + boardWidth - 12;
    int spawn = boardHeight + 18;

    guard = new Hero(this, true, true, 47, 18, rightEdge, spawn);
    player = new Hero(this, false, false, 47, 18, rightEdge, spawn);
    wings = new Hero[2];
    for (int i = 0; i < 2; i++) {
      wings[i] = new Hero(this, true, false, 47, 18, rightEdge, spawn);
    }

    sprites = new Player[columns];
    for (int i = 0; i < rows; i++) {
      // Random offset 37 + 25 * (0..4) across the five inner columns; the sprite's x is 35 plus
      // this.
      int col = 37 + 25 * randomInt(5);
      // Sprite i sits at the y of row rows - 1 - i, so the sprite order runs opposite to the row
      // order.
      sprites[i] = new Player(this, 47, 18, rightEdge, spawn, 35 + col, 18 + (rows - 1 - i) * 33);
    }

    // phase is still 0 here, so setPhase(1) takes effect and loads the wave frames.
    setPhase(1);
    lives = maxLives;

    sidePanel = null;

    needsRefresh = false;
    elapsed = 0;
    bonusActive = false;
    comboCount = 0;
  }

  /**
   * Returns an index into itemValues, itemCapacity and isSpecial, picked evenly from the type's
   * table; types 2 and 4 share a table, and any other type gives -1.
   */
  private int pickKind()
  {
    switch (type)
    {
      case 0: return typeChoicesZero[randomInt(5)];
      case 1: return typeChoicesOne[randomInt(3)];
      case 2: return typeChoicesTwo[randomInt(6)];
      case 3: return typeChoicesThree[randomInt(8)];
      case 4: return typeChoicesTwo[randomInt(6)];
    }

    return -1;
  }

  /**
   * Builds every per-cell array at 7 * rows and fills it row by row; the static score is reset
   * too.
   */
  private void initGrid() {
    score = 0;
    cellCount = 7 * rows;

    tiles = new int[cellCount];
    values = new int[cellCount];
    kinds = new int[cellCount];
    hp = new int[cellCount];
    health = new int[cellCount];

    respawnTimers = new int[cellCount];
    cells = new Creature[cellCount];

    marks = new char[rows];

    // Room for five popups of four ints each.
    popups = new int[20];

    for (int y = 0; y < rows; y++) {
      // Guaranteed item cell for this row, in an inner column from 1 to 5.
      int itemIdx = 1 + randomInt(5) + y * 7;
      int target = 1 + randomInt(5);
      // Every row starts with at least one creature, in a random inner column.
      cells[target + y * 7] = new Creature(this, target, y, 0);

      for (int x = 0; x < 7; x++) {
        int idx = x + y * 7;
        // About one tile in three uses image 24 and the rest use 25; damageCell's wear chains
        // start from either.
        tiles[idx] = randomInt(3) == 0 ? 24 : 25;
        health[idx] = 250;
        kinds[idx] = -1;

        // Only inner columns 1 to 5 get items and extra creatures; columns 0 and 6 are edge tiles
        // overwritten after the loop.
        if (x != 0 && x < 6) {
          // Each inner cell has a 1 in 5 chance of an item and a 1 in 9 chance of an extra
          // creature.
          if (values[idx] == 0 && randomInt(5) == 0) {
            kinds[idx] = pickKind();
            values[idx] = itemValues[kinds[idx]];
            hp[idx] = itemCapacity[kinds[idx]] * speed / 100;
          }

          if (cells[idx] == null && randomInt(9) == 0) {
            cells[idx] = new Creature(this, x, y, 0);
          }

        }

      }

      // Every row gets at least one item.
      if (values[itemIdx] == 0) {
        kinds[itemIdx] = pickKind();
        values[itemIdx] = itemValues[kinds[itemIdx]];
        hp[itemIdx] = itemCapacity[kinds[itemIdx]] * speed / 100;
      }

    }

    // Bottom-row edges: a random tile on the left and 23 on the right; the rows above swap 22 and
    // 23 between the sides by row parity.
    tiles[0] = randomInt(3) == 0 ? 24 : 25;
    tiles[6] = 23;

    for (int y = 1; y < rows; y++) {
      tiles[y * 7] = (y & 1) != 0 ? 23 : 22;
      tiles[y * 7 + 7 - 1] = (y & 1) != 0 ? 22 : 23;
    }
  }

  /**
   * Draws back to front: background, tiles, frame, hero frames, items and break animations,
   * creatures, phase gauge, side enemy, sprites, heroes, pickup marks, bubbles and speech, then
   * the HUD.
   */
  public final void render(Canvas canvas) {
    boolean showExtras = this == Game.currentScene;

    // Shake is added to the scroll, so every layer moves together while the screen shakes.
    int scrollPx = scrollX + shakeX;
    int scrollPy = scrollY + shakeY;
    // Screen position of the board's left edge and bottom; board y grows upward, so rows are drawn
    // above drawY.
    int drawX = 35 - scrollPx;
    int drawY = 115 - scrollPy;

    canvas.backgroundColor = 2595567;
    canvas.fillMode = 0x1;
    canvas.fillRect(0, 0, 128, 116);

    drawBar(canvas, 15 - scrollPx, 97 - (rows + 1) * 33 - scrollPy, 97 - scrollPy);
    drawIconRow(canvas, drawX, 7, drawY, rows, tiles);
    drawFrame(canvas, drawX, drawY);
    player.renderFrame(canvas, scrollPx, drawY);
    guard.renderFrame(canvas, scrollPx, drawY);
    drawCells(canvas, drawX, drawY);
    drawHighlight(canvas, drawX, 7, drawY);

    for (int i = 0; i < cellCount; i++) {
      if (cells[i] != null) {
        cells[i].draw(canvas, scrollPx, scrollPy);
      }
    }

    drawPhase(canvas, drawX, drawY);
    if (sidePanel != null) {
      sidePanel.draw(canvas, scrollPx, drawY);
    }
    for (int i = 0; i < columns; i++) {
      sprites[i].draw(canvas, scrollPx, drawY);
    }
    for (int i = 0; i < 2; i++) {
      wings[i].render(canvas, scrollPx, drawY);
    }
    player.render(canvas, scrollPx, drawY);
    guard.render(canvas, scrollPx, drawY);

    for (int i = 0; i < rows; i++) {
      if (marks[i] != 0) {
        // Pickup marks use image 334 + mark, so the values 1 to 7 step through seven images as
        // reset advances them.
        canvas.drawImage(334 + marks[i], columnX(0) - scrollPx, rowY(i) - scrollPy, 3);
      }
    }
    for (int i = 0; i < columns; i++) {
      sprites[i].drawBubble(canvas, scrollPx, drawY);
    }
    guard.renderSpeech(canvas, scrollPx, drawY);
    player.renderSpeech(canvas, scrollPx, drawY);
    guard.onTapped(scrollPx, drawY);
    player.onTapped(scrollPx, drawY);
    canvas.drawImage(45, 23 - scrollPx, 115 - scrollPy, 40);

    // Drawn only when this screen is the current scene, so these images are hidden while a menu is
    // overlaid.
    if (showExtras) {
      canvas.drawImage(49, 0, 116, 36);
      canvas.drawImage(48, 128, 116, 40);
    }

    drawTimer(canvas);
    player.renderLives(canvas);
    drawScore(canvas, 2);

    if (messageTimer > 0) {
      messages.render(canvas);
    }
  }

  /**
   * Key 64 opens the choice menu and key 32 the pause menu; the player's held input is released
   * before the scene changes.
   */
  public final void setSpeed(int key) {
    if (key == 64) {
      player.onKeyReleased();
      Game.instance.setScene(ChoiceMenu.create(this));
      return;
    }

    if (key == 32) {
      player.onKeyReleased();
      Game.instance.setScene(Menu.createPause(this));
    }
  }

  /**
   * Always pauses, releasing the player's input first.
   */
  public final void update() {
    player.onKeyReleased();
    Game.instance.setScene(Menu.createPause(this));
  }

  /**
   * player is static and stays null until some screen has been built.
   */
  public final void activate() {
    if (player != null) {
      player.onKeyReleased();
    }
  }

  public final void setDepth(int key) {
    player.onKeyPressed(key);
  }

  public final void setWidth(int key) {
    player.onKeyHeld(key);
  }

  /**
   * Per-frame step. The first call only shows the intro; later calls run timers, phase, camera,
   * heroes, creatures and the end checks, in that order.
   */
  public final void reset() {
    // An unlocked cheat code jumps straight to the win menu.
    if (Game.cheatUnlocked && Game.matchCheat12(1905)) {
      Game.instance.setScene(Menu.createWin(this));
      return;
    }

    if (firstFrame) {
      firstFrame = false;
      Game.instance.setScene(Menu.createIntro(this));
    } else {
      if (respawnTimers != null) {
        for (int idx = 0; idx < cellCount; idx++) {
          int row;
          if (respawnTimers[idx] > 0) {
            // Counts down in frameDelta units; on expiry the creature is dropped, the timer is
            // parked at -1 so it never fires again, and the tile moves to its broken image.
            respawnTimers[idx] -= Game.instance.frameDelta;
            if (respawnTimers[idx] <= 0) {
              cells[idx] = null;
              respawnTimers[idx] = -1;
              finishBreak(idx);
            }
          }

          // A broken cell, even one still animating at negative health, requests a release in its
          // row every frame; findFreeShip returns null once a wing is assigned there, and
          // queueMessage drops repeated text.
          if (health[idx] <= 0) {
            row = idx / 7;
            tryRelease(row);
          }
        }
      }

      elapsed += Game.instance.frameDelta;
      updatePopups(2);
      // Bonus for three or more combos within the first 30000 units of elapsed time; recordEvent
      // stores event 7 only once.
      if (comboCount >= 3 && elapsed <= 30000) {
        bonusActive = true;
        recordEvent(7);
      }

      tick++;
      tickPhase();

      if (messageDelay > 0) {
        messageDelay--;
      }

      if (messageTimer > 0) {
        messageTimer--;
      }

      if (shakeTimer != 0) {
        shakeTimer--;
        if (shakeTimer == 0) {
          shakeX = 0;
          shakeY = 0;
        } else {
          shakeX = -shakeX;
          shakeY = -randomInt(2);
        }
      }

      // Marks advance one step per frame from 1 and stop at 7, the value collectPickup waits for.
      for (int i = 0; i < rows; i++) {
        if (marks[i] != 0 && marks[i] < 7) {
          marks[i]++;
        }
      }

      for (int i = 0; i < 2; i++) {
        wings[i].update();
      }

      // The camera moves after the player, so scrolling uses this frame's position.
      player.update();
      moveTowardTarget();
      guard.update();

      // Sprites in state 0 are left idle.
      for (int i = 0; i < columns; i++) {
        if (sprites[i].state != 0) {
          sprites[i].update();
        }
      }

      // Starts true only when there is no side enemy, and becomes false for any remaining
      // creature.
      boolean allCleared = sidePanel == null;
      // A running end countdown takes priority; after 30 + Hero.shake frames the win menu opens
      // and Hero.shake is reset.
      if (endCountdown != 0) {
        endCountdown++;
        if (endCountdown > 30 + Hero.shake) {
          Game.instance.setScene(Menu.createWin(this));
          Hero.shake = 0;
        }

      } else if (player.state == 0) {
        Game.instance.setScene(Menu.createGameOver(this));

      } else {
        for (int idx = 0; idx < cellCount; idx++) {
          if (cells[idx] != null) {
            allCleared = false;
            cells[idx].advance();
          }
        }

        // Winning needs no creatures, no side enemy, phase 3 (entered when lives run out in
        // tryDamage) and stepCount at phaseLength; the player is set to state 12 as the countdown
        // starts.
        if (allCleared && phase == 3 && stepCount >= phaseLength) {
          endCountdown = 1;
          player.setState(12);
        }
      }
    }

    // Sits outside the frame branch, so a queued sound plays once even on the intro frame and is
    // then cleared.
    if (pendingSoundId >= 0) {
      SoundManager.playSfx(pendingSoundId, false);
      pendingSoundId = -1;
    }
  }

  /**
   * Pixel x to column, 25 px per column from x = 35; 85 gives 2. Java division truncates toward
   * zero, so x from 11 to 34 also gives column 0.
   */
  public static int toColumn(int px) {
    return (px - 35) / 25;
  }

  /**
   * Pixel y to row, 33 px per row from y = 18; 84 gives 2, and y from -14 to 17 also gives row 0.
   */
  public static int toRow(int py) {
    return (py - 18) / 33;
  }

  /**
   * Returns 0 outside the seven columns or above the top row.
   */
  public final int tileAt(int x, int y) {
    int col = toColumn(x);
    int row = toRow(y);
    if (col >= 0 && col < 7 && row < rows) {
      return tiles[col + row * 7];
    }
    return 0;
  }

  /**
   * Pixel x of a column's centre; column 0 is at 47.
   */
  public static int columnX(int col) {
    return 35 + col * 25 + 12;
  }

  /**
   * Drawing y of a row, counting down from 97 as rows go up; row 2 is at 31.
   */
  public static int rowY(int row) {
    return 97 - 33 * row;
  }

  /**
   * Returns 3 where the side enemy is hit, otherwise the creature's kind in that cell, or -1 for
   * an empty or out-of-range point.
   */
  public final int cellKind(int x, int y) {
    if (x >= 0 && x < boardWidth) {
      int idx;
      if (sidePanel != null && sidePanel.isCollidingWith(x, y)) {
        return 3;
      }
      if (y < boardHeight && (idx = toColumn(x) + toRow(y) * 7) >= 0 && idx < cells.length && cells[idx] != null) {
        return cells[idx].kind;
      }
    }

    return -1;
  }

  /**
   * Damages the creature in an inner cell and returns true only then; with flag set, it also hits
   * the side enemy and refills that cell's item hp, capped at itemCapacity * speed / 100. A point
   * above the board instead drains lives when within gauge width + 12 of the centre (x = 122), and
   * running out of lives enters phase 3.
   */
  public final boolean tryDamage(int x, int y, int amount, boolean flag) {
    int col = toColumn(x);

    if (sidePanel != null && flag) {
      sidePanel.takeHit(x, y);
    }

    if (col > 0 && col < 6) {
      int row;
      if ((row = toRow(y)) < rows) {
        int idx = col + row * 7;
        if (cells[idx] != null) {
          cells[idx].damage(amount);
          if (flag && values[idx] != 0) {
            hp[idx] += amount;
            if (hp[idx] > itemCapacity[kinds[idx]] * speed / 100) {
              hp[idx] = itemCapacity[kinds[idx]] * speed / 100;
            }
          }

          return true;
        }

      } else {
        int gaugeW = gaugeWidth();
        int dist;

        if ((dist = abs(x - 35 - boardWidth / 2)) < gaugeW + 12) {
          lives -= Game.instance.frameDelta;
        }

        if (lives <= 0) {
          setPhase(3);
        }
      }
    }

    return false;
  }

  public final void clearCell(int col, int row) {
    cells[col + row * 7] = null;
  }

  private boolean hasReadyShip() {
    for (int i = 0; i < 2; i++) {
      Hero ship;
      if ((ship = wings[i]) != null && ship.canMove()) {
        return true;
      }
    }

    return false;
  }

  /**
   * Returns the last idle wing, but null once any wing already has this pending move aimed at this
   * row, so one job never goes to two wings.
   */
  private Hero findFreeShip(int row, int move) {
    Hero found = null;

    for (int i = 0; i < 2; i++) {
      Hero ship;
      if ((ship = wings[i]).isIdle()) {
        found = ship;
      }

      if (ship.pendingMove == move && toRow(ship.targetY) == row) {
        return null;
      }
    }

    return found;
  }

  /**
   * First sprite within 8 px of the point whose state is 1 to 4, or null.
   */
  public final Player findSprite(int x, int y) {
    Player sprite;
    int state;

    for (int i = 0; i < columns; i++) {
      state = (sprite = sprites[i]).state;
      if (sprite.isNear(x, y, 8) && (state == 1 || state == 2 || state == 3 || state == 4)) {
        return sprite;
      }
    }

    return null;
  }

  /**
   * Scans inner columns 1 to 5 from left to right. A creature, or the side enemy when it is at
   * this row's top in state 11, ends the scan with strict != 0. Cells with health above 0 are
   * skipped, and the first broken cell ends the scan with checkOnly. If all five are intact and
   * empty, the result is false.
   */
  public final boolean isLaneOpen(int row, int strict, boolean checkOnly) {
    int base = row * 7;
    int rowTop = 18 + 33 * row;
    int blocked = -1;
    int idx;

    if (sidePanel != null && sidePanel.posY == rowTop && sidePanel.state == 11) {
      blocked = toColumn(sidePanel.posX);
    }

    for (int col = 1; col < 6; col++) {
      idx = col + base;
      if (cells[idx] != null || blocked == col) {
        if (strict != 0) {
          return true;
        }
        break;
      }
      if (health[idx] > 0) {
        continue;
      }
      if (checkOnly) {
        return true;
      }
      break;
    }

    return false;
  }

  /**
   * Sends a free wing with move 4 to the right edge at row top + 5 when isLaneOpen agrees. With no
   * free wing it shows 124 if some wing can still move, and 125 otherwise. Returns true only when
   * a wing is dispatched.
   */
  private boolean tryRelease(int row) {
    if (row < rows) {
      Hero ship = findFreeShip(row, 4);

      if (isLaneOpen(row, 1, true)) {
        if (ship != null) {
          ship.beginRescue(4, 35 + boardWidth - 12, 18 + 33 * row + 5, null);
          return true;
        }

        if (hasReadyShip()) {
          showMessage(124);
        } else {
          showMessage(125);
        }
      }

    }

    return false;
  }

  /**
   * Sends a free wing with move 1 from x = 0 at row top + 10, but only while the row has no pickup
   * mark.
   */
  public final boolean tryPlace(int row, boolean announce) {
    if (row < rows) {
      Hero ship = findFreeShip(row, 1);
      if (marks[row] == 0 && ship != null) {
        ship.beginRescue(1, 0, 18 + 33 * row + 10, null);
        if (announce) {
          showMessage(128);
        }
        return true;
      }

    }

    return false;
  }

  /**
   * Acts on the player's row: action 0 tries a release and action 1 a placement, each only when
   * some wing can move; the message shown reports success or that no wing is ready.
   */
  public final void onActionPressed(int action) {
    int row = toRow(player.posY);

    switch (action) {
    case 0:
      if (hasReadyShip()) {
        if (tryRelease(row)) {
          showMessage(123);
          return;
        }
        break;
      }
      showMessage(125);
      return;
    case 1:
      if (hasReadyShip()) {
        if (tryPlace(row, false)) {
          showMessage(126);
          return;
        }
        break;
      }
      showMessage(127);
      break;
    }
  }

  /**
   * Eases the camera toward the player. Each frame, x moves 20/128 of the gap (a gap of 100 moves
   * 15), and integer division stops it once the gap is 6 or less; x stays within minX..maxX.
   */
  private void moveTowardTarget() {
    int targetX = player.posX - 64;
    int targetY = 39 - player.posY;

    if (targetX != scrollX) {
      scrollX += (targetX - scrollX) * 20 / 128;
      scrollX = max(min(scrollX, maxX), minX);
    }

    // Vertical scroll moves one pixel per frame, or three when the player is in state 15 going up
    // or state 13 going down, and stays within minY..maxY.
    if (targetY > scrollY) {
      if (scrollY < maxY) {
        if (player.state != 15) {
          scrollY++;
        } else {
          scrollY += 3;
          if (scrollY > maxY) {
            scrollY = maxY;
          }
        }
      }

    } else if (targetY < scrollY && scrollY > minY) {
      if (player.state == 13) {
        scrollY -= 3;
        if (scrollY < minY) {
          scrollY = minY;
        }
      } else {
        scrollY--;
      }
    }
  }

  /**
   * True when py falls in row index rows, the band just above the top row where the gauge is
   * checked.
   */
  public final boolean isLastColumn(int py) {
    return toRow(py) == rows;
  }

  /**
   * An item in the cell absorbs the hit first; only a cell without an item wears its tile.
   */
  public final void damageCell(int col, int row) {
    int oldTile;
    int idx = col + row * 7;

    if (values[idx] != 0) {
      hp[idx]--;
      // A depleted item is removed, its break animation starts at hp -349, and creatures spawn one
      // column to each side; special kinds spawn two to each side and shake the screen for 7
      // frames.
      if (hp[idx] <= 0) {
        values[idx] = 0;
        if (isSpecial[kinds[idx]]) {
          shakeX = 2 * randomInt(2) - 1;
          shakeY = -randomInt(2);
          shakeTimer = 7;
          hp[idx] = -349;
          spawnCell(col - 1, row);
          spawnCell(col + 1, row);
          spawnCell(col - 2, row);
          spawnCell(col + 2, row);
        } else {
          hp[idx] = -349;
          spawnCell(col - 1, row);
          spawnCell(col + 1, row);
        }
      }
      return;
    }

    // Intact, non-defeated tiles lose strength per hit, never going below 50. With strength 2 from
    // 250, 25 hits reach 200 (25 to 6, 24 to 10), 50 hits reach 150 (6 to 7, 10 to 11), and 100
    // hits reach 50 (7 to 8, 11 to 12). Each change applies only to the expected previous image.
    if (health[idx] > 0 && health[idx] < 10000) {
      oldTile = tiles[idx];
      health[idx] -= strength;
      if (health[idx] <= 50) {
        health[idx] = 50;
      }

      if (health[idx] <= 50) {
        if (oldTile == 7) {
          tiles[idx] = 8;
        } else if (oldTile == 11) {
          tiles[idx] = 12;
        }
      } else if (health[idx] <= 150) {
        if (oldTile == 6) {
          tiles[idx] = 7;
        } else if (oldTile == 10) {
          tiles[idx] = 11;
        }
      } else if (health[idx] <= 200) {
        if (oldTile == 25) {
          tiles[idx] = 6;
        } else if (oldTile == 24) {
          tiles[idx] = 10;
        }
      }

    }
  }

  /**
   * True when the player's y falls in the given row.
   */
  public final boolean isPlayerColumn(int row) {
    return toRow(player.posY) == row;
  }

  /**
   * Places a new creature only in an empty inner cell whose tile is intact and not defeated;
   * columns off the board and indexes past the array end are ignored.
   */
  public final void spawnCell(int col, int row) {
    int idx = col + row * 7;

    if (col > 0 && col < 6 && idx < cells.length && cells[idx] == null && health[idx] > 0 && health[idx] < 10000) {
      cells[idx] = new Creature(this, col, row, 1);
    }
  }

  /**
   * Health drops to 0 and a 2000-unit countdown starts; if a creature stood here above the bottom
   * row, new creatures spawn in the three cells below.
   */
  private void breakCell(int col, int row) {
    int idx = col + row * 7;
    health[idx] = 0;

    if (row != 0 && cells[idx] != null) {
      spawnCell(col, row - 1);
      spawnCell(col + 1, row - 1);
      spawnCell(col - 1, row - 1);
    }

    respawnTimers[idx] = 2000;
  }

  /**
   * When the countdown ends, worn tiles 8 and 12 move to their final images and needsRefresh is
   * set.
   */
  private void finishBreak(int idx) {
    if (tiles[idx] == 8) {
      tiles[idx] = 9;
    } else if (tiles[idx] == 12) {
      tiles[idx] = 13;
    }

    needsRefresh = true;
  }

  /**
   * A fully worn cell (health exactly 50) is broken by this query and reports false. The result is
   * true only for a broken cell whose countdown has finished. The bottom row and rows past the
   * board are never empty.
   */
  public final boolean isEmptyAt(int x, int y) {
    int row;

    if ((row = toRow(y)) == 0 || row >= rows) {
      return false;
    }

    int col;
    int idx = (col = toColumn(x)) + row * 7;

    if (health[idx] == 50) {
      breakCell(col, row);
      return false;
    }

    return health[idx] <= 0 && respawnTimers[idx] < 0;
  }

  /**
   * The guard goes to the docked ship's position only while the guard is in state 0.
   */
  public final void onShipDocked(Hero ship) {
    if (guard.state == 0) {
      guard.beginRescue(3, ship.posX, ship.posY + 5, ship);
    }
  }

  /**
   * Draws items and advances the two per-cell animations here, so their speed follows the render
   * rate.
   */
  private void drawCells(Canvas canvas, int px, int py) {
    for (int row = 0; row < rows; row++) {
      int drawY = py - 18 - row * 33;
      for (int col = 0; col < 7; col++) {
        int idx = col + row * 7;
        int drawX = px + col * 25 + 12;

        if (values != null && values[idx] != 0) {
          canvas.drawImage(values[idx], drawX, drawY, 3);
        }

        // A negative hp holds the image of a running break animation.
        int hpVal;
        if (hp != null && (hpVal = hp[idx]) < 0) {
          canvas.drawImage(-hpVal, drawX, drawY, 3);
          // From -349 this draws images 349 to 360 over 12 frames, and hp then returns to 0.
          if (hpVal == -360) {
            hp[idx] = 0;
          } else {
            hp[idx]--;
          }
        }

        if (health != null) {
          int hv;
          int left;
          int right;

          // Once the countdown has ended, a broken cell plays images 342 to 348 while health
          // counts from 0 down to -7, where it stops.
          if ((hv = health[idx]) <= 0 && hv > -7 && respawnTimers[idx] < 0) {
            canvas.drawImage(342 - hv, drawX, drawY, 3);
            health[idx]--;
          } else if (hv == 10000) {
            left = drawX - 12 + 1;
            right = drawX + 12 - 1;
            canvas.color = 10316914;
            canvas.drawLine(left, drawY, right, drawY);
            canvas.color = 6311247;
            canvas.drawLine(left, drawY + 1, right, drawY + 1);
            canvas.color = 15331301;
            canvas.drawLine(left, drawY + 2, right, drawY + 2);
          }

        }

      }

    }
  }

  private void drawFrame(Canvas canvas, int x, int y) {
    canvas.drawImage(41, x + 175 - 12, y - 18 + 5 - rows * 33, 33);
  }

  /**
   * Formats elapsed with string 142; for example, 75000 gives 1 minute and 15 seconds. Seconds
   * below 10 are zero-padded by hand before the %02d token is replaced.
   */
  private void drawTimer(Canvas canvas) {
    int minutes = elapsed / 60000;
    int seconds = elapsed / 1000 % 60;
    String label = replaceToken(Strings.get(142), "%2d", minutes);
    String timeText;

    if (seconds > 9) {
      timeText = replaceToken(label, "%02d", seconds);
    } else {
      timeText = replaceAll(label, "%02d", "0" + Integer.toString(seconds));
    }

    canvas.setFont(2);
    canvas.drawString(timeText, 64, 116, 33);
  }

  public final void showMessage(int key) {
    queueMessage(Strings.get(key));
  }

  /**
   * Shows the text for 15 frames and then refuses new text for 90 frames in all; messages arriving
   * meanwhile are dropped, not queued.
   */
  private void queueMessage(String text) {
    if (messageDelay == 0) {
      messages.setText(text);
      messageTimer = 15;
      messageDelay = 6 * messageTimer;
    }
  }

  /**
   * Ignored when already in that phase; otherwise stepCount is reset. Phases 1, 2 and 4 load their
   * frame tables with lengths 3, 7 and 5. Phase 3 keeps the old frames and length, queues sound 1
   * and adds a popup worth 300 at the board's top centre.
   */
  private void setPhase(int next) {
    if (phase != next) {
      switch (next) {
      case 1:
        frames = waveFrames;
        phaseLength = 3;
        break;
      case 2:
        frames = alertFrames;
        phaseLength = 7;
        break;
      case 3:
        pendingSoundId = 1;
        addPopup(300, 35 + boardWidth / 2, 97 - boardHeight);
        break;
      case 4:
        frames = warnFrames;
        phaseLength = 5;
        break;
      }

      stepCount = 0;
      phase = next;
    }
  }

  /**
   * The gauge is two animated halves clipped to a centred window 2 * half wide, where half is the
   * image width scaled by lives / maxLives. Both halves cycle through three images using tick % 3.
   */
  private void drawPhase(Canvas canvas, int px, int py) {
    int barY = py - 18 - boardHeight;
    int centerX = px + boardWidth / 2;

    if (phase != 3) {
      int gaugeFull;
      int half = (gaugeFull = Canvas.imageWidth(419)) * lives / maxLives;

      canvas.clipRect(centerX - half, 0, 2 * half, barY);
      canvas.drawImage(419 + tick % 3, centerX - half + gaugeFull, barY, 40);
      canvas.drawImage(422 + tick % 3, centerX + half - gaugeFull, barY, 36);
      canvas.setClip(0, 0, 128, 116);
    }

    // In phase 3 the phase image stops once stepCount reaches phaseLength, which keeps
    // frames[stepCount] in range.
    if (phase != 3 || stepCount < phaseLength) {
      canvas.drawImage(frames[stepCount], centerX, barY, 3);
    }

    // In phase 2, steps 4 to 6 add overlay images 417 to 419 above the bar.
    if (phase == 2 && stepCount >= 4) {
      canvas.drawImage(417 + stepCount - 4, centerX, barY - 8, 3);
    }
  }

  /**
   * Runs once per frame from reset. Phase 1 cycles every 3 frames. Below half lives it switches to
   * phase 4; otherwise a 1 in 10 roll picks phase 4 with chance 1 / (4 + difficulty), which is 1
   * in 5 at level 0 and 1 in 3 at level 2, and phase 2 otherwise. Phases 2 and 4 return to 1 at
   * their length, and phase 4 first creates the side enemy if none exists. Phase 3 never leaves.
   */
  private void tickPhase() {
    if (sidePanel != null) {
      sidePanel.update();
    }

    if (++stepCount >= phaseLength) {
      switch (phase) {
      case 1:
        if (lives < maxLives / 2) {
          setPhase(4);
        } else if (randomInt(10) == 0) {
          setPhase(randomInt(4 + difficulty) == 0 ? 4 : 2);
        } else {
          stepCount = 0;
        }
        return;
      case 2:
        break;
      case 4:
        if (sidePanel == null) {
          sidePanel = new Enemy(this, 35 + boardWidth / 2, 18 + boardHeight, 47, 35 + boardWidth - 12, 18);
        }
        break;
      default:
        return;
      }

      setPhase(1);
    }
  }

  public final void clearBonus() {
    sidePanel = null;
  }

  public final boolean isBonusHit(int x, int y) {
    if (sidePanel != null && sidePanel.engage(x, y)) {
      return true;
    }

    return false;
  }

  /**
   * Half-width of the gauge: the image width scaled by lives / maxLives, which is 0 once lives
   * reach 0.
   */
  private int gaugeWidth() {
    int fullW;
    return (fullW = Canvas.imageWidth(419)) * lives / maxLives;
  }

  /**
   * True for a point in the row just above the board that lies within the current gauge half-width
   * of the board centre.
   */
  public final boolean isGaugeHit(int x, int y) {
    int gaugeW = gaugeWidth();
    int dist = abs(x - 35 - boardWidth / 2);

    if (gaugeW > 0 && toRow(y) == rows && dist < gaugeW) {
      return true;
    }

    return false;
  }

  /**
   * Negative columns are clamped to 0 before indexing.
   */
  public final int getHealthAt(int col, int row) {
    if (col < 0) {
      col = 0;
    }

    return health[col + row * 7];
  }

  /**
   * 10000 marks a defeated cell: damageCell and spawnCell skip it, and drawCells draws it as
   * lines.
   */
  public final void markDefeated(int col, int row) {
    health[col + row * 7] = 10000;
  }

  /**
   * Succeeds only when the row's mark has grown to 7, and then clears the mark.
   */
  public final boolean collectPickup(int row) {
    if (row < marks.length && marks[row] == 7) {
      marks[row] = 0;
      return true;
    }

    return false;
  }

  public final void markPickup(int row) {
    marks[row] = 1;
  }

  /**
   * Stores the popup in the first free slot (value 0) in screen coordinates: x minus scrollX, and
   * y flipped to 115 - y - scrollY - 16. When all five slots are used, the popup is dropped.
   */
  public final void addPopup(int value, int x, int y) {
    int length = popups.length;

    for (int i = 0; i < length; i += 4) {
      if (popups[0 + i] == 0) {
        popups[0 + i] = value;
        popups[1 + i] = x - scrollX;
        popups[2 + i] = 115 - y - scrollY - 16;
        popups[3 + i] = 10;
        return;
      }
    }

  }

  /**
   * Handles only the first active popup per call. While its timer is above 1000, the popup moves 1
   * / timer of the way toward (126, topY). Otherwise its value is added to both the saved score
   * and the static score, each clamped at 0, and the slot is freed.
   */
  private void updatePopups(int font) {
    int topY = 2 + Canvas.fontHeight(font);
    int length = popups.length;

    for (int j = 0; j < length; j += 4) {
      if (popups[0 + j] != 0) {
        if (popups[3 + j] > 1000) {
          popups[1 + j] += (126 - popups[1 + j]) / popups[3 + j];
          popups[2 + j] -= (popups[2 + j] - topY) / popups[3 + j];
          popups[3 + j]--;
        } else {
          Game.instance.gameState.score += popups[0 + j];
          if (Game.instance.gameState.score < 0) {
            Game.instance.gameState.score = 0;
          }

          score += popups[0 + j];
          if (score < 0) {
            score = 0;
          }

          popups[0 + j] = 0;
          return;
        }

        return;
      }

    }
  }

  /**
   * Draws the static score at x = 126, on a line just below the font height.
   */
  private void drawScore(Canvas canvas, int font) {
    canvas.setFont(font);
    int topY = 2 + Canvas.fontHeight(font);
    canvas.drawString(Integer.toString(score), 126, topY, 40);
    int length = popups.length;

    for (int j = 0; j < length; j += 4) {
      if (popups[0 + j] != 0) {
        Integer.toString(popups[0 + j]);
      }

    }
  }

  /**
   * Counts each event id once: the flag is raised and saved only while it is still 0 and inside
   * the array.
   */
  public static void recordEvent(int eventId) {
    SaveData saveData;
    if ((saveData = Game.instance.gameState).unlockFlags != null && eventId < saveData.unlockFlags.length && saveData.unlockFlags[eventId] == 0) {
      saveData.unlockFlags[eventId]++;
      saveData.save();
    }
  }

}
