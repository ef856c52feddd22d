/*
 * MenuScreen draws a scrollable list menu whose rows come from different sources: stored shop
 * items, equipped and bag items, equipment stat rows, chat entries, stat rows with icons, or spell
 * entries. Each list method fills every row's background, enlarges the selected row by
 * expandHeight and pushes the rows below it down by that amount. All of them except paintInventory
 * then call paintPanel to draw a detail panel and a button row under the selected row, and
 * afterwards rebuild the list's translation and clip. They share the area rectangle, scrollY,
 * scrollX, bonusLevel and selectedIndex, so these must be set before painting. Static images are
 * shared by all instances, and frames is loaded and dropped through loadItemIcons and
 * releaseItemIcons.
 */
package game;

import game.coreLG.GameCore;
import javax.microedition.lcdui.Image;

public final class MenuScreen implements ActionListener
{
  public boolean enabled;
  public int bonusLevel;
  public int cursorRow;
  public int width;
  public int height;
  private int rowHeight;
  public int scrollY;
  private int maxScroll;
  private int scrollX;
  private static Image iconImage;
  public static Image backgroundImage;
  public int mode2;
  public int selectedIndex2;
  public String[][] labels2;
  public int[] categoryIndices;
  public int[] categoryCounts;
  private String[][] headerTexts;
  public String[][] cells;
  public String[][][] allLabels;
  private static Image arrowImage;
  public int itemCount;
  public ItemSlot[] leftSlots;
  public ItemSlot[] equipSlots;
  private static Image boxImage;
  private static Image barImage;
  private static Image disabledButton;
  public static Image arrowUp;
  public static Image arrowDown;
  private static Image gemImage;
  public static Image buaIcon0;
  private static Image buaIcon1;
  public static int cellWidth;
  private int areaX;
  private int areaY;
  public int areaWidth;
  private int areaHeight;
  private int selectedIndex;
  private String titleText;
  private boolean buttonsLocked;
  private int buttonY;
  private int buttonGap;
  private int selectedButton;
  private int expandHeight;
  public ObjectList chatList;
  private String[] menuStrings;
  public static Image[] frames;
  private int[] statValues;
  private int[] statBonuses;
  private static Image extraImage;
  public boolean active;
  private String[] chatPreviews;
  private ObjectList buttons;
  private String[][] buttonLabels;
  public ObjectList spellEntries;
  private ObjectList equipmentRows;
  private String[] panelLines;
  private int selectedRowHeight;
  private int panelWidth;
  public byte[] extraPoints;
  private boolean compact;

  /**
   * Draws the detail block under the selected row with (x, y) as its top-left corner. Its content
   * depends on mode2, and it records buttonY and buttonGap for the buttons it lays out.
   */
  private void paintPanel(Attribute g, int x, int y)
  {
    // Compact layout moves the whole panel 10 pixels down.
    if (compact) {
      y += 10;
    }
    // An inactive panel draws nothing and leaves buttonY and buttonGap at their previous values.
    if (!active)
      return;
    switch (mode2) {
    case 11:
      return;
    case 17:
    {
      // Counts the map files whose name starts with "Boss".
      int bossCount = 0;
      for (int k = 0; k < MapManager.mapFiles.size(); k++) {
        MapFile map;
        if ((map = (MapFile)MapManager.mapFiles.elementAt(k)).name.startsWith("Boss")) {
          bossCount++;
        }
      }
      // On tab 4 the index is taken from the last bossCount entries. With 10 maps, 3 of them
      // bosses, and selectedIndex 1, element 10 - 3 + 1 = 8 is used. On other tabs selectedIndex
      // indexes the list directly.
      MapFile map = (MapFile)MapManager.mapFiles.elementAt(DialogPanel.currentTab != 4 ? selectedIndex : MapManager.mapFiles.size() - bossCount + selectedIndex);
      // A 100x50 frame is centred on the menu width. The clip is then narrowed to its 96x46 inside
      // so the map icon cannot spill over the border.
      drawFrame(g, x + (width >> 1) - 50, y, 100, 50, 16777215, false);
      g.setClip(x + (width >> 1) - 48, y + 2, 96, 46);
      IconDrawer.drawIcon(g, map.extra, x + (width >> 1), y + 25, 0, 3, false);
      // Restores the list clip. scrollY is added because the graphics are translated by -scrollY
      // here.
      g.setClip(areaX, areaY + scrollY, areaWidth, areaHeight);
      buttonY = y + 62;
      Attribute g2 = g; MenuScreen menu = this;
      int size;
      if (buttons != null && (size = menu.buttons.size()) != 0) {
        // Spreads size buttons, each 42 pixels wide, with equal gaps across the menu width. For
        // width 176 and 2 buttons the gap is (176 - 84) / 3 = 30, so the buttons start at x 30 and
        // 102.
        menu.buttonGap = ((menu.width - size * 42) / (size + 1));
        int buttonX = menu.buttonGap;
        for (int b = 0; b < size; b++) {
          // The button at selectedButton gets barImage and the others get boxImage.
          if (b == menu.selectedButton) g2.drawImage(barImage, buttonX, menu.buttonY, 0); else
            g2.drawImage(boxImage, buttonX, menu.buttonY, 0);
          // Labels with several lines are stacked 10 pixels apart from 2 pixels below the button
          // top, and a single line sits 8 pixels down. All of them are centred on the button's
          // middle at buttonX + 21.
          if (menu.buttonLabels[b].length != 1) {
            for (int line = 0; line < menu.buttonLabels[b].length; line++)
              Fonts.normal.drawString(g2, menu.buttonLabels[b][line], buttonX + 21, menu.buttonY + line * 10 + 2, 2);
          }
          else {
            Fonts.normal.drawString(g2, menu.buttonLabels[b][0], buttonX + 21, menu.buttonY + 8, 2);
          }
          buttonX = buttonX + menu.buttonGap + 42;
        }
        return;
      }
      return;
    }
    default:
    {
      // Without panelLines nothing is drawn and no button position is computed.
      if (panelLines == null) return;
      int left = x;
      int top = y;
      // The divider and the button spacing use panelWidth + 2, while centred text uses panelWidth
      // / 2.
      int innerWidth = panelWidth + 2;
      // The panel is drawn only when both coordinates are positive.
      if (left > 0 && top > 0) {
        int lastFontCode = -1;
        for (int line = 0; line < panelLines.length; line++) {
          // A line starting with "--" becomes a 1-pixel rule in the middle of its 12-pixel slot,
          // inset 10 pixels on each side.
          if (panelLines[line].startsWith("--")) {
            g.setColor(16777215);
            g.fillRect(x + 10, y + 3 + line * 12 + 6, innerWidth - 20, 1);
          }
          else {
            Fonts font = Fonts.normal;
            int anchor = 2; String text = panelLines[line];
            int fontCode;
            // "|font|text" or "|font|anchor|text"; the font code carries over to following lines
            if (panelLines[line].startsWith("|")) {
              String[] parts;
              // parts[1] always holds the font code. A three-part line takes its text from
              // parts[2], and a four-part line takes it from parts[3] with parts[2] parsed as the
              // anchor. A non-numeric code makes Integer.parseInt throw NumberFormatException.
              if ((parts = DebugLog.split(panelLines[line], "|", 0)).length == 3) {
                text = parts[2];
              }
              if (parts.length == 4) {
                text = parts[3];
                anchor = Integer.parseInt(parts[2]);
              }
              lastFontCode = fontCode = Integer.parseInt(parts[1]);
            } else {
              fontCode = lastFontCode;
            }
            // Code -1, which is also the start value before any "|" line, maps to Fonts.normal.
            // Codes without a case, such as 6, keep the Fonts.normal default set above.
            switch (fontCode) {
            case -1:
              font = Fonts.normal; break;
            case 0:
              font = Fonts.highlight; break;
            case 1:
              font = Fonts.accent; break;
            case 2:
              font = Fonts.header; break;
            case 3:
              font = Fonts.emphasis; break;
            case 4:
              font = Fonts.warning; break;
            case 5:
              font = Fonts.info; break;
            case 7:
              font = Fonts.special; break;
            default:
              break;
            }
            // Anchor 2 centres the text on panelWidth / 2, anchor 1 places it at 10 pixels from
            // the right edge, and any other value places it 10 pixels from the left edge.
            if (anchor == 2)
              font.drawString(g, text, x + panelWidth / 2, y + 3 + line * 12, anchor);
            else if (anchor == 1)
              font.drawString(g, text, x + panelWidth - 10, y + 3 + line * 12, anchor);
            else
              font.drawString(g, text, x + 10, y + 3 + line * 12, anchor);
          }
        }
        // Buttons start 8 pixels below the last 12-pixel line. For y 100 and 3 lines, buttonY is
        // 100 + 36 + 8 = 144.
        buttonY = (y + panelLines.length * 12 + 8);
        int size = buttons.size();
        // Uses the same even spacing as the map preview but over innerWidth. For panelWidth 120,
        // innerWidth is 122, and with 2 buttons the gap is (122 - 84) / 3 = 12.
        buttonGap = ((innerWidth - size * 42) / (size + 1));
        int buttonX = left + buttonGap;
        for (int b = 0; b < size; b++) {
          // In mode 22, a locked state draws disabledButton for every button and ignores the
          // selection.
          if (mode2 == 22) {
            if (buttonsLocked)
              g.drawImage(disabledButton, buttonX, buttonY, 0);
            else if (b == selectedButton)
              g.drawImage(barImage, buttonX, buttonY, 0);
            else
              g.drawImage(boxImage, buttonX, buttonY, 0);
          }
          else if (b == selectedButton)
            g.drawImage(barImage, buttonX, buttonY, 0);
          else {
            g.drawImage(boxImage, buttonX, buttonY, 0);
          }
          if (buttonLabels[b].length != 1) {
            for (int line = 0; line < buttonLabels[b].length; line++)
              Fonts.normal.drawString(g, buttonLabels[b][line], buttonX + 21, buttonY + line * 10 + 2, 2);
          }
          else {
            Fonts.normal.drawString(g, buttonLabels[b][0], buttonX + 21, buttonY + 8, 2);
          }
          buttonX = buttonX + buttonGap + 42;
        }
        return;
      }
      return;
    }
    }
  }

  /**
   * Draws the items of Fighter.storedItems[selectedIndex2] as rows. While the list is dragged past
   * either end, it also shows hints or a loading indicator.
   */
  private void paintSlots(Attribute g)
  {
    g.setClip(areaX, areaY, areaWidth, areaHeight);
    // The hints appear only when this instance is the current menu, the category index for
    // selectedIndex2 is above 1, and more data can be loaded.
    if ((equals(GameCore.currentMenu)) && (categoryIndices[selectedIndex2] > 1) && (GameCore.canLoadMore)) {
      // Pulling more than 50 pixels above the top shows the loading indicator, and a smaller
      // overscroll shows the scroll-up hint. The bottom end works the same way relative to
      // maxScroll.
      if (scrollY < -50) {
        GameCore.drawLoading(areaX + areaWidth / 2, areaY + 30, g);
      } else if (scrollY < 0) {
        Fonts.body.drawString(g, Strings.scrollUpHint(), 
          areaX + areaWidth / 2, areaY + 15, 2);
      }
      else if (maxScroll >= 0)
        if (scrollY > maxScroll + 50) {
          GameCore.drawLoading(areaX + areaWidth / 2, areaY + areaHeight - 30, g);
        }
        else if (scrollY > maxScroll) {
          Fonts.body.drawString(g, Strings.scrollDownHint(), 
            areaX + areaWidth / 2, areaY + areaHeight - 25, 2);
        }
    }
    // The hints are drawn in screen coordinates, so the scroll translation is applied only after
    // them.
    g.translate(0, -scrollY);
    g.setColor(0);
    // A missing or empty item array ends the method before any rows are drawn.
    if (Fighter.storedItems[selectedIndex2] == null) return;
    if (Fighter.storedItems[selectedIndex2].length == 0) return;
    // The loop runs itemCount times. Rows past the end of the item array still get their
    // background before the continue that follows the fill.
    for (int i = 0; i < itemCount; i++) {
      int left = areaX;
      int iconY = areaY + i * rowHeight;
      int rowSpan = rowHeight - 1;
      int textX = areaX + 28;
      int rowY = areaY + i * rowHeight;
      int textWidth = areaWidth - 28;
      int fillHeight = rowHeight - 1;
      Fonts font = Fonts.body;
      // The selected row uses selectedRowHeight and the emphasis font. Its clip grows by
      // expandHeight so the detail panel below it can be drawn.
      if (i == selectedIndex) {
        fillHeight = selectedRowHeight;
        font = Fonts.emphasis;
        g.setClip(2 + bonusLevel, rowY, areaWidth, rowSpan + expandHeight);
      }
      // Rows after the selected one move down by expandHeight. With rowHeight 30, expandHeight 40
      // and selectedIndex 1, row 2 starts at areaY + 60 + 40.
      if (i > selectedIndex) {
        iconY += expandHeight;
        rowY += expandHeight;
      }
      g.setColor(i == selectedIndex ? 24725 : 11657202);
      g.fillRect(2 + bonusLevel, rowY, cellWidth, fillHeight);
      if (i >= Fighter.storedItems[selectedIndex2].length) continue;
      Item item; if ((item = Fighter.storedItems[selectedIndex2][i]) == null) continue; if (item.template == null) continue;
      // Items of type 5 have their icon moved 5 pixels right and their name moved 12 pixels right
      // (indent 7 plus 5).
      IconDrawer.drawIcon(g, item.template.iconId, left + 14 + (item.template.type == 5 ? 5 : 0), iconY + rowSpan / 2, 0, 3, true);
      int indent = item.template.type != 5 ? 0 : 7;
      font.drawString(g, item.template.name, textX + 5 + indent + (item.template.type == 5 ? 5 : 0), rowY + 5, 0);
      // Here any positive quantity is shown, while paintInventory shows only quantities above 1.
      if (item.quantity > 0)
        Fonts.emphasis.drawStringWithShadow(g, new StringBuffer(String.valueOf(item.quantity)).toString(), left + 23, iconY + 10, 0, Fonts.body);
      // A row with a price shows it with arrowUp. Its alternative price with arrowDown appears on
      // a second line only on the selected row. A row without a price shows the alternative price
      // alone on the first line.
      if (item.price > 0) {
        Fonts.emphasis.drawStringWithShadow(g, item.priceLabel, textX + textWidth - 22, rowY + 7, 1, Fonts.body);
        g.drawImage(arrowUp, textX + textWidth - 19, rowY + 5, 0);
        if ((item.altPrice > 0) && (selectedIndex == i)) {
          Fonts.emphasis.drawStringWithShadow(g, item.altPriceLabel, textX + textWidth - 22, rowY + 22, 1, Fonts.body);
          g.drawImage(arrowDown, textX + textWidth - 19, rowY + 21, 0);
        }
      }
      else if (item.altPrice > 0) {
        Fonts.emphasis.drawStringWithShadow(g, item.altPriceLabel, textX + textWidth - 22, rowY + 7, 1, Fonts.body);
        g.drawImage(arrowDown, textX + textWidth - 19, rowY + 6, 0);
      }
      if (i != selectedIndex) continue;
      // The panel starts at the bottom of the selected row's normal height, inside the expanded
      // area.
      paintPanel(g, 2 + bonusLevel, rowY + rowHeight - 1);
      // back to the list's translation and clip after the detail panel
      g.translate(-g.getTranslateX(), -g.getTranslateY());
      g.translate(-scrollX, 0);
      g.translate(bonusLevel, 0);
      g.setClip(-1000, -1000, 2000, 2000);
      g.setClip(areaX, areaY, areaWidth, areaHeight);
      g.translate(0, -scrollY);
    }
  }

  /**
   * Alternates between two icons every 6 ticks. Ticks 0 to 5 draw buaIcon1 at (x, y), and ticks 6
   * to 11 draw buaIcon0 shifted 10 pixels left and 8 pixels down.
   */
  private static void drawBlinkIcon(Attribute g, int x, int y)
  {
    if (GameCore.tick % 12 < 6) {
      g.drawImage(buaIcon1, x, y, 0);
      return;
    }

    g.drawImage(buaIcon0, x - 10, y + 8, 0);
  }

  /**
   * Lists equipped items first and bag items after them. The selected row's details are drawn by
   * drawItemDetails rather than paintPanel.
   */
  private void paintInventory(Attribute g)
  {
    g.setClip(areaX, areaY, areaWidth, areaHeight);
    g.translate(0, -scrollY);
    g.setColor(0);
    for (int i = 0; i < itemCount; i++) {
      int left = areaX;
      int iconY = areaY + i * rowHeight;
      int rowSpan = rowHeight - 1;
      int textX = areaX + 32;
      int rowY = areaY + i * rowHeight;
      int fillHeight = rowHeight - 1;
      Fonts font = Fonts.body;
      if (i == selectedIndex) {
        fillHeight = selectedRowHeight;
        font = Fonts.emphasis;
        g.setClip(2 + bonusLevel, rowY, areaWidth, rowSpan + expandHeight);
      }
      // the first seven rows are equipped items, the rest come from the bag
      Item item; if (i < 7) {
        // Slots beyond the length of equippedItems become empty rows.
        if (i > Fighter.equippedItems.length - 1)
          item = null;
        else
          item = Fighter.equippedItems[i];
      }
      else item = Fighter.bagItems[(i - 7)];

      if (i > selectedIndex) {
        iconY += expandHeight;
        rowY += expandHeight;
      }
      // Colour priority: the selected row comes first, then equipped rows, then marked bag items.
      // Next come bag items flagged selectable while the current menu's mode2 is 19 or 20, and
      // everything else keeps the default colour.
      int color = 11657202;
      if (i == selectedIndex)
        color = 24725;
      else if (i < 7)
        color = 14281983;
      else if (Fighter.bagItems[(i - 7)] != null) {
        if (Fighter.bagItems[(i - 7)].marked) color = 16755251; else
          if ((GameCore.currentMenu != null) && ((GameCore.currentMenu.mode2 == 19) || (GameCore.currentMenu.mode2 == 20)) && (Fighter.bagItems[(i - 7)].selectable)) color = 8967679;
      }
      g.setColor(color);
      g.fillRect(2 + bonusLevel, rowY, cellWidth, fillHeight);
      if ((item != null) && (item.template != null)) {
        // Icons of type 5 move 5 pixels right, and types 10 and 12 move 5 pixels left.
        int iconX = left + 16 + (item.template.type == 5 ? 5 : 0) + ((item.template.type == 10) || (item.template.type == 12) ? -5 : 0);
        int iconCenterY = iconY + rowSpan / 2;
        IconDrawer.drawIcon(g, item.template.iconId, iconX, iconCenterY, 0, 3, true);
        int level = item.plusLevel;
        // Expiring items get the blinking icon and a remaining-time text made of daysLeft followed
        // by "n" and hoursLeft followed by "g". A zero part is left out, so 3 days and 0 hours
        // gives "3n" and both zero gives an empty string. The selected row uses the highlight
        // font.
        if (item.expiring) {
          drawBlinkIcon(g, bonusLevel + areaWidth - 13, iconY + 2);
          if (i == selectedIndex)
            Fonts.highlight.drawString(g, new StringBuffer(String.valueOf(item.daysLeft > 0 ? new StringBuffer(String.valueOf(item.daysLeft)).append("n").toString() : "")).append(item.hoursLeft > 0 ? new StringBuffer(String.valueOf(item.hoursLeft)).append("g").toString() : "").toString(), bonusLevel + areaWidth - 24, rowY + 5, 1);
          else
            Fonts.body.drawString(g, new StringBuffer(String.valueOf(item.daysLeft > 0 ? new StringBuffer(String.valueOf(item.daysLeft)).append("n").toString() : "")).append(item.hoursLeft > 0 ? new StringBuffer(String.valueOf(item.hoursLeft)).append("g").toString() : "").toString(), bonusLevel + areaWidth - 24, rowY + 5, 1);
        }
      }
      if ((item != null) && (item.template != null)) {
        int indent = item.template.type != 5 ? 0 : 7;
        // The name gets " +N" appended when plusLevel is positive, for example "Sword +2".
        font.drawString(g, new StringBuffer(String.valueOf(item.template.name)).append(item.plusLevel > 0 ? new StringBuffer(" +").append(item.plusLevel).toString() : "").toString(), textX + 5 + indent + (item.template.type == 5 ? 5 : 0), rowY + 5, 0);

        if (item.quantity > 1)
          Fonts.emphasis.drawStringWithShadow(g, new StringBuffer(String.valueOf(item.quantity)).toString(), left + 23, iconY + 10, 0, Fonts.body);

        int frame;
        // Picks a 15x15 frame from arrowImage by durability: 100 gives frame 0, 50 gives 5 - 2 =
        // 3, and anything under 20 gives 5, which is capped to 4. The frame is drawn just right of
        // the list area.
        if ((frame = 5 - item.durability / 20) == 5) frame = 4;
        g.drawRegion(arrowImage, 0, frame * 15, 15, 15, 0, areaX + areaWidth + 3, rowY + fillHeight + 3, 40);
      }
      // The selected row's item, which may be null, is passed with its y position to
      // drawItemDetails inside the loop. No translation reset follows it.
      if (i == selectedIndex) {
        drawItemDetails(g, rowY, item);
      }
    }
  }

  /**
   * Draws itemCount rows of equipmentRows, each with a label and an optional up or down value.
   * This assumes itemCount does not exceed the number of rows held.
   */
  private void paintEquipment(Attribute g) {
    g.setClip(areaX, areaY, areaWidth, areaHeight);
    g.translate(0, -scrollY);
    g.setColor(0);
    for (int i = 0; i < itemCount; i++) {
      int rowSpan = rowHeight - 1;
      int textX = areaX + 28;
      int rowY = areaY + i * rowHeight;
      int textWidth = areaWidth - 28;
      int fillHeight = rowHeight - 1;
      Fonts font = Fonts.body;
      if (i == selectedIndex) {
        fillHeight = selectedRowHeight;
        font = Fonts.emphasis;
        g.setClip(2 + bonusLevel, rowY, areaWidth, rowSpan + expandHeight);
      }
      if (i > selectedIndex) {
        rowY += expandHeight;
      }
      g.setColor(i == selectedIndex ? 24725 : 11657202);
      g.fillRect(2 + bonusLevel, rowY, cellWidth, fillHeight);
      Row row = (Row)equipmentRows.elementAt(i);
      font.drawString(g, row.label, areaX + 5, rowY + 5, 0);
      // A positive upValue takes precedence, so downValue is shown only when upValue is not
      // positive.
      if (row.upValue > 0) {
        Fonts.stat.drawString(g, new StringBuffer(String.valueOf(row.upValue)).toString(), textX + textWidth - 22, rowY + 7, 1);
        g.drawImage(arrowUp, textX + textWidth - 19, rowY + 5, 0);
      }
      else if (row.downValue > 0) {
        Fonts.stat.drawString(g, new StringBuffer(String.valueOf(row.downValue)).toString(), textX + textWidth - 22, rowY + 7, 1);
        g.drawImage(arrowDown, textX + textWidth - 19, rowY + 6, 0);
      }
      if (i != selectedIndex) continue;
      paintPanel(g, 2 + bonusLevel, rowY + rowHeight - 1);
      g.translate(-g.getTranslateX(), -g.getTranslateY());
      g.translate(-scrollX, 0);
      g.translate(bonusLevel, 0);
      g.setClip(-1000, -1000, 2000, 2000);
      g.setClip(areaX, areaY, areaWidth, areaHeight);
      g.translate(0, -scrollY);
    }
  }

  /**
   * Draws every chat entry with its title and a preview line. The first entry is drawn specially
   * with gemImage and a fixed "10" beside arrowDown.
   */
  private void paintMenuList(Attribute g) {
    g.setClip(areaX, areaY, areaWidth, areaHeight);
    g.translate(0, -scrollY);
    if (chatList.size() == 0) return;
    for (int i = 0; i < chatList.size(); i++) {
      int left = areaX;
      int iconY = areaY + i * rowHeight;
      int rowSpan = rowHeight - 1;
      int rowY = areaY + i * rowHeight;
      int fillHeight = rowHeight - 1;
      Fonts font = Fonts.body;
      if (i == selectedIndex) {
        fillHeight = selectedRowHeight;
        font = Fonts.highlight;
        g.setClip(2 + bonusLevel, rowY, areaWidth, rowSpan + expandHeight);
      }
      if (i > selectedIndex) {
        iconY += expandHeight;
        rowY += expandHeight;
      }

      g.setColor(i == selectedIndex ? 24725 : 11657202);
      g.fillRect(2 + bonusLevel, rowY, cellWidth, fillHeight);
      if (chatList.size() > 0) {
        if (i == 0) {
          g.drawImage(gemImage, left + 2, iconY + 2, 0);
          Fonts.emphasis.drawStringWithShadow(g, "10", areaX + cellWidth - 30, iconY + 5, 0, Fonts.body);
          g.drawImage(arrowDown, areaX + cellWidth - 21, iconY + 6, 0);
        }
        // The first row's title is indented 30 pixels to clear the gem image and sits 5 pixels
        // down. Other rows start 5 pixels in and 1 pixel down, leaving room for the preview line
        // below.
        font.drawString(g, ((ChatEntry)chatList.elementAt(i)).text, left + (i == 0 ? 30 : 5), rowY + (i != 0 ? 1 : 5), 0);
        // The preview line is hidden only on the selected row while the panel is active, where the
        // panel takes its place. chatPreviews is indexed in parallel with chatList.
        if ((i != selectedIndex) || (!active))
        {
          font.drawString(g, chatPreviews[i], left + (i == 0 ? 30 : 5), rowY + 11, 0);
        }
      }
      if (i != selectedIndex) continue;
      paintPanel(g, 2 + bonusLevel, rowY + rowHeight - 1);
      g.translate(-g.getTranslateX(), -g.getTranslateY());
      g.translate(-scrollX, 0);
      g.translate(bonusLevel, 0);
      g.setClip(-1000, -1000, 2000, 2000);
      g.setClip(areaX, areaY, areaWidth, areaHeight);
      g.translate(0, -scrollY);
    }
  }

  /**
   * Loads images "/item/0.png" through "/item/5.png" into frames once, and later calls reuse them.
   * After releaseItemIcons clears the array, the next call loads them again.
   */
  public static void loadItemIcons()
  {
    if (frames == null) {
      frames = new Image[6];
      for (int i = 0; i < frames.length; i++) {
        frames[i] = GameCore.loadImage(new StringBuffer("/item/").append(i).append(".png").toString());
      }
    }
  }

  public static void releaseItemIcons()
  {
    frames = null;
  }

  /**
   * Draws one row per entry of menuStrings. statValues, extraPoints and statBonuses are read at
   * the same index, so they must be at least as long.
   */
  private void paintShopItems(Attribute g) {
    g.setClip(areaX, areaY, areaWidth, areaHeight);
    g.translate(0, -scrollY);
    for (int i = 0; i < menuStrings.length; i++) {
      int left = areaX;
      int iconY = areaY + i * rowHeight;
      int rowSpan = rowHeight - 1;
      int textX = areaX + 32;
      int rowY = areaY + i * rowHeight;
      int fillHeight = rowHeight - 1;
      Fonts font = Fonts.body; Fonts valueFont = Fonts.body;
      if (i == selectedIndex) {
        fillHeight = selectedRowHeight;
        valueFont = font = Fonts.strong;
        g.setClip(2 + bonusLevel, rowY, areaWidth, rowSpan + expandHeight);
      }
      if (i > selectedIndex) {
        iconY += expandHeight;
        rowY += expandHeight;
      }
      g.setColor(i == selectedIndex ? 24725 : 11657202);
      g.fillRect(2 + bonusLevel, rowY, cellWidth, fillHeight);
      // Row icons come from frames only while they are loaded, so rows have no icon after
      // releaseItemIcons.
      if ((frames != null) && (frames[i] != null))
      {
        g.drawImage(frames[i], left + 15, iconY + 11, 3);
      }
      font.drawString(g, menuStrings[i], textX + 5, rowY + 5, 0);

      // The value is right-aligned 5 pixels from the menu width, with " (+N)" added for positive
      // extraPoints. A value of 12 with 3 extra points reads "12 (+3)".
      valueFont.drawString(g, new StringBuffer(String.valueOf(statValues[i])).append(extraPoints[i] > 0 ? new StringBuffer(" (+").append(extraPoints[i]).append(")").toString() : "").toString(), width - 5, rowY + 5, 1);
      // A positive bonus is shown as "+N" in the bonus font, 56 pixels right of the label start.
      if (statBonuses[i] > 0) {
        Fonts.bonus.drawString(g, new StringBuffer("+").append(statBonuses[i]).toString(), textX + 56, rowY + 5, 0);
      }
      if (i != selectedIndex) continue;
      paintPanel(g, 2 + bonusLevel, rowY + rowHeight - 1);
      g.translate(-g.getTranslateX(), -g.getTranslateY());
      g.translate(-scrollX, 0);
      g.translate(bonusLevel, 0);
      g.setClip(-1000, -1000, 2000, 2000);
      g.setClip(areaX, areaY, areaWidth, areaHeight);
      g.translate(0, -scrollY);
    }
  }

  private void paintSpellList(Attribute g) {
    // only the rows inside the visible area are drawn
    int first = (scrollY - expandHeight) / rowHeight;
    // first starts expandHeight pixels earlier and last adds one more row, so rows pushed down by
    // the expansion are still covered. With scrollY 100, expandHeight 40, rowHeight 30 and
    // areaHeight 150, rows 2 to 8 are drawn. Both bounds are then clamped to the list.
    int last = (scrollY + areaHeight) / rowHeight + 1;
    if (first < 0) first = 0;
    if (last > spellEntries.size()) last = spellEntries.size();
    g.setClip(areaX, areaY, areaWidth, areaHeight);
    g.translate(0, -scrollY);
    for (int row = first; row < last; row++) {
      ListCell cell = (ListCell)spellEntries.elementAt(row);
      int left = areaX;
      int iconY = areaY + row * rowHeight;
      int rowSpan = rowHeight - 1;
      int textX = areaX + 32;
      int rowY = areaY + row * rowHeight;
      int fillHeight = rowHeight - 1;
      Fonts font = Fonts.body;
      if (row == selectedIndex) {
        fillHeight = selectedRowHeight;
        font = Fonts.highlight;
        g.setClip(2 + bonusLevel, rowY, areaWidth, rowSpan + expandHeight);
      }
      if (row > selectedIndex) {
        iconY += expandHeight;
        rowY += expandHeight;
      }
      // Entries of kind -1 never take the selected colour, even when selected.
      g.setColor((row == selectedIndex) && (cell.kind != -1) ? 24725 : 11657202);
      g.fillRect(2 + bonusLevel, rowY, cellWidth, fillHeight);
      // A kind -1 entry other than the first is drawn as a header showing only its name. A kind -1
      // entry at row 0 uses the normal layout but shows no score.
      if ((cell.kind == -1) && (row != 0)) {
        Fonts.header.drawString(g, cell.name, areaX + 5, rowY + 5, 0);
      }
      else {
        try {
          // iconImage holds 14-pixel-high frames, and rank counts frames upward from the bottom.
          // For an image 70 pixels high (5 frames) and rank 1, frameCount is 4 and the source y is
          // 42. If drawing throws, the frame at source y 0 is drawn instead.
          int frameCount = Attribute.getImageHeight(iconImage) / 14 - cell.rank;
          g.drawRegion(iconImage, 0, 14 * (frameCount - 1), 12, 14, 0, left + 10, iconY + 11, 3);
        }
        catch (Exception e) {
          g.drawRegion(iconImage, 0, 0 * cell.rank, 12, 14, 0, left + 10, iconY + 11, 3);
        }
        // The prefix in the info font sits beside the icon and the name follows at textX + 8. The
        // score is right-aligned at the area edge for every entry not of kind -1.
        Fonts.info.drawString(g, cell.prefix, left + 21, rowY + 5, 0);
        font.drawString(g, cell.name, textX + 8, rowY + 5, 0);
        if (cell.kind != -1)
          Fonts.emphasis.drawStringWithShadow(g, new StringBuffer(String.valueOf(cell.score)).toString(), areaX + areaWidth - 5, rowY + 5, 1, Fonts.body);
      }
      if (row != selectedIndex) continue;
      paintPanel(g, 2 + bonusLevel, rowY + rowHeight - 1);
      g.translate(-g.getTranslateX(), -g.getTranslateY());
      g.translate(-scrollX, 0);
      g.translate(bonusLevel, 0);
      g.setClip(-1000, -1000, 2000, 2000);
      g.setClip(areaX, areaY, areaWidth, areaHeight);
      g.translate(0, -scrollY);
    }
  }

}
