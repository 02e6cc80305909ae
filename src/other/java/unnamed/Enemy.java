/*
 * Runs one enemy as a numbered state machine that walks between minX and maxX, shifts y by 33 to
 * change rows, and steers by the hero's row. update runs once per tick. It advances the animation,
 * applies the transition due when a one-shot animation wraps, picks a direction from the hero's
 * position, then moves 6 units. setState is the only place that sets frames, frameCount and
 * frameIndex together, so any new state needs a case there. takeHit and engage are called from
 * outside and push the enemy into knock-back or the final state.
 */
package unnamed;

public final class Enemy {

    /**
     * Level object used to end the level, wake a tile, add score and read rowCount.
     */
    public Alert alert;
    /**
     * Current state code; it is 0 only until the constructor's first setState.
     */
    public int state;
    public int hitPoints;
    public int x;
    public int y;
    public int minX;
    public int maxX;
    public int minY;
    public int startY;
    /**
     * Set by walk states 1 and 2 and read when a row-change animation finishes, so the enemy
     * resumes walking the same way.
     */
    public boolean movingLeft;
    public int ticks;
    public int frameIndex;
    public int frames[];
    public int frameCount;
    /**
     * 0 and 1 choose how a row change goes: 0 through states 3 to 5, which lower y, and 1 through
     * states 6 and 7, which raise it. 2 marks a pause.
     */
    public int direction;
    public int pauseFrames[] = {
            428, 429, 430
    };
    public int knockRightFrames[] = {
            437, 438, 439, 440, 441, 442, 443
    };
    public int knockLeftFrames[] = {
            450, 451, 452, 453, 454, 455, 456
    };
    public int walkRightFrames[] = {
            444, 445, 446
    };
    public int walkLeftFrames[] = {
            447, 448, 449
    };
    public int descendFrames[] = {
            433, 434
    };
    public int descendAltFrames[] = {
            435, 436
    };
    public int descendEndFrames[] = {
            431, 432
    };
    public int ascendEndFrames[] = {
            434, 433
    };
    public int ascendFrames[] = {
            432, 431
    };

    /**
     * Starts with 3 hit points, direction 0 and the right-walk state; startY is kept so the range
     * ends can choose between a row change and a knock-back.
     */
    public Enemy(Alert alert, int startX, int startY, int minX, int maxX, int minY) {
        this.alert = alert;
        x = startX;
        y = startY;
        this.startY = y;
        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        hitPoints = 3;
        direction = 0;
        setState(1);
    }

    public void draw(Canvas canvas, int offsetX, int offsetY) {
        // Screen y is offsetY minus y, so a larger y is drawn at a smaller screen y.
        canvas.drawFrame(frames[frameIndex], x - offsetX, offsetY - y, 3);
    }

    public void update() {
        ticks++;
        // Wraps frameIndex to 0 after the last frame; the switch below runs only on that wrap and
        // ends one-shot animations.
        frameIndex = (frameIndex + 1) % frameCount;
        if (frameIndex == 0) {
            switch (state) {
                // Either descent animation leads to state 5, whose entry lowers y by 33.
                case 3: // '\003'
                case 4: // '\004'
                    setState(5);
                    break;

                case 5: // '\005'
                    setState(movingLeft ? 1 : 2);
                    break;

                case 6: // '\006'
                    setState(7);
                    break;

                case 7: // '\007'
                    setState(movingLeft ? 1 : 2);
                    break;

                // After a knock-back the enemy pauses (state 11, direction 2) until the random
                // choice at the end of update.
                case 8: // '\b'
                case 9: // '\t'
                    direction = 2;
                    setState(11);
                    break;

                case 10: // '\n'
                    alert.endLevel();
                    return;

                case 11: // '\013'
                default:
                    break;
            }
        }
        if (state == 10) {
            return;
        }
        // Hero grid position; a hero row equal to rowCount counts as being on top.
        Hero hero = Alert.hero();
        int heroCol = Alert.colOf(hero.posX);
        int heroRow = Alert.rowOf(hero.posY);
        boolean heroOnTop = false;
        if (heroRow == alert.rowCount) {
            heroOnTop = true;
        }
        int maxCol = Alert.colOf(maxX);
        int minCol = Alert.colOf(minX);
        int col = Alert.colOf(x);
        int row = Alert.rowOf(y);
        boolean chase = false;
        // The four checks pause the enemy when it stands at either end of its range, one row past
        // the hero in its current direction, and the hero is in the end column or the one next to
        // it inward. For example, maxCol 8 pauses for heroCol 8 or 7.
        if (row == heroRow + 1 &&
                direction == 0 &&
                col == maxCol &&
                (heroCol == maxCol || heroCol == maxCol - 1)) {
            direction = 2;
            setState(11);
        } else if (row == heroRow + 1 &&
                direction == 0 &&
                col == minCol &&
                (heroCol == minCol || heroCol == minCol + 1)) {
            direction = 2;
            setState(11);
        } else if (row == heroRow - 1 &&
                direction == 1 &&
                col == maxCol &&
                (heroCol == maxCol || heroCol == maxCol - 1)) {
            direction = 2;
            setState(11);
        } else if (row == heroRow - 1 &&
                direction == 1 &&
                col == minCol &&
                (heroCol == minCol || heroCol == minCol + 1)) {
            direction = 2;
            setState(11);
        }
        // When the hero is on top, 30 of 40 rolls (75%) force the direction changes below.
        if (heroOnTop && DrawUtil.random(40) < 30) {
            chase = true;
        }
        // Turns toward the hero's row on a 2 in 20 chance or when chasing. Row parity picks the
        // walk side: even rows walk left (state 2) for direction 0 and right (state 1) for
        // direction 1.
        if (row > heroRow && direction != 0 && (DrawUtil.random(20) < 2 || chase)) {
            direction = 0;
            setState((row & 1) == 0 ? 2 : 1);
        }
        if (row < heroRow && direction != 1 && (DrawUtil.random(20) < 2 || chase)) {
            direction = 1;
            setState((row & 1) == 0 ? 1 : 2);
        }
        // On the same row with the hero on top, only a hero at or right of x sends the enemy
        // right. Otherwise 2 in 40 ticks wake the tile under the enemy.
        if (row == heroRow) {
            if (heroOnTop) {
                if (hero.posX >= x) {
                    direction = 0;
                    setState(1);
                }
            } else if (DrawUtil.random(40) < 2) {
                alert.wakeAt(Alert.colOf(x), Alert.rowOf(y));
            }
        }
        // Walking moves 6 units per tick and clamps at the range ends; the state entered there
        // depends on y compared with startY or minY.
        if (direction == 0) {
            switch (state) {
                case 1: // '\001'
                    x += 6;
                    if (x >= maxX) {
                        x = maxX;
                        // Off its start row the right end descends with state 3, on it with state
                        // 4; both lead to 5.
                        setState(startY != y ? 3 : 4);
                    }
                    break;

                case 2: // '\002'
                    x -= 6;
                    if (x <= minX) {
                        x = minX;
                        // Above minY it descends; at minY it knocks back with state 8, which adds
                        // 23 to x.
                        setState(y > minY ? 3 : 8);
                    }
                    break;
            }
        } else if (direction == 1) {
            switch (state) {
                case 1: // '\001'
                    x += 6;
                    if (x >= maxX) {
                        x = maxX;
                        // At or above startY the right end knocks back leftward with state 9;
                        // below it the enemy climbs with state 6.
                        if (startY <= y) {
                            setState(9);
                        } else {
                            setState(6);
                        }
                    }
                    break;

                case 2: // '\002'
                    x -= 6;
                    if (x <= minX) {
                        x = minX;
                        if (startY <= y) {
                            setState(8);
                        } else {
                            setState(6);
                        }
                    }
                    break;
            }
        }
        // From a pause, half the ticks choose direction 1, a quarter choose direction 0, and the
        // rest stay paused.
        if (state == 11) {
            int currentRow = Alert.rowOf(y);
            if (DrawUtil.random(10) < 5) {
                direction = 1;
                setState((currentRow & 1) == 0 ? 1 : 2);
            } else if (DrawUtil.random(10) < 5) {
                direction = 0;
                setState((currentRow & 1) == 0 ? 2 : 1);
            }
        }
    }

    /**
     * A repeated state is ignored, so re-entering the current state neither restarts its animation
     * nor repeats its x or y shift.
     */
    private void setState(int newState) {
        if (state != newState) {
            switch (newState) {
                case 1: // '\001'
                    movingLeft = false;
                    frames = walkRightFrames;
                    frameCount = walkRightFrames.length;
                    break;

                case 2: // '\002'
                    movingLeft = true;
                    frames = walkLeftFrames;
                    frameCount = walkLeftFrames.length;
                    break;

                case 3: // '\003'
                    frames = descendFrames;
                    frameCount = descendFrames.length;
                    break;

                case 4: // '\004'
                    frames = descendAltFrames;
                    frameCount = descendAltFrames.length;
                    break;

                case 5: // '\005'
                    // Applied once on entry, so each finished descent lowers y by 33.
                    y -= 33;
                    frames = descendEndFrames;
                    frameCount = descendEndFrames.length;
                    break;

                case 6: // '\006'
                    frames = ascendFrames;
                    frameCount = ascendFrames.length;
                    break;

                case 7: // '\007'
                    y += 33;
                    frames = ascendEndFrames;
                    frameCount = ascendEndFrames.length;
                    break;

                case 8: // '\b'
                    // Knock-back pushes x by 23 and clamps it; for example, x 190 with maxX 200
                    // ends at 200.
                    x += 23;
                    if (x >= maxX) {
                        x = maxX;
                    }
                    frames = knockRightFrames;
                    frameCount = knockRightFrames.length;
                    break;

                case 9: // '\t'
                    x -= 23;
                    if (x <= minX) {
                        x = minX;
                    }
                    frames = knockLeftFrames;
                    frameCount = knockRightFrames.length;
                    break;

                case 10: // '\n'
                    // Returns before the shared reset below, so state and frameIndex keep their
                    // old values.
                    alert.endLevel();
                    return;

                case 11: // '\013'
                    frames = pauseFrames;
                    frameCount = pauseFrames.length;
                    break;

                default:
                    break;
            }
            frameIndex = 0;
            state = newState;
        }
    }

    /**
     * A hit counts only on the same y, with x strictly within 12 of hitX (hitX 100 accepts 89 to
     * 111), and only in a walk, knock-back or pause state.
     */
    public void takeHit(int hitX, int hitY) {
        if (y != hitY ||
                x <= hitX - 12 ||
                x >= hitX + 12 ||
                state != 2 &&
                        state != 9 &&
                        state != 1 &&
                        state != 8 &&
                        state != 11) {
            return;
        }
        hitPoints--;
        // The third counted hit ends the enemy, sets Alert.gameOver to 1 and adds 50 points at its
        // position.
        if (hitPoints <= 0) {
            setState(10);
            Alert.gameOver = 1;
            alert.addScore(50, x, y);
        } else {
            // Otherwise the enemy is knocked right (state 8) when x exceeds the absolute value of
            // Hero.lastX, else left (state 9).
            setState(x > Math.abs(Hero.lastX) ? 8 : 9);
        }
    }

    /**
     * Never collides once state is 10. In state 8 it uses a band from 26 left of x up to minX + 6;
     * otherwise it uses a strict 6-unit window around x on the same y.
     */
    public boolean isCollidingWith(int otherX, int otherY) {
        if (state == 10) {
            return false;
        }
        if (state == 8) {
            return y == otherY &&
                    otherX >= x - 23 - 3 &&
                    otherX < minX + 6;
        } else {
            return y == otherY &&
                    x > otherX - 6 &&
                    x < otherX + 6;
        }
    }

    /**
     * On a collision, an enemy within 23 of either end is knocked inward so the 23-unit push stays
     * in range; elsewhere it moves away from the other position. Returns whether a collision
     * happened.
     */
    public boolean engage(int otherX, int otherY) {
        if (isCollidingWith(otherX, otherY)) {
            if (x < minX + 23) {
                setState(8);
            } else if (x > maxX - 23) {
                setState(9);
            } else {
                setState(x >= otherX ? 8 : 9);
            }
            return true;
        } else {
            return false;
        }
    }
}
