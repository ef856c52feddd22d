package game2;

import game2.coreLG.GameCanvas;
import game2.coreLG.MyMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * The room (board) screen: the players waiting in the slots of a room, who is ready, the bet and
 * the map, and the commands ready, start and leave; its menu (the middle key) writes to the room and
 * lets the owner pick the map and set the bet. The room itself is static (one room at a time);
 * GameCanvas.boardScreen holds the screen. The server fills it: 76 room, 8 a player joins, 14 a
 * player leaves, 16 ready, 19 bet, 75 the map (the room's, the owner's choice, or a starting
 * match's), 20 the match starts, 50 the match is over.
 */
public final class GameSettings extends UiScreen implements ActionListener {
	public static byte roomId;
	public static byte mapId;
	/** Room type: 4 boss rooms, 5 players keep their HP between matches, 7 open rooms. */
	public static byte roomLevel;
	/** 5 while a start is wanted: the start request goes out as soon as the map has loaded. */
	public static int screenState;
	/** Set when the room is left for the world map, until that screen shows (or training starts): land images still arriving are ignored. */
	public static boolean pendingReturn;
	/** The board of the room the user is in, and its name. */
	public static byte boardId;
	public static String boardName;
	/** Area index of the room row last picked in the room list (set with roomId before joining). */
	public static byte entryId;
	/** The mail icon shown on the world map when messages are unread. */
	public static Image mailIcon;
	/** Ready flags by player slot. */
	private static boolean[] ready = new boolean[8];
	/** Last chat line of each slot, and the frames it stays shown. */
	private static String[] chatText = new String[8];
	private static int[] chatTicks = new int[8];
	/** Ids of the players who left during the match: their slots empty when the room shows again. */
	private static Vector leavers = new Vector();

	/** Slots of this room. */
	public byte slotCount;
	/** Players the room takes per match. */
	public byte playerCount;
	/** 5 from the end of a match until the room is shown again. */
	public int state;
	private int ownerId = -1;
	private int bet;
	private int selected;

	static {
		// Loaded once, when the class is first used.
		cinitclone();
	}

	public static void cinitclone() {
		mailIcon = GameCanvas.loadImage("/gui2/mail.png");
	}

	public GameSettings() {
		rightButton = new Button("R\u1eddi b\u00e0n", this, 3, null);
		centerButton = new Button("Menu", this, 4, null);
	}

	public final void setOwner(int id) {
		ownerId = id;
		refreshCommands();
	}

	public final void setBet(int money) {
		bet = money;
	}

	/** The match of this room is over; the room shows again when the battle screen closes. */
	public final void onMatchEnd() {
		screenState = 0;
		for (int i = 0; i < ready.length; i++) {
			ready[i] = false;
		}
	}

	/** Back from a match: nobody is ready any more, and those who left are gone. */
	public static void reset() {
		for (int i = 0; i < ready.length; i++) {
			ready[i] = false;
		}
		for (int k = 0; k < leavers.size(); k++) {
			// Leavers are found by id at this point, and an id no longer in the players is
			// skipped.
			int i = CharacterManager.indexOf(((Integer) leavers.elementAt(k)).intValue());
			if (i >= 0) {
				CharacterManager.players[i] = null;
			}
		}
		leavers.removeAllElements();
		screenState = 0;
		if (GameCanvas.boardScreen != null) {
			GameCanvas.boardScreen.state = 0;
		}
	}

	/** A player came in (room or area map): the lists are redrawn from the players. */
	public static void updatePlayers() {
		refreshList();
	}

	/** The user is in the board boardId of the room (server 76): shows the room screen. */
	public static void open(byte boardId, String name) {
		GameSettings.boardId = boardId;
		boardName = name;
		leavers.removeAllElements();
		// Nothing is shown during a battle. The room appears again when the battle screen closes.
		if (GameCanvas.boardScreen != null && GameCanvas.currentScreen != GameCanvas.gameScreen) {
			// the room list (or the invitation) it came from closes, and so does its wait box
			MessageBox.hide();
			GameCanvas.closeDialog();
			if (GameCanvas.panel.isOpen) {
				GameCanvas.panel.closeScreen();
			}
			GameCanvas.boardScreen.show();
		}
	}

	/** The player with this id left the room: his slot empties (in a match the battle marks him, and the slot empties after it). */
	public static void removePlayer(int id) {
		int i = CharacterManager.indexOf(id);
		if (i >= 0 && i < ready.length) {
			ready[i] = false;
		}
		// Outside a battle the slot empties at once. In a battle the player stays for the battle,
		// and only his id is queued for reset.
		if (i >= 0 && GameCanvas.currentScreen != GameCanvas.gameScreen) {
			CharacterManager.players[i] = null;
		} else if (i >= 0) {
			leavers.addElement(new Integer(id));
		}
	}

	/** The ready flag of the player with this id changed (server 16). */
	public static void setReady(int id, boolean isReady) {
		int i = CharacterManager.indexOf(id);
		if (i >= 0 && i < ready.length) {
			ready[i] = isReady;
		}
		refreshList();
	}

	/** Shows what the player with this id said next to his slot for the given frames. */
	public final void showChat(int id, String text, int ticks) {
		refreshList();
		int i = CharacterManager.indexOf(id);
		if (i >= 0 && i < chatText.length) {
			chatText[i] = text;
			chatTicks[i] = ticks;
		}
	}

	/** The slots changed: keeps the ready flags in range and the commands up to date. */
	public static void refreshList() {
		int n = CharacterManager.players != null ? CharacterManager.players.length : 8;
		// Only the ready flags are copied. Chat lines and their frame counts start empty in the
		// larger arrays.
		if (ready.length < n) {
			boolean[] r = new boolean[n];
			System.arraycopy(ready, 0, r, 0, ready.length);
			ready = r;
			chatText = new String[n];
			chatTicks = new int[n];
		}
		if (CharacterManager.players != null) {
			for (int i = 0; i < n; i++) {
				// An empty slot can never be ready.
				if (CharacterManager.players[i] == null) {
					ready[i] = false;
				}
			}
		}
		if (GameCanvas.boardScreen != null) {
			GameCanvas.boardScreen.refreshCommands();
		}
	}

	/**
	 * Keys the world map keeps for itself instead of opening the chat: navigation and soft keys
	 * (negative key codes) and the digits 2, 4, 5, 6, 8 that walk and pick (key is the raw key
	 * code, as the map screen passes it on to the chat field), and every key while a return from
	 * the room is pending.
	 */
	public static boolean isReservedKey(int key) {
		// Digits are compared as characters, since key is the raw code of the key.
		return pendingReturn || key < 0 || key == '2' || key == '4' || key == '5' || key == '6' || key == '8';
	}

	private boolean isOwner() {
		return MyMidlet.myPlayer != null && MyMidlet.myPlayer.userId == ownerId;
	}

	private boolean isMeReady() {
		int i = MyMidlet.myPlayer != null ? CharacterManager.indexOf(MyMidlet.myPlayer.userId) : -1;
		return i >= 0 && i < ready.length && ready[i];
	}

	private void refreshCommands() {
		if (isOwner()) {
			leftButton = new Button("B\u1eaft \u0111\u1ea7u", this, 2, null);
		} else {
			// A player who is ready is offered the cancel label.
			leftButton = new Button(isMeReady() ? "H\u1ee7y" : "S\u1eb5n s\u00e0ng", this, 1, null);
		}
	}

	public final void show() {
		state = 0;
		refreshCommands();
		super.show();
	}

	public final void handleAction(int id, Object data) {
		switch (id) {
		case 1:
			// Asks for the opposite of the current flag. The flag itself changes only when the
			// server answers with 16.
			Network.getInstance().sendReady(!isMeReady());
			break;
		case 2:
			// the server answers with 75 (the land to load) and 20 (the match); the battle screen
			// shows when the land is in (MapManager.cacheImage)
			Network.getInstance().sendRequestStatus();
			break;
		case 3:
			// the world map shows when the server sends the user's own place on it (-98/0)
			pendingReturn = true;
			Network.getInstance().sendRequestEnd();
			break;
		case 4: {
			// chat; the owner also picks the map (the panel's map list) and sets the bet
			MenuList list = new MenuList("room");
			list.addElement(new Button("Chat", this, 5, null));
			if (isOwner()) {
				list.addElement(new Button("Ch\u1ecdn map", this, 6, null));
				list.addElement(new Button("C\u01b0\u1ee3c", this, 7, null));
			}
			GameCanvas.menu.show(list);
			break;
		}
		case 5:
		case 7:
			GameCanvas.inputDialog = new ChatDialog();
			// The OK button's id is this id + 3, so chat (5) sends with 8 and the bet (7) with 10.
			// The last argument is 0 for chat and 1 for the bet.
			GameCanvas.inputDialog.init(id == 5 ? "Chat" : "C\u01b0\u1ee3c", new Button(Strings.okLabel(), this, id + 3, null), new Button(Strings.cancel(), this, 9, null), id == 5 ? 0 : 1);
			GameCanvas.inputDialog.show();
			break;
		case 6:
			// its pick (MenuScreen 1092) sends the map id (11)
			GameCanvas.panel.showMapMenu();
			GameCanvas.panel.show();
			break;
		case 8:
			// as the battle sends its chat (9); the server shows it to the room (9)
			if (!GameCanvas.inputDialog.textField.getText().equals("")) {
				Network.getInstance().sendChatText(GameCanvas.inputDialog.textField.getText());
			}
			GameCanvas.closeDialog();
			break;
		case 10:
			// the server tells the room the new bet (19)
			try {
				// Text that is not a number sends nothing, and the dialog closes anyway.
				Network.getInstance().sendSetMoney(Integer.parseInt(GameCanvas.inputDialog.textField.getText()));
			} catch (NumberFormatException e) {
			}
			GameCanvas.closeDialog();
			break;
		case 9:
			GameCanvas.closeDialog();
			break;
		default:
			break;
		}
	}

	public final void updateButtons() {
		// Before slotCount is known the room counts as 8 slots.
		int n = slotCount > 0 ? slotCount : 8;
		if (GameCanvas.keyPressed[2]) {
			GameCanvas.keyPressed[2] = false;
			// Adding n keeps the modulus from going negative, e.g. with n 8, slot 0 moves up to 7.
			selected = (selected + n - 1) % n;
		}
		if (GameCanvas.keyPressed[8]) {
			GameCanvas.keyPressed[8] = false;
			selected = (selected + 1) % n;
		}
		super.updateButtons();
	}

	public final void draw(Graphics g) {
		// Undoes any translation left from earlier drawing, so the room is drawn in screen
		// coordinates.
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(0x1E3246);
		g.fillRect(0, 0, screenWidth, screenHeight);
		MapFile map = MapManager.findMapFile(mapId);
		FontSet.titleFont.drawString(g, new StringBuffer("B\u00e0n ").append(boardId).append(boardName != null ? " " + boardName : "").toString(), screenWidth / 2, 4, 2);
		// mapId 100 without a map file shows the random-map label.
		FontSet.whiteFont.drawString(g, map != null ? map.mapName : mapId == 100 ? "Ng\u1eabu nhi\u00ean" : "", 6, 22, 0);
		FontSet.highlightFont.drawString(g, new StringBuffer("C\u01b0\u1ee3c: ").append(bet).toString(), screenWidth - 6, 22, 1);
		int n = slotCount > 0 ? slotCount : 8;
		int rowH = 18;
		int top = 42;
		for (int i = 0; i < n; i++) {
			int y = top + i * rowH;
			// The selected row is highlighted, and the other rows alternate between two shades.
			g.setColor(i == selected ? 0x3C6490 : (i % 2 == 0 ? 0x28465F : 0x233C52));
			g.fillRect(4, y, screenWidth - 8, rowH - 2);
			Player p = CharacterManager.players != null && i < CharacterManager.players.length ? CharacterManager.players[i] : null;
			if (p == null) {
				FontSet.smallFont.drawString(g, "-", 10, y + 2, 0);
				continue;
			}
			FontSet font = i % 2 == 0 ? FontSet.blueFont : FontSet.redFont;
			font.drawString(g, p.playerName, 10, y + 2, 0);
			if (i < chatTicks.length && chatTicks[i] > 0) {
				// The count goes down once per drawn frame, so a chat line lasts that many frames
				// on screen.
				chatTicks[i]--;
				FontSet.whiteFont.drawString(g, chatText[i], screenWidth / 2, y + 2, 0);
			}
			// The owner's marker takes the place of the ready mark.
			if (p.userId == ownerId) {
				FontSet.highlightFont.drawString(g, "*", screenWidth - 10, y + 2, 1);
			} else if (i < ready.length && ready[i]) {
				FontSet.greenFont.drawString(g, "OK", screenWidth - 10, y + 2, 1);
			}
		}
		super.draw(g);
	}
}
