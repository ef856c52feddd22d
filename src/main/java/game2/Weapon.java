package game2;

import javax.microedition.lcdui.Image;

/**
 * A gun of the current match: its bullet image and its kind, as the server sends them (reply
 * -40 to a bullet-image request). The match start requests every gun the players carry that is
 * not cached yet, counting the outstanding replies in pending. The cache is emptied when the
 * battle screen releases its resources.
 */
public final class Weapon {
	public static MenuList cache = new MenuList("bullet image");
	/** Bullet images requested and not yet received. */
	public static int pending;

	public short id;
	public Image image;
	/** Gun kind 0..9; Player.selectBulletType turns it into a bullet type. */
	public byte kind;

	public Weapon(short id, Image image, byte kind) {
		this.id = id;
		this.image = image;
		this.kind = kind;
	}

	/** The cached gun with this id, or null. */
	public static Weapon find(int id) {
		// A linear search where the first match wins, so a later entry with the same id is never
		// returned.
		for (int i = 0; i < cache.size(); i++) {
			Weapon w = (Weapon) cache.elementAt(i);
			// id is a short. A requested id outside the short range, such as 40000, never matches.
			if (w.id == id) {
				return w;
			}
		}
		return null;
	}

	public static boolean has(int id) {
		return find(id) != null;
	}
}
