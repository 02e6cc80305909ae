/*
 * Shows a full-screen wait screen and then hands control to another widget. paint optionally fills
 * the 176x206 screen with backgroundColor and draws sprite iconId centred at (88, 103). Each
 * update adds Actor.instance.health, capped at 100, to progress. It switches the active screen to
 * the widget given to attach once progress exceeds threshold. The threshold starts at -1, so
 * setThreshold must be called before the first update, or the switch happens at once.
 */
package unnamed;

public final class Cooldown extends Widget2 {

   private int backgroundColor;
   private int progress;
   private Widget2 target;
   private int iconId;
   private int threshold;
   private int soundId;


   public final void paint(GameScreen screen) {
      if(this.backgroundColor >= 0) {
         screen.backColor = this.backgroundColor;
         screen.count = 1;
         screen.drawRectBox(0, 0, 176, 206);
      }

      if(this.iconId >= 0) {
         screen.drawSprite(this.iconId, 88, 103, 3);
      }

   }

   public final Cooldown attach(Widget2 nextScreen) {
      this.target = nextScreen;
      if(this.soundId >= 0) {
         GameScreen.setPlaying(this.soundId, false);
      }

      return this;
   }

   public final void keyPressed(int key) {}

   public final void update() {
      int step = Actor.instance.health;
      if(step > 100) {
         step = 100;
      }

      // switch to the target screen once the threshold is passed
      if(this.progress > this.threshold) {
         Actor.instance.setActiveScreen(this.target);
      }

      this.progress += step;
      MenuScreen2.pendingFlush = true;
   }

   public final void onShow() {}

   public Cooldown(int icon) {
      this.iconId = icon;
      this.backgroundColor = -1;
      this.soundId = -1;
      this.threshold = -1;
      this.progress = 0;
   }

   public final void keyReleased(int key) {}

   public final Cooldown setThreshold(int limit) {
      this.progress = 0;
      this.threshold = limit;
      return this;
   }

   public final void onHide() {}

   public final Cooldown setBackground(int color) {
      this.backgroundColor = color;
      return this;
   }
}
