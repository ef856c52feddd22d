package game2;

/**
 * A layer of the world map and the battle screen for things dropped onto the scene (gifts and
 * the like): it paints its items in map coordinates after the effects. An item stays until it is
 * removed or the layer is rebuilt with the next screen.
 */
public final class Minimap {
	public MenuList items = new MenuList("vGift");
	/** Frames since the layer was built; items may animate on it. */
	public int tick;

	public final void update() {
		// Wraps to negative after 2^31 frames.
		tick++;
	}

	public final void paint(Graphics g) {
		for (int i = 0; i < items.size(); i++) {
			((CanvasEffect) items.elementAt(i)).paint(g);
		}
	}
}
