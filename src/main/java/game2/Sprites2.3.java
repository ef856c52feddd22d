package game2;

import game2.coreLG.GameCanvas;
import game2.coreLG.MyMidlet;

import javax.microedition.lcdui.Image;

public final class Sprites2 implements ActionListener {
    public int marginX;
    public int width, height;
    private int rowHeight, columnWidth;
    public int pageIndex2, scrollOffset;
    private int scrollX;
    public static Image iconImage;
    public int mode2, tab;
    private int itemGap;
    private String[][] tabLabels;
    public int[] counts;
    public String[][] altLabels;

    public int itemCount;
    public ItemSlot[] candidates;
    public ItemSlot[] cardsB;
    public ItemList daList, daListAlt;
    public Item[] bagItems, altItemList;
    private static Image iconTabOn, backgroundImage, bannerImage, iconCoin, bd3Image;
    public static Image buffIcon;
    private static Image emptySlotImage;
    public static int rowWidth;
    private int originX, originY;
    public int listWidth;
    private int areaHeight, selectedIndex;
    private boolean dirty;
    private int dragFrames, dragStartPos;
    private boolean active2;
    public String statusText;
    private boolean confirmed;
    private int expandOffset, bonusLeft;
    private boolean active3;
    public boolean active;
    private static String[] commandNames;
    private ItemList fList;
    private int selectedRowHeight;
    public boolean buyMode;

    /**
     * Rows are laid out at originY + i * rowHeight, and every row after the selected one moves
     * down by expandOffset so the expanded selected row does not cover it. The clip and
     * translation set here are the list's base state, which each selected row restores after
     * drawing its panel.
     */
    private void drawItemRows(Graphics g) {
        g.setClip(this.originX, originY, this.listWidth, this.areaHeight);
        g.translate(0, -scrollOffset);
        // This loop runs over the whole rank list for the tab, not itemCount, so every ranked
        // player gets a row.
        for (int i = 0; i < Character.rankLists[tab].length; i++) {
            Character player = Character.rankLists[tab][i];
            int xPos = this.originX;
            int avatarY = originY + i * rowHeight;
            int rowSpan = rowHeight - 1;
            int textX = this.originX + 32;
            int yPos = originY + i * rowHeight;
            int textWidth = this.listWidth - 32;
            int fillHeight = rowHeight - 1;
            Fonts font = Fonts.normal;
            if (i == this.selectedIndex) {
                fillHeight = selectedRowHeight;
                font = Fonts.selected;
                // The selected row gets its own clip that is expandOffset taller, so its large
                // avatar and panel can draw below the normal row height without spilling over
                // other rows.
                g.setClip(marginX + 2, yPos, this.listWidth, rowSpan + expandOffset);
            }

            if (i > this.selectedIndex) {
                avatarY += expandOffset;
                yPos += expandOffset;
            }

            // Row colours, in order of priority: the selected row, then the player's own
            // character, then ranks 0 to 2 (the top three), then everyone else.
            int color = i == this.selectedIndex ? 0x6095
                    : (player.id == MyMidlet.myCharacter.id ? 0x51FFFF : (i < 3 ? 0xFFBA51 : 0xB1DFF2));
            g.setColor(color);
            g.fillRect(marginX + 2, yPos, rowWidth, fillHeight);
            if (i == this.selectedIndex && active) {
                player.frame = 0;
                player.drawAvatarLarge(g, (float) (xPos + 15), (float) (avatarY + 35));
            } else {
                player.drawAvatar(g, (float) (xPos + 15), (float) (avatarY + 11));
            }

            Fonts textFont = i != this.selectedIndex ? Fonts.small : Fonts.large;
            textFont.drawString(g, player.rank + ". " + player.name, textX + 15, yPos + 1, 0);
            // The info text is right-aligned against this margin. It widens to 40 when a clan icon
            // is drawn at listWidth - 28, so the two don't overlap.
            int rightMargin = 25;
            if (player.clan != null && player.clan.id != 0) {
                rightMargin = 40;
            }

            font.drawString(g, player.infoText, textX + textWidth - rightMargin, yPos + 12, 1);
            font.drawString(g, player.levelText(), textX + 5, yPos + 12, 0);
            // States 0, 1 and 2 use the 7x7 cells at y = 0, 14 and 7 of iconImage. Any other state
            // draws no marker.
            if (player.state == 0) {
                g.drawRegion(iconImage, 0, 0, 7, 7, 0, this.originX + 32 + 5, yPos + 3, 0);
            }

            if (player.state == 1) {
                g.drawRegion(iconImage, 0, 14, 7, 7, 0, this.originX + 32 + 5, yPos + 3, 0);
            }

            if (player.state == 2) {
                g.drawRegion(iconImage, 0, 7, 7, 7, 0, this.originX + 32 + 5, yPos + 3, 0);
            }
            Renderer.drawIcon(g, player.iconId, this.listWidth - 10, yPos + rowSpan / 2, 0, 3, true);
            if (player.clan != null && player.clan.id != 0) {
                player.drawClanIcon(g, this.listWidth - 28, yPos + rowSpan / 2);
            }
            if (i == this.selectedIndex) {
                drawPanel(g, 2 + marginX, yPos + rowHeight - 1);
                // restore the list's translation and clip after the selected row's panel
                g.translate(-g.getTranslateX(), -g.getTranslateY());
                g.translate(-scrollX, 0);
                g.translate(marginX, 0);
                g.setClip(  -1000, -1000, 2000, 2000);
                g.setClip(this.originX, originY, this.listWidth, this.areaHeight);
                g.translate(0, -scrollOffset);
            }
        }

    }

    private void drawCardRows(Graphics g) {
        g.setClip(this.originX, originY, this.listWidth, this.areaHeight);
        g.translate(0, -scrollOffset);
        // With no friends, a two-line hint is centred in the area instead of rows. Otherwise
        // itemCount must not exceed fList.size(), or elementAt fails.
        if (fList.size() == 0) {
            Fonts.normal.drawString(g, "Bạn có thể kết bạn bằng cách chọn", this.originX + this.listWidth / 2, originY + this.areaHeight / 2 - 10, 2);
            Fonts.normal.drawString(g, "menu Kết bạn trong phòng chờ", this.originX + this.listWidth / 2, originY + this.areaHeight / 2 + 10, 2);
        } else {
            for (int i = 0; i < itemCount; i++) {
                Character sprite2D = (Character) fList.elementAt(i);
                int xPos = this.originX;
                int avatarY = originY + i * rowHeight;
                int rowSpan = rowHeight - 1;
                int textX = this.originX + 32;
                int yPos = originY + i * rowHeight;
                int fillHeight = rowHeight - 1;
                Fonts font = Fonts.normal;
                if (i == this.selectedIndex) {
                    fillHeight = selectedRowHeight;
                    font = Fonts.selected;
                    g.setClip(marginX + 2, yPos, this.listWidth, rowSpan + expandOffset);
                }
                if (i > this.selectedIndex) {
                    avatarY += expandOffset;
                    yPos += expandOffset;
                }
                int color = (i == this.selectedIndex ? 0x6095 : 0xB1DFF2);
                g.setColor(color);
                g.fillRect(marginX + 2, yPos, rowWidth, fillHeight);
                if (i == this.selectedIndex && active) {
                    sprite2D.frame = 0;
                    sprite2D.drawAvatarLarge(g, (float) (xPos + 15), (float) (avatarY + 35));
                } else {
                    sprite2D.drawAvatar(g, (float) (xPos + 15), (float) (avatarY + 11));
                }
                Fonts textFont = i != this.selectedIndex ? Fonts.small : Fonts.large;
                textFont.drawString(g, sprite2D.name, textX + 15, yPos + 1, 0);
                font.drawString(g, sprite2D.levelText(), textX + 5, yPos + 12, 0);
                if (sprite2D.state == 0) {
                    g.drawRegion(iconImage, 0, 0, 7, 7, 0, this.originX + 32 + 5, yPos + 3, 0);
                }
                if (sprite2D.state == 1) {
                    g.drawRegion(iconImage, 0, 14, 7, 7, 0, this.originX + 32 + 5, yPos + 3, 0);
                }
                if (sprite2D.state == 2) {
                    g.drawRegion(iconImage, 0, 7, 7, 7, 0, this.originX + 32 + 5, yPos + 3, 0);
                }
                Renderer.drawIcon(g, sprite2D.iconId, this.listWidth - 10, yPos + rowSpan / 2, 0, 3, true);
                if (sprite2D.clan != null && sprite2D.clan.id != 0) {
                    sprite2D.drawClanIcon(g, this.listWidth - 28, yPos + rowSpan / 2);
                }
                if (i == this.selectedIndex) {
                    drawPanel(g, 2 + marginX, yPos + rowHeight - 1);
                    g.translate(-g.getTranslateX(), -g.getTranslateY());
                    g.translate(-scrollX, 0);
                    g.translate(marginX, 0);
                    g.setClip(  -1000, -1000, 2000, 2000);
                    g.setClip(this.originX, originY, this.listWidth, this.areaHeight);
                    g.translate(0, -scrollOffset);
                }
            }
        }
    }

    private void drawSlotItems(Graphics g) {
        g.setClip(this.originX, originY, this.listWidth, this.areaHeight);
        g.translate(0, -scrollOffset);
        g.setColor(0);
        for (int i = 0; i < itemCount; i++) {
            int xPos = this.originX;
            int avatarY = originY + i * rowHeight;
            int rowSpan = rowHeight - 1;
            int textX = this.originX + 32;
            int yPos = originY + i * rowHeight;
            int fillHeight = rowHeight - 1;
            Fonts font = Fonts.normal;
            if (i == this.selectedIndex) {
                fillHeight = selectedRowHeight;
                font = Fonts.TextWrapper;
                g.setClip(marginX + 2, yPos, this.listWidth, rowSpan + expandOffset);
            }
            if (i > this.selectedIndex) {
                avatarY += expandOffset;
                yPos += expandOffset;
            }
            int color = (i == this.selectedIndex ? 0x6095 : 0xB1DFF2);
            g.setColor(color);
            g.fillRect(marginX + 2, yPos, rowWidth, fillHeight);
            // Empty slots still get a row background, but no icon or text.
            if (Character.slotItems[i] != null) {
                // Icons are nudged by type: type 5 goes 5px right, types 10 and 12 go 5px left.
                // For example, with xPos 10 a type 5 icon lands at x 31 and a type 10 icon at x
                // 21.
                int iconX = (xPos + 16 + (Character.slotItems[i].template.type == 5 ? 5 : 0))
                        + ((Character.slotItems[i].template.type == 10 || Character.slotItems[i].template.type == 12)
                        ? (-5) : 0);
                int iconY = avatarY + rowSpan / 2;
                Renderer.drawIcon(g, Character.slotItems[i].template.iconId, iconX, iconY, 0, 3, true);
                // Type 5 names shift 12px right in total (7 + 5), matching the shifted icon.
                int diff = Character.slotItems[i].template.type == 5 ? 7 : 0;
                font.drawString(g, Character.slotItems[i].template.name + (Character.slotItems[i].level > 0 ? " +" + Character.slotItems[i].level : ""),
                        textX + 5 + diff + (Character.slotItems[i].template.type == 5 ? 5 : 0), yPos + 5, 0);
                // The count is drawn only for stacks of more than one.
                if (Character.slotItems[i].quantity > 1) {
                    Fonts.number.drawString(g, "" + Character.slotItems[i].quantity, xPos + 8 + 15, avatarY + 10, 0, Fonts.normal);
                }
            }

            if (i == this.selectedIndex) {
                // drawItemDetails also draws the selected row's panel and restores the list
                // translation, so no restore follows here.
                drawItemDetails(g, yPos, Character.slotItems[i]);
            }
        }
    }

    private void drawTextRows(Graphics g) {
        g.setClip(originX, originY, listWidth, areaHeight);
        g.translate(0, -scrollOffset);
        g.setColor(0);
        // This return leaves the clip and scroll translation applied. commandNames must hold at
        // least itemCount entries, or the loop fails.
        if (commandNames.length == 0) {
            return;
        }
        for (int i = 0; i < itemCount; i++) {
            int rowSpan = rowHeight - 1;
            int yPos = originY + i * rowHeight;
            int fillHeight = rowHeight - 1;
            Fonts font = Fonts.plain;
            if (i == selectedIndex) {
                fillHeight = selectedRowHeight;
                font = Fonts.TextWrapper;
                g.setClip(2 + marginX, yPos, this.listWidth, rowSpan + expandOffset);
            }
            if (i > selectedIndex) {
                yPos += expandOffset;
            }
            int color = (i == selectedIndex) ? 0x6095 : 0xB1DFF2;
            g.setColor(color);
            g.fillRect(2 + marginX, yPos, rowWidth, fillHeight);
            // Command text is centred in the list at half of listWidth.
            font.drawString(g, commandNames[i], originX + (listWidth >> 1), yPos + 5, 2);

            if (i == selectedIndex) {
                drawPanel(g, 2 + marginX, yPos + rowHeight - 1);
                g.translate(-g.getTranslateX(), -g.getTranslateY());
                g.translate(-scrollX, 0);
                g.translate(marginX, 0);
                g.setClip(
                        -1000, -1000, 2000, 2000);
                g.setClip(this.originX, originY, this.listWidth, this.areaHeight);
                g.translate(0, -scrollOffset);
            }
        }

    }


    private void drawBagItems(Graphics g) {
        // Any exception thrown while drawing the bag is swallowed, so the remaining rows are
        // skipped for that frame instead of the exception escaping the paint.
        try {
            g.setClip(originX, originY, this.listWidth, this.areaHeight);
            g.translate(0, -scrollOffset);
            g.setColor(0);
            // An empty backpack array shows a fixed message instead of rows.
            if (Character.backpackItems.length == 0) {
                Fonts.normal.drawString(g, "Balô bị hỏng", originX + 5, originY + 5, 0);
                return;
            }
            for (int i = 0; i < itemCount; i++) {
                int xPos = originX;
                int avatarY = originY + i * rowHeight;
                int rowSpan = rowHeight - 1;
                int textX = originX + 32;
                int yPos = originY + i * rowHeight;
                int fillHeight = rowHeight - 1;
                Fonts font = Fonts.normal;
                if (i == this.selectedIndex) {
                    fillHeight = selectedRowHeight;
                    font = Fonts.TextWrapper;
                    g.setClip(marginX + 2, yPos, this.listWidth, rowSpan + expandOffset);
                }
                if (i > this.selectedIndex) {
                    avatarY += expandOffset;
                    yPos += expandOffset;
                }
                int color = (i == this.selectedIndex ? 0x6095 : 0xB1DFF2);
                g.setColor(color);
                g.fillRect(marginX + 2, yPos, rowWidth, fillHeight);
                if (Character.backpackItems[i] != null) {
                    int iconX = (xPos + 16 + (Character.backpackItems[i].template.type == 5 ? 5 : 0))
                            + ((Character.backpackItems[i].template.type == 10 || Character.backpackItems[i].template.type == 12)
                            ? (-5) : 0);
                    int iconY = avatarY + rowSpan / 2;
                    Renderer.drawIcon(g, Character.backpackItems[i].template.iconId, iconX, iconY, 0, 3, true);
                    int diff = Character.backpackItems[i].template.type == 5 ? 7 : 0;
                    font.drawString(g, Character.backpackItems[i].template.name + (Character.backpackItems[i].level > 0 ? " +" + Character.backpackItems[i].level : ""), textX + 5 + diff + (Character.backpackItems[i].template.type == 5 ? 5 : 0), yPos + 5, 0);
                    if (Character.backpackItems[i].quantity > 1) {
                        Fonts.count.drawString(g, "" + Character.backpackItems[i].quantity, xPos + 8 + 15, avatarY + 10, 0);
                    }
                }
                if (i == this.selectedIndex) {
                    drawItemDetails(g, yPos, Character.backpackItems[i]);
                }
            }

        } catch (Exception ignored) {
        }
    }


    private void drawEquipItems(Graphics g) {
        g.setClip(originX, originY, listWidth, areaHeight);
        g.translate(0, -scrollOffset);
        g.setColor(0);
        for (int i = 0; i < itemCount; i++) {
            int xPos = originX;
            int avatarY = originY + i * rowHeight;
            int rowSpan = rowHeight - 1;
            int textX = originX + 32;
            int yPos = originY + i * rowHeight;
            int fillHeight = rowHeight - 1;
            Fonts font = Fonts.normal;
            if (i == this.selectedIndex) {
                fillHeight = selectedRowHeight;
                font = Fonts.TextWrapper;
                g.setClip(marginX + 2, yPos, this.listWidth, rowSpan + expandOffset);
            }

            if (i > this.selectedIndex) {
                avatarY += expandOffset;
                yPos += expandOffset;
            }

            int color = (i == this.selectedIndex ? 0x6095 : 0xB1DFF2);
            g.setColor(color);
            g.fillRect(marginX + 2, yPos, rowWidth, fillHeight);
            // Equipped items are drawn without the per-type icon nudge that bag and slot items
            // use.
            if (Character.equipItems[i] != null) {
                Renderer.drawIcon(g, Character.equipItems[i].template.iconId, xPos + 16, avatarY + rowSpan / 2, 0, 3, true);
                int diff = Character.equipItems[i].template.type == 5 ? 7 : 0;
                font.drawString(g, Character.equipItems[i].template.name + (Character.equipItems[i].level > 0 ? " +" + Character.equipItems[i].level : ""),
                        textX + 5 + diff, yPos + 5, 0);
            }
            if (i == this.selectedIndex) {
                drawItemDetails(g, yPos, Character.equipItems[i]);
            }
        }
    }

    /**
     * Draws the selected item's gem slots, then the row panel, then restores the list translation
     * and clip. item may be null: then only the panel is drawn.
     */
    private void drawItemDetails(Graphics g, int yPos, Item item) {
        int detailX = marginX + 45;
        // one box per slot: a gem icon where one is set, else the empty-slot image
        if (active && item != null && item.slotCount > 0) {
            for (int i = 0; i < item.slotCount; i++) {
                if (i < item.gems.size()) {
                    // Each gem entry's toString must be a decimal icon id; anything else makes
                    // parseInt throw.
                    Renderer.drawIcon(g, Integer.parseInt(
                            item.gems.elementAt(i).toString()), detailX, yPos + 18, 0, 0, true);
                } else {
                    g.drawImage(emptySlotImage, detailX, yPos + 18, 0);
                }
                detailX += 14;
            }
        }

        drawPanel(g, 2 + marginX, yPos + rowHeight - 1);
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.translate(-scrollX, 0);
        g.translate(marginX, 0);
        // Unlike the row methods, this goes straight to the list clip; the translation is rebuilt
        // in the same order.
        g.setClip(originX, originY, listWidth, areaHeight);
        g.translate(0, -scrollOffset);
    }

    private void drawTitle(Graphics g) {
        g.setColor(0x3862);
        g.fillRect(marginX + 1, 0, width - 2, 30);
        switch (mode2) {
            case 4: //hanh trang
                Fonts.title.drawString(g, "Hành trang", marginX + (rowWidth >> 1), 10, 2);
                break;
            case 27: //tiền cược
                Fonts.title.drawString(g, "Tiền cược", marginX + (rowWidth >> 1), 10, 2);
                break;
            case 28:
            case 29:
                Fonts.title.drawString(g, "Thông tin cá nhân", marginX + (rowWidth >> 1), 10, 2);
                break;
            case 2:
            case 1:
            case 0:
            case 5:
            case 16:
            case 18:
            case 19:
            case 20:
            case 21:
            case 23:
            case 24:

                // Tabs start at itemGap and step by itemGap + columnWidth. For example, with gap 4
                // and width 50 they sit at 4, 58 and 112.
                int currentTab, tabX = itemGap;
                String label;
                for (int i = 0; i < tabLabels.length; i++, tabX = tabX + itemGap + columnWidth) {
                    g.setColor(i == tab ? 0x67D988 : 0xFFF0B0);
                    // the selected tab blinks
                    if (i == tab && (GameCanvas.tick % 8) > 1) {
                        // More than four tabs use a separate pair of images for the on and off
                        // states.
                        if (this.tabLabels.length > 4) {
                            g.drawImage(iconCoin, tabX, 2, 0);
                        } else {
                            g.drawImage(backgroundImage, tabX, 2, 0);
                        }
                    } else if (this.tabLabels.length > 4) {
                        g.drawImage(bannerImage, tabX, 2, 0);
                    } else {
                        g.drawImage(iconTabOn, tabX, 2, 0);
                    }
                    label = tabLabels[i][0];
                    currentTab = tab;
                    Fonts font = Fonts.label;
                    // A non-empty second entry splits the label over two lines, at y 4 and y 15.
                    // It must not be null, because equals is called on it.
                    if (!tabLabels[i][1].equals("")) {
                        font.drawString(g, label, tabX + columnWidth / 2, 4, 2);
                        font.drawString(g, tabLabels[i][1], tabX + columnWidth / 2, 15, 2);
                    } else {
                        font.drawString(g, label, tabX + columnWidth / 2, 10, 2);
                    }
                }

                break;
            case 6:
                Fonts.title.drawString(g, Strings.screenTitle(), marginX + (rowWidth >> 1), 10, 2);
                break;
            case 7: //tiềm năng
                Fonts.title.drawString(g, "Tiềm năng: " + bonusLeft + " điểm", marginX + (rowWidth >> 1), 10, 2);
                break;
            case 8: // select Room
                Fonts.title.drawString(g, "Danh sách phòng", marginX + (rowWidth >> 1), 10, 2);
                break;
            case 9: // ban be
                Fonts.title.drawString(g, "Bạn bè", marginX + (rowWidth >> 1), 10, 2);
                break;
            case 10: // xep hang
                Fonts.title.drawString(g, "Bảng xếp hạng", marginX + (rowWidth >> 1), 10, 2);
                break;
            case 11:
                Fonts.title.drawString(g, "Nhiệm vụ", marginX + (rowWidth >> 1), 10, 2);
                break;
            case 13:
                break;
            case 14: //nap tien
                Fonts.title.drawString(g, "Nạp tiền", marginX + (rowWidth >> 1), 10, 2);
                break;
            case 15: //biet doi
                Fonts.title.drawString(g, "Biệt đội", marginX + (rowWidth >> 1), 10, 2);
                break;
            case 17: //chon ban do
                Fonts.title.drawString(g, "Chọn map", marginX + (rowWidth >> 1), 10, 2);
                break;
            case 22: //achievement
                Fonts.title.drawString(g, "Thành tích", marginX + (rowWidth >> 1), 10, 2);
                break;
            case 25:
                Fonts.title.drawString(g, Strings.mapPrefix() + " " + MapScreen.mapName, marginX + (rowWidth >> 1), 10, 2);
                break;
            case 26:
                Fonts.title.drawString(g, "Chọn chiến trường", marginX + (rowWidth >> 1), 10, 2);
                break;

        }
    }

    /**
     * Two overlapping black rectangles form a box with 6px notches at the corners, and a white
     * fill inset by 1px sits on top. The 7x6 corner piece then fills each notch, using transforms
     * 0, 2 (mirror), 6 (rotate 270) and 3 (rotate 180) for the top-left, top-right, bottom-left
     * and bottom-right corners.
     */
    public static void drawFrame(Graphics g, int x, int y, int w, int h, int style, boolean filled) {
        g.setColor(0);
        g.fillRect(x + 6, y, w - 14 + 1, h);
        g.fillRect(x, y + 6, w, h - 12 + 1);
        g.setColor(0xFFFFFF);
        g.fillRect(x + 6, y + 1, w - 12, h - 2);
        g.fillRect(x + 1, y + 6, w - 2, h - 12);
        g.drawRegion(bd3Image, 0, 0, 7, 6, 0, x, y, 0);
        g.drawRegion(bd3Image, 0, 0, 7, 6, 2, x + w - 7, y, 0);
        // Rotated by 270 the corner piece is 6 wide and 7 tall, hence the y + h - 7 offset here
        // and y + h - 6 for the 180-degree corner.
        g.drawRegion(bd3Image, 0, 0, 7, 6, 6, x, y + h - 7, 0);
        g.drawRegion(bd3Image, 0, 0, 7, 6, 3, x + w - 7, y + h - 6, 0);
    }

    public final void closeScreen() {
        final Sprites2 prevScreen = GameCanvas.mainMenu;
        if (GameCanvas.currentScreen instanceof GameSettings) {
            GameCanvas.menuBar.visible = false;
        }
        if (this == GameCanvas.popupMenu) {
            GameCanvas.popupMenu = null;
        }
        // Keys and drag state are cleared so no input carried over from this screen reaches the
        // next one.
        GameCanvas.resetKeys();
        dragStartPos = 0;
        dragFrames = 0;
        this.active2 = false;
        // In buy mode on tab 1 of mode 21, closing only leaves buy mode and returns to the first
        // page. The screen itself stays open, since dirty and active3 are left unchanged.
        if (this.mode2 == 21 && this.tab == 1 && this.buyMode) {
            this.buyMode = false;
            this.resetRelays();
            pageIndex2 = 0;
            scrollOffset = 0;
            // On touch devices nothing is preselected (-1); with keys, the first row is.
            selectedIndex = GameCanvas.isTouch ? -1 : 0;
            return;
        }
        // A normal close clears dirty and sets active3.
        this.dirty = false;
        this.active3 = true;
    }

}
