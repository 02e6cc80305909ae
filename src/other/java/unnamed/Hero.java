/*
 * Drives one on-screen hero as a state machine keyed by integer state codes. setState picks the
 * sprite sequence and frame count for a state and applies its entry moves. update runs once per
 * tick: it advances timers, checks hazards and hints, wraps the frame counter, moves to a
 * follow-up state when an animation ends, and then moves the hero for the current state. A local
 * hero changes state through the key handlers. A hero built with remote set instead chooses its
 * next state in resolveState from pendingMove and map queries. The static lastX, shake and warned
 * are shared by every hero.
 */
package unnamed;

public final class Hero {
    /**
     * Map and world queries (tiles, surfaces, stacks, players, sounds) used for every collision,
     * grab and hint decision.
     */
    public Alert map;
    /**
     * Current state code. 0 is inactive: render, the input handlers and most of update return
     * early on it, and isIdle reports it.
     */
    public int state;
    /**
     * Position in world units. Render draws at posX minus the camera x and at the baseline minus
     * posY, so posY grows in the opposite direction to screen y.
     */
    public int posX;
    public int posY;
    /**
     * Left clamp for the leftward moves (3, 22, 23, 29), and the x the local hero starts at.
     */
    public int minX;
    /**
     * Row origin: positions are snapped to baseY plus a multiple of 33. The remote hero restarts
     * here in state 13 and stops here when climbing in state 15.
     */
    public int baseY;
    /**
     * Countdown in frameTime units, set to 300 when shooting starts and floored at 0. State 9 ends
     * only after it reaches 0 and stunned is set.
     */
    public int stunTimer;
    /**
     * Right clamp for the rightward moves (4, 30).
     */
    public int maxX;
    /**
     * Rightward stop for the remote hero in state 4, set by beginRescue.
     */
    public int limitX;
    /**
     * Vertical step for the hop in state 27. It starts at 10 and drops by 5 each tick.
     */
    public int jumpVelocity;
    /**
     * When set, the isBlocked and hazard checks are skipped, and resolveState ignores canLand in
     * state 16.
     */
    public boolean noCollide;
    /**
     * Selects the automatic path: no speech bubble, no starting position, lives fixed at 2, and
     * resolveState instead of key input.
     */
    public boolean remote;
    /**
     * 0 means vulnerable. Once set to 1 it counts up each tick and clears after passing 30. While
     * it is odd, drawing and tapping are skipped, which makes the hero blink.
     */
    public int invincibleTimer;
    /**
     * Player currently carried. It counts as held only while its state is 12, and it is put back
     * to state 1 whenever a carry ends.
     */
    public Player obstacle;
    /**
     * Other hero set by beginRescue, sent to state 23 when the remote hero resolves state 4 with
     * pendingMove 3.
     */
    public Hero partner;
    /**
     * Move code read by resolveState and by the grab checks in states 3 and 4. setState sets it to
     * 5 on entering 2 and to 0 on entering 11 or 17.
     */
    public int pendingMove;
    /**
     * Row y that states 13 and 15 move toward, computed as 23 plus the row index times 33.
     */
    public int targetY;
    /**
     * Shot energy from 0 to 100. Each tick in state 9 spends one point, and refillEnergy or a
     * remote state-15 resolution restores 100.
     */
    public int energy;
    public boolean facingLeft;
    /**
     * Index into sprites. It counts from 0 to frameDelay-1 and wraps, and the wrap to 0 triggers
     * the follow-up switch in update.
     */
    public int frame;
    /**
     * Number of ticks in the current animation. For most states it equals the length of the sprite
     * array chosen with it.
     */
    public int frameDelay;
    /**
     * Passed to map.canLand and required by the remote grab in tryGrab. It is cleared after a
     * state-21 move and restored when state 15 resolves.
     */
    public boolean canJump;
    /**
     * Current sprite id sequence. render, renderFrame and state 9 compare it by reference to the
     * static arrays, so it must point at one of them.
     */
    public int[] sprites;
    /**
     * x of the hero drawn most recently by render, shared by all heroes.
     */
    public static int lastX = 0;
    /**
     * Set to -30 each time a hero enters state 12. It is shared by all heroes.
     */
    public static int shake = 0;
    /**
     * Ensures the row-1 hint (speech 174) is shown once for all heroes in the process, not once
     * per hero.
     */
    public static boolean warned = false;
    /**
     * While above zero, an expiring speech bubble restarts at 2000 instead of closing.
     */
    public int continues;
    /**
     * Remaining lives, chosen in the constructor. loseLife decrements it, and renderLives draws
     * one icon per life.
     */
    public int lives;
    /**
     * Set when jump is given in state 9 and cleared when tryGrab starts a shot. update ends state
     * 9 only if it is set.
     */
    public boolean stunned;
    /**
     * Speech bubble. It is created only for a local hero, and showSpeech and renderSpeech both
     * check remote before touching it.
     */
    public TextMenu speech;
    /**
     * Time left on the bubble in frameTime units, 2000 per hint. 0 or less hides it.
     */
    public int bubbleTimer;
    /**
     * Frame of the burst overlay drawn in state 9, cycling 0 to animFrameCount-1 each tick.
     */
    public int animFrame;
    public int animFrameCount;
    /**
     * setState clears it and sets it again only for states 1, 3, 4, 9, 10, 13, 14, 15, 21, 22, 26,
     * 27, 28, 29 and 30.
     */
    public boolean frameChanged;
    public int tickCount;
    /**
     * Spark effect counter: 0 is off, and 1 starts it. It rises each tick and returns to 0 after
     * 15, so the effect lasts 15 ticks.
     */
    public int sparkAnim;
    public boolean sparkFacingLeft;
    /**
     * Where and in which facing the spark was started. It stays in place while the hero moves on.
     */
    public int sparkX;
    public int sparkY;

    /**
     * Sprite id sequences, one per state or facing, shared by all heroes and filled in by the
     * static initializer.
     */
    public static int[] idleLeftFrames;
    public static int[] idleRightFrames;
    public static int[] runLeftFrames;
    public static int[] runRightFrames;
    public static int[] skidRightFrames;
    public static int[] skidLeftFrames;
    public static int[] turnRightFrames;
    public static int[] turnLeftFrames;
    public static int[] shootLeftFrames;
    public static int[] shootRightFrames;
    public static int[] chargeLeftFrames;
    public static int[] chargeRightFrames;
    public static int[] burstLeftFrames;
    public static int[] burstRightFrames;
    public static int[] ladderLeftFrames;
    public static int[] ladderRightFrames;
    public static int[] hangFrames;
    public static int[] hurtFrames;
    public static int[] fallFrames;
    public static int[] landFrames;
    public static int[] stepBackFrames;
    public static int[] flyFrames;
    public static int[] sneakFrames;
    public static int[] duckLeftFrames;
    public static int[] duckRightFrames;
    public static int[] slideLeftFrames;
    public static int[] slideRightFrames;
    public static int[] jumpFrames;
    public static int[] bounceFrames;
    public static int[] splashLeftFrames;
    public static int[] splashRightFrames;
    public static int[] deathFrames;
    public static int[] spinRightFrames;
    public static int[] spinLeftFrames;
    public static int[] sparkLeftFrames;
    public static int[] sparkRightFrames;

    static {
        // The length of each array matches the frameDelay setState pairs with it in most states,
        // so frame stays in range. Some states use shorter arrays, such as 26 with one frame.
        Hero.idleLeftFrames = new int[] { 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 193, 193, 193, 193, 193, 192, 192, 192, 192, 192, 193, 194, 193, 194, 193, 194, 193 };
        Hero.idleRightFrames = new int[] { 103, 103, 103, 103, 103, 103, 103, 103, 103, 103, 104, 104, 104, 104, 104, 103, 103, 103, 103, 103, 104, 105, 104, 105, 104, 105, 104 };
        Hero.runLeftFrames = new int[] { 186, 187, 188, 189, 190, 191 };
        Hero.runRightFrames = new int[] { 73, 74, 75, 76, 77, 78 };
        Hero.skidRightFrames = new int[] { 85, 86, 87, 88, 89, 90 };
        Hero.skidLeftFrames = new int[] { 79, 80, 81, 82, 83, 84 };
        Hero.turnRightFrames = new int[] { 97, 98, 99, 100, 101, 102 };
        Hero.turnLeftFrames = new int[] { 91, 92, 93, 94, 95, 96 };
        Hero.shootLeftFrames = new int[] { 195, 196 };
        Hero.shootRightFrames = new int[] { 106, 107 };
        Hero.chargeLeftFrames = new int[] { 197, 198 };
        Hero.chargeRightFrames = new int[] { 108, 109 };
        Hero.burstLeftFrames = new int[] { 379, 380, 381 };
        Hero.burstRightFrames = new int[] { 376, 377, 378 };
        Hero.ladderLeftFrames = new int[] { 199, 200, 201, 202, 203, 204, 205, 206 };
        Hero.ladderRightFrames = new int[] { 110, 111, 112, 113, 114, 115, 116, 117 };
        final int[] array = { 118, 119, 120, 121, 122, 123, 124, 125, 126, 127, 128, 129, 130, 131 };
        Hero.hangFrames = new int[] { 132, 133 };
        Hero.hurtFrames = new int[] { 134, 135, 136, 137, 138, 139, 140 };
        Hero.fallFrames = new int[] { 141, 142, 143, 144 };
        Hero.landFrames = new int[] { 145, 146, 147, 146, 145, 148 };
        Hero.stepBackFrames = new int[] { 149, 150, 151, 152, 153, 154 };
        Hero.flyFrames = new int[] { 155, 156, 157, 158, 159 };
        Hero.sneakFrames = new int[] { 186, 187, 188, 189, 190, 191 };
        // duck, slide and sneak hold the same ids as idle and run but are separate arrays, so
        // reference comparisons can still tell them apart.
        Hero.duckLeftFrames = new int[] { 192, 192, 192, 192, 192, 192, 192, 192, 192, 192, 193, 193, 193, 193, 193, 192, 192, 192, 192, 192, 193, 194, 193, 194, 193, 194, 193 };
        Hero.duckRightFrames = new int[] { 103, 103, 103, 103, 103, 103, 103, 103, 103, 103, 104, 104, 104, 104, 104, 103, 103, 103, 103, 103, 104, 105, 104, 105, 104, 105, 104 };
        Hero.slideLeftFrames = new int[] { 186, 187, 188, 189, 190, 191 };
        Hero.slideRightFrames = new int[] { 73, 74, 75, 76, 77, 78 };
        Hero.jumpFrames = new int[] { 213, 214, 215, 216, 217, 218 };
        Hero.bounceFrames = new int[] { 152, 150 };
        Hero.splashLeftFrames = new int[] { 172, 173, 174, 174, 174 };
        Hero.splashRightFrames = new int[] { 219, 220, 221, 221, 221 };
        Hero.deathFrames = new int[] { 175, 176, 177, 176 };
        Hero.spinRightFrames = new int[] { 222 };
        Hero.spinLeftFrames = new int[] { 178 };
        Hero.sparkLeftFrames = new int[] { 223, 224, 225, 226, 227, 228, 229 };
        Hero.sparkRightFrames = new int[] { 179, 180, 181, 182, 183, 184, 185 };
    }

    /**
     * Builds a hero inside map between minX and maxX. A local hero starts at (minX, baseY) in
     * state 1 with a speech bubble. A remote hero keeps state 0 and no bubble until beginRescue
     * sets its state.
     */
    public Hero(final Alert map, final boolean remote, final boolean noCollide, final int minX, final int baseY, final int maxX, final int n) {
        this.map = map;
        this.remote = remote;
        this.noCollide = noCollide;
        this.invincibleTimer = 0;
        // The remote hero always gets 2 lives. A local hero gets 9, 6 or 3 by map.kind 0, 1 or any
        // other value.
        if (remote) {
            this.lives = 2;
        }
        else if (this.map.kind == 0) {
            this.lives = 9;
        }
        else if (this.map.kind == 1) {
            this.lives = 6;
        }
        else {
            this.lives = 3;
        }
        this.energy = 100;
        this.canJump = true;
        this.minX = minX;
        this.baseY = baseY;
        this.maxX = maxX;
        this.facingLeft = false;
        this.pendingMove = 0;
        this.state = 0;
        this.stunned = false;
        // Position and state are set only for the local hero. The remote hero stays inactive in
        // state 0.
        if (!remote) {
            this.posX = minX;
            this.posY = baseY;
            this.setState(1);
        }
        this.speech = null;
        if (!remote) {
            this.speech = new TextMenu(0);
        }
        // For a remote hero this call does nothing, because showSpeech checks remote.
        this.showSpeech(171);
    }

    /**
     * Maps a key press to a state change. It acts only from certain states, so a key in any other
     * state is ignored. Before any key is checked, a local hero standing or running with tile 1
     * five units ahead is switched to state 10.
     */
    public final void onKeyPressed(final int n) {
        if (this.state == 0) {
            return;
        }
        // Row index from toRow, taken 16 units above posY. It is compared against map.columns to
        // tell whether a row exists above or below.
        final int column = Alert.toRow(this.posY + 16);
        if (!this.remote && (this.state == 1 || this.state == 3 || this.state == 4 || this.isCarryState(this.state))) {
            final int tileAt = this.map.tileAt(this.facingLeft ? (this.posX - 5) : (this.posX + 5), this.posY);
            if (tileAt == 1) {
                this.setState(10);
            }
        }
        // Jump starts a grab or shot from ground and carry states. While hanging (14) it lets go
        // into state 16, but only below the row count.
        if (DrawUtil.isJump(n)) {
            if (this.state == 1 || this.state == 3 || this.state == 4 || this.state == 10 || this.isCarryState(this.state)) {
                this.tryGrab();
                return;
            }
            // On the last row (row equal to map.columns) jump in state 14 does nothing.
            if (this.state == 14 && column < this.map.columns) {
                this.setState(16);
            }
        }
        else if (DrawUtil.isLeft(n)) {
            // Left starts a run from idle, from the opposite run or from state 10. While carrying
            // (28 or 29) it starts the leftward slide instead.
            if (this.state == 1 || this.state == 4 || this.state == 10) {
                this.setState(3);
                return;
            }
            // State 10 is listed here too, but the earlier branch has already taken it.
            if (this.state == 29 || this.state == 28 || this.state == 10) {
                this.setState(29);
            }
        }
        else if (DrawUtil.isRight(n)) {
            if (this.state == 1 || this.state == 3 || this.state == 10) {
                this.setState(4);
                return;
            }
            // In the hanging state, right acts like jump: it lets go into state 16 while below the
            // row count.
            if (this.state == 14) {
                if (column < this.map.columns) {
                    this.setState(16);
                }
            }
            else if (this.state == 30 || this.state == 28 || this.state == 10) {
                this.setState(30);
            }
        }
        else if (DrawUtil.isDown(n)) {
            if (this.state == 1 || this.state == 3 || this.state == 4 || this.isCarryState(this.state)) {
                final int surfaceAt;
                // Surface 23 under the hero allows a drop (state 5) unless it is on the last row.
                // On the next-to-last row the drop is refused while carrying. Every other case
                // becomes the hop in state 27.
                if ((surfaceAt = this.map.surfaceAt(this.posX, this.posY)) == 23 && (column < this.map.columns - 1 || (column == this.map.columns - 1 && !this.isCarryState(this.state)))) {
                    this.setState(5);
                }
                else {
                    this.setState(27);
                }
                return;
            }
            if (this.state == 14 && column < this.map.columns - 1) {
                // Hanging and pressing down aims one row lower. For example, row 2 gives targetY =
                // 23 + 3 * 33 = 122, reached by state 13 in steps of 3.
                this.targetY = 23 + (column + 1) * 33;
                this.setState(13);
            }
        }
        else if (DrawUtil.isUp(n)) {
            if (this.state == 14) {
                // Up from row 1 or higher climbs one row (for example row 2 gives 23 + 33 = 56).
                // At row 0 it lets go into state 16.
                if (column > 0) {
                    this.targetY = 23 + (column - 1) * 33;
                    this.setState(15);
                    return;
                }
                this.setState(16);
            }
            else if (this.state == 1 || this.state == 3 || this.state == 4 || this.isCarryState(this.state)) {
                boolean b = false;
                // Surface 22, or standing on the row equal to map.columns with posX / 25 equal to
                // 7, starts the climb sequence 7 then 8.
                if (column == this.map.columns && this.posX / 25 == 7) {
                    b = true;
                }
                final int surfaceAt2;
                if ((surfaceAt2 = this.map.surfaceAt(this.posX, this.posY)) == 22 || b) {
                    this.setState(7);
                }
            }
        }
    }

    public final void onKeyReleased() {
        // Releasing any key ends a run, a shot or a splash. Carry states, and any state while a
        // player is held, drop to 28 so the carried player stays held.
        if (this.state == 9 || this.state == 10 || this.state == 3 || this.state == 4 || this.isCarryState(this.state)) {
            this.setState(this.isCarryState(this.state) || this.holdsShell() ? 28 : 1);
        }
    }

    /**
     * True only while a carried player is attached and in state 12. A local grab in tryGrab is
     * what puts the player into state 12.
     */
    private boolean holdsShell() {
        return this.obstacle != null && this.obstacle.state == 12;
    }

    /**
     * Given the key n, ends the action that key started: run left with left, run right with right,
     * and jump for states 9 and 10. It falls back to idle, or to 28 if a player is held. The
     * slides 29 and 30 fall back to 28 with their direction key.
     */
    public final void onKeyHeld(final int n) {
        if (this.state == 0) {
            return;
        }
        // stunned is set before the state switch below, so the flag is already set when state 9
        // ends here.
        if (this.state == 9 && DrawUtil.isJump(n)) {
            this.stunned = true;
        }
        if ((this.state == 9 && DrawUtil.isJump(n)) || (this.state == 3 && DrawUtil.isLeft(n)) || (this.state == 4 && DrawUtil.isRight(n)) || (this.state == 10 && DrawUtil.isJump(n))) {
            this.setState(this.holdsShell() ? 28 : 1);
        }
        // Ending a slide keeps the carry by returning to 28, not to idle.
        if ((this.state == 29 && DrawUtil.isLeft(n)) || (this.state == 30 && DrawUtil.isRight(n))) {
            this.setState(28);
        }
    }

    /**
     * Draws the hero with camera x n and baseline n2. Nothing is drawn in state 0 or on odd
     * invincibility ticks, which gives the blink. The burst overlay is drawn first so the body
     * covers it.
     */
    public final void render(final Canvas canvas, final int n, final int n2) {
        if (this.state == 0 || (this.invincibleTimer & 0x1) != 0x0) {
            return;
        }
        final int n3 = this.posX - n;
        final int n4 = n2 - this.posY;
        Hero.lastX = this.posX;
        // The burst overlay shows only while shooting with energy left. It is offset 6 units
        // toward the facing side.
        if (this.state == 9 && this.energy != 0) {
            if (this.facingLeft) {
                canvas.drawSprite(Hero.burstLeftFrames[this.animFrame], n3 - 6, n4 - 16, 10);
            }
            else {
                canvas.drawSprite(Hero.burstRightFrames[this.animFrame], n3 + 6, n4 - 16, 6);
            }
        }
        // Skid and turn sequences are skipped here and drawn only by renderFrame, chosen by array
        // identity.
        if (this.sprites != Hero.skidRightFrames && this.sprites != Hero.skidLeftFrames && this.sprites != Hero.turnRightFrames && this.sprites != Hero.turnLeftFrames) {
            canvas.drawSprite(this.sprites[this.frame], n3, n4, 3);
        }
        if (this.state == 9) {
            // energy bar beside the hero
            final int n5 = 9 * (this.energy + 9 - 1) / 100;
            canvas.fillColor = 16711680;
            canvas.fillAlpha = 1;
            canvas.fillRect(n3 + (this.facingLeft ? -9 : 6), n4 + (this.frame & 0x1) - 6 - n5, 3, n5);
        }
        if (this.sparkAnim != 0) {
            // The spark plays its 7 frames over counter values 1 to 7, then holds frame 6 until
            // the counter ends after 15. For example, counter 3 uses index 2 and counter 12 uses
            // index 6.
            final int n6 = (this.sparkAnim < 7) ? (this.sparkAnim - 1) : 6;
            canvas.drawSprite(this.sparkFacingLeft ? Hero.sparkLeftFrames[n6] : Hero.sparkRightFrames[n6], this.sparkX - n, n2 - this.sparkY, 3);
        }
    }

    /**
     * A tap shows speech 228 only in state 2. Like render, it is ignored while inactive or on odd
     * invincibility ticks.
     */
    public final void onTapped(final int n, final int n2) {
        if (this.state == 0 || (this.invincibleTimer & 0x1) != 0x0) {
            return;
        }
        if (this.state == 2) {
            this.showSpeech(228);
        }
    }

    /**
     * Second drawing pass that draws only the skid and turn sequences that render skips, at the
     * same screen position.
     */
    public final void renderFrame(final Canvas canvas, final int n, final int n2) {
        if (this.state == 0 || (this.invincibleTimer & 0x1) != 0x0) {
            return;
        }
        if (this.sprites != Hero.skidRightFrames && this.sprites != Hero.skidLeftFrames && this.sprites != Hero.turnRightFrames && this.sprites != Hero.turnLeftFrames) {
            return;
        }
        canvas.drawSprite(this.sprites[this.frame], this.posX - n, n2 - this.posY, 3);
    }

    /**
     * Starts the remote path: state 13 first, then the values it reads. update uses targetY, and
     * resolveState uses pendingMove, limitX and partner.
     */
    public final void beginRescue(final int pendingMove, final int limitX, final int targetY, final Hero partner) {
        this.setState(13);
        this.pendingMove = pendingMove;
        this.limitX = limitX;
        this.targetY = targetY;
        this.partner = partner;
    }

    /**
     * Tries one action ahead of the hero and returns true when it started one. For a remote hero
     * that is a jump (21) or a shot or state 2. For a local hero it is a carry or a shot. A local
     * hero with no energy hops (27) and still returns false.
     */
    private boolean tryGrab() {
        // Column five units ahead in the facing direction.
        final int column = Alert.toColumn(this.posX + (this.facingLeft ? -5 : 5));
        // The remote jump needs canJump and a stack height of 0 or less in the column ahead. posX
        // is then snapped 5 units inside the current column edge.
        if (this.remote && this.canJump && this.map.stackAt(column, Alert.toRow(this.posY)) <= 0) {
            if (this.facingLeft) {
                // For example, posX 100 gives (65 / 25) * 25 = 50, so posX becomes 35 + 50 + 5 =
                // 90.
                this.posX = 35 + (this.posX - 35) / 25 * 25 + 5;
            }
            else {
                // Facing right, posX goes to 5 units before the start of the column ahead. For
                // example, column 3 gives 35 + 75 - 5 = 105.
                this.posX = 35 + column * 25 - 5;
            }
            this.setState(21);
            return true;
        }
        final Player player = this.map.playerAt(this.posX, this.posY);
        final int tileAt = this.map.tileAt(this.facingLeft ? (this.posX - 5) : (this.posX + 5), this.posY);
        // A carry needs a player at the hero's position, tile -1 ahead, a local hero and no player
        // already held. Because remote is false here, the ternaries below always choose 12 and 28.
        if (tileAt == -1 && player != null && !this.remote && !holdsShell()) {
            this.obstacle = player;
            player.setPosition(this.posX, this.posY);
            player.setState(this.remote ? 11 : 12);
            this.setState(this.remote ? 22 : 28);
            this.showSpeech(178);
            return true;
        }
        // A local hero that cannot carry shoots if it has energy (state 9, stun timer 300).
        // Otherwise it hops.
        if (!this.remote) {
            if (this.energy != 0) {
                this.stunTimer = 300;
                this.stunned = false;
                this.setState(9);
                return true;
            }
            this.setState(27);
        }
        else if (tileAt >= 2) {
            this.setState((this.energy == 0 && this.facingLeft) ? 2 : 9);
            return true;
        }
        return false;
    }

    /**
     * Per-tick step. The order matters: timers and hints run first, then the state-0 exit, hazards
     * and row hints. After that the frame advances, the follow-up switch runs when the frame
     * wraps, and the per-state movement runs last.
     */
    public final void update() {
        // The bubble timer runs before the state-0 check, so the bubble keeps counting down while
        // the hero is inactive.
        this.tickTimer();
        // Hints that a player can be carried, under the same conditions tryGrab uses, while
        // nothing is held yet.
        if (!this.remote && !this.holdsShell()) {
            final Player player = this.map.playerAt(this.posX, this.posY);
            final int tileAt = this.map.tileAt(this.facingLeft ? (this.posX - 5) : (this.posX + 5), this.posY);
            if (tileAt == -1 && player != null) {
                this.showSpeech(179);
            }
        }
        // Standing or carrying in front of tile 1 switches to state 10, as onKeyPressed does.
        if (!this.remote && (this.state == 1 || this.state == 28)) {
            final int tileAt2 = this.map.tileAt(this.facingLeft ? (this.posX - 5) : (this.posX + 5), this.posY);
            if (tileAt2 == 1) {
                this.setState(10);
            }
        }
        if (this.state == 0) {
            return;
        }
        final int column = Alert.toColumn(this.posX);
        final int column2 = Alert.toRow(this.posY);
        // Counts invincibility up from 1. For example, it is set to 1 when state 25 ends, and it
        // clears on the tick it would pass 30.
        if (this.invincibleTimer != 0 && ++this.invincibleTimer > 30) {
            this.invincibleTimer = 0;
        }
        // Damage is checked only in columns 0 to 6. Tile 2 and traps always cost a life. Hazards
        // are skipped while hopping, in state 11, or while invincible. The first hit moves the
        // state to 25 or 11, which loseLife ignores, so at most one life is lost per tick.
        if (!this.noCollide && column >= 0 && column < 7) {
            if (this.map.tileAt(this.posX, this.posY) == 2) {
                this.loseLife();
            }
            if (this.state != 27 && this.state != 11 && this.invincibleTimer == 0) {
                if (this.map.isHazard(this.posX, this.posY)) {
                    this.loseLife();
                }
            }
            if (this.map.isTrap(this.posX, this.posY)) {
                this.loseLife();
            }
        }
        if (!this.remote) {
            final int column3;
            // Row 1, measured 16 units above posY, shows speech 174 the first time any hero
            // reaches it, through the shared warned flag.
            if ((column3 = Alert.toRow(this.posY + 16)) == 1 && !Hero.warned) {
                Hero.warned = true;
                this.showSpeech(174);
            }
            // At or past the row count it shows speech 176 once the map reports done. Otherwise it
            // hints when the stack 10 units ahead is 0 or less.
            if (column3 >= this.map.columns) {
                if (this.map.isDone()) {
                    this.showSpeech(176);
                }
            }
            else if (this.map.stackAt(Alert.toColumn(this.posX + (this.facingLeft ? -10 : 10)), Alert.toRow(this.posY)) <= 0) {
                this.showSpeech(177);
            }
            // The stun countdown uses the game's frame time, so its 300 is in frameTime units, not
            // ticks.
            this.stunTimer -= Game.instance.frameTime;
            if (this.stunTimer < 0) {
                this.stunTimer = 0;
            }
            // A shot lasts until jump has been given (stunned) and the stun countdown has run out.
            if (this.state == 9 && this.stunned && this.stunTimer <= 0) {
                this.setState(1);
            }
            // With energy at zero, the hint depends on the row. map.dropPickup is called for the
            // hero's row on each tick that energy stays at zero.
            if (this.energy <= 0) {
                if (column3 < this.map.columns) {
                    this.showSpeech(173);
                }
                else {
                    this.showSpeech(175);
                }
                this.map.dropPickup(column2, true);
            }
        }
        // The frame counter wraps to 0 after frameDelay ticks. For example, a run (6) wraps every
        // 6th tick, and that wrap triggers the follow-up switch below.
        this.frame = (this.frame + 1) % this.frameDelay;
        this.tickCount++;
        if (this.state == 9) {
            this.animFrame = (this.animFrame + 1) % this.animFrameCount;
        }
        // Spark counter values 1 to 15 are shown, and on the tick it would pass 15 it returns to
        // 0.
        if (this.sparkAnim != 0 && ++this.sparkAnim > 15) {
            this.sparkAnim = 0;
        }
        // animation finished: advance to the follow-up state
        if (this.frame == 0) {
            switch (this.state) {
                // State 25 starts invincibility at 1 and falls through, so it ends like states 2,
                // 20 and 16: idle for a local hero, resolveState for a remote one.
                case 25: {
                    this.invincibleTimer = 1;
                }
                case 2:
                case 20:
                case 16: {
                    if (!this.remote) {
                        this.setState(1);
                        break;
                    }
                    this.resolveState();
                    break;
                }
                // State 11 calls map.release and falls through to the hold below.
                case 11: {
                    this.map.release(this);
                }
                case 12:
                case 24: {
                    // States 11, 12 and 24 keep their animation on its last frame. The next tick
                    // wraps frame to 0 and this sets it back.
                    this.frame = this.frameDelay - 1;
                    break;
                }
                // The drop runs in two steps: 5 snaps to the column, then 6 moves one row of 33
                // and returns to idle or carry.
                case 5: {
                    this.setState(6);
                    break;
                }
                case 6:
                case 8: {
                    this.setState(this.holdsShell() ? 28 : 1);
                    break;
                }
                case 7: {
                    this.setState(8);
                    break;
                }
                // After the jump animation, the stack in the column ahead is pushed before the
                // remote hero picks its next move.
                case 21: {
                    this.map.pushAt(column + (this.facingLeft ? -1 : 1), column2);
                    this.resolveState();
                    break;
                }
                case 18: {
                    this.map.landAt(column2);
                    this.resolveState();
                    break;
                }
                // After states 17 and 19, a remote hero resolves its next move and a local one
                // hangs (14).
                case 19:
                case 17: {
                    if (this.remote) {
                        this.resolveState();
                        break;
                    }
                    this.setState(14);
                    break;
                }
                // The spark starts where the hero is now and keeps that spot and facing even when
                // the hero moves.
                case 26: {
                    this.sparkAnim = 1;
                    this.sparkFacingLeft = this.facingLeft;
                    this.sparkX = this.posX;
                    this.sparkY = this.posY;
                    if (this.remote) {
                        this.resolveState();
                        break;
                    }
                    this.setState(this.holdsShell() ? 28 : 1);
                    break;
                }
            }
        }
        switch (this.state) {
            // Run left 3 units per tick. At minX a local hero falls (17) if the map reports the
            // row open, and a remote hero resolves its next move.
            case 3: {
                this.posX -= 3;
                if (this.posX < this.minX) {
                    this.posX = this.minX;
                    if (!this.remote) {
                        if (this.map.isRowOpen(this.posY)) {
                            this.setState(17);
                        }
                    }
                    else {
                        this.resolveState();
                    }
                }
                else if (!this.noCollide && this.map.isBlocked(this.posX, this.posY)) {
                    this.setState(20);
                }
                else if (this.pendingMove == 4 || this.pendingMove == 6) {
                    this.tryGrab();
                }
                // refillEnergy runs even when a state change happened above, so the energy check
                // still sees the current position.
                this.refillEnergy();
                break;
            }
            case 4: {
                this.posX += 3;
                if (this.posX > this.maxX) {
                    this.posX = this.maxX;
                }
                if (!this.noCollide && this.map.isBlocked(this.posX, this.posY)) {
                    this.setState(20);
                    break;
                }
                else if (this.remote && this.posX >= this.limitX) {
                    this.posX = this.limitX;
                    this.resolveState();
                    break;
                }
                else if (this.pendingMove == 4 || this.pendingMove == 6) {
                    this.tryGrab();
                    break;
                }
                break;
            }
            // Standing still: a blocked spot forces the step-back state 20, and standing at the
            // goal refills energy.
            case 1: {
                if (this.map.isBlocked(this.posX, this.posY)) {
                    this.setState(20);
                    break;
                }
                this.refillEnergy();
                break;
            }
            case 10: {
                if (this.map.isBlocked(this.posX, this.posY)) {
                    this.setState(20);
                    break;
                }
                // State 10 advances through map.moveTo 5 units ahead. When moveTo returns false
                // the move has ended, and the hero resolves or returns to idle or carry.
                if (!this.map.moveTo(this.facingLeft ? (this.posX - 5) : (this.posX + 5), this.posY, 30, false)) {
                    if (this.remote) {
                        this.resolveState();
                    }
                    else {
                        this.setState(this.holdsShell() ? 28 : 1);
                    }
                    break;
                }
                break;
            }
            // Hop: the steps are 10, 5, 0, -5, -10 (net 0), and the velocity then reaches -15,
            // which is below -10 and ends it, so the hop lasts 5 ticks.
            case 27: {
                this.posY += this.jumpVelocity;
                this.jumpVelocity -= 5;
                if (this.jumpVelocity < -10) {
                    this.setState(this.holdsShell() ? 28 : 1);
                    break;
                }
                break;
            }
            case 9: {
                if (this.map.isBlocked(this.posX, this.posY)) {
                    this.setState(20);
                    break;
                }
                // Each tick of the shot spends one energy point, so 100 energy lasts 100 ticks,
                // and empty energy moves to state 26.
                if (this.energy != 0) {
                    --this.energy;
                    // moveTo with true reaches 16 units ahead. When it fails during the charge
                    // sequence, the sprites change to the shoot sequence, and a remote hero
                    // resolves right away.
                    if (!this.map.moveTo(this.facingLeft ? (this.posX - 16) : (this.posX + 16), this.posY, 30, true) && (this.sprites == Hero.chargeLeftFrames || this.sprites == Hero.chargeRightFrames)) {
                        this.sprites = (this.facingLeft ? Hero.shootLeftFrames : Hero.shootRightFrames);
                        if (this.remote) {
                            this.resolveState();
                        }
                    }
                    break;
                }
                this.setState(26);
                break;
            }
            // Descends 3 units per tick to targetY, then hangs (local) or resolves (remote).
            case 13: {
                this.posY += 3;
                if (this.posY >= this.targetY) {
                    this.posY = this.targetY;
                    if (this.remote) {
                        this.resolveState();
                        break;
                    }
                    this.setState(14);
                    break;
                }
                break;
            }
            // Carrying toward minX at 3 units per tick. Being blocked drops the carried player
            // back to state 1 and steps back (20).
            case 22: {
                this.posX -= 3;
                if (this.posX <= this.minX) {
                    this.posX = this.minX;
                    if (!this.remote) {
                        this.setState(1);
                        break;
                    }
                    this.resolveState();
                    break;
                }
                else if (!this.noCollide && this.map.isBlocked(this.posX, this.posY)) {
                    this.obstacle.setState(1);
                    this.setState(20);
                    break;
                }
                break;
            }
            // While carrying in place, being blocked releases the carried player and steps back.
            case 28: {
                if (!this.noCollide && this.map.isBlocked(this.posX, this.posY)) {
                    this.obstacle.setState(1);
                    this.setState(20);
                    break;
                }
                break;
            }
            // Slides move 3 units per tick with the carried player and clamp at the edge. Reaching
            // the edge returns to 28, and being blocked releases the player.
            case 29: {
                this.posX -= 3;
                this.facingLeft = true;
                if (this.posX < this.minX) {
                    this.posX = this.minX;
                    this.setState(28);
                    break;
                }
                else if (!this.noCollide && this.map.isBlocked(this.posX, this.posY)) {
                    this.obstacle.setState(1);
                    this.setState(20);
                    break;
                }
                break;
            }
            case 30: {
                this.posX += 3;
                this.facingLeft = false;
                if (this.posX > this.maxX) {
                    this.posX = this.maxX;
                    this.setState(28);
                    break;
                }
                else if (!this.noCollide && this.map.isBlocked(this.posX, this.posY)) {
                    this.obstacle.setState(1);
                    this.setState(20);
                    break;
                }
                break;
            }
            // Climbs 3 units per tick. A local hero stops at targetY. A remote hero climbs back to
            // baseY, sets posY to 0 and resolves, which makes it inactive.
            case 15: {
                this.posY -= 3;
                if (!this.remote) {
                    if (this.posY <= this.targetY) {
                        this.posY = this.targetY;
                        this.setState(14);
                        break;
                    }
                    break;
                }
                else if (this.posY <= this.baseY) {
                    this.posY = 0;
                    this.resolveState();
                    break;
                }
                break;
            }
            // State 23 walks left to minX, then state 24 moves posY down by 15 per tick until 0 or
            // below, which makes the hero inactive.
            case 23: {
                this.posX -= 3;
                if (this.posX < this.minX) {
                    this.posX = this.minX;
                    this.setState(24);
                    break;
                }
                break;
            }
            case 24: {
                this.posY -= 15;
                if (this.posY <= 0) {
                    this.setState(0);
                    break;
                }
                break;
            }
        }
    }

    /**
     * Enters a new state. Asking for the current state does nothing, so the frame is not reset.
     * The switch runs while this.state still holds the old state, which cases 11, 25 and 12 read.
     * Some cases fall through on purpose: 27 into 1, and 11 into 25.
     */
    public final void setState(final int state) {
        if (state == this.state) {
            return;
        }
        this.frameChanged = false;
        switch (state) {
            // The hop sets its velocity and falls through to the idle sprites and timing.
            case 27: {
                this.jumpVelocity = 10;
            }
            case 1: {
                this.frameChanged = true;
                this.sprites = (this.facingLeft ? Hero.idleLeftFrames : Hero.idleRightFrames);
                this.frameDelay = 27;
                break;
            }
            // State 2 queues move 5 for resolveState and plays the 4-frame death sequence.
            case 2: {
                this.pendingMove = 5;
                this.sprites = Hero.deathFrames;
                this.frameDelay = 4;
                break;
            }
            case 3: {
                this.frameChanged = true;
                this.facingLeft = true;
                this.sprites = Hero.runLeftFrames;
                this.frameDelay = 6;
                break;
            }
            case 4: {
                this.frameChanged = true;
                this.facingLeft = false;
                this.sprites = Hero.runRightFrames;
                this.frameDelay = 6;
                break;
            }
            // State 11 clears pendingMove, plays a sound for a remote hero, and then falls through
            // into the ladder setup of state 25.
            case 11: {
                this.pendingMove = 0;
                if (this.remote) {
                    this.map.playSound(129);
                }
            }
            case 25: {
                // Snaps posY down to the nearest row at or below it. For example, baseY 23 and
                // posY 90 give 67 / 33 = 2, so posY becomes 23 + 66 = 89.
                this.posY = (this.posY - this.baseY) / 33 * 33 + this.baseY;
                // this.state is still the old state here. Leaving state 22 releases the carried
                // player.
                if (this.state == 22) {
                    this.obstacle.setState(1);
                }
                this.sprites = (this.facingLeft ? Hero.ladderLeftFrames : Hero.ladderRightFrames);
                this.frameDelay = 8;
                break;
            }
            // Drop start: the hero snaps to its column. State 6 then moves it a row and faces it
            // by column, left when the column index is above 3.
            case 5: {
                this.snapToColumn();
                this.sprites = Hero.skidRightFrames;
                this.frameDelay = 6;
                break;
            }
            case 6: {
                this.posY += 33;
                // Column index from (posX - 35) / 25. For example, posX 135 gives 4, so the hero
                // faces left.
                this.facingLeft = ((this.posX - 35) / 25 > 3);
                this.sprites = Hero.skidLeftFrames;
                this.frameDelay = 6;
                break;
            }
            case 7: {
                this.snapToColumn();
                this.sprites = Hero.turnRightFrames;
                this.frameDelay = 6;
                break;
            }
            case 8: {
                this.posY -= 33;
                this.facingLeft = ((this.posX - 35) / 25 > 3);
                this.sprites = Hero.turnLeftFrames;
                this.frameDelay = 6;
                break;
            }
            // State 12 keeps the previous sprites and frameDelay. If entered from a carry state,
            // the carried player is released first. It also sets the shared shake value.
            case 12: {
                if (this.isCarryState(this.state) && this.obstacle != null) {
                    this.obstacle.setState(1);
                }
                Hero.shake = -30;
                break;
            }
            // Moves to x 10 and 5 units up the y axis before the 2-frame bounce that update's
            // state 24 follows.
            case 24: {
                this.posX = 10;
                this.posY += 5;
                this.sprites = Hero.bounceFrames;
                this.frameDelay = 2;
                break;
            }
            case 10: {
                this.frameChanged = true;
                this.sprites = (this.facingLeft ? Hero.splashRightFrames : Hero.splashLeftFrames);
                this.frameDelay = 5;
                break;
            }
            // The shot looks 16 units ahead. A tile of 0 or less means nothing to charge against:
            // the remote hero runs left instead, and the local one uses the shoot sequence.
            case 9: {
                this.frameChanged = true;
                if (this.map.tileAt(this.facingLeft ? (this.posX - 16) : (this.posX + 16), this.posY) <= 0) {
                    // The nested setState(3) has already set state and frame, so returning here
                    // keeps state 9 from overwriting it.
                    if (this.remote) {
                        this.setState(3);
                        return;
                    }
                    this.sprites = (this.facingLeft ? Hero.shootLeftFrames : Hero.shootRightFrames);
                }
                else {
                    this.sprites = (this.facingLeft ? Hero.chargeLeftFrames : Hero.chargeRightFrames);
                }
                this.frameDelay = 2;
                this.animFrame = 0;
                this.animFrameCount = 3;
                break;
            }
            case 26: {
                this.frameChanged = true;
                this.sprites = (this.facingLeft ? Hero.spinRightFrames : Hero.spinLeftFrames);
                this.frameDelay = 1;
                break;
            }
            // Falling clears pendingMove and moves the hero to x 15.
            case 17: {
                this.pendingMove = 0;
                this.posX = 15;
                this.sprites = Hero.fallFrames;
                this.frameDelay = 4;
                break;
            }
            // The remote hero restarts at baseY when it begins to descend. Both heroes go to x 15.
            case 13: {
                this.frameChanged = true;
                if (this.remote) {
                    this.posY = this.baseY;
                }
                this.posX = 15;
                this.sprites = Hero.hangFrames;
                this.frameDelay = 2;
                break;
            }
            case 21: {
                this.frameChanged = true;
                this.sprites = Hero.flyFrames;
                this.frameDelay = 5;
                break;
            }
            case 18: {
                this.sprites = Hero.landFrames;
                this.frameDelay = 6;
                break;
            }
            // Letting go of a hang faces right and shifts 35 units in x and 5 units down in y.
            case 16: {
                this.facingLeft = false;
                this.posX += 35;
                this.posY -= 5;
                this.sprites = Hero.hurtFrames;
                this.frameDelay = 7;
                break;
            }
            case 14: {
                this.frameChanged = true;
                this.posX = 15;
                this.sprites = Hero.hangFrames;
                this.frameDelay = 1;
                break;
            }
            case 15: {
                this.frameChanged = true;
                this.posX = 15;
                this.sprites = Hero.hangFrames;
                this.frameDelay = 2;
                break;
            }
            // Step-back snaps to the column and moves back one row of 33.
            case 20: {
                this.snapToColumn();
                this.posY -= 33;
                this.sprites = Hero.stepBackFrames;
                this.frameDelay = 6;
                break;
            }
            case 23: {
                this.facingLeft = true;
                this.sprites = Hero.jumpFrames;
                this.frameDelay = 6;
                break;
            }
            case 28: {
                this.frameChanged = true;
                this.sprites = (this.facingLeft ? Hero.duckLeftFrames : Hero.duckRightFrames);
                this.frameDelay = 27;
                break;
            }
            case 29: {
                this.frameChanged = true;
                this.facingLeft = true;
                this.sprites = Hero.slideLeftFrames;
                this.frameDelay = 6;
                break;
            }
            case 30: {
                this.frameChanged = true;
                this.facingLeft = false;
                this.sprites = Hero.slideRightFrames;
                this.frameDelay = 6;
                break;
            }
            case 22: {
                this.frameChanged = true;
                this.facingLeft = true;
                this.sprites = Hero.sneakFrames;
                this.frameDelay = 6;
                break;
            }
            default: {
                break;
            }
        }
        // The state and frame reset come last, so every case above still sees the previous state.
        this.state = state;
        this.frame = 0;
    }

    // decides the next state for the remote-controlled hero when a move ends
    private void resolveState() {
        // Each case reads pendingMove and map queries to choose the next state. Cases without a
        // match, and any state with no case, leave the state unchanged.
        switch (this.state) {
            case 1: {
                // A remote hero at rest shoots when pendingMove is 6 and its row equals the row of
                // map.target.state.
                if (this.pendingMove == 6 && this.map.target != null && Alert.toRow(this.posY) == Alert.toRow(this.map.target.state)) {
                    this.setState(9);
                    break;
                }
                break;
            }
            // State 2 runs left when the tile behind is below 2 and no grab starts.
            case 2: {
                if (this.map.tileAt(this.posX - 5, this.posY) < 2 && !this.tryGrab()) {
                    this.setState(3);
                    break;
                }
                break;
            }
            // After a leftward run or carry: pendingMove 6 turns right, and so does 4 when canLand
            // allows. Anything else falls (17).
            case 3:
            case 22: {
                if (this.pendingMove == 6) {
                    this.setState(4);
                    break;
                }
                if (this.pendingMove == 4 && this.map.canLand(Alert.toRow(this.posY), this.energy, this.canJump)) {
                    this.setState(4);
                    break;
                }
                this.setState(17);
                break;
            }
            case 4: {
                if (this.pendingMove == 6) {
                    // With pendingMove 6 the hero turns left when it can land on its row or
                    // skipNext is set, but with skipNext it also needs canLand on row 1. If it
                    // cannot land on its row and skipNext is clear, it drops (5).
                    if (this.map.canLand(Alert.toRow(this.posY), this.energy, this.canJump) || Alert.skipNext) {
                        if (this.map.canLand(1, this.energy, this.canJump) || !Alert.skipNext) {
                            this.setState(3);
                        }
                        break;
                    }
                    this.setState(5);
                    break;
                }
                // pendingMove 3 sends the partner into state 23 while this hero starts carrying
                // left (22).
                if (this.pendingMove == 3) {
                    this.partner.setState(23);
                    this.setState(22);
                    break;
                }
                this.setState(3);
                break;
            }
            // A finished jump spends canJump and then falls through to the shot and splash
            // handling.
            case 21: {
                this.canJump = false;
            }
            case 9:
            case 10: {
                // The order is: shoot a target on the same row, then try a grab, then run left if
                // landing fails. After that a second grab is tried, and failing it the hero runs
                // in the facing direction.
                if (this.pendingMove == 6 && this.map.target != null && Alert.toRow(this.posY) == Alert.toRow(this.map.target.state)) {
                    this.setState(9);
                    break;
                }
                if (this.tryGrab()) {
                    break;
                }
                if (!this.map.canLand(Alert.toRow(this.posY), this.energy, this.canJump)) {
                    this.setState(3);
                    break;
                }
                if (!this.tryGrab()) {
                    this.setState(this.facingLeft ? 3 : 4);
                    break;
                }
                break;
            }
            // At the end of a descent, pendingMove 3 or 4 lets go, 1 lands and 2 moves to state
            // 19.
            case 13: {
                if (this.pendingMove == 4 || this.pendingMove == 3) {
                    this.setState(16);
                    break;
                }
                if (this.pendingMove == 1) {
                    this.setState(18);
                    break;
                }
                if (this.pendingMove == 2) {
                    this.setState(19);
                    break;
                }
                break;
            }
            // The climb back ends the remote path. It refills energy and canJump and clears
            // pendingMove. The state is set directly to 0 without setState, so sprites and frame
            // are left as they were.
            case 15: {
                this.energy = 100;
                this.canJump = true;
                this.state = 0;
                this.pendingMove = 0;
                break;
            }
            // After letting go, the hero runs right if it can land on its row or collisions are
            // off. Otherwise it falls.
            case 16: {
                if (!this.noCollide && !this.map.canLand(Alert.toRow(this.posY), this.energy, this.canJump)) {
                    this.setState(17);
                    break;
                }
                this.setState(4);
                break;
            }
            // States 17, 18 and 19 all lead to the climb back up (15).
            case 17:
            case 18:
            case 19: {
                this.setState(15);
                break;
            }
            // A step-back queues move 5 and runs left.
            case 20: {
                this.pendingMove = 5;
                this.setState(3);
                break;
            }
            case 23: {
                this.setState(24);
                break;
            }
            case 25:
            case 26: {
                this.setState(3);
                break;
            }
        }
    }

    /**
     * Costs one life unless the hero is invincible, inactive, or already in state 11, 23, 24, 17
     * or 25. A carried player is released first.
     */
    private void loseLife() {
        if (this.invincibleTimer != 0 || this.state == 0 || this.state == 11 || this.state == 23 || this.state == 24 || this.state == 17 || this.state == 25 || this.state == 11) {
            return;
        }
        if (this.state == 22 || this.state == 29 || this.state == 30 || this.state == 28 || this.holdsShell()) {
            if (!this.remote) {
                // A local hero also snaps the carried player to the row below it, using the same
                // rounding as entering state 25.
                this.obstacle.posY = (this.posY - this.baseY) / 33 * 33 + this.baseY;
            }
            this.obstacle.setState(1);
        }
        // Lives drop first and the result picks the state. For example, 3 lives leave 2 and go to
        // 25, while 1 life leaves 0 and goes to 11.
        this.setState(--this.lives > 0 ? 25 : 11);
        this.showSpeech(172);
    }

    /**
     * Draws one icon per remaining life along the top edge, spaced by the icon's width. With 0
     * lives it draws nothing.
     */
    public final void renderLives(final Canvas canvas) {
        final int charWidth = Canvas.charWidth(42);
        for (int i = 0; i < this.lives; ++i) {
            canvas.drawSprite(42, i * charWidth + 1, 1, 20);
        }
    }

    /**
     * Column snap. For example, posX 90 gives (55 / 25) * 25 = 50, so posX becomes 97.
     */
    private void snapToColumn() {
        this.posX = 47 + (this.posX - 35) / 25 * 25;
    }

    /**
     * Energy refills to 100 only when it is exactly 0, the hero is in column 0 and the map reports
     * the row as the goal row.
     */
    private void refillEnergy() {
        if (Alert.toColumn(this.posX) == 0 && this.energy == 0 && this.map.isGoalRow(Alert.toRow(this.posY))) {
            this.energy = 100;
        }
    }

    /**
     * True for a hero that is inactive but still has lives, such as a remote hero before
     * beginRescue.
     */
    public final boolean isIdle() {
        return this.state == 0 && this.lives > 0;
    }

    public final boolean canMove() {
        return this.state != 2 && this.lives > 0;
    }

    /**
     * Shows text n in the bubble for 2000 frameTime units. It does nothing for a remote hero,
     * which has no bubble.
     */
    private void showSpeech(final int n) {
        if (!this.remote) {
            this.bubbleTimer = 2000;
            this.speech.setHint(Strings.get(n));
        }
    }

    /**
     * Counts the bubble down by frameTime.
     */
    private void tickTimer() {
        if (this.remote || this.bubbleTimer <= 0) {
            return;
        }
        // Only a drop below 0 can restart the bubble (when continues is above 0). A value that
        // lands exactly on 0 stops it without a restart.
        this.bubbleTimer -= Game.instance.frameTime;
        if (this.bubbleTimer < 0) {
            if (this.continues > 0) {
                this.bubbleTimer = 2000;
            }
            else {
                this.bubbleTimer = 0;
            }
        }
    }

    /**
     * Draws the bubble above the hero, offset by Canvas.lineOffset(55), while the timer runs. It
     * is hidden during state 24.
     */
    public final void renderSpeech(final Canvas canvas, final int n, final int n2) {
        if (this.remote || this.bubbleTimer <= 0) {
            return;
        }
        if (this.state == 24) {
            return;
        }
        this.speech.renderAt(canvas, this.posX - n, n2 - this.posY - Canvas.lineOffset(55));
    }

    // states in which the hero is carrying another player
    private boolean isCarryState(int state) {
        return state == 22 || state == 29 || state == 30 || state == 28 || (state == 9 && this.holdsShell());
    }
}
