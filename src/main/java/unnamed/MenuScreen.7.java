/*
 * Drives one in-game menu panel frame by frame. It eases three things with fixed-point integrators
 * that carry a sub-pixel remainder between ticks: a horizontal slide of the panel, a vertical list
 * scroll with fling decay, and the growth of an expanded selected row. Scrolling past either end
 * of the list asks the Sound instance for the neighbouring tab or shop page. A selection fires
 * only when fireCountdown reaches zero. The numeric mode then decides what the row does: usually
 * it fills actionMenu with Callback entries that send command codes back to this screen and shows
 * detail text, and otherwise it sends requests, toggles settings or switches views directly. The
 * animation and the dispatch share fields, so selectedRow, tabIndex, itemCount and the per-tab
 * arrays must agree with each other.
 */
package unnamed;

import coreLG.GameCanvas;
import coreLG.MyMidlet;

import javax.microedition.lcdui.Image;

public final class MenuScreen implements Drawable {
    /**
     * Cleared once the panel has slid out to panelWidth2 while fadeState is zero, which ends the
     * panel's visible life.
     */
    public boolean active;
    public int marginX;
    public int scrollOffset;
    public int width;
    public int height;
    /**
     * Height in pixels of one list row. Row r starts at r * rowHeight, which the keep-visible step
     * and the expanded-row size both rely on.
     */
    private int rowHeight;
    /**
     * Target vertical scroll. Flings and the keep-visible step write it, and it is clamped to
     * 0..maxScroll while a fling runs.
     */
    public int scrollOffset2;
    /**
     * Displayed vertical scroll, eased toward scrollOffset2. A value below -50 or above maxScroll
     * + 50 counts as an edge flick.
     */
    public int scrollOffset3;
    /**
     * Fixed-point accumulator for the vertical easing. Only its low four bits survive between
     * ticks, carrying the fraction of a pixel.
     */
    private int cellPadding;
    /**
     * Per-tick scratch value holding four times the remaining vertical gap.
     */
    private int cellSpacing;
    /**
     * Largest valid scroll offset. Flings stop at it, fired rows clamp the target to it, and edge
     * flicks are measured from it.
     */
    private int maxScroll;
    /**
     * Displayed scroll per tab, written every tick, so tabIndex must be inside its bounds.
     */
    private int[] savedScrolls;
    /**
     * Target horizontal slide position. Setting it to panelWidth2 slides the panel out.
     */
    private int savedScroll;
    /**
     * Current horizontal slide position, eased toward savedScroll and snapped to it once within 10
     * pixels.
     */
    private int scrollX;
    /**
     * Selects which branch handles a fired selection. Value 28 is also tested before the dispatch,
     * and value 29 is set from inside it.
     */
    public int mode;
    /**
     * Index of the current tab for savedScrolls, firedValues, the shop tables and the per-tab page
     * arrays.
     */
    public int tabIndex;
    private int[] groupSelections;
    private String[][] currentItems;
    public String[][] labelRows;
    /**
     * Number of pages per shop tab. Flicks change page only when the current tab has more than
     * one.
     */
    public int[] itemCounts;
    /**
     * Current page per shop tab, compared with itemCounts so that flicking wraps from the last
     * page to the first and back.
     */
    public int[] columnWidths;
    /**
     * Number of selectable rows. Most dispatch branches ignore a selected row at or past this
     * count.
     */
    public int itemCount;
    /**
     * Last fired row per tab, stored at the moment the countdown reaches zero.
     */
    private int[] firedValues;
    /**
     * Shop item picked in the shop branches and passed as the payload of the buy callbacks.
     */
    private Item selectedItem;
    /**
     * Entry shown in detail on the team tabs and passed to the enter and details callbacks.
     */
    private ChatMessage focusItem;
    public ChatMessage[] equipSlots;
    /**
     * Entries listed on the second team tab when emptyState is false. A row past its length
     * selects nothing.
     */
    public ChatMessage[] archivedMessages;
    /**
     * When non-null, it is read before rightList on the team tabs, and a selected member then
     * offers only the close entry.
     */
    public ItemList leftList;
    /**
     * Member list on the team tabs. Its size decides whether creating or leaving asks for input or
     * confirmation first.
     */
    public ItemList rightList;
    /**
     * Items offered on the third team tab, indexed directly by selectedRow.
     */
    public Item[] inventory;
    /**
     * Items shown on the fourth team tab, indexed directly by selectedRow.
     */
    public Item[] equipped;
    private static Image bgMiddle;
    private static Image barMiddle;
    private static Image backgroundImage;
    public static Image altBadgeImage;
    public static Image barImage;
    /**
     * Index of the open tab among the lastAction tabs, used to pick the neighbour on an edge
     * flick.
     */
    public byte currentTabIndex;
    /**
     * Number of tabs here. Flicking between tabs works only when it exceeds one.
     */
    public byte lastAction;
    public static int panelWidth;
    /**
     * Must be zero for the panel to close after it has slid out.
     */
    private int fadeState;
    private int panelX;
    /**
     * Width the panel slides to when closing. The loaded flag moves savedScroll to this value.
     */
    public int panelWidth2;
    /**
     * Height of the visible list area, used to keep the selected row on screen.
     */
    private int panelHeight;
    /**
     * Selected list row, or -1 for none. At -1 the expanded row is collapsed on every tick.
     */
    private int selectedRow;
    /**
     * Sub-choice inside row 0 of the team tab. It picks between create, join, leave and related
     * actions.
     */
    private int actionIndex;
    /**
     * View flags for the team tab. The dispatch switches views by setting hasGuild, inGuild and
     * canJoin together.
     */
    public boolean hasGuild;
    public boolean canJoin;
    public boolean inGuild;
    /**
     * While true, the fling and both easing steps pause so they do not overwrite the finger
     * position.
     */
    private boolean dragging;
    /**
     * Ticks left before a selection fires. The dispatch runs on the tick the count drops from one
     * to zero.
     */
    private int fireCountdown;
    /**
     * Fling speed in hundredths of a pixel per tick.
     */
    private int flingVelocity;
    /**
     * Entry picked in the join view, used for event info and for answering invites.
     */
    private ChatMessage2 selectedMessage;
    private String[][] chatLines2;
    private String title3;
    public String title;
    /**
     * Per-tick scratch value holding four times the remaining horizontal gap.
     */
    private int targetAccel;
    /**
     * Fixed-point accumulator for the horizontal easing, keeping its low four bits between ticks.
     */
    private int posVelocity;
    /**
     * Armed while the list is scrolled. An edge flick clears it, so each flick sends only one tab
     * or page request.
     */
    private boolean scrolling;
    public boolean[] flags;
    private boolean dirty2;
    /**
     * Current height of the expanded selected row, eased toward bottomEdge.
     */
    private int dragY;
    /**
     * Target height for the expanded selected row, set when a row fires in mode 17.
     */
    private int bottomEdge;
    /**
     * Mail rows as BonusEntry objects, indexed by selectedRow in mode 6.
     */
    public ItemList chatMessages;
    private String[] itemLabels;
    /**
     * Shared icon images, released when a mode-7 panel finishes closing.
     */
    public static Image[] icons;
    /**
     * Points available in mode 7. At zero or below, a message is shown instead of the action menu.
     */
    private int potentialPoints;
    private static Image cursorImage;
    /**
     * One-shot request to slide the panel out, consumed on the next tick.
     */
    private boolean loaded;
    /**
     * True while the selected row is expanded. The expansion animates only then, and the
     * keep-visible step runs only then.
     */
    public boolean awaitingRelease;
    /**
     * Scratch value holding four times the remaining expansion gap.
     */
    private int selectX;
    /**
     * Expansion accumulator keeping its low four bits between ticks.
     */
    private int selectY;
    /**
     * Counts down by one per tick, but only on touch devices.
     */
    private int cooldown;
    /**
     * Rebuilt each time a row fires, with Callback entries whose command codes route back to this
     * screen.
     */
    private ItemList actionMenu;
    /**
     * Picks the buy options in the shop modes. Value 1 offers quantity or currency choices, value
     * 0 a single buy or currency choices, and any other value no buy entry.
     */
    private byte modeCode;
    /**
     * While visible, it takes the tick and blocks selection handling.
     */
    public ColorTable popup;
    /**
     * Checked in order in the settings list to choose the command for row 0, and the first true
     * flag wins.
     */
    private boolean canDuplicate;
    private boolean canTarget;
    private boolean canClone;
    private boolean canFight;
    /**
     * Its length decides the settings layout. Exactly four entries means four rows with no context
     * action in row 0.
     */
    private static String[] actionNames;
    /**
     * Rows as ListRow objects in mode 22, indexed by selectedRow.
     */
    public ItemList descriptionText;
    /**
     * Friend rows as Fighter objects, indexed by selectedRow in mode 9.
     */
    private ItemList friendList;
    /**
     * Queue entry shown on the team tabs. Its playerId and rank decide which member commands are
     * offered.
     */
    private QueueEntry resultPanel;
    /**
     * Rows as Row objects in mode 15, each carrying the ids and texts used for the purchase entry.
     */
    private ItemList countText;
    private String[] mapNames;
    /**
     * Full height of an expanded row: a base of 54, plus 33 when the action menu is non-empty,
     * plus one row height.
     */
    private int selectedRowHeight;
    private int listOffset;
    /**
     * Per-tab id sent with a page request in the shop modes.
     */
    public int[] itemIds;
    public short[] itemPrices;
    public byte[] itemGrades;
    /**
     * Chooses the source of the second team tab: false reads archivedMessages, true reads leftList
     * or rightList.
     */
    public boolean emptyState;
    public static String title2;
    /**
     * Per-row values for mode 25. A server is selected only when its entry differs from
     * WorldScreen.mapFlag.
     */
    public static int[] cursorRows;
    public ItemList chatMenu;
    public ItemList extraList;
    public boolean canConfirm;
    /**
     * Record rows as RecordEntry objects, indexed by selectedRow in mode 8. Row 0 is handled apart
     * and never read from the list.
     */
    public ItemList recordList;

    /**
     * Per-frame update: runs the scroll and slide animations, handles edge flicks between tabs
     * and, when the fire countdown runs out, builds the action menu for the selected row.
     */
    public final void update2() {
        // With no selection there is no expanded row, so the target and current expansion heights
        // both drop to zero at once.
        if (selectedRow == -1) {
            bottomEdge = 0;
            dragY = 0;
        } else if (awaitingRelease && dragY != bottomEdge) {
            // Damped kinetic scroll integration: x += (base-x)/16 per tick.
            selectX = bottomEdge - dragY << 2;
            selectY += selectX;
            dragY += selectY >> 4;
            selectY &= 15;
        }
        // Non-touch devices keep their cooldown unchanged here.
        if (GameCanvas.isTouch && cooldown > 0) {
            cooldown--;
        }
        // Needs at least two tabs, an armed scroll and no global lock before an overscroll can
        // change tab.
        if (lastAction > 1 && scrolling && !ListRow.locked) {
            // Edge flick opens the neighbouring menu tab.
            if (scrollOffset3 < -50) {
                // Disarming before the request stops the next ticks from sending it again while
                // the list is still past the edge.
                scrolling = false;
                if (currentTabIndex <= 0) {
                    Sound.getInstance().requestTab((byte) (lastAction - 1));   // beyond first -> last tab
                } else {
                    Sound.getInstance().requestTab((byte) (currentTabIndex - 1));
                }
            } else if (scrollOffset3 > maxScroll + 50) {
                scrolling = false;
                // Example with lastAction 3: tab 2 wraps to tab 0, while tab 1 moves to tab 2.
                if (currentTabIndex >= lastAction - 1) {
                    Sound.getInstance().requestTab((byte) 0);                  // beyond last -> first tab
                } else {
                    Sound.getInstance().requestTab((byte) (currentTabIndex + 1));
                }
            }
        }
        // Applies only when this screen is the current menu, the tab is a real shop table rather
        // than the extra tab at itemTable.length, and the tab has more than one page.
        if (mode == 0 && scrolling && equals(GameCanvas.currentMenu) && tabIndex < Fighter.itemTable.length && itemCounts[tabIndex] > 1
                && !ListRow.locked && itemCounts[tabIndex] > 1) {
            // Edge flick inside a shop tab opens the neighbouring page.
            if (scrollOffset3 < -50) {
                scrolling = false;
                // Example with 4 pages: page 0 wraps to page 3, and page 2 asks for page 1. Each
                // request carries the tab's itemIds value.
                if (columnWidths[tabIndex] <= 0) {
                    Sound.getInstance().requestPage((byte) itemIds[tabIndex], (byte) (itemCounts[tabIndex] - 1));
                } else {
                    Sound.getInstance().requestPage((byte) itemIds[tabIndex], (byte) (columnWidths[tabIndex] - 1));
                }
            } else if (scrollOffset3 > maxScroll + 50) {
                scrolling = false;
                // Example with 4 pages: page 3 wraps to page 0, and page 1 asks for page 2.
                if (columnWidths[tabIndex] >= itemCounts[tabIndex] - 1) {
                    Sound.getInstance().requestPage((byte) itemIds[tabIndex], (byte) 0);
                } else {
                    Sound.getInstance().requestPage((byte) itemIds[tabIndex], (byte) (columnWidths[tabIndex] + 1));
                }
            }
        }
        // Example with savedScroll 0, scrollX 200 and no carry: targetAccel is -800, posVelocity
        // becomes -800, and scrollX moves by -100 to 100. The gap roughly halves each tick until
        // the snap below.
        if (scrollX != savedScroll && !dragging) {
            targetAccel = savedScroll - scrollX << 2;
            posVelocity += targetAccel;
            scrollX += posVelocity >> 3;
            posVelocity &= 15;
        }
        // Snapping inside 10 pixels keeps the easing from creeping the last few pixels one at a
        // time.
        if (Math.abs(savedScroll - scrollX) < 10) {
            scrollX = savedScroll;
        }
        // A pending close request retargets the slide to the panel width. Because the flag is
        // cleared here, it starts the slide only once.
        if (loaded) {
            loaded = false;
            savedScroll = panelWidth2;
        }
        // The panel deactivates only when both the target and the current position are within 10
        // of panelWidth2 and no fade is running. In mode 7 the static icons are also dropped.
        if (savedScroll >= panelWidth2 - 10 && scrollX >= panelWidth2 - 10 && fadeState == 0) {
            active = false;
            if (mode == 7) {
                icons = null;
            }
        }
        // Example: a velocity of 1000 moves the target 10 pixels, then decays to 900, 810 and so
        // on through integer math. Below 100 in size a step would round to zero, so the fling
        // stops. At a clamp scrollOffset3 is not copied, and the easing below carries the display
        // to the edge.
        if (flingVelocity != 0 && !dragging) {
            scrollOffset2 += flingVelocity / 100;
            if (scrollOffset2 < 0) {
                scrollOffset2 = 0;
            } else if (scrollOffset2 > maxScroll) {
                scrollOffset2 = maxScroll;
            } else {
                scrollOffset3 = scrollOffset2;
            }
            flingVelocity = flingVelocity * 9 / 10;
            if (flingVelocity < 100 && flingVelocity > -100) {
                flingVelocity = 0;
            }
        }
        // Example: target 80, display 0, no carry: cellSpacing is 320, and the display moves by
        // 320 >> 4 = 20, a quarter of the gap.
        if (scrollOffset3 != scrollOffset2 && !dragging) {
            cellSpacing = scrollOffset2 - scrollOffset3 << 2;
            cellPadding += cellSpacing;
            scrollOffset3 += cellPadding >> 4;
            cellPadding &= 15;
        }
        // Stores the per-tab scroll after all animation, so the value reflects this tick's final
        // position.
        savedScrolls[tabIndex] = scrollOffset3;
        // Mode 28 keeps row 0 expanded and skips every step below, including the fire countdown.
        if (this.mode == 28) {
            awaitingRelease = true;
            selectedRow = 0;
            return;
        }
        // A global lock freezes the popup and the selection countdown, though the animations above
        // have already run.
        if (ListRow.locked) {
            return;
        }
        // While the popup shows, the countdown does not advance, so a pending fire waits until it
        // closes.
        if (popup != null && popup.visible) {
            popup.update();
            return;
        }
        if (fireCountdown > 0) {
            fireCountdown--;
            if (fireCountdown == 0) {
                // The fired row is recorded before any branch runs, even if that branch then
                // ignores the row.
                firedValues[tabIndex] = selectedRow;
                new StringBuffer("DO FIRE AT ").append(selectedRow);
                Display.log();
                // A mode with no case here fires nothing. Only the keep-visible step at the end
                // runs for it.
                switch (this.mode) {
                    case 0:
                    case 1: {
                        // The tab just past the last shop table is the equipment tab, not a shop
                        // page.
                        if (tabIndex == Fighter.itemTable.length) {
                            showEquipMenu();
                            break;
                        }
                        MenuScreen menu = this;
                        if (selectedRow == -1) {
                            break;
                        }
                        if (menu.selectedRow >= menu.itemCount) {
                            break;
                        }
                        menu.actionMenu = new ItemList("cmd do fire shop");
                        menu.selectedItem = Fighter.itemTable[menu.tabIndex][menu.selectedRow];
                        // With modeCode 1, an item priced in both currencies gets commands 1101
                        // and 1102. Otherwise it gets quantity buys of 1, 10 and 50 on commands
                        // 1020, 1021 and 1022.
                        if (menu.modeCode == 1 && menu.selectedItem != null) {
                            if (menu.selectedItem.firstPrice > 0 && menu.selectedItem.secondPrice > 0) {
                                menu.actionMenu.addElement(new Callback(Strings.buy() + " " + Strings.firstCurrency(), menu, 1101, menu.selectedItem));
                                menu.actionMenu.addElement(new Callback(Strings.buy() + " " + Strings.secondCurrency(), menu, 1102, menu.selectedItem));
                            } else {
                                menu.actionMenu.addElement(new Callback(Strings.buy() + " 1", menu, 1020, menu.selectedItem));
                                menu.actionMenu.addElement(new Callback(Strings.buy() + " 10", menu, 1021, menu.selectedItem));
                                menu.actionMenu.addElement(new Callback(Strings.buy() + " 50", menu, 1022, menu.selectedItem));
                            }
                        }
                        // With modeCode 0, the same two-currency choice applies. Otherwise there
                        // is a single buy on command 1020.
                        if (menu.modeCode == 0 && menu.selectedItem != null) {
                            if (menu.selectedItem.firstPrice > 0 && menu.selectedItem.secondPrice > 0) {
                                menu.actionMenu.addElement(new Callback(Strings.buy() + " " + Strings.firstCurrency(), menu, 1101, menu.selectedItem));
                                menu.actionMenu.addElement(new Callback(Strings.buy() + " " + Strings.secondCurrency(), menu, 1102, menu.selectedItem));
                            } else {
                                menu.actionMenu.addElement(new Callback(Strings.buy(), menu, 1020, menu.selectedItem));
                            }
                        }
                        // Info is shown after the menu is built, so the detail view already has
                        // its action entries.
                        if (menu.selectedItem != null) {
                            menu.showItemInfo(menu.selectedItem);
                        }
                        boolean flag = GameCanvas.isTouch;
                        break;
                    }
                    case 2: {
                        // Mode 2 maps tab 0 to items and tab 1 to the list. Other tabs do nothing.
                        if (tabIndex == 0) {
                            doFireItems();
                            break;
                        }
                        if (tabIndex == 1) {
                            doFireList();
                            break;
                        }
                        break;
                    }
                    case 4: {
                        showEquipMenu();
                        break;
                    }
                    case 5: {
                        // Mode 5 shares the first two tabs with mode 2, and any later tab opens
                        // the equipment menu.
                        if (tabIndex == 0) {
                            doFireItems();
                            break;
                        }
                        if (tabIndex == 1) {
                            doFireList();
                            break;
                        }
                        showEquipMenu();
                        break;
                    }
                    case 6: {
                        MenuScreen menu = this;
                        if (selectedRow == -1) {
                            break;
                        }
                        // The mail list must hold BonusEntry objects at every selectable row.
                        BonusEntry bonus = (BonusEntry) menu.chatMessages.elementAt(menu.selectedRow);
                        menu.actionMenu = new ItemList("cmd do fire mail");
                        // Row 0 offers only Chat on command 1035. Other rows offer new, clear,
                        // delete and reply, and delete and reply carry the entry as payload.
                        if (menu.selectedRow > 0) {
                            menu.actionMenu.addElement(new Callback(Strings.newMail(), menu, 1030, null));
                            menu.actionMenu.addElement(new Callback(Strings.clearMail(), menu, 1031, null));
                            menu.actionMenu.addElement(new Callback(Strings.deleteMail(), menu, 1032, bonus));
                            // equals is called on sender, so every mail row past row 0 needs a
                            // non-null sender.
                            if (!bonus.sender.equals("ADMIN")) {
                                // no reply to messages from the admin
                                menu.actionMenu.addElement(new Callback(Strings.replyMail(), menu, 1033, bonus));
                            }
                        } else {
                            menu.actionMenu.addElement(new Callback("Chat", menu, 1035, null));
                        }
                        // The detail text is the mail content behind the same |0|1| prefix that
                        // mode 15 uses.
                        menu.setMessageText("|0|1|" + bonus.content, null);
                        break;
                    }
                    case 7: {
                        MenuScreen menu = this;
                        if (selectedRow == -1 || menu.selectedRow >= menu.itemCount) {
                            break;
                        }
                        // Without potential points, only a message appears, and no action menu is
                        // built.
                        if (menu.potentialPoints <= 0) {
                            GameCanvas.showMessage("Bạn hãy tiếp tục chiến đấu để có thêm điểm tiềm năng.");
                        } else {
                            menu.actionMenu = new ItemList("cmd dofire level");
                            if (menu.potentialPoints > 0) {
                                menu.actionMenu.addElement(new Callback("Tăng", menu, 1060, null));
                            }
                            boolean flag = GameCanvas.isTouch;
                            if (menu.potentialPoints > 0) {
                                menu.setMessageText("", null);
                            }
                        }
                        break;
                    }
                    case 8: {
                        MenuScreen menu = this;
                        // Mode 8 collapses the expanded row inline before it looks at the row, so
                        // row 0 and ignored rows also end up collapsed.
                        IconSet.selecting = false;
                        menu.awaitingRelease = false;
                        if (menu.scrollOffset2 > menu.maxScroll) {
                            menu.scrollOffset2 = menu.maxScroll;
                        }
                        menu.bottomEdge = 0;
                        menu.dragY = 0;
                        if (menu.selectedRow == -1) {
                            break;
                        }
                        // Row 0 is a fixed entry that runs command 1094 on this screen.
                        if (menu.selectedRow == 0) {
                            menu.handleCommand(1094, (Object) null);
                            break;
                        }
                        RecordEntry row = (RecordEntry) menu.recordList.elementAt(menu.selectedRow);
                        // Rows with id -1 do nothing when fired.
                        if (row.id == -1) {
                            break;
                        }
                        // A row with index -1 is requested from the server by key. Any other row
                        // opens directly by id and index. Scene records the id and key in both
                        // cases.
                        if (row.index == -1) {
                            Sound.getInstance().requestRecord((byte) 1, row.key, null);
                        }
                        new StringBuffer(String.valueOf(Strings.recordLabel())).append(" ").append(row.index);
                        Scene.selectedId = row.id;
                        Scene.selectedKey = row.key;
                        if (row.index != -1) {
                            Sound.getInstance().openRecord(row.id, row.index, "");
                        }
                        ListRow.reset();
                        break;
                    }
                    case 9: {
                        MenuScreen menu = this;
                        if (selectedRow == -1) {
                            break;
                        }
                        menu.actionMenu = new ItemList("cmd do fire friend");
                        // The list must hold Fighter objects. Both the chat and remove callbacks
                        // carry the selected fighter.
                        Fighter fighter = (Fighter) menu.friendList.elementAt(menu.selectedRow);
                        menu.actionMenu.addElement(new Callback("Chat", menu, 1073, fighter));
                        menu.actionMenu.addElement(new Callback(Strings.removeFriend(), menu, 1070, fighter));
                        Fighter fighter2 = (Fighter) menu.friendList.elementAt(menu.selectedRow);
                        menu.setMessageText("|1|" + fighter2.description, null);
                        break;
                    }
                    case 10: {
                        MenuScreen menu = this;
                        if (selectedRow == -1) {
                            break;
                        }
                        menu.actionMenu = new ItemList("cmd do fire top player");
                        // Both top-player entries here carry a null payload, unlike mode 18, which
                        // passes the fighter.
                        menu.actionMenu.addElement(new Callback("Tán gẫu", menu, 1073, null));
                        menu.actionMenu.addElement(new Callback(Strings.addFriend(), menu, 1071, null));
                        menu.setMessageText("", null);
                        break;
                    }
                    case 14: {
                        MenuScreen menu = this;
                        if (selectedRow == -1) {
                            break;
                        }
                        menu.actionMenu = new ItemList("command fire money");
                        // Row 3 gets a different label but the same command, 1084, as every other
                        // row.
                        if (menu.selectedRow == 3) {
                            menu.actionMenu.addElement(new Callback("Đổi", menu, 1084, null));
                        } else {
                            menu.actionMenu.addElement(new Callback("Nạp tiền", menu, 1084, null));
                        }
                        menu.setMessageText("", null);
                        break;
                    }
                    case 15: {
                        MenuScreen menu = this;
                        if (selectedRow == -1) {
                            break;
                        }
                        menu.actionMenu = new ItemList("cmd do fire biet doi");
                        Row row = (Row) menu.countText.elementAt(menu.selectedRow);
                        // activeId takes priority over pendingId. A row with both at -1 gets an
                        // empty menu, but its text is still shown.
                        if (row.activeId != -1) {
                            menu.actionMenu.addElement(new Callback(Strings.buy(), menu, 1090, row));
                        } else if (row.pendingId != -1) {
                            menu.actionMenu.addElement(new Callback(Strings.buy(), menu, 1091, row));
                        }
                        // The text combines the row's title, its duration in hours and its
                        // required level.
                        menu.setMessageText("|0|1|" + row.title + "\n|0|1|Thời gian: " + row.duration + " giờ" + "\n--" + "\n|3|Cấp độ yêu cầu: " + row.requiredLevel, null);
                        break;
                    }
                    case 16: {
                        // In mode 16, tab 0 is a plain list. Any other tab is the settings list
                        // handled below.
                        if (tabIndex == 0) {
                            doFireList();
                            break;
                        }
                        MenuScreen menu = this;
                        if (selectedRow == -1 || menu.selectedRow >= menu.itemCount) {
                            break;
                        }
                        int len2;
                        // With four action names there is no context action, so rows 0 to 3 map to
                        // commands and toggles directly.
                        if ((len2 = actionNames.length) == 4) {
                            switch (menu.selectedRow) {
                                case 0: {
                                    // Each branch collapses the expanded row inline, then
                                    // refreshes the panel so the changed state is drawn.
                                    GameCanvas.commandHandler.handleCommand(1003, (Object) null);
                                    menu.awaitingRelease = false;
                                    if (menu.scrollOffset2 > menu.maxScroll) {
                                        menu.scrollOffset2 = menu.maxScroll;
                                    }
                                    menu.bottomEdge = 0;
                                    menu.dragY = 0;
                                    menu.refresh();
                                    break;
                                }
                                case 1: {
                                    // The saved value is the inverse of the flag: 1 is stored when
                                    // dragging is disabled, 0 when enabled.
                                    Fighter.dragEnabled = !Fighter.dragEnabled;
                                    Display.saveSetting("drag", !Fighter.dragEnabled ? 1 : 0);
                                    menu.awaitingRelease = false;
                                    if (menu.scrollOffset2 > menu.maxScroll) {
                                        menu.scrollOffset2 = menu.maxScroll;
                                    }
                                    menu.bottomEdge = 0;
                                    menu.dragY = 0;
                                    menu.refresh();
                                    break;
                                }
                                case 2: {
                                    // The chat setting is saved the same inverted way, and
                                    // cancelDrag handles the collapse.
                                    IconSet.drawChat = !IconSet.drawChat;
                                    Display.saveSetting("drawchat", !IconSet.drawChat ? 1 : 0);
                                    menu.cancelDrag();
                                    menu.refresh();
                                    break;
                                }
                                case 3: {
                                    GameCanvas.commandHandler.handleCommand(1005, (Object) null);
                                    menu.awaitingRelease = false;
                                    if (menu.scrollOffset2 > menu.maxScroll) {
                                        menu.scrollOffset2 = menu.maxScroll;
                                    }
                                    menu.bottomEdge = 0;
                                    menu.dragY = 0;
                                    menu.refresh();
                                    break;
                                }
                                default: {
                                    break;
                                }
                            }
                            break;
                        }
                        // The five-row layout puts a context action in row 0. Rows 1 to 4 repeat
                        // rows 0 to 3 of the four-row layout.
                        switch (menu.selectedRow) {
                            case 0: {
                                // Only the first true flag sends its command, on the current Game2
                                // selection. With none set, row 0 just collapses and refreshes.
                                if (menu.canDuplicate) {
                                    GameCanvas.commandHandler.handleCommand(15000, Game2.getSelection());
                                } else if (menu.canTarget) {
                                    GameCanvas.commandHandler.handleCommand(15002, Game2.getSelection());
                                } else if (menu.canClone) {
                                    GameCanvas.commandHandler.handleCommand(15004, Game2.getSelection());
                                } else if (menu.canFight) {
                                    GameCanvas.commandHandler.handleCommand(15005, Game2.getSelection());
                                }
                                menu.awaitingRelease = false;
                                if (menu.scrollOffset2 > menu.maxScroll) {
                                    menu.scrollOffset2 = menu.maxScroll;
                                }
                                menu.bottomEdge = 0;
                                menu.dragY = 0;
                                menu.refresh();
                                break;
                            }
                            case 1: {
                                GameCanvas.commandHandler.handleCommand(1003, (Object) null);
                                menu.awaitingRelease = false;
                                if (menu.scrollOffset2 > menu.maxScroll) {
                                    menu.scrollOffset2 = menu.maxScroll;
                                }
                                menu.bottomEdge = 0;
                                menu.dragY = 0;
                                menu.refresh();
                                break;
                            }
                            case 2: {
                                Fighter.dragEnabled = !Fighter.dragEnabled;
                                Display.saveSetting("drag", !Fighter.dragEnabled ? 1 : 0);
                                menu.awaitingRelease = false;
                                if (menu.scrollOffset2 > menu.maxScroll) {
                                    menu.scrollOffset2 = menu.maxScroll;
                                }
                                menu.bottomEdge = 0;
                                menu.dragY = 0;
                                menu.refresh();
                                break;
                            }
                            case 3: {
                                IconSet.drawChat = !IconSet.drawChat;
                                Display.saveSetting("drawchat", !IconSet.drawChat ? 1 : 0);
                                menu.cancelDrag();
                                menu.refresh();
                                break;
                            }
                            case 4: {
                                GameCanvas.commandHandler.handleCommand(1005, (Object) null);
                                menu.awaitingRelease = false;
                                if (menu.scrollOffset2 > menu.maxScroll) {
                                    menu.scrollOffset2 = menu.maxScroll;
                                }
                                menu.bottomEdge = 0;
                                menu.dragY = 0;
                                menu.refresh();
                                break;
                            }
                        }
                        break;
                    }
                    case 17: {
                        MenuScreen menu = this;
                        if (selectedRow == -1) {
                            break;
                        }
                        menu.actionMenu = new ItemList("cmd do fire map");
                        menu.actionMenu.addElement(new Callback(Strings.ok(), menu, 1092, null));
                        // mapNames is cleared before buildActionTexts.
                        menu.mapNames = null;
                        menu.buildActionTexts();
                        // Example with rowHeight 30 and the one OK entry: 54 + 33 + 30 = 117.
                        menu.selectedRowHeight = 54 + (menu.actionMenu.size() > 0 ? 33 : 0) + menu.rowHeight;
                        menu.dragY = 0;
                        // Continuing the example: bottomEdge = 117 - 29 = 88. With dragY reset to
                        // 0, the row grows toward 88 over the next ticks through the expansion
                        // easing at the top.
                        menu.bottomEdge = menu.selectedRowHeight - (menu.rowHeight - 1);
                        break;
                    }
                    case 18: {
                        MenuScreen menu = this;
                        if (selectedRow == -1) {
                            break;
                        }
                        menu.actionMenu = new ItemList("cmd do fire top player");
                        // The player comes from playerTable at the current tab and row, so both
                        // indices must fit that table.
                        Fighter fighter = Fighter.playerTable[menu.tabIndex][menu.selectedRow];
                        menu.actionMenu.addElement(new Callback("Tán gẫu", menu, 1073, fighter));
                        menu.actionMenu.addElement(new Callback(Strings.playerInfo(), menu, 1037, fighter));
                        menu.setMessageText("", null);
                        break;
                    }
                    case 19: {
                        // Tab 0 has no break, but the tab-1 check that follows cannot match, so
                        // only the gem menu opens.
                        if (tabIndex == 0) {
                            showAttachGemMenu();
                        }
                        if (tabIndex == 1) {
                            doFireDetails();
                            break;
                        }
                        break;
                    }
                    case 20: {
                        // These are separate checks with no early break. Since tabIndex does not
                        // change, only one of them acts.
                        if (tabIndex == 0) {
                            showAttachGemMenu();
                        }
                        if (tabIndex == 1) {
                            doFireDetails();
                        }
                        if (tabIndex == 2) {
                            showEquipMenu();
                            break;
                        }
                        break;
                    }
                    case 21: {
                        new StringBuffer("vo day currTabIndex= ").append(tabIndex);
                        Display.log();
                        // On tab 0 the outcome depends on whether the player has an owner, the
                        // selected row and the three view flags.
                        if (tabIndex == 0) {
                            MenuScreen menu = this;
                            // With no owner, row 0 is the create-or-enter bar, row 1 a text
                            // request, and later rows show details.
                            if (Fighter.self.owner == null) {
                                if (menu.selectedRow == 0) {
                                    Display.log();
                                    menu.cancelDrag();
                                    // Clearing the selection makes the next tick collapse the row
                                    // and skip the keep-visible step.
                                    menu.selectedRow = -1;
                                    // This reads the inGuild flag of GameCanvas.currentMenu, not
                                    // the flag of this instance.
                                    if (GameCanvas.currentMenu.inGuild) {
                                        if (menu.actionIndex == 0) {
                                            menu.handleCommand(4004, menu.focusItem);
                                        }
                                    } else if (menu.actionIndex == 0) {
                                        // The OK callback carries the text field content as it is
                                        // when the dialog is set up. Command 2006 confirms and
                                        // 2005 closes.
                                        GameCanvas.inputDialog.setup(Strings.createPrompt(), new Callback(Strings.ok(), menu, 2006, GameCanvas.inputDialog.textField.getText()), new Callback(Strings.close(), menu, 2005, null), 0);
                                        GameCanvas.inputDialog.textField.focused = true;
                                        GameCanvas.inputDialog.show();
                                        // The on-screen keyboard opens only on touch devices with
                                        // a screen mode above 1.
                                        if (GameCanvas.isTouch && CanvasGraphics.screenMode > 1) {
                                            GameCanvas.inputDialog.textField.openKeyboard();
                                        }
                                    } else if (menu.actionIndex == 1) {
                                        // The confirmation routes yes to command 6002 and no to
                                        // 6003.
                                        ListRow.reset();
                                        GameCanvas.showConfirm(Strings.confirmQuestion(), new Callback(Strings.yes(), menu, 6002, null), new Callback(Strings.no(), menu, 6003, null));
                                    }
                                } else if (menu.selectedRow != -1) {
                                    // Row 1 sends an empty text request, and only in the hasGuild
                                    // view.
                                    if (menu.selectedRow == 1) {
                                        if (menu.hasGuild) {
                                            Sound.getInstance().sendTextRequest("");
                                            menu.cancelDrag();
                                            ListRow.reset();
                                        }
                                    } else if (menu.hasGuild) {
                                        // Later rows in the hasGuild view offer enter (4004) and
                                        // details (4001) for the selected part item.
                                        menu.focusItem = menu.selectedPartItem();
                                        if (menu.focusItem != null) {
                                            menu.actionMenu = new ItemList("");
                                            menu.actionMenu.addElement(new Callback(Strings.enter(), menu, 4004, menu.focusItem));
                                            menu.actionMenu.addElement(new Callback(Strings.details(), menu, 4001, menu.focusItem));
                                            menu.showChatMessage(menu.focusItem);
                                        }
                                    } else if (menu.inGuild) {
                                        // In the inGuild view, a selected queue entry offers only
                                        // close, with focusItem as payload.
                                        menu.resultPanel = menu.selectedQueueEntry();
                                        if (menu.resultPanel != null) {
                                            menu.actionMenu = new ItemList("");
                                            menu.actionMenu.addElement(new Callback(Strings.close(), menu, 8000, menu.focusItem));
                                            menu.showQueueEntry(menu.resultPanel);
                                        }
                                    }
                                }
                            } else if (menu.selectedRow == 0) {
                                Display.log();
                                menu.cancelDrag();
                                if (menu.canJoin) {
                                    Display.log();
                                    if (menu.actionIndex == 0) {
                                        // With more than one member, a team-name prompt appears on
                                        // command 2007. Otherwise the panel switches straight to
                                        // the member view.
                                        if (menu.rightList.size() > 1) {
                                            GameCanvas.inputDialog.setup(Strings.teamPrompt(), new Callback(Strings.ok(), menu, 2007, null), new Callback(Strings.close(), menu, 2005, null), 0);
                                            GameCanvas.inputDialog.textField.focused = true;
                                            GameCanvas.inputDialog.show();
                                            if (GameCanvas.isTouch && CanvasGraphics.screenMode > 1) {
                                                GameCanvas.inputDialog.textField.openKeyboard();
                                            }
                                        } else {
                                            menu.leftList = null;
                                            menu.hasGuild = false;
                                            menu.inGuild = true;
                                            menu.canJoin = false;
                                            // The row count is two more than the member count,
                                            // matching rows 0 and 1, which this method handles
                                            // apart.
                                            menu.itemCount = menu.rightList.size() + 2;
                                            menu.show();
                                        }
                                    }
                                    // actionIndex 1 switches to the member view without any
                                    // prompt.
                                    if (menu.actionIndex == 1) {
                                        menu.leftList = null;
                                        menu.hasGuild = false;
                                        menu.inGuild = true;
                                        menu.canJoin = false;
                                        menu.itemCount = menu.rightList.size() + 2;
                                        menu.show();
                                    }
                                } else if (menu.inGuild) {
                                    new StringBuffer("isMember cSelect= ").append(menu.actionIndex);
                                    Display.log();
                                    // Switches back to the join view, sized from ChatMessage2.all
                                    // plus the two fixed rows.
                                    if (menu.actionIndex == 0) {
                                        menu.hasGuild = false;
                                        menu.inGuild = false;
                                        menu.canJoin = true;
                                        menu.itemCount = ChatMessage2.all.size() + 2;
                                        menu.show();
                                    }
                                    if (menu.actionIndex == 1) {
                                        // Leaving asks for a yes/no confirmation (1202 or 1026)
                                        // when others are present. A lone member gets
                                        // showConfirmDialog instead.
                                        if (menu.rightList.size() > 1) {
                                            GameCanvas.showConfirm("Bạn có muốn rời đội không?", new Callback(Strings.yes(), menu, 1202, null), new Callback(Strings.no(), menu, 1026, null));
                                        } else {
                                            menu.showConfirmDialog();
                                        }
                                    }
                                    // actionIndex 2 reverses that choice: a dialog for a shared
                                    // team, and team action 3 sent directly for a lone member.
                                    if (menu.actionIndex == 2) {
                                        if (menu.rightList.size() > 1) {
                                            menu.showConfirmDialog();
                                        } else {
                                            Sound.getInstance().sendTeamAction((byte) 3, (short) -1, null, (byte) 0);
                                        }
                                    }
                                    if (menu.actionIndex == 3) {
                                        Sound.getInstance().sendTeamAction((byte) 3, (short) -1, null, (byte) 0);
                                    }
                                }
                            } else if (menu.selectedRow == 1) {
                                if (menu.hasGuild) {
                                    Sound.getInstance().sendTextRequest("");
                                }
                            } else if (menu.hasGuild) {
                                // This path offers only details. The enter entry exists only on
                                // the no-owner path.
                                menu.focusItem = menu.selectedPartItem();
                                if (menu.focusItem != null) {
                                    menu.actionMenu = new ItemList("");
                                    menu.actionMenu.addElement(new Callback(Strings.details(), menu, 4001, menu.focusItem));
                                    menu.showChatMessage(menu.selectedPartItem());
                                }
                            } else if (menu.inGuild) {
                                Display.log();
                                menu.resultPanel = menu.selectedQueueEntry();
                                if (menu.resultPanel != null) {
                                    menu.actionMenu = new ItemList("");
                                    Display.log();
                                    // When leftList is set, the only option is close, with a null
                                    // payload.
                                    if (menu.leftList != null) {
                                        menu.actionMenu.addElement(new Callback(Strings.close(), menu, 8000, null));
                                        Display.log();
                                    } else if (menu.rightList != null) {
                                        Display.log();
                                        new StringBuffer("my role= ").append(Fighter.self.comboCount);
                                        Display.log();
                                        // Example: role 0 viewing another player of rank 2 gets
                                        // accept, kick and demote but no close. Role 1 viewing
                                        // rank 1 gets only close. A role-2 viewer, or anyone
                                        // viewing themselves, gets close.
                                        if (Fighter.self.id == menu.resultPanel.playerId || Fighter.self.comboCount == 2) {
                                            menu.actionMenu.addElement(new Callback(Strings.close(), menu, 8000, menu.resultPanel));
                                        }
                                        if (Fighter.self.comboCount < 2 && Fighter.self.id != menu.resultPanel.playerId) {
                                            if (menu.resultPanel.rank == 0 || menu.resultPanel.rank == 1) {
                                                menu.actionMenu.addElement(new Callback(Strings.close(), menu, 8000, menu.resultPanel));
                                            }
                                            if (menu.resultPanel.rank == 2) {
                                                Display.log();
                                                menu.actionMenu.addElement(new Callback(Strings.acceptMember(), menu, 5002, menu.resultPanel));
                                            }
                                            if (Fighter.self.comboCount == 0) {
                                                menu.actionMenu.addElement(new Callback(Strings.kickMember(), menu, 5001, menu.resultPanel));
                                                if (menu.resultPanel.rank == 1) {
                                                    menu.actionMenu.addElement(new Callback(Strings.promoteMember(), menu, 5003, menu.resultPanel));
                                                }
                                            }
                                        }
                                        // Demote is offered whenever the viewer's role number is
                                        // below the entry's rank, including the viewer's own
                                        // entry.
                                        if (Fighter.self.comboCount < menu.resultPanel.rank) {
                                            menu.actionMenu.addElement(new Callback(Strings.demoteMember(), menu, 5004, menu.resultPanel));
                                        }
                                    }
                                    menu.showQueueEntry(menu.resultPanel);
                                }
                            } else if (menu.canJoin) {
                                menu.selectedMessage = menu.getSubItem();
                                if (menu.selectedMessage != null) {
                                    new StringBuffer("curr Mess type= ").append(menu.selectedMessage.type);
                                    Display.log();
                                    // An event entry gets a close entry. Its info is shown only
                                    // when it has no data attached.
                                    if (menu.selectedMessage.type == 0) {
                                        menu.actionMenu = new ItemList("");
                                        menu.actionMenu.addElement(new Callback(Strings.close(), menu, 8000, menu.selectedMessage));
                                        if (menu.selectedMessage.data == null) {
                                            menu.showEventInfo(menu.selectedMessage);
                                        }
                                    } else if (menu.selectedMessage.type == 2 && menu.selectedMessage.data != null) {
                                        if (menu.actionIndex == 0) {
                                            Sound.getInstance().answerInvite(menu.selectedMessage.id, (byte) 1);
                                            menu.cancelDrag();
                                            menu.selectedRow = -1;
                                        } else if (menu.actionIndex == 1) {
                                            Sound.getInstance().answerInvite(menu.selectedMessage.id, (byte) 0);
                                            menu.cancelDrag();
                                            menu.selectedRow = -1;
                                        }
                                    }
                                }
                            }
                            // Runs after every fire on tab 0, whichever branch handled it.
                            menu.prepareSubList();
                        }
                        if (tabIndex == 1) {
                            MenuScreen menu = this;
                            if (selectedRow == -1 || menu.selectedRow >= menu.itemCount) {
                                break;
                            }
                            if (!menu.emptyState) {
                                // Only rows inside archivedMessages select an entry. Others leave
                                // focusItem null, and no menu is built.
                                menu.focusItem = menu.selectedRow < 0 ? null : (menu.selectedRow <= menu.archivedMessages.length - 1 ? menu.archivedMessages[menu.selectedRow] : null);
                                if (menu.focusItem != null) {
                                    menu.actionMenu = new ItemList("");
                                    menu.actionMenu.addElement(new Callback(Strings.details(), menu, 4001, menu.focusItem));
                                    menu.actionMenu.addElement(new Callback(Strings.close(), menu, 8000, null));
                                    menu.showChatMessage(menu.focusItem);
                                }
                            } else {
                                // Reads from leftList when set, otherwise from rightList. A row
                                // past the list end yields null, and that null is still passed to
                                // showQueueEntry.
                                menu.resultPanel = menu.selectedRow < 0 ? null : (menu.selectedRow <= (menu.leftList != null ? menu.leftList.size() : menu.rightList.size()) - 1 ? (menu.leftList != null ? (QueueEntry) menu.leftList.elementAt(menu.selectedRow) : (QueueEntry) menu.rightList.elementAt(menu.selectedRow)) : null);
                                menu.actionMenu = new ItemList("");
                                menu.actionMenu.addElement(new Callback(Strings.close(), menu, 8000, null));
                                menu.showQueueEntry(menu.resultPanel);
                            }
                        }
                        if (tabIndex == 2) {
                            MenuScreen menu = this;
                            new StringBuffer("select= ").append(menu.selectedRow);
                            Display.log();
                            // Unlike the shop modes, each currency is offered on its own whenever
                            // its price is positive, on commands 6000 and 6001.
                            if (menu.selectedRow != -1 && menu.selectedRow < menu.itemCount) {
                                menu.actionMenu = new ItemList("cmd do fire shop");
                                menu.selectedItem = menu.inventory[menu.selectedRow];
                                if (menu.selectedItem != null) {
                                    if (menu.selectedItem.firstPrice > 0) {
                                        menu.actionMenu.addElement(new Callback(Strings.buy() + " " + Strings.firstCurrency(), menu, 6000, menu.selectedItem));
                                    }
                                    if (menu.selectedItem.secondPrice > 0) {
                                        menu.actionMenu.addElement(new Callback(Strings.buy() + " " + Strings.secondCurrency(), menu, 6001, menu.selectedItem));
                                    }
                                }
                                // Info is shown even when the inventory slot is null.
                                menu.showItemInfo(menu.selectedItem);
                                boolean flag = GameCanvas.isTouch;
                            }
                        }
                        if (tabIndex == 3) {
                            MenuScreen menu = this;
                            if (selectedRow == -1 || menu.selectedRow >= menu.itemCount) {
                                break;
                            }
                            menu.actionMenu = new ItemList("cmd do fire shop");
                            // Equipped items offer only close, and only when the slot holds an
                            // item.
                            menu.selectedItem = menu.equipped[menu.selectedRow];
                            if (menu.selectedItem != null) {
                                menu.actionMenu.addElement(new Callback(Strings.close(), menu, 8000, menu.selectedItem));
                            }
                            menu.showItemInfo(menu.selectedItem);
                            boolean flag = GameCanvas.isTouch;
                        }
                        break;
                    }
                    case 22: {
                        MenuScreen menu = this;
                        new StringBuffer("select= ").append(menu.selectedRow);
                        Display.log();
                        if (menu.selectedRow == -1 || menu.selectedRow >= menu.itemCount) {
                            break;
                        }
                        // The description list must hold ListRow objects. A null row fires
                        // nothing.
                        ListRow row = (ListRow) menu.descriptionText.elementAt(menu.selectedRow);
                        if (row == null) {
                            break;
                        }
                        // States 1 and 0 both offer receive on command 70001 and differ only in
                        // dirty2. Any other state builds no new menu.
                        if (row.state == 1) {
                            menu.actionMenu = new ItemList("");
                            menu.actionMenu.addElement(new Callback(Strings.receive(), menu, 70001, row));
                            menu.dirty2 = false;
                            menu.setMessageText("", null);
                        } else if (row.state == 0) {
                            menu.dirty2 = true;
                            menu.actionMenu = new ItemList("");
                            menu.actionMenu.addElement(new Callback(Strings.receive(), menu, 70001, row));
                            menu.setMessageText("", null);
                        }
                        break;
                    }
                    case 23: {
                        // Mode 23 maps tabs 0 to 2 to equipment, list and items. Later tabs show
                        // the main option rows below.
                        if (tabIndex == 0) {
                            showEquipMenu();
                            break;
                        }
                        if (tabIndex == 1) {
                            doFireList();
                            break;
                        }
                        if (tabIndex == 2) {
                            doFireItems();
                            break;
                        }
                        MenuScreen menu = this;
                        if (selectedRow == -1 || menu.selectedRow >= menu.itemCount) {
                            break;
                        }
                        switch (menu.selectedRow) {
                            case 0: {
                                menu.openSubPage();
                                break;
                            }
                            case 1: {
                                MenuScreen other2 = menu;
                                // Row 1 switches this screen to mode 29 and lays out tab 0 with no
                                // rows.
                                menu.mode = 29;
                                other2.layoutTab(0);
                                other2.itemCount = 0;
                                break;
                            }
                            case 2: {
                                // This toggle is not saved, unlike the drag and chat settings.
                                IconSet.optionEnabled = !IconSet.optionEnabled;
                                menu.awaitingRelease = false;
                                if (menu.scrollOffset2 > menu.maxScroll) {
                                    menu.scrollOffset2 = menu.maxScroll;
                                }
                                menu.bottomEdge = 0;
                                menu.dragY = 0;
                                menu.refresh();
                                break;
                            }
                            case 3: {
                                Sound.getInstance().requestNews();
                                break;
                            }
                            case 4: {
                                Sound.getInstance().requestEvents();
                                break;
                            }
                            case 5: {
                                Sound.getInstance().requestRanking();
                                break;
                            }
                            case 6: {
                                // The graphics label depends on whether the stored graphic setting
                                // equals 1.
                                int highGraphics = NumberFormat.loadSetting("graphic") == 1 ? 1 : 0;
                                ItemList rpgMenu;
                                (rpgMenu = new ItemList("menu rpg")).addElement(new Callback(highGraphics != 0 ? "Đồ họa cao" : "Đồ họa thấp", GameCanvas.menuListener, 28, null));
                                // The sound entry appears only when an audio mode is available.
                                if (Client.audioMode != Client.noAudio) {
                                    rpgMenu.addElement(new Callback(Client.soundOn ? "Tắt âm thanh" : "Bật âm thanh", GameCanvas.menuListener, 27, null));
                                }
                                rpgMenu.addElement(new Callback("Diễn đàn", GameCanvas.menuListener, 26, null));
                                // These entries route commands 26 to 28 to GameCanvas.menuListener
                                // rather than to this screen.
                                GameCanvas.popupMenu.open(rpgMenu);
                                menu.cancelDrag();
                                break;
                            }
                            case 7: {
                                IconSet.drawChat = !IconSet.drawChat;
                                Display.saveSetting("drawchat", !IconSet.drawChat ? 1 : 0);
                                menu.cancelDrag();
                                menu.refresh();
                                break;
                            }
                            case 8: {
                                MyMidlet.exitApp();
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                        break;
                    }
                    case 24: {
                        // Mode 24 passes the selection to handleSelect.
                        handleSelect();
                        break;
                    }
                    case 25: {
                        MenuScreen menu = this;
                        if (selectedRow == -1 || menu.selectedRow >= menu.itemCount) {
                            break;
                        }
                        // The waiting screen and the server request happen only when the row's
                        // value differs from the current map flag. The refresh runs either way.
                        if (cursorRows[menu.selectedRow] != WorldScreen.mapFlag) {
                            GameCanvas.showWaiting(Strings.pleaseWait());
                            Sound.getInstance().selectServer(menu.selectedRow);
                        }
                        GameCanvas.currentMenu.refresh();
                        break;
                    }
                    case 26: {
                        MenuScreen menu = this;
                        // Modes 26 and 27 run fixed commands 1200 and 1201 on this screen for any
                        // selected row.
                        if (selectedRow != -1) {
                            menu.handleCommand(1200, (Object) null);
                        }
                        break;
                    }
                    case 27: {
                        MenuScreen menu = this;
                        if (selectedRow != -1) {
                            menu.handleCommand(1201, (Object) null);
                        }
                        break;
                    }
                }
                // keep the selected row inside the visible area
                if (selectedRow != -1 && awaitingRelease) {
                    // Runs only on the firing tick and sets only the target, which the vertical
                    // easing then follows. Example: rowHeight 30, row 5, selectedRowHeight 117,
                    // scroll 0, panelHeight 200: 150 + 117 = 267 exceeds 200, so scrollOffset2
                    // becomes 67.
                    if (selectedRow * rowHeight + selectedRowHeight > scrollOffset3 + panelHeight) {
                        scrollOffset2 = scrollOffset3 + (selectedRow * rowHeight + selectedRowHeight - scrollOffset3 - panelHeight);
                    }
                    // A row whose top is above the view moves the target to that top. Because this
                    // check comes second, it wins when both apply.
                    if (selectedRow * rowHeight < scrollOffset3) {
                        scrollOffset2 = scrollOffset3 + (selectedRow * rowHeight - scrollOffset3);
                    }
                }
            }
        }
    }


}
