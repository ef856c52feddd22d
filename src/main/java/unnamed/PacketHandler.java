/*
 * Decodes binary server messages and applies each one to the client's shared static state: menus,
 * players in rooms and in the world map, inventory, shop, clan data, downloads and the battle
 * screen. PacketHandler is a lazily built singleton. The connection layer calls sendHandshake,
 * onReset and onSuspend for link events and handlePacket for each message. handlePacket switches
 * on the command byte and must read every field in exactly the order the server wrote it, because
 * a skipped or extra read shifts every later field. Results meant for screens outside this class
 * go through the static Listener installed by setHandler. Dialogs opened here pass this object as
 * their ActionHandler, and onEvent later turns their codes 1000 to 1007 into reply packets or
 * dialog closes. The static mapLoaded flag links a game-start message to the first turn message
 * that follows it.
 */
package unnamed;

import coreLG.GameCanvas;
import coreLG.MyMidlet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Dispatches server messages to the game screens and handles the callbacks of the dialogs it opens.
 */
public final class PacketHandler implements MessageHandler, ActionHandler {

	/**
	 * Receiver for connection, login, chat, friend and popup results. It is static, so every
	 * instance shares it; setHandler sets it and clearStatics clears it. Calls through it have no
	 * null check, so it must be set before the first connection callback or message arrives, or
	 * that call throws.
	 */
	private static Listener handler;
	/**
	 * Singleton built on the first getInstance call. After clearStatics drops it, the next
	 * getInstance builds a fresh one.
	 */
	private static PacketHandler instance;
	/**
	 * Set to true when a game-start message (command 20) is handled. The next turn message
	 * (command 24) clears it and only then closes the waiting dialog, so only the first turn of
	 * each game does that.
	 */
	private static boolean mapLoaded;
	/**
	 * Created by initStatics and set to null by clearStatics. Nothing in this class synchronizes
	 * on it, so any use elsewhere has to allow for the null left after clearStatics.
	 */
	public static Object lock;

	static {
		// The static initializer runs once, on first use of the class. It registers the class and
		// then sets the statics to their start values.
		Static.regClass(33);
		initStatics();
	}

	/**
	 * Restores mapLoaded to false and gives lock a new object. It is public so it can be called
	 * again after clearStatics has nulled lock.
	 */
	public static void initStatics() {
		mapLoaded = false;
		lock = new Object();
	}

	/**
	 * Builds the instance on the first call and returns the same object on every later call until
	 * clearStatics resets it.
	 */
	public static PacketHandler getInstance() {
		if (instance == null) {
			instance = new PacketHandler();
		}
		return instance;
	}

	/**
	 * Runs once the connection is up. The listener is told first, then an empty message with
	 * command -102 is sent through the session held by the Sound singleton. The packet is cleaned
	 * up right after sending and is not used again.
	 */
	public final void sendHandshake() {
		handler.onConnectOK();
		Sound s = Sound.getInstance();
		Display.log();
		Packet msg = new Packet((byte) -102);
		s.session.sendMessage(msg);
		msg.cleanup();
		Display.log();
	}

	/**
	 * Runs when the connection attempt fails. It only forwards the failure to the listener; no
	 * state in this class changes.
	 */
	public final void onReset() {
		handler.onConnectFail();
		Display.log();
	}

	/**
	 * Runs on disconnect. It only forwards to the listener, so mapLoaded and the singleton keep
	 * their values.
	 */
	public final void onSuspend() {
		handler.onDisconnect();
	}

	/**
	 * Parses the item catalog. It reads a version byte, then a byte count of categories, each with
	 * a name and one ignored byte, then a short count of items, each passed straight into the
	 * ItemTemplate constructor. Both a fresh download (command -32) and the cached copy (command
	 * -30) go through this method, so the cached bytes must keep exactly this layout.
	 */
	private static void loadItemData(DataInputStream stream) throws IOException {
		// The version is saved under "vcItem" as soon as it is read. The version check in command
		// -30 compares against this saved value to decide whether to request the catalog again.
		IconSet.itemVersion = stream.readByte();
		ImageCache.saveVersion("vcItem", IconSet.itemVersion);
		// Existing templates are cleared before parsing, so a new catalog replaces the old one
		// rather than merging with it.
		ItemTemplates.templates.clear();
		// The category count is a signed byte. A value above 127 arrives negative, array creation
		// throws, and handlePacket's outer catch ends the message.
		IconSet.categories = new ItemCategory[stream.readByte()];
		for (int i = 0; i < IconSet.categories.length; i++) {
			IconSet.categories[i] = new ItemCategory();
			IconSet.categories[i].id = i;
			IconSet.categories[i].name = stream.readUTF();
			// This byte per category is read only to keep the stream aligned with the next name.
			stream.readByte();
		}
		// The item count is a signed short, so up to 32767 templates can follow. A zero count
		// leaves the catalog empty.
		short nItem = stream.readShort();
		new StringBuffer("nItem template= ").append(nItem);
		Display.log();
		for (int i = 0; i < nItem; i++) {
			// Each template's id is its position in the stream, cast to short. Java evaluates the
			// arguments left to right, so the order of the reads here is the field order on the
			// wire.
			ItemTemplate item = new ItemTemplate((short) i, stream.readByte(), stream.readByte(), stream.readUTF(),
					stream.readUTF(), stream.readByte(), stream.readByte(), stream.readShort(), stream.readShort(),
					false);
			ItemTemplates.add(item);
		}
		Display.log();
	}

	/**
	 * Reads one clan chat or request entry and hands it to ChatMessage2.add with the caller's mode
	 * and a flag. Every entry starts with type, id, sender id, name, role and time. Type 0 then
	 * carries text and a color, type 1 carries count, total and a flag, and type 2 carries nothing
	 * more. Any exception is printed and swallowed. The caller then keeps reading from whatever
	 * position the stream reached.
	 */
	private static void readChatEntry(Packet packet, int mode) {
		try {
			ChatMessage2 entry = new ChatMessage2();
			// The type byte is kept in b because later branches compare against it, as well as
			// storing it in the entry.
			byte b = packet.reader().readByte();
			entry.type = b;
			entry.id = packet.reader().readInt();
			entry.senderId = packet.reader().readInt();
			entry.senderName = packet.reader().readUTF();
			entry.senderRole = packet.reader().readByte();
			// The received int is shifted by a fixed 1000000000 before storing. For example,
			// 234567890 becomes 1234567890.
			entry.time = packet.reader().readInt() + 1000000000;
			boolean z = false;
			// The alert flag starts false for every entry. Only type 0, type 1 with its flag set,
			// or type 2 under clan role 0 raise it, and the screen check further down can lower it
			// again.
			IconSet.chatAlert = false;
			if (b == 0) {
				String str = packet.reader().readUTF();
				new StringBuffer("str chat ").append(str);
				Display.log();
				IconSet.chatAlert = true;
				// Text is wrapped only when wider than panelWidth minus 60, and then at panelWidth
				// minus 10. With panelWidth 170, a 100-pixel message stays on one line, while a
				// 130-pixel message is wrapped into lines up to 160 pixels wide.
				if (StringFont.normal.getWidth(str) > MenuScreen.panelWidth - 60) {
					entry.lines = StringFont.normal.wrap(str, MenuScreen.panelWidth - 10);
				} else {
					entry.lines = new String[1];
					entry.lines[0] = str;
				}
				entry.color = packet.reader().readByte();
			} else if (b == 1) {
				// Count and total are signed bytes. The flag byte that follows must equal 1 to set
				// z, which raises the alert and is also passed to ChatMessage2.add.
				entry.count = packet.reader().readByte();
				entry.total = packet.reader().readByte();
				z = packet.reader().readByte() == 1;
				if (z) {
					IconSet.chatAlert = true;
				}
				// Actions are set only on entries from other senders; the local player's own
				// entries keep whatever the constructor gave them. Accept is offered while count
				// is below total: 2 of 3 gets an accept button, 3 of 3 gets none.
				if (entry.senderId != Fighter.current.id) {
					if (entry.count < entry.total) {
						entry.actions = new String[] { Strings.acceptText() };
					} else {
						entry.actions = null;
					}
				}
				DetailView detail = GameCanvas.menu.detailView;
			} else if (b == 2 && Fighter.current.clanRole == 0) {
				IconSet.chatAlert = true;
				entry.actions = new String[] { Strings.agreeText(), Strings.declineText() };
			}
			// The alert survives only while IconSet.instance is the current screen and the menu is
			// not showing tab 21. In every other case it is cleared before the entry is stored.
			if (GameCanvas.currentScreen != IconSet.instance) {
				IconSet.chatAlert = false;
			} else if (GameCanvas.menu.visible && GameCanvas.menu.tab == 21) {
				IconSet.chatAlert = false;
			}
			ChatMessage2.add(entry, mode, z);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Every case reads its payload first and then changes state. Most cases end with return, and a
	 * few use break inside a nested switch. An exception anywhere, such as end of stream, a bad
	 * slot index or a null player, is caught at the bottom and printed. Changes made before the
	 * failure stay applied, and the rest of that message is dropped.
	 */
	public final void handlePacket(Packet packet) {
		// A null packet is ignored without logging.
		if (packet != null) {
			new StringBuffer(">>> nhan ").append(packet.command);
			Display.log();
			try {
				switch (packet.command) {
					// Player profile: it builds a throwaway Fighter from the fields, shows it in
					// the main menu and hides the loading indicator.
					case -126: {
						Fighter fighter = new Fighter();
						fighter.id = packet.reader().readInt();
						fighter.name = packet.reader().readUTF();
						fighter.head = packet.reader().readShort();
						fighter.hat = packet.reader().readShort();
						fighter.body = packet.reader().readShort();
						fighter.leg = packet.reader().readShort();
						fighter.glasses = packet.reader().readShort();
						fighter.gun = packet.reader().readShort();
						fighter.exp = packet.reader().readInt();
						// updateLevel runs on the received exp. The level byte read next is
						// assigned afterwards, so it overrides any level that call derives.
						fighter.updateLevel();
						fighter.level = packet.reader().readByte();
						// A ChatMessage serves here only as the holder for the clan icon id that
						// the profile view reads.
						fighter.clan = new ChatMessage();
						fighter.clan.iconId = packet.reader().readShort();
						GameCanvas.menu.showPlayerInfo(fighter);
						GameCanvas.menu.show();
						ListRow.hideLoading();
						return;
					}
					// Battle death. The slot index and a short position are both read before the
					// null check, so the message is fully consumed even when the slot is empty.
					case -122: {
						byte index = packet.reader().readByte();
						short value = packet.reader().readShort();
						if (Game2.players[index] != null) {
							Game2.players[index].state = 4;
							Game2.players[index].dead = true;
							IconSet.camera.follow(index);
							// The local player, or any player while Background.enabled is set,
							// gets deadY at once. Other players keep the value in pendingDeadY
							// instead, and die runs in every case.
							if (Game2.getMe() == Game2.players[index]) {
								Game2.players[index].deadY = value;
							} else if (Background.enabled) {
								Game2.players[index].deadY = value;
							} else {
								Game2.players[index].pendingDeadY = value;
							}
							Game2.players[index].die();
						}
						return;
					}
					// Chooses the menu layout from the screen width. With panelWidth 170, a
					// 360-pixel screen is wider than 340 and gets the wide menu plus a new side
					// panel in menu2. A 320-pixel screen gets one narrow menu.
					case -121: {
						ListRow.hideLoading();
						if (GameCanvas.width > 2 * MenuScreen.panelWidth) {
							GameCanvas.menu.setupWide();
							GameCanvas.menu.show();
							GameCanvas.menu2 = new MenuScreen();
							GameCanvas.menu2.setupSide();
							GameCanvas.menu2.show();
							return;
						}
						GameCanvas.menu.setupNarrow();
						GameCanvas.menu.show();
						return;
					}
					// Items currently in use. A zero count leaves the previous usingItems array in
					// place rather than clearing it.
					case -119: {
						byte count = packet.reader().readByte();
						new StringBuffer("using = ").append(count);
						Display.log();
						if (count != 0) {
							GameCanvas.menu.usingItems = new Item[count];
							for (int i = 0; i < count; i++) {
								short templateId = packet.reader().readShort();
								GameCanvas.menu.usingItems[i] = new Item();
								// ItemTemplates is keyed by the decimal string of the template id,
								// so id 42 looks up "42". An unknown id leaves template null.
								GameCanvas.menu.usingItems[i].template = ItemTemplates
										.get(new StringBuffer(String.valueOf(templateId)).toString());
								byte optionCount = packet.reader().readByte();
								new StringBuffer("option size= ").append(optionCount);
								Display.log();
								if (optionCount != 0) {
									GameCanvas.menu.usingItems[i].options = new Stat[optionCount];
									for (int j = 0; j < GameCanvas.menu.usingItems[i].options.length; j++) {
										byte optionId = packet.reader().readByte();
										int optionValue = packet.reader().readUnsignedShort();
										// Option id -1 marks an empty option. Its value is still
										// read to keep the stream aligned, but the array slot
										// stays null, so code reading options must allow null
										// entries.
										if (optionId != -1) {
											GameCanvas.menu.usingItems[i].options[j] = new Stat(optionId, optionValue);
											// The stamp is refreshed for each non-empty option, so
											// only the value from the last one remains.
											GameCanvas.menu.usingItems[i].stamp = MenuScreen.createStamp();
										}
									}
								}
							}
						}
						return;
					}
					// Clan shop page. The page number and page count are stored before the item
					// list, and the item array is rebuilt from the size byte.
					case -118: {
						GameCanvas.menu.clanShopPage = packet.reader().readByte();
						GameCanvas.menu.clanShopMax = packet.reader().readByte();
						byte size = packet.reader().readByte();
						new StringBuffer("size= ").append(size).append(" max= ").append(GameCanvas.menu.clanShopMax);
						Display.log();
						// The size is a signed byte, so more than 127 items would give a negative
						// length and abort the message.
						GameCanvas.menu.clanShopItems = new Item[size];
						for (int i = 0; i < size; i++) {
							short templateId = packet.reader().readShort();
							GameCanvas.menu.clanShopItems[i] = new Item();
							GameCanvas.menu.clanShopItems[i].template = ItemTemplates
									.get(new StringBuffer(String.valueOf(templateId)).toString());
							GameCanvas.menu.clanShopItems[i].xuPrice = packet.reader().readInt();
							GameCanvas.menu.clanShopItems[i].luongPrice = packet.reader().readInt();
							// Both prices are stored as raw ints and as formatted text, so the
							// list can draw them without formatting on every frame.
							GameCanvas.menu.clanShopItems[i].xuText = ImageCache
									.formatMoney((long) GameCanvas.menu.clanShopItems[i].xuPrice);
							GameCanvas.menu.clanShopItems[i].luongText = ImageCache
									.formatMoney((long) GameCanvas.menu.clanShopItems[i].luongPrice);
							new StringBuffer("xu = ").append(GameCanvas.menu.clanShopItems[i].xuPrice).append(" luong= ")
									.append(GameCanvas.menu.clanShopItems[i].luongPrice);
							Display.log();
							byte optionCount = packet.reader().readByte();
							new StringBuffer("option size= ").append(optionCount);
							Display.log();
							if (optionCount != 0) {
								GameCanvas.menu.clanShopItems[i].options = new Stat[optionCount];
								for (int j = 0; j < GameCanvas.menu.clanShopItems[i].options.length; j++) {
									byte optionId = packet.reader().readByte();
									int optionValue = packet.reader().readUnsignedShort();
									if (optionId != -1) {
										GameCanvas.menu.clanShopItems[i].options[j] = new Stat(optionId, optionValue);
										GameCanvas.menu.clanShopItems[i].stamp = MenuScreen.createStamp();
									}
								}
							}
						}
						// The list is rebuilt and scrolled to the top only when the menu is in
						// mode 2; otherwise the data is just stored for later.
						if (GameCanvas.menu.mode == 2) {
							GameCanvas.menu.refreshList();
							GameCanvas.menu.scrollY = 0;
							GameCanvas.menu.selectIndex = 0;
						}
						ListRow.hideLoading();
						return;
					}
					// Clan ranking. A zero count returns at once and keeps the previous clanTop
					// array.
					case -117: {
						byte count = packet.reader().readByte();
						if (count == 0) {
							return;
						}
						GameCanvas.menu.clanTop = new ChatMessage[count];
						for (int i = 0; i < count; i++) {
							GameCanvas.menu.clanTop[i] = new ChatMessage();
							GameCanvas.menu.clanTop[i].rank = packet.reader().readInt();
							GameCanvas.menu.clanTop[i].id = packet.reader().readInt();
							GameCanvas.menu.clanTop[i].name = packet.reader().readUTF();
							GameCanvas.menu.clanTop[i].slogan = packet.reader().readUTF();
							new StringBuffer("slogan = >").append(GameCanvas.menu.clanTop[i].slogan).append("<");
							Display.log();
							// A short slogan is made only for slogans of 80 or more characters, as
							// the first line of a wrap at width 80. Shorter slogans leave
							// shortSlogan unset.
							if (GameCanvas.menu.clanTop[i].slogan != null && !GameCanvas.menu.clanTop[i].slogan.equals("")
									&& GameCanvas.menu.clanTop[i].slogan.length() >= 80) {
								Display.log();
								GameCanvas.menu.clanTop[i].shortSlogan = StringFont.normal
										.wrap(GameCanvas.menu.clanTop[i].slogan, 80)[0];
							}
							GameCanvas.menu.clanTop[i].iconId = packet.reader().readShort();
							GameCanvas.menu.clanTop[i].memberCount = packet.reader().readByte();
							GameCanvas.menu.clanTop[i].maxMembers = packet.reader().readByte();
							// This string is read only to stay aligned and is not stored.
							packet.reader().readUTF();
							GameCanvas.menu.clanTop[i].xp = packet.reader().readInt();
							GameCanvas.menu.clanTop[i].info = packet.reader().readUTF();
							GameCanvas.menu.clanTop[i].level = packet.reader().readUnsignedByte();
							GameCanvas.menu.clanTop[i].status = packet.reader().readByte();
						}
						return;
					}
					// Clan change for one player: player id, new clan id and new icon id.
					case -114: {
						Display.log();
						int playerId = packet.reader().readInt();
						int newClanId = packet.reader().readInt();
						short newIconId = packet.reader().readShort();
						// Each lookup calls findPlayer again. A fresh ChatMessage replaces the
						// player's clan, so any other clan fields the player held are dropped.
						if (Game2.findPlayer(playerId) != null) {
							Game2.findPlayer(playerId).clan = new ChatMessage();
							Game2.findPlayer(playerId).clanId = newClanId;
							Game2.findPlayer(playerId).clan.iconId = newIconId;
						}
						// The local player is updated only when a clan object already exists.
						// Fighter.current.clan is not created here.
						if (Fighter.current.clan != null && playerId == Fighter.current.id) {
							Fighter.current.clan.id = newClanId;
							Fighter.current.clan.iconId = newIconId;
						}
						return;
					}
					// Clan search results. A zero count shows the "no clan" text and sets the list
					// to null.
					case -113: {
						ListRow.hideLoading();
						byte count = packet.reader().readByte();
						new StringBuffer("clan = ").append(count);
						Display.log();
						if (count != 0) {
							GameCanvas.menu.clanSearch = new ChatMessage[count];
							new StringBuffer("clan search lent= ").append(GameCanvas.menu.clanSearch.length);
							Display.log();
							for (int i = 0; i < GameCanvas.menu.clanSearch.length; i++) {
								GameCanvas.menu.clanSearch[i] = new ChatMessage();
								GameCanvas.menu.clanSearch[i].id = packet.reader().readInt();
								GameCanvas.menu.clanSearch[i].name = packet.reader().readUTF();
								GameCanvas.menu.clanSearch[i].slogan = packet.reader().readUTF();
								GameCanvas.menu.clanSearch[i].iconId = packet.reader().readShort();
								packet.reader().readUTF();
								GameCanvas.menu.clanSearch[i].info = packet.reader().readUTF();
								GameCanvas.menu.clanSearch[i].memberCount = packet.reader().readUnsignedByte();
								GameCanvas.menu.clanSearch[i].maxMembers = packet.reader().readUnsignedByte();
								GameCanvas.menu.clanSearch[i].xp = packet.reader().readInt();
							}
						} else {
							// A null clanSearch, together with emptyText, is what the clan view
							// uses to show an empty result.
							GameCanvas.menu.emptyText = Strings.noClanText();
							GameCanvas.menu.clanSearch = null;
						}
						// showingSearch is set just before it is tested, so refreshClan always
						// runs after a search result.
						GameCanvas.menu.showingSearch = true;
						GameCanvas.menu.showingMembers = false;
						GameCanvas.menu.showingTop = false;
						if (GameCanvas.menu.showingSearch) {
							GameCanvas.menu.refreshClan();
						}
						return;
					}
					// Sprite sheet. It reads the id, then length-prefixed frame data, then
					// length-prefixed PNG bytes. SpriteEntry.get must return an existing cache, or
					// the call throws and the image is not set.
					case -112: {
						Display.log();
						short spriteId = packet.reader().readShort();
						byte[] frameData = Display.readBytes(packet);
						ImageCache cache = SpriteEntry.get(spriteId);
						cache.loadFrames(frameData);
						byte[] imageData = Display.readBytes(packet);
						cache.image = Image.createImage(imageData, 0, imageData.length);
						return;
					}
					// A notice text shown at a position given as two ints.
					case -111: {
						String text = packet.reader().readUTF();
						int x = packet.reader().readInt();
						int y = packet.reader().readInt();
						IconSet.showNotice(text, x, y);
						return;
					}
					// The player's own clan. A clan id of -1 means no clan; any other id is
					// followed by the full clan record, its members, its chat log and its level.
					case -108: {
						Display.log();
						ListRow.hideLoading();
						int clanId = packet.reader().readInt();
						new StringBuffer("clanId= ").append(clanId);
						Display.log();
						// Leaving a clan shrinks tab 21 to two tabs, clears the clan, all stored
						// clan chat and both member lists, and closes the clan view only while in
						// the lobby.
						if (clanId == -1) {
							GameCanvas.menu.clanTabs = new String[][] { { "Bi\u1ec7t", "\u0111\u1ed9i" },
									{ "Top", "\u0111\u1ed9i" } };
							// Tab 21 is the clan tab, the same tab that readChatEntry checks
							// before raising its alert.
							GameCanvas.menu.tabNames[21] = GameCanvas.menu.clanTabs;
							Fighter.current.clan = null;
							ChatMessage2.messages.removeAllElements();
							if (GameCanvas.menu.otherMembers != null) {
								GameCanvas.menu.otherMembers.removeAllElements();
							}
							if (GameCanvas.menu.myMembers != null) {
								GameCanvas.menu.myMembers.removeAllElements();
							}
							if (GameCanvas.currentScreen == Sprites.getLobby()) {
								GameCanvas.menu.leaveClanView();
							}
							return;
						}
						// clanIcons is cleared here, so the next icon list message (command -103)
						// builds a new ColorTable.
						GameCanvas.menu.clanIcons = null;
						GameCanvas.menu.clanTabs = new String[][] { { "Bi\u1ec7t", "\u0111\u1ed9i" },
								{ "Top", "\u0111\u1ed9i" }, { "C\u1eeda", "h\u00e0ng" }, { "H\u1ed7", "tr\u1ee3" } };
						GameCanvas.menu.tabNames[21] = GameCanvas.menu.clanTabs;
						// An existing clan object is updated in place. A new one is created only
						// when none exists.
						if (Fighter.current.clan == null) {
							Fighter.current.clan = new ChatMessage();
						}
						Fighter.current.clan.id = clanId;
						Fighter.current.clan.name = packet.reader().readUTF();
						Fighter.current.clan.slogan = packet.reader().readUTF();
						Fighter.current.clan.iconId = packet.reader().readShort();
						packet.reader().readUTF();
						Fighter.current.clan.info = packet.reader().readUTF();
						Fighter.current.clan.memberCount = packet.reader().readUnsignedByte();
						new StringBuffer("curr Member= ").append(Fighter.current.clan.memberCount)
								.append("--------------------");
						Display.log();
						Fighter.current.clan.maxMembers = packet.reader().readUnsignedByte();
						Fighter.current.clanRole = packet.reader().readByte();
						// The member list is rebuilt from scratch, so members missing from this
						// message disappear.
						GameCanvas.menu.myMembers = new ItemList("GameCanvas.panel.myMember ");
						for (int i = 0; i < Fighter.current.clan.memberCount; i++) {
							QueueEntry member = new QueueEntry();
							member.id = packet.reader().readInt();
							member.head = packet.reader().readShort();
							new StringBuffer("member head= ").append(member.head);
							Display.log();
							member.body = packet.reader().readShort();
							member.leg = packet.reader().readShort();
							member.name = packet.reader().readUTF();
							member.role = packet.reader().readByte();
							member.info = packet.reader().readUTF();
							// These two ints are read only to keep alignment. The member record
							// layout is the same in commands -108, -107 and -105.
							packet.reader().readInt();
							packet.reader().readInt();
							member.contribution = packet.reader().readInt();
							member.xuText = ImageCache.formatMoney(packet.reader().readInt());
							GameCanvas.menu.myMembers.addElement(member);
						}
						// The chat count is read as unsigned, so it ranges from 0 to 255.
						int chatCount = packet.reader().readUnsignedByte();
						for (int i = 0; i < chatCount; i++) {
							// Mode -1 tells ChatMessage2.add these are the stored backlog entries
							// rather than a live message (command -106 passes 0).
							readChatEntry(packet, -1);
						}
						// The clan level comes after all chat entries. It is read correctly only
						// if readChatEntry consumed each entry exactly; a swallowed failure there
						// misaligns this read.
						Fighter.current.clan.level = packet.reader().readByte();
						if (GameCanvas.menu.showingSearch || GameCanvas.menu.showingMembers
								|| GameCanvas.menu.showingTop) {
							GameCanvas.menu.reloadClan();
						}
						return;
					}
					// Incremental member update. Action 0 adds, 1 removes, 2 replaces. The checks
					// are separate ifs, so an action value matches at most one of them.
					case -107: {
						byte action = packet.reader().readByte();
						new StringBuffer("clan update action = ").append(action);
						Display.log();
						// A new member is appended. myMembers is created if missing, and an id
						// already in the list returns before refreshing, so duplicates are never
						// added.
						if (action == 0) {
							QueueEntry member = new QueueEntry();
							member.id = packet.reader().readInt();
							member.head = packet.reader().readShort();
							member.body = packet.reader().readShort();
							member.leg = packet.reader().readShort();
							member.name = packet.reader().readUTF();
							member.role = packet.reader().readByte();
							member.info = packet.reader().readUTF();
							packet.reader().readInt();
							packet.reader().readInt();
							member.contribution = packet.reader().readInt();
							member.xuText = ImageCache.formatMoney(packet.reader().readInt());
							if (GameCanvas.menu.myMembers == null) {
								GameCanvas.menu.myMembers = new ItemList("ameCanvas.panel.myMember");
							}
							for (int i = 0; i < GameCanvas.menu.myMembers.size(); i++) {
								if (((QueueEntry) GameCanvas.menu.myMembers.elementAt(i)).id == member.id) {
									return;
								}
							}
							GameCanvas.menu.myMembers.addElement(member);
							GameCanvas.menu.refreshClan();
						}
						// Removal by id. myMembers must already exist. memberCount drops by one
						// even when no entry matched.
						if (action == 1) {
							int memberId = packet.reader().readInt();
							for (int i = 0; i < GameCanvas.menu.myMembers.size(); i++) {
								if (memberId == ((QueueEntry) GameCanvas.menu.myMembers.elementAt(i)).id) {
									GameCanvas.menu.myMembers.removeElementAt(i);
									break;
								}
							}
							GameCanvas.menu.memberCount--;
							GameCanvas.menu.refreshClan();
						}
						// Replacement keeps the member's position: the old entry is removed and
						// the new one inserted at the same index. When the id is the local
						// player's, the role from the server becomes Fighter.current.clanRole. An
						// id with no match changes nothing.
						if (action == 2) {
							QueueEntry member = new QueueEntry();
							member.id = packet.reader().readInt();
							member.head = packet.reader().readShort();
							member.body = packet.reader().readShort();
							member.leg = packet.reader().readShort();
							member.name = packet.reader().readUTF();
							member.role = packet.reader().readByte();
							member.info = packet.reader().readUTF();
							packet.reader().readInt();
							packet.reader().readInt();
							member.contribution = packet.reader().readInt();
							member.xuText = ImageCache.formatMoney(packet.reader().readInt());
							for (int i = 0; i < GameCanvas.menu.myMembers.size(); i++) {
								QueueEntry old = (QueueEntry) GameCanvas.menu.myMembers.elementAt(i);
								new StringBuffer("my ID= ").append(Fighter.current.id).append(" memID= ").append(member.id);
								Display.log();
								if (old.id == member.id) {
									if (Fighter.current.id == member.id) {
										Fighter.current.clanRole = member.role;
										new StringBuffer("server tra ve role= ").append(Fighter.current.clanRole);
										Display.log();
									}
									GameCanvas.menu.myMembers.removeElement(old);
									GameCanvas.menu.myMembers.insertElementAt(member, i);
									return;
								}
							}
						}
						return;
					}
					// A single live clan chat entry, in mode 0. The clan view is refreshed only
					// when it is showing the ranking on tab 21.
					case -106: {
						ListRow.hideLoading();
						readChatEntry(packet, 0);
						if (GameCanvas.menu.showingTop && GameCanvas.menu.tab == 21) {
							GameCanvas.menu.refreshClan();
						}
						return;
					}
					// Member list of any clan. It fills myMembers when the id is the local
					// player's clan and otherMembers otherwise. The target list is replaced with a
					// new empty one before filling.
					case -105: {
						ListRow.hideLoading();
						int clanId = packet.reader().readInt();
						// The same own-clan test is repeated for the list choice, for each member
						// and for the early return. It must give the same answer each time, and
						// nothing between the tests changes the clan.
						if (Fighter.current.clan != null && Fighter.current.clan.id == clanId) {
							GameCanvas.menu.myMembers = new ItemList(".panel.member");
						} else {
							GameCanvas.menu.otherMembers = new ItemList(".panel.member");
						}
						byte count = packet.reader().readByte();
						new StringBuffer("member lent====================================").append(count);
						Display.log();
						for (int i = 0; i < count; i++) {
							QueueEntry member = new QueueEntry();
							member.id = packet.reader().readInt();
							member.head = packet.reader().readShort();
							member.body = packet.reader().readShort();
							member.leg = packet.reader().readShort();
							member.name = packet.reader().readUTF();
							member.role = packet.reader().readByte();
							member.info = packet.reader().readUTF();
							packet.reader().readInt();
							packet.reader().readInt();
							member.contribution = packet.reader().readInt();
							member.xuText = ImageCache.formatMoney(packet.reader().readInt());
							if (Fighter.current.clan != null && Fighter.current.clan.id == clanId) {
								GameCanvas.menu.myMembers.addElement(member);
							} else {
								GameCanvas.menu.otherMembers.addElement(member);
							}
						}
						// For the player's own clan the list is stored without changing the view.
						if (Fighter.current.clan != null && Fighter.current.clan.id == clanId) {
							return;
						}
						if (GameCanvas.menu.mode == 0) {
							GameCanvas.menu.showingMembers = true;
							GameCanvas.menu.showingSearch = false;
							GameCanvas.menu.showingTop = false;
							// In mode 0 the other clan's list is shown with two extra rows
							// counted: 5 members give a memberCount of 7.
							GameCanvas.menu.memberCount = GameCanvas.menu.otherMembers.size() + 2;
							GameCanvas.menu.showMemberList();
							return;
						}
						// In mode 1 the member view is opened through viewMembers instead.
						if (GameCanvas.menu.mode == 1) {
							GameCanvas.menu.viewMembers = true;
							GameCanvas.menu.showMembers();
						}
						return;
					}
					// Clan icon catalog. Actions 1 and 3 replace the whole list and open the icon
					// picker; action 4 updates the local clan's icon and slogan.
					case -103: {
						ListRow.hideLoading();
						byte action = packet.reader().readByte();
						new StringBuffer("cAction= ").append(action);
						Display.log();
						if (action == 1 || action == 3) {
							GameCanvas.closeDialog();
							// The list is emptied first, so contains further down is true only for
							// an id repeated within this same message.
							IconEntry.e.removeAllElements();
							ColorTable.page = packet.reader().readByte();
							ColorTable.pageCount = packet.reader().readByte();
							// The entry count is unsigned (0 to 255), while page and pageCount are
							// signed bytes.
							int count = packet.reader().readUnsignedByte();
							for (int i = 0; i < count; i++) {
								IconEntry iconEntry = new IconEntry();
								iconEntry.id = packet.reader().readShort();
								new StringBuffer("id icon = ").append(iconEntry.id);
								Display.log();
								iconEntry.name = packet.reader().readUTF();
								// A negative id takes its name from ColorTable.names at i plus 1,
								// ignoring the received name. The third entry (i equal to 2) takes
								// names[3].
								if (iconEntry.id < 0) {
									iconEntry.name = ColorTable.names[i + 1];
								}
								iconEntry.xuPrice = packet.reader().readInt();
								iconEntry.luongPrice = packet.reader().readInt();
								if (!IconEntry.contains(iconEntry.id)) {
									IconEntry.add(iconEntry);
								} else {
									// find takes the id cast to byte, so ids outside -128 to 127
									// wrap around. For example, 300 is looked up as 44.
									IconEntry.find((byte) iconEntry.id).name = iconEntry.name;
									IconEntry.find((byte) iconEntry.id).xuPrice = iconEntry.xuPrice;
									IconEntry.find((byte) iconEntry.id).luongPrice = iconEntry.luongPrice;
								}
							}
							if (GameCanvas.menu.clanIcons == null) {
								GameCanvas.menu.clanIcons = new ColorTable();
							}
							GameCanvas.menu.clanIcons.show(false);
							if (Fighter.current.clan != null) {
								GameCanvas.menu.showClanIcons();
							}
						}
						// Action 4 assumes the local player has a clan object. Otherwise the
						// assignment throws and the outer catch ends the message.
						if (action == 4) {
							Fighter.current.clan.iconId = packet.reader().readShort();
							Fighter.current.clan.slogan = packet.reader().readUTF();
							new StringBuffer("change slogan ").append(Fighter.current.clan.slogan);
							Display.log();
						}
						return;
					}
					// Opens a new info screen after closing any open dialog.
					case -99: {
						GameCanvas.closeDialog();
						GameCanvas.infoScreen = new InfoScreen();
						GameCanvas.infoScreen.show();
						return;
					}
					// World map messages, selected by a sub-command byte. They use
					// Game2.worldPlayers instead of the battle slots in Game2.players.
					case -98: {
						byte subCommand = packet.reader().readByte();
						new StringBuffer("SUB CMD= ").append(subCommand);
						Display.log();
						switch (subCommand) {
							// A player enters the world at slot index: identity, exp, look,
							// avatar, busy flag, channel, optional clan, point and position. When
							// the id equals MyMidlet.myChar.id, this client's world view is reset
							// and started.
							case 0: {
								byte index = packet.reader().readByte();
								new StringBuffer("join index= ").append(index);
								Display.log();
								// The slot always receives a new Fighter. Sub-command 15 reuses an
								// existing one instead.
								Game2.worldPlayers[index] = new Fighter();
								Game2.worldPlayers[index].id = packet.reader().readInt();
								Game2.worldPlayers[index].name = packet.reader().readUTF();
								Game2.worldPlayers[index].clanId = packet.reader().readShort();
								Game2.worldPlayers[index].exp = packet.reader().readInt();
								Game2.worldPlayers[index].updateLevel();
								Game2.worldPlayers[index].head = packet.reader().readShort();
								Game2.worldPlayers[index].leg = packet.reader().readShort();
								Game2.worldPlayers[index].body = packet.reader().readShort();
								Game2.worldPlayers[index].hat = packet.reader().readShort();
								Game2.worldPlayers[index].glasses = packet.reader().readShort();
								Game2.worldPlayers[index].gun = packet.reader().readShort();
								Game2.worldPlayers[index].index = index;
								Game2.worldPlayers[index].avatar = packet.reader().readByte();
								// Flying avatars start in flight with flyMode 2. Other players
								// start falling until ground is found below.
								if (Game2.worldPlayers[index].isFlying()) {
									Game2.worldPlayers[index].flying = true;
									Game2.worldPlayers[index].flyMode = 2;
									Game2.worldPlayers[index].falling = false;
								} else {
									Game2.worldPlayers[index].falling = true;
								}
								new StringBuffer("joint id= ").append(Game2.worldPlayers[index].id).append(", name=")
										.append(Game2.worldPlayers[index].name).append(", exp=")
										.append(Game2.worldPlayers[index].exp).append(" head= ")
										.append(Game2.worldPlayers[index].head).append(" leg= ")
										.append(Game2.worldPlayers[index].leg).append(" body=")
										.append(Game2.worldPlayers[index].body).append(" hat= ")
										.append(Game2.worldPlayers[index].hat).append(" wp= ")
										.append(Game2.worldPlayers[index].gun).append(" ??? isAvenger ")
										.append(Game2.worldPlayers[index].avatar);
								Display.log();
								// Entering as the local player resets the renderer, records the
								// slot in WorldScreen.myIndex and myChar.index, copies the vip
								// level, sets the badge and clears the loaded lands.
								if (Game2.worldPlayers[index].id == MyMidlet.myChar.id) {
									Renderer.reset();
									Game2.worldPlayers[index].isMe = true;
									WorldScreen.myIndex = index;
									MyMidlet.myChar.index = index;
									Game2.worldPlayers[index].vip = MyMidlet.myChar.vip;
									Game2.worldPlayers[index].badge = WorldScreen.getBadge();
									BossRegistry.lands.removeAllElements();
								}
								// One byte sets busy when it equals 1. The next byte overwrites
								// WorldScreen.channel for every joining player, not only the local
								// one.
								Game2.worldPlayers[index].busy = packet.reader().readByte() == 1;
								WorldScreen.channel = packet.reader().readByte();
								Display.log();
								int clanId = packet.reader().readInt();
								// A clan id of -1 means no clan, and then no icon short follows in
								// the stream.
								if (clanId != -1) {
									Game2.worldPlayers[index].clan = new ChatMessage();
									Game2.worldPlayers[index].clanId = clanId;
									Game2.worldPlayers[index].clan.iconId = packet.reader().readShort();
								}
								Game2.worldPlayers[index].point = packet.reader().readByte();
								short x = packet.reader().readShort();
								short y = packet.reader().readShort();
								new StringBuffer(String.valueOf(Game2.worldPlayers[index].name))
										.append(" v\u1eeba v\u00e0o b\u00e0n point = ")
										.append(Game2.worldPlayers[index].point);
								scene.refreshPlayers();
								if (Game2.worldPlayers[index].isMe) {
									GameCanvas.worldScreen.onJoin();
								}
								// Every player except the local one is marked remote.
								Game2.worldPlayers[index].remote = MyMidlet.myChar.id != Game2.worldPlayers[index].id;
								if (Game2.worldPlayers[index].isFlying()) {
									Game2.worldPlayers[index].setPosition(x, y);
									Game2.worldPlayers[index].falling = false;
								} else {
									// drop down until a solid tile is found
									int groundY = y;
									// The search walks down one unit at a time from y, testing bit
									// 4 of the tile flags. With y at 900 and solid ground at 950,
									// the player is placed at 950, and the local player's new
									// position is sent to the server.
									while ((WorldScreen.tileMap.getFlags(x, groundY) & 4) != 4 && ++groundY <= 1000) {
									}
									// When nothing solid is found by 1000, the player keeps the
									// received y and stays falling.
									if (groundY > 1000) {
										Game2.worldPlayers[index].setPosition(x, y);
									} else {
										Game2.worldPlayers[index].setPosition(x, groundY);
										if (Game2.worldPlayers[index].isMe) {
											Sound.getInstance().sendWorldMove(x, groundY);
										}
										Game2.worldPlayers[index].state = 0;
										Game2.worldPlayers[index].falling = false;
									}
								}
								// For the local player the view is reset and the world screen
								// started only after positioning, so it starts from the final
								// position.
								if (Game2.worldPlayers[index].isMe) {
									IconSet.resetView();
									GameCanvas.worldScreen.start();
								}
								return;
							}
							// A player leaves the world. When it is the local player, the world
							// screen is left, every world slot emptied and the tile map, overlay,
							// NPCs and renderer cleared; otherwise only that slot is cleared.
							case 1: {
								byte index = packet.reader().readByte();
								if (Game2.worldPlayers[index] != null) {
									if (Game2.worldPlayers[index].isMe) {
										Display.log();
										if (GameCanvas.currentScreen == GameCanvas.worldScreen) {
											ScreenRouter.getInstance().back();
										}
										// Slots are cleared one by one because the array itself is
										// shared and kept.
										for (int i = 0; i < Game2.worldPlayers.length; i++) {
											if (Game2.worldPlayers[i] != null) {
												Game2.worldPlayers[i] = null;
											}
										}
										if (WorldScreen.tileMap != null) {
											WorldScreen.tileMap.clear();
										}
										if (WorldScreen.overlay != null) {
											WorldScreen.overlay.clear();
										}
										WorldScreen.npcs.removeAllElements();
										Renderer.reset();
										return;
									}
									Game2.worldPlayers[index] = null;
								}
								return;
							}
							// Movement of another world player. Moves for the local player are
							// ignored, and their coordinates are left unread since nothing follows
							// in the message.
							case 2: {
								byte index = packet.reader().readByte();
								if (Game2.worldPlayers[index] != Game2.getWorldMe()) {
									short x = packet.reader().readShort();
									short y = packet.reader().readShort();
									Game2.worldPlayers[index].targetX = x;
									Game2.worldPlayers[index].targetY = y;
									if (Game2.worldPlayers[index].x == x && Game2.worldPlayers[index].y == y) {
										return;
									}
									// A flying player gets a target and state 1 and moves toward
									// it. A walking player is routed through moveWorldPlayer.
									if (Game2.worldPlayers[index].isFlying()) {
										Game2.worldPlayers[index].state = 1;
										Game2.worldPlayers[index].targetX = x;
										Game2.worldPlayers[index].targetY = y;
										return;
									}
									Game2.moveWorldPlayer(index, x, y);
								}
								return;
							}
							// A chat bubble over the world player at the given slot.
							case 3: {
								byte index = packet.reader().readByte();
								String text = packet.reader().readUTF();
								WorldScreen.showChat(index, text);
								return;
							}
							case 4: {
								byte index = packet.reader().readByte();
								if (Game2.worldPlayers[index] != null) {
									GameCanvas.worldScreen.showPlayerMenu(2, Game2.worldPlayers[index]);
								}
								return;
							}
							// Area list for the world map, as four parallel arrays, one entry per
							// area.
							case 7: {
								ListRow.hideLoading();
								// The inner try means a truncated list still shows the menu.
								// Entries after the failure stay 0 because the arrays were sized
								// before the reads.
								try {
									MenuScreen.areaIds = new int[packet.reader().readByte()];
									MenuScreen.areaTypes = new int[MenuScreen.areaIds.length];
									MenuScreen.areaPlayers = new int[MenuScreen.areaIds.length];
									MenuScreen.areaMax = new int[MenuScreen.areaIds.length];
									for (int i = 0; i < MenuScreen.areaIds.length; i++) {
										MenuScreen.areaIds[i] = packet.reader().readByte();
										MenuScreen.areaTypes[i] = packet.reader().readByte();
										MenuScreen.areaPlayers[i] = packet.reader().readByte();
										MenuScreen.areaMax[i] = packet.reader().readByte();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								GameCanvas.menu.showAreas();
								GameCanvas.menu.show();
								return;
							}
							// Trade between world players. Action 0 is an invite, 1 opens the
							// trade window, 2 removes one of the player's own offered items, 6
							// receives the partner's locked offer and 7 closes the window.
							case 9: {
								byte action = packet.reader().readByte();
								new StringBuffer("server gui ve giao dich action = ").append(action);
								Display.log();
								if (action == 0) {
									int playerId = packet.reader().readInt();
									GameCanvas.worldScreen.onTradeInvite(playerId);
								}
								// If the partner is not in the world slots, nothing opens.
								if (action == 1) {
									Fighter partner = Game2.findPlayerById(packet.reader().readInt());
									if (partner == null) {
										return;
									}
									GameCanvas.menu.showTrade(partner);
									GameCanvas.menu.show();
									Sound.getInstance();
								}
								// The player's own offered item is found by its index field; only
								// the first match is removed.
								if (action == 2) {
									byte itemIndex = packet.reader().readByte();
									for (int i = 0; i < GameCanvas.menu.myTradeItems.size(); i++) {
										Item item = (Item) GameCanvas.menu.myTradeItems.elementAt(i);
										if (item.index == itemIndex) {
											GameCanvas.menu.myTradeItems.removeElement(item);
											break;
										}
									}
								}
								// The partner's offer locks trading in both menus and replaces the
								// partner's item list in each. The money amount comes first, then
								// an unsigned item count.
								if (action == 6) {
									GameCanvas.menu.tradeLocked = true;
									if (GameCanvas.menu2 != null) {
										GameCanvas.menu2.tradeLocked = true;
									}
									GameCanvas.menu.otherTradeItems.removeAllElements();
									if (GameCanvas.menu2 != null) {
										GameCanvas.menu2.otherTradeItems.removeAllElements();
									}
									int money = packet.reader().readInt();
									int count = packet.reader().readUnsignedByte();
									new StringBuffer("numC=").append(count);
									Display.log();
									for (int i = 0; i < count; i++) {
										short templateId = packet.reader().readShort();
										// Template id -1 is an empty slot with no further fields.
										// The loop index still advances, so later items keep their
										// stream position as index.
										if (templateId != -1) {
											Item item = new Item();
											item.template = ItemTemplates
													.get(new StringBuffer(String.valueOf(templateId)).toString());
											item.quantity = packet.reader().readByte();
											new StringBuffer("item quaitly= ").append(item.quantity);
											Display.log();
											item.level = packet.reader().readByte();
											item.info = packet.reader().readUTF();
											item.note = packet.reader().readUTF();
											item.index = i;
											item.gems = new ItemList("");
											item.gemCount = 0;
											item.expiring = false;
											byte optionCount = packet.reader().readByte();
											if (optionCount != 0) {
												item.options = new Stat[optionCount];
												for (int j = 0; j < item.options.length; j++) {
													byte optionId = packet.reader().readByte();
													int optionValue = packet.reader().readUnsignedShort();
													if (optionId != -1) {
														item.options[j] = new Stat(optionId, optionValue);
													}
													// Option 15 is a time left in hours, split into days
													// and hours: 50 gives 2 days and 2 hours.
													if (optionId == 15) {
														item.expiring = true;
														item.days = optionValue / 24;
														item.hours = optionValue % 24;
													}
													// Option 16 counts a gem socket. A nonzero value is
													// a gem template id, and the gem's icon id is stored
													// as a string for drawing. An unknown id adds to the
													// count but not to the gem list.
													if (optionId == 16) {
														item.gemCount++;
														ItemTemplate gem;
														if (optionValue != 0 && (gem = ItemTemplates.get(
																new StringBuffer(String.valueOf(optionValue)).toString())) != null) {
															item.gems.addElement(
																	new StringBuffer(String.valueOf(gem.iconId)).toString());
														}
													}
													// Option 17 carries the item's upgrade value.
													if (optionId == 17) {
														item.upgrade = optionValue;
													}
												}
												item.stamp = MenuScreen.createStamp();
											}
											// When a side panel exists the items go there,
											// otherwise into the main menu.
											if (GameCanvas.menu2 != null) {
												GameCanvas.menu2.otherTradeItems.addElement(item);
											} else {
												GameCanvas.menu.otherTradeItems.addElement(item);
											}
										}
									}
									// Accepting the partner's offer clears the equipped marks in
									// the inventory and empties activeItems.
									for (int i = 0; i < Fighter.inventory.length; i++) {
										if (Fighter.inventory[i] != null) {
											Fighter.inventory[i].equipped = false;
										}
									}
									for (int i = 0; i < Fighter.activeItems.length; i++) {
										Fighter.activeItems[i] = null;
									}
									ListRow.hideLoading();
									// The money is stored on the panel that shows the trade. The
									// main menu is refreshed only in mode 2.
									if (GameCanvas.menu2 != null) {
										GameCanvas.menu2.refreshTrade(false);
										GameCanvas.menu2.tradeMoney = money;
									} else {
										GameCanvas.menu.tradeMoney = money;
										if (GameCanvas.menu.mode == 2) {
											GameCanvas.menu.refreshTrade(false);
										}
									}
								}
								// Action 7 closes the menu if it is open.
								if (action == 7) {
									ListRow.hideLoading();
									if (GameCanvas.menu.visible) {
										GameCanvas.menu.close();
										return;
									}
								}
								return;
							}
							// The NPC list is rebuilt from scratch. Each entry carries an ignored
							// byte, a position, a template and four shorts.
							case 10: {
								WorldScreen.npcs.removeAllElements();
								byte count = packet.reader().readByte();
								new StringBuffer("NPC size= ").append(count);
								Display.log();
								for (int i = 0; i < count; i++) {
									packet.reader().readByte();
									short x = packet.reader().readShort();
									short y = packet.reader().readShort();
									byte template = packet.reader().readByte();
									new StringBuffer("template = ").append(template);
									Display.log();
									short value1 = packet.reader().readShort();
									short value2 = packet.reader().readShort();
									short value3 = packet.reader().readShort();
									short value4 = packet.reader().readShort();
									new StringBuffer("============= ").append(x).append(" == ").append(value1);
									Display.log();
									// Template 6 entries are skipped, yet the loop index i still
									// advances. The NPC ids passed to NpcEntry can therefore have
									// gaps.
									if (template != 6) {
										Display.log();
										NpcEntry npcEntry = new NpcEntry(i, x, y, template, value1, value2, value3, value4);
										WorldScreen.npcs.addElement(npcEntry);
										Display.log();
									}
								}
								return;
							}
							// NPC dialog. The menu appears only when the matching NPC is the one
							// the local world player is next to.
							case 12: {
								byte npcId = packet.reader().readByte();
								new StringBuffer("npc id= ").append(npcId);
								Display.log();
								for (int i = 0; i < WorldScreen.npcs.size(); i++) {
									NpcEntry npcEntry = (NpcEntry) WorldScreen.npcs.elementAt(i);
									// If no NPC matches, the text and options stay unread and the
									// message is dropped.
									if (npcEntry.npcId == npcId && npcEntry.equals(Game2.getWorldMe().nearNpc)) {
										String text = packet.reader().readUTF();
										byte optionCount = packet.reader().readByte();
										// The first entry is always the fixed action with code 19;
										// each server option that follows uses code 8 on the world
										// screen.
										ItemList menu = new ItemList("menu");
										menu.addElement(new Callback("Chi\u1ebfn \u0111\u1ea5u", GameCanvas.worldScreen, 19, null));
										for (int j = 0; j < optionCount; j++) {
											menu.addElement(new Callback(packet.reader().readUTF(), GameCanvas.worldScreen, 8, null));
										}
										// An already visible command menu is kept, and the new
										// dialog is not shown.
										if (!GameCanvas.commandMenu.visible) {
											GameCanvas.commandMenu.show(menu);
											DetailView.showAt(npcEntry.avatar, text, 100000, npcEntry.x, npcEntry.y - 50);
											// The selection returns to the first entry only once
											// after npcMenuReset is set, so repeated dialogs keep
											// the cursor where it was.
											if (Fighter.npcMenuReset) {
												Fighter.npcMenuReset = false;
												GameCanvas.commandMenu.selected = 0;
											}
										}
										return;
									}
								}
								return;
							}
							// Busy flag of one world player. For an empty slot the byte is left
							// unread.
							case 13: {
								byte index = packet.reader().readByte();
								if (Game2.worldPlayers[index] != null) {
									Game2.worldPlayers[index].busy = packet.reader().readByte() == 1;
								}
								return;
							}
							// Unlock lists. Action 0 covers bosses and action 3 covers menu
							// features.
							case 14: {
								byte action = packet.reader().readByte();
								if (action == 0) {
									byte count = packet.reader().readByte();
									// Every boss is locked first, and then the listed ids are
									// unlocked, so bosses missing from the list end up locked.
									// Unknown ids are ignored.
									for (int i = 0; i < BossRegistry.bosses.size(); i++) {
										((BossInfo) BossRegistry.bosses.elementAt(i)).unlocked = false;
									}
									for (int i = 0; i < count; i++) {
										byte bossId = packet.reader().readByte();
										for (int j = 0; j < BossRegistry.bosses.size(); j++) {
											BossInfo bossInfo = (BossInfo) BossRegistry.bosses.elementAt(j);
											if (bossInfo.id == bossId) {
												bossInfo.unlocked = true;
												break;
											}
										}
									}
									// The boss tab is rebuilt unless tab 26 is already showing,
									// and the menu is opened if it is hidden.
									if (GameCanvas.menu.tab != 26) {
										GameCanvas.menu.showBosses();
									}
									if (!GameCanvas.menu.visible) {
										GameCanvas.menu.show();
									}
								}
								// Feature flags are reset over MenuScreen.features.length entries,
								// and each received byte is used directly as an index into
								// unlocked. An index out of range throws and stops the loop.
								if (action == 3) {
									byte count = packet.reader().readByte();
									for (int i = 0; i < MenuScreen.features.length; i++) {
										GameCanvas.menu.unlocked[i] = false;
									}
									for (int i = 0; i < count; i++) {
										GameCanvas.menu.unlocked[packet.reader().readByte()] = true;
									}
									if (GameCanvas.menu.tab != 27) {
										GameCanvas.menu.showFeatures();
									}
									if (!GameCanvas.menu.visible) {
										GameCanvas.menu.show();
									}
								}
								return;
							}
							// Refreshes a world player's data without moving it. An existing
							// Fighter at the slot is reused, so its position and state remain.
							case 15: {
								byte index = packet.reader().readByte();
								new StringBuffer("join index= ").append(index);
								Display.log();
								if (Game2.worldPlayers[index] == null) {
									Game2.worldPlayers[index] = new Fighter();
								}
								Game2.worldPlayers[index].id = packet.reader().readInt();
								Game2.worldPlayers[index].name = packet.reader().readUTF();
								Game2.worldPlayers[index].clanId = packet.reader().readShort();
								Game2.worldPlayers[index].exp = packet.reader().readInt();
								Game2.worldPlayers[index].updateLevel();
								Game2.worldPlayers[index].head = packet.reader().readShort();
								Game2.worldPlayers[index].leg = packet.reader().readShort();
								Game2.worldPlayers[index].body = packet.reader().readShort();
								Game2.worldPlayers[index].hat = packet.reader().readShort();
								Game2.worldPlayers[index].glasses = packet.reader().readShort();
								Game2.worldPlayers[index].gun = packet.reader().readShort();
								Game2.worldPlayers[index].index = index;
								Game2.worldPlayers[index].avatar = packet.reader().readByte();
								if (Game2.worldPlayers[index].isFlying()) {
									Game2.worldPlayers[index].flying = true;
									Game2.worldPlayers[index].flyMode = 2;
									Game2.worldPlayers[index].falling = false;
								} else {
									Game2.worldPlayers[index].falling = true;
								}
								new StringBuffer("joint id= ").append(Game2.worldPlayers[index].id).append(", name=")
										.append(Game2.worldPlayers[index].name).append(", exp=")
										.append(Game2.worldPlayers[index].exp).append(" head= ")
										.append(Game2.worldPlayers[index].head).append(" leg= ")
										.append(Game2.worldPlayers[index].leg).append(" body=")
										.append(Game2.worldPlayers[index].body).append(" hat= ")
										.append(Game2.worldPlayers[index].hat).append(" wp= ")
										.append(Game2.worldPlayers[index].gun).append(" ??? isAvenger ")
										.append(Game2.worldPlayers[index].avatar);
								Display.log();
								// The local player gets the same identity setup as in sub-command
								// 0, except that the renderer and the lands are not reset.
								if (Game2.worldPlayers[index].id == MyMidlet.myChar.id) {
									Game2.worldPlayers[index].isMe = true;
									WorldScreen.myIndex = index;
									MyMidlet.myChar.index = index;
									Game2.worldPlayers[index].vip = MyMidlet.myChar.vip;
									Game2.getWorldMe().badge = WorldScreen.getBadge();
								}
								// Only the point byte follows the look here; there is no busy
								// flag, channel, clan or position as in sub-command 0.
								Game2.worldPlayers[index].point = packet.reader().readByte();
								Game2.worldPlayers[index].remote = MyMidlet.myChar.id != Game2.worldPlayers[index].id;
								if (Game2.worldPlayers[index].isFlying()) {
									Game2.getWorldMe().baseY = Game2.getWorldMe().y;
									Game2.getWorldMe().groundY = (short) Game2.getWorldMe().y;
									Game2.worldPlayers[index].falling = false;
									return;
								}
								Game2.worldPlayers[index].falling = true;
								return;
							}
							default:
								return;
						}
					}
					// Land data. Action 1 clears the map items; action 0 fills data arrays of
					// lands that are already loaded.
					case -92: {
						Display.log();
						byte action = packet.reader().readByte();
						if (action == 1) {
							BossRegistry.mapItems.removeAllElements();
						}
						if (action == 0) {
							byte count = packet.reader().readByte();
							for (int i = 0; i < count; i++) {
								// The land index must point into BossRegistry.lands. An index past
								// its end throws and drops the rest of the message.
								short landIndex = packet.reader().readShort();
								int length = packet.reader().readInt();
								new StringBuffer("lent = ").append(length);
								Display.log();
								((Land) BossRegistry.lands.elementAt(landIndex)).data = new int[length];
								for (int j = 0; j < length; j++) {
									((Land) BossRegistry.lands.elementAt(landIndex)).data[j] = packet.reader().readInt();
								}
								((Land) BossRegistry.lands.elementAt(landIndex)).loaded = true;
							}
						}
						return;
					}
					// Battle skills, selected by one byte: 0 disguise, 1 to 3 and 5 targeting
					// menus for the local player, 4 a strike.
					case -91: {
						byte skill = packet.reader().readByte();
						ListRow.hideLoading();
						// Disguise: the player's own look, max hp and the target's name are saved
						// in a spare Fighter. The target's look and hp are then copied onto the
						// player.
						if (skill == 0) {
							byte index = packet.reader().readByte();
							byte targetIndex = packet.reader().readByte();
							if (Game2.players[targetIndex] != null && Game2.players[index] != null) {
								Game2.players[index].disguised = true;
								Game2.players[index].disguise = new Fighter();
								Game2.players[index].disguise.head = Game2.players[index].head;
								Game2.players[index].disguise.leg = Game2.players[index].leg;
								Game2.players[index].disguise.body = Game2.players[index].body;
								Game2.players[index].disguise.gun = Game2.players[index].gun;
								Game2.players[index].disguise.hat = Game2.players[index].hat;
								Game2.players[index].disguise.glasses = Game2.players[index].glasses;
								Game2.players[index].disguise.avatar = Game2.players[index].avatar;
								Game2.players[index].disguise.maxHp = Game2.players[index].maxHp;
								Game2.players[index].disguise.name = Game2.players[targetIndex].name;
								// For a viewer on the disguised player's team, the disguise keeps
								// that team. For anyone else it shows the target's team, so
								// opponents see a teammate.
								if (Game2.getMe().team == Game2.players[index].team) {
									Game2.players[index].disguise.team = Game2.players[index].team;
								} else {
									Game2.players[index].disguise.team = Game2.players[targetIndex].team;
								}
								Game2.players[index].head = Game2.players[targetIndex].head;
								Game2.players[index].leg = Game2.players[targetIndex].leg;
								Game2.players[index].body = Game2.players[targetIndex].body;
								Game2.players[index].gun = Game2.players[targetIndex].gun;
								Game2.players[index].hat = Game2.players[targetIndex].hat;
								Game2.players[index].glasses = Game2.players[targetIndex].glasses;
								Game2.players[index].avatar = Game2.players[targetIndex].avatar;
								Game2.players[index].hp = Game2.players[targetIndex].hp;
								Game2.players[index].maxHp = Game2.players[targetIndex].maxHp;
								// The hp bar uses a 25-step scale with integer division: 300 of
								// 1200 hp gives 6. A target maxHp of 0 would throw and end the
								// message.
								Game2.players[index].hpBar = Game2.players[targetIndex].hp * 25
										/ Game2.players[targetIndex].maxHp;
							}
							new Effect(Game2.players[index].x, Game2.players[index].y, (byte) 9);
						}
						// Skills 1, 2 and 3 each set a flag on the local player and open a
						// two-entry menu. It offers the plain shot (code 1019) and the skill
						// action (codes 15002, 15004 and 15005).
						if (skill == 1) {
							Game2.players[IconSet.myIndex].selectTarget = true;
							ItemList menu = new ItemList("");
							menu.addElement(new Callback("B\u1eafn", GameCanvas.gameScreen, 1019, null));
							menu.addElement(new Callback("Ch\u1ecdn m\u1ee5c ti\u00eau", GameCanvas.gameScreen, 15002,
									Game2.players[IconSet.myIndex]));
							GameCanvas.commandMenu.show(menu);
						}
						if (skill == 2) {
							Game2.players[IconSet.myIndex].cloneSkill = true;
							ItemList menu = new ItemList("");
							menu.addElement(new Callback("B\u1eafn", GameCanvas.gameScreen, 1019, null));
							menu.addElement(new Callback("Nh\u00e2n b\u1ea3n", GameCanvas.gameScreen, 15004,
									Game2.players[IconSet.myIndex]));
							GameCanvas.commandMenu.show(menu);
						}
						if (skill == 3) {
							Game2.players[IconSet.myIndex].thunderSkill = true;
							ItemList menu = new ItemList("");
							menu.addElement(new Callback("B\u1eafn", GameCanvas.gameScreen, 1019, null));
							menu.addElement(new Callback("S\u1ea5m s\u00e9t", GameCanvas.gameScreen, 15005,
									Game2.players[IconSet.myIndex]));
							GameCanvas.commandMenu.show(menu);
						}
						// A strike: an ignored byte, a radius and a count, then one point per
						// strike. Each point draws two effects, blows a hole of that radius in the
						// terrain and throws three particles.
						if (skill == 4) {
							packet.reader().readByte();
							byte radius = packet.reader().readByte();
							byte count = packet.reader().readByte();
							// The camera shakes only when more than one strike arrives.
							if (count > 1) {
								Camera.shake = 4;
							}
							short[] xs = new short[count];
							short[] ys = new short[count];
							for (int i = 0; i < count; i++) {
								xs[i] = packet.reader().readShort();
								ys[i] = packet.reader().readShort();
								new Effect(xs[i], Camera.top, xs[i], ys[i], (byte) 17);
								new Effect(xs[i], ys[i], (byte) 9);
								IconSet.terrain.explode(xs[i], ys[i], radius);
								IconSet.particles.spawn(xs[i], ys[i], Display.random(7), Display.randomRange(-11, -8), (byte) 3);
								IconSet.particles.spawn(xs[i], ys[i], Display.random(6), Display.randomRange(-11, -7), (byte) 3);
								IconSet.particles.spawn(xs[i], ys[i], Display.random(5), Display.randomRange(-11, -7), (byte) 3);
							}
						}
						// The disguise menu is offered only when at least one living enemy exists.
						// An enemy is on another team, not the local player, not an NPC, has an id
						// of at least -1000000, lifeState 0 and hp above 0.
						if (skill == 5) {
							int enemies = 0;
							for (int i = 0; i < Game2.players.length; i++) {
								if (Game2.players[i] != null) {
									Fighter me = Game2.players[IconSet.myIndex];
									if (Game2.players[i].id != me.id && Game2.players[i].id >= -1000000
											&& Game2.players[i].lifeState == 0 && !Game2.players[i].isNpc
											&& Game2.players[i].hp > 0 && Game2.players[i].team != me.team) {
										enemies++;
									}
								}
							}
							if (enemies != 0) {
								Game2.players[IconSet.myIndex].disguiseSkill = true;
								ItemList menu = new ItemList("");
								menu.addElement(new Callback("B\u1eafn", GameCanvas.gameScreen, 1019, null));
								menu.addElement(new Callback("Gi\u1ea3 d\u1ea1ng", GameCanvas.gameScreen, 15000,
										Game2.players[IconSet.myIndex]));
								GameCanvas.commandMenu.show(menu);
							}
						}
						return;
					}
					// The local player's look changed. It is copied onto Fighter.current and, when
					// the id matches, onto the local world player.
					case -90: {
						int playerId = packet.reader().readInt();
						short head = packet.reader().readShort();
						short leg = packet.reader().readShort();
						short body = packet.reader().readShort();
						short hat = packet.reader().readShort();
						short glasses = packet.reader().readShort();
						short gun = packet.reader().readShort();
						Fighter.current.head = head;
						Fighter.current.leg = leg;
						Fighter.current.body = body;
						Fighter.current.hat = hat;
						Fighter.current.glasses = glasses;
						Fighter.current.gun = gun;
						Fighter.current.avatar = packet.reader().readByte();
						// A flying avatar switches Fighter.current to flyMode 2.
						if (Fighter.current.isFlying()) {
							Fighter.current.flyMode = 2;
						}
						if (Game2.getWorldMe() != null && playerId == Game2.getWorldMe().id) {
							Game2.getWorldMe().head = head;
							Game2.getWorldMe().leg = leg;
							Game2.getWorldMe().body = body;
							Game2.getWorldMe().hat = hat;
							Game2.getWorldMe().glasses = glasses;
							Game2.getWorldMe().gun = gun;
							Game2.getWorldMe().avatar = Fighter.current.avatar;
							// After a look change, a walking avatar falls until it lands. A flying
							// one stops falling and takes its current y as the base and ground
							// height.
							if (!Fighter.current.isFlying()) {
								Fighter.current.falling = true;
								Game2.getWorldMe().falling = true;
								return;
							}
							Fighter.current.falling = false;
							Game2.getWorldMe().falling = false;
							Game2.getWorldMe().baseY = Game2.getWorldMe().y;
							Game2.getWorldMe().groundY = (short) Game2.getWorldMe().y;
						}
						return;
					}
					// Server option flag: true only when the byte equals 1.
					case -89:
						GameCanvas.serverOption = packet.reader().readByte() == 1;
						return;
					// Account result. On failure the reason is shown; on success the settings are
					// saved, the stored "userAo" name is replaced by an empty string and the game
					// stops.
					case -71: {
						boolean isRes = packet.reader().readBoolean();
						new StringBuffer("isRes= ").append(isRes);
						Display.log();
						if (!isRes) {
							GameCanvas.showAlert(packet.reader().readUTF());
							return;
						}
						Settings.getInstance().save();
						ImageCache.saveString("userAo", "");
						GameCanvas.closeDialog();
						Game.getInstance().stop();
						return;
					}
					// A server text with a button menu. Type 0 offers only Close (code 1001). Type
					// 1 adds a captioned action (code 1000) carrying a data string. Both go to
					// DetailView.target.
					case -70: {
						Display.log();
						GameCanvas.closeDialog();
						String text = packet.reader().readUTF();
						DetailView.show(text, 100000);
						byte type = packet.reader().readByte();
						if (type == 0) {
							ItemList menu = new ItemList("menu");
							menu.addElement(new Callback(Strings.closeText(), DetailView.target, 1001, null));
							GameCanvas.commandMenu.show(menu);
						}
						if (type == 1) {
							String data = packet.reader().readUTF();
							String caption = packet.reader().readUTF();
							ItemList menu = new ItemList("menu");
							menu.addElement(new Callback(caption, DetailView.target, 1000, data));
							menu.addElement(new Callback(Strings.closeText(), DetailView.target, 1001, null));
							GameCanvas.commandMenu.show(menu);
						}
						return;
					}
					// Boss actions: the boss slot index and an action type come first.
					case -68: {
						byte bossIndex = packet.reader().readByte();
						byte type = packet.reader().readByte();
						new StringBuffer("type boss= ").append(type);
						Display.log();
						switch (type) {
							case 0: {
								if (Game2.players[bossIndex] != null) {
									// Type 0 casts the boss to EffectActor. Any other Fighter type
									// throws here and the message ends.
									Game2.players[bossIndex].state = 20;
									((EffectActor) Game2.players[bossIndex]).startSummon();
									IconSet.camera.follow(bossIndex);
								}
								Client.playMove();
								// Each burst carries a bullet flag, a point, and a list of players
								// pushed to new positions.
								byte count = packet.reader().readByte();
								new StringBuffer("n=").append(count);
								Display.log();
								for (int i = 0; i < count; i++) {
									byte hasBullet = packet.reader().readByte();
									short x = packet.reader().readShort();
									short y = packet.reader().readShort();
									IconSet.camera.moveTo(x, y);
									// Only the first burst shakes the whole view. Every burst adds
									// sprite 29 at its point and sets Camera.shake to 2.
									if (i == 0) {
										IconSet.shake();
									}
									Queue.add(new SpriteEntry(29, x, y, 3, 1, 1));
									Camera.shake = 2;
									short[] xs = { x };
									short[] ys = { y };
									// A nonzero flag adds a bullet effect of kind 61 at that
									// point, owned by the boss.
									if (hasBullet != 0) {
										IconSet.bulletManager.effects.addElement(new ItemCheck((byte) 61, xs, ys, bossIndex));
									}
									// Pushed players get x, lastX and targetX set to the same
									// value, and y and targetY likewise, so they sit at the new
									// point at once. Empty slots still consume their bytes.
									byte pushed = packet.reader().readByte();
									for (int j = 0; j < pushed; j++) {
										byte index = packet.reader().readByte();
										short newX = packet.reader().readShort();
										short newY = packet.reader().readShort();
										if (Game2.players[index] != null) {
											Game2.players[index].targetX = newX;
											Game2.players[index].lastX = newX;
											Game2.players[index].x = newX;
											Game2.players[index].targetY = newY;
											Game2.players[index].y = newY;
										}
									}
								}
								return;
							}
							// Type 1 turns the boss toward a target player and sets state 21. Both
							// players must exist.
							case 1: {
								byte targetIndex = packet.reader().readByte();
								if (Game2.players[bossIndex] != null && Game2.players[targetIndex] != null) {
									Game2.players[bossIndex].turnToward(Game2.players[targetIndex].x);
									Game2.players[bossIndex].state = 21;
								}
								Client.playMove();
								return;
							}
							// Type 2 reads all five fields first and writes the target point on
							// the boss before checking the target slot. The boss must be an
							// EffectActor.
							case 2: {
								short startX = packet.reader().readShort();
								short startY = packet.reader().readShort();
								byte targetIndex = packet.reader().readByte();
								short targetX = packet.reader().readShort();
								short targetY = packet.reader().readShort();
								((EffectActor) Game2.players[bossIndex]).targetX = targetX;
								((EffectActor) Game2.players[bossIndex]).targetY = targetY;
								// The aiming angle comes from the offset between the received
								// target point and the target player's position.
								if (Game2.players[targetIndex] != null) {
									((EffectActor) Game2.players[bossIndex]).angle = Display.angleOf(
											targetX - Game2.players[targetIndex].x, targetY - Game2.players[targetIndex].y);
									Game2.players[bossIndex].turnToward(Game2.players[targetIndex].x);
									Game2.players[bossIndex].targetX = Game2.players[targetIndex].x;
									Game2.players[bossIndex].targetY = Game2.players[targetIndex].y;
									Game2.players[bossIndex].state = 22;
									((EffectActor) Game2.players[bossIndex]).startX = startX;
									((EffectActor) Game2.players[bossIndex]).startY = startY;
									((EffectActor) Game2.players[bossIndex]).targetIndex = targetIndex;
								}
								IconSet.trackBoss();
								return;
							}
							// Type 3 stores a counter value from a short.
							case 3:
								IconSet.bossCounter = packet.reader().readShort();
								return;
							default:
								return;
						}
					}
					// Closes the battle screen and the menu together.
					case -67:
						GameCanvas.gameScreen.close();
						GameCanvas.menu.close();
						ListRow.hideLoading();
						return;
					// Active item consumption, mode byte first.
					case -66: {
						byte mode = packet.reader().readByte();
						// In mode 1, items of any type other than 12 lose 1 and are removed at 0
						// or below. The first type-12 item loses 5 and later ones lose 1. Two
						// type-12 items holding 7 and 3 end at 2 and 2.
						if (mode == 1) {
							int count = 0;
							for (int i = 0; i < Fighter.activeItems.length; i++) {
								Item item = Fighter.activeItems[i];
								if (item != null) {
									if (item.template.type != 12) {
										item.quantity--;
										new StringBuffer("so luong bao hiem = ").append(item.quantity);
										Display.log();
										if (item.quantity <= 0) {
											new StringBuffer("vi tri thu ").append(i).append(" = null");
											Display.log();
											Fighter.activeItems[i] = null;
										}
									} else if (++count == 1) {
										item.quantity -= 5;
										if (item.quantity <= 0) {
											Fighter.activeItems[i] = null;
										}
									} else {
										item.quantity--;
										if (item.quantity <= 0) {
											Fighter.activeItems[i] = null;
										}
									}
								}
							}
							return;
						}
						// In other modes, an active type-15 item protects type-12 items from being
						// consumed.
						int protectedType = 0;
						for (int i = 0; i < Fighter.activeItems.length; i++) {
							Item item = Fighter.activeItems[i];
							if (item != null && item.template.type == 15) {
								protectedType = 1;
								break;
							}
						}
						// Here items are removed only when their quantity reaches exactly 0. A
						// quantity already at or below 0 goes further negative and stays in its
						// slot.
						for (int i = 0; i < Fighter.activeItems.length; i++) {
							Item item = Fighter.activeItems[i];
							if (item != null) {
								if (item.template.type != 12) {
									item.quantity--;
									if (item.quantity == 0) {
										Fighter.activeItems[i] = null;
									}
								} else if (protectedType == 0) {
									item.quantity--;
									if (item.quantity == 0) {
										Fighter.activeItems[i] = null;
									}
								}
							}
						}
						return;
					}
					// A server-driven battle move. remoteMoved is set so later moves of this
					// player under command 21 do not play the move sound.
					case -64: {
						byte index = packet.reader().readByte();
						short x = packet.reader().readShort();
						short y = packet.reader().readShort();
						Game2.players[index].targetX = x;
						Game2.players[index].targetY = y;
						Game2.players[index].remoteMoved = true;
						if (Game2.players[index].x == x && Game2.players[index].y == y) {
							return;
						}
						Game2.movePlayer((int) index, x, y);
						Client.playMove();
						return;
					}
					// Boss or NPC spawn. One leading byte is ignored, then the slot index and an
					// id follow.
					case -63: {
						ListRow.hideLoading();
						packet.reader().readByte();
						byte index = packet.reader().readByte();
						int bossId = packet.reader().readInt();
						Fighter boss;
						// Ids -54 to -57 create EffectActor types 1 to 4, so -56 gives type 3. Any
						// other id gives a plain Fighter.
						if (bossId == -54) {
							boss = new EffectActor((byte) 1);
						} else if (bossId == -55) {
							boss = new EffectActor((byte) 2);
						} else if (bossId == -56) {
							boss = new EffectActor((byte) 3);
						} else if (bossId == -57) {
							boss = new EffectActor((byte) 4);
						} else {
							boss = new Fighter();
						}
						boss.index = index;
						boss.id = bossId;
						boss.name = packet.reader().readUTF();
						boss.head = packet.reader().readShort();
						boss.leg = packet.reader().readShort();
						boss.body = packet.reader().readShort();
						boss.hat = packet.reader().readShort();
						boss.glasses = packet.reader().readShort();
						boss.gun = packet.reader().readShort();
						boss.x = packet.reader().readShort();
						boss.y = packet.reader().readShort();
						boss.maxHp = packet.reader().readShort();
						byte bossType = packet.reader().readByte();
						new StringBuffer("BOSS TYPE=================================").append(bossType).append(" hp = ")
								.append(boss.maxHp);
						Display.log();
						// init is called with the position just read, the remote flag set, the
						// default direction and maxHp as the hp.
						boss.init(boss.x, boss.y, true, boss.direction, boss.maxHp, 1000);
						// A negative id marks an NPC on team 2. Otherwise the team follows slot
						// parity: slot 4 is team 0 and slot 5 is team 1.
						if (boss.id < 0) {
							boss.isNpc = true;
							boss.team = 2;
						} else {
							boss.team = (byte) (boss.index % 2 == 0 ? 0 : 1);
						}
						Game2.players[boss.index] = boss;
						// Type 0 drops in from above. A fall effect starts 30 left of and 150
						// above the landing point, and the boss starts 108 above it with landY
						// set. The camera centers and shakes and bossIntro is set to 100.
						if (bossType == 0) {
							FallEffect fall = new FallEffect((byte) 0, boss.y);
							fall.frame = 0;
							fall.x = boss.x - 30;
							fall.y = boss.y - 150;
							if (GameCanvas.gameScreen == null) {
								GameCanvas.gameScreen = new IconSet();
							}
							GameCanvas.gameScreen.fallEffects.addElement(fall);
							boss.landY = boss.y;
							boss.dropping = true;
							// The battle screen is created first if missing, because the fall
							// effect is stored on it.
							boss.setPosition(boss.x, boss.y - 108);
							if (IconSet.camera != null) {
								IconSet.camera.moveTo(boss.x, boss.y);
								IconSet.shake();
							}
							GameCanvas.bossIntro = 100;
						}
						// Type 3 starts hidden, type 4 buried, and type 10 is a summon with an
						// avatar and owner slot.
						if (bossType == 3) {
							boss.hide();
						}
						if (bossType == 4) {
							boss.burrow();
						}
						if (bossType == 10) {
							boss.avatar = packet.reader().readByte();
							boss.ownerIndex = packet.reader().readByte();
							// A summon takes its owner's team. When the owner is disguised and the
							// viewer is on another team, it takes the disguise's team, matching
							// what the disguise shows. An owner of -1 leaves the team set above.
							if (boss.ownerIndex != -1) {
								if (Game2.players[boss.ownerIndex].disguised
										&& Game2.getMe().team != Game2.players[boss.ownerIndex].team) {
									boss.team = Game2.players[boss.ownerIndex].disguise.team;
								} else {
									boss.team = Game2.players[boss.ownerIndex].team;
								}
								boss.flyMode = 3;
							}
						}
						return;
					}
					// Top-up info: two texts split into lines at newlines, each with its code. The
					// charge menu gets four entries.
					case -62: {
						String text1 = packet.reader().readUTF();
						GameCanvas.chargeIndex = 0;
						GameCanvas.chargeLines1 = StringFont.split(text1, "\n");
						GameCanvas.chargeCode1 = packet.reader().readUTF();
						String text2 = packet.reader().readUTF();
						GameCanvas.chargeLines2 = StringFont.split(text2, "\n");
						GameCanvas.chargeCode2 = packet.reader().readUTF();
						GameCanvas.hasChargeInfo = true;
						Sprites.menus[Sprites.chargeMenu] = new String[] { Strings.infoText(), Strings.logoutText(),
								"N\u1ea1p v\u00e0ng", "N\u1ea1p ng\u1ecdc" };
						return;
					}
					// Big resource download. Action 0 checks versions, 1 announces the total, 2
					// delivers one file.
					case -60: {
						byte action = packet.reader().readByte();
						if (action == 0) {
							IconSet.serverBigVersion = packet.reader().readByte();
							// When the bundled "/Big0.png" resource exists, the server's version
							// is saved as the local one. The comparison below then sees equal
							// versions and no download starts.
							if (GameCanvas.getImage("/Big0.png") != null) {
								ImageCache.saveVersion("vcBig", IconSet.serverBigVersion);
							}
							GameCanvas.downloadScreen.link = packet.reader().readUTF();
							// The local version is loaded only after the save above, so that save
							// already counts.
							IconSet.bigVersion = ImageCache.loadVersion("vcBig");
							new StringBuffer("vBig= ").append(IconSet.serverBigVersion).append(" @@ ")
									.append(GameCanvas.downloadScreen.link).append(" @@ vcBig=").append(IconSet.bigVersion);
							Display.log();
							// Downloading starts only when the versions differ and zoomLevel is
							// not 1. Otherwise the renderer initializes from what it has and the
							// login screen is shown unless the game is the current screen.
							if (IconSet.serverBigVersion != IconSet.bigVersion && CanvasGraphics.zoomLevel != 1) {
								DownloadScreen.ready = false;
								GameCanvas.downloadScreen.startDownload();
							} else {
								Renderer.init();
								DownloadScreen.ready = true;
								if (GameCanvas.currentScreen != Game.getInstance()) {
									GameCanvas.downloadScreen.showLogin();
								}
							}
						}
						if (action == 1) {
							Strings.downloadText();
							IconSet.bigVersion = packet.reader().readByte();
							DownloadScreen.total = packet.reader().readShort();
						}
						// File chunks are dropped unless a download is running. Each file is saved
						// under its key.
						if (action == 2) {
							if (!DownloadScreen.downloading) {
								return;
							}
							String key = packet.reader().readUTF();
							int length = packet.reader().readInt();
							byte[] data = new byte[length];
							packet.reader().read(data, 0, length);
							ImageCache.saveData(key, data);
							// Progress uses integer division: 3 files of 8 gives 37 percent. A
							// total of 0 would throw and end the message.
							DownloadScreen.percent = ++DownloadScreen.count * 100 / DownloadScreen.total;
							// When the last file arrives, the version is saved, the renderer
							// initializes, background sound 0 plays and the login screen is shown.
							if (DownloadScreen.count == DownloadScreen.total) {
								ImageCache.saveVersion("vcBig", IconSet.bigVersion);
								DownloadScreen.done = true;
								Renderer.init();
								DownloadScreen.ready = true;
								Background.play(0);
								GameCanvas.downloadScreen.showLogin();
							}
							Display.log();
						}
						return;
					}
					// Fields of the player's own character, by type. myChar is created first when
					// missing, so early messages do not throw.
					case -59: {
						byte type = packet.reader().readByte();
						if (MyMidlet.myChar == null) {
							MyMidlet.myChar = new Fighter();
						}
						switch (type) {
							case 0:
								MyMidlet.myChar.infoA = packet.reader().readUTF();
								MyMidlet.myChar.infoB = packet.reader().readUTF();
								return;
							case 1:
								ListRow.hideLoading();
								MyMidlet.myChar.rankType = packet.reader().readByte();
								return;
							case 2:
								MyMidlet.myChar.vip = packet.reader().readUnsignedByte();
								scene.refresh();
								return;
							case 3: {
								int playerId = packet.reader().readInt();
								int vip = packet.reader().readUnsignedByte();
								if (Game2.findPlayer(playerId) != null) {
									Game2.findPlayer(playerId).vip = vip;
								}
								scene.refresh();
								break;
							}
							default:
								break;
						}
						return;
					}
					// Registration result. The new account name is saved and a login is sent right
					// away with an empty password string.
					case -58: {
						Game.getInstance().registered = true;
						String user = packet.reader().readUTF();
						ImageCache.saveString("userAo", user);
						Sound.getInstance().login(user, "", "3.7.1", (byte) 1);
						GameCanvas.showWaiting(Strings.pleaseWait());
						return;
					}
					// Ranking lists. All list names come first and then each list, so both loops
					// must run in this order.
					case -57: {
						byte topCount = packet.reader().readByte();
						new StringBuffer("nTop Name= ").append(topCount);
						Display.log();
						// tabNames[18] gets one name pair per list. The second part stays empty.
						Fighter.topPlayers = new Fighter[topCount][];
						GameCanvas.menu.tabNames[18] = new String[topCount][];
						for (int i = 0; i < topCount; i++) {
							GameCanvas.menu.tabNames[18][i] = new String[2];
							GameCanvas.menu.tabNames[18][i][0] = packet.reader().readUTF();
							GameCanvas.menu.tabNames[18][i][1] = "";
						}
						for (int i = 0; i < topCount; i++) {
							byte size = packet.reader().readByte();
							new StringBuffer("i= ").append(i).append(" top size= ").append(size);
							Display.log();
							Fighter.topPlayers[i] = new Fighter[size];
							for (int j = 0; j < size; j++) {
								Fighter.topPlayers[i][j] = new Fighter();
								Fighter.topPlayers[i][j].rank = packet.reader().readInt();
								Fighter.topPlayers[i][j].id = packet.reader().readInt();
								Fighter.topPlayers[i][j].name = packet.reader().readUTF();
								Fighter.topPlayers[i][j].head = packet.reader().readShort();
								Fighter.topPlayers[i][j].hat = packet.reader().readShort();
								Fighter.topPlayers[i][j].body = packet.reader().readShort();
								Fighter.topPlayers[i][j].leg = packet.reader().readShort();
								Fighter.topPlayers[i][j].glasses = packet.reader().readShort();
								Fighter.topPlayers[i][j].gun = packet.reader().readShort();
								Fighter.topPlayers[i][j].exp = packet.reader().readInt();
								Fighter.topPlayers[i][j].updateLevel();
								Fighter.topPlayers[i][j].level = packet.reader().readByte();
								Fighter.topPlayers[i][j].topInfo = packet.reader().readUTF();
								Fighter.topPlayers[i][j].clan = new ChatMessage();
								Fighter.topPlayers[i][j].clan.iconId = packet.reader().readShort();
							}
						}
						Display.log();
						ListRow.hideLoading();
						GameCanvas.menu.showTop();
						GameCanvas.menu.show();
						return;
					}
					// Level table bytes, one per entry, with the length given as a short.
					case -53: {
						short length = packet.reader().readShort();
						Renderer.levelTable = new byte[length];
						for (int i = 0; i < length; i++) {
							Renderer.levelTable[i] = packet.reader().readByte();
						}
						return;
					}
					// A system chat line, shown with sender -1.
					case -51:
						IconSet.addChat(-1, packet.reader().readUTF());
						return;
					// A server menu. Each option carries an Item whose choice is its position, and
					// selecting it reaches onEvent code 1004, which sends that position back.
					case -47: {
						DetailView.show(packet.reader().readUTF(), 100000);
						byte count = packet.reader().readByte();
						new StringBuffer("size=").append(count);
						Display.log();
						ItemList menu = new ItemList("menu");
						for (int i = 0; i < count; i++) {
							Item choice = new Item();
							choice.choice = i;
							// This object is the action handler for these options.
							menu.addElement(new Callback(packet.reader().readUTF(), this, 1004, choice));
						}
						GameCanvas.commandMenu.show(menu);
						if (ListRow.loading) {
							ListRow.hideLoading();
						}
						if (GameCanvas.menu.waitingMenu) {
							GameCanvas.menu.hideMenu();
						}
						return;
					}
					// Upgrade screen. Type 0 carries points, then six levels, then six values, and
					// the two loops must keep that order.
					case -46: {
						byte type = packet.reader().readByte();
						if (type == 0) {
							MyMidlet.myChar.upgradePoints = packet.reader().readShort();
							for (int i = 0; i < 6; i++) {
								GameCanvas.menu.statLevels[i] = packet.reader().readByte();
							}
							for (int i = 0; i < 6; i++) {
								GameCanvas.menu.statValues[i] = packet.reader().readShort();
							}
							ListRow.hideLoading();
							GameCanvas.menu.showUpgrade();
							if (!GameCanvas.menu.visible) {
								GameCanvas.menu.show();
							}
						}
						return;
					}
					// Gun change in battle. The new quick icon is stored at IconSet.changedSlot,
					// set elsewhere, and not at the player's slot.
					case -45: {
						byte index = packet.reader().readByte();
						short gun = packet.reader().readShort();
						Game2.players[index].changeGun(gun);
						Fighter.quickIcons[IconSet.changedSlot] = packet.reader().readShort();
						new StringBuffer("change gun index= ").append(index).append(" gun= ")
								.append(Game2.players[index].gun).append(" index chang =").append(IconSet.changedSlot)
								.append(" icon id= ").append(Fighter.quickIcons[IconSet.changedSlot]);
						Display.log();
						return;
					}
					// One shop page. Tab 4 is stored as tab 0, and currentPages, maxPages and
					// shopItems must already be sized to hold the tab.
					case -43: {
						ListRow.loading = false;
						byte tab = packet.reader().readByte();
						if (tab == 4) {
							tab = 0;
						}
						new StringBuffer("t Indxe= ").append(tab);
						Display.log();
						GameCanvas.menu.currentPages[tab] = packet.reader().readByte();
						GameCanvas.menu.maxPages[tab] = packet.reader().readByte();
						int count = packet.reader().readUnsignedByte();
						new StringBuffer("max page= ").append(GameCanvas.menu.maxPages[tab]).append(" curr page= ")
								.append(GameCanvas.menu.currentPages[tab]).append(" item lent= ").append(count);
						Display.log();
						Fighter.shopItems[tab] = new Item[count];
						for (int i = 0; i < count; i++) {
							short templateId = packet.reader().readShort();
							// Every entry gets an Item, even template -1, so shop arrays contain
							// no null entries. A -1 entry has no price or option fields.
							Fighter.shopItems[tab][i] = new Item();
							if (templateId != -1) {
								Fighter.shopItems[tab][i] = new Item();
								Fighter.shopItems[tab][i].template = ItemTemplates
										.get(new StringBuffer(String.valueOf(templateId)).toString());
								Fighter.shopItems[tab][i].xuPrice = packet.reader().readInt();
								Fighter.shopItems[tab][i].luongPrice = packet.reader().readInt();
								Fighter.shopItems[tab][i].xuText = ImageCache
										.formatMoney((long) Fighter.shopItems[tab][i].xuPrice);
								Fighter.shopItems[tab][i].luongText = ImageCache
										.formatMoney((long) Fighter.shopItems[tab][i].luongPrice);
								byte optionCount = packet.reader().readByte();
								// Here an option count of -1 means no options, unlike the 0 used
								// elsewhere. A count of 0 creates an empty options array.
								if (optionCount != -1) {
									Fighter.shopItems[tab][i].options = new Stat[optionCount];
									for (int j = 0; j < Fighter.shopItems[tab][i].options.length; j++) {
										byte optionId = packet.reader().readByte();
										int optionValue = packet.reader().readUnsignedShort();
										if (optionId != -1) {
											Fighter.shopItems[tab][i].options[j] = new Stat(optionId, optionValue);
											Fighter.shopItems[tab][i].stamp = MenuScreen.createStamp();
										}
									}
								}
							}
						}
						GameCanvas.menu.showShop();
						GameCanvas.menu.scrollY = 0;
						GameCanvas.menu.selectIndex = 0;
						return;
					}
					// Quick item bar, type 0. Both arrays are replaced, so empty slots (template
					// -1) stay null with icon 0.
					case -42: {
						byte type = packet.reader().readByte();
						if (type == 0) {
							int count = packet.reader().readUnsignedByte();
							Fighter.quickItems = new Item[count];
							Fighter.quickIcons = new int[count];
							for (int i = 0; i < count; i++) {
								short templateId = packet.reader().readShort();
								if (templateId != -1) {
									Fighter.quickItems[i] = new Item();
									Fighter.quickItems[i].template = ItemTemplates
											.get(new StringBuffer(String.valueOf(templateId)).toString());
									Fighter.quickIcons[i] = Fighter.quickItems[i].template.iconId;
									Fighter.quickItems[i].quantity = packet.reader().readByte();
									Fighter.quickItems[i].level = packet.reader().readByte();
									Fighter.quickItems[i].info = packet.reader().readUTF();
									Fighter.quickItems[i].note = packet.reader().readUTF();
									Fighter.quickItems[i].gems = new ItemList("");
									Fighter.quickItems[i].gemCount = 0;
									Fighter.quickItems[i].expiring = false;
									byte optionCount = packet.reader().readByte();
									if (optionCount != 0) {
										Fighter.quickItems[i].options = new Stat[optionCount];
										for (int j = 0; j < Fighter.quickItems[i].options.length; j++) {
											byte optionId = packet.reader().readByte();
											int optionValue = packet.reader().readUnsignedShort();
											if (optionId != -1) {
												Fighter.quickItems[i].options[j] = new Stat(optionId, optionValue);
											}
											if (optionId == 16) {
												Fighter.quickItems[i].gemCount++;
												ItemTemplate gem;
												if (optionValue != 0 && (gem = ItemTemplates
														.get(new StringBuffer(String.valueOf(optionValue)).toString())) != null) {
													Fighter.quickItems[i].gems
															.addElement(new StringBuffer(String.valueOf(gem.iconId)).toString());
												}
											}
											if (optionId == 17) {
												Fighter.quickItems[i].upgrade = optionValue;
											}
										}
									}
									// The slot byte names the inventory position the quick item
									// comes from.
									Fighter.quickItems[i].slot = packet.reader().readByte();
								}
							}
							// Equipped marks are recomputed: every inventory item is cleared, and
							// then each one whose index equals a quick item's slot is marked.
							for (int i = 0; i < Fighter.inventory.length; i++) {
								if (Fighter.inventory[i] != null) {
									Fighter.inventory[i].equipped = false;
								}
							}
							for (int i = 0; i < Fighter.quickItems.length; i++) {
								if (Fighter.quickItems[i] != null) {
									for (int j = 0; j < Fighter.inventory.length; j++) {
										if (Fighter.inventory[j] != null && Fighter.quickItems[i].slot == j) {
											Fighter.inventory[j].equipped = true;
										}
									}
								}
							}
							// The loading indicator hides only in the lobby with the menu open on
							// a tab other than 8, or on the room screen with a tab other than 8.
							if (GameCanvas.currentScreen == Sprites.getLobby() && GameCanvas.menu.visible
									&& GameCanvas.menu.tab != 8
									|| GameCanvas.currentScreen == GameCanvas.roomScreen && GameCanvas.menu.tab != 8) {
								ListRow.hideLoading();
							}
							IconSet.refreshQuickItems();
						}
						return;
					}
					// A small icon image. It is replaced only when that icon entry already exists.
					case -41: {
						Display.log();
						short iconId = packet.reader().readShort();
						byte[] data;
						try {
							data = Display.readBytes(packet);
							// createImage returns null instead of throwing on bad PNG data, so the
							// catch handles read failures. A failure installs a 1x1 placeholder
							// and skips caching.
							if (Renderer.smallIcons != null && Renderer.smallIcons[iconId] != null) {
								Renderer.smallIcons[iconId].image = createImage(data);
							}
						} catch (Exception e) {
							data = null;
							if (Renderer.smallIcons != null && Renderer.smallIcons[iconId] != null) {
								Renderer.smallIcons[iconId].image = Image.createRGBImage(new int[] { -2013265920 }, 1, 1, true);
							}
						}
						// Icons are cached only when zoomLevel is above 1. The key joins the zoom,
						// "Small" and the id: zoom 2 and icon 15 give "2Small15".
						if (data != null && CanvasGraphics.zoomLevel > 1) {
							ImageCache.saveData(new StringBuffer(String.valueOf(CanvasGraphics.zoomLevel)).append("Small")
									.append(iconId).toString(), data);
						}
						return;
					}
					// A bullet image for one gun, in two commands with the same layout.
					// Bullet.pending counts images still awaited since the game-start message.
					case -40:
					case 0: {
						short gunId = packet.reader().readShort();
						byte bulletType = packet.reader().readByte();
						new StringBuffer("get bull image id= ").append(gunId);
						Display.log();
						short length = packet.reader().readShort();
						new StringBuffer("idGun= ").append(gunId).append(" bullType= ").append(bulletType);
						Display.log();
						byte[] data = new byte[length];
						packet.reader().read(data, 0, length);
						Image image = Image.createImage(data, 0, length);
						Bullet bullet = new Bullet(gunId, image, bulletType);
						Bullet.images.addElement(bullet);
						// When the last awaited image arrives outside the battle screen, ready is
						// sent and loading is shown. If pending was already 0, it drops to -1 and
						// never triggers this.
						if (--Bullet.pending == 0 && GameCanvas.currentScreen != GameCanvas.gameScreen) {
							Sound.getInstance().sendReady();
							ListRow.showLoading();
						}
						return;
					}
					// Map data. The version and bytes are saved, then read back from the store and
					// parsed, using the same path as the cached case in command -30.
					case -38: {
						ImageCache.saveVersion("vcMap", packet.reader().readByte());
						ImageCache.saveData("dataMap", Packet.readByteArray(packet.reader()));
						DataInputStream stream = new DataInputStream(new ByteArrayInputStream(ImageCache.loadData("dataMap")));
						BossRegistry.loadMapData(stream);
						IconSet.mapDataLoaded = true;
						return;
					}
					// Box items, action 0. Empty slots (template -1) stay null.
					case -36: {
						byte action = packet.reader().readByte();
						new StringBuffer("d Action= ").append(action);
						Display.log();
						if (action == 0) {
							int count = packet.reader().readUnsignedByte();
							new StringBuffer("num box = ").append(count);
							Display.log();
							Fighter.boxItems = new Item[count];
							for (int i = 0; i < count; i++) {
								short templateId = packet.reader().readShort();
								if (templateId != -1) {
									Fighter.boxItems[i] = new Item();
									Fighter.boxItems[i].template = ItemTemplates
											.get(new StringBuffer(String.valueOf(templateId)).toString());
									Fighter.boxItems[i].quantity = packet.reader().readByte();
									Fighter.boxItems[i].level = packet.reader().readByte();
									Fighter.boxItems[i].info = packet.reader().readUTF();
									Fighter.boxItems[i].note = packet.reader().readUTF();
									Fighter.boxItems[i].gems = new ItemList("");
									Fighter.boxItems[i].gemCount = 0;
									Fighter.boxItems[i].expiring = false;
									byte optionCount = packet.reader().readByte();
									if (optionCount != 0) {
										Fighter.boxItems[i].options = new Stat[optionCount];
										for (int j = 0; j < Fighter.boxItems[i].options.length; j++) {
											byte optionId = packet.reader().readByte();
											int optionValue = packet.reader().readUnsignedShort();
											if (optionId != -1) {
												Fighter.boxItems[i].options[j] = new Stat(optionId, optionValue);
											}
											if (optionId == 16) {
												Fighter.boxItems[i].gemCount++;
												ItemTemplate gem;
												if (optionValue != 0 && (gem = ItemTemplates
														.get(new StringBuffer(String.valueOf(optionValue)).toString())) != null) {
													Fighter.boxItems[i].gems
															.addElement(new StringBuffer(String.valueOf(gem.iconId)).toString());
												}
											}
											if (optionId == 17) {
												Fighter.boxItems[i].upgrade = optionValue;
											}
										}
									}
								}
							}
							ListRow.hideLoading();
						}
						return;
					}
					// Inventory. Action 0 replaces it all, and action 2 sets one slot's quantity.
					case -35: {
						byte action = packet.reader().readByte();
						new StringBuffer("cAction= ").append(action);
						Display.log();
						if (action == 0) {
							int count = packet.reader().readUnsignedByte();
							// The inventory always has 20 slots. A count above 20 throws at index
							// 20, leaving the items read so far and skipping the equipped pass
							// below.
							Fighter.inventory = new Item[20];
							new StringBuffer("numC=").append(count);
							Display.log();
							for (int i = 0; i < count; i++) {
								short templateId = packet.reader().readShort();
								if (templateId != -1) {
									Fighter.inventory[i] = new Item();
									Fighter.inventory[i].template = ItemTemplates
											.get(new StringBuffer(String.valueOf(templateId)).toString());
									Fighter.inventory[i].quantity = packet.reader().readByte();
									new StringBuffer("item quaitly= ").append(Fighter.inventory[i].quantity);
									Display.log();
									Fighter.inventory[i].level = packet.reader().readByte();
									Fighter.inventory[i].info = packet.reader().readUTF();
									Fighter.inventory[i].note = packet.reader().readUTF();
									Fighter.inventory[i].index = i;
									Fighter.inventory[i].gems = new ItemList("");
									Fighter.inventory[i].gemCount = 0;
									Fighter.inventory[i].expiring = false;
									byte optionCount = packet.reader().readByte();
									if (optionCount != 0) {
										Fighter.inventory[i].options = new Stat[optionCount];
										for (int j = 0; j < Fighter.inventory[i].options.length; j++) {
											byte optionId = packet.reader().readByte();
											int optionValue = packet.reader().readUnsignedShort();
											if (optionId != -1) {
												Fighter.inventory[i].options[j] = new Stat(optionId, optionValue);
											}
											if (optionId == 15) {
												Fighter.inventory[i].expiring = true;
												Fighter.inventory[i].days = optionValue / 24;
												Fighter.inventory[i].hours = optionValue % 24;
											}
											if (optionId == 16) {
												Fighter.inventory[i].gemCount++;
												ItemTemplate gem;
												if (optionValue != 0 && (gem = ItemTemplates
														.get(new StringBuffer(String.valueOf(optionValue)).toString())) != null) {
													Fighter.inventory[i].gems
															.addElement(new StringBuffer(String.valueOf(gem.iconId)).toString());
												}
											}
											if (optionId == 17) {
												Fighter.inventory[i].upgrade = optionValue;
											}
										}
										Fighter.inventory[i].stamp = MenuScreen.createStamp();
									}
								}
							}
							// Equipped marks are recomputed from the quick bar slots, as in
							// command -42, and active items are cleared.
							for (int i = 0; i < Fighter.inventory.length; i++) {
								if (Fighter.inventory[i] != null) {
									Fighter.inventory[i].equipped = false;
								}
							}
							for (int i = 0; i < Fighter.quickItems.length; i++) {
								if (Fighter.quickItems[i] != null) {
									for (int j = 0; j < Fighter.inventory.length; j++) {
										if (Fighter.inventory[j] != null && Fighter.quickItems[i].slot == j) {
											Fighter.inventory[j].equipped = true;
										}
									}
								}
							}
							for (int i = 0; i < Fighter.activeItems.length; i++) {
								Fighter.activeItems[i] = null;
							}
							ListRow.hideLoading();
						}
						// A slot set to quantity 0 becomes null. The slot must hold an item or the
						// assignment throws.
						if (action == 2) {
							byte slot = packet.reader().readByte();
							byte quantity = packet.reader().readByte();
							Fighter.inventory[slot].quantity = quantity;
							if (Fighter.inventory[slot].quantity == 0) {
								Fighter.inventory[slot] = null;
							}
							ListRow.hideLoading();
						}
						return;
					}
					// Worn equipment. Fighter.current is created if missing and its avatar, frame,
					// gun and state are reset before any slot is read.
					case -34: {
						byte action = packet.reader().readByte();
						new StringBuffer("cAction= ").append(action);
						Display.log();
						if (Fighter.current == null) {
							Fighter.current = new Fighter();
						}
						Fighter.current.avatar = 0;
						Fighter.current.frame = 0;
						Fighter.current.gun = -1;
						Fighter.current.state = 0;
						// Slots 0 to 5 map in order to head, leg, body, hat, glasses and gun. Each
						// filled slot's template partId is copied to Fighter.current and to the
						// local world player if one exists.
						if (action == 0) {
							int count = packet.reader().readUnsignedByte();
							new StringBuffer("num body = ").append(count);
							Display.log();
							Fighter.equipment = new Item[count];
							for (int i = 0; i < count; i++) {
								short templateId = packet.reader().readShort();
								new StringBuffer("template id= ").append(templateId).append(" i= ").append(i);
								Display.log();
								if (templateId != -1) {
									Fighter.equipment[i] = new Item();
									Fighter.equipment[i].template = ItemTemplates
											.get(new StringBuffer(String.valueOf(templateId)).toString());
									Fighter.equipment[i].quantity = packet.reader().readByte();
									Fighter.equipment[i].level = packet.reader().readByte();
									Fighter.equipment[i].info = packet.reader().readUTF();
									Fighter.equipment[i].note = packet.reader().readUTF();
									Fighter.equipment[i].gems = new ItemList("");
									Fighter.equipment[i].gemCount = 0;
									Fighter.equipment[i].expiring = false;
									byte optionCount = packet.reader().readByte();
									if (optionCount != 0) {
										Fighter.equipment[i].options = new Stat[optionCount];
										for (int j = 0; j < Fighter.equipment[i].options.length; j++) {
											byte optionId = packet.reader().readByte();
											int optionValue = packet.reader().readUnsignedShort();
											if (optionId != -1) {
												Fighter.equipment[i].options[j] = new Stat(optionId, optionValue);
											}
											if (optionId == 16) {
												Fighter.equipment[i].gemCount++;
												ItemTemplate gem;
												if (optionValue != 0 && (gem = ItemTemplates
														.get(new StringBuffer(String.valueOf(optionValue)).toString())) != null) {
													Fighter.equipment[i].gems
															.addElement(new StringBuffer(String.valueOf(gem.iconId)).toString());
												}
											}
											if (optionId == 17) {
												Fighter.equipment[i].upgrade = optionValue;
											}
										}
									}
									if (i == 0) {
										Fighter.current.head = Fighter.equipment[0].template.partId;
										if (Game2.getWorldMe() != null) {
											Game2.getWorldMe().head = Fighter.current.head;
										}
									}
									if (i == 1) {
										Fighter.current.leg = Fighter.equipment[1].template.partId;
										if (Game2.getWorldMe() != null) {
											Game2.getWorldMe().leg = Fighter.current.leg;
										}
									}
									if (i == 2) {
										Fighter.current.body = Fighter.equipment[2].template.partId;
										if (Game2.getWorldMe() != null) {
											Game2.getWorldMe().body = Fighter.current.body;
										}
									}
									if (i == 3) {
										Fighter.current.hat = Fighter.equipment[3].template.partId;
										if (Game2.getWorldMe() != null) {
											Game2.getWorldMe().hat = Fighter.current.hat;
										}
									}
									if (i == 4) {
										Fighter.current.glasses = Fighter.equipment[4].template.partId;
										if (Game2.getWorldMe() != null) {
											Game2.getWorldMe().glasses = Fighter.current.glasses;
										}
									}
									if (i == 5) {
										// Weapon templates 391 to 397 show no gun: 395 sets gun
										// -1, while 398 uses its partId.
										if (Fighter.equipment[5].template.id >= 391 && Fighter.equipment[5].template.id <= 397) {
											Fighter.current.gun = -1;
											if (Game2.getWorldMe() != null) {
												Game2.getWorldMe().gun = -1;
											}
										} else {
											Fighter.current.gun = Fighter.equipment[5].template.partId;
											if (Game2.getWorldMe() != null) {
												Game2.getWorldMe().gun = Fighter.current.gun;
											}
										}
									}
								} else {
									// An empty slot sets that part to -1 on both characters.
									if (i == 0) {
										Fighter.current.head = -1;
										if (Game2.getWorldMe() != null) {
											Game2.getWorldMe().head = -1;
										}
									}
									if (i == 1) {
										Fighter.current.leg = -1;
										if (Game2.getWorldMe() != null) {
											Game2.getWorldMe().leg = -1;
										}
									}
									if (i == 2) {
										Fighter.current.body = -1;
										if (Game2.getWorldMe() != null) {
											Game2.getWorldMe().body = -1;
										}
									}
									if (i == 3) {
										Fighter.current.hat = -1;
										if (Game2.getWorldMe() != null) {
											Game2.getWorldMe().hat = -1;
										}
									}
									if (i == 4) {
										Fighter.current.glasses = -1;
										if (Game2.getWorldMe() != null) {
											Game2.getWorldMe().glasses = -1;
										}
									}
									if (i == 5) {
										Fighter.current.gun = -1;
										if (Game2.getWorldMe() != null) {
											Game2.getWorldMe().gun = -1;
										}
									}
								}
							}
							ListRow.hideLoading();
						}
						return;
					}
					// Item catalog download. The catalog is parsed first, then the whole payload
					// is saved as "dataItem" so command -30 can parse it again from the cache.
					case -32: {
						Display.log();
						loadItemData(packet.reader());
						// reset rewinds the reader before the full payload is copied out for
						// saving; the bytes are read again from there.
						packet.reader().reset();
						byte[] data = new byte[packet.reader().available()];
						packet.reader().readFully(data);
						ImageCache.saveData("dataItem", data);
						IconSet.itemLoaded = true;
						return;
					}
					// Image, part and level data, each length-prefixed after a version byte. All
					// three are saved and then loaded, and dataLoaded is set last.
					case -31: {
						Display.log();
						ImageCache.saveVersion("vcData", packet.reader().readByte());
						byte[] imageData = Packet.readByteArray(packet.reader());
						byte[] partData = Packet.readByteArray(packet.reader());
						byte[] levelData = Packet.readByteArray(packet.reader());
						Display.log();
						ImageCache.saveData("dataImage", imageData);
						ImageCache.saveData("dataPart", partData);
						ImageCache.saveData("dataLevel", levelData);
						Renderer.loadImageData(imageData);
						GameCanvas.loadPartData(partData);
						GameCanvas.loadLevelData(levelData);
						IconSet.dataLoaded = true;
						return;
					}
					// Version check after connecting. Each of map, data and item versions is
					// compared with the saved one: a mismatch requests a download, a match loads
					// from the cache.
					case -30: {
						IconSet.dataVersion = ImageCache.loadVersion("vcData");
						IconSet.itemVersion = ImageCache.loadVersion("vcItem");
						IconSet.mapVersion = ImageCache.loadVersion("vcMap");
						IconSet.serverDataVersion = packet.reader().readByte();
						IconSet.serverItemVersion = packet.reader().readByte();
						IconSet.serverMapVersion = packet.reader().readByte();
						new StringBuffer("server load vMap= ").append(IconSet.serverMapVersion).append(" vItem= ")
								.append(IconSet.serverItemVersion).append(" vData= ").append(IconSet.serverDataVersion);
						Display.log();
						new StringBuffer("***************************************: Server ").append(IconSet.serverDataVersion);
						Display.log();
						// For the map, the cached "dataMap" bytes are parsed exactly like a fresh
						// download in command -38.
						if (IconSet.serverMapVersion != IconSet.mapVersion) {
							Sound.getInstance().requestMap();
						} else {
							DataInputStream stream = new DataInputStream(
									new ByteArrayInputStream(ImageCache.loadData("dataMap")));
							BossRegistry.loadMapData(stream);
							IconSet.mapDataLoaded = true;
						}
						// On a data match the loaders get null, so they take their input from
						// elsewhere than this message.
						if (IconSet.serverDataVersion != IconSet.dataVersion) {
							Sound.getInstance().requestData();
						} else {
							GameCanvas.loadPartData((byte[]) null);
							Renderer.loadImageData(null);
							GameCanvas.loadLevelData((byte[]) null);
							IconSet.dataLoaded = true;
						}
						// The item check comes last because a mismatch returns at once. itemLoaded
						// is set later by command -32.
						if (IconSet.serverItemVersion != IconSet.itemVersion) {
							Sound.getInstance().requestItems();
							return;
						}
						DataInputStream stream = new DataInputStream(new ByteArrayInputStream(ImageCache.loadData("dataItem")));
						loadItemData(stream);
						IconSet.itemLoaded = true;
						return;
					}
					// Room list. Type 1 asks for a room password instead: confirming sends it
					// under code 1006, cancelling uses code 1007.
					case -28: {
						ItemList rooms = new ItemList("rommList2");
						byte type = packet.reader().readByte();
						if (type == 1) {
							GameCanvas.inputDialog.show("Nh\u1eadp m\u1eadt kh\u1ea9u c\u1ee7a ph\u00f2ng",
									new Callback("", this, 1006, null), new Callback("", this, 1007, null), 0);
							GameCanvas.inputDialog.open();
							if (GameCanvas.hasKeyboard && CanvasGraphics.zoomLevel > 1) {
								GameCanvas.inputDialog.textField.focus();
							}
							return;
						}
						// group starts at -1 and rises by one at each header. Rooms before the
						// first header get group -1, and rooms after it get 0.
						byte group = -1;
						ChatLine search = new ChatLine();
						search.text = "T\u00ecm khu v\u1ef1c";
						rooms.addElement(search);
						// Entries are read until the reader is empty. An id of -1 is a group
						// header with a name and is followed by a create entry for that group.
						while (packet.reader().available() > 0) {
							ChatLine room = new ChatLine();
							room.id = packet.reader().readByte();
							new StringBuffer("id = ").append(room.id);
							Display.log();
							if (room.id != -1) {
								room.number = packet.reader().readByte();
								room.mapId = packet.reader().readByte();
								room.players = new StringBuffer(String.valueOf(packet.reader().readByte())).append("/")
										.append(packet.reader().readByte()).toString();
								room.money = packet.reader().readInt();
								new StringBuffer("money room= ").append(room.money);
								Display.log();
								// Map id 100 uses a fixed label; any other id looks up the map
								// name.
								String mapName = room.mapId == 100 ? "Ng\u1eabu nhi\u00ean" : BossRegistry.getMap(room.mapId).name;
								// The label is "P", id, "-", number, then the map in parentheses
								// only on screens wider than 200. Id 3, number 12 and map X give
								// "P3-12 (X)".
								room.text = new StringBuffer("P").append(room.id).append("-").append(room.number).append(" ")
										.append(GameCanvas.width > 200
												? new StringBuffer("(").append(mapName).append(")").toString() : "")
										.toString();
								room.group = group;
								rooms.addElement(room);
								continue;
							}
							room.text = packet.reader().readUTF();
							new StringBuffer("name= ").append(room.text);
							Display.log();
							rooms.addElement(room);
							group++;
							ChatLine create = new ChatLine();
							create.text = "T\u1ea1o khu v\u1ef1c";
							create.group = group;
							create.number = -1;
							rooms.addElement(create);
						}
						GameCanvas.menu.roomList = rooms;
						GameCanvas.menu.showRoomList();
						GameCanvas.menu.show();
						// Showing the room list also leaves any battle screen and clears battle
						// state.
						if (GameCanvas.gameScreen != null) {
							GameCanvas.gameScreen.leave();
							IconSet.clearState();
						}
						ListRow.hideLoading();
						return;
					}
					// Distribution data: the agent string and provider byte are stored in memory
					// and saved.
					case -26: {
						String agent = packet.reader().readUTF();
						byte provider = packet.reader().readByte();
						new StringBuffer("agent= ").append(agent).append(" provider= ").append(provider);
						Display.log();
						MyMidlet.provider = provider;
						Display.saveInt("provider", provider);
						Display.saveString("agent", agent);
						return;
					}
					// A confirm dialog. The id travels as a decimal string, and Yes (code 1003)
					// parses it back and replies.
					case -25: {
						int id = packet.reader().readInt();
						String text = packet.reader().readUTF();
						String data = new StringBuffer(String.valueOf(id)).toString();
						GameCanvas.showConfirm(text, new Callback(Strings.yesText(), this, 1003, data),
								new Callback(Strings.noText(), this, 1001, null));
						return;
					}
					case -24: {
						packet.reader().readByte();
						int cup = packet.reader().readInt();
						new StringBuffer("curr CUP= ").append(cup);
						Display.log();
						MyMidlet.myChar.cup = cup;
						return;
					}
					// Mission list, read until the reader is empty. One boolean per mission is
					// read but not stored.
					case -23: {
						Display.log();
						GameCanvas.closeDialog();
						ItemList missions = new ItemList("mission");
						while (packet.reader().available() > 0) {
							MissionEntry missionEntry = new MissionEntry();
							missionEntry.id = packet.reader().readByte();
							missionEntry.level = packet.reader().readByte();
							missionEntry.name = packet.reader().readUTF();
							missionEntry.reward = packet.reader().readUTF();
							missionEntry.require = packet.reader().readInt();
							missionEntry.have = packet.reader().readInt();
							packet.reader().readBoolean();
							new StringBuffer("id = ").append(missionEntry.id).append(" level= ").append(missionEntry.level)
									.append(" name= ").append(missionEntry.name).append(" require=")
									.append(missionEntry.require).append(" have= ").append(missionEntry.have)
									.append(" reward= ").append(missionEntry.reward);
							Display.log();
							missions.addElement(missionEntry);
						}
						MenuScreen.showMissions();
						GameCanvas.menu.show();
						return;
					}
					// Menu notices. Each goes to position base plus offset plus 1: base 2 and
					// offset 3 give position 6.
					case -19: {
						Display.log();
						byte count = packet.reader().readByte();
						for (int i = 0; i < count; i++) {
							byte base = packet.reader().readByte();
							String text = packet.reader().readUTF();
							byte offset = packet.reader().readByte();
							GameCanvas.menu.setNotice(base + offset + 1, text);
						}
						return;
					}
					// Achievements. Type -1 instead carries menu names, stored in lower case in
					// Sprites.menus[2].
					case -14: {
						Display.log();
						byte type = packet.reader().readByte();
						new StringBuffer("TypE= ").append(type);
						Display.log();
						if (type == -1) {
							byte count = packet.reader().readByte();
							Sprites.menus[2] = new String[count];
							for (int i = 0; i < count; i++) {
								Sprites.menus[2][i] = packet.reader().readUTF().toLowerCase();
							}
							return;
						}
						// A byte and a string are skipped before the list. Each achievement then
						// has seven fields of which three are kept.
						packet.reader().readByte();
						packet.reader().readUTF();
						ItemList achievements = new ItemList("thanh tich");
						while (packet.reader().available() > 0) {
							Achievement achievement = new Achievement();
							achievement.id = packet.reader().readInt();
							achievement.name = packet.reader().readUTF();
							achievement.index = packet.reader().readByte();
							packet.reader().readShort();
							packet.reader().readUnsignedByte();
							packet.reader().readByte();
							packet.reader().readUnsignedByte();
							// Five values go into the row named by the achievement's index byte,
							// so that index must be valid for values.
							for (int i = 0; i < 5; i++) {
								achievement.values[achievement.index][i] = packet.reader().readShort();
							}
							packet.reader().readUTF();
							achievements.addElement(achievement);
						}
						handler.onAchievements();
						return;
					}
					// A list of purchasable rows, each with id, name, two prices, type and count,
					// shown in the menu.
					case -12: {
						Display.log();
						GameCanvas.closeDialog();
						byte count = packet.reader().readByte();
						new StringBuffer("nCL+ ").append(count);
						Display.log();
						ItemList items = new ItemList("clItems");
						for (int i = 0; i < count; i++) {
							Row row = new Row();
							row.id = packet.reader().readByte();
							row.name = packet.reader().readUTF();
							new StringBuffer("name= ").append(row.name);
							Display.log();
							row.xu = packet.reader().readInt();
							row.luong = packet.reader().readInt();
							row.type = packet.reader().readByte();
							row.count = packet.reader().readByte();
							items.addElement(row);
						}
						GameCanvas.menu.showItemList(items);
						GameCanvas.menu.show();
						return;
					}
					// Exactly eight item counts, one byte each.
					case -10:
						for (int i = 0; i < 8; i++) {
							IconSet.itemCounts[i] = packet.reader().readByte();
							new StringBuffer("item num= ").append(IconSet.itemCounts[i]);
							Display.log();
						}
						return;
					// Map load outside battle. It is ignored while the battle screen is current.
					case -6: {
						if (GameCanvas.currentScreen == GameCanvas.gameScreen) {
							return;
						}
						Display.log();
						byte mapId = packet.reader().readByte();
						new StringBuffer("tMID= ").append(mapId);
						Display.log();
						GameCanvas.showWaiting(Strings.pleaseWait());
						BossRegistry.lands.removeAllElements();
						if (GameCanvas.currentScreen == GameCanvas.gameScreen) {
							GameCanvas.currentScreen = GameCanvas.roomScreen;
						}
						// The lands are cleared before loading the new map, and garbage collection
						// is requested afterwards.
						IconSet.terrain.loadMap(mapId);
						System.gc();
						return;
					}
					// Logout: the settings are saved and then cleared before returning to the
					// login screen.
					case 2:
						Settings.getInstance().save();
						Settings.getInstance().clear();
						Game.backToLogin();
						return;
					// Login success. A room request is sent first, then the player's own character
					// is rebuilt from the fields.
					case 3: {
						Sound.getInstance().requestRooms((byte) -1, -1);
						Display.log();
						System.currentTimeMillis();
						Fighter me = new Fighter();
						MyMidlet.myChar = me;
						me.id = packet.reader().readInt();
						me.name = packet.reader().readUTF();
						// The name and id are also copied into Fighter.current, which must already
						// exist.
						Fighter.current.name = me.name;
						Fighter.current.id = me.id;
						new StringBuffer("IDDB= ").append(me.id);
						Display.log();
						me.xu = packet.reader().readInt();
						me.luong = packet.reader().readInt();
						me.exp = packet.reader().readInt();
						me.updateLevel();
						me.cup = packet.reader().readInt();
						me.clanId = packet.reader().readShort();
						// Three ints are read only to stay aligned.
						packet.reader().readInt();
						packet.reader().readInt();
						packet.reader().readInt();
						me.xuText = ImageCache.formatMoney((long) me.xu);
						me.luongText = ImageCache.formatMoney((long) me.luong);
						Sprites.setMenu(0);
						// The battle slot array is created once, sized by Game2.maxPlayers, and
						// reused on later logins.
						if (Game2.players == null) {
							Game2.players = new Fighter[Game2.maxPlayers];
						}
						// A zero byte marks a new player. Two bonus bytes follow before the
						// listener is told.
						MyMidlet.isNewbie = packet.reader().readByte() == 0;
						Fighter.bonusLevel = packet.reader().readByte();
						Fighter.bonusState = packet.reader().readByte();
						handler.onLoginOK();
						return;
					}
					// Login failure: one byte is ignored and the reason text goes to the listener.
					case 4: {
						packet.reader().readByte();
						String reason = packet.reader().readUTF();
						handler.onLoginFail(reason);
						return;
					}
					// A server message with id, title and content, passed to the listener.
					case 5: {
						Display.log();
						BonusEntry bonusEntry = new BonusEntry();
						bonusEntry.id = packet.reader().readInt();
						bonusEntry.title = packet.reader().readUTF();
						bonusEntry.content = packet.reader().readUTF();
						handler.onServerMessage(bonusEntry);
						return;
					}
					// A player joins the room at a battle slot. The team follows slot parity: slot
					// 3 is team 1.
					case 8: {
						Display.log();
						byte index = packet.reader().readByte();
						new StringBuffer("join index= ").append(index);
						Display.log();
						Game2.players[index] = new Fighter();
						Game2.players[index].team = (byte) (index % 2 == 0 ? 0 : 1);
						Game2.players[index].id = packet.reader().readInt();
						Game2.players[index].name = packet.reader().readUTF();
						Game2.players[index].clanId = packet.reader().readShort();
						Game2.players[index].exp = packet.reader().readInt();
						Game2.players[index].updateLevel();
						Game2.players[index].head = packet.reader().readShort();
						Game2.players[index].leg = packet.reader().readShort();
						Game2.players[index].body = packet.reader().readShort();
						Game2.players[index].hat = packet.reader().readShort();
						Game2.players[index].glasses = packet.reader().readShort();
						Game2.players[index].gun = packet.reader().readShort();
						Game2.players[index].avatar = packet.reader().readByte();
						if (Game2.players[index].isFlying()) {
							Game2.players[index].flyMode = 2;
						}
						new StringBuffer("joint id= ").append(Game2.players[index].id).append(", name=")
								.append(Game2.players[index].name).append(", exp=").append(Game2.players[index].exp)
								.append(" head= ").append(Game2.players[index].head).append(" leg= ")
								.append(Game2.players[index].leg).append(" body=").append(Game2.players[index].body)
								.append(" hat= ").append(Game2.players[index].hat).append(" wp= ")
								.append(Game2.players[index].gun).append(" ??? isAvenger ").append(Game2.players[index].avatar);
						Display.log();
						// For the local player the renderer is reset and the slot recorded in
						// IconSet.myIndex and myChar.index.
						if (Game2.players[index].id == MyMidlet.myChar.id) {
							Renderer.reset();
							IconSet.myIndex = index;
							MyMidlet.myChar.index = index;
							Game2.players[index].vip = MyMidlet.myChar.vip;
						}
						// Room money, room type and team mode come in every join message and
						// overwrite the room screen's values.
						GameCanvas.roomScreen.setMoney(packet.reader().readInt());
						GameCanvas.roomScreen.roomType = packet.reader().readByte();
						GameCanvas.roomScreen.teamMode = packet.reader().readByte();
						Display.log();
						// A clan id of -1 means no clan icon follows.
						int clanId = packet.reader().readInt();
						if (clanId != -1) {
							Game2.players[index].clan = new ChatMessage();
							Game2.players[index].clanId = clanId;
							Game2.players[index].clan.iconId = packet.reader().readShort();
						}
						Game2.players[index].point = packet.reader().readByte();
						new StringBuffer(String.valueOf(Game2.players[index].name))
								.append(" v\u1eeba v\u00e0o b\u00e0n point = ").append(Game2.players[index].point);
						scene.refreshPlayers();
						return;
					}
					// A room chat line, passed on only outside the lobby.
					case 9: {
						int senderId = packet.reader().readInt();
						String text = packet.reader().readUTF();
						if (GameCanvas.currentScreen != Sprites.getLobby()) {
							handler.onChat(text, senderId);
						}
						return;
					}
					// An info text, passed on only when not empty. A visible loading indicator is
					// hidden either way.
					case 10: {
						String text = packet.reader().readUTF();
						if (!text.equals("")) {
							handler.onInfo(text);
						}
						if (ListRow.loading) {
							ListRow.hideLoading();
						}
						return;
					}
					// Kick: a short is ignored, then the player id and reason go to the listener.
					case 11: {
						packet.reader().readShort();
						int playerId = packet.reader().readInt();
						String reason = packet.reader().readUTF();
						handler.onKick(playerId, reason);
						new StringBuffer("NHAN M KICK id: ").append(playerId);
						Display.log();
						return;
					}
					// A player leaves the room. The player is removed from the room scene and the
					// room money set from the message.
					case 14: {
						int playerId = packet.reader().readInt();
						new StringBuffer("ID leave").append(playerId);
						Display.log();
						int money = packet.reader().readInt();
						scene.removePlayer(playerId);
						GameCanvas.roomScreen.setMoney(money);
						// When the local player leaves, every battle slot is emptied.
						if (playerId == MyMidlet.myChar.id) {
							for (int i = 0; i < Game2.players.length; i++) {
								Game2.players[i] = null;
							}
						} else {
							// During a battle, a leaving player is marked with state 5 unless
							// boardType is 7, where the slot is emptied instead.
							if (GameCanvas.currentScreen == GameCanvas.gameScreen) {
								for (int i = 0; i < Game2.players.length; i++) {
									Fighter fighter = Game2.players[i];
									if (fighter != null && playerId == fighter.id) {
										if (scene.boardType != 7) {
											Game2.players[i].state = 5;
											break;
										}
										Game2.players[i] = null;
										break;
									}
								}
							}
							// If no player holds the turn afterwards, the camera follows the turn
							// index.
							if (scene.boardType != 7 && GameCanvas.currentScreen == IconSet.instance) {
								if (!Game2.hasTurnPlayer()) {
									IconSet.camera.follow(Game2.turnIndex);
								}
							}
						}
						scene.refresh();
						Client.playLeave();
						new StringBuffer("<< LeaveBoard ID : ").append(playerId);
						Display.log();
						return;
					}
					// Ready state of one player, passed to the listener.
					case 16: {
						int playerId = packet.reader().readInt();
						boolean ready = packet.reader().readBoolean();
						handler.onReady(playerId, ready);
						return;
					}
					// Bet and board type. A leading short is ignored, and the board type is stored
					// before the bet is shown.
					case 19: {
						packet.reader().readShort();
						int money = packet.reader().readInt();
						byte boardType = packet.reader().readByte();
						scene.boardType = boardType;
						GameCanvas.roomScreen.updateBet(money);
						new StringBuffer("NHAN M - DAT TIEN CUOC: ").append(money);
						Display.log();
						return;
					}
					// Battle start. pending restarts at 0 and counts bullet images requested
					// below.
					case 20: {
						Bullet.pending = 0;
						Display.log();
						byte mapId = packet.reader().readByte();
						new StringBuffer("MAP ID= ").append(mapId);
						Display.log();
						byte timeLimit = packet.reader().readByte();
						short[] xs = new short[8];
						short[] ys = new short[8];
						short[] maxHps = new short[8];
						short[] hps = new short[8];
						short[] extras = new short[8];
						// Eight slots follow. An x of -1 marks an empty slot with no further
						// fields, and its y is set to -1.
						for (int i = 0; i < 8; i++) {
							xs[i] = packet.reader().readShort();
							if (xs[i] != -1) {
								ys[i] = packet.reader().readShort();
								maxHps[i] = packet.reader().readShort();
								// Current hp is sent only on board type 5. Otherwise players start
								// at full hp.
								if (scene.boardType == 5) {
									hps[i] = packet.reader().readShort();
								} else {
									hps[i] = maxHps[i];
								}
								extras[i] = packet.reader().readShort();
							} else {
								ys[i] = -1;
							}
							new StringBuffer("X= ").append(xs[i]).append(" Y= ").append(ys[i]).append(" curr HP= ")
									.append(hps[i]).append(" max HP= ").append(maxHps[i]);
							Display.log();
						}
						byte firstTurn = packet.reader().readByte();
						byte gunCount = packet.reader().readByte();
						new StringBuffer("co tong cong ").append(gunCount).append(" loai sung");
						Display.log();
						// Guns with no stored bullet image are requested one by one. Command -40
						// or 0 decrements the counter as each arrives.
						for (int i = 0; i < gunCount; i++) {
							short gunId = packet.reader().readShort();
							new StringBuffer("gun ID+ ").append(gunId);
							Display.log();
							if (!Bullet.exists(gunId)) {
								Sound.getInstance().requestBullet(gunId);
								Bullet.pending++;
							}
						}
						// The battle screen is created if missing, started, and the command menu
						// hidden. mapLoaded is set for the first turn message.
						if (GameCanvas.gameScreen == null) {
							GameCanvas.gameScreen = new IconSet();
						}
						GameCanvas.gameScreen.startGame(timeLimit, xs, ys, maxHps, hps, extras, firstTurn);
						GameCanvas.commandMenu.visible = false;
						Shot.reset();
						mapLoaded = true;
						return;
					}
					// A battle move. For players other than the local one, the sound plays only
					// when they have not been moved by command -64.
					case 21: {
						byte index = packet.reader().readByte();
						short x = packet.reader().readShort();
						short y = packet.reader().readShort();
						Game2.players[index].targetX = x;
						Game2.players[index].targetY = y;
						if (Game2.players[index].x == x && Game2.players[index].y == y) {
							return;
						}
						Game2.movePlayer((int) index, x, y);
						if (index != IconSet.myIndex && !Game2.players[index].remoteMoved) {
							Client.playMove();
						}
						return;
					}
					// A shot, in two commands with the same layout. It reads the shot type,
					// critical flag, shooter, bullet type, origin and force, then extra fields
					// that depend on the bullet type.
					case 22:
					case 84: {
						ListRow.hideLoading();
						byte shootType = packet.reader().readByte();
						new StringBuffer("TYPE SHOOT= ").append(shootType);
						Display.log();
						byte critical = packet.reader().readByte();
						new StringBuffer("FIRE ARMY critical= ").append(critical);
						Display.log();
						byte shooter = packet.reader().readByte();
						byte bulletType = packet.reader().readByte();
						new StringBuffer("BULLET TYPE= ").append(bulletType);
						Display.log();
						short x = packet.reader().readShort();
						short y = packet.reader().readShort();
						short force = packet.reader().readShort();
						byte extra = 0;
						// Types 17 and 19 carry one extra byte, types 14 and 40 an angle and
						// power, and types 44, 45 and 47 an angle. The angle and power go into
						// static fields on Shot.
						if (bulletType == 17 || bulletType == 19) {
							extra = packet.reader().readByte();
						}
						if (bulletType == 14 || bulletType == 40) {
							Shot.angle = packet.reader().readByte();
							Shot.power = packet.reader().readByte();
						}
						if (bulletType == 44 || bulletType == 45 || bulletType == 47) {
							Shot.angle = packet.reader().readByte();
							new StringBuffer("ANGLE= ").append(Shot.angle);
							Display.log();
						}
						byte itemUsed = packet.reader().readByte();
						byte bulletCount = packet.reader().readByte();
						Shot.bulletCount = bulletCount;
						new StringBuffer("NBULL= ").append(bulletCount);
						Display.log();
						short[][] pathXs = new short[bulletCount][];
						short[][] pathYs = new short[bulletCount][];
						short[][] hitXs = new short[bulletCount][];
						short[][] hitYs = new short[bulletCount][];
						// Each bullet has its own path, with the length read as a short.
						for (int i = 0; i < bulletCount; i++) {
							short length = packet.reader().readShort();
							new StringBuffer("LENT= ").append(length);
							Display.log();
							short[] deltaX = new short[length];
							short[] deltaY = new short[length];
							short[] pointX = new short[length];
							short[] pointY = new short[length];
							if (shootType == 0) {
								// path is sent as a start point followed by byte deltas
								for (int j = 0; j < length; j++) {
									// A start point of (100,200) followed by deltas (3,-2) and
									// (4,-1) gives points (103,198) and (107,197). Deltas are
									// signed bytes, so each step moves at most 127 units.
									if (j == 0) {
										deltaX[j] = packet.reader().readShort();
										deltaY[j] = packet.reader().readShort();
										pointX[j] = deltaX[j];
										pointY[j] = deltaY[j];
									} else {
										// For bullet type 49, the last point is absolute and is
										// followed by two offset bytes, halved on small screens.
										// The loop then stops, so no delta is read for that point.
										if (j == length - 1 && bulletType == 49) {
											try {
												pointX[j] = packet.reader().readShort();
												pointY[j] = packet.reader().readShort();
												if (bulletType == 49) {
													ItemCheck.offsetX = packet.reader().readByte();
													ItemCheck.offsetY = packet.reader().readByte();
													if (Screen.isSmall()) {
														ItemCheck.offsetX /= 2;
														ItemCheck.offsetY /= 2;
													}
												}
												break;
											} catch (Exception e) {
												Display.log();
												break;
											}
										}
										deltaX[j] = packet.reader().readByte();
										deltaY[j] = packet.reader().readByte();
										pointX[j] = (short) (pointX[j - 1] + deltaX[j]);
										pointY[j] = (short) (pointY[j - 1] + deltaY[j]);
									}
									if (bulletType == 17) {
										new StringBuffer("xPaint= ").append(pointX[j]).append("yPaint= ").append(pointY[j]);
										Display.log();
									}
								}
							}
							// Shot type 1 sends every point as absolute shorts.
							if (shootType == 1) {
								for (int j = 0; j < length; j++) {
									pointX[j] = packet.reader().readShort();
									pointY[j] = packet.reader().readShort();
								}
							}
							pathXs[i] = pointX;
							pathYs[i] = pointY;
							// Only bullet type 48 carries hit points. For other types hitXs and
							// hitYs stay null for every bullet.
							if (bulletType == 48) {
								byte hitCount = packet.reader().readByte();
								short[] hitX = new short[hitCount];
								short[] hitY = new short[hitCount];
								for (int j = 0; j < hitCount; j++) {
									hitX[j] = packet.reader().readShort();
									hitY[j] = packet.reader().readShort();
									new StringBuffer("xHit= ").append(hitX[j]);
									Display.log();
								}
								hitXs[i] = hitX;
								hitYs[i] = hitY;
							}
						}
						byte superType = packet.reader().readByte();
						new StringBuffer("type sieu cao= ").append(superType);
						Display.log();
						short superX = -1;
						short superY = -1;
						// Super types 1 and 2 add a position. Otherwise the shoot call gets -1 and
						// -1.
						if (superType == 1 || superType == 2) {
							superX = packet.reader().readShort();
							superY = packet.reader().readShort();
							new StringBuffer("xsuper= ").append(superX).append(" ysuper= ").append(superY);
							Display.log();
						}
						// The whole shot is read even when the shooter's slot is empty, so the
						// stream stays aligned.
						if (Game2.players[shooter] != null) {
							Game2.players[shooter].shoot(critical, shooter, x, y, bulletType, pathXs, pathYs, itemUsed,
									extra, force, hitXs, hitYs, superX, superY);
							if (GameCanvas.currentScreen == GameCanvas.gameScreen) {
								Client.playMove();
							}
						}
						return;
					}
					// Next turn. It carries the turn slot, wind, bonus pairs and the timer value.
					case 24: {
						Display.log();
						byte turnIndex = packet.reader().readByte();
						short windX = packet.reader().readShort();
						short windY = packet.reader().readShort();
						Fighter.turnLocked = false;
						// The local player's velocity and all input state are reset, so keys held
						// during the previous turn carry no motion into this one.
						if (Game2.getMe() != null) {
							Game2.getMe().velocityX = 0.0F;
							Game2.getMe().velocityY = 0.0F;
							GameCanvas.resetKeys();
							GameCanvas.resetPointer();
							GameCanvas.resetDrag();
						}
						IconSet.playerManager.nextTurn(turnIndex, (int) windX, (int) windY);
						byte bonusCount = packet.reader().readByte();
						IconSet.bonusTypes = new int[bonusCount];
						IconSet.bonusValues = new int[bonusCount];
						for (int i = 0; i < bonusCount; i++) {
							IconSet.bonusTypes[i] = packet.reader().readByte();
							IconSet.bonusValues[i] = packet.reader().readShort();
						}
						IconSet.turnTimer.value = packet.reader().readByte();
						IconSet.bulletManager.count = 0;
						// Only the first turn after a battle start closes the waiting dialog, and
						// only on the battle screen.
						if (mapLoaded) {
							mapLoaded = false;
							if (GameCanvas.currentScreen == GameCanvas.gameScreen) {
								GameCanvas.closeDialog();
							}
						}
						// In auto mode the turn logic is activated automatically.
						if (IconSet.autoMode) {
							PlayerTurn.active = true;
						}
						return;
					}
					// Wind change from two signed bytes.
					case 25: {
						byte windX = packet.reader().readByte();
						byte windY = packet.reader().readByte();
						IconSet.setWind((int) windX, (int) windY);
						new StringBuffer("Nhan Message: CHANGE WIND: ").append(windX).append(" : ").append(windY);
						Display.log();
						return;
					}
					// Item use in battle. The slot must hold a player, or the call throws.
					case 26: {
						byte index = packet.reader().readByte();
						byte itemId = packet.reader().readByte();
						short value = packet.reader().readShort();
						new StringBuffer("USED ITEM = ").append(itemId);
						Display.log();
						Game2.players[index].useItem(itemId, true, 0, value);
						return;
					}
					// Friend list. Each friend has the same fields as the profile in command -126.
					case 29: {
						ItemList friends = new ItemList("friendList");
						byte count = packet.reader().readByte();
						for (int i = 0; i < count; i++) {
							Fighter friend = new Fighter();
							friend.id = packet.reader().readInt();
							friend.name = packet.reader().readUTF();
							friend.head = packet.reader().readShort();
							friend.hat = packet.reader().readShort();
							friend.body = packet.reader().readShort();
							friend.leg = packet.reader().readShort();
							friend.glasses = packet.reader().readShort();
							friend.gun = packet.reader().readShort();
							friend.exp = packet.reader().readInt();
							friend.updateLevel();
							friend.level = packet.reader().readByte();
							friend.clan = new ChatMessage();
							friend.clan.iconId = packet.reader().readShort();
							friends.addElement(friend);
						}
						handler.onFriendList(friends);
						ListRow.hideLoading();
						return;
					}
					// These commands are consumed and ignored.
					case 32:
						packet.reader().readByte();
						return;
					case 33: {
						byte result = packet.reader().readByte();
						handler.onFriendResult(result);
						return;
					}
					// Search results read until the reader is empty, each an id and a name.
					case 36: {
						ItemList results = new ItemList("searchList");
						while (packet.reader().available() > 0) {
							Achievement achievement = new Achievement();
							achievement.id = packet.reader().readInt();
							achievement.name = packet.reader().readUTF();
							results.addElement(achievement);
						}
						handler.onSearchResult(results);
						return;
					}
					// Search form. It is built only once with the type from the first message;
					// later messages reuse it and their type is ignored.
					case 43: {
						GameCanvas.closeDialog();
						byte type = packet.reader().readByte();
						if (GameCanvas.searchForm == null) {
							GameCanvas.searchForm = new SearchFormScreen(type);
						}
						GameCanvas.searchForm.show();
						return;
					}
					case 45:
						handler.onAlert(packet.reader().readUTF());
						return;
					case 47:
						packet.reader().readUTF();
						return;
					// A notice. Its second string is read and dropped.
					case 48: {
						Listener listener = handler;
						String text = packet.reader().readUTF();
						packet.reader().readUTF();
						listener.onNotice(text);
						return;
					}
					// Battle result. The list of shorts is read only when its count is positive,
					// so a negative count gives an empty array.
					case 50: {
						byte team = packet.reader().readByte();
						short exp = packet.reader().readShort();
						int moneyBonus = packet.reader().readInt();
						short cup = packet.reader().readShort();
						short[] values = new short[0];
						byte count = packet.reader().readByte();
						if (count > 0) {
							values = new short[count];
							for (int i = 0; i < count; i++) {
								values[i] = packet.reader().readShort();
							}
						}
						// The result is shown on the battle screen and the room screen goes to
						// state 5.
						GameCanvas.gameScreen.showResult(team, exp, moneyBonus, cup, values);
						GameCanvas.roomScreen.endGame();
						GameCanvas.roomScreen.state = 5;
						new StringBuffer("<< team Win ").append(team).append(" moneyBonus ").append(moneyBonus);
						Display.log();
						Client.playLeave();
						return;
					}
					// HP and life state update. The hp is unsigned (0 to 65535) and comes with a
					// pixel byte.
					case 51: {
						byte index = packet.reader().readByte();
						new StringBuffer("who update HP= ").append(index);
						Display.log();
						int hp = packet.reader().readUnsignedShort();
						byte pixel = packet.reader().readByte();
						byte lifeState = packet.reader().readByte();
						if (Game2.players[index] != null) {
							Game2.players[index].updateHp(hp, pixel);
							// A change from life state 2 to 0 adds a chat line in the player's
							// name.
							if (Game2.players[index].lifeState == 2 && lifeState == 0) {
								IconSet.chatLog.addElement(new StringBuffer(String.valueOf(Game2.players[index].name))
										.append(": C\u00e1m \u01a1n \u0111\u1ed3ng \u0111\u1ed9i \u0111\u00e3 c\u1ee9u m\u00ecnh!")
										.toString());
							}
							Game2.players[index].lifeState = lifeState;
							// State 2 starts a revive animation of 25 ticks. State 3 removes any
							// player other than the local one.
							if (lifeState == 2) {
								Game2.players[index].revived = true;
								Game2.players[index].reviveFrame = 0;
								Game2.players[index].reviveTime = 25;
							} else if (lifeState == 3 && Game2.players[index] != Game2.getMe()) {
								Game2.players[index] = null;
							}
							new StringBuffer("Nhan Message: UPDATE HP: ").append(index).append(" nextHP: ").append(hp)
									.append(" pixel= ").append(pixel);
							Display.log();
						}
						return;
					}
					// Bonus money. For the local player the total replaces xu; during battle the
					// bonus is also shown.
					case 52: {
						int playerId = packet.reader().readInt();
						new StringBuffer(String.valueOf(playerId)).append(" whoBonus");
						Display.log();
						int bonus = packet.reader().readInt();
						int total = packet.reader().readInt();
						if (playerId == MyMidlet.myChar.id) {
							MyMidlet.myChar.xu = total;
							MyMidlet.myChar.xuText = ImageCache.formatMoney((long) total);
						}
						if (GameCanvas.currentScreen == GameCanvas.gameScreen) {
							GameCanvas.gameScreen.addBonusMoney(bonus, playerId);
						}
						new StringBuffer("<< BonusMoney ID ").append(playerId).append(" Money ").append(bonus);
						Display.log();
						return;
					}
					case 53: {
						Display.log();
						byte index = packet.reader().readByte();
						short x = packet.reader().readShort();
						short y = packet.reader().readShort();
						Game2.teleport(index, x, y);
						return;
					}
					case 59:
						IconSet.handlePlayerFlag(packet.reader().readByte());
						return;
					// SMS confirm. Yes (code 1000) sends the content to the given number through
					// SmsSender.
					case 63: {
						String text = packet.reader().readUTF();
						String content = packet.reader().readUTF();
						String to = packet.reader().readUTF();
						TextData textData = new TextData();
						textData.content = content;
						textData.to = to;
						GameCanvas.showConfirm(text, new Callback(Strings.yesText(), this, 1000, textData),
								new Callback(Strings.noText(), this, 1001, null));
						new StringBuffer("text: ").append(text).append("    data: ").append(content).append("    to: ")
								.append(to);
						Display.log();
						return;
					}
					case 71: {
						int playerId = packet.reader().readInt();
						byte team = packet.reader().readByte();
						handler.onTeamChange(playerId, team);
						scene.refresh();
						return;
					}
					// Purchase summary. Every field is read to keep alignment, and only the
					// loading indicator changes.
					case 72: {
						byte count = packet.reader().readByte();
						new StringBuffer("nITEM BUY= ").append(count);
						Display.log();
						byte[] itemIds = new byte[count];
						byte[] quantities = new byte[count];
						for (int i = 0; i < count; i++) {
							itemIds[i] = packet.reader().readByte();
							quantities[i] = packet.reader().readByte();
						}
						packet.reader().readInt();
						packet.reader().readInt();
						ListRow.hideLoading();
						return;
					}
					// A map change is ignored during battle unless auto mode is on.
					case 75: {
						if (GameCanvas.currentScreen == GameCanvas.gameScreen && !IconSet.autoMode) {
							return;
						}
						byte mapId = packet.reader().readByte();
						new StringBuffer("Map ID = ").append(mapId);
						Display.log();
						scene.mapId = mapId;
						BossRegistry.objects.removeAllElements();
						BossRegistry.lands.removeAllElements();
						System.gc();
						IconSet.terrain.loadMap(mapId);
						Display.log();
						return;
					}
					// The board was entered. The room id and board type are stored before the
					// board opens.
					case 76: {
						byte roomId = packet.reader().readByte();
						scene.roomId = roomId;
						byte boardId = packet.reader().readByte();
						String boardName = packet.reader().readUTF();
						byte boardType = packet.reader().readByte();
						scene.boardType = boardType;
						new StringBuffer("boardID= ").append(boardId).append(" boardName= ").append(boardName)
								.append("roomleve= ").append(boardType);
						Display.log();
						MenuScreen.enterBoard(boardId, boardName);
						return;
					}
					// Player search. When found, the matches are read and only the dialog is
					// closed; otherwise an invite follows.
					case 78: {
						boolean found = packet.reader().readBoolean();
						if (found) {
							byte count = packet.reader().readByte();
							ItemList players = new ItemList("find player");
							for (int i = 0; i < count; i++) {
								Achievement achievement = new Achievement();
								achievement.name = packet.reader().readUTF();
								achievement.id = packet.reader().readInt();
								achievement.index = packet.reader().readByte();
								packet.reader().readInt();
								packet.reader().readUnsignedByte();
								packet.reader().readUnsignedByte();
								for (int j = 0; j < 5; j++) {
									achievement.values[achievement.index][j] = packet.reader().readShort();
								}
								players.addElement(achievement);
							}
							GameCanvas.closeDialog();
							CommandHandler.getInstance();
							CommandHandler.noop();
							return;
						}
						Display.log();
						// Invite. Room, board and password travel with the Yes button (code 1002)
						// to onEvent.
						String text = packet.reader().readUTF();
						byte roomId = packet.reader().readByte();
						byte boardId = packet.reader().readByte();
						String password = packet.reader().readUTF();
						InviteData inviteData = new InviteData();
						inviteData.roomId = roomId;
						inviteData.boardId = boardId;
						inviteData.password = password;
						GameCanvas.showConfirm(text, new Callback(Strings.yesText(), this, 1002, inviteData),
								new Callback(Strings.noText(), this, 1001, null));
						return;
					}
					case 80:
						IconSet.handlePlayerMark(packet.reader().readByte());
						return;
					// Back to the lobby, clearing battle state and playing the end sound.
					case 83:
						Sprites.getLobby().show();
						IconSet.clearState();
						Client.playEnd();
						return;
					case 86: {
						String title = packet.reader().readUTF();
						String text = packet.reader().readUTF();
						byte type = packet.reader().readByte();
						handler.onPopup(title, text, type);
						new StringBuffer("B= ").append(text);
						Display.log();
						return;
					}
					case 87: {
						String name = packet.reader().readUTF();
						new StringBuffer("myName= ").append(name);
						Display.log();
						MyMidlet.myChar.name = name;
						return;
					}
					// Events list. The list is replaced first, so type values other than 0 leave
					// it empty.
					case 88: {
						GameCanvas.menu.events = new ItemList("");
						byte type = packet.reader().readByte();
						if (type == 0) {
							byte count = packet.reader().readByte();
							for (int i = 0; i < count; i++) {
								ListRow listRow = new ListRow();
								listRow.type = packet.reader().readByte();
								listRow.title = packet.reader().readUTF();
								listRow.description = packet.reader().readUTF();
								listRow.lines = StringFont.small.wrap(listRow.description, MenuScreen.panelWidth - 10);
								listRow.rewardType = packet.reader().readByte();
								listRow.current = packet.reader().readInt();
								listRow.required = packet.reader().readInt();
								// Progress percent is clamped to 0 to 100: 30 of 40 gives 75, and
								// 50 of 40 gives 125, shown as 100. A required value of 0 throws
								// and drops the remaining events.
								listRow.percent = listRow.current * 100 / listRow.required;
								if (listRow.percent > 100) {
									listRow.percent = 100;
								}
								if (listRow.percent < 0) {
									listRow.percent = 0;
								}
								listRow.reward = packet.reader().readInt();
								listRow.state = packet.reader().readByte();
								// The received state is shifted up by one before storing.
								listRow.state++;
								GameCanvas.menu.events.addElement(listRow);
							}
						}
						if (!GameCanvas.menu.visible) {
							GameCanvas.menu.showEvents();
							GameCanvas.menu.show();
						}
						ListRow.hideLoading();
						return;
					}
					// A gift placed in a battle slot as an NPC. Gift type 5 and type 6 get
					// different setups, each told whether the last byte was 0.
					case 89: {
						Fighter gift = new Fighter();
						gift.index = packet.reader().readByte();
						byte giftType = packet.reader().readByte();
						gift.head = packet.reader().readShort();
						gift.x = packet.reader().readShort();
						gift.y = packet.reader().readShort();
						boolean z = packet.reader().readByte() == 0;
						new StringBuffer("GIFT x= ").append(gift.x).append(" gift Y= ").append(gift.y)
								.append("------------------------- index= ").append(gift.index).append(" head= ")
								.append(gift.head);
						Display.log();
						boolean remote = MyMidlet.myChar.id != gift.id;
						gift.init(gift.x, gift.y, remote, gift.direction, gift.maxHp, 1000);
						gift.isNpc = true;
						Game2.players[gift.index] = gift;
						if (giftType == 5) {
							gift.initGift(z);
						}
						if (giftType == 6) {
							gift.initGiftBag(z);
						}
						return;
					}
					// List of destroyed tile ids.
					case 92: {
						short count = packet.reader().readShort();
						BossRegistry.destroyedTiles = new short[count];
						for (int i = 0; i < count; i++) {
							BossRegistry.destroyedTiles[i] = packet.reader().readShort();
							new StringBuffer("is Destroy tile= ").append(BossRegistry.destroyedTiles[i]);
							Display.log();
						}
						return;
					}
					// Flight. A type-2 boss takes the new target and the camera tracks it, but
					// only when the target changed.
					case 93: {
						byte index = packet.reader().readByte();
						short x = packet.reader().readShort();
						short y = packet.reader().readShort();
						new StringBuffer("FLY  x= ").append(x).append(" y= ").append(y).append(" ?? ")
								.append(Game2.players[index].x).append(" , ").append(Game2.players[index].y);
						Display.log();
						if (Game2.players[index] instanceof EffectActor && ((EffectActor) Game2.players[index]).bossType == 2) {
							if (Game2.players[index].targetX != x || Game2.players[index].targetY != y) {
								Game2.players[index].targetX = x;
								Game2.players[index].targetY = y;
								Game2.players[index].state = 1;
								IconSet.trackBoss();
							}
						} else if (Game2.players[index].avatar != 0 && Game2.players[index].avatar != 9) {
							if (index != MyMidlet.myChar.index
									&& (Game2.players[index].targetX != x || Game2.players[index].targetY != y)) {
								Game2.players[index].state = 1;
								Game2.players[index].targetX = x;
								Game2.players[index].targetY = y;
							}
						} else {
							Game2.flyTo(index, x, y);
						}
						IconSet.camera.follow(index);
						if (GameCanvas.currentScreen == GameCanvas.gameScreen
								&& (Game2.players[index].avatar == 0 || Game2.players[index].avatar == 9)
								&& (Game2.players[index].targetX != x || Game2.players[index].targetY != y)) {
							Client.playMove();
						}
						return;
					}
					// A status effect on one player.
					case 95: {
						Display.log();
						byte index = packet.reader().readByte();
						byte effect = packet.reader().readByte();
						Game2.players[index].applyEffect(effect);
						if (GameCanvas.currentScreen == GameCanvas.gameScreen) {
							Client.playMove();
						}
						return;
					}
					// Stun: the target is flagged, and the attacker's stunTicks is set to 3.
					case 96: {
						byte attacker = packet.reader().readByte();
						byte target = packet.reader().readByte();
						Game2.players[target].stunned = true;
						Game2.players[target].stunMark = true;
						Game2.players[attacker].stunTicks = 3;
						if (GameCanvas.currentScreen == GameCanvas.gameScreen) {
							Client.playMove();
						}
						return;
					}
					// Exp gain. The total replaces the player's exp; the gain is shown only during
					// battle and only when nonzero.
					case 97: {
						short expAdd = packet.reader().readShort();
						MyMidlet.myChar.exp = packet.reader().readInt();
						MyMidlet.myChar.updateLevel();
						new StringBuffer("expAdd= ").append(expAdd);
						Display.log();
						packet.reader().readByte();
						if (GameCanvas.currentScreen == GameCanvas.gameScreen && expAdd != 0
								&& Game2.players[IconSet.myIndex] != null) {
							Game2.players[IconSet.myIndex].addExp(expAdd);
						}
						return;
					}
					case 100: {
						byte index = packet.reader().readByte();
						new StringBuffer("Lucky ").append(index);
						Display.log();
						Game2.players[index].showLucky();
						IconSet.shake();
						return;
					}
					// Shop opening. wide is 1 when two panels fit side by side, as in command
					// -121.
					case 103: {
						ListRow.hideLoading();
						Display.log();
						int wide = 0;
						if (GameCanvas.width > 2 * MenuScreen.panelWidth) {
							wide = 1;
						}
						byte openTab = packet.reader().readByte();
						int tabCount = packet.reader().readUnsignedByte();
						new StringBuffer("num TS= ").append(tabCount);
						Display.log();
						Fighter.shopItems = new Item[tabCount][];
						// A narrow screen gets one extra tab pair at index tabCount, for the side
						// list that the wide layout shows in menu2 instead.
						GameCanvas.menu.shopTabs = new String[tabCount + (wide != 0 ? 0 : 1)][2];
						if (wide == 0) {
							GameCanvas.menu.shopTabs[tabCount] = new String[] { "H\u00e0nh", "Trang" };
						}
						GameCanvas.menu.maxPages = new int[tabCount];
						GameCanvas.menu.currentPages = new int[tabCount];
						GameCanvas.menu.shopTabIds = new int[tabCount];
						for (int i = 0; i < tabCount; i++) {
							GameCanvas.menu.shopTabIds[i] = packet.reader().readByte();
							String tabName = packet.reader().readUTF();
							byte maxPage = packet.reader().readByte();
							GameCanvas.menu.maxPages[i] = maxPage;
							new StringBuffer("max page= ").append(maxPage);
							Display.log();
							GameCanvas.menu.currentPages[i] = 0;
							new StringBuffer("tName= ").append(tabName);
							Display.log();
							// Tab names may hold a newline. "A\nB" fills both parts, and a single
							// part leaves the second empty.
							String[] parts = Display.split(tabName, "\n", 0);
							if (parts.length == 2) {
								GameCanvas.menu.shopTabs[i] = parts;
							}
							if (parts.length == 1) {
								GameCanvas.menu.shopTabs[i][0] = parts[0];
								GameCanvas.menu.shopTabs[i][1] = "";
							}
							int itemCount = packet.reader().readUnsignedByte();
							new StringBuffer("so luong item= ").append(itemCount);
							Display.log();
							Fighter.shopItems[i] = new Item[itemCount];
							for (int j = 0; j < itemCount; j++) {
								short templateId = packet.reader().readShort();
								new StringBuffer("shop template id= ").append(templateId);
								Display.log();
								if (templateId != -1) {
									Fighter.shopItems[i][j] = new Item();
									Fighter.shopItems[i][j].template = ItemTemplates
											.get(new StringBuffer(String.valueOf(templateId)).toString());
									Fighter.shopItems[i][j].xuPrice = packet.reader().readInt();
									Fighter.shopItems[i][j].luongPrice = packet.reader().readInt();
									Fighter.shopItems[i][j].xuText = ImageCache
											.formatMoney((long) Fighter.shopItems[i][j].xuPrice);
									Fighter.shopItems[i][j].luongText = ImageCache
											.formatMoney((long) Fighter.shopItems[i][j].luongPrice);
								}
								// The option count is read for every entry, including template -1
								// entries.
								byte optionCount = packet.reader().readByte();
								new StringBuffer("option size= ").append(optionCount);
								Display.log();
								if (optionCount != 0) {
									Fighter.shopItems[i][j].options = new Stat[optionCount];
									for (int k = 0; k < Fighter.shopItems[i][j].options.length; k++) {
										byte optionId = packet.reader().readByte();
										int optionValue = packet.reader().readUnsignedShort();
										if (optionId != -1) {
											Fighter.shopItems[i][j].options[k] = new Stat(optionId, optionValue);
											Fighter.shopItems[i][j].stamp = MenuScreen.createStamp();
										}
									}
								}
							}
						}
						if (wide != 0) {
							GameCanvas.menu2 = new MenuScreen();
							GameCanvas.menu2.tabNames[7] = new String[][] { { "" } };
							GameCanvas.menu2.setupSide();
							GameCanvas.menu2.show();
						}
						// Shop tabs 0 and 1 share the same shopTabs array, so a change to one
						// shows in both.
						GameCanvas.menu.tabNames[0] = GameCanvas.menu.tabNames[1] = GameCanvas.menu.shopTabs;
						GameCanvas.menu.openShop(openTab);
						GameCanvas.menu.show();
						return;
					}
					// Own money update. Both values are stored as numbers and as text, followed by
					// two bonus bytes.
					case 105: {
						int xu = packet.reader().readInt();
						int luong = packet.reader().readInt();
						new StringBuffer("xu= ").append(xu).append(" luong= ").append(luong);
						Display.log();
						if (GameCanvas.currentScreen == GameCanvas.gameScreen) {
							IconSet.refreshMoney();
						}
						MyMidlet.myChar.xu = xu;
						MyMidlet.myChar.luong = luong;
						MyMidlet.myChar.xuText = ImageCache.formatMoney((long) xu);
						MyMidlet.myChar.luongText = ImageCache.formatMoney((long) luong);
						Fighter.bonusLevel = packet.reader().readByte();
						Fighter.bonusState = packet.reader().readByte();
						return;
					}
					// Links and unlinks take the two slots in reverse order of arrival.
					case 106: {
						byte first = packet.reader().readByte();
						byte second = packet.reader().readByte();
						IconSet.linkPlayers(second, first);
						return;
					}
					case 107: {
						byte first = packet.reader().readByte();
						byte second = packet.reader().readByte();
						IconSet.unlinkPlayers(second, first);
						return;
					}
					case 108:
						IconSet.handlePlayerEffect(packet.reader().readByte());
						return;
					// Bombs by id. Action 0 adds, 1 explodes or defuses, 2 sets progress, 3
					// removes and 4 sets state.
					case 109: {
						Display.log();
						byte action = packet.reader().readByte();
						byte bombId = packet.reader().readByte();
						if (action == 0) {
							int x = packet.reader().readInt();
							int y = packet.reader().readInt();
							byte state = packet.reader().readByte();
							new StringBuffer("bomb x= ").append(x).append(" bomb y= ").append(y);
							Display.log();
							Bomb bomb = new Bomb(bombId, x, y, state);
							IconSet.addBomb(bomb);
						}
						if (action == 1) {
							new StringBuffer("BOM EXPLORE id=").append(bombId);
							Display.log();
							byte result = packet.reader().readByte();
							if (result == 0) {
								IconSet.explodeBomb((int) bombId);
							}
							if (result == 1) {
								GameCanvas.gameScreen.defuseBomb((int) bombId);
							}
							// The camera moves to the bomb's position, or to (0,0) when no bomb
							// has that id.
							int x = 0;
							int y = 0;
							for (int i = 0; i < IconSet.bombs.size(); i++) {
								Bomb bomb = (Bomb) IconSet.bombs.elementAt(i);
								if (bomb.id == bombId) {
									x = bomb.x;
									y = bomb.y;
									break;
								}
							}
							IconSet.camera.moveTo(x, y);
							Client.playMove();
						}
						if (action == 2) {
							byte percent = packet.reader().readByte();
							for (int i = 0; i < IconSet.bombs.size(); i++) {
								Bomb bomb = (Bomb) IconSet.bombs.elementAt(i);
								if (bomb.id == bombId) {
									bomb.percent = percent;
									new StringBuffer("perCent= ").append(percent);
									Display.log();
									break;
								}
							}
						}
						if (action == 3) {
							for (int i = 0; i < IconSet.bombs.size(); i++) {
								Bomb bomb = (Bomb) IconSet.bombs.elementAt(i);
								if (bomb.id == bombId) {
									IconSet.bombs.removeElementAt(i);
									break;
								}
							}
						}
						// The state byte is read only when a bomb with that id exists.
						if (action == 4) {
							for (int i = 0; i < IconSet.bombs.size(); i++) {
								Bomb bomb = (Bomb) IconSet.bombs.elementAt(i);
								if (bomb.id == bombId) {
									bomb.state = packet.reader().readByte();
									return;
								}
							}
						}
						return;
					}
					case 113: {
						byte index = packet.reader().readByte();
						byte angry = packet.reader().readByte();
						new StringBuffer("angry= ").append(angry);
						Display.log();
						if (Game2.players[index] != null) {
							Game2.players[index].setAngry(angry);
						}
						return;
					}
					// Trade result. The menu closes; type 0 cancels the trade and type 1 carries
					// nine result slots.
					case 119: {
						byte type = packet.reader().readByte();
						ListRow.hideLoading();
						if (GameCanvas.menu.visible) {
							GameCanvas.menu.close();
						}
						if (type == 0) {
							GameCanvas.worldScreen.onTradeCancel();
						}
						if (type == 1) {
							Item[] items = new Item[9];
							for (int i = 0; i < 9; i++) {
								short templateId = packet.reader().readShort();
								byte quantity = packet.reader().readByte();
								if (templateId != -1) {
									items[i] = new Item();
									items[i].template = ItemTemplates.get(new StringBuffer(String.valueOf(templateId)).toString());
									items[i].quantity = quantity;
								}
								byte optionCount = packet.reader().readByte();
								if (optionCount != 0) {
									items[i].options = new Stat[optionCount];
									for (int j = 0; j < items[i].options.length; j++) {
										byte optionId = packet.reader().readByte();
										int optionValue = packet.reader().readUnsignedShort();
										if (optionId != -1) {
											items[i].options[j] = new Stat(optionId, optionValue);
										}
										if (optionId == 16) {
											items[i].gemCount++;
											ItemTemplate gem;
											if (optionValue != 0 && (gem = ItemTemplates
													.get(new StringBuffer(String.valueOf(optionValue)).toString())) != null) {
												items[i].gems.addElement(new StringBuffer(String.valueOf(gem.iconId)).toString());
											}
										}
										if (optionId == 17) {
											items[i].upgrade = optionValue;
										}
									}
								}
							}
							// move the selected slot to the front
							Item first = items[0];
							// When slot is 4, items[0] and items[4] trade places, so the old front
							// item ends up at slot 4.
							items[0] = items[GameCanvas.worldScreen.slot];
							items[GameCanvas.worldScreen.slot] = first;
							GameCanvas.worldScreen.showTradeResult(items);
						}
						return;
					}
					// A link: the first string is skipped and the second stored in Client.link.
					case 121:
						packet.reader().readUTF();
						Client.link = packet.reader().readUTF();
						return;
					// Login queue. The wait in seconds and the current time are stored so the wait
					// can be counted down.
					case 122: {
						GameCanvas.showWaiting(Strings.pleaseWait());
						short seconds = packet.reader().readShort();
						new StringBuffer("second login = ").append(seconds);
						Display.log();
						Game.waitSeconds = seconds;
						Game.loginTime = Game.lastTick = System.currentTimeMillis();
						GameCanvas.closeDialog();
						return;
					}
					// A server message whose title gets a suffix text, passed to the listener.
					case 123: {
						Display.log();
						BonusEntry bonusEntry = new BonusEntry();
						bonusEntry.title = new StringBuffer(String.valueOf(packet.reader().readUTF())).append(" ")
								.append(Strings.suffixText()).toString();
						bonusEntry.content = packet.reader().readUTF();
						handler.onServerMessage(bonusEntry);
						return;
					}
					// Aiming: the player turns toward a target slot, and both slots must hold
					// players.
					case 124: {
						byte index = packet.reader().readByte();
						byte target = packet.reader().readByte();
						Game2.players[index].aimAt((int) target);
						Game2.players[index].lookAt(Game2.players[target].x, Game2.players[index].x);
						if (GameCanvas.currentScreen == GameCanvas.gameScreen) {
							Client.playMove();
						}
						return;
					}
					case 125:
						packet.reader().readByte();
						return;
					// A material icon, skipped entirely when the scene has skipIcons set.
					case 126: {
						if (scene.skipIcons) {
							return;
						}
						short iconId = packet.reader().readShort();
						short length = packet.reader().readShort();
						new StringBuffer("Get material Icon ").append(iconId).append(" lent= ").append(length);
						Display.log();
						byte[] data = new byte[length];
						packet.reader().read(data, 0, length);
						Image image = Image.createImage(data, 0, length);
						IconSet.terrain.setIcon(iconId, image);
						return;
					}
					default:
						return;
				}
			} catch (Exception e) {
				// Any failure in a case lands here. State changed before the failure stays
				// changed.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns null instead of throwing when the bytes are not a valid image.
	 */
	private static Image createImage(byte[] bArr) {
		try {
			return Image.createImage(bArr, 0, bArr.length);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Installs the listener for all instances. It must be called before connecting.
	 */
	public static void setHandler(Listener listener) {
		handler = listener;
	}

	/**
	 * Callback target for dialogs and menus built in handlePacket. Each code is tested separately,
	 * so exactly one branch runs for a known code.
	 */
	public final void onEvent(int code, Object obj) {
		// Code 1000 sends the SMS prepared by command 63; its success and failure callbacks go to
		// the midlet.
		if (code == 1000) {
			TextData texter = (TextData) obj;
			SmsSender.send(texter.content, new StringBuffer("sms://").append(texter.to).toString(),
					new Callback("", MyMidlet.midlet, 1000, null), new Callback("", MyMidlet.midlet, 1001, null));
		}
		if (code == 1001) {
			GameCanvas.closeDialog();
		}
		// Code 1002 accepts an invite from command 78. The room id is set, the board entered
		// locally and a join sent with an empty string.
		if (code == 1002) {
			InviteData inviteData = (InviteData) obj;
			scene.roomId = inviteData.roomId;
			MenuScreen.enterBoard(inviteData.boardId, inviteData.password);
			Sound.getInstance().joinBoard(inviteData.roomId, inviteData.boardId, "");
		}
		// Code 1003 answers command -25 with byte 1 and the id. A write failure is ignored and the
		// packet is still sent.
		if (code == 1003) {
			int id = Integer.parseInt((String) obj);
			Sound service = Sound.getInstance();
			Display.log();
			Packet msg = new Packet((byte) -25);
			try {
				msg.writer().writeByte(1);
				msg.writer().writeInt(id);
			} catch (IOException e) {
			}
			service.session.sendMessage(msg);
			msg.cleanup();
		}
		// Code 1004 sends the chosen position from a command -47 menu, shows loading and clears
		// DetailView.target.
		if (code == 1004) {
			Sound service = Sound.getInstance();
			byte choice = (byte) ((Item) obj).choice;
			Display.log();
			Packet msg = new Packet((byte) -47);
			try {
				msg.writer().writeByte(choice);
			} catch (IOException e) {
			}
			service.session.sendMessage(msg);
			ListRow.showLoading();
			msg.cleanup();
			DetailView.target = null;
		}
		if (code == 1005) {
			DetailView.target = null;
		}
		// Code 1006 sends the trimmed room password under command -28 with byte 3, then closes the
		// dialog and shows a wait alert.
		if (code == 1006) {
			Sound service = Sound.getInstance();
			String password = GameCanvas.inputDialog.textField.getText().trim();
			Packet msg = new Packet((byte) -28);
			try {
				msg.writer().writeByte(3);
				msg.writer().writeUTF(password);
			} catch (IOException e) {
			}
			service.session.sendMessage(msg);
			ListRow.showLoading();
			msg.cleanup();
			GameCanvas.closeDialog();
			GameCanvas.showAlert(Strings.pleaseWait());
		}
		// Code 1007 cancels the password dialog and hides loading.
		if (code == 1007) {
			ListRow.hideLoading();
			GameCanvas.closeDialog();
		}
	}

	/**
	 * Drops the listener, the singleton and lock. initStatics must run again before anything uses
	 * lock, and setHandler before any message arrives.
	 */
	public static void clearStatics() {
		handler = null;
		instance = null;
		mapLoaded = false;
		lock = null;
	}
}
