package unnamed;

/**
 * Screen that switches to action once elapsed passes limit.
 */
public final class Countdown extends DrawUtil {
	private int elapsed;
	private int limit;
	
	private DrawUtil action;
	private int iconId;
	private int soundId;
	private int unused;
	private int unusedCount;
	
	private TileMap indicator;
	private int pendingSound;
	
	public Countdown(final int soundId) {
		this.pendingSound = -1;
		this.iconId = -1;
		this.soundId = -1;
		this.limit = -1;
		this.elapsed = 0;
		
		this.soundId = soundId;
	}
	
	public final Countdown withIcon(final int iconId) {
		this.iconId = iconId;
		return this;
	}
	
	public final Countdown withLimit(final int limit) {
		this.elapsed = 0;
		this.limit = limit;
		return this;
	}
	
	public final Countdown withAction(final DrawUtil action) {
		this.action = action;
		this.cancelSound();
		return this;
	}
	
	private void cancelSound() {
		if (this.pendingSound >= 0) {
			Audio.setSoundState(this.pendingSound, false);
		}
	}
	
	@Override
	public final void onEnter() {}
	
	@Override
	public final void onExit() {}
	
	@Override
	public final void tick() {
		advance(Game.game.advanceAmount);
	}
	
	private void advance(int frames) {
		// Caps the per-tick advance at 100 so a long stall cannot skip far ahead.
		if (frames > 100) {
			frames = 100;
		}
		
		// Checked before adding, so the switch happens one tick after elapsed passes limit; with
		// limit -1, the first tick switches.
		if (this.elapsed > this.limit) {
			Game.game.setScreen(this.action);
		}
		
		this.elapsed += frames;
		Screens.needsRedraw = true;
	}
	
	@Override
	public final void paint(final Canvas canvas) {
		if (this.iconId >= 0) {
			// iconId is used as the fill colour when it is 0 or more.
			canvas.color = this.iconId;
			canvas.alpha = 1;
			canvas.fillRect(0, 0, 128, 116);
		}
		
		if (this.soundId >= 0) {
			canvas.drawIcon(this.soundId, 64, 58, 3);
		}
		
		if (this.indicator != null) {
			final int index;
			
			if (this.elapsed > this.unusedCount) {
				index = this.unusedCount;
			} else {
				index = this.elapsed;
			}
			
			this.indicator.drawLayer(canvas, this.unused, index, 64, 58, 0);
		}
	}
	
	@Override
	public final void onKeyDown(final int key) {}
	
	@Override
	public final void onKeyUp(final int key) {}

}
