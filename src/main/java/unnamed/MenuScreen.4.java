/*
 * Paints the scrollable list panels of a menu screen: an item inventory, ranked message or queue
 * rows, a tab strip with guild and join rows, the team's equipment slots, boss lists and flagged
 * name labels. Each private paint method clips to the panel rectangle (panelX, panelY, viewWidth,
 * panelHeight) and scrolls the content by translating up by scrollOffset3. Rows are laid out at
 * panelY + index * rowHeight, and the row at selectedRow gets highlight colour 24725 instead of
 * 11657202. Rows after the selected one are pushed down by dragY. For the selected row, drawPanel
 * is called, then the translation and clip are rebuilt before the remaining rows are painted. All
 * layout and content state is held in fields that the paint methods only read.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class MenuScreen implements Drawable
{
  public int marginX;
  public int scrollOffset;
  public int width;
  public int height;   
  /**
   * Vertical pitch of every list row; each row fills rowHeight - 1 pixels, which leaves a 1 px gap
   * between rows.
   */
  private int rowHeight; // px      
  /**
   * Width of one tab cell in the row-0 strip of paintTabs; cells are drawn columnWidth - 1 wide,
   * so neighbouring tabs are separated by 1 px.
   */
  private int columnWidth; // px                                           
  public int scrollOffset2;   
  /**
   * Vertical scroll of the list content, applied as translate(0, -scrollOffset3). In paintItems,
   * values below zero or above maxScroll count as overscroll and show hints.
   */
  public int scrollOffset3;
  /**
   * Upper scroll bound compared against scrollOffset3 for the bottom hints in paintItems; a
   * negative value turns those hints off.
   */
  private int maxScroll;
  /**
   * Horizontal scroll, subtracted in the translations of paintSlots and paintTabs and in the
   * rebuild after each selected row.
   */
  private int scrollX;              
  /**
   * Source of the 12x14 marker region drawn beside defeated bosses and flagged labels.
   */
  private static Image dotImage;
  public static Image background;
  public int mode;       
  public int tabIndex;           
  private String[][] buyLabels;
  public String[][] menuLabels2;
  public int itemCount;
  public ChatMessage[] equipSlots;   
  public ChatMessage[] archivedMessages; 
  public ItemList leftList;
  public ItemList rightList;    
  public Item[] inventory;    
  public static Image badgeImage;
  public static Image altBadgeImage;  
  public byte tier;                     
  /**
   * Width of every row's background fill; it is static, so all instances share it.
   */
  public static int rowWidth;
  private int panelX;
  private int panelY;
  public int viewWidth;
  private int panelHeight;      
  /**
   * Index of the highlighted row; it gets selectedRowHeight, the selected fonts and the expanding
   * panel drawn by drawPanel.
   */
  private int selectedRow;
  /**
   * Highlighted column in the row-0 tab strip, and the highlighted button of a ChatMessage2 row,
   * when that row is selected.
   */
  private int actionIndex;   
  public boolean hasGuild;   
  public boolean canJoin;        
  public boolean inGuild; 
  /**
   * Tab captions: one inner array per tab column, each holding the caption lines drawn 11 px
   * apart.
   */
  private String[][] labelRows;       
  private String title3;
  public String title;      
  public static String[] bossNames;       
  /**
   * Per-row marker switches for paintLabels; it must hold at least itemCount entries.
   */
  public boolean[] flags;   
  private boolean dirty2;      
  /**
   * Extra pixels opened under the selected row. Rows after it shift down by this amount, and the
   * selected row's clip grows by it so drawPanel can show its contents.
   */
  private int dragY;     
  private boolean loaded;
  /**
   * Fill height of the selected row, used instead of rowHeight - 1.
   */
  private int selectedRowHeight; // px                
  /**
   * Switches paintSlots from archived message rows to QueueEntry rows taken from leftList or
   * rightList, and turns off the rank and owner colours.
   */
  public boolean emptyState;
  
  /**
   * Draws itemCount rows from inventory. The overscroll hints are drawn first in unscrolled panel
   * coordinates, and only after that is the scroll translation applied. Slots past the end of
   * inventory, or holding null, get a background bar only.
   */
  private void paintItems(CanvasGraphics graphics) {
        graphics.setClip(this.panelX, panelY, viewWidth, panelHeight);
        // Hints appear only when tier is above 1 and the hints setting is on. For example,
        // scrollOffset3 = -30 shows the "more above" text, while -60 shows the scroll indicator
        // instead. With maxScroll = 100, an offset of 120 shows "more below" and 160 shows the
        // indicator.
        if(tier > 1 && coreLG.instance.showScrollHints) {
            if(scrollOffset3 < -50) {
                coreLG.instance.drawScrollIndicator(this.panelX + viewWidth / 2, panelY + 30, graphics);
            } else if(scrollOffset3 < 0) {
                FontSet.normalFont.drawText(graphics, Strings.moreAboveText(), this.panelX + viewWidth / 2, panelY + 15, 2);
            } else if(maxScroll >= 0) {
                if(scrollOffset3 > maxScroll + 50) {
                    coreLG.instance.drawScrollIndicator(this.panelX + viewWidth / 2, panelY + panelHeight - 30, graphics);
                } else if(scrollOffset3 > maxScroll) {
                    FontSet.normalFont.drawText(graphics, Strings.moreBelowText(), this.panelX + viewWidth / 2, panelY + panelHeight - 25, 2);
                }
            }
        }

        // Applied after the hints so that the hints stay fixed at the panel edges while the rows
        // scroll.
        graphics.translate(0, -scrollOffset3);
        graphics.setColor(0);
        if(inventory == null) {
            // The empty text is centred on the panel, raised by half the line font's height.
            FontSet.titleFont.drawText(graphics, Strings.emptyText(), this.panelX + viewWidth / 2, panelY + panelHeight / 2 - FontSet.lineFont.getHeight() / 2, 2);
        } else {
            for(int convertedGold = 0; convertedGold < itemCount; ++convertedGold) {
                int icon = this.panelX;
                // text and rowY start equal; text positions the icon and rowY positions the bar
                // and captions, and both shift by dragY for rows after the selection.
                int text = panelY + convertedGold * rowHeight;
                int itemCount = rowHeight - 1;
                int item = this.panelX + 28;
                int rowY = panelY + convertedGold * rowHeight;
                int font = viewWidth - 28;
                int fillHeight = rowHeight - 1;
                FontSet itemRef = FontSet.normalFont;
                // The selected row narrows the clip to its own bar plus dragY, so its taller fill
                // and the drawPanel contents cannot paint over the rows below.
                if(convertedGold == selectedRow) {
                    fillHeight = selectedRowHeight;
                    itemRef = FontSet.selectedFont;
                    graphics.setClip(2 + marginX, rowY, viewWidth, itemCount + dragY);
                }

                // For example, with rowHeight 30, selectedRow 1 and dragY 40, row 3 starts at
                // panelY + 90 + 40 = panelY + 130.
                if(convertedGold > selectedRow) {
                    text += dragY;
                    rowY += dragY;
                }

                graphics.setColor(convertedGold == selectedRow?24725:11657202);
                graphics.fillRect(2 + marginX, rowY, rowWidth, fillHeight);
                if(convertedGold < inventory.length) {
                    Item slotItem = inventory[convertedGold];
                    if(slotItem != null && slotItem.def != null) {
                        // The icon is centred (anchor 3) at 14 px into the row, or 8 px further
                        // left when the stack count is above 1.
                        ItemRenderer.drawIcon(graphics, slotItem.def.image, icon + 14 - (slotItem.count > 1?8:0), text + itemCount / 2, 0, 3, true);
                        // Items whose definition type is 5 have their captions indented a further
                        // 7 px.
                        int hasReward = slotItem.def.type == 5?7:0;
                        // The name gets a " +N" suffix only when the enhance level is positive.
                        itemRef.drawText(graphics, inventory[convertedGold].def.name + (inventory[convertedGold].enhance > 0?" +" + inventory[convertedGold].enhance:""), item + hasReward, rowY, 0);
                        if(inventory[convertedGold].stats != null) {
                            // Reads the second stats entry, so a non-null stats array needs at
                            // least two elements.
                            itemRef.drawText(graphics, inventory[convertedGold].stats[1].describe(), item + hasReward, rowY + 11, 0);
                        }

                        // Upgrade badges are right-aligned near the row end. When upgradeA is set,
                        // upgradeB is shown under it only on the selected row; without upgradeA,
                        // upgradeB takes the top position.
                        if(slotItem.upgradeA > 0) {
                            FontSet.selectedFont.drawText(graphics, slotItem.upgradeTextA, item + font - 22, rowY + 7, 1, FontSet.normalFont);
                            graphics.drawImage(MenuScreen.badgeImage, item + font - 19, rowY + 5, 0);
                            if(slotItem.upgradeB > 0 && selectedRow == convertedGold) {
                                FontSet.selectedFont.drawText(graphics, slotItem.upgradeTextB, item + font - 22, rowY + 22, 1, FontSet.normalFont);
                                graphics.drawImage(MenuScreen.altBadgeImage, item + font - 19, rowY + 21, 0);
                            }
                        } else if(slotItem.upgradeB > 0) {
                            FontSet.selectedFont.drawText(graphics, slotItem.upgradeTextB, item + font - 22, rowY + 7, 1, FontSet.normalFont);
                            graphics.drawImage(MenuScreen.altBadgeImage, item + font - 19, rowY + 6, 0);
                        }

                        // After drawPanel, the translation is cleared to the origin and rebuilt as
                        // horizontal marginX - scrollX plus the vertical scroll. The clip is reset
                        // to the whole panel so that the rows after the selection are not cut to
                        // the narrowed selected-row clip.
                        if(convertedGold == selectedRow) {
                            drawPanel(graphics, 2 + marginX, rowY + rowHeight - 1);
                            graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
                            graphics.translate(-scrollX, 0);
                            graphics.translate(marginX, 0);
                            graphics.setClip(-1000, -1000, 2000, 2000);
                            graphics.setClip(this.panelX, panelY, viewWidth, panelHeight);
                            graphics.translate(0, -scrollOffset3);
                        }
                    }
                }
            }

        }
    }

    /**
     * Draws itemCount rows either from archivedMessages, with rank and owner colouring, or, when
     * emptyState is set, from QueueEntry lists. Either way it uses the shared layout, selection
     * and dragY rules.
     */
    private void paintSlots(CanvasGraphics graphics) {
        graphics.setClip(this.panelX, panelY, viewWidth, panelHeight);
        graphics.translate(-scrollX, -scrollOffset3);
        graphics.setColor(0);
        // Rows are drawn only when archivedMessages is present or emptyState is set, and
        // archivedMessages is not a zero-length array; otherwise the empty text is shown.
        if((archivedMessages != null || emptyState) && (archivedMessages == null || archivedMessages.length != 0)) {
            // In emptyState, leftList must be non-null for rows to be drawn; otherwise the centred
            // empty text is shown.
            if(leftList != null || !emptyState) {
                for(int convertedGold = 0; convertedGold < itemCount; ++convertedGold) {
                    int icon = this.panelX;
                    int text = panelY + convertedGold * rowHeight;
                    int itemCount = rowHeight - 1;
                    int item = this.panelX + 24;
                    int rowY = panelY + convertedGold * rowHeight;
                    int font = viewWidth - 24;
                    int fillHeight = rowHeight - 1;
                    // Culls rows outside the visible window, tested on the position before the
                    // dragY shift. For example, with panelY 40, panelHeight 200, rowHeight 30 and
                    // scroll 100: row 2 at 100 maps to 0, which is below 10, so it is skipped; row
                    // 5 at 190 maps to 90 and is drawn.
                    if(rowY - scrollOffset3 <= panelY + panelHeight && rowY - scrollOffset3 >= panelY - rowHeight) {
                        FontSet itemRef = FontSet.normalFont;
                        FontSet hasReward = FontSet.textFont;
                        if(convertedGold == selectedRow) {
                            fillHeight = selectedRowHeight;
                            itemRef = FontSet.selectedFont;
                            hasReward = FontSet.highlightFont;
                            graphics.setClip(2 + marginX, rowY, viewWidth, itemCount + dragY);
                        }

                        if(convertedGold > selectedRow) {
                            text += dragY;
                            rowY += dragY;
                        }

                        // Colour priority: the selected row first, then the row whose id equals
                        // the player's owner id (5373951), then the first three rows (16759377),
                        // then the default.
                        int rowColor = 11657202;
                        if(convertedGold == selectedRow) {
                            rowColor = 24725;
                        } else if(!emptyState && Fighter.self.owner != null && this.archivedMessages[convertedGold].id == Fighter.self.owner.id) {
                            rowColor = 5373951;
                        } else if(convertedGold < 3) {
                            rowColor = 16759377;
                        }

                        // In emptyState only the selection colour applies, overriding the owner
                        // and top-three colours.
                        if(emptyState) {
                            if(convertedGold == selectedRow) {
                                rowColor = 24725;
                            } else {
                                rowColor = 11657202;
                            }
                        }

                        graphics.setColor(rowColor);
                        graphics.fillRect(2 + marginX, rowY, rowWidth, fillHeight);
                        if(!emptyState) {
                            if(this.archivedMessages == null || this.archivedMessages.length == 0) {
                                continue;
                            }

                            // A non-negative icon is a drawable icon index. A negative one is
                            // negated to index ColorTable.active and drawn as a 12x6 colour swatch
                            // inside a 14x8 outline; the outline is white when that colour value
                            // is 0 and black otherwise.
                            if(this.archivedMessages[convertedGold].icon >= 0) {
                                ItemRenderer.drawIcon(graphics, this.archivedMessages[convertedGold].icon, icon + 12, text + itemCount / 2, 0, 3, true);
                            } else {
                                graphics.setColor(0);
                                if(ColorTable.active[-archivedMessages[convertedGold].icon] == 0) {
                                    graphics.setColor(16777215);
                                }

                                graphics.fillRect(icon + 12 - 7 - 1, rowY - 1 + 8, 14, 8);
                                graphics.setColor(ColorTable.active[-archivedMessages[convertedGold].icon]);
                                graphics.fillRect(icon + 12 - 7, rowY + 8, 12, 6);
                            }

                            // The title line is "level.name" in the secondary font; the
                            // description and the bonus ("flat+pct%") share the second line, with
                            // the bonus right-aligned (anchor 1).
                            hasReward.drawText(graphics, archivedMessages[convertedGold].level + "." + archivedMessages[convertedGold].name, item + 5, rowY, 0);
                            itemRef.drawText(graphics, archivedMessages[convertedGold].desc + "...", item + 5, rowY + 11, 0);
                            itemRef.drawText(graphics, Strings.bonusLabel() + " " + archivedMessages[convertedGold].bonusFlat + "+" + archivedMessages[convertedGold].bonusPct + "%", item + font - 5, rowY + 11, 1);
                        } else {
                            // Entries come from leftList when it is set, else from rightList, at
                            // the same index as the row.
                            QueueEntry entry = this.leftList != null?(QueueEntry)leftList.elementAt(convertedGold):(QueueEntry)this.rightList.elementAt(convertedGold);
                            // Sprite sheet 59 is drawn first and the entry's own sheet on top,
                            // both at the frame picked by Fighter.spriteOffsets[0][0][0]. Anchor 0
                            // lets each frame's offsets position it inside the row.
                            SpriteSheet sheet = coreLG.instance.spriteSheets[59];
                            ItemRenderer.drawIcon(graphics, sheet.frames[Fighter.spriteOffsets[0][0][0]].image, icon + sheet.frames[Fighter.spriteOffsets[0][0][0]].offsetX, text + 3 + sheet.frames[Fighter.spriteOffsets[0][0][0]].offsetY, 0, 0, true);
                            sheet = coreLG.instance.spriteSheets[entry.spriteIndex];
                            ItemRenderer.drawIcon(graphics, sheet.frames[Fighter.spriteOffsets[0][0][0]].image, icon + sheet.frames[Fighter.spriteOffsets[0][0][0]].offsetX, text + 3 + sheet.frames[Fighter.spriteOffsets[0][0][0]].offsetY, 0, 0, true);
                            FontSet nameFont = FontSet.textFont;
                            // Kinds 0, 1 and 2 each map to their own name font, with the selected
                            // row using accentFont; any other kind keeps textFont.
                            if(entry.kind == 0) {
                                nameFont = convertedGold == selectedRow?FontSet.accentFont:FontSet.statFont0;
                            } else if(entry.kind == 1) {
                                nameFont = convertedGold == selectedRow?FontSet.accentFont:FontSet.statFont1;
                            } else if(entry.kind == 2) {
                                nameFont = convertedGold == selectedRow?FontSet.accentFont:FontSet.statFont2;
                            }

                            nameFont.drawText(graphics, entry.name, item + 5, rowY, 0);
                            itemRef.drawText(graphics, entry.desc, item + 5, rowY + 11, 0);
                            // The amount and unit text are right-aligned 3 px inside the row end.
                            itemRef.drawText(graphics, entry.amount + " " + Strings.unitText(), item + font - 3, rowY, 1);
                        }

                        if(convertedGold == this.selectedRow) {
                            this.drawPanel(graphics, 2 + this.marginX, rowY + this.rowHeight - 1);
                            graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
                            graphics.translate(-this.scrollX, 0);
                            graphics.translate(this.marginX, 0);
                            graphics.setClip(-1000, -1000, 2000, 2000);
                            graphics.setClip(this.panelX, panelY, this.viewWidth, this.panelHeight);
                            graphics.translate(0, -this.scrollOffset3);
                        }
                    }
                }

            } else {
                FontSet.titleFont.drawText(graphics, Strings.emptyText(), this.panelX + this.viewWidth / 2, panelY + this.panelHeight / 2 - FontSet.lineFont.getHeight() / 2, 2);
            }
        } else {
            FontSet.titleFont.drawText(graphics, Strings.emptyText(), this.panelX + this.viewWidth / 2, panelY + this.panelHeight / 2 - FontSet.lineFont.getHeight() / 2, 2);
        }
    }

    /**
     * Draws a fixed header of two rows, the tab strip (row 0) and a caption bar (row 1), followed
     * by data rows from index 2. For data rows, hasGuild, inGuild and canJoin are checked in that
     * order to pick the source. Any exception stops painting silently, leaving the later rows and
     * the arrow pass undrawn.
     */
    private void paintTabs(CanvasGraphics graphics) {
        try {
            graphics.setClip(this.panelX, panelY, viewWidth, panelHeight);
            graphics.translate(-scrollX, -scrollOffset3);
            graphics.setColor(0);
            // Centres the whole tab strip. For example, with panelX 0, viewWidth 240, 3 tabs and
            // columnWidth 60, the strip starts at 120 - 90 = 30.
            int tabsX = this.panelX + viewWidth / 2 - labelRows.length * columnWidth / 2;
            int row;
            // With only the two header rows, title is centred 24 px below the panel middle. When
            // joining is possible and rightList holds exactly one entry, the help lines are
            // stacked 12 px apart around the same centre; four lines start 24 px above it.
            if(this.itemCount == 2) {
                FontSet.titleFont.drawText(graphics, title, this.panelX + viewWidth / 2, panelY + 24 + panelHeight / 2 - FontSet.lineFont.getHeight() / 2, 2);
                if(this.canJoin && this.rightList.size() == 1) {
                    for(row = 0; row < Strings.helpLines().length; ++row) {
                        FontSet.textFont.drawText(graphics, Strings.helpLines()[row], this.panelX + viewWidth / 2, panelY + 24 + panelHeight / 2 - Strings.helpLines().length * 12 / 2 + row * 12, 2);
                    }
                }
            }

            for(row = 0; row < this.itemCount; ++row) {
                int rowX = this.panelX;
                int icon = panelY + row * rowHeight;
                int text = rowHeight - 1;
                int unitText = this.panelX + 24;
                int item = panelY + row * rowHeight;
                int font = viewWidth - 24;
                int fillHeight = rowHeight - 1;
                if(item - scrollOffset3 <= panelY + panelHeight && item - scrollOffset3 >= panelY - rowHeight) {
                    // The tab strip is 23 px high. Caption lines are placed from panelY at 11 px
                    // spacing, which matches row 0's own y.
                    if(row == 0) {
                        for(int tab = 0; tab < this.labelRows.length; ++tab) {
                            // A tab is highlighted only when row 0 is the selected row and the tab
                            // equals actionIndex.
                            graphics.setColor(tab == actionIndex && row == selectedRow?24725:11657202);
                            graphics.fillRect(tabsX + tab * columnWidth, item, columnWidth - 1, 23);

                            for(int line = 0; line < this.labelRows[tab].length; ++line) {
                                FontSet labelFont = FontSet.normalFont;
                                if(tab == actionIndex && row == selectedRow) {
                                    labelFont = FontSet.boldFont;
                                }

                                labelFont.drawText(graphics, this.labelRows[tab][line], tabsX + tab * columnWidth + columnWidth / 2, panelY + line * 11, 2);
                            }
                        }
                    } else if(row == 1) {
                        // The caption bar spans the full view width, not rowWidth; title3 is drawn
                        // left, and the unit text right-aligned when inGuild is set.
                        graphics.setColor(row == selectedRow?24725:11657202);
                        graphics.fillRect(this.panelX, item, viewWidth, fillHeight);
                        if(title3 != null) {
                            FontSet captionFont = FontSet.textFont;
                            if(row == this.selectedRow) {
                                captionFont = FontSet.accentFont;
                            }

                            captionFont.drawText(graphics, title3, this.panelX + 5, item + 6, 0);
                        }

                        if(inGuild) {
                            FontSet unitFont = FontSet.textFont;
                            if(row == this.selectedRow) {
                                unitFont = FontSet.accentFont;
                            }

                            unitFont.drawText(graphics, Strings.unitText(), this.panelX + viewWidth - 5, item + 6, 1);
                        }
                    } else {
                        // Data rows map to source index row - 2 and follow the same selection,
                        // clip and dragY rules as the other lists.
                        FontSet rowFont = FontSet.normalFont;
                        if(row == this.selectedRow) {
                            fillHeight = this.selectedRowHeight;
                            rowFont = FontSet.selectedFont;
                            graphics.setClip(2 + this.marginX, item, viewWidth, text + this.dragY);
                        }

                        if(row > this.selectedRow) {
                            icon += this.dragY;
                            item += this.dragY;
                        }

                        graphics.setColor(row == this.selectedRow?24725:11657202);
                        graphics.fillRect(2 + this.marginX, item, rowWidth, fillHeight);
                        QueueEntry entry;
                        if(this.hasGuild) {
                            if(equipSlots != null) {
                                if(equipSlots.length == 0) {
                                    continue;
                                }

                                // Null equipment slots leave only the background bar; the right
                                // side shows current/max right-aligned.
                                if(this.equipSlots[row - 2] != null) {
                                    if(this.equipSlots[row - 2].icon >= 0) {
                                        ItemRenderer.drawIcon(graphics, this.equipSlots[row - 2].icon, rowX + 12, icon + text / 2, 0, 3, true);
                                    } else {
                                        graphics.setColor(0);
                                        if(ColorTable.active[-equipSlots[row - 2].icon] == 0) {
                                            graphics.setColor(16777215);
                                        }

                                        graphics.fillRect(rowX + 12 - 7 - 1, item - 1 + 8, 14, 8);
                                        graphics.setColor(ColorTable.active[-equipSlots[row - 2].icon]);
                                        graphics.fillRect(rowX + 12 - 7, item + 8, 12, 6);
                                    }

                                    rowFont.drawText(graphics, this.equipSlots[row - 2].name, unitText + 5, item, 0);
                                    rowFont.drawText(graphics, this.equipSlots[row - 2].subtitle, unitText + 5, item + 11, 0);
                                    rowFont.drawText(graphics, this.equipSlots[row - 2].current + "/" + this.equipSlots[row - 2].max, unitText + font - 5, item, 1);
                                }
                            }
                        } else if(inGuild) {
                            // Same two-layer sprite and kind-font scheme as paintSlots, but the
                            // amount is passed through Display.format.
                            entry = this.leftList != null?(QueueEntry)this.leftList.elementAt(row - 2):(QueueEntry)this.rightList.elementAt(row - 2);
                            SpriteSheet sheet = coreLG.instance.spriteSheets[59];
                            ItemRenderer.drawIcon(graphics, sheet.frames[Fighter.spriteOffsets[0][0][0]].image, rowX + sheet.frames[Fighter.spriteOffsets[0][0][0]].offsetX, icon + 3 + sheet.frames[Fighter.spriteOffsets[0][0][0]].offsetY, 0, 0, true);
                            sheet = coreLG.instance.spriteSheets[entry.spriteIndex];
                            ItemRenderer.drawIcon(graphics, sheet.frames[Fighter.spriteOffsets[0][0][0]].image, rowX + sheet.frames[Fighter.spriteOffsets[0][0][0]].offsetX, icon + 3 + sheet.frames[Fighter.spriteOffsets[0][0][0]].offsetY, 0, 0, true);
                            FontSet nameFont = FontSet.textFont;
                            if(entry.kind == 0) {
                                nameFont = row == this.selectedRow?FontSet.accentFont:FontSet.statFont0;
                            } else if(entry.kind == 1) {
                                nameFont = row == this.selectedRow?FontSet.accentFont:FontSet.statFont1;
                            } else if(entry.kind == 2) {
                                nameFont = row == this.selectedRow?FontSet.accentFont:FontSet.statFont2;
                            }

                            nameFont.drawText(graphics, entry.name, unitText + 5, item, 0);
                            rowFont.drawText(graphics, entry.desc, unitText + 5, item + 11, 0);
                            rowFont.drawText(graphics, Display.format(entry.amount), unitText + font - 3, item, 1);
                        } else if(this.canJoin && ChatMessage2.entries.size() != 0) {
                            ChatMessage2 message;
                            (message = (ChatMessage2)ChatMessage2.entries.elementAt(row - 2)).draw(graphics, rowX, icon, row == this.selectedRow);
                            if(message.lines != null) {
                                // Action buttons are 40 px wide and right-aligned 2 px inside the
                                // panel. For example, with panelX 0, viewWidth 240 and two lines,
                                // buttonX is 158 and the button centres are at 178 and 218.
                                int buttonX = this.panelX + this.viewWidth - 2 - message.lines.length * 40;

                                for(int button = 0; button < message.lines.length; ++button) {
                                    if(row == this.selectedRow) {
                                        // Only the button at actionIndex on the selected row gets
                                        // the active icon; every other button uses the idle icon.
                                        if(button == this.actionIndex) {
                                            graphics.drawImage(IconSet.activeIcon, buttonX + button * 40 + 20, item + fillHeight / 2, 3);
                                            FontSet.normalFont.drawText(graphics, message.lines[button], buttonX + button * 40 + 20, item + 6, 2);
                                        } else {
                                            graphics.drawImage(IconSet.idleIcon, buttonX + button * 40 + 20, item + fillHeight / 2, 3);
                                            FontSet.normalFont.drawText(graphics, message.lines[button], buttonX + button * 40 + 20, item + 6, 2);
                                        }
                                    } else {
                                        graphics.drawImage(IconSet.idleIcon, buttonX + button * 40 + 20, item + fillHeight / 2, 3);
                                        FontSet.normalFont.drawText(graphics, message.lines[button], buttonX + button * 40 + 20, item + 6, 2);
                                    }
                                }
                            }
                        }

                        if(row == this.selectedRow) {
                            this.drawPanel(graphics, 2 + this.marginX, item + this.rowHeight - 1);
                            graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
                            graphics.translate(-this.scrollX, 0);
                            graphics.translate(this.marginX, 0);
                            graphics.setClip(-1000, -1000, 2000, 2000);
                            graphics.setClip(this.panelX, panelY, this.viewWidth, this.panelHeight);
                            graphics.translate(0, -this.scrollOffset3);
                        }
                    }
                }
            }

            // Runs after all rows, and afterwards the translation is left cleared to the origin.
            this.paintScrollArrows(graphics);
        } catch (Exception e) {
            return;
        }
    }

    private void paintScrollArrows(CanvasGraphics graphics) {
        // Clears all translation so that any later drawing starts in screen coordinates.
        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
        // the results of these comparisons are not used
        if(this.scrollOffset3 <= 24 || this.itemCount <= 0) {
            equals(coreLG.instance.scrollArrow);
        }

        if(this.scrollOffset3 >= this.maxScroll || this.itemCount <= 0) {
            equals(coreLG.instance.scrollArrow);
        }

    }

    /**
     * Draws one row per Fighter.teamE slot regardless of itemCount, with a stack count for items
     * above 1. For the selected row it delegates to drawSlotDetailAt, passing the shifted row y
     * and the slot, which may be null.
     */
    private void paintQueue(CanvasGraphics graphics) {
        graphics.setClip(this.panelX, panelY, viewWidth, panelHeight);
        graphics.translate(0, -scrollOffset3);
        graphics.setColor(0);

        for(int offset = 0; offset < Fighter.teamE.length; ++offset) {
            int rowX = this.panelX;
            int col0 = panelY + offset * rowHeight;
            int col1Width = rowHeight - 1;
            int col1Label = this.panelX + 32;
            int textY = panelY + offset * rowHeight;
            int height = rowHeight - 1;
            FontSet slot = FontSet.normalFont;
            if(offset == selectedRow) {
                height = selectedRowHeight;
                // The selected slot uses accentFont, and its clip is narrowed to the row height
                // plus dragY.
                slot = FontSet.accentFont;
                graphics.setClip(2 + marginX, textY, viewWidth, col1Width + dragY);
            }

            if(offset > selectedRow) {
                col0 += dragY;
                textY += dragY;
            }

            graphics.setColor(offset == selectedRow?24725:11657202);
            graphics.fillRect(2 + marginX, textY, rowWidth, height);
            if(Fighter.teamE[offset] != null) {
                ItemRenderer.drawIcon(graphics, Fighter.teamE[offset].def.image, rowX + 16, col0 + col1Width / 2, 0, 3, true);
                // Type-5 items are indented 7 px, as in paintItems.
                int itemName = Fighter.teamE[offset].def.type == 5?7:0;
                slot.drawText(graphics, Fighter.teamE[offset].def.name + (Fighter.teamE[offset].enhance > 0?" +" + Fighter.teamE[offset].enhance:""), col1Label + 5 + itemName, textY + 5, 0);
                // The count is drawn only for stacks larger than one, over the icon's right side.
                if(Fighter.teamE[offset].count > 1) {
                    FontSet.selectedFont.drawText(graphics, Fighter.teamE[offset].count + "", rowX + 21, col0 + 10, 0, FontSet.normalFont);
                }
            }

            if(offset == this.selectedRow) {
                this.drawSlotDetailAt(graphics, textY, Fighter.teamE[offset]);
            }
        }

    }

    /**
     * Lists bosses from BossRegistry with their name and "hp m x amount m". In phase 4 the rows
     * read from the tail of the registry instead of the start.
     */
    private void paintBosses(CanvasGraphics graphics) {
        graphics.setClip(this.panelX, panelY, viewWidth, panelHeight);
        graphics.translate(0, -this.scrollOffset3);
        graphics.setColor(0);

        for(int i = 0; i < this.itemCount; ++i) {
            int height = rowHeight - 1;
            int y = panelY + i * rowHeight;
            // h is the bar fill height; height is the unselected row height, used for the selected
            // row's clip.
            int h = rowHeight - 1;
            FontSet mainFont = FontSet.normalFont;

            if(i == selectedRow) {
                h = selectedRowHeight;
                mainFont = FontSet.selectedFont;

                graphics.setClip(2 + marginX, y, viewWidth, height + dragY);
            }

            if(i > selectedRow) {
                y += dragY;
            }

            graphics.setColor(i == selectedRow?24725:11657202);
            graphics.fillRect(2 + marginX, y, rowWidth, h);
            // Counts registry entries whose name starts with "Boss". The count is recomputed for
            // every row.
            int trollCount = 0;

            for(int trollIndex = 0; trollIndex < BossRegistry.bosses.size(); trollIndex++)  {
                BossInfo g = ((BossInfo)BossRegistry.bosses.elementAt(trollIndex));
                if(g.name.startsWith("Boss")) {
                    trollCount++;
                }
            }

            // In phase 4 the index skips past the other entries. For example, with 10 bosses of
            // which 3 match, row 0 reads element 7 and row 2 reads element 9.
            BossInfo boss = (BossInfo)BossRegistry.bosses.elementAt(Scene.phase != 4?i:BossRegistry.bosses.size() - trollCount + i);
            mainFont.drawText(graphics, boss.name, this.panelX + 5, y + 5,0);
            mainFont.drawText(graphics, boss.hp + "m x" + boss.amount + "m", this.panelX + viewWidth - 5, y + 5, 1);
            // Uses the same rebuild as the other lists; since no horizontal scroll is applied at
            // the start, the rows after the selection gain the horizontal marginX - scrollX
            // offset.
            if(i == this.selectedRow) {
                this.drawPanel(graphics, 2 + this.marginX, y + rowHeight - 1);
                graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
                graphics.translate(-this.scrollX, 0);
                graphics.translate(this.marginX, 0);
                graphics.setClip(-1000, -1000, 2000, 2000);
                graphics.setClip(this.panelX, panelY, this.viewWidth, this.panelHeight);
                graphics.translate(0, -this.scrollOffset3);
            }
        }
    }

    /**
     * Draws registry bosses directly by row index, so the registry must hold at least itemCount
     * entries. Defeated bosses get the marker image. The selected row changes only colour and
     * font: there is no height growth, clip narrowing or drawPanel.
     */
    private void paintBossIcons(CanvasGraphics graphics) {
        graphics.setClip(this.panelX, panelY, viewWidth, panelHeight);
        graphics.translate(0, -this.scrollOffset3);
        graphics.setColor(0);

        for(int i = 0; i < this.itemCount; ++i) {
            // Holds panelX and serves as the x of the marker.
            int height = this.panelX;
            int y = panelY + i * rowHeight;
            int h = panelY + i * rowHeight;
            int imageWidth = rowHeight - 1;
            FontSet mainFont = FontSet.normalFont;

            if(i == selectedRow) {
                mainFont = FontSet.selectedFont;
            }

            if(i > selectedRow) {
                y += dragY;
                h += dragY;
            }

            graphics.setColor(i == selectedRow?24725:11657202);
            graphics.fillRect(2 + marginX, h, rowWidth, imageWidth);

            // the result of this check is not used
            for(int boss = 0; boss < BossRegistry.bosses.size(); boss++)  {
                ((BossInfo)BossRegistry.bosses.elementAt(boss)).name.startsWith("Boss");
            }

            BossInfo g = (BossInfo)BossRegistry.bosses.elementAt(i);
            if(g.defeated) {
                // Takes the 12x14 region at the image's top-left and centres it (anchor 3) 10 px
                // into the row, 11 px down.
                graphics.drawRegion(MenuScreen.dotImage, 0, 0, 12, 14, 0, height + 10, y + 11, 3);
            }

            mainFont.drawText(graphics, g.name, this.panelX + 20, h + 5, 0);
            mainFont.drawText(graphics, g.hp + "m x" + g.amount + "m", this.panelX + viewWidth - 5, h + 5, 1);
        }
    }

    /**
     * Uses the same row layout as paintBossIcons, but the marker depends on flags and the caption
     * on bossNames, so both arrays need at least itemCount entries.
     */
    private void paintLabels(CanvasGraphics graphics) {
        graphics.setClip(this.panelX, panelY, viewWidth, panelHeight);
        graphics.translate(0, -this.scrollOffset3);
        graphics.setColor(0);

        for(int labelIndex = 0; labelIndex < this.itemCount; ++labelIndex) {
            int imageX = this.panelX;
            int y = panelY + labelIndex * rowHeight;
            int h = panelY + labelIndex * rowHeight;
            int imageWidth = rowHeight - 1;
            FontSet mainFont = FontSet.normalFont;

            if(labelIndex == selectedRow) {
                mainFont = FontSet.selectedFont;
            }

            if(labelIndex > selectedRow) {
                y += dragY;
                h += dragY;
            }

            graphics.setColor(labelIndex == selectedRow?24725:11657202);
            graphics.fillRect(2 + marginX, h, rowWidth, imageWidth);

            // the result of this check is not used
            for(int trollIndex = 0; trollIndex < BossRegistry.bosses.size(); trollIndex++)  {
                ((BossInfo)BossRegistry.bosses.elementAt(trollIndex)).name.startsWith("Boss");
            }

            if(this.flags[labelIndex]) {
                graphics.drawRegion(MenuScreen.dotImage, 0, 0, 12, 14, 0, imageX + 10, y + 11, 3);
            }

            // The caption starts 20 px into the row, leaving room for the marker.
            mainFont.drawText(graphics, bossNames[labelIndex], this.panelX + 20, h + 5, 0);
        }

    }
}
