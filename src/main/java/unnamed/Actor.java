/*
 * Runs one animated actor on the level grid as a state machine driven by the integer field state,
 * where 0 means inactive and skips input, drawing and updates. Key handlers and stopMoving choose
 * the next state through setState, which also resets the animation frame and picks the frame array
 * and its length. update runs once per tick: it advances timers and the frame, applies hazard
 * checks, runs actions when an animation wraps to frame 0, then moves the actor for its current
 * state. Player actors follow a chain started by transition, where onTransitionEnd picks each next
 * state from moveState. Non-player actors carry a Balloon whose text stays visible while timer
 * counts down.
 */
package unnamed;

public final class Actor {
    // An animated character moving over the level grid

    public boolean releasePending;
    public boolean frameChanged;
    /**
     * Gates the player's floor-gap step in tryGrabBlock and is passed to canDigPatch; it is
     * cleared when state 21 ends and set again when state 15 ends.
     */
    public boolean canRespawn;
    /**
     * A ghost skips the hazard checks in update and the crop checks in the walking and kicking
     * states.
     */
    public boolean isGhost;
    public boolean facingLeft;
    public boolean isPlayer;

    /**
     * X at which the player's rightward walk in state 4 stops and hands control to
     * onTransitionEnd; set by transition.
     */
    public int stopX;
    /**
     * Destination y for the vertical moves in states 13 and 15, set by transition or by processKey
     * as 28 + row * 41.
     */
    public int targetY;
    /**
     * Lower y bound: the player's state 15 rise ends here, and row snapping in setState and
     * loseLife counts rows of 41 from this value.
     */
    public int minY;
    /**
     * Horizontal clamps for every sideways move in update.
     */
    public int minX;
    public int maxX;

    public Game level;
    public Balloon bubble;
    /**
     * Block taken by tryGrabBlock; the actor counts as holding it only while the block's own state
     * is 12.
     */
    public Walker attachedBlock;
    /**
     * Actor that is put into state 23 when the player's state 4 ends under move type 3.
     */
    public Actor partner;

    /**
     * Current frame array; draw and drawBody compare it by identity to decide which of the two
     * methods draws it.
     */
    public int frames[];
    /**
     * frameIndex wraps modulo this value, so it must not exceed the length of frames; setState
     * sets both together, for example 27 for the 27-entry idle arrays.
     */
    public int frameLength;
    public int frameIndex;
    /**
     * blinkIndex cycles through 0 to blinkLength - 1 only in state 9 and indexes the 3-entry
     * charge arrays.
     */
    public int blinkIndex;
    public int blinkLength;

    public int ageTicks;
    /**
     * Vertical step added to posY each tick in state 27; it starts at 10 and drops by 5 per tick.
     */
    public int fallSpeed;
    public int state;
    /**
     * Move type chosen by transition and read by onTransitionEnd; in states 3 and 4, values 4 and
     * 6 also try tryGrabBlock on every step.
     */
    public int moveState;
    public int lives;
    /**
     * 0 means the actor can be hurt; any other value counts up each tick and returns to 0 after
     * passing 30, and odd values hide the actor, so it flashes.
     */
    public int invulnTimer;
    /**
     * Hit effect age: counts up from 1 each tick and resets to 0 after 15; draw picks the effect
     * frame from it.
     */
    public int hitTimer;
    public int hitX;
    public int hitY;
    public int posX;
    public int posY;
    /**
     * Speech bubble countdown, reduced by the game's frameDelta; showMessage sets it to 2000 and
     * drawSpeechBubble draws only while it is positive.
     */
    public int timer;
    /**
     * While positive, tickTimer restarts the bubble countdown at 2000 when it runs out instead of
     * ending it.
     */
    public int extraLives = 0;
    /**
     * Static, so it is shared by all actors and only the first non-player to reach floor row 1
     * shows message 174.
     */
    public static boolean firstWarningShown = false;
    /**
     * Ranges 0 to 100; state 9 spends one unit per tick, and refillEnergy or the end of state 15
     * restores it to 100.
     */
    public int energy;
    /**
     * Set to 300 when a non-player enters state 9 from tryGrabBlock; update lowers it by
     * frameDelta and holds it at 0.
     */
    public int countdown;
    public boolean hitFacingLeft;
    /**
     * Static; each draw call overwrites it, so it holds the x of the last actor drawn.
     */
    public static int lastPosX;
    /**
     * Static; set to -30 whenever an actor enters state 12.
     */
    public static int shakeOffset;
    /**
     * Frame tables: each entry is passed to drawSprite as the image to draw, and each array is
     * paired in setState with a frameLength no larger than its size.
     */
    public static int[] idleLeftFrames = {280, 280, 280, 280, 280, 280, 280, 280, 280, 280, 281, 281, 281, 281, 281, 280, 280, 280, 280, 280, 281, 282, 281, 282, 281, 282, 281};
    public static int[] idleRightFrames = {187, 187, 187, 187, 187, 187, 187, 187, 187, 187, 188, 188, 188, 188, 188, 187, 187, 187, 187, 187, 188, 189, 188, 189, 188, 189, 188};
    public static int[] activeLeftFrames = {274, 275, 276, 277, 278, 279};
    public static int[] activeRightFrames = {157, 158, 159, 160, 161, 162};
    public static int[] blockSnapLeftFrames = {169, 170, 171, 172, 173, 174};
    public static int[] blockSnapRightFrames = {163, 164, 165, 166, 167, 168};
    public static int[] climbDownLeftFrames = {181, 182, 183, 184, 185, 186};
    public static int[] climbDownRightFrames = {175, 176, 177, 178, 179, 180};
    public static int[] turnLeftFrames = {283, 284};
    public static int[] turnRightFrames = {190, 191};
    public static int[] fallWarnLeftFrames = {285, 286};
    public static int[] fallWarnRightFrames = {192, 193};
    /**
     * Indexed by blinkIndex rather than frameIndex, so their size of 3 matches blinkLength.
     */
    public static int[] chargeLeftFrames = {490, 491, 492};
    public static int[] chargeRightFrames = {487, 488, 489};
    public static int[] fallSquashLeftFrames = {287, 288, 289, 290, 291, 292, 293, 294};
    public static int[] fallSquashRightFrames = {194, 195, 196, 197, 198, 199, 200, 201};
    public static int[] wakeFrames = {216, 217};
    public static int[] flickFrames = {218, 219, 220, 221, 222, 223, 224};
    public static int[] bounceLeftFrames = {225, 226, 227, 228};
    public static int[] bounceRightFrames = {229, 230, 231, 230, 229, 232};
    public static int[] spinLeftFrames = {237, 238, 239, 240, 241, 242};
    public static int[] spinRightFrames = {243, 244, 245, 246, 247};
    public static int[] runLeftFrames = {274, 275, 276, 277, 278, 279};
    public static int[] wiggleLeftFrames = {280, 280, 280, 280, 280, 280, 280, 280, 280, 280, 281, 281, 281, 281, 281, 280, 280, 280, 280, 280, 281, 282, 281, 282, 281, 282, 281};
    public static int[] wiggleRightFrames = {187, 187, 187, 187, 187, 187, 187, 187, 187, 187, 188, 188, 188, 188, 188, 187, 187, 187, 187, 187, 188, 189, 188, 189, 188, 189, 188};
    public static int[] kickLeftFrames = {274, 275, 276, 277, 278, 279};
    public static int[] kickRightFrames = {157, 158, 159, 160, 161, 162};
    public static int[] fallLeftFrames = {301, 302, 303, 304, 305, 306};
    public static int[] fallRightFrames = {240, 238};
    public static int[] brakeLeftFrames = {260, 261, 262, 262, 262};
    public static int[] brakeRightFrames = {307, 308, 309, 309, 309};
    public static int[] jumpRightFrames = {263, 264, 265, 264};
    public static int[] jumpLeftFrames = {310};
    public static int[] bumpRightFrames = {266};
    /**
     * Seven entries, matching the capped index 0 to 6 that draw derives from hitTimer.
     */
    public static int[] hitLeftEffects = {311, 312, 313, 314, 315, 316, 317};
    public static int[] hitRightEffects = {267, 268, 269, 270, 271, 272, 273};

    /**
     * Non-player actors start at (theMinX, theMinY) in state 1; the player stays in state 0 until
     * transition runs. Non-player lives depend on level difficulty: 9 at 0, 6 at 1, 3
     * otherwise.
     */
    public Actor(Game theGame, boolean theIsPlayer, boolean theIsGhost,
                 int theMinX, int theMinY, int theMaxX, int theStartY) {
        this.level = theGame;
        this.isPlayer = theIsPlayer;
        this.isGhost = theIsGhost;
        this.invulnTimer = 0;
        // Players start with 2 lives, so the first loss leads to state 25 and the second to state
        // 11.
        if (theIsPlayer) {
            this.lives = 2;
        } else {
            if (this.level.difficulty == 0) {
                this.lives = 9;
            } else if (this.level.difficulty == 1) {
                this.lives = 6;
            } else {
                this.lives = 3;
            }
        }
        this.energy = 100;
        this.canRespawn = true;
        this.minX = theMinX;
        this.minY = theMinY;
        this.maxX = theMaxX;
        this.facingLeft = false;
        this.moveState = 0;
        this.state = 0;
        this.releasePending = false;
        // state was just set to 0, so setState(1) is not a no-op and does set up the idle frames.
        if (!theIsPlayer) {
            this.posX = theMinX;
            this.posY = theMinY;
            setState(1);
        }
        this.bubble = null;
        if (!theIsPlayer) {
            // Only non-players get a Balloon; showMessage and drawSpeechBubble return early for
            // players, so the player's null bubble is not touched.
            this.bubble = new Balloon(0);
        }
        // For the player this call has no effect, since showMessage only acts for non-players.
        showMessage(171);
    }

    /**
     * Maps a pressed key to a state change; nothing happens while state is 0. row is taken from
     * posY + 20 and compared with the level's rowCount.
     */
    public final void processKey(int key) {
        if (this.state != 0) {
            int row = Game.rowDown(this.posY + 20);
            int frontTile;
            // A non-player walking, idle or holding a block switches to state 10 when the corn
            // code 6 px ahead is 1, before the key is handled, so the checks below already see
            // state 10.
            if (!this.isPlayer && (this.state == 1 || this.state == 3 || this.state == 4 || isAirborneState(this.state))) {
                int aheadX = this.facingLeft ? this.posX - 6 : this.posX + 6;
                frontTile = this.level.getCornCode(aheadX, this.posY);
                if (frontTile == 1) {
                    setState(10);
                }
            }
            // Fire tries to grab or charge from the ground states; in state 14 it leaves through
            // state 16 unless row has reached rowCount.
            if (Keys.isFire(key)) {
                if (this.state == 1 || this.state == 3 || this.state == 4 || this.state == 10 || isAirborneState(this.state)) {
                    tryGrabBlock();
                } else if (this.state == 14 && row < this.level.rowCount) {
                    setState(16);
                }
            } else if (Keys.isLeft(key)) {
                // Left starts walking from idle, walking right or braking; from holding or kicking
                // it starts the left kick.
                if (this.state == 1 || this.state == 4 || this.state == 10) {
                    setState(3);
                } else if (this.state == 29 || this.state == 28 || this.state == 10) {
                    setState(29);
                }
            } else if (Keys.isRight(key)) {
                // Right mirrors left, except that in state 14 it leaves through state 16 while row
                // is below rowCount.
                if (this.state == 1 || this.state == 3 || this.state == 10) {
                    setState(4);
                } else if (this.state == 14) {
                    if (row < this.level.rowCount) {
                        setState(16);
                    }
                } else if (this.state == 30 || this.state == 28 || this.state == 10) {
                    setState(30);
                }
            } else if (Keys.isDown(key)) {
                // Down goes to state 5 on cell code 29 if a row lies below, or on the last row
                // only when on foot; otherwise it starts the hop of state 27.
                if (this.state == 1 || this.state == 3 || this.state == 4 || isAirborneState(this.state)) {
                    frontTile = this.level.getCellCode(this.posX, this.posY);
                    if (frontTile == 29 && (row < this.level.rowCount - 1 || (row == this.level.rowCount - 1 && !isAirborneState(this.state)))) {
                        setState(5);
                    } else {
                        setState(27);
                    }
                } else if (this.state == 14) {
                    // In state 14, down targets the next row: from row 2, targetY = 28 + 3 * 41 =
                    // 151.
                    if (row < this.level.rowCount - 1) {
                        this.targetY = 28 + ((row + 1) * 41);
                        setState(13);
                    }
                }
            } else if (Keys.isUp(key)) {
                if (this.state == 14) {
                    if (row > 0) {
                        // Up targets the row above: from row 3, targetY = 28 + 2 * 41 = 110; at
                        // row 0 it leaves through state 16 instead.
                        this.targetY = 28 + ((row - 1) * 41);
                        setState(15);
                    } else {
                        setState(16);
                    }
                } else if (this.state == 1 || this.state == 3 || this.state == 4 || isAirborneState(this.state)) {
                    // True only when row equals rowCount and posX / 32 is 7, that is posX from 224
                    // to 255.
                    boolean groundListening = row == this.level.rowCount && this.posX / 32 == 7;
                    frontTile = this.level.getCellCode(this.posX, this.posY);
                    if (frontTile == 28 || groundListening) {
                        setState(7);
                    }
                }
            }
        }
    }

    /**
     * Walking, charging, braking and block-holding states come to rest: those that count as
     * holding return to 28, the others to 1. The test reads the current state before setState
     * changes it.
     */
    public final void stopMoving() {
        if (this.state == 9 || this.state == 10 || this.state == 3 || this.state == 4 || isAirborneState(this.state)) {
            setState(isAirborneState(this.state) ? 28 : 1);
        }
    }

    /**
     * A non-null attachedBlock whose state is not 12 counts as not held.
     */
    private boolean isAttachedToBlock() {
        if (this.attachedBlock != null && this.attachedBlock.state == 12) {
            return true;
        }
        return false;
    }

    /**
     * Releasing the key that drives the current move ends it; nothing happens in state 0.
     */
    public final void releaseKey(int key) {
        if (this.state != 0) {
            if (this.state == 9 && Keys.isFire(key)) {
                this.releasePending = true;
            }
            // This also matches state 9 on fire, so a fire release leaves state 9 at once, going
            // to 28 while a block is held and otherwise to 1.
            if ((this.state == 9 && Keys.isFire(key)) || (this.state == 3 && Keys.isLeft(key)) || (this.state == 4 && Keys.isRight(key)) || (this.state == 10 && Keys.isFire(key))) {
                setState(isAttachedToBlock() ? 28 : 1);
            }
            // Releasing the kick direction drops back to the holding state 28.
            if ((this.state == 29 && Keys.isLeft(key)) || (this.state == 30 && Keys.isRight(key))) {
                setState(28);
            }
        }
    }

    /**
     * Draws the actor relative to the camera; nothing is drawn in state 0 or while invulnTimer is
     * odd, which makes the actor flash.
     */
    public final void draw(Graphics g, int cameraOffsetX, int cameraOffsetY) {
        if (this.state != 0 && (this.invulnTimer & 1) == 0) {
            int sx = this.posX - cameraOffsetX;
            // Screen y is cameraOffsetY - posY, so a larger posY is drawn higher on screen.
            int sy = cameraOffsetY - this.posY;
            lastPosX = this.posX;
            // The charge overlay appears in state 9 while energy remains, 6 px to the facing side
            // and 16 px above the body.
            if (this.state == 9 && this.energy != 0) {
                if (this.facingLeft) {
                    g.drawSprite(chargeLeftFrames[this.blinkIndex], sx - 6, sy - 16, 10);
                } else {
                    g.drawSprite(chargeRightFrames[this.blinkIndex], sx + 6, sy - 16, 6);
                }
            }
            if (this.isPlayer) {
                g.palette = 0xffffffff;
            } else {
                g.palette = 49;
            }
            // The snap and climb arrays are drawn by drawBody instead, so each frame is drawn by
            // exactly one of the two methods.
            if (this.frames != blockSnapLeftFrames && this.frames != blockSnapRightFrames && this.frames != climbDownLeftFrames && this.frames != climbDownRightFrames) {
                g.drawSprite(this.frames[this.frameIndex], sx, sy, 3);
            }
            if (this.state == 9) {
                // Bar height (energy + 8) * 9 / 100 in whole pixels: energy 100 gives 9, 50 gives
                // 5, 4 gives 1, 1 gives 0.
                int h = ((this.energy + 9) - 1) * 9;
                h /= 100;
                g.backColor = 16711680;
                g.paintMode = 1;
                int xOffset = this.facingLeft ? -11 : 8;
                // The bar sits 11 px left or 8 px right of the actor, and its base shifts by one
                // pixel on odd frames.
                g.fillRect((sx + xOffset), ((sy + (this.frameIndex & 1)) - 6) - h, 3, h);
            }
            if (this.hitTimer != 0) {
                // Effect frame is hitTimer - 1 for hitTimer 1 to 6 and stays at 6 from 7 to 15,
                // drawn where the hit was recorded.
                int fi = this.hitTimer < 7 ? this.hitTimer - 1 : 6;
                g.drawSprite(this.hitFacingLeft ? hitLeftEffects[fi] : hitRightEffects[fi], this.hitX - cameraOffsetX, cameraOffsetY - this.hitY, 3);
            }
        }
    }

    /**
     * The key and value do not affect the result: a visible actor in state 2 shows message 228,
     * and nothing else happens.
     */
    public final void onActionKey(int key, int value) {
        if (this.state != 0) {
            boolean visible = (this.invulnTimer & 1) == 0;
            if (visible != false && this.state == 2) {
                showMessage(228);
            }
        }
    }

    /**
     * Counterpart of draw for the four snap and climb arrays, with the same visibility and palette
     * rules.
     */
    public final void drawBody(Graphics g, int cameraOffsetX, int cameraOffsetY) {
        if (this.state != 0 && (this.invulnTimer & 1) == 0 && (this.frames == blockSnapLeftFrames || this.frames == blockSnapRightFrames || this.frames == climbDownLeftFrames || this.frames == climbDownRightFrames)) {
            int sx = this.posX - cameraOffsetX;
            int sy = cameraOffsetY - this.posY;
            if (this.isPlayer) {
                g.palette = 0xffffffff;
            } else {
                g.palette = 49;
            }
            g.drawSprite(this.frames[this.frameIndex], sx, sy, 3);
        }
    }

    /**
     * Tries to start an action toward the facing side and returns true when a state was entered: a
     * floor-gap step, a charge, or taking the block at the actor's position.
     */
    private boolean tryGrabBlock() {
        int aheadCol = Game.columnDown(this.posX + (this.facingLeft ? -5 : 5));
        // A player still allowed to respawn, with no floor in the column 5 px ahead, snaps to that
        // column edge and enters state 21.
        if (this.isPlayer && this.canRespawn && this.level.floorAt(aheadCol, Game.rowDown(this.posY)) <= 0) {
            if (this.facingLeft) {
                // Facing left, x goes to 5 px inside the left edge of the current column: posX 110
                // gives 40 + 64 + 5 = 109.
                this.posX = 40 + ((this.posX - 40) / 32 * 32) + 5;
            } else {
                this.posX = 40 + (aheadCol * 32) - 5;
            }
            setState(21);
            return true;
        }
        Walker block = this.level.blockAt(this.posX, this.posY);
        int aheadX = this.facingLeft ? this.posX - 6 : this.posX + 6;
        int frontTile = this.level.getCornCode(aheadX, this.posY);
        // The block is taken only by a non-player not yet holding one, with corn code -1 ahead and
        // a block present; every other case ends here.
        if (frontTile != -1 || block == null || this.isPlayer || isAttachedToBlock()) {
            if (!this.isPlayer) {
                // A non-player charges with countdown 300 while energy remains; with none left it
                // only hops in state 27 and reports false.
                if (this.energy != 0) {
                    this.countdown = 300;
                    this.releasePending = false;
                    setState(9);
                    return true;
                }
                setState(27);
                return false;
            }
            // A player charges only when the corn code ahead is 2 or more; facing left with no
            // energy it goes to state 2 instead.
            if (frontTile >= 2) {
                setState(this.energy == 0 && this.facingLeft ? 2 : 9);
                return true;
            }
            return false;
        }
        // The block moves to the actor; state 12 on the block makes isAttachedToBlock true for a
        // non-player, whose own state becomes 28.
        this.attachedBlock = block;
        block.setPosition(this.posX, this.posY);
        block.setState(this.isPlayer ? 11 : 12);
        setState(this.isPlayer ? 22 : 28);
        showMessage(178);
        return true;
    }

    /**
     * Advances the actor by one tick: bubble timer and messages, then timers, animation end
     * actions and per-state movement, in that order.
     */
    public final void update() {
        boolean pathClear;
        tickTimer();
        // A non-player not holding a block shows message 179 while a block with corn code -1 ahead
        // is available to take.
        if (!this.isPlayer && !isAttachedToBlock()) {
            Walker block = this.level.blockAt(this.posX, this.posY);
            int aheadX = this.facingLeft ? this.posX - 6 : this.posX + 6;
            int frontTile = this.level.getCornCode(aheadX, this.posY);
            if (frontTile == -1 && block != null) {
                showMessage(179);
            }
        }
        // Same look-ahead as processKey, so idle or holding non-players start braking without a
        // key press.
        if (!this.isPlayer && (this.state == 1 || this.state == 28)) {
            int aheadX2 = this.facingLeft ? this.posX - 6 : this.posX + 6;
            int frontTile2 = this.level.getCornCode(aheadX2, this.posY);
            if (frontTile2 == 1) {
                setState(10);
            }
        }
        if (this.state != 0) {
            int col = Game.columnDown(this.posX);
            int row = Game.rowDown(this.posY);
            if (this.invulnTimer != 0) {
                this.invulnTimer++;
                if (this.invulnTimer > 30) {
                    this.invulnTimer = 0;
                }
            }
            // Hazards apply only to non-ghosts in columns 0 to 6. loseLife puts the actor in state
            // 25 or 11, which loseLife excludes, so at most one life goes per tick.
            if (!this.isGhost && col >= 0 && col < 7) {
                if (this.level.getCornCode(this.posX, this.posY) == 2) {
                    loseLife();
                }
                // Ordinary hazards are ignored during the hop of state 27, in state 11 and while
                // invulnerable; corn code 2 and spikes are not gated here.
                if (this.state != 27 && this.state != 11 && this.invulnTimer == 0 && this.level.hasHazard(this.posX, this.posY)) {
                    loseLife();
                }
                if (this.level.hasSpike(this.posX, this.posY)) {
                    loseLife();
                }
            }
            if (!this.isPlayer) {
                int floorRow = Game.rowDown(this.posY + 20);
                if (floorRow == 1 && !firstWarningShown) {
                    firstWarningShown = true;
                    showMessage(174);
                }
                // Below the last row the actor reports a cleared level; otherwise it warns when no
                // floor lies in the column 10 px ahead.
                if (floorRow >= this.level.rowCount) {
                    if (this.level.isCleared()) {
                        showMessage(176);
                    }
                } else {
                    int aheadX = this.facingLeft ? this.posX - 10 : this.posX + 10;
                    int ahead = Game.columnDown(aheadX);
                    if (this.level.floorAt(ahead, Game.rowDown(this.posY)) <= 0) {
                        showMessage(177);
                    }
                }
                this.countdown -= Game2.game.frameDelta;
                if (this.countdown < 0) {
                    this.countdown = 0;
                }
                // Ends a non-player's charge once fire was released and the countdown has run
                // down.
                if (this.state == 9 && this.releasePending && this.countdown <= 0) {
                    setState(1);
                }
                // While energy stays at 0 this runs every tick, showing a message and calling
                // tryWater for the current row.
                if (this.energy <= 0) {
                    if (floorRow >= this.level.rowCount) {
                        showMessage(175);
                    } else {
                        showMessage(173);
                    }
                    this.level.tryWater(row, true);
                }
            }
            // frameIndex returning to 0 marks a completed animation; with frameLength 1 this
            // happens every tick.
            this.frameIndex = (this.frameIndex + 1) % this.frameLength;
            this.ageTicks++;
            if (this.state == 9) {
                this.blinkIndex = (this.blinkIndex + 1) % this.blinkLength;
            }
            if (this.hitTimer != 0) {
                this.hitTimer++;
                if (this.hitTimer > 15) {
                    this.hitTimer = 0;
                }
            }
            // End-of-animation actions: non-players mostly return to state 1, while players hand
            // control to onTransitionEnd.
            if (this.frameIndex == 0) {
                switch (this.state) {
                    case 2:
                    case 16:
                        if (!this.isPlayer) {
                            setState(1);
                            break;
                        } else {
                            onTransitionEnd();
                            break;
                        }
                    case 5:
                        setState(6);
                        break;
                    case 6:
                    case 8:
                        setState(isAttachedToBlock() ? 28 : 1);
                        break;
                    case 7:
                        setState(8);
                        break;
                    // The actor is removed from the level, then, like states 12 and 24, held on
                    // its last frame.
                    case 11:
                        this.level.removeActor(this);
                    case 12:
                    case 24:
                        // Holding frameIndex at frameLength - 1 keeps the last frame on screen;
                        // the next tick wraps it to 0 and this case sets it back.
                        this.frameIndex = this.frameLength - 1;
                        break;
                    case 17:
                        if (this.isPlayer) {
                            onTransitionEnd();
                            break;
                        } else {
                            setState(14);
                            break;
                        }
                    case 18:
                        // The row is opened before onTransitionEnd moves the player on to state
                        // 15.
                        this.level.openBlock(row);
                        onTransitionEnd();
                        break;
                    case 20:
                        if (!this.isPlayer) {
                            setState(1);
                            break;
                        } else {
                            onTransitionEnd();
                            break;
                        }
                    case 21:
                        // Triggers the cell one column to the facing side of the actor's column.
                        this.level.trigger(col + (this.facingLeft ? -1 : 1), row);
                        onTransitionEnd();
                        break;
                    case 25:
                        // Ending the damage animation starts invulnerability, which lasts until
                        // invulnTimer passes 30.
                        this.invulnTimer = 1;
                        if (!this.isPlayer) {
                            setState(1);
                            break;
                        } else {
                            onTransitionEnd();
                            break;
                        }
                    case 26:
                        // Ending state 26 records a hit effect at the actor's current position and
                        // facing.
                        this.hitTimer = 1;
                        this.hitFacingLeft = this.facingLeft;
                        this.hitX = this.posX;
                        this.hitY = this.posY;
                        if (!this.isPlayer) {
                            setState(isAttachedToBlock() ? 28 : 1);
                            break;
                        } else {
                            onTransitionEnd();
                            break;
                        }
                }
            }
            // Per-state movement runs after the end actions above, so it acts on any state just
            // chosen there.
            switch (this.state) {
                case 1:
                    // Standing idle on a crop cell starts state 20; otherwise energy may refill at
                    // column 0.
                    if (this.level.hasCellCrop(this.posX, this.posY)) {
                        setState(20);
                        break;
                    } else {
                        refillEnergy();
                        break;
                    }
                case 3:
                    // 5 px per tick; a non-player stopped at minX goes to state 17 only on an edge
                    // row, while the player at minX ends its move.
                    this.posX -= 5;
                    if (this.posX < this.minX) {
                        this.posX = this.minX;
                        if (!this.isPlayer) {
                            if (this.level.isEdgeRow(this.posY)) {
                                setState(17);
                            }
                        } else {
                            onTransitionEnd();
                        }
                    } else if (!this.isGhost && this.level.hasCellCrop(this.posX, this.posY)) {
                        setState(20);
                    } else if (this.moveState == 4 || this.moveState == 6) {
                        tryGrabBlock();
                    }
                    refillEnergy();
                    break;
                case 4:
                    // X is clamped to maxX first; the player's stop at stopX is checked only when
                    // no crop cell interrupts.
                    this.posX += 5;
                    if (this.posX > this.maxX) {
                        this.posX = this.maxX;
                    }
                    if (!this.isGhost && this.level.hasCellCrop(this.posX, this.posY)) {
                        setState(20);
                        break;
                    } else {
                        // The player stops exactly at stopX, set by transition, and the
                        // scripted sequence moves on.
                        if (this.isPlayer && this.posX >= this.stopX) {
                            this.posX = this.stopX;
                            onTransitionEnd();
                        } else if (this.moveState == 4 || this.moveState == 6) {
                            tryGrabBlock();
                        }
                        break;
                    }
                case 9:
                    // Each tick costs one energy, so a full charge lasts 100 ticks before state 26
                    // takes over.
                    if (this.level.hasCellCrop(this.posX, this.posY)) {
                        setState(20);
                    } else if (this.energy == 0) {
                        setState(26);
                    } else {
                        this.energy--;
                        int checkX = this.facingLeft ? this.posX - 21 : this.posX + 21;
                        // When the path 21 px ahead is blocked while the fall-warning frames show,
                        // the frames switch to the turn pair and the player ends its move.
                        pathClear = this.level.clearPath(checkX, this.posY, 30, true);
                        if (!pathClear) {
                            if (this.frames == fallWarnLeftFrames || this.frames == fallWarnRightFrames) {
                                this.frames = this.facingLeft ? turnLeftFrames : turnRightFrames;
                                if (!this.isPlayer) {
                                    break;
                                } else {
                                    onTransitionEnd();
                                    break;
                                }
                            }
                        } else {
                            break;
                        }
                    }
                    break;
                case 10:
                    if (this.level.hasCellCrop(this.posX, this.posY)) {
                        setState(20);
                    } else {
                        // Braking lasts until the 6 px path check fails, then the player ends its
                        // move and a non-player comes to rest.
                        int checkX = this.facingLeft ? this.posX - 6 : this.posX + 6;
                        pathClear = this.level.clearPath(checkX, this.posY, 30, false);
                        if (!pathClear) {
                            if (this.isPlayer) {
                                onTransitionEnd();
                            } else {
                                setState(isAttachedToBlock() ? 28 : 1);
                            }
                        }
                    }
                    break;
                case 13:
                    // Descends 4 px per tick, so one 41 px row takes about 11 ticks before
                    // snapping to targetY.
                    this.posY += 4;
                    if (this.posY >= this.targetY) {
                        this.posY = this.targetY;
                        if (this.isPlayer) {
                            onTransitionEnd();
                        } else {
                            setState(14);
                        }
                    }
                    break;
                case 15:
                    this.posY -= 4;
                    // Non-players stop at targetY and wait in state 14; the player rises until
                    // minY, then posY is set to 0 and the chain ends.
                    if (!this.isPlayer) {
                        if (this.posY <= this.targetY) {
                            this.posY = this.targetY;
                            setState(14);
                        }
                    } else if (this.posY <= this.minY) {
                        this.posY = 0;
                        onTransitionEnd();
                    }
                    break;
                case 22:
                    // Leftward walk of state 22; reaching minX ends it, and a crop cell releases
                    // the block and starts state 20.
                    this.posX -= 5;
                    if (this.posX <= this.minX) {
                        this.posX = this.minX;
                        if (!this.isPlayer) {
                            setState(1);
                        } else {
                            onTransitionEnd();
                        }
                    } else if (!this.isGhost && this.level.hasCellCrop(this.posX, this.posY)) {
                        // Only the cursor, a ghost, walks in state 22 (move type 3), so no other
                        // actor reaches this without a block.
                        this.attachedBlock.setState(1);
                        setState(20);
                    }
                    break;
                case 23:
                    // Moves left to minX, then state 24 lifts the actor 15 px per tick until posY
                    // reaches 0 and it becomes inactive.
                    this.posX -= 5;
                    if (this.posX < this.minX) {
                        this.posX = this.minX;
                        setState(24);
                    }
                    break;
                case 24:
                    this.posY -= 15;
                    if (this.posY <= 0) {
                        setState(0);
                    }
                    break;
                case 27:
                    // Hop: with fallSpeed 10 the steps are +10, +5, 0, -5, -10, after which
                    // fallSpeed is -15 and the hop ends back at the starting height.
                    this.posY += this.fallSpeed;
                    this.fallSpeed -= 5;
                    if (this.fallSpeed < -10) {
                        setState(isAttachedToBlock() ? 28 : 1);
                    }
                    break;
                case 28:
                    // A holding actor on a crop cell lets the block go to state 1 and starts state
                    // 20.
                    if (!this.isGhost && this.level.hasCellCrop(this.posX, this.posY)) {
                        this.attachedBlock.setState(1);
                        setState(20);
                    }
                    break;
                case 29:
                    // Kicks move 5 px per tick and set the facing every tick; reaching a bound
                    // drops back to holding.
                    this.posX -= 5;
                    this.facingLeft = true;
                    if (this.posX < this.minX) {
                        this.posX = this.minX;
                        setState(28);
                    } else if (!this.isGhost && this.level.hasCellCrop(this.posX, this.posY)) {
                        this.attachedBlock.setState(1);
                        setState(20);
                    }
                    break;
                case 30:
                    this.posX += 5;
                    this.facingLeft = false;
                    if (this.posX > this.maxX) {
                        this.posX = this.maxX;
                        setState(28);
                    } else if (!this.isGhost && this.level.hasCellCrop(this.posX, this.posY)) {
                        this.attachedBlock.setState(1);
                        setState(20);
                    }
                    break;
            }
        }
    }

    /**
     * Does nothing when newState equals state, so re-entering a state neither restarts its
     * animation nor repeats its setup. The cases read this.state as the previous state, because
     * state and frameIndex are assigned only after the switch.
     */
    public final void setState(int newState) {
        if (newState != this.state) {
            this.frameChanged = false;
            switch (newState) {
                case 27:
                    // The hop shares the idle frames; only its starting speed differs from state
                    // 1.
                    this.fallSpeed = 10; // fall through to case 1
                case 1:
                    this.frameChanged = true;
                    this.frames = this.facingLeft ? idleLeftFrames : idleRightFrames;
                    this.frameLength = 27;
                    break;
                case 2:
                    this.moveState = 5;
                    this.frames = jumpRightFrames;
                    this.frameLength = 4;
                    break;
                case 3:
                    this.frameChanged = true;
                    this.facingLeft = true;
                    this.frames = activeLeftFrames;
                    this.frameLength = 6;
                    break;
                case 4:
                    this.frameChanged = true;
                    this.facingLeft = false;
                    this.frames = activeRightFrames;
                    this.frameLength = 6;
                    break;
                case 5:
                    // Centers x in its 32 px column: posX 110 gives 40 + 64 + 16 = 120.
                    snapToColumn();
                    this.frames = blockSnapLeftFrames;
                    this.frameLength = 6;
                    break;
                case 6:
                    // One row is 41 units; the new facing is left only for columns 4 and beyond,
                    // counted from x = 40.
                    this.posY += 41;
                    this.facingLeft = (this.posX - 40) / 32 > 3;
                    this.frames = blockSnapRightFrames;
                    this.frameLength = 6;
                    break;
                case 7:
                    snapToColumn();
                    this.frames = climbDownLeftFrames;
                    this.frameLength = 6;
                    break;
                case 8:
                    this.posY -= 41;
                    this.facingLeft = (this.posX - 40) / 32 > 3;
                    this.frames = climbDownRightFrames;
                    this.frameLength = 6;
                    break;
                case 9:
                    this.frameChanged = true;
                    // Looks 21 px ahead; with nothing there a non-player shows the turn frames,
                    // while the player walks left instead.
                    int probeX = this.facingLeft ? this.posX - 21 : this.posX + 21;
                    int tile = this.level.getCornCode(probeX, this.posY);
                    if (tile <= 0) {
                        if (!this.isPlayer) {
                            this.frames = this.facingLeft ? turnLeftFrames : turnRightFrames;
                        } else {
                            setState(3);
                            // The nested setState(3) has already set state and frameIndex;
                            // returning keeps the lines after the switch from overwriting state
                            // with 9.
                            return;
                        }
                    } else {
                        this.frames = this.facingLeft ? fallWarnLeftFrames : fallWarnRightFrames;
                    }
                    this.frameLength = 2;
                    this.blinkIndex = 0;
                    this.blinkLength = 3;
                    break;
                case 10:
                    this.frameChanged = true;
                    this.frames = this.facingLeft ? brakeRightFrames : brakeLeftFrames;
                    this.frameLength = 5;
                    break;
                case 11:
                    // Entering state 11 clears the move type, and for the player shows notice 129,
                    // before sharing state 25's row snap and frames.
                    this.moveState = 0; // fall through to case 25
                    if (this.isPlayer) {
                        this.level.showNotice(129);
                    }
                case 25:
                    // Snaps y down to the row grid from minY: with minY 28, posY 100 gives (72 /
                    // 41) * 41 + 28 = 69.
                    this.posY = (this.posY - this.minY) / 41;
                    this.posY *= 41;
                    this.posY += this.minY;
                    // Here this.state is still the previous state, so only an actor leaving state
                    // 22 lets its block go.
                    if (this.state == 22) {
                        this.attachedBlock.setState(1);
                    }
                    this.frames = this.facingLeft ? fallSquashLeftFrames : fallSquashRightFrames;
                    this.frameLength = 8;
                    break;
                case 12:
                    // Leaving a holding state for state 12 releases the block; the frames are left
                    // unchanged.
                    if (isAirborneState(this.state) && this.attachedBlock != null) {
                        this.attachedBlock.setState(1);
                    }
                    shakeOffset = -30;
                    break;
                case 13:
                    this.frameChanged = true;
                    if (this.isPlayer) {
                        // States 13, 14 and 15 all place the actor at x 20; only the player
                        // entering state 13 also jumps to minY.
                        this.posY = this.minY;
                    }
                    this.posX = 20;
                    this.frames = wakeFrames;
                    this.frameLength = 2;
                    break;
                case 14:
                    this.frameChanged = true;
                    this.posX = 20;
                    this.frames = wakeFrames;
                    this.frameLength = 1;
                    break;
                case 15:
                    this.frameChanged = true;
                    this.posX = 20;
                    this.frames = wakeFrames;
                    this.frameLength = 2;
                    break;
                case 16:
                    this.facingLeft = false;
                    // The exit animation starts 45 px right and 5 px below the current spot,
                    // facing right.
                    this.posX += 45;
                    this.posY -= 5;
                    this.frames = flickFrames;
                    this.frameLength = 7;
                    break;
                case 17:
                    this.moveState = 0;
                    this.posX = 20;
                    this.frames = bounceLeftFrames;
                    this.frameLength = 4;
                    break;
                case 18:
                    this.frames = bounceRightFrames;
                    this.frameLength = 6;
                    break;
                case 20:
                    snapToColumn();
                    // Snaps to the column center and moves up one row of 41 before the spin.
                    this.posY -= 41;
                    this.frames = spinLeftFrames;
                    this.frameLength = 6;
                    break;
                case 21:
                    this.frameChanged = true;
                    this.frames = spinRightFrames;
                    this.frameLength = 5;
                    break;
                case 22:
                    this.frameChanged = true;
                    this.facingLeft = true;
                    this.frames = runLeftFrames;
                    this.frameLength = 6;
                    break;
                case 23:
                    this.facingLeft = true;
                    this.frames = fallLeftFrames;
                    this.frameLength = 6;
                    break;
                case 24:
                    this.posX = 10;
                    this.posY += 5;
                    this.frames = fallRightFrames;
                    this.frameLength = 2;
                    break;
                case 26:
                    this.frameChanged = true;
                    this.frames = this.facingLeft ? jumpLeftFrames : bumpRightFrames;
                    this.frameLength = 1;
                    break;
                case 28:
                    this.frameChanged = true;
                    this.frames = this.facingLeft ? wiggleLeftFrames : wiggleRightFrames;
                    this.frameLength = 27;
                    break;
                case 29:
                    this.frameChanged = true;
                    this.facingLeft = true;
                    this.frames = kickLeftFrames;
                    this.frameLength = 6;
                    break;
                case 30:
                    this.frameChanged = true;
                    this.facingLeft = false;
                    this.frames = kickRightFrames;
                    this.frameLength = 6;
                    break;
            }
            this.state = newState;
            this.frameIndex = 0;
        }
    }

    /**
     * Starts the player's scripted move: state 13 puts it at x 20 and y minY, then descends to
     * targetY, where onTransitionEnd picks the next state from transitionType. setState(13) reads
     * none of the fields set after it, so their order does not matter, but a call while already in
     * state 13 does not reset the position.
     */
    public final void transition(int transitionType, int targetX, int targetY, Actor partner) {
        setState(13);
        this.moveState = transitionType;
        this.stopX = targetX;
        this.targetY = targetY;
        this.partner = partner;
    }

    /**
     * Picks the player's next state when its current step ends, based on state and moveState; the
     * boss row comparison and canDigPatch steer the chain.
     */
    private void onTransitionEnd() {
        switch (this.state) {
            case 1:
                // With move type 6, resting on the boss's row starts a charge; otherwise the
                // player stays idle.
                if (this.moveState == 6 && this.level.boss != null) {
                    int src = Game.rowDown(this.posY);
                    int dst = Game.rowDown(this.level.boss.posY);
                    if (src == dst) {
                        setState(9);
                        break;
                    }
                }
                break;
            case 2:
                int ahead = this.level.getCornCode(this.posX - 6, this.posY);
                // In state 2 the player tries to grab when the corn code 6 px to the left is below
                // 2, and walks left if that fails.
                if (ahead < 2 && !tryGrabBlock()) {
                    setState(3);
                }
                break;
            case 3:
            case 22:
                // After a leftward walk, move type 6, or type 4 with a diggable row, turns back
                // right; otherwise the player bounces out through state 17.
                if (this.moveState == 6) {
                    setState(4);
                } else if (this.moveState == 4 && this.level.canDigPatch(Game.rowDown(this.posY), this.energy, this.canRespawn)) {
                    setState(4);
                } else {
                    setState(17);
                }
                break;
            case 4:
                if (this.moveState == 6) {
                    boolean canStepHere = this.level.canDigPatch(Game.rowDown(this.posY), this.energy, this.canRespawn);
                    // With move type 6 and no record set, an undiggable row leads to state 5;
                    // otherwise the player walks left if row 1 is diggable or no record is set.
                    if (!canStepHere && !Game.newRecord) {
                        setState(5);
                    } else if (this.level.canDigPatch(1, this.energy, this.canRespawn) || !Game.newRecord) {
                        setState(3);
                    }
                } else if (this.moveState == 3) {
                    this.partner.setState(23);
                    setState(22);
                } else {
                    setState(3);
                }
                break;
            case 21:
                // Ending state 21 uses up the floor-gap step, then follows the same rules as
                // states 9 and 10.
                this.canRespawn = false; // fall through
            case 9:
            case 10:
                // Away from the boss's row the player tries to grab; failing that, a diggable row
                // lets it walk on in its facing, otherwise it walks left. On the boss's row it
                // charges again.
                if (this.moveState == 6 && this.level.boss != null) {
                    int src = Game.rowDown(this.posY);
                    int dst = Game.rowDown(this.level.boss.posY);
                    if (src != dst) {
                        if (tryGrabBlock()) {
                            break;
                        } else {
                            if (this.level.canDigPatch(Game.rowDown(this.posY), this.energy, this.canRespawn)) {
                                if (tryGrabBlock()) {
                                    break;
                                } else {
                                    setState(this.facingLeft ? 3 : 4);
                                    break;
                                }
                            } else {
                                setState(3);
                                break;
                            }
                        }
                    } else {
                        setState(9);
                        break;
                    }
                } else {
                    if (tryGrabBlock()) {
                        break;
                    } else {
                        if (this.level.canDigPatch(Game.rowDown(this.posY), this.energy, this.canRespawn)) {
                            if (tryGrabBlock()) {
                                break;
                            } else {
                                setState(this.facingLeft ? 3 : 4);
                                break;
                            }
                        } else {
                            setState(3);
                            break;
                        }
                    }
                }
            case 13:
                // After the entry descent, move types 3 and 4 lead to state 16, type 1 to state 18
                // and type 2 to state 19.
                if (this.moveState == 4 || this.moveState == 3) {
                    setState(16);
                } else if (this.moveState == 1) {
                    setState(18);
                } else if (this.moveState == 2) {
                    setState(19);
                }
                break;
            case 15:
                // Ending the rise refills energy and the floor-gap step and sets the player
                // inactive directly, without going through setState.
                this.energy = 100;
                this.canRespawn = true;
                this.state = 0;
                this.moveState = 0;
                break;
            case 16:
                if (!this.isGhost && !this.level.canDigPatch(Game.rowDown(this.posY), this.energy, this.canRespawn)) {
                    setState(17);
                } else {
                    setState(4);
                }
                break;
            case 17:
            case 18:
            case 19:
                setState(15);
                break;
            case 20:
                // After a crop spin the move type becomes 5 and the player walks left.
                this.moveState = 5;
                setState(3);
                break;
            case 23:
                setState(24);
                break;
            case 25:
            case 26:
                setState(3);
                break;
        }
    }

    /**
     * Takes one life unless invulnerable, inactive or already in a dying, damage, bounce or
     * leaving state. Ending in state 25 or 11 also blocks further losses in the same tick.
     */
    private void loseLife() {
        if (this.invulnTimer == 0 && this.state != 0 && this.state != 11 && this.state != 23 && this.state != 24 && this.state != 17 && this.state != 25 && this.state != 11) {
            // A holding actor lets its block go; for a non-player the block's y is first snapped
            // to the row grid, as setState does for state 25.
            if (this.state == 22 || this.state == 29 || this.state == 30 || this.state == 28 || isAttachedToBlock()) {
                if (!this.isPlayer) {
                    this.attachedBlock.posY = this.posY;
                    this.attachedBlock.posY -= this.minY;
                    this.attachedBlock.posY = (this.attachedBlock.posY / 41);
                    this.attachedBlock.posY = this.attachedBlock.posY * 41;
                    this.attachedBlock.posY += this.minY;
                }
                this.attachedBlock.setState(1);
            }
            if (!this.isPlayer) {
                Game.snd = 3;
            }
            this.lives--;
            // Lives 2 to 1 leads to the damage state 25; lives 1 to 0 leads to the final state 11.
            setState(this.lives > 0 ? 25 : 11);
            showMessage(172);
        }
    }

    /**
     * Draws one icon per remaining life along the top row, spaced by the icon image's width; 0
     * lives draws nothing.
     */
    public final void drawLives(Graphics g) {
        int iconSize = Graphics.getImageWidth(75);
        for (int i = 0; i < this.lives; i++) {
            int x = 1 + (i * iconSize);
            g.drawSprite(75, x, 1, 20);
        }
    }

    private void snapToColumn() {
        // Columns are 32 px wide from x = 40; integer division truncates toward zero, so any posX
        // from 9 to 71 lands on 56.
        this.posX = 40 + (((this.posX - 40) / 32) * 32) + 16;
    }

    private void refillEnergy() {
        // Energy is restored only when it is empty, the actor stands in column 0 and the row
        // counts as a landing row.
        if (Game.columnDown(this.posX) == 0 && this.energy == 0) {
            if (this.level.isLandingRow(Game.rowDown(this.posY))) {
                this.energy = 100;
            }
        }
    }

    /**
     * True only for an inactive actor that still has lives.
     */
    public final boolean isIdleAndAlive() {
        if (this.state == 0 && this.lives > 0) {
            return true;
        }
        return false;
    }

    /**
     * True for an actor in any state but 2 that still has lives.
     */
    public final boolean isAliveAndNotSitting() {
        if (this.state != 2 && this.lives > 0) {
            return true;
        }
        return false;
    }

    /**
     * Only non-players show text: the string with this id comes from RecordStore and stays up for
     * 2000 timer units.
     */
    private void showMessage(int text) {
        if (!this.isPlayer) {
            this.timer = 2000;
            this.bubble.showText(RecordStore.getString(text));
        }
    }

    /**
     * Runs the bubble countdown for non-players; overshooting below 0 either ends it at 0 or,
     * while extraLives is positive, restarts it at 2000.
     */
    private void tickTimer() {
        if (this.isPlayer || this.timer <= 0) {
            return;
        }
        this.timer -= Game2.game.frameDelta;
        if (this.timer < 0) {
            if (this.extraLives > 0) {
                this.timer = 2000;
            } else {
                this.timer = 0;
            }
        }
    }

    /**
     * Draws the bubble above the actor, raised by the height of image 138; it is hidden in state
     * 24 and once timer runs out.
     */
    public final void drawSpeechBubble(Graphics g, int cameraX, int cameraY) {
        if (this.isPlayer || this.timer <= 0) {
            return;
        }
        if (this.state == 24) {
            return;
        }
        int bx = this.posX - cameraX;
        int by = cameraY - this.posY - Graphics.getImageHeight(138);
        this.bubble.drawAt(g, bx, by);
    }

    /**
     * Counts states 22, 28, 29 and 30, and state 9 while a block is held, as one group for the
     * key, stop and grab checks.
     */
    private boolean isAirborneState(int s) {
        return s == 22 || s == 29 || s == 30 || s == 28
                || (s == 9 && isAttachedToBlock());
    }
}
