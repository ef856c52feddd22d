/*
 * Decodes packets from the game server and applies them to the client's shared static state and
 * screens. Network hands each incoming Packet to onMessage, which switches on the command byte.
 * Each case reads its fields from m.input() in a fixed order and writes them into
 * CharacterManager, Player, GameCanvas.panel, TrainingScreen, MapScreen and similar holders, or
 * passes them on to the MessageHandler registered through setHandler. Some cases build buttons
 * whose action codes (1000 to 1007) come back through handleAction, which answers with outgoing
 * packets. setHandler must run before any connection callback arrives, because the callbacks and
 * several cases call the handler without a null check.
 */
package game2;

import game2.coreLG.GameCanvas;
import game2.coreLG.MyMidlet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Serves as both the connection listener, receiving connect, disconnect and packet events, and the
 * action listener for the confirm and menu buttons that onMessage creates with itself as the
 * target.
 */
public final class PacketHandler implements ActionListener, ConnectionListener {
	/**
	 * Receives connection events and the decoded results of many commands; it stays null until
	 * setHandler is called and is set back to null by clears.
	 */
	private static MessageHandler handler;
	/**
	 * The single shared instance, created on first use by getInstance and dropped by clears.
	 */
	private static PacketHandler instance;
	/**
	 * Set true by command 20 once a match has been entered and cleared by command 24 at the start
	 * of the first turn, so only that first turn closes the waiting dialog.
	 */
	private static boolean mapLoaded;
	/**
	 * Created by cinitclone and set to null by clears, so any code that synchronizes on it must
	 * run after cinitclone and before clears.
	 */
	public static Object lock;

	static {
		// Runs once when the class loads: it calls Static.regClass with 33 and then cinitclone so
		// that mapLoaded and lock have their starting values.
		Static.regClass(33);
		cinitclone();
	}

	/**
	 * Resets only mapLoaded and lock; handler and instance keep their values, so calling this
	 * after clears restores the lock but still leaves no handler until setHandler runs again.
	 */
	public static void cinitclone() {
		mapLoaded = false;
		lock = new Object();
	}

	/**
	 * Creates the instance on the first call and returns that same object on later calls until
	 * clears drops it.
	 */
	public static PacketHandler getInstance() {
		if (instance == null)
			instance = new PacketHandler();
		return instance;
	}

	/**
	 * Tells the handler first and only then sends the opening packet, so the handler's own setup
	 * is in place before any server reply can arrive.
	 */
	public final void onConnectOK() {
		handler.onConnectOK();
		Network packet = Network.getInstance();
		Debug.log();
		// Command -102 is sent with no body; when the server sends -102 back, onMessage returns
		// without reading anything.
		Packet m = new Packet((byte) -102);
		packet.connection.send(m);
		// The packet is cleaned up only after send has returned, so send must finish with the
		// buffer before this call releases it.
		m.cleanup();
		Debug.log();
	}

	/**
	 * Only notifies the handler; nothing is reset here, so any retry or return to the login screen
	 * is left to the handler.
	 */
	public final void onConnectFailed() {
		handler.onConnectionFail();
		Debug.log();
	}

	/**
	 * Forwards the disconnect to the handler; the static game state filled in by onMessage is kept
	 * as it is.
	 */
	public final void onDisconnected() {
		handler.onDisconnected();
	}

	/**
	 * Parses an item-data payload: a version byte, which is stored under "vcItem", a list of item
	 * type names, and then the item templates. The same reader serves fresh data from command -32
	 * and the cached "dataItem" bytes replayed by command -30, so both sources must keep this
	 * exact field order.
	 */
	private static void loadItemTemplates(DataInputStream s) throws IOException {
		TrainingScreen.localItemVersion = s.readByte();
		Format.saveByte("vcItem", TrainingScreen.localItemVersion);
		// The table is emptied before the new templates are added, so nothing from an older
		// version survives a reload.
		ItemTable.table.clear();

		// The count is a signed byte, so at most 127 types fit; a negative count throws here and
		// the rest of the payload is not parsed.
		TrainingScreen.itemTypes = new ItemType[s.readByte()];
		for (int i = 0; i < TrainingScreen.itemTypes.length; i++) {
			TrainingScreen.itemTypes[i] = new ItemType();
			// A type's id is just its position in the list, so the order the server sends is what
			// defines the ids.
			TrainingScreen.itemTypes[i].id = i;
			TrainingScreen.itemTypes[i].name = s.readUTF();
			// One byte per type is read and not used, which keeps the stream aligned for the next
			// name.
			s.readByte();
		}

		// The template count is a short, so up to 32767 templates can be read, each one taking its
		// index as its id.
		short nItem = s.readShort();
		new StringBuffer("nItem template= ").append(nItem);
		Debug.log();

		ItemTemplate t;
		for (int i = 0; i < nItem; i++) {
			// Java evaluates arguments from left to right, so the eight reads inside this
			// constructor call happen in stream order: two bytes, two strings, two bytes and two
			// shorts.
			t = new ItemTemplate((short) i, s.readByte(), s.readByte(), s.readUTF(), s.readUTF(), s.readByte(), s
					.readByte(), s.readShort(), s.readShort(), false);
			ItemTable.add(t);
		}
		Debug.log();
	}

	/**
	 * Reads one chat entry and hands it to ChatMessage2.addMessage. The kind byte decides which
	 * extra fields follow: kind 0 carries display text, kind 1 carries vote counts, and kind 2
	 * carries nothing more. The type argument is 0 when called from command -106 and -1 when
	 * called from command -108.
	 */
	private static void readChatInfo(Packet m, int type) {
		// type 0: general chat, otherwise clan chat
		try {
			ChatMessage2 cMsg = new ChatMessage2();
			byte kind = m.input().readByte();
			cMsg.kind = kind;
			cMsg.id = m.input().readInt();
			cMsg.priority = m.input().readInt();
			cMsg.text = m.input().readUTF();
			cMsg.category = m.input().readByte();
			// The wire carries the time stamp minus 1000000000, so a sent value of 234567890 is
			// stored as 1234567890.
			cMsg.timeStamp = m.input().readInt() + 1000000000;
			boolean ab = false;
			// The button flag starts false for every entry; only the kind-specific branches below
			// turn it back on.
			TrainingScreen.showClanButtons = false;
			if (kind == 0) {
				String msg = m.input().readUTF();
				new StringBuffer("str chat ").append(msg);
				Debug.log();

				TrainingScreen.showClanButtons = true;
				// The wrap threshold and the wrap width differ: with rowWidth 200, text wider than
				// 140 pixels is wrapped into lines of up to 190 pixels, and narrower text is kept
				// as a single line.
				int maxW = MenuScreen.rowWidth - 60;
				if (FontSet.normalFont.getWidth(msg) > maxW)
					cMsg.lines = FontSet.normalFont.wrap(msg, MenuScreen.rowWidth - 10);
				else {
					cMsg.lines = new String[1];
					cMsg.lines[0] = msg;
				}
				// This flag byte follows the text only for kind 0, so it must be read after the
				// wrapping, which consumes nothing from the stream.
				cMsg.flagA = m.input().readByte();
			} else if (kind == 1) {
				// Kind 1 sends the current count, the maximum and a flag byte; a flag of 1 both
				// shows the clan buttons and is passed to addMessage as ab.
				cMsg.count = m.input().readByte();
				cMsg.maxCount = m.input().readByte();
				ab = m.input().readByte() == 1;
				if (ab) {
					TrainingScreen.showClanButtons = true;
				}
				// When the entry's priority field equals the local player's user id, no extra
				// lines are set. Otherwise the vote label is offered while count is below
				// maxCount; for example 2 of 5 shows it and 5 of 5 sets extraLines to null.
				if (cMsg.priority != Player.focusPlayer.userId) {
					if (cMsg.count < cMsg.maxCount) {
						cMsg.extraLines = new String[] { Strings.voteLabel() };
					} else {
						cMsg.extraLines = null;
					}
				}
				InfoPanel panel = GameCanvas.panel.infoBox;
			} else if (kind == 2) {
				// For kind 2, only a player whose clanRole is 0 gets the accept and decline lines.
				if (Player.focusPlayer.clanRole == 0) { // clan chief
					TrainingScreen.showClanButtons = true;
					cMsg.extraLines = new String[] { Strings.accept(),
							Strings.decline() };
				}
			}

			// the buttons are only shown on the map screen, and not on the open clan tab
			if (GameCanvas.currentScreen != TrainingScreen.instance)
				TrainingScreen.showClanButtons = false;
			else if (GameCanvas.panel.isOpen && GameCanvas.panel.mode2 == 21)
				TrainingScreen.showClanButtons = false;

			// The ab flag is passed through only from kind 1; for kinds 0 and 2 it stays false.
			ChatMessage2.addMessage(cMsg, type, ab);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Dispatches one server packet by its command byte. A null packet is ignored. Each case must
	 * read exactly the fields the server wrote, in order, because later fields are read from
	 * wherever the earlier reads stopped; the reads whose results are thrown away exist only to
	 * keep that alignment. Commands handled by a bare return, and any command with no case, are
	 * read no further.
	 */
	public final void onMessage(Packet m) {
		if (m != null) {
			new StringBuffer(">>> nhan ").append(m.command);
			Debug.log();

			// Every case runs inside this try, so an exception stops the rest of that case only
			// after the writes it has already made, and the handler is left ready for the next
			// packet.
			try {
				switch (m.command) {
				// Builds a separate Player only to show another player's profile in the panel; it
				// is not stored in CharacterManager.
				case -126: {
					Player updateActor = new Player();
					updateActor.userId = m.input().readInt();
					updateActor.playerName = m.input().readUTF();
					updateActor.headItem = m.input().readShort();
					updateActor.backItem = m.input().readShort();
					updateActor.bodyItem = m.input().readShort();
					updateActor.legItem = m.input().readShort();
					updateActor.accItem = m.input().readShort();
					updateActor.weaponId = m.input().readShort();
					updateActor.expGain = m.input().readInt();
					// updateLevel is called right after expGain is set, so the level it works out
					// comes from the experience value just read.
					updateActor.updateLevel();
					updateActor.rank = m.input().readByte();
					// The clan slot made here holds only the icon; no clan id or name is sent for
					// this view.
					updateActor.clan = new ItemSlot();
					updateActor.clan.icon = m.input().readShort();
					GameCanvas.panel.setTargetPlayer(updateActor);
					GameCanvas.panel.show();
					MessageBox.hide();
					break;
				}
				// Ends a player's part in the match: index is the player's slot and value is the
				// landing result.
				case -122: {
					byte index = m.input().readByte();
					short value = m.input().readShort();
					// Both fields are read before this check, so the stream stays aligned even
					// when the slot is empty.
					if (CharacterManager.players[index] != null) {
						CharacterManager.players[index].state = 4;
						CharacterManager.players[index].finished = true;
						TrainingScreen.camera.lockOnLand(index);
						// The local player, and any player while quickMode is on, get the value
						// straight away as dropTargetY; other players keep it in pendingResult.
						if (CharacterManager.getMyPlayer() == CharacterManager.players[index]) {
							CharacterManager.players[index].dropTargetY = value;
						} else if (GraphicsUtil.quickMode) {
							CharacterManager.players[index].dropTargetY = value;
						} else {
							CharacterManager.players[index].pendingResult = value;
						}
						CharacterManager.players[index].die();
					}
					break;
				}
				case -121: {
					MessageBox.hide();
					// The wide-screen test used here and in command 103: with rowWidth 160, a
					// width of 400 is more than 320, so the main menu and a separate friend panel
					// are shown side by side.
					if (GameCanvas.width > 2 * MenuScreen.rowWidth) {
						GameCanvas.panel.showMainMenu();
						GameCanvas.panel.show();
						GameCanvas.tabletPanel = new MenuScreen();
						GameCanvas.tabletPanel.showFriendInfo();
						GameCanvas.tabletPanel.show();
					} else {
						GameCanvas.panel.showSecondMenu();
						GameCanvas.panel.show();
					}
				}
					break;
				// Fills the list of items in use; a count of 0 leaves the previous usingItems
				// array unchanged.
				case -119: {
					byte count = m.input().readByte();
					new StringBuffer("using = ").append(count);
					Debug.log();
					if (count != 0) {
						GameCanvas.panel.usingItems = new Item[count];
						for (int i = 0; i < count; i++) {
							short templateId = m.input().readShort();
							GameCanvas.panel.usingItems[i] = new Item();
							// Templates are looked up by their id written as a decimal string, the
							// same key used in every item case below.
							GameCanvas.panel.usingItems[i].template = ItemTable.get(new StringBuffer(String.valueOf(templateId)).toString());
							byte nOp = m.input().readByte();
							new StringBuffer("option size= ").append(nOp);
							Debug.log();
							// Each option is a signed id byte followed by an unsigned 16-bit
							// value; an id of -1 is read but leaves its array slot null.
							if (nOp != 0) {
								GameCanvas.panel.usingItems[i].effects = new ItemOption[nOp];
								for (int k = 0; k < GameCanvas.panel.usingItems[i].effects.length; k++) {
									byte opi = m.input().readByte();
									int op = m.input().readUnsignedShort();
									if (opi != -1) {
										GameCanvas.panel.usingItems[i].effects[k] = new ItemOption(opi, op);
										GameCanvas.panel.usingItems[i].colorText = MenuScreen.getZero();
									}
								}
							}
						}
					}
					break;
				}
				// Loads a shop listing: bgMode, mode and the count, then for each item its
				// template, the two prices and its options.
				case -118: {
					GameCanvas.panel.bgMode = m.input().readByte();
					GameCanvas.panel.mode = m.input().readByte();
					byte size = m.input().readByte();
					new StringBuffer("size= ").append(size).append(" max= ").append(GameCanvas.panel.mode);
					Debug.log();
					GameCanvas.panel.items = new Item[size];
					for (int i = 0; i < size; i++) {
						short templateId = m.input().readShort();
						Item item = GameCanvas.panel.items[i] = new Item();
						item.template = ItemTable.get(new StringBuffer(String.valueOf(templateId)).toString());
						item.priceXu = m.input().readInt();
						item.priceLuong = m.input().readInt();
						// Both prices are kept as numbers and as display text formatted by
						// Format.formatMoney, so later code can show them without formatting
						// again.
						item.xuText = Format.formatMoney((long) item.priceXu);
						item.luongText = Format.formatMoney((long) item.priceLuong);
						new StringBuffer("xu = ").append(item.priceXu).append(" luong= ").append(item.priceLuong);
						Debug.log();
						byte nOp = m.input().readByte();
						new StringBuffer("option size= ").append(nOp);
						Debug.log();
						if (nOp != 0) {
							item.effects = new ItemOption[nOp];
							for (int k = 0; k < item.effects.length; k++) {
								byte opi = m.input().readByte();
								int op = m.input().readUnsignedShort();
								if (opi != -1) {
									item.effects[k] = new ItemOption(opi, op);
									item.colorText = MenuScreen.getZero();
								}
							}
						}
					}
					// Only when tab 2 is shown is the list refreshed and moved back to the first
					// page and first row.
					if (GameCanvas.panel.tab == 2) {
						GameCanvas.panel.refresh();
						GameCanvas.panel.pageIndex2 = 0;
						GameCanvas.panel.selectedIndex = 0;
					}
					MessageBox.hide();
					break;
				}
				// Loads the clan ranking; a count of 0 returns at once and keeps the previous
				// cards.
				case -117: {
					byte count = m.input().readByte();
					if (count == 0)
						return;
					GameCanvas.panel.cards = new ItemSlot[count];
					for (int i = 0; i < count; i++) {
						ItemSlot clan = GameCanvas.panel.cards[i] = new ItemSlot();
						clan.order = m.input().readInt();
						clan.id = m.input().readInt();
						clan.name = m.input().readUTF();
						clan.slogan = m.input().readUTF();
						new StringBuffer("slogan = >").append(clan.slogan).append("<");
						Debug.log();
						// Only slogans of 80 characters or more get a short form, which is the
						// first line of the slogan wrapped at 80 pixels.
						if (clan.slogan != null && !clan.slogan.equals("") && clan.slogan.length() >= 80) {
							Debug.log();
							clan.shortSlogan = FontSet.normalFont.wrap(clan.slogan, 80)[0];
						}
						clan.icon = m.input().readShort();
						clan.members = m.input().readByte();
						clan.maxMembers = m.input().readByte();
						// One string between maxMembers and score is read and not used, which
						// keeps the stream aligned.
						m.input().readUTF();
						clan.score = m.input().readInt();
						clan.info = m.input().readUTF();
						// The level byte is read unsigned, so it ranges from 0 to 255.
						clan.level = m.input().readUnsignedByte();
						clan.flag = m.input().readByte();
					}
					break;
				}
				case -115:
					return;
				// Updates one player's clan; the clan id is stored in hudX and the icon in a new
				// clan slot.
				case -114: {
					Debug.log();
					int playerId = m.input().readInt();
					int clanId = m.input().readInt();
					short iconId = m.input().readShort();
					// findById is called again for each field; all these calls must return the
					// same player for the update to land on one object.
					if (CharacterManager.findById(playerId) != null) {
						CharacterManager.findById(playerId).clan = new ItemSlot();
						CharacterManager.findById(playerId).hudX = clanId;
						CharacterManager.findById(playerId).clan.icon = iconId;
					}
					// The local clan record is changed only when it already exists and the packet
					// concerns the local user.
					if (Player.focusPlayer.clan != null && playerId == MyMidlet.myPlayer.userId) {
						Player.focusPlayer.clan.id = clanId;
						Player.focusPlayer.clan.icon = iconId;
					}
					break;
				}
				// Shows clan search results; a count of 0 clears the list and shows the no-result
				// text.
				case -113: {
					MessageBox.hide();
					byte count = m.input().readByte();
					new StringBuffer("clan = ").append(count);
					Debug.log();
					if (count != 0) {
						GameCanvas.panel.recommendedCards = new ItemSlot[count];
						new StringBuffer("clan search lent= ").append(GameCanvas.panel.recommendedCards.length);
						Debug.log();
						for (int i = 0; i < GameCanvas.panel.recommendedCards.length; i++) {
							ItemSlot clan = GameCanvas.panel.recommendedCards[i] = new ItemSlot();
							clan.id = m.input().readInt();
							clan.name = m.input().readUTF();
							clan.slogan = m.input().readUTF();
							clan.icon = m.input().readShort();
							m.input().readUTF();
							clan.info = m.input().readUTF();
							clan.members = m.input().readUnsignedByte();
							clan.maxMembers = m.input().readUnsignedByte();
							clan.score = m.input().readInt();
						}
					} else {
						GameCanvas.panel.statusText = Strings.noClanFound();
						GameCanvas.panel.recommendedCards = null;
					}
					// hasGroupTab is set just before the test, so updateScrollBounds runs for
					// every search result.
					GameCanvas.panel.hasGroupTab = true;
					GameCanvas.panel.canEdit = false;
					GameCanvas.panel.confirmMode = false;
					if (GameCanvas.panel.hasGroupTab)
						GameCanvas.panel.updateScrollBounds();
					break;
				}
				// Loads an effect: after the id come two length-prefixed byte blocks, the first
				// passed to setData and the second decoded as the effect's image.
				case -112: {
					Debug.log();
					short imageId = m.input().readShort();
					byte[] data = Packet.readBytes(m.input());
					EffectType imageData = Effect.typeFor(imageId);
					imageData.setData(data);
					byte[] imageBytes = Packet.readBytes(m.input());
					// Image.createImage throws on bytes it cannot decode, which ends this case
					// through the outer catch after setData has already run.
					imageData.image = Image.createImage(imageBytes, 0, imageBytes.length);
					break;
				}
				case -111: {
					String text = m.input().readUTF();
					int value = m.input().readInt();
					int value2 = m.input().readInt();
					TrainingScreen.showConfirm(text, value, value2);
					break;
				}
				// Loads the local player's clan. A clan id of -1 means no clan: the panel gets two
				// tabs and the clan, its chat and both member lists are cleared. Otherwise the
				// panel gets four tabs, then the clan record, the member records, the chat entries
				// and finally the level.
				case -108: {
					Debug.log();
					MessageBox.hide();
					int clanId = m.input().readInt();
					new StringBuffer("clanId= ").append(clanId);
					Debug.log();
					if (clanId == -1) {
						GameCanvas.panel.extraLabels = new String[][] { { "Bi\u1ec7t", "\u0111\u1ed9i" },
								{ "Top", "\u0111\u1ed9i" } };
						GameCanvas.panel.tabNames[21] = GameCanvas.panel.extraLabels;
						Player.focusPlayer.clan = null;
						ChatMessage2.messages.removeAllElements();
						if (GameCanvas.panel.menuB != null)
							GameCanvas.panel.menuB.removeAllElements();
						if (GameCanvas.panel.myMembers != null)
							GameCanvas.panel.myMembers.removeAllElements();
						// The no-clan view is switched to only while the current screen is the
						// Sprites instance.
						if (GameCanvas.currentScreen == Sprites.getInstance())
							GameCanvas.panel.showAction21();
						break;
					}
					GameCanvas.panel.popup = null;
					GameCanvas.panel.extraLabels = new String[][] { { "Bi\u1ec7t", "\u0111\u1ed9i" }, { "Top", "\u0111\u1ed9i" },
							{ "C\u1eeda", "h\u00e0ng" }, { "H\u1ed7", "tr\u1ee3" } };
					GameCanvas.panel.tabNames[21] = GameCanvas.panel.extraLabels;
					if (Player.focusPlayer.clan == null)
						Player.focusPlayer.clan = new ItemSlot();
					Player.focusPlayer.clan.id = clanId;
					Player.focusPlayer.clan.name = m.input().readUTF();
					Player.focusPlayer.clan.slogan = m.input().readUTF();
					Player.focusPlayer.clan.icon = m.input().readShort();
					m.input().readUTF();
					Player.focusPlayer.clan.info = m.input().readUTF();
					Player.focusPlayer.clan.members = m.input().readUnsignedByte();
					new StringBuffer("curr Member= ").append(Player.focusPlayer.clan.members).append("--------------------");
					Debug.log();
					Player.focusPlayer.clan.maxMembers = m.input().readUnsignedByte();
					Player.focusPlayer.clanRole = m.input().readByte();
					GameCanvas.panel.myMembers = new MenuList("GameCanvas.panel.myMember ");
					// The loop runs as many times as the members field just read, so the server
					// must send exactly that many member records.
					for (int i = 0; i < Player.focusPlayer.clan.members; i++) {
						LabelTable mem = new LabelTable();
						// A member record holds an int, three shorts, a name, a style byte, a hint
						// string, two ints that are read and not used, a count, and an int
						// formatted as money into tip; commands -107 and -105 read the same
						// layout.
						mem.index = m.input().readInt();
						mem.width = m.input().readShort();
						new StringBuffer("member head= ").append(mem.width);
						Debug.log();
						mem.height = m.input().readShort();
						mem.offset = m.input().readShort();
						mem.label = m.input().readUTF();
						mem.style = m.input().readByte();
						mem.hint = m.input().readUTF();
						m.input().readInt();
						m.input().readInt();
						mem.count = m.input().readInt();
						mem.tip = Format.formatMoney(m.input().readInt());
						GameCanvas.panel.myMembers.addElement(mem);
					}
					// The chat count is unsigned, so up to 255 entries follow, each parsed by
					// readChatInfo with type -1.
					int chatCount = m.input().readUnsignedByte();
					for (int i = 0; i < chatCount; i++) {
						readChatInfo(m, -1);
					}
					// The level comes after the member and chat blocks, so it can only be read
					// correctly once both loops have consumed their records.
					Player.focusPlayer.clan.level = m.input().readByte();
					// The main view is entered only when the panel is already in one of these
					// three modes.
					if (GameCanvas.panel.hasGroupTab || GameCanvas.panel.canEdit || GameCanvas.panel.confirmMode)
						GameCanvas.panel.enterMainView();
					break;
				}
				// Changes one member of the local clan: action 0 adds a member, 1 removes one by
				// id, and 2 replaces a member's record.
				case -107: {
					byte action = m.input().readByte();
					new StringBuffer("clan update action = ").append(action);
					Debug.log();

					if (action == 0) {
						LabelTable newMem = new LabelTable();
						newMem.index = m.input().readInt();
						newMem.width = m.input().readShort();
						newMem.height = m.input().readShort();
						newMem.offset = m.input().readShort();
						newMem.label = m.input().readUTF();
						newMem.style = m.input().readByte();
						newMem.hint = m.input().readUTF();
						m.input().readInt();
						m.input().readInt();
						newMem.count = m.input().readInt();
						newMem.tip = Format.formatMoney(m.input().readInt());

						if (GameCanvas.panel.myMembers == null)
							GameCanvas.panel.myMembers = new MenuList("ameCanvas.panel.myMember");

						// A member whose index is already listed makes the packet return, so a
						// repeated add never creates a second entry.
						for (int i = 0; i < GameCanvas.panel.myMembers.size(); i++) {
							LabelTable mem = (LabelTable) GameCanvas.panel.myMembers.elementAt(i);
							if (mem.index == newMem.index)
								return;
						}

						GameCanvas.panel.myMembers.addElement(newMem);
						GameCanvas.panel.updateScrollBounds();
					}
					if (action == 1) {
						int id = m.input().readInt();
						for (int i = 0; i < GameCanvas.panel.myMembers.size(); i++) {
							LabelTable mem = (LabelTable) GameCanvas.panel.myMembers.elementAt(i);
							if (id == mem.index) {
								GameCanvas.panel.myMembers.removeElementAt(i);
								break;
							}
						}
						// itemCount is lowered by one even when no member matched the id.
						GameCanvas.panel.itemCount -= 1;
						GameCanvas.panel.updateScrollBounds();
					}
					if (action == 2) {
						LabelTable newMem = new LabelTable();
						newMem.index = m.input().readInt();
						newMem.width = m.input().readShort();
						newMem.height = m.input().readShort();
						newMem.offset = m.input().readShort();
						newMem.label = m.input().readUTF();
						newMem.style = m.input().readByte();
						newMem.hint = m.input().readUTF();
						m.input().readInt();
						m.input().readInt();
						newMem.count = m.input().readInt();
						newMem.tip = Format.formatMoney(m.input().readInt());
						// The replacement takes the old record's position; if no index matches,
						// the new record is dropped and nothing is added.
						for (int i = 0; i < GameCanvas.panel.myMembers.size(); i++) {
							LabelTable mem = (LabelTable) GameCanvas.panel.myMembers.elementAt(i);
							new StringBuffer("my ID= ").append(Player.focusPlayer.userId).append(" memID= ").append(newMem.index);
							Debug.log();
							if (mem.index == newMem.index) {
								// When the replaced record is the local user's own, the new style
								// byte becomes the local clan role, which decides who sees the
								// chief buttons in readChatInfo.
								if (Player.focusPlayer.userId == newMem.index) {
									Player.focusPlayer.clanRole = newMem.style;
									new StringBuffer("server tra ve role= ").append(Player.focusPlayer.clanRole);
									Debug.log();
								}
								GameCanvas.panel.myMembers.removeElement(mem);
								GameCanvas.panel.myMembers.insertElementAt(newMem, i);
								return;
							}
						}
					}
					break;
				}
				// A general chat entry; type 0 tells ChatMessage2 which list it goes to.
				case -106:
					MessageBox.hide();
					readChatInfo(m, 0);
					if (GameCanvas.panel.confirmMode && GameCanvas.panel.mode2 == 21)
						GameCanvas.panel.updateScrollBounds();
					break;
				// Loads a clan's member list: members of the local player's own clan go into
				// myMembers and members of any other clan into menuB.
				case -105: {
					MessageBox.hide();
					int id = m.input().readInt();
					if (Player.focusPlayer.clan != null && Player.focusPlayer.clan.id == id) {
						GameCanvas.panel.myMembers = new MenuList(".panel.member");
					} else
						GameCanvas.panel.menuB = new MenuList(".panel.member");

					byte size = m.input().readByte();
					new StringBuffer("member lent====================================").append(size);
					Debug.log();

					for (int i = 0; i < size; i++) {
						LabelTable mem = new LabelTable();
						mem.index = m.input().readInt();
						mem.width = m.input().readShort();
						mem.height = m.input().readShort();
						mem.offset = m.input().readShort();
						mem.label = m.input().readUTF();
						mem.style = m.input().readByte();
						mem.hint = m.input().readUTF();
						m.input().readInt();
						m.input().readInt();
						mem.count = m.input().readInt();
						mem.tip = Format.formatMoney(m.input().readInt());
						if (Player.focusPlayer.clan != null && Player.focusPlayer.clan.id == id) {
							GameCanvas.panel.myMembers.addElement(mem);
						} else
							GameCanvas.panel.menuB.addElement(mem);
					}
					if (Player.focusPlayer.clan != null && Player.focusPlayer.clan.id == id) {
						break;
					} else if (GameCanvas.panel.tab == 0) {
						GameCanvas.panel.canEdit = true;
						GameCanvas.panel.hasGroupTab = false;
						GameCanvas.panel.confirmMode = false;
						GameCanvas.panel.itemCount = GameCanvas.panel.menuB.size() + 2;
						GameCanvas.panel.showSubMenu();
					} else if (GameCanvas.panel.tab == 1) {
						GameCanvas.panel.buyMode = true;
						GameCanvas.panel.resetView();
					}
				}
					break;
				// Updates clan icon data: actions 1 and 3 reload the icon list and show the popup,
				// and action 4 changes the clan's icon and slogan.
				case -103: {
					MessageBox.hide();
					byte cAction = m.input().readByte();
					new StringBuffer("cAction= ").append(cAction);
					Debug.log();

					if (cAction == 1 || cAction == 3) {
						GameCanvas.closeDialog();
						// The list is emptied before the entries are read, so contains below only
						// finds ids repeated within this same packet, and a repeat then overwrites
						// the earlier entry's name, price and count.
						IconEntry.list.removeAllElements();

						ChatDraft.fundLevel = m.input().readByte();
						ChatDraft.fundState = m.input().readByte();

						int num = m.input().readUnsignedByte();
						for (int i = 0; i < num; i++) {
							IconEntry iconEntry = new IconEntry();
							iconEntry.id = m.input().readShort();
							new StringBuffer("id icon = ").append(iconEntry.id);
							Debug.log();
							iconEntry.name = m.input().readUTF();

							// A negative id takes its name from ChatDraft.defaultNames at position
							// i + 1, so the first entry of the packet uses position 1.
							if (iconEntry.id < 0)
								iconEntry.name = ChatDraft.defaultNames[i + 1];

							iconEntry.price = m.input().readInt();
							iconEntry.count = m.input().readInt();
							if (!IconEntry.contains(iconEntry.id)) {
								IconEntry.add(iconEntry);
							} else {
								IconEntry.get((byte) iconEntry.id).name = iconEntry.name;
								IconEntry.get((byte) iconEntry.id).price = iconEntry.price;
								IconEntry.get((byte) iconEntry.id).count = iconEntry.count;
							}
						}
						// The popup is created once and kept, so later updates reuse the same
						// ChatDraft.
						if (GameCanvas.panel.popup == null)
							GameCanvas.panel.popup = new ChatDraft();
						GameCanvas.panel.popup.show(false);

						if (Player.focusPlayer.clan != null)
							GameCanvas.panel.showPanel();
					}
					if (cAction == 4) {
						Player.focusPlayer.clan.icon = m.input().readShort();
						Player.focusPlayer.clan.slogan = m.input().readUTF();
						new StringBuffer("change slogan ").append(Player.focusPlayer.clan.slogan);
						Debug.log();
					}
					break;
				}
				case -102:
					return;
				case -100:
					return;
				// Closes any dialog and opens a new PopupScreen each time.
				case -99:
					GameCanvas.closeDialog();
					GameCanvas.popupScreen = new PopupScreen();
					GameCanvas.popupScreen.show();
					break;
				// Commands for the shared map area, chosen by a sub-command byte: joins, leaves,
				// moves, challenges, trades, NPCs, titles and map lists.
				case -98: {
					byte subCmd = m.input().readByte();
					new StringBuffer("SUB CMD= ").append(subCmd);
					Debug.log();
					switch (subCmd) {
					case 0: {
						byte slot = m.input().readByte();
						new StringBuffer("join index= ").append(slot);
						Debug.log();
						// Sub-command 0: a player joins the area at the given slot, and any player
						// already in that slot is replaced.
						Player p = CharacterManager.areaPlayers[slot] = new Player();
						p.userId = m.input().readInt();
						p.playerName = m.input().readUTF();
						p.hudX = m.input().readShort();
						p.expGain = m.input().readInt();
						p.updateLevel();
						p.headItem = m.input().readShort();
						p.legItem = m.input().readShort();
						p.bodyItem = m.input().readShort();
						p.backItem = m.input().readShort();
						p.accItem = m.input().readShort();
						p.weaponId = m.input().readShort();
						p.ownerId = slot;
						p.mode = m.input().readByte();
						// A riding player starts in state 2 and does not walk; every other player
						// starts moving.
						if (p.isRiding()) {
							p.inputActive = true;
							p.state = 2;
							p.moving = false;
						} else {
							p.moving = true;
						}
						new StringBuffer("joint id= ").append(p.userId).append(", name=").append(p.playerName)
								.append(", exp=").append(p.expGain).append(" head= ").append(p.headItem)
								.append(" leg= ").append(p.legItem).append(" body=").append(p.bodyItem)
								.append(" hat= ").append(p.backItem).append(" wp= ").append(p.weaponId)
								.append(" ??? isAvenger ").append(p.mode);
						Debug.log();
						// When the joining player is the local user, bubbleOn marks that Player as
						// the local one, which the code below and sub-command 1 test for.
						if (p.userId == MyMidlet.myPlayer.userId) {
							SpriteDrawer.reset();
							p.bubbleOn = true;
							MapScreen.selectIndex = slot;
							MyMidlet.myPlayer.ownerId = slot;
							p.vip = MyMidlet.myPlayer.vip;
							p.areaItem = MapScreen.getItem();
							// The cached images are cleared when the local player enters an area.
							MapManager.imageCache.removeAllElements();
						}
						p.hasTitle = m.input().readByte() == 1;
						MapScreen.selectMode = m.input().readByte();
						Debug.log();
						// A clan id of -1 means no clan, and then no icon short follows.
						int clanId = m.input().readInt();
						if (clanId != -1) {
							p.clan = new ItemSlot();
							p.hudX = clanId;
							p.clan.icon = m.input().readShort();
						}
						p.dirIndex = m.input().readByte();
						short posX = m.input().readShort();
						short posY = m.input().readShort();
						new StringBuffer(String.valueOf(p.playerName)).append(" v\u1eeba v\u00e0o b\u00e0n point = ").append(p.dirIndex);
						GameSettings.updatePlayers();
						if (p.bubbleOn)
							GameCanvas.mapScreen.focusMe();
						p.isOther = MyMidlet.myPlayer.userId != p.userId;
						if (p.isRiding()) {
							p.place(posX, posY);
							p.moving = false;
						} else {
							// drop the player onto the first ground tile below the given position
							int groundY = posY;
							// Searches downward from posY for the first tile with bit 4 set, and
							// stops once groundY goes past 1000. For example, if posY is 200 and
							// the first such tile is at 230, the player is placed at 230 and stops
							// moving.
							while ((MapScreen.mainMap.getTileAt(posX, groundY) & 4) != 4 && ++groundY <= 1000) {
							}
							// When no such tile was found the player is placed at the sent
							// position, and the state and moving values set above are kept.
							if (groundY > 1000) {
								p.place(posX, posY);
							} else {
								p.place(posX, groundY);
								// Only the local player reports its corrected landing point back
								// to the server.
								if (p.bubbleOn)
									Network.getInstance().sendAreaMove(posX, groundY);
								p.state = 0;
								p.moving = false;
							}
						}
						if (p.bubbleOn) {
							TrainingScreen.resetArea();
							GameCanvas.mapScreen.show();
						}
						break;
					}
					case 1: {
						byte slot = m.input().readByte();
						// Sub-command 1: a player leaves; if it is the local player, the whole
						// area is torn down: screen, players, both maps, NPCs and sprites.
						if (CharacterManager.areaPlayers[slot] != null) {
							if (CharacterManager.areaPlayers[slot].bubbleOn) {
								Debug.log();
								if (GameCanvas.currentScreen == GameCanvas.mapScreen)
									Sprites.getInstance().show();
								for (int i = 0; i < CharacterManager.areaPlayers.length; i++) {
									if (CharacterManager.areaPlayers[i] != null)
										CharacterManager.areaPlayers[i] = null;
								}
								if (MapScreen.mainMap != null)
									MapScreen.mainMap.unload();
								if (MapScreen.itemMap != null)
									MapScreen.itemMap.unload();
								MapScreen.npcList.removeAllElements();
								SpriteDrawer.reset();
								break;
							}
							CharacterManager.areaPlayers[slot] = null;
						}
						break;
					}
					case 2: {
						byte slot = m.input().readByte();
						// Sub-command 2: a move for the slot. The local main player's slot is
						// skipped without reading the coordinates, because that player's moves
						// come from local input.
						if (CharacterManager.areaPlayers[slot] != CharacterManager.getMainPlayer()) {
							short nextX = m.input().readShort();
							short nextY = m.input().readShort();
							CharacterManager.areaPlayers[slot].aimTargetX = nextX;
							CharacterManager.areaPlayers[slot].aimTargetY = nextY;
							// A target equal to the current position returns, since there is
							// nothing to move.
							if (CharacterManager.areaPlayers[slot].posX == nextX && CharacterManager.areaPlayers[slot].posY == nextY)
								return;
							// Riding players only get their state and target set here; walking
							// players go through CharacterManager.areaMove.
							if (CharacterManager.areaPlayers[slot].isRiding()) {
								CharacterManager.areaPlayers[slot].state = 1;
								CharacterManager.areaPlayers[slot].aimTargetX = nextX;
								CharacterManager.areaPlayers[slot].aimTargetY = nextY;
								return;
							}
							CharacterManager.areaMove(slot, nextX, nextY);
						}
						break;
					}
					case 3: {
						byte slot = m.input().readByte();
						String text = m.input().readUTF();
						MapScreen.sendChallenge(slot, text);
						break;
					}
					case 4: {
						byte slot = m.input().readByte();
						if (CharacterManager.areaPlayers[slot] != null)
							GameCanvas.mapScreen.handleAction(2, CharacterManager.areaPlayers[slot]);
						break;
					}
					// Sub-command 7: four parallel tables sized by the first byte; the inner try
					// makes sure the grid is still reset and shown even if reading fails partway.
					case 7:
						MessageBox.hide();
						try {
							MenuScreen.rewardIds = new int[m.input().readByte()];
							MenuScreen.attackValues = new int[MenuScreen.rewardIds.length];
							MenuScreen.costTable = new int[MenuScreen.rewardIds.length];
							MenuScreen.itemMaxes = new int[MenuScreen.rewardIds.length];
							for (int i = 0; i < MenuScreen.rewardIds.length; i++) {
								MenuScreen.rewardIds[i] = m.input().readByte();
								MenuScreen.attackValues[i] = m.input().readByte();
								MenuScreen.costTable[i] = m.input().readByte();
								MenuScreen.itemMaxes[i] = m.input().readByte();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						GameCanvas.panel.resetGrid();
						GameCanvas.panel.show();
						break;
					// Sub-command 9 handles trading: action 0 is a request, 1 opens the trade with
					// a partner, 2 removes a traded item, 6 shows the partner's offer, and 7
					// closes the trade.
					case 9: {
						byte action = m.input().readByte();
						new StringBuffer("server gui ve giao dich action = ").append(action);
						Debug.log();
						if (action == 0) {
							int playerId = m.input().readInt();
							GameCanvas.mapScreen.askDuel(playerId);
						}
						if (action == 1) {
							int playerId = m.input().readInt();
							// The partner must already be known in CharacterManager; if not, the
							// packet returns without opening the trade.
							Player partner = CharacterManager.findByUserId(playerId);
							if (partner == null)
								return;
							GameCanvas.panel.onOpen(partner);
							GameCanvas.panel.show();
							Network.getInstance();
						}
						if (action == 2) {
							byte slot = m.input().readByte();
							for (int i = 0; i < GameCanvas.panel.tradeItems.size(); i++) {
								Item item = (Item) GameCanvas.panel.tradeItems.elementAt(i);
								if (item.slot == slot) {
									GameCanvas.panel.tradeItems.removeElement(item);
									break;
								}
							}
						}
						// The partner's offer replaces the shown list; with the tablet layout it
						// goes to tabletPanel, otherwise to panel.
						if (action == 6) {
							GameCanvas.panel.hasPending = true;
							if (GameCanvas.tabletPanel != null)
								GameCanvas.tabletPanel.hasPending = true;
							GameCanvas.panel.listB.removeAllElements();
							if (GameCanvas.tabletPanel != null)
								GameCanvas.tabletPanel.listB.removeAllElements();
							int money = m.input().readInt();
							int numItem = m.input().readUnsignedByte();
							new StringBuffer("numC=").append(numItem);
							Debug.log();
							for (int i = 0; i < numItem; i++) {
								short id = m.input().readShort();
								if (id != -1) {
									Item item = new Item();
									item.template = ItemTable.get(new StringBuffer(String.valueOf(id)).toString());
									item.amount = m.input().readByte();
									new StringBuffer("item quaitly= ").append(item.amount);
									Debug.log();
									item.upgrade = m.input().readByte();
									item.info = m.input().readUTF();
									item.expire = m.input().readUTF();
									// slot is the item's position in the packet, and action 2
									// later removes an item by matching this slot.
									item.slot = i;
									item.gems = new MenuList("");
									item.gemCount = 0;
									item.hasExpire = false;
									byte kind = m.input().readByte();
									if (kind != 0) {
										item.effects = new ItemOption[kind];
										for (int k = 0; k < item.effects.length; k++) {
											byte option = m.input().readByte();
											int amount = m.input().readUnsignedShort();
											if (option != -1)
												item.effects[k] = new ItemOption(option, amount);
											// Option 15 carries a time in hours split into days
											// and hours; 50 becomes 2 days and 2 hours.
											if (option == 15) {
												item.hasExpire = true;
												item.days = amount / 24;
												item.hours = amount % 24;
											}
											// Each option 16 counts as a gem, but only a non-zero
											// value that names a known template adds that
											// template's icon id to gems.
											if (option == 16) {
												item.gemCount++;
												ItemTemplate upgrade;
												if (amount != 0
														&& (upgrade = ItemTable.get(new StringBuffer(String.valueOf(amount)).toString())) != null) {
													item.gems.addElement(new StringBuffer(String.valueOf(upgrade.iconId)).toString());
												}
											}
											if (option == 17)
												item.socket = amount;
										}
										item.colorText = MenuScreen.getZero();
									}
									// getClass throws when ItemTable.get found no template for the
									// id, which ends the packet through the outer catch before the
									// item is listed.
									item.template.getClass();
									if (GameCanvas.tabletPanel != null)
										GameCanvas.tabletPanel.listB.addElement(item);
									else
										GameCanvas.panel.listB.addElement(item);
								}
							}
							// All stored items are marked as not equipped and the cardsE slots are
							// emptied once the offer arrives.
							for (int i = 0; i < Player.cardsB.length; i++) {
								if (Player.cardsB[i] != null)
									Player.cardsB[i].equipped = false;
							}
							for (int i = 0; i < Player.cardsE.length; i++) {
								Player.cardsE[i] = null;
							}
							MessageBox.hide();
							if (GameCanvas.tabletPanel != null) {
								GameCanvas.tabletPanel.updateCount(false);
								GameCanvas.tabletPanel.partnerTradeMoney = money;
							} else {
								GameCanvas.panel.partnerTradeMoney = money;
								if (GameCanvas.panel.tab == 2)
									GameCanvas.panel.updateCount(false);
							}
						}
						// Action 7 closes the trade panel, but only when it is open.
						if (action == 7) {
							MessageBox.hide();
							if (GameCanvas.panel.isOpen) {
								GameCanvas.panel.closeScreen();
								return;
							}
						}
						break;
					}
					// Sub-command 10: replaces the NPC list; a leading byte per NPC is read and
					// not used.
					case 10: {
						MapScreen.npcList.removeAllElements();
						byte npcCount = m.input().readByte();
						new StringBuffer("NPC size= ").append(npcCount);
						Debug.log();
						for (int i = 0; i < npcCount; i++) {
							m.input().readByte();
							short npcX = m.input().readShort();
							short npcY = m.input().readShort();
							byte template = m.input().readByte();
							new StringBuffer("template = ").append(template);
							Debug.log();
							short v1 = m.input().readShort();
							short v2 = m.input().readShort();
							short v3 = m.input().readShort();
							short v4 = m.input().readShort();
							new StringBuffer("============= ").append(npcX).append(" == ").append(v1);
							Debug.log();
							// NPCs with template 6 are read but not added; the index i passed to
							// Npc still counts them, so it stays equal to the NPC's position in
							// the packet.
							if (template != 6) {
								Debug.log();
								Npc npc = new Npc(i, npcX, npcY, template, v1, v2, v3, v4);
								MapScreen.npcList.addElement(npc);
								Debug.log();
							}
						}
						break;
					}
					// Sub-command 12: opens an NPC dialog, but only for the NPC whose role matches
					// and that the main player currently has selected.
					case 12: {
						byte npcId = m.input().readByte();
						new StringBuffer("npc id= ").append(npcId);
						Debug.log();
						for (int i = 0; i < MapScreen.npcList.size(); i++) {
							Npc npc = (Npc) MapScreen.npcList.elementAt(i);
							if (npc.role == npcId && npc.equals(CharacterManager.getMainPlayer().npc)) {
								// The text and options are read only when a match is found; when
								// there is none, they are left unread, which is harmless because
								// nothing else follows.
								String text = m.input().readUTF();
								byte optionCount = m.input().readByte();
								MenuList menu = new MenuList("menu");
								menu.addElement(new Button("Chi\u1ebfn \u0111\u1ea5u", GameCanvas.mapScreen, 19, null));
								for (int k = 0; k < optionCount; k++) {
									menu.addElement(new Button(m.input().readUTF(), GameCanvas.mapScreen, 8, null));
								}
								// While a menu is already showing, the new one is built but not
								// shown.
								if (!GameCanvas.menu.isShowing) {
									GameCanvas.menu.show(menu);
									InfoPanel.show(npc.avatarId, text, 100000, npc.posX, npc.posY - 50);
									if (Player.menuOpened) {
										Player.menuOpened = false;
										GameCanvas.menu.selectedIndex = 0;
									}
								}
								return;
							}
						}
						break;
					}
					// Sub-command 13: the title flag is read only when the slot holds a player.
					case 13: {
						byte slot = m.input().readByte();
						if (CharacterManager.areaPlayers[slot] != null)
							CharacterManager.areaPlayers[slot].hasTitle = m.input().readByte() == 1;
						break;
					}
					// Sub-command 14: action 0 marks which map files are active, and action 3
					// marks which titles the player owns.
					case 14: {
						byte action = m.input().readByte();
						if (action == 0) {
							byte count = m.input().readByte();
							// Every map file is switched off first, so only the ids in this packet
							// end up active; ids with no matching file are ignored.
							for (int i = 0; i < MapManager.mapFiles.size(); i++) {
								((MapFile) MapManager.mapFiles.elementAt(i)).active = false;
							}
							for (int i = 0; i < count; i++) {
								byte mapId = m.input().readByte();
								for (int k = 0; k < MapManager.mapFiles.size(); k++) {
									MapFile info = (MapFile) MapManager.mapFiles.elementAt(k);
									if (info.mapId == mapId) {
										info.active = true;
										break;
									}
								}
							}
							if (GameCanvas.panel.mode2 != 26)
								GameCanvas.panel.showItemMenu2();
							if (!GameCanvas.panel.isOpen)
								GameCanvas.panel.show();
						}
						if (action == 3) {
							byte count = m.input().readByte();
							// Every flag up to the length of MenuScreen.labels is cleared first,
							// and each byte that follows is used as an index into ownedTitles.
							for (int i = 0; i < MenuScreen.labels.length; i++) {
								GameCanvas.panel.ownedTitles[i] = false;
							}
							for (int i = 0; i < count; i++) {
								GameCanvas.panel.ownedTitles[m.input().readByte()] = true;
							}
							if (GameCanvas.panel.mode2 != 27)
								GameCanvas.panel.showStaticMenu();
							if (!GameCanvas.panel.isOpen)
								GameCanvas.panel.show();
						}
						break;
					}
					// Sub-command 15: updates a player in place, making the slot's Player if it is
					// empty. Unlike sub-command 0, no clan, position or title fields are sent.
					case 15: {
						byte slot = m.input().readByte();
						new StringBuffer("join index= ").append(slot);
						Debug.log();
						if (CharacterManager.areaPlayers[slot] == null)
							CharacterManager.areaPlayers[slot] = new Player();
						Player p = CharacterManager.areaPlayers[slot];
						p.userId = m.input().readInt();
						p.playerName = m.input().readUTF();
						p.hudX = m.input().readShort();
						p.expGain = m.input().readInt();
						p.updateLevel();
						p.headItem = m.input().readShort();
						p.legItem = m.input().readShort();
						p.bodyItem = m.input().readShort();
						p.backItem = m.input().readShort();
						p.accItem = m.input().readShort();
						p.weaponId = m.input().readShort();
						p.ownerId = slot;
						p.mode = m.input().readByte();
						if (p.isRiding()) {
							p.inputActive = true;
							p.state = 2;
							p.moving = false;
						} else {
							p.moving = true;
						}
						new StringBuffer("joint id= ").append(p.userId).append(", name=").append(p.playerName)
								.append(", exp=").append(p.expGain).append(" head= ").append(p.headItem)
								.append(" leg= ").append(p.legItem).append(" body=").append(p.bodyItem)
								.append(" hat= ").append(p.backItem).append(" wp= ").append(p.weaponId)
								.append(" ??? isAvenger ").append(p.mode);
						Debug.log();
						if (p.userId == MyMidlet.myPlayer.userId) {
							p.bubbleOn = true;
							MapScreen.selectIndex = slot;
							MyMidlet.myPlayer.ownerId = slot;
							p.vip = MyMidlet.myPlayer.vip;
							CharacterManager.getMainPlayer().areaItem = MapScreen.getItem();
						}
						p.dirIndex = m.input().readByte();
						p.isOther = MyMidlet.myPlayer.userId != p.userId;
						// When the updated player rides, the main player's vertical target and
						// last sent Y are matched to its current Y, so no leftover vertical move
						// remains.
						if (p.isRiding()) {
							CharacterManager.getMainPlayer().aimTargetY = CharacterManager.getMainPlayer().posY;
							CharacterManager.getMainPlayer().lastSentY = (short) CharacterManager.getMainPlayer().posY;
							p.moving = false;
							break;
						}
						p.moving = true;
						break;
					}
					default:
						break;
					}
					break;
				}
				// Action 1 clears the hole list; action 0 gives frame data to map objects chosen
				// by their index in MapManager.maps.
				case -92: {
					Debug.log();
					byte action = m.input().readByte();
					if (action == 1)
						MapManager.holeInfo.removeAllElements();
					if (action == 0) {
						byte count = m.input().readByte();
						for (int i = 0; i < count; i++) {
							short objectIndex = m.input().readShort();
							int length = m.input().readInt();
							new StringBuffer("lent = ").append(length);
							Debug.log();
							((Hole) MapManager.maps.elementAt(objectIndex)).frames = new int[length];
							for (int k = 0; k < length; k++) {
								((Hole) MapManager.maps.elementAt(objectIndex)).frames[k] = m.input().readInt();
							}
							((Hole) MapManager.maps.elementAt(objectIndex)).ready = true;
						}
					}
					break;
				}
				// Skill effects in a match: t 0 swaps a player's look, t 1 to 3 and 5 offer a
				// skill menu, and t 4 plays strikes at the given points.
				case -91: {
					byte t = m.input().readByte();
					MessageBox.hide();
					if (t == 0) {
						byte id = m.input().readByte();
						byte id2 = m.input().readByte();
						if (CharacterManager.players[id2] != null && CharacterManager.players[id] != null) {
							Player p = CharacterManager.players[id];
							Player other = CharacterManager.players[id2];
							// p takes on other's look, while p.replacement keeps p's own gear and
							// mode under other's name, so both looks stay available while reviving
							// is set.
							p.reviving = true;
							p.replacement = new Player();
							p.replacement.headItem = p.headItem;
							p.replacement.legItem = p.legItem;
							p.replacement.bodyItem = p.bodyItem;
							p.replacement.weaponId = p.weaponId;
							p.replacement.backItem = p.backItem;
							p.replacement.accItem = p.accItem;
							p.replacement.mode = p.mode;
							p.replacement.maxHp = p.maxHp;
							p.replacement.playerName = other.playerName;

							// The replacement keeps p's tint when the local player shares p's
							// tint; otherwise it takes other's tint.
							if (CharacterManager.getMyPlayer().tintLevel == p.tintLevel)
								p.replacement.tintLevel = p.tintLevel;
							else
								p.replacement.tintLevel = other.tintLevel;

							p.headItem = other.headItem;
							p.legItem = other.legItem;
							p.bodyItem = other.bodyItem;
							p.weaponId = other.weaponId;
							p.backItem = other.backItem;
							p.accItem = other.accItem;
							p.mode = other.mode;
							p.hp = other.hp;
							p.maxHp = other.maxHp;
							// hitTimer scales the other player's health to a range of 0 to 25: 300
							// of 1200 health gives 6.
							p.hitTimer = other.hp * 25 / other.maxHp;
						}
						new Explosion(CharacterManager.players[id].posX, CharacterManager.players[id].posY, (byte) 9);
					}
					if (t == 1) {
						// Each of these skills sets its flag on the local player and offers a fire
						// button with action 1019 and a skill button with its own code, handled by
						// gameScreen.
						CharacterManager.players[TrainingScreen.myIndex].targetSkill = true;
						MenuList al = new MenuList("");
						al.addElement(new Button("B\u1eafn", GameCanvas.gameScreen, 1019, null));
						al.addElement(new Button("Ch\u1ecdn m\u1ee5c ti\u00eau", GameCanvas.gameScreen, 15002, CharacterManager.players[TrainingScreen.myIndex]));
						GameCanvas.menu.show(al);
					}
					if (t == 2) {
						CharacterManager.players[TrainingScreen.myIndex].cloneSkill = true;
						MenuList al = new MenuList("");
						al.addElement(new Button("B\u1eafn", GameCanvas.gameScreen, 1019, null));
						al.addElement(new Button("Nh\u00e2n b\u1ea3n", GameCanvas.gameScreen, 15004, CharacterManager.players[TrainingScreen.myIndex]));
						GameCanvas.menu.show(al);
					}
					if (t == 3) {
						CharacterManager.players[TrainingScreen.myIndex].thunderSkill = true;
						MenuList al = new MenuList("");
						al.addElement(new Button("B\u1eafn", GameCanvas.gameScreen, 1019, null));
						al.addElement(new Button("S\u1ea5m s\u00e9t", GameCanvas.gameScreen, 15005, CharacterManager.players[TrainingScreen.myIndex]));
						GameCanvas.menu.show(al);
					}
					if (t == 4) {
						m.input().readByte();
						byte gun = m.input().readByte();
						byte nChar = m.input().readByte();
						// The camera shake type is set only when more than one point is struck.
						if (nChar > 1)
							Camera.shakeType = 4;

						short[] x = new short[nChar];
						short[] y = new short[nChar];
						for (int i = 0; i < nChar; i++) {
							x[i] = m.input().readShort();
							y[i] = m.input().readShort();

							// Each point gets an effect drawn from the camera's top edge down to
							// the point, a blast at the point, a hit passed to battle.onTouch, and
							// three particles.
							new Explosion(x[i], Camera.camY, x[i], y[i], (byte) 17);
							new Explosion(x[i], y[i], (byte) 9);

							TrainingScreen.battle.onTouch(x[i], y[i], gun);
							TrainingScreen.particles.spawn(x[i], y[i], Debug.randomUpTo(7), Debug.random(-11, -8), (byte) 3);
							TrainingScreen.particles.spawn(x[i], y[i], Debug.randomUpTo(6), Debug.random(-11, -7), (byte) 3);
							TrainingScreen.particles.spawn(x[i], y[i], Debug.randomUpTo(5), Debug.random(-11, -7), (byte) 3);
						}
					}
					if (t == 5) {
						int nValid = 0;
						for (int i = 0; i < CharacterManager.players.length; i++) {
							if (CharacterManager.players[i] != null) {
								Player p0 = CharacterManager.players[TrainingScreen.myIndex];
								// A target counts only if it is not the local player, its user id
								// is at least -1000000, its netState is 0, it is not an NPC, it is
								// alive, and it is on a different team by tint.
								if (CharacterManager.players[i].userId != p0.userId
										&& CharacterManager.players[i].userId >= -1000000
										&& CharacterManager.players[i].netState == 0
										&& !CharacterManager.players[i].isNpc
										&& CharacterManager.players[i].hp > 0
										&& CharacterManager.players[i].tintLevel != p0.tintLevel) {
									nValid++;
								}
							}
						}
						// With no valid target the skill menu is not offered.
						if (nValid != 0) {
							CharacterManager.players[TrainingScreen.myIndex].disguiseSkill = true;
							MenuList al = new MenuList("");
							al.addElement(new Button("B\u1eafn", GameCanvas.gameScreen, 1019, null));
							al.addElement(new Button("Gi\u1ea3 d\u1ea1ng", GameCanvas.gameScreen, 15000, CharacterManager.players[TrainingScreen.myIndex]));
							GameCanvas.menu.show(al);
						}
					}
					break;
				}
				// Updates the local player's look; focusPlayer always takes it, and the main area
				// player also takes it when the id matches.
				case -90: {
					int playerId = m.input().readInt();
					short head = m.input().readShort();
					short leg = m.input().readShort();
					short body = m.input().readShort();
					short hat = m.input().readShort();
					short wing = m.input().readShort();
					short gun = m.input().readShort();
					Player.focusPlayer.headItem = head;
					Player.focusPlayer.legItem = leg;
					Player.focusPlayer.bodyItem = body;
					Player.focusPlayer.backItem = hat;
					Player.focusPlayer.accItem = wing;
					Player.focusPlayer.weaponId = gun;
					Player.focusPlayer.mode = m.input().readByte();
					if (Player.focusPlayer.isRiding())
						Player.focusPlayer.state = 2;
					if (CharacterManager.getMainPlayer() != null && playerId == CharacterManager.getMainPlayer().userId) {
						Player areaMe = CharacterManager.getMainPlayer();
						areaMe.headItem = head;
						areaMe.legItem = leg;
						areaMe.bodyItem = body;
						areaMe.backItem = hat;
						areaMe.accItem = wing;
						areaMe.weaponId = gun;
						areaMe.mode = Player.focusPlayer.mode;
						if (!Player.focusPlayer.isRiding()) {
							Player.focusPlayer.moving = true;
							areaMe.moving = true;
							break;
						}
						// A riding player stops moving, and its aim Y and last sent Y are set to
						// its current Y.
						Player.focusPlayer.moving = false;
						areaMe.moving = false;
						areaMe.aimTargetY = areaMe.posY;
						areaMe.lastSentY = (short) areaMe.posY;
					}
					break;
				}
				// A single byte where 1 turns the feature on and any other value turns it off.
				case -89:
					GameCanvas.featureEnabled = m.input().readByte() == 1;
					break;
				// A false result shows the server's text; a true result closes the socket, clears
				// the saved "userAo" value that command -58 stores, and returns to the Game
				// screen.
				case -71: {
					boolean isRes = m.input().readBoolean();
					new StringBuffer("isRes= ").append(isRes);
					Debug.log();
					if (!isRes) {
						GameCanvas.showMessage(m.input().readUTF());
						break;
					}
					Settings.getInstance().onSocketClosed();
					Format.saveString("userAo", "");
					GameCanvas.closeDialog();
					Game.getInstance().show();
					break;
				}
				// Shows a server notice with a close button; type 1 adds an action button whose
				// data string goes to InfoPanel.owner with action 1000.
				case -70: {
					Debug.log();
					GameCanvas.closeDialog();
					String text = m.input().readUTF();
					InfoPanel.show(text, 100000);
					byte type = m.input().readByte();
					if (type == 0) {
						MenuList menu = new MenuList("menu");
						menu.addElement(new Button(Strings.close(), InfoPanel.owner, 1001, null));
						GameCanvas.menu.show(menu);
					}
					if (type == 1) {
						String data = m.input().readUTF();
						String label = m.input().readUTF();
						MenuList menu = new MenuList("menu");
						menu.addElement(new Button(label, InfoPanel.owner, 1000, data));
						menu.addElement(new Button(Strings.close(), InfoPanel.owner, 1001, null));
						GameCanvas.menu.show(menu);
					}
					break;
				}
				// Boss actions: 0 is a ground strike, 1 turns the boss to face a target, 2 is an
				// aimed attack, and 3 sets the boss timer.
				case -68: {
					byte boss = m.input().readByte();
					byte bossAction = m.input().readByte();
					new StringBuffer("type boss= ").append(bossAction);
					Debug.log();
					switch (bossAction) {
					case 0: {
						if (CharacterManager.players[boss] != null) {
							CharacterManager.players[boss].state = 20;
							((ActorSprite) CharacterManager.players[boss]).spawnDebris();
							TrainingScreen.camera.lockOnLand(boss);
						}
						Client.refresh();
						byte n = m.input().readByte();
						new StringBuffer("n=").append(n);
						Debug.log();
						// Each strike pans the camera, shakes it on the first strike only, and
						// adds effect 29; a non-zero flag also leaves an ItemCheck of kind 61 at
						// that point.
						for (int i = 0; i < n; i++) {
							byte flag = m.input().readByte();
							short x = m.input().readShort();
							short y = m.input().readShort();
							TrainingScreen.camera.panTo(x, y);
							if (i == 0)
								TrainingScreen.shake();
							EffectManager.addEffect(new Effect(29, x, y, 3, 1, 1));
							Camera.shakeType = 2;
							short[] xs = { x };
							short[] ys = { y };
							if (flag != 0)
								TrainingScreen.quests.items.addElement(new ItemCheck((byte) 61, xs, ys, boss));
							// Each struck player is moved straight to the position sent, with its
							// aim, start X and current position all set to it.
							byte hitCount = m.input().readByte();
							for (int k = 0; k < hitCount; k++) {
								byte hitIndex = m.input().readByte();
								short hitX = m.input().readShort();
								short hitY = m.input().readShort();
								if (CharacterManager.players[hitIndex] != null) {
									CharacterManager.players[hitIndex].aimTargetX = hitX;
									CharacterManager.players[hitIndex].startX = hitX;
									CharacterManager.players[hitIndex].posX = hitX;
									CharacterManager.players[hitIndex].aimTargetY = hitY;
									CharacterManager.players[hitIndex].posY = hitY;
								}
							}
						}
						break;
					}
					case 1: {
						byte target = m.input().readByte();
						if (CharacterManager.players[boss] != null && CharacterManager.players[target] != null) {
							CharacterManager.players[boss].faceX(CharacterManager.players[target].posX);
							CharacterManager.players[boss].state = 21;
						}
						Client.refresh();
						break;
					}
					// All five fields are read before the target check, so the stream stays
					// aligned even when the target slot is empty.
					case 2: {
						short fromX = m.input().readShort();
						short fromY = m.input().readShort();
						byte target = m.input().readByte();
						short attackX = m.input().readShort();
						short attackY = m.input().readShort();
						((ActorSprite) CharacterManager.players[boss]).targetX = attackX;
						((ActorSprite) CharacterManager.players[boss]).targetY = attackY;
						if (CharacterManager.players[target] != null) {
							((ActorSprite) CharacterManager.players[boss]).angle = Debug.atan2(attackX - CharacterManager.players[target].posX,
									attackY - CharacterManager.players[target].posY);
							CharacterManager.players[boss].faceX(CharacterManager.players[target].posX);
							CharacterManager.players[boss].aimTargetX = CharacterManager.players[target].posX;
							CharacterManager.players[boss].aimTargetY = CharacterManager.players[target].posY;
							CharacterManager.players[boss].state = 22;
							((ActorSprite) CharacterManager.players[boss]).moveX = fromX;
							((ActorSprite) CharacterManager.players[boss]).moveY = fromY;
							((ActorSprite) CharacterManager.players[boss]).effectIndex = target;
						}
						TrainingScreen.refreshCamera();
						break;
					}
					case 3:
						TrainingScreen.bossTimer = m.input().readShort();
						break;
					default:
						break;
					}
					break;
				}
				// Stops the game screen and closes the panel and message box.
				case -67:
					GameCanvas.gameScreen.stop();
					GameCanvas.panel.closeScreen();
					MessageBox.hide();
					break;
				// Uses up the items in cardsE after a match. A result of 1 takes one from each
				// item, except that the first item of type 12 loses 5 (7 becomes 2); items at zero
				// or below are removed.
				case -66: {
					byte res = m.input().readByte();
					int is_hat = 0;
					if (res == 1) {
						for (int i = 0; i < Player.cardsE.length; i++) {
							Item item = Player.cardsE[i];
							if (item == null)
								continue;
							if (item.template.type != 12) {
								item.amount--;
								new StringBuffer("so luong bao hiem = ").append(item.amount);
								Debug.log();
								if (item.amount <= 0) {
									new StringBuffer("vi tri thu ").append(i).append(" = null");
									Debug.log();
									Player.cardsE[i] = null;
								}
							} else {
								is_hat++;
								if (is_hat == 1) {
									item.amount -= 5;
									if (item.amount <= 0)
										Player.cardsE[i] = null;
								} else {
									item.amount--;
									if (item.amount <= 0)
										Player.cardsE[i] = null;
								}
							}
						}
					} else {
						// With any other result, type 12 items are kept whole if a type 15 item is
						// present; the other items lose one and are removed only when they reach
						// exactly zero.
						boolean battle = false;
						for (int i = 0; i < Player.cardsE.length; i++) {
							Item item = Player.cardsE[i];
							if (item != null && item.template.type == 15) {
								battle = true;
								break;
							}
						}

						for (int i = 0; i < Player.cardsE.length; i++) {
							Item item = Player.cardsE[i];
							if (item != null) {
								if (item.template.type != 12) {
									item.amount--;
									if (item.amount == 0)
										Player.cardsE[i] = null;
								} else {
									if (battle)
										continue;
									item.amount--;
									if (item.amount == 0)
										Player.cardsE[i] = null;
								}
							}
						}
					}
					break;
				}
				// A flying move: the target is stored and flyMoving is set before the
				// same-position check, which returns without moving.
				case -64: {
					byte id = m.input().readByte();
					short nextX = m.input().readShort();
					short nextY = m.input().readShort();
					CharacterManager.players[id].aimTargetX = nextX;
					CharacterManager.players[id].aimTargetY = nextY;
					CharacterManager.players[id].flyMoving = true;
					if (CharacterManager.players[id].posX == nextX && CharacterManager.players[id].posY == nextY)
						return;
					CharacterManager.moveTo((int) id, nextX, nextY);
					Client.refresh();
				}
					break;
				// Spawns an actor in a match. User ids -54 to -57 make ActorSprite kinds 1 to 4;
				// any other id makes a plain Player.
				case -63: {
					MessageBox.hide();
					m.input().readByte();
					byte iDPlayer = m.input().readByte();
					int idmon = m.input().readInt();
					Player nt;
					if (idmon == -54)
						nt = new ActorSprite((byte) 1);
					else if (idmon == -55)
						nt = new ActorSprite((byte) 2);
					else if (idmon == -56)
						nt = new ActorSprite((byte) 3);
					else if (idmon == -57)
						nt = new ActorSprite((byte) 4);
					else
						nt = new Player();
					nt.ownerId = iDPlayer;
					nt.userId = idmon;
					nt.playerName = m.input().readUTF();

					nt.headItem = m.input().readShort();
					nt.legItem = m.input().readShort();
					nt.bodyItem = m.input().readShort();
					nt.backItem = m.input().readShort();
					nt.accItem = m.input().readShort();
					nt.weaponId = m.input().readShort();

					nt.posX = m.input().readShort();
					nt.posY = m.input().readShort();

					nt.maxHp = m.input().readShort();
					byte type = m.input().readByte();

					new StringBuffer("BOSS TYPE=================================").append(type).append(" hp = ").append(nt.maxHp);
					Debug.log();
					nt.setup(nt.posX, nt.posY, true, nt.facing, nt.maxHp, 1000);

					// Negative user ids are NPCs on tint 2; players get their tint from their slot
					// number, even slots 0 and odd slots 1.
					if (nt.userId < 0) {
						nt.isNpc = true;
						nt.tintLevel = 2;
					} else
						nt.tintLevel = (byte) (nt.ownerId % 2 == 0 ? 0 : 1);

					CharacterManager.players[nt.ownerId] = nt;
					// Type 0 drops the actor from 108 pixels above its landing Y, shows an
					// AirPlane marker 30 pixels left and 150 pixels above it, and sets the boss
					// countdown to 100.
					if (type == 0) {
						AirPlane notice = new AirPlane((byte) 0, nt.posY);
						notice.frame = 0;
						notice.x = nt.posX - 30;
						notice.y = nt.posY - 150;
						if (GameCanvas.gameScreen == null)
							GameCanvas.gameScreen = new TrainingScreen();
						GameCanvas.gameScreen.airPlanes.addElement(notice);
						nt.landY = nt.posY;
						nt.dropping = true;
						nt.place(nt.posX, nt.posY - 108);
						if (TrainingScreen.camera != null) {
							TrainingScreen.camera.panTo(nt.posX, nt.posY);
							TrainingScreen.shake();
						}
						GameCanvas.bossCountdown = 100;
					}

					if (type == 3)
						nt.appearFromGround();

					if (type == 4)
						nt.appearFromSky();

					// Type 10 makes a summoned actor that takes its owner's team; if the owner is
					// disguised and on a team other than the local player's, the disguise's tint
					// is used.
					if (type == 10) {
						nt.mode = m.input().readByte();
						nt.ownerIndex = m.input().readByte();
						if (nt.ownerIndex != -1) {
							if (CharacterManager.players[nt.ownerIndex].reviving
									&& CharacterManager.getMyPlayer().tintLevel != CharacterManager.players[nt.ownerIndex].tintLevel)
								nt.tintLevel = CharacterManager.players[nt.ownerIndex].replacement.tintLevel;
							else
								nt.tintLevel = CharacterManager.players[nt.ownerIndex].tintLevel;
							nt.state = 3;
						}
					}
				}
					break;
				// Stores two notices and their link strings; both messages are split into lines at
				// "\n" and showLoginNotice is turned on.
				case -62: {
					String message = m.input().readUTF();
					GameCanvas.loginNoticeIndex = 0;
					GameCanvas.loginNoticeLines = FontSet.splitLines(message, "\n");
					GameCanvas.loginNoticeLink = m.input().readUTF();

					String msgKH = m.input().readUTF();
					GameCanvas.chargeNoticeLines = FontSet.splitLines(msgKH, "\n");
					GameCanvas.chargeNoticeLink = m.input().readUTF();
					GameCanvas.showLoginNotice = true;

					Sprites.menus[Sprites.currentMode] = new String[] { Strings.chargeCard(), Strings.chargeSms(),
							"N\u1ea1p v\u00e0ng", "N\u1ea1p ng\u1ecdc" };
				}
					break;
				// Downloads the large resource pack: action 0 checks versions, action 1 starts a
				// download, and action 2 stores one file of it.
				case -60: {
					byte cAction = m.input().readByte();
					if (cAction == 0) {
						TrainingScreen.serverBigVersion = m.input().readByte();
						// When /Big0.png can be loaded, the server version is saved as local, so
						// the reload just below finds both versions equal and no download starts.
						if (GameCanvas.loadImage("/Big0.png") != null)
							Format.saveByte("vcBig", TrainingScreen.serverBigVersion);

						GameCanvas.bigDownload.url = m.input().readUTF();
						TrainingScreen.localBigVersion = Format.loadByte("vcBig");

						new StringBuffer("vBig= ").append(TrainingScreen.serverBigVersion).append(" @@ ")
								.append(GameCanvas.bigDownload.url).append(" @@ vcBig=")
								.append(TrainingScreen.localBigVersion);
						Debug.log();

						// A download starts only if the versions differ and Graphics.scale is not
						// 1; otherwise the current resources are applied.
						if (TrainingScreen.serverBigVersion != TrainingScreen.localBigVersion && Graphics.scale != 1) {
							BigDownload.done = false;
							GameCanvas.bigDownload.start();
						} else {
							SpriteDrawer.applyBig();
							BigDownload.done = true;
							if (GameCanvas.currentScreen != Game.getInstance())
								GameCanvas.bigDownload.finish();
						}
					}

					if (cAction == 1) {
						Strings.prepareDownload();
						TrainingScreen.localBigVersion = m.input().readByte();
						BigDownload.total = m.input().readShort();
					}

					if (cAction == 2) {
						// Files are accepted only while a download is active; any other file
						// packet is dropped.
						if (!BigDownload.active)
							return;
						String path = m.input().readUTF();
						int length = m.input().readInt();
						// A length below zero or above the bytes left is rejected before the
						// buffer is allocated.
						if (length < 0 || length > m.input().available())
							return;
						byte[] temp = new byte[length];
						m.input().readFully(temp, 0, length);
						Format.saveBytes(path, temp);
						// Progress counts stored files: the 3rd of 12 gives 25 percent; once all
						// are stored the version is saved and the resources applied.
						BigDownload.percent = ++BigDownload.count * 100 / BigDownload.total;
						if (BigDownload.count == BigDownload.total) {
							Format.saveByte("vcBig", TrainingScreen.localBigVersion);
							BigDownload.finished = true;
							SpriteDrawer.applyBig();
							BigDownload.done = true;
							GraphicsUtil.setBackground(0);
							GameCanvas.bigDownload.finish();
						}
						Debug.log();
					}
				}
					break;
				// Updates the local profile: type 0 sets the names, 1 the status, 2 the local vip
				// level, and 3 another player's vip level.
				case -59: {
					byte type = m.input().readByte();
					if (MyMidlet.myPlayer == null)
						MyMidlet.myPlayer = new Player();
					switch (type) {
					case 0:
						MyMidlet.myPlayer.profileName = m.input().readUTF();
						MyMidlet.myPlayer.topInfo = m.input().readUTF();
						break;
					case 1:
						MessageBox.hide();
						MyMidlet.myPlayer.status = m.input().readByte();
						break;
					case 2:
						MyMidlet.myPlayer.vip = m.input().readUnsignedByte();
						GameSettings.refreshList();
						break;
					case 3: {
						int playerId = m.input().readInt();
						int vip = m.input().readUnsignedByte();
						if (CharacterManager.findById(playerId) != null)
							CharacterManager.findById(playerId).vip = vip;
						GameSettings.refreshList();
						break;
					}
					default:
						break;
					}
					break;
				}
				// Stores the user name the server sends and sends a login for it with an empty
				// password, then waits for the reply.
				case -58: {
					Game.getInstance().autoLogin = true;
					String userName = m.input().readUTF();
					Format.saveString("userAo", userName);
					Network.getInstance().sendLogin(userName, "", "3.7.1", (byte) 1);
					GameCanvas.showWaiting(Strings.pleaseWait());
				}
					break;
				// Loads the top lists: all list names first, then each list's players, so the two
				// loops must stay in this order.
				case -57: {
					byte nTop = m.input().readByte();
					new StringBuffer("nTop Name= ").append(nTop);
					Debug.log();
					Player.playerGrid = new Player[nTop][];
					GameCanvas.panel.tabNames[18] = new String[nTop][];
					for (int i = 0; i < nTop; i++) {
						GameCanvas.panel.tabNames[18][i] = new String[2];
						GameCanvas.panel.tabNames[18][i][0] = m.input().readUTF();
						GameCanvas.panel.tabNames[18][i][1] = "";
					}
					for (int i = 0; i < nTop; i++) {
						byte size = m.input().readByte();
						new StringBuffer("i= ").append(i).append(" top size= ").append(size);
						Debug.log();
						Player.playerGrid[i] = new Player[size];
						for (int k = 0; k < size; k++) {
							Player p = Player.playerGrid[i][k] = new Player();
							p.topRank = m.input().readInt();
							p.userId = m.input().readInt();
							p.playerName = m.input().readUTF();
							p.headItem = m.input().readShort();
							p.backItem = m.input().readShort();
							p.bodyItem = m.input().readShort();
							p.legItem = m.input().readShort();
							p.accItem = m.input().readShort();
							p.weaponId = m.input().readShort();
							p.expGain = m.input().readInt();
							p.updateLevel();
							p.rank = m.input().readByte();
							p.topInfo = m.input().readUTF();
							p.clan = new ItemSlot();
							p.clan.icon = m.input().readShort();
						}
					}
					Debug.log();
					MessageBox.hide();
					GameCanvas.panel.showTopMenu();
					GameCanvas.panel.show();
					break;
				}
				case -55:
					return;
				case -54:
					return;
				case -53: {
					// The length is a signed short, so up to 32767 material bytes are read one at
					// a time.
					SpriteDrawer.materials = new byte[m.input().readShort()];
					for (int i = 0; i < SpriteDrawer.materials.length; i++) {
						SpriteDrawer.materials[i] = m.input().readByte();
					}
				}
					break;
				case -52:
					return;
				case -51: {
					TrainingScreen.addLog(-1, m.input().readUTF());
				}
					break;
				// Shows a choice menu whose buttons carry an Item with index i; handleAction 1004
				// sends that index back under command -47.
				case -47: {
					InfoPanel.show(m.input().readUTF(), 100000);
					byte size = m.input().readByte();
					new StringBuffer("size=").append(size);
					Debug.log();

					MenuList temp = new MenuList("menu");
					for (int i = 0; i < size; i++) {
						Item item = new Item();
						item.index = i;
						temp.addElement(new Button(m.input().readUTF(), this, 1004, item));
					}
					GameCanvas.menu.show(temp);
					if (MessageBox.active)
						MessageBox.hide();
					if (GameCanvas.panel.active)
						GameCanvas.panel.cancel();
				}
					break;
				// Action 0 loads the free points and the six costs and six amounts shown by the
				// stat menu.
				case -46: {
					byte action = m.input().readByte();
					if (action == 0) {
						MyMidlet.myPlayer.freePoints = m.input().readShort();
						for (int i = 0; i < 6; i++) {
							GameCanvas.panel.costs[i] = m.input().readByte();
						}
						for (int i = 0; i < 6; i++) {
							GameCanvas.panel.quantities[i] = m.input().readShort();
						}
						MessageBox.hide();
						GameCanvas.panel.showGameMenu();
						if (!GameCanvas.panel.isOpen)
							GameCanvas.panel.show();
					}
					break;
				}
				// Queues a weapon change for the slot and stores the icon id at
				// TrainingScreen.changeIndex in Player.cardIds.
				case -45: {
					byte index = m.input().readByte();
					short gunId = m.input().readShort();
					CharacterManager.players[index].queueWeapon(gunId);
					Player.cardIds[TrainingScreen.changeIndex] = m.input().readShort();
					new StringBuffer("change gun index= ").append(index).append(" gun= ")
							.append(CharacterManager.players[index].weaponId).append(" index chang =").append(TrainingScreen.changeIndex)
							.append(" icon id= ").append(Player.cardIds[TrainingScreen.changeIndex]);
					Debug.log();
					break;
				}
				// Loads one page of a shop tab; tab index 4 is stored as tab 0.
				case -43: {
					MessageBox.active = false;
					byte tabIndex = m.input().readByte();
					if (tabIndex == 4)
						tabIndex = 0;
					new StringBuffer("t Indxe= ").append(tabIndex);
					Debug.log();
					GameCanvas.panel.counts[tabIndex] = m.input().readByte();
					GameCanvas.panel.itemCounts[tabIndex] = m.input().readByte();
					int nItem = m.input().readUnsignedByte();
					new StringBuffer("max page= ").append(GameCanvas.panel.itemCounts[tabIndex]).append(" curr page= ")
							.append(GameCanvas.panel.counts[tabIndex]).append(" item lent= ").append(nItem);
					Debug.log();
					Player.cardGrid[tabIndex] = new Item[nItem];
					for (int i = 0; i < nItem; i++) {
						short id = m.input().readShort();
						// Every slot gets an empty Item first, so a -1 id leaves an empty Item
						// rather than null.
						Player.cardGrid[tabIndex][i] = new Item();
						if (id != -1) {
							Item item = Player.cardGrid[tabIndex][i] = new Item();
							item.template = ItemTable.get(new StringBuffer(String.valueOf(id)).toString());
							item.priceXu = m.input().readInt();
							item.priceLuong = m.input().readInt();
							item.xuText = Format.formatMoney((long) item.priceXu);
							item.luongText = Format.formatMoney((long) item.priceLuong);
							byte nOp = m.input().readByte();
							// Here an option count of -1 skips the options, while 0 gives an empty
							// array.
							if (nOp != -1) {
								item.effects = new ItemOption[nOp];
								for (int k = 0; k < item.effects.length; k++) {
									byte opi = m.input().readByte();
									int op = m.input().readUnsignedShort();
									if (opi != -1) {
										item.effects[k] = new ItemOption(opi, op);
										item.colorText = MenuScreen.getZero();
									}
								}
							}
						}
					}
					GameCanvas.panel.setupCategory();
					GameCanvas.panel.pageIndex2 = 0;
					GameCanvas.panel.selectedIndex = 0;
					break;
				}
				// Loads the equipped items (cardsF) with their icon ids and combat slots, then
				// marks which items in cardsB are in use.
				case -42: {
					byte action = m.input().readByte();
					if (action == 0) {
						int length = m.input().readUnsignedByte();
						Player.cardsF = new Item[length];
						Player.cardIds = new int[length];
						for (int i = 0; i < length; i++) {
							short id = m.input().readShort();
							if (id != -1) {
								Item item = Player.cardsF[i] = new Item();
								item.template = ItemTable.get(new StringBuffer(String.valueOf(id)).toString());
								Player.cardIds[i] = item.template.iconId;
								item.amount = m.input().readByte();
								item.upgrade = m.input().readByte();
								item.info = m.input().readUTF();
								item.expire = m.input().readUTF();
								item.gems = new MenuList("");
								item.gemCount = 0;
								item.hasExpire = false;
								byte kind = m.input().readByte();
								if (kind != 0) {
									item.effects = new ItemOption[kind];
									for (int k = 0; k < item.effects.length; k++) {
										byte option = m.input().readByte();
										int amount = m.input().readUnsignedShort();
										if (option != -1)
											item.effects[k] = new ItemOption(option, amount);
										if (option == 16) {
											item.gemCount++;
											ItemTemplate upgrade;
											if (amount != 0
													&& (upgrade = ItemTable.get(new StringBuffer(String.valueOf(amount)).toString())) != null) {
												item.gems.addElement(new StringBuffer(String.valueOf(upgrade.iconId)).toString());
											}
										}
										if (option == 17)
											item.socket = amount;
									}
								}
								item.combatSlot = m.input().readByte();
							}
						}
						// Every cardsB item is cleared first; then an item is marked equipped when
						// some cardsF entry's combatSlot equals its index in cardsB.
						for (int i = 0; i < Player.cardsB.length; i++) {
							if (Player.cardsB[i] != null)
								Player.cardsB[i].equipped = false;
						}
						for (int i = 0; i < Player.cardsF.length; i++) {
							if (Player.cardsF[i] != null) {
								for (int j = 0; j < Player.cardsB.length; j++) {
									if (Player.cardsB[j] != null && Player.cardsF[i].combatSlot == j)
										Player.cardsB[j].equipped = true;
								}
							}
						}
						if (GameCanvas.currentScreen == Sprites.getInstance() && GameCanvas.panel.isOpen && GameCanvas.panel.mode2 != 8
								|| GameCanvas.currentScreen == GameCanvas.boardScreen && GameCanvas.panel.mode2 != 8)
							MessageBox.hide();
						TrainingScreen.buildEquipSlots();
					}
					break;
				}
				// Loads a small image; createImage returns null on bad bytes rather than throwing,
				// so only a read failure reaches the catch, which sets a one-pixel placeholder.
				case -41: {
					Debug.log();
					short typeImage = m.input().readShort();
					byte[] img;
					try {
						img = Packet.readBytes(m.input());
						if (SpriteDrawer.smallImages != null && SpriteDrawer.smallImages[typeImage] != null)
							SpriteDrawer.smallImages[typeImage].image = createImage(img);
					} catch (Exception ex) {
						img = null;
						if (SpriteDrawer.smallImages != null && SpriteDrawer.smallImages[typeImage] != null)
							SpriteDrawer.smallImages[typeImage].image = Image.createRGBImage(new int[] { 0x88000000 }, 1, 1, true);
					}
					// The bytes are saved only when Graphics.scale is above 1, under a key such as
					// "2Small5" for scale 2 and type 5.
					if (img != null && Graphics.scale > 1) {
						Format.saveBytes(new StringBuffer(String.valueOf(Graphics.scale)).append("Small").append(typeImage).toString(), img);
					}
				}
					break;
				// Stores a bullet image in Weapon.cache; each arrival lowers Weapon.pending, which
				// command 20 raised once for every image it requested.
				case -40:
				case 0: {
					short index = m.input().readShort();
					byte iconType = m.input().readByte();
					new StringBuffer("get bull image id= ").append(index);
					Debug.log();

					short length = m.input().readShort();
					new StringBuffer("idGun= ").append(index).append(" bullType= ").append(iconType);
					Debug.log();

					byte[] icon = new byte[length];
					m.input().read(icon, 0, length);
					Image image = Image.createImage(icon, 0, length);
					Weapon bulletImage = new Weapon(index, image, iconType);
					Weapon.cache.addElement(bulletImage);
					// When the last requested image arrives and the game screen is not yet
					// showing, the status request is sent.
					if (--Weapon.pending == 0 && GameCanvas.currentScreen != GameCanvas.gameScreen) {
						// every bullet image of the match has arrived
						Network.getInstance().sendRequestStatus();
						MessageBox.prepare();
					}
				}
					break;
				// Saves the map data and its version, then parses it back from storage, which is
				// the same path command -30 uses when the version already matches.
				case -38: {
					Format.saveByte("vcMap", m.input().readByte());
					Format.saveBytes("dataMap", Packet.readBytes(m.input()));

					DataInputStream dis = new DataInputStream(new ByteArrayInputStream(Format.loadBytes("dataMap")));
					MapManager.readMapFiles(dis);
					TrainingScreen.mapDataLoaded = true;
				}
					break;
				// State 0 loads the items in cardsA, using the same item layout as the other item
				// lists.
				case -36: {
					byte state = m.input().readByte();
					new StringBuffer("d Action= ").append(state);
					Debug.log();
					if (state == 0) {
						int length = m.input().readUnsignedByte();
						new StringBuffer("num box = ").append(length);
						Debug.log();
						Player.cardsA = new Item[length];

						for (int i = 0; i < length; i++) {
							short id = m.input().readShort();
							if (id != -1) {
								Item item = Player.cardsA[i] = new Item();
								item.template = ItemTable.get(new StringBuffer(String.valueOf(id)).toString());
								item.amount = m.input().readByte();
								item.upgrade = m.input().readByte();
								item.info = m.input().readUTF();
								item.expire = m.input().readUTF();
								item.gems = new MenuList("");
								item.gemCount = 0;
								item.hasExpire = false;
								byte kind = m.input().readByte();
								if (kind != 0) {
									item.effects = new ItemOption[kind];
									for (int k = 0; k < item.effects.length; k++) {
										byte option = m.input().readByte();
										int amount = m.input().readUnsignedShort();
										if (option != -1)
											item.effects[k] = new ItemOption(option, amount);
										if (option == 16) {
											item.gemCount++;
											ItemTemplate upgrade;
											if (amount != 0
													&& (upgrade = ItemTable.get(new StringBuffer(String.valueOf(amount)).toString())) != null) {
												item.gems.addElement(new StringBuffer(String.valueOf(upgrade.iconId)).toString());
											}
										}
										if (option == 17)
											item.socket = amount;
									}
								}
							}
						}
						MessageBox.hide();
					}
				}
					break;
				// State 0 loads the stored items into a fixed 20-slot cardsB array; state 2 sets
				// one slot's amount and removes the item when it reaches zero.
				case -35: {
					byte state = m.input().readByte();
					new StringBuffer("cAction= ").append(state);
					Debug.log();
					if (state == 0) {
						int numItem = m.input().readUnsignedByte();
						Player.cardsB = new Item[20];
						new StringBuffer("numC=").append(numItem);
						Debug.log();
						for (int i = 0; i < numItem; i++) {
							short id = m.input().readShort();
							if (id != -1) {
								Item item = Player.cardsB[i] = new Item();
								item.template = ItemTable.get(new StringBuffer(String.valueOf(id)).toString());
								item.amount = m.input().readByte();
								new StringBuffer("item quaitly= ").append(item.amount);
								Debug.log();
								item.upgrade = m.input().readByte();
								item.info = m.input().readUTF();
								item.expire = m.input().readUTF();
								item.slot = i;
								item.gems = new MenuList("");
								item.gemCount = 0;
								item.hasExpire = false;

								byte kind = m.input().readByte();
								if (kind != 0) {
									item.effects = new ItemOption[kind];
									for (int k = 0; k < item.effects.length; k++) {
										byte option = m.input().readByte();
										int amount = m.input().readUnsignedShort();
										if (option != -1)
											item.effects[k] = new ItemOption(option, amount);
										if (option == 15) {
											item.hasExpire = true;
											item.days = amount / 24;
											item.hours = amount % 24;
										}
										if (option == 16) {
											item.gemCount++;
											ItemTemplate upgrade;
											if (amount != 0
													&& (upgrade = ItemTable.get(new StringBuffer(String.valueOf(amount)).toString())) != null) {
												item.gems.addElement(new StringBuffer(String.valueOf(upgrade.iconId)).toString());
											}
										}
										if (option == 17)
											item.socket = amount;
									}
									item.colorText = MenuScreen.getZero();
								}
								item.template.getClass();
							}
						}
						for (int i = 0; i < Player.cardsB.length; i++) {
							if (Player.cardsB[i] != null)
								Player.cardsB[i].equipped = false;
						}

						// Equipped marks are recomputed from cardsF, as in command -42, because
						// cardsB has just been replaced.
						for (int i = 0; i < Player.cardsF.length; i++) {
							if (Player.cardsF[i] != null) {
								for (int j = 0; j < Player.cardsB.length; j++) {
									if (Player.cardsB[j] != null && Player.cardsF[i].combatSlot == j)
										Player.cardsB[j].equipped = true;
								}
							}
						}
						for (int i = 0; i < Player.cardsE.length; i++) {
							Player.cardsE[i] = null;
						}
						MessageBox.hide();
					}
					if (state == 2) {
						byte pos = m.input().readByte();
						byte curr = m.input().readByte();
						Player.cardsB[pos].amount = curr;
						if (Player.cardsB[pos].amount == 0)
							Player.cardsB[pos] = null;
						MessageBox.hide();
					}
				}
					break;
				// Loads the items the player wears and copies each part onto focusPlayer and, when
				// present, the main area player.
				case -34: {
					byte state = m.input().readByte();
					new StringBuffer("cAction= ").append(state);
					Debug.log();
					if (Player.focusPlayer == null)
						Player.focusPlayer = new Player();

					// Mode, emotion, weapon and state are reset first, so parts missing from the
					// packet do not keep old values.
					Player.focusPlayer.mode = 0;
					Player.focusPlayer.emotion = 0;
					Player.focusPlayer.weaponId = -1;
					Player.focusPlayer.state = 0;

					if (state == 0) {
						int numGear = m.input().readUnsignedByte();
						new StringBuffer("num body = ").append(numGear);
						Debug.log();

						Player.cardsC = new Item[numGear];
						for (int i = 0; i < numGear; i++) {
							short id = m.input().readShort();
							new StringBuffer("template id= ").append(id).append(" i= ").append(i);
							Debug.log();
							if (id != -1) {
								Item item = Player.cardsC[i] = new Item();
								item.template = ItemTable.get(new StringBuffer(String.valueOf(id)).toString());
								item.amount = m.input().readByte();
								item.upgrade = m.input().readByte();
								item.info = m.input().readUTF();
								item.expire = m.input().readUTF();
								item.gems = new MenuList("");
								item.gemCount = 0;
								item.hasExpire = false;
								byte kind = m.input().readByte();

								if (kind != 0) {
									item.effects = new ItemOption[kind];
									for (int k = 0; k < item.effects.length; k++) {
										byte option = m.input().readByte();
										int amount = m.input().readUnsignedShort();
										if (option != -1)
											item.effects[k] = new ItemOption(option, amount);
										if (option == 16) {
											item.gemCount++;
											ItemTemplate upgrade;
											if (amount != 0
													&& (upgrade = ItemTable.get(new StringBuffer(String.valueOf(amount)).toString())) != null) {
												item.gems.addElement(new StringBuffer(String.valueOf(upgrade.iconId)).toString());
											}
										}
										if (option == 17)
											item.socket = amount;
									}
								}

								// Positions 0 to 5 are head, leg, body, back, accessory and
								// weapon, in that order.
								if (i == 0) {
									Player.focusPlayer.headItem = Player.cardsC[0].template.part;
									if (CharacterManager.getMainPlayer() != null)
										CharacterManager.getMainPlayer().headItem = Player.focusPlayer.headItem;
								}
								if (i == 1) {
									Player.focusPlayer.legItem = Player.cardsC[1].template.part;
									if (CharacterManager.getMainPlayer() != null)
										CharacterManager.getMainPlayer().legItem = Player.focusPlayer.legItem;
								}
								if (i == 2) {
									Player.focusPlayer.bodyItem = Player.cardsC[2].template.part;
									if (CharacterManager.getMainPlayer() != null)
										CharacterManager.getMainPlayer().bodyItem = Player.focusPlayer.bodyItem;
								}
								if (i == 3) {
									Player.focusPlayer.backItem = Player.cardsC[3].template.part;
									if (CharacterManager.getMainPlayer() != null)
										CharacterManager.getMainPlayer().backItem = Player.focusPlayer.backItem;
								}
								if (i == 4) {
									Player.focusPlayer.accItem = Player.cardsC[4].template.part;
									if (CharacterManager.getMainPlayer() != null)
										CharacterManager.getMainPlayer().accItem = Player.focusPlayer.accItem;
								}
								if (i == 5) {
									// Weapon templates 391 to 397 show no weapon, so weaponId
									// becomes -1.
									if (Player.cardsC[5].template.id >= 391 && Player.cardsC[5].template.id <= 397) {
										Player.focusPlayer.weaponId = -1;
										if (CharacterManager.getMainPlayer() != null)
											CharacterManager.getMainPlayer().weaponId = -1;
									} else {
										Player.focusPlayer.weaponId = Player.cardsC[5].template.part;
										if (CharacterManager.getMainPlayer() != null)
											CharacterManager.getMainPlayer().weaponId = Player.focusPlayer.weaponId;
									}
								}
							} else {
								if (i == 0) {
									Player.focusPlayer.headItem = -1;
									if (CharacterManager.getMainPlayer() != null)
										CharacterManager.getMainPlayer().headItem = -1;
								}
								if (i == 1) {
									Player.focusPlayer.legItem = -1;
									if (CharacterManager.getMainPlayer() != null)
										CharacterManager.getMainPlayer().legItem = -1;
								}
								if (i == 2) {
									Player.focusPlayer.bodyItem = -1;
									if (CharacterManager.getMainPlayer() != null)
										CharacterManager.getMainPlayer().bodyItem = -1;
								}
								if (i == 3) {
									Player.focusPlayer.backItem = -1;
									if (CharacterManager.getMainPlayer() != null)
										CharacterManager.getMainPlayer().backItem = -1;
								}
								if (i == 4) {
									Player.focusPlayer.accItem = -1;
									if (CharacterManager.getMainPlayer() != null)
										CharacterManager.getMainPlayer().accItem = -1;
								}
								if (i == 5) {
									Player.focusPlayer.weaponId = -1;
									if (CharacterManager.getMainPlayer() != null)
										CharacterManager.getMainPlayer().weaponId = -1;
								}
							}
						}
						MessageBox.hide();
					}
				}
					break;
				// Parses the item data, then rewinds the input and saves the whole payload as
				// "dataItem", so command -30 can replay it through loadItemTemplates.
				case -32: {
					Debug.log();
					loadItemTemplates(m.input());
					m.input().reset();
					byte[] data = new byte[m.input().available()];
					m.input().readFully(data);
					Format.saveBytes("dataItem", data);
					TrainingScreen.itemLoaded = true;
					break;
				}
				// Saves the version and the three data blocks, then loads sprites, parts and
				// levels from them.
				case -31: {
					Debug.log();
					Format.saveByte("vcData", m.input().readByte());
					byte[] dataImage = Packet.readBytes(m.input());
					byte[] dataPart = Packet.readBytes(m.input());
					byte[] dataLevel = Packet.readBytes(m.input());
					Debug.log();
					Format.saveBytes("dataImage", dataImage);
					Format.saveBytes("dataPart", dataPart);
					Format.saveBytes("dataLevel", dataLevel);

					SpriteDrawer.load(dataImage);
					GameCanvas.loadParts(dataPart);
					GameCanvas.loadLevels(dataLevel);
					TrainingScreen.dataLoaded = true;
					break;
				}
				// Compares the stored map, data and item versions with the server's. Each outdated
				// set is requested from the server; each current set is loaded from storage. For
				// example, a stored map version of 3 against a server version of 4 sends the map
				// request.
				case -30: {
					TrainingScreen.localDataVersion = Format.loadByte("vcData");
					TrainingScreen.localItemVersion = Format.loadByte("vcItem");
					TrainingScreen.localMapVersion = Format.loadByte("vcMap");

					TrainingScreen.serverDataVersion = m.input().readByte();
					TrainingScreen.serverItemVersion = m.input().readByte();
					TrainingScreen.serverMapVersion = m.input().readByte();

					new StringBuffer("server load vMap= ").append(TrainingScreen.serverMapVersion).append(" vItem= ")
							.append(TrainingScreen.serverItemVersion).append(" vData= ")
							.append(TrainingScreen.serverDataVersion);
					Debug.log();

					new StringBuffer("***************************************: Server ")
							.append(TrainingScreen.serverDataVersion);
					Debug.log();

					// request only the data whose stored version is outdated
					if (TrainingScreen.serverMapVersion != TrainingScreen.localMapVersion) {
						Network.getInstance().sendCommand218();
					} else {
						DataInputStream dis = new DataInputStream(new ByteArrayInputStream(Format.loadBytes("dataMap")));
						MapManager.readMapFiles(dis);
						TrainingScreen.mapDataLoaded = true;
					}

					if (TrainingScreen.serverDataVersion != TrainingScreen.localDataVersion) {
						Network.getInstance().sendCommand225();
					} else {
						// Passing null tells the loaders to use their stored data instead of new
						// bytes.
						GameCanvas.loadParts((byte[]) null);
						SpriteDrawer.load(null);
						GameCanvas.loadLevels((byte[]) null);
						TrainingScreen.dataLoaded = true;
					}

					if (TrainingScreen.serverItemVersion != TrainingScreen.localItemVersion) {
						Network.getInstance().sendCommand224();
					} else {
						DataInputStream dis = new DataInputStream(new ByteArrayInputStream(Format.loadBytes("dataItem")));
						loadItemTemplates(dis);
						TrainingScreen.itemLoaded = true;
					}
					break;
				}
				// Lists rooms. A type of 1 asks for a room password instead, and the dialog's
				// buttons go to actions 1006 and 1007.
				case -28: {
					MenuList list = new MenuList("rommList2");

					byte loginStateType = m.input().readByte();
					if (loginStateType == 1) {
						GameCanvas.inputDialog.init("Nh\u1eadp m\u1eadt kh\u1ea9u c\u1ee7a ph\u00f2ng", new Button("", this, 1006, null),
								new Button("", this, 1007, null), 0);
						GameCanvas.inputDialog.show();
						if (GameCanvas.isTouch && Graphics.scale > 1) {
							GameCanvas.inputDialog.textField.focus();
						}
						return;
					}

					byte tIndex = -1;
					ListEntry search = new ListEntry();
					search.label = "T\u00ecm khu v\u1ef1c";
					list.addElement(search);
					// Records repeat until the input is empty: an id of -1 starts an area header
					// followed by a create entry, and any other id is a room.
					while (m.input().available() > 0) {
						ListEntry l = new ListEntry();
						l.id = m.input().readByte();
						new StringBuffer("id = ").append(l.id);
						Debug.log();

						if (l.id != -1) {
							l.count = m.input().readByte();
							l.mapId = m.input().readByte();
							l.players = new StringBuffer(String.valueOf(m.input().readByte())).append("/")
									.append(m.input().readByte()).toString();
							l.money = m.input().readInt();
							new StringBuffer("money room= ").append(l.money);
							Debug.log();

							// Map 100 uses a fixed label; any other map id must name a known map
							// file, and the map is shown in the label only when the screen is
							// wider than 200.
							String map = l.mapId == 100 ? "Ng\u1eabu nhi\u00ean" : MapManager.findMapFile(l.mapId).mapName;

							// For room 3 with count 2 on a wide screen the label is "P3-2 (map)";
							// rooms take the index of the most recent header, and rooms before any
							// header get -1.
							l.label = new StringBuffer("P").append(l.id).append("-").append(l.count).append(" ")
									.append(GameCanvas.width > 200 ? new StringBuffer("(").append(map).append(")").toString() : "")
									.toString();
							l.areaIndex = tIndex;
							list.addElement(l);
							continue;
						}
						l.label = m.input().readUTF();
						new StringBuffer("name= ").append(l.label);
						Debug.log();
						list.addElement(l);
						tIndex++;

						ListEntry create = new ListEntry();
						// The create entry has count -1 and the header's area index.
						create.label = "T\u1ea1o khu v\u1ef1c";
						create.areaIndex = tIndex;
						create.count = -1;
						list.addElement(create);
					}
					GameCanvas.panel.records = list;
					GameCanvas.panel.showRankMenu();
					GameCanvas.panel.show();
					if (GameCanvas.gameScreen != null) {
						GameCanvas.gameScreen.reset();
						TrainingScreen.clearReferences();
					}
					MessageBox.hide();
					break;
				}
				case -26: {
					String agent = m.input().readUTF();
					byte provider = m.input().readByte();
					new StringBuffer("agent= ").append(agent).append(" provider= ").append(provider);
					Debug.log();

					MyMidlet.provider = provider;
					Format.saveByte("provider", provider);
					Format.saveString("agent", agent);
				}
					break;
				// Offers to join a clan; the OK button carries the clan id as text, and
				// handleAction 1003 sends it back.
				case -25: {
					int clanID = m.input().readInt();
					String clanName = m.input().readUTF();

					String data = new StringBuffer(String.valueOf(clanID)).toString();
					GameCanvas.showConfirm(clanName, new Button(Strings.okLabel(), this, 1003, data), new Button(Strings.cancel(), this, 1001, null));
				}
					break;
				// A leading byte is read and not used; the int that follows becomes the local cup
				// count.
				case -24: {
					m.input().readByte();
					int yourCUP = m.input().readInt();
					new StringBuffer("curr CUP= ").append(yourCUP);
					Debug.log();
					MyMidlet.myPlayer.cup = yourCUP;
				}
					break;
				case -23: {
					Debug.log();
					GameCanvas.closeDialog();
					MenuList mission = new MenuList("mission");
					// Missions repeat until the input is empty; a boolean per mission is read and
					// not used.
					while (m.input().available() > 0) {
						Mission mss = new Mission();
						mss.id = m.input().readByte();
						mss.level = m.input().readByte();
						mss.name = m.input().readUTF();
						mss.reward = m.input().readUTF();
						mss.require = m.input().readInt();
						mss.have = m.input().readInt();
						m.input().readBoolean();

						new StringBuffer("id = ").append(mss.id).append(" level= ").append(mss.level)
								.append(" name= ").append(mss.name).append(" require=").append(mss.require)
								.append(" have= ").append(mss.have).append(" reward= ").append(mss.reward);
						Debug.log();
						mission.addElement(mss);
					}
					MenuScreen.standby();
					GameCanvas.panel.show();
				}
					break;
				case -22:
					return;
				case -19: {
					Debug.log();
					// Sets panel texts at position index + state + 1, so index 2 with state 1
					// writes to 4.
					byte numMessage = m.input().readByte();
					for (int i = 0; i < numMessage; i++) {
						byte index = m.input().readByte();
						String content = m.input().readUTF();
						byte state = m.input().readByte();
						GameCanvas.panel.setItemText(index + state + 1, content);
					}
				}
					break;
				case -18:
					return;
				case -17:
					return;
				case -14: {
					Debug.log();
					byte typeSearch = m.input().readByte();
					new StringBuffer("TypE= ").append(typeSearch);
					Debug.log();

					// Type -1 loads lowercase strings into Sprites.menus[2]; any other type reads
					// player records until the input is empty.
					if (typeSearch == -1) {
						byte acceptCount = m.input().readByte();
						Sprites.menus[2] = new String[acceptCount];
						for (int i = 0; i < acceptCount; i++) {
							Sprites.menus[2][i] = m.input().readUTF().toLowerCase();
						}
						break;
					}
					m.input().readByte();
					m.input().readUTF();
					MenuList playerList = new MenuList("thanh tich");
					while (m.input().available() > 0) {
						Record record = new Record();
						record.id = m.input().readInt();
						record.name = m.input().readUTF();
						record.flag = m.input().readByte();
						m.input().readShort();
						m.input().readUnsignedByte();
						m.input().readByte();
						m.input().readUnsignedByte();
						for (int j = 0; j < 5; j++) {
							// The record's flag picks which row of icons receives the five shorts.
							record.icons[record.flag][j] = m.input().readShort();
						}
						m.input().readUTF();
						playerList.addElement(record);
					}
					handler.showAchievements();
					break;
				}
				// Lists rows with their two values, hours and level, and hands them to the panel
				// as its pending list.
				case -12: {
					Debug.log();
					GameCanvas.closeDialog();

					byte length = m.input().readByte();
					new StringBuffer("nCL+ ").append(length);
					Debug.log();

					MenuList entry = new MenuList("clItems");
					for (int i = 0; i < length; i++) {
						Row g = new Row();
						g.id = m.input().readByte();
						g.name = m.input().readUTF();
						new StringBuffer("name= ").append(g.name);
						Debug.log();
						g.primary = m.input().readInt();
						g.secondary = m.input().readInt();
						g.hours = m.input().readByte();
						g.requiredLevel = m.input().readByte();
						entry.addElement(g);
					}
					GameCanvas.panel.setPendingList2(entry);
					GameCanvas.panel.show();
				}
					break;
				case -10: {
					// Eight item counts are read in order.
					for (int i = 0; i < 8; i++) {
						TrainingScreen.itemNums[i] = m.input().readByte();
						new StringBuffer("item num= ").append(TrainingScreen.itemNums[i]);
						Debug.log();
					}
					break;
				}
				case -7:
					return;
				// A map load is skipped while the game screen is showing; otherwise the image
				// cache is cleared before the map loads.
				case -6: {
					if (GameCanvas.currentScreen == GameCanvas.gameScreen)
						break;
					Debug.log();
					byte tMID = m.input().readByte();
					new StringBuffer("tMID= ").append(tMID);
					Debug.log();
					GameCanvas.showWaiting(Strings.pleaseWait());

					MapManager.imageCache.removeAllElements();
					if (GameCanvas.currentScreen == GameCanvas.gameScreen)
						GameCanvas.currentScreen = GameCanvas.boardScreen;

					TrainingScreen.battle.loadMap(tMID);

					System.gc();
					break;
				}
				case -3:
					return;
				case -2:
					return;
				// Closes the socket, clears the session and returns to login.
				case 2:
					Settings.getInstance().onSocketClosed();
					Settings.getInstance().clearSession();
					Game.backToLogin();
					break;
				// Login succeeded: the list request goes out first, then a new myPlayer is built
				// from the packet and the handler is told last.
				case 3: {
					Network.getInstance().sendRequestList((byte) -1, -1);
					Debug.log();
					Player player = MyMidlet.myPlayer = new Player();
					player.userId = m.input().readInt();
					player.playerName = m.input().readUTF();
					// focusPlayer must already exist here; it gets the same name and id as
					// myPlayer.
					Player.focusPlayer.playerName = player.playerName;
					Player.focusPlayer.userId = player.userId;

					new StringBuffer("IDDB= ").append(player.userId);
					Debug.log();

					player.xu = m.input().readInt();
					player.luong = m.input().readInt();
					player.expGain = m.input().readInt();
					player.updateLevel();

					player.cup = m.input().readInt();
					player.hudX = m.input().readShort();

					// Three ints are read and not used, which keeps the stream aligned.
					m.input().readInt();
					m.input().readInt();
					m.input().readInt();

					player.xuText = Format.formatMoney((long) player.xu);
					player.luongText = Format.formatMoney((long) player.luong);

					Sprites.select(0);

					// The match player array is created once, sized by
					// CharacterManager.maxPlayers, and kept on later logins.
					if (CharacterManager.players == null)
						CharacterManager.players = new Player[CharacterManager.maxPlayers];
					// A byte of 0 marks a first login.
					MyMidlet.firstLogin = m.input().readByte() == 0;
					// a new account has the tutorial still to do: its battles run as training
					MyMidlet.trainingDone = !MyMidlet.firstLogin;

					Player.lastBullet = m.input().readByte();
					Player.lastStateId = m.input().readByte();

					handler.onLoginSuccess();
					break;
				}
				// A leading byte is read and not used; the text is passed to the handler.
				case 4: {
					m.input().readByte();
					String msg = m.input().readUTF();
					handler.onRoomMessage(msg);
					break;
				}
				case 5: {
					Debug.log();
					BonusEntry cEntry = new BonusEntry();
					cEntry.id = m.input().readInt();
					cEntry.title = m.input().readUTF();
					cEntry.text = m.input().readUTF();
					handler.onServerMessage(cEntry);
					break;
				}
				case 6:
					return;
				case 7:
					return;
				// A player joins the board at the given slot; the slot number sets the team, even
				// slots 0 and odd slots 1.
				case 8: {
					Debug.log();

					byte index = m.input().readByte();
					new StringBuffer("join index= ").append(index);
					Debug.log();
					Player p = CharacterManager.players[index] = new Player();
					p.tintLevel = (byte) (index % 2 == 0 ? 0 : 1);
					p.userId = m.input().readInt();
					p.playerName = m.input().readUTF();
					p.hudX = m.input().readShort();
					p.expGain = m.input().readInt();
					p.updateLevel();
					p.headItem = m.input().readShort();
					p.legItem = m.input().readShort();
					p.bodyItem = m.input().readShort();
					p.backItem = m.input().readShort();
					p.accItem = m.input().readShort();
					p.weaponId = m.input().readShort();
					p.mode = m.input().readByte();

					if (p.isRiding())
						p.state = 2;

					new StringBuffer("joint id= ").append(p.userId).append(", name=").append(p.playerName)
							.append(", exp=").append(p.expGain).append(" head= ").append(p.headItem)
							.append(" leg= ").append(p.legItem).append(" body=").append(p.bodyItem)
							.append(" hat= ").append(p.backItem).append(" wp= ").append(p.weaponId)
							.append(" ??? isAvenger ").append(p.mode);
					Debug.log();

					// When the player is the local user, the slot becomes TrainingScreen.myIndex,
					// which many match commands use.
					if (p.userId == MyMidlet.myPlayer.userId) {
						SpriteDrawer.reset();
						TrainingScreen.myIndex = index;
						MyMidlet.myPlayer.ownerId = index;
						p.vip = MyMidlet.myPlayer.vip;
					}

					// The board owner, slot count and player count come between the player fields
					// and the clan, so they must be read at this point.
					GameCanvas.boardScreen.setOwner(m.input().readInt());
					GameCanvas.boardScreen.slotCount = m.input().readByte();
					GameCanvas.boardScreen.playerCount = m.input().readByte();
					Debug.log();

					int clanId = m.input().readInt();
					if (clanId != -1) {
						p.clan = new ItemSlot();
						p.hudX = clanId;
						p.clan.icon = m.input().readShort();
					}

					p.dirIndex = m.input().readByte();

					new StringBuffer(String.valueOf(p.playerName)).append(" v\u1eeba v\u00e0o b\u00e0n point = ").append(p.dirIndex);
					GameSettings.updatePlayers();
					break;
				}
				// Chat is passed to the handler unless the current screen is the Sprites instance.
				case 9: {
					int type = m.input().readInt();
					String msg = m.input().readUTF();
					if (GameCanvas.currentScreen != Sprites.getInstance())
						handler.onChat(msg, type);
					break;
				}
				// An empty text is not shown, but the message box is hidden either way.
				case 10: {
					String msg = m.input().readUTF();
					if (!msg.equals(""))
						handler.onNotification(msg);
					if (MessageBox.active)
						MessageBox.hide();
					break;
				}
				// A leading short is read and not used; the player id and text go to the handler.
				case 11: {
					m.input().readShort();
					int playerId = m.input().readInt();
					String msg = m.input().readUTF();
					handler.onKicked(playerId, msg);
					new StringBuffer("NHAN M KICK id: ").append(playerId);
					Debug.log();
					break;
				}
				case 12:
					return;
				// A player leaves the board. If it is the local user, every match slot is cleared.
				case 14: {
					int ID = m.input().readInt();
					new StringBuffer("ID leave").append(ID);
					Debug.log();

					int ownerID = m.input().readInt();
					GameSettings.removePlayer(ID);
					GameCanvas.boardScreen.setOwner(ownerID);
					if (ID == MyMidlet.myPlayer.userId) {
						// the local player left: drop everyone
						for (int i = 0; i < CharacterManager.players.length; i++)
							CharacterManager.players[i] = null;
					} else {
						if (GameCanvas.currentScreen == GameCanvas.gameScreen) {
							for (int i = 0; i < CharacterManager.players.length; i++) {
								Player temp = CharacterManager.players[i];
								if (temp != null && ID == temp.userId) {
									// In room level 7 the leaving player's slot is cleared; in
									// other levels the player stays with state 5.
									if (GameSettings.roomLevel != 7) {
										CharacterManager.players[i].state = 5;
										break;
									}
									CharacterManager.players[i] = null;
									break;
								}
							}
						}
						// After someone leaves during a match, the camera goes back to the current
						// turn unless the game is over.
						if (GameSettings.roomLevel != 7 && GameCanvas.currentScreen == TrainingScreen.instance) {
							if (!CharacterManager.isGameOver())
								TrainingScreen.camera.lockOnLand(CharacterManager.turnIndex);
						}
					}
					GameSettings.refreshList();
					Client.refreshBoard();
					new StringBuffer("<< LeaveBoard ID : ").append(ID);
					Debug.log();
					break;
				}
				case 16: {
					int id = m.input().readInt();
					boolean isReady = m.input().readBoolean();
					handler.onReadyChanged(id, isReady);
					break;
				}
				case 17:
					return;
				// Stores the bet and the room level; the level decides later whether command 20
				// sends current health and how command 14 treats a player who leaves.
				case 19: {
					m.input().readShort();
					int betMoney = m.input().readInt();
					GameSettings.roomLevel = m.input().readByte();
					GameCanvas.boardScreen.setBet(betMoney);
					new StringBuffer("NHAN M - DAT TIEN CUOC: ").append(betMoney);
					Debug.log();
					break;
				}
				// Enters a match. Weapon.pending is reset before the bullet images missing from
				// Weapon are requested and counted.
				case 20: {
					Weapon.pending = 0;
					Debug.log();

					byte mapID = m.input().readByte();
					new StringBuffer("MAP ID= ").append(mapID);
					Debug.log();
					byte mapType = m.input().readByte();

					short[] xs = new short[8];
					short[] ys = new short[8];
					short[] maxHps = new short[8];
					short[] hps = new short[8];
					short[] energies = new short[8];

					for (int i = 0; i < 8; i++) {
						xs[i] = m.input().readShort();
						// An x of -1 marks an empty slot and nothing else follows for it; ys is
						// set to -1 for that slot.
						if (xs[i] != -1) {
							ys[i] = m.input().readShort();
							maxHps[i] = m.input().readShort();
							// Only room level 5 sends current health; in other levels a player
							// starts at full health.
							if (GameSettings.roomLevel == 5)
								hps[i] = m.input().readShort();
							else
								hps[i] = maxHps[i];
							energies[i] = m.input().readShort();
						} else
							ys[i] = -1;
						new StringBuffer("X= ").append(xs[i]).append(" Y= ").append(ys[i]).append(" curr HP= ")
								.append(hps[i]).append(" max HP= ").append(maxHps[i]);
						Debug.log();
					}

					byte maxtime = m.input().readByte();
					byte gunCount = m.input().readByte();
					new StringBuffer("co tong cong ").append(gunCount).append(" loai sung");
					Debug.log();
					for (int i = 0; i < gunCount; i++) {
						short gunID = m.input().readShort();
						new StringBuffer("gun ID+ ").append(gunID);
						Debug.log();
						if (!Weapon.has(gunID)) {
							Network.getInstance().sendGetBullet(gunID);
							Weapon.pending++;
						}
					}
					if (GameCanvas.gameScreen == null)
						GameCanvas.gameScreen = new TrainingScreen();
					GameCanvas.gameScreen.enterTraining(mapType, xs, ys, maxHps, hps, energies, maxtime);

					GameCanvas.menu.isShowing = false;
					BattleShot.reset();
					// The flag tells command 24 that this is the first turn after the map loaded.
					mapLoaded = true;
				}
					break;
				// Moves a match player; the same-position check returns before moveTo, and the
				// screen is refreshed only for other players that are not flying.
				case 21: {
					byte pIndex = m.input().readByte();
					short x2 = m.input().readShort();
					short y2 = m.input().readShort();
					CharacterManager.players[pIndex].aimTargetX = x2;
					CharacterManager.players[pIndex].aimTargetY = y2;
					if (CharacterManager.players[pIndex].posX == x2 && CharacterManager.players[pIndex].posY == y2)
						return;
					CharacterManager.moveTo((int) pIndex, x2, y2);

					if (pIndex != TrainingScreen.myIndex && !CharacterManager.players[pIndex].flyMoving)
						Client.refresh();
				}
					break;
				// Fire data: after the header come, for each bullet, its path points, then the
				// bomb point. Some bullet types add fields: 17 and 19 send wind, 14 and 40 send
				// angle and force, 44, 45 and 47 send angle, 48 sends hit points, and 49 sends a
				// final absolute point and a size.
				case 22:
				case 84: {
					MessageBox.hide();

					byte typeFire = m.input().readByte();
					new StringBuffer("TYPE SHOOT= ").append(typeFire);
					Debug.log();
					byte critical = m.input().readByte();
					new StringBuffer("FIRE ARMY critical= ").append(critical);
					Debug.log();
					byte id = m.input().readByte();
					byte bulletType = m.input().readByte();
					new StringBuffer("BULLET TYPE= ").append(bulletType);
					Debug.log();

					short angle = m.input().readShort();
					short force = m.input().readShort();
					short power = m.input().readShort();

					byte wind = 0;
					if (bulletType == 17 || bulletType == 19)
						wind = m.input().readByte();

					if (bulletType == 14 || bulletType == 40) {
						BattleShot.angle = m.input().readByte();
						BattleShot.force = m.input().readByte();
					}
					if (bulletType == 44 || bulletType == 45 || bulletType == 47) {
						BattleShot.angle = m.input().readByte();
						new StringBuffer("ANGLE= ").append(BattleShot.angle);
						Debug.log();
					}

					byte gunID = m.input().readByte();

					byte n = m.input().readByte();
					BattleShot.bulletCount = n;
					new StringBuffer("NBULL= ").append(n);
					Debug.log();
					short[][] x = new short[n][];
					short[][] y = new short[n][];
					short[][] xHit = new short[n][];
					short[][] yHit = new short[n][];
					for (int i = 0; i < n; i++) {
						short nP = m.input().readShort();
						new StringBuffer("LENT= ").append(nP);
						Debug.log();
						// points after the first one are sent as byte offsets
						short[] dx = new short[nP];
						short[] dy = new short[nP];
						short[] xB = new short[nP];
						short[] yB = new short[nP];

						// With fire type 0, the first point is absolute and each later point is a
						// pair of bytes added to the one before, so (100, 50) followed by (+3, -2)
						// gives (103, 48); with fire type 1 every point is absolute.
						if (typeFire == 0) {
							for (int k = 0; k < nP; k++) {
								if (k == 0) {
									dx[k] = m.input().readShort();
									dy[k] = m.input().readShort();
									xB[k] = dx[k];
									yB[k] = dy[k];
								} else {
									// For bullet type 49, the last point is absolute and is
									// followed by two size bytes, which are halved when
									// UiScreen.isReady() is true.
									if (k == nP - 1 && bulletType == 49) {
										try {
											xB[k] = m.input().readShort();
											yB[k] = m.input().readShort();
											if (bulletType == 49) {
												ItemCheck.sizeX = m.input().readByte();
												ItemCheck.sizeY = m.input().readByte();
												if (UiScreen.isReady()) {
													ItemCheck.sizeX /= 2;
													ItemCheck.sizeY /= 2;
												}
											}
											break;
										} catch (Exception e2) {
											Debug.log();
											break;
										}
									}
									dx[k] = m.input().readByte();
									dy[k] = m.input().readByte();
									xB[k] = (short) (xB[k - 1] + dx[k]);
									yB[k] = (short) (yB[k - 1] + dy[k]);
								}

								if (bulletType == 17) {
									new StringBuffer("xPaint= ").append(xB[k]).append("yPaint= ").append(yB[k]);
									Debug.log();
								}
							}
						}
						if (typeFire == 1) {
							for (int k = 0; k < nP; k++) {
								xB[k] = m.input().readShort();
								yB[k] = m.input().readShort();
							}
						}

						x[i] = xB;
						y[i] = yB;
						if (bulletType == 48) {
							byte lent = m.input().readByte();
							short[] xEnemy = new short[lent];
							short[] yEnemy = new short[lent];
							for (int j = 0; j < lent; j++) {
								xEnemy[j] = m.input().readShort();
								yEnemy[j] = m.input().readShort();
								new StringBuffer("xHit= ").append(xEnemy[j]);
								Debug.log();
							}
							xHit[i] = xEnemy;
							yHit[i] = yEnemy;
						}
					}

					byte typeBomb = m.input().readByte();
					new StringBuffer("type sieu cao= ").append(typeBomb);
					Debug.log();
					// The bomb point stays at -1 unless the bomb type is 1 or 2.
					short xBomb = -1, yBomb = -1;
					if (typeBomb == 1 || typeBomb == 2) {
						xBomb = m.input().readShort();
						yBomb = m.input().readShort();
						new StringBuffer("xsuper= ").append(xBomb).append(" ysuper= ").append(yBomb);
						Debug.log();
					}

					if (CharacterManager.players[id] != null) {
						CharacterManager.players[id].startShoot(critical, id, angle, force, bulletType, x, y, gunID, wind, power,
								xHit, yHit, xBomb, yBomb);
						if (GameCanvas.currentScreen == GameCanvas.gameScreen)
							Client.refresh();
					}
				}
					break;
				// Starts a turn: the local player's speed and all pointer and key input are
				// cleared before startTurn.
				case 24: {
					Debug.log();

					byte turnIndex = m.input().readByte();
					short angle = m.input().readShort();
					short startPos = m.input().readShort();

					Player.cutsceneOn = false;
					if (CharacterManager.getMyPlayer() != null) {
						CharacterManager.getMyPlayer().velocityX = 0.0F;
						CharacterManager.getMyPlayer().velocityY = 0.0F;
						GameCanvas.resetKeys();
						GameCanvas.clearPointer();
						GameCanvas.clearDrag();
					}

					TrainingScreen.characters.startTurn(turnIndex, (int) angle, (int) startPos);

					byte size = m.input().readByte();
					// Both arrays are sized by the count byte; each entry is a byte id and a short
					// value.
					TrainingScreen.chatIds = new int[size];
					TrainingScreen.chatValues = new int[size];
					for (int i = 0; i < size; i++) {
						TrainingScreen.chatIds[i] = m.input().readByte();
						TrainingScreen.chatValues[i] = m.input().readShort();
					}

					TrainingScreen.director.value = m.input().readByte();
					TrainingScreen.quests.index = 0;

					// Only the first turn after command 20 closes the dialog, and only while the
					// game screen is showing.
					if (mapLoaded) {
						mapLoaded = false;
						if (GameCanvas.currentScreen == GameCanvas.gameScreen)
							GameCanvas.closeDialog();
					}

					if (TrainingScreen.offlineMode)
						LoadFlags.ready = true;
				}
					break;
				case 25: {
					byte absF = m.input().readByte();
					byte absA = m.input().readByte();

					TrainingScreen.setWind((int) absF, (int) absA);
					new StringBuffer("Nhan Message: CHANGE WIND: ").append(absF).append(" : ").append(absA);
					Debug.log();
				}
					break;
				// Makes the player in the first slot byte use an item; index is the item and value
				// is passed to useItem.
				case 26: {
					byte indexOfUsedPlayer = m.input().readByte();
					byte index = m.input().readByte();
					short value = m.input().readShort();
					new StringBuffer("USED ITEM = ").append(index);
					Debug.log();
					CharacterManager.players[indexOfUsedPlayer].useItem(index, true, 0, value);
					break;
				}
				case 27:
					return;
				// Builds the friend list with each friend's look, level and clan icon and passes
				// it to the handler.
				case 29: {
					MenuList listFriend = new MenuList("friendList");
					byte sizeFriendList = m.input().readByte();
					for (int i = 0; i < sizeFriendList; i++) {
						Player friend = new Player();
						friend.userId = m.input().readInt();
						friend.playerName = m.input().readUTF();

						friend.headItem = m.input().readShort();
						friend.backItem = m.input().readShort();
						friend.bodyItem = m.input().readShort();
						friend.legItem = m.input().readShort();
						friend.accItem = m.input().readShort();
						friend.weaponId = m.input().readShort();

						friend.expGain = m.input().readInt();
						friend.updateLevel();
						friend.rank = m.input().readByte();

						friend.clan = new ItemSlot();
						friend.clan.icon = m.input().readShort();

						listFriend.addElement(friend);
					}
					handler.onFriendList(listFriend);
					MessageBox.hide();
				}
					break;
				case 32:
					m.input().readByte();
					break;
				case 33: {
					byte result = m.input().readByte();
					handler.onFriendAction(result);
				}
					break;
				case 34:
					return;
				// Records repeat until the input is empty, each an id and a name.
				case 36: {
					MenuList listSearch = new MenuList("searchList");
					while (m.input().available() > 0) {
						Record record = new Record();
						record.id = m.input().readInt();
						record.name = m.input().readUTF();
						listSearch.addElement(record);
					}
					handler.onSearchResult(listSearch);
				}
					break;
				// The identity form is created only once, so later packets show the same form and
				// their key byte is not used.
				case 43: {
					GameCanvas.closeDialog();
					byte authenKey = m.input().readByte();
					if (GameCanvas.identityForm == null)
						GameCanvas.identityForm = new IdentityForm(authenKey);
					GameCanvas.identityForm.show();
					break;
				}
				case 45:
					handler.onInfoText(m.input().readUTF());
					break;
				case 47:
					m.input().readUTF();
					break;
				case 48: {
					String member = m.input().readUTF();
					m.input().readUTF();
					handler.onPrivateChat(member);
					break;
				}
				// Match result: the listed player ids and the bonuses go to showResult, and the
				// board is set to state 5, which command 75 tests.
				case 50: {
					byte teamWin = m.input().readByte();
					short expBonus = m.input().readShort();
					int moneyBonus = m.input().readInt();
					short cupBonus = m.input().readShort();

					short[] playerID = new short[0];
					byte nBonus = m.input().readByte();
					if (nBonus > 0) {
						playerID = new short[nBonus];
						for (int i = 0; i < nBonus; i++) {
							playerID[i] = m.input().readShort();
						}
					}
					GameCanvas.gameScreen.showResult(teamWin, expBonus, moneyBonus, cupBonus, playerID);
					GameCanvas.boardScreen.onMatchEnd();
					GameCanvas.boardScreen.state = 5;
					new StringBuffer("<< team Win ").append(teamWin).append(" moneyBonus ").append(moneyBonus);
					Debug.log();
					Client.refreshBoard();
				}
					break;
				// Updates health. State 2 starts a revive lasting 25; a change from state 2 to 0
				// adds a thank-you line to the chat; state 3 removes the player unless it is the
				// local one.
				case 51: {
					byte playerIndex = m.input().readByte();
					new StringBuffer("who update HP= ").append(playerIndex);
					Debug.log();
					int nextHP = m.input().readUnsignedShort();
					byte pixel = m.input().readByte();
					byte state = m.input().readByte();
					if (CharacterManager.players[playerIndex] != null) {
						CharacterManager.players[playerIndex].setHp(nextHP, pixel);
						if (CharacterManager.players[playerIndex].netState == 2 && state == 0)
							TrainingScreen.chatList.addElement(new StringBuffer(String.valueOf(CharacterManager.players[playerIndex].playerName))
									.append(": C\u00e1m \u01a1n \u0111\u1ed3ng \u0111\u1ed9i \u0111\u00e3 c\u1ee9u m\u00ecnh!").toString());
						CharacterManager.players[playerIndex].netState = state;
						if (state == 2) {
							CharacterManager.players[playerIndex].reviving = true;
							CharacterManager.players[playerIndex].reviveFrame = 0;
							CharacterManager.players[playerIndex].reviveTime = 25;
						} else if (state == 3 && CharacterManager.players[playerIndex] != CharacterManager.getMyPlayer())
							CharacterManager.players[playerIndex] = null;

						new StringBuffer("Nhan Message: UPDATE HP: ").append(playerIndex).append(" nextHP: ").append(nextHP)
								.append(" pixel= ").append(pixel);
						Debug.log();
					}
				}
					break;
				case 52: {
					int who = m.input().readInt();
					new StringBuffer(String.valueOf(who)).append(" whoBonus");
					Debug.log();
					int money = m.input().readInt();
					int baseXu = m.input().readInt();
					// The local coin count is set to the total the server sends, not increased by
					// the bonus.
					if (who == MyMidlet.myPlayer.userId) {
						MyMidlet.myPlayer.xu = baseXu;
						MyMidlet.myPlayer.xuText = Format.formatMoney((long) baseXu);
					}

					if (GameCanvas.currentScreen == GameCanvas.gameScreen)
						GameCanvas.gameScreen.floatDamage(money, who);
					new StringBuffer("<< BonusMoney ID ").append(who).append(" Money ").append(money);
					Debug.log();
				}
					break;
				case 53: {
					Debug.log();
					byte playerIndex = m.input().readByte();
					short nextX = m.input().readShort();
					short nextY = m.input().readShort();
					CharacterManager.goMove(playerIndex, nextX, nextY);
					break;
				}
				case 59: {
					byte moveType = m.input().readByte();
					TrainingScreen.resetTarget(moveType);
				}
					break;
				// Asks to confirm sending a message; the OK button carries the text and number,
				// which handleAction 1000 passes to Platform.sendSms.
				case 63: {
					String message = m.input().readUTF();
					String data = m.input().readUTF();
					String phone = m.input().readUTF();
					Request request = new Request();
					request.content = data;
					request.number = phone;
					GameCanvas.showConfirm(message, new Button(Strings.okLabel(), this, 1000, request),
							new Button(Strings.cancel(), this, 1001, null));
					new StringBuffer("text: ").append(message).append("    data: ").append(data).append("    to: ")
							.append(phone);
					Debug.log();
				}
					break;
				case 64:
					return;
				case 70:
					return;
				case 71: {
					int zordBonus = m.input().readInt();
					byte typeBonus = m.input().readByte();
					handler.onBonus(zordBonus, typeBonus);
					GameSettings.refreshList();
				}
					break;
				// Reads the bought items and two ints; none of them are stored.
				case 72: {
					byte nIcon = m.input().readByte();
					new StringBuffer("nITEM BUY= ").append(nIcon);
					Debug.log();
					byte[] iconID = new byte[nIcon];
					byte[] countIcon = new byte[nIcon];
					for (int i = 0; i < nIcon; i++) {
						iconID[i] = m.input().readByte();
						countIcon[i] = m.input().readByte();
					}
					m.input().readInt();
					m.input().readInt();
					MessageBox.hide();
				}
					break;
				case 75: {
					// During an online match, the map id is read only once the board is in state
					// 5, and no map is loaded.
					if (GameCanvas.currentScreen == GameCanvas.gameScreen && !TrainingScreen.offlineMode) {
						if (GameCanvas.boardScreen.state == 5) // the match is over: the room's own map, for its screen
							GameSettings.mapId = m.input().readByte();
						return;
					}
					byte mapID = m.input().readByte();
					new StringBuffer("Map ID = ").append(mapID);
					Debug.log();
					GameSettings.mapId = mapID;
					MapManager.maps.removeAllElements();
					MapManager.imageCache.removeAllElements();

					System.gc();

					TrainingScreen.battle.loadMap(mapID);
					Debug.log();
					break;
				}
				case 76: {
					GameSettings.roomId = m.input().readByte();

					byte menuID = m.input().readByte();
					String menuName = m.input().readUTF();
					GameSettings.roomLevel = m.input().readByte();
					new StringBuffer("boardID= ").append(menuID).append(" boardName= ").append(menuName)
							.append("roomleve= ").append(GameSettings.roomLevel);
					Debug.log();
					GameSettings.open(menuID, menuName);
				}
					break;
				// A successful search lists players; a failed one offers to open the named room,
				// and handleAction 1002 does so.
				case 78: {
					boolean findSuccessful = m.input().readBoolean();
					if (findSuccessful) {
						byte sizePlayer = m.input().readByte();
						MenuList playerList = new MenuList("find player");
						for (int i = 0; i < sizePlayer; i++) {
							Record record = new Record();
							record.name = m.input().readUTF();
							record.id = m.input().readInt();
							record.flag = m.input().readByte();
							m.input().readInt();
							m.input().readUnsignedByte();
							m.input().readUnsignedByte();
							for (int j = 0; j < 5; j++) {
								record.icons[record.flag][j] = m.input().readShort();
							}
							playerList.addElement(record);
						}
						GameCanvas.closeDialog();
						SearchScreen.init();
						SearchScreen.show();
					} else {
						Debug.log();
						String message = m.input().readUTF();
						byte menuID = m.input().readByte();
						byte tabIndex = m.input().readByte();
						String menuName = m.input().readUTF();
						TradeRequest tReq = new TradeRequest();
						tReq.menuId = menuID;
						tReq.tabIndex = tabIndex;
						tReq.menuName = menuName;
						GameCanvas.showConfirm(message, new Button(Strings.okLabel(), this, 1002, tReq), new Button(Strings.cancel(), this, 1001, null));
					}
				}
					break;
				case 80: {
					byte res2 = m.input().readByte();
					TrainingScreen.clearTargetFlag(res2);
					break;
				}
				case 83:
					Sprites.getInstance().show();
					TrainingScreen.clearReferences();
					Client.refreshAll();
					break;
				case 86: {
					String listDesc = m.input().readUTF();
					String title = m.input().readUTF();
					byte rs = m.input().readByte();
					handler.onListInfo(listDesc, title, rs);
					new StringBuffer("B= ").append(title);
					Debug.log();
				}
					break;
				case 87: {
					String myName = m.input().readUTF();
					new StringBuffer("myName= ").append(myName);
					Debug.log();
					MyMidlet.myPlayer.playerName = myName;
					break;
				}
				// Loads achievements; percent is progress times 100 divided by target, limited to
				// 0 to 100, so 30 of 40 gives 75, and the rank byte is raised by one.
				case 88: {
					GameCanvas.panel.achievementList = new MenuList("");
					byte result1 = m.input().readByte();
					if (result1 == 0) {
						byte count = m.input().readByte();
						for (int i = 0; i < count; i++) {
							MessageBox entry = new MessageBox();
							entry.type = m.input().readByte();
							entry.title = m.input().readUTF();
							entry.description = m.input().readUTF();
							entry.lines = FontSet.smallFont.wrap(entry.description, MenuScreen.rowWidth - 10);
							entry.state = m.input().readByte();
							entry.progress = m.input().readInt();
							entry.target = m.input().readInt();
							entry.percent = entry.progress * 100 / entry.target;
							if (entry.percent > 100)
								entry.percent = 100;
							if (entry.percent < 0)
								entry.percent = 0;
							entry.reward = m.input().readInt();
							entry.rank = m.input().readByte();
							entry.rank += 1;
							GameCanvas.panel.achievementList.addElement(entry);
						}
					}
					if (!GameCanvas.panel.isOpen) {
						GameCanvas.panel.resetList();
						GameCanvas.panel.show();
					}
					MessageBox.hide();
				}
					break;
				case 89: {
					// Places a bonus gift as an NPC at the given slot; type 5 starts a balloon and
					// type 6 a bubble, and a flag byte of 0 makes it leave.
					Player winner = new Player();
					winner.ownerId = m.input().readByte();
					byte typeBonus = m.input().readByte();
					winner.headItem = m.input().readShort();
					winner.posX = m.input().readShort();
					winner.posY = m.input().readShort();

					boolean isExiting = m.input().readByte() == 0;
					new StringBuffer("GIFT x= ").append(winner.posX).append(" gift Y= ").append(winner.posY)
							.append("------------------------- index= ").append(winner.ownerId).append(" head= ")
							.append(winner.headItem);
					Debug.log();
					boolean multi = MyMidlet.myPlayer.userId != winner.userId;
					winner.setup(winner.posX, winner.posY, multi, winner.facing, winner.maxHp, 1000);
					winner.isNpc = true;
					CharacterManager.players[winner.ownerId] = winner;
					if (typeBonus == 5)
						winner.startBalloon(isExiting);
					if (typeBonus == 6)
						winner.startBubble(isExiting);
				}
					break;
				case 92: {
					// Stores the list of special land tile ids, sized by a signed short.
					short nDes = m.input().readShort();
					MapManager.specialLands = new short[nDes];
					for (int i = 0; i < nDes; i++) {
						MapManager.specialLands[i] = m.input().readShort();
						new StringBuffer("is Destroy tile= ").append(MapManager.specialLands[i]);
						Debug.log();
					}
				}
					break;
				case 93: {
					byte id = m.input().readByte();
					short nextX = m.input().readShort();
					short nextY = m.input().readShort();

					new StringBuffer("FLY  x= ").append(nextX).append(" y= ").append(nextY).append(" ?? ")
							.append(CharacterManager.players[id].posX).append(" , ").append(CharacterManager.players[id].posY);
					Debug.log();

					// Kind 2 actors retarget only when the point changes; players in mode 0 or 9
					// fly there; other players, except the local one, retarget when the point
					// changes.
					if (CharacterManager.players[id] instanceof ActorSprite
							&& ((ActorSprite) CharacterManager.players[id]).kind == 2) {
						if (CharacterManager.players[id].aimTargetX != nextX || CharacterManager.players[id].aimTargetY != nextY) {
							CharacterManager.players[id].aimTargetX = nextX;
							CharacterManager.players[id].aimTargetY = nextY;
							CharacterManager.players[id].state = 1;
							TrainingScreen.refreshCamera();
						}
					} else if (CharacterManager.players[id].mode == 0 || CharacterManager.players[id].mode == 9)
						CharacterManager.fly(id, nextX, nextY);
					else if (id != MyMidlet.myPlayer.ownerId
							&& (CharacterManager.players[id].aimTargetX != nextX || CharacterManager.players[id].aimTargetY != nextY)) {
						CharacterManager.players[id].state = 1;
						CharacterManager.players[id].aimTargetX = nextX;
						CharacterManager.players[id].aimTargetY = nextY;
					}

					TrainingScreen.camera.lockOnLand(id);
					if (GameCanvas.currentScreen == GameCanvas.gameScreen
							&& (CharacterManager.players[id].mode == 0 || CharacterManager.players[id].mode == 9)
							&& (CharacterManager.players[id].aimTargetX != nextX || CharacterManager.players[id].aimTargetY != nextY))
						Client.refresh();
				}
					break;
				case 95: {
					Debug.log();
					byte playerIndex = m.input().readByte();
					byte nItem = m.input().readByte();
					CharacterManager.players[playerIndex].equip(nItem);
					if (GameCanvas.currentScreen == GameCanvas.gameScreen)
						Client.refresh();
				}
					break;
				case 96: {
					byte indexOfSkillUser = m.input().readByte();
					byte indexOfSkillTaker = m.input().readByte();
					CharacterManager.players[indexOfSkillTaker].hitMarked = true;
					CharacterManager.players[indexOfSkillTaker].hitShown = true;
					CharacterManager.players[indexOfSkillUser].pushState = 3;
					if (GameCanvas.currentScreen == GameCanvas.gameScreen)
						Client.refresh();
					break;
				}
				// The local experience total is set, and the gain shows above the local player
				// only during a match with a non-zero gain.
				case 97: {
					short expAdd = m.input().readShort();
					MyMidlet.myPlayer.expGain = m.input().readInt();
					MyMidlet.myPlayer.updateLevel();
					new StringBuffer("expAdd= ").append(expAdd);
					Debug.log();
					m.input().readByte();

					if (GameCanvas.currentScreen == GameCanvas.gameScreen && expAdd != 0
							&& CharacterManager.players[TrainingScreen.myIndex] != null)
						CharacterManager.players[TrainingScreen.myIndex].showExp(expAdd);
				}
					break;
				case 100: {
					byte index = m.input().readByte();
					new StringBuffer("Lucky ").append(index);
					Debug.log();
					CharacterManager.players[index].showLucky();
					TrainingScreen.shake();
					break;
				}
				case 101:
					return;
				case 102:
					return;
				// Loads the shop. A narrow screen gets one more fixed tab after the server's tabs,
				// and a wide screen gets a separate friend panel instead.
				case 103: {
					MessageBox.hide();
					Debug.log();
					boolean isTablet = GameCanvas.width > 2 * MenuScreen.rowWidth;

					byte time = m.input().readByte();

					int nType = m.input().readUnsignedByte();
					new StringBuffer("num TS= ").append(nType);
					Debug.log();
					Player.cardGrid = new Item[nType][];

					GameCanvas.panel.shopTabs = new String[nType + (isTablet ? 0 : 1)][2];
					if (!isTablet)
						GameCanvas.panel.shopTabs[nType] = new String[] { "H\u00e0nh", "Trang" };
					GameCanvas.panel.itemCounts = new int[nType];
					GameCanvas.panel.counts = new int[nType];
					GameCanvas.panel.itemIds = new int[nType];
					for (int i = 0; i < nType; i++) {
						GameCanvas.panel.itemIds[i] = m.input().readByte();
						String tName = m.input().readUTF();

						byte maxPage = m.input().readByte();
						GameCanvas.panel.itemCounts[i] = maxPage;
						new StringBuffer("max page= ").append(maxPage);
						Debug.log();

						GameCanvas.panel.counts[i] = 0;
						new StringBuffer("tName= ").append(tName);
						Debug.log();
						// A tab name split at "\n" into two parts fills both lines of the tab; a
						// single part leaves the second line empty.
						String[] tn = Debug.split(tName, "\n", 0);
						if (tn.length == 2)
							GameCanvas.panel.shopTabs[i] = tn;
						if (tn.length == 1) {
							GameCanvas.panel.shopTabs[i][0] = tn[0];
							GameCanvas.panel.shopTabs[i][1] = "";
						}

						int nGun = m.input().readUnsignedByte();
						new StringBuffer("so luong item= ").append(nGun);
						Debug.log();
						Player.cardGrid[i] = new Item[nGun];
						for (int j = 0; j < nGun; j++) {
							short gunID = m.input().readShort();
							new StringBuffer("shop template id= ").append(gunID);
							Debug.log();
							// A -1 id leaves the slot null and reads no prices, but the option
							// count is still read.
							if (gunID != -1) {
								Player.cardGrid[i][j] = new Item();
								Player.cardGrid[i][j].template = ItemTable.get(new StringBuffer(String.valueOf(gunID)).toString());
								Player.cardGrid[i][j].priceXu = m.input().readInt();
								Player.cardGrid[i][j].priceLuong = m.input().readInt();
								Player.cardGrid[i][j].xuText = Format.formatMoney((long) Player.cardGrid[i][j].priceXu);
								Player.cardGrid[i][j].luongText = Format.formatMoney((long) Player.cardGrid[i][j].priceLuong);
							}
							byte nOp = m.input().readByte();
							new StringBuffer("option size= ").append(nOp);
							Debug.log();
							if (nOp != 0) {
								Player.cardGrid[i][j].effects = new ItemOption[nOp];
								for (int k = 0; k < Player.cardGrid[i][j].effects.length; k++) {
									byte opi = m.input().readByte();
									int op = m.input().readUnsignedShort();
									if (opi != -1) {
										Player.cardGrid[i][j].effects[k] = new ItemOption(opi, op);
										Player.cardGrid[i][j].colorText = MenuScreen.getZero();
									}
								}
							}
						}
					}
					if (isTablet) {
						GameCanvas.tabletPanel = new MenuScreen();
						GameCanvas.tabletPanel.tabNames[7] = new String[][] { { "" } };
						GameCanvas.tabletPanel.showFriendInfo();
						GameCanvas.tabletPanel.show();
					}

					GameCanvas.panel.tabNames[0] = GameCanvas.panel.tabNames[1] = GameCanvas.panel.shopTabs;
					GameCanvas.panel.enterMode(time);
					GameCanvas.panel.show();
				}
					break;
				case 104:
					return;
				case 105: {
					int xu = m.input().readInt();
					int luong = m.input().readInt();
					new StringBuffer("xu= ").append(xu).append(" luong= ").append(luong);
					Debug.log();

					if (GameCanvas.currentScreen == GameCanvas.gameScreen)
						TrainingScreen.resume();

					MyMidlet.myPlayer.xu = xu;
					MyMidlet.myPlayer.luong = luong;

					MyMidlet.myPlayer.xuText = Format.formatMoney((long) xu);
					MyMidlet.myPlayer.luongText = Format.formatMoney((long) luong);
					Player.lastBullet = m.input().readByte();
					Player.lastStateId = m.input().readByte();
				}
					break;
				// The state and player bytes are passed to setVisible in reverse order.
				case 106: {
					byte pID = m.input().readByte();
					byte state = m.input().readByte();
					TrainingScreen.setVisible(state, pID);
				}
					break;
				case 107: {
					byte pID2 = m.input().readByte();
					byte pID = m.input().readByte();
					TrainingScreen.setOpponentVisible(pID, pID2);
				}
					break;
				case 108: {
					byte pID = m.input().readByte();
					TrainingScreen.markPlayer(pID);
				}
					break;
				// Time bombs: 0 adds a bomb, 1 sets it off and pans the camera to it, 2 sets its
				// progress, 3 removes it, and 4 sets its count.
				case 109: {
					Debug.log();
					byte action = m.input().readByte();
					byte bombId = m.input().readByte();
					if (action == 0) {
						int bx = m.input().readInt();
						int by = m.input().readInt();
						byte idP = m.input().readByte();
						new StringBuffer("bomb x= ").append(bx).append(" bomb y= ").append(by);
						Debug.log();
						TimeBomb b = new TimeBomb(bombId, bx, by, idP);
						TrainingScreen.addTimeBomb(b);
					}
					if (action == 1) {
						new StringBuffer("BOM EXPLORE id=").append(bombId);
						Debug.log();
						byte isGround = m.input().readByte();
						if (isGround == 0)
							TrainingScreen.detonateBomb((int) bombId);
						if (isGround == 1)
							GameCanvas.gameScreen.detonateBomb((int) bombId);

						// When no bomb has the id, the camera pans to (0, 0).
						int cx = 0, cy = 0;
						for (int i = 0; i < TrainingScreen.timeBombs.size(); i++) {
							TimeBomb b = (TimeBomb) TrainingScreen.timeBombs.elementAt(i);
							if (b.id == bombId) {
								cx = b.x;
								cy = b.y;
								break;
							}
						}
						TrainingScreen.camera.panTo(cx, cy);
						Client.refresh();
					}
					if (action == 2) {
						byte perCent = m.input().readByte();
						for (int i = 0; i < TrainingScreen.timeBombs.size(); i++) {
							TimeBomb b = (TimeBomb) TrainingScreen.timeBombs.elementAt(i);
							if (b.id == bombId) {
								b.progress = perCent;
								new StringBuffer("perCent= ").append(perCent);
								Debug.log();
								break;
							}
						}
					}
					if (action == 3) {
						for (int i = 0; i < TrainingScreen.timeBombs.size(); i++) {
							TimeBomb b = (TimeBomb) TrainingScreen.timeBombs.elementAt(i);
							if (b.id == bombId) {
								TrainingScreen.timeBombs.removeElementAt(i);
								break;
							}
						}
					}
					if (action == 4) {
						for (int i = 0; i < TrainingScreen.timeBombs.size(); i++) {
							TimeBomb b = (TimeBomb) TrainingScreen.timeBombs.elementAt(i);
							if (b.id == bombId) {
								b.count = m.input().readByte();
								break;
							}
						}
					}
				}
					break;
				case 110:
					return;
				case 113: {
					byte index = m.input().readByte();
					byte level = m.input().readByte();
					new StringBuffer("angry= ").append(level);
					Debug.log();
					if (CharacterManager.players[index] != null)
						CharacterManager.players[index].setMoodLevel(level);
				}
					break;
				case 115:
					return;
				// Option 0 opens the map screen view; option 1 loads nine slots, each with an item
				// and its options.
				case 119: {
					byte option = m.input().readByte();

					MessageBox.hide();

					if (GameCanvas.panel.isOpen)
						GameCanvas.panel.closeScreen();

					if (option == 0)
						GameCanvas.mapScreen.show3();
					if (option == 1) {
						Item[] item = new Item[9];
						for (int i = 0; i < 9; i++) {
							short id = m.input().readShort();
							byte quality = m.input().readByte();
							if (id != -1) {
								item[i] = new Item();
								item[i].template = ItemTable.get(new StringBuffer(String.valueOf(id)).toString());
								item[i].amount = quality;
							}
							byte nOp = m.input().readByte();
							if (nOp != 0) {
								item[i].effects = new ItemOption[nOp];
								for (int j = 0; j < item[i].effects.length; j++) {
									byte opi = m.input().readByte();
									int op = m.input().readUnsignedShort();
									if (opi != -1)
										item[i].effects[j] = new ItemOption(opi, op);
									if (opi == 16) {
										item[i].gemCount++;
										ItemTemplate itemData;
										if (op != 0
												&& (itemData = ItemTable.get(new StringBuffer(String.valueOf(op)).toString())) != null)
											item[i].gems.addElement(new StringBuffer(String.valueOf(itemData.iconId)).toString());
									}
									if (opi == 17)
										item[i].socket = op;
								}
							}
						}
						// Item 0 is swapped with the selected slot, so with slot 4 selected the
						// server's first item appears at slot 4.
						Item tem = item[0];
						item[0] = item[GameCanvas.mapScreen.selected];
						item[GameCanvas.mapScreen.selected] = tem;
						GameCanvas.mapScreen.setSlotItems(item);
					}
					break;
				}
				case 121: {
					m.input().readUTF();
					Client.motd = m.input().readUTF();
				}
					break;
				// Stores the login wait time in seconds and starts timing it from now.
				case 122: {
					GameCanvas.showWaiting(Strings.pleaseWait());
					short seconds = m.input().readShort();
					new StringBuffer("second login = ").append(seconds);
					Debug.log();
					Game.waitSeconds = seconds;
					Game.lastTime = Game.startTime = System.currentTimeMillis();
					GameCanvas.closeDialog();
					break;
				}
				case 123: {
					Debug.log();
					BonusEntry cEntry = new BonusEntry();
					cEntry.title = new StringBuffer(String.valueOf(m.input().readUTF())).append(" ")
							.append(Strings.newsSuffix()).toString();
					cEntry.text = m.input().readUTF();
					handler.onServerMessage(cEntry);
					break;
				}
				// Sets the player's target and turns it toward the target's X.
				case 124: {
					byte index = m.input().readByte();
					byte target = m.input().readByte();
					CharacterManager.players[index].setTarget((int) target);
					CharacterManager.players[index].faceTowards(CharacterManager.players[target].posX, CharacterManager.players[index].posX);
					if (GameCanvas.currentScreen == GameCanvas.gameScreen)
						Client.refresh();
					break;
				}
				case 125:
					m.input().readByte();
					break;
				case 126: {
					// Material icons are ignored while a return is pending.
					if (GameSettings.pendingReturn)
						return;
					short iMaterial = m.input().readShort();
					short lent = m.input().readShort();
					new StringBuffer("Get material Icon ").append(iMaterial).append(" lent= ").append(lent);
					Debug.log();
					byte[] temp = new byte[lent];
					m.input().read(temp, 0, lent);
					Image img = Image.createImage(temp, 0, lent);
					TrainingScreen.battle.cacheImage(iMaterial, img);
				}
					break;
				default:
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns null instead of throwing when the bytes cannot be decoded.
	 */
	private static Image createImage(byte[] src) {
		try {
			return Image.createImage(src, 0, src.length);
		} catch (Exception iae) {
			return null;
		}
	}

	/**
	 * Must be called before connecting, since the connection callbacks and many commands call the
	 * handler directly.
	 */
	public static void setHandler(MessageHandler handler) {
		PacketHandler.handler = handler;
	}

	/**
	 * Handles the buttons that onMessage creates: 1000 sends a message, 1001 closes the dialog,
	 * 1002 opens a room, 1003 joins a clan, 1004 sends a menu choice, 1006 sends a room password,
	 * and 1005 and 1007 just close.
	 */
	public final void handleAction(int id, Object arg) {
		if (id == 1000) {
			Request request = (Request) arg;
			Platform.sendSms(request.content, new StringBuffer("sms://").append(request.number).toString(),
					new Button("", MyMidlet.listener, 1000, null), new Button("", MyMidlet.listener, 1001, null));
		}
		if (id == 1001) {
			GameCanvas.closeDialog();
		}
		if (id == 1002) {
			TradeRequest tReq = (TradeRequest) arg;
			GameSettings.roomId = tReq.menuId;
			MenuScreen.logEntry(tReq.tabIndex, tReq.menuName);
			Network.getInstance().sendTargetInfo(tReq.menuId, tReq.tabIndex, "");
		}
		if (id == 1003) {
			// The clan id was stored as a decimal string by command -25, so it is parsed back
			// here.
			int clanId = Integer.parseInt((String) arg);
			Network packet = Network.getInstance();
			Debug.log();
			Packet m = new Packet((byte) -25);
			try {
				// Writes 1 and the clan id under command -25; write errors are ignored and the
				// packet is sent anyway.
				m.writer().writeByte(1);
				m.writer().writeInt(clanId);
			} catch (IOException e) {
			}
			packet.connection.send(m);
			m.cleanup();
		}
		if (id == 1004) {
			Item item = (Item) arg;
			// The chosen row's index is cast to a byte, so rows past 127 wrap around.
			byte action = (byte) item.index;
			Network packet = Network.getInstance();
			Debug.log();
			Packet m = new Packet((byte) -47);
			try {
				m.writer().writeByte(action);
			} catch (IOException e) {
			}
			packet.connection.send(m);
			MessageBox.prepare();
			m.cleanup();
			InfoPanel.owner = null;
		}
		if (id == 1005) {
			InfoPanel.owner = null;
		}
		if (id == 1006) {
			Network packet = Network.getInstance();
			// The typed password is trimmed before it is sent with sub-code 3 under command -28.
			String pass = GameCanvas.inputDialog.textField.getText().trim();
			Packet m = new Packet((byte) -28);
			try {
				m.writer().writeByte(3);
				m.writer().writeUTF(pass);
			} catch (IOException e) {
			}
			packet.connection.send(m);
			MessageBox.prepare();
			m.cleanup();
			GameCanvas.closeDialog();
			GameCanvas.showMessage(Strings.pleaseWait());
		}
		if (id == 1007) {
			MessageBox.hide();
			GameCanvas.closeDialog();
		}
	}

	/**
	 * Clears all four static fields; cinitclone and setHandler must run again before this class is
	 * used.
	 */
	public static void clears() {
		handler = null;
		instance = null;
		mapLoaded = false;
		lock = null;
	}
}
