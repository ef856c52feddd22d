/*
 * Draws a full-screen game menu panel whose layout is chosen by menuType and tabIndex. paint
 * shifts the Graphics by the slide offset and the panel position. It then draws the framed
 * background, a title picked per menu and tab, the currency status bar and the tab bar. Next it
 * hands the list area to one content painter per menu and tab, inside a try block that drops any
 * exception. Dialogs, the overlay (only once the slide has settled) and a visible popup are drawn
 * last, on top. paintTeamItems shows the row layout: rows scroll by scrollOffset, the selected row
 * grows by expandHeight and the rows after it are pushed down.
 */
package game4;

import game4.coreLG.Game;
import game4.coreLG.MyMidlet;

import javax.microedition.lcdui.Image;

/**
 * Holds the state for one menu screen (geometry, scroll, selection, per-tab pages and the data
 * lists) and paints it from that state, with menuType and tabIndex choosing both the title and the
 * content painter.
 */
public final class MenuPanel implements Scrollable
{
    public int panelX;
    public int panelY;
    public int panelWidth;
    public int panelHeight;
    /**
     * Vertical spacing of list rows; row i starts at listY + i * rowHeight, and the row fill is
     * one pixel shorter so a gap line separates rows.
     */
    private int rowHeight;
    /**
     * Scroll amount subtracted from the y of every list row through g.translate(0, -scrollOffset)
     * in the list painters.
     */
    public int topOffset;
    public int scrollOffset;
    /**
     * Horizontal position the slide is heading for; the overlay is painted only when slideX has
     * reached this value.
     */
    private int slideTargetX;
    /**
     * Current horizontal slide position; paint translates by -slideX, so a larger value moves the
     * whole panel further left.
     */
    private int slideX;
    /**
     * Sheet of 7x7 status icons stacked vertically, cut out with drawRegion at source y 0, 7 or
     * 14.
     */
    public static Image statusIcons;
    /**
     * Selects the title text in the first switch of paint and the content painter in the second
     * one; values without a case get no title or no content.
     */
    public int menuType;
    public int tabIndex;
    public String[][] captions;
    /**
     * Number of pages per tab; in menus 0 and 1 the page counter is added to the title only when
     * this is above 1.
     */
    public int[] pageCounts;
    /**
     * Zero-based current page per tab, shown one-based in the title.
     */
    public int[] currentPages;
    private static String[][] labels;
    public String[][] details;
    public String[][][] pages;
    /**
     * Number of rows the list painters loop over; in menu 21 it also bounds selectedIndex when
     * picking a list entry.
     */
    public int itemCount;
    private Slot currentSlot;
    public Slot[] slots;
    public Slot[] extraSlots;
    public ItemList primaryList;
    public ItemList secondaryList;
    public Card[] ownItems;
    /**
     * Team support items drawn by paintTeamItems; when null, the menu 21 tab 3 title falls back to
     * a fixed buy-in-shop message, and the rows get their background but no icon or text.
     */
    public Card[] teamItems;
    /**
     * Drawn over everything else in paint, but only while the slide is at its target.
     */
    private MenuItem overlay;
    public static Image coinIcon;
    public static Image gemIcon;
    public static Image capacityIcon;
    private static Image panelImage;
    /**
     * Zero-based page shown one-based over pageTotal in the menu 21 tab 2 header.
     */
    public byte pageIndex;
    public byte pageTotal;
    /**
     * Width used to fill list rows and, in menu 24, to center the hint lines.
     */
    public static int rowWidth;
    private int listX;
    private int listY;
    public int listWidth;
    private int listHeight;
    /**
     * Index of the highlighted list row; it gets the title font, a different fill color,
     * selectedRowHeight and the detail box.
     */
    private int selectedIndex;
    /**
     * In menu 21 tab 0 the header shows the selected list entry instead of the slot summary while
     * this is set.
     */
    public boolean listMode;
    /**
     * In menu 21 tab 0 the header shows rank, level and count instead of the slot image and
     * wrapped text while this is set.
     */
    public boolean detailMode;
    /**
     * In menu 21 tab 0 a non-null value makes paint use paintSlotTexts instead of paintSlotList.
     */
    private String[][] tabData;
    private boolean pending;
    /**
     * Extra height added under the selected row for its detail box; every later row is shifted
     * down by this amount.
     */
    private int expandHeight;
    /**
     * Fighter shown in menu 28; when null, both its title and its content are skipped.
     */
    private Fighter viewedFighter;
    /**
     * Painted last, above the overlay, and only while its visible flag is set.
     */
    public ColorTable popup;
    private boolean loaded;
    /**
     * Its size decides the menu 9 title: an empty list gets a fixed no-friends text instead of the
     * choose-player text.
     */
    private ItemList friendList;
    /**
     * Fill height of the selected row, used in place of rowHeight - 1.
     */
    private int selectedRowHeight;
    /**
     * Guards currentSlot in the menu 21 tab 1 header; when false a fixed no-slot text is drawn
     * instead.
     */
    public boolean hasCurrentSlot;
    private static String[][] cachedTexts;

    /**
     * Paints the whole panel in a fixed order: frame, title, status bar, tab bar, content,
     * dialogs, overlay, popup. Later layers cover earlier ones, so this order must be kept.
     */
    public final void paint(final Graphics g)
    {
        // Moves the origin by minus the canvas size before the slide and panel offsets are
        // applied, so every later coordinate is relative to that shifted origin.
        g.translate(-g.getWidth(), -g.getHeight());
        g.translate(-slideX, 0);
        g.translate(panelX, 0);
        // Opens the clip to a 2000x2000 area around the origin so earlier clipping does not cut
        // off the frame.
        g.setClip(-1000, -1000, 2000, 2000);
        // panel frame: outer border, inner border, background
        g.setColor(16498);
        g.fillRect(panelX, 0, panelWidth, panelHeight);
        g.setColor(29357);
        g.fillRect(panelX + 1, 1, panelWidth - 2, panelHeight - 2);
        g.setColor(7852020);
        g.fillRect(panelX + 2, 2, panelWidth - 4, panelHeight - 4);
        // title bar
        g.setColor(40416);
        g.fillRect(panelX + 1, 30, panelWidth - 2, 28);
        switch (menuType)
        {
            case 0:
            case 1:
                // Tabs below Fighter.equipTabs.length are inventory tabs, and the one equal to it
                // is the equipment tab, matching the content switch below.
                if (tabIndex <= Fighter.equipTabs.length - 1)
                {
                    String title = "Ch\u1ecdn m\u1ed9t v\u1eadt ph\u1ea9m";
                    // Adds a page counter only when the tab has more than one page; e.g.
                    // currentPages 0 and pageCounts 3 turn the title into it plus " (Trang 1/3)".
                    if (pageCounts[tabIndex] > 1)
                    {
                        title = new StringBuffer(String.valueOf(title)).append(" (Trang ").append(currentPages[tabIndex] + 1)
                                .append("/").append(pageCounts[tabIndex]).append(")").toString();
                    }
                    Fonts.body.drawText(g, title, panelX + (panelWidth >> 1), 38, 2);
                    break;
                }
                Fonts.body.drawText(g, "Trang b\u1ecb", panelX + (panelWidth >> 1), 38, 2);
                break;

            case 2:
            case 4:
            case 5:
                Fonts.body.drawText(g, "Ch\u1ecdn m\u1ed9t v\u1eadt ph\u1ea9m", panelX + (panelWidth >> 1), 38, 2);
                break;

            case 7:
                Fonts.body.drawText(g, "Ch\u1ecdn ti\u1ec1m n\u0103ng", panelX + (panelWidth >> 1), 38, 2);
                break;

            case 8:
                Fonts.body.drawText(g, "Ch\u1ecdn ph\u00f2ng \u0111\u1ec3 ch\u01a1i", panelX + (panelWidth >> 1), 38, 2);
                break;

            case 9:
                if (friendList.size() == 0)
                {
                    Fonts.body.drawText(g, "Ch\u01b0a c\u00f3 b\u1ea1n b\u00e8", panelX + (panelWidth >> 1), 38, 2);
                    break;
                }
                Fonts.body.drawText(g, "Ch\u1ecdn ng\u01b0\u1eddi ch\u01a1i", panelX + (panelWidth >> 1), 38, 2);
                break;

            case 10:
                Fonts.body.drawText(g, "Ch\u1ecdn ng\u01b0\u1eddi ch\u01a1i", panelX + (panelWidth >> 1), 38, 2);
                break;

            case 11:
                Fonts.body.drawText(g, "Ch\u1ecdn nhi\u1ec7m v\u1ee5", panelX + (panelWidth >> 1), 38, 2);
                break;

            case 12:
                Fonts.body.drawText(g, "Ch\u1ecdn \u0111\u1ed9i", panelX + (panelWidth >> 1), 38, 2);
                break;

            case 13:
                Fonts.body.drawText(g, "Ch\u1ecdn th\u00e0nh vi\u00ean", panelWidth >> 1, 38, 2);
                break;

            case 14:
                Fonts.body.drawText(g, "Ch\u1ecdn m\u1ec7nh gi\u00e1", panelX + (panelWidth >> 1), 38, 2);
                break;

            case 16:
                // Tab 0 shows a fixed title, and tab 1 shows the range label followed by
                // Game.levelRange as "from-to", e.g. "label 10-20".
                if (tabIndex == 0)
                {
                    Fonts.body.drawText(g, "Ch\u1ecdn m\u1ed9t v\u1eadt ph\u1ea9m", panelX + (panelWidth >> 1), 38, 2);
                }
                if (tabIndex == 1)
                {
                    Fonts.body.drawText(g,
                            new StringBuffer(String.valueOf(ItemData.getRangeLabel())).append(" ").append(Game.levelRange.from)
                            .append("-").append(Game.levelRange.to).toString(), panelX + (panelWidth >> 1), 38, 2);
                }
                break;

            case 17:
            case 26:
                Fonts.body.drawText(g, "Ch\u1ecdn b\u1ea3n \u0111\u1ed3 chi\u1ebfn \u0111\u1ea5u", panelX + (panelWidth >> 1), 38, 2);
                break;

            case 18:
                Fonts.body.drawText(g, "B\u1ea3ng x\u1ebfp h\u1ea1ng", panelX + (panelWidth >> 1), 38, 2);
                break;

            case 21:
                if (tabIndex == 0)
                {
                    if (tabIndex == 0)
                    {
                        // With no slot, only the empty text is drawn; otherwise listMode decides
                        // between the slot summary and the selected list entry.
                        if (Fighter.instance.slot == null)
                        {
                            Fonts.title.drawText(g, ItemData.getEmptyText(), listWidth / 2, 36, 2);
                        }
                        else if (!listMode)
                        {
                            if (!detailMode)
                            {
                                Slot slot;
                                if ((slot = Fighter.instance.slot) != null)
                                {
                                    Fonts.title.drawText(g, slot.image, panelWidth / 2, 32, 2);
                                    Drawing.drawWrapped(g, slot.text, 0, 44, listWidth - 5, rowHeight, Fonts.body);
                                }
                            }
                            else
                            {
                                Slot slot = Fighter.instance.slot;
                                Fonts.title.drawText(g, slot.image, 5, 32, 0);
                                Fonts.body.drawText(g,
                                        new StringBuffer(String.valueOf(ItemData.getRankLabel())).append(" ").append(slot.rank).toString(),
                                        panelWidth - 5, 32, 1);
                                Fonts.body.drawText(g,
                                        new StringBuffer(String.valueOf(ItemData.getLevelLabel())).append(": ").append(slot.level).toString(),
                                        5, 44, 0);
                                Fonts.num.drawText(g, new StringBuffer(String.valueOf(slot.count)).append("/").append(slot.maxCount).toString(),
                                        panelWidth - 5, 44, 1);
                            }
                        }
                        else if (selectedIndex >= 2 && selectedIndex <= itemCount - 1)
                        {
                            // the first two rows are not list entries
                            ((ListEntry) ListEntry.entries.elementAt(selectedIndex - 2)).paint(g, 5, 32, true);
                        }
                    }
                }
                if (tabIndex == 1)
                {
                    if (!hasCurrentSlot)
                    {
                        Fonts.title.drawText(g, ItemData.getNoSlotText(), panelWidth / 2, 37, 2);
                    }
                    else
                    {
                        Slot slot = currentSlot;
                        Fonts.title.drawText(g, slot.image, 5, 32, 0);
                        Fonts.body.drawText(g, new StringBuffer(String.valueOf(ItemData.getLevelLabel())).append(": ").append(slot.level).toString(), 5,
                                44, 0);
                        Fonts.num.drawText(g, new StringBuffer(String.valueOf(slot.count)).append("/").append(slot.maxCount).toString(),
                                panelWidth - 5, 44, 1);
                    }
                }
                if (tabIndex == 2)
                {
                    // Reads Fighter.instance.slot directly, with no null check in this tab.
                    Fonts.title.drawText(g, Fighter.instance.slot.image, 5, 32, 0);
                    Fonts.body.drawText(g, new StringBuffer(String.valueOf(ItemData.getRankLabel())).append(": ").append(Fighter.instance.slot.rank).toString(), 5,
                            44, 0);
                    // Shows the page as pageIndex + 1 over pageTotal, e.g. pageIndex 0 and
                    // pageTotal 4 give "label 1/4".
                    Fonts.num.drawText(g,
                            new StringBuffer(String.valueOf(ItemData.getPageLabel())).append(" ").append(pageIndex + 1).append("/")
                            .append(pageTotal).toString(), panelWidth - 5, 44, 1);
                }
                if (tabIndex == 3)
                {
                    if (teamItems == null)
                    {
                        Fonts.title.drawText(g, "V\u1eadt ph\u1ea9m h\u1ed7 tr\u1ee3 \u0111\u1ed9i", 5, 32, 0);
                        Fonts.body.drawText(g, "Vui l\u00f2ng mua t\u1ea1i c\u1eeda h\u00e0ng", 5, 44, 0);
                        // Leaves the switch after the two fallback lines, so the in-use title is
                        // drawn only when teamItems exists.
                        break;
                    }
                    Fonts.title.drawText(g, "V\u1eadt ph\u1ea9m h\u1ed7 tr\u1ee3 \u0111ang d\u00f9ng", panelWidth / 2, 35, 2);
                }
                break;

            case 22:
                Fonts.body.drawText(g, "Ho\u00e0n th\u00e0nh nhi\u1ec7m v\u1ee5 \u0111\u1ec3 nh\u1eadn th\u01b0\u1edfng",
                        panelX + (panelWidth >> 1), 38, 2);
                break;

            case 23:
                if (tabIndex == 3)
                {
                    Fonts.body.drawText(g, new StringBuffer(String.valueOf(ItemData.getTotalLabel())).append(" ").append(RewardInfo.count).toString(),
                            panelX + (panelWidth >> 1), 38, 2);
                }
                break;

            case 24:
            {
                // Draws the two hint lines only on tabs 0 and 1, and only while this panel is the
                // one in Game.activeMenu.
                if (tabIndex != 0 && tabIndex != 1 || !equals(Game.activeMenu))
                {
                    break;
                }
                Fonts.num.drawText(g, new StringBuffer(String.valueOf(ItemData.firstHint)).append(", ").append(ItemData.secondHint).toString(),
                        panelX + (rowWidth >> 1), 32, 2, Fonts.dark);
                Fonts.num.drawText(g, new StringBuffer(String.valueOf(ItemData.thirdHint)).append(", ").append(ItemData.fourthHint).toString(),
                        panelX + (rowWidth >> 1), 43, 2, Fonts.dark);
                break;
            }

            case 25:
                if (tabIndex == 0)
                {
                    Fonts.body.drawText(g, "Ch\u1ecdn khu v\u1ef1c", panelX + (panelWidth >> 1), 38, 2);
                }
                break;

            case 27:
                Fonts.body.drawText(g, "Ch\u1ecdn ti\u1ec1n c\u01b0\u1ee3c", panelX + (panelWidth >> 1), 38, 2);
                break;

            case 28:
                if (viewedFighter != null)
                {
                    // The title is the viewed fighter's name, and nothing is drawn while no
                    // fighter is set.
                    Fonts.body.drawText(g, viewedFighter.name, panelX + (panelWidth >> 1), 38, 2);
                }
                break;

            case 29:
                Fonts.body.drawText(g, MyMidlet.player.name, panelX + (panelWidth >> 1), 38, 2);
                break;

            default:
                break;
        }
        // status bar with both currencies
        g.setColor(218230);
        g.fillRect(panelX + 1, panelHeight - 20, panelWidth - 2, 19);
        // The coin and gem icons sit 89 pixels apart, and each amount text starts 13 pixels to the
        // right of its icon.
        g.drawImage(coinIcon, panelX + 21, panelHeight - 10, 3);
        g.drawImage(gemIcon, panelX + 110, panelHeight - 11, 3);
        // Centers the text around 10 pixels above the panel bottom by subtracting half the status
        // font height.
        Fonts.status.drawText(g, MyMidlet.player.coinsText, panelX + 34, panelHeight - Fonts.status.height() / 2 - 10, 0);
        Fonts.status.drawText(g, MyMidlet.player.gemsText, panelX + 123, panelHeight - Fonts.status.height() / 2 - 10, 0);
        // The tab bar is drawn after the status bar and before the content, so content painters
        // can draw over it.
        paintTabBar(g);
        // Any exception thrown by a content painter is caught and dropped, so the dialogs, overlay
        // and popup below still get painted.
        try
        {
            switch (menuType)
            {
                case 0:
                case 1:
                    // Same tab split as the title: the tab after the last equip tab shows
                    // equipment, and the others show an inventory page.
                    if (tabIndex == Fighter.equipTabs.length)
                    {
                        paintEquipment(g);
                        break;
                    }
                    paintInventoryPage(g);
                    break;

                case 2:
                    if (tabIndex == 0)
                    {
                        paintItemList(g);
                        break;
                    }
                    paintSecondaryList(g);
                    break;

                case 4:
                    paintEquipment(g);
                    break;

                case 5:
                    if (tabIndex == 0)
                    {
                        paintItemList(g);
                        break;
                    }
                    if (tabIndex == 1)
                    {
                        paintSecondaryList(g);
                        break;
                    }
                    if (tabIndex == 2)
                    {
                        paintEquipment(g);
                    }
                    break;

                case 6:
                    paintOptions(g);
                    break;

                case 7:
                    paintPotentials(g);
                    break;

                case 8:
                    paintRooms(g);
                    break;

                case 9:
                case 10:
                    paintPlayers(g);
                    break;

                case 15:
                    paintInfo(g);
                    break;

                case 16:
                    if (tabIndex == 0)
                    {
                        paintSecondaryList(g);
                        break;
                    }
                    paintDetails(g);
                    break;

                case 17:
                    paintMapList(g);
                    break;

                case 18:
                    paintRanking(g);
                    break;

                case 19:
                    if (tabIndex == 0)
                    {
                        paintCatalog(g);
                    }
                    if (tabIndex == 1)
                    {
                        paintCatalogDetail(g);
                    }
                    break;

                case 20:
                    if (tabIndex == 0)
                    {
                        paintCatalog(g);
                    }
                    if (tabIndex == 1)
                    {
                        paintCatalogDetail(g);
                    }
                    if (tabIndex == 2)
                    {
                        paintEquipment(g);
                    }
                    break;

                case 21:
                    if (tabIndex == 0)
                    {
                        if (tabData == null)
                        {
                            paintSlotList(g);
                        }
                        else
                        {
                            paintSlotTexts(g);
                        }
                    }
                    if (tabIndex == 1)
                    {
                        paintSlotList(g);
                    }
                    if (tabIndex == 2)
                    {
                        paintSlotPages(g);
                    }
                    if (tabIndex == 3)
                    {
                        paintTeamItems(g);
                    }
                    break;

                case 22:
                    paintQuestRewards(g);
                    break;

                case 23:
                    if (tabIndex == 0)
                    {
                        paintEquipment(g);
                        break;
                    }
                    if (tabIndex == 1)
                    {
                        paintSecondaryList(g);
                        break;
                    }
                    if (tabIndex == 2)
                    {
                        paintItemList(g);
                        break;
                    }
                    paintDetails(g);
                    break;

                case 24:
                    if (tabIndex == 0)
                    {
                        // The active menu shows equipment on tab 0, while any other panel shows
                        // the team view there.
                        if (equals(Game.activeMenu))
                        {
                            paintEquipment(g);
                        }
                        else
                        {
                            paintTeam(g, false);
                        }
                    }
                    if (tabIndex == 1)
                    {
                        paintTeam(g, true);
                    }
                    if (tabIndex == 2)
                    {
                        paintTeam(g, false);
                    }
                    break;

                case 25:
                    paintAreas(g);
                    break;

                case 26:
                    paintMapSelection(g);
                    break;

                case 27:
                    paintBets(g);
                    break;

                case 28:
                {
                    if (viewedFighter != null)
                    {
                        Fighter fighter = viewedFighter;
                        int fighterX = listX;
                        int fighterY = listY;
                        int innerHeight = rowHeight - 1;
                        int textX = listX + 32;
                        int top = listY;
                        Fonts font = Fonts.dark;
                        g.setColor(11657202);
                        g.fillRect(2 + panelX, top, rowWidth - 4, panelHeight - top);
                        // Resets the fighter's frame to 0 before drawing, so the preview uses
                        // frame 0.
                        fighter.frame = 0;
                        fighter.paintAt(g, (float) (fighterX + 15), (float) (fighterY + 45));
                        Fonts.name.drawText(g, fighter.name, textX + 25, top + 1, 0);
                        font.drawText(g, fighter.getTitle(), textX + 15, top + 12, 0);
                        // iconType picks the 7x7 icon row: 0 uses source y 0, 1 uses y 14 and 2
                        // uses y 7; other values draw no icon.
                        if (fighter.iconType == 0)
                        {
                            g.drawRegion(statusIcons, 0, 0, 7, 7, 0, fighterX + 32 + 5, top + 3, 0);
                        }
                        if (fighter.iconType == 1)
                        {
                            g.drawRegion(statusIcons, 0, 14, 7, 7, 0, fighterX + 32 + 5, top + 3, 0);
                        }
                        if (fighter.iconType == 2)
                        {
                            g.drawRegion(statusIcons, 0, 7, 7, 7, 0, fighterX + 32 + 5, top + 3, 0);
                        }
                        ImageDrawer.draw(g, fighter.avatar, listWidth - 10, top + innerHeight / 2, 0, 3, true);
                        // The slot badge is drawn only for a fighter that has a slot whose kind is
                        // not 0.
                        if (fighter.slot != null && fighter.slot.kind != 0)
                        {
                            fighter.paintSlotBadge(g, listWidth - 28, top + innerHeight / 2);
                        }
                        // The selection detail box starts 50 pixels below the top of the fighter
                        // block.
                        paintSelectionDetail(g, 2 + panelX, top + 50);
                    }
                    break;
                }

                case 29:
                {
                    int left = listX + 42;
                    Fighter player = MyMidlet.player;
                    // Starts 30 pixels above the list top; the first stat row is at top + 81, i.e.
                    // listY + 51.
                    int top = listY - 30;
                    Fonts.body.drawText(g, player.statusText, left + 50, top + 40, 2);
                    ImageDrawer.draw(g, player.avatar, left + 5, top + 45, 0, 0, false);
                    Hud.paintTopBar(g, left + 25, top + 55);
                    g.drawImage(Hud.barIcon, left + 4, top + 61, 0);
                    Hud.paintBottomBar(g, left + 25, top + 68);
                    Fonts numberFont = Fonts.num;
                    Fonts shadowFont = Fonts.dark;
                    // Five icon rows (stat, score, coins, gems, slot capacity) are stacked 17
                    // pixels apart, with each value starting 21 pixels right of its icon.
                    int rowY = top + 81;
                    g.drawRegion(Hud.statIcons, 0, 0, 16, 16, 0, left + 6, rowY, 0);
                    numberFont.drawText(g, new StringBuffer(String.valueOf(player.statValue)).toString(), left + 27, rowY + 2, 0, shadowFont);
                    rowY += 17;
                    g.drawImage(Hud.scoreIcon, left + 6, rowY, 0);
                    numberFont.drawText(g, new StringBuffer(String.valueOf(player.scoreValue)).toString(), left + 27, rowY + 2, 0, shadowFont);
                    rowY += 17;
                    g.drawImage(coinIcon, left + 6, rowY, 0);
                    numberFont.drawText(g, MyMidlet.player.coinsText, left + 27, rowY + 2, 0, shadowFont);
                    rowY += 17;
                    g.drawImage(gemIcon, left + 6, rowY, 0);
                    numberFont.drawText(g, MyMidlet.player.gemsText, left + 27, rowY + 2, 0, shadowFont);
                    rowY += 17;
                    g.drawImage(MenuPanel.capacityIcon, left + 6, rowY, 0);
                    // Shows used over maximum slots, e.g. 3 and 10 give "3/10".
                    numberFont.drawText(g, new StringBuffer(String.valueOf(Fighter.usedSlots)).append("/").append(Fighter.maxSlots).toString(), left + 27,
                            rowY + 2, 0, shadowFont);
                    break;
                }

                default:
                    break;
            }
        }
        catch (Exception e) {}
        Game.paintDialogs(g);
        // Shifts the origin again by minus the canvas size and reopens the clip before the overlay
        // and popup are drawn.
        g.translate(-g.getWidth(), -g.getHeight());
        g.setClip(-1000, -1000, 2000, 2000);
        // The overlay appears only once the slide has reached its target.
        if (slideX == slideTargetX)
        {
            overlay.paint(g);
        }
        if (popup != null && popup.visible)
        {
            popup.paint(g);
        }
    }

    /**
     * Draws the team item rows in the list area, scrolled by scrollOffset, with the selected row
     * enlarged and followed by its detail box.
     */
    private void paintTeamItems(Graphics g)
    {
        // Limits drawing to the list area so scrolled rows do not spill over the title or status
        // bar.
        g.setClip(listX, listY, listWidth, listHeight);
        if (itemCount == 0)
        {
            // An empty list shows only a centered hint and returns before any scroll translation
            // is applied.
            Fonts.hint.drawText(g, "Ch\u01b0a c\u00f3 item \u0111\u1ed9i", listX + listWidth / 2, listY + listHeight / 2 - Fonts.label.height() / 2, 2);
            return;
        }
        // Scrolls the rows; restoring this offset later is needed for the rows after the
        // selection.
        g.translate(0, -scrollOffset);
        g.setColor(0);
        for (int i = 0; i < itemCount; i++)
        {
            int iconX = listX;
            int iconY = listY + i * rowHeight;
            int innerHeight = rowHeight - 1;
            int textX = listX + 32;
            int rowY = listY + i * rowHeight;
            int fillHeight = rowHeight - 1;
            Fonts font = Fonts.dark;
            // The selected row uses selectedRowHeight and the title font, and the clip is widened
            // to cover the row plus expandHeight so its detail box is visible.
            if (i == selectedIndex)
            {
                fillHeight = selectedRowHeight;
                font = Fonts.title;
                g.setClip(2 + panelX, rowY, listWidth, innerHeight + expandHeight);
            }
            // rows below the selected one are pushed down by its expanded part
            if (i > selectedIndex)
            {
                // Example: rowHeight 30, expandHeight 40 and selectedIndex 1 put row 0 at listY,
                // row 1 at listY + 30 and row 2 at listY + 100.
                iconY += expandHeight;
                rowY += expandHeight;
            }
            g.setColor(i == selectedIndex ? 24725 : 11657202);
            g.fillRect(2 + panelX, rowY, rowWidth, fillHeight);
            if (teamItems != null)
            {
                // Icon centered vertically in the row; it moves 5 pixels left when quantity is
                // above 1.
                ImageDrawer.draw(g, teamItems[i].info.icon, iconX + 16 - (teamItems[i].quantity > 1 ? 5 : 0), iconY + innerHeight / 2, 0, 3, true);
                // Items of category 5 get their text indented 7 pixels more than the others.
                int indent = teamItems[i].info.category != 5 ? 0 : 7;
                // Name followed by " +n" only when upgrade is above 0, e.g. upgrade 3 adds " +3".
                font.drawText(g, new StringBuffer(String.valueOf(teamItems[i].info.name))
                        .append(teamItems[i].upgrade > 0 ? new StringBuffer(" +").append(teamItems[i].upgrade).toString() : "").toString(), textX + indent,
                        rowY, 0);
                // The second line is the text of options[1], 11 pixels below the name, drawn only
                // when the options array exists.
                if (teamItems[i].options != null)
                {
                    font.drawText(g, teamItems[i].options[1].getText(), textX + indent, rowY + 11, 0);
                }
            }
            if (i == selectedIndex)
            {
                // The detail box starts at the bottom of the normal row height, inside the extra
                // expandHeight area.
                paintSelectionDetail(g, 2 + panelX, rowY + rowHeight - 1);
                // restore the panel transform and the list clip after the detail box
                g.translate(-g.getWidth(), -g.getHeight());
                g.translate(-slideX, 0);
                g.translate(panelX, 0);
                g.setClip(-1000, -1000, 2000, 2000);
                // Restores the full list clip, since the selected-row clip set above would
                // otherwise hide every later row.
                g.setClip(listX, listY, listWidth, listHeight);
                g.translate(0, -scrollOffset);
            }
        }
    }
}
