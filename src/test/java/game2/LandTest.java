package game2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules a shot rests on: a bullet walks the path the server sent and lands at its last point
 * (ItemCheck), and an impact cuts an elliptic crater out of the land pieces it touches (Hole);
 * land that cannot be broken keeps its pixels.
 */
public class LandTest {
	private static Object battle;

	@BeforeClass
	public static void startMidlet() throws Exception {
		Emulator.start();
		assertTrue(Emulator.waitScreen(20000, "game2.ServerMenu"));
		battle = Emulator.get("game2.TrainingScreen", "battle");
		// an empty battle: nobody stands on the land
		Emulator.set("game2.CharacterManager", "players", java.lang.reflect.Array.newInstance(Emulator.type("game2.Player"), 8));
	}

	/** A solid 60x40 land piece with its top left corner at (100, 200), put on the battle map. */
	private static Object land(boolean breakable) throws Exception {
		Class image = Emulator.type("javax.microedition.lcdui.Image");
		Object img = image.getMethod("createImage", int.class, int.class).invoke(null, 60, 40);
		Object hole = Emulator.type("game2.Hole").getConstructor(int.class, short.class, short.class, image, boolean.class)
				.newInstance(1, (short) 100, (short) 200, img, breakable);
		Vector maps = (Vector) Emulator.get("game2.MapManager", "maps");
		maps.removeAllElements();
		maps.addElement(hole);
		return hole;
	}

	private static boolean solid(int x, int y) throws Exception {
		return Boolean.TRUE.equals(Emulator.call(battle, "isBlocked", x, y));
	}

	@Test
	public void impactCutsAnEllipticCrater() throws Exception {
		land(true);
		assertTrue(solid(130, 220));
		int before = ((Vector) Emulator.get("game2.MapManager", "holeInfo")).size();
		Emulator.call(battle, "onTouch", 130, 220, (byte) 0); // a plain shell: 36 wide, 28 high
		assertFalse("centre gone", solid(130, 220));
		assertFalse("inside the width", solid(130 - 17, 220));
		assertTrue("past the width", solid(130 - 19, 220));
		assertTrue("past the height", solid(130, 220 - 15));
		assertTrue("the ellipse keeps its corners", solid(130 - 16, 220 - 12));
		assertEquals("the cut is recorded", before + 1, ((Vector) Emulator.get("game2.MapManager", "holeInfo")).size());

		land(false);
		Emulator.call(battle, "onTouch", 130, 220, (byte) 0);
		assertTrue("unbreakable land stays", solid(130, 220));
	}

	@Test
	public void bulletWalksItsPathAndLandsAtTheEnd() throws Exception {
		land(true);
		int n = 450; // longer than the 200-frame limit: it skips points to land in time
		short[] xs = new short[n], ys = new short[n];
		for (int i = 0; i < n; i++) {
			xs[i] = (short) (i * 30 / (n - 1) + 100); // ends at (130, 210)
			ys[i] = (short) (i * 210 / (n - 1));
		}
		Object bullet = Emulator.type("game2.ItemCheck").getConstructor(byte.class, short[].class, short[].class, byte.class)
				.newInstance((byte) 0, xs, ys, (byte) 0);
		int frames = 0;
		while (!Boolean.TRUE.equals(Emulator.get(bullet, "done")) && frames < 300) {
			assertTrue("the land is whole while it flies", solid(130, 210));
			Emulator.call(bullet, "update");
			frames++;
		}
		assertTrue("landed within the limit", frames <= 201);
		assertEquals(n - 1, ((Number) Emulator.get(bullet, "index")).intValue());
		assertFalse("crater at the last point", solid(130, 210));
	}
}
