/*
 * Keeps a word-wrapped copy of a string in lines and paints it as a speech box in one of two
 * layouts. wrapText with draw gives a box at a fixed x range, sized by its line count and placed
 * relative to image 102 near the bottom of a 320-pixel-tall screen. showText with drawAt size the
 * box from image 318 and place it at a caller's point, clamped to a 240-pixel width, and both do
 * nothing unless the saved vibrateSetting is 1. Until a wrap method runs, lines is null and
 * neither draw method paints anything.
 */
package unnamed;

/** Word-wrapped text drawn inside a box. */
public final class Balloon {
	public int fontId;
	public String lines[];
	public Balloon(int i)
	{
		fontId = i;
		lines = null;
	}
	public final void wrapText(String s)
	{
		// The fixed width of 109 leaves room inside the 125-pixel-wide fill that draw paints.
		lines = Keys.wrapText(s, fontId, 109);
	}
	public final void draw(Graphics g) {
	    int h = 0;
	    if (lines != null) {
	        final int lineH = Graphics.getHeightOf(fontId);
	        h = 7 + 7; //top & bottom border
	        h += lineH * lines.length; //height of all lines
	        // The box's bottom edge, ypos + h, lands at 321 minus the height of image 102; for
	        // example, two lines of height 12 give h = 38.
	        int ypos = 320 - Graphics.getImageHeight(102) - h;
	        ypos = ypos + 1;
	        g.selectFont(fontId);
	        g.color = 0;
	        //draw the balloon's shadow first
	        {
	        	// The shadow lines are drawn before the fill, which covers x 91 to 215 and rows
	        	// ypos to ypos+h-1, so only the row at ypos+h and the column at x 216 stay
	        	// visible.
	        	g.drawLine(92, ypos+h, 216, ypos+h);
		        g.drawLine(216, ypos+1, 216, ypos+h);
	        }
            //draw balloon
            g.color = 0x00ff0000;
            g.backColor = 0x00ffffff;
            g.paintMode = 3;
            g.fillRect(91, ypos, 125, h);
	        g.drawSprite(102, 240, 320, 40);
	        
	        int pos = ypos + 7; //top: 7
	        for (int i = 0; i < lines.length; i++) {
	            g.drawText(lines[i], 151+2, pos, 17);
	            pos += lineH;
	        }
	    }
	}
	public final void showText(String s)
	{
		if (Game2.game.saveData.vibrateSetting == 1) {
			// Lines are wrapped only when vibrateSetting is 1, so for any other value lines keeps
			// its previous contents.
			int wrapWidth = Graphics.getImageWidth(318) - Graphics.getImageHeight(318) + 12;
			lines = Keys.wrapText(s, fontId, wrapWidth);
		}
	}
	public final void drawAt(Graphics g, int x, int y)
	{
		if (Game2.game.saveData.vibrateSetting != 1 || lines == null) {
			return;
		} else {
			int textH;
			final int lineh = Graphics.getHeightOf(fontId);

			textH = lines.length * lineh;

			// widParking is the full box width; startx, half of it to the right of x, is the x
			// passed to drawText for every line.
			int widParking = 14 + Graphics.getImageWidth(318);
			int hei = Graphics.getImageHeight(319);
			int startx, starty;
			// The text block ends exactly at y minus the height of image 319, leaving that much
			// space above the caller's point.
			starty = y - hei - textH;
			startx = x + widParking / 2;
			// The clamps keep the box within 0 to 240; for example, with widParking 100 and x 200,
			// startx 250 exceeds the limit, so startx becomes 190 and x becomes 140.
			if (startx < widParking / 2) {
				startx = widParking / 2;
				x = 0;
			}
			if (startx + widParking / 2 > 240) {
				startx = 240 - widParking / 2;
				x = 240 - widParking;
			}

			g.selectFont(fontId);

			g.paintMode = 1;
			g.backColor = 0x00ffffff;
			g.fillRoundRect(x, starty-2, widParking - 1, textH+1, 10, 10);
			g.paintMode = 2;
			g.color = 0;
			g.drawRoundRect(x, starty-2, widParking, textH+2, 10, 10);

			//draw the arrow near the middle
			if (!lines[0].equals(RecordStore.getString(228))) {
				int offset = 5 + 1;
				int arrow = 0;
				if (x < 120) {
					arrow = -offset;
				} else {
					arrow = offset;
				}
				final int radius = 3;
				final int flatheight = 4;
				g.paintMode = 1;
				g.backColor = 0x00ffffff;
				{
					g.fillTriangle(x+widParking/2 -radius + arrow, starty + textH -1, x+widParking/2 +  radius + arrow,  starty + textH -1, x+widParking/2  + arrow, starty + textH + flatheight);
					g.color =  0x0000000;
					g.drawLine(x+widParking/2 -radius + arrow, starty + textH - 1, x+widParking/2 + arrow, starty + textH + flatheight);
					g.drawLine(x+widParking/2 +radius +  arrow, starty + textH - 1, x+widParking/2 + arrow, starty + textH + flatheight);
				}
			}

			for (int j = 0; j < lines.length; j++) {
				g.drawText(lines[j], startx, starty, 17);
				starty += lineh;
			}
		}
	}
}
