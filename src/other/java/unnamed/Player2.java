/*
 * Runs one actor on a grid of 32-pixel columns and 41-pixel rows as a state machine keyed by the
 * integer in state; the actor is either the keyboard-driven player or a self-driven enemy. The key
 * handlers and update choose the next state. setState installs that state's frame array, loop
 * length and position tweaks. Each tick update advances the frame, runs end-of-animation
 * transitions when frameIndex wraps to 0, then applies per-state movement. Enemies mostly chain
 * states through advanceState and moveMode, while the player gets hint text in a speech bubble;
 * render and renderBody split the sprite drawing, and three static fields are shared by all
 * instances.
 */
package unnamed;

public final class Player2 {
    
    /**
     * Grid queries, damage sources and message hooks all go through this level; the constructor
     * reads its difficulty, so it must be set before construction.
     */
    public Level level;
    /**
     * Partner actor stored by beginCutscene2; advanceState calls setState(23) on it when an enemy
     * in moveMode 3 finishes state 4.
     */
    public Player2 target;
    
    /**
     * Static, so it holds the posX of whichever instance rendered last, in world coordinates
     * rather than screen coordinates.
     */
    public static int lastDrawX = 0;
    /**
     * Static and shared; set to -30 whenever any actor enters state 12.
     */
    public static int shakeOffset = 0;
    public int tickCount;
    
    /**
     * Walker carried by the player; it counts as held only while its own state is 12, and several
     * branches drop it with heldItem.setState(1).
     */
    public Walker heldItem;
    /**
     * Speech bubble countdown: say sets it to 2000, tickCooldown lowers it by
     * GameCanvas.instance.frameDelta, and renderSpeech draws the bubble while it is positive.
     */
    public int cooldown;
    /**
     * While positive, tickCooldown restarts the bubble countdown at 2000 instead of letting it
     * stop at 0.
     */
    public int reserveLives;
    /**
     * Facing and world position are captured when state 26 ends, so the spark stays where it began
     * while the actor moves on.
     */
    public boolean effectFacingLeft;
    public int effectX;
    public int effectY;
    /**
     * Set from difficulty in the constructor; takeDamage decrements it and chooses state 11 once
     * it reaches 0.
     */
    public int lives;
    /**
     * Ranges from 0 to 100. State 9 spends one per tick and the bar shows it; rechargeIfSafe, or
     * an enemy finishing state 15, refills it to 100.
     */
    public int energy;
    /**
     * Enemy permission to break walls in tryAttack; advanceState clears it after a wall break
     * (state 21) and restores it in its state-15 reset.
     */
    public boolean canGrab;
    /**
     * The running states clamp posX between minX and maxX.
     */
    public int minX;
    public int maxX;
    /**
     * Jump speed for state 27: 10 on entry, then reduced by 5 per tick.
     */
    public int velocityY;
    public boolean isEnemy;
    /**
     * When true, update skips every damage check and most bouncer checks during movement, and
     * advanceState's state-16 case always sends the actor right.
     */
    public boolean noCollide;
    /**
     * Y of the lowest row; setState and takeDamage snap y to multiples of 41 above this value.
     */
    public int baseY;
    /**
     * Enemy script selector read by advanceState and the movement code: modes 1, 2, 3, 4 and 6
     * choose different follow-ups; setState(2) and the bounce hand-off set 5, and resets set 0.
     */
    public int moveMode;
    /**
     * Current state id. In state 0 render and the key handlers do nothing and update stops after
     * its first checks. The field is assigned only at the end of setState, or directly by
     * advanceState, so setState's cases still see the old value.
     */
    public int state;
    /**
     * X at which an enemy running right stops and calls advanceState.
     */
    public int stageEnd;
    /**
     * Y goal for the climbing states 13 and 15: handleKeyPress computes 28 + row * 41, or
     * beginCutscene2 passes it in.
     */
    public int targetY;
    /**
     * Picks the left or right frame arrays and the side that obstacle and wall probes test, posX
     * minus or plus an offset.
     */
    public boolean facingLeft;
    /**
     * World coordinates with y growing upward, since drawing uses screenY - posY.
     */
    public int posX;
    public int posY;
    /**
     * Installed by setState; render, renderBody and state 9 compare it by reference, so arrays
     * with equal contents still count as different.
     */
    public int[] frames;
    public boolean stateChanged;
    /**
     * Loop length of the current animation. frameIndex wraps modulo this value and indexes frames,
     * so it must not exceed frames.length.
     */
    public int frameDuration;
    public int frameIndex;
    /**
     * Time left before a released attack key ends state 9; tryAttack sets it to 300 when it starts
     * a slash, and update lowers it by frameDelta.
     */
    public int fadeTimer;
    /**
     * Blink timer after a hit. At 0 the actor is vulnerable; any other value counts up each update
     * and resets after passing 30, and odd values hide the sprite.
     */
    public int stunTimer;
    /**
     * Age of the spark effect: 0 means off and 1 starts it, then it counts up to 15 before
     * resetting.
     */
    public int effectTimer;
    /**
     * Index into the three slash overlay frames, cycled modulo pulsePeriod during state 9.
     */
    public int pulseIndex;
    public int pulsePeriod;
    /**
     * Created only for the player; say never touches it for enemies, so it stays null there.
     */
    public MessageBox speechBubble;
    /**
     * Set when the attack key is released during state 9; cleared when tryAttack starts a new
     * slash.
     */
    public boolean attackQueued;
    /**
     * Static, so once any player reaches foot row 1 the alarm text is not shown again by any
     * instance while this stays true.
     */
    public static boolean alarmPlayed=false;

    /**
     * The idle loop has 27 entries, which matches frameDuration 27 in setState(1); repeated ids
     * hold a pose for several ticks.
     */
    public static int[] idleFramesLeft = { 264, 264, 264, 264, 264, 264, 264, 264, 264, 264, 265, 265, 265, 265, 265, 264, 264, 264, 264, 264, 265, 266, 265, 266, 265, 266, 265 };
    public static int[] idleFramesRight = { 175, 175, 175, 175, 175, 175, 175, 175, 175, 175, 176, 176, 176, 176, 176, 175, 175, 175, 175, 175, 176, 177, 176, 177, 176, 177, 176 };
    public static int[] runLeftFrames = { 258, 259, 260, 261, 262, 263 };
    public static int[] runRightFrames = { 145, 146, 147, 148, 149, 150 };
    /**
     * Row-change animations; by reference comparison these four arrays are drawn only by
     * renderBody and skipped by render.
     */
    public static int[] landFrames = { 157, 158, 159, 160, 161, 162 };
    public static int[] pivotForwardFrames = { 151, 152, 153, 154, 155, 156 };
    public static int[] dropFrames = { 169, 170, 171, 172, 173, 174 };
    public static int[] pivotBackFrames = { 163, 164, 165, 166, 167, 168 };
    public static int[] sneakLeftFrames = { 267, 268 };
    public static int[] sneakRightFrames = { 178, 179 };
    /**
     * setState(9) uses swing frames when an obstacle is within reach, sneak frames otherwise;
     * update switches from swing to sneak once no target is near.
     */
    public static int[] swingLeftFrames = { 269, 270 };
    public static int[] swingRightFrames = { 180, 181 };
    /**
     * Overlay drawn beside the body in state 9 while energy remains, indexed by pulseIndex.
     */
    public static int[] slashLeftFrames = { 474, 475, 476 };
    public static int[] slashRightFrames = { 471, 472, 473 };
    public static int[] recoverLeftFrames = { 271, 272, 273, 274, 275, 276, 277, 278 };
    public static int[] recoverRightFrames = { 182, 183, 184, 185, 186, 187, 188, 189 };
    public static int[] hangFrames = { 204, 205 };
    public static int[] pullUpFrames = { 206, 207, 208, 209, 210, 211, 212 };
    public static int[] fallbackFrames = { 213, 214, 215, 216 };
    public static int[] hurtFrames = { 217, 218, 219, 218, 217, 220 };
    public static int[] bounceFrames = { 221, 222, 223, 224, 225, 226 };
    public static int[] deflectFrames = { 227, 228, 229, 230, 231 };
    public static int[] knockbackFrames = { 258, 259, 260, 261, 262, 263 };
    /**
     * Same ids as the idle arrays but separate objects, used for state 28.
     */
    public static int[] blockLeftFrames = { 264, 264, 264, 264, 264, 264, 264, 264, 264, 264, 265, 265, 265, 265, 265, 264, 264, 264, 264, 264, 265, 266, 265, 266, 265, 266, 265 };
    public static int[] blockRightFrames = { 175, 175, 175, 175, 175, 175, 175, 175, 175, 175, 176, 176, 176, 176, 176, 175, 175, 175, 175, 175, 176, 177, 176, 177, 176, 177, 176 };
    public static int[] dashLeftFrames = { 258, 259, 260, 261, 262, 263 };
    public static int[] dashRightFrames = { 145, 146, 147, 148, 149, 150 };
    public static int[] flinchFrames = { 285, 286, 287, 288, 289, 290 };
    public static int[] fallDownFrames = { 224, 222 };
    /**
     * The repeated last id makes the five-tick loop hold its final pose.
     */
    public static int[] jumpRightFrames = { 244, 245, 246, 246, 246 };
    public static int[] jumpLeftFrames = { 291, 292, 293, 293, 293 };
    public static int[] stunFrames = { 247, 248, 249, 248 };
    public static int[] deathLeftFrames = { 294 };
    public static int[] deathRightFrames = { 250 };
    public static int[] sparkLeftFrames = { 295, 296, 297, 298, 299, 300, 301 };
    public static int[] sparkRightFrames = { 251, 252, 253, 254, 255, 256, 257 };

    /**
     * An enemy starts in state 0 with no position set and waits for beginCutscene2. The player is
     * placed at (minX, baseY) and made idle; state is 0 at that point, so setState(1) passes its
     * same-state check.
     */
    public Player2(Level level, boolean isEnemy, boolean noCollide, int minX, int baseY, int maxX, int playerY) {
        this.level = level;
        this.isEnemy = isEnemy;
        this.noCollide = noCollide;
        this.stunTimer = 0;
        // Difficulty 0 gives 9 lives, 1 gives 6, and any other value gives 3; enemies always get
        // 2.
        if (isEnemy) {
            this.lives = 2;
        } else if (this.level.difficulty == 0) {
            this.lives = 9;
        } else if (this.level.difficulty == 1) {
            this.lives = 6;
        } else {
            this.lives = 3;
        }
        this.energy = 100;
        this.canGrab = true;
        this.minX = minX;
        this.baseY = baseY;
        this.maxX = maxX;
        this.facingLeft = false;
        this.moveMode = 0;
        this.state = 0;
        this.attackQueued = false;
        if (!isEnemy) {
            this.posX = minX;
            this.posY = baseY;
            setState(1);
        }
        this.speechBubble = null;
        if (!isEnemy) {
            this.speechBubble = new MessageBox(0);
        }
        // say does nothing for enemies, so only the player shows this greeting.
        say(171);
    }

    public final void handleKeyPress(int key) {
        if (this.state == 0) return;

        // The row probe is taken 20 pixels above posY, the same foot row that update uses for its
        // messages.
        int row = Level.rowOf(this.posY + 20);
        int cell;
        // Player only: next to an obstacle of type 1 while idle, running or in an attack state,
        // any key first switches to state 10, and the key is then handled from there.
        if (!this.isEnemy && (this.state == 1 || this.state == 3 || this.state == 4 || this.isAttackState(this.state))) {
            cell = this.level.obstacleAt(this.facingLeft ? (this.posX - 6) : (this.posX + 6), this.posY);
            if (cell == 1) {
                this.setState(10);
            }
        }
        // Each Painter test maps to one control: the first attacks or pulls up, and the flag tests
        // move left, move right, go up a row or go down a row.
        if (Painter.isValidSize(key)) {
            if (this.state == 1 || this.state == 3 || this.state == 4 || this.state == 10 || this.isAttackState(this.state)) {
                // From these states tryAttack chooses between a wall break, a pick-up and a slash;
                // while hanging (14) below the top row the key pulls up instead.
                this.tryAttack();
            } else if (this.state == 14 && row < this.level.topRow) {
                this.setState(16);
            }
        } else if (Painter.isFlagOne(key)) {
            if (this.state == 1 || this.state == 4 || this.state == 10) {
                // From idle, running right or state 10 this starts running left (3); while
                // carrying (28, 29) it starts a carrying dash left (29).
                this.setState(3);
            } else if (this.state == 29 || this.state == 28 || this.state == 10) {
                this.setState(29);
            }
        } else if (Painter.isFlagTwo(key)) {
            if (this.state == 1 || this.state == 3 || this.state == 10) {
                this.setState(4);
            } else if (this.state == 14) {
                if (row < this.level.topRow) {
                    this.setState(16);
                }
            } else if (this.state == 30 || this.state == 28 || this.state == 10) {
                this.setState(30);
            }
        } else if (Painter.isFlagFour(key)) {
            if (this.state == 1 || this.state == 3 || this.state == 4 || this.isAttackState(this.state)) {
                cell = this.level.ladderAt(this.posX, this.posY);
                // A ladderAt value of 29 starts climbing up one row (5, then 6 adds 41 to posY).
                // On the row just below topRow the climb is refused while carrying; any other cell
                // starts a jump (27).
                if (cell == 29 && (row < this.level.topRow - 1 || (row == this.level.topRow - 1 && !this.isAttackState(this.state)))) {
                    this.setState(5);
                } else {
                    this.setState(27);
                } 
            } else if (this.state == 14 && row < this.level.topRow - 1) {
                // Hanging: climb to the next row up. From row 2 the target is 28 + 3 * 41 = 151.
                this.targetY = 28 + (row + 1) * 41;
                this.setState(13);
            }
        } else if (Painter.isFlagEight(key)) {
            if (this.state == 14) {
                if (row > 0) {
                    // Hanging: go down one row; at row 0 there is no row below, so the actor pulls
                    // up instead.
                    this.targetY = 28 + (row - 1) * 41;
                    this.setState(15);
                } else {
                    this.setState(16);
                }
            } else if (this.state == 1 || this.state == 3 || this.state == 4 || this.isAttackState(this.state)) {
                // True only on the top row with posX from 224 to 255, where posX / 32 is 7.
                boolean atBase = (row != this.level.topRow || this.posX / 32 != 7) ? false : true;
                cell = this.level.ladderAt(this.posX, this.posY);
                // A ladderAt value of 28, or that spot, starts going down one row (7, then 8
                // subtracts 41 from posY).
                if (cell == 28 || atBase) {
                    this.setState(7);
                }
            }
        }
    }

    /**
     * Ends an attack or run from outside: attack states go to carrying idle (28), the others to
     * plain idle (1).
     */
    public final void releaseAttack() {
        if (this.state == 9 || this.state == 10 || this.state == 3 || this.state == 4 || this.isAttackState(this.state)) {
            this.setState(this.isAttackState(this.state) ? 28 : 1);
        }
    }
    
    /**
     * Held means the walker's own state is 12; a non-null heldItem in another state does not
     * count.
     */
    private boolean isHolding() {
        if (this.heldItem != null && this.heldItem.state == 12) {
            return true;
        }
        return false;
    }

    public final void handleKeyRelease(int key) {
        if (this.state == 0) return;

        // Releasing the attack key during a slash queues its end, which update applies once
        // fadeTimer runs out.
        if (this.state == 9 && Painter.isValidSize(key)) {
            this.attackQueued = true;
        }
        // Releasing the key that started running left, running right, the slash or state 10 ends
        // that state, returning to 28 while still carrying.
        if (this.state == 9 && Painter.isValidSize(key) || this.state == 3 && Painter.isFlagOne(key) || this.state == 4 && Painter.isFlagTwo(key) || this.state == 10 && Painter.isValidSize(key)) {
            this.setState(isHolding() ? 28 : 1);
        }
        // Releasing the dash direction key stops the carrying dash and leaves carrying idle.
        if (this.state == 29 && Painter.isFlagOne(key) || this.state == 30 && Painter.isFlagTwo(key)) {
            this.setState(28);
        }
    }

    public final void render(GameGraphics graphics, int screenX, int screenY) {
        // Skipping odd stunTimer values makes the sprite blink on alternate ticks after a hit.
        if (this.state == 0 || (this.stunTimer & 1) != 0) {
            return;
        }
        // World to screen: x is offset by the camera and y is flipped, so a larger posY is drawn
        // higher.
        int drawX = this.posX - screenX;
        int drawY = screenY - this.posY;
        lastDrawX = this.posX;
        // The slash overlay is shifted 6 pixels toward the facing side and 16 pixels up.
        if (this.state == 9 && this.energy != 0) {
            if (this.facingLeft) {
                graphics.drawFrame(slashLeftFrames[this.pulseIndex], drawX - 6, drawY - 16, 10);
            } else {
                graphics.drawFrame(slashRightFrames[this.pulseIndex], drawX + 6, drawY - 16, 6);
            }
        }
        // The four row-change arrays are left to renderBody, so exactly one of the two methods
        // draws the body each frame.
        if (this.frames != landFrames && this.frames != pivotForwardFrames && this.frames != dropFrames && this.frames != pivotBackFrames) {
            graphics.drawFrame(this.frames[this.frameIndex], drawX, drawY, 3);
        }
        if (this.state == 9) {
            // Integer arithmetic 9 * (energy + 8) / 100: energy 100 gives 9, energy 50 gives 5,
            // and energy 1 gives 0.
            int lifeHeight = 9 * (this.energy + 9 - 1) / 100; // pixels of the energy bar to draw
            graphics.color = 16711680;
            graphics.fillMode = 1;
            // The bar sits 11 pixels left or 8 pixels right depending on facing; frameIndex & 1
            // bobs it by one pixel on alternate frames.
            graphics.fillRect(drawX + (this.facingLeft ? -11 : 8), drawY + (this.frameIndex & 1) - 6 - lifeHeight, 3, lifeHeight);
        }
        if (this.effectTimer != 0) {
            // Ages 1 to 6 select frames 0 to 5, and ages 7 to 15 hold frame 6; for example, age 3
            // selects index 2.
            int sparkIndex = this.effectTimer < 7 ? this.effectTimer - 1 : 6;
            // Drawn at the stored effect position, not at the current posX and posY.
            graphics.drawFrame(this.effectFacingLeft ? sparkLeftFrames[sparkIndex] : sparkRightFrames[sparkIndex], this.effectX - screenX, screenY - this.effectY, 3);
        }
    }

    public final void onSelect(int x, int y) {
        // Only a visible actor in state 2 responds to selection, with a fixed message.
        if (this.state == 0 || (this.stunTimer & 1) != 0 || this.state != 2) {
            return;
        }
        this.say(228);
    }

    public final void renderBody(GameGraphics g
            , int cam_x
            , int cam_y) {
        // Returns unless the frames are one of the four row-change arrays, which is the opposite
        // of render's test.
        if (this.state == 0 || (this.stunTimer & 1) != 0
                || (this.frames != landFrames && this.frames != pivotForwardFrames && this.frames != dropFrames && this.frames != pivotBackFrames)) {
            return;
        }

        int drawX = this.posX - cam_x;
        int drawY = cam_y - this.posY;
        g.drawFrame(this.frames[this.frameIndex], drawX, drawY, 3);

    }

    // Starts climbing towards targetY; moveMode decides what follows once it is reached.
    public final void beginCutscene2(int mode, int stageEnd, int targetY, Player2 target) {
        // setState(13) runs first and, for an enemy, moves it to (20, baseY). moveMode and targetY
        // are stored afterwards; update climbs toward targetY, and advanceState then reads
        // moveMode.
        setState(13);
        this.moveMode = mode;
        this.stageEnd = stageEnd;
        this.targetY = targetY;
        this.target = target;
    }

    private boolean tryAttack() {
        // Probes the column 5 pixels ahead on the facing side.
        int column = Level.columnOf(this.posX + (this.facingLeft ? -5 : 5));
        // Enemy path first: if wall breaking is still allowed and the wall ahead has 0 health or
        // less, the enemy lines up and starts the break (21).
        if (this.isEnemy && this.canGrab && this.level.wallHealth(column, Level.rowOf(this.posY)) <= 0) {
            if (this.facingLeft) {
                // Facing left, the enemy goes 5 pixels inside the left edge of its own column
                // counted from x 40; for example, posX 105 becomes 40 + 64 + 5 = 109. Facing
                // right, it goes 5 pixels short of x 40 + column * 32.
                this.posX = 40 + ((this.posX - 40) / 32 * 32) + 5;
            } else {
                this.posX = 40 + column * 32 - 5;
            }
            this.setState(21);
            return true;
        }
        // A pick-up needs a walker at the position, no obstacle ahead (-1), the player rather than
        // an enemy, and empty hands; the item is moved onto the actor.
        Walker item = this.level.walkerAt(this.posX, this.posY);
        int obstacle = this.level.obstacleAt(this.facingLeft ? (this.posX - 6) : (this.posX + 6), this.posY);
        if (obstacle == -1 && item != null && !this.isEnemy && !this.isHolding()) {
            this.heldItem = item;
            this.heldItem.setPosition(this.posX, this.posY);
            // isEnemy is false in this branch, so the item gets state 12, which marks it held, and
            // the actor gets 28.
            this.heldItem.setState(this.isEnemy ? 11 : 12);
            this.setState(this.isEnemy ? 22 : 28);
            this.say(178);
            return true;
        }
        // Player fallback: with energy left it starts a slash with a fadeTimer of 300; with none
        // it jumps (27) and reports that no action started.
        if (!this.isEnemy) {
            if (this.energy != 0) {
                this.fadeTimer = 300;
                this.attackQueued = false;
                this.setState(9);
                return true;
            }
            this.setState(27);
        } else if (obstacle >= 2) {
            // Enemy fallback: only an obstacle id of 2 or more triggers a slash, or a stun (2)
            // when energy is 0 and the enemy faces left.
            this.setState(this.energy == 0 && this.facingLeft ? 2 : 9);
            return true;
        }
        return false;
    }

    public final void update() {
        // Runs before the state-0 check, so the bubble keeps counting down while the actor is
        // inactive.
        this.tickCooldown();
        // Standing on a free walker with no obstacle ahead shows a pick-up prompt each tick.
        if (!this.isEnemy && !this.isHolding()) {
            Walker item = this.level.walkerAt(this.posX, this.posY);
            int obstacle = this.level.obstacleAt(this.facingLeft ? (this.posX - 6) : (this.posX + 6), this.posY);
            if (obstacle == -1 && item != null) {
                this.say(179);
            }
        }
        // The same obstacle-1 test as in handleKeyPress, applied every tick while idle or
        // carrying.
        if (!this.isEnemy && (this.state == 1 || this.state == 28)) {
            int obstacle = this.level.obstacleAt(this.facingLeft ? (this.posX - 6) : (this.posX + 6), this.posY);
            if (obstacle == 1) {
                this.setState(10);
            }
        }
        if (this.state == 0) {
            return;
        }

        int column = Level.columnOf(this.posX);
        int row = Level.rowOf(this.posY);
        // Pre-increment: a timer at 30 becomes 31 and resets to 0, so a hit grants roughly 30
        // ticks without damage.
        if (this.stunTimer != 0 && ++this.stunTimer > 30) {
            this.stunTimer = 0;
        }
        // Damage applies only in columns 0 to 6. After the first hit the state becomes 25 or 11,
        // which takeDamage ignores, so later checks in the same tick do nothing.
        if (!this.noCollide && column >= 0 && column < 7) {
            if (this.level.obstacleAt(this.posX, this.posY) == 2) {
                this.takeDamage();
            }
            // Hazards are ignored while jumping (27), while dying (11) and while blinking.
            if (this.state != 27 && this.state != 11 && this.stunTimer == 0 && this.level.isHazardAt(this.posX, this.posY)) {
                this.takeDamage();
            }
            if (this.level.isShotAt(this.posX, this.posY)) {
                this.takeDamage();
            }
        }
        if (!this.isEnemy) {
            int footRow = Level.rowOf(this.posY + 20);
            if (footRow == 1) {
                if(!alarmPlayed) {
                alarmPlayed = true;
                this.say(174);
                }
            }
            // At or above topRow the exit message shows when the exit is open; below it, a broken
            // wall ahead shows another. Both repeat every tick while true, restarting the bubble
            // countdown.
            if (footRow >= this.level.topRow) {
                if (this.level.isExitOpen()) {
                    this.say(176);
                }
            } else {
                int wall = this.level.wallHealth(Level.columnOf(this.posX + (this.facingLeft ? -10 : 10)), Level.rowOf(this.posY));
                if (wall <= 0) {
                    this.say(177);
                }
            }
            this.fadeTimer -= GameCanvas.instance.frameDelta;
            if (this.fadeTimer < 0) {
                this.fadeTimer = 0;
            }
            // A released attack key ends state 9 only once fadeTimer reaches 0.
            if (this.state == 9 && this.attackQueued && this.fadeTimer <= 0) {
                this.setState(1);
            }
            // Runs every tick while energy is 0 or less, so onEnergyDepleted is called repeatedly
            // until energy rises again.
            if (this.energy <= 0) {
                if (footRow < this.level.topRow) {
                    this.say(173);
                } else {
                    this.say(175);
                }
                this.level.onEnergyDepleted(row, true);
            }
        }
        // frameIndex wraps at frameDuration; with a duration of 6 it runs 0 to 5, and the return
        // to 0 fires the end-of-animation switch below.
        this.frameIndex = (this.frameIndex + 1) % this.frameDuration;
        ++this.tickCount;
        // The slash overlay advances only during state 9.
        if (this.state == 9) {
            this.pulseIndex = (this.pulseIndex + 1) % this.pulsePeriod;
        }
        if (this.effectTimer != 0 && ++this.effectTimer > 15) {
            this.effectTimer = 0;
        }
        if (this.frameIndex == 0) {
            // End-of-animation transitions. Some cases fall through on purpose: 11 into 12/24, and
            // 25 into 2/16/20.
            switch (this.state) {
                // Climbing up one row: 5 leads to 6, which adds 41 to posY, and then to idle.
                case 5: {
                    this.setState(6);
                    break;
                }
                case 6: 
                case 8: {
                    this.setState(this.isHolding() ? 28 : 1);
                    break;
                }
                // Going down one row: 7 leads to 8, which subtracts 41 from posY, and then to
                // idle.
                case 7: {
                    this.setState(8);
                    break;
                }
                case 11: {
                    // Falls through into the pinning case. frameIndex is held at the last index,
                    // so it returns to 0 on every following update and this case, including
                    // onPlayerLost, runs again each tick.
                    this.level.onPlayerLost(this);
                }
                case 12: 
                case 24: {
                    this.frameIndex = this.frameDuration - 1;
                    break;
                }
                case 19:
                case 17: {
                    if (this.isEnemy) {
                        this.advanceState();
                        break;
                    }
                    this.setState(14);
                    break;
                }
                case 18: {
                    // State 18 triggers the current row on the level before handing off.
                    this.level.triggerRow(row);
                    this.advanceState();
                    break;
                }
                case 21: {
                    // Breaks the wall one column toward the facing side.
                    this.level.breakWall(column + (this.facingLeft ? -1 : 1), row);
                    this.advanceState();
                    break;
                }
                case 25: {
                    // Falls through: after the recover animation the blink timer starts, and the
                    // actor returns to idle or advances.
                    this.stunTimer = 1;
                }
                case 2: 
                case 16: 
                case 20: {
                    if (!this.isEnemy) {
                        this.setState(1);
                        break;
                    }
                    this.advanceState();
                    break;
                }
                case 26: {
                    // Records where the spark appears; it then ages in update independently of the
                    // actor.
                    this.effectTimer = 1;
                    this.effectFacingLeft = this.facingLeft;
                    this.effectX = this.posX;
                    this.effectY = this.posY;
                    if (this.isEnemy) {
                        this.advanceState();
                        break;
                    }
                    this.setState(this.isHolding() ? 28 : 1);
                }
            }
        }
        // Per-state movement: 4 pixels per tick horizontally and 6 per tick while climbing.
        // Nothing follows this switch, so break and return end the tick alike.
        switch (this.state) {
            case 1: {
                if (this.level.isBouncerAt(this.posX, this.posY)) {
                    this.setState(20);
                    return;
                }
                // Idle in column 0 on a safe row refills empty energy.
                this.rechargeIfSafe();
                break;
            }
            case 3: {
                this.posX -= 4;
                // At the left edge the player leaves only where canLeaveAt allows (17), and an
                // enemy hands off to advanceState.
                if (this.posX < this.minX) {
                    this.posX = this.minX;
                    if (!this.isEnemy) {
                        if (this.level.canLeaveAt(this.posY)) {
                            this.setState(17);
                        }
                    } else {
                        this.advanceState();
                    }
                } else if (!this.noCollide && this.level.isBouncerAt(this.posX, this.posY)) {
                    this.setState(20);
                } else if (this.moveMode == 4 || this.moveMode == 6) {
                    // Enemy modes 4 and 6 try to attack on every tick while running.
                    this.tryAttack();
                }
                this.rechargeIfSafe();
                break;
            }
            case 4: {
                this.posX += 4;
                if (this.posX > this.maxX) {
                    this.posX = this.maxX;
                }
                if (!this.noCollide && this.level.isBouncerAt(this.posX, this.posY)) {
                    this.setState(20);
                    return;
                }
                if (this.isEnemy) {
                    // A running enemy stops exactly at stageEnd.
                    if (this.posX < this.stageEnd) break;
                    this.posX = this.stageEnd;
                    this.advanceState();
                    return;
                }
                if (this.moveMode != 4 && this.moveMode != 6) break;
                this.tryAttack();
                return;
            }
            case 9: {
                if (this.level.isBouncerAt(this.posX, this.posY)) {
                    this.setState(20);
                    return;
                }
                // Energy drops by one per slash tick; at 0 the actor switches to 26.
                if (this.energy != 0) {
                    --this.energy;
                    // Swing frames become sneak frames once no target lies within 30 at 21 pixels
                    // ahead; the player stays in 9, and an enemy moves on.
                    if (!this.level.isTargetNear(this.facingLeft ? (this.posX - 21) : (this.posX + 21), this.posY, 30, true) && (this.frames == swingLeftFrames || this.frames == swingRightFrames)) {
                        this.frames = this.facingLeft ? sneakLeftFrames : sneakRightFrames;
                        if (!this.isEnemy) {
                            return;
                        }
                        this.advanceState();
                    }
                    break;
                }
                this.setState(26);
                return;
            }
            case 10: {
                if (this.level.isBouncerAt(this.posX, this.posY)) {
                    this.setState(20);
                    return;
                }
                // The actor stays while a target is near, 6 pixels ahead; otherwise state 10 ends.
                if (this.level.isTargetNear(this.facingLeft ? (this.posX - 6) : (this.posX + 6), this.posY, 30, false)) break;
                if (this.isEnemy) {
                    this.advanceState();
                    return;
                }
                this.setState(this.isHolding() ? 28 : 1);
                return;
            }
            case 15: {
                this.posY -= 6;
                if (this.isEnemy) {
                    // Climbing down past baseY ends an enemy's run: posY becomes 0 and
                    // advanceState's state-15 case returns it to state 0 with full energy.
                    if (this.posY <= this.baseY) {
                        this.posY = 0;
                        this.advanceState();
                        return;
                    }
                    break;
                }
                // Player: clamp to targetY and hang (14).
                if (this.posY <= this.targetY) {
                    this.posY = this.targetY;
                    this.setState(14);
                    return;
                }
                break;
            }
            case 13: {
                // Rises 6 per tick and is clamped exactly at targetY.
                this.posY += 6;
                if (this.posY >= this.targetY) {
                    this.posY = this.targetY;
                    if (this.isEnemy) {
                        this.advanceState();
                        return;
                    }
                    this.setState(14);
                    return;
                }
                break;
            }
            case 22: {
                this.posX -= 4;
                if (this.posX <= this.minX) {
                    this.posX = this.minX;
                    if (!this.isEnemy) {
                        this.setState(1);
                        return;
                    }
                    this.advanceState();
                    return;
                }
                if (this.noCollide || !this.level.isBouncerAt(this.posX, this.posY)) break;
                // Hitting a bouncer while carrying drops the item (state 1) and bounces (20).
                this.heldItem.setState(1);
                this.setState(20);
                return;
            }
            case 23: {
                this.posX -= 4;
                if (this.posX < this.minX) {
                    this.posX = this.minX;
                    // The flinch ends at minX with the fall state (24).
                    this.setState(24);
                    return;
                }
                break;
            }
            case 24: {
                // Falls 15 per tick and becomes inactive once posY reaches 0 or below.
                this.posY -= 15;
                if (this.posY <= 0) {
                    this.setState(0);
                    return;
                }
                break;
            }
            case 29: {
                this.posX -= 4;
                // Dash states force the facing as well as moving.
                this.facingLeft = true;
                if (this.posX < this.minX) {
                    this.posX = this.minX;
                    this.setState(28);
                    return;
                } else {
                    if (this.noCollide || !this.level.isBouncerAt(this.posX, this.posY)) break;
                    this.heldItem.setState(1);
                    this.setState(20);
                    return;
                }
            }
            case 30: {
                this.posX += 4;
                this.facingLeft = false;
                if (this.posX > this.maxX) {
                    this.posX = this.maxX;
                    this.setState(28);
                    return;
                } else {
                    if (this.noCollide || !this.level.isBouncerAt(this.posX, this.posY)) break;
                    this.heldItem.setState(1);
                    this.setState(20);
                    return;
                }
            }
            case 27: {
                // Jump arc: velocities 10, 5, 0, -5, -10 move posY by a net 0 over five ticks. The
                // fifth tick drops velocityY to -15, which lands the actor in idle or carrying
                // idle.
                this.posY += this.velocityY;
                this.velocityY -= 5;
                if (this.velocityY >= -10) break;
                this.setState(this.isHolding() ? 28 : 1);
                break;
            }
            case 28: {
                // Carrying idle still checks for bouncers.
                if (this.noCollide || !this.level.isBouncerAt(this.posX, this.posY)) break;
                this.heldItem.setState(1);
                this.setState(20);
                return;
            }
        }
    }

    /**
     * Ignores a request for the current state. Otherwise it installs frames and frameDuration,
     * then sets state and resets frameIndex to 0; inside the cases this.state still holds the
     * previous state.
     */
    public final void setState(int parm) {
        if (parm == this.state) return;

        this.stateChanged = false;
        switch (parm) {
            case 0: {
                break;
            }
            case 27: {
                // Falls through into case 1, so a jump uses the idle frames with upward speed 10.
                this.velocityY = 10;
            }
            case 1: {
                this.stateChanged = true;
                this.frames = this.facingLeft ? idleFramesLeft : idleFramesRight;
                this.frameDuration = 27;
                break;
            }
            case 2: {
                this.moveMode = 5;
                this.frames = stunFrames;
                this.frameDuration = 4;
                break;
            }
            case 3: {
                this.stateChanged = true;
                this.facingLeft = true;
                this.frames = runLeftFrames;
                this.frameDuration = 6;
                break;
            }
            case 4: {
                this.stateChanged = true;
                this.facingLeft = false;
                this.frames = runRightFrames;
                this.frameDuration = 6;
                break;
            }
            case 5: {
                // Centres posX in its column before the row change.
                this.snapToColumn();
                this.frames = landFrames;
                this.frameDuration = 6;
                break;
            }
            case 6: {
                this.posY += 41;
                // Faces left beyond column 3: posX 200 gives (200 - 40) / 32 = 5, which is greater
                // than 3.
                this.facingLeft = (this.posX - 40) / 32 > 3;
                this.frames = pivotForwardFrames;
                this.frameDuration = 6;
                break;
            }
            case 7: {
                this.snapToColumn();
                this.frames = dropFrames;
                this.frameDuration = 6;
                break;
            }
            case 8: {
                this.posY -= 41;
                this.facingLeft = (this.posX - 40) / 32 > 3;
                this.frames = pivotBackFrames;
                this.frameDuration = 6;
                break;
            }
            case 9: {
                this.stateChanged = true;
                // Swing frames when an obstacle lies 21 pixels ahead, sneak frames otherwise. An
                // enemy with nothing there runs left instead, and the early return keeps state at
                // 3.
                if (this.level.obstacleAt(this.facingLeft ? (this.posX - 21) : (this.posX + 21), this.posY) <= 0) {
                    if (this.isEnemy) {
                        this.setState(3);
                        return;
                    }
                    this.frames = this.facingLeft ? sneakLeftFrames : sneakRightFrames;
                } else {
                    this.frames = this.facingLeft ? swingLeftFrames : swingRightFrames;
                }
                // frameDuration 2 matches the two-frame arrays, and pulsePeriod 3 matches the
                // three slash frames.
                this.frameDuration = 2;
                this.pulseIndex = 0;
                this.pulsePeriod = 3;
                break;
            }
            case 10: {
                this.stateChanged = true;
                this.frames = this.facingLeft ? jumpLeftFrames : jumpRightFrames;
                this.frameDuration = 5;
                break;
            }
            case 11: {
                this.moveMode = 0;
                if (this.isEnemy) {
                    // Falls through into 25, so dying shares the recover animation and the row
                    // snap.
                    this.level.showMessage(129);
                }
            }
            case 25: {
                // Snaps posY down to the row grid: with baseY 20 and posY 100, (80 / 41) * 41 + 20
                // = 61.
                this.posY = (this.posY - this.baseY) / 41 * 41 + this.baseY;
                // this.state is still the old state here, so the item is dropped only when coming
                // from 22.
                if (this.state == 22) {
                    this.heldItem.setState(1);
                }
                this.frames = this.facingLeft ? recoverLeftFrames : recoverRightFrames;
                this.frameDuration = 8;
                break;
            }
            case 12: {
                // Keeps the previous frames and duration, and drops the held item when leaving an
                // attack state.
                if (this.isAttackState(this.state) && this.heldItem != null) {
                    this.heldItem.setState(1);
                }
                shakeOffset = -30;
                break;
            }
            case 14: {
                this.stateChanged = true;
                // Hanging and climbing pin posX to 20.
                this.posX = 20;
                this.frames = hangFrames;
                this.frameDuration = 1;
                break;
            }
            case 13: {
                this.stateChanged = true;
                if (this.isEnemy) {
                    this.posY = this.baseY;
                }
                this.posX = 20;
                this.frames = hangFrames;
                this.frameDuration = 2;
                break;
            }
            case 15: {
                this.stateChanged = true;
                this.posX = 20;
                this.frames = hangFrames;
                this.frameDuration = 2;
                break;
            }
            case 16: {
                this.facingLeft = false;
                // The pull-up moves 45 pixels right and 5 down and faces right.
                this.posX += 45;
                this.posY -= 5;
                this.frames = pullUpFrames;
                this.frameDuration = 7;
                break;
            }
            case 17: {
                this.moveMode = 0;
                this.posX = 20;
                this.frames = fallbackFrames;
                this.frameDuration = 4;
                break;
            }
            case 18: {
                this.frames = hurtFrames;
                this.frameDuration = 6;
                break;
            }
            case 20: {
                // A bounce snaps to the column centre and drops one row.
                this.snapToColumn();
                this.posY -= 41;
                this.frames = bounceFrames;
                this.frameDuration = 6;
                break;
            }
            case 21: {
                this.stateChanged = true;
                this.frames = deflectFrames;
                this.frameDuration = 5;
                break;
            }
            case 22: {
                this.stateChanged = true;
                this.facingLeft = true;
                this.frames = knockbackFrames;
                this.frameDuration = 6;
                break;
            }
            case 23: {
                this.facingLeft = true;
                this.frames = flinchFrames;
                this.frameDuration = 6;
                break;
            }
            case 24: {
                // The fall starts at posX 10.
                this.posX = 10;
                this.posY += 5;
                this.frames = fallDownFrames;
                this.frameDuration = 2;
                break;
            }
            case 26: {
                this.stateChanged = true;
                this.frames = this.facingLeft ? deathLeftFrames : deathRightFrames;
                this.frameDuration = 1;
                break;
            }
            case 28: {
                this.stateChanged = true;
                this.frames = this.facingLeft ? blockLeftFrames : blockRightFrames;
                this.frameDuration = 27;
                break;
            }
            case 29: {
                this.stateChanged = true;
                this.facingLeft = true;
                this.frames = dashLeftFrames;
                this.frameDuration = 6;
                break;
            }
            case 30: {
                this.stateChanged = true;
                this.facingLeft = false;
                this.frames = dashRightFrames;
                this.frameDuration = 6;
            }
        }
        // Assigned last, so a nested setState call that returns early, as in case 9, keeps its own
        // state.
        this.state = parm;
        this.frameIndex = 0;
    }

    // called by update
    private void advanceState() {

        // Chooses the next state when the current one ends. Case 21 falls into 9/10, and case 15
        // writes state directly, bypassing setState, so frames and frameIndex keep their old
        // values.
        switch (this.state) {
            case 17:
            case 18:
            case 19: {
                this.setState(15);
                return;
            }
            case 21: {
                // Once a wall break finishes, no further break is allowed until the state-15
                // reset.
                this.canGrab = false;
            }
            case 9:
            case 10: {
                // In mode 6 the enemy keeps slashing while on the marker's row.
                if (this.moveMode == 6 && this.level.marker != null) {
                    int row = Level.rowOf(this.posY);
                    if (row == Level.rowOf(this.level.marker.y)) {
                        this.setState(9);
                        return;
                    }
                }
                if (this.tryAttack()) break;
                // When canAdvance refuses the row, the enemy retreats left.
                if (!this.level.canAdvance(Level.rowOf(this.posY), this.energy, this.canGrab)) {
                    this.setState(3);
                    return;
                }
                if (this.tryAttack()) break;
                this.setState(this.facingLeft ? 3 : 4);
                return;
            }
            case 2: {
                // From the stun state the enemy stays while an obstacle of 2 or more is 6 pixels
                // to the left, or while an attack starts; otherwise it runs left.
                if (this.level.obstacleAt(this.posX - 6, this.posY) >= 2 || this.tryAttack()) break;
                this.setState(3);
                return;
            }
            case 3: 
            case 22: {
                // At the left end, mode 6 always turns right, mode 4 turns right if canAdvance
                // allows, and other modes drop back (17).
                if (this.moveMode == 6) {
                    this.setState(4);
                    return;
                }
                if (this.moveMode == 4 && this.level.canAdvance(Level.rowOf(this.posY), this.energy, this.canGrab)) {
                    this.setState(4);
                    return;
                }
                this.setState(17);
                return;
            }
            case 16: {
                // After a pull-up, noCollide or canAdvance sends the actor right; otherwise it
                // goes back down.
                if (this.noCollide || this.level.canAdvance(Level.rowOf(this.posY), this.energy, this.canGrab)) {
                    this.setState(4);
                    return;
                } else {
                    this.setState(17);
                }
                return;
            }
            case 20: {
                this.moveMode = 5;
                this.setState(3);
                return;
            }
            case 25: 
            case 26: {
                this.setState(3);
                return;
            }
            case 15: {
                this.energy = 100;
                this.canGrab = true;
                this.state = 0;
                this.moveMode = 0;
                break;
            }
            case 23: {
                this.setState(24);
                return;
            }
            case 4: {
                if (this.moveMode == 6) {
                    int row = Level.rowOf(this.posY);
                    // Mode 6 at the right end. If firstRowOnly is false, it turns left when
                    // canAdvance holds for the row and climbs (5) otherwise. If firstRowOnly is
                    // true, it turns left only when canAdvance holds for row 1; otherwise it stays
                    // in state 4.
                    if (this.level.canAdvance(row, this.energy, this.canGrab) || Level.firstRowOnly) {
                        if (this.level.canAdvance(1, this.energy, this.canGrab) || !Level.firstRowOnly) {
                            this.setState(3);
                        }
                    } else {
                        this.setState(5);
                    }
                    return;
                }
                if (this.moveMode == 3) {
                    // Mode 3 pushes the partner into the flinch (23) and this actor into knockback
                    // (22).
                    this.target.setState(23);
                    this.setState(22);
                    return;
                }
                this.setState(3);
                return;
            }
            case 1: {
                if (this.moveMode != 6 || this.level.marker == null) break;
                int row = Level.rowOf(this.posY);
                if (row != Level.rowOf(this.level.marker.y)) break;
                this.setState(9);
                return;
            }
            case 13: {
                // After climbing, modes 4 and 3 pull up, mode 1 triggers the row (18) and mode 2
                // goes to 19; any other mode leaves the state unchanged.
                if (this.moveMode == 4 || this.moveMode == 3) {
                    this.setState(16);
                    return;
                }
                if (this.moveMode == 1) {
                    this.setState(18);
                    return;
                }
                if (this.moveMode != 2) break;
                this.setState(19);
                break;
            }
        }
    }

    private void takeDamage() {
        // Ignored while blinking, inactive, or already in a hit, fall, flinch, dying or stun
        // state.
        if (this.stunTimer == 0 && this.state != 0 && this.state != 11 && this.state != 23 && this.state != 24 && this.state != 17 && this.state != 25 && this.state != 2) {
            if ((this.state == 22 || this.state == 29 || this.state == 30 || this.state == 28 || this.isHolding())) {
                if (!this.isEnemy) {
                    // The player drops the item onto its row grid, using the same formula as
                    // setState(25).
                    this.heldItem.posY = (this.posY - this.baseY) / 41 * 41 + this.baseY;
                }
                this.heldItem.setState(1);
            }
            // Pre-decrement: 3 lives become 2 and give recover (25), while 1 life becomes 0 and
            // gives death (11).
            this.setState(--this.lives > 0 ? 25 : 11);
            this.say(172);
        }
    }

    public final void renderLives(GameGraphics graphics) {
        // Draws one frame-75 icon per life, starting at x 1 and spaced by that frame's width.
        int atX = GameGraphics.frameWidth(75);
        for (int idx = 0; idx < this.lives; idx++){
            graphics.drawFrame(75, 1 + idx * atX, 1, 20);
        }
    }

    private void snapToColumn() {
        // Column centre: posX 105 gives (65 / 32) * 32 = 64, and 56 + 64 = 120, the middle of the
        // column starting at 104.
        this.posX = 56 + ((this.posX - 40) / 32 * 32);
    }

    private void rechargeIfSafe() {
        // A refill needs column 0, empty energy and a safe row.
        if (Level.columnOf(this.posX) == 0 && this.energy == 0 && this.level.isSafeRow(Level.rowOf(this.posY))) {
            this.energy = 100;
        }
    }

    public final boolean isIdleAndAlive() {
        // True for an inactive actor with lives left, such as an enemy still waiting for
        // beginCutscene2.
        if (this.state == 0 && this.lives > 0) {
            return true;
        }
        return false;
    }

    public final boolean isAliveNotStunned() {
        if (this.state != 2 && this.lives > 0) {
            return true;
        }
        return false;
    }

    private void say(int key) {
        if (!this.isEnemy) {
            // Each message restarts the 2000 countdown and replaces any text already shown.
            this.cooldown = 2000;
            this.speechBubble.showText(Strings.get(key));
        }
    }

    private void tickCooldown() {
        if (!this.isEnemy && this.cooldown > 0) {
            this.cooldown -= GameCanvas.instance.frameDelta;
            if (this.cooldown < 0) {
                // Once the countdown drops below 0 it restarts at 2000 while reserveLives is
                // positive, so the bubble stays up.
                if (this.reserveLives > 0) {
                    this.cooldown = 2000;
                } else {
                    this.cooldown = 0;
                }
            }
        }
    }

    public final void renderSpeech(GameGraphics graphics, int screenX, int screenY) {
        if (!this.isEnemy && this.cooldown > 0) {
            if (this.state == 24) {
                return;
            }
            int drawX = this.posX - screenX;
            int atX = drawX;
            // The bubble is drawn above the sprite, offset by the height of frame 127.
            int drawY = screenY - this.posY - GameGraphics.frameHeight(127);
            int atY = drawY;
            this.speechBubble.paintAt(graphics, atX, atY);
        }
        return;
    }

    private boolean isAttackState(int stateID) {
        // Attack states are the carrying states 22, 28, 29 and 30, plus state 9 only while
        // holding.
        if (stateID == 22 || stateID == 29 || stateID == 30 || stateID == 28 || stateID == 9 && this.isHolding()) {
            return true;
        }
        return false;
    }
}
