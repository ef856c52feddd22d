/*
 * Implements one slide-in list panel that serves many game menus: shop pages, inventory and chest,
 * gem inlay, mail, friends, rankings, clan views, achievements, stat points, trading and settings.
 * Which one is shown depends on mode2 and the current tab. A show/enter method sets mode2, calls
 * setViewMode to place the panel and its tabs, fills itemCount and then calls updateScrollBounds2
 * or updateScrollBounds to clamp scrolling. Each frame, update reads keys and the pointer to
 * change tabs, selection and drag. update2 animates the slide, row expansion and fling, and when
 * fireCountdown reaches zero it builds the selected row's buttons in activeMenu. paint draws the
 * frame, header and the mode's rows. The buttons carry action ids that handleAction dispatches on,
 * and most of the data lives in shared static arrays on Player and GameCanvas.
 */
package game2;

import game2.coreLG.GameCanvas;
import game2.coreLG.MyMidlet;
import java.util.Vector;
import javax.microedition.lcdui.Image;

public final class MenuScreen implements ActionListener {
    /**
     * True while the panel is on screen. show sets it; update2 clears it once a left-docked panel
     * has slid fully out. While it is false, update returns at once.
     */
    public boolean isOpen;
    /** 相对于屏幕的左边距，0 == 无左边距 */
    public int marginX;
    /**
     * Set to 0 by setViewMode; nothing else in this class reads it.
     */
    public int tabY;
    /** 宽度 */
    public int width;
    /** 高度 */
    public int height;
    /** 每行的高度 */
    private int rowHeight;
    /**
     * Width of each tab button, and of each header-grid cell in the clan view. setViewMode picks
     * 35 when a mode has more than four tabs and 42 otherwise, so five narrow tabs still fit the
     * 176-pixel panel.
     */
    private int columnWidth;
    /** 列表内容的垂直偏移量 */
    public int pageIndex2;
    /** 列表内容滚动偏移量*/
    public int scrollOffset;
    /**
     * update2 uses this as the carried remainder of the easing that moves scrollOffset toward
     * pageIndex2. Only the low four bits survive each frame.
     */
    private int headerHeight;
    /**
     * update2 uses this as the per-frame step of the scroll easing: four times the distance still
     * left between pageIndex2 and scrollOffset.
     */
    private int footerHeight;
    /** 最大列表偏移量 */
    private int maxScroll;
    /** 保存用于每个选项卡的列表位置 */
    private int[] savedScroll;
    /**
     * Target horizontal slide position. update2 eases scrollX toward it, and paint translates
     * everything by -scrollX. Closing sets it to listWidth so the panel slides away.
     */
    private int baseX;
    /**
     * Current horizontal slide offset. When a left-docked view opens it starts at listWidth and
     * baseX is 0, so the panel slides in from that offset to its resting place.
     */
    private int scrollX;
    /**
     * Icon strip loaded in initStatics. Different 12x14 regions of it mark active maps, set bet
     * ranges, achievement stars and room icons.
     */
    private static Image coinIcon;
    public static Image iconImage;
    /** 列表类型 */
    public int mode2;
    /** 当前选定的选项卡 */
    public int tab;
    /**
     * Horizontal gap between tab buttons, spread so that the gaps, including the two at the edges,
     * are equal: (width - tabs*columnWidth)/(tabs+1). With width 176 and four 42-pixel tabs this
     * gives (176-168)/5 = 1.
     */
    private int itemGap;
    /**
     * Tab index remembered per mode2 value, or -1 when that mode has not switched tabs yet.
     * setViewMode uses it to reopen a view on the tab last used.
     */
    private int[] counters;
    /** 选项卡所用文字 */
    private String[][] altLabels;
    /**
     * Sub-choices for the clan view's current row: header column indexes for row 0, or a single
     * entry for message rows. Key left/right wraps lastDirection within its length.
     */
    private int[] filteredIndexes;
    /**
     * Tab labels for the two shop modes. Each tab is a pair of strings drawn on two lines; an
     * empty second string means one centred line.
     */
    public String[][] shopTabs;
    /** 每个选项卡的总页数 */
    public int[] itemCounts;
    /** 每个选项卡的当前页码 */
    public int[] counts;
    /**
     * Static tab-label sets built in initStatics and shared by several entries of tabNames.
     */
    private static String[][] labelTable;
    private static String[][] labelTableAlt;
    private static String[][] labelTableB;
    private static String[][] labelTableC;
    /**
     * A single tab with empty labels. The modes that use it show one tab, which drawTitle only
     * paints for the tabbed modes.
     */
    private String[][] barLabels;
    private String[][] barTitles;
    private String[][] gemNamesExt;
    public String[][] extraLabels;
    /**
     * Tab labels indexed by mode2. The constructor fills 30 entries (modes 0 to 29), and
     * setViewMode copies the chosen entry into altLabels.
     */
    public String[][][] tabNames;
    private static Image backgroundImage2;
    /** 列表中的项目数 */
    public int itemCount;
    /** 每个选项卡中选定项目的索引 */
    private int[] itemStatus;
    /**
     * Item behind the row that was fired last, used by the buy actions 6000 and 6001 and by
     * onSelect.
     */
    private Item selectedItem;
    /**
     * Clan card targeted by the join and view buttons. It is also the source of the summary header
     * shown while buyMode lists that clan's members.
     */
    private ItemSlot npcTarget;
    /**
     * Clans listed in clan tab 0 when the player has none. List row r maps to entry r-2 because
     * rows 0 and 1 are the header grid and title.
     */
    public ItemSlot[] recommendedCards;
    /**
     * Clan ranking rows for clan tab 1. paintTradeList colours the player's own clan, and the
     * first three, differently.
     */
    public ItemSlot[] cards;
    /**
     * Members of another clan, shown while buyMode or showSubMenu is active. Wherever both exist
     * it is read in preference to myMembers.
     */
    public MenuList menuB;
    public MenuList myMembers;
    /**
     * Shop items for clan tab 2, one per row; refresh sizes the list from it.
     */
    public Item[] items;
    /**
     * Clan support items shown in clan tab 3.
     */
    public Item[] usingItems;
    /**
     * Close button; its action id 1009 routes back to closeScreen. show moves it to a corner that
     * depends on touch input.
     */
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
    /** 当前页码 */
    public byte bgMode;
    /** 总页数 */
    public byte mode;
    /**
     * Panel width in pixels (176). It also sets the width of every row fill and, through
     * contentBottom, the width used to wrap detail text.
     */
    public static int rowWidth;
    /**
     * Centre x, relative to originX, of the achievement rows' title, text lines and progress bar
     * (88, half the panel).
     */
    private static int labelInset;
    /**
     * Docking side chosen by setViewMode: 0 for the left edge, 1 for the right. update2 only marks
     * the panel closed when this is 0.
     */
    private int fireDelay;
    /** 列表区域左上角的坐标 */
    public int originX;
    /**
     * Top of the list area: 60, below the 30-pixel tab bar and the 28-pixel header strip that
     * starts at y 30.
     */
    private int originY;
    /** 列表区域的宽度和高度 */
    public int listWidth;
    /**
     * Height of the list area: screen height minus 81, leaving 60 above and the 20-pixel currency
     * bar plus a margin below.
     */
    private int areaHeight;
    /**
     * Only ever set to null here, in onSelect when a trade row has no item.
     */
    public InfoPanel infoBox;
    /** 当前选定的项目*/
    public int selectedIndex;
    /**
     * Column or button index chosen inside the current row, or -1 for none. Row 0 uses it for
     * header columns and message rows for their inline buttons.
     */
    private int lastDirection;
    /** 为true时，选择越过列表开头后不选中任何项目 */
    private boolean dirty;
    /**
     * Clan tab 0 shows the clan search list (recommendedCards). enterMainView sets it when the
     * player has no clan.
     */
    public boolean hasGroupTab;
    /**
     * Clan tab 0 shows clan messages; enterMainView sets it when the player has a clan.
     */
    public boolean confirmMode;
    /**
     * Clan tab 0 shows the member list with role-based buttons.
     */
    public boolean canEdit;
    /** 自用户按下指针以来经过的帧数 */
    private int dragFrames;
    /** 按下时指针的Y坐标 */
    private int dragStartPos;
    /** 最近几帧的指针Y坐标；[0]是当前值 */
    private int[] pageOffsets;
    /** 是否正在拖动列表 */
    private boolean active2;
    /** 开始拖动时列表是否仍在惯性滚动 */
    private boolean flingBlocked;
    /**
     * Frames to wait before update2 runs the fire handler for the selected row. Selection code
     * sets it to 1, so the action row is built on the next update2.
     */
    private int fireCountdown;
    /** 列表的惯性滚动速度，在用户抬起手指时设置 */
    private int flingVelocity;
    /**
     * Message behind the selected clan-view row, fetched through currentSubEntry.
     */
    private ChatMessage2 currentEntry;
    /**
     * Column labels for clan row 0. Each column is an array of lines, and its length decides how
     * many columns are centred in that row.
     */
    private String[][] headerGrid;
    /**
     * Text of clan row 1, which can also carry a unit label on the right when canEdit is set.
     */
    private String title;
    /**
     * Centred message drawn when the clan list has only its two fixed rows.
     */
    public String statusText;
    public int unreadCount;
    /**
     * Per-frame step of the horizontal slide easing in update2: four times the distance left to
     * baseX.
     */
    private int scrollAccel;
    /**
     * Carried remainder of the slide easing. update2 adds it to the step, moves scrollX by its
     * value shifted right 3 and keeps the low four bits.
     */
    private int scrollAccelVel;
    /**
     * Set when a drag is released. update2 clears it once it has sent a previous- or next-page
     * request for a list pulled more than 50 pixels past either end.
     */
    private boolean pendingScroll;
    /**
     * Bet-range labels listed in mode 27, one row each.
     */
    public static String[] labels;
    /**
     * One flag per mode 27 row. A set flag draws the marker icon, and action 1201 asks the server
     * to flip it.
     */
    public boolean[] ownedTitles;
    /**
     * In mode 22 (achievements), true when the chosen entry's state is 0. It blocks key and tap
     * input on the action button and draws the button with a different image.
     */
    private boolean confirmed;
    /** 操作按钮行的Y坐标 */
    private int bottomY;
    /** 操作按钮之间的水平间距 */
    private int itemSpacing;
    /** 当前聚焦的操作按钮索引 */
    private int dragOffset;
    // extra height of the selected row; rows below it are shifted by this much
    private int expandOffset;
    /**
     * Target extra height for the selected row: layoutText sets it to selectedRowHeight -
     * (rowHeight - 1), and collapse code sets it back to 0.
     */
    private int dragDelta;
    /** 聊天消息列表 */
    public MenuList chatHistory;
    /**
     * Names of the six stat rows listed in mode 7.
     */
    private String[] menuLabels2;
    /**
     * Six stat icons for mode 7, loaded by loadItemImages and dropped again when a mode 7 panel
     * finishes closing.
     */
    public static Image[] icons;
    /**
     * Player whose profile mode 28 shows; setTargetPlayer sets it.
     */
    private Player hoveredProfile;
    /**
     * Purchase quantity (1, 10 or 50) chosen by actions 1020 to 1022 and multiplied into the price
     * shown by action 1028.
     */
    private int ok;
    /**
     * Unspent stat points for mode 7, copied from the player's free points. Action 1060 spends
     * them one at a time.
     */
    private int bonusLeft;
    /**
     * Displayed value of each stat in mode 7. It starts from quantities, and each point spent adds
     * costs[i].
     */
    private int[] itemCosts;
    /**
     * Points spent on each stat since the stat screen was opened, shown as "+n" beside the stat.
     */
    private int[] boughtCounts;
    private static Image popupImage2;
    private static Image popupImage1;
    /**
     * Pending-close flag set by closeScreen. While it is set update ignores input; update2 clears
     * it and starts the slide-out by setting baseX to listWidth.
     */
    private boolean active3;
    /** true表示已选中项目并显示其操作按钮 */
    public boolean active;
    /**
     * Per-frame step of the row-expansion easing: four times the distance left between
     * expandOffset and dragDelta.
     */
    private int expandStep;
    /**
     * Carried remainder of the row-expansion easing; only its low four bits survive each frame.
     */
    private int expandAccel;
    /**
     * Set while the room and area number dialogs (actions 1094 to 1096) are open; action 1027
     * clears it.
     */
    public boolean editing;
    /**
     * show sets it to -1 and update2 counts it down on touch devices while it is positive.
     */
    private int cooldownTimer;
    /** 每条聊天消息折行后的第一行 */
    private String[] chatTexts;
    /** 选定项目的操作按钮 */
    private MenuList activeMenu;
    /**
     * Wrapped label lines for each button in activeMenu, rebuilt by buildMenuLabels. It must match
     * activeMenu's size, because drawPanel indexes it by button.
     */
    private String[][] menuLabels;
    /**
     * Shop variant passed to enterMode. Variant 1 offers quantity buttons (1, 10, 50), variant 0 a
     * single buy button.
     */
    private byte modeCode;
    /**
     * Chat draft overlay. While visible it receives all updates and is painted last.
     */
    public ChatDraft popup;
    /**
     * Set by showOptionsMenu when the player's current character can use the corresponding skill.
     * In the settings handler, the first one set picks the action sent from row 0.
     */
    private boolean showDisguise;
    private boolean showChooseTarget;
    private boolean showClone;
    private boolean showThunder;
    /**
     * Rows of the text-list views (modes 16 and 23). showOptionsMenu and showChatMenu replace it,
     * and the mode 16 handler maps rows differently when it has 4 entries instead of 5.
     */
    private static String[] commandNames;
    /**
     * Achievement entries for mode 22, one MessageBox per row.
     */
    public MenuList achievementList;
    /**
     * Friend list for modes 9 and 10, set by setPendingList.
     */
    private MenuList friendList2;
    /**
     * Room entries for mode 8. Entries with id -1 are section labels that selection steps over.
     */
    public MenuList records;
    /**
     * Member entry behind the selected clan row, passed to the role buttons.
     */
    private LabelTable itemInfo;
    /**
     * Rows for mode 15, set by setPendingList2.
     */
    private MenuList cardList;
    /**
     * Wrapped detail text for the expanded row, drawn by drawPanel 12 pixels per line; null means
     * the row shows no text.
     */
    private String[] itemLabels;
    /**
     * Height drawn for the selected row. layoutText grows it to fit text and buttons, and it
     * collapses to rowHeight when the selection moves.
     */
    private int selectedRowHeight;
    /**
     * Content width of the expanded panel (rowWidth - 2). drawPanel centres and right-aligns text
     * within it, and layoutText wraps to 10 pixels less.
     */
    private int contentBottom;
    /** 每个选项卡请求翻页时使用的ID */
    public int[] itemIds;
    /**
     * Base stat values that showGameMenu copies into itemCosts.
     */
    public short[] quantities;
    /**
     * Amount one point adds to each stat, shown as "(+n)" when positive.
     */
    public byte[] costs;
    /**
     * True when the detailed item has gem sockets. drawPanel then starts its text 10 pixels lower,
     * below the socket boxes that drawItemDetails draws.
     */
    private boolean showExtra;
    /**
     * In clan tab 1, true while the rows list one clan's members instead of the ranking of clans.
     * closeScreen turns it off and returns to the clan list instead of closing.
     */
    public boolean buyMode;
    public static String defaultTitle;
    /**
     * Three cell colours for the mode 25 grid, picked by attackValues[row].
     */
    private int[] typeColors;
    /**
     * Per-row arrays for the mode 25 grid: reward number, colour type, and the two values printed
     * as "a/b".
     */
    public static int[] rewardIds;
    public static int[] attackValues;
    public static int[] costTable;
    public static int[] itemMaxes;
    /**
     * This player's items offered in a trade. updateCount sizes the list as its length plus three
     * fixed rows.
     */
    public MenuList tradeItems;
    /**
     * The trade partner's offered items, listed in trade tab 2 the same way.
     */
    public MenuList listB;
    /**
     * Trade lock flag toggled from the lock row. While it is set, own rows turn a fixed colour,
     * and the money and item rows ignore selection.
     */
    public boolean closing;
    /**
     * Shown as the partner's ready state, and required before the accept row offers its confirm
     * dialog.
     */
    public boolean hasPending;
    /**
     * Set once the trade is confirmed (action 7002); it hides the lock buttons, and the lock row
     * clears it again.
     */
    public boolean actionLocked;
    /**
     * Tab labels for the trade mode 24; onOpen writes them back into tabNames[24].
     */
    private static String[][] defaultRows;
    /**
     * Money this player offers, set by action 7003 and shown in the own money row.
     */
    private int tradeMoney;
    public int partnerTradeMoney;


    static {
        // The static block runs once when the class loads, so the shared images and label tables
        // exist before the first constructor runs.
        Static.regClass(47);
        initStatics();
    }

    /**
     * Loads the images and label tables shared by all panels; clears() drops them again. The
     * constructor reloads only the images it checks for null, not the ones loaded here.
     */
    public static void initStatics() {
        coinIcon = GameCanvas.loadImage("/gui/icon.png");
        iconImage = GameCanvas.loadImage("/gui/stat.png");
        // Each tab label is a two-string pair. drawTitle draws both on two lines, or only the
        // first, centred, when the second is empty.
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
        // Panel width and half of it; rows, titles and the achievement layout are all placed from
        // these.
        rowWidth = 176;
        labelInset = 88;
        labels = new String[]{"0", "100-1000", "1000-10000", "10000-50000"};
        popupImage2 = GameCanvas.loadImage("/gui2/imgPopup2.png");
        popupImage1 = GameCanvas.loadImage("/gui2/imgPopup1.png");
        // Default rows for the text-list views. showOptionsMenu and showChatMenu replace this
        // array, and the mode 16 handler tests its length.
        commandNames = new String[]{"", "Chọn chiến trường", "Chọn tiền cược", "Thoát"};
        int[][] palette = {{18687, 16869, 15052, 13235, 11161, 9344}, {45824, 39168, 32768, 26112, 19712, 13056}, {16744192, 15037184, 13395456, 11753728, 10046464, 8404992}, {13500671, 12058853, 10682572, 9371827, 7995545, 6684800}, {16711705, 15007767, 13369364, 11730962, 10027023, 8388621}};
        int[] flags = {2, 1, 1, 1, 1, 1};
        // Trade tabs; onOpen restores them into tabNames[24] whenever a trade starts.
        defaultRows = new String[][]{Strings.tabFirst, Strings.tabSecond, Strings.tabThird};
    }

    public MenuScreen() {
        new Button(Strings.defaultLabel(), 0);
        this.shopTabs = new String[][]{{"Vật", "phẩm"}, {"Trang", "bị"}, {"Đặc", "biệt"}, {"Biệt", "đội"}};
        String[][] statLabels = {{"Vật", "phẩm"}, {"Trang", "bị"}, {"Đặc", "biệt"}, {"Biệt", "đội"}, {"Hành", "Trang"}};
        this.barLabels = new String[][]{{"", ""}};
        this.barTitles = new String[][]{{"Đính", "ngọc"}, {"Nhập", "ngọc"}};
        this.gemNamesExt = new String[][]{{"Đính", "ngọc"}, {"Nhập", "ngọc"}, {"Hành", "Trang"}};
        // One label set per mode2 value, from 0 to 29. Modes whose entry is barLabels get a single
        // unnamed tab.
        this.tabNames = new String[][][]{this.shopTabs, this.shopTabs, labelTableAlt, this.barLabels, this.barLabels, labelTable, this.barLabels, this.barLabels, this.barLabels, this.barLabels, this.barLabels, this.barLabels, this.barLabels, this.barLabels, this.barLabels, this.barLabels, labelTableB, this.barLabels, this.barLabels, this.barTitles, this.gemNamesExt, this.extraLabels, this.barLabels, labelTableC, defaultRows, this.barLabels, this.barLabels, this.barLabels, this.barLabels, this.barLabels};
        this.fireDelay = 0;
        // Pointer-y history for the last three frames, which the drag code uses to move the list
        // and to estimate fling speed.
        this.pageOffsets = new int[3];
        this.title = "";
        this.statusText = "";
        this.ownedTitles = new boolean[4];
        this.chatHistory = new MenuList("");
        this.menuLabels2 = new String[]{"Sinh lực", "Phòng thủ", "Tấn công", "May mắn", "Đồng đội", "Tốc độ"};
        this.boughtCounts = new int[6];
        this.showDisguise = false;
        this.showChooseTarget = false;
        this.showClone = false;
        this.showThunder = false;
        // Width of the detail panel under a selected row: the panel width minus its 1-pixel
        // borders.
        this.contentBottom = rowWidth - 2;
        this.quantities = new short[6];
        this.costs = new byte[6];
        this.typeColors = new int[]{43520, 14743570, 14155776};
        this.tradeItems = new MenuList("vMyGD");
        this.listB = new MenuList("vFriendGD");
        // Must run after tabNames is built, since counters gets one slot per tabNames entry.
        initItemOffsets();
        new Button("Tìm khu vực", this, 1094, null);
        // Close button painted in a corner once the slide-in finishes; its id 1009 makes
        // handleAction call closeScreen.
        this.overlay = new Button("", this, 1009, null);
        // Each image is loaded only when it is still null, so later panels share the first load
        // until clears() resets the statics.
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
     * Starts every mode with no remembered tab (-1), so setViewMode opens it on tab 0.
     */
    private void initItemOffsets() {
        this.counters = new int[this.tabNames.length];
        for (int i = 0; i < this.counters.length; i++) {
            this.counters[i] = -1;
        }
    }

    /**
     * Lays the panel out for the current mode2 on side 0 (left) or 1 (right) and resets the
     * per-tab arrays. Callers set mode2 first, then fill itemCount and clamp scrolling.
     */
    private void setViewMode(int mode) {
        // Reopens the mode on the tab last chosen, if counters holds one.
        this.tab = 0;
        if (this.counters[this.mode2] != -1) {
            this.tab = this.counters[this.mode2];
        }
        this.width = rowWidth;
        this.height = GameCanvas.height;
        this.tabY = 0;
        this.rowHeight = 24;
        this.fireDelay = mode;
        MenuScreen menu2 = this;
        // Mode 0 docks the panel on the left, mode 1 on the right edge of the screen
        if (menu2.fireDelay == 0) {
            menu2.originX = 2;
            menu2.originY = 60;
            menu2.listWidth = menu2.width - 4;
            menu2.areaHeight = menu2.height - 81;
            menu2.scrollX = menu2.listWidth;
            menu2.baseX = 0;
            menu2.marginX = 0;
        } else if (menu2.fireDelay == 1) {
            menu2.listWidth = menu2.width - 4;
            menu2.originX = GameCanvas.width - menu2.listWidth;
            menu2.originY = 60;
            menu2.areaHeight = menu2.height - 81;
            menu2.marginX = menu2.originX - 2;
            menu2.scrollX = -(GameCanvas.width + menu2.width);
            menu2.baseX = GameCanvas.width - menu2.width;
        }
        // Tab labels for this mode. Their count decides tab width, spacing and the sizes of the
        // per-tab arrays below.
        this.altLabels = this.tabNames[this.mode2];
        if (this.altLabels.length > 4) {
            this.columnWidth = 35;
        } else {
            this.columnWidth = 42;
        }
        // Example with five tabs of 35 pixels: (176 - 175)/6 = 0, so the tabs touch; with three
        // tabs of 42 pixels the gap is (176-126)/4 = 12.
        this.itemGap = (this.width - this.altLabels.length * this.columnWidth) / (this.altLabels.length + 1);
        this.itemStatus = new int[this.altLabels.length];
        this.itemStatus = new int[this.altLabels.length];
        // New arrays reset each tab's remembered scroll to 0 and its selection to the default
        // below, every time a view is set up.
        this.savedScroll = new int[this.altLabels.length];
        for (int i = 0; i < this.altLabels.length; i++) {
            // Touch starts with nothing selected; key input starts on the first row.
            this.itemStatus[i] = GameCanvas.isTouch ? -1 : 0;
        }
        // The gem-inlay modes 19 and 20 keep their four picks. Every other view clears the picks
        // and un-marks the bag items they point at, through the picks' slot indexes.
        if (this.mode2 == 19 || this.mode2 == 20) {
            return;
        }
        if (Player.cardsD[0] != null) {
            Player.cardsB[Player.cardsD[0].slot].selected = false;
            Player.cardsD[0] = null;
        }
        if (Player.cardsD[1] != null) {
            Player.cardsB[Player.cardsD[1].slot].selected = false;
            Player.cardsD[1] = null;
        }
        if (Player.cardsD[2] != null) {
            Player.cardsB[Player.cardsD[2].slot].selected = false;
            Player.cardsD[2] = null;
        }
        if (Player.cardsD[3] != null) {
            Player.cardsB[Player.cardsD[3].slot].selected = false;
            Player.cardsD[3] = null;
        }
    }

    /**
     * Opens the panel collapsed, with the purchase quantity back at 1. It places the close button
     * for the input type and cancels any pending close.
     */
    public final void show() {
        this.selectedRowHeight = this.rowHeight;
        this.cooldownTimer = -1;
        this.ok = 1;
        // Touch puts the close button near the top right of the panel; key input puts it in the
        // bottom-right corner of the screen.
        if (GameCanvas.isTouch) {
            this.overlay.x = 156;
            this.overlay.y = 3;
        } else {
            this.overlay.x = GameCanvas.width - 19;
            this.overlay.y = GameCanvas.height - 19;
        }
        this.isOpen = true;
        this.active3 = false;
        MenuScreen owner = GameCanvas.panel;
    }

    /**
     * Per-frame input handler. It does nothing while closing, hidden or behind a message box; a
     * visible popup takes all input. Otherwise it handles back, select, tab switching and per-mode
     * key handling, then calls processInput.
     */
    public final void update() {
        if (this.active3) {
            return;
        }
        if (!this.isOpen) {
            return;
        }
        if (MessageBox.active) {
            return;
        }
        // The popup gets this frame alone; input is cleared so nothing leaks through to the list
        // underneath.
        if (this.popup != null && this.popup.visible) {
            this.popup.update();
            GameCanvas.resetKeys();
            GameCanvas.clearPointer();
            return;
        }
        // Key slot 13 first closes an open action row; only when no row is open does it close the
        // panel.
        if (GameCanvas.keyPressed[13]) {
            if (this.active) {
                cancel();
            } else {
                closeScreen();
            }
            GameCanvas.resetKeys();
            return;
        }
        // Key slot 12 or 5 on a selected row opens its action row. fireCountdown 1 makes update2
        // build the buttons on the next frame.
        if ((GameCanvas.keyPressed[12] || GameCanvas.keyPressed[5]) && !this.active && this.selectedIndex != -1) {
            this.active = true;
            this.fireCountdown = 1;
            this.dragDelta = 0;
            this.expandOffset = 0;
            this.dragOffset = 0;
            GameCanvas.resetKeys();
        }
        // Tab switching is skipped while an open sub-list holds the keys
        if (!GameCanvas.isTouch && !this.dirty || GameCanvas.isTouch) {
            // Tab change handling. Keys 6 and 4 step through the tabs and wrap; a tap picks the
            // tab under the pointer. Each records the tab in counters and restores that tab's
            // saved selection.
            MenuScreen menu2 = this;
            int prevTab2 = this.tab;
            if (!menu2.active) {
                if (GameCanvas.keyPressed[6]) {
                    menu2.tab++;
                    if (menu2.tab >= menu2.altLabels.length) {
                        // With a tablet side panel present, stepping right past the last tab stays
                        // there and sets focusRight to hand focus to the other panel instead of
                        // wrapping to 0.
                        if (GameCanvas.tabletPanel != null) {
                            menu2.tab = menu2.altLabels.length - 1;
                            GameCanvas.focusRight = true;
                        } else {
                            menu2.tab = 0;
                        }
                    }
                    menu2.selectedIndex = menu2.itemStatus[menu2.tab];
                    menu2.counters[menu2.mode2] = menu2.tab;
                    GameCanvas.keyPressed[6] = false;
                }
                if (GameCanvas.keyPressed[4]) {
                    menu2.tab--;
                    if (menu2.tab < 0) {
                        menu2.tab = menu2.altLabels.length - 1;
                    }
                    if (GameCanvas.focusRight) {
                        GameCanvas.focusRight = false;
                    }
                    menu2.selectedIndex = menu2.itemStatus[menu2.tab];
                    menu2.counters[menu2.mode2] = menu2.tab;
                    GameCanvas.keyPressed[4] = false;
                }
            }
            // Tabs are hit-tested with the same layout drawTitle uses: tab idx starts at
            // idx*columnWidth + (idx+1)*itemGap, covering y 2 to 27. Example with gap 1 and width
            // 42: tab 1 spans x 44 to 85.
            if (GameCanvas.tapFlag) {
                int offset = 0;
                for (int idx = 0; idx < menu2.altLabels.length; idx++) {
                    offset += menu2.itemGap;
                    if (GameCanvas.isPointerIn(idx * menu2.columnWidth + offset, 2, menu2.columnWidth, 25)) {
                        menu2.tab = idx;
                        menu2.counters[menu2.mode2] = idx;
                        GameCanvas.tapFlag = false;
                        menu2.selectedIndex = menu2.itemStatus[menu2.tab];
                        break;
                    }
                }
            }
            // The tab changed, so the list is rebuilt for the new tab. The closing step restores
            // that tab's selection, collapses any open row and clears input so the same key or tap
            // acts only once.
            if (prevTab2 != menu2.tab) {
                switch (menu2.mode2) {
                    case 0: {
                        // setupCategory leaves the slide untouched; pinning baseX to the current
                        // scrollX also stops any slide still running.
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
                            // The gem and item tabs take their row counts straight from the shared
                            // Player arrays.
                            menu2.itemCount = Player.cardsF.length;
                            menu2.updateScrollBounds2();
                            break;
                        }
                    case 5:
                        menu2.setupListCounts();
                        break;
                    case 16:
                        if (menu2.tab == 0) {
                            menu2.itemCount = Player.cardsF.length;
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
                            menu2.itemCount = Player.cardsD.length;
                        } else {
                            menu2.itemCount = Player.cardsE.length;
                        }
                        menu2.updateScrollBounds2();
                        break;
                    case 20:
                        if (menu2.tab == 0) {
                            menu2.itemCount = Player.cardsD.length;
                        } else if (menu2.tab == 1) {
                            menu2.itemCount = Player.cardsE.length;
                        } else {
                            menu2.setupItemList();
                        }
                        menu2.updateScrollBounds2();
                        break;
                    case 21:
                        // Every clan tab change leaves the members-of-a-clan view. Tab 0 rebuilds
                        // the clan view, tab 1 the clan ranking, tab 2 the shop page and tab 3 the
                        // support items.
                        menu2.buyMode = false;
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
                            MenuScreen menu3 = menu2;
                            menu2.dirty = false;
                            menu3.itemCount = 0;
                            if (menu3.usingItems != null) {
                                menu3.itemCount = menu3.usingItems.length;
                                new StringBuffer("currListLent= ").append(menu3.usingItems.length);
                                Debug.log();
                                menu3.lastDirection = -1;
                                menu3.selectedIndex = -1;
                                menu3.updateScrollBounds2();
                                menu3.pageIndex2 = 0;
                                menu3.scrollOffset = 0;
                            }
                        }
                        break;
                    case 23:
                        if (menu2.tab == 0) {
                            menu2.setupItemList();
                        } else if (menu2.tab == 1) {
                            menu2.itemCount = Player.cardsF.length;
                        } else if (menu2.tab == 2) {
                            menu2.itemCount = Player.cardsA.length;
                        } else {
                            menu2.itemCount = commandNames.length;
                        }
                        menu2.updateScrollBounds2();
                        break;
                    case 24:
                        if (menu2.tab == 0) {
                            // The trade view's first tab depends on which panel this is: the main
                            // panel lists the player's own equipment and items, while the tablet
                            // panel lists the partner's offered items.
                            if (menu2.equals(GameCanvas.panel)) {
                                menu2.setupItemList();
                            } else if (menu2.equals(GameCanvas.tabletPanel)) {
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
                // The new tab's remembered selection. If an action row was open it collapses, and
                // the target scroll is clamped, since the row that made the list longer is gone.
                menu2.selectedIndex = menu2.itemStatus[menu2.tab];
                if (menu2.active) {
                    menu2.active = false;
                    menu2.dragDelta = 0;
                    menu2.expandOffset = 0;
                    if (menu2.pageIndex2 > menu2.maxScroll) {
                        menu2.pageIndex2 = menu2.maxScroll;
                    }
                }
                GameCanvas.clearPointer();
                GameCanvas.resetKeys();
                GameCanvas.clearDrag();
            }
        }
        // Clan tab 0 adds a horizontal choice inside a row. On row 0 it wraps over the header
        // columns; on message rows (selectedIndex > 1, in confirmMode) it wraps over the message's
        // inline buttons.
        switch (this.mode2) {
            case 21:
                processInput();
                if (this.tab == 0) {
                    MenuScreen menu4 = this;
                    // With nothing selected there is no column to move, so the column choice is
                    // cleared.
                    if (menu4.selectedIndex == -1) {
                        menu4.lastDirection = -1;
                        return;
                    }
                    if (menu4.filteredIndexes != null) {
                        if (GameCanvas.keyPressed[4]) {
                            menu4.currentEntry = menu4.currentSubEntry();
                            menu4.lastDirection--;
                            if (menu4.selectedIndex == 0 && menu4.lastDirection < 0) {
                                menu4.lastDirection = menu4.filteredIndexes.length - 1;
                            }
                            if (menu4.selectedIndex > 1 && menu4.confirmMode && menu4.currentEntry != null && menu4.currentEntry.extraLines != null && menu4.lastDirection < 0) {
                                menu4.lastDirection = menu4.currentEntry.extraLines.length - 1;
                            }
                            GameCanvas.keyPressed[4] = false;
                        } else if (GameCanvas.keyPressed[6]) {
                            menu4.currentEntry = menu4.currentSubEntry();
                            menu4.lastDirection++;
                            if (menu4.selectedIndex == 0 && menu4.lastDirection > menu4.filteredIndexes.length - 1) {
                                menu4.lastDirection = 0;
                            }
                            if (menu4.selectedIndex > 1 && menu4.confirmMode && menu4.currentEntry != null && menu4.currentEntry.extraLines != null && menu4.lastDirection > menu4.currentEntry.extraLines.length - 1) {
                                menu4.lastDirection = 0;
                            }
                            GameCanvas.keyPressed[6] = false;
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

    /**
     * Returns the clan message behind the selected row, or null. Rows 0 and 1 are the header and
     * title, so row 2 is message 0; with 3 messages the last valid row is 4, which is size() + 1.
     */
    private ChatMessage2 currentSubEntry() {
        if (selectedIndex < 2) {
            return null;
        }
        if (selectedIndex > ChatMessage2.messages.size() + 1) {
            return null;
        }
        return (ChatMessage2) ChatMessage2.messages.elementAt(selectedIndex - 2);
    }

    /**
     * Touch only: turns the pointer's x into a column index for the selected clan-view row. A
     * pointer left of the first column gives -1.
     */
    private void updateSelection() {
        if (this.tab != 0 || this.mode2 != 21) {
            return;
        }
        if (this.selectedIndex != -1) {
            int offset = 0;
            if (this.selectedIndex == 0) {
                // Row 0 columns are centred in the list. Example: originX 2, listWidth 172, two
                // 42-pixel columns gives offset 2+86-42 = 46, and pointer x 100 gives (100-46)/42
                // = column 1.
                offset = this.originX + this.listWidth / 2 - this.headerGrid.length * this.columnWidth / 2;
                this.lastDirection = (GameCanvas.pointerX - offset) / this.columnWidth;
            } else {
                this.currentEntry = currentSubEntry();
                if (this.currentEntry != null) {
                    if (this.currentEntry.extraLines != null) {
                        // Message buttons are 40 pixels wide and right-aligned 2 pixels inside the
                        // list's right edge, so their start is found by subtracting their total
                        // width.
                        offset = this.originX + this.listWidth - 2 - this.currentEntry.extraLines.length * 40;
                        this.lastDirection = (GameCanvas.pointerX - offset) / 40;
                    }
                    // A kind-2 message keeps its row at the plain height instead of expanding.
                    if (this.currentEntry.kind == 2) {
                        Debug.log();
                        this.selectedRowHeight = this.rowHeight;
                    }
                }
            }
            if (GameCanvas.pointerX < offset) {
                this.lastDirection = -1;
            }
        }
    }

    /**
     * Closes the open action row without changing the selection. The profile modes 28 and 29
     * always keep their row open, so there it closes the whole panel instead.
     */
    public final void cancel() {
        if (this.mode2 == 28 || this.mode2 == 29) {
            GameCanvas.tapFlag = false;
            closeScreen();
            return;
        }
        GameCanvas.tapFlag = false;
        this.active = false;
        // Clamped because the open row may have let pageIndex2 go beyond the collapsed list's
        // maximum scroll.
        if (this.pageIndex2 > this.maxScroll) {
            this.pageIndex2 = this.maxScroll;
        }
        this.dragDelta = 0;
        this.expandOffset = 0;
    }

    /**
     * Clan tab 0 only: prepares the horizontal sub-choice for the new selection. dirty is set
     * whenever such a choice exists; then moving up past the top selects nothing, and key tab
     * switching is blocked.
     */
    private void prepareSelection() {
        if (this.mode2 == 21 && this.tab == 0) {
            this.dirty = false;
            new StringBuffer("select= ").append(this.selectedIndex);
            Debug.log();
            if (this.selectedIndex == 0) {
                // Row 0 offers one choice per header column, numbered 0 to n-1.
                this.filteredIndexes = new int[this.headerGrid.length];
                for (int i = 0; i < this.filteredIndexes.length; i++) {
                    this.filteredIndexes[i] = i;
                }
                this.dirty = true;
                return;
            }
            if (this.selectedIndex == 1) {
                this.dirty = false;
                return;
            }
            // In the clan search list the rows have no sub-choice, so dirty stays false.
            if (this.hasGroupTab) {
                return;
            }
            if (this.selectedIndex > 0) {
                this.filteredIndexes = new int[1];
                for (int i2 = 0; i2 < this.filteredIndexes.length; i2++) {
                    this.filteredIndexes[i2] = i2;
                }
                this.dirty = true;
            }
        }
    }

    /**
     * Handles list keys and touch: action-row buttons first, then up/down selection, then drag
     * scrolling, tap selection and fling on release.
     */
    private void processInput() {
        boolean moved = false;

        // The labelled block lets a button hit skip straight to the selection and scroll handling
        // below.
        buttons:
        {
            if (active) {
                MenuScreen menu = this;

                // Buttons react only while a row is open, selected and has buttons. In mode 22
                // they also need the entry not to be marked confirmed.
                if (active && menu.selectedIndex != -1 && menu.activeMenu != null && menu.activeMenu.size() != 0
                        && (menu.mode2 != 22 || !menu.confirmed)) {

                    // Keys 6 and 4 move the focus between buttons and wrap: with three buttons,
                    // stepping right from 2 gives 0 and stepping left from 0 gives 2.
                    if (GameCanvas.keyPressed[6]) {
                        menu.dragOffset++;

                        if (menu.dragOffset >= menu.activeMenu.size()) {
                            menu.dragOffset = 0;
                        }

                        GameCanvas.keyPressed[6] = false;
                    }

                    if (GameCanvas.keyPressed[4]) {
                        menu.dragOffset--;

                        if (menu.dragOffset < 0) {
                            menu.dragOffset = menu.activeMenu.size() - 1;
                        }

                        GameCanvas.keyPressed[4] = false;
                    }

                    // Select fires the focused button. A focus of -1, left by touch, is treated as
                    // the first button.
                    if (GameCanvas.keyPressed[12] || GameCanvas.keyPressed[5]) {
                        if (menu.dragOffset == -1) {
                            menu.dragOffset = 0;
                        }
                        ((Button) menu.activeMenu.elementAt(menu.dragOffset)).perform();
                    }

                    // Buttons are 42x24, starting at marginX+itemSpacing and stepping
                    // itemSpacing+42. Example: spacing 30 puts two buttons at x 30 and 102. The
                    // profile modes 28 and 29 don't scroll, so there bottomY is used as-is.
                    if (GameCanvas.tapFlag) {
                        int count = menu.activeMenu.size();
                        int x = menu.marginX + menu.itemSpacing;

                        for (int idx = 0; idx < count; ++idx) {
                            int bottomY = menu.bottomY;
                            if (menu.mode2 != 28 && menu.mode2 != 29) {
                                bottomY -= menu.scrollOffset;
                            }
                            if (GameCanvas.isPointerIn(x, bottomY, 42, 24)) {
                                ((Button) menu.activeMenu.elementAt(idx)).perform();
                                GameCanvas.tapFlag = false;

                                GameCanvas.resetKeys();
                                GameCanvas.clearPointer();
                                GameCanvas.clearDrag();
                                break buttons;
                            }
                            x = x + menu.itemSpacing + 42;
                        }

                        // A tap inside the panel that misses every button closes the row and
                        // clears the selection and drag.
                        if (GameCanvas.isPointerIn(menu.marginX, 0, menu.width, menu.height) && menu.active) {
                            menu.active = false;

                            if (menu.pageIndex2 > menu.maxScroll) {
                                menu.pageIndex2 = menu.maxScroll;
                            }
                            menu.selectedIndex = -1;
                            menu.dragDelta = 0;
                            menu.expandOffset = 0;
                            menu.active2 = false;

                            GameCanvas.tapFlag = false;

                            GameCanvas.resetKeys();
                            GameCanvas.clearPointer();
                            GameCanvas.clearDrag();
                        }
                    }

                    // A press over a button only moves the focus to it, which highlights it; the
                    // action runs on release. This path offsets bottomY by pageIndex2.
                    if (GameCanvas.touchDown) {
                        int count = menu.activeMenu.size();
                        int x = menu.marginX + menu.itemSpacing;

                        for (int idx = 0; idx < count; ++idx) {
                            if (GameCanvas.isPointerIn(x, menu.bottomY - menu.pageIndex2, 42, 24)) {
                                menu.dragOffset = idx;
                                break buttons;
                            }
                            x = x + menu.itemSpacing + 42;
                        }
                    }

                    // On touch the focus clears whenever the pointer is not pressing a button, so
                    // no button stays highlighted after release.
                    if (GameCanvas.isTouch) {
                        menu.dragOffset = -1;
                    }
                }
            }
        }

        // Key slot 2 moves the selection up one row.
        if (GameCanvas.keyPressed[2]) {
            moved = true;

            if (mode2 == 0) {
                // In the shop, with the action row open on row 0, the index does not move, so the
                // key only collapses the row.
                if (!active || selectedIndex != 0) {
                    selectedIndex--;
                }

                if (selectedIndex < 0) {
                    // Past the top of a multi-page shop tab, the previous page is requested when
                    // this panel is the current menu, wrapping from the first page to the last.
                    // With 3 pages and counts 0 it asks for page 2.
                    if (tab < Player.cardGrid.length && equals(GameCanvas.currentMenu) && itemCounts[tab] > 1) {
                        if (counts[tab] <= 0) {
                            Network.getInstance().sendTabPage((byte) itemIds[tab], (byte) (itemCounts[tab] - 1));
                        } else {
                            Network.getInstance().sendTabPage((byte) itemIds[tab], (byte) (counts[tab] - 1));
                        }

                        GameCanvas.keyPressed[2] = false;
                        return;
                    }

                    // Otherwise the selection wraps to the last row; when dirty it goes to no
                    // selection instead.
                    selectedIndex = itemCount - 1;

                    if (dirty) {
                        selectedIndex = -1;
                    }
                }
            } else {

                selectedIndex--;

                // skip entries whose id is -1
                ListEntry selectedEntry;
                // Room rows with id -1 are section labels, so moving up steps over one of them.
                if (selectedIndex > 0 && mode2 == 8) {
                    selectedEntry = (ListEntry) records.elementAt(selectedIndex);
                    if (selectedEntry.id == -1) {
                        selectedIndex--;
                    }
                }

                if (selectedIndex < 0) {
                    selectedIndex = itemCount - 1;
                    // Past the top of a multi-page clan shop list, the previous page is requested,
                    // wrapping from page 0 to mode-1.
                    if (mode2 == 21 && tab == 2 && mode > 1) {
                        if (bgMode <= 0) {
                            Network.getInstance().sendShopPage((byte) (mode - 1));
                        } else {
                            Network.getInstance().sendShopPage((byte) (bgMode - 1));
                        }

                        GameCanvas.keyPressed[2] = false;
                        return;
                    }

                    if (dirty)
                        selectedIndex = -1;
                }
            }

            // Saves the selection for this tab, resets the column choice, and collapses any open
            // row back to plain height.
            itemStatus[tab] = selectedIndex;
            lastDirection = 0;

            active = false;

            selectedRowHeight = rowHeight;
            if (pageIndex2 > maxScroll)
                pageIndex2 = maxScroll;
            dragDelta = 0;
            expandOffset = 0;

            selectedRowHeight = rowHeight;

            // Re-arms the clan view's column choice for the new row.
            prepareSelection();
            GameCanvas.keyPressed[2] = false;
        } else if (GameCanvas.keyPressed[8]) {

            moved = true;

            if (mode2 == 0) {
                // With the action row open on the last row, the index stays, so the key only
                // collapses it.
                if (!active || selectedIndex != itemCount - 1)
                    selectedIndex++;

                if (selectedIndex > itemCount - 1) {

                    if (tab < Player.cardGrid.length && equals(GameCanvas.currentMenu) && itemCounts[tab] > 1) {

                        // On the last page, with counts equal to itemCounts-1, the next request
                        // wraps to page 0.
                        if (counts[tab] >= itemCounts[tab] - 1) {
                            Network.getInstance().sendTabPage((byte) itemIds[tab], (byte) 0);
                        } else {
                            Network.getInstance().sendTabPage((byte) itemIds[tab], (byte) (counts[tab] + 1));
                        }

                        GameCanvas.keyPressed[8] = false;
                        return;
                    }

                    selectedIndex = 0;
                }
            } else {

                selectedIndex++;

                // skip entries whose id is -1
                ListEntry nextEntry;
                // Steps over one section-label row (id -1) in the room list while moving down.
                if (mode2 == 8 && selectedIndex < records.size() - 1) {
                    nextEntry = (ListEntry) records.elementAt(selectedIndex);
                    if (nextEntry.id == -1)
                        selectedIndex++;
                }

                if (selectedIndex > itemCount - 1) {

                    if (mode2 == 21 && tab == 2 && mode > 1) {
                        // Next-page request for the clan shop list, wrapping from the last page
                        // back to page 0.
                        if (bgMode >= mode - 1)
                            Network.getInstance().sendShopPage((byte) 0);
                        else
                            Network.getInstance().sendShopPage((byte) (bgMode + 1));

                        GameCanvas.keyPressed[8] = false;
                        return;
                    }

                    selectedIndex = 0;
                }
            }

            itemStatus[tab] = selectedIndex;
            lastDirection = 0;
            active = false;

            selectedRowHeight = rowHeight;
            if (pageIndex2 > maxScroll)
                pageIndex2 = maxScroll;
            dragDelta = 0;
            expandOffset = 0;

            prepareSelection();
            GameCanvas.keyPressed[8] = false;
        }

        // After a key move the target scroll centres the selected row. Example: row 10, rowHeight
        // 24, areaHeight 219 gives 240 - 109 = 131, then clamped to 0..maxScroll.
        if (moved) {

            pageIndex2 = selectedIndex * rowHeight - areaHeight / 2;

            if (pageIndex2 > maxScroll)
                pageIndex2 = maxScroll;

            if (pageIndex2 < 0)
                pageIndex2 = 0;

            // On the first row the shown offset jumps straight to the target instead of easing
            // there from wherever the list was.
            if (selectedIndex == itemCount || selectedIndex == 0) {
                scrollOffset = pageIndex2;
            }
        }

        if (GameCanvas.touchDown) {
            pendingScroll = false;

            // A press inside the list starts a drag; every history slot is seeded with the current
            // y so the first frame's movement is 0.
            if (!active2 && GameCanvas.isPointerIn(originX, originY, listWidth, areaHeight)) {
                // 在触摸事件期间开始拖动
                for (int k = 0; k < pageOffsets.length; k++) {    // 初始化指针历史
                    pageOffsets[k] = GameCanvas.pointerY;
                }
                dragStartPos = GameCanvas.pointerY;
                active2 = true;

                // Records whether a fling was running. A press that only stops a fling is then not
                // treated as a tap or long-press selection.
                flingBlocked = flingVelocity != 0;
                flingVelocity = 0;
            } else if (active2 && !active) {
                dragFrames++;
                // Long press: holding still for more than 5 frames selects the row under the
                // pointer. Example: pageIndex2 48, pointer y 100, originY 60 gives (48+40)/24 =
                // row 3.
                if (dragFrames > 5 && dragStartPos == GameCanvas.pointerY && !flingBlocked) {
                    selectedIndex = (pageIndex2 + GameCanvas.pointerY - originY) / rowHeight;

                    if (selectedIndex >= itemCount)
                        selectedIndex = -1;
                    updateSelection();

                    dragDelta = 0;
                    expandOffset = 0;

                    if (pageIndex2 > maxScroll)
                        pageIndex2 = maxScroll;
                    active = false;
                }
                int delta = GameCanvas.pointerY - pageOffsets[0];    // 移了多远？

                if (delta != 0 && selectedIndex != -1) {    // 取消选择该项目。
                    selectedIndex = -1;
                    lastDirection = -1;
                }

                for (int k = pageOffsets.length - 1; k > 0; k--) {    // 历史记录后移一位，[0]在下面更新
                    pageOffsets[k] = pageOffsets[k - 1];
                }
                pageOffsets[0] = GameCanvas.pointerY;

                // The target follows the finger and is clamped, but the shown offset is not. Past
                // either end it moves half as far, giving the stretched overscroll that the
                // page-pull hints and paging rely on.
                pageIndex2 -= delta;

                if (pageIndex2 < 0) {
                    pageIndex2 = 0;
                }

                if (pageIndex2 > maxScroll) {
                    pageIndex2 = maxScroll;
                }

                if (scrollOffset < 0 || scrollOffset > maxScroll) {
                    delta /= 2;
                }

                scrollOffset -= delta;

                int canvasScroll = GameCanvas.dragY;
            }
        }

        // Release of a drag.
        if (GameCanvas.tapFlag && active2) {

            int delta = GameCanvas.pointerY - pageOffsets[0];

            GameCanvas.tapFlag = false;

            // A tap: the pointer moved less than 20 pixels since the last frame and since the
            // press.
            if (Debug.abs(delta) < 20 && Debug.abs(GameCanvas.pointerY - dragStartPos) < 20) {
                // 用户直接触摸了
                flingVelocity = 0;
                pageIndex2 = scrollOffset;
                dragStartPos = -1000;

                if (!active) {
                    // deselected => select the touched item and wait for next touch for actual order

                    selectedIndex = (pageIndex2 + GameCanvas.pointerY - originY) / rowHeight;

                    active = true;

                    // A tap below the last row selects nothing and leaves the list collapsed.
                    if (selectedIndex >= itemCount) {
                        selectedIndex = -1;
                        active = false;

                        if (pageIndex2 > maxScroll) {
                            pageIndex2 = maxScroll;
                        }

                        dragDelta = 0;
                        expandOffset = 0;
                    }

                    // On touch, updateSelection also picks the clan-view column under the pointer
                    // before the action row is built.
                    updateSelection();

                    dragFrames = 0;
                    // fireCountdown 1 makes update2 build the action row on the next frame.
                    fireCountdown = 1;
                    dragDelta = 0;
                    expandOffset = 0;
                } else {
                    // A second tap while a row is open: a button under the pointer runs and the
                    // gesture ends. In mode 22 only an entry not marked confirmed has live
                    // buttons.
                    if (mode2 == 22) {
                        if (!confirmed && activeMenu != null) {

                            int count = activeMenu.size();
                            int x = marginX + itemSpacing;
                            for (int idx = 0; idx < count; ++idx) {
                                if (GameCanvas.isPointerIn(x, bottomY - pageIndex2, 42, 24)) {
                                    ((Button) activeMenu.elementAt(idx)).perform();
                                    GameCanvas.tapFlag = false;

                                    GameCanvas.resetKeys();
                                    GameCanvas.clearPointer();
                                    GameCanvas.clearDrag();

                                    active2 = false;
                                    dragFrames = 0;
                                    GameCanvas.tapFlag = false;
                                    return;
                                }

                                x = x + itemSpacing + 42;
                            }
                        }

                    } else if (activeMenu != null) {

                        int count = activeMenu.size();
                        int x = marginX + itemSpacing;
                        for (int idx = 0; idx < count; ++idx) {
                            if (GameCanvas.isPointerIn(x, bottomY - pageIndex2, 42, 24)) {
                                ((Button) activeMenu.elementAt(idx)).perform();
                                GameCanvas.tapFlag = false;

                                GameCanvas.resetKeys();
                                GameCanvas.clearPointer();
                                GameCanvas.clearDrag();

                                active2 = false;
                                dragFrames = 0;
                                GameCanvas.tapFlag = false;
                                return;
                            }
                            x = x + itemSpacing + 42;
                        }
                    }

                    // A tap that missed every button closes the row and clears the selection.
                    selectedIndex = -1;
                    active = false;

                    if (pageIndex2 > maxScroll) {
                        pageIndex2 = maxScroll;
                    }

                    dragDelta = 0;
                    expandOffset = 0;
                }
            } else if (selectedIndex != -1 && dragFrames > 5) {
                pendingScroll = true;
                dragFrames = 0;
                fireCountdown = 1;
                dragDelta = 0;
                expandOffset = 0;
            } else if (selectedIndex == -1 && !flingBlocked) {
                // 松开后开始惯性滚动
                pendingScroll = true;

                // Released while overscrolled: the target snaps to the nearest end and update2
                // eases the list back. pendingScroll lets update2 turn a pull past 50 pixels into
                // a page request.
                if (scrollOffset < 0)
                    pageIndex2 = 0;
                else if (scrollOffset > maxScroll)
                    pageIndex2 = maxScroll;
                else {
                    // 根据最近几帧的移动计算初速度
                    int distance = GameCanvas.pointerY - pageOffsets[0];
                    // Two older frame-to-frame movements from the pointer history.
                    int previous = pageOffsets[0] - pageOffsets[1];
                    int earlier = pageOffsets[1] - pageOffsets[2];
                    int movement = distance + previous + earlier;

                    // Only a combined movement over 10 pixels flings, always at the same speed of
                    // 10 pixels a frame. Example: the finger moves up 6, 5 and 4 pixels, a sum of
                    // -15, giving accel -10 and velocity 1000, so the list scrolls forward.
                    int accel = movement > 10 ? 10 : (movement < -10 ? -10 : 0);

                    flingVelocity = -accel * 100;
                }
            }

            // Ends the drag and resets the long-press frame counter.
            active2 = false;
            dragFrames = 0;
            GameCanvas.tapFlag = false;
        }
    }

    /**
     * Sets the row count from the clan shop items (0 when there are none), then resets scrolling
     * and selection through updateScrollBounds2.
     */
    public final void refresh() {
        itemCount = 0;
        if (items != null) {
            itemCount = items.length;
            new StringBuffer("currListLent= ").append(items.length);
            Debug.log();
            selectedIndex = GameCanvas.isTouch ? -1 : 0;
        }
        selectedIndex = GameCanvas.isTouch ? -1 : 0;
        updateScrollBounds2();
    }

    /**
     * 根据项目数重新计算滚动范围，并恢复当前选项卡的列表位置。
     */
    private void updateScrollBounds2() {
        // Largest scroll offset: the list height minus the visible height. Example: 12 rows of 24
        // in a 219-pixel area gives 288-219 = 69; shorter lists give 0.
        maxScroll = itemCount * rowHeight - areaHeight;    // list height
        if (maxScroll < 0) maxScroll = 0;

        // list scroll position
        scrollOffset = pageIndex2 = savedScroll[tab];
        if (scrollOffset < 0) {
            pageIndex2 = 0;
            scrollOffset = 0;
        }
        if (scrollOffset > maxScroll) scrollOffset = pageIndex2 = maxScroll;

        // currently selected item
        selectedIndex = GameCanvas.isTouch ? -1 : 0;
        Debug.log();
        // Also collapses any open action row, so a recount never leaves buttons pointing at a
        // vanished row.
        active = false;

        dragDelta = 0;
        expandOffset = 0;
        if (pageIndex2 > maxScroll) pageIndex2 = maxScroll;
    }

    /**
     * Sets up a shop tab. On the phone layout, with no tablet panel, the last tab lists equipment
     * as 7 equipped slots followed by the bag; other tabs list their cardGrid page.
     */
    public final void setupCategory() {
        dirty = false;
        rowHeight = 24;
        if (tab == altLabels.length - 1 && GameCanvas.tabletPanel == null)
            itemCount = Player.cardsB.length + 7;
        else {
            // Clamps tab to the grid so that cardGrid[tab] is a valid index.
            if (tab > Player.cardGrid.length - 1) {
                tab = Player.cardGrid.length - 1;
            }
            itemCount = Player.cardGrid[tab].length;
        }

        if (GameCanvas.isTouch) {
            selectedIndex = -1;
        } else {
            selectedIndex = 0;
        }

        pageIndex2 = 0;
        scrollOffset = 0;

        updateScrollBounds2();
    }

    /** 设置物品列表的项目数 */
    private void setupItemList() {
        Item[] item = Player.cardsC;
        // 7 rows for equipped slots followed by one row per bag entry, matching drawSlotRows and
        // showItemMenu, which subtract 7 for bag rows.
        itemCount = Player.cardsB.length + 7;
        updateScrollBounds2();
    }

    /**
     * 按当前选项卡设置列表的项目数。
     */
    private void setupTabItems() {
        // Tab 0 lists cardsA and tab 1 lists cardsF, matching drawSlotItems and drawBagItems in
        // paint.
        if (tab == 0) {
            itemCount = Player.cardsA.length;
        } else {
            itemCount = Player.cardsF.length;
        }
        updateScrollBounds2();
    }

    /**
     * 按当前选项卡设置列表的项目数。
     */
    private void setupListCounts() {
        // Tab 0 lists cardsA, tab 1 cardsF, and any later tab the equipment layout of 7 slots plus
        // the bag.
        if (tab == 0)
            itemCount = Player.cardsA.length;
        else if (tab == 1) {
            itemCount = Player.cardsF.length;
        } else {
            Item[] item = Player.cardsC;
            itemCount = Player.cardsB.length + 7;
        }
        updateScrollBounds2();
    }

    /**
     * 创建按屏幕宽度折行后的聊天条目文本。
     */
    public final void buildChatLines() {
        // Rebuilds the mail list, ensuring a world-chat row at index 0, and caches each row's
        // one-line preview.
        unreadCount = 0;

        // 列表为空时添加世界聊天条目
        if (chatHistory.size() == 0) {
            BonusEntry element;
            (element = new BonusEntry()).id = -9999;
            element.title = "Chat thế giới";
            element.text = "";

            chatHistory.addElement(element);
        }

        itemCount = chatHistory.size();
        updateScrollBounds2();

        if (chatHistory.size() > 0) {
            chatTexts = new String[chatHistory.size()];

            for (int i = 0; i < chatHistory.size(); ++i) {    // 逐个条目
                String[] src;

                // Row 0 (world chat) has no preview. The others show the first line of their text
                // wrapped to rowWidth-10, which is 166 pixels.
                if (i == 0) {
                    src = new String[]{""};
                } else {
                    src = FontSet.normalFont.wrap(((BonusEntry) chatHistory.elementAt(i)).text, rowWidth - 10);
                }

                chatTexts[i] = src[0];
            }
        }
    }

	/**
	 * Draws the whole panel: framed background, header line for the mode, currency bar, tab bar or
	 * title, then the mode's rows. Finally, in screen coordinates, the canvas overlay, the close
	 * button and any popup.
	 */
	public final void paint(Graphics g) {
		// Clears any earlier translation, then applies the slide offset and margin so every
		// coordinate below is relative to the panel.
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		g.translate(-scrollX, 0);
		g.translate(marginX, 0);
		// A wide clip undoes any clip left over from earlier drawing.
		g.setClip(-1000, -1000, 2000, 2000);
		// framed background, three nested rectangles
		g.setColor(16498);
		g.fillRect(marginX, 0, width, height);
		g.setColor(29357);
		g.fillRect(marginX + 1, 1, width - 2, height - 2);
		g.setColor(7852020);
		g.fillRect(marginX + 2, 2, width - 4, height - 4);
		// header strip
		g.setColor(40416);
		g.fillRect(marginX + 1, 30, width - 2, 28);
		// Header line for the mode, drawn at y 38 in the strip. Alignment 2 centres the text at
		// marginX + width/2.
		switch (mode2) {
		case 0:
		case 1:
			// The tab past the last grid page is the equipment tab.
			if (tab > Player.cardGrid.length - 1) {
				FontSet.titleFont.drawString(g, "Trang b\u1ecb", marginX + (width >> 1), 38, 2);
			} else {
				String title = "Ch\u1ecdn m\u1ed9t v\u1eadt ph\u1ea9m";
				// Multi-page shop tabs append the page as "n/m"; counts is zero-based, hence the
				// +1.
				if (itemCounts[tab] > 1) {
					title = new StringBuffer(String.valueOf(title)).append(" (Trang ").append(counts[tab] + 1).append("/").append(
							itemCounts[tab]).append(")").toString();
				}
				FontSet.titleFont.drawString(g, title, marginX + (width >> 1), 38, 2);
			}
			break;
		case 2:
		case 4:
		case 5:
			FontSet.titleFont.drawString(g, "Ch\u1ecdn m\u1ed9t v\u1eadt ph\u1ea9m", marginX + (width >> 1), 38, 2);
			break;
		case 7:
			FontSet.titleFont.drawString(g, "Ch\u1ecdn ti\u1ec1m n\u0103ng", marginX + (width >> 1), 38, 2);
			break;
		case 8:
			FontSet.titleFont.drawString(g, "Ch\u1ecdn ph\u00f2ng \u0111\u1ec3 ch\u01a1i", marginX + (width >> 1), 38, 2);
			break;
		case 9:
			if (friendList2.size() == 0) {
				FontSet.titleFont.drawString(g, "Ch\u01b0a c\u00f3 b\u1ea1n b\u00e8", marginX + (width >> 1), 38, 2);
			} else {
				FontSet.titleFont.drawString(g, "Ch\u1ecdn ng\u01b0\u1eddi ch\u01a1i", marginX + (width >> 1), 38, 2);
			}
			break;
		case 10:
			FontSet.titleFont.drawString(g, "Ch\u1ecdn ng\u01b0\u1eddi ch\u01a1i", marginX + (width >> 1), 38, 2);
			break;
		case 11:
			FontSet.titleFont.drawString(g, "Ch\u1ecdn nhi\u1ec7m v\u1ee5", marginX + (width >> 1), 38, 2);
			break;
		case 12:
			FontSet.titleFont.drawString(g, "Ch\u1ecdn \u0111\u1ed9i", marginX + (width >> 1), 38, 2);
			break;
		case 13:
			FontSet.titleFont.drawString(g, "Ch\u1ecdn th\u00e0nh vi\u00ean", width >> 1, 38, 2);
			break;
		case 14:
			FontSet.titleFont.drawString(g, "Ch\u1ecdn m\u1ec7nh gi\u00e1", marginX + (width >> 1), 38, 2);
			break;
		case 16:
			if (tab == 0) {
				FontSet.titleFont.drawString(g, "Ch\u1ecdn m\u1ed9t v\u1eadt ph\u1ea9m", marginX + (width >> 1), 38, 2);
			}
			if (tab == 1 && !TrainingScreen.offlineMode) {
				FontSet.titleFont.drawString(g, Strings.rangeLabel() + " " + GameSettings.roomId + "-" + GameSettings.boardId, marginX + (width >> 1), 38, 2);
			}
			break;
		case 17:
		case 26:
			FontSet.titleFont.drawString(g, "Ch\u1ecdn b\u1ea3n \u0111\u1ed3 chi\u1ebfn \u0111\u1ea5u", marginX + (width >> 1), 38, 2);
			break;
		case 18:
			FontSet.titleFont.drawString(g, "B\u1ea3ng x\u1ebfp h\u1ea1ng", marginX + (width >> 1), 38, 2);
			break;
		case 21:
			if (tab == 0) {
				MenuScreen screen = this;
				Graphics g2 = g;
				if (tab == 0) {
					// Clan tab 0: a prompt when the player has no clan. Otherwise it shows the
					// clan name and slogan, the clan summary in member view, or the selected
					// message in message view.
					if (Player.focusPlayer.clan == null) {
						FontSet.highlightFont.drawString(g2, Strings.noClanText(), screen.listWidth / 2, 36, 2);
					} else if (!screen.confirmMode) {
						if (!screen.canEdit) {
							ItemSlot card;
							if ((card = Player.focusPlayer.clan) != null) {
								FontSet.highlightFont.drawString(g2, card.name, screen.width / 2, 32, 2);
								Drawing.drawWrapped(g2, card.slogan, 0, 44, screen.listWidth - 5, screen.rowHeight, FontSet.titleFont);
							}
						} else {
							ItemSlot card = Player.focusPlayer.clan;
							FontSet.highlightFont.drawString(g2, card.name, 5, 32, 0);
							FontSet.titleFont.drawString(g2, Strings.levelLabel() + " " + card.level, screen.width - 5, 32, 1);
							FontSet.titleFont.drawString(g2, Strings.pointsLabel() + ": " + card.score, 5, 44, 0);
							FontSet.highlightFont.drawString(g2, new StringBuffer(String.valueOf(card.members)).append("/").append(card.maxMembers).toString(), screen.width - 5, 44, 1);
						}
					} else if (screen.selectedIndex >= 2 && screen.selectedIndex <= screen.itemCount - 1) {
						((ChatMessage2) ChatMessage2.messages.elementAt(screen.selectedIndex - 2)).draw(g2, 5, 32, true);
					}
				}
			}
			if (tab == 1) {
				MenuScreen screen = this;
				Graphics g2 = g;
				// While listing a clan's members, the header summarises that clan (npcTarget)
				// instead of showing the prompt.
				if (buyMode) {
					ItemSlot card = screen.npcTarget;
					FontSet.highlightFont.drawString(g2, card.name, 5, 32, 0);
					FontSet.titleFont.drawString(g2, Strings.pointsLabel() + ": " + card.score, 5, 44, 0);
					FontSet.highlightFont.drawString(g2, new StringBuffer(String.valueOf(card.members)).append("/").append(card.maxMembers).toString(), screen.width - 5, 44, 1);
				} else {
					FontSet.highlightFont.drawString(g2, Strings.selectPromptText(), screen.width / 2, 37, 2);
				}
			}
			if (tab == 2) {
				MenuScreen screen = this;
				Graphics g2 = g;
				FontSet.highlightFont.drawString(g2, Player.focusPlayer.clan.name, 5, 32, 0);
				FontSet.titleFont.drawString(g2, Strings.levelLabel() + ": " + Player.focusPlayer.clan.level, 5, 44, 0);
				// Page indicator for the clan shop: bgMode is zero-based, mode is the page count.
				FontSet.highlightFont.drawString(g2, new StringBuffer(String.valueOf(Strings.pageLabel())).append(" ").append(screen.bgMode + 1).append("/").append(screen.mode).toString(), screen.width - 5, 44, 1);
			}
			if (tab == 3) {
				MenuScreen screen = this;
				Graphics g2 = g;
				if (screen.usingItems == null) {
					FontSet.highlightFont.drawString(g2, "V\u1eadt ph\u1ea9m h\u1ed7 tr\u1ee3 \u0111\u1ed9i", 5, 32, 0);
					FontSet.titleFont.drawString(g2, "Vui l\u00f2ng mua t\u1ea1i c\u1eeda h\u00e0ng", 5, 44, 0);
				} else {
					FontSet.highlightFont.drawString(g2, "V\u1eadt ph\u1ea9m h\u1ed7 tr\u1ee3 \u0111ang d\u00f9ng", screen.width / 2, 35, 2);
				}
			}
			break;
		case 22:
			FontSet.titleFont.drawString(g, "Ho\u00e0n th\u00e0nh nhi\u1ec7m v\u1ee5 \u0111\u1ec3 nh\u1eadn th\u01b0\u1edfng", marginX + (width >> 1), 38, 2);
			break;
		case 23:
			if (tab == 3) {
				FontSet.titleFont.drawString(g, Strings.mapLabel() + " " + MapScreen.selectMode, marginX + (width >> 1), 38, 2);
			}
			break;
		case 24:
			if ((tab == 0 || tab == 1) && equals(GameCanvas.currentMenu)) {
				MenuScreen screen = this;
				Graphics g2 = g;
				FontSet.highlightFont.drawString(g2, new StringBuffer(String.valueOf(Strings.firstHint)).append(", ").append(Strings.secondHint).toString(), screen.marginX + (rowWidth >> 1), 32, 2, FontSet.normalFont);
				FontSet.highlightFont.drawString(g2, new StringBuffer(String.valueOf(Strings.thirdHint)).append(", ").append(Strings.fourthHint).toString(), screen.marginX + (rowWidth >> 1), 43, 2, FontSet.normalFont);
			}
			break;
		case 25:
			if (tab == 0) {
				FontSet.titleFont.drawString(g, "Ch\u1ecdn khu v\u1ef1c", marginX + (width >> 1), 38, 2);
			}
			break;
		case 27:
			FontSet.titleFont.drawString(g, "Ch\u1ecdn ti\u1ec1n c\u01b0\u1ee3c", marginX + (width >> 1), 38, 2);
			break;
		case 28:
			if (hoveredProfile != null) {
				FontSet.titleFont.drawString(g, hoveredProfile.playerName, marginX + (width >> 1), 38, 2);
			}
			break;
		case 29:
			FontSet.titleFont.drawString(g, MyMidlet.myPlayer.playerName, marginX + (width >> 1), 38, 2);
			break;
		}
		// bottom bar with both currencies
		g.setColor(218230);
		g.fillRect(marginX + 1, height - 20, width - 2, 19);

		// The currency bar shows two icons, each followed by the player's matching amount text.
		g.drawImage(buffIcon, marginX + 21, height - 10, 3);
		g.drawImage(coinImage, marginX + 110, height - 11, 3);
		FontSet.smallFont.drawString(g, MyMidlet.myPlayer.xuText, marginX + 34, height - FontSet.smallFont.getHeight() / 2 - 10, 0);
		FontSet.smallFont.drawString(g, MyMidlet.myPlayer.luongText, marginX + 123, height - FontSet.smallFont.getHeight() / 2 - 10, 0);
		// The top 30 pixels hold the tab buttons or a title; drawTitle fills them after the
		// header.
		drawTitle(g);
		// The exception handler swallows any failure in the row painters, so the close button and
		// popup below are still drawn.
		try {
			switch (mode2) {
			case 0:
			case 1:
				// In the shop, the tab past the last grid page lists the equipment layout; other
				// tabs list grid pages.
				if (tab == Player.cardGrid.length) drawSlotRows(g); else drawItemRows(g);
				break;
			case 2:
				if (tab == 0) drawSlotItems(g); else drawBagItems(g);
				break;
			case 4:
				drawSlotRows(g);
				break;
			case 5:
				if (tab == 0) drawSlotItems(g); else if (tab == 1) drawBagItems(g); else if (tab == 2) drawSlotRows(g);
				break;
			case 6:
				drawNameRows(g);
				break;
			case 7:
				drawStatRows(g);
				break;
			case 8:
				drawEntryRows(g);
				break;
			case 9:
			case 10:
				drawFriendRows(g);
				break;
			case 15:
				drawCardRows(g);
				break;
			case 16:
				if (tab == 0) drawBagItems(g); else drawTextRows(g);
				break;
			case 17:
				paintMapList(g);
				break;
			case 18:
				drawCardRows2(g);
				break;
			case 19:
				if (tab == 0) drawEquipItems(g); if (tab == 1) paintQuickList(g);
				break;
			case 20:
				if (tab == 0) drawEquipItems(g); if (tab == 1) paintQuickList(g); if (tab == 2) drawSlotRows(g);
				break;
			case 21:
				// Clan tab 0 uses the grid-style painter once updateScrollBounds has built
				// headerGrid.
				if (tab == 0) if (headerGrid == null) paintTradeList(g); else paintMenuRows(g);
				if (tab == 1) paintTradeList(g);
				if (tab == 2) paintItemList2(g);
				if (tab == 3) paintItemList(g);
				break;
			case 22:
				paintItems(g);
				break;
			case 23:
				if (tab == 0) drawSlotRows(g); else if (tab == 1) drawBagItems(g); else if (tab == 2) drawSlotItems(g); else drawTextRows(g);
				break;
			case 24:
				if (tab == 0) if (equals(GameCanvas.currentMenu)) drawSlotRows(g); else paintRows(g, false);
				if (tab == 1) paintRows(g, true);
				if (tab == 2) paintRows(g, false);
				break;
			case 25:
				paintGrid(g);
				break;
			case 26:
				paintMonsterListWithIcons(g);
				break;
			case 27:
				paintFlaggedList(g);
				break;
			// Profile view: a row background, the player's body sprite, name, level, an
			// online-state icon and level and clan icons. The action panel follows 50 pixels down.
			case 28: {
				Graphics g3 = g;
				MenuScreen screen = this;
				if (hoveredProfile != null) {
					Player profile = hoveredProfile;
					int i2 = screen.originX, j2 = screen.originY, rh = screen.rowHeight - 1;
					int i4 = screen.originX + 32;
					int i5 = screen.originY;
					FontSet rowFont = FontSet.normalFont;
					g3.setColor(11657202);
					g3.fillRect(2 + screen.marginX, i5, rowWidth - 4, screen.height - i5);
					profile.spriteIndex = 0;
					profile.drawBodyAt(g3, i2 + 15, j2 + 45);
					FontSet.normalFont.drawString(g3, profile.playerName, i4 + 25, i5 + 1, 0);
					rowFont.drawString(g3, profile.getLevelName(), i4 + 15, i5 + 12, 0);
					// States 0, 1 and 2 pick the 7x7 regions at y 0, 14 and 7 of the stat strip.
					if (profile.state == 0) g3.drawRegion(iconImage, 0, 0, 7, 7, 0, screen.originX + 32 + 5, i5 + 3, 0);
					if (profile.state == 1) g3.drawRegion(iconImage, 0, 14, 7, 7, 0, screen.originX + 32 + 5, i5 + 3, 0);
					if (profile.state == 2) g3.drawRegion(iconImage, 0, 7, 7, 7, 0, screen.originX + 32 + 5, i5 + 3, 0);
					SpriteDrawer.draw(g3, profile.levelIcon, screen.listWidth - 10, i5 + rh / 2, 0, 3, true);
					if (profile.clan != null && profile.clan.icon != 0) profile.drawClanIcon(g3, screen.listWidth - 28, i5 + rh / 2);
					screen.drawPanel(g3, 2 + screen.marginX, i5 + 50);
				}
				break;
			}
			// The player's own stats as a column of icon and value lines, 17 pixels apart.
			case 29: {
				Graphics g3 = g;
				MenuScreen screen = this;
				int x = originX + 42;
				Player ply = MyMidlet.myPlayer;
				int y = screen.originY - 30;
				FontSet.titleFont.drawString(g3, ply.levelText, x + 50, y + 40, 2);
				SpriteDrawer.draw(g3, ply.levelIcon, x + 5, y + 45, 0, 0, false);
				Sprites.drawTopBar(g3, x + 25, y + 55);
				g3.drawImage(Sprites.barSeparator, x + 4, y + 61, 0);
				Sprites.drawBottomBar(g3, x + 25, y + 68);
				FontSet valueFont = FontSet.highlightFont, borderFont = FontSet.normalFont;
				y += 81;
				g3.drawRegion(Sprites.rankIcon, 0, 0, 16, 16, 0, x + 6, y, 0);
				valueFont.drawString(g3, new StringBuffer(String.valueOf(ply.rank)).toString(), x + 27, y + 2, 0, borderFont);
				y += 17;
				g3.drawImage(Sprites.scoreIcon, x + 6, y, 0);
				valueFont.drawString(g3, new StringBuffer(String.valueOf(ply.cup)).toString(), x + 27, y + 2, 0, borderFont);
				y += 17;
				g3.drawImage(buffIcon, x + 6, y, 0);
				valueFont.drawString(g3, MyMidlet.myPlayer.xuText, x + 27, y + 2, 0, borderFont);
				y += 17;
				g3.drawImage(coinImage, x + 6, y, 0);
				valueFont.drawString(g3, MyMidlet.myPlayer.luongText, x + 27, y + 2, 0, borderFont);
				y += 17;
				g3.drawImage(borderImage, x + 6, y, 0);
				valueFont.drawString(g3, new StringBuffer(String.valueOf(Player.lastBullet)).append("/").append(Player.lastStateId).toString(), x + 27, y + 2, 0, borderFont);
				break;
			}
			default:
				break;
			}
		} catch (Exception ex) {
		}
		// Back to screen coordinates with an open clip, so the overlay, close button and popup are
		// not shifted or clipped by the list.
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		g.setClip(-1000, -1000, 2000, 2000);
		GameCanvas.paintOverlay(g);
		// The close button appears only after the slide animation has reached its rest position.
		if (scrollX == baseX) {
			overlay.paint(g);
		}
		if (popup != null && popup.visible) {
			popup.paint(g);
		}
	}

	/**
	 * Lists clan support items. Like the other row painters, it clips to the list area and
	 * translates by -scrollOffset, so row i sits at originY + i*rowHeight.
	 */
	private void paintItemList(Graphics g) {
		g.setClip(originX, originY, listWidth, areaHeight);
		if (itemCount == 0) {
			// With no rows, a centred placeholder line is drawn instead.
			FontSet.smallFont.drawString(g, "Ch\u01b0a c\u00f3 item \u0111\u1ed9i", originX + listWidth / 2, originY + areaHeight / 2 - FontSet.normalFont.getHeight() / 2, 2);
			return;
		}
		g.translate(0, -scrollOffset);
		g.setColor(0);
		for (int i = 0; i < itemCount; i++) {
			int xx = originX;
			int y = originY + i * rowHeight;
			int h = rowHeight - 1;
			int i4 = originX + 32;
			int i5 = originY + i * rowHeight;
			int i6 = rowHeight - 1;
			FontSet rowFont = FontSet.normalFont;
			if (i == selectedIndex) {
				i6 = selectedRowHeight;
				rowFont = FontSet.highlightFont;
				// The selected row is clipped to its plain height plus expandOffset, so its detail
				// panel is revealed gradually as the expansion eases open.
				g.setClip(2 + marginX, i5, listWidth, h + expandOffset);
			}
			// Rows below the selection move down by the current expansion.
			if (i > selectedIndex) {
				y += expandOffset;
				i5 += expandOffset;
			}
			g.setColor(i == selectedIndex ? 24725 : 11657202);
			g.fillRect(2 + marginX, i5, rowWidth, i6);
			if (usingItems != null) {
				// Stacked items move their icon 5 pixels left.
				SpriteDrawer.draw(g, usingItems[i].template.iconId, xx + 16 - (usingItems[i].amount > 1 ? 5 : 0), y + h / 2, 0, 3, true);
				// Type-5 items indent their name 7 pixels.
				int i7 = usingItems[i].template.type != 5 ? 0 : 7;
				rowFont.drawString(g, new StringBuffer(String.valueOf(usingItems[i].template.name)).append(usingItems[i].upgrade > 0 ? new StringBuffer(" +").append(usingItems[i].upgrade).toString() : "").toString(), i4 + i7, i5, 0);
				if (usingItems[i].effects != null) rowFont.drawString(g, usingItems[i].effects[1].getText(), i4 + i7, i5 + 11, 0);
			}
			if (i == selectedIndex) {
				// drawPanel changes the translation and clip, so the list's own translation and
				// clip are rebuilt from scratch before the next row.
				drawPanel(g, 2 + marginX, i5 + rowHeight - 1);
				g.translate(-g.getTranslateX(), -g.getTranslateY());
				g.translate(-scrollX, 0);
				g.translate(marginX, 0);
				g.setClip(-1000, -1000, 2000, 2000);
				g.setClip(originX, originY, listWidth, areaHeight);
				g.translate(0, -scrollOffset);
			}
		}
	}


    /**
     * Lists one page of clan shop items with prices. When there are several pages, it shows pull
     * hints while the list is overscrolled.
     */
    private void paintItemList2(Graphics g) {
        g.setClip(this.originX, this.originY, this.listWidth, this.areaHeight);
        if (this.mode > 1 && GameCanvas.showHints) {
            // Pulled more than 50 pixels past the top shows a cursor and less shows the pull text;
            // the same applies past maxScroll at the bottom. update2 requests the page once such a
            // pull is released.
            if (this.scrollOffset < -50) {
                GameCanvas.drawCursor(this.originX + this.listWidth / 2, this.originY + 30, g);
            } else if (this.scrollOffset < 0) {
                FontSet.normalFont.drawString(g, Strings.pullTopText(), this.originX + this.listWidth / 2, this.originY + 15, 2);
            } else if (this.maxScroll >= 0) {
                if (this.scrollOffset > this.maxScroll + 50) {
                    GameCanvas.drawCursor(this.originX + this.listWidth / 2, this.originY + this.areaHeight - 30, g);
                } else if (this.scrollOffset > this.maxScroll) {
                    FontSet.normalFont.drawString(g, Strings.pullBottomText(), this.originX + this.listWidth / 2, this.originY + this.areaHeight - 25, 2);
                }
            }
        }
        g.translate(0, -this.scrollOffset);
        g.setColor(0);
        if (this.items == null) {
            FontSet.normalFont.drawString(g, Strings.getEmpty(), this.originX + this.listWidth / 2, this.originY + (this.areaHeight / 2 - FontSet.smallFont.getHeight() / 2), 2);
        } else {
            for (int i = 0; i < this.itemCount; ++i) {
                int x = this.originX;
                int y = this.originY + i * this.rowHeight;
                int add = this.rowHeight - 1;
                int x1 = this.originX + 28;
                int y1 = this.originY + i * this.rowHeight;
                int textBuffer = this.listWidth - 28;
                int wrapWidth = this.rowHeight - 1;
                FontSet used = FontSet.normalFont;
                if (i == this.selectedIndex) {
                    wrapWidth = this.selectedRowHeight;
                    used = FontSet.selectedFont;
                    g.setClip(2 + this.marginX, y1, this.listWidth, add + this.expandOffset);
                }

                if (i > this.selectedIndex) {
                    y += this.expandOffset;
                    y1 += this.expandOffset;
                }

                g.setColor(i == this.selectedIndex ? 24725 : 11657202);
                g.fillRect(2 + this.marginX, y1, rowWidth, wrapWidth);
                // Entries beyond the array, null entries and entries without a template get only
                // their row background.
                if (i < this.items.length && this.items[i] != null && this.items[i].template != null) {
                    SpriteDrawer.draw(g, this.items[i].template.iconId, x + 14 - (this.items[i].amount > 1 ? 8 : 0), y + add / 2, 0, 3, true);
                    int offset21 = this.items[i].template.type != 5 ? 0 : 7;

                    used.drawString(g, this.items[i].template.name + (this.items[i].upgrade > 0 ? " +" + this.items[i].upgrade : ""), x1 + offset21, y1, 0);
                    if (this.items[i].effects != null) {
                        used.drawString(g, this.items[i].effects[1].getText(), x1 + offset21, y1 + 11, 0);
                    }

                    // The first price in buffIcon's currency goes on the right. A second price in
                    // coinImage's currency is shown below it only on the selected row, and appears
                    // alone when it is the only price.
                    if (this.items[i].priceXu > 0) {
                        FontSet.selectedFont.drawString(g, this.items[i].xuText, x1 + textBuffer - 22, y1 + 7, 1, FontSet.normalFont);
                        g.drawImage(buffIcon, x1 + textBuffer - 19, y1 + 5, 0);
                        if (this.items[i].priceLuong > 0 && this.selectedIndex == i) {
                            FontSet.selectedFont.drawString(g, this.items[i].luongText, x1 + textBuffer - 22, y1 + 22, 1, FontSet.normalFont);
                            g.drawImage(coinImage, x1 + textBuffer - 19, y1 + 21, 0);
                        }
                    } else if (this.items[i].priceLuong > 0) {
                        FontSet.selectedFont.drawString(g, this.items[i].luongText, x1 + textBuffer - 22, y1 + 7, 1, FontSet.normalFont);
                        g.drawImage(coinImage, x1 + textBuffer - 19, y1 + 6, 0);
                    }

                    if (i == this.selectedIndex) {
                        this.drawPanel(g, 2 + this.marginX, y1 + this.rowHeight - 1);
                        g.translate(-g.getTranslateX(), -g.getTranslateY());
                        g.translate(-this.scrollX, 0);
                        g.translate(this.marginX, 0);
                        g.setClip(-1000, -1000, 2000, 2000);
                        g.setClip(this.originX, this.originY, this.listWidth, this.areaHeight);
                        g.translate(0, -this.scrollOffset);
                    }
                }
            }
        }

    }

    /**
     * Clan tab 1 painter: the ranked list of clans, or in buyMode the members of one clan. The
     * horizontal translation here also subtracts scrollX.
     */
    private void paintTradeList(Graphics g) {
        g.setClip(this.originX, this.originY, this.listWidth, this.areaHeight);
        g.translate(-this.scrollX, -this.scrollOffset);
        g.setColor(0);
        // The placeholder covers three cases: no clans outside buyMode, an empty clan array, or
        // buyMode without a member list.
        if (this.cards != null || this.buyMode) {
            if (this.cards == null || this.cards.length != 0) {
                if (this.menuB == null && this.buyMode) {
                    FontSet.normalFont.drawString(g, Strings.getEmpty(), this.originX + this.listWidth / 2, this.originY + (this.areaHeight / 2 - FontSet.smallFont.getHeight() / 2), 2);
                } else {
                    for (int frame1 = 0; frame1 < this.itemCount; ++frame1) {
                        int x = this.originX;
                        int y = this.originY + frame1 * this.rowHeight;
                        int add = this.rowHeight - 1;
                        int x1 = this.originX + 24;
                        int y1 = this.originY + frame1 * this.rowHeight;
                        int textBuffer = this.listWidth - 24;
                        int wrapWidth = this.rowHeight - 1;
                        // Only rows whose on-screen y falls within the list area, allowing one row
                        // above, are drawn.
                        if (y1 - this.scrollOffset <= this.originY + this.areaHeight && y1 - this.scrollOffset >= this.originY - this.rowHeight) {
                            FontSet used = FontSet.normalFont;
                            FontSet font = FontSet.normalFont;
                            if (frame1 == this.selectedIndex) {
                                wrapWidth = this.selectedRowHeight;
                                used = FontSet.selectedFont;
                                font = FontSet.selectedFont;
                                g.setClip(2 + this.marginX, y1, this.listWidth, add + this.expandOffset);
                            }

                            if (frame1 > this.selectedIndex) {
                                y += this.expandOffset;
                                y1 += this.expandOffset;
                            }

                            // Row colour priority: selected first, then the player's own clan,
                            // then the top three, then the default. buyMode keeps only the
                            // selected and default colours.
                            int rowColor;
                            if (frame1 == this.selectedIndex) {
                                rowColor = 24725;
                            } else if (Player.focusPlayer.clan != null && this.cards != null && this.cards[frame1].id == Player.focusPlayer.clan.id) {
                                rowColor = 5373951;
                            } else if (frame1 < 3) {
                                rowColor = 16759377;
                            } else {
                                rowColor = 11657202;
                            }

                            if (this.buyMode) {
                                if (frame1 == this.selectedIndex) {
                                    rowColor = 24725;
                                } else {
                                    rowColor = 11657202;
                                }
                            }

                            g.setColor(rowColor);
                            g.fillRect(2 + this.marginX, y1, rowWidth, wrapWidth);
                            if (!this.buyMode) {
                                if (this.cards == null) {
                                    continue;
                                }

                                if (this.cards.length == 0) {
                                    continue;
                                }

                                // A negative icon is a colour index: -icon picks a ChatDraft
                                // colour for a swatch with a 1-pixel outline. The outline switches
                                // to the other fill when the swatch colour is 0, so it stays
                                // visible.
                                if (this.cards[frame1].icon >= 0) {
                                    SpriteDrawer.draw(g, this.cards[frame1].icon, x + 12, y + add / 2, 0, 3, true);
                                } else {
                                    g.setColor(0);
                                    if (ChatDraft.colors[-this.cards[frame1].icon] == 0) {
                                        g.setColor(16777215);
                                    }

                                    g.fillRect(x + 12 - 7 - 1, y1 - 1 + 8, 14, 8);
                                    g.setColor(ChatDraft.colors[-this.cards[frame1].icon]);
                                    g.fillRect(x + 12 - 7, y1 + 8, 12, 6);
                                }

                                font.drawString(g, this.cards[frame1].order + "." + this.cards[frame1].name, x1 + 5, y1, 0);
                                used.drawString(g, this.cards[frame1].slogan + "...", x1 + 5, y1 + 11, 0);
                                used.drawString(g, Strings.getCoinName() + " " + this.cards[frame1].members + "+" + this.cards[frame1].maxMembers + "%", x1 + textBuffer - 5, y1 + 11, 1);
                            } else {
                                PartSprite frameSet;
                                LabelTable entry;

                                if (this.menuB != null) {
                                    entry = (LabelTable) this.menuB.elementAt(frame1);
                                } else {
                                    entry = (LabelTable) this.myMembers.elementAt(frame1);
                                }

                                // The member's avatar is two layered part sprites: part set 59,
                                // then the set numbered by entry.width, both at frame
                                // Player.partOffsets[0][0][0].
                                frameSet = GameCanvas.partSets[59];
                                SpriteDrawer.draw(g, frameSet.frames[Player.partOffsets[0][0][0]].imageId, x + frameSet.frames[Player.partOffsets[0][0][0]].dx, y + 3 + frameSet.frames[Player.partOffsets[0][0][0]].dy, 0, 0, true);
                                frameSet = GameCanvas.partSets[entry.width];
                                SpriteDrawer.draw(g, frameSet.frames[Player.partOffsets[0][0][0]].imageId, x + frameSet.frames[Player.partOffsets[0][0][0]].dx, y + 3 + frameSet.frames[Player.partOffsets[0][0][0]].dy, 0, 0, true);
                                FontSet labelFont = FontSet.normalFont;
                                // Member styles 0, 1 and 2 give red, blue and green names, except
                                // on the selected row.
                                if (entry.style == 0) {
                                    labelFont = frame1 != this.selectedIndex ? FontSet.redFont : FontSet.selectedFont;
                                } else if (entry.style == 1) {
                                    labelFont = frame1 != this.selectedIndex ? FontSet.blueFont : FontSet.selectedFont;
                                } else if (entry.style == 2) {
                                    labelFont = frame1 != this.selectedIndex ? FontSet.greenFont : FontSet.selectedFont;
                                }

                                labelFont.drawString(g, entry.label, x1 + 5, y1, 0);
                                used.drawString(g, entry.hint, x1 + 5, y1 + 11, 0);
                                used.drawString(g, entry.count + " " + Strings.getUnit(), x1 + textBuffer - 3, y1, 1);
                            }

                            if (frame1 == this.selectedIndex) {
                                this.drawPanel(g, 2 + this.marginX, y1 + this.rowHeight - 1);
                                g.translate(-g.getTranslateX(), -g.getTranslateY());
                                g.translate(-this.scrollX, 0);
                                g.translate(this.marginX, 0);
                                g.setClip(-1000, -1000, 2000, 2000);
                                g.setClip(this.originX, this.originY, this.listWidth, this.areaHeight);
                                g.translate(0, -this.scrollOffset);
                            }
                        }
                    }

                }
            } else {
                FontSet.normalFont.drawString(g, Strings.getEmpty(), this.originX + this.listWidth / 2, this.originY + (this.areaHeight / 2 - FontSet.smallFont.getHeight() / 2), 2);
            }
        } else {
            FontSet.normalFont.drawString(g, Strings.getEmpty(), this.originX + this.listWidth / 2, this.originY + (this.areaHeight / 2 - FontSet.smallFont.getHeight() / 2), 2);
        }
    }

    /**
     * Clan tab 0 painter. Row 0 is the header grid, row 1 the title, and rows from 2 on are clans,
     * members or messages depending on the view flags.
     */
    private void paintMenuRows(Graphics g) {
        try {
            g.setClip(this.originX, this.originY, this.listWidth, this.areaHeight);
            g.translate(-this.scrollX, -this.scrollOffset);
            g.setColor(0);
            // x of the first header column, so that the whole grid is centred in the list.
            int headerX = this.originX + this.listWidth / 2 - this.headerGrid.length * this.columnWidth / 2;
            // Only the two fixed rows exist: statusText is centred below them. A clan with a
            // single member also gets the lines from Strings.getMenuLabels, spaced 12 pixels.
            if (this.itemCount == 2) {
                FontSet.normalFont.drawString(g, this.statusText, this.originX + this.listWidth / 2, this.originY + 24 + (this.areaHeight / 2 - FontSet.smallFont.getHeight() / 2), 2);
                if (this.confirmMode && this.myMembers.size() == 1) {
                    for (int lineIndex = 0; lineIndex < Strings.getMenuLabels().length; ++lineIndex) {
                        FontSet.normalFont.drawString(g, Strings.getMenuLabels()[lineIndex], this.originX + this.listWidth / 2, this.originY + 24 + (this.areaHeight / 2 - Strings.getMenuLabels().length * 12 / 2) + lineIndex * 12, 2);
                    }
                }
            }

            for (int row = 0; row < this.itemCount; ++row) {
                int x = this.originX;
                int y = this.originY + row * this.rowHeight;
                int add = this.rowHeight - 1;
                int x1 = this.originX + 24;
                int y1 = this.originY + row * this.rowHeight;
                int textBuffer = this.listWidth - 24;
                int wrapWidth = this.rowHeight - 1;
                if (y1 - this.scrollOffset <= this.originY + this.areaHeight && y1 - this.scrollOffset >= this.originY - this.rowHeight) {
                    if (row == 0) {
                        for (int column = 0; column < this.headerGrid.length; ++column) {
                            // A header cell is highlighted only when row 0 is selected and the
                            // cell is the chosen column.
                            g.setColor(column == this.lastDirection && row == this.selectedIndex ? 24725 : 11657202);
                            g.fillRect(headerX + column * this.columnWidth, y1, this.columnWidth - 1, 23);

                            for (int line = 0; line < this.headerGrid[column].length; ++line) {
                                (column == this.lastDirection && row == this.selectedIndex ? FontSet.highlightFont : FontSet.normalFont).drawString(g, this.headerGrid[column][line], headerX + column * this.columnWidth + this.columnWidth / 2, this.originY + line * 11, 2);
                            }
                        }
                    } else if (row == 1) {
                        g.setColor(row == this.selectedIndex ? 24725 : 11657202);
                        g.fillRect(this.originX, y1, this.listWidth, wrapWidth);
                        if (this.title != null) {
                            (row == this.selectedIndex ? FontSet.selectedFont : FontSet.normalFont).drawString(g, this.title, this.originX + 5, y1 + 6, 0);
                        }

                        if (this.canEdit) {
                            (row == this.selectedIndex ? FontSet.selectedFont : FontSet.normalFont).drawString(g, Strings.getUnit(), this.originX + this.listWidth - 5, y1 + 6, 1);
                        }
                    } else {
                        FontSet used = FontSet.normalFont;
                        if (row == this.selectedIndex) {
                            wrapWidth = this.selectedRowHeight;
                            used = FontSet.selectedFont;
                            g.setClip(2 + this.marginX, y1, this.listWidth, add + this.expandOffset);
                        }

                        if (row > this.selectedIndex) {
                            y += this.expandOffset;
                            y1 += this.expandOffset;
                        }

                        int rowColor;
                        if (row == this.selectedIndex) {
                            rowColor = 24725;
                        } else {
                            rowColor = 11657202;
                        }

                        g.setColor(rowColor);
                        g.fillRect(2 + this.marginX, y1, rowWidth, wrapWidth);
                        // Clan search rows read recommendedCards[row-2]; null entries draw only
                        // their background.
                        if (this.hasGroupTab) {
                            if (this.recommendedCards != null) {
                                if (this.recommendedCards.length == 0) {
                                    continue;
                                }

                                if (this.recommendedCards[row - 2] != null) {
                                    if (this.recommendedCards[row - 2].icon >= 0) {
                                        SpriteDrawer.draw(g, this.recommendedCards[row - 2].icon, x + 12, y + add / 2, 0, 3, true);
                                    } else {
                                        g.setColor(0);
                                        if (ChatDraft.colors[-this.recommendedCards[row - 2].icon] == 0) {
                                            g.setColor(16777215);
                                        }

                                        g.fillRect(x + 12 - 7 - 1, y1 - 1 + 8, 14, 8);
                                        g.setColor(ChatDraft.colors[-this.recommendedCards[row - 2].icon]);
                                        g.fillRect(x + 12 - 7, y1 + 8, 12, 6);
                                    }

                                    used.drawString(g, this.recommendedCards[row - 2].name, x1 + 5, y1, 0);
                                    used.drawString(g, this.recommendedCards[row - 2].slogan, x1 + 5, y1 + 11, 0);
                                    used.drawString(g, this.recommendedCards[row - 2].members + "/" + this.recommendedCards[row - 2].maxMembers, x1 + textBuffer - 5, y1, 1);
                                }
                            }
                        } else if (this.canEdit) {
                            LabelTable entry;
                            if (this.menuB != null) {
                                entry = (LabelTable) this.menuB.elementAt(row - 2);
                            } else {
                                entry = (LabelTable) this.myMembers.elementAt(row - 2);
                            }

                            PartSprite frameSet = GameCanvas.partSets[59];
                            SpriteDrawer.draw(g, frameSet.frames[Player.partOffsets[0][0][0]].imageId, x + frameSet.frames[Player.partOffsets[0][0][0]].dx, y + 3 + frameSet.frames[Player.partOffsets[0][0][0]].dy, 0, 0, true);
                            frameSet = GameCanvas.partSets[entry.width];
                            SpriteDrawer.draw(g, frameSet.frames[Player.partOffsets[0][0][0]].imageId, x + frameSet.frames[Player.partOffsets[0][0][0]].dx, y + 3 + frameSet.frames[Player.partOffsets[0][0][0]].dy, 0, 0, true);
                            FontSet labelFont = FontSet.normalFont;
                            if (entry.style == 0) {
                                labelFont = row != this.selectedIndex ? FontSet.redFont : FontSet.selectedFont;
                            } else if (entry.style == 1) {
                                labelFont = row != this.selectedIndex ? FontSet.blueFont : FontSet.selectedFont;
                            } else if (entry.style == 2) {
                                labelFont = row != this.selectedIndex ? FontSet.greenFont : FontSet.selectedFont;
                            }

                            labelFont.drawString(g, entry.label, x1 + 5, y1, 0);
                            used.drawString(g, entry.hint, x1 + 5, y1 + 11, 0);
                            used.drawString(g, Format.formatMoney(entry.count), x1 + textBuffer - 3, y1, 1);
                        } else if (this.confirmMode && ChatMessage2.messages.size() != 0) {
                            ChatMessage2 icon = (ChatMessage2) ChatMessage2.messages.elementAt(row - 2);
                            icon.draw(g, x, y, row == this.selectedIndex);
                            if (icon.extraLines != null) {
                                int x_rel = this.originX + this.listWidth - 2 - icon.extraLines.length * 40;

                                for (int i = 0; i < icon.extraLines.length; ++i) {
                                    if (row == this.selectedIndex) {
                                        if (i == this.lastDirection) {
                                            g.drawImage(TrainingScreen.btnFocusImage, x_rel + i * 40 + 20, y1 + wrapWidth / 2, 3);
                                            FontSet.normalFont.drawString(g, icon.extraLines[i], x_rel + i * 40 + 20, y1 + 6, 2);
                                        } else {
                                            g.drawImage(TrainingScreen.btnImage, x_rel + i * 40 + 20, y1 + wrapWidth / 2, 3);
                                            FontSet.normalFont.drawString(g, icon.extraLines[i], x_rel + i * 40 + 20, y1 + 6, 2);
                                        }
                                    } else {
                                        g.drawImage(TrainingScreen.btnImage, x_rel + i * 40 + 20, y1 + wrapWidth / 2, 3);
                                        FontSet.normalFont.drawString(g, icon.extraLines[i], x_rel + i * 40 + 20, y1 + 6, 2);
                                    }
                                }
                            }
                        }

                        if (row == this.selectedIndex) {
                            this.drawPanel(g, 2 + this.marginX, y1 + this.rowHeight - 1);
                            g.translate(-g.getTranslateX(), -g.getTranslateY());
                            g.translate(-this.scrollX, 0);
                            g.translate(this.marginX, 0);
                            g.setClip(-1000, -1000, 2000, 2000);
                            g.setClip(this.originX, this.originY, this.listWidth, this.areaHeight);
                            g.translate(0, -this.scrollOffset);
                        }
                    }
                }
            }

            this.paintScrollArrows(g);
        } catch (Exception e) {
            // drawing errors are ignored
        }
    }

    private void paintScrollArrows(Graphics g) {
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        if (this.scrollOffset <= 24 || this.itemCount <= 0) {
            this.equals(GameCanvas.currentMenu);
        }

        if (this.scrollOffset >= this.maxScroll || this.itemCount <= 0) {
            this.equals(GameCanvas.currentMenu);
        }

    }

    /**
     * Draws the player's quick items. It loops over Player.cardsB.length rather than totalCards2,
     * and it never restores the translation after the detail view.
     */
    private void paintQuickList(Graphics g) {
        // Lists the four-slot gem array cardsE; empty slots get only a background.
        g.setClip(this.originX, this.originY, this.listWidth, this.areaHeight);
        g.translate(0, -this.scrollOffset);
        g.setColor(0);

        for (int x1 = 0; x1 < Player.cardsE.length; ++x1) {
            int x = this.originX;
            int y = this.originY + x1 * this.rowHeight;
            int add = this.rowHeight - 1;
            int x11 = this.originX + 32;
            int y1 = this.originY + x1 * this.rowHeight;
            int wrapWidth = this.rowHeight - 1;
            FontSet used = FontSet.normalFont;
            if (x1 == this.selectedIndex) {
                wrapWidth = this.selectedRowHeight;
                used = FontSet.selectedFont;
                g.setClip(2 + this.marginX, y1, this.listWidth, add + this.expandOffset);
            }

            if (x1 > this.selectedIndex) {
                y += this.expandOffset;
                y1 += this.expandOffset;
            }

            g.setColor(x1 == this.selectedIndex ? 24725 : 11657202);
            g.fillRect(2 + this.marginX, y1, rowWidth, wrapWidth);
            // Filled slots show icon, name with upgrade level, and a stack count when the amount
            // is over one.
            if (Player.cardsE[x1] != null) {
                SpriteDrawer.draw(g, Player.cardsE[x1].template.iconId, x + 16, y + add / 2, 0, 3, true);
                int offset2 = Player.cardsE[x1].template.type != 5 ? 0 : 7;

                used.drawString(g, Player.cardsE[x1].template.name + (Player.cardsE[x1].upgrade > 0 ? " +" + Player.cardsE[x1].upgrade : ""), x11 + 5 + offset2, y1 + 5, 0);
                if (Player.cardsE[x1].amount > 1) {
                    FontSet.selectedFont.drawString(g, "" + Player.cardsE[x1].amount, x + 21, y + 10, 0, FontSet.normalFont);
                }
            }

            if (x1 == this.selectedIndex) {
                // drawItemDetails draws the detail panel and restores the list translation
                // afterwards.
                this.drawItemDetails(g, y1, Player.cardsE[x1]);
            }
        }

    }

    /**
     * Lists battle maps. Row i reads map i, except in room level 4, which lists only maps named
     * with the "Boss" prefix.
     */
    private void paintMapList(Graphics g) {
        g.setClip(this.originX, this.originY, this.listWidth, this.areaHeight);
        g.translate(0, -this.scrollOffset);
        g.setColor(0);

        for (int i = 0; i < this.itemCount; ++i) {
            int add = this.rowHeight - 1;
            int y1 = this.originY + i * this.rowHeight;
            int wrapWidth = this.rowHeight - 1;
            FontSet used = FontSet.normalFont;
            if (i == this.selectedIndex) {
                wrapWidth = this.selectedRowHeight;
                used = FontSet.selectedFont;
                g.setClip(2 + this.marginX, y1, this.listWidth, add + this.expandOffset);
            }

            if (i > this.selectedIndex) {
                y1 += this.expandOffset;
            }

            g.setColor(i == this.selectedIndex ? 24725 : 11657202);
            g.fillRect(2 + this.marginX, y1, rowWidth, wrapWidth);
            // Boss maps are counted on every row, because the row-to-map mapping below needs the
            // count.
            int bossCount = 0;

            int iStart;
            for (iStart = 0; iStart < MapManager.mapFiles.size(); ++iStart) {
                MapFile mf = (MapFile) MapManager.mapFiles.elementAt(iStart);
                if (mf.mapName.startsWith("Boss")) {
                    ++bossCount;
                }
            }

            // Room level 4 takes the last bossCount maps. Example: 12 maps with 3 bosses maps row
            // 1 to map 12-3+1 = 10.
            iStart = GameSettings.roomLevel != 4 ? i : MapManager.mapFiles.size() - bossCount + i;
            MapFile map = (MapFile) MapManager.mapFiles.elementAt(iStart);
            used.drawString(g, map.mapName, this.originX + 5, y1 + 5, 0);
            // Map size printed as columns and rows followed by "m", right-aligned.
            used.drawString(g, map.tileCols + "m x" + map.tileRows + "m", this.originX + this.listWidth - 5, y1 + 5, 1);
            if (i == this.selectedIndex) {
                this.drawPanel(g, 2 + this.marginX, y1 + this.rowHeight - 1);
                g.translate(-g.getTranslateX(), -g.getTranslateY());
                g.translate(-this.scrollX, 0);
                g.translate(this.marginX, 0);
                g.setClip(-1000, -1000, 2000, 2000);
                g.setClip(this.originX, this.originY, this.listWidth, this.areaHeight);
                g.translate(0, -this.scrollOffset);
            }
        }

    }

    /**
     * Lists every map with a marker icon on the active ones. Rows do not expand here, and no
     * detail panel is drawn.
     */
    private void paintMonsterListWithIcons(Graphics g) {
        g.setClip(this.originX, this.originY, this.listWidth, this.areaHeight);
        g.translate(0, -this.scrollOffset);
        g.setColor(0);

        for (int i = 0; i < this.itemCount; ++i) {
            int x = this.originX;
            int y2 = this.originY + i * this.rowHeight;
            int y1 = this.originY + i * this.rowHeight;
            int wrapWidth = this.rowHeight - 1;
            FontSet used = FontSet.normalFont;
            if (i == this.selectedIndex) {
                used = FontSet.selectedFont;
            }

            if (i > this.selectedIndex) {
                y2 += this.expandOffset;
                y1 += this.expandOffset;
            }

            g.setColor(i == this.selectedIndex ? 24725 : 11657202);
            g.fillRect(2 + this.marginX, y1, rowWidth, wrapWidth);

            for (int mapIndex = 0; mapIndex < MapManager.mapFiles.size(); ++mapIndex) {
                MapFile mf = (MapFile) MapManager.mapFiles.elementAt(mapIndex);
                mf.mapName.startsWith("Boss");
            }

            MapFile map = (MapFile) MapManager.mapFiles.elementAt(i);
            // The first 12x14 region of the icon strip marks maps whose active flag is set.
            if (map.active) {
                g.drawRegion(coinIcon, 0, 0, 12, 14, 0, x + 10, y2 + 11, 3);
            }

            used.drawString(g, map.mapName, this.originX + 20, y1 + 5, 0);
            used.drawString(g, map.tileCols + "m x" + map.tileRows + "m", this.originX + this.listWidth - 5, y1 + 5, 1);
        }

    }

    /**
     * Lists the bet ranges, marking each one whose ownedTitles flag is set.
     */
    private void paintFlaggedList(Graphics g) {
        g.setClip(this.originX, this.originY, this.listWidth, this.areaHeight);
        g.translate(0, -this.scrollOffset);
        g.setColor(0);

        for (int i = 0; i < this.itemCount; ++i) {
            int x = this.originX;
            int y2 = this.originY + i * this.rowHeight;
            int y1 = this.originY + i * this.rowHeight;
            int wrapWidth = this.rowHeight - 1;
            FontSet used = FontSet.normalFont;
            if (i == this.selectedIndex) {
                used = FontSet.selectedFont;
            }

            if (i > this.selectedIndex) {
                y2 += this.expandOffset;
                y1 += this.expandOffset;
            }

            g.setColor(i == this.selectedIndex ? 24725 : 11657202);
            g.fillRect(2 + this.marginX, y1, rowWidth, wrapWidth);

            for (int mapIndex = 0; mapIndex < MapManager.mapFiles.size(); ++mapIndex) {
                MapFile mf = (MapFile) MapManager.mapFiles.elementAt(mapIndex);
                mf.mapName.startsWith("Boss");
            }

            if (this.ownedTitles[i]) {
                g.drawRegion(coinIcon, 0, 0, 12, 14, 0, x + 10, y2 + 11, 3);
            }

            // Row i's text comes from labels[i], so ownedTitles and labels must have at least
            // itemCount entries.
            used.drawString(g, labels[i], this.originX + 20, y1 + 5, 0);
        }

    }

    /**
     * Draws the expanded content under the selected row: a map preview with buttons in mode 17, or
     * wrapped detail lines with buttons otherwise. It also records bottomY and itemSpacing for the
     * hit tests.
     */
    private void drawPanel(Graphics g, int x, int y) {
        // Items with sockets start 10 pixels lower, leaving room for the socket boxes drawn above.
        if (showExtra) {
            y += 10;
        }
        // Only an open action row has content to draw.
        if (!active) {
            return;
        }
        switch (mode2) {
            case 11:
                return;

            case 17: { // boss selection
                int bossCount = 0;
                for (int i = 0; i < MapManager.mapFiles.size(); i++) {
                    MapFile map;
                    if ((map = (MapFile) MapManager.mapFiles.elementAt(i)).mapName.startsWith("Boss")) {
                        bossCount++;
                    }
                }
                MapFile map;
                if (GameSettings.roomLevel != 4) {
                    map = (MapFile) MapManager.mapFiles.elementAt(selectedIndex);
                } else {
                    map = (MapFile) MapManager.mapFiles.elementAt(MapManager.mapFiles.size() - bossCount + selectedIndex);
                }
                // A 100x50 framed preview centred in the row, showing the map's sprite, clipped
                // inside the frame.
                int panelWidth = 100;
                int panelHeight = 50;
                int px = x + (width >> 1) - (panelWidth >> 1);
                int py = y;
                drawFrame(g, px, py, panelWidth, panelHeight, 16777215, false);
                g.setClip(px + 2, py + 2, panelWidth - 4, panelHeight - 4);
                SpriteDrawer.draw(g, map.extraValue, x + (width >> 1), y + (panelHeight >> 1), 0, 3, false);
                // The clip adds scrollOffset back because the list translation is still in effect
                // here.
                g.setClip(originX, originY + scrollOffset, listWidth, areaHeight);
                int textY = y + panelHeight + 12;
                // Buttons sit 12 pixels below the preview; the hit tests read this same bottomY.
                bottomY = textY;
                // draw row-buttons in a horizontal grid
                if (activeMenu == null) {
                    return;
                }
                int count;
                if ((count = activeMenu.size()) == 0) {
                    return;
                }
                int itemW = 42;
                // Buttons spread evenly over the panel width. Example: one 42-pixel button in
                // width 176 gives spacing (176-42)/2 = 67, so the button sits at x 67.
                itemSpacing = (width - count * itemW) / (count + 1);
                int curX = itemSpacing;
                for (int j = 0; j < count; j++) {
                    if (j == dragOffset) {
                        g.drawImage(backgroundImage, curX, bottomY, 0);
                    } else {
                        g.drawImage(iconTabOn, curX, bottomY, 0);
                    }
                    // Labels that wrapped onto several lines are drawn at 10-pixel steps; single
                    // lines are centred vertically at +8.
                    if (menuLabels[j].length != 1) {
                        for (int k = 0; k < menuLabels[j].length; k++) {
                            FontSet.normalFont.drawString(g, menuLabels[j][k],
                                    curX + 21, bottomY + k * 10 + 2, 2);
                        }
                    } else {
                        FontSet.normalFont.drawString(g, menuLabels[j][0],
                                curX + itemW / 2, bottomY + 8, 2);
                    }
                    curX = curX + itemSpacing + itemW;
                }
                return;
            }
            default: {
                if (itemLabels == null) {
                    return;
                }
                // draw text rows
                int px = x;
                int py = y;
                int panelW = contentBottom + 2;
                // Nothing is drawn when the panel's origin is at or left of, or above, 0.
                if (px <= 0 || py <= 0) {
                    return;
                }
                int fontType = -1;
                for (int i = 0; i < itemLabels.length; i++) {
                    // A line starting with "--" draws a white separator across the panel instead
                    // of text.
                    if (itemLabels[i].startsWith("--")) {
                        g.setColor(16777215);
                        g.fillRect(x + 10, y + 3 + i * 12 + (12 >> 1), panelW - 20, 1);
                        continue;
                    }
                    FontSet font = FontSet.normalFont;
                    int align = 2;
                    String label = itemLabels[i];
                    // "|font|text" or "|font|align|text" selects font and alignment
                    if (itemLabels[i].startsWith("|")) {
                        String[] parts = Debug.split(itemLabels[i], "|", 0);
                        if (parts.length == 3) {
                            label = parts[2];
                        }
                        if (parts.length == 4) {
                            label = parts[3];
                            align = Integer.parseInt(parts[2]);
                        }
                        // parts[1] is the font code; a three-part split holds the text in
                        // parts[2], a four-part split adds the alignment in parts[2] and the text
                        // in parts[3]. fontType lives outside the loop, so lines without a prefix
                        // keep the last code.
                        fontType = Integer.parseInt(parts[1]);
                    }
                    // Codes 0 to 5 and 7 pick fonts; any other code leaves the normal font chosen
                    // above.
                    switch (fontType) {
                        case -1:
                            font = FontSet.normalFont;
                            break;
                        case 0:
                            font = FontSet.redFont;
                            break;
                        case 1:
                            font = FontSet.greenFont;
                            break;
                        case 2:
                            font = FontSet.blueFont;
                            break;
                        case 3:
                            font = FontSet.selectedFont;
                            break;
                        case 4:
                            font = FontSet.smallFont;
                            break;
                        case 5:
                            font = FontSet.normalFont;
                            break;
                        case 7:
                            font = FontSet.highlightFont;
                            break;
                    }
                    // Alignment 2 centres at half of contentBottom, 1 right-aligns 10 pixels
                    // inside the right edge, and anything else left-aligns 10 pixels in.
                    if (align == 2) {
                        font.drawString(g, label, x + contentBottom / 2, (y + 3) + i * 12, align);
                    } else if (align == 1) {
                        font.drawString(g, label, x + contentBottom - 10, (y + 3) + i * 12, align);
                    } else {
                        font.drawString(g, label, x + 10, (y + 3) + i * 12, align);
                    }
                }
                // buttons go below the text rows
                int endTextY = 8;
                // Buttons start 8 pixels below the last text line, each line being 12 pixels. The
                // tap and press hit tests use this value.
                bottomY = (y + itemLabels.length * 12) + endTextY;
                int total = (activeMenu).size();
                int btnW = 42;
                // Example: two buttons across 176 pixels gives spacing (176-84)/3 = 30, so the
                // buttons start at px+30 and px+102.
                itemSpacing = (panelW - total * btnW) / (total + 1);
                int curX = px + itemSpacing;
                for (int j = 0; j < total; j++) {
                    // A mode 22 entry marked confirmed draws every button with the same image and
                    // ignores the focus.
                    if (mode2 == 22) {
                        if (confirmed) {
                            g.drawImage(iconCursor, curX, bottomY, 0);
                        } else {
                            if (j == dragOffset) {
                                g.drawImage(backgroundImage, curX, bottomY, 0);
                            } else {
                                g.drawImage(iconTabOn, curX, bottomY, 0);
                            }
                        }
                    } else if (j == dragOffset) {
                        g.drawImage(backgroundImage, curX, bottomY, 0);
                    } else {
                        g.drawImage(iconTabOn, curX, bottomY, 0);
                    }
                    if (menuLabels[j].length != 1) {
                        for (int k = 0; k < menuLabels[j].length; k++) {
                            FontSet.normalFont.drawString(g, menuLabels[j][k],
                                    curX + 21, bottomY + k * 10 + 2, 2);
                        }
                    } else {
                        FontSet.normalFont.drawString(g, menuLabels[j][0],
                                curX + btnW / 2, bottomY + 8, 2);
                    }
                    curX = curX + itemSpacing + btnW;
                }
                return;
            }
        }
    }

    /**
     * Lists one shop grid page with prices. In the current menu it shows the pull hints that lead
     * to page requests when the tab has several pages.
     */
    private void drawItemRows(Graphics g) {
        g.setClip(originX, originY, listWidth, areaHeight);
        boolean showHints = equals(GameCanvas.currentMenu) && itemCounts[tab] > 1 && GameCanvas.showHints;
        if (showHints) {
            if (scrollOffset < -50) {
                GameCanvas.drawCursor(originX + listWidth / 2, originY + 30, g);
            } else {
                if (scrollOffset < 0) {
                    FontSet.normalFont.drawString(g, Strings.pullTopText(), originX + listWidth / 2, originY + 15, 2);
                } else if (maxScroll >= 0) {
                    if (scrollOffset > maxScroll + 50) {
                        GameCanvas.drawCursor(originX + listWidth / 2, originY + areaHeight - 30, g);
                    } else {
                        if (scrollOffset > maxScroll) {
                            FontSet.normalFont.drawString(g, Strings.pullBottomText(), originX + listWidth / 2, originY + areaHeight - 25, 2);
                        }
                    }
                }
            }

        }
        g.translate(0, -scrollOffset);
        g.setColor(0);
        // A missing or empty page draws no rows.
        if (Player.cardGrid[tab] == null) {
            return;
        } else {
            if (Player.cardGrid[tab].length == 0) {
                return;
            }
        }
        for (int i = 0; i < itemCount; i++) {
            int cx = originX;
            int cy = originY + i * rowHeight;
            int ch = rowHeight - 1;
            int tcx = originX + 28;
            int tcy = originY + i * rowHeight;
            int tcw = listWidth - 28;
            int tch = rowHeight - 1;
            FontSet font = FontSet.normalFont;
            if (i == selectedIndex) {
                tch = selectedRowHeight;
                font = FontSet.selectedFont;
                g.setClip(2 + marginX, tcy, listWidth, ch + expandOffset);
            }
            if (i > selectedIndex) {
                cy += expandOffset;
                tcy += expandOffset;
            }
            g.setColor(i == selectedIndex ? 0x6095 : 0xB1DFF2);
            g.fillRect(2 + marginX, tcy, rowWidth, tch);
            Item p;
            if (i < Player.cardGrid[tab].length && (p = (Player.cardGrid[tab])[i]) != null && p.template != null) {
                // Type-5 items move their icon 5 pixels right and their name 12 pixels.
                SpriteDrawer.draw(g, p.template.iconId, cx + 14 + (p.template.type == 5 ? 5 : 0), cy + ch / 2, 0, 3, true);
                int xo = 0;
                if (p.template.type == 5) {
                    xo = 7;
                }
                font.drawString(g, p.template.name, tcx + 5 + xo + (p.template.type == 5 ? 5 : 0), tcy + 5, 0);
                // The stack count is shown for any positive amount here; the other item painters
                // show it only above one.
                if (p.amount > 0) {
                    FontSet.selectedFont.drawString(g, p.amount + "", cx + 23, cy + 10, 0, FontSet.normalFont);
                }
                if (p.priceXu > 0) {
                    FontSet.selectedFont.drawString(g, p.xuText, tcx + tcw - 22, tcy + 7, 1, FontSet.normalFont);
                    g.drawImage(buffIcon, tcx + tcw - 19, tcy + 5, 0);
                    if (p.priceLuong > 0 && selectedIndex == i) {
                        FontSet.selectedFont.drawString(g, p.luongText, tcx + tcw - 22, tcy + 22, 1, FontSet.normalFont);
                        g.drawImage(coinImage, tcx + tcw - 19, tcy + 21, 0);
                    }
                } else if (p.priceLuong > 0) {
                    FontSet.selectedFont.drawString(g, p.luongText, tcx + tcw - 22, tcy + 7, 1, FontSet.normalFont);
                    g.drawImage(coinImage, tcx + tcw - 19, tcy + 6, 0);
                }
                if (i == selectedIndex) {
                    drawPanel(g, 2 + marginX, tcy + rowHeight - 1);
                    g.translate(-g.getTranslateX(), -1 * g.getTranslateY());
                    g.translate(-scrollX, 0);
                    g.translate(marginX, 0);
                    g.setClip(-1000, -1000, 2000, 2000);
                    g.setClip(originX, originY, listWidth, areaHeight);
                    g.translate(0, -scrollOffset);
                }
            }
        }
    }

    /**
     * Alternates two images: the first for ticks 0 to 5 of every 12, the second, offset 10 left
     * and 8 down, for ticks 6 to 11.
     */
    private static void drawBlinkIcon(Graphics g, int x, int y) {
        if (GameCanvas.gameTick % 12 < 6) {
            g.drawImage(buaImage1, x, y, 0);
        } else {
            g.drawImage(borderImage, x - 10, y + 8, 0);
        }
    }

    /**
     * Lists the equipment layout: rows 0 to 6 are equipped slots from cardsC, later rows are bag
     * entries from cardsB. Each row has an expiry marker and a durability frame; the selected row
     * gets details.
     */
    private void drawSlotRows(Graphics g) {
        g.setClip(originX, originY, listWidth, areaHeight);
        g.translate(0, -scrollOffset);
        g.setColor(0);
        for (int i = 0; i < itemCount; i++) {
            int cx = originX;
            int cy = originY + i * rowHeight;
            int ch = rowHeight - 1;
            int tcx = originX + 32;
            int tcy = originY + i * rowHeight;
            int tch = rowHeight - 1;
            FontSet font = FontSet.normalFont;
            if (i == selectedIndex) {
                tch = selectedRowHeight;
                font = FontSet.selectedFont;
                g.setClip(2 + marginX, tcy, listWidth, ch + expandOffset);
            }
            // first 7 rows are equipped items, the rest are cards
            Item it;
            if (i < 7) {
                // Slot rows beyond cardsC's length are drawn empty.
                if (i > Player.cardsC.length - 1) {
                    it = null;
                } else {
                    it = (Player.cardsC)[i];
                }
            } else {
                it = (Player.cardsB)[i - 7];
            }
            if (i > selectedIndex) {
                cy += expandOffset;
                tcy += expandOffset;
            }
            // Colours: selected first, then equipped slots, then bag items being worn, then bag
            // items picked for the gem panel while the current menu is mode 19 or 20.
            int rowColor = 0xB1DFF2;
            if (i == selectedIndex) {
                rowColor = 0x6095;
            } else if (i < 7) {
                rowColor = 0xD9ECFF;
            } else {
                if (Player.cardsB[i - 7] != null) {
                    if (Player.cardsB[i - 7].equipped) {
                        rowColor = 0xFFAA33;
                    } else if (GameCanvas.currentMenu != null && (GameCanvas.currentMenu.mode2 == 19 || GameCanvas.currentMenu.mode2 == 20) && Player.cardsB[i - 7].selected) {
                        rowColor = 0x88D5FF;
                    }
                }
            }
            g.setColor(rowColor);
            g.fillRect(2 + marginX, tcy, rowWidth, tch);
            if (it != null && it.template != null) {
                int xo = 0;
                if (it.template.type == 5) {
                    xo = 5;
                }
                int iconShift = 0;
                // Types 10 and 12 move their icon 5 pixels left.
                if (it.template.type == 10 || it.template.type == 12) {
                    iconShift = -5;
                }
                SpriteDrawer.draw(g, it.template.iconId, cx + 16 + xo + iconShift, cy + ch / 2, 0, 3, true);
                int stats = it.upgrade;
                // Items with an expiry show a blinking marker and the remaining days and hours
                // with the "n" and "g" suffixes, drawn in red on the selected row.
                if (it.hasExpire) {
                    drawBlinkIcon(g, marginX + listWidth - 13, cy + 2);
                    if (i == selectedIndex) {
                        FontSet.redFont.drawString(g, (it.days > 0 ? it.days + "n" : "") + (it.hours > 0 ? it.hours + "g" : ""), marginX + listWidth - 24, tcy + 5, 1);
                    } else {
                        FontSet.normalFont.drawString(g, (it.days > 0 ? it.days + "n" : "") + (it.hours > 0 ? it.hours + "g" : ""), marginX + listWidth - 24, tcy + 5, 1);
                    }
                }
            }
            if (it != null && it.template != null) {
                int xo = 0;
                if (it.template.type == 5) {
                    xo = 7;
                }
                font.drawString(g, it.template.name + (it.upgrade > 0 ? " +" + it.upgrade : ""), tcx + 5 + xo + (it.template.type == 5 ? 5 : 0), tcy + 5, 0);
                if (it.amount > 1) {
                    FontSet.selectedFont.drawString(g, it.amount + "", cx + 23, cy + 10, 0, FontSet.normalFont);
                }
                // durability frame: 4 for full, fewer as it wears down
                int icon = 5 - it.durability / 20;
                // Frame index from durability: 45 gives 5-2 = 3, 100 gives 0, and anything from 0
                // to 19 gives 5, which is capped to 4, the last frame.
                if (icon == 5) {
                    icon = 4;
                }
                g.drawRegion(backgroundImage2, 0, icon * 15, 15, 15, 0, originX + listWidth + 3, tcy + tch + 3, 0x28);
            }
            if (i == selectedIndex) {
                // drawItemDetails draws the detail panel and rebuilds the list translation.
                drawItemDetails(g, tcy, it);
            }
        }
    }

    /**
     * Lists the rows of mode 15 with a single price each: primary, shown with buffIcon, or else
     * secondary, shown with coinImage.
     */
    private void drawCardRows(Graphics g) {
        g.setClip(originX, originY, listWidth, areaHeight);
        g.translate(0, -scrollOffset);
        g.setColor(0);
        for (int i = 0; i < itemCount; i++) {
            int ch = rowHeight - 1;
            int tcx = originX + 28;
            int tcy = originY + i * rowHeight;
            int tcw = listWidth - 28;
            int tch = rowHeight - 1;
            FontSet font = FontSet.normalFont;
            if (i == selectedIndex) {
                tch = selectedRowHeight;
                font = FontSet.selectedFont;
                g.setClip(2 + marginX, tcy, listWidth, ch + expandOffset);
            }
            if (i > selectedIndex) {
                tcy += expandOffset;
            }
            g.setColor(i == selectedIndex ? 0x6095 : 0xB1DFF2);
            g.fillRect(2 + marginX, tcy, rowWidth, tch);
            Row card = (Row) cardList.elementAt(i);
            font.drawString(g, card.name, originX + 5, tcy + 5, 0);
            if (card.primary > 0) {
                FontSet.smallFont.drawString(g, card.primary + "", tcx + tcw - 22, tcy + 7, 1);
                g.drawImage(buffIcon, tcx + tcw - 19, tcy + 5, 0);
            } else if (card.secondary > 0) {
                FontSet.smallFont.drawString(g, card.secondary + "", tcx + tcw - 22, tcy + 7, 1);
                g.drawImage(coinImage, tcx + tcw - 19, tcy + 6, 0);
            }
            if (i == selectedIndex) {
                drawPanel(g, 2 + marginX, tcy + rowHeight - 1);
                g.translate(-g.getTranslateX(), -1 * g.getTranslateY());
                g.translate(-scrollX, 0);
                g.translate(marginX, 0);
                g.setClip(-1000, -1000, 2000, 2000);
                g.setClip(originX, originY, listWidth, areaHeight);
                g.translate(0, -scrollOffset);
            }
        }
    }

    /**
     * Lists mail rows. Row 0, the world-chat row, gets an icon and a fixed "10" price beside
     * coinImage; the other rows show title and preview.
     */
    private void drawNameRows(Graphics g) {
        g.setClip(originX, originY, listWidth, areaHeight);
        g.translate(0, -scrollOffset);
        if (chatHistory.size() == 0) {
            return;
        }
        for (int i = 0; i < chatHistory.size(); i++) {
            int cx = originX;
            int cy = originY + i * rowHeight;
            int ch = rowHeight - 1;
            int tcy = originY + i * rowHeight;
            int tch = rowHeight - 1;
            FontSet font = FontSet.normalFont;
            if (i == selectedIndex) {
                tch = selectedRowHeight;
                font = FontSet.redFont;
                g.setClip(2 + marginX, tcy, listWidth, ch + expandOffset);
            }
            if (i > selectedIndex) {
                cy += expandOffset;
                tcy += expandOffset;
            }
            g.setColor(i == selectedIndex ? 0x6095 : 0xB1DFF2);
            g.fillRect(2 + marginX, tcy, rowWidth, tch);
            if (chatHistory.size() > 0) {
                if (i == 0) {
                    g.drawImage(firstIcon, cx + 2, cy + 2, 0);
                    FontSet.selectedFont.drawString(g, "10", originX + rowWidth - 30, cy + 5, 0, FontSet.normalFont);
                    g.drawImage(coinImage, originX + rowWidth - 21, cy + 6, 0);
                }
                font.drawString(g, ((BonusEntry) chatHistory.elementAt(i)).title, cx + (i == 0 ? 30 : 5), tcy + (i == 0 ? 5 : 1), 0);
                // The preview line is hidden while the row is open, because the panel shows the
                // full text.
                if (i != selectedIndex || !active) {
                    font.drawString(g, chatTexts[i], cx + (i == 0 ? 30 : 5), tcy + 11, 0);
                }
            }
            if (i == selectedIndex) {
                drawPanel(g, 2 + marginX, tcy + rowHeight - 1);
                g.translate(-g.getTranslateX(), -1 * g.getTranslateY());
                g.translate(-scrollX, 0);
                g.translate(marginX, 0);
                g.setClip(-1000, -1000, 2000, 2000);
                g.setClip(originX, originY, listWidth, areaHeight);
                g.translate(0, -scrollOffset);
            }
        }
    }

    /**
     * Loads the six stat icons once, from /item/0.png to /item/5.png; they stay until cleared.
     */
    public static void loadItemImages() {
        if (icons == null) {
            icons = new Image[6];
            for (int i = 0; i < icons.length; i++) {
                icons[i] = GameCanvas.loadImage("/item/" + i + ".png");
            }
        }
    }

    public static void clearItemImages() {
        icons = null;
    }

    /**
     * Lists the six stats in mode 7: icon, name, current value with the per-point increase, and
     * points spent this session.
     */
    private void drawStatRows(Graphics g) {
        g.setClip(originX, originY, listWidth, areaHeight);
        g.translate(0, -scrollOffset);
        for (int i = 0; i < menuLabels2.length; i++) {
            int cx = originX;
            int cy = originY + i * rowHeight;
            int ch = rowHeight - 1;
            int tcx = originX + 32;
            int tcy = originY + i * rowHeight;
            int tch = rowHeight - 1;
            FontSet font = FontSet.normalFont;
            FontSet font2 = FontSet.normalFont;
            if (i == selectedIndex) {
                tch = selectedRowHeight;
                font = FontSet.selectedFont;
                g.setClip(2 + marginX, tcy, listWidth, ch + expandOffset);
                font2 = font;
            }
            if (i > selectedIndex) {
                cy += expandOffset;
                tcy += expandOffset;
            }
            g.setColor(i == selectedIndex ? 0x6095 : 0xB1DFF2);
            g.fillRect(2 + marginX, tcy, rowWidth, tch);
            if (icons != null) {
                if (icons[i] != null) {
                    g.drawImage(icons[i], cx + 15, cy + 11, 3);
                }
            }
            font.drawString(g, menuLabels2[i], tcx + 5, tcy + 5, 0);
            // Example: value 20 with a cost of 2 shows "20 (+2)", right-aligned at width-5.
            font2.drawString(g, itemCosts[i] + (costs[i] > 0 ? " (+" + costs[i] + ")" : ""), width - 5, tcy + 5, 1);
            if (boughtCounts[i] > 0) {
                FontSet.highlightFont.drawString(g, "+" + boughtCounts[i], tcx + 56, tcy + 5, 0);
            }
            if (i == selectedIndex) {
                drawPanel(g, 2 + marginX, tcy + rowHeight - 1);
                g.translate(-g.getTranslateX(), -1 * g.getTranslateY());
                g.translate(-scrollX, 0);
                g.translate(marginX, 0);
                g.setClip(-1000, -1000, 2000, 2000);
                g.setClip(originX, originY, listWidth, areaHeight);
                g.translate(0, -scrollOffset);
            }
        }
    }

    /**
     * Draws only the room rows that can be visible. Example: scroll 100, area 219, rows of 24
     * gives rows 4 to 13; subtracting expandOffset starts earlier so an expanded row above is
     * still covered.
     */
    private void drawEntryRows(Graphics g) {
        int firstVisible = (scrollOffset - expandOffset) / rowHeight;
        int lastVisible = ((scrollOffset + areaHeight) / rowHeight) + 1;
        if (firstVisible < 0) {
            firstVisible = 0;
        }
        if (lastVisible > records.size()) {
            lastVisible = records.size();
        }
        g.setClip(originX, originY, listWidth, areaHeight);
        g.translate(0, -scrollOffset);
        for (int i = firstVisible; i < lastVisible; i++) {
            ListEntry entry = (ListEntry) records.elementAt(i);
            int cx = originX;
            int cy = originY + i * rowHeight;
            int ch = rowHeight - 1;
            int tcx = originX + 32;
            int tcy = originY + i * rowHeight;
            int tch = rowHeight - 1;
            FontSet font = FontSet.normalFont;
            if (i == selectedIndex) {
                tch = selectedRowHeight;
                font = FontSet.redFont;
                g.setClip(2 + marginX, tcy, listWidth, ch + expandOffset);
            }
            if (i > selectedIndex) {
                cy += expandOffset;
                tcy += expandOffset;
            }
            g.setColor((i == selectedIndex && entry.id != -1) ? 0x6095 : 0xB1DFF2);
            g.fillRect(2 + marginX, tcy, rowWidth, tch);
            // Rows with id -1, other than the first, are section labels drawn in blue.
            if (entry.id == -1 && i != 0) {
                FontSet.blueFont.drawString(g, entry.label, originX + 5, tcy + 5, 0);
            } else {
                try {
                    // icon frames are 14 pixels high, picked from the bottom of the strip
                    int t = Graphics.imageHeight(coinIcon) / 14 - entry.count;
                    // Example: a 70-pixel strip has 5 frames, so count 1 gives t = 4 and the
                    // region at y 14*3 = 42.
                    g.drawRegion(coinIcon, 0, 14 * (t - 1), 12, 14, 0, cx + 10, cy + 11, 3);
                } catch (Exception e) {
                    // If the region cannot be drawn, the first frame is used instead (0 times
                    // count is 0).
                    g.drawRegion(coinIcon, 0, 0 * entry.count, 12, 14, 0, cx + 10, cy + 11, 3);
                }
                FontSet.normalFont.drawString(g, entry.players, cx + 21, tcy + 5, 0);
                font.drawString(g, entry.label, tcx + 8, tcy + 5, 0);
                if (entry.id != -1) {
                    // Room money is shown only for real rooms, not for label rows.
                    FontSet.selectedFont.drawString(g, entry.money + "", originX + listWidth - 5, tcy + 5, 1, FontSet.normalFont);
                }
            }
            if (i == selectedIndex) {
                drawPanel(g, 2 + marginX, tcy + rowHeight - 1);
                g.translate(-g.getTranslateX(), -1 * g.getTranslateY());
                g.translate(-scrollX, 0);
                g.translate(marginX, 0);
                g.setClip(-1000, -1000, 2000, 2000);
                g.setClip(originX, originY, listWidth, areaHeight);
                g.translate(0, -scrollOffset);
            }
        }
    }

    /**
     * Lists the ranking page for the current tab from Player.playerGrid. The player's own row and
     * the top three get their own colours, and the open row shows the full body sprite instead of
     * the head.
     */
    private void drawCardRows2(Graphics g) {
        g.setClip(this.originX, originY, this.listWidth, this.areaHeight);
        g.translate(0, -scrollOffset);
        for (int i = 0; i < Player.playerGrid[tab].length; i++) {
            Player player = Player.playerGrid[tab][i];
            int xPos = this.originX;
            int avatarY = originY + i * rowHeight;
            int rowSpan = rowHeight - 1;
            int textX = this.originX + 32;
            int yPos = originY + i * rowHeight;
            int textWidth = this.listWidth - 32;
            int fillHeight = rowHeight - 1;
            FontSet font = FontSet.normalFont;
            if (i == this.selectedIndex) {
                fillHeight = selectedRowHeight;
                font = FontSet.selectedFont;
                g.setClip(marginX + 2, yPos, this.listWidth, rowSpan + expandOffset);
            }

            if (i > this.selectedIndex) {
                avatarY += expandOffset;
                yPos += expandOffset;
            }

            int color = i == this.selectedIndex ? 0x6095
                    : (player.userId == MyMidlet.myPlayer.userId ? 0x51FFFF : (i < 3 ? 0xFFBA51 : 0xB1DFF2));
            g.setColor(color);
            g.fillRect(marginX + 2, yPos, rowWidth, fillHeight);
            if (i == this.selectedIndex && active) {
                player.spriteIndex = 0;
                player.drawBody(g, (float) (xPos + 15), (float) (avatarY + 35));
            } else {
                player.drawHead(g, (float) (xPos + 15), (float) (avatarY + 11));
            }

            FontSet textFont = i != this.selectedIndex ? FontSet.normalFont : FontSet.selectedFont;
            textFont.drawString(g, player.topRank + ". " + player.playerName, textX + 15, yPos + 1, 0);
            // The info text moves further left when a clan icon must fit beside the level icon.
            int rightMargin = 25;
            if (player.clan != null && player.clan.id != 0) {
                rightMargin = 40;
            }

            font.drawString(g, player.topInfo, textX + textWidth - rightMargin, yPos + 12, 1);
            font.drawString(g, player.levelText, textX + 5, yPos + 12, 0);
            // Online-state icon: states 0, 1 and 2 pick the 7x7 regions at y 0, 14 and 7.
            if (player.state == 0) {
                g.drawRegion(iconImage, 0, 0, 7, 7, 0, this.originX + 32 + 5, yPos + 3, 0);
            }

            if (player.state == 1) {
                g.drawRegion(iconImage, 0, 14, 7, 7, 0, this.originX + 32 + 5, yPos + 3, 0);
            }

            if (player.state == 2) {
                g.drawRegion(iconImage, 0, 7, 7, 7, 0, this.originX + 32 + 5, yPos + 3, 0);
            }
            SpriteDrawer.draw(g, player.levelIcon, this.listWidth - 10, yPos + rowSpan / 2, 0, 3, true);
            if (player.clan != null && player.clan.id != 0) {
                player.drawClanIcon(g, this.listWidth - 28, yPos + rowSpan / 2);
            }
            if (i == this.selectedIndex) {
                drawPanel(g, 2 + marginX, yPos + rowHeight - 1);
                // restore the list's translation and clip after the selected row's panel
                g.translate(-g.getTranslateX(), -g.getTranslateY());
                g.translate(-scrollX, 0);
                g.translate(marginX, 0);
                g.setClip(  -1000, -1000, 2000, 2000);
                g.setClip(this.originX, originY, this.listWidth, this.areaHeight);
                g.translate(0, -scrollOffset);
            }
        }

    }

    /**
     * Lists friends like the ranking rows, or two help lines when the list is empty.
     */
    private void drawFriendRows(Graphics g) {
        g.setClip(this.originX, originY, this.listWidth, this.areaHeight);
        g.translate(0, -scrollOffset);
        if (friendList2.size() == 0) {
            FontSet.normalFont.drawString(g, "Bạn có thể kết bạn bằng cách chọn", this.originX + this.listWidth / 2, originY + this.areaHeight / 2 - 10, 2);
            FontSet.normalFont.drawString(g, "menu Kết bạn trong phòng chờ", this.originX + this.listWidth / 2, originY + this.areaHeight / 2 + 10, 2);
        } else {
            for (int i = 0; i < itemCount; i++) {
                Player sprite2D = (Player) friendList2.elementAt(i);
                int xPos = this.originX;
                int avatarY = originY + i * rowHeight;
                int rowSpan = rowHeight - 1;
                int textX = this.originX + 32;
                int yPos = originY + i * rowHeight;
                int fillHeight = rowHeight - 1;
                FontSet font = FontSet.normalFont;
                if (i == this.selectedIndex) {
                    fillHeight = selectedRowHeight;
                    font = FontSet.selectedFont;
                    g.setClip(marginX + 2, yPos, this.listWidth, rowSpan + expandOffset);
                }
                if (i > this.selectedIndex) {
                    avatarY += expandOffset;
                    yPos += expandOffset;
                }
                int color = (i == this.selectedIndex ? 0x6095 : 0xB1DFF2);
                g.setColor(color);
                g.fillRect(marginX + 2, yPos, rowWidth, fillHeight);
                if (i == this.selectedIndex && active) {
                    sprite2D.spriteIndex = 0;
                    sprite2D.drawBody(g, (float) (xPos + 15), (float) (avatarY + 35));
                } else {
                    sprite2D.drawHead(g, (float) (xPos + 15), (float) (avatarY + 11));
                }
                FontSet textFont = i != this.selectedIndex ? FontSet.normalFont : FontSet.selectedFont;
                textFont.drawString(g, sprite2D.playerName, textX + 15, yPos + 1, 0);
                font.drawString(g, sprite2D.levelText, textX + 5, yPos + 12, 0);
                if (sprite2D.state == 0) {
                    g.drawRegion(iconImage, 0, 0, 7, 7, 0, this.originX + 32 + 5, yPos + 3, 0);
                }
                if (sprite2D.state == 1) {
                    g.drawRegion(iconImage, 0, 14, 7, 7, 0, this.originX + 32 + 5, yPos + 3, 0);
                }
                if (sprite2D.state == 2) {
                    g.drawRegion(iconImage, 0, 7, 7, 7, 0, this.originX + 32 + 5, yPos + 3, 0);
                }
                SpriteDrawer.draw(g, sprite2D.levelIcon, this.listWidth - 10, yPos + rowSpan / 2, 0, 3, true);
                if (sprite2D.clan != null && sprite2D.clan.id != 0) {
                    sprite2D.drawClanIcon(g, this.listWidth - 28, yPos + rowSpan / 2);
                }
                if (i == this.selectedIndex) {
                    drawPanel(g, 2 + marginX, yPos + rowHeight - 1);
                    g.translate(-g.getTranslateX(), -g.getTranslateY());
                    g.translate(-scrollX, 0);
                    g.translate(marginX, 0);
                    g.setClip(  -1000, -1000, 2000, 2000);
                    g.setClip(this.originX, originY, this.listWidth, this.areaHeight);
                    g.translate(0, -scrollOffset);
                }
            }
        }
    }

    /**
     * Lists cardsA entries with icon, name and stack count; the selected row adds the detail
     * panel.
     */
    private void drawSlotItems(Graphics g) {
        g.setClip(this.originX, originY, this.listWidth, this.areaHeight);
        g.translate(0, -scrollOffset);
        g.setColor(0);
        for (int i = 0; i < itemCount; i++) {
            int xPos = this.originX;
            int avatarY = originY + i * rowHeight;
            int rowSpan = rowHeight - 1;
            int textX = this.originX + 32;
            int yPos = originY + i * rowHeight;
            int fillHeight = rowHeight - 1;
            FontSet font = FontSet.normalFont;
            if (i == this.selectedIndex) {
                fillHeight = selectedRowHeight;
                font = FontSet.selectedFont;
                g.setClip(marginX + 2, yPos, this.listWidth, rowSpan + expandOffset);
            }
            if (i > this.selectedIndex) {
                avatarY += expandOffset;
                yPos += expandOffset;
            }
            int color = (i == this.selectedIndex ? 0x6095 : 0xB1DFF2);
            g.setColor(color);
            g.fillRect(marginX + 2, yPos, rowWidth, fillHeight);
            if (Player.cardsA[i] != null) {
                int iconX = (xPos + 16 + (Player.cardsA[i].template.type == 5 ? 5 : 0))
                        + ((Player.cardsA[i].template.type == 10 || Player.cardsA[i].template.type == 12)
                        ? (-5) : 0);
                int iconY = avatarY + rowSpan / 2;
                SpriteDrawer.draw(g, Player.cardsA[i].template.iconId, iconX, iconY, 0, 3, true);
                int diff = Player.cardsA[i].template.type == 5 ? 7 : 0;
                font.drawString(g, Player.cardsA[i].template.name + (Player.cardsA[i].upgrade > 0 ? " +" + Player.cardsA[i].upgrade : ""),
                        textX + 5 + diff + (Player.cardsA[i].template.type == 5 ? 5 : 0), yPos + 5, 0);
                if (Player.cardsA[i].amount > 1) {
                    FontSet.selectedFont.drawString(g, "" + Player.cardsA[i].amount, xPos + 8 + 15, avatarY + 10, 0, FontSet.normalFont);
                }
            }

            if (i == this.selectedIndex) {
                drawItemDetails(g, yPos, Player.cardsA[i]);
            }
        }
    }

    /**
     * Lists commandNames as centred text rows.
     */
    private void drawTextRows(Graphics g) {
        g.setClip(originX, originY, listWidth, areaHeight);
        g.translate(0, -scrollOffset);
        g.setColor(0);
        if (commandNames.length == 0) {
            return;
        }
        for (int i = 0; i < itemCount; i++) {
            int rowSpan = rowHeight - 1;
            int yPos = originY + i * rowHeight;
            int fillHeight = rowHeight - 1;
            FontSet font = FontSet.normalFont;
            if (i == selectedIndex) {
                fillHeight = selectedRowHeight;
                font = FontSet.selectedFont;
                g.setClip(2 + marginX, yPos, this.listWidth, rowSpan + expandOffset);
            }
            if (i > selectedIndex) {
                yPos += expandOffset;
            }
            int color = (i == selectedIndex) ? 0x6095 : 0xB1DFF2;
            g.setColor(color);
            g.fillRect(2 + marginX, yPos, rowWidth, fillHeight);
            font.drawString(g, commandNames[i], originX + (listWidth >> 1), yPos + 5, 2);

            if (i == selectedIndex) {
                drawPanel(g, 2 + marginX, yPos + rowHeight - 1);
                g.translate(-g.getTranslateX(), -g.getTranslateY());
                g.translate(-scrollX, 0);
                g.translate(marginX, 0);
                g.setClip(
                        -1000, -1000, 2000, 2000);
                g.setClip(this.originX, originY, this.listWidth, this.areaHeight);
                g.translate(0, -scrollOffset);
            }
        }

    }


    /**
     * Lists the bag array cardsF. An empty array shows a single notice line, and the exception
     * handler stops drawing if an entry lacks the fields read here.
     */
    private void drawBagItems(Graphics g) {
        try {
            g.setClip(originX, originY, this.listWidth, this.areaHeight);
            g.translate(0, -scrollOffset);
            g.setColor(0);
            if (Player.cardsF.length == 0) {
                FontSet.normalFont.drawString(g, "Balô bị hỏng", originX + 5, originY + 5, 0);
                return;
            }
            for (int i = 0; i < itemCount; i++) {
                int xPos = originX;
                int avatarY = originY + i * rowHeight;
                int rowSpan = rowHeight - 1;
                int textX = originX + 32;
                int yPos = originY + i * rowHeight;
                int fillHeight = rowHeight - 1;
                FontSet font = FontSet.normalFont;
                if (i == this.selectedIndex) {
                    fillHeight = selectedRowHeight;
                    font = FontSet.selectedFont;
                    g.setClip(marginX + 2, yPos, this.listWidth, rowSpan + expandOffset);
                }
                if (i > this.selectedIndex) {
                    avatarY += expandOffset;
                    yPos += expandOffset;
                }
                int color = (i == this.selectedIndex ? 0x6095 : 0xB1DFF2);
                g.setColor(color);
                g.fillRect(marginX + 2, yPos, rowWidth, fillHeight);
                if (Player.cardsF[i] != null) {
                    int iconX = (xPos + 16 + (Player.cardsF[i].template.type == 5 ? 5 : 0))
                            + ((Player.cardsF[i].template.type == 10 || Player.cardsF[i].template.type == 12)
                            ? (-5) : 0);
                    int iconY = avatarY + rowSpan / 2;
                    SpriteDrawer.draw(g, Player.cardsF[i].template.iconId, iconX, iconY, 0, 3, true);
                    int diff = Player.cardsF[i].template.type == 5 ? 7 : 0;
                    font.drawString(g, Player.cardsF[i].template.name + (Player.cardsF[i].upgrade > 0 ? " +" + Player.cardsF[i].upgrade : ""), textX + 5 + diff + (Player.cardsF[i].template.type == 5 ? 5 : 0), yPos + 5, 0);
                    if (Player.cardsF[i].amount > 1) {
                        FontSet.selectedFont.drawString(g, "" + Player.cardsF[i].amount, xPos + 8 + 15, avatarY + 10, 0);
                    }
                }
                if (i == this.selectedIndex) {
                    drawItemDetails(g, yPos, Player.cardsF[i]);
                }
            }

        } catch (Exception ignored) {
        }
    }


    /**
     * Lists the four gem-panel picks in cardsD.
     */
    private void drawEquipItems(Graphics g) {
        g.setClip(originX, originY, listWidth, areaHeight);
        g.translate(0, -scrollOffset);
        g.setColor(0);
        for (int i = 0; i < itemCount; i++) {
            int xPos = originX;
            int avatarY = originY + i * rowHeight;
            int rowSpan = rowHeight - 1;
            int textX = originX + 32;
            int yPos = originY + i * rowHeight;
            int fillHeight = rowHeight - 1;
            FontSet font = FontSet.normalFont;
            if (i == this.selectedIndex) {
                fillHeight = selectedRowHeight;
                font = FontSet.selectedFont;
                g.setClip(marginX + 2, yPos, this.listWidth, rowSpan + expandOffset);
            }

            if (i > this.selectedIndex) {
                avatarY += expandOffset;
                yPos += expandOffset;
            }

            int color = (i == this.selectedIndex ? 0x6095 : 0xB1DFF2);
            g.setColor(color);
            g.fillRect(marginX + 2, yPos, rowWidth, fillHeight);
            if (Player.cardsD[i] != null) {
                SpriteDrawer.draw(g, Player.cardsD[i].template.iconId, xPos + 16, avatarY + rowSpan / 2, 0, 3, true);
                int diff = Player.cardsD[i].template.type == 5 ? 7 : 0;
                font.drawString(g, Player.cardsD[i].template.name + (Player.cardsD[i].upgrade > 0 ? " +" + Player.cardsD[i].upgrade : ""),
                        textX + 5 + diff, yPos + 5, 0);
            }
            if (i == this.selectedIndex) {
                drawItemDetails(g, yPos, Player.cardsD[i]);
            }
        }
    }

    /**
     * Draws socket boxes for an open row's item, then the detail panel, then restores the list
     * translation and clip for the rows that follow.
     */
    private void drawItemDetails(Graphics g, int yPos, Item item) {
        int detailX = marginX + 45;
        // one box per slot: a gem icon where one is set, else the empty-slot image
        if (active && item != null && item.socket > 0) {
            for (int i = 0; i < item.socket; i++) {
                if (i < item.gems.size()) {
                    // Gems are stored as sprite ids in string form; boxes run from marginX+45, 14
                    // pixels apart, 18 pixels below the row top.
                    SpriteDrawer.draw(g, Integer.parseInt(
                            item.gems.elementAt(i).toString()), detailX, yPos + 18, 0, 0, true);
                } else {
                    g.drawImage(emptySlotImage, detailX, yPos + 18, 0);
                }
                detailX += 14;
            }
        }

        drawPanel(g, 2 + marginX, yPos + rowHeight - 1);
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.translate(-scrollX, 0);
        g.translate(marginX, 0);
        g.setClip(originX, originY, listWidth, areaHeight);
        g.translate(0, -scrollOffset);
    }

    /**
     * Fills the top 30 pixels, then draws either the mode's title or, for tabbed modes, the tab
     * buttons with their one- or two-line labels.
     */
    private void drawTitle(Graphics g) {
        g.setColor(0x3862);
        g.fillRect(marginX + 1, 0, width - 2, 30);
        switch (mode2) {
            case 4: //hanh trang
                FontSet.titleFont.drawString(g, "Hành trang", marginX + (rowWidth >> 1), 10, 2);
                break;
            case 27: //tiền cược
                FontSet.titleFont.drawString(g, "Tiền cược", marginX + (rowWidth >> 1), 10, 2);
                break;
            case 28:
            case 29:
                FontSet.titleFont.drawString(g, "Thông tin cá nhân", marginX + (rowWidth >> 1), 10, 2);
                break;
            case 2:
            case 1:
            case 0:
            case 5:
            case 16:
            case 18:
            case 19:
            case 20:
            case 21:
            case 23:
            case 24:

                // Tabs start at itemGap and step itemGap+columnWidth, matching the tap hit test in
                // update.
                int currentTab, tabX = itemGap;
                String label;
                for (int i = 0; i < altLabels.length; i++, tabX = tabX + itemGap + columnWidth) {
                    g.setColor(i == tab ? 0x67D988 : 0xFFF0B0);
                    // the selected tab blinks
                    if (i == tab && (GameCanvas.gameTick % 8) > 1) {
                        // The selected tab uses its highlight image on ticks 2 to 7 of every 8
                        // ticks. More than four tabs use the narrower pair of images.
                        if (this.altLabels.length > 4) {
                            g.drawImage(iconCoin, tabX, 2, 0);
                        } else {
                            g.drawImage(backgroundImage, tabX, 2, 0);
                        }
                    } else if (this.altLabels.length > 4) {
                        g.drawImage(bannerImage, tabX, 2, 0);
                    } else {
                        g.drawImage(iconTabOn, tabX, 2, 0);
                    }
                    label = altLabels[i][0];
                    currentTab = tab;
                    FontSet font = FontSet.normalFont;
                    // A non-empty second label draws two lines, at y 4 and 15; otherwise one line
                    // is centred at y 10.
                    if (!altLabels[i][1].equals("")) {
                        font.drawString(g, label, tabX + columnWidth / 2, 4, 2);
                        font.drawString(g, altLabels[i][1], tabX + columnWidth / 2, 15, 2);
                    } else {
                        font.drawString(g, label, tabX + columnWidth / 2, 10, 2);
                    }
                }

                break;
            case 6:
                FontSet.titleFont.drawString(g, Strings.screenTitle(), marginX + (rowWidth >> 1), 10, 2);
                break;
            case 7: //tiềm năng
                FontSet.titleFont.drawString(g, "Tiềm năng: " + bonusLeft + " điểm", marginX + (rowWidth >> 1), 10, 2);
                break;
            case 8: // select Room
                FontSet.titleFont.drawString(g, "Danh sách phòng", marginX + (rowWidth >> 1), 10, 2);
                break;
            case 9: // ban be
                FontSet.titleFont.drawString(g, "Bạn bè", marginX + (rowWidth >> 1), 10, 2);
                break;
            case 10: // xep hang
                FontSet.titleFont.drawString(g, "Bảng xếp hạng", marginX + (rowWidth >> 1), 10, 2);
                break;
            case 11:
                FontSet.titleFont.drawString(g, "Nhiệm vụ", marginX + (rowWidth >> 1), 10, 2);
                break;
            case 13:
                break;
            case 14: //nap tien
                FontSet.titleFont.drawString(g, "Nạp tiền", marginX + (rowWidth >> 1), 10, 2);
                break;
            case 15: //biet doi
                FontSet.titleFont.drawString(g, "Biệt đội", marginX + (rowWidth >> 1), 10, 2);
                break;
            case 17: //chon ban do
                FontSet.titleFont.drawString(g, "Chọn map", marginX + (rowWidth >> 1), 10, 2);
                break;
            case 22: //achievement
                FontSet.titleFont.drawString(g, "Thành tích", marginX + (rowWidth >> 1), 10, 2);
                break;
            case 25:
                FontSet.titleFont.drawString(g, Strings.mapLabel() + " " + MapScreen.selectMode, marginX + (rowWidth >> 1), 10, 2);
                break;
            case 26:
                FontSet.titleFont.drawString(g, "Chọn chiến trường", marginX + (rowWidth >> 1), 10, 2);
                break;

        }
    }

    /**
     * Draws a white box with a black edge and cut corners: two overlapping black rectangles, two
     * white ones one pixel inside them, and the same 7x6 corner from bd3Image at each corner with
     * four transforms.
     */
    public static void drawFrame(Graphics g, int x, int y, int w, int h, int style, boolean filled) {
        g.setColor(0);
        g.fillRect(x + 6, y, w - 14 + 1, h);
        g.fillRect(x, y + 6, w, h - 12 + 1);
        g.setColor(0xFFFFFF);
        g.fillRect(x + 6, y + 1, w - 12, h - 2);
        g.fillRect(x + 1, y + 6, w - 2, h - 12);
        g.drawRegion(bd3Image, 0, 0, 7, 6, 0, x, y, 0);
        g.drawRegion(bd3Image, 0, 0, 7, 6, 2, x + w - 7, y, 0);
        g.drawRegion(bd3Image, 0, 0, 7, 6, 6, x, y + h - 7, 0);
        g.drawRegion(bd3Image, 0, 0, 7, 6, 3, x + w - 7, y + h - 6, 0);
    }

    /**
     * Requests the panel to close. It resets the drag state, and the slide-out happens in update2
     * through active3. Clan tab 1 in buyMode only returns to the clan list.
     */
    public final void closeScreen() {
        final MenuScreen prevScreen = GameCanvas.panel;
        if (GameCanvas.currentScreen instanceof GameSettings) {
            GameCanvas.menu.isShowing = false;
        }
        // A panel used as the tablet side panel stops being one.
        if (this == GameCanvas.tabletPanel) {
            GameCanvas.tabletPanel = null;
        }
        GameCanvas.resetKeys();
        dragStartPos = 0;
        dragFrames = 0;
        this.active2 = false;
        // Back from a clan's member list reloads the clan ranking and resets scroll and selection
        // instead of closing.
        if (this.mode2 == 21 && this.tab == 1 && this.buyMode) {
            this.buyMode = false;
            this.resetRelays();
            pageIndex2 = 0;
            scrollOffset = 0;
            selectedIndex = GameCanvas.isTouch ? -1 : 0;
            return;
        }
        this.dirty = false;
        // update2 turns this flag into a slide-out by setting baseX to listWidth; update ignores
        // input meanwhile.
        this.active3 = true;
    }

    public final void update2() {
        // ---------- Expanded row animation ----------
        if (selectedIndex == -1) {
            dragDelta = 0;
            expandOffset = 0;
        } else if (active && expandOffset != dragDelta) {
            // Moves about a quarter of the remaining distance per frame, carrying the fraction in
            // the low four bits. Example: target 100 from 0 gives step 400 and +25, then step 300
            // and +18, with remainder 12.
            expandStep = (dragDelta - expandOffset) << 2;
            expandAccel += expandStep;
            expandOffset += expandAccel >> 4;
            expandAccel &= 0xF;
        }

        if (GameCanvas.isTouch && cooldownTimer > 0) {
            cooldownTimer--;
        }
        MenuScreen m = this;

        // Overscrolling past either end requests the previous or next page
        if (mode > 1 && m.pendingScroll && !MessageBox.active) {
            // Only when the page count (mode) is above 1 and a release is pending. A pull more
            // than 50 pixels past the top asks for the previous page, wrapping from 0 to mode-1.
            if (m.scrollOffset < -50) {
                m.pendingScroll = false;
                if (m.bgMode <= 0) {
                    Network.getInstance().sendShopPage((byte) (m.mode - 1));
                } else {
                    Network.getInstance().sendShopPage((byte) (m.bgMode - 1));
                }
            } else if (m.scrollOffset > m.maxScroll + 50) {
                m.pendingScroll = false;
                if (m.bgMode >= m.mode - 1) {
                    Network.getInstance().sendShopPage((byte) 0);
                } else {
                    Network.getInstance().sendShopPage((byte) (m.bgMode + 1));
                }
            }
        }

        // Same paging for the pages of the current shop tab
        if (this.mode2 == 0 && pendingScroll && this.equals(GameCanvas.currentMenu))
        {
            if ( tab < Player.cardGrid.length && itemCounts[tab] > 1 )
            {

                if (this.mode2 == 0 && !MessageBox.active && ( itemCounts[tab] > 1 )) {
                        if (this.scrollOffset < -50) {
                            this.pendingScroll = false;
                            if (this.counts[tab] <= 0) {
                                Network.getInstance().sendTabPage((byte) (this.itemIds[tab]), (byte) (itemCounts[tab] - 1) );
                            } else {
                                Network.getInstance().sendTabPage((byte) (this.itemIds[tab]), (byte)(counts[tab] - 1));
                            }
                        } else if ( this.scrollOffset > this.maxScroll + 50) {
                            this.pendingScroll = false;
                            if (this.counts[tab] >= itemCounts[tab] - 1) {
                                Network.getInstance().sendTabPage( (byte) (this.itemIds[tab]), (byte) 0);
                            } else {
                                Network.getInstance().sendTabPage( (byte) (this.itemIds[tab]), (byte) (counts[tab] + 1));
                            }
                        }
                }
            }
        }

        // ---------- Horizontal slide animation ----------
        if (scrollX != baseX && !active2) {
            // Moves about half the remaining distance per frame. Example: from 172 to 0 the step
            // is -688, so scrollX becomes 86; the next step -344 moves it to 43, keeping a
            // remainder of 8.
            scrollAccel = (baseX - scrollX) << 2;
            scrollAccelVel += scrollAccel;
            scrollX += scrollAccelVel >> 3;
            scrollAccelVel &= 0xF;
        }
        // Within 10 pixels it snaps, so the close button, drawn only at rest, appears.
        if (Math.abs(baseX - scrollX) < 10) {
            scrollX = baseX;
        }

        // ---------- Close animation: slide out and hide ----------
        if (active3) {
            // The slide-out target is the list width.
            active3 = false;
            baseX = listWidth;
        }
        // Once a left-docked panel is fully out it is marked closed, and the stat icons of mode 7
        // are released.
        if (baseX >= listWidth - 10 && scrollX >= listWidth - 10 && fireDelay == 0) {
            isOpen = false;
            if (mode2 == 7) {
                icons = null;
            }
        }

        // ---------- Scroll momentum (fling) ----------
        if (flingVelocity != 0 && !active2) {
            // Velocity is stored in hundredths of a pixel. When the target hits an end it stops
            // there, and the easing below pulls the shown offset along.
            pageIndex2 += flingVelocity / 100;
            if (pageIndex2 < 0) {
                pageIndex2 = 0;
            } else if (pageIndex2 > maxScroll) {
                pageIndex2 = maxScroll;
            } else {
                scrollOffset = pageIndex2;
            }
            // Friction of 10% per frame; under one pixel per frame the fling stops. Starting at
            // 1000 it lasts about 22 frames.
            flingVelocity = flingVelocity * 9 / 10;   // friction
            if (flingVelocity < 100 && flingVelocity > -100) {
                flingVelocity = 0;
            }
        }
        if (scrollOffset != pageIndex2 && !active2) {
            // Moves about a quarter of the remaining distance per frame toward the target, like
            // the row-expansion easing.
            footerHeight = (pageIndex2 - scrollOffset) << 2;
            headerHeight += footerHeight;
            scrollOffset += headerHeight >> 4;
            headerHeight &= 0xF;
        }
        // Remembers this tab's scroll so that updateScrollBounds2 can restore it later.
        savedScroll[tab] = scrollOffset;

        // Mode 28 keeps the first row selected
        if (this.mode2 == 28) {
            active = true;
            selectedIndex = 0;
            return;
        }

        if (MessageBox.active) {
            return;
        }

        if (popup != null && popup.visible) {
            popup.update();  // let the popup update itself
            return;
        }

        // ---------- Firing / selection handling ----------
        if (fireCountdown > 0) {
            fireCountdown--;
            // When the countdown ends, the selection is saved and the handler for mode2 builds
            // activeMenu and the detail text for the selected row.
            if (fireCountdown == 0) {
                itemStatus[tab] = selectedIndex;
                new StringBuffer("DO FIRE AT ").append(selectedIndex);
                Debug.log();

                switch (this.mode2) {
                    case 0:
                    case 1: // shop
                        {
                            // The equipment tab of the shop uses the equipment menu instead of buy
                            // buttons.
                            if (tab == Player.cardGrid.length) {
                                showItemMenu();
                                break;
                            }
                            if (selectedIndex != -1 && m.selectedIndex < m.itemCount) {
                                m.activeMenu = new MenuList("cmd do fire shop");
                                m.selectedItem = Player.cardGrid[m.tab][m.selectedIndex];

                                // Shop variant 1: an item with prices in both currencies gets one
                                // buy button per currency (1101, 1102), otherwise three quantity
                                // buttons (1020 to 1022). Variant 0 gets the two currency buttons
                                // or a single buy.
                                if (m.modeCode == 1 && m.selectedItem != null) {
                                    if (((m.selectedItem.priceXu > 0)) && m.selectedItem.priceLuong > 0) {
                                        m.activeMenu.addElement(new Button(Strings.buyText() + " " + Strings.priceUnit(), m,
                                                1101, m.selectedItem));
                                        m.activeMenu.addElement(new Button(Strings.buyText() + " " + Strings.altPriceUnit(), m,
                                                1102, m.selectedItem));
                                    } else {
                                        m.activeMenu.addElement(
                                                new Button(Strings.buyText() + " 1", m, 1020, m.selectedItem));
                                        m.activeMenu.addElement(
                                                new Button(Strings.buyText() + " 10", m, 1021, m.selectedItem));
                                        m.activeMenu.addElement(
                                                new Button(Strings.buyText() + " 50", m, 1022, m.selectedItem));
                                    }
                                }
                                if (m.modeCode == 0 && m.selectedItem != null) {
                                    if (((m.selectedItem.priceXu) > 0) && m.selectedItem.priceLuong > 0) {
                                        m.activeMenu.addElement(new Button(Strings.buyText() + " " + Strings.priceUnit(), m,
                                                1101, m.selectedItem));
                                        m.activeMenu.addElement(new Button(Strings.buyText() + " " + Strings.altPriceUnit(), m,
                                                1102, m.selectedItem));
                                    } else {
                                        m.activeMenu.addElement(new Button(Strings.buyText(), m, 1020, m.selectedItem));
                                    }
                                }
                                if (m.selectedItem != null) {
                                    // The description expands the row; its height depends on the
                                    // button count, so activeMenu must already be filled.
                                    m.showItemDescription(m.selectedItem);
                                }
                                if (GameCanvas.isTouch) {
                                }
                            }
                            break;
                        }

                    case 2:
                        if (tab == 0) {
                            showTakeOutMenu();
                        } else if (tab == 1) {
                            showBagItemMenu();
                        }
                        break;
                    case 4:
                        showItemMenu();
                        break;
                    case 5:
                        if (tab == 0) {
                            showTakeOutMenu();
                        } else if (tab == 1) {
                            showBagItemMenu();
                        } else {
                            showItemMenu();
                        }
                        break;
                    case 6: // mail
                        {
                            if (selectedIndex != -1) {
                                // Mail rows: row 0, world chat, gets only a chat button; other
                                // rows get buttons 1030 to 1032, plus 1033 unless the sender title
                                // is "ADMIN".
                                BonusEntry bonusEntry = (BonusEntry) m.chatHistory.elementAt(m.selectedIndex);
                                m.activeMenu = new MenuList("cmd do fire mail");
                                if (m.selectedIndex > 0) {
                                    m.activeMenu.addElement(new Button(Strings.writeMailText(), m, 1030, null));
                                    m.activeMenu.addElement(new Button(Strings.deleteMailText(), m, 1031, null));

                                    m.activeMenu.addElement(new Button(Strings.readMailText(), m, 1032, bonusEntry));
                                    if (!bonusEntry.title.equals("ADMIN")) {
                                        m.activeMenu.addElement(new Button(Strings.addFriendText(), m, 1033, bonusEntry));
                                    }
                                } else {
                                    m.activeMenu.addElement(new Button("Chat", m, 1035, null));
                                }
                                m.layoutText("|0|1|" + bonusEntry.text,null);
                            }
                            break;
                        }
                    case 7: // level up
                        {
                            if (selectedIndex != -1 && m.selectedIndex < m.itemCount) {
                                // Without free points a message is shown and no action row is
                                // built.
                                if (m.bonusLeft <= 0) {
                                    GameCanvas.showMessage("Bạn hãy tiếp tục chiến đấu để có thêm điểm tiềm năng.");
                                    break;
                                }
                                m.activeMenu = new MenuList("cmd dofire level");
                                if (m.bonusLeft > 0) {
                                    m.activeMenu.addElement(new Button("Tăng", m, 1060, null));
                                }
                                if (GameCanvas.isTouch) {
                                }

                                if (m.bonusLeft > 0) {
                                    m.layoutText("", null);
                                }
                            }
                            break;
                        }
                    case 8:
                        {
                            // A room row does not open buttons: it collapses and acts at once. Row
                            // 0 opens the room-number dialog (1094), label rows (id -1) do
                            // nothing, and others store the room in GameSettings and send their
                            // requests.
                            TrainingScreen.offlineMode = false;
                            m.active = false;
                            if (m.pageIndex2 > m.maxScroll) {
                                m.pageIndex2 = m.maxScroll;
                            }
                            m.dragDelta = 0;
                            m.expandOffset = 0;
                            if (m.selectedIndex != -1) {
                                if (m.selectedIndex == 0) {
                                    m.handleAction(1094, null);
                                    break;
                                }
                                ListEntry entry;

                                if ((entry = (ListEntry) m.records.elementAt(m.selectedIndex)).id != -1) {
                                    // Entries with count -1 send an action with their area index
                                    // instead of the target-info request.
                                    if (entry.count == -1) {
                                        Network.getInstance().sendActionWithText(
                                                (byte) 1,
                                                 entry.areaIndex,null);
                                    }
                                    new StringBuffer(String.valueOf(Strings.zoneText())).append(" ").append(entry.count);

                                    GameSettings.roomId = entry.id;
                                    GameSettings.entryId = entry.areaIndex;
                                    GameSettings.mapId = entry.mapId;
                                    if (entry.count != -1) {
                                        Network.getInstance().sendTargetInfo(
                                                entry.id, entry.count, "");
                                    }
                                    MessageBox.prepare();
                                }
                            }
                            break;
                        }

                    case 9: // friend list
                        {
                            if (selectedIndex != -1) {
                                m.activeMenu = new MenuList("cmd do fire friend");

                                Player chosen = (Player) m.friendList2.elementAt(m.selectedIndex);
                                m.activeMenu.addElement(new Button("Chat", m, 1073, chosen));
                                m.activeMenu.addElement(new Button(Strings.removeFriendText(), m, 1070, chosen));

                                Player chosen2 = (Player) m.friendList2.elementAt(m.selectedIndex);

                                m.layoutText(("|1|" + chosen2.playerName),null);
                            }
                            break;
                        }

                    case 10: // top players
                        {
                            if (selectedIndex != -1) {
                                m.activeMenu = new MenuList("cmd do fire top player");
                                m.activeMenu.addElement(new Button("Tán gẫu", m, 1073, null));
                                m.activeMenu.addElement(new Button(Strings.addFriendText(), m, 1071, null));

                                m.layoutText("",null);
                            }
                            break;
                        }

                    case 14: // money
                        {
                            if (selectedIndex != -1) {
                                m.activeMenu = new MenuList("command fire money");
                                if (m.selectedIndex == 3) {
                                    m.activeMenu.addElement(new Button("Đổi", m, 1084, null));
                                } else {
                                    m.activeMenu.addElement(new Button("Nạp tiền", m, 1084, null));
                                }

                                m.layoutText("",null);
                            }
                            break;
                        }
                    case 15:
                        {
                            if (selectedIndex != -1) {
                                m.activeMenu = new MenuList("cmd do fire biet doi");

                                Row row;

                                if ((row = (Row) m.cardList.elementAt(m.selectedIndex)).primary != -1) {
                                    m.activeMenu.addElement(new Button(Strings.buyText(), m, 1090, row));
                                } else if (row.secondary != -1) {
                                    m.activeMenu.addElement(new Button(Strings.buyText(), m, 1091, row));
                                }

                                String text ="";
                                Row rowCopy = row;
                                MenuScreen alias = m;

                                text += "|0|1|" + rowCopy.name;
                                text += "\n|0|1|Thời gian: " + rowCopy.hours + " giờ";
                                text += "\n--";
                                text += "\n|3|Cấp độ yêu cầu: " + rowCopy.requiredLevel;

                                alias.layoutText(text,null);
                            }
                            break;
                        }
                    case 16: // settings
                        {
                            // Settings tab 0 is the bag list and uses the bag menu.
                            if (tab == 0) {
                                showBagItemMenu();
                                break;
                            }

                            if (selectedIndex != -1 && m.selectedIndex < m.itemCount) {
                                int length;

                                // With 4 rows there is no skill row, so rows 0 to 3 are: action
                                // 1003, drag toggle, chat toggle and action 1005. Each toggle
                                // saves 1 when it ends up off.
                                if ((length = commandNames.length) == 4) {
                                    switch (m.selectedIndex) {
                                        case 0:
                                            GameCanvas.gameScreen.handleAction(1003, null);
                                            m.active = false;
                                            if (m.pageIndex2 > m.maxScroll) {
                                                m.pageIndex2 = m.maxScroll;
                                            }
                                            m.dragDelta = 0;
                                            m.expandOffset = 0;
                                            m.closeScreen();
                                            break;
                                        case 1: // drag setting
                                            Player.dragging = !Player.dragging;
                                            Format.saveSetting("drag", !Player.dragging ? 1 : 0);
                                            m.active = false;
                                            if (m.pageIndex2 > m.maxScroll) {
                                                m.pageIndex2 = m.maxScroll;
                                            }
                                            m.dragDelta = 0;
                                            m.expandOffset = 0;
                                            m.closeScreen();
                                            break;
                                        case 2: // chat display setting
                                            TrainingScreen.showChatLog = !TrainingScreen.showChatLog;
                                            Format.saveSetting("drawchat", !TrainingScreen.showChatLog ? 1 : 0);
                                            m.cancel();
                                            m.closeScreen();
                                            break;
                                        case 3:
                                            GameCanvas.gameScreen.handleAction(1005, null);
                                            m.active = false;
                                            if (m.pageIndex2 > m.maxScroll) {
                                                m.pageIndex2 = m.maxScroll;
                                            }
                                            m.dragDelta = 0;
                                            m.expandOffset = 0;
                                            m.closeScreen();
                                            break;
                                        default:
                                            break;
                                    }

                                } else {
                                    // With 5 rows, row 0 sends the skill action picked by
                                    // showOptionsMenu's flags, and the other rows shift down by
                                    // one.
                                    switch (m.selectedIndex) {
                                        case 0:
                                            if (m.showDisguise) {
                                                GameCanvas.gameScreen.handleAction(15000, CharacterManager.getMyPlayer());
                                            } else if (m.showChooseTarget)
                                            {
                                                GameCanvas.gameScreen.handleAction(15002, CharacterManager.getMyPlayer());
                                            } else if (m.showClone) {
                                                GameCanvas.gameScreen.handleAction(15004, CharacterManager.getMyPlayer());
                                            } else if (m.showThunder)
                                            {
                                                GameCanvas.gameScreen.handleAction(15005, CharacterManager.getMyPlayer());

                                            }
                                            m.active = false;
                                            if (m.pageIndex2 > m.maxScroll) {
                                                m.pageIndex2 = m.maxScroll;
                                            }
                                            m.dragDelta = 0;
                                            m.expandOffset = 0;
                                            m.closeScreen();
                                            break;
                                        case 1:
                                            GameCanvas.gameScreen.handleAction(1003, null);
                                            m.active = false;
                                            if (m.pageIndex2 > m.maxScroll) {
                                                m.pageIndex2 = m.maxScroll;
                                            }
                                            m.dragDelta = 0;
                                            m.expandOffset = 0;
                                            m.closeScreen();
                                            break;
                                        case 2: // drag setting
                                            Player.dragging = !Player.dragging;
                                            Format.saveSetting("drag", !Player.dragging ? 1 : 0);
                                            m.active = false;
                                            if (m.pageIndex2 > m.maxScroll) {
                                                m.pageIndex2 = m.maxScroll;
                                            }
                                            m.dragDelta = 0;
                                            m.expandOffset = 0;
                                            m.closeScreen();
                                            break;
                                        case 3: // chat display setting
                                            TrainingScreen.showChatLog = !TrainingScreen.showChatLog;
                                            Format.saveSetting("drawchat", !TrainingScreen.showChatLog ? 1 : 0);
                                            m.cancel();
                                            m.closeScreen();
                                            break;
                                        case 4:
                                            GameCanvas.gameScreen.handleAction(1005, null);
                                            m.active = false;
                                            if (m.pageIndex2 > m.maxScroll) {
                                                m.pageIndex2 = m.maxScroll;
                                            }
                                            m.dragDelta = 0;
                                            m.expandOffset = 0;
                                            m.closeScreen();
                                            break;
                                        default:
                                            break;
                                    }

                                }
                            }
                            break;
                        }

                    case 17: // map
                        {
                            if (selectedIndex != -1) {
                                m.activeMenu = new MenuList("cmd do fire map");
                                // A map row gets one OK button. Its height is a 54-pixel preview
                                // band, 33 for buttons and a normal row: 111, so dragDelta is
                                // 111-23 = 88.
                                m.activeMenu.addElement(new Button(Strings.okLabel(), m, 1092, null));
                                m.itemLabels = null;
                                m.buildMenuLabels();
                                m.selectedRowHeight = 54 + (m.activeMenu.size() > 0 ? 33 : 0) + m.rowHeight;
                                m.expandOffset = 0;
                                m.dragDelta = m.selectedRowHeight - (m.rowHeight - 1);
                            }
                            break;
                        }
                    case 18: // ranking of the current tab
                        {
                            if (selectedIndex != -1) {
                                m.activeMenu = new MenuList("cmd do fire top player");

                                Player chosen = Player.playerGrid[m.tab][m.selectedIndex];
                                m.activeMenu.addElement(new Button("Tán gẫu", m, 1073, chosen));
                                m.activeMenu.addElement(new Button(Strings.addFriendText(), m, 1037, chosen));

                                m.layoutText("",null);
                            }
                            break;
                        }

                    case 19:
                        if (tab == 0) {
                            showEquipGemMenu();
                        }
                        if (tab == 1) {
                            showGemMenu();
                        }
                        break;
                    case 20:
                        if (tab == 0) {
                            showEquipGemMenu();
                        }
                        if (tab == 1) {
                            showGemMenu();
                        }
                        if (tab == 2) {
                            showItemMenu();
                        }
                        break;
                    case 21: // team
                        {
                            new StringBuffer("vo day currTabIndex= ").append(tab);
                            Debug.log();
                            if (tab == 0) {
                                // Clan tab 0 without a clan. Row 0 acts on the chosen header
                                // column: input dialog 2006, or a yes/no question (6002/6003). Row
                                // 1 repeats the empty clan search, and search rows get join (4004)
                                // and view (4001).
                                if (Player.focusPlayer.clan == null) {
                                    if (m.selectedIndex == 0) {
                                        Debug.log();
                                        m.cancel();
                                        m.selectedIndex = -1;

                                        if (GameCanvas.currentMenu.canEdit) {
                                            if (m.lastDirection == 0) {
                                                m.handleAction(4004, m.npcTarget);
                                            }
                                        } else if (m.lastDirection == 0) {
                                            MenuScreen alias = m;

                                            GameCanvas.inputDialog.init(
                                               Strings.createTeamPrompt(),
                                               new Button(Strings.okLabel(), alias, 2006, GameCanvas.inputDialog.textField.getText()),
                                               new Button(Strings.cancel(), alias, 2005, null),
                                               0);

                                            GameCanvas.inputDialog.textField.focused = true;
                                            GameCanvas.inputDialog.show();
                                            if (GameCanvas.isTouch && Graphics.scale > 1) {
                                                GameCanvas.inputDialog.textField.focus();
                                            }
                                        } else if (m.lastDirection == 1) {
                                            MessageBox.prepare();
                                            MenuScreen alias = m;

                                            GameCanvas.showConfirm(Strings.questionText(),
                                                    new Button(Strings.yesLabel(), alias, 6002, null),
                                                    new Button(Strings.noLabel(), alias, 6003, null));
                                        }
                                    } else if (m.selectedIndex != -1) {
                                        if (m.selectedIndex == 1) {
                                            if (m.hasGroupTab) {
                                                Network.getInstance().sendSearchClan("");
                                                m.cancel();
                                                MessageBox.prepare();
                                            }
                                        } else if (m.hasGroupTab) {
                                            m.npcTarget = m.selectedCard();

                                            if (m.npcTarget != null) {
                                                m.activeMenu = new MenuList("");
                                                m.activeMenu.addElement(new Button(Strings.joinText(), m, 4004, m.npcTarget));
                                                m.activeMenu.addElement(new Button(Strings.viewText(), m, 4001, m.npcTarget));
                                                m.showChatDetail(m.npcTarget);
                                            }
                                        } else if (m.canEdit) {
                                            m.itemInfo = m.selectedEntry();
                                            if (m.itemInfo != null) {
                                                m.activeMenu = new MenuList("");
                                                m.activeMenu.addElement(new Button(Strings.cancel(), m, 8000, m.npcTarget));
                                                m.showEntryInfo(m.itemInfo);
                                            }
                                        }
                                    }
                                } else if (m.selectedIndex == 0) {
                                    Debug.log();
                                    m.cancel();

                                    if (m.confirmMode) {
                                        Debug.log();
                                        if (m.lastDirection == 0) {
                                            if (m.myMembers.size() > 1) {
                                                MenuScreen alias = m;

                                                GameCanvas.inputDialog.init(
                                                   Strings.deleteTeamPrompt(),
                                                   new Button(Strings.okLabel(), alias, 2007, null),
                                                   new Button(Strings.cancel(), alias, 2005, null),
                                                   0);

                                                GameCanvas.inputDialog.textField.focused = true;
                                                GameCanvas.inputDialog.show();
                                                if (GameCanvas.isTouch && Graphics.scale > 1) {
                                                    GameCanvas.inputDialog.textField.focus();
                                                }
                                            } else {
                                                m.menuB = null;
                                                m.hasGroupTab = false;
                                                m.canEdit = true;
                                                m.confirmMode = false;
                                                m.itemCount = m.myMembers.size() + 2;
                                                m.updateScrollBounds();
                                            }
                                        }
                                        if (m.lastDirection == 1) {
                                            m.menuB = null;
                                            m.hasGroupTab = false;
                                            m.canEdit = true;
                                            m.confirmMode = false;
                                            m.itemCount = m.myMembers.size() + 2;
                                            m.updateScrollBounds();
                                        }

                                    } else if (m.canEdit) {
                                        new StringBuffer("isMember cSelect= ").append(m.lastDirection);
                                        Debug.log();
                                        if ( m.lastDirection == 0) {
                                            m.hasGroupTab = false;
                                            m.canEdit = false;
                                            m.confirmMode = true;
                                            m.itemCount = ChatMessage2.messages.size() + 2;
                                            m.updateScrollBounds();
                                        }
                                        if ( m.lastDirection == 1) {
                                            if(m.myMembers.size() <= 1)
                                            {
                                                m.showAlertDialog();
                                            } else
                                            {
                                                GameCanvas.showConfirm("Bạn có muốn rời đội không?", new Button(Strings.yesLabel(), m, 1202, null), new Button(Strings.noLabel(), m, 1026, null));
                                            }
                                        }
                                        if ( m.lastDirection == 2) {
                                            if(m.myMembers.size() <= 1)
                                            {
                                                Network.getInstance().sendClanAction((byte) 3, (short) (-1), null,(byte)0);
                                            } else
                                            {
                                                m.showAlertDialog();
                                            }
                                        }
                                        if ( m.lastDirection == 3) {
                                            Network.getInstance().sendClanAction((byte) 3, (short) (-1), null,(byte)0);
                                        }
                                    }

                                } else if (m.selectedIndex == 1) {
                                    if (m.hasGroupTab) {
                                        Network.getInstance().sendSearchClan("");
                                    }
                                } else if (m.hasGroupTab) {
                                    m.npcTarget = m.selectedCard();

                                    if (m.npcTarget != null) {
                                        m.activeMenu = new MenuList("");
                                        m.activeMenu.addElement(new Button(Strings.viewText(), m, 4001, m.npcTarget));
                                        m.showChatDetail(m.selectedCard());
                                    }

                                } else if (m.canEdit) {
                                    Debug.log();

                                    m.itemInfo = m.selectedEntry();

                                    // Member rows get buttons by rank, where a lower clanRole
                                    // ranks higher. Role 0 can also appoint (5001) and promote
                                    // style-1 members (5003); anyone whose role is below the
                                    // member's style gets kick (5004).
                                    if (m.itemInfo != null) {
                                        m.activeMenu = new MenuList("");
                                        Debug.log();
                                        if (m.menuB != null) {
                                            m.activeMenu.addElement(new Button(Strings.cancel(), m, 8000, null));
                                            Debug.log();
                                        } else if (m.myMembers != null) {
                                            Debug.log();
                                            new StringBuffer("my role= ").append(Player.focusPlayer.clanRole);
                                            Debug.log();

                                            if (Player.focusPlayer.userId == m.itemInfo.index || Player.focusPlayer.clanRole == 2 ) {
                                                m.activeMenu.addElement(new Button(Strings.cancel(), m, 8000, m.itemInfo));
                                            }
                                            if (Player.focusPlayer.clanRole < 2 && Player.focusPlayer.userId != m.itemInfo.index) {
                                                if (m.itemInfo.style == 0 || m.itemInfo.style == 1) {
                                                    m.activeMenu.addElement(new Button(Strings.cancel(), m, 8000, m.itemInfo));
                                                }
                                                if (m.itemInfo.style == 2) {
                                                    Debug.log();
                                                    m.activeMenu.addElement(new Button(Strings.acceptText(), m, 5002, m.itemInfo));
                                                }

                                                if (Player.focusPlayer.clanRole == 0) {
                                                    m.activeMenu.addElement(new Button(Strings.appointText(), m, 5001, m.itemInfo));
                                                    if (m.itemInfo.style == 1) {
                                                        m.activeMenu.addElement(new Button(Strings.promoteText(), m, 5003, m.itemInfo));
                                                    }
                                                }
                                            }
                                            if (Player.focusPlayer.clanRole < m.itemInfo.style) {
                                                m.activeMenu.addElement(new Button(Strings.kickText(), m, 5004, m.itemInfo));
                                            }

                                        }
                                        m.showEntryInfo(m.itemInfo);
                                    }
                                } else if (m.confirmMode) {
                                    m.currentEntry = m.currentSubEntry();
                                    if (m.currentEntry != null) {
                                        new StringBuffer("curr Mess type= ").append(m.currentEntry.kind);
                                        Debug.log();
                                        // Kind-0 messages get a cancel button and show details
                                        // when they have no inline buttons. Kind-2 messages act on
                                        // the chosen inline button: column 0 sends a join reply of
                                        // 1, column 1 a reply of 0.
                                        if (m.currentEntry.kind == 0) {
                                            m.activeMenu = new MenuList("");
                                            m.activeMenu.addElement(new Button(Strings.cancel(), m, 8000, m.currentEntry));
                                            if (m.currentEntry.extraLines == null)
                                            {
                                                m.showMessageInfo(m.currentEntry);
                                            }
                                        } else if (m.currentEntry.kind == 2 && m.currentEntry.extraLines != null) {
                                            if (m.lastDirection == 0) {
                                                Network.getInstance().sendJoinClan(m.currentEntry.id,  (byte) 1);
                                                m.cancel();
                                                m.selectedIndex = -1;
                                            } else if (m.lastDirection == 1) {
                                                Network.getInstance().sendJoinClan(m.currentEntry.id,  (byte) 0);
                                                m.cancel();
                                                m.selectedIndex = -1;
                                            }
                                        }
                                    }
                                }
                                // Rebuilds the column choice for whatever row is selected after
                                // the action.
                                m.prepareSelection();

                            }
                            if (tab == 1) {
                                if (selectedIndex != -1 && m.selectedIndex < m.itemCount) {
                                    if (!m.buyMode) {
                                        MenuScreen alias = m;

                                        // Ranking rows past the end of cards select nothing.
                                        m.npcTarget = (m.selectedIndex < 0) ? null : ((alias.selectedIndex > alias.cards.length - 1) ? null : alias.cards[alias.selectedIndex]);

                                        if (m.npcTarget != null) {
                                            m.activeMenu = new MenuList("");
                                            m.activeMenu.addElement(new Button(Strings.viewText(), m, 4001, m.npcTarget));
                                            m.activeMenu.addElement(new Button(Strings.cancel(), m, 8000, null));
                                            m.showChatDetail(m.npcTarget);
                                        }
                                    } else {
                                        MenuScreen alias = m;

                                        m.itemInfo = (m.selectedIndex < 0) ? null : ((alias.selectedIndex > alias.menuB.size() - 1) ? null : ((alias.menuB != null) ? ((LabelTable) alias.menuB.elementAt(alias.selectedIndex)) : ((LabelTable) alias.myMembers.elementAt(alias.selectedIndex))));
                                        m.activeMenu = new MenuList("");

                                        m.activeMenu.addElement(new Button(Strings.cancel(), m, 8000, null));
                                        m.showEntryInfo(m.itemInfo);
                                    }
                                }
                            }
                            if (tab == 2) {
                                new StringBuffer("select= ").append(m.selectedIndex);
                                Debug.log();

                                if (m.selectedIndex != -1 && m.selectedIndex < m.itemCount) {
                                    m.activeMenu = new MenuList("cmd do fire shop");
                                    // Clan shop items get one buy button per currency they are
                                    // priced in (6000, 6001).
                                    m.selectedItem = m.items[m.selectedIndex];
                                    if (m.selectedItem != null) {
                                        if (m.selectedItem.priceXu > 0) {
                                            m.activeMenu.addElement(new Button(Strings.buyText() + " " + Strings.priceUnit(), m, 6000, m.selectedItem));
                                        }
                                        if (m.selectedItem.priceLuong > 0) {
                                            m.activeMenu.addElement(new Button(Strings.buyText() + " " + Strings.altPriceUnit(), m, 6001, m.selectedItem));
                                        }
                                    }

                                    m.showItemDescription(m.selectedItem);
                                    if (GameCanvas.isTouch) {
                                    }
                                }

                            }
                            if (tab == 3) {
                                if (selectedIndex != -1 && m.selectedIndex < m.itemCount) {
                                    m.activeMenu = new MenuList("cmd do fire shop");

                                    m.selectedItem = m.usingItems[m.selectedIndex];
                                    if (m.selectedItem != null) {
                                        m.activeMenu.addElement(new Button ( Strings.cancel(), m,8000, m.selectedItem));
                                    }
                                    m.showItemDescription(m.selectedItem);
                                    if (GameCanvas.isTouch) {
                                    }
                                }

                            }
                            break;
                        }

                    case 22:
                        {
                            new StringBuffer("select= ").append(m.selectedIndex);
                            Debug.log();

                            MessageBox option;
                            // Achievements: state 1 gets an active claim button, while state 0
                            // marks the entry confirmed, so the same button is drawn but disabled.
                            if (m.selectedIndex != -1 && m.selectedIndex < m.itemCount && (option = (MessageBox) m.achievementList.elementAt(m.selectedIndex)) != null) {
                                if (option.state == 1) {
                                    m.activeMenu = new MenuList("");

                                    m.activeMenu.addElement(new Button(Strings.craftText(), m, 70001, option));
                                    m.confirmed = false;

                                    m.layoutText("",null);
                                } else if (option.state == 0) {
                                    m.confirmed = true;
                                    m.activeMenu = new MenuList("");
                                    m.activeMenu.addElement(new Button(Strings.craftText(), m, 70001, option));

                                    m.layoutText("",null);
                                }
                            }
                            break;
                        }

                    case 23: // game menu
                        {
                            // Tabs 0 to 2 reuse the equipment, bag and cardsA menus; tab 3 runs
                            // the command rows listed by showChatMenu.
                            if (tab == 0) {
                                showItemMenu();
                                break;
                            }
                            if (tab == 1) {
                                showBagItemMenu();
                                break;
                            }
                            if (tab == 2) {
                                showTakeOutMenu();
                                break;
                            }

                            if (selectedIndex != -1 && m.selectedIndex < m.itemCount) {
                                switch (m.selectedIndex) {
                                    case 0:
                                        m.showRelayMenu();
                                        break;
                                    case 1:
                                        {
                                            MenuScreen alias = m;

                                            // Row 1 switches this panel to the own-profile view
                                            // (mode 29) without building a row.
                                            m.mode2 = 29;
                                            alias.setViewMode(0);
                                            alias.itemCount = 0;
                                            break;
                                        }
                                    case 2:
                                        TrainingScreen.showDebug = !TrainingScreen.showDebug;
                                        m.active = false;
                                        if (m.pageIndex2 > m.maxScroll) {
                                            m.pageIndex2 = m.maxScroll;
                                        }
                                        m.dragDelta = 0;
                                        m.expandOffset = 0;
                                        m.closeScreen();
                                        break;
                                    case 3:
                                        Network.getInstance().sendTradeClose();
                                        break;
                                    case 4:
                                        Network.getInstance().sendTradeReady();
                                        break;
                                    case 5:
                                        Network.getInstance().sendTradeCancelState();
                                        break;
                                    case 6:
                                        {
                                            // Row 6 opens a separate menu whose graphics, sound
                                            // and forum buttons go to the map screen.
                                            boolean isHighRes = Format.readInt("graphic") == 0x01;
                                            MenuList rpgMenu = new MenuList("menu rpg");
                                            rpgMenu.addElement(new Button( isHighRes? "Đồ họa cao":"Đồ họa thấp", GameCanvas.mapScreen, 28, null));
                                            if (Client.soundMode != Client.noSound) {
                                                rpgMenu.addElement(new Button( !Client.soundOff? "Tắt âm thanh":"Bật âm thanh", GameCanvas.mapScreen, 27, null));
                                            }
                                            rpgMenu.addElement(new Button( "Diễn đàn", GameCanvas.mapScreen, 26, null));
                                            GameCanvas.menu.show(rpgMenu);
                                            m.cancel();
                                            break;
                                        }
                                    case 7:
                                        TrainingScreen.showChatLog = !TrainingScreen.showChatLog;
                                        Format.saveSetting("drawchat", !TrainingScreen.showChatLog ? 1 : 0);
                                        m.cancel();
                                        m.closeScreen();
                                        break;
                                    case 8:
                                        MyMidlet.quit();
                                        break;
                                    default:
                                        break;
                                }
                            }
                            break;
                        }

                    case 24:
                        onSelect();
                        break;

                    case 25:
                        {
                            if (selectedIndex != -1 && m.selectedIndex < m.itemCount) {
                                // Sends the trade-item request only when the chosen row differs
                                // from the current MapScreen.selectMode; the panel closes either
                                // way.
                                if ( rewardIds[m.selectedIndex] != MapScreen.selectMode) {
                                    GameCanvas.showWaiting(Strings.pleaseWait());
                                    Network.getInstance().sendTradeItem(m.selectedIndex);
                                }

                                GameCanvas.currentMenu.closeScreen();
                            }
                            break;
                        }
                    case 26:
                        {
                            if (selectedIndex != -1) {
                                m.handleAction(1200, null);
                            }
                            break;
                        }
                    case 27:
                        {
                            if (selectedIndex != -1) {
                                m.handleAction(1201, null);
                            }
                            break;
                        }
                    default:
                        break;
                }

                // keep the selected row inside the visible area
                if (selectedIndex != -1 && active) {
                    // Scrolls so the expanded row fits. If its bottom is below the area, bottom
                    // edges align: row 8, rowHeight 24, height 120, scroll 0, area 219 gives
                    // 192+120-219 = 93. If its top is above, top edges align.
                    if (selectedIndex * rowHeight + selectedRowHeight > scrollOffset
                            + areaHeight) {
                        pageIndex2 = scrollOffset + (selectedIndex * rowHeight + selectedRowHeight - scrollOffset - areaHeight);

                    }
                    if (selectedIndex * rowHeight < scrollOffset) {
                        pageIndex2 = scrollOffset + (selectedIndex * rowHeight - scrollOffset);
                    }
                }
            }
        }
    }

    /**
     * Wraps each button label to 36 pixels, inside a 42-pixel button. Must be rebuilt whenever
     * activeMenu changes, since drawPanel indexes this by button.
     */
    private void buildMenuLabels() {
        menuLabels = new String[activeMenu.size()][];

        for ( int i = 0; i < activeMenu.size(); i++ ) {
            Button b = (Button)activeMenu.elementAt( i );

            menuLabels[i]= FontSet.normalFont.wrap( b.label, 36);
        }
    }
    /**
     * Row in cardsA: one button that takes the item out (1053).
     */
    private void showTakeOutMenu() {
        if(selectedIndex==-1 || selectedIndex>=itemCount)return;
        if (Player.cardsA[ selectedIndex] != null) {
            activeMenu = new MenuList( "cmd do fire inventory" );
            activeMenu.addElement(new Button("L\u1EA5y ra",this,1053,null));

            buildInfoText( Player.cardsA[ selectedIndex] );
        }

    }
    /**
     * Bag row: a use button (1057) while the training screen is current, otherwise a remove button
     * (1056).
     */
    private void showBagItemMenu() {
        if(selectedIndex==-1 || selectedIndex>=itemCount)return;
        if (Player.cardsF[ selectedIndex] != null) {
            activeMenu = new MenuList( "cmd do fire balo" );
            if(GameCanvas.currentScreen instanceof TrainingScreen)
                activeMenu.addElement(new Button("S\u1EED d\u1EE5ng",this,1057,null));
            else 
                activeMenu.addElement(new Button("X\u00F3a",this,1056,null));
            buildInfoText( Player.cardsF[selectedIndex]);
        }
    }
    //镶嵌宝石
    private void showGemMenu() {
        if(selectedIndex==-1 || selectedIndex>=itemCount)return;
        if (Player.cardsE[ selectedIndex] != null) {
            activeMenu = new MenuList( "" );
            // Buttons 2002 send the whole gem array and 2003 clears the selected slot.
            activeMenu.addElement(new Button("Nh\u1EADp ng\u1ECDc",this,2002,null));
            activeMenu.addElement(new Button("H\u1EE7y nh\u1EADp",this,2003,null));

            buildInfoText( Player.cardsE[selectedIndex]);
        }
    }

    private void showEquipGemMenu() {
        if(selectedIndex==-1 || selectedIndex>=itemCount)return;
        if (Player.cardsD[ selectedIndex] != null) {
            activeMenu = new MenuList( "" );
            // Buttons 1098 send the four picks and 1099 clears the selected pick.
            activeMenu.addElement(new Button("\u0110\u00EDnh ng\u1ECDc",this,1098,null));
            activeMenu.addElement(new Button("H\u1EE7y \u0111\u00EDnh",this,1099,null));

            buildInfoText( Player.cardsD[ selectedIndex ] );
        }
    }

    /**
     * Builds buttons for the equipment layout. Rows 0 to 6 are equipped slots with take-off (1050)
     * and use (1093); bag rows get buttons that depend on the panel's mode and the item's type.
     */
    private void showItemMenu() {
        if(selectedIndex==-1 || selectedIndex>=itemCount)return;
        if(selectedIndex<7) { //我的装备
            if (Player.cardsC[ selectedIndex ] != null) {
                activeMenu = new MenuList( "cmd o fire my equip" );
                activeMenu.addElement(new Button("Th\u00E1o ra",this,1050,null));
                activeMenu.addElement(new Button("S\u1EED d\u1EE5ng",this,1093,null));
                Item equipSlot =  Player.cardsC[ selectedIndex ];
                String temp="";

                if(equipSlot.effects!=null){
                    for ( int i = 0; i < equipSlot.effects.length; i++ ) {
                        // Effects with attribute ids 15, 16 and 17 are never listed in the item
                        // text.
                        if(equipSlot.effects[i].attribute.id==15||equipSlot.effects[i].attribute.id==16||equipSlot.effects[i].attribute.id==17)continue;
                        String str = equipSlot.effects[i].getText();
                        if(str.equals(""))continue;
                        if(i==0)
                            temp+="|0|0|"+str;
                        else
                            temp+="\n"+"|0|0|"+str;
                    }
                }
                //加入等级限制
                temp+="\n|0|0|"+"C\u1EA5p \u0111\u1ED9 y\u00EAu c\u1EA7u: "+equipSlot.template.requiredLevel;
                //分割线
                temp+="\n--";
                //最后显示描述
                layoutText(temp+"\n|3|"+equipSlot.template.description,equipSlot);
            }
        }
        else {
            if (Player.cardsB[ selectedIndex - 7 ] != null) {  //我的物品
                activeMenu = new MenuList( "cmd do fire my equip" );
                // Gem-panel modes 19 and 20. An unpicked item gets equip (except type 12) and gem
                // insert (2000) for types 12, 14 and 15, else use (1059). An item already among
                // the four picks gets remove (1100); others may get pick (1097) or close (2001).
                if(GameCanvas.panel!=null&&(GameCanvas.panel.mode2==19||GameCanvas.panel.mode2==20)){//显示装备操作菜单
                    Item item=Player.cardsB[selectedIndex-7];
                    if(!item.selected){
                        if(item.template.type!=12)
                            activeMenu.addElement( new Button( "Trang b\u1ECB", this, 1051, null ) );
                        if(item.template.type==12||item.template.type==14||item.template.type==15)
                            activeMenu.addElement(new Button("Nh\u1EADp ng\u1ECDc",this,2000,item));
                        else activeMenu.addElement( new Button( "S\u1EED d\u1EE5ng", this, 1059, null ) );
                    }
                    if(item==Player.cardsD[0])
                        activeMenu.addElement(new Button("H\u1EE7y \u0111\u00EDnh",this,1100,item));
                    else if(item==Player.cardsD[1])activeMenu.addElement(new Button("H\u1EE7y \u0111\u00EDnh",this,1100,item));
                    else if(item==Player.cardsD[2])activeMenu.addElement(new Button("H\u1EE7y \u0111\u00EDnh",this,1100,item));
                    else if(item==Player.cardsD[3])activeMenu.addElement(new Button("H\u1EE7y \u0111\u00EDnh",this,1100,item));
                    else{
                        if(!item.equipped && item.template.type!=10){
                            if(!item.selected){
                                // Picking needs a free socket (socket count above gems held) or a
                                // type-12 item.
                                if(item.socket-item.gems.size()>0||item.template.type==12)
                                    activeMenu.addElement(new Button("\u0110\u00EDnh ng\u1ECDc",this,1097,Player.cardsB[selectedIndex-7]));
                            }
                            else activeMenu.addElement( new Button("\u0110\u00F3ng", this, 2001, null ) );
                        }
                    }
                }
                else if(GameCanvas.panel!=null&&(GameCanvas.panel.mode2==24)){
                    // In trade mode 24 the only button offers the item to the trade (7000).
                    activeMenu.addElement( new Button( Strings.choose, this, 7000, Player.cardsB[selectedIndex-7] ) );
                }
                else {
                    Item it;
                    if((it=Player.cardsB[selectedIndex-7]).template.type==10){
                        // forceEquip is 1 only for equipped items other than ids 220 and 221.
                        // Move-to-bag (1054) needs forceEquip 0 and fewer than two of the id in
                        // the bag; ids other than 220 and 221 count as -1, so only forceEquip
                        // blocks them.
                        byte forceEquip=Player.cardsB[selectedIndex-7].equipped?Player.cardsB[selectedIndex-7].template.id==220||Player.cardsB[selectedIndex-7].template.id==221?(byte)0:(byte)1:(byte)0;
                        if(forceEquip==0&&countItemsById(it.template.id)<2)
                            activeMenu.addElement( new Button( "C\u1EA5t v\u00E0o bal\u00F4", this, 1054, null ) );
                    }
                    else if(it.template.type==5){
                        activeMenu.addElement( new Button( "Trang b\u1ECB", this, 1051, null ) );
                        byte forceEquip=Player.cardsB[selectedIndex-7].equipped?Player.cardsB[selectedIndex-7].template.id==220||Player.cardsB[selectedIndex-7].template.id==221?(byte)0:(byte)1:(byte)0;
                        if(forceEquip==0&&countItemsById(it.template.id)<2)
                            activeMenu.addElement( new Button( "C\u1EA5t v\u00E0o bal\u00F4", this, 1054, null ) );
                    }
                    else {
                        activeMenu.addElement( new Button( "Trang b\u1ECB", this, 1051, null ) );
                    }
                    activeMenu.addElement( new Button( "C\u1EA5t v\u00E0o r\u01B0\u01A1ng", this, 1052, null ) );
                    // Shop modes 0 and 1 offer sell (1058); other modes offer use (1059).
                    if(GameCanvas.panel.mode2!=1&&GameCanvas.panel.mode2!=0)
                    {
                        activeMenu.addElement( new Button( "S\u1EED d\u1EE5ng", this, 1059, null ) );
                    }else{
                        activeMenu.addElement(new Button("Bán",this,1058,null));
                    }
                }
                buildInfoText(Player.cardsB[selectedIndex-7]);
            }
        }
    }

    // 统计背包中编号为220或221的物品数量，其他编号返回-1
    private static int countItemsById(int id) {
        // Example: three bag entries of id 221 make countItemsById(221) return 3, so move-to-bag
        // is not offered for that id.
        if(id!=220&&id!=221)return -1;
        int count220=0;
        int count221=0;
        for(int i=0;i<Player.cardsF.length;i++){
            if(Player.cardsF[i]!=null){
                if(Player.cardsF[i].template.id==220)count220++;
                if(Player.cardsF[i].template.id==221)count221++;
            }
        }
        if(id==220)return count220;
        if(id==221)return count221;
        return -1;
    }

    private Item getSelectedItem() {
        // Grid entry behind the selected shop row, or null with no selection.
        if(selectedIndex==-1)return null;
        return Player.cardGrid[tab][selectedIndex];
    }

    // 显示物品属性，有对比对象时标出属性变化
    private void showItemDescription(Item item) {
        String temp="";
        if(item.effects!=null){
            // Drops the compareOnly entries left by an earlier comparison before comparing again,
            // so repeated selection does not stack them.
            ItemOption[] sorted = copyEffects(item.effects);
            for ( int i = 0; i < item.effects.length; i++ ) {
                if(item.effects[i].compareOnly)
                    sorted = removeEffect(sorted, item.effects[i]);
            }
            item.effects = copyEffects(sorted);
            // True when an equipped item of the same type exists; the lines then show the deltas,
            // in font 1 for gains and font 7 for losses.
            boolean compare = mergeEffects(item);
            for ( int i = 0; i < item.effects.length; i++ ) {
                if(item.effects[i].attribute.id==15||item.effects[i].attribute.id==16||item.effects[i].attribute.id==17)continue;
                if(!compare){
                    String str = item.effects[i].getText();
                    if(str.equals(""))continue;
                    if(i!=0)
                        temp+="\n";
                    temp+="|0|0|"+str;
                }
                else{
                    String str;
                    if(item.effects[i].compareOnly)
                        str = item.effects[i].getRemovedText();
                    else if(item.effects[i].delta!=0)
                        str = item.effects[i].getText()+" ("+(item.effects[i].delta>0?"+":"")+item.effects[i].delta+")";
                    else
                        str = item.effects[i].getText();
                    if(str.equals(""))continue;
                    if(i!=0)
                        temp+="\n";
                    //属性提升、下降分别用不同颜色
                    if(item.effects[i].delta>0)
                        temp+="|1|0|"+str;
                    else if(item.effects[i].delta<0)
                        temp+="|7|0|"+str;
                    else
                        temp+="|0|0|"+str;
                }
            }
        }
        //加入等级限制
        temp+="\n|0|0|"+"C\u1EA5p \u0111\u1ED9 y\u00EAu c\u1EA7u: "+item.template.requiredLevel;
        //分割线
        temp+="\n--";
        //最后显示描述
        layoutText(temp+"\n|3|"+item.template.description,item);
    }

    /**
     * Dispatches a button's action id. Each id runs its own block, mostly network requests,
     * dialogs or collapsing the row; releaseResources runs at the end unless a block returned
     * early.
     */
    public final void handleAction(int nSelected, Object actList) {
        new StringBuffer("id action=").append(nSelected);
        Debug.log();
        // Offering an item to trade: refused while locked or when its slot is already offered.
        // Stacks ask for a quantity (7004); single items are copied and sent with the copy's
        // amount field, which this block never sets.
        if (nSelected == 7000) {
            if (closing) {
                GameCanvas.showMessage(Strings.tradeLockedMsg);
                return;
            }
            Item temp = (Item) actList;
            int w = 0;
            while (w < GameCanvas.panel.tradeItems.size()) {
                Item item = (Item) GameCanvas.panel.tradeItems.elementAt(w);
                if (item.slot == temp.slot) {
                    GameCanvas.showMessage(Strings.itemAddedMsg);
                    return;
                }
                w++;
            }
            if (temp.amount > 1) {
                GameCanvas.inputDialog.init(Strings.enterQuantityTitle, new Button(Strings.okLabel(), this, 7004, null), new Button(Strings.cancel(), this, 7005, null), 1);
                GameCanvas.inputDialog.textField.numericOnly = true;
                GameCanvas.inputDialog.show();
                if (GameCanvas.isTouch && Graphics.scale > 1) GameCanvas.inputDialog.textField.focus();
                return;
            }
            temp.inTrade = true;
            Item t = new Item();
            t.template = temp.template;
            t.info = temp.info;
            t.slot = temp.slot;
            GameCanvas.panel.tradeItems.addElement(t);
            Network.getInstance().sendTradeAction((byte) 2, (int) (-1), (byte) t.slot, t.amount);
            cancel();
        }
        // Withdraws an offered item and refreshes the own list when it is showing.
        if (nSelected == 7001) {

            Item temp = (Item) actList;
            temp.inTrade = false;
            GameCanvas.panel.tradeItems.removeElement(temp);
            if (GameCanvas.panel.tab == 1) {
                GameCanvas.panel.updateCount(true);
            }
            Network.getInstance().sendTradeAction((byte) 4, (int) (-1), (byte) temp.slot, (int) (-1));

        }
        // Confirms the trade: sets actionLocked, sends trade action 7 and closes the panel.
        if (nSelected == 7002) {
            actionLocked = true;
            GameCanvas.closeDialog();
            Network.getInstance().sendTradeAction((byte) 7, (int) (-1), (byte) (-1), -1);
            closeScreen();
        }

        // Money offer: non-numbers and amounts above the player's balance are refused with a
        // message; otherwise the amount is stored and sent as trade action 2.
        if (nSelected == 7003) {
            int value;
            try {
                value = Integer.parseInt(GameCanvas.inputDialog.textField.getText());
            } catch (Exception e) {
                GameCanvas.showMessage(Strings.invalidNumberMsg);
                GameCanvas.closeDialog();
                GameCanvas.inputDialog.textField.cursor = 0;
                return;
            }
            if (value > MyMidlet.myPlayer.xu) {
                GameCanvas.showMessage(Strings.notEnoughMoneyMsg);
                GameCanvas.closeDialog();
                GameCanvas.inputDialog.textField.cursor = 0;
                return;
            }
            tradeMoney = value;

            Network.getInstance().sendTradeAction((byte) 2, (int) (-1), (byte) (-1), tradeMoney);
            GameCanvas.closeDialog();
            GameCanvas.inputDialog.textField.cursor = 0;
            cancel();
        }
        // Quantity for a stacked item: only bag rows (index 7 or more) qualify, and the value must
        // be 1 to the stack's amount. Example: a stack of 5 accepts 1 to 5.
        if (nSelected == 7004) {
            if (selectedIndex == -1) return;
            if (selectedIndex < 7) return;
            if (Player.cardsB[selectedIndex - 7] == null) return;
            Item temp = Player.cardsB[selectedIndex - 7];
            int value;
            try {
                value = Integer.parseInt(GameCanvas.inputDialog.textField.getText());
            } catch (Exception e) {
                GameCanvas.showMessage(Strings.invalidQuantityMsg);
                GameCanvas.closeDialog();
                GameCanvas.inputDialog.textField.cursor = 0;
                return;
            }
            if ((value <= 0) || (value > temp.amount)) {
                GameCanvas.showMessage(Strings.invalidQuantityMsg);
                GameCanvas.closeDialog();
                GameCanvas.inputDialog.textField.cursor = 0;
                return;
            }

            temp.inTrade = true;
            Item t = new Item();
            t.template = temp.template;
            t.amount = value;
            t.slot = temp.slot;
            t.info = temp.info;
            GameCanvas.panel.tradeItems.addElement(t);
            System.out.println(new StringBuffer().append("quantity ").append(t.slot).append(" ,so luong=").append(t.amount).toString());
            Network.getInstance().sendTradeAction((byte) 2, (int) (-1), (byte) t.slot, t.amount);
            GameCanvas.closeDialog();
            GameCanvas.inputDialog.textField.cursor = 0;
            cancel();
        }
        if (nSelected == 7005) {
            GameCanvas.closeDialog();
            cancel();
        }
        // Opens a text input whose OK is action 1006.
        if (nSelected == 6002) {

            GameCanvas.inputDialog.init(Strings.messageTitle(), new Button("", this, 1006, null), new Button("", this, 1007, null), 0);

            GameCanvas.inputDialog.show();
            if (GameCanvas.isTouch && Graphics.scale > 1) GameCanvas.inputDialog.textField.focus();
        }
        if (nSelected == 6003) {
            MessageBox.hide();
            GameCanvas.closeDialog();
        }
        // Buys one of the clan shop item, in currency 0 (6000) or currency 1 (6001).
        if (nSelected == 6000) {
            Debug.log();
            Network.getInstance().sendBuyItem((byte) 0, selectedItem.template.id, (byte) 1);
            cancel();
        }
        if (nSelected == 6001) {
            Network.getInstance().sendBuyItem((byte) 1, selectedItem.template.id, (byte) 1);
            cancel();
        }
        if (nSelected == 8000) {
            cancel();
        }
        // Role changes for the member in actList: 5001 sends 0, 5002 sends 1, 5003 sends 2 and
        // 5004 sends -1.
        if (nSelected == 5001) {
            LabelTable m = (LabelTable) actList;
            Network.getInstance().sendClanRole(m.index, (byte) 0);
            cancel();
        }
        if (nSelected == 5002) {
            LabelTable m = (LabelTable) actList;
            Network.getInstance().sendClanRole(m.index, (byte) 1);
            cancel();
        }
        if (nSelected == 5003) {
            LabelTable m = (LabelTable) actList;
            Network.getInstance().sendClanRole(m.index, (byte) 2);
            cancel();
        }
        if (nSelected == 5004) {
            LabelTable m = (LabelTable) actList;
            Network.getInstance().sendClanRole(m.index, (byte) -1);
            cancel();
        }

        // Sends clan message type 2 with the chosen clan's id after the join confirmation.
        if (nSelected == 4000) {
            ItemSlot NPC = (ItemSlot) actList;
            if (NPC != null) {
                GameCanvas.closeDialog();
                active = false;
                cancel();
                Network.getInstance().sendClanMessage(2, null, NPC.id);
            }

        }
        // Requests the chosen clan's members and shows the wait text meanwhile.
        if (nSelected == 4001) {
            ItemSlot NPC = (ItemSlot) actList;
            if (NPC != null) {
                MessageBox.prepare();
                statusText = Strings.pleaseWait();
                Network.getInstance().requestClanMember(NPC.id);
            }
            cancel();
        }
        // Confirms joining npcTarget: yes runs 4000, cancel runs 4005.
        if (nSelected == 4004) {
            GameCanvas.showConfirm(new StringBuffer().append(Strings.confirmPrefix()).append(npcTarget.name).toString(), new Button(Strings.yesLabel(), this, 4000, npcTarget), new Button(Strings.cancel(), this, 4005, npcTarget));
        }
        if (nSelected == 4005) {
            GameCanvas.closeDialog();
            cancel();
        }

        // Empty input is ignored and the dialog stays open; otherwise clan message 0 with the text
        // is sent.
        if (nSelected == 2007) {
            String strEdt = GameCanvas.inputDialog.textField.getText();
            if (strEdt == null || strEdt.equals(""))
                return;
            MessageBox.prepare();
            Network.getInstance().sendClanMessage(0, strEdt, -1);
            GameCanvas.closeDialog();
        }

        // Sends a clan search with the typed text; empty input keeps the dialog open.
        if (nSelected == 2006) {
            String strEdt = GameCanvas.inputDialog.textField.getText();
            if (strEdt == null || strEdt.equals("")) return;
            MessageBox.prepare();
            GameCanvas.closeDialog();
            Network.getInstance().sendSearchClan(strEdt);

        }
        if (nSelected == 2004) {
            if ("".equals(GameCanvas.inputDialog.textField.getText())) {
                GameCanvas.showMessage(Strings.emptyInputMsg());
            } else {
                String strEdt = GameCanvas.inputDialog.textField.getText();
                if (strEdt == null || strEdt.equals("")) return;
                Network.getInstance().sendClanAction((byte) 4, (short) Player.focusPlayer.clan.id, strEdt, (byte) -1);
                GameCanvas.closeDialog();
            }
        }
        if (nSelected == 2005) {
            GameCanvas.closeDialog();
        }

        // Sends the gem array and collapses the row.
        if (nSelected == 2002) {
            Network.getInstance().sendEquipment(Player.cardsE);
            active = false;
            if (pageIndex2 > maxScroll) pageIndex2 = maxScroll;
            dragDelta = 0;
            expandOffset = 0;
        }
        // Clears the selected gem slot and un-marks the first bag item with the same template id.
        if (nSelected == 2003) {
            if (selectedIndex == -1) return;
            for (int i = 0; i < Player.cardsB.length; i++) {
                if (Player.cardsB[i] != null) {
                    if (Player.cardsB[i].template.id == Player.cardsE[selectedIndex].template.id) {
                        Player.cardsB[i].selected = false;
                        break;
                    }
                }
            }
            Player.cardsE[selectedIndex] = null;
            active = false;
            if (pageIndex2 > maxScroll) pageIndex2 = maxScroll;
            dragDelta = 0;
            expandOffset = 0;
        }
        if (nSelected == 2001) {
            active = false;
            if (pageIndex2 > maxScroll) pageIndex2 = maxScroll;
            dragDelta = 0;
            expandOffset = 0;
        }
        // Puts the item in the first empty gem slot and marks it; when all four are full, nothing
        // is placed.
        if (nSelected == 2000) {
            Item temp = (Item) actList;
            for (int i = 0; i < Player.cardsE.length; i++) {
                if (Player.cardsE[i] == null) {
                    Player.cardsE[i] = temp;
                    Player.cardsE[i].selected = true;
                    break;
                }
            }
            active = false;
            if (pageIndex2 > maxScroll) pageIndex2 = maxScroll;
            dragDelta = 0;
            expandOffset = 0;
        }
        if (nSelected == 1000) {
            GameCanvas.gameScreen.handleAction(1013, null);
        }
        if (nSelected == 1001) {
            confirmAction(selectedItem, 1);
        }
        if (nSelected == 1002) {
            GameCanvas.closeDialog();
        }
        if (nSelected == 1003) {
            confirmAction(getSelectedItem(), ok);
        }
        if (nSelected == 1004) {
            confirmAction(getSelectedItem(), ok);
        }
        if (nSelected == 1006) {
            if ("".equals(GameCanvas.inputDialog.textField.getText())) {
                GameCanvas.showMessage(Strings.emptyNameMsg());
            } else {
                if (popup == null) {
                    popup = new ChatDraft();
                }
                popup.text = GameCanvas.inputDialog.textField.getText();
                Network.getInstance().sendClanAction((byte) 1, (short) (-1), null, (byte) 0);
            }
            GameCanvas.closeDialog();
            MessageBox.hide();
        }
        if (nSelected == 1007) {
            GameCanvas.closeDialog();
            MessageBox.hide();
        }
        if (nSelected == 1009) {
            closeScreen();
        }

//so luong
        if (nSelected == 1020) {
            // Quantity buttons set the purchase quantity, then reuse 1028 for the price
            // confirmation.
            ok = 1;
            handleAction(1028, actList);
        }
        if (nSelected == 1021) {
            ok = 10;
            handleAction(1028, actList);
        }
        if (nSelected == 1022) {
            ok = 50;
            handleAction(1028, actList);
        }
        if (nSelected == 1026) {
            GameCanvas.closeDialog();
        }
        if (nSelected == 1027) {
            editing = false;
            GameCanvas.closeDialog();
        }

        // Builds the confirmation from price times quantity. Example: price 150 and quantity 10
        // shows 1500 with the first currency's unit. An item with no price is bought straight away
        // with currency 0.
        if (nSelected == 1028) {
            GameCanvas.closeDialog();
            String strHavang = "";
            Item card = (Item) actList;
            if (card.priceXu > 0) {
                strHavang = (new StringBuffer().append(card.priceXu * ok).append(" ").append(Strings.priceUnit())).toString();
            } else if (card.priceLuong > 0) {
                strHavang = (new StringBuffer().append(card.priceLuong * ok).append(" ").append(Strings.altPriceUnit())).toString();
            }
            if (strHavang.equals("")) {
                Network.getInstance().sendBuyItem((byte) 0, card.template.id, (byte) ok);
            } else {
                String strItem = new StringBuffer().append(Strings.sellConfirmStart()).append((ok > 1 ? (new StringBuffer().append(ok).append(" vật phẩm ")).toString() : "vật phẩm ")).append(card.template.name).append(Strings.sellConfirmMiddle()).append(strHavang).append(Strings.sellConfirmEnd()).toString();
                GameCanvas.showConfirm(strItem, new Button(Strings.yesLabel(), this, 1029, actList), new Button(Strings.cancel(), this, 1026, null));
            }
        }
        if (nSelected == 1101) {
            GameCanvas.closeDialog();
            Item card = (Item) actList;
            Network.getInstance().sendBuyItem((byte) 0, card.template.id, (byte) 1);
        }
        if (nSelected == 1102) {
            GameCanvas.closeDialog();
            Item card = (Item) actList;
            Network.getInstance().sendBuyItem((byte) 1, card.template.id, (byte) 1);
        }
        if (nSelected == 1029) {
            Item card = (Item) actList;
            confirmAction(card, ok);
        }
        //thao tac menu chat
        if (nSelected == 1030 && selectedIndex != -1) {
            chatHistory.removeElementAt(selectedIndex);
            buildChatLines();
            active = false;
            if (pageIndex2 > maxScroll) pageIndex2 = maxScroll;
            dragDelta = 0;
            expandOffset = 0;
        }
        if (nSelected == 1031) {
            chatHistory.removeAllElements();
            buildChatLines();
            active = false;
            if (pageIndex2 > maxScroll) pageIndex2 = maxScroll;
            dragDelta = 0;
            expandOffset = 0;
        }
        if (nSelected == 1032) {
            // Opens a reply dialog to the mail's sender; its OK runs 1034 with the same entry.
            final BonusEntry BonusEntry = (BonusEntry) actList;


            GameCanvas.inputDialog.init(new StringBuffer().append("Tán gẫu với ").append(((BonusEntry) BonusEntry).title).toString(), new Button("", this, 1034, actList), new Button(Strings.backLabel(), this, 1026, null), 0);
            GameCanvas.inputDialog.show();
            if (GameCanvas.isTouch) {
                GameCanvas.inputDialog.textField.focus();
            }
        }
        if (nSelected == 1033) {
            final BonusEntry BonusEntry = (BonusEntry) actList;
            Network.getInstance().sendByteInt((byte) 1, BonusEntry.id);
            MessageBox.prepare();
        }
        // Empty text only releases resources; otherwise it sends the text to the entry's id.
        if (nSelected == 1034) {
            if (GameCanvas.inputDialog.textField.getText().equals("")) {
                releaseResources();
                return;
            }
            final BonusEntry BonusEntry = (BonusEntry) actList;

            Network.getInstance().sendIntString(BonusEntry.id, GameCanvas.inputDialog.textField.getText());
            GameCanvas.closeDialog();
        }
        //chat the gioi
        if (nSelected == 1035) {
            GameCanvas.inputDialog.init("Chat thế giới", new Button("", this, 1036, actList), new Button(Strings.backLabel(), this, 1026, null), 0);
            GameCanvas.inputDialog.show();
            if (GameCanvas.isTouch) {
                GameCanvas.inputDialog.textField.focus();
            }
        }
        // World chat goes to id -1.
        if (nSelected == 1036) {
            if (GameCanvas.inputDialog.textField.getText().equals("")) {
                releaseResources();
                return;
            }
            Network.getInstance().sendIntString(-1, GameCanvas.inputDialog.textField.getText());

            GameCanvas.closeDialog();
        }
        if (nSelected == 1037) {
            final Player character = (Player) actList;

            Network.getInstance().sendByteInt((byte) 1, character.userId);
            MessageBox.prepare();
        }
        // Item moves via sendGetItem with a type byte. Slot rows send selectedIndex as-is, while
        // bag rows send selectedIndex-7 because of the 7 slot rows above them.
        if (nSelected == 1050) {
            Network.getInstance().sendGetItem((byte) 5, (byte) selectedIndex);
            active = false;
            if (pageIndex2 > maxScroll) pageIndex2 = maxScroll;
            dragDelta = 0;
            expandOffset = 0;
        }
        if (nSelected == 1051) {
            if (CharacterManager.getMainPlayer() != null) {
                // While the main player's posY is above 360, changing equipment is refused with a
                // message.
                if (CharacterManager.getMainPlayer().posY > 360) {
                    GameCanvas.showMessage("Kh\u00f4ng th\u1ec3 thay \u0111\u1ed5i trang ph\u1ee5c khi \u0111ang \u1edf d\u01b0\u1edbi \u0111\u1ea5t");
                } else {
                    Network.getInstance().sendGetItem((byte) 4, (byte) (selectedIndex - 7));
                }
            } else {
                Network.getInstance().sendGetItem((byte) 4, (byte) (selectedIndex - 7));
            }
            active = false;
            if (pageIndex2 > maxScroll) pageIndex2 = maxScroll;
            dragDelta = 0;
            expandOffset = 0;
            updateScrollBounds2();
        }
        if (nSelected == 1052) {
            Network.getInstance().sendGetItem((byte) 1, (byte) (selectedIndex - 7));
            active = false;
            if (pageIndex2 > maxScroll) pageIndex2 = maxScroll;
            dragDelta = 0;
            expandOffset = 0;
        }
        if (nSelected == 1053) {
            Network.getInstance().sendGetItem((byte) 0, (byte) selectedIndex);
            active = false;
            if (pageIndex2 > maxScroll) pageIndex2 = maxScroll;
            dragDelta = 0;
            expandOffset = 0;
        }
        if (nSelected == 1054) {
            Network.getInstance().sendGetItem((byte) 6, (byte) (selectedIndex - 7));
            active = false;
            if (pageIndex2 > maxScroll) pageIndex2 = maxScroll;
            dragDelta = 0;
            expandOffset = 0;
        }
        if (nSelected == 1055) {
            Network.getInstance().sendGetItem((byte) 7, (byte) (selectedIndex - 7));
            active = false;
            if (pageIndex2 > maxScroll) pageIndex2 = maxScroll;
            dragDelta = 0;
            expandOffset = 0;
        }
        if (nSelected == 1056) {
            Network.getInstance().sendGetItem((byte) 7, (byte) selectedIndex);
            active = false;
            if (pageIndex2 > maxScroll) pageIndex2 = maxScroll;
            dragDelta = 0;
            expandOffset = 0;
        }
        if (nSelected == 1057) {
            Network.getInstance().sendUseItem((byte) selectedIndex);
            active = false;
            if (pageIndex2 > maxScroll) pageIndex2 = maxScroll;
            dragDelta = 0;
            expandOffset = 0;
            closeScreen();
        }
        if (nSelected == 1058 && selectedIndex - 7 >= 0) {
            Network.getInstance().sendBanItem((byte) (selectedIndex - 7));
            active = false;
            if (pageIndex2 > maxScroll) pageIndex2 = maxScroll;
            dragDelta = 0;
            expandOffset = 0;
        }
        if (nSelected == 1059 && selectedIndex - 7 >= 0) {
            Network.getInstance().sendUseBagItem((byte) (selectedIndex - 7));
            active = false;
            if (pageIndex2 > maxScroll) pageIndex2 = maxScroll;
            dragDelta = 0;
            expandOffset = 0;
        }
        // spend one point, then rebuild the point menu
        if (nSelected == 1060 && bonusLeft - 1 >= 0) {
            bonusLeft--;
            handleAction(1063, (Object) null);
        }
        if (nSelected == 1063) {
            Network.getInstance().sendOptionByte((byte) selectedIndex);
            boughtCounts[selectedIndex]++;
            itemCosts[selectedIndex] += costs[selectedIndex];
            handleAction(1064, (Object) null);
        }
        if (nSelected == 1064) {
            activeMenu = new MenuList("cmd action 1-64");
            if (bonusLeft > 0) {
                activeMenu.addElement(new Button("Tăng", this, 1060, null));
            }
        }
        if (nSelected == 1070) {
            MessageBox.prepare();
            Network.getInstance().sendByteInt((byte) 2, ((Player) actList).userId);
        }
        if (nSelected == 1072) {
            showAction21();
        }
        if (nSelected == 1073) {
            final Player character = (Player) actList;
            GameCanvas.inputDialog.init(new StringBuffer().append("Tán gẫu với ").append(character.playerName).toString(), new Button("", this, 1074, character), new Button(Strings.backLabel(), this, 1026, null), 0);
            GameCanvas.inputDialog.show();
            if (GameCanvas.isTouch) GameCanvas.inputDialog.textField.focus();
        }
        if (nSelected == 1074) {
            if (GameCanvas.inputDialog.textField.getText().equals("")) {
                releaseResources();
                return;
            }

            final Player character = (Player) actList;
            Network.getInstance().sendIntString(character.userId, GameCanvas.inputDialog.textField.getText());
            GameCanvas.closeDialog();
        }


        // Buys a mode 15 row in currency 0 (1090) or currency 1 (1091).
        if (nSelected == 1090) {
            Row r = (Row) actList;

            Network.getInstance().sendTripleBytes((byte) 1, (byte) 0, r.id);
            GameCanvas.showMessage(Strings.pleaseWait());
        }
        if (nSelected == 1091) {
            Row r = (Row) actList;

            Network.getInstance().sendTripleBytes((byte) 1, (byte) 1, r.id);
            GameCanvas.showMessage(Strings.pleaseWait());
        }
        if (nSelected == 1092) {
            MessageBox.prepare();
            // Room level 4 lists only boss maps, so the row maps to index size - bosses + row, as
            // in paintMapList.
            int phususo = 0;
            for (int w = 0; w < MapManager.mapFiles.size(); ++w) {
                MapFile iAttackPlayTemp = (MapFile) MapManager.mapFiles.elementAt(w);
                if (iAttackPlayTemp.mapName.startsWith("Boss")) ++phususo;
            }
            int index = selectedIndex;
            if (GameSettings.roomLevel == 4) {
                index = MapManager.mapFiles.size();
                index -= phususo;
                index += selectedIndex;
            }
            MapFile iAttackPlayTemp = MapManager.getMapFile(index);
            Network.getInstance().sendKickPlayer(iAttackPlayTemp.mapId);
            closeScreen();
        }


        if (nSelected == 1093) {
            Network.getInstance().sendUseBodyItem((byte) selectedIndex);

            active = false;
            if (pageIndex2 > maxScroll) pageIndex2 = maxScroll;
            dragDelta = 0;
            expandOffset = 0;

        }
        // Room search in two dialogs: 1095 reads the room number and asks for the area; 1096 sends
        // room*1000 + area, so room 12, area 3 sends "12003".
        if (nSelected == 1094) {
            editing = true;
            GameCanvas.inputDialog = new ChatDialog();
            final Button button1 = new Button(Strings.okLabel(), GameCanvas.panel, 1095, null);
            GameCanvas.inputDialog.init("Nhập số phòng", button1, new Button(Strings.backLabel(), this, 1027, null), 1);
            if (Client.clientType == 1) GameCanvas.inputDialog.textField.hint = "Nhập số phòng";
            GameCanvas.inputDialog.show();
            if (GameCanvas.isTouch) GameCanvas.inputDialog.textField.focusFor(true, button1);
        }
        if (nSelected == 1095) {
            GameCanvas.closeDialog();
            if (GameCanvas.inputDialog.textField.getText() == null || GameCanvas.inputDialog.textField.getText().equals("")) {
                releaseResources();
                return;
            }
            int i = Integer.parseInt(GameCanvas.inputDialog.textField.getText());
            final Button button = new Button(Strings.okLabel(), GameCanvas.panel, 1096, new StringBuffer().append(i).toString());
            GameCanvas.inputDialog = new ChatDialog();
            GameCanvas.inputDialog.init("Nhập khu vực", button, new Button(Strings.backLabel(), this, 1027, null), 1);
            GameCanvas.inputDialog.textField.hint = "Nhập khu vực";
            GameCanvas.inputDialog.show();
            if (GameCanvas.isTouch) GameCanvas.inputDialog.textField.focusFor(false, button);
        }
        if (nSelected == 1096) {
            final int mapid = Integer.parseInt((String) actList);
            GameCanvas.closeDialog();
            if (GameCanvas.inputDialog.textField.getText() == null || GameCanvas.inputDialog.textField.getText().equals("")) {
                releaseResources();
                return;
            }
            int j = Integer.parseInt(GameCanvas.inputDialog.textField.getText());
            Network.getInstance().sendActionWithText((byte) 2, (byte) -1, new StringBuffer().append(mapid * 1000 + j).toString());
            MessageBox.prepare();
        }
        // Un-marks the bag entry that is this exact item object.
        if (nSelected == 1988) {
            Item card = (Item) actList;
            for (int i = 0; i < Player.cardsB.length; i++) {
                if (Player.cardsB[i] != null && Player.cardsB[i] == card) {
                    Player.cardsB[i].selected = false;
                }
            }
        }
        // Picks an item for inlay. Type-12 gems fill picks 1 to 3, replacing pick 3 when all are
        // full; other items take pick 0, replacing it. Once an item and a gem are picked, the
        // panel switches to the pick tab.
        if (nSelected == 1097) {
            Item card = (Item) actList;
            card.slot = selectedIndex - 7;
            card.selected = true;
            if (card.template.type == 12) {
                if (Player.cardsD[1] == null) {
                    Player.cardsD[1] = card;
                } else if (Player.cardsD[2] == null) {
                    Player.cardsD[2] = card;
                } else if (Player.cardsD[3] == null) {
                    Player.cardsD[3] = card;
                } else {
                    handleAction(1988, Player.cardsD[3]);
                    Player.cardsD[3] = card;
                }
            } else {
                if (Player.cardsD[0] == null) {
                    Player.cardsD[0] = card;
                } else {
                    handleAction(1988, Player.cardsD[0]);
                    Player.cardsD[0] = card;
                }
            }
            if (Player.cardsD[0] != null && Player.cardsD[1] != null) {
                tab = 0;
                counters[mode2] = 0;
                selectedIndex = itemStatus[tab];
                if (mode2 == 19) {
                    itemCount = Player.cardsD.length;
                    updateScrollBounds2();
                } else if (mode2 == 20) {
                    if (tab == 0) {
                        itemCount = Player.cardsD.length;
                    } else {
                        setupItemList();
                    }
                    updateScrollBounds2();
                }
            }

            active = false;
            if (pageIndex2 > maxScroll) pageIndex2 = maxScroll;
            dragDelta = 0;
            expandOffset = 0;
        }
        if (nSelected == 70001) {
            active = false;
            if (pageIndex2 > maxScroll) pageIndex2 = maxScroll;
            dragDelta = 0;
            expandOffset = 0;
            Network.getInstance().sendFlagByte(((MessageBox) actList).type);
            MessageBox.prepare();
        }
        // Needs an item in pick 0 and at least one gem. It sends the four slots, with -1 for empty
        // ones, then starts over with an empty pick array.
        if (nSelected == 1098) {
            if (Player.cardsD[0] == null) {
                GameCanvas.showMessage("Vui l\u00f2ng v\u00e0o h\u00e0nh trang, ch\u1ecdn v\u1eadt ph\u1ea9m c\u00f3 l\u1ed7 \u0111\u1ec3 \u0111\u00ednh ng\u1ecdc");
                return;
            }
            if (Player.cardsD[1] == null && Player.cardsD[2] == null && Player.cardsD[3] == null) {
                GameCanvas.showMessage("Vui l\u00f2ng v\u00e0o h\u00e0nh trang, ch\u1ecdn ng\u1ecdc \u0111\u1ec3 \u0111\u00ednh v\u00e0o v\u1eadt ph\u1ea9m");
                return;
            }
            Network.getInstance().sendFourInts(Player.cardsD[0].slot,
                    Player.cardsD[1] == null ? -1 : Player.cardsD[1].slot,
                    Player.cardsD[2] == null ? -1 : Player.cardsD[2].slot,
                    Player.cardsD[3] == null ? -1 : Player.cardsD[3].slot);
            Player.cardsD = new Item[4];
            active = false;
            if (pageIndex2 > maxScroll) pageIndex2 = maxScroll;
            dragDelta = 0;
            expandOffset = 0;
        }
        if (nSelected == 1099) {
            Player.cardsB[Player.cardsD[selectedIndex].slot].selected = false;
            Player.cardsD[selectedIndex] = null;
            active = false;
            if (pageIndex2 > maxScroll) pageIndex2 = maxScroll;
            dragDelta = 0;
            expandOffset = 0;
        }
        // Removes an item from the picks: a gem from its own pick slot, anything else from pick 0.
        if (nSelected == 1100) {
            ((Item) actList).selected = false;
            if (((Item) actList).template.type == 12) {
                for (int i = 0; i < Player.cardsD.length; i++) {
                    if (Player.cardsD[i] != null && Player.cardsD[i] == actList) {
                        if (Player.cardsD[i] != null) {
                            handleAction(1988, Player.cardsD[i]);
                        }
                        Player.cardsD[i] = null;
                        break;
                    }
                }
            } else {
                if (Player.cardsD[0] != null) {
                    handleAction(1988, Player.cardsD[0]);
                }
                Player.cardsD[0] = null;
            }
            active = false;
            if (pageIndex2 > maxScroll) pageIndex2 = maxScroll;
            dragDelta = 0;
            expandOffset = 0;
        }
        // Flips the active flag of the selected map on the server; on touch the selection is
        // cleared.
        if (nSelected == 1200) {
            for (int w = 0; w < MapManager.mapFiles.size(); w++) {
                ((MapFile) MapManager.mapFiles.elementAt(w)).mapName.startsWith("Boss");
            }
            MapFile entry = (MapFile) MapManager.mapFiles.elementAt(selectedIndex);
            Network.getInstance().sendToggle(!entry.active, MapManager.getMapFile(selectedIndex).mapId);
            active = false;
            if (GameCanvas.isTouch) {
                selectedIndex = -1;
            }
        }
        if (nSelected == 1201) {
            Network.getInstance().sendTradeFlag(!ownedTitles[selectedIndex], (byte) selectedIndex);
            active = false;
            if (GameCanvas.isTouch) {
                selectedIndex = -1;
            }
        }
        // Sent from the leave confirmation in the clan member view.
        if (nSelected == 1202) {
            Network.getInstance().sendCommand147();
            GameCanvas.closeDialog();
        }
        releaseResources();
    }

	/**
	 * Shows menuB as the member list of the clan in npcTarget, or of the player's own clan;
	 * without menuB the list is empty.
	 */
	public final void resetView()
    {
        if (menuB == null)
        {
            this.itemCount = 0;
            return;
        }

        this.itemCount = menuB.size();

        this.title = new StringBuffer().append(Strings.memberListTitle()).append(" ").append((this.npcTarget != null) ? this.npcTarget.name : Player.focusPlayer.clan.name).toString();
        this.pageIndex2 = (this.scrollOffset = 0);
        this.selectedIndex = GameCanvas.isTouch ? -1 : 0;

        this.updateScrollBounds2();
    }
    
    /**
     * Ends any drag and asks the canvas to drop cached data and images; runs after every handled
     * action.
     */
    private void releaseResources()
    {
        this.active2 = false;
        GameCanvas.freeCache();
        GameCanvas.clearDrag();
        GameCanvas.freeImages();
    }

    private static void confirmAction(Item item, int quantity)
    {
    	// A gold price takes priority. Type byte 0 means gold and 1 means gems. The quantity is
    	// cast to a byte, so values over 127 wrap. With neither price set, nothing is sent, but
    	// the dialog still closes.
    	if (item.priceXu > 0) {
    		Network.getInstance().sendBuyItem((byte) 0, item.template.id, (byte) quantity);
    	} else if (item.priceLuong > 0) {
    		Network.getInstance().sendBuyItem((byte) 1, item.template.id, (byte) quantity);
    	}
    	GameCanvas.closeDialog();
    }

    /**
     * Opens the shop in variant b (0 or 1) on the left.
     */
    public final void enterMode(byte b)
    {
        this.modeCode = b;
		this.mode2 = 0;
		this.setViewMode(0);
        this.setupCategory();
    }

    public final void showTopMenu()
    {
        this.mode2 = 18;
        this.setViewMode(0);
        this.initTopList();
    }

    /**
     * Ranking rows come from the player grid for the current tab.
     */
    private void initTopList()
    {
    	this.rowHeight = 24;
		this.itemCount = Player.playerGrid[this.tab].length;
		new StringBuffer(">>>> n top ").append(this.tab).append(" = ").append(this.itemCount);
		Debug.log();
		this.updateScrollBounds2();
    }

    public final void showMainMenu()
    {
        this.mode2 = 2;
        this.setViewMode(0);
        this.setupTabItems();
    }

    public final void showSecondMenu()
    {
        this.mode2 = 5;
        this.setViewMode(0);
        this.setupListCounts();
    }

    /**
     * Gem panel with an item tab. Tab 0 lists the four picks, other tabs the equipment layout.
     * Mode 20 skips the pick reset in setViewMode, so the picks survive while the gem slots and
     * bag marks are cleared here.
     */
    public final void showListMenu()
    {
    	mode2 = 20;
    	this.setViewMode(0);

    	final MenuScreen this2 = this;
    	if (this2.tab == 0) {
    		this2.itemCount = 4;
    	} else
    		this2.itemCount = 7 + Player.cardsB.length;
		this.updateScrollBounds2();
        
		for (int i = 0; i < Player.cardsE.length; i++) {
    		Player.cardsE[i] = null;
    	}
		for (int i = 0; i < Player.cardsB.length; i++) {
  			if (Player.cardsB[i] != null) {
      				Player.cardsB[i].selected = false;
      			}
      		}
    }

    /**
     * Settings list. On the player's turn, a skill the current character mode allows adds a first
     * row; the row count, 5 or 4, then decides how the mode 16 handler maps rows.
     */
    public final void showOptionsMenu()
    {	
        this.showDisguise = false;
        this.showChooseTarget = false;
        this.showClone = false;
        this.showThunder = false;
        if (CharacterManager.isMyTurn())
        {
            if (CharacterManager.getMyPlayer().mode == 4)
            {
                if (CharacterManager.getMyPlayer().disguiseSkill)
                {
                    this.showDisguise = true;
                }
            }
            if (CharacterManager.getMyPlayer().mode == 7)
            {
                if (CharacterManager.getMyPlayer().targetSkill)
                {
                    this.showChooseTarget = true;
                }
            }
            else if (CharacterManager.getMyPlayer().mode == 8)
            {
                if (CharacterManager.getMyPlayer().cloneSkill)
                {
                    this.showClone = true;
                }
            }
            else if (CharacterManager.getMyPlayer().mode == 3 && CharacterManager.getMyPlayer().thunderSkill)
            {
                this.showThunder = true;
            }
        }
        if (this.showDisguise)
        {
            MenuScreen.commandNames = new String[]
            {
                "Gi\u1ea3 d\u1ea1ng",
                new StringBuffer().append(!TrainingScreen.showDebug ? "B\u1eadt" : "T\u1eaft").append(" icon").toString(),
                new StringBuffer().append("Ch\u1ebf \u0111\u1ed9 ").append(Player.dragging ? "b\u00ecnh th\u01b0\u1eddng" : "k\u00e9o th\u1ea3").toString(),
                new StringBuffer().append(!TrainingScreen.showChatLog ? "B\u1eadt" : "T\u1eaft").append(" t\u00e1n g\u1eabu").toString(),
                "Tho\u00e1t"
            };
        }
        else if (this.showChooseTarget)
        {
            MenuScreen.commandNames = new String[]
            {
                "Ch\u1ecdn m\u1ee5c ti\u00eau",
                new StringBuffer().append(!TrainingScreen.showDebug ? "B\u1eadt" : "T\u1eaft").append(" icon").toString(),
                new StringBuffer().append("Ch\u1ebf \u0111\u1ed9 ").append(Player.dragging ? "b\u00ecnh th\u01b0\u1eddng" : "k\u00e9o th\u1ea3").toString(),
                new StringBuffer().append(!TrainingScreen.showChatLog ? "B\u1eadt" : "T\u1eaft").append(" t\u00e1n g\u1eabu").toString(),
                "Tho\u00e1t"
            };
        }
        else if (this.showClone)
        {
            MenuScreen.commandNames = new String[]
            {
                "Nh\u00e2n b\u1ea3n",
                new StringBuffer().append(!TrainingScreen.showDebug ? "B\u1eadt" : "T\u1eaft").append(" icon").toString(),
                new StringBuffer().append("Ch\u1ebf \u0111\u1ed9 ").append(Player.dragging ? "b\u00ecnh th\u01b0\u1eddng" : "k\u00e9o th\u1ea3").toString(),
                new StringBuffer().append(!TrainingScreen.showChatLog ? "B\u1eadt" : "T\u1eaft").append(" t\u00e1n g\u1eabu").toString(),
                "Tho\u00e1t"
            };
        }
        else if (this.showThunder)
        {
            MenuScreen.commandNames = new String[]
            {
                "S\u1ea5m s\u00e9t",
                new StringBuffer().append(!TrainingScreen.showDebug ? "B\u1eadt" : "T\u1eaft").append(" icon").toString(),
                new StringBuffer().append("Ch\u1ebf \u0111\u1ed9 ").append(Player.dragging ? "b\u00ecnh th\u01b0\u1eddng" : "k\u00e9o th\u1ea3").toString(),
                new StringBuffer().append(!TrainingScreen.showChatLog ? "B\u1eadt" : "T\u1eaft").append(" t\u00e1n g\u1eabu").toString(),
                "Tho\u00e1t"
            };
        }
        else
        {
            MenuScreen.commandNames = new String[]
            {
                new StringBuffer().append(!TrainingScreen.showDebug ? "B\u1eadt" : "T\u1eaft").append(" icon").toString(),
                new StringBuffer().append("Ch\u1ebf \u0111\u1ed9 ").append(Player.dragging ? "b\u00ecnh th\u01b0\u1eddng" : "k\u00e9o th\u1ea3").toString(),
                new StringBuffer().append(!TrainingScreen.showChatLog ? "B\u1eadt" : "T\u1eaft").append(" t\u00e1n g\u1eabu").toString(),
                "Tho\u00e1t"
            };
        }
        // The new commandNames must be in place before itemCount reads its length.
        this.mode2 = 16;
        this.setViewMode(0);
        if (this.tab == 0)
        {
            this.itemCount = Player.cardsF.length;
        }
        else
        {
            this.itemCount = MenuScreen.commandNames.length;
        }
        this.updateScrollBounds2();
    }

    /**
     * Nine command rows whose order matches the switch in the mode 23 fire handler.
     */
    public final void showChatMenu()
    {
        MenuScreen.commandNames = new String[]
        {
            "Tin nh\u1eafn",
            "Th\u00f4ng tin",
            new StringBuffer().append(!TrainingScreen.showDebug ? "B\u1eadt" : "T\u1eaft").append(" icon").toString(),
            "\u0110\u1ed5i khu v\u1ef1c",
            "Ch\u1ecdn chi\u1ebfn tr\u01b0\u1eddng",
            "Ch\u1ecdn ti\u1ec1n c\u01b0\u1ee3c",
            "Ch\u1ee9c n\u0103ng",
            new StringBuffer().append(!TrainingScreen.showChatLog ? "B\u1eadt" : "T\u1eaft").append(" t\u00e1n g\u1eabu").toString(),
            "Tho\u00e1t"
        };
        this.mode2 = 23;
        this.setViewMode(0);
        if (this.tab == 0)
        {
            this.itemCount = 7 + Player.cardsB.length;
        }
        else if (this.tab == 1)
        {
            this.itemCount = Player.cardsF.length;
        }
        else
        {
            this.itemCount = MenuScreen.commandNames.length;
        }
        this.updateScrollBounds2();
    }

    public final void showRelayMenu()
    {
        this.mode2 = 6;
        this.setViewMode(0);
        this.buildChatLines();
    }

    /**
     * Item view docked on the right side (setViewMode(1)).
     */
    public final void showFriendInfo()
    {
        this.mode2 = 4;
        this.setViewMode(1);
        this.setupItemList();
    }

    /**
     * Gem panel with only the four picks. The gem slots and bag marks start clear, and the picks
     * survive because setViewMode keeps them for this mode.
     */
    public final void showEmptyMenu()
    {
        this.mode2 = 19;
        this.setViewMode(0);

        this.itemCount = 4;
        this.updateScrollBounds2();
        
        for (int i = 0; i < Player.cardsE.length; i++) {
    		Player.cardsE[i] = null;
    	}
		for (int i = 0; i < Player.cardsB.length; i++) {
  			if (Player.cardsB[i] != null) {
      				Player.cardsB[i].selected = false;
      			}
      		}
    }

    /**
     * Map list: room level 4 counts only the "Boss" maps, other levels count all the rest.
     */
    public final void showMapMenu()
    {
    	this.mode2 = 17;

    	this.setViewMode(0);
    	int n = 0;

    	MapFile mapFile;
    	for (int i = 0; i < MapManager.mapFiles.size(); ++i) {
    		mapFile = (MapFile)MapManager.mapFiles.elementAt(i);
    		if (mapFile.mapName.startsWith("Boss")) {
    			++n;
    		}
    	}
    	if (GameSettings.roomLevel != 4) {
    		this.itemCount = MapManager.mapFiles.size() - n;
    	} else 
	    	this.itemCount = n;

    	this.updateScrollBounds2();
    }

    public final void showItemMenu2()
    {
        this.mode2 = 26;
        this.setViewMode(0);
        this.itemCount = MapManager.mapFiles.size();
        this.updateScrollBounds2();
    }

    public final void showStaticMenu()
    {
        this.mode2 = 27;
        this.setViewMode(0);
        this.itemCount = MenuScreen.labels.length;
        this.updateScrollBounds2();
    }

    public final void showRankMenu()
    {
        this.mode2 = 8;
        this.setViewMode(0);
        this.itemCount = records.size();
        this.updateScrollBounds2();
    }

    public final void setPendingList(MenuList friendList)
    {
        this.friendList2 = friendList;

        new StringBuffer().append("set friend size= ").append(friendList.size());
        Debug.log();
        this.mode2 = 9;
        this.setViewMode(0);

        this.itemCount = friendList.size();
        this.updateScrollBounds2();
    }

    /**
     * Profile view with a single row that stays selected and open; it has a chat button and the
     * player's name as its text.
     */
    public final void setTargetPlayer(Player targetPlayer)
    {
        this.hoveredProfile = targetPlayer;
        this.mode2 = 28;
        this.setViewMode(0);
        this.itemCount = 1;
        this.active = true;

        final MenuScreen this2 = this;
        if (this.hoveredProfile != null) {
            this2.activeMenu = new MenuList("cmd do fire player info");
            this2.activeMenu.addElement(new Button("Chat", this2, 1073, this2.hoveredProfile));
            this2.layoutText(new StringBuffer("|1|").append(this2.hoveredProfile.playerName).toString(), null);
        }

        this.selectedIndex = 0;
    }

    public static void idle()
    {
    }

    /**
     * Opens the clan view. Players with a clan id other than -1 also trigger two more requests and
     * a request for shop page 0; then it always starts on tab 0.
     */
    public final void showAction21()
    {
        this.mode2 = 21;
        Network.getInstance().sendCommand139();
        if (Player.focusPlayer.clan != null && Player.focusPlayer.clan.id != -1) {
  			Network.getInstance().sendCommand137();
  			Network.getInstance().sendShopPage((byte) 0);
  		}

        this.setViewMode(0);
        this.tab = 0;
		this.enterMainView();
        MessageBox.prepare();
    }

    /**
     * Clan search entry behind the selected row (row r maps to entry r-2), or null for the fixed
     * rows or beyond the array.
     */
    private ItemSlot selectedCard() {
        if (selectedIndex < 2) {
            return null;
        }

        if (selectedIndex > (recommendedCards)
                .length + 1) {
            return null;
        }
        return recommendedCards[selectedIndex - 2];
    }

	/**
	 * Member entry behind the selected row, from menuB when it exists, else myMembers; rows 0 and
	 * 1 and rows past the list give null.
	 */
	private LabelTable selectedEntry() {
        if (selectedIndex < 2) {
            return null;
        }

        if (selectedIndex > (menuB != null ? menuB.size()
                : myMembers.size()) + 1) {
            return null;
        }
        if (menuB != null) {
        	return (LabelTable) menuB.elementAt(selectedIndex - 2);
        } else {
        	return (LabelTable) myMembers.elementAt(selectedIndex - 2);
        }
    }

	/**
	 * Detail text for a member: name, the label for its style, hint, separator and tip, each with
	 * a font prefix for drawPanel.
	 */
	private void showEntryInfo(LabelTable itfo) {
		String s = "|0|1|" + itfo.label;
		String statusPrefix = "\n|1|1|";
		if (itfo.style == 0) {
			statusPrefix = "\n|1|1|";
		}
		if (itfo.style == 1) {
			statusPrefix = "\n|1|1|";
		}
		if (itfo.style == 2) {
			statusPrefix = "\n|0|1|";
		}

		s = s + statusPrefix + LabelTable.getLabel(itfo.style);

    	s = s + "\n|3|1|" + itfo.hint;
    	s = s + "\n--";
    	s = s + "\n|3|" + Strings.detailLabel() + ": " + itfo.tip;

    	this.layoutText(s, null);

    	final int[] array = {itfo.width, itfo.height, itfo.offset};

    	this.selectedItem = null;
	}

	/**
	 * Detail text for a clan message: text, category label, sender (the member whose index equals
	 * the message's priority) and its lines. The lines carry no prefix, so they keep the last font
	 * code.
	 */
	private void showMessageInfo(ChatMessage2 cyInfo) {
		String s = "|0|" + cyInfo.text;

		s = s + "\n|1|" + LabelTable.getLabel(cyInfo.category);

		for (int i = 0; i < myMembers.size(); i++) {
			LabelTable itfo = (LabelTable) myMembers.elementAt(i);
			if (cyInfo.priority == itfo.index) {
				s = s + "\n|3|" + Strings.senderLabel() + ": " + itfo.label;

				final int[] array2 = {itfo.width, itfo.height, itfo.offset};
				break;
			}
		}

		final StringBuffer sb1 = new StringBuffer(String.valueOf(s));
		s = sb1.append("\n--").toString();
		for (int j = 0; j < cyInfo.lines.length; ++j) {
			final StringBuffer sb2 = new StringBuffer(String.valueOf(s));
			s = sb2.append("\n").append(cyInfo.lines[j]).toString();
		}
		layoutText(s, null);
	}
    
    /**
     * Input dialog whose accept button runs 2004, which sends clan action 4 with the typed text.
     */
    private void showAlertDialog() {
		GameCanvas.inputDialog.init(Strings.confirmQuestion(), new Button(Strings.accept(), this, 2004, null), new Button(Strings.cancel(), this, 2005, null), 0);

		GameCanvas.inputDialog.textField.focused = true;

		GameCanvas.inputDialog.show();

		if (GameCanvas.isTouch && Graphics.scale > 1) {
			GameCanvas.inputDialog.textField.focus();
		}
	}

	/**
	 * Clan ranking list sized from cards; without cards the count becomes 0 and the scroll bounds
	 * are left as they were.
	 */
	private void resetRelays()
    {
        this.dirty = false;
        this.itemCount = 0;
        if (this.cards != null)
        {
            this.itemCount = this.cards.length;
            this.updateScrollBounds2();
        }
    }

	/**
	 * Clan tab 0 starts with its two fixed rows. With a clan, it shows messages and adds one row
	 * per message; without one it shows the search list, a status line and sends an empty clan
	 * search.
	 */
	public final void enterMainView()
    {
    	TrainingScreen.showClanButtons = false;

    	rowHeight = 24;
		Debug.log();

		this.itemCount = 2;
    	if (Player.focusPlayer.clan != null) { // co bang
    		this.confirmMode = true;
			this.canEdit = false;
    		this.hasGroupTab = false;
		} else { // ko bang
    		this.confirmMode = false;
			this.canEdit = false;
    		this.hasGroupTab = true;
		}

    	if (Player.focusPlayer.clan != null) { // co bang
    		this.itemCount = ChatMessage2.messages.size() + 2;
		} 
		this.updateScrollBounds();

    	this.lastDirection = -1;

    	if (Player.focusPlayer.clan == null) {
    		this.statusText = Strings.noClanStatus();
    		Network.getInstance().sendSearchClan("");
    	}

    	this.selectedIndex = -1;
    }

	/**
	 * Sets the row count and title for the active clan view and builds headerGrid from the
	 * player's clan state and role. Then it clamps scrolling, restoring the tab's saved offset;
	 * unlike updateScrollBounds2 it keeps the selection.
	 */
	public final void updateScrollBounds()
    {
		Debug.log();
        if (this.hasGroupTab) {
            this.itemCount = (this.recommendedCards == null) ? 2 : (this.recommendedCards.length + 2);
            this.title = Strings.clanListTitle();
        } else {
            if (this.canEdit) {
            	this.statusText = "";
            	this.itemCount = (this.myMembers == null) ? 2 : (this.myMembers.size() + 2);
                this.title = Strings.memberListTitle();
            } else {
                if (this.confirmMode) {
                    this.itemCount = ChatMessage2.messages.size() + 2;
                    this.title = Strings.messageListTitle();
                    this.statusText = "";
                }
            }
        }
        // Header columns: two without a clan; in messages, writing plus members when others exist;
        // members as role above 0, two; role 0, four with other members, otherwise three.
        if (Player.focusPlayer.clan == null) {
			this.headerGrid = new String[][] { Strings.noClanHeaderFirst(), Strings.noClanHeaderSecond() };
		} else if (!this.canEdit) {
			if (this.myMembers != null && this.myMembers.size() > 1) {
				this.headerGrid = new String[][] {Strings.writeMessageHeader(),Strings.membersHeader()};
			} else {
				this.headerGrid = new String[][] {Strings.membersHeader()};
			}
		} else if (Player.focusPlayer.clanRole > 0) {
			this.headerGrid = new String[][] { Strings.memberHeaderFirst(), Strings.memberHeaderSecond() };
		} else if (this.myMembers.size() > 1) {
			this.headerGrid = new String[][] { Strings.memberHeaderFirst(), Strings.memberHeaderSecond(), Strings.memberHeaderThird(), Strings.memberHeaderFourth() };
		} else
			this.headerGrid = new String[][] { Strings.memberHeaderFirst(), Strings.memberHeaderThird(), Strings.memberHeaderFourth() };

		// the max scroll is: (the item number * the height of item) - the height of area
		this.maxScroll = this.itemCount * this.rowHeight - this.areaHeight;
        if (this.maxScroll < 0) {
			this.maxScroll = 0;
        }

		if (this.savedScroll != null && this.tab <= this.savedScroll.length - 1) {
			this.pageIndex2 = this.scrollOffset = this.savedScroll[this.tab];
		}

		if (this.scrollOffset < 0) {
			this.pageIndex2 = (this.scrollOffset = 0);
        }
       
    	if (this.scrollOffset > this.maxScroll) {
    		this.pageIndex2 = (this.scrollOffset = this.maxScroll);
        }
    }

	/**
	 * Member list of another clan, from menuB, with the header chosen by the player's role and
	 * menuB's size; it resets scroll and selection.
	 */
	public final void showSubMenu()
    {
		Debug.log();
    	this.statusText = "";
    	this.itemCount = (this.menuB == null) ? 2 : (this.menuB.size() + 2);
    	this.title = Strings.memberListTitle();

		if (Player.focusPlayer.clan == null) {
			this.headerGrid = new String[][] { Strings.noClanHeader()
			
			};
		} else if (Player.focusPlayer.clanRole > 0) {
    		this.headerGrid = new String[][] {
    				Strings.memberHeaderFirst(),
    				Strings.memberHeaderSecond()
            };
    	} else if (this.menuB != null && this.menuB.size() > 1) {
    		this.headerGrid = new String[][] {
    				Strings.memberHeaderFirst(),
                    Strings.memberHeaderSecond(),
    				Strings.memberHeaderThird(),
                    Strings.memberHeaderFourth()
                };
        } else {
            this.headerGrid = new String[][] {
            		Strings.memberHeaderFirst(),
            		Strings.memberHeaderThird(),
                    Strings.memberHeaderFourth()
            };
        }

    	this.pageIndex2 = (this.scrollOffset = 0);
    	this.selectedIndex = (GameCanvas.isTouch ? -1 : 0);
    	this.updateScrollBounds2();
    }

    public static void standby()
    {
    }

    /**
     * Stat point screen: loads the icons, copies the current stat values and free points, and
     * resets the spent counts only when the panel was closed. When already open it recomputes the
     * bounds if it came from another mode.
     */
    public final void showGameMenu()
    {
		MenuScreen.loadItemImages();

		this.bonusLeft = MyMidlet.myPlayer.freePoints;
        this.itemCosts = new int[6];

    	for (int i = 0; i < 6; ++i) {
            this.itemCosts[i] = this.quantities[i];
        }

    	boolean flag = false;

    	if (mode2 != 7) flag = true;
    	this.mode2 = 7;
		this.itemCount = this.menuLabels2.length;
    	if (!this.isOpen) {
			this.setViewMode(0);

			this.updateScrollBounds2();
	    	for (int i = 0; i < this.boughtCounts.length; ++i) {
	            this.boughtCounts[i] = 0;
	        }
	    	return;
		}

    	if (flag)
    		this.updateScrollBounds2();
    }

    /**
     * List of mode 15 rows, from the given list.
     */
    public final void setPendingList2(MenuList friendList)
    {
        this.mode2 = 15;
        this.setViewMode(0);
        this.cardList = friendList;
        this.itemCount = this.cardList.size();
        this.updateScrollBounds2();
    }

    /**
     * Compares an item's effects with the first equipped item of the same type. Matching
     * attributes get delta = value - equipped value, and new ones get their full value. Attributes
     * only on the equipped item are appended with a negative delta and compareOnly set. Returns
     * false when no such item is equipped.
     */
    private boolean mergeEffects(Item other)
    {
        for (int i = 0; i < Player.cardsC.length; ++i) {
    		if (Player.cardsC[i] == null || Player.cardsC[i].template.type != other.template.type || other.effects == null || Player.cardsC[i].effects == null) continue;
    		
    		final ItemOption[] effects = other.effects;
    		final ItemOption[] equipped = Player.cardsC[i].effects;

    		for (int j2 = 0; j2 < effects.length; ++j2) {
    			for (int k = 0; k < equipped.length; ++k) {
    				if (effects[j2] != null && equipped[k] != null && effects[j2].attribute != null && equipped[k].attribute != null) {
    					if (effects[j2].attribute.id == equipped[k].attribute.id) {
    						// Example: new attack 30 against equipped attack 25 gives delta +5; a
    						// new defence 10 with no match gives +10; equipped health 40 missing
    						// here is appended with delta -40.
    						effects[j2].delta = effects[j2].value - equipped[k].value;
    						break;
    					} else if (k == equipped.length - 1) {
            				effects[j2].delta = effects[j2].value;
        				}
    				}
    			}
            }

    		ItemOption[] mergedEffects = copyEffects(effects);

    		// effects worn now but missing on the item are appended as removed ones
    		for (int k = 0; k < equipped.length; ++k) {
    			for (int l = 0; l < effects.length; ++l) {
    				if (effects[l] != null && equipped[k] != null && effects[l].attribute != null && equipped[k].attribute != null) {
    					if (equipped[k].attribute.id == effects[l].attribute.id) {
    						break;
    					} else if (l == effects.length - 1) {
    						final ItemOption e4 = new ItemOption();
    						e4.attribute = equipped[k].attribute;
    						e4.value = equipped[k].value;
    						e4.delta = -1 * equipped[k].value;
    						e4.compareOnly = true;

    						final ItemOption[] j3 = mergedEffects;
    						// The array grows by one, copying every entry into a new object before
    						// adding the removed attribute at the end.
    						mergedEffects = new ItemOption[mergedEffects.length + 1];
    						for (int n = 0; n < j3.length; ++n) {
    							mergedEffects[n] = new ItemOption();
    							mergedEffects[n].attribute = j3[n].attribute;
    							mergedEffects[n].value = j3[n].value;
    							mergedEffects[n].delta = j3[n].delta;
    							mergedEffects[n].compareOnly = j3[n].compareOnly;
    						}

    						mergedEffects[mergedEffects.length - 1] = e4;
    					}
    				}
    			}
            }

    		other.effects = copyEffects(mergedEffects);
            return true;
        }

    	return false;
    }

    /**
     * Returns a copy without the first entry whose attribute is the same object as the target's,
     * or the list itself when none matches. Example: removing index 1 of [a, b, c] gives [a, c].
     */
    private static ItemOption[] removeEffect(ItemOption[] list, ItemOption target) {
      int targetKind = 0;
      for (int i = 0; i < list.length; ++i) {
    	  if (list[i].attribute == target.attribute) {
    		  targetKind = i;
    		  break;
    	  } else if (i == list.length - 1) {
              return list;
          }
      }
      final ItemOption[] list2 = new ItemOption[list.length - 1];
      for (int j = 0; j < list2.length; ++j) {
          if (j < targetKind) {
              list2[j] = list[j];
          } else {
        	  list2[j] = list[j + 1];
          }
      }
      return list2;
  }

    /**
     * A copy with new ItemOption objects, so later delta changes do not reach the source entries.
     */
    private static ItemOption[] copyEffects(ItemOption[] other)
    {
    	final ItemOption[] arr = new ItemOption[other.length];
    	for (int i = 0; i < other.length; ++i) {
    		arr[i] = new ItemOption();
    		arr[i].attribute = other[i].attribute;
    		arr[i].value = other[i].value;
    		arr[i].delta = other[i].delta;
    		arr[i].compareOnly = other[i].compareOnly;
    	}
    	return arr;
    }

    /**
     * Builds the expanded text for an item. It strips old compareOnly lines (except attributes 15
     * to 17), re-runs the comparison, and lists effects with colour codes for gains and losses,
     * then required level, a separator and the description.
     */
    private void buildInfoText(Item o)
    {
        String s = "";
        if (o.effects != null) {
            ItemOption[] list = copyEffects(o.effects);
            for (int j = 0; j < o.effects.length; ++j) {
            	if (o.effects[j].attribute.id != 15 && o.effects[j].attribute.id != 16 && o.effects[j].attribute.id != 17 && o.effects[j].compareOnly) {
            		list = removeEffect(list, o.effects[j]);
            	}
            }
            o.effects = copyEffects(list);

            final boolean b2 = mergeEffects(o);
            for (int j = 0; j < o.effects.length; ++j) {
            	if (o.effects[j].attribute.id == 15 || o.effects[j].attribute.id == 16 || o.effects[j].attribute.id == 17) {
            		continue;
            	}

            	if (!b2) {
            		final String label = o.effects[j].getText();
            		if (!label.equals("")) {
            			final StringBuffer sb2 = new StringBuffer(String.valueOf(s));
            			int n = 0;
            			StringBuffer sb3;
            			if (j != 0) {
            				n = 1;
            				sb3 = new StringBuffer(String.valueOf(sb2.toString())).append("\n");
            			} else {
            				sb3 = sb2;
            			}
            			if (n != 0) {
            				s = sb3.append("|0|0|").append(label).toString();
            			} else {
            				// On the first effect the prefix is inserted at the very start; s is
            				// still empty then, so this matches appending.
            				s = sb3.insert(0, "|0|0|").append(label).toString();
            			}
            		}
            	} else {
            		String label;
            		if (o.effects[j].compareOnly) {
            			label = o.effects[j].getRemovedText();
            		} else {
            			if (o.effects[j].delta != 0) {
            				label = new StringBuffer().append(o.effects[j].getText())
            						.append(" (").append((o.effects[j].delta > 0)? "+" :"")
            						.append(o.effects[j].delta).append(")").toString();
            			} else {
            				label = o.effects[j].getText();
            			}
            		}

            		if (!label.equals("")) {
            			final StringBuffer sb4 = new StringBuffer(String.valueOf(s));
            			int n2 = 0;
            			StringBuffer sb5;
            			if (j != 0) {
            				n2 = 1;
            				sb5 = new StringBuffer(String.valueOf(sb4.toString())).append("\n");
            			} else {
            				sb5 = sb4;
            			}
            			if (o.effects[j].delta > 0) {
            				if (n2 != 0) {
            					s = sb5.append("|1|0|").append(label).toString();
            				} else {
            					s = sb5.insert(0, "|1|0|").append(label).toString();
            				}
            			} else if (o.effects[j].delta < 0) {
            				if (n2 != 0) {
            					s = sb5.append("|7|0|").append(label).toString();
            				} else {
            					s = sb5.insert(0, "|7|0|").append(label).toString();
            				}
            			} else {
            				if (n2 != 0) {
            					s = sb5.append("|0|0|").append(label).toString();
            				} else {
            					s = sb5.insert(0, "|0|0|").append(label).toString();
            				}
            			}
            		}
            	}
            }
        }

        final StringBuffer sb6 = new StringBuffer(String.valueOf(s));
        s = sb6.append("\n|0|0|C\u1ea5p \u0111\u1ed9 y\u00eau c\u1ea7u: ").append(o.template.requiredLevel).toString();

        final StringBuffer sb7 = new StringBuffer(String.valueOf(s));
        s = sb7.append("\n--").toString();

        final StringBuffer sb8 = new StringBuffer(String.valueOf(s));
        s = sb8.append("\n|3|").append(o.template.description).toString();

        layoutText(s, o);
    }

    /**
     * Detail text for a clan: name, slogan wrapped to listWidth-60 in font 1, a separator, then
     * level, members "n/max" and score formatted as money.
     */
    private void showChatDetail(ItemSlot card)
    {
        String text = "|0|" + card.name;
        String[] sArray = FontSet.normalFont.wrap(card.slogan, listWidth - 60);
        for (int i = 0; i < sArray.length; i++)
            text = text + "\n|1|" + sArray[i];

        text += "\n--";
        text += "\n|0|" + Strings.cardValueLabel() + ": " + card.level;
        text += "\n|0|" + Strings.cardAmountLabel() + ": " + card.members + "/" + card.maxMembers;
        text += "\n|3|" + Strings.priceLabel() + ": " + Format.formatMoney(card.score);
        new StringBuffer("chat= ").append(text);
        Debug.log();
        layoutText(text, null);
    }

    /**
     * Wraps text for drawPanel and sizes the expanded row: 12 pixels per line, 33 more for
     * buttons, and 10 more for sockets. Example: 5 lines with buttons gives 60+33+24 = 117, so
     * dragDelta is 94. activeMenu must be set first.
     */
    private void layoutText(String text, Item item)
    {
        itemLabels = FontSet.normalFont.wrap(text, contentBottom - 10);
        if (activeMenu.size() > 0)
            selectedRowHeight = itemLabels.length * 12 + 33 + rowHeight;
        else
            selectedRowHeight = itemLabels.length * 12 + rowHeight;
        if (item != null)
            if (item.socket > 0)
            {
                selectedRowHeight += 10;
                showExtra = true;
            } else
            {
                showExtra = false;
            }
        else
            showExtra = false;
        buildMenuLabels();
        expandOffset = 0;
        dragDelta = selectedRowHeight - (rowHeight - 1);
    }

    public static int getZero()
    {
        return 0;
    }

    public static void logEntry(int code, String message) {
        if (message != null && !message.equals("")) {
            new StringBuffer(String.valueOf(Strings.logPrefix())).append(" ").append(message);
            return;
        }
        new StringBuffer(String.valueOf(Strings.logPrefix())).append(" ").append(code);
        new StringBuffer(String.valueOf(code));
    }

    /**
     * Replaces the label of the room entry at the given index.
     */
    public final void setItemText(int index, String text)
    {
        ListEntry box;
        (box = (ListEntry) records.elementAt(index)).label = text;
    }

    /**
     * Creates the chat draft if needed, loads it with the dialog's text and shows it.
     */
    public final void showPanel() {
        if (popup == null)
            popup = new ChatDraft();
        popup.text = GameCanvas.inputDialog.textField.getText();
        popup.show(false);
    }

    /**
     * Achievement list with 50-pixel rows.
     */
    public final void resetList() {
        mode2 = 22;
        setViewMode(0);
        rowHeight = 50;
        itemCount = achievementList.size();
        updateScrollBounds2();
    }

    /**
     * Draws the visible achievement rows: rank stars, title, progress bar, "progress/target",
     * reward with coinImage, and wrapped text lines below.
     */
    private void paintItems(Graphics g) {
        int first = scrollOffset / rowHeight;
        int last = (scrollOffset + areaHeight) / rowHeight + 1;
        if (first < 0)
            first = 0;
        if (last > achievementList.size())
            last = achievementList.size();

        g.setClip(originX, originY, listWidth, areaHeight);
        g.translate(0, -scrollOffset);
        for (int row = first; row < last; row++) {
            MessageBox entry = (MessageBox) achievementList.elementAt(row);
            int iconX = originX;
            int iconY = originY + row * rowHeight;
            int iconHeight = rowHeight - 1;
            int textX = originX + 32;
            int rowY = originY + row * rowHeight;
            int rowTextWidth = listWidth - 32;
            int height = rowHeight - 1;

            FontSet font = FontSet.normalFont;
            if (row == selectedIndex) {
                height = selectedRowHeight;
                font = FontSet.highlightFont;
                g.setClip(2 + marginX, rowY, listWidth, iconHeight + expandOffset);
            }

            if (row > selectedIndex) {
                iconY += expandOffset;
                rowY += expandOffset;
            }

            int color;
            if (row == selectedIndex)
                color = 24725;
            else
                color = 11657202;

            g.setColor(color);
            g.fillRect(2 + marginX, rowY, rowWidth, height);
            for (int star = 0; star < entry.rank; star++)
                g.drawRegion(coinIcon, 0, 14, 12, 14, 0, iconX + 9 + star * 10, iconY + 10, 3);

            (row != selectedIndex ? FontSet.highlightFont : FontSet.titleFont).drawString(g, entry.title,
                    originX + labelInset, rowY + 1, 2);

            int barX = originX + labelInset - 50;
            int barY = rowY + 14;
            int progress = entry.percent;
            TrainingScreen.drawBar(TrainingScreen.backA, TrainingScreen.backB,
                    TrainingScreen.backC, barX, barY, 100, g);
            {
                // progress bar of width 100: left cap, middle segments up to 85, right cap
                Image fillLeft = TrainingScreen.colorB0;
                Image fillMiddle = TrainingScreen.colorB1;
                Image fillRight = TrainingScreen.colorB2;
                float top = barY;
                float left = barX;

                int filled = 0;
                // Middle segments cover 15 to 75 in four 15-pixel steps, each cut to the progress.
                // Example: progress 50 draws the left cap 0 to 15 and middles 15 to 30, 30 to 45
                // and 45 to 50.
                for (int step = 15; step <= 70; step += 15) {
                    filled += 15;
                    if (filled < progress) {
                        g.drawRegion(fillMiddle, 0, 0, progress - filled > 15 ? 15 : progress - filled, 7, 0,
                                left + filled, top, 0);
                    }
                }

                if (fillMiddle == TrainingScreen.backB) {
                    if (75 < progress) {
                        g.drawRegion(fillMiddle, 0, 0, progress - 75 > 10 ? 10 : progress - 75, 8, 0,
                                left + 75.0F, top, 0);
                    }
                } else if (75 < progress) {
                    g.drawRegion(fillMiddle, 0, 0, progress - 75 > 10 ? 10 : progress - 75, 7, 0,
                            left + 75.0F, top, 0);
                }

                if (progress > 0) {
                    g.drawRegion(fillLeft, 0, 0, progress > 15 ? 15 : progress, 7, 0, left + 0.0F, top, 0);
                }

                // The right cap covers 85 to 100 once progress passes 85.
                if (85 < progress) {
                    g.drawRegion(fillRight, 0, 0, progress - 85 > 15 ? 15 : progress - 85, 7, 0,
                            left + 85.0F, top, 0);
                }
            }

            FontSet.highlightFont.drawString(g, entry.progress + "/" + entry.target, originX
                    + (listWidth >> 1), rowY + 12, 2);
            font.drawString(g, String.valueOf(entry.reward), textX
                    + rowTextWidth - 17, rowY + 5, 1);
            g.drawImage(coinImage, textX + rowTextWidth - 16, rowY + 1, 0);
            for (int line = 0; line < entry.lines.length; line++) {
                font.drawString(g, entry.lines[line], originX + labelInset, rowY + 24 + line * 12, 2);
            }

            if (row == selectedIndex) {
                drawPanel(g, 2 + marginX, rowY + rowHeight - 1);
                g.translate(-g.getTranslateX(), -g.getTranslateY());
                g.translate(-scrollX, 0);
                g.translate(marginX, 0);
                g.setClip(-1000, -1000, 2000, 2000);

                g.setClip(originX, originY, listWidth, areaHeight);
                g.translate(0, -scrollOffset);
            }
        }
    }

    public final void resetGrid() {
        mode2 = 25;
        setViewMode(0);
        itemCount = rewardIds.length;
        updateScrollBounds2();
    }

    /**
     * Grid of mode 25 rows: a 34-pixel coloured cell by attackValues with the reward number, then
     * "cost/max" beside it. Rows whose reward id is -1 show only colours.
     */
    private void paintGrid(Graphics g) {
        g.setColor(16711680);
        g.setClip(originX, originY, listWidth, areaHeight);
        g.translate(0, -scrollOffset);
        for (int row = 0; row < attackValues.length; row++) {
            int textX = originX + 36;
            int rowY = originY + row * rowHeight;
            int textAreaWidth = listWidth - 36;
            int height = rowHeight - 1;
            int iconX = originX;
            int iconY = originY + row * rowHeight;
            int iconHeight = rowHeight - 1;

            if (rowY - scrollOffset <= originY + areaHeight
                    && rowY - scrollOffset >= originY - rowHeight) {
                g.setColor(row == selectedIndex ? 16383818 : 15196114);
                g.fillRect(textX, rowY, textAreaWidth, height);
                g.setColor(typeColors[attackValues[row]]);
                g.fillRect(iconX, iconY, 34, iconHeight);
                if (rewardIds[row] != -1) {
                    if (attackValues[row] != 1) {
                        FontSet.selectedFont.drawString(g, String.valueOf(rewardIds[row]), iconX + 17, rowY + 6, 2);
                    } else {
                        FontSet.normalFont.drawString(g, String.valueOf(rewardIds[row]), iconX + 17, rowY + 6, 2);
                    }

                    FontSet.smallFont.drawString(g, costTable[row] + "/" + itemMaxes[row], textX + 5, rowY + 6, 0);
                }

                if (row == selectedIndex) {
                    drawPanel(g, 2 + marginX, rowY + rowHeight - 1);

                    g.translate(-g.getTranslateX(), -g.getTranslateY());
                    g.translate(-scrollX, 0);
                    g.translate(marginX, 0);
                    g.setClip(-1000, -1000, 2000, 2000);
                    g.setClip(originX, originY, listWidth, areaHeight);
                    g.translate(0, -scrollOffset);
                }
            }
        }
    }

    /**
     * Trade list size: offered items plus three fixed rows (money, lock, accept) at the end.
     */
    public final void updateCount(boolean own) {
        itemCount = own ? tradeItems.size() + 3 : listB.size() + 3;
        selectedIndex = GameCanvas.isTouch ? -1 : 0;
        updateScrollBounds2();
    }

    /**
     * Starts a trade view: resets the lock and money state, empties both lists and restores the
     * trade tab labels. The layout is redone only on the main panel, then the current tab's list
     * is sized.
     */
    public final void onOpen(Player player) {
        mode2 = 24;
        tabNames[mode2] = defaultRows;
        actionLocked = false;
        closing = false;
        hasPending = false;
        tradeItems.removeAllElements();
        listB.removeAllElements();
        tradeMoney = 0;
        partnerTradeMoney = 0;

        if (this.equals(GameCanvas.panel)) {
            setViewMode(0);
        }
        if (tab == 0)
            setupItemList();
        if (tab == 1)
            updateCount(true);
        if (tab == 2)
            updateCount(false);
    }

    /**
     * Acts on a trade row. Item rows show details with a back button. On the own tab, the last
     * three rows open the money dialog, toggle the lock, or confirm.
     */
    private void onSelect() {
        GameCanvas.resetKeys();
        if (tab == 0 && this.equals(GameCanvas.panel)) {
            showItemMenu();
            return;
        }
        if (tab == 0 && this.equals(GameCanvas.tabletPanel) || tab == 2) {
            if (this.equals(GameCanvas.tabletPanel)) {
                selectedItem = (Item) GameCanvas.tabletPanel.listB
                        .elementAt(selectedIndex);
            } else {
                selectedItem = (Item) GameCanvas.panel.listB
                        .elementAt(selectedIndex);
            }

            activeMenu = new MenuList("");
            activeMenu.addElement(new Button(Strings.backLabel(), this, 8000, selectedItem));
            if (selectedItem != null) {
                buildInfoText(selectedItem);
            } else
                infoBox = null;
        }
        if (tab == 1) {
            // the last three rows are: money offer, lock toggle, accept
            if (selectedIndex == itemCount - 3) {
                // While locked, the money offer cannot change.
                if (closing) {
                    return;
                }
                if (GameCanvas.popup == null) {
                    (GameCanvas.inputDialog = new ChatDialog()).init(Strings.moneyInputTitle, new Button(
                            Strings.okLabel(), this, 7003, null), new Button(Strings.backLabel(), this, 7005, null), 1);

                    GameCanvas.inputDialog.show();
                    if (GameCanvas.isTouch && Graphics.scale > 1) {
                        GameCanvas.inputDialog.textField.focus();
                    }
                }
                return;
            }
            if (selectedIndex == itemCount - 2) {
                // Locking collapses the row and sends trade action 5. Unlocking closes the panel
                // and sends action 3. If the trade was already confirmed, the row only clears
                // actionLocked.
                if (!actionLocked) {
                    closing = !closing;
                    if (closing) {
                        cancel();
                        Network.getInstance().sendTradeAction((byte) 5, -1, (byte) -1, -1);
                        return;
                    }
                    closeScreen();
                    MessageBox.prepare();
                    Network.getInstance().sendTradeAction((byte) 3, -1, (byte) -1, -1);
                    return;
                }
                actionLocked = false;
                return;
            }
            if (selectedIndex == itemCount - 1) {
                // The accept row asks for confirmation only while locked, not yet confirmed, and
                // with the partner ready.
                if (closing && !actionLocked && hasPending) {
                    GameCanvas.showConfirm(Strings.tradeConfirmText,
                            new Button(Strings.yesLabel(), this, 7002, null),
                            new Button(Strings.noLabel(), this, 4005, null));
                }
            } else {
                if (closing) {
                    return;
                }
                selectedItem = (Item) GameCanvas.panel.tradeItems
                        .elementAt(selectedIndex);
                activeMenu = new MenuList("");
                activeMenu.addElement(new Button(Strings.backLabel(), this, 8000, selectedItem));
                if (selectedItem != null) {
                    buildInfoText(selectedItem);
                    return;
                }
                infoBox = null;
            }
        }
    }

    /**
     * Draws a trade list: item rows, then the money, lock and accept rows at the end. The own side
     * shows buttons and states; the partner side shows status text.
     */
    private void paintRows(Graphics g, boolean own)
    {
        g.setColor(16711680);
        g.setClip(originX, originY, listWidth, areaHeight);
        g.translate(0, -scrollOffset);
        Vector items = own ? tradeItems : listB;
        for (int i = 0; i < itemCount; i++)
        {
            int iconX = originX;
            int iconY = originY + i * rowHeight;
            int iconHeight = rowHeight - 1;
            int textX = originX + 32;
            int rowY = originY + i * rowHeight;
            int height = rowHeight - 1;
            // The three fixed rows never expand.
            if (i == selectedIndex && i < itemCount - 3)
            {
                height = selectedRowHeight;
                g.setClip(2 + marginX, rowY, listWidth, iconHeight + expandOffset);
            }
            if (i > selectedIndex)
            {
                iconY += expandOffset;
                rowY += expandOffset;
            }
            if (rowY - scrollOffset <= originY + areaHeight && rowY - scrollOffset >= originY - rowHeight)
            {
                if (i == itemCount - 1)
                {
                    if (own)
                    {
                        g.setColor(11657202);
                        g.fillRect(2 + marginX, rowY, rowWidth, height);
                        if (!closing)
                        {
                            if (!hasPending)
                                FontSet.normalFont.drawString(g, Strings.acceptPrefix + Strings.notYetSuffix, originX + listWidth / 2, rowY + height / 2 - 4, 2);
                            else
                                FontSet.normalFont.drawString(g, Strings.acceptPrefix + Strings.doneSuffix, originX + listWidth / 2, rowY + height / 2 - 4, 2);
                        }
                        else if (hasPending)
                        {
                            g.setColor(11657202);
                            g.fillRect(2 + marginX, rowY, rowWidth, height);

                            g.drawImage(i == selectedIndex ? TrainingScreen.btnFocusImage : TrainingScreen.btnImage, originX + listWidth - 5, rowY + 2, Debug.anchorTopRight);
                            (i == selectedIndex ? FontSet.highlightFont : FontSet.normalFont).drawString(g, Strings.acceptText, originX + listWidth - 22, rowY + 7, 2);
                            FontSet.normalFont.drawString(g, Strings.acceptPrefix + Strings.doneSuffix, originX + 5, rowY + height / 2 - 4, 0);
                        }
                        else
                        {
                            FontSet.normalFont.drawString(g, Strings.acceptPrefix + Strings.notYetSuffix, originX + listWidth / 2, rowY + height / 2 - 4, 2);
                        }
                    }
                }
                else
                if (i == itemCount - 2)
                {
                    if (own)
                    {
                        g.setColor(11657202);
                        g.fillRect(2 + marginX, rowY, rowWidth, height);
                        if (!actionLocked)
                        {
                            if (!closing)
                            {
                                g.drawImage(i == selectedIndex ? TrainingScreen.btnFocusImage : TrainingScreen.btnImage, originX + listWidth - 5, rowY + 2, Debug.anchorTopRight);
                                (i == selectedIndex ? FontSet.highlightFont : FontSet.normalFont).drawString(g, Strings.lockText, originX + listWidth - 22, rowY + 7, 2);
                                FontSet.normalFont.drawString(g, Strings.lockPrefix + Strings.notYetSuffix, originX + 5, rowY + height / 2 - 4, 0);
                            }
                            else
                            {
                                g.drawImage(i == selectedIndex ? TrainingScreen.btnFocusImage : TrainingScreen.btnImage, originX + listWidth - 5, rowY + 2, Debug.anchorTopRight);
                                (i == selectedIndex ? FontSet.highlightFont : FontSet.normalFont).drawString(g, Strings.unlockText(), originX + listWidth - 22, rowY + 7, 2);
                                FontSet.normalFont.drawString(g, Strings.lockPrefix + Strings.doneSuffix, originX + 5, rowY + height / 2 - 4, 0);
                            }
                        }
                    }
                    else
                    {
                        if (!hasPending)
                            FontSet.normalFont.drawString(g, Strings.partnerWaitingText, originX + listWidth / 2, rowY + height / 2 - 4, 2);
                        else
                            FontSet.normalFont.drawString(g, Strings.partnerReadyText, originX + listWidth / 2, rowY + height / 2 - 4, 2);
                    }
                }
                else
                if (i == itemCount - 3)
                {
                    if (closing)
                    {
                        {
                            g.setColor(8967679);
                            g.fillRect(2 + marginX, rowY, rowWidth, height);
                        }
                        {
                            g.setColor(8967679);
                            g.fillRect(iconX, iconY, 32, iconHeight);
                        }
                    }
                    else
                    {
                        {
                            g.setColor(i == selectedIndex ? 24725 : 11657202);
                            g.fillRect(2 + marginX, rowY, rowWidth, height);
                        }

                        {
                            g.setColor(i == selectedIndex ? 24725 : 11657202);
                            g.fillRect(iconX, iconY, 32, iconHeight);
                        }
                    }
                    g.drawImage(buffIcon, iconX + 16, iconY + iconHeight / 2, 3);
                    // The own side shows goldTotal and the partner side shows partnerTradeMoney.
                    FontSet.smallFont.drawString(g, new StringBuffer(String.valueOf(Format.formatMoney((long) (own ? tradeMoney : partnerTradeMoney)))).append(" ").append(Strings.currencyName()).toString(), textX + 5, rowY + 11, 0);
                    FontSet.selectedFont.drawString(g, Strings.moneyTitle, textX + 5, rowY, 0);
                }
                else
                {
                    // An empty item list stops drawing here, before the item rows.
                    if (items.size() == 0)
                        return;
                    if (closing)
                    {
                        {
                            g.setColor(8967679);
                            g.fillRect(2 + marginX, rowY, rowWidth, height);
                        }
                        {
                            g.setColor(8967679);
                            g.fillRect(iconX, iconY, 32, iconHeight);
                        }
                    }
                    else
                    {
                        {
                            g.setColor(i == selectedIndex ? 24725 : 11657202);
                            g.fillRect(2 + marginX, rowY, rowWidth, height);
                        }

                        {
                            g.setColor(i == selectedIndex ? 24725 : 11657202);
                            g.fillRect(iconX, iconY, 32, iconHeight);
                        }
                    }
                    FontSet font = FontSet.normalFont;
                    if (i == selectedIndex)
                    {
                        height = selectedRowHeight;
                        font = FontSet.selectedFont;
                        g.setClip(2 + marginX, rowY, listWidth, iconHeight + expandOffset);
                    }

                    Item item = (Item) items.elementAt(i);
                    {
                        int color = 11657202;
                        if (i == selectedIndex)
                            color = 24725;
                        else
                        if (i < 7)
                            color = 14281983;
                        else if (Player.cardsB[i - 7] != null)
                            if (Player.cardsB[i - 7].equipped)
                            {
                                color = 16755251;
                            }
                            else if (GameCanvas.panel != null && (GameCanvas.panel.mode2 == 19 || GameCanvas.panel.mode2 == 20) && Player.cardsB[i - 7].selected)
                            {
                                color = 8967679;
                            }
                        g.setColor(color);
                    }
                    g.fillRect(2 + marginX, rowY, rowWidth, height);
                    if (item != null && item.template != null)
                    {
                        int iconCenterX = iconX + 16 + (item.template.type == 5 ? 5 : 0) + (item.template.type != 10 && item.template.type != 12 ? 0 : -5);
                        int iconCenterY = iconY + iconHeight / 2;
                        SpriteDrawer.draw(g, item.template.iconId, iconCenterX, iconCenterY, 0, 3, true);
                        if (item.hasExpire)
                        {
                            drawBlinkIcon(g, marginX + listWidth - 13, iconY + 2);
                            if (i == selectedIndex)
                            {
                                String price = (item.days > 0 ? item.days + "n" : "") + (item.hours > 0 ? item.hours + "g" : "");
                                FontSet.highlightFont.drawString(g, price, marginX + listWidth - 24, rowY + 5, 1);
                            }
                            else
                            {
                                String price = (item.days > 0 ? item.days + "n" : "") + (item.hours > 0 ? item.hours + "g" : "");
                                FontSet.normalFont.drawString(g, price, marginX + listWidth - 24, rowY + 5, 1);
                            }
                        }
                    }
                    if (item != null && item.template != null)
                    {
                        int nameShift = item.template.type != 5 ? 0 : 7;
                        String name = item.template.name + (item.upgrade > 0 ? " +" + item.upgrade : "");
                        font.drawString(g, name, textX + 5 + nameShift + (item.template.type == 5 ? 5 : 0), rowY + 5, 0);
                        if (item.amount > 1)
                            FontSet.selectedFont.drawString(g, String.valueOf(item.amount), iconX + 23, iconY + 10, 0, FontSet.normalFont);
                        // durability shown as one of five 15x15 frames
                        int wear = 5 - item.durability / 20;
                        if (wear == 5)
                            wear = 4;
                        g.drawRegion(backgroundImage2, 0, wear * 15, 15, 15, 0, originX + listWidth + 3, rowY + height + 3, 40);
                    }
                    if (i == selectedIndex)
                        drawItemDetails(g, rowY, item);
                }
            }
        }
        paintScrollArrows(g);
    }

    /**
     * Drops the shared images, tables and arrays. The constructor reloads only its own
     * null-checked images; the ones loaded in initStatics come back only if initStatics runs
     * again.
     */
    public static void clears() {
        coinIcon = null;
        iconImage = null;
        labelTable = null;
        labelTableAlt = null;
        labelTableB = null;
        labelTableC = null;
        backgroundImage2 = null;
        iconTabOn = null;
        backgroundImage = null;
        iconCursor = null;
        iconArrow = null;
        arrowImage = null;
        bannerImage = null;
        iconCoin = null;
        iconFrameL = null;
        bd3Image = null;
        buffIcon = null;
        coinImage = null;
        firstIcon = null;
        borderImage = null;
        buaImage1 = null;
        emptySlotImage = null;
        rowWidth = 0;
        labelInset = 0;
        labels = null;
        icons = null;
        popupImage2 = null;
        popupImage1 = null;
        commandNames = null;
        defaultTitle = null;
        rewardIds = null;
        attackValues = null;
        costTable = null;
        itemMaxes = null;
        defaultRows = null;
    }
}
