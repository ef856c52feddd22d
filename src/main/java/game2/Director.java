package game2;

/**
 * The turn clock of a match. At each turn start the server writes the turn length in seconds to
 * value (PacketHandler 24); update takes it over into tick and counts tick down once a second.
 * Waiting for the server adds 2 seconds to tick (TrainingScreen.startWaiting). The clock stops
 * when the result is shown.
 */
public final class Director {
	/** Seconds left in the current turn. */
	public int tick;
	/** Turn length just sent by the server; -1 once update has taken it. */
	public int value;
	private boolean running;
	private long secondStart;

	public Director() {
		value = -1;
	}

	/**
	 * Starts the clock of a new match of the given mode. It also records the match type and the
	 * number of player slots, which the players read when they are loaded.
	 */
	public final void start(byte mode) {
		MatchInfo.mapType = mode;
		// 8 slots are assumed when the player array is not there yet.
		MatchInfo.playerCount = CharacterManager.players != null ? CharacterManager.players.length : 8;
		tick = 0;
		value = -1;
		running = true;
		secondStart = System.currentTimeMillis();
	}

	public final void update() {
		long now = System.currentTimeMillis();
		// Any value of 0 or more is a fresh turn; -1 means it has already been taken.
		if (value >= 0) {
			// a new turn: the clock runs again, though a charge or a shot stopped it
			tick = value;
			value = -1;
			secondStart = now;
			running = true;
			return;
		}
		if (!running) {
			return;
		}
		// A loop rather than an if, so a long frame still takes off every whole second that
		// passed; tick stops at 0.
		while (now - secondStart >= 1000) {
			secondStart += 1000;
			if (tick > 0) {
				tick--;
			}
		}
	}

	public final void stop() {
		running = false;
	}

	/** Gives up the rest of the local player's turn. */
	public final void skipTurn() {
		// Sends nothing unless the clock runs and it is the local player's turn.
		if (!running || !CharacterManager.isMyTurn()) {
			return;
		}
		Network.getInstance().sendRequestRefresh();
		tick = 0;
	}

	/** Seconds left, top centre of the screen below the wind gauge; red in the last 5 seconds. */
	public final void paint(Graphics g) {
		// At 0 the number is hidden, not drawn as 0.
		if (!running || tick <= 0) {
			return;
		}
		// Subtracting the translation keeps the number fixed on the screen while g is translated
		// to the map.
		int x = UiScreen.screenWidth / 2 - g.getTranslateX();
		int y = 32 - g.getTranslateY();
		FontSet font = tick <= 5 ? FontSet.redFont : FontSet.whiteFont;
		font.drawString(g, String.valueOf(tick), x, y, 2, FontSet.normalFont);
	}
}
