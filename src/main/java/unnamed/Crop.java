/*
 * Models one grid cell's occupant whose energy chooses its kind and animation. Each update
 * advances the frame and changes energy according to kind, takeDamage lowers it, and updateState
 * then either asks the level to remove the occupant, switches kind and frame set, or caps energy.
 * Kind 0 waits for the player's row, kind 1 grows until it turns into kind 2, and kind 2 also
 * drives the level's hazard for its cell.
 */
package unnamed;

public final class Crop {
   public int kind;
   public Game level;
   public int energyStep;
   public int frameIndex;
   public int energy;
   public int[] frames;
   public int frameCount;
   public static int[] idleFrames = new int[]{460, 461, 462, 463};
   public static int[] runFrames = new int[]{410, 411, 412, 413, 414};
   public static int[] attackFrames = new int[]{415, 416, 417, 418, 419};
   public static int[] deathFrames = new int[]{420, 421, 422, 423, 424};
   public static int[] sleepFrames = new int[]{425, 426, 427, 428, 429};
   public static int[] chaseFrames = new int[]{456, 457, 458, 459};
   public static int[] hurtFrames = new int[]{405, 406, 407, 408, 409};
   public int column;
   public int row;

   public Crop(Game level, int column, int row, int kind) {
      this.level = level;
      this.column = column;
      this.row = row;
      this.kind = kind;
      // Difficulty 0 gives 2 energy per update, difficulty 2 gives 4, any other value 3; starting
      // from energy 30 at difficulty 0, a kind 1 needs (200 - 30) / 2 = 85 updates to turn into
      // kind 2.
      this.energyStep = level.difficulty == 0 ? 2 : (level.difficulty == 2 ? 4 : 3);
      this.energy = 20 + Keys.randomBelow(20);
      if (kind == 0) {
         this.frames = idleFrames;
         this.frameCount = 4;
      } else {
         this.frames = chaseFrames;
         this.frameCount = 4;
      }

      // Starts on a random frame of its set, so the animation phase can differ between instances.
      this.frameIndex = Keys.randomBelow(this.frameCount);
   }

   public final void update() {
      this.frameIndex = (this.frameIndex + 1) % this.frameCount;
      if (this.kind == 0) {
         if (this.level.isPlayerRow(this.row)) {
            // Setting energy to 200 sends a kind 0 through the non-1 branch of updateState, which
            // makes it kind 2 with the run frames.
            this.energy = 200;
            this.updateState();
         }
      } else {
         this.energy += this.energyStep;
         this.updateState();
         if (this.kind == 2) {
            this.level.updateHazard(this.column, this.row);
         }
      }

   }

   public final void draw(Graphics g, int offsetX, int offsetY) {
      g.drawSprite(this.frames[this.frameIndex], Game.columnCenterX(this.column) - offsetX, Game.rowCenterY(this.row) - offsetY, 3);
   }

   /**
    * Damage also goes through updateState, so a kind 0 with energy under 200 becomes kind 2 with
    * the hurt frames.
    */
   public final void takeDamage(int amount) {
      this.energy -= amount;
      this.updateState();
   }

   private void updateState() {
      if (this.kind == 1) {
         if (this.energy <= 0) {
            this.level.crop_kill_hidden(this.column, this.row);
         } else if (this.energy >= 200) {
            this.kind = 2;
            this.frames = runFrames;
            this.frameCount = 5;
            this.energy += Keys.randomBelow(20);
         }

      } else if (this.energy <= 0) {
         this.level.crop_kill_hidden(this.column, this.row);
      } else if (this.energy < 200) {
         this.kind = 2;
         this.frames = hurtFrames;
         this.frameCount = 5;
      } else if (this.energy < 400) {
         this.kind = 2;
         this.frames = runFrames;
         this.frameCount = 5;
      } else if (this.energy < 600) {
         this.frames = runFrames;
         this.frameCount = 5;
      } else if (this.energy < 800) {
         this.frames = attackFrames;
         this.frameCount = 5;
      } else if (this.energy < 1000) {
         this.frames = deathFrames;
         this.frameCount = 5;
      } else if (this.energy < 1100) {
         this.frames = sleepFrames;
         this.frameCount = 5;
      } else {
         // Energy of 1100 or more is clamped to 1100 and the frame set stays as it was, the sleep
         // frames when energy rose through the bands.
         this.energy = 1100;
      }

   }
}
