/*
 * Runs one scrolling, tabbed list panel frame by frame. update() eases three values toward their
 * targets: the vertical scroll, a horizontal slide and the height of a detail area under the
 * selected row. Over-scrolling past either end becomes a page request to Network. When a fire
 * countdown reaches zero, update() runs the action for the selected row, chosen by mode and
 * tabIndex. Most of these actions build actionLabel, a MenuList of MenuItem commands that name
 * this panel as listener along with a numeric code and an optional payload, and then lay out
 * detail text. Each animated value is a pair of target and current fields with a small fixed-point
 * remainder carried between calls, so update() must run once per frame for them to settle;
 * GameState.locked and a visible popupDialog stop fire handling but not the easing.
 */
package game3;

import game3.coreLG.Game;
import game3.coreLG.MyMidlet;

import javax.microedition.lcdui.Image;

/**
 * Implements ActionListener so the MenuItem commands it creates can name this panel as their
 * listener, together with a numeric code and a payload such as the selected Item, Slot, Actor or
 * message.
 */
public final class ListPanel implements ActionListener {
    /**
     * Cleared by update() once the panel has slid fully out to contentWidth while layoutMode is 0.
     */
    public boolean active3;
    public int x;
    public int y;
    public int width;
    public int height;
    /**
     * Rows sit at selectedIndex * rowHeight; the keep-visible step at the end of update() relies
     * on that spacing.
     */
    private int rowHeight; //chieu cao 1 dong
    public int scrollOffset; // Target scroll position
    public int scrollOffset2; // Current scroll position, eased toward scrollOffset
    /**
     * Remainder, in sixteenths, carried between ticks while scrollOffset2 eases toward
     * scrollOffset; only its low four bits survive each tick.
     */
    private int padding;
    /**
     * Scratch value for the scroll easing step: the scroll gap times four.
     */
    private int originX;
    /**
     * Upper clamp for fling scrolling; pulling scrollOffset2 more than 50 past it, or below -50,
     * triggers a next or previous page request.
     */
    private int maxScroll;
    /**
     * Per-tab copy of scrollOffset2, written on every tick so each tab keeps its own position.
     */
    private int[] savedScroll;
    /**
     * Target of the horizontal slide that scrollX eases toward; set to contentWidth when buyMode
     * is consumed.
     */
    private int targetValue;
    private int scrollX;
    /**
     * Selects which branch of the fire switch in update() runs; 28 skips fire handling and keeps
     * row 0 selected.
     */
    public int mode;
    /**
     * Current tab; indexes savedScroll, lastFireIndex and the per-tab page arrays, and picks
     * sub-branches inside several modes.
     */
    public int tabIndex;
    private int[] itemFlags;
    private String[][] tabLabels;
    public String[][] labels;
    /**
     * Per-tab page count for mode 0; tab paging only runs when the current tab has more than one
     * page.
     */
    public int[] counts2;
    /**
     * Per-tab current page index, used to choose the previous or next page with wrap-around.
     */
    public int[] currentLevels;
    /**
     * Number of selectable rows; most fire branches ignore a selectedIndex at or beyond it.
     */
    public int itemCount;
    /**
     * Per-tab index of the row that was last acted on.
     */
    private int[] lastFireIndex;
    private Item selectedItem;
    /**
     * Slot chosen on the last fire in the clan views; also passed as payload to command 4004.
     */
    private Slot selectedBuddy;
    public Slot[] memberMessages;
    public Slot[] slots;
    public MenuList primaryList;
    /**
     * In the clan views its size decides the header buttons: with more than one entry an extra
     * button appears and later buttons shift up by one index.
     */
    public MenuList secondaryList;
    public Item[] items;
    public Item[] flags;
    private static Image buaIcon0;
    private static Image arrowDown;
    private static Image arrowSelected;
    public static Image arrowLongNormal;
    public static Image iconListImage;
    /**
     * Current page for the general paging; compared against 0 and menuType - 1 to wrap.
     */
    public byte currentTurn;
    /**
     * Page count for the general paging in update(); that paging only runs when this is above 1.
     */
    public byte menuType;
    public static int barWidth;
    /**
     * The slide-out only hides the panel (clears active3) while this is 0.
     */
    private int layoutMode;
    private int extraOffset;
    public int contentWidth;
    private int viewHeight;
    /**
     * -1 means no selection, which also collapses the detail area to zero on the next tick.
     */
    private int selectedIndex;
    /**
     * Which button inside row 0 of the clan views was hit; each clan branch maps its values to a
     * different command.
     */
    private int hoverRow;
    /**
     * hasExtra, hasMore and isBusy together select the clan view on tab 0; the view switches in
     * update() set exactly one of them and clear the others.
     */
    public boolean hasExtra;
    public boolean hasMore;
    public boolean isBusy;
    /**
     * While set, the horizontal slide, the fling and the scroll easing all pause.
     */
    private boolean busy;
    /**
     * Ticks left before the selected row is acted on; the action runs on the tick it reaches zero,
     * not when it is set.
     */
    private int fireCountdown;
    /**
     * Fling velocity in hundredths of a pixel per tick; loses a tenth of its value each tick.
     */
    private int totalHeight;
    private Message hoveredEntry;
    private String[][] pageTexts;
    private String title;
    public String text;
    /**
     * Scratch value for the horizontal easing step: the slide gap times four.
     */
    private int buyPrice;
    /**
     * Remainder carried between ticks for the horizontal slide, masked to its low four bits after
     * each step.
     */
    private int scrollAccelRem;
    /**
     * Arms a single page request; cleared as soon as an over-scroll sends one, so a held pull does
     * not repeat it.
     */
    private boolean dirty;
    public boolean tabEnabled[];
    /**
     * Set when a status 0 quest is fired and cleared for status 1, so the two cases, which share
     * command 70001, leave different state behind.
     */
    private boolean questPending;
    /**
     * Current height of the detail area under the selected row, eased toward detailTop.
     */
    private int dragStartY;
    /**
     * Target height of that detail area; reset to zero when nothing is selected.
     */
    private int detailTop;
    /**
     * Rows for mode 6; entries are cast to ChatMessage.
     */
    public MenuList bonusList;
    private String[] menuLabels;
    public static Image[] cachedImages;
    private int potentialPoints;
    private static Image arrowLongSelected;
    /**
     * One-shot request to slide the panel out, consumed by the next update().
     */
    private boolean buyMode;
    /**
     * Whether the selected row's detail area is open; dragStartY only eases while this is set.
     */
    public boolean active;
    /**
     * Scratch value for the detail easing: the gap times four.
     */
    private int lentStartIndex;
    /**
     * Remainder, in sixteenths, carried between ticks for the detail easing.
     */
    private int lentCount;
    /**
     * Counts down by one per tick, on touch devices only, and stops at zero.
     */
    private int animTimer;
    /**
     * Command list rebuilt on each fire; its size feeds selectedHeight in mode 17.
     */
    private MenuList actionLabel;
    /**
     * Chooses the shop command set in modes 0 and 1: with a single price, 1 offers quantity buys
     * and 0 a single buy.
     */
    private byte detailMode;
    /**
     * While visible it takes over the rest of update() after the easing steps.
     */
    public PopupDialog popupDialog;
    /**
     * buyConfirmed, hasWeeklyReward, hasGiftReward and hasYearlyReward are checked in that order
     * in the five-row settings layout; the first one set decides which command row 0 sends.
     */
    private boolean buyConfirmed;
    private boolean hasWeeklyReward;
    private boolean hasGiftReward;
    private boolean hasYearlyReward;
    /**
     * Its length picks the settings layout in mode 16: four entries gives the plain layout, any
     * other length adds a reward row at index 0 and shifts the rest down by one.
     */
    private static String[] settingsLabels;
    /**
     * Rows for mode 22; entries are cast to GameState and read by status.
     */
    public MenuList questList;
    /**
     * Rows for mode 9; entries are cast to Actor.
     */
    private MenuList rightList;
    /**
     * Rows for mode 8; index 0 is handled on its own, later entries are cast to RecordEntry.
     */
    public MenuList recordList;
    private MenuItem2 selectedMember;
    /**
     * Rows for mode 15; entries are cast to Row.
     */
    private MenuList dataList;
    private String[] lines;
    /**
     * Extra height below the selected row taken by its detail area; counted when keeping the row
     * in view.
     */
    private int selectedHeight;
    private int lineCount;
    /**
     * Per-tab id sent, cast to byte, with tab page requests.
     */
    public int[] gemIds;
    public short[] itemPrices;
    public byte[] bonusPercents;
    /**
     * In clan tab 1, takes member entries from primaryList or secondaryList instead of slots.
     */
    public boolean hasPending;
    public static String currentCategory;
    /**
     * Server id for each row in mode 25, compared against ServerConfig.currentServer before
     * switching.
     */
    public static int[] serverIds;
    public MenuList members;
    public MenuList opponents;
    public boolean needsDraw;

    /**
     * Advances every animation by one tick and runs any due fire action. Each easing step scales
     * the gap, adds it to a remainder field and applies a shifted share, so a value moves a fixed
     * fraction of its gap per tick without losing the fractional part.
     */
    public final void update() {

        // With no selection the detail area collapses at once instead of easing closed.
        if (selectedIndex == -1) {
            detailTop = 0;
            dragStartY = 0;
        } else if (active && dragStartY != detailTop) {
            // The gap times four is added to lentCount and a sixteenth of the total is applied, so
            // dragStartY moves about a quarter of the gap per tick. Example: detailTop 100,
            // dragStartY 0 and lentCount 0 give 400, a step of 25 and remainder 0; the next gap of
            // 75 gives 300, a step of 18 and remainder 12.
            lentStartIndex = (detailTop - dragStartY) << 2;
            lentCount += (lentStartIndex);
            dragStartY += (lentCount >> 4);
            // Keeping the low four bits carries the unapplied fraction, so even a gap of 1 adds 4
            // per tick and advances after four ticks instead of stalling.
            lentCount &= 0xF;
        }

        // The countdown only runs on touch input.
        if (Game.isTouch && animTimer > 0)
            animTimer--;
        // General paging: with more than one page and a request armed, over-scrolling past either
        // end by more than 50 asks Network for the neighbouring page, wrapping at both ends.
        if (menuType > 1 && dirty && !GameState.locked) {
            if (scrollOffset2 < -50) {
                dirty = false;
                // Pulled above the top: the previous page, or the last page, menuType - 1, when
                // already on page 0. Example: menuType 3 and currentTurn 0 request page 2.
                if (currentTurn <= 0)
                    Network.getInstance().requestPage((byte)(menuType-1));
                else
                    Network.getInstance().requestPage((byte)(currentTurn-1));
            } else if (scrollOffset2 > maxScroll + 50) {
                dirty = false;
                // Pulled below the bottom: the next page, or page 0 after the last one.
                if (currentTurn >= menuType-1)
                    Network.getInstance().requestPage((byte)0);
                else
                    Network.getInstance().requestPage((byte)(currentTurn+1));
            }
        }
        // Per-tab paging for mode 0, only on the shared Game.listPanel; tabs at or past
        // Actor.slotTable.length are left out.
        if (mode == 0 && dirty && this.equals(Game.listPanel) && tabIndex < Actor.slotTable.length && counts2[tabIndex] > 1) {
            if (!GameState.locked && counts2[tabIndex] > 1) {
                if (scrollOffset2 < -50) {
                    dirty = false;
                    // Same wrap rule as above, using this tab's currentLevels and counts2 and
                    // tagging the request with its gemIds entry.
                    if (currentLevels[tabIndex] <= 0)
                        Network.getInstance().requestTabPage((byte)gemIds[tabIndex], (byte)(counts2[tabIndex]-1));
                    else
                        Network.getInstance().requestTabPage((byte)gemIds[tabIndex], (byte)(currentLevels[tabIndex]-1));
                } else if (scrollOffset2 > maxScroll + 50) {
                    dirty = false;
                    if (currentLevels[tabIndex] >= counts2[tabIndex]-1)
                        Network.getInstance().requestTabPage((byte)gemIds[tabIndex], (byte)0);
                    else
                        Network.getInstance().requestTabPage((byte)gemIds[tabIndex], (byte)(currentLevels[tabIndex]+1));
                }
            }
        }

        // Horizontal slide: four times the gap is added to scrollAccelRem and an eighth of the
        // total applied, about half the gap per tick. Example: targetValue 200, scrollX 0 and
        // remainder 0 give 800 and a step of 100.
        if (scrollX != targetValue && !busy) {
            buyPrice = (targetValue - scrollX) << 2;
            scrollAccelRem += buyPrice;
            scrollX += (scrollAccelRem >> 3);
            scrollAccelRem &= 0xF;
        }

        // Snaps the last few pixels so the slide ends exactly on target; this runs even while
        // busy.
        if (Math.abs(targetValue - scrollX) < 10) scrollX = targetValue;

        // The slide-out target is set after this tick's easing step, so the movement starts on the
        // next call.
        if (buyMode) {
            buyMode = false;
            targetValue = contentWidth;
        }
        // Once both target and position are within 10 of contentWidth the panel counts as slid
        // out; mode 7 also drops the shared static cachedImages.
        if (targetValue >= contentWidth - 10 && scrollX >= contentWidth - 10 && layoutMode == 0) {
            active3 = false;
            if (mode == 7)
                cachedImages = null;
        }

        // Fling: a hundredth of totalHeight is added to scrollOffset, which is clamped to 0
        // through maxScroll. Only an unclamped step also moves scrollOffset2 directly; a clamped
        // one leaves it to the easing below.
        if (totalHeight != 0 && !busy) {
            scrollOffset += totalHeight / 100;
            if (scrollOffset < 0)
                scrollOffset = 0;
            else if (scrollOffset > maxScroll)
                scrollOffset = maxScroll;
            else
                scrollOffset2 = scrollOffset;
            // The velocity loses a tenth per tick and stops once under one pixel per tick.
            // Example: 1000 moves 10, then 900 moves 9, then 810 moves 8, and so on until it drops
            // below 100.
            totalHeight = totalHeight * 9/10;
            if (totalHeight < 100 && totalHeight > -100) {
                totalHeight = 0;
            }
        }

        // Scroll easing: four times the gap over 16, about a quarter of the gap per tick, with the
        // remainder kept in padding. Example: scrollOffset 40 ahead of scrollOffset2 with padding
        // 0 adds 160 and moves 10.
        if (scrollOffset2 != scrollOffset && !busy) {
            // Subtraction binds tighter than the shift, so this is the whole gap times four.
            originX = scrollOffset - scrollOffset2 << 2;
            padding += originX;
            scrollOffset2 += (padding >> 4);
            padding &= 0xF;
        }

        // Stored before the early returns below, so each tab's position stays current even while
        // locked or while a popup is shown.
        savedScroll[tabIndex] = scrollOffset2;

        // Mode 28 keeps row 0 selected with its detail open on every tick and never reaches the
        // fire handling.
        if (mode == 28) {
            selectedIndex = 0;
            active = true;
            return;
        } else if (GameState.locked) {
            // While locked, pending fires wait, because fireCountdown does not tick down.
            return;
        }
        else if (popupDialog != null && popupDialog.visible) {
            // A visible popup gets the rest of the tick, which also pauses fireCountdown.
            popupDialog.update();
            return;
        }

        if (fireCountdown > 0) { // khi chon duoc moi thuc hien khi fire
            // Counts down only on ticks that get this far; the action runs once, on the tick the
            // count hits zero.
            fireCountdown--;
            if (fireCountdown == 0) {
                lastFireIndex[tabIndex] = selectedIndex;
                (new StringBuffer("DO FIRE AT ")).append(selectedIndex);
                Debug.log();
                // Each branch reads selectedIndex and tabIndex; most check selectedIndex against
                // -1 and itemCount before indexing a list or array.
                switch (mode) {
                case 0:
                case 1:
                    // The tab one past the item tabs has no items, and firing on it closes the
                    // panel.
                    if (tabIndex == Actor.slotTable.length) {
                        close();
                        break;
                    }
                    if (selectedIndex == -1 || selectedIndex >= itemCount) break;
                    actionLabel = new MenuList("cmd do fire shop");
                    // The slot can be empty, so the branches below check for null before offering
                    // any command.
                    selectedItem = Actor.slotTable[tabIndex][selectedIndex];
                    // With both prices set, one buy per currency is offered (1101, 1102);
                    // otherwise fixed quantities of 1, 10 and 50 are offered (1020 to 1022).
                    if (detailMode == 1 && selectedItem != null) {
                        if (selectedItem.primaryPrice > 0 && selectedItem.secondaryPrice > 0) {
                            actionLabel.addElement(new MenuItem((new StringBuffer()).append(Strings.buyLabel()).append(" ").append(Strings.primaryCurrency()).toString(), this, 1101, selectedItem));
                            actionLabel.addElement(new MenuItem((new StringBuffer()).append(Strings.buyLabel()).append(" ").append(Strings.secondaryCurrency()).toString(), this, 1102, selectedItem));
                        } else {
                            actionLabel.addElement(new MenuItem((new StringBuffer()).append(Strings.buyLabel()).append(" 1").toString(), this, 1020, selectedItem));
                            actionLabel.addElement(new MenuItem((new StringBuffer()).append(Strings.buyLabel()).append(" 10").toString(), this, 1021, selectedItem));
                            actionLabel.addElement(new MenuItem((new StringBuffer()).append(Strings.buyLabel()).append(" 50").toString(), this, 1022, selectedItem));
                        }
                    }
                    // detailMode 0 offers the same two-currency pair but only a plain buy 1020
                    // otherwise.
                    if (detailMode == 0 && selectedItem != null) {
                        // detailMode 0 null-checks selectedItem, like detailMode 1.
                        if (selectedItem.primaryPrice > 0 && selectedItem.secondaryPrice > 0) {
                            actionLabel.addElement(new MenuItem((new StringBuffer()).append(Strings.buyLabel()).append(" ").append(Strings.primaryCurrency()).toString(), this, 1101, selectedItem));
                            actionLabel.addElement(new MenuItem((new StringBuffer()).append(Strings.buyLabel()).append(" ").append(Strings.secondaryCurrency()).toString(), this, 1102, selectedItem));
                        } else {
                            actionLabel.addElement(new MenuItem(Strings.buyLabel(), this, 1020, selectedItem));
                        }
                    }
                    // selectItem also runs when no command was added, for example when detailMode
                    // is neither 0 nor 1.
                    if (selectedItem != null) {
                        selectItem(selectedItem);
                    }
                    if (!Game.isTouch) break;
                    break;
                case 2:
                    // In mode 2, tabs other than 0 and 1 do nothing; mode 5 closes on them
                    // instead.
                    if (tabIndex == 0) {
                        fireInventoryTab();
                        break;
                    }
                    if (tabIndex == 1) {
                        fireCharacterTab();
                    }
                    break;
                case 4:
                    close();
                    break;
                case 5:
                    if (tabIndex == 0) {
                        fireInventoryTab();
                        break;
                    }
                    if (tabIndex == 1) {
                        fireCharacterTab();
                    } else {
                        close();
                    }
                    break;
                case 6:
                    if (selectedIndex == -1) break;
                    // Row 0 only gets a chat command; later rows get reply, compose, delete and,
                    // unless the sender is exactly "ADMIN", block.
                    ChatMessage chatMessage = (ChatMessage)bonusList.elementAt(selectedIndex);
                    actionLabel = new MenuList("cmd do fire mail");
                    if (selectedIndex > 0) {
                        actionLabel.addElement(new MenuItem(Strings.replyLabel(), this, 1030, null));
                        actionLabel.addElement(new MenuItem(Strings.composeLabel(), this, 1031, null));
                        actionLabel.addElement(new MenuItem(Strings.deleteLabel(), this, 1032, chatMessage));
                        if (!chatMessage.sender.equals("ADMIN")) {
                            actionLabel.addElement(new MenuItem(Strings.blockLabel(), this, 1033, chatMessage));
                        }
                    } else {
                        actionLabel.addElement(new MenuItem("Chat", this, 1035, null));
                    }
                    // The message body becomes the detail text, after a layout prefix.
                    layoutLines((new StringBuffer("|0|1|")).append(chatMessage.content).toString(), null);
                    break;
                case 7:
                    if (selectedIndex == -1 || selectedIndex >= itemCount) break;
                    // Without potential points the row shows a notice and gets no commands.
                    if (potentialPoints <= 0) {
                        Game.showMessage("Bạn hãy tiếp tục chiến đấu để có thêm điểm tiềm năng.");
                        break;
                    }
                    actionLabel = new MenuList("cmd dofire level");
                    if (potentialPoints > 0) {
                        actionLabel.addElement(new MenuItem("Tăng", this, 1060, null));
                    }
                    if (potentialPoints > 0) {
                        layoutLines("", null);
                    }
                    break;
                case 8:
                    // Clears the match flag, closes any open detail and pulls scrollOffset back
                    // into range before acting, so this happens even when the row turns out to do
                    // nothing.
                    GameState2.inMatch = false;
                    this.active = false;
                    if (scrollOffset > maxScroll) {
                        scrollOffset = maxScroll;
                    }
                    detailTop = 0;
                    dragStartY = 0;
                    if (selectedIndex == -1) break;
                    // Row 0 runs command 1094; later rows are RecordEntry values.
                    if (selectedIndex == 0) {
                        handleAction(1094, null);
                    } else {
                        RecordEntry entry = (RecordEntry)recordList.elementAt(selectedIndex);
                        // An entry with roomId -1 does nothing. With boardId -1 only a room
                        // request by mapId is sent; otherwise the entry's room and board are
                        // joined directly. Both paths store the room and map in Settings and close
                        // all states.
                        if (entry.roomId != -1) {
                            if (entry.boardId == -1) {
                                Network.getInstance().sendRoomRequest((byte)1, entry.mapId, null);
                            }
                            (new StringBuffer()).append(Strings.roomLabel()).append(" ").append(entry.boardId);
                            Settings.roomId = entry.roomId;
                            Settings.mapId = entry.mapId;
                            if (entry.boardId != -1) {
                                Network.getInstance().joinRoom(entry.roomId, entry.boardId, "");
                            }
                            GameState.closeAll();
                        }
                    }
                    break;
                case 9:
                    if (selectedIndex == -1) break;
                    actionLabel = new MenuList("cmd do fire friend");
                    Actor friend = (Actor)rightList.elementAt(selectedIndex);
                    actionLabel.addElement(new MenuItem("Chat", this, 1073, friend));
                    actionLabel.addElement(new MenuItem(Strings.removeFriendLabel(), this, 1070, friend));
                    Actor selectedFriend = (Actor)rightList.elementAt(selectedIndex);
                    // The detail text shows the friend's levelLabel.
                    layoutLines((new StringBuffer("|1|")).append(selectedFriend.levelLabel).toString(), null);
                    break;
                case 10:
                    if (selectedIndex == -1) break;
                    actionLabel = new MenuList("cmd do fire top player");
                    // Both commands carry a null payload, unlike mode 18, which passes the player.
                    actionLabel.addElement(new MenuItem("Tán gẫu", this, 1073, null));
                    actionLabel.addElement(new MenuItem(Strings.addFriendLabel(), this, 1071, null));
                    layoutLines("", null);
                    break;
                case 14:
                    if (selectedIndex == -1) break;
                    actionLabel = new MenuList("command fire money");
                    // Row 3 gets a different label but the same command 1084.
                    if (selectedIndex == 3)
                        actionLabel.addElement(new MenuItem("Đổi", this, 1084, null));
                    else
                        actionLabel.addElement(new MenuItem("Nạp tiền", this, 1084, null));
                    layoutLines("", null);
                    break;
                case 15:
                    if (selectedIndex == -1) break;
                    actionLabel = new MenuList("cmd do fire biet doi");
                    Row row = (Row)dataList.elementAt(selectedIndex);
                    // A price of -1 means none; the primary price wins when both are set, and a
                    // row with neither gets no buy command.
                    if (row.primaryPrice != -1) {
                        actionLabel.addElement(new MenuItem(Strings.buyLabel(), this, 1090, row));
                    } else if (row.secondaryPrice != -1) {
                        actionLabel.addElement(new MenuItem(Strings.buyLabel(), this, 1091, row));
                    }
                    // Builds the detail text from the name, the duration in hours, a separator
                    // line and the required level.
                    String detail = (new StringBuffer(String.valueOf(""))).append("|0|1|").append(row.name).toString();
                    detail = (new StringBuffer(String.valueOf(detail))).append("\n|0|1|Thời gian: ").append(row.hours).append(" giờ").toString();
                    detail = (new StringBuffer(String.valueOf(detail))).append("\n--").toString();
                    layoutLines((new StringBuffer(String.valueOf(detail))).append("\n|3|Cấp độ yêu cầu: ").append(row.requiredLevel).toString(), null);
                    break;
                case 16:
                    if (tabIndex == 0) {
                        fireCharacterTab();
                        break;
                    }
                    if (selectedIndex == -1 || selectedIndex >= itemCount) break;
                    // Four labels means the plain settings layout; any other length puts a reward
                    // row at index 0, so the same actions appear one index later.
                    int labelCount = settingsLabels.length;
                    if (labelCount == 4)
                        switch (selectedIndex) {
                        case 0:
                            // Actions that leave the screen also close the detail area and pull
                            // scrollOffset back into range before dismissing.
                            Game.menuHandler.handleAction(1003, null);
                            this.active = false;
                            if (scrollOffset > maxScroll) {
                                scrollOffset = maxScroll;
                            }
                            detailTop = 0;
                            dragStartY = 0;
                            dismiss();
                            break;
                        case 1:
                            Actor.dragEnabled = !Actor.dragEnabled;
                            // The stored value is the inverse of the new flag: 1 when dragging is
                            // now off, 0 when it is on.
                            Debug.saveSetting("drag", (!Actor.dragEnabled?1:0));
                            this.active = false;
                            if (scrollOffset > maxScroll) {
                                scrollOffset = maxScroll;
                            }
                            detailTop = 0;
                            dragStartY = 0;
                            dismiss();
                            break;
                        case 2:
                            // Toggling chat drawing refreshes and dismisses without closing the
                            // detail area first.
                            GameState2.drawChat = !GameState2.drawChat;
                            Debug.saveSetting("drawchat", (!GameState2.drawChat?1:0));
                            refreshView();
                            dismiss();
                            break;
                        case 3:
                            Game.menuHandler.handleAction(1005, null);
                            this.active = false;
                            if (scrollOffset > maxScroll) {
                                scrollOffset = maxScroll;
                            }
                            detailTop = 0;
                            dragStartY = 0;
                            dismiss();
                            break;
                        default:
                            break;
                        }
                    else {
                        switch (selectedIndex) {
                        case 0:
                            // Row 0 sends the first reward command whose flag is set; with none
                            // set it only closes the panel.
                            if (buyConfirmed)
                                Game.menuHandler.handleAction(15000, Game2.getSessionInfo());
                            else if (hasWeeklyReward)
                                Game.menuHandler.handleAction(15002, Game2.getSessionInfo());
                            else if (hasGiftReward)
                                Game.menuHandler.handleAction(15004, Game2.getSessionInfo());
                            else if (hasYearlyReward)
                                Game.menuHandler.handleAction(15005, Game2.getSessionInfo());
                            this.active = false;
                            if (scrollOffset > maxScroll) {
                                scrollOffset = maxScroll;
                            }
                            detailTop = 0;
                            dragStartY = 0;
                            dismiss();
                            break;
                        case 1:
                            Game.menuHandler.handleAction(1003, null);
                            this.active = false;
                            if (scrollOffset > maxScroll) {
                                scrollOffset = maxScroll;
                            }
                            detailTop = 0;
                            dragStartY = 0;
                            dismiss();
                            break;
                        case 2:
                            Actor.dragEnabled = !Actor.dragEnabled;
                            Debug.saveSetting("drag", (!Actor.dragEnabled?1:0));
                            this.active = false;
                            if (scrollOffset > maxScroll) {
                                scrollOffset = maxScroll;
                            }
                            detailTop = 0;
                            dragStartY = 0;
                            dismiss();
                            break;
                        case 3:
                            GameState2.drawChat = !GameState2.drawChat;
                            Debug.saveSetting("drawchat", (!GameState2.drawChat?1:0));
                            refreshView();
                            dismiss();
                            break;
                        case 4:
                            Game.menuHandler.handleAction(1005, null);
                            active = false;
                            if (scrollOffset > maxScroll) {
                                scrollOffset = maxScroll;
                            }
                            detailTop = 0;
                            dragStartY = 0;
                            dismiss();
                            break;
                        default:
                            break;
                        }
                    }
                    break;
                case 17:
                    if (selectedIndex == -1) break;
                    actionLabel = new MenuList("cmd do fire map");
                    actionLabel.addElement(new MenuItem(Strings.okLabel(), this, 1092, null));
                    lines = null;
                    layoutMapInfo();
                    // The OK command was just added, so the 33 term always applies here. Example:
                    // rowHeight 30 gives 33 + 30 + 54 = 117 and detailTop 117 - 29 = 88.
                    selectedHeight = (actionLabel.size() > 0?33:0) + rowHeight + 54;
                    // Starting dragStartY at 0 makes the detail area grow from nothing toward
                    // detailTop over the next ticks.
                    dragStartY = 0;
                    detailTop = selectedHeight - (rowHeight - 1);
                    break;
                case 18:
                    if (selectedIndex == -1) break;
                    actionLabel = new MenuList("cmd do fire top player");
                    // Players are looked up by the current tab, then by row.
                    Actor player = Actor.playersByTeam[tabIndex][selectedIndex];
                    actionLabel.addElement(new MenuItem("Tán gẫu", this, 1073, player));
                    actionLabel.addElement(new MenuItem(Strings.viewLabel(), this, 1037, player));
                    layoutLines("", null);
                    break;
                case 19:
                    // Both checks run but at most one matches; other tabs do nothing in mode 19.
                    if (tabIndex == 0) {
                        fireRoomTab();
                    }
                    if (tabIndex == 1) {
                        fireFriendTab();
                    }
                    break;
                case 20:
                    if (tabIndex == 0) {
                        fireRoomTab();
                    }
                    if (tabIndex == 1) {
                        fireFriendTab();
                    }
                    if (tabIndex == 2) {
                        close();
                    }
                    break;
                case 21:
                    new StringBuffer("vo day currTabIndex= ").append(tabIndex);
                    Debug.log();
                    // Clan tab 0. Without equip on the local player, row 0 holds buttons picked by
                    // hoverRow, row 1 requests the clan list, and later rows show a slot or a
                    // member depending on the view flags.
                    if (tabIndex == 0) {
                        if (Actor.localPlayer.equip == null) {
                            if (selectedIndex == 0) {
                                Debug.log();
                                refreshView();
                                // Clearing the selection makes the next tick collapse the detail
                                // area.
                                selectedIndex = -1;
                                if (Game.listPanel.isBusy) {
                                    if (hoverRow == 0) {
                                        // In the member view, button 0 sends command 4004 with the
                                        // last chosen slot.
                                        handleAction(4004, selectedBuddy);
                                    }
                                } else if (hoverRow == 0) {
                                    // The OK item takes the text field's content as its payload
                                    // when the dialog is set up, before it is shown.
                                    Game.inputDialog.setup(Strings.createClanPrompt(), new MenuItem(Strings.okLabel(), this, 2006, (Game.inputDialog.textField.getText())), new MenuItem(Strings.closeLabel(), this, 2005, null), 0);
                                    Game.inputDialog.textField.focused = true;
                                    Game.inputDialog.show();
                                    if (Game.isTouch && Graphics.zoom > 1) {
                                        Game.inputDialog.textField.openKeyboard();
                                    }
                                } else if (hoverRow == 1) {
                                    GameState.closeAll();
                                    // Closes all states first, then asks for yes (6002) or no
                                    // (6003).
                                    Game.showConfirm(Strings.confirmPrompt(), new MenuItem(Strings.yesLabel(), this, 6002, null), new MenuItem(Strings.noLabel(), this, 6003, null));
                                }
                            } else if (selectedIndex != -1) {
                                // Row 1 only reacts in the slot view, requesting the clan list and
                                // closing all states.
                                if (selectedIndex == 1) {
                                    if (hasExtra) {
                                        Network.getInstance().requestClanList("");
                                        refreshView();
                                        GameState.closeAll();
                                    }
                                } else if (hasExtra) {
                                    // Slot view rows offer 4004 and detail 4001.
                                    selectedBuddy = getSelectedSlot();
                                    if (selectedBuddy != null) {
                                        actionLabel = new MenuList("");
                                        actionLabel.addElement(new MenuItem(Strings.joinLabel(), this, 4004, selectedBuddy));
                                        actionLabel.addElement(new MenuItem(Strings.detailLabel(), this, 4001, selectedBuddy));
                                        showMessageDetail(selectedBuddy);
                                    }
                                } else if (isBusy) {
                                    // Member view rows only offer close, with selectedBuddy as the
                                    // payload.
                                    selectedMember = getSelectedEntry();
                                    if (selectedMember != null) {
                                        actionLabel = new MenuList("");
                                        actionLabel.addElement(new MenuItem(Strings.closeLabel(), this, 8000, selectedBuddy));
                                        showEntryDetails(selectedMember);
                                    }
                                }
                            }
                        } else if (selectedIndex == 0) {
                            // With equip set, row 0 buttons depend on the view: in the message
                            // view they open a prompt or switch to members, and in the member view
                            // they switch back or send clan commands.
                            Debug.log();
                            refreshView();
                            if (hasMore) {
                                Debug.log();
                                if (hoverRow == 0) {
                                    // With more than one entry, button 0 opens a prompt for
                                    // command 2007; otherwise it switches to the member view, the
                                    // same as button 1.
                                    if (secondaryList.size() > 1) {
                                        Game.inputDialog.setup(Strings.clanNamePrompt(), new MenuItem(Strings.okLabel(), this, 2007, null), new MenuItem(Strings.closeLabel(), this, 2005, null), 0);
                                        Game.inputDialog.textField.focused = true;
                                        Game.inputDialog.show();
                                        if (Game.isTouch && Graphics.zoom > 1) {
                                            Game.inputDialog.textField.openKeyboard();
                                        }
                                    } else {
                                        primaryList = null;
                                        hasExtra = false;
                                        isBusy = true;
                                        hasMore = false;
                                        // The two extra rows are row 0 and row 1 ahead of the
                                        // entries; rebuildList then lays out the new view.
                                        itemCount = secondaryList.size() + 2;
                                        rebuildList();
                                    }
                                }
                                if (hoverRow == 1) {
                                    primaryList = null;
                                    hasExtra = false;
                                    isBusy = true;
                                    hasMore = false;
                                    itemCount = secondaryList.size() + 2;
                                    rebuildList();
                                }
                            } else if (isBusy) {
                                (new StringBuffer("isMember cSelect= ")).append(hoverRow);
                                Debug.log();
                                if (hoverRow == 0) {
                                    hasExtra = false;
                                    isBusy = false;
                                    hasMore = true;
                                    // Same row count for the message view: two fixed rows plus one
                                    // per entry in Message.messages.
                                    itemCount = Message.messages.size() + 2;
                                    rebuildList();
                                }
                                if (hoverRow == 1) {
                                    // With more than one entry, buttons 1 to 3 are the confirm
                                    // dialog (1202/1026), showYesNoDialog and clan command 3; with
                                    // one entry, button 1 is showYesNoDialog and button 2 already
                                    // sends command 3.
                                    if (secondaryList.size() > 1) {
                                        Game.showConfirm("Bạn có muốn rời đội không?",
                                                new MenuItem(Strings.yesLabel(), this, 1202, null),
                                                new MenuItem(Strings.noLabel(), this, 1026, null));
                                    } else {
                                        showYesNoDialog();
                                    }
                                }
                                if (hoverRow == 2) {
                                    if (secondaryList.size() > 1) {
                                        showYesNoDialog();
                                    } else {
                                        Network.getInstance().sendClanCommand((byte)3, (short)-1, null, (byte)0);
                                    }
                                }
                                if (hoverRow == 3) {
                                    Network.getInstance().sendClanCommand((byte)3, (short)-1, null, (byte)0);
                                }
                            }
                        } else if (selectedIndex == 1) {
                            if (hasExtra) {
                                Network.getInstance().requestClanList("");
                            }
                        } else if (hasExtra) {
                            selectedBuddy = getSelectedSlot();
                            if (selectedBuddy != null) {
                                actionLabel = new MenuList("");
                                actionLabel.addElement(new MenuItem(Strings.detailLabel(), this, 4001, selectedBuddy));
                                showMessageDetail(getSelectedSlot());
                            }
                        } else if (isBusy) {
                            Debug.log();
                            selectedMember = getSelectedEntry();
                            if (selectedMember != null) {
                                actionLabel = new MenuList("");
                                Debug.log();
                                if (primaryList != null) {
                                    actionLabel.addElement(new MenuItem(Strings.closeLabel(), this, 8000, null));
                                    Debug.log();
                                } else if (secondaryList != null) {
                                    Debug.log();
                                    (new StringBuffer("my role= ")).append(Actor.localPlayer.spriteFrame);
                                    Debug.log();
                                    // The local player's idleTicks is compared with the member's
                                    // menuIndex, and spriteFrame gates the commands. A match or
                                    // spriteFrame 2 gives close; below 2 on another member gives
                                    // close for kinds 0 and 1 and accept for kind 2, and
                                    // spriteFrame 0 adds kick plus demote for kind 1; a
                                    // spriteFrame below the member's kind adds promote. Example:
                                    // spriteFrame 0 on a kind 1 member gives close, kick, demote
                                    // and promote.
                                    if (Actor.localPlayer.idleTicks == selectedMember.menuIndex || Actor.localPlayer.spriteFrame == 2) {
                                        actionLabel.addElement(new MenuItem(Strings.closeLabel(), this, 8000, selectedMember));
                                    }
                                    if (Actor.localPlayer.spriteFrame < 2 && Actor.localPlayer.idleTicks != selectedMember.menuIndex) {
                                        if (selectedMember.kind == 0 || selectedMember.kind == 1) {
                                            actionLabel.addElement(new MenuItem(Strings.closeLabel(), this, 8000, selectedMember));
                                        }
                                        if (selectedMember.kind == 2) {
                                            Debug.log();
                                            actionLabel.addElement(new MenuItem(Strings.acceptLabel(), this, 5002, selectedMember));
                                        }
                                        if (Actor.localPlayer.spriteFrame == 0) {
                                            actionLabel.addElement(new MenuItem(Strings.kickLabel(), this, 5001, selectedMember));
                                            if (selectedMember.kind == 1) {
                                                actionLabel.addElement(new MenuItem(Strings.demoteLabel(), this, 5003, selectedMember));
                                            }
                                        }
                                    }
                                    if (Actor.localPlayer.spriteFrame < selectedMember.kind) {
                                        actionLabel.addElement(new MenuItem(Strings.promoteLabel(), this, 5004, selectedMember));
                                    }
                                }
                                showEntryDetails(selectedMember);
                            }
                        } else if (hasMore) {
                            hoveredEntry = getSelectedMessage();
                            if (hoveredEntry != null) {
                                (new StringBuffer("curr Mess type= ")).append(hoveredEntry.kind);
                                Debug.log();
                                // A kind 0 message gets a close command, with detail text only
                                // when extraLines is null. A kind 2 message with extraLines
                                // answers the invite right away, 1 for hoverRow 0 and 0 for
                                // hoverRow 1, without building commands.
                                if (hoveredEntry.kind == 0) {
                                    actionLabel = new MenuList("");
                                    actionLabel.addElement(new MenuItem(Strings.closeLabel(), this, 8000, hoveredEntry));
                                    if (hoveredEntry.extraLines == null) {
                                        showMessageDetails(hoveredEntry);
                                    }
                                } else if (hoveredEntry.kind == 2 && hoveredEntry.extraLines != null) {
                                    if (hoverRow == 0) {
                                        Network.getInstance().replyInvite(hoveredEntry.messageId, (byte)1);
                                        refreshView();
                                        selectedIndex = -1;
                                    } else if (hoverRow == 1) {
                                        Network.getInstance().replyInvite(hoveredEntry.messageId, (byte)0);
                                        refreshView();
                                        selectedIndex = -1;
                                    }
                                }
                            }
                        }
                        // Runs after every tab 0 path above.
                        refreshClanTab();
                    }
                    if (tabIndex == 1) {
                        if (selectedIndex == -1 || selectedIndex >= itemCount) break;
                        if (hasPending) {
                            MenuList entryList = primaryList != null ? primaryList : secondaryList;
                            // Takes the member from primaryList when it is non-null, else from
                            // secondaryList; an index past the end of that list gives null.
                            selectedMember = selectedIndex < 0 ? null : selectedIndex > entryList.size() - 1 ? null : primaryList != null ? (MenuItem2)primaryList.elementAt(selectedIndex) : (MenuItem2)secondaryList.elementAt(selectedIndex);
                            actionLabel = new MenuList("");
                            actionLabel.addElement(new MenuItem(Strings.closeLabel(), this, 8000, null));
                            showEntryDetails(selectedMember);
                        } else {
                            // An out-of-range index gives null and ends the branch without
                            // commands.
                            selectedBuddy = selectedIndex < 0 ? null : selectedIndex > slots.length - 1 ? null : slots[selectedIndex];
                            if (selectedBuddy == null) break;
                            actionLabel = new MenuList("");
                            actionLabel.addElement(new MenuItem(Strings.detailLabel(), this, 4001, selectedBuddy));
                            actionLabel.addElement(new MenuItem(Strings.closeLabel(), this, 8000, null));
                            showMessageDetail(selectedBuddy);
                        }
                    }
                    if (tabIndex == 2) {
                        (new StringBuffer("select= ")).append(selectedIndex);
                        Debug.log();
                        if (selectedIndex != -1 && selectedIndex < itemCount) {
                            actionLabel = new MenuList("cmd do fire shop");
                            selectedItem = items[selectedIndex];
                            if (selectedItem != null) {
                                // Each currency with a positive price gets its own buy command; an
                                // item with neither gets none.
                                if (selectedItem.primaryPrice > 0) {
                                    actionLabel.addElement(new MenuItem((new StringBuffer()).append(Strings.buyLabel()).append(" ").append(Strings.primaryCurrency()).toString(), this, 6000, selectedItem));
                                }
                                if (selectedItem.secondaryPrice > 0) {
                                    actionLabel.addElement(new MenuItem((new StringBuffer()).append(Strings.buyLabel()).append(" ").append(Strings.secondaryCurrency()).toString(), this, 6001, selectedItem));
                                }
                            }
                            selectItem(selectedItem);
                            if (!Game.isTouch) break;
                            break;
                        }
                    }
                    if (tabIndex == 3) {
                        if (selectedIndex == -1 || selectedIndex >= itemCount) break;
                        actionLabel = new MenuList("cmd do fire shop");
                        // Tab 3 rows come from flags and only offer close.
                        selectedItem = flags[selectedIndex];
                        if (selectedItem != null) {
                            actionLabel.addElement(new MenuItem(Strings.closeLabel(), this, 8000, selectedItem));
                        }
                        selectItem(selectedItem);
                        if (!Game.isTouch) break;
                        break;
                    }
                    break;
                case 22:
                    (new StringBuffer("select= ")).append(selectedIndex);
                    Debug.log();
                    if (selectedIndex == -1 || selectedIndex >= itemCount) break;
                    GameState quest = (GameState)questList.elementAt(selectedIndex);
                    if (quest == null) break;
                    // Status 1 and status 0 quests both get receive command 70001, and
                    // questPending records which case was fired; other statuses get no commands.
                    if (quest.status == 1) {
                        actionLabel = new MenuList("");
                        actionLabel.addElement(new MenuItem(Strings.receiveLabel(), this, 70001, quest));
                        questPending = false;
                        layoutLines("", null);
                        break;
                    }
                    if (quest.status == 0) {
                        questPending = true;
                        actionLabel = new MenuList("");
                        actionLabel.addElement(new MenuItem(Strings.receiveLabel(), this, 70001, quest));
                        layoutLines("", null);
                        break;
                    }
                    break;
                case 23:
                    if (tabIndex == 0) {
                        close();
                        break;
                    }
                    if (tabIndex == 1) {
                        fireCharacterTab();
                        break;
                    }
                    if (tabIndex == 2) {
                        fireInventoryTab();
                        break;
                    }
                    // Only tabs from 3 on reach the menu rows below.
                    if (selectedIndex == -1 || selectedIndex >= itemCount) break;
                    switch (selectedIndex) {
                    case 0:
                        openHelpMenu();
                        break;
                    case 1:
                        // Switching to mode 29 empties the list; there is no mode 29 branch here,
                        // so later fires do nothing.
                        mode = 29;
                        setLayoutMode(0);
                        itemCount = 0;
                        break;
                    case 2:
                        GameState2.hudHidden = !GameState2.hudHidden;
                        this.active = false;
                        if (scrollOffset > maxScroll) {
                            scrollOffset = maxScroll;
                        }
                        detailTop = 0;
                        dragStartY = 0;
                        dismiss();
                        break;
                    case 3:
                        Network.getInstance().requestRanking();
                        break;
                    case 4:
                        Network.getInstance().requestFriendList();
                        break;
                    case 5:
                        Network.getInstance().requestMailbox();
                        break;
                    case 6:
                        // The graphics entry's label follows the stored "graphic" setting, and the
                        // sound entry only appears when Client.audioMode differs from
                        // Client.noAudioMode.
                        int highGraphics = ResourceLoader.readInt("graphic") == 1 ? 1 : 0;
                        MenuList menuList = new MenuList("menu rpg");
                        menuList.addElement(new MenuItem((highGraphics != 0 ? "Đồ họa cao" : "Đồ họa thấp"), Game.settingsHandler, 28, null));
                        if (Client.audioMode != Client.noAudioMode)
                            menuList.addElement(new MenuItem((Client.soundOn?"Tắt âm thanh":"Bật âm thanh"), Game.settingsHandler, 27, null));
                        menuList.addElement(new MenuItem("Diễn đàn", Game.settingsHandler, 26, null));
                        Game.popupMenu.show(menuList);
                        refreshView();
                        break;
                    case 7:
                        GameState2.drawChat = !GameState2.drawChat;
                        Debug.saveSetting("drawchat", (!GameState2.drawChat?1:0));
                        refreshView();
                        dismiss();
                        break;
                    case 8:
                        MyMidlet.exit();
                        break;
                    default:
                        break;
                    }
                    break;
                case 24:
                    doFireExtra();
                    break;
                case 25:
                    if (selectedIndex == -1 || selectedIndex >= itemCount) break;
                    // Only a different server shows the loading screen and switches; picking the
                    // current one just dismisses the shared panel.
                    if (serverIds[selectedIndex] != ServerConfig.currentServer) {
                        Game.showLoading(Strings.loadingText());
                        Network.getInstance().changeServer(selectedIndex);
                    }
                    Game.listPanel.dismiss();
                    break;
                case 26:
                    // Modes 26 and 27 pass any selected row to handleAction with a fixed code.
                    if (selectedIndex != -1) {
                        handleAction(1200, null);
                    }
                    break;
                case 27:
                    if (selectedIndex != -1) {
                        handleAction(1201, null);
                    }
                    break;
                default:
                    break;
                }
                // Keep the selected row inside the visible area
                if (selectedIndex != -1 && active) {
                    // The row's top plus selectedHeight, the detail area under it, must end inside
                    // the view. Example: rowHeight 30, row 10, selectedHeight 0, viewHeight 200
                    // and scrollOffset2 50 give 300, which exceeds 250, so scrollOffset becomes
                    // 100.
                    if (selectedIndex * rowHeight + selectedHeight > scrollOffset2 + viewHeight) {
                        scrollOffset = scrollOffset2 + (selectedIndex * rowHeight + selectedHeight - scrollOffset2 - viewHeight);
                    }
                    // A row above the top of the view scrolls so its top lines up with the view
                    // top; scrollOffset2 then eases there over the next ticks.
                    if (selectedIndex * rowHeight < scrollOffset2) {
                        scrollOffset = scrollOffset2 + (selectedIndex * rowHeight - scrollOffset2);
                    }
                }
            }
        }
    }
}
