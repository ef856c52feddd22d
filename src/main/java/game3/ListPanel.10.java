/*
 * Builds the state of a tabbed list panel: the mode code, the current tab, the row count, scroll
 * offsets and the selection. It also builds item descriptions that compare stats with equipped
 * gear. Each open method sets a numeric mode, resets the tab through setTab, computes itemCount
 * from shared Actor, Maps or list data, and then calls layoutScroll to redo the scroll bounds. In
 * several views rows 0 and 1 are header rows, so list entries start at row 2. The stat helpers
 * write deltas against the equipped item of the same type into the candidate's stats.
 * buildSkillDescription then turns those deltas into marked-up lines for layoutLines.
 */
package game3;

import game3.coreLG.Game;
import game3.coreLG.MyMidlet;

import javax.microedition.lcdui.Image;

// Menu openers, list and tab setup, stat comparison helpers and the item description builder.
public final class ListPanel implements Screen {
	public boolean active;
	public int marginX;
	public int areaHeight;
	public int panelWidth;
	public int panelY;
	private int rowHeight;
	public int scrollOffset;
	public int scrollOffset2;
	private int maxScroll;
	private int[] savedScroll; // saved scroll for each tab
	private int contentWidth;
	public int mode;
	public int tabIndex;
	public String[][] labels;
	public int[] counts;
	public int[] counts2;
	private String[][] rowTexts;
	public String[][] labels2;
	public String[][][] detailText;
	public int itemCount;
	private Item selectedItem;
	private Slot selectedBuddy;
	public Slot[] buddies;
	public Slot[] slots;
	public MenuList primaryList;
	public MenuList secondaryList;
	public Item[] items;
	public Item[] equippedItems;
	public static Image img;
	public static Image arrowUp;
	public static Image arrowDown;
	public byte menuType;
	public byte requestId;
	public static int barWidth;
	public int columnCount;
	private int viewHeight;
	public PopupDialog popup;
	private int selectedIndex;
	private int hoverRow;
	private boolean closeRequested;
	public boolean hasExtra;
	public boolean hasMore;
	public boolean isBusy;
	private boolean dragging;
	private String[][] gridText;
	private String title2;
	public String title;
	public static String[] tabNames;
	private boolean needsRefresh;
	private String[] itemNames;
	private Actor itemPanel;
	private int panelBottom;
	private int[] columnX2;
	private int[] columnY;
	public boolean active3;
	public boolean active2;
	private MenuList actionLabel;
	private byte detailMode;
	public Wishlist wishlist;
	private boolean buyConfirmed;
	private boolean hasWeeklyReward;
	private boolean busy;
	private boolean hasYearlyReward;
	private static String[] buttonLabels;
	public MenuList itemsA;
	private MenuList friendList;
	public MenuList helperList;
	private MenuList dataList;
	public short[] itemPrices;
	public static int[] gemValues;
	public static int[] levelCaps2;
	public MenuList chatList;
	public MenuList noticeList;
	public boolean modeA;

	/**
	 * A null primaryList leaves zero rows and returns early, so the title, scroll and selection
	 * keep their old values. Otherwise the scroll goes back to the top, and the selection becomes
	 * -1 (no row) when Game.hasServer is set, else row 0.
	 */
	public final void refreshItems() {
		if (primaryList == null) {
			itemCount = 0;
			return;
		}
		itemCount = primaryList.size();

		// When no buddy is selected the title uses the local player's equip label, so equip must
		// then be non-null.
		title2 = (Strings.getTitle() + " " + (selectedBuddy != null
				? selectedBuddy.label
				: Actor.localPlayer.equip.label));
		scrollOffset = 0;
		scrollOffset2 = 0;
		selectedIndex = Game.hasServer ? -1 : 0;
		layoutScroll();
	}

	private void resetState() {
		dragging = false;
		Game.resetMessages();
		Game.resetLists();
		Game.resetMenus();
	}

	/**
	 * Buying wins over selling. A positive buyCount sends operation 0, otherwise a positive
	 * sellCount sends operation 1. With neither, nothing is sent but the screen is still
	 * refreshed. The slot is cast to byte, so 200 would be sent as -56.
	 */
	private static void sendTargetAction(Item item, int slot) {
		if (item.buyCount > 0) {
			NetSender.getInstance().sendBuyItem((byte) 0, item.itemData.id,
					(byte) slot);
		} else if (item.sellCount > 0) {
			NetSender.getInstance().sendBuyItem((byte) 1, item.itemData.id,
					(byte) slot);
		}
		Game.refreshScreen();
	}

	/**
	 * The detail mode is stored before the panel switches to mode 0 and rebuilds tab 0.
	 */
	public final void setMenuMode(byte value) {
		this.detailMode = value;
		this.mode = 0;

		this.setTab(0);
		this.setupTab();
	}

	public final void openTopMenu() {
		this.mode = 18;

		this.setTab(0);
		this.setupTabList();
	}

	private void setupTabList() {
		// Rows are 24 units high, and updateMenuLayout uses this value for its scroll limit. The
		// row count is the number of players in the team indexed by the current tab.
		rowHeight = 24;
		itemCount = Actor.playersByTeam[tabIndex].length;
		new StringBuffer(">>>> n top ").append(tabIndex).append(" = ")
				.append(itemCount);
		Format.printState();

		this.layoutScroll();
	}

	public final void openListMenu() {
		mode = 2;
		setTab(0);
		setupTabA();
	}

	public final void openRosterMenu() {
		mode = 5;
		setTab(0);
		refreshMenuRows();
	}

	/**
	 * Tab 0 shows four rows. Any other tab shows seven fixed rows plus one per unitListA entry, so
	 * 5 units give 12 rows. The loops after the layout clear every unitListE slot and the arrow
	 * flag of each non-null unit.
	 */
	public final void openItemMenu() {
		this.mode = 20;
		this.setTab(0);
		if (this.tabIndex == 0) {
			this.itemCount = 4;
		} else {
			Item[] equippedUnits = Actor.unitListC;
			this.itemCount = 7 + Actor.unitListA.length;
		}
		this.layoutScroll();
		for (int i = 0; i < Actor.unitListE.length; i++)
			Actor.unitListE[i] = null;
		for (int i = 0; i < Actor.unitListA.length; i++)
			if (Actor.unitListA[i] != null)
				Actor.unitListA[i].arrowImage = false;
	}

	public final void buildOptionMenu() {
		// All four flags are cleared on every call, so a flag from an earlier actor state cannot
		// carry over when the world is not ready.
		buyConfirmed = false;
		hasWeeklyReward = false;
		busy = false;
		hasYearlyReward = false;
		World world = TrainingScreen.vehicleManager;
		if (world.isReady()) {
			// Only one flag can be set because the actor has one type: type 4 when alerted, 7 when
			// died, 8 when charging, 3 when waiting.
			if (world.getActor().actorType == 4 && world.getActor().alerted)
				buyConfirmed = true;

			if (world.getActor().actorType == 7) {
				if (world.getActor().died)
					hasWeeklyReward = true;
			} else if (world.getActor().actorType == 8) {
				if (world.getActor().charging)
					busy = true;
			} else if (world.getActor().actorType == 3
					&& world.getActor().waiting) {
				hasYearlyReward = true;
			}
		}
		// A set flag adds one action label in front of the four shared entries (icon toggle, drag
		// mode toggle, chat toggle, exit). The toggle texts show the state at build time, so they
		// go stale unless the menu is rebuilt after a toggle.
		if (buyConfirmed)
			buttonLabels = (new String[] { "Giả dạng",
					(TrainingScreen.showAim ? "Tắt" : "Bật") + " icon",
					"Chế độ " + (!Actor.paused ? "kéo thả" : "bình thường"),
					(!TrainingScreen.chatHidden ? "Bật" : "Tắt") + " tán gẫu",
					"Thoát" });
		else if (hasWeeklyReward)
			buttonLabels = (new String[] { "Chọn mục tiêu",
					(TrainingScreen.showAim ? "Tắt" : "Bật") + " icon",
					"Chế độ " + (!Actor.paused ? "kéo thả" : "bình thường"),
					(!TrainingScreen.chatHidden ? "Bật" : "Tắt") + " tán gẫu",
					"Thoát" });
		else if (busy)
			buttonLabels = (new String[] { "Nhân bản",
					(TrainingScreen.showAim ? "Tắt" : "Bật") + " icon",
					"Chế độ " + (!Actor.paused ? "kéo thả" : "bình thường"),
					(!TrainingScreen.chatHidden ? "Bật" : "Tắt") + " tán gẫu",
					"Thoát" });
		else if (hasYearlyReward)
			buttonLabels = (new String[] { "Sấm sét",
					(TrainingScreen.showAim ? "Tắt" : "Bật") + " icon",
					"Chế độ " + (!Actor.paused ? "kéo thả" : "bình thường"),
					(!TrainingScreen.chatHidden ? "Bật" : "Tắt") + " tán gẫu",
					"Thoát" });
		else
			buttonLabels = (new String[] {
					(TrainingScreen.showAim ? "Tắt" : "Bật") + " icon",
					"Chế độ " + (!Actor.paused ? "kéo thả" : "bình thường"),
					(!TrainingScreen.chatHidden ? "Bật" : "Tắt") + " tán gẫu",
					"Thoát" });

		mode = 16;
		setTab(0);
		// Tab 0 lists unitListF. Other tabs list the buttons: five entries when a flag is set,
		// otherwise four.
		if (tabIndex == 0) {
			itemCount = Actor.unitListF.length;
		} else {
			itemCount = buttonLabels.length;
		}
		layoutScroll();
	}

	public final void openMainMenu() {
		// The main menu always has nine labels, and only the icon and chat entries depend on the
		// current toggles.
		buttonLabels = (new String[] { "Tin nhắn", "Thông tin",
				(TrainingScreen.showAim ? "Tắt" : "Bật") + " icon",
				"Đổi khu vực",
				"Chọn chiến trường", "Chọn tiền cược", "Chức năng",
				(!TrainingScreen.chatHidden ? "Bật" : "Tắt") + " tán gẫu",
				"Thoát" });
		mode = 23;
		this.setTab(0);
		// Tab 0 counts seven fixed rows plus the unitListA units, tab 1 counts unitListF, and any
		// later tab counts the nine buttons.
		if (this.tabIndex == 0) {
			this.itemCount = 7 + Actor.unitListA.length;
		} else if (this.tabIndex == 1) {
			this.itemCount = Actor.unitListF.length;
		} else {
			this.itemCount = buttonLabels.length;
		}
		this.layoutScroll();
	}

	public final void openHelpMenu() {

		this.mode = 6;
		this.setTab(0);
		this.buildChatList();
	}

	public final void openSettingsMenu() {
		this.mode = 4;
		// Unlike the other openers, the settings menu starts on tab 1.
		this.setTab(1);
		this.setupItemsA();
	}

	/**
	 * Works like openItemMenu's first tab: always four rows in mode 19, and it clears unitListE
	 * and the unit arrow flags in the same way.
	 */
	public final void clearSelectionMenu() {
		this.mode = 19;
		this.setTab(0);
		this.itemCount = 4;
		this.layoutScroll();
		for (int i = 0; i < Actor.unitListE.length; i++) {
			Actor.unitListE[i] = null;
		}
		for (int i = 0; i < Actor.unitListA.length; i++) {
			if (Actor.unitListA[i] != null)
				Actor.unitListA[i].arrowImage = false;
		}
	}

	public final void openBossMenu() {
		this.mode = 17;
		this.setTab(0);
		int num = 0;
		// Maps whose name starts with "Boss" are counted. Game mode 4 lists only those, and other
		// modes list the rest: 10 maps with 3 boss maps give 3 rows in mode 4 and 7 otherwise.
		for (int i = 0; i < Maps.list.size(); i++) {
			MapData data = (MapData) Maps.list.elementAt(i);
			if (data.name.startsWith("Boss")) {
				num++;
			}
		}
		if (Settings.gameMode != 4) {
			this.itemCount = Maps.list.size() - num;
		} else {
			this.itemCount = num;
		}
		this.layoutScroll();
	}

	public final void openQuestMenu() {
		this.mode = 26;
		this.setTab(0);
		this.itemCount = Maps.list.size();
		this.layoutScroll();
	}

	public final void openTabMenu() {
		this.mode = 27;
		this.setTab(0);
		this.itemCount = tabNames.length;
		this.layoutScroll();
	}

	public final void openQueueMenu() {
		this.mode = 8;
		this.setTab(0);
		this.itemCount = helperList.size();
		this.layoutScroll();
	}

	/**
	 * The list must be non-null, because its size is read at once and becomes the row count.
	 */
	public final void setFriendList(MenuList friendList) {
		this.friendList = friendList;
		new StringBuffer("set friend size= ").append(friendList.size());
		Format.printState();
		this.mode = 9;
		this.setTab(0);
		this.itemCount = friendList.size();
		this.layoutScroll();
	}

	/**
	 * Shows a single row. When an actor is given, an action list is built with one chat entry that
	 * carries command 1073 and is bound to that actor, and the actor's level label is laid out.
	 * The selection is set to row 0 either way.
	 */
	public final void openPlayerInfo(Actor src) {
		this.itemPanel = src;
		this.mode = 28;
		this.setTab(0);
		this.itemCount = 1;
		this.active3 = true;
		if (this.itemPanel != null) {
			this.actionLabel = new MenuList("cmd do fire player info");

			this.actionLabel.addElement(new MenuItem("Chat", this, 1073,
					this.itemPanel));
			this.layoutLines(
					"|1|" + this.itemPanel.levelLabel,
					null);
		}
		this.selectedIndex = 0;
	}

	public static void clearCache() {
	}

	public final void resetToStart() {
		this.mode = 21;
		NetSender.getInstance().sendMessage();

		// The clan quit and the clan shop page 0 request are sent only when the player has an
		// equip whose id is not -1.
		if (Actor.localPlayer.equip != null
				&& Actor.localPlayer.equip.id != -1) {
			NetSender.getInstance().sendClanQuit();
			NetSender.getInstance().sendClanShopPage((byte) 0);
		}

		this.setTab(0);
		// tabIndex is forced to 0 directly after setTab, before the player menu and the shared
		// ScreenState are reset.
		this.tabIndex = 0;
		this.resetPlayerMenu();
		ScreenState.reset();
	}

	/**
	 * Rows 0 and 1 are headers, so row n maps to buddies[n - 2]. With 3 buddies rows 2 to 4 are
	 * valid and row 5 gives null. buddies must be non-null once the selection reaches row 2.
	 */
	private Slot getSelectedSlot() {
		if (selectedIndex < 2)
			return null;

		if (selectedIndex > 2 + buddies.length - 1)
			return null;

		return buddies[selectedIndex - 2];
	}

	/**
	 * Uses the same two-row header offset as getSelectedSlot. primaryList is used when it is
	 * loaded, otherwise secondaryList, which must then be non-null.
	 */
	private MenuItem2 getSelectedEntry() {
		if (selectedIndex < 2)
			return null;

		if (primaryList != null) {
			if (selectedIndex > 2 + primaryList.size() - 1)
				return null;

			return (MenuItem2) primaryList.elementAt(selectedIndex - 2);
		}
		if (selectedIndex > 2 + secondaryList.size() - 1)
			return null;

		return (MenuItem2) secondaryList.elementAt(selectedIndex - 2);
	}

	private void showEntryDetails(MenuItem2 item) {
		String content = "|0|1|" + item.caption;
		String star = "\n|1|1|";

		// Only kind 2 changes the second-line prefix to "|0|1|". Every other kind keeps "|1|1|".
		if (item.kind == 0)
			star = "\n|1|1|";

		if (item.kind == 1)
			star = "\n|1|1|";

		if (item.kind == 2)
			star = "\n|0|1|";

		// The text holds the caption, the kind label, the hint, a separator line "--" and the icon
		// name, one per marked-up line.
		content += star + MenuItem2.getLabel(item.kind) + "\n|3|1|"
				+ item.hint + "\n--" + "\n|3|"
				+ Strings.getIconLabel()
				+ ": "
				+ item.iconName;
		this.layoutLines(content, null);
		int[] arrayForDisplay = { item.itemWidth, item.itemHeight,
				item.itemSpacing };
		// The layout above is given no item, and the selected item is cleared to match.
		selectedItem = null;
	}

	private void showMessageDetails(Message msgData) {
		String content = "|0|" + msgData.title + "\n|1|"
				+ MenuItem2.getLabel(msgData.channel);
		// Only the first secondaryList entry whose menuIndex equals the message code adds its
		// cost, because the loop breaks there. secondaryList must be non-null.
		for (int i = 0; i < secondaryList.size(); i++) {
			MenuItem2 item = (MenuItem2) secondaryList.elementAt(i);
			if (msgData.code == item.menuIndex) {
				content += "\n|3|" + Strings.getChannelLabel()
						+ ": " + item.cost;
				int[] arrayForDisplay = { item.itemWidth, item.itemHeight,
						item.itemSpacing };
				break;
			}
		}

		content += "\n--";
		// After the separator, each body line of the message is added on its own line, in order.
		for (int i = 0; i < msgData.bodyLines.length; i++) {
			content += "\n" + msgData.bodyLines[i];
		}
		this.layoutLines(content, null);
	}

	// Shows the game's popup dialog
	private void showYesNoDialog() {
		// Both buttons send their commands, 2004 and 2005, back to this screen.
		Game.dialog.show(Strings.getOkLabel(), new MenuItem(
				Strings.getCancelLabel(), this, 2004, null),
				new MenuItem(Strings.getCloseLabel(), this,
						2005, null), 0);
		Game.dialog.content.visible = true;
		Game.dialog.showContent();
		// The content is refreshed again only when a server is present and more than one player is
		// counted.
		if (Game.hasServer && Graphics.playerCount > 1)
			Game.dialog.content.refresh();
	}

	/**
	 * Null slots leave zero rows and skip layoutScroll, so the earlier scroll bounds remain.
	 */
	private void updateRowCount() {
		closeRequested = false;
		itemCount = 0;
		if (this.slots != null) {
			itemCount = this.slots.length;
			this.layoutScroll();
		}
	}

	public final void resetPlayerMenu() {
		TrainingScreen.notifyPending = false;
		rowHeight = 24;
		Format.printState();
		itemCount = 2;
		// This picks the view that updateMenuLayout shows: hasMore (messages) when the player has
		// equip, hasExtra (buddies) when not. isBusy is cleared in both cases.
		if (Actor.localPlayer.equip != null) {
			hasMore = true;
			this.isBusy = false;
			this.hasExtra = false;
		} else {
			hasMore = false;
			this.isBusy = false;
			hasExtra = true;
		}
		if (Actor.localPlayer.equip != null)
			itemCount = Message.messages.size() + 2;
		updateMenuLayout();
		// -1 for both hover and selection means no row is marked after the rebuild.
		hoverRow = -1;
		if (Actor.localPlayer.equip == null) {
			// Without equip a clan search with an empty query is sent, and the title shows the
			// none label.
			title = Strings.getNoneTitle();
			NetSender.getInstance().sendSearchClan("");
		}
		this.selectedIndex = -1;
	}

	public final void updateMenuLayout() {
		Format.printState();
		// The flags are checked in the order hasExtra, isBusy, hasMore. Each count adds the two
		// header rows. If no flag is set, itemCount and the titles keep their previous values.
		if (hasExtra)
		{
			itemCount = buddies == null ? 2 : buddies.length + 2;
			title2 = Strings.getExtraTitle();
		} else if (this.isBusy) {
			title = "";
			itemCount = secondaryList == null ? 2 : secondaryList.size() + 2;
			title2 = Strings.getTitle();
		} else if (hasMore) {
			itemCount = Message.messages.size() + 2;
			title2 = Strings.getFriendTitle();
			title = "";
		}

		// Without equip the grid gets A and B. When not busy it gets C and D if secondaryList has
		// more than one entry, else only D. In the busy branches below, secondaryList must be
		// loaded because its size is read without a null check.
		if (Actor.localPlayer.equip == null) {
			gridText = new String[][] { Strings.getGridA(),
					Strings.getGridB() };
		} else if (!this.isBusy) {
			// secondaryList may not be loaded yet; a null list is treated like a list with at most
			// one entry.
			if (secondaryList != null && secondaryList.size() > 1) {
				gridText = new String[][] {
						Strings.getGridC(),
						Strings.getGridD() };
			} else {
				gridText = new String[][] {
						Strings.getGridD() };
			}
		} else if (Actor.localPlayer.spriteFrame > 0) {
			gridText = new String[][] { Strings.getGridE(),
					Strings.getGridF() };
		} else if (secondaryList.size() > 1) {
			gridText = new String[][] { Strings.getGridE(),
					Strings.getGridF(), Strings.getGridG(),
					Strings.getGridH() };
		} else {
			gridText = new String[][] { Strings.getGridE(),
					Strings.getGridG(), Strings.getGridH() };
		}

		// For example 10 rows of 24 with a view height of 200 give a maxScroll of 40. Content
		// shorter than the view clamps it to 0.
		this.maxScroll = itemCount * rowHeight - viewHeight;

		if (maxScroll < 0)
			maxScroll = 0;

		// The saved offset for the current tab replaces the current scroll, and the two checks
		// below then clamp it into the range 0 to maxScroll.
		if (savedScroll != null && tabIndex <= savedScroll.length - 1) {
			// restore saved scroll for this tab
			scrollOffset2 = scrollOffset = savedScroll[tabIndex];
		}

		if (scrollOffset2 < 0) {
			scrollOffset = 0;
			scrollOffset2 = 0;
		}
		if (scrollOffset2 > maxScroll) {
			scrollOffset2 = scrollOffset = maxScroll;
		}
	}

	/**
	 * Uses the same grid choice as the busy branch of updateMenuLayout, but for primaryList, where
	 * a null list counts as empty. The scroll is reset to the top instead of restored.
	 */
	public final void resetListMenu() {
		Format.printState();
		title = "";
		itemCount = primaryList == null ? 2 : primaryList.size() + 2;
		title2 = Strings.getTitle();

		if (Actor.localPlayer.equip == null) {
			gridText = new String[][] { Strings.getGridI() };
		} else if (Actor.localPlayer.spriteFrame > 0) {
			gridText = new String[][] { Strings.getGridE(),
					Strings.getGridF() };
		} else if (primaryList != null && primaryList.size() > 1) {
			gridText = new String[][] { Strings.getGridE(),
					Strings.getGridF(), Strings.getGridG(),
					Strings.getGridH() };
		} else {
			gridText = new String[][] { Strings.getGridE(),
					Strings.getGridG(), Strings.getGridH() };
		}

		scrollOffset = 0;
		scrollOffset2 = 0;
		selectedIndex = Game.hasServer ? -1 : 0;
		layoutScroll();
	}

	public static void clearAll() {
	}

	public final void openStatMenu() {
		loadItemIcons();

		this.panelBottom = MyMidlet.instance.skinId;
		// Copies the first six itemPrices into columnX2, so itemPrices must have at least six
		// entries.
		columnX2 = new int[6];
		for (int i = 0; i < 6; ++i)
			columnX2[i] = itemPrices[i];

		// changedTab records whether this call comes from another mode. An active panel redoes its
		// layout only on that switch, so repeated calls keep the scroll.
		boolean changedTab = false;
		if (mode != 7)
			changedTab = true;
		mode = 7;
		itemCount = itemNames.length;
		// An inactive panel is reset to tab 0 and has all columnY values zeroed before it returns.
		if (!active) {
			this.setTab(0);
			this.layoutScroll();
			for (int i = 0; i < columnY.length; i++)
				this.columnY[i] = 0;
			return;
		}
		if (changedTab)
			this.layoutScroll();
	}

	/**
	 * The given list must be non-null, because it becomes dataList and its size becomes the row
	 * count.
	 */
	public final void drawText(MenuList items) {
		mode = 15;
		this.setTab(0);
		dataList = items;
		this.itemCount = this.dataList.size();
		this.layoutScroll();
	}

	// Compares the candidate's stats with the equipped item of the same type and
	// stores the differences in the candidate's stats.
	private boolean canUse(Item candidate) {
		// Only the first equipped unit of the candidate's type where both stats arrays are present
		// is used, and true is returned after it. If none matches, false is returned and the
		// candidate's stats are left unchanged.
		for (int i = 0; i < Actor.unitListC.length; i++) {
			if (Actor.unitListC[i] != null
					&& Actor.unitListC[i].itemData.type == candidate.itemData.type
					&& candidate.stats != null
					&& Actor.unitListC[i].stats != null) {
				Stat[] includedStats = candidate.stats;
				Stat[] equippedStats = Actor.unitListC[i].stats;
				// For each candidate stat, the delta is its value minus the equipped value of the
				// same kind id, so 30 against 25 gives +5. When the last equipped stat is checked
				// without a match, the delta becomes the whole value, so 12 gives +12.
				for (int j = 0; j < includedStats.length; j++) {
					for (int l = 0; l < equippedStats.length; l++) {
						if (includedStats[j] != null && equippedStats[l] != null
								&& includedStats[j].kind != null
								&& equippedStats[l].kind != null) {
							if (includedStats[j].kind.id == equippedStats[l].kind.id) {
								includedStats[j].delta = includedStats[j].value
										- equippedStats[l].value;
								break;
							}

							if (l == equippedStats.length - 1)
								includedStats[j].delta = includedStats[j].value;
						}
					}
				}

				// The work is done on a copy, so each array grown for a loss is built apart from
				// the candidate's array.
				Stat[] improvedStats = copyStats(includedStats);

				// Stats that only the equipped item has are appended as losses.
				for (int k = 0; k < equippedStats.length; k++) {
					for (int m = 0; m < includedStats.length; m++) {
						if (includedStats[m] != null
								&& equippedStats[k] != null
								&& includedStats[m].kind != null
								&& equippedStats[k].kind != null) {
							if (equippedStats[k].kind.id == includedStats[m].kind.id) {
								break;
							}

							// An equipped-only stat is appended with a delta of minus its value
							// and marked isNew. An equipped 8 missing from the candidate shows as
							// -8. Each append copies every earlier entry into a new array one
							// longer.
							if (m == includedStats.length - 1) {
								Stat dif = new Stat();
								dif.kind = equippedStats[k].kind;
								dif.value = equippedStats[k].value;
								dif.delta = -1 * equippedStats[k].value;
								dif.isNew = true;
								Stat[] grown = new Stat[improvedStats.length + 1];
								for (int n = 0; n < improvedStats.length; n++) {
									grown[n] = new Stat();
									grown[n].kind = improvedStats[n].kind;
									grown[n].value = improvedStats[n].value;
									grown[n].delta = improvedStats[n].delta;
									grown[n].isNew = improvedStats[n].isNew;
								}
								grown[grown.length - 1] = dif;
								improvedStats = grown;
							}
						}
					}
				}
				candidate.stats = copyStats(improvedStats);
				return true;
			}
		}
		return false;
	}

	/**
	 * Kinds are compared by reference. The first match is dropped and later entries shift down, so
	 * removing b from [a,b,c] gives [a,c]. If no kind matches, the same array is returned. The
	 * array must not be empty, because the new array would then have length -1.
	 */
	private static Stat[] removeStat(Stat[] stats, Stat target) {
		int index = 0;
		for (int i = 0; i < stats.length; i++) {
			if (stats[i].kind == target.kind) {
				index = i;
				break;
			}
			if (i == stats.length - 1)
				return stats;
		}

		Stat[] newStats = new Stat[stats.length - 1];
		for (int i = 0; i < newStats.length; i++) {
			if (i < index) {
				newStats[i] = stats[i];
				continue;
			}
			newStats[i] = stats[i + 1];
		}
		return newStats;
	}

	/**
	 * A new Stat is made for each entry with the four fields copied, so changing a copy leaves the
	 * source entries untouched. Every source entry must be non-null.
	 */
	private static Stat[] copyStats(Stat[] source) {
		Stat[] copy = new Stat[source.length];
		for (int i = 0; i < source.length; i++) {
			copy[i] = new Stat();
			copy[i].kind = source[i].kind;
			copy[i].value = source[i].value;
			copy[i].delta = source[i].delta;
			copy[i].isNew = source[i].isNew;
		}
		return copy;
	}

	private void buildSkillDescription(Item skill) {
		String text = "";
		Stat[] improvedStats;
		if (skill.stats != null) {
			improvedStats = copyStats(skill.stats);
			// isNew loss entries from an earlier comparison are removed first, except kind ids 15
			// to 17, so a repeated call does not append the same losses twice.
			for (int i = 0; i < skill.stats.length; i++) {
				if (skill.stats[i].kind.id != 15
						&& skill.stats[i].kind.id != 16
						&& skill.stats[i].kind.id != 17
						&& skill.stats[i].isNew) {
					improvedStats = removeStat(improvedStats, skill.stats[i]);
				}
			}
			skill.stats = copyStats(improvedStats);
			boolean valid = canUse(skill);
			// Kind ids 15, 16 and 17 are never printed. Without a comparison, each line is the
			// plain description with the "|0|0|" prefix.
			for (int i = 0; i < skill.stats.length; ++i) {
				if (skill.stats[i].kind.id == 15)
					continue;
				if (skill.stats[i].kind.id == 16)
					continue;
				if (skill.stats[i].kind.id == 17)
					continue;
				if (!valid) {
					String localString;
					if (!(localString = skill.stats[i].describe()).equals("")) {
						if (i != 0)
							text += "\n";
						text += "|0|0|" + localString;
					}
				} else {
					String line;
					// New stats use describeNew, and other non-zero deltas get a signed suffix
					// such as " (+5)" or " (-3)". The prefix follows the sign: "|1|0|" for a gain,
					// "|7|0|" for a loss, "|0|0|" for no change.
					if (skill.stats[i].isNew)
						line = skill.stats[i].describeNew();
					else if (skill.stats[i].delta != 0)
						line = skill.stats[i].describe()
								+ " (" + (skill.stats[i].delta > 0 ? "+" : "")
								+ skill.stats[i].delta + ")";
					else
						line = skill.stats[i].describe();
					if (!line.equals("")) {
						if (i != 0)
							text += "\n";
						if (skill.stats[i].delta > 0)
							text += "|1|0|" + line;
						else if (skill.stats[i].delta < 0)
							text += "|7|0|" + line;
						else
							text += "|0|0|" + line;
					}
				}
			}
		}

		// The required level, the separator and the item name are added even when the skill has no
		// stats, and the skill itself is passed to the layout.
		text += "\n|0|0|Cấp độ yêu cầu: "
				+ skill.itemData.requiredLevel;
		text += "\n--";
		text += "\n|3|" + skill.itemData.name;
		this.layoutLines(text, skill);
	}
}
