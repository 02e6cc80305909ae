/*
 * Drives one enemy that patrols between minX and maxX; update runs once per tick, and render and
 * renderDialog draw it. update first applies damage from the corn code under it and runs the stun
 * countdown, then advances frameIndex modulo frameDelay. A wrap ends timed states and chains to
 * the next, and a per-state switch moves the walker 3 pixels per tick, starts a drop when a crop
 * is in its cell, and picks the next state at the edges through resolveBoundary. setState sets
 * frameDelay, restarts frameIndex and applies the 41-pixel row changes; update itself only swaps
 * in frame lists of the same length. In state 12 the walker follows the player, and once carried
 * to minX it sinks, scores a strike and is removed.
 */
package unnamed;

public final class Walker {
    public Game game;
    public int minX, maxX;
    public int health;
    /**
     * takeDamage sets this while the walker is idle or hit. While it is true, the hit animation
     * hands over to running; it clears when stunTimer runs out.
     */
    public boolean stunned;
    /**
     * When true the run is state 3, which lowers posX by 3 per tick; when false it is state 4,
     * which raises posX.
     */
    public boolean turning;
    public int posX, posY;
    /**
     * 0 inactive and not drawn, 1 idle, 2 hit with a text balloon, 3 and 4 run, 5 drop, 6 dying, 7
     * then 8 and 9 then 10 row changes, 11 moving left by itself, 12 following the player, 13
     * sinking.
     */
    public int state;
    /**
     * Picks the right or left sprite family in every state. Within this class only the constructor
     * sets it, so it does not follow the run direction.
     */
    public boolean movesRight;
    public Balloon dialog;
    /**
     * Ticks left until stunned clears; each takeDamage call sets it back to 40.
     */
    public int stunTimer;
    public int[] frames;
    /**
     * Number of entries in the current frame list; frameIndex runs modulo it.
     */
    public int frameDelay;
    public int frameIndex;
    public long spawnTime;
    /**
     * Once true, setState refuses every state but 0, so the walker stays inactive.
     */
    public boolean removed;
    public static int[] hitFramesRight = {351, 352, 353, 352, 351, 352, 353, 352, 351, 352, 353, 352};
    public static int[] hitFramesLeft = {612, 613, 614, 613, 612, 613, 614, 613, 612, 613, 614, 613};
    public static int[] idleFramesRight = {354};
    public static int[] idleFramesRightAlt = {355};
    public static int[] idleFramesLeft = {615};
    public static int[] idleFramesLeftAlt = {616};
    public static int[] dropFramesRight = {376, 377, 378, 379, 380, 381, 382};
    public static int[] dropFramesLeft = {637, 638, 639, 640, 641, 642, 643};
    public static int[] deathFramesRight = {356, 357, 358, 359, 360, 361, 362, 363, 364, 365, 366, 367, 368, 369, 370, 371, 372, 373, 374, 375};
    public static int[] deathFramesLeft = {617, 618, 619, 620, 621, 622, 623, 624, 625, 626, 627, 628, 629, 630, 631, 632, 633, 634, 635, 636};
    public static int[] retreatFramesRight = {383, 384, 385, 386, 387, 388};
    public static int[] retreatFramesLeft = {644, 645, 646, 647, 648, 649};
    public static int[] runFramesRight = {507, 508, 509, 510, 511, 512};
    public static int[] runFramesLeft = {680, 681, 682, 683, 684, 685};
    public static int[] climbFramesRight = {395, 396, 397, 398, 399, 400};
    public static int[] climbFramesLeft = {656, 657, 658, 659, 660, 661};
    public static int[] fallFramesRight = {389, 390, 391, 392, 393, 394};
    public static int[] fallFramesLeft = {650, 651, 652, 653, 654, 655};
    public static int[] slideFramesRight = {407, 408, 409, 410, 411, 412};
    public static int[] slideFramesLeft = {668, 669, 670, 671, 672, 673};
    public static int[] turnFramesRight = {401, 402, 403, 404, 405, 406};
    public static int[] turnFramesLeft = {662, 663, 664, 665, 666, 667};
    public static int[] stepFramesRight = {513, 514, 515, 516, 517, 518};
    public static int[] stepFramesLeft = {686, 687, 688, 689, 690, 691};
    public static int[] strideFramesRight = {480, 481, 482, 483, 484, 485};
    public static int[] strideFramesLeft = {674, 675, 676, 677, 678, 679};
    /**
     * Six copies of one frame, so these lists can replace the six-entry step and stride lists in
     * state 12 without pushing frameIndex past the end.
     */
    public static int[] restFramesRight = {514, 514, 514, 514, 514, 514};
    public static int[] restFramesLeft = {481, 481, 481, 481, 481, 481};
    public static int[] restFramesRightAlt = {687, 687, 687, 687, 687, 687};
    public static int[] restFramesLeftAlt = {675, 675, 675, 675, 675, 675};
    public static int[] sinkFramesRight = {379, 377};
    public static int[] sinkFramesLeft = {640, 638};

    public Walker(Game game, int minX, int minY, int maxX, int maxY, int posX, int posY) {
        this.game = game;
        this.health = 250;
        this.minX = minX;
        this.maxX = maxX;
        this.stunned = false;
        this.turning = false;
        this.state = 0;
        this.stunTimer = 0;
        this.posX = posX;
        this.posY = posY;
        this.spawnTime = Game2.startClock;
        // Keys.randomBelow(3) > 0 makes facing right the likelier start; it returns 0..2.
        this.movesRight = Keys.randomBelow(3) > 0;
        this.removed = false;
        this.setState(1);
    }

    public final void render(Graphics g, int offsetX, int offsetY) {
        if (this.state != 0) {
            int y = offsetY - this.posY;
            boolean draw = true;
            // While following the player (12), the walker is hidden whenever the player is in
            // states 5 to 8.
            if (this.state == 12) {
                int ps = Game.getPlayer().state;
                if (ps == 5 || ps == 6 || ps == 7 || ps == 8) draw = false;
            }
            if (draw) {
                g.drawSprite(this.frames[this.frameIndex], this.posX - offsetX, y, 3);
            }
        }
    }

    public final void renderDialog(Graphics g, int offsetX, int offsetY) {
        if (this.state == 0) return;
        int y = offsetY - this.posY;
        // In the hit state a balloon showing string 228 is drawn 10 right and 20 up from the
        // walker; a new Balloon is built on every call.
        if (this.state == 2) {
            this.dialog = null;
            this.dialog = new Balloon(0);
            this.dialog.showText(RecordStore.getString(228));
            this.dialog.drawAt(g, this.posX - offsetX + 10, y - 20);
        }
    }

    /**
     * Used when a run crosses minX or maxX, going by the cell code at the clamped position. 29
     * starts a slide (7), unless the row index is rowCount - 1 or more, where the walker runs left
     * (3) instead; 28 starts a climb (9); any other code makes it idle.
     */
    private void resolveBoundary() {
        int tile = this.game.getCellCode(this.posX, this.posY);
        if (tile == 29) {
            if (Game.rowDown(this.posY) < this.game.rowCount - 1) {
                this.setState(7);
            } else {
                this.setState(3);
            }
        } else if (tile == 28) {
            this.setState(9);
        } else {
            this.setState(1);
        }
    }

    public final void update() {
        // Corn code 2 costs 5 health on every tick the walker stands in it; starting from 250, the
        // 51st such tick takes health below zero.
        if (this.game.getCornCode(this.posX, this.posY) == 2) {
            this.takeDamage(5);
        }

        // takeDamage renews the timer, so it runs out only 40 ticks after the last damage. A
        // walker that is running at that point stops and idles.
        if (this.stunTimer != 0) {
            this.stunTimer--;
            if (this.stunTimer == 0) {
                this.stunned = false;
                if (this.state == 3 || this.state == 4) {
                    this.setState(1);
                }
            }
        }

        // A wrap to 0 means the list has played through. 7→8 and 9→10 finish row changes; 5, 8 and
        // 10 resume running in the turning direction; 6 deactivates the walker.
        this.frameIndex = (this.frameIndex + 1) % this.frameDelay;
        if (this.frameIndex == 0) {
            switch (this.state) {
                case 2:
                    this.setState(!this.stunned ? 1 : (Keys.randomBelow(2) == 0 ? 4 : 3));
                    break;
                case 5:
                    this.setState(this.turning ? 3 : 4);
                    break;
                case 6:
                    this.setState(0);
                    break;
                case 7:
                    this.setState(8);
                    break;
                case 8:
                case 10:
                    this.setState(this.turning ? 3 : 4);
                    break;
                case 9:
                    this.setState(10);
                    break;
                case 13:
                    // Sinking holds its last frame: the next increment wraps back into this
                    // branch.
                    this.frameIndex = this.frameDelay - 1;
                    break;
            }
        }

        switch (this.state) {
            case 1:
                // A crop in the cell starts a one-row drop.
                if (this.game.hasCellCrop(this.posX, this.posY)) {
                    this.setState(5);
                    return;
                }
                // 1 idle tick in 20 acts. In 1 of 7 of those the walker enters the hit state with
                // its balloon; otherwise it swaps between the two one-frame idle lists, and
                // frameIndex 0 stays valid.
                if (Keys.randomBelow(20) == 0) {
                    if (Keys.randomBelow(7) == 0) {
                        this.setState(2);
                    } else {
                        this.frames = this.movesRight ? (this.frames == idleFramesRight ? idleFramesRightAlt : idleFramesRight) : (this.frames == idleFramesLeft ? idleFramesLeftAlt : idleFramesLeft);
                    }
                    return;
                }
                break;
            case 3:
                // Running left: a crossing past minX is clamped before resolveBoundary picks the
                // next state, and 1 tick in 140 drops into the hit state.
                this.posX -= 3;
                if (this.posX < this.minX) {
                    this.posX = this.minX;
                    this.resolveBoundary();
                    return;
                }
                if (this.game.hasCellCrop(this.posX, this.posY)) {
                    this.setState(5);
                    return;
                }
                if (Keys.randomBelow(140) == 0) {
                    this.setState(2);
                    return;
                }
                break;
            case 4:
                this.posX += 3;
                // Unlike the left run, this checks for a crop before checking the edge.
                if (this.game.hasCellCrop(this.posX, this.posY)) {
                    this.setState(5);
                    return;
                }
                if (this.posX > this.maxX) {
                    this.posX = this.maxX;
                    this.resolveBoundary();
                    return;
                }
                if (Keys.randomBelow(140) == 0) {
                    this.setState(2);
                    return;
                }
                break;
            case 11:
                // Moves left 5 per tick, with no crop or edge-state checks, and starts sinking at
                // minX.
                this.posX -= 5;
                if (this.posX < this.minX) {
                    this.posX = this.minX;
                    this.setState(13);
                    return;
                }
                return;
            case 12:
                // Carried along with the player
                Actor player = Game.getPlayer();
                int pState = player.state;
                this.posX = player.posX;
                this.posY = player.posY;
                this.turning = player.facingLeft;
                // Player states other than 28, 9 and 1 use the step or stride lists, and those
                // three use the rest lists. All are six entries long, matching frameDelay 6.
                if (pState != 28 && pState != 9 && pState != 1) {
                    this.frames = this.turning ? (this.movesRight ? stepFramesRight : stepFramesLeft) : (this.movesRight ? strideFramesRight : strideFramesLeft);
                } else {
                    this.frames = this.turning ? (this.movesRight ? restFramesRight : restFramesRightAlt) : (this.movesRight ? restFramesLeft : restFramesLeftAlt);
                }
                // Reaching minX while carried starts sinking and also sets the player to state 1.
                if (this.posX <= this.minX) {
                    this.posX = this.minX;
                    this.setState(13);
                    player.setState(1);
                    return;
                }
                return;
            case 13:
                // Sinks 15 per tick. At 0 or below it adds a strike, sets sound 4, adds a popup of
                // 100, shows notice 131 and is removed.
                this.posY -= 15;
                if (this.posY <= 0) {
                    this.game.strikes++;
                    Game.snd = 4;
                    this.game.addPopup(100, this.posX, this.posY);
                    this.game.showNotice(131);
                    this.setState(0);
                    this.removed = true;
                }
                return;
        }
    }

    /**
     * Does nothing when newState equals state, so repeated requests reset neither frameIndex nor
     * the position offsets. A removed walker accepts only 0.
     */
    public final void setState(int newState) {
        if (this.removed && newState != 0) return;
        if (this.state != newState) {
            switch (newState) {
                case 1:
                    this.stunned = false;
                    this.stunTimer = 0;
                    this.frames = this.movesRight ? idleFramesRight : idleFramesLeft;
                    this.frameDelay = 1;
                    break;
                case 2:
                    this.frames = this.movesRight ? hitFramesRight : hitFramesLeft;
                    this.frameDelay = 12;
                    break;
                case 3:
                    this.turning = true;
                    this.frames = this.movesRight ? runFramesRight : runFramesLeft;
                    this.frameDelay = 6;
                    break;
                case 4:
                    this.turning = false;
                    this.frames = this.movesRight ? retreatFramesRight : retreatFramesLeft;
                    this.frameDelay = 6;
                    break;
                case 5:
                    this.snapToTile();
                    // Snaps to the column centre and lowers posY by one 41-pixel row.
                    this.posY -= 41;
                    this.frames = this.movesRight ? dropFramesRight : dropFramesLeft;
                    this.frameDelay = 7;
                    break;
                case 6:
                    this.frames = this.movesRight ? deathFramesRight : deathFramesLeft;
                    this.frameDelay = 20;
                    this.game.showNotice(130);
                    break;
                case 7:
                    this.snapToTile();
                    this.frames = this.movesRight ? slideFramesRight : slideFramesLeft;
                    this.frameDelay = 6;
                    break;
                case 8:
                    this.posY += 41;
                    // Raises posY by 41 to finish the row change; the column (x - 40) / 32 then
                    // picks the run direction. Example: posX 200 gives column 5, which is above 3,
                    // so turning is true and the walker runs left (3).
                    int col = (this.posX - 40) / 32;
                    this.turning = col > 3;
                    this.frames = this.movesRight ? turnFramesRight : turnFramesLeft;
                    this.frameDelay = 6;
                    break;
                case 9:
                    this.snapToTile();
                    this.frames = this.movesRight ? climbFramesRight : climbFramesLeft;
                    this.frameDelay = 6;
                    break;
                case 10:
                    this.posY -= 41;
                    col = (this.posX - 40) / 32;
                    this.turning = col > 3;
                    this.frames = this.movesRight ? fallFramesRight : fallFramesLeft;
                    this.frameDelay = 6;
                    break;
                case 11:
                    this.turning = false;
                    // turning was just cleared, so this always picks a stride list.
                    this.frames = this.turning ? (this.movesRight ? stepFramesRight : stepFramesLeft) : (this.movesRight ? strideFramesRight : strideFramesLeft);
                    this.frameDelay = 6;
                    break;
                case 12:
                    this.turning = Game.getPlayer().facingLeft;
                    this.frames = this.turning ? (this.movesRight ? stepFramesRight : stepFramesLeft) : (this.movesRight ? strideFramesRight : strideFramesLeft);
                    this.frameDelay = 6;
                    break;
                case 13:
                    // Sinking always starts at x 10, wherever the carry ended.
                    this.posX = 10;
                    this.posY += 5;
                    this.frames = this.movesRight ? sinkFramesRight : sinkFramesLeft;
                    this.frameDelay = 2;
                    break;
            }
            this.state = newState;
            this.frameIndex = 0;
        }
    }

    // Aligns the x position to its 32-pixel tile column
    private void snapToTile() {
        // Columns start at x 40 and are 32 wide, and the result lies 16 into the column. Example:
        // posX 100 gives (60 / 32) = 1, so 88.
        this.posX = 56 + ((this.posX - 40) / 32) * 32;
    }

    public final boolean collidesWith(int x, int y, int dist) {
        // True when y equals posY and posX is within dist of x, inclusive.
        return this.posY == y && Keys.abs(this.posX - x) <= dist;
    }

    private void takeDamage(int amount) {
        // An inactive, moving-left, carried, sinking or dying walker takes no damage.
        if (this.state == 0 || this.state == 11 || this.state == 12 || this.state == 13 || this.state == 6) return;
        this.health -= amount;
        this.stunTimer = 40;
        // Death comes only below zero, not at zero. Once state is 6, none of the stun branches
        // below match.
        if (this.health < 0) {
            this.game.addPopup(-300, this.posX, this.posY);
            this.health = 0;
            Game.snd = 3;
            this.setState(6);
        }
        // An idle or hit walker is stunned into a run in a random direction; a running walker
        // reverses on 1 hit in 3.
        if (this.state == 1 || this.state == 2) {
            this.stunned = true;
            this.setState(Keys.randomBelow(2) == 0 ? 4 : 3);
        } else if (this.state == 3) {
            if (Keys.randomBelow(3) == 0) {
                this.setState(4);
            }
        } else if (this.state == 4 && Keys.randomBelow(3) == 0) {
            this.setState(3);
        }
    }

    /**
     * Moves the walker without snapping it or changing its state.
     */
    public final void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
    }
}
