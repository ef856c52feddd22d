/*
 * MenuPanel draws a scrolling list panel whose rows come from one of several sources: category
 * items, equipped and bag items, stats, chat messages, named values with images, or shop entries.
 * Each row painter clips to the viewport, shifts drawing up by scrollY, fills each row's
 * background and draws its content. Under the row at selectedIndex it calls paintMode, which draws
 * a popup with a map preview or text lines plus action buttons. Rows after the selected one move
 * down by dragOffset2 to make room for it. Images are static and shared by all panels;
 * loadItemImages and unloadItemImages manage the item frames.
 */
package game4;

import javax.microedition.lcdui.Image;

public final class MenuPanel implements Scrollable {
    public boolean visible;
    public int originX;
    public int originY;
    public int width;
    public int height;
    private int rowHeight;
    /**
     * Vertical scroll offset, applied through translate(0, -scrollY); values below zero or above
     * maxScroll2 are overscroll, which paintEquipRows reports with a hint.
     */
    public int scrollY;
    /**
     * Largest normal scroll value; when it is negative, paintEquipRows draws no bottom overscroll
     * hint.
     */
    private int maxScroll2;
    private int scrollX;
    private static Image bossIcon;
    public static Image panelImage;
    public int mode2;
    public int category;
    public String[][] pageTitles;
    public int[] levels2;
    public int[] pageSelections;
    private String[][] pageHints;
    public String[][] pageTexts;
    public String[][][] pageLines;
    private static Image bgImage;
    public int itemCount;
    public PanelEntry[] leftEntries;
    public PanelEntry[] rightEntries;
    private static Image iconFrame1;
    private static Image iconFrame2;
    private static Image disabledRowImage;
    public static Image arrowUp;
    public static Image arrowDown;
    private static Image headerImage;
    public static Image cursorImage;
    private static Image iconFrame11;
    /**
     * Width of every row's background fill, shared by all panels.
     */
    public static int cellWidth;
    private int panelX;
    private int panelY;
    public int panelWidth;
    private int viewHeight;
    /**
     * Row drawn with the focus color, the focus height and the popup below it.
     */
    private int selectedIndex;
    private String title;
    /**
     * In mode 22, when set, every popup button is drawn with disabledRowImage whatever the focus.
     */
    private boolean dirty2;
    /**
     * Top of the popup's button row, set by paintMode each time it draws buttons.
     */
    private int buttonY;
    /**
     * Space between popup buttons, recomputed by paintMode from the popup width and the button
     * count.
     */
    private int buttonGap;
    /**
     * Index of the popup button drawn with iconFrame2 instead of iconFrame1.
     */
    private int buttonFocus;
    /**
     * Extra height opened under the selected row; it enlarges that row's clip and pushes each
     * later row down by the same amount.
     */
    private int dragOffset2;
    public ObjectList chatList;
    private String[] names;
    /**
     * Six item images, loaded from "/item/0.png" to "/item/5.png"; null until loadItemImages runs.
     */
    public static Image[] frames;
    private int[] itemValues;
    private int[] itemBonuses;
    private static Image frameImage;
    /**
     * When false, paintMode draws nothing, and paintOptionRows shows the second text line on the
     * selected row as well.
     */
    public boolean active2;
    /**
     * Second text line of each chat row; it has the same indexing as chatList.
     */
    private String[] chatLines;
    private ObjectList actionList;
    private String[][] buttonLabels;
    public ObjectList shopItems;
    private ObjectList groupList;
    /**
     * Popup text lines; an entry starting with "--" is drawn as a thin separator rather than as
     * text.
     */
    private String[] actionNames;
    /**
     * Background fill height of the selected row; other rows use rowHeight - 1.
     */
    private int focusHeight;
    /**
     * Width base of the default popup: text is centred at bottomY / 2, and buttons are spread over
     * bottomY + 2.
     */
    private int bottomY;
    /**
     * Per-row extra value; a positive entry adds " (+n)" after the item value in paintItemRows.
     */
    public byte[] byteFlags;
    /**
     * When set, the popup is drawn 10 px lower.
     */
    private boolean compact;

    /** Draws the popup under the selected row: the map preview in mode 17, else the text lines and the action buttons. */
    private void paintMode(GameGraphics g, int ox, int oy) {
        if (this.compact) {
            oy += 10;
        }
        if (!this.active2) {
            return;
        }
        // Mode 11 draws no popup, mode 17 draws a map preview with buttons, and every other mode
        // draws text lines and buttons.
        switch (this.mode2) {
            case 11: {
                break;
            }
            case 17: {
                // On tab 4 the index counts from the first of the trailing numBoss maps, so the
                // "Boss" maps must come last in mapFiles. Example: 20 maps, 3 of them boss maps,
                // selectedIndex 1 gives element 20 - 3 + 1 = 18.
                int numBoss = 0;
                for (int j = 0; j < MapManager.mapFiles.size(); ++j) {
                    final MapFile m = (MapFile)MapManager.mapFiles.elementAt(j);
                    if (m.mapName.startsWith("Boss")) {
                        ++numBoss;
                    }
                }
                final MapFile mf = (MapFile)MapManager.mapFiles.elementAt((ChatScreen.currentTab != 4) ? this.selectedIndex : (MapManager.mapFiles.size() - numBoss + this.selectedIndex));
                final int imgSize = 50;
                // The preview frame is 100 x 50 px and centred on the panel, starting 50 px left
                // of the middle.
                drawFrame(g, ox + (this.width >> 1) - 50, oy, imgSize * 2, imgSize, 16777215, false);
                // The clip is set 2 px inside the frame so the map icon cannot draw over the
                // border. The next clip restores the viewport, moved by scrollY because drawing is
                // already shifted by -scrollY.
                g.setClip(ox + (this.width >> 1) - 48, oy + 2, imgSize * 2 - 4, imgSize - 4);
                ImageDrawer.drawIcon(g, mf.spawnIndex, ox + (this.width >> 1), oy + imgSize / 2, 0, 3, false);
                g.setClip(this.panelX, this.panelY + this.scrollY, this.panelWidth, this.viewHeight);
                this.buttonY = oy + imgSize + 12;
                if (this.actionList != null) {
                    final int i = this.actionList.size();
                    if (i == 0) {
                        break;
                    }
                    // The buttons are 42 px wide with equal gaps before, between and after them.
                    // Example: width 176 and 3 buttons give (176 - 126) / 4 = 12, so the buttons
                    // start at x 12, 66 and 120.
                    this.buttonGap = (this.width - i * 42) / (i + 1);
                    int k = this.buttonGap;
                    for (int i2 = 0; i2 < i; ++i2) {
                        if (i2 == this.buttonFocus) {
                            g.drawImage(MenuPanel.iconFrame2, k, this.buttonY, 0);
                        }
                        else {
                            g.drawImage(MenuPanel.iconFrame1, k, this.buttonY, 0);
                        }
                        // A label of several lines starts 2 px below the button top, one line
                        // every 10 px; a single line is drawn 8 px down.
                        if (this.buttonLabels[i2].length != 1) {
                            for (int a = 0; a < this.buttonLabels[i2].length; ++a) {
                                Fonts.labelFont.drawString(g, this.buttonLabels[i2][a], k + 21, this.buttonY + a * 10 + 2, 2);
                            }
                        }
                        else {
                            Fonts.labelFont.drawString(g, this.buttonLabels[i2][0], k + 21, this.buttonY + 8, 2);
                        }
                        k = k + this.buttonGap + 42;
                    }
                    break;
                }
                break;
            }
            default: {
                if (this.actionNames == null) {
                    break;
                }
                Fonts font;
                final int n = ox;
                final int n2 = oy;
                // Popup width used to spread the buttons.
                final int n3 = this.bottomY + 2;
                // The text and buttons are drawn only when both popup coordinates are positive.
                if (n > 0 && n2 > 0) {
                    // The style is declared outside the loop, so a style set by a "|" line stays
                    // in force for later lines that have no prefix. A style with no matching case,
                    // such as 6, falls back to labelFont.
                    int style = -1;
                    for (int n5 = 0; n5 < this.actionNames.length; ++n5) {
                        if (this.actionNames[n5].startsWith("--")) {
                            g.setColor(16777215);
                            g.fillRect(ox + 10, oy + 3 + n5 * 12 + 6, n3 - 20, 1);
                        }
                        else {
                            font = Fonts.labelFont;
                            String name = this.actionNames[n5];
                            int alignment = 2;
                            // "|style|text" or "|style|alignment|text" picks the font and alignment of a line
                            if (this.actionNames[n5].startsWith("|")) {
                                String[] split = Diagnostics.split(this.actionNames[n5], "|", 0);
                                // With three parts, the third part is the text and the alignment
                                // stays 2. With four parts, the third part is the alignment and
                                // the fourth is the text. The second part is always parsed as the
                                // style, so a non-numeric value throws NumberFormatException.
                                if (split.length == 3) {
                                    name = split[2];
                                }
                                if (split.length == 4) {
                                    name = split[3];
                                    alignment = Integer.parseInt(split[2]);
                                }
                                style = Integer.parseInt(split[1]);
                            }
                            switch (style) {
                                case -1: {
                                    font = Fonts.labelFont;
                                    break;
                                }
                                case 0: {
                                    font = Fonts.highlightFont;
                                    break;
                                }
                                case 1: {
                                    font = Fonts.emphasisFont;
                                    break;
                                }
                                case 2: {
                                    font = Fonts.headerFont;
                                    break;
                                }
                                case 3: {
                                    font = Fonts.selectedFont;
                                    break;
                                }
                                case 4: {
                                    font = Fonts.noticeFont;
                                    break;
                                }
                                case 5: {
                                    font = Fonts.detailFont;
                                    break;
                                }
                                case 7: {
                                    font = Fonts.specialFont;
                                    break;
                                }
                            }
                            // Alignment 2 is drawn from the popup's middle, 1 from 10 px inside
                            // its right edge, and any other value from 10 px inside its left edge.
                            if (alignment == 2) {
                                font.drawString(g, name, ox + this.bottomY / 2, oy + 3 + n5 * 12, alignment);
                            }
                            else if (alignment == 1) {
                                font.drawString(g, name, ox + this.bottomY - 10, oy + 3 + n5 * 12, alignment);
                            }
                            else {
                                font.drawString(g, name, ox + 10, oy + 3 + n5 * 12, alignment);
                            }
                        }
                    }
                    // Buttons start 8 px below the last text line. Example: 3 lines put them at oy
                    // + 44.
                    this.buttonY = oy + this.actionNames.length * 12 + 8;
                    final int k2 = this.actionList.size();
                    // Same even-spacing rule as in mode 17, but over the popup width and starting
                    // from ox.
                    this.buttonGap = (n3 - k2 * 42) / (k2 + 1);
                    int m = ox + this.buttonGap;
                    for (int n5 = 0; n5 < k2; ++n5) {
                        // In mode 22 the dirty flag overrides the focus highlight.
                        if (this.mode2 == 22) {
                            if (this.dirty2) {
                                g.drawImage(MenuPanel.disabledRowImage, m, this.buttonY, 0);
                            }
                            else if (n5 == this.buttonFocus) {
                                g.drawImage(MenuPanel.iconFrame2, m, this.buttonY, 0);
                            }
                            else {
                                g.drawImage(MenuPanel.iconFrame1, m, this.buttonY, 0);
                            }
                        }
                        else if (n5 == this.buttonFocus) {
                            g.drawImage(MenuPanel.iconFrame2, m, this.buttonY, 0);
                        }
                        else {
                            g.drawImage(MenuPanel.iconFrame1, m, this.buttonY, 0);
                        }
                        if (this.buttonLabels[n5].length != 1) {
                            for (int n6 = 0; n6 < this.buttonLabels[n5].length; ++n6) {
                                Fonts.labelFont.drawString(g, this.buttonLabels[n5][n6], m + 21, this.buttonY + n6 * 10 + 2, 2);
                            }
                        }
                        else {
                            Fonts.labelFont.drawString(g, this.buttonLabels[n5][0], m + 21, this.buttonY + 8, 2);
                        }
                        m = m + this.buttonGap + 42;
                    }
                }
                break;
            }
        }
    }
    
    private void paintEquipRows(final GameGraphics g) {
        g.setClip(this.panelX, this.panelY, this.panelWidth, this.viewHeight);
        // Overscroll hints appear only on the game's current panel, when the category has more
        // than one level and hints are enabled. Up to 50 px past either end shows text, and
        // further shows the refresh indicator. Example: scrollY -30 shows the top text, and -60
        // shows the indicator.
        if (this.equals(coreLG.game.currentPanel) && this.levels2[this.category] > 1 && coreLG.game.scrollHintsEnabled) {
            if (this.scrollY < -50) {
                coreLG.game.drawRefreshIndicator(this.panelX + this.panelWidth / 2, this.panelY + 30, g);
            }
            else if (this.scrollY < 0) {
                Fonts.rowFont.drawString(g, Strings.overscrollTopText(), this.panelX + this.panelWidth / 2, this.panelY + 15, 2);
            }
            else if (this.maxScroll2 >= 0) {
                if (this.scrollY > this.maxScroll2 + 50) {
                    coreLG.game.drawRefreshIndicator(this.panelX + this.panelWidth / 2, this.panelY + this.viewHeight - 30, g);
                }
                else if (this.scrollY > this.maxScroll2) {
                    Fonts.rowFont.drawString(g, Strings.overscrollBottomText(), this.panelX + this.panelWidth / 2, this.panelY + this.viewHeight - 25, 2);
                }
            }
        }
        // The scroll translate is applied after the hints, so the hints stay fixed in the
        // viewport.
        g.translate(0, -this.scrollY);
        g.setColor(0);
        // With a null or empty category nothing more is drawn, not even row backgrounds.
        if (Fighter.categoryItems[this.category] == null) {
            return;
        }
        if (Fighter.categoryItems[this.category].length == 0) {
            return;
        }
        // Backgrounds are drawn for itemCount rows, but content only for rows that have an item in
        // the category.
        for (int i = 0; i < this.itemCount; ++i) {
            int n;
            int n2;
            int n3;
            int n4;
            int n5;
            int n6;
            Fonts font;
            if (i == this.selectedIndex) {
                n = this.panelX;
                n2 = this.panelY + i * this.rowHeight;
                n3 = this.rowHeight - 1;
                n4 = this.panelX + 28;
                n5 = this.panelY + i * this.rowHeight;
                n6 = this.panelWidth - 28;
                font = Fonts.selectedFont;
                // The selected row's clip is lengthened by dragOffset2 so the popup drawn under it
                // stays visible.
                g.setClip(2 + this.originX, n5, this.panelWidth, n3 + this.dragOffset2);
            }
            else {
                n = this.panelX;
                n2 = this.panelY + i * this.rowHeight;
                n3 = this.rowHeight - 1;
                n4 = this.panelX + 28;
                n5 = this.panelY + i * this.rowHeight;
                n6 = this.panelWidth - 28;
                font = Fonts.rowFont;
            }
            if (i > this.selectedIndex) {
                n2 += this.dragOffset2;
                n5 += this.dragOffset2;
            }
            g.setColor((i == this.selectedIndex) ? 24725 : 11657202);
            g.fillRect(2 + this.originX, n5, MenuPanel.cellWidth, (i == this.selectedIndex) ? this.focusHeight : (this.rowHeight - 1));
            if (i < Fighter.categoryItems[this.category].length) {
                final Item2 a = Fighter.categoryItems[this.category][i];
                if (a != null && a.template != null) {
                    // Kind 5 items have their icon moved 5 px right and their name 12 px right.
                    ImageDrawer.drawIcon(g, a.template.iconId, n + 14 + ((a.template.kind == 5) ? 5 : 0), n2 + n3 / 2, 0, 3, true);
                    final int n8 = (a.template.kind == 5) ? 7 : 0;
                    font.drawString(g, a.template.name, n4 + 5 + n8 + ((a.template.kind == 5) ? 5 : 0), n5 + 5, 0);
                    if (a.quantity > 0) {
                        Fonts.selectedFont.drawStringWithBorder(g, new StringBuffer().append(a.quantity).toString(), n + 23, n2 + 10, 0, Fonts.rowFont);
                    }
                    // A primary price takes the first line with arrowUp; the secondary price then
                    // shows below it only on the selected row. Without a primary price, the
                    // secondary price takes the first line with arrowDown.
                    if (a.primaryPrice > 0) {
                        Fonts.selectedFont.drawStringWithBorder(g, a.primaryPriceText, n4 + n6 - 22, n5 + 7, 1, Fonts.rowFont);
                        g.drawImage(MenuPanel.arrowUp, n4 + n6 - 19, n5 + 5, 0);
                        if (a.secondaryPrice > 0 && i == this.selectedIndex) {
                            Fonts.selectedFont.drawStringWithBorder(g, a.secondaryPriceText, n4 + n6 - 22, n5 + 22, 1, Fonts.rowFont);
                            g.drawImage(MenuPanel.arrowDown, n4 + n6 - 19, n5 + 21, 0);
                        }
                    }
                    else if (a.secondaryPrice > 0) {
                        Fonts.selectedFont.drawStringWithBorder(g, a.secondaryPriceText, n4 + n6 - 22, n5 + 7, 1, Fonts.rowFont);
                        g.drawImage(MenuPanel.arrowDown, n4 + n6 - 19, n5 + 6, 0);
                    }
                    if (i == this.selectedIndex) {
                        this.paintMode(g, 2 + this.originX, n5 + this.rowHeight - 1);
                        // After the popup, the full translation is undone and rebuilt as originX -
                        // scrollX horizontally and -scrollY vertically. The clip returns to the
                        // viewport, so the rows that follow are not confined to the selected row's
                        // clip.
                        g.translate(-g.getTranslateX(), -g.getTranslateY());
                        g.translate(-this.scrollX, 0);
                        g.translate(this.originX, 0);
                        g.setClip(-1000, -1000, 2000, 2000);
                        g.setClip(this.panelX, this.panelY, this.panelWidth, this.viewHeight);
                        g.translate(0, -this.scrollY);
                    }
                }
            }
        }
    }
    
    /**
     * Blinks on a 12-frame cycle: frames 0 to 5 draw iconFrame11 at the point, and frames 6 to 11
     * draw cursorImage 10 px left and 8 px down. Example: frameCount 14 gives 2, so iconFrame11 is
     * drawn.
     */
    private static void drawCursor(final GameGraphics g, final int n, final int n2) {
        if (coreLG.game.frameCount % 12 < 6) {
            g.drawImage(MenuPanel.iconFrame11, n, n2, 0);
        }
        else {
            g.drawImage(MenuPanel.cursorImage, n - 10, n2 + 8, 0);
        }
    }
    
    private void paintSkillRows(final GameGraphics g) {
        g.setClip(this.panelX, this.panelY, this.panelWidth, this.viewHeight);
        g.translate(0, -this.scrollY);
        g.setColor(0);
        for (int i = 0; i < this.itemCount; ++i) {
            int n;
            int n2;
            int n3;
            int n4;
            int n5;
            int n7;
            Fonts font;
            if (i == this.selectedIndex) {
                n = this.panelX;
                n2 = this.panelY + i * this.rowHeight;
                n3 = this.rowHeight - 1;
                n4 = this.panelX + 32;
                n5 = this.panelY + i * this.rowHeight;
                n7 = this.focusHeight;
                font = Fonts.selectedFont;
                g.setClip(2 + this.originX, n5, this.panelWidth, n3 + this.dragOffset2);
            }
            else {
                n = this.panelX;
                n2 = this.panelY + i * this.rowHeight;
                n3 = this.rowHeight - 1;
                n4 = this.panelX + 32;
                n5 = this.panelY + i * this.rowHeight;
                n7 = this.rowHeight - 1;
                font = Fonts.rowFont;
            }
            // The first 7 rows show the equipped items, the rest the bag
            Item2 item2 = null;
            // Rows past the end of equippedItems are left empty; row 7 onward reads bagItems from
            // index 0.
            if (i < 7) {
                if (i > Fighter.equippedItems.length - 1) {
                    item2 = null;
                }
                else {
                    item2 = Fighter.equippedItems[i];
                }
            }
            else {
                item2 = Fighter.bagItems[i - 7];
            }
            if (i > this.selectedIndex) {
                n2 += this.dragOffset2;
                n5 += this.dragOffset2;
            }
            // Color priority: the selected row first, then equipped rows, then flagged bag items.
            // Next come selectable bag items while the current panel is in mode 19 or 20, and
            // otherwise the default.
            int color = 11657202;
            if (i == this.selectedIndex) {
                color = 24725;
            }
            else if (i < 7) {
                color = 14281983;
            }
            else if (Fighter.bagItems[i - 7] != null) {
                if (Fighter.bagItems[i - 7].flagged) {
                    color = 16755251;
                }
                else if (coreLG.game.currentPanel != null && (coreLG.game.currentPanel.mode2 == 19 || coreLG.game.currentPanel.mode2 == 20) && Fighter.bagItems[i - 7].selectable) {
                    color = 8967679;
                }
            }
            g.setColor(color);
            g.fillRect(2 + this.originX, n5, MenuPanel.cellWidth, (i == this.selectedIndex) ? this.focusHeight : (this.rowHeight - 1));
            if (item2 != null && item2.template != null) {
                // Icons of kind 5 move 5 px right, and icons of kinds 10 and 12 move 5 px left.
                ImageDrawer.drawIcon(g, item2.template.iconId, n + 16 + ((item2.template.kind == 5) ? 5 : 0) + ((item2.template.kind == 10 || item2.template.kind == 12) ? -5 : 0), n2 + n3 / 2, 0, 3, true);
                final int g3 = item2.upgradeLevel;
                if (item2.hasExpiry) {
                    drawCursor(g, this.originX + this.panelWidth - 13, n2 + 2);
                    // Joins daysLeft followed by "n" and hoursLeft followed by "g", leaving out
                    // any part that is not positive; when both are zero the text is empty.
                    final String s = new StringBuffer().append((item2.daysLeft > 0) ? new StringBuffer().append(item2.daysLeft).append("n").toString() : "").append((item2.hoursLeft > 0) ? new StringBuffer().append(item2.hoursLeft).append("g").toString() : "").toString();
                    if (i == this.selectedIndex) {
                        Fonts.highlightFont.drawString(g, s, this.originX + this.panelWidth - 24, n5 + 5, 1);
                    }
                    else {
                        Fonts.rowFont.drawString(g, s, this.originX + this.panelWidth - 24, n5 + 5, 1);
                    }
                }
            }
            if (item2 != null && item2.template != null) {
                final int n8 = (item2.template.kind == 5) ? 7 : 0;
                // A positive upgrade level is added to the name as " +level". Quantity is shown
                // only above 1, unlike paintEquipRows, where it is shown above 0.
                font.drawString(g, new StringBuffer().append(item2.template.name).append((item2.upgradeLevel > 0) ? new StringBuffer().append(" +").append(item2.upgradeLevel).toString() : "").toString(), n4 + 5 + n8 + ((item2.template.kind == 5) ? 5 : 0), n5 + 5, 0);
                if (item2.quantity > 1) {
                    Fonts.selectedFont.drawStringWithBorder(g, new StringBuffer().append(item2.quantity).toString(), n + 23, n2 + 10, 0, Fonts.rowFont);
                }
                // Selects one of five 15 px cells in bgImage by durability, with cell 5 folded
                // into cell 4. Examples: durability 100 gives 0, 45 gives 3, and 10 gives 4. The
                // cell is drawn just right of the panel, aligned to the row's bottom.
                int n9 = 5 - item2.durability / 20;
                if (n9 == 5) {
                    n9 = 4;
                }
                g.drawRegion(MenuPanel.bgImage, 0, n9 * 15, 15, 15, 0, this.panelX + this.panelWidth + 3, n5 + n7 + 3, 40);
            }
            if (i == this.selectedIndex) {
                // Unlike the other row painters, this one does not reset the translate and clip
                // after the selected row; that reset depends on drawItemSelection.
                this.drawItemSelection(g, n5, item2);
            }
        }
    }
    
    /**
     * Draws one row per Stat in groupList up to itemCount, with the label on the left. It shows
     * the primary amount with arrowUp or, failing that, the secondary amount with arrowDown, never
     * both.
     */
    private void paintStatRows(final GameGraphics g) {
        g.setClip(this.panelX, this.panelY, this.panelWidth, this.viewHeight);
        g.translate(0, -this.scrollY);
        g.setColor(0);
        for (int i = 0; i < this.itemCount; ++i) {
            final int n = this.rowHeight - 1;
            final int n2 = this.panelX + 28;
            int n3 = this.panelY + i * this.rowHeight;
            final int n4 = this.panelWidth - 28;
            Fonts font = Fonts.rowFont;
            if (i == this.selectedIndex) {
                font = Fonts.selectedFont;
                g.setClip(2 + this.originX, n3, this.panelWidth, n + this.dragOffset2);
            }
            if (i > this.selectedIndex) {
                n3 += this.dragOffset2;
            }
            g.setColor((i == this.selectedIndex) ? 24725 : 11657202);
            g.fillRect(2 + this.originX, n3, MenuPanel.cellWidth, (i == this.selectedIndex) ? this.focusHeight : (this.rowHeight - 1));
            final Stat stat = (Stat)this.groupList.elementAt(i);
            font.drawString(g, stat.label, this.panelX + 5, n3 + 5, 0);
            if (stat.primaryAmount > 0) {
                Fonts.statFont.drawString(g, new StringBuffer().append(stat.primaryAmount).toString(), n2 + n4 - 22, n3 + 7, 1);
                g.drawImage(MenuPanel.arrowUp, n2 + n4 - 19, n3 + 5, 0);
            }
            else if (stat.secondaryAmount > 0) {
                Fonts.statFont.drawString(g, new StringBuffer().append(stat.secondaryAmount).toString(), n2 + n4 - 22, n3 + 7, 1);
                g.drawImage(MenuPanel.arrowDown, n2 + n4 - 19, n3 + 6, 0);
            }
            if (i == this.selectedIndex) {
                this.paintMode(g, 2 + this.originX, n3 + this.rowHeight - 1);
                g.translate(-g.getTranslateX(), -g.getTranslateY());
                g.translate(-this.scrollX, 0);
                g.translate(this.originX, 0);
                g.setClip(-1000, -1000, 2000, 2000);
                g.setClip(this.panelX, this.panelY, this.panelWidth, this.viewHeight);
                g.translate(0, -this.scrollY);
            }
        }
    }
    
    /**
     * Draws one row per chat message, with its title and, below it, the matching chatLines entry.
     */
    private void paintOptionRows(final GameGraphics g) {
        g.setClip(this.panelX, this.panelY, this.panelWidth, this.viewHeight);
        g.translate(0, -this.scrollY);
        if (this.chatList.size() == 0) {
            return;
        }
        for (int i = 0; i < this.chatList.size(); ++i) {
            final int n = this.panelX;
            int n2 = this.panelY + i * this.rowHeight;
            final int n3 = this.rowHeight - 1;
            int n4 = this.panelY + i * this.rowHeight;
            Fonts font = Fonts.rowFont;
            if (i == this.selectedIndex) {
                font = Fonts.highlightFont;
                g.setClip(2 + this.originX, n4, this.panelWidth, n3 + this.dragOffset2);
            }
            if (i > this.selectedIndex) {
                n2 += this.dragOffset2;
                n4 += this.dragOffset2;
            }
            g.setColor((i == this.selectedIndex) ? 24725 : 11657202);
            g.fillRect(2 + this.originX, n4, MenuPanel.cellWidth, (i == this.selectedIndex) ? this.focusHeight : (this.rowHeight - 1));
            if (this.chatList.size() > 0) {
                // Row 0 is a header row: it gets headerImage, a fixed "10" with arrowDown near the
                // right, and its text indented 30 px instead of 5.
                if (i == 0) {
                    g.drawImage(MenuPanel.headerImage, n + 2, n2 + 2, 0);
                    Fonts.selectedFont.drawStringWithBorder(g, "10", this.panelX + MenuPanel.cellWidth - 30, n2 + 5, 0, Fonts.rowFont);
                    g.drawImage(MenuPanel.arrowDown, this.panelX + MenuPanel.cellWidth - 21, n2 + 6, 0);
                }
                font.drawString(g, ((ChatMessage)this.chatList.elementAt(i)).title, n + ((i == 0) ? 30 : 5), n4 + ((i == 0) ? 5 : 1), 0);
                // While the popup is active, the selected row hides its second line, because the
                // popup is drawn under it.
                if (i != this.selectedIndex || !this.active2) {
                    font.drawString(g, this.chatLines[i], n + ((i == 0) ? 30 : 5), n4 + 11, 0);
                }
            }
            if (i == this.selectedIndex) {
                this.paintMode(g, 2 + this.originX, n4 + this.rowHeight - 1);
                g.translate(-g.getTranslateX(), -g.getTranslateY());
                g.translate(-this.scrollX, 0);
                g.translate(this.originX, 0);
                g.setClip(-1000, -1000, 2000, 2000);
                g.setClip(this.panelX, this.panelY, this.panelWidth, this.viewHeight);
                g.translate(0, -this.scrollY);
            }
        }
    }
    
    /**
     * Loads the six images only when frames is null, so repeated calls reuse them until
     * unloadItemImages clears the array.
     */
    public static void loadItemImages() {
        if (MenuPanel.frames == null) {
            MenuPanel.frames = new Image[6];
            for (int i = 0; i < MenuPanel.frames.length; ++i) {
                MenuPanel.frames[i] = coreLG.game.loadImage(new StringBuffer().append("/item/").append(i).append(".png").toString());
            }
        }
    }
    
    public static void unloadItemImages() {
        MenuPanel.frames = null;
    }
    
    /**
     * The row count comes from names, so itemValues, itemBonuses and byteFlags need at least as
     * many entries.
     */
    private void paintItemRows(final GameGraphics g) {
        g.setClip(this.panelX, this.panelY, this.panelWidth, this.viewHeight);
        g.translate(0, -this.scrollY);
        for (int i = 0; i < this.names.length; ++i) {
            final int n = this.panelX;
            int n2 = this.panelY + i * this.rowHeight;
            final int n3 = this.rowHeight - 1;
            final int n4 = this.panelX + 32;
            int n5 = this.panelY + i * this.rowHeight;
            Fonts font = Fonts.rowFont;
            Fonts font2 = Fonts.rowFont;
            if (i == this.selectedIndex) {
                final Fonts c = Fonts.activeFont;
                font2 = c;
                font = c;
                g.setClip(2 + this.originX, n5, this.panelWidth, n3 + this.dragOffset2);
            }
            if (i > this.selectedIndex) {
                n2 += this.dragOffset2;
                n5 += this.dragOffset2;
            }
            g.setColor((i == this.selectedIndex) ? 24725 : 11657202);
            g.fillRect(2 + this.originX, n5, MenuPanel.cellWidth, (i == this.selectedIndex) ? this.focusHeight : (this.rowHeight - 1));
            if (MenuPanel.frames != null && MenuPanel.frames[i] != null) {
                g.drawImage(MenuPanel.frames[i], n + 15, n2 + 11, 3);
            }
            font.drawString(g, this.names[i], n4 + 5, n5 + 5, 0);
            // Value right-aligned at the panel width minus 5. Example: value 120 with byteFlags 3
            // reads "120 (+3)".
            font2.drawString(g, new StringBuffer().append(this.itemValues[i]).append((this.byteFlags[i] > 0) ? new StringBuffer().append(" (+").append(this.byteFlags[i]).append(")").toString() : "").toString(), this.width - 5, n5 + 5, 1);
            if (this.itemBonuses[i] > 0) {
                Fonts.bonusFont.drawString(g, new StringBuffer().append("+").append(this.itemBonuses[i]).toString(), n4 + 56, n5 + 5, 0);
            }
            if (i == this.selectedIndex) {
                this.paintMode(g, 2 + this.originX, n5 + this.rowHeight - 1);
                g.translate(-g.getTranslateX(), -g.getTranslateY());
                g.translate(-this.scrollX, 0);
                g.translate(this.originX, 0);
                g.setClip(-1000, -1000, 2000, 2000);
                g.setClip(this.panelX, this.panelY, this.panelWidth, this.viewHeight);
                g.translate(0, -this.scrollY);
            }
        }
    }
    
    private void paintShopRows(final GameGraphics g) {
        // Only the rows inside the visible area are drawn
        int startIndex = (this.scrollY - this.dragOffset2) / this.rowHeight;
        int endIndex = (this.scrollY + this.viewHeight) / this.rowHeight + 1;
        if (startIndex < 0) {
            startIndex = 0;
        }
        if (endIndex > this.shopItems.size()) {
            endIndex = this.shopItems.size();
        }
        g.setClip(this.panelX, this.panelY, this.panelWidth, this.viewHeight);
        g.translate(0, -this.scrollY);
        for (int i = startIndex; i < endIndex; ++i) {
            final ShopEntry item = (ShopEntry)this.shopItems.elementAt(i);
            final int n = this.panelX;
            int n2 = this.panelY + i * this.rowHeight;
            final int n3 = this.rowHeight - 1;
            final int n4 = this.panelX + 32;
            int n5 = this.panelY + i * this.rowHeight;
            Fonts font = Fonts.rowFont;
            if (i == this.selectedIndex) {
                font = Fonts.highlightFont;
                g.setClip(2 + this.originX, n5, this.panelWidth, n3 + this.dragOffset2);
            }
            if (i > this.selectedIndex) {
                n2 += this.dragOffset2;
                n5 += this.dragOffset2;
            }
            // Type -1 marks a heading row, which never gets the focus color and has no value. At
            // index 0 it is still drawn with an icon and label like an entry.
            g.setColor((i == this.selectedIndex && item.type != -1) ? 24725 : 11657202);
            g.fillRect(2 + this.originX, n5, MenuPanel.cellWidth, (i == this.selectedIndex) ? this.focusHeight : (this.rowHeight - 1));
            if (item.type == -1 && i != 0) {
                Fonts.headerFont.drawString(g, item.name, this.panelX + 5, n5 + 5, 0);
            }
            else {
                try {
                    // Icons are 14 px cells counted from the bottom of bossIcon. Example: a 140 px
                    // tall image has 10 cells, so iconIndex 0 draws y 126 and iconIndex 9 draws y
                    // 0. On any exception the top cell is drawn instead.
                    final int n7 = GameGraphics.getImageHeight(MenuPanel.bossIcon) / 14 - item.iconIndex;
                    g.drawRegion(MenuPanel.bossIcon, 0, 14 * (n7 - 1), 12, 14, 0, n + 10, n2 + 11, 3);
                }
                catch (Exception ex) {
                    g.drawRegion(MenuPanel.bossIcon, 0, 0 * item.iconIndex, 12, 14, 0, n + 10, n2 + 11, 3);
                }
                Fonts.detailFont.drawString(g, item.label, n + 21, n5 + 5, 0);
                font.drawString(g, item.name, n4 + 8, n5 + 5, 0);
                // Non-heading rows show their value right-aligned 5 px inside the panel's right
                // edge.
                if (item.type != -1) {
                    Fonts.selectedFont.drawStringWithBorder(g, new StringBuffer().append(item.value).toString(), this.panelX + this.panelWidth - 5, n5 + 5, 1, Fonts.rowFont);
                }
            }
            if (i == this.selectedIndex) {
                this.paintMode(g, 2 + this.originX, n5 + this.rowHeight - 1);
                g.translate(-g.getTranslateX(), -g.getTranslateY());
                g.translate(-this.scrollX, 0);
                g.translate(this.originX, 0);
                g.setClip(-1000, -1000, 2000, 2000);
                g.setClip(this.panelX, this.panelY, this.panelWidth, this.viewHeight);
                g.translate(0, -this.scrollY);
            }
        }
    }
}
