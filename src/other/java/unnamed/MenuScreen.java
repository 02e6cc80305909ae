/*
 * Builds and drives the game's menu screens, each a MenuScreen holding a Menu in code, with
 * settings, audio and vibration toggles, help pages, level pages, score, about and pause screens.
 * Factory methods fill a Menu and set sibling to the screen to return to. setSize routes each key
 * either to handleCommand for the selected id, to back navigation, or to Menu.handleKey, whose
 * returned page id picks the next page. Any screen placed in parent is handed to
 * GameCanvas.instance.setScreen. reset advances per-frame slide, panel and particle animation
 * through static GameCanvas fields that every screen shares.
 */
package unnamed;

public final class MenuScreen extends Painter {

    /**
     * Items of this screen; every factory sets it before returning, and paint, setSize and reset
     * read it without a null check.
     */
    public Menu code;
    public static boolean unlocked;
    /**
     * Indexed by state.speed, which the settings code keeps within 0..2.
     */
    public static int[] levelIconIds;
    public static int[] volumeIconIds;
    public static int[] toggleIconIds;
    public static int[] vibrateIconIds;
    /**
     * Set only by createLastHelpScreen after its constructor runs; while true, reset checks for
     * the cheat sequence each frame.
     */
    public static boolean cheatAvailable;
    /**
     * When true and the screen has no sibling, the back key (64) stops the game instead of opening
     * the pause screen.
     */
    public static boolean exitRequested;
    /**
     * When true, setSize ignores key 64 entirely, so the splash screen cannot be left by the back
     * key.
     */
    public static boolean rootScreen;
    /**
     * Time of the last accepted or rejected toggle (33, 34, 35); zero means no toggle yet. It is
     * shared by all three toggles.
     */
    public long lastKeyTime;
    /**
     * Chooses the direction reset drives the shared slide and panel: true slides the panel in,
     * false slides it out.
     */
    public boolean animated;

    public static MenuScreen createTitleScreen() {
        // Reuses the screen held in mainMenu when it is set, and builds a new four-item menu only
        // when it is null.
        MenuScreen screen = GameCanvas.instance.mainMenu;
        GameCanvas.keysEnabled = true;
        if (screen == null) {
            screen = new MenuScreen(true);
            screen.code = new Menu(20, 50, 108, 93, 6, true);
            screen.code.addItem(8, 0, 20);
            screen.code.addItem(12, 0, 20);
            screen.code.addItem(13, 0, 20);
            screen.code.addItem(14, 0, 20);
            screen.code.setSoftKeys(181, 182);
        }

        return screen;
    }

    private static MenuScreen createSettingsScreen(Painter back) {
        SaveData state = GameCanvas.instance.gameState;
        // The option below steps speed only through 0..2, so a larger saved value is pulled back
        // to 2 before it indexes levelIconIds.
        if (state.speed > 2) {
            state.speed = 2;
        }

        MenuScreen screen = new MenuScreen(true);
        screen.code = new Menu(20, 50, 108, 93, 7, true);
        screen.code.addLabel(21, 3, 17);
        screen.code.addItem(24, 0, 33);
        screen.code.addSpace(5);
        // The two flags are false at the low end 0 and the high end 2 respectively; setSize passes
        // the same pair to setValue after each change.
        screen.code.addOption(22, levelIconIds[state.speed], 17, state.speed != 0, state.speed != 2);
        screen.code.addOption(23, volumeIconIds[state.difficulty], 17, state.difficulty != 0, state.difficulty != 2);
        screen.code.addLabel(180, 1, 17);
        screen.code.layout();
        screen.code.setSoftKeysEnabled(181, 183, true, false);
        screen.sibling = back;
        return screen;
    }

    private static MenuScreen createVibrateScreen(Painter back) {
        // Both this and createAudioScreen reuse backScreen when set, only refreshing icons via
        // findItem; otherwise they build the menu fresh.
        MenuScreen screen = GameCanvas.instance.backScreen;
        SaveData state = GameCanvas.instance.gameState;
        if (screen != null) {
            screen.code.findItem(35).setIcon(vibrateIconIds[state.stage]);
        } else {
            screen = new MenuScreen(true);
            screen.code = new Menu(20, 50, 108, 93, 5, true);
            screen.code.addLabel(32, 2, 17);
            screen.code.addSpace(GameGraphics.scale(2));
            screen.code.addItem(35, vibrateIconIds[state.stage], 17);
            screen.code.layout();
        }

        screen.code.setSoftKeys(181, 183);
        screen.sibling = back;
        return screen;
    }

    private static MenuScreen createAudioScreen(Painter back) {
        MenuScreen screen = GameCanvas.instance.backScreen;
        SaveData state = GameCanvas.instance.gameState;
        if (screen != null) {
            // bestLevel and coins act here as 0/1 toggles that index the two-entry toggleIconIds.
            screen.code.findItem(33).setIcon(toggleIconIds[state.bestLevel]);
            screen.code.findItem(34).setIcon(toggleIconIds[state.coins]);
        } else {
            screen = new MenuScreen(true);
            screen.code = new Menu(20, 50, 108, 93, 5, true);
            screen.code.addLabel(32, 2, 17);
            screen.code.addSpace(GameGraphics.scale(2));
            screen.code.addItem(33, toggleIconIds[state.bestLevel], 17);
            screen.code.addItem(34, toggleIconIds[state.coins], 17);
            screen.code.layout();
        }

        screen.code.setSoftKeys(181, 183);
        screen.sibling = back;
        return screen;
    }

    /**
     * Builds the Menu for one help page. The embedded form uses the short Menu constructor and
     * skips the header label 54 and its spacing. prevId and nextId go to setLinks; they are page
     * title ids that setSize maps back to page factories when Menu.handleKey returns them.
     */
    public static Menu buildButtonCode(int titleId, int textId, int prevId, int nextId, boolean embedded) {
        Menu menu = embedded ? new Menu(54, 3, false) : new Menu(10, 50, 130, 140, 4, false);
        if (!embedded) {
            menu.addLabel(54, 2, 20);
            menu.addSpace(5);
        }

        menu.addLabel(titleId, 2, 17);
        menu.addSpace(2);
        // Only pages titled 68 or 69 get the "%s" in their text replaced by the MIDlet-Version
        // application property.
        if (titleId != 69 && titleId != 68) {
            menu.addParagraph(Strings.get(textId), 1, 7, 20);
        } else {
            // these pages show the application version
            menu.addParagraph(Painter.replaceAll(Strings.get(textId), "%s", GameCanvas.getProperty("MIDlet-Version")), 1, 7, 20);
        }

        menu.setSoftKeys(-1, 185);
        menu.setLinks(prevId, nextId);
        return menu;
    }

    public static MenuScreen createSplashScreen() {
        MenuScreen screen = new MenuScreen(false);
        // Must follow the constructor, which clears rootScreen.
        rootScreen = true;
        screen.code = new Menu(222, 5, true);

        // Pairs each itemIds entry with the labelIds entry at the same index, so labelIds needs at
        // least as many entries.
        for (int i = 0; i < MenuData.itemIds.length; ++i) {
            screen.code.addEntry(MenuData.itemIds[i], MenuData.labelIds[i], 0, 17);
        }

        screen.code.setSoftKeys(181, -1);
        return screen;
    }

    private static MenuScreen createFirstHelpScreen(Painter back) {
        MenuScreen screen = new MenuScreen(false);
        // Help pages are keyed by title id and chained by their links: 56 and 58 both link back to
        // 69, then 58→60→62→64→69, and 69 links forward to 58.
        screen.code = buildButtonCode(56, 57, 69, 58, false);
        screen.sibling = back;
        return screen;
    }

    private static MenuScreen createSecondHelpScreen(Painter back) {
        MenuScreen screen = new MenuScreen(false);
        screen.code = buildButtonCode(58, 59, 69, 60, false);
        screen.sibling = back;
        return screen;
    }

    private static MenuScreen createThirdHelpScreen(Painter back) {
        MenuScreen screen = new MenuScreen(false);
        screen.code = buildButtonCode(60, 61, 58, 62, false);
        screen.sibling = back;
        return screen;
    }

    private static MenuScreen createFourthHelpScreen(Painter back) {
        MenuScreen screen = new MenuScreen(false);
        screen.code = buildButtonCode(62, 63, 60, 64, false);
        screen.sibling = back;
        return screen;
    }

    private static MenuScreen createFifthHelpScreen(Painter back) {
        MenuScreen screen = new MenuScreen(false);
        screen.code = buildButtonCode(64, 65, 62, 69, false);
        screen.sibling = back;
        return screen;
    }

    private static MenuScreen createLastHelpScreen(Painter back) {
        MenuScreen screen = new MenuScreen(false);
        // Set before the Menu is built and after the constructor, which resets cheatAvailable to
        // false.
        cheatAvailable = true;
        screen.code = buildButtonCode(69, 70, 64, 58, false);
        screen.sibling = back;
        return screen;
    }

    /**
     * Every new screen clears the static exitRequested, rootScreen and cheatAvailable flags.
     * Factories that need one set must do so after this constructor returns.
     */
    private MenuScreen(boolean animated) {
        this.lastKeyTime = 0L;
        exitRequested = false;
        rootScreen = false;
        this.code = null;
        this.animated = animated;
        this.alpha = 70;
        GameGraphics.preload(76);
        GameGraphics.preload(126);
        GameGraphics.preload(78);
        GameGraphics.preload(79);
        GameGraphics.preload(304);
        cheatAvailable = false;
    }

    public final void dispose() {
    }

    /**
     * Walks a fixed three slots; a slot with a negative frame is idle. Frames stay within 0..5, so
     * images 145..150 are drawn at y 200.
     */
    private static void drawParticles(GameGraphics g) {
        for (int i = 0; i < 3; ++i) {
            if (GameCanvas.particleFrames[i] >= 0) {
                g.drawImage(145 + GameCanvas.particleFrames[i], GameCanvas.particlePositions[i], 200, 3);
            }
        }

    }

    /**
     * Drawing order sets the layering: background, highlight, sliding image, top bar, grid,
     * particles, then the menu on top.
     */
    public final void paint(GameGraphics g) {
        this.drawBackground(g);
        this.drawHighlight(g, 135, GameCanvas.panelOffset, 177);
        g.drawImage(78, GameCanvas.slideOffset, 200, 40);
        Painter.drawTopBar(g, 155, 2, 200);
        Painter.drawGrid(g, 155, 2, 200, 6, GameCanvas.heightTable);
        drawParticles(g);
        g.drawImage(76, 104, 2, 17);
        this.code.paint(g);
    }

    /**
     * Key handler. Select runs the selected item's command. Back (64) returns to sibling, stops
     * the game, or opens the pause screen. Other keys first adjust options 22 and 23, then go to
     * the menu for navigation.
     */
    public final void setSize(int key) {
        if (!rootScreen || key != 64) {
            if (isSelectKey(key)) {
                this.handleCommand(this.code.getSelectedId());
            } else if (key == 64) {
                if (this.sibling != null) {
                    GameCanvas.instance.setScreen(this.sibling);
                } else if (exitRequested) {
                    GameCanvas.instance.stopGame();
                } else {
                    GameCanvas.instance.setScreen(createPauseScreen(this));
                }
            } else {
                int selectedId = this.code.getSelectedId();
                SaveData state = GameCanvas.instance.gameState;
                if (selectedId == 22) {
                    // The guards keep the value within 0..2, so the % 3 never wraps. Example:
                    // speed 1, right key gives (1+1)%3 = 2, and setValue gets levelIconIds[2] = 27
                    // with flags true, false.
                    if (isRightKey(key) && state.speed < 2) {
                        state.speed = (state.speed + 1) % 3;
                    }

                    if (isLeftKey(key) && state.speed > 0) {
                        state.speed = (state.speed - 1) % 3;
                    }

                    this.code.getSelectedItem().setValue(levelIconIds[state.speed], state.speed != 0, state.speed != 2);
                    state.save();
                } else if (selectedId == 23) {
                    if (isRightKey(key) && state.difficulty < 2) {
                        state.difficulty = (state.difficulty + 1) % 3;
                    }

                    if (isLeftKey(key) && state.difficulty > 0) {
                        state.difficulty = (state.difficulty - 1) % 3;
                    }

                    this.code.getSelectedItem().setValue(volumeIconIds[state.difficulty], state.difficulty != 0, state.difficulty != 2);
                    state.save();
                }

                // A page id returned by the menu, from the current page's links, opens that page.
                // Help pages and level pages both keep the current sibling as their back target.
                switch (this.code.handleKey(key)) {
                    case 56:
                        this.parent = createFirstHelpScreen(this.sibling);
                        break;
                    case 58:
                        this.parent = createSecondHelpScreen(this.sibling);
                        break;
                    case 60:
                        this.parent = createThirdHelpScreen(this.sibling);
                        break;
                    case 62:
                        this.parent = createFourthHelpScreen(this.sibling);
                        break;
                    case 64:
                        this.parent = createFifthHelpScreen(this.sibling);
                        break;
                    case 69:
                        this.parent = createLastHelpScreen(this.sibling);
                        break;
                    case 79:
                        this.parent = this.createLevelOneScreen(this.sibling);
                        break;
                    case 86:
                        this.parent = this.createLevelTwoScreen(this.sibling);
                        break;
                    case 93:
                        this.parent = this.createLevelThreeScreen(this.sibling);
                        break;
                    case 100:
                        this.parent = createLevelFourScreen(this.sibling);
                }

                // parent is left as it was when no case matched, so any non-null value it holds is
                // shown again.
                if (this.parent != null) {
                    GameCanvas.instance.setScreen(this.parent);
                }

            }
        }
    }

    private void handleCommand(int commandId) {
        SaveData state = GameCanvas.instance.gameState;
        switch (commandId) {
            case -103:
                Strings.clear();
                Resources.play(MenuData.sounds[2]);
                // -103 and -102 differ only in the sound they play before the game view; -101
                // plays none.
                this.parent = createGameView();
                break;
            case -102:
                Strings.clear();
                Resources.play(MenuData.sounds[1]);
                this.parent = createGameView();
                break;
            case -101:
                this.parent = createGameView();
                break;
            case 3:
                // Sets both toggles to 1 and turns music and effects off. Case 4 only sets them to
                // 0 without calling SoundManager.
                state.bestLevel = 1;
                state.coins = 1;
                SoundManager.setMusicEnabled(false);
                SoundManager.setSfxEnabled(false);
                this.parent = createGameView();
                break;
            case 4:
                state.bestLevel = 0;
                state.coins = 0;
                this.parent = createGameView();
                break;
            case 6:
                this.parent = createTitleScreen();
                break;
            case 7:
            case 8:
                this.parent = createSettingsScreen(this);
                break;
            case 9:
                this.parent = createScoreScreen(this);
                break;
            case 10:
                this.parent = this.createLevelOneScreen(this);
                break;
            case 12:
                this.parent = createVibrateScreen(this);
                break;
            case 13:
                this.parent = createSecondHelpScreen(this);
                break;
            case 14:
                this.parent = createPauseScreen(this);
                break;
            case 24:
                // Starts a Level with the saved speed and difficulty, with keys disabled and the
                // frame delay set to 0.
                GameCanvas.keysEnabled = false;
                SoundManager.reset();
                GameCanvas.setFrameDelay(0);
                this.parent = new Level(state.speed, state.difficulty);
                GameCanvas.instance.inGame = true;
                break;
            case 33:
                // ignore toggles repeated within 300 ms
                if (this.lastKeyTime != 0L) {
                    long elapsed = System.currentTimeMillis() - this.lastKeyTime;
                    this.lastKeyTime = System.currentTimeMillis();
                    if (elapsed < 300L) {
                        return;
                    }
                } else {
                    this.lastKeyTime = System.currentTimeMillis();
                }

                state.bestLevel = 1 - state.bestLevel;
                this.code.getSelectedItem().setIcon(toggleIconIds[state.bestLevel]);
                // Music plays when the value is 0, matching the icon index; this toggle is not
                // saved here.
                SoundManager.setMusicEnabled(state.bestLevel == 0);
                break;
            case 34:
                if (this.lastKeyTime != 0L) {
                    long elapsed = System.currentTimeMillis() - this.lastKeyTime;
                    this.lastKeyTime = System.currentTimeMillis();
                    if (elapsed < 300L) {
                        return;
                    }
                } else {
                    this.lastKeyTime = System.currentTimeMillis();
                }

                state.coins = 1 - state.coins;
                this.code.getSelectedItem().setIcon(toggleIconIds[state.coins]);
                SoundManager.setSfxEnabled(state.coins == 0);
                break;
            case 35:
                if (this.lastKeyTime != 0L) {
                    long elapsed = System.currentTimeMillis() - this.lastKeyTime;
                    this.lastKeyTime = System.currentTimeMillis();
                    if (elapsed < 300L) {
                        return;
                    }
                } else {
                    this.lastKeyTime = System.currentTimeMillis();
                }

                // Cycles 0,1,0 and is saved at once, unlike toggles 33 and 34.
                state.stage = (state.stage + 1) % 2;
                this.code.getSelectedItem().setIcon(vibrateIconIds[state.stage]);
                state.save();
                break;
            case 36:
                this.parent = createAboutScreen(this);
                break;
            case 45:
            // Falls through to 48 after stopping the game, so parent also becomes the sibling.
            case 199:
                GameCanvas.instance.stopGame();
            case 48:
                this.parent = this.sibling;
                break;
            case 46:
                // Changes no screen; parent keeps whatever value it had.
                GameCanvas.keysEnabled = false;
                SoundManager.reset();
                break;
            case 47:
                this.parent = this.sibling;
                break;
            case 49:
                // Clears flag 84, which createScoreScreen checks before showing item 74, and
                // resets the saved state, then falls through to return like 50.
                Resources.setFlag(84, (String) null);
                state.resetDefaults();
            case 50:
                this.parent = this.sibling;
                break;
            case 55:
            case 77:
                this.parent = this.sibling;
                break;
            case 74:
                GameCanvas.keysEnabled = false;
                SoundManager.reset();
                GameCanvas.setFrameDelay(0);
                break;
            case 193:
                launchDemoLink();
                break;
            case 194:
                this.parent = this.sibling;
                // With no sibling to return to, starts a new game from scratch.
                if (this.parent == null) {
                    this.parent = createNewGameScreen();
                }
                break;
            case 195:
                this.parent = createAudioScreen(this);
                break;
            case 196:
                this.parent = createLastHelpScreen(this);
                break;
            case 197:
                this.parent = createPauseScreen(this);
                break;
            case 198:
                launchDemoLink();
        }

        if (this.parent != null) {
            GameCanvas.instance.setScreen(this.parent);
        }

    }

    /**
     * Opens the URL from the DemoLink property and stops the game only when openLink returns true;
     * any exception leaves the game running.
     */
    private static void launchDemoLink() {
        try {
            if (GameEngine.openLink(GameEngine.getProperty("DemoLink"))) {
                GameCanvas.instance.stopGame();
            }
        } catch (Exception e) {
        }

    }

    /**
     * Clears the progress counter, score, progress and speed, then starts a Level at speed 0 and
     * difficulty 1.
     */
    private static Painter createNewGameScreen() {
        SaveData state = GameCanvas.instance.gameState;
        Progress.counter = 0;
        GameCanvas.instance.inGame = false;
        state.score = 0;
        state.progress = 0;
        state.speed = 0;
        Painter level = new Level(state.speed, 1);
        return level;
    }

    /**
     * Per-frame update. It shows the overlay only while option 22 or 23 is selected, runs the
     * cheat check while cheatAvailable holds, and then moves the shared slide, panel and particle
     * state.
     */
    public final void reset() {
        int selectedId = this.code.getSelectedId();
        Overlay.visible = selectedId == 22 || selectedId == 23;
        if (cheatAvailable && GameCanvas.checkCheatLong(26705920)) {
            System.out.println("Cheat Available");
            GameCanvas.cheatTriggered = true;
        }

        int i;
        if (this.animated) {
            // Slides in with a speed that drops by 3 per frame but never below 3, and lands
            // exactly on 143. Example from offset 0, speed 30: 30, 57, 81, 102, 120, 135, 147; the
            // overshoot sets speed to 143-147 = -4 after the drop, next frame gives 143, and speed
            // becomes 0.
            if (GameCanvas.slideOffset != 143) {
                GameCanvas.slideOffset += GameCanvas.slideSpeed;
                GameCanvas.slideSpeed -= 3;
                if (GameCanvas.slideOffset >= 143) {
                    GameCanvas.slideSpeed = 143 - GameCanvas.slideOffset;
                } else if (GameCanvas.slideSpeed < 3) {
                    GameCanvas.slideSpeed = 3;
                }
            } else if (GameCanvas.panelOffset != 0) {
                // Once the slide rests at 143, the panel rises 20 per frame to 0: 177, 157, … 17,
                // then clamped from -3 to 0.
                GameCanvas.panelOffset -= 20;
                if (GameCanvas.panelOffset < 0) {
                    GameCanvas.panelOffset = 0;
                }
            }

            // occasionally start a new particle in a free slot
            if (randomInt(20) == 0) {
                i = 0;
                while (i < GameCanvas.particleFrames.length) {
                    if (GameCanvas.particleFrames[i] < 0) {
                        GameCanvas.particleFrames[i] = randomInt(6);
                        break;
                    }

                    ++i;
                }
            }
        } else if (GameCanvas.panelOffset < 177) {
            GameCanvas.panelOffset += 20;
            if (GameCanvas.panelOffset > 177) {
                GameCanvas.panelOffset = 177;
            }
        } else if (GameCanvas.slideOffset != 0) {
            GameCanvas.slideSpeed += 3;
            GameCanvas.slideOffset -= GameCanvas.slideSpeed;
            if (GameCanvas.slideSpeed > 30) {
                GameCanvas.slideSpeed = 30;
            }

            // Reaching 0 also resets the speed to 30, the starting speed the slide-in trace above
            // uses.
            if (GameCanvas.slideOffset < 0) {
                GameCanvas.slideOffset = 0;
                GameCanvas.slideSpeed = 30;
            }
        }

        // Particles keep moving on any screen, but only animated screens spawn them. A particle
        // advances 5 per frame and frees its slot once past 213.
        for (i = 0; i < GameCanvas.particleFrames.length; ++i) {
            if (GameCanvas.particleFrames[i] >= 0) {
                GameCanvas.particleFrames[i] = (GameCanvas.particleFrames[i] + 1) % 6;
                GameCanvas.particlePositions[i] += 5;
                if (GameCanvas.particlePositions[i] > 213) {
                    GameCanvas.particleFrames[i] = -1;
                    GameCanvas.particlePositions[i] = 0;
                }
            }
        }

    }

    private static MenuScreen createScoreScreen(Painter back) {
        SaveData state;
        // Menu capacity grows by one row per unlocked entry counted in the saved state.
        int unlockedCount = (state = GameCanvas.instance.gameState).countUnlocked();
        MenuScreen screen;
        (screen = new MenuScreen(true)).code = new Menu(20, 50, 108, 93, 7 + unlockedCount, true);
        screen.code.addLabel(71, 2, 20);
        screen.code.addSpace(5);
        // Shows progress one-based: progress 0 replaces "%i" with 1.
        String text = Painter.replaceNumber(Strings.get(72), "%i", state.progress + 1);
        screen.code.addText(text, 3, 20);
        screen.code.addLabel(73, 3, 20);
        if (Resources.isEnabled(84)) {
            screen.code.addItem(74, 0, 40);
        }

        screen.code.addItem(75, 0, 40);
        screen.code.setSoftKeys(181, 183);
        screen.sibling = back;
        return screen;
    }

    /**
     * The last level page uses filler in place of a grid. Its links, 93 back and 79 forward, close
     * the page loop 79→86→93→100→79.
     */
    private static MenuScreen createLevelFourScreen(Painter back) {
        MenuScreen screen;
        (screen = new MenuScreen(false)).code = new Menu(15, 50, 125, 147, 13, true);
        screen.code.addLabel(76, 2, 17);
        screen.code.addSpace(3);
        screen.code.addLabel(78, 3, 17);
        screen.code.addLabel(100, 2, 17);
        screen.code.addSpace(3);
        screen.code.addFiller(5);
        screen.code.setLinks(93, 79);
        screen.code.setSoftKeys(-1, 185);
        screen.sibling = back;
        return screen;
    }

    /**
     * Only the sign of first, second and third is used, to size the Menu and grid; their values
     * are not passed on.
     */
    private static MenuScreen createSelectionScreen(Painter back, int titleId, int first, int second, int third, int prevId, int nextId) {
        // each missing (negative) slot shrinks the screen by three rows
        int missing = 3 * ((first >= 0 ? 0 : 1) + (second >= 0 ? 0 : 1) + (third >= 0 ? 0 : 1));
        MenuScreen screen;
        (screen = new MenuScreen(false)).code = new Menu(15, 50, 125, 147, 13 - missing, true);
        screen.code.addLabel(76, 2, 17);
        screen.code.addSpace(3);
        screen.code.addLabel(78, 3, 17);
        screen.code.addLabel(titleId, 2, 17);
        screen.code.addSpace(3);
        screen.code.addGrid(3, 11 - missing, 5 * GameGraphics.scale(3));
        screen.code.setSoftKeys(-1, 185);
        screen.code.setLinks(prevId, nextId);
        screen.sibling = back;
        return screen;
    }

    private MenuScreen createLevelOneScreen(Painter back) {
        return createSelectionScreen(back, 79, 0, 1, 2, 100, 86);
    }

    private MenuScreen createLevelTwoScreen(Painter back) {
        return createSelectionScreen(back, 86, 3, 4, 5, 79, 93);
    }

    private MenuScreen createLevelThreeScreen(Painter back) {
        return createSelectionScreen(back, 93, 6, 7, -1, 86, 100);
    }

    private static MenuScreen createAboutScreen(Painter back) {
        MenuScreen screen;
        (screen = new MenuScreen(true)).code = new Menu(20, 50, 108, 93, 6, true);
        screen.code.addLabel(37, 2, 17);
        screen.code.addSpace(5);
        screen.code.addParagraph(Strings.get(38), 1, -1, 17);
        screen.code.addSpace(GameGraphics.scale(1));
        screen.code.addItem(49, 0, 17);
        screen.code.addItem(50, 0, 17);
        // Preselects 50, which only returns, rather than 49, which clears saved data.
        screen.code.select(50);
        screen.code.setSoftKeys(181, 183);
        screen.code.layout();
        screen.sibling = back;
        return screen;
    }

    private static MenuScreen createPauseScreen(Painter back) {
        MenuScreen screen;
        (screen = new MenuScreen(true)).code = new Menu(20, 50, 108, 93, 6, true);
        screen.code.addLabel(39, 2, 17);
        screen.code.addSpace(5);
        screen.code.addParagraph(Strings.get(42), 1, -1, 17);
        screen.code.addSpace(GameGraphics.scale(1));
        screen.code.addItem(45, 0, 17);
        screen.code.addItem(48, 0, 17);
        // Preselects 48, which only returns, rather than 45, which stops the game first.
        screen.code.select(48);
        screen.code.setSoftKeys(181, 183);
        screen.code.layout();
        screen.sibling = back;
        return screen;
    }

    private static Sequence createGameView() {
        // This sets the GameCanvas field, a different field from this class's exitRequested.
        GameCanvas.exitRequested = true;
        GameGraphics.preload(596);
        // Plays image 596 for a duration of 3000 from start 0, then continues into a Checkpoint.
        return new Sequence(596).setDuration(3000).setStart(0).add(new Checkpoint());
    }

    static {
        unlocked = false;
        levelIconIds = new int[]{25, 26, 27, 28};
        volumeIconIds = new int[]{29, 30, 31};
        toggleIconIds = new int[]{52, 53};
        // Vibration uses the same two icons as the audio toggles.
        vibrateIconIds = new int[]{52, 53};
        cheatAvailable = false;
        exitRequested = false;
        rootScreen = false;
    }
}
