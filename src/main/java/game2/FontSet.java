package game2;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * The game's fonts: one phone font in a few colours. Sizes and positions are logical pixels (see
 * Graphics.scale). Alignment: 0 left, 1 right, 2 centred, 3 centred on both axes.
 */
public final class FontSet {
	/** Black text for rows and panels; also the usual outline colour. */
	public static final FontSet normalFont = new FontSet(0x000000, false);
	/** White bold text for titles. */
	public static final FontSet titleFont = new FontSet(0xFFFFFF, true);
	/** White bold text for the selected row. */
	public static final FontSet selectedFont = new FontSet(0xFFFFFF, true);
	/** Yellow bold text for names, prices and highlights. */
	public static final FontSet highlightFont = new FontSet(0xFFE030, true);
	/** Plain white text. */
	public static final FontSet whiteFont = new FontSet(0xFFFFFF, false);
	/** Small white text for counts, hints and the battle log. */
	public static final FontSet smallFont = new FontSet(0xFFFFFF, false);
	/**
	 * Red bold, used by Director for the last 5 seconds of a turn.
	 */
	public static final FontSet redFont = new FontSet(0xFF2020, true);
	public static final FontSet greenFont = new FontSet(0x10B010, true);
	public static final FontSet blueFont = new FontSet(0x2060FF, true);

	private final int color;
	private final boolean bold;
	private Font font;
	private int fontScale;

	private FontSet(int color, boolean bold) {
		this.color = color;
		this.bold = bold;
	}

	/** The phone font for the current zoom level. */
	private Font font() {
		// Cached per FontSet and rebuilt only when Graphics.scale changes.
		if (font == null || fontScale != Graphics.scale) {
			fontScale = Graphics.scale;
			// Scale 1 gives the small font, 2 the medium one, and 3 or more the large one.
			int size = fontScale >= 3 ? Font.SIZE_LARGE : (fontScale == 2 ? Font.SIZE_MEDIUM : Font.SIZE_SMALL);
			font = Font.getFont(Font.FACE_SYSTEM, bold ? Font.STYLE_BOLD : Font.STYLE_PLAIN, size);
		}
		return font;
	}

	public final int getHeight() {
		// Rounded up to logical pixels: a 13 px font at scale 2 counts as 7.
		return (font().getHeight() + Graphics.scale - 1) / Graphics.scale;
	}

	public final int getWidth(String text) {
		// A null text is 0 wide; widths round up like the height.
		return text == null ? 0 : (font().stringWidth(text) + Graphics.scale - 1) / Graphics.scale;
	}

	public final void drawString(Graphics g, String text, int x, int y, int align) {
		drawString(g, text, x, y, align, null);
	}

	/** Draws the text with a one-pixel outline in the colour of the outline font (none if null). */
	public final void drawString(Graphics g, String text, int x, int y, int align, FontSet outline) {
		if (text == null) {
			return;
		}
		javax.microedition.lcdui.Graphics lg = g.getGraphics();
		Font f = font();
		// Logical positions become device pixels; the outline offsets below are one device pixel.
		int px = x * Graphics.scale;
		int py = y * Graphics.scale;
		int anchor = javax.microedition.lcdui.Graphics.TOP;
		if (align == 1) {
			anchor |= javax.microedition.lcdui.Graphics.RIGHT;
		} else if (align == 2 || align == 3) {
			anchor |= javax.microedition.lcdui.Graphics.HCENTER;
		} else {
			anchor |= javax.microedition.lcdui.Graphics.LEFT;
		}
		if (align == 3) {
			// Align 3 raises the text by half the font height, in device pixels, to centre it
			// vertically.
			py -= f.getHeight() / 2;
		}
		// The previous colour is put back afterwards, so the caller's colour survives the call.
		int oldColor = lg.getColor();
		lg.setFont(f);
		// The outline is four copies offset by one pixel, drawn before the text so the text ends
		// on top.
		if (outline != null) {
			lg.setColor(outline.color);
			lg.drawString(text, px - 1, py, anchor);
			lg.drawString(text, px + 1, py, anchor);
			lg.drawString(text, px, py - 1, anchor);
			lg.drawString(text, px, py + 1, anchor);
		}
		lg.setColor(color);
		lg.drawString(text, px, py, anchor);
		lg.setColor(oldColor);
	}

	/**
	 * Breaks the text into lines no wider than maxWidth, at spaces where possible; a "\n" always
	 * starts a new line.
	 */
	public final String[] wrap(String text, int maxWidth) {
		Vector lines = new Vector();
		String[] paragraphs = splitLines(text == null ? "" : text, "\n");
		for (int p = 0; p < paragraphs.length; p++) {
			String rest = paragraphs[p];
			while (getWidth(rest) > maxWidth) {
				int cut = rest.length() - 1;
				while (cut > 1 && getWidth(rest.substring(0, cut)) > maxWidth) {
					cut--;
				}
				// A space past index 0 moves the cut back to it. The space then starts the rest,
				// where trim drops it.
				int space = rest.lastIndexOf(' ', cut);
				if (space > 0) {
					cut = space;
				}
				lines.addElement(rest.substring(0, cut));
				// trim also drops the leading and trailing spaces of what is left for the next
				// line.
				rest = rest.substring(cut).trim();
			}
			lines.addElement(rest);
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	/** The text with every occurrence of from replaced by to. */
	public static String replace(String text, String from, String to) {
		// splitLines always returns at least one part. Replacing "-" with "+" turns "a-b-c" into
		// "a+b+c".
		String[] parts = splitLines(text, from);
		StringBuffer result = new StringBuffer(parts[0]);
		for (int i = 1; i < parts.length; i++) {
			result.append(to).append(parts[i]);
		}
		return result.toString();
	}

	/** Splits the text at every occurrence of the separator. */
	public static String[] splitLines(String text, String separator) {
		Vector parts = new Vector();
		int start = 0;
		int at;
		// Text without the separator gives a one-element array; a trailing separator gives a final
		// empty part.
		while ((at = text.indexOf(separator, start)) >= 0) {
			parts.addElement(text.substring(start, at));
			start = at + separator.length();
		}
		parts.addElement(text.substring(start));
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}
}
