/*
 * Stand-in for the game server (the real server is not part of this project).
 * Board: one room board, its players (people and bots) and its battle: turns, wind, shots, damage.
 */
package stubserver;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Eight slots; slot i is on team i % 2, as the client assumes. Land pieces are solid rectangles
 * (the land images the server sends are filled), so shots are traced against those rectangles.
 */
final class Board {
	static final int SLOTS = 8;
	private static final double GRAVITY = 0.35, SPEED = 0.6, WIND = 0.002;

	/** A player on the board: a session, or a bot when s is null. */
	static final class Seat {
		Session s;
		int id, clanId = -1, exp, x, y, hp, maxHp, gun;
		String name;
		short[] look = new short[6];
		boolean ready, dead;
	}

	private final GameServer srv;
	private final Handler h;
	private final Data d;
	final String area;
	final int room, id, max, level, bots;
	int map, money;
	final String password;
	boolean temporary, started;
	/** A training board ("Luyện tập"): one person and a target that never shoots; no room screen. */
	boolean training;
	final Seat[] seats = new Seat[SLOTS];
	private int ownerId = -1, turn = -1, serial, windX, windY, playMap;
	private boolean shotPending, firstTurnPending;

	Board(GameServer srv, Handler h, String area, int room, int id, int map, int max, int money, int level,
			String password, int bots) {
		this.srv = srv;
		this.h = h;
		this.d = srv.data;
		this.area = area;
		this.room = room;
		this.id = id;
		this.map = map;
		this.max = Math.max(1, Math.min(SLOTS, max));
		this.money = money;
		this.level = level;
		this.password = password == null ? "" : password;
		this.bots = bots;
	}

	int count() {
		int n = 0;
		for (Seat p : seats)
			if (p != null)
				n++;
		return n;
	}

	private int humans() {
		int n = 0;
		for (Seat p : seats)
			if (p != null && p.s != null)
				n++;
		return n;
	}

	private void broadcast(Msg m) {
		for (Seat p : seats)
			if (p != null && p.s != null)
				p.s.send(m);
	}

	private int free() {
		for (int i = 0; i < max; i++)
			if (seats[i] == null)
				return i;
		return -1;
	}

	/** 8 [idx][int id][UTF name][short clan][int exp][6×short][byte avatar][int owner][byte slots][byte count][int clan or -1][byte point]. */
	private Msg seatMsg(int i) {
		Seat p = seats[i];
		Msg m = new Msg(8).b(i).i(p.id).u(p.name).s(p.clanId).i(p.exp);
		for (int k = 0; k < 6; k++)
			m.s(p.look[k]);
		return m.b(0).i(ownerId).b(max).b(count()).i(-1).b(0);
	}

	/**
	 * Seats the player and sends 76 [room][board][UTF name][level] (the client shows the room),
	 * 8 for every seat, 19 [short 0][int bet][level] and 75 [map], the room's map (its lands come
	 * with the match, see Handler 126); the others get 8 for the newcomer. An empty board takes
	 * its bots with the first player (they reach that player in the 8 list).
	 */
	void join(Session s) {
		int i = free();
		if (i < 0)
			return;
		Data.Account a = s.account;
		Seat p = new Seat();
		p.s = s;
		p.id = a.id;
		p.name = a.name;
		p.clanId = a.clanId;
		p.exp = a.exp;
		for (int k = 0; k < 6; k++)
			p.look[k] = a.look(d, k);
		p.gun = Math.max(0, p.look[5]);
		seats[i] = p;
		s.board = this;
		s.slot = i;
		if (humans() == 1)
			ownerId = a.id;
		Msg me = seatMsg(i);
		for (Seat o : seats)
			if (o != null && o.s != null && o.s != s)
				o.s.send(me);
		for (int b = 0; b < bots && free() >= 0 && humans() == 1 && countBots() < bots; b++)
			addBot();
		if (!training)
			s.send(new Msg(76).b(room).b(id).u(area).b(level));
		for (int k = 0; k < SLOTS; k++)
			if (seats[k] != null)
				s.send(seatMsg(k));
		if (training) {
			start();
			return;
		}
		s.send(new Msg(19).s(0).i(money).b(level));
		s.send(new Msg(75).b(map));
	}

	private boolean allReady() {
		for (Seat p : seats)
			if (p != null && p.s != null && p.id != ownerId && !p.ready)
				return false;
		return true;
	}

	private int countBots() {
		return count() - humans();
	}

	private void addBot() {
		int i = free();
		Seat p = new Seat();
		p.id = 900000 + room * 1000 + id * 10 + i;
		p.name = d.cfg("botName", "Bot") + " " + (i + 1);
		for (int k = 0; k < 6; k++)
			p.look[k] = -1;
		seats[i] = p;
	}

	/** Empties the seat; everyone (the leaver too) gets 14 [int id][int owner]. */
	void leave(Session s) {
		int i = s.slot;
		if (i < 0 || seats[i] == null || seats[i].s != s)
			return;
		Msg m = new Msg(14).i(seats[i].id);
		seats[i] = null;
		s.board = null;
		s.slot = -1;
		if (ownerId == s.account.id) {
			ownerId = -1;
			for (Seat p : seats)
				if (p != null && p.s != null && ownerId < 0)
					ownerId = p.id;
		}
		m.i(ownerId);
		s.send(m);
		broadcast(m);
		if (humans() == 0) {
			for (int k = 0; k < SLOTS; k++)
				seats[k] = null;
			started = false;
			serial++;
			h.dropBoard(this);
		} else if (started) {
			checkEnd();
		}
	}

	/** Room and battle requests from a seated player. */
	void request(Session s, int cmd, DataInputStream in, int len) throws IOException {
		Seat me = seats[s.slot];
		switch (cmd) {
		case 15:
			leave(s);
			break;
		case 16: { // [bool ready]: 16 [int id][bool]
			me.ready = in.readBoolean();
			broadcast(new Msg(16).i(me.id).z(me.ready));
			break;
		}
		case 19: { // [int bet], owner only: 19 [short 0][int bet][level]
			int bet = in.readInt();
			if (me.id == ownerId && !started) {
				money = Math.max(0, bet);
				broadcast(new Msg(19).s(0).i(money).b(level));
			}
			break;
		}
		case 11: { // [int map], owner only (the room's map list, MenuScreen 1092): kept for the next start; the
			// room gets 75 [map] (the map it shows; its lands come with the match, see Handler 126) and a
			// 45 text, which also ends the owner's wait
			int m = in.readInt();
			if (me.id == ownerId && !started && d.map(m) != null) {
				map = m;
				broadcast(new Msg(75).b(m));
				broadcast(new Msg(45).u(d.cfg("msgMap", "-") + " " + d.map(m).name));
			}
			break;
		}
		case 9: { // [UTF] chat: 9 [int sender][UTF] (the client puts the sender's name before it)
			broadcast(new Msg(9).i(me.id).u(in.readUTF()));
			break;
		}
		case 20: // start, by the owner (clients also send 20 once the bullet images are in): starts once,
			// when every other person is ready (bots are)
			if (!started && me.id == ownerId && !allReady())
				s.send(new Msg(45).u(d.cfg("msgNotReady", "-")));
			else if (!started && me.id == ownerId)
				start();
			break;
		case 21: case 53: { // [short x][short y] move: 21|53 [idx][x][y] to the others
			me.x = in.readShort();
			me.y = in.readShort();
			Msg m = new Msg(cmd).b(s.slot).s(me.x).s(me.y);
			for (Seat p : seats)
				if (p != null && p.s != null && p != me)
					p.s.send(m);
			break;
		}
		case 22: { // [byte bullet][short x][short y][short angle][byte force]([byte force2])[byte nShoot]
			int bullet = in.readByte();
			int x = in.readShort(), y = in.readShort(), angle = in.readShort(), force = in.readByte();
			if (!started || turn != s.slot || shotPending)
				return;
			me.x = x;
			me.y = y;
			shoot(s.slot, bullet, angle, force);
			break;
		}
		case 49: // skip the rest of my turn
			if (started && turn == s.slot && !shotPending)
				nextTurn();
			break;
		case 23: // shot animation over (or the match loaded): go on
			if (shotPending)
				afterShot();
			else if (firstTurnPending)
				nextTurn();
			break;
		default:
			break;
		}
	}

	/**
	 * 26 [idx] in battle: balô slot idx (100, the skill, is no slot). One of the slot's item is used
	 * up and all get 26 [byte player][byte effect][short 0], the effect being the item's in
	 * battleItems (config.txt, "item:effect:hp"); an item that heals sends 51 with the new hp.
	 */
	void useItem(Session s, int idx) {
		if (!started || s.slot < 0)
			return;
		Seat me = seats[s.slot];
		int effect = idx, heal = 0;
		if (idx < s.account.balo.size()) {
			int id = s.account.balo.get(idx).intValue();
			effect = -1;
			for (String e : d.cfg("battleItems", "").split(","))
				if (e.startsWith(id + ":")) {
					effect = Integer.parseInt(e.split(":")[1]);
					heal = Integer.parseInt(e.split(":")[2]);
				}
			if (effect < 0)
				return;
			h.useUp(s, id);
		}
		broadcast(new Msg(26).b(s.slot).b(effect).s(0));
		if (heal > 0) {
			me.hp = Math.min(me.maxHp, me.hp + heal);
			broadcast(new Msg(51).b(s.slot).s(me.hp).b(0).b(0));
		}
	}

	// ---- battle -------------------------------------------------------------------------------

	private Data.MapDef mapDef() {
		return d.map(playMap);
	}

	/** Top of the highest land rectangle under x, or -1. */
	private int groundAt(int x) {
		int best = -1;
		for (int[] l : mapDef().lands) {
			Data.Land land = d.land(l[0]);
			if (x >= l[1] && x < l[1] + land.width && (best < 0 || l[2] < best))
				best = l[2];
		}
		return best;
	}

	private boolean solid(double x, double y) {
		for (int[] l : mapDef().lands) {
			Data.Land land = d.land(l[0]);
			if (x >= l[1] && x < l[1] + land.width && y >= l[2] && y < l[2] + land.height)
				return true;
		}
		return false;
	}

	/**
	 * 75 [map] first: the client reads no map from 20, so 75 tells it the map actually played (a
	 * random board's too) and has it load that map afresh, terrain unbroken, and ask 126 for the
	 * land images. Then 20 [map][byte 0] and 8×{short x, or -1 for an empty seat; short y, short
	 * maxHp, (short hp if level 5), short steps the player may walk a turn} [byte turn seconds][byte nGun]{short gun}. The
	 * first turn follows after a pause for loading (or on the client's 23).
	 */
	private void start() {
		if (count() < 2) {
			broadcast(new Msg(45).u(d.cfg("msgNeedTwo", "-")));
			return;
		}
		started = true;
		playMap = map;
		if (map == 100 || d.map(map) == null)
			playMap = d.maps.get(srv.rnd.nextInt(d.maps.size())).id;
		Data.MapDef md = mapDef();
		int n = count(), k = 0;
		int hp = d.cfg("maxHp", 1000);
		List<Integer> guns = new ArrayList<Integer>();
		broadcast(new Msg(75).b(md.id));
		Msg m = new Msg(20).b(md.id).b(0);
		for (int i = 0; i < SLOTS; i++) {
			Seat p = seats[i];
			if (p == null) {
				m.s(-1);
				continue;
			}
			p.x = md.width * (2 * k++ + 1) / (2 * n);
			p.y = groundAt(p.x);
			if (p.y < 0 && md.lands.length > 0) {
				int[] l = md.lands[k % md.lands.length];
				p.x = l[1] + d.land(l[0]).width / 2;
				p.y = l[2];
			}
			p.hp = p.maxHp = hp;
			p.dead = false;
			m.s(p.x).s(p.y).s(p.maxHp);
			if (level == 5)
				m.s(p.hp);
			m.s(d.cfg("moveEnergy", 120));
			if (!guns.contains(p.gun))
				guns.add(p.gun);
		}
		m.b(d.cfg("turnTime", 30)).b(guns.size());
		for (Integer g : guns)
			m.s(g.intValue());
		broadcast(m);
		turn = -1;
		shotPending = false;
		firstTurnPending = true;
		final int mySerial = ++serial;
		// training has no one to wait for: its first turn comes before the tutorial's first words
		srv.later(training ? 500 : d.cfg("loadMs", 2500), new Runnable() {
			public void run() {
				if (serial == mySerial && firstTurnPending)
					nextTurn();
			}
		});
	}

	/**
	 * Next living seat after the current one: 25 [byte windX][byte windY], then 24 [turn][short
	 * windX][short windY][byte 0][byte seconds]. A bot fires after a pause; a person who does not
	 * fire in time loses the turn.
	 */
	private void nextTurn() {
		firstTurnPending = false;
		shotPending = false;
		int next = -1;
		for (int k = 1; k <= SLOTS && next < 0; k++) {
			int i = ((turn < 0 ? -1 : turn) + k + SLOTS) % SLOTS;
			if (seats[i] != null && !seats[i].dead && (!training || seats[i].s != null))
				next = i;
		}
		if (next < 0 || checkEnd())
			return;
		turn = next;
		windX = srv.rnd.nextInt(21) - 10;
		windY = srv.rnd.nextInt(11) - 5;
		int secs = d.cfg("turnTime", 30);
		broadcast(new Msg(25).b(windX).b(windY));
		broadcast(new Msg(24).b(turn).s(windX).s(windY).b(0).b(secs));
		final int mySerial = ++serial;
		final boolean bot = seats[turn].s == null;
		srv.later(bot ? d.cfg("botDelayMs", 1500) : (secs + 5) * 1000L, new Runnable() {
			public void run() {
				if (serial != mySerial || !started || shotPending)
					return;
				if (bot)
					botShoot();
				else
					nextTurn();
			}
		});
	}

	/** Aims at the nearest living enemy by trying angles and forces, with a little spread. */
	private void botShoot() {
		Seat me = seats[turn];
		Seat target = null;
		for (int i = 0; i < SLOTS; i++) {
			Seat p = seats[i];
			if (p != null && !p.dead && i % 2 != turn % 2
					&& (target == null || Math.abs(p.x - me.x) < Math.abs(target.x - me.x)))
				target = p;
		}
		if (target == null) {
			nextTurn();
			return;
		}
		int bestA = 45, bestF = 20;
		double best = Double.MAX_VALUE;
		boolean left = target.x < me.x;
		for (int a = 15; a <= 80; a += 5)
			for (int f = 5; f <= 30; f++) {
				int angle = left ? 180 - a : a;
				List<int[]> path = trace(turn, angle, f);
				int[] end = path.get(path.size() - 1);
				double dist = Math.hypot(end[0] - target.x, end[1] - target.y);
				if (dist < best) {
					best = dist;
					bestA = angle;
					bestF = f;
				}
			}
		int spread = d.cfg("botSpread", 1);
		bestF = Math.max(1, Math.min(30, bestF + srv.rnd.nextInt(2 * spread + 1) - spread));
		shoot(turn, 0, bestA, bestF);
	}

	/** Points of a shell from seat idx: degrees (0 = right, 90 = up), force 0..30. Ends at the hit. */
	private List<int[]> trace(int idx, int angle, int force) {
		Seat me = seats[idx];
		Data.MapDef md = mapDef();
		double rad = Math.toRadians(angle);
		double vx = Math.cos(rad) * force * SPEED, vy = -Math.sin(rad) * force * SPEED;
		double x = me.x, y = me.y - 20;
		List<int[]> pts = new ArrayList<int[]>();
		pts.add(new int[] { (int) x, (int) y });
		for (int t = 0; t < 600; t++) {
			vx += windX * WIND;
			vy += GRAVITY + windY * WIND;
			x += vx;
			y += vy;
			pts.add(new int[] { (int) Math.round(x), (int) Math.round(y) });
			if (solid(x, y) || x < -200 || x > md.width + 200 || y > md.height + 100)
				break;
			boolean hit = false;
			for (int i = 0; i < SLOTS && t > 5; i++) {
				Seat p = seats[i];
				if (p != null && !p.dead && Math.abs(x - p.x) <= 12 && y >= p.y - 28 && y <= p.y + 2)
					hit = true;
			}
			if (hit)
				break;
		}
		return pts;
	}

	/**
	 * 22 [type 0][critical 0][idx][bullet][short x][short y][short angle] (the shooter's place
	 * and aim, Player.startShoot)(extras the bullet type needs)[byte gun][byte 1]{[short nPoints]
	 * [short x][short y] then [byte dx][byte dy] per point}[byte 0]; then 51 [idx][ushort hp][byte 0][byte 0] for each seat hit (the
	 * client takes hp 0 as death; state 2 would be a revive and 3 removes the player).
	 */
	private void shoot(int idx, int bullet, int angle, int force) {
		Seat me = seats[idx];
		List<int[]> pts = trace(idx, angle, force);
		if (bullet == 49 && pts.size() < 2)
			pts.add(pts.get(0));
		Msg m = new Msg(22).b(0).b(0).b(idx).b(bullet).s(me.x).s(me.y).s(angle);
		if (bullet == 17 || bullet == 19)
			m.b(windX);
		if (bullet == 14 || bullet == 40)
			m.b(angle).b(force);
		if (bullet == 44 || bullet == 45 || bullet == 47)
			m.b(angle);
		m.b(me.gun).b(1).s(pts.size());
		for (int k = 0; k < pts.size(); k++) {
			int[] p = pts.get(k);
			if (k == 0) {
				m.s(p[0]).s(p[1]);
			} else if (k == pts.size() - 1 && bullet == 49) {
				m.s(p[0]).s(p[1]).b(20).b(20);
			} else {
				int[] q = pts.get(k - 1);
				m.b(clamp(p[0] - q[0])).b(clamp(p[1] - q[1]));
			}
		}
		if (bullet == 48)
			m.b(0);
		m.b(0);
		broadcast(m);
		int[] end = pts.get(pts.size() - 1);
		int radius = d.cfg("blastRadius", 40), damage = d.cfg("blastDamage", 300);
		for (int i = 0; i < SLOTS; i++) {
			Seat p = seats[i];
			if (p == null || p.dead)
				continue;
			double dist = Math.hypot(end[0] - p.x, end[1] - (p.y - 12));
			if (dist >= radius)
				continue;
			p.hp = Math.max(0, p.hp - (int) (damage * (radius - dist) / radius));
			p.dead = p.hp == 0;
			broadcast(new Msg(51).b(i).s(p.hp).b(0).b(0));
		}
		shotPending = true;
		final int mySerial = ++serial;
		srv.later(Math.min(15000, 2000 + 40L * pts.size()), new Runnable() {
			public void run() {
				if (serial == mySerial && shotPending)
					afterShot();
			}
		});
	}

	private static int clamp(int v) {
		return Math.max(-128, Math.min(127, v));
	}

	private void afterShot() {
		shotPending = false;
		if (!checkEnd())
			nextTurn();
	}

	/**
	 * Ends the match when at most one team stands: each person gets 50 [byte winning team][short
	 * exp][int xu][short cup][byte 0] (rewards only for the winners) and 105 with the new money,
	 * then a room's players 75 [its map].
	 */
	private boolean checkEnd() {
		if (!started)
			return true;
		boolean[] alive = new boolean[2];
		for (int i = 0; i < SLOTS; i++)
			if (seats[i] != null && !seats[i].dead)
				alive[i % 2] = true;
		if (alive[0] && alive[1])
			return false;
		int win = alive[0] ? 0 : alive[1] ? 1 : -1;
		started = false;
		serial++;
		for (int i = 0; i < SLOTS; i++) {
			Seat p = seats[i];
			if (p == null)
				continue;
			p.ready = false;
			p.dead = false;
			if (p.s == null)
				continue;
			boolean won = i % 2 == win;
			int exp = won ? d.cfg("winExp", 20) : d.cfg("loseExp", 5);
			int xu = won ? d.cfg("winXu", 100) + money : 0;
			int cup = won ? d.cfg("winCup", 1) : 0;
			Data.Account a = p.s.account;
			a.exp += exp;
			a.xu += xu;
			a.cup += cup;
			p.s.send(new Msg(50).b(win).s(exp).i(xu).s(cup).b(0));
			h.sendMoney(p.s);
		}
		if (!training) // the room's own map again (the match's 75 named the map played)
			broadcast(new Msg(75).b(map));
		return true;
	}
}
