package c;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import c.coreLG.GameCanvas;

/**
 * Panel that lists and paints rows for several screen types (friend list, stat grid, trade rows)
 * and handles row selection; screenType picks which layout is active.
 */
public final class Sprites2 implements ActionListener {

    public boolean shown;
    public int offsetX;
    public int panelY;
    public int panelWidth;
    private int rowHeight;
    public int scrollLimit;
    public int scrollOffset;
    private int scrollSpeed;
    private int scrollStep;
    private int scrollX;
    private static Image coinIcon;
    public static Image iconImage;
    public int screenType;
    public int tab;
    private int[] counters;
    private String[][] tabLabels;
    private int[] filteredIndexes;
    private static String[][] labelTable;
    private static String[][] labelTableAlt;
    private static String[][] labelTableB;
    private static String[][] labelTableC;
    private String[][] barLabels;
    private String[][] barTitles;
    public String[][] altLabels;
    public String[][][] details;
    private static Image backgroundImage2;
    public int itemCount;
    private Item selectedItem;
    public Card[] candidates;
    public Card[] cardsB;
    public MenuList altList;
    public Item[] bagItems;
    public Item[] altItemList;
    private static Image iconTabOn;
    private static Image backgroundImage;
    private static Image iconCursor;
    private static Image iconArrow;
    private static Image arrowImage;
    private static Image bannerImage;
    private static Image iconCoin;
    private static Image iconFrameL;
    private static Image bd3Image;
    public static Image buffIcon;
    public static Image coinImage;
    private static Image firstIcon;
    public static Image borderImage;
    private static Image buaImage1;
    private static Image emptySlotImage;
    public static int rowWidth;
    private static int labelInset;
    private int listX;
    private int listY;
    public int listWidth;
    private int listHeight;
    public InfoBox infoBox;
    private int selectedListIndex;
    public boolean active;
    public boolean confirmed;
    private boolean dirty;
    public String title;
    public int modeValue;
    public static String[] labels;
    private boolean compact;
    private int dragOffset;
    private int expandOffset;
    private int extraHeight;
    public static Image[] icons;
    private static Image background;
    private static Image iconHover;
    public boolean editing;
    private MenuList activeMenu;
    public ChatDraft popup;
    private static String[] commandNames;
    public MenuList friendList;
    public MenuList entryList;
    private String[] detailLines;
    private int selectedRowHeight;
    private int textWidth;
    private boolean showExtra;
    public static String defaultTitle;
    private int[] typeColors;
    public static int[] hpValues;
    public static int[] attackValues;
    public static int[] costTable;
    public static int[] itemMaxes;
    public MenuList inventoryList;
    public MenuList listB;
    private boolean closing;
    public boolean hasPending;
    private boolean actionLocked;
    private static String[][] defaultRows;
    private int goldTotal;
    public int goldSpent;

    private void showChatDetail(Card card)
    {
        String text = "|0|" + card.name;
        String[] sArray = FontSet.detailFont.splitLines(card.description, listWidth - 60);
        for (int i = 0; i < sArray.length; i++)
            text = text + "\n|1|" + sArray[i];

        text += "\n--";
        text += "\n|0|" + Strings.cardValueLabel() + ": " + card.value;
        text += "\n|0|" + Strings.cardAmountLabel() + ": " + card.amount + "/" + card.maxAmount;
        text += "\n|3|" + Strings.priceLabel() + ": " + Format.formatNumber(card.price);
        new StringBuffer("chat= ").append(text);
        Audio.refresh();
        layoutText(text, null);
    }

    private void layoutText(String text, Item item)
    {
        detailLines = FontSet.textFont.splitLines(text, textWidth - 10);
        // Row height grows 12 pixels per wrapped line, plus 33 when the menu has buttons. For
        // example, 3 lines with a non-empty menu and rowHeight 50 give 36 + 33 + 50 = 119.
        if (activeMenu.size() > 0)
            selectedRowHeight = detailLines.length * 12 + 33 + rowHeight;
        else
            selectedRowHeight = detailLines.length * 12 + rowHeight;
        // Items with options get 10 more pixels for the extra line, and showExtra tells the
        // painter to draw it.
        if (item != null)
            if (item.optionCount > 0)
            {
                selectedRowHeight += 10;
                showExtra = true;
            } else
            {
                showExtra = false;
            }
        else
            showExtra = false;
        buildMenuLabels();
        expandOffset = 0;
        // extraHeight is how far the selected row extends past its normal height; expandOffset
        // restarts at 0 so the expansion animates from closed.
        extraHeight = selectedRowHeight - (rowHeight - 1);
    }

    public static int getZero()
    {
        return 0;
    }

    public static void logEntry(int code, String message) {
        if (message != null && !message.equals("")) {
            new StringBuffer(String.valueOf(Strings.logPrefix())).append(" ").append(message);
            return;
        }
        new StringBuffer(String.valueOf(Strings.logPrefix())).append(" ").append(code);
        new StringBuffer(String.valueOf(code));
    }

    public final void setItemText(int index, String text)
    {
        // The entry at index must be a MessageBox, otherwise the cast throws.
        MessageBox box;
        (box = (MessageBox) entryList.elementAt(index)).text = text;
    }

    public final void showPanel() {
        // The draft is created once and reused, and each call sends the current input field text.
        if (popup == null)
            popup = new ChatDraft();
        popup.text = GameCanvas.inputDialog.textField.getText();
        popup.send(false);
    }

    public final void resetList() {
        screenType = 22;
        setViewMode(0);
        rowHeight = 50;
        itemCount = friendList.size();
        updateScrollBounds();
    }

    private void paintItems(Graphics g) {
        // Only rows that intersect the visible window are painted. first is the row at the top of
        // the scroll and last is one past the bottom, clamped to the list size.
        int first = scrollOffset / rowHeight;
        int last = (scrollOffset + listHeight) / rowHeight + 1;
        if (first < 0)
            first = 0;
        if (last > friendList.size())
            last = friendList.size();

        g.setClip(listX, listY, listWidth, listHeight);
        g.translate(0, -scrollOffset);
        for (int row = first; row < last; row++) {
            MemberInfo entry = (MemberInfo) friendList.elementAt(row);
            int iconX = listX;
            int iconY = listY + row * rowHeight;
            int iconHeight = rowHeight - 1;
            int textX = listX + 32;
            int rowY = listY + row * rowHeight;
            int rowTextWidth = listWidth - 32;
            int height = rowHeight - 1;

            FontSet font = FontSet.normalFont;
            // The selected row is clipped to its expanded height, so detail text cannot spill over
            // the rows below it.
            if (row == selectedListIndex) {
                height = selectedRowHeight;
                font = FontSet.highlightFont;
                g.setClip(2 + offsetX, rowY, listWidth, iconHeight + expandOffset);
            }

            // Rows below the selected one move down by the current expansion so they do not
            // overlap its detail area.
            if (row > selectedListIndex) {
                iconY += expandOffset;
                rowY += expandOffset;
            }

            int color;
            if (row == selectedListIndex)
                color = 24725;
            else
                color = 11657202;

            g.setColor(color);
            g.fillRect(2 + offsetX, rowY, rowWidth, height);
            for (int star = 0; star < entry.stars; star++)
                g.drawRegion(coinIcon, 0, 14, 12, 14, 0, iconX + 9 + star * 10, iconY + 10, 3);

            (row != selectedListIndex ? FontSet.accentFont : FontSet.titleFont).drawString(g, entry.name,
                    listX + labelInset, rowY + 1, 2);

            int barX = listX + labelInset - 50;
            int barY = rowY + 14;
            int progress = entry.progress;
            TrainingScreen.drawBarFrame(TrainingScreen.barFrameLeft, TrainingScreen.barFrameMiddle,
                    TrainingScreen.barFrameRight, barX, barY, 100, g);
            {
                // progress bar of width 100: left cap, middle segments up to 85, right cap
                Image fillLeft = TrainingScreen.barFillLeft;
                Image fillMiddle = TrainingScreen.barFillMiddle;
                Image fillRight = TrainingScreen.barFillRight;
                float top = barY;
                float left = barX;

                int filled = 0;
                // Middle segments start at x=15 and step by 15 up to 75; each draws at most 15
                // pixels, clipped to what remains of progress. With progress 40, segments at 15
                // and 30 draw 15 and 10 pixels, and the ones at 45, 60 and 75 are skipped.
                for (int step = 15; step <= 70; step += 15) {
                    filled += 15;
                    if (filled < progress) {
                        g.drawRegion(fillMiddle, 0, 0, progress - filled > 15 ? 15 : progress - filled, 7, 0,
                                left + filled, top, 0);
                    }
                }

                // The segment from 75 to 85 is at most 10 pixels wide, so progress 80 draws 5
                // pixels here; a frame image used as the fill is drawn 8 pixels tall instead of 7.
                if (fillMiddle == TrainingScreen.barFrameMiddle) {
                    if (75 < progress) {
                        g.drawRegion(fillMiddle, 0, 0, progress - 75 > 10 ? 10 : progress - 75, 8, 0,
                                left + 75.0F, top, 0);
                    }
                } else if (75 < progress) {
                    g.drawRegion(fillMiddle, 0, 0, progress - 75 > 10 ? 10 : progress - 75, 7, 0,
                            left + 75.0F, top, 0);
                }

                if (progress > 0) {
                    g.drawRegion(fillLeft, 0, 0, progress > 15 ? 15 : progress, 7, 0, left + 0.0F, top, 0);
                }

                // The right cap covers 85 to 100, so progress 100 draws the full 15 pixels and
                // progress 85 or less draws nothing.
                if (85 < progress) {
                    g.drawRegion(fillRight, 0, 0, progress - 85 > 15 ? 15 : progress - 85, 7, 0,
                            left + 85.0F, top, 0);
                }
            }

            FontSet.highlightFont.drawString(g, entry.current + "/" + entry.max, listX
                    + (listWidth >> 1), rowY + 12, 2);
            font.drawString(g, String.valueOf(entry.points), textX
                    + rowTextWidth - 17, rowY + 5, 1);
            g.drawImage(coinImage, textX + rowTextWidth - 16, rowY + 1, 0);
            for (int line = 0; line < entry.lines.length; line++) {
                font.drawString(g, entry.lines[line], listX + labelInset, rowY + 24 + line * 12, 2);
            }

            // drawPanel changes the translation and clip. The translation is rebuilt from scratch
            // (horizontal scroll, offsetX, then vertical scroll) and the list clip is restored
            // before the next row is drawn.
            if (row == selectedListIndex) {
                drawPanel(g, 2 + offsetX, rowY + rowHeight - 1);
                g.translate(-g.getTranslateX(), -g.getTranslateY());
                g.translate(-scrollX, 0);
                g.translate(offsetX, 0);
                g.setClip(-1000, -1000, 2000, 2000);

                g.setClip(listX, listY, listWidth, listHeight);
                g.translate(0, -scrollOffset);
            }
        }
    }

    public final void resetGrid() {
        screenType = 25;
        setViewMode(0);
        itemCount = hpValues.length;
        updateScrollBounds();
    }

    private void paintGrid(Graphics g) {
        g.setColor(16711680);
        g.setClip(listX, listY, listWidth, listHeight);
        g.translate(0, -scrollOffset);
        for (int row = 0; row < attackValues.length; row++) {
            int textX = listX + 36;
            int rowY = listY + row * rowHeight;
            int textAreaWidth = listWidth - 36;
            int height = rowHeight - 1;
            int iconX = listX;
            int iconY = listY + row * rowHeight;
            int iconHeight = rowHeight - 1;

            // Rows are culled by comparing their on-screen y, after scrolling, against the list
            // window, with one row of margin above it.
            if (rowY - scrollOffset <= listY + listHeight
                    && rowY - scrollOffset >= listY - rowHeight) {
                g.setColor(row == selectedListIndex ? 16383818 : 15196114);
                g.fillRect(textX, rowY, textAreaWidth, height);
                // attackValues[row] indexes typeColors, so every value must be a valid index into
                // it.
                g.setColor(typeColors[attackValues[row]]);
                g.fillRect(iconX, iconY, 34, iconHeight);
                // A value of -1 marks a row with no number and no cost text.
                if (hpValues[row] != -1) {
                    if (attackValues[row] != 1) {
                        FontSet.boldFont.drawString(g, String.valueOf(hpValues[row]), iconX + 17, rowY + 6, 2);
                    } else {
                        FontSet.normalFont.drawString(g, String.valueOf(hpValues[row]), iconX + 17, rowY + 6, 2);
                    }

                    FontSet.smallFont.drawString(g, costTable[row] + "/" + itemMaxes[row], textX + 5, rowY + 6, 0);
                }

                if (row == selectedListIndex) {
                    drawPanel(g, 2 + offsetX, rowY + rowHeight - 1);

                    g.translate(-g.getTranslateX(), -g.getTranslateY());
                    g.translate(-scrollX, 0);
                    g.translate(offsetX, 0);
                    g.setClip(-1000, -1000, 2000, 2000);
                    g.setClip(listX, listY, listWidth, listHeight);
                    g.translate(0, -scrollOffset);
                }
            }
        }
    }

    public final void updateCount(boolean own) {
        // Three fixed rows follow the items: money, lock and accept.
        itemCount = own ? inventoryList.size() + 3 : listB.size() + 3;
        // In touch mode nothing starts selected (-1); otherwise the first row does.
        selectedListIndex = GameCanvas.touchMode ? -1 : 0;
        updateScrollBounds();
    }

    public final void onOpen(Player player) {
        screenType = 24;
        // Trade screens always use defaultRows as their detail table.
        details[screenType] = defaultRows;
        actionLocked = false;
        closing = false;
        hasPending = false;
        // Both offers start empty, with zero gold on each side.
        inventoryList.removeAllElements();
        listB.removeAllElements();
        goldTotal = 0;
        goldSpent = 0;

        if (this.equals(GameCanvas.mainScreen)) {
            setViewMode(0);
        }
        if (tab == 0)
            setupItemList();
        if (tab == 1)
            updateCount(true);
        if (tab == 2)
            updateCount(false);
    }

    private void onSelect() {
        GameCanvas.resetKeys();
        if (tab == 0 && this.equals(GameCanvas.mainScreen)) {
            showItemMenu();
            return;
        }
        // The second screen or tab 2 reads listB; the main screen reads its own listB.
        // selectedListIndex must be a valid index there.
        if (tab == 0 && this.equals(GameCanvas.secondScreen) || tab == 2) {
            if (this.equals(GameCanvas.secondScreen)) {
                selectedItem = (Item) GameCanvas.secondScreen.listB
                        .elementAt(selectedListIndex);
            } else {
                selectedItem = (Item) GameCanvas.mainScreen.listB
                        .elementAt(selectedListIndex);
            }

            activeMenu = new MenuList("");
            activeMenu.addElement(new Button(Strings.backLabel(), this, 8000, selectedItem));
            if (selectedItem != null) {
                buildInfoText(selectedItem);
            } else
                infoBox = null;
        }
        if (tab == 1) {
            // the last three rows are: money offer, lock toggle, accept
            if (selectedListIndex == itemCount - 3) {
                if (closing) {
                    return;
                }
                if (GameCanvas.currentDialog == null) {
                    (GameCanvas.inputDialog = new ChatDialog()).setup(Strings.moneyInputTitle, new Button(
                            Strings.okLabel(), this, 7003, null), new Button(Strings.backLabel(), this, 7005, null), 1);

                    GameCanvas.inputDialog.show();
                    if (GameCanvas.touchMode && Graphics.scale > 1) {
                        GameCanvas.inputDialog.textField.requestFocus();
                    }
                }
                return;
            }
            // The lock row toggles closing. When it becomes true, the action is cancelled and
            // trade action 5 is sent. When it becomes false, the screen closes and action 3 is
            // sent. While actionLocked is set, a press only clears actionLocked.
            if (selectedListIndex == itemCount - 2) {
                if (!actionLocked) {
                    closing = !closing;
                    if (closing) {
                        cancel();
                        RequestSender.getInstance().sendTradeAction((byte) 5, -1, (byte) -1, -1);
                        return;
                    }
                    closeScreen();
                    MemberInfo.prepare();
                    RequestSender.getInstance().sendTradeAction((byte) 3, -1, (byte) -1, -1);
                    return;
                }
                actionLocked = false;
                return;
            }
            if (selectedListIndex == itemCount - 1) {
                // Confirmation is offered only when this side is closed, not locked, and the
                // partner has a pending state.
                if (closing && !actionLocked && hasPending) {
                    GameCanvas.showConfirm(Strings.tradeConfirmText,
                            new Button(Strings.yesLabel(), this, 7002, null),
                            new Button(Strings.noLabel(), this, 4005, null));
                }
            } else {
                // Item rows ignore selection while closing, so the offer cannot be inspected once
                // it is locked.
                if (closing) {
                    return;
                }
                selectedItem = (Item) GameCanvas.mainScreen.inventoryList
                        .elementAt(selectedListIndex);
                activeMenu = new MenuList("");
                activeMenu.addElement(new Button(Strings.backLabel(), this, 8000, selectedItem));
                if (selectedItem != null) {
                    buildInfoText(selectedItem);
                    return;
                }
                infoBox = null;
            }
        }
    }

    private void paintRows(Graphics g, boolean own)
    {
        g.setColor(16711680);
        g.setClip(listX, listY, listWidth, listHeight);
        g.translate(0, -scrollOffset);
        Vector items = own ? inventoryList : listB;
        for (int i = 0; i < itemCount; i++)
        {
            int iconX = listX;
            int iconY = listY + i * rowHeight;
            int iconHeight = rowHeight - 1;
            int textX = listX + 32;
            int rowY = listY + i * rowHeight;
            int height = rowHeight - 1;
            // Only item rows expand; the three fixed trailing rows keep their normal height.
            if (i == selectedListIndex && i < itemCount - 3)
            {
                height = selectedRowHeight;
                g.setClip(2 + offsetX, rowY, listWidth, iconHeight + expandOffset);
            }
            if (i > selectedListIndex)
            {
                iconY += expandOffset;
                rowY += expandOffset;
            }
            if (rowY - scrollOffset <= listY + listHeight && rowY - scrollOffset >= listY - rowHeight)
            {
                if (i == itemCount - 1)
                {
                    if (own)
                    {
                        g.setColor(11657202);
                        g.fillRect(2 + offsetX, rowY, rowWidth, height);
                        if (!closing)
                        {
                            if (!hasPending)
                                FontSet.normalFont.drawString(g, Strings.acceptPrefix + Strings.notYetSuffix, listX + listWidth / 2, rowY + height / 2 - 4, 2);
                            else
                                FontSet.normalFont.drawString(g, Strings.acceptPrefix + Strings.doneSuffix, listX + listWidth / 2, rowY + height / 2 - 4, 2);
                        }
                        else if (hasPending)
                        {
                            g.setColor(11657202);
                            g.fillRect(2 + offsetX, rowY, rowWidth, height);

                            g.drawImage(i == selectedListIndex ? TrainingScreen.buttonSelected : TrainingScreen.button, listX + listWidth - 5, rowY + 2, Audio.anchorRight);
                            (i == selectedListIndex ? FontSet.accentFont : FontSet.labelFont).drawString(g, Strings.acceptText, listX + listWidth - 22, rowY + 7, 2);
                            FontSet.normalFont.drawString(g, Strings.acceptPrefix + Strings.doneSuffix, listX + 5, rowY + height / 2 - 4, 0);
                        }
                        else
                        {
                            FontSet.normalFont.drawString(g, Strings.acceptPrefix + Strings.notYetSuffix, listX + listWidth / 2, rowY + height / 2 - 4, 2);
                        }
                    }
                }
                else
                if (i == itemCount - 2)
                {
                    if (own)
                    {
                        g.setColor(11657202);
                        g.fillRect(2 + offsetX, rowY, rowWidth, height);
                        if (!actionLocked)
                        {
                            if (!closing)
                            {
                                g.drawImage(i == selectedListIndex ? TrainingScreen.buttonSelected : TrainingScreen.button, listX + listWidth - 5, rowY + 2, Audio.anchorRight);
                                (i == selectedListIndex ? FontSet.accentFont : FontSet.labelFont).drawString(g, Strings.lockText, listX + listWidth - 22, rowY + 7, 2);
                                FontSet.normalFont.drawString(g, Strings.lockPrefix + Strings.notYetSuffix, listX + 5, rowY + height / 2 - 4, 0);
                            }
                            else
                            {
                                g.drawImage(i == selectedListIndex ? TrainingScreen.buttonSelected : TrainingScreen.button, listX + listWidth - 5, rowY + 2, Audio.anchorRight);
                                (i == selectedListIndex ? FontSet.accentFont : FontSet.labelFont).drawString(g, Strings.unlockText(), listX + listWidth - 22, rowY + 7, 2);
                                FontSet.normalFont.drawString(g, Strings.lockPrefix + Strings.doneSuffix, listX + 5, rowY + height / 2 - 4, 0);
                            }
                        }
                    }
                    else
                    {
                        if (!hasPending)
                            FontSet.labelFont.drawString(g, Strings.partnerWaitingText, listX + listWidth / 2, rowY + height / 2 - 4, 2);
                        else
                            FontSet.labelFont.drawString(g, Strings.partnerReadyText, listX + listWidth / 2, rowY + height / 2 - 4, 2);
                    }
                }
                else
                if (i == itemCount - 3)
                {
                    if (closing)
                    {
                        {
                            g.setColor(8967679);
                            g.fillRect(2 + offsetX, rowY, rowWidth, height);
                        }
                        {
                            g.setColor(8967679);
                            g.fillRect(iconX, iconY, 32, iconHeight);
                        }
                    }
                    else
                    {
                        {
                            g.setColor(i == selectedListIndex ? 24725 : 11657202);
                            g.fillRect(2 + offsetX, rowY, rowWidth, height);
                        }

                        {
                            g.setColor(i == selectedListIndex ? 24725 : 11657202);
                            g.fillRect(iconX, iconY, 32, iconHeight);
                        }
                    }
                    g.drawImage(buffIcon, iconX + 16, iconY + iconHeight / 2, 3);
                    // The own side shows goldTotal and the partner side shows goldSpent.
                    FontSet.smallFont.drawString(g, new StringBuffer(String.valueOf(Format.formatNumber((long) (own ? goldTotal : goldSpent)))).append(" ").append(Strings.currencyName()).toString(), textX + 5, rowY + 11, 0);
                    FontSet.boldFont.drawString(g, Strings.moneyTitle, textX + 5, rowY, 0);
                }
                else
                {
                    // An empty item list ends the whole paint pass, so rows after this one and the
                    // scroll arrows are not painted.
                    if (items.size() == 0)
                        return;
                    if (closing)
                    {
                        {
                            g.setColor(8967679);
                            g.fillRect(2 + offsetX, rowY, rowWidth, height);
                        }
                        {
                            g.setColor(8967679);
                            g.fillRect(iconX, iconY, 32, iconHeight);
                        }
                    }
                    else
                    {
                        {
                            g.setColor(i == selectedListIndex ? 24725 : 11657202);
                            g.fillRect(2 + offsetX, rowY, rowWidth, height);
                        }

                        {
                            g.setColor(i == selectedListIndex ? 24725 : 11657202);
                            g.fillRect(iconX, iconY, 32, iconHeight);
                        }
                    }
                    FontSet font = FontSet.normalFont;
                    if (i == selectedListIndex)
                    {
                        height = selectedRowHeight;
                        font = FontSet.boldFont;
                        g.setClip(2 + offsetX, rowY, listWidth, iconHeight + expandOffset);
                    }

                    Item item = (Item) items.elementAt(i);
                    if (i > selectedListIndex)
                    {
                        iconY += expandOffset;
                        rowY += expandOffset;
                    }
                    {
                        int color = 11657202;
                        if (i == selectedListIndex)
                            color = 24725;
                        else
                        if (i < 7)
                            color = 14281983;
                        else if (Player.slots[i - 7] != null)
                            if (Player.slots[i - 7].highlighted)
                            {
                                color = 16755251;
                            }
                            else if (GameCanvas.mainScreen != null && (GameCanvas.mainScreen.screenType == 19 || GameCanvas.mainScreen.screenType == 20) && Player.slots[i - 7].marked)
                            {
                                color = 8967679;
                            }
                        g.setColor(color);
                    }
                    g.fillRect(2 + offsetX, rowY, rowWidth, height);
                    if (item != null && item.template != null)
                    {
                        // Type 5 icons shift 5 pixels right and types 10 and 12 shift 5 pixels
                        // left.
                        int iconCenterX = iconX + 16 + (item.template.type == 5 ? 5 : 0) + (item.template.type != 10 && item.template.type != 12 ? 0 : -5);
                        int iconCenterY = iconY + iconHeight / 2;
                        ItemIcons.draw(g, item.template.iconId, iconCenterX, iconCenterY, 0, 3, true);
                        if (item.priced)
                        {
                            drawBlinkIcon(g, offsetX + listWidth - 13, iconY + 2);
                            if (i == selectedListIndex)
                            {
                                // Price text is the coin amount with "n" and the gold amount with
                                // "g". It is empty when both are 0, and 5 coins with 20 gold gives
                                // "5n20g".
                                String price = (item.coinPrice > 0 ? item.coinPrice + "n" : "") + (item.goldPrice > 0 ? item.goldPrice + "g" : "");
                                FontSet.highlightFont.drawString(g, price, offsetX + listWidth - 24, rowY + 5, 1);
                            }
                            else
                            {
                                String price = (item.coinPrice > 0 ? item.coinPrice + "n" : "") + (item.goldPrice > 0 ? item.goldPrice + "g" : "");
                                FontSet.normalFont.drawString(g, price, offsetX + listWidth - 24, rowY + 5, 1);
                            }
                        }
                    }
                    if (item != null && item.template != null)
                    {
                        int nameShift = item.template.type != 5 ? 0 : 7;
                        String name = item.template.name + (item.upgrade > 0 ? " +" + item.upgrade : "");
                        font.drawString(g, name, textX + 5 + nameShift + (item.template.type == 5 ? 5 : 0), rowY + 5, 0);
                        if (item.quantity > 1)
                            FontSet.boldFont.drawString(g, String.valueOf(item.quantity), iconX + 23, iconY + 10, 0, FontSet.normalFont);
                        // durability shown as one of five 15x15 frames
                        int wear = 5 - item.durability / 20;
                        if (wear == 5)
                            wear = 4;
                        g.drawRegion(backgroundImage2, 0, wear * 15, 15, 15, 0, listX + listWidth + 3, rowY + height + 3, 40);
                    }
                    if (i == selectedListIndex)
                        drawItemDetail(g, rowY, item);
                }
            }
        }
        paintScrollArrows(g);
    }

    /**
     * Releases every static image and table so they can be collected; they must be loaded again
     * before any paint method runs.
     */
    public static void clears() {
        coinIcon = null;
        iconImage = null;
        labelTable = null;
        labelTableAlt = null;
        labelTableB = null;
        labelTableC = null;
        backgroundImage2 = null;
        iconTabOn = null;
        backgroundImage = null;
        iconCursor = null;
        iconArrow = null;
        arrowImage = null;
        bannerImage = null;
        iconCoin = null;
        iconFrameL = null;
        bd3Image = null;
        buffIcon = null;
        coinImage = null;
        firstIcon = null;
        borderImage = null;
        buaImage1 = null;
        emptySlotImage = null;
        rowWidth = 0;
        labelInset = 0;
        labels = null;
        icons = null;
        background = null;
        iconHover = null;
        commandNames = null;
        defaultTitle = null;
        hpValues = null;
        attackValues = null;
        costTable = null;
        itemMaxes = null;
        defaultRows = null;
    }
}
