/*
 * Base class for screen widgets, with empty event hooks for subclasses to override. It also holds
 * static helpers that draw frames, scroll bars, item grids, tracks and meters, wrap text and pick
 * random numbers. Clipped drawing sets a clip on the 176x206 screen, which drawFrame and drawTrack
 * reset to the full screen afterwards. The random helpers share the single random field.
 */
package unnamed;

import java.util.Random;

public class Widget2 {

   public static Random random = new Random();
   public int priority;
   public Widget2 next;
   public Widget2 parent;
   public static int tickCount;


   public void paint(GameScreen screen) {}

   public void keyPressed(int key) {}

   public void keyReleased(int key) {}

   public void onDrag(int key) {}

   public void update() {}

   public void reset() {}

   public Widget2() {
      this.priority = 100;
   }

   public void onShow() {}

   public void onHide() {}

   public static int min(int first, int second) {
      return first < second?first:second;
   }

   public static int max(int first, int second) {
      return first > second?first:second;
   }

   public static boolean isUpKey(int key) {
      return key == 4;
   }

   public static boolean isDownKey(int key) {
      return key == 2;
   }

   public static boolean isBackKey(int key) {
      return key == 1;
   }

   public static boolean isActionKey(int key) {
      return key == 32 || key == 16;
   }

   public static boolean isMenuKey(int key) {
      return key == 8;
   }

   public static boolean isOkKey(int key) {
      return key == 16;
   }

   /**
    * Clips to the destination rectangle, then shifts the sprite so that its region starting at
    * (offsetX, offsetY) lands at (x, y). The clip is left in place for the caller to reset.
    */
   public static void drawTile(GameScreen screen, int sprite, int x, int y, int offsetX, int offsetY, int width, int height) {
      screen.setClipRect(x, y, width, height);
      screen.drawSprite(sprite, x - offsetX, y - offsetY, 0);
   }

   /**
    * The thumb position and size are proportional to offset and visible out of total, which must
    * be nonzero. For example, height 50 gives innerHeight 48; with offset 10, visible 5 and total
    * 20, thumbY is y+25 and thumbHeight is 36-24=12.
    */
   public static void drawScrollBar(GameScreen screen, int x, int y, int height, int offset, int visible, int total) {
      screen.channel = 13795205;
      screen.backColor = 13795205;
      int innerHeight = height - 2;
      screen.drawRectBox(x - 1, y, 5, height);
      screen.backColor = 8629;
      screen.drawRectBox(x, y + 1, 3, innerHeight);
      int thumbY = y + 1 + offset * innerHeight / total;
      int thumbHeight = (offset + visible) * innerHeight / total - offset * innerHeight / total;
      // At the end of the list the thumb is stretched to the track's bottom, so integer rounding
      // cannot leave a gap.
      if(offset + visible >= total) {
         thumbHeight = y + 1 + innerHeight - thumbY;
      }

      screen.backColor = 13795205;
      screen.drawRectBox(x, thumbY, 3, thumbHeight);
   }

   /**
    * Draws a nine-slice box from sprite 44 cut into 3x3 cells. Edge tiles repeat every cell, and
    * the last one may run into a corner cell, which is drawn afterwards and covers it. Cell sizes
    * are at least 1, so the loops always advance.
    */
   public static void drawFrame(GameScreen screen, int x, int y, int width, int height) {
      int tileWidth = GameScreen.getOffset(44);
      int tileHeight = GameScreen.getDuration(44);
      // the frame sprite is split into a 3x3 grid of cells
      int cellWidth = tileWidth / 3;
      if(cellWidth <= 0) {
         cellWidth = 1;
      }

      int cellHeight = tileHeight / 3;
      if(cellHeight <= 0) {
         cellHeight = 1;
      }

      int pos = 0;
      int innerHeight = height - cellHeight * 2;

      int innerWidth;
      for(innerWidth = width - cellWidth * 2; pos < innerWidth; pos += cellWidth) {
         drawTile(screen, 44, x + pos + cellWidth, y, cellWidth, 0, cellWidth, cellHeight);
         drawTile(screen, 44, x + pos + cellWidth, y + height - cellHeight, cellWidth, cellHeight * 2, cellWidth, cellHeight);
      }

      for(pos = 0; pos < innerHeight; pos += cellHeight) {
         drawTile(screen, 44, x, y + pos + cellHeight, 0, cellHeight, cellWidth, cellHeight);
         drawTile(screen, 44, x + width - cellWidth, y + pos + cellHeight, cellWidth * 2, cellHeight, cellWidth, cellHeight);
      }

      drawTile(screen, 44, x, y, 0, 0, cellWidth, cellHeight);
      drawTile(screen, 44, x + width - cellWidth, y, cellWidth * 2, 0, cellWidth, cellHeight);
      drawTile(screen, 44, x, y + height - cellHeight, 0, cellHeight * 2, cellWidth, cellHeight);
      drawTile(screen, 44, x + width - cellWidth, y + height - cellHeight, cellWidth * 2, cellHeight * 2, cellWidth, cellHeight);
      screen.setClipRect(0, 0, 176, 206);
      // The interior is filled only when the box is larger than two cells in both directions.
      if(innerWidth > 0 && innerHeight > 0) {
         screen.backColor = 10878988;
         screen.count = 1;
         screen.drawRectBox(x + cellWidth, y + cellHeight, innerWidth, innerHeight);
      }

   }

   /**
    * Row 0 sits at bottom-18 and later rows stack upward in 25x33 cells. Left and right edge
    * sprites go on each row and a cap row goes on top. The sprites array is read row-major and
    * needs at least columns*rows entries.
    */
   public static void drawItemGrid(GameScreen screen, int x, int columns, int bottom, int rows, int[] sprites) {
      int baseY = bottom - 18;
      int gridWidth = columns * 25;
      int gridHeight = rows * 33;

      int row;
      for(row = 0; row < rows; ++row) {
         int edgeSprite;
         if(row == 0) {
            edgeSprite = 14;
         } else {
            edgeSprite = 17;
         }

         screen.drawSprite(edgeSprite, x - 25, baseY - row * 33, 3);
         screen.drawSprite(19, x + gridWidth, baseY - row * 33, 3);
      }

      screen.drawSprite(15, x - 25, baseY - gridHeight, 3);
      screen.drawSprite(18, x + gridWidth, baseY - gridHeight, 3);
      screen.drawSprite(20, x + gridWidth - 25, baseY - gridHeight, 3);

      int column;
      for(column = 0; column < columns - 1; ++column) {
         screen.drawSprite(21, x + column * 25, baseY - gridHeight, 3);
      }

      for(row = 0; row < rows; ++row) {
         for(column = 0; column < columns; ++column) {
            screen.drawSprite(sprites[column + row * columns], x + column * 25, baseY - row * 33, 3);
         }
      }

   }

   /**
    * Bit 32 of anchor right-aligns and otherwise bit 2 centres. For x=100 and width=40 this gives
    * 60, 80 or 100.
    */
   public static final int alignX(int x, int width, int anchor) {
      return (anchor & 32) != 32?((anchor & 2) == 2?x - width / 2:x):x - width;
   }

   /**
    * Tiles sprite 46 downward from top and clips at bottom, so the last tile is cut off. It does
    * nothing when top is not above bottom.
    */
   public static void drawTrack(GameScreen screen, int centerX, int top, int bottom) {
      if(top < bottom) {
         int trackWidth = GameScreen.getOffset(46);
         int left = centerX - trackWidth / 2;
         int clipWidth = trackWidth;
         int trackHeight = GameScreen.getDuration(46);
         screen.setClipRect(left, top, clipWidth, bottom - top);

         for(int trackY = top; trackY < bottom; trackY += trackHeight) {
            screen.drawSprite(46, left, trackY, 20);
         }

         screen.setClipRect(0, 0, 176, 206);
      }

   }

   public static void drawBackground(GameScreen screen) {
      screen.backColor = 673023;
      screen.count = 1;
      screen.drawRectBox(0, 0, 176, 206);
   }

   public static int getSpacingSmall() {
      return 4;
   }

   public static void drawHighlight(GameScreen screen, int x, int columns, int y) {
      screen.backColor = 0;
      screen.count = 1;
      screen.drawRectBox(x - 5, y - 14, columns * 25 * 2, 20);
   }

   /**
    * Draws one-pixel columns from x+length-1 toward x. The column at x+length is never drawn, and
    * a length of 0 draws nothing, which also avoids the division. For length 4 and maxHeight 10
    * the column heights are 7, 5, 3 and 1, and a negative length draws to the left.
    */
   public static void drawMeter(GameScreen screen, int x, int centerY, int length, int maxHeight, int color) {
      screen.channel = color;
      screen.backColor = color;
      screen.count = 3;
      int offset = length;

      // one-pixel columns shrinking linearly towards x
      while(offset != 0) {
         if(offset > 0) {
            --offset;
         } else {
            ++offset;
         }

         int halfHeight = offset * (maxHeight / 2) / length;
         screen.drawRectBox(x + offset, centerY - halfHeight, 1, 2 * halfHeight + 1);
      }

   }

   /**
    * Key 8, the value isMenuKey accepts, maps to 174, and every other key maps to 2.
    */
   public static int spacingFor(int key) {
      int spacing;
      if(key == 8) {
         spacing = 174;
      } else {
         spacing = 2;
      }

      return spacing;
   }

   public static int getSpacingLarge() {
      return 8;
   }

   /**
    * Each pass rebuilds the string around the first remaining match and then searches again from
    * the start, until no match is left.
    */
   public static String replaceAll(String text, String target, String replacement) {
      String result = text;

      int index;
      while((index = result.indexOf(target)) >= 0) {
         String replaced = index > 0?result.substring(0, index):"";
         replaced = new StringBuffer().append(replaced).append(replacement).toString();
         if(index + target.length() < result.length()) {
            replaced = new StringBuffer().append(replaced).append(result.substring(index + target.length())).toString();
         }

         result = replaced;
      }

      return result;
   }

   public static String replaceAll(String text, String target, int replacement) {
      return replaceAll(text, target, Integer.toString(replacement));
   }

   /**
    * Splits the text at newlines and then breaks any line wider than maxWidth. It returns null for
    * empty text, and the array grows by one per line.
    */
   public static String[] wrapText(String text, int font, int maxWidth) {
      String[] lines = null;

      int end;
      for(int start = 0; start < text.length(); start = end + 1) {
         if((end = text.indexOf('\n', start)) < 0) {
            end = text.length() - 1;
         }

         if(GameScreen.measureText(font, text.substring(start, end + 1)) > maxWidth) {
            // find the last space that still fits
            int space;
            // Walks forward over spaces while the prefix up to and including each space still
            // fits. It stops at the first space that overflows, or at -1.
            for(space = start; space >= 0 && GameScreen.measureText(font, text.substring(start, space + 1)) <= maxWidth; space = text.indexOf(32, space + 1)) {
               ;
            }

            // The break goes at the last space before the overflowing one. When no overflowing
            // space was found, the last space in the whole text is used instead.
            end = space < 0?text.lastIndexOf(32):text.lastIndexOf(32, space - 1);
            if(end <= start) {
               // no usable space: break inside the word
               for(end = start + 1; GameScreen.measureText(font, text.substring(start, end + 2)) < maxWidth; ++end) {
                  ;
               }
            }
         }

         if(lines != null) {
            String[] grown = new String[lines.length + 1];
            System.arraycopy(lines, 0, grown, 0, lines.length);
            lines = grown;
         } else {
            lines = new String[1];
         }

         int last = lines.length - 1;
         // A line that ends on a newline drops that character. The newline is skipped because the
         // next start is end+1.
         if(text.charAt(end) == 10) {
            lines[last] = text.substring(start, end);
         } else {
            lines[last] = text.substring(start, end + 1);
         }

         lines[last] = lines[last].replace('\r', ' ');
         lines[last] = lines[last].trim();
      }

      return lines;
   }

   public static int randomBelow(int bound) {
      // The mask keeps 24 bits so the value is non-negative. The modulo then gives 0 to bound-1,
      // and bound must be positive.
      return (random.nextInt() & 16777215) % bound;
   }

   public static int randomIndex(int bound) {
      return randomBelow(bound);
   }

   public static int absValue(int value) {
      return value < 0?-value:value;
   }
}
