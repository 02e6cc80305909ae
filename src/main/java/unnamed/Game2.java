/*
 * Runs the application's top level: start prepares save data and shared menu state and opens the
 * language screen, then the host's nextFrame, paint, key and pause callbacks are each forwarded to
 * the single currentScreen. setScreen swaps that screen and calls onExit on screens that are not
 * one of the four cached fields. Raw key codes are mapped to game key flags before screens see
 * them, and digit presses also build cheatCode for the cheat checks.
 */
package unnamed;

import vallevel.Framework;

public final class Game2 extends Screen {

    public static Game2 game;
    public static Keys currentScreen;
    public static int lastFrameTime;
    public static boolean cheatFound = false;
    public static long startClock;
    public Screens titleScreen;
    public Keys secondaryScreen;
    public Screens settingsScreen;
    public Keys level;
    public SaveData saveData;
    public boolean inGame;
    public int frameDelta;
    public static int barLevel;
    public static int barSpeed;
    public static int panelY;
    public static int[] sparkPositions = new int[3];
    public static int[] sparkFrames = new int[3];
    public static int tickCounter;
    public static int[] backdropTiles;
    public static boolean cheatEnabled = false;
    public static boolean demoStarted = false;
    private static int keyRepeatCount = 0;
    public static boolean keysEnabled = false;
    public static int splashFrames;
    public static boolean frozen = false;
    public static boolean screenChanged = false;
    public static int cheatCode;
    public static boolean ready = false;

    public final void start() {
        String cheatProperty = Framework.instance.getAppProperty("glu-cheat");
        cheatEnabled = false;
        // Cheats are enabled only when the named application property is exactly the string true.
        if (cheatProperty != null && cheatProperty.equals("true")) {
            cheatEnabled = true;
        }

        this.inGame = true;
        this.frameDelta = 0;
        // saveData is created before game is set and before load runs, so code reading
        // Game2.game.saveData, such as BarItem, relies on start having finished.
        this.saveData = new SaveData();
        game = this;
        game.eventsPerFrame = Integer.MAX_VALUE;
        startClock = Keys.randomBelow(16777215);
        resetGameState();
        this.saveData.load();
        Resources.setMusicOn(true);
        Resources.setSoundOn(true);
        game.setScreen(Screens.createLanguageScreen());
        // ready is set only after the first screen is in place.
        ready = true;
    }

    public final int nextFrame(int time) {
        screenChanged = false;
        // While keys are enabled and sound channel 0 is not playing, keyRepeatCount counts 1 to 6
        // and then wraps back to 1.
        if (keysEnabled && !Resources.isPlaying(0)) {
            if (keyRepeatCount > 5) {
                keyRepeatCount = 0;
            }

            ++keyRepeatCount;
        }

        if (currentScreen != null && currentScreen.timeout != 0) {
            // timeout is the minimum gap between ticks, and a zero timeout never ticks. Returns 0
            // when a tick ran and 20 otherwise.
            if (time >= lastFrameTime + currentScreen.timeout) {
                // frameDelta holds the time since the previous tick, which can exceed the timeout
                // when ticks arrive late.
                this.frameDelta = time - lastFrameTime;
                lastFrameTime = time;
                currentScreen.update();
                return 0;
            } else {
                return 20;
            }
        } else {
            return 20;
        }
    }

    public final void onPress(int key) {
        // digits are collected as hex nibbles for cheat codes
        if (key >= 48 && key <= 57) {
            // Pressing 1, 2, 3 leaves 0x123 in the low 12 bits; older digits shift up and out of
            // the masks the cheat checks use.
            cheatCode = cheatCode << 4 | key - 48;
        }

        if (currentScreen != null) {
            // A handler that calls setScreen sets screenChanged, so the remaining steps skip this
            // press instead of delivering it to the new screen; the flag is cleared at the next
            // nextFrame.
            if (!screenChanged) {
                Keys.currentKey = mapKey(key);
            }

            if (!screenChanged) {
                currentScreen.onKeyPressed(Keys.currentKey);
            }

            if (!screenChanged) {
                currentScreen.startPlayerAction(Keys.currentKey);
            }
        }

    }

    public final void onRelease(int key) {
        if (currentScreen != null) {
            Keys.currentKey = mapKey(key);
            currentScreen.onKeyReleased(Keys.currentKey);
        }

        // currentKey is cleared after every release, even when there is no screen.
        Keys.currentKey = 0;
    }

    public static void setSplashFrames(int frames) {
        // A zero or negative count falls back to 10 frames.
        splashFrames = frames > 0 ? frames : 10;
    }

    public final void paint(Graphics g) {
        if (splashFrames > 0) {
            g.setClip(0, 0, 240, 320);
            g.backColor = 673023;
            g.paintMode = 1;
            g.fillRect(0, 0, 240, 320);
            g.selectFont(2);
            // Anchor 33 (horizontal centre, bottom) puts the text just above the screen centre.
            g.drawText(RecordStore.getString(114), 120, 160, 33);
            --splashFrames;
        } else {
            g.palette = 0;
            g.backColor = 255;
            g.paintMode = 1;
            g.fillRect(0, 0, 240, 320);
            if (currentScreen != null) {
                currentScreen.draw(g);
            }

        }
    }

    private boolean isTransientScreen(Keys screen) {
        // Any screen not held in one of the four cached fields counts as transient and gets onExit
        // when it is left.
        if (screen != this.titleScreen && screen != this.secondaryScreen && screen != this.settingsScreen && screen != this.level) {
            return true;
        } else {
            return false;
        }
    }

    private static void resetGameState() {
        barLevel = 0;
        barSpeed = 30;
        panelY = 177;

        for (int i = 0; i < sparkFrames.length; ++i) {
            sparkFrames[i] = -1;
            sparkPositions[i] = 0;
        }

        // Produces 31, 31, 30, 29, 30, 28, 30, 29, 30, 28, 30, 29, 30, 28: two columns of seven
        // rows for the 240x320 menu backdrop.
        backdropTiles = new int[14];
        backdropTiles[1] = backdropTiles[0] = 31;

        for (int i = 1; i < 7; ++i) {
            backdropTiles[2 * i] = 30;
            backdropTiles[2 * i + 1] = (i & 1) != 0 ? 29 : 28;
        }

    }

    public final void goBack() {
        if (this.saveData != null) {
            this.saveData.save();
        }

        exitGame();
    }

    public final void onPause() {
        frozen = true;
        if (currentScreen != null) {
            currentScreen.onPause();
        }

    }

    public final void onResume() {
        frozen = false;
        if (currentScreen != null) {
            currentScreen.onResume();
        }

    }

    public final void setScreen(Keys screen) {
        // screenChanged is set even when the screen is unchanged, so the rest of the current key
        // press is still dropped.
        screenChanged = true;
        if (currentScreen != screen) {
            if (currentScreen != null) {
                // The old screen's pending next screen is disposed unless it is the incoming screen
                // or a cached one. The link is cleared either way.
                if (currentScreen.nextScreen != null && currentScreen.nextScreen != screen && this.isTransientScreen(currentScreen.nextScreen)) {
                    currentScreen.nextScreen.onExit();
                }

                currentScreen.nextScreen = null;
                if (this.isTransientScreen(currentScreen)) {
                    currentScreen.onExit();
                }
            }

            currentScreen = screen;
        }

    }

    public final void readResource(byte[] buffer, int offset, int length, int resourceId) {
        byte[] data;
        if ((data = RecordStore.readRecord(resourceId)) != null) {
            // At most length bytes are copied, fewer if the record is shorter; a missing record
            // leaves the buffer unchanged.
            System.arraycopy(data, 0, buffer, offset, length > data.length ? data.length : length);
        }

    }

    // maps device key codes to game key flags
    private static int mapKey(int key) {
        int mapped = 0;
        // Later checks override earlier ones: key 6 or -6 first becomes 16 and ends as 32, and
        // digits 1, 3 and 9 become 128, 256 and 512 instead of keeping their code.
        if (key >= 48 && key <= 57 || key == 35 || key == 42) {
            mapped = key;
        }

        // Digits 2, 8, 4 and 6 and codes -1 to -4 give the direction flags 4, 8, 1 and 2.
        if (key == 50 || key == -1) {
            mapped = 4;
        }

        if (key == 56 || key == -2) {
            mapped = 8;
        }

        if (key == 52 || key == -3) {
            mapped = 1;
        }

        if (key == 54 || key == -4) {
            mapped = 2;
        }

        if (key == 49) {
            mapped = 128;
        }

        if (key == 51) {
            mapped = 256;
        }

        if (key == 57) {
            mapped = 512;
        }

        if (key == 53 || key == -5 || key == -6 || key == 6) {
            mapped = 16;
        }

        if (key == -7 || key == 7) {
            mapped = 64;
        }

        if (key == -6 || key == 6) {
            mapped = 32;
        }

        // Keys that match nothing come back unchanged, as do the digits 0 and 7, # and *.
        return mapped != 0 ? mapped : key;
    }

    public final boolean paintPauseScreen(Graphics g) {
        // The method always returns true.
        if (g != null) {
            g.setClip(0, 0, 240, 320);
            g.backColor = 673023;
            g.paintMode = 1;
            g.fillRect(0, 0, 240, 320);
            g.selectFont(2);
            // Anchors 33 and 17 put the two lines just above and just below y 160 with a 2-pixel
            // gap between them.
            g.drawText(RecordStore.getString(190), 120, 159, 33);
            g.drawText(RecordStore.getString(191), 120, 161, 17);
        }

        return true;
    }

    public static boolean checkCheatShort(int code) {
        if (!cheatEnabled) {
            return false;
        } else if ((cheatCode & 0xfff) == code) {
            cheatCode = -1;
            return true;
        } else {
            return false;
        }
    }

    public static boolean checkCheatLong(int code) {
        if (!cheatEnabled) {
            return false;
        } else if ((cheatCode & 268435455) == code) {
            cheatCode = -1;
            return true;
        } else {
            return false;
        }
    }

    public final boolean isResumeKey(int key) {
        // Key 42 is the star key code.
        if (key == 42) {
            return true;
        } else {
            return false;
        }
    }

    static {
        currentScreen = null;
    }
}
