package game2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Images on demand: drawing an item icon the client does not hold asks the server for it (-41 [short id]);
 * the reply (a 4-byte frame) fills the image, and it is drawn from then on.
 */
public class IconTest {
	@Test
	public void missingIconIsFetchedWhenDrawn() throws Exception {
		System.setProperty("game.server", "127.0.0.1:" + new stubserver.GameServer().start(0));
		Emulator.start();
		assertTrue("server menu", Emulator.waitScreen(20000, "game2.ServerMenu"));
		Emulator.call(Emulator.get("game2.coreLG.GameCanvas", "currentScreen"), "handleAction", Integer.valueOf(3), null);
		assertTrue("lobby map shown", Emulator.waitScreen(20000, "game2.MapScreen"));

		Object template = ((java.util.Hashtable) Emulator.get("game2.ItemTable", "table")).elements().nextElement();
		final int icon = ((Short) Emulator.get(template, "iconId")).intValue();
		Object image = Emulator.call("javax.microedition.lcdui.Image", "createImage", Integer.valueOf(32), Integer.valueOf(32));
		Object g = Emulator.type("game2.Graphics").getConstructors()[0].newInstance(Emulator.call(image, "getGraphics"));
		final Object[] draw = { g, Integer.valueOf(icon), Integer.valueOf(16), Integer.valueOf(16), Integer.valueOf(0),
				Integer.valueOf(3), Boolean.TRUE };
		Emulator.call("game2.SpriteDrawer", "draw", draw);
		Object entry = ((Object[]) Emulator.get("game2.SpriteDrawer", "smallImages"))[icon];
		assertNull("not held before", entry == null ? null : Emulator.get(entry, "image")); // null: dropped by a reset
		// entering the map drops the loaded icons (SpriteDrawer.reset); the next draw asks again, as each frame does
		assertTrue("icon arrived", Emulator.waitFor(10000, new Emulator.Check() {
			public boolean ok() throws Exception {
				Object now = ((Object[]) Emulator.get("game2.SpriteDrawer", "smallImages"))[icon];
				if (now == null) {
					Emulator.call("game2.SpriteDrawer", "draw", draw);
					return false;
				}
				return Emulator.get(now, "image") != null;
			}
		}));
		entry = ((Object[]) Emulator.get("game2.SpriteDrawer", "smallImages"))[icon];
		assertEquals(16, Emulator.call(Emulator.get(entry, "image"), "getWidth"));
	}
}
