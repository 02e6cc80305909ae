/*
 * Loads sound 43 with a 3000 duration, draws frame 43 over its sprite, passes Sounds.current() to
 * Game.alert.award on collect, and releases the sound in stopSound.
 */
package unnamed;

public final class Pickup extends DrawUtil {
    public Pickup() {
        Canvas.loadSound(43);
        duration = 3000;
    }

    public void stopSound() {
        Canvas.releaseSound(43);
    }

    public void draw(Canvas canvas) {
        drawSprite(canvas);
        canvas.drawFrame(43, 64, 58, 3);
    }

    public void onTick(int value) {
    }

    public void collect() {
        Game.alert.award(Sounds.current());
    }
}
