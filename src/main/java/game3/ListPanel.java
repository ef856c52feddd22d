/*
 * Runs a tabbed list panel: `mode` picks a set of two-line tab labels from `detailText`, and
 * `setupTab` lays the panel out on the left or sliding in from the right and restores the tab last
 * used in that mode from `itemFlags`. `show` makes the panel active, and `update` runs each frame,
 * switching tabs by key or pointer, reloading the list for the new tab according to `mode`, and
 * opening or closing a detail view. Images and label tables shared by all instances are loaded in
 * the static initializer and the constructor. In mode 21 tab 0, rows get a second, horizontal
 * selection through `findArea`, `pickAreaRow` and `refreshAreaRows`: row 0 is a strip, row 1 is
 * plain, and rows from 2 map to `Area.all`. Input comes from `Game.keys` and the pointer state;
 * focus is shared with `Game.rightPanel` through `Game.rightFocused`, and gem slots through
 * `Actor.unitListD`.
 */
package game3;

import game3.coreLG.Game;
import javax.microedition.lcdui.Image;

public final class ListPanel implements Screen {
    /**
     * `update` does nothing while this is false; `show` sets it.
     */
    public boolean active;
    public int marginX;
    public int count;
    public int panelWidth;
    public int areaHeight;
    /**
     * Fixed at 24 by `setupTab` and copied into `rowSpacing` by `show`.
     */
    private int rowHeight;
    /**
     * Width of each tab: 35 px when there are more than four tabs, else 42. `pickAreaRow` also
     * uses it as the cell width of the row 0 strip.
     */
    private int colWidth;
    public int scrollY;
    public int scrollTarget;
    private int extraX;
    private int extraY;
    private int maxScroll;
    private int[] savedScroll;
    /**
     * Horizontal target for `scrollX`: 0 in layout 0 and `Game.width - panelWidth` in layout 1. It
     * is pinned to the old `scrollX` when a shop tab reloads.
     */
    private int expectedState;
    /**
     * Horizontal offset: `contentWidth` at the start of layout 0, and fully off-screen to the left
     * at the start of layout 1.
     */
    private int scrollX;
    private static Image iconImage;
    public static Image statImage;
    /**
     * Index into `detailText` and `itemFlags`; it also chooses how `update` reloads the list on a
     * tab change.
     */
    public int mode;
    public int tabIndex;
    /**
     * Gap around the tabs: (panelWidth - tabs*colWidth)/(tabs+1). With 176 px and four 42-px tabs
     * this is (176-168)/5 = 1; with two tabs it is 92/3 = 30.
     */
    private int padding;
    /**
     * Last tab chosen in each mode, with one entry per `detailText` entry; -1 means none is
     * remembered.
     */
    private int[] itemFlags;
    private String[][] tabLabels;
    /**
     * Sub-row indices for mode 21 tab 0, rebuilt by `refreshAreaRows`.
     */
    private int[] visibleRows;
    public String[][] shopTabs;
    public int[] primaryValues;
    public int[] secondaryValues;
    private static String[][] chestBagTabs;
    private static String[][] storageTabs;
    private static String[][] bagFunctionTabs;
    private static String[][] equipTabLabels;
    private String[][] emptyTabs;
    private String[][] gemTabs;
    private String[][] gemLuggageTabs;
    public String[][] customTabs;
    public String[][][] detailText;
    private static Image frameImage;
    public int itemCount;
    /**
     * Selection kept for each tab and copied into `selection` whenever the tab changes.
     */
    private int[] lastFireIndex;
    private Unit selectedUnit;
    private Slot selectedSlot;
    public Slot[] leftSlots;
    public Slot[] rightSlots;
    public MenuList mainList;
    public MenuList subList;
    public Unit[] allUnits;
    public Unit[] listedUnits;
    private MenuItem menuButton;
    private static Image tabShopImage0;
    private static Image tabShopImage1;
    private static Image tabShopImage2;
    private static Image itemImage;
    private static Image itemFrameImage;
    private static Image tabShopSelImage0;
    private static Image tabShopSelImage1;
    private static Image equipItemImage;
    private static Image borderImage;
    public static Image moneyImage;
    public static Image diamondImage;
    private static Image speakerImage;
    public static Image charmImage0;
    private static Image charmImage1;
    private static Image socketImage;
    public byte kind;
    public byte subKind;
    /**
     * Panel width; `setupTab` (panelWidth) and the constructor (innerWidth) read it, so it must be
     * set before any instance is built.
     */
    public static int barWidth;
    private static int halfBarWidth;
    private int layoutMode;
    private int originX;
    private int originY;
    public int contentWidth;
    private int viewHeight;
    public Overlay overlay;
    /**
     * Highlighted row; -1 means none. In mode 21 tab 0, rows 0 and 1 are fixed and rows from 2 are
     * areas.
     */
    private int selection;
    /**
     * Cell within the highlighted row for mode 21 tab 0; -1 means none.
     */
    private int subSelection;
    /**
     * On key-only devices, `update` skips tab switching while this is true, so left/right keys
     * stay with the sub-row list.
     */
    private boolean listOpen;
    public boolean busy;
    public boolean expanded;
    public boolean highlighted;
    private int lastX;
    private int lastY;
    private int[] tmpValues;
    private boolean dirty;
    private boolean refreshPending;
    private int detailPage;
    private int detailOffset;
    private Area currentArea;
    private String[][] areaRows;
    private String message;
    public String infoText;
    public int value;
    private int frame;
    private int timer;
    private boolean loaded;
    public static String[] tabNames;
    public boolean[] flags;
    private boolean held;
    private int pressX;
    private int pressY;
    private int detailScroll;
    private int detailScrollY;
    private int detailVelocity;
    public MenuList emptyList;
    private String[] statNames;
    public static Image[] icons;
    private Actor currentActor;
    private int state;
    private int stateTimer;
    private int[] statBonus;
    private int[] statValues;
    private static Image popupImage2;
    private static Image popupImage1;
    private boolean paused;
    /**
     * When true, left/right keys no longer change tabs, and a tab change made by pointer closes
     * the view.
     */
    public boolean detailOpen;
    private int dragStartX;
    private int dragStartY;
    public boolean needsRefresh;
    private int pressedIndex;
    private String[] lines;
    private MenuList popupList;
    private String[][] menuLabels;
    private byte tradeState;
    public Prompt prompt;
    private boolean sending;
    private boolean confirmed;
    private boolean canceled;
    private boolean requested;
    private static String[] buttonLabels;
    public MenuList sideList;
    private MenuList optionList;
    public MenuList resultList;
    private InfoView infoView;
    private MenuList filterList;
    private String[] options;
    private int rowSpacing;
    private int innerWidth;
    public int[] ids;
    public short[] levels;
    public byte[] types;
    private boolean sorted;
    public boolean confirmMode;
    public static String notice;
    private int[] rowColors;
    public static int[] posX;
    public static int[] posY;
    public static int[] widths;
    public static int[] heights;
    public MenuList myTradeList;
    public MenuList friendTradeList;
    private boolean tradeLocked;
    public boolean tradeReady;
    private boolean tradeDone;
    private static String[][] missionTabs;
    private int lastTab;
    public int pendingTab;

    static {
        Static.regClass(47);
        // Runs once at class load, before any constructor, so the static label tables that
        // `detailText` refers to already exist.
        initStatics();
    }

    /**
     * Assigns every static image and table without the null guards the constructor uses, so
     * calling it again reloads them all.
     */
    public static void initStatics() {
        iconImage = Game.loadImage("/gui/icon.png");
        statImage = Game.loadImage("/gui/stat.png");
        chestBagTabs = new String[][]{{"R\u01b0\u01a1ng", "\u0110\u1ed3"}, {"Ba l\u00f4", ""}, {"H\u00e0nh", "Trang"}};
        storageTabs = new String[][]{{"R\u01b0\u01a1ng", "\u0110\u1ed3"}, {"Ba l\u00f4", ""}};
        bagFunctionTabs = new String[][]{{"Ba l\u00f4", ""}, {"Ch\u1ee9c", "N\u0103ng"}};
        equipTabLabels = new String[][]{{"Trang", "b\u1ecb"}, {"Ba l\u00f4", ""}, {"R\u01b0\u01a1ng", "\u0110\u1ed3"},
                {"Ch\u1ee9c", "N\u0103ng"}};
        (new String[1][])[0] = new String[]{"Khu", "V\u1ef1c"};
        (new String[1][])[0] = new String[]{"B\u1ea3n", "\u0111\u1ed3"};
        frameImage = Game.loadImage("/gui2/22.png");
        int[] iconIds = new int[13];
        iconIds[0] = 21;
        iconIds[2] = 1;
        iconIds[3] = 2;
        iconIds[4] = 24;
        iconIds[5] = 3;
        iconIds[6] = 4;
        iconIds[7] = 5;
        iconIds[8] = 6;
        iconIds[9] = 27;
        iconIds[10] = 28;
        iconIds[11] = 29;
        iconIds[12] = 30;
        int[] iconX = {24, 28, 92, 81, 49, 80, 131, 154, 199, 85, 154, 208, 218};
        int[] iconY = {27, 63, 48, 96, 98, 131, 137, 95, 36, 203, 188, 167, 123};
        int[] frameIds = {22, 7, 8, 9, 25, 11, 12, 13, 10, 31, 32, 33, 34};
        int[] offsetX = {42, 26, 55, 29, 46, 115, 139, 188, 168, 145, 198, 219, 203};
        int[] offsetY = {62, 11, 110, 167, 208, 67, 37, 67, 9, 192, 202, 99, 156};
        // Four 42-px tabs take 168 of these 176 px, which leaves the 1-px padding shown at
        // `padding`.
        barWidth = 176;
        halfBarWidth = 88;
        tabNames = new String[]{"0", "100-1000", "1000-10000", "10000-50000"};
        popupImage2 = Game.loadImage("/gui2/imgPopup2.png");
        popupImage1 = Game.loadImage("/gui2/imgPopup1.png");
        buttonLabels = new String[]{"", "Ch\u1ecdn chi\u1ebfn tr\u01b0\u1eddng", "Ch\u1ecdn ti\u1ec1n c\u01b0\u1ee3c",
                "Tho\u00e1t"};
        int[][] palette = {{18687, 16869, 15052, 13235, 11161, 9344}, {45824, 39168, 32768, 26112, 19712, 13056},
                {16744192, 15037184, 13395456, 11753728, 10046464, 8404992},
                {13500671, 12058853, 10682572, 9371827, 7995545, 6684800},
                {16711705, 15007767, 13369364, 11730962, 10027023, 8388621}};
        int[] weights = {2, 1, 1, 1, 1, 1};
        // Sits at index 24 of `detailText`; its three entries are the tabs 0 to 2 that `update`
        // handles for mode 24.
        missionTabs = new String[][]{Strings.firstTabLabels, Strings.secondTabLabels, Strings.thirdTabLabels};
    }

    /**
     * Builds the per-mode tab tables and lists, then loads shared images that are still missing.
     */
    public ListPanel() {
        new MenuItem(Strings.blankLabel(), 0);
        shopTabs = new String[][]{{"V\u1eadt", "ph\u1ea9m"}, {"Trang", "b\u1ecb"}, {"\u0110\u1eb7c", "bi\u1ec7t"},
                {"Bi\u1ec7t", "\u0111\u1ed9i"}};
        String[][] shopTabsWithBag = {{"V\u1eadt", "ph\u1ea9m"}, {"Trang", "b\u1ecb"}, {"\u0110\u1eb7c", "bi\u1ec7t"},
                {"Bi\u1ec7t", "\u0111\u1ed9i"}, {"H\u00e0nh", "Trang"}};
        emptyTabs = new String[][]{{"", ""}};
        gemTabs = new String[][]{{"\u0110\u00ednh", "ng\u1ecdc"}, {"Nh\u1eadp", "ng\u1ecdc"}};
        gemLuggageTabs = new String[][]{{"\u0110\u00ednh", "ng\u1ecdc"}, {"Nh\u1eadp", "ng\u1ecdc"}, {"H\u00e0nh", "Trang"}};
        // tab label sets, indexed by mode
        detailText = new String[][][]{shopTabs, shopTabs, storageTabs, emptyTabs, emptyTabs, chestBagTabs, emptyTabs,
                emptyTabs, emptyTabs, emptyTabs, emptyTabs, emptyTabs, emptyTabs, emptyTabs, emptyTabs, emptyTabs,
                bagFunctionTabs, emptyTabs, emptyTabs, gemTabs, gemLuggageTabs, customTabs, emptyTabs, equipTabLabels,
                missionTabs, emptyTabs, emptyTabs, emptyTabs, emptyTabs, emptyTabs};
        layoutMode = 0;
        tmpValues = new int[3];
        message = "";
        infoText = "";
        flags = new boolean[4];
        emptyList = new MenuList("");
        statNames = new String[]{"Sinh l\u1ef1c", "Ph\u00f2ng th\u1ee7", "T\u1ea5n c\u00f4ng", "May m\u1eafn",
                "\u0110\u1ed3ng \u0111\u1ed9i", "T\u1ed1c \u0111\u1ed9"};
        statValues = new int[6];
        sending = false;
        confirmed = false;
        canceled = false;
        requested = false;
        // Two pixels narrower than `barWidth`, which is 174 with the width set at class load.
        innerWidth = barWidth - 2;
        levels = new short[6];
        types = new byte[6];
        rowColors = new int[]{43520, 14743570, 14155776};
        myTradeList = new MenuList("vMyGD");
        friendTradeList = new MenuList("vFriendGD");
        // Must follow the `detailText` assignment, because it reads `detailText.length`.
        resetItemFlags();
        new MenuItem("T\u00ecm khu v\u1ef1c", this, 1094, null);
        menuButton = new MenuItem("", this, 1009, null);
        // These images are static, so only the first panel constructed loads each one; later
        // panels reuse them.
        if (tabShopImage0 == null) {
            tabShopImage0 = Game.loadImage("/gui2/tabshop0.png");
        }
        if (tabShopImage1 == null) {
            tabShopImage1 = Game.loadImage("/gui2/tabshop1.png");
        }
        if (tabShopImage2 == null) {
            tabShopImage2 = Game.loadImage("/gui2/tabshop2.png");
        }
        if (tabShopSelImage0 == null) {
            tabShopSelImage0 = Game.loadImage("/gui2/tabshops0.png");
        }
        if (tabShopSelImage1 == null) {
            tabShopSelImage1 = Game.loadImage("/gui2/tabshops1.png");
        }
        if (itemImage == null) {
            itemImage = Game.loadImage("/gui2/it.png");
        }
        if (equipItemImage == null) {
            equipItemImage = Game.loadImage("/gui2/itequip.png");
        }
        if (itemFrameImage == null) {
            itemFrameImage = Game.loadImage("/gui2/itf.png");
        }
        if (borderImage == null) {
            borderImage = Game.loadImage("/gui2/bd3.png");
        }
        if (moneyImage == null) {
            moneyImage = Game.loadImage("/imgMoney.png");
        }
        if (diamondImage == null) {
            diamondImage = Game.loadImage("/imgDiamond.png");
        }
        if (speakerImage == null) {
            speakerImage = Game.loadImage("/gui2/loa.png");
        }
        if (charmImage0 == null) {
            charmImage0 = Game.loadImage("/gui2/bua0.png");
        }
        if (charmImage1 == null) {
            charmImage1 = Game.loadImage("/gui2/bua1.png");
        }
        if (socketImage == null) {
            socketImage = Game.loadImage("/gui2/socket.png");
        }
    }

    /**
     * Fills every entry with -1, so that the first `setupTab` in each mode opens tab 0.
     */
    private void resetItemFlags() {
        itemFlags = new int[detailText.length];
        for (int i = 0; i < itemFlags.length; ++i) {
            itemFlags[i] = -1;
        }
    }

    /**
     * Needs `mode` set first, because it reads `itemFlags[mode]` and `detailText[mode]`. Layout 0
     * is the left panel and layout 1 is the right one; any other value leaves the origin and
     * scroll fields as they were.
     */
    private void setupTab(int layout) {
        tabIndex = 0;
        // Reopens the tab that was last chosen in this mode.
        if (itemFlags[mode] != -1) {
            tabIndex = itemFlags[mode];
        }
        panelWidth = barWidth;
        areaHeight = Game.height;
        count = 0;
        rowHeight = 24;
        layoutMode = layout;
        if (layoutMode == 0) {
            originX = 2;
            originY = 60;
            contentWidth = panelWidth - 4;
            // 81 px of the screen height go to the 60-px top offset plus a bottom margin.
            viewHeight = areaHeight - 81;
            scrollX = contentWidth;
            expectedState = 0;
            marginX = 0;
        } else if (layoutMode == 1) {
            // right-hand panel slides in from the screen edge
            contentWidth = panelWidth - 4;
            // Right-aligns the content. With a width of 240: contentWidth 172, originX 68, marginX
            // 66, scrollX -(240+176) = -416, and expectedState 240-176 = 64.
            originX = Game.width - contentWidth;
            originY = 60;
            viewHeight = areaHeight - 81;
            marginX = originX - 2;
            scrollX = -(Game.width + panelWidth);
            expectedState = Game.width - panelWidth;
        }
        tabLabels = detailText[mode];
        if (tabLabels.length > 4) {
            colWidth = 35;
        } else {
            colWidth = 42;
        }
        // With five 35-px tabs: (176-175)/6 = 0 by integer division, so the tabs touch.
        padding = (panelWidth - tabLabels.length * colWidth) / (tabLabels.length + 1);
        // New arrays sized to the tab count, so selections and scroll positions kept for each tab
        // in an earlier setup are discarded.
        int[] nArray = new int[tabLabels.length];
        lastFireIndex = nArray;
        nArray = new int[tabLabels.length];
        lastFireIndex = nArray;
        nArray = new int[tabLabels.length];
        savedScroll = nArray;
        int i = 0;
        while (i < tabLabels.length) {
            // Touch devices start each tab with nothing selected (-1); key devices start on the
            // first row.
            lastFireIndex[i] = Game.touchScreen ? -1 : 0;
            i++;
        }
        // leaving the gem tabs releases the selected gem slots
        if (mode != 19 && mode != 20) {
            // Each of the four slots is cleared the same way: the backpack entry it points to
            // through `inventoryIndex` is unmarked, then the slot is emptied.
            if (Actor.unitListD[0] != null) {
                Actor actor = Actor.unitListD[0];
                Actor.unitListA[actor.inventoryIndex].selected = false;
                Actor.unitListD[0] = null;
            }
            if (Actor.unitListD[1] != null) {
                Actor actor = Actor.unitListD[1];
                Actor.unitListA[actor.inventoryIndex].selected = false;
                Actor.unitListD[1] = null;
            }
            if (Actor.unitListD[2] != null) {
                Actor actor = Actor.unitListD[2];
                Actor.unitListA[actor.inventoryIndex].selected = false;
                Actor.unitListD[2] = null;
            }
            if (Actor.unitListD[3] != null) {
                Actor actor = Actor.unitListD[3];
                Actor.unitListA[actor.inventoryIndex].selected = false;
                Actor.unitListD[3] = null;
            }
        }
    }

    /**
     * Call after `setupTab`, because `rowSpacing` is taken from `rowHeight`.
     */
    public final void show() {
        rowSpacing = rowHeight;
        pressedIndex = -1;
        state = 1;
        if (Game.touchScreen) {
            // On touch screens the menu button sits at the top; otherwise it sits 19 px in from
            // the bottom-right corner.
            menuButton.x = 156;
            menuButton.y = 3;
        } else {
            menuButton.x = Game.width - 19;
            menuButton.y = Game.height - 19;
        }
        active = true;
        paused = false;
        ListPanel leftPanel = Game.leftPanel;
    }

    /**
     * Checks run in order: paused, inactive or loading skip the frame entirely, and a visible
     * prompt takes all input and then clears keys and pointer, so nothing behind it reacts.
     */
    public final void update() {
        if (paused) {
            return;
        }
        if (!active) {
            return;
        }
        if (Loading.active) {
            return;
        }
        if (prompt != null && prompt.visible) {
            prompt.update();
            Game.clearKeys();
            Game.clearPointer();
            return;
        }
        // The back key closes the detail view if it is open, and only otherwise the whole panel.
        if (Game.keys[13]) {
            if (detailOpen) {
                closeDetail();
            } else {
                close();
            }
            Game.clearKeys();
            return;
        }
        // Opens the detail view on the highlighted row at page 1 with its scroll reset; it needs a
        // selection other than -1.
        if ((Game.keys[12] || Game.keys[5]) && !detailOpen && selection != -1) {
            detailOpen = true;
            detailPage = 1;
            detailVelocity = 0;
            detailScrollY = 0;
            detailScroll = 0;
            Game.clearKeys();
        }
        // This reduces to `touchScreen || !listOpen`, so on key devices an open sub-row list keeps
        // left/right for itself.
        if (!Game.touchScreen && !listOpen || Game.touchScreen) {
            int previousTab = tabIndex;
            if (!detailOpen) {
                // Past the last tab, focus moves to the right panel when one exists and the tab
                // stays on the last one; otherwise it wraps to 0. With 3 tabs on tab 2, this key
                // gives tab 2 with `rightFocused` true.
                if (Game.keys[6]) {
                    tabIndex++;
                    if (tabIndex >= tabLabels.length) {
                        if (Game.rightPanel != null) {
                            tabIndex = tabLabels.length - 1;
                            Game.rightFocused = true;
                        } else {
                            tabIndex = 0;
                        }
                    }
                    selection = lastFireIndex[tabIndex];
                    itemFlags[mode] = tabIndex;
                    Game.keys[6] = false;
                }
                // Wraps from tab 0 to the last tab and always takes focus back from the right
                // panel.
                if (Game.keys[4]) {
                    tabIndex--;
                    if (tabIndex < 0) {
                        tabIndex = tabLabels.length - 1;
                    }
                    if (Game.rightFocused) {
                        Game.rightFocused = false;
                    }
                    selection = lastFireIndex[tabIndex];
                    itemFlags[mode] = tabIndex;
                    Game.keys[4] = false;
                }
            }
            // Tab i is hit-tested at x = i*colWidth + (i+1)*padding, y 2, size colWidth by 25.
            // With two 42-px tabs and padding 30, the tabs start at x 30 and x 102. The press is
            // consumed on a hit.
            if (Game.pointerPressed) {
                int x = 0;
                for (int tab = 0; tab < tabLabels.length; tab++) {
                    x += padding;
                    if (Game.isPointerIn(tab * colWidth + x, 2, colWidth, 25)) {
                        tabIndex = tab;
                        itemFlags[mode] = tab;
                        Game.pointerPressed = false;
                        selection = lastFireIndex[tabIndex];
                        break;
                    }
                }
            }
            // Reloads the list only when the tab actually changed, whether by key or pointer.
            if (previousTab != tabIndex) {
                switch (mode) {
                    case 0:
                        {
                            // Puts `scrollX` and `expectedState` back to the offset from before
                            // `reloadShop`, so whatever the reload does to them is undone.
                            int savedX = scrollX;
                            reloadShop();
                            expectedState = savedX;
                            scrollX = savedX;
                            break;
                        }
                    case 1:
                        {
                            int savedX = scrollX;
                            reloadShop();
                            expectedState = savedX;
                            scrollX = savedX;
                            break;
                        }
                    case 2:
                        // Storage: tab 0 is the chest view, and tab 1 lists the backpack.
                        if (tabIndex == 0) {
                            showChest();
                            break;
                        }
                        itemCount = Actor.backpackItems.length;
                        layoutList();
                        break;
                    case 5:
                        reloadStorage();
                        break;
                    // Tab 0 lists the backpack; tab 1 lists one row per entry of `buttonLabels`
                    // (four rows).
                    case 16:
                        if (tabIndex == 0) {
                            itemCount = Actor.backpackItems.length;
                        } else {
                            itemCount = buttonLabels.length;
                        }
                        layoutList();
                        break;
                    case 18:
                        reloadList();
                        break;
                    // Tab 0 has one row per `unitListD` slot; tab 1 has one per merge slot.
                    case 19:
                        if (tabIndex == 0) {
                            itemCount = Actor.unitListD.length;
                        } else {
                            itemCount = Actor.mergeSlots.length;
                        }
                        layoutList();
                        break;
                    case 20:
                        if (tabIndex == 0) {
                            itemCount = Actor.unitListD.length;
                        } else if (tabIndex == 1) {
                            itemCount = Actor.mergeSlots.length;
                        } else {
                            // The third tab loads equipment, and `layoutList` still runs after it.
                            showEquipment();
                        }
                        layoutList();
                        break;
                    case 21:
                        // Tab 3 lists `listedUnits` with the selections and scroll reset. If
                        // `listedUnits` is null, `itemCount` stays 0 and nothing is laid out.
                        confirmMode = false;
                        if (tabIndex == 0) {
                            showAreas();
                        }
                        if (tabIndex == 1) {
                            showParty();
                        }
                        if (tabIndex == 2) {
                            showMap();
                        }
                        if (tabIndex == 3) {
                            listOpen = false;
                            itemCount = 0;
                            if (listedUnits != null) {
                                itemCount = listedUnits.length;
                                new StringBuffer("currListLent= ").append(listedUnits.length);
                                Debug.log();
                                subSelection = -1;
                                selection = -1;
                                layoutList();
                                scrollY = 0;
                                scrollTarget = 0;
                            }
                        }
                        break;
                    case 23:
                        if (tabIndex == 0) {
                            showEquipment();
                        } else if (tabIndex == 1) {
                            itemCount = Actor.backpackItems.length;
                        } else if (tabIndex == 2) {
                            itemCount = Actor.chestItems.length;
                        } else {
                            itemCount = buttonLabels.length;
                        }
                        layoutList();
                        break;
                    case 24:
                        if (tabIndex == 0) {
                            // On tab 0 the content depends on which side this panel is on:
                            // equipment for the left panel, missions for the right. `equals` is
                            // the identity check inherited from Object.
                            if (equals(Game.leftPanel)) {
                                showEquipment();
                            } else if (equals(Game.rightPanel)) {
                                showMissions(false);
                            }
                        }
                        if (tabIndex == 1) {
                            showMissions(true);
                        }
                        if (tabIndex == 2) {
                            showMissions(false);
                        }
                        break;
                    default:
                        break;
                }
                // Restores the selection saved for the new tab, closes any detail view and clamps
                // the scroll. It then clears input, so the press that switched tabs does nothing
                // else.
                selection = lastFireIndex[tabIndex];
                if (detailOpen) {
                    detailOpen = false;
                    detailVelocity = 0;
                    detailScrollY = 0;
                    if (scrollY > maxScroll) {
                        scrollY = maxScroll;
                    }
                }
                Game.clearPointer();
                Game.clearKeys();
                Game.clearDrag();
            }
        }
        switch (mode) {
            case 21:
                updateContent();
                // Left/right move the cell within the highlighted row. Row 0 wraps over
                // `visibleRows`; area rows wrap over the area's entries only when `expanded` is
                // set.
                if (tabIndex == 0) {
                    if (selection == -1) {
                        subSelection = -1;
                        break;
                    }
                    if (visibleRows != null) {
                        if (Game.keys[4]) {
                            currentArea = findArea();
                            subSelection--;
                            if (selection == 0 && subSelection < 0) {
                                subSelection = visibleRows.length - 1;
                            }
                            if (selection > 1 && expanded && currentArea != null && currentArea.entries != null && subSelection < 0) {
                                subSelection = currentArea.entries.length - 1;
                            }
                            Game.keys[4] = false;
                            break;
                        }
                        if (Game.keys[6]) {
                            currentArea = findArea();
                            subSelection++;
                            if (selection == 0 && subSelection > visibleRows.length - 1) {
                                subSelection = 0;
                            }
                            if (selection > 1 && expanded && currentArea != null && currentArea.entries != null
                                    && subSelection > currentArea.entries.length - 1) {
                                subSelection = 0;
                            }
                            Game.keys[6] = false;
                        }
                    }
                    // Returns after handling mode 21 tab 0 input, with `updateContent` already run
                    // above.
                    return;
                }
                break;
            default:
                updateContent();
                break;
        }
    }

    // rows 0 and 1 are fixed; areas start at row 2
    private Area findArea() {
        // For example, with three areas, rows 2 to 4 give elements 0 to 2, while row 5 and rows 0
        // and 1 give null.
        if (selection < 2) {
            return null;
        }
        if (selection > Area.all.size() + 1) {
            return null;
        }
        return (Area) Area.all.elementAt(selection - 2);
    }

    /**
     * Maps the pointer x to `subSelection` for mode 21 tab 0; it has no effect when no row is
     * highlighted.
     */
    private void pickAreaRow() {
        if (tabIndex == 0 && mode == 21) {
            if (selection == -1) {
                return;
            }
            int top = 0;
            if (selection == 0) {
                // Row 0 is a strip centred in the content. With originX 2, width 172, three cells
                // of 42 px: top = 2+86-63 = 25, and a pointer at x 110 gives (110-25)/42 = 2.
                top = originX + contentWidth / 2 - areaRows.length * colWidth / 2;
                subSelection = (Game.pointerX - top) / colWidth;
            } else {
                currentArea = findArea();
                if (currentArea != null) {
                    if (currentArea.entries != null) {
                        // Area entries are 40-px cells ending 2 px from the right edge. With two
                        // entries: top = 2+172-2-80 = 92, and x 140 gives cell 1.
                        top = originX + contentWidth - 2 - currentArea.entries.length * 40;
                        subSelection = (Game.pointerX - top) / 40;
                    }
                    if (currentArea.type == 2) {
                        Debug.log();
                        rowSpacing = rowHeight;
                    }
                }
            }
            // Needed because integer division rounds toward zero: x from 1 to 39 px left of `top`
            // would otherwise give cell 0.
            if (Game.pointerX < top) {
                subSelection = -1;
            }
        }
    }

    /**
     * In modes 28 and 29 the detail view is the whole panel, so closing it closes the panel.
     * Otherwise only the view closes and the scroll is clamped to `maxScroll`.
     */
    public final void closeDetail() {
        if (mode != 28 && mode != 29) {
            Game.pointerPressed = false;
            detailOpen = false;
            if (scrollY > maxScroll) {
                scrollY = maxScroll;
            }
            detailVelocity = 0;
            detailScrollY = 0;
            return;
        }
        Game.pointerPressed = false;
        close();
    }

    /**
     * Rebuilds the sub-row list for mode 21 tab 0: row 0 shows every `areaRows` index, row 1 shows
     * none, and rows from 2 show one cell. While `busy` is set, area rows are left as they were,
     * and `selection` -1 leaves the list closed.
     */
    private void refreshAreaRows() {
        if (mode == 21 && tabIndex == 0) {
            listOpen = false;
            new StringBuffer("select= ").append(selection);
            Debug.log();
            if (selection == 0) {
                visibleRows = new int[areaRows.length];
                for (int i = 0; i < visibleRows.length; i++) {
                    visibleRows[i] = i;
                }
                listOpen = true;
                return;
            }
            if (selection == 1) {
                listOpen = false;
                return;
            }
            if (busy) {
                return;
            }
            if (selection > 0) {
                visibleRows = new int[1];
                for (int i = 0; i < visibleRows.length; i++) {
                    visibleRows[i] = i;
                }
                listOpen = true;
                return;
            }
        }
    }
}
