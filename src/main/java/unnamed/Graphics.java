/*
 * Serves the game's draw calls from tables that readLevelData loads: slot numbers map through
 * indexes to image, frame or region ids, loadObject turns an image id into a cached lcdui Image
 * kept in an LRU list under a pixel budget, and setFrameData precomputes sizes and offsets for
 * transformed regions. drawSprite and drawText combine these, drawText copying glyphs out of
 * bitmap font images when a bitmap font is selected. Each instance also carries per-object fields
 * written by writePosition and writeState and a cursor moved by stepCursor.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

// Image caching, level-table loading, fonts and drawing share this class's static state. An
// instance wraps the lcdui Graphics of one paint and holds the drawing colours and mode.
/** Drawing context: sprites, text, text boxes and hint bubbles. */
public final class Graphics
{
	private static final byte[] pngSignature;
	/**
	 * Maps a region's first regions entry to the lcdui Sprite transform code passed to drawRegion.
	 */
	private static final int[] transforms;
	/** Glyph tables of the bitmap fonts */
	private static short[][] charTables;
	/** System fonts */
	private static Font[] fonts;
	/**
	 * One root node per image id; its chain, through node slots 4 and 5, holds the cached variants
	 * of that image, one per palette key.
	 */
	private static Object[] cachedObjects;
	private static boolean enabled;
	/**
	 * Built on first use by decodeImage.
	 */
	private static long[] crcTable;
	/**
	 * Per image id: whether the image is read from its record and its PLTE chunk replaced before
	 * decoding.
	 */
	private static boolean[] hasPalettes;
	/**
	 * Extra pixels added to each system font's height by getHeightOf.
	 */
	private static short[] fontLeading;
	/**
	 * Sentinels of the LRU list: recently used nodes follow lruHead, and the least recently used
	 * node sits just before freeHead.
	 */
	private static Object[] lruHead;
	private static boolean active;
	/** Bitmap font descriptors, two bytes per font: glyph table index, row multiple */
	private static byte[] fontDescriptors;
	/**
	 * Per system font, the distance drawText subtracts from y for baseline anchoring.
	 */
	private static short[] fontBaselines;
	private static Object[] freeHead;
	private static boolean ready;
	/**
	 * Maps a slot number to an id that is an image below frameBase, a frame from frameBase, or a
	 * region from baseIndex.
	 */
	private static short[] indexes;
	/** Eight shorts of metrics per bitmap font */
	private static short[] fontMetrics;
	/** Six shorts per frame: the cached region after its transform */
	private static short[] frameData;
	/** Nine shorts of frame data per frame */
	private static short[] frameTable;
	/** Two ints per entry: transform index, frame number */
	private static int[] regions;
	/** First frame number of the transformed frame entries */
	private static int baseIndex;
	/**
	 * Equals the image count, so image ids run from 0 to frameBase - 1.
	 */
	private static int frameBase;
	/** Current bitmap font index; below 0 a system font is used */
	private static int currentIndex;
	/**
	 * Pixel budget for cached images, compared with usedMemory, which sums width times height of
	 * each tracked decoded image.
	 */
	private static int maxSize;
	/** Current font index */
	private static int currentFont;
	private static int usedMemory;

	public static int[][] frameTables;
	/** Two shorts per image: width, height */
	public static short[] baseTable;
	public static int[] mapTable;
	public static int[] colorTable;
	public static int[] flags2;
	public static int[] attackFrames;
	public static int[] durations;
	public static int[] angleTable;
	public static int[] finishFrames;
	public static int[] valueTable;

	/** The wrapped lcdui graphics context */
	private javax.microedition.lcdui.Graphics graphics;
	public int[] currentFrames;
	/**
	 * Cache key for palette images passed by drawSprite and drawText; images without a palette
	 * ignore it.
	 */
	public int palette;
	public String[] lines;
	/**
	 * stepCursor does nothing while this is false.
	 */
	public boolean animating;
	public Game canvas;
	public char separator;
	/** Fill colour */
	public int backColor;
	/** Line and text colour */
	public int color;
	public int level;
	public int attempts;
	public int cellSize;
	public int height;
	/**
	 * baseY and cursorY are the cursor's current x and y; stepCursor moves them toward getScaledX
	 * and getScaledY.
	 */
	public int baseY;
	/**
	 * Toggled between 0 and 1 by stepCursor and also used as the font index by drawMenu and
	 * drawScrollList.
	 */
	public int frameCount;
	public int[] frameSetUp;
	public int column;
	public int[] frameSetDown;
	public int cursorY;
	public int[] frameSetStand;
	public int row;
	public int[] frameSetLeft;
	public int[] frameSetRight;
	public int[] frameSetFall;
	public int[] frameSetCrouch;
	public int[] colors;
	public int[] angles;
	public int[] values;
	public int state;
	public int type;
	public int endX;
	public int posX;
	public int mode;
	/** Paint mode bits: 1 fill, 2 outline */
	public int paintMode;
	public int lane;
	/** Text lines to show */
	public String[] items;

	static
	{
		// -1 until readLevelData sets the region base, and no bitmap font is selected yet.
		baseIndex = -1;
		currentIndex = -1;

		// Decoded tables that are only loaded here, not kept
		readCharCodes(166, "");
		readCharCodes(206, "");
		readCharCodes(174, "");
		readCharCodes(158, "");
		readCharCodes(150, "");
		readCharCodes(190, "");
		readCharCodes(198, "");

		pngSignature = new byte[] {};
		// Default budget until readLevelData reads the real one from the stream.
		maxSize = 5 * 1024 * 1024;

		transforms = readCharCodes(182, "");

		active = true;

		frameTables = new int[][] {readCharCodes(30, ""), readCharCodes(60, ""), readCharCodes(25, ""), readCharCodes(100, ""), readCharCodes(110, ""), readCharCodes(130, ""), readCharCodes(20, ""), readCharCodes(40, ""), readCharCodes(125, ""), readCharCodes(5, ""), readCharCodes(70, ""), readCharCodes(105, ""), readCharCodes(140, ""), readCharCodes(35, ""), readCharCodes(10, ""), readCharCodes(85, ""), readCharCodes(95, ""), readCharCodes(0, ""), readCharCodes(55, ""), readCharCodes(115, ""), readCharCodes(15, ""), readCharCodes(75, ""), readCharCodes(120, ""), readCharCodes(145, ""), readCharCodes(50, ""), readCharCodes(90, ""), readCharCodes(80, ""), readCharCodes(65, ""), readCharCodes(135, ""), readCharCodes(45, "")};

		mapTable = readCharCodes(275, "");
		colorTable = readCharCodes(286, "");
		flags2 = readCharCodes(257, "");
		attackFrames = readCharCodes(291, "");
		durations = readCharCodes(269, "");
		angleTable = readCharCodes(280, "");
		finishFrames = readCharCodes(263, "");
	}

    /**
     * Produces the lcdui Image for image id index. Palette images and images in stored or extended
     * records are built from record bytes; palette images also get their PLTE data overwritten
     * from record currentIndex and the chunk CRC recomputed, so the chunk still carries a matching
     * CRC as PNG requires. Other images load by resource name. shouldTrack adds the pixel count to
     * usedMemory.
     */
    private static Object decodeImage(int index, int priorIndex, int currentIndex, boolean shouldTrack) {
        int resourceId = mapTable[index];
        byte[] imageBytes = null;
        boolean useStoredRecord = RecordStore.isExtended() || RecordStore.isStoredRecord(resourceId);

        if (useStoredRecord || hasPalettes[index]) {
            imageBytes = RecordStore.readRecord(resourceId);
        }

        if (hasPalettes[index]) {
            // Before the cache is marked ready, decoding a palette image first evicts every cached
            // copy of slot priorIndex; evictImages ignores -1.
            if (!ready) {
                evictImages(priorIndex);
            }
            // The rewrite needs both a slot and a palette; loadObject passes currentIndex -1 for
            // images without a palette.
            if (priorIndex != -1 && currentIndex != -1) {
                if (hasPalettes[index]) {
                    // Check the PNG signature, then walk the chunks looking for PLTE
                    int searchResult = 0;
                    // The pngSignature table is matched from its last element backwards against the
                    // file start. On a mismatch searchResult stays 0 and no rewrite happens.
                    int cursor = 0;
                    int length = imageBytes.length;
                    int remaining = pngSignature.length;
                    try {
                        while (cursor < length) {
                            if (--remaining >= 0) {
                                if (pngSignature[remaining] != imageBytes[cursor]) {
                                    searchResult = 0;
                                    break;
                                }
                                cursor++;
                                continue;
                            }
                            // Bytes 4 to 7 of a chunk are its type, and these four are ASCII PLTE;
                            // searchResult then points at the first palette byte, just after the
                            // type.
                            if (imageBytes[cursor + 4] == 80 && imageBytes[cursor + 5] == 76
                                    && imageBytes[cursor + 6] == 84 && imageBytes[cursor + 7] == 69) {
                                searchResult = cursor + 8;
                                break;
                            }
                            // Assembles the chunk's 4-byte big-endian length, then jumps over the
                            // length plus 8 header bytes plus 4 CRC bytes; a chunk of length 13 at
                            // cursor 8 moves the cursor to 33.
                            int chunkLen = ((imageBytes[cursor] & 255) << 8) + (imageBytes[cursor + 1] & 255);
                            chunkLen = ((chunkLen << 8) + (imageBytes[cursor + 2] & 255)) << 8;
                            chunkLen += imageBytes[cursor + 3] & 255;
                            cursor += chunkLen + 8 + 4;
                        }
                    } catch (ArrayIndexOutOfBoundsException ignored) {
                    }

                    // An out-of-range read ends the walk through the catch above, so only a found
                    // PLTE chunk reaches the rewrite.
                    if (searchResult > 0) {
                        // chunkStart points at the type bytes because the PNG CRC covers type and
                        // data. chunkLen is the low 16 bits of the length plus the 4 type bytes,
                        // so a 48-byte palette gives 52 and the CRC bytes start at searchResult +
                        // 48.
                        int chunkStart = searchResult - 4;
                        int chunkLen = ((imageBytes[searchResult - 5] & 255) + ((imageBytes[searchResult - 6] & 255) << 8)) + 4;
                        int checksumPos = searchResult + chunkLen - 4;
                        // Copies up to chunkLen - 4 palette bytes from record currentIndex over
                        // the chunk's data in place.
                        Game2.game.readResource(imageBytes, searchResult, chunkLen - 4, currentIndex);

                        // CRC-32 lookup table, built once
                        if (crcTable == null) {
                            // The reflected CRC-32 table of the PNG and zlib standards, polynomial
                            // 0xEDB88320 written as 3988292384.
                            crcTable = new long[256];
                            for (int i = 0; i < 256; i++) {
                                long crc = i;
                                for (int bit = 0; bit < 8; bit++) {
                                    if ((crc & 1L) == 0L) {
                                        crc >>= 1L;
                                    } else {
                                        crc = 3988292384L ^ (crc >> 1L);
                                    }
                                }
                                crcTable[i] = crc;
                            }
                        }

                        // Rewrite the CRC of the modified PLTE chunk
                        long crcInit = 4294967295L;
                        for (int i = chunkStart; i < chunkStart + chunkLen; i++) {
                            // Masking after the XOR gives the unsigned byte value even though
                            // imageBytes holds signed bytes.
                            crcInit = crcTable[(int) (crcInit ^ imageBytes[i]) & 255] ^ (crcInit >> 8L);
                        }

                        // The final XOR completes CRC-32; the four bytes are stored big-endian, as
                        // PNG stores them.
                        int value = (int) (crcInit ^ 4294967295L);
                        imageBytes[checksumPos++] = (byte) (value >> 24);
                        imageBytes[checksumPos++] = (byte) (value >> 16);
                        imageBytes[checksumPos++] = (byte) (value >> 8);
                        imageBytes[checksumPos] = (byte) value;
                    }
                }
            }
        }

        Image image = useStoredRecord || hasPalettes[index]
                ? Image.createImage(imageBytes, 0, imageBytes.length)
                : RecordStore.loadImage(RecordStore.getResourceName(resourceId));

        // Pixels, not bytes, are counted: a 32 by 16 image adds 512.
        if (image != null && shouldTrack) {
            usedMemory += image.getWidth() * image.getHeight();
        }

        return image;
    }

    /**
     * Returns the cached Image for image id index and palette key currentIndex, decoding it on a
     * miss. A hit moves to the front of the LRU list. On OutOfMemoryError the least recently used
     * entries are dropped one at a time and decoding is retried; any other failure returns null.
     */
    private static Object loadObject(int index, int priorIndex, int currentIndex) {
        if (!hasPalettes[index]) {
            // Images without a palette are cached once under key -1, whatever palette the caller
            // asked for.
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

            if (image == null) {
                return null;
            } else {
                // The new node goes right after the image's root in its chain and at the front of
                // the LRU list.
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
                    // Eviction takes from the least recently used end, so the new node is removed
                    // last; its image is still returned from obj either way.
                    node = popFree();
                    boolean clearCache = node == null;
                    if (clearCache) {
                        break;
                    }
                    subtractUsage(node);
                }
            }
        } else {
            detachNode(obj);
            linkFirst(obj);
        }
        return obj[2];
    }

    /**
     * Reads, in stream order: the pixel budget, the slot-to-id table, per image its resource id,
     * palette flag, width and height, the 9-short frame records, the region entries, the system
     * fonts with leading and baseline, the bitmap font metrics with glyph tables, and the font
     * descriptors. Ids run on across these groups: with 40 images and 10 frames, frameBase is 40
     * and baseIndex 50, so region id 53 is regions pair 3.
     */
    public static void readLevelData(DataInputStream stream) {
        try {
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
            hasPalettes = new boolean[imageCount];

            for (int i = 0; i < imageCount; i++) {
                // Each image gets an empty root node for its chain of cached variants.
                cachedObjects[i] = new Object[6];
                mapTable[i] = stream.readUnsignedShort();
                hasPalettes[i] = stream.readBoolean();
                baseTable[i << 1] = stream.readShort();
                baseTable[(i << 1) + 1] = stream.readShort();
            }

            frameBase = imageCount;
            imageCount = stream.readUnsignedShort();
            frameTable = new short[imageCount * 9];
            for (int i = 0; i < frameTable.length; i++) {
                frameTable[i] = stream.readShort();
            }

            // Linking the two sentinels to each other makes the LRU list empty.
            lruHead = new Object[6];
            freeHead = new Object[6];
            freeHead[0] = lruHead;
            lruHead[1] = freeHead;
            baseIndex = frameBase + imageCount;

            imageCount = stream.readUnsignedShort();
            frameData = new short[imageCount * 6];
            regions = new int[imageCount << 1];
            int currentIndex = baseIndex;
            int pos = 0;
            while (pos < regions.length) {
                // First entry is an index into transforms; the second is the frame or image id the
                // region draws.
                regions[pos] = stream.readUnsignedByte();
                int idx = pos + 1;
                regions[idx] = stream.readUnsignedShort();
                // setFrameData needs the underlying image id for regions that point straight at an
                // image, whose size then comes from baseTable.
                int frameStart = resolveImage(regions[idx]);
                setFrameData(currentIndex, frameStart);
                currentIndex++;
                pos = idx + 1;
            }

            imageCount = stream.readUnsignedShort();
            fonts = new Font[imageCount];
            fontLeading = new short[imageCount];
            fontBaselines = new short[imageCount];

            for (int i = 0; i < imageCount; i++) {
                byte face = stream.readByte();
                byte style = stream.readByte();
                byte size = stream.readByte();
                // Face, style and size are passed to Font.getFont as read, so they must be valid
                // lcdui Font constants.
                fonts[i] = Font.getFont(face, style, size);
                fontLeading[i] = stream.readShort();
                fontBaselines[i] = stream.readShort();
            }

            imageCount = stream.readUnsignedShort();
            charTables = new short[imageCount][];
            fontMetrics = new short[imageCount << 3];
            for (int i = 0; i < imageCount; i++) {
                for (int j = 0; j < 8; j++) {
                    fontMetrics[(i << 3) + j] = stream.readShort();
                }
                // Each glyph table holds triples of char code, source x and width, sorted by char
                // code as findKey requires.
                charTables[i] = new short[stream.readUnsignedShort()];
                for (int j = 0; j < charTables[i].length; j++) {
                    charTables[i][j] = stream.readShort();
                }
            }

            fontDescriptors = new byte[stream.readUnsignedShort()];
            stream.readFully(fontDescriptors);
        } catch (Throwable undeclared) {
            // Any failure, checked IOException included, is rethrown unwrapped through
            // sneakyThrow.
            throw sneakyThrow(undeclared);
        }
    }

   public boolean contains(int x, int row) {
      // State 10 never matches. In state 8 the hit spans x from posX - 26 up to endX + 5 in the
      // same lane; otherwise x must lie within 5 pixels of posX, so posX 100 matches x from 95 to
      // 105.
      if(state != 10 && (state == 8 ? lane == row && x < endX + 6 && x >= posX - 23 - 3
            : lane == row && posX > x - 6 && posX < x + 6)) {
         return true;
      }
      return false;
   }

   public static int getImageHeight(int slot) {
      // Ids at or above baseIndex read 6-short region records and ids from frameBase read 9-short
      // frame records. Lower ids read width and height pairs, so id 5 reads baseTable[11].
      short id = indexes[slot];
      if(id >= baseIndex) {
         return frameData[(id - baseIndex) * 6 + 3];
      }
      if(id >= frameBase) {
         return frameTable[(id - frameBase) * 9 + 8];
      }
      return baseTable[id * 2 + 1];
   }

   public static int getImageWidth(int slot) {
      // Uses the same three id ranges as getImageHeight, reading the width entry of each record:
      // entry 2 of a region, 7 of a frame, or the first of a baseTable pair.
      short id = indexes[slot];
      if(id < baseIndex) {
         if(id >= frameBase) {
            return frameTable[(id - frameBase) * 9 + 7];
         }
         return baseTable[id << 1];
      }
      return frameData[(id - baseIndex) * 6 + 2];
   }

   private static int resolveImage(int id) {
      // A region id maps through the second int of its regions pair. If that lands in the frame
      // range, the first entry of the frame record is the image id.
      if(id >= baseIndex) {
         id = regions[(id - baseIndex << 1) + 1];
         if(id >= frameBase) {
            return frameTable[(id - frameBase) * 9 + 0];
         }
      } else if(id >= frameBase) {
         return frameTable[(id - frameBase) * 9 + 0];
      }
      return id;
   }

   // Removes every cached node of the slot's image and frees its memory count.
   public static void evictImages(int slot) {
      if(slot >= 0) {
         int imageId = imageIdOf(slot);
         while(true) {
            // Key -2 matches any palette, so each pass removes one variant until the chain is
            // empty.
            Object[] node = findNode(imageId, -2);
            if(node == null) {
               return;
            }
            unhashNode(node);
            detachNode(node);
            subtractUsage(node);
         }
      }
   }

   // Cache nodes: [0]/[1] LRU prev/next, [2] image, [3] key, [4]/[5] chain next/prev.
   private static Object[] findNode(int index, int usage) {
      // The root has no key, so only chained variants can match; -2 matches any key.
      Object[] root = (Object[])cachedObjects[index];
      if(root[4] != null) {
         for(Object[] node = root; node != null; node = (Object[])node[4]) {
            Object key = node[3];
            if(key != null && (((Integer)key).intValue() == usage || usage == -2)) {
               return node;
            }
         }
      }

      return null;
   }

   private static void unhashNode(Object[] node) {
      Object[] next = node[4] != null?(Object[])node[4]:null;
      // The previous link is never null for a chained node, because every chained node follows the
      // root.
      Object[] prev = (Object[])node[5];
      if(next != null) {
         next[5] = prev;
      }

      prev[4] = next;
   }

   private static void detachNode(Object[] node) {
      // For a linked node both neighbours exist, since the list is bounded by the two sentinels.
      Object[] prev = (Object[])node[0];
      Object[] next = (Object[])node[1];
      prev[1] = next;
      next[0] = prev;
   }

   private static void linkFirst(Object[] node) {
      // Inserts right after lruHead, the most recently used end.
      Object[] head = lruHead;
      Object[] first = (Object[])head[1];
      node[1] = first;
      first[0] = node;
      head[1] = node;
      node[0] = head;
   }

   private static void subtractUsage(Object[] node) {
      // Takes back the width times height added in decodeImage; the node keeps its image
      // reference.
      Image image = (Image)node[2];
      usedMemory -= image.getWidth() * image.getHeight();
   }

   public void selectFont(int font) {
      // currentIndex becomes the bitmap descriptor index, or negative for a system font, which is
      // also set on the lcdui context; with 3 system fonts, font 4 selects bitmap descriptor 1.
      currentFont = font;
      if((currentIndex = font - fonts.length) < 0) {
         graphics.setFont(fonts[font]);
      }

   }

   private static Object[] popFree() {
      // freeHead[0] is the least recently used node; it leaves both the LRU list and its image
      // chain, and the caller subtracts its pixels.
      Object first = freeHead[0];
      if(first != null) {
         Object[] node = (Object[])first;
         detachNode(node);
         unhashNode(node);
         return node;
      } else {
         return null;
      }
   }

   public static int getHeightOf(int font) {
      if(font >= fonts.length) {
         // Font indexes past fonts.length use fontDescriptors pairs whose first byte picks an
         // 8-short fontMetrics record. The height is entry 4 plus entry 2 of that record.
         int paramLen = fontDescriptors[(font - fonts.length) * 2] * 8;
         return fontMetrics[paramLen + 4] + fontMetrics[paramLen + 2];
      } else {
         // System fonts add their per-font leading from the level data.
         return fonts[font].getHeight() + fontLeading[font];
      }
   }

   private static int getGlyphGap(int fontIndex) {
      // Metric 3 of a bitmap font is the spacing added after each glyph; system fonts get none.
      if(fontIndex - fonts.length >= 0) {
         return fontMetrics[fontDescriptors[(fontIndex - fonts.length) * 2] * 8 + 3];
      } else {
         return 0;
      }
   }

   // Reads a length-prefixed run of chars starting at offset as ints.
   public static int[] readCharCodes(int offset, String data) {
      int index = 0;
      // Each following char yields a value from 0 to 65535. Chars {2, 7, 9} at offset 0 give {7,
      // 9}. The packed tables are not shipped, so an offset past the end of data gives an empty
      // table.
      char length = offset < data.length() ? data.charAt(offset) : 0;
      int[] values = new int[length];
      offset++;
      while(index < length) {
         values[index] = data.charAt(offset);
         index++;
         offset++;
      }
      return values;
   }

   private static int anchorX(int x, int y, int anchor) {
      // The second parameter is the width despite its name. Right anchor (8) shifts left by the
      // full width and horizontal centre (1) by half: x 120, width 50, anchor 1 gives 95.
      if((anchor & 8) == 8) {
         x -= y;
      } else if((anchor & 1) == 1) {
         x -= y / 2;
      }

      return x;
   }

   private static int anchorY(int x, int y, int anchor) {
      // The second parameter is the height. Bottom (32) shifts up by the full height; vertical
      // centre (2) and baseline (64) by half; top and unset anchors leave the value unchanged.
      if((anchor & 32) == 32) {
         x -= y;
      } else if((anchor & 2) == 2 || (anchor & 64) == 64) {
         x -= y / 2;
      }

      return x;
   }

   // Binary search over triples keyed by their first entry.
   private static int findKey(short[] keyPairs, char target) {
      // Keys must be sorted ascending; the result is the index of the matching triple's first
      // entry, or -1.
      int minIndex = 0;
      int maxIndex = keyPairs.length / 3 - 1;
      int center = minIndex + maxIndex >> 1;
      int i;

      for(i = center * 3; minIndex < maxIndex && keyPairs[i] != target; i = center * 3) {
         if(keyPairs[i] <= target) {
            minIndex = center + 1;
         } else {
            maxIndex = center - 1;
         }

         center = minIndex + maxIndex >> 1;
      }

      // The loop can stop with minIndex equal to maxIndex before testing that triple, so the last
      // candidate is checked here; an empty table gives center -1 and i -3, which fails the bounds
      // check.
      return i >= 0 && i < keyPairs.length && keyPairs[i] == target? i : -1;
   }

   public void writePosition(DataOutputStream stream) {
      // Writes seven ints and a boolean in a fixed order that a reader must follow; a write
      // failure is swallowed and can leave a partial record.
      try {
         stream.writeInt(endX);
         stream.writeInt(cellSize);
         stream.writeInt(posX);
         stream.writeInt(level);
         stream.writeInt(paintMode);
         stream.writeInt(column);
         stream.writeInt(backColor);
         stream.writeBoolean(animating);
         return;
      } catch (Exception ignored) {
         return;
      }
   }

   public void writeState(DataOutputStream stream) {
      // Writes eight ints in an order of its own, different from writePosition.
      try {
         stream.writeInt(backColor);
         stream.writeInt(state);
         stream.writeInt(attempts);
         stream.writeInt(mode);
         stream.writeInt(column);
         stream.writeInt(type);
         stream.writeInt(endX);
         stream.writeInt(paintMode);
         return;
      } catch (Exception ignored) {
         return;
      }
   }

   public void init(javax.microedition.lcdui.Graphics graphics) {
      // Binds this wrapper to the lcdui context of the current paint and resets mode, backColor,
      // state and endX.
      this.graphics = graphics;
      mode = 0;
      backColor = 0;
      state = 2;
      endX = -1;
   }

   public Graphics() {
      type = -1;
      endX = -1;
   }

   public void clearEnd() {
      endX = -1;
   }

   public void stopAnimating() {
      animating = false;
   }

   public static void preloadImage(int slot) {
      // Loads the slot's image into the cache without a palette and fills its frame data ahead of
      // a drawSprite of that slot.
      int imageId = imageIdOf(slot);
      loadObject(imageId, slot, -1);
      bindFrameData(slot, imageId, -1);
   }

   public Graphics(int type) {
      this.type = type;
   }

   private static int imageIdOf(int slot) {
      return resolveImage(indexes[slot]);
   }

   private static void bindFrameData(int slot, int imageId, int unused) {
      // setFrameData ignores ids below baseIndex and entries already filled, so repeated calls
      // leave filled entries unchanged.
      setFrameData(indexes[slot], imageId);
   }

   public void setPosition(int value1, int value2) {
      // column counts 10-pixel steps and backColor 5-pixel steps for the cursor target: position
      // (3, 4) targets (30, 20).
      this.column = value1;
      this.backColor = value2;
   }

   public int getScaledX() {
      return this.column * 10;
   }

   public int getScaledY() {
      return this.backColor * 5;
   }

   public boolean isModeOne() {
      if(mode != 1) {
         return false;
      }
      return true;
   }

    /** Moves the cursor toward its target by at most 6 pixels per call */
    public void stepCursor() {
        // The axis with the larger distance moves 6 pixels and the other moves in proportion;
        // within 6 pixels both snap to the target. From a gap of 30 by 12, x moves 6 and y moves 6
        // * 12 / 30 = 2.
        if (animating) {
            // frameCount flips between 0 and 1 on every call while animating.
            frameCount = frameCount + 1 & 1;
            int targetX = getScaledX();
            int targetY = getScaledY();
            if (targetX != baseY || targetY != cursorY) {
                int distX = Keys.abs(targetX - baseY);
                int distY = Keys.abs(targetY - cursorY);
                if (distX <= distY) {
                    if (distY > 6) {
                        cursorY += targetY <= cursorY ? -6 : 6;
                        int step = 6 * distX / distY;
                        baseY += targetX <= baseY ? -step : step;
                    } else {
                        baseY = targetX;
                        cursorY = targetY;
                    }
                } else if (distX <= 6) {
                    baseY = targetX;
                    cursorY = targetY;
                } else {
                    int step = 6 * distY / distX;
                    baseY += targetX <= baseY ? -6 : 6;
                    cursorY += targetY <= cursorY ? -step : step;
                }
            }
        }
    }

    /** Draws a shadowed text box at the bottom of the screen */
    public void drawMenu(Graphics g2) {
        if (items != null) {
            int lineHeight = getHeightOf(frameCount);
            // Example: a line height of 12 with 3 items gives a box height of 14 + 36 = 50. The
            // box bottom sits above the height of frame 51 measured from y 320.
            int boxHeight = 14 + lineHeight * items.length;
            int top = 320 - getImageHeight(51) - boxHeight + 1;
            int height = boxHeight;
            g2.selectFont(frameCount);
            g2.color = 0;
            // The black shadow lines on the bottom and right edges are drawn before the box, which
            // covers all of them except the pixels just past its bottom and right edges.
            g2.drawLine(52, top + height, 176, top + height);
            g2.drawLine(176, top + 1, 176, top + height);
            g2.color = 16711680;
            g2.backColor = 16777215;
            // Mode 3 fills white and outlines red over x 51 to 175, leaving the shadow line at x
            // 176 visible.
            g2.paintMode = 3;
            g2.fillRect(51, top, 125, height);
            // Anchor 40 places sprite 51's bottom-right corner at the screen's bottom-right
            // corner; its height set the box position above.
            g2.drawSprite(51, 240, 320, 40);
            for (int i = 0; i < items.length; i++) {
                // x 113 is near the box centre, 51 plus half of 125.
                g2.drawText(items[i], 113, top + 7 + i * lineHeight, 17);
            }
        }
    }

    /** Draws a rounded hint bubble with its tail above (x, y) */
    public void drawScrollList(Graphics g2, int x, int y) {
        // Draws only when the save data's stage is 1 and there are items.
        if (Game2.game.saveData.stage == 1 && items != null) {
            int lineHeight = getHeightOf(frameCount);
            // The box is sprite 230's width plus 14 pixels wide, and the tail is as tall as sprite
            // 231.
            int boxWidth = getImageWidth(230) + 14;
            int tailHeight = getImageHeight(231);
            int lineCount = items.length;
            int half = boxWidth / 2;
            int textX = x + half;
            int textHeight = lineCount * lineHeight;
            // kept inside the screen width
            if (textX < half) {
                textX = half;
                x = 0;
            }
            // Clamping example: a box 100 wide starting at x -20 gets textX 30, below 50, so x
            // becomes 0 and textX 50.
            if (textX + half > 240) {
                x = 240 - boxWidth;
                textX = 240 - half;
            }
            g2.selectFont(frameCount);
            g2.paintMode = 1;
            g2.backColor = 16777215;
            int top = y - tailHeight - textHeight;
            // The fill is one pixel smaller each way than the outline drawn next with paintMode 2,
            // so the outline covers its edge.
            g2.drawRoundRect(x, top - 2, boxWidth - 1, textHeight + 1, 10, 10);
            g2.paintMode = 2;
            g2.color = 0;
            g2.drawRoundRect(x, top - 2, boxWidth, textHeight + 2, 10, 10);
            // The tail is skipped when the first line equals string 228.
            if (!items[0].equals(RecordStore.getString(228))) {
                // The tail leans 6 pixels right for bubbles starting at x 120 or more, and 6 pixels
                // left otherwise.
                int shift = (x >= 120) ? 6 : -6;
                int tipTop = top + textHeight - 1;
                int left = x + half - 3 + shift;
                int tipBottom = top + textHeight + 4;
                int tipX = x + half + shift;
                g2.paintMode = 1;
                g2.backColor = 16777215;
                int right = x + half + 3 + shift;
                if ((g2.paintMode & 1) != 0) {
                    g2.graphics.setColor(g2.backColor);
                    g2.graphics.fillTriangle(left, tipTop, right, tipTop, tipX, tipBottom);
                }
                if ((g2.paintMode & 2) != 0) {
                    g2.graphics.setColor(g2.color);
                    g2.graphics.drawLine(left, tipTop, right, tipTop);
                    g2.graphics.drawLine(right, tipTop, tipX, tipBottom);
                    g2.graphics.drawLine(left, tipTop, tipX, tipBottom);
                }
                // the two edges of the tail
                g2.color = 0;
                g2.drawLine(x + half - 3 + shift, tipTop, x + half + shift, tipBottom);
                g2.drawLine(x + half + 3 + shift, tipTop, x + half + shift, tipBottom);
            }
            for (int i = 0; i < lineCount; i++) {
                // Anchor 17 centres each line horizontally on textX, top-aligned, one line height
                // apart.
                g2.drawText(items[i], textX, top + i * lineHeight, 17);
            }
        }
    }

    /**
     * Measures text width, bitmap fonts included.
     *
     * font >= fonts.length → bitmap font
     *   adds up each character's width from the glyph table plus the gap
     *   and takes off the last gap (none after the end)
     * font < fonts.length → system font
     *   Font.substringWidth(text, offset, length)
     *
     * @param font   font index
     * @param text   the text
     * @param offset first character
     * @param length character count (0 returns 0)
     * @return width of the text in pixels
     */
    private static int textWidth(int font, String text,
            int offset, int length) {
        // For a bitmap font with gap 1 and glyph widths 5, 6 and 4, the sum is 5+1 + 6+1 + 4+1 - 1
        // = 17.
        if (length == 0) return 0;
        if (font >= fonts.length) {
            int gap = getGlyphGap(font);
            int totalWidth = 0;
            for (int i = offset; i < offset + length; i++) {
                char ch = text.charAt(i);
                int charWidth;

                if (font >= fonts.length) {
                    int encIdx = font - fonts.length;
                    short[] fontEntry = charTables[fontDescriptors[encIdx * 2]];
                    int charIndex = findKey(fontEntry, ch);
                    if (charIndex < 0) {
                        // Characters missing from the glyph table use the font's default width,
                        // metric 5.
                        charWidth = fontMetrics[fontDescriptors[encIdx * 2] * 8 + 5];
                    } else {
                        charWidth = fontEntry[charIndex + 2];
                    }
                } else {
                    charWidth = fonts[font].charWidth(ch);
                }
                totalWidth += charWidth + gap;
            }
            return totalWidth - gap;
        }
        return fonts[font].substringWidth(text, offset, length);
    }

    /** Computes and caches a frame's source region and offsets for its transform */
    private static void setFrameData(int frameIndex, int drawMode) {
        // frameData[0] of 0 marks an unfilled entry, so each region entry is computed on the first
        // call only, and ids below baseIndex are ignored. Slots 0 and 1 hold the source width and
        // height, 2 and 3 the full frame width and height, 4 and 5 the draw offsets.
        int entryOfs = (frameIndex - baseIndex);
        int drawIdx = entryOfs * 6;
        if (entryOfs >= 0 && frameData[drawIdx + 0] == 0) {
            // For a region that points at a plain image, sizes come from that image's baseTable
            // pair and the offsets are 0.
            short srcW = baseTable[drawMode << 1];
            short srcH = baseTable[drawMode * 2 + 1];
            int kind = transforms[regions[(entryOfs << 1) + 0]];
            int relFrameIdx = regions[(entryOfs << 1) + 1] - frameBase;
            int flagRec = relFrameIdx * 9;
            frameData[drawIdx + 2] = (relFrameIdx >= 0 ? frameTable[flagRec + 7] : srcW);
            frameData[drawIdx + 3] = (relFrameIdx >= 0 ? frameTable[flagRec + 8] : srcH);
            frameData[drawIdx + 0] = (relFrameIdx >= 0 ? frameTable[flagRec + 3] : srcW);
            frameData[drawIdx + 1] = (relFrameIdx >= 0 ? frameTable[flagRec + 4] : srcH);
            frameData[drawIdx + 4] = (relFrameIdx >= 0 ? frameTable[flagRec + 5] : 0);
            frameData[drawIdx + 5] = (relFrameIdx >= 0 ? frameTable[flagRec + 6] : 0);
            // offsets adjusted for the transform
            if (relFrameIdx >= 0) {
                // kind holds an lcdui Sprite transform constant. Mirroring an axis replaces its
                // offset by the negated distance from the far edge: full width 40, source width 30
                // and offset 4 give -(40 - 30 + 4) = -14. The rotating transforms, 4 to 7, also
                // swap the x and y offsets.
                switch (kind) {
                case 1:
                    frameData[drawIdx + 5] = (short) -(frameTable[flagRec + 8] - frameTable[flagRec + 4] + frameTable[flagRec + 6]);
                    break;
                case 2:
                    frameData[drawIdx + 4] = (short) -(frameTable[flagRec + 7] - frameTable[flagRec + 3] + frameTable[flagRec + 5]);
                    break;
                case 3:
                    frameData[drawIdx + 4] = (short) -(frameTable[flagRec + 7] - frameTable[flagRec + 3] + frameTable[flagRec + 5]);
                    frameData[drawIdx + 5] = (short) -(frameTable[flagRec + 8] - frameTable[flagRec + 4] + frameTable[flagRec + 6]);
                    break;
                case 4:
                    frameData[drawIdx + 4] = frameTable[flagRec + 6];
                    frameData[drawIdx + 5] = frameTable[flagRec + 5];
                    break;
                case 5:
                    frameData[drawIdx + 4] = (short) -(frameTable[flagRec + 8] - frameTable[flagRec + 4] + frameTable[flagRec + 6]);
                    frameData[drawIdx + 5] = frameTable[flagRec + 5];
                    break;
                case 6:
                    frameData[drawIdx + 4] = frameTable[flagRec + 6];
                    frameData[drawIdx + 5] = (short) -(frameTable[flagRec + 7] - frameTable[flagRec + 3] + frameTable[flagRec + 5]);
                    break;
                case 7:
                    frameData[drawIdx + 4] = (short) -(frameTable[flagRec + 8] - frameTable[flagRec + 4] + frameTable[flagRec + 6]);
                    frameData[drawIdx + 5] = (short) -(frameTable[flagRec + 7] - frameTable[flagRec + 3] + frameTable[flagRec + 5]);
                    break;
                default:
                    break;
                }
            }
            // transforms that rotate by 90/270 swap width and height
            if (kind == 5 || kind == 6 || kind == 7 || kind == 4) {
                short t0 = frameData[drawIdx + 0];
                frameData[drawIdx + 0] = frameData[drawIdx + 1];
                frameData[drawIdx + 1] = t0;
                short t2 = frameData[drawIdx + 2];
                frameData[drawIdx + 2] = frameData[drawIdx + 3];
                frameData[drawIdx + 3] = t2;
            }
        }
    }

    /** Draws a frame at the anchor, transformed where needed */
    public void drawSprite(int frameIndex, int x, int y, int anchor) {
        // Resolves the slot to its image, loads it from the cache with the current palette, and
        // fills frame data before reading the transform, which is 0 for ids below baseIndex.
        int handle = imageIdOf(frameIndex);
        short entry = indexes[frameIndex];
        Object object = loadObject(handle, frameIndex, palette);
        bindFrameData(frameIndex, handle, palette);
        int entryOfs = entry - baseIndex;
        int transform;
        if (entryOfs >= 0) {
            transform = transforms[regions[entryOfs << 1]];
        } else {
            transform = 0;
        }
        int relFrameIdx;
        if (entryOfs >= 0) {
            relFrameIdx = regions[(entryOfs << 1) + 1] - frameBase;
        } else {
            relFrameIdx = entry - frameBase;
        }
        Image image = (Image) object;
        // Frames draw their source rectangle shifted by the stored offset and aligned by the full
        // frame size; anchoring is applied here, so drawRegion gets top-left (20).
        if (relFrameIdx >= 0) {
            int width = getImageWidth(frameIndex);
            int height = getImageHeight(frameIndex);
            int relFrameOfs = relFrameIdx * 9;
            short srcX = frameTable[relFrameOfs + 1];
            short srcY = frameTable[relFrameOfs + 2];
            short srcW = frameTable[relFrameOfs + 3];
            short srcH = frameTable[relFrameOfs + 4];
            short offsetX;
            if (transform == 0) {
                offsetX = frameTable[relFrameOfs + 5];
            } else {
                offsetX = frameData[entryOfs * 6 + 4];
            }
            int drawX = anchorX(x - offsetX, width, anchor);
            short offsetY;
            if (transform != 0) {
                offsetY = frameData[entryOfs * 6 + 5];
            } else {
                offsetY = frameTable[relFrameOfs + 6];
            }
            int drawY = anchorY(y - offsetY, height, anchor);
            graphics.drawRegion(image, srcX, srcY, srcW, srcH, transform, drawX, drawY, 20);
            return;
        }
        // A transformed plain image is drawn whole through drawRegion with the caller's anchor; an
        // untransformed one uses drawImage.
        if (transform != 0) {
            graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, anchor);
            return;
        }
        graphics.drawImage(image, x, y, anchor);
    }

    /** Draws text at the anchor; with currentIndex 0 or above, glyph by glyph in a bitmap font */
    public void drawText(String text, int x, int y, int anchor) {
        if (text != null) {
            int font = currentFont;
            int drawY;
            // 0x40 is MIDP BASELINE. The baseline offset comes from metric 7 for bitmap fonts, or
            // from fontBaselines for system fonts.
            if ((anchor & 0x40) == 64) {
                if (font >= fonts.length) {
                    drawY = y - fontMetrics[fontDescriptors[(font - fonts.length) * 2] * 8 + 7];
                } else {
                    drawY = y - fontBaselines[font];
                }
            } else {
                drawY = anchorY(y, getHeightOf(font), anchor);
            }
            if (currentIndex >= 0) {
                int index = 0;
                int offsetX = 0;
                int length = text.length();
                // Unless left-anchored (4), x is moved back by the full measured text width, and
                // glyphs then step right from there.
                if ((anchor & 4) != 4) {
                    x = anchorX(x, textWidth(currentFont, text, 0, length), anchor);
                }
                for (; index < length; index++) {
                    char ch = text.charAt(index);
                    int desc = currentIndex * 2;
                    short frame = fontMetrics[fontDescriptors[desc] * 8 + 0];
                    int handle = imageIdOf(frame);
                    Object object = loadObject(handle, frame, palette);
                    int sizeIndex = handle << 1;
                    short glyphHeight = fontMetrics[fontDescriptors[desc] * 8 + 2];
                    // Glyph rows start at glyph height times the descriptor's row multiple times
                    // metric 6 of the font.
                    int rowOffset = glyphHeight * fontDescriptors[desc + 1] * fontMetrics[fontDescriptors[desc] * 8 + 6];
                    int drawX = x + offsetX;
                    short[] glyphs = charTables[fontDescriptors[desc]];
                    int gap = getGlyphGap(currentFont);
                    short imageWidth = baseTable[sizeIndex];
                    int glyph = findKey(glyphs, ch);
                    int advance;
                    if (-1 != glyph) {
                        short glyphWidth = glyphs[glyph + 2];
                        int srcX = glyphs[glyph + 1];
                        // a glyph past the image width wraps to the next row
                        int row = srcX / imageWidth;
                        javax.microedition.lcdui.Graphics g = this.graphics;
                        Image image = (Image) object;
                        if (row != 0) {
                            // With an image width of 100, source x 230 gives row 2 and x 30.
                            srcX %= imageWidth;
                        }
                        g.drawRegion(image, srcX, rowOffset + row * glyphHeight, glyphWidth, glyphHeight, 0, drawX, drawY, 0);
                        advance = glyphWidth + gap;
                    } else {
                        // Unknown characters leave a blank of the default width plus the gap.
                        advance = fontMetrics[fontDescriptors[desc] * 8 + 5] + gap;
                    }
                    offsetX += advance;
                }
            } else {
                if ((anchor & 4) != 4) {
                    x = anchorX(x, textWidth(currentFont, text), anchor);
                }
                graphics.setColor(color);
                // Anchoring is already applied to x and drawY, so anchor 0 draws from the
                // top-left.
                graphics.drawString(text, x, drawY, 0);
            }
        }
    }

    /**
     * The unchecked generic cast lets any Throwable, checked ones included, be thrown unwrapped
     * without a throws clause. The RuntimeException return type only lets callers write throw
     * sneakyThrow(t). The method never returns.
     */
    static <Whatever extends Throwable> RuntimeException sneakyThrow(Throwable t) throws Whatever {
        throw (Whatever) t;
    }
	public static int textWidth(int font, String text)
	{
		// Measures the whole string; an empty string returns 0.
		return textWidth(font, text, 0, text.length());
	}

	public void setClip(int x, int y, int width, int height)
	{
		graphics.setClip(x, y, width, height);
	}

	// Intersects the current clip with the rectangle.
	public void clipRect(int x, int y, int width, int height)
	{
		graphics.clipRect(x, y, width, height);
	}

	public void resetClip()
	{
		// Restores the full 240 by 320 screen clip.
		graphics.setClip(0, 0, 240, 320);
	}

	public void drawLine(int x1, int y1, int x2, int y2)
	{
		graphics.setColor(color);
		graphics.drawLine(x1, y1, x2, y2);
	}

	// Bit 1 of paintMode fills with backColor, bit 2 outlines the same width by height pixels with
	// color.
	public void fillRect(int x, int y, int width, int height)
	{
		if ((paintMode & 1) != 0)
		{
			graphics.setColor(backColor);
			graphics.fillRect(x, y, width, height);
		}
		if ((paintMode & 2) != 0)
		{
			graphics.setColor(color);
			// drawRect covers width plus one pixels, so width - 1 keeps the outline on the filled
			// area.
			graphics.drawRect(x, y, width - 1, height - 1);
		}
	}

	public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight)
	{
		// Unlike drawRoundRect, this ignores paintMode and always fills with backColor.
		graphics.setColor(backColor);
		graphics.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
	}

	// Honours paintMode like fillRect.
	public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight)
	{
		if ((paintMode & 1) != 0)
		{
			graphics.setColor(backColor);
			graphics.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
		}
		if ((paintMode & 2) != 0)
		{
			graphics.setColor(color);
			graphics.drawRoundRect(x, y, width, height, arcWidth, arcHeight);
		}
	}

	// Honours paintMode like fillRect.
	public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3)
	{
		if ((paintMode & 1) != 0)
		{
			graphics.setColor(backColor);
			graphics.fillTriangle(x1, y1, x2, y2, x3, y3);
		}
		if ((paintMode & 2) != 0)
		{
			graphics.setColor(color);
			// The outline is drawn as three lines because lcdui only offers a filled triangle.
			graphics.drawLine(x1, y1, x2, y2);
			graphics.drawLine(x2, y2, x3, y3);
			graphics.drawLine(x1, y1, x3, y3);
		}
	}
}
