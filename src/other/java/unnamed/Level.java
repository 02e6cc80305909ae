/*
 * Runs one stage of play. It builds rows of seven cells that hold tiles, breakable items and
 * creatures. Each call to reset advances cell timers, the boss phase cycle, the helpers, player,
 * partner and walkers, then decides victory or defeat. Cell state lives in parallel arrays indexed
 * by column + row * 7 and is shared with the units through public methods such as tryHit,
 * progressCell, canDig and cascadeDestroy. Score gains wait in a small queue of floating values
 * before they are added to the saved score. Painting reads the same arrays and scroll offsets, and
 * some draw steps also advance the animation counters stored in them.
 */
package unnamed;

// Playing field of one stage: rows of seven cells holding tiles, items and
// creatures, the helper units, the boss bar at the top and the score display.
public final class Level extends Painter {
    /**
     * Set once streakCount reaches three within the first 30000 ms of elapsed time; reset() also
     * unlocks entry 7 at that point.
     */
    public boolean fastClear;
    public int streakCount;
    public long startTime;
    public int scrollX;
    public int scrollY;
    public int minScrollX;
    public int minScrollY;
    public int maxScrollX;
    public int maxScrollY;
    public int shakeX;
    public int shakeY;
    /**
     * Ticks left in a screen shake; while it is non-zero, reset() flips shakeX and rerolls shakeY
     * every tick.
     */
    public int shakeTimer;
    public int stage;
    public int difficulty;
    public int fieldWidth;
    public int fieldHeight;
    public int rows;
    public int cellCount;
    /**
     * Item type per cell, an index into itemSprites, itemWideBlast and itemBaseHealth, or -1 when
     * the cell has no item.
     */
    public int[] itemType;
    public int[] itemSprite;
    /**
     * A positive value is the item's remaining health; a negative value is the negated sprite id
     * of a blast animation, which drawCells steps through and then resets to 0.
     */
    public int[] itemHealth;
    public int[] tiles;
    /**
     * Starts at 250 and decays to a floor of 50. Zero or below marks a zeroed cell, which
     * drawCells counts down to -7 as an animation. 10000 marks a cell set by markCellDead, which
     * decay and cascades skip.
     */
    public int[] cellHealth;
    /**
     * Milliseconds until a zeroed cell collapses; 0 means no countdown was started and -1 means
     * the collapse has happened.
     */
    public int[] cellTimer;
    /**
     * Percentage applied to every item's base health, set by difficulty to 130, 100 or 70.
     */
    public int healthPercent;
    public int decayRate;
    /**
     * Static, so the last constructed Level replaces it, and getPlayer hands it to other classes.
     */
    public static Player2 player;
    public Player2[] helpers;
    public Player2 partner;
    public Creature[] creatures;
    public Walker[] walkers;
    public int walkerCount;
    public boolean showIntro;
    public int victoryTimer;
    /**
     * One counter per row. 0 means no marker, setMarker starts it at 1, reset() raises it each
     * tick up to 7, and takeMarker can consume it only at 7.
     */
    public char[] markers;
    public MessageBox messageBox;
    /**
     * Ticks the message box stays visible; messageCooldown then blocks new messages for six times
     * this span.
     */
    public int messageTime;
    public int messageCooldown;
    public int frame;
    /**
     * Frame index within the current boss phase, also used to pick the sprite from phaseSprites.
     */
    public int phaseFrame;
    /**
     * Phase 1 uses idleSprites, 2 uses attackSprites and 4 uses summonSprites and spawns the
     * chaser when it ends; 3 is entered once boss health runs out.
     */
    public int phase;
    public int[] phaseSprites;
    public int phaseLength;
    public int bossHealth;
    /**
     * Static and overwritten by every constructor from the difficulty (3000, 4000 or 5000); the
     * bar width is scaled by bossHealth over this value.
     */
    public static int maxBossHealth = 3000;
    public boolean cellCollapsed;
    public int elapsed;
    public Chaser chaser;
    public int[] idleSprites = {530, 531, 532};
    public int[] attackSprites = {517, 518, 519, 520, 521, 517, 518};
    public int[] summonSprites = {517, 518, 519, 520, 521};
    /**
     * Row count per stage index; its length limits stage to 0..4.
     */
    public int[] stageRows = {3, 5, 7, 11, 7};
    public int[] itemSprites = {32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46};
    /**
     * Per item type: true makes a broken item shake the screen and spread to two cells on each
     * side instead of one.
     */
    public boolean[] itemWideBlast = {true, false, false, false, false, false, false, true, true, true, false, false, false,
            true, false};
    public int[] stage0Items = {11, 1, 12, 0, 10};
    public int[] stage1Items = {0, 6, 14};
    public int[] stage2Items = {5, 1, 0, 2, 3, 4};
    public int[] stage3Items = {5, 7, 13, 8, 9, 2, 3, 4};
    /**
     * Base health per item type, scaled by healthPercent both when an item is placed and when
     * tryHit caps it.
     */
    public int[] itemBaseHealth = {100, 60, 100, 80, 60, 100, 60, 100, 100, 100, 80, 100, 80, 40, 40};
    public static int levelScore;
    /**
     * Added to the divisor of the summon roll in advancePhase: 1, 0 or -1 for difficulty 0, 1 and
     * higher.
     */
    public static int summonBias;
    public static boolean levelFlag;
    public static int pendingEvent;
    /**
     * Five slots of four ints each.
     */
    public int[] floatingTexts;

    public static Player2 getPlayer() {
        return player;
    }

    public final boolean isBossAlive() {
       return this.bossHealth > 0;
    }

    /**
     * Sets the difficulty tables, builds the field and creates every unit at one spawn point;
     * static fields shared across levels are reset first.
     */
    public Level(int stage, int difficulty) {
       pendingEvent = -1;
       levelFlag = false;
       this.startTime = GameCanvas.startTime;
       this.showIntro = true;
       this.victoryTimer = 0;
       this.stage = stage;
       this.difficulty = difficulty;
       this.messageBox = new MessageBox(0);
       this.messageTime = 0;
       this.messageCooldown = 0;
       this.rows = this.stageRows[stage];
       this.fieldWidth = 224;
       this.fieldHeight = this.rows * 41;
       this.walkerCount = this.rows;
       this.scrollX = 0;
       this.scrollY = 0;
       this.shakeX = 0;
       this.shakeY = 0;
       this.minScrollX = 0;
       // With a field 224 wide this is 40 + 224 + 16 - 208 = 72, the furthest the view may scroll
       // right.
       this.maxScrollX = max(0, 40 + this.fieldWidth + 16 - 208);
       // Negative when the field is taller than the view: for three rows it is 200 - (123 + 123 +
       // 23) = -69.
       this.minScrollY = min(0, 200 - (123 + this.fieldHeight + 23));
       this.maxScrollY = 0;
       GameCanvas.instance.tempScreen = this;
       switch(difficulty) {
       case 0:
          summonBias = 1;
          this.healthPercent = 130;
          this.decayRate = 2;
          maxBossHealth = 3000;
          break;
       case 1:
          summonBias = 0;
          this.healthPercent = 100;
          this.decayRate = 3;
          maxBossHealth = 4000;
          break;
       default:
          summonBias = -1;
          this.healthPercent = 70;
          this.decayRate = 4;
          maxBossHealth = 5000;
       }

       // buildField scales item health by healthPercent, so it must follow the difficulty switch.
       this.buildField();
       // All units start at x = 40 + 224 - 16 = 248 and at y = fieldHeight + 23, which is 146 for
       // three rows.
       int spawnX = 40 + this.fieldWidth - 16;
       int spawnY = this.fieldHeight + 23;
       this.partner = new Player2(this, true, true, 56, 23, spawnX, spawnY);
       player = new Player2(this, false, false, 56, 23, spawnX, spawnY);
       this.helpers = new Player2[2];

       for(int index = 0; index < 2; ++index) {
          this.helpers[index] = new Player2(this, true, false, 56, 23, spawnX, spawnY);
       }

       this.walkers = new Walker[this.walkerCount];

       // One walker per row, at a random x of 88, 120, 152, 184 or 216; row 0 gets the largest y.
       for(int row = 0; row < this.rows; ++row) {
          int offset = 48 + 32 * randomInt(5);
          this.walkers[row] = new Walker(this, 56, 23, spawnX, spawnY, 40 + offset, 23 + (this.rows - 1 - row) * 41);
       }

       // phase starts at 0, so this call always installs the three-frame phase 1 cycle.
       this.setPhase(1);
       this.bossHealth = maxBossHealth;
       this.chaser = null;
       this.cellCollapsed = false;
       this.elapsed = 0;
       this.fastClear = false;
       this.streakCount = 0;
    }

    /**
     * Draws an item type from the stage's table; stage 4 reuses the stage 2 table, and any other
     * stage yields -1.
     */
    private int randomItem() {
       switch(this.stage) {
       case 0:
          return this.stage0Items[randomInt(5)];
       case 1:
          return this.stage1Items[randomInt(3)];
       case 2:
          return this.stage2Items[randomInt(6)];
       case 3:
          return this.stage3Items[randomInt(8)];
       case 4:
          return this.stage2Items[randomInt(6)];
       default:
          return -1;
       }
    }

    /**
     * Fills every per-cell array; columns 0 and 6 get edge tiles and never receive items or
     * creatures.
     */
    private void buildField() {
       levelScore = 0;
       this.cellCount = 7 * this.rows;
       this.tiles = new int[this.cellCount];
       this.itemSprite = new int[this.cellCount];
       this.itemType = new int[this.cellCount];
       this.itemHealth = new int[this.cellCount];
       this.cellHealth = new int[this.cellCount];
       this.cellTimer = new int[this.cellCount];
       this.creatures = new Creature[this.cellCount];
       this.markers = new char[this.rows];
       this.floatingTexts = new int[20];

       for(int row = 0; row < this.rows; ++row) {
          // every row gets at least one item and one creature
          int itemCell = 1 + randomInt(5) + row * 7;
          int creatureColumn = 1 + randomInt(5);
          this.creatures[creatureColumn + row * 7] = new Creature(this, creatureColumn, row, 0);

          for(int column = 0; column < 7; ++column) {
             int cell = column + row * 7;
             // About one tile in three is 30 and the rest are 31; both are the first tiles of the
             // decay chains in progressCell.
             this.tiles[cell] = randomInt(3) == 0?30:31;
             this.cellHealth[cell] = 250;
             this.itemType[cell] = -1;
             if(column != 0 && column < 6) {
                // itemSprite is still zero here for every cell because new arrays start zeroed;
                // roughly one inner cell in five gets an item.
                if(this.itemSprite[cell] == 0 && randomInt(5) == 0) {
                   this.itemType[cell] = this.randomItem();
                   this.itemSprite[cell] = this.itemSprites[this.itemType[cell]];
                   // Example: type 0 (base 100) at difficulty 0 gets 100 * 130 / 100 = 130.
                   this.itemHealth[cell] = this.itemBaseHealth[this.itemType[cell]] * this.healthPercent / 100;
                }

                // The creature already placed for this row is kept; other empty inner cells get
                // one with chance one in nine.
                if(this.creatures[cell] == null && randomInt(9) == 0) {
                   this.creatures[cell] = new Creature(this, column, row, 0);
                }
             }
          }

          if(this.itemSprite[itemCell] == 0) {
             this.itemType[itemCell] = this.randomItem();
             this.itemSprite[itemCell] = this.itemSprites[this.itemType[itemCell]];
             this.itemHealth[itemCell] = this.itemBaseHealth[this.itemType[itemCell]] * this.healthPercent / 100;
          }
       }

       // Edge tiles overwrite the values set in the loop. Row 0 ends in a plain tile on the left
       // and 29 on the right. Later rows alternate 28 and 29 by parity, so row 1 gets 29 on the
       // left and 28 on the right.
       this.tiles[0] = randomInt(3) == 0?30:31;
       this.tiles[6] = 29;

       for(int row = 1; row < this.rows; ++row) {
          this.tiles[row * 7] = (row & 1) != 0?29:28;
          this.tiles[row * 7 + 7 - 1] = (row & 1) != 0?28:29;
       }

    }

    public final void paint(GameGraphics g) {
       // Only the active screen draws the two corner sprites at the bottom of the view.
       boolean current = this == GameCanvas.currentScreen;
       // The shake offsets are added to the scroll, so every layer moves together.
       int offsetX = this.scrollX + this.shakeX;
       int offsetY = this.scrollY + this.shakeY;
       int originX = 40 - offsetX;
       int originY = 200 - offsetY;
       g.fillColor = 2595567;
       g.fillMode = 1;
       g.setClip(0, 0, 208, 208);
       this.drawHighlight(g, 20 - offsetX, 177 - (this.rows + 1) * 41 - offsetY, 177 - offsetY);
       // Later draws cover earlier ones. The order is grid, base, bodies, cell contents and top
       // bar, then creatures, boss, chaser, walkers, helpers, player and partner, and finally
       // markers, effects and speech.
       this.drawGrid(g, originX, 7, originY, this.rows, this.tiles);
       this.drawBase(g, originX, originY);
       player.renderBody(g, offsetX, originY);
       this.partner.renderBody(g, offsetX, originY);
       this.drawCells(g, originX, originY);
       this.drawTopBar(g, originX, 7, originY);

       int index;
       for(index = 0; index < this.cellCount; ++index) {
          if(this.creatures[index] != null) {
             this.creatures[index].draw(g, offsetX, offsetY);
          }
       }

       this.drawPhaseSprite(g, originX, originY);
       if(this.chaser != null) {
          this.chaser.render(g, offsetX, originY);
       }

       for(index = 0; index < this.walkerCount; ++index) {
          this.walkers[index].render(g, offsetX, originY);
       }

       for(index = 0; index < 2; ++index) {
          this.helpers[index].render(g, offsetX, originY);
       }

       player.render(g, offsetX, originY);
       this.partner.render(g, offsetX, originY);

       for(index = 0; index < this.rows; ++index) {
          if(this.markers[index] != 0) {
             // Marker counters 1 to 7 select sprites 430 to 436, drawn at column 0 of the row.
             g.drawSprite(429 + this.markers[index], columnX(0) - offsetX, rowY(index) - offsetY, 3);
          }
       }

       for(index = 0; index < this.walkerCount; ++index) {
          this.walkers[index].renderEffect(g, offsetX, originY);
       }

       this.partner.renderSpeech(g, offsetX, originY);
       player.renderSpeech(g, offsetX, originY);
       this.partner.onSelect(offsetX, originY);
       player.onSelect(offsetX, originY);
       g.drawSprite(78, 28 - offsetX, 200 - offsetY, 40);
       if(current) {
          g.drawSprite(82, 0, 208, 36);
          g.drawSprite(81, 208, 208, 40);
       }

       this.drawTimer(g);
       player.renderLives(g);
       this.drawScore(g, 2);
       // The box is drawn only while reset() is still counting messageTime down.
       if(this.messageTime > 0) {
          this.messageBox.paint(g);
       }

    }

    /**
     * Key 64 opens the options screen and key 32 the game-over screen; in both cases the player's
     * attack is released before the screen changes.
     */
    public final void setSize(int key) {
       if(key == 64) {
          player.releaseAttack();
          GameCanvas.instance.setScreen(OptionMenu.create(this));
       } else if(key == 32) {
          player.releaseAttack();
          GameCanvas.instance.setScreen(GameOverScreen.create(this));
       }

    }

    /**
     * Releases the player's attack and switches to the game-over screen built from this level.
     */
    public final void update() {
       player.releaseAttack();
       GameCanvas.instance.setScreen(GameOverScreen.create(this));
    }

    /**
     * player is static and may still be null here, hence the check that the other handlers don't
     * make.
     */
    public final void tick() {
       if(player != null) {
          player.releaseAttack();
       }

    }

    /**
     * Key presses go to the player here, and key releases go through setSpeed.
     */
    public final void setAlpha(int key) {
       player.handleKeyPress(key);
    }

    public final void setSpeed(int key) {
       player.handleKeyRelease(key);
    }

    /**
     * Per-tick update. The first call after construction only swaps in the intro screen; later
     * calls run the steps below in order.
     */
    public final void reset() {
       // When GameCanvas.cheatTriggered is set and checkCheatShort(1905) holds, the level goes
       // straight to the victory screen and skips the tick.
       if(GameCanvas.cheatTriggered && GameCanvas.checkCheatShort(1905)) {
          GameCanvas.instance.setScreen(GameOverScreen.createVictory(this));
          return;
       }

       if(this.showIntro) {
          this.showIntro = false;
          GameCanvas.instance.setScreen(GameOverScreen.createIntro(this));
       } else {
          // Zeroed cells count down by the frame time in milliseconds. On expiry the creature is
          // removed, the timer becomes -1 so it never counts again, and the tile collapses.
          if(this.cellTimer != null) {
             for(int cell = 0; cell < this.cellCount; ++cell) {
                if(this.cellTimer[cell] > 0) {
                   this.cellTimer[cell] -= GameCanvas.instance.frameDelta;
                   if(this.cellTimer[cell] <= 0) {
                      this.creatures[cell] = null;
                      this.cellTimer[cell] = -1;
                      this.collapseCell(cell);
                   }
                }

                // Each tick, every zeroed cell asks trySendHelper for its row again; any messages
                // this raises are throttled by messageCooldown.
                if(this.cellHealth[cell] <= 0) {
                   this.trySendHelper(cell / 7);
                }
             }
          }

          this.elapsed += GameCanvas.instance.frameDelta;
          this.updateFloatingText(2);
          // Example: three streaks by 25000 ms set fastClear. unlockItem changes saved data only
          // on its first call, even though this runs on every later tick.
          if(this.streakCount >= 3 && this.elapsed <= 30000) {
             this.fastClear = true;
             unlockItem(7);
          }

          // cleared stays true only when no chaser and no creature remain.
          boolean cleared = true;
          ++this.frame;
          // The boss phase advances before messages, shake and units update.
          this.advancePhase();
          if(this.messageCooldown > 0) {
             --this.messageCooldown;
          }

          if(this.messageTime > 0) {
             --this.messageTime;
          }

          // Example: a shakeTimer of 7 flips shakeX on six ticks and zeroes both offsets on the
          // seventh.
          if(this.shakeTimer != 0) {
             if(--this.shakeTimer == 0) {
                this.shakeX = 0;
                this.shakeY = 0;
             } else {
                this.shakeX = -this.shakeX;
                this.shakeY = -randomInt(2);
             }
          }

          for(int row = 0; row < this.rows; ++row) {
             if(this.markers[row] != 0 && this.markers[row] < 7) {
                ++this.markers[row];
             }
          }

          for(int index = 0; index < 2; ++index) {
             this.helpers[index].update();
          }

          // updateScroll runs right after the player moves, so the camera follows the new position
          // in the same tick.
          player.update();
          this.updateScroll();
          this.partner.update();

          // Walkers in state 0 are not updated.
          for(int index = 0; index < this.walkerCount; ++index) {
             if(this.walkers[index].state != 0) {
                this.walkers[index].update();
             }
          }

          if(this.chaser != null) {
             cleared = false;
          }

          // Once victory starts, the countdown lasts 30 ticks plus Player2.stepCount, which is
          // cleared when the victory screen opens.
          if(this.victoryTimer != 0) {
             if(++this.victoryTimer > 30 + Player2.stepCount) {
                GameCanvas.instance.setScreen(GameOverScreen.createVictory(this));
                Player2.stepCount = 0;
             }
          } else if(player.state == 0) {
             GameCanvas.instance.setScreen(GameOverScreen.createDefeat(this));
          } else {
             for(int cell = 0; cell < this.cellCount; ++cell) {
                if(this.creatures[cell] != null) {
                   cleared = false;
                   this.creatures[cell].advance();
                }
             }

             // Victory needs no creatures, no chaser and the phase 3 frame count reached; the
             // player is set to state 12 as the countdown starts.
             if(cleared && this.phase == 3 && this.phaseFrame >= this.phaseLength) {
                this.victoryTimer = 1;
                player.setState(12);
             }
          }
       }

       // pendingEvent lasts at most one tick, because any value set is cleared here at the end.
       if(pendingEvent >= 0) {
          pendingEvent = -1;
       }

    }

    /**
     * Cells are 32 wide from x = 40. Java division truncates toward zero, so every x from 9 to 71
     * maps to column 0, and x = 104 maps to column 2.
     */
    public static int toColumn(int x) {
       return (x - 40) / 32;
    }

    /**
     * Rows are 41 high from y = 23, so y = 105 gives row 2.
     */
    public static int toRow(int y) {
       return (y - 23) / 41;
    }

    /**
     * Returns the tile id under a point, or 0 when the column is outside 0..6 or the row is at or
     * past rows.
     */
    public final int cellAt(int x, int y) {
       int column = toColumn(x);
       int row = toRow(y);
       if(column >= 0 && column < 7 && row < this.rows) {
          return this.tiles[column + row * 7];
       } else {
          return 0;
       }
    }

    /**
     * Centre x of a column: column 2 gives 40 + 64 + 16 = 120.
     */
    public static int columnX(int column) {
       return 40 + column * 32 + 16;
    }

    /**
     * Screen y of a row with no scroll, matching drawCells: row 0 is at 177, and each higher row
     * is 41 further up.
     */
    public static int rowY(int row) {
       return 177 - 41 * row;
    }

    /**
     * Returns 3 when the chaser covers the point, otherwise the kind of the creature in that cell,
     * otherwise -1; the chaser test comes first, so it wins over a creature underneath.
     */
    public final int typeAt(int x, int y) {
       int cell;
       if(x >= 0 && x < this.fieldWidth) {
          if(this.chaser != null && this.chaser.isInRange(x, y)) {
             return 3;
          }

          if(y < this.fieldHeight) {
             cell = toColumn(x) + toRow(y) * 7;
             // The bounds test keeps a point whose computed cell falls outside the arrays from
             // being looked up.
             if(cell >= 0 && cell < this.creatures.length && this.creatures[cell] != null) {
                return this.creatures[cell].kind;
             }
          }
       }

       return -1;
    }

    /**
     * Only inner columns 1 to 5 react. A hit on a creature damages it and returns true. If hitItem
     * is set and the cell holds an item, the item's health rises by the same damage, up to its
     * scaled base.
     */
    public final boolean tryHit(int x, int y, int damage, boolean hitItem) {
       int column = toColumn(x);
       // The chaser is told about every hitItem call, before any column check.
       if(this.chaser != null && hitItem) {
          this.chaser.onHit(x, y);
       }

       if(column > 0 && column < 6) {
          int row = toRow(y);
          if(row < this.rows) {
             int cell = column + row * 7;
             if(this.creatures[cell] != null) {
                this.creatures[cell].takeDamage(damage);
                if(hitItem && this.itemSprite[cell] != 0) {
                   this.itemHealth[cell] += damage;
                   if(this.itemHealth[cell] > this.itemBaseHealth[this.itemType[cell]] * this.healthPercent / 100) {
                      // Example: a base of 80 at 70% caps the item at 56.
                      this.itemHealth[cell] = this.itemBaseHealth[this.itemType[cell]] * this.healthPercent / 100;
                   }
                }

                return true;
             }
          } else {
             // above the top row: the boss bar is hit
             int barWidth = this.bossBarWidth();
             int distance;
             // The bar is centred at x = 40 + 112 = 152. Hits count within its half-width plus 12
             // pixels and drain one unit per millisecond of frame time.
             if((distance = abs(x - 40 - this.fieldWidth / 2)) < barWidth + 12) {
                this.bossHealth -= GameCanvas.instance.frameDelta;
             }

             // This is checked on every call into this branch. setPhase ignores repeats, so phase
             // 3 is entered once.
             if(this.bossHealth <= 0) {
                this.setPhase(3);
             }
          }
       }

       return false;
    }

    public final void clearCell(int column, int row) {
       this.creatures[column + row * 7] = null;
    }

    /**
     * True when at least one helper reports isAliveNotStunned.
     */
    private boolean anyHelperReady() {
       for(int index = 0; index < 2; ++index) {
          Player2 helper;
          if((helper = this.helpers[index]) != null && helper.isAliveNotStunned()) {
             return true;
          }
       }

       return false;
    }

    // Returns an idle helper, or null when one is already on this job in this row.
    private Player2 findHelper(int row, int mode) {
       Player2 found = null;

       for(int index = 0; index < 2; ++index) {
          Player2 helper;
          // The last idle helper found is kept, but any helper already in this mode for this row,
          // idle or not, makes the search return null.
          if((helper = this.helpers[index]).isIdleAndAlive()) {
             found = helper;
          }

          if(helper.moveMode == mode && toRow(helper.targetY) == row) {
             return null;
          }
       }

       return found;
    }

    /**
     * Returns the first walker within 10 of the point whose state is 1 to 4, or null.
     */
    public final Walker walkerAt(int x, int y) {
       for(int index = 0; index < this.walkerCount; ++index) {
          Walker walker;
          int state = (walker = this.walkers[index]).state;
          if(walker.isAt(x, y, 10) && (state == 1 || state == 2 || state == 3 || state == 4)) {
             return walker;
          }
       }

       return null;
    }

    /**
     * Scans inner columns 1 to 5 from the left and stops at the first obstacle. A creature, or the
     * chaser in state 11 headed to this row, answers blocked != 0; a zeroed cell answers broken;
     * no obstacle gives false. Example: a creature at column 3 and a zeroed cell at column 4 give
     * true for blocked 1 and false for blocked 0.
     */
    public final boolean isPathOpen(int row, int blocked, boolean broken) {
       int rowStart = row * 7;
       // Compared with chaser.targetY to tell whether the chaser is headed to this row.
       int rowTop = 23 + 41 * row;
       int chaserColumn = -1;
       if(this.chaser != null && this.chaser.targetY == rowTop && this.chaser.state == 11) {
          chaserColumn = toColumn(this.chaser.posX);
       }

       for(int column = 1; column < 6; ++column) {
          int cell = column + rowStart;
          if(this.creatures[cell] != null || chaserColumn == column) {
             if(blocked != 0) {
                return true;
             }
             break;
          }

          if(this.cellHealth[cell] <= 0) {
             if(broken) {
                return true;
             }
             break;
          }
       }

       return false;
    }

    /**
     * Sends a free mode-4 helper when isPathOpen finds any obstacle in the row, and returns true
     * only then. If the row has an obstacle but no helper is free, it shows message 124 when some
     * helper is ready and 125 otherwise.
     */
    private boolean trySendHelper(int row) {
       if(row < this.rows) {
          Player2 helper = this.findHelper(row, 4);
          if(this.isPathOpen(row, 1, true)) {
             if(helper != null) {
                // The target x is 248, the right-edge spawn x, and the y is 5 past the row's top
                // value.
                helper.beginCutscene(4, 40 + this.fieldWidth - 16, 23 + 41 * row + 5, null);
                return true;
             }

             if(this.anyHelperReady()) {
                this.showMessage(124);
             } else {
                this.showMessage(125);
             }
          }
       }

       return false;
    }

    /**
     * Needs the row's marker at 0 and a free mode-1 helper, which heads to x 0 at 10 past the
     * row's top y; announce adds message 128.
     */
    public final boolean tryPlaceCannon(int row, boolean announce) {
       if(row < this.rows) {
          Player2 helper = this.findHelper(row, 1);
          if(this.markers[row] == 0 && helper != null) {
             helper.beginCutscene(1, 0, 23 + 41 * row + 10, null);
             if(announce) {
                this.showMessage(128);
             }

             return true;
          }
       }

       return false;
    }

    /**
     * Acts on the player's current row: action 0 sends a helper and 1 places a cannon, each with
     * its own success and no-helper messages. Success messages can be dropped while
     * messageCooldown runs.
     */
    public final void onAction(int action) {
       int row = toRow(player.posY);
       switch(action) {
       case 0:
          if(this.anyHelperReady()) {
             if(this.trySendHelper(row)) {
                this.showMessage(123);
             }
          } else {
             this.showMessage(125);
          }
          break;
       case 1:
          if(this.anyHelperReady()) {
             if(this.tryPlaceCannon(row, false)) {
                this.showMessage(126);
             }
          } else {
             this.showMessage(127);
          }
       }

    }

    // Camera follow: eases horizontally, steps vertically (faster in states 13 and 15).
    private void updateScroll() {
       // The x target keeps the player at 104, the middle of the 208-wide view; the y target is 73
       // - posY.
       int targetX = player.posX - 104;
       int targetY = 73 - player.posY;
       if(targetX != this.scrollX) {
          // Moves 20/208 of the gap per tick: from 0 toward 100 the first step is 2000 / 208 = 9.
          // Gaps of 10 or less give a step of 0, so the camera rests up to 10 pixels off target.
          this.scrollX += (targetX - this.scrollX) * 20 / 208;
          this.scrollX = max(min(this.scrollX, this.maxScrollX), this.minScrollX);
       }

       if(targetY > this.scrollY) {
          if(this.scrollY < this.maxScrollY) {
             // Upward moves are 1 pixel per tick, except in player state 15, which moves 6 and
             // clamps to maxScrollY.
             if(player.state != 15) {
                ++this.scrollY;
                return;
             }

             this.scrollY += 6;
             if(this.scrollY > this.maxScrollY) {
                this.scrollY = this.maxScrollY;
             }
          }
       } else if(targetY < this.scrollY) {
          if(this.scrollY > this.minScrollY) {
             // Downward moves are 6 pixels in state 13, clamped to minScrollY, and 1 pixel
             // otherwise.
             if(player.state == 13) {
                this.scrollY -= 6;
                if(this.scrollY < this.minScrollY) {
                   this.scrollY = this.minScrollY;
                }
             } else {
                --this.scrollY;
             }
          }
       }

    }

    /**
     * The row just past the last cell row is where tryHit and canFire reach the boss bar.
     */
    public final boolean isBossRow(int y) {
       return toRow(y) == this.rows;
    }

    /**
     * Each call on a cell with an item costs the item one health; on an empty cell it wears the
     * cell down by decayRate.
     */
    public final void progressCell(int column, int row) {
       int cell = column + row * 7;
       if(this.itemSprite[cell] != 0) {
          --this.itemHealth[cell];
          if(this.itemHealth[cell] <= 0) {
             // When the item breaks, its health becomes a negative blast sprite id for drawCells,
             // and cascadeDestroy fills empty neighbours with creatures.
             this.itemSprite[cell] = 0;
             if(this.itemWideBlast[this.itemType[cell]]) {
                this.shakeX = 2 * randomInt(2) - 1;
                this.shakeY = -randomInt(2);
                this.shakeTimer = 7;
                // drawCells shows sprites 477 to 486 for this value, and sprites 444 to 455 for
                // the -444 below, before resetting it to 0.
                this.itemHealth[cell] = -477;
                this.cascadeDestroy(column - 1, row);
                this.cascadeDestroy(column + 1, row);
                this.cascadeDestroy(column - 2, row);
                this.cascadeDestroy(column + 2, row);
             } else {
                this.itemHealth[cell] = -444;
                this.cascadeDestroy(column - 1, row);
                this.cascadeDestroy(column + 1, row);
             }
          }
       } else if(this.cellHealth[cell] > 0 && this.cellHealth[cell] < 10000) {
          int tile = this.tiles[cell];
          this.cellHealth[cell] -= this.decayRate;
          // At the floor of 50 the cell stops decaying; canDig zeroes it when it finds exactly 50.
          if(this.cellHealth[cell] <= 50) {
             this.cellHealth[cell] = 50;
          }

          // Tiles step once per threshold at 200, 150 and 50: 31 to 12 to 13 to 14, and 30 to 16
          // to 17 to 18. At decayRate 3, 250 falls to 199 after 17 calls and reaches the floor
          // after 67.
          if(this.cellHealth[cell] <= 50) {
             if(tile == 13) {
                this.tiles[cell] = 14;
             } else if(tile == 17) {
                this.tiles[cell] = 18;
             }
          } else if(this.cellHealth[cell] <= 150) {
             if(tile == 12) {
                this.tiles[cell] = 13;
             } else if(tile == 16) {
                this.tiles[cell] = 17;
             }
          } else if(this.cellHealth[cell] <= 200) {
             if(tile == 31) {
                this.tiles[cell] = 12;
             } else if(tile == 30) {
                this.tiles[cell] = 16;
             }
          }
       }

    }

    public final boolean isPlayerRow(int row) {
       return toRow(player.posY) == row;
    }

    /**
     * Puts a new kind-1 creature into an inner cell only when it is empty and its health lies
     * between 1 and 9999; columns outside 1..5 and cells past the array end are ignored.
     */
    public final void cascadeDestroy(int column, int row) {
       int cell = column + row * 7;
       if(column > 0 && column < 6 && cell < this.creatures.length && this.creatures[cell] == null && this.cellHealth[cell] > 0 && this.cellHealth[cell] < 10000) {
          this.creatures[cell] = new Creature(this, column, row, 1);
       }

    }

    /**
     * Zeroes the cell and starts a 2000 ms collapse timer. When row isn't 0 and a creature is
     * there, the cells of row - 1 at the same column and on either side get creatures through
     * cascadeDestroy.
     */
    private void damageCell(int column, int row) {
       int cell = column + row * 7;
       this.cellHealth[cell] = 0;
       if(row != 0 && this.creatures[cell] != null) {
          this.cascadeDestroy(column, row - 1);
          this.cascadeDestroy(column + 1, row - 1);
          this.cascadeDestroy(column - 1, row - 1);
       }

       this.cellTimer[cell] = 2000;
    }

    /**
     * Advances only the last tiles of the two decay chains, 14 to 15 and 18 to 19, and records
     * that a collapse happened.
     */
    private void collapseCell(int cell) {
       if(this.tiles[cell] == 14) {
          this.tiles[cell] = 15;
       } else if(this.tiles[cell] == 18) {
          this.tiles[cell] = 19;
       }

       this.cellCollapsed = true;
    }

    /**
     * Always false for row 0 and rows past the field. A cell at exactly 50 is zeroed on this call,
     * which still returns false; true comes only once the cell is zeroed and its timer has reached
     * -1.
     */
    public final boolean canDig(int x, int y) {
       int row;
       if((row = toRow(y)) != 0 && row < this.rows) {
          int column;
          // Callers must pass an x over the field, because the column isn't range-checked here.
          int cell = (column = toColumn(x)) + row * 7;
          if(this.cellHealth[cell] == 50) {
             this.damageCell(column, row);
             return false;
          }

          return this.cellHealth[cell] <= 0 && this.cellTimer[cell] < 0;
       } else {
          return false;
       }
    }

    /**
     * The partner follows the target only when it is in state 0; the target's y is offset by 5.
     */
    public final void trackPlayer(Player2 target) {
       if(this.partner.state == 0) {
          this.partner.beginCutscene(3, target.posX, target.posY + 5, target);
       }

    }

    /**
     * Draws items, blast animations and zeroed-cell animations, and also advances those
     * animations, so their speed is tied to how often painting runs.
     */
    private void drawCells(GameGraphics g, int originX, int originY) {
       for(int row = 0; row < this.rows; ++row) {
          int y = originY - 23 - row * 41;

          for(int column = 0; column < 7; ++column) {
             int cell = column + row * 7;
             int x = originX + column * 32 + 16;
             if(this.itemSprite != null && this.itemSprite[cell] != 0) {
                g.drawSprite(this.itemSprite[cell], x, y, 3);
             }

             // a negative item health is the sprite of a running blast animation
             int effect;
             if(this.itemHealth != null && (effect = this.itemHealth[cell]) < 0) {
                g.drawSprite(-effect, x, y, 3);
                if(effect != -455 && effect != -486) {
                   --this.itemHealth[cell];
                } else {
                   this.itemHealth[cell] = 0;
                }
             }

             if(this.cellHealth != null) {
                int health;
                // Once a zeroed cell's timer has run out, health 0 to -6 shows sprites 437 to 443;
                // at -7 the cell is no longer drawn.
                if((health = this.cellHealth[cell]) <= 0 && health > -7 && this.cellTimer[cell] < 0) {
                   g.drawSprite(437 - health, x, y, 3);
                   --this.cellHealth[cell];
                } else if(health == 10000) {
                   int left = x - 16 + 1;
                   int right = x + 16 - 1;
                   g.lineColor = 10316914;
                   g.drawLine(left, y, right, y);
                   g.lineColor = 6311247;
                   g.drawLine(left, y + 1, right, y + 1);
                   g.lineColor = 15331301;
                   g.drawLine(left, y + 2, right, y + 2);
                }
             }
          }
       }

    }

    /**
     * Anchored at the centre of column 6, just above the top row.
     */
    private void drawBase(GameGraphics g, int originX, int originY) {
       g.drawSprite(74, originX + 224 - 16, originY - 23 + 5 - this.rows * 41, 33);
    }

    /**
     * Example: 65000 ms gives 1 minute and 5 seconds. The seconds are padded to 05 for the %02d
     * slot of string 142, and the minutes fill the %2d slot.
     */
    private void drawTimer(GameGraphics g) {
       int minutes = this.elapsed / 60000;
       int seconds = this.elapsed / 1000 % 60;
       String template = replaceAll(Strings.get(142), "%2d", minutes);
       String text;
       if(seconds > 9) {
          text = replaceAll(template, "%02d", seconds);
       } else {
          text = replaceAll(template, "%02d", "0" + Integer.toString(seconds));
       }

       g.setFont(2);
       g.drawString(text, 104, 208, 33);
    }

    public final void showMessage(int id) {
       String text = Strings.get(id);
       this.queueMessage(text);
    }

    /**
     * New text is dropped while the cooldown runs: each message shows for 15 ticks and blocks
     * others for 90.
     */
    private void queueMessage(String text) {
       if(this.messageCooldown == 0) {
          this.messageBox.setText(text);
          this.messageTime = 15;
          this.messageCooldown = 6 * this.messageTime;
       }

    }

    /**
     * Does nothing when the phase is unchanged, so the frame isn't restarted. Phase 3 keeps the
     * previous sprite table and length and queues a 300-point bonus at the bar's position.
     */
    private void setPhase(int newPhase) {
       if(this.phase != newPhase) {
          switch(newPhase) {
          case 1:
             this.phaseSprites = this.idleSprites;
             this.phaseLength = 3;
             break;
          case 2:
             this.phaseSprites = this.attackSprites;
             this.phaseLength = 7;
             break;
          case 3:
             this.spawnFloatingText(300, 40 + this.fieldWidth / 2, 177 - this.fieldHeight);
             break;
          case 4:
             this.phaseSprites = this.summonSprites;
             this.phaseLength = 5;
          }

          this.phaseFrame = 0;
          this.phase = newPhase;
       }

    }

    /**
     * The bar's half-width follows bossHealth; at 1500 of 3000 it is half the cap image's width.
     * resetClip restores the full view after the fill.
     */
    private void drawPhaseSprite(GameGraphics g, int originX, int originY) {
       int y = originY - 23 - this.fieldHeight;
       int centerX = originX + this.fieldWidth / 2;
       if(this.phase != 3) {
          int capWidth = GameGraphics.getImageWidth(524);
          int halfWidth = capWidth * this.bossHealth / maxBossHealth;
          g.fillRect(centerX - halfWidth, 0, 2 * halfWidth, y);
          g.drawSprite(524 + this.frame % 3, centerX - halfWidth + capWidth, y, 40);
          g.drawSprite(527 + this.frame % 3, centerX + halfWidth - capWidth, y, 36);
          g.resetClip(0, 0, 208, 208);
       }

       // In phase 3 phaseFrame keeps rising, so the sprite is drawn only until it passes the last
       // frame of the table that was kept.
       if(this.phase != 3 || this.phaseFrame < this.phaseLength) {
          g.drawSprite(this.phaseSprites[this.phaseFrame], centerX, y, 3);
       }

       // Attack frames 4 to 6 add overlay sprites 522 to 524 above the boss.
       if(this.phase == 2 && this.phaseFrame >= 4) {
          g.drawSprite(522 + this.phaseFrame - 4, centerX, y - 8, 3);
       }

    }

    /**
     * Updates the chaser, then steps the frame; at the end of each cycle the switch picks the next
     * phase.
     */
    private void advancePhase() {
       if(this.chaser != null) {
          this.chaser.update();
       }

       ++this.phaseFrame;
       if(this.phaseFrame >= this.phaseLength) {
          switch(this.phase) {
          case 1:
             // Below half health, every phase 1 cycle turns into a summon.
             if(this.bossHealth < maxBossHealth / 2) {
                this.setPhase(4);
                return;
             }

             // Otherwise one cycle in ten changes phase. Summon wins with chance 1 / (4 +
             // summonBias): 1 in 5 at difficulty 0, 1 in 4 at 1, and 1 in 3 above.
             if(randomInt(10) == 0) {
                this.setPhase(randomInt(4 + summonBias) == 0?4:2);
                return;
             }

             this.phaseFrame = 0;
             return;
          case 2:
             break;
          case 4:
             // Only one chaser exists at a time; a summon while one is active simply returns to
             // phase 1.
             if(this.chaser == null) {
                this.chaser = new Chaser(this, 40 + this.fieldWidth / 2, 23 + this.fieldHeight, 56, 40 + this.fieldWidth - 16, 23);
             }
             break;
          // Phase 3 never leaves, and its frame keeps rising.
          default:
             return;
          }

          this.setPhase(1);
       }

    }

    /**
     * Removing the chaser lets the victory check in reset() see the field as clear.
     */
    public final void clearBonus() {
       this.chaser = null;
    }

    /**
     * Asks the chaser, if there is one, whether it chases the point.
     */
    public final boolean isBonusAt(int x, int y) {
       return this.chaser != null && this.chaser.chase(x, y);
    }

    /**
     * Integer scaling: a 30-pixel cap image at 2000 of 3000 health gives 20. The width hits 0
     * before health does, once the product drops below maxBossHealth.
     */
    private int bossBarWidth() {
       int capWidth = GameGraphics.getImageWidth(524);
       return capWidth * this.bossHealth / maxBossHealth;
    }

    /**
     * Unlike tryHit, there is no 12-pixel margin, and a zero-width bar never counts.
     */
    public final boolean canFire(int x, int y) {
       int barWidth = this.bossBarWidth();
       int distance = abs(x - 40 - this.fieldWidth / 2);
       return barWidth > 0 && toRow(y) == this.rows && distance < barWidth;
    }

    /**
     * Negative columns are clamped to 0; the row is used as given.
     */
    public final int getCellState(int column, int row) {
       if(column < 0) {
          column = 0;
       }

       return this.cellHealth[column + row * 7];
    }

    /**
     * 10000 takes the cell out of decay, cascades and canDig's checks, and drawCells gives it a
     * strip.
     */
    public final void markCellDead(int column, int row) {
       this.cellHealth[column + row * 7] = 10000;
    }

    /**
     * Only a counter that has reached 7 is consumed; rows past the array return false.
     */
    public final boolean takeMarker(int row) {
       if(row < this.markers.length && this.markers[row] == 7) {
          this.markers[row] = 0;
          return true;
       } else {
          return false;
       }
    }

    /**
     * Starts the row's counter, which reset() raises to 7 over six ticks.
     */
    public final void setMarker(int row) {
       this.markers[row] = 1;
    }

    // Slots of four ints: value, x, y, remaining steps.
    public final void spawnFloatingText(int value, int x, int y) {
       // Takes the first slot whose value is 0, so a value of 0 can't be stored and a sixth
       // pending value is dropped; the position is converted to screen space using the current
       // scroll.
       int length = this.floatingTexts.length;

       for(int slot = 0; slot < length; slot += 4) {
          if(this.floatingTexts[0 + slot] == 0) {
             this.floatingTexts[0 + slot] = value;
             this.floatingTexts[1 + slot] = x - this.scrollX;
             this.floatingTexts[2 + slot] = 200 - y - this.scrollY - 20;
             this.floatingTexts[3 + slot] = 10;
             return;
          }
       }

    }

    /**
     * Handles only the first occupied slot per call. Its value is added to the saved score and to
     * levelScore, each clamped at 0, and the slot is freed.
     */
    private void updateFloatingText(int font) {
       int targetY = 2 + GameGraphics.getFontHeight(font);
       int length = this.floatingTexts.length;

       for(int slot = 0; slot < length; slot += 4) {
          if(this.floatingTexts[0 + slot] != 0) {
             // A slot with more than 1000 steps instead moves toward x 206 and the score line, one
             // step per call, before being counted.
             if(this.floatingTexts[3 + slot] > 1000) {
                this.floatingTexts[1 + slot] += (206 - this.floatingTexts[1 + slot]) / this.floatingTexts[3 + slot];
                this.floatingTexts[2 + slot] -= (this.floatingTexts[2 + slot] - targetY) / this.floatingTexts[3 + slot];
                --this.floatingTexts[3 + slot];
                return;
             }

             GameCanvas.instance.gameState.score += this.floatingTexts[0 + slot];
             if(GameCanvas.instance.gameState.score < 0) {
                GameCanvas.instance.gameState.score = 0;
             }

             levelScore += this.floatingTexts[0 + slot];
             if(levelScore < 0) {
                levelScore = 0;
             }

             this.floatingTexts[0 + slot] = 0;
             return;
          }
       }

    }

    /**
     * Draws levelScore right-aligned at x 206, just below the top edge.
     */
    private void drawScore(GameGraphics g, int font) {
       g.setFont(font);
       int y = 2 + GameGraphics.getFontHeight(font);
       g.drawString(Integer.toString(levelScore), 206, y, 40);
       int length = this.floatingTexts.length;

       for(int slot = 0; slot < length; slot += 4) {
          if(this.floatingTexts[0 + slot] != 0) {
             Integer.toString(this.floatingTexts[0 + slot]);
          }
       }

    }

    /**
     * Sets an unlock flag and saves only when it is still 0, so repeated calls write once; a null
     * array or an out-of-range index is ignored.
     */
    public static void unlockItem(int index) {
       SaveData saveData;
       if((saveData = GameCanvas.instance.gameState).unlocks != null) {
          if(index < saveData.unlocks.length) {
             if(saveData.unlocks[index] == 0) {
                saveData.unlocks[index]++;
                saveData.save();
             }
          }
       }
    }
}
