/*
 * Tracks a point that eases toward a target derived from raw grid coordinates. setRawPosition
 * stores the raw cells, rawXPos and rawYPos scale them by 10 and 5 into the destination, and each
 * step call moves x and y part of the way there. write sends the state to a stream in a fixed
 * order.
 */
package unnamed;

import java.io.DataOutputStream;

/**
 * Cursor that moves smoothly toward its target position,
 * at most 6 units per step along the major axis.
 */
public final class SmoothCursor {
	public int phase;
	public int x;
	public int y;
	public int targetX;
	public int targetY;
	public int rawX;
	public int rawY;
	public boolean active;
	public int selected;
	
	public SmoothCursor(final int x, final int targetX, final int targetY) {
		Integer.toString(x + 1);
		this.targetX = targetX;
		this.rawX = this.targetX;
		this.targetY = targetY;
		this.rawY = this.targetY;
		this.x = this.rawXPos();
		this.y = this.rawYPos();
		this.phase = 0;
		this.selected = -1;
		this.active = true;
	}
	
	// Moves the cursor one step toward its target position
	public final void step() {
		if (!this.active) {
			return;
		}
		
		// phase alternates 0, 1, 0, ... on each active step.
		this.phase = this.phase + 1 & 1;
		final int destX = this.rawXPos();
		final int destY = this.rawYPos();
		int vector;
		
		if (destX != this.x || destY != this.y) {
			// Interpolate between both points
			final int dX;
			final int dY;
			
			// Ties (dX equal to dY) take the y-major branch. X-major example: from (0,0) toward
			// (20,10), x moves 6 and y moves 6*10/20 = 3, with integer division truncating.
			if ((dX = Keys.abs(destX - this.x)) > (dY = Keys.abs(destY - this.y))) {
				if (dX > 6) {
					this.x += destX > this.x ? 6 : -6;
					vector = 6 * dY / dX;
					this.y += destY > this.y ? vector : -vector;
				} else {
					this.x = destX;
					this.y = destY;
				}
			} else if (dY > 6) {
				this.y += destY > this.y ? 6 : -6;
				// Y-major example: from (0,0) toward (10,20), y moves 6 and x moves 2*10/20 = 1.
				vector = 2 * dX / dY;
				this.x += destX > this.x ? vector : -vector;
			} else {
				this.x = destX;
				this.y = destY;
			}
		}
	}
	
	public final boolean isReady() {
		// clearSelection sets selected to -1, which makes this false.
		return this.selected >= 10;
	}
	
	public final void clearSelection() {
		this.selected = -1;
	}
	
	public final void deactivate() {
		this.active = false;
	}
	
	public final void write(final DataOutputStream out) {
		try {
			// The order is seven ints and then one boolean, and any reader must use the same
			// order; phase is not written. An exception stops the writes at that point, leaving
			// the earlier values in the stream.
			out.writeInt(this.selected);
			out.writeInt(this.x);
			out.writeInt(this.y);
			out.writeInt(this.targetX);
			out.writeInt(this.targetY);
			out.writeInt(this.rawX);
			out.writeInt(this.rawY);
			out.writeBoolean(this.active);
		} catch (Exception ex) {
			return;
		}
	}
	
	public final void setRawPosition(final int rawX, final int rawY) {
		this.rawX = rawX;
		this.rawY = rawY;
	}
	
	public final int rawXPos() {
		return this.rawX * 10;
	}
	
	public final int rawYPos() {
		return this.rawY * 5;
	}
}
