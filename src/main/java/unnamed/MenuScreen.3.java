/*
 * Paints a full-screen menu panel whose title and body depend on `mode`, with `tabIndex` choosing
 * a sub-view inside most modes. `paint` works in fixed layers: it resets the translation and
 * applies the horizontal scroll and margin, then draws the framed background, the title bar text,
 * the bottom toolbar and the mode's body through helper methods. It then resets the translation
 * again and draws the shared overlay, the info panel and any popup on top. Helpers such as
 * `drawSlots` read the shared panel geometry, scroll offsets, `selectedRow` and `dragY`. Each
 * helper rebuilds any transform it disturbs so that the rows after it line up.
 */
package unnamed;

import coreLG.GameScreen;
import coreLG.MyMidlet;

import javax.microedition.lcdui.Image;

/**
 * Holds per-screen layout and selection state, plus static images shared by every instance.
 */
public final class MenuScreen implements Drawable {
    /**
     * Added once as a translation in paint and again inside most x coordinates, so it shifts
     * drawing by more than its own value.
     */
    public int marginX;
    public int scrollOffset;
    public int width;
    public int height;
    private int rowHeight;
    /**
     * Vertical scroll used only by drawSlots; it is subtracted as a translation before the rows
     * are drawn.
     */
    public int scrollOffset2;
    public int scrollOffset3;
    /**
     * paint compares this against scrollX and draws the info panel only when the two are equal.
     */
    private int savedScroll;
    private int scrollX;
    public static Image background;
    public int mode;
    public int tabIndex;
    public String[][] labelRows;
    /**
     * Page count per tab. The title shows a page suffix only when a tab's count is above one.
     */
    public int[] itemCounts;
    /**
     * Zero-based current page per tab. The title adds one to it for display.
     */
    public int[] columnWidths;
    private static String[][] fallbackText;
    public String[][] menuLabels2;
    public String[][][] helpTexts;
    public int itemCount;
    private ChatMessage focusItem;
    public ChatMessage[] equipSlots;
    public ChatMessage[] archivedMessages;
    public ItemList leftList;
    public ItemList rightList;
    public Item[] inventory;
    public Item[] equipped;
    private Callback infoPanel;
    public static Image badgeImage;
    public static Image altBadgeImage;
    public static Image barImage;
    private static Image checkIcon;
    /**
     * Shown one-based as the current page in mode 21, tab 2, next to lastAction as the total.
     */
    public byte currentTabIndex;
    public byte lastAction;
    public static int panelWidth;
    /**
     * panelX, panelY, panelWidth2 and panelHeight form the clip rectangle for the list body in
     * drawSlots.
     */
    private int panelX;
    private int panelY;
    public int panelWidth2;
    private int panelHeight;
    /**
     * In mode 21, tab 0 it is offset by two to index ChatMessage2.messages. In drawSlots it marks
     * the expanded row.
     */
    private int selectedRow;
    public boolean canJoin;
    public boolean inGuild;
    private String[][] chatLines2;
    private boolean dirty2;
    /**
     * Extra vertical space inserted below the selected row. Every later row is pushed down by this
     * amount.
     */
    private int dragY;
    private Fighter inventoryGrid;
    public ColorTable popup;
    private boolean canDuplicate;
    private ItemList friendList;
    /**
     * Fill height used for the selected row instead of the normal rowHeight - 1.
     */
    private int selectedRowHeight;
    /**
     * When false, mode 21, tab 1 shows the empty text. When true it draws focusItem's details.
     */
    public boolean emptyState;
    private static String[][] cachedLabels;

    public final void paint(CanvasGraphics gfx) {
        // Clears any translation left by earlier drawing, then shifts left by scrollX and right by
        // marginX. Everything up to the overlay is drawn in this scrolled space.
        gfx.translate(-gfx.getTranslateX(), -gfx.getTranslateY());
        gfx.translate(-scrollX, 0);
        gfx.translate(marginX, 0);
        // A clip far larger than the screen, so that a clip left from a previous frame cannot cut
        // off the frame.
        gfx.setClip(-1000, -1000, 2000, 2000);
        // framed panel background
        gfx.setColor(0x4072);
        // Three fills, each inset one more pixel, leave a two-pixel border. For width 176, the
        // innermost fill is 172 wide.
        gfx.fillRect(marginX, 0, width, height);
        gfx.setColor(0x72AD);
        gfx.fillRect(marginX + 1, 0 + 1, width - 2, height - 2);
        gfx.setColor(0x77CFF4);
        gfx.fillRect(marginX + 2, 0 + 2, width - 4, height - 4);
        // title bar
        gfx.setColor(0x9DE0);
        // The title band covers y 30 to 57, and most titles are drawn at y 38, centred on marginX
        // + width/2.
        gfx.fillRect(marginX + 1, 30, width - 2, 28);
        // Draw title text per mode
        switch (mode) {
            case 0:
            case 1:
                // Any tabIndex past the last itemTable entry shows the equipment title instead of
                // the item prompt.
                if (tabIndex <= Fighter.itemTable.length - 1) {
                    String label = "Chọn một vật phẩm";
                    // Example: columnWidths[tab] = 1 and itemCounts[tab] = 3 give the suffix "
                    // (Trang 2/3)". A count of one adds nothing.
                    if (itemCounts[tabIndex] > 1) {
                        label = label + " (Trang " + (columnWidths[tabIndex] + 1) + "/" + itemCounts[tabIndex] + ")";
                    }
                    FontSet.textFont.drawString(gfx, label, marginX + (width >> 1), 38, 2);
                } else
                    FontSet.textFont.drawString(gfx, "Trang bị", marginX + (width >> 1), 38, 2);
                break;
            case 2:
            case 4:
            case 5:
                FontSet.textFont.drawString(gfx, "Chọn một vật phẩm", marginX + (width >> 1), 38, 2);
                break;
            case 7:
                FontSet.textFont.drawString(gfx, "Chọn tiềm năng", marginX + (width >> 1), 38, 2);
                break;
            case 8:
                FontSet.textFont.drawString(gfx, "Chọn phòng để chơi", marginX + (width >> 1), 38, 2);
                break;
            case 9:
                // The title switches on whether friendList is empty, so friendList must be set
                // before mode 9 is painted.
                if (friendList.size() == 0) {
                    FontSet.textFont.drawString(gfx, "Chưa có bạn bè", marginX + (width >> 1), 38, 2);
                } else {
                    FontSet.textFont.drawString(gfx, "Chọn người chơi", marginX + (width >> 1), 38, 2);
                }
                break;
            case 10:
                FontSet.textFont.drawString(gfx, "Chọn người chơi", marginX + (width >> 1), 38, 2);
                break;
            case 11:
                FontSet.textFont.drawString(gfx, "Chọn nhiệm vụ", marginX + (width >> 1), 38, 2);
                break;
            case 12:
                FontSet.textFont.drawString(gfx, "Chọn đội", marginX + (width >> 1), 38, 2);
                break;
            case 13:
                FontSet.textFont.drawString(gfx, "Chọn thành viên", width >> 1, 38, 2);
                break;
            case 14:
                FontSet.textFont.drawString(gfx, "Chọn mệnh giá", marginX + (width >> 1), 38, 2);
                break;
            case 16:
                if (tabIndex == 0) {
                    FontSet.textFont.drawString(gfx, "Chọn một vật phẩm", marginX + (width >> 1), 38, 2);
                }
                if (tabIndex == 1) {
                    FontSet.textFont.drawString(gfx, Strings.getLevelPrefix() + " " + GameScreen.levelInfo.major + "-" + GameScreen.levelInfo.minor, marginX + (width >> 1), 38, 2);
                }
                break;
            case 17:
            case 26:
                FontSet.textFont.drawString(gfx, "Chọn bản đồ chiến đấu", marginX + (width >> 1), 38, 2);
                break;
            case 18:
                FontSet.textFont.drawString(gfx, "Bảng xếp hạng", marginX + (width >> 1), 38, 2);
                break;
            case 21:
                // Tab 0 has three branches. With no owner it shows the no-item text. When canJoin
                // is false it shows either the owner's title and description (inGuild false) or
                // the owner's name, detail and progress (inGuild true). When canJoin is true it
                // shows the highlighted message.
                if (tabIndex == 0)
                    if (Fighter.self.owner == null)
                        FontSet.titleFont.drawString(gfx, Strings.getNoItemText(), panelWidth2 / 2, 36, 2);
                    else if (!canJoin)
                        if (!inGuild) {
                            // display title, description
                            ChatMessage self = Fighter.self.owner;
                            if (self != null) {
                                FontSet.titleFont.drawString(gfx, self.title, width / 2, 32, 2);
                                Panel.drawTitled(gfx, self.description, 0, 44, panelWidth2 - 5, rowHeight, FontSet.textFont);
                            }
                        } else { // draw owner title, name, detail and progress
                            ChatMessage self = Fighter.self.owner;
                            FontSet.titleFont.drawString(gfx, self.title, 5, 32, 0);
                            FontSet.textFont.drawString(gfx, Strings.getNameLabel() + " " + self.name, width - 5, 32, 1);
                            FontSet.textFont.drawString(gfx, Strings.getDetailLabel() + ": " + self.detail, 5, 44, 0);
                            FontSet.numberFont.drawString(gfx, self.current + "/" + self.max, width - 5, 44, 1);
                        }
                    else if (selectedRow >= 2 && selectedRow <= itemCount - 1) {
                        // draw the currently highlighted message
                        ChatMessage2 cm = (ChatMessage2) ChatMessage2.messages.elementAt(selectedRow - 2);
                        cm.drawMessage(gfx, 5, 32, true);
                    }
                if (tabIndex == 1) {
                    // A false emptyState takes the empty branch, so focusItem is only read when
                    // emptyState is true.
                    if (emptyState == false)
                        FontSet.titleFont.drawString(gfx, Strings.getEmptyText(), width / 2, 37, 2);
                    else {
                        ChatMessage msg = focusItem;
                        FontSet.titleFont.drawString(gfx, msg.title, 5, 32, 0);
                        FontSet.textFont.drawString(gfx, Strings.getDetailLabel() + ": " + msg.detail, 5, 44, 0);
                        FontSet.numberFont.drawString(gfx, msg.current + "/" + msg.max, width - 5, 44, 1);
                    }
                }
                if (tabIndex == 2) {
                    FontSet.titleFont.drawString(gfx, Fighter.self.owner.title, 5, 32, 0);
                    FontSet.textFont.drawString(gfx, Strings.getNameLabel() + ": " + Fighter.self.owner.name, 5, 44, 0);
                    // Page text is currentTabIndex + 1 over lastAction. For example, 0 and 4 give
                    // "1/4".
                    FontSet.numberFont.drawString(gfx, Strings.getPageLabel() + " " + (currentTabIndex + 1) + "/" + (lastAction), width - 5, 44, 1);
                }

                if (tabIndex == 3)
                    if (equipped == null) {
                        FontSet.titleFont.drawString(gfx, "Vật phẩm hỗ trợ đội", 5, 32, 0);
                        FontSet.textFont.drawString(gfx, "Vui lòng mua tại cửa hàng", 5, 44, 0);
                    } else {
                        FontSet.titleFont.drawString(gfx, "Vật phẩm hỗ trợ đang dùng", width / 2, 35, 2);
                    }
                break;
            case 22:
                FontSet.textFont.drawString(gfx, "Hoàn thành nhiệm vụ để nhận thưởng", marginX + (width >> 1), 38, 2);
                break;
            case 23:
                if (tabIndex == 3)
                    FontSet.textFont.drawString(gfx, Strings.getPrefixText() + " " + MapInfo.mapFlag, marginX + (width >> 1), 38, 2);
                break;
            case 24:
                // Two label lines are drawn only on tabs 0 and 1, and only when this screen equals
                // GameScreen.activeMenu.
                if ((tabIndex == 0 || tabIndex == 1) && equals(GameScreen.activeMenu)) {
                    FontSet.numberFont.drawString(gfx, Strings.firstLabel + ", " + Strings.secondLabel, marginX + (panelWidth >> 1), 32, 2, FontSet.highlightFont);
                    FontSet.numberFont.drawString(gfx, Strings.thirdLabel + ", " + Strings.fourthLabel, marginX + (panelWidth >> 1), 43, 2, FontSet.highlightFont);
                }
                break;
            case 25:
                if (tabIndex == 0) {
                    FontSet.textFont.drawString(gfx, "Chọn khu vực", marginX + (width >> 1), 38, 2);
                }
                break;
            case 27:
                FontSet.textFont.drawString(gfx, "Chọn tiền cược", marginX + (width >> 1), 38, 2);
                break;
            case 28:
                if (inventoryGrid != null)
                    FontSet.textFont.drawString(gfx, inventoryGrid.nameText, marginX + (width >> 1), 38, 2);
                break;
            case 29:
                FontSet.textFont.drawString(gfx, MyMidlet.player.nameText, marginX + (width >> 1), 38, 2);
                break;
        }
        // Bottom toolbar
        gfx.setColor(0x35476);
        // The toolbar fills the bottom 19 rows. Each label starts 13 pixels right of its badge, at
        // x + 34 and x + 123, and is vertically centred on height - 10.
        gfx.fillRect(marginX + 1, height - 20, width - 2, 19);
        gfx.drawImage(badgeImage, marginX + 21, height - 10, 3);
        gfx.drawImage(altBadgeImage, marginX + 110, height - 11, 3);
        FontSet.buttonFont.drawString(gfx, MyMidlet.player.leftLabel, marginX + 34, height - FontSet.buttonFont.getHeight() / 2 - 10, 0);
        FontSet.buttonFont.drawString(gfx, MyMidlet.player.rightLabel, marginX + 123, height - FontSet.buttonFont.getHeight() / 2 - 10, 0);

        drawTitle(gfx);
        // The body is drawn inside a try so that an exception from any helper still lets the
        // overlay, info panel and popup below be drawn.
        try {
            switch (mode) {
                case 0:
                case 1:
                    // Only the tab exactly one past the last item table draws inventory slots.
                    // Every other tab draws equipment rows.
                    if (tabIndex == Fighter.itemTable.length)
                        drawInventorySlots(gfx);
                    else
                        drawEquipRows(gfx);
                    break;
                case 2:
                    if (tabIndex == 0)
                        paintItemSlots(gfx);
                    else
                        paintInventoryRows(gfx);
                    break;
                case 4:
                    drawInventorySlots(gfx);
                    break;
                case 5:
                    if (tabIndex == 0)
                        paintItemSlots(gfx);
                    else if (tabIndex == 1)
                        paintInventoryRows(gfx);
                    else if (tabIndex == 2)
                        drawInventorySlots(gfx);
                    break;
                case 6:
                    drawEntryList(gfx);
                    break;
                case 7:
                    drawPriceList(gfx);
                    break;
                case 8:
                    drawItemList(gfx);
                    break;
                case 9:
                case 10:
                    paintPartyRows(gfx);
                    break;
                case 15:
                    drawStatList(gfx);
                    break;
                case 16:
                    if (tabIndex == 0)
                        paintInventoryRows(gfx);
                    else
                        paintTextRows(gfx);
                    break;
                case 17:
                    paintBosses(gfx);
                    break;
                case 18:
                    paintItemRows(gfx);
                    break;
                case 19:
                    if (tabIndex == 0)
                        paintEquipRows(gfx);
                    if (tabIndex == 1)
                        paintQueue(gfx);
                    break;
                case 20:
                    if (tabIndex == 0)
                        paintEquipRows(gfx);
                    if (tabIndex == 1)
                        paintQueue(gfx);
                    if (tabIndex == 2)
                        drawInventorySlots(gfx);
                    break;
                case 21:
                    // Tab 0 picks its view by whether chatLines2 has been set: slots when it is
                    // null, tabs otherwise.
                    if (tabIndex == 0)
                        if (chatLines2 == null)
                            paintSlots(gfx);
                        else
                            paintTabs(gfx);
                    if (tabIndex == 1)
                        paintSlots(gfx);
                    if (tabIndex == 2)
                        paintItems(gfx);
                    if (tabIndex == 3)
                        drawSlots(gfx);
                    break;
                case 22:
                    drawMessageList(gfx);
                    break;
                case 23:
                    if (tabIndex == 0)
                        drawInventorySlots(gfx);
                    else if (tabIndex == 1)
                        paintInventoryRows(gfx);
                    else if (tabIndex == 2)
                        paintItemSlots(gfx);
                    else
                        paintTextRows(gfx);
                    break;
                case 24:
                    if (tabIndex == 0) {
                        // The same tab 0 draws inventory slots only for the active menu. Otherwise
                        // it draws a plain list.
                        if (equals(GameScreen.activeMenu))
                            drawInventorySlots(gfx);
                        else
                            drawList(gfx, false);
                    }
                    if (tabIndex == 1)
                        drawList(gfx, true);
                    if (tabIndex == 2)
                        drawList(gfx, false);
                    break;
                case 25:
                    drawShopItems(gfx);
                    break;
                case 26:
                    paintBossIcons(gfx);
                    break;
                case 27:
                    paintLabels(gfx);
                    break;
                case 28:
                    if (inventoryGrid != null) {
                        // Draws a character card for inventoryGrid: body at the panel's left, then
                        // name and level text, a 7x7 marker, the label image at the right, and the
                        // detail panel 50 pixels below the card top.
                        Fighter c = inventoryGrid;
                        int px = panelX, py = panelY;
                        int rh = rowHeight - 1;
                        int texty = panelX + 17 + 15;
                        int y = panelY;
                        FontSet txt = FontSet.highlightFont;
                        gfx.setColor(0xB1DFF2);
                        // The fill runs from the card's top to the bottom of the screen, covering
                        // everything beneath the card.
                        gfx.fillRect(2 + marginX, y, panelWidth - 4, height - y);
                        // The fighter's facing is overwritten before drawBody, so the card always
                        // draws it the same way round.
                        c.facing = 0;
                        c.drawBody(gfx, (float) (px + 15), (float) (py + 45));
                        FontSet.tagFont.drawString(gfx, c.nameText, texty + 25, y + 1, 0);
                        txt.drawString(gfx, c.getLevelName(), texty + 15, y + 12, 0);
                        // spriteColumn picks the marker's source row in background: 0 uses y 0, 1
                        // uses y 14 and 2 uses y 7. Other values draw no marker.
                        if (c.spriteColumn == 0)
                            gfx.drawRegion(background, 0, 0, 7, 7, 0, px + 17 + 15 + 5, y + 3, 0);
                        if (c.spriteColumn == 1)
                            gfx.drawRegion(background, 0, 14, 7, 7, 0, px + 17 + 15 + 5, y + 3, 0);
                        if (c.spriteColumn == 2)
                            gfx.drawRegion(background, 0, 7, 7, 7, 0, px + 17 + 15 + 5, y + 3, 0);
                        ItemRenderer.render(gfx, c.labelImage, panelWidth2 - 10, y + rh / 2,
                                0, 3, true);
                        // The second drawing at the right is added only when the fighter has an
                        // owner whose status is non-zero.
                        if (c.owner != null && c.owner.status != 0)
                            c.drawAt(gfx, panelWidth2 - 28, y + rh / 2);
                        drawPanel(gfx, 2 + marginX, y + 50);
                    }
                    break;
                case 29: {
                    // A column of the local player's values. py is panelY - 30, so the first icon
                    // row starts at panelY + 51.
                    int x = panelX + 42;
                    Fighter fs = MyMidlet.player;
                    int py = panelY - 30;
                    FontSet.textFont.drawString(gfx, fs.levelText, x + 50, py + 40, 2);
                    ItemRenderer.render(gfx, fs.labelImage, x + 5, py + 45, 0, 0, false);
                    Sprites.drawSprite(gfx, x + 25, py + 55);
                    gfx.drawImage(Sprites.headIcon, x + 4, py + 61, 0);
                    Sprites.drawOverlay(gfx, x + 25, py + 68);
                    FontSet numberFont = FontSet.numberFont, highlightFont = FontSet.highlightFont;
                    // Five rows, each 17 pixels apart: exp, gold, left label, right label and hit
                    // points. Each value sits 21 pixels right of its icon, 2 pixels lower.
                    int rowY = py + 81;
                    gfx.drawRegion(Sprites.coinIcon, 0, 0, 16, 16, 0, x + 6, rowY, 0);
                    numberFont.drawString(gfx, new StringBuffer().append(fs.expValue).toString(),
                            x + 27, rowY + 2, 0, highlightFont);

                    rowY += 17;
                    gfx.drawImage(Sprites.bagIcon, x + 6, rowY, 0);
                    numberFont.drawString(gfx, new StringBuffer().append(fs.goldValue).toString(),
                            x + 27, rowY + 2, 0, highlightFont);
                    rowY += 17;

                    gfx.drawImage(badgeImage, x + 6, rowY, 0);
                    numberFont.drawString(gfx, MyMidlet.player.leftLabel, x + 27,
                            rowY + 2, 0, highlightFont);
                    rowY += 17;
                    gfx.drawImage(altBadgeImage, x + 6, rowY, 0);
                    numberFont.drawString(gfx, MyMidlet.player.rightLabel, x + 27,
                            rowY + 2, 0, highlightFont);
                    rowY += 17;

                    gfx.drawImage(barImage, x + 6, rowY, 0);
                    // Hit points come from Fighter's static counters and are shown as current/max.
                    numberFont.drawString(gfx, new StringBuffer().append(Fighter.hpCurrent).append("/").append(Fighter.hpMax).toString(),
                            x + 27, rowY + 2, 0, highlightFont);

                    break;
                }
                default:
                    break;
            }
        } catch (Exception e) {
        }

        // Resets the translation to the origin so the overlay, info panel and popup stay fixed
        // while the panel scrolls.
        gfx.translate(-gfx.getTranslateX(), -gfx.getTranslateY());
        gfx.setClip(-1000, -1000, 2000, 2000);
        GameScreen.paintOverlay(gfx);

        // The info panel is drawn only while scrollX equals savedScroll.
        if (scrollX == savedScroll) // Info Panel
            infoPanel.draw(gfx);
        // The popup is drawn last so that it sits above everything else, and only while it is
        // visible.
        if (popup != null && popup.visible)
            popup.draw(gfx);
    }

    // -------------------------------------------------------------------------
    // Team support item rows
    // -------------------------------------------------------------------------
    private void drawSlots(CanvasGraphics gfx) {
        // Draws team support items as rows with the selected row expanded by a detail panel. All
        // drawing is clipped to the panel rectangle.
        gfx.setClip(panelX, panelY, panelWidth2, panelHeight);

        if (itemCount == 0) {
            // EMPTY
            FontSet.listFont.drawString(gfx, "Chưa có item đội", panelX + panelWidth2 / 2, panelY + panelHeight / 2 - FontSet.lineFont.getHeight() / 2, 2);
        } else {
            // The scroll is applied as a translation, so row positions below are computed without
            // it.
            gfx.translate(0, -scrollOffset3);
            gfx.setColor(0);
            for (int i = 0; i < itemCount; i++) {
                int x = panelX;
                // Each row sits rowHeight apart and is filled rowHeight - 1 tall, leaving a
                // one-pixel gap. With rowHeight 30, row 2 starts at panelY + 60.
                int y = panelY + i * rowHeight;
                int w = rowHeight - 1;
                int height = rowHeight - 1;
                int x2 = panelX + 32;
                int y2 = panelY + i * rowHeight;
                FontSet font = FontSet.highlightFont;
                // The selected row gets its own fill height and font, and a clip tall enough to
                // include the dragY space below it.
                if (i == selectedRow) {
                    height = selectedRowHeight;
                    font = FontSet.titleFont;
                    gfx.setClip(2 + marginX, y2, panelWidth2, w + dragY);
                }

                // Rows after the selection are shifted down by dragY. For example, with rowHeight
                // 30 and dragY 40, row 3 starts at panelY + 130.
                if (i > selectedRow) {
                    y += dragY;
                    y2 += dragY;
                }
                gfx.setColor(i == selectedRow ? 0x6095 : 0xB1DFF2);
                gfx.fillRect(2 + marginX, y2, panelWidth, height);

                if (equipped != null) {
                    // The icon moves 5 pixels left when stack is above one. Name text is indented
                    // 7 more pixels for kind 5.
                    ItemRenderer.render(gfx, equipped[i].data.iconId,
                            x + 16 - (equipped[i].stack > 1 ? 5 : 0),
                            y + w / 2, 0, 3, true);
                    int offset = equipped[i].data.kind != 5 ? 0 : 7;
                    // A " +n" suffix is added only for a positive quantity, so quantity 0 shows
                    // just the name.
                    font.drawString(gfx, equipped[i].data.name + (equipped[i].quantity > 0 ? " +" + equipped[i].quantity : ""), x2 + offset, y2, 0);
                    // The second line reads stats[1], so any non-null stats array needs at least
                    // two entries.
                    if (equipped[i].stats != null)
                        font.drawString(gfx, equipped[i].stats[1].getText(), x2 + offset, y2 + 11, 0);
                }

                if (i == selectedRow) {
                    // The detail panel starts directly under the selected row, in the dragY space
                    // that later rows were shifted to leave.
                    drawPanel(gfx, 2 + marginX, y2 + rowHeight - 1);
                    // restore the transform and clip after drawing the detail panel
                    gfx.translate(-gfx.getTranslateX(), -gfx.getTranslateY());
                    gfx.translate(-scrollX, 0);
                    gfx.translate(marginX, 0);
                    gfx.setClip(-1000, -1000, 2000, 2000);
                    gfx.setClip(panelX, panelY, panelWidth2, panelHeight);
                    gfx.translate(0, -scrollOffset3);
                }
            }
        }
    }
}
