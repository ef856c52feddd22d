/*
 * Draws a tabbed, scrollable list panel and closes it. Each row painter draws one kind of list
 * into the panel's clip rectangle, scrolled up by scrollOffset3: ranked players, friends, chest,
 * bag and equipped items, or plain action names. The selected row is taller by expandHeight, and
 * every later row is pushed down by that amount. After the selected row's detail is drawn, each
 * painter rebuilds the list translation and clip so the remaining rows land in list coordinates.
 * paintTitle draws the header strip for the current mode, and refresh either closes the menu or,
 * in one empty-tab state, resets the list and keeps it open.
 */
package unnamed;

import coreLG.GameCanvas;
import coreLG.MyMidlet;

import javax.microedition.lcdui.Image;

public final class MenuScreen
implements Drawable {
    public int marginX;
    public int width;
    public int height;
    /**
     * Distance in pixels between the tops of consecutive rows; each row's fill is one pixel
     * shorter, so a one-pixel gap shows between rows.
     */
    private int rowHeight;
    private int tabWidth;
    /**
     * Vertical scroll of the row list; every painter translates by its negative before drawing, so
     * row 0 sits at panelY minus this value.
     */
    public int scrollOffset2;
    public int scrollOffset3;
    /**
     * Horizontal offset that the painters remove again whenever they rebuild the translation after
     * a selected row.
     */
    private int scrollX;
    public static Image typeIcons;
    public int mode;
    public int selectedIndex;
    private int tabGap;
    /**
     * Per-tab label pairs: index 0 is the first line and index 1 an optional second line, which is
     * empty for one-line tabs.
     */
    private String[][] tabNames;
    public int[] tabItemStarts;
    public String[][] cells;
    public int itemCount;
    public ChatMessage[] equipSlots;
    public ChatMessage[] archivedMessages;
    public ListPanel leftList;
    public ListPanel rightList;
    public Item[] inventory;
    public Item[] equipped;
    private static Image tabImage;
    private static Image tabSelectedImage;
    private static Image longTabImage;
    private static Image longTabSelectedImage;
    private static Image bd3Image;
    public static Image badgeImage;
    private static Image emptySlotIcon;
    /**
     * Static fill width for every row background, shared by all instances; the clip width used by
     * the painters is panelWidth2 instead.
     */
    public static int panelWidth;
    private int panelX;
    private int panelY;
    public int panelWidth2;
    private int panelHeight;
    /**
     * Index of the highlighted row. When it is -1 (set by refresh in touch mode), no row is
     * highlighted, and every row counts as below it, so all rows shift down by expandHeight.
     */
    private int selectedRow;
    private boolean dirty;
    private int dragOffset;
    private int dragStart;
    private boolean dragging;
    public String title;
    private boolean dirty2;
    /**
     * Extra height given to the selected row, added to the y of each later row so the expanded
     * detail area does not overlap them.
     */
    private int expandHeight;
    private int potentialPoints;
    private boolean closed;
    public boolean showDetail;
    private static String[] actionNames;
    private ListPanel friendList;
    /**
     * Background fill height used for the selected row in place of rowHeight - 1.
     */
    private int selectedRowHeight;
    /**
     * Checked by refresh only in mode 21 with tab 1 selected; when set, refresh resets the list
     * instead of closing.
     */
    public boolean emptyState;

    /**
     * Paints the ranking for the tab in selectedIndex, taking rows straight from
     * Fighter.playerTable[selectedIndex]. The row count is that array's length, not itemCount.
     * Example with panelY 30, rowHeight 40, selectedRow 1 and expandHeight 20: row 0 is at 30, row
     * 1 at 70, and row 3 at 30 + 120 + 20 = 170.
     */
    private void paintRankingRows(CanvasGraphics g) {
        g.setClip(this.panelX, this.panelY, this.panelWidth2, this.panelHeight);
        g.translate(0, -this.scrollOffset3);
        for (int i = 0; i < Fighter.playerTable[this.selectedIndex].length; i++) {
            Fighter player = Fighter.playerTable[this.selectedIndex][i];
            int x = this.panelX;
            int avatarY = this.panelY + i * this.rowHeight;
            int innerHeight = this.rowHeight - 1;
            int textX = this.panelX + 32;
            int rowY = this.panelY + i * this.rowHeight;
            int textWidth = this.panelWidth2 - 32;
            int fillHeight = this.rowHeight - 1;
            FontSet detailFont = FontSet.detail;
            if (i == this.selectedRow) {
                fillHeight = this.selectedRowHeight;
                detailFont = FontSet.detailSelected;
                // While the selected row draws, the clip narrows to that row plus its expansion,
                // so its detail cannot spill over neighbouring rows.
                g.setClip(2 + this.marginX, rowY, this.panelWidth2, innerHeight + this.expandHeight);
            }
            // rows below the selected one are pushed down by its expansion
            if (i > this.selectedRow) {
                avatarY += this.expandHeight;
                rowY += this.expandHeight;
            }
            int color;
            // Fill color is chosen in this order: the selected row, then the local player's own
            // row (matched by id), then the first three ranks, then every other row.
            if (i == this.selectedRow) {
                color = 24725;
            } else if (player.id == MyMidlet.player.id) {
                color = 5373951;
            } else if (i < 3) {
                color = 16759377;
            } else {
                color = 11657202;
            }
            g.setColor(color);
            g.fillRect(2 + this.marginX, rowY, MenuScreen.panelWidth, fillHeight);
            // Only a selected row with showDetail set draws the full body, facing 0 and lower in
            // the row (y + 35). Every other row draws just the equipment at y + 11.
            if (i == this.selectedRow && this.showDetail) {
                player.facing = 0;
                player.drawBody(g, (float) (x + 15), (float) (avatarY + 35));
            } else {
                player.drawEquipment(g, (float) (x + 15), (float) (avatarY + 11));
            }
            (i != this.selectedRow ? FontSet.name : FontSet.nameSelected)
                    .drawString(g, "" + player.rank + ". " + player.name, textX + 15, rowY + 1, 0);
            int scoreMargin = 25;
            // Players in a clan with a nonzero id get their score drawn 15 pixels further left,
            // leaving room for the clan mark drawn at panelWidth2 - 28.
            if (player.clan != null && player.clan.id != 0) {
                scoreMargin = 40;
            }
            detailFont.drawString(g, player.scoreText, textX + textWidth - scoreMargin, rowY + 12, 1);
            detailFont.drawString(g, player.getInfoText(), textX + 5, rowY + 12, 0);
            // iconType 0, 1 and 2 each pick a 7x7 cell of typeIcons at y offsets 0, 14 and 7. Any
            // other value draws no type icon.
            if (player.iconType == 0) {
                g.drawRegion(MenuScreen.typeIcons, 0, 0, 7, 7, 0, x + 32 + 5, rowY + 3, 0);
            }
            if (player.iconType == 1) {
                g.drawRegion(MenuScreen.typeIcons, 0, 14, 7, 7, 0, x + 32 + 5, rowY + 3, 0);
            }
            if (player.iconType == 2) {
                g.drawRegion(MenuScreen.typeIcons, 0, 7, 7, 7, 0, x + 32 + 5, rowY + 3, 0);
            }
            ItemRenderer.drawIcon(g, player.iconId, this.panelWidth2 - 10, rowY + innerHeight / 2, 0, 3, true);
            if (player.clan != null && player.clan.id != 0) {
                player.drawAt(g, this.panelWidth2 - 28, rowY + innerHeight / 2);
            }
            if (i == this.selectedRow) {
                this.drawRowDetail(g, 2 + this.marginX, rowY + this.rowHeight - 1);
                // restore the list translation and clip
                g.translate(-g.getTranslateX(), -g.getTranslateY());
                // Translation was just zeroed; these steps rebuild it as -scrollX + marginX, then
                // apply the panel clip and the scroll again. This undoes whatever drawRowDetail
                // and the narrowed row clip left behind, so the rows after the selected one draw
                // as before.
                g.translate(-this.scrollX, 0);
                g.translate(this.marginX, 0);
                g.setClip(-1000, -1000, 2000, 2000);
                g.setClip(this.panelX, this.panelY, this.panelWidth2, this.panelHeight);
                g.translate(0, -this.scrollOffset3);
            }
        }
    }

    /**
     * Paints the friend list in the same row layout as the ranking, but without rank numbers,
     * score or a separate own-row color. Rows 0 to itemCount - 1 are read from friendList, so the
     * loop relies on itemCount not exceeding its size.
     */
    private void paintFriendRows(CanvasGraphics g) {
        g.setClip(this.panelX, this.panelY, this.panelWidth2, this.panelHeight);
        g.translate(0, -this.scrollOffset3);
        // An empty list shows two centered lines of guidance text around the panel's middle
        // instead of rows, and stops there.
        if (this.friendList.size() == 0) {
            FontSet.detail.drawString(g, "B\u1ea1n c\u00f3 th\u1ec3 k\u1ebft b\u1ea1n b\u1eb1ng c\u00e1ch ch\u1ecdn", this.panelX + this.panelWidth2 / 2, this.panelY + this.panelHeight / 2 - 10, 2);
            FontSet.detail.drawString(g, "menu K\u1ebft b\u1ea1n trong ph\u00f2ng ch\u1edd", this.panelX + this.panelWidth2 / 2, this.panelY + this.panelHeight / 2 + 10, 2);
            return;
        }
        for (int i = 0; i < this.itemCount; i++) {
            Fighter friend = (Fighter) this.friendList.elementAt(i);
            int x = this.panelX;
            int avatarY = this.panelY + i * this.rowHeight;
            int innerHeight = this.rowHeight - 1;
            int textX = this.panelX + 32;
            int rowY = this.panelY + i * this.rowHeight;
            int fillHeight = this.rowHeight - 1;
            FontSet detailFont = FontSet.detail;
            if (i == this.selectedRow) {
                fillHeight = this.selectedRowHeight;
                detailFont = FontSet.detailSelected;
                g.setClip(2 + this.marginX, rowY, this.panelWidth2, innerHeight + this.expandHeight);
            }
            if (i > this.selectedRow) {
                avatarY += this.expandHeight;
                rowY += this.expandHeight;
            }
            g.setColor(i == this.selectedRow ? 24725 : 11657202);
            g.fillRect(2 + this.marginX, rowY, MenuScreen.panelWidth, fillHeight);
            if (i == this.selectedRow && this.showDetail) {
                friend.facing = 0;
                friend.drawBody(g, (float) (x + 15), (float) (avatarY + 35));
            } else {
                friend.drawEquipment(g, (float) (x + 15), (float) (avatarY + 11));
            }
            (i != this.selectedRow ? FontSet.name : FontSet.nameSelected).drawString(g, friend.name, textX + 15, rowY + 1, 0);
            detailFont.drawString(g, friend.getInfoText(), textX + 5, rowY + 12, 0);
            if (friend.iconType == 0) {
                g.drawRegion(MenuScreen.typeIcons, 0, 0, 7, 7, 0, x + 32 + 5, rowY + 3, 0);
            }
            if (friend.iconType == 1) {
                g.drawRegion(MenuScreen.typeIcons, 0, 14, 7, 7, 0, x + 32 + 5, rowY + 3, 0);
            }
            if (friend.iconType == 2) {
                g.drawRegion(MenuScreen.typeIcons, 0, 7, 7, 7, 0, x + 32 + 5, rowY + 3, 0);
            }
            ItemRenderer.drawIcon(g, friend.iconId, this.panelWidth2 - 10, rowY + innerHeight / 2, 0, 3, true);
            if (friend.clan != null && friend.clan.id != 0) {
                friend.drawAt(g, this.panelWidth2 - 28, rowY + innerHeight / 2);
            }
            if (i == this.selectedRow) {
                // Same detail-and-restore sequence as in the ranking painter.
                this.drawRowDetail(g, 2 + this.marginX, rowY + this.rowHeight - 1);
                g.translate(-g.getTranslateX(), -g.getTranslateY());
                g.translate(-this.scrollX, 0);
                g.translate(this.marginX, 0);
                g.setClip(-1000, -1000, 2000, 2000);
                g.setClip(this.panelX, this.panelY, this.panelWidth2, this.panelHeight);
                g.translate(0, -this.scrollOffset3);
            }
        }
    }

    /**
     * Paints Fighter.chestItems, one item per row for itemCount rows; a null slot still gets its
     * background and selection handling, but no icon or text.
     */
    private void paintItemSlots(CanvasGraphics g) {
        g.setClip(this.panelX, this.panelY, this.panelWidth2, this.panelHeight);
        g.translate(0, -this.scrollOffset3);
        g.setColor(0);
        for (int i = 0; i < this.itemCount; i++) {
            int x = this.panelX;
            int avatarY = this.panelY + i * this.rowHeight;
            int innerHeight = this.rowHeight - 1;
            int textX = this.panelX + 32;
            int rowY = this.panelY + i * this.rowHeight;
            int fillHeight = this.rowHeight - 1;
            FontSet detailFont = FontSet.detail;
            if (i == this.selectedRow) {
                fillHeight = this.selectedRowHeight;
                detailFont = FontSet.itemSelected;
                g.setClip(2 + this.marginX, rowY, this.panelWidth2, innerHeight + this.expandHeight);
            }
            if (i > this.selectedRow) {
                avatarY += this.expandHeight;
                rowY += this.expandHeight;
            }
            g.setColor(i == this.selectedRow ? 24725 : 11657202);
            g.fillRect(2 + this.marginX, rowY, MenuScreen.panelWidth, fillHeight);
            if (Fighter.chestItems[i] != null) {
                // Icon x is nudged by template type: +5 for type 5, -5 for types 10 and 12. With
                // panelX 0 this gives x = 21, 11 or 16 respectively.
                int iconX = x + 16 + (Fighter.chestItems[i].template.type == 5 ? 5 : 0) + (Fighter.chestItems[i].template.type == 10 || Fighter.chestItems[i].template.type == 12 ? -5 : 0);
                int iconY = avatarY + innerHeight / 2;
                ItemRenderer.drawIcon(g, Fighter.chestItems[i].template.iconId, iconX, iconY, 0, 3, true);
                // Type 5 names move right by 7 here plus another 5 in the draw call. With panelX 0
                // the name starts at 49 instead of 37.
                int nameShift = Fighter.chestItems[i].template.type == 5 ? 7 : 0;
                // An upgrade level above 0 is appended as " +n"; level 0 shows the bare name.
                detailFont.drawString(g, "" + Fighter.chestItems[i].template.name + (Fighter.chestItems[i].upgrade > 0 ? " +" + Fighter.chestItems[i].upgrade : ""), textX + 5 + nameShift + (Fighter.chestItems[i].template.type == 5 ? 5 : 0), rowY + 5, 0);
                if (Fighter.chestItems[i].quantity > 1) {
                    // Quantity is shown only for stacks larger than one, drawn over the icon with
                    // an outlined font.
                    FontSet.countOutlined.drawString(g, "" + Fighter.chestItems[i].quantity, x + 23, avatarY + 10, 0, FontSet.detail);
                }
            }
            if (i == this.selectedRow) {
                // drawItemSelection draws the row detail and restores the translation and clip
                // itself, so this painter has no restore block of its own.
                this.drawItemSelection(g, rowY, Fighter.chestItems[i]);
            }
        }
    }

    /**
     * Paints the static actionNames as centered text rows for itemCount rows; itemCount must not
     * exceed the array's length, since each index is read directly.
     */
    private void paintTextRows(CanvasGraphics g) {
        g.setClip(this.panelX, this.panelY, this.panelWidth2, this.panelHeight);
        g.translate(0, -this.scrollOffset3);
        g.setColor(0);
        // An empty action list draws nothing, after the clip and scroll translation have already
        // been applied.
        if (MenuScreen.actionNames.length == 0) {
            return;
        }
        for (int i = 0; i < this.itemCount; i++) {
            int innerHeight = this.rowHeight - 1;
            int rowY = this.panelY + i * this.rowHeight;
            int fillHeight = this.rowHeight - 1;
            FontSet font = FontSet.row;
            if (i == this.selectedRow) {
                fillHeight = this.selectedRowHeight;
                font = FontSet.itemSelected;
                g.setClip(2 + this.marginX, rowY, this.panelWidth2, innerHeight + this.expandHeight);
            }
            if (i > this.selectedRow) {
                rowY += this.expandHeight;
            }
            g.setColor(i == this.selectedRow ? 24725 : 11657202);
            g.fillRect(2 + this.marginX, rowY, MenuScreen.panelWidth, fillHeight);
            // Text is placed at the panel's horizontal center with anchor value 2, the same value
            // the other centered calls in this code use.
            font.drawString(g, MenuScreen.actionNames[i], this.panelX + (this.panelWidth2 >> 1), rowY + 5, 2);
            if (i == this.selectedRow) {
                this.drawRowDetail(g, 2 + this.marginX, rowY + this.rowHeight - 1);
                g.translate(-g.getTranslateX(), -g.getTranslateY());
                g.translate(-this.scrollX, 0);
                g.translate(this.marginX, 0);
                g.setClip(-1000, -1000, 2000, 2000);
                g.setClip(this.panelX, this.panelY, this.panelWidth2, this.panelHeight);
                g.translate(0, -this.scrollOffset3);
            }
        }
    }

    /**
     * Paints Fighter.bagItems in the chest-row layout, using a plain count font for quantities.
     * The whole body sits in a try block: any exception stops painting at that row and returns
     * quietly, with whatever translation was in place at that moment.
     */
    private void paintInventoryRows(CanvasGraphics g) {
        try {
            g.setClip(this.panelX, this.panelY, this.panelWidth2, this.panelHeight);
            g.translate(0, -this.scrollOffset3);
            g.setColor(0);
            // A bag array of length zero shows a single line of text at the panel's top-left
            // corner and no rows.
            if (Fighter.bagItems.length == 0) {
                FontSet.detail.drawString(g, "Bal\u00f4 b\u1ecb h\u1ecfng", this.panelX + 5, this.panelY + 5, 0);
                return;
            }
            for (int i = 0; i < this.itemCount; i++) {
                int x = this.panelX;
                int avatarY = this.panelY + i * this.rowHeight;
                int innerHeight = this.rowHeight - 1;
                int textX = this.panelX + 32;
                int rowY = this.panelY + i * this.rowHeight;
                int fillHeight = this.rowHeight - 1;
                FontSet detailFont = FontSet.detail;
                if (i == this.selectedRow) {
                    fillHeight = this.selectedRowHeight;
                    detailFont = FontSet.itemSelected;
                    g.setClip(2 + this.marginX, rowY, this.panelWidth2, innerHeight + this.expandHeight);
                }
                if (i > this.selectedRow) {
                    avatarY += this.expandHeight;
                    rowY += this.expandHeight;
                }
                g.setColor(i == this.selectedRow ? 24725 : 11657202);
                g.fillRect(2 + this.marginX, rowY, MenuScreen.panelWidth, fillHeight);
                if (Fighter.bagItems[i] != null) {
                    int iconX = x + 16 + (Fighter.bagItems[i].template.type == 5 ? 5 : 0) + (Fighter.bagItems[i].template.type == 10 || Fighter.bagItems[i].template.type == 12 ? -5 : 0);
                    int iconY = avatarY + innerHeight / 2;
                    ItemRenderer.drawIcon(g, Fighter.bagItems[i].template.iconId, iconX, iconY, 0, 3, true);
                    int nameShift = Fighter.bagItems[i].template.type == 5 ? 7 : 0;
                    detailFont.drawString(g, "" + Fighter.bagItems[i].template.name + (Fighter.bagItems[i].upgrade > 0 ? " +" + Fighter.bagItems[i].upgrade : ""), textX + 5 + nameShift + (Fighter.bagItems[i].template.type == 5 ? 5 : 0), rowY + 5, 0);
                    if (Fighter.bagItems[i].quantity > 1) {
                        FontSet.count.drawString(g, "" + Fighter.bagItems[i].quantity, x + 23, avatarY + 10, 0);
                    }
                }
                if (i == this.selectedRow) {
                    this.drawItemSelection(g, rowY, Fighter.bagItems[i]);
                }
            }
            return;
        }
        catch (Exception e) {
            return;
        }
    }

    /**
     * Paints Fighter.equipItems like the chest rows but with no per-type icon shift and no
     * quantity. Type 5 names move right by 7 only.
     */
    private void paintEquipRows(CanvasGraphics g) {
        g.setClip(this.panelX, this.panelY, this.panelWidth2, this.panelHeight);
        g.translate(0, -this.scrollOffset3);
        g.setColor(0);
        for (int i = 0; i < this.itemCount; i++) {
            int x = this.panelX;
            int avatarY = this.panelY + i * this.rowHeight;
            int innerHeight = this.rowHeight - 1;
            int textX = this.panelX + 32;
            int rowY = this.panelY + i * this.rowHeight;
            int fillHeight = this.rowHeight - 1;
            FontSet detailFont = FontSet.detail;
            if (i == this.selectedRow) {
                fillHeight = this.selectedRowHeight;
                detailFont = FontSet.itemSelected;
                g.setClip(2 + this.marginX, rowY, this.panelWidth2, innerHeight + this.expandHeight);
            }
            if (i > this.selectedRow) {
                avatarY += this.expandHeight;
                rowY += this.expandHeight;
            }
            g.setColor(i == this.selectedRow ? 24725 : 11657202);
            g.fillRect(2 + this.marginX, rowY, MenuScreen.panelWidth, fillHeight);
            if (Fighter.equipItems[i] != null) {
                ItemRenderer.drawIcon(g, Fighter.equipItems[i].template.iconId, x + 16, avatarY + innerHeight / 2, 0, 3, true);
                int nameShift = Fighter.equipItems[i].template.type == 5 ? 7 : 0;
                detailFont.drawString(g, "" + Fighter.equipItems[i].template.name + (Fighter.equipItems[i].upgrade > 0 ? " +" + Fighter.equipItems[i].upgrade : ""), textX + 5 + nameShift, rowY + 5, 0);
            }
            if (i == this.selectedRow) {
                this.drawItemSelection(g, rowY, Fighter.equipItems[i]);
            }
        }
    }

    /**
     * Draws the selected item's extra line, then restores the list graphics state for the calling
     * painter. Gem slots appear only when showDetail is set and the item is non-null with
     * slotCount > 0.
     */
    private void drawItemSelection(CanvasGraphics g, int rowY, Item item) {
        int slotX = this.marginX + 45;
        // gem slots: filled ones show the gem icon, the rest an empty slot
        if (this.showDetail && item != null && item.slotCount > 0) {
            // Slots step right by 14 pixels from marginX + 45. Example: slotCount 3 with one gem
            // draws the gem icon at +45 and empty slots at +59 and +73.
            for (int slot = 0; slot < item.slotCount; slot++) {
                if (slot < item.gems.size()) {
                    // Gem entries are turned into icon ids by parsing their string form as an
                    // integer, so a non-numeric entry would throw here.
                    ItemRenderer.drawIcon(g, Integer.parseInt(item.gems.elementAt(slot).toString()), slotX, rowY + 18, 0, 0, true);
                } else {
                    g.drawImage(MenuScreen.emptySlotIcon, slotX, rowY + 18, 0);
                }
                slotX += 14;
            }
        }
        this.drawRowDetail(g, 2 + this.marginX, rowY + this.rowHeight - 1);
        // Rebuilds the list state (no horizontal scroll, margin shift, panel clip, vertical
        // scroll) so later rows draw in list coordinates after the row detail.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.translate(-this.scrollX, 0);
        g.translate(this.marginX, 0);
        g.setClip(this.panelX, this.panelY, this.panelWidth2, this.panelHeight);
        g.translate(0, -this.scrollOffset3);
    }

    /**
     * Fills a 30-pixel header strip, then draws either the tab row or a single centered title
     * chosen by mode. Mode 13 and any mode not listed get only the strip.
     */
    private void paintTitle(CanvasGraphics g) {
        g.setColor(14434);
        g.fillRect(this.marginX + 1, 0, this.width - 2, 30);
        switch (this.mode) {
            case 0: 
            case 1: 
            case 2: 
            case 5: 
            case 16: 
            case 18: 
            case 19: 
            case 20: 
            case 21: 
            case 23: 
            case 24: {
                // Tabs start one gap in from the left and step by gap + width. Example: tabGap 4
                // and tabWidth 50 put tabs at x = 4, 58 and 112.
                int tabX = this.tabGap;
                for (int i = 0; i < this.tabNames.length; i++) {
                    g.setColor(i == this.selectedIndex ? 6805896 : 16773296);
                    // the selected tab blinks
                    if (i == this.selectedIndex && GameCanvas.frameCount % 8 > 1) {
                        // More than four tabs switch to the long tab images.
                        if (this.tabNames.length > 4) {
                            g.drawImage(MenuScreen.longTabSelectedImage, tabX, 2, 0);
                        } else {
                            g.drawImage(MenuScreen.tabSelectedImage, tabX, 2, 0);
                        }
                    } else if (this.tabNames.length > 4) {
                        g.drawImage(MenuScreen.longTabImage, tabX, 2, 0);
                    } else {
                        g.drawImage(MenuScreen.tabImage, tabX, 2, 0);
                    }
                    int tabIndex = i;
                    int selected = this.selectedIndex;
                    FontSet tabFont = FontSet.tab;
                    // A non-empty second label draws two lines at y 4 and 15; otherwise the first
                    // label alone is centered at y 10.
                    if (!this.tabNames[i][1].equals("")) {
                        tabFont.drawString(g, this.tabNames[i][0], tabX + this.tabWidth / 2, 4, 2);
                        tabFont.drawString(g, this.tabNames[i][1], tabX + this.tabWidth / 2, 15, 2);
                    } else {
                        tabFont.drawString(g, this.tabNames[i][0], tabX + this.tabWidth / 2, 10, 2);
                    }
                    tabX = tabX + this.tabGap + this.tabWidth;
                }
                return;
            }
            case 4: {
                // Titles in the single-title modes are centered on marginX + panelWidth / 2 at y
                // 10.
                FontSet.title.drawString(g, "H\u00e0nh trang", this.marginX + (MenuScreen.panelWidth >> 1), 10, 2);
                return;
            }
            case 6: {
                FontSet.title.drawString(g, Strings.getMenuTitle(), this.marginX + (MenuScreen.panelWidth >> 1), 10, 2);
                return;
            }
            case 7: {
                // This title embeds the current potentialPoints value, so it changes whenever that
                // field does.
                FontSet.title.drawString(g, "Ti\u1ec1m n\u0103ng: " + this.potentialPoints + " \u0111i\u1ec3m", this.marginX + (MenuScreen.panelWidth >> 1), 10, 2);
                return;
            }
            case 8: {
                FontSet.title.drawString(g, "Danh s\u00e1ch ph\u00f2ng", this.marginX + (MenuScreen.panelWidth >> 1), 10, 2);
                return;
            }
            case 9: {
                FontSet.title.drawString(g, "B\u1ea1n b\u00e8", this.marginX + (MenuScreen.panelWidth >> 1), 10, 2);
                return;
            }
            case 10: {
                FontSet.title.drawString(g, "B\u1ea3ng x\u1ebfp h\u1ea1ng", this.marginX + (MenuScreen.panelWidth >> 1), 10, 2);
                return;
            }
            case 11: {
                FontSet.title.drawString(g, "Nhi\u1ec7m v\u1ee5", this.marginX + (MenuScreen.panelWidth >> 1), 10, 2);
                return;
            }
            case 13: {
                return;
            }
            case 14: {
                FontSet.title.drawString(g, "N\u1ea1p ti\u1ec1n", this.marginX + (MenuScreen.panelWidth >> 1), 10, 2);
                return;
            }
            case 15: {
                FontSet.title.drawString(g, "Bi\u1ec7t \u0111\u1ed9i", this.marginX + (MenuScreen.panelWidth >> 1), 10, 2);
                return;
            }
            case 17: {
                FontSet.title.drawString(g, "Ch\u1ecdn map", this.marginX + (MenuScreen.panelWidth >> 1), 10, 2);
                return;
            }
            case 22: {
                FontSet.title.drawString(g, "Th\u00e0nh t\u00edch", this.marginX + (MenuScreen.panelWidth >> 1), 10, 2);
                return;
            }
            case 25: {
                // The title is built from a prefix string and the current WorldScreen.mapFlag
                // value.
                FontSet.title.drawString(g, "" + Strings.getTitlePrefix() + " " + WorldScreen.mapFlag, this.marginX + (MenuScreen.panelWidth >> 1), 10, 2);
                break;
            }
            case 26: {
                FontSet.title.drawString(g, "Ch\u1ecdn chi\u1ebfn tr\u01b0\u1eddng", this.marginX + (MenuScreen.panelWidth >> 1), 10, 2);
                return;
            }
            case 27: {
                FontSet.title.drawString(g, "Ti\u1ec1n c\u01b0\u1ee3c", this.marginX + (MenuScreen.panelWidth >> 1), 10, 2);
                return;
            }
            case 28: 
            case 29: {
                FontSet.title.drawString(g, "Th\u00f4ng tin c\u00e1 nh\u00e2n", this.marginX + (MenuScreen.panelWidth >> 1), 10, 2);
                return;
            }
            default:
                break;
        }
    }

    /**
     * Draws a rounded box: a black shape cut in 6 pixels at each corner, a white shape inset by
     * one pixel inside it, and one 7x6 corner piece of bd3Image drawn with four transform codes at
     * the four corners. Example with w 100 and h 50: the black bands are 87x50 and 100x39, and the
     * white ones 88x48 and 98x38. The last two parameters are not read.
     */
    public static void drawFrame(CanvasGraphics g, int x, int y, int w, int h, int unusedStyle, boolean unusedFlag) {
        g.setColor(0);
        g.fillRect(x + 6, y, w - 14 + 1, h);
        g.fillRect(x, y + 6, w, h - 12 + 1);
        g.setColor(0xFFFFFF);
        g.fillRect(x + 6, y + 1, w - 12, h - 2);
        g.fillRect(x + 1, y + 6, w - 2, h - 12);
        g.drawRegion(MenuScreen.bd3Image, 0, 0, 7, 6, 0, x, y, 0);
        g.drawRegion(MenuScreen.bd3Image, 0, 0, 7, 6, 2, x + w - 7, y, 0);
        g.drawRegion(MenuScreen.bd3Image, 0, 0, 7, 6, 6, x, y + h - 7, 0);
        g.drawRegion(MenuScreen.bd3Image, 0, 0, 7, 6, 3, x + w - 7, y + h - 6, 0);
    }

    /**
     * Runs on closing. It releases input state, then either marks the menu closed or, in one case,
     * resets the list and leaves the menu open.
     */
    public final void refresh() {
        MenuScreen menu = GameCanvas.menu;
        // The shared panel is disabled only when the current screen is a Scene.
        if (GameCanvas.currentScreen instanceof Scene) {
            GameCanvas.panel.enabled = false;
        }
        // Clears the global active-menu reference only if it points at this instance, so another
        // menu that is already active stays active.
        if (this == GameCanvas.activeMenu) {
            GameCanvas.activeMenu = null;
        }
        GameCanvas.resetKeys();
        // Drag state is cleared before the branch below, so both outcomes start with no drag in
        // progress.
        this.dragStart = 0;
        this.dragOffset = 0;
        this.dragging = false;
        // In mode 21 on tab 1 with emptyState set, the flag is cleared and the list is resized and
        // scrolled to the top. Touch mode gets no selected row (-1); key mode selects row 0. The
        // method then returns without setting closed.
        if (this.mode == 21 && this.selectedIndex == 1 && this.emptyState) {
            this.emptyState = false;
            this.resetListSize();
            this.scrollOffset2 = 0;
            this.scrollOffset3 = 0;
            this.selectedRow = GameCanvas.touchMode ? -1 : 0;
            return;
        }
        // The normal path: dirty is cleared and closed is set.
        this.dirty = false;
        this.closed = true;
    }
}
