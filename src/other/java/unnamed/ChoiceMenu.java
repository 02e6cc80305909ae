package unnamed;

/**
 * Creates a dialog window with alternatives to pick 
 * 
 */

public final class ChoiceMenu extends DrawUtil
{
	/**
	 * List of menu options
	 */
	public int[] actions;

	/**
	 * List of action labels
	 */
	public String[] labels;

	/**
	 * Current selection	 
	 */
	public int selectedIndex;

	/**
	 * Total number of options	 
	 */
	public int optionCount;

	/**
	 * Width of the widest option label plus a gap	 
	 */
	public int rowHeight;

	/**
	 * Option with message to display	 
	 */
	public String title;

	/**
	 * Draw the menu on
	 */
	public DrawUtil target;

	/**
	 * Default set of options in a dialog window	 
	 */
	public static int[] defaultActions={115, 116};

	/**
	 * Creates a dialog with default options
	 *
	 * @param parent	draw the dialog on
	 * @return	the new created menu
	 */
	public static ChoiceMenu create(DrawUtil parent)
	{
			// Builds a yes/no dialog from the two default ids, which handleKey maps to choices 0
			// and 1.
			return new ChoiceMenu(parent, defaultActions, defaultActions.length);
	}

	/**
	 * Creates the menu with given options
	 *
	 * @param parent			the canvas to draw on
	 * @param actions			list of option identifiers
	 * @param optionCount		number of options
	 */
	private ChoiceMenu(DrawUtil parent, int[] actions, int optionCount)
	{
		int len;

		target=parent;

		this.optionCount=optionCount;
		this.selectedIndex=0;
		this.rowHeight=0;
		this.actions=actions;

		//set up hint string
		title=Strings.get(112);

		//fill the lables		
		labels=new String[optionCount];

        // rowHeight ends up as the widest label's width in font 1 plus this gap, not as a height.
        final int gap = 2;
		for(int i=0; i<optionCount; ++i)
		{
			labels[i]=Strings.get(actions[i]);

			//get widest menu point

			len=Canvas.measure(1,labels[i]);

			if(rowHeight<len) rowHeight=len;
		}

		rowHeight += gap;
	}


	/**
	 * Controls the menu navigator
	 *
	 * @param	keyEvent	generated event to control the menu
	 */
	public final void handleKey(int keyEvent)
	{
		// Event 64 cancels the menu and returns to the target without setting a choice.
		if(keyEvent==64)
		{
			Game.manager.setScreen(target);
			return;
		}

		if(isConfirm(keyEvent))
		{
			//go to the selected menu item screen
			switch(actions[selectedIndex])
			{
				// The target is cast to Alert here, so only an Alert may own a menu that uses ids
				// 115 or 116. Other ids close the menu with no choice set.
				case 115:
					((Alert)target).setChoice(0);
					break;

				case 116:
					((Alert)target).setChoice(1);
					break;

			}
			Game.manager.setScreen(target);
			return;
		}

		//select next/proevious options if needed
		if(isDown(keyEvent))
		{
			//next option
			if(selectedIndex<optionCount-1) ++selectedIndex;
		}
		else
			if(isUp(keyEvent))
			{
				//prev. option
				if(selectedIndex>0) --selectedIndex;
			}
	}

	/**
	 * Paints the dialog over the target screen
	 *
	 * @param g    the canvas to draw on
	 */
	public final void paint(Canvas g)
	{
		//value needed for auxiliary dialog painting
		int width=Canvas.widthOf(44);
		int height=Canvas.heightOf(44);
		// Image 44 is split into a 3x3 grid of frame pieces, each dw by dh.
		int dw=width/3, dh=height/3;
		int lineHeight=Canvas.lineHeight(1);
		int len=lineHeight*optionCount;
		int titleWidth=Canvas.measure(2, title);
		int titleHeight=Canvas.lineHeight(2);
		int dialogWidth=rowHeight+5+dw;
		int x=128-dialogWidth-3;

		int y=116-len-dh/2;

		// The target is painted first so the dialog appears over it.
		target.paint(g);
		g.fillColor=0xA6000C;

		g.style=1;
		// The title tab and the option area are filled before the frame pieces are drawn over
		// their edges.
		g.fillRect(x+dw, y-titleHeight+dh/2,titleWidth, titleHeight+dh/2);
		g.fillRect(x+dw, y+dh,dialogWidth, len);

		//auxiliary dialog for option menu
		//background frame
		drawFrame(g, 44, x, y-titleHeight-dh/2, 0, 0, dw, dh );

		//step1: upper the title
		drawFrame(g, 44, x+titleWidth, y-titleHeight-dh/2, dw*2, 0, dw, dh );
		drawFrame(g, 44, x+titleWidth, y-titleHeight+dh/2, dw*2, dh, dw, dh );

		//first row
		for(int i=x+dw;i<x+titleWidth;i+=dw)
			drawFrame(g, 44, i, y-titleHeight-dh/2, dw, 0, dw, dh );

		//right margin
		for(int i=x+titleWidth+dw-1;i<128;i+=dw)
			drawFrame(g, 44, i, y, dw, 0 , dw, dh);

		//draw left margin
		for(int i=y-titleHeight+dh/2;i<116;i+=dh)
			drawFrame(g, 44, x, i, 0, dh, dw, dh );

		//the title
		g.clipRect(0, 0, 128, 116);
		g.setFont(2);
		g.drawString(title, x+dw/2,y-titleHeight, 20);

		//menu list
		g.setFont(1);
		for(int i=0; i<optionCount; ++i)
		{
			// The selected label is drawn 5 px further left than the others so it stands out next
			// to the cursor.
			g.drawString(labels[i], i==selectedIndex?x+dw+3:x+5+dw+3, y+dh/2+i*lineHeight, 20);
		}

		//draw cursor
		x+=dw;
		y+=(dh+7)/2+selectedIndex*lineHeight;

		// The cursor is drawn twice, 1 px apart, to give a shadow under the white icon.
		drawIcon(g, x+1,  y+1,  -3, 7, 0x21B5);
		drawIcon(g, x,  y,  -3, 7, 0xFFFFFF);
	}



}
