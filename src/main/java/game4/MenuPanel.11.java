/*
 * Draws and drives a scrollable, row-based menu panel that renders one of three list styles and
 * expands the selected row into a detail area. The three styles are progress entries with a
 * segmented bar, colored kind/count rows, and item lists that end in money, lock and confirm rows.
 * Clicks on the item lists pick an item, open the stats/close menu, open the money input popup,
 * toggle the lock and send trade actions through PacketSender. Shared geometry (panelX, y2,
 * viewHeight, rowHeight, scrollY) and the selection state (selectedIndex, focusHeight,
 * expandHeight) tie layout, painting and clicks together. The init methods set mode2 and itemCount
 * before clampScroll runs, and layoutMessage must fix focusHeight before the selected row is
 * painted expanded. Static images and tables are shared by every panel and are released together
 * by clears.
 */
package game4;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import game4.coreLG.Game;

public final class MenuPanel implements Scrollable {
    public boolean active;
    public int x;
    public int y;
    public int width;
    /**
     * Pixel pitch of one row: row i starts at y2 + i * rowHeight and is filled rowHeight - 1 tall,
     * leaving a one-pixel gap under each row.
     */
    private int rowHeight;
    public int height;
    /**
     * Vertical scroll in pixels; the paint methods apply it with translate(0, -scrollY) after
     * clipping to the list viewport.
     */
    public int scrollY;
    private int maxScroll;
    private int baseScroll;
    private int scrollX;
    private static Image bossIcon;
    public static Image background;
    /**
     * List style selector: initList sets 22, reloadList 24 and initGroupList 25; paintRows also
     * checks the own panel for 19 or 20 when colouring equipment rows.
     */
    public int mode2;
    public int category;
    private int[] rowValues;
    private String[][] rowTexts;
    private int[] rowFlags;
    private static String[][] labelsA;
    private static String[][] labelsB;
    private static String[][] labelsC;
    private static String[][] labelsD;
    private String[][] pageTextsA;
    private String[][] pageTextsB;
    public String[][] cells;
    public String[][][] modeLabels;
    /**
     * Vertical strip of 15x15 frames; paintRows picks one frame per item from its durability.
     */
    private static Image bgImage;
    public int itemCount;
    private Item2 selectedItem;
    public Slot[] characters;
    public Slot[] slots;
    public ItemList buyList;
    public Item2[] entries;
    public Item2[] equipItems;
    private static Image iconFrame1;
    private static Image iconFrame2;
    private static Image disabledRowImage;
    private static Image iconFrame4;
    private static Image barImage;
    private static Image iconFrame6;
    private static Image iconFrame7;
    private static Image iconFrame8;
    private static Image iconFrame9;
    public static Image arrowUp;
    public static Image arrowDown;
    private static Image headerImage;
    public static Image cursorImage;
    private static Image iconFrame11;
    private static Image emptySlot;
    /**
     * Width of every row background fill, shared by all panels.
     */
    public static int cellWidth;
    /**
     * Added to panelX to get the x used for entry titles and the progress bar position.
     */
    private static int defaultHeight;
    private int panelX;
    private int y2;
    public int panelWidth;
    private int viewHeight;
    public PointerState detailView;
    /**
     * Row index that is drawn expanded; -1 (set in touch mode) means no row is selected.
     */
    private int selectedIndex;
    public boolean enabled;
    public boolean playing2;
    private boolean pending;
    public String title;
    public int pageIndex;
    public static String[] labels;
    private boolean dirty2;
    private int buttonFocus;
    /**
     * Extra height currently added below the selected row; every later row is shifted down by this
     * amount while painting.
     */
    private int expandHeight;
    /**
     * Full extra height of the selected row, focusHeight minus the collapsed height rowHeight - 1.
     */
    private int expandTarget;
    public static Image[] frames;
    private static Image arrowUpIcon;
    private static Image arrowDownIcon;
    public boolean opened;
    private ItemList actionList;
    public ColorTable colorTable;
    private static String[] menuLabels;
    public ItemList buyLabel;
    public ItemList entryList;
    private String[] messageLines;
    /**
     * Height of the selected row once expanded, computed by layoutMessage from the wrapped message
     * and the action list.
     */
    private int focusHeight;
    private int bottomY;
    /**
     * True only when the item passed to layoutMessage has at least one effect.
     */
    private boolean compact;
    public static String currentMessage;
    /**
     * Fill color per kind, indexed by kinds[i] in paintKindRows.
     */
    private int[] colorPalette;
    /**
     * Parallel per-row tables for paintKindRows; each must have at least kinds.length entries, and
     * a count of -1 hides that row's texts.
     */
    public static int[] counts2;
    public static int[] kinds;
    public static int[] levels;
    public static int[] barColors;
    public ItemList guildList;
    public ItemList otherList;
    /**
     * Set by the lock row in category 1; while true, the money row and item rows ignore clicks and
     * are drawn in the locked color.
     */
    private boolean closing;
    public boolean canRecruit;
    private boolean hidden;
    private static String[][] defaultLabels;
    /**
     * Money amount shown in the own-side money row (paintRows with teamCheck true); reloadList
     * resets it to 0.
     */
    private int lastSelected;
    /**
     * Money amount shown in the other side's money row; reloadList resets it to 0.
     */
    public int scrollTarget;


    private void showMessage(Slot slot) {
        // Starts the message with the slot name; the description, a "--" separator and the rank,
        // progress and price lines follow, each with a |n| prefix.
        String text = "|0|" + slot.name;

        // The description is wrapped 60 pixels narrower than the panel before it is appended line
        // by line.
        String[] body = Fonts.wrap.wrapText(slot.description, this.panelWidth - 60);
        for (int i_43_ = 0; i_43_ < body.length; i_43_++) {
            text += "\n|1|" + body[i_43_];
        }

        text = (text + "\n--");
        text = (text + "\n|0|" + Strings.rankLabel() + ": " + slot.rank);
        text = (text + "\n|0|" + Strings.progressLabel() + ": " + slot.current + "/" + slot.limit);
        text = (text + "\n|3|" + Strings.priceLabel() + ": " + EffectData.formatNumber(slot.price));
        new StringBuffer("chat= ").append(text);
        Diagnostics.trace();

        // Passing no item keeps compact false and skips the 10 extra pixels reserved for item
        // effects.
        layoutMessage(text, null);
    }

    private void layoutMessage(String text, Item2 item) {
        // The whole message is wrapped again at bottomY - 10; each resulting line counts 12 pixels
        // of height below.
        messageLines = Fonts.message.wrapText(text, this.bottomY - 10);

        // actionList must already be set. A non-empty action list reserves 33 more pixels for its
        // buttons, e.g. 4 lines with rowHeight 50 give 4*12 + 33 + 50 = 131.
        if (actionList.size() > 0) {
            this.focusHeight = (messageLines.length * 12 + 33 + this.rowHeight);
        } else {
            this.focusHeight = (messageLines.length * 12 + this.rowHeight);
        }

        if (item != null) {
            if (item.effectCount > 0) {
                this.focusHeight += 10;
                compact = true;
            } else {
                compact = false;
            }
        } else {
            compact = false;
        }

        buildMenuLabels();
        // Reset so the selected row is painted at its collapsed height until expandHeight is
        // raised again.
        expandHeight = 0;
        // Computed after the effect bump, so the 10 pixels are included; with focusHeight 131 and
        // rowHeight 50 the target is 131 - 49 = 82.
        expandTarget = (this.focusHeight - (this.rowHeight - 1));
    }

    public static int defaultIndex() {
        return 0;
    }

    public static void logMessage(int index, String text) {
        if (text != null && !text.equals("")) {
            new StringBuffer(String.valueOf(Strings.logPrefix())).append(" ").append(text);
            return;
        }
        new StringBuffer(String.valueOf(Strings.logPrefix())).append(" ").append(index);
        new StringBuffer(String.valueOf(index));
    }

    public final void setEntryText(int index, String value) {
        // The element at index must be an Item; an index outside the list makes Vector.elementAt
        // throw ArrayIndexOutOfBoundsException.
        Item item2 = (Item) this.entryList.elementAt(index);
        item2.text = value;
    }

    public final void initPanel() {
        // Created once per panel, then reused; each call copies the current popup input text into
        // it before apply(false), so Game.popup must be set.
        if (colorTable == null) {
            this.colorTable = new ColorTable();
        }
        this.colorTable.text = Game.popup.input.getText();
        this.colorTable.apply(false);
    }

    public final void initList() {
        this.mode2 = 22;
        initLayout(0);
        // Set after initLayout(0), so this 50-pixel pitch is the one clampScroll and the paint
        // methods use.
        this.rowHeight = 50;
        this.itemCount = buyLabel.size();
        // Runs after itemCount is known, so the scroll limit is computed for the full entry count.
        clampScroll();
    }

    private void paintStateRows(Graphics gfx) {
        // Only rows that can touch the viewport are visited, e.g. scrollY 120, viewHeight 200,
        // rowHeight 50 gives rows 2 to 7, then clamped to the entry count.
        int first = this.scrollY / this.rowHeight;
        int last = (this.scrollY + this.viewHeight) / this.rowHeight + 1;

        if (first < 0) {
            first = 0;
        }
        if (last > buyLabel.size()) {
            last = buyLabel.size();
        }

        MessageBox entry;
        int left;
        int rowY;
        int rowH;
        int valueX;
        int rowTop;
        int valueW;
        int cellH;
        int fill;
        int idx = first;

        // Clip first, then translate, so row positions are written in list coordinates while only
        // the viewport is drawn.
        gfx.setClip(this.panelX, this.y2, this.panelWidth, this.viewHeight);
        gfx.translate(0, -this.scrollY);

        while (idx < last) {
            entry = (MessageBox) buyLabel.elementAt(idx);
            left = this.panelX;
            rowY = this.y2 + idx * this.rowHeight;
            rowH = this.rowHeight - 1;
            valueX = this.panelX + 32;
            rowTop = this.y2 + idx * this.rowHeight;
            valueW = this.panelWidth - 32;
            cellH = this.rowHeight - 1;
            Fonts font = Fonts.normal;

            // The selected row is filled focusHeight tall and its clip grows by expandHeight,
            // letting the detail area open under it.
            if (idx == this.selectedIndex) {
                cellH = this.focusHeight;
                font = Fonts.highlight;
                gfx.setClip(2 + this.x, rowTop, this.panelWidth, rowH + this.expandHeight);
            }

            // Rows after the selected one move down by the current expansion so they do not
            // overlap the detail area.
            if (idx > this.selectedIndex) {
                rowY += this.expandHeight;
                rowTop += this.expandHeight;
            }

            if (idx == this.selectedIndex) {
                fill = 24725;
            } else {
                fill = 11657202;
            }

            gfx.setColor(fill);
            gfx.fillRect(2 + this.x, rowTop, cellWidth, cellH);
            // one icon per count
            for (int k = 0; k < entry.iconCount; k++) {
                // Draws one icon per iconCount, 10 pixels apart, cutting the same 12x14 region
                // from bossIcon for each.
                gfx.drawRegion(bossIcon, 0, 14, 12, 14, 0, left + 9 + k * 10, rowY + 10, 3);
            }
            (idx != this.selectedIndex ? Fonts.bold : Fonts.boldHighlight).drawString(gfx, entry.title,
                    this.panelX + defaultHeight, rowTop + 1, 2);

            // Progress bar
            int barX = this.panelX + defaultHeight - 50;
            // The bar is 100 pixels long and the progress value is drawn as that many filled
            // pixels.
            int barY = rowTop + 14;
            int currentExp = entry.progress;
            int maxExp = 100;
            final int barWidth = 70;

            // Bar frame
            BattleScreen.drawBarFrame(BattleScreen.frameLeft, BattleScreen.frameMiddle, BattleScreen.frameRight, barX,
                    barY, maxExp, gfx);

            // Filled segments
            final int segmentWidth = 15;
            Image fillStart, fillMiddle, fillEnd;

            fillStart = BattleScreen.fillLeft;
            fillMiddle = BattleScreen.fillMiddle;
            fillEnd = BattleScreen.fillRight;

            // Filled pieces cover 0-15 (start), 15-75 (middle), 75-85 (transition) and 85-100
            // (end), each cut to the remaining value. For progress 52 the start covers 0-15,
            // middles cover 15-30 and 30-45, and the last middle covers 45-52.
            float xPos = barX;
            float yPos = barY;

            int traveled = 0;
            int totalValue = currentExp;

            // Middle segments
            for (int segStart = 0 + segmentWidth; segStart <= barWidth; segStart += segmentWidth) {
                traveled += segmentWidth;
                if (traveled < totalValue) {
                    gfx.drawRegion(fillMiddle, 0, 0, (totalValue - traveled > segmentWidth ? segmentWidth : totalValue - traveled), 7, 0, xPos + traveled, yPos, 0);
                }
            }

            // Transition segment
            int transitionPos = 75;
            if (fillMiddle == BattleScreen.frameMiddle) {
                if (transitionPos < totalValue) {
                    gfx.drawRegion(fillMiddle, 0, 0, (totalValue - transitionPos > 10 ? 10 : totalValue - transitionPos), 8, 0, xPos + transitionPos, yPos, 0);
                }
            } else if (transitionPos < totalValue) {
                gfx.drawRegion(fillMiddle, 0, 0, (totalValue - transitionPos > 10 ? 10 : totalValue - transitionPos), 7, 0, xPos + transitionPos, yPos, 0);
            }

            // Start and end segments
            if (totalValue > 0) {
                gfx.drawRegion(fillStart, 0, 0, (totalValue > segmentWidth ? segmentWidth : totalValue), 7, 0, xPos + 0.0f, yPos, 0);
            }
            // The end piece starts at 70 + 15 = 85 and is drawn only when progress passes that
            // point.
            final int endPos = barWidth + segmentWidth;
            if (endPos < totalValue) {
                gfx.drawRegion(fillEnd, 0, 0, (totalValue - endPos > segmentWidth ? segmentWidth : totalValue - endPos), 7, 0, xPos + endPos, yPos, 0);
            }

            Fonts.highlight.drawString(gfx, entry.current + "/" + entry.limit, this.panelX + (this.panelWidth >> 1), rowTop + 12, 2);
            font.drawString(gfx, entry.count + "", valueX + valueW - 17, rowTop + 5, 1);
            gfx.drawImage(arrowDown, valueX + valueW - 16, rowTop + 1, 0);
            // Text lines of the entry
            for (int k = 0; k < entry.lines.length; k++) {
                font.drawString(gfx, entry.lines[k], this.panelX + defaultHeight, rowTop + 24 + k * 12, 2);
            }
            // Detail panel for the selected row, then restore translation and clip
            if (idx == this.selectedIndex) {
                // paintMode draws the detail area right under the collapsed selected row.
                paintMode(gfx, 2 + this.x, rowTop + this.rowHeight - 1);
                // paintMode may leave any translation or clip, so both are rebuilt from zero:
                // horizontal offset, viewport clip and scroll, matching the state set before the
                // loop.
                gfx.translate(-gfx.getTranslateX(), -gfx.getTranslateY());
                gfx.translate(-this.scrollX, 0);
                gfx.translate(this.x, 0);
                gfx.setClip(-1000, -1000, 2000, 2000);
                gfx.setClip(this.panelX, this.y2, this.panelWidth, this.viewHeight);
                gfx.translate(0, -this.scrollY);
            }
            idx++;
        }
    }

    public final void initGroupList() {
        this.mode2 = 25;
        initLayout(0);
        // counts2 must be set before this call; its length becomes the row count used by
        // clampScroll.
        this.itemCount = counts2.length;
        this.clampScroll();
    }

    private void paintKindRows(Graphics gfx) {
        gfx.setColor(16711680);
        gfx.setClip(this.panelX, this.y2, this.panelWidth, this.viewHeight);
        gfx.translate(0, -this.scrollY);
        final int itemWidth = 36;
        // Rows come from kinds.length, and every other per-row table is indexed by the same i.
        for (int i = 0; i < kinds.length; i++) {
            final int labelX = this.panelX + itemWidth;
            final int labelY = this.y2 + i * this.rowHeight;
            final int labelW = this.panelWidth - itemWidth;
            final int labelH = this.rowHeight - 1;
            final int kindX = this.panelX;
            final int kindY = this.y2 + i * this.rowHeight;
            final int kindW = this.rowHeight - 1;
            // A row is drawn only when its top lies between one row above the viewport and its
            // bottom. For example, with y2 40, viewHeight 200, rowHeight 50 and scrollY 100, row 1
            // (top 90) passes and row 0 (top 40) is skipped.
            if (labelY - this.scrollY <= this.y2 + this.viewHeight && labelY - this.scrollY >= this.y2 - this.rowHeight) {
                gfx.setColor(i == this.selectedIndex ? 16383818 : 15196114);
                gfx.fillRect(labelX, labelY, labelW, labelH);
                gfx.setColor(this.colorPalette[kinds[i]]);
                // The left 34 pixels show the kind color; the label area starts at panelX + 36.
                gfx.fillRect(kindX, kindY, itemWidth - 2, kindW);
                if (counts2[i] != -1) {
                    // Kind 1 draws its count in the normal font, every other kind in the accent
                    // font.
                    if (kinds[i] == 1) {
                        Fonts.normal.drawString(gfx, counts2[i] + "", kindX + (itemWidth - 2) / 2, labelY + 6, 2);
                    } else {
                        Fonts.accent.drawString(gfx, counts2[i] + "", kindX + (itemWidth - 2) / 2, labelY + 6, 2);
                    }
                    Fonts.small.drawString(gfx, levels[i] + "/" + barColors[i], labelX + 5, labelY + 6, 0);
                }
                if (i == this.selectedIndex) {
                    paintMode(gfx, 2 + this.x, labelY + this.rowHeight - 1);
                    gfx.translate(-gfx.getTranslateX(), -gfx.getTranslateY());
                    gfx.translate(-this.scrollX, 0);
                    gfx.translate(this.x, 0);
                    gfx.setClip(-1000, -1000, 2000, 2000);
                    gfx.setClip(this.panelX, this.y2, this.panelWidth, this.viewHeight);
                    gfx.translate(0, -this.scrollY);
                }
            }
        }
    }

    public final void setListMode(boolean teamCheck) {
        // Three rows follow the items: money at itemCount - 3, lock toggle at itemCount - 2 and
        // confirm at itemCount - 1, so item row i matches list element i.
        this.itemCount = teamCheck ? this.guildList.size() + 3 : this.otherList.size() + 3;
        // In touch mode nothing starts selected; otherwise the first row does.
        this.selectedIndex = Game.touchMode ? -1 : 0;
        this.clampScroll();
    }

    public final void reloadList(Fighter fighter) {
        this.mode2 = 24;
        // modeLabels must have at least 25 entries for this index.
        this.modeLabels[this.mode2] = defaultLabels;
        this.hidden = false;
        this.closing = false;
        this.canRecruit = false;
        // Both lists are emptied before the category branch, so categories 1 and 2 start with
        // itemCount 3, only the trailing rows.
        this.guildList.removeAllElements();
        this.otherList.removeAllElements();
        this.lastSelected = 0;
        this.scrollTarget = 0;
        if (this.equals(Game.ownPanel)) {
            // Only the panel that is Game.ownPanel runs initLayout here.
            initLayout(0);
        }
        if (this.category == 0) {
            setupItems();
        }
        if (this.category == 1) {
            setListMode(true);
        }
        if (this.category == 2) {
            setListMode(false);
        }
    }

    private void handleClick() {
        // Input is reset before any branch, so even an ignored click consumes it.
        Game.resetInput();
        if (this.category == 0 && this.equals(Game.ownPanel)) {
            showEquipMenu();
            return;
        }
        // The partner panel reads its own other list; a category 2 panel that is not the partner
        // reads the other list of Game.ownPanel.
        if (this.category == 0 && this.equals(Game.partnerPanel) || this.category == 2) {
            if (this.equals(Game.partnerPanel)) {
                selectedItem = (Item2) Game.partnerPanel.otherList.elementAt(this.selectedIndex);
            } else {
                selectedItem = (Item2) Game.ownPanel.otherList.elementAt(this.selectedIndex);
            }
            // The action list is rebuilt with a single close entry before showItemStats, since
            // layoutMessage sizes the detail area from its size.
            actionList = new ItemList("");
            actionList.addElement(new MenuItem(Strings.closeLabel(), this, 8000, selectedItem));
            if (selectedItem != null) {
                showItemStats(selectedItem);
            } else {
                detailView = null;
            }
            return;
        }
        if (this.category == 1) {
            if (this.selectedIndex == this.itemCount - 3) {
                // Money row: opens the input popup
                if (this.closing) {
                    return;
                }
                // The money input popup opens only when no overlay is showing; OK and close report
                // back to this panel as 7003 and 7005.
                if (Game.overlay == null) {
                    (Game.popup = new Popup()).setup(Strings.inputTitle,
                            new MenuItem(Strings.okLabel(), this, 7003, null),
                            new MenuItem(Strings.closeLabel(), this, 7005, null), 1);
                    Game.popup.show();
                    // On scaled touch screens the input field is given focus at once.
                    if (Game.touchMode && Graphics.scaleFactor > 1) {
                        Game.popup.input.focus();
                    }
                }
                return;
            }
            if (this.selectedIndex == this.itemCount - 2) {
                // Lock toggle row
                if (this.hidden == false) {
                    this.closing = !this.closing;
                    // Locking calls onBack and sends trade action 5; unlocking calls resetState
                    // and MessageBox.start, then sends trade action 3.
                    if (this.closing) {
                        onBack();
                        PacketSender.getInstance().sendTradeAction((byte) 5, -1, (byte) -1, -1);
                        return;
                    } else {
                        resetState();
                        MessageBox.start();
                        PacketSender.getInstance().sendTradeAction((byte) 3, -1, (byte) -1, -1);
                        return;
                    }
                } else {
                    this.hidden = false;
                    return;
                }
            } else if (this.selectedIndex == this.itemCount - 1) {
                // Confirm row
                if (this.closing) {
                    // The confirm dialog opens only when locked, not hidden and canRecruit; yes
                    // reports 7002 and no reports 4005.
                    if (!this.hidden) {
                        if (this.canRecruit) {
                            Game.showConfirm(Strings.confirmTitle,
                                    new MenuItem(Strings.yesLabel(), this, 7002, null),
                                    new MenuItem(Strings.noLabel(), this, 4005, null));
                        } else {
                            return;
                        }
                    }
                }
            } else {
                if (this.closing) {
                    return;
                }
                // Item rows always read the own panel's guild list, whichever panel was clicked.
                selectedItem = (Item2) Game.ownPanel.guildList.elementAt(this.selectedIndex);
                actionList = new ItemList("");
                actionList.addElement(new MenuItem(Strings.closeLabel(), this, 8000, selectedItem));
                if (selectedItem != null) {
                    showItemStats(selectedItem);
                } else {
                    detailView = null;
                }
            }
        }
    }

    private void paintRows(Graphics gfx, boolean teamCheck) {
        gfx.setColor(16711680);
        gfx.setClip(this.panelX, this.y2, this.panelWidth, this.viewHeight);
        gfx.translate(0, -this.scrollY);
        // teamCheck selects the own-side guild list; otherwise the other list.
        final Vector data = teamCheck ? this.guildList : this.otherList;
        for (int i = 0; i < this.itemCount; i++) {
            final int labelX = this.panelX;
            final int labelY = this.y2 + i * this.rowHeight;
            final int labelW = this.rowHeight - 1;
            final int itemX = this.panelX + 32;
            final int itemY = this.y2 + i * this.rowHeight;
            int itemW = this.rowHeight - 1;
            // Only item rows expand; the three trailing rows keep their collapsed height.
            if (i == this.selectedIndex && i < this.itemCount - 3) {
                itemW = this.focusHeight;
                gfx.setClip(2 + this.x, itemY, this.panelWidth, labelW + this.expandHeight);
            }
            int productY = labelY;
            int actionY = itemY;
            if (i > this.selectedIndex) {
                productY += this.expandHeight;
                actionY += this.expandHeight;
            }
            // Same viewport test as paintKindRows, applied to the y already shifted by the
            // expansion.
            if (actionY - this.scrollY <= this.y2 + this.viewHeight && actionY - this.scrollY >= this.y2 - this.rowHeight) {
                // The confirm row is drawn only on the own side; without the lock it shows only
                // the pending or done status text centered.
                if (i == this.itemCount - 1) { // Confirm row
                    if (teamCheck) {
                        gfx.setColor(11657202);
                        gfx.fillRect(2 + this.x, actionY, cellWidth, itemW);
                        if (!this.closing) {
                            if (this.canRecruit) {
                                Fonts.normal.drawString(gfx, Strings.confirmPrefix + Strings.doneSuffix, this.panelX + this.panelWidth / 2, actionY + itemW / 2 - 4, 2);
                            } else {
                                Fonts.normal.drawString(gfx, Strings.confirmPrefix + Strings.pendingSuffix, this.panelX + this.panelWidth / 2, actionY + itemW / 2 - 4, 2);
                            }
                        } else if (this.canRecruit) {
                            gfx.setColor(11657202);
                            gfx.fillRect(2 + this.x, actionY, cellWidth, itemW);
                            gfx.drawImage(i == this.selectedIndex ? BattleScreen.confirmFocusImage : BattleScreen.confirmButtonImage, this.panelX + this.panelWidth - 5, actionY + 2, Diagnostics.imageAnchor);
                            (i == this.selectedIndex ? Fonts.bold : Fonts.button).drawString(gfx, Strings.confirmLabel, this.panelX + this.panelWidth - 22, actionY + 7, 2);
                            Fonts.normal.drawString(gfx, Strings.confirmPrefix + Strings.doneSuffix, this.panelX + 5, actionY + itemW / 2 - 4, 0);
                        } else {
                            Fonts.normal.drawString(gfx, Strings.confirmPrefix + Strings.pendingSuffix, this.panelX + this.panelWidth / 2, actionY + itemW / 2 - 4, 2);
                        }
                    }
                } else if (i == this.itemCount - 2) { // Lock toggle row
                    if (teamCheck) {
                        gfx.setColor(11657202);
                        gfx.fillRect(2 + this.x, actionY, cellWidth, itemW);
                        // A hidden lock row keeps its background but skips its button and text.
                        if (this.hidden) {
                            continue;
                        }
                        // The button reads lock while unlocked and unlock while locked, with the
                        // matching pending or done status.
                        if (!this.closing) {
                            gfx.drawImage(i == this.selectedIndex ? BattleScreen.confirmFocusImage : BattleScreen.confirmButtonImage, this.panelX + this.panelWidth - 5, actionY + 2, Diagnostics.imageAnchor);
                            (i == this.selectedIndex ? Fonts.bold : Fonts.button).drawString(gfx, Strings.lockLabel, this.panelX + this.panelWidth - 22, actionY + 7, 2);
                            Fonts.normal.drawString(gfx, Strings.lockPrefix + Strings.pendingSuffix, this.panelX + 5, actionY + itemW / 2 - 4, 0);
                        } else {
                            gfx.drawImage(i == this.selectedIndex ? BattleScreen.confirmFocusImage : BattleScreen.confirmButtonImage, this.panelX + this.panelWidth - 5, actionY + 2, Diagnostics.imageAnchor);
                            (i == this.selectedIndex ? Fonts.bold : Fonts.button).drawString(gfx, Strings.unlockLabel(), this.panelX + this.panelWidth - 22, actionY + 7, 2);
                            Fonts.normal.drawString(gfx, Strings.lockPrefix + Strings.doneSuffix, this.panelX + 5, actionY + itemW / 2 - 4, 0);
                        }
                    } else {
                        // On the other side, this row shows only a waiting text until canRecruit,
                        // then the partner-done text.
                        if (!this.canRecruit) {
                            Fonts.button.drawString(gfx, Strings.waitingText, this.panelX + this.panelWidth / 2, actionY + itemW / 2 - 4, 2);
                            continue;
                        }
                        Fonts.button.drawString(gfx, Strings.partnerDoneText, this.panelX + this.panelWidth / 2, actionY + itemW / 2 - 4, 2);
                    }
                } else if (i == this.itemCount - 3) { // Money row
                    // Locked rows use the locked color first; otherwise selected rows get the
                    // selected color.
                    gfx.setColor(this.closing ? 8967679 : (i == this.selectedIndex ? 24725 : 11657202));
                    gfx.fillRect(2 + this.x, actionY, cellWidth, itemW);
                    gfx.setColor(this.closing ? 8967679 : (i == this.selectedIndex ? 24725 : 11657202));
                    gfx.fillRect(labelX, productY, 32, labelW);
                    gfx.drawImage(arrowUp, labelX + 16, productY + labelW / 2, 3);
                    // Shows lastSelected on the own side and scrollTarget on the other, followed
                    // by the currency name.
                    Fonts.small.drawString(gfx, EffectData.formatNumber((long) (teamCheck ? this.lastSelected : this.scrollTarget)) + " " + Strings.currencyName(), itemX + 5, actionY + 11, 0);
                    Fonts.accent.drawString(gfx, Strings.moneyTitle, itemX + 5, actionY, 0);
                } else if (data.size() == 0) {
                    // An empty list ends painting here, before the scroll footer is drawn.
                    return;
                } else {
                    gfx.setColor(this.closing ? 8967679 : (i == this.selectedIndex ? 24725 : 11657202));
                    gfx.fillRect(2 + this.x, actionY, cellWidth, itemW);
                    gfx.setColor(this.closing ? 8967679 : (i == this.selectedIndex ? 24725 : 11657202));
                    gfx.fillRect(labelX, productY, 32, labelW);
                    Fonts font = Fonts.normal;
                    if (i == this.selectedIndex) {
                        itemW = this.focusHeight;
                        font = Fonts.accent;
                        gfx.setClip(2 + this.x, actionY, this.panelWidth, labelW + this.expandHeight);
                    }
                    Item2 item2 = (Item2) data.elementAt(i);

                    int equipStatus = 11657202;

                    // Rows 0-6 use a fixed color. Row 7 onward maps to Fighter.equipSlots[i - 7],
                    // colored when highlighted or, in own-panel modes 19 and 20, when selected.
                    if (i == this.selectedIndex) {
                        equipStatus = 24725;
                    } else if (i < 7) {
                        equipStatus = 14281983;
                    } else if (Fighter.equipSlots[i - 7] != null) {
                        if (Fighter.equipSlots[i - 7].highlighted) {
                            equipStatus = 16755251;
                        } else if (Game.ownPanel != null && (Game.ownPanel.mode2 == 19 || Game.ownPanel.mode2 == 20)) {
                            if (Fighter.equipSlots[i - 7].selected) {
                                equipStatus = 8967679;
                            }
                        }
                    }
                    gfx.setColor(equipStatus);
                    gfx.fillRect(2 + this.x, actionY, cellWidth, itemW);
                    if (item2 != null && item2.template != null) {
                        // Category 5 icons move 5 pixels right and categories 10 and 12 move 5
                        // pixels left.
                        int iconX = labelX + 16 + (item2.template.category == 5 ? 5 : 0)
                                + (item2.template.category != 10 && item2.template.category != 12 ? 0 : -5);
                        int iconY = productY + labelW / 2;
                        ImageDrawer.drawIcon(gfx, item2.template.iconId, iconX, iconY, 0, 3, true);
                        if (item2.priced) {
                            drawCursor(gfx, this.x + this.panelWidth - 13, productY + 2);

                            if (i == this.selectedIndex) {
                                // A first price shows with an n suffix and a second with a g
                                // suffix; each is left out when not above zero.
                                Fonts.highlight.drawString(gfx, (item2.firstPrice > 0 ? item2.firstPrice + "n" : "") + (item2.secondPrice > 0 ? item2.secondPrice + "g" : ""), this.x + this.panelWidth - 24, actionY + 5, 1);
                            } else {
                                Fonts.normal.drawString(gfx, (item2.firstPrice > 0 ? item2.firstPrice + "n" : "") + (item2.secondPrice > 0 ? item2.secondPrice + "g" : ""), this.x + this.panelWidth - 24, actionY + 5, 1);
                            }
                        }
                    }

                    if (item2 != null && item2.template != null) {
                        int nameOffset = item2.template.category != 5 ? 0 : 7;
                        // The name gets " +level" when upgraded; category 5 names move 12 pixels
                        // right in total.
                        font.drawString(gfx, item2.template.name + (item2.upgradeLevel > 0 ? " +" + item2.upgradeLevel : ""), itemX + 5 + nameOffset + (item2.template.category == 5 ? 5 : 0), actionY + 5, 0);
                        if (item2.quantity > 1) {
                            Fonts.accent.drawOutlined(gfx, item2.quantity + "", labelX + 23, productY + 10, 0, Fonts.normal);
                        }
                        // durability picks one of five 15px frames
                        int frame = 5 - item2.durability / 20;
                        if (frame == 5) {
                            frame = 4;
                        }

                        gfx.drawRegion(bgImage, 0, frame * 15, 15, 15, 0, this.panelX + this.panelWidth + 3, actionY + itemW + 3, 40);
                    }
                    if (i == this.selectedIndex) {
                        // The expanded selection area is drawn after the row content so it lies on
                        // top.
                        drawItemSelection(gfx, actionY, item2);
                    }
                }
            }
        }
        // Runs with the viewport clip and scroll translation still in effect.
        paintScrollFooter(gfx);
    }

    /**
     * Clears every static image and table and zeroes cellWidth and defaultHeight; instance fields
     * stay as they are. The static tables must be set again before the next paint, since
     * paintKindRows and paintRows read kinds, counts2 and the images without null checks.
     */
    public static void clears() {
        bossIcon = null;
        background = null;
        labelsA = null;
        labelsB = null;
        labelsC = null;
        labelsD = null;
        bgImage = null;
        iconFrame1 = null;
        iconFrame2 = null;
        disabledRowImage = null;
        iconFrame4 = null;
        barImage = null;
        iconFrame6 = null;
        iconFrame7 = null;
        iconFrame8 = null;
        iconFrame9 = null;
        arrowUp = null;
        arrowDown = null;
        headerImage = null;
        cursorImage = null;
        iconFrame11 = null;
        emptySlot = null;
        cellWidth = 0;
        defaultHeight = 0;
        labels = null;
        frames = null;
        arrowUpIcon = null;
        arrowDownIcon = null;
        menuLabels = null;
        currentMessage = null;
        counts2 = null;
        kinds = null;
        levels = null;
        barColors = null;
        defaultLabels = null;
    }
}
