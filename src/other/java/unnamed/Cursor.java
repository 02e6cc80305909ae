/*
 * Shows a full-screen progress display driven by the scene's power value. Each update adds that
 * power, capped at 100, to a progress counter and marks the display dirty. Once progress has
 * passed the limit, update also notifies the scene with the stored target. Settings are chained
 * through withBackgroundColor, withLimit and setTarget, each of which returns this. Paint can
 * clear to the background colour, draws the icon at 64, 80, and draws the meter with progress
 * capped at maxValue2 when a meter is set.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Cursor extends Component
{
    private int         slot;
    private int         iconId;
    private int         backgroundColor;
    private int         soundId;
    private int         limit;
    private int         progress;
    private int         maxValue2;
    private Component   target;
    private ProgressBar meter;
    
    public Cursor( int iconId )
    {
        // The value -1 turns off the background fill and the sound, because paint and playSound
        // test for >= 0. The argument then replaces the -1 in iconId.
        this.iconId = -1;
        backgroundColor = -1;
        soundId = -1;
        limit = -1;
        progress = 0;
        this.iconId = iconId;
    }
    
    public final Cursor withBackgroundColor( int color )
    {
        backgroundColor = color;
        return this;
    }
    
    public final Cursor withLimit( int limit )
    {
        progress = 0;
        this.limit = limit;
        return this;
    }
    
    public final Cursor setTarget( Component target )
    {
        this.target = target;
        playSound();
        return this;
    }
    
    private void playSound()
    {
        if( soundId >= 0 )
        {
            SoundPlayer.playEffect( soundId, false );
        }
    }
    
    public final void onShow()
    {
    }
    
    public final void onHide()
    {
    }
    
    public final void update()
    {
        final int power = GameContext.scene.power;
        advance( power );
    }
    
    private void advance( int step )
    {
        if( step > 100 )
        {
            step = 100;
        }
        // The check runs before adding the step, so the notice comes one update after progress
        // passes the limit and repeats on every later update. Example: with limit 150 and power
        // 100, progress goes 100, then 200, and the third update notifies.
        if( progress > limit )
        {
            GameContext.scene.onGaugeFull( target );
        }
        progress += step;
        Display.dirty = true;
    }
    
    public final void paint( Painter painter )
    {
        if( backgroundColor >= 0 )
        {
            painter.color = backgroundColor;
            painter.fillMode = 1;
            painter.fillRect( 0, 0, 128, 160 );
        }
        if( iconId >= 0 )
        {
            painter.drawIcon( iconId, 64, 80, Graphics.HCENTER | Graphics.VCENTER );
        }
        if( meter != null )
        {
            meter.draw( painter, slot, ( progress > maxValue2 ) ? maxValue2 : progress, 64, 80, 0 );
        }
    }
    
    public final void onPointerMove( final int n )
    {
    }
    
    public final void onPointerUp( final int n )
    {
    }
}
