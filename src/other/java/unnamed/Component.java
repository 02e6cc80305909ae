/*
 * Provides the base for screen components plus shared static helpers for drawing, text and random
 * numbers. Subclasses override the empty pointer, paint, update, show, hide and reset hooks. The
 * static drawing methods all work through a Painter; drawFrame and drawScrollbar clip while
 * drawing and then reset the clip to a 128 by 160 rectangle. wrapText splits text into lines that
 * fit a pixel width, and replaceAll rewrites each occurrence of a substring. A single Random,
 * created when the class loads, backs randomInt and randomIndex.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class Component
{
    
    /**
     * Links for chaining components in both directions. Nothing in this class sets them, so both
     * start as null.
     */
    public Component prevItem;
    public Component nextItem;
    public int       maxValue;
    public static int globalCounter;
    
    public static Random random;
    
    public Component()
    {
        // Every component starts with a maximum of 100 unless a subclass changes it.
        maxValue = 100;
    }
    
    public void onPointerDown( final int n )
    {
    }
    
    public void onPointerMove( final int n )
    {
    }
    
    public void onPointerUp( final int n )
    {
    }
    
    public void paint( final Painter painter )
    {
    }
    
    public void update()
    {
    }
    
    public void onShow()
    {
    }
    
    public void onHide()
    {
    }
    
    public void reset()
    {
    }
    
    public static int min( final int first, final int second )
    {
        if( first < second )
        {
            return first;
        }
        return second;
    }
    
    public static int max( final int first, final int second )
    {
        if( first > second )
        {
            return first;
        }
        return second;
    }
    
    public static int abs( final int value )
    {
        if( value < 0 )
        {
            return -value;
        }
        return value;
    }
    
    public static int getSmallSize()
    {
        return 4;
    }
    
    public static int getLargeSize()
    {
        return 8;
    }
    
    public static boolean isSmallOrLarge( final int value )
    {
        // True only for exactly 16 or 32; every other value, including 4 and 8, gives false.
        if( value != 32 && value != 16 )
        {
            return false;
        }
        return true;
    }
    
    public static boolean isSixteen( final int value )
    {
        if( value == 16 )
        {
            return true;
        }
        return false;
    }
    
    public static boolean isOne( final int value )
    {
        if( value == 1 )
        {
            return true;
        }
        return false;
    }
    
    public static boolean isTwo( final int value )
    {
        if( value == 2 )
        {
            return true;
        }
        return false;
    }
    
    public static boolean isFour( final int value )
    {
        if( value == 4 )
        {
            return true;
        }
        return false;
    }
    
    public static boolean isEight( final int value )
    {
        if( value == 8 )
        {
            return true;
        }
        return false;
    }
    
    /**
     * Returns 126 only for 8 and 2 for any other value, so spacingFor(4) is 2.
     */
    public static int spacingFor( final int value )
    {
        if( value == 8 )
        {
            return 126;
        }
        return 2;
    }
    
    /**
     * Splits text into lines no wider than maxWidth pixels in the given font. It breaks at
     * newlines first, then at the last space that keeps the line within width, and inside a word
     * when no usable space exists. Empty text returns null, because the loop never runs and the
     * array is only created for the first line.
     */
    public static String[] wrapText( final String text, final int font, final int maxWidth )
    {
        int i = 0;
        String[] array = null;
        while( i < text.length() )
        {
            // The candidate line ends at the next newline (code 10) or, if there is none, at the
            // last character. end is an inclusive index.
            int end = text.indexOf( 10, i );
            end = ( ( end < 0 ) ? ( text.length() - 1 ) : end );
            if( Painter.stringWidth( font, text.substring( i, end + 1 ) ) > maxWidth )
            {
                int pos = i;
                // Walks forward space by space (code 32) while the text from i through pos still
                // fits. It stops at the first space whose prefix overflows, or at -1 when no
                // further space exists.
                while( pos >= 0 && Painter.stringWidth( font, text.substring( i, pos + 1 ) ) <= maxWidth )
                {
                    pos = text.indexOf( 32, pos + 1 );
                }
                // Breaks at the space before the overflowing one. If the walk ran off the end, it
                // uses the last space anywhere in the text, which can lie before i.
                end = ( ( pos < 0 ) ? text.lastIndexOf( 32 ) : text.lastIndexOf( 32, pos - 1 ) );
                // end at or before i would give an empty or backward line. This happens when the
                // only space found lies before the current line start, and the width check then
                // takes over.
                if( end <= i )
                {
                    // no usable space: break inside the word
                    for( end = i + 1; Painter.stringWidth( font, text.substring( i, end + 2 ) ) < maxWidth; ++end )
                    {
                    }
                }
            }
            // The array grows by one slot per line, and the old entries are copied each time.
            if( array == null )
            {
                array = new String[ 1 ];
            }
            else
            {
                final String[] previous = array;
                System.arraycopy( previous, 0, array = new String[ array.length + 1 ], 0, previous.length );
            }
            // A newline break leaves out the newline itself. A space or width break keeps its last
            // character, and trim below removes it when it is a space.
            if( text.charAt( end ) == '\n' )
            {
                array[ array.length - 1 ] = text.substring( i, end );
            }
            else
            {
                array[ array.length - 1 ] = text.substring( i, end + 1 );
            }
            // Carriage returns become spaces before trimming, so CR LF line endings leave nothing
            // behind.
            array[ array.length - 1 ] = array[ array.length - 1 ].replace( '\r', ' ' ).trim();
            // The next line starts just after the break character. Example: "ab\ncd" with
            // everything fitting gives end 2 and line "ab", then i is 3, end is 4, the line is
            // "cd", and the result is {"ab","cd"}.
            i = end + 1;
        }
        return array;
    }
    
    /**
     * Shows one rectangular region of an icon. It clips to the destination rectangle, then draws
     * the icon shifted up and left by the offsets, so the region starting at offsetX, offsetY
     * lands at x, y. The clip stays set after return.
     */
    public static void drawClipped( final Painter painter, final int icon, int x, int y, final int offsetX, final int offsetY,
            final int width, final int height )
    {
        painter.setClip( x, y, width, height );
        x -= offsetX;
        y -= offsetY;
        painter.drawIcon( icon, x, y, 0 );
    }
    
    /**
     * Draws a box of the given outer size from icon 44 cut into a three by three grid. Edges are
     * tiled from the middle cells, corners come from the corner cells, and the inside is filled
     * with a solid colour. Example: a 30 by 30 icon gives 10 pixel cells, and a width of 50 leaves
     * an inner width of 30. The top edge then tiles at x+10, x+20 and x+30, and the right corners
     * sit at x+40.
     */
    public static void drawFrame( final Painter painter, final int x, final int y, int width, int height )
    {
        final int iconWidth = Painter.iconWidth( 44 );
        final int iconHeight = Painter.iconHeight( 44 );
        int cellWidth;
        // A cell size of at least 1 keeps the tiling loops advancing when the icon is narrower or
        // shorter than 3 pixels.
        if( ( cellWidth = iconWidth / 3 ) <= 0 )
        {
            cellWidth = 1;
        }
        int cellHeight;
        if( ( cellHeight = iconHeight / 3 ) <= 0 )
        {
            cellHeight = 1;
        }
        // From here width and height hold the inner size between the corner cells.
        width -= 2 * cellWidth;
        height -= 2 * cellHeight;
        for( int i = 0; i < width; i += cellWidth )
        {
            drawClipped( painter, 44, x + i + cellWidth, y, cellWidth, 0, cellWidth, cellHeight );
            drawClipped( painter, 44, x + i + cellWidth, y + height + cellHeight, cellWidth, 2 * cellHeight, cellWidth, cellHeight );
        }
        for( int j = 0; j < height; j += cellHeight )
        {
            drawClipped( painter, 44, x, y + j + cellHeight, 0, cellHeight, cellWidth, cellHeight );
            drawClipped( painter, 44, x + width + cellWidth, y + j + cellHeight, 2 * cellWidth, cellHeight, cellWidth, cellHeight );
        }
        // The corners are drawn last so they cover any edge tile that overruns the inner area when
        // its size is not a multiple of the cell size.
        drawClipped( painter, 44, x, y, 0, 0, cellWidth, cellHeight );
        drawClipped( painter, 44, x + width + cellWidth, y, 2 * cellWidth, 0, cellWidth, cellHeight );
        drawClipped( painter, 44, x, y + height + cellHeight, 0, 2 * cellHeight, cellWidth, cellHeight );
        drawClipped( painter, 44, x + width + cellWidth, y + height + cellHeight, 2 * cellWidth, 2 * cellHeight, cellWidth, cellHeight );
        // The clip is reset before the fill so that fillRect is not limited to the last corner
        // cell.
        painter.setClip( 0, 0, 128, 160 );
        // Boxes no larger than their two corners get no fill.
        if( width > 0 && height > 0 )
        {
            painter.color = 10878988;
            painter.fillMode = 1;
            painter.fillRect( x + cellWidth, y + cellHeight, width, height );
        }
    }
    
    /**
     * Fills one-pixel columns from radiusX-1 toward 0. For example, radiusX 4 and height 10 give
     * columns of height 7, 5, 3 and 1. radiusX 0 draws nothing.
     */
    public static void drawEllipse( final Painter painter, final int x, final int y, final int radiusX, final int height, final int color )
    {
        painter.borderColor = color;
        painter.color = color;
        painter.fillMode = 3;
        int column = radiusX;
        // A negative radiusX steps the columns up toward 0 instead. The heights stay positive,
        // since both factors are negative, and the columns are drawn to the left of x.
        while( column != 0 )
        {
            column = ( ( column > 0 ) ? ( column - 1 ) : ( column + 1 ) );
            // height/2 is an integer division done first, so an odd height behaves like the even
            // height below it: 11 acts as 10.
            final int halfHeight = column * ( height / 2 ) / radiusX;
            painter.fillRect( x + column, y - halfHeight, 1, 2 * halfHeight + 1 );
        }
    }
    
    /**
     * Draws a 5 pixel wide track and a thumb whose offset and length are proportional to position
     * and visible out of total. total must not be zero, because it divides. Example: height 42,
     * total 10, position 2 and visible 3 give an inner height of 40, thumbY y+9 and a thumb height
     * of 20-8=12.
     */
    public static void drawSliderTrack( final Painter painter, final int x, final int y, final int height, final int position, final int visible,
            final int total )
    {
        painter.borderColor = 13795205;
        painter.color = 13795205;
        painter.fillRect( x - 1, y, 5, height );
        painter.color = 8629;
        painter.fillRect( x, y + 1, 3, height - 2 );
        final int thumbY = y + 1 + position * ( height - 2 ) / total;
        int thumbHeight = ( position + visible ) * ( height - 2 ) / total - position * ( height - 2 ) / total;
        // When the thumb reaches the end, it is stretched to the inner bottom at y+height-1, so
        // rounding leaves no gap.
        if( position + visible >= total )
        {
            thumbHeight = y + height - 1 - thumbY;
        }
        painter.color = 13795205;
        painter.fillRect( x, thumbY, 3, thumbHeight );
    }
    
    public static void drawTextBackground( final Painter painter, final int x, final int columns, final int y )
    {
        // The width is columns*50, twice the 25 pixel column pitch that drawItemGrid uses. The box
        // starts 5 pixels left of x and 14 above y.
        final int width = columns * 25 * 2;
        painter.color = 0;
        painter.fillMode = 1;
        painter.fillRect( x - 5, y - 14, width, 20 );
    }
    
    public static void clearScreen( final Painter painter )
    {
        painter.color = 673023;
        painter.fillMode = 1;
        painter.fillRect( 0, 0, 128, 160 );
    }
    
    /**
     * Draws a grid of centred icons with 25 pixel columns and 33 pixel rows. The rows stack upward
     * from y-18, with edge pieces on both sides of each row and a cap row above the last one.
     */
    public static void drawItemGrid( final Painter painter, final int x, final int columns, final int y, final int rows, final int[] icons )
    {
        final int gridWidth = columns * 25;
        final int baseY = y - 18;
        final int gridHeight = rows * 33;
        for( int i = 0; i < rows; ++i )
        {
            final int rowY = baseY - i * 33;
            // The left edge of the first row uses icon 14, and every higher row uses 17.
            final int edgeIcon = ( i == 0 ) ? 14 : 17;
            painter.drawIcon( edgeIcon, x - 25, rowY, Graphics.HCENTER | Graphics.VCENTER );
            painter.drawIcon( 19, x + gridWidth, rowY, Graphics.HCENTER | Graphics.VCENTER );
        }
        // The cap row sits at baseY-gridHeight, one row pitch above the topmost grid row.
        painter.drawIcon( 15, x - 25, baseY - gridHeight, Graphics.HCENTER | Graphics.VCENTER );
        painter.drawIcon( 18, x + gridWidth, baseY - gridHeight, Graphics.HCENTER | Graphics.VCENTER );
        painter.drawIcon( 20, x + gridWidth - 25, baseY - gridHeight, Graphics.HCENTER | Graphics.VCENTER );
        for( int j = 0; j < columns - 1; ++j )
        {
            painter.drawIcon( 21, x + j * 25, baseY - gridHeight, Graphics.HCENTER | Graphics.VCENTER );
        }
        for( int k = 0; k < rows; ++k )
        {
            final int cellY = baseY - k * 33;
            for( int l = 0; l < columns; ++l )
            {
                // The icons array is read in row order, so it needs at least rows*columns entries.
                painter.drawIcon( icons[ l + k * columns ], x + l * 25, cellY, Graphics.HCENTER | Graphics.VCENTER );
            }
        }
    }
    
    /**
     * Tiles icon 46 downward from top to bottom, centred on x. Nothing is drawn when top is not
     * above bottom.
     */
    public static void drawScrollbar( final Painter painter, final int x, final int top, final int bottom )
    {
        if( top < bottom )
        {
            final int iconWidth = Painter.iconWidth( 46 );
            final int left = x - iconWidth / 2;
            final int iconHeight = Painter.iconHeight( 46 );
            // The clip cuts the last tile off at bottom.
            painter.setClip( left, top, iconWidth, bottom - top );
            for( int i = top; i < bottom; i += iconHeight )
            {
                painter.drawIcon( 46, left, i, Graphics.TOP | Graphics.LEFT );
            }
            painter.setClip( 0, 0, 128, 160 );
        }
    }
    
    /**
     * Moves position back by the full size for a BOTTOM anchor or by half for VCENTER, with BOTTOM
     * checked first; any other anchor returns position as is. Example: position 100 and size 20
     * give 80 for BOTTOM and 90 for VCENTER.
     */
    public static final int alignX( final int position, final int size, final int anchor )
    {
        if( ( anchor & Graphics.BOTTOM ) == Graphics.BOTTOM )
        {
            return position - size;
        }
        if( ( anchor & Graphics.VCENTER ) == Graphics.VCENTER )
        {
            return position - size / 2;
        }
        return position;
    }
    
    public static int randomIndex( final int bound )
    {
        return randomInt( bound );
    }
    
    public static int randomInt( final int bound )
    {
        // Masking to the low 24 bits makes the value non-negative before the modulo, so the result
        // lies in 0 to bound-1. Example: nextInt() -1 masks to 16777215, and modulo 10 gives 5. A
        // bound of 0 throws ArithmeticException.
        return ( Component.random.nextInt() & 0xFFFFFF ) % bound;
    }
    
    public static String replaceAllWithInt( final String text, final String target, final int value )
    {
        return replaceAll( text, target, Integer.toString( value ) );
    }
    
    /**
     * Each pass rebuilds the string with its first occurrence of target replaced, and the loop
     * repeats until none is left.
     */
    public static String replaceAll( String text, final String target, final String replacement )
    {
        while( text.indexOf( target ) >= 0 )
        {
            String prefix = "";
            final int index;
            // A match at index 0 leaves the prefix empty.
            if( ( index = text.indexOf( target ) ) > 0 )
            {
                prefix = text.substring( 0, index );
            }
            String result;
            // The suffix is appended only when the match does not end the text.
            if( index + target.length() < text.length() )
            {
                result = new StringBuffer().append( prefix ).append( replacement ).append( text.substring( index + target.length() ) ).toString();
            }
            else
            {
                result = new StringBuffer().append( prefix ).append( replacement ).toString();
            }
            text = result;
        }
        return text;
    }
    
    static
    {
        // Runs once at class load, so the shared Random exists before any static helper reads it.
        Component.random = new Random();
    }
}
