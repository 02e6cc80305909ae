package unnamed;

/**
 * In-game dialogs over a play screen, built like the Screens factories. Their choices are ids that
 * Screens.handleCommand handles; the play screen is the parent that back and the return choices
 * lead to.
 */
public final class ScreenManager {

    // Pause menu: resume, sound, about page, exit confirmation.
    public static Keys createPauseScreen(Keys play) {
        Screens s = new Screens(false);
        s.menu = new Menu(186, 6, true);
        s.menu.addChoice(194, 0, 17);
        s.menu.addChoice(195, 0, 17);
        s.menu.addChoice(196, 0, 17);
        s.menu.addChoice(197, 0, 17);
        s.menu.addSoftKeys(181, 183);
        s.parent = play;
        return s;
    }

    public static Keys createStartScreen(Keys play) {
        Screens s = new Screens(false);
        s.menu = new Menu(187, 2, true);
        s.menu.addChoice(55, 0, 17);
        s.menu.addSoftKeys(181, -1);
        s.parent = play;
        return s;
    }

    // A play screen may reopen these dialogs while its end state lasts, so they also offer the
    // choices that leave it (demo link, quit).
    public static Keys createLevelEndScreen(Keys play) {
        Screens s = new Screens(false);
        s.menu = new Menu(188, 4, true);
        s.menu.addChoice(77, 0, 17);
        s.menu.addChoice(198, 0, 17);
        s.menu.addChoice(199, 0, 17);
        s.menu.addSoftKeys(181, -1);
        s.parent = play;
        return s;
    }

    // The game's score (saveData.lastScore) enters the high-score table, which is saved.
    public static Keys createGameOverScreen(Keys play) {
        Game2.game.saveData.insertScore();
        Screens s = new Screens(false);
        s.menu = new Menu(189, 3, true);
        s.menu.addChoice(193, 0, 17);
        s.menu.addChoice(199, 0, 17);
        s.menu.addSoftKeys(181, -1);
        s.parent = play;
        return s;
    }

    // The board's notice: its own title and text strings; the choice leads back to the board.
    public static Keys createMessageScreen(Keys play, int title, int text) {
        Screens s = new Screens(false);
        s.menu = new Menu(title, 3, true);
        s.menu.addLabel(RecordStore.getString(text), 1, -1, 17);
        s.menu.addChoice(55, 0, 17);
        s.menu.addSoftKeys(181, -1);
        s.parent = play;
        return s;
    }

    // The board's shot prompt on a ready piece: yes (115) readies the current shooter for launch,
    // no (116) leads back.
    public static Keys createShotScreen(Keys play) {
        Screens s = new Screens(false);
        s.menu = new Menu(136, 4, true);
        s.menu.addChoice(115, 0, 17);
        s.menu.addChoice(116, 0, 17);
        s.menu.addSoftKeys(181, 183);
        s.parent = play;
        return s;
    }
}
