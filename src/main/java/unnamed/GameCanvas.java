package unnamed;

import vallevel.Framework;

/**
 * The lcdui canvas that Framework shows: full screen, painted through Framework.render with one
 * wrapped Graphics, its keys handed to the game.
 */
public final class GameCanvas extends javax.microedition.lcdui.Canvas {
    public Framework midlet;
    private final Graphics graphics = new Graphics();

    public GameCanvas() {
        setFullScreenMode(true);
    }

    protected void paint(javax.microedition.lcdui.Graphics g) {
        graphics.init(g);
        Framework.render(graphics);
    }

    protected void keyPressed(int keyCode) {
        Framework.game.press(keyCode);
    }

    protected void keyReleased(int keyCode) {
        Framework.game.release(keyCode);
    }

    protected void hideNotify() {
        midlet.pauseApp();
    }

    protected void showNotify() {
        try {
            midlet.startApp();
        } catch (Exception e) {
        }
    }
}
