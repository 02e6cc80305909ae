/*
 * Shows wrapped text as a block of lines that can scroll one line at a time. The constructor wraps
 * the content with Keys.wrapText and sets the height and the number of visible lines. paint draws
 * visibleLines lines starting at scrollOffset and adds a slider when some lines are hidden.
 * handleKey moves scrollOffset with the down and up keys.
 */
package unnamed;

public final class LabelItem extends MenuItem {

   public int scrollOffset;
   public int fontCode;
   public String[] lines;
   public int visibleLines;
   public int lineCount;


   /**
    * A maxVisibleLines of -1 means no limit, so the height fits every line and no width is kept
    * for a slider.
    */
   public LabelItem(String content, int font, int x, int y, int width, int maxVisibleLines, int anchor) {
      super(x, y, width, 0, anchor);
      this.fontCode = font;
      // leave room for the scroll bar
      if(maxVisibleLines != -1) {
         super.width -= 9;
         super.x += 1;
      }

      int lineHeight = Graphics.getHeightOf(this.fontCode);
      // Text wraps to two pixels less than the item width.
      this.lines = Keys.wrapText(content, font, super.width - 2);
      // Empty text gives no lines, so lineCount stays 0 and nothing is painted.
      if(this.lines != null) {
         this.lineCount = this.lines.length;
      }

      if(maxVisibleLines != -1) {
         super.height = maxVisibleLines * lineHeight;
         this.visibleLines = Keys.min(this.lineCount, maxVisibleLines);
      } else {
         super.height = this.lineCount * lineHeight;
         this.visibleLines = this.lineCount;
      }

   }

   public final void paint(Graphics screen) {
      int lineHeight = Graphics.getHeightOf(this.fontCode);
      screen.selectFont(this.fontCode);

      for(int line = 0; line < this.visibleLines; ++line) {
         // Anchor bits 1, 4 and 8 are kept and bit 16 is always added, whatever vertical bits the
         // item has.
         screen.drawText(this.lines[line + this.scrollOffset], super.x, super.y + lineHeight * line, super.anchor & 13 | 16);
      }

      if(this.visibleLines < this.lineCount) {
         // The slider sits in the 9 pixels taken from the width in the constructor.
         Keys.drawSlider(screen, super.x + super.width + 2, super.y, super.height, this.scrollOffset, this.visibleLines, this.lineCount);
      }

   }

   public final void handleKey(int key) {
      if(Keys.isDown(key)) {
         // Scrolling keeps scrollOffset within 0..lineCount-visibleLines, so lines[line +
         // scrollOffset] stays in bounds.
         if(this.scrollOffset + this.visibleLines < this.lineCount) {
            ++this.scrollOffset;
         }
      } else if(Keys.isUp(key)) {
         if(this.scrollOffset > 0) {
            --this.scrollOffset;
         }
      }

   }
}
