/*
 * Holds the grid for one area. load reads a fixed 50x20 byte grid from an /rpg/ resource and
 * converts bytes into tile types. tileAt and isBlocked look up types from pixel coordinates using
 * 24-pixel tiles. The grid size and view fields are static and shared, while the arrays belong to
 * each instance. release drops the arrays and the static images.
 */
package game;

import java.io.InputStream;

import javax.microedition.lcdui.Image;

// Map of the current area
public final class TileMap
{
	public static final int TILE_SIZE_PX = 24;
	
	public static Image mapImage;
	private static int scrollX, scrollY;
	public static int viewCols, viewRows;
	public static int cols;
	private static int rows;
	public static int pixelWidth, pixelHeight;
	
	byte[] tileData;	
	private int[] tileTypes;

	public static Image[] tileImages;

	static
	{
		Static.regClass(41);
		cinitclone();
	}
	
	/**
	 * For x = 30, y = 50 this reads column 1, row 2, index 101. A column past the edge returns
	 * 1000, and any other bad index is caught and also returns 1000.
	 */
	public final int tileAt(int x, int y)
	{
		try
		{
			if (x / TILE_SIZE_PX >= cols)
				return 1000;
			return tileTypes[(y / TILE_SIZE_PX) * cols + (x / TILE_SIZE_PX)];
		}
		catch(Exception e)
		{
			return 1000;
		}
	}
	
	public final boolean isBlocked(int x, int y)
	{
		int col,row,mData;
		col = x / TILE_SIZE_PX;
		// Tests the row above the one containing y, e.g. y = 50 checks row 1. A negative row is
		// clamped to 0.
		row = y / TILE_SIZE_PX - 1;
		if ( col > TileMap.cols - 1 || row > TileMap.rows - 1 )
			return true;
		if ( row < 0 ) row = 0;
		mData = tileTypes[ row * cols   + col ];
		// Of the types load produces (0, 4 and 5), only 5 counts as blocked here.
		if ( mData == 2 || mData == 3 ||  mData == 5 )
			return true;
		return false;
	}
	
	public final void load(String path)
	{
		scrollX = scrollY = 0;
		cols = 50; rows = 20;
		viewCols = cols;
		viewRows = rows;
		pixelWidth = cols * TILE_SIZE_PX;
		pixelHeight = rows * TILE_SIZE_PX;
		try
		{
			InputStream is = ResourceLoader.open("/rpg/"+path);
			
			tileData = new byte[cols * rows];
			tileTypes = new int[cols * rows];
			for (int i = 0; i < cols * rows; i++)
			{
				tileData[i] = (byte) is.read();
				// Bytes 1 to 3 become type 4 and byte 9 becomes type 5; all others stay 0. Past
				// the end of the stream, read returns -1, which casts to -1 and yields type 0.
				if ( tileData[i] > 0  &&  tileData[i] < 4 )
					tileTypes[ i ] = 4;
				else if ( tileData[i] == 9  )
					tileTypes[ i ] = 5;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public final void release()
	{
		mapImage = null;
		if( tileImages != null )
			for (int i = 0; i < tileImages.length; i++)			
				tileImages[i] = null;
		tileImages = null;
		tileData = null;
		tileTypes = null;
	}

	public static void cinitclone()
	{

	}
	public static void clears()
	{
		mapImage = null;
		scrollX = 0;
		scrollY = 0;
		viewCols = 0;
		viewRows = 0;
		cols = 0;
		rows = 0;
		pixelWidth = 0;
		pixelHeight = 0;
		tileImages = null;
	}
}
