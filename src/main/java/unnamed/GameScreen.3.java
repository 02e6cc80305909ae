package unnamed;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import vallevel.Framework;

public final class GameScreen implements PlayerListener {
	private static final byte[] bytes;
	private static final String[] strings;
	private static short[][] shortTables;
	private static GameScreen instance;
	private static long[] longValues;
	private static short count2;
	private static Player[] players;
	private static Font[] fonts;
	private static Object[] cachedObjects;
	private static boolean soundMuted;
	private static long[] lastTimes;
	private static boolean[] looping;
	private static byte[] byteBuffer;
	private static short[] offsets;
	private static Object[] lruHead;
	private static boolean ready;
	private static byte[] slotCategories;
	private static Object[] freeHead;
	private static boolean musicMuted;
	private static short[] fontMetrics;
	private static short[] regionTable;
	private static short[] frameTable;
	private static short[] imageIds;
	private static short[] handles;
	private static short[] indexes;
	private static int[] intBuffer;
	private static int currentIndex;
	private static int current;
	private static int frameBase;
	private static int musicVolume;
	private static int baseIndex;
	private static int soundVolume = 60;
	private static int currentFont;
	private static int usedMemory;
	private static int activeIdx;
	public static long pauseStart;
	public static short[] imageSizes;
	public static long suspendStart;
	public static int[] attackFrames;
	public static int[] durations;
	public static int[] angleTable;
	private Graphics graphics;
	public int state;
	public boolean animating;
	public int type;
	public int endX;
	public int posX;
	public int mode;
	public int level;
	public int attempts;
	public int count;
	public int backColor;
	public int cellSize;
	public int column;
	public int lane;

   public boolean contains(int x, int row) {
      // State 10 never matches. In state 8 the row must match and x must lie from posX-26 to
      // endX+5. Otherwise x must lie within 5 of posX, so posX 100 matches x from 95 to 105.
      if(state != 10 && (state == 8 ? lane == row && x < endX + 6 && x >= posX - 23 - 3
            : lane == row && posX > x - 6 && posX < x + 6)) {
         return true;
      }
      return false;
   }

   private static int handleOf(int slot) {
      if(slot >= 0) {
         return handles[slot];
      }
      return -1;
   }

   public static synchronized boolean isPlaying(int slot) {
      if(slot >= 0) {
         int index = handleOf(slot);
         // 400 is Player.STARTED.
         if(players[index] != null && players[index].getState() == 400) {
            return true;
         }
      }
      return false;
   }

   // Stops the active slot of the given category when muted, restarts it when unmuted and looping.
   private static void applyMute(boolean muted, byte category) {
      // Category 1 is sound and 2 is music, as set by setSoundMuted and setMusicMuted. Unmuting
      // restarts only a looping slot, so a one-shot slot stays stopped.
      if(activeIdx >= 0 && category == slotCategories[activeIdx]) {
         if(!muted) {
            if(looping[activeIdx]) {
               int slot = activeIdx;
               int volume;
               if(category != 2) {
                  if(category != 1) {
                     volume = 0;
                  } else {
                     volume = soundVolume;
                  }
               } else {
                  volume = musicVolume;
               }
               playSlot(slot, true, false, category, true, volume);
               return;
            }
         } else {
            stopSlot(activeIdx, true);
         }
      }
   }

   public synchronized void playerUpdate(Player player, String event, Object data) {
      if(0 == 0 && current >= 0 && event.equals("endOfMedia")) {
         int index = handleOf(current);
         // Only the current slot's own player can end it, and looping slots keep playing.
         if(player == players[index] && !looping[current]) {
            stopSlot(current, true);
         }
      }

   }

   public static void stopMusic() {
      if(current >= 0 && slotCategories[current] == 2) {
         stopSlot(current, true);
      }
   }

   public static void prepareIfSingle() {
      if(players.length == 1) {
         prepareSlot(0);
      }
   }

   public static int getImageHeight(int slot) {
      // Ids at or above baseIndex read 6-short region records and ids from frameBase read 9-short
      // frame records. Lower ids read width and height pairs, so id 5 reads imageSizes[11].
      short id = imageIds[slot];
      if(id >= baseIndex) {
         return regionTable[(id - baseIndex) * 6 + 3];
      }
      if(id >= frameBase) {
         return frameTable[(id - frameBase) * 9 + 8];
      }
      return imageSizes[id * 2 + 1];
   }

   public static int getImageWidth(int slot) {
      short id = imageIds[slot];
      if(id < baseIndex) {
         if(id >= frameBase) {
            return frameTable[(id - frameBase) * 9 + 7];
         }
         return imageSizes[id << 1];
      }
      return regionTable[(id - baseIndex) * 6 + 2];
   }

   private static int resolveImage(int id) {
      // A region id maps through the second int of its intBuffer pair. If that lands in the frame
      // range, the first entry of the frame record is the image id.
      if(id >= baseIndex) {
         id = intBuffer[(id - baseIndex << 1) + 1];
         if(id >= frameBase) {
            return frameTable[(id - frameBase) * 9 + 0];
         }
      } else if(id >= frameBase) {
         return frameTable[(id - frameBase) * 9 + 0];
      }
      return id;
   }

   public static void stopAll() {
      for(int i = 0; i < count2; ++i) {
         stopSlot(i, true);
      }

   }

   public static void releaseAll() {
      for(int i = 0; i < count2; ++i) {
         releaseSlot(i);
      }

   }

   // Removes every cached node of the slot's image and frees its memory count.
   public static void evictImages(int slot) {
      if(slot >= 0) {
         int imageId = imageIdOf(slot);
         Loader.lock();
         if(0 == 0) {
            // Each pass removes one node of this image from its chain, the LRU list and the memory
            // count, until findNode finds none.
            while(true) {
               Object[] node = findNode(imageId, -2);
               if(node == null) {
                  return;
               }
               unhashNode(node);
               detachNode(node);
               subtractUsage(node);
               if(-2 != -2) {
                  Loader.unlock();
                  return;
               }
            }
         }
      }
   }

   // Cache nodes: [0]/[1] LRU prev/next, [2] image, [3] key, [4]/[5] chain next/prev.
   private static Object[] findNode(int index, int usage) {
      Object[] root = (Object[])cachedObjects[index];
      if(root[4] != null) {
         for(Object[] node = root; node != null; node = (Object[])node[4]) {
            Object key = node[3];
            // A usage of -2 matches any key, and nodes with a null key are never returned.
            if(key != null && (((Integer)key).intValue() == usage || usage == -2)) {
               return node;
            }
         }
      }

      return null;
   }

   private static void unhashNode(Object[] node) {
      // The previous chain link is always dereferenced, while the next link may be null at the end
      // of the chain.
      Object[] next = node[4] != null?(Object[])node[4]:null;
      Object[] prev = (Object[])node[5];
      if(next != null) {
         next[5] = prev;
      }

      prev[4] = next;
   }

   private static void detachNode(Object[] node) {
      // Both LRU neighbours are dereferenced, so the node must currently be linked into the list.
      Object[] prev = (Object[])node[0];
      Object[] next = (Object[])node[1];
      prev[1] = next;
      next[0] = prev;
   }

   private static void linkFirst(Object[] node) {
      // Inserts the node directly after lruHead, making it the most recently used.
      Object[] head = lruHead;
      Object[] first = (Object[])head[1];
      node[1] = first;
      first[0] = node;
      head[1] = node;
      node[0] = head;
   }

   private static void subtractUsage(Object[] node) {
      Image image = (Image)node[2];
      // Usage is counted in pixels, so evicting a 40x30 image frees 1200.
      usedMemory -= image.getWidth() * image.getHeight();
   }

   public void selectFont(int font) {
      currentFont = font;
      // currentIndex goes negative for fonts below fonts.length. Other fonts leave the Graphics
      // font unchanged.
      if((currentIndex = font - fonts.length) < 0) {
         graphics.setFont(fonts[font]);
      }

   }

   private static void clearCurrent(int slot) {
      if(current == slot) {
         activeIdx = -1;
         current = -1;
      }
   }

   public static void setSoundMuted(boolean muted) {
      // An unchanged value returns early, so the active slot is not stopped or restarted again.
      if(soundMuted != muted) {
         soundMuted = muted;
         applyMute(muted, (byte) 1);
      }
   }

   public static void setMusicMuted(boolean muted) {
      if(musicMuted != muted) {
         musicMuted = muted;
         applyMute(muted, (byte) 2);
      }
   }

   private static Object[] popFree() {
      // The node is unlinked from both the LRU list and its chain before reuse.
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

   private static void trackPause(boolean paused) {
      if(!paused) {
         // A pauseStart of 0 means not paused, and repeated pause calls keep the first start time.
         // Pausing at 1000 ms and resuming at 1500 ms adds 500 to Framework.pausedTime.
         if(pauseStart > 0L) {
            Framework.pausedTime += System.currentTimeMillis() - pauseStart;
            pauseStart = 0L;
         }
      } else if(pauseStart == 0L) {
         pauseStart = System.currentTimeMillis();
         return;
      }
   }

   private static void trackSuspend(boolean suspended) {
      if(!suspended) {
         if(suspendStart > 0L) {
            Framework.pausedTime += System.currentTimeMillis() - suspendStart;
            suspendStart = 0L;
            return;
         }
      } else if(suspendStart == 0L) {
         suspendStart = System.currentTimeMillis();
      }
   }

   public static int getHeightOf(int font) {
      if(font >= fonts.length) {
         // Font indexes past fonts.length use byteBuffer pairs whose first byte picks an 8-short
         // fontMetrics record. The height is entry 4 plus entry 2 of that record.
         int paramLen = byteBuffer[(font - fonts.length) * 2] * 8;
         return fontMetrics[paramLen + 4] + fontMetrics[paramLen + 2];
      } else {
         return fonts[font].getHeight() + offsets[font];
      }
   }

   private static int getWidthOf(int fontIndex) {
      if(fontIndex - fonts.length >= 0) {
         return fontMetrics[byteBuffer[(fontIndex - fonts.length) * 2] * 8 + 3];
      } else {
         // Fonts below fonts.length report 0 here.
         return 0;
      }
   }

   public static void playMusic(int slot, boolean loop) {
      if(0 == 0) {
         playSlot(slot, loop, musicMuted, (byte) 2, false, musicVolume);
      }
   }

   // Reads a length-prefixed run of chars starting at offset as ints.
   public static int[] unpackInts(int offset, String data) {
      int index = 0;
      // Each following char yields a value from 0 to 65535. Chars {2, 7, 9} at offset 0 give {7,
      // 9}.
      char length = data.charAt(offset);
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
      // The flags are Graphics.RIGHT and HCENTER, and RIGHT wins if both are set. The halving
      // rounds down, so centring width 7 shifts by 3.
      if((anchor & 8) == 8) {
         x -= y;
      } else if((anchor & 1) == 1) {
         x -= y / 2;
      }

      return x;
   }

   private static int anchorY(int x, int y, int anchor) {
      if((anchor & 32) == 32) {
         x -= y;
      } else if((anchor & 2) == 2 || (anchor & 64) == 64) {
         x -= y / 2;
      }

      return x;
   }

   // Binary search over triples keyed by their first entry.
   private static int findKey(short[] keyPairs, char target) {
      // The triples must be sorted ascending by their first entry. The result is the array index
      // of the match, always a multiple of 3, or -1. With 9 entries the search starts at triple 1,
      // index 3. An empty array gives center -1 and returns -1 without looping.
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

      return i >= 0 && i < keyPairs.length && keyPairs[i] == target? i : -1;
   }

   public void writePosition(DataOutputStream stream) {
      // The write order is the record format and must match the reader. A failing write is
      // swallowed and may leave a partial record.
      try {
         stream.writeInt(endX);
         stream.writeInt(cellSize);
         stream.writeInt(posX);
         stream.writeInt(level);
         stream.writeInt(count);
         stream.writeInt(column);
         stream.writeInt(backColor);
         stream.writeBoolean(animating);
         return;
      } catch (Exception ignored) {
         return;
      }
   }

   public void writeState(DataOutputStream stream) {
      // The field order differs from writePosition, so each record needs its own reader.
      try {
         stream.writeInt(backColor);
         stream.writeInt(state);
         stream.writeInt(attempts);
         stream.writeInt(mode);
         stream.writeInt(column);
         stream.writeInt(type);
         stream.writeInt(endX);
         stream.writeInt(count);
         return;
      } catch (Exception ignored) {
         return;
      }
   }

   public void init(Graphics graphics) {
      this.graphics = graphics;
      mode = 0;
      backColor = 0;
      state = 2;
      // An endX of -1 marks no end position, as in clearEnd.
      endX = -1;
   }

   public GameScreen() {
      int[] unused = new int[2];
      type = -1;
      endX = -1;
   }

   public void clearEnd() {
      endX = -1;
   }

   public void stopAnimating() {
      animating = false;
   }

   public static void stop(int slot) {
      stopSlot(slot, true);
   }

   public static void preloadImage(int slot) {
      int imageId = imageIdOf(slot);
      loadImage(imageId, slot, -1);
      bindFrameData(slot, imageId, -1);
   }

   public GameScreen(int type) {
      this.type = type;
   }

   private GameScreen(boolean singleton) {
      // Registers this object as the shared instance.
      instance = this;
   }

   public static void resetSlots() {
      activeIdx = -1;
      current = -1;
   }

   private static int imageIdOf(int slot) {
      return resolveImage(imageIds[slot]);
   }

   private static void bindFrameData(int slot, int imageId, int unused) {
      setFrameData(imageIds[slot], imageId);
   }

   public void setPosition(int value1, int value2) {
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
}
