/*
 * Loads one block of strings from the resource file and serves entries from it by index. The block
 * holds a single UTF string with every entry joined together, followed by a count and a list of
 * lengths. loadStrings cuts the UTF string into pieces in that order. readOffset sets the resource
 * offset the block comes from and clears the cache, so the next getString reloads.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public final class StringTable
{
    
    private static int     baseOffset;
    private static String[] cachedStrings;
    public static final String getString( final int index )
    {
        // The block loads on first use and stays cached until clearCache.
        if( StringTable.cachedStrings == null )
        {
           StringTable.cachedStrings = loadStrings( 0 );
        }
        return StringTable.cachedStrings[ index ];
    }
    
   public static void clearCache()
    {
       StringTable.cachedStrings = null;
    }
    
    /**
     * Reads the length list that follows the UTF string. It returns null when the count is 0 or
     * its read fails.
     */
    private static String[] readStrings( final DataInputStream dataInputStream )
    {
        int unsignedByte = 0;
        int count = 0;
        int i;
        int value;
        int nextByte;
        int highBits;
        try
        {
            // The first byte is skipped, and the second is the number of entries.
            dataInputStream.readUnsignedByte();
            unsignedByte = dataInputStream.readUnsignedByte();
        }
        catch( Exception ex )
        {
        }
        if( unsignedByte == 0 )
        {
            return null;
        }
        final String[] lengths = new String[ unsignedByte ];
        for( i = 0; i < lengths.length; ++i )
        {
            try
            {
                // a length with the top bit set takes two bytes
                value = dataInputStream.readUnsignedByte();
                // Two-byte decode example: bytes 0xC1 and 0x05 give ((0xC1 & 0x1F) << 6) | (0x05 &
                // 0x3F) = 64 | 5 = 69.
                if( (byte)value < 0 )
                {
                    nextByte = dataInputStream.readUnsignedByte();
                    highBits = ( value & 0x1F ) << 6;
                    value = ( highBits | ( nextByte & 0x3F ) );
                    ++i;
                }
                // Lengths are kept as decimal strings and parsed back in loadStrings. A read that
                // throws skips the slot without counting it.
                lengths[ count ] = String.valueOf( value );
                ++count;
            }
            catch( Exception ex2 )
            {
            }
        }
        final String[] array = new String[ count ];
        System.arraycopy( lengths, 0, array, 0, count );
        return array;
    }
    
    private static String[] loadStrings( final int index )
    {
        final boolean inMemory;
        DataInputStream dataInputStream;
        byte[] readBytes;
        ByteArrayInputStream inputStream;
        if( !( inMemory = ResourceLoader.isInMemory() ) )
        {
            dataInputStream = new DataInputStream( ResourceLoader.openStream( StringTable.baseOffset + index ) );
        }
        else
        {
            readBytes = ResourceLoader.readBytes( StringTable.baseOffset + index );
            inputStream = new ByteArrayInputStream( readBytes );
            dataInputStream = new DataInputStream( inputStream );
        }
        String utf = null;
        String[] array = null;
        try
        {
            try
            {
                utf = dataInputStream.readUTF();
                array = readStrings( dataInputStream );
            }
            finally
            {
                // Only a stream opened from the resources is closed here; the in-memory path needs
                // no close.
                if( !inMemory )
                {
                    ResourceLoader.close( dataInputStream );
                }
            }
        }
        catch( IOException ex )
        {
        }
        final String[] strings = new String[ array.length ];
        int i = 0;
        int offset = 0;
        // Each piece starts where the previous one ended. For example, "YesNo" with lengths 3 and
        // 2 gives "Yes" and "No".
        while( i < array.length )
        {
            final int length = Integer.parseInt( array[ i ] );
            strings[ i ] = utf.substring( offset, offset + length );
            offset += length;
            ++i;
        }
        return strings;
    }
    
    public static void readOffset( final DataInputStream dataInputStream ) throws IOException
    {
        StringTable.baseOffset = dataInputStream.readUnsignedShort();
        
        clearCache();
    }
}
