package game2;

import javax.microedition.lcdui.Image;

/**
 * A scrollable, tabbed list screen with per-item action buttons, driven each frame by the shared
 * key and pointer state on coreLG.instance. pageIndex2 is the target scroll position and
 * scrollOffset is the position actually drawn. The two can differ while dragging or coasting.
 */
public final class MenuScreen implements ActionListener {
    /** 相对于屏幕的左边距，0 == 无左边距 */
    public int marginX;
    /** 宽度 */
    public int width;
    /** 高度 */
    public int height;
    /** 每行的高度 */
    private int rowHeight;
    /** 列表内容的垂直偏移量 */
    public int pageIndex2;
    /** 列表内容滚动偏移量*/
    public int scrollOffset;
    /** 最大列表偏移量 */
    private int maxScroll;
    /** 保存用于每个选项卡的列表位置 */
    private int[] savedScroll;
    /** 列表类型 */
    public int mode2;
    /** 当前选定的选项卡 */
    public int tab;
    /** 选项卡所用文字 */
    private String[][] tabLabels;
    /** 每个选项卡的总页数 */
    public int[] itemCounts;
    /** 每个选项卡的当前页码 */
    public int[] counts;
    /** 列表中的项目数 */
    public int itemCount;
    /** 每个选项卡中选定项目的索引 */
    private int[] itemStatus;
    public Card[] cardsB;
    public Item[] bagItems;
    /** 当前页码 */
    public byte bgMode;
    /** 总页数 */
    public byte mode;
    public static int textWidth;
    /** 列表区域左上角的坐标 */
    private int originX;
    private int originY;
    /** 列表区域的宽度和高度 */
    public int listWidth;
    private int areaHeight;
    public InfoPanel detailPanel;
    /** 当前选定的项目*/
    private int selectedIndex;
    private int lastDirection;
    /** 为true时，选择越过列表开头后不选中任何项目 */
    private boolean dirty;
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
    private int fireCountdown;
    /** 列表的惯性滚动速度，在用户抬起手指时设置 */
    private int flingVelocity;
    public String statusText;
    public int pageIndex;
    private boolean pendingScroll;
    private boolean confirmed;
    /** 操作按钮行的Y坐标 */
    private int bottomY;
    /** 操作按钮之间的水平间距 */
    private int itemSpacing;
    /** 当前聚焦的操作按钮索引 */
    private int dragOffset;
    private int expandOffset;
    private int dragDelta;
    /** 聊天消息列表 */
    public MenuList chatHistory;
    public static Image[] iconImages;
    private static Image backgroundImage;
    /** true表示已选中项目并显示其操作按钮 */
    public boolean active;
    public boolean editing;
    /** 每条聊天消息折行后的第一行 */
    private String[] chatTexts;
    /** 选定项目的操作按钮 */
    private MenuList activeMenu;
    public ChatDraft popup;
    public MenuList friendList;
    public MenuList records;
    private int selectedRowHeight;
    /** 每个选项卡请求翻页时使用的ID */
    public int[] itemIds;

    /**
     * Handles one frame of input: the action-button row of a selected item first, then up/down
     * keys, then pointer drag, tap and fling. Handled keys and pointer flags are cleared here so
     * they do not fire again next frame.
     */
    private void processInput() {
        boolean moved = false;

        buttons:
        {
            if (active) {
                MenuScreen menu = this;

                if (active && menu.selectedIndex != -1 && menu.activeMenu != null && menu.activeMenu.size() != 0
                        && (menu.mode2 != 22 || !menu.confirmed)) {

                    if (coreLG.instance.keyPressed[6]) {
                        menu.dragOffset++;

                        // Left and right cycle the focus through the buttons, wrapping at both
                        // ends.
                        if (menu.dragOffset >= menu.activeMenu.size()) {
                            menu.dragOffset = 0;
                        }

                        coreLG.instance.keyPressed[6] = false;
                    }

                    if (coreLG.instance.keyPressed[4]) {
                        menu.dragOffset--;

                        if (menu.dragOffset < 0) {
                            menu.dragOffset = menu.activeMenu.size() - 1;
                        }

                        coreLG.instance.keyPressed[4] = false;
                    }

                    // Keys 12 and 5 fire the focused button. A focus of -1 (none) falls back to
                    // the first button.
                    if (coreLG.instance.keyPressed[12] || coreLG.instance.keyPressed[5]) {
                        if (menu.dragOffset == -1) {
                            menu.dragOffset = 0;
                        }
                        ((Button) menu.activeMenu.elementAt(menu.dragOffset)).click();
                    }

                    if (coreLG.instance.pointerReleased) {
                        int count = menu.activeMenu.size();
                        int x = menu.marginX + menu.itemSpacing;

                        for (int idx = 0; idx < count; ++idx) {
                            int bottomY = menu.bottomY;
                            // Button hit boxes are 42x24, laid out left to right with itemSpacing
                            // before each one. Modes 28 and 29 do not scroll the button row, so
                            // the scroll offset is not subtracted there.
                            if (menu.mode2 != 28 && menu.mode2 != 29) {
                                bottomY -= menu.scrollOffset;
                            }
                            if (coreLG.instance.isPointerIn(x, bottomY, 42, 24)) {
                                ((Button) menu.activeMenu.elementAt(idx)).click();
                                coreLG.instance.pointerReleased = false;

                                coreLG.instance.clearKeys();
                                coreLG.instance.clearPointer();
                                coreLG.instance.clearDrag();
                                // A button that was hit consumes all input for this frame, so the
                                // list handling below it is skipped.
                                break buttons;
                            }
                            x = x + menu.itemSpacing + 42;
                        }

                        // A release inside the screen that misses every button closes the button
                        // row and deselects the item.
                        if (coreLG.instance.isPointerIn(menu.marginX, 0, menu.width, menu.height) && menu.active) {
                            menu.active = false;

                            if (menu.pageIndex2 > menu.maxScroll) {
                                menu.pageIndex2 = menu.maxScroll;
                            }
                            menu.selectedIndex = -1;
                            menu.dragDelta = 0;
                            menu.expandOffset = 0;
                            menu.active2 = false;

                            coreLG.instance.pointerReleased = false;

                            coreLG.instance.clearKeys();
                            coreLG.instance.clearPointer();
                            coreLG.instance.clearDrag();
                        }
                    }

                    if (coreLG.instance.pointerDown) {
                        int count = menu.activeMenu.size();
                        int x = menu.marginX + menu.itemSpacing;

                        for (int idx = 0; idx < count; ++idx) {
                            if (coreLG.instance.isPointerIn(x, menu.bottomY - menu.pageIndex2, 42, 24)) {
                                menu.dragOffset = idx;
                                break buttons;
                            }
                            x = x + menu.itemSpacing + 42;
                        }
                    }

                    // On touch screens no button keeps keyboard focus between frames.
                    if (coreLG.instance.touchScreen) {
                        menu.dragOffset = -1;
                    }
                }
            }
        }

        if (coreLG.instance.keyPressed[2]) {
            moved = true;

            if (mode2 == 0) {
                // In mode 0, while the buttons of the first item are shown, the first key press
                // only closes them and does not move up.
                if (!active || selectedIndex != 0) {
                    selectedIndex--;
                }

                if (selectedIndex < 0) {
                    // Moving past the top of a multi-page tab asks the server for the previous
                    // page, wrapping from page 0 to the last page. The key is consumed and the
                    // local selection is left unchanged until the new page arrives.
                    if (tab < Player.categoryItems.length && equals(coreLG.instance.currentScreen) && itemCounts[tab] > 1) {
                        if (counts[tab] <= 0) {
                            RequestSender.getInstance().sendTabPage((byte) itemIds[tab], (byte) (itemCounts[tab] - 1));
                        } else {
                            RequestSender.getInstance().sendTabPage((byte) itemIds[tab], (byte) (counts[tab] - 1));
                        }

                        coreLG.instance.keyPressed[2] = false;
                        return;
                    }

                    // Single-page lists wrap to the last item, or to no selection when dirty is
                    // set.
                    selectedIndex = itemCount - 1;

                    if (dirty) {
                        selectedIndex = -1;
                    }
                }
            } else {

                selectedIndex--;

                // skip entries whose id is -1
                Friend selectedEntry;
                // Skips an entry whose id is -1 when moving up through records. Only one
                // consecutive such entry is skipped, and index 0 is never examined.
                if (selectedIndex > 0 && mode2 == 8) {
                    selectedEntry = (Friend) records.elementAt(selectedIndex);
                    if (selectedEntry.id == -1) {
                        selectedIndex--;
                    }
                }

                if (selectedIndex < 0) {
                    selectedIndex = itemCount - 1;
                    // In mode 21, tab 2 is paged from the server: wrapping above the first item
                    // requests the previous shop page, and page 0 wraps to the last.
                    if (mode2 == 21 && tab == 2 && mode > 1) {
                        if (bgMode <= 0) {
                            RequestSender.getInstance().sendShopPage((byte) (mode - 1));
                        } else {
                            RequestSender.getInstance().sendShopPage((byte) (bgMode - 1));
                        }

                        coreLG.instance.keyPressed[2] = false;
                        return;
                    }

                    if (dirty)
                        selectedIndex = -1;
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

            selectedRowHeight = rowHeight;

            updateSelection();
            coreLG.instance.keyPressed[2] = false;
        } else if (coreLG.instance.keyPressed[8]) {

            moved = true;

            if (mode2 == 0) {
                if (!active || selectedIndex != itemCount - 1)
                    selectedIndex++;

                if (selectedIndex > itemCount - 1) {

                    if (tab < Player.categoryItems.length && equals(coreLG.instance.currentScreen) && itemCounts[tab] > 1) {

                        // Moving past the last item requests the next page. The last page wraps to
                        // page 0.
                        if (counts[tab] >= itemCounts[tab] - 1) {
                            RequestSender.getInstance().sendTabPage((byte) itemIds[tab], (byte) 0);
                        } else {
                            RequestSender.getInstance().sendTabPage((byte) itemIds[tab], (byte) (counts[tab] + 1));
                        }

                        coreLG.instance.keyPressed[8] = false;
                        return;
                    }

                    selectedIndex = 0;
                }
            } else {

                selectedIndex++;

                // skip entries whose id is -1
                Friend nextEntry;
                // Moving down skips one entry with id -1. The final record is not checked.
                if (mode2 == 8 && selectedIndex < records.size() - 1) {
                    nextEntry = (Friend) records.elementAt(selectedIndex);
                    if (nextEntry.id == -1)
                        selectedIndex++;
                }

                if (selectedIndex > itemCount - 1) {

                    // In mode 21, tab 2, wrapping below the last item requests the next shop page,
                    // with the last page wrapping to 0.
                    if (mode2 == 21 && tab == 2 && mode > 1) {
                        if (bgMode >= mode - 1)
                            RequestSender.getInstance().sendShopPage((byte) 0);
                        else
                            RequestSender.getInstance().sendShopPage((byte) (bgMode + 1));

                        coreLG.instance.keyPressed[8] = false;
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

            updateSelection();
            coreLG.instance.keyPressed[8] = false;
        }

        if (moved) {

            // Centres the selected row in the list area, then clamps the result to [0, maxScroll].
            // Example: selectedIndex 5, rowHeight 24, areaHeight 120 gives 5*24 - 60 = 60.
            pageIndex2 = selectedIndex * rowHeight - areaHeight / 2;

            if (pageIndex2 > maxScroll)
                pageIndex2 = maxScroll;

            if (pageIndex2 < 0)
                pageIndex2 = 0;

            // At either end of the list (also after wrapping around) the drawn offset jumps
            // straight to the target instead of scrolling there.
            if (selectedIndex == itemCount || selectedIndex == 0) {
                scrollOffset = pageIndex2;
            }
        }

        if (coreLG.instance.pointerDown) {
            pendingScroll = false;

            if (!active2 && coreLG.instance.isPointerIn(originX, originY, listWidth, areaHeight)) {
                // 在触摸事件期间开始拖动
                for (int k = 0; k < pageOffsets.length; k++) {    // 初始化指针历史
                    pageOffsets[k] = coreLG.instance.pointerY;
                }
                dragStartPos = coreLG.instance.pointerY;
                active2 = true;

                // Records whether this touch interrupted a fling. If it did, the touch only stops
                // the scrolling and must not select a row or start a new fling.
                flingBlocked = flingVelocity != 0;
                flingVelocity = 0;
            } else if (active2 && !active) {
                dragFrames++;
                // This is a long press: the pointer has been held for more than 5 frames without
                // moving. It is ignored when the press only stopped a coasting list.
                if (dragFrames > 5 && dragStartPos == coreLG.instance.pointerY && !flingBlocked) {
                    // Maps the pointer to a row in list coordinates. Example: pageIndex2 48,
                    // pointerY 100, originY 40 gives (48 + 60) / 24 = row 4. A row past the last
                    // item means no selection.
                    selectedIndex = (pageIndex2 + coreLG.instance.pointerY - originY) / rowHeight;

                    if (selectedIndex >= itemCount)
                        selectedIndex = -1;
                    selectTouchedItem();

                    dragDelta = 0;
                    expandOffset = 0;

                    if (pageIndex2 > maxScroll)
                        pageIndex2 = maxScroll;
                    active = false;
                }
                int delta = coreLG.instance.pointerY - pageOffsets[0];    // 移了多远？

                // Any movement while dragging cancels the current selection. The press is then
                // treated as a scroll, not a pick.
                if (delta != 0 && selectedIndex != -1) {    // 取消选择该项目。
                    selectedIndex = -1;
                    lastDirection = -1;
                }

                // Shifts the pointer history by one slot. pageOffsets needs at least 3 entries for
                // the velocity calculation on release.
                for (int k = pageOffsets.length - 1; k > 0; k--) {    // 历史记录后移一位，[0]在下面更新
                    pageOffsets[k] = pageOffsets[k - 1];
                }
                pageOffsets[0] = coreLG.instance.pointerY;

                pageIndex2 -= delta;

                if (pageIndex2 < 0) {
                    pageIndex2 = 0;
                }

                if (pageIndex2 > maxScroll) {
                    pageIndex2 = maxScroll;
                }

                // Outside the scroll range the drawn offset follows the finger at half speed.
                // pageIndex2 is already clamped above.
                if (scrollOffset < 0 || scrollOffset > maxScroll) {
                    delta /= 2;
                }

                scrollOffset -= delta;

                int canvasScroll = coreLG.instance.dragY;
            }
        }

        if (coreLG.instance.pointerReleased && active2) {

            int delta = coreLG.instance.pointerY - pageOffsets[0];

            coreLG.instance.pointerReleased = false;

            // A release within 20 pixels of both the last frame and the press point counts as a
            // tap, not a drag.
            if (Audio.abs(delta) < 20 && Audio.abs(coreLG.instance.pointerY - dragStartPos) < 20) {
                // 用户直接触摸了
                flingVelocity = 0;
                pageIndex2 = scrollOffset;
                dragStartPos = -1000;

                // The first tap only selects a row and shows its buttons. A second tap either hits
                // a button or deselects the row.
                if (!active) {
                    // deselected => select the touched item and wait for next touch for actual order

                    selectedIndex = (pageIndex2 + coreLG.instance.pointerY - originY) / rowHeight;

                    active = true;

                    if (selectedIndex >= itemCount) {
                        selectedIndex = -1;
                        active = false;

                        if (pageIndex2 > maxScroll) {
                            pageIndex2 = maxScroll;
                        }

                        dragDelta = 0;
                        expandOffset = 0;
                    }

                    selectTouchedItem();

                    dragFrames = 0;
                    fireCountdown = 1;
                    dragDelta = 0;
                    expandOffset = 0;
                } else {
                    // In mode 22, buttons stop responding once confirmed is set.
                    if (mode2 == 22) {
                        if (!confirmed && activeMenu != null) {

                            int count = activeMenu.size();
                            int x = marginX + itemSpacing;
                            for (int idx = 0; idx < count; ++idx) {
                                if (coreLG.instance.isPointerIn(x, bottomY - pageIndex2, 42, 24)) {
                                    ((Button) activeMenu.elementAt(idx)).click();
                                    coreLG.instance.pointerReleased = false;

                                    coreLG.instance.clearKeys();
                                    coreLG.instance.clearPointer();
                                    coreLG.instance.clearDrag();

                                    active2 = false;
                                    dragFrames = 0;
                                    coreLG.instance.pointerReleased = false;
                                    return;
                                }

                                x = x + itemSpacing + 42;
                            }
                        }

                    } else if (activeMenu != null) {

                        int count = activeMenu.size();
                        int x = marginX + itemSpacing;
                        for (int idx = 0; idx < count; ++idx) {
                            if (coreLG.instance.isPointerIn(x, bottomY - pageIndex2, 42, 24)) {
                                ((Button) activeMenu.elementAt(idx)).click();
                                coreLG.instance.pointerReleased = false;

                                coreLG.instance.clearKeys();
                                coreLG.instance.clearPointer();
                                coreLG.instance.clearDrag();

                                active2 = false;
                                dragFrames = 0;
                                coreLG.instance.pointerReleased = false;
                                return;
                            }
                            x = x + itemSpacing + 42;
                        }
                    }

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

                // If the drag ended beyond either end, it snaps back to the nearest bound instead
                // of flinging.
                if (scrollOffset < 0)
                    pageIndex2 = 0;
                else if (scrollOffset > maxScroll)
                    pageIndex2 = maxScroll;
                else {
                    // 根据最近几帧的移动计算初速度
                    int distance = coreLG.instance.pointerY - pageOffsets[0];
                    int previous = pageOffsets[0] - pageOffsets[1];
                    int earlier = pageOffsets[1] - pageOffsets[2];
                    // Sums the pointer movement over the last three frames, so a flick is judged
                    // on its recent motion rather than on a single frame.
                    int movement = distance + previous + earlier;

                    // Only a movement beyond ±10 pixels starts a fling, and every such flick gets
                    // the same speed of ±1000. The sign is inverted because dragging down scrolls
                    // the list up.
                    int accel = movement > 10 ? 10 : (movement < -10 ? -10 : 0);

                    flingVelocity = -accel * 100;
                }
            }

            active2 = false;
            dragFrames = 0;
            coreLG.instance.pointerReleased = false;
        }
    }

    public final void refresh() {
        itemCount = 0;
        if (bagItems != null) {
            itemCount = bagItems.length;
            new StringBuffer("currListLent= ").append(bagItems.length);
            Audio.debug();
            // Touch screens start with no selection, because the user taps to choose. Key devices
            // start on the first item.
            selectedIndex = coreLG.instance.touchScreen ? -1 : 0;
        }
        selectedIndex = coreLG.instance.touchScreen ? -1 : 0;
        updateScrollBounds2();
    }

    /**
     * 根据项目数重新计算滚动范围，并恢复当前选项卡的列表位置。
     */
    private void updateScrollBounds2() {
        // The scroll range is the content height minus the visible height. Example: 10 items * 24
        // - 120 = 120. If the content fits, it is 0.
        maxScroll = itemCount * rowHeight - areaHeight;    // list height
        if (maxScroll < 0) maxScroll = 0;

        // list scroll position
        scrollOffset = pageIndex2 = savedScroll[tab];
        // Restores the saved scroll for this tab, clamped to [0, maxScroll], because the item
        // count may have changed since it was saved.
        if (scrollOffset < 0) {
            pageIndex2 = 0;
            scrollOffset = 0;
        }
        if (scrollOffset > maxScroll) scrollOffset = pageIndex2 = maxScroll;

        // currently selected item
        selectedIndex = coreLG.instance.touchScreen ? -1 : 0;
        Audio.debug();
        active = false;

        dragDelta = 0;
        expandOffset = 0;
        if (pageIndex2 > maxScroll) pageIndex2 = maxScroll;
    }

    public final void setupCategory() {
        dirty = false;
        rowHeight = 24;
        // When no dialog is open, the last tab shows the inventory: one row per slot plus 7 extra
        // rows.
        if (tab == tabLabels.length - 1 && coreLG.instance.dialog == null)
            itemCount = Player.inventorySlots.length + 7;
        else {
            // Keeps tab inside Player.categoryItems so that the index below stays in range.
            if (tab > Player.categoryItems.length - 1) {
                tab = Player.categoryItems.length - 1;
            }
            itemCount = Player.categoryItems[tab].length;
        }

        if (coreLG.instance.touchScreen) {
            selectedIndex = -1;
        } else {
            selectedIndex = 0;
        }

        // A category always opens scrolled to the top before the saved position is applied.
        pageIndex2 = 0;
        scrollOffset = 0;

        updateScrollBounds2();
    }

    /** 设置物品列表的项目数 */
    private void setupItemList() {
        Item[] item = Player.inventoryItems;
        // The inventory list has one row per slot plus 7 extra rows.
        itemCount = Player.inventorySlots.length + 7;
        updateScrollBounds2();
    }

    /**
     * 按当前选项卡设置列表的项目数。
     */
    private void setupTabItems() {
        if (tab == 0) {
            itemCount = Player.firstTabEntries.length;
        } else {
            itemCount = Player.secondTabEntries.length;
        }
        updateScrollBounds2();
    }

    /**
     * 按当前选项卡设置列表的项目数。
     */
    private void setupListCounts() {
        if (tab == 0)
            itemCount = Player.firstTabEntries.length;
        else if (tab == 1) {
            itemCount = Player.secondTabEntries.length;
        } else {
            // Every tab after tab 1 shows the inventory.
            Item[] item = Player.inventoryItems;
            itemCount = Player.inventorySlots.length + 7;
        }
        updateScrollBounds2();
    }

    /**
     * 创建按屏幕宽度折行后的聊天条目文本。
     */
    public final void buildChatLines() {
        pageIndex = 0;

        // 列表为空时添加世界聊天条目
        if (chatHistory.size() == 0) {
            ChatMessage element;
            (element = new ChatMessage()).id = -9999;
            element.title = "Chat thế giới";
            element.content = "";

            chatHistory.addElement(element);
        }

        itemCount = chatHistory.size();
        // The scroll bounds depend on itemCount, so they are recalculated only after the world
        // chat entry has been added.
        updateScrollBounds2();

        if (chatHistory.size() > 0) {
            chatTexts = new String[chatHistory.size()];

            for (int i = 0; i < chatHistory.size(); ++i) {    // 逐个条目
                String[] src;

                // Entry 0, the world chat entry, shows no preview text. The other entries keep
                // only the first wrapped line, with 10 pixels of the text width left as margin.
                if (i == 0) {
                    src = new String[]{""};
                } else {
                    src = FontSet.TextWrapper.wrap(((ChatMessage) chatHistory.elementAt(i)).content, textWidth - 10);
                }

                chatTexts[i] = src[0];
            }
        }
    }

}
