package game2;

/**
 * Debris dots thrown by blasts and hits on the battle map: each flies with its own speed, falls
 * one pixel per tick faster every tick and disappears when its life runs out.
 */
public final class ParticleList {
	private static final int MAX = 64;

	private final int[] xs = new int[MAX];
	private final int[] ys = new int[MAX];
	private final int[] speedX = new int[MAX];
	private final int[] speedY = new int[MAX];
	private final int[] life = new int[MAX];
	private int count;

	/** Adds a dot at (x, y) moving by (dx, dy) per tick for the given number of ticks. */
	public final void spawn(int x, int y, int dx, int dy, byte ticks) {
		// At 64 live dots new ones are dropped, not queued.
		if (count == MAX) {
			return;
		}
		xs[count] = x;
		ys[count] = y;
		speedX[count] = dx;
		speedY[count] = dy;
		life[count] = ticks;
		count++;
	}

	public final void update() {
		for (int i = 0; i < count; i++) {
			xs[i] += speedX[i];
			ys[i] += speedY[i];
			// Gravity is added after the move: a dot spawned with dy 3 moves 3, then 4, then 5.
			speedY[i]++;
			// The last dot is moved into this slot and i steps back, so it is still updated this
			// tick; order is not kept.
			if (--life[i] <= 0) {
				count--;
				xs[i] = xs[count];
				ys[i] = ys[count];
				speedX[i] = speedX[count];
				speedY[i] = speedY[count];
				life[i] = life[count];
				i--;
			}
		}
	}

	public final void paint(Graphics g) {
		g.setColor(0x6b4a2b);
		for (int i = 0; i < count; i++) {
			g.fillRect(xs[i], ys[i], 2, 2);
		}
	}

	public final void clear() {
		count = 0;
	}
}
