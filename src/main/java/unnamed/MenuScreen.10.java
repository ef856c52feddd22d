/*
 * Builds the list pages of a tabbed menu panel and the detail text shown for a selected entry.
 * Each open method sets a numeric mode, lays out a tab through layoutTab, sets itemCount from a
 * shared table, list or fixed number, and then recomputes scrolling through updateScrollBounds or
 * updateScroll. In the entry and slot lists the first two rows map to no element, so row r reads
 * element r - 2. Detail text is built as lines prefixed with "|n|n|" codes and passed to
 * setMessageText. Before an item's stats are shown, they are compared against the equipped item of
 * the same kind, so gains and losses can be coloured.
 */
package unnamed;

import unnamed.Display;
import coreLG.MyMidlet;

import javax.microedition.lcdui.Image;

public final class MenuScreen implements Drawable {

	public boolean active;
	public int marginX;
	public int x;
	public int y;
	public int scrollOffset;
	private int rowHeight;
	public int scrollOffset2;
	public int scrollOffset3;
	private int maxScroll;
	/**
	 * Saved scroll offsets indexed by tab number; updateScroll restores the current tab's entry
	 * when that index exists.
	 */
	private int[] tabScroll;
	private int scrollX;
	public int mode;
	public int currentTab;
	public String[][] tabLabels;
	public int[] rowIds;
	public int[] rowValues;
	private String[][] buyLabels;
	public String[][] menuLabels2;
	public String[][][] helpTexts;
	public int itemCount;
	private Item currentSkillItem;
	private ChatMessage focusItem;
	public ChatMessage[] equipSlots;
	public ChatMessage[] archivedMessages;
	public ItemList leftList;
	public ItemList rightList;
	public Item[] startItems;
	public Item[] extraItems;
	public static Image badgeImage;
	public static Image altBadgeImage;
	public static Image barImage;
	public byte viewState;
	public byte subState;
	public static int panelWidth;
	public int panelWidth2;
	private int panelHeight;
	public DetailView detail;
	/**
	 * Highlighted row. It is -1 in touch mode, so nothing is highlighted until a tap, and 0
	 * otherwise.
	 */
	private int selectedRow;
	private int actionIndex;
	private boolean dirty;
	public boolean hasGuild;
	public boolean canJoin;
	public boolean inGuild;
	private boolean dragging;
	private String[][] buttonLabels;
	private String title3;
	public String title;
	public static String[] bossNames;
	private boolean dirty2;
	private String[] itemLabels;
	private Fighter targetFighter;
	private int potentialPoints;
	private int[] cellCounts;
	private int[] itemBonuses;
	public boolean awaitingRelease;
	public boolean needsRedraw;
	private ItemList actionMenu;
	private byte modeCode;
	public ColorTable popup;
	private boolean canDuplicate;
	private boolean canTarget;
	private boolean canClone;
	private boolean canFight;
	/**
	 * Labels for the current action list. They are rebuilt on each open because their text depends
	 * on the icon, drag and chat toggles at that moment.
	 */
	private static String[] actionNames;
	public ItemList descriptionText;
	private ItemList friendList;
	public ItemList dataList;
	private ItemList countText;
	public short[] itemPrices;
	public static int[] itemIds2;
	public static int[] frameColors;
	public ItemList chatMenu;
	public ItemList extraList;
	public boolean canConfirm;

	/**
	 * A null leftList only zeroes itemCount and leaves title and scroll as they were. When
	 * focusItem is null, the title falls back to Fighter.self.owner, which must then be non-null.
	 */
	public final void resetView2() {
		if (this.leftList == null) {
			this.itemCount = 0;
		} else {
			this.itemCount = this.leftList.size();
			this.title3 = new StringBuffer(String.valueOf(Strings.entryListTitle())).append(" ").append(this.focusItem != null ? this.focusItem.name : Fighter.self.owner.name).toString();
			this.scrollOffset2 = 0;
			this.scrollOffset3 = 0;
			this.selectedRow = Display.touchMode ? -1 : 0;
			this.updateScrollBounds();
		}
	}

	/**
	 * Drops the drag flag and any key, pointer or drag input still pending in Display, so stale
	 * input does not act on the next page.
	 */
	private void resetCoreState() {
		this.dragging = false;
		Display.resetKeys();
		Display.resetPointer();
		Display.resetDrag();
	}

	/**
	 * Request kind 0 is sent when cost is set, otherwise kind 1 when altCost is set. For example,
	 * cost 0 and altCost 50 sends kind 1. With both at zero nothing is sent, but the menus still
	 * close.
	 */
	private static void sendCommand(Item item, int n) {
		if (item.cost > 0) {
			Sound.instance().request((byte)0, item.template.id, (byte)n);
		} else if (item.altCost > 0) {
			Sound.instance().request((byte)1, item.template.id, (byte)n);
		}
		Display.closeMenus();
	}

	/**
	 * The mode code is stored before mode is reset to 0 and the first tab is laid out, so show()
	 * draws a fresh page.
	 */
	public final void enterMode(byte b) {
		this.modeCode = b;
		this.mode = 0;
		this.layoutTab(0);
		this.show();
	}

	public final void openTopPage() {
		this.mode = 18;
		this.layoutTab(0);
		this.loadTopList();
	}

	/**
	 * currentTab must be a valid index into Fighter.playerTable, since the row count is that
	 * table's length.
	 */
	private void loadTopList() {
		this.rowHeight = 24;
		this.itemCount = Fighter.playerTable[this.currentTab].length;
		// debug message; its output is not kept
		new StringBuffer(">>>> n top ").append(this.currentTab).append(" = ").append(this.itemCount);
		Debug.trace();
		this.updateScrollBounds();
	}

	public final void openSkillPage() {
		this.mode = 2;
		this.layoutTab(0);
		this.showCategoryList();
	}

	public final void openItemPage() {
		this.mode = 5;
		this.layoutTab(0);
		this.showItemList();
	}

	/**
	 * Tab 0 has four fixed rows; other tabs have seven plus one per teamA entry, so five entries
	 * give 12 rows. Afterwards every teamE slot is cleared and all teamA items are deselected, so
	 * no earlier pick carries over.
	 */
	public final void openPartPage() {
		this.mode = 20;
		this.layoutTab(0);
		MenuScreen menu1 = this;
		if (this.currentTab == 0) {
			menu1.itemCount = 4;
		} else {
			Item[] t = Fighter.teamC;
			menu1.itemCount = 7 + Fighter.teamA.length;
		}
		menu1.updateScrollBounds();
		for (int i = 0; i < Fighter.teamE.length; ++i) {
			Fighter.teamE[i] = null;
		}
		for (int i = 0; i < Fighter.teamA.length; ++i) {
			if (Fighter.teamA[i] != null) {
				Fighter.teamA[i].selected = false;
			}
		}
	}

	/**
	 * Only one leading action label is used, in the order duplicate, target, clone, then fight.
	 * Each flag needs both the matching Game kind (4, 7, 8 or 3) and that game's ready flag.
	 */
	public final void openMenuPage() {
		this.canDuplicate = false;
		this.canTarget = false;
		this.canClone = false;
		this.canFight = false;
		Game game = IconSet.game;
		if (Game.isActive()) {
			if (Game.current().kind == 4) {
				if (Game.current().disguiseReady) {
					this.canDuplicate = true;
				}
			}
			if (Game.current().kind == 7) {
				if (Game.current().targetReady) {
					this.canTarget = true;
				}
			} else if (Game.current().kind == 8) {
				if (Game.current().cloneReady) {
					this.canClone = true;
				}
			} else if (Game.current().kind == 3) {
				if (Game.current().thunderReady) {
					this.canFight = true;
				}
			}
		}
		// With a flag set the array has five labels, otherwise four. The later label texts are the
		// same in every branch.
		if (this.canDuplicate) {
			MenuScreen.actionNames = new String[]{"Gi" + '\u1EA3' + " d" + '\u1EA1' + "ng", String.valueOf(new StringBuffer(String.valueOf(IconSet.showIcons ? "T\u1EAFt" : "B\u1EADt")).append(" icon")), "Ch" + '\u1EBF' + " " + '\u0111' + '\u1ED9' + ' ' + (!Fighter.debug ? "k\u00E9o th\u1EA3" : "b\u00ECnh th\u01B0\u1EDDng"), String.valueOf(new StringBuffer(String.valueOf(!IconSet.showChat ? "B\u1EADt" : "T\u1EAFt")).append(" t\u00E1n g\u1EABu")), "Tho" + '\u00E1' + "t"};
		} else if (this.canTarget) {
			MenuScreen.actionNames = new String[]{"Ch\u1ECDn m\u1EE5c ti\u00EAu", String.valueOf(new StringBuffer(String.valueOf(IconSet.showIcons ? "T\u1EAFt" : "B\u1EADt")).append(" icon")), "Ch" + '\u1EBF' + " " + '\u0111' + '\u1ED9' + ' ' + (!Fighter.debug ? "k\u00E9o th\u1EA3" : "b\u00ECnh th\u01B0\u1EDDng"), String.valueOf(new StringBuffer(String.valueOf(!IconSet.showChat ? "B\u1EADt" : "T\u1EAFt")).append(" t\u00E1n g\u1EABu")), "Tho" + '\u00E1' + "t"};
		} else if (this.canClone) {
			MenuScreen.actionNames = new String[]{"Nh" + '\u00E2' + "n b" + '\u1EA3' + 'n', String.valueOf(new StringBuffer(String.valueOf(IconSet.showIcons ? "T\u1EAFt" : "B\u1EADt")).append(" icon")), "Ch" + '\u1EBF' + " " + '\u0111' + '\u1ED9' + ' ' + (!Fighter.debug ? "k\u00E9o th\u1EA3" : "b\u00ECnh th\u01B0\u1EDDng"), String.valueOf(new StringBuffer(String.valueOf(!IconSet.showChat ? "B\u1EADt" : "T\u1EAFt")).append(" t\u00E1n g\u1EABu")), "Tho" + '\u00E1' + "t"};
		} else if (this.canFight) {
			MenuScreen.actionNames = new String[]{"S" + '\u1EA5' + "m s" + '\u00E9' + 't', String.valueOf(new StringBuffer(String.valueOf(IconSet.showIcons ? "T\u1EAFt" : "B\u1EADt")).append(" icon")), "Ch" + '\u1EBF' + " " + '\u0111' + '\u1ED9' + ' ' + (!Fighter.debug ? "k\u00E9o th\u1EA3" : "b\u00ECnh th\u01B0\u1EDDng"), String.valueOf(new StringBuffer(String.valueOf(!IconSet.showChat ? "B\u1EADt" : "T\u1EAFt")).append(" t\u00E1n g\u1EABu")), "Tho" + '\u00E1' + "t"};
		} else {
			MenuScreen.actionNames = new String[]{String.valueOf(new StringBuffer(String.valueOf(IconSet.showIcons ? "T\u1EAFt" : "B\u1EADt")).append(" icon")), "Ch" + '\u1EBF' + " " + '\u0111' + '\u1ED9' + ' ' + (!Fighter.debug ? "k\u00E9o th\u1EA3" : "b\u00ECnh th\u01B0\u1EDDng"), String.valueOf(new StringBuffer(String.valueOf(!IconSet.showChat ? "B\u1EADt" : "T\u1EAFt")).append(" t\u00E1n g\u1EABu")), "Tho" + '\u00E1' + "t"};
		}
		this.mode = 16;
		this.layoutTab(0);
		// Tab 0 lists teamF instead of the action labels.
		if (this.currentTab == 0) {
			this.itemCount = Fighter.teamF.length;
		} else {
			this.itemCount = MenuScreen.actionNames.length;
		}
		this.updateScrollBounds();
	}

	public final void openOptionsPage() {
		// Nine fixed labels are used; only the icon and chat entries change with the current
		// toggles.
		MenuScreen.actionNames = new String[]{"Tin nh\u1EAFn", "Th\u00F4ng tin", String.valueOf(new StringBuffer(String.valueOf(IconSet.showIcons ? "T\u1EAFt" : "B\u1EADt")).append(" icon")), "\u0110\u1ED5i khu v\u1EF1c", "Ch\u1ECDn chi\u1EBFn tr\u01B0\u1EDDng", "Ch\u1ECDn ti\u1EC1n c\u01B0\u1EE3c", "Ch\u1EE9c n\u0103ng", String.valueOf(new StringBuffer(String.valueOf(!IconSet.showChat ? "B\u1EADt" : "T\u1EAFt")).append(" t\u00E1n g\u1EABu")), "Tho\u00E1t"};
		this.mode = 23;
		this.layoutTab(0);
		// Tab 0 shows seven plus one row per teamA entry, tab 1 one row per teamF entry, and any
		// other tab one row per label, which is nine.
		if (this.currentTab == 0) {
			this.itemCount = 7 + Fighter.teamA.length;
		} else if (this.currentTab == 1) {
			this.itemCount = Fighter.teamF.length;
		} else {
			this.itemCount = MenuScreen.actionNames.length;
		}
		this.updateScrollBounds();
	}

	public final void openSubPage() {
		this.mode = 6;
		this.layoutTab(0);
		this.buildChatList();
	}

	/**
	 * Unlike the other open methods, this page starts on tab 1.
	 */
	public final void openEffectPage() {
		this.mode = 4;
		this.layoutTab(1);
		this.showMainList();
	}

	/**
	 * Uses four fixed rows and clears the same teamE and teamA selections as openPartPage.
	 */
	public final void openResetPage() {
		this.mode = 19;
		this.layoutTab(0);
		MenuScreen menu1 = this;
		this.itemCount = 4;
		menu1.updateScrollBounds();
		for (int i = 0; i < Fighter.teamE.length; ++i) {
			Fighter.teamE[i] = null;
		}
		for (int i = 0; i < Fighter.teamA.length; ++i) {
			if (Fighter.teamA[i] != null) {
				Fighter.teamA[i].selected = false;
			}
		}
	}

	/**
	 * Entries are split by whether their name starts with "Boss". Scene mode 4 lists only those;
	 * other modes list the rest. With 10 entries of which 3 match, that gives 3 rows or 7.
	 */
	public final void openBossPage() {
		this.mode = 17;
		this.layoutTab(0);
		int n = 0;
		for (int i = 0; i < BossRegistry.entries.size(); ++i) {
			BossInfo bossInfo;
			if ((bossInfo = (BossInfo)BossRegistry.entries.elementAt(i)).name.startsWith("Boss")) {
				++n;
			}
		}
		if (Scene.mode != 4) {
			this.itemCount = BossRegistry.entries.size() - n;
		} else {
			this.itemCount = n;
		}
		this.updateScrollBounds();
	}

	public final void openRewardPage() {
		this.mode = 26;
		this.layoutTab(0);
		this.itemCount = BossRegistry.entries.size();
		this.updateScrollBounds();
	}

	public final void openJobPage() {
		this.mode = 27;
		this.layoutTab(0);
		this.itemCount = bossNames.length;
		this.updateScrollBounds();
	}

	public final void openStatPage() {
		this.mode = 8;
		this.layoutTab(0);
		this.itemCount = this.dataList.size();
		this.updateScrollBounds();
	}

	/**
	 * The list is kept for drawing and must be non-null, since its size sets the row count.
	 */
	public final void openFriendPage(ItemList vector) {
		this.friendList = vector;
		// debug message; its output is not kept
		new StringBuffer("set friend size= ").append(vector.size());
		Debug.trace();
		this.mode = 9;
		this.layoutTab(0);
		this.itemCount = vector.size();
		this.updateScrollBounds();
	}

	/**
	 * The page has one row and waits for a release before acting on input. A non-null fighter gets
	 * a one-entry action menu with callback id 1073 and a detail line made from its levelText.
	 */
	public final void openTargetPage(Fighter fighter) {
		this.targetFighter = fighter;
		this.mode = 28;
		this.layoutTab(0);
		this.itemCount = 1;
		this.awaitingRelease = true;
		MenuScreen menu1 = this;
		if (this.targetFighter != null) {
			menu1.actionMenu = new ItemList("cmd do fire player info");
			menu1.actionMenu.addElement(new Callback("Chat", menu1, 1073, menu1.targetFighter));
			menu1.setMessageText(new StringBuffer("|1|").append(menu1.targetFighter.levelText).toString(), null);
		}
		this.selectedRow = 0;
	}

	public static void clear() {
	}

	/**
	 * Owner info and page 0 are requested only for an owner whose id is not -1. currentTab is
	 * forced to 0 after layout, before startSession sets the rows.
	 */
	public final void openMainMenu2() {
		this.mode = 21;
		Sound.instance().requestList();
		if (Fighter.self.owner != null && Fighter.self.owner.id != -1) {
			Sound.instance().requestOwnerInfo();
			Sound.instance().requestPage((byte)0);
		}
		this.layoutTab(0);
		this.currentTab = 0;
		this.startSession();
		ListRow.reset();
	}

	/**
	 * Row r maps to equipSlots[r - 2]. With three slots, rows 2 to 4 are valid and any other row
	 * gives null.
	 */
	private ChatMessage selectedPartItem() {
		if (this.selectedRow < 2) {
			return null;
		}
		if (this.selectedRow > this.equipSlots.length + 1) {
			return null;
		}
		return this.equipSlots[this.selectedRow - 2];
	}

	/**
	 * leftList takes precedence. When it is null, rightList must be non-null, because its size
	 * bounds the row.
	 */
	private QueueEntry selectedItem() {
		if (this.selectedRow < 2) {
			return null;
		}
		if (this.selectedRow > (this.leftList != null ? this.leftList.size() : this.rightList.size()) + 1) {
			return null;
		}
		if (this.leftList != null) {
			return (QueueEntry)this.leftList.elementAt(this.selectedRow - 2);
		}
		return (QueueEntry)this.rightList.elementAt(this.selectedRow - 2);
	}

	/**
	 * Status 2 gets the "|0|1|" prefix; every other status gets "|1|1|". The text then adds the
	 * status, summary, a "--" divider and the target name, and clears the current skill item.
	 */
	private void showItemInfo(QueueEntry chatMessageStruct) {
		String s = new StringBuffer("|0|1|").append(chatMessageStruct.title).toString();
		String s2 = "\n|1|1|";
		if (chatMessageStruct.status == 0) {
			s2 = "\n|1|1|";
		}
		if (chatMessageStruct.status == 1) {
			s2 = "\n|1|1|";
		}
		if (chatMessageStruct.status == 2) {
			s2 = "\n|0|1|";
		}
		String s3 = String.valueOf(new StringBuffer(String.valueOf(s)).append(s2).append(QueueEntry.statusText(chatMessageStruct.status)));
		s3 = String.valueOf(new StringBuffer(String.valueOf(s3)).append("\n|3|1|").append(chatMessageStruct.summary));
		s3 = String.valueOf(new StringBuffer(String.valueOf(s3)).append("\n--"));
		s3 = String.valueOf(new StringBuffer(String.valueOf(s3)).append("\n|3|").append(Strings.targetLabel()).append(": ").append(chatMessageStruct.targetName));
		this.setMessageText(s3, null);
		final int[] array = new int[]{chatMessageStruct.firstCount, chatMessageStruct.secondCount, chatMessageStruct.thirdCount};
		this.currentSkillItem = null;
	}

	/**
	 * Only the first rightList entry whose id equals message.entryId adds its source name. The
	 * message's own lines follow the divider, one per line.
	 */
	private void showEventInfo(ChatMessage2 message) {
		String s = new StringBuffer("|0|").append(message.title).toString();
		s = String.valueOf(new StringBuffer(String.valueOf(s)).append("\n|1|").append(QueueEntry.statusText(message.status)));
		for (int i = 0; i < this.rightList.size(); ++i) {
			final QueueEntry chatMessageStruct = (QueueEntry)this.rightList.elementAt(i);
			if (message.entryId == chatMessageStruct.id) {
				s = String.valueOf(new StringBuffer(String.valueOf(s)).append("\n|3|").append(Strings.sourceLabel()).append(": ").append(chatMessageStruct.sourceName));
				final int[] array = new int[]{chatMessageStruct.firstCount, chatMessageStruct.secondCount, chatMessageStruct.thirdCount};
				break;
			}
		}
		s = String.valueOf(new StringBuffer(String.valueOf(s)).append("\n--"));
		for (int j = 0; j < message.lines.length; ++j) {
			s = String.valueOf(new StringBuffer(String.valueOf(s)).append("\n").append(message.lines[j]));
		}
		this.setMessageText(s, null);
	}

	/**
	 * OK and Cancel report back through callbacks 2004 and 2005. On scaled touch screens the first
	 * button is focused straight away.
	 */
	private void showConfirmDialog() {
		Display.dialog.setup(Strings.confirmText(), new Callback(Strings.okLabel(), this, 2004, null), new Callback(Strings.cancelLabel(), this, 2005, null), 0);
		Display.dialog.panel.closable = true;
		Display.dialog.open();
		if (Display.touchMode && CanvasGraphics.scale > 1) {
			Display.dialog.panel.focusFirst();
		}
	}

	/**
	 * With no archived messages itemCount stays 0 and the scroll bounds are not recomputed.
	 */
	private void resetListSize() {
		this.dirty = false;
		this.itemCount = 0;
		if (this.archivedMessages != null) {
			this.itemCount = this.archivedMessages.length;
			this.updateScrollBounds();
		}
	}

	/**
	 * With an owner, canJoin is set, so updateScroll builds the message list. Without one,
	 * hasGuild is set, so it builds the owner list, and a name request with an empty string is
	 * sent. The two leading rows are always counted.
	 */
	public final void startSession() {
		IconSet.menuOpen = false;
		this.rowHeight = 24;
		Debug.trace();
		this.itemCount = 2;
		if (Fighter.self.owner != null) {
			this.canJoin = true;
			this.inGuild = false;
			this.hasGuild = false;
		} else {
			this.canJoin = false;
			this.inGuild = false;
			this.hasGuild = true;
		}
		if (Fighter.self.owner != null) {
			this.itemCount = 2 + ChatMessage2.all.size();
		}
		this.updateScroll();
		this.actionIndex = -1;
		if (Fighter.self.owner == null) {
			this.title = Strings.noOwnerText();
			Sound.instance().requestByName("");
		}
		this.selectedRow = -1;
	}

	/**
	 * Branch priority is hasGuild, then inGuild, then canJoin. Each branch counts two leading rows
	 * plus its list, and a null list counts as zero.
	 */
	public final void updateScroll() {
		Debug.trace();
		if (this.hasGuild) {
			this.itemCount = 2 + ((this.equipSlots == null) ? 0 : this.equipSlots.length);
			this.title3 = Strings.ownerListTitle();
		} else if (this.inGuild) {
			this.title = "";
			this.itemCount = 2 + ((this.rightList == null) ? 0 : this.rightList.size());
			this.title3 = Strings.entryListTitle();
		} else if (this.canJoin) {
			this.itemCount = 2 + ChatMessage2.all.size();
			this.title3 = Strings.messageListTitle();
			this.title = "";
		}
		// Button sets depend on whether there is an owner, on inGuild, on lockState and on whether
		// rightList has more than one entry. For example, an unlocked entry list with one element
		// gets three buttons.
		if (Fighter.self.owner == null) {
			this.buttonLabels = new String[][]{Strings.ownerListFirstButton(), Strings.ownerListSecondButton()};
		} else if (!this.inGuild) {
			if (this.rightList != null && this.rightList.size() > 1) {
				this.buttonLabels = new String[][]{Strings.messageFirstButton(), Strings.messageSecondButton()};
			} else {
				this.buttonLabels = new String[][]{Strings.messageSecondButton()};
			}
		} else if (Fighter.self.lockState > 0) {
			this.buttonLabels = new String[][]{Strings.entryFirstButton(), Strings.entrySecondButton()};
		} else if (this.rightList != null && this.rightList.size() > 1) {
			this.buttonLabels = new String[][]{Strings.entryFirstButton(), Strings.entrySecondButton(), Strings.entryThirdButton(), Strings.entryFourthButton()};
		} else {
			this.buttonLabels = new String[][]{Strings.entryFirstButton(), Strings.entryThirdButton(), Strings.entryFourthButton()};
		}
		// For example, 12 rows of 24 pixels in a 200 pixel panel give 288 - 200 = 88. A list
		// shorter than the panel is clamped to 0.
		this.maxScroll = this.itemCount * this.rowHeight - this.panelHeight;
		if (this.maxScroll < 0) {
			this.maxScroll = 0;
		}
		// restore the scroll position saved for this tab
		if (this.tabScroll != null && this.currentTab <= this.tabScroll.length - 1) {
			this.scrollOffset3 = (this.scrollOffset2 = this.tabScroll[this.currentTab]);
		}
		// Both offsets are kept equal and clamped to 0..maxScroll after the restore, so a stale
		// saved value cannot scroll past the list.
		if (this.scrollOffset3 < 0) {
			this.scrollOffset3 = (this.scrollOffset2 = 0);
		}
		if (this.scrollOffset3 > this.maxScroll) {
			this.scrollOffset3 = (this.scrollOffset2 = this.maxScroll);
		}
	}

	/**
	 * Builds the entry list from leftList, with the same button rules as the entry branch of
	 * updateScroll. It starts scrolled to the top and uses the touch-dependent selection.
	 */
	public final void setupSelection() {
		Debug.trace();
		this.title = "";
		this.itemCount = 2 + ((this.leftList == null) ? 0 : this.leftList.size());
		this.title3 = Strings.entryListTitle();
		if (Fighter.self.owner == null) {
			this.buttonLabels = new String[][]{Strings.ownerListButton()};
		} else if (Fighter.self.lockState > 0) {
			this.buttonLabels = new String[][]{Strings.entryFirstButton(), Strings.entrySecondButton()};
		} else if (this.leftList != null && this.leftList.size() > 1) {
			this.buttonLabels = new String[][]{Strings.entryFirstButton(), Strings.entrySecondButton(), Strings.entryThirdButton(), Strings.entryFourthButton()};
		} else {
			this.buttonLabels = new String[][]{Strings.entryFirstButton(), Strings.entryThirdButton(), Strings.entryFourthButton()};
		}
		this.scrollOffset2 = 0;
		this.scrollOffset3 = 0;
		this.selectedRow = (Display.touchMode ? -1 : 0);
		this.updateScrollBounds();
	}

	public static void onExit() {
	}

	/**
	 * The first six itemPrices are copied into cellCounts, so itemPrices needs at least six
	 * elements.
	 */
	public final void enterStatsView() {
		MenuScreen.loadItemImages();
		this.potentialPoints = MyMidlet.canvas.potentialPoints;
		this.cellCounts = new int[6];
		for (int i = 0; i < 6; ++i) {
			this.cellCounts[i] = this.itemPrices[i];
		}
		// n records whether this call switches into mode 7. An active panel already in mode 7
		// keeps its scroll untouched.
		int n = 0;
		if (this.mode != 7) {
			n = 1;
		}
		this.mode = 7;
		this.itemCount = this.itemLabels.length;
		// Only an inactive panel is laid out again and has all its item bonuses zeroed.
		if (!this.active) {
			this.layoutTab(0);
			MenuScreen menu1 = this;
			menu1.updateScrollBounds();
			for (int i = 0; i < this.itemBonuses.length; ++i) {
				this.itemBonuses[i] = 0;
			}
		} else if (n != 0) {
			this.updateScrollBounds();
		}
	}

	/**
	 * The list is kept as countText and sets the row count, so it must be non-null.
	 */
	public final void setPendingList(ItemList vector) {
		this.mode = 15;
		this.layoutTab(0);
		MenuScreen menu1 = this;
		this.countText = vector;
		menu1.itemCount = this.countText.size();
		menu1.updateScrollBounds();
	}

	/**
	 * Uses the first teamC item of the same template kind where both items have stats, and returns
	 * false when there is none. Each new stat's diff becomes its value minus the old stat of the
	 * same type id. A stat with no match keeps its full value as diff: attack 30 against 25 gives
	 * 5, and an unmatched 10 gives 10.
	 */
	private boolean applyDiffs(Item item) {
		for (int i = 0; i < Fighter.teamC.length; ++i) {
			if (Fighter.teamC[i] != null && Fighter.teamC[i].template.kind == item.template.kind && item.stats != null && Fighter.teamC[i].stats != null) {
				Stat[] newStats = item.stats;
				Stat[] oldStats = Fighter.teamC[i].stats;
				// mark each stat of the new item with its change against the equipped one
				for (int k = 0; k < newStats.length; ++k) {
					for (int l = 0; l < oldStats.length; ++l) {
						if (newStats[k] != null && oldStats[l] != null && newStats[k].type != null && oldStats[l].type != null) {
							if (newStats[k].type.id == oldStats[l].type.id) {
								newStats[k].diff = newStats[k].value - oldStats[l].value;
								break;
							}
							// Reached only after every old stat was checked without a match, since
							// a match breaks out first.
							if (l == oldStats.length - 1) {
								newStats[k].diff = newStats[k].value;
							}
						}
					}
				}
				Stat[] entries = copyEntries(newStats);
				// append the stats that only the equipped item has, as lost ones
				for (int k = 0; k < oldStats.length; ++k) {
					for (int l = 0; l < newStats.length; ++l) {
						if (newStats[l] != null && oldStats[k] != null && newStats[l].type != null && oldStats[k].type != null) {
							if (oldStats[k].type.id == newStats[l].type.id) {
								break;
							}
							if (l == newStats.length - 1) {
								Stat lostStat = new Stat();
								lostStat.type = oldStats[k].type;
								lostStat.value = oldStats[k].value;
								lostStat.diff = -1 * oldStats[k].value;
								lostStat.missing = true;
								// The array grows by one per lost stat, copying each field. The
								// appended stat's diff is minus its old value and it is marked
								// missing.
								Stat[] grown = new Stat[entries.length + 1];
								for (int m = 0; m < entries.length; ++m) {
									grown[m] = new Stat();
									grown[m].type = entries[m].type;
									grown[m].value = entries[m].value;
									grown[m].diff = entries[m].diff;
									grown[m].missing = entries[m].missing;
								}
								grown[grown.length - 1] = lostStat;
								entries = grown;
							}
						}
					}
				}
				// The diffs were written onto the item's own stat objects. The item then gets
				// fresh copies that include the appended lost stats.
				item.stats = copyEntries(entries);
				return true;
			}
		}
		return false;
	}

	/**
	 * Matches by type reference, not by id, and removes only the first match. If nothing matches,
	 * the same array is returned.
	 */
	private static Stat[] removeEntry(Stat[] array, Stat stat) {
		int n = 0;
		for (int i = 0; i < array.length; ++i) {
			final Stat stat2;
			if ((stat2 = array[i]).type == stat.type) {
				n = i;
				break;
			}
			if (i == array.length - 1) {
				return array;
			}
		}
		final Stat[] array2 = new Stat[array.length - 1];
		for (int j = 0; j < array2.length; ++j) {
			if (j < n) {
				array2[j] = array[j];
			} else {
				array2[j] = array[j + 1];
			}
		}
		return array2;
	}

	/**
	 * Copies each field into new Stat objects, so later diff edits do not reach the source array.
	 * Its elements must be non-null.
	 */
	private static Stat[] copyEntries(Stat[] array) {
		final Stat[] array2 = new Stat[array.length];
		for (int i = 0; i < array.length; ++i) {
			array2[i] = new Stat();
			array2[i].type = array[i].type;
			array2[i].value = array[i].value;
			array2[i].diff = array[i].diff;
			array2[i].missing = array[i].missing;
		}
		return array2;
	}

	/**
	 * Missing stats appended by an earlier comparison are removed first, so calling this again for
	 * the same item does not pile up lost entries. Types 15, 16 and 17 are skipped and never
	 * shown.
	 */
	private void showRequirement(Item item) {
		String s = "";
		if (item.stats != null) {
			// drop stats left over from an earlier comparison, except types 15, 16 and 17
			Stat[] k = copyEntries(item.stats);
			for (int n = 0; n < item.stats.length; ++n) {
				if (item.stats[n].type.id != 15 && item.stats[n].type.id != 16) {
					if (item.stats[n].type.id == 17) {
						continue;
					}
					if (item.stats[n].missing) {
						k = removeEntry(k, item.stats[n]);
					}
				}
			}
			item.stats = copyEntries(k);
			final boolean applyDiffs = this.applyDiffs(item);
			for (int n2 = 0; n2 < item.stats.length; ++n2) {
				if (item.stats[n2].type.id == 15 || item.stats[n2].type.id == 16) {
					continue;
				}
				if (item.stats[n2].type.id == 17) {
					continue;
				}
				String s2;
				// Without a comparison every stat is shown plainly. With one, a missing stat uses
				// missingText and a changed stat adds its signed diff, for example " (+5)" or "
				// (-3)". The prefix becomes |1| for a gain, |7| for a loss and |0| for no change.
				if (!applyDiffs) {
					if (!(s2 = item.stats[n2].text()).equals("")) {
						if (n2 != 0) {
							s = String.valueOf(new StringBuffer(String.valueOf(s)).append("\n"));
						}
						s = String.valueOf(new StringBuffer(String.valueOf(s)).append("|0|0|").append(s2));
					}
				} else {
					if (item.stats[n2].missing) {
						s2 = item.stats[n2].missingText();
					} else if (item.stats[n2].diff != 0) {
						s2 = String.valueOf(new StringBuffer(String.valueOf(item.stats[n2].text())).append(" (").append((item.stats[n2].diff > 0) ? "+" : "").append(item.stats[n2].diff).append(")"));
					} else {
						s2 = item.stats[n2].text();
					}
					if (!s2.equals("")) {
						if (n2 != 0) {
							s = String.valueOf(new StringBuffer(String.valueOf(s)).append("\n"));
						}
						if (item.stats[n2].diff > 0) {
							s = String.valueOf(new StringBuffer(String.valueOf(s)).append("|1|0|").append(s2));
						} else if (item.stats[n2].diff < 0) {
							s = String.valueOf(new StringBuffer(String.valueOf(s)).append("|7|0|").append(s2));
						} else {
							s = String.valueOf(new StringBuffer(String.valueOf(s)).append("|0|0|").append(s2));
						}
					}
				}
			}
		}
		// The required level, a divider and the template description always follow, even when the
		// item has no stats.
		s = String.valueOf(new StringBuffer(String.valueOf(s)).append("\n|0|0|C\u1EA5p \u0111\u1ED9 y\u00EAu c\u1EA7u: ").append(item.template.requiredLevel));
		s = String.valueOf(new StringBuffer(String.valueOf(s)).append("\n--"));
		s = String.valueOf(new StringBuffer(String.valueOf(s)).append("\n|3|").append(item.template.description));
		this.setMessageText(s, item);
	}

}
