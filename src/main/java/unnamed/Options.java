package unnamed;

/**
 * Shape drawing with tiles
 * 
 * Single shape is defined by
 * a set tiles and their position offsets
 * 
 */
public final class Options
{
	/**
	 * Set of tiles ordered like
	 *	- layer
	 *		- shape 
	 *			- tiles
	 *				- tile id
	 *				- x offset
	 *				- y offset
	 *				- transformation
	 */ 
	private short[][][][] tiles;
	
	/**
	 * Length of a single shape on each layer
	 */
	private short[] tileSizes;
	
	/**
	 * Shape indices of each layer
	 */
	private short[][] layers;	
	
	/**
	 * Converts the combined mirror/rotation index into
	 * the tile drawing transformation
	 */
	private static final int[] transformIndex=
	{
		0, 5, 3, 6, 2, 7, 1, 4
	}; 
	
	/**
	 * One layer holding one shape: the single tile id at offset 0, 0, shown for
	 * length units of the layer offset
	 * 
	 * @param length	length of the shape on the layer
	 * @param id		tile id
	 */
	public Options(int length, int id)
	{
		tiles=new short[][][][]{{{{(short)id, 0, 0, 0}}}};
		tileSizes=new short[]{(short)length};
		layers=new short[][]{{0}};
	}
		
	//SHAPE DRAWING
	
	/**
	 * Draws a single shape
	 * 
	 * @param canvas	canvas to draw on
	 * @param layer		layer index
	 * @param index		shape index
	 * @param xPos		x position of the reference pixel
	 * @param yPos		y position of the reference pixel
	 * @param tform		transformation of the whole shape
	 * @return	0 if the shape has been rendered ok, -1 if no such layer exists, -2 if no such shape exists 
	 */
	private int drawCell(Graphics canvas, int layer, int index, int xPos, int yPos, int tform)
	{
		int x, y;
		int newTform;
		
		if(layer<0||layer>=tiles.length) return -1;
		
		if(index<0||index>=tiles[layer].length) return -2;
		
				
		//get the shape based on index
		short[][] cell=tiles[layer][index];
		
		//render the shape
		//shape is a set of tiles
		for(int i=0; i<cell.length; ++i)
		{
			//get a single tile and its data
			short[] tile=cell[i];
			
			int id=tile[0], dx=tile[1], dy=tile[2], tileTform=tile[3];
			
			//affect bounding rectangle size with transformation matrix
			int width=Graphics.getImageWidth(id), height=Graphics.getImageHeight(id);

			// Bit 1 of the tile transform swaps width and height for a 90 degree rotation.
			int w=(tileTform&1)==0?width:height;
			int h=(tileTform&1)==0?height:width;

			//transform both corners of the bounding box
			int x1=transformX(dx, dy, tform);
			int y1=transformY(dx, dy, tform);
			// Both opposite corners are transformed, and the smaller x and y are taken as the
			// corner, because flips and rotations can reverse the box's direction.
			int x2=transformX(dx+w, dy+h, tform);
			int y2=transformY(dx+w, dy+h, tform);
				
			//top left corner of the transformed box
			x=x1<x2?x1:x2;
			y=y1<y2?y1:y2;
			
			//finally - draw the tile
			newTform=combineTransform(tileTform, tform);

			// The combined value is in the range 0 to 7; transformIndex maps it to a drawing
			// code, which drawSprite does not take: each sprite carries its own transform.
			canvas.drawSprite(id, xPos+x, yPos+y, 0);

		}
		
		return 0;		
	}
	
	//Layer management
	
	/**
	 * Returns total size of the given layer
	 * 
	 * @param layer		layer index
	 * @return layer size
	 */
	private int layerSize(int layer)
	{
		if(layer<0||layer>=tiles.length) return -1;
				
		// The total size is the size of one shape times the number of shapes on the layer.
		return tileSizes[layer]*layers[layer].length;		
	}
	
	/**
	 * Returns the shape index 
	 * on the layer for the given offset
	 * 
	 * @param layer		layer index
	 * @param index		offset
	 * @return	index on the layer
	 */
	private int tileIndexAt(int layer, int index)
	{
		if(layer<0||layer>=tiles.length) return -1;
					
		int size=layerSize(layer);
		
		//wrap offset over the layer size
		index=index%size;
		if(index<0) index+=size;
		
		
		return layers[layer][index/tileSizes[layer]];
	}
	
	/**
	 * Paints a standard repeating layer
	 * 
	 * @param canvas	canvas to draw on
	 * @param layer		layer index
	 * @param offset	virtual offset
	 * @param xPos		x on-screen position
	 * @param yPos		y on-screen position
	 * @param tform		transformation of the shape
	 * @return 0 if the layer is ok, -1 if such layer does not exists 
	 */
	public final int drawLayer(Graphics canvas, int layer, int offset, int xPos, int yPos, int tform)
	{
		if(layer<0||layer>=tiles.length) return -1;
		
		return drawCell(canvas, layer, tileIndexAt(layer, offset), xPos, yPos, tform);	
		
	}

	//TRANSFORMATIONS
	
	/**
	 * Combines two tranformation matrices
	 * 
	 * @param baseTform		base transformation matrix
	 * @param newTform		transformation matrix to combine
	 * @return	final transformation
	 */
	private static int combineTransform(int baseTform, int newTform)
	{
		int finalTform;
		
		//two mirrors cancel each other out
		finalTform=(baseTform^newTform)&4;
		
		//if the new transformation mirrors, use reversed rotation, else use straight rotation 
		finalTform|=(((newTform&4)==0?baseTform&3:-(baseTform&3))+(newTform&3))&3;
		
		return finalTform;	
	}
	
	/**
	 * Affects the x position of a vector
	 *  
	 * @param xPos	initial x position
	 * @param yPos	initial y position
	 * @param tform	transformation
	 * @return	new x of the pixel
	 */
	private static int transformX(int xPos, int yPos, int tform)
	{
		int x=xPos, y=yPos;
		
		//chained transformation that fits in-place for each case
		if((tform&4)!=0) x=-x;
		
		if((tform&2)!=0)
		{			
			x=-x;
			y=-y;
		}
	
		if((tform&1)!=0)
			x=-y;
		
		return x;
	}
	
	/**
	 * Affects the y position of a vector
	 *  
	 * @param xPos	initial x position
	 * @param yPos	initial y position
	 * @param tform	transformation
	 * @return	new y of the pixel
	 */
	private static int transformY(int xPos, int yPos, int tform)
	{
		int x=xPos, y=yPos;
				
		if((tform&4)!=0) x=-x;
		
		if((tform&2)!=0)
		{			
			x=-x;
			y=-y;
		}
	
		if((tform&1)!=0)
			y=x;
		
		return y;
	}
}
