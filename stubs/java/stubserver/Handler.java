/*
 * Stand-in for the game server (the real server is not part of this project).
 * Handler: answers the client's requests (login, data, lobby, menus) from the data tables.
 */
package stubserver;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Request bodies are the ones game2/Network.java writes; reply layouts are the ones
 * game2/PacketHandler.java reads. Room and battle requests go to {@link Board}.
 */
final class Handler {
	static final int LOBBY_SIZE = 8;

	private final GameServer srv;
	private final Data d;
	final Session[] lobby = new Session[LOBBY_SIZE];
	final List<Board> boards = new ArrayList<Board>();
	private int nextGuest = 1;

	Handler(GameServer srv) {
		this.srv = srv;
		this.d = srv.data;
		for (Data.BoardDef def : d.boards)
			boards.add(new Board(srv, this, def.area, def.room, def.board, def.map, def.max, def.money, def.level,
					def.password, def.bots));
	}

	void handle(Session s, int cmd, DataInputStream in, int len) throws IOException {
		if (s.account == null && cmd != 1 && cmd != -58 && cmd != -71 && cmd != 43 && cmd != -60 && cmd != -38
				&& cmd != -31 && cmd != -32 && cmd != -41 && cmd != 126 && cmd != -40)
			return; // nothing else makes sense before login
		switch (cmd) {
		case -58: guest(s, in.readUTF()); break;
		case 1: login(s, in.readUTF(), in.readUTF()); break;
		case -71: register(s, in.readUTF(), in.readUTF()); break;
		case 43: identity(s, in); break;
		case -38: s.send(new Msg(-38).b(d.cfg("mapVersion", 1)).bytes(d.blob("dataMap"))); dataAsked(s, 1); break;
		case -31:
			s.send(new Msg(-31).b(d.cfg("dataVersion", 1)).bytes(d.blob("dataImage")).bytes(d.blob("dataPart"))
					.bytes(d.blob("dataLevel")));
			dataAsked(s, 2);
			break;
		case -32: s.send(itemData()); dataAsked(s, 4); break;
		case -60: bigData(s); break;
		case -14: s.send(new Msg(-14).b(-1).b(0)); break;
		case -41: { int id = in.readShort(); s.send(new Msg(-41).s(id).bytes(d.png(16, 16, 0xFF808080))); break; }
		case -112: {
			int id = in.readShort();
			s.send(new Msg(-112).s(id).bytes(new byte[0]).bytes(d.png(16, 16, 0xFF808080)));
			break;
		}
		case 126: { // not in a room before its match: the client shows the battle once the lands are in
			if (s.board != null && !s.board.started)
				break;
			Data.Land l = d.land(in.readShort());
			byte[] png = d.png(l.width, l.height, 0xFF000000 | l.color);
			s.send(new Msg(126).s(l.id).s(png.length).raw(png));
			break;
		}
		case -40: {
			int gun = in.readShort();
			byte[] png = d.png(6, 6, 0xFF202020);
			s.send(new Msg(-40).s(gun).b(0).s(png.length).raw(png));
			break;
		}
		case -98: area(s, in.readByte(), in); break;
		case -126: playerInfo(s, in.readInt()); break;
		case 29: friends(s, in.readByte(), len > 1 ? in.readInt() : 0); break;
		case 5: mail(s, in.readInt(), in.readUTF()); break;
		case 119: chest(s); break;
		case 83: training(s); break;
		case -28: roomRequest(s, in.readByte(), in); break;
		case 8: join(s, find(in.readByte(), in.readByte()), in.readUTF()); break;
		case 26:
			if (len == 1) {
				if (s.board != null)
					s.board.useItem(s, in.readByte());
			} else {
				useItem(s, in.readByte(), in.readByte());
			}
			break;
		case 15: case 16: case 19: case 11: case 9: case 20: case 21: case 53: case 22: case 23: case 49:
			if (s.board != null)
				s.board.request(s, cmd, in, len);
			if (cmd == 15)
				enterLobby(s);
			break;
		case 103: shop(s); break;
		case -33: s.send(new Msg(-121)); break; // "Quân dụng": the client opens its inventory (PacketHandler -121)
		case -43: shopPage(s, in.readByte(), in.readByte()); break;
		case 72: buy(s, in.readByte(), in.readShort(), in.readByte()); break;
		case -44: itemAction(s, in.readByte(), in.readByte()); break;
		case -48: sell(s, in.readByte()); break;
		case -66: {
			short[] ids = new short[7];
			for (int i = 0; i < 7; i++)
				ids[i] = in.readShort();
			merge(s, ids);
			break;
		}
		case -46: stats(s, in.readByte(), len > 1 ? in.readByte() : -1); break;
		case -65: inlay(s, in, len); break;
		case -113: searchClans(s, in.readUTF()); break;
		case -106: clanMessage(s, in.readByte(), in); break;
		case -105: clanMembers(s, in.readInt()); break;
		case -103: clanAction(s, in.readByte(), in); break;
		case -110: clanRole(s, in.readInt(), in.readByte()); break;
		case -104: clanAnswer(s, in.readInt(), in.readByte()); break;
		case -118: clanShop(s, in.readByte()); break;
		case -109: // "Rời đội": a chief stays, else as a kick
			if (s.account.clanRole == 0)
				s.send(new Msg(45).u(d.cfg("msgChiefStays", "-")));
			else
				clanRole(s, s.account.id, -1);
			break;
		case -117: topClans(s); break;
		case -25: if (in.readByte() == 1) joinClan(s, in.readInt()); break;
		case -57: ranking(s); break;
		case 88: events(s, in.readByte(), len > 1 ? in.readByte() : -1); break;
		case -47: choose(s, in.readByte()); break;
		case -119: s.send(new Msg(-119).b(0)); break;
		case -62: s.send(new Msg(45).u(d.cfg("msgNoPayment", "-"))); break;
		case 58: // [byte provider] top-up by SMS: 63 [UTF question][UTF SMS text][UTF number], the client sends the SMS
			in.readByte();
			s.send(new Msg(63).u(d.cfg("smsText", "-")).u(d.cfg("smsBody", "-") + " " + s.account.id).u(d.cfg("smsNumber", "0")));
			break;
		default:
			break; // -102 heartbeat, 18 name, 114 version and the rest need no reply
		}
	}

	// ---- login -------------------------------------------------------------------------------

	/** -58 [UTF device][byte]: a guest account is made (or found) and named back as -58 [UTF user]. */
	private void guest(Session s, String name) {
		Data.Account a = name.length() > 0 ? d.accounts.get(name) : null;
		if (a == null || !a.guest) {
			a = newAccount("guest" + System.currentTimeMillis() % 100000 + "a" + nextGuest++, "");
			a.guest = true;
		}
		s.send(new Msg(-58).u(a.user));
	}

	private Data.Account newAccount(String user, String pass) {
		Data.Account a = new Data.Account();
		a.user = user;
		a.password = pass;
		a.name = user.length() > 12 ? user.substring(0, 12) : user;
		int id = 5000;
		for (Data.Account o : d.accounts.values())
			id = Math.max(id, o.id + 1);
		a.id = id;
		a.xu = d.cfg("startXu", 1000);
		a.luong = d.cfg("startLuong", 0);
		d.fillGear(a, d.cfg("startBody", ""), d.cfg("startBag", ""));
		d.accounts.put(user, a);
		return a;
	}

	/** -71 [UTF user][UTF pass]...: -71 [true], or [false][UTF reason]. */
	private void register(Session s, String user, String pass) {
		if (user.length() == 0 || d.accounts.containsKey(user)) {
			s.send(new Msg(-71).z(false).u(d.cfg("msgUserTaken", "-")));
			return;
		}
		newAccount(user, pass);
		s.send(new Msg(-71).z(true));
	}

	/**
	 * 1 [UTF user][UTF pass][UTF version][byte]: wrong user or password gets 4 [0][UTF reason].
	 * Otherwise -30 [vData][vItem][vMap] first; the rest of the login (finishLogin) waits until
	 * the client has asked for the three data sets, or 800 ms for a client whose data is current.
	 */
	private void login(final Session s, String user, String pass) {
		Data.Account a = d.accounts.get(user);
		if (a == null && pass.length() == 0 && user.startsWith("guest")) {
			// a guest named by an earlier run of this stand-in (accounts live in memory): made again
			a = newAccount(user, "");
			a.guest = true;
		}
		if (a == null || !a.password.equals(pass)) {
			s.send(new Msg(4).b(0).u(d.cfg(a == null ? "msgNoUser" : "msgBadPassword", "-")));
			return;
		}
		for (Session o : new ArrayList<Session>(srv.sessions.values()))
			if (o != s && o.account == a && o.online()) {
				logout(o);
				srv.sessions.remove(o.id);
				if (o.conn != null)
					o.conn.close();
			}
		s.account = a;
		s.gone = false;
		s.loginDone = false;
		s.dataAsked = 0;
		if (!a.identified && (',' + d.cfg("identityUsers", "") + ',').contains(',' + a.user + ',')) {
			s.send(new Msg(43).b(0)); // the identity form first; its 43 goes on with the login
			return;
		}
		sendVersions(s);
	}

	private void sendVersions(final Session s) {
		s.send(new Msg(-30).b(d.cfg("dataVersion", 1)).b(d.cfg("itemVersion", 1)).b(d.cfg("mapVersion", 1)));
		srv.later(800, new Runnable() {
			public void run() {
				finishLogin(s);
			}
		});
	}

	/** 43 with the nine fields of the identity form: saved (45 text), and a login that waited for it goes on. */
	private void identity(Session s, DataInputStream in) throws IOException {
		for (int i = 0; i < 9; i++)
			in.readUTF();
		s.send(new Msg(45).u(d.cfg("msgSaved", "OK")));
		if (s.account != null && !s.account.identified) {
			s.account.identified = true;
			sendVersions(s);
		}
	}

	/** -47 [UTF question][byte n]{UTF option}: a choice the client answers with -47 [byte option]. */
	private Msg ask() {
		String[] options = d.cfg("askOptions", "").split(",");
		Msg m = new Msg(-47).u(d.cfg("askText", "-")).b(options.length);
		for (String o : options)
			m.u(o.split("=")[0].trim());
		return m;
	}

	/** -47 [byte option]: the chosen option of askOptions ("label=xu:n" or "label=luong:n") pays, and says so (45). */
	private void choose(Session s, int option) {
		String[] options = d.cfg("askOptions", "").split(",");
		if (option < 0 || option >= options.length || !options[option].contains("="))
			return;
		String[] pay = options[option].split("=")[1].trim().split(":");
		if (pay[0].equals("xu"))
			s.account.xu += Data.parseInt(pay[1], 0);
		else if (pay[0].equals("luong"))
			s.account.luong += Data.parseInt(pay[1], 0);
		sendMoney(s);
		s.send(new Msg(45).u(d.cfg("msgReward", "-") + " " + options[option].split("=")[0].trim()));
	}

	private void dataAsked(Session s, int bit) {
		s.dataAsked |= bit;
		if (s.dataAsked == 7 && s.account != null)
			finishLogin(s);
	}

	/**
	 * 92 unbreakable lands (MapManager.specialLands, needed before any map loads), -34 body, -35
	 * bag, -36 box, -42 balô, -108 clan, -62 notice, 3 login OK, 121 notice, then the lobby.
	 */
	private void finishLogin(Session s) {
		if (s.loginDone || s.account == null || s.gone)
			return;
		s.loginDone = true;
		Data.Account a = s.account;
		List<Integer> special = d.specialLands();
		Msg lands = new Msg(92).s(special.size());
		for (Integer id : special)
			lands.s(id.intValue());
		s.send(lands);
		sendBody(s);
		sendBag(s);
		sendBox(s);
		sendBalo(s);
		myClan(s); // the client has no request for it: its clan menu needs the tabs -108 sets
		// -62 [UTF notice][UTF link][UTF top-up text][UTF link]: the notice (shown on the map unless
		// empty); it also turns on the captain's top-up entries
		s.send(new Msg(-62).u(d.cfg("notice", "")).u("").u(d.cfg("chargeText", "")).u(""));
		s.send(new Msg(3).i(a.id).u(a.name).i(a.xu).i(a.luong).i(a.exp).i(a.cup).s(a.clanId).i(0).i(0).i(0).b(1)
				.b(d.cfg("bagSlots", 20)).b(d.cfg("boxSlots", 10)));
		if (d.cfg("welcome", "").length() > 0)
			s.send(new Msg(121).u("").u(d.cfg("welcome", "")));
		enterLobby(s);
	}

	/**
	 * -60, the "Big" resource download: [0][byte version][UTF link]; then [1][byte version][short
	 * parts] and each part as [2][UTF record name][int length][bytes]. The client keeps the parts
	 * only while its download runs (it starts one when its stored "vcBig" differs), saves each
	 * under its name and, after the last, stores the version and loads the "/Big0.png".. sheets.
	 * The one part here is a blank sheet: the image table (dataImage) places no image on it.
	 */
	private void bigData(Session s) {
		int version = d.cfg("bigVersion", 1);
		s.send(new Msg(-60).b(0).b(version).u(d.cfg("bigUrl", "")));
		byte[] sheet = d.png(16, 16, 0);
		s.send(new Msg(-60).b(1).b(version).s(1));
		s.send(new Msg(-60).b(2).u("/Big0.png").i(sheet.length).raw(sheet));
	}

	/** Leaves lobby, trade and board; the session can no longer act. */
	void logout(Session s) {
		if (s.board != null)
			s.board.leave(s);
		leaveLobby(s);
		cancelTrade(s);
		s.gone = true;
	}

	/** -32 [vItem][byte nType]{UTF name, byte}[short n]{byte type, byte gender, UTF name, UTF desc, byte level, byte grade, short icon, short part}. */
	private Msg itemData() {
		Msg m = new Msg(-32).b(d.cfg("itemVersion", 1)).b(d.itemTypes.size());
		for (Data.ItemType t : d.itemTypes)
			m.u(t.name).b(t.flag);
		m.s(d.items.size());
		for (Data.Item it : d.items)
			m.b(it.type).b(it.gender).u(it.name).u(it.description).b(it.level).b(it.grade).s(it.icon).s(it.part);
		return m;
	}

	// ---- items --------------------------------------------------------------------------------

	/** The item type the client treats as gems (MenuScreen: inlay, merge). */
	static final int GEM = 12;

	private void item(Msg m, int id, int amount) {
		item(m, new int[] { id, amount });
	}

	/**
	 * One item as -34/-35/-36/-42 read it: [short id] and, unless -1, [byte amount][byte
	 * upgrade][UTF info][UTF expire][byte n]{byte option, ushort value}. A wearable has option 17
	 * (its sockets) and an option 16 (gem item id) for each gem set in it: e[2].. of a bag entry.
	 */
	private void item(Msg m, int[] e) {
		Data.Item it = d.item(e[0]);
		if (it == null) {
			m.s(-1);
			return;
		}
		m.s(e[0]).b(e[1]).b(0).u(it.description).u("");
		if (d.slotOf(e[0]) < 0) {
			m.b(0);
			return;
		}
		m.b(e.length - 1).b(17).s(d.cfg("sockets", 2));
		for (int i = 2; i < e.length; i++)
			m.b(16).s(e[i]);
	}

	void sendBody(Session s) {
		Msg m = new Msg(-34).b(0).b(s.account.body.length);
		for (int i = 0; i < s.account.body.length; i++)
			item(m, s.account.body[i], 1);
		s.send(m);
	}

	/** The client keeps the bag in an array of 20 (PacketHandler -35), so no more than 20 go out. */
	void sendBag(Session s) {
		List<int[]> bag = s.account.bag;
		int n = Math.min(bag.size(), Math.min(20, d.cfg("bagSlots", 20)));
		Msg m = new Msg(-35).b(0).b(n);
		for (int i = 0; i < n; i++)
			item(m, bag.get(i));
		s.send(m);
	}

	private void sendBox(Session s) {
		List<int[]> box = s.account.box;
		Msg m = new Msg(-36).b(0).b(box.size());
		for (int[] e : box)
			item(m, e[0], e[1]);
		s.send(m);
	}

	void sendMoney(Session s) {
		Data.Account a = s.account;
		s.send(new Msg(105).i(a.xu).i(a.luong).b(d.cfg("bagSlots", 20)).b(d.cfg("boxSlots", 10)));
	}

	/** -90 [int id][short head, leg, body, hat, wing, gun][byte avatar]: the new look. */
	private void sendLook(Session s) {
		Msg m = new Msg(-90).i(s.account.id);
		for (int i = 0; i < 6; i++)
			m.s(s.account.look(d, i));
		s.send(m.b(0));
	}

	private static void addTo(List<int[]> list, int id, int amount) {
		for (int[] e : list)
			if (e[0] == id) {
				e[1] = Math.min(127, e[1] + amount);
				return;
			}
		list.add(new int[] { id, amount });
	}

	/**
	 * -44 [op][idx], the ops of the client's item menus (MenuScreen 1050-1056): 0 box item idx to
	 * the bag ("Lấy ra"), 1 bag item idx to the box ("Cất vào rương"), 4 wear bag item idx
	 * ("Trang bị"), 5 take off body slot idx ("Tháo ra"), 6 put bag item idx in the balô ("Cất
	 * vào balô"), 7 drop balô entry idx ("Xóa"). Replies with all the lists.
	 */
	private void itemAction(Session s, int op, int idx) {
		Data.Account a = s.account;
		if (op == 4 && idx >= 0 && idx < a.bag.size()) {
			int id = a.bag.get(idx)[0];
			int slot = d.slotOf(id);
			if (slot >= 0 && slot < a.body.length) {
				if (a.body[slot] >= 0)
					addTo(a.bag, a.body[slot], 1);
				a.body[slot] = id;
				take(a.bag, idx, 1);
			}
		} else if (op == 5 && idx >= 0 && idx < a.body.length && a.body[idx] >= 0) {
			addTo(a.bag, a.body[idx], 1);
			a.body[idx] = -1;
		} else if (op == 1 && idx >= 0 && idx < a.bag.size()) {
			int[] e = a.bag.remove(idx);
			addTo(a.box, e[0], e[1]);
		} else if (op == 0 && idx >= 0 && idx < a.box.size()) {
			int[] e = a.box.remove(idx);
			addTo(a.bag, e[0], e[1]);
		} else if (op == 6 && idx >= 0 && idx < a.bag.size()) {
			Integer id = Integer.valueOf(a.bag.get(idx)[0]);
			if (!a.balo.contains(id) && a.balo.size() < d.cfg("baloSlots", 4))
				a.balo.add(id);
		} else if (op == 7 && idx >= 0 && idx < a.balo.size()) {
			a.balo.remove(idx);
		}
		sendBody(s);
		sendBag(s);
		sendBox(s);
		sendBalo(s);
		sendLook(s);
	}

	/**
	 * -42 [0][ubyte slots]{item, byte bag slot} (short -1 for an empty slot): the balô, the bag
	 * items taken into battle; an entry whose item has left the bag is dropped.
	 */
	void sendBalo(Session s) {
		Data.Account a = s.account;
		List<int[]> entries = new ArrayList<int[]>();
		for (int i = 0; i < a.balo.size(); i++) {
			int slot = -1;
			for (int j = 0; j < a.bag.size() && slot < 0; j++)
				if (a.bag.get(j)[0] == a.balo.get(i).intValue())
					slot = j;
			if (slot < 0)
				a.balo.remove(i--);
			else
				entries.add(new int[] { a.bag.get(slot)[0], a.bag.get(slot)[1], slot });
		}
		int n = d.cfg("baloSlots", 4);
		Msg m = new Msg(-42).b(0).b(n);
		for (int[] e : entries) {
			item(m, e[0], e[1]);
			m.b(e[2]);
		}
		for (int i = entries.size(); i < n; i++)
			m.s(-1);
		s.send(m);
	}

	/** One of bag item id is used up in battle: the bag and the balô go out again. */
	void useUp(Session s, int id) {
		List<int[]> bag = s.account.bag;
		for (int j = 0; j < bag.size(); j++)
			if (bag.get(j)[0] == id) {
				take(bag, j, 1);
				break;
			}
		sendBag(s);
		sendBalo(s);
	}

	private static void take(List<int[]> list, int idx, int amount) {
		int[] e = list.get(idx);
		e[1] -= amount;
		if (e[1] <= 0)
			list.remove(idx);
	}

	/** 26 [idx][1]: use one of bag item idx; 26 [idx][0]: body slot idx (taken off). */
	private void useItem(Session s, int idx, int where) {
		Data.Account a = s.account;
		if (where == 1 && idx >= 0 && idx < a.bag.size()) {
			take(a.bag, idx, 1);
			sendBag(s);
		} else if (where == 0) {
			itemAction(s, 5, idx);
		}
	}

	/** -48 [idx]: sells bag item idx for half its shop price in xu. */
	private void sell(Session s, int idx) {
		Data.Account a = s.account;
		if (idx < 0 || idx >= a.bag.size())
			return;
		int[] price = price(a.bag.get(idx)[0]);
		a.xu += price == null ? d.cfg("sellXu", 10) : price[1] / 2;
		take(a.bag, idx, 1);
		sendBag(s);
		sendMoney(s);
	}

	/**
	 * -66 7×[short itemId or -1], "Nhập ngọc": five of the first gem listed become one gem of the
	 * next kind (gemMerge in config.txt); each other item listed (a charm) is used up once.
	 * Answer -66 [1] and the bag; without five such gems only a 45 text.
	 */
	private void merge(Session s, short[] ids) {
		List<int[]> bag = s.account.bag;
		int gem = -1;
		for (short id : ids)
			if (gem < 0 && d.item(id) != null && d.item(id).type == GEM)
				gem = id;
		int into = -1;
		for (String pair : d.cfg("gemMerge", "").split(","))
			if (pair.trim().startsWith(gem + ":"))
				into = Data.parseInt(pair.trim().substring(pair.trim().indexOf(':') + 1), -1);
		int at = indexOf(bag, gem);
		if (into < 0 || d.item(into) == null || at < 0 || bag.get(at)[1] < 5) {
			s.send(new Msg(45).u(d.cfg("msgNeedGems", "-")));
			return;
		}
		take(bag, at, 5);
		for (short id : ids)
			if (id != gem && indexOf(bag, id) >= 0)
				take(bag, indexOf(bag, id), 1);
		addTo(bag, into, 1);
		s.send(new Msg(-66).b(1));
		sendBag(s);
	}

	private static int indexOf(List<int[]> list, int id) {
		for (int i = 0; i < list.size(); i++)
			if (list.get(i)[0] == id)
				return i;
		return -1;
	}

	/**
	 * -65 [host bag slot]([gem bag slot]...), "Đính ngọc": the gems go into the free sockets of the
	 * host (a wearable; its bag entry keeps them after the id and amount). Answer: the bag, or a 45
	 * text when the host has no room or a slot is no gem.
	 */
	private void inlay(Session s, DataInputStream in, int len) throws IOException {
		List<int[]> bag = s.account.bag;
		int host = in.readByte();
		List<int[]> gems = new ArrayList<int[]>();
		boolean ok = host >= 0 && host < bag.size() && d.slotOf(bag.get(host)[0]) >= 0;
		for (int i = 1; i < len; i++) {
			int g = in.readByte();
			ok &= g >= 0 && g < bag.size() && g != host && d.item(bag.get(g)[0]).type == GEM;
			if (ok)
				gems.add(bag.get(g));
		}
		if (!ok || gems.isEmpty() || bag.get(host).length - 2 + gems.size() > d.cfg("sockets", 2)) {
			s.send(new Msg(45).u(d.cfg("msgNoSocket", "-")));
			sendBag(s);
			return;
		}
		int[] h = bag.get(host), set = new int[h.length + gems.size()];
		System.arraycopy(h, 0, set, 0, h.length);
		for (int k = 0; k < gems.size(); k++)
			set[h.length + k] = gems.get(k)[0];
		bag.set(host, set);
		for (int[] g : gems)
			take(bag, bag.indexOf(g), 1);
		sendBag(s);
	}

	/**
	 * -46 [0]: show; -46 [1][stat]: spend a point. Reply -46 [0][short free][6×byte step][6×short
	 * value]: the client adds the step to a stat's value for each point it spends (MenuScreen 1063).
	 */
	private void stats(Session s, int action, int stat) {
		Data.Account a = s.account;
		if (action == 1 && stat >= 0 && stat < 6 && a.freePoints > 0) {
			a.freePoints--;
			a.statLevels[stat]++;
		}
		int step = d.cfg("statStep", 10);
		Msg m = new Msg(-46).b(0).s(a.freePoints);
		for (int i = 0; i < 6; i++)
			m.b(step);
		for (int i = 0; i < 6; i++)
			m.s(100 + step * a.statLevels[i]);
		s.send(m);
	}

	// ---- shop ---------------------------------------------------------------------------------

	private int pageSize() {
		return Math.max(1, d.cfg("shopPage", 10));
	}

	private int pages(Data.ShopTab t) {
		return Math.max(1, (t.items.size() + pageSize() - 1) / pageSize());
	}

	/**
	 * 103: [byte mode][ubyte nTab]{byte type, UTF name, byte pages, ubyte n{short id, int xu, int
	 * luong, byte 0}}, first page of each tab. Mode 1 lets the client buy 1, 10 or 50 of an item
	 * with one price (MenuScreen 1020-1022), mode 0 one at a time.
	 */
	private void shop(Session s) {
		Msg m = new Msg(103).b(d.cfg("shopMode", 1)).b(d.shop.size());
		for (Data.ShopTab t : d.shop) {
			m.b(t.type).u(t.name).b(pages(t));
			int n = Math.min(pageSize(), t.items.size());
			m.b(n);
			for (int i = 0; i < n; i++) {
				int[] e = t.items.get(i);
				m.s(e[0]).i(e[1]).i(e[2]).b(0);
			}
		}
		s.send(m);
	}

	/** -43 [tab][page]: [byte tab][byte page][byte pages][ubyte n]{short id, int xu, int luong, byte 0}. */
	private void shopPage(Session s, int type, int page) {
		Data.ShopTab tab = null;
		for (Data.ShopTab t : d.shop)
			if (t.type == type)
				tab = t;
		if (tab == null)
			return;
		page = Math.max(0, Math.min(page, pages(tab) - 1));
		int from = page * pageSize();
		int n = Math.max(0, Math.min(pageSize(), tab.items.size() - from));
		Msg m = new Msg(-43).b(tab.type).b(page).b(pages(tab)).b(n);
		for (int i = 0; i < n; i++) {
			int[] e = tab.items.get(from + i);
			m.s(e[0]).i(e[1]).i(e[2]).b(0);
		}
		s.send(m);
	}

	/** {itemId, xu, luong} from the shop or the clan shop. */
	private int[] price(int id) {
		for (Data.ShopTab t : d.shop)
			for (int[] e : t.items)
				if (e[0] == id)
					return e;
		for (int[] e : d.clanShop)
			if (e[0] == id)
				return e;
		return null;
	}

	/** 72 [0 xu|1 luong][short id][byte qty]: 72 [byte 0][int xu][int luong], 105 and the bag; 45 text if not sold or too dear. */
	private void buy(Session s, int currency, int id, int qty) {
		Data.Account a = s.account;
		int[] p = price(id);
		qty = Math.max(1, qty);
		int cost = p == null ? -1 : (currency == 0 ? p[1] : p[2]) * qty;
		if (cost < 0 || (currency == 0 ? a.xu : a.luong) < cost) {
			s.send(new Msg(45).u(d.cfg(p == null ? "msgNotSold" : "msgNoMoney", "-")));
			return;
		}
		if (currency == 0)
			a.xu -= cost;
		else
			a.luong -= cost;
		addTo(a.bag, id, qty);
		s.send(new Msg(72).b(0).i(a.xu).i(a.luong));
		sendMoney(s);
		sendBag(s);
	}

	/**
	 * 119 is sent when a cell of the chest grid is picked: [1] then 9×{short id, byte qty, byte 0};
	 * the client swaps slot 0 (the prize, which goes to the bag) into the picked cell. A refusal is
	 * a 45 text: 119 [0] would open the chest grid again (MapScreen.show3).
	 */
	private void chest(Session s) {
		Data.Account a = s.account;
		int cost = d.cfg("chestLuong", 0);
		if (a.luong < cost || d.items.isEmpty()) {
			s.send(new Msg(45).u(d.cfg("msgNoMoney", "-")));
			return;
		}
		a.luong -= cost;
		Msg m = new Msg(119).b(1);
		for (int i = 0; i < 9; i++) {
			int id = srv.rnd.nextInt(d.items.size());
			if (i == 0)
				addTo(a.bag, id, 1);
			m.s(id).b(1).b(0);
		}
		s.send(m);
		sendBag(s);
		sendMoney(s);
	}

	// ---- lobby --------------------------------------------------------------------------------

	/** -98/0 for one lobby player: the layout PacketHandler case -98/0 reads. */
	private Msg lobbyPlayer(Session p) {
		Data.Account a = p.account;
		Msg m = new Msg(-98).b(0).b(p.lobbySlot).i(a.id).u(a.name).s(a.clanId).i(a.exp);
		for (int i = 0; i < 6; i++)
			m.s(a.look(d, i));
		m.b(0).b(p.board != null ? 1 : 0).b(d.cfg("channel", 1));
		Data.Clan c = clan(a.clanId);
		if (c == null)
			m.i(-1);
		else
			m.i(c.id).s(c.icon);
		return m.b(0).s(p.lx).s(p.ly);
	}

	/** Sends the lobby: me first (the client opens the map on it), the others, then the NPCs. */
	void enterLobby(Session s) {
		if (s.lobbySlot < 0) {
			for (int i = 0; i < lobby.length && s.lobbySlot < 0; i++)
				if (lobby[i] == null) {
					lobby[i] = s;
					s.lobbySlot = i;
				}
			if (s.lobbySlot < 0) {
				s.send(new Msg(45).u(d.cfg("msgLobbyFull", "-")));
				return;
			}
			s.lx = d.cfg("spawnX", 200) + 30 * s.lobbySlot;
			s.ly = d.cfg("spawnY", 100);
			Msg me = lobbyPlayer(s);
			for (Session o : lobby)
				if (o != null && o != s)
					o.send(me);
		}
		s.send(lobbyPlayer(s));
		for (Session o : lobby)
			if (o != null && o != s)
				s.send(lobbyPlayer(o));
		Msg npcs = new Msg(-98).b(10).b(d.npcs.size());
		for (Data.Npc n : d.npcs)
			npcs.b(0).s(n.x).s(n.y).b(n.template).s(n.avatar).s(n.v2).s(n.v3).s(n.v4);
		s.send(npcs);
	}

	/** Everyone in the lobby, the leaver too (the client clears its map on its own slot), gets -98 [1][slot]. */
	private void leaveLobby(Session s) {
		if (s.lobbySlot < 0)
			return;
		Msg m = new Msg(-98).b(1).b(s.lobbySlot);
		s.send(m);
		lobby[s.lobbySlot] = null;
		s.lobbySlot = -1;
		for (Session o : lobby)
			if (o != null)
				o.send(m);
	}

	private Session lobbyAt(int slot) {
		return slot >= 0 && slot < lobby.length ? lobby[slot] : null;
	}

	Session byId(int id) {
		for (Session o : srv.sessions.values())
			if (o.online() && o.account.id == id)
				return o;
		return null;
	}

	/** -98 sub-commands from the lobby map. */
	private void area(Session s, int sub, DataInputStream in) throws IOException {
		switch (sub) {
		case 0: // enter
			enterLobby(s);
			break;
		case 2: { // [short x][short y] walk: echoed to the others as [2][slot][x][y]
			s.lx = in.readShort();
			s.ly = in.readShort();
			if (s.lobbySlot < 0)
				return;
			Msg m = new Msg(-98).b(2).b(s.lobbySlot).s(s.lx).s(s.ly);
			for (Session o : lobby)
				if (o != null && o != s)
					o.send(m);
			break;
		}
		case 3: { // [UTF] chat: [3][slot][UTF] to everyone on the map
			String text = in.readUTF();
			if (s.lobbySlot < 0)
				return;
			Msg m = new Msg(-98).b(3).b(s.lobbySlot).u(text);
			for (Session o : lobby)
				if (o != null)
					o.send(m);
			break;
		}
		case 4: { // [slot] challenge: the target gets [4][my slot]
			Session t = lobbyAt(in.readByte());
			if (t != null && t != s && s.lobbySlot >= 0) {
				t.challenger = s;
				t.send(new Msg(-98).b(4).b(s.lobbySlot));
			}
			break;
		}
		case 5: { // accept the challenge: both go to a new two-player board
			Session c = s.challenger;
			s.challenger = null;
			if (c == null || !c.online() || c.lobbySlot < 0)
				return;
			Board b = newBoard(0, 2, 0);
			join(c, b, "");
			join(s, b, "");
			break;
		}
		case 7: { // rewards: [7][byte n]{byte id, byte type, byte count, byte chance}
			String[] r = d.cfg("rewards", "").split(",");
			List<int[]> list = new ArrayList<int[]>();
			for (String e : r) {
				String[] p = e.trim().split(":");
				if (p.length == 4)
					list.add(new int[] { Data.parseInt(p[0], 0), Data.parseInt(p[1], 0), Data.parseInt(p[2], 0), Data.parseInt(p[3], 0) });
			}
			Msg m = new Msg(-98).b(7).b(list.size());
			for (int[] e : list)
				m.b(e[0]).b(e[1]).b(e[2]).b(e[3]);
			s.send(m);
			break;
		}
		case 9:
			trade(s, in.readByte(), in);
			break;
		case 16: // "Sửa tất cả": costs repairLuong, said with a 45 text
			if (s.account.luong < d.cfg("repairLuong", 1)) {
				s.send(new Msg(45).u(d.cfg("msgNoMoney", "-")));
				return;
			}
			s.account.luong -= d.cfg("repairLuong", 1);
			sendMoney(s);
			s.send(new Msg(45).u(d.cfg("msgRepaired", "-")));
			break;
		case 11: { // [short npc]: [12][byte npc][UTF text][byte n]{UTF option}
			int id = in.readShort();
			if (id < 0 || id >= d.npcs.size())
				return;
			Data.Npc n = d.npcs.get(id);
			s.lastNpc = id;
			Msg m = new Msg(-98).b(12).b(id).u(n.text).b(n.options.length);
			for (String o : n.options)
				m.u(o);
			s.send(m);
			break;
		}
		case 12: { // [byte option]: the option's answer as a -70 text dialog; "@chest" offers the lucky chest, 119 [0];
			// "@link" a download-link dialog, 86; "@screen" the server's screen, -99
			int idx = in.readByte();
			if (s.lastNpc < 0)
				return;
			Data.Npc n = d.npcs.get(s.lastNpc);
			if (idx >= 0 && idx < n.answers.length)
				s.send(n.answers[idx].equals("@chest") ? new Msg(119).b(0) : n.answers[idx].equals("@ask") ? ask()
						: n.answers[idx].equals("@link") ? new Msg(86).u(d.cfg("linkText", "")).u(d.cfg("linkUrl", "")).b(0)
						: n.answers[idx].equals("@screen") ? new Msg(-99) : new Msg(-70).u(n.answers[idx]).b(0));
			break;
		}
		case 14: { // [0]: unlocked maps [14][0][n]{mapId}; [3]: titles [14][3][n]{idx}
			int what = in.readByte();
			if (what == 0) {
				Msg m = new Msg(-98).b(14).b(0).b(d.maps.size());
				for (Data.MapDef md : d.maps)
					m.b(md.id);
				s.send(m);
			} else if (what == 3) {
				s.send(new Msg(-98).b(14).b(3).b(0));
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * -98/9 trade. [0][uid] invite: the other gets [9][0][my id]; [1][uid] accept: both get
	 * [9][1][partner id]; [2][bagIdx|-1][int n] offer item or money; [4][idx] withdraw (echoed
	 * [9][2][idx]); [5] lock: the partner gets [9][6][int money][ubyte n]{item}; [3] unlock;
	 * [7] confirm: when both have confirmed, the goods change hands and both get [9][7].
	 */
	private void trade(Session s, int action, DataInputStream in) throws IOException {
		switch (action) {
		case 0: {
			Session t = byId(in.readInt());
			if (t == null || t == s)
				return;
			cancelTrade(s);
			s.tradeWith = t;
			s.tradeInvited = true;
			t.send(new Msg(-98).b(9).b(0).i(s.account.id));
			break;
		}
		case 1: {
			Session t = byId(in.readInt());
			if (t == null || t.tradeWith != s || !t.tradeInvited)
				return;
			s.tradeWith = t;
			resetTrade(s);
			resetTrade(t);
			s.send(new Msg(-98).b(9).b(1).i(t.account.id));
			t.send(new Msg(-98).b(9).b(1).i(s.account.id));
			break;
		}
		case 2: {
			int idx = in.readByte();
			int n = in.readInt();
			if (s.tradeWith == null)
				return;
			if (idx < 0)
				s.tradeMoney = Math.max(0, Math.min(n, s.account.xu));
			else if (idx < s.account.bag.size())
				s.tradeItems.add(new int[] { idx, Math.max(1, Math.min(n, s.account.bag.get(idx)[1])) });
			break;
		}
		case 4: {
			int idx = in.readByte();
			for (int i = 0; i < s.tradeItems.size(); i++)
				if (s.tradeItems.get(i)[0] == idx)
					s.tradeItems.remove(i--);
			s.send(new Msg(-98).b(9).b(2).b(idx));
			break;
		}
		case 3:
			s.tradeLocked = false;
			s.tradeConfirmed = false;
			break;
		case 5: {
			Session t = s.tradeWith;
			if (t == null)
				return;
			s.tradeLocked = true;
			Msg m = new Msg(-98).b(9).b(6).i(s.tradeMoney).b(s.tradeItems.size());
			for (int[] e : s.tradeItems)
				item(m, s.account.bag.get(e[0])[0], e[1]);
			t.send(m);
			break;
		}
		case 7: {
			Session t = s.tradeWith;
			if (t == null)
				return;
			s.tradeConfirmed = true;
			if (t.tradeConfirmed && t.tradeWith == s) {
				exchange(s, t);
				cancelTrade(s);
			}
			break;
		}
		default:
			break;
		}
	}

	private static void resetTrade(Session s) {
		s.tradeInvited = false;
		s.tradeLocked = false;
		s.tradeConfirmed = false;
		s.tradeMoney = 0;
		s.tradeItems.clear();
	}

	private void exchange(Session a, Session b) {
		List<int[]> fromA = takeOffer(a);
		List<int[]> fromB = takeOffer(b);
		for (int[] e : fromA)
			addTo(b.account.bag, e[0], e[1]);
		for (int[] e : fromB)
			addTo(a.account.bag, e[0], e[1]);
		a.account.xu += b.tradeMoney - a.tradeMoney;
		b.account.xu += a.tradeMoney - b.tradeMoney;
		for (Session s : new Session[] { a, b }) {
			sendBag(s);
			sendMoney(s);
		}
	}

	/** Removes the offered items from the bag (highest index first) and returns {id, amount}. */
	private static List<int[]> takeOffer(Session s) {
		List<int[]> out = new ArrayList<int[]>();
		List<int[]> offer = new ArrayList<int[]>(s.tradeItems);
		Collections.sort(offer, new Comparator<int[]>() {
			public int compare(int[] x, int[] y) {
				return y[0] - x[0];
			}
		});
		for (int[] e : offer)
			if (e[0] < s.account.bag.size()) {
				out.add(new int[] { s.account.bag.get(e[0])[0], e[1] });
				take(s.account.bag, e[0], e[1]);
			}
		return out;
	}

	/** Ends a trade; the partner (if any) gets [9][7] and both sides are cleared. */
	void cancelTrade(Session s) {
		Session t = s.tradeWith;
		s.tradeWith = null;
		resetTrade(s);
		if (t != null && t.tradeWith == s) {
			t.tradeWith = null;
			resetTrade(t);
			t.send(new Msg(-98).b(9).b(7));
			s.send(new Msg(-98).b(9).b(7));
		}
	}

	/** -126 [int id]: [int id][UTF name][short head, hat, body, leg, wing, gun][int exp][byte rank][short clan icon]. */
	private void playerInfo(Session s, int id) {
		Data.Account a = account(id);
		if (a == null)
			return;
		Msg m = new Msg(-126).i(a.id).u(a.name);
		look2(m, a);
		Data.Clan c = clan(a.clanId);
		s.send(m.i(a.exp).b(0).s(c == null ? -1 : c.icon));
	}

	/** The six look shorts in the order head, hat, body, leg, wing, gun (-126, 29, -57). */
	private void look2(Msg m, Data.Account a) {
		m.s(a.look(d, 0)).s(a.look(d, 3)).s(a.look(d, 2)).s(a.look(d, 1)).s(a.look(d, 4)).s(a.look(d, 5));
	}

	private Data.Account account(int id) {
		for (Data.Account a : d.accounts.values())
			if (a.id == id)
				return a;
		return null;
	}

	/**
	 * 29 [0]: list; [1][id] add, answered 33 [0] when added, else 45 [reason]; [2][id] remove,
	 * answered with the new list, and only when the id was a friend.
	 */
	private void friends(Session s, int action, int id) {
		Data.Account a = s.account;
		if (action == 1) {
			Data.Account f = account(id);
			boolean ok = f != null && f != a && !a.friends.contains(Integer.valueOf(id));
			if (ok)
				a.friends.add(Integer.valueOf(id));
			s.send(ok ? new Msg(33).b(0) : new Msg(45).u(d.cfg("msgNoFriend", "-")));
			return;
		}
		if (action == 2 && !a.friends.remove(Integer.valueOf(id)))
			return;
		List<Data.Account> list = new ArrayList<Data.Account>();
		for (Integer fid : a.friends)
			if (account(fid.intValue()) != null)
				list.add(account(fid.intValue()));
		Msg m = new Msg(29).b(list.size());
		for (Data.Account f : list) {
			m.i(f.id).u(f.name);
			look2(m, f);
			Data.Clan c = clan(f.clanId);
			m.i(f.exp).b(0).s(c == null ? -1 : c.icon);
		}
		s.send(m);
	}

	/** 5 [int to][UTF text]: to -1 = world chat for all; else to that player: 5 [int from][UTF from name][UTF text]. */
	private void mail(Session s, int to, String text) {
		Msg m = new Msg(5).i(to == -1 ? -1 : s.account.id).u(s.account.name).u(text);
		if (to == -1) {
			for (Session o : srv.sessions.values())
				if (o.online())
					o.send(m);
			return;
		}
		Session t = byId(to);
		if (t == null)
			s.send(new Msg(45).u(d.cfg("msgOffline", "-")));
		else
			t.send(m);
	}

	/** -57: [byte n]{UTF title} then per list [byte k]{int rank, int id, UTF name, 6×short, int exp, byte, UTF info, short icon}. */
	private void ranking(Session s) {
		List<Data.Account> all = new ArrayList<Data.Account>(d.accounts.values());
		Msg m = new Msg(-57).b(2).u(d.cfg("topExp", "EXP")).u(d.cfg("topCup", "CUP"));
		for (int list = 0; list < 2; list++) {
			final boolean byCup = list == 1;
			Collections.sort(all, new Comparator<Data.Account>() {
				public int compare(Data.Account x, Data.Account y) {
					return byCup ? y.cup - x.cup : y.exp - x.exp;
				}
			});
			int n = Math.min(10, all.size());
			m.b(n);
			for (int i = 0; i < n; i++) {
				Data.Account a = all.get(i);
				m.i(i + 1).i(a.id).u(a.name);
				look2(m, a);
				Data.Clan c = clan(a.clanId);
				m.i(a.exp).b(0).u(String.valueOf(byCup ? a.cup : a.exp)).s(c == null ? -1 : c.icon);
			}
		}
		s.send(m);
	}

	/**
	 * 88 [0]: list; 88 [1][id]: claim. Reply [0][byte n]{byte id, UTF title, UTF desc, byte state,
	 * int progress, int target, int reward, byte rank}; the client claims with the id it was given.
	 */
	private void events(Session s, int action, int id) {
		Data.Account a = s.account;
		if (a.claimed == null)
			a.claimed = new boolean[d.events.size()];
		if (action == 1 && id >= 0 && id < a.claimed.length && !a.claimed[id]) {
			a.claimed[id] = true;
			a.xu += d.events.get(id).reward;
			sendMoney(s);
		}
		Msg m = new Msg(88).b(0).b(d.events.size());
		for (int i = 0; i < d.events.size(); i++) {
			Data.Event e = d.events.get(i);
			int progress = a.claimed[i] ? e.target : Math.min(e.target, a.exp);
			m.b(i).u(e.title).u(e.description).b(a.claimed[i] ? 2 : progress >= e.target ? 1 : 0).i(progress)
					.i(e.target).i(e.reward).b(0);
		}
		s.send(m);
	}

	// ---- clan ---------------------------------------------------------------------------------

	private Data.Clan clan(int id) {
		for (Data.Clan c : d.clans)
			if (c.id == id)
				return c;
		return null;
	}

	private List<Data.Account> members(int clanId) {
		List<Data.Account> out = new ArrayList<Data.Account>();
		for (Data.Account a : d.accounts.values())
			if (a.clanId == clanId)
				out.add(a);
		return out;
	}

	/** A clan member row: [int id][short head, leg, body][UTF name][byte role][UTF info][int][int][int exp][int level]. */
	private void member(Msg m, Data.Account a) {
		m.i(a.id).s(a.look(d, 0)).s(a.look(d, 1)).s(a.look(d, 2)).u(a.name).b(a.clanRole).u("").i(0).i(0).i(a.exp)
				.i(a.exp / 1000);
	}

	/** -113 [UTF name] search ("" = all): [byte n]{int id, UTF name, UTF slogan, short icon, UTF, UTF info, ubyte members, ubyte max, int score}. */
	private void searchClans(Session s, String name) {
		List<Data.Clan> found = new ArrayList<Data.Clan>();
		for (Data.Clan c : d.clans)
			if (c.name.toLowerCase().contains(name.toLowerCase()))
				found.add(c);
		Msg m = new Msg(-113).b(found.size());
		for (Data.Clan c : found)
			m.i(c.id).u(c.name).u(c.slogan).s(c.icon).u("").u(c.info).b(members(c.id).size()).b(c.max).i(c.score);
		s.send(m);
	}

	/** -117 (no body): top clans [byte n]{int order, int id, UTF name, UTF slogan, short icon, byte members, byte max, UTF, int score, UTF info, ubyte level, byte flag}. */
	private void topClans(Session s) {
		Msg m = new Msg(-117).b(d.clans.size());
		int order = 1;
		for (Data.Clan c : d.clans)
			m.i(order++).i(c.id).u(c.name).u(c.slogan).s(c.icon).b(members(c.id).size()).b(c.max).u("").i(c.score)
					.u(c.info).b(c.level).b(0);
		s.send(m);
	}

	/** -108: my clan, or [int -1] with none. */
	private void myClan(Session s) {
		Data.Account a = s.account;
		Data.Clan c = clan(a.clanId);
		if (c == null) {
			s.send(new Msg(-108).i(-1));
			return;
		}
		List<Data.Account> mem = members(c.id);
		Msg m = new Msg(-108).i(c.id).u(c.name).u(c.slogan).s(c.icon).u("").u(c.info).b(mem.size()).b(c.max)
				.b(a.clanRole);
		for (Data.Account x : mem)
			member(m, x);
		s.send(m.b(0).b(c.level));
	}

	private void joinClan(Session s, int clanId) {
		Data.Clan c = clan(clanId);
		if (c == null || members(clanId).size() >= c.max) {
			s.send(new Msg(45).u(d.cfg("msgClanFull", "-")));
			return;
		}
		s.account.clanId = clanId;
		s.account.clanRole = 2;
		myClan(s);
		Msg m = new Msg(-107).b(0);
		member(m, s.account);
		for (Data.Account x : members(clanId)) {
			Session o = byId(x.id);
			if (o != null && o != s)
				o.send(m);
		}
	}

	/**
	 * -106 [0][UTF] clan chat (to the clan as -106), [2][int clan] a join request: the clan gets
	 * -106 [2][int id][int sender][UTF sender][byte category][int time], whose id is the sender's
	 * so that the chief's answer (-104 [id]) names the player.
	 */
	private void clanMessage(Session s, int action, DataInputStream in) throws IOException {
		if (action == 2) {
			Data.Clan c = clan(in.readInt());
			if (c == null)
				return;
			Msg m = new Msg(-106).b(2).i(s.account.id).i(s.account.id).u(s.account.name).b(0)
					.i((int) (System.currentTimeMillis() / 1000 - 1000000000));
			for (Data.Account x : members(c.id)) {
				Session o = byId(x.id);
				if (o != null)
					o.send(m);
			}
			s.send(new Msg(45).u(d.cfg("msgClanAsked", "-")));
			return;
		}
		if (action != 0 || s.account.clanId < 0)
			return;
		String text = in.readUTF();
		// [byte kind 0][int id][int sender][UTF sender][byte category][int time][UTF text][byte color]
		Msg m = new Msg(-106).b(0).i(srv.rnd.nextInt(1 << 30)).i(s.account.id).u(s.account.name).b(0)
				.i((int) (System.currentTimeMillis() / 1000 - 1000000000)).u(text).b(0);
		for (Data.Account x : members(s.account.clanId)) {
			Session o = byId(x.id);
			if (o != null)
				o.send(m);
		}
	}

	/** -105 [int clan]: [int clan][byte n]{member}. */
	private void clanMembers(Session s, int clanId) {
		List<Data.Account> mem = members(clanId);
		Msg m = new Msg(-105).i(clanId).b(mem.size());
		for (Data.Account x : mem)
			member(m, x);
		s.send(m);
	}

	/**
	 * -103 [1|3][byte]: the badges on offer ("badges" in config.txt, free), [1][page 0][pages 1][ubyte n]{short id,
	 * UTF name, int xu, int luong}; [2][short badge][UTF name] founds a clan; [4][short id][UTF slogan] from the
	 * chief: [4][short icon][UTF slogan]. The badge picker sends [4] with a badge on offer and the slogan kept, the
	 * slogan input with the clan's id.
	 */
	private void clanAction(Session s, int action, DataInputStream in) throws IOException {
		Data.Clan c = clan(s.account.clanId);
		List<String> badges = Arrays.asList(d.cfg("badges", "-1").split(","));
		if (action == 2 || action == 4) {
			short id = in.readShort();
			String text = in.readUTF();
			if (c == null && action == 2)
				found(s, id, text);
			if (c == null)
				return;
			if (action == 4 && s.account.clanRole == 0) {
				if (badges.contains(String.valueOf(id)))
					c.icon = id;
				c.slogan = text;
			}
			s.send(new Msg(-103).b(4).s(c.icon).u(c.slogan));
		} else {
			Msg m = new Msg(-103).b(1).b(0).b(1).b(badges.size());
			for (String b : badges)
				m.s(Integer.parseInt(b)).u("").i(0).i(0);
			s.send(m);
		}
	}

	/** A new clan with the next free id, its founder its chief, sent as after a join; a taken name gets a 45 text. */
	private void found(Session s, int icon, String name) {
		int id = 1;
		for (Data.Clan x : d.clans) {
			if (x.name.equals(name)) {
				s.send(new Msg(45).u(d.cfg("msgClanTaken", "-")));
				return;
			}
			id = Math.max(id, x.id + 1);
		}
		Data.Clan c = new Data.Clan();
		c.id = id;
		c.icon = icon;
		c.name = name;
		c.slogan = c.info = "";
		c.max = 20;
		c.level = 1;
		d.clans.add(c);
		s.account.clanId = id;
		s.account.clanRole = 0;
		myClan(s);
	}

	/**
	 * -110 [int id][byte role]: the chief sets a member's role; the clan gets -107 [2][member].
	 * Role -1 ("Đuổi", by a higher role, or -109 "Rời đội" by the member) puts the member out: the clan gets
	 * -107 [1][id], the member -108 [-1].
	 */
	private void clanRole(Session s, int id, int role) {
		Data.Account a = account(id);
		if (a == null || a.clanId != s.account.clanId || (role < 0 ? s.account.clanRole >= a.clanRole && a != s.account : s.account.clanRole != 0))
			return;
		a.clanRole = role < 0 ? 2 : role;
		Msg m = new Msg(-107).b(role < 0 ? 1 : 2);
		if (role < 0)
			m.i(id);
		else
			member(m, a);
		for (Data.Account x : members(a.clanId)) {
			Session o = byId(x.id);
			if (o != null)
				o.send(m);
		}
		if (role < 0) {
			a.clanId = -1;
			Session o = byId(id);
			if (o != null)
				myClan(o);
		}
	}

	/** -104 [int id][1 accept|0 deny] a join request (its id is the player's): accepted players not in a clan join it. */
	private void clanAnswer(Session s, int id, int accept) {
		Data.Account a = account(id);
		if (a == null || accept != 1 || s.account.clanRole != 0 || a.clanId >= 0)
			return;
		Session o = byId(id);
		if (o != null)
			joinClan(o, s.account.clanId);
		else
			a.clanId = s.account.clanId;
	}

	/** -118 [page]: [byte page][byte pages][byte n]{short id, int xu, int luong, byte 0}. */
	private void clanShop(Session s, int page) {
		int pages = Math.max(1, (d.clanShop.size() + pageSize() - 1) / pageSize());
		page = Math.max(0, Math.min(page, pages - 1));
		int from = page * pageSize();
		int n = Math.max(0, Math.min(pageSize(), d.clanShop.size() - from));
		Msg m = new Msg(-118).b(page).b(pages).b(n);
		for (int i = 0; i < n; i++) {
			int[] e = d.clanShop.get(from + i);
			m.s(e[0]).i(e[1]).i(e[2]).b(0);
		}
		s.send(m);
	}

	// ---- rooms --------------------------------------------------------------------------------

	Board find(int room, int board) {
		for (Board b : boards)
			if (b.room == room && b.id == board)
				return b;
		return null;
	}

	/** A new board in the given area (list index of the area names), numbered after the last one. */
	private Board newBoard(int areaIndex, int max, int bots) {
		List<String> areas = areaNames();
		String area = areas.isEmpty() ? "1" : areas.get(Math.max(0, Math.min(areaIndex, areas.size() - 1)));
		int room = 1, id = 0;
		for (Board b : boards)
			if (b.area.equals(area)) {
				room = b.room;
				id = Math.max(id, b.id);
			}
		Board b = new Board(srv, this, area, room, id + 1, d.maps.isEmpty() ? 0 : d.maps.get(0).id, max, 0, 0, "", bots);
		b.temporary = true;
		boards.add(b);
		return b;
	}

	/**
	 * 83 ("Luyện tập" at its NPC): a board of its own against a target that never shoots. The
	 * match starts at once (8 for both seats, 75, 20), with no room screen; the client plays it
	 * as training (no 23/53/49) and leaves it with 15.
	 */
	private void training(Session s) {
		if (s.board != null)
			s.board.leave(s);
		Board b = new Board(srv, this, "", 0, 0, d.maps.isEmpty() ? 0 : d.maps.get(0).id, 2, 0, 0, "", 1);
		b.training = true;
		b.temporary = true;
		b.join(s);
	}

	void dropBoard(Board b) {
		if (b.temporary)
			boards.remove(b);
	}

	private List<String> areaNames() {
		List<String> out = new ArrayList<String>();
		for (Board b : boards)
			if (!out.contains(b.area))
				out.add(b.area);
		return out;
	}

	/**
	 * -28 [0] list; [1][byte area] create a board there (with one bot, so one player can start)
	 * and join it (the quick-match menu sends its 1..4 here too); [2][UTF room*1000+area]
	 * list the boards of that room; [3][UTF password] retry the join that asked for it.
	 * The list: [byte 0] then per area [-1][UTF name] and per board [room][board][map][n][max][int bet].
	 */
	private void roomRequest(Session s, int action, DataInputStream in) throws IOException {
		if (action == 1) {
			join(s, newBoard(in.readByte(), 4, 1), "");
			return;
		}
		if (action == 3) {
			String pass = in.readUTF();
			Board b = s.pendingJoin;
			s.pendingJoin = null;
			if (b != null)
				join(s, b, pass);
			return;
		}
		int room = -1;
		if (action == 2)
			room = Data.parseInt(in.readUTF(), 0) / 1000;
		Msg m = new Msg(-28).b(0);
		for (String area : areaNames()) {
			m.b(-1).u(area);
			for (Board b : boards)
				if (b.area.equals(area) && (room <= 0 || b.room == room))
					m.b(b.room).b(b.id).b(b.map).b(b.count()).b(b.max).i(b.money);
		}
		s.send(m);
	}

	/** 8 [room][board][UTF password]: joins, or -28 [1] to ask for the password, or a 45 text why not (a wrong password too). */
	private void join(Session s, Board b, String pass) {
		if (b == null) {
			s.send(new Msg(45).u(d.cfg("msgNoBoard", "-")));
			return;
		}
		if (b.password.length() > 0 && pass.length() > 0 && !b.password.equals(pass)) {
			s.send(new Msg(45).u(d.cfg("msgBadPassword", "-")));
			return;
		}
		if (b.password.length() > 0 && !b.password.equals(pass)) {
			s.pendingJoin = b;
			s.send(new Msg(-28).b(1));
			return;
		}
		if (s.board == b)
			return;
		if (b.started || b.count() >= b.max) {
			s.send(new Msg(45).u(d.cfg(b.started ? "msgBoardBusy" : "msgBoardFull", "-")));
			return;
		}
		if (s.board != null)
			s.board.leave(s);
		leaveLobby(s); // the lobby's other players drop them (-98 [1]); 15 brings them back
		b.join(s);
	}
}
