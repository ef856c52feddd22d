/*
 * Draws the rows of a scrollable list panel whose kind is picked by type, with one draw method per
 * kind: shop stock, inventory, offers, entries, stats and rankings. Each method clips to the view
 * rectangle, translates by -scrollY and fills a band per row, giving the selected row
 * selectedRowHeight and pushing every later row down by expandHeight. The selected row then calls
 * drawPopup (the inventory calls drawDetails instead), which paints detail text or a map preview
 * and lays out a centred row of 42px buttons, storing buttonsY and buttonGap. After drawPopup the
 * callers rebuild translation and clip so the remaining rows draw inside the same view.
 */
package game3;

import javax.microedition.lcdui.Image;
import game3.coreLG.Game;

/*
 * Scrollable list panel: shop stock, inventory, offers, entries, stats and rankings,
 * each row expandable into a detail popup with buttons.
 */
public final class ListPanel implements Screen {
    public boolean shown;
    public int x;
    public int y;
    public int width;
    public int height;
    private int rowHeight;
    /**
     * Vertical scroll offset used by every draw method's translate; the shop list reads values
     * below 0 or above maxScrollY as an overscroll that shows a hint or a loading indicator.
     */
    public int scrollY;
    /**
     * Largest normal scroll offset; the shop list tests bottom overscroll against it only when it
     * is 0 or more.
     */
    private int maxScrollY;
    /**
     * Horizontal offset taken off again when the translation is rebuilt after a popup, so the net
     * horizontal translation is x - slideX.
     */
    private int slideX;
    /**
     * Strip of 14px-high rank frames; drawRankingList derives the frame count from the image
     * height.
     */
    private static Image rankIcons;
    public static Image panelImage;
    public int type;
    public int tab;
    public String[][] tabLabels;
    public int[] pageCounts;
    public int[] tabSelections;
    private String[][] tabDescriptions;
    public String[][] tabCaptions;
    public String[][][] tabDetails;
    /**
     * Vertical strip of 15px durability frames, indexed 0 to 4 by the inventory list.
     */
    private static Image durabilityIcons;
    public int rowCount;
    public MenuCommand[] commands;
    public MenuCommand[] altCommands;
    private static Image buttonImage;
    private static Image buttonSelectedImage;
    private static Image buttonDisabledImage;
    public static Image coinIcon;
    public static Image gemIcon;
    private static Image headerIcon;
    public static Image timerBlinkIcon;
    private static Image timerIcon;
    /**
     * Width of each row's background band, static and so shared by every panel.
     */
    public static int rowWidth;
    private int viewX;
    private int viewY;
    public int viewWidth;
    private int viewHeight;
    /**
     * Row index that is highlighted and expanded; rows after it are offset by expandHeight.
     */
    private int selectedIndex;
    private String message;
    private boolean buttonsDisabled;
    /**
     * Top of the popup's button row, recomputed on every popup draw.
     */
    private int buttonsY;
    /**
     * Gap between and around the 42px buttons, recomputed on every popup draw.
     */
    private int buttonGap;
    private int selectedButton;
    /**
     * Extra height inserted below the selected row; every later row's y moves down by this amount.
     */
    private int expandHeight;
    public DataList entries;
    private String[] statNames;
    public static Image[] itemIcons;
    private int[] statValues;
    private int[] statBonus;
    private static Image cursorImage;
    public boolean popupVisible;
    private String[] entrySubtitles;
    private DataList buttons;
    /**
     * One label array per button; a single entry is drawn vertically centred, several entries are
     * stacked 10px apart.
     */
    private String[][] buttonLabels;
    public DataList rankings;
    private DataList offers;
    /**
     * Popup text lines: "--" lines become rules, "|" lines carry a color code and optional
     * alignment, other lines reuse the last color.
     */
    private String[] detailLines;
    /**
     * Background height of the selected row, used in place of rowHeight - 1.
     */
    private int selectedRowHeight;
    /**
     * Width of the detail popup; its buttons are spread over detailWidth + 2.
     */
    private int detailWidth;
    /**
     * Per-stat extra amount shown as " (+n)" after the value when positive.
     */
    public byte[] statExtra;
    /**
     * When set, the popup is drawn 10px below the requested top.
     */
    private boolean extraMargin;

    // Draws the popup under the selected row: either a map preview or the detail text, then the buttons.
    private void drawPopup(Graphics g, int left, int top) {
        if (extraMargin) {
            top += 10;
        }
        // The margin shift above runs before this check but only matters when the popup is drawn.
        if (!popupVisible) {
            return;
        }
        // Type 11 has no popup, type 17 shows a map preview, and any other type shows detailLines.
        switch (this.type) {
            case 11:
                return;
            case 17:
                {
                    // Counts maps whose name starts with "Boss" anywhere in the list. In game mode
                    // 4 the selection indexes into the boss maps: 10 maps with 3 bosses and
                    // selectedIndex 1 pick element 10 - 3 + 1 = 8; other modes use selectedIndex
                    // directly.
                    int bossCount = 0;
                    for (int index = 0; index < MapManager.mapFiles.size(); index++) {
                        MapData map;
                        if ((map = (MapData) MapManager.mapFiles.elementAt(index)).name.startsWith("Boss")) {
                            bossCount++;
                        }
                    }
                    // boss maps are stored after the regular ones
                    MapData selectedMap = (MapData) MapManager.mapFiles.elementAt(Options.gameMode != 4
                            ? selectedIndex : MapManager.mapFiles.size() - bossCount + selectedIndex);
                    // A 100x50 box centred on the panel's middle; the clip is set 2px inside it so
                    // the map icon, centred at top + 25, stays within the box.
                    drawBox(g, left + (width >> 1) - 50, top, 100, 50, 16777215, false);
                    g.setClip(left + (width >> 1) - 48, top + 2, 96, 46);
                    Icons.drawIcon(g, selectedMap.iconId, left + (width >> 1), top + 25, 0, 3, false);
                    // Restores the view clip; viewY + scrollY in the translated space is the
                    // view's on-screen top because the list is translated by -scrollY.
                    g.setClip(viewX, viewY + scrollY, viewWidth, viewHeight);
                    // Buttons start 12px under the 50px preview box.
                    buttonsY = top + 62;
                    int size;
                    if (buttons != null && (size = buttons.size()) != 0) {
                        // Spreads size buttons of width 42 with equal gaps, counted from 0 rather
                        // than from left: width 240 and 3 buttons give (240 - 126) / 4 = 28,
                        // placing buttons at 28, 98 and 168.
                        buttonGap = (width - size * 42) / (size + 1);
                        int buttonX = buttonGap;
                        for (int index = 0; index < size; index++) {
                            if (index == selectedButton) {
                                g.drawImage(buttonSelectedImage, buttonX, buttonsY, 0);
                            } else {
                                g.drawImage(buttonImage, buttonX, buttonsY, 0);
                            }
                            // Multi-line labels start 2px down and step 10px per line; a single
                            // line sits at +8, all centred on buttonX + 21, the middle of the
                            // button.
                            if (buttonLabels[index].length != 1) {
                                for (int part = 0; part < buttonLabels[index].length; part++) {
                                    Font.plainFont.drawString(g, buttonLabels[index][part], buttonX + 21, buttonsY + part * 10 + 2, 2);
                                }
                            } else {
                                Font.plainFont.drawString(g, buttonLabels[index][0], buttonX + 21, buttonsY + 8, 2);
                            }
                            buttonX = buttonX + buttonGap + 42;
                        }
                        return;
                    }
                    return;
                }
            default:
                {
                    if (detailLines == null) {
                        return;
                    }
                    int popupX = left;
                    int popupY = top;
                    int innerWidth = detailWidth + 2;
                    // Text and buttons are drawn only when both the popup's left and top are
                    // positive.
                    if (popupX > 0 && popupY > 0) {
                        int lastColor = -1;
                        for (int line = 0; line < detailLines.length; line++) {
                            // The rule is 1px high, inset 10px on each side, at the middle of its
                            // 12px line.
                            if (detailLines[line].startsWith("--")) {
                                g.setColor(16777215);
                                g.fillRect(left + 10, top + 3 + line * 12 + 6, innerWidth - 20, 1);
                            } else {
                                Font font = Font.plainFont;
                                int align = 2;
                                String text = detailLines[line];
                                int color;
                                // "|color|text" or "|color|align|text"; the color carries over to following lines
                                if (detailLines[line].startsWith("|")) {
                                    // parts[1] is always read as the color; a 3-part split takes
                                    // its text from parts[2], a 4-part split takes alignment from
                                    // parts[2] and text from parts[3], and any other length keeps
                                    // the whole raw line as text. A non-numeric color or alignment
                                    // makes Integer.parseInt throw NumberFormatException.
                                    String[] parts;
                                    if ((parts = Format.split(detailLines[line], "|", 0)).length == 3) {
                                        text = parts[2];
                                    }
                                    if (parts.length == 4) {
                                        text = parts[3];
                                        align = Integer.parseInt(parts[2]);
                                    }
                                    lastColor = color = Integer.parseInt(parts[1]);
                                } else {
                                    color = lastColor;
                                }
                                // Maps color codes to fonts; -1 (no code seen yet) and any
                                // unlisted code such as 6 keep plainFont.
                                switch (color) {
                                    case -1:
                                        font = Font.plainFont;
                                        break;
                                    case 0:
                                        font = Font.selectedFont;
                                        break;
                                    case 1:
                                        font = Font.accentFont;
                                        break;
                                    case 2:
                                        font = Font.headerFont;
                                        break;
                                    case 3:
                                        font = Font.highlightFont;
                                        break;
                                    case 4:
                                        font = Font.infoFont;
                                        break;
                                    case 5:
                                        font = Font.levelFont;
                                        break;
                                    case 7:
                                        font = Font.specialFont;
                                        break;
                                    default:
                                        break;
                                }
                                // Alignment 2 anchors at the popup's centre, 1 at 10px in from its
                                // right edge, and any other value at 10px in from its left edge.
                                if (align == 2) {
                                    font.drawString(g, text, left + detailWidth / 2, top + 3 + line * 12, align);
                                } else if (align == 1) {
                                    font.drawString(g, text, left + detailWidth - 10, top + 3 + line * 12, align);
                                } else {
                                    font.drawString(g, text, left + 10, top + 3 + line * 12, align);
                                }
                            }
                        }
                        // Buttons go 8px below the last 12px text line, so 4 lines put them at top
                        // + 56.
                        buttonsY = top + detailLines.length * 12 + 8;
                        int size = buttons.size();
                        // Unlike the map preview, buttons are offset from popupX: detailWidth 198
                        // gives innerWidth 200, and 2 buttons get (200 - 84) / 3 = 38, at popupX +
                        // 38 and popupX + 118.
                        this.buttonGap = (innerWidth - size * 42) / (size + 1);
                        int buttonX = popupX + this.buttonGap;
                        for (int index = 0; index < size; index++) {
                            // Only type 22 honours buttonsDisabled, drawing every button with the
                            // disabled image and hiding the selection.
                            if (this.type == 22) {
                                if (buttonsDisabled) {
                                    g.drawImage(buttonDisabledImage, buttonX, buttonsY, 0);
                                } else if (index == selectedButton) {
                                    g.drawImage(buttonSelectedImage, buttonX, buttonsY, 0);
                                } else {
                                    g.drawImage(buttonImage, buttonX, buttonsY, 0);
                                }
                            } else if (index == selectedButton) {
                                g.drawImage(buttonSelectedImage, buttonX, buttonsY, 0);
                            } else {
                                g.drawImage(buttonImage, buttonX, buttonsY, 0);
                            }
                            if (buttonLabels[index].length != 1) {
                                for (int part = 0; part < buttonLabels[index].length; part++) {
                                    Font.plainFont.drawString(g, buttonLabels[index][part], buttonX + 21, buttonsY + part * 10 + 2, 2);
                                }
                            } else {
                                Font.plainFont.drawString(g, buttonLabels[index][0], buttonX + 21, buttonsY + 8, 2);
                            }
                            buttonX = buttonX + this.buttonGap + 42;
                        }
                        return;
                    }
                    return;
                }
        }
    }

    /**
     * Draws the current tab's stock from PlayerData.shopItems[tab], one row per index up to
     * rowCount.
     */
    private void drawShopList(Graphics g) {
        g.setClip(this.viewX, viewY, viewWidth, viewHeight);
        // pull-to-load hints when the list is dragged past its ends
        if (equals(Game.currentPanel) && pageCounts[tab] > 1 && Game.showScrollHints) {
            if (scrollY < -50) {
                Game.drawLoading(this.viewX + viewWidth / 2, viewY + 30, g);
            } else if (scrollY < 0) {
                Font.rowFont.drawString(g, Strings.topHint(), this.viewX + viewWidth / 2, viewY + 15, 2);
            } else if (maxScrollY >= 0) {
                if (scrollY > maxScrollY + 50) {
                    Game.drawLoading(this.viewX + viewWidth / 2, viewY + viewHeight - 30, g);
                } else if (scrollY > maxScrollY) {
                    Font.rowFont.drawString(g, Strings.bottomHint(), this.viewX + viewWidth / 2, viewY + viewHeight - 25, 2);
                }
            }
        }
        // Translation comes after the hints so they stay fixed to the view while rows scroll.
        g.translate(0, -scrollY);
        g.setColor(0);
        if (PlayerData.shopItems[tab] == null) {
            return;
        }
        if (PlayerData.shopItems[tab].length == 0) {
            return;
        }
        // rowCount may exceed the stock array; such rows get a background but no content.
        for (int row = 0; row < rowCount; row++) {
            int rowX = this.viewX;
            int iconY = viewY + row * rowHeight;
            int innerHeight = rowHeight - 1;
            int textX = this.viewX + 28;
            int rowY = viewY + row * rowHeight;
            int textWidth = viewWidth - 28;
            int fillHeight = rowHeight - 1;
            Font font = Font.rowFont;
            if (row == selectedIndex) {
                fillHeight = selectedRowHeight;
                font = Font.highlightFont;
                // The selected row's clip covers its own band plus expandHeight, so popup content
                // stays inside its expanded area.
                g.setClip(2 + x, rowY, viewWidth, innerHeight + expandHeight);
            }
            // Rows below the selection move down by expandHeight: rowHeight 25, expandHeight 60
            // and selectedIndex 2 put row 3 at viewY + 75 + 60.
            if (row > selectedIndex) {
                iconY += expandHeight;
                rowY += expandHeight;
            }
            g.setColor(row == selectedIndex ? 24725 : 11657202);
            g.fillRect(2 + x, rowY, rowWidth, fillHeight);
            ItemSlot slot;
            if (row < PlayerData.shopItems[tab].length && (slot = PlayerData.shopItems[tab][row]) != null && slot.item != null) {
                // Category 5 items are shifted 5px right for the icon and 12px for the name.
                Icons.drawIcon(g, slot.item.iconId, rowX + 14 + (slot.item.category == 5 ? 5 : 0), iconY + innerHeight / 2, 0, 3, true);
                int indent = slot.item.category != 5 ? 0 : 7;
                font.drawString(g, slot.item.name, textX + 5 + indent + (slot.item.category == 5 ? 5 : 0), rowY + 5, 0);
                // Stock quantity is overlaid on the icon when positive.
                if (slot.quantity > 0) {
                    Font.highlightFont.drawOutlined(g, String.valueOf(slot.quantity), rowX + 23, iconY + 10, 0, Font.rowFont);
                }
                if (slot.goldPrice > 0) {
                    Font.highlightFont.drawOutlined(g, slot.goldPriceText, textX + textWidth - 22, rowY + 7, 1, Font.rowFont);
                    g.drawImage(coinIcon, textX + textWidth - 19, rowY + 5, 0);
                    if (slot.gemPrice > 0 && selectedIndex == row) {
                        Font.highlightFont.drawOutlined(g, slot.gemPriceText, textX + textWidth - 22, rowY + 22, 1, Font.rowFont);
                        g.drawImage(gemIcon, textX + textWidth - 19, rowY + 21, 0);
                    }
                } else if (slot.gemPrice > 0) {
                    Font.highlightFont.drawOutlined(g, slot.gemPriceText, textX + textWidth - 22, rowY + 7, 1, Font.rowFont);
                    g.drawImage(gemIcon, textX + textWidth - 19, rowY + 6, 0);
                }
                if (row == selectedIndex) {
                    drawPopup(g, 2 + x, rowY + rowHeight - 1);
                    // restore the list's translation and clip after the popup
                    g.translate(-g.getTranslateX(), -g.getTranslateY());
                    g.translate(-slideX, 0);
                    g.translate(x, 0);
                    g.setClip(-1000, -1000, 2000, 2000);
                    g.setClip(this.viewX, viewY, viewWidth, viewHeight);
                    g.translate(0, -scrollY);
                }
            }
        }
    }

    // Blinking timer icon for items that expire.
    private static void drawTimerIcon(Graphics g, int left, int top) {
        // Alternates every 6 frames: frames 0 to 5 of each 12 show timerIcon at (left, top),
        // frames 6 to 11 show timerBlinkIcon 10px left and 8px lower.
        if (Game.frameCount % 12 < 6) {
            g.drawImage(timerIcon, left, top, 0);
            return;
        }
        g.drawImage(timerBlinkIcon, left - 10, top + 8, 0);
    }

    // The first 7 rows are equipped items, the rest come from the bag.
    private void drawInventoryList(Graphics g) {
        g.setClip(this.viewX, viewY, viewWidth, viewHeight);
        g.translate(0, -scrollY);
        g.setColor(0);
        for (int row = 0; row < rowCount; row++) {
            int rowX = this.viewX;
            int iconY = viewY + row * rowHeight;
            int innerHeight = rowHeight - 1;
            int textX = this.viewX + 32;
            int rowY = viewY + row * rowHeight;
            int fillHeight = rowHeight - 1;
            Font font = Font.rowFont;
            if (row == selectedIndex) {
                fillHeight = selectedRowHeight;
                font = Font.highlightFont;
                g.setClip(2 + x, rowY, viewWidth, innerHeight + expandHeight);
            }
            ItemSlot slot;
            // Rows 0 to 6 read equippedItems, giving an empty row when that array is shorter; from
            // row 7 on bagItems[row - 7] is read, so bagItems must hold at least rowCount - 7
            // entries.
            if (row < 7) {
                if (row > PlayerData.equippedItems.length - 1) {
                    slot = null;
                } else {
                    slot = PlayerData.equippedItems[row];
                }
            } else {
                slot = PlayerData.bagItems[row - 7];
            }
            if (row > selectedIndex) {
                iconY += expandHeight;
                rowY += expandHeight;
            }
            // Color priority: selected row, then any equipped row, then a highlighted bag item,
            // then a selectable bag item while the current panel is type 19 or 20, else the
            // default fill.
            int rowColor = 11657202;
            if (row == selectedIndex) {
                rowColor = 24725;
            } else if (row < 7) {
                rowColor = 14281983;
            } else if (PlayerData.bagItems[row - 7] != null) {
                if (PlayerData.bagItems[row - 7].highlighted) {
                    rowColor = 16755251;
                } else if (Game.currentPanel != null && (Game.currentPanel.type == 19 || Game.currentPanel.type == 20)
                        && PlayerData.bagItems[row - 7].selectable) {
                    rowColor = 8967679;
                }
            }
            g.setColor(rowColor);
            g.fillRect(2 + x, rowY, rowWidth, fillHeight);
            if (slot != null && slot.item != null) {
                // Category 5 icons move 5px right; categories 10 and 12 move 5px left.
                int iconX = rowX + 16 + (slot.item.category == 5 ? 5 : 0)
                        + (slot.item.category != 10 && slot.item.category != 12 ? 0 : -5);
                int iconCenterY = iconY + innerHeight / 2;
                Icons.drawIcon(g, slot.item.iconId, iconX, iconCenterY, 0, 3, true);
                // Expiring items get the blinking timer and a remaining-time text: 2 days and 5
                // hours give "2n5g", a zero part is dropped, and 0 and 0 give an empty string.
                if (slot.expiring) {
                    drawTimerIcon(g, x + viewWidth - 13, iconY + 2);
                    String remaining = (slot.expireDays > 0 ? slot.expireDays + "n" : "")
                            + (slot.expireHours > 0 ? slot.expireHours + "g" : "");
                    if (row == selectedIndex) {
                        Font.selectedFont.drawString(g, remaining, x + viewWidth - 24, rowY + 5, 1);
                    } else {
                        Font.rowFont.drawString(g, remaining, x + viewWidth - 24, rowY + 5, 1);
                    }
                }
            }
            if (slot != null && slot.item != null) {
                int indent = slot.item.category != 5 ? 0 : 7;
                // A positive upgrade level is appended as " +n".
                font.drawString(g, slot.item.name + (slot.upgradeLevel > 0 ? " +" + slot.upgradeLevel : ""),
                        textX + 5 + indent + (slot.item.category == 5 ? 5 : 0), rowY + 5, 0);
                // Unlike the shop, a quantity of 1 is not shown.
                if (slot.quantity > 1) {
                    Font.highlightFont.drawOutlined(g, String.valueOf(slot.quantity), rowX + 23, iconY + 10, 0, Font.rowFont);
                }
                // durability bar, one 15px frame per 20 points
                int barFrame;
                // Durability 100 gives frame 0, 50 gives 3, and 0 to 19 give 5, which is clamped
                // to 4, the last frame; the frame is cut at y = frame * 15 and drawn at viewX +
                // viewWidth + 3, fillHeight + 3 below the row top.
                if ((barFrame = 5 - slot.durability / 20) == 5) {
                    barFrame = 4;
                }
                g.drawRegion(durabilityIcons, 0, barFrame * 15, 15, 15, 0, this.viewX + viewWidth + 3, rowY + fillHeight + 3, 40);
            }
            if (row == selectedIndex) {
                // The selected inventory row hands its top and slot to drawDetails rather than
                // drawPopup.
                drawDetails(g, rowY, slot);
            }
        }
    }

    /**
     * Draws rowCount offers read by elementAt, so offers must hold at least rowCount elements.
     */
    private void drawOfferList(Graphics g) {
        g.setClip(viewX, viewY, viewWidth, viewHeight);
        g.translate(0, -scrollY);
        g.setColor(0);
        for (int row = 0; row < rowCount; row++) {
            int innerHeight = rowHeight - 1;
            int textX = viewX + 28;
            int rowY = viewY + row * rowHeight;
            int textWidth = viewWidth - 28;
            int fillHeight = rowHeight - 1;
            Font font = Font.rowFont;
            if (row == selectedIndex) {
                fillHeight = selectedRowHeight;
                font = Font.highlightFont;
                g.setClip(2 + x, rowY, viewWidth, innerHeight + expandHeight);
            }
            if (row > selectedIndex) {
                rowY += expandHeight;
            }
            g.setColor(row == selectedIndex ? 24725 : 11657202);
            g.fillRect(2 + x, rowY, rowWidth, fillHeight);
            ShopOffer offer = (ShopOffer) offers.elementAt(row);
            font.drawString(g, offer.name, viewX + 5, rowY + 5, 0);
            // Prices are drawn from the integer values in priceFont, gold taking precedence over
            // gems; an offer with neither shows no price.
            if (offer.goldPrice > 0) {
                Font.priceFont.drawString(g, String.valueOf(offer.goldPrice), textX + textWidth - 22, rowY + 7, 1);
                g.drawImage(coinIcon, textX + textWidth - 19, rowY + 5, 0);
            } else if (offer.gemPrice > 0) {
                Font.priceFont.drawString(g, String.valueOf(offer.gemPrice), textX + textWidth - 22, rowY + 7, 1);
                g.drawImage(gemIcon, textX + textWidth - 19, rowY + 6, 0);
            }
            if (row == selectedIndex) {
                // Same popup call and translation rebuild as the shop list.
                drawPopup(g, 2 + x, rowY + rowHeight - 1);
                g.translate(-g.getTranslateX(), -g.getTranslateY());
                g.translate(-slideX, 0);
                g.translate(x, 0);
                g.setClip(-1000, -1000, 2000, 2000);
                g.setClip(viewX, viewY, viewWidth, viewHeight);
                g.translate(0, -scrollY);
            }
        }
    }

    /**
     * Draws one row per element of entries, with a subtitle from entrySubtitles at the same index.
     */
    private void drawEntryList(Graphics g) {
        g.setClip(this.viewX, viewY, viewWidth, viewHeight);
        g.translate(0, -scrollY);
        if (entries.size() == 0) {
            return;
        }
        for (int row = 0; row < entries.size(); row++) {
            int rowX = this.viewX;
            int iconY = viewY + row * rowHeight;
            int innerHeight = rowHeight - 1;
            int rowY = viewY + row * rowHeight;
            int fillHeight = rowHeight - 1;
            Font font = Font.rowFont;
            if (row == selectedIndex) {
                fillHeight = selectedRowHeight;
                font = Font.selectedFont;
                g.setClip(2 + x, rowY, viewWidth, innerHeight + expandHeight);
            }
            if (row > selectedIndex) {
                iconY += expandHeight;
                rowY += expandHeight;
            }
            g.setColor(row == selectedIndex ? 24725 : 11657202);
            g.fillRect(2 + x, rowY, rowWidth, fillHeight);
            if (entries.size() > 0) {
                // the first entry has an icon and a fixed cost
                if (row == 0) {
                    g.drawImage(headerIcon, rowX + 2, iconY + 2, 0);
                    Font.highlightFont.drawOutlined(g, "10", this.viewX + rowWidth - 30, iconY + 5, 0, Font.rowFont);
                    g.drawImage(gemIcon, this.viewX + rowWidth - 21, iconY + 6, 0);
                }
                // Row 0's title and subtitle start 30px in to leave room for the header icon, and
                // its title sits at +5 instead of +1.
                font.drawString(g, ((ListEntry) entries.elementAt(row)).title, rowX + (row == 0 ? 30 : 5), rowY + (row != 0 ? 1 : 5), 0);
                // The subtitle is hidden on the selected row while its popup is visible.
                if (row != selectedIndex || !popupVisible) {
                    font.drawString(g, entrySubtitles[row], rowX + (row == 0 ? 30 : 5), rowY + 11, 0);
                }
            }
            if (row == selectedIndex) {
                drawPopup(g, 2 + x, rowY + rowHeight - 1);
                g.translate(-g.getTranslateX(), -g.getTranslateY());
                g.translate(-slideX, 0);
                g.translate(x, 0);
                g.setClip(-1000, -1000, 2000, 2000);
                g.setClip(this.viewX, viewY, viewWidth, viewHeight);
                g.translate(0, -scrollY);
            }
        }
    }

    /**
     * Loads /item/0.png to /item/5.png once; while the array exists later calls do nothing, and
     * after releaseItemIcons the next call loads them again.
     */
    public static void loadItemIcons() {
        if (itemIcons == null) {
            itemIcons = new Image[6];
            for (int i = 0; i < itemIcons.length; i++) {
                itemIcons[i] = Game.loadImage("/item/" + i + ".png");
            }
            return;
        }
    }

    public static void releaseItemIcons() {
        // With the array gone the stat list skips its icons until loadItemIcons runs again.
        itemIcons = null;
    }

    /**
     * Draws one row per statNames entry; statValues, statExtra and statBonus are read at the same
     * index, so each must be at least as long.
     */
    private void drawStatList(Graphics g) {
        g.setClip(this.viewX, viewY, viewWidth, viewHeight);
        g.translate(0, -scrollY);
        for (int row = 0; row < statNames.length; row++) {
            int rowX = this.viewX;
            int iconY = viewY + row * rowHeight;
            int innerHeight = rowHeight - 1;
            int textX = this.viewX + 32;
            int rowY = viewY + row * rowHeight;
            int fillHeight = rowHeight - 1;
            Font font = Font.rowFont;
            Font valueFont = Font.rowFont;
            if (row == selectedIndex) {
                fillHeight = selectedRowHeight;
                valueFont = font = Font.activeFont;
                g.setClip(2 + x, rowY, viewWidth, innerHeight + expandHeight);
            }
            if (row > selectedIndex) {
                iconY += expandHeight;
                rowY += expandHeight;
            }
            g.setColor(row == selectedIndex ? 24725 : 11657202);
            g.fillRect(2 + x, rowY, rowWidth, fillHeight);
            // Icons are centred (anchor 3) 15px in and 11px down, and skipped while the icon array
            // is not loaded.
            if (itemIcons != null && itemIcons[row] != null) {
                g.drawImage(itemIcons[row], rowX + 15, iconY + 11, 3);
            }
            font.drawString(g, statNames[row], textX + 5, rowY + 5, 0);
            // The value is anchored at width - 5, using the panel width rather than viewWidth;
            // value 12 with extra 3 reads "12 (+3)", with extra 0 just "12".
            valueFont.drawString(g, statValues[row] + (statExtra[row] > 0 ? " (+" + statExtra[row] + ")" : ""),
                    width - 5, rowY + 5, 1);
            // A positive bonus is drawn as "+n" in bonusFont, 56px past where the name starts.
            if (statBonus[row] > 0) {
                Font.bonusFont.drawString(g, "+" + statBonus[row], textX + 56, rowY + 5, 0);
            }
            if (row == selectedIndex) {
                drawPopup(g, 2 + x, rowY + rowHeight - 1);
                g.translate(-g.getTranslateX(), -g.getTranslateY());
                g.translate(-slideX, 0);
                g.translate(x, 0);
                g.setClip(-1000, -1000, 2000, 2000);
                g.setClip(this.viewX, viewY, viewWidth, viewHeight);
                g.translate(0, -scrollY);
            }
        }
    }

    // Only the rows inside the visible area are drawn.
    private void drawRankingList(Graphics g) {
        // The selected row's expansion is taken off scrollY before dividing by rowHeight.
        // The extra +1 row covers a partly visible row at the bottom. When scrollY is
        // negative, first is clamped to 0.
        int first = (scrollY - expandHeight) / rowHeight;
        // With scrollY 100, expandHeight 40, rowHeight 25 and viewHeight 200, first is 60 / 25 = 2
        // and last is 300 / 25 + 1 = 13, then last is capped at rankings.size().
        int last = (scrollY + viewHeight) / rowHeight + 1;
        if (first < 0) {
            first = 0;
        }
        if (last > rankings.size()) {
            last = rankings.size();
        }
        g.setClip(this.viewX, viewY, viewWidth, viewHeight);
        g.translate(0, -scrollY);
        for (int row = first; row < last; row++) {
            RankEntry entry = (RankEntry) rankings.elementAt(row);
            int rowX = this.viewX;
            int iconY = viewY + row * rowHeight;
            int innerHeight = rowHeight - 1;
            int textX = this.viewX + 32;
            int rowY = viewY + row * rowHeight;
            int fillHeight = rowHeight - 1;
            Font font = Font.rowFont;
            if (row == selectedIndex) {
                fillHeight = selectedRowHeight;
                font = Font.selectedFont;
                g.setClip(2 + x, rowY, viewWidth, innerHeight + expandHeight);
            }
            if (row > selectedIndex) {
                iconY += expandHeight;
                rowY += expandHeight;
            }
            // Entries with id -1 are never highlighted; from row 1 on they show only their name in
            // headerFont as a section header, while at row 0 they get the normal layout without a
            // score.
            g.setColor(row == selectedIndex && entry.id != -1 ? 24725 : 11657202);
            g.fillRect(2 + x, rowY, rowWidth, fillHeight);
            if (entry.id == -1 && row != 0) {
                Font.headerFont.drawString(g, entry.name, this.viewX + 5, rowY + 5, 0);
            } else {
                // rank icons are stacked 14px frames, highest rank at the top
                try {
                    // A 70px strip holds 5 frames: rank 1 gives frame 4, drawn from y 42, and rank
                    // 4 gives frame 1, drawn from y 0. If this throws, the catch draws the frame
                    // at y 0.
                    int frame = Graphics.imageHeight(rankIcons) / 14 - entry.rank;
                    g.drawRegion(rankIcons, 0, 14 * (frame - 1), 12, 14, 0, rowX + 10, iconY + 11, 3);
                } catch (Exception e) {
                    g.drawRegion(rankIcons, 0, 0 * entry.rank, 12, 14, 0, rowX + 10, iconY + 11, 3);
                }
                Font.levelFont.drawString(g, entry.levelText, rowX + 21, rowY + 5, 0);
                font.drawString(g, entry.name, textX + 8, rowY + 5, 0);
                if (entry.id != -1) {
                    Font.highlightFont.drawOutlined(g, String.valueOf(entry.score), this.viewX + viewWidth - 5, rowY + 5, 1, Font.rowFont);
                }
            }
            if (row == selectedIndex) {
                // Same popup call and translation rebuild as the other lists, so rows after the
                // selection keep the full view clip.
                drawPopup(g, 2 + x, rowY + rowHeight - 1);
                g.translate(-g.getTranslateX(), -g.getTranslateY());
                g.translate(-slideX, 0);
                g.translate(x, 0);
                g.setClip(-1000, -1000, 2000, 2000);
                g.setClip(this.viewX, viewY, viewWidth, viewHeight);
                g.translate(0, -scrollY);
            }
        }
    }
}
