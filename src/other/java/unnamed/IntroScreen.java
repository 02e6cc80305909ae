/*
 * Paints sprite 43 over the background and, on its first update, hands control to
 * MenuScreen2.createIntro; the constructor drops sound 43 and reset unloads it.
 */
package unnamed;

public final class IntroScreen extends Widget2 {

    public final void onDrag(int key) {
    }

    public IntroScreen() {
        GameScreen.dropSound(43);
        this.priority = 3000;
    }

    public final void reset() {
        GameScreen.unloadSound(43);
    }

    public final void update() {
        Actor.instance.setActiveScreen(MenuScreen2.createIntro());
    }

    public final void paint(GameScreen g) {
        drawBackground(g);
        g.drawSprite(43, 88, 103, 3);
    }
}
