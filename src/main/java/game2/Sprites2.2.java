package game2;

import game2.coreLG.GameCanvas;
import javax.microedition.lcdui.Image;

public final class Sprites2 implements ActionListener {
    public boolean selectable;
    public int marginX, cellSize, width, height;
    private int rowHeight;
    public int scrollOffset;
    private int maxScroll, scrollX;
    private static Image rankIcons;
    public static Image iconImage;
    public int mode2, tab;
    public String[][] labels2;
    public int[] itemCounts;
    public int[] counts;
    private String[][] barTitles;
    public String[][] altLabels;
    public String[][][] details;
    private static Image backgroundImage2;
    public int itemCount; // number of rows in the item lists
    public Card[] candidates;
    public Card[] cardsB;
    private static Image iconTabOn, backgroundImage, iconCursor;
    public static Image coinIcon, coinImage;
    private static Image firstIcon;
    public static Image borderImage;
    private static Image buaImage1;
    public static int rowWidth;
    private int originX, originY;
    public int listWidth;
    private int areaHeight;
    private int selectedIndex;
    private String title;
    private boolean confirmed;
    private int bottomY, itemSpacing, dragOffset, expandOffset;
    public MenuList chatHistory;
    private String[] menuLabels2;
    public static Image[] icons;
    private int[] itemCosts, boughtCounts;
    private static Image background;
    public boolean active;
    private String[] chatTexts;
    private MenuList activeMenu;
    private String[][] menuLabels;
    public MenuList entries;
    private MenuList cardList;
    private String[] itemLabels;
    private int selectedRowHeight, contentBottom;
    public byte[] costs;
    private boolean compact;

    private void drawPanel(Graphics g, int x, int y) {
        if (compact) {
            // Compact mode moves the panel 10 pixels down.
            y += 10;
        }
        if (!active) {
            return;
        }
        switch (mode2) {
            case 11:
                return;

            case 17: { // boss selection
                int bossCount = 0;
                for (int i = 0; i < MapManager.mapFiles.size(); i++) {
                    MapFile map;
                    if ((map = (MapFile) MapManager.mapFiles.elementAt(i)).mapName.startsWith("Boss")) {
                        bossCount++;
                    }
                }
                MapFile map;
                if (GameSettings.mode != 4) {
                    // In other modes selectedIndex indexes mapFiles directly.
                    map = (MapFile) MapManager.mapFiles.elementAt(selectedIndex);
                } else {
                    // In mode 4 the list shows only the boss maps, which are expected at the end
                    // of mapFiles. With 10 maps of which 3 are bosses, selectedIndex 1 picks
                    // element 10 - 3 + 1 = 8.
                    map = (MapFile) MapManager.mapFiles.elementAt(MapManager.mapFiles.size() - bossCount + selectedIndex);
                }
                int panelWidth = 100;
                int panelHeight = 50;
                int px = x + (width >> 1) - (panelWidth >> 1);
                int py = y;
                drawFrame(g, px, py, panelWidth, panelHeight, 16777215, false);
                g.setClip(px + 2, py + 2, panelWidth - 4, panelHeight - 4);
                ItemIcons.drawIcon(g, map.extraValue, x + (width >> 1), y + (panelHeight >> 1), 0, 3, false);
                // Restore the list clip in scrolled coordinates after clipping the map icon to the
                // frame interior.
                g.setClip(originX, originY + scrollOffset, listWidth, areaHeight);
                int textY = y + panelHeight + 12;
                bottomY = textY;
                // draw row-buttons in a horizontal grid
                if (activeMenu == null) {
                    return;
                }
                int count;
                if ((count = activeMenu.size()) == 0) {
                    return;
                }
                int itemW = 42;
                // Spread the buttons with equal gaps on both sides and between them. With width
                // 176 and 2 buttons of 42, the gap is (176 - 84) / 3 = 30, so the buttons start at
                // x 30 and 102.
                itemSpacing = (width - count * itemW) / (count + 1);
                int curX = itemSpacing;
                for (int j = 0; j < count; j++) {
                    // dragOffset marks the highlighted button.
                    if (j == dragOffset) {
                        g.drawImage(backgroundImage, curX, bottomY, 0);
                    } else {
                        g.drawImage(iconTabOn, curX, bottomY, 0);
                    }
                    // A label with several lines is stacked 10 pixels apart from the button top. A
                    // single line is centred vertically at +8.
                    if (menuLabels[j].length != 1) {
                        for (int k = 0; k < menuLabels[j].length; k++) {
                            FontSet.fontMain.drawString(g, menuLabels[j][k],
                                    curX + 21, bottomY + k * 10 + 2, 2);
                        }
                    } else {
                        FontSet.fontMain.drawString(g, menuLabels[j][0],
                                curX + itemW / 2, bottomY + 8, 2);
                    }
                    curX = curX + itemSpacing + itemW;
                }
                return;
            }
            default: {
                if (itemLabels == null) {
                    return;
                }
                // draw text rows
                int px = x;
                int py = y;
                int panelW = contentBottom + 2;
                // Nothing is drawn when the panel origin is at or left of or above zero.
                if (px <= 0 || py <= 0) {
                    return;
                }
                int fontType = -1;
                for (int i = 0; i < itemLabels.length; i++) {
                    // A row starting with "--" is drawn as a 1-pixel separator line through the
                    // middle of its 12-pixel row instead of as text.
                    if (itemLabels[i].startsWith("--")) {
                        g.setColor(16777215);
                        g.fillRect(x + 10, y + 3 + i * 12 + (12 >> 1), panelW - 20, 1);
                        continue;
                    }
                    FontSet font = FontSet.fontMain;
                    int align = 2;
                    String label = itemLabels[i];
                    // "|font|text" or "|font|align|text" selects font and alignment
                    if (itemLabels[i].startsWith("|")) {
                        // The text before the leading "|" gives an empty first part. "|0|Hi"
                        // splits into 3 parts and "|0|1|Hi" into 4. With any other count the whole
                        // string, prefix included, is drawn.
                        String[] parts = Audio.split(itemLabels[i], "|", 0);
                        if (parts.length == 3) {
                            label = parts[2];
                        }
                        if (parts.length == 4) {
                            label = parts[3];
                            // parseInt throws NumberFormatException if the font or alignment field
                            // is not numeric.
                            align = Integer.parseInt(parts[2]);
                        }
                        fontType = Integer.parseInt(parts[1]);
                    }
                    // fontType is declared outside the loop. A "|font|" prefix therefore keeps
                    // applying to the following rows until another prefix changes it. Codes 6 and
                    // any unlisted value keep fontMain.
                    switch (fontType) {
                        case -1:
                            font = FontSet.fontMain;
                            break;
                        case 0:
                            font = FontSet.fontRed;
                            break;
                        case 1:
                            font = FontSet.fontGreen;
                            break;
                        case 2:
                            font = FontSet.fontBlue;
                            break;
                        case 3:
                            font = FontSet.fontBold;
                            break;
                        case 4:
                            font = FontSet.fontSmall;
                            break;
                        case 5:
                            font = FontSet.fontPlain;
                            break;
                        case 7:
                            font = FontSet.fontSpecial;
                            break;
                    }
                    // Alignment 2 draws at the panel centre, 1 at the right edge less 10, and
                    // anything else at the left edge plus 10.
                    if (align == 2) {
                        font.drawString(g, label, x + contentBottom / 2, (y + 3) + i * 12, align);
                    } else if (align == 1) {
                        font.drawString(g, label, x + contentBottom - 10, (y + 3) + i * 12, align);
                    } else {
                        font.drawString(g, label, x + 10, (y + 3) + i * 12, align);
                    }
                }
                // buttons go below the text rows
                int endTextY = 8;
                // Buttons start 8 pixels below the last 12-pixel text row. With y 100 and 3 rows,
                // they start at 100 + 36 + 8 = 144.
                bottomY = (y + itemLabels.length * 12) + endTextY;
                int total = (activeMenu).size();
                int btnW = 42;
                // Equal gaps across panelW. With contentBottom 150 (panelW 152) and 3 buttons, the
                // gap is (152 - 126) / 4 = 6. With no buttons the division is by 1 and nothing is
                // drawn.
                itemSpacing = (panelW - total * btnW) / (total + 1);
                int curX = px + itemSpacing;
                for (int j = 0; j < total; j++) {
                    if (mode2 == 22) {
                        // In mode 22, once confirmed, every button shows the cursor image instead
                        // of the selected or unselected look.
                        if (confirmed) {
                            g.drawImage(iconCursor, curX, bottomY, 0);
                        } else {
                            if (j == dragOffset) {
                                g.drawImage(backgroundImage, curX, bottomY, 0);
                            } else {
                                g.drawImage(iconTabOn, curX, bottomY, 0);
                            }
                        }
                    } else if (j == dragOffset) {
                        g.drawImage(backgroundImage, curX, bottomY, 0);
                    } else {
                        g.drawImage(iconTabOn, curX, bottomY, 0);
                    }
                    if (menuLabels[j].length != 1) {
                        for (int k = 0; k < menuLabels[j].length; k++) {
                            FontSet.fontMain.drawString(g, menuLabels[j][k],
                                    curX + 21, bottomY + k * 10 + 2, 2);
                        }
                    } else {
                        FontSet.fontMain.drawString(g, menuLabels[j][0],
                                curX + btnW / 2, bottomY + 8, 2);
                    }
                    curX = curX + itemSpacing + btnW;
                }
                return;
            }
        }
    }

    private void drawItemRows(Graphics g) {
        g.setClip(originX, originY, listWidth, areaHeight);
        // Pull hints appear only when this list is the current menu, its tab holds more than one
        // item, and hints are turned on. Past 50 pixels of overscroll the animated hint replaces
        // the text.
        boolean showHints = equals(GameCanvas.currentMenu) && itemCounts[tab] > 1 && GameCanvas.hintsEnabled;
        if (showHints) {
            if (scrollOffset < -50) {
                GameCanvas.drawScrollHint(originX + listWidth / 2, originY + 30, g);
            } else {
                if (scrollOffset < 0) {
                    FontSet.fontNormal.drawString(g, Strings.pullTopText(), originX + listWidth / 2, originY + 15, 2);
                } else if (maxScroll >= 0) {
                    if (scrollOffset > maxScroll + 50) {
                        GameCanvas.drawScrollHint(originX + listWidth / 2, originY + areaHeight - 30, g);
                    } else {
                        if (scrollOffset > maxScroll) {
                            FontSet.fontNormal.drawString(g, Strings.pullBottomText(), originX + listWidth / 2, originY + areaHeight - 25, 2);
                        }
                    }
                }
            }

        }
        g.translate(0, -scrollOffset);
        g.setColor(0);
        // Returning here leaves the scroll translation applied on g.
        if (Player.bagGroups[tab] == null) {
            return;
        } else {
            if (Player.bagGroups[tab].length == 0) {
                return;
            }
        }
        for (int i = 0; i < itemCount; i++) {
            int cx = originX;
            int cy = originY + i * rowHeight;
            int ch = rowHeight - 1;
            int tcx = originX + 28;
            int tcy = originY + i * rowHeight;
            int tcw = listWidth - 28;
            int tch = rowHeight - 1;
            FontSet font = FontSet.fontNormal;
            if (i == selectedIndex) {
                tch = selectedRowHeight;
                font = FontSet.fontBold;
                // The selected row's clip is extended by expandOffset so that the panel drawn
                // beneath it is not cut off.
                g.setClip(2 + marginX, tcy, listWidth, ch + expandOffset);
            }
            // Rows below the selection move down by expandOffset to make room for the detail panel
            // drawn under the selected row.
            if (i > selectedIndex) {
                cy += expandOffset;
                tcy += expandOffset;
            }
            g.setColor(i == selectedIndex ? 0x6095 : 0xB1DFF2);
            g.fillRect(2 + marginX, tcy, rowWidth, tch);
            Item p;
            // Slots past the end of the tab's bag, or holding no item info, get only a background
            // bar.
            if (i < Player.bagGroups[tab].length && (p = (Player.bagGroups[tab])[i]) != null && p.info != null) {
                ItemIcons.drawIcon(g, p.info.icon, cx + 14 + (p.info.kind == 5 ? 5 : 0), cy + ch / 2, 0, 3, true);
                int xo = 0;
                if (p.info.kind == 5) {
                    xo = 7;
                }
                font.drawString(g, p.info.name, tcx + 5 + xo + (p.info.kind == 5 ? 5 : 0), tcy + 5, 0);
                if (p.stack > 0) {
                    FontSet.fontBold.drawStringBordered(g, p.stack + "", cx + 23, cy + 10, 0, FontSet.fontNormal);
                }
                if (p.level > 0) {
                    FontSet.fontBold.drawStringBordered(g, p.levelText, tcx + tcw - 22, tcy + 7, 1, FontSet.fontNormal);
                    g.drawImage(coinIcon, tcx + tcw - 19, tcy + 5, 0);
                    if (p.rank > 0 && selectedIndex == i) {
                        FontSet.fontBold.drawStringBordered(g, p.rankText, tcx + tcw - 22, tcy + 22, 1, FontSet.fontNormal);
                        g.drawImage(coinImage, tcx + tcw - 19, tcy + 21, 0);
                    }
                } else if (p.rank > 0) {
                    FontSet.fontBold.drawStringBordered(g, p.rankText, tcx + tcw - 22, tcy + 7, 1, FontSet.fontNormal);
                    g.drawImage(coinImage, tcx + tcw - 19, tcy + 6, 0);
                }
                if (i == selectedIndex) {
                    drawPanel(g, 2 + marginX, tcy + rowHeight - 1);
                    // Put the transform back to list coordinates after drawPanel. First cancel
                    // every translation, then re-apply the horizontal scroll and margin, restore
                    // the list clip and re-apply the vertical scroll. Later rows are drawn in the
                    // same space as earlier ones only because of this order.
                    g.translate(-g.getTranslateX(), -1 * g.getTranslateY());
                    g.translate(-scrollX, 0);
                    g.translate(marginX, 0);
                    // Widen the clip to the whole screen first, then narrow it to the list area.
                    // This replaces the taller clip that was set for the selected row.
                    g.setClip(-1000, -1000, 2000, 2000);
                    g.setClip(originX, originY, listWidth, areaHeight);
                    g.translate(0, -scrollOffset);
                }
            }
        }
    }

    private static void drawBlinkIcon(Graphics g, int x, int y) {
        // The two images alternate every 6 ticks over a 12-tick cycle. The second image is offset
        // by (-10, +8).
        if (GameCanvas.tick % 12 < 6) {
            g.drawImage(buaImage1, x, y, 0);
        } else {
            g.drawImage(borderImage, x - 10, y + 8, 0);
        }
    }

    private void drawSlotRows(Graphics g) {
        g.setClip(originX, originY, listWidth, areaHeight);
        g.translate(0, -scrollOffset);
        g.setColor(0);
        for (int i = 0; i < itemCount; i++) {
            int cx = originX;
            int cy = originY + i * rowHeight;
            int ch = rowHeight - 1;
            int tcx = originX + 32;
            int tcy = originY + i * rowHeight;
            int tch = rowHeight - 1;
            FontSet font = FontSet.fontNormal;
            if (i == selectedIndex) {
                tch = selectedRowHeight;
                font = FontSet.fontBold;
                g.setClip(2 + marginX, tcy, listWidth, ch + expandOffset);
            }
            // first 7 rows are equipped items, the rest are cards
            Item it;
            if (i < 7) {
                // Equipment rows past the end of equipItems show as empty slots.
                if (i > Player.equipItems.length - 1) {
                    it = null;
                } else {
                    it = (Player.equipItems)[i];
                }
            } else {
                // Rows from 7 onward map to equipCards starting at index 0.
                it = (Player.equipCards)[i - 7];
            }
            if (i > selectedIndex) {
                cy += expandOffset;
                tcy += expandOffset;
            }
            int rowColor = 0xB1DFF2;
            if (i == selectedIndex) {
                rowColor = 0x6095;
            } else if (i < 7) {
                rowColor = 0xD9ECFF;
            } else {
                if (Player.equipCards[i - 7] != null) {
                    if (Player.equipCards[i - 7].highlighted) {
                        rowColor = 0xFFAA33;
                    } else if (GameCanvas.currentMenu != null && (GameCanvas.currentMenu.mode2 == 19 || GameCanvas.currentMenu.mode2 == 20) && Player.equipCards[i - 7].available) {
                        rowColor = 0x88D5FF;
                    }
                }
            }
            g.setColor(rowColor);
            g.fillRect(2 + marginX, tcy, rowWidth, tch);
            if (it != null && it.info != null) {
                int xo = 0;
                if (it.info.kind == 5) {
                    xo = 5;
                }
                int iconShift = 0;
                if (it.info.kind == 10 || it.info.kind == 12) {
                    iconShift = -5;
                }
                ItemIcons.drawIcon(g, it.info.icon, cx + 16 + xo + iconShift, cy + ch / 2, 0, 3, true);
                int stats = it.bonus;
                if (it.equipped) {
                    drawBlinkIcon(g, marginX + listWidth - 13, cy + 2);
                    if (i == selectedIndex) {
                        // Cost text lists coins with "n" and gems with "g". A part is left out
                        // when its value is zero.
                        FontSet.fontRed.drawString(g, (it.coins > 0 ? it.coins + "n" : "") + (it.gems > 0 ? it.gems + "g" : ""), marginX + listWidth - 24, tcy + 5, 1);
                    } else {
                        FontSet.fontNormal.drawString(g, (it.coins > 0 ? it.coins + "n" : "") + (it.gems > 0 ? it.gems + "g" : ""), marginX + listWidth - 24, tcy + 5, 1);
                    }
                }
            }
            if (it != null && it.info != null) {
                int xo = 0;
                if (it.info.kind == 5) {
                    xo = 7;
                }
                font.drawString(g, it.info.name + (it.bonus > 0 ? " +" + it.bonus : ""), tcx + 5 + xo + (it.info.kind == 5 ? 5 : 0), tcy + 5, 0);
                if (it.stack > 1) {
                    FontSet.fontBold.drawStringBordered(g, it.stack + "", cx + 23, cy + 10, 0, FontSet.fontNormal);
                }
                // durability frame: 4 for full, fewer as it wears down
                int icon = 5 - it.durability / 20;
                if (icon == 5) {
                    icon = 4;
                }
                // Frames are stacked vertically, so a frame's source y is icon * 15.
                g.drawRegion(backgroundImage2, 0, icon * 15, 15, 15, 0, originX + listWidth + 3, tcy + tch + 3, 0x28);
            }
            if (i == selectedIndex) {
                drawItemDetail(g, tcy, it);
            }
        }
    }

    private void drawCardRows(Graphics g) {
        g.setClip(originX, originY, listWidth, areaHeight);
        g.translate(0, -scrollOffset);
        g.setColor(0);
        for (int i = 0; i < itemCount; i++) {
            int ch = rowHeight - 1;
            int tcx = originX + 28;
            int tcy = originY + i * rowHeight;
            int tcw = listWidth - 28;
            int tch = rowHeight - 1;
            FontSet font = FontSet.fontNormal;
            if (i == selectedIndex) {
                tch = selectedRowHeight;
                font = FontSet.fontBold;
                g.setClip(2 + marginX, tcy, listWidth, ch + expandOffset);
            }
            if (i > selectedIndex) {
                tcy += expandOffset;
            }
            g.setColor(i == selectedIndex ? 0x6095 : 0xB1DFF2);
            g.fillRect(2 + marginX, tcy, rowWidth, tch);
            // cardList must hold Gem objects and at least itemCount elements.
            Gem card = (Gem) cardList.elementAt(i);
            font.drawString(g, card.name, originX + 5, tcy + 5, 0);
            if (card.primary > 0) {
                FontSet.fontTiny.drawString(g, card.primary + "", tcx + tcw - 22, tcy + 7, 1);
                g.drawImage(coinIcon, tcx + tcw - 19, tcy + 5, 0);
            } else if (card.secondary > 0) {
                FontSet.fontTiny.drawString(g, card.secondary + "", tcx + tcw - 22, tcy + 7, 1);
                g.drawImage(coinImage, tcx + tcw - 19, tcy + 6, 0);
            }
            if (i == selectedIndex) {
                drawPanel(g, 2 + marginX, tcy + rowHeight - 1);
                // Same reset as in the item rows, so the rows after the selected one keep the
                // list's scroll and clip.
                g.translate(-g.getTranslateX(), -1 * g.getTranslateY());
                g.translate(-scrollX, 0);
                g.translate(marginX, 0);
                g.setClip(-1000, -1000, 2000, 2000);
                g.setClip(originX, originY, listWidth, areaHeight);
                g.translate(0, -scrollOffset);
            }
        }
    }

    private void drawNameRows(Graphics g) {
        g.setClip(originX, originY, listWidth, areaHeight);
        g.translate(0, -scrollOffset);
        if (chatHistory.size() == 0) {
            return;
        }
        for (int i = 0; i < chatHistory.size(); i++) {
            int cx = originX;
            int cy = originY + i * rowHeight;
            int ch = rowHeight - 1;
            int tcy = originY + i * rowHeight;
            int tch = rowHeight - 1;
            FontSet font = FontSet.fontNormal;
            if (i == selectedIndex) {
                tch = selectedRowHeight;
                font = FontSet.fontRed;
                g.setClip(2 + marginX, tcy, listWidth, ch + expandOffset);
            }
            if (i > selectedIndex) {
                cy += expandOffset;
                tcy += expandOffset;
            }
            g.setColor(i == selectedIndex ? 0x6095 : 0xB1DFF2);
            g.fillRect(2 + marginX, tcy, rowWidth, tch);
            if (chatHistory.size() > 0) {
                // Only the first row gets the special icon and the fixed "10" coin label. Its text
                // is shifted right by 30 to make room for them.
                if (i == 0) {
                    g.drawImage(firstIcon, cx + 2, cy + 2, 0);
                    FontSet.fontBold.drawStringBordered(g, "10", originX + rowWidth - 30, cy + 5, 0, FontSet.fontNormal);
                    g.drawImage(coinImage, originX + rowWidth - 21, cy + 6, 0);
                }
                font.drawString(g, ((ChatMessage) chatHistory.elementAt(i)).text, cx + (i == 0 ? 30 : 5), tcy + (i == 0 ? 5 : 1), 0);
                // While the panel is open on the selected row, its second line is hidden.
                if (i != selectedIndex || !active) {
                    font.drawString(g, chatTexts[i], cx + (i == 0 ? 30 : 5), tcy + 11, 0);
                }
            }
            if (i == selectedIndex) {
                drawPanel(g, 2 + marginX, tcy + rowHeight - 1);
                // Same reset as in the item rows, so the rows after the selected one keep the
                // list's scroll and clip.
                g.translate(-g.getTranslateX(), -1 * g.getTranslateY());
                g.translate(-scrollX, 0);
                g.translate(marginX, 0);
                g.setClip(-1000, -1000, 2000, 2000);
                g.setClip(originX, originY, listWidth, areaHeight);
                g.translate(0, -scrollOffset);
            }
        }
    }

    public static void loadItemImages() {
        // Load the 6 images only once. clearItemImages drops them, so the next call reloads them.
        if (icons == null) {
            icons = new Image[6];
            for (int i = 0; i < icons.length; i++) {
                icons[i] = GameCanvas.loadImage("/item/" + i + ".png");
            }
        }
    }

    public static void clearItemImages() {
        icons = null;
    }

    private void drawStatRows(Graphics g) {
        g.setClip(originX, originY, listWidth, areaHeight);
        g.translate(0, -scrollOffset);
        for (int i = 0; i < menuLabels2.length; i++) {
            int cx = originX;
            int cy = originY + i * rowHeight;
            int ch = rowHeight - 1;
            int tcx = originX + 32;
            int tcy = originY + i * rowHeight;
            int tch = rowHeight - 1;
            FontSet font = FontSet.fontNormal;
            FontSet font2 = FontSet.fontNormal;
            if (i == selectedIndex) {
                tch = selectedRowHeight;
                font = FontSet.textWrapper;
                g.setClip(2 + marginX, tcy, listWidth, ch + expandOffset);
                font2 = font;
            }
            if (i > selectedIndex) {
                cy += expandOffset;
                tcy += expandOffset;
            }
            g.setColor(i == selectedIndex ? 0x6095 : 0xB1DFF2);
            g.fillRect(2 + marginX, tcy, rowWidth, tch);
            // Icons are indexed by row, so rows beyond the loaded images get no icon.
            if (icons != null) {
                if (icons[i] != null) {
                    g.drawImage(icons[i], cx + 15, cy + 11, 3);
                }
            }
            font.drawString(g, menuLabels2[i], tcx + 5, tcy + 5, 0);
            // The cost is right-aligned at the list width. A positive costs entry is appended in
            // brackets.
            font2.drawString(g, itemCosts[i] + (costs[i] > 0 ? " (+" + costs[i] + ")" : ""), width - 5, tcy + 5, 1);
            if (boughtCounts[i] > 0) {
                FontSet.fontLarge.drawString(g, "+" + boughtCounts[i], tcx + 56, tcy + 5, 0);
            }
            if (i == selectedIndex) {
                drawPanel(g, 2 + marginX, tcy + rowHeight - 1);
                // Same reset as in the item rows, so the rows after the selected one keep the
                // list's scroll and clip.
                g.translate(-g.getTranslateX(), -1 * g.getTranslateY());
                g.translate(-scrollX, 0);
                g.translate(marginX, 0);
                g.setClip(-1000, -1000, 2000, 2000);
                g.setClip(originX, originY, listWidth, areaHeight);
                g.translate(0, -scrollOffset);
            }
        }
    }

    private void drawEntryRows(Graphics g) {
        // Draw only rows inside the viewport. The +1 includes a partly visible row below. Both
        // ends are clamped to the entry count.
        int firstVisible = scrollOffset / rowHeight;
        int lastVisible = ((scrollOffset + areaHeight) / rowHeight) + 1;
        if (firstVisible < 0) {
            firstVisible = 0;
        }
        if (lastVisible > entries.size()) {
            lastVisible = entries.size();
        }
        g.setClip(originX, originY, listWidth, areaHeight);
        g.translate(0, -scrollOffset);
        for (int i = firstVisible; i < lastVisible; i++) {
            ListEntry entry = (ListEntry) entries.elementAt(i);
            int cx = originX;
            int cy = originY + i * rowHeight;
            int ch = rowHeight - 1;
            int tcx = originX + 32;
            int tcy = originY + i * rowHeight;
            int tch = rowHeight - 1;
            FontSet font = FontSet.fontNormal;
            if (i == selectedIndex) {
                tch = selectedRowHeight;
                font = FontSet.fontRed;
                g.setClip(2 + marginX, tcy, listWidth, ch + expandOffset);
            }
            if (i > selectedIndex) {
                cy += expandOffset;
                tcy += expandOffset;
            }
            // Header rows (id -1) never get the selected colour. Row 0 is drawn as a normal entry
            // even when its id is -1.
            g.setColor((i == selectedIndex && entry.id != -1) ? 0x6095 : 0xB1DFF2);
            g.fillRect(2 + marginX, tcy, rowWidth, tch);
            if (entry.id == -1 && i != 0) {
                FontSet.fontBlue.drawString(g, entry.label, originX + 5, tcy + 5, 0);
            } else {
                try {
                    // icon frames are 14 pixels high, picked from the bottom of the strip
                    int t = Graphics.getImageHeight(rankIcons) / 14 - entry.frame;
                    g.drawRegion(rankIcons, 0, 14 * (t - 1), 12, 14, 0, cx + 10, cy + 11, 3);
                } catch (Exception e) {
                    g.drawRegion(rankIcons, 0, 0 * entry.frame, 12, 14, 0, cx + 10, cy + 11, 3);
                }
                FontSet.fontPlain.drawString(g, entry.subLabel, cx + 21, tcy + 5, 0);
                font.drawString(g, entry.label, tcx + 8, tcy + 5, 0);
                if (entry.id != -1) {
                    FontSet.fontBold.drawStringBordered(g, entry.value + "", originX + listWidth - 5, tcy + 5, 1, FontSet.fontNormal);
                }
            }
            if (i == selectedIndex) {
                drawPanel(g, 2 + marginX, tcy + rowHeight - 1);
                // Same reset as in the item rows, so the rows after the selected one keep the
                // list's scroll and clip.
                g.translate(-g.getTranslateX(), -1 * g.getTranslateY());
                g.translate(-scrollX, 0);
                g.translate(marginX, 0);
                g.setClip(-1000, -1000, 2000, 2000);
                g.setClip(originX, originY, listWidth, areaHeight);
                g.translate(0, -scrollOffset);
            }
        }
    }

}
