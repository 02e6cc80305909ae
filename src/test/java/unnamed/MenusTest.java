/*
 * Drives the running MIDlet through each title-menu choice by posting key codes and polling screen
 * state; the tests run in name order because they share one MIDlet and one saved record. The class
 * setup answers the sound prompt and keeps the resulting screen in titleMenu, which each test
 * returns to with key -7 and compares by identity. choose finds a choice id in the current menu
 * and steps the selection to it before firing, while icons and texts read the current menu's items
 * for assertions. The last test ends the MIDlet, so a test sorted after it would find it stopped.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.FrameworkTest.muted;
import static unnamed.FrameworkTest.press;
import static unnamed.FrameworkTest.screen;
import static unnamed.FrameworkTest.waitFor;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import vallevel.Framework;

/**
 * Every choice of the title menu, from the running MIDlet, in order on one MIDlet: the sound
 * prompt answered yes, then each menu, then exit.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenusTest {

    /**
     * The title screen seen after setup; backToTheTitleMenu waits for this same instance, so a
     * test that replaces the title screen instead of returning to it leaves that wait unmet.
     */
    static Keys titleMenu;

    @BeforeClass
    public static void startAndAnswerYes() throws Exception {
        FrameworkTest.startMidlet();
        // The first fire leaves the opening screen; yes is choice 4, one step down, and test a
        // checks that it leaves music and sound settings at 0 and unmuted.
        press(-5);
        waitFor("the sound prompt", () -> Screens.onSoundPrompt);
        press(-2);
        waitFor("yes", () -> screen().menu.getSelectedId() == 4);
        press(-5);
        waitFor("the title menu", () -> showing(7));
        titleMenu = Game2.currentScreen;
    }

    static SaveData saveData() {
        return Game2.game.saveData;
    }

    /**
     * Used as a screen fingerprint: dialogs and pages are told apart by a choice id only they
     * hold, and the instanceof check keeps screen() from being read on a non-menu screen.
     */
    static boolean showing(int choice) {
        return Game2.currentScreen instanceof Screens && screen().menu.getItemById(choice) != null;
    }

    /** Moves the selection to the choice with up or down, then presses fire on it. */
    static void choose(int choice) throws Exception {
        Menu menu = screen().menu;
        // Scans from the last item backwards, so index ends at -1 when no ChoiceItem has the id
        // and the assertion below fails with the id in its message.
        int index = menu.items.length;
        while (--index >= 0 && !(menu.items[index] instanceof ChoiceItem && ((ChoiceItem) menu.items[index]).id == choice));
        assertTrue("no choice " + choice, index >= 0);
        // Direction comes from the found index against the selection: a choice at index 4 with the
        // selection at 1 gets -2 presses; at the selection itself no press is made.
        int key = index > menu.selectedIndex ? -2 : -1;
        // The loop re-reads the selected id after each press rather than counting steps, so items
        // that cannot be selected are skipped over; ten presses is the cap before failing.
        for (int tries = 0; menu.getSelectedId() != choice; tries++) {
            assertTrue("cannot select " + choice, tries < 10);
            press(key);
        }
        press(-5);
    }

    static void backToTheTitleMenu() throws Exception {
        press(-7);
        waitFor("the title menu", () -> Game2.currentScreen == titleMenu);
    }

    /**
     * Collects frameBase of each IconItem with the given anchor in item order, so the expected
     * lists in the tests are order-sensitive.
     */
    static List<Integer> icons(int anchor) {
        List<Integer> icons = new ArrayList<>();
        for (MenuItem item : screen().menu.items) {
            if (item instanceof IconItem && item.anchor == anchor) icons.add(((IconItem) item).frameBase);
        }
        return icons;
    }

    /**
     * One line per item, with a LabelItem's lines joined by spaces, so a contains check can match
     * text that the label wraps.
     */
    static String texts() {
        StringBuilder all = new StringBuilder();
        for (MenuItem item : screen().menu.items) {
            if (item instanceof TextItem) all.append(((TextItem) item).label).append('\n');
            if (item instanceof LabelItem) all.append(String.join(" ", ((LabelItem) item).lines)).append('\n');
        }
        return all.toString();
    }

    @Test
    public void a_yesOnTheSoundPromptLeavesMusicAndSoundOn() throws Exception {
        assertEquals(0, saveData().musicSetting);
        assertEquals(0, saveData().soundSetting);
        assertFalse(muted("musicMuted"));
        assertFalse(muted("soundMuted"));
    }

    @Test
    public void b_livesAndSpeedStopAtTheirEndsAndAreSaved() throws Exception {
        choose(7);
        waitFor("the level select", () -> showing(24));
        choose(22);
        ChoiceItem lives = screen().menu.getItemById(22);
        // Five presses past a range of 0 to 3 check clamping: lives stays at 3, shows string 28
        // and drops the right arrow.
        for (int i = 0; i < 5; i++) press(-4);
        waitFor("three lives", () -> saveData().lives == 3);
        assertEquals(RecordStore.getString(28), lives.options);
        assertFalse("no right arrow at the top", lives.showRightIcon);
        for (int i = 0; i < 5; i++) press(-3);
        waitFor("no lives", () -> saveData().lives == 0);
        assertEquals(RecordStore.getString(25), lives.options);
        assertFalse("no left arrow at the bottom", lives.showLeftIcon);
        // Two rights from 0 leave lives at 2 and the speed ends at 0; the reload below expects
        // exactly these, shown as strings 27 and 29.
        press(-4);
        press(-4);
        press(-2);
        ChoiceItem speed = screen().menu.getItemById(23);
        for (int i = 0; i < 4; i++) press(-4);
        waitFor("the top speed", () -> saveData().speed == 2);
        assertEquals(RecordStore.getString(31), speed.options);
        for (int i = 0; i < 4; i++) press(-3);
        waitFor("the lowest speed", () -> saveData().speed == 0);
        backToTheTitleMenu();

        // A restart loads the same record: the level select shows the saved values again.
        saveData().lives = 1;
        saveData().speed = 1;
        assertTrue(saveData().load());
        choose(7);
        waitFor("the level select", () -> showing(24));
        assertEquals(RecordStore.getString(27), screen().menu.getItemById(22).options);
        assertEquals(RecordStore.getString(29), screen().menu.getItemById(23).options);
        backToTheTitleMenu();
    }

    @Test
    public void c_settingsToggleWithADebounceAndResetGoesBackToSettings() throws Exception {
        choose(12);
        waitFor("the settings", () -> showing(33));
        Keys settings = Game2.currentScreen;
        // The first item, music (33), starts selected, so fire toggles it to 1 and mutes the
        // music.
        press(-5);
        waitFor("music off", () -> saveData().musicSetting == 1);
        assertTrue(muted("musicMuted"));
        assertEquals(RecordStore.getString(53), screen().menu.getItemById(33).options);
        press(-5);
        Thread.sleep(100);
        assertEquals("a second press within 300 ms is dropped", 1, saveData().musicSetting);
        // 350 ms clears the 300 ms window in which a repeated toggle is dropped; the same wait
        // comes before each later toggle.
        Thread.sleep(350);
        press(-5);
        waitFor("music on", () -> saveData().musicSetting == 0);
        assertFalse(muted("musicMuted"));
        Thread.sleep(350);
        choose(34);
        waitFor("sound off", () -> saveData().soundSetting == 1);
        assertTrue(muted("soundMuted"));
        Thread.sleep(350);
        choose(35);
        waitFor("vibration off", () -> saveData().vibrateSetting == 1);
        SaveData stored = new SaveData();
        stored.load();
        assertEquals("vibration is saved at once", 1, stored.vibrateSetting);

        // Record 105 and lives 3 are set up so the reset can be seen to delete the record and put
        // lives back to 1.
        RecordStore.writeRecord(105, new byte[] {1}, null);
        saveData().lives = 3;
        choose(36);
        waitFor("the reset dialog", () -> showing(49));
        // The reset dialog opens on choice 50; firing it returns to the settings with record 105
        // kept, and only choice 49 resets.
        assertEquals(50, screen().menu.getSelectedId());
        press(-5);
        waitFor("the settings", () -> Game2.currentScreen == settings);
        assertTrue(RecordStore.hasResource(105));
        choose(36);
        waitFor("the reset dialog", () -> showing(49));
        choose(49);
        waitFor("the settings", () -> Game2.currentScreen == settings);
        assertFalse(RecordStore.hasResource(105));
        assertEquals(1, saveData().lives);
        assertEquals(0, saveData().vibrateSetting);
        backToTheTitleMenu();
    }

    @Test
    public void d_helpPagesRingAndPageSixShowsTheVersionAndTakesTheCheat() throws Exception {
        choose(13);
        // Help page ids in right-arrow order, with the first repeated so ring[page + 1] wraps; the
        // left neighbour is ring[(page + 5) % 6], giving 69 for page 0.
        int[] ring = {56, 58, 60, 62, 64, 69, 56};
        for (int page = 0; page < 6; page++) {
            int next = ring[page + 1];
            int previous = ring[(page + 5) % 6];
            waitFor("help page " + ring[page], () -> screen().menu.rightId == next && screen().menu.leftId == previous);
            // Page 69 shows the version and, only while cheatEnabled is set, takes the typed
            // digits as the cheat.
            if (ring[page] == 69) {
                assertTrue(texts(), texts().contains("Version 1.0"));
                Game2.cheatEnabled = true;
                for (char digit : "1978000".toCharArray()) press(digit);
                waitFor("the cheat", () -> Game2.cheatFound);
                Game2.cheatEnabled = false;
            }
            press(-4);
        }
        // Six right presses come back to page 56, and one left from it reaches page 69.
        waitFor("help page 56", () -> screen().menu.rightId == 58);
        press(-3);
        waitFor("help page 69", () -> screen().menu.rightId == 56);
        backToTheTitleMenu();
    }

    @Test
    public void e_unlockPagesRingWithTheIconOfEachSlot() throws Exception {
        // Unlock slot 1 and the name in slot 4 are set before the pages open, as the icon lists
        // and the bar's names are read from the save data then.
        saveData().unlocks[1] = 1;
        saveData().names[4] = "Tom";
        choose(10);
        waitFor("the first unlock page", () -> screen().menu.leftId == 100 && screen().menu.rightId == 86);
        assertEquals(java.util.Arrays.asList(90, 95, 98), icons(24));
        press(-4);
        waitFor("the second unlock page", () -> screen().menu.rightId == 93);
        assertEquals(java.util.Arrays.asList(90, 94, 98), icons(24));
        press(-4);
        waitFor("the third unlock page", () -> screen().menu.rightId == 100);
        press(-4);
        waitFor("the last unlock page", () -> screen().menu.rightId == 79);
        BarItem bar = null;
        for (MenuItem item : screen().menu.items) if (item instanceof BarItem) bar = (BarItem) item;
        assertNotNull(bar);
        // Painting the bar page fills BarItem.names, which must then equal the saved names array.
        FrameworkTest.paint();
        assertArrayEquals("a name is kept off the player's row", saveData().names, BarItem.names);
        press(-4);
        waitFor("the first unlock page", () -> screen().menu.rightId == 86);
        backToTheTitleMenu();
    }

    @Test
    public void f_resultsShowPointsPlusOneTheUnlocksAndContinueOnlyWithRecord105() throws Exception {
        // The results show points plus one, so 41 must show as 42; with record 105 deleted the
        // continue choice 74 is absent.
        saveData().points = 41;
        RecordStore.deleteRecord(105, null);
        choose(9);
        waitFor("the results", () -> showing(75));
        assertTrue(texts(), texts().contains(": 42"));
        assertEquals("the icon of unlocked slot 1", java.util.Arrays.asList(92), icons(20));
        assertNull(screen().menu.getItemById(74));
        backToTheTitleMenu();

        RecordStore.writeRecord(105, new byte[] {1}, null);
        choose(9);
        waitFor("the results", () -> showing(74));
        Keys results = Game2.currentScreen;
        choose(75);
        waitFor("the start-over dialog", () -> showing(46));
        // The start-over dialog opens on choice 47, and firing it returns to the same results
        // screen.
        assertEquals(47, screen().menu.getSelectedId());
        press(-5);
        waitFor("the results", () -> Game2.currentScreen == results);
        backToTheTitleMenu();
    }

    @Test
    public void g_theDemoLinkGoesToTheHostOnlyWhenTheAttributeIsSet() throws Exception {
        List<String> requests = new ArrayList<>();
        // The emulator's message listener records each text it shows, which is how the request to
        // the host is seen.
        org.microemu.app.ui.Message.addListener((level, title, text, error) -> requests.add(text));
        Game2.game.setScreen(ScreenManager.createGameOverScreen(titleMenu));
        waitFor("the game-over dialog", () -> showing(193));
        Keys dialog = Game2.currentScreen;
        // Without the DemoLink property fire does nothing and the dialog stays; once it is set the
        // request carries its value.
        press(-5);
        Thread.sleep(200);
        assertSame(dialog, Game2.currentScreen);
        System.setProperty("DemoLink", "http://localhost/demo");
        press(-5);
        waitFor("the request", () -> requests.toString().contains("http://localhost/demo"));
        assertSame("the host did not take it, so the game goes on", dialog, Game2.currentScreen);
        press(-7);
        waitFor("the title menu", () -> Game2.currentScreen == titleMenu);
    }

    @Test
    public void h_exitAsksFirstThenSavesAndEnds() throws Exception {
        choose(14);
        waitFor("the exit dialog", () -> showing(45));
        // The exit dialog opens on choice 48, which goes back; only choice 45 ends the MIDlet.
        assertEquals(48, screen().menu.getSelectedId());
        press(-5);
        waitFor("the title menu", () -> Game2.currentScreen == titleMenu);
        // Points are changed just before exit so the reloaded record shows that exiting saved
        // them.
        saveData().points = 7;
        choose(14);
        waitFor("the exit dialog", () -> showing(45));
        choose(45);
        waitFor("the MIDlet to end", () -> Framework.state == 3);
        SaveData stored = new SaveData();
        assertTrue(stored.load());
        assertEquals(7, stored.points);
    }
}
