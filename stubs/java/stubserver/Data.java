/*
 * Stand-in for the game server (the real server is not part of this project).
 * Data: reads the plain text tables under stubs/data and builds the binary blobs and blank PNG
 * images the replies carry.
 */
package stubserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/** All tables of the stand-in server, loaded once from a data directory. */
final class Data {

	/** One account: fixed fields from accounts.txt, plus the state the session changes. */
	static final class Account {
		String user, password, name;
		int id, xu, luong, exp, cup, clanId = -1, clanRole = 2, freePoints = 5;
		int[] body = { -1, -1, -1, -1, -1, -1, -1 };
		List<int[]> bag = new ArrayList<int[]>(); // {itemId, amount}
		List<int[]> box = new ArrayList<int[]>();
		List<Integer> balo = new ArrayList<Integer>(); // item ids of the bag taken into battle
		List<Integer> friends = new ArrayList<Integer>();
		byte[] statLevels = new byte[6];
		boolean[] claimed;
		boolean guest, identified;

		/** The sprite part of body slot i (head, leg, body, hat, wing, gun), or -1. */
		short look(Data d, int slot) {
			Item it = d.item(body[slot]);
			return it == null ? -1 : it.part;
		}
	}

	static final class Item {
		int id, type, gender, level, grade;
		short icon, part;
		String name, description;
	}

	static final class ItemType {
		String name;
		int flag, slot;
	}

	static final class Land {
		int id, width, height, color;
	}

	static final class MapDef {
		int id, width, height, bg, extra;
		String name;
		int[][] lands; // {landId, x, y}
	}

	static final class Npc {
		int x, y, template, avatar, v2, v3, v4;
		String text;
		String[] options, answers;
	}

	static final class ShopTab {
		int type;
		String name;
		List<int[]> items = new ArrayList<int[]>(); // {itemId, xu, luong}
	}

	static final class BoardDef {
		String area, password;
		int room, board, map, max, money, level, bots;
	}

	static final class Clan {
		int id, icon, max, score, level;
		String name, slogan, info;
	}

	static final class Event {
		int type, target, reward;
		String title, description;
	}

	final File dir;
	final Map<String, String> config = new HashMap<String, String>();
	final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	final List<Item> items = new ArrayList<Item>();
	final List<ItemType> itemTypes = new ArrayList<ItemType>();
	final Map<Integer, Land> lands = new HashMap<Integer, Land>();
	final List<MapDef> maps = new ArrayList<MapDef>();
	final List<Npc> npcs = new ArrayList<Npc>();
	final List<ShopTab> shop = new ArrayList<ShopTab>();
	final List<int[]> clanShop = new ArrayList<int[]>();
	final List<BoardDef> boards = new ArrayList<BoardDef>();
	final List<Clan> clans = new ArrayList<Clan>();
	final List<Event> events = new ArrayList<Event>();
	final Map<String, byte[]> blobs = new HashMap<String, byte[]>();
	private final Map<String, byte[]> pngCache = new HashMap<String, byte[]>();

	/** Finds the data directory: the given path, -Dstubserver.data, or stubs/data above the cwd. */
	static File locate(String path) {
		if (path == null)
			path = System.getProperty("stubserver.data");
		if (path != null)
			return new File(path);
		File d = new File(System.getProperty("user.dir"));
		for (; d != null; d = d.getParentFile()) {
			File f = new File(d, "stubs/data");
			if (new File(f, "config.txt").isFile())
				return f;
		}
		return new File("stubs/data");
	}

	Data(File dir) throws IOException {
		this.dir = dir;
		for (String[] r : rows("config.txt")) {
			String line = r[0];
			int eq = line.indexOf('=');
			if (eq > 0)
				config.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
		}
		for (String[] r : rows("itemtypes.txt")) {
			ItemType t = new ItemType();
			t.name = r[0];
			t.flag = num(r, 1, 0);
			t.slot = num(r, 2, -1);
			itemTypes.add(t);
		}
		for (String[] r : rows("items.txt")) {
			Item it = new Item();
			it.id = items.size();
			it.type = num(r, 0, 0);
			it.gender = num(r, 1, 0);
			it.name = str(r, 2);
			it.description = str(r, 3);
			it.level = num(r, 4, 0);
			it.grade = num(r, 5, 0);
			it.icon = (short) num(r, 6, 0);
			it.part = (short) num(r, 7, -1);
			items.add(it);
		}
		for (String[] r : rows("accounts.txt")) {
			Account a = new Account();
			a.user = r[0];
			a.password = str(r, 1);
			a.id = num(r, 2, 1000 + accounts.size());
			a.name = str(r, 3).length() > 0 ? r[3] : a.user;
			a.xu = num(r, 4, 0);
			a.luong = num(r, 5, 0);
			a.exp = num(r, 6, 0);
			a.cup = num(r, 7, 0);
			a.clanId = num(r, 8, -1);
			a.clanRole = num(r, 9, 2);
			fillGear(a, str(r, 10), str(r, 11));
			accounts.put(a.user, a);
		}
		for (String[] r : rows("lands.txt")) {
			Land l = new Land();
			l.id = num(r, 0, 0);
			l.width = num(r, 1, 100);
			l.height = num(r, 2, 30);
			l.color = (int) Long.parseLong(str(r, 3).length() > 0 ? r[3] : "556B2F", 16);
			lands.put(Integer.valueOf(l.id), l);
		}
		for (String[] r : rows("maps.txt")) {
			MapDef m = new MapDef();
			m.id = num(r, 0, 0);
			m.name = str(r, 1);
			m.width = num(r, 2, 800);
			m.height = num(r, 3, 400);
			m.bg = num(r, 4, 0);
			m.extra = num(r, 5, 0);
			String[] ls = str(r, 6).split(",");
			List<int[]> list = new ArrayList<int[]>();
			for (String l : ls) {
				String[] p = l.trim().split(":");
				if (p.length == 3)
					list.add(new int[] { Integer.parseInt(p[0].trim()), Integer.parseInt(p[1].trim()), Integer.parseInt(p[2].trim()) });
			}
			m.lands = list.toArray(new int[0][]);
			maps.add(m);
		}
		for (String[] r : rows("npcs.txt")) {
			Npc n = new Npc();
			n.x = num(r, 0, 0);
			n.y = num(r, 1, 0);
			n.template = num(r, 2, 0);
			n.avatar = num(r, 3, 0);
			n.v2 = num(r, 4, 0);
			n.v3 = num(r, 5, 0);
			n.v4 = num(r, 6, 0);
			n.text = str(r, 7);
			String ops = str(r, 8);
			String[] o = ops.length() == 0 ? new String[0] : ops.split(";");
			n.options = new String[o.length];
			n.answers = new String[o.length];
			for (int i = 0; i < o.length; i++) {
				int eq = o[i].indexOf('=');
				n.options[i] = eq < 0 ? o[i] : o[i].substring(0, eq);
				n.answers[i] = eq < 0 ? o[i] : o[i].substring(eq + 1);
			}
			npcs.add(n);
		}
		ShopTab tab = null;
		for (String[] r : rows("shop.txt")) {
			if (r[0].equals("tab")) {
				tab = new ShopTab();
				tab.type = shop.size();
				tab.name = str(r, 1).replace("\\n", "\n");
				shop.add(tab);
			} else if (r[0].equals("clan")) {
				clanShop.add(new int[] { num(r, 1, 0), num(r, 2, 0), num(r, 3, 0) });
			} else if (tab != null) {
				tab.items.add(new int[] { num(r, 0, 0), num(r, 1, 0), num(r, 2, 0) });
			}
		}
		for (String[] r : rows("rooms.txt")) {
			BoardDef b = new BoardDef();
			b.area = r[0];
			b.room = num(r, 1, 1);
			b.board = num(r, 2, 1);
			b.map = num(r, 3, 0);
			b.max = num(r, 4, 2);
			b.money = num(r, 5, 0);
			b.level = num(r, 6, 0);
			b.password = str(r, 7);
			b.bots = num(r, 8, 0);
			boards.add(b);
		}
		for (String[] r : rows("clans.txt")) {
			Clan c = new Clan();
			c.id = num(r, 0, 0);
			c.name = str(r, 1);
			c.slogan = str(r, 2);
			c.icon = num(r, 3, 0);
			c.info = str(r, 4);
			c.max = num(r, 5, 20);
			c.score = num(r, 6, 0);
			c.level = num(r, 7, 1);
			clans.add(c);
		}
		for (String[] r : rows("events.txt")) {
			Event e = new Event();
			e.type = num(r, 0, 0);
			e.title = str(r, 1);
			e.description = str(r, 2);
			e.target = Math.max(1, num(r, 3, 1));
			e.reward = num(r, 4, 0);
			events.add(e);
		}
		readBlobs();
		blobs.put("dataMap", buildMapData());
	}

	/** Body gear and bag from two comma lists ("id" or "id*amount"); body slot from the item type. */
	void fillGear(Account a, String body, String bag) {
		for (String s : body.split(",")) {
			int id = parseInt(s.trim(), -1);
			Item it = item(id);
			if (it != null) {
				int slot = it.type < itemTypes.size() ? itemTypes.get(it.type).slot : -1;
				if (slot >= 0 && slot < a.body.length)
					a.body[slot] = id;
			}
		}
		for (String s : bag.split(",")) {
			s = s.trim();
			if (s.length() == 0)
				continue;
			int star = s.indexOf('*');
			int id = parseInt(star < 0 ? s : s.substring(0, star), -1);
			int n = star < 0 ? 1 : parseInt(s.substring(star + 1), 1);
			if (item(id) != null)
				a.bag.add(new int[] { id, n });
		}
	}

	Item item(int id) {
		return id >= 0 && id < items.size() ? items.get(id) : null;
	}

	/** Body slot an item goes to (from its type), or -1. */
	int slotOf(int itemId) {
		Item it = item(itemId);
		if (it == null || it.type >= itemTypes.size())
			return -1;
		return itemTypes.get(it.type).slot;
	}

	MapDef map(int id) {
		for (MapDef m : maps)
			if (m.id == id)
				return m;
		return maps.isEmpty() ? null : maps.get(0);
	}

	Land land(int id) {
		Land l = lands.get(Integer.valueOf(id));
		if (l == null) {
			l = new Land();
			l.id = id;
			l.width = 100;
			l.height = 30;
			l.color = 0x556B2F;
		}
		return l;
	}

	int cfg(String key, int def) {
		return parseInt(config.get(key), def);
	}

	String cfg(String key, String def) {
		String v = config.get(key);
		return v == null ? def : v;
	}

	/**
	 * dataMap: [ubyte nMap] then per map [byte id][short len][len bytes][UTF name][short extra]
	 * [byte bg], the layout MapManager.readMapFiles reads; each map's bytes are [short w][short h]
	 * [ubyte nLand]{[ubyte landId][short x][short y]}, the layout MapManager.loadMap reads. The
	 * unbreakable lands go separately, as cmd 92 (see specialLands).
	 */
	private byte[] buildMapData() {
		Msg m = new Msg(0);
		m.b(maps.size());
		for (MapDef d : maps) {
			Msg inner = new Msg(0);
			inner.s(d.width).s(d.height).b(d.lands.length);
			for (int[] l : d.lands)
				inner.b(l[0]).s(l[1]).s(l[2]);
			byte[] data = inner.body();
			m.b(d.id).s(data.length).raw(data).u(d.name).s(d.extra).b(d.bg);
		}
		return m.body();
	}

	/** Land ids that cannot be broken ("specialLands" in config.txt), as cmd 92 sends them. */
	List<Integer> specialLands() {
		List<Integer> sp = new ArrayList<Integer>();
		for (String s : cfg("specialLands", "").split(","))
			if (s.trim().length() > 0)
				sp.add(Integer.valueOf(parseInt(s.trim(), 0)));
		return sp;
	}

	/**
	 * blobs.txt: sections "[name]" of typed values "b:1 s:2 i:3 u:text" (in a u: value "~" stands
	 * for a space). A line "*N ..." repeats its values N times with "%i" replaced by 0..N-1.
	 */
	private void readBlobs() throws IOException {
		String name = null;
		Msg cur = null;
		for (String[] r : rows("blobs.txt")) {
			String line = r[0].trim();
			if (line.startsWith("[") && line.endsWith("]")) {
				if (name != null)
					blobs.put(name, cur.body());
				name = line.substring(1, line.length() - 1);
				cur = new Msg(0);
				continue;
			}
			if (cur == null)
				continue;
			int times = 1;
			if (line.startsWith("*")) {
				int sp = line.indexOf(' ');
				times = parseInt(line.substring(1, sp < 0 ? line.length() : sp), 1);
				line = sp < 0 ? "" : line.substring(sp + 1);
			}
			for (int i = 0; i < times; i++) {
				for (String tok : line.replace("%i", String.valueOf(i)).trim().split("\\s+")) {
					if (tok.length() < 2 || tok.charAt(1) != ':')
						continue;
					String v = tok.substring(2);
					switch (tok.charAt(0)) {
					case 'b': cur.b(parseInt(v, 0)); break;
					case 's': cur.s(parseInt(v, 0)); break;
					case 'i': cur.i(parseInt(v, 0)); break;
					case 'u': cur.u(v.replace('~', ' ')); break;
					default: break;
					}
				}
			}
		}
		if (name != null)
			blobs.put(name, cur.body());
	}

	byte[] blob(String name) {
		byte[] b = blobs.get(name);
		return b == null ? new byte[0] : b;
	}

	/** A blank PNG of one colour (alpha in the top byte), made once per size and colour. */
	synchronized byte[] png(int w, int h, int argb) {
		String key = w + "x" + h + ":" + argb;
		byte[] b = pngCache.get(key);
		if (b == null) {
			BufferedImage img = new BufferedImage(Math.max(1, w), Math.max(1, h), BufferedImage.TYPE_INT_ARGB);
			for (int y = 0; y < img.getHeight(); y++)
				for (int x = 0; x < img.getWidth(); x++)
					img.setRGB(x, y, argb);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				ImageIO.write(img, "png", out);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			b = out.toByteArray();
			pngCache.put(key, b);
		}
		return b;
	}

	/** Lines of a table split on '|'; blank lines and '#' comments are skipped. Missing file = none. */
	private List<String[]> rows(String file) throws IOException {
		List<String[]> out = new ArrayList<String[]>();
		File f = new File(dir, file);
		if (!f.isFile())
			return out;
		for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
			String t = line.trim();
			if (t.length() == 0 || t.startsWith("#"))
				continue;
			String[] cols = line.split("\\|", -1);
			for (int i = 0; i < cols.length; i++)
				cols[i] = cols[i].trim();
			out.add(cols);
		}
		return out;
	}

	static String str(String[] r, int i) {
		return i < r.length ? r[i] : "";
	}

	static int num(String[] r, int i, int def) {
		return parseInt(str(r, i), def);
	}

	static int parseInt(String s, int def) {
		if (s == null)
			return def;
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}
}
