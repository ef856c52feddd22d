/*
 * Draws a scrollable menu panel: a title bar (tabs or a centered heading) and one of several kinds
 * of list, namely ranked fighters, friends, item slots, plain text labels, bag items or gear. Each
 * row drawer clips to the panel viewport, shifts by -scrollY and stacks rows rowHeight apart from
 * panelY. The selected row grows to focusHeight, and every later row moves down by dragOffset2.
 * After the selected row is drawn, paintMode runs and the translation and clip are rebuilt so the
 * rows after it draw as before. resetState clears hold and drag state and either resets the
 * selection or marks the list for rebuilding.
 */
package game4;

import game4.coreLG.Game;
import game4.coreLG.MyMidlet;

import javax.microedition.lcdui.Image;

public final class MenuPanel implements Scrollable
{
    /**
     * Horizontal origin: added to each row fill's x and to the title bar, and re-applied as a
     * translation when the selected row's state is restored.
     */
    public int originX;
    public int width;
    public int areaHeight;

    /**
     * Vertical pitch of the list: row i starts at panelY + i * rowHeight, and an unselected fill
     * is rowHeight - 1 tall, which leaves a one-pixel gap between rows.
     */
    private int rowHeight;
    private int columnWidth;
    /**
     * Reset to 0 together with scrollY when resetState restarts the mode 21 list.
     */
    public int scrollOffset;
    /**
     * Vertical scroll of the list content; each drawer translates by -scrollY, so a row whose
     * content top is 200 appears at 200 - scrollY on screen.
     */
    public int scrollY;
    /**
     * Horizontal scroll, removed again through a translation of -scrollX whenever a selected row
     * is finished.
     */
    private int scrollX;
    /**
     * Sprite sheet shared by all instances; the fighter tier markers are 7x7 regions taken from it
     * at y 0, 14 and 7.
     */
    public static Image background;
    /**
     * Chooses the title that drawTitle shows; mode 21 together with category 1 also takes a
     * special path in resetState.
     */
    public int mode2;
    /**
     * Selected tab in the title bar, and the index of the ranking list that drawCardRows reads
     * from Fighter.rankLists.
     */
    public int category;
    /**
     * Gap in pixels before the first tab and between tabs.
     */
    private int itemGap;
    /**
     * One entry per tab: [0] is the first label line, and [1] is a second line or an empty string
     * for a one-line label.
     */
    private String[][] labels2;
    public int[] counts3;
    public String[][] cells;
    /**
     * Number of rows drawn by every row drawer except drawCardRows, which uses the length of the
     * current ranking list instead.
     */
    public int itemCount;
    public Slot[] characters;
    public Slot[] slots;
    public ItemList leftLabel;
    public ItemList buyList;
    public Item2[] entries;
    public Item2[] equipItems;
    private static Image iconFrame1;
    private static Image iconFrame2;
    private static Image boxImage;
    private static Image iconFrame7;
    private static Image boxImage2;
    public static Image arrowUp;
    private static Image emptySlot;
    /**
     * Fill width of each row; half of it is also the x of the centered title text.
     */
    public static int cellWidth;
    private int panelX;
    private int panelY;
    public int panelWidth;
    private int viewHeight;
    /**
     * Row that is drawn expanded and highlighted; resetState can set it to -1, and then no row
     * matches while every row index i >= 0 counts as below it and is shifted by dragOffset2.
     */
    private int selectedIndex;
    private boolean listReady;
    private int holdTicks;
    private int dragOffset;
    private boolean busy2;
    public String title;
    private boolean dirty2;
    /**
     * Extra height of the selected row; the selected row's clip grows by this amount and every
     * later row moves down by it.
     */
    private int dragOffset2;
    /**
     * Number shown in the mode 7 title.
     */
    private int chargePoints;
    private boolean hasBossEntries;
    /**
     * When set, the selected fighter is drawn with its animated sprite, and the selected item
     * shows its gem slots.
     */
    public boolean active2;
    /**
     * Text for drawTextRows, indexed by row number.
     */
    private static String[] menuLabels;
    private ItemList friendList;
    /**
     * Fill height of the selected row, used in place of rowHeight - 1.
     */
    private int focusHeight;
    public boolean active3;

    /**
     * Draws the ranking list for the current category. The row count comes from
     * Fighter.rankLists[category], not from itemCount, and row colors depend on selection, team
     * and position.
     */
    private void drawCardRows(GameGraphics g)
    {
        // The clip is set before the scroll translation, so the viewport stays fixed on screen
        // while the rows move under it.
        g.setClip(panelX, panelY, panelWidth, viewHeight);
        g.translate(0, -scrollY);

        for (int i = 0; i < Fighter.rankLists[category].length; i++)
        {
            Fighter fighter = Fighter.rankLists[category][i];
            final int scrollX1 = panelX;
            // scrollY1 places the sprite and rowY places the fill and text; both get the same
            // shift. Example: panelY 35, rowHeight 40, i 2 gives 115; with selectedIndex 1 and
            // dragOffset2 20 it becomes 135.
            int scrollY1 = panelY + i * rowHeight;
            final int rowH = rowHeight - 1;
            final int textX = panelX + 32;
            int rowY = panelY + i * rowHeight;
            final int textWidth = panelWidth - 32;
            int fillHeight = rowHeight - 1;
            Fonts font = Fonts.fontNormal;

            if (i == selectedIndex)
            {
                fillHeight = focusHeight;
                font = Fonts.fontSelected;
                // The selected row swaps the viewport clip for its own rectangle, widened downward
                // by dragOffset2, until the restore block below puts the viewport back.
                g.setClip(2 + originX, rowY, panelWidth, rowH + dragOffset2);
            }

            // rows below the selected one are pushed down by its expansion
            if (i > selectedIndex)
            {
                scrollY1 += dragOffset2;
                rowY += dragOffset2;
            }

            int color;

            // Color precedence: the selected row first, then a fighter on the player's team, then
            // the first three entries of the ranking, and otherwise the default fill.
            if (i == selectedIndex)
            {
                color = 24725;
            }
            else if (fighter.team == MyMidlet.player.team)
            {
                color = 5373951;
            }
            else if (i < 3)
            {
                color = 16759377;
            }
            else
            {
                color = 11657202;
            }

            g.setColor(color);
            g.fillRect(2 + originX, rowY, cellWidth, fillHeight);

            // The animated sprite is reset to its first tick on each draw and placed at +35
            // instead of +11, so it sits lower within the taller selected row.
            if (i == selectedIndex && active2)
            {
                fighter.animTick = 0;
                fighter.drawSpriteAnimated(g, (float)(scrollX1 + 15), (float)(scrollY1 + 35));
            }
            else
            {
                fighter.drawSprite(g, (float)(scrollX1 + 15), (float)(scrollY1 + 11));
            }

            (i != selectedIndex ? Fonts.fontDim : Fonts.fontHighlight).drawString(g, new StringBuffer(String.valueOf(fighter.index)).append(". ").append(fighter.name).toString(), textX + 15, rowY + 1, 0);

            // Room at the right of the subtitle: 25 pixels normally, and 40 when a weapon icon is
            // also drawn at panelWidth - 28, so the text does not run into it.
            int subtitleOffset = 25;

            if (fighter.weapon != null && fighter.weapon.rarity != 0)
            {
                subtitleOffset = 40;
            }

            font.drawString(g, fighter.subtitle, textX + textWidth - subtitleOffset, rowY + 12, 1);
            font.drawString(g, fighter.getLevelName(), textX + 5, rowY + 12, 0);

            // Tiers 0, 1 and 2 select the 7x7 marker at sheet y 0, 14 and 7; any other tier draws
            // no marker.
            if (fighter.tier == 0)
            {
                g.drawRegion(background, 0, 0, 7, 7, 0, scrollX1 + 32 + 5, rowY + 3, 0);
            }

            if (fighter.tier == 1)
            {
                g.drawRegion(background, 0, 14, 7, 7, 0, scrollX1 + 32 + 5, rowY + 3, 0);
            }

            if (fighter.tier == 2)
            {
                g.drawRegion(background, 0, 7, 7, 7, 0, scrollX1 + 32 + 5, rowY + 3, 0);
            }

            // The fighter icon is centered vertically in the row at rowY + rowH / 2, ten pixels
            // inside the right edge.
            ImageDrawer.drawIcon(g, fighter.icon, panelWidth - 10, rowY + rowH / 2, 0, 3, true);

            if (fighter.weapon != null && fighter.weapon.rarity != 0)
            {
                fighter.drawWeaponIcon(g, panelWidth - 28, rowY + rowH / 2);
            }

            if (i == selectedIndex)
            {
                paintMode(g, 2 + originX, rowY + rowHeight - 1);
                // restore the list's translation and clip after drawing the selection
                g.translate(-g.getTranslateX(), -g.getTranslateY());
                // The horizontal translations of the list (-scrollX, then originX) are re-applied
                // before the clip, because the clip is read relative to the current translation.
                g.translate(-scrollX, 0);
                g.translate(originX, 0);
                g.setClip(-1000, -1000, 2000, 2000);
                g.setClip(panelX, panelY, panelWidth, viewHeight);
                // As at the start of the method, the viewport clip comes before the -scrollY
                // translation, so later rows draw in the same frame as earlier ones.
                g.translate(0, -scrollY);
            }
        }
    }

    /**
     * Same row layout as the ranking list, but read from friendList over itemCount rows, with only
     * the selected and default colors. itemCount must not exceed friendList.size(), or elementAt
     * fails.
     */
    private void drawFriendRows(GameGraphics g)
    {
        g.setClip(panelX, panelY, panelWidth, viewHeight);
        g.translate(0, -scrollY);

        // With no friends, a centered two-line hint is drawn in place of the list, and no row is
        // painted.
        if (friendList.size() == 0)
        {
            Fonts.fontNormal.drawString(g, "Bạn có thể kết bạn bằng cách chọn", panelX + panelWidth / 2, panelY + viewHeight / 2 - 10, 2);
            Fonts.fontNormal.drawString(g, "menu Kết bạn trong phòng chờ", panelX + panelWidth / 2, panelY + viewHeight / 2 + 10, 2);
            return;
        }

        for (int i = 0; i < itemCount; i++)
        {
            // Each element of friendList is cast to Fighter, so the list must hold only Fighter
            // objects.
            Fighter fighter = (Fighter)friendList.elementAt(i);
            final int scrollX1 = panelX;
            int scrollY1 = panelY + i * rowHeight;
            final int rowH = rowHeight - 1;
            final int textX = panelX + 32;
            int rowY = panelY + i * rowHeight;
            int fillHeight = rowHeight - 1;
            Fonts font = Fonts.fontNormal;

            if (i == selectedIndex)
            {
                fillHeight = focusHeight;
                font = Fonts.fontSelected;
                g.setClip(2 + originX, rowY, panelWidth, rowH + dragOffset2);
            }

            if (i > selectedIndex)
            {
                scrollY1 += dragOffset2;
                rowY += dragOffset2;
            }

            int color;

            if (i == selectedIndex)
            {
                color = 24725;
            }
            else
            {
                color = 11657202;
            }

            g.setColor(color);
            g.fillRect(2 + originX, rowY, cellWidth, fillHeight);

            if (i == selectedIndex && active2)
            {
                fighter.animTick = 0;
                fighter.drawSpriteAnimated(g, (float)(scrollX1 + 15), (float)(scrollY1 + 35));
            }
            else
            {
                fighter.drawSprite(g, (float)(scrollX1 + 15), (float)(scrollY1 + 11));
            }

            (i != selectedIndex ? Fonts.fontDim : Fonts.fontHighlight).drawString(g, fighter.name, textX + 15, rowY + 1, 0);
            font.drawString(g, fighter.getLevelName(), textX + 5, rowY + 12, 0);

            if (fighter.tier == 0)
            {
                g.drawRegion(background, 0, 0, 7, 7, 0, scrollX1 + 32 + 5, rowY + 3, 0);
            }

            if (fighter.tier == 1)
            {
                g.drawRegion(background, 0, 14, 7, 7, 0, scrollX1 + 32 + 5, rowY + 3, 0);
            }

            if (fighter.tier == 2)
            {
                g.drawRegion(background, 0, 7, 7, 7, 0, scrollX1 + 32 + 5, rowY + 3, 0);
            }

            ImageDrawer.drawIcon(g, fighter.icon, panelWidth - 10, rowY + rowH / 2, 0, 3, true);

            if (fighter.weapon != null && fighter.weapon.rarity != 0)
            {
                fighter.drawWeaponIcon(g, panelWidth - 28, rowY + rowH / 2);
            }

            if (i == selectedIndex)
            {
                paintMode(g, 2 + originX, rowY + rowHeight - 1);
                g.translate(-g.getTranslateX(), -g.getTranslateY());
                g.translate(-scrollX, 0);
                g.translate(originX, 0);
                g.setClip(-1000, -1000, 2000, 2000);
                g.setClip(panelX, panelY, panelWidth, viewHeight);
                g.translate(0, -scrollY);
            }
        }
    }

    /**
     * Draws the Fighter.items slots. Every row gets its background, but the icon, label and count
     * only appear for non-null slots, and the selected slot, even a null one, goes to
     * drawItemSelection.
     */
    private void drawItemRows(GameGraphics g)
    {
        g.setClip(panelX, panelY, panelWidth, viewHeight);
        g.translate(0, -scrollY);
        g.setColor(0);

        for (int i = 0; i < itemCount; i++)
        {
            final int scrollX1 = panelX;
            int scrollY1 = panelY + i * rowHeight;
            final int rowH = rowHeight - 1;
            final int textX = panelX + 32;
            int rowY = panelY + i * rowHeight;
            int fillHeight = rowHeight - 1;
            Fonts font = Fonts.fontNormal;

            if (i == selectedIndex)
            {
                fillHeight = focusHeight;
                font = Fonts.fontBold;
                g.setClip(2 + originX, rowY, panelWidth, rowH + dragOffset2);
            }

            if (i > selectedIndex)
            {
                scrollY1 += dragOffset2;
                rowY += dragOffset2;
            }

            int color;

            if (i == selectedIndex)
            {
                color = 24725;
            }
            else
            {
                color = 11657202;
            }

            g.setColor(color);
            g.fillRect(2 + originX, rowY, cellWidth, fillHeight);

            if (Fighter.items[i] != null)
            {
                // Icon x starts 16 pixels into the row, moves 5 right for type 5 and 5 left for
                // types 10 and 12. Example: a type 5 item is drawn at panelX + 21, and a type 12
                // item at panelX + 11.
                int iconX = scrollX1 + 16 + (Fighter.items[i].data.type == 5 ? 5 : 0) + (Fighter.items[i].data.type != 10 && Fighter.items[i].data.type != 12 ? 0 : -5);
                int iconY = scrollY1 + rowH / 2;
                ImageDrawer.drawIcon(g, Fighter.items[i].data.icon, iconX, iconY, 0, 3, true);
                // For type 5 the label moves right twice, by 7 here and by 5 more below, so it
                // starts at textX + 17 instead of textX + 5.
                int typeOffset = Fighter.items[i].data.type != 5 ? 0 : 7;
                // The label gets a " +n" suffix only when the level is above 0, so level 3 reads
                // "label +3".
                font.drawString(g, new StringBuffer(String.valueOf(Fighter.items[i].data.label)).append(Fighter.items[i].level > 0 ? new StringBuffer(" +").append(Fighter.items[i].level).toString() : "").toString(), textX + 5 + typeOffset + (Fighter.items[i].data.type == 5 ? 5 : 0), rowY + 5, 0);

                // A stack count is drawn over the icon only for quantities above 1.
                if (Fighter.items[i].quantity > 1)
                {
                    Fonts.fontNumber.drawStringBordered(g, new StringBuffer(String.valueOf(Fighter.items[i].quantity)).toString(), scrollX1 + 23, scrollY1 + 10, 0, Fonts.fontNormal);
                }
            }

            if (i == selectedIndex)
            {
                drawItemSelection(g, rowY, Fighter.items[i]);
            }
        }
    }

    /**
     * Draws menuLabels as plain rows with no icons, each label placed at the panel's horizontal
     * middle. Only rowY is tracked, because there is no sprite to position.
     */
    private void drawTextRows(GameGraphics g)
    {
        g.setClip(panelX, panelY, panelWidth, viewHeight);
        g.translate(0, -scrollY);
        g.setColor(0);

        // An empty label array leaves the viewport clipped and translated but draws nothing.
        if (menuLabels.length == 0)
        {
            return;
        }

        for (int i = 0; i < itemCount; i++)
        {
            int rowH = rowHeight - 1;
            int rowY = panelY + i * rowHeight;
            int fillHeight = rowHeight - 1;
            Fonts font = Fonts.fontSmall;

            if (i == selectedIndex)
            {
                fillHeight = focusHeight;
                font = Fonts.fontBold;
                g.setClip(2 + originX, rowY, panelWidth, rowH + dragOffset2);
            }

            if (i > selectedIndex)
            {
                rowY += dragOffset2;
            }

            int color;

            if (i == selectedIndex)
            {
                color = 24725;
            }
            else
            {
                color = 11657202;
            }

            g.setColor(color);
            g.fillRect(2 + originX, rowY, cellWidth, fillHeight);
            font.drawString(g, menuLabels[i], panelX + (panelWidth >> 1), rowY + 5, 2);

            if (i == selectedIndex)
            {
                paintMode(g, 2 + originX, rowY + rowHeight - 1);
                g.translate(-g.getTranslateX(), -g.getTranslateY());
                g.translate(-scrollX, 0);
                g.translate(originX, 0);
                g.setClip(-1000, -1000, 2000, 2000);
                g.setClip(panelX, panelY, panelWidth, viewHeight);
                g.translate(0, -scrollY);
            }
        }
    }

    /**
     * Draws the Fighter.bagItems slots with the same layout as drawItemRows, but the count is
     * drawn without a border.
     */
    private void drawEquipmentRows(GameGraphics g)
    {
        // Any exception ends the method quietly, keeping the rows drawn so far and leaving the
        // current translation and clip as they are.
        try
        {
            g.setClip(panelX, panelY, panelWidth, viewHeight);
            g.translate(0, -scrollY);
            g.setColor(0);

            // An empty bag array shows a one-line message at the panel's top-left in place of any
            // rows.
            if (Fighter.bagItems.length == 0)
            {
                Fonts.fontNormal.drawString(g, "Balô bị hỏng", panelX + 5, panelY + 5, 0);
                return;
            }

            for (int i = 0; i < itemCount; i++)
            {
                final int scrollX1 = panelX;
                int scrollY1 = panelY + i * rowHeight;
                final int rowH = rowHeight - 1;
                final int textX = panelX + 32;
                int rowY = panelY + i * rowHeight;
                int fillHeight = rowHeight - 1;
                Fonts font = Fonts.fontNormal;

                if (i == selectedIndex)
                {
                    fillHeight = focusHeight;
                    font = Fonts.fontBold;
                    g.setClip(2 + originX, rowY, panelWidth, rowH + dragOffset2);
                }

                if (i > selectedIndex)
                {
                    scrollY1 += dragOffset2;
                    rowY += dragOffset2;
                }

                int color;

                if (i == selectedIndex)
                {
                    color = 24725;
                }
                else
                {
                    color = 11657202;
                }

                g.setColor(color);
                g.fillRect(2 + originX, rowY, cellWidth, fillHeight);

                if (Fighter.bagItems[i] != null)
                {
                    int iconX = scrollX1 + 16 + (Fighter.bagItems[i].data.type == 5 ? 5 : 0) + (Fighter.bagItems[i].data.type != 10 && Fighter.bagItems[i].data.type != 12 ? 0 : -5);
                    int iconY = scrollY1 + rowH / 2;
                    ImageDrawer.drawIcon(g, Fighter.bagItems[i].data.icon, iconX, iconY, 0, 3, true);
                    int typeOffset = Fighter.bagItems[i].data.type != 5 ? 0 : 7;
                    font.drawString(g, new StringBuffer(String.valueOf(Fighter.bagItems[i].data.label)).append(Fighter.bagItems[i].level > 0 ? new StringBuffer(" +").append(Fighter.bagItems[i].level).toString() : "").toString(), textX + 5 + typeOffset + (Fighter.bagItems[i].data.type == 5 ? 5 : 0), rowY + 5, 0);

                    if (Fighter.bagItems[i].quantity > 1)
                    {
                        // The count uses fontCount with a plain drawString, where the item list
                        // uses a bordered number font.
                        Fonts.fontCount.drawString(g, new StringBuffer(String.valueOf(Fighter.bagItems[i].quantity)).toString(), scrollX1 + 23, scrollY1 + 10, 0);
                    }
                }

                if (i == selectedIndex)
                {
                    drawItemSelection(g, rowY, Fighter.bagItems[i]);
                }
            }
        }
        catch (Exception e)
        {
            return;
        }
    }

    /**
     * Draws the Fighter.gearItems slots: the icon is fixed 16 pixels into the row with no per-type
     * shift, and no quantity is drawn.
     */
    private void drawSimpleRows(GameGraphics g)
    {
        g.setClip(panelX, panelY, panelWidth, viewHeight);
        g.translate(0, -scrollY);
        g.setColor(0);

        for (int i = 0; i < itemCount; i++)
        {
            final int scrollX1 = panelX;
            int scrollY1 = panelY + i * rowHeight;
            final int rowH = rowHeight - 1;
            final int textX = panelX + 32;
            int rowY = panelY + i * rowHeight;
            int fillHeight = rowHeight - 1;
            Fonts font = Fonts.fontNormal;

            if (i == selectedIndex)
            {
                fillHeight = focusHeight;
                font = Fonts.fontBold;
                g.setClip(2 + originX, rowY, panelWidth, rowH + dragOffset2);
            }

            if (i > selectedIndex)
            {
                scrollY1 += dragOffset2;
                rowY += dragOffset2;
            }

            int color;

            if (i == selectedIndex)
            {
                color = 24725;
            }
            else
            {
                color = 11657202;
            }

            g.setColor(color);
            g.fillRect(2 + originX, rowY, cellWidth, fillHeight);

            if (Fighter.gearItems[i] != null)
            {
                ImageDrawer.drawIcon(g, Fighter.gearItems[i].data.icon, scrollX1 + 16, scrollY1 + rowH / 2, 0, 3, true);
                // Only type 5 moves the label, by 7 pixels, so it starts at textX + 12 instead of
                // textX + 5.
                int typeOffset = Fighter.gearItems[i].data.type != 5 ? 0 : 7;
                font.drawString(g, new StringBuffer(String.valueOf(Fighter.gearItems[i].data.label)).append(Fighter.gearItems[i].level > 0 ? new StringBuffer(" +").append(Fighter.gearItems[i].level).toString() : "").toString(), textX + 5 + typeOffset, rowY + 5, 0);
            }

            if (i == selectedIndex)
            {
                drawItemSelection(g, rowY, Fighter.gearItems[i]);
            }
        }
    }

    /**
     * Finishes a selected item row: gem slots first when active2 is set, then paintMode, then the
     * same translation and clip rebuild as the other drawers, except that the wide clip step is
     * skipped.
     */
    private void drawItemSelection(GameGraphics g, int y, Item2 item)
    {
        // Example: an item with 3 slots and 1 gem draws the gem at originX + 45 and empty frames
        // at + 59 and + 73, all at y + 18.
        int slotX = originX + 45;
        if (active2)
        {
            // gem slots: filled ones show the gem icon, the rest an empty frame
            if (item != null && item.slotCount > 0)
            {
                for (int slot = 0; slot < item.slotCount; ++slot)
                {
                    if (slot < item.gems.size())
                    {
                        // A gem entry's string form is parsed as an icon id, so each element of
                        // gems must print as an integer or parseInt throws.
                        ImageDrawer.drawIcon(g, Integer.parseInt(item.gems.elementAt(slot).toString()), slotX, y + 18, 0, 0, true);
                    }
                    else
                    {
                        g.drawImage(emptySlot, slotX, y + 18, 0);
                    }

                    slotX += 14;
                }
            }
        }
        paintMode(g, 2 + originX, y + rowHeight - 1);
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.translate(-scrollX, 0);
        g.translate(originX, 0);
        g.setClip(panelX, panelY, panelWidth, viewHeight);
        g.translate(0, -scrollY);
    }

    /**
     * Fills a 30-pixel bar across the panel and then draws either a row of tabs or a single title
     * centered at cellWidth / 2. Mode 13 draws no text, and modes 28 and 29 fall through into the
     * empty default.
     */
    private void drawTitle(GameGraphics g)
    {
        g.setColor(14434);
        g.fillRect(originX + 1, 0, width - 2, 30);
        switch (mode2)
        {
            case 9:
                Fonts.fontTitle.drawString(g, "Bạn bè", originX + (cellWidth >> 1), 10, 2);
                break;
            case 0:
            case 1:
            case 2:
            case 5:
            case 16:
            case 18:
            case 19:
            case 20:
            case 21:
            case 23:
            case 24:
                int tabX = itemGap;

                for (int tab = 0; tab < labels2.length; ++tab)
                {
                    g.setColor(tab == category ? 6805896 : 16773296);

                    // the selected tab blinks
                    if (tab == category && Game.frame % 8 > 1)
                    {
                        // More than four tabs switch to a second pair of tab images.
                        if (labels2.length > 4)
                        {
                            g.drawImage(iconFrame7, tabX, 2, 0);
                        }
                        else
                        {
                            g.drawImage(iconFrame2, tabX, 2, 0);
                        }
                    }
                    else
                    {
                        if (labels2.length > 4)
                        {
                            g.drawImage(boxImage, tabX, 2, 0);
                        }
                        else
                        {
                            g.drawImage(iconFrame1, tabX, 2, 0);
                        }
                    }

                    int tabIndex = tab;
                    int selectedTab = category;
                    Fonts font = Fonts.fontLabel;

                    // A non-empty second line gives a two-line label at y 4 and 15; otherwise one
                    // line is drawn at y 10.
                    if (!labels2[tab][1].equals(""))
                    {
                        font.drawString(g, labels2[tab][0], tabX + columnWidth / 2, 4, 2);
                        font.drawString(g, labels2[tab][1], tabX + columnWidth / 2, 15, 2);
                    }
                    else
                    {
                        font.drawString(g, labels2[tab][0], tabX + columnWidth / 2, 10, 2);
                    }

                    // Tabs advance by one gap plus one column. Example: itemGap 4 and columnWidth
                    // 50 put the tabs at x 4, 58 and 112.
                    tabX += itemGap + columnWidth;
                }

                break;
            case 4:
                Fonts.fontTitle.drawString(g, "Hành trang", originX + (cellWidth >> 1), 10, 2);
                break;
            case 6:
                Fonts.fontTitle.drawString(g, Strings.getTitleText(), originX + (cellWidth >> 1), 10, 2);
                break;
            case 7:
                Fonts.fontTitle.drawString(g, new StringBuffer("Tiềm năng: ").append(chargePoints).append(" điểm").toString(), originX + (cellWidth >> 1), 10, 2);
                break;
            case 8:
                Fonts.fontTitle.drawString(g, "Danh sách phòng", originX + (cellWidth >> 1), 10, 2);
                break;
            case 10:
                Fonts.fontTitle.drawString(g, "Bảng xếp hạng", originX + (cellWidth >> 1), 10, 2);
                break;
            case 11:
                Fonts.fontTitle.drawString(g, "Nhiệm vụ", originX + (cellWidth >> 1), 10, 2);
                break;
            case 13:
                break;
            case 14:
                Fonts.fontTitle.drawString(g, "Nạp tiền", originX + (cellWidth >> 1), 10, 2);
                break;
            case 15:
                Fonts.fontTitle.drawString(g, "Biệt đội", originX + (cellWidth >> 1), 10, 2);
                break;
            case 17:
                Fonts.fontTitle.drawString(g, "Chọn map", originX + (cellWidth >> 1), 10, 2);
                break;
            case 22:
                Fonts.fontTitle.drawString(g, "Thành tích", originX + (cellWidth >> 1), 10, 2);
                break;
            case 25:
                // The heading joins Strings.getCountLabel() with LobbyScreen.stateA, separated by
                // a space.
                Fonts.fontTitle.drawString(g, new StringBuffer(String.valueOf(Strings.getCountLabel())).append(" ").append(LobbyScreen.stateA).toString(), originX + (cellWidth >> 1), 10, 2);
                break;
            case 26:
                Fonts.fontTitle.drawString(g, "Chọn chiến trường", originX + (cellWidth >> 1), 10, 2);
                break;
            case 27:
                Fonts.fontTitle.drawString(g, "Tiền cược", originX + (cellWidth >> 1), 10, 2);
                break;
            case 28:
            case 29:
                Fonts.fontTitle.drawString(g, "Thông tin cá nhân", originX + (cellWidth >> 1), 10, 2);
            default:
        }
    }

    /**
     * Draws a box with cut corners: two overlapping rectangles in the first color form the
     * outline, a second pair inset by one pixel fills the interior, and the four corners are
     * stamped from the same 7x6 region of boxImage2 with different transform values.
     */
    public static void drawFrame(GameGraphics g, int x, int y, int w, int h, int flags, boolean showBorder)
    {
        g.setColor(0);
        // Example with x 0 and w 100: the narrow rectangle spans x 6 to 92, and the wide one
        // covers x 0 to 99 from y + 6 down, so the corner notches stay open for the corner images.
        g.fillRect(x + 6, y, w - 14 + 1, h);
        g.fillRect(x, y + 6, w, h - 12 + 1);
        g.setColor(16777215);
        g.fillRect(x + 6, y + 1, w - 12, h - 2);
        g.fillRect(x + 1, y + 6, w - 2, h - 12);

        g.drawRegion(boxImage2, 0, 0, 7, 6, 0, x, y, 0);
        g.drawRegion(boxImage2, 0, 0, 7, 6, 2, x + w - 7, y, 0);
        g.drawRegion(boxImage2, 0, 0, 7, 6, 6, x, y + h - 7, 0);
        g.drawRegion(boxImage2, 0, 0, 7, 6, 3, x + w - 7, y + h - 6, 0);
    }

    /**
     * Leaves the panel: clears lobby.nearbyPlayers when the chat screen is current, drops this
     * panel from Game.activeMenu if it holds it, refreshes the view, and resets the hold, drag and
     * busy state.
     */
    public final void resetState()
    {
        MenuPanel current = Game.currentPanel;
        if (Game.screen instanceof ChatScreen)
        {
            Game.lobby.nearbyPlayers = false;
        }

        if (this == Game.activeMenu)
        {
            Game.activeMenu = null;
        }

        Game.refreshView();
        dragOffset = 0;
        holdTicks = 0;
        busy2 = false;

        // Only mode 21 with category 1 and active3 set resets the list in place, scrolling to the
        // top and selecting -1 or 0 according to Game.startAtEnd. Every other case keeps the
        // selection and marks the list as not ready.
        if (mode2 == 21 && category == 1 && active3)
        {
            active3 = false;
            clearSelection();
            scrollOffset = 0;
            scrollY = 0;
            // With Game.startAtEnd set, selectedIndex becomes -1, so no row is highlighted and all
            // rows count as below the selection.
            selectedIndex = Game.startAtEnd ? -1 : 0;
        }
        else
        {
            listReady = false;
            // Set along with listReady = false in each case other than the mode 21 reset.
            hasBossEntries = true;
        }
    }
}
