/*
 * Draws and drives a scrollable, clipped list screen whose rows can be skill banners, level slots,
 * or the rows of a trade window. The loaders (resetList, layoutScrollStart, loadTab, refreshList)
 * set mode, itemCount and rowHeight and then hand off to layoutScroll. The paint methods read the
 * shared scroll state (scrollOffset2, viewHeight, originX/originY) and cull rows outside the
 * viewport. When a row is selected, setDetailText sizes an expanded detail area and the painters
 * push every later row down by popupIndex. Images and lookup tables are static, so they are shared
 * by all instances until clears() drops them.
 */
package game3;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ListPanel implements Screen {
    public boolean visible;
    public int marginX;
    public int marginY;
    public int paddingTop;
    /**
     * Height of one list row in pixels. Each row is drawn one pixel shorter, which leaves a gap
     * line between rows.
     */
    private int rowHeight;
    public int contentHeight;
    /**
     * Vertical scroll position in pixels. Painters translate by its negative, so a row at list
     * position y appears at y - scrollOffset2.
     */
    public int scrollOffset2;
    private int scrollVelocity;
    private int scrollTarget;
    private int scrollX;
    private static Image arrowIcon2;
    public static Image iconImage;
    public int mode;
    public int tabIndex;
    private int[] rowOffsets;
    private String[][] cellTexts;
    private int[] cellValues;
    private static String[][] heroTabLabels;
    private static String[][] bagTabLabels;
    private static String[][] coinTabLabels;
    private static String[][] equipTabLabels;
    private String[][] itemNames;
    private String[][] itemDescriptions;
    public String[][] columnTexts;
    public String[][][] detailText;
    private static Image backgroundImage;
    public int itemCount;
    private Item selectedItem;
    public Quest[] quests;
    public Quest[] dailyQuests;
    public MenuList menu;
    public Item[] equippedItems;
    public Item[] bagItems;
    private static Image paneImage;
    private static Image panelIcon;
    private static Image arrowNormal;
    private static Image arrowSelected;
    private static Image altBg;
    private static Image topLeftImage;
    private static Image cornerBottomLeftImage;
    private static Image cornerBottomRightImage;
    private static Image edgeBottomImage;
    public static Image arrowUp;
    public static Image arrowDown;
    private static Image arrowLongNormal;
    public static Image arrowLongSelected;
    private static Image edgeLeftImage;
    private static Image edgeRightImage;
    public static int barWidth;
    private static int defaultHeight;
    /**
     * Top-left corner of the list viewport. Every row is placed relative to this point and the
     * clip rectangle starts here.
     */
    private int originX;
    private int originY;
    public int contentWidth;
    private int viewHeight;
    public DetailPanel detailPanel;
    /**
     * Index of the highlighted row. It is -1 in touch mode after refreshList, so no row matches
     * and no row expands.
     */
    private int selectedIndex;
    public boolean enabled;
    public boolean dirty;
    private boolean busy;
    public String title;
    public int titleColor;
    public static String[] tabNames;
    private boolean chatOpen;
    /**
     * Pixel amount by which rows after the selected one are shifted down and by which the selected
     * row's clip is enlarged.
     */
    private int expandStep;
    /**
     * Set by setDetailText to the extra height of the expanded row beyond a normal row.
     */
    private int popupIndex;
    private int expandTarget;
    public static Image[] iconList;
    private static Image buttonPressedImage;
    private static Image buttonImage;
    public boolean showDetails;
    private MenuList actionLabel;
    public Colors popup;
    private static String[] buttonLabels;
    public MenuList itemsA;
    public MenuList recordList;
    /**
     * Wrapped lines of the current popup text. Their count drives selectedHeight at 12 pixels per
     * line.
     */
    private String[] detailLines;
    /**
     * Full drawn height of the selected row, including its detail text and action area.
     */
    private int selectedHeight;
    private int popupWidth;
    private boolean hasOptions;
    public static String currentCategory;
    /**
     * Background colour per slot kind. paintItemSlots indexes it with costTable[i], so every
     * costTable value must be a valid index.
     */
    private int[] colorTable;
    /**
     * levelCaps, costTable, gemValues and levelCaps2 are parallel arrays, read with the same slot
     * index in paintItemSlots. levelCaps also sets the slot count in layoutScrollStart.
     */
    public static int[] levelCaps;
    public static int[] costTable;
    public static int[] gemValues;
    public static int[] levelCaps2;
    public MenuList chatMessages;
    public MenuList inventoryList;
    private boolean hasPreview;
    public boolean hasPending;
    /**
     * In the trade tab, hasPreview is the lock state toggled from the second-to-last row,
     * isConfirming blocks that toggle, and hasPending enables the accept row. loadTab clears all
     * three.
     */
    private boolean isConfirming;
    private static String[][] defaultLabels;
    /**
     * Money amounts shown in the third-from-last trade row: goldCount on the chat list, gemCount
     * on the inventory list.
     */
    private int goldCount;
    public int gemCount;

    // Builds the popup text for a quest, one tagged line per entry.
    private void showQuestDetails(Quest quest) {
        // Each line begins with a bar-delimited number. The name and the level and progress lines
        // use 0, description lines use 1, and the reward uses 3.
        String text = new StringBuffer("|0|").append(quest.name).toString();
        // The description is wrapped to the content width minus 60 pixels. Each wrapped piece
        // becomes its own tagged line, so a description wrapping to 2 lines yields
        // "|0|name\n|1|a\n|1|b" before the separator.
        String[] lines = Fonts.descriptionFont.splitLines(quest.description, contentWidth - 60);
        for (int i = 0; i < lines.length; i++) {
            text = new StringBuffer(String.valueOf(text)).append("\n|1|").append(lines[i]).toString();
        }
        String withSeparator = new StringBuffer(String.valueOf(text)).append("\n--").toString();
        // After the "--" separator come the level, the progress as "progress/goal" (for example
        // "4/10"), and the reward formatted by Assets.formatNumber.
        String withLevel = new StringBuffer(String.valueOf(withSeparator)).append("\n|0|").append(Strings.levelLabel())
                .append(": ").append(quest.level).toString();
        String withProgress = new StringBuffer(String.valueOf(withLevel)).append("\n|0|").append(Strings.progressLabel())
                .append(": ").append(quest.progress).append("/").append(quest.goal).toString();
        String withReward = new StringBuffer(String.valueOf(withProgress)).append("\n|3|").append(Strings.rewardLabel())
                .append(": ").append(Assets.formatNumber(quest.reward)).toString();
        new StringBuffer("chat= ").append(withReward);
        Format.trace();
        // No item is passed, so the popup is built without the extra options allowance.
        setDetailText(withReward, null);
    }

    /**
     * Wraps the popup text and computes the expanded row's height and how far later rows must
     * move. It also rebuilds the action labels and restarts popupIndex at 0.
     */
    private void setDetailText(String text, Item item) {
        // The wrap width is the popup width minus 10 pixels, and each wrapped line later costs 12
        // pixels of height.
        detailLines = Fonts.popupFont.splitLines(text, popupWidth - 10);
        // The 33 extra pixels are only added when actionLabel already holds entries at this point,
        // before buildActionLabels runs below. Example: 3 lines, one action and rowHeight 50 give
        // 36 + 33 + 50 = 119.
        if (actionLabel.size() > 0) {
            selectedHeight = detailLines.length * 12 + 33 + rowHeight;
        } else {
            selectedHeight = detailLines.length * 12 + rowHeight;
        }
        // An item with optionCount > 0 adds 10 pixels and sets hasOptions. A null item, or one
        // without options, clears hasOptions.
        if (item != null) {
            if (item.optionCount > 0) {
                selectedHeight += 10;
                hasOptions = true;
            } else {
                hasOptions = false;
            }
        } else {
            hasOptions = false;
        }
        buildActionLabels();
        popupIndex = 0;
        // expandTarget is the height gained beyond a normal drawn row (rowHeight - 1). Example:
        // selectedHeight 129 with rowHeight 50 gives 129 - 49 = 80.
        expandTarget = selectedHeight - (rowHeight - 1);
    }

    public static int getDefaultIndex() {
        return 0;
    }

    public static void logEntry(int type, String text) {
        if (text != null && !text.equals("")) {
            new StringBuffer(String.valueOf(Strings.logPrefix())).append(" ").append(text);
            return;
        }
        new StringBuffer(String.valueOf(Strings.logPrefix())).append(" ").append(type);
        new StringBuffer(String.valueOf(type));
    }

    public final void setEntryText(int index, String text) {
        ChatMessage entry;
        // index must be a valid position in recordList, and the element there must be a
        // ChatMessage, or the cast fails.
        entry = (ChatMessage) recordList.elementAt(index);
        entry.text = text;
    }

    /**
     * Creates the Colors popup on first use, then reuses it. Each call copies the current
     * input-dialog text into it and refreshes it, so game3.coreLG.Game.inputDialog must already
     * exist.
     */
    public final void openPanel() {
        if (popup == null) {
            popup = new Colors();
        }
        popup.text = game3.coreLG.Game.inputDialog.textField.getText();
        popup.refresh(false);
    }

    /**
     * Switches to the banner list (mode 22) with 50-pixel rows and one row per element of itemsA.
     * rowHeight and itemCount are set before layoutScroll so it sees the new sizes.
     */
    public final void resetList() {
        mode = 22;
        setTab(0);
        rowHeight = 50;
        itemCount = itemsA.size();
        layoutScroll();
    }

    /**
     * Paints the banner rows of itemsA, drawing only the range of rows that overlaps the viewport.
     */
    private void paintList2(Graphics gfx) {
        Banner skill;
        int visibleStart;
        int visibleEnd;
        // Example: rowHeight 50, scrollOffset2 120 and viewHeight 200 give rows 2 up to but not
        // including 7. The end is then capped at itemsA.size().
        visibleStart = scrollOffset2 / rowHeight;
        visibleEnd = (scrollOffset2 + viewHeight) / rowHeight + 1;
        if (visibleStart < 0) {
            visibleStart = 0;
        }

        if (visibleEnd > itemsA.size()) {
            visibleEnd = itemsA.size();
        }
        // The clip is in screen space. After the translate, row rectangles are given in list
        // space, at originY + index * rowHeight.
        gfx.setClip(originX, originY, contentWidth, viewHeight);
        gfx.translate(0, -scrollOffset2);

        for (int index = visibleStart; index < visibleEnd; index++) {
            skill = (Banner) itemsA.elementAt(index);

            int left = originX;
            int top1 = originY + index * rowHeight;
            int height1 = rowHeight - 1;
            int left2 = 32 + originX;
            int top2 = originY + index * rowHeight;
            int width2 = contentWidth - 32;
            int height2 = rowHeight - 1;

            // Selected.
            Fonts font = Fonts.plainFont;
            // The selected row takes the full selectedHeight and the highlighted fonts. Its clip
            // grows by popupIndex, so its detail area becomes visible as popupIndex increases.
            if (index == selectedIndex) {
                height2 = selectedHeight;
                font = Fonts.selectedFont;
                gfx.setClip(2 + marginX, top2, contentWidth, height1 + popupIndex);
            }

            // Rows after the selection move down by popupIndex to make room for the expanded row
            // above them.
            if (index > selectedIndex) {
                top1 += popupIndex;
                top2 += popupIndex;
            }

            gfx.setColor(index == selectedIndex ? 0x6095 : 0xB1DFF2);
            gfx.fillRect(2 + marginX, top2, barWidth, height2);

            // Draws skill.fontSize small icons, 10 pixels apart, cut from one 12x14 cell of
            // arrowIcon2.
            for (int i = 0; i < skill.fontSize; i++) {
                gfx.drawRegion(arrowIcon2, 0, 14, 12, 14, 0, left + 9 + i * 10, top1 + 10, 3);
            }

            Fonts font2 = index == selectedIndex ? Fonts.selectedTitleFont : Fonts.titleFont;
            font2.drawString(gfx, skill.text, originX + defaultHeight, top2 + 1, 2);

            // Progress bar: the frame first, then the fill segments up to the banner's value.
            int barX = originX + defaultHeight - 50;
            int barValue = skill.tickCount;
            int barY = top2 + 14;
            TrainingScreen.drawBarFrame(TrainingScreen.barFrameLeft, TrainingScreen.barFrameMiddle,
                    TrainingScreen.barFrameRight, barX, barY, 100, gfx);
            Image fillLeft = TrainingScreen.barFillLeft;
            Image fillMiddle = TrainingScreen.barFillMiddle;
            Image fillRight = TrainingScreen.barFillRight;
            float fillY = barY;
            float fillX = barX;
            int filled = 0;
            // The loop runs four times, with filled at 15, 30, 45 and 60. Example: tickCount 50
            // draws the left cap at full 15 pixels, then middle pieces of 15, 15 and 5 pixels, and
            // nothing past 75.
            for (int step = 15; step <= 70; step += 15) {
                filled += 15;
                if (filled < barValue) {
                    gfx.drawRegionFloat(fillMiddle, 0, 0, barValue - filled > 15 ? 15 : barValue - filled, 7, 0,
                            fillX + filled, fillY, 0);
                }
            }
            // Both branches draw the 75-85 piece. When the fill middle image is the same object as
            // the frame middle image, the piece is cut 8 pixels tall instead of 7.
            if (fillMiddle == TrainingScreen.barFrameMiddle) {
                if (75 < barValue) {
                    gfx.drawRegionFloat(fillMiddle, 0, 0, barValue - 75 > 10 ? 10 : barValue - 75, 8, 0,
                            fillX + 75.0F, fillY, 0);
                }
            } else if (75 < barValue) {
                gfx.drawRegionFloat(fillMiddle, 0, 0, barValue - 75 > 10 ? 10 : barValue - 75, 7, 0,
                        fillX + 75.0F, fillY, 0);
            }
            if (barValue > 0) {
                gfx.drawRegionFloat(fillLeft, 0, 0, barValue > 15 ? 15 : barValue, 7, 0, fillX + 0.0F, fillY, 0);
            }
            if (85 < barValue) {
                gfx.drawRegionFloat(fillRight, 0, 0, barValue - 85 > 15 ? 15 : barValue - 85, 7, 0,
                        fillX + 85.0F, fillY, 0);
            }

            // Shows the banner's current/width pair centred over the content area, for example
            // "30/100".
            Fonts.selectedFont.drawString(gfx, skill.current + "/" + skill.width, originX + (contentWidth >> 1),
                    top2 + 12, 2);

            font.drawString(gfx, skill.height + "", left2 + width2 - 17, top2 + 5, 1);
            gfx.drawImage(arrowDown, left2 + width2 - 16, top2 + 1, 0);

            for (int i = 0; i < skill.lines.length; i++) {
                font.drawString(gfx, skill.lines[i], originX + defaultHeight, top2 + 24 + i * 12, 2);
            }

            // After drawPanel draws the selected row's detail area, the transform is reset to zero
            // and rebuilt (scrollX, marginX, then the scroll offset), and the clip returns to the
            // viewport. Later rows therefore draw in the same list space as earlier ones.
            if (index == selectedIndex) {
                drawPanel(gfx, 2 + marginX, top2 + rowHeight - 1);
                gfx.translate(-gfx.getTranslateX(), -gfx.getTranslateY());
                gfx.translate(-scrollX, 0);
                gfx.translate(marginX, 0);
                gfx.setClip(-1000, -1000, 2000, 2000);
                gfx.setClip(originX, originY, contentWidth, viewHeight);
                gfx.translate(0, -scrollOffset2);
            }
        }
    }

    /**
     * Switches to the level-slot view (mode 25). It takes its row count from levelCaps, so the
     * static tables must be loaded first.
     */
    public final void layoutScrollStart() {
        mode = 25;
        setTab(0);
        itemCount = levelCaps.length;
        layoutScroll();
    }

    /**
     * Paints one slot per costTable entry: a coloured square whose colour comes from colorTable
     * via costTable, and a text box to its right.
     */
    private void paintItemSlots(Graphics gfx) {
        gfx.setColor(0xFF0000);
        gfx.setClip(originX, originY, contentWidth, viewHeight);
        gfx.translate(0, -scrollOffset2);

        int slotSize = 34;
        for (int i = 0; i < costTable.length; i++) {
            int slotX = originX + 2 + slotSize;
            int slotY = originY + i * rowHeight;
            int slotW = (contentWidth - 2) - slotSize;
            int slotH = rowHeight - 1;
            int slotLeft = originX;
            int slotTop = originY + i * rowHeight;
            int slotHeight = rowHeight - 1;
            // A slot is drawn only when its scrolled top lies between one row above the viewport
            // and the viewport's bottom edge.
            if (slotY - scrollOffset2 <= originY + viewHeight && slotY - scrollOffset2 >= originY - rowHeight) {
                gfx.setColor(i == selectedIndex ? 0xF9FF4A : 0xE7DFD2);
                gfx.fillRect(slotX, slotY, slotW, slotH);
                gfx.setColor(colorTable[costTable[i]]);
                gfx.fillRect(slotLeft, slotTop, slotSize, slotHeight);
                // A levelCaps value of -1 leaves the slot without its level number and without its
                // gemValues/levelCaps2 pair.
                if (levelCaps[i] != -1) {
                    int levelY = slotY + 6;
                    int levelX = slotLeft + (slotSize >> 1);
                    String levelText = "" + levelCaps[i];
                    // Slots whose cost kind is 1 use the plain font for the level number, and all
                    // other kinds use the accent font.
                    Fonts levelFont = costTable[i] == 1 ? Fonts.plainFont : Fonts.accentFont;
                    levelFont.drawString(gfx, levelText, levelX, levelY, 2);

                    Fonts gemFont = Fonts.smallFont;
                    gemFont.drawString(gfx, "" + gemValues[i] + "/" + levelCaps2[i], slotX + 5, slotY + 6, 0);
                }

                // Same transform and clip reset as in paintList2, so the slots after the selected
                // one keep list-space coordinates.
                if (i == selectedIndex) {
                    drawPanel(gfx, 2 + marginX, slotY + rowHeight - 1);
                    gfx.translate(-gfx.getTranslateX(), -gfx.getTranslateY());
                    gfx.translate(-scrollX, 0);
                    gfx.translate(marginX, 0);
                    gfx.setClip(-1000, -1000, 2000, 2000);
                    gfx.setClip(originX, originY, contentWidth, viewHeight);
                    gfx.translate(0, -scrollOffset2);
                }
            }
        }
    }

    /**
     * The row count is the chosen list's size plus three fixed rows at the end: money, lock, and
     * accept or status. For example, 4 items give itemCount 7.
     */
    public final void refreshList(boolean z) {
        itemCount = (z ? chatMessages.size() : inventoryList.size()) + 3;
        // In touch mode the selection starts at -1, so no row is highlighted or expanded until the
        // user taps one.
        selectedIndex = game3.coreLG.Game.touchMode ? -1 : 0;
        layoutScroll();
    }

    /**
     * Prepares the trade view (mode 24). It clears both item lists, the money amounts and the
     * lock, confirm and pending flags, then fills the rows for the current tab.
     */
    public final void loadTab(Actor actor) {
        mode = 24;
        detailText[mode] = defaultLabels;
        isConfirming = false;
        hasPreview = false;
        hasPending = false;
        chatMessages.removeAllElements();
        inventoryList.removeAllElements();
        goldCount = 0;
        gemCount = 0;
        // Only the panel that is game3.coreLG.Game.ownTradePanel is forced back to tab 0, before
        // tabIndex is tested below.
        if (equals(game3.coreLG.Game.ownTradePanel)) {
            setTab(0);
        }
        // Tab 0 loads itemsA, tab 1 counts chatMessages, and tab 2 counts inventoryList, each plus
        // the three fixed rows.
        if (tabIndex == 0) {
            setupItemsA();
        }
        if (tabIndex == 1) {
            refreshList(true);
        }
        if (tabIndex == 2) {
            refreshList(false);
        }
    }

    /**
     * Acts on the selected row for the current tab and trade side. It either opens the equip menu,
     * shows an item's details, or handles the money, lock and accept rows.
     */
    private void handleSelect() {
        game3.coreLG.Game.closeMenus();
        if (tabIndex == 0 && equals(game3.coreLG.Game.ownTradePanel)) {
            buildEquipMenu();
            return;
        }
        // && binds tighter than ||, so this runs for tab 0 on the partner's panel, or for tab 2 on
        // either panel. The item is read from that panel's inventoryList at selectedIndex.
        if (tabIndex == 0 && equals(game3.coreLG.Game.partnerTradePanel) || tabIndex == 2) {
            if (equals(game3.coreLG.Game.partnerTradePanel)) {
                selectedItem = (Item) game3.coreLG.Game.partnerTradePanel.inventoryList.elementAt(selectedIndex);
            } else {
                selectedItem = (Item) game3.coreLG.Game.ownTradePanel.inventoryList.elementAt(selectedIndex);
            }
            // A fresh single-entry action list holding a close entry (action 8000) is set before
            // the description is built for the selected item.
            actionLabel = new MenuList("");
            actionLabel.addElement(new MenuItem(Strings.closeLabel(), this, 8000, selectedItem));
            if (selectedItem != null) {
                buildSkillDescription(selectedItem);
            } else {
                detailPanel = null;
            }
        }
        if (tabIndex == 1) {
            // The third-from-last row opens a money input dialog with confirm (7003) and close
            // (7005) actions. It is ignored while locked, or while another dialog is active.
            if (selectedIndex == itemCount - 3) {
                if (hasPreview) {
                    return;
                }
                if (game3.coreLG.Game.activeDialog == null) {
                    game3.coreLG.Game.inputDialog = new Request();
                    game3.coreLG.Game.inputDialog.show(Strings.moneyInputTitle,
                            new MenuItem(Strings.confirmLabel(), this, 7003, null),
                            new MenuItem(Strings.closeLabel(), this, 7005, null), 1);
                    game3.coreLG.Game.inputDialog.open();
                    // In touch mode at zoom levels above 1 the text field gets focus straight
                    // away.
                    if (game3.coreLG.Game.touchMode && Graphics.zoomLevel > 1) {
                        game3.coreLG.Game.inputDialog.textField.focus();
                    }
                }
                return;
            } else if (selectedIndex == itemCount - 2) {
                // If a confirmation is in progress, this press only clears isConfirming. Otherwise
                // it toggles the lock: locking calls startConfirm and sends trade code 5, and
                // unlocking closes the panel, calls Banner.loadMessage, and sends trade code 3.
                if (!isConfirming) {
                    hasPreview = !hasPreview;
                    if (hasPreview) {
                        startConfirm();
                        NetSender.getInstance().sendTrade((byte) 5, -1, (byte) -1, -1);
                        return;
                    } else {
                        close();
                        Banner.loadMessage();
                        NetSender.getInstance().sendTrade((byte) 3, -1, (byte) -1, -1);
                        return;
                    }
                } else {
                    isConfirming = false;
                    return;
                }
            } else if (selectedIndex == itemCount - 1) {
                // The accept row asks for confirmation (yes 7002, no 4005) only when this side is
                // locked, no confirmation is running, and hasPending is set.
                if (!hasPreview || isConfirming || !hasPending) {
                    return;
                } else {
                    game3.coreLG.Game.showConfirm(Strings.confirmTradePrompt,
                            new MenuItem(Strings.yesLabel(), this, 7002, null),
                            new MenuItem(Strings.noLabel(), this, 4005, null));
                }
                return;
            } else {
                if (hasPreview) {
                    return;
                }
                // Item rows in tab 1 read from the own trade panel's chatMessages. Selecting them
                // is ignored while locked.
                selectedItem = (Item) game3.coreLG.Game.ownTradePanel.chatMessages.elementAt(selectedIndex);
                actionLabel = new MenuList("");
                actionLabel.addElement(new MenuItem(Strings.closeLabel(), this, 8000, selectedItem));
                if (selectedItem != null) {
                    buildSkillDescription(selectedItem);
                    return;
                } else {
                    detailPanel = null;
                    return;
                }
            }
        }
    }


    /**
     * Paints the trade rows for the chat list (isChat) or the inventory list. The last three rows
     * are the fixed money, lock and accept/status rows, and paintList runs once all rows are
     * drawn.
     */
    private void paintRows(Graphics gfx, boolean isChat) {
        gfx.setColor(0xFF0000);
        gfx.setClip(originX, originY, contentWidth, viewHeight);
        gfx.translate(0, -scrollOffset2);

        Vector list = isChat ? chatMessages : inventoryList;

        for (int i = 0; i < itemCount; i++) {
            int left = originX;
            int top1 = originY + i * rowHeight;
            int height1 = rowHeight - 1;

            int left2 = 32 + originX;
            int top2 = originY + i * rowHeight;
            int height2 = rowHeight - 1;

            // Only item rows, those before the three fixed rows, get the expanded height and the
            // enlarged clip.
            if (i == selectedIndex && i < itemCount - 3) {
                height2 = selectedHeight;
                gfx.setClip(2 + marginX, top2, contentWidth, height1 + popupIndex);
            }

            if (i > selectedIndex) {
                top1 += popupIndex;
                top2 += popupIndex;
            }

            // Culling uses top2 after the popupIndex shift, so rows pushed down by an expanded
            // selection are tested at their new place.
            if (top2 - scrollOffset2 > originY + viewHeight || top2 - scrollOffset2 < originY - rowHeight) {
                continue;
            }

            // In the chat list the last row shows a ready or not-ready status. Once locked with
            // hasPending set, it also shows an accept button on the right. In the inventory list
            // this row is left empty.
            if (i == itemCount - 1) {
                // Bottom-most list item.
                if (isChat) {
                    gfx.setColor(0xB1DFF2);
                    gfx.fillRect(2 + marginX, top2, barWidth, height2);
                    if (!hasPreview) {
                        if (!hasPending) {
                            Fonts.plainFont.drawString(gfx, Strings.readyPrefix + Strings.notReadySuffix,
                                    originX + contentWidth / 2, top2 + height2 / 2 - 4, 2);
                        } else {
                            Fonts.plainFont.drawString(gfx, Strings.readyPrefix + Strings.readySuffix,
                                    originX + contentWidth / 2, top2 + height2 / 2 - 4, 2);
                        }
                    } else {
                        if (hasPending) {
                            gfx.setColor(0xB1DFF2);
                            gfx.fillRect(2 + marginX, top2, barWidth, height2);
                            gfx.drawImage(i == selectedIndex ? TrainingScreen.btnlfImage : TrainingScreen.btnlImage,
                                    originX + contentWidth - 5, top2 + 2, Format.anchorTopRight);
                            (i == selectedIndex ? Fonts.titleFont : Fonts.buttonFont).drawString(gfx,
                                    Strings.acceptLabel, originX + contentWidth - 22, top2 + 7, 2);
                            Fonts.plainFont.drawString(gfx, Strings.readyPrefix + Strings.readySuffix, originX + 5,
                                    top2 + height2 / 2 - 4, 0);
                        } else {
                            Fonts.plainFont.drawString(gfx, Strings.readyPrefix + Strings.notReadySuffix,
                                    originX + contentWidth / 2, top2 + height2 / 2 - 4, 2);
                        }
                    }
                }

            } else if (i == itemCount - 2) {
                // Second-from-bottom item.
                if (isChat) {
                    gfx.setColor(0xB1DFF2);
                    gfx.fillRect(2 + marginX, top2, barWidth, height2);
                    if (!isConfirming) {
                        if (!hasPreview) {
                            gfx.drawImage(i == selectedIndex ? TrainingScreen.btnlfImage : TrainingScreen.btnlImage,
                                    originX + contentWidth - 5, top2 + 2, Format.anchorTopRight);
                            (i == selectedIndex ? Fonts.titleFont : Fonts.buttonFont).drawString(gfx,
                                    Strings.lockLabel, originX + contentWidth - 22, top2 + 7, 2);
                            Fonts.plainFont.drawString(gfx, Strings.lockPrefix + Strings.notReadySuffix, originX + 5,
                                    top2 + height2 / 2 - 4, 0);
                        } else {
                            gfx.drawImage(i == selectedIndex ? TrainingScreen.btnlfImage : TrainingScreen.btnlImage,
                                    originX + contentWidth - 5, top2 + 2, Format.anchorTopRight);
                            (i == selectedIndex ? Fonts.titleFont : Fonts.buttonFont).drawString(gfx,
                                    Strings.unlockLabel(), originX + contentWidth - 22, top2 + 7, 2);
                            Fonts.plainFont.drawString(gfx, Strings.lockPrefix + Strings.readySuffix, originX + 5,
                                    top2 + height2 / 2 - 4, 0);
                        }
                    }
                } else {
                    if (!hasPending) {
                        Fonts.buttonFont.drawString(gfx, Strings.waitingText, originX + contentWidth / 2,
                                top2 + height2 / 2 - 4, 2);
                    } else {
                        Fonts.buttonFont.drawString(gfx, Strings.readyText, originX + contentWidth / 2,
                                top2 + height2 / 2 - 4, 2);
                    }
                }

            } else if (i == itemCount - 3) {
                // Third-from-bottom item.
                gfx.setColor(hasPreview ? 0x88D5FF : (i == selectedIndex ? 0x6095 : 0xB1DFF2));
                gfx.fillRect(2 + marginX, top2, barWidth, height2);

                gfx.setColor(hasPreview ? 0x88D5FF : (i == selectedIndex ? 0x6095 : 0xB1DFF2));
                gfx.fillRect(left, top1, 32, height1);
                gfx.drawImage(arrowUp, left + 16, top1 + height1 / 2, 3);

                int goldValue = isChat ? goldCount : gemCount;
                Fonts.smallFont.drawString(gfx, new StringBuffer(String.valueOf(Assets.formatNumber((long) goldValue)))
                        .append(" ").append(Strings.currencyUnit()).toString(), left2 + 5, top2 + 11, 0);
                Fonts.accentFont.drawString(gfx, Strings.moneyLabel, left2 + 5, top2, 0);

            } else {
                // Normal list item row.
                if (list.size() == 0) {
                    return;
                }

                gfx.setColor(hasPreview ? 0x88D5FF : (i == selectedIndex ? 0x6095 : 0xB1DFF2));
                gfx.fillRect(2 + marginX, top2, barWidth, height2);

                gfx.setColor(hasPreview ? 0x88D5FF : (i == selectedIndex ? 0x6095 : 0xB1DFF2));
                gfx.fillRect(left, top1, 32, height1);

                Fonts font = Fonts.plainFont;
                if (i == selectedIndex) {
                    height2 = selectedHeight;
                    font = Fonts.accentFont;
                    gfx.setClip(2 + marginX, top2, contentWidth, height1 + popupIndex);
                }

                Item item = (Item) list.elementAt(i);

                // Highlight order: the selected row first, then rows 0-6, then rows backed by
                // Actor.slots[i - 7]. Special slots are highlighted, and marked slots are
                // highlighted only while the own panel is in mode 19 or 20.
                int highlight = 0xB1DFF2;
                if (i == selectedIndex) {
                    highlight = 0x6095;
                } else if (i < 7) {
                    highlight = 0xD9ECFF;
                } else if (Actor.slots[i - 7] != null) {
                    if (Actor.slots[i - 7].isSpecial) {
                        highlight = 0xFFAA33;
                    } else if (game3.coreLG.Game.ownTradePanel != null) {
                        if ((game3.coreLG.Game.ownTradePanel.mode == 19 || game3.coreLG.Game.ownTradePanel.mode == 20)
                                && Actor.slots[i - 7].isMarked) {
                            highlight = 0x88D5FF;
                        }
                    }
                }
                gfx.setColor(highlight);
                gfx.fillRect(2 + marginX, top2, barWidth, height2);

                if (item != null && item.template != null) {
                    // Category 5 icons shift 5 pixels right, and categories 10 and 12 shift 5
                    // pixels left, from the 16-pixel centre of the icon column.
                    int iconX = left + 16 + (item.template.category == 5 ? 5 : 0)
                            + (item.template.category != 10 && item.template.category != 12 ? 0 : -5);
                    ItemIcon.drawIcon(gfx, item.template.iconId, iconX, top1 + height1 / 2, 0, 3, true);

                    int enhanceLevel = item.upgradeLevel;
                    if (item.hasExpiry) {
                        drawCursor(gfx, marginX + contentWidth - 13, top1 + 2);
                        if (i == selectedIndex) {
                            // The expiry text joins days with "n" and hours with "g", skipping
                            // zero parts. For example, 2 days and 5 hours give "2n5g", and 0 days
                            // with 3 hours give "3g".
                            Fonts.selectedFont.drawString(gfx, new StringBuffer(String.valueOf(item.expireDays > 0 ? new StringBuffer(String.valueOf(item.expireDays)).append("n").toString() : "")).append(item.expireHours > 0 ? new StringBuffer(String.valueOf(item.expireHours)).append("g").toString() : "").toString(), marginX + contentWidth - 24, top2 + 5, 1);
                        } else {
                            Fonts.plainFont.drawString(gfx, new StringBuffer(String.valueOf(item.expireDays > 0 ? new StringBuffer(String.valueOf(item.expireDays)).append("n").toString() : "")).append(item.expireHours > 0 ? new StringBuffer(String.valueOf(item.expireHours)).append("g").toString() : "").toString(), marginX + contentWidth - 24, top2 + 5, 1);
                        }
                    }
                }

                if (item != null && item.template != null) {
                    int textOffsetX = item.template.category == 5 ? 7 : 0;
                    // An upgrade level above zero appends " +level" to the name, for example
                    // "Sword +3". Category 5 names start 12 pixels further right.
                    font.drawString(gfx, new StringBuffer(String.valueOf(item.template.name)).append(item.upgradeLevel > 0 ? new StringBuffer(" +").append(item.upgradeLevel).toString() : "").toString(), left2 + 5 + textOffsetX + (item.template.category == 5 ? 5 : 0), top2 + 5, 0);

                    // A quantity is drawn over the icon only when it is above 1.
                    if (item.quantity > 1) {
                        Fonts.accentFont.drawOutlined(gfx, new StringBuffer(String.valueOf(item.quantity)).toString(),
                                left + 23, top1 + 10, 0, Fonts.plainFont);
                    }

                    // Picks one of five 15-pixel cells in backgroundImage from durability.
                    // Durability 100 gives cell 0, 50 gives cell 3, and 0 would give 5, which is
                    // clamped to cell 4.
                    int borderY = 5 - item.durability / 20;
                    if (borderY == 5) {
                        borderY = 4;
                    }

                    int borderX = originX + contentWidth + 3;
                    gfx.drawRegion(backgroundImage, 0, borderY * 15, 15, 15, 0, borderX, top2 + height2 + 3, 40);
                }

                // drawDetails draws the selected item's expanded detail area below its row.
                if (i == selectedIndex) {
                    drawDetails(gfx, top2, item);
                }
            }
        }
        paintList(gfx);
    }

    /**
     * Releases every static image, label table and level table and zeroes barWidth and
     * defaultHeight. These fields are shared by all ListPanel instances, so they must be reloaded
     * before any instance paints again.
     */
    public static void clears() {
        arrowIcon2 = null;
        iconImage = null;
        heroTabLabels = null;
        bagTabLabels = null;
        coinTabLabels = null;
        equipTabLabels = null;
        backgroundImage = null;
        paneImage = null;
        panelIcon = null;
        arrowNormal = null;
        arrowSelected = null;
        altBg = null;
        topLeftImage = null;
        cornerBottomLeftImage = null;
        cornerBottomRightImage = null;
        edgeBottomImage = null;
        arrowUp = null;
        arrowDown = null;
        arrowLongNormal = null;
        arrowLongSelected = null;
        edgeLeftImage = null;
        edgeRightImage = null;
        barWidth = 0;
        defaultHeight = 0;
        tabNames = null;
        iconList = null;
        buttonPressedImage = null;
        buttonImage = null;
        buttonLabels = null;
        currentCategory = null;
        levelCaps = null;
        costTable = null;
        gemValues = null;
        levelCaps2 = null;
        defaultLabels = null;
    }
}
