package unnamed;

public final class ScrollList extends MenuEntry {
	public String[] rows;
	public int columns;
	
	public int top;
	public int visible;
	public int total;
	
	public ScrollList(final String list, final int columns, final int x, final int y,
			final int width, final int visibleRows, final int anchor) {
		super(x, y, width, 0, anchor);
		this.columns = columns;
		this.top = 0;
		
		// Leave room for the scroll bar
		if (visibleRows != -1) {
			// Reserves 9 pixels and shifts x by 1 for the scroll bar.
			this.width -= 9;
			this.x++;
		}
		
		final int itemHeight;
		
		itemHeight = Canvas.lineHeight(this.columns);
		
		// Split into multiple lines that fit the width
		this.rows = DrawUtil.wrap(list, columns, this.width - 2);
		
		// When wrap returns null, total stays 0 and nothing is drawn.
		if (rows != null) {
			this.total = rows.length;
		}
		
		// -1 means show every wrapped row with no scrolling.
		if (visibleRows == -1) {
			this.height = this.total * itemHeight;
			this.visible = this.total;
		} else {
			this.height = visibleRows * itemHeight;
			// If the list has fewer rows than visibleRows: limit to the total amount of rows
			this.visible = DrawUtil.min(this.total, visibleRows);
		}
	}
	
	@Override
	public final void paint(final Canvas canvas) {
		int row;
		final int itemHeight;
		
		itemHeight = Canvas.lineHeight(this.columns);
		canvas.setFont(this.columns);
		
		for (int i = 0; i < this.visible; i++) {
			row = i + this.top;
			
			// Draw lines of visible text
			canvas.drawString(
				this.rows[row],
				this.x, this.y + i * itemHeight,
				this.anchor & 0xd | 0x10
			);
		}
		
		if (this.visible < this.total) {
			DrawUtil.drawScrollBar(canvas, this.x + this.width + 2, this.y, this.height,
				this.top, this.visible, this.total);
		}
	}
	
	@Override
	public final void scroll(final int key) {
		if (DrawUtil.isDownKey(key)) {
			// Stops when the last row is visible, so top never exceeds total - visible.
			if (this.top + this.visible < this.total) {
				this.top++;
			}
		} else if (DrawUtil.isUpKey(key)) {
			if (this.top > 0) {
				this.top--;
			}
		}
	}
}
