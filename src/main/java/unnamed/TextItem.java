package unnamed;

public final class TextItem extends MenuItem {
   public int kind;
   public String label;
   public boolean dimmed;
   public static boolean active;

   public final void paint(Graphics screen) {
      // Undimmed text is always drawn. Dimmed text is drawn only while active is false, so it
      // blinks as active toggles.
      if(!this.dimmed || !active) {
         screen.selectFont(this.kind);
         screen.drawText(this.label, super.x, super.y, this.padding);
      }
   }

   public TextItem(int id, int kind, int x, int y, int padding) {
      super(x, y, 0, 0, padding);
      this.kind = kind;
      this.label = RecordStore.getString(id);
      // Size is measured from the font kind only here, so later changes to label do not resize the
      // sprite.
      this.width = Graphics.textWidth(kind, this.label);
      this.height = Graphics.getHeightOf(kind);
   }

   public TextItem(String text, int kind, int x, int y, int padding) {
      super(x, y, 0, 0, padding);
      this.kind = kind;
      this.label = text;
      this.width = Graphics.textWidth(kind, this.label);
      this.height = Graphics.getHeightOf(kind);
   }

   public TextItem(int id, int kind, int x, int y, int padding, boolean dimmed) {
      super(x, y, 0, 0, padding);
      this.dimmed = dimmed;
      this.kind = kind;
      this.label = RecordStore.getString(id);
      this.width = Graphics.textWidth(kind, this.label);
      this.height = Graphics.getHeightOf(kind);
   }
}
