package unnamed;

/**
 * Menu screens of the front end, each built by a static factory around one Menu. A non-null parent
 * is where the back key and the return choices lead.
 */
public final class Screens extends Keys {
    public Menu menu;
    public boolean scrolling;

    public static boolean resumeMusic;

    /**
     * Indexed by saveData.lives, 0..3.
     */
    public static int[] livesLabels;
    /**
     * Indexed by saveData.speed, 0..2.
     */
    public static int[] speedLabels;
    /**
     * Indexed by a 0/1 setting, where 0 is on.
     */
    public static int[] toggleLabels;
    public static int[] vibrateLabels;
    /**
     * The four slot arrays are parallel, with nine entries indexed by slot 0..8.
     */
    public static int[] slotIcons;
    public static int[] slotLabels;
    public static int[] slotOnIcons;
    public static int[] slotOffIcons;
    public static boolean cheatUnlockable;
    public static boolean onSoundPrompt;
    public static boolean onLanguageScreen;
    /**
     * Zero means no toggle has happened yet, so the first toggle is never debounced.
     */
    public long lastToggleTime = 0L;

    static {
        resumeMusic = false;
        livesLabels = new int[] { 25, 26, 27, 28 };
        speedLabels = new int[] { 29, 30, 31 };
        toggleLabels = new int[] { 52, 53 };
        vibrateLabels = new int[] { 52, 53 };
        slotIcons = new int[] { 80, 81, 82, 87, 88, 89, 94, 95, 96 };
        slotLabels = new int[] { 83, 84, 85, 90, 91, 92, 97, 98, 99 };
        slotOnIcons = new int[] { 91, 95, 99, 92, 96, 100, 93, 97, 101 };
        slotOffIcons = new int[] { 90, 94, 98, 90, 94, 98, 90, 94, 98 };
        cheatUnlockable = false;
        onSoundPrompt = false;
        onLanguageScreen = false;
    }

    public static Screens createTitleScreen() {
        Screens s;
        // A cached title screen is reused as is; a new one is built only when none exists.
        if ((s = Game2.game.titleScreen) == null) {
            (s = new Screens(true)).menu = new Menu(25, 68, 130, 130, 8, true);
            s.menu.addChoice(7, 0, 20);
            s.menu.addChoice(9, 0, 20);
            s.menu.addChoice(10, 0, 20);
            s.menu.addChoice(12, 0, 20);
            s.menu.addChoice(13, 0, 20);
            s.menu.addChoice(14, 0, 20);
            s.menu.addSoftKeys(181, 182);
        }
        return s;
    }

    private static Screens createLevelSelect(Keys parent) {
        SaveData sd;
        // Lives above 3 are clamped before indexing livesLabels, which has four entries.
        if ((sd = Game2.game.saveData).lives > 3) {
            sd.lives = 3;
        }
        Screens s;
        (s = new Screens(true)).menu = new Menu(25, 68, 130, 130, 7, true);
        s.menu.addString(20, 3, 17);
        s.menu.addChoice(24, 0, 33);
        s.menu.scrollBy(15);
        s.menu.addSelectable(22, livesLabels[sd.lives], 17, sd.lives != 0, sd.lives != 3);
        s.menu.addSelectable(23, speedLabels[sd.speed], 17, sd.speed != 0, sd.speed != 2);
        s.menu.addString(180, 1, 17);
        s.menu.expandToFit();
        s.menu.addSoftKeys(181, 183, true, false);
        s.parent = parent;
        return s;
    }

    private static Screens createSettingsScreen(Keys parent) {
        Screens s = Game2.game.settingsScreen;
        SaveData sd = Game2.game.saveData;
        // A cached settings screen is reused with its values refreshed from save data. Arrows and
        // parent are applied on both paths, and the parent is replaced on every call.
        if (s != null) {
            s.menu.getItemById(33).setValue(toggleLabels[sd.musicSetting]);
            s.menu.getItemById(34).setValue(toggleLabels[sd.soundSetting]);
            s.menu.getItemById(35).setValue(vibrateLabels[sd.vibrateSetting]);
        } else {
            (s = new Screens(true)).menu = new Menu(25, 68, 130, 130, 7, true);
            s.menu.addString(32, 2, 17);
            s.menu.scrollBy(Graphics.getHeightOf(2));
            s.menu.addChoice(33, toggleLabels[sd.musicSetting], 17);
            s.menu.addChoice(34, toggleLabels[sd.soundSetting], 17);
            s.menu.addChoice(35, vibrateLabels[sd.vibrateSetting], 17);
            s.menu.addChoice(36, 0, 17);
            s.menu.expandToFit();
        }
        s.menu.addSoftKeys(181, 183);
        s.parent = parent;
        return s;
    }

    private static Screens createSoundScreen(Keys parent) {
        Screens s = Game2.game.settingsScreen;
        SaveData sd = Game2.game.saveData;
        if (s != null) {
            s.menu.getItemById(33).setValue(toggleLabels[sd.musicSetting]);
            s.menu.getItemById(34).setValue(toggleLabels[sd.soundSetting]);
        } else {
            (s = new Screens(true)).menu = new Menu(25, 68, 130, 130, 5, true);
            s.menu.addString(32, 2, 17);
            s.menu.scrollBy(Graphics.getHeightOf(2));
            s.menu.addChoice(33, toggleLabels[sd.musicSetting], 17);
            s.menu.addChoice(34, toggleLabels[sd.soundSetting], 17);
            s.menu.expandToFit();
        }
        s.menu.addSoftKeys(181, 183);
        s.parent = parent;
        return s;
    }

    /**
     * The caller passes its page id, its message id, then the ids of the previous and next pages.
     * Page ids form a ring 56 → 58 → 60 → 62 → 64 → 69 → 56, so page one passes 69 and 58. With
     * compact set the compact Menu is used and the header icon is skipped.
     */
    public static Menu buildHelpPage(int pageId, int messageId, int previousPage, int nextPage, boolean compact) {
        Menu p;
        if (compact) {
            p = new Menu(54, 3, false);
        } else {
            p = new Menu(25, 63, 150, 170, 4, false);
        }
        if (!compact) {
            p.addString(54, 2, 20);
            p.scrollBy(15);
        }
        p.addString(pageId, 2, 17);
        p.scrollBy(2);
        if (pageId != 69 && pageId != 68) {
            p.addLabel(RecordStore.getString(messageId), 1, 8, 20);
        } else {
            // Only pages 68 and 69 get "%s" in their text replaced with the MIDlet-Version
            // attribute.
            p.addLabel(replaceAll(RecordStore.getString(messageId), "%s", Game2.getProperty("MIDlet-Version")), 1, 8, 20);
        }
        p.addSoftKeys(-1, 185);
        p.setChoiceIds(previousPage, nextPage);
        return p;
    }

    private static Screens createSoundPrompt() {
        Game2.demoStarted = true;
        Screens s = new Screens(false);
        // Set only after construction, because the constructor clears this flag.
        onSoundPrompt = true;
        s.menu = new Menu(1, 5, true);
        s.menu.addLabel(RecordStore.getString(2), 3, 3, 17);
        s.menu.addChoice(3, 0, 17);
        s.menu.addChoice(4, 0, 17);
        s.menu.addSoftKeys(181, 182);
        return s;
    }

    public static Screens createLanguageScreen() {
        Screens s = new Screens(false);
        onLanguageScreen = true;
        s.menu = new Menu(222, 5, true);
        // labels must have at least as many entries as itemIds.
        for (int i = 0; i < Levels.itemIds.length; ++i) {
            s.menu.addTextItem(Levels.labels[i], Levels.itemIds[i], 0, 17);
        }
        s.menu.addSoftKeys(181, -1);
        return s;
    }

    private static Screens createPageOne(Keys parent) {
        Screens s = new Screens(false);
        s.menu = buildHelpPage(56, 57, 69, 58, false);
        s.parent = parent;
        return s;
    }

    private static Screens createPageTwo(Keys parent) {
        Screens s = new Screens(false);
        s.menu = buildHelpPage(58, 59, 56, 60, false);
        s.parent = parent;
        return s;
    }

    private static Screens createPageThree(Keys parent) {
        Screens s = new Screens(false);
        s.menu = buildHelpPage(60, 61, 58, 62, false);
        s.parent = parent;
        return s;
    }

    private static Screens createPageFour(Keys parent) {
        Screens s = new Screens(false);
        s.menu = buildHelpPage(62, 63, 60, 64, false);
        s.parent = parent;
        return s;
    }

    private static Screens createPageFive(Keys parent) {
        Screens s = new Screens(false);
        s.menu = buildHelpPage(64, 65, 62, 69, false);
        s.parent = parent;
        return s;
    }

    private static Screens createPageSix(Keys parent) {
        Screens s = new Screens(false);
        // Must follow the constructor, which resets this flag to false.
        cheatUnlockable = true;
        s.menu = buildHelpPage(69, 70, 64, 56, false);
        s.parent = parent;
        return s;
    }

    private static Screens createBoardMenu(Keys parent) {
        SaveData sd;
        int count = (sd = Game2.game.saveData).countUnlocked();
        Screens s;
        (s = new Screens(true)).menu = new Menu(25, 68, 130, 130, 7 + count, true);
        s.menu.addString(71, 2, 20);
        s.menu.scrollBy(15);
        // Points are shown one higher than stored, so 0 displays as 1.
        String text = replaceAll(RecordStore.getString(72), "%i", sd.points + 1);
        s.menu.addText(text, 3, 20);
        s.menu.addString(73, 3, 20);
        // The icon row is added only when at least one slot is unlocked.
        if (count != 0) {
            s.menu.addIconRow(20, 1);
        }
        // The extra choice 74 appears only while record 105 is stored.
        if (RecordStore.hasResource(105)) {
            s.menu.addChoice(74, 0, 40);
        }
        s.menu.addChoice(75, 0, 40);
        s.menu.addSoftKeys(181, 183);
        s.parent = parent;
        return s;
    }

    private void addUnlockSlot(int slot, SaveData sd) {
        menu.addString(slotIcons[slot], 3, 20);
        // The footer shows the on icon when that slot's unlock value is nonzero, else the off
        // icon.
        menu.addFooter(sd.unlocks[slot] != 0 ? slotOnIcons[slot] : slotOffIcons[slot]);
        menu.addLabel(RecordStore.getString(slotLabels[slot]), 1, -1, 20);
    }

    private static Screens createUnlocksPage(Keys parent, int pageId, int slot0, int slot1, int slot2, int previousPage, int nextPage) {
        // Each absent slot removes three menu rows.
        int missing = 3 * (
                (slot0 >= 0 ? 0 : 1) + (slot1 >= 0 ? 0 : 1) + (slot2 >= 0 ? 0 : 1)
        );
        SaveData sd = Game2.game.saveData;
        Screens s;
        (s = new Screens(false)).menu = new Menu(25, 63, 149, 195, 13 - missing, true);
        s.menu.addString(76, 2, 17);
        s.menu.scrollBy(5);
        s.menu.addString(78, 3, 17);
        s.menu.addString(pageId, 2, 17);
        s.menu.scrollBy(5);
        if (slot0 >= 0) {
            s.addUnlockSlot(slot0, sd);
        }
        if (slot1 >= 0) {
            s.addUnlockSlot(slot1, sd);
        }
        if (slot2 >= 0) {
            s.addUnlockSlot(slot2, sd);
        }
        s.menu.setVisibleRange(3, 11 - missing, 7 * Graphics.getHeightOf(3));
        s.menu.addSoftKeys(-1, 185);
        s.menu.setChoiceIds(previousPage, nextPage);
        s.parent = parent;
        return s;
    }

    private Screens createUnlocksPageOne(Keys parent) {
        // Unlock pages form a ring 79 → 86 → 93 → 100 → 79. Each passes its own page id, its
        // three slot indices and the ids of its previous and next pages.
        return createUnlocksPage(parent, 79, 0, 1, 2, 100, 86);
    }

    private Screens createUnlocksPageTwo(Keys parent) {
        return createUnlocksPage(parent, 86, 3, 4, 5, 79, 93);
    }

    private Screens createUnlocksPageThree(Keys parent) {
        return createUnlocksPage(parent, 93, 6, 7, 8, 86, 100);
    }

    private static Screens createScoresPage(Keys parent) {
        Screens s;
        (s = new Screens(false)).menu = new Menu(25, 63, 149, 195, 13, true);
        s.menu.addString(76, 2, 17);
        s.menu.scrollBy(5);
        s.menu.addString(78, 3, 17);
        s.menu.addString(100, 2, 17);
        s.menu.scrollBy(5);
        s.menu.addScoreTable(7);
        s.menu.setChoiceIds(93, 79);
        s.menu.addSoftKeys(-1, 185);
        s.parent = parent;
        return s;
    }

    private static Screens createResetScreen(Keys parent) {
        Screens s;
        (s = new Screens(true)).menu = new Menu(25, 68, 130, 130, 6, true);
        s.menu.addString(37, 2, 17);
        s.menu.scrollBy(15);
        s.menu.addLabel(RecordStore.getString(38), 1, -1, 17);
        s.menu.scrollBy(Graphics.getHeightOf(1));
        s.menu.addChoice(49, 0, 17);
        s.menu.addChoice(50, 0, 17);
        s.menu.selectById(50);
        s.menu.addSoftKeys(181, 183);
        s.menu.expandToFit();
        s.parent = parent;
        return s;
    }

    private static Screens createNewGameScreen(Keys parent) {
        Screens s;
        (s = new Screens(true)).menu = new Menu(25, 68, 130, 130, 6, true);
        s.menu.addString(41, 2, 17);
        s.menu.scrollBy(15);
        s.menu.addLabel(RecordStore.getString(44), 1, -1, 17);
        s.menu.scrollBy(Graphics.getHeightOf(1));
        s.menu.addChoice(46, 0, 17);
        s.menu.addChoice(47, 0, 17);
        s.menu.selectById(47);
        s.menu.addSoftKeys(181, 183);
        s.menu.expandToFit();
        s.parent = parent;
        return s;
    }

    private static Screens createExitScreen(Keys parent) {
        Screens s;
        (s = new Screens(true)).menu = new Menu(25, 68, 130, 130, 6, true);
        s.menu.addString(39, 2, 17);
        s.menu.scrollBy(15);
        s.menu.addLabel(RecordStore.getString(42), 1, -1, 17);
        s.menu.scrollBy(Graphics.getHeightOf(1));
        s.menu.addChoice(45, 0, 17);
        s.menu.addChoice(48, 0, 17);
        s.menu.selectById(48);
        s.menu.addSoftKeys(181, 183);
        s.menu.expandToFit();
        s.parent = parent;
        return s;
    }

    private static Session createIntro() {
        Game2.demoStarted = true;
        Resources.preparePlayer(0);
        Graphics.preloadImage(692);
        return new Session(new Options(92, 692), 0).setTimeLimit(0).setIcon(0).start(new TitleScreen());
    }

    /**
     * Clears the static sound prompt, language and cheat flags on every construction. A factory
     * that needs one of them must set it after calling this constructor, as the sound prompt,
     * language and sixth page factories do.
     */
    Screens(boolean scrolling) {
        onSoundPrompt = false;
        onLanguageScreen = false;
        menu = null;
        this.scrolling = scrolling;
        timeout = 70;
        Graphics.preloadImage(76);
        Graphics.preloadImage(77);
        Graphics.preloadImage(137);
        Graphics.preloadImage(79);
        Graphics.preloadImage(80);
        Graphics.preloadImage(320);
        cheatUnlockable = false;
    }

    public final void onExit() {
    }

    private static void drawSparks(Graphics g) {
        int i = 0;
        while (i < 3) {
            // A negative frame marks a free slot, which is not drawn.
            if (Game2.sparkFrames[i] >= 0) {
                g.drawSprite(157 + Game2.sparkFrames[i], Game2.sparkPositions[i], 257, 3);
            }
            i++;
        }
    }

    public final void draw(Graphics g) {
        drawBackground(g);
        int barY = 234;
        drawHighlight(g, 168, Game2.panelY, barY);
        g.drawSprite(79, Game2.barLevel, 257, 40);
        Keys.drawTopBar(g, 188, 2, 257);
        Keys.drawGrid(g, 188, 2, 257, 7, Game2.backdropTiles);
        drawSparks(g);
        g.drawSprite(77, 120, 3, 17);
        // The menu is painted last so it sits above the bar and sparks.
        menu.paint(g);
    }

    public final void onKeyPressed(int key) {
        // The back key does nothing while the language screen is open.
        if (onLanguageScreen && key == 64) {
            return;
        }
        // Soft keys act on the selected menu id rather than on the key itself.
        if (isSoftKey(key)) {
            handleCommand(menu.getSelectedId());
            return;
        }
        // Back goes to parent if one is set, then goBack on the sound prompt, otherwise to the
        // exit confirmation.
        if (key == 64) {
            if (this.parent != null) {
                Game2.game.setScreen(this.parent);
                return;
            }
            if (onSoundPrompt) {
                Game2.game.goBack();
                return;
            }
            Game2.game.setScreen(createExitScreen(this));
            return;
        }

        int selected = menu.getSelectedId();
        SaveData sd = Game2.game.saveData;
        if (selected == 22) {
            if (isRight(key) && sd.lives < 3) {
                // The bound checks keep lives in 0..3 and speed in 0..2, so the modulo never
                // wraps. Save runs on every key while one of these rows is selected, even when the
                // value did not change.
                sd.lives = (sd.lives + 1) % 4;
            }
            if (isLeft(key) && sd.lives > 0) {
                sd.lives = (sd.lives - 1) % 4;
            }
            menu.getSelected().setArrowState(livesLabels[sd.lives], sd.lives != 0, sd.lives != 3);
            sd.save();
        } else if (selected == 23) {
            if (isRight(key) && sd.speed < 2) {
                sd.speed = (sd.speed + 1) % 3;
            }
            if (isLeft(key) && sd.speed > 0) {
                sd.speed = (sd.speed - 1) % 3;
            }
            menu.getSelected().setArrowState(speedLabels[sd.speed], sd.speed != 0, sd.speed != 2);
            sd.save();
        }

        int cmd = menu.handleKey(key);
        switch (cmd) {
            // Help and unlock page ids pass on this screen's parent rather than this, so backing
            // out of any page returns to the screen that opened the first page.
            case 56:
                nextScreen = createPageOne(parent);
                break;
            case 58:
                nextScreen = createPageTwo(parent);
                break;
            case 60:
                nextScreen = createPageThree(parent);
                break;
            case 62:
                nextScreen = createPageFour(parent);
                break;
            case 64:
                nextScreen = createPageFive(parent);
                break;
            case 69:
                nextScreen = createPageSix(parent);
                break;
            case 79:
                nextScreen = createUnlocksPageOne(parent);
                break;
            case 86:
                nextScreen = createUnlocksPageTwo(parent);
                break;
            case 93:
                nextScreen = createUnlocksPageThree(parent);
                break;
            case 100:
                nextScreen = createScoresPage(parent);
                break;
            default:
                break;
        }
        if (nextScreen != null) {
            Game2.game.setScreen(nextScreen);
        }
    }

    private void handleCommand(int command) {
        SaveData sd = Game2.game.saveData;
        switch (command) {
            case -103:
                RecordStore.clearStringCache();
                RecordStore.selectLanguage(Levels.languageCodes[2]);
                nextScreen = createSoundPrompt();
                break;
            case -102:
                RecordStore.clearStringCache();
                RecordStore.selectLanguage(Levels.languageCodes[1]);
                nextScreen = createSoundPrompt();
                break;
            case -101:
                nextScreen = createSoundPrompt();
                break;
            case 3:
                sd.musicSetting = 1;
                sd.soundSetting = 1;
                Resources.setMusicOn(false);
                Resources.setSoundOn(false);
                nextScreen = createIntro();
                break;
            case 4:
                sd.musicSetting = 0;
                sd.soundSetting = 0;
                nextScreen = createIntro();
                break;
            case 6:
                nextScreen = createTitleScreen();
                break;
            case 7:
            case 8:
                nextScreen = createLevelSelect(this);
                break;
            case 9:
                nextScreen = createBoardMenu(this);
                break;
            case 10:
                nextScreen = createUnlocksPageOne(this);
                break;
            case 12:
                nextScreen = createSettingsScreen(this);
                break;
            case 13:
                nextScreen = createPageOne(this);
                break;
            case 14:
                nextScreen = createExitScreen(this);
                break;
            case 24:
                Resources.stopMusic();
                Game2.setSplashFrames(0);
                Resources.stopTrack(1);
                nextScreen = new Game(sd.lives, sd.speed);
                Game2.game.inGame = true;
                break;
            case 33:
                // Ignore repeated toggles within 300 ms.
                if (lastToggleTime != 0L) {
                    // lastToggleTime is shared by all three toggles and is updated even when a
                    // press is rejected, so presses kept under 300 ms apart stay ignored. Presses
                    // at 1000, 1200 and 1600 ms: the second is dropped (200 ms), the third is
                    // accepted (400 ms after the second).
                    long delta = System.currentTimeMillis() - lastToggleTime;
                    lastToggleTime = System.currentTimeMillis();
                    if (delta < 300L) {
                        return;
                    }
                } else {
                    lastToggleTime = System.currentTimeMillis();
                }
                // A setting of 0 means on and 1 means off, as the setMusicOn call below shows;
                // subtracting from 1 flips between them.
                sd.musicSetting = 1 - sd.musicSetting;
                menu.getSelected().setValue(toggleLabels[sd.musicSetting]);
                Resources.setMusicOn(sd.musicSetting == 0);
                sd.save();
                break;
            case 34:
                if (lastToggleTime != 0L) {
                    long delta = System.currentTimeMillis() - lastToggleTime;
                    lastToggleTime = System.currentTimeMillis();
                    if (delta < 300L) {
                        return;
                    }
                } else {
                    lastToggleTime = System.currentTimeMillis();
                }
                sd.soundSetting = 1 - sd.soundSetting;
                menu.getSelected().setValue(toggleLabels[sd.soundSetting]);
                Resources.setSoundOn(sd.soundSetting == 0);
                sd.save();
                break;
            case 35:
                if (lastToggleTime != 0L) {
                    long delta = System.currentTimeMillis() - lastToggleTime;
                    lastToggleTime = System.currentTimeMillis();
                    if (delta < 300L) {
                        return;
                    }
                } else {
                    lastToggleTime = System.currentTimeMillis();
                }
                sd.vibrateSetting = (sd.vibrateSetting + 1) % 2;
                menu.getSelected().setValue(vibrateLabels[sd.vibrateSetting]);
                sd.save();
                break;
            case 36:
                nextScreen = createResetScreen(this);
                break;
            // 45 and 199 fall through to 48 after goBack and also return to parent.
            case 45:
            case 199:
                Game2.game.goBack();
            case 48:
                nextScreen = parent;
                break;
            case 46:
                Resources.stopMusic();
                Game2.setSplashFrames(0);
                Resources.stopTrack(1);
                nextScreen = new GameScreen(false, 0, true);
                Game2.game.inGame = false;
                GameScreen.level = 0;
                sd.lastScore = 0;
                sd.points = 0;
                sd.save();
                break;
            case 47:
                nextScreen = parent;
                break;
            case 49:
                // Falls through to 50: after record 105 is cleared and the save data reset,
                // control returns to parent.
                RecordStore.deleteRecord(105, null);
                sd.reset();
            case 50:
                nextScreen = parent;
                break;
            case 55:
            case 77:
                nextScreen = parent;
                // A level the board launched (only a start from the title sets inGame) ends back on
                // the board, as the board saved it before the launch.
                if (command == 77 && parent instanceof Game && !Game2.game.inGame) {
                    nextScreen = new GameScreen(GameScreen.levelFor(sd.points), sd.points, false);
                }
                break;
            case 115:
                // The board's shot prompt: the chosen id becomes its current shooter's selection,
                // which makes it ready (10 or more), and the board launches it on its next frame.
                ((GameScreen) parent).phase = 1;
                GameScreen.shooters[((GameScreen) parent).currentIndex].selected = command;
            case 116:
                nextScreen = parent;
                break;
            case 74:
                Resources.stopMusic();
                Game2.setSplashFrames(0);
                Resources.stopTrack(1);
                nextScreen = new GameScreen(GameScreen.levelFor(Game2.game.saveData.points), Game2.game.saveData.points, false);
                Resources.preparePlayer(1);
                Game2.game.inGame = false;
                break;
            case 75:
                // A new game starts at once only while record 105 is absent; otherwise the new game
                // screen asks first.
                if (RecordStore.hasResource(105)) {
                    nextScreen = createNewGameScreen(this);
                    break;
                }
                Resources.stopMusic();
                Resources.stopTrack(1);
                nextScreen = new GameScreen(false, 0, true);
                GameScreen.level = 0;
                Game2.game.inGame = false;
                sd.lastScore = 0;
                sd.points = 0;
                sd.save();
                break;
            case 193:
                launchDemoLink();
                break;
            case 194:
                Resources.stopTrack(1);
                nextScreen = parent;
                // With no parent to return to, a fresh game is started.
                if (nextScreen == null) {
                    nextScreen = createNewGame();
                }
                break;
            case 195:
                nextScreen = createSoundScreen(this);
                break;
            case 196:
                nextScreen = createPageSix(this);
                break;
            case 197:
                nextScreen = createExitScreen(this);
                break;
            case 198:
                launchDemoLink();
                break;
            default:
                break;
        }
        if (nextScreen != null) {
            Game2.game.setScreen(nextScreen);
        }
    }

    private static void launchDemoLink() {
        try {
            // Any exception from reading or opening the link is swallowed. goBack runs only when
            // openLink reports true.
            String link = Screen.getProperty("DemoLink");
            if (Game2.openLink(link)) {
                Game2.game.goBack();
            }
        } catch (Exception e) {
        }
    }

    private static Keys createNewGame() {
        SaveData sd = Game2.game.saveData;
        Resources.stopTrack(1);
        GameScreen.level = 0;
        Game2.game.inGame = false;
        sd.lastScore = 0;
        sd.points = 0;
        return new GameScreen(false, 0, true);
    }

    public final void update() {
        int selected;
        // Text items are active only while the lives or speed row is selected.
        TextItem.active = (selected = menu.getSelectedId()) == 22 || selected == 23;
        int i;
        // The key mask is checked only after page six has been built.
        if (cheatUnlockable && Game2.checkCheatLong(26705920)) {
            System.out.println("Cheat Available");
            Game2.cheatFound = true;
        }
        if (scrolling) {
            if (Game2.barLevel != 176) {
                // Rises with speed shrinking by 3 per frame, floored at 3. On overshoot the speed
                // becomes the negative excess, which pulls the bar back to exactly 176 next frame.
                // Bar 170 at speed 10 goes to 180 with speed -4, then to 176 with speed 0.
                Game2.barLevel += Game2.barSpeed;
                Game2.barSpeed -= 3;
                if (Game2.barLevel >= 176) {
                    Game2.barSpeed = 176 - Game2.barLevel;
                } else if (Game2.barSpeed < 3) {
                    Game2.barSpeed = 3;
                }
            } else if (Game2.panelY != 0) {
                Game2.panelY -= 20;
                if (Game2.panelY < 0) {
                    Game2.panelY = 0;
                }
            }
            // Roughly one frame in 20 starts a spark in the first free slot; none starts when all
            // slots are busy.
            if (randomBelow(20) == 0) {
                i = 0;
                while (i < Game2.sparkFrames.length) {
                    if (Game2.sparkFrames[i] < 0) {
                        Game2.sparkFrames[i] = randomBelow(6);
                        break;
                    }
                    ++i;
                }
            }
        } else if (Game2.panelY < 234) {
            // The panel moves down 20 per frame and is clamped at 234 before the bar starts
            // falling.
            Game2.panelY += 20;
            if (Game2.panelY > 234) {
                Game2.panelY = 234;
            }
        } else if (Game2.barLevel != 0) {
            // Falls with speed growing by 3 per frame, capped at 30. On reaching 0 the speed is
            // set back to 30, ready for the next rise.
            Game2.barSpeed += 3;
            Game2.barLevel -= Game2.barSpeed;
            if (Game2.barSpeed > 30) {
                Game2.barSpeed = 30;
            }
            if (Game2.barLevel < 0) {
                Game2.barLevel = 0;
                Game2.barSpeed = 30;
            }
        }
        i = 0;
        while (i < Game2.sparkFrames.length) {
            if (Game2.sparkFrames[i] >= 0) {
                // Size grows 5 per frame and the slot is freed once it passes 245. A spark
                // starting at size 0 is freed on its 50th update.
                Game2.sparkFrames[i] = (Game2.sparkFrames[i] + 1) % 6;
                Game2.sparkPositions[i] += 5;
                if (Game2.sparkPositions[i] > 245) {
                    Game2.sparkFrames[i] = -1;
                    Game2.sparkPositions[i] = 0;
                }
            }
            ++i;
        }
        if (resumeMusic && !Game2.pauseScreenShown && !Game2.frozen) {
            Resources.playMusic(1, true);
        }
    }
}
