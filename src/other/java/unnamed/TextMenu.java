package unnamed;

/**
 * Menus with text items
 * 
 */
public final class TextMenu
{
	/**
	 * Menu font	 
	 */
	public int fontId;
	
	/**
	 * Menu labels
	 */
	public String[] items;
	
	/**
	 * Creates menu with given font
	 * 
	 * @param fontId	Menu font
	 */
	public TextMenu(int fontId)
	{
		this.fontId=fontId;
		items=null;		
	}
	
	/**
	 * Sets the menu items from labels
	 * 
	 * @param text	Menu text to wrap into items
	 */
	public final void setText(String text)
	{		
		// Wraps the text to a fixed width of 92 px.
		items=DrawUtil.wrap(text, fontId, 80+12);
	}
	
	/**
	 * Paints menu
	 * 
	 * @param g	canvas to draw on
	 */
	public final void render(Canvas g)
	{		
		if(items==null) return;
		
		int itemHeight=Canvas.lineHeight(fontId);
		int menuWidth=100;
		int menuHeight=8+itemHeight*items.length;
		// Places the menu so its bottom edge sits just above the height of image 51, measured from
		// y=116.
		int y=116-Canvas.heightOf(51)-menuHeight+1;
		
		g.setFont(fontId);
		
		//right side shadow
		g.color=0x000000;			
		g.drawLine(29, y+menuHeight, 128, y+menuHeight);
		g.drawLine(128,y+1, 128, y+menuHeight);
		
		//background
		g.color=0xff0000;			
		g.fillColor=0xffffff;
		g.style=3;			
		g.fillRect(28, y, menuWidth, menuHeight);
		
		// Image 51 is drawn at the bottom right corner (anchor 40 is BOTTOM|RIGHT), below the menu.
		g.drawImage(51, 128, 116, 40);
		
		//text
		for(int i=0; i<items.length; ++i)
		{
			// Anchor 17 is HCENTER|TOP, so each line is centred on x=78.
			g.drawString(items[i], 78, y+4+i*itemHeight, 17);
		}		
	}

	/**
	 * Sets the label to show
	 * 
	 * @param text	label text
	 */
	public final void setHint(String text)
	{
		if(Game.manager.options.mode==1)
			items=DrawUtil.wrap(text, fontId, Canvas.widthOf(230)-Canvas.heightOf(230)+12);
	}
	
	/**
	 * Renders the hint bubble for touch screen mode
	 * 
	 * @param canvas	canvas to draw on
	 * @param x			on-screen x position
	 * @param y			on-screen y position
	 */
	public final void renderAt(Canvas canvas, int x, int y)
	{		
		//only in touch screen mode
		if(Game.manager.options.mode!=1) return;
		if(items==null) return;
		
		int height=Canvas.lineHeight(fontId);
		int left, top, width, arrowHeight, textHeight, centerX;
		
		//calculate the hint size
		left=x;
		top=y;

		width=Canvas.widthOf(230)+14;
		arrowHeight=Canvas.heightOf(231);
		textHeight=items.length*height;
		
		//keep the hint on screen
		centerX=left+width/2;
		// Shifts the bubble right when it would run past the left edge, so its left side sits at
		// 0.
		if(centerX<width/2)
		{			
			left=0;
			centerX=width/2;
		}
		// Clamps the bubble to a 128 px wide screen. For example, width 60 moves centerX to 98 and
		// left to 68.
		if(centerX+width/2>128)
		{			
			centerX=128-width/2;
			left=128-width;
		}
		
		// Raises the bubble so the text and the arrow end at the given y.
		top-=arrowHeight+textHeight;
			
		canvas.setFont(fontId);
		
		//background
		canvas.style=1;
		canvas.fillColor=0xffffff;
		canvas.fillRoundRect(left, top-2, width-1, textHeight+1, 10, 10);
				
		//border
		canvas.style=2;
		canvas.color=0x000;			
		// The outline is drawn 1 px wider and taller than the fill so it encloses the background.
		canvas.fillRoundRect(left, top-2, width, textHeight+2, 10, 10);
				
		//little triangle		
		if(!items[0].equals(Strings.get(228)))
		{
			// The arrow is shifted 6 px toward the middle of the 128 px screen.
			int dx=(left<64?-6:6);
			canvas.style=1;
			canvas.fillColor=0xffffff;			
			canvas.drawTriangle(left+width/2-3+dx, top+textHeight-1, left+width/2+3+dx, top+textHeight-1, left+width/2+dx, top+textHeight+4);
			canvas.color=0x000;
			canvas.drawLine(left+width/2-3+dx, top+textHeight-1, left+width/2+dx, top+textHeight+4);
			canvas.drawLine(left+width/2+3+dx, top+textHeight-1, left+width/2+dx, top+textHeight+4);
		}
						
		for(int i=0; i<items.length; ++i)
		{			
			canvas.drawString(items[i], centerX, top+i*height, 17);
		}
	}
}
