/*
 * Draws a scrollable list panel in one of several row layouts, plus a detail box with a row of
 * buttons under the selected row. The layouts are tab items, two-team inventory slots, labelled
 * counts, bonus entries, a price list and a windowed list of ranked lines. Each row method clips
 * to the panel rectangle, shifts drawing up by scrollOffset3, places row n at panelY + n *
 * rowHeight, and draws the selected row selectedRowHeight tall. Rows after the selected one are
 * pushed down by dragY. Under the selected row, most row methods call drawPanel and then rebuild
 * the translation and clip. drawPanel chooses its layout from mode and awaitingRelease, and
 * records listY and repeatTicks in fields.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Layout state is held in fields. panelX, panelY, panelWidth2 and panelHeight bound the clip, and
 * rowHeight spaces the rows.
 */
public final class MenuScreen implements Drawable {

    public boolean active;
    private int marginX; // x offset the list rows are drawn from
    public int scrollOffset;
    public int width;
    public int height;
    private int rowHeight; // height of one list row

    public int scrollOffset3; // how much the y axis is scrolled
    /**
     * The touch pull hints in drawEquipRows compare scrollOffset3 against this. A negative value
     * turns off the bottom hints.
     */
    private int maxScroll; // maximum scroll value
    /**
     * After each detail panel this is subtracted from the horizontal translation, together with
     * marginX.
     */
    private int scrollX;

    /**
     * A vertical strip of frames, each 12 wide and 14 high, that drawItemList picks from by
     * iconIndex.
     */
    private static Image dotImage;
    public static Image background;
    /**
     * Selects the drawPanel layout. 11 draws nothing, 17 draws a boss card, 22 allows the
     * all-bgBottom button style, and any other value draws the mapNames text box.
     */
    public int mode;

    public int tabIndex; // index of the current tab

    public String[][] labelRows;
    public int[] itemCounts; // item count of each tab
    public int[] columnWidths;
    private String[][] buyLabels;
    public String[][] menuLabels2;
    public String[][][] helpTexts;

    /**
     * A vertical strip of 15x15 frames, picked in drawInventorySlots from an item's durability.
     */
    private static Image gaugeImage;
    public int itemCount;
    public ChatMessage[] equipSlots;
    public ChatMessage[] archivedMessages;

    /**
     * bgTop is the plain button background. bgMiddle marks the button whose index equals
     * bodyHeight. In mode 22, bgBottom replaces both while dirty2 is set.
     */
    private static Image bgTop;
    private static Image bgMiddle;
    private static Image bgBottom;

    public static Image badgeImage;
    public static Image altBadgeImage;
    /**
     * Drawn only at the top left of row 0 in drawEntryList.
     */
    private static Image listHeader;

    /**
     * Shown in turn with arrowIcon by drawCursor.
     */
    public static Image barImage;
    private static Image arrowIcon;

    /**
     * Width of each row's background fill, shared by every instance because it is static.
     */
    public static int panelWidth; // width of a row's background
    private int panelX; // x of the panel
    private int panelY; // y of the panel
    public int panelWidth2;
    private int panelHeight; // height of the panel
    /**
     * Index of the highlighted row. Every row method compares against it to pick the taller
     * height, the bolder font, the highlight color and the dragY shift.
     */
    private int selectedRow;
    private String title3;

    /**
     * In mode 22, while this is set, every button uses bgBottom and the bodyHeight highlight is
     * ignored.
     */
    private boolean dirty2;
    private int listY; // y of the button row
    private int repeatTicks; // the space between each menu option
    /**
     * Compared with each button index in drawPanel, and the matching button gets bgMiddle.
     */
    private int bodyHeight;
    private int dragY; // extra height added below the selected row
    /**
     * Read as BonusEntry elements by drawEntryList. Its size sets that method's row count.
     */
    public ItemList chatMessages;
    /**
     * Sets the price list row count. cellCounts, itemGrades, itemBonuses and icons are read at the
     * same index.
     */
    private String[] itemLabels;
    public static Image[] icons;
    private int[] cellCounts;
    private int[] itemBonuses;
    private static Image cursorImage;
    public boolean awaitingRelease;

    /**
     * Second text line of each entry, parallel to chatMessages.
     */
    private String[] chatLines;
    /**
     * Its size sets how many buttons drawPanel lays out. actionTexts[i] holds the one or more text
     * lines of button i.
     */
    private ItemList actionMenu;
    private String[][] actionTexts;
    public ItemList chatLineList;
    /**
     * Holds one Row for each of the itemCount rows that drawStatList draws.
     */
    private ItemList countText;
    /**
     * Text lines of the detail box. A line starting with "--" becomes a separator rule, and a line
     * starting with "|" carries a style field and an optional alignment field.
     */
    private String[] mapNames;

    private int selectedRowHeight; // what height the selected row is drawn at
    /**
     * Width of the detail text box. boxWidth adds 2 to it, and line alignment is measured from it.
     */
    private int listOffset;
    public byte[] itemGrades;

    /**
     * When set, the whole detail panel is drawn 10 pixels lower.
     */
    private boolean busy;

    /* Draws the detail panel with its buttons below the selected row. */
    private void drawPanel(CanvasGraphics g, int x, int y) {
        // The shift is applied before any branch, so it moves the boss card, the text box and the
        // buttons alike.
        if (this.busy) {
            y += 10;
        }

        // The panel appears only while awaitingRelease is true. Otherwise the selected row shows
        // just its enlarged background.
        if (!this.awaitingRelease) {
            return;
        }

        switch (mode) {
            case 11:
                return;

            case 17: {
                // Counts the entries whose name starts with "Boss", so the index below can be
                // offset.
                int bossCount = 0;

                for (int index = 0; index < BossRegistry.entries.size(); ++index) {
                    BossInfo info;

                    if ((info = (BossInfo) BossRegistry.entries.elementAt(index)).name.startsWith("Boss")) {
                        ++bossCount;
                    }
                }

                // When Scene.mode is 4, selectedRow counts from the start of the last bossCount
                // entries. For example, with 10 entries of which 3 match, row 1 reads entry 10 - 3
                // + 1 = 8. Otherwise selectedRow is used directly.
                BossInfo boss = (BossInfo) BossRegistry.entries.elementAt(Scene.mode == 4 ? BossRegistry.entries.size() - bossCount + this.selectedRow : this.selectedRow);
                // A 100x50 frame centered on the row. Its left edge is x + width / 2 - 50.
                drawFrame(g, x + (this.width >> 1) - 50, y, 100, 50, 16777215, false);
                // Clips 2 pixels inside the frame so the icon cannot spill over the border. The
                // next setClip restores the panel clip.
                g.setClip(x + (this.width >> 1) - 48, y + 2, 96, 46);
                ItemRenderer.draw(g, boss.icon, x + (this.width >> 1), y + 25, 0, 3, false);
                // Adding scrollOffset3 makes up for the -scrollOffset3 translation the callers
                // have applied, so the clip falls back on the panel's screen rectangle.
                g.setClip(this.panelX, this.panelY + this.scrollOffset3, this.panelWidth2, this.panelHeight);
                // Buttons start 62 pixels below the top: the 50-pixel frame plus a 12-pixel gap.
                this.listY = y + 62;

                int buttonCount;
                // With no action menu, or an empty one, the card is drawn without buttons.
                if (this.actionMenu != null && (buttonCount = this.actionMenu.size()) != 0) {
                    // Each button is 42 wide, with equal gaps around all of them. For example,
                    // width 176 with 3 buttons gives (176 - 126) / 4 = 12, so the buttons sit at x
                    // 12, 66 and 120.
                    this.repeatTicks = (this.width - buttonCount * 42) / (buttonCount + 1);
                    int buttonX = this.repeatTicks;

                    for (int button = 0; button < buttonCount; ++button) {
                        if (button == this.bodyHeight) {
                            g.drawImage(bgMiddle, buttonX, this.listY, 0);
                        } else {
                            g.drawImage(bgTop, buttonX, this.listY, 0);
                        }

                        // Text is centered on the 42-pixel button at buttonX + 21. Several lines
                        // stack 10 pixels apart from the top + 2. A single line sits lower, at +
                        // 8.
                        if (this.actionTexts[button].length != 1) {
                            for (int line = 0; line < this.actionTexts[button].length; ++line) {
                                FontSet.buttonFont.drawString(g, this.actionTexts[button][line], buttonX + 21, this.listY + line * 10 + 2, 2);
                            }
                        } else {
                            FontSet.buttonFont.drawString(g, this.actionTexts[button][0], buttonX + 21, this.listY + 8, 2);
                        }

                        buttonX = buttonX + this.repeatTicks + 42;
                    }
                    return;
                }
                return;
            }

            default: {
                // Without map text there is no box and no buttons.
                if (this.mapNames == null) {
                    return;
                }

                int left = x;
                int top = y;
                int boxWidth = this.listOffset + 2;

                // Nothing is drawn unless both coordinates are positive.
                if (left > 0 && top > 0) {
                    // style set by the last line starting with "|"
                    int style = -1;

                    // Each line takes a 12-pixel slot starting 3 pixels below the top.
                    for (int line = 0; line < this.mapNames.length; ++line) {
                        // A separator is a 1-pixel rule, inset 10 pixels on each side, placed 6
                        // pixels into the line's slot.
                        if (this.mapNames[line].startsWith("--")) {
                            g.setColor(16777215);
                            g.fillRect(x + 10, y + 3 + line * 12 + 6, boxWidth - 20, 1);
                        } else {
                            FontSet font = FontSet.buttonFont;
                            int align = 2;
                            String text = this.mapNames[line];
                            int lineStyle;

                            // The text after the markers is split on "|". With three parts,
                            // parts[1] is the style and parts[2] the text. With four parts,
                            // parts[2] is the alignment and parts[3] the text. With any other
                            // count, the whole line stays as the text. A non-numeric style or
                            // alignment makes Integer.parseInt throw NumberFormatException.
                            if (this.mapNames[line].startsWith("|")) {
                                String[] parts;

                                if ((parts = Display.split(this.mapNames[line], "|", 0)).length == 3) {
                                    text = parts[2];
                                }

                                if (parts.length == 4) {
                                    text = parts[3];
                                    align = Integer.parseInt(parts[2]);
                                }

                                // The style carries over to later unmarked lines. For example,
                                // "|2|Title" followed by "a" draws both with headerFont, until the
                                // next marked line.
                                style = lineStyle = Integer.parseInt(parts[1]);
                            } else {
                                lineStyle = style;
                            }

                            // Style -1 and unlisted styles such as 6 keep buttonFont.
                            switch (lineStyle) {
                                case -1:
                                    font = FontSet.buttonFont;
                                    break;
                                case 0:
                                    font = FontSet.highlightFont;
                                    break;
                                case 1:
                                    font = FontSet.accentFont;
                                    break;
                                case 2:
                                    font = FontSet.headerFont;
                                    break;
                                case 3:
                                    font = FontSet.boldFont;
                                    break;
                                case 4:
                                    font = FontSet.noticeFont;
                                    break;
                                case 5:
                                    font = FontSet.tagFont;
                                    break;
                                case 7:
                                    font = FontSet.alternateFont;
                                    break;
                                default:
                                    break;
                            }

                            // Alignment 2 centers the text at half of listOffset. Alignment 1
                            // right-aligns it at listOffset - 10. Any other value left-aligns it
                            // 10 pixels in.
                            if (align == 2) {
                                font.drawString(g, text, x + this.listOffset / 2, y + 3 + line * 12, align);
                            } else if (align == 1) {
                                font.drawString(g, text, x + this.listOffset - 10, y + 3 + line * 12, align);
                            } else {
                                font.drawString(g, text, x + 10, y + 3 + line * 12, align);
                            }
                        }
                    }

                    // The button row sits 8 pixels below the last text slot.
                    this.listY = y + this.mapNames.length * 12 + 8;
                    int buttonCount = this.actionMenu.size();
                    // Unlike the boss card, the gap is computed from boxWidth and counted from
                    // left, so the buttons spread across the text box.
                    this.repeatTicks = (boxWidth - buttonCount * 42) / (buttonCount + 1);
                    int buttonX = left + this.repeatTicks;

                    for (int button = 0; button < buttonCount; ++button) {
                        // Only mode 22 checks dirty2. Every other mode picks between bgMiddle and
                        // bgTop by bodyHeight.
                        if (this.mode == 22) {
                            if (this.dirty2) {
                                g.drawImage(bgBottom, buttonX, this.listY, 0);
                            } else if (button == this.bodyHeight) {
                                g.drawImage(bgMiddle, buttonX, this.listY, 0);
                            } else {
                                g.drawImage(bgTop, buttonX, this.listY, 0);
                            }
                        } else if (button == this.bodyHeight) {
                            g.drawImage(bgMiddle, buttonX, this.listY, 0);
                        } else {
                            g.drawImage(bgTop, buttonX, this.listY, 0);
                        }

                        if (this.actionTexts[button].length != 1) {
                            for (int line = 0; line < this.actionTexts[button].length; ++line) {
                                FontSet.buttonFont.drawString(g, this.actionTexts[button][line], buttonX + 21, this.listY + line * 10 + 2, 2);
                            }
                        } else {
                            FontSet.buttonFont.drawString(g, this.actionTexts[button][0], buttonX + 21, this.listY + 8, 2);
                        }

                        buttonX = buttonX + this.repeatTicks + 42;
                    }
                    return;
                }
                return;
            }
        }
    }

    /* Draws the item rows of the current tab. */
    private void drawEquipRows(CanvasGraphics g) {
        // The clip is set before the scroll translation, so the pull hints below stay fixed on
        // screen.
        g.setClip(this.panelX, this.panelY, this.panelWidth2, this.panelHeight);

        // hints shown while the list is pulled past its ends
        if (this.equals(coreLG.instance.activeScreen) && itemCounts[this.tabIndex] > 1 && coreLG.instance.touchEnabled) {
            // The hints show only on the active screen, with touch enabled and more than one item
            // in the tab. Scrolling above the top shows the pull-down text, and past -50 the
            // loading icon. Scrolling past maxScroll shows the pull-up text, and past maxScroll +
            // 50 the loading icon at the bottom.
            if (this.scrollOffset3 < -50) {
                coreLG.instance.drawLoadingIcon(this.panelX + this.panelWidth2 / 2, this.panelY + 30, g);
            } else if (this.scrollOffset3 < 0) {
                FontSet.normalFont.drawString(g, Strings.pullDownHint(), this.panelX + this.panelWidth2 / 2, this.panelY + 15, 2);
            } else if (this.maxScroll >= 0) {
                if (this.scrollOffset3 > this.maxScroll + 50) {
                    coreLG.instance.drawLoadingIcon(this.panelX + this.panelWidth2 / 2, this.panelY + this.panelHeight - 30, g);
                } else if (this.scrollOffset3 > this.maxScroll) {
                    FontSet.normalFont.drawString(g, Strings.pullUpHint(), this.panelX + this.panelWidth2 / 2, this.panelY + this.panelHeight - 25, 2);
                }
            }
        }

        // From here on, row coordinates are in list space and scroll with scrollOffset3.
        g.translate(0, -this.scrollOffset3);
        g.setColor(0);

        // A missing or empty tab table draws nothing at all, not even the row backgrounds.
        if (Fighter.itemTable[tabIndex] == null) {
            return;
        }
        if (Fighter.itemTable[tabIndex].length == 0) {
            return;
        }

        // itemCount can exceed the table length. The extra rows get only a background.
        for (int row = 0; row < itemCount; row++) {
            int slotX = panelX;
            int slotY = panelY + row * rowHeight;
            // Row height minus 1, used to center the icon vertically.
            int width = rowHeight - 1;
            int x = panelX + 28;
            int y = panelY + row * rowHeight;
            int width2 = panelWidth2 - 28;
            int height = rowHeight - 1;
            FontSet font = FontSet.normalFont;

            // The selected row's clip reaches dragY further down, so the detail panel drawn under
            // it stays visible.
            if (row == selectedRow) {
                height = selectedRowHeight;
                font = FontSet.boldFont;
                g.setClip(marginX + 2, y, panelWidth2, width + dragY);
            }

            // Rows after the selected one move down by dragY to make room for the panel.
            if (row > selectedRow) {
                slotY += dragY;
                y += dragY;
            }

            // fills in the background of the row
            g.setColor(row == selectedRow ? 24725 : 11657202);
            g.fillRect(2 + marginX, y, panelWidth, height);

            Item item;
            if (row < Fighter.itemTable[tabIndex].length && (item = Fighter.itemTable[tabIndex][row]) != null && item.itemType != null) {
                // Kind 5 icons shift 5 pixels right. Their names shift 12 pixels right (7 + 5).
                ItemRenderer.draw(g, item.itemType.icon, slotX + 14 + (item.itemType.kind == 5 ? 5 : 0), slotY + width / 2, 0, 3, true);

                int kindOffset = item.itemType.kind != 5 ? 0 : 7;
                font.drawString(g, item.itemType.name, x + 5 + kindOffset + (item.itemType.kind == 5 ? 5 : 0), y + 5, 0);

                // draw the quantity
                if (item.quantity > 0) {
                    FontSet.boldFont.drawString(g, new StringBuffer(String.valueOf(item.quantity)).toString(), slotX + 23, slotY + 10, 0, FontSet.normalFont);
                }

                // The primary label and badge sit right-aligned near the row's right edge. The
                // secondary pair appears 15 pixels lower, and only on the selected row. Without a
                // primary count, the secondary pair takes the primary's place.
                if (item.primaryCount > 0) {
                    FontSet.boldFont.drawString(g, item.primaryLabel, x + width2 - 22, y + 7, 1, FontSet.normalFont);
                    g.drawImage(MenuScreen.badgeImage, x + width2 - 19, y + 5, 0);

                    if (item.secondaryCount > 0 && this.selectedRow == row) {
                        FontSet.boldFont.drawString(g, item.secondaryLabel, x + width2 - 22, y + 22, 1, FontSet.normalFont);
                        g.drawImage(MenuScreen.altBadgeImage, x + width2 - 19, y + 21, 0);
                    }
                } else if (item.secondaryCount > 0) {
                    FontSet.boldFont.drawString(g, item.secondaryLabel, x + width2 - 22, y + 7, 1, FontSet.normalFont);
                    g.drawImage(MenuScreen.altBadgeImage, x + width2 - 19, y + 6, 0);
                }

                // drawPanel can change the clip. After it, translation is reset to the origin and
                // rebuilt as marginX - scrollX across and -scrollOffset3 down, and the panel clip
                // is restored, so the later rows draw as before.
                if (row == this.selectedRow) {
                    drawPanel(g, 2 + this.marginX, y + this.rowHeight - 1);
                    g.translate(-g.getTranslateX(), -g.getTranslateY());
                    g.translate(-this.scrollX, 0);
                    g.translate(this.marginX, 0);
                    g.setClip(-1000, -1000, 2000, 2000);
                    g.setClip(this.panelX, this.panelY, this.panelWidth2, this.panelHeight);
                    g.translate(0, -this.scrollOffset3);
                }
            }
        }
    }

    /* Alternates between two marker images every six frames. */
    private static void drawCursor(CanvasGraphics g, int x, int y) {
        // frameCount modulo 12 gives six frames of the arrow, then six frames of the bar drawn 10
        // pixels left and 8 lower.
        if (coreLG.instance.frameCount % 12 < 6) {
            g.drawImage(MenuScreen.arrowIcon, x, y, 0);
        } else {
            g.drawImage(MenuScreen.barImage, x - 10, y + 8, 0);
        }
    }

    /* Draws the slot rows: the first seven from one team, the rest from the other. */
    private void drawInventorySlots(CanvasGraphics g) {
        g.setClip(this.panelX, this.panelY, this.panelWidth2, this.panelHeight);
        g.translate(0, -this.scrollOffset3);
        g.setColor(0);

        for (int row = 0; row < itemCount; ++row) {
            int slotX = this.panelX;
            int slotY = this.panelY + row * this.rowHeight;
            int rowSize = this.rowHeight - 1;
            int textX = this.panelX + 32;
            int y = this.panelY + row * this.rowHeight;
            int height = this.rowHeight - 1;
            FontSet font = FontSet.normalFont;
            Item slot;

            if (row == this.selectedRow) {
                height = this.selectedRowHeight;
                font = FontSet.boldFont;
                g.setClip(2 + this.marginX, y, this.panelWidth2, rowSize + this.dragY);
            }

            // Rows 0 to 6 read teamC, and become empty slots past its length. Later rows read
            // teamA at row - 7, so row 9 reads teamA[2].
            if (row < 7) {
                if (row > Fighter.teamC.length - 1) {
                    slot = null;
                } else {
                    slot = Fighter.teamC[row];
                }
            } else {
                slot = Fighter.teamA[row - 7];
            }

            if (row > this.selectedRow) {
                slotY += this.dragY;
                y += this.dragY;
            }

            // The color is chosen in order: selection first, then any of the first seven rows,
            // then a teamA slot that has an owner. In modes 19 and 20 of the active screen, a hit
            // teamA slot comes next. Anything else keeps the default.
            int color = 11657202;

            if (row == this.selectedRow) {
                color = 24725;
            } else if (row < 7) {
                color = 14281983;
            } else if (Fighter.teamA[row - 7] != null) {
                if (Fighter.teamA[row - 7].owner) {
                    color = 16755251;
                } else if (coreLG.instance.activeScreen != null && (coreLG.instance.activeScreen.mode == 19 || coreLG.instance.activeScreen.mode == 20) && Fighter.teamA[row - 7].hit) {
                    color = 8967679;
                }
            }

            g.setColor(color);
            g.fillRect(2 + this.marginX, y, this.panelWidth, height);

            if (slot != null && slot.itemType != null) {
                // The icon center starts 16 pixels in. Kind 5 moves it 5 pixels right, and kinds
                // 10 and 12 move it 5 pixels left.
                int iconX = slotX + 16 + (slot.itemType.kind == 5 ? 5 : 0) + (slot.itemType.kind != 10 && slot.itemType.kind != 12 ? 0 : -5);
                int iconY = slotY + rowSize / 2;
                ItemRenderer.draw(g, slot.itemType.icon, iconX, iconY, 0, 3, true);
                int upgrade = slot.upgradeLevel;

                // A slot for sale gets the blinking marker at the right and a price such as
                // "50n3g" for priceN 50 and priceG 3. Either part is left out when it is zero. The
                // selected row uses highlightFont.
                if (slot.forSale) {
                    drawCursor(g, this.marginX + this.panelWidth2 - 13, slotY + 2);

                    if (row == this.selectedRow) {
                        FontSet.highlightFont.drawString(g,
                                new StringBuffer(String.valueOf(slot.priceN > 0 ? new StringBuffer(
                                        String.valueOf(slot.priceN)).append("n")
                                        .toString() : "")).append(slot.priceG > 0 ? new StringBuffer(
                                                String.valueOf(slot.priceG)).append("g")
                                                .toString() : "").toString(),
                                this.marginX + this.panelWidth2 - 24, y + 5, 1);
                    } else {
                        FontSet.normalFont.drawString(g,
                                new StringBuffer(String.valueOf(slot.priceN > 0 ? new StringBuffer(
                                        String.valueOf(slot.priceN)).append("n")
                                        .toString() : "")).append(slot.priceG > 0 ? new StringBuffer(
                                                String.valueOf(slot.priceG)).append("g")
                                                .toString() : "").toString(),
                                this.marginX + this.panelWidth2 - 24, y + 5, 1);
                    }
                }
            }

            if (slot != null && slot.itemType != null) {
                int kindOffset = slot.itemType.kind == 5 ? 7 : 0;
                // An upgrade level above zero appends " +level" to the name, so level 2 adds "
                // +2".
                font.drawString(g, new StringBuffer(String.valueOf(slot.itemType.name)).append(slot.upgradeLevel > 0 ? new StringBuffer(" +").append(slot.upgradeLevel).toString() : "").toString(), textX + 5 + kindOffset + (slot.itemType.kind == 5 ? 5 : 0), y + 5, 0);

                // The count shows only above 1 here, while drawEquipRows shows any count above 0.
                if (slot.quantity > 1) {
                    FontSet.boldFont.drawString(g, new StringBuffer(String.valueOf(slot.quantity)).toString(), slotX + 23, slotY + 10, 0, FontSet.normalFont);
                }

                int gaugeFrame;

                // Durability in 0..100 maps to frames 0..5. For example, 100 gives 0 and 45 gives
                // 5 - 2 = 3, and anything below 20 gives 5, which is clamped to the last frame, 4.
                if ((gaugeFrame = 5 - slot.durability / 20) == 5) {
                    gaugeFrame = 4;
                }

                // The source frame starts at gaugeFrame * 15 down the strip. It is placed just
                // right of the panel and 3 pixels below the row's bottom.
                g.drawRegion(MenuScreen.gaugeImage, 0, gaugeFrame * 15, 15, 15, 0, this.panelX + this.panelWidth2 + 3, y + height + 3, 40);
            }

            // Slots use drawItemSelection instead of drawPanel, and no translation or clip reset
            // follows here.
            if (row == this.selectedRow) {
                this.drawItemSelection(g, y, slot);
            }
        }
    }

    /* Draws the rows of labels with their counts. */
    private void drawStatList(CanvasGraphics g) {
        g.setClip(this.panelX, this.panelY, this.panelWidth2, this.panelHeight);
        g.translate(0, -this.scrollOffset3);
        g.setColor(0);

        for (int row = 0; row < itemCount; ++row) {
            int rowSize = this.rowHeight - 1;
            int textX = this.panelX + 28;
            int y = this.panelY + row * this.rowHeight;
            int textWidth = this.panelWidth2 - 28;
            int height = this.rowHeight - 1;
            FontSet font = FontSet.normalFont;

            if (row == this.selectedRow) {
                height = this.selectedRowHeight;
                font = FontSet.boldFont;
                g.setClip(2 + this.marginX, y, this.panelWidth2, rowSize + this.dragY);
            }

            if (row > this.selectedRow) {
                y += this.dragY;
            }

            int color;
            if (row == this.selectedRow) {
                color = 24725;
            } else {
                color = 11657202;
            }

            g.setColor(color);
            g.fillRect(2 + this.marginX, y, this.panelWidth, height);
            // The element at each row index must be a Row, or the cast fails.
            Row entry = (Row) this.countText.elementAt(row);

            // Labels start at panelX + 5, not at textX, since these rows have no icon.
            font.drawString(g, entry.label, this.panelX + 5, y + 5, 0);

            // count takes precedence with the main badge. altCount shows only when count is not
            // positive, and neither shows when both are zero or less.
            if (entry.count > 0) {
                FontSet.countFont.drawString(g, new StringBuffer(String.valueOf(entry.count)).toString(), textX + textWidth - 22, y + 7, 1);
                g.drawImage(MenuScreen.badgeImage, textX + textWidth - 19, y + 5, 0);
            } else if (entry.altCount > 0) {
                FontSet.countFont.drawString(g, new StringBuffer(String.valueOf(entry.altCount)).toString(), textX + textWidth - 22, y + 7, 1);
                g.drawImage(MenuScreen.altBadgeImage, textX + textWidth - 19, y + 6, 0);
            }

            if (row == this.selectedRow) {
                this.drawPanel(g, 2 + this.marginX, y + this.rowHeight - 1);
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
     * Draws one row per element of chatMessages: the entry's label with the chatLines text of the
     * same index beneath it. Row 0 also gets the header image and a fixed "10" with the alternate
     * badge.
     */
    private void drawEntryList(CanvasGraphics g) {
        g.setClip(this.panelX, this.panelY, this.panelWidth2, this.panelHeight);
        g.translate(0, -this.scrollOffset3);

        // An empty list returns after translating but before drawing any background.
        if (this.chatMessages.size() == 0) {
            return;
        }

        for (int row = 0; row < this.chatMessages.size(); ++row) {
            int slotX = this.panelX;
            int slotY = this.panelY + row * this.rowHeight;
            int rowSize = this.rowHeight - 1;
            int y = this.panelY + row * this.rowHeight;
            int height = this.rowHeight - 1;
            FontSet font = FontSet.normalFont;

            if (row == this.selectedRow) {
                height = this.selectedRowHeight;
                font = FontSet.highlightFont;
                g.setClip(2 + this.marginX, y, this.panelWidth2, rowSize + this.dragY);
            }

            if (row > this.selectedRow) {
                slotY += this.dragY;
                y += this.dragY;
            }

            int color;
            if (row == this.selectedRow) {
                color = 24725;
            } else {
                color = 11657202;
            }

            g.setColor(color);
            g.fillRect(2 + this.marginX, y, this.panelWidth, height);

            if (this.chatMessages.size() > 0) {
                if (row == 0) {
                    g.drawImage(MenuScreen.listHeader, slotX + 2, slotY + 2, 0);
                    FontSet.boldFont.drawString(g, "10", this.panelX + this.panelWidth - 30, slotY + 5, 0, FontSet.normalFont);
                    g.drawImage(MenuScreen.altBadgeImage, this.panelX + this.panelWidth - 21, slotY + 6, 0);
                }

                // Row 0 text moves 30 pixels in to clear the header image. Other rows start their
                // label 1 pixel from the top, so the second line at + 11 fits.
                font.drawString(g, ((BonusEntry) this.chatMessages.elementAt(row)).label, slotX + (row == 0 ? 30 : 5), y + (row != 0 ? 1 : 5), 0);
                // The selected row hides its second line while awaitingRelease is set, because the
                // detail panel opens right there.
                if (row != this.selectedRow || !this.awaitingRelease) {
                    font.drawString(g, this.chatLines[row], slotX + (row == 0 ? 30 : 5), y + 11, 0);
                }
            }

            if (row == this.selectedRow) {
                this.drawPanel(g, 2 + this.marginX, y + this.rowHeight - 1);
                g.translate(-g.getTranslateX(), -g.getTranslateY());
                g.translate(-this.scrollX, 0);
                g.translate(this.marginX, 0);
                g.setClip(-1000, -1000, 2000, 2000);
                g.setClip(this.panelX, this.panelY, this.panelWidth2, this.panelHeight);
                g.translate(0, -this.scrollOffset3);
            }
        }
    }

    /* Load and unload the icon array */
    public static void loadItemImages() {
        // Loads /item/0.png through /item/5.png into six slots, only while the array is null, so
        // repeated calls reuse the loaded images.
        if (MenuScreen.icons == null) {
            MenuScreen.icons = new Image[6];

            for (int i = 0; i < MenuScreen.icons.length; ++i) {
                MenuScreen.icons[i] = coreLG.instance.loadImage(new StringBuffer("/item/").append(i).append(".png").toString());
            }
        }
    }

    /**
     * Dropping the array makes the next loadItemImages call reload every image.
     */
    public static void clearItemImages() {
        MenuScreen.icons = null;
    }

    /* Draws the price list rows with their icons. */
    private void drawPriceList(CanvasGraphics g) {
        g.setClip(this.panelX, this.panelY, this.panelWidth2, this.panelHeight);
        g.translate(0, -this.scrollOffset3);

        // Row count comes from itemLabels. The parallel arrays must be at least as long.
        for (int row = 0; row < this.itemLabels.length; ++row) {
            int slotX = this.panelX;
            int slotY = this.panelY + row * this.rowHeight;
            int rowSize = this.rowHeight - 1;
            int textX = this.panelX + 32;
            int y = this.panelY + row * this.rowHeight;
            int height = this.rowHeight - 1;
            FontSet labelFont = FontSet.normalFont;
            FontSet valueFont = FontSet.normalFont;

            if (row == this.selectedRow) {
                height = this.selectedRowHeight;
                // The selected row uses selectedFont for both the label and the value.
                valueFont = labelFont = FontSet.selectedFont;
                g.setClip(2 + this.marginX, y, this.panelWidth2, rowSize + this.dragY);
            }

            if (row > this.selectedRow) {
                slotY += this.dragY;
                y += this.dragY;
            }

            int color;
            if (row == this.selectedRow) {
                color = 24725;
            } else {
                color = 11657202;
            }

            g.setColor(color);
            g.fillRect(2 + this.marginX, y, this.panelWidth, height);

            // The icon is skipped while the images are not loaded or a slot is empty.
            if (MenuScreen.icons != null && MenuScreen.icons[row] != null) {
                g.drawImage(MenuScreen.icons[row], slotX + 15, slotY + 11, 3);
            }

            labelFont.drawString(g, this.itemLabels[row], textX + 5, y + 5, 0);

            // Right-aligned 5 pixels from the screen width: the count, plus " (+grade)" when the
            // grade is positive. A count of 12 with grade 3 shows "12 (+3)".
            valueFont.drawString(g, new StringBuffer(String.valueOf(this.cellCounts[row])).append(this.itemGrades[row] > 0 ? new StringBuffer(" (+").append(this.itemGrades[row]).append(")").toString() : "").toString(), this.width - 5, y + 5, 1);

            // A positive bonus shows as "+n" at a fixed offset after the label's start.
            if (this.itemBonuses[row] > 0) {
                FontSet.bonusFont.drawString(g, new StringBuffer("+").append(this.itemBonuses[row]).toString(), textX + 56, y + 5, 0);
            }

            if (row == this.selectedRow) {
                this.drawPanel(g, 2 + this.marginX, y + this.rowHeight - 1);
                g.translate(-g.getTranslateX(), -g.getTranslateY());
                g.translate(-this.scrollX, 0);
                g.translate(this.marginX, 0);
                g.setClip(-1000, -1000, 2000, 2000);
                g.setClip(this.panelX, this.panelY, this.panelWidth2, this.panelHeight);
                g.translate(0, -this.scrollOffset3);
            }
        }
    }

    /* Draws only the visible rows of the list; rows of kind -1 after the first are headers. */
    private void drawItemList(CanvasGraphics g) {
        // Only the visible rows are drawn. Example: with scroll 45, row height 20 and panel height
        // 100, rows 2 through 7 are drawn, and the +1 covers a partly visible bottom row. dragY is
        // subtracted from the scroll for the first row.
        int first = (this.scrollOffset3 - this.dragY) / this.rowHeight;
        // The +1 keeps a partly visible bottom row.
        int last = (this.scrollOffset3 + this.panelHeight) / this.rowHeight + 1;

        // Scrolling above the top gives a negative start, which is clamped to the first row.
        if (first < 0) {
            first = 0;
        }

        // The end is capped at the list size, so short lists stop at their last line.
        if (last > this.chatLineList.size()) {
            last = this.chatLineList.size();
        }

        g.setClip(this.panelX, this.panelY, this.panelWidth2, this.panelHeight);
        g.translate(0, -this.scrollOffset3);

        for (int row = first; row < last; ++row) {
            ChatLine line = (ChatLine) this.chatLineList.elementAt(row);
            int slotX = this.panelX;
            int slotY = this.panelY + row * this.rowHeight;
            int rowSize = this.rowHeight - 1;
            int textX = this.panelX + 32;
            int y = this.panelY + row * this.rowHeight;
            int height = this.rowHeight - 1;
            FontSet font = FontSet.normalFont;

            if (row == this.selectedRow) {
                height = this.selectedRowHeight;
                font = FontSet.highlightFont;
                g.setClip(2 + this.marginX, y, this.panelWidth2, rowSize + this.dragY);
            }

            if (row > this.selectedRow) {
                slotY += this.dragY;
                y += this.dragY;
            }

            int color;
            // Header rows, kind -1, never take the highlight color, even when selected.
            if (row == this.selectedRow && line.kind != -1) {
                color = 24725;
            } else {
                color = 11657202;
            }

            g.setColor(color);
            g.fillRect(2 + this.marginX, y, this.panelWidth, height);

            // A kind -1 row is drawn as a header in headerFont unless it is row 0, which always
            // gets the icon, tag and name layout.
            if (line.kind != -1 || row == 0) {
                try {
                    // Frames are counted from the bottom of the strip. With a 70-pixel image (5
                    // frames), iconIndex 0 gives frame 5 and source y 56, and iconIndex 4 gives
                    // source y 0. Any exception falls back to the top frame.
                    int frame = CanvasGraphics.getImageHeight(MenuScreen.dotImage) / 14 - line.iconIndex;
                    g.drawRegion(MenuScreen.dotImage, 0, 14 * (frame - 1), 12, 14, 0, slotX + 10, slotY + 11, 3);
                } catch (Exception e) {
                    g.drawRegion(MenuScreen.dotImage, 0, 0 * line.iconIndex, 12, 14, 0, slotX + 10, slotY + 11, 3);
                }

                FontSet.tagFont.drawString(g, line.tag, slotX + 21, y + 5, 0);
                font.drawString(g, line.name, textX + 8, y + 5, 0);

                // The score is right-aligned at the panel's right edge, and is skipped for a kind
                // -1 row 0.
                if (line.kind != -1) {
                    FontSet.boldFont.drawString(g, new StringBuffer(String.valueOf(line.score)).toString(), this.panelX + this.panelWidth2 - 5, y + 5, 1, FontSet.normalFont);
                }
            } else {
                FontSet.headerFont.drawString(g, line.name, this.panelX + 5, y + 5, 0);
            }

            if (row == this.selectedRow) {
                this.drawPanel(g, 2 + this.marginX, y + this.rowHeight - 1);
                // Rebuilds the list translation and panel clip that drawPanel may have changed,
                // before the next visible row.
                g.translate(-g.getTranslateX(), -g.getTranslateY());
                g.translate(-this.scrollX, 0);
                g.translate(this.marginX, 0);
                g.setClip(-1000, -1000, 2000, 2000);
                g.setClip(this.panelX, this.panelY, this.panelWidth2, this.panelHeight);
                g.translate(0, -this.scrollOffset3);
            }
        }
    }
}
