/*
 * Represents one menu entry: a name taken from the string table or passed in, an optional
 * subtitle, and optional icons 52 and 53 around the subtitle. Both constructors run a shared init
 * and only then set the icon flags. draw lays out the name to the left of x and the subtitle to
 * the right. When the item is selected and blinking, draw also places an animated icon just left
 * of the name. Text width and height are measured once, at init, with style 2.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MenuItem extends Widget
{
    public boolean selected;
    public String  name;
    public String  subtitle;
    public int     style;
    public int     level;
    public boolean blinking;
    public boolean hasLeftIcon;
    public boolean hasRightIcon;
    
    public MenuItem( int textID, int subtitleID, int width, int height, int anchor,
            boolean blinking, boolean hasLeftIcon, boolean hasRightIcon )
    {
        super( width, height, 0, 0, anchor );
        
        initByIndex( textID, subtitleID, blinking );
        
        // These are assigned after init because setSubtitleWithFlags clears both flags whenever
        // subtitleID is nonzero. Assigning them here lets the constructor arguments win.
        this.hasLeftIcon = hasLeftIcon;
        this.hasRightIcon = hasRightIcon;
    }
    
    public MenuItem( String name, int textID, int subtitleID, int width, int height, int anchor,
            boolean blinking, boolean hasLeftIcon, boolean hasRightIcon )
    {
        super( width, height, 0, 0, anchor );
        
        initByName( name, textID, subtitleID, blinking );
        
        this.hasLeftIcon = hasLeftIcon;
        this.hasRightIcon = hasRightIcon;
    }
    
    private void initByIndex( int textID, int subtitleID, boolean blinking )
    {
        visible = true;
        // level keeps the text id the item was built from.
        level = textID;
        name = StringTable.getString( textID );
        setSubtitleWithFlags( subtitleID, false, false );
        
        style = 2;
        // textWidth is measured only here, so later changes to name or style do not update it.
        textWidth = Painter.stringWidth( style, name );
        textHeight = Painter.lineHeight( style );
        
        this.blinking = blinking;
    }
    
    private void initByName( String name, int textID, int subtitleID, boolean blinking )
    {
        visible = true;
        level = textID;
        this.name = name;
        setSubtitleWithFlags( subtitleID, false, false );
        
        style = 2;
        textWidth = Painter.stringWidth( style, this.name );
        textHeight = Painter.lineHeight( style );
        
        this.blinking = blinking;
    }
    
    public final void draw( Painter painter )
    {
        int ox;
        int x2;
        
        ox = 0;
        painter.setFont( style );
        
        if( hasLeftIcon || hasRightIcon )
        {
            // The name is right-aligned to end at x, and the subtitle and icons start just right
            // of x.
            painter.drawString( name, x, y, Graphics.TOP | Graphics.RIGHT );
            
            x2 = painter.stringWidth( style, subtitle ) + 2;
            
            int iconWidth = Painter.iconWidth( 52 ) + 2;
            // This offset centres icon 52 vertically in the text line. For example, textHeight 14
            // and an icon height of 8 give (14-8)>>1 = 3.
            int iconOffset = ( textHeight - Painter.iconHeight( 52 ) ) >> 1;
            
            if( hasLeftIcon )
            {
                painter.drawIcon( 52, x + 2, y + iconOffset,
                        Graphics.TOP | Graphics.LEFT );
            }
            
            painter.drawString( subtitle, x + 2 + iconWidth, y, Graphics.TOP | Graphics.LEFT );
            
            if( hasRightIcon )
            {
                // The right icon follows the left icon slot and the subtitle, plus 2 pixel gaps.
                painter.drawIcon( 53, x + 2 + x2 + iconWidth, y + iconOffset,
                        Graphics.TOP | Graphics.LEFT );
            }
            
            // ox moves the cursor to the name's left edge, which lies textWidth to the left of x.
            ox = -textWidth;
        }
        else
        {
            if( subtitle != null )
            {
                painter.drawString( name, x, y, Graphics.TOP | Graphics.RIGHT );
                painter.drawString( subtitle, x, y, Graphics.TOP | Graphics.LEFT );
                ox = -textWidth;
            }
            else
            {
                painter.drawString( name, x, y, anchor );
                
                // The name's left edge depends on the anchor. For example, textWidth 40 gives -40
                // for RIGHT, -20 for HCENTER and 0 otherwise.
                ox = -( ( ( anchor & Graphics.RIGHT ) != 0 ) ? textWidth
                        : ( ( ( anchor & Graphics.HCENTER ) != 0 ) ? textWidth / 2 : 0 ) );
            }
        }
        
        if( selected )
        {
            if( blinking )
            {
                // animated cursor next to the selected item
                GameContext.animFrame++;
                // The frame cycles 0 to 9 and advances once per draw, so icons 305 to 309 each
                // show for two draws.
                GameContext.animFrame %= 10;
                
                x2 = 305 + GameContext.animFrame / 2;
                
                // The icon's bottom is y for a BOTTOM anchor and y+textHeight otherwise. In both
                // cases that is the bottom of the text line.
                painter.drawIcon( x2, x + ox, ( anchor & Graphics.BOTTOM ) != 0 ? y : y + textHeight,
                        Graphics.RIGHT | Graphics.BOTTOM );
            }
        }
    }
    
    public final void setSubtitle( int subtitleID )
    {
        setSubtitleWithFlags( subtitleID, false, false );
    }
    
    public final void setSubtitleWithFlags( int subtitleID, boolean hasLeftIcon, boolean hasRightIcon )
    {
        // An id of 0 leaves the subtitle and both flags unchanged.
        if( subtitleID != 0 )
        {
            this.hasLeftIcon = hasLeftIcon;
            this.hasRightIcon = hasRightIcon;
            subtitle = StringTable.getString( subtitleID );
        }
    }
    
    public final void setSelected( boolean selected )
    {
        this.selected = selected;
        style = 2;
    }
}
