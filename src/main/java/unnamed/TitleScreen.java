package unnamed;

/**
 * The title screen preloads image 77, shows it and times out after 3000.
 */
public final class TitleScreen extends Keys {
    public TitleScreen() {
        Graphics.preloadImage(77);
        this.timeout = 3000;
    }

    public final void onExit() {
        Graphics.evictImages(77);
    }

    public final void draw(Graphics g) {
        this.drawBackground(g);
        g.drawSprite(77, 120, 160, 3);
    }

    public final void onKeyPressed(int i) {
    }

    public final void update() {
        // This moves on to whichever screen comes next.
        Game2.game.setScreen(Screens.createTitleScreen());
    }
}
