/*
 * Drives a scrolling in-game menu panel that switches among many list screens. Each open or show
 * method stores a screen number in mode2, calls initLayout, works out itemCount from a static game
 * list or a passed ItemList, then calls clampScroll. The group screen picks one of three views
 * from the limited, active and connected flags, counts two header rows before its entries, and
 * chooses rows of tab and action labels for gridCells. Item detail text compares an item's stats
 * with the equipped item of the same kind and marks each gain or loss before handing the text to
 * layoutMessage. The screens share state through public fields and static arrays rather than
 * through arguments.
 */
package game4;

import game4.coreLG.Game;
import game4.coreLG.MyMidlet;

import javax.microedition.lcdui.Image;

// Menu panel: list screens, group screens and item stat comparison.
public final class MenuPanel implements Scrollable {
    public boolean busy;
    public int left;
    public int top;
    public int width;
    public int height;
    /**
     * Pixel height of one row; the ranking and group screens set it to 24, and refreshGroupScreen
     * multiplies it by itemCount to get the scrollable height.
     */
    private int rowHeight;
    public int scrollOffset;
    public int scrollY;
    private int maxScroll;
    /**
     * Saved scroll positions indexed by category; refreshGroupScreen restores scrollY from the
     * entry for the current category when that index is within the array.
     */
    private int[] itemOffsets;
    private int scrollX;
    public int mode2;
    public int category;
    public String[][] labels3;
    public int[] levels2;
    public int[] counts3;
    private String[][] barTexts;
    public String[][] cellGrid;
    public String[][][] cellGrid2;
    public int itemCount;
    private Item2 selectedItem;
    private Slot focusCell;
    public Slot[] characters;
    public Slot[] otherSlots;
    public ItemList leftLabel;
    public ItemList buyList;
    public Item2[] entries;
    public Item2[] equipItems;
    public static Image arrowUp;
    public static Image arrowDown;
    public static Image cursorImage;
    public byte currentTab;
    public byte dragFlag;
    public static int panelWidth;
    public int panelX;
    private int viewHeight;
    public PointerState detailPanel;
    /**
     * Row index of the current selection; -1 means no row is selected, and on the group screens
     * rows 0 and 1 are headers, so entries start at 2.
     */
    private int selectedIndex;
    private int hoverIndex;
    private boolean listReady;
    public boolean limited;
    public boolean connected;
    public boolean active;
    private boolean busy2;
    /**
     * Rows of tab and action labels rebuilt by refreshGroupScreen and refreshMemberScreen; how
     * many rows there are depends on group membership, role and member count.
     */
    private String[][] gridCells;
    private String pendingText;
    public String title;
    public static String[] labels;
    private boolean dirty2;
    private String[] names;
    private Fighter selectedPlayerCard;
    private int quantity;
    /**
     * Stat values copied from the first six entries of attributes each time openStats runs.
     */
    private int[] itemValues;
    private int[] itemBonuses;
    public boolean active2;
    public boolean confirmMode;
    private ItemList actionList;
    private byte mode;
    public ColorTable popup;
    private boolean canDisguise;
    private boolean canPickTarget;
    private boolean canClone;
    private boolean canLightning;
    /**
     * Static, so openBattleMenu and openRoomMenu overwrite each other's labels; whichever ran last
     * decides what the array holds.
     */
    private static String[] menuLabels;
    public ItemList buyLabel;
    private ItemList friendList;
    public ItemList counts;
    private ItemList groupList;
    public short[] attributes;
    public static int[] levels;
    public static int[] barColors;
    public ItemList guildList;
    public ItemList friendGdLabel;
    public boolean canRecruit;

    /**
     * Counts members from leftLabel. A null list gives zero rows and returns early, which leaves
     * the title text and scroll position as they were. The title uses the focused cell's name, or
     * else the player's own group name, so Fighter.instance.group must be non-null when focusCell
     * is null.
     */
    public final void showSlotMembers() {
        if (this.leftLabel == null) {
            this.itemCount = 0;
            return;
        }
        this.itemCount = this.leftLabel.size();
        this.pendingText = new StringBuffer(String.valueOf(Strings.membersTitle())).append(" ").append(this.focusCell != null ? this.focusCell.name : Fighter.instance.group.name).toString();
        this.scrollOffset = 0;
        this.scrollY = 0;
        // In touch mode no row starts selected until the user taps one; with key input the first
        // row is highlighted at once.
        this.selectedIndex = Game.touchMode ? -1 : 0;
        clampScroll();
    }

    /**
     * Clears busy2 and closes every open menu, dialog and text input through Game.
     */
    private void resetPanels() {
        this.busy2 = false;
        Game.closeMenus();
        Game.closeDialogs();
        Game.closeInput();
    }

    /**
     * Chooses the source from the counts: inventory is tried first (source byte 0), then storage
     * (byte 1). With 0 in inventory and 3 in storage the action goes out with byte 1. If both
     * counts are zero nothing is sent, but the popup is still closed.
     */
    private static void sendAction(Item2 item, int actionType) {
        if (item.inventoryCount > 0) {
            PacketSender.getInstance().sendItemAction((byte) 0, item.template.id, (byte) actionType);
        } else if (item.storageCount > 0) {
            PacketSender.getInstance().sendItemAction((byte) 1, item.template.id, (byte) actionType);
        }
        Game.closePopup();
    }

    /**
     * mode2 is reset to 0 before initLayout, so the layout is built for this generic screen and
     * not for whatever screen was open before.
     */
    public final void setMode(byte modeType) {
        this.mode = modeType;
        this.mode2 = 0;
        initLayout(0);
        setupCategory();
    }

    public final void showTopRanking() {
        this.mode2 = 18;
        initLayout(0);
        loadTopRanking();
    }

    /**
     * Row count is the length of the ranking list for the current category, so category must be a
     * valid index into Fighter.topLists.
     */
    private void loadTopRanking() {
        this.rowHeight = 24;
        this.itemCount = Fighter.topLists[this.category].length;
        new StringBuffer(">>>> n top ").append(this.category).append(" = ").append(this.itemCount);
        Diagnostics.log();
        clampScroll();
    }

    public final void openTabA() {
        this.mode2 = 2;
        initLayout(0);
        setupTabA();
    }

    public final void openTabB() {
        this.mode2 = 5;
        initLayout(0);
        setupTabB();
    }

    /**
     * Category 0 shows 4 fixed rows. Any other category shows 7 rows plus one per target slot, so
     * 3 slots give 10 rows. Earlier target choices are then cleared so that none carry over into
     * this menu.
     */
    public final void openTargetMenu() {
        this.mode2 = 20;
        initLayout(0);
        MenuPanel panel = this;
        if (panel.category == 0) {
            panel.itemCount = 4;
        } else {
            Item2[] items = Fighter.equipped;
            panel.itemCount = 7 + Fighter.targetSlots.length;
        }
        panel.clampScroll();
        for (int i = 0; i < Fighter.chosenTargets.length; i++) {
            Fighter.chosenTargets[i] = null;
        }
        // Slots can be null; only the filled ones are deselected.
        for (int i = 0; i < Fighter.targetSlots.length; i++) {
            if (Fighter.targetSlots[i] != null) {
                Fighter.targetSlots[i].selected = false;
            }
        }
    }

    /**
     * Works out which special action the current actor can use and builds the label list to match.
     * The four flags are reset on every call, so a flag from an earlier turn never lingers. With
     * no current actor all flags stay false and the plain four-label list is used.
     */
    public final void openBattleMenu() {
        this.canDisguise = false;
        this.canPickTarget = false;
        this.canClone = false;
        this.canLightning = false;
        ActorList actors = BattleScreen.playerManager;
        if (ActorList.hasCurrent()) {
            // characterType holds a single value, so at most one of the four flags can become
            // true: type 4 needs disguiseReady, 7 needs targetReady, 8 needs cloneReady and 3
            // needs lightningReady.
            if (ActorList.current().characterType == 4 && ActorList.current().disguiseReady) {
                this.canDisguise = true;
            }
            if (ActorList.current().characterType == 7) {
                if (ActorList.current().targetReady) {
                    this.canPickTarget = true;
                }
            } else if (ActorList.current().characterType == 8) {
                if (ActorList.current().cloneReady) {
                    this.canClone = true;
                }
            } else if (ActorList.current().characterType == 3 && ActorList.current().lightningReady) {
                this.canLightning = true;
            }
        }
        // With a special action the list has five labels, the action label first; without one it
        // has four. The remaining labels are built from the current values of
        // BattleScreen.showIcons, Fighter.dragMode and BattleScreen.chatEnabled, so reopening the
        // menu shows the current state of each toggle.
        if (this.canDisguise) {
            menuLabels = new String[]{"Gi\u1ea3 d\u1ea1ng", new StringBuffer(String.valueOf(BattleScreen.showIcons ? "T\u1eaft" : "B\u1eadt")).append(" icon").toString(), new StringBuffer("Ch\u1ebf \u0111\u1ed9 ").append(!Fighter.dragMode ? "k\u00e9o th\u1ea3" : "b\u00ecnh th\u01b0\u1eddng").toString(), new StringBuffer(String.valueOf(!BattleScreen.chatEnabled ? "B\u1eadt" : "T\u1eaft")).append(" t\u00e1n g\u1eabu").toString(), "Tho\u00e1t"};
        } else if (this.canPickTarget) {
            menuLabels = new String[]{"Ch\u1ecdn m\u1ee5c ti\u00eau", new StringBuffer(String.valueOf(BattleScreen.showIcons ? "T\u1eaft" : "B\u1eadt")).append(" icon").toString(), new StringBuffer("Ch\u1ebf \u0111\u1ed9 ").append(!Fighter.dragMode ? "k\u00e9o th\u1ea3" : "b\u00ecnh th\u01b0\u1eddng").toString(), new StringBuffer(String.valueOf(!BattleScreen.chatEnabled ? "B\u1eadt" : "T\u1eaft")).append(" t\u00e1n g\u1eabu").toString(), "Tho\u00e1t"};
        } else if (this.canClone) {
            menuLabels = new String[]{"Nh\u00e2n b\u1ea3n", new StringBuffer(String.valueOf(BattleScreen.showIcons ? "T\u1eaft" : "B\u1eadt")).append(" icon").toString(), new StringBuffer("Ch\u1ebf \u0111\u1ed9 ").append(!Fighter.dragMode ? "k\u00e9o th\u1ea3" : "b\u00ecnh th\u01b0\u1eddng").toString(), new StringBuffer(String.valueOf(!BattleScreen.chatEnabled ? "B\u1eadt" : "T\u1eaft")).append(" t\u00e1n g\u1eabu").toString(), "Tho\u00e1t"};
        } else if (this.canLightning) {
            menuLabels = new String[]{"S\u1ea5m s\u00e9t", new StringBuffer(String.valueOf(BattleScreen.showIcons ? "T\u1eaft" : "B\u1eadt")).append(" icon").toString(), new StringBuffer("Ch\u1ebf \u0111\u1ed9 ").append(!Fighter.dragMode ? "k\u00e9o th\u1ea3" : "b\u00ecnh th\u01b0\u1eddng").toString(), new StringBuffer(String.valueOf(!BattleScreen.chatEnabled ? "B\u1eadt" : "T\u1eaft")).append(" t\u00e1n g\u1eabu").toString(), "Tho\u00e1t"};
        } else {
            menuLabels = new String[]{new StringBuffer(String.valueOf(BattleScreen.showIcons ? "T\u1eaft" : "B\u1eadt")).append(" icon").toString(), new StringBuffer("Ch\u1ebf \u0111\u1ed9 ").append(!Fighter.dragMode ? "k\u00e9o th\u1ea3" : "b\u00ecnh th\u01b0\u1eddng").toString(), new StringBuffer(String.valueOf(!BattleScreen.chatEnabled ? "B\u1eadt" : "T\u1eaft")).append(" t\u00e1n g\u1eabu").toString(), "Tho\u00e1t"};
        }
        this.mode2 = 16;
        initLayout(0);
        // Category 0 lists the quick-menu entries instead of the labels just built.
        if (category == 0) {
            itemCount = Fighter.quickMenu.length;
        } else {
            itemCount = menuLabels.length;
        }
        clampScroll();
    }

    /**
     * Always builds nine labels. The row count depends on category: 0 gives 7 plus the number of
     * target slots, 1 gives the quick-menu length, and any other value gives the nine labels.
     */
    public final void openRoomMenu() {
        menuLabels = new String[]{"Tin nh\u1eafn", "Th\u00f4ng tin", new StringBuffer(String.valueOf(BattleScreen.showIcons ? "T\u1eaft" : "B\u1eadt")).append(" icon").toString(), "\u0110\u1ed5i khu v\u1ef1c", "Ch\u1ecdn chi\u1ebfn tr\u01b0\u1eddng", "Ch\u1ecdn ti\u1ec1n c\u01b0\u1ee3c", "Ch\u1ee9c n\u0103ng", new StringBuffer(String.valueOf(!BattleScreen.chatEnabled ? "B\u1eadt" : "T\u1eaft")).append(" t\u00e1n g\u1eabu").toString(), "Tho\u00e1t"};
        this.mode2 = 23;
        initLayout(0);
        if (category == 0) {
            itemCount = 7 + Fighter.targetSlots.length;
        } else if (this.category == 1) {
            itemCount = Fighter.quickMenu.length;
        } else {
            itemCount = menuLabels.length;
        }
        clampScroll();
    }

    public final void openChat() {
        this.mode2 = 6;
        initLayout(0);
        loadChatList();
    }

    public final void openItems() {
        this.mode2 = 4;
        initLayout(1);
        setupItems();
    }

    /**
     * Same clearing of target choices as openTargetMenu, but always with 4 rows whatever the
     * category.
     */
    public final void openTargetMenuShort() {
        this.mode2 = 19;
        this.initLayout(0);
        MenuPanel panel = this;
        this.itemCount = 4;
        panel.clampScroll();
        for (int i = 0; i < Fighter.chosenTargets.length; i++) {
            Fighter.chosenTargets[i] = null;
        }
        for (int i = 0; i < Fighter.targetSlots.length; i++) {
            if (Fighter.targetSlots[i] != null) {
                Fighter.targetSlots[i].selected = false;
            }
        }
    }

    /**
     * Counts maps whose name starts with "Boss"; the check is case-sensitive. When
     * ChatScreen.screenType is 4 only those maps are counted, otherwise all the others are. With
     * 12 maps, 3 of them boss maps, the result is 3 or 9.
     */
    public final void openMapList() {
        this.mode2 = 17;
        this.initLayout(0);
        int bossCount = 0;
        for (int index = 0; index < MapManager.mapFiles.size(); index++) {
            MapFile mapFile;
            if ((mapFile = (MapFile) MapManager.mapFiles.elementAt(index)).mapName.startsWith("Boss")) {
                bossCount++;
            }
        }
        if (ChatScreen.screenType != 4) {
            itemCount = MapManager.mapFiles.size() - bossCount;
        } else {
            itemCount = bossCount;
        }
        clampScroll();
    }

    /**
     * Counts every map, whatever its name.
     */
    public final void openAllMaps() {
        this.mode2 = 26;
        this.initLayout(0);
        this.itemCount = MapManager.mapFiles.size();
        this.clampScroll();
    }

    /**
     * The static labels array must already be filled before this is called.
     */
    public final void openLabelList() {
        this.mode2 = 27;
        this.initLayout(0);
        this.itemCount = labels.length;
        this.clampScroll();
    }

    /**
     * counts must be set before this call, since its size becomes the row count.
     */
    public final void showCounts() {
        this.mode2 = 8;
        this.initLayout(0);
        this.itemCount = counts.size();
        this.clampScroll();
    }

    /**
     * Keeps the list for later drawing and sizes the screen to it; friends must be non-null
     * because its size is read at once.
     */
    public final void setFriendList(ItemList friends) {
        this.friendList = friends;
        new StringBuffer("set friend size= ").append(friends.size());
        Diagnostics.log();
        this.mode2 = 9;
        this.initLayout(0);
        this.itemCount = friends.size();
        this.clampScroll();
    }

    /**
     * Shows a single row about one fighter. When the fighter is non-null, an action list is built
     * with one entry carrying action code 1073 and the fighter, and the fighter's display name is
     * laid out as the message. The selection is set to row 0 in both cases.
     */
    public final void showPlayerInfo(Fighter fighter) {
        this.selectedPlayerCard = fighter;
        this.mode2 = 28;
        this.initLayout(0);
        this.itemCount = 1;
        this.active2 = true;
        MenuPanel panel = this;
        if (this.selectedPlayerCard != null) {
            panel.actionList = new ItemList("cmd do fire player info");
            panel.actionList.addElement(new MenuItem("Chat", panel, 1073, panel.selectedPlayerCard));
            panel.layoutMessage(new StringBuffer("|1|").append(panel.selectedPlayerCard.displayName).toString(), null);
        }
        this.selectedIndex = 0;
    }

    public static void onOpen() {
    }

    /**
     * The group list is always requested. Members and messages are requested only when the player
     * belongs to a group whose id is not -1. category is reset to 0 before initGroupScreen, so the
     * scroll position saved for category 0 is the one restored.
     */
    public final void openGroup() {
        this.mode2 = 21;
        PacketSender.getInstance().requestGroups();
        if (Fighter.instance.group != null && Fighter.instance.group.id != -1) {
            PacketSender.getInstance().requestMembers();
            PacketSender.getInstance().requestMessages((byte) 0);
        }
        this.initLayout(0);
        this.category = 0;
        this.initGroupScreen();
        MessageBox.start();
    }

    // The first two rows of the list are not entries.
    private Slot getSelectedSlot() {
        // Three characters fill rows 2 to 4, so index 2 returns characters[0], index 4 returns
        // characters[2] and index 5 returns null. characters must be non-null once the index is at
        // least 2.
        if (selectedIndex < 2) {
            return null;
        }
        if (selectedIndex > characters.length + 1) {
            return null;
        }
        return characters[selectedIndex - 2];
    }

    /**
     * Uses the same two-row offset, but leftLabel wins over buyList when both are set, so buyList
     * must be non-null whenever leftLabel is null.
     */
    private LabelTable getSelectedMember() {
        if (selectedIndex < 2) {
            return null;
        }
        if (selectedIndex > (leftLabel != null ? leftLabel.size() : buyList.size()) + 1) {
            return null;
        }
        if (leftLabel != null) {
            return (LabelTable) this.leftLabel.elementAt(selectedIndex - 2);
        }
        return (LabelTable) this.buyList.elementAt(selectedIndex - 2);
    }

    /**
     * Builds a multi-line text from the entry: its label, its role name from LabelTable.getLabel,
     * its hint, a "--" separator, then a note line with its tip. Kind 2 gets a different line
     * prefix for the role line. selectedItem is cleared so no item stays tied to the panel while a
     * member is shown.
     */
    private void showMemberInfo(LabelTable label) {
        String header = new StringBuffer("|0|1|").append(label.label).toString();
        String roleColor = "\n|1|1|";
        if (label.kind == 0) {
            roleColor = "\n|1|1|";
        }
        if (label.kind == 1) {
            roleColor = "\n|1|1|";
        }
        if (label.kind == 2) {
            roleColor = "\n|0|1|";
        }
        String withRole = new StringBuffer(String.valueOf(header)).append(roleColor).append(LabelTable.getLabel(label.kind)).toString();
        String withHint = new StringBuffer(String.valueOf(withRole)).append("\n|3|1|").append(label.hint).toString();
        String withSeparator = new StringBuffer(String.valueOf(withHint)).append("\n--").toString();
        layoutMessage(new StringBuffer(String.valueOf(withSeparator)).append("\n|3|").append(Strings.noteLabel()).append(": ").append(label.tip).toString(), null);
        int[] parts = {label.col, label.row, label.layer};
        this.selectedItem = null;
    }

    /**
     * Adds a sender line from the first buyList entry whose id equals message.flags; if no entry
     * matches, that line is left out. buyList must be non-null. Each of the message's lines
     * follows the "--" separator in order.
     */
    private void showMessageInfo(ChatMessage2 message) {
        String header = new StringBuffer("|0|").append(message.text).toString();
        String text = new StringBuffer(String.valueOf(header)).append("\n|1|").append(LabelTable.getLabel(message.kind)).toString();
        for (int i = 0; i < buyList.size(); i++) {
            LabelTable label = (LabelTable) buyList.elementAt(i);
            if (message.flags == label.id) {
                text = new StringBuffer(String.valueOf(text)).append("\n|3|").append(Strings.senderLabel()).append(": ").append(label.count).toString();
                int[] parts = {label.col, label.row, label.layer};
                break;
            }
        }
        String body = new StringBuffer(String.valueOf(text)).append("\n--").toString();
        for (int i = 0; i < message.lines.length; i++) {
            body = new StringBuffer(String.valueOf(body)).append("\n").append(message.lines[i]).toString();
        }
        layoutMessage(body, null);
    }

    /**
     * The yes and no entries send action codes 2004 and 2005 back to this panel. The dialog is
     * modal, and it is enlarged only in touch mode when the graphics zoom is above 1.
     */
    private void showConfirmDialog() {
        Game.dialog.show(Strings.confirmQuestion(), new MenuItem(Strings.yesLabel(), this, 2004, null), new MenuItem(Strings.noLabel(), this, 2005, null), 0);
        Game.dialog.frame.modal = true;
        Game.dialog.open();
        if (Game.touchMode && GameGraphics.zoom > 1) {
            Game.dialog.frame.enlarge();
        }
    }

    /**
     * With no slots the row count stays 0 and clampScroll is not called, so the scroll position is
     * left as it was.
     */
    private void showOtherSlots() {
        this.listReady = false;
        this.itemCount = 0;
        if (this.otherSlots != null) {
            this.itemCount = this.otherSlots.length;
            clampScroll();
        }
    }

    /**
     * Rows 0 and 1 are headers, so an empty screen still has 2 rows. A player in a group starts on
     * the connected view, which lists messages; a player without a group starts on the limited
     * view, which lists groups. Without a group a title is also set and a search with an empty
     * query is sent. The selection is cleared only after refreshGroupScreen has run.
     */
    public final void initGroupScreen() {
        BattleScreen.overlayShown = false;
        this.rowHeight = 24;
        Diagnostics.log();
        this.itemCount = 2;
        if (Fighter.instance.group != null) {
            this.connected = true;
            this.active = false;
            this.limited = false;
        } else {
            this.connected = false;
            this.active = false;
            this.limited = true;
        }
        if (Fighter.instance.group != null) {
            this.itemCount = ChatMessage2.messages.size() + 2;
        }
        refreshGroupScreen();
        this.hoverIndex = -1;
        if (Fighter.instance.group == null) {
            this.title = Strings.noGroupTitle();
            PacketSender.getInstance().searchGroups("");
        }
        this.selectedIndex = -1;
    }

    /**
     * The view flags are checked in the order limited, active, connected. If none is set, the row
     * count and pendingText keep their old values. The tab and action rows are then chosen, and
     * the scroll range is recomputed inline.
     */
    public final void refreshGroupScreen() {
        Diagnostics.log();
        if (this.limited) {
            if (this.characters == null) {
                this.itemCount = 2;
            } else {
                this.itemCount = this.characters.length + 2;
            }
            this.pendingText = Strings.groupsTitle();
        } else if (this.active) {
            this.title = "";
            if (this.buyList == null) {
                this.itemCount = 2;
            } else {
                this.itemCount = this.buyList.size() + 2;
            }
            this.pendingText = Strings.membersTitle();
        } else if (this.connected) {
            this.itemCount = ChatMessage2.messages.size() + 2;
            this.pendingText = Strings.messagesTitle();
            this.title = "";
        }
        if (Fighter.instance.group == null) {
            // Outside a group two rows are shown. In a group but not in the member view, the first
            // row is added only when buyList holds more than one entry.
            this.gridCells = new String[][]{Strings.noGroupTabs(), Strings.noGroupActions()};
        } else if (!this.active) {
            // buyList may not be loaded yet; a null list is treated like a list with at most
            // one entry, here and in the member branches below.
            if (this.buyList != null && this.buyList.size() > 1) {
                this.gridCells = new String[][]{Strings.groupTabs(), Strings.groupActions()};
            } else {
                this.gridCells = new String[][]{Strings.groupActions()};
            }
        } else if (Fighter.instance.memberRole > 0) {
            this.gridCells = new String[][]{Strings.memberTabs(), Strings.memberSelectActions()};
        } else if (this.buyList != null && this.buyList.size() > 1) {
            this.gridCells = new String[][]{Strings.memberTabs(), Strings.memberSelectActions(), Strings.memberManageActions(), Strings.memberLeaveActions()};
        } else {
            this.gridCells = new String[][]{Strings.memberTabs(), Strings.memberManageActions(), Strings.memberLeaveActions()};
        }
        // With 10 rows of 24 pixels and a 180-pixel view, maxScroll is 240 - 180 = 60; a list
        // shorter than the view gives a negative value, which becomes 0.
        this.maxScroll = this.itemCount * this.rowHeight - this.viewHeight;
        if (this.maxScroll < 0) {
            this.maxScroll = 0;
        }
        // Restores the offset saved for this category; a category past the end of the array keeps
        // the current scroll.
        if (this.itemOffsets != null && this.category <= this.itemOffsets.length - 1) {
            this.scrollY = this.itemOffsets[this.category];
            this.scrollOffset = this.scrollY;
        }
        if (this.scrollY < 0) {
            this.scrollOffset = 0;
            this.scrollY = 0;
        }
        // A saved offset of 100 with maxScroll 60 is cut to 60, so the view never scrolls past the
        // last row.
        if (this.scrollY > this.maxScroll) {
            this.scrollOffset = this.maxScroll;
            this.scrollY = this.maxScroll;
        }
    }

    /**
     * Same choice of member rows as refreshGroupScreen, but counted from leftLabel instead of
     * buyList. The scroll goes back to the top instead of being restored, and players without a
     * group get the single memberListTabs row.
     */
    public final void refreshMemberScreen() {
        Diagnostics.log();
        this.title = "";
        if (this.leftLabel == null) {
            this.itemCount = 2;
        } else {
            this.itemCount = this.leftLabel.size() + 2;
        }
        this.pendingText = Strings.membersTitle();
        if (Fighter.instance.group == null) {
            this.gridCells = new String[][]{Strings.memberListTabs()};
        } else if (Fighter.instance.memberRole > 0) {
            this.gridCells = new String[][]{Strings.memberTabs(), Strings.memberSelectActions()};
        } else if (this.leftLabel != null && this.leftLabel.size() > 1) {
            this.gridCells = new String[][]{Strings.memberTabs(), Strings.memberSelectActions(), Strings.memberManageActions(), Strings.memberLeaveActions()};
        } else {
            this.gridCells = new String[][]{Strings.memberTabs(), Strings.memberManageActions(), Strings.memberLeaveActions()};
        }
        this.scrollOffset = 0;
        this.scrollY = 0;
        this.selectedIndex = Game.touchMode ? -1 : 0;
        this.clampScroll();
    }

    public static void onClose() {
    }

    /**
     * Reads the free points from the player, and attributes must hold at least six values.
     * modeChanged records whether another screen was showing before.
     */
    public final void openStats() {
        loadItemImages();
        this.quantity = MyMidlet.player.statPoints;
        this.itemValues = new int[6];
        for (int i = 0; i < 6; i++) {
            this.itemValues[i] = attributes[i];
        }
        int modeChanged = 0;
        if (this.mode2 != 7) {
            modeChanged = 1;
        }
        this.mode2 = 7;
        this.itemCount = names.length;
        // When not busy, the layout is rebuilt and every pending bonus is zeroed, so itemBonuses
        // must be non-null. When busy, layout and bonuses stay as they are, and clampScroll runs
        // only on arrival from another screen, so refreshing the open stats screen keeps its
        // scroll and pending bonuses.
        if (!busy) {
            initLayout(0);
            MenuPanel panel = this;
            clampScroll();
            for (int i1 = 0; i1 < itemBonuses.length; i1++) {
                itemBonuses[i1] = 0;
            }
            return;
        }
        if (modeChanged != 0) {
            clampScroll();
        }
    }

    /**
     * items must be non-null; it is kept as groupList and its size becomes the row count.
     */
    public final void showGroupList(ItemList items) {
        this.mode2 = 15;
        this.initLayout(0);
        ItemList list = items;
        MenuPanel panel = this;
        panel.groupList = list;
        panel.itemCount = panel.groupList.size();
        panel.clampScroll();
    }

    // Fills in stat differences against the equipped item of the same kind.
    private boolean compareWithEquipped(Item2 item) {
        for (int i = 0; i < Fighter.equipped.length; i++) {
            if (Fighter.equipped[i] != null && Fighter.equipped[i].template.kind == item.template.kind && item.stats != null && Fighter.equipped[i].stats != null) {
                StatEntry[] stats = item.stats;
                StatEntry[] otherStats = Fighter.equipped[i].stats;
                StatEntry[] current = stats;
                MenuPanel panel = this;
                for (int i1 = 0; i1 < current.length; i1++) {
                    for (int i2 = 0; i2 < otherStats.length; i2++) {
                        if (current[i1] != null && otherStats[i2] != null && current[i1].stat != null && otherStats[i2].stat != null) {
                            if (current[i1].stat.id == otherStats[i2].stat.id) {
                                current[i1].delta = current[i1].value - otherStats[i2].value;
                                break;
                            }
                            if (i2 == otherStats.length - 1) {
                                current[i1].delta = current[i1].value;
                            }
                        }
                    }
                }
                // Second pass: each equipped stat the item lacks is appended to the merged copy
                // with its value, delta set to the negative of that value and added set to true.
                // Equipped defence 4 becomes an entry with delta -4. The array grows by one for
                // each such stat.
                StatEntry[] merged = copyStats(current);
                for (int i1 = 0; i1 < otherStats.length; i1++) {
                    for (int i2 = 0; i2 < current.length; i2++) {
                        if (current[i2] != null && otherStats[i1] != null && current[i2].stat != null && otherStats[i1].stat != null) {
                            if (otherStats[i1].stat.id == current[i2].stat.id) {
                                break;
                            }
                            if (i2 == current.length - 1) {
                                StatEntry missing;
                                (missing = new StatEntry()).stat = otherStats[i1].stat;
                                missing.value = otherStats[i1].value;
                                missing.delta = -1 * otherStats[i1].value;
                                missing.added = true;
                                StatEntry entry = missing;
                                StatEntry[] previous = merged;
                                StatEntry[] grown = new StatEntry[merged.length + 1];
                                for (int i3 = 0; i3 < previous.length; i3++) {
                                    grown[i3] = new StatEntry();
                                    grown[i3].stat = previous[i3].stat;
                                    grown[i3].value = previous[i3].value;
                                    grown[i3].delta = previous[i3].delta;
                                    grown[i3].added = previous[i3].added;
                                }
                                grown[grown.length - 1] = entry;
                                merged = grown;
                            }
                        }
                    }
                }
                StatEntry[] result;
                // item.stats is replaced with a fresh copy, so the deltas and added entries stay
                // on the item until they are removed again.
                item.stats = result = copyStats(merged);
                return true;
            }
        }
        return false;
    }

    /**
     * Finds the first entry holding the same stat object as target, compared by reference and not
     * by id. If there is none, the same array is returned. Otherwise a new array one shorter is
     * built with later entries shifted down, so removing b from [a, b, c] gives [a, c].
     */
    private static StatEntry[] removeStat(StatEntry[] stats, StatEntry target) {
        int index = 0;
        for (int i1 = 0; i1 < stats.length; i1++) {
            if (stats[i1].stat == target.stat) {
                index = i1;
                break;
            }
            if (i1 == stats.length - 1) {
                return stats;
            }
        }
        StatEntry[] result = new StatEntry[stats.length - 1];
        for (int i1 = 0; i1 < result.length; i1++) {
            if (i1 < index) {
                result[i1] = stats[i1];
            } else {
                result[i1] = stats[i1 + 1];
            }
        }
        return result;
    }

    /**
     * Each entry gets a new StatEntry with its four fields copied, but the stat object itself is
     * shared with the source.
     */
    private static StatEntry[] copyStats(StatEntry[] stats) {
        StatEntry[] copy = new StatEntry[stats.length];
        for (int i = 0; i < stats.length; i++) {
            copy[i] = new StatEntry();
            copy[i].stat = stats[i].stat;
            copy[i].value = stats[i].value;
            copy[i].delta = stats[i].delta;
            copy[i].added = stats[i].added;
        }
        return copy;
    }

    // Builds the stat text of an item, marking gains and losses against the equipped one.
    private void showItemStats(Item2 equipment) {
        // First removes added entries left by an earlier comparison, which may have been against a
        // different equipped item; ids 15, 16 and 17 are kept even when added. compareWithEquipped
        // then rebuilds the deltas, and those three ids are left out of the text.
        String text = "";
        if (equipment.stats != null) {
            StatEntry[] filtered = copyStats(equipment.stats);
            for (int i = 0; i < equipment.stats.length; i++) {
                if (equipment.stats[i].stat.id != 15 && equipment.stats[i].stat.id != 16 && equipment.stats[i].stat.id != 17 && equipment.stats[i].added) {
                    filtered = removeStat(filtered, equipment.stats[i]);
                }
            }
            equipment.stats = copyStats(filtered);
            boolean hasEquipped = compareWithEquipped(equipment);
            for (int i = 0; i < equipment.stats.length; i++) {
                if (equipment.stats[i].stat.id != 15 && equipment.stats[i].stat.id != 16 && equipment.stats[i].stat.id != 17) {
                    // Without an equipped item to compare against, each stat shows only its plain
                    // description.
                    if (!hasEquipped) {
                        String line;
                        if (!(line = equipment.stats[i].describe()).equals("")) {
                            if (i != 0) {
                                text = new StringBuffer(String.valueOf(text)).append("\n").toString();
                            }
                            text = new StringBuffer(String.valueOf(text)).append("|0|0|").append(line).toString();
                        }
                    } else {
                        String line;
                        // A stat only the equipped item has uses describeRemoved. A nonzero delta
                        // is appended in brackets: 3 gives " (+3)", and -2 gives " (-2)" because a
                        // negative number carries its own sign.
                        if (equipment.stats[i].added) {
                            line = equipment.stats[i].describeRemoved();
                        } else if (equipment.stats[i].delta != 0) {
                            line = new StringBuffer(String.valueOf(equipment.stats[i].describe())).append(" (").append(equipment.stats[i].delta > 0 ? "+" : "").append(equipment.stats[i].delta).append(")").toString();
                        } else {
                            line = equipment.stats[i].describe();
                        }
                        if (!line.equals("")) {
                            if (i != 0) {
                                text = new StringBuffer(String.valueOf(text)).append("\n").toString();
                            }
                            // The line prefix follows the sign of delta, with one prefix for
                            // gains, another for losses and a third for no change.
                            if (equipment.stats[i].delta > 0) {
                                text = new StringBuffer(String.valueOf(text)).append("|1|0|").append(line).toString();
                            } else if (equipment.stats[i].delta < 0) {
                                text = new StringBuffer(String.valueOf(text)).append("|7|0|").append(line).toString();
                            } else {
                                text = new StringBuffer(String.valueOf(text)).append("|0|0|").append(line).toString();
                            }
                        }
                    }
                }
            }
        }
        // The required level, a "--" separator and the item's name always follow the stats, even
        // when the item has none, and the item is passed to layoutMessage along with the text.
        String withLevel = new StringBuffer(String.valueOf(text)).append("\n|0|0|C\u1ea5p \u0111\u1ed9 y\u00eau c\u1ea7u: ").append(equipment.template.requiredLevel).toString();
        String withSeparator = new StringBuffer(String.valueOf(withLevel)).append("\n--").toString();
        layoutMessage(new StringBuffer(String.valueOf(withSeparator)).append("\n|3|").append(equipment.template.name).toString(), equipment);
    }
}
