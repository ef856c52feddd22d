/*
 * Holds one menu entry's layout, caption, hint, cost and icon name; getLabel returns Strings text
 * for index 0 or 2, and an empty string otherwise, after calling Strings.refresh for index 1.
 */
package game3;

public final class MenuItem2 {
    public int menuIndex;
    public short itemSpacing;
    public short itemWidth;
    public short itemHeight;
    public String caption;
    public byte kind;
    public String hint;
    public int cost;
    public String iconName;

    public static String getLabel(int index) {
        if(index == 0) {
            return Strings.emptyLabel();
        }
        if(index == 1) {
            Strings.refresh();
        }
        if(index == 2) {
            return Strings.titleText();
        }
        return "";
    }
}
