/*
 * Wraps a string into lines, then draws them either as a fixed panel above image 99 or as a
 * rounded speech bubble anchored at a given point. setText or showText must run first, since both
 * paint methods draw nothing while lines is null. showText and paintAt act only when the game
 * state's stage is 1. The constructor value is passed to wrapText, setFont and fontHeight alike.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MessageBox {
    public int  maxWidth;
    public String[] lines;

    public MessageBox(int pixelWidth) {
        maxWidth = pixelWidth;
        lines = null;
    }

    public final void setText(String text) {
        lines = Painter.wrapText(text, maxWidth, 109);
    }

    public final void paint(GameGraphics g) {
        if (lines != null) {
            int fontHeight = GameGraphics.fontHeight(maxWidth);
            // One font height per line plus 14 px of padding, so 3 lines at 12 px give 50.
            final int h = (lines.length * fontHeight) + 14;
            // This puts the bottom edge y + h at 208 minus image 99's height plus 1, just above
            // that image drawn at 208.
            int y = 208 - GameGraphics.imageHeight(99) - h + 1;
            g.setFont(maxWidth);
            g.strokeColor = 0x00000000;
            // Black bottom and right edges are drawn before the rectangle.
            g.drawLine(60, y + h, 184, y + h);
            g.drawLine(184, y + 1, 184, y + h);
            g.strokeColor = 0x00FF0000;
            g.fillColor = 0x00FFFFFF;
            g.drawMode = 3;
            g.drawRect(59, y, 125, h);

            g.drawImage(99, 208, 208, 40);
            for (int i = 0; i < lines.length; ++i) {
                // Each line is centred on x 121 and starts 7 px below the top edge.
                g.drawString(lines[i], 121, y + 7 + i * fontHeight,
                        Graphics.TOP|Graphics.HCENTER);
            }

        }
    }

    public final void paintAt(GameGraphics g, int x, int y) {
    	if (GameCanvas.instance.gameState.stage == 1) {
            if (lines != null) {
                final int fontHeight =
                        GameGraphics.fontHeight(maxWidth);
                int w = 0;
                int h = 0;
                w = GameGraphics.imageWidth(302) + 14;
                int tailHeight = GameGraphics.imageHeight(303);
                h = lines.length * fontHeight;
                // With x = -20 and w = 100, cx is 30, which is below 50, so the bubble is moved to
                // x 0.
                int cx = x + w/2;

                if (cx < w/2) {
                    cx = w/2;
                    x = 0;
                }

                final int SCREEN_WIDTH = 208;
                // With w = 100 and x = 150, cx 200 plus 50 exceeds 208, so x becomes 108 and cx
                // becomes 158.
                if (cx + w/2 > SCREEN_WIDTH) {
                    cx = SCREEN_WIDTH - w/2;
                    x = SCREEN_WIDTH - w;
                }

                // The text block sits above the anchor y by its own height plus the height of
                // image 303.
                int y_top = y - tailHeight - h;

                // 从左上角开始绘制
                g.setFont(maxWidth);
                g.drawMode = 1;
                g.fillColor = 0x00FFFFFF;
                // The bubble is filled first, then outlined one pixel taller over the fill.
                g.drawRoundRect(x, y_top - 2, w - 1, h + 1, 10, 10);
                g.drawMode = 2;
                g.strokeColor = 0x00000000;
                g.drawRoundRect(x, y_top - 2, w, h + 2, 10, 10);

                // 绘制箭头
                if (!lines[0].equals(Strings.get(228))) {
                    // Bubbles with x in the left half shift the tail 6 px left; all others shift
                    // it 6 px right.
                    int arrowOffset = x < SCREEN_WIDTH/2 ? -6 : 6;
                    g.drawMode = 1;
                    g.fillColor = 0x00FFFFFF;
                    // The tail is 6 px wide at the bubble's bottom and tapers to a point 5 px
                    // below it.
                    g.drawTriangle(x + w/2 - 3 + arrowOffset, y_top + h - 1,
                            x + w/2 + 3 + arrowOffset, y_top + h - 1,
                            x + w/2 + arrowOffset, y_top + h + 4);
                    g.strokeColor = 0x00000000;
                    g.drawLine(x + w/2 - 3 + arrowOffset, y_top + h - 1,
                            x + w/2 + arrowOffset, y_top + h + 4);
                    g.drawLine(x + w/2 + 3 + arrowOffset, y_top + h - 1,
                            x + w/2 + arrowOffset, y_top + h + 4);
                }

                // 绘制文字
	            for (int i = 0; i < lines.length; ++i) {
	                g.drawString(lines[i], cx, y_top + i * fontHeight,
	                        Graphics.TOP|Graphics.HCENTER);
	            }
            }
    	}
    }

    public final void showText(String text) {
    	if (GameCanvas.instance.gameState.stage == 1){
    		// The wrap argument comes from image 302's width minus its height plus 12; outside
    		// stage 1, lines is left unchanged.
    		lines = Painter.wrapText(text, maxWidth,
    		        GameGraphics.imageWidth(302) - GameGraphics.imageHeight(302) + 12);
    	}
    }
}
