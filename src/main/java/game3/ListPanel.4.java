/*
 * Draws one scrolling list screen in one of several layouts: items with stat arrows, ranked slots
 * or priced menu entries, a tab grid with a header and data rows, inventory units, map lists and
 * tab names. Each painter clips to the view rectangle at originX/originY, shifts drawing up by
 * scrollOffset2, and places row i at originY + i*rowHeight. The selected row is drawn
 * selectedHeight tall and every later row is pushed down by dragStartY. For the selected row most
 * painters call drawPanel and then rebuild the translation and clip before drawing later rows. All
 * painters read the same geometry and selection fields, so those must be set before any paint
 * runs.
 */
package game3;

import game3.coreLG.Game;
import javax.microedition.lcdui.Image;

/**
 * Row fill colour is 24725 for the selected row and 11657202 otherwise; some layouts add a colour
 * for equipped or top-three rows.
 */
public final class ListPanel implements Screen
{
    public Slot[] slots;
    /**
     * Data for rows 2 and up of the tab-grid layout when hasExtra is set; entry k is shown on row
     * k+2.
     */
    public Slot[] buddies;

    public int scrollOffset;
    /**
     * Vertical scroll applied by every painter; it goes below 0 when pulled past the top and above
     * maxScroll when pulled past the bottom, which the hint drawing in paintHeader checks.
     */
    public int scrollOffset2;
    public int mode;
    public int tabIndex;
    private String[][] labels;
    public String[][] labels2;
    public int contentWidth;
    
    static private Image iconImage;
    static public Image arrowUp, arrowDown, arrowIcon2;
    static public int barWidth;
    
    private int originX;
    private int originY;
    private int viewHeight;
    private int rowHeight;
    private int selectedIndex;
    /**
     * In the tab grid, the column highlighted on row 0; in a message row, the button drawn with
     * the pressed image.
     */
    private int hoverRow;
    
    private String title2;
    public String title;
    /**
     * One array per grid column, each holding that column's text lines drawn one above another.
     */
    private String[][] gridText;
    
    private int colWidth;
    public boolean isBusy;
    public boolean hasMore;
    public boolean hasExtra;
    public int areaHeight;
    public int areaWidth;
    public Item[] items;
    public int itemCount;    
    public MenuList primaryList;
    public MenuList secondaryList;
    
    /**
     * Height used for the selected row's bar in place of rowHeight - 1.
     */
    private int selectedHeight;
    /**
     * Extra height given below the selected row; it widens the selected row's clip and is added to
     * the y of every later row.
     */
    private int dragStartY;
    /**
     * Largest normal scroll value; paintHeader draws bottom hints only while this is not negative.
     */
    private int maxScroll;
    private boolean active4;
    
    public boolean active2;
    
    public byte menuType;
    
    static public String[] tabNames;
    public boolean[] tabEnabled;
    
    /**
     * Horizontal shift applied by every painter except paintHeader, paintInventory,
     * paintMonsterList before its first drawPanel call, paintMonsterIcons and paintNameList.
     */
    private int scrollX;
    
    private boolean dirty;
    
    public int marginX;
    
	/**
	 * Draws the item layout: scroll hints at the edges, then one bar per row with icon, name,
	 * upgrade, attribute text and up/down values, and drawPanel under the selected row.
	 */
	private void paintHeader(GameGraphics g){
		
		// set clipping
		g.setClip(originX, originY, contentWidth, viewHeight);
		
		// draw scroll indicators
		if(menuType > 1 && Game.showScrollHints){
			
			// Hints are chosen by how far scrollOffset2 goes past an edge: below -50 draws a
			// spinner, -50 to -1 draws the top hint text; past the bottom the same 50-pixel split
			// applies, so with maxScroll 300, 320 shows text and 351 shows the spinner.
			if(scrollOffset2 < -50){
				Game.drawSpinner(originX + contentWidth/2, originY + 30, g);
			}else if(scrollOffset2 < 0){					
				Fonts.normal.drawString(g, Texts.scrollTopHint(), originX + contentWidth/2, originY + 15, 2);
			}else if(maxScroll >= 0){
				if(scrollOffset2 > maxScroll + 50){
					Game.drawSpinner(originX + contentWidth/2, originY + viewHeight - 30, g);
				}else if(scrollOffset2 > maxScroll){
					Fonts.normal.drawString(g, Texts.scrollBottomHint(), originX + contentWidth/2, originY + viewHeight - 25, 2);
				}				
			}			
		}
		
		// scroll the content
		g.translate(0, -scrollOffset2);		
		
		// set color
		g.setColor(0);		

		// if no items
		if(items == null){
			// With no item array, only the centred empty-list text is drawn; it moves with the
			// scroll because the translation is already in place.
			Fonts.message.drawString(g, Texts.emptyListText(), originX + contentWidth/2,  originY + viewHeight/2 - Fonts.large.getHeight()/2, 2);
			return;
		}
		
		// Loops over itemCount, not items.length; rows past the array end still get a bar but no
		// content.
		for(int i = 0; i < itemCount; i++){		
			
			// default value for text position
			int textOffsetX = 28;
			
			// default font
			Fonts currentFont = Fonts.normal;			
			
			// offset and height of row
			int modifiedHeight = rowHeight - 1;
			int modifiedY = originY + i*rowHeight;			
		
			// offset if row is selected
			if(i == selectedIndex){
				
				// Clip covers the selected row's normal height plus dragStartY, so the grown row
				// and its panel cannot draw past that band.
				g.setClip(2+marginX, originY + i*rowHeight, contentWidth, modifiedHeight + dragStartY);
				
				// set new row height
				modifiedHeight = selectedHeight;
				
				// new font
				currentFont = Fonts.highlight;
			}		
			
			// if item is after selected item
			if(i > selectedIndex){
				
				modifiedY += dragStartY;
			}				
			
			 // draw row color				
            g.setColor(i == (selectedIndex) ? 24725 : 11657202);
            g.fillRect(2+marginX, modifiedY, barWidth, modifiedHeight);
            
            // if exists
            if(i >= items.length){
            	
            	// Skipped rows keep their bar but never reach drawPanel, even when selected.
            	continue;
            }
			
			Item item = items[i];
			if(item == null || item.type == null){
				
				continue;
			}
					
			// draw item icon				
			ItemIcon.draw(g, item.type.icon, originX + 14 - (item.count>1?8:0), modifiedY + (rowHeight - 1)/2, 0,3, true);						
			
			
			// Items of category 5 have their text moved 7 pixels right.
			int iconPlus = item.type.category != 5 ? 0 : 7;
			// draw name
			currentFont.drawString(g, "" + items[i].type.name + (items[i].upgrade>0? (" +"+items[i].upgrade) : ""), originX + textOffsetX + iconPlus, modifiedY, 0);
			
			// draw attribute text
			if(items[i].attributes != null){
				
				// Shows only element 1 of the attributes array, so a non-null array needs at least
				// two elements.
				currentFont.drawString(g, items[i].attributes[1].getText() , originX + textOffsetX + iconPlus , modifiedY + 11, 0);
			}
			
			// draw value with up arrow, and value with down arrow
			if(item.upValue > 0){
				
				// Up value takes the upper slot; the down value is shown below it only on the
				// selected row, and takes the upper slot itself when there is no up value.
				Fonts.highlight.drawOutlined(g, item.upText, originX + contentWidth - 22, modifiedY + 7, 1, Fonts.normal);
				g.drawImage(arrowUp, originX + contentWidth - 19, modifiedY + 5, 0);
				
				if(item.downValue > 0 && selectedIndex == i){

					Fonts.highlight.drawOutlined(g, item.downText, originX + contentWidth - 22, modifiedY + 22, 1, Fonts.normal);
					g.drawImage(arrowDown, originX + contentWidth - 19, modifiedY + 21, 0);
				}				
			}else if(item.downValue > 0){				
				
				Fonts.highlight.drawOutlined(g, item.downText, originX + contentWidth - 22, modifiedY + 7, 1, Fonts.normal);
				g.drawImage(arrowDown, originX + contentWidth - 19, modifiedY + 6, 0);
			}
	
			// if row is selected
			if(i == selectedIndex){					
				
				// print details
				drawPanel(g, 2+marginX, modifiedY + rowHeight - 1);
				// Drops whatever translation is in effect, then rebuilds it from scrollX, marginX
				// and scrollOffset2 and resets the clip to the view, so later rows draw from a
				// known state.
				g.translate(-g.getTranslateX(), -g.getTranslateY());				
				g.translate(-scrollX, 0);
				g.translate(marginX, 0);
				g.setClip(-1000,-1000,2000,2000);
				g.setClip(originX, originY, contentWidth, viewHeight);
				g.translate(0, -scrollOffset2);
			}
		}
	}
	
    /**
     * Draws the slot ranking layout, or in menu mode (active2) the priced entries from primaryList
     * or secondaryList, culling rows outside the view.
     */
    private void paintFooter(GameGraphics g){
    	
    	// set clipping
		g.setClip(originX, originY, contentWidth, viewHeight);
    	
		// set offset
		g.translate(-scrollX, -scrollOffset2);		
    	
    	
		// set color
		g.setColor(0);
		
		if(slots == null && !active2 || slots != null && slots.length == 0){
			
			Fonts.message.drawString(g, Texts.emptyListText(), originX + contentWidth/2,  originY + viewHeight/2 - Fonts.large.getHeight()/2, 2);
			return;
		}	
		
		if(primaryList == null && active2){
			
			Fonts.message.drawString(g, Texts.emptyListText(), originX + contentWidth/2,  originY + viewHeight/2 - Fonts.large.getHeight()/2, 2);
			return;			
		}
	
		for(int i = 0; i < itemCount; i++){		
		
			// default value for text position
			int textOffsetX = 24;
			
			// default color of row
			int color = 11657202;
			
			// default font
			Fonts currentFont = Fonts.normal;
			
			// default font of name str
			Fonts currentFont2 = Fonts.secondary;			
			
			// offset and height of row
			int modifiedHeight = rowHeight - 1;
			// The visibility test below uses this y before the dragStartY shift. Example: originY
			// 40, viewHeight 200, rowHeight 30, scrollOffset2 100: row 10 (y 340, 240 after
			// scroll) is drawn, row 11 (270) is skipped.
			int modifiedY = originY + i*rowHeight;			
		
			// remove if not visible
			if(modifiedY - scrollOffset2 > originY + viewHeight || modifiedY - scrollOffset2 < originY - rowHeight){
				
				continue;
			}
			
			// offset if row is selected
			if(i == selectedIndex){
				
				g.setClip(2+marginX, originY + i*rowHeight, contentWidth, modifiedHeight + dragStartY);
				
				// set new row height
				modifiedHeight = selectedHeight;
				
				// new font
				currentFont = Fonts.highlight;
				currentFont2 = Fonts.secondarySelected;
			}		
			
			// if item is after selected item
			if(i > selectedIndex){
				
				modifiedY += dragStartY;
			}				
				
			 // draw row color 
			if(i == (selectedIndex)){
				
				// Colour priority outside menu mode: selected, then the slot whose id matches the
				// player's equipped id, then the first three rows, then the default.
				color = 24725;
				
			//if is equipped
			}else if(slots != null && Actor.player.equip != null && slots[i].id == Actor.player.equip.id){
				
				color = 5373951;
			//if is top 3 items
			}else if(i < 3){
				
				color = 16759377;
			//if default
			}else{
				
				color = 11657202;
			}
			
			// In menu mode only the selected and default colours are used, replacing the choice
			// above.
			if(active2){
				if(i == (selectedIndex)){
					
					color = 24725;
					
				}else{
									
					color = 11657202;
				}				
			}
			
            g.setColor(color);
            g.fillRect(2+marginX, modifiedY, barWidth, modifiedHeight);
            
			// if showing slots
			if(!active2){
			
				// if exists
				if(slots == null || slots.length == 0){
					
					continue;
				}
				
				// draw icon
				if(slots[i].icon >= 0){
					
					// A non-negative icon is an image index; a negative one selects a colour
					// swatch from Colors.palette at its negation, so icon -3 reads palette[3].
					ItemIcon.draw(g, slots[i].icon, originX + 12, modifiedY + (rowHeight - 1)/2, 0,3, true);
					
				}else{
					
					g.setColor(0);
					
					// The swatch outline is black, or white when the palette colour is 0; the 12x6
					// fill sits 1 pixel inside the 14x8 outline.
					if(Colors.palette[-slots[i].icon] == 0){
						
						g.setColor(16777215);
					}
					
					g.fillRect(originX + 12 - 7 - 1, modifiedY-1 + 8, 14, 8);
					g.setColor(Colors.palette[-slots[i].icon]);
					g.fillRect(originX + 12 - 7, modifiedY + 8, 12, 6);					
				}
				
				// draw name
				currentFont2.drawString(g, "" + slots[i].rank +"."+slots[i].name, originX + textOffsetX + 5, modifiedY, 0);					
				// draw power and bonus
				currentFont.drawString(g, "" + slots[i].power + "...",originX + textOffsetX + 5, modifiedY + 11, 0);
				// Right side shows the stat label with the slot's value and percent, e.g. value 40
				// and percent 5 give "40+5%" after the label.
				currentFont.drawString(g, "" + Texts.statLabel()+" " +slots[i].value+"+"+slots[i].percent+"%",originX + contentWidth - 5, modifiedY + 11, 1);
				
			}else{
				
				MenuItem2 menuItem2; 
				if(primaryList != null){
					
					// Menu rows index the list directly by row, so the list must hold at least
					// itemCount entries.
					menuItem2 = (MenuItem2) primaryList.elementAt(i);
				}else{
					
					menuItem2 = (MenuItem2) secondaryList.elementAt(i);
				}
				
				// draw frame from sprite sheet 59
				SpriteSheet frameSheet = Game.spriteSheets[59];
				// Frame from sheet 59 is drawn first, then the sheet chosen by itemWidth on top,
				// both at the frame given by Actor.frameIndex[0][0][0].
				ItemIcon.draw(g, frameSheet.frames[Actor.frameIndex[0][0][0]].imageId, originX + frameSheet.frames[Actor.frameIndex[0][0][0]].offsetX, modifiedY + 3 + frameSheet.frames[Actor.frameIndex[0][0][0]].offsetY, 0,0, true);
				
				// draw slot icon
				SpriteSheet spriteSheet = Game.spriteSheets[menuItem2.itemWidth];
				ItemIcon.draw(g, spriteSheet.frames[Actor.frameIndex[0][0][0]].imageId, originX + spriteSheet.frames[Actor.frameIndex[0][0][0]].offsetX, modifiedY + 3 + spriteSheet.frames[Actor.frameIndex[0][0][0]].offsetY, 0,0, true);	
				
				currentFont2 = Fonts.secondary;
				// Kinds 0, 1 and 2 use their own tier fonts when not selected and the selected
				// font when selected; other kinds keep Fonts.secondary.
				if(menuItem2.kind == 0){
					
					currentFont2 = i != selectedIndex?Fonts.lowTier:Fonts.selected;
				}else if(menuItem2.kind == 1){
					
					currentFont2 = i != selectedIndex?Fonts.midTier:Fonts.selected;
				}else if(menuItem2.kind == 2){
					
					currentFont2 = i != selectedIndex?Fonts.highTier:Fonts.selected;
				}
				
				// draw name
				currentFont2.drawString(g, "" + menuItem2.caption, originX + textOffsetX + 5, modifiedY, 0);
				
				// draw hint
				currentFont.drawString(g, "" + menuItem2.hint, originX + textOffsetX + 5, modifiedY + 11, 0);
				
				// draw cost
				currentFont.drawString(g, menuItem2.cost + " " + Texts.currencyName(), originX + contentWidth - 3, modifiedY, 1);
			}
			
			// if row is selected
			if(i == selectedIndex){					
				
				// print details
				drawPanel(g, 2+marginX, modifiedY + rowHeight - 1);
				g.translate(-g.getTranslateX(), -g.getTranslateY());				
				g.translate(-scrollX, 0);
				g.translate(marginX, 0);
				g.setClip(-1000,-1000,2000,2000);
				g.setClip(originX, originY, contentWidth, viewHeight);
				g.translate(0, -scrollOffset2);
			}
		}		
	}
    
    /**
     * Draws the tab-grid layout: row 0 holds the grid columns, row 1 a header, and rows 2 and up
     * come from buddies, a menu list or messages, followed by paintList.
     */
    private void paintDetails(GameGraphics g){
    	
    	// Any exception while drawing ends this method silently, paintList included.
    	try{
    	
	    	// set clipping
			g.setClip(originX, originY, contentWidth, viewHeight);
	    	
			// set offset
			g.translate(-scrollX, -scrollOffset2);		
	    	
			// set color
			g.setColor(0);	
			
			// Centres the columns: with originX 0, contentWidth 240, 3 columns of 60, the grid
			// starts at 120 - 90 = 30.
			int gridOffsetX = originX+contentWidth/2 - gridText.length * colWidth/2;
			
		 	// With exactly two rows (grid and header) there is no data, so the title is drawn
		 	// centred as a message.
		 	if(itemCount == 2){
				
				Fonts.message.drawString(g, title, originX + contentWidth/2,  originY + 24 + viewHeight/2 - Fonts.large.getHeight()/2, 2);						
				
				if(hasMore && secondaryList.size() == 1){
					
					for(int i = 0; i  < Texts.emptyMessageLines().length; i++){
						
						// Lines are spaced 12 pixels and centred as a block: with 3 lines the
						// offsets are -18, -6 and +6.
						Fonts.secondary.drawString(g, Texts.emptyMessageLines()[i], originX + contentWidth/2,  originY + 24 + viewHeight/2 - Texts.emptyMessageLines().length*12/2 + i*12, 2);
					}					
				}				
			}
		 	
		 	
		for(int i = 0; i < itemCount; i++){		
			
			// default value for text position
			int textOffsetX = 24;
			
			// default color of row
			int color = 11657202;
			
			// default font
			Fonts currentFont = Fonts.normal;
			
			// default font of name str
			Fonts currentFont2 = Fonts.secondary;			
			
			// offset and height of row
			int modifiedHeight = rowHeight - 1;
			int modifiedY = originY + i*rowHeight;			
		
			// remove if not visible
			if(modifiedY - scrollOffset2 > originY + viewHeight || modifiedY - scrollOffset2 < originY - rowHeight){
				
				continue;
			}
			
			// Rows 0 and 1 neither grow when selected nor are shifted by dragStartY; only rows 2
			// and up do.
			if(i == 0){
				
				//0 - tabs
				for(int j = 0; j < gridText.length; j++){
					
					 // draw row color 
					color = 11657202;
					if(j == (hoverRow) && i == (selectedIndex)){
					
						color = 24725;
					}
					
		            g.setColor(color);
		            // Each grid cell is 23 pixels tall with a 1-pixel gap between columns.
		            g.fillRect(gridOffsetX + j*colWidth, modifiedY, colWidth-1, 23);
		            
					for(int k=0;k<gridText[j].length;k++){
						
						currentFont = Fonts.normal;
						
						if(j == (hoverRow) && i == (selectedIndex)){
							
							currentFont = Fonts.tabSelected;
						}
						
						// Text lines of a column are placed at 11-pixel steps from originY, not
						// from the row's y.
						currentFont.drawString(g, gridText[j][k], gridOffsetX + j*colWidth + colWidth/2, originY + k*11, 2);
					}
				}
			
			}else if(i == 1){
				
				 // draw row color 
				color = 11657202;
				if(i == (selectedIndex)){
					
					color = 24725;
				}
				g.setColor(color);
	            g.fillRect(originX, modifiedY, contentWidth, modifiedHeight);
				
	            //color
	            currentFont = Fonts.secondary;
	            if(i == (selectedIndex)){
	
	            	currentFont = Fonts.selected;
	            }
	            
	            if(title2 != null){
	            	currentFont.drawString(g,title2, originX + 5, modifiedY + 6, 0);
	            }
	            
				if(isBusy){
					
					// Currency name is shown on the right of the header only while isBusy.
					currentFont.drawString(g,Texts.currencyName(), originX + contentWidth - 5, modifiedY + 6, 1);
				}
				
			}else{
			
				// offset and height of row
				int modifiedHeight2 = rowHeight - 1;
				
				if(i == selectedIndex){
					
					g.setClip(2+marginX, originY + i*rowHeight, contentWidth, modifiedHeight2 + dragStartY);
					// set new row height
					modifiedHeight2 = selectedHeight;
					
					// new font
					currentFont = Fonts.highlight;
				}	
				
				// if item is after selected item
				if(i > selectedIndex){					
					
					modifiedY += dragStartY;
				}
			
				
				 // draw row color 
				int color2 = 11657202;
				if(i == (selectedIndex)){
					
					color2 = 24725;
				}
				
	            g.setColor(color2);
	            g.fillRect(2+marginX, modifiedY, barWidth, modifiedHeight2);
				
				// Source for data rows, in order: buddies when hasExtra, the menu list when
				// isBusy, otherwise messages when hasMore and any exist; row i reads entry i-2.
				if(hasExtra){
					
					// if exists
					if(buddies != null){
						
						if(buddies.length == 0){
							
							// An empty buddies array skips the row before drawPanel, so a selected
							// row gets no panel.
							continue;
						}
						
						if(buddies[i-2] != null){
							
							// draw icon
							if(buddies[i-2].icon >= 0){
								
								ItemIcon.draw(g, buddies[i-2].icon, originX + 12, modifiedY + (rowHeight - 1)/2, 0,3, true);
								
							}else{
								
								g.setColor(0);
								
								if(Colors.palette[-buddies[i-2].icon] == 0){
									
									g.setColor(16777215);
								}
								
								g.fillRect(originX + 12 - 7 - 1, modifiedY-1 + 8, 14, 8);
								g.setColor(Colors.palette[-buddies[i-2].icon]);
								g.fillRect(originX + 12 - 7, modifiedY + 8, 12, 6);					
							}
							
							// draw name
							currentFont.drawString(g, buddies[i-2].name , originX + textOffsetX + 5, modifiedY, 0);
							
							
							// draw description
							currentFont.drawString(g, buddies[i-2].description,originX + textOffsetX + 5, modifiedY + 11, 0);
							// draw level
							currentFont.drawString(g, buddies[i-2].level+"/"+buddies[i-2].maxLevel,originX + contentWidth - 5, modifiedY, 1);
						}
					}
				
				}else if(isBusy){
					
		            MenuItem2 menuItem2; 
					if(primaryList != null){
						
						// Here primaryList is used whenever it exists; secondaryList is read only
						// when it is null.
						menuItem2 = (MenuItem2) primaryList.elementAt(i-2);
					}else{
						
						menuItem2 = (MenuItem2) secondaryList.elementAt(i-2);
					}
					
					// draw frame from sprite sheet 59
					SpriteSheet frameSheet = Game.spriteSheets[59];
					ItemIcon.draw(g, frameSheet.frames[Actor.frameIndex[0][0][0]].imageId, originX + frameSheet.frames[Actor.frameIndex[0][0][0]].offsetX, modifiedY + 3 + frameSheet.frames[Actor.frameIndex[0][0][0]].offsetY, 0,0, true);
					
					// draw slot icon
					SpriteSheet spriteSheet = Game.spriteSheets[menuItem2.itemWidth];
					ItemIcon.draw(g, spriteSheet.frames[Actor.frameIndex[0][0][0]].imageId, originX + spriteSheet.frames[Actor.frameIndex[0][0][0]].offsetX, modifiedY + 3 + spriteSheet.frames[Actor.frameIndex[0][0][0]].offsetY, 0,0, true);	
					
					currentFont2 = Fonts.secondary;
					if(menuItem2.kind == 0){
						
						currentFont2 = i != selectedIndex?Fonts.lowTier:Fonts.selected;
					}else if(menuItem2.kind == 1){
						
						currentFont2 = i != selectedIndex?Fonts.midTier:Fonts.selected;
					}else if(menuItem2.kind == 2){
						
						currentFont2 = i != selectedIndex?Fonts.highTier:Fonts.selected;
					}
					
					// draw name
					currentFont2.drawString(g, menuItem2.caption, originX + textOffsetX + 5, modifiedY, 0);
					
					// draw hint
					currentFont.drawString(g, menuItem2.hint, originX + textOffsetX + 5, modifiedY + 11, 0);
					
					// draw cost
					currentFont.drawString(g, Format.formatNumber(menuItem2.cost), originX + contentWidth - 3, modifiedY, 1);
					
				}else if(hasMore && Message.messages.size() != 0){
					
					Message message = (Message) Message.messages.elementAt(i-2);
				
					message.draw(g, originX, modifiedY, i == selectedIndex);
					
					if(message.extraLines != null){
					
						// Buttons are 40 pixels wide and right-aligned: with originX 0,
						// contentWidth 240 and two lines, startX is 158 and button centres are 178
						// and 218.
						int startX = originX + contentWidth-2 - message.extraLines.length*40;
																				
						for(int j=0;j<message.extraLines.length;j++){
							
							if(i == selectedIndex){							
								
								// The pressed button image marks hoverRow only on the selected
								// row; other rows always use the normal image.
								if(j == hoverRow){
									
									g.drawImage(Buttons.btnlfImage, startX+j*40 + 20, modifiedY+modifiedHeight2/2, 3);
									Fonts.normal.drawString(g, message.extraLines[j], startX+j*40 + 20, modifiedY + 6, 2);
								}else{
									
									g.drawImage(Buttons.btnlImage, startX+j*40 + 20, modifiedY + modifiedHeight2/2, 3);
									Fonts.normal.drawString(g, message.extraLines[j], startX+j*40 + 20, modifiedY + 6, 2);
								}
							}else{
							
								g.drawImage(Buttons.btnlImage, startX+j*40 + 20, modifiedY + modifiedHeight2/2, 3);														
								Fonts.normal.drawString(g, message.extraLines[j], startX+j*40 + 20, modifiedY + 6, 2);
							}
						}
					}
					
				}
				
				// if row is selected
				if(i == selectedIndex){					
					
					// print details
					drawPanel(g, 2+marginX, modifiedY + rowHeight - 1);
					g.translate(-g.getTranslateX(), -g.getTranslateY());				
					g.translate(-scrollX, 0);
					g.translate(marginX, 0);
					g.setClip(-1000,-1000,2000,2000);
					g.setClip(originX, originY, contentWidth, viewHeight);
					g.translate(0, -scrollOffset2);
				}
			}
		}
    	
		paintList(g);
	
    	}catch (Exception e) {
    		// drawing errors are ignored
		}
    }
    
    /**
     * Returns the graphics to an untranslated origin after the tab-grid layout is drawn.
     */
    private void paintList(GameGraphics g){    	
    	
    	g.translate(-g.getTranslateX(), -g.getTranslateY());
		
		if(scrollOffset2 <= 24 || itemCount <= 0){
			
			equals(Game.activeScreen);
		}
		
		if(scrollOffset2 >= maxScroll || itemCount <= 0){
			
			equals(Game.activeScreen);
		}  
    }
    
    /**
     * Draws one row per entry in Actor.unitListE, ignoring itemCount; null entries get a bar only.
     */
    private void paintInventory(GameGraphics g){   	
    	
    	// set clipping
		g.setClip(originX, originY, contentWidth, viewHeight);
    	
    	// set offset
		g.translate(0, -scrollOffset2);
	    	
		// set color
		g.setColor(0);
 
		for(int i = 0; i < Actor.unitListE.length; i++){		

			// default value for text position
			int textOffsetX = 32;
			
			// default font
			Fonts currentFont = Fonts.normal;			
			
			// offset and height of row
			int modifiedHeight = rowHeight - 1;
			int modifiedY = originY + i*rowHeight;			
		
			// offset if row is selected
			if(i == selectedIndex){
				
				// Same clip for the grown selected row as in the other layouts, here with
				// Fonts.selected.
				g.setClip(2+marginX, originY + i*rowHeight, contentWidth, modifiedHeight + dragStartY);
				
				// set new row height
				modifiedHeight = selectedHeight;
				
				// new font
				currentFont = Fonts.selected;
			}		
			
			// if item is after selected item
			if(i > selectedIndex){
				
				modifiedY += dragStartY;
			}				
			
			 // draw row color				
            g.setColor(i == (selectedIndex) ? 24725 : 11657202);
            g.fillRect(2+marginX, modifiedY, barWidth, modifiedHeight);
            
        	// if exists
			if(Actor.unitListE[i] != null){
					
				// draw item icon 
				ItemIcon.draw(g,Actor.unitListE[i].type.icon, originX + 16, modifiedY + (rowHeight - 1)/2, 0,3, true);						
				
				
				int iconPlus = Actor.unitListE[i].type.category != 5 ? 0 : 7;
				// draw name
				currentFont.drawString(g, "" + Actor.unitListE[i].type.name + (Actor.unitListE[i].upgrade>0? (" +"+Actor.unitListE[i].upgrade) : ""), originX + textOffsetX + iconPlus +5, modifiedY + 5, 0);
				
				// draw count
				if(Actor.unitListE[i].count > 1){
					
					// Stack count is drawn over the icon only when more than one unit is held.
					Fonts.highlight.drawOutlined(g, "" + Actor.unitListE[i].count, originX + 21, modifiedY + 10, 0, Fonts.normal);
				}
			}
			
			if(i == selectedIndex){
				
				// The selected row calls drawDetails with the entry, which may be null; no
				// translation or clip reset follows, unlike the other layouts.
				drawDetails(g, modifiedY, Actor.unitListE[i]);
			}		
		}	
	}
    
    /**
     * Draws map names and sizes from MapManager.mapFiles, one per row.
     */
    private void paintMonsterList(GameGraphics g){
    	
    	// set clipping
		g.setClip(originX, originY, contentWidth, viewHeight);
    	
		// set offset
		g.translate(0, -scrollOffset2);
	    	
	    // set color
		g.setColor(0);
 
		for(int i = 0; i < itemCount; i++){		

			// default font
			Fonts currentFont = Fonts.normal;			
			
			// offset and height of row
			int modifiedHeight = rowHeight - 1;
			int modifiedY = originY + i*rowHeight;			
		
			// offset if row is selected
			if(i == selectedIndex){
				
				g.setClip(2+marginX, originY + i*rowHeight, contentWidth, modifiedHeight + dragStartY);
				
				// set new row height
				modifiedHeight = selectedHeight;
				
				// new font
				currentFont = Fonts.highlight;
			}		
			
			// if item is after selected item
			if(i > selectedIndex){
				
				modifiedY += dragStartY;
			}				
			
			 // draw row color				
            g.setColor(i == (selectedIndex) ? 24725 : 11657202);
            g.fillRect(2+marginX, modifiedY, barWidth, modifiedHeight);
            
            // count boss maps, they are listed at the end
            int bosses = 0;
			// Boss maps are counted again for every row, giving rows times maps string checks per
			// paint.
			for(int j = 0; j < MapManager.mapFiles.size(); j++){		

				MapData mapData = (MapData) MapManager.mapFiles.elementAt(j);
				
				if(mapData.name.startsWith("Boss")){
					
					bosses++;
				}
			}
            
	        // In game mode 4 the list shows only the trailing boss maps: with 12 maps and 3
	        // bosses, row 0 reads index 9.
	        MapData mapData = (MapData) MapManager.mapFiles.elementAt(Settings.gameMode != 4?i:MapManager.mapFiles.size() - bosses + i);	            
					
	        currentFont.drawString(g, mapData.name, originX + 5, modifiedY + 5, 0);
	        // Size text is tileX and tileY each followed by "m", e.g. "20m x15m".
	        currentFont.drawString(g, mapData.tileX + "m x" + mapData.tileY+"m", originX + contentWidth - 5, modifiedY + 5, 1);
			
			if(i == selectedIndex){
				
				drawPanel(g, 2+marginX, modifiedY + rowHeight - 1);
				g.translate(-g.getTranslateX(), -g.getTranslateY());				
				g.translate(-scrollX, 0);
				g.translate(marginX, 0);
				g.setClip(-1000,-1000,2000,2000);
				g.setClip(originX, originY, contentWidth, viewHeight);
				g.translate(0, -scrollOffset2);
			}
    	}
    }
    
    /**
     * Map list with a marker icon for visible maps; the selected row changes only colour and font,
     * with no grown height, clip or panel, though later rows still move by dragStartY.
     */
    private void paintMonsterIcons(GameGraphics g){
    	
    	// set clipping
		g.setClip(originX, originY, contentWidth, viewHeight);
    	
		// set offset
		g.translate(0, -scrollOffset2);
	    	
	    // set color
		g.setColor(0);
 
		for(int i = 0; i < itemCount; i++){		

			// default font
			Fonts currentFont = Fonts.normal;			
			
			// offset and height of row
			int modifiedHeight = rowHeight - 1;
			int modifiedY = originY + i*rowHeight;			
		
			// offset if row is selected
			if(i == selectedIndex){
				
				// new font
				currentFont = Fonts.highlight;
			}		
			
			// if item is after selected item
			if(i > selectedIndex){
				
				modifiedY += dragStartY;
			}				
			
			 // draw row color				
            g.setColor(i == (selectedIndex) ? 24725 : 11657202);
            g.fillRect(2+marginX, modifiedY, barWidth, modifiedHeight);
            
			for(int j = 0; j < MapManager.mapFiles.size(); j++){		

				((MapData) MapManager.mapFiles.elementAt(j)).name.startsWith("Boss");
			}
            
	        // Row i maps straight to map i, so itemCount must not exceed the number of maps.
	        MapData mapData = (MapData) MapManager.mapFiles.elementAt(i);	            
					
			if(mapData.visible){
				
				// Copies the 12x14 region at the top-left of iconImage untransformed (0), centred
				// both ways (anchor 3) on the point.
				g.drawRegion(iconImage, 0, 0, 12,14,0, originX + 10, modifiedY + 11, 3);
			}
			
	        currentFont.drawString(g, mapData.name, originX + 20, modifiedY + 5, 0);
	        currentFont.drawString(g, mapData.tileX + "m x" + mapData.tileY+"m", originX + contentWidth - 5, modifiedY + 5, 1);
			
    	}
    }
    
    /**
     * Lists tabNames with the same marker for enabled tabs; tabNames and tabEnabled must both hold
     * at least itemCount entries.
     */
    private void paintNameList(GameGraphics g){
    	
    	// set clipping
		g.setClip(originX, originY, contentWidth, viewHeight);
    	
		// set offset
		g.translate(0, -scrollOffset2);
	    	
	    // set color
		g.setColor(0);
 
		for(int i = 0; i < itemCount; i++){		

			// default font
			Fonts currentFont = Fonts.normal;			
			
			// offset and height of row
			int modifiedHeight = rowHeight - 1;
			int modifiedY = originY + i*rowHeight;			
		
			// offset if row is selected
			if(i == selectedIndex){
				
				// new font
				currentFont = Fonts.highlight;
			}		
			
			// if item is after selected item
			if(i > selectedIndex){
				
				modifiedY += dragStartY;
			}				
			
			 // draw row color				
            g.setColor(i == (selectedIndex) ? 24725 : 11657202);
            g.fillRect(2+marginX, modifiedY, barWidth, modifiedHeight);
            
			for(int j = 0; j < MapManager.mapFiles.size(); j++){		

				((MapData) MapManager.mapFiles.elementAt(j)).name.startsWith("Boss");
			}
					
			// Marker is drawn only for rows whose tabEnabled entry is true.
			if(tabEnabled[i]){
				
				g.drawRegion(iconImage, 0, 0, 12,14,0, originX + 10, modifiedY + 11, 3);
			}
			
	        currentFont.drawString(g, tabNames[i], originX + 20, modifiedY + 5, 0);
			
    	}
    }
}
