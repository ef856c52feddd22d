/*
 * Draws one list panel whose header text and body are chosen by `mode` and `tabIndex`. `paint`
 * resets the Graphics translation, then shifts it by `-offsetX` and `+left`. It draws the frame
 * and a header band, then the title for the current mode. Next come a footer with the two currency
 * amounts and the scroll bar. Last it runs one body painter per mode inside a try block that drops
 * any exception. Afterwards the translation and clip are reset so the overlay and menu draw in
 * screen coordinates; `paintTeamItems` is one of those body painters.
 */
package game3;

import game3.coreLG.GameScreen;
import game3.coreLG.MyMidlet;

import javax.microedition.lcdui.Image;

/**
 * Một panel danh sách dùng chung cho nhiều màn hình khác nhau (túi đồ, đội, phòng,
 * bảng xếp hạng…). Kiểu hiển thị được chuyển bằng trường {@link #mode}.
 */
public final class ListPanel implements Screen {
    /**
     * Horizontal position of the panel; `paint` adds it to the translation before drawing the
     * frame.
     */
    public int left;
    public int top;
    public int width;
    public int height;
    private int rowHeight;
    public int maxScroll;
    /**
     * Vertical scroll offset; body painters such as `paintTeamItems` apply it with `translate(0,
     * -scrollY)`, so larger values move rows up.
     */
    public int scrollY;
    /**
     * `paint` draws the overlay only on frames where `offsetX` equals this value.
     */
    private int targetOffsetX;
    /**
     * `paint` subtracts this from the x translation, which moves the whole panel left or right.
     */
    private int offsetX;
    public static Image statusIcons;
    /**
     * Picks both the header title and the body painter. Mode 3 matches no case in either switch,
     * so only the frame, footer and scroll bar show.
     */
    public int mode;
    /**
     * Sub-view within a mode. In modes 0 and 1, a value equal to `Player.bagTabs.length` (one past
     * the last bag tab) means the equipment view.
     */
    public int tabIndex;
    public String[][] labels;
    /**
     * Page count per bag tab, indexed by `tabIndex`. The header adds a page suffix only when this
     * is above 1.
     */
    public int[] counts2;
    /**
     * Zero-based current page per bag tab; the header shows it plus one.
     */
    public int[] currentLevels;
    private static String[][] bagTabLabels;
    public String[][] labels2;
    public String[][][] subLabels;
    /**
     * Row count for `paintTeamItems`. In mode 21 tab 0, it is also the upper bound for the message
     * index shown in the header.
     */
    public int itemCount;
    /**
     * Clan shown in the mode 21 tab 1 header, read only when `clanSelected` is true.
     */
    private Clan selectedBuddy;
    public Clan[] clanList;
    public Clan[] clanResults;
    public ObjectList primaryList;
    public ObjectList secondaryList;
    public Item[] items;
    /**
     * Rows of the team item list; when null, mode 21 tab 3 shows a prompt to buy at the shop and
     * rows draw without icons or text.
     */
    public Item[] equippedItems;
    private Overlay overlay;
    public static Image arrowUp;
    public static Image arrowDown;
    public static Image buaIcon0;
    private static Image emptySlot;
    /**
     * Zero-based page shown in the mode 21 tab 2 header as `currentTurn + 1` out of `turnCount`.
     */
    public byte currentTurn;
    public byte turnCount;
    /**
     * Width of each row fill, and the width about which the mode 24 hint lines are centred.
     */
    public static int fullWidth;
    /**
     * Left edge of the content area; rows start here and the content clip begins here.
     */
    private int originX;
    private int originY;
    /**
     * Width of the content clip; the right-hand icons in mode 28 are also placed from it.
     */
    public int contentWidth;
    private int viewHeight;
    private int selectedIndex;
    /**
     * In mode 21 tab 0, true makes the header show the selected clan message instead of the clan
     * summary.
     */
    public boolean hasMore;
    /**
     * In mode 21 tab 0, picks the full clan header (level, score, members) over the
     * name-and-description header.
     */
    public boolean detailed;
    /**
     * In mode 21 tab 0, null selects `paintClanInfo`; any other value selects `paintClanMessages`.
     */
    private String[][] gridText;
    private boolean dirty;
    /**
     * Extra height added to the selected row; every row below the selection is pushed down by the
     * same amount.
     */
    private int dragStartY;
    private Player selectedPlayer;
    public PanelMenu menu;
    private boolean busy;
    /**
     * Read by the mode 9 header, which shows a "no friends yet" title when the list is empty.
     */
    private ObjectList friends;
    /**
     * Fill height of the selected row, used instead of `rowHeight - 1`.
     */
    private int selectedHeight;
    public boolean clanSelected;
    private static String[][] extraLabels;

    public final void paint(Graphics g) {
        // Subtracting the current translation brings it back to zero, so leftover offsets from
        // earlier drawing do not build up each frame.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.translate(-offsetX, 0);
        g.translate(this.left, 0);
        // A 2000-pixel clip around the origin in effect turns clipping off for the frame and
        // header.
        g.setClip(-1000, -1000, 2000, 2000);
        // khung nền ba lớp
        g.setColor(16498);
        g.fillRect(left, 0, width, height);
        g.setColor(29357);
        g.fillRect(left + 1, 1, width - 2, height - 2);
        g.setColor(7852020);
        g.fillRect(left + 2, 2, width - 4, height - 4);
        // dải tiêu đề
        g.setColor(40416);
        g.fillRect(left + 1, 30, width - 2, 28);
        switch (mode) {
            case 0:
            case 1:
                // Bag tabs get a "choose an item" title. The extra tab past the last bag tab falls
                // through to the equipment title.
                if (tabIndex <= Player.bagTabs.length - 1) {
                    String title = "Ch\u1ecdn m\u1ed9t v\u1eadt ph\u1ea9m";
                    // Page suffix example: with `currentLevels[tabIndex] = 0` and
                    // `counts2[tabIndex] = 3`, the title ends in "(Trang 1/3)". With one page, no
                    // suffix is added.
                    if (counts2[tabIndex] > 1) {
                        title = title + " (Trang " + (currentLevels[tabIndex] + 1) + "/" + counts2[tabIndex] + ")";
                    }
                    Fonts.plain.drawString(g, title, left + (width >> 1), 38, 2);
                    break;
                }
                Fonts.plain.drawString(g, "Trang b\u1ecb", left + (width >> 1), 38, 2);
                break;
            case 2:
            case 4:
            case 5:
                Fonts.plain.drawString(g, "Ch\u1ecdn m\u1ed9t v\u1eadt ph\u1ea9m", left + (width >> 1), 38, 2);
                break;
            case 7:
                Fonts.plain.drawString(g, "Ch\u1ecdn ti\u1ec1m n\u0103ng", left + (width >> 1), 38, 2);
                break;
            case 8:
                Fonts.plain.drawString(g, "Ch\u1ecdn ph\u00f2ng \u0111\u1ec3 ch\u01a1i", left + (width >> 1), 38, 2);
                break;
            case 9:
                if (friends.size() == 0) {
                    Fonts.plain.drawString(g, "Ch\u01b0a c\u00f3 b\u1ea1n b\u00e8", left + (width >> 1), 38, 2);
                    break;
                }
                Fonts.plain.drawString(g, "Ch\u1ecdn ng\u01b0\u1eddi ch\u01a1i", left + (width >> 1), 38, 2);
                break;
            case 10:
                Fonts.plain.drawString(g, "Ch\u1ecdn ng\u01b0\u1eddi ch\u01a1i", left + (width >> 1), 38, 2);
                break;
            case 11:
                Fonts.plain.drawString(g, "Ch\u1ecdn nhi\u1ec7m v\u1ee5", left + (width >> 1), 38, 2);
                break;
            case 12:
                Fonts.plain.drawString(g, "Ch\u1ecdn \u0111\u1ed9i", left + (width >> 1), 38, 2);
                break;
            case 13:
                Fonts.plain.drawString(g, "Ch\u1ecdn th\u00e0nh vi\u00ean", width >> 1, 38, 2);
                break;
            case 14:
                Fonts.plain.drawString(g, "Ch\u1ecdn m\u1ec7nh gi\u00e1", left + (width >> 1), 38, 2);
                break;
            case 16:
                if (tabIndex == 0) {
                    Fonts.plain.drawString(g, "Ch\u1ecdn m\u1ed9t v\u1eadt ph\u1ea9m", left + (width >> 1), 38, 2);
                }
                // Tab 1 of mode 16 shows the level range from `GameScreen.levelRange` as
                // "low-high".
                if (tabIndex == 1) {
                    Fonts.plain.drawString(g, String.valueOf(Strings.rangeLabel()) + " " + GameScreen.levelRange.low + "-"
                            + GameScreen.levelRange.high, left + (width >> 1), 38, 2);
                }
                break;
            case 17:
            case 26:
                Fonts.plain.drawString(g, "Ch\u1ecdn b\u1ea3n \u0111\u1ed3 chi\u1ebfn \u0111\u1ea5u", left + (width >> 1), 38, 2);
                break;
            case 18:
                Fonts.plain.drawString(g, "B\u1ea3ng x\u1ebfp h\u1ea1ng", left + (width >> 1), 38, 2);
                break;
            case 21:
                if (tabIndex == 0) {
                    // Three clan header cases for tab 0: no clan, clan summary (`hasMore` false),
                    // or the selected message (`hasMore` true).
                    if (Player.self.clan == null) {
                        Fonts.bold.drawString(g, Strings.noClanText(), contentWidth / 2, 36, 2);
                    } else if (!hasMore) {
                        if (!detailed) {
                            Clan clan;
                            if ((clan = Player.self.clan) != null) {
                                Fonts.bold.drawString(g, clan.name, width / 2, 32, 2);
                                TextBox.drawWrapped(g, clan.description, 0, 44, contentWidth - 5, rowHeight, Fonts.plain);
                            }
                        } else {
                            Clan clan = Player.self.clan;
                            Fonts.bold.drawString(g, clan.name, 5, 32, 0);
                            Fonts.plain.drawString(g, String.valueOf(Strings.levelLabel()) + " " + clan.level,
                                    width - 5, 32, 1);
                            Fonts.plain.drawString(g, String.valueOf(Strings.scoreLabel()) + ": " + clan.score,
                                    5, 44, 0);
                            Fonts.small.drawString(g, String.valueOf(clan.memberCount) + "/" + clan.maxMembers,
                                    width - 5, 44, 1);
                        }
                    } else if (selectedIndex >= 2 && selectedIndex <= itemCount - 1) {
                        // hai dòng đầu không phải tin nhắn
                        ((Message) Message.messages.elementAt(selectedIndex - 2)).draw(g, 5, 32, true);
                    }
                }
                // The tab checks are separate ifs rather than else-ifs, but only one can match a
                // given `tabIndex`.
                if (tabIndex == 1) {
                    if (!clanSelected) {
                        Fonts.bold.drawString(g, Strings.noSelectionText(), width / 2, 37, 2);
                    } else {
                        Clan clan = selectedBuddy;
                        Fonts.bold.drawString(g, clan.name, 5, 32, 0);
                        Fonts.plain.drawString(g, String.valueOf(Strings.scoreLabel()) + ": " + clan.score, 5,
                                44, 0);
                        Fonts.small.drawString(g, String.valueOf(clan.memberCount) + "/" + clan.maxMembers,
                                width - 5, 44, 1);
                    }
                }
                if (tabIndex == 2) {
                    Fonts.bold.drawString(g, Player.self.clan.name, 5, 32, 0);
                    Fonts.plain.drawString(g, String.valueOf(Strings.levelLabel()) + ": " + Player.self.clan.level, 5,
                            44, 0);
                    Fonts.small.drawString(g,
                            String.valueOf(Strings.pageLabel()) + " " + (currentTurn + 1) + "/" + turnCount,
                            width - 5, 44, 1);
                }
                if (tabIndex == 3) {
                    if (equippedItems == null) {
                        Fonts.bold.drawString(g, "V\u1eadt ph\u1ea9m h\u1ed7 tr\u1ee3 \u0111\u1ed9i", 5, 32, 0);
                        Fonts.plain.drawString(g, "Vui l\u00f2ng mua t\u1ea1i c\u1eeda h\u00e0ng", 5, 44, 0);
                        // Leaves the whole mode switch, so the "team items in use" title is
                        // skipped when there are no equipped items.
                        break;
                    }
                    Fonts.bold.drawString(g, "V\u1eadt ph\u1ea9m h\u1ed7 tr\u1ee3 \u0111ang d\u00f9ng", width / 2, 35, 2);
                }
                break;
            case 22:
                Fonts.plain.drawString(g, "Ho\u00e0n th\u00e0nh nhi\u1ec7m v\u1ee5 \u0111\u1ec3 nh\u1eadn th\u01b0\u1edfng",
                        left + (width >> 1), 38, 2);
                break;
            case 23:
                if (tabIndex == 3) {
                    Fonts.plain.drawString(g, String.valueOf(Strings.roomLabel()) + " " + Room.number,
                            left + (width >> 1), 38, 2);
                }
                break;
            case 24:
                {
                    // Hints are shown only on tabs 0 and 1, and only when this panel equals
                    // `GameScreen.currentPanel`.
                    if (tabIndex != 0 && tabIndex != 1 || !equals(GameScreen.currentPanel)) {
                        break;
                    }
                    Fonts.small.drawOutlined(g, String.valueOf(Strings.hintSelect) + ", " + Strings.hintBack,
                            left + (fullWidth >> 1), 32, 2, Fonts.normal);
                    Fonts.small.drawOutlined(g, String.valueOf(Strings.hintMove) + ", " + Strings.hintClose,
                            left + (fullWidth >> 1), 43, 2, Fonts.normal);
                    break;
                }
            case 25:
                if (tabIndex == 0) {
                    Fonts.plain.drawString(g, "Ch\u1ecdn khu v\u1ef1c", left + (width >> 1), 38, 2);
                }
                break;
            case 27:
                Fonts.plain.drawString(g, "Ch\u1ecdn ti\u1ec1n c\u01b0\u1ee3c", left + (width >> 1), 38, 2);
                break;
            case 28:
                if (selectedPlayer != null) {
                    Fonts.plain.drawString(g, selectedPlayer.name, left + (width >> 1), 38, 2);
                }
                break;
            case 29:
                Fonts.plain.drawString(g, MyMidlet.player.name, left + (width >> 1), 38, 2);
                break;
            default:
                break;
        }
        // chân panel: số tiền của người chơi
        g.setColor(218230);
        g.fillRect(left + 1, height - 20, width - 2, 19);
        g.drawImage(arrowUp, left + 21, height - 10, 3);
        g.drawImage(arrowDown, left + 110, height - 11, 3);
        // Gold is drawn beside the up-arrow image and xu beside the down-arrow image. Each y value
        // centres the text on `height - 10`.
        Fonts.money.drawString(g, MyMidlet.player.gold, left + 34, height - Fonts.money.getHeight() / 2 - 10, 0);
        Fonts.money.drawString(g, MyMidlet.player.xu, left + 123, height - Fonts.money.getHeight() / 2 - 10, 0);
        paintScrollBar(g);
        // Any exception thrown by a body painter is dropped, so the reset, overlay and menu below
        // still run on that frame.
        try {
            switch (this.mode) {
                case 0:
                case 1:
                    // Same test as the header: the tab past the last bag tab shows equipment
                    // instead of the bag.
                    if (tabIndex == Player.bagTabs.length) {
                        paintEquipment(g);
                        break;
                    }
                    paintBag(g);
                    break;
                case 2:
                    if (tabIndex == 0) {
                        paintItemGrid(g);
                        break;
                    }
                    paintItemList(g);
                    break;
                case 4:
                    paintEquipment(g);
                    break;
                case 5:
                    if (tabIndex == 0) {
                        paintItemGrid(g);
                        break;
                    }
                    if (tabIndex == 1) {
                        paintItemList(g);
                        break;
                    }
                    if (tabIndex == 2) {
                        paintEquipment(g);
                    }
                    break;
                case 6:
                    paintInfoList(g);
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
                    paintOptionList(g);
                    break;
                case 16:
                    if (tabIndex == 0) {
                        paintItemList(g);
                        break;
                    }
                    paintItemDetail(g);
                    break;
                case 17:
                    paintMaps(g);
                    break;
                case 18:
                    paintRanking(g);
                    break;
                case 19:
                    if (tabIndex == 0) {
                        paintCategories(g);
                    }
                    if (tabIndex == 1) {
                        paintCategoryItems(g);
                    }
                    break;
                case 20:
                    if (tabIndex == 0) {
                        paintCategories(g);
                    }
                    if (tabIndex == 1) {
                        paintCategoryItems(g);
                    }
                    if (tabIndex == 2) {
                        paintEquipment(g);
                    }
                    break;
                case 21:
                    // Tab 0 shows clan info or clan messages depending on whether `gridText` is
                    // set.
                    if (tabIndex == 0) {
                        if (gridText == null) {
                            paintClanInfo(g);
                        } else {
                            paintClanMessages(g);
                        }
                    }
                    if (tabIndex == 1) {
                        paintClanInfo(g);
                    }
                    if (tabIndex == 2) {
                        paintClanMembers(g);
                    }
                    if (tabIndex == 3) {
                        paintTeamItems(g);
                    }
                    break;
                case 22:
                    paintMissionRewards(g);
                    break;
                case 23:
                    if (tabIndex == 0) {
                        paintEquipment(g);
                        break;
                    }
                    if (tabIndex == 1) {
                        paintItemList(g);
                        break;
                    }
                    if (tabIndex == 2) {
                        paintItemGrid(g);
                        break;
                    }
                    paintItemDetail(g);
                    break;
                case 24:
                    // In mode 24, tab 0 shows equipment only when this is the current panel.
                    // Otherwise it shows the slot grid with `false`, as tab 2 does.
                    if (tabIndex == 0) {
                        if (equals(GameScreen.currentPanel)) {
                            paintEquipment(g);
                        } else {
                            paintSlots(g, false);
                        }
                    }
                    if (tabIndex == 1) {
                        paintSlots(g, true);
                    }
                    if (tabIndex == 2) {
                        paintSlots(g, false);
                    }
                    break;
                case 25:
                    paintRegions(g);
                    break;
                case 26:
                    paintBattleMaps(g);
                    break;
                case 27:
                    paintBets(g);
                    break;
                case 28:
                    {
                        // Mode 28 draws a detail card for `selectedPlayer`: avatar, name, rank,
                        // status icon, avatar and clan icons, and the detail block below.
                        if (this.selectedPlayer != null) {
                            Player player = selectedPlayer;
                            int rowX = originX;
                            int rowY = originY;
                            int rowH = rowHeight - 1;
                            int textX = originX + 32;
                            int boxY = originY;
                            Fonts font = Fonts.normal;
                            g.setColor(11657202);
                            g.fillRect(2 + left, boxY, fullWidth - 4, height - boxY);
                            // Resets the animation frame so the avatar is drawn from frame 0.
                            player.animFrame = 0;
                            player.drawAvatar(g, (float) (rowX + 15), (float) (rowY + 45));
                            Fonts.name.drawString(g, player.name, textX + 25, boxY + 1, 0);
                            font.drawString(g, player.getRankText(), textX + 15, boxY + 12, 0);
                            // biểu tượng trạng thái 7x7
                            if (player.status == 0) {
                                g.drawRegion(statusIcons, 0, 0, 7, 7, 0, rowX + 32 + 5, boxY + 3, 0);
                            }
                            if (player.status == 1) {
                                g.drawRegion(statusIcons, 0, 14, 7, 7, 0, rowX + 32 + 5, boxY + 3, 0);
                            }
                            if (player.status == 2) {
                                g.drawRegion(statusIcons, 0, 7, 7, 7, 0, rowX + 32 + 5, boxY + 3, 0);
                            }
                            Icons.drawIcon(g, player.avatarId, contentWidth - 10, boxY + rowH / 2, 0, 3, true);
                            // A clan id of 0 is treated like having no clan, so no clan icon is
                            // drawn.
                            if (player.clan != null && player.clan.id != 0) {
                                player.drawClanIcon(g, contentWidth - 28, boxY + rowH / 2);
                            }
                            // The detail block starts 50 pixels below the top of the card, under
                            // the avatar.
                            paintSelectedDetail(g, 2 + left, boxY + 50);
                        }
                        break;
                    }
                case 29:
                    {
                        int baseX = this.originX + 42;
                        Player me = MyMidlet.player;
                        // `baseY` sits 30 pixels above `originY`, so the title at `baseY + 40`
                        // lands at `originY + 10`.
                        int baseY = originY - 30;
                        Fonts.plain.drawString(g, me.title, baseX + 50, baseY + 40, 2);
                        Icons.drawIcon(g, me.avatarId, baseX + 5, baseY + 45, 0, 0, false);
                        Sprites.drawUpperBar(g, baseX + 25, baseY + 55);
                        g.drawImage(Sprites.barIcon, baseX + 4, baseY + 61, 0);
                        Sprites.drawLowerBar(g, baseX + 25, baseY + 68);
                        Fonts small = Fonts.small;
                        Fonts border = Fonts.normal;
                        // Five stat lines (score, medals, gold, xu, slots used out of total) are
                        // stacked 17 pixels apart, starting at `baseY + 81`.
                        int lineY = baseY + 81;
                        g.drawRegion(Sprites.statIcons, 0, 0, 16, 16, 0, baseX + 6, lineY, 0);
                        small.drawOutlined(g, String.valueOf(me.score), baseX + 27, lineY + 2, 0, border);
                        lineY += 17;
                        g.drawImage(Sprites.medalIcon, baseX + 6, lineY, 0);
                        small.drawOutlined(g, String.valueOf(me.medals), baseX + 27, lineY + 2, 0, border);
                        lineY += 17;
                        g.drawImage(arrowUp, baseX + 6, lineY, 0);
                        small.drawOutlined(g, MyMidlet.player.gold, baseX + 27, lineY + 2, 0, border);
                        lineY += 17;
                        g.drawImage(arrowDown, baseX + 6, lineY, 0);
                        small.drawOutlined(g, MyMidlet.player.xu, baseX + 27, lineY + 2, 0, border);
                        lineY += 17;
                        g.drawImage(ListPanel.buaIcon0, baseX + 6, lineY, 0);
                        small.drawOutlined(g, String.valueOf(Player.slotsUsed) + "/" + Player.slotsTotal, baseX + 27,
                                lineY + 2, 0, border);
                        break;
                    }
                default:
                    break;
            }
        } catch (Exception ignored) {}
        // Whatever translation or clip the body painter left, including after a dropped exception,
        // is replaced. This lets the overlay and menu draw in screen coordinates.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(-1000, -1000, 2000, 2000);
        GameScreen.paintOverlay(g);
        // Gating on `offsetX == targetOffsetX` keeps the overlay hidden whenever the two offsets
        // differ.
        if (offsetX == targetOffsetX) {
            overlay.paint(g);
        }
        if (menu != null && menu.visible) {
            menu.paint(g);
        }
    }

    /**
     * Draws the team item rows for mode 21 tab 3, clipped to the content area and scrolled by
     * `scrollY`. The selected row is expanded by `dragStartY` and followed by its detail block.
     * The graphics state is rebuilt after that block so the remaining rows use the same
     * coordinates.
     */
    private void paintTeamItems(Graphics g) {
        // Clipping to the content rectangle hides rows scrolled above or below the view.
        g.setClip(this.originX, originY, contentWidth, viewHeight);
        // With zero items, a notice is centred in the view and no rows are drawn. Its y is lifted
        // by half the `Fonts.body` height.
        if (itemCount == 0) {
            Fonts.notice.drawString(g, "Ch\u01b0a c\u00f3 item \u0111\u1ed9i", this.originX + contentWidth / 2,
                    originY + viewHeight / 2 - Fonts.body.getHeight() / 2, 2);
            return;
        }
        // Example: with `rowHeight` 20 and `scrollY` 40, row 2 (at `originY + 40`) is drawn at the
        // top of the view.
        g.translate(0, -scrollY);
        g.setColor(0);
        for (int i = 0; i < itemCount; i++) {
            int rowX = this.originX;
            // Rows are `rowHeight` apart but filled to `rowHeight - 1`, leaving a one-pixel gap
            // between rows.
            int iconY = originY + i * rowHeight;
            int rowH = rowHeight - 1;
            int textX = this.originX + 32;
            int rowY = originY + i * rowHeight;
            int fillH = rowHeight - 1;
            Fonts font = Fonts.normal;
            // The selected row uses `selectedHeight` and the bold font. Its clip is widened to
            // `rowH + dragStartY` so the expanded area is visible.
            if (i == selectedIndex) {
                fillH = selectedHeight;
                font = Fonts.bold;
                g.setClip(2 + left, rowY, contentWidth, rowH + dragStartY);
            }
            // các dòng dưới dòng đang chọn bị đẩy xuống
            if (i > selectedIndex) {
                iconY += dragStartY;
                rowY += dragStartY;
            }
            // The selected row gets one fill colour and every other row another.
            g.setColor(i == selectedIndex ? 24725 : 11657202);
            g.fillRect(2 + left, rowY, fullWidth, fillH);
            if (equippedItems != null) {
                // The icon moves 5 pixels left when the item's quantity is above 1.
                Icons.drawIcon(g, equippedItems[i].template.iconId,
                        rowX + 16 - (equippedItems[i].quantity > 1 ? 5 : 0), iconY + rowH / 2, 0, 3, true);
                // Items of category 5 have their text indented by 7 pixels.
                int indent = equippedItems[i].template.category != 5 ? 0 : 7;
                // An upgrade above 0 adds " +n" after the name, for example " +3". An upgrade of 0
                // adds nothing.
                font.drawString(g, String.valueOf(equippedItems[i].template.name)
                        + (equippedItems[i].upgrade > 0 ? " +" + equippedItems[i].upgrade : ""), textX + indent,
                        rowY, 0);
                if (equippedItems[i].options != null) {
                    font.drawString(g, equippedItems[i].options[1].getText(), textX + indent, rowY + 11, 0);
                }
            }
            // After the detail block, the same translate chain as `paint` is rebuilt: reset, then
            // `-offsetX`, then `+left`. The content clip and scroll are applied again, so the
            // following rows keep the same coordinates and clip as before the detail call.
            if (i == selectedIndex) {
                paintSelectedDetail(g, 2 + left, rowY + rowHeight - 1);
                g.translate(-g.getTranslateX(), -g.getTranslateY());
                g.translate(-offsetX, 0);
                g.translate(left, 0);
                g.setClip(-1000, -1000, 2000, 2000);
                g.setClip(this.originX, originY, contentWidth, viewHeight);
                g.translate(0, -scrollY);
            }
        }
    }
}
