/*
 * Plain record of a placed label with text, tip, hint, kind and counters.
 */
package game4;

public final class LabelTable {

	public short row;
	public short col;
	public short layer;
	public String label;
	public String tip;
	public byte kind;
	public int id;

	/**
	 * Maps codes 0, 1 and 2 to localized strings. Any other code gives an empty string.
	 */
	public static String getLabel(int iCode) {
		if (iCode == 0) {
			return Strings.zeroLabel();
		}
		if (iCode == 1) {
			return Strings.oneLabel();
		}

		if (iCode == 2) {
			return Strings.twoLabel();
		}

		return "";
	}

	public String hint;
	public int count;

}
