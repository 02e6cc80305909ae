/*
 * Plays sounds through a single MMAPI Player shared by music and effects. load must run first: it
 * fills the tables that map a sound id to a key, and that key to a resource offset and a type byte
 * that picks a MIME type. Each start stops the existing player and creates a new one from a
 * resource stream or from in-memory bytes. It then prefetches and starts the new player with a
 * loop count of -1 or 1. channel records which side last started a sound, and the enable setters
 * stop or restart the current sound through suspendOrResume. Player exceptions are caught and
 * ignored.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundPlayer
{
    private static short[]  soundKeys;
    private static int[]    soundOffsets;
    private static short[]  soundTypes;
    private static long[]   lastPlayTimes;
    private static short    soundCount;
    private static Player   currentPlayer;
    private static boolean  musicEnabled;
    private static boolean  effectsEnabled;
    private static boolean  looping;
    /**
     * 1 means effects, 2 means music and 0 means neither side is active.
     */
    public static int       channel;
    public static int       currentSoundId;
    /**
     * Holds the id saved by a suspend until the next resume, and is -1 otherwise.
     */
    public static int       pendingSoundId;
    /**
     * Indexed by the type byte read in load, so the order of entries matters.
     */
    private static final String[] mimeTypes;
    
    static
    {
        musicEnabled = false;
        effectsEnabled = false;
        channel = 0;
        currentSoundId = -1;
        pendingSoundId = -1;
        mimeTypes = new String[]
                {
                    "audio/x-wav", "audio/basic", "audio/mpeg", "audio/midi", "audio/x-tone-seq", "audio/amr", "audio/x-smaf",
                    "audio/qcelp", "audio/x-pmd"
                };
    }
    
    private SoundPlayer()
    {
    }
    
    public static void setMusicEnabled( final boolean musicEnabled )
    {
        // The change is only applied to the player when the music side is active or nothing is,
        // and only when the flag actually changes.
        if( ( SoundPlayer.channel == 2 || SoundPlayer.channel == 0 ) && SoundPlayer.musicEnabled != musicEnabled )
        {
            suspendOrResume( musicEnabled );
        }
        SoundPlayer.musicEnabled = musicEnabled;
    }
    
    private static boolean isMusicEnabled()
    {
        return SoundPlayer.musicEnabled;
    }
    
    public static void playMusic( final int soundId, final boolean loop )
    {
        if( !isMusicEnabled() )
        {
            // channel and looping are set before startSound, which reads looping for the loop
            // count.
            SoundPlayer.channel = 2;
            SoundPlayer.looping = loop;
            startSound( soundId );
        }
    }
    
    private static void stopPlayer()
    {
        if( SoundPlayer.currentPlayer != null )
        {
            try
            {
                SoundPlayer.currentPlayer.stop();
                SoundPlayer.currentPlayer.deallocate();
                SoundPlayer.currentPlayer.close();
                // currentSoundId is reset only if stop, deallocate and close succeed. The player
                // reference is dropped either way.
                currentSoundId = -1;
            }
            catch( Exception ex )
            {
            }
            SoundPlayer.currentPlayer = null;
        }
    }
    
    private static void startSound( final int soundId )
    {
        if( SoundPlayer.currentSoundId != -1 )
        {
            stopPlayer();
        }
        prepareSound( soundId );
        // The id is recorded even when creating the player failed.
        SoundPlayer.currentSoundId = soundId;
        try
        {
            // A loop count of -1 repeats without end, and 1 plays once.
            SoundPlayer.currentPlayer.setLoopCount( SoundPlayer.looping ? -1 : 1 );
            SoundPlayer.currentPlayer.start();
        }
        catch( Exception ex )
        {
        }
    }
    
    public static void stopAll()
    {
        stopPlayer();
    }
    
    public static void setEffectsEnabled( final boolean effectsEnabled )
    {
        if( ( SoundPlayer.channel == 1 || SoundPlayer.channel == 0 ) && SoundPlayer.effectsEnabled != effectsEnabled )
        {
            suspendOrResume( effectsEnabled );
        }
        SoundPlayer.effectsEnabled = effectsEnabled;
    }
    
    private static boolean isEffectsEnabled()
    {
        return SoundPlayer.effectsEnabled;
    }
    
    public static void playEffect( final int soundId, final boolean loop )
    {
        if( !isEffectsEnabled() )
        {
            SoundPlayer.channel = 1;
            SoundPlayer.looping = loop;
            startSound( soundId );
        }
    }
    
    public static void stopEffects()
    {
        if( SoundPlayer.channel == 1 )
        {
            stopPlayer();
            // Stops only when an effect owns the player, so a call here leaves music playing.
            SoundPlayer.channel = 0;
        }
    }
    
    private static void prepareSound( final int soundId )
    {
        stopPlayer();
        createPlayer( soundId );
        try
        {
            // Exceptions here, including a null player after a failed create, are swallowed, and
            // the start below fails the same way.
            SoundPlayer.currentPlayer.prefetch();
            SoundPlayer.currentPlayer.realize();
        }
        catch( Exception ex )
        {
        }
    }
    
    public static void load( final DataInputStream dataInputStream ) throws IOException
    {
        // Layout: a count, that many signed key shorts, a second count, and then for each entry an
        // unsigned short offset followed by a type byte.
        SoundPlayer.soundCount = (short)dataInputStream.readUnsignedShort();
        SoundPlayer.soundKeys = new short[ SoundPlayer.soundCount ];
        SoundPlayer.lastPlayTimes = new long[ SoundPlayer.soundCount ];
        for( int i = 0; i < SoundPlayer.soundCount; ++i )
        {
            SoundPlayer.soundKeys[ i ] = dataInputStream.readShort();
            SoundPlayer.lastPlayTimes[ i ] = 0L;
        }
        final int unsignedShort;
        SoundPlayer.soundOffsets = new int[ unsignedShort = dataInputStream.readUnsignedShort() ];
        SoundPlayer.soundTypes = new short[ unsignedShort ];
        for( int j = 0; j < unsignedShort; ++j )
        {
            SoundPlayer.soundOffsets[ j ] = dataInputStream.readUnsignedShort();
            SoundPlayer.soundTypes[ j ] = (short)dataInputStream.readUnsignedByte();
        }
        new SoundPlayer();
    }
    
    public static void release()
    {
        stopAll();
    }
    
    public static void dispose()
    {
        stopAll();
    }
    
    private static void suspendOrResume( final boolean suspend )
    {
        if( suspend )
        {
            // Remembers the playing id so the resume path can restart it.
            SoundPlayer.pendingSoundId = SoundPlayer.currentSoundId;
            stopPlayer();
            return;
        }
        if( SoundPlayer.pendingSoundId == 0 )
        {
            startSound( SoundPlayer.pendingSoundId );
        }
        else
        {
            startSound( SoundPlayer.pendingSoundId );
        }
        SoundPlayer.pendingSoundId = -1;
    }
    
    private static final void createPlayer( final int soundId )
    {
        // The id is mapped to a key, and the key indexes the offset and type tables. When the
        // resources are in memory, the player reads from a byte array instead of a stream.
        final int soundIndex = lookupSoundKey( soundId );
        try
        {
            if( !ResourceLoader.isInMemory() )
            {
                SoundPlayer.currentPlayer = Manager.createPlayer( ResourceLoader.openStream( SoundPlayer.soundOffsets[ soundIndex ] ),
                        SoundPlayer.mimeTypes[ SoundPlayer.soundTypes[ soundIndex ] ] );
            }
            else
            {
                SoundPlayer.currentPlayer = Manager.createPlayer(
                        new ByteArrayInputStream( ResourceLoader.readBytes( SoundPlayer.soundOffsets[ soundIndex ] ) ),
                        SoundPlayer.mimeTypes[ SoundPlayer.soundTypes[ soundIndex ] ] );
            }
        }
        catch( Exception ex )
        {
        }
    }
    
    private static final int lookupSoundKey( final int soundId )
    {
        // Negative ids map to -1 without reading the table.
        if( soundId < 0 )
        {
            return -1;
        }
        return SoundPlayer.soundKeys[ soundId ];
    }
}
