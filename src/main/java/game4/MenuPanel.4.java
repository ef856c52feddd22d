/*
 * Paints the scrolling row lists of a menu panel, with one private painter per list kind:
 * equipment items, ranked shop slots or label entries, a table with a header grid and a text bar,
 * equipped cards, map lists and flagged names. Every painter clips to the panel rectangle (panelX,
 * panelY, panelWidth, viewHeight) and moves the origin up by scrollY, so row r sits at panelY + r
 * * rowHeight. The painters share the selection state. The row at selectedIndex gets the selected
 * colour and usually a taller fill, and each later row moves down by dragOffset2 to make room
 * under it. Each painter that calls paintMode under the selected row then rebuilds the translation
 * and clip before the next row. The row data comes from shared game state such as Fighter,
 * MapManager, ChatMessage2 and Game sprites, as well as from this panel's own fields.
 */
package game4;

import game4.coreLG.Game;
import javax.microedition.lcdui.Image;

public final class MenuPanel implements Scrollable {

    /** Horizontal offset applied to the row backgrounds. */
    public int originX;

    public int currentPage;

    public int width;

    public int areaHeight;

    /** Height of each row. */
    private int rowHeight;

    /** Width of each column of the header grid. */
    private int columnWidth;

    public int scrollOffset;

    /** Vertical scroll position. */
    public int scrollY;

    /** Maximum scroll distance. */
    private int maxScroll2;

    /** Horizontal scroll position. */
    private int scrollX;

    /** Marker icon drawn beside flagged rows. */
    private static Image bossIcon;

    public static Image background;

    private int mode2;

    public int category;

    private String[][] barTexts;

    public String[][] cells;

    /** Number of rows in this panel. */
    public int itemCount;

    /**
     * Data source for table rows in limited mode: element row - 2 feeds table row row, and a null
     * element leaves that row with only its background.
     */
    public Slot[] characters;

    /**
     * Ranked slots for the shop list when active3 is false; a null or empty array shows the
     * empty-list text instead of rows.
     */
    public Slot[] slots;

    /**
     * Label entries for active3 shop rows and for active table rows; in the table it takes
     * precedence over buyList.
     */
    public ItemList leftLabel;

    /**
     * Fallback label source for table rows when leftLabel is null; a size of exactly 1 also
     * enables the hint lines on a two-row connected table.
     */
    public ItemList buyList;

    /**
     * Items for the equipment list; null shows the empty-list text, and a null element or one
     * without a definition draws only its row background.
     */
    public Item2[] entries;

    /**
     * Drawn beside a positive statIncrease on equipment rows.
     */
    public static Image arrowUp;

    /**
     * Drawn beside a positive statDecrease on equipment rows.
     */
    public static Image arrowDown;

    /**
     * Pull hints in the equipment list appear only when this exceeds 1 and Game.showPullHints is
     * set.
     */
    public byte dragFlag;

    /** Width of the row background. */
    public static int cellWidth;

    /**
     * Left edge of the panel clip and the base x for row icons and text.
     */
    private int panelX;

    /**
     * Top of the panel clip; in content coordinates row r starts at panelY + r * rowHeight before
     * any drag offset.
     */
    private int panelY;

    public int panelWidth;

    /**
     * Height of the visible area, used for the clip, for row culling and for centring empty-list
     * texts.
     */
    private int viewHeight;

    /**
     * Index of the highlighted row; every row with a larger index is moved down by dragOffset2.
     */
    private int selectedIndex;

    /**
     * Column of the table header, or button of the selected chat row, that gets the focus look;
     * the same field serves both.
     */
    private int hoverIndex;

    /**
     * Makes table data rows show characters; it is checked before active and the chat branch.
     */
    public boolean limited;

    /**
     * Enables chat rows in the table when messages exist, and the hint lines on a table that has
     * only its two fixed rows.
     */
    public boolean connected;

    /**
     * Makes table data rows show label entries and adds the count unit at the right of the bar
     * row.
     */
    public boolean active;

    /**
     * Header grid for table row 0: one array of text lines per column, whose length sets the
     * column count and the grid's centring.
     */
    private String[][] gridCells;

    /**
     * Left text of the table's bar row; null leaves the bar without text.
     */
    private String pendingText;

    /**
     * Text centred in a table that has only its header and bar rows.
     */
    public String title;

    /**
     * Row texts for the name list, indexed by row number.
     */
    public static String[] labels;

    /**
     * Per-row marker flags for the name list, indexed by row number.
     */
    public boolean[] enabledFlags;

    private boolean dirty2;

    /**
     * Extra height opened under the selected row; it is added to the selected row's clip height
     * and to the y of every later row.
     */
    private int dragOffset2;

    private boolean hasBossEntries;

    /**
     * Fill height of the selected row, used in place of rowHeight - 1.
     */
    private int focusHeight;

    /**
     * Switches the shop list from ranked slots to label entries, and restricts its row colours to
     * the selected and normal ones.
     */
    public boolean active3;

    /**
     * Draws entries as item rows, each with an icon, the name with any upgrade suffix, a property
     * line and stat-change arrows. Rows run up to itemCount, but only rows below entries.length
     * whose item and definition are non-null get content; the others show only the background.
     * When entries is null, a centred empty-list text replaces all rows.
     */
    private void paintEquipmentList(Graphics g) {
        g.setClip(this.panelX, this.panelY, this.panelWidth, this.viewHeight);
        // Pull hints are drawn before the scroll translation, so they stay fixed at the panel's
        // top or bottom edge. Example with maxScroll2 = 200: scrollY -30 shows the pull-down text
        // and -60 the top warning, while 230 shows the pull-up text and 260 the bottom warning.
        // The bottom cases are checked only when scrollY is at least 0 and maxScroll2 is not
        // negative.
        if (this.dragFlag > 1 && Game.showPullHints) {
            if (this.scrollY < -50) {
                Game.drawWarning(this.panelX + this.panelWidth / 2, this.panelY + 30, g);
            } else if (this.scrollY < 0) {
                BitmapFont.normal.drawText(g, Strings.pullDownHint(), this.panelX + this.panelWidth / 2,
                        this.panelY + 15, 2);
            } else if (this.maxScroll2 >= 0) {
                if (this.scrollY > this.maxScroll2 + 50) {
                    Game.drawWarning(this.panelX + this.panelWidth / 2,
                                     this.panelY + this.viewHeight - 30, g);
                } else if (this.scrollY > this.maxScroll2) {
                    BitmapFont.normal.drawText(g, Strings.pullUpHint(), this.panelX + this.panelWidth / 2,
                            this.panelY + this.viewHeight - 25, 2);
                }
            }
        }
        // From here on, y values are content coordinates: a row at panelY + row * rowHeight
        // appears scrollY pixels higher on screen.
        g.translate(0, -this.scrollY);
        g.setColor(0);
        if (this.entries == null) {
            BitmapFont.large.drawText(g, Strings.emptyListText(), this.panelX + this.panelWidth / 2,
                    this.panelY + this.viewHeight / 2 - BitmapFont.base.getHeight() / 2, 2);
        } else {
            for (int row = 0; row < this.itemCount; ++row) {
                BitmapFont font = BitmapFont.normal;
                int iconX = this.panelX;
                int iconY = this.panelY + row * this.rowHeight;
                int innerHeight = this.rowHeight - 1;
                int textX = this.panelX + 28;
                int rowY = this.panelY + row * this.rowHeight;
                int textWidth = this.panelWidth - 28;
                int fillHeight = this.rowHeight - 1;
                // The selected row fills focusHeight instead of rowHeight - 1, and its clip is
                // narrowed to its own strip, extended by dragOffset2, so the extra content below
                // it stays inside that space.
                if (row == this.selectedIndex) {
                    fillHeight = this.focusHeight;
                    font = BitmapFont.highlighted;
                    g.setClip(2 + this.originX, rowY, this.panelWidth, innerHeight + this.dragOffset2);
                }

                // Example: with rowHeight 24, selectedIndex 1 and dragOffset2 30, row 2 is drawn
                // at panelY + 78 instead of panelY + 48.
                if (row > this.selectedIndex) {
                    iconY += this.dragOffset2;
                    rowY += this.dragOffset2;
                }

                g.setColor(row == this.selectedIndex ? 24725 : 11657202);
                g.fillRect(2 + this.originX, rowY, cellWidth, fillHeight);
                // itemCount may exceed the length of entries; the extra rows keep only their
                // background.
                if (row < this.entries.length) {
                    Item2 item;
                    if ((item = entries[row]) != null && item.definition != null) {
                        // The icon is centred at iconX + 14, or 8 pixels further left when the
                        // item stacks, that is, when its quantity is above 1.
                        ImageDrawer.draw(g, item.definition.iconId,
                                iconX + 14 - (item.quantity > 1 ? 8 : 0),
                                iconY + innerHeight / 2, 0, 3, true);
                        // Items whose definition kind is 5 have their text indented by 7 pixels.
                        int textIndent = item.definition.kind != 5 ? 0 : 7;
                        // An upgradeLevel of 3 appends " +3" to the name; level 0 or below leaves
                        // the name bare.
                        font.drawText(g,
                                item.definition.name
                                        + (entries[row].upgradeLevel > 0 ? " +" + entries[row].upgradeLevel : ""),
                                textX + textIndent, rowY, 0);
                        // The second line shows the text of properties[1], so a non-null
                        // properties array is expected to hold at least two elements.
                        if (entries[row].properties != null) {
                            font.drawText(g, entries[row].properties[1].getText(),
                                    textX + textIndent, rowY + 11, 0);
                        }

                        // Stat values are right-anchored 22 pixels inside the text area, with an
                        // arrow beside them. An increase takes the top slot at rowY + 7, and a
                        // decrease then shows in a second slot at rowY + 22 only on the selected
                        // row. Without an increase, a decrease takes the top slot itself.
                        if (item.statIncrease > 0) {
                            BitmapFont.highlighted.drawTextWithFont(g, item.statIncreaseText,
                                    textX + textWidth - 22, rowY + 7, 1, BitmapFont.normal);
                            g.drawImage(arrowUp, textX + textWidth - 19, rowY + 5, 0);
                            if (item.statDecrease > 0 && this.selectedIndex == row) {
                                BitmapFont.highlighted.drawTextWithFont(g, item.statDecreaseText,
                                        textX + textWidth - 22, rowY + 22, 1, BitmapFont.normal);
                                g.drawImage(arrowDown, textX + textWidth - 19,
                                        rowY + 21, 0);
                            }
                        } else if (item.statDecrease > 0) {
                            BitmapFont.highlighted.drawTextWithFont(g, item.statDecreaseText,
                                    textX + textWidth - 22, rowY + 7, 1, BitmapFont.normal);
                            g.drawImage(arrowDown, textX + textWidth - 19, rowY + 6, 0);
                        }

                        // After paintMode draws below the selected row, the translation is zeroed
                        // and rebuilt from scrollX, originX and scrollY. The clip is set back to
                        // the panel rectangle before the vertical shift is reapplied; without
                        // this, later rows would stay clipped to the selected row's strip.
                        if (row == this.selectedIndex) {
                            this.paintMode(g, 2 + this.originX,
                                             rowY + this.rowHeight - 1);
                            g.translate(-g.getTranslateX(), -g.getTranslateY());
                            g.translate(-this.scrollX, 0);
                            g.translate(this.originX, 0);
                            g.setClip(-1000, -1000, 2000, 2000);
                            g.setClip(this.panelX, this.panelY, this.panelWidth,
                                      this.viewHeight);
                            g.translate(0, -this.scrollY);
                        }
                    }
                }
            }
        }

    }

    /**
     * Draws one of two row kinds, chosen by active3: ranked slots with an icon or colour swatch, a
     * summary and a bonus; or label entries from leftLabel with two layered sprites and a count.
     * The empty-list text appears instead when slots is empty, when slots is null outside active3
     * mode, or when leftLabel is null in active3 mode.
     */
    private void paintShopList(Graphics g) {
        g.setClip(this.panelX, this.panelY, this.panelWidth, this.viewHeight);
        // Unlike the equipment list, this list shifts the origin by scrollX as well as scrollY.
        g.translate(-this.scrollX, -this.scrollY);
        g.setColor(0);
        if (this.slots == null && !this.active3
                || this.slots != null && this.slots.length == 0) {
            BitmapFont.large.drawText(g, Strings.emptyListText(), this.panelX + this.panelWidth / 2,
                    this.panelY + this.viewHeight / 2 - BitmapFont.base.getHeight() / 2, 2);
        } else if (this.leftLabel == null && this.active3) {
            BitmapFont.large.drawText(g, Strings.emptyListText(), this.panelX + this.panelWidth / 2,
                    this.panelY + this.viewHeight / 2 - BitmapFont.base.getHeight() / 2, 2);
        } else {
            for (int row = 0; row < this.itemCount; ++row) {
                int iconX = this.panelX;
                int iconY = this.panelY + row * this.rowHeight;
                int innerHeight = this.rowHeight - 1;
                int textX = this.panelX + 24;
                int rowY = this.panelY + row * this.rowHeight;
                int textWidth = this.panelWidth - 24;
                int fillHeight = this.rowHeight - 1;
                // Rows lying fully outside the visible band are skipped, using the row position
                // before any drag offset. Example: with panelY 40, viewHeight 200 and scrollY 100,
                // a row at y 350 maps to 250, which is past 240, so it is skipped.
                if (rowY - this.scrollY > this.panelY + this.viewHeight
                        || rowY - this.scrollY < this.panelY - this.rowHeight) {
                    continue;
                }

                BitmapFont font = BitmapFont.normal;
                BitmapFont titleFont = BitmapFont.emphasis;
                if (row == this.selectedIndex) {
                    fillHeight = this.focusHeight;
                    font = BitmapFont.highlighted;
                    titleFont = BitmapFont.emphasisHighlighted;
                    g.setClip(2 + this.originX, rowY, this.panelWidth, innerHeight + this.dragOffset2);
                }

                if (row > this.selectedIndex) {
                    iconY += this.dragOffset2;
                    rowY += this.dragOffset2;
                }

                int rowColor;
                // Colour priority is the selected row, then the row whose slot id matches the
                // local player's own entry, then the first three rows, then the normal colour. In
                // active3 mode only the selected and normal colours apply.
                if (row == this.selectedIndex) {
                    rowColor = 24725;
                } else if (!this.active3 && Fighter.localPlayer.ownEntry != null
                        && slots[row].id == Fighter.localPlayer.ownEntry.id) {
                    rowColor = 5373951;
                } else if (row < 3) {
                    rowColor = 16759377;
                } else {
                    rowColor = 11657202;
                }

                if (this.active3) {
                    if (row == this.selectedIndex) {
                        rowColor = 24725;
                    } else {
                        rowColor = 11657202;
                    }
                }

                g.setColor(rowColor);
                g.fillRect(2 + this.originX, rowY, cellWidth, fillHeight);
                if (!this.active3) {
                    if (this.slots != null) {
                        if (this.slots.length == 0) {
                            continue;
                        }

                        // A non-negative icon is a sprite index. A negative icon is a colour
                        // index: icon -3 reads ColorTable.colors[3] and draws a 12x6 swatch over a
                        // 14x8 frame. The frame is black unless the swatch colour is 0, in which
                        // case 16777215 is used so the frame stays distinct from the swatch.
                        if (this.slots[row].icon >= 0) {
                            ImageDrawer.draw(g, this.slots[row].icon,
                                    iconX + 12, iconY + innerHeight / 2, 0, 3, true);
                        } else {
                            g.setColor(0);
                            if (ColorTable.colors[-this.slots[row].icon] == 0) {
                                g.setColor(16777215);
                            }

                            g.fillRect(iconX + 12 - 7 - 1, rowY - 1 + 8, 14, 8);
                            g.setColor(ColorTable.colors[-this.slots[row].icon]);
                            g.fillRect(iconX + 12 - 7, rowY + 8, 12, 6);
                        }

                        // The title joins rank, a dot and the name, so rank 2 gives "2." followed
                        // by the name. The bonus line puts baseBonus and bonusRate after
                        // Strings.bonusLabel(), so 10 and 5 give "10+5%", right-anchored 5 pixels
                        // inside the text area.
                        titleFont.drawText(g,
                                this.slots[row].rank + "." + this.slots[row].name,
                                textX + 5, rowY, 0);
                        font.drawText(g, this.slots[row].summary + "...",
                                textX + 5, rowY + 11, 0);
                        font.drawText(g,
                                Strings.bonusLabel() + " " + this.slots[row].baseBonus + "+"
                                        + this.slots[row].bonusRate + "%",
                                textX + textWidth - 5, rowY + 11, 1);
                    }
                } else {
                    LabelTable label;
                    if (this.leftLabel != null) {
                        label = (LabelTable) this.leftLabel.elementAt(row);
                    } else {
                        label = (LabelTable) this.buyList.elementAt(row);
                    }

                    // Shared base sprite
                    SpriteSheet sheet = Game.sprites[59];
                    // Both layers use the sprite part chosen by Fighter.animationFrames[0][0][0],
                    // each at that part's own offset from iconX and from iconY + 3, so the entry's
                    // sprite (Game.sprites[label.col]) lands over the base at 59.
                    ImageDrawer.draw(g,
                            sheet.parts[Fighter.animationFrames[0][0][0]].imageIndex,
                            iconX + sheet.parts[Fighter.animationFrames[0][0][0]].offsetX,
                            iconY + 3
                                    + sheet.parts[Fighter.animationFrames[0][0][0]].offsetY,
                            0, 0, true);

                    // The entry's own sprite on top
                    sheet = Game.sprites[label.col];
                    ImageDrawer.draw(g,
                            sheet.parts[Fighter.animationFrames[0][0][0]].imageIndex,
                            iconX + sheet.parts[Fighter.animationFrames[0][0][0]].offsetX,
                            iconY + 3
                                    + sheet.parts[Fighter.animationFrames[0][0][0]].offsetY,
                            0, 0, true);

                    // Set font color by row type
                    BitmapFont nameFont = BitmapFont.emphasis;
                    // Kinds 0, 1 and 2 each have their own name font, which the selected font
                    // replaces on the selected row; any other kind keeps emphasis even when
                    // selected.
                    if (label.kind == 0) {
                        nameFont = row != this.selectedIndex ? BitmapFont.firstKind : BitmapFont.selected;
                    } else if (label.kind == 1) {
                        nameFont = row != this.selectedIndex ? BitmapFont.secondKind : BitmapFont.selected;
                    } else if (label.kind == 2) {
                        nameFont = row != this.selectedIndex ? BitmapFont.thirdKind : BitmapFont.selected;
                    }

                    nameFont.drawText(g, label.label, textX + 5, rowY, 0);
                    font.drawText(g, label.hint, textX + 5, rowY + 11, 0);
                    // The count is right-anchored 3 pixels inside the text area and is followed by
                    // the count unit.
                    font.drawText(g, label.count + " " + Strings.countUnit(),
                            textX + textWidth - 3, rowY, 1);
                }

                // This is the same restore as in the equipment list: after paintMode the
                // translation is rebuilt and the clip is returned to the panel, so later rows are
                // not held to the selected strip.
                if (row == this.selectedIndex) {
                    this.paintMode(g, 2 + this.originX, rowY + this.rowHeight - 1);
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

    /**
     * Row 0 is a header grid built from gridCells, and row 1 is a full-width bar holding
     * pendingText. Rows from 2 on are data rows that index their source with row - 2: characters
     * when limited, label entries when active, otherwise chat messages when connected and any
     * exist. The whole paint runs inside a catch-all, so an exception part way through ends this
     * frame's painting silently and also skips the footer.
     */
    private void paintTableList(Graphics g) {
        try {
            g.setClip(this.panelX, this.panelY, this.panelWidth, this.viewHeight);
            g.translate(-this.scrollX, -this.scrollY);
            g.setColor(0);
            // gridX centres the columns: a panelWidth of 200 with three columns of width 60 gives
            // gridX = panelX + 100 - 90 = panelX + 10.
            int gridX = this.panelX + this.panelWidth / 2
                    - this.gridCells.length * columnWidth / 2;
            // An itemCount of 2 means only the header and bar rows exist, so the title is centred
            // 24 pixels below the middle of the view. The hint lines are stacked 12 pixels apart
            // around that same point; with three lines they start 18 pixels above it.
            if (this.itemCount == 2) {
                BitmapFont.large.drawText(g, this.title,
                        this.panelX + this.panelWidth / 2, this.panelY + 24
                                + this.viewHeight / 2 - BitmapFont.base.getHeight() / 2, 2);
                if (this.connected && this.buyList.size() == 1) {
                    for (int line = 0; line < Strings.emptyListHints().length; ++line) {
                        BitmapFont.emphasis.drawText(g, Strings.emptyListHints()[line],
                                this.panelX + this.panelWidth / 2, this.panelY + 24
                                        + this.viewHeight / 2 - Strings.emptyListHints().length
                                        * 12 / 2 + line * 12, 2);
                    }
                }
            }

            for (int row = 0; row < this.itemCount; ++row) {
                int iconX = this.panelX;
                int iconY = this.panelY + row * this.rowHeight;
                int innerHeight = this.rowHeight - 1;
                int textX = this.panelX + 24;
                int rowY = this.panelY + row * this.rowHeight;
                int textWidth = this.panelWidth - 24;
                int fillHeight = this.rowHeight - 1;
                if (rowY - this.scrollY > this.panelY + this.viewHeight
                        || rowY - this.scrollY < this.panelY - this.rowHeight) {
                    continue;
                }

                // A header column gets the focus look only when row 0 is selected and hoverIndex
                // names that column. Its text lines are centred in the column and placed 11 pixels
                // apart from panelY, which equals rowY for row 0.
                if (row == 0) {
                    for (int column = 0; column < this.gridCells.length; ++column) {
                        g.setColor(column == this.hoverIndex && row == this.selectedIndex ? 24725 : 11657202);
                        g.fillRect(gridX + column * columnWidth, rowY,
                                columnWidth - 1, 23);

                        for (int line = 0; line < this.gridCells[column].length; ++line) {
                            (column == this.hoverIndex  && row == this.selectedIndex
                                    ? BitmapFont.tabSelected : BitmapFont.normal).drawText(
                                    g, this.gridCells[column][line],
                                    gridX + column * columnWidth + columnWidth / 2,
                                    this.panelY + line * 11, 2);
                        }
                    }
                } else if (row == 1) {
                    // The bar spans the full panelWidth from panelX, rather than the cellWidth
                    // strip at 2 + originX that data rows use.
                    g.setColor(row == this.selectedIndex ? 24725 : 11657202);
                    g.fillRect(this.panelX, rowY, this.panelWidth, fillHeight);
                    if (this.pendingText != null) {
                        (row == this.selectedIndex ? BitmapFont.selected : BitmapFont.emphasis).drawText(g,
                                this.pendingText, this.panelX + 5, rowY + 6, 0);
                    }

                    if (this.active) {
                        (row == this.selectedIndex ? BitmapFont.selected : BitmapFont.emphasis).drawText(g,
                                Strings.countUnit(), this.panelX + this.panelWidth - 5,
                                rowY + 6, 1);
                    }
                } else {
                    BitmapFont font = BitmapFont.normal;
                    if (row == this.selectedIndex) {
                        fillHeight = this.focusHeight;
                        font = BitmapFont.highlighted;
                        g.setClip(2 + this.originX, rowY, this.panelWidth, innerHeight + this.dragOffset2);
                    }

                    if (row > this.selectedIndex) {
                        iconY += this.dragOffset2;
                        rowY += this.dragOffset2;
                    }

                    g.setColor(row == this.selectedIndex ? 24725 : 11657202);
                    g.fillRect(2 + this.originX, rowY, cellWidth, fillHeight);
                    BitmapFont nameFont;
                    LabelTable label;
                    // limited takes precedence over active, and active takes precedence over the
                    // chat branch.
                    if (this.limited) {
                        if (this.characters != null) {
                            if (this.characters.length == 0) {
                                continue;
                            }

                            // A null character entry leaves its row with only the background. A
                            // filled entry shows its name and detail on the left, and current/max
                            // right-anchored at the top, for example "3/10".
                            if (this.characters[row - 2] != null) {
                                if (this.characters[row - 2].icon >= 0) {
                                    ImageDrawer.draw(g,
                                            this.characters[row - 2].icon,
                                            iconX + 12, iconY + innerHeight / 2, 0, 3, true);
                                } else {
                                    g.setColor(0);
                                    if (ColorTable.colors[-this.characters[row - 2].icon] == 0) {
                                        g.setColor(16777215);
                                    }

                                    g.fillRect(iconX + 12 - 7 - 1, rowY - 1 + 8, 14, 8);
                                    g.setColor(ColorTable.colors[-this.characters[row - 2].icon]);
                                    g.fillRect(iconX + 12 - 7, rowY + 8, 12, 6);
                                }

                                font.drawText(g, this.characters[row - 2].name,
                                        textX + 5, rowY, 0);
                                font.drawText(g,
                                        this.characters[row - 2].detail, textX + 5,
                                        rowY + 11, 0);
                                font.drawText(
                                        g,
                                        this.characters[row - 2].current
                                                + "/"
                                                + this.characters[row - 2].max,
                                        textX + textWidth - 5, rowY, 1);
                            }
                        }
                    } else if (this.active) {
                        // Data rows read label entries from leftLabel when it is set, otherwise
                        // from buyList. They use the same layered sprites and kind fonts as the
                        // shop list, but the count here goes through Diagnostics.format with no
                        // unit.
                        if (this.leftLabel != null) {
                            label = (LabelTable) this.leftLabel.elementAt(row - 2);
                        } else {
                            label = (LabelTable) this.buyList.elementAt(row - 2);
                        }

                        SpriteSheet sheet = Game.sprites[59];
                        ImageDrawer.draw(g,
                                sheet.parts[Fighter.animationFrames[0][0][0]].imageIndex,
                                iconX + sheet.parts[Fighter.animationFrames[0][0][0]].offsetX,
                                iconY + 3
                                        + sheet.parts[Fighter.animationFrames[0][0][0]].offsetY,
                                0, 0, true);
                        sheet = Game.sprites[label.col];
                        ImageDrawer.draw(g,
                                sheet.parts[Fighter.animationFrames[0][0][0]].imageIndex,
                                iconX + sheet.parts[Fighter.animationFrames[0][0][0]].offsetX,
                                iconY + 3
                                        + sheet.parts[Fighter.animationFrames[0][0][0]].offsetY,
                                0, 0, true);
                        nameFont = BitmapFont.emphasis;
                        if (label.kind == 0) {
                            nameFont = row != this.selectedIndex ? BitmapFont.firstKind : BitmapFont.selected;
                        } else if (label.kind == 1) {
                            nameFont = row != this.selectedIndex ? BitmapFont.secondKind : BitmapFont.selected;
                        } else if (label.kind == 2) {
                            nameFont = row != this.selectedIndex ? BitmapFont.thirdKind : BitmapFont.selected;
                        }

                        nameFont.drawText(g, label.label, textX + 5, rowY, 0);
                        font.drawText(g, label.hint, textX + 5, rowY + 11, 0);
                        font.drawText(g, Diagnostics.format(label.count),
                                textX + textWidth - 3, rowY, 1);
                    } else if (this.connected && ChatMessage2.messages.size() != 0) {
                        // Each chat row draws its own message at the row's icon position, and the
                        // message is told whether its row is selected.
                        ChatMessage2 msg;
                        (msg = (ChatMessage2) ChatMessage2.messages.elementAt(row - 2))
                                .drawMessage(g, iconX, iconY, row == this.selectedIndex);
                        if (msg.extraLines != null) {
                            // Each extra line becomes a 40-pixel button, and the group is
                            // right-aligned 2 pixels inside the panel. Example: panelWidth 200
                            // with two lines gives buttonsX = panelX + 118 and button centres at
                            // panelX + 138 and panelX + 178.
                            int buttonsX = this.panelX + this.panelWidth - 2 - msg.extraLines.length * 40;

                            for (int button = 0; button < msg.extraLines.length; ++button) {
                                // Only on the selected row does hoverIndex choose which button
                                // gets the focus image; on other rows every button uses the plain
                                // image.
                                if (row == this.selectedIndex) {
                                    if (button == this.hoverIndex) {
                                        g.drawImage(BattleScreen.confirmFocusImage,
                                                buttonsX + button * 40 + 20,
                                                rowY + fillHeight / 2, 3);
                                        BitmapFont.normal.drawText(g, msg.extraLines[button],
                                                buttonsX + button * 40 + 20,
                                                rowY + 6, 2);
                                    } else {
                                        g.drawImage(BattleScreen.confirmButtonImage,
                                                buttonsX + button * 40 + 20,
                                                rowY + fillHeight / 2, 3);
                                        BitmapFont.normal.drawText(g, msg.extraLines[button],
                                                buttonsX + button * 40 + 20,
                                                rowY + 6, 2);
                                    }
                                } else {
                                    g.drawImage(BattleScreen.confirmButtonImage,
                                            buttonsX + button * 40 + 20,
                                            rowY + fillHeight / 2, 3);
                                    BitmapFont.normal.drawText(g, msg.extraLines[button],
                                            buttonsX + button * 40 + 20, rowY + 6, 2);
                                }
                            }
                        }
                    }

                    // This restore runs only for data rows, because the header and bar rows never
                    // call paintMode.
                    if (row == this.selectedIndex) {
                        this.paintMode(g, 2 + this.originX,
                                rowY + this.rowHeight - 1);
                        g.translate(-g.getTranslateX(), -g.getTranslateY());
                        g.translate(-this.scrollX, 0);
                        g.translate(this.originX, 0);
                        g.setClip(-1000, -1000, 2000, 2000);
                        g.setClip(this.panelX, this.panelY, this.panelWidth,
                                this.viewHeight);
                        g.translate(0, -this.scrollY);
                    }
                }
            }

            // The footer runs last, inside the try, so it is skipped whenever a row throws.
            this.paintScrollFooter(g);
        } catch (Exception ignored) {
        }

    }

    /**
     * Called last by paintTableList; it undoes all translation applied during the table paint,
     * leaving g at its untranslated origin.
     */
    private void paintScrollFooter(Graphics g) {
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        if (this.scrollY <= 24 || this.itemCount <= 0) {
            equals(Game.defaultTarget);
        }

        if (this.scrollY >= this.maxScroll2 || this.itemCount <= 0) {
            equals(Game.defaultTarget);
        }

    }

    /**
     * Draws one row for each slot of Fighter.equipped, independent of itemCount. Each row has an
     * icon, the name with any upgrade suffix, and a quantity drawn at iconX + 21, iconY + 10 when
     * the quantity exceeds 1; an empty slot keeps only its background. The selected row passes its
     * y and its possibly null equipped item to paintDetails, and no translation or clip rebuild
     * follows that call here.
     */
    private void paintCardList(Graphics g) {
        g.setClip(this.panelX, this.panelY, this.panelWidth, this.viewHeight);
        g.translate(0, -this.scrollY);
        g.setColor(0);

        for (int i = 0; i < Fighter.equipped.length; ++i) {
            int iconX = this.panelX;
            int iconY = this.panelY + i * this.rowHeight;
            int innerHeight = this.rowHeight - 1;
            int textX = this.panelX + 32;
            int rowY = this.panelY + i * this.rowHeight;
            int fillHeight = this.rowHeight - 1;
            BitmapFont font = BitmapFont.normal;
            if (i == this.selectedIndex) {
                fillHeight = this.focusHeight;
                font = BitmapFont.selected;
                g.setClip(2 + this.originX, rowY, this.panelWidth, innerHeight + this.dragOffset2);
            }

            if (i > this.selectedIndex) {
                iconY += this.dragOffset2;
                rowY += this.dragOffset2;
            }

            g.setColor(i == this.selectedIndex ? 24725 : 11657202);
            g.fillRect(2 + this.originX, rowY, cellWidth, fillHeight);
            if (Fighter.equipped[i] != null) {
                ImageDrawer.draw(g, Fighter.equipped[i].definition.iconId,
                        iconX + 16, iconY + innerHeight / 2, 0, 3, true);
                int textIndent = Fighter.equipped[i].definition.kind != 5 ? 0 : 7;
                font.drawText(
                        g,
                        Fighter.equipped[i].definition.name
                                + (Fighter.equipped[i].upgradeLevel > 0 ? " +"
                                        + Fighter.equipped[i].upgradeLevel : ""),
                        textX + 5 + textIndent, rowY + 5, 0);
                if (Fighter.equipped[i].quantity > 1) {
                    BitmapFont.highlighted.drawTextWithFont(g,
                            String.valueOf(Fighter.equipped[i].quantity), iconX + 21, iconY + 10, 0,
                            BitmapFont.normal);
                }
            }

            if (i == this.selectedIndex) {
                this.paintDetails(g, rowY, Fighter.equipped[i]);
            }
        }

    }

    /**
     * Lists map files by name and size, one row for each index below itemCount, and gives the
     * selected row the paintMode area and the usual restore.
     */
    private void paintBossList(Graphics g) {
        g.setClip(this.panelX, this.panelY, this.panelWidth, this.viewHeight);
        g.translate(0, -this.scrollY);
        g.setColor(0);

        for (int i = 0; i < this.itemCount; ++i) {
            int innerHeight = this.rowHeight - 1;
            int rowY = this.panelY + i * this.rowHeight;
            int fillHeight = this.rowHeight - 1;
            BitmapFont font = BitmapFont.normal;
            if (i == this.selectedIndex) {
                fillHeight = this.focusHeight;
                font = BitmapFont.highlighted;
                g.setClip(2 + this.originX, rowY, this.panelWidth, innerHeight + this.dragOffset2);
            }

            if (i > this.selectedIndex) {
                rowY += this.dragOffset2;
            }

            g.setColor(i == this.selectedIndex ? 24725 : 11657202);
            g.fillRect(2 + this.originX, rowY, cellWidth, fillHeight);
            // The boss count is recomputed on every row by counting the map names that start with
            // "Boss". On tab 4, ten maps with three boss names give rows 0 to 2 the map indices 7
            // to 9.
            int bossCount = 0;
            for (int index = 0; index < MapManager.mapFiles.size(); ++index) {
                MapFile candidate;
                if ((candidate = (MapFile) MapManager.mapFiles
                        .elementAt(index)).mapName.startsWith("Boss")) {
                    ++bossCount;
                }
            }
            // On tab 4 the rows start at the boss maps at the end of the list
            MapFile map = (MapFile) MapManager.mapFiles.elementAt(ChatScreen.tab != 4 ? i : MapManager.mapFiles.size() - bossCount + i);
            font.drawText(g, map.mapName, this.panelX + 5, rowY + 5, 0);
            // The size text puts tileCols and tileRows before "m" suffixes, so 20 and 15 give "20m
            // x15m".
            font.drawText(g, map.tileCols + "m x" + map.tileRows + "m",
                    this.panelX + this.panelWidth - 5, rowY + 5, 1);
            if (i == this.selectedIndex) {
                this.paintMode(g, 2 + this.originX, rowY + this.rowHeight - 1);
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
     * Lists map rows as paintBossList does, but always indexed from the start of the map list.
     * Visited maps get the marker icon, and names are moved right to make room for it. The
     * selected row only changes font here, with no focusHeight fill, no strip clip and no
     * paintMode, though later rows still move down by dragOffset2.
     */
    private void paintBossIcons(Graphics g) {
        g.setClip(this.panelX, this.panelY, this.panelWidth, this.viewHeight);
        g.translate(0, -this.scrollY);
        g.setColor(0);
        for (int i = 0; i < this.itemCount; ++i) {
            int iconX = this.panelX;
            int iconY = this.panelY + i * this.rowHeight;
            int rowY = this.panelY + i * this.rowHeight;
            int fillHeight = this.rowHeight - 1;
            BitmapFont font = BitmapFont.normal;
            if (i == this.selectedIndex) {
                font = BitmapFont.highlighted;
            }

            if (i > this.selectedIndex) {
                iconY += this.dragOffset2;
                rowY += this.dragOffset2;
            }

            g.setColor(i == this.selectedIndex ? 24725 : 11657202);
            g.fillRect(2 + this.originX, rowY, cellWidth, fillHeight);
            // Scans the map list; the result is not used
            for (int index = 0; index < MapManager.mapFiles.size(); ++index) {
                ((MapFile) MapManager.mapFiles.elementAt(index)).mapName.startsWith("Boss");
            }
            MapFile map;
            if ((map = (MapFile) MapManager.mapFiles.elementAt(i)).visited) {
                // The marker is the top-left 12x14 region of bossIcon, placed with anchor 3 at
                // iconX + 10, iconY + 11.
                g.drawRegion(bossIcon, 0, 0, 12, 14, 0, iconX + 10, iconY + 11, 3);
            }

            font.drawText(g, map.mapName, this.panelX + 20, rowY + 5, 0);
            font.drawText(g, map.tileCols + "m x" + map.tileRows + "m",
                    this.panelX + this.panelWidth - 5, rowY + 5, 1);
        }

    }

    /**
     * Draws the static labels array as rows and marks each row whose enabledFlags entry is true
     * with the same bossIcon region. Both arrays must hold at least itemCount entries; otherwise
     * indexing throws, and nothing in this method catches it.
     */
    private void paintNameList(Graphics g) {
        g.setClip(this.panelX, this.panelY, this.panelWidth, this.viewHeight);
        g.translate(0, -this.scrollY);
        g.setColor(0);

        for (int i = 0; i < this.itemCount; ++i) {
            int iconX = this.panelX;
            int iconY = this.panelY + i * this.rowHeight;
            int rowY = this.panelY + i * this.rowHeight;
            int fillHeight = this.rowHeight - 1;
            BitmapFont font = BitmapFont.normal;
            if (i == this.selectedIndex) {
                font = BitmapFont.highlighted;
            }

            if (i > this.selectedIndex) {
                iconY += this.dragOffset2;
                rowY += this.dragOffset2;
            }

            g.setColor(i == this.selectedIndex ? 24725 : 11657202);
            g.fillRect(2 + this.originX, rowY, cellWidth, fillHeight);
            // Scans the map list; the result is not used
            for (int index = 0; index < MapManager.mapFiles.size(); ++index) {
                ((MapFile) MapManager.mapFiles.elementAt(index)).mapName
                        .startsWith("Boss");
            }

            // A row's flag and its text share the row index, so labels[i] and enabledFlags[i] must
            // describe the same entry.
            if (this.enabledFlags[i]) {
                g.drawRegion(bossIcon, 0, 0, 12, 14, 0, iconX + 10, iconY + 11, 3);
            }

            font.drawText(g, labels[i], this.panelX + 20, rowY + 5, 0);
        }

    }
}
