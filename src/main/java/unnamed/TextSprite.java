package unnamed;

public final class TextSprite extends Widget {
   public int kind;
   public String label;
   public boolean dimmed;
   public static boolean blinkOn;

   public final void paint(GameScreen screen) {
      // Undimmed text is always drawn. Dimmed text is drawn only while blinkOn is false, so it
      // blinks as blinkOn toggles.
      if(!this.dimmed || !blinkOn) {
         screen.selectFont(this.kind);
         screen.drawText(this.label, super.x, super.y, this.padding);
      }
   }

   public TextSprite(int id, int kind, int x, int y, int padding) {
      super(x, y, 0, 0, padding);
      this.kind = kind;
      this.label = ResourceLoader.getString(id);
      // Size is measured from the font kind only here, so later changes to label do not resize the
      // sprite.
      this.width = GameScreen.measureText(kind, this.label);
      this.height = GameScreen.getHeightOf(kind);
   }

   public TextSprite(String text, int kind, int x, int y, int padding) {
      super(x, y, 0, 0, padding);
      this.kind = kind;
      this.label = text;
      this.width = GameScreen.measureText(kind, this.label);
      this.height = GameScreen.getHeightOf(kind);
   }

   public TextSprite(int id, int kind, int x, int y, int padding, boolean dimmed) {
      super(x, y, 0, 0, padding);
      this.dimmed = dimmed;
      this.kind = kind;
      this.label = ResourceLoader.getString(id);
      this.width = GameScreen.measureText(kind, this.label);
      this.height = GameScreen.getHeightOf(kind);
   }
}
