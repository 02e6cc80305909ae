/*
 * Runs one round on a 28 by 46 board where only cells whose column and row share parity are used.
 * The constructor builds the board through initBoard, which lays diagonal marks and pieces
 * according to a level table, and a continued round then overlays the state stored in record 105.
 * Each update counts down the clock, glides the view toward the current shooter, wakes pieces so
 * they land and clear their partner cells, and hands control to pause, message, shot, level-end or
 * game-over screens as counters cross thresholds. saveGame and loadGame share one field order, so
 * a field added to one must go into the other at the same place.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Extends Keys, whose key tests and randomBelow, abs, min and max it calls without qualification.
 */
final public class GameScreen extends Keys {

    /**
     * Each flag, when set, makes update show the level-end screen once and clear it. Only one flag
     * is handled per update, in the order sound, music, effect, redraw, refresh.
     */
    public boolean pendingRedraw, pendingRefresh;

    /**
     * Static, so it outlives a single screen. It is saved, loaded and drawn, and update acts on it
     * when it reaches 30; initBoard reads settings.lastScore instead.
     */
    public static int level;
    public SaveData settings;
    public int cursorX, cursorY, targetX, targetY;
    public int offsetX, offsetY, maxX, maxY, cooldown;
    public long startTime;

    public int width, height;
    /**
     * Indexed [column][row]. Values seen here: 0 is empty, 15 is a diagonal mark, -10 to -1 are
     * piece anchors, -11 is a partner cell of a placed piece, and -13 is a partner cell whose
     * piece has landed.
     */
    public int cellState[][];
    /**
     * Holds a Pulse only at a piece's anchor cell; partner cells stay null.
     */
    public Pulse cells[][];
    public int cellTimers[][];

    /**
     * 0 lets onKeyPressed aim and fire; update looks for 1 to end a shot.
     */
    public int phase;
    public int queueSize;
    public int currentIndex;
    /**
     * Static and rebuilt with five entries by each initBoard.
     */
    public static SmoothCursor shooters[];
    public int timeLeft, rank, landedCount, warnings;

    public boolean gameOverSent;
    public boolean pendingSound, pendingMusic, pendingEffect;
    public int strikes, hintX, hintY;
    public boolean firstShot, showIntro, showReplay;

    public int dropDelay;
    /**
     * Static. Update decrements it for every piece it wakes, so it can go below zero; only a
     * positive value lets pieces in the lower right wake early.
     */
    public static int bonusTurns;
    
    public GameScreen(boolean replay, int score, boolean intro) {
        showReplay = replay;
        settings = Game2.game.saveData;
        startTime = Game2.startClock;
        new Balloon(0);
        cooldown = 0;
        settings.lastScore = score;
        // Grows with score: 0 to 4 gives 2, 5 to 9 gives 3, 10 to 14 gives 4, and 15 or more gives
        // 5. initBoard uses it to deactivate the extra shooters and then sets it to 5.
        queueSize = score >= 15 ? 5 : 2 + score / 5;
        initBoard();
        // In milliseconds. For example, a score of 3 gives 150000, which draw shows as 150.
        timeLeft = 120000 + score * 10000;
        firstShot = true;
        showIntro = intro;
        landedCount = 0;
        rank = 0;
        warnings = 0;
        strikes = 0;
        pendingSound = false;
        gameOverSent = false;
        pendingMusic = false;
        pendingEffect = false;
        pendingRedraw = false;
        pendingRefresh = false;
        hintX = -1;
        hintY = -1;
        // Must follow initBoard, which creates the shooters. It jumps the view onto shooter 0
        // without gliding.
        resetSelection(currentIndex);
        bonusTurns = 0;
        // A board started without the intro is a continued one: it takes up what record 105 holds.
        if (!intro) {
            loadGame();
        }
    }

    public static boolean levelFor(int level) {
        if (level == 5 || level == 10 || level == 15) {
            return true;
        }
        return false;
    }

    /**
     * Every timer reset goes through here, so the restart value is set in one place.
     */
    private static int resetTimer() {
        return 0;
    }

    /**
     * Off-board coordinates are ignored, so the diagonal loops can run past the edges.
     */
    private void markCell(int i, int j) {
        if (i >= 0 && i < width && j >= 0 && j < height) {
            cellState[i][j] = 15;
        }
    }

    private boolean isMarked(int i, int j) {
        if (i >= 0 && i < width && j >= 0 && j < height) {
            if (cellState[i][j] == 15) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * An off-board cell counts as not empty, so a piece whose footprint crosses an edge is
     * refused.
     */
    private boolean isEmpty(int i, int j) {
        if (i >= 0 && i < width && j >= 0 && j < height && cellState[i][j] == 0) {
            return true;
        }
        return false;
    }

    /**
     * Writes nothing unless every required cell passes. Partner cells get -11, and only the anchor
     * gets a Pulse, built with kind 0, 1, 2, 2 or 4 for types 0 to 4.
     */
    private boolean tryPlacePiece(int pieceType, int x, int y) {
        switch (pieceType) {
            case 0:
                if (isEmpty(x, y)) {
                    // None of update's landing branches matches these three anchor values, so a
                    // type 0 piece clears no partner when it lands.
                    cellState[x][y] = -10 + randomBelow(3);
                    cells[x][y] = new Pulse(x, y, 0);
                    return true;
                }
                break;
            case 1:
                if (isEmpty(x, y) && isEmpty(x + 1, y - 1)) {
                    // These anchor values fall in update's -7 to -5 branch, which turns the upper
                    // right partner into -13 when the piece lands.
                    cellState[x][y] = -7 + randomBelow(3);
                    cellState[x + 1][y - 1] = -11;
                    cells[x][y] = new Pulse(x, y, 1);
                    return true;
                }
                break;
            case 2:
                if (isEmpty(x, y) && isEmpty(x - 1, y - 1)) {
                    // States -4 and -3 mark the kind that later clears its upper left neighbour.
                    cellState[x][y] = -4 + randomBelow(2);
                    cellState[x - 1][y - 1] = -11;
                    cells[x][y] = new Pulse(x, y, 2);
                    return true;
                }
                break;
            case 3:
                if (isEmpty(x, y) && isEmpty(x - 1, y - 1)) {
                    cellState[x][y] = -4 + randomBelow(2);
                    cellState[x - 1][y - 1] = -11;
                    cells[x][y] = new Pulse(x, y, 2);
                    return true;
                }
                break;
            case 4:
                // The centre piece needs three empty cells above it and diagonal marks two columns
                // to each side on its own row. It also writes -11 at (x, y - 3) without testing
                // that cell.
                if (isEmpty(x, y) && isEmpty(x - 1, y - 1) && isEmpty(x + 1, y - 1) && isEmpty(x, y - 2) && isMarked(x - 2, y) && isMarked(x + 2, y)) {
                    cellState[x][y] = -1;
                    cellState[x - 1][y - 1] = -11;
                    cellState[x + 1][y - 1] = -11;
                    cellState[x][y - 2] = -11;
                    cellState[x][y - 3] = -11;
                    cells[x][y] = new Pulse(x, y, 4);
                    return true;
                }
                break;
        }
        return false;
    }

    private void resetTimers() {
        // Only every other column of a row is used, alternating by row parity
        for (int j = 0; j < height; j++) {
            // Starting at j & 1 keeps i and j of the same parity, matching the cells the rest of
            // the class visits.
            for (int i = j & 1; i < width; i += 2) {
                cellTimers[i][j] = resetTimer();
            }
        }
    }

    private void initBoard() {
        // Counts piece visits in update, not frames, before the first piece may wake without being
        // active.
        dropDelay = 5+Keys.randomBelow(20);
        phase = 0;
        width = 28;
        height = 46;
        offsetX = 0;
        offsetY = 0;
        // Scroll limits for a 240 by 320 view with 10 units per column and 5 per row, e.g. (27 *
        // 10) - 240 = 30 and (45 * 5) - 320 = -95, which pins the view 95 above the board.
        maxX = (width - 1) * 5 * 2 - 240;
        maxY = (height - 1) * 5 - 320;

        cellState = new int[width][];
        cells = new Pulse[width][];
        cellTimers = new int[width][];
        for (int i = 0; i < width; i++) {
            cellState[i] = new int[height];
            cells[i] = new Pulse[height];
            cellTimers[i] = new int[height];
            for (int j = 0; j < height; j++) {
                cellState[i][j] = 0;
                cells[i][j] = null;
                cellTimers[i][j] = 0;
            }
        }
        // Mark diagonal lines across the board in both directions
        for (int offset = -height / 2 * 2; offset < width; offset += 8) {
            for (int j = 0; j < height; j++) {
                // Offsets run from -46 to 26 in steps of 8 and are even, so each on-board mark
                // lands on a used cell.
                markCell(offset + j, j);
            }
        }
        for (int offset = 2; offset < (width + height) / 2 * 2; offset += 8) {
            for (int j = 0; j < height; j++) {
                // Offsets 2 to 66 in steps of 8 draw the lines that fall to the left, again on
                // used cells only.
                markCell(offset - j, j);
            }
        }
        int w = width / 2 - 4;
        int h = height - 16;
        // This local shadows the static field. It is capped at 29 to pick the levelTable row.
        int level = settings.lastScore;
        if (level >= 30) {
            level = 29;
        }
        shooters = new SmoothCursor[5];
        int attempt;
        int pieceType = 4;
        int x;
        int y;
        attempt = 200;
        do {
            y = (height - 14) / 2 + randomBelow(14);
            // y spans 16 to 29 and x takes the parity of y. For example, y = 17 gives x = 11, 13,
            // 15 or 17.
            x = 10 + (y & 1) + 2 * randomBelow(w - 6);
        }
        while (--attempt > 0 && !tryPlacePiece(pieceType, x, y));
        // Every shooter starts at the centre piece's coordinates, even when that placement failed.
        // Those past the initial queue length are deactivated.
        for (int i = 0; i < 5; i++) {
            shooters[i] = new SmoothCursor(i, x, y);
            if (i >= queueSize) {
                shooters[i].deactivate();
            }
        }
        queueSize = 5;
        // Column 3 of the row gives how many type 3 pieces to place; columns 2, 1 and 0 follow for
        // types 2, 1 and 0.
        for (int j = 0; j < Pulse.levelTable[level][3]; j++) {
            pieceType = 3;
            attempt = 200;
            do {
                y = 8 + randomBelow(h);
                // y spans 8 to 37 and x starts at 4 or 5 by row parity, plus an even step of 0 to
                // 18.
                x = 4 + (y & 1) + 2 * randomBelow(w);
            }
            while (--attempt > 0 && !tryPlacePiece(pieceType, x, y));
        }
        for (int j = 0; j < Pulse.levelTable[level][2]; j++) {
            pieceType = 2;
            attempt = 200;
            do {
                y = 8 + randomBelow(h);
                x = 4 + (y & 1) + 2 * randomBelow(w);
            }
            while (--attempt > 0 && !tryPlacePiece(pieceType, x, y));
        }
        for (int j = 0; j < Pulse.levelTable[level][1]; j++) {
            pieceType = 1;
            attempt = 200;
            do {
                y = 8 + randomBelow(h);
                x = 4 + (y & 1) + 2 * randomBelow(w);
            }
            while (--attempt > 0 && !tryPlacePiece(pieceType, x, y));
        }
        for (int j = 0; j < Pulse.levelTable[level][0]; j++) {
            pieceType = 0;
            attempt = 200;
            do {
                y = 8 + randomBelow(h);
                x = 4 + (y & 1) + 2 * randomBelow(w);
            }
            while (--attempt > 0 && !tryPlacePiece(pieceType, x, y));
        }
        resetTimers();
    }

    /**
     * Writes the full round state to record 105; any failure is swallowed and nothing is
     * saved.
     */
    private void saveGame() {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                DataOutputStream dos = new DataOutputStream(baos);
                try {
                    // queueSize is already 5 here, so all five shooters are written.
                    for (int i = 0; i < queueSize; i++) {
                        shooters[i].write(dos);
                    }
                    dos.writeInt(cursorX);
                    dos.writeInt(cursorY);
                    dos.writeInt(targetX);
                    dos.writeInt(targetY);
                    dos.writeInt(level);
                    dos.writeBoolean(firstShot);
                    dos.writeInt(phase);
                    dos.writeInt(width);
                    dos.writeInt(height);
                    dos.writeInt(offsetX);
                    dos.writeInt(offsetY);
                    dos.writeInt(maxX);
                    dos.writeInt(maxY);
                    // These four counters are written as single bytes and read back with readByte,
                    // so they survive only within -128 to 127.
                    dos.writeByte(currentIndex);
                    dos.writeInt(timeLeft);
                    dos.writeInt(rank);
                    dos.writeByte(landedCount);
                    dos.writeByte(warnings);
                    dos.writeByte(strikes);
                    dos.writeInt(hintX);
                    dos.writeInt(hintY);
                    for (int i = 0; i < width; i++) {
                        for (int j = 0; j < height; j++) {
                            // Each cell is an int state, then a flag, then the Pulse's own data
                            // only when the flag is true.
                            dos.writeInt(cellState[i][j]);
                            if (cells[i][j] != null) {
                                dos.writeBoolean(true);
                                cells[i][j].save(dos);
                            } else {
                                dos.writeBoolean(false);
                            }
                        }
                    }
                    dos.flush();
                    RecordStore.writeRecord(105, baos.toByteArray(), null);
                }
                finally {
                    dos.close();
                }
            }
            finally {
                baos.close();
            }
        }
        catch (Exception exception) {
        }
    }

    /**
     * Reads record 105 in the order saveGame writes it; with no record the new board stays.
     */
    private void loadGame() {
        byte[] data = RecordStore.readRecord(105);
        if (data == null) {
            return;
        }
        try {
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
            // Each shooter is read as seven ints and a boolean, so SmoothCursor.write must produce
            // exactly that layout.
            for (int i = 0; i < queueSize; i++) {
                SmoothCursor shooter = shooters[i];
                shooter.selected = dis.readInt();
                shooter.x = dis.readInt();
                shooter.y = dis.readInt();
                shooter.targetX = dis.readInt();
                shooter.targetY = dis.readInt();
                shooter.rawX = dis.readInt();
                shooter.rawY = dis.readInt();
                shooter.active = dis.readBoolean();
            }
            cursorX = dis.readInt();
            cursorY = dis.readInt();
            targetX = dis.readInt();
            targetY = dis.readInt();
            level = dis.readInt();
            firstShot = dis.readBoolean();
            phase = dis.readInt();
            // width and height are read back, but the arrays stay as initBoard sized them.
            width = dis.readInt();
            height = dis.readInt();
            offsetX = dis.readInt();
            offsetY = dis.readInt();
            maxX = dis.readInt();
            maxY = dis.readInt();
            currentIndex = dis.readByte();
            timeLeft = dis.readInt();
            rank = dis.readInt();
            landedCount = dis.readByte();
            warnings = dis.readByte();
            strikes = dis.readByte();
            hintX = dis.readInt();
            hintY = dis.readInt();
            for (int i = 0; i < width; i++) {
                for (int j = 0; j < height; j++) {
                    cellState[i][j] = dis.readInt();
                    // A Pulse is rebuilt from the stream only where the flag is true.
                    cells[i][j] = dis.readBoolean() ? new Pulse(dis) : null;
                }
            }
        }
        catch (Exception exception) {
        }
    }

    public final void onPause() {
        Game2.game.setScreen(ScreenManager.createPauseScreen(this));
    }

    public final void onKeyPressed(int key) {
        // Pause works in any phase; every other key is ignored unless phase is 0.
        if (key == 32) {
            Game2.game.setScreen(ScreenManager.createPauseScreen(this));
            return;
        }
        if (phase == 0) {
            int x = shooters[currentIndex].rawX;
            int y = shooters[currentIndex].rawY;
            // Fire picks between three outcomes: no active piece anywhere shows message 137, an
            // active piece under the shooter opens the shot screen, and anything else shows
            // message 138.
            if (isFire(key) || key == 64) {
                if (!hasReadyPiece()) {
                    Game2.game.setScreen(ScreenManager.createMessageScreen(this, 136, 137));
                    return;
                }
                if (isReadyAt(x, y)) {
                    Game2.game.setScreen(ScreenManager.createShotScreen(this));
                    return;
                }
                Game2.game.setScreen(ScreenManager.createMessageScreen(this, 136, 138));
                return;
            }
            if (isRight(key)) {
                aimAlongDirection(x, y, 1, 0);
                return;
            }
            if (isLeft(key)) {
                aimAlongDirection(x, y, -1, 0);
                return;
            }
            if (isDown(key)) {
                aimAlongDirection(x, y, 0, 1);
                return;
            }
            if (isUp(key)) {
                aimAlongDirection(x, y, 0, -1);
                return;
            }
        }
    }

    public final void onKeyReleased(int key) {
    }

    /**
     * Board cells are 10 by 5 units shifted by the view (cursorX, cursorY): diagonal marks as dots,
     * pieces drawn by Pulse, active shooters as outlined boxes (the current one in white), then
     * level and seconds left as numbers along the top.
     */
    public final void draw(Graphics g) {
        g.resetClip();
        g.backColor = 0;
        g.paintMode = 1;
        g.fillRect(0, 0, 240, 320);
        g.backColor = 0x404040;
        for (int j = 0; j < height; j++) {
            for (int i = j & 1; i < width; i += 2) {
                // Board units become screen pixels at 10 per column and 5 per row, minus the view
                // position.
                int x = i * 10 - cursorX, y = j * 5 - cursorY;
                if (cellState[i][j] == 15) {
                    g.fillRect(x - 1, y - 1, 2, 2);
                }
                if (cells[i][j] != null) {
                    cells[i][j].draw(g, x, y);
                }
            }
        }
        g.paintMode = 2;
        for (int i = 0; i < queueSize; i++) {
            if (shooters[i].active) {
                g.color = i == currentIndex ? 0xffffff : 0x808080;
                // A 10 by 10 box centred on the shooter's position.
                g.fillRect(shooters[i].x - cursorX - 5, shooters[i].y - cursorY - 5, 10, 10);
            }
        }
        g.color = 0xffffff;
        g.selectFont(0);
        g.drawText(Integer.toString(level), 2, 2, 20);
        // Whole seconds from milliseconds, e.g. 149500 shows as 149.
        g.drawText(Integer.toString(timeLeft / 1000), 238, 2, 24);
    }

    public final void update() {
        // Intro and replay each open the start screen once and skip the rest of this update.
        if (showIntro) {
            Game2.game.setScreen(ScreenManager.createStartScreen(this));
            showIntro = false;
            return;
        }
        if (showReplay) {
            Game2.game.setScreen(ScreenManager.createStartScreen(this));
            showReplay = false;
            return;
        }
        if (Game2.cheatFound && Game2.checkCheatShort(1907)) {
            // Zeroing the clock here makes the time-out branch below run on this same update.
            timeLeft = 0;
        }
        timeLeft -= Game2.game.frameDelta;
        moveCursor();
        for (int i = 0; i < queueSize; i++) {
            shooters[i].step();
        }
        // A finished shot counts a strike, saves, and replaces this screen with a new Game, so the
        // round continues from record 105.
        if (phase == 1 && shooters[currentIndex].isReady() && timeLeft > 0) {
            shooters[currentIndex].clearSelection();
            phase = 0;
            strikes++;
            saveGame();
            Game2.game.level = null;
            Game2.game.setScreen(new Game(0, 1));
            return;
        }
        if (pendingSound) {
            Game2.game.setScreen(ScreenManager.createLevelEndScreen(this));
            pendingSound = false;
        } else if (pendingMusic) {
            Game2.game.setScreen(ScreenManager.createLevelEndScreen(this));
            pendingMusic = false;
        } else if (pendingEffect) {
            Game2.game.setScreen(ScreenManager.createLevelEndScreen(this));
            pendingEffect = false;
        } else if (pendingRedraw) {
            Game2.game.setScreen(ScreenManager.createLevelEndScreen(this));
            pendingRedraw = false;
        } else if (pendingRefresh) {
            Game2.game.setScreen(ScreenManager.createLevelEndScreen(this));
            pendingRefresh = false;
        }
        if (timeLeft < 0) {
            timeLeft = 0;
            // gameOverSent lets rank 0 or rank 4 report a result only once. On any later update
            // with the clock still below zero, the game-over screen is set instead, and ranks 1 to
            // 3 go there at once.
            if (rank == 0 && !gameOverSent) {
                Game.add(2);
                Game2.game.setScreen(ScreenManager.createLevelEndScreen(this));
                gameOverSent = true;
            } else if (rank == 4 && !gameOverSent) {
                Game.add(1);
                Game2.game.setScreen(ScreenManager.createLevelEndScreen(this));
                gameOverSent = true;
            } else {
                Game2.game.setScreen(ScreenManager.createGameOverScreen(this));
            }
        }
        if (rank > 4) {
            Game2.game.setScreen(ScreenManager.createLevelEndScreen(this));
        }
        // Incrementing to 31 keeps this branch from firing again.
        if (level == 30) {
            level++;
            Game.add(0);
            Game2.game.setScreen(ScreenManager.createLevelEndScreen(this));
        }
        // strikes moves on to 4, so the third strike is reported once.
        if (strikes == 3) {
            Game.add(3);
            Game2.game.setScreen(ScreenManager.createLevelEndScreen(this));
            strikes++;
        }
        if (cooldown > 0) {
            cooldown--;
        }
        for (int j = 0; j < height; j++) {
            for (int i = j & 1; i < width; i += 2) {
                Pulse piece;
                if ((piece = cells[i][j]) == null) {
                    continue;
                }
                int state = cellState[i][j];
                // Runs once per piece visited, so boards with more pieces run it down faster.
                if ( dropDelay > 0) dropDelay--;
                // An inactive piece is skipped unless one of three things holds: a 1 in 3000 roll,
                // dropDelay reaching zero before the first shot, or bonus turns left while the
                // cell is past row 15 and column 9 of the 46 by 28 board.
                if (!piece.isActive() && ( randomBelow(3000) != 0 )
                        && !(dropDelay == 0 && firstShot)
                        && !(bonusTurns>0 && j>height/3 && i>width/3 )) 
                {
                    continue;
                }
                bonusTurns--;

                // The first piece to wake becomes the current shooter's target, the view glides to
                // it, and the round is saved.
                if (firstShot) {
                    firstShot = false;

                    shooters[currentIndex].setRawPosition(cells[i][j].posX, cells[i][j].posY);
                    selectShooter(currentIndex);
                    saveGame();
                }

                // The piece stays until its own update reports that it has landed.
                if (!piece.update(startTime)) {
                    continue;
                }
                // A landed piece turns its partner cell from -11 into -13: upper right for anchors
                // -7 to -5, and upper left for -4 to -2.
                if (state >= -7 && state <= -5) {
                    cellState[i + 1][j - 1] = -13;
                    cellTimers[i + 1][j - 1] = resetTimer();
                } else if (state >= -4 && state < -1) {
                    cellState[i - 1][j - 1] = -13;
                    cellTimers[i - 1][j - 1] = resetTimer();
                } else if (state == -1) {
                    // Counts every cell whose state is -1, this one included, since landing leaves
                    // the anchor state unchanged. A count of one or less ends the round with rank
                    // 5.
                    int candidates = 0;
                    for (int row = 0; row < height; row++) {
                        for (int col = row & 1; col < width; col += 2) {
                            if (cellState[col][row] == -1) {
                                candidates++;
                            }
                        }
                    }
                    cellState[i - 1][j - 1] = -13;
                    cellState[i + 1][j - 1] = -13;
                    cellState[i][j - 2] = -13;
                    cellTimers[i - 1][j - 1] = resetTimer();
                    cellTimers[i + 1][j - 1] = resetTimer();
                    cellTimers[i][j - 2] = resetTimer();
                    if (candidates <= 1) {
                        rank = 5;
                        Game2.game.setScreen(ScreenManager.createStartScreen(this));
                    }
                }
                cellTimers[i][j] = resetTimer();
                if (firstShot) {
                    firstShot = false;
                    shooters[currentIndex].setRawPosition(cells[i][j].posX, cells[i][j].posY);
                    selectShooter(currentIndex);
                }
                // Only the Pulse is removed; cellState keeps the anchor value.
                cells[i][j] = null;
                landedCount++;
                // Rank rises by one for every three landed pieces, e.g. 7 landed gives rank 2; the
                // rank 5 of a win stands.
                rank = max(rank, landedCount / 3);
                saveGame();
            }
        }
    }

    /**
     * Moves 2 units per update along the larger gap and scales the other by integer division. For
     * example, a gap of (10, 4) steps by (2, 0), since 2 * 4 / 10 is 0. Within 2 units it snaps to
     * the target.
     */
    private void moveCursor() {
        if (targetX == cursorX && targetY == cursorY) {
            return;
        }
        int diffX = abs(targetX - cursorX);
        int diffY = abs(targetY - cursorY);
        int newX, newY;
        if (diffX > diffY) {
            if (diffX > 2) {
                newX = cursorX + (targetX > cursorX ? 2 : -2);
                newY = cursorY + (targetY > cursorY ? 2 * diffY / diffX : -2 * diffY / diffX);
            } else {
                newX = targetX;
                newY = targetY;
            }
        } else {
            if (diffY > 2) {
                newY = cursorY + (targetY > cursorY ? 2 : -2);
                newX = cursorX + (targetX > cursorX ? 2 * diffX / diffY : -2 * diffX / diffY);
            } else {
                newX = targetX;
                newY = targetY;
            }
        }
        setCursor(newX, newY);
    }

    /**
     * max is applied before min, so when the upper limit is below the lower one, as with maxY =
     * -95 and offsetY = 0, the result is always the upper limit.
     */
    private void setTarget(int x, int y) {
        targetX = min(max(x, offsetX), maxX);
        targetY = min(max(y, offsetY), maxY);
    }

    private void setCursor(int x, int y) {
        cursorX = min(max(x, offsetX), maxX);
        cursorY = min(max(y, offsetY), maxY);
    }

    private void selectShooter(int index) {
        // Wraps the index into range, so -1 becomes queueSize - 1.
        currentIndex = (index + queueSize) % queueSize;
        // Subtracting half the 240 by 320 view centres the shooter's point on screen. The cursor
        // then glides there through moveCursor.
        setTarget(shooters[currentIndex].rawXPos() - 120, shooters[currentIndex].rawYPos() - 160);
    }

    private void resetSelection(int index) {
        currentIndex = (index + queueSize) % queueSize;
        setCursor(shooters[currentIndex].rawXPos() - 120, shooters[currentIndex].rawYPos() - 160);
        // The target is set equal to the cursor, so no glide follows.
        targetX = cursorX;
        targetY = cursorY;
    }

    private boolean hasReadyPiece() {
        for (int j = 0; j < height; j++) {
            for (int i = j & 1; i < width; i += 2) {
                Pulse piece;
                if ((piece = cells[i][j]) != null && piece.isActive()) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isReadyAt(int x, int y) {
        Pulse piece;
        if ((piece = cells[x][y]) != null && piece.isActive()) {
            return true;
        }
        return false;
    }

    /**
     * Scans outward from (x, y) along the direction. At step k it looks up to k cells to each
     * side, a cone that widens one cell per step, and it stops when the point on the axis leaves
     * the board.
     */
    private void aimAlongDirection(int x, int y, int dx, int dy) {
        int bestX = -1, bestY = -1, bestDist = 1000;
        for (int k = 0; x + k * dx >= 0 && x + k * dx < width && y + k * dy >= 0 && y + k * dy < height; k++) {
            for (int l = 0; l <= k; l++) {
                Pulse piece = null;
                int dist = 0;
                // Adding l * dy to the column and l * dx to the row moves sideways to the
                // direction, so dist works out as l.
                int ti = x + k * dx + l * dy, tj = y + k * dy + l * dx;
                if (ti >= 0 && ti < width && tj >= 0 && tj < height) {
                    piece = cells[ti][tj];
                    dist = abs(x + k * dx - ti) + abs(y + k * dy - tj);
                }
                if (piece == null) {
                    // The mirrored side is looked at only when the first side holds no piece at
                    // all, active or not.
                    ti = x + k * dx - l * dy;
                    tj = y + k * dy - l * dx;
                    if (ti >= 0 && ti < width && tj >= 0 && tj < height) {
                        piece = cells[ti][tj];
                        dist = abs(x + k * dx - ti) + abs(y + k * dy - tj);
                    }
                }
                // The strict < keeps the nearest step among equal offsets, but a smaller offset
                // wins at any distance. For example, moving right from (10, 20), a piece at (14,
                // 20) with offset 0 beats one at (11, 21) with offset 1. The start cell itself is
                // never chosen.
                if (piece != null && piece.isActive() && (k != 0 || l != 0) && dist < bestDist) {
                    bestDist = dist;
                    bestX = piece.posX;
                    bestY = piece.posY;
                }
            }
        }
        // With no active piece in the cone, the shooter stays put. The no-piece message appears
        // only when no active piece exists anywhere on the board.
        if (bestX != -1 && bestY != -1) {
            shooters[currentIndex].setRawPosition(bestX, bestY);
            selectShooter(currentIndex);
        } else if (!hasReadyPiece()) {
            Game2.game.setScreen(ScreenManager.createMessageScreen(this, 136, 137));
        }
    }
}
