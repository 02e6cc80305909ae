/*
 * The helpers here are shared with BoardTest. waitFor polls a condition every 20 ms and fails
 * after 10 s, press delivers a key down and a key up to the canvas with pauses, and paint draws
 * one frame off screen to read its pixels. Tests a to f run in name order on one MIDlet. Each
 * starts where the previous one left the screens, and e and f work on the settings record 104.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import vallevel.Framework;

/**
 * Starts the real MIDlet in MicroEmulator, in this JVM, and drives it through the canvas keys.
 * The jobs run in order on the one MIDlet: start, choose a language, pause and resume.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FrameworkTest {

    @BeforeClass
    public static void startMidlet() throws Exception {
        // Headless mode is set before MicroEmulator starts, so no window is opened.
        System.setProperty("java.awt.headless", "true");
        // The device is 240 by 320 with an in-memory record store. The system class loader puts
        // the MIDlet's classes in the test's own loader, so Game2's statics read here belong to
        // the running game.
        org.microemu.app.Headless.main(new String[] {"--resizableDevice", "240", "320", "--rms", "memory",
                "--appclassloader", "system",
                "vallevel.Framework", "--propertiesjad", "target/vallevel.jad"});
        // Game2.ready and a first screen mean the language list can take keys.
        waitFor("the game to start", () -> Game2.ready && Game2.currentScreen != null);
    }

    /** Starts the MIDlet and answers the language list and the sound prompt up to the title menu. */
    static void startAtTheTitleMenu() throws Exception {
        // The first -5 picks the selected language, and the second accepts the sound prompt's
        // selected answer.
        startMidlet();
        press(-5);
        waitFor("the sound prompt", () -> Screens.onSoundPrompt);
        press(-5);
        waitFor("the title menu", () -> Game2.currentScreen instanceof Screens && screen().menu.getSelectedId() == 7);
    }

    /** The sound engine's muted flag of music or sound. */
    static boolean muted(String flag) throws Exception {
        // The field is private in Resources, so it is opened by reflection and read as a static,
        // with a null target.
        java.lang.reflect.Field field = Resources.class.getDeclaredField(flag);
        field.setAccessible(true);
        return field.getBoolean(null);
    }

    interface Condition {
        boolean holds();
    }

    static void waitFor(String what, Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // The condition is tested before the deadline, so a condition that already holds returns
        // without sleeping.
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(20);
        }
    }

    static void press(int keyCode) throws InterruptedException {
        // The canvas handlers are called directly. Each press takes at least 120 ms, which spaces
        // a key's down and up over time.
        Framework.canvas.keyPressed(keyCode);
        Thread.sleep(60);
        Framework.canvas.keyReleased(keyCode);
        Thread.sleep(60);
    }

    /** Paints the game into an image, as the canvas does, and returns its pixels. */
    static int[] paint() {
        // The image matches the device size, so indexes line up with screen pixels.
        Image image = Image.createImage(240, 320);
        // A Graphics of its own: the canvas's one may be in use by MicroEmulator's paint.
        Graphics graphics = new Graphics();
        graphics.init(image.getGraphics());
        Framework.render(graphics);
        int[] pixels = new int[240 * 320];
        // The scan length is 240, so pixel (x, y) is at y*240+x; for example, pixels[120*240+5] is
        // x 5, y 120.
        image.getRGB(pixels, 0, 240, 0, 0, 240, 320);
        return pixels;
    }

    static Screens screen() {
        return (Screens) Game2.currentScreen;
    }

    @Test
    public void a_startShowsTheLanguageList() {
        assertTrue(Framework.canvas.isShown() || Framework.display.getCurrent() == Framework.canvas);
        assertEquals(240, Framework.canvas.getWidth());
        assertEquals(320, Framework.canvas.getHeight());
        assertTrue(Screens.onLanguageScreen);
        // -101 is the first language, selected when the list opens.
        assertEquals(-101, screen().menu.getSelectedId());
        // Sizes come from the shipped graphics table: the menus lay out with them.
        assertEquals(48, Graphics.getImageWidth(77));
        assertEquals(41, Graphics.getImageHeight(79));
        int[] pixels = paint();
        // The menu backdrop is filled with the front end's blue.
        assertEquals(673023, pixels[120 * 240 + 5] & 0xFFFFFF);
    }

    @Test
    public void b_downAndFireChooseALanguageAndLeadToTheSoundPrompt() throws Exception {
        Keys languages = Game2.currentScreen;
        // KEY_NUM8 moves down like -2, and -1 moves up.
        press(Canvas.KEY_NUM8);
        waitFor("the selection to move down", () -> screen().menu.getSelectedId() == -102);
        press(-1);
        waitFor("the selection to move up", () -> screen().menu.getSelectedId() == -101);
        press(-2);
        press(-2);
        waitFor("the selection to reach the last language", () -> screen().menu.getSelectedId() == -103);
        // A third press past -103 leaves it selected: the list does not wrap.
        press(-2);
        Thread.sleep(100);
        assertEquals("the selection stops at the last entry", -103, screen().menu.getSelectedId());
        press(-1);
        waitFor("the selection to move up", () -> screen().menu.getSelectedId() == -102);
        // Confirming the second language, -102, loads that language's strings.
        press(-5);
        waitFor("the sound prompt", () -> Game2.currentScreen != languages && Screens.onSoundPrompt);
        // The prompt's strings now come from the second language's table.
        assertTrue(RecordStore.getString(2).endsWith("[l2]"));
    }

    @Test
    public void c_pauseThenAKeyResumesWhereItWas() throws Exception {
        Keys before = Game2.currentScreen;
        // pauseApp gives state 1 and startApp gives state 2, but the pause screen stays until a
        // key dismisses it.
        Framework.instance.pauseApp();
        assertTrue(Screen.pauseScreenShown);
        assertEquals(1, Framework.state);
        Framework.instance.startApp();
        assertEquals(2, Framework.state);
        assertTrue("still paused until a key", Screen.pauseScreenShown);
        int[] pixels = paint();
        // The pause screen covers the menu's box.
        assertEquals(673023, pixels[200 * 240 + 120] & 0xFFFFFF);
        // Key 5 leaves the pause screen up; only * dismisses it.
        press(Canvas.KEY_NUM5);
        assertTrue("only * resumes", Screen.pauseScreenShown);
        press(Canvas.KEY_STAR);
        waitFor("the game to resume", () -> !Screen.pauseScreenShown);
        // Resuming drops the queued keys at the next frame.
        Thread.sleep(250);
        // The same screen instance is shown after resuming, and the game is not left frozen.
        assertSame(before, Game2.currentScreen);
        assertFalse(Game2.frozen);
    }

    @Test
    public void d_theLeftSoftKeyAnswersTheSoundPromptAndTheIntroLeadsToTheTitleMenu() throws Exception {
        // Item 3 is selected on the sound prompt when it opens.
        assertEquals(3, screen().menu.getSelectedId());
        Keys prompt = Game2.currentScreen;
        press(-6);
        waitFor("the intro", () -> Game2.currentScreen != prompt);
        // The left soft key stores setting 1 for music and for sound, and both come out muted in
        // Resources.
        assertEquals(1, Game2.game.saveData.musicSetting);
        assertEquals(1, Game2.game.saveData.soundSetting);
        assertTrue(muted("musicMuted") && muted("soundMuted"));
        waitFor("the title menu", () -> Game2.currentScreen instanceof Screens && screen().menu.getSelectedId() == 7);
    }

    @Test
    public void e_settingsSurviveSavingAndAMissingRecordRestoresTheDefaults() {
        SaveData saved = new SaveData();
        saved.reset();
        saved.musicSetting = 1;
        saved.vibrateSetting = 1;
        saved.lives = 2;
        saved.unlocks[4] = 1;
        saved.scores[9] = 12;
        saved.names[9] = "Z";
        // save writes record 104, which load reads back; deleting that record below makes load
        // fail.
        assertTrue(saved.save());
        SaveData loaded = new SaveData();
        assertTrue(loaded.load());
        assertEquals(1, loaded.musicSetting);
        // soundSetting was never set, so it keeps the value from reset, which is 0.
        assertEquals(0, loaded.soundSetting);
        assertEquals(1, loaded.vibrateSetting);
        assertEquals(2, loaded.lives);
        // A single unlock set means countUnlocked returns 1.
        assertEquals(1, loaded.countUnlocked());
        assertEquals(1, loaded.unlocks[4]);
        assertEquals(12, loaded.scores[9]);
        assertEquals("Z", loaded.names[9]);

        RecordStore.deleteRecord(104, null);
        assertEquals(null, RecordStore.readRecord(104));
        SaveData fresh = new SaveData();
        // A failed load leaves the defaults: 1 life and music setting 0. It also writes them back
        // to record 104.
        assertFalse(fresh.load());
        assertEquals(1, fresh.lives);
        assertEquals(0, fresh.musicSetting);
        assertTrue("the defaults are stored again", RecordStore.readRecord(104) != null);
    }

    @Test
    public void f_destroyingTheMidletSavesAndStops() throws Exception {
        Game2.game.saveData.musicSetting = 1;
        // destroyApp saves saveData before stopping, so the setting made just above is read back.
        Framework.instance.destroyApp(true);
        assertEquals(3, Framework.state);
        SaveData saved = new SaveData();
        assertTrue(saved.load());
        assertEquals(1, saved.musicSetting);
    }
}
