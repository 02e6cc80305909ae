/*
 * Animated menu item whose paint steps frameIndex once per call, wrapping at frameCount, then
 * draws sprite frameBase plus that index; its size comes from frame frameBase.
 */
package unnamed;

public final class IconItem extends MenuItem {
   public int frameBase;
   public int frameIndex;
   public int frameCount;

   public final void paint(Graphics screen) {
      // frameCount must be positive, or the modulo throws.
      this.frameIndex = (this.frameIndex + 1) % this.frameCount;
      screen.drawSprite(this.frameBase + this.frameIndex, super.x, super.y, super.anchor);
   }

   public IconItem(int frameBase, int x, int y, int anchor, int frameCount) {
      super(x, y, Graphics.getImageWidth(frameBase), Graphics.getImageHeight(frameBase), anchor);
      this.frameBase = frameBase;
      this.frameCount = frameCount;
   }
}
