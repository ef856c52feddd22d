package game2;

import java.util.Random;
import java.util.Vector;

/**
 * Small static helpers: debug output, random numbers, fixed-point trigonometry in degrees,
 * rectangle tests and string splitting.
 * <p>
 * Angles are whole degrees; sin and cos return the value scaled by 1024, so callers write
 * {@code r * Debug.cos(a) >> 10}. atan2(dx, dy) is the inverse: the direction of (dx, dy) in
 * degrees 0..359, measured the same way (0 = +x, 90 = +y).
 */
public final class Debug {
	public static final int anchorTopRight = 24;
	public static final int anchorBottomRight = 40;
	public static final int anchorBottomLeft = 36;

	private static final Random random = new Random();
	/** sin of 0..90 degrees, scaled by 1024. */
	private static final int[] SIN = new int[91];

	static {
		for (int i = 0; i <= 90; i++) {
			// The + 0.5 rounds to the nearest integer: SIN[30] is 512 and SIN[90] is 1024.
			SIN[i] = (int) (Math.sin(Math.toRadians(i)) * 1024 + 0.5);
		}
	}

	/** Marks a spot where the code once wrote a debug line; the text is built by the caller. */
	public static void log() {
	}

	public static void log(String text) {
		System.out.println(text);
	}

	/** A random int from 0 to n - 1, or 0 when n is not positive. */
	public static int randomUpTo(int n) {
		return n <= 0 ? 0 : random.nextInt(n);
	}

	/** A random int from a to b, both included (tip 0..7 of 8, shake -5..5), or a when b is not above a. */
	public static int random(int a, int b) {
		return b <= a ? a : a + random.nextInt(b - a + 1);
	}

	public static int abs(int x) {
		return x < 0 ? -x : x;
	}

	/** The same angle in 0..359. */
	public static int normalizeAngle(int a) {
		// Java's % keeps the sign of a negative value: -30 % 360 is -30, which becomes 330.
		a %= 360;
		return a < 0 ? a + 360 : a;
	}

	public static int sin(int a) {
		a = normalizeAngle(a);
		if (a <= 90) {
			return SIN[a];
		}
		if (a <= 180) {
			return SIN[180 - a];
		}
		if (a <= 270) {
			return -SIN[a - 180];
		}
		return -SIN[360 - a];
	}

	public static int cos(int a) {
		// cos(0) is sin(90) = 1024.
		return sin(a + 90);
	}

	/** The direction of (dx, dy) in degrees 0..359; 0 for (0, 0). */
	public static int atan2(int dx, int dy) {
		if (dx == 0 && dy == 0) {
			return 0;
		}
		int ax = abs(dx);
		int ay = abs(dy);
		// first-quadrant angle from the table: the largest a with tan(a) <= ay/ax
		int a;
		if (ax == 0) {
			a = 90;
		} else {
			a = 0;
			// Tests tan(a + 1) <= ay / ax without division, since SIN[89 - a] is cos(a + 1). long
			// keeps the products from overflowing. (1, 1) gives 45, and (-1, 1) gives 135.
			while (a < 90 && (long) SIN[a + 1] * ax <= (long) SIN[89 - a] * ay) {
				a++;
			}
		}
		if (dx >= 0) {
			return dy >= 0 ? a : normalizeAngle(-a);
		}
		return dy >= 0 ? 180 - a : 180 + a;
	}

	/** Integer square root (rounded down) of a non-negative value. */
	public static int sqrt(int n) {
		if (n <= 0) {
			return 0;
		}
		int r = (int) Math.sqrt(n);
		// Math.sqrt works in double; these two loops move r to the exact floor, e.g. 24 gives 4.
		while (r * r > n) {
			r--;
		}
		while ((r + 1) * (r + 1) <= n) {
			r++;
		}
		return r;
	}

	/** True if the point (px, py) lies in the rectangle x, y, w, h. */
	public static boolean intersects(int px, int py, int x, int y, int w, int h) {
		// The left and top edges are inside; the right and bottom edges are outside.
		return px >= x && px < x + w && py >= y && py < y + h;
	}

	/** True if the two rectangles overlap. */
	public static boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
	}

	/** True if an ARGB pixel is not fully transparent. */
	public static boolean isPixelSet(int argb) {
		return (argb >>> 24) != 0;
	}

	/** The big-endian short at offset in data. */
	public static int readShortAt(int offset, byte[] data) {
		// The cast sign-extends: bytes 0xFF 0xFE give -2.
		return (short) (((data[offset] & 0xff) << 8) | (data[offset + 1] & 0xff));
	}

	/**
	 * Splits text at each separator. The parts are collected from index start on; start 0
	 * gives all of them.
	 */
	public static String[] split(String text, String separator, int start) {
		Vector parts = new Vector();
		int from = 0;
		int at;
		// Adjacent separators give empty parts: "a,,b" gives "a", "", "b". A start past the last
		// part gives an empty array.
		while ((at = text.indexOf(separator, from)) >= 0) {
			parts.addElement(text.substring(from, at));
			from = at + separator.length();
		}
		parts.addElement(text.substring(from));
		int n = parts.size() - start;
		if (n < 0) {
			n = 0;
		}
		String[] result = new String[n];
		for (int i = 0; i < n; i++) {
			result[i] = (String) parts.elementAt(start + i);
		}
		return result;
	}
}
