/*
 * Shows the ten saved high scores as a scrolling window of rows, with the name on the left, the
 * score on the right and a dotted leader between them. The constructor copies names and scores
 * into static arrays shared by every instance. paint reads those arrays and draws the player's
 * rank row in font 2. scroll keeps offset within 0..10-visibleRows.
 */
package unnamed;

public final class HighScoreList extends MenuEntry {
	public static String[] names;
	public static String[] scores;
	
	public int offset;
	public int visibleRows;
	
	static {
		names = new String[10];
		scores = new String[10];
	}
	
	public HighScoreList(final int x, final int y, final int width, final int visibleRows) {
		// Height uses the caller's visibleRows before it is clamped, so a value above 10 leaves
		// empty space below the rows.
		super(x, y, width, visibleRows * Canvas.lineHeight(3), 20);
		final SaveData save = Game.game.saveData;
		this.offset = 0;
		this.visibleRows = DrawUtil.min(10, visibleRows);
		
		for (int i = 0; i < 10; i++) {
			names[i] = save.playerNames[i];
			scores[i] = Integer.toString(save.highScores[i]);
		}
	}
	
	@Override
	public final void paint(final Canvas canvas) {
		final int itemHeight;
		int nameWidth;
		int scoreWidth;
		int rank;
		int rowY;
		// This centres the font-1 dots within a font-3 row; for example, line heights of 16 and 10
		// give (16-10)/2 = 3.
		final int textOffset = ((itemHeight = Canvas.lineHeight(3))
			- Canvas.lineHeight(1)) / 2;
		
		rank = Game.game.saveData.playerRank;
		
		for (int i = 0; i < visibleRows; i++) {
			final int row = i + this.offset;
			rowY = this.y + i * itemHeight;
			final int font;
			
			// Replaces the stored name in the shared array, so the swap persists for later paints.
			// Only the player's own row (the rank row) holds the localized name.
			if (rank == row && (names[row].startsWith("You") || names[row].startsWith("Voc")
					|| names[row].startsWith("T"))) {
				names[row] = Strings.get(101);
			}
			
			nameWidth = Canvas
				.stringWidth((font = rank == row ? 2 : 3), names[row]);
			scoreWidth = Canvas.stringWidth(font, scores[row]);
			final int dotWidth = Canvas.stringWidth(1, ".");
			
			// Dotted leader between name and score
			canvas.setFont(1);
			// Dots fill the gap from the end of the name to the start of the score. If the name
			// and score together are wider than width, no dots are drawn.
			for (int x = this.x + nameWidth; x < this.x + this.width - scoreWidth; x += dotWidth) {
				canvas.drawString(".", x, rowY + textOffset, 20);
			}
			
			canvas.setFont(font);
			
			canvas.drawString(names[row], this.x, rowY, 20);
			canvas.drawString(scores[row], this.x + this.width - scoreWidth, rowY,
				20);
		}
		
		// The scroll bar is drawn only when some of the ten rows are hidden.
		if (this.visibleRows < 10) {
			DrawUtil.drawScrollBar(canvas, this.x + this.width + 1, this.y, this.height, this.offset,
				this.visibleRows, 10);
		}
	}
	
	@Override
	public final void scroll(final int key) {
		if (DrawUtil.isDownKey(key)) {
			if (this.offset + this.visibleRows < 10) {
				this.offset++;
			}
		} else if (DrawUtil.isUpKey(key)) {
			if (this.offset > 0) {
				this.offset--;
			}
		}
	}
}
