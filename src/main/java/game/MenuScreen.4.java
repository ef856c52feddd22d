/*
 * Draws a menu screen's scrolling lists onto an Attribute drawing surface: item lists, ranked or
 * player entries, a tabbed grid with an info row and several kinds of data rows, the player's
 * inventory, map lists and labeled toggle rows. All painters share one layout state: the list
 * origin dx/dy, width xWidth, visible height py, row pitch cp2RawHeight, selected row cr, the
 * extra gap sepYTab opened below the selected row, and the vertical scroll offsetY, which is
 * applied by translating the origin up. Each painter first clips to the list area and translates,
 * then walks the rows. In several painters the selected row draws a detail panel through
 * paintPanel, and afterwards the translation and clip are rebuilt before the remaining rows are
 * drawn. Most painters take the row count from id.
 */
package game;

import game.coreLG.GameCore;
import javax.microedition.lcdui.Image;

/**
 * Holds the layout, selection and content state that the private painters read; the painters only
 * read this state and never change it.
 */
public final class MenuScreen implements ActionListener {

    // ====================================================================
    // Fields

    public int gox;
    public int lang;
    public int indexLeft;
    public int lType;
    /**
     * Row pitch: row i starts at dy + i * cp2RawHeight, and its fill is one pixel shorter, which
     * leaves a one-pixel line between rows.
     */
    private int cp2RawHeight;
    /**
     * Width of each tab header in the grid; the header block is centred, so 3 tabs of 40 in a
     * 200-wide list at dx 0 start at 100 - 60 = 40.
     */
    private int columnWidth;
    public int py2;
    /**
     * Vertical scroll in pixels; a negative value means the list is pulled past its top, and a
     * value above lxScrollY means it is pulled past its end.
     */
    public int offsetY;
    /**
     * Largest normal scroll offset; paintEntries shows the bottom hints only when it is zero or
     * more.
     */
    private int lxScrollY;
    /**
     * Horizontal scroll, subtracted through translate in the card and grid painters and after each
     * detail panel.
     */
    private int scrollX;
    /**
     * Marker image; only its 12x14 top-left region is drawn, beside visible maps and enabled
     * labels.
     */
    private static Image iconImage;
    public static Image backGround;
    public int intoPage;
    public int pressLeft;
    private String arrLong[][];
    public String[][] menuTexts;
    /**
     * Number of rows drawn by most painters; in the grid, rows 0 and 1 are the header and the info
     * row, so data row i reads source index i - 2.
     */
    public int id;
    public ItemSlot equipLeft[];
    public ItemSlot[] equipSlotsList;
    public ObjectList objList;
    public ObjectList fallbackList;
    public Item[] itemList;
    public static Image ArrUp;
    public static Image ArrDown;
    /**
     * The pull-to-scroll indicators and hints in paintEntries appear only when this is above 1.
     */
    public byte currentList;
    /**
     * Width of each row's background fill, shared by all instances.
     */
    public static int cp1Width;
    /**
     * Left edge of the list area, used for clipping and as the base x of row content.
     */
    private int dx;
    private int dy;
    public int xWidth;
    /**
     * Visible height of the list area; used for clipping and for the visibility test on rows.
     */
    private int py;
    /**
     * Index of the selected row; that row gets the highlight colour, a taller fill and, in most
     * painters, a detail panel below it.
     */
    private int cr;
    /**
     * Selected column: the highlighted tab in the grid header, and the highlighted button among a
     * chat message's extra lines.
     */
    private int selectLeft;
    public boolean leftEquipList;
    public boolean showMessages;
    public boolean isConfirm;
    /**
     * Tab header labels, one array per tab; each inner line is stacked 11 pixels below the one
     * before.
     */
    private String sCp[][];
    private String strInfo;
    public String title;
    public static String[] labels;
    public boolean[] tabEnabled;
    private boolean rightArrowList;
    /**
     * Extra height opened below the selected row; every row after cr is moved down by this amount.
     */
    private int sepYTab;
    private boolean moveScroll;
    /**
     * Fill height of the selected row, in place of the usual cp2RawHeight - 1.
     */
    private int cr2RawHeight;
    /**
     * Switches paintCards from ranked entries in equipSlotsList to player entries in objList.
     */
    public boolean showPlayers;

    /**
     * Draws id rows from itemList; a row whose index is past the array, or whose item or template
     * is null, gets only its background fill.
     */
    private void paintEntries(Attribute g) {
        g.setClip(dx, dy, xWidth, py);
        // While the list is dragged past either end, the indicator shows when pulled more than 50
        // pixels and the hint text when pulled less. Example: lxScrollY 100 and offsetY 130 give
        // 130 > 100 but not > 150, so the bottom hint text is drawn.
        if (currentList > 1 && GameCore.isDragging) {
            if (offsetY < -50) {
                GameCore.drawScrollIndicator(dx + xWidth / 2, dy + 30, g);
            } else if (offsetY < 0) {
                Fonts.normal.drawString(g, Strings.topHintText(), dx + xWidth / 2, dy + 15, 2);
            } else if (lxScrollY >= 0) {
                if (offsetY > lxScrollY + 50) {
                    GameCore.drawScrollIndicator(dx + xWidth / 2, dy + py - 30, g);
                } else if (offsetY > lxScrollY) {
                    Fonts.normal.drawString(g, Strings.bottomHintText(), dx + xWidth / 2, dy + py - 25, 2);
                }
            }
        }
        // The hints are drawn before this translate, so they stay fixed in the list area instead
        // of scrolling with the rows.
        g.translate(0, -offsetY);
        g.setColor(0);

        // A null list draws only the centred empty-list text, and the row loop is skipped.
        if (itemList == null) {
            Fonts.tFont.drawString(g, Strings.emptyListText(), dx + xWidth / 2, dy + py / 2 - Fonts.small.getHeight() / 2, 2);
            return;
        }
        for (int i = 0; i < id; i++) {
            int x = dx;
            int iconY = dy + i * cp2RawHeight;
            int rowH = cp2RawHeight - 1;
            int textX = dx + 28;
            int yPos = dy + i * cp2RawHeight;
            int textW = xWidth - 28;
            int fillH = cp2RawHeight - 1;
            Fonts thisSizeNormal = Fonts.normal;
            // The selected row is clipped to its own height plus sepYTab, so the detail panel
            // drawn under it cannot spill over the other rows.
            if (i == cr) {
                fillH = cr2RawHeight;
                thisSizeNormal = Fonts.bold;
                g.setClip(2 + gox, yPos, xWidth, rowH + sepYTab);
            }
            // Example: with pitch 30, sepYTab 40 and cr 1, row 2 starts at dy + 60 + 40 = dy +
            // 100.
            if (i > cr) {
                iconY += sepYTab;
                yPos += sepYTab;
            }
            g.setColor(i == cr ? 24725 : 11657202);
            g.fillRect(2 + gox, yPos, cp1Width, fillH);

            Item item;
            if (i < itemList.length && (item = itemList[i]) != null && item.template != null) {
                // The icon moves 8 pixels left when the quantity is above 1.
                IconDrawer.drawIcon(g, item.template.icon, x + 14 - ((item.quantity > 1) ? 8 : 0), iconY + rowH / 2, 0, 3, true);
                // Items of kind 5 have their text indented by 7 pixels.
                int s = (item.template.kind == 5) ? 7 : 0;

                thisSizeNormal.drawString(g, itemList[i].template.name + ((itemList[i].level > 0) ? (" +" + itemList[i].level) : ""), textX + s, yPos, 0);
                if (itemList[i].options != null) {
                    // Reads options[1], so a non-null options array needs at least two entries.
                    thisSizeNormal.drawString(g, itemList[i].options[1].getText(), textX + s, yPos + 11, 0);
                }
                // The up bonus takes the top-right slot; the down bonus then shows under it only
                // on the selected row, and takes the top slot itself when there is no up bonus.
                if (item.bonusUp > 0) {
                    Fonts.bold.drawBorderedString(g, item.bonusUpText, textX + textW - 22, yPos + 7, 1, Fonts.normal);
                    g.drawImage(ArrUp, textX + textW - 19, yPos + 5, 0);
                    if (item.bonusDown > 0 && cr == i) {
                        Fonts.bold.drawBorderedString(g, item.bonusDownText, textX + textW - 22, yPos + 22, 1, Fonts.normal);
                        g.drawImage(ArrDown, textX + textW - 19, yPos + 21, 0);
                    }
                } else if (item.bonusDown > 0) {
                    Fonts.bold.drawBorderedString(g, item.bonusDownText, textX + textW - 22, yPos + 7, 1, Fonts.normal);
                    g.drawImage(ArrDown, textX + textW - 19, yPos + 6, 0);
                }

                if (i == cr) {
                    // detail panel of the selected row, then translation and clip are restored
                    paintPanel(g, 2 + gox, yPos + cp2RawHeight - 1);
                    // Subtracting the current translation brings the origin back to zero; scrollX
                    // and gox are then applied, the wide clip clears the row clip before the list
                    // clip is restored, and offsetY is applied again so later rows land where they
                    // would have without the panel.
                    g.translate(-g.getTranslateX(), -g.getTranslateY());
                    g.translate(-scrollX, 0);
                    g.translate(gox, 0);
                    g.setClip(-1000, -1000, 2000, 2000);
                    g.setClip(dx, dy, xWidth, py);
                    g.translate(0, -offsetY);
                }
            }
        }
    }

    /**
     * Draws id rows either as ranked entries from equipSlotsList or, when showPlayers is set, as
     * player entries from objList.
     */
    private void paintCards(Attribute g) {
        g.setClip(dx, dy, xWidth, py);
        g.translate(-scrollX, -offsetY);
        g.setColor(0);

        // Ranked mode with no slot array, or an empty slot array in either mode, draws only the
        // empty-list text.
        if ((equipSlotsList == null && !showPlayers) || (equipSlotsList != null && equipSlotsList.length == 0)) {
            Fonts.tFont.drawString(g, Strings.emptyListText(), dx + xWidth / 2, dy + py / 2 - Fonts.small.getHeight() / 2, 2);
            return;
        }
        if (objList == null && showPlayers) {
            Fonts.tFont.drawString(g, Strings.emptyListText(), dx + xWidth / 2, dy + py / 2 - Fonts.small.getHeight() / 2, 2);
            return;
        }
        for (int i = 0; i < id; i++) {
            int x = dx;
            int iconY = dy + i * cp2RawHeight;
            int rowH = cp2RawHeight - 1;
            int textX = dx + 24;
            int yPos = dy + i * cp2RawHeight;
            int textW = xWidth - 24;
            int fillH = cp2RawHeight - 1;
            // only rows inside the visible area are drawn
            if (yPos - offsetY <= dy + py && yPos - offsetY >= dy - cp2RawHeight) {
                Fonts thisSizeFont = Fonts.normal;
                Fonts thisSizeNormal = Fonts.plain;
                if (i == cr) {
                    fillH = cr2RawHeight;
                    thisSizeFont = Fonts.bold;
                    thisSizeNormal = Fonts.plainBold;
                    g.setClip(2 + gox, yPos, xWidth, rowH + sepYTab);
                }
                if (i > cr) {
                    iconY += sepYTab;
                    yPos += sepYTab;
                }
                int color;
                // The first matching case wins: the selected row, then the row whose id equals the
                // player's clan id, then the top three rows, then the default; player mode then
                // falls back to the two plain colours.
                if (i == cr) {
                    color = 24725;
                } else if (Fighter.player.clan != null && equipSlotsList != null
                        && equipSlotsList[i].id == Fighter.player.clan.id) {
                    color = 0x51FFFF;
                } else if (i < 3) {
                    color = 0xFFBB51;
                } else {
                    color = 11657202;
                }
                if (showPlayers) {
                    color = (i == cr) ? 24725 : 11657202;
                }
                g.setColor(color);
                g.fillRect(2 + gox, yPos, cp1Width, fillH);

                if (!showPlayers) {
                    if (equipSlotsList != null) {
                        if (equipSlotsList.length == 0) {
                            continue;
                        }
                        // A negative icon stands for a colour swatch taken from Colors.palette at
                        // index -icon, so icon -3 uses palette[3]. The swatch gets a white border
                        // when that palette entry is 0 and a black border otherwise.
                        if (equipSlotsList[i].icon >= 0) {
                            IconDrawer.drawIcon(g, equipSlotsList[i].icon, x + 12, iconY + rowH / 2, 0, 3, true);
                        } else {
                            g.setColor(0);
                            if (Colors.palette[-equipSlotsList[i].icon] == 0) {
                                g.setColor(0xffffff);
                            }
                            g.fillRect(x + 12 - 7 - 1, yPos - 1 + 8, 14, 8);
                            g.setColor(Colors.palette[-equipSlotsList[i].icon]);
                            g.fillRect(x + 12 - 7, yPos + 8, 12, 6);
                        }

                        thisSizeNormal.drawString(g, equipSlotsList[i].rank + "." + equipSlotsList[i].name, textX + 5, yPos, 0);
                        thisSizeFont.drawString(g, equipSlotsList[i].info + "...", textX + 5, yPos + 11, 0);
                        // The rate is right-aligned on the second line as label, base rate, "+",
                        // bonus rate and "%".
                        thisSizeFont.drawString(g, Strings.rateLabel() + " " + equipSlotsList[i].baseRate + "+" + equipSlotsList[i].bonusRate + "%", textX + textW - 5, yPos + 11, 1);
                    }
                } else {
                    LocalizedText itemv;
                    if (objList != null) {
                        itemv = (LocalizedText) objList.elementAt(i);
                    } else {
                        itemv = (LocalizedText) fallbackList.elementAt(i);
                    }
                    // Sprite 59 is drawn as the base figure and the entry's own sprite is drawn
                    // over it, both at frame Fighter.frameIndex[0][0][0] and moved by that frame's
                    // offsets.
                    SpriteData k = GameCore.sprites[59];
                    IconDrawer.drawIcon(g, k.frames[Fighter.frameIndex[0][0][0]].iconId, x + k.frames[Fighter.frameIndex[0][0][0]].offsetX,
                            iconY + 3 + k.frames[Fighter.frameIndex[0][0][0]].offsetY, 0, 0, true);
                    SpriteData head = GameCore.sprites[itemv.spriteIndex];
                    IconDrawer.drawIcon(g, head.frames[Fighter.frameIndex[0][0][0]].iconId, x + head.frames[Fighter.frameIndex[0][0][0]].offsetX,
                            iconY + 3 + head.frames[Fighter.frameIndex[0][0][0]].offsetY, 0, 0, true);

                    Fonts _Font = Fonts.plain;
                    // Status 0, 1 and 2 pick separate name fonts; the selected row uses the
                    // highlight font for all three, and any other status keeps the plain font.
                    if (itemv.status == 0) {
                        _Font = (i == cr) ? Fonts.highlight : Fonts.online;
                    } else if (itemv.status == 1) {
                        _Font = (i == cr) ? Fonts.highlight : Fonts.busy;
                    } else if (itemv.status == 2) {
                        _Font = (i == cr) ? Fonts.highlight : Fonts.offline;
                    }
                    _Font.drawString(g, itemv.name, textX + 5, yPos, 0);
                    thisSizeFont.drawString(g, itemv.text, textX + 5, yPos + 11, 0);
                    thisSizeFont.drawString(g, itemv.value + " " + Strings.pointsLabel(), textX + textW - 3, yPos, 1);
                }

                if (i == cr) {
                    paintPanel(g, 2 + gox, yPos + cp2RawHeight - 1);
                    g.translate(-g.getTranslateX(), -g.getTranslateY());
                    g.translate(-scrollX, 0);
                    g.translate(gox, 0);
                    g.setClip(-1000, -1000, 2000, 2000);
                    g.setClip(dx, dy, xWidth, py);
                    g.translate(0, -offsetY);
                }
            }
        }
    }

    /**
     * Draws the tabbed grid: row 0 holds the tab headers, row 1 the info line, and later rows take
     * their data from equipLeft, player entries or chat messages. Any exception thrown inside the
     * try block ends drawing without a message, and the footer is then not drawn.
     */
    private void paintGrid(Attribute g) {
        try {
            g.setClip(dx, dy, xWidth, py);
            g.translate(-scrollX, -offsetY);
            g.setColor(0);

            int xPos = dx + xWidth / 2 - sCp.length * columnWidth / 2;
            // An id of 2 means only the header and info rows exist, so the title is drawn centred
            // in the empty area. The hint lines, 12 pixels apart and centred as a block, are added
            // in message mode when fallbackList holds exactly one element.
            if (id == 2) {
                Fonts.tFont.drawString(g, this.title, dx + xWidth / 2, dy + 24 + py / 2 - Fonts.small.getHeight() / 2, 2);
                if (showMessages && fallbackList.size() == 1) {
                    for (int i = 0; i < Strings.hintLines().length; i++) {
                        Fonts.plain.drawString(g, Strings.hintLines()[i], dx + xWidth / 2, dy + 24 + py / 2 - Strings.hintLines().length * 12 / 2 + i * 12, 2);
                    }
                }
            }

            for (int i = 0; i < id; i++) {
                int x = dx;
                int iconY = dy + i * cp2RawHeight;
                int rowH = cp2RawHeight - 1;
                int textX = dx + 24;
                int yPos = dy + i * cp2RawHeight;
                int textW = xWidth - 24;
                int fillH = cp2RawHeight - 1;
                if (yPos - offsetY <= dy + py && yPos - offsetY >= dy - cp2RawHeight) {
                    // first row: tab headers
                    if (i == 0) {
                        // The selected tab is highlighted only when the header row itself is
                        // selected, that is when cr is 0.
                        for (int j = 0; j < sCp.length; j++) {
                            g.setColor((j == selectLeft && i == cr) ? 24725 : 11657202);
                            g.fillRect(xPos + j * columnWidth, yPos, columnWidth - 1, 23);
                            for (int k = 0; k < sCp[j].length; k++) {
                                ((j == selectLeft && i == cr) ? Fonts.tabSelected
                                : Fonts.normal).drawString(g, sCp[j][k], xPos + j * columnWidth + columnWidth / 2,
                                dy + k * 11, 2);
                            }
                        }
                        // The header row never gets a detail panel, and rows after it are not
                        // shifted for it.
                        continue;
                    }
                    // The info row fills the full width from dx without gox, and draws strInfo on
                    // the left and the points label on the right when isConfirm is set.
                    if (i == 1) {
                        g.setColor(i == cr ? 24725 : 11657202);
                        g.fillRect(dx, yPos, xWidth, fillH);
                        if (strInfo != null) {
                            (i == cr ? Fonts.highlight : Fonts.plain).drawString(g, strInfo, dx + 5, yPos + 6, 0);
                        }
                        if (isConfirm) {
                            (i == cr ? Fonts.highlight : Fonts.plain).drawString(g, Strings.pointsLabel(), dx + xWidth - 5, yPos + 6, 1);
                        }
                    } else {
                        Fonts font = Fonts.normal;
                        if (i == cr) {
                            fillH = cr2RawHeight;
                            font = Fonts.bold;
                            g.setClip(2 + gox, yPos, xWidth, rowH + sepYTab);
                        }
                        if (i > cr) {
                            iconY += sepYTab;
                            yPos += sepYTab;
                        }
                        g.setColor(i == cr ? 24725 : 11657202);
                        g.fillRect(2 + gox, yPos, cp1Width, fillH);

                        // The source is chosen in this order: equip rows first, then player
                        // entries, then chat messages.
                        if (leftEquipList) {
                            if (equipLeft != null) {
                                if (equipLeft.length == 0) {
                                    // An empty equip array skips the rest of the row, including
                                    // the detail panel.
                                    continue;
                                }
                                if (equipLeft[i - 2] != null) {
                                    if (equipLeft[i - 2].icon >= 0) {
                                        IconDrawer.drawIcon(g, equipLeft[i - 2].icon, x + 12, iconY + rowH / 2, 0, 3, true);
                                    } else {
                                        g.setColor(0);
                                        if (Colors.palette[-equipLeft[i - 2].icon] == 0) {
                                            g.setColor(0xffffff);
                                        }
                                        g.fillRect(x + 12 - 7 - 1, yPos - 1 + 8, 14, 8);
                                        g.setColor(Colors.palette[-equipLeft[i - 2].icon]);
                                        g.fillRect(x + 12 - 7, yPos + 8, 12, 6);
                                    }
                                    font.drawString(g, equipLeft[i - 2].name, textX + 5, yPos, 0);
                                    font.drawString(g, equipLeft[i - 2].description, textX + 5, yPos + 11, 0);
                                    // Progress is right-aligned on the top line as progress/total.
                                    font.drawString(g, equipLeft[i - 2].progress + "/" + equipLeft[i - 2].total, textX + textW - 5, yPos, 1);
                                }
                            }
                        } else if (isConfirm) {
                            LocalizedText itemv;
                            if (objList != null) {
                                itemv = (LocalizedText) objList.elementAt(i - 2);
                            } else {
                                itemv = (LocalizedText) fallbackList.elementAt(i - 2);
                            }
                            SpriteData k = GameCore.sprites[59];
                            IconDrawer.drawIcon(g, k.frames[Fighter.frameIndex[0][0][0]].iconId, x + k.frames[Fighter.frameIndex[0][0][0]].offsetX,
                                    iconY + 3 + k.frames[Fighter.frameIndex[0][0][0]].offsetY, 0, 0, true);
                            SpriteData head = GameCore.sprites[itemv.spriteIndex];
                            IconDrawer.drawIcon(g, head.frames[Fighter.frameIndex[0][0][0]].iconId, x + head.frames[Fighter.frameIndex[0][0][0]].offsetX,
                                    iconY + 3 + head.frames[Fighter.frameIndex[0][0][0]].offsetY, 0, 0, true);

                            Fonts _Font = Fonts.plain;
                            if (itemv.status == 0) {
                                _Font = (i == cr) ? Fonts.highlight : Fonts.online;
                            } else if (itemv.status == 1) {
                                _Font = (i == cr) ? Fonts.highlight : Fonts.busy;
                            } else if (itemv.status == 2) {
                                _Font = (i == cr) ? Fonts.highlight : Fonts.offline;
                            }
                            _Font.drawString(g, itemv.name, textX + 5, yPos, 0);
                            font.drawString(g, itemv.text, textX + 5, yPos + 11, 0);
                            // Unlike paintCards, the value is formatted with TextUtil.formatNumber
                            // and has no points label.
                            font.drawString(g, TextUtil.formatNumber(itemv.value), textX + textW - 3, yPos, 1);
                        } else if (showMessages && ChatMessage.messages.size() != 0) {
                            // Message rows read ChatMessage.messages at i - 2, so id - 2 must not
                            // exceed the number of messages.
                            ChatMessage msg = (ChatMessage) ChatMessage.messages.elementAt(i - 2);
                            msg.draw(g, x, iconY, i == cr);

                            if (msg.extraLines != null) {
                                // Each extra line is a 40-pixel button, and the row of buttons is
                                // right-aligned. Example: dx 0, xWidth 200 and two lines give sum
                                // 118, with buttons centred at 138 and 178.
                                int sum = dx + xWidth - 2 - msg.extraLines.length * 40;
                                for (int j = 0; j < msg.extraLines.length; ++j) {
                                    if (i == cr) {
                                        if (j == selectLeft) {
                                            g.drawImage(TrainingScreen.buttonSelected, sum + j * 40 + 20, yPos + fillH / 2, 3);
                                            Fonts.normal.drawString(g, msg.extraLines[j], sum + j * 40 + 20, yPos + 6, 2);
                                        } else {
                                            g.drawImage(TrainingScreen.buttonNormal, sum + j * 40 + 20, yPos + fillH / 2, 3);
                                            Fonts.normal.drawString(g, msg.extraLines[j], sum + j * 40 + 20, yPos + 6, 2);
                                        }
                                    } else {
                                        g.drawImage(TrainingScreen.buttonNormal, sum + j * 40 + 20, yPos + fillH / 2, 3);
                                        Fonts.normal.drawString(g, msg.extraLines[j], sum + j * 40 + 20, yPos + 6, 2);
                                    }
                                }
                            }
                        }
                        if (i == cr) {
                            paintPanel(g, 2 + gox, yPos + cp2RawHeight - 1);
                            g.translate(-g.getTranslateX(), -g.getTranslateY());
                            g.translate(-scrollX, 0);
                            g.translate(gox, 0);
                            g.setClip(-1000, -1000, 2000, 2000);
                            g.setClip(dx, dy, xWidth, py);
                            g.translate(0, -offsetY);
                        }
                    }
                }
            }

            // The footer runs after every row has been drawn, and only when no exception was
            // thrown.
            paintFooter(g);
        } catch (Exception ex) {
        }

    }

    /**
     * Resets the translation to the origin, then tests whether the list is near its top (offsetY
     * up to 24) or at its end (offsetY at least lxScrollY), and treats an id of zero or less as
     * both.
     */
    private void paintFooter(Attribute g) {
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        if (offsetY <= 24 || id <= 0) {
            equals(GameCore.currentScreen);
        }
        if (offsetY >= lxScrollY || id <= 0) {
            equals(GameCore.currentScreen);
        }
    }

    /**
     * Draws one row per slot of Fighter.inventory, not per id; the selected row hands its item,
     * which may be null, to paintItemPanel.
     */
    private void paintCatalog(Attribute g) {
        g.setClip(dx, dy, xWidth, py);
        g.translate(0, -offsetY);
        g.setColor(0);

        for (int i = 0; i < Fighter.inventory.length; i++) {
            int x = dx;
            int iconY = dy + i * cp2RawHeight;
            int rowH = cp2RawHeight - 1;
            int textX = dx + 32;
            int yPos = dy + i * cp2RawHeight;
            int fillH = cp2RawHeight - 1;
            Fonts thisSizeNormal = Fonts.normal;
            if (i == cr) {
                fillH = cr2RawHeight;
                thisSizeNormal = Fonts.highlight;
                g.setClip(2 + gox, yPos, xWidth, rowH + sepYTab);
            }
            if (i > cr) {
                iconY += sepYTab;
                yPos += sepYTab;
            }
            g.setColor(i == cr ? 24725 : 11657202);
            g.fillRect(2 + gox, yPos, cp1Width, fillH);
            if (Fighter.inventory[i] != null) {
                IconDrawer.drawIcon(g, Fighter.inventory[i].template.icon, x + 16, iconY + rowH / 2, 0, 3, true);

                int s = (Fighter.inventory[i].template.kind == 5) ? 7 : 0;

                // The name gets " +level" appended when the level is above 0, and the text is
                // indented by 7 more pixels for items of kind 5.
                thisSizeNormal.drawString(g, Fighter.inventory[i].template.name + ((Fighter.inventory[i].level > 0) ? (" +" + Fighter.inventory[i].level) : ""), textX + 5 + s, yPos + 5, 0);
                if (Fighter.inventory[i].quantity > 1) {
                    // A quantity above 1 is drawn as a bordered number at the lower right of the
                    // icon.
                    Fonts.bold.drawBorderedString(g, "" + Fighter.inventory[i].quantity, x + 21, iconY + 10, 0, Fonts.normal);
                }
            }

            if (i == cr) {
                paintItemPanel(g, yPos, Fighter.inventory[i]);
            }
        }
    }

    /**
     * Draws id rows of map names and sizes taken from MapManager.mapFiles, with a detail panel
     * under the selected row.
     */
    private void paintBossList(Attribute g) {
        g.setClip(dx, dy, xWidth, py);
        g.translate(0, -offsetY);
        g.setColor(0);

        for (int i = 0; i < id; i++) {
            int rowH = cp2RawHeight - 1;
            int yPos = dy + i * cp2RawHeight;
            int fillH = cp2RawHeight - 1;
            Fonts thisSizeNormal = Fonts.normal;
            if (i == cr) {
                fillH = cr2RawHeight;
                thisSizeNormal = Fonts.bold;
                g.setClip(2 + gox, yPos, xWidth, rowH + sepYTab);
            }
            if (i > cr) {
                yPos += sepYTab;
            }
            g.setColor(i == cr ? 24725 : 11657202);
            g.fillRect(2 + gox, yPos, cp1Width, fillH);

            int x = 0;
            // Counts the maps whose name starts with "Boss"; the count is recomputed for every
            // row.
            for (int j = 0; j < MapManager.mapFiles.size(); j++) {
                MapFile dat_0 = (MapFile) MapManager.mapFiles.elementAt(j);
                if (dat_0.name.startsWith("Boss")) {
                    x++;
                }
            }

            // in mode 4 the list shows the boss maps, which are at the end
            int index = i;
            if (DialogPanel.mode == 4) {
                // Example: with 10 maps of which 3 are boss maps, row 0 shows map 7 and row 2
                // shows map 9.
                index = MapManager.mapFiles.size() - x + i;
            }
            MapFile dat = (MapFile) MapManager.mapFiles.elementAt(index);

            thisSizeNormal.drawString(g, dat.name, dx + 5, yPos + 5, 0);
            // The size is drawn right-aligned as width, "m x", height and "m".
            thisSizeNormal.drawString(g, dat.width + "m x" + dat.height + "m", dx + xWidth - 5, yPos + 5, 1);

            if (i == cr) {
                paintPanel(g, 2 + gox, yPos + cp2RawHeight - 1);
                g.translate(-g.getTranslateX(), -g.getTranslateY());
                g.translate(-scrollX, 0);
                g.translate(gox, 0);
                g.setClip(-1000, -1000, 2000, 2000);
                g.setClip(dx, dy, xWidth, py);
                g.translate(0, -offsetY);
            }
        }
    }

    /**
     * Draws id rows straight from mapFiles, starting at index 0, and places the marker beside maps
     * flagged visible; the selected row keeps the normal height and has no detail panel.
     */
    private void paintBossIcons(Attribute g) {
        g.setClip(dx, dy, xWidth, py);
        g.translate(0, -offsetY);
        g.setColor(0);

        for (int i = 0; i < id; i++) {
            int x = dx;
            int yPos = dy + i * cp2RawHeight;
            int y = dy + i * cp2RawHeight;
            int fillH = cp2RawHeight - 1;
            Fonts thisSizeNormal = Fonts.normal;
            if (i == cr) {
                thisSizeNormal = Fonts.bold;
            }
            if (i > cr) {
                yPos += sepYTab;
                y += sepYTab;
            }
            g.setColor(i == cr ? 24725 : 11657202);
            g.fillRect(2 + gox, y, cp1Width, fillH);

            for (int j = 0; j < MapManager.mapFiles.size(); j++) {
                ((MapFile) MapManager.mapFiles.elementAt(j)).name.startsWith("Boss");
            }

            // Row i reads map i, so id must not exceed the size of mapFiles.
            MapFile dat = (MapFile) MapManager.mapFiles.elementAt(i);
            if (dat.visible) {
                g.drawRegion(iconImage, 0, 0, 12, 14, 0, x + 10, yPos + 11, 3);
            }

            thisSizeNormal.drawString(g, dat.name, dx + 20, y + 5, 0);
            thisSizeNormal.drawString(g, dat.width + "m x" + dat.height + "m", dx + xWidth - 5, y + 5, 1);
        }
    }

    /**
     * Draws id rows from the static labels array, with the marker beside each row whose tabEnabled
     * entry is true; both arrays need at least id entries.
     */
    private void paintLabels(Attribute g) {
        g.setClip(dx, dy, xWidth, py);
        g.translate(0, -offsetY);
        g.setColor(0);
        for (int i = 0; i < id; i++) {
            int x = dx;
            int y = dy + i * cp2RawHeight;
            int y2 = dy + i * cp2RawHeight;
            int fillH = cp2RawHeight - 1;
            Fonts _Font = Fonts.normal;
            if (i == cr) {
                _Font = Fonts.bold;
            }
            if (i > cr) {
                y += sepYTab;
                y2 += sepYTab;
            }
            g.setColor(i == cr ? 24725 : 11657202);
            g.fillRect(2 + gox, y2, cp1Width, fillH);
            for (int k = 0; k < MapManager.mapFiles.size(); k++) {
                ((MapFile) MapManager.mapFiles.elementAt(k)).name.startsWith("Boss");
            }
            if (tabEnabled[i]) {
                g.drawRegion(iconImage, 0, 0, 12, 14, 0, x + 10, y + 11, 3);
            }
            _Font.drawString(g, labels[i], dx + 20, y2 + 5, 0);
        }
    }
}
