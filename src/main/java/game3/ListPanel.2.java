/*
 * Drives a scrolling, paged list panel: it turns the key flags and pointer state held in game into
 * a selected row, a scroll position and a row of action buttons. handleInput runs in three stages
 * each call: the action-button bar of an active selected row, then the key flags at indices 2 and
 * 8, which move the selection or ask NetSender for another page, then pointer press, drag and
 * release, which scroll, select by tap or hold, or start a fling. The setup methods each set
 * itemCount and then call layoutScroll, which derives maxScroll and restores the tab's saved
 * offset. selectedIndex -1 means no row, and scrollOffset2 trails or overshoots scrollOffset while
 * a drag is running.
 */
package game3;

import game3.coreLG.game;
import javax.microedition.lcdui.Image;

public final class ListPanel implements Screen {

    // --- Canvas & layout ---
    public int marginX;              // x offset of content from left edge
    public int panelWidth;           // panel width
    public int areaHeight;           // panel height
    private int rowHeight;           // height of one list row
    public int scrollOffset;         // current scroll position (px)
    public int scrollOffset2;        // displayed scroll offset, may overshoot while dragging
    private int maxScroll;           // max scrollable distance
    private int[] savedScroll;       // saved scroll offset per tab

    // --- Mode & tabs ---
    public int mode;                 // panel mode
    public int tabIndex;             // active tab
    /**
     * Only the length is read here: setupTab treats the last label's index as the tab that lists
     * unit entries when no user is active.
     */
    private String[][] tabLabels;
    public int[] counts2;            // total page count per tab
    public int[] currentLevels;      // current page index per tab
    public int itemCount;            // number of items in the current list
    private int[] lastFireIndex;     // last selected row per tab
    public Slot[] slots;
    /**
     * refresh copies this array's length into itemCount, or uses 0 when the array is null.
     */
    public Item[] items;
    public byte currentTurn;         // current page on tab 2 of mode 21
    public byte menuType;            // page count on tab 2 of mode 21
    public static int textWidth;     // max text column width for body text
    private int originX;             // top-left X of scroll area (touch hit region)
    private int originY;             // top-left Y of scroll area (touch hit region)
    public int contentWidth;         // width of scroll area
    private int viewHeight;          // visible scroll area height
    public DetailPanel detailPanel;
    private int selectedIndex;       // currently highlighted row index (-1 = none)
    private int hoverRow;
    private boolean noBackItem;      // wrap to no selection instead of the last row
    public boolean hasMore;
    private int holdFrames;          // drag hold frame counter
    private int extraSlots;          // pointer Y at drag-press moment
    private int[] counts;            // rolling pointer Y samples for drag detection
    private boolean dragging;        // true while pointer button is held
    private boolean loadingLent;     // true if a fling was still running when the press began
    /**
     * Set to 1 whenever a tap or a held press finishes choosing a row.
     */
    private int fireCountdown;
    private int flingVelocity;       // scrollY flick velocity
    public String title;
    public int infoLevel;
    private boolean buyMode;         // set when a drag or fling ends
    /**
     * In mode 22, while this is set the whole action bar ignores input, and a tap on an action
     * button is not passed to it.
     */
    private boolean dirty;
    /**
     * Button hit boxes use this y, shifted up by the scroll position except in modes 28 and 29.
     */
    private int listY;               // y of the action button row
    private int itemGap;             // horizontal gap between action buttons
    private int popupIndex;          // highlighted action button
    private int dragStartY;
    /**
     * Reset to 0 together with dragStartY each time the selection changes or collapses.
     */
    private int detailTop;
    public MenuList bonusList;       // chat entries
    public static Image[] iconList;  // icon images
    private static Image bonusIcon;
    public boolean active;
    public boolean closeRequested;
    private String[] actionLabels;   // first wrapped line of each chat entry
    private MenuList actionLabel;    // action buttons of the selected row
    public Colors popup;
    public MenuList itemsA;
    public MenuList itemsB;
    private int selectedHeight;
    /**
     * Per-tab id byte sent with each sendTabPage request.
     */
    public int[] gemIds;

    private void handleInput() {
        boolean moved = false;

        // The label lets a hit on a button leave only this bar's handling; key and drag handling
        // below still run in the same call. The bar takes input only when a row is both selected
        // and active, has at least one action, and mode 22 is not dirty.
        actionBar:
        if (active && active && selectedIndex != -1 && actionLabel != null && actionLabel.size() != 0 && !(mode == 22 && dirty)) {
            // Each key flag is cleared after use so one press moves only one step; with 3 buttons,
            // popupIndex 2 wraps to 0 and, going the other way, 0 wraps to 2.
            if (game.keyPressed[6]) {
                popupIndex++;
                if (popupIndex >= actionLabel.size()) {
                    popupIndex = 0;
                }
                game.keyPressed[6] = false;
            }
            if (game.keyPressed[4]) {
                popupIndex--;
                if (popupIndex < 0) {
                    popupIndex = actionLabel.size() - 1;
                }
                game.keyPressed[4] = false;
            }
            if (game.keyPressed[12] || game.keyPressed[5]) {
                // On touch devices popupIndex is reset to -1 at the end of each pass, so a confirm
                // key with no highlight falls back to the first button.
                if (popupIndex == -1) {
                    popupIndex = 0;
                }
                ((MenuItem) actionLabel.elementAt(popupIndex)).select();
                game.keyPressed[12] = false;
                game.keyPressed[5] = false;
            }
            // Buttons are 42 by 24 px, laid out left to right from marginX + itemGap with itemGap
            // between them; with marginX 10 and itemGap 6 they start at x 16, 64 and 112.
            if (game.pointerReleased) {
                int count = actionLabel.size();
                int buttonX = marginX + itemGap;
                for (int k = 0; k < count; k++) {
                    int buttonY = listY;
                    if (mode != 28 && mode != 29) {
                        buttonY -= scrollOffset2;
                    }
                    if (game.isPointerIn(buttonX, buttonY, 42, 24)) {
                        ((MenuItem) actionLabel.elementAt(k)).select();
                        game.pointerReleased = false;
                        game.clearReleased();
                        game.clearDragged();
                        game.clearPressed();
                        break actionBar;
                    }
                    buttonX += itemGap + 42;
                }
                // A release inside the panel but off every button collapses the row. Clearing
                // pointerReleased here also keeps the touch-end stage below from reading the same
                // release as a tap.
                if (game.isPointerIn(marginX, 0, panelWidth, areaHeight) && active) {
                    active = false;
                    if (scrollOffset > maxScroll) {
                        scrollOffset = maxScroll;
                    }
                    selectedIndex = -1;
                    detailTop = 0;
                    dragStartY = 0;
                    dragging = false;
                    game.pointerReleased = false;
                    game.clearReleased();
                    game.clearDragged();
                    game.clearPressed();
                }
            }
            // While pressed, the button under the pointer becomes the highlight; the break skips
            // the touch reset below, so the highlight survives this frame.
            if (game.pointerDown) {
                int count = actionLabel.size();
                int buttonX = marginX + itemGap;
                for (int k = 0; k < count; k++) {
                    if (game.isPointerIn(buttonX, listY - scrollOffset, 42, 24)) {
                        popupIndex = k;
                        break actionBar;
                    }
                    buttonX += itemGap + 42;
                }
            }
            if (game.isTouch) {
                popupIndex = -1;
            }
        }

        if (game.keyPressed[2]) {

            moved = true;
            // --- Key: scroll up ---
            if (mode == 0) {
                // When the active row is already the first one the index stays put, so only an
                // inactive selection can drop below 0 and trigger paging.
                if (!active || selectedIndex != 0) {
                    selectedIndex--;
                }
                if (selectedIndex < 0) {
                    // Going past the top of a tab with more than one page asks for the previous
                    // page, wrapping from page 0 to the last. With counts2 of 4, page 0 requests
                    // page 3. The early return skips the scroll reset below.
                    if (tabIndex < Actor.slotTable.length && this.equals(game.currentScreen) && counts2[tabIndex] > 1) {
                        if (currentLevels[tabIndex] <= 0) {
                            NetSender.getInstance().sendTabPage((byte) gemIds[tabIndex], (byte) (counts2[tabIndex] - 1));
                        } else {
                            NetSender.getInstance().sendTabPage((byte) gemIds[tabIndex], (byte) (currentLevels[tabIndex] - 1));
                        }
                        game.keyPressed[2] = false;
                        return;
                    }
                    // A single-page list wraps to its last row, or to no row at all when
                    // noBackItem is set.
                    selectedIndex = itemCount - 1;
                    if (noBackItem) {
                        selectedIndex = -1;
                    }
                }
            } else {
                selectedIndex--;
                // In mode 8 a row whose ListEntry id is -1 is stepped over; only one such row is
                // skipped, and row 0 is never checked.
                if (selectedIndex > 0 && mode == 8) {
                    ListEntry entry = (ListEntry) itemsB.elementAt(selectedIndex);
                    if (entry.id == -1) {
                        selectedIndex--;
                    }
                }
                if (selectedIndex < 0) {
                    selectedIndex = itemCount - 1;
                    // Tab 2 of mode 21 pages through currentTurn and menuType the same way: page 0
                    // wraps to page menuType - 1.
                    if (mode == 21 && tabIndex == 2 && menuType > 1) {
                        if (currentTurn <= 0) {
                            NetSender.getInstance().sendClanShopPage((byte) (menuType - 1));
                        } else {
                            NetSender.getInstance().sendClanShopPage((byte) (currentTurn - 1));
                        }
                        game.keyPressed[2] = false;
                        return;
                    }
                    if (noBackItem) {
                        selectedIndex = -1;
                    }
                }
            }
            // The new row is remembered for this tab, and any expansion is dropped so the moved-to
            // row starts collapsed.
            lastFireIndex[this.tabIndex] = selectedIndex;
            hoverRow = 0;
            active = false;
            selectedHeight = rowHeight;
            if (scrollOffset > maxScroll) {
                scrollOffset = maxScroll;
            }
            detailTop = 0;
            dragStartY = 0;
            selectedHeight = rowHeight;
            updateScroll();
            game.keyPressed[2] = false;
        } else if (game.keyPressed[8]) {

            moved = true;
            // --- Key: scroll down ---
            if (mode == 0) {
                // The mirror of the case above: an active selection on the last row does not
                // advance, so paging needs an inactive selection.
                if (!active || selectedIndex != itemCount - 1) {
                    selectedIndex++;
                }
                if (selectedIndex > itemCount - 1) {
                    if (tabIndex < Actor.slotTable.length && this.equals(game.currentScreen) && counts2[tabIndex] > 1) {
                        // The last page wraps to page 0; otherwise the next page is requested.
                        if (currentLevels[tabIndex] >= counts2[tabIndex] - 1) {
                            NetSender.getInstance().sendTabPage((byte) gemIds[tabIndex], (byte) 0);
                        } else {
                            NetSender.getInstance().sendTabPage((byte) gemIds[tabIndex], (byte) (currentLevels[tabIndex] + 1));
                        }
                        game.keyPressed[8] = false;
                        return;
                    }
                    selectedIndex = 0;
                }
            } else {
                selectedIndex++;
                if (mode == 8) {
                    // The skip check stops one short of the end of itemsB, so the final entry is
                    // never examined.
                    if (selectedIndex < itemsB.size() - 1) {
                        ListEntry entry = (ListEntry) itemsB.elementAt(selectedIndex);
                        if (entry.id == -1) {
                            selectedIndex++;
                        }
                    }
                }
                if (selectedIndex > itemCount - 1) {
                    if (mode == 21 && tabIndex == 2 && menuType > 1) {
                        if (currentTurn >= menuType - 1) {
                            NetSender.getInstance().sendClanShopPage((byte) 0);
                        } else {
                            NetSender.getInstance().sendClanShopPage((byte) (currentTurn + 1));
                        }
                        game.keyPressed[8] = false;
                        return;
                    } else {
                        selectedIndex = 0;
                    }
                }
            }
            lastFireIndex[tabIndex] = selectedIndex;
            hoverRow = 0;
            active = false;
            selectedHeight = rowHeight;
            if (scrollOffset > maxScroll) {
                scrollOffset = maxScroll;
            }
            detailTop = 0;
            dragStartY = 0;
            updateScroll();
            game.keyPressed[8] = false;
        }
        if (moved) {
            // This centres the selected row in the view and then clamps. For row 10 with rowHeight
            // 24 and viewHeight 120, 240 - 60 gives 180, which is lowered to maxScroll if that is
            // smaller.
            scrollOffset = selectedIndex * rowHeight - viewHeight / 2;
            if (scrollOffset > maxScroll) {
                scrollOffset = maxScroll;
            }
            if (scrollOffset < 0) {
                scrollOffset = 0;
            }
            // The displayed offset jumps straight to the target only at the first row; for other
            // rows scrollOffset2 is left unchanged here.
            if (selectedIndex == itemCount || selectedIndex == 0) {
                scrollOffset2 = scrollOffset;
            }
        }

        // --- Pointer down / drag ---
        if (game.pointerDown) {
            buyMode = false;
            // On the first frame of a press inside the scroll area, every history sample is set to
            // the press Y, so the first drag delta is 0. loadingLent records whether the press
            // halted a running fling, which keeps that press from also selecting a row.
            if (!dragging && game.isPointerIn(originX, originY, contentWidth, viewHeight)) {
                for (int n = 0; n < counts.length; n++) {
                    counts[n] = game.pointerY;
                }
                extraSlots = game.pointerY;
                dragging = true;
                loadingLent = flingVelocity != 0;
                flingVelocity = 0;
            } else if (dragging && !active) {
                holdFrames++;
                // A press held for more than 5 frames without leaving its press Y selects the row
                // under it. With scrollOffset 48, pointerY 100, originY 40 and rowHeight 24, (48 +
                // 60) / 24 gives row 4. A row past the end gives -1.
                if (holdFrames > 5 && extraSlots == game.pointerY && !loadingLent) {
                    selectedIndex = (scrollOffset + game.pointerY - originY) / rowHeight;
                    if (selectedIndex >= itemCount) {
                        selectedIndex = -1;
                    }
                    resetSelection();
                    detailTop = 0;
                    dragStartY = 0;
                    if (scrollOffset > maxScroll) {
                        scrollOffset = maxScroll;
                    }
                    active = false;
                }
                int deltaY;
                // Any movement since the previous sample cancels a selection, so a drag never
                // leaves a row chosen.
                if ((deltaY = game.pointerY - counts[0]) != 0 && selectedIndex != -1) {
                    selectedIndex = -1;
                    hoverRow = -1;
                }
                // counts is shifted so index 0 holds the newest Y. The delta above was measured
                // against the previous frame's sample, before this update.
                for (int n = counts.length - 1; n > 0; n--) {
                    counts[n] = counts[n - 1];
                }
                counts[0] = game.pointerY;
                // scrollOffset is clamped, but scrollOffset2 follows the drag freely. Once it is
                // outside 0..maxScroll each delta is halved, so a 10 px drag past the top moves it
                // by only 5 px.
                scrollOffset -= deltaY;
                if (scrollOffset < 0) {
                    scrollOffset = 0;
                }
                if (scrollOffset > maxScroll) {
                    scrollOffset = maxScroll;
                }
                if (scrollOffset2 < 0 || scrollOffset2 > maxScroll) {
                    deltaY /= 2;
                }
                scrollOffset2 -= deltaY;
                int gameScroll = game.scrollOffset2;
            }
        }

        // --- Touch end ---
        if (game.pointerReleased && dragging) {
            int yDiff = game.pointerY - counts[0];
            game.pointerReleased = false;

            // A release counts as a tap when the pointer moved less than 20 px both since the last
            // sample and since the press.
            if (Format.abs(yDiff) < 20 && Format.abs(game.pointerY - extraSlots) < 20) {
                // Tap — select or activate item
                flingVelocity = 0;
                scrollOffset = scrollOffset2;
                // Moving the press Y far off screen keeps the stale value from matching a later
                // pointer position.
                extraSlots = -1000;
                // A tap while a row is active either fires the action button under it or, failing
                // that, collapses the row. In mode 22 the buttons respond only when not dirty.
                if (active) {
                    if (mode == 22) {
                        if (!dirty && actionLabel != null) {
                            int count = actionLabel.size();
                            int buttonX = marginX + itemGap;
                            for (int k = 0; k < count; k++) {
                                if (game.isPointerIn(buttonX, listY - scrollOffset, 42, 24)) {
                                    ((MenuItem) actionLabel.elementAt(k)).select();
                                    game.pointerReleased = false;
                                    game.clearReleased();
                                    game.clearDragged();
                                    game.clearPressed();
                                    dragging = false;
                                    holdFrames = 0;
                                    game.pointerReleased = false;
                                    return;
                                }
                                buttonX += itemGap + 42;
                            }
                        }
                    } else if (actionLabel != null) {
                        int count = actionLabel.size();
                        int buttonX = marginX + itemGap;
                        for (int k = 0; k < count; k++) {
                            if (game.isPointerIn(buttonX, listY - scrollOffset, 42, 24)) {
                                ((MenuItem) actionLabel.elementAt(k)).select();
                                game.pointerReleased = false;
                                game.clearReleased();
                                game.clearDragged();
                                game.clearPressed();
                                dragging = false;
                                holdFrames = 0;
                                game.pointerReleased = false;
                                return;
                            }
                            buttonX += itemGap + 42;
                        }
                    }
                    selectedIndex = -1;
                    active = false;
                    if (scrollOffset > maxScroll) {
                        scrollOffset = maxScroll;
                    }
                    detailTop = 0;
                    dragStartY = 0;
                } else {
                    // A tap with nothing active selects and activates the row under the pointer,
                    // using the same formula as a hold. A tap below the last row clears everything
                    // instead.
                    selectedIndex = (scrollOffset + game.pointerY - originY) / rowHeight;
                    active = true;
                    if (selectedIndex >= itemCount) {
                        selectedIndex = -1;
                        active = false;
                        if (scrollOffset > maxScroll) {
                            scrollOffset = maxScroll;
                        }
                        detailTop = 0;
                        dragStartY = 0;
                    }
                    resetSelection();
                    holdFrames = 0;
                    fireCountdown = 1;
                    detailTop = 0;
                    dragStartY = 0;
                }
            } else if (selectedIndex != -1 && holdFrames > 5) {
                buyMode = true;
                holdFrames = 0;
                fireCountdown = 1;
                detailTop = 0;
                dragStartY = 0;
            } else if (selectedIndex == -1 && !loadingLent) {
                buyMode = true;
                if (scrollOffset2 < 0) {
                    scrollOffset = 0;
                } else if (scrollOffset2 > maxScroll) {
                    scrollOffset = maxScroll;
                } else {
                    int flingDir;
                    int recentDelta;
                    // The three differences sum to pointerY - counts[2], the movement over the
                    // last samples, so counts needs at least three entries. A 15 px move upward
                    // gives -15, so flingDir is -10 and flingVelocity is 1000; movements of 10 px
                    // or less give no fling.
                    if ((recentDelta = game.pointerY - counts[0] + (counts[0] - counts[1]) + (counts[1] - counts[2])) > 10) {
                        flingDir = 10;
                    } else if (recentDelta < -10) {
                        flingDir = -10;
                    } else {
                        flingDir = 0;
                    }
                    flingVelocity = -flingDir * 100;
                }
            }
            // Every release path that does not return early ends the drag here; the early returns
            // clear the same state themselves.
            dragging = false;
            holdFrames = 0;
            game.pointerReleased = false;

        }
    }

    public final void refresh() {
        itemCount = 0;
        if (items != null) {
            itemCount = items.length;
            new StringBuffer("currListLent= ").append(items.length);
            Format.debug();
            selectedIndex = game.isTouch ? -1 : 0;
        }
        // The starting selection is no row on touch devices and the first row otherwise, whether
        // or not items is null.
        selectedIndex = game.isTouch ? -1 : 0;
        layoutScroll();
    }

    private void layoutScroll() {
        // With 10 rows of 24 px and a 120 px view, maxScroll is 240 - 120 = 120. A list shorter
        // than the view gives 0, so it cannot scroll.
        maxScroll = itemCount * rowHeight - viewHeight;
        if (maxScroll < 0) {
            maxScroll = 0;
        }
        // The tab's saved offset is restored and clamped into 0..maxScroll; tabIndex must be a
        // valid index into savedScroll.
        scrollOffset = savedScroll[tabIndex];
        scrollOffset2 = scrollOffset;
        if (scrollOffset2 < 0) {
            scrollOffset = 0;
            scrollOffset2 = 0;
        }
        if (scrollOffset2 > maxScroll) {
            scrollOffset2 = maxScroll;
            scrollOffset = maxScroll;
        }
        selectedIndex = (game.isTouch ? -1 : 0);
        Format.debug();
        active = false;
        detailTop = 0;
        dragStartY = 0;
        if (scrollOffset > maxScroll) {
            scrollOffset = maxScroll;
        }
    }

    public final void setupTab() {
        noBackItem = false;
        rowHeight = 24;
        // The last tab, when no user is active, lists unitListA plus 7 fixed rows. Any other tab
        // is clamped to the last slotTable entry and shows that entry's rows.
        if (tabIndex == tabLabels.length - 1 && game.activeUser == null) {
            itemCount = Actor.unitListA.length + 7;
        } else {
            if (tabIndex > Actor.slotTable.length - 1) {
                tabIndex = Actor.slotTable.length - 1;
            }
            itemCount = Actor.slotTable[tabIndex].length;
        }
        if (game.isTouch) {
            selectedIndex = -1;
        } else {
            selectedIndex = 0;
        }
        scrollOffset2 = (scrollOffset = 0);
        layoutScroll();
    }

    /**
     * Uses the same count as the unit-list tab in setupTab: unitListA's length plus 7.
     */
    private void setupItemsA() {
        Item[] unitsC = Actor.unitListC;
        itemCount = 7 + Actor.unitListA.length;
        layoutScroll();
    }

    /**
     * Tab 0 counts unitListB; every other tab counts unitListF.
     */
    private void setupTabA() {
        if (tabIndex == 0) {
            itemCount = Actor.unitListB.length;
        } else {
            itemCount = Actor.unitListF.length;
        }
        layoutScroll();
    }

    /**
     * Like setupTabA, except that tab 2 and above use the unit-list count of unitListA plus 7.
     */
    private void setupTabB() {
        if (tabIndex == 0) {
            itemCount = Actor.unitListB.length;
        } else if (tabIndex == 1) {
            itemCount = Actor.unitListF.length;
        } else {
            Item[] unitsC = Actor.unitListC;
            itemCount = 7 + Actor.unitListA.length;
        }
        layoutScroll();
    }

    public final void buildChatList() {
        infoLevel = 0;
        // An empty chat list gets one entry with id -9999, a fixed title and empty text, so the
        // list always has at least one row.
        if (bonusList.size() == 0) {
            ChatMessage message;
            (message = new ChatMessage()).id = -9999;
            message.title = "Chat th\u1ebf gi\u1edbi";
            message.text = "";
            bonusList.addElement(message);
        }
        itemCount = bonusList.size();
        layoutScroll();
        if (bonusList.size() > 0) {
            // Each entry's first wrapped line, at textWidth - 10 px, is cached per row. Entry 0
            // always gets an empty string, whatever it holds.
            actionLabels = new String[bonusList.size()];
            for (int n = 0; n < bonusList.size(); n++) {
                String[] lines;
                if (n == 0) {
                    lines = new String[]{""};
                } else {
                    // Only lines[0] is read, so wrapText must return at least one line even for
                    // empty text.
                    lines = Fonts.regular.wrapText(((ChatMessage) bonusList.elementAt(n)).text, textWidth - 10);
                }
                actionLabels[n] = lines[0];
            }
        }
    }

}
