package game2;

import game2.coreLG.GameCanvas;
import game2.coreLG.MyMidlet;

import javax.microedition.lcdui.Image;

public final class MenuScreen implements ActionListener {

    public boolean selectable;
    public int startX;
    public int startY;
    public int panelWidth;
    private int rowHeight;
    public int pageIndex2;
    public int scrollOffset;
    private int headerHeight;
    private int footerHeight;
    private int maxScroll;
    private int[] savedScroll;
    private int baseX;
    private int scrollX;

    public int mode2;
    public int tab;
    private int[] counters;
    private String[][] tabLabels;
    public String[][] labels2;
    public int[] itemCounts;
    public int[] counts;
    public int itemCount;

    private int[] itemStatus; // last selected row of each tab
    private Card selectedItem;
    private ItemSlot npcTarget;

    public ItemSlot[] cardsA;
    public ItemSlot[] cardsB;

    public ItemList daList;
    public ItemList daListAlt;
    public Card[] bagItems;
    public Card[] altItemList;

    private static Image frameImage;
    private static Image tabImage;
    private static Image arrowImage;
    public static Image selectImage;
    public static Image focusImage;

    public byte bgMode;
    public byte mode;

    public static int rowWidth;

    private int fireDelay;
    private int originX;
    public int listWidth;
    private int areaHeight;
    private int selectedIndex;
    private int lastDirection;
    public boolean hasGroupTab;
    public boolean confirmMode;
    public boolean canEdit;
    private boolean active2;
    private int fireCountdown;
    private int flingVelocity;
    private ChatMessage currentEntry;

    private String[][] headerGrid;
    private String title;
    public String headerText;

    private int scrollAccel;
    private int scrollAccelVel;
    private boolean pendingScroll;
    public boolean[] enabledFlags;
    private boolean confirmed;

    private int expandOffset;
    private int dragDelta;
    public ItemList chatHistory;

    private String[] menuLabels2;
    public static Image[] icons;
    private int bonusLeft;

    private static Image background;
    private boolean active3;
    public boolean active;
    private int expandStep;
    private int expandAccel;
    private int cooldownTimer;

    private ItemList activeMenu;
    private byte modeCode;
    public PopupDialog popup;
    private boolean gemMode;
    private boolean hasGuildTask;
    private boolean busy;
    private boolean hasEventTask;
    private static String[] commandNames;
    public ItemList friendList;
    private ItemList friendList2;

    public ItemList recordList;
    private ClanMember itemInfo;
    private ItemList cardList;

    private String[] itemLabels;
    private int selectedRowHeight;
    private int contentBottom;
    public int[] itemIds;
    public short[] quantities;
    public byte[] costs;
    public boolean buyMode;
    public static String defaultTitle;
    public static int[] hpValues;
    public ItemList optionList;
    public ItemList resultList;
    public boolean hasPending;

    public final void update2() {
        // ---------- Expanded row animation ----------
        if (selectedIndex == -1) {
            dragDelta = 0;
            expandOffset = 0;
        } else if (active && expandOffset != dragDelta) {
            // The eased value moves by a quarter of the remaining gap each tick, in 1/16 units: a
            // gap of 40 adds 160 to the accumulator, so the offset moves 10 and the low 4 bits
            // carry over as a fractional remainder.
            expandStep = (dragDelta - expandOffset) << 2;
            expandAccel += expandStep;
            expandOffset += expandAccel >> 4;
            // Only the sub-unit remainder (0..15) is kept, so rounding error does not pile up and
            // the offset settles exactly on dragDelta.
            expandAccel &= 0xF;
        }

        // The cooldown only runs down on touch devices. On key devices it stays at whatever value
        // it was given.
        if (GameCanvas.isTouch && cooldownTimer > 0) {
            cooldownTimer--;
        }
        MenuScreen m = this;

        // Overscrolling past either end requests the previous or next page
        if (mode > 1 && m.pendingScroll && !GameState.waiting) {
            if (m.scrollOffset < -50) {
                // pendingScroll is cleared before sending, so one overscroll gesture sends exactly
                // one page request.
                m.pendingScroll = false;
                // Paging wraps. From page 0 or below, going back asks for the last page (mode -
                // 1). Going forward past the last page asks for page 0.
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
        if (this.mode2 == 0 && pendingScroll && this.equals(GameCanvas.menuScreen))
        {
            // The tab index must be a real shop tab (the extra tab past shopCards is the item
            // menu), and the tab must have more than one page. Otherwise there is nothing to page
            // through.
            if ( tab < Character.shopCards.length && itemCounts[tab] > 1 )
            {

                if (this.mode2 == 0 && !GameState.waiting && ( itemCounts[tab] > 1 )) {
                        if (this.scrollOffset < -50) {
                            this.pendingScroll = false;
                            // counts[tab] is the current page of this tab. Going back from page 0
                            // wraps to the last page, itemCounts[tab] - 1, and going forward from
                            // the last page wraps to 0. For example, with 3 pages: 0 goes back to
                            // 2, and 2 goes forward to 0.
                            if (this.counts[tab] <= 0) {
                                // The tab's id and the page index are both narrowed to byte, so
                                // they must stay within byte range.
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
            // The horizontal slide uses the same eased step as the expand animation, but shifts by
            // 3 instead of 4, so it covers twice as much of the gap per tick. The remainder is
            // still masked to 4 bits.
            scrollAccel = (baseX - scrollX) << 2;
            scrollAccelVel += scrollAccel;
            // The slide is frozen while active2 is set.
            scrollX += scrollAccelVel >> 3;
            scrollAccelVel &= 0xF;
        }
        // Within 10 pixels it snaps to the target. This stops the eased slide from creeping the
        // last few pixels and lets the close check below see an exact value.
        if (Math.abs(baseX - scrollX) < 10) {
            scrollX = baseX;
        }

        // ---------- Close animation: slide out and hide ----------
        if (active3) {
            active3 = false;
            baseX = listWidth;
        }
        // The panel becomes unselectable only once both the target and the current position are
        // within 10 of listWidth and no fire is pending. Mode 7 also drops the shared icons array
        // at that point.
        if (baseX >= listWidth - 10 && scrollX >= listWidth - 10 && fireDelay == 0) {
            selectable = false;
            if (mode2 == 7) {
                icons = null;
            }
        }

        // ---------- Scroll momentum (fling) ----------
        if (flingVelocity != 0 && !active2) {
            // Fling velocity is in hundredths of a pixel per tick. pageIndex2 is the scroll target
            // and is clamped to 0..maxScroll.
            pageIndex2 += flingVelocity / 100;
            // When the target is clamped at either end, scrollOffset is not jumped there. The
            // eased scroll below carries it the rest of the way.
            if (pageIndex2 < 0) {
                pageIndex2 = 0;
            } else if (pageIndex2 > maxScroll) {
                pageIndex2 = maxScroll;
            } else {
                scrollOffset = pageIndex2;
            }
            // Each tick keeps 90% of the velocity, for example 1000, 900, 810 and so on. Once the
            // speed is under 100 it is set to zero, because that would move less than one pixel
            // per tick.
            flingVelocity = flingVelocity * 9 / 10;   // friction
            if (flingVelocity < 100 && flingVelocity > -100) {
                flingVelocity = 0;
            }
        }
        if (scrollOffset != pageIndex2 && !active2) {
            // headerHeight and footerHeight are reused here as the accumulator and the step of the
            // eased vertical scroll: a quarter of the gap each tick in 1/16 units, with the 4-bit
            // remainder carried over.
            footerHeight = (pageIndex2 - scrollOffset) << 2;
            headerHeight += footerHeight;
            scrollOffset += headerHeight >> 4;
            headerHeight &= 0xF;
        }
        // The scroll position is saved per tab every frame, so switching tabs can restore it.
        // savedScroll must have one entry for each tab index.
        savedScroll[tab] = scrollOffset;

        // Mode 28 keeps the first row selected
        if (this.mode2 == 28) {
            active = true;
            selectedIndex = 0;
            return;
        }

        // Animation and scrolling above still run while waiting for the server, but selection
        // input is held until the reply arrives.
        if (GameState.waiting) {
            return;
        }

        // An open popup takes over input. Its update runs in place of the fire handling.
        if (popup != null && popup.visible) {
            popup.update();  // let the popup update itself
            return;
        }

        // ---------- Firing / selection handling ----------
        if (fireCountdown > 0) {
            fireCountdown--;
            if (fireCountdown == 0) {
                // The fired row is remembered for this tab before the mode dispatch, so it is
                // recorded even when the branch below does nothing.
                itemStatus[tab] = selectedIndex;
                new StringBuffer("DO FIRE AT ").append(selectedIndex);
                Debug.trace();

                // Each mode fills activeMenu with Buttons, which call back into this screen with
                // the given command id, and then lays out the detail text for the selected row.
                switch (this.mode2) {
                    case 0:
                    case 1: // shop
                        {
                            // The tab index equal to shopCards.length is the extra item tab after
                            // the shop tabs, so it must be checked before shopCards is indexed.
                            if (tab == Character.shopCards.length) {
                                showItemMenu();
                                break;
                            }
                            if (selectedIndex != -1 && m.selectedIndex < m.itemCount) {
                                m.activeMenu = new ItemList("cmd do fire shop");
                                m.selectedItem = Character.shopCards[m.tab][m.selectedIndex];

                                // modeCode 1 offers quantity buttons (1, 10, 50) for items with a
                                // single price. modeCode 0 offers a single buy. In both, an item
                                // priced in both currencies gets one button for each currency.
                                if (m.modeCode == 1 && m.selectedItem != null) {
                                    if (((m.selectedItem.price > 0)) && m.selectedItem.premiumPrice > 0) {
                                        m.activeMenu.addElement(new Button(ItemData.buyText() + " " + ItemData.currencyText(), m,
                                                1101, m.selectedItem));
                                        m.activeMenu.addElement(new Button(ItemData.buyText() + " " + ItemData.premiumCurrencyText(), m,
                                                1102, m.selectedItem));
                                    } else {
                                        m.activeMenu.addElement(
                                                new Button(ItemData.buyText() + " 1", m, 1020, m.selectedItem));
                                        m.activeMenu.addElement(
                                                new Button(ItemData.buyText() + " 10", m, 1021, m.selectedItem));
                                        m.activeMenu.addElement(
                                                new Button(ItemData.buyText() + " 50", m, 1022, m.selectedItem));
                                    }
                                }
                                if (m.modeCode == 0) {
                                    // Unlike the modeCode 1 branch, this reads selectedItem
                                    // without a null check, so shop slots reached here must not be
                                    // null.
                                    if (((m.selectedItem.price) > 0) && m.selectedItem.premiumPrice > 0) {
                                        m.activeMenu.addElement(new Button(ItemData.buyText() + " " + ItemData.currencyText(), m,
                                                1101, m.selectedItem));
                                        m.activeMenu.addElement(new Button(ItemData.buyText() + " " + ItemData.premiumCurrencyText(), m,
                                                1102, m.selectedItem));
                                    } else {
                                        m.activeMenu.addElement(new Button(ItemData.buyText(), m, 1020, m.selectedItem));
                                    }
                                }
                                m.showItemInfo(m.selectedItem);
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
                                BonusEntry bonusEntry = (BonusEntry) m.chatHistory.elementAt(m.selectedIndex);
                                m.activeMenu = new ItemList("cmd do fire mail");
                                // Row 0 of the mail list is the chat entry and only offers chat.
                                // The mail rows get write, delete, read and, except for mail from
                                // "ADMIN", reply.
                                if (m.selectedIndex > 0) {
                                    m.activeMenu.addElement(new Button(ItemData.writeMailText(), m, 1030, null));
                                    m.activeMenu.addElement(new Button(ItemData.deleteMailText(), m, 1031, null));

                                    m.activeMenu.addElement(new Button(ItemData.readMailText(), m, 1032, bonusEntry));
                                    if (!bonusEntry.sender.equals("ADMIN")) {
                                        m.activeMenu.addElement(new Button(ItemData.replyText(), m, 1033, bonusEntry));
                                    }
                                } else {
                                    m.activeMenu.addElement(new Button("Chat", m, 1035, null));
                                }
                                m.layoutText("|0|1|" + bonusEntry.content,null);
                            }
                            break;
                        }
                    case 7: // level up
                        {
                            if (selectedIndex != -1 && m.selectedIndex < m.itemCount) {
                                // With no points left, a message is shown and no menu is built.
                                if (m.bonusLeft <= 0) {
                                    GameCanvas.showMessage("Bạn hãy tiếp tục chiến đấu để có thêm điểm tiềm năng.");
                                    break;
                                }
                                m.activeMenu = new ItemList("cmd dofire level");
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
                            GameState2.panelOpen = false;
                            m.active = false;
                            // Before acting, the scroll target is clamped back into range and the
                            // expanded row is collapsed. The same reset comes before every
                            // closeScreen call in this method.
                            if (m.pageIndex2 > m.maxScroll) {
                                m.pageIndex2 = m.maxScroll;
                            }
                            m.dragDelta = 0;
                            m.expandOffset = 0;
                            if (m.selectedIndex != -1) {
                                // Row 0 is a fixed entry handled by command 1094. The other rows
                                // are record entries.
                                if (m.selectedIndex == 0) {
                                    m.handleAction(1094, null);
                                    break;
                                }
                                RecordEntry entry;

                                // A regionId of -1 marks an entry with no target, and nothing is
                                // sent. With no zone, an action is sent for the entry. Otherwise
                                // target info is requested for the region and zone. The waiting
                                // state is set in both cases.
                                if ((entry = (RecordEntry) m.recordList.elementAt(m.selectedIndex)).regionId != -1) {
                                    if (entry.zoneId == -1) {
                                        Network.getInstance().sendActionWithText(
                                                (byte) 1,
                                                 entry.entryId,null);
                                    }
                                    new StringBuffer(String.valueOf(ItemData.zoneText())).append(" ").append(entry.zoneId);

                                    // The region and entry ids are stored globally before the
                                    // request, so the reply can be matched to them.
                                    Game3.regionId = entry.regionId;
                                    Game3.entryId = entry.entryId;
                                    if (entry.zoneId != -1) {
                                        Network.getInstance().sendTargetInfo(
                                                entry.regionId, entry.zoneId, "");
                                    }
                                    GameState.showWaiting();
                                }
                            }
                            break;
                        }

                    case 9: // friend list
                        {
                            if (selectedIndex != -1) {
                                m.activeMenu = new ItemList("cmd do fire friend");

                                Character chosen = (Character) m.friendList2.elementAt(m.selectedIndex);
                                m.activeMenu.addElement(new Button("Chat", m, 1073, chosen));
                                m.activeMenu.addElement(new Button(ItemData.removeFriendText(), m, 1070, chosen));

                                Character chosen2 = (Character) m.friendList2.elementAt(m.selectedIndex);

                                m.layoutText(("|1|" + chosen2.name),null);
                            }
                            break;
                        }

                    case 10: // top players
                        {
                            if (selectedIndex != -1) {
                                m.activeMenu = new ItemList("cmd do fire top player");
                                m.activeMenu.addElement(new Button("Tán gẫu", m, 1073, null));
                                m.activeMenu.addElement(new Button(ItemData.addFriendText(), m, 1071, null));

                                m.layoutText("",null);
                            }
                            break;
                        }

                    case 14: // money
                        {
                            if (selectedIndex != -1) {
                                m.activeMenu = new ItemList("command fire money");
                                // Row 3 of the money list is the exchange entry. The other rows
                                // are top-ups, and every row uses command 1084.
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
                                m.activeMenu = new ItemList("cmd do fire biet doi");

                                Row row;

                                // A row is bought either as a single item (1090) or as a pack
                                // (1091). An itemId of -1 means a pack. If both ids are -1, no buy
                                // button is added.
                                if ((row = (Row) m.cardList.elementAt(m.selectedIndex)).itemId != -1) {
                                    m.activeMenu.addElement(new Button(ItemData.buyText(), m, 1090, row));
                                } else if (row.packId != -1) {
                                    m.activeMenu.addElement(new Button(ItemData.buyText(), m, 1091, row));
                                }

                                String text ="";
                                Row rowCopy = row;
                                MenuScreen alias = m;

                                // Detail lines use the "|style|...|" prefixes that layoutText
                                // reads, and "--" marks a separator line.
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
                            if (tab == 0) {
                                showBagItemMenu();
                                break;
                            }

                            if (selectedIndex != -1 && m.selectedIndex < m.itemCount) {
                                int length;

                                // The settings list has two layouts. With 4 commands there is no
                                // task row at index 0, so every case after it is shifted down by
                                // one compared with the 5-command layout.
                                if ((length = commandNames.length) == 4) {
                                    switch (m.selectedIndex) {
                                        case 0:
                                            GameCanvas.actionHandler.handleAction(1003, null);
                                            m.active = false;
                                            if (m.pageIndex2 > m.maxScroll) {
                                                m.pageIndex2 = m.maxScroll;
                                            }
                                            m.dragDelta = 0;
                                            m.expandOffset = 0;
                                            m.closeScreen();
                                            break;
                                        case 1: // drag setting
                                            Character.dragEnabled = !Character.dragEnabled;
                                            // The stored value is the inverse of the new flag: 1
                                            // means drag is off. The chat setting is stored the
                                            // same way.
                                            Debug.saveSetting("drag", !Character.dragEnabled ? 1 : 0);
                                            m.active = false;
                                            if (m.pageIndex2 > m.maxScroll) {
                                                m.pageIndex2 = m.maxScroll;
                                            }
                                            m.dragDelta = 0;
                                            m.expandOffset = 0;
                                            m.closeScreen();
                                            break;
                                        case 2: // chat display setting
                                            GameState2.drawChat = !GameState2.drawChat;
                                            Debug.saveSetting("drawchat", !GameState2.drawChat ? 1 : 0);
                                            m.cancel();
                                            m.closeScreen();
                                            break;
                                        case 3:
                                            GameCanvas.actionHandler.handleAction(1005, null);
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
                                    switch (m.selectedIndex) {
                                        case 0:
                                            // The task row sends one command, chosen by the first
                                            // flag that is set: gem, then guild, then busy, then
                                            // event. If none is set, it only closes the screen.
                                            if (m.gemMode) {
                                                GameCanvas.actionHandler.handleAction(15000, Game2.currentTask());
                                            } else if (m.hasGuildTask)
                                            {
                                                GameCanvas.actionHandler.handleAction(15002, Game2.currentTask());
                                            } else if (m.busy) {
                                                GameCanvas.actionHandler.handleAction(15004, Game2.currentTask());
                                            } else if (m.hasEventTask)
                                            {
                                                GameCanvas.actionHandler.handleAction(15005, Game2.currentTask());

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
                                            GameCanvas.actionHandler.handleAction(1003, null);
                                            m.active = false;
                                            if (m.pageIndex2 > m.maxScroll) {
                                                m.pageIndex2 = m.maxScroll;
                                            }
                                            m.dragDelta = 0;
                                            m.expandOffset = 0;
                                            m.closeScreen();
                                            break;
                                        case 2: // drag setting
                                            Character.dragEnabled = !Character.dragEnabled;
                                            Debug.saveSetting("drag", !Character.dragEnabled ? 1 : 0);
                                            m.active = false;
                                            if (m.pageIndex2 > m.maxScroll) {
                                                m.pageIndex2 = m.maxScroll;
                                            }
                                            m.dragDelta = 0;
                                            m.expandOffset = 0;
                                            m.closeScreen();
                                            break;
                                        case 3: // chat display setting
                                            GameState2.drawChat = !GameState2.drawChat;
                                            Debug.saveSetting("drawchat", !GameState2.drawChat ? 1 : 0);
                                            m.cancel();
                                            m.closeScreen();
                                            break;
                                        case 4:
                                            GameCanvas.actionHandler.handleAction(1005, null);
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
                                m.activeMenu = new ItemList("cmd do fire map");
                                m.activeMenu.addElement(new Button(ItemData.okText(), m, 1092, null));
                                m.itemLabels = null;
                                m.buildMenuLabels();
                                // The expanded map row is the fixed info height of 54, plus 33
                                // when there are buttons, plus one row height. For example, with a
                                // row height of 40: 54 + 33 + 40 = 127. dragDelta is then 127 - 39
                                // = 88, the extra height the row opens by.
                                m.selectedRowHeight = 54 + (m.activeMenu.size() > 0 ? 33 : 0) + m.rowHeight;
                                m.expandOffset = 0;
                                m.dragDelta = m.selectedRowHeight - (m.rowHeight - 1);
                            }
                            break;
                        }
                    case 18: // ranking of the current tab
                        {
                            if (selectedIndex != -1) {
                                m.activeMenu = new ItemList("cmd do fire top player");

                                Character chosen = Character.rankings[m.tab][m.selectedIndex];
                                m.activeMenu.addElement(new Button("Tán gẫu", m, 1073, chosen));
                                m.activeMenu.addElement(new Button(ItemData.viewInfoText(), m, 1037, chosen));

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
                            Debug.trace();
                            if (tab == 0) {
                                // Tab 0 of the team screen depends on whether the player has a
                                // team. Row 0 is the action row, and lastDirection picks which of
                                // its horizontal buttons was pressed.
                                if (Character.player.team == null) {
                                    if (m.selectedIndex == 0) {
                                        Debug.trace();
                                        m.cancel();
                                        // The selection is cleared before the dialogs open, so the
                                        // action row does not stay expanded under them.
                                        m.selectedIndex = -1;

                                        if (GameCanvas.menuScreen.canEdit) {
                                            if (m.lastDirection == 0) {
                                                m.handleAction(4004, m.npcTarget);
                                            }
                                        } else if (m.lastDirection == 0) {
                                            MenuScreen alias = m;

                                            GameCanvas.inputDialog.init(
                                               ItemData.createTeamPrompt(),
                                               new Button(ItemData.okText(), alias, 2006, GameCanvas.inputDialog.textField.getText()),
                                               new Button(ItemData.cancelText(), alias, 2005, null),
                                               0);

                                            GameCanvas.inputDialog.textField.focused = true;
                                            GameCanvas.inputDialog.show();
                                            if (GameCanvas.isTouch && Painter.scale > 1) {
                                                GameCanvas.inputDialog.textField.openNativeEditor();
                                            }
                                        } else if (m.lastDirection == 1) {
                                            GameState.showWaiting();
                                            MenuScreen alias = m;

                                            GameCanvas.showConfirm(ItemData.questionText(),
                                                    new Button(ItemData.yesText(), alias, 6002, null),
                                                    new Button(ItemData.noText(), alias, 6003, null));
                                        }
                                    } else if (m.selectedIndex != -1) {
                                        if (m.selectedIndex == 1) {
                                            if (m.hasGroupTab) {
                                                Network.getInstance().sendSearchClan("");
                                                m.cancel();
                                                GameState.showWaiting();
                                            }
                                        } else if (m.hasGroupTab) {
                                            m.npcTarget = m.getSelectedSlot();

                                            if (m.npcTarget != null) {
                                                m.activeMenu = new ItemList("");
                                                m.activeMenu.addElement(new Button(ItemData.joinText(), m, 4004, m.npcTarget));
                                                m.activeMenu.addElement(new Button(ItemData.viewText(), m, 4001, m.npcTarget));
                                                m.showEntryInfo(m.npcTarget);
                                            }
                                        } else if (m.canEdit) {
                                            m.itemInfo = m.getSelectedMember();
                                            if (m.itemInfo != null) {
                                                m.activeMenu = new ItemList("");
                                                m.activeMenu.addElement(new Button(ItemData.cancelText(), m, 8000, m.npcTarget));
                                                m.showEntryInfo(m.itemInfo);
                                            }
                                        }
                                    }
                                } else if (m.selectedIndex == 0) {
                                    Debug.trace();
                                    m.cancel();

                                    if (m.confirmMode) {
                                        Debug.trace();
                                        if (m.lastDirection == 0) {
                                            // Deleting through the prompt only applies when the
                                            // list has more than one member. Otherwise the screen
                                            // switches straight back to the member view.
                                            if (m.daListAlt.size() > 1) {
                                                MenuScreen alias = m;

                                                GameCanvas.inputDialog.init(
                                                   ItemData.deleteTeamPrompt(),
                                                   new Button(ItemData.okText(), alias, 2007, null),
                                                   new Button(ItemData.cancelText(), alias, 2005, null),
                                                   0);

                                                GameCanvas.inputDialog.textField.focused = true;
                                                GameCanvas.inputDialog.show();
                                                if (GameCanvas.isTouch && Painter.scale > 1) {
                                                    GameCanvas.inputDialog.textField.openNativeEditor();
                                                }
                                            } else {
                                                m.daList = null;
                                                m.hasGroupTab = false;
                                                m.canEdit = true;
                                                m.confirmMode = false;
                                                // The list has two extra fixed rows above the
                                                // entries, hence size + 2. The scroll bounds are
                                                // then recomputed.
                                                m.itemCount = m.daListAlt.size() + 2;
                                                m.updateScrollBounds();
                                            }
                                        }
                                        if (m.lastDirection == 1) {
                                            m.daList = null;
                                            m.hasGroupTab = false;
                                            m.canEdit = true;
                                            m.confirmMode = false;
                                            m.itemCount = m.daListAlt.size() + 2;
                                            m.updateScrollBounds();
                                        }

                                    } else if (m.canEdit) {
                                        new StringBuffer("isMember cSelect= ").append(m.lastDirection);
                                        Debug.trace();
                                        if ( m.lastDirection == 0) {
                                            m.hasGroupTab = false;
                                            m.canEdit = false;
                                            m.confirmMode = true;
                                            m.itemCount = ChatMessage.messages.size() + 2;
                                            m.updateScrollBounds();
                                        }
                                        if ( m.lastDirection == 1) {
                                            // These two options act in opposite ways: option 1
                                            // (leave) shows an alert for a single-member team,
                                            // while option 2 sends clan action 3 only when the
                                            // team has at most one member.
                                            if(m.daListAlt.size() <= 1)
                                            {
                                                m.showAlertDialog();
                                            } else
                                            {
                                                GameCanvas.showConfirm("Bạn có muốn rời đội không?", new Button(ItemData.yesText(), m, 1202, null), new Button(ItemData.noText(), m, 1026, null));
                                            }
                                        }
                                        if ( m.lastDirection == 2) {
                                            if(m.daListAlt.size() <= 1)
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
                                    m.npcTarget = m.getSelectedSlot();

                                    if (m.npcTarget != null) {
                                        m.activeMenu = new ItemList("");
                                        m.activeMenu.addElement(new Button(ItemData.viewText(), m, 4001, m.npcTarget));
                                        m.showEntryInfo(m.getSelectedSlot());
                                    }

                                } else if (m.canEdit) {
                                    Debug.trace();

                                    m.itemInfo = m.getSelectedMember();

                                    if (m.itemInfo != null) {
                                        m.activeMenu = new ItemList("");
                                        Debug.trace();
                                        if (m.daList != null) {
                                            m.activeMenu.addElement(new Button(ItemData.cancelText(), m, 8000, null));
                                            Debug.trace();
                                        } else if (m.daListAlt != null) {
                                            Debug.trace();
                                            new StringBuffer("my role= ").append(Character.player.clanRole);
                                            Debug.trace();

                                            // Role values are ordered with lower numbers ranking
                                            // higher. A member can always cancel their own entry,
                                            // and role 2 gets cancel on anyone. Only clanRole 0
                                            // can appoint and promote. Kicking needs a strictly
                                            // lower role value than the target's.
                                            if (Character.player.id == m.itemInfo.id || Character.player.clanRole == 2 ) {
                                                m.activeMenu.addElement(new Button(ItemData.cancelText(), m, 8000, m.itemInfo));
                                            }
                                            if (Character.player.clanRole < 2 && Character.player.id != m.itemInfo.id) {
                                                if (m.itemInfo.role == 0 || m.itemInfo.role == 1) {
                                                    m.activeMenu.addElement(new Button(ItemData.cancelText(), m, 8000, m.itemInfo));
                                                }
                                                if (m.itemInfo.role == 2) {
                                                    Debug.trace();
                                                    m.activeMenu.addElement(new Button(ItemData.acceptText(), m, 5002, m.itemInfo));
                                                }

                                                if (Character.player.clanRole == 0) {
                                                    m.activeMenu.addElement(new Button(ItemData.appointText(), m, 5001, m.itemInfo));
                                                    if (m.itemInfo.role == 1) {
                                                        m.activeMenu.addElement(new Button(ItemData.promoteText(), m, 5003, m.itemInfo));
                                                    }
                                                }
                                            }
                                            if (Character.player.clanRole < m.itemInfo.role) {
                                                m.activeMenu.addElement(new Button(ItemData.kickText(), m, 5004, m.itemInfo));
                                            }

                                        }
                                        m.showEntryInfo(m.itemInfo);
                                    }
                                } else if (m.confirmMode) {
                                    m.currentEntry = m.currentSubEntry();
                                    if (m.currentEntry != null) {
                                        new StringBuffer("curr Mess type= ").append(m.currentEntry.kind);
                                        Debug.trace();
                                        if (m.currentEntry.kind == 0) {
                                            m.activeMenu = new ItemList("");
                                            m.activeMenu.addElement(new Button(ItemData.cancelText(), m, 8000, m.currentEntry));
                                            if (m.currentEntry.extraLines == null)
                                            {
                                                m.showEntryInfo(m.currentEntry);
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
                                m.prepareSelection();

                            }
                            if (tab == 1) {
                                if (selectedIndex != -1 && m.selectedIndex < m.itemCount) {
                                    if (!m.buyMode) {
                                        MenuScreen alias = m;

                                        // If the index is outside cardsB, the target becomes null
                                        // rather than throwing, and then no menu is built.
                                        m.npcTarget = (m.selectedIndex < 0) ? null : ((alias.selectedIndex > alias.cardsB.length - 1) ? null : alias.cardsB[alias.selectedIndex]);

                                        if (m.npcTarget != null) {
                                            m.activeMenu = new ItemList("");
                                            m.activeMenu.addElement(new Button(ItemData.viewText(), m, 4001, m.npcTarget));
                                            m.activeMenu.addElement(new Button(ItemData.cancelText(), m, 8000, null));
                                            m.showEntryInfo(m.npcTarget);
                                        }
                                    } else {
                                        MenuScreen alias = m;

                                        // The bounds check reads daList.size() before testing
                                        // daList for null, so this path needs daList to be
                                        // non-null.
                                        m.itemInfo = (m.selectedIndex < 0) ? null : ((alias.selectedIndex > alias.daList.size() - 1) ? null : ((alias.daList != null) ? ((ClanMember) alias.daList.elementAt(alias.selectedIndex)) : ((ClanMember) alias.daListAlt.elementAt(alias.selectedIndex))));
                                        m.activeMenu = new ItemList("");

                                        m.activeMenu.addElement(new Button(ItemData.cancelText(), m, 8000, null));
                                        m.showEntryInfo(m.itemInfo);
                                    }
                                }
                            }
                            if (tab == 2) {
                                new StringBuffer("select= ").append(m.selectedIndex);
                                Debug.trace();

                                if (m.selectedIndex != -1 && m.selectedIndex < m.itemCount) {
                                    m.activeMenu = new ItemList("cmd do fire shop");
                                    m.selectedItem = m.bagItems[m.selectedIndex];
                                    if (m.selectedItem != null) {
                                        if (m.selectedItem.price > 0) {
                                            m.activeMenu.addElement(new Button(ItemData.buyText() + " " + ItemData.currencyText(), m, 6000, m.selectedItem));
                                        }
                                        if (m.selectedItem.premiumPrice > 0) {
                                            m.activeMenu.addElement(new Button(ItemData.buyText() + " " + ItemData.premiumCurrencyText(), m, 6001, m.selectedItem));
                                        }
                                    }

                                    m.showItemInfo(m.selectedItem);
                                    if (GameCanvas.isTouch) {
                                    }
                                }

                            }
                            if (tab == 3) {
                                if (selectedIndex != -1 && m.selectedIndex < m.itemCount) {
                                    m.activeMenu = new ItemList("cmd do fire shop");

                                    m.selectedItem = m.altItemList[m.selectedIndex];
                                    if (m.selectedItem != null) {
                                        m.activeMenu.addElement(new Button ( ItemData.cancelText(), m,8000, m.selectedItem));
                                    }
                                    m.showItemInfo(m.selectedItem);
                                    if (GameCanvas.isTouch) {
                                    }
                                }

                            }
                            break;
                        }

                    case 22:
                        {
                            new StringBuffer("select= ").append(m.selectedIndex);
                            Debug.trace();

                            GameState option;
                            // A null entry or an out-of-range row builds no menu. The confirmed
                            // flag records whether the option was in state 0 when crafting was
                            // offered.
                            if (m.selectedIndex != -1 && m.selectedIndex < m.itemCount && (option = (GameState) m.friendList.elementAt(m.selectedIndex)) != null) {
                                if (option.state == 1) {
                                    m.activeMenu = new ItemList("");

                                    m.activeMenu.addElement(new Button(ItemData.craftText(), m, 70001, option));
                                    m.confirmed = false;

                                    m.layoutText("",null);
                                } else if (option.state == 0) {
                                    m.confirmed = true;
                                    m.activeMenu = new ItemList("");
                                    m.activeMenu.addElement(new Button(ItemData.craftText(), m, 70001, option));

                                    m.layoutText("",null);
                                }
                            }
                            break;
                        }

                    case 23: // game menu
                        {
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

                                            // Row 1 switches this screen to mode 29 in place and
                                            // empties it until its content is loaded.
                                            m.mode2 = 29;
                                            alias.setViewMode(0);
                                            alias.itemCount = 0;
                                            break;
                                        }
                                    case 2:
                                        GameState2.autoMode = !GameState2.autoMode;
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
                                            // Each label shows the current setting. The sound
                                            // entry is left out when the device has no sound.
                                            boolean isHighRes = ResourceLoader.getInt("graphic") == 0x01;
                                            ItemList rpgMenu = new ItemList("menu rpg");
                                            rpgMenu.addElement(new Button( isHighRes? "Đồ họa cao":"Đồ họa thấp", GameCanvas.menuHandler, 28, null));
                                            if (Client.soundMode != Client.noSound) {
                                                rpgMenu.addElement(new Button( Client.soundEnabled? "Tắt âm thanh":"Bật âm thanh", GameCanvas.menuHandler, 27, null));
                                            }
                                            rpgMenu.addElement(new Button( "Diễn đàn", GameCanvas.menuHandler, 26, null));
                                            GameCanvas.optionMenu.show(rpgMenu);
                                            m.cancel();
                                            break;
                                        }
                                    case 7:
                                        GameState2.drawChat = !GameState2.drawChat;
                                        Debug.saveSetting("drawchat", !GameState2.drawChat ? 1 : 0);
                                        m.cancel();
                                        m.closeScreen();
                                        break;
                                    case 8:
                                        MyMidlet.exit();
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
                                // A trade is only requested when the chosen row differs from the
                                // current selection. The screen closes either way.
                                if ( hpValues[m.selectedIndex] != GameData.selectedId) {
                                    GameCanvas.showLoading(ItemData.loadingText());
                                    Network.getInstance().sendTradeItem(m.selectedIndex);
                                }

                                GameCanvas.menuScreen.closeScreen();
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

}
