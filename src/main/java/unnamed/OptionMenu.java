/*
 * Pops a small menu over a parent screen, listing labels looked up from string ids in a tile frame
 * anchored to the bottom-right of a 240 by 320 screen. Up and down move the selection within
 * bounds. Fire on id 115 or 116 calls the parent's beginPlayerAction with 0 or 1 and returns to
 * the parent, and key 64 returns without acting. The parent is drawn first each frame so the menu
 * overlays it.
 */
package unnamed;

public final class OptionMenu extends Keys {
	public Keys parent;
	public int selected;
	public int item_h;
	public String title;
    public int[] optionIds;
    /**
     * create passes this shared array itself, so every menu built by create holds the same
     * optionIds array.
     */
    public static int[] defaultIds = new int[] { 115, 116 };
    static public OptionMenu create(Keys menu) {
        return new OptionMenu(menu, defaultIds, defaultIds.length);
    }
    public int optionCount;
    public String[] optionLabels;

    private OptionMenu(Keys parent, int[] messageIndices, int count) {
        this.parent = parent;
        optionCount = count;
        selected = 0;
        item_h = 0;
        optionIds = messageIndices;
        title = RecordStore.getString(112);
        optionLabels = new String[optionCount];
        for (int i = 0; i < optionCount; i++) {
            optionLabels[i] = RecordStore.getString(messageIndices[i]);
            // item_h ends as the widest label's font-1 width plus 2 and serves as the body width
            // in draw, not as a height.
            int w = Graphics.textWidth(1, optionLabels[i]);
            if (item_h < w)
                item_h = w;
        }
        item_h += 2;
    }

    public final void onKeyPressed(int key) {
        if (key == 64) {
            Game2.game.setScreen(parent);
            return;
        }
        // On fire the parent is cast to Game, so it must be a Game whenever the selected id is 115
        // or 116; any other id only closes the menu.
        if (isFire(key)) {
            switch (optionIds[selected]) {
                case 115:
                    ((Game)parent).beginPlayerAction(0);
                    break;
                case 116:
                    ((Game)parent).beginPlayerAction(1);
                    break;
            }
            Game2.game.setScreen(parent);
        } else if (isDown(key)) {
            if (selected < optionCount - 1) selected++;
        } else if (isUp(key)) {
            if (selected > 0) selected--;
        }
    }
    
    @Override
    public final void draw(Graphics g) {
        int w = Graphics.getImageWidth(78);
        int h = Graphics.getImageHeight(78);
        // w3 and h3, a third of image 78's size, are the tile size every frame piece is drawn
        // with.
        int w3 = w/3;
        int h3 = h/3;
        int w1 = w3+5; //indent of unselected items
        int lineH = Graphics.getHeightOf(1);
        
        int by0 = optionCount*lineH;
        int tw = Graphics.textWidth(2, title);
        // The title tab is twice as wide as the title's width in font 2.
        int tw2 = 2*tw;
        int th = Graphics.getHeightOf(2);
        int w2 = w1 + item_h;
        // The panel hugs the right and bottom edges; for example, with w3 = 10 and item_h = 60, w1
        // = 15, w2 = 75 and x0 = 240 - 75 - 3 = 162.
        int x0 = 240-w2-3;
        int y0 = 320 - by0-h3/2;
        
        parent.draw(g);
        // The backgrounds are filled before the frame tiles so the tiles paint over their edges.
        g.backColor = 0x00a6000c;
        g.paintMode = 1;
        g.fillRect(x0+w3, y0-th+h3/2, tw2, th+h3/2);
        g.fillRect(x0+w3, y0+h3, w2, by0);
    	//title frame
        drawTile(g, 78, x0, y0-th-h3/2, 0, 0, w3, h3);
    	drawTile( g, 78, x0 + tw2, y0-th-h3/2, 2*w3, 0, w3, h3);
    	
    	drawTile(g, 78, x0 + tw2, y0-th+h3/2, 2*w3, h3, w3, h3);
    	
    	for (int x = x0+w3; x < x0+tw2; x += w3)
    		drawTile(g, 78, x, y0-th-h3/2, 1*w3, 0, w3, h3);
    	// The body's top edge starts 4 pixels left of the end of the tab's extent and repeats out
    	// to x 240.
    	for (int x =  x0 + tw2+w3-4; x < 240; x += w3)
    		drawTile(g, 78, x, y0, 1*w3, 0, w3, h3);
    	for (int y = y0-th+h3/2; y < 320; y += h3)
    		drawTile(g, 78, x0, y, 0, h3, w3, h3);
        g.resetClip();
    	//title
    	g.selectFont(2);
        g.drawText(title, x0+w3/2, y0-th, 20);

    	g.selectFont(1);
        for (int i = 0; i < optionCount; i++) {
            // The selected label sits 5 pixels further left than the others, at the arrow's
            // column.
            if (i == selected) {
        	    g.drawText(optionLabels[i], x0+w3+3, y0+h3/2+i*lineH, 20);
	        } else {
   	            g.drawText(optionLabels[i], x0+w1+3, y0+h3/2+i*lineH, 20);
        	}
        }
        
        final int arrowH = 7;
        final int arrowHside= 3;
        int ay = (h3+arrowH)/2+selected*lineH;
        int ax = x0+w3;
        // The arrow is drawn twice, first offset one pixel in dark blue as a shadow, then in white
        // on top.
        drawArrow(g, ax+1, y0+ay+1, -arrowHside, arrowH, 0x000021b5);
        drawArrow(g, ax, y0+ay, -arrowHside, arrowH, 0x00ffffff);
        g.drawSprite(82, x0, y0-th, 33);
    }
}
