/*
 * A menu row that shows a label, optionally followed by a detail string and up to two icons, plus
 * a blinking marker when it is both highlighted and marked. Both constructors measure the item in
 * font 3. setHighlighted switches rowState, which paint uses as the font, between 2 and 3, but
 * width and height keep their font-3 values.
 */
package unnamed;

public final class TextItem extends MenuEntry {
	public int itemId;
	
	public String label;
	public String detail;
	
	public int rowState;
	public boolean highlighted;
	
	public boolean marked;
	
	public boolean hasIcon;
	public boolean hasSecondIcon;
	
	public TextItem(final int itemId, final int detailId, final int x, final int y,
			final int anchor, final boolean marked, final boolean hasIcon,
			final boolean hasSecondIcon) {
		super(x, y, 0, 0, anchor);
		// initItem runs setDetail with false icon flags first, so the icon arguments assigned next
		// take effect.
		this.initItem(itemId, detailId, marked);
		this.hasIcon = hasIcon;
		this.hasSecondIcon = hasSecondIcon;
	}
	
	public TextItem(final String label, final int itemId, final int detailId, final int x,
			final int y, final int anchor, final boolean marked, final boolean hasIcon,
			final boolean hasSecondIcon) {
		super(x, y, 0, 0, anchor);
		this.initLabel(label, itemId, detailId, marked);
		this.hasIcon = hasIcon;
		this.hasSecondIcon = hasSecondIcon;
	}
	
	private void initItem(final int itemId, final int detailId, final boolean marked) {
		this.enabled = true;
		this.itemId = itemId;
		this.label = Strings.get(itemId);
		this.setDetail(detailId, false, false);
		this.rowState = 3;
		this.width = Canvas.stringWidth(this.rowState, this.label);
		this.height = Canvas.lineHeight(this.rowState);
		this.marked = marked;
	}
	
	private void initLabel(final String label, final int itemId, final int detailId, final boolean marked) {
		this.enabled = true;
		this.itemId = itemId;
		this.label = label;
		this.setDetail(detailId, false, false);
		this.rowState = 3;
		this.width = Canvas.stringWidth(this.rowState, this.label);
		this.height = Canvas.lineHeight(this.rowState);
		this.marked = marked;
	}
	
	@Override
	public final void paint(final Canvas canvas) {
		int tileY;
		int xOffset;
		
		xOffset = 0;
		canvas.setFont(this.rowState);
		
		if (this.hasIcon || this.hasSecondIcon) {
			canvas.drawString(this.label, this.x, this.y, 24);
			
			final int detailWidth = Canvas.stringWidth(this.rowState, this.detail) + 2;
			int iconWidth = Canvas.iconWidth(52) + 2;
			// This centres the icon in the row; for example, a height of 16 and an icon height of
			// 10 give 3.
			tileY = this.height - Canvas.iconHeight(52) >> 1;
			
			if (this.hasIcon) {
				canvas.drawIcon(52, 2 + this.x, this.y + tileY, 20);
			}
			
			canvas.drawString(this.detail, 2 + this.x + iconWidth, this.y, 20);
			
			if (this.hasSecondIcon) {
				// The second icon is placed after the first icon's width and the detail text, each
				// padded by 2.
				iconWidth = detailWidth + iconWidth;
				canvas.drawIcon(53, 2 + this.x + iconWidth, this.y + tileY,
					20);
			}
			
			xOffset = 0 - this.width;
		} else if (this.detail != null) {
			// Label ends where the detail starts
			canvas.drawString(label, this.x, this.y, 24);
			
			canvas.drawString(this.detail, this.x, this.y, 20);
			xOffset = 0 - this.width;
		} else {
			canvas.drawString(this.label, this.x, this.y, this.anchor);
			
			// The marker's x shifts by the full width when anchor bit 8 is set, by half the width
			// when bit 1 is set, and otherwise not at all.
			xOffset = 0 - (((this.anchor & 8) != 0) ? this.width
				: ((anchor & 1) != 0) ? this.width / 2 : 0);
		}
		
		if (this.highlighted && this.marked) {
			// blinkFrame is a static counter that cycles 0..9, so icons 305..309 each show for two
			// paints. Every highlighted and marked item advances the same counter.
			Game.blinkFrame = (Game.blinkFrame + 1) % 10;
			canvas.drawIcon(
				305 + Game.blinkFrame / 2,
				this.x + xOffset,
				(this.anchor & 0x20) != 0 ? this.y : this.y + this.height,
				40
			);
		}
	}
	
	public final void setDetail(final int detailId, final boolean hasIcon, final boolean hasSecondIcon) {
		// A detailId of 0 leaves detail and both icon flags unchanged, so setDetailId(0) does
		// nothing.
		if (detailId != 0) {
			this.hasIcon = hasIcon;
			this.hasSecondIcon = hasSecondIcon;
			this.detail = Strings.get(detailId);
		}
	}
	
	public final void setDetailId(final int detailId) {
		this.setDetail(detailId, false, false);
	}
	
	public final void setHighlighted(final boolean highlighted) {
		this.highlighted = highlighted;
		this.rowState = highlighted ? 2 : 3;
	}
}
