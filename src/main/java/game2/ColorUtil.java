package game2;

/** Colour helpers for the image filters. */
public final class ColorUtil {
	/** The red, green and blue of an ARGB colour, without its alpha. */
	public static int toRgb(int argb) {
		// Only the low 24 bits are kept: 0x80FF0000 gives 0xFF0000.
		return argb & 0xFFFFFF;
	}
}
