/*
 * Plays sound effects and music from a table of slots, where each slot names an entry of the
 * shared players array through slotPlayers. readSoundTable must run first, because it allocates
 * every array and creates the listener instance. Every start goes through playSlot: it stops the
 * current slot, has preparePlayer close all players and build a fresh one from RecordStore data,
 * then sets volume, loop count and listener before starting. current is the slot actually started
 * and activeIdx the slot last requested; the mute setters stop or restart activeIdx, and
 * playerUpdate stops one-shot slots at their end.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

import vallevel.Framework;

/**
 * Sound players: the sound part of the engine. Category 1 is sound and 2 is music.
 */
public final class Resources implements PlayerListener
{
	/**
	 * Content-type strings, picked by each player's u8 index from the sound table.
	 */
	private static final String[] contentTypes;
	private static Resources instance;
	private static long[] lastTimes;
	private static short slotCount;
	/** Players */
	private static Player[] players;
	private static boolean[] slotLoops;
	private static byte[] slotCategories;
	private static short[] slotPlayers;
	private static short[] playerContentTypes;
	/**
	 * Volume last applied to a sound slot; -1 until the first start, so the first request always
	 * counts as a change in playSlot.
	 */
	private static int soundVolumeUsed;
	private static int musicVolumeUsed;
	private static int[] playerResources;
	/**
	 * Slot last passed to playSlot, even when it was muted, so unmuting can restart it; -1 for
	 * none.
	 */
	private static int activeIdx;
	private static int soundVolume = 60;
	/**
	 * Slot whose player was last started, -1 for none; it is cleared whenever that slot is stopped
	 * or released.
	 */
	private static int current;
	private static int musicVolume;
	private static boolean soundMuted;
	private static boolean musicMuted;

	public static long pauseStart;
	/**
	 * Time the current playSlot call began, 0 when no call is in progress.
	 */
	public static long suspendStart;

	static
	{
		musicVolume = 60;
		current = -1;
		musicVolumeUsed = -1;

		contentTypes = new String[]
				{
					"", "", "", "", "", "",
					"", "", ""
				};

		soundVolumeUsed = -1;
	}

    private static synchronized void playSlot(int index, boolean loop, boolean muted, byte category, boolean autoStart, int volume) {
        // The time from here to the end of the call is added to Framework.instance.startTime, so
        // building a player does not count on the game clock.
        trackSuspend(true);
        // With muted nothing is played, but the settings below are still recorded. Otherwise
        // the sound restarts when autoStart is set, when it isn't started, or when the current
        // sound is asked for with a different loop, category or volume.
        if (!muted && (autoStart || !isPlaying(index) || current == index
                && (slotLoops[current] != loop || slotCategories[current] != category
                || category == 2 && musicVolumeUsed != volume || category == 1 && soundVolumeUsed != volume))) {
            // The volume is recorded before the restart; a category other than 1 or 2 records
            // nothing.
            if (category != 2) {
                if (category == 1) {
                    soundVolumeUsed = volume;
                }
            } else {
                musicVolumeUsed = volume;
            }
            // After current is stopped, preparePlayer closes every player, so only the new one
            // stays open.
            stopSlot(current, true);
            preparePlayer(index);
            int slot = handleOf(index);
            try {
                // Only a volume of 1 to 100 is applied, so 0 keeps the player's default level.
                if (volume > 0 && volume <= 100) {
                    try {
                        VolumeControl volumeControl = (VolumeControl) players[slot].getControl("VolumeControl");
                        if (volumeControl != null) {
                            volumeControl.setLevel(volume);
                        }
                    } catch (Exception ignored) {
                    }
                }
                // A loop count of -1 repeats without end; a one-shot plays once and is then
                // stopped by playerUpdate.
                players[slot].setLoopCount(!loop ? 1 : -1);
                players[slot].addPlayerListener(instance);
                // current is set before start so that playerUpdate, which acts only on the current
                // slot's player, can match events from this player.
                current = index;
                players[slot].start();
            } catch (Exception ignored) {
            }
        }
        // These are stored even when nothing was played, so applyMute can later restart a muted
        // request with the right loop and category.
        slotLoops[index] = loop;
        slotCategories[index] = category;
        activeIdx = index;
        trackSuspend(false);
    }

    private static synchronized void releaseSlot(int index) {
        int slot = handleOf(index);
        // Releasing the current slot also clears current and activeIdx.
        clearCurrent(index);
        if (players[slot] != null) {
            try {
                players[slot].removePlayerListener(instance);
                players[slot].close();
            } catch (Exception ignored) {
            }
            // Once the entry is null, isPlaying and any other slot sharing this player see it as
            // gone.
            players[slot] = null;
        }
    }

    /**
     * Stops, rewinds and closes the slot's player; a negative index, such as an empty current, is
     * ignored.
     */
    private static synchronized void stopSlot(int index, boolean clearCurrent) {
        if (index >= 0) {
            if (clearCurrent) {
                clearCurrent(index);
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
                // The player is closed even when stop or rewind failed, since each step swallows
                // its own exception.
                releaseSlot(index);
            } catch (Exception ignored) {
            }
        }
    }

    public static synchronized void preparePlayer(int index) {
        // Every slot's player is closed first, so preparing one slot discards any other prepared
        // player.
        unload();
        int slot = handleOf(index);
        try {
            // An extended record store yields the data as a byte array, which is wrapped here;
            // otherwise the resource is opened as a stream.
            if (RecordStore.isExtended()) {
                players[slot] = Manager.createPlayer(new ByteArrayInputStream(RecordStore.readRecord(playerResources[slot])), contentTypes[playerContentTypes[slot]]);
            } else {
                players[slot] = Manager.createPlayer(RecordStore.openStream(playerResources[slot]), contentTypes[playerContentTypes[slot]]);
            }
            players[slot].realize();
        } catch (Exception ignored) {
        }
        try {
            // prefetch has its own try, so it is still attempted after a failed realize; if
            // creation failed, the entry is null and the resulting exception is swallowed.
            players[handleOf(index)].prefetch();
        } catch (Exception ignored) {
        }
    }

    /**
     * Layout: u16 count, that many shorts, u16 player count, then per player a u16 resource id and
     * a u8 index into contentTypes.
     */
    public static void readSoundTable(DataInputStream stream) {
        try {
            slotCount = (short) stream.readUnsignedShort();
            slotPlayers = new short[slotCount];
            lastTimes = new long[slotCount];
            for (int i = 0; i < slotCount; i++) {
                // Each entry is an index into players, so several slots may share one player.
                slotPlayers[i] = stream.readShort();
                lastTimes[i] = 0L;
            }
            int playerCount = stream.readUnsignedShort();
            playerResources = new int[playerCount];
            playerContentTypes = new short[playerCount];
            for (int i = 0; i < playerCount; i++) {
                playerResources[i] = stream.readUnsignedShort();
                playerContentTypes[i] = (short) stream.readUnsignedByte();
            }
            players = new Player[playerCount];
            slotCategories = new byte[slotCount];
            slotLoops = new boolean[slotCount];
            // Creating the instance sets the static listener that playSlot attaches to each
            // player.
            new Resources(false);
        } catch (Throwable undeclared) {
            throw Graphics.sneakyThrow(undeclared);
        }
    }

   private static int handleOf(int slot) {
      if(slot >= 0) {
         return slotPlayers[slot];
      }
      return -1;
   }

   public static synchronized boolean isPlaying(int slot) {
      if(slot >= 0) {
         int index = handleOf(slot);
         // Only the STARTED state counts, so a prefetched but stopped player reports false.
         if(players[index] != null && players[index].getState() == Player.STARTED) {
            return true;
         }
      }
      return false;
   }

   // Stops the active slot of the given category when muted, restarts it when unmuted and looping.
   private static void applyMute(boolean muted, byte category) {
      // Category 1 is sound and 2 is music, as set by setSoundOn and setMusicOn. Unmuting
      // restarts only a looping slot, so a one-shot slot stays stopped.
      if(activeIdx >= 0 && category == slotCategories[activeIdx]) {
         if(!muted) {
            if(slotLoops[activeIdx]) {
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
               // Passing autoStart as true forces the restart even if the slot still reports
               // playing.
               playSlot(slot, true, false, category, true, volume);
               return;
            }
         } else {
            stopSlot(activeIdx, true);
         }
      }
   }

   public synchronized void playerUpdate(Player player, String event, Object data) {
      // END_OF_MEDIA comes from PlayerListener; events from any player other than the current
      // slot's are ignored, and looping slots keep going.
      if(current >= 0 && event.equals(END_OF_MEDIA)) {
         int index = handleOf(current);
         if(player == players[index] && !slotLoops[current]) {
            stopSlot(current, true);
         }
      }

   }

   public static void stopMusic() {
      if(current >= 0 && slotCategories[current] == 2) {
         stopSlot(current, true);
      }
   }

   public static void load() {
      // With a single player in the table, slot 0's player is built ahead of the first play.
      if(players.length == 1) {
         preparePlayer(0);
      }
   }

   public static void stopAll() {
      // Slots that share a player find it already null after the first of them is closed.
      for(int i = 0; i < slotCount; ++i) {
         stopSlot(i, true);
      }

   }

   public static void unload() {
      // Closes every player without stopping or rewinding it, and clears current if it is one of
      // these slots.
      for(int i = 0; i < slotCount; ++i) {
         releaseSlot(i);
      }

   }

   private static void clearCurrent(int slot) {
      if(current == slot) {
         activeIdx = -1;
         current = -1;
      }
   }

   public static void setSoundOn(boolean on) {
      // The engine keeps the muted state, the opposite of on.
      boolean muted = !on;
      // An unchanged state does nothing, so repeated calls do not restart a slot.
      if(soundMuted != muted) {
         soundMuted = muted;
         applyMute(muted, (byte) 1);
      }
   }

   public static void setMusicOn(boolean on) {
      // The engine keeps the muted state, the opposite of on.
      boolean muted = !on;
      if(musicMuted != muted) {
         musicMuted = muted;
         applyMute(muted, (byte) 2);
      }
   }

   private static void trackPause(boolean paused) {
      if(!paused) {
         // A pauseStart of 0 means not paused, and repeated pause calls keep the first start time.
         // Pausing at 1000 ms and resuming at 1500 ms adds 500 to Framework.instance.startTime.
         if(pauseStart > 0L) {
            Framework.instance.startTime += System.currentTimeMillis() - pauseStart;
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
            // Entering playSlot at 2000 ms and leaving at 2300 ms adds 300 to startTime.
            Framework.instance.startTime += System.currentTimeMillis() - suspendStart;
            suspendStart = 0L;
            return;
         }
      } else if(suspendStart == 0L) {
         suspendStart = System.currentTimeMillis();
      }
   }

   public static void playMusic(int slot, boolean loop) {
      // With autoStart false, a slot already playing with the same loop and volume is left
      // running.
      playSlot(slot, loop, musicMuted, (byte) 2, false, musicVolume);
   }

   public static void stopTrack(int slot) {
      stopSlot(slot, true);
   }

   private Resources(boolean singleton) {
      instance = this;
   }

   public static void resetSlots() {
      // Forgets the current and requested slots without stopping any player.
      activeIdx = -1;
      current = -1;
   }
   public static void playSound(int slot, boolean loop) {
      playSlot(slot, loop, soundMuted, (byte) 1, false, soundVolume);
   }
}
