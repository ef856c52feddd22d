package game2;

import static game2.Lobby.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Challenging another player on the lobby map: -98/4 out and in, accepted with -98/5; both go to a new board. */
public class LobbyChallengeTest {
	@Test
	public void acceptedChallengeOpensABoard() throws Exception {
		Lobby.enter();
		RawClient other = new RawClient("demo", "demo");
		LobbyPlayersTest.act(1); // "Thách đấu"
		// The other player receives the challenge as -98/4 with my slot as the first body byte.
		int mySlot = ((Number) Emulator.get("game2.MapScreen", "selectIndex")).intValue();
		assertEquals(mySlot, other.read(-98, 4).readByte());
		// The challenge back names my slot too.
		other.send(-98, new RawClient.Body(4, mySlot)); // the other challenges back
		assertTrue("asked", Emulator.waitFor(5000, new Emulator.Check() {
			public boolean ok() throws Exception {
				return "Người chơi Demo muốn thách đấu với bạn".equals(Emulator.popupText());
			}
		}));
		Emulator.press(SOFT_LEFT); // accept: -98/5
		assertTrue("room screen", Emulator.waitScreen(10000, "game2.GameSettings"));
		// Command 76 starts with the room id and then the board id, which must match the settings
		// screen.
		java.io.DataInputStream board = other.read(76); // the other is in the same new board
		assertEquals(Emulator.get("game2.GameSettings", "roomId"), Byte.valueOf(board.readByte()));
		assertEquals(Emulator.get("game2.GameSettings", "boardId"), Byte.valueOf(board.readByte()));
	}
}
