/*
 * Draws a list panel, one variant for each kind of content: players by team, friends, inventory,
 * equipment, skills and plain text rows, plus a header band and a rounded frame helper. Every list
 * draw method uses the same row layout. It clips to the view, translates by the vertical scroll,
 * and lays rows at fixed steps of rowHeight. The selected row grows to selectedHeight and pushes
 * later rows down by dragStartY. After the selected row's detail panel is drawn, the method
 * rebuilds translation and clip so that later rows land in view coordinates again. Shared scroll
 * and selection fields tie these draws to close(), which clears drag state and can step the panel
 * out of a sub-view.
 */
package game3;

import game3.coreLG.Game;
import game3.coreLG.MyMidlet;

import javax.microedition.lcdui.Image;

public final class ListPanel implements GameScreen
{
    public int marginX;
    public int panelWidth;
    public int areaHeight;
    private int rowHeight;
    private int colWidth;
    /**
     * Kept apart from scrollOffset2. The drawing code reads only scrollOffset2, which it applies
     * as a negative vertical translate.
     */
    public int scrollOffset;
    public int scrollOffset2;
    /**
     * Horizontal offset. Every translation reset subtracts it and then adds marginX back.
     */
    private int scrollX;
    /**
     * Sprite sheet of three 7x7 status icons stacked vertically at source y 0, 7 and 14. A row
     * picks one by the actor's renderMode.
     */
    public static Image iconImage;
    public int mode;
    public int tabIndex;
    /**
     * Left gap before the first tab and between tabs in the header. Each tab advances by columnX +
     * colWidth.
     */
    private int columnX;
    /**
     * One entry per tab, each holding two label lines. An empty second line means the first line
     * is drawn alone and centered vertically.
     */
    private String[][] tabLabels;
    public int[] currentLevels;
    public String[][] labels2;
    public int itemCount;
    public Slot[] buddies;
    public Slot[] slots;
    public MenuList primaryList;
    public MenuList secondaryList;
    public GameItem[] items;
    public GameItem[] equippedItems;
    private static Image arrowNormal;
    private static Image arrowSelected;
    private static Image arrowLongNormal;
    private static Image arrowLongSelected;
    private static Image bd3Image;
    public static Image arrowUp;
    private static Image emptySlot;
    /**
     * Width of every row bar. Half of it is the center x of header titles.
     */
    public static int barWidth;
    private int originX;
    private int originY;
    public int contentWidth;
    private int viewHeight;
    /**
     * Row whose bar is taller and highlighted. Every row after it is shifted down, and -1 leaves
     * no row selected.
     */
    private int selectedIndex;
    private boolean noBackItem;
    private int holdFrames;
    private int extraSlots;
    private boolean dragging;
    public String title;
    private boolean dirty;
    /**
     * Extra height added below the selected row. It widens that row's clip and is added to the top
     * of each later row.
     */
    private int dragStartY;
    /**
     * Point count shown in the header title when mode is 7.
     */
    private int panelBottom;
    private boolean active4;
    public boolean active;
    /**
     * Text rows for the description list. An empty array makes that list draw nothing.
     */
    private static String[] buttonLabels;

    /**
     * Source of friend rows. itemCount is used as the row count, so it must not exceed this list's
     * size or elementAt throws.
     */
    private MenuList friendList;

    /**
     * Bar height of the selected row, which replaces the usual rowHeight - 1.
     */
    private int selectedHeight;
    public boolean active2;

    /**
     * Rows come from Actor.playersByTeam[tabIndex], so the active tab picks the team and the row
     * count follows that array, not itemCount.
     */
    private void drawPlayerList(GameGraphics g)
    {
        g.setClip(originX, originY, contentWidth, viewHeight);
        g.translate(0, -scrollOffset2);
        for(int i = 0; i < Actor.playersByTeam[tabIndex].length; i++)
        {
            Actor player = Actor.playersByTeam[tabIndex][i];
            int rowLeft = originX;
            int rowTop = (originY + i * rowHeight);
            // Despite the name, this is row height minus one. Adding dragStartY to it gives the
            // clip height for the expanded selected row.
            int rowRight = (rowHeight - 1);
            // Despite the name, this is an x coordinate, the left edge of the text column 32 px
            // right of originX.
            int rowBottom = (originX + 2 * 16);
            int contentTop = (originY + i * rowHeight);
            // Local width of the text column, 32 px narrower than the field it shadows. The code
            // after this uses this.contentWidth to reach the field.
            int contentWidth = (this.contentWidth - (2 * 16));
            int selectedExtra = (rowHeight - 1);

            Fonts selectedFont = Fonts.normal;

            if(i == selectedIndex)
            {
                selectedExtra = selectedHeight;
                selectedFont = Fonts.selected;
                // Clip narrowed to the selected row plus its expansion so the detail drawing stays
                // inside it. The reset after drawPanel widens the clip again.
                g.setClip((2 + marginX), contentTop, this.contentWidth, rowRight + dragStartY);
            }

            // rows below the expanded selection are pushed down
            if(i > selectedIndex)
            {
                // Example: with rowHeight 40, originY 30, selectedIndex 1 and dragStartY 20, row 2
                // starts at 30 + 80 + 20 = 130 instead of 110.
                rowTop += dragStartY;
                contentTop += dragStartY;
            }
            
            // Priority order is selected row first, then the row whose idleTicks matches the local
            // player's, then the first three rows, then the default color.
            g.setColor(i == selectedIndex ? 24725 : (player.idleTicks == MyMidlet.player.idleTicks) ? 5373951 : (i < 3) ? 16759377 : 11657202);
        
            g.fillRect(2 + marginX, contentTop, barWidth, selectedExtra);

            if(i==selectedIndex && active)
            {
                player.facing = 0;
                // The full body is drawn only for the selected row while the panel is active.
                // Otherwise a smaller equipment view is drawn 24 px higher.
                player.renderBody(g, rowLeft + 2 * 8 - 1, rowTop + 35);
            }
            else 
                player.renderEquip(g, rowLeft + 2 * 8 - 1, rowTop + 11);
            Fonts nameFont = i!=selectedIndex?Fonts.name:Fonts.nameSelected;
            // The number shown before the name comes from the actor's cooldown field.
            nameFont.drawString(g, player.cooldown + ". " + player.nameLabel, rowBottom + 15, contentTop + 1, 0);
        
            int defaultOffset = 25;
            if(player.equip!=null && player.equip.id!=0)
            {
                // The right-hand text is moved further left when an equip is present, making room
                // for the equip drawn at contentWidth - 28 below.
                defaultOffset = 40;
            }
            selectedFont.drawString(g, player.title, rowBottom + contentWidth - defaultOffset, contentTop + 12, 1);
            selectedFont.drawString(g, player.getLevelName(), rowBottom + 5, contentTop + 12, 00);
            if(player.renderMode==0)
            {
                // Source y 0 in the icon sheet. Mode 1 reads y 14 and mode 2 reads y 7, so sheet
                // order is not mode order.
                g.drawRegion(iconImage, 0, 0, 7, 7, 0, originX+32+5, contentTop+3, 0);
            }
            if(player.renderMode==1) 
            {
                g.drawRegion(iconImage, 0, 14, 7, 7, 0, originX+32+5, contentTop+3, 0);    
            }
            if(player.renderMode==2) 
            {
                g.drawRegion(iconImage, 0, 7, 7, 7, 0, originX+32+5, contentTop+3, 0);    
            }
            
            // Level icon vertically centered in the unexpanded row height, 10 px in from the right
            // of the view width.
            ItemIcon.drawIcon(g, player.levelIcon, this.contentWidth - 10, (rowTop + (rowHeight - 1) / 2),0 ,3, true);
            
            if(player.equip!=null && player.equip.id!=0)
            {
                player.renderAt(g, this.contentWidth - 28, (rowTop + (rowHeight - 1) / 2));    
            }

            if(i == selectedIndex)
            {
                drawPanel(g, 2+marginX, contentTop+rowHeight-1);
                
                // Translation is first zeroed by subtracting the current offsets, then rebuilt as
                // -scrollX + marginX across and -scrollOffset2 down. The clip goes back to the
                // full view so the rows that follow are not cut to the selected row's clip.
                g.translate(-g.getTranslateX(), -g.getTranslateY());
                g.translate(-scrollX, 0);
                g.translate(marginX, 0);
                g.setClip(-1000,-1000,2000,2000);
                g.setClip(this.originX, this.originY, this.contentWidth, this.viewHeight);
                g.translate(0, -scrollOffset2);
            }
        }
    }

    /**
     * Same row layout as the player list, but the rows come from friendList and have one uniform
     * unselected color and no numbered name.
     */
    private void drawFriendList(GameGraphics g)
    {
        g.setClip(originX, originY, contentWidth, viewHeight);
        g.translate(0, -scrollOffset2);
        // An empty list shows two centered hint lines and no rows, whatever itemCount holds.
        if(friendList.size()==0)
        {
            Fonts.normal.drawString(g, "Bạn có thể kết bạn bằng cách chọn", originX + contentWidth/2, originY+viewHeight/2-10, 2);
            Fonts.normal.drawString(g, "menu Kết bạn trong phòng chờ", originX + contentWidth/2, originY+viewHeight/2+10, 2);
        }
        else
        {
            for(int i = 0; i < itemCount; i++)
            {
                Actor player = (Actor) friendList.elementAt(i);
                int rowLeft = originX;
                int rowTop = (originY + i * rowHeight);
                int rowRight = (rowHeight - 1);
                int rowBottom = (originX + 2 * 16);
                int contentTop = (originY + i * rowHeight);
                int selectedExtra = (rowHeight - 1);

                Fonts selectedFont = Fonts.normal;
                if(i == selectedIndex)
                {
                    selectedExtra = selectedHeight;
                    selectedFont = Fonts.selected;
                    g.setClip(2 + marginX, contentTop, this.contentWidth, rowRight + dragStartY);
                }

                if(i > selectedIndex)
                {
                    rowTop += dragStartY;
                    contentTop += dragStartY;
                }
                
                g.setColor(i == selectedIndex ? 24725 : 11657202);
            
                g.fillRect(2 + marginX, contentTop, barWidth, selectedExtra);

                if(i==selectedIndex && active)
                {
                    player.facing = 0;
                    player.renderBody(g, rowLeft + 2 * 8 - 1, rowTop + 35);
                }
                else 
                    player.renderEquip(g, rowLeft + 2 * 8 - 1, rowTop + 11);

                Fonts nameFont = i!=selectedIndex?Fonts.name:Fonts.nameSelected;
                nameFont.drawString(g, player.nameLabel, rowBottom + 15, contentTop + 1, 0);
            
                selectedFont.drawString(g, player.getLevelName(), rowBottom + 5, contentTop + 12, 00);
                if(player.renderMode==0)
                {
                    g.drawRegion(iconImage, 0, 0, 7, 7, 0, originX+32+5, contentTop+3, 0);
                }
                if(player.renderMode==1) 
                {
                    g.drawRegion(iconImage, 0, 14, 7, 7, 0, originX+32+5, contentTop+3, 0);    
                }
                if(player.renderMode==2) 
                {
                    g.drawRegion(iconImage, 0, 7, 7, 7, 0, originX+32+5, contentTop+3, 0);    
                }
                
                ItemIcon.drawIcon(g, player.levelIcon, this.contentWidth - 10, (rowTop + (rowHeight - 1) / 2),0 ,3, true);
                
                if(player.equip!=null && player.equip.id!=0)
                {
                    player.renderAt(g, this.contentWidth - 28, (rowTop + (rowHeight - 1) / 2));    
                }
    
                if(i == selectedIndex)
                {
                    drawPanel(g, 2+marginX, contentTop+rowHeight-1);
                    
                    g.translate(-g.getTranslateX(), -g.getTranslateY());
                    g.translate(-scrollX, 0);
                    g.translate(marginX, 0);
                    g.setClip(-1000,-1000,2000,2000);
                    g.setClip(this.originX, this.originY, this.contentWidth, this.viewHeight);
                    g.translate(0, -scrollOffset2);
                }
            }
        }
    }

    /**
     * Rows come from Actor.listItems. A null entry leaves only the bar, and drawDetails is still
     * called for it when selected.
     */
    private void drawItemList(GameGraphics g)
{
  g.setClip(originX, originY, this.contentWidth, this.viewHeight);
  g.translate(0, -scrollOffset2);
  // Overwritten inside the loop before any fill.
  g.setColor(0);
  for (int i = 0; i < this.itemCount; i++)
  {
    int rowLeft = this.originX;
    int rowTop = this.originY + i * this.rowHeight;
    int rowRight = this.rowHeight - 1;
    int rowBottom = this.originX + 2 * 16;
    int contentTop = this.originY + i * this.rowHeight;
    int selectedExtra = this.rowHeight - 1;
    Fonts selectedFont=Fonts.normal;

    if (i == this.selectedIndex)
    {
      selectedExtra = this.selectedHeight;
      selectedFont = Fonts.bold;
      g.setClip(2 + marginX, contentTop, this.contentWidth, rowRight + this.dragStartY);
    }

    if (i > this.selectedIndex)
    {
      rowTop += this.dragStartY;
      contentTop += this.dragStartY;
    }
    
    g.setColor(i == this.selectedIndex ? 24725 : 11657202);

    g.fillRect(2 + marginX, contentTop, barWidth, selectedExtra);
    
    if(Actor.listItems[i]!=null)
    {
      // Icon x moves 5 px right for template type 5 and 5 px left for types 10 and 12. Example:
      // originX 10 gives 31 for type 5, 21 for type 10 and 26 otherwise.
      int iconLeft = rowLeft + 16+(Actor.listItems[i].template.type==5?5:0) + ((Actor.listItems[i].template.type==10 || Actor.listItems[i].template.type==12)?-5:0);
      int iconCenter = rowTop + rowRight / 2;
      ItemIcon.drawIcon(g, Actor.listItems[i].template.iconId, iconLeft, iconCenter, 0, 3, true);
      // Text x moves 12 px right for type 5 (7 + 5). An upgrade above zero is appended as " +n".
      selectedFont.drawString(g, Actor.listItems[i].template.name + ((Actor.listItems[i].upgrade > 0) ? (" +" + Actor.listItems[i].upgrade) : ""), rowBottom + 5+(Actor.listItems[i].template.type==5?7:0) + (Actor.listItems[i].template.type==5?5:0), contentTop + 5, 0);

      if(Actor.listItems[i].quantity>1)
      {
        // The count is drawn only for stacks above one, over the icon's lower right.
        Fonts.small.drawString(g, Actor.listItems[i].quantity+"",rowLeft+23,  rowTop+10, 0, Fonts.normal);
      }
    }

    if (i == this.selectedIndex)
    {
      // drawDetails draws the selected item's detail panel and resets translation and clip itself,
      // so this loop does no reset of its own.
      this.drawDetails(g, contentTop, Actor.listItems[i]);
      
    }
  }
}
    /**
     * Each row is one centered label from buttonLabels, with no icons. itemCount must not exceed
     * buttonLabels.length.
     */
    private void drawDescriptionList(GameGraphics g)
{
  g.setClip(originX, originY, this.contentWidth, this.viewHeight);
  g.translate(0, -scrollOffset2);
  g.setColor(0);
  if(buttonLabels.length==0)
  {
  	return;
  }
  for (int i = 0; i < this.itemCount; i++)
  {
    int rowRight = this.rowHeight - 1;
    int contentTop = this.originY + i * this.rowHeight;
    int selectedExtra = this.rowHeight - 1;
    // Unselected labels use the dim font and the selected label uses bold.
    Fonts selectedFont=Fonts.dim;

    if (i == this.selectedIndex)
    {
      selectedExtra = this.selectedHeight;
      selectedFont = Fonts.bold;
      g.setClip(2 + marginX, contentTop, this.contentWidth, rowRight + this.dragStartY);
    }

    if (i > this.selectedIndex)
    {
      contentTop += this.dragStartY;
    }
    
    g.setColor(i == this.selectedIndex ? 24725 : 11657202);

    g.fillRect(2 + marginX, contentTop, barWidth, selectedExtra);
    
    // Anchor x is the middle of the view width, so the label is centered there.
    selectedFont.drawString(g, buttonLabels[i], originX+(this.contentWidth>>1), contentTop+5, 2);
    
    if (i == this.selectedIndex)
    {
      this.drawPanel(g, 2+marginX, contentTop+this.rowHeight-1);
      
      g.translate(-g.getTranslateX(), -g.getTranslateY());
      g.translate(-scrollX, 0);
      g.translate(marginX, 0);
      g.setClip(-1000,-1000,2000,2000);
      g.setClip(this.originX, this.originY, this.contentWidth, this.viewHeight);
      g.translate(0, -scrollOffset2);
      
    }
  }
}
    /**
     * The body runs inside a try whose catch is empty. Any exception ends drawing for this frame,
     * and the error does not propagate.
     */
    private void drawEquipList(GameGraphics g)
{
  try
  {
  g.setClip(this.originX, this.originY, this.contentWidth, this.viewHeight);
  g.translate(0, -this.scrollOffset2);
  g.setColor(0);

  // With an empty equipment array a single line of text is drawn at the top left and the rows are
  // skipped.
  if (Actor.equipItems.length == 0)
  {
    Fonts.normal.drawString(g, "Balô bị hỏng", this.originX+5, this.originY+5, 0);

    return;
  }
  
  for (int i = 0; i < this.itemCount; i++)
  {
    int rowLeft = this.originX;
    int rowTop = this.originY + i * this.rowHeight;
    int rowRight = this.rowHeight - 1;
    int rowBottom = this.originX + 2 * 16;
    int contentTop = this.originY + i * this.rowHeight;
    int selectedExtra = this.rowHeight - 1;

    Fonts selectedFont=Fonts.normal;

    if (i == this.selectedIndex)
    {
      selectedExtra = this.selectedHeight;
      selectedFont = Fonts.bold;
      g.setClip(2 + marginX, contentTop, this.contentWidth, rowRight + this.dragStartY);
    }
    
    if (i > this.selectedIndex)
    {
      rowTop += this.dragStartY;
      contentTop += this.dragStartY;
    }

    g.setColor( i == this.selectedIndex ? 24725 : 11657202);

    g.fillRect(2 + marginX, contentTop, barWidth, selectedExtra);
    
    if(Actor.equipItems[i]!=null)
    {
    int iconLeft = rowLeft + 16+(Actor.equipItems[i].template.type==5?5:0) + ((Actor.equipItems[i].template.type==10 || Actor.equipItems[i].template.type==12)?-5:0);
    int iconCenter = rowTop + rowRight / 2;
    ItemIcon.drawIcon(g, Actor.equipItems[i].template.iconId, iconLeft, iconCenter, 0, 3, true);
    selectedFont.drawString(g, Actor.equipItems[i].template.name + ((Actor.equipItems[i].upgrade > 0) ? (" +" + Actor.equipItems[i].upgrade ) : ""), rowBottom + 5+(Actor.equipItems[i].template.type==5?7:0) + (Actor.equipItems[i].template.type==5?5:0), contentTop + 5, 0);
    if(Actor.equipItems[i].quantity>1)
    {
      // Same stack-count rule as the inventory list, drawn in the tiny font with no second font
      // argument.
      Fonts.tiny.drawString(g, Actor.equipItems[i].quantity+"",rowLeft+23,  rowTop+10, 0);
    }
    }
    if (i == this.selectedIndex)
    {
      this.drawDetails(g, contentTop, Actor.equipItems[i]);
      
    }
  }
  }catch(Exception e){}
}
    /**
     * Like the inventory list, but the icon has no type-based shift and type 5 moves the text only
     * 7 px. The selected skill is passed to drawDetails even when null.
     */
    private void drawSkillList(GameGraphics g)
{
  g.setClip(this.originX, this.originY, this.contentWidth, this.viewHeight);
  g.translate(0, -scrollOffset2);
  g.setColor(0);
  for (int i = 0; i < this.itemCount; i++)
  {
    int rowLeft = this.originX;
    int rowTop = this.originY + i * this.rowHeight;
    int rowRight = this.rowHeight - 1;
    int rowBottom = this.originX + 2 * 16;
    int contentTop = this.originY + i * this.rowHeight;
    int selectedExtra = this.rowHeight - 1;

    Fonts selectedFont=Fonts.normal;

    if (i == this.selectedIndex)
    {
      selectedExtra = this.selectedHeight;
      selectedFont = Fonts.bold;
      g.setClip(2 + marginX, contentTop, this.contentWidth, rowRight + this.dragStartY);
    }

    if (i > this.selectedIndex)
    {
      rowTop += this.dragStartY;
      contentTop += this.dragStartY;
    }

    g.setColor( i == this.selectedIndex ? 24725 : 11657202);

    g.fillRect(2 + marginX, contentTop, barWidth, selectedExtra);
    if(Actor.skillItems[i]!=null)
    {
    ItemIcon.drawIcon(g, Actor.skillItems[i].template.iconId, rowLeft + 16, rowTop + rowRight / 2, 0, 3, true);
    selectedFont.drawString(g, Actor.skillItems[i].template.name + ((Actor.skillItems[i].upgrade > 0) ? (" +" + Actor.skillItems[i].upgrade ) : ""), rowBottom + 5+(Actor.skillItems[i].template.type==5?7:0), contentTop + 5, 0);
    }
    if (i == this.selectedIndex)
    {
      this.drawDetails(g, contentTop, Actor.skillItems[i]);
      
    }
  }
}
    
    /**
     * Draws the socket row and panel for the selected item, then restores the view translation and
     * clip that every list loop expects for its next row.
     */
    private void drawDetails(GameGraphics g, int contentTop, GameItem item)
    {
        // Sockets start 45 px right of marginX, past the icon column.
        int x = marginX + 2*16 + 13;
        // socket row: filled sockets show their icon, the rest an empty slot
        if(active && item!=null && item.slotCount > 0)
        {
            for(int i = 0; i < item.slotCount; i++)
            {
                if(i < item.iconIds.size()) 
                {
                    // Entries are converted to int through their string form, so each must be
                    // numeric text or parseInt throws.
                    ItemIcon.drawIcon(g,  Integer.parseInt(item.iconIds.elementAt(i).toString()), x, contentTop + 18, 0, 0, true);
                }
                else
                {
                    g.drawImage(emptySlot, x, contentTop + 18, 0);    
                }
                
                // Example: slotCount 3 with one icon id draws the icon at x, then empty slots at x
                // + 14 and x + 28.
                x += 14;
            }
        }
        
        drawPanel(g, 2+marginX, contentTop+rowHeight-1);
        
        // This reset skips the wide setClip used in the other list methods and goes straight to
        // the view clip.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.translate(-scrollX, 0);
        g.translate(marginX, 0);
        g.setClip(this.originX, this.originY, this.contentWidth, this.viewHeight);
        g.translate(0, -scrollOffset2);
        
    }

    /**
     * Fills a 30 px header band. It draws tab buttons for the tabbed modes, a single centered
     * title for most others, and no text for mode 13 or any mode not listed.
     */
    private void drawTitle(GameGraphics g)
    {
        g.setColor(14434);
        g.fillRect(marginX + 1, 0, panelWidth - 2, 30 + 0);
        switch(mode)
        {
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
                // Example: with columnX 4 and colWidth 50, the tabs sit at x 4, 58 and 112.
                int tabX = columnX;
                for(int i = 0; i < tabLabels.length; i++)
                {
                    g.setColor((i == tabIndex) ? 6805896 : 16773296);
                    
                    // the selected tab blinks
                    if(i == tabIndex && Game.frameCount % 8 > 1)
                    {
                        // More than four tabs switches to the long tab images.
                        if(tabLabels.length > 4) g.drawImage(arrowLongSelected, tabX, 2, 0);
                        else g.drawImage(arrowSelected, tabX, 2, 0);
                    }
                    else
                    {
                        if(tabLabels.length > 4) g.drawImage(arrowLongNormal, tabX, 2, 0);
                        else g.drawImage(arrowNormal, tabX, 2, 0);                    
                    }
                    
                    Fonts tabFont = Fonts.label;

                    if(tabLabels[i][1].equals(""))
                    {
                        tabFont.drawString(g, tabLabels[i][0], tabX + colWidth / 2, 10, 2);
                    }
                    else
                    {
                        tabFont.drawString(g, tabLabels[i][0], tabX + colWidth / 2, 4, 2);
                        tabFont.drawString(g, tabLabels[i][1], tabX + colWidth / 2, 15, 2);
                    }
                    tabX = tabX + this.columnX + colWidth;
                }
                break;
                
            case 4:
                Fonts.title.drawString(g, "Hành trang", marginX + (barWidth>>1), 10, 2);
                break;
            case 6:
                // Title text comes from Strings, not a literal.
                Fonts.title.drawString(g, Strings.panelTitleText(), marginX + (barWidth>>1), 10, 2);
                break;
            case 7:
                Fonts.title.drawString(g, "Tiềm năng: "+panelBottom + " điểm", marginX + (barWidth>>1), 10, 2);
                break;
            case 8:
                Fonts.title.drawString(g, "Danh sách phòng", marginX + (barWidth>>1), 10, 2);
                break;
            case 9:
                Fonts.title.drawString(g, "Bạn bè", marginX + (barWidth>>1), 10, 2);
                break;
            case 10:
                Fonts.title.drawString(g, "Bảng xếp hạng", marginX + (barWidth>>1), 10, 2);
                break;
            case 11:
                Fonts.title.drawString(g, "Nhiệm vụ", marginX + (barWidth>>1), 10, 2);
                break;
            case 13:
                break;
            case 14:
                Fonts.title.drawString(g, "Nạp tiền", marginX + (barWidth>>1), 10, 2);
                break;
            case 15:
                Fonts.title.drawString(g, "Biệt đội", marginX + (barWidth>>1), 10, 2);
                break;
            case 17:
                Fonts.title.drawString(g, "Chọn map", marginX + (barWidth>>1), 10, 2);
                break;
            case 22:
                Fonts.title.drawString(g, "Thành tích", marginX + (barWidth>>1), 10, 2);
                break;
            case 25:
                // The map title is followed by MapScreen.mapState.
                Fonts.title.drawString(g, Strings.mapTitleText()+" "+MapScreen.mapState, marginX + (barWidth>>1), 10, 2);
            	break;
            case 26:
            		Fonts.title.drawString(g, "Chọn chiến trường", marginX + (barWidth>>1), 10, 2);
            	break;
            case 27:
            		Fonts.title.drawString(g, "Tiền cược", marginX + (barWidth>>1), 10, 2);
            	break;
            case 28:
            case 29:
            		Fonts.title.drawString(g, "Thông tin cá nhân", marginX + (barWidth>>1), 10, 2);
            	break;
        }
    }

    /**
     * Builds a rounded white box with a one-pixel black edge. Two black rectangles form a cross
     * covering the box minus its corners, two white ones inset by one pixel fill the inside, and
     * four corner images finish the rounded corners.
     */
    public static void drawFrame(GameGraphics g, int left, int top, int width, int height, int templateType, boolean transform)
    {
        g.setColor(0);
        // Horizontal band inset 6 px at each side. The second fill is a vertical band inset 6 px
        // at top and bottom, leaving the corners for the images.
        g.fillRect(left + 6, top, width - 14 + 1, height);
        g.fillRect(left, top + 6, width, height - 12 + 1);
        g.setColor(16777215);
        g.fillRect(left + 6, top + 1, width - 12, height - 2);
        g.fillRect(left + 1, top + 6, width - 2, height - 12);

       // rounded corners drawn from one corner image with mirror/rotate transforms
       g.drawRegion(bd3Image, 0, 0, 7, 6, 0, left, top, 0);
       g.drawRegion(bd3Image, 0, 0, 7, 6, 2, left + width - 7, top, 0);
       g.drawRegion(bd3Image, 0, 0, 7, 6, 6, left, top + height - 7, 0);
       g.drawRegion(bd3Image, 0, 0, 7, 6, 3, left + width - 7, top + height - 6, 0);

    }
    
    /**
     * Dismisses the panel. Game state is updated and the screen refreshed first, then drag and
     * hold state are cleared, and last it either leaves the active2 sub-view or marks the panel
     * with active4.
     */
    public final void close()
    {
        {
    		ListPanel screen = Game.currentPanel;
    		 
	        // The menu state is disabled only when the current screen is a Settings screen.
	        if(Game.currentScreen instanceof Settings)
	        {
	            Game.menuState.enabled = false;
	        }
	        // The shared open-panel reference is cleared only if it points at this panel, so
	        // closing a panel that is not the open one leaves it in place.
	        if(this == Game.openPanel)
	        {
	            Game.openPanel = null;
	        }
	        Game.refreshScreen();
	        
	        extraSlots = 0;
	        holdFrames = 0;
	        dragging = false;
	        // In mode 21 on tab 1 with active2 set, closing leaves the sub-view and keeps the
	        // panel. The row count is recomputed, scroll goes back to the top, and the first row
	        // is selected unless a dialog is open, which selects none.
	        if(mode == 21 && tabIndex == 1 && active2)
	        {
	            active2 = false;
	            updateRowCount();
	            scrollOffset = 0;
	            scrollOffset2 = 0;
	            selectedIndex = Game.inDialog ? -1 : 0;
	        }
	        else
	        {
	            noBackItem = false;
	            active4 = true;
	        }
        }
    }
}
