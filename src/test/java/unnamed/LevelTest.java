package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.FrameworkTest.paint;
import static unnamed.FrameworkTest.screen;
import static unnamed.FrameworkTest.waitFor;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import vallevel.Framework;

/**
 * Play mode 1: the level started from the level select, driven through the canvas keys. The jobs
 * run in order on one level (a7 ends the MIDlet); the rule tests after them build levels of their
 * own.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelTest {

    static Game level;

    @BeforeClass
    public static void start() throws Exception {
        FrameworkTest.startAtTheTitleMenu();
    }

    /** From the title menu: level select, lives and speed moved right by the given steps, start. */
    static Game startLevel(int livesSteps, int speedSteps) throws Exception {
        press(-5);
        waitFor("the level select", () -> Game2.currentScreen instanceof Screens && screen().menu.getSelectedId() == 24);
        press(-1);
        waitFor("the speed row", () -> screen().menu.getSelectedId() == 23);
        for (int i = 0; i < speedSteps; i++) press(-4);
        press(-1);
        waitFor("the lives row", () -> screen().menu.getSelectedId() == 22);
        for (int i = 0; i < livesSteps; i++) press(-4);
        press(-2);
        press(-2);
        waitFor("the start choice", () -> screen().menu.getSelectedId() == 24);
        press(-5);
        waitFor("the start dialog", () -> Game2.currentScreen instanceof Screens && Game2.currentScreen.parent instanceof Game);
        assertEquals(55, screen().menu.getSelectedId());
        Game g = (Game) Game2.currentScreen.parent;
        press(-5);
        waitFor("the level", () -> Game2.currentScreen == g);
        return g;
    }

    /** A press a frame after the last screen change (a press in the frame of a change is dropped). */
    static void press(int keyCode) throws InterruptedException {
        Thread.sleep(100);
        FrameworkTest.press(keyCode);
    }

    static void sync(Runnable r) {
        synchronized (Framework.canvas) {
            r.run();
        }
    }

    /** The slot the sound player was last asked to play. */
    static int activeSound() {
        try {
            java.lang.reflect.Field f = Resources.class.getDeclaredField("activeIdx");
            f.setAccessible(true);
            return f.getInt(null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The left edge of the popup's text on choice row i: its first pixel off the popup's fill. */
    static int popupTextLeft(int row) {
        int[] pixels = paint();
        OptionMenu popup = (OptionMenu) Game2.currentScreen;
        int w3 = Graphics.getImageWidth(78) / 3, h3 = Graphics.getImageHeight(78) / 3, lineH = Graphics.getHeightOf(1);
        int x0 = 240 - (w3 + 5 + popup.item_h) - 3, top = 320 - popup.optionCount * lineH + row * lineH;
        int left = 240;
        for (int y = top; y < top + lineH; y++)
            for (int x = x0 + w3 + 2; x < left; x++)
                if ((pixels[y * 240 + x] & 0xffffff) != 0xa6000c) left = x;
        return left;
    }

    static int crops(Game g) {
        int n = 0;
        for (int i = 0; i < g.cellCount; i++) if (g.crops[i] != null) n++;
        return n;
    }

    @Test
    public void a1_theLevelSelectStartsALevelAsLivesAndSpeedSetIt() throws Exception {
        // Defaults: lives 1, speed 1.
        Game first = startLevel(0, 0);
        assertEquals(1, first.team);
        assertEquals(1, first.difficulty);
        assertEquals(5, first.rowCount);
        assertEquals(4000, first.energy);
        assertEquals(3, first.damage);
        assertEquals(6, Game.player.lives);
        assertEquals(first.rowCount, first.items.length);
        assertTrue(crops(first) >= first.rowCount);
        waitFor("the clock to run", () -> first.timeLeft > 300);
        paint();

        // Back on the title menu (a test shortcut: the level itself leads there only by quitting).
        sync(() -> Game2.game.setScreen(Screens.createTitleScreen()));
        level = startLevel(2, 1);
        assertEquals(3, level.team);
        assertEquals(2, level.difficulty);
        assertEquals(11, level.rowCount);
        assertEquals(5000, level.energy);
        assertEquals(4, level.damage);
        assertEquals(3, Game.player.lives);
        assertEquals(1, Game.player.state);
        assertEquals(2, level.rivals.length);
        assertTrue(crops(level) >= 11);
        waitFor("the clock to run", () -> level.timeLeft > 300);
        paint();
    }

    @Test
    public void a2_keysMoveThePlayerAndTheLevelRuns() throws Exception {
        Actor p = Game.player;
        int x = p.posX;
        Framework.canvas.keyPressed(-4);
        waitFor("the player to walk right", () -> p.posX > x + 10);
        Framework.canvas.keyReleased(-4);
        waitFor("the player to stop", () -> p.state == 1);
        int stopped = p.posX;
        Thread.sleep(300);
        assertEquals(stopped, p.posX);
        Framework.canvas.keyPressed(-3);
        waitFor("the player to walk left", () -> p.posX < stopped - 10);
        Framework.canvas.keyReleased(-3);
        waitFor("the player to stop", () -> p.state == 1);

        // Crops grow: a growing crop (kind 1) gains energy each frame.
        Crop[] growing = new Crop[1];
        sync(() -> {
            level.crops[1] = new Crop(level, 1, 0, 1);
            growing[0] = level.crops[1];
        });
        int e = growing[0].energy;
        waitFor("the crop to grow", () -> growing[0].energy > e + 20);
        // Fire next to a walker picks it up; carried to the left edge it escapes for 100 points.
        Walker w = level.items[level.rowCount - 1];
        int score = Game.score;
        int strikes = level.strikes;
        sync(() -> {
            for (int col = 0; col < 7; col++) level.crops[col] = null;
            level.boss = null;
            w.setState(1);
            p.posX = w.posX;
        });
        press(-5);
        waitFor("the walker to be carried", () -> w.state == 12);
        Framework.canvas.keyPressed(-3);
        waitFor("the walker to escape", () -> w.removed);
        Framework.canvas.keyReleased(-3);
        assertEquals(strikes + 1, level.strikes);
        waitFor("the escape to score", () -> Game.score == score + 100);
        paint();
    }

    @Test
    public void a3_theRightSoftKeyOpensTheYesNoPopupWhoseChoicesAct() throws Exception {
        press(-7);
        waitFor("the popup", () -> Game2.currentScreen instanceof OptionMenu);
        assertSame(level, ((OptionMenu) Game2.currentScreen).parent);
        assertEquals("the other choice is indented by 5 px", 5, popupTextLeft(1) - popupTextLeft(0));
        int t = level.timeLeft;
        Thread.sleep(200);
        assertEquals("the level waits under the popup", t, level.timeLeft);
        sync(() -> level.noticePauseTime = 0);
        press(-5);
        waitFor("the level", () -> Game2.currentScreen == level);
        // Choice 115: clear the player's row; a notice tells what came of it.
        assertTrue(level.noticeDisplayTime > 0);
        paint();
        waitFor("the level to go on", () -> level.timeLeft > t + 200);

        press(-7);
        waitFor("the popup", () -> Game2.currentScreen instanceof OptionMenu);
        press(-2);
        assertEquals(1, ((OptionMenu) Game2.currentScreen).selected);
        sync(() -> level.noticePauseTime = 0);
        press(-5);
        waitFor("the level", () -> Game2.currentScreen == level);
        // Choice 116 sends an idle rival to water the player's row (job 1 at x 0).
        assertTrue(level.noticeDisplayTime > 0);
        assertTrue(level.rivals[0].moveState == 1 || level.rivals[1].moveState == 1);
    }

    @Test
    public void a4_thePauseMenuResumesTheSameLevel() throws Exception {
        press(-6);
        waitFor("the pause menu", () -> Game2.currentScreen instanceof Screens && Game2.currentScreen.parent == level);
        Keys pause = Game2.currentScreen;
        assertEquals(194, screen().menu.getSelectedId());
        int t = level.timeLeft;
        int x = Game.player.posX;
        paint();
        // Sound page and back keep the level as the pause menu's parent.
        press(-2);
        waitFor("the sound choice", () -> screen().menu.getSelectedId() == 195);
        press(-5);
        waitFor("the sound screen", () -> Game2.currentScreen != pause);
        press(-7);
        waitFor("the pause menu again", () -> Game2.currentScreen == pause);
        assertSame(level, pause.parent);
        // Exit (197) asks first; its back choice (48) returns to the pause menu.
        press(-2);
        press(-2);
        waitFor("the exit choice", () -> screen().menu.getSelectedId() == 197);
        press(-5);
        waitFor("the exit confirmation", () -> Game2.currentScreen != pause && screen().menu.getSelectedId() == 48);
        press(-5);
        waitFor("the pause menu again", () -> Game2.currentScreen == pause);
        press(-1);
        press(-1);
        press(-1);
        waitFor("the resume choice", () -> screen().menu.getSelectedId() == 194);
        press(-5);
        waitFor("the level", () -> Game2.currentScreen == level);
        assertEquals(x, Game.player.posX);
        assertTrue(level.timeLeft - t < 300);
        waitFor("the level to go on", () -> level.timeLeft > t + 300);

        // Pausing the MIDlet opens the pause menu too.
        Framework.instance.pauseApp();
        Framework.instance.startApp();
        press(Canvas_STAR);
        waitFor("the pause menu", () -> Game2.currentScreen instanceof Screens && Game2.currentScreen.parent == level);
        press(-5);
        waitFor("the level", () -> Game2.currentScreen == level);
    }

    static final int Canvas_STAR = 42;

    @Test
    public void a5_theBossAppearsAndCanBeBeaten() throws Exception {
        // Below half energy the status turns to the boss state, which brings the crawler.
        sync(() -> level.energy = level.maxEnergy / 2 - 1);
        waitFor("the boss", () -> level.boss != null);
        Crawler boss = level.boss;
        paint();
        sync(() -> level.energy = level.maxEnergy);
        for (int hit = 0; hit < 3; hit++) {
            int lives = boss.lives;
            waitFor("the boss to take a hit", () -> {
                synchronized (Framework.canvas) {
                    level.clearPath(boss.posX, boss.posY, 30, true);
                    return boss.lives < lives;
                }
            });
        }
        // The crawler's death sound (6) goes through Game.snd to the sound player.
        waitFor("the death sound", () -> activeSound() == 6);
        waitFor("the boss to be beaten", () -> level.boss == null);
    }

    @Test
    public void a6_theLevelEndsWhenCleared() throws Exception {
        // Cheat code 1905 (keys 7, 7, 1) ends the level when cheats are on.
        Game2.cheatEnabled = true;
        Game2.cheatFound = true;
        press('7');
        press('7');
        press('1');
        waitFor("the level end dialog", () -> Game2.currentScreen instanceof Screens && Game2.currentScreen.parent == level);
        assertEquals(77, screen().menu.getSelectedId());
        paint();
        press(-5);
        waitFor("the level", () -> Game2.currentScreen == level);
        Game2.cheatEnabled = false;

        // Cleared for real: the energy bar drained (+300) and no crop or boss left.
        int score = Game.score;
        sync(() -> {
            for (int i = 0; i < level.cellCount; i++) level.crops[i] = null;
            level.boss = null;
            level.energy = 1;
            level.clearPath(40 + level.levelWidth / 2, 23 + level.rowCount * 41, 30, false);
        });
        waitFor("the level end dialog", () -> Game2.currentScreen instanceof Screens && Game2.currentScreen.parent == level);
        assertEquals(score + 300, Game.score);
        assertEquals(12, Game.player.state);
    }

    @Test
    public void a7_gameOverPutsTheScoreInTheHighScoreTable() throws Exception {
        press(-5);
        waitFor("the level", () -> Game2.currentScreen == level);
        SaveData sd = Game2.game.saveData;
        // The player loses the last life on a crop of kind 2.
        sync(() -> {
            sd.lastScore = 9500;
            sd.rank = 11;
            level.endShake = 0;
            Actor p = Game.player;
            p.setState(1);
            p.lives = 1;
            p.invulnTimer = 0;
            int col = Game.columnDown(p.posX), row = Game.rowDown(p.posY);
            level.crops[col + row * 7] = new Crop(level, col, row, 2);
        });
        waitFor("the game over dialog", () -> Game2.currentScreen instanceof Screens && Game2.currentScreen.parent == level
                && screen().menu.getSelectedId() == 193);
        paint();
        assertEquals(0, Game.player.state);
        // 9500 plus what the level still adds lands between 9278 (3rd) and 10023 (1st).
        assertTrue(sd.rank == 1 || sd.rank == 2);
        assertEquals(sd.lastScore, sd.scores[sd.rank]);
        assertEquals(9278, sd.scores[sd.rank + 1]);
        SaveData saved = new SaveData();
        assertTrue(saved.load());
        assertEquals(sd.lastScore, saved.scores[sd.rank]);
        assertEquals(sd.rank, saved.rank);

        // Quit (199) saves and leaves the MIDlet.
        press(-2);
        waitFor("the quit choice", () -> screen().menu.getSelectedId() == 199);
        press(-5);
        waitFor("the MIDlet to stop", () -> Framework.state == 3);
    }

    // Rules (the MIDlet has stopped; these build levels of their own).

    @Test
    public void b1_damageEnergyAndLivesFollowTheSpeedAndRowsTheLives() {
        int[] damage = {2, 3, 4};
        int[] energy = {3000, 4000, 5000};
        int[] playerLives = {9, 6, 3};
        int[] cropStep = {2, 3, 4};
        for (int speed = 0; speed < 3; speed++) {
            Game g = new Game(0, speed);
            assertEquals(damage[speed], g.damage);
            assertEquals(energy[speed], g.energy);
            assertEquals(energy[speed], Game.maxEnergy);
            assertEquals(playerLives[speed], Game.player.lives);
            assertEquals(2, g.rivals[0].lives);
            assertEquals(cropStep[speed], new Crop(g, 1, 0, 1).energyStep);
        }
        int[] rows = {3, 5, 7, 11};
        for (int lives = 0; lives < 4; lives++) {
            Game g = new Game(lives, 1);
            assertEquals(rows[lives], g.rowCount);
            assertEquals(7 * rows[lives], g.cellCount);
            assertEquals(rows[lives], g.items.length);
        }
    }

    @Test
    public void b2_cropsGrowAndTheGroundWears() {
        Game g = new Game(0, 0);
        Crop c = new Crop(g, 2, 1, 1);
        g.crops[9] = c;
        c.energy = 197;
        c.update();
        assertEquals(199, c.energy);
        assertEquals(1, c.kind);
        c.update();
        // At 200 a growing crop ripens into kind 2, with a bonus below 20.
        assertEquals(2, c.kind);
        assertTrue(c.energy >= 201 && c.energy < 221);
        c.takeDamage(1000);
        assertNull("worn to 0, the crop goes", g.crops[9]);

        // A ripe crop wears the ground under it by the level's damage, down to 50.
        int idx = 3 + 7;
        g.tile_cornState[idx] = 0;
        g.tile_kind[idx] = 31;
        g.tile_state[idx] = 202;
        g.updateHazard(3, 1);
        assertEquals(200, g.tile_state[idx]);
        assertEquals(12, g.tile_kind[idx]);
        g.tile_state[idx] = 151;
        g.updateHazard(3, 1);
        assertEquals(13, g.tile_kind[idx]);
        g.tile_state[idx] = 51;
        g.updateHazard(3, 1);
        assertEquals(50, g.tile_state[idx]);
        assertEquals(14, g.tile_kind[idx]);
        // A corn cell only counts its growth down; at 0 it spreads crops to its neighbours.
        g.tile_cornState[idx] = 33;
        g.tile_cornKind[idx] = 1;
        g.tile_cornGrowth[idx] = 1;
        g.tile_state[idx + 1] = 250;
        g.crops[idx + 1] = null;
        g.updateHazard(3, 1);
        assertEquals(0, g.tile_cornState[idx]);
        assertEquals(2, Game.snd);
        assertNotNull(g.crops[idx + 1]);
    }

    @Test
    public void b3_threeEscapesInTheFirstHalfMinuteUnlockTheAlarm() {
        Game g = new Game(0, 0);
        Game2.game.saveData.unlocks[7] = 0;
        g.firstFrame = false;
        g.strikes = 3;
        g.timeLeft = 29000;
        Game2.game.frameDelta = 100;
        g.update();
        assertTrue(g.alarm);
        assertEquals(1, Game2.game.saveData.unlocks[7]);
        Game late = new Game(0, 0);
        late.firstFrame = false;
        late.strikes = 3;
        late.timeLeft = 30000;
        late.update();
        assertFalse(late.alarm);
        // A killed walker costs 300: the score is floored at 0, lastScore too.
        Game2.game.saveData.lastScore = 100;
        late.addPopup(-300, 100, 100);
        late.popups[3] = 0;
        late.update();
        assertEquals(0, Game.score);
        assertEquals(0, Game2.game.saveData.lastScore);
    }

    @Test
    public void b4_aScoreEntersTheTableBelowHigherAndTiedScores() {
        SaveData sd = new SaveData();
        sd.reset();
        sd.lastScore = 100;
        sd.insertScore();
        assertEquals("below the table: no entry", 11, sd.rank);
        // A tie goes below the entry it ties with; the rows below are the defaults shifted down.
        sd.lastScore = 9278;
        sd.insertScore();
        assertEquals(3, sd.rank);
        assertEquals(9278, sd.scores[2]);
        assertEquals(9278, sd.scores[3]);
        assertEquals(8634, sd.scores[4]);
        assertEquals(531, sd.scores[9]);
        // A later score enters only at or above the last rank.
        sd.lastScore = 600;
        sd.insertScore();
        assertEquals(3, sd.rank);
        assertEquals(531, sd.scores[9]);
        sd.lastScore = 9900;
        sd.insertScore();
        assertEquals(1, sd.rank);
        assertEquals(9900, sd.scores[1]);
        assertEquals(9838, sd.scores[2]);
        SaveData loaded = new SaveData();
        assertTrue(loaded.load());
        assertEquals(9900, loaded.scores[1]);
    }

    @Test
    public void b5_thePlayersSpeechBubbleFollowsSetting35() {
        // Setting 35 (saveData.vibrateSetting, toggled 0/1 on the settings screen) turns the
        // bubbles on at 1; the player's first words (171) come with the level.
        Game2.game.saveData.vibrateSetting = 1;
        new Game(0, 0);
        assertNotNull(Game.player.bubble.lines);
        Game2.game.saveData.vibrateSetting = 0;
        new Game(0, 0);
        assertNull(Game.player.bubble.lines);
    }

    @Test
    public void b6_onTheBottomRowTheCrawlerTurnsTowardThePlayer() {
        Game g = new Game(0, 0);
        int bottom = 23 + g.rowCount * 41;
        Crawler boss = new Crawler(g, 150, bottom, 56, 40 + g.levelWidth - 16, 23);
        boss.state = 2;
        Game.player.posX = 200;
        Game.player.posY = bottom;
        boss.update();
        assertEquals(1, boss.state);
        assertEquals(158, boss.posX);
    }
}
