/*
 * Manages audio playback for a table of sounds filled by load, which must run first because every
 * other method indexes the static arrays it fills. Each sound id maps through soundIds to a player
 * slot, and each slot holds a resource id, a MIME type index and at most one Player. createPlayer
 * builds a slot's player on demand after releasing the old one, and prefetchPlayer adds
 * prefetching. All state is static and shared, and the single instance serves as the player
 * listener.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class SoundManager implements PlayerListener {
   private static SoundManager instance;
   /**
    * When true, playerUpdate ignores every event.
    */
   public static boolean paused = false;
   private static Player[] players;
   private static int[] resourceIds;
   private static short[] soundIds;
   private static short[] soundTypes;
   private static short soundCount;
   private static boolean sfxEnabled = false;
   private static boolean musicEnabled = false;
   private static int volumeLimit = 60;
   private static int volumeDefault = 60;
   private static byte[] playCounts;
   private static boolean[] soundFlags;
   /**
    * playerIndex and soundIndex track the current sound and are reset to -1 together by reset and
    * clearIfCurrent.
    */
   private static int playerIndex = -1;
   private static int soundIndex = -1;
   /**
    * Indexed by the type byte read per resource in load, so type 3 selects audio/midi.
    */
   private static final String[] mimeTypes = new String[]{"audio/x-wav", "audio/basic", "audio/mpeg", "audio/midi", "audio/x-tone-seq", "audio/amr", "audio/x-smaf", "audio/qcelp", "audio/x-pmd"};
   private static long[] lastPlayTimes;

   private SoundManager() {
      instance = this;
   }

   public static void setSfxEnabled(boolean enabled) {
      if (sfxEnabled != enabled) {
         sfxEnabled = enabled;
      }
   }

   public static void setMusicEnabled(boolean enabled) {
      if (musicEnabled != enabled) {
         musicEnabled = enabled;
      }
   }

   public final synchronized void playerUpdate(Player player, String event, Object data) {
      if (paused) {
         return;
      }

      if (soundIndex >= 0) {
         event.equals("endOfMedia");
      }

   }

   public static void playIfSingle() {
      // players has one entry per slot, so this runs only when the table has a single resource,
      // and sound 0 is then mapped through soundIds.
      if (players.length == 1) {
         prefetchPlayer(0);
      }

   }

   private static synchronized void prefetchPlayer(int sound) {
      // createPlayer swallows its own failures and can leave the slot null, so the prefetch then
      // throws and is caught here.
      createPlayer(sound);

      try {
         players[getSoundIndex(sound)].prefetch();
      } catch (Exception e) {
      }

   }

   public static synchronized boolean isPlaying(int sound) {
      if (sound < 0) {
         return false;
      } else {
         int index;
         // 400 is Player.STARTED, so a player that is only realized or prefetched reports false.
         return players[index = getSoundIndex(sound)] != null && players[index].getState() == 400;
      }
   }

   private static synchronized void releasePlayer(int sound) {
      // Several sounds may share a slot. With soundIds {0, 0, 1}, releasing sound 1 also closes
      // the player that sound 0 uses.
      int index = getSoundIndex(sound);
      clearIfCurrent(sound);
      if (players[index] == null) {
         return;
      }

      try {
         players[index].removePlayerListener(instance);
         players[index].close();
      } catch (Exception e) {
      }

      players[index] = null;
   }

   public static void reset() {
      playerIndex = -1;
      soundIndex = -1;
   }

   private static final void createPlayer(int sound) {
      int index = getSoundIndex(sound);
      releasePlayer(sound);

      try {
         // Preloaded resources are read into memory as bytes, and the rest are streamed.
         if (!Resources.isPreloaded()) {
            SoundManager.players[index] = Manager.createPlayer(Resources.openStream(resourceIds[index]), mimeTypes[soundTypes[index]]);
         } else {
            SoundManager.players[index] = Manager.createPlayer(new ByteArrayInputStream(Resources.readBytes(resourceIds[index])), mimeTypes[soundTypes[index]]);
         }

         SoundManager.players[index].realize();
      } catch (Exception e) {
      }
   }

   private static final void clearIfCurrent(int sound) {
      if (soundIndex == sound) {
         playerIndex = -1;
         soundIndex = -1;
      }

   }

   // Maps a sound to the player slot holding its resource.
   private static final int getSoundIndex(int sound) {
      int index;
      if (sound < 0) {
         index = -1;
      } else {
         index = soundIds[sound];
      }

      return index;
   }

   public static void releaseAll() {
      // Loops over sound ids rather than slots, so a shared slot is closed by the first sound that
      // maps to it, and later passes find it null and return.
      for(int sound = 0; sound < soundCount; ++sound) {
         releasePlayer(sound);
      }

   }

   public static void load(DataInputStream stream) throws IOException {
      // Stream layout: the sound count, then one signed short slot per sound, then the resource
      // count, then an unsigned short id and an unsigned type byte for each resource.
      soundCount = (short)stream.readUnsignedShort();
      soundIds = new short[soundCount];
      lastPlayTimes = new long[soundCount];

      for(int sound = 0; sound < soundCount; ++sound) {
         soundIds[sound] = stream.readShort();
         lastPlayTimes[sound] = 0L;
      }

      resourceIds = new int[stream.readUnsignedShort()];
      soundTypes = new short[resourceIds.length];

      for(int index = 0; index < resourceIds.length; ++index) {
         resourceIds[index] = stream.readUnsignedShort();
         soundTypes[index] = (short)stream.readUnsignedByte();
      }

      players = new Player[resourceIds.length];
      playCounts = new byte[soundCount];
      soundFlags = new boolean[soundCount];
      // Sets instance, the listener that releasePlayer detaches.
      new SoundManager();
   }
}
