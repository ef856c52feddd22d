/*
 * A positioned text entry; textForKey maps codes 0, 1 and 2 to three labels from Strings, and any
 * other code to an empty string.
 */
package game;

public final class LocalizedText {
    public int index;
    public short offsetX;
    public short offsetY;
    public short spacing;
    public String text;
    public byte align;
    public String hint;
    public int flags;
    public String label;

    public static String textForKey(int code) {
        return switch (code) {
            case 0 -> Strings.primaryLabel();
            case 1 -> Strings.secondaryLabel();
            case 2 -> Strings.tertiaryLabel();
            default -> "";
        };
    }
}
