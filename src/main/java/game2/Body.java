package game2;

public abstract class Body {

	/** The current x position on stage. */
	public int x;
	/** The current y position on stage. */
	public int y;

	public int radius;
	/** The x movement per step, in 1/1024 pixel units. */
	public int accelX;
	/** The y movement per step, in 1/1024 pixel units. */
	public int accelY;

	public static int defaultDamping;

	/** The leftover fractional x movement, in 1/1024 pixel units. */
	private int velX;
	/** The leftover fractional y movement, in 1/1024 pixel units. */
	private int velY;

	static {
		Static.regClass(42);
		cinitclone();
	}

	public static void cinitclone(){
		defaultDamping = 100;
	}
	
	/**
	 * Adds sub-pixel movement and keeps the low 10 bits. For example, accelX 1536 moves x by 1 and
	 * keeps 512; the next step moves it by 2 and keeps 0.
	 */
	public final void step() {
				
		velX += accelX;
		x += (velX >> 10);
		velX &= 0x3ff;

		velY += accelY;
		y += (velY >> 10);
		velY &= 0x3ff;
	}

	public static void clears() {
		defaultDamping = 0;
	}

}
