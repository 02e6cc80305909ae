/*
 * Queues key presses and releases with timestamps and, from update, passes them to onPress and
 * onRelease, at most eventsPerFrame per frame. A key maps to bits through keyCodes and keyMasks,
 * and those bits stay in heldMask while the key is down. pause and resume show and hide a pause
 * screen only when paintPauseScreen reports one. While the shared pauseScreenShown flag is set,
 * update handles no input and press drops keys; a release with an accepted key resumes.
 */
package unnamed;

import javax.microedition.io.ConnectionNotFoundException;

import vallevel.Framework;

public abstract class Screen {
	public static boolean pauseScreenShown = false;
	
	/** Whether an accepted key release while paused should resume **/
	private boolean resumeArmed = false;
	
	private int[] keyCodes;
	private long[] keyMasks;
	
	// Bit masks of the keys pressed in the current frame and of the keys held down
	private long pendingMask = 0x0000000000000000L;
	private long heldMask = 0x0000000000000000L;
	
	/**
	 * Events older than this many milliseconds are applied without dispatch; Integer.MAX_VALUE
	 * turns expiry off.
	 */
	private int holdTimeMs = Integer.MAX_VALUE;
	
	/**
	 * The maximum number of queued key events dispatched in every frame.
	 */
	public int eventsPerFrame = 1;
	
	// Ring buffer of queued key events (type 1 = press, 2 = release)
	private int[] eventKeys = new int[64];
	private byte[] eventTypes = new byte[64];
	private long[] eventTimes = new long[64];
	
	private int head = 0;
	private int tail = 0;
	
	private boolean resetRequested = false;
	
	public void start() {}
	
	public void onPause() {}
	
	public final void pause() {
		try {
			// A pause screen pauses input and arms resume for the next accepted release.
			if (this.paintPauseScreen(null)) {
				this.resumeArmed = false;
				Screen.pauseScreenShown = true;
			}
			
			this.onPause();
		} catch (Exception ex) {
			// An exception here skips onPause.
			return;
		}
	}
	
	public void onResume() {}
	
	private void unpause() {
		if (this.resumeArmed) {
			Screen.pauseScreenShown = false;
			this.clearInputNextFrame();
			this.onResume();
		}
	}
	
	public final void resume() {
		// With a pause screen, input stays paused until release gets an accepted key; otherwise
		// input is reset and onResume runs at once.
		if (this.paintPauseScreen(null)) {
			this.resumeArmed = true;
		} else {
			this.clearInputNextFrame();
			this.onResume();
		}
	}
	
	public int nextFrame(final int time) {
		return Integer.MAX_VALUE;
	}
	
	public final long maskFor(final int key) {
		if (this.keyCodes == null) {
			return 0x0000000000000000L;
		}
		
		long mask = 0x0000000000000000L;
		
		for (int i = 0; i < this.keyCodes.length; i++) {
			// Several entries may name the same key; their masks are combined.
			if (key == this.keyCodes[i]) {
				mask |= this.keyMasks[i];
			}
		}
		
		return mask;
	}
	
	public final void clearState() {
		this.tail = 0;
		this.head = 0;
		this.pendingMask = 0x0000000000000000L;
		this.heldMask = 0x0000000000000000L;
	}
	
	public final void clearInputNextFrame() {
		this.resetRequested = true;
	}
	
	private static int nextIndex(final int index) {
		// Wraps 63 around to 0.
		return (index + 1) % 64;
	}
	
	private void processNext(final boolean dispatch) {
		final byte type;
		long mask;
		final int key;
		
		// Events are taken from head, while tail marks the next free entry.
		mask = this.maskFor((key = this.eventKeys[this.head]));
		switch ((type = this.eventTypes[this.head])) {
		case 1:
			this.heldMask |= mask;
			
			// When dispatch is false, an expired press updates only heldMask, without calling
			// onPress.
			if (dispatch) {
				this.pendingMask |= mask;
				this.onPress(key);
			}
			break;
		case 2:
			this.heldMask &= ~mask;
			
			if (dispatch) {
				this.onRelease(key);
			} else {
				// When dispatch is false, an expired release also clears its pending bit
				// silently.
				this.pendingMask &= ~mask;
			}
			break;
		}
		
		this.head = Screen.nextIndex(this.head);
	}
	
	private void expireEvents() {
		if (this.holdTimeMs == Integer.MAX_VALUE) {
			return;
		}
		
		while (this.head != this.tail) {
			if (this.eventTimes[this.head] + this.holdTimeMs <= System.currentTimeMillis()) {
				this.processNext(false);
			} else {
				return;
			}
		}
	}
	
	private void enqueue(final int key, final byte type) {
		final long timestamp = System.currentTimeMillis();
		final int nextIndex;
		
		// Expiring old events first may free room for this one.
		this.expireEvents();
		
		// One entry is always left empty so a full buffer can be told from an empty one, so at
		// most 63 events wait and later ones are dropped.
		if ((nextIndex = Screen.nextIndex(this.tail)) != this.head) {
			this.eventKeys[this.tail] = key;
			this.eventTypes[this.tail] = type;
			this.eventTimes[this.tail] = timestamp;
			this.tail = nextIndex;
		}
	}
	
	private void processFrame() {
		if (this.resetRequested) {
			// A requested reset drops all queued events and masks and dispatches nothing in this
			// frame.
			this.clearState();
			this.resetRequested = false;
			return;
		}
		
		this.expireEvents();
		
		int budget = this.eventsPerFrame;
		// At most eventsPerFrame events are handled per frame; the rest wait for later frames.
		while (this.head != this.tail && budget-- > 0) {
			this.processNext(true);
		}
		
		// pendingMask holds this frame's presses only while the handlers run.
		this.pendingMask = 0x0000000000000000L;
	}
	
	public final int update(final int time) {
		if (Screen.pauseScreenShown) {
			// While paused, 100 is returned and nextFrame is not called.
			return 100;
		}
		
		this.processFrame();
		return this.nextFrame(time);
	}
	
	public final void draw(final Graphics canvas) {
		if (Screen.pauseScreenShown) {
			// If the pause screen paints nothing, the normal screen is drawn instead.
			if (!this.paintPauseScreen(canvas)) {
				this.paint(canvas);
			}
		} else {
			this.paint(canvas);
		}
	}
	
	public abstract void paint(Graphics canvas);
	
	public boolean paintPauseScreen(final Graphics canvas) {
		return false;
	}
	
	public boolean isResumeKey(final int key) {
		return true;
	}
	
	public void onPress(final int key) {}
	
	public void onRelease(final int key) {}
	
	public final void press(final int key) {
		if (this.paintPauseScreen(null) && Screen.pauseScreenShown) {
			return;
		}
		
		this.enqueue(key, (byte) 1);
	}
	
	public final void release(final int key) {
		if (this.paintPauseScreen(null) && Screen.pauseScreenShown) {
			// Only allow selected keys to resume
			if (!this.isResumeKey(key)) {
				return;
			}
			
			this.unpause();
			return;
		}
		
		this.enqueue(key, (byte) 2);
	}
	
	public static void exitGame() {
		Framework.exit();
	}
	
	public static String getProperty(final String property) {
		String value = null;
		
		try {
			// The application property comes first and the system property is the fallback; any
			// exception gives null.
			if ((value = Framework.instance.getAppProperty(property)) == null) {
				value = System.getProperty(property);
			}
		} catch (Exception ex) {
			value = null;
		}
		
		return value;
	}
	
	public static final boolean openLink(final String uri) throws ConnectionNotFoundException {
		return (Framework.instance.platformRequest(uri));
	}
	
	public void readRecord(final byte[] destination, final int destinationOffset,
			final int destinationLength, final int recordIndex) {
		final byte[] source;
		// At most destinationLength bytes are copied, and fewer if the record is shorter.
		System.arraycopy(source = RecordStore.readRecord(recordIndex), 0, destination, destinationOffset,
			Math.min(source.length, destinationLength));
	}
}
