/*
 * A plain record of label fields with a lookup mapping 0 to hint text and 2 to tip text.
 */
package game2;

public final class LabelTable {

	public String label;

	public String hint;

	public String tip;

	public int count;

	public int index;

	public short width;

	public short height;

	public short offset;

	public byte style;

	/**
	 * For 1, the hint routine runs and, like every other value, an empty string is returned.
	 */
	public static String getLabel(final int n) {
		if (n == 0) {
			return Strings.getHintText();
		}
		if (n == 1) {
			Strings.runHint();
		}
		if (n == 2) {
			return Strings.getTipText();
		}
		return "";
	}
}
