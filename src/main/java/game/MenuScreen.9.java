/*
 * Drives a multi-purpose scrolled list screen. Most open... and build... methods store a numeric
 * screen code in mode2, reset the tab with setTab, set itemCount from a shared game table or list,
 * and call recalcScrollRange so the scroll limits match the new row count. The clan path runs
 * openSettings, then startSession, then refreshPage. It switches among the clan-list, member and
 * message views through three boolean flags and rebuilds the command entries in itemHeights.
 * Equipment detail text is built by buildEquipText. It strips earlier comparison stats, lets
 * applyEquipment compare the item with the equipped item of the same slot, and colour-tags each
 * stat line before layoutLines. Counts come from static state on Character, Battle, BattleData and
 * GameState2, so they reflect whatever those hold at call time.
 */
package game;

import game.coreLG.GameCore;
import game.coreLG.MyMidlet;

import javax.microedition.lcdui.Image;

public final class MenuScreen implements ActionListener {
    public boolean keepState;
    public int posX;
    public int posY;
    public int width;
    public int height;
    /**
     * Pixel height of one row; refreshPage multiplies it by itemCount to get the total content
     * height. loadTopPage and startSession set it to 24.
     */
    private int rowHeight;
    /**
     * After refreshPage, scrollOffset and scrollY hold the same value, clamped to the range
     * 0..maxScroll.
     */
    public int scrollOffset;
    public int scrollY;
    /**
     * Largest scroll position: itemCount * rowHeight - areaHeight, floored at 0.
     */
    private int maxScroll;
    /**
     * Saved scroll positions, one per tab, indexed by selectedIndex2. refreshPage restores from it
     * only when the tab index is within its length.
     */
    private int[] paramInts;
    private int visibleRows;
    /**
     * Numeric code of the screen currently shown. Each open method writes its own value, for
     * example 7 for equipment, 16 for options and 21 for the clan screen.
     */
    public int mode2;
    /**
     * Current tab index. Several builders pick their row source from it: tab 0 usually lists one
     * table, and other tabs list another.
     */
    public int selectedIndex2;
    public String[][] cellTexts;
    public int[] cellColors;
    public int[] cellWidths;
    private String[][] infoTexts;
    public String[][] descriptions;
    public String[][][] pages;
    public int itemCount;
    private Card detailCard;
    private Clan selectedInfo;
    public Clan[] leftSlots;
    public Clan[] rightSlots;
    public ItemList primaryList;
    public ItemList secondaryList;
    public Card[] leftCards;
    public Card[] rightCards;
    public static Image statusIcon;
    public static Image arrowUp;
    public static Image arrowDown;
    public byte category;
    public byte subCategory;
    public static int globalIndex;
    public int pageIndex;
    private int areaHeight;
    public MenuPanel panel;
    /**
     * Highlighted row. In the clan lists the first two rows are fixed, so data rows start at index
     * 2. The value -1 means no row is selected.
     */
    private int selectedIndex;
    private int chosenOption;
    private boolean confirmed;
    public boolean clanListMode;
    public boolean messageMode;
    public boolean memberMode;
    private boolean popupVisible;
    /**
     * Command entries for the clan screen. Each element is a String[] obtained from Strings, and
     * the set depends on clan membership, view and rank.
     */
    private String[][] itemHeights;
    private String header;
    public String title;
    public static String[] labels;
    private boolean loading;
    private String[] equipLabels;
    private Character targetPlayer;
    private int savedCoins;
    /**
     * Snapshot of the first six entries of costs, taken when the equipment screen opens.
     */
    private int[] savedCosts;
    private int[] changes;
    public boolean showPlayerInfo;
    public boolean highlighted;
    private ItemList playerCommands;
    private byte mode;
    public InfoPanel infoPanel;
    private boolean canDisguise;
    private boolean canTarget;
    private boolean canClone;
    private boolean canThunder;
    /**
     * Static, so the label set last built by buildOptionMenu or buildMainMenu is shared by every
     * instance.
     */
    private static String[] optionLabels;
    public ItemList questList;
    private ItemList friendList;
    public ItemList statList;
    private ItemList objectList;
    public short[] costs;
    public static int[] itemIcons;
    public static int[] itemFrames;
    public ItemList historyList;
    public ItemList rankList;
    public boolean dirty;

    /**
     * Returns with itemCount 0 and leaves the header untouched when primaryList is absent.
     * Otherwise it titles the list with the inspected clan's name, falling back to the player's
     * own clan.
     */
    public final void setupMenu() {
        if (primaryList == null) {
            itemCount = 0;
            return;
        }
        itemCount = primaryList.size();
        header = new StringBuffer(String.valueOf(Strings.membersTitle())).append(" ").append(selectedInfo != null ? selectedInfo.name : Character.current.clan.name).toString();
        scrollOffset = 0;
        scrollY = 0;
        // Touch devices start with no row selected (-1); key devices start on the first row.
        selectedIndex = GameCore.isTouch ? -1 : 0;
        recalcScrollRange();
    }

    private void clearState() {
        popupVisible = false;
        GameCore.clearMenu();
        GameCore.clearDialog();
        GameCore.clearInput();
    }

    /**
     * Sends source byte 0 when the card is in the inventory and 1 when it is only in storage. When
     * both counts are zero nothing is sent, yet the menu still closes. The command is narrowed to
     * a byte.
     */
    private static void sendItemCommand(Card card, int command) {
        if (card.inventoryCount > 0) {
            Network.getInstance().sendTriple((byte) 0, card.template.id, (byte) command);
        } else if (card.storageCount > 0) {
            Network.getInstance().sendTriple((byte) 1, card.template.id, (byte) command);
        }
        GameCore.closeMenu();
    }

    /**
     * Clears mode2 and returns to tab 0 before onEnter runs, so onEnter always starts from the
     * first tab.
     */
    public final void setMode(byte newMode) {
        mode = newMode;
        mode2 = 0;
        setTab(0);
        onEnter();
    }

    public final void openTopMenu() {
        mode2 = 18;
        setTab(0);
        loadTopPage();
    }

    private void loadTopPage() {
        rowHeight = 24;
        // selectedIndex2 must be a valid index into Character.topLists, because the current tab
        // picks which top list is shown.
        itemCount = Character.topLists[selectedIndex2].length;
        new StringBuffer(">>>> n top ").append(selectedIndex2).append(" = ").append(itemCount);
        Debug.trace();
        recalcScrollRange();
    }

    public final void openSecondMenu() {
        mode2 = 2;
        setTab(0);
        setItemsForTab0();
    }

    public final void openFifthMenu() {
        mode2 = 5;
        setTab(0);
        buildFifthList();
    }

    public final void openCloneMenu() {
        mode2 = 20;
        setTab(0);
        // Tab 0 shows four fixed rows. Other tabs show seven fixed rows plus one per selectable
        // item, so five items give 12 rows.
        if (selectedIndex2 == 0) {
            itemCount = 4;
        } else {
            itemCount = 7 + Character.selectableItems.length;
        }
        recalcScrollRange();
        // Empties the slot choices and clears every selected flag so a new pick starts blank. Null
        // items are skipped.
        for (int i = 0; i < Character.selectedSlots.length; ++i) {
            Character.selectedSlots[i] = null;
        }
        for (int i = 0; i < Character.selectableItems.length; ++i) {
            if (Character.selectableItems[i] != null) {
                Character.selectableItems[i].selected = false;
            }
        }
    }

    /**
     * The four ability flags are cleared first so a previous battle turn cannot leave one set.
     */
    public final void buildOptionMenu() {
        canDisguise = false;
        canTarget = false;
        canClone = false;
        canThunder = false;
        if (Battle.isActive()) {
            // Character type 4 checks the disguise flag, while types 7, 8 and 3 form an else-if
            // chain. A player has one type, so at most one flag becomes true.
            if (Battle.currentPlayer().characterType == 4 && Battle.currentPlayer().disguiseReady) {
                canDisguise = true;
            }
            if (Battle.currentPlayer().characterType == 7) {
                if (Battle.currentPlayer().targetReady) {
                    canTarget = true;
                }
            } else if (Battle.currentPlayer().characterType == 8) {
                if (Battle.currentPlayer().cloneReady) {
                    canClone = true;
                }
            } else if (Battle.currentPlayer().characterType == 3 && Battle.currentPlayer().thunderReady) {
                canThunder = true;
            }
        }
        // With an ability available the menu has five labels, with the ability entry first;
        // otherwise it has four. The toggle labels show the action that flips the current
        // showHints, dragMode or chatEnabled state.
        if (canDisguise) {
            optionLabels = new String[]{
                    "Giả dạng",
                    new StringBuffer(String.valueOf(GameState2.showHints ? "Tắt" : "Bật")).append(" icon").toString(),
                    new StringBuffer("Chế độ ").append(!Character.dragMode ? "kéo thả" : "bình thường").toString(),
                    new StringBuffer(String.valueOf(!GameState2.chatEnabled ? "Bật" : "Tắt")).append(" tán gẫu").toString(),
                    "Thoát"
            };
        } else if (canTarget) {
            optionLabels = new String[]{
                    "Chọn mục tiêu",
                    new StringBuffer(String.valueOf(GameState2.showHints ? "Tắt" : "Bật")).append(" icon").toString(),
                    new StringBuffer("Chế độ ").append(!Character.dragMode ? "kéo thả" : "bình thường").toString(),
                    new StringBuffer(String.valueOf(!GameState2.chatEnabled ? "Bật" : "Tắt")).append(" tán gẫu").toString(),
                    "Thoát"
            };
        } else if (canClone) {
            optionLabels = new String[]{
                    "Nhân bản",
                    new StringBuffer(String.valueOf(GameState2.showHints ? "Tắt" : "Bật")).append(" icon").toString(),
                    new StringBuffer("Chế độ ").append(!Character.dragMode ? "kéo thả" : "bình thường").toString(),
                    new StringBuffer(String.valueOf(!GameState2.chatEnabled ? "Bật" : "Tắt")).append(" tán gẫu").toString(),
                    "Thoát"
            };
        } else if (canThunder) {
            optionLabels = new String[]{
                    "Sấm sét",
                    new StringBuffer(String.valueOf(GameState2.showHints ? "Tắt" : "Bật")).append(" icon").toString(),
                    new StringBuffer("Chế độ ").append(!Character.dragMode ? "kéo thả" : "bình thường").toString(),
                    new StringBuffer(String.valueOf(!GameState2.chatEnabled ? "Bật" : "Tắt")).append(" tán gẫu").toString(),
                    "Thoát"
            };
        } else {
            optionLabels = new String[]{
                    new StringBuffer(String.valueOf(GameState2.showHints ? "Tắt" : "Bật")).append(" icon").toString(),
                    new StringBuffer("Chế độ ").append(!Character.dragMode ? "kéo thả" : "bình thường").toString(),
                    new StringBuffer(String.valueOf(!GameState2.chatEnabled ? "Bật" : "Tắt")).append(" tán gẫu").toString(),
                    "Thoát"
            };
        }

        mode2 = 16;
        setTab(0);
        // Tab 0 lists Character.options; any other tab lists the labels just built.
        if (selectedIndex2 == 0) {
            itemCount = Character.options.length;
        } else {
            itemCount = optionLabels.length;
        }
        recalcScrollRange();
    }

    public final void buildMainMenu() {
        // The nine labels are rebuilt on every call so the icon and chat toggles reflect the
        // current settings.
        optionLabels = new String[]{
                "Tin nhắn",
                "Thông tin",
                new StringBuffer(String.valueOf(GameState2.showHints ? "Tắt" : "Bật")).append(" icon").toString(),
                "Đổi khu vực",
                "Chọn chiến trường",
                "Chọn tiền cược",
                "Chức năng",
                new StringBuffer(String.valueOf(!GameState2.chatEnabled ? "Bật" : "Tắt")).append(" tán gẫu").toString(),
                "Thoát"
        };
        mode2 = 23;
        setTab(0);
        // Tab 0 has seven fixed rows plus one per selectable item, tab 1 lists Character.options,
        // and later tabs list the nine labels.
        if (selectedIndex2 == 0) {
            itemCount = 7 + Character.selectableItems.length;
        } else if (selectedIndex2 == 1) {
            itemCount = Character.options.length;
        } else {
            itemCount = optionLabels.length;
        }
        recalcScrollRange();
    }

    public final void openQuestMenu() {
        mode2 = 6;
        setTab(0);
        buildChatList();
    }

    public final void openFriendMenu() {
        mode2 = 4;
        setTab(1);
        setItemsFromCI();
    }

    public final void openTrainMenu() {
        mode2 = 19;
        setTab(0);
        itemCount = 4;
        recalcScrollRange();
        for (int i = 0; i < Character.selectedSlots.length; ++i) {
            Character.selectedSlots[i] = null;
        }
        for (int i = 0; i < Character.selectableItems.length; ++i) {
            if (Character.selectableItems[i] != null) {
                Character.selectableItems[i].selected = false;
            }
        }
    }

    public final void openMonsterMenu() {
        mode2 = 17;
        setTab(0);
        int bossCount = 0;
        // Counts monsters whose name starts with "Boss". In game mode 4 only those are listed;
        // otherwise only the rest are. For example, 10 monsters with 3 bosses give 3 rows in mode
        // 4 and 7 rows otherwise.
        for (int i = 0; i < BattleData.monsters.size(); ++i) {
            MonsterEntry q = (MonsterEntry) BattleData.monsters.elementAt(i);
            if (q.name.startsWith("Boss")) {
                ++bossCount;
            }
        }
        if (Game3.gameMode != 4) {
            itemCount = BattleData.monsters.size() - bossCount;
        } else {
            itemCount = bossCount;
        }
        recalcScrollRange();
    }

    public final void openMissionMenu() {
        mode2 = 26;
        setTab(0);
        itemCount = BattleData.monsters.size();
        recalcScrollRange();
    }

    public final void openItemMenu() {
        mode2 = 27;
        setTab(0);
        itemCount = labels.length;
        recalcScrollRange();
    }

    public final void openStatMenu() {
        mode2 = 8;
        setTab(0);
        // statList must already be set, because its size becomes the row count.
        itemCount = statList.size();
        recalcScrollRange();
    }

    public final void showFriendList(ItemList list) {
        // The list is kept so that later drawing and selection can read the friend entries.
        friendList = list;
        new StringBuffer("set friend size= ").append(list.size());
        Debug.trace();
        mode2 = 9;
        setTab(0);
        itemCount = list.size();
        recalcScrollRange();
    }

    /**
     * Shows a single row with the player's details. When the player is present it builds one Chat
     * button, with action id 1073 and the player attached, and lays out the name with a "|1|" tag.
     * Without a player, playerCommands keeps its earlier contents. No scroll range is computed
     * here.
     */
    public final void openFireMenu(Character player) {
        targetPlayer = player;
        mode2 = 28;
        setTab(0);
        itemCount = 1;
        showPlayerInfo = true;
        if (targetPlayer != null) {
            playerCommands = new ItemList("cmd do fire player info");
            playerCommands.addElement(new Button("Chat", this, 1073, targetPlayer));
            layoutLines(new StringBuffer("|1|").append(targetPlayer.name).toString(), null);
        }
        selectedIndex = 0;
    }

    public static void onShow2() {
    }

    public final void openSettings() {
        mode2 = 21;
        // The clan screen is always requested, but members and messages are only requested when
        // the player belongs to a clan whose id is not -1.
        Network.getInstance().requestClanScreen();
        if (Character.current.clan != null && Character.current.clan.id != -1) {
            Network.getInstance().requestClanMembers();
            Network.getInstance().requestClanMessages((byte) 0);
        }
        // Local state is reset to tab 0 and a new clan session after the requests are sent.
        setTab(0);
        selectedIndex2 = 0;
        startSession();
        GameState.reset();
    }

    /**
     * Maps the highlighted row to a clan slot by skipping the two fixed rows. For example, row 3
     * gives leftSlots[1], and with four slots only rows 2 to 5 return a clan.
     */
    private Clan currentProfile() {
        if (selectedIndex < 2) {
            return null;
        }
        if (selectedIndex > leftSlots.length + 1) {
            return null;
        }
        return leftSlots[selectedIndex - 2];
    }

    /**
     * Reads from primaryList when it exists and otherwise from secondaryList. The upper bound is
     * checked against the same list that is then indexed.
     */
    private ClanMember currentReward() {
        if (selectedIndex < 2) {
            return null;
        }
        if (selectedIndex > (primaryList != null ? primaryList.size() : secondaryList.size()) + 1) {
            return null;
        }
        if (primaryList != null) {
            return (ClanMember) primaryList.elementAt(selectedIndex - 2);
        }
        return (ClanMember) secondaryList.elementAt(selectedIndex - 2);
    }

    /**
     * Builds tagged text in which each line starts with a "|n|" style prefix that layoutLines
     * reads. Alignment 2 uses a "|0|1|" prefix for the alignment text line, and alignments 0 and 1
     * keep "|1|1|".
     */
    private void buildRewardText(ClanMember reward) {
        String text = new StringBuffer("|0|1|").append(reward.text).toString();
        String color = "\n|1|1|";
        if (reward.align == 0) {
            color = "\n|1|1|";
        }
        if (reward.align == 1) {
            color = "\n|1|1|";
        }
        if (reward.align == 2) {
            color = "\n|0|1|";
        }
        text = new StringBuffer(String.valueOf(text)).append(color).append(ClanMember.textForKey(reward.align)).toString();
        text = new StringBuffer(String.valueOf(text)).append("\n|3|1|").append(reward.hint).toString();
        text = new StringBuffer(String.valueOf(text)).append("\n--").toString();
        // A "--" separator splits the heading from the note line. detailCard is cleared so no card
        // accompanies this text.
        layoutLines(new StringBuffer(String.valueOf(text)).append("\n|3|").append(Strings.noteLabel()).append(": ").append(reward.label).toString(), null);
        int[] pal = new int[]{reward.offsetX, reward.offsetY, reward.spacing};
        detailCard = null;
    }

    private void buildQuestText(ChatMessage chat) {
        String content = new StringBuffer("|0|").append(chat.title).toString();
        content = new StringBuffer(String.valueOf(content)).append("\n|1|").append(ClanMember.textForKey(chat.kind)).toString();
        // Finds the first member whose index equals the message's timeCode and adds that member's
        // flags as the sender line. When no member matches, the sender line is omitted.
        for (int i = 0; i < secondaryList.size(); ++i) {
            ClanMember reward = (ClanMember) secondaryList.elementAt(i);
            if (chat.timeCode != reward.index) {
                continue;
            }
            content = new StringBuffer(String.valueOf(content)).append("\n|3|").append(Strings.senderLabel()).append(": ").append(reward.flags).toString();
            int[] pal2 = new int[]{reward.offsetX, reward.offsetY, reward.spacing};
            break;
        }
        content = new StringBuffer(String.valueOf(content)).append("\n--").toString();
        // The message body follows the "--" separator, one line per entry in chat.lines.
        for (int i = 0; i < chat.lines.length; ++i) {
            content = new StringBuffer(String.valueOf(content)).append("\n").append(chat.lines[i]).toString();
        }
        layoutLines(content, null);
    }

    private void showConfirmDialog() {
        // OK sends action 2004 and Cancel sends action 2005 back to this listener. The left button
        // starts highlighted.
        GameCore.dialog.setContent(Strings.confirmText(), new Button(Strings.okLabel(), this, 2004, null), new Button(Strings.cancelLabel(), this, 2005, null), 0);
        GameCore.dialog.leftButton.highlighted = true;
        GameCore.dialog.show();
        // On touch devices with zoomLevel above 1, the left button also receives focus.
        if (GameCore.isTouch && DialogElement.zoomLevel > 1) {
            GameCore.dialog.leftButton.focus();
        }
    }

    private void resetQuestList() {
        confirmed = false;
        // When rightSlots is absent the row count becomes 0 but recalcScrollRange is not called,
        // so the old scroll limits stay in place.
        itemCount = 0;
        if (rightSlots != null) {
            itemCount = rightSlots.length;
            recalcScrollRange();
        }
    }

    public final void startSession() {
        GameState2.clanUpdated = false;
        rowHeight = 24;
        Debug.trace();
        itemCount = 2;
        // Members of a clan open on the message view; players without a clan open on the clan-list
        // view.
        if (Character.current.clan != null) {
            messageMode = true;
            memberMode = false;
            clanListMode = false;
        } else {
            messageMode = false;
            memberMode = false;
            clanListMode = true;
        }
        if (Character.current.clan != null) {
            itemCount = ChatMessage.messages.size() + 2;
        }
        // refreshPage recomputes itemCount from the chosen view, so the counts set above are
        // replaced there.
        refreshPage();
        chosenOption = -1;
        // Players without a clan get a placeholder title and a clan search with an empty query.
        if (Character.current.clan == null) {
            title = Strings.noClanText();
            Network.getInstance().searchClans("");
        }
        selectedIndex = -1;
    }

    public final void refreshPage() {
        Debug.trace();
        // Each view counts its data rows plus the two fixed rows. When the clan list or member
        // list is absent, the count is just 2.
        if (clanListMode) {
            itemCount = leftSlots == null ? 2 : leftSlots.length + 2;
            header = Strings.clanListTitle();
        } else if (memberMode) {
            title = "";
            itemCount = secondaryList == null ? 2 : secondaryList.size() + 2;
            header = Strings.membersTitle();
        } else if (messageMode) {
            itemCount = ChatMessage.messages.size() + 2;
            header = Strings.messagesTitle();
            title = "";
        }
        // A player without a clan gets the create and search commands. Outside the member view,
        // view members is offered only when more than one member exists.
        if (Character.current.clan == null) {
            itemHeights = new String[][]{Strings.createClanCommand(), Strings.searchClanCommand()};
        } else if (!memberMode) {
            if (secondaryList != null && secondaryList.size() > 1) {
                itemHeights = new String[][]{Strings.viewMembersCommand(), Strings.messageCommand()};
            } else {
                itemHeights = new String[][]{Strings.messageCommand()};
            }
        } else if (Character.current.clanRank > 0) {
            itemHeights = new String[][]{Strings.chatCommand(), Strings.memberInfoCommand()};
        } else if (secondaryList != null && secondaryList.size() > 1) {
            itemHeights = new String[][]{Strings.chatCommand(), Strings.memberInfoCommand(), Strings.contributeCommand(), Strings.leaveClanCommand()};
        } else {
            itemHeights = new String[][]{Strings.chatCommand(), Strings.contributeCommand(), Strings.leaveClanCommand()};
        }
        // Example: 10 rows of 24 pixels give 240. With areaHeight 200, maxScroll is 40; with
        // areaHeight 300, it is floored to 0.
        maxScroll = itemCount * rowHeight - areaHeight;
        if (maxScroll < 0) {
            maxScroll = 0;
        }
        // Restores the saved scroll position of the current tab. The checks below clamp it into
        // 0..maxScroll in case the list has shrunk.
        if (paramInts != null && selectedIndex2 <= paramInts.length - 1) {
            scrollY = scrollOffset = paramInts[selectedIndex2];
        }
        if (scrollY < 0) {
            scrollOffset = 0;
            scrollY = 0;
        }
        if (scrollY > maxScroll) {
            scrollY = scrollOffset = maxScroll;
        }
    }

    /**
     * Like the member branch of refreshPage, but it counts primaryList, offers only the clan
     * command to players without a clan, and always returns to the top of the list.
     */
    public final void openDetailMenu() {
        Debug.trace();
        title = "";
        itemCount = primaryList == null ? 2 : primaryList.size() + 2;
        header = Strings.membersTitle();
        if (Character.current.clan == null) {
            itemHeights = new String[][]{Strings.clanCommand()};
        } else if (Character.current.clanRank > 0) {
            itemHeights = new String[][]{Strings.chatCommand(), Strings.memberInfoCommand()};
        } else if (primaryList != null && primaryList.size() > 1) {
            itemHeights = new String[][]{Strings.chatCommand(), Strings.memberInfoCommand(), Strings.contributeCommand(), Strings.leaveClanCommand()};
        } else {
            itemHeights = new String[][]{Strings.chatCommand(), Strings.contributeCommand(), Strings.leaveClanCommand()};
        }
        scrollOffset = 0;
        scrollY = 0;
        selectedIndex = GameCore.isTouch ? -1 : 0;
        recalcScrollRange();
    }

    public static void onHide() {
    }

    public final void openEquipMenu() {
        loadItemIcons();
        // Keeps the coin balance and the first six costs as they were on entry. costs must hold at
        // least six entries.
        savedCoins = MyMidlet.instance.coins;
        savedCosts = new int[6];
        for (int i = 0; i < 6; ++i) {
            savedCosts[i] = costs[i];
        }
        boolean changed = false;
        // changed is true only when arriving from a different screen.
        if (mode2 != 7) {
            changed = true;
        }
        mode2 = 7;
        itemCount = equipLabels.length;
        // Without keepState the tab, scroll range and change counters are all reset. With
        // keepState the tab and counters are kept, and the range is recomputed only when the
        // screen changed.
        if (!keepState) {
            setTab(0);
            recalcScrollRange();
            for (int i = 0; i < changes.length; ++i) {
                changes[i] = 0;
            }
        } else {
            if (changed) {
                recalcScrollRange();
            }
        }
    }

    public final void showObjectList(ItemList list) {
        mode2 = 15;
        setTab(0);
        objectList = list;
        itemCount = objectList.size();
        recalcScrollRange();
    }

    // Compares the item's stats with the equipped item of the same slot and appends stats only the equipped one has.
    private boolean applyEquipment(Card item) {
        // Only the first equipped item in the same slot, where both items have stats, is compared;
        // the method then returns true.
        for (int i = 0; i < Character.equippedItems.length; ++i) {
            if (Character.equippedItems[i] != null && Character.equippedItems[i].template.slot == item.template.slot && item.stats != null && Character.equippedItems[i].stats != null) {
                Stat[] currentStats = item.stats;
                Stat[] equippedStats = Character.equippedItems[i].stats;
                // For each of the item's stats, delta becomes its value minus the equipped stat of
                // the same kind id. For example, attack 50 against an equipped 30 gives +20. A
                // kind not found by the last equipped stat gets its full value as delta.
                for (int cIdx = 0; cIdx < currentStats.length; ++cIdx) {
                    for (int eIdx = 0; eIdx < equippedStats.length; ++eIdx) {
                        if (currentStats[cIdx] != null && equippedStats[eIdx] != null && currentStats[cIdx].kind != null && equippedStats[eIdx].kind != null) {
                            if (currentStats[cIdx].kind.id == equippedStats[eIdx].kind.id) {
                                currentStats[cIdx].delta = currentStats[cIdx].value - equippedStats[eIdx].value;
                                break;
                            }
                            if (eIdx == equippedStats.length - 1) {
                                currentStats[cIdx].delta = currentStats[cIdx].value;
                            }
                        }
                    }
                }
                Stat[] merged = copyStats(currentStats);
                // Stat kinds the equipped item has but this item lacks are appended as new entries
                // with delta equal to minus the value and changed set. For example, an equipped
                // defence of 12 adds a line with delta -12. The array is copied one entry larger
                // for each such kind.
                for (int eIdx = 0; eIdx < equippedStats.length; ++eIdx) {
                    for (int cIdx = 0; cIdx < currentStats.length; ++cIdx) {
                        if (currentStats[cIdx] != null && equippedStats[eIdx] != null && currentStats[cIdx].kind != null && equippedStats[eIdx].kind != null) {
                            if (equippedStats[eIdx].kind.id == currentStats[cIdx].kind.id) {
                                break;
                            }
                            if (cIdx == currentStats.length - 1) {
                                Stat deltaStat = new Stat();
                                deltaStat.kind = equippedStats[eIdx].kind;
                                deltaStat.value = equippedStats[eIdx].value;
                                deltaStat.delta = -1 * equippedStats[eIdx].value;
                                deltaStat.changed = true;
                                Stat[] expanded = new Stat[merged.length + 1];
                                for (int e = 0; e < merged.length; ++e) {
                                    expanded[e] = new Stat();
                                    expanded[e].kind = merged[e].kind;
                                    expanded[e].value = merged[e].value;
                                    expanded[e].delta = merged[e].delta;
                                    expanded[e].changed = merged[e].changed;
                                }
                                expanded[expanded.length - 1] = deltaStat;
                                merged = expanded;
                            }
                        }
                    }
                }
                // The card now carries the comparison stats until buildEquipText strips the
                // changed entries on the next call.
                item.stats = copyStats(merged);
                return true;
            }
        }
        return false;
    }

    /**
     * Matches by kind reference and removes only the first match, shifting the later entries down.
     * When nothing matches, the same array is returned.
     */
    private static Stat[] removeStat(Stat[] stats, Stat target) {
        int removeIdx = 0;
        for (int i = 0; i < stats.length; ++i) {
            if (stats[i].kind == target.kind) {
                removeIdx = i;
                break;
            }
            if (i == stats.length - 1) {
                return stats;
            }
        }
        // Example: removing B from [A, B, C] gives removeIdx 1 and the result [A, C].
        Stat[] result = new Stat[stats.length - 1];
        for (int i = 0; i < result.length; ++i) {
            if (i < removeIdx) {
                result[i] = stats[i];
            } else {
                result[i] = stats[i + 1];
            }
        }
        return result;
    }

    /**
     * Each Stat is a new object, so editing delta or changed on the copy leaves the source
     * untouched. The kind object is shared.
     */
    private static Stat[] copyStats(Stat[] source) {
        Stat[] clone = new Stat[source.length];
        for (int i = 0; i < source.length; ++i) {
            clone[i] = new Stat();
            clone[i].kind = source[i].kind;
            clone[i].value = source[i].value;
            clone[i].delta = source[i].delta;
            clone[i].changed = source[i].changed;
        }
        return clone;
    }

    private void buildEquipText(Card item) {
        String info = "";
        if (item.stats != null) {
            // Removals are made on a copy so that the loop keeps indexing the unchanged
            // item.stats.
            Stat[] current = copyStats(item.stats);
            // Drop stats added by an earlier comparison, except kinds 15-17
            for (int i = 0; i < item.stats.length; ++i) {
                if (item.stats[i].kind.id != 15 && item.stats[i].kind.id != 16 && item.stats[i].kind.id != 17 && item.stats[i].changed) {
                    current = removeStat(current, item.stats[i]);
                }
            }
            item.stats = copyStats(current);
            // compared is true when an equipped item of the same slot was found, and it selects
            // the delta display below.
            boolean compared = applyEquipment(item);
            for (int i = 0; i < item.stats.length; ++i) {
                // Kinds 15, 16 and 17 are never shown as lines.
                if (item.stats[i].kind.id == 15 || item.stats[i].kind.id == 16 || item.stats[i].kind.id == 17) {
                    continue;
                }
                String line;
                // Without a comparison each stat shows its plain label, and empty labels are
                // skipped. A newline is added before any line whose array index is not 0.
                if (!compared) {
                    line = item.stats[i].label();
                    if (!line.equals("")) {
                        if (i != 0) {
                            info = new StringBuffer(String.valueOf(info)).append("\n").toString();
                        }
                        info = new StringBuffer(String.valueOf(info)).append("|0|0|").append(line).toString();
                    }
                } else {
                    // Appended stats use changeText. Other stats with a nonzero delta show it in
                    // brackets, such as "(+20)" or "(-5)". Only "+" is added, because a negative
                    // number already prints its own minus.
                    if (item.stats[i].changed) {
                        line = item.stats[i].changeText();
                    } else if (item.stats[i].delta != 0) {
                        line = new StringBuffer(String.valueOf(item.stats[i].label())).append(" (").append(item.stats[i].delta > 0 ? "+" : "").append(item.stats[i].delta).append(")").toString();
                    } else {
                        line = item.stats[i].label();
                    }
                    if (!line.equals("")) {
                        if (i != 0) {
                            info = new StringBuffer(String.valueOf(info)).append("\n").toString();
                        }
                        // Tag 1 marks a gain, tag 7 a loss and tag 0 no change.
                        if (item.stats[i].delta > 0) {
                            info = new StringBuffer(String.valueOf(info)).append("|1|0|").append(line).toString();
                        } else if (item.stats[i].delta < 0) {
                            info = new StringBuffer(String.valueOf(info)).append("|7|0|").append(line).toString();
                        } else {
                            info = new StringBuffer(String.valueOf(info)).append("|0|0|").append(line).toString();
                        }
                    }
                }
            }
        }
        // The required level, a separator and the item name always end the text. The card is
        // passed to layoutLines along with the text.
        info = new StringBuffer(String.valueOf(info)).append("\n|0|0|Cấp độ yêu cầu: ").append(item.template.level).toString();
        info = new StringBuffer(String.valueOf(info)).append("\n--").toString();
        info = new StringBuffer(String.valueOf(info)).append("\n|3|").append(item.template.name).toString();
        layoutLines(info, item);
    }
}
