package game2;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts the MIDlet in MicroEmulator without a window. The emulator loads the program's
 * classes in its own class loader, so the tests read and call them through reflection.
 */
final class Emulator {
	private static MIDlet midlet;

	static synchronized MIDlet start() throws Exception {
		if (midlet == null) {
			Thread t = new Thread() {
				public void run() {
					Headless.main(new String[] { "--device", "org/microemu/device/default/keypad.xml", "--rms", "memory",
							"game2.coreLG.MyMidlet" });
				}
			};
			t.setDaemon(true);
			t.start();
			long end = System.currentTimeMillis() + 20000;
			while ((midlet = MIDletBridge.getCurrentMIDlet()) == null && System.currentTimeMillis() < end) {
				Thread.sleep(50);
			}
			if (midlet == null) {
				throw new IllegalStateException("the MIDlet did not start");
			}
		}
		return midlet;
	}

	static Class type(String name) throws Exception {
		return Class.forName(name, true, midlet.getClass().getClassLoader());
	}

	private static Field field(Class c, String name) throws Exception {
		for (; c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
			}
		}
		throw new NoSuchFieldException(name);
	}

	/** A static field of a class, or a field of an object. */
	static Object get(Object owner, String name) throws Exception {
		Class c = owner instanceof String ? type((String) owner) : owner.getClass();
		return field(c, name).get(owner instanceof String ? null : owner);
	}

	static void set(Object owner, String name, Object value) throws Exception {
		Class c = owner instanceof String ? type((String) owner) : owner.getClass();
		field(c, name).set(owner instanceof String ? null : owner, value);
	}

	/** Calls a static method (owner is a class name) or an instance method, chosen by name and argument count. */
	static Object call(Object owner, String name, Object... args) throws Exception {
		Class c = owner instanceof String ? type((String) owner) : owner.getClass();
		for (; c != null; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				if (m.getName().equals(name) && m.getParameterTypes().length == args.length
						&& Modifier.isStatic(m.getModifiers()) == owner instanceof String) {
					m.setAccessible(true);
					return m.invoke(owner instanceof String ? null : owner, args);
				}
			}
		}
		throw new NoSuchMethodException(name);
	}

	interface Check {
		boolean ok() throws Exception;
	}

	/** Waits up to ms for the check to hold; returns whether it did. */
	static boolean waitFor(long ms, Check check) throws Exception {
		long end = System.currentTimeMillis() + ms;
		do {
			synchronized (Emulator.class) {
				if (check.ok()) {
					return true;
				}
			}
			Thread.sleep(50);
		} while (System.currentTimeMillis() < end);
		return false;
	}

	/** Waits up to ms for a screen of the given class to be shown. */
	static boolean waitScreen(long ms, final String className) throws Exception {
		return waitFor(ms, new Check() {
			public boolean ok() throws Exception {
				return isScreen(className);
			}
		});
	}

	/** The text of the open message dialog (GameCanvas.popup), its lines joined by spaces; null if none. */
	static String popupText() throws Exception {
		Object popup = get("game2.coreLG.GameCanvas", "popup");
		if (popup == null) {
			return null;
		}
		StringBuilder text = new StringBuilder();
		for (String line : (String[]) get(popup, "lines")) {
			text.append(text.length() > 0 ? " " : "").append(line);
		}
		return text.toString();
	}

	/**
	 * Presses and releases a phone key (a key code as the canvas gets it: '0'..'9', -1..-7 for the
	 * arrows, fire and soft keys) through the emulator's display, then waits for the game to take it.
	 */
	static void press(int keyCode) throws Exception {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
		Thread.sleep(200);
	}

	/** Holds a phone key down for ms milliseconds (walking on the map), then lets it go like press. */
	static void hold(int keyCode, long ms) throws Exception {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
		Thread.sleep(ms);
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
		Thread.sleep(200);
	}

	static boolean isScreen(String className) throws Exception {
		Object screen = get("game2.coreLG.GameCanvas", "currentScreen");
		return screen != null && screen.getClass().getName().equals(className);
	}
}
