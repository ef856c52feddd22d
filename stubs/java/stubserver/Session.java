/*
 * Stand-in for the game server (the real server is not part of this project).
 * Session: one player's session and game-side state; it outlives a socket through -127 resume.
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/** A player's session: survives a socket change through -127; holds the game-side state. */
final class Session {
	final String id;
	Conn conn;
	Data.Account account;
	/** Non-control frames sent and received since the last resume, as the client counts them. */
	int sent, received, resyncAt = -1;
	final LinkedList<Msg> history = new LinkedList<Msg>();
	long detachedAt;
	boolean gone;
	// login
	boolean loginDone;
	int dataAsked;
	// lobby
	int lobbySlot = -1, lx, ly, lastNpc = -1;
	Session challenger;
	// room and battle
	Board board;
	int slot = -1;
	Board pendingJoin;
	// trade
	Session tradeWith;
	boolean tradeInvited, tradeLocked, tradeConfirmed;
	int tradeMoney;
	List<int[]> tradeItems = new ArrayList<int[]>(); // {bagIndex, amount}

	Session(String id) {
		this.id = id;
	}

	/** Sends now, or keeps the reply for a resume if the socket is gone. */
	void send(Msg m) {
		if (!Conn.isControl(m.cmd)) {
			sent++;
			history.addLast(m);
			if (history.size() > 200)
				history.removeFirst();
		}
		if (conn != null)
			conn.send(m);
	}

	/** -127 [2]: both sides start counting from zero again. */
	void resumeDone() {
		if (conn != null)
			conn.send(new Msg(-127).b(2));
		sent = 0;
		received = 0;
		resyncAt = -1;
		history.clear();
	}

	/** Logged in and not yet logged out. */
	boolean online() {
		return account != null && !gone;
	}
}
