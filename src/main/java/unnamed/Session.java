/*
 * A timed screen that can fill the canvas with a color, draw a sprite and a layer of the
 * indicator, and hand the game to the screen given to start once its time limit has passed. Each
 * update adds the frame delta, capped at 100, to elapsed.
 */
package unnamed;

public final class Session extends Keys {
	private int elapsed;
	private int limit;
	
	private Keys action;
	private int iconId;
	private int soundId;
	private int unused;
	private int unusedCount;
	
	private Options indicator;
	private int pendingSound;
	
	public Session(final Options indicator, final int layer) {
		this.pendingSound = -1;
		this.iconId = -1;
		this.soundId = -1;
		// With limit -1 and elapsed 0, the first update switches screens unless setTimeLimit is
		// called.
		this.limit = -1;
		this.elapsed = 0;
		
		this.indicator = indicator;
		this.unused = layer;
	}
	
	public final Session setIcon(final int iconId) {
		this.iconId = iconId;
		return this;
	}
	
	public final Session setTimeLimit(final int limit) {
		this.elapsed = 0;
		this.limit = limit;
		return this;
	}
	
	public final Session start(final Keys action) {
		this.action = action;
		this.playPendingSound();
		return this;
	}
	
	private void playPendingSound() {
		if (this.pendingSound >= 0) {
			Resources.playSound(this.pendingSound, false);
		}
	}
	
	@Override
	public final void onPause() {}
	
	@Override
	public final void onExit() {}
	
	@Override
	public final void update() {
		advance(Game2.game.frameDelta);
	}
	
	private void advance(int frames) {
		if (frames > 100) {
			frames = 100;
		}
		
		// The check runs before the addition, so with limit 300 and 40 per frame the switch comes
		// on the ninth update, when elapsed is 320.
		if (this.elapsed > this.limit) {
			Game2.game.setScreen(this.action);
		}
		
		this.elapsed += frames;
		Screens.resumeMusic = true;
	}
	
	@Override
	public final void draw(final Graphics canvas) {
		if (this.iconId >= 0) {
			canvas.backColor = this.iconId;
			canvas.paintMode = 1;
			canvas.fillRect(0, 0, 240, 320);
		}
		
		if (this.soundId >= 0) {
			canvas.drawSprite(this.soundId, 120, 160, 3);
		}
		
		if (this.indicator != null) {
			final int index;
			
			// The layer index follows elapsed but stops at unusedCount.
			if (this.elapsed > this.unusedCount) {
				index = this.unusedCount;
			} else {
				index = this.elapsed;
			}
			
			this.indicator.drawLayer(canvas, this.unused, index, 120, 160, 0);
		}
	}
	
	@Override
	public final void onKeyPressed(final int key) {}
	
	@Override
	public final void onKeyReleased(final int key) {}

}
