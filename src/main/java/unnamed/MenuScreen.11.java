/*
 * Draws and drives a scrollable, clipped list panel on a CanvasGraphics. The panel has several
 * modes: openMainMenu selects mode 22, openShop mode 25 and enterScreen mode 24. Each entry method
 * sets mode, itemCount and row sizes, then calls updateScrollBounds. Each draw method translates
 * the canvas up by scrollOffset3 and lays rows out at panelY + row * rowHeight. The selected row
 * grows to selectedRowHeight, and rows below it move down by dragY. setMessageText wraps the
 * selected row's text and sets that height. In tab 1, the last three rows are fixed money, lock
 * and confirm rows, driven by allowSelect, busyFlag and canConfirm in both handleSelect and
 * drawList.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class MenuScreen implements Drawable {
    public boolean active;
    public int marginX;
    public int scrollOffset;
    public int width;
    /**
     * Row pitch in pixels; each row is filled rowHeight - 1 tall, leaving a one-pixel gap.
     * openMainMenu sets it to 50.
     */
    private int rowHeight;
    public int scrollOffset2;
    /**
     * Vertical scroll used by every draw method: the canvas is translated by -scrollOffset3, and
     * the visible-row tests subtract it from each row's y.
     */
    public int scrollOffset3;
    private int cellPadding;
    private int cellSpacing;
    private int scrollX;
    private static Image dotImage;
    public static Image background;
    public int mode;
    public int tabIndex;
    private int[] groupSelections;
    private String[][] currentItems;
    private int[] rowCodes;
    private static String[][] menuLabels;
    private static String[][] fallbackText;
    private static String[][] menuTexts;
    private static String[][] menuOptions;
    private String[][] emptyLabels;
    private String[][] buyLabels;
    public String[][] menuLabels2;
    public String[][][] helpTexts;
    private static Image gaugeImage;
    public int itemCount;
    private Item selectedItem;
    public ChatMessage[] equipSlots;
    public ChatMessage[] archivedMessages;
    public ItemList rightList;
    public Item[] inventory;
    public Item[] equipped;
    private static Image bgTop;
    private static Image bgMiddle;
    private static Image bgBottom;
    private static Image barLeft;
    private static Image barMiddle;
    private static Image backgroundImage;
    private static Image itemBgLongSelected;
    private static Image itEquipImage;
    private static Image bd3Image;
    public static Image badgeImage;
    public static Image altBadgeImage;
    private static Image listHeader;
    public static Image barImage;
    private static Image arrowIcon;
    private static Image checkIcon;
    /**
     * Width of each row's background fill. It is static, so it is shared by every screen, and
     * clears resets it to 0.
     */
    public static int panelWidth;
    /**
     * Offset from panelX at which drawMessageList centres each row's name, progress bar and text
     * lines.
     */
    private static int panelCenterX;
    private int panelX;
    private int panelY;
    public int panelWidth2;
    private int panelHeight;
    public DetailView detail;
    /**
     * Index of the expanded row. switchList sets it to -1 in touch mode, so no row matches until
     * one is chosen, and every row counts as below it for the dragY shift.
     */
    private int selectedRow;
    public boolean canJoin;
    public boolean inGuild;
    private boolean dragging;
    public String title;
    public int flashTimer;
    public static String[] bossNames;
    private boolean dirty2;
    private int bodyHeight;
    /**
     * Extra pixels added to the selected row's clip height and to the y of every later row.
     * setMessageText resets it to 0 whenever new text is set.
     */
    private int dragY;
    /**
     * How much taller the expanded row is than a normal one: selectedRowHeight - (rowHeight - 1).
     */
    private int bottomEdge;
    public static Image[] icons;
    private static Image cursorImage;
    private static Image cursorRight;
    public boolean needsRedraw;
    /**
     * Callback entries offered for the selected item. Its size decides whether setMessageText
     * reserves 33 extra pixels, so it must be non-null before that call.
     */
    private ItemList actionMenu;
    public ColorTable popup;
    private static String[] actionNames;
    public ItemList descriptionText;
    public ItemList chatLines;
    /**
     * Lines of the current message after wrapping by setMessageText; each one takes 12 pixels of
     * the expanded row.
     */
    private String[] mapNames;
    private int selectedRowHeight;
    /**
     * Wrap width basis for setMessageText, which wraps to listOffset - 10 pixels.
     */
    private int listOffset;
    private boolean busy;
    public static String title2;
    /**
     * Colours for the 34-pixel left cell of each shop row, indexed by that row's cursorCols value.
     */
    private int[] rowColors;
    /**
     * Parallel per-row arrays for the shop list: cursorRows holds the number shown in the left
     * cell, with -1 meaning blank, cursorCols selects the colour, and itemIds2 and frameColors
     * form the "a/b" text.
     */
    public static int[] cursorRows;
    public static int[] cursorCols;
    public static int[] itemIds2;
    public static int[] frameColors;
    public ItemList chatMenu;
    public ItemList extraList;
    /**
     * Lock state of the tab 1 list. While true, item and money rows use colour 8967679 and ignore
     * selection, and the confirm row becomes usable.
     */
    private boolean allowSelect;
    public boolean canConfirm;
    /**
     * When set, selecting the lock row only clears this flag instead of toggling the lock, and the
     * lock button is not drawn.
     */
    private boolean busyFlag;
    private static String[][] cachedLabels;
    /**
     * Amount shown in the money row when drawList draws chatMenu; for extraList the row shows
     * selectedRow2 instead.
     */
    private int pendingQuantity;
    public int selectedRow2;

    /**
     * Builds one multi-line string from a ChatMessage, each line opened by a |n| marker. The title
     * comes first, then the body wrapped to panelWidth2 - 60 pixels, a "--" line, then level,
     * current/total and formatted price lines. The result goes to setMessageText.
     */
    private void showChatMessage(ChatMessage chatMessage) {
        String message = new StringBuffer("|0|").append(chatMessage.title).toString();
        String[] lines = FontSet.detailFont.wrapText(chatMessage.body, panelWidth2 - 60);
        for (int k = 0; k < lines.length; k++) {
            message = new StringBuffer(String.valueOf(message)).append("\n|1|").append(lines[k]).toString();
        }
        String message2 = new StringBuffer(String.valueOf(message)).append("\n--").toString();
        String message3 = new StringBuffer(String.valueOf(message2)).append("\n|0|").append(Strings.levelLabel()).append(": ").append(chatMessage.level)
                .toString();
        String message4 = new StringBuffer(String.valueOf(message3)).append("\n|0|").append(Strings.progressLabel()).append(": ").append(chatMessage.current).append("/")
                .append(chatMessage.total).toString();
        String message5 = new StringBuffer(String.valueOf(message4)).append("\n|3|").append(Strings.priceLabel()).append(": ").append(NumberFormat.format(chatMessage.price))
                .toString();
        new StringBuffer("chat= ").append(message5);
        Display.debugLog();
        // No item is passed, so busy ends false and no option space is added to the row height.
        setMessageText(message5, null);
    }

    /**
     * Sets the expanded row's contents and size. The height is 12 pixels per wrapped line plus
     * rowHeight, plus 33 when actionMenu has entries, plus 10 when the item has options. Example:
     * 3 lines, a non-empty action menu and rowHeight 50 give 36 + 33 + 50 = 119, so bottomEdge =
     * 119 - 49 = 70.
     */
    private void setMessageText(String text, Item item) {
        mapNames = FontSet.messageFont.wrapText(text, listOffset - 10);
        if (actionMenu.size() > 0) {
            selectedRowHeight = mapNames.length * 12 + 33 + rowHeight;
        } else {
            selectedRowHeight = mapNames.length * 12 + rowHeight;
        }
        // busy becomes true only for a non-null item whose optionCount is positive; a null item or
        // zero options both clear it.
        if (item != null) {
            if (item.optionCount > 0) {
                selectedRowHeight += 10;
                busy = true;
            } else {
                busy = false;
            }
        } else {
            busy = false;
        }
        buildActionTexts();
        // The new row starts with no drag offset, so later rows sit right under its normal height
        // until dragY grows again.
        dragY = 0;
        bottomEdge = selectedRowHeight - (rowHeight - 1);
    }

    public static int getZeroValue() {
        return 0;
    }

    public static void showNotice(int value, String text) {
        if (text != null && !text.equals("")) {
            new StringBuffer(String.valueOf(Strings.noticePrefix())).append(" ").append(text);
            return;
        }
        new StringBuffer(String.valueOf(Strings.noticePrefix())).append(" ").append(value);
        new StringBuffer(String.valueOf(value));
    }

    /**
     * Replaces the text of the ChatLine at index in chatLines. Vector.elementAt throws for an
     * index outside the list, and an element of another type fails the cast.
     */
    public final void setRowLabel(int index, String label) {
        ChatLine line;
        (line = (ChatLine) chatLines.elementAt(index)).text = label;
    }

    /**
     * Creates popup on first use, then copies the current prompt input into it.
     * coreLG.instance.prompt and its input must already exist.
     */
    public final void refreshPanel() {
        if (popup == null) {
            popup = new ColorTable();
        }
        popup.text = coreLG.instance.prompt.input.getText();
        popup.refresh(false);
    }

    public final void openMainMenu() {
        mode = 22;
        layoutTab(0);
        // Set after layoutTab, so 50 is the row height in force for this mode when
        // updateScrollBounds runs.
        rowHeight = 50;
        itemCount = descriptionText.size();
        updateScrollBounds();
    }

    /**
     * Draws only the rows between first and last. Example: scrollOffset3 120, rowHeight 50 and
     * panelHeight 200 give first 2 and last 320 / 50 + 1 = 7, capped at the list size. Each row
     * shows stars, a name, a 100-pixel progress bar, current/total, a reward with a badge, and
     * wrapped text lines.
     */
    private void drawMessageList(CanvasGraphics canvas) {
        int first = scrollOffset3 / rowHeight;
        int last = (scrollOffset3 + panelHeight) / rowHeight + 1;
        if (first < 0) {
            first = 0;
        }
        if (last > descriptionText.size()) {
            last = descriptionText.size();
        }
        canvas.setClip(this.panelX, panelY, panelWidth2, panelHeight);
        canvas.translate(0, -scrollOffset3);
        for (int row = first; row < last; row++) {
            ListRow listRow = (ListRow) descriptionText.elementAt(row);
            int left = this.panelX;
            int rowY = panelY + row * rowHeight;
            int rowBottomPad = rowHeight - 1;
            int valueX = this.panelX + 32;
            int rowTop = panelY + row * rowHeight;
            int rowW = panelWidth2 - 32;
            int rowH = rowHeight - 1;
            FontSet font = FontSet.normalFont;
            // The selected row is drawn with its full expanded height and the selected font, and
            // its clip is limited to the normal height plus dragY, so the expansion shows as dragY
            // grows.
            if (row == selectedRow) {
                rowH = selectedRowHeight;
                font = FontSet.selectedFont;
                canvas.setClip(2 + marginX, rowTop, panelWidth2, rowBottomPad + dragY);
            }
            if (row > selectedRow) {
                rowY += dragY;
                rowTop += dragY;
            }
            int color;
            if (row == selectedRow) {
                color = 24725;
            } else {
                color = 11657202;
            }
            canvas.setColor(color);
            canvas.fillRect(2 + marginX, rowTop, panelWidth, rowH);
            // One dot per star, 10 pixels apart, cut from the 12x14 region at y 14 of dotImage.
            for (int dot = 0; dot < listRow.stars; dot++) {
                canvas.drawRegion(dotImage, 0, 14, 12, 14, 0, left + 9 + dot * 10, rowY + 10, 3);
            }
            (row != selectedRow ? FontSet.headerFont : FontSet.headerSelectedFont).drawString(canvas, listRow.name, this.panelX + panelCenterX, rowTop + 1, 2);
            int barX = this.panelX + panelCenterX - 50;
            int filled = listRow.progress;
            int barY = rowTop + 14;
            int segX = barX;
            CanvasGraphics painter = canvas;
            MenuScreen screen = this;
            IconSet.drawBarFrame(IconSet.barFrameLeft, IconSet.barFrameMiddle, IconSet.barFrameRight, segX, barY, 100, painter);
            Image capLeft = IconSet.barFillLeft;
            Image barMid = IconSet.barFillMiddle;
            Image capRight = IconSet.barFillRight;
            CanvasGraphics painter2 = painter;
            int barWidth = 100;
            float floatY = barY;
            float floatX = segX;
            Image endImage = capRight;
            Image midImage = barMid;
            Image startImage = capLeft;
            int offset = 0;
            // Progress bar: left cap, middle segments, right cap
            for (int step = 15; step <= 70; step += 15) {
                offset += 15;
                if (offset < filled) {
                    painter2.drawRegionFloat(midImage, 0, 0, filled - offset > 15 ? 15 : filled - offset, 7, 0, floatX + offset, floatY, 0);
                }
            }
            // The piece at 75 is 8 pixels tall when the middle image is the frame's middle image,
            // otherwise 7.
            if (midImage == IconSet.barFrameMiddle) {
                if (75 < filled) {
                    painter2.drawRegionFloat(midImage, 0, 0, filled - 75 > 10 ? 10 : filled - 75, 8, 0, floatX + 75.0F, floatY, 0);
                }
            } else if (75 < filled) {
                painter2.drawRegionFloat(midImage, 0, 0, filled - 75 > 10 ? 10 : filled - 75, 7, 0, floatX + 75.0F, floatY, 0);
            }
            if (filled > 0) {
                painter2.drawRegionFloat(startImage, 0, 0, filled > 15 ? 15 : filled, 7, 0, floatX + 0.0F, floatY, 0);
            }
            if (85 < filled) {
                painter2.drawRegionFloat(endImage, 0, 0, filled - 85 > 15 ? 15 : filled - 85, 7, 0, floatX + 85.0F, floatY, 0);
            }
            FontSet.selectedFont.drawString(canvas, new StringBuffer(String.valueOf(listRow.current)).append("/").append(listRow.total).toString(),
                    this.panelX + (panelWidth2 >> 1), rowTop + 12, 2);
            // Reward is right-anchored just left of the badge drawn at valueX + rowW - 16.
            font.drawString(canvas, new StringBuffer(String.valueOf(listRow.reward)).toString(), valueX + rowW - 17, rowTop + 5, 1);
            canvas.drawImage(altBadgeImage, valueX + rowW - 16, rowTop + 1, 0);
            for (int line = 0; line < listRow.lines.length; line++) {
                font.drawString(canvas, listRow.lines[line], this.panelX + panelCenterX, rowTop + 24 + line * 12, 2);
            }
            if (row == selectedRow) {
                // The detail panel for the selected row is drawn right under its normal-height
                // band.
                drawPanel(canvas, 2 + marginX, rowTop + rowHeight - 1);
                // Reset translation and clip, then restore the list's scrolled view
                canvas.translate(-canvas.getTranslateX(), -canvas.getTranslateY());
                canvas.translate(-scrollX, 0);
                canvas.translate(marginX, 0);
                canvas.setClip(-1000, -1000, 2000, 2000);
                canvas.setClip(this.panelX, panelY, panelWidth2, panelHeight);
                canvas.translate(0, -scrollOffset3);
            }
        }
    }

    public final void openShop() {
        // Mode 25 sizes the list from cursorRows, one row per entry in the shop arrays.
        mode = 25;
        layoutTab(0);
        MenuScreen screen = this;
        itemCount = cursorRows.length;
        screen.updateScrollBounds();
    }

    /**
     * Draws each shop row only when its top, after scrolling, lies between panelY - rowHeight and
     * panelY + panelHeight. Each row has a coloured 34-pixel number cell and a wider cell holding
     * the "a/b" text; the selected row uses colour 16383818 and also gets the detail panel.
     */
    private void drawShopItems(CanvasGraphics canvas) {
        canvas.setColor(16711680);
        canvas.setClip(this.panelX, panelY, panelWidth2, panelHeight);
        canvas.translate(0, -scrollOffset3);
        for (int index = 0; index < cursorCols.length; index++) {
            int boxX = this.panelX + 36;
            int boxY = panelY + index * rowHeight;
            int boxW = panelWidth2 - 36;
            int boxH = rowHeight - 1;
            int left = this.panelX;
            int top = panelY + index * rowHeight;
            int rowH = rowHeight - 1;
            if (boxY - scrollOffset3 <= panelY + panelHeight && boxY - scrollOffset3 >= panelY - rowHeight) {
                canvas.setColor(index == selectedRow ? 16383818 : 15196114);
                canvas.fillRect(boxX, boxY, boxW, boxH);
                canvas.setColor(rowColors[cursorCols[index]]);
                canvas.fillRect(left, top, 34, rowH);
                if (cursorRows[index] != -1) {
                    // The number is drawn bold unless the row's cursorCols value is 1.
                    if (cursorCols[index] != 1) {
                        FontSet.boldFont.drawString(canvas, new StringBuffer(String.valueOf(cursorRows[index])).toString(), left + 17, boxY + 6, 2);
                    } else {
                        FontSet.normalFont.drawString(canvas, new StringBuffer(String.valueOf(cursorRows[index])).toString(), left + 17, boxY + 6, 2);
                    }
                    FontSet.smallFont.drawString(canvas, new StringBuffer(String.valueOf(itemIds2[index])).append("/").append(frameColors[index]).toString(), boxX + 5,
                            boxY + 6, 0);
                }
                if (index == selectedRow) {
                    drawPanel(canvas, 2 + marginX, boxY + rowHeight - 1);
                    canvas.translate(-canvas.getTranslateX(), -canvas.getTranslateY());
                    canvas.translate(-scrollX, 0);
                    canvas.translate(marginX, 0);
                    canvas.setClip(-1000, -1000, 2000, 2000);
                    canvas.setClip(this.panelX, panelY, panelWidth2, panelHeight);
                    canvas.translate(0, -scrollOffset3);
                }
            }
        }
    }

    /**
     * Counts the chosen list's items plus three fixed rows. Example: 4 items give itemCount 7,
     * with rows 4, 5 and 6 being the money, lock and confirm rows. In touch mode no row is
     * selected; otherwise the first row is.
     */
    public final void switchList(boolean useChatMenu) {
        itemCount = useChatMenu ? chatMenu.size() + 3 : extraList.size() + 3;
        selectedRow = coreLG.instance.touchMode ? -1 : 0;
        updateScrollBounds();
    }

    /**
     * Resets the panel to mode 24 with helpTexts[24] set to cachedLabels, so helpTexts needs at
     * least 25 entries. It clears both item lists, the money amounts and the lock and confirm
     * flags, then opens the list for the current tab.
     */
    public final void enterScreen(Fighter fighter) {
        mode = 24;
        helpTexts[mode] = cachedLabels;
        busyFlag = false;
        allowSelect = false;
        canConfirm = false;
        chatMenu.removeAllElements();
        extraList.removeAllElements();
        pendingQuantity = 0;
        selectedRow2 = 0;
        // Only the player's own screen is laid out again at tab 0; a partner screen keeps its
        // current tab.
        if (equals(coreLG.instance.ownScreen)) {
            layoutTab(0);
        }
        if (tabIndex == 0) {
            showMainList();
        }
        if (tabIndex == 1) {
            switchList(true);
        }
        if (tabIndex == 2) {
            switchList(false);
        }
    }

    /**
     * Acts on the selected row according to tabIndex and which shared screen this is. Every path
     * that selects an item builds an action menu holding only a Cancel callback (id 8000), then
     * shows the item's requirement, or clears detail when the item is null.
     */
    private void handleSelect() {
        coreLG.instance.resetInput();
        if (tabIndex == 0 && equals(coreLG.instance.ownScreen)) {
            showEquipMenu();
            return;
        }
        // Both cases read extraList at selectedRow, from the partner screen when this is it and
        // from the player's own screen otherwise.
        if (tabIndex == 0 && equals(coreLG.instance.partnerScreen) || tabIndex == 2) {
            if (equals(coreLG.instance.partnerScreen)) {
                selectedItem = (Item) coreLG.instance.partnerScreen.extraList.elementAt(selectedRow);
            } else {
                selectedItem = (Item) coreLG.instance.ownScreen.extraList.elementAt(selectedRow);
            }
            actionMenu = new ItemList("");
            actionMenu.addElement(new Callback(Strings.cancelLabel(), this, 8000, selectedItem));
            if (selectedItem != null) {
                showRequirement(selectedItem);
            } else {
                detail = null;
            }
        }
        if (tabIndex == 1) {
            // The last three rows are the money entry, lock toggle and confirm rows
            if (selectedRow == itemCount - 3) {
                // Money entry is ignored while the list is locked. The prompt opens only when no
                // dialog is active, with OK sending id 7003 and Cancel id 7005.
                if (allowSelect) {
                    return;
                }
                MenuScreen screen = this;
                if (coreLG.instance.activeDialog == null) {
                    (coreLG.instance.prompt = new Prompt())
                            .setup(Strings.moneyPromptTitle, new Callback(Strings.okLabel(), screen, 7003, null), new Callback(Strings.cancelLabel(), screen, 7005, null), 1);
                    coreLG.instance.prompt.show();
                    // In touch mode at zoom above 1 the input gets focus at once.
                    if (coreLG.instance.touchMode && CanvasGraphics.zoomLevel > 1) {
                        coreLG.instance.prompt.input.focus();
                    }
                }
                return;
            }
            if (selectedRow == itemCount - 2) {
                // Toggles the lock. Locking cancels any drag and sends code 5; unlocking
                // refreshes, resets ListRow and sends code 3. When busyFlag is set, the press is
                // used up by clearing that flag instead.
                if (!busyFlag) {
                    allowSelect = !allowSelect;
                    if (allowSelect) {
                        cancelDrag();
                        Sound.getInstance().send((byte) 5, -1, (byte) -1, -1);
                        return;
                    }
                    refresh();
                    ListRow.reset();
                    Sound.getInstance().send((byte) 3, -1, (byte) -1, -1);
                    return;
                }
                busyFlag = false;
                return;
            }
            if (selectedRow == itemCount - 1) {
                // Confirm opens a Yes/No dialog (ids 7002 and 4005) only when the list is locked,
                // not busy and canConfirm is set; otherwise the press does nothing.
                if (allowSelect && !busyFlag && canConfirm) {
                    coreLG.instance.showConfirm(Strings.confirmTitle, new Callback(Strings.yesLabel(), this, 7002, null), new Callback(Strings.noLabel(), this, 4005, null));
                    return;
                }
            } else {
                if (allowSelect) {
                    return;
                }
                // Item rows read from the own screen's chatMenu, even when this is a partner
                // screen.
                selectedItem = (Item) coreLG.instance.ownScreen.chatMenu.elementAt(selectedRow);
                actionMenu = new ItemList("");
                actionMenu.addElement(new Callback(Strings.cancelLabel(), this, 8000, selectedItem));
                if (selectedItem != null) {
                    showRequirement(selectedItem);
                    return;
                }
                detail = null;
            }
        }
    }

    /**
     * Draws every row of chatMenu when mainList is true, otherwise of extraList, skipping rows
     * whose scrolled top falls outside the panel band. The last three rows are drawn as the
     * confirm, lock and money rows.
     */
    private void drawList(CanvasGraphics canvas, boolean mainList) {
        canvas.setColor(16711680);
        canvas.setClip(this.panelX, panelY, panelWidth2, panelHeight);
        canvas.translate(0, -scrollOffset3);
        Vector list = mainList ? chatMenu : extraList;
        for (int row = 0; row < itemCount; row++) {
            int left = this.panelX;
            int rowY = panelY + row * rowHeight;
            int rowBottomPad = rowHeight - 1;
            int barX = this.panelX + 32;
            int rowTop = panelY + row * rowHeight;
            int rowH = rowHeight - 1;
            // Only item rows expand when selected; the three fixed rows keep the normal height.
            if (row == selectedRow && row < itemCount - 3) {
                rowH = selectedRowHeight;
                canvas.setClip(2 + marginX, rowTop, panelWidth2, rowBottomPad + dragY);
            }
            if (row > selectedRow) {
                rowY += dragY;
                rowTop += dragY;
            }
            if (rowTop - scrollOffset3 <= panelY + panelHeight && rowTop - scrollOffset3 >= panelY - rowHeight) {
                if (row == itemCount - 1) {
                    // The confirm row is drawn only for chatMenu. The button appears only when
                    // locked and canConfirm is set; otherwise a centred waiting or done status is
                    // shown.
                    if (mainList) {
                        canvas.setColor(11657202);
                        canvas.fillRect(2 + marginX, rowTop, panelWidth, rowH);
                        if (!allowSelect) {
                            if (!canConfirm) {
                                FontSet.normalFont.drawString(canvas, new StringBuffer(String.valueOf(Strings.confirmPrefix)).append(Strings.waitingSuffix).toString(),
                                        this.panelX + panelWidth2 / 2, rowTop + rowH / 2 - 4, 2);
                            } else {
                                FontSet.normalFont.drawString(canvas, new StringBuffer(String.valueOf(Strings.confirmPrefix)).append(Strings.doneSuffix).toString(),
                                        this.panelX + panelWidth2 / 2, rowTop + rowH / 2 - 4, 2);
                            }
                        } else if (canConfirm) {
                            canvas.setColor(11657202);
                            canvas.fillRect(2 + marginX, rowTop, panelWidth, rowH);
                            canvas.drawImage(row == selectedRow ? IconSet.buttonSelected : IconSet.button, this.panelX + panelWidth2 - 5, rowTop + 2, Display.buttonAnchor);
                            (row == selectedRow ? FontSet.headerFont : FontSet.buttonFont).drawString(canvas, Strings.confirmButton, this.panelX + panelWidth2 - 22, rowTop + 7, 2);
                            FontSet.normalFont.drawString(canvas, new StringBuffer(String.valueOf(Strings.confirmPrefix)).append(Strings.doneSuffix).toString(), this.panelX + 5,
                                    rowTop + rowH / 2 - 4, 0);
                        } else {
                            FontSet.normalFont.drawString(canvas, new StringBuffer(String.valueOf(Strings.confirmPrefix)).append(Strings.waitingSuffix).toString(), this.panelX + panelWidth2 / 2,
                                    rowTop + rowH / 2 - 4, 2);
                        }
                    }
                } else if (row == itemCount - 2) {
                    // For chatMenu this is the lock button labelled lock or unlock, hidden while
                    // busyFlag is set. For extraList it shows the partner's waiting or done text
                    // according to canConfirm.
                    if (mainList) {
                        canvas.setColor(11657202);
                        canvas.fillRect(2 + marginX, rowTop, panelWidth, rowH);
                        if (!busyFlag) {
                            if (!allowSelect) {
                                canvas.drawImage(row == selectedRow ? IconSet.buttonSelected : IconSet.button, this.panelX + panelWidth2 - 5, rowTop + 2, Display.buttonAnchor);
                                (row == selectedRow ? FontSet.headerFont : FontSet.buttonFont).drawString(canvas, Strings.lockButton, this.panelX + panelWidth2 - 22, rowTop + 7, 2);
                                FontSet.normalFont.drawString(canvas, new StringBuffer(String.valueOf(Strings.lockPrefix)).append(Strings.waitingSuffix).toString(), this.panelX + 5,
                                        rowTop + rowH / 2 - 4, 0);
                            } else {
                                canvas.drawImage(row == selectedRow ? IconSet.buttonSelected : IconSet.button, this.panelX + panelWidth2 - 5, rowTop + 2, Display.buttonAnchor);
                                (row == selectedRow ? FontSet.headerFont : FontSet.buttonFont).drawString(canvas, Strings.unlockLabel(), this.panelX + panelWidth2 - 22, rowTop + 7, 2);
                                FontSet.normalFont.drawString(canvas, new StringBuffer(String.valueOf(Strings.lockPrefix)).append(Strings.doneSuffix).toString(), this.panelX + 5,
                                        rowTop + rowH / 2 - 4, 0);
                            }
                        }
                    } else if (!canConfirm) {
                        FontSet.buttonFont.drawString(canvas, Strings.partnerWaiting, this.panelX + panelWidth2 / 2, rowTop + rowH / 2 - 4, 2);
                    } else {
                        FontSet.buttonFont.drawString(canvas, Strings.partnerDone, this.panelX + panelWidth2 / 2, rowTop + rowH / 2 - 4, 2);
                    }
                } else if (row == itemCount - 3) {
                    CanvasGraphics colorTarget;
                    int color;
                    if (allowSelect) {
                        colorTarget = canvas;
                        color = 8967679;
                    } else {
                        colorTarget = canvas;
                        color = row == selectedRow ? 24725 : 11657202;
                    }
                    colorTarget.setColor(color);
                    canvas.fillRect(2 + marginX, rowTop, panelWidth, rowH);
                    CanvasGraphics colorTarget2;
                    int color2;
                    if (allowSelect) {
                        colorTarget2 = canvas;
                        color2 = 8967679;
                    } else {
                        colorTarget2 = canvas;
                        color2 = row == selectedRow ? 24725 : 11657202;
                    }
                    colorTarget2.setColor(color2);
                    canvas.fillRect(left, rowY, 32, rowBottomPad);
                    canvas.drawImage(badgeImage, left + 16, rowY + rowBottomPad / 2, 3);
                    // Shows pendingQuantity for chatMenu and selectedRow2 for extraList, formatted
                    // and followed by the currency name.
                    FontSet.smallFont.drawString(canvas,
                            new StringBuffer(String.valueOf(NumberFormat.format((long) (mainList ? pendingQuantity : selectedRow2)))).append(" ").append(Strings.currencyName())
                            .toString(), barX + 5, rowTop + 11, 0);
                    FontSet.boldFont.drawString(canvas, Strings.moneyTitle, barX + 5, rowTop, 0);
                } else {
                    // With an empty list the method returns here, so no item rows are drawn and
                    // the scroll arrows at the end are not painted.
                    if (list.size() == 0) {
                        return;
                    }
                    CanvasGraphics colorTarget;
                    int color;
                    if (allowSelect) {
                        colorTarget = canvas;
                        color = 8967679;
                    } else {
                        colorTarget = canvas;
                        color = row == selectedRow ? 24725 : 11657202;
                    }
                    colorTarget.setColor(color);
                    canvas.fillRect(2 + marginX, rowTop, panelWidth, rowH);
                    CanvasGraphics colorTarget2;
                    int color2;
                    if (allowSelect) {
                        colorTarget2 = canvas;
                        color2 = 8967679;
                    } else {
                        colorTarget2 = canvas;
                        color2 = row == selectedRow ? 24725 : 11657202;
                    }
                    colorTarget2.setColor(color2);
                    canvas.fillRect(left, rowY, 32, rowBottomPad);
                    FontSet font = FontSet.normalFont;
                    if (row == selectedRow) {
                        rowH = selectedRowHeight;
                        font = FontSet.boldFont;
                        canvas.setClip(2 + marginX, rowTop, panelWidth2, rowBottomPad + dragY);
                    }
                    Item item = (Item) list.elementAt(row);
                    // Selection wins over other colours. Rows 0..6 get 14281983. Later rows follow
                    // Fighter.teamA[row - 7]: 16755251 when it is highlighted, or 8967679 when it
                    // is marked while the own screen is in mode 19 or 20.
                    int rowColor = 11657202;
                    if (row == selectedRow) {
                        rowColor = 24725;
                    } else if (row < 7) {
                        rowColor = 14281983;
                    } else if (Fighter.teamA[row - 7] != null) {
                        if (Fighter.teamA[row - 7].highlighted) {
                            rowColor = 16755251;
                        } else if (coreLG.instance.ownScreen != null && (coreLG.instance.ownScreen.mode == 19 || coreLG.instance.ownScreen.mode == 20) && Fighter.teamA[row - 7].marked) {
                            rowColor = 8967679;
                        }
                    }
                    canvas.setColor(rowColor);
                    canvas.fillRect(2 + marginX, rowTop, panelWidth, rowH);
                    if (item != null && item.template != null) {
                        // The icon is shifted 5 pixels right for type 5 and 5 pixels left for
                        // types 10 and 12.
                        int iconX = left + 16 + (item.template.type == 5 ? 5 : 0) + (item.template.type != 10 && item.template.type != 12 ? 0 : -5);
                        int iconY = rowY + rowBottomPad / 2;
                        ItemRenderer.drawIcon(canvas, item.template.iconId, iconX, iconY, 0, 3, true);
                        int plusLevel = item.upgradeLevel;
                        if (item.onSale) {
                            drawCursor(canvas, marginX + panelWidth2 - 13, rowY + 2);
                            if (row == selectedRow) {
                                // Price text joins pricePrimary with "n" and priceSecondary with
                                // "g", leaving out a zero part; for example 100 and 0 give "100n".
                                FontSet.selectedFont.drawString(canvas,
                                        new StringBuffer(String.valueOf(item.pricePrimary > 0
                                        ? new StringBuffer(String.valueOf(item.pricePrimary)).append("n").toString() : ""))
                                        .append(item.priceSecondary > 0 ? new StringBuffer(String.valueOf(item.priceSecondary)).append("g").toString()
                                        : "").toString(), marginX + panelWidth2 - 24, rowTop + 5, 1);
                            } else {
                                FontSet.normalFont.drawString(canvas,
                                        new StringBuffer(String.valueOf(item.pricePrimary > 0
                                        ? new StringBuffer(String.valueOf(item.pricePrimary)).append("n").toString() : ""))
                                        .append(item.priceSecondary > 0 ? new StringBuffer(String.valueOf(item.priceSecondary)).append("g").toString()
                                        : "").toString(), marginX + panelWidth2 - 24, rowTop + 5, 1);
                            }
                        }
                    }
                    if (item != null && item.template != null) {
                        int textShift = item.template.type != 5 ? 0 : 7;
                        font.drawString(canvas, new StringBuffer(String.valueOf(item.template.name))
                                .append(item.upgradeLevel > 0 ? new StringBuffer(" +").append(item.upgradeLevel).toString() : "").toString(),
                                barX + 5 + textShift + (item.template.type == 5 ? 5 : 0), rowTop + 5, 0);
                        if (item.quantity > 1) {
                            FontSet.boldFont.drawStringOutlined(canvas, new StringBuffer(String.valueOf(item.quantity)).toString(), left + 23, rowY + 10, 0, FontSet.normalFont);
                        }
                        // Gauge frame from durability, frames 0..4
                        int gaugeFrame;
                        // Durability 0..100 picks a 15-pixel frame: 100 gives 0, 50 gives 5 - 2 =
                        // 3, and 0..19 would give 5, which is clamped to 4.
                        if ((gaugeFrame = 5 - item.durability / 20) == 5) {
                            gaugeFrame = 4;
                        }
                        canvas.drawRegion(gaugeImage, 0, gaugeFrame * 15, 15, 15, 0, this.panelX + panelWidth2 + 3, rowTop + rowH + 3, 40);
                    }
                    if (row == selectedRow) {
                        drawItemSelection(canvas, rowTop, item);
                    }
                }
            }
        }
        paintScrollArrows(canvas);
    }

    /**
     * Drops every static image and table and zeroes panelWidth and panelCenterX. The draw methods
     * read these, so they must be loaded again before any list is drawn.
     */
    public static void clears() {
        dotImage = null;
        background = null;
        menuLabels = null;
        fallbackText = null;
        menuTexts = null;
        menuOptions = null;
        gaugeImage = null;
        bgTop = null;
        bgMiddle = null;
        bgBottom = null;
        barLeft = null;
        barMiddle = null;
        backgroundImage = null;
        itemBgLongSelected = null;
        itEquipImage = null;
        bd3Image = null;
        badgeImage = null;
        altBadgeImage = null;
        listHeader = null;
        barImage = null;
        arrowIcon = null;
        checkIcon = null;
        panelWidth = 0;
        panelCenterX = 0;
        bossNames = null;
        icons = null;
        cursorImage = null;
        cursorRight = null;
        actionNames = null;
        title2 = null;
        cursorRows = null;
        cursorCols = null;
        itemIds2 = null;
        frameColors = null;
        cachedLabels = null;
    }
}
