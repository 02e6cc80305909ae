/*
 * Drives one character through a numbered state machine: idling, talking, walking 3 units per tick
 * between minX and maxX, falling or climbing by 33, being held by the hero, and leaving through y
 * 0. update runs once per tick. It applies hazard damage, counts down the hurt timer, handles the
 * transition due when an animation wraps, then moves according to the current state. setState sets
 * frames and frameCount together and resets frameIndex, so each frameCount must match its table
 * length in the static block. State 0 hides the character, and once dead is set only state 0 is
 * accepted.
 */
package unnamed;

public final class Player {

    /**
     * Frame tables shared by all instances and filled in the static block.
     */
    public static int[] talkFrames;
    public static int[] idleFrames;
    public static int[] idleAltFrames;
    public static int[] fallFrames;
    public static int[] walkRightFrames;
    public static int[] walkLeftFrames;
    public static int[] climbDownStartFrames;
    public static int[] climbDownEndFrames;
    public static int[] climbUpStartFrames;
    public static int[] climbUpEndFrames;
    public static int[] heldLeftFrames;
    public static int[] heldRightFrames;
    public static int[] heldLeftPoseFrames;
    public static int[] heldRightPoseFrames;
    public static int[] escapeFrames;
    /**
     * Level object queried for tiles, hazards and blocking, and told about score, sounds and
     * clears.
     */
    public Alert alert;
    /**
     * Starts at 250 and loses 5 on each tick spent on hazard type 2; dropping below 0 ends the
     * character.
     */
    public int health;
    public long startTime;
    public int minX;
    public int maxX;
    public int state;
    public boolean hurt;
    public int x;
    public int y;
    public boolean facingLeft;
    public int[] frames;
    public int frameCount;
    public int frameIndex;
    /**
     * Ticks left in the hurt period, set to 20 by each damage; walking states fall back to idle
     * when it reaches 0.
     */
    public int hurtTimer;
    /**
     * Set once the character escapes; setState then refuses every state except 0.
     */
    public boolean dead;
    /**
     * Recreated on each drawBubble call in the talk state.
     */
    public TextMenu bubble;

    /**
     * Starts idle with 250 health at the given start position, with its clock taken from
     * Game.startClock.
     */
    public Player(Alert alert, int minX, int minY, int maxX, int maxY, int startX, int startY) {
        this.alert = alert;
        health = 250;
        this.minX = minX;
        this.maxX = maxX;
        hurt = false;
        facingLeft = false;
        state = 0;
        hurtTimer = 0;
        x = startX;
        y = startY;
        startTime = Game.startClock;
        dead = false;
        setState(1);
    }

    /**
     * Chooses what happens at a range end from the tile under the character. Tile 23 starts the
     * climb up while the row is below rowCount - 1, and otherwise walks left. Tile 22 starts the
     * climb down, and any other tile idles.
     */
    private void landOrTurn() {
        int tile = alert.tileAt(x, y);
        if (tile == 23) {
            if (Alert.rowOf(y) < alert.rowCount - 1) {
                setState(7);
            } else {
                setState(3);
            }
        } else if (tile == 22) {
            setState(9);
        } else {
            setState(1);
        }
    }

    public void update() {
        if (alert.hazardAt(x, y) == 2) {
            takeDamage(5);
        }
        // The pre-decrement runs only while the timer is nonzero, so hurt ends exactly once, and a
        // walk caused by damage then settles to idle.
        if (hurtTimer != 0 && --hurtTimer == 0) {
            hurt = false;
            if (state == 3 || state == 4) {
                setState(1);
            }
        }
        // On the wrap to frame 0 the finished animation picks the next state.
        frameIndex = (frameIndex + 1) % frameCount;
        if (frameIndex == 0) {
            switch (state) {
                case 2: // '\002'
                    // After talking, a hurt character walks off in a random direction instead of
                    // idling.
                    if (hurt) {
                        setState(DrawUtil.random(2) != 0 ? 3 : 4);
                    } else {
                        setState(1);
                    }
                    break;

                // A fall ends in a walk in the facing direction.
                case 5: // '\005'
                    setState(facingLeft ? 3 : 4);
                    break;

                case 6: // '\006'
                    setState(0);
                    break;

                case 7: // '\007'
                    setState(8);
                    break;

                case 8: // '\b'
                case 10: // '\n'
                    setState(facingLeft ? 3 : 4);
                    break;

                case 9: // '\t'
                    setState(10);
                    break;

                // Holds the last escape frame instead of looping.
                case 13: // '\r'
                    frameIndex = frameCount - 1;
                    break;

                case 3: // '\003'
                case 4: // '\004'
                case 11: // '\013'
                case 12: // '\f'
                default:
                    break;
            }
        }
        switch (state) {
            case 1: // '\001'
                // In idle, blocked ground starts a fall. Otherwise 1 in 20 ticks either start
                // talking (1 in 7 of those, so 1 in 140 overall) or swap the two one-frame idle
                // images.
                if (alert.blocked(x, y)) {
                    setState(5);
                } else if (DrawUtil.random(20) == 0) {
                    if (DrawUtil.random(7) == 0) {
                        setState(2);
                    } else {
                        frames = frames == idleFrames ? idleAltFrames : idleFrames;
                    }
                }
                break;

            case 3: // '\003'
                // The left walk clamps to minX before checking blocking, while the right walk
                // below checks blocking before the bound, so a blocked step past maxX falls
                // instead of turning.
                x -= 3;
                if (x < minX) {
                    x = minX;
                    landOrTurn();
                } else if (alert.blocked(x, y)) {
                    setState(5);
                } else if (DrawUtil.random(140) == 0) {
                    setState(2);
                }
                break;

            case 4: // '\004'
                x += 3;
                if (alert.blocked(x, y)) {
                    setState(5);
                } else if (x > maxX) {
                    x = maxX;
                    landOrTurn();
                } else if (DrawUtil.random(140) == 0) {
                    setState(2);
                }
                break;

            // State 11 walks left 3 units per tick to minX, then starts the escape.
            case 11: // '\013'
                x -= 3;
                if (x < minX) {
                    x = minX;
                    setState(13);
                }
                break;

            case 12: // '\f'
                // While held, position and facing copy the hero each tick; hero states 28, 9 and 1
                // use the single-image pose tables.
                Hero hero = Alert.hero();
                int heroState = hero.state;
                x = hero.posX;
                y = hero.posY;
                facingLeft = hero.facingLeft;
                if (heroState == 28 || heroState == 9 || heroState == 1) {
                    frames = facingLeft ? heldLeftPoseFrames : heldRightPoseFrames;
                } else {
                    frames = facingLeft ? heldLeftFrames : heldRightFrames;
                }
                // Reaching minX starts the escape and returns the hero to state 1.
                if (x <= minX) {
                    x = minX;
                    setState(13);
                    hero.setState(1);
                }
                break;

            case 13: // '\r'
                // Lowers y by 15 per tick. At y 0 or below it counts a clear, sets Alert.gameOver,
                // adds 100 points, plays sound 131 and hides the character; setState(0) is
                // accepted whether or not dead is already set.
                y -= 15;
                if (y <= 0) {
                    alert.clears++;
                    Alert.gameOver = 1;
                    alert.addScore(100, x, y);
                    alert.playSound(131);
                    setState(0);
                    dead = true;
                }
                break;

            default:
            case 2: // '\002'
            case 5: // '\005'
            case 6: // '\006'
            case 7: // '\007'
            case 8: // '\b'
            case 9: // '\t'
            case 10: // '\n'
                break;
        }
    }

    public void draw(Canvas canvas, int offsetX, int offsetY) {
        // State 0 draws nothing; screen y is offsetY minus y.
        if (state != 0) {
            offsetY -= y;
            boolean visible = true;
            if (state == 12) {
                int heroState = Alert.hero().state;
                // While held, hero states 5 to 8 hide the character.
                if (heroState == 5 || heroState == 6 || heroState == 7 || heroState == 8) {
                    visible = false;
                }
            }
            if (visible) {
                canvas.drawFrame(frames[frameIndex], x - offsetX, offsetY, 3);
            }
        }
    }

    public void drawBubble(Canvas canvas, int offsetX, int offsetY) {
        if (state != 0) {
            offsetY -= y;
            // Only the talk state shows a bubble, built fresh on each call from string 228 and
            // placed 10 right of the character and 20 lower in screen y.
            if (state == 2) {
                bubble = null;
                bubble = new TextMenu(0);
                bubble.setHint(Strings.get(228));
                bubble.renderAt(canvas, x - offsetX + 10, offsetY - 20);
            }
        }
    }

    /**
     * The dead guard runs first, so after escaping no state other than 0 can be entered.
     */
    public void setState(int newState) {
        if (dead && newState != 0) {
            return;
        }
        if (state != newState) {
            switch (newState) {
                case 1: // '\001'
                    // Entering idle clears any hurt state.
                    hurt = false;
                    hurtTimer = 0;
                    frames = idleFrames;
                    frameCount = 1;
                    break;

                case 2: // '\002'
                    frames = talkFrames;
                    frameCount = 12;
                    break;

                case 3: // '\003'
                    facingLeft = true;
                    frames = walkLeftFrames;
                    frameCount = 6;
                    break;

                case 4: // '\004'
                    facingLeft = false;
                    frames = walkRightFrames;
                    frameCount = 6;
                    break;

                case 5: // '\005'
                    // Falling, climbing up and climbing down first snap x to its column, so the
                    // 33-unit row shift starts from a column position.
                    snapX();
                    y -= 33;
                    frames = fallFrames;
                    frameCount = 7;
                    break;

                case 6: // '\006'
                    // Runs the state 0 entry and plays sound 130. This call then still records 6
                    // as the state, and update moves on to 0 when the animation wraps.
                    setState(0);
                    alert.playSound(130);
                    break;

                case 7: // '\007'
                    snapX();
                    frames = climbUpStartFrames;
                    frameCount = 6;
                    break;

                case 8: // '\b'
                    y += 33;
                    // Faces left beyond column 3, counting 25-unit columns from 35: x 147 gives
                    // column 4 and faces left, while x 122 gives 3 and faces right.
                    int column = (x - 35) / 25;
                    facingLeft = column > 3;
                    frames = climbUpEndFrames;
                    frameCount = 6;
                    break;

                case 9: // '\t'
                    snapX();
                    frames = climbDownStartFrames;
                    frameCount = 6;
                    break;

                case 10: // '\n'
                    y -= 33;
                    facingLeft = (x - 35) / 25 > 3;
                    frames = climbDownEndFrames;
                    frameCount = 6;
                    break;

                case 11: // '\013'
                    facingLeft = false;
                    // facingLeft was just cleared, so this always picks heldRightFrames.
                    frames = facingLeft ? heldLeftFrames : heldRightFrames;
                    frameCount = 6;
                    break;

                case 12: // '\f'
                    facingLeft = Alert.hero().facingLeft;
                    frames = facingLeft ? heldLeftFrames : heldRightFrames;
                    frameCount = 6;
                    break;

                case 13: // '\r'
                    x = 10;
                    y += 5;
                    frames = escapeFrames;
                    frameCount = 2;
                    break;

                default:
                    break;
            }
            state = newState;
            frameIndex = 0;
        }
    }

    /**
     * Integer division gives the column, which maps back to 47 + 25 per column; x 90 gives column
     * 2 and becomes 97. Values below 35 truncate toward zero, so x 20 also maps to 47.
     */
    private void snapX() {
        x = 47 + ((x - 35) / 25) * 25;
    }

    /**
     * True only on the same y with an x distance no greater than range.
     */
    public boolean isNear(int otherX, int otherY, int range) {
        return y == otherY && DrawUtil.abs(x - otherX) <= range;
    }

    private void takeDamage(int amount) {
        // No damage while hidden, held, escaping or in state 6.
        if (state == 0 ||
                state == 11 ||
                state == 12 ||
                state == 13 ||
                state == 6) {
            return;
        }
        health -= amount;
        hurtTimer = 20;
        // Only a drop below 0 ends the character: health 3 minus 5 gives -2 and costs 300 points,
        // while health reaching exactly 0 survives until the next hit. The state then becomes 6,
        // so none of the branches below apply.
        if (health < 0) {
            alert.addScore(-300, x, y);
            health = 0;
            setState(6);
        }
        // Damage sends an idle or talking character walking in a random direction, and reverses a
        // walk with a 1 in 3 chance.
        if (state == 1 || state == 2) {
            hurt = true;
            setState(DrawUtil.random(2) != 0 ? 3 : 4);
        } else if (state == 3) {
            if (DrawUtil.random(3) == 0) {
                setState(4);
            }
        } else if (state == 4 && DrawUtil.random(3) == 0) {
            setState(3);
        }
    }

    public void setPosition(int newX, int newY) {
        x = newX;
        y = newY;
    }

    static {
        int[] spareFrames = {
                302, 303, 304, 303, 302, 303, 304, 303, 302, 303,
                304, 303
        };
        // Twelve entries, matching frameCount 12 in the talk state.
        talkFrames = (new int[]{
                260, 261, 262, 261, 260, 261, 262, 261, 260, 261,
                262, 261
        });
        idleFrames = (new int[]{
                263
        });
        idleAltFrames = (new int[]{
                264
        });
        fallFrames = (new int[]{
                265, 266, 267, 268, 269, 270, 271
        });
        walkRightFrames = (new int[]{
                272, 273, 274, 275, 276, 277
        });
        walkLeftFrames = (new int[]{
                386, 387, 388, 389, 390, 391
        });
        climbDownStartFrames = (new int[]{
                284, 285, 286, 287, 288, 289
        });
        climbDownEndFrames = (new int[]{
                278, 279, 280, 281, 282, 283
        });
        climbUpStartFrames = (new int[]{
                296, 297, 298, 299, 300, 301
        });
        climbUpEndFrames = (new int[]{
                290, 291, 292, 293, 294, 295
        });
        heldLeftFrames = (new int[]{
                392, 393, 394, 395, 396, 397
        });
        heldRightFrames = (new int[]{
                369, 370, 371, 372, 373, 374
        });
        // The pose tables repeat one image so they can replace the six-frame held tables without
        // changing frameCount.
        heldLeftPoseFrames = (new int[]{
                393, 393, 393, 393, 393, 393
        });
        heldRightPoseFrames = (new int[]{
                370, 370, 370, 370, 370, 370
        });
        escapeFrames = (new int[]{
                268, 266
        });
    }
}
