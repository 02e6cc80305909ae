/*
 * Drives one enemy that patrols a horizontal span between minX and maxX, moving one tile row at a
 * time toward the player's row and shifting 41 pixels vertically when it reaches a span end.
 * update runs once per tick: it advances the animation, ends timed states when their frame list
 * wraps, steers walkState from the player's tile position and moves the crawler 8 pixels per tick.
 * setState swaps the frame lists and applies the one-off 41- and 23-pixel jumps, and its
 * same-state guard stops those jumps from repeating. checkHit and collidesWithSafe let outside
 * code push it 23 pixels aside, and the third checkHit hit starts the explosion, which ends by
 * calling game.finish.
 */
package unnamed;

public final class Crawler {
    public Game game;

    public int posX;

    public int posY;

    public int minX;
    public int maxX;

    /**
     * At a left-end arrival while heading down, a posY above this turns and drops (state 3); at or
     * below it the crawler is pushed right (state 8) instead.
     */
    public int bottomY;

    /**
     * posY at construction. When heading up, reaching an end with posY at or above this pushes the
     * crawler back instead of climbing further.
     */
    public int startY;

    /**
     * checkHit decrements this; starting from 3, the third hit starts the explosion.
     */
    public int lives;

    // 0 = heading down, 1 = heading up, 2 = stopped
    public int walkState;

    /**
     * 1 and 2 walk right and left, 3 and 4 lead into the drop (5), 6 leads into the climb (7), 8
     * and 9 push it 23 right and left, 10 explodes, 11 stands stunned.
     */
    public int state;

    public int[] frames;

    /**
     * Length of frames and the modulus for frameIndex; a wrap to 0 marks the end of a timed state.
     */
    public int frameCount;

    public int ageTicks;

    public int frameIndex;

    /**
     * One sprite per tick, so the explosion lasts 24 ticks before update calls game.finish.
     */
    public int explodeFrames[] = { 588, 589, 590, 591, 592, 593, 594, 595, 596, 597, 598, 599, 600, 601, 602, 603,
            604, 605, 606, 607, 608, 609, 610, 611 };

    public int stunFrames[] = { 549, 550, 551, };

    public int retreatFrames[] = { 558, 559, 560, 561, 562, 563, 564 };

    public int advanceFrames[] = { 571, 572, 573, 574, 575, 576, 577 };

    public int walkRightFrames[] = { 565, 566, 567 };

    public int walkLeftFrames[] = { 568, 569, 570 };

    public int turnRightFrames[] = { 554, 555 };

    public int turnLeftFrames[] = { 556, 557 };

    public int jumpRightFrames[] = { 552, 553 };

    public int jumpLeftFrames[] = { 555, 554 };

    public int landFrames[] = { 553, 552 };

    public Crawler(Game game, int px, int py, int pminx, int pmaxx, int py2) {
        this.game = game;
        this.posX = px;
        this.posY = py;
        this.startY = py;
        this.minX = pminx;
        this.maxX = pmaxx;
        this.bottomY = py2;
        this.lives = 3;
        this.walkState = 0;
        // state is still 0 here, so the same-state guard doesn't skip this and the walk-right list
        // is installed.
        this.setState(1);
    }

    public final void render(Graphics g, int x0, int y0) {
        int screenX = this.posX - x0;
        // A larger posY gives a smaller screen y.
        int screenY = y0 - this.posY;

        g.drawSprite(this.frames[this.frameIndex], screenX, screenY, 3);

    }

    public final void update() {
        this.ageTicks++;

        // frameIndex returning to 0 means the current list just finished playing; timed states
        // hand over only at that moment.
        this.frameIndex = (this.frameIndex + 1) % this.frameCount;
        if (this.frameIndex == 0) {
            switch (this.state) {
                case 3: case 4:
                    this.setState(5);
                    break;

                case 5: case 7:
                    // flipped still holds the last walk direction, because only state 2 sets it,
                    // so after a drop or climb the crawler walks the other way: one that arrived
                    // walking left resumes walking right.
                    this.setState(this.flipped ? 1 : 2);

                    break;

                case 6:
                    this.setState(7);
                    break;

                case 8: case 9:
                    // After a 23-pixel push the crawler stops and waits, stunned.
                    this.walkState = 2;
                    this.setState(11);
                    break;

                case 10:
                    // game.finish is called, and no further logic runs this tick.
                    this.game.finish();
                    return;
            }
        }

        // While exploding, the crawler neither steers nor moves.
        if (this.state == 10) {
            return;
        }

        Actor actor = Game.getPlayer();

        int plx = Game.columnDown(actor.posX);
        int ply = Game.rowDown(actor.posY);

        int onBottomRow = ply == this.game.rowCount ? 1 : 0;

        int maxCol = Game.columnDown(this.maxX);
        int minCol = Game.columnDown(this.minX);
        int col = Game.columnDown(this.posX);
        int row = Game.rowDown(this.posY);
        // Four mirrored cases stop it (walkState 2, stunned) when it is one row past the player in
        // its travel direction, on its span's end column, with the player on that column or the
        // next one inward. Example: heading down, maxCol 7, crawler at column 7 on row ply+1,
        // player at column 6 → stop.
        if (row == ply + 1 && this.walkState == 0 && col == maxCol && (plx == maxCol || plx == maxCol - 1)) {
            this.walkState = 2;
            this.setState(11);
        } else if (row == ply + 1 && this.walkState == 0 && col == minCol && (plx == minCol || plx == minCol + 1)) {
            this.walkState = 2;
            this.setState(11);
        } else if (row == ply - 1 && this.walkState == 1 && col == maxCol && (plx == maxCol || plx == maxCol - 1)) {
            this.walkState = 2;
            this.setState(11);
        } else if (row == ply - 1 && this.walkState == 1 && col == minCol && (plx == minCol || plx == minCol + 1)) {
            this.walkState = 2;
            this.setState(11);
        }
        boolean pursueUngry = false;

        // This is 30 of the 40 outcomes, so about three ticks in four with the player's row equal
        // to rowCount force the row turns below.
        if (onBottomRow != 0 && Keys.randomBelow(40) < 30) {
            pursueUngry = true;
        }

        // Turns toward the player's row on a 1 in 10 chance per tick, or always when pursueUngry
        // is set. Row parity picks the walk direction: an odd row walks right when heading down
        // and left when heading up.
        if (row > ply && this.walkState != 0 && (Keys.randomBelow(20) < 2 || pursueUngry)) {
            this.walkState = 0;
            this.setState((row & 1) != 0 ? 1 : 2);
        }

        if (row < ply && this.walkState != 1 && (Keys.randomBelow(20) < 2 || pursueUngry)) {
            this.walkState = 1;
            this.setState((row & 1) != 0 ? 2 : 1);
        }

        if (row == ply) {
            if (onBottomRow != 0) {
                // On the bottom row, the crawler is sent right when it is at or left of the
                // player's x.
                if (actor.posX >= this.posX) {
                    this.walkState = 0;
                    this.setState(1);
                }

            } else if (Keys.randomBelow(40) < 2) {
                // On the player's row away from row rowCount, 2 ticks in 40 call game.spreadCorn
                // on the crawler's own tile.
                this.game.spreadCorn(Game.columnDown(this.posX), Game.rowDown(this.posY));
            }
        }

        // Heading down: at the right end it turns (4 on the start row, else 3) and then drops 41;
        // at the left end it turns if posY is above bottomY, and is pushed right (8) otherwise.
        if (this.walkState == 0) {
            switch (this.state) {

                case 1:
                    this.posX += 8;
                    if (this.posX >= this.maxX) {
                        this.posX = this.maxX;
                        this.setState(this.startY == this.posY ? 4 : 3);
                    }

                    break;

                case 2:
                    this.posX -= 8;
                    if (this.posX <= this.minX) {
                        this.posX = this.minX;
                        this.setState(this.posY > this.bottomY ? 3 : 8);
                    }

                    break;
            }
        } else if (this.walkState == 1) {
            // Heading up: once posY is at or above startY, the ends push it back (9 at the right
            // end, 8 at the left); below that they start the 6-then-7 climb of 41.
            switch (this.state) {

                case 1:
                    this.posX += 8;
                    if (this.posX >= this.maxX) {
                        this.posX = this.maxX;

                        if (this.startY <= this.posY) {

                            this.setState(9);
                            break;
                        } else {

                            this.setState(6);
                            break;
                        }
                    }

                    break;

                case 2:
                    this.posX -= 8;
                    if (this.posX <= this.minX) {
                        this.posX = this.minX;

                        if (this.startY <= this.posY) {

                            this.setState(8);
                            break;
                        } else {

                            this.setState(6);
                            break;
                        }
                    }

                    break;
            }
        }

        if (this.state == 11) {

            int currentRow = Game.rowDown(this.posY);

            // Each stunned tick, 5 of 10 resumes heading up; otherwise another 5 of 10 resumes
            // heading down. About a quarter of ticks stay stunned, and row parity picks the
            // direction as in the steering above.
            if (Keys.randomBelow(10) < 5) {

                this.walkState = 1;
                this.setState((currentRow & 1) != 0 ? 2 : 1);

                return;
            }

            if (Keys.randomBelow(10) < 5) {

                this.walkState = 0;
                this.setState((currentRow & 1) != 0 ? 1 : 2);
            }
        }
    }

    public boolean flipped;

    /**
     * Installs the state's frame list, applies any one-off position change and restarts the
     * animation. The guard matters: a repeated request neither resets frameIndex nor repeats a 41-
     * or 23-pixel jump.
     */
    private void setState(int state) {
        if (this.state == state)
            return;

        switch (state) {
            case 1:
                // Only the two walk states set flipped, so it remembers the last walk direction
                // through turns, drops and climbs.
                this.flipped = false;
                this.frames = this.walkRightFrames;
                this.frameCount =  this.walkRightFrames.length;
                break;

            case 2:
                this.flipped = true;
                this.frames = this.walkLeftFrames;
                this.frameCount =  this.walkLeftFrames.length;
                break;

            case 3:
                this.frames = this.turnRightFrames;
                this.frameCount =  this.turnRightFrames.length;
                break;

            case 4:
                this.frames = this.turnLeftFrames;
                this.frameCount =  this.turnLeftFrames.length;
                break;

            case 5:
                this.posY -= 41;
                this.frames = this.jumpRightFrames;
                this.frameCount =  this.jumpRightFrames.length;
                break;

            case 6:
                this.frames = this.landFrames;
                this.frameCount =  this.landFrames.length;
                break;

            case 7:
                this.posY += 41;
                this.frames = this.jumpLeftFrames;
                this.frameCount =  this.jumpLeftFrames.length;
                break;

            case 8:
                // Pushes right 23, clamped to maxX: posX = maxX - 10 ends at maxX.
                this.posX += 23;
                if (this.posX >= this.maxX) {
                    this.posX = this.maxX;
                }

                this.frames = this.retreatFrames;
                this.frameCount =  this.retreatFrames.length;
                break;

            case 9:
                this.posX -= 23;
                if (this.posX <= this.minX) {
                    this.posX = this.minX;
                }

                this.frames = this.advanceFrames;
                this.frameCount =  this.retreatFrames.length;
                break;

            case 10:
                this.walkState = 2;

                this.frames = this.explodeFrames;
                this.frameCount =  this.explodeFrames.length;
                break;

            case 11:
                this.frames = this.stunFrames;
                this.frameCount =  this.stunFrames.length;
                break;
        }

        this.frameIndex = 0;
        this.state = state;
    }

    /**
     * Counts a hit only when ay equals posY, posX is strictly within 14 of ax, and the state is
     * walking, pushed or stunned. Example: ax 100 hits for posX 87 to 113, while turns, drops,
     * climbs and the explosion ignore it.
     */
    public final void checkHit(int ax, int ay) {
        if (this.posY != ay)
            return;

        if (this.posX <= ax - 14)
            return;

        if (this.posX >= ax + 14) {
            return;
        }

        if (this.state != 2 && this.state != 9 && this.state != 1 && this.state != 8 && this.state != 11)
            return;

        // The hit that takes lives to 0 starts the explosion, sets sound 6 and adds a popup of 50.
        // Otherwise the crawler is pushed away from abs(Actor.lastPosX): right if it is to the
        // right of it, left otherwise.
        this.lives--;
        if (this.lives <= 0) {
            this.setState(10);

            Game.snd = 6;
            this.game.addPopup(50, this.posX, this.posY);
            return;
        }

        this.setState(this.posX > Math.abs(Actor.lastPosX) ? 8 : 9);
    }

    /**
     * A same-row test that always fails while exploding. Normally posX must lie strictly within 8
     * of x. While pushed right (8), the window is posX - 27 up to just below minX + 8; with minX
     * 40 and posX 63, x runs from 36 to 47.
     */
    public final boolean isHittable(int x, int y) {
        if (this.state == 10)
            return false;

        if (this.state == 8) {
            if (this.posY != y)
                return false;

            return x < this.minX + 8 && x >= this.posX - 23 - 4;

        }

        if (this.posY != y)
            return false;

        if (this.posX <= x - 8) {
            return false;
        }

        return this.posX < x + 8;

    }

    /**
     * When isHittable passes, pushes the crawler 23 pixels and returns true: right if within 23 of
     * minX, left if within 23 of maxX, otherwise away from ax. A push already under way is not
     * restarted.
     */
    public final boolean collidesWithSafe(int ax, int ay) {
        if (!this.isHittable(ax, ay)) {
            return false;
        }
        
        if (this.posX < this.minX + 23) {
            this.setState(8);
        } else if (this.posX > this.maxX - 23) {
            this.setState(9);
        } else {
            this.setState(this.posX >= ax ? 8 : 9);
        }
        
        return true;
    }
}
