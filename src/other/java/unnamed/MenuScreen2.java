/*
 * Builds and drives a set of menu screens. Static factories assemble an Actor view from numbered
 * rows, sprites, text and icons, and link each screen to a parent through next. onDrag routes a
 * key by the selected row's value and swaps in the next screen with
 * Actor.instance.setActiveScreen. Non-action keys page between panels and adjust rotation and
 * level on Actor.instance.parentMenu, while action keys carry out the selected value. update
 * animates shared static counters on Actor that paint draws beneath the view. The static flags
 * demoMode, helpMode and cheatActive are cleared by the constructor and set by particular
 * factories afterwards, so they describe the most recently built screen.
 */
package unnamed;

import vallevel.Framework;

public final class MenuScreen2 extends Widget2 {

    /**
     * Indexed by parentMenu.rotation for the row with value 22; onDrag keeps rotation within 0..2,
     * and the selector in case 7/8 clamps values above 2 before indexing.
     */
    public static int[] xOptionIcons = new int[]{25, 26, 27, 28};
    /**
     * Indexed by parentMenu.level for the row with value 23; its three entries match the 0..2
     * range onDrag enforces.
     */
    public static int[] yOptionIcons = new int[]{29, 30, 31};
    /**
     * Indexed by soundEnabled or musicEnabled, which flip as 1 - value and so stay 0 or 1.
     */
    public static int[] toggleFrames = new int[]{52, 53};
    /**
     * Indexed by parentMenu.modeIndex, which alternates between 0 and 1 through modulo 2.
     */
    public static int[] modeFrames = new int[]{52, 53};
    /**
     * Chooses the direction in which update drives the shared Actor counters: true pushes
     * idleTicks up to 156, false pushes columnCount2 up to 187.
     */
    public boolean fromMain;
    /**
     * Every MenuScreen2 factory sets this right after construction, because onDrag, update and
     * paint dereference it without a null check.
     */
    public Actor view;
    /**
     * Time of the previous press on rows 33, 34 or 35; the three rows share it, and zero means no
     * press yet.
     */
    public long lastKeyTime;
    /**
     * While set and Actor.loaded is false, update calls GameScreen.startSound(0, true) on every
     * tick.
     */
    public static boolean pendingFlush = false;
    public static boolean cheatActive;
    public static boolean demoMode;
    public static boolean helpMode;
    /**
     * Start time of the open trackElapsed span, or 0 when no span is open.
     */
    public static long menuTimer = 0;


    /**
     * Builds a scrolling text page with title titleId and the text of string textId, and passes
     * side and otherSide to setAnchor. The side values match onDrag cases that rebuild a
     * neighbouring page, so pages 69, 58, 60, 62 and 64 form a ring, for example 60 links to 58
     * and 62.
     */
    public static Actor buildPanel(int titleId, int textId, int side, int otherSide, boolean compact) {
        trackElapsed(true);
        Actor panel = null;
        // Compact panels use the short Actor constructor and skip header row 54 and its spacing.
        if (compact) {
            panel = new Actor(54, 3, false);
        } else {
            panel = new Actor(10, 50, 130, 140, 4, false);
        }
        if (!compact) {
            panel.addNumber(54, 2, 20);
            panel.adjustTickPeriod(5);
        }
        panel.addNumber(titleId, 2, 17);
        panel.adjustTickPeriod(2);
        if (titleId == 69 || titleId == 68) {
            // For titles 69 and 68, every %s in the body is replaced by the MIDlet-Version
            // application property.
            panel.addText(Widget2.replaceAll(ResourceLoader.getString(textId), "%s", Actor.getProperty("MIDlet-Version")), 1, 7, 20);
        } else {
            panel.addText(ResourceLoader.getString(textId), 1, 7, 20);
        }
        panel.addIcons(-1, 185);
        panel.setAnchor(side, otherSide);
        trackElapsed(false);
        return panel;
    }

    /**
     * Builds a list menu with header rows 76 and 78, the title, a slot range and prevPage/nextPage
     * links. For first, second and third, only whether each is negative affects the layout: each
     * negative value removes three rows from both the Actor size and the slot range.
     */
    private static MenuScreen2 createMenu(Widget2 parentScreen, int titleId, int first, int second, int third, int prevPage, int nextPage) {
        trackElapsed(true);
        // every missing (negative) entry shrinks the menu by three rows
        int offset = 0;
        if (first < 0) {
            ++offset;
        }
        if (second < 0) {
            ++offset;
        }
        if (third < 0) {
            ++offset;
        }
        // E.g. createMenu(next, 93, 6, 7, -1, 86, 100) has one negative entry, so offset is 3, the
        // view gets 10 rows and the slot range ends at 8.
        offset *= 3;
        MenuScreen2 menu = new MenuScreen2(false);
        menu.view = new Actor(15, 50, 125, 147, 13 - offset, true);
        menu.view.addNumber(76, 2, 17);
        menu.view.adjustTickPeriod(3);
        menu.view.addNumber(78, 3, 17);
        menu.view.addNumber(titleId, 2, 17);
        menu.view.adjustTickPeriod(3);
        menu.view.setSlotRange(3, 11 - offset, 5 * GameScreen.getHeightOf(3));
        menu.view.addIcons(-1, 185);
        menu.view.setAnchor(prevPage, nextPage);
        // Back (key 64) returns here; the page cases in onDrag pass the caller's own next, so
        // paging keeps a single return target.
        menu.next = parentScreen;
        trackElapsed(false);
        return menu;
    }

    /**
     * Non-action keys handle back, adjust the option rows 22 and 23, then let the view handle the
     * key and build the page whose value it returns. Action keys carry out the selected row's
     * value. In both branches, a screen left in pendingScreen is activated.
     */
    public final void onDrag(int key) {
        // On the screen built by createTutorial, helpMode is set, so back is swallowed there.
        if (helpMode && key == 64) return;

        if (!isActionKey(key)) {
            if (key == 64) {
                // With no parent to return to, back opens the info menu with this screen as its
                // parent; in demo mode it closes the menu instead.
                if (this.next == null) {
                    if (!demoMode) Actor.instance.setActiveScreen(createInfoMenu(this));
                    else Actor.instance.closeMenu();
                } else Actor.instance.setActiveScreen(this.next);
                return;
            }

            // 22 and 23 are the two adjustable rows of the selector built in case 7/8.
            int selected = this.view.getSelectedValue();
            Actor parent = Actor.instance.parentMenu;

            if (selected == 22) {
                // Down raises and back lowers the value, stopping at 2 and 0 rather than wrapping;
                // e.g. rotation 2 with down stays 2.
                if (isDownKey(key)) {
                    if (parent.rotation < 2) {
                        parent.rotation = (parent.rotation + 1) % 3;
                    }
                }

                if (isBackKey(key)) {
                    if (parent.rotation > 0) {
                        parent.rotation = (parent.rotation - 1) % 3;
                    }
                }

                // Redraws the row with the icon for the new value and two flags that are false at
                // 0 and at 2 respectively, then persists the value.
                this.view.getSelectedItem().setIcons(xOptionIcons[parent.rotation], parent.rotation != 0, parent.rotation != 2);
                parent.saveState();
            } else if (selected == 23) {
                if (isDownKey(key)) {
                    if (parent.level < 2) {
                        parent.level = (parent.level + 1) % 3;
                    }
                }

                if (isBackKey(key)) {
                    if (parent.level > 0) {
                        parent.level = (parent.level - 1) % 3;
                    }
                }

                this.view.getSelectedItem().setIcons(yOptionIcons[parent.level], parent.level != 0, parent.level != 2);
                parent.saveState();
            }

            // The returned value selects the page to build; results with no matching case leave
            // pendingScreen untouched.
            switch (this.view.handleKey(key)) {
                // Page 56 links to 69 and 58 but is not itself one of the ring neighbours.
                case 56: {
                    Widget2 parentScreen = this.next;
                    trackElapsed(true);
                    MenuScreen2 panelScreen = new MenuScreen2(false);
                    panelScreen.view = buildPanel(56, 57, 69, 58, false);
                    panelScreen.next = parentScreen;
                    trackElapsed(false);
                    pendingScreen = panelScreen;
                    break;
                }
                case 58:
                    pendingScreen = createSettingsMenu(this.next);
                    break;
                case 60: {
                    Widget2 parentScreen = this.next;
                    trackElapsed(true);
                    MenuScreen2 panelScreen = new MenuScreen2(false);
                    panelScreen.view = buildPanel(60, 61, 58, 62, false);
                    panelScreen.next = parentScreen;
                    trackElapsed(false);
                    pendingScreen = panelScreen;
                    break;
                }
                case 62: {
                    Widget2 parentScreen = this.next;
                    trackElapsed(true);
                    MenuScreen2 panelScreen = new MenuScreen2(false);
                    panelScreen.view = buildPanel(62, 63, 60, 64, false);
                    panelScreen.next = parentScreen;
                    trackElapsed(false);
                    pendingScreen = panelScreen;
                    break;
                }
                case 64: {
                    Widget2 parentScreen = this.next;
                    trackElapsed(true);
                    MenuScreen2 panelScreen = new MenuScreen2(false);
                    panelScreen.view = buildPanel(64, 65, 62, 69, false);
                    panelScreen.next = parentScreen;
                    trackElapsed(false);
                    pendingScreen = panelScreen;
                    break;
                }
                case 69:
                    pendingScreen = createPlayMenu(this.next);
                    break;
                case 79:
                    pendingScreen = createOptionsMenu(this.next);
                    break;
                // Pages 79, 86, 93 and 100 form their own ring through prevPage/nextPage; 93 has
                // only two entries, so it is three rows shorter.
                case 86:
                    pendingScreen = createMenu(this.next, 86, 3, 4, 5, 79, 93);
                    break;
                case 93:
                    pendingScreen = createMenu(this.next, 93, 6, 7, -1, 86, 100);
                    break;
                // Page 100 is built inline at full size, with a separator in place of the slot
                // rows, and links to 93 and 79.
                case 100: {
                    Widget2 parentScreen = this.next;
                    trackElapsed(true);
                    MenuScreen2 menu = new MenuScreen2(false);
                    menu.view = new Actor(15, 50, 125, 147, 13, true);
                    menu.view.addNumber(76, 2, 17);
                    menu.view.adjustTickPeriod(3);
                    menu.view.addNumber(78, 3, 17);
                    menu.view.addNumber(100, 2, 17);
                    menu.view.adjustTickPeriod(3);
                    menu.view.addSeparator(5);
                    menu.view.setAnchor(93, 79);
                    menu.view.addIcons(-1, 185);
                    menu.next = parentScreen;
                    trackElapsed(false);
                    pendingScreen = menu;
                    break;
                }
                default:
                    break;
            }

            if (pendingScreen != null) {
                Actor.instance.setActiveScreen(pendingScreen);
                return;
            }
        } else {
            int value = view.getSelectedValue();
            Actor parent = Actor.instance.parentMenu;

            switch (value) {
                // -103 and -102 reload the string table from resourceNames[2] or [1] before the
                // credits screen is built, so that screen reads the new strings; -101 keeps the
                // current table.
                case -103:
                    ResourceLoader.unloadStrings();
                    ResourceLoader.loadStrings(Actor.resourceNames[2]);
                    pendingScreen = createCredits();
                    break;
                case -102:
                    ResourceLoader.unloadStrings();
                    ResourceLoader.loadStrings(Actor.resourceNames[1]);
                    pendingScreen = createCredits();
                    break;
                case -101:
                    pendingScreen = createCredits();
                    break;
                // 3 and 4 switch sound and music on or off together, then move to the loading
                // screen.
                case 3:
                    trackElapsed(true);
                    parent.soundEnabled = 1;
                    parent.musicEnabled = 1;
                    GameScreen.muteSound(false);
                    GameScreen.muteMusic(false);
                    pendingScreen = createLoading();
                    trackElapsed(false);
                    break;
                case 4:
                    trackElapsed(true);
                    parent.soundEnabled = 0;
                    parent.musicEnabled = 0;
                    GameScreen.muteSound(true);
                    GameScreen.muteMusic(true);
                    pendingScreen = createLoading();
                    trackElapsed(false);
                    break;
                case 6:
                    pendingScreen = createIntro();
                    break;
                case 7:
                // Builds the option selector with rows 22 and 23. Rotation is clamped first, so
                // the shown value lies within the 0..2 range the two flags assume.
                case 8: {
                    trackElapsed(true);
                    Actor options = Actor.instance.parentMenu;
                    if (options.rotation > 2) {
                        options.rotation = 2;
                    }
                    MenuScreen2 selector = new MenuScreen2(true);
                    selector.view = new Actor(20, 50, 108, 93, 9, true);
                    selector.view.addNumber(21, 3, 17);
                    selector.view.addSprite(24, 0, 33);
                    selector.view.adjustTickPeriod(5);
                    selector.view.addNumber(22, 3, 20);
                    selector.view.addOption(22, xOptionIcons[options.rotation], 20, options.rotation != 0, options.rotation != 2);
                    selector.view.addNumber(23, 3, 20);
                    selector.view.addOption(23, yOptionIcons[options.level], 20, options.level != 0, options.level != 2);
                    selector.view.adjustScroll();
                    selector.view.addIconBar(181, 183, true, false);
                    selector.next = this;
                    trackElapsed(false);
                    pendingScreen = selector;
                    break;
                }
                case 9: {
                    trackElapsed(true);
                    Actor progressOwner = Actor.instance.parentMenu;
                    // Seven fixed rows, plus extraRowCount more.
                    int rows = 7 + progressOwner.extraRowCount();
                    MenuScreen2 selector = new MenuScreen2(true);
                    selector.view = new Actor(20, 50, 108, 93, rows, true);
                    selector.view.addNumber(71, 2, 20);
                    selector.view.adjustTickPeriod(5);
                    // Each %i becomes the one-based stage, e.g. stage 0 shows 1.
                    String hint = Widget2.replaceAll(ResourceLoader.getString(72), "%i", progressOwner.stage + 1);
                    selector.view.addLine(hint, 3, 20);
                    selector.view.addNumber(73, 3, 20);
                    // Row 74 appears only when record 72 exists; row 75 is always added.
                    if (ResourceLoader.hasRecord(72)) {
                        selector.view.addSprite(74, 0, 40);
                    }
                    selector.view.addSprite(75, 0, 40);
                    selector.view.addIcons(181, 183);
                    selector.next = this;
                    trackElapsed(false);
                    pendingScreen = selector;
                    break;
                }
                case 10:
                    pendingScreen = createOptionsMenu(this);
                    break;
                // Sound row 33 next to mode row 35, whose frame follows modeIndex; case 195 builds
                // the same layout with music row 34 instead.
                case 12: {
                    trackElapsed(true);
                    int timer = Actor.instance.attackTimer;
                    Actor settings = Actor.instance.parentMenu;

                    MenuScreen2 selector = new MenuScreen2(true);
                    selector.view = new Actor(20, 50, 108, 93, 5, true);

                    selector.view.addNumber(32, 2, 17);

                    selector.view.adjustTickPeriod(GameScreen.getHeightOf(2));
                    selector.view.addSprite(33, toggleFrames[settings.soundEnabled], 17);
                    selector.view.addSprite(35, modeFrames[settings.modeIndex], 17);
                    selector.view.adjustScroll();
                    selector.view.addIcons(181, 183);

                    selector.next = this;

                    trackElapsed(false);
                    pendingScreen = selector;
                    break;
                }
                case 13:
                    pendingScreen = createSettingsMenu(this);
                    break;
                case 14:
                    pendingScreen = createInfoMenu(this);
                    break;
                // Starts a PlayScreen with the rotation and level chosen on rows 22 and 23, after
                // unpausing and stopping all sounds.
                case 24:
                    trackElapsed(true);
                    Actor.paused = false;
                    GameScreen.stopAll();
                    Actor.setScene(0);
                    GameScreen.stopChannel(0);
                    pendingScreen = new PlayScreen(parent.rotation, parent.level);
                    Actor.instance.inGame = true;
                    trackElapsed(false);
                    break;
                case 33: {
                    // ignore toggles repeated within 300 ms
                    if (lastKeyTime != 0L) {
                        // lastKeyTime is updated even when a press is ignored, so repeated presses
                        // keep being suppressed until a 300 ms gap; e.g. presses at 0, 200 and 450
                        // ms toggle only at 0, since each gap is under 300.
                        long elapsed = System.currentTimeMillis() - lastKeyTime;
                        lastKeyTime = System.currentTimeMillis();
                        if (elapsed < 300) {
                            return;
                        }
                    } else {
                        lastKeyTime = System.currentTimeMillis();
                    }
                    parent.soundEnabled = 1 - parent.soundEnabled;
                    this.view.getSelectedItem().setFrame(toggleFrames[parent.soundEnabled]);
                    GameScreen.muteSound(parent.soundEnabled == 0);
                    break;
                }
                case 34: {
                    if (lastKeyTime != 0L) {
                        long elapsed = System.currentTimeMillis() - lastKeyTime;
                        lastKeyTime = System.currentTimeMillis();
                        if (elapsed < 300) {
                            return;
                        }
                    } else {
                        lastKeyTime = System.currentTimeMillis();
                    }
                    parent.musicEnabled = 1 - parent.musicEnabled;
                    this.view.getSelectedItem().setFrame(toggleFrames[parent.musicEnabled]);
                    GameScreen.muteMusic(parent.musicEnabled == 0);
                    break;
                }
                case 35: {
                    if (lastKeyTime != 0L) {
                        long elapsed = System.currentTimeMillis() - lastKeyTime;
                        lastKeyTime = System.currentTimeMillis();
                        if (elapsed < 300) {
                            return;
                        }
                    } else {
                        lastKeyTime = System.currentTimeMillis();
                    }
                    // Mode alternates between 0 and 1 and is persisted with saveState.
                    parent.modeIndex = (parent.modeIndex + 1) % 2;
                    this.view.getSelectedItem().setFrame(modeFrames[parent.modeIndex]);
                    parent.saveState();
                    break;
                }
                // Builds a confirm screen with 50 preselected; choosing 49 erases record 72 and
                // resets progress, while 50 only returns.
                case 36: {
                    trackElapsed(true);
                    MenuScreen2 confirm = new MenuScreen2(true);
                    confirm.view = new Actor(20, 50, 108, 93, 6, true);
                    confirm.view.addNumber(37, 2, 17);
                    confirm.view.adjustTickPeriod(5);
                    confirm.view.addText(ResourceLoader.getString(38), 1, -1, 17);
                    confirm.view.adjustTickPeriod(GameScreen.getHeightOf(1));
                    confirm.view.addSprite(49, 0, 17);
                    confirm.view.addSprite(50, 0, 17);
                    confirm.view.selectItemByValue(50);
                    confirm.view.addIcons(181, 183);
                    confirm.view.adjustScroll();
                    confirm.next = this;
                    trackElapsed(false);
                    pendingScreen = confirm;
                    break;
                }
                // 45 and 199 close the menu, then return to the parent like 48.
                case 45:
                case 199:
                    Actor.instance.closeMenu();
                    // falls through
                case 48:
                    pendingScreen = this.next;
                    break;
                // 46 and 74 unpause and stop sounds without choosing a new screen; 74 also
                // switches to scene 0.
                case 46:
                    trackElapsed(true);
                    Actor.paused = false;
                    GameScreen.stopAll();
                    trackElapsed(false);
                    break;
                case 47:
                    pendingScreen = this.next;
                    break;
                // Erases saved record 72 and resets progress before returning like 50.
                case 49:
                    ResourceLoader.saveRecord(72, null);
                    parent.resetProgress();
                    // falls through
                case 50:
                    pendingScreen = this.next;
                    break;
                case 55:
                case 77:
                    pendingScreen = this.next;
                    break;
                case 74:
                    Actor.paused = false;
                    trackElapsed(true);
                    GameScreen.stopAll();
                    Actor.setScene(0);
                    trackElapsed(false);
                    break;
                // Opens the DemoLink property URL.
                case 193:
                    openDemoLink();
                    break;
                case 194:
                    // Returns to the parent if there is one; otherwise resets the counters below
                    // and starts play with rotation 0 and level 1.
                    GameScreen.stopChannel(0);
                    pendingScreen = this.next;
                    if (pendingScreen == null) {
                        // no screen to return to: start a fresh game
                        Actor fresh = Actor.instance.parentMenu;
                        GameScreen.stopChannel(0);
                        Session.counter = 0;
                        Actor.instance.inGame = false;
                        fresh.progress = 0;
                        fresh.stage = 0;
                        fresh.rotation = 0;
                        pendingScreen = new PlayScreen(fresh.rotation, 1);
                    }
                    break;
                case 195: {
                    trackElapsed(true);
                    int timer = Actor.instance.attackTimer;
                    Actor settings = Actor.instance.parentMenu;

                    MenuScreen2 selector = new MenuScreen2(true);
                    selector.view = new Actor(20, 50, 108, 93, 5, true);

                    selector.view.addNumber(32, 2, 17);

                    selector.view.adjustTickPeriod(GameScreen.getHeightOf(2));
                    selector.view.addSprite(33, toggleFrames[settings.soundEnabled], 17);
                    selector.view.addSprite(34, toggleFrames[settings.musicEnabled], 17);
                    selector.view.adjustScroll();
                    selector.view.addIcons(181, 183);

                    selector.next = this;

                    trackElapsed(false);
                    pendingScreen = selector;
                    break;
                }
                case 196:
                    pendingScreen = createPlayMenu(this);
                    break;
                case 197:
                    pendingScreen = createInfoMenu(this);
                    break;
                case 198:
                    openDemoLink();
                    break;
                default:
                    break;
            }

            if (pendingScreen != null) {
                Actor.instance.setActiveScreen(pendingScreen);
                return;
            }
        }
    }


    /**
     * Builds title 39, wrapped string 42 and rows 45 and 48, with 48 preselected; 45 closes the
     * menu before returning to parentScreen, and 48 only returns.
     */
    private static MenuScreen2 createInfoMenu(Widget2 parentScreen) {
        trackElapsed(true);
        MenuScreen2 menu = new MenuScreen2(true);
        menu.view = new Actor(20, 50, 108, 93, 6, true);
        menu.view.addNumber(39, 2, 17);
        menu.view.adjustTickPeriod(5);
        menu.view.addText(ResourceLoader.getString(42), 1, -1, 17);
        menu.view.adjustTickPeriod(GameScreen.getHeightOf(1));
        menu.view.addSprite(45, 0, 17);
        menu.view.addSprite(48, 0, 17);
        menu.view.selectItemByValue(48);
        menu.view.addIcons(181, 183);
        menu.view.adjustScroll();
        menu.next = parentScreen;
        trackElapsed(false);
        return menu;
    }

    /**
     * Pauses the game and builds a four-row screen of values 8, 12, 13 and 14. It has no parent,
     * so back opens the info menu. Unlike the other factories, it is not timed with trackElapsed.
     */
    public static MenuScreen2 createIntro() {
        int timer = Actor.instance.attackTimer;
        Actor.paused = true;
        MenuScreen2 menu = new MenuScreen2(true);
        menu.view = new Actor(20, 50, 108, 93, 6, true);
        menu.view.addSprite(8, 0, 20);
        menu.view.addSprite(12, 0, 20);
        menu.view.addSprite(13, 0, 20);
        menu.view.addSprite(14, 0, 20);
        menu.view.addIcons(181, 182);
        return menu;
    }

    /**
     * Builds the screen whose rows 3 and 4 set sound on or off and then open loading. demoMode is
     * set after construction, so back on this screen closes the menu instead of opening the info
     * menu.
     */
    private static MenuScreen2 createCredits() {
        trackElapsed(true);
        Actor.active = true;

        MenuScreen2 menu = new MenuScreen2(false);
        demoMode = true;
        menu.view = new Actor(1, 5, true);

        menu.view.addText(ResourceLoader.getString(2), 3, 3, 17);
        menu.view.addSprite(3, 0, 17);
        menu.view.addSprite(4, 0, 17);
        menu.view.addIcons(181, 182);
        trackElapsed(false);

        return menu;
    }

    /**
     * Adds one text row per Actor.descriptions entry, using the sizes entry at the same index, so
     * sizes must be at least as long as descriptions.
     */
    public static MenuScreen2 createTutorial() {
        trackElapsed(true);
        MenuScreen2 menu = new MenuScreen2(false);
        helpMode = true;

        menu.view = new Actor(222, 5, true);

        for (int i = 0; i < Actor.descriptions.length; i++)
            menu.view.addTextItem(Actor.descriptions[i], Actor.sizes[i], 0, 17);

        menu.view.addIcons(181, -1);
        trackElapsed(false);
        return menu;
    }

    /**
     * The static flags are cleared here, so only a factory that sets one after new keeps it; e.g.
     * cheatActive from createPlayMenu is cleared again when any later screen is built.
     */
    private MenuScreen2(boolean fromMain) {
        demoMode = false;
        helpMode = false;
        this.fromMain = fromMain;
        this.priority = 70;
        GameScreen.dropSound(54);
        GameScreen.dropSound(45);
        GameScreen.dropSound(46);
        GameScreen.dropSound(232);
        cheatActive = false;
    }

    /**
     * Wraps a new IntroScreen in a Cooldown for id 457 with threshold 3000 and background 0; that
     * IntroScreen then opens createIntro on its first update.
     */
    private static Cooldown createLoading() {
        trackElapsed(true);
        Actor.active = true;
        GameScreen.dropSound(457);
        trackElapsed(false);
        return new Cooldown(457).setThreshold(3000).setBackground(0).attach(new IntroScreen());
    }

    /**
     * Closes the menu only when openUrl reports success; any exception is swallowed and the menu
     * stays open.
     */
    private static void openDemoLink() {
        try {
            String url = Actor.getProperty("DemoLink");
            if (Actor.openUrl(url)) Actor.instance.closeMenu();
        } catch (Exception ignored) {
        }
    }

    /**
     * Page 69 of the panel ring; setting cheatActive lets update poll the code entry while this is
     * the latest screen built.
     */
    private static MenuScreen2 createPlayMenu(Widget2 parentScreen) {
        trackElapsed(true);
        MenuScreen2 menu = new MenuScreen2(false);
        cheatActive = true;
        menu.view = buildPanel(69, 70, 64, 58, false);
        menu.next = parentScreen;
        trackElapsed(false);
        return menu;
    }

    private static MenuScreen2 createSettingsMenu(Widget2 parentScreen) {
        trackElapsed(true);
        MenuScreen2 menu = new MenuScreen2(false);
        menu.view = buildPanel(58, 59, 69, 60, false);
        menu.next = parentScreen;
        trackElapsed(false);
        return menu;
    }

    /**
     * Runs once per tick: it makes text blink while row 22 or 23 is selected, polls the code
     * entry, moves the shared strip counters and advances the slot animations.
     */
    public final void update() {
        int selected = this.view.getSelectedValue();
        TextSprite.blinkOn = selected == 22 || selected == 23;

        // Polled only while cheatActive is set; a match switches debugMode on.
        if (cheatActive && Actor.isCodeEntered(26705920)) {
            System.out.println("Cheat Available");
            Actor.debugMode = true;
        }

        // Grows idleTicks toward 156 by a step that shrinks by 3 per tick but not below 3, then
        // shrinks columnCount2 to 0 by 20 per tick. An overshoot is undone on the next tick:
        // idleTicks 150 with step 9 reaches 159, the step becomes 156 - 159 = -3, and the
        // following tick lands on 156.
        if (this.fromMain) {
            if (Actor.idleTicks != 156) {
                Actor.idleTicks += Actor.idleLimit;
                Actor.idleLimit -= 3;
                if (Actor.idleTicks < 156) {
                    if (Actor.idleLimit < 3) {
                        Actor.idleLimit = 3;
                    }
                } else {
                    Actor.idleLimit = 156 - Actor.idleTicks;
                }
            } else if (Actor.columnCount2 != 0) {
                Actor.columnCount2 -= 20;
                if (Actor.columnCount2 < 0) {
                    Actor.columnCount2 = 0;
                }
            }

            // occasionally start an animation in a free slot
            if (randomIndex(20) == 0) {
                // Only the first free slot (negative frame) is started, so at most one animation
                // begins per tick; when every slot is busy, nothing starts.
                for (int i = 0; i < Actor.animFrames.length; ++i) {
                    if (Actor.animFrames[i] < 0) {
                        Actor.animFrames[i] = randomIndex(6);
                        break;
                    }
                }
            }
        } else if (Actor.columnCount2 >= 187) {
            if (Actor.idleTicks != 0) {
                Actor.idleLimit += 3;
                Actor.idleTicks -= Actor.idleLimit;
                if (Actor.idleLimit > 30) {
                    Actor.idleLimit = 30;
                }

                if (Actor.idleTicks < 0) {
                    Actor.idleTicks = 0;
                    Actor.idleLimit = 30;
                }
            }
        } else {
            Actor.columnCount2 += 20;
            if (Actor.columnCount2 > 187) {
                Actor.columnCount2 = 187;
            }
        }

        // Each running slot advances its frame modulo 6 and its position by 5, and is freed past
        // 181; e.g. a slot starting at 0 is freed on its 37th tick, at 185.
        for (int i = 0; i < Actor.animFrames.length; ++i) {
            if (Actor.animFrames[i] >= 0) {
                Actor.animFrames[i] = (Actor.animFrames[i] + 1) % 6;
                Actor.slotFlags[i] += 5;
                if (Actor.slotFlags[i] > 181) {
                    Actor.animFrames[i] = -1;
                    Actor.slotFlags[i] = 0;
                }
            }
        }

        // Restarted on every tick while the condition holds.
        if (pendingFlush && !Actor.loaded) {
            GameScreen.startSound(0, true);
        }

    }

    /**
     * Nested calls share one span. The first start records the time, later starts are ignored, and
     * the first stop adds the whole span to Framework.pausedMillis. E.g. in case 3,
     * createLoading's start is ignored and its stop closes the span, so the outer stop adds
     * nothing.
     */
    private static void trackElapsed(boolean start) {
        // time spent building menus is added to the framework's paused time
        if (!start) {
            // Requiring a positive value makes a stop without an open span a no-op.
            if (menuTimer > 0L) {
                Framework.pausedMillis += System.currentTimeMillis() - menuTimer;
                menuTimer = 0L;
            }
        } else {
            if (menuTimer != 0L) {
                return;
            }

            menuTimer = System.currentTimeMillis();
        }

    }

    /**
     * Draws the background, the track filled to columnCount2 out of 187, the sprite positioned by
     * idleTicks, the highlight and rank grid, and the first three animation slots. The menu view
     * is drawn last so it sits on top.
     */
    public final void paint(GameScreen graphics) {
        drawBackground(graphics);
        drawTrack(graphics, 148, Actor.columnCount2, 187);
        graphics.drawSprite(45, Actor.idleTicks, 205, 40);
        Widget2.drawHighlight(graphics, 168, 2, 205);
        Widget2.drawItemGrid(graphics, 168, 2, 205, 7, Actor.ranks);
        for (int i = 0; i < 3; ++i) {
            if (Actor.animFrames[i] >= 0) {
                graphics.drawSprite(73 + Actor.animFrames[i], Actor.slotFlags[i], 205, 3);
            }
        }

        this.view.paint(graphics);
    }

    public final void reset() {
    }

    /**
     * Page 79 of the 79-86-93-100 ring; all three entries are present, so no rows are removed.
     */
    private MenuScreen2 createOptionsMenu(Widget2 next) {
        return createMenu(next, 79, 0, 1, 2, 100, 86);
    }
}
