/*
 * Static helpers draw onto a Canvas: a nine-slice frame cut from image 44, a bar tiled from image
 * 46, a scroll bar, a grid of icons with border pieces, and gradient columns. Other helpers wrap
 * text to a pixel width, replace substrings and make bounded random numbers. Drawing methods set
 * fillColor, fillMode or strokeColor before filling and leave them changed for the caller.
 * drawFrame and drawBar restore the 0,0,128,116 clip after clipping, but drawTile alone leaves its
 * clip in place. The instance side holds a health counter, two links to other instances and empty
 * hooks.
 */
package unnamed;

import java.util.Random;

/**
 * Base node with overridable hooks, plus static drawing, text and math helpers.
 */
public class DrawUtil {

    /**
     * Starts at 100 for every new instance.
     */
    public int hitPoints = 100;

    public DrawUtil neighbor;
    public DrawUtil sibling;

    /**
     * Static, so one value is shared by all instances.
     */
    public static int lastIndex;

    /** Shared RNG used by randomBelow. */
    public static Random random = new Random();

    /**
     * These hooks have empty bodies, so any instance accepts the calls and does nothing unless a
     * subclass overrides them.
     */
    public void activate() {}
    public void release() {}
    public void setSpeed(int v) {}
    public void setDepth(int v) {}
    public void setWidth(int v) {}
    public void render(Canvas g) {}
    public void reset() {}
    public void update() {}

    public static int min(int a, int b) {
        return a < b ? a : b;
    }

    public static int max(int a, int b) {
        return a > b ? a : b;
    }

    public static int abs(int a) {
        return a < 0 ? -a : a;
    }

    /**
     * Splits {@code text} into as many display lines as it takes to fit
     * {@code maxWidth} pixels of the given font, breaking at spaces when
     * possible and hard-splitting otherwise. Returns the wrapped lines.
     */
    public static String[] wrapText(String text, int font, int maxWidth) {
        int breakAt;
        int lineStart = 0;
        String[] lines = null;

        // An empty string skips this loop and returns null, not an empty array.
        while (lineStart < text.length()) {
            String candidate;
            // Each pass first tries the text up to and including the next newline, or the rest of
            // the text if there is none.
            breakAt = text.indexOf('\n', lineStart);
            if (breakAt < 0) {
                breakAt = text.length() - 1;
            }
            candidate = text.substring(lineStart, breakAt + 1);
            // If that is too wide, scan spaces forward from lineStart, widening the candidate
            // until it overflows or no space is left.
            if (Canvas.stringWidth(font, candidate) > maxWidth) {
                int spaceAt = lineStart;
                while (spaceAt >= 0) {
                    candidate = text.substring(lineStart, spaceAt + 1);
                    if (Canvas.stringWidth(font, candidate) > maxWidth) {
                        break;
                    }
                    spaceAt = text.indexOf(' ', spaceAt + 1);
                }
                // Without an overflowing space, break at the last space in the whole text;
                // otherwise break at the last space before the one that overflowed.
                if (spaceAt < 0) {
                    breakAt = text.lastIndexOf(' ');
                } else {
                    breakAt = text.lastIndexOf(' ', spaceAt - 1);
                }
                // No space past lineStart is usable, so hard-split by adding characters until the
                // width reaches maxWidth.
                if (breakAt <= lineStart) {
                    int k = lineStart + 1;
                    while (true) {
                        candidate = text.substring(lineStart, k + 2);
                        if (Canvas.stringWidth(font, candidate) >= maxWidth) {
                            break;
                        }
                        k++;
                    }
                    breakAt = k;
                }
            }

            // The array grows by exactly one slot per emitted line.
            if (lines == null) {
                lines = new String[1];
            } else {
                String[] grown = new String[lines.length + 1];
                System.arraycopy(lines, 0, grown, 0, lines.length);
                lines = grown;
            }

            // A newline ends the line but is not kept; a breaking space is kept here and removed
            // by the trim below. For "ab\ncd" that fits, the lines are "ab" then "cd".
            if (text.charAt(breakAt) == '\n') {
                lines[lines.length - 1] = text.substring(lineStart, breakAt);
            } else {
                lines[lines.length - 1] = text.substring(lineStart, breakAt + 1);
            }

            // Carriage returns become spaces so the trim strips them at either end.
            lines[lines.length - 1] = lines[lines.length - 1].replace('\r', ' ').trim();
            lineStart = breakAt + 1;
        }

        return lines;
    }

    /**
     * Clips to the destination rectangle and offsets the whole image, so only the w×h region
     * starting at srcX,srcY shows.
     */
    public static void drawTile(Canvas g, int texture, int x, int y, int srcX, int srcY, int w, int h) {
        g.setClip(x, y, w, h);
        g.drawImage(texture, x - srcX, y - srcY, 0);
    }

    public static void drawFrame(Canvas g, int x, int y, int width, int height) {
        int xx;
        // Image 44 is treated as a 3×3 grid of cells. A 48×48 image gives 16-pixel cells, and a
        // 64-wide frame then gets innerW 32 with top tiles at x+16 and x+32.
        int segW = Canvas.imageWidth(44);
        int segH = Canvas.imageHeight(44);
        if ((segW = segW / 3) <= 0) {
            segW = 1;
        }
        if ((segH = segH / 3) <= 0) {
            segH = 1;
        }
        int innerW = width - 2 * segW;
        int innerH = height - 2 * segH;

        // Edges are tiled first. The last tile can spill past the inner span, and the corners
        // drawn afterwards cover that spill.
        for (xx = 0; xx < innerW; xx += segW) {
            drawTile(g, 44, x + xx + segW, y, segW, 0, segW, segH);
            drawTile(g, 44, x + xx + segW, y + height - segH, segW, 2 * segH, segW, segH);
        }
        for (xx = 0; xx < innerH; xx += segH) {
            drawTile(g, 44, x, y + xx + segH, 0, segH, segW, segH);
            drawTile(g, 44, x + width - segW, y + xx + segH, 2 * segW, segH, segW, segH);
        }

        drawTile(g, 44, x, y, 0, 0, segW, segH);
        drawTile(g, 44, x + width - segW, y, 2 * segW, 0, segW, segH);
        drawTile(g, 44, x, y + height - segH, 0, 2 * segH, segW, segH);
        drawTile(g, 44, x + width - segW, y + height - segH, segW * 2, segH * 2, segW, segH);

        g.setClip(0, 0, 128, 116);
        // The interior fill is skipped when the frame is no larger than its two border cells.
        if (innerW > 0 && innerH > 0) {
            g.fillColor = 10878988;
            g.fillMode = 1;
            g.fillRect(x + segW, y + segH, innerW, innerH);
        }
    }

    public static void drawGradient(Canvas g, int centerX, int y, int radius, int maxSpread, int color) {
        g.strokeColor = color;
        g.fillColor = color;
        g.fillMode = 3;
        // Columns run from radius-1 down to 0, one pixel wide, each centred on y with a
        // half-height proportional to its distance from centerX. With radius 4 and maxSpread 8
        // they are 7, 5, 3 and 1 pixels tall. radius 0 draws nothing.
        int dy = radius;
        while (dy != 0) {
            dy = dy > 0 ? dy - 1 : dy + 1;
            // The maxSpread / 2 division happens first, so an odd maxSpread loses its remainder
            // before scaling.
            int spread = dy * (maxSpread / 2) / radius;
            g.fillRect(centerX + dy, y - spread, 1, 2 * spread + 1);
            if (dy == 0) {
                return;
            }
        }
    }

    public static int randomBelow(int bound) {
        // Masking to the low 24 bits makes the value non-negative, so a positive bound gives 0 to
        // bound-1. A bound of 0 throws ArithmeticException.
        return (random.nextInt() & 0xffffff) % bound;
    }

    public static int randomInt(int bound) {
        return randomBelow(bound);
    }

    /** Draws a vertical scroll bar: the track plus a thumb for the visible range. */
    public static void drawPanel(Canvas g, int x, int y, int height, int count, int index, int total) {
        g.strokeColor = 13795205;
        g.fillColor = 13795205;
        g.fillRect(x - 1, y, 5, height);

        g.fillColor = 8629;
        g.fillRect(x, y + 1, 3, height - 2);

        // The thumb position scales count and count+index over total; total must be nonzero. With
        // height 22, total 10, count 3 and index 4, the thumb starts at y+7 and is 14-6 = 8 tall.
        int filledTop = y + 1 + count * (height - 2) / total;
        int filledHeight = (count + index) * (height - 2) / total - count * (height - 2) / total;
        // When the range reaches the end, the thumb is stretched to the bottom inner edge to
        // absorb rounding.
        if (count + index >= total) {
            filledHeight = y + height - 1 - filledTop;
        }

        g.fillColor = 13795205;
        g.fillRect(x, filledTop, 3, filledHeight);
    }

    public static void drawHighlight(Canvas g, int centerX, int groupCount, int baseY) {
        // The band is 50 pixels per group and starts 5 pixels left of centerX and 14 above baseY.
        int bandW = groupCount * 25 * 2;
        g.fillColor = 0;
        g.fillMode = 1;
        g.fillRect(centerX - 5, baseY - 14, bandW, 20);
    }

    public static void drawBackdrop(Canvas g) {
        g.fillColor = 673023;
        g.fillMode = 1;
        g.fillRect(0, 0, 128, 116);
    }

    // rows = number of stacked panels, groupCount = icons across each panel row
    public static void drawIconRow(Canvas g, int centerX, int groupCount, int baseY, int rows, int[] icons) {
        int bandW = groupCount * 25;
        // Rows stack upward 33 pixels apart from baseY-18. With 2 rows the caps sit at baseY-18
        // and baseY-51, and the top edge sits at baseY-84.
        int bottomY = baseY - 18;
        int topY = rows * 33;

        for (int row = 0; row < rows; row++) {
            int rowY = bottomY - row * 33;
            // The bottom row uses image 14 as its left cap and higher rows use 17; every row uses
            // 19 on the right.
            int left = row == 0 ? 14 : 17;
            g.drawImage(left, centerX - 25, rowY, 3);
            g.drawImage(19, centerX + bandW, rowY, 3);
        }

        g.drawImage(15, centerX - 25, bottomY - topY, 3);
        g.drawImage(18, centerX + bandW, bottomY - topY, 3);
        g.drawImage(20, centerX + bandW - 25, bottomY - topY, 3);
        for (int col = 0; col < groupCount - 1; col++) {
            g.drawImage(21, centerX + col * 25, bottomY - topY, 3);
        }

        // icons is read row-major, so it needs at least rows*groupCount entries.
        for (int row = 0; row < rows; row++) {
            int rowY = bottomY - row * 33;
            for (int col = 0; col < groupCount; col++) {
                g.drawImage(icons[col + row * groupCount], centerX + col * 25, rowY, 3);
            }
        }
    }

    public static void drawBar(Canvas g, int centerX, int topY, int bottomY) {
        // Nothing is drawn unless topY is above bottomY. Tiles repeat from topY, and the clip cuts
        // the last one at bottomY.
        if (topY < bottomY) {
            int segW = Canvas.imageWidth(46);
            int x = centerX - segW / 2;
            int segH = Canvas.imageHeight(46);
            g.setClip(x, topY, segW, bottomY - topY);
            for (int y = topY; y < bottomY; y += segH) {
                g.drawImage(46, x, y, 20);
            }
            g.setClip(0, 0, 128, 116);
        }
    }

    public static boolean isDoubleSize(int size) {
        // True for 16 and 32 and false for every other size.
        if (size == 32 || size == 16) {
            return true;
        }
        return false;
    }

    public static boolean isSize16(int size) {
        if (size == 16) {
            return true;
        }
        return false;
    }

    public static boolean isType1(int type) {
        return type == 1;
    }

    public static boolean isType2(int type) {
        return type == 2;
    }

    public static boolean isType4(int type) {
        return type == 4;
    }

    public static boolean isType8(int type) {
        return type == 8;
    }

    public static int sizeFor(int tag) {
        // Tag 8 maps to 126 and any other tag maps to 2.
        if (tag == 8) {
            return 126;
        }
        return 2;
    }

    public static final int alignX(int x, int w, int align) {
        // Bit 32 is checked before bit 2, so it wins when both are set. With x 100 and w 40, align
        // 32 gives 60 and align 2 gives 80.
        if ((align & 32) == 32) {
            return x - w;
        }
        if ((align & 2) == 2) {
            return x - w / 2;
        }
        return x;
    }

    public static String replaceToken(String source, String token, int number) {
        // For example, replaceToken("%d of %d", "%d", 3) returns "3 of 3".
        return replaceAll(source, token, Integer.toString(number));
    }

    public static String replaceAll(String source, String from, String to) {
        String result = source;
        // Each pass rebuilds the string as head + to + tail around the first match and repeats
        // until from no longer occurs.
        while (result.indexOf(from) >= 0) {
            String head;
            int pos = result.indexOf(from);
            if (pos > 0) {
                head = result.substring(0, pos);
            } else {
                head = "";
            }
            String merged = head + to;
            if (pos + from.length() < result.length()) {
                merged = merged + result.substring(pos + from.length());
            }
            result = merged;
        }
        return result;
    }

    public static int getSmallSize() {
        return 4;
    }

    public static int getLargeSize() {
        return 8;
    }
}
