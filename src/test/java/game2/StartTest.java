/*
 * Starts the emulated program, waits up to 20 seconds for the server menu screen, then presses and
 * releases key '8' on the game canvas and checks that the menu's selected index grows by exactly
 * one within five seconds.
 */
package game2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The program's start: the MIDlet puts the canvas up and the server menu is the first screen. */
public class StartTest {
	@Test
	public void startShowsServerMenuAndKeysMoveSelection() throws Exception {
		Emulator.start();
		assertTrue("server menu shown", Emulator.waitFor(20000, new Emulator.Check() {
			public boolean ok() throws Exception {
				return Emulator.isScreen("game2.ServerMenu");
			}
		}));
		Object canvas = Emulator.get("game2.coreLG.GameCanvas", "instance");
		Object before = Emulator.get("game2.ServerMenu", "selectedIndex");
		Emulator.call(canvas, "keyPressed", Integer.valueOf('8'));
		Emulator.call(canvas, "keyReleased", Integer.valueOf('8'));
		// The target is taken from the index read before the key, so a start at 0 expects 1,
		// wherever the menu began.
		final int expected = ((Integer) before).intValue() + 1;
		assertTrue("key 8 moves the selection down", Emulator.waitFor(5000, new Emulator.Check() {
			public boolean ok() throws Exception {
				return ((Integer) Emulator.get("game2.ServerMenu", "selectedIndex")).intValue() == expected;
			}
		}));
		assertEquals(expected, ((Integer) Emulator.get("game2.ServerMenu", "selectedIndex")).intValue());
	}
}
