/*
 * Builds an object tied to a Level. The constructor first fills ten int tables, one readCharCodes
 * call each, and then stores the canvas and the placement numbers it is given. It calls setMode(1)
 * only after every field is set. The class implements PlayerListener but does nothing with player
 * events.
 */
package unnamed;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class GameScreen implements PlayerListener {

    private static final byte[] bytes = new byte[] {};
    private static int[] intBuffer;

    public int[] activeFrames;
    public int[] frameSetUp;
    public int[] frameSetDown;
    public int[] frameSetLeft;
    public Level canvas;
    public int cursorY;
    public int layer;
    public int height;
    public int channel;

    public int cellSize;
    public int baseY;
    public int attempts;
    public int[] angles;
    public int[] frameSetStand;
    public int[] frameSetCrouch;
    public int[] frameSetRight;
    public int[] frameSetFall;
    public int[] colors;

    public GameScreen(Level canvas, int cursorY, int attempts, int layer, int height, int channel) {
        activeFrames = readCharCodes(253,
                "");
        frameSetUp = readCharCodes(218,
                "");
        frameSetDown = readCharCodes(232,
                "");
        frameSetLeft = readCharCodes(214,
                "");
        colors = readCharCodes(243,
                "");
        angles = readCharCodes(247,
                "");
        frameSetStand = readCharCodes(240,
                "");
        frameSetCrouch = readCharCodes(250,
                "");
        frameSetRight = readCharCodes(229,
                "");
        frameSetFall = readCharCodes(226,
                "");

        this.canvas = canvas;
        this.cursorY = cursorY;
        this.attempts = attempts;
        // baseY gets the same starting value as attempts, so the two fields begin equal.
        baseY = attempts;
        this.layer = layer;
        this.height = height;
        this.channel = channel;
        // cellSize does not depend on any argument; every instance starts at 3.
        cellSize = 3;
        // setMode runs last, so it sees the tables and every stored argument already in place.
        setMode(1);
    }

    // The boss plays no media of its own, so there is no player event to act on.
    public final void playerUpdate(Player player, String event, Object data) {
    }
}
