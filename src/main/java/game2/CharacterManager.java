package game2;

import game2.coreLG.GameCanvas;

/**
 * Holds the players of the battle (players[], indexed by room slot; slots from 8 on hold bosses
 * and their helpers) and of the area map (areaPlayers[], indexed by area slot), whose turn it is,
 * and the marker bobbing shared by both screens. The battle screen also keeps one instance for the
 * turn-marker countdown.
 */
public final class CharacterManager {
	/** Length of both player arrays: any slot a signed byte can carry. */
	public static int maxPlayers = 128;
	/** Battle players, indexed by slot (Player.ownerId). */
	public static Player[] players;
	/** Area-map players, indexed by area slot; MapScreen.selectIndex is the local one. */
	public static Player[] areaPlayers;
	/** Slot of the battle player whose turn it is. */
	public static int turnIndex;
	/** Turn arrow offset: 0..5, one step every second tick while the turn marker shows. */
	public static int arrowBounce;
	/** Marker bobbing: bounceOffset rises for five steps and falls for five, counted by bounceTick. */
	public static int bounceTick;
	public static int bounceOffset;
	/** Battle players flagged for the minimap: slot, x and y, rebuilt by the battle update. */
	public static int[] visibleIndex;
	public static int[] visibleX;
	public static int[] visibleY;

	/** Ticks left to show the turn marker; any move of a player hides it. */
	public int idleTicks;

	static {
		// Builds the marker arrays and the area array before anything reads them.
		reset();
	}

	public CharacterManager() {
		idleTicks = 0;
	}

	/** Clears the turn and the marker state; the player arrays are kept. */
	public static void reset() {
		turnIndex = 0;
		arrowBounce = 0;
		bounceTick = 0;
		bounceOffset = 0;
		// New arrays on every reset, so the minimap lists start all zero.
		visibleIndex = new int[maxPlayers];
		visibleX = new int[maxPlayers];
		visibleY = new int[maxPlayers];
		if (areaPlayers == null) {
			areaPlayers = new Player[maxPlayers];
		}
	}

	private static Player at(Player[] list, int index) {
		// A missing list or an out-of-range index gives null instead of an exception, so callers
		// can pass slots from the server unchecked, negative ones included.
		if (list == null || index < 0 || index >= list.length) {
			return null;
		}
		return list[index];
	}

	/** The battle player whose turn it is, or null. */
	public static Player getCurrentPlayer() {
		return at(players, turnIndex);
	}

	/** The local battle player, or null. */
	public static Player getMyPlayer() {
		return at(players, TrainingScreen.myIndex);
	}

	/** The local player on the area map, or null. */
	public static Player getMainPlayer() {
		return at(areaPlayers, MapScreen.selectIndex);
	}

	/** The area-map player in the given area slot, or null. */
	public static Player getAreaPlayer(int slot) {
		return at(areaPlayers, slot);
	}

	public static boolean isMyTurn() {
		// The slot must match and also hold a player.
		return turnIndex == TrainingScreen.myIndex && getMyPlayer() != null;
	}

	/** True when the player whose turn it was is gone, so there is no one to follow. */
	public static boolean isGameOver() {
		return getCurrentPlayer() == null;
	}

	/** True when another player is on the area map with the local one. */
	public static boolean isChatEnabled() {
		Player me = getMainPlayer();
		// If the local player is null, any area player counts.
		for (int i = 0; areaPlayers != null && i < areaPlayers.length; i++) {
			if (areaPlayers[i] != null && areaPlayers[i] != me) {
				return true;
			}
		}
		return false;
	}

	/** The battle player in the given slot (Player.ownerId), or null. */
	public static Player findPlayer(int index) {
		for (int i = 0; players != null && i < players.length; i++) {
			// Matches on ownerId rather than array index. loadPlayers makes the two equal for the
			// slots it sets up.
			if (players[i] != null && players[i].ownerId == index) {
				return players[i];
			}
		}
		return null;
	}

	/** The battle player with the given user id, or null. */
	public static Player findById(int id) {
		int index = indexOf(id);
		// indexOf returns an index only when players is non-null, so this cannot throw.
		return index == -1 ? null : players[index];
	}

	/** The slot of the battle player with the given user id, or -1. */
	public static int indexOf(int id) {
		for (int i = 0; players != null && i < players.length; i++) {
			if (players[i] != null && players[i].userId == id) {
				return i;
			}
		}
		return -1;
	}

	/** The name of the battle player with the given user id, or "". */
	public static String getName(int id) {
		Player player = findById(id);
		if (player == null || player.playerName == null) {
			return "";
		}
		return player.playerName;
	}

	/** The area-map player with the given user id, or null. */
	public static Player findByUserId(int id) {
		int index = indexOfUser(id);
		return index == -1 ? null : areaPlayers[index];
	}

	/** The area slot of the player with the given user id, or -1. */
	public static int indexOfUser(int id) {
		for (int i = 0; areaPlayers != null && i < areaPlayers.length; i++) {
			if (areaPlayers[i] != null && areaPlayers[i].userId == id) {
				return i;
			}
		}
		return -1;
	}

	private static void walkTo(Player player, int x, int y) {
		if (player == null) {
			return;
		}
		player.syncX = x;
		player.syncY = y;
		player.waitTicks = 0;
		player.walkingToTarget = true;
		// Facing changes only when x differs: 2 when walking left, 0 when walking right. A move in
		// y alone keeps it.
		if (x != player.posX) {
			player.facing = x < player.posX ? 2 : 0;
		}
		player.state = 1;
	}

	/** A battle player walks to (x, y), as the server reported. */
	public static void moveTo(int index, short x, short y) {
		walkTo(at(players, index), x, y);
	}

	/**
	 * An area-map player walks to (x, y), as the server reported: PacketHandler has set its aim
	 * target, and Player.updateOnMap walks an auto-controlled player there.
	 */
	public static void areaMove(byte slot, short x, short y) {
		Player player = at(areaPlayers, slot);
		walkTo(player, x, y);
		if (player != null) {
			// Checked after walkTo, so an unknown slot changes nothing.
			player.autoControl = true;
		}
	}

	/** A battle player is set down at (x, y) with no walk. */
	public static void goMove(byte index, short x, short y) {
		Player player = at(players, index);
		if (player != null) {
			player.place(x, y);
		}
	}

	/** A flying battle player heads for (x, y) in a straight line. */
	public static void fly(byte index, short x, short y) {
		Player player = at(players, index);
		if (player == null) {
			return;
		}
		// The route starts at the current position, so the flight goes from here straight to (x,
		// y).
		player.routeStartX = player.posX;
		player.routeStartY = player.posY;
		player.routeX = x;
		player.routeY = y;
		player.routing = true;
	}

	/** The local player reports where it landed. */
	public static void sendHit(byte owner, short x, short y) {
		// Only the local player's own landing is sent. Reports for other slots are ignored.
		if (owner == TrainingScreen.myIndex) {
			Network.getInstance().sendPosition(x, y);
		}
	}

	/** The local player reports that it was thrown out of the map at (x, y). */
	public static void sendFall(byte owner, short x, short y) {
		if (owner == TrainingScreen.myIndex) {
			Network.getInstance().sendPosition(x, y);
		}
	}

	/** Battle input goes to the local player, which checks the turn itself. */
	public static void handleInput() {
		Player me = getMyPlayer();
		if (me != null) {
			me.handleKeys();
		}
	}

	/** During the intro the drawn positions follow the real ones, so no one seems to walk in. */
	public static void prepareIntro() {
		for (int i = 0; players != null && i < players.length; i++) {
			if (players[i] != null) {
				players[i].smoothX = players[i].posX;
			}
		}
	}

	/** A drawn match: every player still standing stops where it is. */
	public static void onDraw() {
		for (int i = 0; players != null && i < players.length; i++) {
			// Players in state 5 are left as they are.
			if (players[i] != null && players[i].state != 5) {
				players[i].walkingToTarget = false;
				players[i].state = 0;
			}
		}
	}

	/** The players of the winning side (Player.flipped == firstTeamWon) that still stand celebrate. */
	public static void setWinner(boolean firstTeamWon) {
		for (int i = 0; players != null && i < players.length; i++) {
			if (players[i] != null && players[i].state != 5 && players[i].flipped == firstTeamWon) {
				players[i].celebrate();
			}
		}
	}

	/** Area-map tick: every player and the marker bobbing. */
	public static void updateAll() {
		for (int i = 0; areaPlayers != null && i < areaPlayers.length; i++) {
			if (areaPlayers[i] != null) {
				areaPlayers[i].updateOnMap();
			}
		}
		// Steps on every second game tick. From reset() the offset goes 1 to 5 and back to 1. At
		// bounceTick 10 the same step zeroes it and adds one, so later cycles run 1 to 6 and back
		// to 2.
		if (GameCanvas.gameTick % 2 == 0) {
			bounceTick++;
			if (bounceTick == 10) {
				bounceOffset = 0;
				bounceTick = 0;
			}
			if (bounceTick <= 5) {
				bounceOffset++;
			} else {
				bounceOffset--;
			}
		}
	}

	/** Draws every visible area-map player, the local one last so it stays on top. */
	public static void drawAll(Graphics g) {
		Player me = getMainPlayer();
		for (int i = 0; areaPlayers != null && i < areaPlayers.length; i++) {
			if (areaPlayers[i] != null && areaPlayers[i] != me && !areaPlayers[i].hidden) {
				areaPlayers[i].paintOnMap(g);
			}
		}
		if (me != null) {
			me.paintOnMap(g);
		}
	}

	/**
	 * Sets the battle players at their spawn points from the match start: x of -1 marks an empty
	 * slot. Players from slot 8 on are not part of the start message and are dropped.
	 */
	public final void loadPlayers(short[] xs, short[] ys, short[] maxHps, short[] hps, short[] energies) {
		idleTicks = 0;
		for (int i = 0; players != null && i < players.length; i++) {
			// Slots past the end of xs, or with x -1, are cleared. ys, maxHps, hps and energies
			// must be at least as long as xs.
			if (i >= xs.length || xs[i] == -1) {
				players[i] = null;
				continue;
			}
			Player player = players[i];
			// A slot with a spawn point but no Player object is skipped.
			if (player == null) {
				continue;
			}
			// Set to the slot so findPlayer(slot) finds this player.
			player.ownerId = (byte) i;
			// Even slots pass 0 and odd slots pass 2. Every slot except myIndex passes true.
			player.setup(xs[i], ys[i], i != TrainingScreen.myIndex, i % 2 == 0 ? 0 : 2, maxHps[i], energies[i]);
			player.hp = hps[i];
			player.targetHp = hps[i];
			// The power bar starts empty.
			player.energy = 0.0F;
		}
	}

	/** A new turn: who plays, the wind, and only that player may fire; the marker shows for 50 ticks. */
	public final void startTurn(byte turn, int windX, int windY) {
		turnIndex = turn;
		Player.sharedX = windX;
		Player.sharedY = windY;
		arrowBounce = 0;
		idleTicks = 50;
		for (int i = 0; players != null && i < players.length; i++) {
			if (players[i] != null) {
				// Everyone's autoAim is cleared first, so only the turn player has it afterwards.
				players[i].autoAim = false;
			}
		}
		Player current = getCurrentPlayer();
		if (current != null) {
			if (current.state == 4 || current.state == 3) {
				// its last shot is over, or the turn's end cut off its charge: it stands and may walk again
				current.resetState();
			}
			// a charge left from its last turn is dropped: the power bar starts empty
			current.chargeA = 0.0F;
			current.chargeB = 0.0F;
			current.inCharge = false;
			current.energy = 0.0F;
			current.autoAim = true;
			// The camera is moved only when it exists.
			if (TrainingScreen.camera != null) {
				TrainingScreen.camera.lockOnLand(turn);
			}
		}
	}

	/** While the turn marker shows, points at the turn player from the screen edge when it is out of view. */
	public final void paintHud(Graphics g) {
		Player current = getCurrentPlayer();
		if (idleTicks <= 0 || current == null || TrainingScreen.iconMenu == null) {
			return;
		}
		// The 10 px margin means a player within 10 px of either edge still gets the pointer.
		int left = Camera.camX + 10;
		int right = Camera.camX + GameCanvas.width - 10;
		if (current.posX >= left && current.posX <= right) {
			return;
		}
		int x = current.posX < left ? left : right;
		int y = current.posY - 40;
		// y is clamped to 20 px inside the top and bottom: camY 0 and height 320 keep it within
		// 20..300.
		if (y < Camera.camY + 20) {
			y = Camera.camY + 20;
		}
		if (y > Camera.camY + GameCanvas.height - 20) {
			y = Camera.camY + GameCanvas.height - 20;
		}
		g.drawImage(TrainingScreen.iconMenu, x, y, 3);
	}
}
