package game;

// abstract class for moving objects
public abstract class Motion
{
	public static int defaultScale;

	static
	{
		Static.regClass(42);
		cinitclone();
	}

	public static void cinitclone()
	{
		defaultScale = 100;
	}
	
	public int x;
	public int y;
	public int dx;					
	public int ax;	// hor accell
	public int ay;	
	private int subX;				// pixels are divided in 1024 subpixels
	private int subY;
	
	/**
	 * Advances by one step of acceleration in 1/1024 pixel units; e.g. ax 1536 moves x by 1 px and
	 * keeps 512 as the remainder.
	 */
	public final void step()
	{
		subX += ax;
		// Arithmetic shift floors, so negative acceleration also moves in whole pixels and leaves
		// a positive remainder.
		x += (subX >> 10);		// add the whole pixels gathered in the subpixels.
		subX &= 0x3FF;			// get rid of those have made whole pixels.
		subY += ay;
		y += (subY >> 10);			
		subY &= 0x3FF;
	}

	public static void clears()
	{
		defaultScale = 0;
	}
}
