package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

import vallevel.Framework;

/**
 * Sound players, image caching and level-table loading share this class's static state. An
 * instance holds one on-screen element's position and mode.
 */
public final class GameScreen implements PlayerListener {
    public GameBoard canvas;
    public int attempts;
    public int mode;
    public int cellSize;
    public int layer;
    public int cursorY;
    public int height;
    private static final String[] strings;
    public static short[] baseTable;
    public static int[] attackFrames;
    private static final byte[] bytes;
    public static int[] mapTable;
    private static int count3;
    private static byte[] byteData;
    private static boolean[] flags;
    private static int maxSize;
    private static int usedMemory;
    private static Object[] freeHead;
    private static Object[] lruHead;
    private static Object[] cachedObjects;
    public static int[] angleTable;
    private static short[] indexes;
    private static boolean[] booleanFlags;
    private static boolean active, ready;
    private static short count2;
    private static short[] handles;
    private static short[] keys;
    private static int[] intBuffer2;
    private static int[] intBuffer;
    private static long[] lastTimes;
    private static short[][] charTables;
    private static Font[] fonts;
    private static short[] offsets;
    private static short[] charWidths;
    private static short[] frameTable;
    private static int frameBase;
    private static int baseIndex;
    private static short[] frameData;
    private static short[] fontMetrics;
    private static byte[] byteBuffer;
    private static Player[] players;
    private static GameScreen instance;
    private static long[] longValues;
    private static int activeIdx;
    private static int current;
    private static int lastIndex;
    private static boolean enabled;

    /**
     * Returns the decoded Image, or null if the loader gives none. When shouldTrack is set, the
     * image's pixel count (width times height, not bytes) is added to usedMemory, the same unit as
     * maxSize. A 64x32 image adds 2048.
     */
    private static Object decodeImage(int index, int priorIndex, int currentIndex, boolean shouldTrack) {
        Profiler.begin();
        int resourceId = mapTable[index];
        byte[] imageBytes = null;
        // Flagged and stored-record images are read as raw bytes so they can be built with
        // createImage. The others are loaded by name.
        boolean useStoredRecord = ResourceLoader.isExtended() || ResourceLoader.isStoredRecord(resourceId);

        if (useStoredRecord || flags[index]) {
            imageBytes = ResourceLoader.readResourceBytes(resourceId);
        }

        if (flags[index]) {
            if (!ready) {
                unloadSound(priorIndex);
            }
            // The palette is rewritten only when both variant indices are given. A -1 in either
            // one decodes the file unchanged.
            if (priorIndex != -1 && currentIndex != -1) {
                if (flags[index]) {
                    Profiler.begin();
                    // Check the PNG signature, then walk the chunks looking for PLTE
                    int searchResult = 0;
                    // The bytes table is matched from its last element backwards against the file
                    // start. On a mismatch searchResult stays 0 and no rewrite happens.
                    int cursor = 0;
                    int length = imageBytes.length;
                    int remaining = bytes.length;
                    try {
                        while (cursor < length) {
                            if (--remaining >= 0) {
                                if (bytes[remaining] != imageBytes[cursor]) {
                                    searchResult = 0;
                                    break;
                                }
                                cursor++;
                                continue;
                            }
                            // Offsets 4 to 7 from a chunk start hold its type. The length field
                            // comes first, so a match leaves searchResult at the start of the PLTE
                            // data.
                            if (imageBytes[cursor + 4] == 80 && imageBytes[cursor + 5] == 76
                                    && imageBytes[cursor + 6] == 84 && imageBytes[cursor + 7] == 69) {
                                searchResult = cursor + 8;
                                break;
                            }
                            int chunkLen = ((imageBytes[cursor] & 255) << 8) + (imageBytes[cursor + 1] & 255);
                            chunkLen = ((chunkLen << 8) + (imageBytes[cursor + 2] & 255)) << 8;
                            chunkLen += imageBytes[cursor + 3] & 255;
                            // This skips the 4-byte length, 4-byte type, the data and the 4-byte
                            // CRC. A truncated or malformed file runs off the array, and the catch
                            // below ends the search with no match.
                            cursor += chunkLen + 8 + 4;
                        }
                    } catch (ArrayIndexOutOfBoundsException ignored) {
                    }
                    Profiler.end();

                    if (searchResult > 0) {
                        int chunkStart = searchResult - 4;
                        // Only the low two bytes of the length field are read, which is enough for
                        // any palette. The extra 4 covers the type bytes, since the CRC spans type
                        // plus data. For 16 colours the data is 48 bytes, so chunkLen is 52 and
                        // the CRC sits 48 bytes after searchResult.
                        int chunkLen = ((imageBytes[searchResult - 5] & 255) + ((imageBytes[searchResult - 6] & 255) << 8)) + 4;
                        int checksumPos = searchResult + chunkLen - 4;
                        // The palette data is changed in place, so the stored CRC no longer
                        // matches. It is recomputed below so the chunk stays valid PNG.
                        Framework.game.transform(imageBytes, searchResult, chunkLen - 4, currentIndex);

                        // CRC-32 lookup table, built once
                        if (longValues == null) {
                            longValues = new long[256];
                            for (int i = 0; i < 256; i++) {
                                long crc = i;
                                for (int bit = 0; bit < 8; bit++) {
                                    if ((crc & 1L) == 0L) {
                                        crc >>= 1L;
                                    } else {
                                        // This is the standard reflected CRC-32 polynomial used by
                                        // PNG.
                                        crc = 3988292384L ^ (crc >> 1L);
                                    }
                                }
                                longValues[i] = crc;
                            }
                        }

                        // Rewrite the CRC of the modified PLTE chunk
                        long crcInit = 4294967295L;
                        for (int i = chunkStart; i < chunkStart + chunkLen; i++) {
                            // Masking after the cast drops the sign extension of negative bytes,
                            // so only the low 8 bits pick the table entry.
                            crcInit = longValues[(int) (crcInit ^ imageBytes[i]) & 255] ^ (crcInit >> 8L);
                        }

                        int value = (int) (crcInit ^ 4294967295L);
                        imageBytes[checksumPos++] = (byte) (value >> 24);
                        imageBytes[checksumPos++] = (byte) (value >> 16);
                        imageBytes[checksumPos++] = (byte) (value >> 8);
                        imageBytes[checksumPos] = (byte) value;
                    }
                }
            }
        }

        Image image = (Image) (useStoredRecord || flags[index]
                ? Image.createImage(imageBytes, 0, imageBytes.length)
                : ResourceLoader.loadImage(ResourceLoader.getResourceName(resourceId)));

        if (image != null && shouldTrack) {
            usedMemory += image.getWidth() * image.getHeight();
        }

        Profiler.end();
        return image;
    }

    private static Object loadObject(int index, int priorIndex, int currentIndex) {
        Profiler.begin();
        // Unflagged images have no variants, so they are looked up and stored under -1 whatever
        // variant is asked for.
        if (!flags[index]) {
            currentIndex = -1;
        }
        Object[] obj = findNode(index, currentIndex);
        if (obj == null || obj[2] == null) {
            Object image = null;
            try {
                image = decodeImage(index, priorIndex, currentIndex, true);
            } catch (OutOfMemoryError ignored) {
                // Free cached entries one by one until the image fits or nothing is left
                boolean clearCache;
                // Each pass evicts one cached entry and retries the decode. The loop also ends
                // after one last try once nothing is left to evict.
                do {
                    obj = popFree();
                    clearCache = obj == null;
                    if (!clearCache) {
                        subtractUsage(obj);
                    }

                    try {
                        image = decodeImage(index, priorIndex, currentIndex, true);
                    } catch (Throwable ignored2) {
                        image = null;
                    }

                } while (!clearCache && image == null);
            } catch (Throwable ignored) {
                image = null;
            }

            if (image != null) {
                // The node layout is: slot 2 the image, slot 3 the variant key, slots 4 and 5 the
                // next and previous links in this index's chain. The new node goes right after the
                // chain head and at the front of the recency list.
                Object[] node = obj = new Object[6];
                node[2] = image;
                node[3] = new Integer(currentIndex);
                Object[] head = (Object[]) cachedObjects[index];
                Object[] next = head[4] != null ? (Object[]) head[4] : null;
                node[4] = next;
                if (next != null) {
                    next[5] = node;
                }
                head[4] = node;
                node[5] = head;
                linkFirst(node);

                // Evict entries while over the memory budget
                while (usedMemory > maxSize) {
                    node = popFree();
                    boolean clearCache = node == null;
                    if (clearCache) {
                        break;
                    }
                    subtractUsage(node);
                }
            }
        } else {
            // On a cache hit the entry moves to the front of the recency list so it is evicted
            // last.
            unlink(obj);
            linkFirst(obj);
        }
        Profiler.end();
        return obj[2];
    }

    private static synchronized void playSound(int index, boolean loop, boolean fullReset, byte type, boolean autoStart, int clipId) {
        trackSfxTime(true);
        // With fullReset nothing is played, but the settings below are still recorded. Otherwise
        // the sound restarts when autoStart is set, when it isn't started, or when the current
        // sound is asked for with a different loop, type or clip value.
        if (!fullReset && (autoStart || !isStarted(index) || current == index
                && (booleanFlags[current] != loop || byteData[current] != type
                || type == 2 && count3 != clipId || type == 1 && lastIndex != clipId))) {
            if (type != 2) {
                if (type == 1) {
                    lastIndex = clipId;
                }
            } else {
                count3 = clipId;
            }
            stopPlayer(current, true);
            createPlayer(index);
            int slot = handleOf(index);
            try {
                // clipId doubles as the volume level. Only 1 to 100 is applied, so 0 keeps the
                // player's default level.
                if (clipId > 0 && clipId <= 100) {
                    try {
                        VolumeControl volumeControl = (VolumeControl) players[slot].getControl("VolumeControl");
                        if (volumeControl != null) {
                            volumeControl.setLevel(clipId);
                        }
                    } catch (Exception ignored) {
                    }
                }
                // A loop count of -1 repeats until stopped.
                players[slot].setLoopCount(!loop ? 1 : -1);
                players[slot].addPlayerListener(instance);
                // current is set before start so listener callbacks see the new sound.
                current = index;
                players[slot].start();
            } catch (Exception ignored) {
            }
        }
        // The settings are stored even when nothing restarts, so the next call compares against
        // them.
        booleanFlags[index] = loop;
        byteData[index] = type;
        activeIdx = index;
        trackSfxTime(false);
    }

    private static synchronized void releasePlayer(int index) {
        int slot = handleOf(index);
        clearIfCurrent(index);
        if (players[slot] != null) {
            try {
                // The listener is removed before close so no events arrive for a closed player.
                players[slot].removePlayerListener(instance);
                players[slot].close();
            } catch (Exception ignored) {
            }
            players[slot] = null;
        }
    }

    private static synchronized void stopPlayer(int index, boolean clearCurrent) {
        Profiler.begin();
        // A negative index (no current sound) is ignored.
        if (index >= 0) {
            if (clearCurrent) {
                clearIfCurrent(index);
            }
            int slot = handleOf(index);
            try {
                if (players[slot] != null) {
                    try {
                        players[slot].removePlayerListener(instance);
                        players[slot].stop();
                    } catch (Exception ignored) {
                    }

                    try {
                        players[slot].setMediaTime(0L);
                    } catch (Exception ignored) {
                    }
                }
                releasePlayer(index);
            } catch (Exception ignored) {
            }
            Profiler.end();
        }
    }

    private static synchronized void createPlayer(int index) {
        Profiler.begin();
        startAll();
        Profiler.begin();
        // Several sound indices may map to one player slot through handleOf. Failures are
        // swallowed, so players[slot] can stay null.
        int slot = handleOf(index);
        try {
            if (ResourceLoader.isExtended()) {
                players[slot] = Manager.createPlayer(new ByteArrayInputStream(ResourceLoader.readResourceBytes(intBuffer2[slot])), strings[keys[slot]]);
            } else {
                players[slot] = Manager.createPlayer(ResourceLoader.openStream(intBuffer2[slot]), strings[keys[slot]]);
            }
            players[slot].realize();
        } catch (Exception ignored) {
        }
        Profiler.end();
        try {
            players[handleOf(index)].prefetch();
        } catch (Exception ignored) {
        }
        Profiler.end();
    }

    /**
     * Layout: u16 count, that many shorts, u16 player count, then per player a u16 resource id and
     * a u8 index into strings.
     */
    public static void readSoundTable(DataInputStream stream) {
        try {
            Profiler.begin();
            count2 = (short) stream.readUnsignedShort();
            handles = new short[count2];
            lastTimes = new long[count2];
            for (int i = 0; i < count2; i++) {
                handles[i] = stream.readShort();
                lastTimes[i] = 0L;
            }
            int playerCount = stream.readUnsignedShort();
            intBuffer2 = new int[playerCount];
            keys = new short[playerCount];
            for (int i = 0; i < playerCount; i++) {
                intBuffer2[i] = stream.readUnsignedShort();
                keys[i] = (short) stream.readUnsignedByte();
            }
            players = new Player[playerCount];
            byteData = new byte[count2];
            booleanFlags = new boolean[count2];
            // This is constructed only for its side effects, and the result is not kept.
            new GameScreen(false);
            Profiler.end();
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Reads must follow the file layout exactly. Image entries take indices 0 to frameBase-1, the
     * 9-short frame entries take frameBase to baseIndex-1, and the entries after that start at
     * baseIndex. With 10 images and 4 frame entries, frameBase is 10 and baseIndex is 14.
     */
    public static void readLevelData(DataInputStream stream) {
        try {
            Profiler.begin();
            maxSize = stream.readInt();
            int count = stream.readUnsignedShort();
            indexes = new short[count];
            for (int i = 0; i < count; i++) {
                indexes[i] = stream.readShort();
            }

            int imageCount = stream.readUnsignedShort();
            cachedObjects = new Object[imageCount];
            mapTable = new int[imageCount];
            baseTable = new short[imageCount << 1];
            flags = new boolean[imageCount];

            for (int i = 0; i < imageCount; i++) {
                cachedObjects[i] = new Object[6];
                mapTable[i] = stream.readUnsignedShort();
                flags[i] = stream.readBoolean();
                baseTable[i << 1] = stream.readShort();
                baseTable[(i << 1) + 1] = stream.readShort();
            }

            frameBase = imageCount;
            imageCount = stream.readUnsignedShort();
            frameTable = new short[imageCount * 9];
            for (int i = 0; i < frameTable.length; i++) {
                frameTable[i] = stream.readShort();
            }

            // The two sentinels pointing at each other form the empty recency list.
            lruHead = new Object[6];
            freeHead = new Object[6];
            freeHead[0] = lruHead;
            lruHead[1] = freeHead;
            baseIndex = frameBase + imageCount;

            imageCount = stream.readUnsignedShort();
            frameData = new short[imageCount * 6];
            intBuffer = new int[imageCount << 1];
            int currentIndex = baseIndex;
            int pos = 0;
            while (pos < intBuffer.length) {
                intBuffer[pos] = stream.readUnsignedByte();
                int idx = pos + 1;
                intBuffer[idx] = stream.readUnsignedShort();
                int frameStart = resolveIndex(intBuffer[idx]);
                setFrameData(currentIndex, frameStart);
                currentIndex++;
                pos = idx + 1;
            }

            imageCount = stream.readUnsignedShort();
            fonts = new Font[imageCount];
            offsets = new short[imageCount];
            charWidths = new short[imageCount];

            for (int i = 0; i < imageCount; i++) {
                byte face = stream.readByte();
                byte style = stream.readByte();
                byte size = stream.readByte();
                fonts[i] = Font.getFont(face, style, size);
                offsets[i] = stream.readShort();
                charWidths[i] = stream.readShort();
            }

            imageCount = stream.readUnsignedShort();
            charTables = new short[imageCount][];
            fontMetrics = new short[imageCount << 3];
            for (int i = 0; i < imageCount; i++) {
                for (int j = 0; j < 8; j++) {
                    fontMetrics[(i << 3) + j] = stream.readShort();
                }
                charTables[i] = new short[stream.readUnsignedShort()];
                for (int j = 0; j < charTables[i].length; j++) {
                    charTables[i][j] = stream.readShort();
                }
            }

            // The trailing blob is length-prefixed by a u16, so it holds at most 65535 bytes.
            byteBuffer = new byte[stream.readUnsignedShort()];
            stream.readFully(byteBuffer);
            Profiler.end();
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    public boolean handleTouch(int touchX, int touchY) {
        if (!isHitAt(touchX, touchY)) {
            return false;
        } else if (cursorY < layer + 23) {
            setMode(8);
            return true;
        } else if (cursorY > height - 23) {
            setMode(9);
            return true;
        } else {
            setMode(cursorY < touchX ? 9 : 8);
            return true;
        }
    }

    public void onTapHit(int tx, int ty) {
        // A tap counts only on the same row and strictly within 11 pixels of cursorY, and only in
        // the listed modes.
        if (attempts == ty && cursorY > tx - 12 && cursorY < tx + 12
                && (mode == 2 || mode == 9 || mode == 1 || mode == 8 || mode == 11)) {
            --cellSize;
            if (cellSize > 0) {
                setMode(cursorY > Math.abs(Profiler.viewHeight) ? 8 : 9);
            } else {
                setMode(10);
                canvas.addFloatingText(50, cursorY, attempts);
            }
        }
    }
}
