package unnamed;

/**
 * The title screen loops sound 77 and times out after 3000.
 */
public final class TitleScreen extends Keys {
    public TitleScreen() {
        Graphics.playSound(77);
        this.timeout = 3000;
    }

    public final void stopSound() {
        Graphics.stopSound(77);
    }

    public final void render(Graphics g) {
        this.drawBackdrop(g);
        g.drawSprite(77, 120, 160, 3);
    }

    public final void onTick(int i) {
    }

    public final void advanceScreen() {
        // This moves on to whichever screen comes next.
        Game2.display.setScreen(Screens.nextScreen());
    }
}
