package unnamed;

public final class ScrollableText extends Widget {

   public int scrollOffset;
   public int fontCode;
   public String[] lines;
   public int visibleLines;
   public int lineCount;


   public ScrollableText(String content, int font, int x, int y, int width, int maxVisibleLines, int anchor) {
      super(x, y, width, 0, anchor);
      this.fontCode = font;
      // leave room for the scroll bar
      if(maxVisibleLines != -1) {
         super.width -= 9;
         super.x += 1;
      }

      int lineHeight = GameScreen.getHeightOf(this.fontCode);
      this.lines = Widget2.wrapText(content, font, super.width - 2);
      // Empty text gives no lines, so lineCount stays 0 and nothing is painted.
      if(this.lines != null) {
         this.lineCount = this.lines.length;
      }

      if(maxVisibleLines != -1) {
         super.height = maxVisibleLines * lineHeight;
         this.visibleLines = Widget2.min(this.lineCount, maxVisibleLines);
      } else {
         super.height = this.lineCount * lineHeight;
         this.visibleLines = this.lineCount;
      }

   }

   public final void paint(GameScreen screen) {
      int lineHeight = GameScreen.getHeightOf(this.fontCode);
      screen.selectFont(this.fontCode);

      for(int line = 0; line < this.visibleLines; ++line) {
         screen.drawText(this.lines[line + this.scrollOffset], super.x, super.y + lineHeight * line, super.padding & 13 | 16);
      }

      if(this.visibleLines < this.lineCount) {
         Widget2.drawScrollBar(screen, super.x + super.width + 2, super.y, super.height, this.scrollOffset, this.visibleLines, this.lineCount);
      }

   }

   public final void keyPressed(int key) {
      if(Widget2.isMenuKey(key)) {
         // Scrolling keeps scrollOffset within 0..lineCount-visibleLines, so lines[line +
         // scrollOffset] stays in bounds.
         if(this.scrollOffset + this.visibleLines < this.lineCount) {
            ++this.scrollOffset;
         }
      } else if(Widget2.isUpKey(key)) {
         if(this.scrollOffset > 0) {
            --this.scrollOffset;
         }
      }

   }
}
