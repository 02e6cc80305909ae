/*
 * Models a pulse effect of up to seven bits moving through three stages. The type sets the bit
 * count: 1, 2, 5 or 7, and 5 for any other type. The first update activates it with one random bit
 * in stage A. Later updates occasionally advance the stages and add a new A bit, and update
 * reports true once the tick count passes 500. save and load write and read the same eight ints in
 * the same order, and bitCount and limit are recomputed from type afterwards.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class Pulse {

    public Pulse(int x, int y, int type) {
        this.type = type;
        active = 0;
        maskA = 0;
        maskB = 0;
        maskC = 0;
        posX = x;
        posY = y;
        configure();
    }

    /**
     * bitCount and limit are not stored, so configure must run after load restores type.
     */
    public Pulse(DataInputStream stream) {
        load(stream);
        configure();
    }

    private void configure() {
        switch (type) {
            case 0:
                bitCount = 1;
                break;

            case 1:
                bitCount = 2;
                break;

            case 2:
                bitCount = 5;
                break;

            case 3:
                bitCount = 7;
                break;

            default:
                bitCount = 5;
                break;
        }
        // More bits give a smaller limit and so more frequent advances: type 3 gives 250 - 168 =
        // 82, type 0 gives 226.
        limit = 250 - 24 * bitCount;
    }

    /**
     * Uses the given coordinates, not posX and posY. One sprite is drawn per set bit per stage,
     * all at the same point; stage A cycles 4 frames and stages B and C cycle 5, driven by ticks.
     */
    public final void draw(Graphics g, int x, int y) {
        if (active == 1) {
            for (int bit = 0; bit < bitCount; bit++) {
                int mask = 1 << bit;
                if ((maskA & mask) != 0) {
                    g.drawSprite(519 + ticks % 4, x, y, 3);
                }
                if ((maskB & mask) != 0) {
                    g.drawSprite(523 + ticks % 5, x, y, 3);
                }
                if ((maskC & mask) != 0) {
                    g.drawSprite(528 + ticks % 5, x, y, 3);
                }
            }

        }
    }

    public final boolean update(long time) {
        if (active == 0) {
            active = 1;
            maskA |= 1 << Keys.randomBelow(bitCount);
        }
        else if (Keys.randomBelow(limit) == 0) {
            // bits move on from stage A to B to C; a bit stays set in only one stage
            maskC |= maskB;
            maskB |= maskA;
            maskA |= 1 << Keys.randomBelow(bitCount);
            // For example, with A = 00100 and new bit 00001: B becomes 00100, A becomes 00101 and
            // then keeps only 00001.
            maskA &= maskA ^ maskB;
            maskB &= maskB ^ maskC;
        }
        // Counts every call, including the activating one, and keeps returning true after passing
        // 500.
        if (++ticks > 500) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Writes eight ints in the order load expects; a null stream writes nothing, and a failed
     * write stops at that field.
     */
    public final void save(DataOutputStream stream) {
        if (stream != null) {
            try {
                stream.writeInt(type);
                stream.writeInt(posX);
                stream.writeInt(posY);
                stream.writeInt(active);
                stream.writeInt(maskA);
                stream.writeInt(maskB);
                stream.writeInt(maskC);
                stream.writeInt(ticks);
                return;
            }
            catch (Exception exception) {
                return;
            }
        } else {
            return;
        }
    }

    /**
     * Reads the fields in save's order; if a read fails, the earlier fields keep their values and
     * the rest stay at their defaults.
     */
    private void load(DataInputStream stream) {
        if (stream != null) {
            try {
                type = stream.readInt();
                posX = stream.readInt();
                posY = stream.readInt();
                active = stream.readInt();
                maskA = stream.readInt();
                maskB = stream.readInt();
                maskC = stream.readInt();
                ticks = stream.readInt();
                return;
            }

            catch (Exception exception) {
                return;
            }
        } else {
            return;
        }
    }

    public final boolean isActive() {
        if (active == 1) {
            return true;
        } else {
            return false;
        }
    }

    public char bitCount;
    public int type;
    public int posX;
    public int posY;
    /**
     * 1 once the first update has run, 0 before.
     */
    public int active;
    public int maskA;
    public int maskB;
    public int maskC;
    public int ticks;
    public int limit;
    public static int levelTable[][] = {
        {
            20, 10, 5, 3
        }, {
            34, 10, 5, 4
        }, {
            32, 11, 5, 5
        }, {
            30, 11, 5, 6
        }, {
            28, 11, 6, 7
        }, {
            26, 12, 6, 8
        }, {
            24, 12, 6, 9
        }, {
            22, 12, 6, 10
        }, {
            20, 13, 7, 11
        }, {
            18, 13, 7, 12
        },
        {
            17, 13, 7, 12
        }, {
            16, 14, 7, 14
        }, {
            15, 14, 8, 16
        }, {
            14, 14, 8, 18
        }, {
            13, 15, 8, 20
        }, {
            12, 15, 8, 22
        }, {
            11, 15, 9, 24
        }, {
            10, 16, 9, 26
        }, {
            9, 16, 9, 28
        }, {
            8, 16, 9, 30
        },
        {
            7, 17, 10, 32
        }, {
            7, 17, 10, 33
        }, {
            6, 17, 10, 34
        }, {
            6, 18, 10, 35
        }, {
            5, 18, 11, 36
        }, {
            5, 18, 11, 37
        }, {
            4, 19, 11, 38
        }, {
            4, 19, 11, 39
        }, {
            3, 20, 12, 40
        }, {
            3, 20, 12, 41
        }
    };

}
