/*
 * Base screen type whose hooks for updating, drawing, keys, pause, resume and exit do nothing
 * until a subclass overrides them. It also holds the static helpers those screens share: bounded
 * random numbers, anchor offsets, word wrapping, key-code tests and string replacement. Its
 * drawing helpers paint frames, arrows, sliders, bars, grids and highlights on a 240x320 area, and
 * most of them change the clip or the paint state of the Graphics they are given.
 */
package unnamed;

import java.util.Random;

public class Keys {
   public Keys parent;
   public Keys nextScreen;
   public int timeout = 100;
   /**
    * Shared by randomInt and randomBelow.
    */
   public static Random random = new Random();
   public static int currentKey;

   public void update() {
   }

   public void startPlayerAction(int key) {
   }

   public void onKeyPressed(int key) {
   }

   public void draw(Graphics g) {
   }

   public void onResume() {
   }

   public void onKeyReleased(int key) {
   }

   public void onPause() {
   }

   public void onExit() {
   }

   public static int randomInt(int bound) {
      return randomBelow(bound);
   }

   public static int randomBelow(int bound) {
      // Masking to the low 24 bits makes the value non-negative before the modulo, so the result
      // lies in 0..bound-1; for example, -1 masks to 16777215, and 16777215 % 10 is 5. A bound of
      // zero throws ArithmeticException.
      return (random.nextInt() & 16777215) % bound;
   }

   public static int abs(int value) {
      return value < 0 ? -value : value;
   }

   /**
    * Bit 32 moves the top up by the full size and bit 2 by half of it. If both are set, bit 32
    * wins.
    */
   public static final int anchorTop(int position, int size, int anchor) {
      if ((anchor & 32) == 32) {
         return position - size;
      } else {
         return (anchor & 2) == 2 ? position - size / 2 : position;
      }
   }

   public static int min(int first, int second) {
      return first < second ? first : second;
   }

   public static int max(int first, int second) {
      return first > second ? first : second;
   }

   /**
    * Splits text at newlines and again wherever a piece is wider than maxWidth in the given font,
    * then returns the trimmed lines; empty text returns null.
    */
   public static String[] wrapText(String text, int font, int maxWidth) {
      String[] lines = null;

      int end;
      for (int start = 0; start < text.length(); start = end + 1) {
         // end is the index of the newline, or the last character, and the line runs from start
         // through end.
         if ((end = text.indexOf(10, start)) < 0) {
            end = text.length() - 1;
         }

         if (Graphics.textWidth(font, text.substring(start, end + 1)) > maxWidth) {
            int space = start;

            // Walks forward space by space until the prefix ending at a space is too wide or no
            // space is left.
            while(space >= 0 && Graphics.textWidth(font, text.substring(start, space + 1)) <= maxWidth) {
               space = text.indexOf(' ', space + 1);
            }

            if (space < 0) {
               end = text.lastIndexOf(' ');
            } else {
               end = text.lastIndexOf(' ', space - 1);
            }

            // no space to break at: cut inside the word
            if (end <= start) {
               // With no usable space, end grows one character at a time while start..end+1 stays
               // narrower than maxWidth, so the piece keeps at least two characters.
               for(end = start + 1; Graphics.textWidth(font, text.substring(start, end + 1 + 1)) < maxWidth; ++end) {
               }
            }
         }

         // The array grows by one slot per line, and earlier lines are copied across.
         if (lines == null) {
            lines = new String[1];
         } else {
            String[] previous = lines;
            lines = new String[lines.length + 1];
            System.arraycopy(previous, 0, lines, 0, previous.length);
         }

         // A trailing newline is left out of the stored line.
         if (text.charAt(end) == '\n') {
            lines[lines.length - 1] = text.substring(start, end);
         } else {
            lines[lines.length - 1] = text.substring(start, end + 1);
         }

         lines[lines.length - 1] = lines[lines.length - 1].replace('\r', ' ').trim();
      }

      return lines;
   }

   /**
    * Clips to the target rectangle and draws the whole image shifted by srcX and srcY, so only the
    * source rectangle at srcX, srcY shows at x, y; the clip stays set afterwards.
    */
   public static void drawTile(Graphics g, int image, int x, int y, int srcX, int srcY, int width, int height) {
      g.setClip(x, y, width, height);
      g.drawSprite(image, x - srcX, y - srcY, 0);
   }

   // Frame built from a 3x3 split of image 77, filled inside.
   public static void drawFrame(Graphics g, int x, int y, int width, int height) {
      // Tiles are a third of image 77 and at least 1 pixel. For a 24x24 image the tile is 8, so a
      // width of 40 gives innerWidth 24 and top tiles at x+8, x+16 and x+24.
      int imageWidth = Graphics.getImageWidth(77);
      int imageHeight = Graphics.getImageHeight(77);
      int tileWidth;
      if ((tileWidth = imageWidth / 3) <= 0) {
         tileWidth = 1;
      }

      int tileHeight;
      if ((tileHeight = imageHeight / 3) <= 0) {
         tileHeight = 1;
      }

      int innerWidth = width - tileWidth * 2;
      int innerHeight = height - tileHeight * 2;

      int offset;
      for(offset = 0; offset < innerWidth; offset += tileWidth) {
         drawTile(g, 77, x + offset + tileWidth, y, tileWidth, 0, tileWidth, tileHeight);
         drawTile(g, 77, x + offset + tileWidth, y + height - tileHeight, tileWidth, tileHeight * 2, tileWidth, tileHeight);
      }

      for(offset = 0; offset < innerHeight; offset += tileHeight) {
         drawTile(g, 77, x, y + offset + tileHeight, 0, tileHeight, tileWidth, tileHeight);
         drawTile(g, 77, x + width - tileWidth, y + offset + tileHeight, tileWidth * 2, tileHeight, tileWidth, tileHeight);
      }

      drawTile(g, 77, x, y, 0, 0, tileWidth, tileHeight);
      drawTile(g, 77, x + width - tileWidth, y, tileWidth * 2, 0, tileWidth, tileHeight);
      drawTile(g, 77, x, y + height - tileHeight, 0, tileHeight * 2, tileWidth, tileHeight);
      drawTile(g, 77, x + width - tileWidth, y + height - tileHeight, tileWidth * 2, tileHeight * 2, tileWidth, tileHeight);
      // Resets the clip that drawTile left narrowed.
      g.setClip(0, 0, 240, 320);
      // The fill is skipped when the frame is too small for an interior.
      if (innerWidth > 0 && innerHeight > 0) {
         g.backColor = 10878988;
         g.paintMode = 1;
         g.fillRect(x + tileWidth, y + tileHeight, innerWidth, innerHeight);
      }

   }

   // Triangle drawn column by column, pointed at x and widening away from it.
   public static void drawArrow(Graphics g, int x, int y, int width, int height, int color) {
      g.color = color;
      g.backColor = color;
      g.paintMode = 3;
      int column = width;

      do {
         // Column moves one step toward 0 from width, so a negative width draws to the left of x.
         // With width 4 and height 8, columns 3, 2, 1 and 0 get half heights 3, 2, 1 and 0, that
         // is bars of 7, 5, 3 and 1 pixels.
         column = column > 0 ? column - 1 : column + 1;
         int halfHeight = column * (height / 2) / width;
         g.fillRect(x + column, y - halfHeight, 1, halfHeight * 2 + 1);
      } while(column != 0);

   }

   /**
    * Draws a 5-pixel outline, a 3-pixel track inset by one pixel, and a thumb scaled by
    * position/total and visible/total; total must be nonzero. With height 102, total 100, position
    * 20 and visible 10, the thumb starts at y+21 and is 10 high.
    */
   public static void drawSlider(Graphics g, int x, int y, int height, int position, int visible, int total) {
      g.color = 13795205;
      g.backColor = 13795205;
      g.fillRect(x - 1, y, 5, height);
      g.backColor = 8629;
      g.fillRect(x, y + 1, 3, height - 2);
      int thumbY = y + 1 + position * (height - 2) / total;
      // Subtracting the two rounded end points keeps the thumb height consistent with where it
      // starts.
      int thumbHeight = (position + visible) * (height - 2) / total - position * (height - 2) / total;
      // Once the view reaches the end, the thumb is stretched to the bottom of the track so
      // rounding leaves no gap.
      if (position + visible >= total) {
         thumbHeight = y + height - 1 - thumbY;
      }

      g.backColor = 13795205;
      g.fillRect(x, thumbY, 3, thumbHeight);
   }

   public static void drawTopBar(Graphics g, int x, int columns, int y) {
      int width = columns * 32;

      // Fills leftward with sprite 8 from x-64 until the copies pass the left edge.
      for(int tileX = x - 64; tileX > -32; tileX -= 32) {
         g.drawSprite(8, tileX, y, 3);
      }

      g.drawSprite(9, x - 32, y, 3);

      // With columns 2 and x 64, sprite 10 lands at 64 and 96, and sprite 11 lands at 128.
      for(int tileX = x; tileX < x + width; tileX += 32) {
         g.drawSprite(10, tileX, y, 3);
      }

      g.drawSprite(11, x + width, y, 3);
   }

   public static void drawBackground(Graphics g) {
      g.backColor = 673023;
      g.paintMode = 1;
      g.fillRect(0, 0, 240, 320);
   }

   public static void drawGrid(Graphics g, int x, int columns, int bottom, int rows, int[] tiles) {
      int width = columns * 32;
      // Rows stack upward from bottom-23, 41 pixels apart; with bottom 200 and 2 rows, they sit at
      // 177 and 136 and the top border at 95.
      int baseY = bottom - 23;
      int height = rows * 41;

      int index;
      for(index = 0; index < rows; ++index) {
         // Sprite 20 marks the left edge of the bottom row, and sprite 23 the rows above it.
         g.drawSprite(index == 0 ? 20 : 23, x - 32, baseY - index * 41, 3);
         g.drawSprite(25, x + width, baseY - index * 41, 3);
      }

      g.drawSprite(21, x - 32, baseY - height, 3);
      g.drawSprite(24, x + width, baseY - height, 3);
      g.drawSprite(26, x + width - 32, baseY - height, 3);

      // The last top cell gets sprite 26, so sprite 27 covers only columns-1 cells.
      for(index = 0; index < columns - 1; ++index) {
         g.drawSprite(27, x + index * 32, baseY - height, 3);
      }

      for(index = 0; index < rows; ++index) {
         for(int column = 0; column < columns; ++column) {
            // tiles is row-major with row 0 at the bottom and needs at least rows*columns entries.
            g.drawSprite(tiles[column + index * columns], x + column * 32, baseY - index * 41, 3);
         }
      }

   }

   /**
    * Centres image 79 on centerX and repeats it downward from top; the clip cuts the last copy at
    * bottom, and nothing is drawn when top is not above bottom.
    */
   public static void drawHighlight(Graphics g, int centerX, int top, int bottom) {
      if (top < bottom) {
         int imageWidth = Graphics.getImageWidth(79);
         int left = centerX - imageWidth / 2;
         int imageHeight = Graphics.getImageHeight(79);
         g.setClip(left, top, imageWidth, bottom - top);

         for(int tileY = top; tileY < bottom; tileY += imageHeight) {
            g.drawSprite(79, left, tileY, 20);
         }

         g.setClip(0, 0, 240, 320);
      }

   }

   public static boolean isSoftKey(int key) {
      // Key codes are single bits: 1 left, 2 right, 4 up, 8 down and 16 fire, and fire also counts
      // as a soft key along with 32.
      return key == 32 || key == 16;
   }

   public static boolean isFire(int key) {
      return key == 16;
   }

   public static boolean isLeft(int key) {
      return key == 1;
   }

   public static boolean isRight(int key) {
      return key == 2;
   }

   public static boolean isUp(int key) {
      return key == 4;
   }

   public static boolean isDown(int key) {
      return key == 8;
   }

   public static int softKeyX(int anchor) {
      // Anchor 8, as returned by rightSoftKeyAnchor, gives x 206, and any other anchor gives 2.
      return anchor == 8 ? 206 : 2;
   }

   public static String replaceAll(String text, String target, int replacement) {
      return replaceAll(text, target, Integer.toString(replacement));
   }

   public static String replaceAll(String text, String target, String replacement) {
      // The scan restarts at the front after each swap, so target must be non-empty and must not
      // occur in replacement, or the loop never ends.
      for(String current = text; current.indexOf(target) >= 0; text = current) {
         int index;
         String prefix;
         if ((index = current.indexOf(target)) > 0) {
            prefix = current.substring(0, index);
         } else {
            prefix = "";
         }

         text = prefix + replacement;
         if (index + target.length() < current.length()) {
            text = text + current.substring(index + target.length());
         }

         current = text;
      }

      return text;
   }

   public static int leftSoftKeyAnchor() {
      return 4;
   }

   public static int rightSoftKeyAnchor() {
      return 8;
   }
}
