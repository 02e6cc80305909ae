package unnamed;

import vallevel.Framework;

public final class GameCanvas extends GameEngine {

    public static GameCanvas instance;
    public static Painter currentScreen;
    public static int lastFrameTime;
    public static boolean cheatTriggered = false;
    public static long startTime;
    public MenuScreen mainMenu;
    public Screen secondaryScreen;
    public MenuScreen backScreen;
    public Painter tempScreen;
    public SaveData gameState;
    public boolean inGame;
    public int frameDelta;
    public static int slideOffset;
    public static int slideSpeed;
    public static int panelOffset;
    public static int[] particlePositions = new int[3];
    public static int[] particleFrames = new int[3];
    public static int tickCounter;
    public static int[] heightTable;
    public static boolean cheatEnabled = false;
    public static boolean exitRequested = false;
    private static int keyRepeatCount = 0;
    public static boolean keysEnabled = false;
    public static int splashFrames;
    public static boolean paused = false;
    public static boolean screenChanged = false;
    public static int cheatCode;

    public final void init() {
        String cheatProperty = Framework.instance.getAppProperty("glu-cheat");
        cheatEnabled = false;
        // Cheats turn on only when the property is exactly "true"; a missing property leaves them
        // off.
        if (cheatProperty != null && cheatProperty.equals("true")) {
            cheatEnabled = true;
        }

        this.inGame = true;
        this.frameDelta = 0;
        this.gameState = new SaveData();
        instance = this;
        instance.nextTick = Integer.MAX_VALUE;
        startTime = Painter.randomBelow(16777215);
        // Reset runs before load. The splash screen is set last, once the saved state exists for
        // the menus that read it.
        resetGameState();
        this.gameState.load();
        SoundManager.setMusicEnabled(true);
        SoundManager.setSfxEnabled(true);
        instance.setScreen(MenuScreen.createSplashScreen());
    }

    public final int nextFrame(int time) {
        // Cleared each frame; setScreen raises it again.
        screenChanged = false;
        if (keysEnabled && !SoundManager.isPlaying(0)) {
            // The counter cycles 1..6 while keys are enabled and sound 0 is not playing.
            if (keyRepeatCount > 5) {
                keyRepeatCount = 0;
            }

            ++keyRepeatCount;
        }

        if (currentScreen != null && currentScreen.alpha != 0) {
            // alpha is the minimum gap between ticks, and a zero alpha never ticks. Returns 0 when
            // a tick ran and 20 otherwise.
            if (time >= lastFrameTime + currentScreen.alpha) {
                this.frameDelta = time - lastFrameTime;
                lastFrameTime = time;
                currentScreen.reset();
                return 0;
            } else {
                return 20;
            }
        } else {
            return 20;
        }
    }

    public final void keyPressed(int key) {
        // digits are collected as hex nibbles for cheat codes
        if (key >= 48 && key <= 57) {
            // Example: typing 1, 2, 3 leaves 0x123 in the low bits. Older digits shift out past 32
            // bits.
            cheatCode = cheatCode << 4 | key - 48;
        }

        if (currentScreen != null) {
            // setScreen raises screenChanged, so once a handler switches screens the later steps
            // skip this press rather than passing it to the new screen.
            if (!screenChanged) {
                Painter.tickCount = mapKey(key);
            }

            if (!screenChanged) {
                currentScreen.setSize(Painter.tickCount);
            }

            if (!screenChanged) {
                currentScreen.setAlpha(Painter.tickCount);
            }
        }

    }

    public final void keyReleased(int key) {
        if (currentScreen != null) {
            Painter.tickCount = mapKey(key);
            currentScreen.setSpeed(Painter.tickCount);
        }

        Painter.tickCount = 0;
    }

    public static void setFrameDelay(int frames) {
        // Zero or a negative count gives the default of 10 frames.
        splashFrames = frames > 0 ? frames : 10;
    }

    public final void paint(GameGraphics g) {
        // The splash counts down one frame per paint.
        if (splashFrames > 0) {
            g.setClip(0, 0, 208, 208);
            g.color = 673023;
            g.blendMode = 1;
            g.fillRect(0, 0, 208, 208);
            g.setAnchor(2);
            g.drawString(Strings.get(114), 104, 104, 33);
            --splashFrames;
        } else {
            g.transparency = 0;
            g.color = 255;
            g.blendMode = 1;
            g.fillRect(0, 0, g.getWidth(), g.getHeight());
            if (currentScreen != null) {
                currentScreen.paint(g);
            }

        }
    }

    private boolean isTransientScreen(Painter screen) {
        // The four cached screens are never disposed by setScreen.
        if (screen != this.mainMenu && screen != this.secondaryScreen && screen != this.backScreen && screen != this.tempScreen) {
            return true;
        } else {
            return false;
        }
    }

    private static void resetGameState() {
        slideOffset = 0;
        slideSpeed = 30;
        panelOffset = 177;

        for (int i = 0; i < particleFrames.length; ++i) {
            // -1 marks a free particle slot.
            particleFrames[i] = -1;
            particlePositions[i] = 0;
        }

        // Produces 31, 31, 30, 29, 30, 28, 30, 29, 30, 28, 30, 29.
        heightTable = new int[12];
        heightTable[1] = heightTable[0] = 31;

        for (int i = 1; i < 6; ++i) {
            heightTable[2 * i] = 30;
            heightTable[2 * i + 1] = (i & 1) != 0 ? 29 : 28;
        }

    }

    public final void stopGame() {
        if (this.gameState != null) {
            this.gameState.save();
        }

        flushState();
    }

    public final void pause() {
        paused = true;
        if (currentScreen != null) {
            currentScreen.update();
        }

    }

    public final void resume() {
        paused = false;
        if (currentScreen != null) {
            currentScreen.tick();
        }

    }

    public final void setScreen(Painter screen) {
        screenChanged = true;
        // Setting the current screen again changes nothing except screenChanged.
        if (currentScreen != screen) {
            if (currentScreen != null) {
                // The old parent is disposed unless it is the incoming screen or a cached one. The
                // link is cleared either way.
                if (currentScreen.parent != null && currentScreen.parent != screen && this.isTransientScreen(currentScreen.parent)) {
                    currentScreen.parent.dispose();
                }

                currentScreen.parent = null;
                if (this.isTransientScreen(currentScreen)) {
                    currentScreen.dispose();
                }
            }

            currentScreen = screen;
        }

    }

    public final void readResource(byte[] buffer, int offset, int length, int resourceId) {
        byte[] data;
        if ((data = Resources.loadResource(resourceId)) != null) {
            // Copies at most length bytes, fewer when the resource is shorter. A null resource
            // leaves the buffer untouched.
            System.arraycopy(data, 0, buffer, offset, length > data.length ? data.length : length);
        }

    }

    // maps device key codes to game key flags
    private static int mapKey(int key) {
        // Later checks win, so -6 and 6 first become 16 and then 32. Keys with no mapping are
        // returned unchanged.
        int mapped = 0;
        if (key >= 48 && key <= 57 || key == 35 || key == 42) {
            mapped = key;
        }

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
            mapped = '\u0080';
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

        return mapped != 0 ? mapped : key;
    }

    public final boolean paintExit(GameGraphics g) {
        // Errors while stopping the level are ignored so the exit screen still draws. The method
        // always returns true.
        try {
            if (Level.current() != null) {
                Level.current().stop();
            }
        } catch (Exception e) {
        }

        if (g != null) {
            g.setClip(0, 0, 208, 208);
            g.color = 673023;
            g.blendMode = 1;
            g.fillRect(0, 0, 208, 208);
            g.setAnchor(2);
            g.drawString(Strings.get(190), 104, 103, 33);
            g.drawString(Strings.get(191), 104, 105, 17);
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

    public final boolean isStarKey(int key) {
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
