/*
 * Runs one frame of a tabbed, scrollable game menu. It eases the list scroll, the info-pane scroll
 * and the panel's horizontal slide, carries fling momentum, and turns a large overscroll into a
 * request to the server for the previous or next page. After that motion step, tick returns early
 * for menu type 28, while a message box is active, or while the overlay is active. Otherwise the
 * fireDelay countdown, on reaching zero, stores the selected row in tabSelection and switches on
 * menuType. Each branch builds a command list for that row, opens a dialog, toggles a setting or
 * sends a packet through PacketSender. Command entries are MenuItem objects that point back at a
 * listener, usually this panel, with a numeric action id and an optional payload; when the info
 * pane is visible the selected row is then scrolled into view.
 */
package game4;

import game4.coreLG.Game;
import game4.coreLG.MyMidlet;

import javax.microedition.lcdui.Image;

// Scrollable menu panel: state fields and the per-frame tick, which handles scrolling, fling motion,
// page swipes and the command dispatch for the selected row.
public final class MenuPanel implements Scrollable {
    /**
     * tick only ever clears this, once both slideTarget and slideX are within 10 of hiddenX and
     * pendingState is 0.
     */
    public boolean busy;
    public int panelX;
    public int panelY;
    public int panelWidth;
    public int panelHeight;
    /**
     * Pixel height of one row; tick multiplies it by selected to get a row's offset when keeping
     * the selection visible, and adds it into infoTop for the map menu.
     */
    private int rowHeight;
    /**
     * Position that scrollY eases toward. Fling motion and the keep-in-view step write here rather
     * than to scrollY, and the fling step clamps it to 0..scrollMax.
     */
    public int scrollTarget;
    /**
     * Current vertical scroll. tick never clamps it, so it can run below 0 or past scrollMax, and
     * overscroll of more than 50 either way is what triggers a page request.
     */
    public int scrollY;
    /**
     * Fractional carry for the scroll easing: the low four bits left after each step's >> 4, kept
     * so that small distances still add up to whole pixels over several ticks.
     */
    private int scrollRemainder;
    private int scrollStep;
    /**
     * Largest scroll position. Fling clamps scrollTarget to it, several fire branches pull
     * scrollTarget back down to it, and scrolling more than 50 past it requests the next page.
     */
    private int scrollMax;
    /**
     * Per-tab scroll position, indexed by currTabIndex and overwritten with scrollY on every tick,
     * even while an animation is still running.
     */
    private int[] tabScroll;
    /**
     * Horizontal position that slideX eases toward; resetSlide points it at hiddenX.
     */
    private int slideTarget;
    /**
     * Current horizontal offset of the panel; it snaps to slideTarget once the two are less than
     * 10 apart.
     */
    private int slideX;
    /**
     * Chooses the fire branch and a few per-type behaviours: type 0 allows per-tab paging, type 7
     * drops levelImages once hidden, and type 28 forces the info pane open. Types without a case
     * do nothing on fire.
     */
    public int menuType;
    /**
     * Index into tabScroll, tabSelection, pageCounts, currentPages and tabIds, and the first index
     * into Fighter.shopItems and Fighter.topPlayers in the shop and top-player menus.
     */
    public int currTabIndex;
    private int[] tabValues;
    private String[][] tabTexts;
    public String[][] tabNames;
    /**
     * Number of pages per tab; the per-tab swipe runs only when the current tab has more than one.
     */
    public int[] pageCounts;
    /**
     * Page currently shown per tab; the swipe requests one below or above it, wrapping at the
     * ends.
     */
    public int[] currentPages;
    /**
     * Number of rows. Most fire branches act only when selected is below it, and the clan views
     * set it to a list size plus 2.
     */
    public int itemCount;
    /**
     * Row remembered per tab, written with selected when a fire runs.
     */
    private int[] tabSelection;
    private Item2 selectedItem;
    private Slot selectedSlot;
    public Slot[] allSlots;
    /**
     * Slots for the clan menu's second tab; a selected index outside 0..length-1 yields a null
     * slot and no commands.
     */
    public Slot[] slots;
    /**
     * When non-null, the clan code prefers it over buyList as the source of member entries, and
     * the member command list shrinks to a single close item.
     */
    public ItemList entryList;
    /**
     * Member list used by the clan code; a size above 1 changes what the notice, leave and disband
     * choices do.
     */
    public ItemList buyList;
    /**
     * Items for sale on the clan menu's third tab, indexed by selected.
     */
    public Item2[] saleItems;
    /**
     * Items shown on the clan menu's fourth tab, indexed by selected.
     */
    public Item2[] ownedItems;
    private static Image frameImage;
    private static Image arrowImage;
    private static Image iconImage;
    public static Image tabImage;
    public static Image tabFocusImage;
    /**
     * Current page of the whole-shop paging; a swipe past either end wraps to the other end.
     */
    public byte shopPage;
    /**
     * Total shop pages; whole-shop swiping is enabled only when this is above 1.
     */
    public byte shopPageCount;
    public static int savedIndex;
    /**
     * While non-zero, busy stays set even after the panel has slid back to hiddenX.
     */
    private int pendingState;
    private int touchStartY;
    /**
     * Slide position treated as hidden; resetSlide retargets the slide here, and reaching it
     * (within 10) can clear busy.
     */
    public int hiddenX;
    /**
     * Visible height of the list, used to decide whether the selected row's bottom has scrolled
     * off screen.
     */
    private int viewHeight;
    /**
     * Selected row, or -1 for none; while it is -1 the info-pane scroll is held at 0.
     */
    private int selected;
    /**
     * Which choice under row 0 the clan menu acts on, for example create versus join confirmation,
     * or messages versus leave.
     */
    private int commandSelect;
    /**
     * In the clan menu's first tab, the row-0 handling sets this flag, showMembers and
     * showMessages together so that only one is true.
     */
    public boolean showClans;
    public boolean showMessages;
    public boolean showMembers;
    /**
     * While true, the slide, fling and scroll easing all pause so direct dragging controls the
     * position.
     */
    private boolean dragging;
    /**
     * Ticks remaining before the pending fire runs; the dispatch happens on the tick it reaches 0.
     */
    private int fireDelay;
    /**
     * Fling velocity in hundredths of a pixel per tick; each tick adds flingSpeed / 100 to
     * scrollTarget and keeps 90% of the speed.
     */
    private int flingSpeed;
    private ChatMessage2 selectedMessage;
    private String[][] messageLines;
    private String caption;
    public String title;
    private int slideStep;
    private int slideRemainder;
    /**
     * One-shot arming for a page request; it is cleared as soon as a request is sent, so one
     * overscroll sends one request.
     */
    private boolean pageSwipe;
    public boolean[] tabFlags;
    /**
     * Set from the chosen box's state in menu type 22: true for state 0, false for state 1.
     */
    private boolean activateMode;
    /**
     * Info-pane scroll, eased toward infoScrollTarget with the same quarter-step scheme as scrollY
     * while the pane is visible.
     */
    private int infoScroll;
    private int infoScrollTarget;
    public ItemList mailList;
    private String[] labels;
    public static Image[] levelImages;
    /**
     * Points available to spend in menu type 7; with none, firing shows a message instead of an
     * increase command.
     */
    private int potentialPoints;
    private static Image backgroundImage;
    /**
     * One-shot request to slide the panel away, consumed by the next tick.
     */
    private boolean resetSlide;
    /**
     * Whether the detail pane is open; info scrolling and the keep-in-view step run only while it
     * is true.
     */
    public boolean infoVisible;
    private int infoScrollStep;
    private int infoScrollRemainder;
    /**
     * Counts down by one per tick in touch mode and stops at 0.
     */
    private int touchCooldown;
    /**
     * Command list for the selected row, replaced with a new ItemList each time a branch builds
     * commands.
     */
    private ItemList commands;
    /**
     * Selects the purchase commands in the shop: mode 1 offers quantities 1, 10 and 50, and mode 0
     * a single buy, unless the item has both coin and gem prices.
     */
    private byte shopMode;
    /**
     * While active, it receives the update call on each tick in place of the fire handling.
     */
    public ColorTable overlay;
    /**
     * In the five-row settings layout, row 0 sends 15000, 15002, 15004 or 15005 for the first of
     * these four flags that is true, and nothing if none is.
     */
    private boolean optionPrimary;
    private boolean optionSecondary;
    private boolean optionTertiary;
    private boolean optionQuaternary;
    /**
     * Its length picks the settings layout: exactly 4 labels means four rows with no option row in
     * front, and any other length shifts every action down by one row.
     */
    private static String[] settingLabels;
    public ItemList boxList;
    private ItemList friendList;
    public ItemList recordList;
    private LabelTable selectedEntry;
    private ItemList teamList;
    private String[] mapLines;
    /**
     * Extra offset above the rows in the info layout, added to a row's offset when checking
     * whether the row's bottom is visible.
     */
    private int infoTop;
    private int infoBottom;
    /**
     * Per-tab id sent with a tab page request, narrowed to a byte.
     */
    public int[] tabIds;
    public short[] shortData;
    public byte[] byteData;
    public boolean showEntries;
    public static String statusText;
    /**
     * Server id per row of menu type 25; choosing a row whose id matches the current server sends
     * no connect request.
     */
    public static int[] serverIds;
    public ItemList guildList;
    public ItemList extraList;
    public boolean ready;

    public final void tick() {
        // With no selection, the info pane snaps back to the top instead of easing.
        if (selected == -1) {
            infoScrollTarget = 0;
            infoScroll = 0;
        } else if (infoVisible && infoScroll != infoScrollTarget) {
            // Eases a quarter of the gap per tick: 4 × gap goes into a sixteenths accumulator, and
            // its whole part moves the scroll. For example, with target 100 from 0: +25 (remainder
            // 0), then a gap of 75 gives 300 → +18 with remainder 12, then 57 → 228 + 12 = 240 →
            // +15.
            infoScrollStep = infoScrollTarget - infoScroll << 2;
            infoScrollRemainder += infoScrollStep;
            infoScroll += infoScrollRemainder >> 4;
            // Keeping only the low four bits leaves the fraction for the next tick. In two's
            // complement this also holds for negative sums, because >> rounds down and & 0xf stays
            // within 0..15.
            infoScrollRemainder &= 0xf;
        }
        if (Game.touchMode && touchCooldown > 0) {
            touchCooldown--;
        }
        // self, and the panel and alias locals further down, all refer to this panel.
        MenuPanel self = this;
        // Whole-shop paging: once the list is pulled more than 50 pixels beyond either end, the
        // previous or next shop page is requested. This is skipped while a message box is up.
        if (shopPageCount > 1 && self.pageSwipe && !MessageBox.active) {
            if (self.scrollY < -50) {
                self.pageSwipe = false;
                // Pulling past the top on the first page wraps to the last. For example, with
                // shopPageCount 3 and shopPage 0, scrollY -60 sends page 2.
                if (self.shopPage <= 0) {
                    PacketSender.getInstance().sendShopPage((byte) (self.shopPageCount - 1));
                } else {
                    PacketSender.getInstance().sendShopPage((byte) (self.shopPage - 1));
                }
            } else if (self.scrollY > self.scrollMax + 50) {
                self.pageSwipe = false;
                // Pulling past the bottom on the last page wraps to page 0. For example, with 3
                // pages, shopPage 2 and scrollY at scrollMax + 60, page 0 is sent.
                if (self.shopPage >= self.shopPageCount - 1) {
                    PacketSender.getInstance().sendShopPage((byte) 0);
                } else {
                    PacketSender.getInstance().sendShopPage((byte) (self.shopPage + 1));
                }
            }
        }
        // Per-tab paging for menu type 0 on the main game menu. It applies only to shop tabs with
        // more than one page. If the whole-shop block above has just fired, pageSwipe is already
        // false and this block is skipped on the same tick.
        if (self.menuType == 0 && self.pageSwipe && self.equals(Game.menuPanel)
                && self.currTabIndex < Fighter.shopItems.length && self.pageCounts[self.currTabIndex] > 1
                && !MessageBox.active && self.pageCounts[self.currTabIndex] > 1) {
            if (self.scrollY < -50) {
                self.pageSwipe = false;
                // Same wrap rule as above, but per tab: from page 0 the last page (pageCounts - 1)
                // is requested, tagged with the tab's id.
                if (self.currentPages[self.currTabIndex] <= 0) {
                    PacketSender.getInstance().sendTab((byte) self.tabIds[self.currTabIndex],
                            (byte) (self.pageCounts[self.currTabIndex] - 1));
                } else {
                    PacketSender.getInstance().sendTab((byte) self.tabIds[self.currTabIndex],
                            (byte) (self.currentPages[self.currTabIndex] - 1));
                }
            } else if (self.scrollY > self.scrollMax + 50) {
                self.pageSwipe = false;
                // From the last page of the tab, wraps back to page 0; otherwise asks for the
                // following page.
                if (self.currentPages[self.currTabIndex] >= self.pageCounts[self.currTabIndex] - 1) {
                    PacketSender.getInstance().sendTab((byte) self.tabIds[self.currTabIndex], (byte) 0);
                } else {
                    PacketSender.getInstance().sendTab((byte) self.tabIds[self.currTabIndex],
                            (byte) (self.currentPages[self.currTabIndex] + 1));
                }
            }
        }
        // The slide eases about half the gap per tick (4 × gap >> 3). For example, with
        // slideTarget 0 and slideX 200 it moves to 100, then 50, then 25.
        if (self.slideX != self.slideTarget && !self.dragging) {
            self.slideStep = self.slideTarget - self.slideX << 2;
            self.slideRemainder += self.slideStep;
            self.slideX += self.slideRemainder >> 3;
            self.slideRemainder &= 0xf;
        }
        // Snaps the last few pixels so the slide ends exactly on target rather than creeping
        // toward it; this also applies while dragging.
        if (Math.abs(self.slideTarget - self.slideX) < 10) {
            self.slideX = self.slideTarget;
        }
        // Only retargets the slide. Motion toward hiddenX starts on the next tick, because the
        // easing step has already run this tick.
        if (self.resetSlide) {
            self.resetSlide = false;
            self.slideTarget = self.hiddenX;
        }
        // Counts as hidden once both the target and the actual position are within 10 of hiddenX
        // and nothing is pending.
        if (self.slideTarget >= self.hiddenX - 10 && self.slideX >= self.hiddenX - 10
                && self.pendingState == 0) {
            self.busy = false;
            if (self.menuType == 7) {
                // Level menu images are kept in a static field and are released only when the
                // type-7 panel has slid away.
                levelImages = null;
            }
        }
        // Fling applies the velocity to scrollTarget. While the target stays in range, scrollY
        // jumps straight to it; when it is clamped at an end, scrollY is left to ease toward the
        // clamp.
        if (self.flingSpeed != 0 && !self.dragging) {
            self.scrollTarget += self.flingSpeed / 100;
            if (self.scrollTarget < 0) {
                self.scrollTarget = 0;
            } else if (self.scrollTarget > self.scrollMax) {
                self.scrollTarget = self.scrollMax;
            } else {
                self.scrollY = self.scrollTarget;
            }
            // Decays by 10% per tick, truncating toward zero, and stops below 100 in magnitude.
            // For example, from 1000 the moves are 10, 9, 8, 7, 6, 5, 5, 4 pixels and so on.
            self.flingSpeed = self.flingSpeed * 9 / 10;
            if (self.flingSpeed < 100 && self.flingSpeed > -100) {
                self.flingSpeed = 0;
            }
        }
        // Same quarter-step easing with a sixteenths carry as the info pane uses, applied to the
        // main list scroll.
        if (self.scrollY != self.scrollTarget && !self.dragging) {
            self.scrollStep = self.scrollTarget - self.scrollY << 2;
            self.scrollRemainder += self.scrollStep;
            self.scrollY += self.scrollRemainder >> 4;
            self.scrollRemainder &= 0xf;
        }
        self.tabScroll[self.currTabIndex] = self.scrollY;
        // Type 28 keeps the info pane open on row 0 every tick and never reaches the fire dispatch
        // below.
        if (this.menuType == 28) {
            infoVisible = true;
            selected = 0;
            return;
        }
        // An open message box or overlay takes the tick: the fire countdown does not advance until
        // it closes.
        if (MessageBox.active) {
            return;
        }
        if (overlay != null && overlay.active) {
            overlay.update();
            return;
        }
        // The fire runs on the tick the countdown reaches 0, not when it is set; a fireDelay of 1
        // fires on the next tick.
        if (fireDelay > 0) {
            fireDelay--;
            if (fireDelay == 0) {
                tabSelection[currTabIndex] = selected;
                new StringBuffer("DO FIRE AT ").append(selected);
                Diagnostics.trace();
                switch (this.menuType) {
                    case 0:
                    case 1:
                        {
                            // The tab just past the last shop tab holds equipment rather than shop
                            // items.
                            if (currTabIndex == Fighter.shopItems.length) {
                                showEquipMenu();
                                break;
                            }
                            MenuPanel panel = this;
                            // Guards the index into Fighter.shopItems, which is indexed first by
                            // tab and then by row.
                            if (selected != -1 && panel.selected < panel.itemCount) {
                                panel.commands = new ItemList("cmd do fire shop");
                                panel.selectedItem = Fighter.shopItems[panel.currTabIndex][panel.selected];
                                // Mode 1: an item priced in both currencies gets buy-with-coins
                                // (1101) and buy-with-gems (1102). Any other item gets three
                                // quantity buys: 1020, 1021 and 1022 for 1, 10 and 50.
                                if (panel.shopMode == 1 && panel.selectedItem != null) {
                                    if (panel.selectedItem.coinPrice > 0 && panel.selectedItem.gemPrice > 0) {
                                        panel.commands.addElement(new MenuItem(new StringBuffer(String.valueOf(Strings.buyText())).append(" ")
                                                .append(Strings.coinText()).toString(), panel, 1101, panel.selectedItem));
                                        panel.commands.addElement(new MenuItem(new StringBuffer(String.valueOf(Strings.buyText())).append(" ")
                                                .append(Strings.gemText()).toString(), panel, 1102, panel.selectedItem));
                                    } else {
                                        panel.commands.addElement(new MenuItem(new StringBuffer(String.valueOf(Strings.buyText())).append(" 1")
                                                .toString(), panel, 1020, panel.selectedItem));
                                        panel.commands.addElement(new MenuItem(new StringBuffer(String.valueOf(Strings.buyText())).append(" 10")
                                                .toString(), panel, 1021, panel.selectedItem));
                                        panel.commands.addElement(new MenuItem(new StringBuffer(String.valueOf(Strings.buyText())).append(" 50")
                                                .toString(), panel, 1022, panel.selectedItem));
                                    }
                                }
                                // Mode 0 uses the same two currency entries for dual-priced items
                                // and otherwise a single buy (1020) with no quantity.
                                if (panel.shopMode == 0 && panel.selectedItem != null) {
                                    if (panel.selectedItem.coinPrice > 0 && panel.selectedItem.gemPrice > 0) {
                                        panel.commands.addElement(new MenuItem(new StringBuffer(String.valueOf(Strings.buyText())).append(" ")
                                                .append(Strings.coinText()).toString(), panel, 1101, panel.selectedItem));
                                        panel.commands.addElement(new MenuItem(new StringBuffer(String.valueOf(Strings.buyText())).append(" ")
                                                .append(Strings.gemText()).toString(), panel, 1102, panel.selectedItem));
                                    } else {
                                        panel.commands.addElement(new MenuItem(Strings.buyText(), panel, 1020, panel.selectedItem));
                                    }
                                }
                                // The command list is created even when the slot is empty, but
                                // item details are shown only for a real item.
                                if (panel.selectedItem != null) {
                                    panel.showItemInfo(panel.selectedItem);
                                }
                                boolean flag = Game.touchMode;
                            }
                            break;
                        }
                    case 2:
                        // Tab 0 opens the fire inventory menu and tab 1 the bag item menu; other
                        // tabs of type 2 do nothing.
                        if (currTabIndex == 0) {
                            showFireInventoryMenu();
                            break;
                        }
                        if (currTabIndex == 1) {
                            showBagItemMenu();
                        }
                        break;
                    case 4:
                        showEquipMenu();
                        break;
                    case 5:
                        // Type 5 uses the same two tabs as type 2 and treats every later tab as
                        // equipment.
                        if (currTabIndex == 0) {
                            showFireInventoryMenu();
                            break;
                        }
                        if (currTabIndex == 1) {
                            showBagItemMenu();
                            break;
                        }
                        showEquipMenu();
                        break;
                    case 6:
                        {
                            MenuPanel panel = this;
                            if (selected != -1) {
                                // The mail entry is read before the commands are built because
                                // reply and block carry it as their payload.
                                ChatMessage msg = (ChatMessage) panel.mailList.elementAt(panel.selected);
                                panel.commands = new ItemList("cmd do fire mail");
                                // Row 0 offers only a Chat command (1035). Other rows get read,
                                // delete and reply, plus block unless the sender is exactly
                                // "ADMIN".
                                if (panel.selected > 0) {
                                    panel.commands.addElement(new MenuItem(Strings.readText(), panel, 1030, null));
                                    panel.commands.addElement(new MenuItem(Strings.deleteText(), panel, 1031, null));
                                    panel.commands.addElement(new MenuItem(Strings.replyText(), panel, 1032, msg));
                                    if (!msg.sender.equals("ADMIN")) {
                                        panel.commands.addElement(new MenuItem(Strings.blockText(), panel, 1033, msg));
                                    }
                                } else {
                                    panel.commands.addElement(new MenuItem("Chat", panel, 1035, null));
                                }
                                // Shows the message body in the info pane, prefixed with the
                                // "|0|1|" markup that the other message layouts here also use.
                                panel.layoutMessage(new StringBuffer("|0|1|").append(msg.content).toString(), null);
                            }
                            break;
                        }
                    case 7:
                        {
                            MenuPanel panel = this;
                            if (selected != -1 && panel.selected < panel.itemCount) {
                                // With no points left, only an info message is shown. break leaves
                                // the switch, so the keep-in-view step below still runs.
                                if (panel.potentialPoints <= 0) {
                                    Game.showInfo("B\u1ea1n h\u00e3y ti\u1ebfp t\u1ee5c chi\u1ebfn \u0111\u1ea5u \u0111\u1ec3 c\u00f3 th\u00eam \u0111i\u1ec3m ti\u1ec1m n\u0103ng.");
                                    break;
                                }
                                // Only one command (1060) is offered, and only when points remain;
                                // the check repeats the guard above.
                                panel.commands = new ItemList("cmd dofire level");
                                if (panel.potentialPoints > 0) {
                                    panel.commands.addElement(new MenuItem("T\u0103ng", panel, 1060, null));
                                }
                                boolean flag = Game.touchMode;
                                if (panel.potentialPoints > 0) {
                                    panel.layoutMessage("", null);
                                }
                            }
                            break;
                        }
                    case 8:
                        {
                            MenuPanel panel = this;
                            // Choosing a record closes the info pane, pulls scrollTarget back
                            // within range and resets the info scroll before acting.
                            BattleScreen.offlineMode = false;
                            panel.infoVisible = false;
                            if (panel.scrollTarget > panel.scrollMax) {
                                panel.scrollTarget = panel.scrollMax;
                            }
                            panel.infoScrollTarget = 0;
                            panel.infoScroll = 0;
                            if (panel.selected != -1) {
                                // Row 0 is handled separately as action 1094; rows from 1 up map
                                // to entries of recordList.
                                if (panel.selected == 0) {
                                    panel.handleAction(1094, (Object) null);
                                    break;
                                }
                                Item record;
                                // Records whose groupId is -1 are ignored. Otherwise a record
                                // without an entry sends a record action for its target, and one
                                // with an entry sends a command for that group and entry.
                                if ((record = (Item) panel.recordList.elementAt(panel.selected)).groupId != -1) {
                                    if (record.entryId == -1) {
                                        PacketSender.getInstance().sendRecordAction((byte) 1, record.targetId, null);
                                    }
                                    new StringBuffer(String.valueOf(Strings.recordText())).append(" ").append(record.entryId);
                                    // The chosen group and target are stored in ChatScreen's
                                    // static fields before the message box starts.
                                    ChatScreen.currentGroup = record.groupId;
                                    ChatScreen.currentTarget = record.targetId;
                                    if (record.entryId != -1) {
                                        PacketSender.getInstance().sendRecordCommand(record.groupId, record.entryId, "");
                                    }
                                    MessageBox.start();
                                }
                            }
                            break;
                        }
                    case 9:
                        {
                            MenuPanel panel = this;
                            if (selected != -1) {
                                panel.commands = new ItemList("cmd do fire friend");
                                // Both commands carry the selected Fighter as payload: chat (1073)
                                // and unfriend (1070).
                                Fighter fighter = (Fighter) panel.friendList.elementAt(panel.selected);
                                panel.commands.addElement(new MenuItem("Chat", panel, 1073, fighter));
                                panel.commands.addElement(new MenuItem(Strings.unfriendText(), panel, 1070, fighter));
                                Fighter other = (Fighter) panel.friendList.elementAt(panel.selected);
                                // The info pane shows only the friend's name, using the "|1|"
                                // prefix.
                                panel.layoutMessage(new StringBuffer("|1|").append(other.name).toString(), null);
                            }
                            break;
                        }
                    case 10:
                        {
                            MenuPanel panel = this;
                            if (selected != -1) {
                                // Both commands here carry a null payload, unlike the top-player
                                // menu (type 18), which passes the Fighter.
                                panel.commands = new ItemList("cmd do fire top player");
                                panel.commands.addElement(new MenuItem("T\u00e1n g\u1eabu", panel, 1073, null));
                                panel.commands.addElement(new MenuItem(Strings.makeFriendText(), panel, 1071, null));
                                panel.layoutMessage("", null);
                            }
                            break;
                        }
                    case 14:
                        {
                            MenuPanel panel = this;
                            if (selected != -1) {
                                panel.commands = new ItemList("command fire money");
                                // Row 3 gets a different label from the other rows but triggers
                                // the same action, 1084.
                                if (panel.selected == 3) {
                                    panel.commands.addElement(new MenuItem("\u0110\u1ed5i", panel, 1084, null));
                                } else {
                                    panel.commands.addElement(new MenuItem("N\u1ea1p ti\u1ec1n", panel, 1084, null));
                                }
                                panel.layoutMessage("", null);
                            }
                            break;
                        }
                    case 15:
                        {
                            MenuPanel panel = this;
                            if (selected != -1) {
                                panel.commands = new ItemList("cmd do fire biet doi");
                                Stat stat;
                                // A purchasable entry (buyId set) gets 1090 and otherwise a
                                // rentable one (rentId set) gets 1091, both under the buy label.
                                // Entries with neither get no command.
                                if ((stat = (Stat) panel.teamList.elementAt(panel.selected)).buyId != -1) {
                                    panel.commands.addElement(new MenuItem(Strings.buyText(), panel, 1090, stat));
                                } else if (stat.rentId != -1) {
                                    panel.commands.addElement(new MenuItem(Strings.buyText(), panel, 1091, stat));
                                }
                                Stat stat2 = stat;
                                MenuPanel alias = panel;
                                // The info text is built line by line: the name, a line with
                                // hours, a "--" separator, and a line with the required level.
                                String text1 = new StringBuffer(String.valueOf("")).append("|0|1|").append(stat2.name)
                                        .toString();
                                String text2 = new StringBuffer(String.valueOf(text1)).append("\n|0|1|Th\u1eddi gian: ")
                                        .append(stat2.hours).append(" gi\u1edd").toString();
                                String text3 = new StringBuffer(String.valueOf(text2)).append("\n--").toString();
                                alias.layoutMessage(new StringBuffer(String.valueOf(text3))
                                        .append("\n|3|C\u1ea5p \u0111\u1ed9 y\u00eau c\u1ea7u: ").append(stat2.requiredLevel)
                                        .toString(), null);
                            }
                            break;
                        }
                    case 16:
                        {
                            // In type 16, tab 0 is the bag; every other tab is the settings list
                            // handled below.
                            if (currTabIndex == 0) {
                                showBagItemMenu();
                                break;
                            }
                            MenuPanel panel = this;
                            if (selected != -1 && panel.selected < panel.itemCount) {
                                int labelCount;
                                // Four labels means the layout without an option row, so row 0 is
                                // action 1003, row 1 the drag toggle, row 2 the chat toggle and
                                // row 3 action 1005.
                                if ((labelCount = settingLabels.length) == 4) {
                                    switch (panel.selected) {
                                        case 0:
                                            Game.actionHandler.handleAction(1003, (Object) null);
                                            panel.infoVisible = false;
                                            if (panel.scrollTarget > panel.scrollMax) {
                                                panel.scrollTarget = panel.scrollMax;
                                            }
                                            panel.infoScrollTarget = 0;
                                            panel.infoScroll = 0;
                                            panel.resetState();
                                            break;
                                        case 1:
                                            // The saved value is the inverse of the new state: 1
                                            // is stored when drag has just been turned off, 0 when
                                            // on.
                                            Fighter.dragEnabled = !Fighter.dragEnabled;
                                            Diagnostics.saveInt("drag", !Fighter.dragEnabled ? 1 : 0);
                                            panel.infoVisible = false;
                                            if (panel.scrollTarget > panel.scrollMax) {
                                                panel.scrollTarget = panel.scrollMax;
                                            }
                                            panel.infoScrollTarget = 0;
                                            panel.infoScroll = 0;
                                            panel.resetState();
                                            break;
                                        case 2:
                                            BattleScreen.drawChat = !BattleScreen.drawChat;
                                            Diagnostics.saveInt("drawchat", !BattleScreen.drawChat ? 1 : 0);
                                            // The chat toggle closes the panel with onBack; the
                                            // other rows only close the info pane and keep
                                            // scrollTarget in range.
                                            panel.onBack();
                                            panel.resetState();
                                            break;
                                        case 3:
                                            Game.actionHandler.handleAction(1005, (Object) null);
                                            panel.infoVisible = false;
                                            if (panel.scrollTarget > panel.scrollMax) {
                                                panel.scrollTarget = panel.scrollMax;
                                            }
                                            panel.infoScrollTarget = 0;
                                            panel.infoScroll = 0;
                                            panel.resetState();
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                }
                                // Five-row layout: row 0 is the option action, and rows 1 to 4
                                // repeat rows 0 to 3 of the four-label layout above, shifted by
                                // one.
                                switch (panel.selected) {
                                    case 0:
                                        // Only the first true flag is acted on, with the selected
                                        // actor from ActorList as payload.
                                        if (panel.optionPrimary) {
                                            Game.actionHandler.handleAction(15000, ActorList.selected());
                                        } else if (panel.optionSecondary) {
                                            Game.actionHandler.handleAction(15002, ActorList.selected());
                                        } else if (panel.optionTertiary) {
                                            Game.actionHandler.handleAction(15004, ActorList.selected());
                                        } else if (panel.optionQuaternary) {
                                            Game.actionHandler.handleAction(15005, ActorList.selected());
                                        }
                                        panel.infoVisible = false;
                                        if (panel.scrollTarget > panel.scrollMax) {
                                            panel.scrollTarget = panel.scrollMax;
                                        }
                                        panel.infoScrollTarget = 0;
                                        panel.infoScroll = 0;
                                        panel.resetState();
                                        break;
                                    case 1:
                                        Game.actionHandler.handleAction(1003, (Object) null);
                                        panel.infoVisible = false;
                                        if (panel.scrollTarget > panel.scrollMax) {
                                            panel.scrollTarget = panel.scrollMax;
                                        }
                                        panel.infoScrollTarget = 0;
                                        panel.infoScroll = 0;
                                        panel.resetState();
                                        break;
                                    case 2:
                                        Fighter.dragEnabled = !Fighter.dragEnabled;
                                        Diagnostics.saveInt("drag", !Fighter.dragEnabled ? 1 : 0);
                                        panel.infoVisible = false;
                                        if (panel.scrollTarget > panel.scrollMax) {
                                            panel.scrollTarget = panel.scrollMax;
                                        }
                                        panel.infoScrollTarget = 0;
                                        panel.infoScroll = 0;
                                        panel.resetState();
                                        break;
                                    case 3:
                                        BattleScreen.drawChat = !BattleScreen.drawChat;
                                        Diagnostics.saveInt("drawchat", !BattleScreen.drawChat ? 1 : 0);
                                        panel.onBack();
                                        panel.resetState();
                                        break;
                                    case 4:
                                        Game.actionHandler.handleAction(1005, (Object) null);
                                        panel.infoVisible = false;
                                        if (panel.scrollTarget > panel.scrollMax) {
                                            panel.scrollTarget = panel.scrollMax;
                                        }
                                        panel.infoScrollTarget = 0;
                                        panel.infoScroll = 0;
                                        panel.resetState();
                                        break;
                                    default:
                                        break;
                                }
                            }
                            break;
                        }
                    case 17:
                        {
                            MenuPanel panel = this;
                            if (selected != -1) {
                                panel.commands = new ItemList("cmd do fire map");
                                // The map menu has a single confirm command (1092); clearing
                                // mapLines before buildMenuLabels makes the labels rebuild from
                                // scratch.
                                panel.commands.addElement(new MenuItem(Strings.confirmText(), panel, 1092, null));
                                panel.mapLines = null;
                                panel.buildMenuLabels();
                                // Puts the info block below a 54-pixel header, a 33-pixel command
                                // bar when there are commands, and one row. For example, with
                                // rowHeight 30 and commands present, infoTop = 117 and
                                // infoScrollTarget = 117 - 29 = 88.
                                panel.infoTop = 54 + (panel.commands.size() > 0 ? 33 : 0) + panel.rowHeight;
                                panel.infoScroll = 0;
                                panel.infoScrollTarget = panel.infoTop - (panel.rowHeight - 1);
                            }
                            break;
                        }
                    case 18:
                        {
                            MenuPanel panel = this;
                            if (selected != -1) {
                                panel.commands = new ItemList("cmd do fire top player");
                                // Top players are indexed by tab and row, and the chosen Fighter
                                // is the payload for both chat (1073) and invite (1037).
                                Fighter fighter = Fighter.topPlayers[panel.currTabIndex][panel.selected];
                                panel.commands.addElement(new MenuItem("T\u00e1n g\u1eabu", panel, 1073, fighter));
                                panel.commands.addElement(new MenuItem(Strings.inviteText(), panel, 1037, fighter));
                                panel.layoutMessage("", null);
                            }
                            break;
                        }
                    case 19:
                        // Tab 0 removes gems and tab 1 sockets them; the checks are independent
                        // ifs, so any other tab does nothing here.
                        if (currTabIndex == 0) {
                            showGemRemoveMenu();
                        }
                        if (currTabIndex == 1) {
                            showGemSocketMenu();
                        }
                        break;
                    case 20:
                        if (currTabIndex == 0) {
                            showGemRemoveMenu();
                        }
                        if (currTabIndex == 1) {
                            showGemSocketMenu();
                        }
                        // Type 20 adds an equipment tab at index 2 to the two gem tabs of type 19.
                        if (currTabIndex == 2) {
                            showEquipMenu();
                        }
                        break;
                    case 21:
                        {
                            new StringBuffer("vo day currTabIndex= ").append(currTabIndex);
                            Diagnostics.trace();
                            // Clan menu, tab 0. What each row does depends on whether the player
                            // already has a clan and on which of the three views (clans, members,
                            // messages) is active.
                            if (currTabIndex == 0) {
                                MenuPanel panel = this;
                                // Not in a clan: row 0 runs the choice picked by commandSelect,
                                // row 1 searches clans, and other rows show a clan or a member.
                                if (Fighter.instance.clan == null) {
                                    if (panel.selected == 0) {
                                        Diagnostics.trace();
                                        panel.onBack();
                                        // Clearing selected here stops the keep-in-view step after
                                        // the switch from acting on row 0.
                                        panel.selected = -1;
                                        // This reads the flag on the main game menu panel,
                                        // Game.menuPanel, which may be a different panel from this
                                        // one.
                                        if (Game.menuPanel.showMembers) {
                                            if (panel.commandSelect == 0) {
                                                panel.handleAction(4004, panel.selectedSlot);
                                            }
                                        } else if (panel.commandSelect == 0) {
                                            MenuPanel alias = panel;
                                            // Opens a text prompt with confirm (2006) and close
                                            // (2005). Focusing the field and refreshing makes it
                                            // accept input immediately.
                                            Game.inputDialog.show(Strings.createClanPrompt(),
                                                    new MenuItem(Strings.confirmText(), alias, 2006, Game.inputDialog.textField.getText()),
                                                    new MenuItem(Strings.closeText(), alias, 2005, null), 0);
                                            Game.inputDialog.textField.focused = true;
                                            Game.inputDialog.refresh();
                                            // On touch screens with scale above 1, the on-screen
                                            // keyboard is opened as well.
                                            if (Game.touchMode && Graphics.scale > 1) {
                                                Game.inputDialog.textField.openKeyboard();
                                            }
                                        } else if (panel.commandSelect == 1) {
                                            MessageBox.start();
                                            MenuPanel alias = panel;
                                            // Choice 1 asks for a yes (6002) or no (6003)
                                            // confirmation while the message box runs.
                                            Game.showConfirm(Strings.confirmQuestionText(), new MenuItem(Strings.yesText(), alias, 6002, null),
                                                    new MenuItem(Strings.noText(), alias, 6003, null));
                                        }
                                    } else if (panel.selected != -1) {
                                        if (panel.selected == 1) {
                                            if (panel.showClans) {
                                                // An empty search string is sent, and the panel
                                                // closes while the message box shows.
                                                PacketSender.getInstance().sendSearchClan("");
                                                panel.onBack();
                                                MessageBox.start();
                                            }
                                        } else if (panel.showClans) {
                                            // In the clan list, a row offers join (4004) and
                                            // details (4001), both with the clan slot as payload.
                                            panel.selectedSlot = panel.currentItem();
                                            if (panel.selectedSlot != null) {
                                                panel.commands = new ItemList("");
                                                panel.commands.addElement(new MenuItem(Strings.joinText(), panel, 4004, panel.selectedSlot));
                                                panel.commands.addElement(new MenuItem(Strings.detailsText(), panel, 4001, panel.selectedSlot));
                                                panel.showMessage(panel.selectedSlot);
                                            }
                                        } else if (panel.showMembers) {
                                            panel.selectedEntry = panel.currentEntry();
                                            if (panel.selectedEntry != null) {
                                                panel.commands = new ItemList("");
                                                panel.commands.addElement(new MenuItem(Strings.closeText(), panel, 8000, panel.selectedSlot));
                                                panel.showEntryInfo(panel.selectedEntry);
                                            }
                                        }
                                    }
                                } else if (panel.selected == 0) {
                                    Diagnostics.trace();
                                    panel.onBack();
                                    if (panel.showMessages) {
                                        Diagnostics.trace();
                                        if (panel.commandSelect == 0) {
                                            // With more than one member, choice 0 opens a notice
                                            // prompt (2007). Otherwise it goes straight to the
                                            // member view.
                                            if (panel.buyList.size() > 1) {
                                                MenuPanel alias = panel;
                                                Game.inputDialog.show(Strings.clanNoticePrompt(),
                                                        new MenuItem(Strings.confirmText(), alias, 2007, null),
                                                        new MenuItem(Strings.closeText(), alias, 2005, null), 0);
                                                Game.inputDialog.textField.focused = true;
                                                Game.inputDialog.refresh();
                                                if (Game.touchMode && Graphics.scale > 1) {
                                                    Game.inputDialog.textField.openKeyboard();
                                                }
                                            } else {
                                                panel.entryList = null;
                                                panel.showClans = false;
                                                panel.showMembers = true;
                                                panel.showMessages = false;
                                                // The count adds 2 to the member list, matching rows
                                                // 0 and 1, which have their own handling before the
                                                // list rows.
                                                panel.itemCount = panel.buyList.size() + 2;
                                                panel.layoutGameMenu();
                                            }
                                        }
                                        if (panel.commandSelect == 1) {
                                            panel.entryList = null;
                                            panel.showClans = false;
                                            panel.showMembers = true;
                                            panel.showMessages = false;
                                            panel.itemCount = panel.buyList.size() + 2;
                                            panel.layoutGameMenu();
                                        }
                                    } else if (panel.showMembers) {
                                        new StringBuffer("isMember cSelect= ").append(panel.commandSelect);
                                        Diagnostics.trace();
                                        if (panel.commandSelect == 0) {
                                            panel.showClans = false;
                                            panel.showMembers = false;
                                            panel.showMessages = true;
                                            // Switching to messages sizes the list from the shared
                                            // ChatMessage2.messages, again plus the two fixed
                                            // rows.
                                            panel.itemCount = ChatMessage2.messages.size() + 2;
                                            panel.layoutGameMenu();
                                        }
                                        if (panel.commandSelect == 1) {
                                            // Choice 1 with several members asks to confirm
                                            // leaving (1202 yes, 1026 no). A lone member gets
                                            // showConfirmDialog instead.
                                            if (panel.buyList.size() > 1) {
                                                Game.showConfirm("B\u1ea1n c\u00f3 mu\u1ed1n r\u1eddi \u0111\u1ed9i kh\u00f4ng?",
                                                        new MenuItem(Strings.yesText(), panel, 1202, null),
                                                        new MenuItem(Strings.noText(), panel, 1026, null));
                                            } else {
                                                panel.showConfirmDialog();
                                            }
                                        }
                                        if (panel.commandSelect == 2) {
                                            // Choice 2 is the reverse of choice 1:
                                            // showConfirmDialog with several members, or clan
                                            // action 3 sent directly when alone. Choice 3 always
                                            // sends clan action 3.
                                            if (panel.buyList.size() > 1) {
                                                panel.showConfirmDialog();
                                            } else {
                                                PacketSender.getInstance().sendClanAction((byte) 3, (short) -1, null, (byte) 0);
                                            }
                                        }
                                        if (panel.commandSelect == 3) {
                                            PacketSender.getInstance().sendClanAction((byte) 3, (short) -1, null, (byte) 0);
                                        }
                                    }
                                } else if (panel.selected == 1) {
                                    if (panel.showClans) {
                                        PacketSender.getInstance().sendSearchClan("");
                                    }
                                } else if (panel.showClans) {
                                    // Already in a clan, so other clans offer only details (4001)
                                    // and no join.
                                    panel.selectedSlot = panel.currentItem();
                                    if (panel.selectedSlot != null) {
                                        panel.commands = new ItemList("");
                                        panel.commands.addElement(new MenuItem(Strings.detailsText(), panel, 4001, panel.selectedSlot));
                                        panel.showMessage(panel.currentItem());
                                    }
                                } else if (panel.showMembers) {
                                    Diagnostics.trace();
                                    panel.selectedEntry = panel.currentEntry();
                                    if (panel.selectedEntry != null) {
                                        panel.commands = new ItemList("");
                                        Diagnostics.trace();
                                        // A non-null entryList gives only a close command.
                                        // Otherwise the commands depend on how the player's
                                        // clanRole compares with the entry's kind.
                                        if (panel.entryList != null) {
                                            panel.commands.addElement(new MenuItem(Strings.closeText(), panel, 8000, null));
                                            Diagnostics.trace();
                                        } else if (panel.buyList != null) {
                                            Diagnostics.trace();
                                            new StringBuffer("my role= ").append(Fighter.instance.clanRole);
                                            Diagnostics.trace();
                                            // The player's own entry, or any entry when clanRole
                                            // is 2, gets close with the entry as payload.
                                            if (Fighter.instance.playerId == panel.selectedEntry.id || Fighter.instance.clanRole == 2) {
                                                panel.commands.addElement(new MenuItem(Strings.closeText(), panel, 8000, panel.selectedEntry));
                                            }
                                            // A clanRole below 2, looking at someone else: kinds 0
                                            // and 1 get close, kind 2 gets approve (5002), and
                                            // role 0 also gets kick (5001) plus promote (5003) for
                                            // kind 1.
                                            if (Fighter.instance.clanRole < 2 && Fighter.instance.playerId != panel.selectedEntry.id) {
                                                if (panel.selectedEntry.kind == 0 || panel.selectedEntry.kind == 1) {
                                                    panel.commands.addElement(new MenuItem(Strings.closeText(), panel, 8000, panel.selectedEntry));
                                                }
                                                if (panel.selectedEntry.kind == 2) {
                                                    Diagnostics.trace();
                                                    panel.commands.addElement(new MenuItem(Strings.approveText(), panel, 5002, panel.selectedEntry));
                                                }
                                                if (Fighter.instance.clanRole == 0) {
                                                    panel.commands.addElement(new MenuItem(Strings.kickText(), panel, 5001, panel.selectedEntry));
                                                    if (panel.selectedEntry.kind == 1) {
                                                        panel.commands.addElement(new MenuItem(Strings.promoteText(), panel, 5003, panel.selectedEntry));
                                                    }
                                                }
                                            }
                                            // Demote (5004) appears when clanRole is numerically
                                            // below the entry's kind. For example, role 0 viewing
                                            // a kind-1 member gets close, kick, promote and
                                            // demote, four commands; role 0 viewing itself gets
                                            // only close.
                                            if (Fighter.instance.clanRole < panel.selectedEntry.kind) {
                                                panel.commands.addElement(new MenuItem(Strings.demoteText(), panel, 5004, panel.selectedEntry));
                                            }
                                        }
                                        panel.showEntryInfo(panel.selectedEntry);
                                    }
                                } else if (panel.showMessages) {
                                    panel.selectedMessage = panel.getSelectedInfo();
                                    if (panel.selectedMessage != null) {
                                        new StringBuffer("curr Mess type= ").append(panel.selectedMessage.layout);
                                        Diagnostics.trace();
                                        // Layout 0 messages get close, and task info is shown only
                                        // when the message has no extra lines. Layout 2 with extra
                                        // lines is an invitation answered by commandSelect: 0
                                        // sends accept (1), 1 sends decline (0).
                                        if (panel.selectedMessage.layout == 0) {
                                            panel.commands = new ItemList("");
                                            panel.commands.addElement(new MenuItem(Strings.closeText(), panel, 8000, panel.selectedMessage));
                                            if (panel.selectedMessage.extraLines == null) {
                                                panel.showTaskInfo(panel.selectedMessage);
                                            }
                                        } else if (panel.selectedMessage.layout == 2 && panel.selectedMessage.extraLines != null) {
                                            if (panel.commandSelect == 0) {
                                                PacketSender.getInstance().sendJoinClan(panel.selectedMessage.messageId, (byte) 1);
                                                panel.onBack();
                                                panel.selected = -1;
                                            } else if (panel.commandSelect == 1) {
                                                PacketSender.getInstance().sendJoinClan(panel.selectedMessage.messageId, (byte) 0);
                                                panel.onBack();
                                                panel.selected = -1;
                                            }
                                        }
                                    }
                                }
                                // Runs after every tab-0 fire, whatever row or view was chosen.
                                panel.prepareSelection();
                            }
                            if (currTabIndex == 1) {
                                MenuPanel panel = this;
                                if (selected != -1 && panel.selected < panel.itemCount) {
                                    if (!panel.showEntries) {
                                        MenuPanel alias = panel;
                                        // Bounds-checks against slots: a negative index or one
                                        // past the last slot yields null, and then no commands are
                                        // built.
                                        panel.selectedSlot = panel.selected < 0 ? null : alias.selected > alias.slots.length - 1 ? null : alias.slots[alias.selected];
                                        if (panel.selectedSlot != null) {
                                            panel.commands = new ItemList("");
                                            panel.commands.addElement(new MenuItem(Strings.detailsText(), panel, 4001, panel.selectedSlot));
                                            panel.commands.addElement(new MenuItem(Strings.closeText(), panel, 8000, null));
                                            panel.showMessage(panel.selectedSlot);
                                        }
                                    } else {
                                        MenuPanel alias = panel;
                                        // Takes the entry from entryList when present and
                                        // otherwise from buyList, and bounds-checks against that
                                        // same list. showEntryInfo is still called when the result
                                        // is null.
                                        panel.selectedEntry = panel.selected < 0 ? null
                                                : alias.selected > (alias.entryList != null ? alias.entryList : alias.buyList).size() - 1 ? null
                                                : alias.entryList != null ? (LabelTable) alias.entryList.elementAt(alias.selected)
                                                : (LabelTable) alias.buyList.elementAt(alias.selected);
                                        panel.commands = new ItemList("");
                                        panel.commands.addElement(new MenuItem(Strings.closeText(), panel, 8000, null));
                                        panel.showEntryInfo(panel.selectedEntry);
                                    }
                                }
                            }
                            if (currTabIndex == 2) {
                                MenuPanel panel = this;
                                new StringBuffer("select= ").append(panel.selected);
                                Diagnostics.trace();
                                if (panel.selected != -1 && panel.selected < panel.itemCount) {
                                    panel.commands = new ItemList("cmd do fire shop");
                                    // Sale items can carry a coin buy (6000), a gem buy (6001),
                                    // both, or neither, depending on which prices are above 0.
                                    panel.selectedItem = panel.saleItems[panel.selected];
                                    if (panel.selectedItem != null) {
                                        if (panel.selectedItem.coinPrice > 0) {
                                            panel.commands.addElement(new MenuItem(new StringBuffer(String.valueOf(Strings.buyText()))
                                                    .append(" ").append(Strings.coinText()).toString(), panel, 6000, panel.selectedItem));
                                        }
                                        if (panel.selectedItem.gemPrice > 0) {
                                            panel.commands.addElement(new MenuItem(new StringBuffer(String.valueOf(Strings.buyText()))
                                                    .append(" ").append(Strings.gemText()).toString(), panel, 6001, panel.selectedItem));
                                        }
                                    }
                                    panel.showItemInfo(panel.selectedItem);
                                    boolean flag = Game.touchMode;
                                }
                            }
                            if (currTabIndex == 3) {
                                MenuPanel panel = this;
                                if (selected != -1 && panel.selected < panel.itemCount) {
                                    panel.commands = new ItemList("cmd do fire shop");
                                    // Owned items offer only close (8000); showItemInfo is called
                                    // even for an empty slot.
                                    panel.selectedItem = panel.ownedItems[panel.selected];
                                    if (panel.selectedItem != null) {
                                        panel.commands.addElement(new MenuItem(Strings.closeText(), panel, 8000, panel.selectedItem));
                                    }
                                    panel.showItemInfo(panel.selectedItem);
                                    boolean flag = Game.touchMode;
                                }
                            }
                            break;
                        }
                    case 22:
                        {
                            MenuPanel panel = this;
                            new StringBuffer("select= ").append(panel.selected);
                            Diagnostics.trace();
                            MessageBox box;
                            // Gift boxes: state 1 gets use (70001) with activateMode off, and
                            // state 0 the same command with activateMode on. Any other state
                            // builds nothing.
                            if (panel.selected != -1 && panel.selected < panel.itemCount
                                    && (box = (MessageBox) panel.boxList.elementAt(panel.selected)) != null) {
                                if (box.state == 1) {
                                    panel.commands = new ItemList("");
                                    panel.commands.addElement(new MenuItem(Strings.useText(), panel, 70001, box));
                                    panel.activateMode = false;
                                    panel.layoutMessage("", null);
                                    break;
                                }
                                if (box.state == 0) {
                                    panel.activateMode = true;
                                    panel.commands = new ItemList("");
                                    panel.commands.addElement(new MenuItem(Strings.useText(), panel, 70001, box));
                                    panel.layoutMessage("", null);
                                }
                            }
                            break;
                        }
                    case 23:
                        {
                            // Type 23: tabs 0 to 2 reuse the equipment, bag and fire-inventory
                            // menus, and later tabs are a nine-row option list.
                            if (currTabIndex == 0) {
                                showEquipMenu();
                                break;
                            }
                            if (currTabIndex == 1) {
                                showBagItemMenu();
                                break;
                            }
                            if (currTabIndex == 2) {
                                showFireInventoryMenu();
                                break;
                            }
                            MenuPanel panel = this;
                            if (selected != -1 && panel.selected < panel.itemCount) {
                                switch (panel.selected) {
                                    case 0:
                                        panel.showEquipMenu2();
                                        break;
                                    case 1:
                                        {
                                            MenuPanel alias = panel;
                                            // Row 1 turns this panel into type 29 in place, lays
                                            // it out for tab 0 and empties it with itemCount 0.
                                            panel.menuType = 29;
                                            alias.initLayout(0);
                                            alias.itemCount = 0;
                                            break;
                                        }
                                    case 2:
                                        // Trajectory display is toggled without saving, unlike the
                                        // chat toggle in row 7, which is stored under "drawchat".
                                        BattleScreen.showTrajectory = !BattleScreen.showTrajectory;
                                        panel.infoVisible = false;
                                        if (panel.scrollTarget > panel.scrollMax) {
                                            panel.scrollTarget = panel.scrollMax;
                                        }
                                        panel.infoScrollTarget = 0;
                                        panel.infoScroll = 0;
                                        panel.resetState();
                                        break;
                                    case 3:
                                        PacketSender.getInstance().sendTradeConfirm();
                                        break;
                                    case 4:
                                        PacketSender.getInstance().sendMenuClose();
                                        break;
                                    case 5:
                                        PacketSender.getInstance().sendMenuCancel();
                                        break;
                                    case 6:
                                        {
                                            // Builds a popup whose first entry's label depends on
                                            // whether the saved "graphic" setting is 1. The sound
                                            // entry appears only when the sound state is not the
                                            // unavailable value, and the panel closes after the
                                            // popup opens.
                                            int highGraphics = Settings.getInt("graphic") == 1 ? 1 : 0;
                                            ItemList menu;
                                            (menu = new ItemList("menu rpg"))
                                                    .addElement(new MenuItem(highGraphics != 0 ? "\u0110\u1ed3 h\u1ecda cao"
                                                    : "\u0110\u1ed3 h\u1ecda th\u1ea5p", Game.menuListener, 28, null));
                                            if (Battle.soundState != Battle.soundUnavailable) {
                                                menu.addElement(new MenuItem(Battle.soundEnabled ? "T\u1eaft \u00e2m thanh"
                                                        : "B\u1eadt \u00e2m thanh", Game.menuListener, 27, null));
                                            }
                                            menu.addElement(new MenuItem("Di\u1ec5n \u0111\u00e0n", Game.menuListener, 26, null));
                                            Game.popup.show(menu);
                                            panel.onBack();
                                            break;
                                        }
                                    case 7:
                                        BattleScreen.drawChat = !BattleScreen.drawChat;
                                        Diagnostics.saveInt("drawchat", !BattleScreen.drawChat ? 1 : 0);
                                        panel.onBack();
                                        panel.resetState();
                                        break;
                                    case 8:
                                        MyMidlet.exitApp();
                                        break;
                                    default:
                                        break;
                                }
                            }
                            break;
                        }
                    case 24:
                        handleClick();
                        break;
                    case 25:
                        {
                            MenuPanel panel = this;
                            if (selected != -1 && panel.selected < panel.itemCount) {
                                // A connect request (with a loading message) is sent only when the
                                // chosen server differs from the current one. The main menu panel
                                // is reset either way.
                                if (serverIds[panel.selected] != LobbyScreen.currentServer) {
                                    Game.showLoading(Strings.connectingText());
                                    PacketSender.getInstance().sendTradeItem(panel.selected);
                                }
                                Game.menuPanel.resetState();
                            }
                            break;
                        }
                    case 26:
                        {
                            MenuPanel panel = this;
                            if (selected != -1) {
                                panel.handleAction(1200, (Object) null);
                            }
                            break;
                        }
                    case 27:
                        {
                            MenuPanel panel = this;
                            if (selected != -1) {
                                panel.handleAction(1201, (Object) null);
                            }
                            break;
                        }
                    default:
                        break;
                }
                // keep the selected row inside the visible area
                if (selected != -1 && infoVisible) {
                    if (selected * rowHeight + infoTop > scrollY + viewHeight) {
                        scrollTarget = scrollY + (selected * rowHeight + infoTop - scrollY - viewHeight);
                    }
                    // Top case: a row starting above scrollY sets the target to the row's own
                    // offset, selected × rowHeight; for example, row 2 with rowHeight 30 gives 60.
                    if (selected * rowHeight < scrollY) {
                        scrollTarget = scrollY + (selected * rowHeight - scrollY);
                    }
                }
            }
        }
    }
}
