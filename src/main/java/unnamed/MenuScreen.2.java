/*
 * Runs a scrollable list screen that is driven by both keys and touch. handleInput moves the
 * highlighted row, opens and fires a strip of action buttons for the chosen row, and handles drag
 * scrolling and flinging. The list size comes from one of several sources: the inventory, the
 * static Fighter team tables, per-tab item tables, or chat messages. Each of these loaders sets
 * itemCount and then calls updateScrollBounds, which recomputes the scroll limit and restores the
 * tab's saved offset. scrollOffset2 is the clamped scroll used for hit-testing, and scrollOffset3
 * is a display offset that may overshoot while dragging.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class MenuScreen implements Drawable {
    public int marginX;
    public int width;
    public int height;
    /**
     * Pixel height of one list row; resetView sets it to 24, and it converts between rows and
     * scroll pixels.
     */
    private int rowHeight;
    /**
     * Clamped scroll position in pixels, kept within 0..maxScroll and used to map pointer Y to a
     * row.
     */
    public int scrollOffset2;
    /**
     * Display scroll offset that may run past 0 or maxScroll during a drag (rubber-band effect)
     * before settling.
     */
    public int scrollOffset3;
    /**
     * Largest allowed scroll, never negative; updateScrollBounds derives it from itemCount,
     * rowHeight and panelHeight.
     */
    private int maxScroll;
    /**
     * Scroll offset per tab, indexed by tabIndex and loaded by updateScrollBounds.
     */
    private int[] savedScrolls;
    public int mode;
    public int tabIndex;
    private String[][] currentItems;
    public int[] itemCounts;
    public int[] columnWidths;
    public int itemCount;
    /**
     * Last selected row per tab, written after every key move.
     */
    private int[] firedValues;
    public ChatMessage[] archivedMessages;
    public Item[] inventory;
    public byte currentTabIndex;
    public byte lastAction;
    public static int panelWidth;
    private int panelX;
    private int panelY;
    public int panelWidth2;
    private int panelHeight;
    public DetailView detail;
    /**
     * Highlighted row index; -1 means no row is selected, which is the touch-mode default.
     */
    private int selectedRow;
    private int actionIndex;
    private boolean dirty;
    public boolean canJoin;
    /**
     * Number of drag events seen since the drag began; more than 5 without movement counts as a
     * long press.
     */
    private int dragOffset;
    /**
     * Pointer Y at the start of the drag; a tap sets it to -1000 so the long-press equality test
     * cannot match again.
     */
    private int dragStart;
    /**
     * Recent pointer Y samples with the newest in slot 0; the fling code reads slots 0 to 2, so at
     * least three are needed.
     */
    private int[] counts;
    private boolean dragging;
    /**
     * Set when a drag starts while a fling is still moving; it suppresses both long-press
     * selection and a new fling.
     */
    private boolean flingBlocked;
    private int fireCountdown;
    /**
     * Fling speed, set only to 0, 1000 or -1000 by the release code.
     */
    private int flingVelocity;
    public String title;
    public int flashTimer;
    private boolean scrolling;
    private boolean dirty2;
    private int listY;
    private int repeatTicks;
    private int selectedAction;
    private int dragY;
    private int bottomEdge;
    public ItemList chatMessages;
    public static Image[] icons;
    private static Image cursorImage;
    /**
     * True while the action-button strip is open for selectedRow; key and pointer input then go to
     * the buttons first.
     */
    public boolean awaitingRelease;
    public boolean needsRedraw;
    private String[] chatLines;
    /**
     * Callbacks for the action buttons, drawn left to right as 42x24 boxes separated by
     * repeatTicks pixels.
     */
    private ItemList actionMenu;
    public ColorTable popup;
    public ItemList descriptionText;
    public ItemList chatLog;
    private int selectedRowHeight;
    public int[] itemIds;

    /**
     * Handles one frame of input in three steps: action-strip handling while it is open, up/down
     * key moves with wrap-around, then pointer drag, tap and fling. Consumed keys and pointer
     * flags are cleared so later frames do not see them again.
     */
    private void handleInput() {
        boolean moved = false;

        // A break out of this block skips only the action-strip handling; key and pointer handling
        // below still run in the same frame.
        handled:
        {
            if (awaitingRelease) {
                MenuScreen self = this;
                if (awaitingRelease && self.selectedRow != -1) {
                    {
                        if (self.actionMenu == null || self.actionMenu.size() == 0) {
                            break handled;
                        }

                        // In mode 22 the strip is inert while dirty2 is set.
                        if (self.mode == 22 && self.dirty2) {
                            break handled;
                        }

                        // Key 6 moves the button highlight forward and key 4 moves it back, both
                        // wrapping; for example, with 3 buttons, going back from 0 gives 2.
                        if (coreLG.input.keys[6]) {
                            self.selectedAction++;
                            if (self.selectedAction >= self.actionMenu.size()) {
                                self.selectedAction = 0;
                            }
                            coreLG.input.keys[6] = false;
                        }

                        if (coreLG.input.keys[4]) {
                            self.selectedAction--;
                            if (self.selectedAction < 0) {
                                self.selectedAction = self.actionMenu.size() - 1;
                            }
                            coreLG.input.keys[4] = false;
                        }

                        // Key 12 or key 5 fires the highlighted button; with no highlight (-1) the
                        // first button fires.
                        if (coreLG.input.keys[12] || coreLG.input.keys[5]) {
                            if (self.selectedAction == -1) {
                                self.selectedAction = 0;
                            }
                            ((Callback) self.actionMenu.elementAt(self.selectedAction)).invoke();
                            coreLG.input.keys[12] = false;
                            coreLG.input.keys[5] = false;
                        }

                        if (coreLG.input.pointerPressed) {
                            int n = self.actionMenu.size();
                            // The first button's left edge is marginX + repeatTicks and each
                            // following one is 42 + repeatTicks further right; for example,
                            // marginX 10 and repeatTicks 4 give edges 14, 60 and 106.
                            int bx = self.marginX + self.repeatTicks;

                            for (int i = 0; i < n; ++i) {
                                int by = self.listY;
                                // Buttons scroll with the list except in modes 28 and 29, where
                                // they stay at listY.
                                if (self.mode != 28 && self.mode != 29) {
                                    by -= self.scrollOffset3;
                                }

                                if (coreLG.input.hit(bx, by, 42, 24)) {
                                    ((Callback) self.actionMenu.elementAt(i)).invoke();
                                    coreLG.input.pointerPressed = false;
                                    coreLG.input.clearPressed();
                                    coreLG.input.clearDragged();
                                    coreLG.input.clearRequested();
                                    break handled;
                                }

                                bx += self.repeatTicks + 42;
                            }

                            // A press that hits no button but lands on the screen closes the strip
                            // and clears the row selection.
                            if (coreLG.input.hit(self.marginX, 0, self.width, self.height)) {
                                if (self.awaitingRelease) {
                                    self.awaitingRelease = false;
                                    if (self.scrollOffset2 > self.maxScroll) {
                                        self.scrollOffset2 = self.maxScroll;
                                    }

                                    self.selectedRow = -1;
                                    self.bottomEdge = self.dragY = 0;
                                    self.dragging = false;
                                    coreLG.input.pointerPressed = false;
                                    coreLG.input.clearPressed();
                                    coreLG.input.clearDragged();
                                    coreLG.input.clearRequested();
                                }
                            }
                        }

                        if (coreLG.input.pointerDragged) {
                            int n = self.actionMenu.size();
                            int bx = self.marginX + self.repeatTicks;

                            for (int i = 0; i < n; ++i) {
                                // Dragging over a button only highlights it; this test offsets by
                                // scrollOffset2 rather than scrollOffset3.
                                if (coreLG.input.hit(bx, self.listY - self.scrollOffset2, 42, 24)) {
                                    self.selectedAction = i;
                                    break handled;
                                }

                                bx += self.repeatTicks + 42;
                            }
                        }

                        // In touch mode the highlight is dropped every frame unless a drag over a
                        // button set it and left the block early.
                        if (coreLG.input.touchMode) {
                            self.selectedAction = -1;
                        }
                    }
                }
            }
        }

        // Key 2 moves the selection up and key 8 (below) moves it down; both wrap at the list
        // ends.
        if (coreLG.input.keys[2]) {
            moved = true;
            if (this.mode == 0) {
                // While the strip is open on row 0, the up key does not move the row.
                if (!this.awaitingRelease || this.selectedRow != 0) {
                    --this.selectedRow;
                }

                if (this.selectedRow < 0) {
                    // In mode 0, stepping above the first row of an item tab with several values
                    // changes that tab's value instead. The new value is one below
                    // columnWidths[tabIndex], wrapping to the last value; for example, with 4
                    // values and a current value of 0, it sends 3. The method then returns without
                    // scrolling.
                    if (this.tabIndex < Fighter.itemTable.length && equals(coreLG.input.selectedItem) && this.itemCounts[this.tabIndex] > 1) {
                        if (this.columnWidths[this.tabIndex] <= 0) {
                            Sound.get().setValue((byte) this.itemIds[this.tabIndex], (byte) (this.itemCounts[this.tabIndex] - 1));
                        } else {
                            Sound.get().setValue((byte) this.itemIds[this.tabIndex], (byte) (this.columnWidths[this.tabIndex] - 1));
                        }

                        coreLG.input.keys[2] = false;
                        return;
                    }

                    this.selectedRow = this.itemCount - 1;
                    if (this.dirty) {
                        this.selectedRow = -1;
                    }
                }
            } else {
                --this.selectedRow;
                ChatLine ln;
                // In mode 8, chat lines whose id is -1 are skipped by stepping one extra row.
                if (this.selectedRow > 0 && this.mode == 8) {
                    ln = (ChatLine) this.chatLog.elementAt(this.selectedRow);
                    if (ln.id == -1) {
                        --this.selectedRow;
                    }
                }

                if (this.selectedRow < 0) {
                    this.selectedRow = this.itemCount - 1;
                    // In mode 21 on tab 2, wrapping past the top instead lowers the Sound level by
                    // one, wrapping to lastAction - 1. By this point selectedRow has already been
                    // moved to the last row.
                    if (this.mode == 21 && this.tabIndex == 2 && this.lastAction > 1) {
                        if (this.currentTabIndex <= 0) {
                            Sound.get().setLevel((byte) (this.lastAction - 1));
                        } else {
                            Sound.get().setLevel((byte) (this.currentTabIndex - 1));
                        }

                        coreLG.input.keys[2] = false;
                        return;
                    }

                    // With dirty set, the wrap leaves nothing selected.
                    if (this.dirty) {
                        this.selectedRow = -1;
                    }
                }
            }

            // Every key move records the row for the tab, resets the action index, closes the
            // strip and clears the drag edges.
            this.firedValues[this.tabIndex] = this.selectedRow;
            this.actionIndex = 0;
            this.awaitingRelease = false;
            this.selectedRowHeight = this.rowHeight;
            if (this.scrollOffset2 > this.maxScroll) {
                this.scrollOffset2 = this.maxScroll;
            }

            this.dragY = this.bottomEdge = 0;
            this.selectedRowHeight = this.rowHeight;
            this.updateSubCursor();
            coreLG.input.keys[2] = false;
        } else if (coreLG.input.keys[8]) {
            moved = true;
            if (this.mode == 0) {
                if (!this.awaitingRelease || this.selectedRow != this.itemCount - 1) {
                    ++this.selectedRow;
                }

                if (this.selectedRow > this.itemCount - 1) {
                    // Mirror of the up case: stepping past the last row raises the tab's value by
                    // one, wrapping to 0 after the last value (for example, 3 of 4 values gives
                    // 0).
                    if (this.tabIndex < Fighter.itemTable.length && equals(coreLG.input.selectedItem) && this.itemCounts[this.tabIndex] > 1) {
                        if (this.columnWidths[this.tabIndex] >= this.itemCounts[this.tabIndex] - 1) {
                            Sound.get().setValue((byte) this.itemIds[this.tabIndex], (byte) 0);
                        } else {
                            Sound.get().setValue((byte) this.itemIds[this.tabIndex], (byte) (this.columnWidths[this.tabIndex] + 1));
                        }

                        coreLG.input.keys[8] = false;
                        return;
                    }

                    this.selectedRow = 0;
                }
            } else {
                ++this.selectedRow;
                ChatLine ln;
                // Skips a separator chat line (id -1) when one is not the final entry.
                if (this.mode == 8 && this.selectedRow < this.chatLog.size() - 1) {
                    ln = (ChatLine) this.chatLog.elementAt(this.selectedRow);
                    if (ln.id == -1) {
                        ++this.selectedRow;
                    }
                }

                if (this.selectedRow > this.itemCount - 1) {
                    // Raises the Sound level by one, wrapping from lastAction - 1 back to 0.
                    if (this.mode == 21 && this.tabIndex == 2 && this.lastAction > 1) {
                        if (this.currentTabIndex >= this.lastAction - 1) {
                            Sound.get().setLevel((byte) 0);
                        } else {
                            Sound.get().setLevel((byte) (this.currentTabIndex + 1));
                        }

                        coreLG.input.keys[8] = false;
                        return;
                    }

                    this.selectedRow = 0;
                }
            }

            this.firedValues[this.tabIndex] = this.selectedRow;
            this.actionIndex = 0;
            this.awaitingRelease = false;

            this.selectedRowHeight = this.rowHeight;
            if (this.scrollOffset2 > this.maxScroll) {
                this.scrollOffset2 = this.maxScroll;
            }

            this.bottomEdge = this.dragY = 0;
            this.updateSubCursor();
            coreLG.input.keys[8] = false;
        }

        if (moved) {
            // Centers the new selection in the panel; for example, row 10 with rowHeight 24 and
            // panelHeight 200 gives 240 - 100 = 140, then clamped to 0..maxScroll. At the ends the
            // display offset snaps to it so no overshoot remains.
            this.scrollOffset2 = this.selectedRow * this.rowHeight - this.panelHeight / 2;
            if (this.scrollOffset2 > this.maxScroll) {
                this.scrollOffset2 = this.maxScroll;
            }

            if (this.scrollOffset2 < 0) {
                this.scrollOffset2 = 0;
            }

            if (this.selectedRow == this.itemCount || this.selectedRow == 0) {
                this.scrollOffset3 = this.scrollOffset2;
            }
        }

        if (coreLG.input.pointerDragged) {
            this.scrolling = false;
            // A drag that begins inside the panel seeds every history slot with the current Y, so
            // the first delta is 0.
            if (!this.dragging && coreLG.input.hit(this.panelX, this.panelY, this.panelWidth2, this.panelHeight)) {
                for (int i = 0; i < this.counts.length; ++i) {
                    this.counts[i] = coreLG.input.pointerY;
                }

                this.dragStart = coreLG.input.pointerY;
                this.dragging = true;
                // Starting a drag stops any fling; if one was running, this drag cannot select a
                // row or start a new fling.
                this.flingBlocked = this.flingVelocity != 0;
                this.flingVelocity = 0;
            } else {
                int dy;
                if (this.dragging && !this.awaitingRelease) {
                    ++this.dragOffset;
                    // A long press is a hold for more than 5 drag events at the starting Y; it
                    // selects the row under the pointer. For example, with scrollOffset2 48,
                    // pointerY 130, panelY 10 and rowHeight 24, the row is (48 + 120) / 24 = 7. A
                    // row at or past itemCount gives -1.
                    if (this.dragOffset > 5 && this.dragStart == coreLG.input.pointerY && !this.flingBlocked) {
                        this.selectedRow = (this.scrollOffset2 + coreLG.input.pointerY - this.panelY) / this.rowHeight;
                        if (this.selectedRow >= this.itemCount) {
                            this.selectedRow = -1;
                        }

                        this.onRowSelected();
                        this.bottomEdge = this.dragY = 0;
                        if (this.scrollOffset2 > this.maxScroll) {
                            this.scrollOffset2 = this.maxScroll;
                        }

                        this.awaitingRelease = false;
                    }

                    dy = coreLG.input.pointerY - this.counts[0];
                    // Any movement cancels the row selection.
                    if (dy != 0 && this.selectedRow != -1) {
                        this.selectedRow = -1;
                        this.actionIndex = -1;
                    }

                    for (int i = this.counts.length - 1; i > 0; --i) {
                        this.counts[i] = this.counts[i - 1];
                    }

                    this.counts[0] = coreLG.input.pointerY;
                    this.scrollOffset2 -= dy;
                    if (this.scrollOffset2 < 0) {
                        this.scrollOffset2 = 0;
                    }

                    if (this.scrollOffset2 > this.maxScroll) {
                        this.scrollOffset2 = this.maxScroll;
                    }

                    // While the display offset is past either end, movement is halved; for
                    // example, a 10-pixel drag at offset -5 moves it only 5.
                    if (this.scrollOffset3 < 0 || this.scrollOffset3 > this.maxScroll) {
                        dy /= 2;
                    }

                    this.scrollOffset3 -= dy;
                    dy = coreLG.input.pointerX;
                }
            }
        }

        // A press event during a tracked drag ends the gesture as a tap, a hold-release or a
        // fling.
        if (coreLG.input.pointerPressed && this.dragging) {
            int dy = coreLG.input.pointerY - this.counts[0];
            coreLG.input.pointerPressed = false;
            // Movement under 20 pixels, both since the last sample and since the start, counts as
            // a tap.
            if (Debug.abs(dy) < 20 && Debug.abs(coreLG.input.pointerY - this.dragStart) < 20) {
                this.flingVelocity = 0;
                this.scrollOffset2 = this.scrollOffset3;
                this.dragStart = -1000;
                // A tap with no strip open selects the row under the pointer and opens the strip
                // for it, unless the row is past the end of the list.
                if (!this.awaitingRelease) {
                    this.selectedRow = (this.scrollOffset2 + coreLG.input.pointerY - this.panelY) / this.rowHeight;
                    this.awaitingRelease = true;
                    if (this.selectedRow >= this.itemCount) {
                        this.selectedRow = -1;
                        this.awaitingRelease = false;
                        if (this.scrollOffset2 > this.maxScroll) {
                            this.scrollOffset2 = this.maxScroll;
                        }

                        this.bottomEdge = this.dragY = 0;
                    }

                    this.onRowSelected();
                    this.dragOffset = 0;
                    this.fireCountdown = 1;
                    this.bottomEdge = this.dragY = 0;
                } else {
                    // A tap while the strip is open fires the button it hits and returns; in mode
                    // 22 this happens only when dirty2 is clear. A tap that hits no button closes
                    // the strip.
                    if (this.mode == 22) {
                        if (!this.dirty2 && this.actionMenu != null) {
                            int n = this.actionMenu.size();
                            int bx = this.marginX + this.repeatTicks;
                            for (int i = 0; i < n; ++i) {
                                if (coreLG.input.hit(bx, this.listY - this.scrollOffset2, 42, 24)) {
                                    ((Callback) this.actionMenu.elementAt(i)).invoke();
                                    coreLG.input.pointerPressed = false;
                                    coreLG.input.clearPressed();
                                    coreLG.input.clearDragged();
                                    coreLG.input.clearRequested();
                                    this.dragging = false;
                                    this.dragOffset = 0;
                                    coreLG.input.pointerPressed = false;
                                    return;
                                }

                                bx += this.repeatTicks + 42;
                            }
                        }
                    } else if (this.actionMenu != null) {
                        int n = this.actionMenu.size();
                        int bx = this.marginX + this.repeatTicks;
                        for (int i = 0; i < n; ++i) {
                            if (coreLG.input.hit(bx, this.listY - this.scrollOffset2, 42, 24)) {
                                ((Callback) this.actionMenu.elementAt(i)).invoke();
                                coreLG.input.pointerPressed = false;
                                coreLG.input.clearPressed();
                                coreLG.input.clearDragged();
                                coreLG.input.clearRequested();
                                this.dragging = false;
                                this.dragOffset = 0;
                                coreLG.input.pointerPressed = false;
                                return;
                            }

                            bx += this.repeatTicks + 42;
                        }
                    }

                    this.selectedRow = -1;
                    this.awaitingRelease = false;
                    if (this.scrollOffset2 > this.maxScroll) {
                        this.scrollOffset2 = this.maxScroll;
                    }

                    this.bottomEdge = this.dragY = 0;
                }
            } else if (this.selectedRow != -1 && this.dragOffset > 5) {
                this.scrolling = true;
                this.dragOffset = 0;
                this.fireCountdown = 1;
                this.bottomEdge = this.dragY = 0;
            } else if (this.selectedRow == -1 && !this.flingBlocked) {
                this.scrolling = true;
                if (this.scrollOffset3 < 0) {
                    this.scrollOffset2 = 0;
                } else if (this.scrollOffset3 > this.maxScroll) {
                    this.scrollOffset2 = this.maxScroll;
                } else {
                    // fling speed from the movement over the last recorded pointer positions
                    dy = coreLG.input.pointerY - this.counts[0];
                    // The summed deltas equal pointerY minus the third-oldest sample; only a total
                    // beyond ±10 pixels flings. For example, 300 - 280 = 20 gives speed 10 and
                    // velocity -1000, scrolling opposite to the finger.
                    dy += this.counts[0] - this.counts[1];
                    dy += this.counts[1] - this.counts[2];
                    int tmpspd = dy > 10 ? 10 : (dy < -10 ? -10 : 0);
                    this.flingVelocity = -tmpspd * 100;
                }
            }

            this.dragging = false;
            this.dragOffset = 0;
            coreLG.input.pointerPressed = false;
        }

    }

    /**
     * Sizes the list from the inventory (0 when there is none) and resets selection and scroll
     * bounds.
     */
    public final void refreshList() {
        this.itemCount = 0;
        if (this.inventory != null) {

            this.itemCount = this.inventory.length;
            new StringBuffer("currListLent= ").append(inventory.length);
            Debug.trace();
            // Touch mode starts with no selection (-1) and key mode starts on row 0.
            this.selectedRow = coreLG.input.touchMode ? -1 : 0;
        }


        this.selectedRow = coreLG.input.touchMode ? -1 : 0;
        this.updateScrollBounds();
    }

    /**
     * Recomputes maxScroll and restores the current tab's saved scroll into both offsets, clamped
     * to 0..maxScroll. For example, 20 rows of 24 pixels in a 300-pixel panel give a maximum of
     * 480 - 300 = 180. It also resets the selection and closes the action strip, so every list
     * loader leaves the screen with no open menu.
     */
    private void updateScrollBounds() {
        this.maxScroll = this.itemCount * this.rowHeight - this.panelHeight;
        if (this.maxScroll < 0) {
            this.maxScroll = 0;
        }

        this.scrollOffset3 = this.scrollOffset2 = savedScrolls[this.tabIndex];
        if (this.scrollOffset3 < 0) {
            this.scrollOffset3 = this.scrollOffset2 = 0;
        }

        if (this.scrollOffset3 > this.maxScroll) {
            this.scrollOffset3 = this.scrollOffset2 = this.maxScroll;
        }

        this.selectedRow = coreLG.input.touchMode ? -1 : 0;
        Debug.trace();
        this.awaitingRelease = false;
        this.bottomEdge = this.dragY = 0;
        if (this.scrollOffset2 > this.maxScroll) {
            this.scrollOffset2 = this.maxScroll;
        }

    }

    /**
     * Resets to 24-pixel rows and sizes the list for the current tab.
     */
    public final void resetView() {
        this.dirty = false;
        this.rowHeight = 24;
        // The last tab, when no pending list is set, shows the main list of teamA.length + 7 rows.
        // Other tabs use their itemTable row, with tabIndex first clamped to the table's last
        // index.
        if (this.tabIndex == this.currentItems.length - 1 && coreLG.input.pendingList == null) {
            this.itemCount = Fighter.teamA.length + 7;
        } else {
            if (this.tabIndex > Fighter.itemTable.length - 1) {
                this.tabIndex = Fighter.itemTable.length - 1;
            }

            this.itemCount = Fighter.itemTable[this.tabIndex].length;
        }

        if (coreLG.input.touchMode) {
            this.selectedRow = -1;
        } else {
            this.selectedRow = 0;
        }

        // updateScrollBounds then replaces these zeros with the tab's saved offset.
        this.scrollOffset2 = 0;
        this.scrollOffset3 = 0;
        this.updateScrollBounds();
    }

    private void showMainList() {
        Item[] teamC = Fighter.teamC;
        // Main list: seven rows beyond the teamA entries.
        this.itemCount = 7 + Fighter.teamA.length;
        this.updateScrollBounds();
    }

    /**
     * Tab 0 lists teamB; every other tab lists teamF.
     */
    private void showCategoryList() {
        if (this.tabIndex == 0) {
            this.itemCount = Fighter.teamB.length;
        } else {
            this.itemCount = Fighter.teamF.length;
        }

        this.updateScrollBounds();
    }

    /**
     * Like showCategoryList, except tabs from 2 upward show the main list of teamA.length + 7
     * rows.
     */
    private void showFighterList() {
        if (this.tabIndex == 0) {
            this.itemCount = Fighter.teamB.length;
        } else if (this.tabIndex == 1) {
            this.itemCount = Fighter.teamF.length;
        } else {
            Item[] teamC = Fighter.teamC;
            this.itemCount = 7 + Fighter.teamA.length;
        }

        this.updateScrollBounds();
    }

    /**
     * Builds the chat list, inserting a placeholder entry with id -9999 and a fixed title when the
     * list is empty, so it always has at least one row.
     */
    public final void buildChatList() {
        BonusEntry dummy;
        this.flashTimer = 0;
        if (this.chatMessages.size() == 0) {
            (dummy = new BonusEntry()).id = -9999;
            dummy.name = "Chat thế giới";
            dummy.text = "";
            this.chatMessages.addElement(dummy);
        }

        this.itemCount = this.chatMessages.size();
        this.updateScrollBounds();
        if (this.chatMessages.size() > 0) {
            // Keeps one preview line per message: an empty string for entry 0 and the first
            // wrapped line of the text, fitted to panelWidth - 10 pixels, for the rest.
            this.chatLines = new String[this.chatMessages.size()];

            for (int i = 0; i < this.chatMessages.size(); ++i) {
                String[] lines;
                if (i == 0) {
                    lines = new String[]{""};
                } else {
                    dummy = (BonusEntry) this.chatMessages.elementAt(i);
                    lines = FontSet.font.wrap(dummy.text, panelWidth - 10);
                }

                this.chatLines[i] = lines[0];
            }

            return;
        }
    }

}
