/*
 * Drives one patrolling enemy that moves 6 units per update between minX and maxX, changes rows
 * through states that shift posY by 41, and reacts to the player. The state number picks the
 * animation and the movement rule: setState swaps the frame array and restarts it, and update
 * advances frames and chains the short-lived states whenever a cycle wraps to frame 0. The owning
 * level calls update and render each frame, and calls onHit, isInRange and chase with the player's
 * coordinates.
 */
package unnamed;

public final class Chaser {

    public Level world;
    public int state;
    public int lives;
    public int posX, posY;
    public int minX, maxX;
    public int homeX;
    public int startY;
    /**
     * Set false by state 1 and true by state 2, so it records the last horizontal state; a
     * finished row change resumes the other one, e.g. leaving state 2 gives state 1.
     */
    public boolean fast;
    public int tick;
    public int frameIndex;
    public int[] frames;
    public int frameCount;
    /**
     * Set to 0 when the chaser's row number exceeds the player's and to 1 when it is smaller; 2
     * parks it during the turn state 11, so neither edge rule in update applies.
     */
    public int turnCount;
    public int[] retreatFrames = new int[]{533, 534, 535};
    public int[] bounceFrames = new int[]{542, 543, 544, 545, 546, 547, 548};
    public int[] lungeFrames = new int[]{555, 556, 557, 558, 559, 560, 561};
    public int[] windupFrames = new int[]{549, 550, 551};
    public int[] recoilFrames = new int[]{552, 553, 554};
    public int[] idleFrames = new int[]{538, 539};
    public int[] hoverFrames = new int[]{540, 541};
    public int[] deathFrames = new int[]{536, 537};
    public int[] walkFrames = new int[]{539, 538};
    public int[] stunFrames = new int[]{537, 536};

    public Chaser(Level world, int startX, int startY, int minX, int maxX, int homeX) {
        this.world = world;
        this.posX = startX;
        this.posY = startY;
        this.startY = startY;
        this.minX = minX;
        this.maxX = maxX;
        this.homeX = homeX;
        this.lives = 3;
        this.turnCount = 0;
        // state is still 0 here, so the change check in setState passes and frames is set before
        // the first render or update.
        setState(1);
    }

    public final void render(GameGraphics g, int x0, int y0) {
        // Screen y is y0 minus posY, so a larger posY is drawn higher.
        g.drawImage(this.frames[this.frameIndex], this.posX - x0, y0 - this.posY, 3);
    }

    public final void update() {
        this.tick++;
        // With 3 frames the index runs 0, 1, 2, 0; reaching 0 again marks a finished cycle, which
        // is when the switch below moves on.
        this.frameIndex = (this.frameIndex + 1) % this.frameCount;
        if (this.frameIndex == 0) {
            switch (this.state) {
                case 3:
                case 4:
                    setState(5);
                    break;
                case 5:
                    setState(this.fast ? 1 : 2);
                    break;
                case 6:
                    setState(7);
                    break;
                case 7:
                    setState(this.fast ? 1 : 2);
                    break;
                case 8:
                case 9:
                    this.turnCount = 2;
                    setState(11);
                    break;
                case 10:
                    world.removeChaser();
                    return;
            }
        }
        if (state == 10) return;
        Player2 p = Level.getPlayer();
        int playerCol = Level.toColumn(p.posX);
        int playerRow = Level.toRow(p.posY);
        boolean playerAtFloor = playerRow == world.bottomRow;

        int maxCol = Level.toColumn(this.maxX);
        int minCol = Level.toColumn(this.minX);
        int myCol = Level.toColumn(this.posX);
        int myRow = Level.toRow(this.posY);

        // At the right or left edge column, with the player in that column or the one next to it
        // and one row away in the direction turnCount points, the chaser starts the turn state.
        if (myRow == playerRow + 1 && this.turnCount == 0 && myCol == maxCol && (playerCol == maxCol || playerCol == maxCol - 1)) {
            this.turnCount = 2;
            setState(11);
        } else if (myRow == playerRow + 1 && this.turnCount == 0 && myCol == minCol && (playerCol == minCol || playerCol == minCol + 1)) {
            this.turnCount = 2;
            setState(11);
        } else if (myRow == playerRow - 1 && this.turnCount == 1 && myCol == maxCol && (playerCol == maxCol || playerCol == maxCol - 1)) {
            this.turnCount = 2;
            setState(11);
        } else if (myRow == playerRow - 1 && this.turnCount == 1 && myCol == minCol && (playerCol == minCol || playerCol == minCol + 1)) {
            this.turnCount = 2;
            setState(11);
        }

        boolean forceMove = false;
        // 30 of 40 values, a 75% chance per update, to force a row change while the player is on
        // the bottom row.
        if (playerAtFloor && Painter.randomInt(40) < 30) {
            forceMove = true;
        }

        // Otherwise a 2 in 20 chance; the row's parity picks the direction, e.g. an even row
        // starts state 2 (x decreasing).
        if (myRow > playerRow && turnCount != 0 && (Painter.randomInt(20) < 2 || forceMove)) {
            turnCount = 0;
            setState((myRow & 1) == 0 ? 2 : 1);
        }
        if (myRow < playerRow && turnCount != 1 && (Painter.randomInt(20) < 2 || forceMove)) {
            turnCount = 1;
            setState((myRow & 1) == 0 ? 1 : 2);
        }

        if (myRow == playerRow) {
            if (playerAtFloor) {
                if (p.posX >= posX) {
                    turnCount = 0;
                    setState(1);
                }
            } else if (Painter.randomInt(40) < 2) {
                // About a 2 in 40 chance per update while on the player's row but off the bottom
                // row.
                world.dropAt(Level.toColumn(posX), Level.toRow(posY));
            }
        }

        if (turnCount == 0) {
            switch (state) {
                case 1:
                    posX += 6;
                    if (posX >= maxX) {
                        posX = maxX;
                        // Clamped at maxX; both 3 and 4 lead to state 5 once their frames finish,
                        // which lowers posY by 41.
                        setState(startY == posY ? 4 : 3);
                    }
                    break;
                case 2:
                    posX -= 6;
                    if (posX <= minX) {
                        posX = minX;
                        // Compares posY with homeX as given; state 8 also pushes posX 23 back
                        // toward maxX.
                        setState(posY > homeX ? 3 : 8);
                    }
                    break;
            }
        } else if (turnCount == 1) {
            switch (state) {
                case 1:
                    posX += 6;
                    if (posX >= maxX) {
                        posX = maxX;
                        // A chaser at or above its start height enters state 9 here; below it,
                        // state 6 then 7 raises posY by 41.
                        if (startY <= posY) {
                            setState(9);
                        } else {
                            setState(6);
                        }
                    }
                    break;
                case 2:
                    posX -= 6;
                    if (posX <= minX) {
                        posX = minX;
                        if (startY <= posY) {
                            setState(8);
                        } else {
                            setState(6);
                        }
                    }
                    break;
            }
        }

        if (state == 11) {
            myRow = Level.toRow(this.posY);
            // Half the time turnCount becomes 1; otherwise another half becomes 0, so one update
            // in four leaves the chaser in state 11.
            if (Painter.randomInt(10) < 5) {
                turnCount = 1;
                setState((myRow & 1) == 0 ? 1 : 2);
                return;
            }
            if (Painter.randomInt(10) < 5) {
                turnCount = 0;
                setState((myRow & 1) == 0 ? 2 : 1);
            }
        }
    }

    private void setState(int s) {
        // Asking for the current state does nothing, so an animation already running is not
        // restarted.
        if (this.state != s) {
            switch (s) {
                case 1:
                    this.fast = false;
                    this.frames = this.windupFrames;
                    this.frameCount = this.windupFrames.length;
                    break;
                case 2:
                    this.fast = true;
                    this.frames = this.recoilFrames;
                    this.frameCount = this.recoilFrames.length;
                    break;
                case 3:
                    this.frames = this.idleFrames;
                    this.frameCount = this.idleFrames.length;
                    break;
                case 4:
                    this.frames = this.hoverFrames;
                    this.frameCount = this.hoverFrames.length;
                    break;
                case 5:
                    // Paired with state 7, which adds the same 41 back; row changes rely on this
                    // fixed step.
                    this.posY -= 41;
                    this.frames = this.deathFrames;
                    this.frameCount = this.deathFrames.length;
                    break;
                case 6:
                    this.frames = this.stunFrames;
                    this.frameCount = this.stunFrames.length;
                    break;
                case 7:
                    this.posY += 41;
                    this.frames = this.walkFrames;
                    this.frameCount = this.walkFrames.length;
                    break;
                case 8:
                    // A 23-unit jump clamped to maxX; state 9 mirrors it toward minX.
                    this.posX += 23;
                    if (this.posX >= this.maxX) {
                        this.posX = this.maxX;
                    }
                    this.frames = this.bounceFrames;
                    this.frameCount = this.bounceFrames.length;
                    break;
                case 9:
                    this.posX -= 23;
                    if (this.posX <= this.minX) {
                        this.posX = this.minX;
                    }
                    this.frames = this.lungeFrames;
                    this.frameCount = this.bounceFrames.length;
                    break;
                case 10:
                    // the level removes this chaser; its state stays as it was
                    world.removeChaser();
                    return;
                case 11:
                    this.frames = this.retreatFrames;
                    this.frameCount = this.retreatFrames.length;
                    break;
            }
            // Every real change starts the new animation from its first frame.
            this.frameIndex = 0;
            this.state = s;
        }
    }

    public final void onHit(int playerX, int playerY) {
        // Needs the same posY and an x gap under 12, e.g. playerX 100 hits posX 89 to 111, and
        // only in states 1, 2, 8, 9 or 11.
        if (this.posY == playerY && this.posX > playerX - 12 && this.posX < playerX + 12 &&
                (this.state == 2 || this.state == 9 || this.state == 1 || this.state == 8 || this.state == 11)) {
            this.lives--;
            // lives starts at 3, so the third hit scores 50.
            if (this.lives <= 0) {
                setState(10);
                world.addScore(50, this.posX, this.posY);
            } else {
                // Knocks the chaser to state 8 or 9 according to its x against the absolute player
                // draw x.
                setState(this.posX > Math.abs(Player2.lastDrawX) ? 8 : 9);
            }
        }
    }

    public final boolean isInRange(int playerX, int playerY) {
        if (state == 10) return false;
        if (state == 8) {
            // In state 8 the player must share posY and have x below minX + 6 but not below posX -
            // 26.
            if (posY == playerY && playerX < this.minX + 6 && (!(playerX < this.posX - 23 - 3))) {
                return true;
            }
            return false;
        }
        // Outside state 8 the x gap must be under 6, e.g. playerX 100 needs posX 95 to 105.
        if (posY == playerY && this.posX > playerX - 6 && this.posX < playerX + 6) {
            return true;
        }
        return false;
    }

    public final boolean chase(int playerX, int playerY) {
        if (this.isInRange(playerX, playerY)) {
            // Within 23 of either edge the lunge goes away from that edge, so its 23-unit step
            // stays in range.
            if (this.posX < this.minX + 23) {
                setState(8);
            } else if (this.posX > this.maxX - 23) {
                setState(9);
            } else {
                setState(this.posX >= playerX ? 8 : 9);
            }
            return true;
        }
        return false;
    }
}
