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
	private static final String[] strings;
	private static Resources instance;
	private static long[] lastTimes;
	private static short count2;
	/** 播放器数组 */
	private static Player[] players;
	private static boolean[] booleanFlags;
	private static byte[] byteData;
	private static short[] handles;
	private static short[] keys;
	private static int lastIndex;
	private static int count3;
	private static int[] intBuffer2;
	private static int activeIdx;
	private static int soundVolume = 60;
	private static int current;
	private static int musicVolume;
	private static boolean soundMuted;
	private static boolean musicMuted;

	public static long pauseStart;
	public static long suspendStart;

	static
	{
		musicVolume = 60;
		current = -1;
		count3 = -1;

		strings = new String[]
				{
					"", "", "", "", "", "",
					"", "", ""
				};

		lastIndex = -1;
	}

    private static synchronized void playSlot(int index, boolean loop, boolean fullReset, byte type, boolean autoStart, int clipId) {
        trackSuspend(true);
        // With fullReset nothing is played, but the settings below are still recorded. Otherwise
        // the sound restarts when autoStart is set, when it isn't started, or when the current
        // sound is asked for with a different loop, type or clip value.
        if (!fullReset && (autoStart || !isPlaying(index) || current == index
                && (booleanFlags[current] != loop || byteData[current] != type
                || type == 2 && count3 != clipId || type == 1 && lastIndex != clipId))) {
            if (type != 2) {
                if (type == 1) {
                    lastIndex = clipId;
                }
            } else {
                count3 = clipId;
            }
            stopSlot(current, true);
            startMusic(index);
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
        trackSuspend(false);
    }

    private static synchronized void releaseSlot(int index) {
        int slot = handleOf(index);
        clearCurrent(index);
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

    private static synchronized void stopSlot(int index, boolean clearCurrent) {
        // A negative index (no current sound) is ignored.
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
                releaseSlot(index);
            } catch (Exception ignored) {
            }
        }
    }

    public static synchronized void startMusic(int index) {
        unload();
        // Several sound indices may map to one player slot through handleOf. Failures are
        // swallowed, so players[slot] can stay null.
        int slot = handleOf(index);
        try {
            if (RecordStore.isExtended()) {
                players[slot] = Manager.createPlayer(new ByteArrayInputStream(RecordStore.readRecord(intBuffer2[slot])), strings[keys[slot]]);
            } else {
                players[slot] = Manager.createPlayer(RecordStore.openStream(intBuffer2[slot]), strings[keys[slot]]);
            }
            players[slot].realize();
        } catch (Exception ignored) {
        }
        try {
            players[handleOf(index)].prefetch();
        } catch (Exception ignored) {
        }
    }

    /**
     * Layout: u16 count, that many shorts, u16 player count, then per player a u16 resource id and
     * a u8 index into strings.
     */
    public static void readSoundTable(DataInputStream stream) {
        try {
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
            new Resources(false);
        } catch (Throwable undeclared) {
            throw Graphics.sneakyThrow(undeclared);
        }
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
      // Category 1 is sound and 2 is music, as set by setSoundOn and setMusicOn. Unmuting
      // restarts only a looping slot, so a one-shot slot stays stopped.
      if(activeIdx >= 0 && category == byteData[activeIdx]) {
         if(!muted) {
            if(booleanFlags[activeIdx]) {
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
      if(current >= 0 && event.equals("endOfMedia")) {
         int index = handleOf(current);
         // Only the current slot's own player can end it, and looping slots keep playing.
         if(player == players[index] && !booleanFlags[current]) {
            stopSlot(current, true);
         }
      }

   }

   public static void stopMusic() {
      if(current >= 0 && byteData[current] == 2) {
         stopSlot(current, true);
      }
   }

   public static void load() {
      if(players.length == 1) {
         startMusic(0);
      }
   }

   public static void stopAll() {
      for(int i = 0; i < count2; ++i) {
         stopSlot(i, true);
      }

   }

   public static void unload() {
      for(int i = 0; i < count2; ++i) {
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
      // An unchanged value returns early, so the active slot is not stopped or restarted again.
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
            Framework.instance.startTime += System.currentTimeMillis() - suspendStart;
            suspendStart = 0L;
            return;
         }
      } else if(suspendStart == 0L) {
         suspendStart = System.currentTimeMillis();
      }
   }

   public static void playMusic(int slot, boolean loop) {
      playSlot(slot, loop, musicMuted, (byte) 2, false, musicVolume);
   }

   public static void selectTrack(int slot) {
      stopSlot(slot, true);
   }

   private Resources(boolean singleton) {
      // Registers this object as the shared instance.
      instance = this;
   }

   public static void resetSlots() {
      activeIdx = -1;
      current = -1;
   }
   public static void playSound(int slot, boolean loop) {
      playSlot(slot, loop, soundMuted, (byte) 1, false, soundVolume);
   }
}
