package unnamed;

public final class TextItem extends MenuItem {
   public int font;
   public String label;
   public boolean dimmed;
   public static boolean active;

   public final void paint(Graphics screen) {
      // Undimmed text is always drawn. Dimmed text is drawn only while active is false, so it
      // blinks as active toggles.
      if(!this.dimmed || !active) {
         screen.selectFont(this.font);
         screen.drawText(this.label, super.x, super.y, this.anchor);
      }
   }

   public TextItem(int id, int font, int x, int y, int anchor) {
      super(x, y, 0, 0, anchor);
      this.font = font;
      this.label = RecordStore.getString(id);
      // Size is measured from the font only here, so later changes to label do not resize the
      // sprite.
      this.width = Graphics.textWidth(font, this.label);
      this.height = Graphics.getHeightOf(font);
   }

   public TextItem(String text, int font, int x, int y, int anchor) {
      super(x, y, 0, 0, anchor);
      this.font = font;
      this.label = text;
      this.width = Graphics.textWidth(font, this.label);
      this.height = Graphics.getHeightOf(font);
   }

   public TextItem(int id, int font, int x, int y, int anchor, boolean dimmed) {
      super(x, y, 0, 0, anchor);
      this.dimmed = dimmed;
      this.font = font;
      this.label = RecordStore.getString(id);
      this.width = Graphics.textWidth(font, this.label);
      this.height = Graphics.getHeightOf(font);
   }
}
