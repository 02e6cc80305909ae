/*
 * The tests drive the running MIDlet through FrameworkTest's press, waitFor and paint helpers, and
 * they run in name order. Each test picks up the static board, and the records, that the one
 * before it left behind. Direct writes to game objects are made while holding the lock on
 * Framework.canvas, the same object showTheTitleMenu locks around setScreen. Once the MIDlet has
 * stopped, tests f to j build boards with the three-argument constructor. There, a false third
 * argument reads record 105, which holds the saved board, and a true one lays out a fresh board.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import vallevel.Framework;

/**
 * The mode-2 board, started from the results screen of the running MIDlet: a new game, moves and
 * pieces, a launch into a level and back, its end dialogs, quit and continue; then the rules it
 * rests on.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BoardTest {

    /**
     * This board is replaced whenever the board screen is rebuilt, as after a level in c or a
     * continue in d, so later tests follow the live instance.
     */
    static GameScreen board;

    /**
     * startAtTheTitleMenu calls startMidlet itself, so this class works whether or not
     * FrameworkTest ran first in the JVM.
     */
    @BeforeClass
    public static void startAtTheResultsScreen() throws Exception {
        FrameworkTest.startAtTheTitleMenu();
        openResults();
    }

    /**
     * Key -2 steps the selection down until item 9 is selected, and -5 confirms it. The wait for
     * item 75 (new game) confirms that the results menu is built.
     */
    static void openResults() throws Exception {
        press(-2);
        FrameworkTest.waitFor("the results choice", () -> screen().menu.getSelectedId() == 9);
        press(-5);
        FrameworkTest.waitFor("the results screen", () -> Game2.currentScreen instanceof Screens && screen().menu.getItemById(75) != null);
    }

    /** Stands in for the next start of the MIDlet (one run per JVM): the title menu again. */
    static void showTheTitleMenu() throws Exception {
        // The screen is swapped under the canvas lock so the swap does not happen while a frame is
        // in progress.
        synchronized (Framework.canvas) {
            Game2.game.setScreen(Screens.createTitleScreen());
        }
        FrameworkTest.waitFor("the title menu", () -> screen().menu.getSelectedId() == 7);
        openResults();
    }

    /** Presses a key once the last switch of screens has passed: a press in that frame is dropped. */
    static void press(int keyCode) throws Exception {
        // Game2.screenChanged is polled until it clears, which is the frame after setScreen.
        FrameworkTest.waitFor("the switch of screens to pass", () -> !Game2.screenChanged);
        FrameworkTest.press(keyCode);
    }

    static Screens screen() {
        return (Screens) Game2.currentScreen;
    }

    /**
     * True only when a Screens dialog is shown whose parent is exactly the given screen and whose
     * selected item has the given id.
     */
    static boolean dialogOver(Keys play, int id) {
        return Game2.currentScreen instanceof Screens && screen().parent == play && screen().menu.getSelectedId() == id;
    }

    static boolean boardShown() {
        return Game2.currentScreen instanceof GameScreen;
    }

    /** Answers the board's intro or replay prompt and returns the board. */
    static GameScreen passThePrompt() throws Exception {
        // The board is taken from the prompt's parent before confirming, and the second wait
        // checks identity, so the same instance is returned.
        FrameworkTest.waitFor("the board's prompt", () -> Game2.currentScreen instanceof Screens && screen().parent instanceof GameScreen);
        GameScreen play = (GameScreen) screen().parent;
        press(-5);
        FrameworkTest.waitFor("the board", () -> Game2.currentScreen == play);
        return play;
    }

    /** Waits until the board's first piece has woken and the current shooter sits on it. */
    static Pulse readyPiece() throws Exception {
        // rawX and rawY are grid cells. The cell may be null if the shooter is not on a piece, and
        // callers check for that.
        FrameworkTest.waitFor("a piece to wake", () -> !board.firstShot);
        SmoothCursor shooter = GameScreen.shooters[board.currentIndex];
        return board.cells[shooter.rawX][shooter.rawY];
    }

    @Test
    public void a_aNewGameLaysOutTheBoardAndDrawsIt() throws Exception {
        // No record 105 means no saved board, so the results menu has no continue item and new
        // game (75) is selected.
        assertFalse(RecordStore.hasResource(105));
        assertNull("no continue without a saved board", screen().menu.getItemById(74));
        press(-5);
        board = passThePrompt();
        assertEquals(0, GameScreen.level);
        int centres = 0;
        for (int i = 0; i < board.width; i++) {
            for (int j = 0; j < board.height; j++) {
                // cellState -1 marks the centre piece, the one whose landing ends the round.
                if (board.cellState[i][j] == -1) {
                    centres++;
                }
            }
        }
        assertEquals("one centre piece", 1, centres);
        // Black backdrop, grey diagonal marks, the white current shooter and status numbers.
        FrameworkTest.waitFor("the board drawn", () -> {
            int[] pixels = FrameworkTest.paint();
            int marks = 0;
            int white = 0;
            for (int k = 0; k < pixels.length; k++) {
                marks += (pixels[k] & 0xffffff) == 0x404040 ? 1 : 0;
                white += (pixels[k] & 0xffffff) == 0xffffff ? 1 : 0;
            }
            // Index 160*240+3 is the pixel at x 3, y 160, which must be black. Over 100 grey mark
            // pixels and over 20 white pixels are required. The frame is repainted on each poll
            // until the board has drawn.
            return (pixels[160 * 240 + 3] & 0xffffff) == 0 && marks > 100 && white > 20;
        });
    }

    @Test
    public void b_aWokenPieceAgesTheShooterMovesAndTimeRunsDown() throws Exception {
        // The time is read before waiting for the piece so the later comparison spans at least the
        // piece's ageing.
        int time = board.timeLeft;
        Pulse piece = readyPiece();
        assertNotNull("the current shooter sits on the woken piece", piece);
        assertTrue(piece.isActive());
        FrameworkTest.waitFor("the piece to age", () -> piece.ticks > 5);
        assertTrue("time runs down", board.timeLeft < time);
        // Wake a second piece ahead of the shooter to the right (or else the left): that key moves
        // the shooter onto it.
        SmoothCursor shooter = GameScreen.shooters[board.currentIndex];
        int key = 0;
        // A one-element array, so the loop below can set it and the lambdas after it can still
        // read it.
        Pulse[] woken = new Pulse[1];
        synchronized (Framework.canvas) {
            // d is 1 (rightwards, key -4) and then -1 (leftwards, key -3). Once a key is found,
            // all three loops stop.
            for (int d = 1; d >= -1 && key == 0; d -= 2) {
                // Columns are walked outwards from the shooter's, one step of d at a time, until
                // the board edge.
                for (int i = shooter.rawX + d; i >= 0 && i < board.width && key == 0; i += d) {
                    for (int j = 0; j < board.height; j++) {
                        // Within the key's widening search, on the side it looks at first; not the
                        // centre piece, whose landing would end the round.
                        if (board.cells[i][j] != null && board.cellState[i][j] != -1 && (j - shooter.rawY) * d >= 0 && Math.abs(j - shooter.rawY) <= Math.abs(i - shooter.rawX)) {
                            woken[0] = board.cells[i][j];
                            // update(0) on a sleeping piece wakes it, as test g shows.
                            woken[0].update(0);
                            key = d > 0 ? -4 : -3;
                            // This leaves only the row loop; key != 0 stops the two outer loops.
                            break;
                        }
                    }
                }
            }
        }
        assertTrue(key != 0);
        press(key);
        // The first wait compares against the first piece's column, so it passes as soon as the
        // shooter's cell leaves that column.
        FrameworkTest.waitFor("the shooter to move", () -> shooter.rawX != piece.posX);
        // Drawn coordinates are cells scaled by 10 across and 5 down; a target cell (6,5) means x
        // 60 and y 25.
        FrameworkTest.waitFor("the shooter to glide there", () -> shooter.x == shooter.rawX * 10 && shooter.y == shooter.rawY * 5);
        // A piece past 500 ticks lands: it leaves the board and counts.
        Pulse landing = woken[0];
        synchronized (Framework.canvas) {
            // The tick count is raised under the lock, and the game's own next update lands the
            // piece.
            landing.ticks = 500;
        }
        FrameworkTest.waitFor("the piece to land", () -> board.cells[landing.posX][landing.posY] == null);
        // One landing counts once, and the board is written to record 105 at that point.
        assertEquals(1, board.landedCount);
        assertTrue("the board saves", RecordStore.hasResource(105));
    }

    @Test
    public void c_aLaunchStartsTheLevelAndItsEndReturnsToTheBoard() throws Exception {
        Pulse piece = null;
        // The scan goes column by column and takes the first piece that is not the centre one. It
        // wakes that piece and puts the shooter on it, so the shot below has a target.
        synchronized (Framework.canvas) {
            SmoothCursor shooter = GameScreen.shooters[board.currentIndex];
            for (int i = 0; i < board.width && piece == null; i++) {
                for (int j = 0; j < board.height; j++) {
                    if (board.cells[i][j] != null && board.cellState[i][j] != -1) {
                        piece = board.cells[i][j];
                        piece.update(0);
                        shooter.setRawPosition(i, j);
                        break;
                    }
                }
            }
        }
        press(-5);
        // Item 115 is the shot prompt over the board; confirming it launches the level.
        FrameworkTest.waitFor("the shot prompt", () -> dialogOver(board, 115));
        press(-5);
        FrameworkTest.waitFor("the level", () -> Game2.currentScreen instanceof Game || Game2.currentScreen instanceof Screens && screen().parent instanceof Game);
        // The launch uses one strike and leaves the current shooter not ready.
        assertEquals(1, board.strikes);
        assertFalse(GameScreen.shooters[board.currentIndex].isReady());
        // The reference is kept to compare against the board rebuilt after the level.
        int[][] saved = board.cellState;
        // The level opens with its start prompt; OK plays it.
        FrameworkTest.waitFor("the level's start prompt", () -> Game2.currentScreen instanceof Screens && screen().parent instanceof Game);
        Keys level = screen().parent;
        press(-5);
        FrameworkTest.waitFor("the level", () -> Game2.currentScreen == level);
        // End the level through Game's own end path (its cheat code 1905: keys 7, 7, 1).
        Game2.cheatFound = true;
        Game2.cheatEnabled = true;
        try {
            press('7');
            press('7');
            press('1');
            // Item 77 on a dialog over the Game is the level's end dialog.
            FrameworkTest.waitFor("the level's end", () -> Game2.currentScreen instanceof Screens && screen().parent instanceof Game && screen().menu.getSelectedId() == 77);
        } finally {
            Game2.cheatEnabled = false;
            Game2.cheatFound = false;
        }
        press(-5);
        // A new GameScreen instance comes back, not the one that launched, so its state must have
        // come from the save.
        FrameworkTest.waitFor("the board again", () -> boardShown() && Game2.currentScreen != board);
        GameScreen back = (GameScreen) Game2.currentScreen;
        assertEquals("the board as saved at the launch", 1, back.strikes);
        for (int i = 0; i < back.width; i++) {
            assertArrayEquals(saved[i], back.cellState[i]);
        }
        // The class field now follows the live board for tests d and e.
        board = back;
    }

    @Test
    public void d_continueRestoresTheSavedBoardAndANewGameOverItAsksFirst() throws Exception {
        // The old board is kept only to compare against the continued one.
        GameScreen saved = board;
        assertTrue(RecordStore.hasResource(105));
        // With record 105 present, continue (74) is listed and selected first.
        showTheTitleMenu();
        assertEquals("continue comes first", 74, screen().menu.getSelectedId());
        press(-5);
        // Continuing builds another instance from record 105.
        FrameworkTest.waitFor("the continued board", () -> boardShown() && Game2.currentScreen != saved);
        board = (GameScreen) Game2.currentScreen;
        for (int i = 0; i < board.width; i++) {
            assertArrayEquals(saved.cellState[i], board.cellState[i]);
        }
        assertEquals(saved.strikes, board.strikes);
        assertEquals(saved.landedCount, board.landedCount);
        SmoothCursor shooter = GameScreen.shooters[board.currentIndex];
        // The restored shooter's cell must hold a piece, so the continued board is playable at
        // once.
        assertNotNull("the shooter is back on its piece", board.cells[shooter.rawX][shooter.rawY]);

        // Back at the title menu for a new game over the saved one.
        showTheTitleMenu();
        // The choices stack up from the bottom: new game sits above continue.
        press(-1);
        FrameworkTest.waitFor("new game", () -> screen().menu.getSelectedId() == 75);
        // The results screen is kept to check that answering no returns to this exact instance.
        Keys results = Game2.currentScreen;
        press(-5);
        FrameworkTest.waitFor("the start-over question", () -> screen().menu.getSelectedId() == 47);
        // The default answer to question 47 is no, which returns to the results screen.
        press(-5);
        FrameworkTest.waitFor("no leads back", () -> Game2.currentScreen == results);
        press(-5);
        FrameworkTest.waitFor("the start-over question", () -> screen().menu.getSelectedId() == 47);
        // -1 moves to yes before confirming.
        press(-1);
        press(-5);
        board = passThePrompt();
        // A new game clears the landing count, the strikes and the saved points.
        assertEquals(0, board.landedCount);
        assertEquals(0, board.strikes);
        assertEquals(0, Game2.game.saveData.points);
    }

    @Test
    public void e_theEndStatesShowTheirDialogsAndTheirChoicesLead() throws Exception {
        // Victory: the last centre piece lands and sets rank 5; after its notice, the dialog
        // returns while the rank stands.
        synchronized (Framework.canvas) {
            for (int i = 0; i < board.width; i++) {
                for (int j = 0; j < board.height; j++) {
                    if (board.cellState[i][j] == -1) {
                        board.cells[i][j].update(0);
                        board.cells[i][j].ticks = 500;
                    }
                }
            }
        }
        FrameworkTest.waitFor("the win notice", () -> dialogOver(board, 55));
        press(-5);
        FrameworkTest.waitFor("the victory dialog", () -> dialogOver(board, 77));
        // Item 199, quit, is offered on the victory dialog.
        assertNotNull(screen().menu.getItemById(199));
        press(-5);
        FrameworkTest.waitFor("the victory dialog again", () -> dialogOver(board, 77));
        // With rank cleared, confirming the victory dialog leads back to the board instead of
        // showing the dialog again.
        board.rank = 0;
        press(-5);
        FrameworkTest.waitFor("the board", () -> Game2.currentScreen == board);
        // Time out at rank 0 (the board's cheat 1907: keys 7, 7, 3): the result, then game over.
        Game2.cheatFound = true;
        Game2.cheatEnabled = true;
        try {
            press('7');
            press('7');
            press('3');
            FrameworkTest.waitFor("the result dialog", () -> dialogOver(board, 77));
        } finally {
            Game2.cheatEnabled = false;
            Game2.cheatFound = false;
        }
        // Timing out at rank 0 sets unlocks[2] to 1 before the game over dialog.
        assertEquals(1, Game2.game.saveData.unlocks[2]);
        press(-5);
        FrameworkTest.waitFor("game over", () -> dialogOver(board, 193));
        // Quit: the MIDlet stops, and record 105 keeps the board for the next continue.
        press(-2);
        FrameworkTest.waitFor("quit", () -> screen().menu.getSelectedId() == 199);
        press(-5);
        // State 3 is the stopped state, the same one that destroyApp gives in FrameworkTest.
        FrameworkTest.waitFor("the MIDlet to stop", () -> Framework.state == 3);
        assertTrue(RecordStore.hasResource(105));
    }

    // The rules below run on boards of their own, once the MIDlet has stopped.

    @Test
    public void f_theLayoutKeepsToTheParityGridWithOneCentrePieceAndTheScoreSetsTheQueue() {
        // The second argument is the score, as the messages below show; a true third argument
        // gives a fresh layout.
        GameScreen fresh = new GameScreen(false, 0, true);
        int centres = 0;
        for (int i = 0; i < fresh.width; i++) {
            for (int j = 0; j < fresh.height; j++) {
                // Pieces and diagonal marks (state 15) share the parity of their column and row.
                // For example, (2,4) is allowed and (3,4) is not.
                if (fresh.cells[i][j] != null || fresh.cellState[i][j] == 15) {
                    assertEquals("pieces and marks sit on the parity grid", i & 1, j & 1);
                }
                if (fresh.cellState[i][j] == -1) {
                    centres++;
                    // The centre piece is always of type 4.
                    assertEquals(4, fresh.cells[i][j].type);
                }
            }
        }
        assertEquals(1, centres);
        // A score of 0 gives 120000 time and a score of 15 gives 270000, 150000 more.
        assertEquals(120000, fresh.timeLeft);
        // GameScreen.shooters is static, so each construction resets it. At score 0, shooter 1 is
        // active and shooter 2 is not; at score 15, shooter 4 is active.
        assertTrue(GameScreen.shooters[1].active);
        assertFalse("score 0 queues two shooters", GameScreen.shooters[2].active);
        GameScreen later = new GameScreen(false, 15, true);
        assertEquals(270000, later.timeLeft);
        assertTrue("score 15 queues all five", GameScreen.shooters[4].active);
    }

    @Test
    public void g_aPieceWakesWithOneBitAndLandsAfter500Ticks() {
        Pulse piece = new Pulse(3, 5, 1);
        assertFalse(piece.isActive());
        // The first update wakes the piece and returns false, and the piece then holds exactly one
        // bit in maskA.
        assertFalse(piece.update(0));
        assertTrue(piece.isActive());
        assertEquals(1, Integer.bitCount(piece.maskA));
        // Updates 2 to 500 all return false, so the true result comes on the 501st.
        for (int k = 2; k <= 500; k++) {
            assertFalse(piece.update(0));
        }
        assertTrue(piece.update(0));
        // Every bit the masks gained lies in bits 0 and 1.
        assertEquals("two bits for this kind", 0, (piece.maskA | piece.maskB | piece.maskC) & ~3);
    }

    @Test
    public void h_record105TakesTheBoardAsSavedAndWithoutItAContinueStartsFresh() {
        // Record 105 here is the one written by the board that test e quit from.
        GameScreen restored = new GameScreen(false, 0, false);
        for (int i = 0; i < board.width; i++) {
            assertArrayEquals(board.cellState[i], restored.cellState[i]);
            for (int j = 0; j < board.height; j++) {
                Pulse was = board.cells[i][j];
                Pulse is = restored.cells[i][j];
                assertEquals(was == null, is == null);
                if (was != null) {
                    assertEquals(was.type, is.type);
                    assertEquals(was.posY, is.posY);
                    assertEquals("derived again on loading", was.limit, is.limit);
                }
            }
        }
        assertEquals(board.landedCount, restored.landedCount);
        assertEquals(board.currentIndex, restored.currentIndex);
        // Without record 105, a false third argument falls back to a fresh layout.
        RecordStore.deleteRecord(105, null);
        GameScreen fresh = new GameScreen(false, 0, false);
        assertTrue(fresh.firstShot);
        assertEquals(120000, fresh.timeLeft);
    }

    @Test
    public void i_levelForHoldsOnlyForFiveTenAndFifteen() {
        // Only 0, 5, 10, 15 and 20 are checked; 0 and 20 give false.
        assertTrue(GameScreen.levelFor(5));
        assertTrue(GameScreen.levelFor(10));
        assertTrue(GameScreen.levelFor(15));
        assertFalse(GameScreen.levelFor(0));
        assertFalse(GameScreen.levelFor(20));
    }

    @Test
    public void j_aLandingPieceClearsOnlyTheCellItTook() {
        GameScreen fresh = new GameScreen(false, 0, true);
        // Row j starts at 2 and column i at 2 - (j & 1), so i keeps j's parity and is at least 1.
        // With i below width - 1, both i - 1 and i + 1 are in range. For example, row 3 tries i =
        // 1, 3, 5 and row 4 tries i = 2, 4.
        for (int j = 2; j < fresh.height; j++) {
            for (int i = 2 - (j & 1); i < fresh.width - 1; i += 2) {
                if (fresh.cells[i][j] != null && (fresh.cellState[i][j] == -4 || fresh.cellState[i][j] == -3)) {
                    // A diagonal mark beside the piece's upper left cell stays when it lands.
                    fresh.cellState[i + 1][j - 1] = 15;
                    fresh.cells[i][j].update(0);
                    fresh.cells[i][j].ticks = 500;
                    fresh.update(); // the intro
                    fresh.update();
                    assertNull(fresh.cells[i][j]);
                    // The cell to the upper left becomes -13 when the piece lands, while the mark
                    // placed to the upper right is still 15.
                    assertEquals(-13, fresh.cellState[i - 1][j - 1]);
                    assertEquals(15, fresh.cellState[i + 1][j - 1]);
                    return;
                }
            }
        }
        // Reached only if no cell on the scanned grid holds a piece with state -4 or -3.
        throw new AssertionError("no piece of kind 2 or 3");
    }
}
