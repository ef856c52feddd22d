package game2;

import game2.coreLG.GameCanvas;
import javax.microedition.lcdui.Image;

public final class Sprites2 implements ActionListener {
    public boolean selectable;
    public int marginX;
    public int tabY;
    public int width;
    public int height;
    private int rowHeight;
    private int columnWidth;
    public int scrollOffset;
    public int scrollTarget;
    private int pressY;
    private int pressTime;
    private int maxScroll;
    private int[] savedScroll;
    private int baseX;
    private int scrollX;
    private static Image coinIcon;
    public static Image iconImage;
    public int mode2;
    public int tab;
    private int itemGap;
    private int[] counters;
    private String[][] altLabels;
    private int[] filteredIndexes;
    public String[][] labels2;
    public int[] itemIds;
    public int[] itemPrices;
    private static String[][] labelTable;
    private static String[][] labelTableAlt;
    private static String[][] labelTableB;
    private static String[][] labelTableC;
    private String[][] barLabels;
    private String[][] barTitles;
    private String[][] gemNamesExt;
    public String[][] extraLabels;
    public String[][][] details;
    private static Image backgroundImage2;
    public int itemCount;
    private int[] itemStatus;
    private Card selectedCard;
    private Item selectedItem;
    public Item[] bagItems;
    public Item[] altItemList;
    public MenuList daList;
    public MenuList daListAlt;
    public Card[] candidates;
    public Card[] cardsB;
    private Button overlay;
    private static Image iconTabOn;
    private static Image backgroundImage;
    private static Image iconCursor;
    private static Image iconArrow;
    private static Image arrowImage;
    private static Image bannerImage;
    private static Image iconCoin;
    private static Image iconFrameL;
    private static Image bd3Image;
    public static Image buffIcon;
    public static Image coinImage;
    private static Image firstIcon;
    public static Image borderImage;
    private static Image buaImage1;
    private static Image emptySlotImage;
    public byte category;
    public byte subCategory;
    public static int itemMaxes;
    private static int halfWidth;
    private int fireDelay;
    private int originX;
    private int originY;
    public int listWidth;
    private int listHeight;
    public Actor actor;
    private int selectedIndex;
    private int lastDirection;
    private boolean dirty;
    public boolean entryLocked;
    public boolean canEdit;
    public boolean readOnly;
    private int countdown;
    private int timer;
    private int[] pageOffsets;
    private boolean loaded;
    private boolean requested;
    private int detailState;
    private int detailScroll;
    private ChatMessage2 currentEntry;
    private String[][] headerGrid;
    private String title;
    public String statusText;
    public int level;
    private int cursorX;
    private int cursorY;
    private boolean waiting;
    public static String[] labels;
    public boolean[] enabledFlags;
    private boolean confirmed;
    private int arrowX;
    private int arrowY;
    private int dragOffset;
    private int expandOffset;
    private int dragDelta;
    public MenuList chatHistory;
    private String[] menuLabels2;
    public static Image[] itemImages;
    private Player player;
    private int focusState;
    private int blinkTimer;
    private int[] purchTime;
    private int[] boughtCounts;
    private static Image popupImage2;
    private static Image popupImage1;
    private boolean closing;
    public boolean detailOpen;
    private int popupX;
    private int popupY;
    public boolean compact;
    private int pressedIndex;
    private String[] chatTexts;
    private MenuList activeMenu;
    private String[][] library;
    private byte sortMode;
    public Popup popup;
    private boolean gemMode;
    private boolean hasGuildTask;
    private boolean busy;
    private boolean hasEventTask;
    private static String[] commandNames;
    public MenuList friendList;
    private MenuList friendList2;
    public MenuList partyList;
    private Dialog dialog;
    private MenuList optionList;
    private String[] options;
    private int selectedRowHeight;
    private int contentBottom;
    public int[] slotIds;
    public short[] quantities;
    public byte[] costs;
    private boolean editing;
    public boolean hasPending;
    public static String defaultTitle;
    private int[] bufTimes;
    public static int[] costTable;
    public static int[] gainTable;
    public static int[] bonusTable;
    public static int[] limitTable;
    public MenuList inventoryList;
    public MenuList listB;
    private boolean flingBlocked;
    public boolean hasGroupTab;
    private boolean pendingRefresh;
    private static String[][] defaultLabelTable;
    private int pageCount;
    public int selectedSlot;

    static {
        Static.regClass(47);
        initStatics();
    }

    public static void initStatics() {
        coinIcon = GameCanvas.loadImage("/gui/icon.png");
        iconImage = GameCanvas.loadImage("/gui/stat.png");
        labelTable = new String[][]{{"Rương", "Đồ"}, {"Ba lô", ""}, {"Hành", "Trang"}};
        labelTableAlt = new String[][]{{"Rương", "Đồ"}, {"Ba lô", ""}};
        labelTableB = new String[][]{{"Ba lô", ""}, {"Chức", "Năng"}};
        labelTableC = new String[][]{{"Trang", "bị"}, {"Ba lô", ""}, {"Rương", "Đồ"}, {"Chức", "Năng"}};
        (new String[1][])[0] = new String[]{"Khu", "Vực"};
        (new String[1][])[0] = new String[]{"Bản", "đồ"};
        backgroundImage2 = GameCanvas.loadImage("/gui2/22.png");
        int[] slots = new int[13];
        slots[0] = 21;
        slots[2] = 1;
        slots[3] = 2;
        slots[4] = 24;
        slots[5] = 3;
        slots[6] = 4;
        slots[7] = 5;
        slots[8] = 6;
        slots[9] = 27;
        slots[10] = 28;
        slots[11] = 29;
        slots[12] = 30;
        int[] rowsA = {24, 28, 92, 81, 49, 80, 131, 154, 199, 85, 154, 208, 218};
        int[] rowsB = {27, 63, 48, 96, 98, 131, 137, 95, 36, 203, 188, 167, 123};
        int[] rowsC = {22, 7, 8, 9, 25, 11, 12, 13, 10, 31, 32, 33, 34};
        int[] rowsD = {42, 26, 55, 29, 46, 115, 139, 188, 168, 145, 198, 219, 203};
        int[] rowsE = {62, 11, 110, 167, 208, 67, 37, 67, 9, 192, 202, 99, 156};
        itemMaxes = 176;
        halfWidth = 88;
        labels = new String[]{"0", "100-1000", "1000-10000", "10000-50000"};
        popupImage2 = GameCanvas.loadImage("/gui2/imgPopup2.png");
        popupImage1 = GameCanvas.loadImage("/gui2/imgPopup1.png");
        commandNames = new String[]{"", "Chọn chiến trường", "Chọn tiền cược", "Thoát"};
        int[][] palette = {{18687, 16869, 15052, 13235, 11161, 9344}, {45824, 39168, 32768, 26112, 19712, 13056}, {16744192, 15037184, 13395456, 11753728, 10046464, 8404992}, {13500671, 12058853, 10682572, 9371827, 7995545, 6684800}, {16711705, 15007767, 13369364, 11730962, 10027023, 8388621}};
        int[] flags = {2, 1, 1, 1, 1, 1};
        defaultLabelTable = new String[][]{Strings.tabFirst, Strings.tabSecond, Strings.tabThird};
    }

    public Sprites2() {
        new Button(Strings.defaultLabel(), 0);
        this.labels2 = new String[][]{{"Vật", "phẩm"}, {"Trang", "bị"}, {"Đặc", "biệt"}, {"Biệt", "đội"}};
        String[][] statLabels = {{"Vật", "phẩm"}, {"Trang", "bị"}, {"Đặc", "biệt"}, {"Biệt", "đội"}, {"Hành", "Trang"}};
        this.barLabels = new String[][]{{"", ""}};
        this.barTitles = new String[][]{{"Đính", "ngọc"}, {"Nhập", "ngọc"}};
        this.gemNamesExt = new String[][]{{"Đính", "ngọc"}, {"Nhập", "ngọc"}, {"Hành", "Trang"}};
        // Indexed by mode2. Each entry is that mode's tab labels as two-line pairs, and its length
        // sets the number of tabs.
        this.details = new String[][][]{this.labels2, this.labels2, labelTableAlt, this.barLabels, this.barLabels, labelTable, this.barLabels, this.barLabels, this.barLabels, this.barLabels, this.barLabels, this.barLabels, this.barLabels, this.barLabels, this.barLabels, this.barLabels, labelTableB, this.barLabels, this.barLabels, this.barTitles, this.gemNamesExt, this.extraLabels, this.barLabels, labelTableC, defaultLabelTable, this.barLabels, this.barLabels, this.barLabels, this.barLabels, this.barLabels};
        this.fireDelay = 0;
        this.pageOffsets = new int[3];
        this.title = "";
        this.statusText = "";
        this.enabledFlags = new boolean[4];
        this.chatHistory = new MenuList("");
        this.menuLabels2 = new String[]{"Sinh lực", "Phòng thủ", "Tấn công", "May mắn", "Đồng đội", "Tốc độ"};
        this.boughtCounts = new int[6];
        this.gemMode = false;
        this.hasGuildTask = false;
        this.busy = false;
        this.hasEventTask = false;
        // contentBottom sits 2 pixels above the panel width stored in itemMaxes.
        this.contentBottom = itemMaxes - 2;
        this.quantities = new short[6];
        this.costs = new byte[6];
        this.bufTimes = new int[]{43520, 14743570, 14155776};
        this.inventoryList = new MenuList("vMyGD");
        this.listB = new MenuList("vFriendGD");
        initItemOffsets();
        new Button("Tìm khu vực", this, 1094, null);
        this.overlay = new Button("", this, 1009, null);
        // These images are static and shared across instances, so each is only loaded by the first
        // constructor that finds it null.
        if (iconTabOn == null) {
            iconTabOn = GameCanvas.loadImage("/gui2/tabshop0.png");
        }
        if (backgroundImage == null) {
            backgroundImage = GameCanvas.loadImage("/gui2/tabshop1.png");
        }
        if (iconCursor == null) {
            iconCursor = GameCanvas.loadImage("/gui2/tabshop2.png");
        }
        if (bannerImage == null) {
            bannerImage = GameCanvas.loadImage("/gui2/tabshops0.png");
        }
        if (iconCoin == null) {
            iconCoin = GameCanvas.loadImage("/gui2/tabshops1.png");
        }
        if (iconArrow == null) {
            iconArrow = GameCanvas.loadImage("/gui2/it.png");
        }
        if (iconFrameL == null) {
            iconFrameL = GameCanvas.loadImage("/gui2/itequip.png");
        }
        if (arrowImage == null) {
            arrowImage = GameCanvas.loadImage("/gui2/itf.png");
        }
        if (bd3Image == null) {
            bd3Image = GameCanvas.loadImage("/gui2/bd3.png");
        }
        if (buffIcon == null) {
            buffIcon = GameCanvas.loadImage("/imgMoney.png");
        }
        if (coinImage == null) {
            coinImage = GameCanvas.loadImage("/imgDiamond.png");
        }
        if (firstIcon == null) {
            firstIcon = GameCanvas.loadImage("/gui2/loa.png");
        }
        if (borderImage == null) {
            borderImage = GameCanvas.loadImage("/gui2/bua0.png");
        }
        if (buaImage1 == null) {
            buaImage1 = GameCanvas.loadImage("/gui2/bua1.png");
        }
        if (emptySlotImage == null) {
            emptySlotImage = GameCanvas.loadImage("/gui2/socket.png");
        }
    }

    /**
     * Every mode starts with no remembered tab. The array is sized to details so any mode2 that
     * indexes details can also index counters.
     */
    private void initItemOffsets() {
        this.counters = new int[this.details.length];
        for (int i = 0; i < this.counters.length; i++) {
            this.counters[i] = -1;
        }
    }

    private void setViewMode(int mode) {
        this.tab = 0;
        // Each mode remembers its last tab in counters, where -1 means none yet. Entering a mode
        // reopens that tab instead of tab 0.
        if (this.counters[this.mode2] != -1) {
            this.tab = this.counters[this.mode2];
        }
        this.width = itemMaxes;
        this.height = GameCanvas.height;
        this.tabY = 0;
        this.rowHeight = 24;
        this.fireDelay = mode;
        Sprites2 menu2 = this;
        // Mode 0 docks the panel on the left, mode 1 on the right edge of the screen
        if (menu2.fireDelay == 0) {
            menu2.originX = 2;
            menu2.originY = 60;
            // The list is inset 2 pixels on each side of the panel and leaves 81 pixels of height
            // for the tab header and footer.
            menu2.listWidth = menu2.width - 4;
            menu2.listHeight = menu2.height - 81;
            menu2.scrollX = menu2.listWidth;
            menu2.baseX = 0;
            menu2.marginX = 0;
        } else if (menu2.fireDelay == 1) {
            menu2.listWidth = menu2.width - 4;
            // Right docking keeps the list flush with the screen's right edge, with marginX 2
            // pixels to its left.
            menu2.originX = GameCanvas.width - menu2.listWidth;
            menu2.originY = 60;
            menu2.listHeight = menu2.height - 81;
            menu2.marginX = menu2.originX - 2;
            // The right-docked panel starts with scrollX a full screen plus panel width to the
            // left, so it begins fully off screen.
            menu2.scrollX = -(GameCanvas.width + menu2.width);
            menu2.baseX = GameCanvas.width - menu2.width;
        }
        this.altLabels = this.details[this.mode2];
        if (this.altLabels.length > 4) {
            this.columnWidth = 35;
        } else {
            this.columnWidth = 42;
        }
        // The leftover width is split evenly into gaps, one before each tab and one after the
        // last. With width 176, four tabs of 42 gives (176 - 168) / 5 = 1. Five tabs of 35 gives
        // (176 - 175) / 6 = 0.
        this.itemGap = (this.width - this.altLabels.length * this.columnWidth) / (this.altLabels.length + 1);
        this.itemStatus = new int[this.altLabels.length];
        this.itemStatus = new int[this.altLabels.length];
        this.savedScroll = new int[this.altLabels.length];
        for (int i = 0; i < this.altLabels.length; i++) {
            // Touch mode starts each tab with nothing selected (-1). Key mode preselects row 0 so
            // the cursor has a starting point.
            this.itemStatus[i] = GameCanvas.touchMode ? -1 : 0;
        }
        // Modes 19 and 20 work with socket slots, so they keep their contents. Every other mode
        // releases all four slots and clears inUse on the items they held, so those items no
        // longer show as in use.
        if (this.mode2 == 19 || this.mode2 == 20) {
            return;
        }
        if (Player.socketSlots[0] != null) {
            Player.items[Player.socketSlots[0].index].inUse = false;
            Player.socketSlots[0] = null;
        }
        if (Player.socketSlots[1] != null) {
            Player.items[Player.socketSlots[1].index].inUse = false;
            Player.socketSlots[1] = null;
        }
        if (Player.socketSlots[2] != null) {
            Player.items[Player.socketSlots[2].index].inUse = false;
            Player.socketSlots[2] = null;
        }
        if (Player.socketSlots[3] != null) {
            Player.items[Player.socketSlots[3].index].inUse = false;
            Player.socketSlots[3] = null;
        }
    }

    /**
     * The close button sits near the top in touch mode and in the bottom-right corner for key
     * input.
     */
    public final void onEnter() {
        this.selectedRowHeight = this.rowHeight;
        this.pressedIndex = -1;
        // Reopening starts with nothing pressed and the row height reset to the normal one.
        this.focusState = 1;
        if (GameCanvas.touchMode) {
            this.overlay.x = 156;
            this.overlay.y = 3;
        } else {
            this.overlay.x = GameCanvas.width - 19;
            this.overlay.y = GameCanvas.height - 19;
        }
        this.selectable = true;
        this.closing = false;
        Sprites2 owner = GameCanvas.leftMenu;
    }

    public final void update() {
        // Update does nothing while closing, unselectable or loading, so nothing runs against
        // half-built lists.
        if (this.closing) {
            return;
        }
        if (!this.selectable) {
            return;
        }
        if (GameState.loading) {
            return;
        }
        // An open popup takes all input for this frame. Key and pointer state is cleared so
        // nothing reaches the list underneath.
        if (this.popup != null && this.popup.visible) {
            this.popup.update();
            GameCanvas.resetKeys();
            GameCanvas.resetKeyStates();
            return;
        }
        // Key 13 backs out one level: it closes the detail view if open, otherwise it closes the
        // whole screen.
        if (GameCanvas.keys[13]) {
            if (this.detailOpen) {
                cancel();
            } else {
                closeScreen();
            }
            GameCanvas.resetKeys();
            return;
        }
        // Detail only opens when a row is selected, and it opens with all drag and expand offsets
        // reset.
        if ((GameCanvas.keys[12] || GameCanvas.keys[5]) && !this.detailOpen && this.selectedIndex != -1) {
            this.detailOpen = true;
            this.detailState = 1;
            this.dragDelta = 0;
            this.expandOffset = 0;
            this.dragOffset = 0;
            GameCanvas.resetKeys();
        }
        // Tab switching is skipped while an open sub-list holds the keys
        if (!GameCanvas.touchMode && !this.dirty || GameCanvas.touchMode) {
            Sprites2 menu2 = this;
            int prevTab2 = this.tab;
            if (!menu2.detailOpen) {
                if (GameCanvas.keys[6]) {
                    menu2.tab++;
                    // Moving past the last tab hands focus to the right menu when one exists and
                    // stays on the last tab. Otherwise it wraps to tab 0.
                    if (menu2.tab >= menu2.altLabels.length) {
                        if (GameCanvas.rightMenu != null) {
                            menu2.tab = menu2.altLabels.length - 1;
                            GameCanvas.focusRight = true;
                        } else {
                            menu2.tab = 0;
                        }
                    }
                    menu2.selectedIndex = menu2.itemStatus[menu2.tab];
                    menu2.counters[menu2.mode2] = menu2.tab;
                    GameCanvas.keys[6] = false;
                }
                if (GameCanvas.keys[4]) {
                    menu2.tab--;
                    if (menu2.tab < 0) {
                        menu2.tab = menu2.altLabels.length - 1;
                    }
                    // Moving left from a right-menu handoff gives focus back to this menu.
                    if (GameCanvas.focusRight) {
                        GameCanvas.focusRight = false;
                    }
                    menu2.selectedIndex = menu2.itemStatus[menu2.tab];
                    menu2.counters[menu2.mode2] = menu2.tab;
                    GameCanvas.keys[4] = false;
                }
            }
            if (GameCanvas.pointerPressed) {
                int offset = 0;
                // Tab idx is hit-tested at x = idx * columnWidth + (idx + 1) * itemGap, y 2, 25
                // high, matching the layout gaps computed in setViewMode.
                for (int idx = 0; idx < menu2.altLabels.length; idx++) {
                    offset += menu2.itemGap;
                    if (GameCanvas.isPointerIn(idx * menu2.columnWidth + offset, 2, menu2.columnWidth, 25)) {
                        menu2.tab = idx;
                        menu2.counters[menu2.mode2] = idx;
                        GameCanvas.pointerPressed = false;
                        menu2.selectedIndex = menu2.itemStatus[menu2.tab];
                        break;
                    }
                }
            }
            if (prevTab2 != menu2.tab) {
                switch (menu2.mode2) {
                    case 0: {
                        // setupCategory resets the horizontal slide position. The old scrollX is
                        // restored so a tab change does not replay the slide-in.
                        int prevScroll = menu2.scrollX;
                        menu2.setupCategory();
                        menu2.baseX = prevScroll;
                        menu2.scrollX = prevScroll;
                        break;
                    }
                    case 1: {
                        int prevScroll = menu2.scrollX;
                        menu2.setupCategory();
                        menu2.baseX = prevScroll;
                        menu2.scrollX = prevScroll;
                        break;
                    }
                    case 2:
                        if (menu2.tab == 0) {
                            menu2.setupTabItems();
                            break;
                        } else {
                            // Tabs other than 0 in this mode list the backpack. The row count
                            // follows its length and scroll bounds are recomputed from it.
                            menu2.itemCount = Player.backpackItems.length;
                            menu2.updateScrollBounds2();
                            break;
                        }
                    case 5:
                        menu2.resetPage();
                        break;
                    case 16:
                        if (menu2.tab == 0) {
                            menu2.itemCount = Player.backpackItems.length;
                        } else {
                            menu2.itemCount = commandNames.length;
                        }
                        menu2.updateScrollBounds2();
                        break;
                    case 18:
                        menu2.initTopList();
                        break;
                    case 19:
                        if (menu2.tab == 0) {
                            menu2.itemCount = Player.socketSlots.length;
                        } else {
                            menu2.itemCount = Player.mergeSlots.length;
                        }
                        menu2.updateScrollBounds2();
                        break;
                    case 20:
                        if (menu2.tab == 0) {
                            menu2.itemCount = Player.socketSlots.length;
                        } else if (menu2.tab == 1) {
                            menu2.itemCount = Player.mergeSlots.length;
                        } else {
                            menu2.setupItemList();
                        }
                        menu2.updateScrollBounds2();
                        break;
                    case 21:
                        menu2.hasPending = false;
                        if (menu2.tab == 0) {
                            menu2.enterMainView();
                        }
                        if (menu2.tab == 1) {
                            menu2.resetRelays();
                        }
                        if (menu2.tab == 2) {
                            menu2.refresh();
                        }
                        if (menu2.tab == 3) {
                            Sprites2 menu3 = menu2;
                            menu2.dirty = false;
                            menu3.itemCount = 0;
                            // A null cardsB leaves the tab empty (itemCount 0), and the selection
                            // and scroll are left as they were.
                            if (menu3.cardsB != null) {
                                menu3.itemCount = menu3.cardsB.length;
                                new StringBuffer("currListLent= ").append(menu3.cardsB.length);
                                Debug.trace();
                                menu3.lastDirection = -1;
                                menu3.selectedIndex = -1;
                                menu3.updateScrollBounds2();
                                menu3.scrollOffset = 0;
                                menu3.scrollTarget = 0;
                            }
                        }
                        break;
                    case 23:
                        if (menu2.tab == 0) {
                            menu2.setupItemList();
                        } else if (menu2.tab == 1) {
                            menu2.itemCount = Player.backpackItems.length;
                        } else if (menu2.tab == 2) {
                            menu2.itemCount = Player.chestItems.length;
                        } else {
                            menu2.itemCount = commandNames.length;
                        }
                        menu2.updateScrollBounds2();
                        break;
                    case 24:
                        if (menu2.tab == 0) {
                            if (menu2.equals(GameCanvas.leftMenu)) {
                                menu2.setupItemList();
                            } else if (menu2.equals(GameCanvas.rightMenu)) {
                                menu2.updateCount(false);
                            }
                        }
                        if (menu2.tab == 1) {
                            menu2.updateCount(true);
                        }
                        if (menu2.tab == 2) {
                            menu2.updateCount(false);
                            break;
                        }
                        break;
                }
                // Each tab keeps its own selection in itemStatus, so switching tabs restores where
                // the cursor was.
                menu2.selectedIndex = menu2.itemStatus[menu2.tab];
                if (menu2.detailOpen) {
                    menu2.detailOpen = false;
                    menu2.dragDelta = 0;
                    menu2.expandOffset = 0;
                    // The new tab may have fewer rows, so scrollOffset is clamped to its maxScroll
                    // after closing detail.
                    if (menu2.scrollOffset > menu2.maxScroll) {
                        menu2.scrollOffset = menu2.maxScroll;
                    }
                }
                // All input is cleared after a tab change so the same press does not also act on
                // the new tab's list.
                GameCanvas.resetKeyStates();
                GameCanvas.resetKeys();
                GameCanvas.resetPointer();
            }
        }
        switch (this.mode2) {
            case 21:
                processInput();
                if (this.tab == 0) {
                    Sprites2 menu4 = this;
                    if (menu4.selectedIndex == -1) {
                        menu4.lastDirection = -1;
                        return;
                    }
                    // filteredIndexes is only set once a row has been prepared. Until then left
                    // and right do nothing here.
                    if (menu4.filteredIndexes != null) {
                        if (GameCanvas.keys[4]) {
                            menu4.currentEntry = menu4.currentSubEntry();
                            menu4.lastDirection--;
                            // Row 0 cycles through the header columns, wrapping from the first to
                            // the last. Rows past 1 cycle through the entry's actions, but only
                            // when editing is allowed.
                            if (menu4.selectedIndex == 0 && menu4.lastDirection < 0) {
                                menu4.lastDirection = menu4.filteredIndexes.length - 1;
                            }
                            if (menu4.selectedIndex > 1 && menu4.canEdit && menu4.currentEntry.actions != null && menu4.lastDirection < 0) {
                                menu4.lastDirection = menu4.currentEntry.actions.length - 1;
                            }
                            GameCanvas.keys[4] = false;
                        } else if (GameCanvas.keys[6]) {
                            menu4.currentEntry = menu4.currentSubEntry();
                            menu4.lastDirection++;
                            if (menu4.selectedIndex == 0 && menu4.lastDirection > menu4.filteredIndexes.length - 1) {
                                menu4.lastDirection = 0;
                            }
                            if (menu4.selectedIndex > 1 && menu4.canEdit && menu4.currentEntry.actions != null && menu4.lastDirection > menu4.currentEntry.actions.length - 1) {
                                menu4.lastDirection = 0;
                            }
                            GameCanvas.keys[6] = false;
                            // Right returns right away after being consumed. Left falls through to
                            // the same return.
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            default:
                processInput();
                return;
        }
    }

    private ChatMessage2 currentSubEntry() {
        if (selectedIndex < 2) {
            return null;
        }
        // selectedIndex 0 and 1 are header rows, so messages start at row 2: row 2 maps to element
        // 0, and the last valid row is size + 1. Rows outside that range return null.
        if (selectedIndex > ChatMessage2.messages.size() + 1) {
            return null;
        }
        return (ChatMessage2) ChatMessage2.messages.elementAt(selectedIndex - 2);
    }

    private void updateSelection() {
        if (this.tab != 0 || this.mode2 != 21) {
            return;
        }
        if (this.selectedIndex != -1) {
            int offset = 0;
            if (this.selectedIndex == 0) {
                // Header columns are centred in the list. For example, with originX 2, listWidth
                // 172 and three columns of 42, offset = 2 + 86 - 63 = 25. A pointer at x 70 then
                // gives (70 - 25) / 42 = column 1.
                offset = this.originX + this.listWidth / 2 - this.headerGrid.length * this.columnWidth / 2;
                this.lastDirection = (GameCanvas.pointerX - offset) / this.columnWidth;
            } else {
                this.currentEntry = currentSubEntry();
                if (this.currentEntry != null) {
                    if (this.currentEntry.actions != null) {
                        // Actions are right-aligned in 40-pixel cells ending 2 pixels inside the
                        // list's right edge.
                        offset = this.originX + this.listWidth - 2 - this.currentEntry.actions.length * 40;
                        this.lastDirection = (GameCanvas.pointerX - offset) / 40;
                    }
                    if (this.currentEntry.type == 2) {
                        Debug.trace();
                        this.selectedRowHeight = this.rowHeight;
                    }
                }
            }
            // Integer division rounds toward zero, so a pointer up to one cell left of offset
            // would still give 0. This explicit check maps anything left of offset to -1.
            if (GameCanvas.pointerX < offset) {
                this.lastDirection = -1;
            }
        }
    }

    public final void cancel() {
        // Modes 28 and 29 have no detail level, so cancel closes the screen outright.
        if (this.mode2 == 28 || this.mode2 == 29) {
            GameCanvas.pointerPressed = false;
            closeScreen();
            return;
        }
        GameCanvas.pointerPressed = false;
        this.detailOpen = false;
        // Closing detail shrinks the content, so the scroll is pulled back within range.
        if (this.scrollOffset > this.maxScroll) {
            this.scrollOffset = this.maxScroll;
        }
        this.dragDelta = 0;
        this.expandOffset = 0;
    }

    private void prepareSelection() {
        if (this.mode2 == 21 && this.tab == 0) {
            this.dirty = false;
            new StringBuffer("select= ").append(this.selectedIndex);
            Debug.trace();
            if (this.selectedIndex == 0) {
                // Row 0 offers every header column as a choice, in order, and marks the list dirty
                // so key-mode tab switching stays locked while choosing.
                this.filteredIndexes = new int[this.headerGrid.length];
                for (int i = 0; i < this.filteredIndexes.length; i++) {
                    this.filteredIndexes[i] = i;
                }
                this.dirty = true;
                return;
            }
            // Row 1 has no sub-options, so it clears dirty and leaves tab switching enabled.
            if (this.selectedIndex == 1) {
                this.dirty = false;
                return;
            }
            // While entryLocked is set, message rows do not open sub-options and filteredIndexes
            // keeps its previous value.
            if (this.entryLocked) {
                return;
            }
            if (this.selectedIndex > 0) {
                // Message rows get a single placeholder index. The actual choices come from the
                // entry's actions in update.
                this.filteredIndexes = new int[1];
                for (int i2 = 0; i2 < this.filteredIndexes.length; i2++) {
                    this.filteredIndexes[i2] = i2;
                }
                this.dirty = true;
            }
        }
    }
}
