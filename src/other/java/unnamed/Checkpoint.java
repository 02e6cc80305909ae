/*
 * Shows image 76 over the background, loaded when built and released in dispose; reset returns to
 * the title screen.
 */
package unnamed;

public final class Checkpoint extends Painter {

    public Checkpoint() {
        GameGraphics.loadImage(76);
        this.alpha = 3000;
    }

    @Override
    public final void dispose() {
        GameGraphics.releaseImage(76);
    }

    @Override
    public final void paint(GameGraphics g) {
        this.drawBackground(g);
        g.drawImage(76, 104, 104, 3);
    }

    @Override
    public final void setSize(int i) {
    }

    @Override
    public final void reset() {
        GameCanvas.instance.setScreen(MenuScreen.createTitleScreen());
    }
}
