/*
 * A tabbed menu panel: it lays out a row of tabs for the current mode, turns key and pointer input
 * into tab changes and row or action selection, and reloads the list behind a tab whenever the tab
 * changes. The static initializer and the constructor load shared images and build the per-mode
 * tab-label table. layoutTab must run before update, because it fills currentItems and firedValues
 * from the current mode. groupSelections remembers the last tab of each mode across layouts. In
 * mode 21, rowCodes, actionIndex and selectedMessage are shared by update, updateSubCursor and
 * prepareSubList to track the action buttons of the selected row.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * One instance can serve either side of the screen: update compares itself with
 * coreLG.instance.leftMenu and rightMenu, and it hands focus to the right menu when the tab cursor
 * runs past the last tab.
 */
public final class MenuScreen implements Drawable {
	/**
	 * Until show sets this to true, update returns at once.
	 */
	public boolean active;
	public int marginX;
	public int scrollOffset;
	public int width;
	public int height;
	private int rowHeight;
	private int columnWidth;
	/**
	 * Scroll position that is clamped to maxScroll whenever an armed selection is cancelled or the
	 * tab changes.
	 */
	public int scrollOffset2;
	public int scrollOffset3;
	private int cellPadding;
	private int cellSpacing;
	private int maxScroll;
	private int[] savedScrolls;
	private int savedScroll;
	private int scrollX;
	private static Image dotImage;
	public static Image background;
	public int mode;
	public int tabIndex;
	private int itemGap;
	/**
	 * One entry per mode, the same length as helpTexts; -1 means no tab has been remembered, so
	 * layoutTab opens tab 0.
	 */
	private int[] groupSelections;
	/**
	 * Tab labels for the current mode, each label a pair of strings; its length is the tab count
	 * used for wrapping, hit testing and spacing.
	 */
	private String[][] currentItems;
	/**
	 * Action codes for the selected row in mode 21, tab 0; prepareSubList fills it with 0..n-1 and
	 * update wraps actionIndex over its length.
	 */
	private int[] rowCodes;
	public String[][] labelRows;
	public int[] itemCounts;
	public int[] columnWidths;
	private static String[][] menuLabels;
	private static String[][] fallbackText;
	private static String[][] menuTexts;
	private static String[][] menuOptions;
	private String[][] emptyLabels;
	private String[][] buyLabels;
	private String[][] sellLabels;
	public String[][] menuLabels2;
	/**
	 * Indexed by mode, so mode must stay below its 30 entries.
	 */
	public String[][][] helpTexts;
	private static Image gaugeImage;
	public int itemCount;
	/**
	 * Remembered selectedRow for each tab, restored whenever that tab becomes current.
	 */
	private int[] firedValues;
	private Item selectedItem;
	private ChatMessage focusItem;
	public ChatMessage[] equipSlots;
	public ChatMessage[] archivedMessages;
	public ItemList leftList;
	public ItemList rightList;
	public Item[] inventory;
	public Item[] equipped;
	private Callback infoPanel;
	private static Image bgTop;
	private static Image bgMiddle;
	private static Image bgBottom;
	private static Image barLeft;
	private static Image barMiddle;
	private static Image backgroundImage;
	private static Image itemBgLongSelected;
	private static Image itEquipImage;
	private static Image bd3Image;
	public static Image badgeImage;
	public static Image altBadgeImage;
	private static Image listHeader;
	public static Image barImage;
	private static Image arrowIcon;
	private static Image checkIcon;
	public byte currentTabIndex;
	public byte lastAction;
	public static int panelWidth;
	private static int panelCenterX;
	/**
	 * 0 places the panel at the left edge and 1 at the right edge; layoutTab changes panel
	 * geometry only for these two values.
	 */
	private int fadeState;
	private int panelX;
	private int panelY;
	public int panelWidth2;
	private int panelHeight;
	public DetailView detail;
	/**
	 * -1 means no row is selected; the select keys then do not arm awaitingRelease.
	 */
	private int selectedRow;
	private int actionIndex;
	/**
	 * While true on a non-touch device, update skips tab keys and pointer tab hits; prepareSubList
	 * sets it when the selected row has action buttons.
	 */
	private boolean dirty;
	public boolean hasGuild;
	public boolean canJoin;
	public boolean inGuild;
	private int dragOffset;
	private int dragStart;
	private int[] counts;
	private boolean dragging;
	private boolean flingBlocked;
	private int fireCountdown;
	private int flingVelocity;
	private ChatMessage2 selectedMessage;
	private String[][] chatLines2;
	private String title3;
	public String title;
	public int flashTimer;
	private int targetAccel;
	private int posVelocity;
	private boolean scrolling;
	public static String[] bossNames;
	public boolean[] flags;
	private boolean dirty2;
	private int listY;
	private int repeatTicks;
	private int bodyHeight;
	private int dragY;
	private int bottomEdge;
	public ItemList chatMessages;
	private String[] itemLabels;
	public static Image[] icons;
	private Fighter inventoryGrid;
	private int gridRow;
	private int potentialPoints;
	private int[] cellCounts;
	private int[] itemBonuses;
	private static Image cursorImage;
	private static Image cursorRight;
	private boolean loaded;
	/**
	 * Set when a select key is pressed on a selected row; while set, the tab keys are ignored and
	 * key slot 13 cancels it instead of calling refresh.
	 */
	public boolean awaitingRelease;
	private int selectX;
	private int selectY;
	public boolean needsRedraw;
	private int cooldown;

	private String[] chatLines;
	private ItemList actionMenu;
	private String[][] actionTexts;
	private byte modeCode;
	/**
	 * While visible, it receives every update and all keys and pointer input are cleared.
	 */
	public ColorTable popup;
	private boolean canDuplicate;
	private boolean canTarget;
	private boolean canClone;
	private boolean canFight;
	private static String[] actionNames;
	public ItemList descriptionText;
	private ItemList friendList;
	public ItemList resultList;
	private QueueEntry resultPanel;
	private ItemList countText;
	private String[] mapNames;
	private int selectedRowHeight;
	private int listOffset;
	public int[] itemIds;
	public short[] itemPrices;
	public byte[] itemGrades;
	private boolean busy;
	public boolean emptyState;
	public static String title2;
	private int[] rowColors;
	public static int[] cursorRows;
	public static int[] cursorCols;
	public static int[] itemIds2;
	public static int[] frameColors;
	public ItemList chatMenu;
	public ItemList extraList;
	private boolean allowSelect;
	public boolean canConfirm;
	private boolean busyFlag;
	private static String[][] cachedLabels;
	private int pendingQuantity;
	public int selectedRow2;

	static {
		// Passes 47 to Static.regClass before filling the static tables, so the constructor can
		// always read menuLabels, fallbackText, menuTexts, menuOptions and cachedLabels.
		Static.regClass(47);
		cinitclone();
	}

	/**
	 * Loads two icons and rebuilds the static label tables; the tables it sets are referenced by
	 * each later constructor call, not copied.
	 */
	public static void cinitclone() {
		dotImage = coreLG.instance.loadImage("/gui/icon.png");
		background = coreLG.instance.loadImage("/gui/stat.png");

		menuLabels = new String[][] { { "Rương", "Đồ" }, { "Ba lô", "" }, { "Hành", "Trang" } };
		fallbackText = new String[][] { { "Rương", "Đồ" }, { "Ba lô", "" } };
		menuTexts = new String[][] { { "Ba lô", "" }, { "Chức", "Năng" } };

		menuOptions = new String[][] { { "Trang", "bị" }, { "Ba lô", "" }, { "Rương", "Đồ" },
				{ "Chức", "Năng" } };

		(new String[1][])[0] = new String[] { "Khu", "Vực" };
		(new String[1][])[0] = new String[] { "Bản", "đồ" };

		gaugeImage = coreLG.instance.loadImage("/gui2/22.png");

		int[] slots = new int[] { 21, 0, 1, 2, 24, 3, 4, 5, 6, 27, 28, 29, 30 };
		int[] xs = new int[] { 24, 28, 92, 81, 49, 80, 131, 154, 199, 85, 154, 208, 218 };
		int[] ys = new int[] { 27, 63, 48, 96, 98, 131, 137, 95, 36, 203, 188, 167, 123 };
		int[] frames = new int[] { 22, 7, 8, 9, 25, 11, 12, 13, 10, 31, 32, 33, 34 };
		int[] widths = new int[] { 42, 26, 55, 29, 46, 115, 139, 188, 168, 145, 198, 219, 203 };
		int[] heights = new int[] { 62, 11, 110, 167, 208, 67, 37, 67, 9, 192, 202, 99, 156 };
		panelWidth = 176;
		// With panelWidth 176, the centre is 88.
		panelCenterX = panelWidth / 2;

		bossNames = new String[] { "0", "100-1000", "1000-10000", "10000-50000" };

		cursorImage = coreLG.instance.loadImage("/gui2/imgPopup2.png");
		cursorRight = coreLG.instance.loadImage("/gui2/imgPopup1.png");

		actionNames = new String[] { "", "Chọn chiến trường", "Chọn tiền cược", "Thoát" };
		int[][] colors = new int[][] { { 18687, 16869, 15052, 13235, 11161, 9344 }, { 45824, 39168, 32768, 26112, 19712, 13056 }, { 16744192, 15037184, 13395456, 11753728, 10046464, 8404992 }, { 13500671, 12058853, 10682572, 9371827, 7995545, 6684800 }, { 16711705, 15007767, 13369364, 11730962, 10027023, 8388621 } };
		int[] levels = new int[] { 2, 1, 1, 1, 1, 1 };
		// Reads the Strings tab arrays when this method runs, so later changes to those fields are
		// not seen here.
		cachedLabels = new String[][] { Strings.firstTab, Strings.secondTab, Strings.thirdTab };
	}

	/**
	 * Builds the per-mode label table, then the per-mode selection memory sized from it, then
	 * loads any shared image that is still null.
	 */
	public MenuScreen() {
		new Callback(Strings.defaultCommandLabel(), 0);
		this.labelRows = new String[][] { { "Vật", "phẩm" }, { "Trang", "bị" }, { "Đặc", "biệt" },
				{ "Biệt", "đội" } };
		String[][] allLabels = new String[][] { { "Vật", "phẩm" }, { "Trang", "bị" }, { "Đặc", "biệt" },
				{ "Biệt", "đội" }, { "Hành", "Trang" } };
		this.emptyLabels = new String[][] { { "", "" } };
		this.buyLabels = new String[][] { { "Đính", "ngọc" }, { "Nhập", "ngọc" } };
		this.sellLabels = new String[][] { { "Đính", "ngọc" }, { "Nhập", "ngọc" }, { "Hành", "Trang" } };
		// tab labels per screen mode, indexed by mode
		this.helpTexts = new String[][][] { this.labelRows, this.labelRows, fallbackText, this.emptyLabels,
				this.emptyLabels, menuLabels, this.emptyLabels, this.emptyLabels, this.emptyLabels, this.emptyLabels, this.emptyLabels, this.emptyLabels, this.emptyLabels, this.emptyLabels, this.emptyLabels, this.emptyLabels, menuTexts,
				this.emptyLabels, this.emptyLabels, this.buyLabels, this.sellLabels, this.menuLabels2, this.emptyLabels, menuOptions, cachedLabels, this.emptyLabels, this.emptyLabels, this.emptyLabels, this.emptyLabels, this.emptyLabels };

		this.fadeState = 0;
		this.counts = new int[3];
		this.title3 = "";
		this.title = "";
		this.flags = new boolean[4];
		this.chatMessages = new ItemList("");
		this.itemLabels = new String[] { "Sinh lực", "Phòng thủ", "Tấn công", "May mắn", "Đồng đội", "Tốc độ" };
		this.itemBonuses = new int[6];
		this.canDuplicate = false;
		this.canTarget = false;
		this.canClone = false;
		this.canFight = false;
		// With panelWidth 176 this is 174.
		this.listOffset = panelWidth - 2;
		this.itemPrices = new short[6];
		this.itemGrades = new byte[6];
		this.rowColors = new int[] { 0x00AA00, 0xE0F812, 0xD80000 };
		this.chatMenu = new ItemList("vMyGD");
		this.extraList = new ItemList("vFriendGD");
		// Must follow the helpTexts assignment, since groupSelections is sized from
		// helpTexts.length.
		this.initSelections();
		new Callback("Tìm khu vực", this, 1094, null);
		// Kept in infoPanel so that show can place it for touch or key layouts.
		this.infoPanel = new Callback("", this, 1009, null);

		// Images are cached in static fields, so only the first instance reads them from
		// resources; later instances reuse them.
		if (bgTop == null) bgTop = coreLG.instance.loadImage("/gui2/tabshop0.png");
		if (bgMiddle == null) bgMiddle = coreLG.instance.loadImage("/gui2/tabshop1.png");
		if (bgBottom == null) bgBottom = coreLG.instance.loadImage("/gui2/tabshop2.png");

		if (backgroundImage == null) backgroundImage = coreLG.instance.loadImage("/gui2/tabshops0.png");
		if (itemBgLongSelected == null) itemBgLongSelected = coreLG.instance.loadImage("/gui2/tabshops1.png");
		if (barLeft == null) barLeft = coreLG.instance.loadImage("/gui2/it.png");
		if (itEquipImage == null) itEquipImage = coreLG.instance.loadImage("/gui2/itequip.png");
		if (barMiddle == null) barMiddle = coreLG.instance.loadImage("/gui2/itf.png");
		if (bd3Image == null) bd3Image = coreLG.instance.loadImage("/gui2/bd3.png");

		if (badgeImage == null) badgeImage = coreLG.instance.loadImage("/imgMoney.png");
		if (altBadgeImage == null) altBadgeImage = coreLG.instance.loadImage("/imgDiamond.png");
		if (listHeader == null) listHeader = coreLG.instance.loadImage("/gui2/loa.png");
		if (barImage == null) barImage = coreLG.instance.loadImage("/gui2/bua0.png");
		if (arrowIcon == null) arrowIcon = coreLG.instance.loadImage("/gui2/bua1.png");
		if (checkIcon == null) checkIcon = coreLG.instance.loadImage("/gui2/socket.png");

	}

	/**
	 * Marks every mode as having no remembered tab.
	 */
	private void initSelections() {
		this.groupSelections = new int[this.helpTexts.length];

		for (int i = 0; i < this.groupSelections.length; ++i) {
			this.groupSelections[i] = -1;
		}

	}

	/**
	 * Restores the remembered tab for mode, then sets panel geometry for the side given by state.
	 * With screen width 240: state 0 gives panelX 2, panelWidth2 172, scrollX 172; state 1 gives
	 * panelX 68, marginX 66, scrollX -416 and savedScroll 64. panelHeight is the screen height
	 * minus 81 in both cases.
	 */
	private void layoutTab(int state) {
		this.tabIndex = 0;
		if (this.groupSelections[this.mode] != -1) {
			this.tabIndex = this.groupSelections[this.mode];
		}

		this.width = panelWidth;
		this.height = coreLG.instance.screenHeight;
		this.scrollOffset = 0;
		this.rowHeight = 24;
		this.fadeState = state;
		MenuScreen me = this;
		if (this.fadeState == 0) {
			me.panelX = 2;
			me.panelY = 60;
			me.panelWidth2 = me.width - 4;
			me.panelHeight = me.height - 81;
			me.scrollX = me.panelWidth2;
			me.savedScroll = 0;
			me.marginX = 0;
		} else if (me.fadeState == 1) {
			me.panelWidth2 = me.width - 4;
			me.panelX = coreLG.instance.screenWidth - me.panelWidth2;
			me.panelY = 60;
			me.panelHeight = me.height - 81;
			me.marginX = me.panelX - 2;
			me.scrollX = -(coreLG.instance.screenWidth + me.width);
			me.savedScroll = coreLG.instance.screenWidth - me.width;
		}

		this.currentItems = this.helpTexts[this.mode];
		// More than four tabs get narrower columns so that they still fit in the panel width.
		if (this.currentItems.length > 4) {
			this.columnWidth = 35;
		} else {
			this.columnWidth = 42;
		}

		// Spreads the leftover width over the gaps between and around the tabs, using integer
		// division: four tabs in 176 give (176-168)/5 = 1, five tabs give (176-175)/6 = 0.
		this.itemGap = (this.width - this.currentItems.length * this.columnWidth) / (this.currentItems.length + 1);
		this.firedValues = new int[this.currentItems.length];
		this.firedValues = new int[this.currentItems.length];
		this.savedScrolls = new int[this.currentItems.length];

		for (int i = 0; i < this.currentItems.length; ++i) {
			// On touch devices no row is preselected (-1); on key devices each tab starts on row
			// 0.
			this.firedValues[i] = coreLG.instance.isTouch ? -1 : 0;
		}

		// outside the gem screens, release any items still held in the socket slots
		if (this.mode != 19 && this.mode != 20) {
			// Each socket slot points into Fighter.inventoryItems by index; the item's selected
			// flag is cleared before the slot is nulled, so the item is not left marked.
			if (Fighter.socketSlots[0] != null) {
				Fighter.inventoryItems[Fighter.socketSlots[0].index].selected = false;
				Fighter.socketSlots[0] = null;
			}

			if (Fighter.socketSlots[1] != null) {
				Fighter.inventoryItems[Fighter.socketSlots[1].index].selected = false;
				Fighter.socketSlots[1] = null;
			}

			if (Fighter.socketSlots[2] != null) {
				Fighter.inventoryItems[Fighter.socketSlots[2].index].selected = false;
				Fighter.socketSlots[2] = null;
			}

			if (Fighter.socketSlots[3] != null) {
				Fighter.inventoryItems[Fighter.socketSlots[3].index].selected = false;
				Fighter.socketSlots[3] = null;
			}
		}

	}

	/**
	 * Copies rowHeight, so layoutTab should already have run. Touch layouts pin infoPanel at (156,
	 * 3); key layouts put it 19 pixels in from the bottom-right corner. Clearing loaded lets
	 * update run.
	 */
	public final void show() {
		this.selectedRowHeight = this.rowHeight;
		this.cooldown = -1;
		this.gridRow = 1;
		if (coreLG.instance.isTouch) {
			this.infoPanel.x = 156;
			this.infoPanel.y = 3;
		} else {
			this.infoPanel.x = coreLG.instance.screenWidth - 19;
			this.infoPanel.y = coreLG.instance.screenHeight - 19;
		}

		this.active = true;
		this.loaded = false;
		MenuScreen leftMenu = coreLG.instance.leftMenu;
	}

	/**
	 * Handles one frame of input in priority order: an open popup, key slot 13, the select keys,
	 * tab changes with their list reloads, then per-mode row handling.
	 */
	public final void update() {
		if (this.loaded) {
			return;
		}

		if (!this.active) {
			return;
		}

		if (GameState.locked) {
			return;
		}

		if (this.popup != null && this.popup.visible) {
			this.popup.update();
			coreLG.instance.clearKeys();
			coreLG.instance.clearPointer();
			return;
		}

		// Consumes the key either way: it drops an armed selection if there is one, otherwise it
		// calls refresh.
		if (coreLG.instance.keys[13]) {
			if (this.awaitingRelease) {
				this.cancelDrag();
			} else {
				this.refresh();
			}

			coreLG.instance.clearKeys();
			return;
		}

		// Arms a selection only when a row is selected, and resets the drag measures so that a new
		// press starts from zero.
		if ((coreLG.instance.keys[12] || coreLG.instance.keys[5]) && !this.awaitingRelease && this.selectedRow != -1) {
			this.awaitingRelease = true;
			this.fireCountdown = 1;
			this.bottomEdge = 0;
			this.dragY = 0;
			this.bodyHeight = 0;
			coreLG.instance.clearKeys();
		}

		// Equivalent to isTouch || !dirty: key devices cannot change tabs while a row's action
		// buttons are open.
		if (!coreLG.instance.isTouch && !this.dirty || coreLG.instance.isTouch) {
			int prevTab = this.tabIndex;
			if (!this.awaitingRelease) {
				if (coreLG.instance.keys[6]) {
					++this.tabIndex;
					// Past the last tab, focus moves to the right menu if one exists and the
					// cursor stays on the last tab; otherwise it wraps to 0. With three tabs, 2 +
					// 1 = 3 becomes 2 or 0.
					if (this.tabIndex >= this.currentItems.length) {
						if (coreLG.instance.rightMenu != null) {
							this.tabIndex = this.currentItems.length - 1;
							coreLG.instance.rightFocused = true;
						} else {
							this.tabIndex = 0;
						}
					}

					// Restores the row this tab had and records the tab so that the next layoutTab
					// reopens it.
					this.selectedRow = this.firedValues[this.tabIndex];
					this.groupSelections[this.mode] = this.tabIndex;
					coreLG.instance.keys[6] = false;
				}

				if (coreLG.instance.keys[4]) {
					--this.tabIndex;
					// Going left always wraps to the last tab and takes focus back from the right
					// menu.
					if (this.tabIndex < 0) {
						this.tabIndex = this.currentItems.length - 1;
					}

					if (coreLG.instance.rightFocused) {
						coreLG.instance.rightFocused = false;
					}

					this.selectedRow = this.firedValues[this.tabIndex];
					this.groupSelections[this.mode] = this.tabIndex;
					coreLG.instance.keys[4] = false;
				}
			}

			if (coreLG.instance.pointerClicked) {
				int offset = 0;

				// Tab i is hit inside x = i*columnWidth + (i+1)*itemGap, y 2, width columnWidth,
				// height 25; with gap 1 and width 42, tab 1 spans x 44 to 85.
				for (int index = 0; index < this.currentItems.length; ++index) {
					offset += this.itemGap;
					if (coreLG.instance.isPointerIn(index * this.columnWidth + offset, 2, this.columnWidth, 25)) {
						this.tabIndex = index;
						this.groupSelections[this.mode] = index;
						coreLG.instance.pointerClicked = false;
						this.selectedRow = this.firedValues[this.tabIndex];
						break;
					}
				}
			}

			// Only a real tab change reloads the list; modes not listed here keep their current
			// list.
			if (prevTab != this.tabIndex) {
				switch (this.mode) {
				case 0: {
					// resetView would move the horizontal scroll, so it is saved first and written
					// back to both scrollX and savedScroll.
					int scroll = this.scrollX;
					this.resetView();
					this.savedScroll = scroll;
					this.scrollX = scroll;
					break;
				}
				case 1: {
					int scroll = this.scrollX;
					this.resetView();
					this.savedScroll = scroll;
					this.scrollX = scroll;
					break;
				}
				case 2: {
					if (this.tabIndex == 0) {
						this.showCategoryList();
					} else {
						this.itemCount = Fighter.backpackItems.length;
						this.updateScrollBounds();
					}
					break;
				}
				case 5: {
					this.showItemList();
					break;
				}
				case 16: {
					if (this.tabIndex == 0) {
						this.itemCount = Fighter.backpackItems.length;
					} else {
						this.itemCount = actionNames.length;
					}

					this.updateScrollBounds();
					break;
				}
				case 18: {
					this.loadTopList();
					break;
				}
				case 19: {
					if (this.tabIndex == 0) {
						this.itemCount = Fighter.socketSlots.length;
					} else {
						this.itemCount = Fighter.mergeSlots.length;
					}

					this.updateScrollBounds();
					break;
				}
				case 20: {
					if (this.tabIndex == 0) {
						this.itemCount = Fighter.socketSlots.length;
					} else if (this.tabIndex == 1) {
						this.itemCount = Fighter.mergeSlots.length;
					} else {
						this.showMainList();
					}

					this.updateScrollBounds();
					break;
				}
				// Each of the four tabs has its own loader; tab 3 sizes the list from equipped and
				// clears selection and scroll, but leaves them unchanged when equipped is null.
				case 21: {
					this.emptyState = false;
					if (this.tabIndex == 0) {
						this.startSession();
					}

					if (this.tabIndex == 1) {
						this.resetListSize();
					}

					if (this.tabIndex == 2) {
						this.refreshList();
					}

					if (this.tabIndex == 3) {
						MenuScreen inner = this;
						this.dirty = false;
						inner.itemCount = 0;
						if (inner.equipped != null) {
							inner.itemCount = inner.equipped.length;
							new StringBuffer("currListLent= ").append(inner.equipped.length);
							Display.log();
							inner.actionIndex = -1;
							inner.selectedRow = -1;
							inner.updateScrollBounds();
							inner.scrollOffset2 = 0;
							inner.scrollOffset3 = 0;
						}
					}
					break;
				}
				case 23: {
					if (this.tabIndex == 0) {
						this.showMainList();
					} else if (this.tabIndex == 1) {
						this.itemCount = Fighter.backpackItems.length;
					} else if (this.tabIndex == 2) {
						this.itemCount = Fighter.chestItems.length;
					} else {
						this.itemCount = actionNames.length;
					}

					this.updateScrollBounds();
					break;
				}
				case 24: {
					if (this.tabIndex == 0) {
						if (this.equals(coreLG.instance.leftMenu)) {
							this.showMainList();
						} else if (this.equals(coreLG.instance.rightMenu)) {
							this.switchList(false);
						}
					}

					if (this.tabIndex == 1) {
						this.switchList(true);
					}

					if (this.tabIndex == 2) {
						this.switchList(false);
					}
					break;
				}
				default:
					break;
				}

				// After a reload, the remembered row is reapplied and any armed selection is
				// dropped, with scrollOffset2 clamped to the new maxScroll.
				this.selectedRow = this.firedValues[this.tabIndex];
				if (this.awaitingRelease) {
					this.awaitingRelease = false;
					this.bottomEdge = 0;
					this.dragY = 0;
					if (this.scrollOffset2 > this.maxScroll) {
						this.scrollOffset2 = this.maxScroll;
					}
				}

				// Clears all input so that the press that changed the tab is not also handled by
				// the new list.
				coreLG.instance.clearPointer();
				coreLG.instance.clearKeys();
				coreLG.instance.resetInput();
			}
		}

		switch (this.mode) {
		case 21:
			this.handleInput();

			// In mode 21, tab 0, the horizontal keys move actionIndex across the selected row's
			// buttons instead of changing tabs.
			if (this.tabIndex == 0) {
				MenuScreen me = this;
				if (this.selectedRow == -1) {
					me.actionIndex = -1;
					break;
				}

				// Without rowCodes the method returns here, and the horizontal keys are not
				// consumed.
				if (me.rowCodes != null) {

					// Row 0 wraps below zero to the last row code (length 3: 0 becomes -1, then
					// 2); rows from 2 wrap to the message's last action only when canJoin is set.
					if (coreLG.instance.keys[4]) {
						me.selectedMessage = me.getSubItem();
						--me.actionIndex;
						if (me.selectedRow == 0 && me.actionIndex < 0) {
							me.actionIndex = me.rowCodes.length - 1;
						}

						// selectedMessage can be null here when selectedRow lies beyond the list.
						// It is checked before its actions are read.
						if (me.selectedRow > 1 && me.canJoin && me.selectedMessage != null && me.selectedMessage.actions != null && me.actionIndex < 0) {
							me.actionIndex = me.selectedMessage.actions.length - 1;
						}

						coreLG.instance.keys[4] = false;
						break;
					}

					// Mirrors the left key: moving past the last code or action wraps back to 0.
					if (coreLG.instance.keys[6]) {
						me.selectedMessage = me.getSubItem();
						++me.actionIndex;
						if (me.selectedRow == 0 && me.actionIndex > me.rowCodes.length - 1) {
							me.actionIndex = 0;
						}

						if (me.selectedRow > 1 && me.canJoin && me.selectedMessage != null && me.selectedMessage.actions != null && me.actionIndex > me.selectedMessage.actions.length - 1) {
							me.actionIndex = 0;
						}

						coreLG.instance.keys[6] = false;
					}
				}
				return;
			}
			break;
		default:
			this.handleInput();
			break;
		}
	}

	/**
	 * Rows 0 and 1 are fixed rows, so row n maps to list element n-2; with a list of 3, rows 2 to
	 * 4 are valid and row 5 gives null.
	 */
	private ChatMessage2 getSubItem() {
		if (this.selectedRow < 2) {
			return null;
		}

		if (this.selectedRow > ChatMessage2.list.size() + 1) {
			return null;
		}

		return (ChatMessage2) ChatMessage2.list.elementAt(this.selectedRow - 2);
	}

	/**
	 * Turns pointerX into actionIndex for the selected row. Row 0 centres its buttons: panelX 2,
	 * panelWidth2 172, three lines and columnWidth 42 give left = 2 + 86 - 63 = 25, so pointerX
	 * 100 gives (75)/42 = 1. Rows from 2 right-align buttons 40 wide, 2 pixels in from the panel
	 * edge.
	 */
	private void updateSubCursor() {
		if (this.tabIndex == 0 && this.mode == 21) {
			if (this.selectedRow == -1) {
				return;
			}

			int left = 0;
			if (this.selectedRow == 0) {
				left = this.panelX + this.panelWidth2 / 2 - this.chatLines2.length * this.columnWidth / 2;
				this.actionIndex = (coreLG.instance.pointerX - left) / this.columnWidth;
			} else {
				this.selectedMessage = this.getSubItem();
				if (this.selectedMessage != null) {
					if (this.selectedMessage.actions != null) {
						left = this.panelX + this.panelWidth2 - 2 - this.selectedMessage.actions.length * 40;
						this.actionIndex = (coreLG.instance.pointerX - left) / 40;
					}

					if (this.selectedMessage.type == 2) {
						Display.log();
						this.selectedRowHeight = this.rowHeight;
					}
				}
			}

			// Integer division truncates toward zero, so a pointer up to one column left of the
			// buttons would otherwise give 0; this maps it to -1.
			if (coreLG.instance.pointerX < left) {
				this.actionIndex = -1;
			}
		}

	}

	/**
	 * Modes 28 and 29 treat cancelling as a refresh; other modes only disarm the selection and
	 * pull scrollOffset2 back within maxScroll.
	 */
	public final void cancelDrag() {
		if (this.mode != 28 && this.mode != 29) {
			coreLG.instance.pointerClicked = false;
			this.awaitingRelease = false;
			if (this.scrollOffset2 > this.maxScroll) {
				this.scrollOffset2 = this.maxScroll;
			}

			this.bottomEdge = 0;
			this.dragY = 0;
		} else {
			coreLG.instance.pointerClicked = false;
			this.refresh();
		}
	}

	/**
	 * Builds the action codes for the selected row in mode 21, tab 0: row 0 gets one code per
	 * entry of chatLines2, row 1 gets none, and later rows get a single code unless hasGuild is
	 * set. dirty ends true only when codes were built.
	 */
	private void prepareSubList() {
		if (this.mode == 21 && this.tabIndex == 0) {
			this.dirty = false;
			new StringBuffer("select= ").append(this.selectedRow);
			Display.log();
			if (this.selectedRow == 0) {
				this.rowCodes = new int[this.chatLines2.length];

				for (int i = 0; i < this.rowCodes.length; ++i) {
					this.rowCodes[i] = i;
				}

				this.dirty = true;
			} else if (this.selectedRow == 1) {
				this.dirty = false;
			} else {
				if (this.hasGuild) {
					return;
				}

				if (this.selectedRow > 0) {
					this.rowCodes = new int[1];

					for (int i = 0; i < this.rowCodes.length; ++i) {
						this.rowCodes[i] = i;
					}

					this.dirty = true;
				}
			}
		}

	}

}
