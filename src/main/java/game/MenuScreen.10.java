/*
 * Draws a scrollable menu panel and handles selection in it for several list views: a task list
 * with progress bars (mode 22), a stat grid (mode 25) and a two-sided item exchange (mode 24)
 * whose item rows are followed by three fixed rows for money, lock and confirm. Each show method
 * sets mode2, itemCount and sometimes rowHeight, then calls recalcScrollRange. Each draw method
 * clips to the area rectangle and translates by -scrollY, so rows are laid out at areaY + index *
 * rowHeight. The selected row grows by expandOffset toward the height worked out in setDetailText,
 * and rows below it are pushed down by the same amount. Static images and tables are shared by all
 * instances until clears() releases them.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import game.coreLG.GameCore;

public final class MenuScreen implements ActionListener {
    public boolean enabled;
    public int bonusLevel;
    public int cursorRow;
    public int width;
    /**
     * Vertical pitch of one list row in pixels; showTaskList sets it to 50, and row y positions,
     * visible-row bounds and detail heights all derive from it.
     */
    private int rowHeight;
    public int scrollTarget;
    /**
     * Current vertical scroll in pixels; draw methods apply it as translate(0, -scrollY), so row
     * coordinates stay in unscrolled list space.
     */
    public int scrollY;
    private int dragStartY;
    private int dragLastY;
    private int areaLeftOffset;
    private static Image starIcons;
    public static Image backgroundImage;
    public int mode2;
    public int selectedIndex2;
    /**
     * Vertical offset applied only to rows after selectedIndex; setDetailText resets it to 0, and
     * while it is nonzero the selected row's clip grows by the same amount.
     */
    private int[] itemOffsets;
    private String[][] pageTexts;
    private int[] pageValues;
    private static String[][] labelSetA;
    private static String[][] labelSetB;
    private static String[][] labelSetC;
    private static String[][] labelSetD;
    private String[][] headerTexts;
    private String[][] commandLabels;
    public String[][] cells;
    public String[][][] allLabels;
    private static Image arrowImage;
    public int itemCount;
    private Item selectedItem;
    public ItemSlot[] leftSlots;
    public ItemSlot[] equipSlots;
    public ObjectList entryList;
    public Item[] items;
    public Item[] altSkillList;
    private static Image gemImage;
    private static Image panelImage;
    private static Image tabImage;
    private static Image tabActiveImage;
    private static Image cursorImage;
    private static Image lockImage;
    private static Image checkImage;
    private static Image moneyImage;
    private static Image levelImage;
    public static Image arrowUp;
    public static Image buaIcon0;
    private static Image iconImage;
    public static Image arrowDown;
    private static Image scrollBarImage;
    private static Image scrollThumbImage;
    public static int cellWidth;
    private static int textCenterX;
    private int areaX;
    private int areaY;
    public int areaWidth;
    private int areaHeight;
    public Colors dialog;
    /**
     * Row index in the current list; showItemList sets it to -1 in touch mode, so no row is
     * selected until one is tapped.
     */
    private int selectedIndex;
    public boolean needsRedraw;
    public boolean locked;
    private boolean dragging;
    public String titleText;
    public int selectedId;
    public static String[] labels;
    private boolean loaded;
    private int pressedKey;
    /**
     * Set in setDetailText to the extra height the selected row needs beyond one normal row.
     */
    private int expandOffset;
    private int expandTarget;
    public static Image[] frames;
    private static Image leftArrow;
    private static Image rightArrow;
    public boolean showDetails;
    private ObjectList additemList;
    public Player panel;
    private static String[] tips;
    public ObjectList taskEntries;
    public ObjectList guildList;
    private String[] detailLines;
    /**
     * Pixel height of the expanded selected row: wrapped detail lines at 12 px each, plus one row,
     * plus 33 when action dialogs exist, plus 10 for an expiry line.
     */
    private int detailHeight;
    private int detailWidth;
    private boolean hasExpiryLine;
    public static String statusText;
    private int[] statColors;
    public static int[] gridX;
    public static int[] gridY;
    public static int[] intsZ;
    public static int[] costTable;
    public ObjectList primaryItems;
    public ObjectList secondaryItems;
    /**
     * True while the exchange lock toggle is on; it blocks item selection and money input and
     * changes row colours.
     */
    private boolean editing;
    public boolean confirm;
    /**
     * When set, the next press on the lock row only clears this flag instead of toggling editing,
     * and the lock button is not drawn.
     */
    private boolean ignoreToggle;
    private static String[][] allNames;
    /**
     * Money total shown in the exchange money row for the primary side; secondaryTotal plays the
     * same role for the other side, and openExchange zeroes both.
     */
    private int primaryTotal;
    public int secondaryTotal;

    /**
     * Builds a tagged multi-line text in which each line's |n| prefix picks a style: title with
     * tag 0, each wrapped description line with tag 1, a "--" separator, level and progress as
     * current/goal with tag 0, and the formatted reward with tag 3. The description wraps 60 px
     * narrower than the area. The result goes to setDetailText with no item, so no expiry line is
     * reserved.
     */
    private void showSlotDetails(ItemSlot slot) {
        // Each line starts with a |n| style tag
        String text = new StringBuffer("|0|").append(slot.title).toString();
        String[] lines = Fonts.detailFont.wrapText(slot.description, areaWidth - 60);
        for (int i = 0; i < lines.length; i++) {
            text = new StringBuffer(String.valueOf(text)).append("\n|1|").append(lines[i]).toString();
        }
        String withSeparator = new StringBuffer(String.valueOf(text)).append("\n--").toString();
        String withLevel = new StringBuffer(String.valueOf(withSeparator)).append("\n|0|").append(Strings.levelLabel())
                .append(": ").append(slot.level).toString();
        String withProgress = new StringBuffer(String.valueOf(withLevel)).append("\n|0|").append(Strings.progressLabel())
                .append(": ").append(slot.progress).append("/").append(slot.goal).toString();
        String withReward = new StringBuffer(String.valueOf(withProgress)).append("\n|3|").append(Strings.rewardLabel())
                .append(": ").append(TextUtil.formatMoney(slot.reward)).toString();
        new StringBuffer("chat= ").append(withReward);
        GameCanvas.refresh();
        setDetailText(withReward, null);
    }

    /**
     * Wraps text to detailWidth - 10 and sizes the selected row from it. Example: 3 lines,
     * rowHeight 50 and a non-empty additemList give 36 + 33 + 50 = 119, so expandTarget is 119 -
     * 49 = 70. additemList must be non-null before this runs, since its size is read
     * unconditionally.
     */
    private void setDetailText(String text, Item item) {
        detailLines = Fonts.textFont.wrapText(text, detailWidth - 10);
        if (additemList.size() > 0) {
            detailHeight = detailLines.length * 12 + 33 + rowHeight;
        } else {
            detailHeight = detailLines.length * 12 + rowHeight;
        }
        if (item != null) {
            // Only an item with a positive expireTime reserves 10 extra pixels and sets
            // hasExpiryLine; a null item or one without expiry clears the flag.
            if (item.expireTime > 0) {
                detailHeight += 10;
                hasExpiryLine = true;
            } else {
                hasExpiryLine = false;
            }
        } else {
            hasExpiryLine = false;
        }
        // Runs after detailHeight is final so the scroll limit accounts for the expanded row;
        // expandOffset then restarts from 0 toward the new target.
        updateScrollLimit();
        expandOffset = 0;
        expandTarget = detailHeight - (rowHeight - 1);
    }

    public static int getDefaultOffset() {
        return 0;
    }

    // The messages are built but not printed
    public static void logError(int code, String message) {
        if (message != null && !message.equals("")) {
            new StringBuffer(String.valueOf(Strings.errorLabel())).append(" ").append(message);
            return;
        }
        new StringBuffer(String.valueOf(Strings.errorLabel())).append(" ").append(code);
        new StringBuffer(String.valueOf(code));
    }

    /**
     * entryIndex must be a valid index into guildList, and that element must be an InfoPopup, or
     * the cast fails.
     */
    public final void setDisplayText(int entryIndex, String text) {
        ((InfoPopup) guildList.elementAt(entryIndex)).text = text;
    }

    /**
     * Creates the Player holder on first use, then copies the text currently in the shared input
     * dialog's field into it before submitting with false.
     */
    public final void submitInput() {
        if (panel == null) {
            panel = new Player();
        }
        panel.text = GameCore.inputDialog.inputField.getText();
        panel.submit(false);
    }

    /**
     * recalcScrollRange runs last, after rowHeight and itemCount hold the task list's values.
     */
    public final void showTaskList() {
        mode2 = 22;
        setTab(0);
        rowHeight = 50;
        itemCount = taskEntries.size();
        recalcScrollRange();
    }

    /**
     * Draws only rows that can intersect the viewport. Example: scrollY 120, rowHeight 50,
     * areaHeight 200 gives first = 2 and last = 320 / 50 + 1 = 7, clamped to the list size. These
     * bounds ignore expandOffset, while the rows below the selection are drawn shifted down by it.
     */
    private void drawTaskList(Attribute gfx) {
        int first = scrollY / rowHeight;
        int last = (scrollY + areaHeight) / rowHeight + 1;
        if (first < 0) {
            first = 0;
        }
        if (last > taskEntries.size()) {
            last = taskEntries.size();
        }
        gfx.setClip(this.areaX, areaY, areaWidth, areaHeight);
        gfx.translate(0, -scrollY);
        for (int row = first; row < last; row++) {
            TaskEntry entry = (TaskEntry) taskEntries.elementAt(row);
            int iconX = this.areaX;
            int iconY = areaY + row * rowHeight;
            int innerHeight = rowHeight - 1;
            int textX = this.areaX + 32;
            int rowY = areaY + row * rowHeight;
            int textWidth = areaWidth - 32;
            int rowBoxHeight = rowHeight - 1;
            Fonts font = Fonts.normalFont;
            // The selected row uses the focus font, fills detailHeight instead of one row, and
            // narrows the clip to its own band of rowHeight - 1 + expandOffset pixels so details
            // reveal as the offset grows.
            if (row == selectedIndex) {
                rowBoxHeight = detailHeight;
                font = Fonts.focusFont;
                gfx.setClip(2 + bonusLevel, rowY, areaWidth, innerHeight + expandOffset);
            }
            if (row > selectedIndex) {
                iconY += expandOffset;
                rowY += expandOffset;
            }
            int color;
            if (row == selectedIndex) {
                color = 24725;
            } else {
                color = 11657202;
            }
            gfx.setColor(color);
            gfx.fillRect(2 + bonusLevel, rowY, cellWidth, rowBoxHeight);
            // Stars come from a 12x14 region at y 14 of the star sheet, placed 10 px apart from x
            // + 9 and centred by anchor 3.
            for (int star = 0; star < entry.stars; star++) {
                gfx.drawRegion(starIcons, 0, 14, 12, 14, 0, iconX + 9 + star * 10, iconY + 10, 3);
            }
            (row != selectedIndex ? Fonts.activeFont : Fonts.titleFont).drawString(gfx, entry.title,
                    this.areaX + textCenterX, rowY + 1, 2);
            int barX = this.areaX + textCenterX - 50;
            int percent = entry.percent;
            int barY = rowY + 14;
            int frameX = barX;
            Attribute barGraphics = gfx;
            MenuScreen owner = this;
            // Draws a 100 px wide bar frame, so percent maps directly to filled pixels.
            UiImages.drawBarFrame(UiImages.barLeft, UiImages.barMiddle, UiImages.barRight, frameX, barY, 100,
                    barGraphics);
            Image fillLeft = UiImages.fillLeft;
            Image fillMiddle = UiImages.fillMiddle;
            Image fillRight = UiImages.fillRight;
            Attribute fillGraphics = barGraphics;
            int fill = percent;
            int barWidth = 100;
            float fillY = barY;
            float fillX = frameX;
            Image rightImage = fillRight;
            Image middleImage = fillMiddle;
            Image leftImage = fillLeft;
            int offset = 0;
            // Fills the bar in pieces: middle segments at 15, 30, 45 and 60 (loop runs four
            // times), a 10 px segment at 75, the left cap 0..15 and the right cap 85..100, each
            // clipped to what remains. Example: percent 50 draws left 15, middle 15 at 15, 15 at
            // 30 and 5 at 45, nothing further.
            for (int step = 15; step <= 70; step += 15) {
                offset += 15;
                if (offset < fill) {
                    fillGraphics.drawRegionF(middleImage, 0, 0, fill - offset > 15 ? 15 : fill - offset, 7, 0,
                            fillX + offset, fillY, 0);
                }
            }
            // middleImage is the fill image here, so the segment at 75 is normally drawn 7 px
            // tall; 8 px would only be used if it were the frame's middle image.
            if (middleImage == UiImages.barMiddle) {
                if (75 < fill) {
                    fillGraphics.drawRegionF(middleImage, 0, 0, fill - 75 > 10 ? 10 : fill - 75, 8, 0, fillX + 75.0F,
                            fillY, 0);
                }
            } else if (75 < fill) {
                fillGraphics.drawRegionF(middleImage, 0, 0, fill - 75 > 10 ? 10 : fill - 75, 7, 0, fillX + 75.0F,
                        fillY, 0);
            }
            if (fill > 0) {
                fillGraphics.drawRegionF(leftImage, 0, 0, fill > 15 ? 15 : fill, 7, 0, fillX + 0.0F, fillY, 0);
            }
            if (85 < fill) {
                fillGraphics.drawRegionF(rightImage, 0, 0, fill - 85 > 15 ? 15 : fill - 85, 7, 0, fillX + 85.0F,
                        fillY, 0);
            }
            // Count as current/total is centred on the area; the reward number is right-aligned
            // just left of the icon drawn at the row's right edge.
            Fonts.focusFont.drawString(gfx,
                    new StringBuffer(String.valueOf(entry.current)).append("/").append(entry.total).toString(),
                    this.areaX + (areaWidth >> 1), rowY + 12, 2);
            font.drawString(gfx, new StringBuffer(String.valueOf(entry.reward)).toString(), textX + textWidth - 17,
                    rowY + 5, 1);
            gfx.drawImage(buaIcon0, textX + textWidth - 16, rowY + 1, 0);
            // Entry text lines start 24 px below the row top and are spaced 12 px apart, matching
            // the 12 px per line that setDetailText reserves.
            for (int line = 0; line < entry.lines.length; line++) {
                font.drawString(gfx, entry.lines[line], this.areaX + textCenterX, rowY + 24 + line * 12, 2);
            }
            if (row == selectedIndex) {
                paintPanel(gfx, 2 + bonusLevel, rowY + rowHeight - 1);
                // paintPanel can leave its own translation and clip. This resets to absolute
                // coordinates and reapplies the same offsets, clip and scroll used before the
                // loop, so later rows land in list coordinates.
                gfx.translate(-gfx.getTranslateX(), -gfx.getTranslateY());
                gfx.translate(-areaLeftOffset, 0);
                gfx.translate(bonusLevel, 0);
                gfx.setClip(-1000, -1000, 2000, 2000);
                gfx.setClip(this.areaX, areaY, areaWidth, areaHeight);
                gfx.translate(0, -scrollY);
            }
        }
    }

    /**
     * itemCount comes from gridX, while drawStatList iterates gridY, so the stat tables are
     * expected to have matching lengths.
     */
    public final void showStatList() {
        mode2 = 25;
        setTab(0);
        MenuScreen screen = this;
        itemCount = gridX.length;
        screen.recalcScrollRange();
    }

    /**
     * gridX, gridY, intsZ and costTable are read in parallel per row, and each gridY value indexes
     * statColors to colour the 34 px box on the left. Unlike the other lists, rows below the
     * selection are not shifted by expandOffset.
     */
    private void drawStatList(Attribute gfx) {
        gfx.setColor(16711680);
        gfx.setClip(this.areaX, areaY, areaWidth, areaHeight);
        gfx.translate(0, -scrollY);
        for (int i = 0; i < gridY.length; i++) {
            int textX = this.areaX + 36;
            int rowY = areaY + i * rowHeight;
            int textWidth = areaWidth - 36;
            int innerHeight = rowHeight - 1;
            int boxX = this.areaX;
            int boxY = areaY + i * rowHeight;
            int boxHeight = rowHeight - 1;
            // Skips rows whose scrolled top lies more than one row above the area or below its
            // bottom edge.
            if (rowY - scrollY <= areaY + areaHeight && rowY - scrollY >= areaY - rowHeight) {
                gfx.setColor(i == selectedIndex ? 16383818 : 15196114);
                gfx.fillRect(textX, rowY, textWidth, innerHeight);
                gfx.setColor(statColors[gridY[i]]);
                gfx.fillRect(boxX, boxY, 34, boxHeight);
                // A gridX of -1 leaves the box empty and suppresses the intsZ/costTable text;
                // otherwise the value is bold unless gridY is 1.
                if (gridX[i] != -1) {
                    if (gridY[i] != 1) {
                        Fonts.boldFont.drawString(gfx, new StringBuffer(String.valueOf(gridX[i])).toString(), boxX + 17,
                                rowY + 6, 2);
                    } else {
                        Fonts.normalFont.drawString(gfx, new StringBuffer(String.valueOf(gridX[i])).toString(),
                                boxX + 17, rowY + 6, 2);
                    }
                    Fonts.smallFont.drawString(gfx,
                            new StringBuffer(String.valueOf(intsZ[i])).append("/").append(costTable[i]).toString(),
                            textX + 5, rowY + 6, 0);
                }
                if (i == selectedIndex) {
                    paintPanel(gfx, 2 + bonusLevel, rowY + rowHeight - 1);
                    // Same restore sequence as in drawTaskList, putting later rows back in
                    // scrolled list coordinates after paintPanel.
                    gfx.translate(-gfx.getTranslateX(), -gfx.getTranslateY());
                    gfx.translate(-areaLeftOffset, 0);
                    gfx.translate(bonusLevel, 0);
                    gfx.setClip(-1000, -1000, 2000, 2000);
                    gfx.setClip(this.areaX, areaY, areaWidth, areaHeight);
                    gfx.translate(0, -scrollY);
                }
            }
        }
    }

    public final void showItemList(boolean primary) {
        // Three extra rows: money, lock and confirm
        itemCount = primary ? primaryItems.size() + 3 : secondaryItems.size() + 3;
        selectedIndex = GameCore.touchMode ? -1 : 0;
        recalcScrollRange();
    }

    /**
     * Resets all exchange state (flags, both item lists, both totals) before choosing a view, so
     * every open starts empty and unlocked. allNames is stored as the label set for mode 24, and
     * the tab is reset only on the main menu instance.
     */
    public final void openExchange(Fighter fighter) {
        mode2 = 24;
        allLabels[mode2] = allNames;
        ignoreToggle = false;
        editing = false;
        confirm = false;
        primaryItems.removeAllElements();
        secondaryItems.removeAllElements();
        primaryTotal = 0;
        secondaryTotal = 0;
        if (equals(GameCore.mainMenu)) {
            setTab(0);
        }
        // selectedIndex2 is the current tab: 0 shows extra items, 1 the primary list, 2 the
        // secondary list.
        if (selectedIndex2 == 0) {
            showExtraItems();
        }
        if (selectedIndex2 == 1) {
            showItemList(true);
        }
        if (selectedIndex2 == 2) {
            showItemList(false);
        }
    }

    /**
     * Pending keys are cleared first so the press that triggered selection is not handled again.
     * Tab 0 on the main menu opens the equip menu; tab 0 on the target menu or tab 2 shows details
     * of a secondary item; tab 1 dispatches on the row.
     */
    private void onSelect() {
        GameCore.clearKeys();
        if (selectedIndex2 == 0 && equals(GameCore.mainMenu)) {
            showEquipMenu();
            return;
        }
        // The item is read from whichever menu instance this is; each detail view gets a fresh
        // action list holding only a Back dialog with action 8000 for that item.
        if (selectedIndex2 == 0 && equals(GameCore.targetMenu) || selectedIndex2 == 2) {
            if (equals(GameCore.targetMenu)) {
                selectedItem = (Item) GameCore.targetMenu.secondaryItems.elementAt(selectedIndex);
            } else {
                selectedItem = (Item) GameCore.mainMenu.secondaryItems.elementAt(selectedIndex);
            }
            additemList = new ObjectList("");
            additemList.addElement(new Dialog(Strings.backLabel(), this, 8000, selectedItem));
            if (selectedItem != null) {
                buildEquipText(selectedItem);
            } else {
                dialog = null;
            }
        }
        if (selectedIndex2 == 1) {
            // Money row: ignored while locked, and it opens the input dialog only when no other
            // dialog is active; OK and Back report actions 7003 and 7005 back to this listener.
            if (selectedIndex == itemCount - 3) {
                if (editing) {
                    return;
                }
                MenuScreen listener = this;
                if (GameCore.activeDialog == null) {
                    (GameCore.inputDialog = new InputDialog())
                            .setup(Strings.inputTitle, new Dialog(Strings.okLabel(), listener, 7003, null),
                                    new Dialog(Strings.backLabel(), listener, 7005, null), 1);
                    GameCore.inputDialog.show();
                    // In touch mode the on-screen keyboard opens at once, but only when the input
                    // mode is above 1.
                    if (GameCore.touchMode && Attribute.inputMode > 1) {
                        GameCore.inputDialog.inputField.openKeyboard();
                    }
                }
                return;
            }
            // Lock row: toggles editing and sends a different byte code to the server for lock and
            // unlock; unlocking also resets the list and TaskEntry state. While ignoreToggle is
            // set, a press only clears it.
            if (selectedIndex == itemCount - 2) {
                if (!ignoreToggle) {
                    editing = !editing;
                    if (editing) {
                        cancelAction();
                        NetClient.getInstance().send((byte) 5, -1, (byte) -1, -1);
                        return;
                    }
                    resetList();
                    TaskEntry.reset();
                    NetClient.getInstance().send((byte) 3, -1, (byte) -1, -1);
                    return;
                }
                ignoreToggle = false;
                return;
            }
            if (selectedIndex == itemCount - 1) {
                // Confirm row asks for confirmation only when locked, not ignoring the toggle, and
                // confirm is set; Yes reports 7002 and No 4005.
                if (editing && !ignoreToggle && confirm) {
                    GameCore.showConfirm(Strings.confirmTitle, new Dialog(Strings.yesLabel(), this, 7002, null),
                            new Dialog(Strings.noLabel(), this, 4005, null));
                    return;
                }
            } else {
                // Item rows cannot be inspected while locked; the item always comes from the main
                // menu's primary list.
                if (editing) {
                    return;
                }
                selectedItem = (Item) GameCore.mainMenu.primaryItems.elementAt(selectedIndex);
                additemList = new ObjectList("");
                additemList.addElement(new Dialog(Strings.backLabel(), this, 8000, selectedItem));
                if (selectedItem != null) {
                    buildEquipText(selectedItem);
                    return;
                }
                dialog = null;
            }
        }
    }

    /**
     * Draws item rows, then the money, lock and confirm rows, then the footer. The selected item
     * row expands to detailHeight and later rows move down by expandOffset before the visibility
     * test, unlike drawTaskList which bounds rows beforehand.
     */
    private void drawItemList(Attribute gfx, boolean primary) {
        gfx.setColor(16711680);
        gfx.setClip(this.areaX, areaY, areaWidth, areaHeight);
        gfx.translate(0, -scrollY);
        Vector list = primary ? primaryItems : secondaryItems;
        for (int i = 0; i < itemCount; i++) {
            int iconX = this.areaX;
            int iconY = areaY + i * rowHeight;
            int innerHeight = rowHeight - 1;
            int textX = this.areaX + 32;
            int rowY = areaY + i * rowHeight;
            int rowBoxHeight = rowHeight - 1;
            // The fixed rows never expand; only a selected item row (index below itemCount - 3)
            // takes the detail height and its own clip band.
            if (i == selectedIndex && i < itemCount - 3) {
                rowBoxHeight = detailHeight;
                gfx.setClip(2 + bonusLevel, rowY, areaWidth, innerHeight + expandOffset);
            }
            if (i > selectedIndex) {
                iconY += expandOffset;
                rowY += expandOffset;
            }
            if (rowY - scrollY <= areaY + areaHeight && rowY - scrollY >= areaY - rowHeight) {
                // The confirm row is drawn only on the primary side; the Confirm button appears
                // only when locked and confirm is set, otherwise centred text shows the done or
                // pending suffix.
                if (i == itemCount - 1) {
                    if (primary) {
                        gfx.setColor(11657202);
                        gfx.fillRect(2 + bonusLevel, rowY, cellWidth, rowBoxHeight);
                        if (!editing) {
                            if (!confirm) {
                                Fonts.normalFont.drawString(gfx, new StringBuffer(String.valueOf(Strings.confirmPrefix))
                                        .append(Strings.pendingSuffix).toString(), this.areaX + areaWidth / 2,
                                        rowY + rowBoxHeight / 2 - 4, 2);
                            } else {
                                Fonts.normalFont.drawString(gfx, new StringBuffer(String.valueOf(Strings.confirmPrefix))
                                        .append(Strings.doneSuffix).toString(), this.areaX + areaWidth / 2,
                                        rowY + rowBoxHeight / 2 - 4, 2);
                            }
                        } else if (confirm) {
                            gfx.setColor(11657202);
                            gfx.fillRect(2 + bonusLevel, rowY, cellWidth, rowBoxHeight);
                            gfx.drawImage(i == selectedIndex ? UiImages.buttonFocused : UiImages.buttonNormal,
                                    this.areaX + areaWidth - 5, rowY + 2, GameCanvas.anchorRightTop);
                            (i == selectedIndex ? Fonts.activeFont : Fonts.buttonFont).drawString(gfx,
                                    Strings.confirmButton, this.areaX + areaWidth - 22, rowY + 7, 2);
                            Fonts.normalFont.drawString(gfx, new StringBuffer(String.valueOf(Strings.confirmPrefix))
                                    .append(Strings.doneSuffix).toString(), this.areaX + 5,
                                    rowY + rowBoxHeight / 2 - 4, 0);
                        } else {
                            Fonts.normalFont.drawString(gfx, new StringBuffer(String.valueOf(Strings.confirmPrefix))
                                    .append(Strings.pendingSuffix).toString(), this.areaX + areaWidth / 2,
                                    rowY + rowBoxHeight / 2 - 4, 2);
                        }
                    }
                } else if (i == itemCount - 2) {
                    // The primary side shows a Lock or Unlock button depending on editing, hidden
                    // entirely while ignoreToggle is set; the other side shows centred pending or
                    // done text according to confirm.
                    if (primary) {
                        gfx.setColor(11657202);
                        gfx.fillRect(2 + bonusLevel, rowY, cellWidth, rowBoxHeight);
                        if (!ignoreToggle) {
                            if (!editing) {
                                gfx.drawImage(i == selectedIndex ? UiImages.buttonFocused : UiImages.buttonNormal,
                                        this.areaX + areaWidth - 5, rowY + 2, GameCanvas.anchorRightTop);
                                (i == selectedIndex ? Fonts.activeFont : Fonts.buttonFont).drawString(gfx,
                                        Strings.lockButton, this.areaX + areaWidth - 22, rowY + 7, 2);
                                Fonts.normalFont.drawString(gfx, new StringBuffer(String.valueOf(Strings.lockPrefix))
                                        .append(Strings.pendingSuffix).toString(), this.areaX + 5,
                                        rowY + rowBoxHeight / 2 - 4, 0);
                            } else {
                                gfx.drawImage(i == selectedIndex ? UiImages.buttonFocused : UiImages.buttonNormal,
                                        this.areaX + areaWidth - 5, rowY + 2, GameCanvas.anchorRightTop);
                                (i == selectedIndex ? Fonts.activeFont : Fonts.buttonFont).drawString(gfx,
                                        Strings.unlockButton(), this.areaX + areaWidth - 22, rowY + 7, 2);
                                Fonts.normalFont.drawString(gfx, new StringBuffer(String.valueOf(Strings.lockPrefix))
                                        .append(Strings.doneSuffix).toString(), this.areaX + 5,
                                        rowY + rowBoxHeight / 2 - 4, 0);
                            }
                        }
                    } else if (!confirm) {
                        Fonts.buttonFont.drawString(gfx, Strings.pendingText, this.areaX + areaWidth / 2,
                                rowY + rowBoxHeight / 2 - 4, 2);
                    } else {
                        Fonts.buttonFont.drawString(gfx, Strings.doneText, this.areaX + areaWidth / 2,
                                rowY + rowBoxHeight / 2 - 4, 2);
                    }
                } else if (i == itemCount - 3) {
                    Attribute rowTarget;
                    int rowColor;
                    if (editing) {
                        rowTarget = gfx;
                        rowColor = 8967679;
                    } else {
                        rowTarget = gfx;
                        rowColor = i == selectedIndex ? 24725 : 11657202;
                    }
                    rowTarget.setColor(rowColor);
                    gfx.fillRect(2 + bonusLevel, rowY, cellWidth, rowBoxHeight);
                    Attribute iconTarget;
                    int iconColor;
                    if (editing) {
                        iconTarget = gfx;
                        iconColor = 8967679;
                    } else {
                        iconTarget = gfx;
                        iconColor = i == selectedIndex ? 24725 : 11657202;
                    }
                    iconTarget.setColor(iconColor);
                    gfx.fillRect(iconX, iconY, 32, innerHeight);
                    gfx.drawImage(arrowUp, iconX + 16, iconY + innerHeight / 2, 3);
                    Fonts.smallFont.drawString(gfx,
                            new StringBuffer(String.valueOf(TextUtil.formatMoney((long) (primary ? primaryTotal
                                    : secondaryTotal)))).append(" ").append(Strings.currencyName()).toString(),
                            textX + 5, rowY + 11, 0);
                    Fonts.boldFont.drawString(gfx, Strings.moneyTitle, textX + 5, rowY, 0);
                } else {
                    // With no items on this side nothing further is drawn, and returning here also
                    // skips paintFooter for this frame.
                    if (list.size() == 0) {
                        return;
                    }
                    Attribute rowTarget;
                    int rowColor;
                    if (editing) {
                        rowTarget = gfx;
                        rowColor = 8967679;
                    } else {
                        rowTarget = gfx;
                        rowColor = i == selectedIndex ? 24725 : 11657202;
                    }
                    rowTarget.setColor(rowColor);
                    gfx.fillRect(2 + bonusLevel, rowY, cellWidth, rowBoxHeight);
                    Attribute iconTarget;
                    int iconColor;
                    if (editing) {
                        iconTarget = gfx;
                        iconColor = 8967679;
                    } else {
                        iconTarget = gfx;
                        iconColor = i == selectedIndex ? 24725 : 11657202;
                    }
                    iconTarget.setColor(iconColor);
                    gfx.fillRect(iconX, iconY, 32, innerHeight);
                    Fonts font = Fonts.normalFont;
                    if (i == selectedIndex) {
                        rowBoxHeight = detailHeight;
                        font = Fonts.boldFont;
                        gfx.setClip(2 + bonusLevel, rowY, areaWidth, innerHeight + expandOffset);
                    }
                    Item item = (Item) list.elementAt(i);
                    int background = 11657202;
                    if (i == selectedIndex) {
                        background = 24725;
                    } else if (i < 7) {
                        background = 14281983;
                    } else if (Fighter.extraSlots[i - 7] != null) {
                        if (Fighter.extraSlots[i - 7].highlighted) {
                            background = 16755251;
                        } else if (GameCore.mainMenu != null
                                && (GameCore.mainMenu.mode2 == 19 || GameCore.mainMenu.mode2 == 20)
                                && Fighter.extraSlots[i - 7].marked) {
                            background = 8967679;
                        }
                    }
                    gfx.setColor(background);
                    gfx.fillRect(2 + bonusLevel, rowY, cellWidth, rowBoxHeight);
                    if (item != null && item.template != null) {
                        // Icons are centred 16 px into the 32 px icon column, 5 px right for type
                        // 5 and 5 px left for types 10 and 12; type 5 names are likewise pushed 12
                        // px right.
                        int iconCenterX = iconX + 16 + (item.template.type == 5 ? 5 : 0)
                                + (item.template.type != 10 && item.template.type != 12 ? 0 : -5);
                        int iconCenterY = iconY + innerHeight / 2;
                        ItemIcons.drawIcon(gfx, item.template.iconId, iconCenterX, iconCenterY, 0, 3, true);
                        int upgrade = item.upgradeLevel;
                        if (item.timed) {
                            drawBlinkIcon(gfx, bonusLevel + areaWidth - 13, iconY + 2);
                            // Remaining time as days ("n") and hours ("g")
                            if (i == selectedIndex) {
                                Fonts.focusFont.drawString(gfx,
                                        new StringBuffer(String.valueOf(item.days > 0
                                        ? new StringBuffer(String.valueOf(item.days)).append("n").toString() : ""))
                                        .append(item.hours > 0
                                        ? new StringBuffer(String.valueOf(item.hours)).append("g").toString()
                                        : "").toString(), bonusLevel + areaWidth - 24, rowY + 5, 1);
                            } else {
                                Fonts.normalFont.drawString(gfx,
                                        new StringBuffer(String.valueOf(item.days > 0
                                        ? new StringBuffer(String.valueOf(item.days)).append("n").toString() : ""))
                                        .append(item.hours > 0
                                        ? new StringBuffer(String.valueOf(item.hours)).append("g").toString()
                                        : "").toString(), bonusLevel + areaWidth - 24, rowY + 5, 1);
                            }
                        }
                    }
                    if (item != null && item.template != null) {
                        int nameOffset = item.template.type != 5 ? 0 : 7;
                        font.drawString(gfx, new StringBuffer(String.valueOf(item.template.name))
                                .append(item.upgradeLevel > 0
                                ? new StringBuffer(" +").append(item.upgradeLevel).toString() : "").toString(),
                                textX + 5 + nameOffset + (item.template.type == 5 ? 5 : 0), rowY + 5, 0);
                        // A count is overlaid on the icon only for stacks larger than one.
                        if (item.quantity > 1) {
                            Fonts.boldFont.drawStringWithShadow(gfx,
                                    new StringBuffer(String.valueOf(item.quantity)).toString(), iconX + 23,
                                    iconY + 10, 0, Fonts.normalFont);
                        }
                        int frame;
                        // Durability maps to one of five 15 px frames stacked vertically in the
                        // image: 100 gives 0, 55 gives 3, and anything under 20 gives 5, which is
                        // clamped to 4.
                        if ((frame = 5 - item.durability / 20) == 5) {
                            frame = 4;
                        }
                        gfx.drawRegion(arrowImage, 0, frame * 15, 15, 15, 0, this.areaX + areaWidth + 3,
                                rowY + rowBoxHeight + 3, 40);
                    }
                    if (i == selectedIndex) {
                        drawItemDetails(gfx, rowY, item);
                    }
                }
            }
        }
        paintFooter(gfx);
    }

    /**
     * Releases every static image, label set and stat table and zeroes the shared layout widths,
     * for all instances; they must be assigned again before any list view draws, since the draw
     * methods read them without null checks.
     */
    public static void clears() {
        starIcons = null;
        backgroundImage = null;
        labelSetA = null;
        labelSetB = null;
        labelSetC = null;
        labelSetD = null;
        arrowImage = null;
        gemImage = null;
        panelImage = null;
        tabImage = null;
        tabActiveImage = null;
        cursorImage = null;
        lockImage = null;
        checkImage = null;
        moneyImage = null;
        levelImage = null;
        arrowUp = null;
        buaIcon0 = null;
        iconImage = null;
        arrowDown = null;
        scrollBarImage = null;
        scrollThumbImage = null;
        cellWidth = 0;
        textCenterX = 0;
        labels = null;
        frames = null;
        leftArrow = null;
        rightArrow = null;
        tips = null;
        statusText = null;
        gridX = null;
        gridY = null;
        intsZ = null;
        costTable = null;
        allNames = null;
    }
}
