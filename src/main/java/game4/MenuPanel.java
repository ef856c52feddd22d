/*
 * Builds and drives a tabbed, scrollable menu panel whose tab row, list contents and selection
 * depend on the integer screen mode held in mode2. The static setup loads the shared images and
 * the label tables. The constructor then builds cellGrid, which maps each mode2 value to its tab
 * label table. initLayout reads cellGrid[mode2] to size the tab row and to place the panel on the
 * left or right of the screen. handleInput2 runs each frame: it handles back and fire keys, lets
 * key presses or taps switch tabs, rebuilds the list for the new tab, then hands off to
 * handleInput. itemTypes remembers the last tab chosen per mode2, and fireRecord holds the
 * selected row per tab.
 */
package game4;

import game4.coreLG.Game;
import javax.microedition.lcdui.Image;

public final class MenuPanel implements Scrollable {
	public boolean busy;
	public int originX;
	public int currentPage;
	public int width;
	public int areaHeight;
	private int rowHeight;
	private int columnWidth;
	public int scrollOffset;
	public int scrollY;
	private int maxScroll;
	private int baseScroll;
	private int maxScroll2;
	private int[] itemOffsets;
	private int leftOffset;
	private int scrollX;
	private static Image bossIcon;
	public static Image background;
	public int mode2;
	public int category;
	private int itemGap;
	private int[] itemTypes;
	private String[][] labels2;
	private int[] filteredIndices;
	public String[][] labels3;
	public int[] levels2;
	public int[] counts3;
	private static String[][] labelsA;
	private static String[][] labelsB;
	private static String[][] labelsC;
	private static String[][] labelsD;
	private String[][] barLabels;
	private String[][] barTexts;
	private String[][] gemRowsWithHeader;
	public String[][] cells;
	public String[][][] cellGrid;
	private static Image bgImage;
	public int itemCount;
	private int[] fireRecord;
	private Item2 selectedItem;
	private Slot focusCell;
	public Slot[] characters;
	public Slot[] slots;
	public ItemList leftLabel;
	public ItemList buyList;
	public Item2[] entries;
	public Item2[] equipItems;
	private MenuItem menuPanel;
	private static Image iconFrame1;
	private static Image iconFrame2;
	private static Image disabledRowImage;
	private static Image iconFrame4;
	private static Image barImage;
	private static Image boxImage;
	private static Image iconFrame7;
	private static Image iconFrame8;
	private static Image boxImage2;
	public static Image arrowUp;
	public static Image arrowDown;
	private static Image headerImage;
	public static Image cursorImage;
	private static Image iconFrame11;
	private static Image emptySlot;
	public byte currentTab;
	public byte dragFlag;
	public static int cellWidth;
	private static int defaultHeight;
	private int animPhase;
	private int panelX;
	private int panelY;
	public int panelWidth;
	private int viewHeight;
	public PointerState detailPanel;
	private int selectedIndex;
	private int hoverIndex;
	private boolean listReady;
	public boolean limited;
	public boolean connected;
	public boolean active;
	private int holdTicks;
	private int dragOffset;
	private int[] pointerHistory;
	private boolean busy2;
	private boolean dirty;
	private int fireCountdown;
	private int flingVelocity;
	private ChatMessage2 currentInfo;
	private String[][] gridCells;
	private String pendingText;
	public String title;
	public int pageIndex;
	private int lastX;
	private int lastY;
	private boolean dragging;
	public static String[] labels;
	public boolean[] enabledFlags;
	private boolean dirty2;
	private int buttonY;
	private int buttonGap;
	private int buttonFocus;
	private int dragOffset2;
	private int bottomY2;
	public ItemList chatList;
	private String[] names;
	public static Image[] frames;
	private Fighter selectedPlayerCard;
	private int quantity;
	private int chargePoints;
	private int[] itemValues;
	private int[] itemBonuses;
	private static Image arrowUpIcon;
	private static Image arrowDownIcon;
	private boolean hasBossEntries;
	public boolean active2;
	private int lastTickX;
	private int lastTickY;
	public boolean confirmMode;
	private int cooldown;
	private String[] chatLines;
	private ItemList actionList;
	private String[][] buttonLabels;
	private byte mode;
	public ColorTable popup;
	private boolean hasGuildInvite;
	private boolean hasPendingRequest;
	private boolean hasNewMail;
	private boolean closeNeeded;
	private static String[] menuLabels;
	public ItemList buyLabel;
	private ItemList friendList;
	public ItemList extraList;
	private LabelTable selectedMember;
	private ItemList groupList;
	private String[] actionNames;
	private int focusHeight;
	private int bottomY;
	public int[] counts;
	public short[] attributes;
	public byte[] byteFlags;
	private boolean compact;
	public boolean active3;
	private int[] colorPalette;
	public static String currentMessage;
	public static int[] counts2;
	public static int[] kinds;
	public static int[] levels;
	public static int[] barColors;
	public ItemList guildList;
	public ItemList friendGdLabel;
	private boolean closing;
	public boolean canRecruit;
	private boolean hidden;
	private static String[][] defaultLabels;
	private int lastSelected;
	public int scrollTarget;

	/**
	 * Called only from the static block, so it runs once when the class initializes and before any
	 * constructor. The constructor depends on that order because cellGrid refers to labelsA to
	 * labelsD and defaultLabels.
	 */
	public static void cinitclone() {
		bossIcon = Game.loadImage("/gui/icon.png");
		background = Game.loadImage("/gui/stat.png");
		MenuPanel.labelsA = new String[][]{{"R\u01b0\u01a1ng", "\u0110\u1ed3"}, {"Ba l\u00f4", ""}, {"H\u00e0nh",
				"Trang"}};
		MenuPanel.labelsB = new String[][]{{"R\u01b0\u01a1ng", "\u0110\u1ed3"}, {"Ba l\u00f4", ""}};
		MenuPanel.labelsC = new String[][]{{"Ba l\u00f4", ""}, {"Ch\u1ee9c", "N\u0103ng"}};
		MenuPanel.labelsD = new String[][]{{"Trang", "b\u1ecb"}, {"Ba l\u00f4", ""}, {"R\u01b0\u01a1ng", "\u0110\u1ed3"},
				{"Ch\u1ee9c", "N\u0103ng"}};
		// Label tables that are built and discarded.
		(new String[1][])[0] = new String[]{"Khu", "V\u1ef1c"};
		(new String[1][])[0] = new String[]{"B\u1ea3n", "\u0111\u1ed3"};
		MenuPanel.bgImage = Game.loadImage("/gui2/22.png");
		// Unused tables.
		int[] ids = new int[13];
		ids[0] = 21;
		ids[2] = 1;
		ids[3] = 2;
		ids[4] = 24;
		ids[5] = 3;
		ids[6] = 4;
		ids[7] = 5;
		ids[8] = 6;
		ids[9] = 27;
		ids[10] = 28;
		ids[11] = 29;
		ids[12] = 30;
		int[] xs = {24, 28, 92, 81, 49, 80, 131, 154, 199, 85, 154, 208, 218};
		int[] ys = {27, 63, 48, 96, 98, 131, 137, 95, 36, 203, 188, 167, 123};
		int[] altIds = {22, 7, 8, 9, 25, 11, 12, 13, 10, 31, 32, 33, 34};
		int[] altXs = {42, 26, 55, 29, 46, 115, 139, 188, 168, 145, 198, 219, 203};
		int[] altYs = {62, 11, 110, 167, 208, 67, 37, 67, 9, 192, 202, 99, 156};
		// cellWidth is the full panel width that initLayout copies into width; the constructor
		// also derives bottomY from it (176 - 2 = 174).
		MenuPanel.cellWidth = 176;
		MenuPanel.defaultHeight = 88;
		MenuPanel.labels = new String[]{"0", "100-1000", "1000-10000", "10000-50000"};
		MenuPanel.arrowUpIcon = Game.loadImage("/gui2/imgPopup2.png");
		MenuPanel.arrowDownIcon = Game.loadImage("/gui2/imgPopup1.png");
		MenuPanel.menuLabels = new String[]{"", "Ch\u1ecdn chi\u1ebfn tr\u01b0\u1eddng", "Ch\u1ecdn ti\u1ec1n c\u01b0\u1ee3c",
				"Tho\u00e1t"};
		int[][] shades = {{18687, 16869, 15052, 13235, 11161, 9344}, {45824, 39168, 32768, 26112, 19712, 13056},
				{16744192, 15037184, 13395456, 11753728, 10046464, 8404992},
				{13500671, 12058853, 10682572, 9371827, 7995545, 6684800},
				{16711705, 15007767, 13369364, 11730962, 10027023, 8388621}};
		int[] steps = {2, 1, 1, 1, 1, 1};
		// defaultLabels becomes cellGrid entry 24, the three-tab layout whose tab switches are
		// handled by case 24 of handleInput2.
		MenuPanel.defaultLabels = new String[][]{Strings.firstTabLabel, Strings.secondTabLabel, Strings.thirdTabLabel};
	}

	public MenuPanel() {
		super();
		new MenuItem(Strings.menuCaption(), 0);
		this.labels3 = new String[][]{{"V\u1eadt", "ph\u1ea9m"}, {"Trang", "b\u1ecb"}, {"\u0110\u1eb7c",
				"bi\u1ec7t"}, {"Bi\u1ec7t", "\u0111\u1ed9i"}};
		String[][] fullTabLabels = {{"V\u1eadt", "ph\u1ea9m"}, {"Trang", "b\u1ecb"}, {"\u0110\u1eb7c", "bi\u1ec7t"},
				{"Bi\u1ec7t", "\u0111\u1ed9i"}, {"H\u00e0nh", "Trang"}};
		this.barLabels = new String[][]{{"", ""}};
		this.barTexts = new String[][]{{"\u0110\u00ednh", "ng\u1ecdc"}, {"Nh\u1eadp", "ng\u1ecdc"}};
		this.gemRowsWithHeader = new String[][]{{"\u0110\u00ednh", "ng\u1ecdc"}, {"Nh\u1eadp", "ng\u1ecdc"},
				{"H\u00e0nh", "Trang"}};
		// Indexed by mode2, and each entry's length is the number of tabs for that mode. For
		// example, modes 0 and 1 both get the four-tab labels3, mode 19 gets the two-entry
		// barTexts, mode 20 gets the three-entry gemRowsWithHeader and mode 23 gets the four-entry
		// labelsD.
		this.cellGrid = new String[][][]{this.labels3, this.labels3, MenuPanel.labelsB, this.barLabels,
				this.barLabels, MenuPanel.labelsA, this.barLabels, this.barLabels, this.barLabels, this.barLabels,
				this.barLabels, this.barLabels, this.barLabels, this.barLabels, this.barLabels, this.barLabels,
				MenuPanel.labelsC, this.barLabels, this.barLabels, this.barTexts, this.gemRowsWithHeader, this.cells,
				this.barLabels, MenuPanel.labelsD, MenuPanel.defaultLabels, this.barLabels, this.barLabels,
				this.barLabels, this.barLabels, this.barLabels};
		this.animPhase = 0;
		this.pointerHistory = new int[3];
		this.pendingText = "";
		this.title = "";
		this.enabledFlags = new boolean[4];
		this.chatList = new ItemList("");
		this.names = new String[]{"Sinh l\u1ef1c", "Ph\u00f2ng th\u1ee7", "T\u1ea5n c\u00f4ng", "May m\u1eafn",
				"\u0110\u1ed3ng \u0111\u1ed9i", "T\u1ed1c \u0111\u1ed9"};
		this.itemBonuses = new int[6];
		this.hasGuildInvite = false;
		this.hasPendingRequest = false;
		this.hasNewMail = false;
		this.closeNeeded = false;
		// 174 with the default cellWidth of 176.
		this.bottomY = MenuPanel.cellWidth - 2;
		this.attributes = new short[6];
		this.byteFlags = new byte[6];
		this.colorPalette = new int[]{43520, 14743570, 14155776};
		this.guildList = new ItemList("vMyGD");
		this.friendGdLabel = new ItemList("vFriendGD");
		// Must run after cellGrid is assigned, because it sizes itemTypes from cellGrid.length (30
		// entries here).
		this.resetSavedSelections();
		new MenuItem("T\u00ecm khu v\u1ef1c", this, 1094, null);
		this.menuPanel = new MenuItem("", this, 1009, null);
		// The images are static, so each is loaded only by the first constructed panel; later
		// panels reuse the loaded image.
		if (MenuPanel.iconFrame1 == null) {
			MenuPanel.iconFrame1 = Game.loadImage("/gui2/tabshop0.png");
		}
		if (MenuPanel.iconFrame2 == null) {
			MenuPanel.iconFrame2 = Game.loadImage("/gui2/tabshop1.png");
		}
		if (MenuPanel.disabledRowImage == null) {
			MenuPanel.disabledRowImage = Game.loadImage("/gui2/tabshop2.png");
		}
		if (MenuPanel.boxImage == null) {
			MenuPanel.boxImage = Game.loadImage("/gui2/tabshops0.png");
		}
		if (MenuPanel.iconFrame7 == null) {
			MenuPanel.iconFrame7 = Game.loadImage("/gui2/tabshops1.png");
		}
		if (MenuPanel.iconFrame4 == null) {
			MenuPanel.iconFrame4 = Game.loadImage("/gui2/it.png");
		}
		if (MenuPanel.iconFrame8 == null) {
			MenuPanel.iconFrame8 = Game.loadImage("/gui2/itequip.png");
		}
		if (MenuPanel.barImage == null) {
			MenuPanel.barImage = Game.loadImage("/gui2/itf.png");
		}
		if (MenuPanel.boxImage2 == null) {
			MenuPanel.boxImage2 = Game.loadImage("/gui2/bd3.png");
		}
		if (MenuPanel.arrowUp == null) {
			MenuPanel.arrowUp = Game.loadImage("/imgMoney.png");
		}
		if (MenuPanel.arrowDown == null) {
			MenuPanel.arrowDown = Game.loadImage("/imgDiamond.png");
		}
		if (MenuPanel.headerImage == null) {
			MenuPanel.headerImage = Game.loadImage("/gui2/loa.png");
		}
		if (MenuPanel.cursorImage == null) {
			MenuPanel.cursorImage = Game.loadImage("/gui2/bua0.png");
		}
		if (MenuPanel.iconFrame11 == null) {
			MenuPanel.iconFrame11 = Game.loadImage("/gui2/bua1.png");
		}
		if (MenuPanel.emptySlot == null) {
			MenuPanel.emptySlot = Game.loadImage("/gui2/socket.png");
		}
	}

	/**
	 * -1 marks a mode with no remembered tab, and initLayout then falls back to tab 0.
	 */
	private void resetSavedSelections() {
		this.itemTypes = new int[this.cellGrid.length];
		for (int i = 0; i < this.itemTypes.length; ++i) {
			this.itemTypes[i] = -1;
		}
	}

	/**
	 * mode selects the placement: 0 puts the panel on the left, 1 on the right, and any other
	 * value leaves the previous position fields untouched. The caller must set mode2 to a valid
	 * cellGrid index first.
	 */
	private void initLayout(final int mode) {
		this.category = 0;
		// Restores the tab last chosen in this mode, which handleInput2 writes into itemTypes on
		// every tab switch.
		if (this.itemTypes[this.mode2] != -1) {
			this.category = this.itemTypes[this.mode2];
		}
		this.width = MenuPanel.cellWidth;
		this.areaHeight = Game.screenHeight;
		this.currentPage = 0;
		this.rowHeight = 24;
		this.animPhase = mode;
		MenuPanel panel;
		// Left placement: the panel sits at x=2, y=60 with width 176 - 4 = 172, and its height
		// leaves 81 pixels of the screen for the header and footer.
		if (this.animPhase == 0) {
			panel = this;
			panel.panelX = 2;
			panel.panelY = 60;
			panel.panelWidth = panel.width - 4;
			panel.viewHeight = panel.areaHeight - 81;
			panel.scrollX = panel.panelWidth;
			panel.leftOffset = 0;
			panel.originX = 0;
		} else if (this.animPhase == 1) {
			panel = this;
			panel.panelWidth = panel.width - 4;
			panel.panelX = Game.screenWidth - panel.panelWidth;
			panel.panelY = 60;
			panel.viewHeight = panel.areaHeight - 81;
			panel.originX = panel.panelX - 2;
			panel.scrollX = -(Game.screenWidth + panel.width);
			panel.leftOffset = Game.screenWidth - panel.width;
		}
		this.labels2 = this.cellGrid[this.mode2];
		// Narrower tabs for more than four tabs, so that the row still fits in the 176-pixel width
		// (5 × 35 = 175).
		if (this.labels2.length > 4) {
			this.columnWidth = 35;
		} else {
			this.columnWidth = 42;
		}
		// Spreads the leftover width evenly over the gaps before, between and after the tabs,
		// using integer division. Four 42-wide tabs give (176 - 168) / 5 = 1; two give (176 - 84)
		// / 3 = 30; five 35-wide tabs give (176 - 175) / 6 = 0.
		this.itemGap = (this.width - this.labels2.length * this.columnWidth) / (this.labels2.length + 1);
		this.fireRecord = new int[this.labels2.length];
		this.fireRecord = new int[this.labels2.length];
		this.itemOffsets = new int[this.labels2.length];
		// Under touch input each tab starts with no row selected (-1); with keys, row 0 starts
		// highlighted so that navigation has a starting point.
		for (int i = 0; i < this.labels2.length; ++i) {
			this.fireRecord[i] = Game.touchMode ? -1 : 0;
		}
		// Any mode other than the gem modes 19 and 20 releases the four gem slots. For each
		// occupied slot, its item's inUse flag is cleared and the slot is emptied, so the item is
		// available again in the ordinary lists.
		if (this.mode2 != 19 && this.mode2 != 20) {
			if (Fighter.gemSlots[0] != null) {
				Fighter.items[Fighter.gemSlots[0].kind].inUse = false;
				Fighter.gemSlots[0] = null;
			}
			if (Fighter.gemSlots[1] != null) {
				Fighter.items[Fighter.gemSlots[1].kind].inUse = false;
				Fighter.gemSlots[1] = null;
			}
			if (Fighter.gemSlots[2] != null) {
				Fighter.items[Fighter.gemSlots[2].kind].inUse = false;
				Fighter.gemSlots[2] = null;
			}
			if (Fighter.gemSlots[3] != null) {
				Fighter.items[Fighter.gemSlots[3].kind].inUse = false;
				Fighter.gemSlots[3] = null;
			}
		}
	}

	/**
	 * Resets the per-opening state and sets busy, without which handleInput2 ignores all input.
	 * The menu button goes to the top bar in touch mode, or 19 pixels in from the bottom-right
	 * corner otherwise.
	 */
	public final void enter() {
		this.focusHeight = this.rowHeight;
		this.cooldown = -1;
		this.quantity = 1;
		if (Game.touchMode) {
			this.menuPanel.x = 156;
			this.menuPanel.y = 3;
		} else {
			this.menuPanel.x = Game.screenWidth - 19;
			this.menuPanel.y = Game.screenHeight - 19;
		}
		this.busy = true;
		this.hasBossEntries = false;
		MenuPanel panel = Game.leftPanel;
	}

	/**
	 * Early returns, in order: a boss-entry state, a panel not yet entered, an open message box,
	 * then a showing popup, which gets the frame instead of the panel.
	 */
	public final void handleInput2() {
		if (this.hasBossEntries) {
			return;
		}
		if (!this.busy) {
			return;
		}
		if (MessageBox.active) {
			return;
		}
		// The keys and pointer are cleared after the popup updates, so the same press cannot also
		// act on the panel underneath.
		if (this.popup != null && this.popup.showing) {
			this.popup.update();
			Game.clearKeys();
			Game.clearPointer();
			return;
		}
		// Key 13 steps back one level: it closes action mode if that is open, and otherwise resets
		// the whole panel.
		if (Game.keys[13]) {
			if (this.active2) {
				this.onBack();
			} else {
				this.resetState();
			}
			Game.clearKeys();
			return;
		}
		// Keys 12 or 5 open action mode for the selected row, which needs a row to be selected
		// (selectedIndex not -1). The button state is reset so the action area opens at its first
		// button.
		if ((Game.keys[12] || Game.keys[5]) && !this.active2 && this.selectedIndex != -1) {
			this.active2 = true;
			this.fireCountdown = 1;
			this.bottomY2 = 0;
			this.dragOffset2 = 0;
			this.buttonFocus = 0;
			Game.clearKeys();
		}
		// Tab switching is always active in touch mode. With keys it is active only while
		// listReady is false; when prepareSelection has opened a sub-item row, left/right move
		// hoverIndex instead (see the mode 21 block below).
		if (!Game.touchMode && !this.listReady || Game.touchMode) {
			MenuPanel panel = this;
			final int prevCategory = this.category;
			if (!panel.active2) {
				// Moving right past the last tab wraps to tab 0, unless a right panel exists. In
				// that case the tab stays on the last one and focus passes to the right panel;
				// e.g. with three tabs, 2 → 3 becomes 2 and rightPanelFocused is set.
				if (Game.keys[6]) {
					panel.category++;
					if (panel.category >= panel.labels2.length) {
						if (Game.rightPanel != null) {
							panel.category = panel.labels2.length - 1;
							Game.rightPanelFocused = true;
						} else {
							panel.category = 0;
						}
					}
					panel.selectedIndex = panel.fireRecord[panel.category];
					panel.itemTypes[panel.mode2] = panel.category;
					Game.keys[6] = false;
				}
				// Moving left wraps from tab 0 to the last tab and always takes focus back from
				// the right panel.
				if (Game.keys[4]) {
					panel.category--;
					if (panel.category < 0) {
						panel.category = panel.labels2.length - 1;
					}
					if (Game.rightPanelFocused) {
						Game.rightPanelFocused = false;
					}
					panel.selectedIndex = panel.fireRecord[panel.category];
					panel.itemTypes[panel.mode2] = panel.category;
					Game.keys[4] = false;
				}
			}
			// Tab i is hit-tested at x = i*columnWidth + (i+1)*itemGap, y = 2, size columnWidth ×
			// 25. With 42-wide tabs and a gap of 1, tab 2 spans x 86 to 127.
			if (Game.pointerTapped) {
				int offset = 0;
				for (int index = 0; index < panel.labels2.length; ++index) {
					offset += panel.itemGap;
					if (Game.isPointerIn(index * panel.columnWidth + offset, 2, panel.columnWidth, 25)) {
						panel.category = index;
						panel.itemTypes[panel.mode2] = index;
						Game.pointerTapped = false;
						panel.selectedIndex = panel.fireRecord[panel.category];
						break;
					}
				}
			}
			// Runs only when the tab actually changed this frame, and rebuilds the list for the
			// new tab according to mode2. Unlisted modes rebuild nothing but still get the
			// selection and input reset below.
			if (prevCategory != panel.category) {
				switch (panel.mode2) {
					case 0: {
						// The horizontal slide position is saved and restored around
						// setupCategory, so switching tabs in modes 0 and 1 does not move the
						// panel.
						final int savedScroll = panel.scrollX;
						panel.setupCategory();
						panel.leftOffset = savedScroll;
						panel.scrollX = savedScroll;
						break;
					}
					case 1: {
						final int savedScroll = panel.scrollX;
						panel.setupCategory();
						panel.leftOffset = savedScroll;
						panel.scrollX = savedScroll;
						break;
					}
					case 2: {
						if (panel.category == 0) {
							panel.setupTabA();
							break;
						}
						panel.itemCount = Fighter.backpackItems.length;
						// Called after itemCount changes, so that the scroll range matches the new
						// list length.
						panel.clampScroll();
						break;
					}
					case 5: {
						panel.updateTabs();
						break;
					}
					case 16: {
						if (panel.category == 0) {
							panel.itemCount = Fighter.backpackItems.length;
						} else {
							panel.itemCount = MenuPanel.menuLabels.length;
						}
						panel.clampScroll();
						break;
					}
					case 18: {
						panel.setTopItems();
						break;
					}
					case 19: {
						if (panel.category == 0) {
							panel.itemCount = Fighter.gemSlots.length;
						} else {
							panel.itemCount = Fighter.mergeSlots.length;
						}
						panel.clampScroll();
						break;
					}
					case 20: {
						if (panel.category == 0) {
							panel.itemCount = Fighter.gemSlots.length;
						} else if (panel.category == 1) {
							panel.itemCount = Fighter.mergeSlots.length;
						} else {
							panel.setupItems();
						}
						panel.clampScroll();
						break;
					}
					// In mode 21, tab 0 builds the game menu, tab 1 clears the selection, tab 2
					// refreshes the list and tab 3 lists equipItems. If equipItems is null,
					// itemCount stays 0 and the selection fields are left as they were.
					case 21: {
						panel.active3 = false;
						if (panel.category == 0) {
							panel.initGameMenu();
						}
						if (panel.category == 1) {
							panel.clearSelection();
						}
						if (panel.category == 2) {
							panel.refreshList();
						}
						if (panel.category != 3) {
							break;
						}
						panel.listReady = false;
						panel.itemCount = 0;
						if (panel.equipItems != null) {
							panel.itemCount = panel.equipItems.length;
							new StringBuffer("currListLent= ").append(panel.equipItems.length);
							Diagnostics.log();
							panel.hoverIndex = -1;
							panel.selectedIndex = -1;
							panel.clampScroll();
							panel.scrollOffset = 0;
							panel.scrollY = 0;
						}
						break;
					}
					case 23: {
						if (panel.category == 0) {
							panel.setupItems();
						} else if (panel.category == 1) {
							panel.itemCount = Fighter.backpackItems.length;
						} else if (panel.category == 2) {
							panel.itemCount = Fighter.chestItems.length;
						} else {
							panel.itemCount = MenuPanel.menuLabels.length;
						}
						panel.clampScroll();
						break;
					}
					case 24: {
						if (panel.category == 0) {
							if (panel.equals(Game.leftPanel)) {
								panel.setupItems();
							} else if (panel.equals(Game.rightPanel)) {
								panel.setListMode(false);
							}
						}
						if (panel.category == 1) {
							panel.setListMode(true);
						}
						if (panel.category == 2) {
							panel.setListMode(false);
						}
						break;
					}
					default:
						break;
				}
				// Restores the row last selected on the new tab. Open action mode is closed, and
				// scrollOffset is pulled back within maxScroll2.
				panel.selectedIndex = panel.fireRecord[panel.category];
				if (panel.active2) {
					panel.active2 = false;
					panel.bottomY2 = 0;
					panel.dragOffset2 = 0;
					if (panel.scrollOffset > panel.maxScroll2) {
						panel.scrollOffset = panel.maxScroll2;
					}
				}
				// Clearing all input here means the press that switched tabs is not processed
				// again by handleInput later in this frame.
				Game.clearPointer();
				Game.clearKeys();
				Game.resetInputState();
			}
		}
		switch (this.mode2) {
			case 21: {
				this.handleInput();
				// For the sub-item row of mode 21 tab 0, left/right move hoverIndex after
				// handleInput has run. On row 0 it wraps across filteredIndices. On rows from 2,
				// when connected and the row has extraLines, it wraps across those lines.
				if (this.category == 0) {
					MenuPanel panel = this;
					if (this.selectedIndex == -1) {
						panel.hoverIndex = -1;
						break;
					}
					if (panel.filteredIndices != null) {
						if (Game.keys[4]) {
							panel.currentInfo = panel.getSelectedInfo();
							--panel.hoverIndex;
							if (panel.selectedIndex == 0 && panel.hoverIndex < 0) {
								panel.hoverIndex = panel.filteredIndices.length - 1;
							}
							if (panel.selectedIndex > 1 && panel.connected
									&& panel.currentInfo != null && panel.currentInfo.extraLines != null && panel.hoverIndex < 0) {
								panel.hoverIndex = panel.currentInfo.extraLines.length - 1;
							}
							Game.keys[4] = false;
							break;
						}
						if (Game.keys[6]) {
							panel.currentInfo = panel.getSelectedInfo();
							++panel.hoverIndex;
							if (panel.selectedIndex == 0 && panel.hoverIndex > panel.filteredIndices.length - 1) {
								panel.hoverIndex = 0;
							}
							if (panel.selectedIndex > 1 && panel.connected
									&& panel.currentInfo != null && panel.currentInfo.extraLines != null
									&& panel.hoverIndex > panel.currentInfo.extraLines.length - 1) {
								panel.hoverIndex = 0;
							}
							Game.keys[6] = false;
						}
					}
					return;
				}
				break;
			}
			default: {
				this.handleInput();
				break;
			}
		}
	}

	/**
	 * Rows 0 and 1 are fixed entries, and row n ≥ 2 maps to message n - 2. With three messages,
	 * row 4 returns element 2, while row 5 fails the check 5 > 3 + 1 and returns null.
	 */
	private ChatMessage2 getSelectedInfo() {
		if (this.selectedIndex < 2) {
			return null;
		}
		if (this.selectedIndex > ChatMessage2.messages.size() + 1) {
			return null;
		}
		return (ChatMessage2) ChatMessage2.messages.elementAt(this.selectedIndex - 2);
	}

	/**
	 * Converts pointerX into a sub-item index on the selected row. Row 0 uses the gridCells cells,
	 * centred in the panel. With panelX 2, panelWidth 172 and four 42-wide cells, left = 2 + 86 -
	 * 84 = 4, and pointerX 50 gives (50 - 4) / 42 = 1.
	 */
	private void updateHoverIndex() {
		if (this.category == 0 && this.mode2 == 21) {
			if (this.selectedIndex == -1) {
				return;
			}
			int left = 0;
			if (this.selectedIndex == 0) {
				left = this.panelX + this.panelWidth / 2 - this.gridCells.length * this.columnWidth / 2;
				this.hoverIndex = (Game.pointerX - left) / this.columnWidth;
			} else {
				// Message rows place their extraLines as 40-pixel cells, right-aligned so that
				// they end 2 pixels before the panel's right edge.
				this.currentInfo = this.getSelectedInfo();
				if (this.currentInfo != null) {
					if (this.currentInfo.extraLines != null) {
						left = this.panelX + this.panelWidth - 2
								- this.currentInfo.extraLines.length * 40;
						this.hoverIndex = (Game.pointerX - left) / 40;
					}
					// A layout-2 message resets the focused row height to the standard rowHeight.
					if (this.currentInfo.layout == 2) {
						Diagnostics.log();
						this.focusHeight = this.rowHeight;
					}
				}
			}
			// A pointer left of the sub-item area means no sub-item is hovered.
			if (Game.pointerX < left) {
				this.hoverIndex = -1;
			}
		}
	}

	/**
	 * Modes 28 and 29 have no separate action level, so back resets the panel. In other modes,
	 * back only closes action mode and keeps scrollOffset within maxScroll2.
	 */
	public final void onBack() {
		if (this.mode2 == 28 || this.mode2 == 29) {
			Game.pointerTapped = false;
			this.resetState();
		} else {
			Game.pointerTapped = false;
			this.active2 = false;
			if (this.scrollOffset > this.maxScroll2) {
				this.scrollOffset = this.maxScroll2;
			}
			this.bottomY2 = 0;
			this.dragOffset2 = 0;
		}
	}

	/**
	 * Prepares the sub-item list for mode 21 tab 0, and sets listReady, which handleInput2 uses to
	 * turn left/right keys from tab switching into sub-item movement.
	 */
	private void prepareSelection() {
		if (this.mode2 == 21 && this.category == 0) {
			this.listReady = false;
			new StringBuffer("select= ").append(this.selectedIndex);
			Diagnostics.log();
			// Row 0 gets one index per grid cell (0, 1, …, n-1). Row 1 has no sub-items. A message
			// row gets the single index 0.
			if (this.selectedIndex == 0) {
				this.filteredIndices = new int[this.gridCells.length];
				for (int idx = 0; idx < this.filteredIndices.length; ++idx) {
					this.filteredIndices[idx] = idx;
				}
				this.listReady = true;
			} else if (this.selectedIndex == 1) {
				this.listReady = false;
			} else {
				// When limited is set, the method returns with listReady still false from above,
				// so message rows open no sub-item list.
				if (this.limited) {
					return;
				}
				if (this.selectedIndex > 0) {
					this.filteredIndices = new int[1];
					for (int idx = 0; idx < this.filteredIndices.length; ++idx) {
						this.filteredIndices[idx] = idx;
					}
					this.listReady = true;
				}
			}
		}
	}

	static {
		// Registers the class under id 47, then fills the static images and tables before any
		// instance can be built.
		Static.regClass(47);
		cinitclone();
	}
}
