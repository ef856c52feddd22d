package game2;

import static game2.Lobby.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;
import java.util.Vector;

import org.junit.Test;

/**
 * A match from the room screen: start (75, 20, -40), turns (24) and wind (25), an item
 * of the balô used (26), walking (21), aiming, chat (9) and firing (22) until someone is down (51)
 * and the result shows (50); back in the room.
 */
public class BattleTest {
	/** My battle player (fields only: a method called by reflection many times breaks in the MIDlet's class loader). */
	static Object me() throws Exception {
		return ((Object[]) Emulator.get("game2.CharacterManager", "players"))[num("game2.TrainingScreen", "myIndex")];
	}

	static int num(Object owner, String field) throws Exception {
		return ((Number) Emulator.get(owner, field)).intValue();
	}

	static boolean myTurn() throws Exception {
		return num("game2.CharacterManager", "turnIndex") == num("game2.TrainingScreen", "myIndex") && Boolean.TRUE.equals(Emulator.get(me(), "autoAim"))
				&& !Boolean.TRUE.equals(Emulator.get("game2.Player", "shooting"))
				&& !Boolean.TRUE.equals(Emulator.get(Emulator.get("game2.coreLG.GameCanvas", "gameScreen"), "intro"));
	}

	@Test
	public void playsTurnByTurnToTheResult() throws Exception {
		stubserver.GameServer server = new stubserver.GameServer();
		((Map) Emulator.get(Emulator.get(server, "data"), "config")).put("maxHp", "600"); // two hits end it
		System.setProperty("game.server", "127.0.0.1:" + server.start(0));
		Emulator.start();
		assertTrue("server menu", Emulator.waitScreen(20000, "game2.ServerMenu"));
		Emulator.call(Emulator.get("game2.coreLG.GameCanvas", "currentScreen"), "handleAction", Integer.valueOf(3), null);
		assertTrue("lobby map", Emulator.waitScreen(20000, "game2.MapScreen"));
		npc(0, 0); // "Quân dụng": the heals into the balô
		assertTrue("inventory", waitMode(5));
		assertTrue("the empty balô has its slots", ((Object[]) Emulator.get("game2.Player", "cardsF")).length > 0);
		tab(2);
		row(7 + indexOf("cardsB", "Hồi máu"));
		Emulator.press(FIRE);
		Emulator.press(FIRE); // "Cất vào balô"
		assertTrue("in the balô", waitCount("cardsF", "Hồi máu", 5));
		RoomListTest.joinRoom("P1-1 "); // me and a bot
		Emulator.press(SOFT_LEFT); // "Bắt đầu": 20 -> 75, 20; the battle shows once the land is in
		assertTrue("battle screen", Emulator.waitScreen(15000, "game2.TrainingScreen"));
		assertTrue("my turn first", Emulator.waitFor(10000, new Emulator.Check() {
			public boolean ok() throws Exception {
				return myTurn();
			}
		}));
		Emulator.press(SOFT_LEFT); // the battle menu: "Ba lô", the heal, "Sử dụng" (26)
		assertTrue("battle menu", waitMode(16));
		tab(0);
		row(0);
		Emulator.press(FIRE);
		Emulator.press(FIRE);
		assertTrue("a heal used up", waitCount("cardsF", "Hồi máu", 4));
		assertEquals("its effect on me", 0, num(me(), "pendingItem"));

		int x = num(me(), "posX"), angle = num(me(), "angle");
		Emulator.hold('6', 600); // walk right
		assertTrue("walked", num(me(), "posX") > x);
		Emulator.hold('2', 400); // raise the barrel
		assertTrue("aimed", num(me(), "angle") != angle);
		int facing = num(me(), "facing");
		angle = num(me(), "angle");
		Emulator.set(me(), "facing", Integer.valueOf(2));
		Emulator.call(me(), "equip", Byte.valueOf((byte) 23)); // the aim-down item, facing left
		Emulator.call(me(), "clampAimAngle");
		assertEquals("aims straight down", 269, num(me(), "angle"));
		Emulator.set(me(), "itemUsed", Boolean.FALSE);
		Emulator.set(me(), "pendingItem", Integer.valueOf(-1));
		Emulator.set(me(), "facing", Integer.valueOf(facing));
		Emulator.set(me(), "angle", Integer.valueOf(angle));
		Emulator.press('*'); // chat: 9 out, 9 back to everyone
		Emulator.call(Emulator.get(Emulator.get("game2.coreLG.GameCanvas", "inputDialog"), "textField"), "setText", "hi");
		Emulator.press(SOFT_LEFT);
		final String line = Emulator.get(me(), "playerName") + ": hi";
		assertTrue("said", Emulator.waitFor(5000, new Emulator.Check() {
			public boolean ok() throws Exception {
				return ((Vector) Emulator.get("game2.TrainingScreen", "chatList")).contains(line);
			}
		}));

		final Vector holes = (Vector) Emulator.get("game2.MapManager", "holeInfo");
		int cut = holes.size();
		boolean botPlayed = false;
		int shots = 0;
		long end = System.currentTimeMillis() + 120000;
		while ("".equals(Emulator.get("game2.TrainingScreen", "statusText")) && System.currentTimeMillis() < end) {
			if (myTurn()) {
				if (shots == 1) {
					x = num(me(), "posX");
					Emulator.hold('4', 600);
					assertTrue("walks again in the turn after a shot", num(me(), "posX") != x);
				}
				Emulator.hold('5', 300); // charge and let go: 22
				shots++;
			}
			botPlayed |= num("game2.CharacterManager", "turnIndex") == 1;
			Thread.sleep(200);
		}
		assertTrue("the result shows", !"".equals(Emulator.get("game2.TrainingScreen", "statusText")));
		assertTrue("the turn went to the bot", botPlayed);
		assertTrue("the land took holes", holes.size() > cut);
		Object[] players = (Object[]) Emulator.get("game2.CharacterManager", "players");
		assertTrue("someone is down", num(players[0], "hp") == 0 || num(players[1], "hp") == 0);
		Emulator.press(FIRE); // closes the result: back to the room
		assertTrue("room screen", Emulator.waitScreen(10000, "game2.GameSettings"));
	}
}
