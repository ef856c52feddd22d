/*
 * Draws the scrolling list panels of a menu (ranking rows, friends, equipped items, command
 * labels, bag items and skills), the header strip above them, and a framed box, then detaches the
 * menu on close. Each row drawer clips to the list area and shifts up by scrollY. Rows stack
 * rowHeight apart, the selected row is painted selectedRowHeight tall, and rows after it move down
 * by expandHeight. After painting the selected row's extra panel, the drawers rebuild the
 * translation and clip so that later rows land in the same scrolled frame. mode2 chooses what
 * drawTabTitle shows, and selectedIndex2 chooses the tab and the ranking category.
 */
package game;

import game.coreLG.GameCore;
import game.coreLG.MyMidlet;

import javax.microedition.lcdui.Image;

public final class MenuScreen implements IScreen
{
	/**
	 * Horizontal offset added to the row fills, the detail panel and the header.
	 */
	public int bonusLevel;
	public int width;
	public int height;
	/**
	 * Row pitch. Unselected rows fill rowHeight - 1 pixels, which leaves a one-pixel gap between
	 * rows.
	 */
	private int rowHeight;
	private int tabWidth;
	public int scrollOffset;
	/**
	 * Vertical scroll in pixels. Each drawer applies it as translate(0, -scrollY) after clipping.
	 */
	public int scrollY;
	private int scrollX;
	public static Image backgroundImage;
	public int mode2;
	/**
	 * Index of the selected header tab, and the ranking category read from Fighter.rankings.
	 */
	public int selectedIndex2;
	private int tabGap;
	/**
	 * Tab labels, two per tab. An empty second label draws the first one on a single centred line.
	 */
	private String[][] currentItems;
	public int[] categoryCounts;
	public String[][] cells;
	public int itemCount;
	public ItemSlot[] leftSlots;
	public ItemSlot[] equipSlots;
	public ObjectList primaryList;
	public ObjectList secondaryList;
	public Item[] items;
	public Item[] altSkillList;
	private static Image boxImage;
	private static Image barImage;
	private static Image imgBack;
	private static Image scrollSelectedImage;
	private static Image bagIcon;
	public static Image arrowUp;
	private static Image checkImage;
	/**
	 * Width of each row's background fill. The header titles are centred on half of it.
	 */
	public static int cellWidth;
	private int areaX;
	private int areaY;
	public int areaWidth;
	private int areaHeight;
	/**
	 * Selected row. close sets it to -1 in touch mode, and then no row gets the enlarged layout.
	 */
	private int selectedIndex;
	private boolean allowNone;
	private int dragStartY;
	private int dragOffset;
	private boolean dragging;
	public String title;
	private boolean flagBl;
	/**
	 * Extra height given to the selected row. Every later row shifts down by this much.
	 */
	private int expandHeight;
	private int potentialPoints;
	private boolean enabled2;
	public boolean active;
	private static String[] commandLabels;
	private ObjectList friendList;
	/**
	 * Fill height used for the selected row in place of rowHeight - 1.
	 */
	private int selectedRowHeight;
	public boolean pendingReset;

	/**
	 * Ranking rows loop over Fighter.rankings[selectedIndex2].length rather than itemCount. With
	 * rowHeight 30, selectedIndex 1 and expandHeight 40, row 0 starts at areaY, row 1 at areaY +
	 * 30, and row 2 at areaY + 60 + 40 = areaY + 100.
	 */
	private void drawItemRows(Attribute g)
	{
		g.setClip(areaX, areaY, areaWidth, areaHeight);
		g.translate(0, -scrollY);

		for (int i = 0; i < Fighter.rankings[selectedIndex2].length; ++i)
		{
			final Fighter item = Fighter.rankings[selectedIndex2][i];

			int rowTopY = areaY + i * rowHeight;
			int rowBottomY = rowHeight - 1;
			int textLeftX = areaX + 32;
			int textRightX = areaWidth - 32;
			int cellHeight = rowHeight - 1;
			Fonts font = Fonts.normal;

			if (i == selectedIndex)
			{
				cellHeight = selectedRowHeight;
				font = Fonts.normalSelected;
				// The selected row gets its own clip, rowHeight - 1 + expandHeight tall, so its
				// enlarged content stays inside its band.
				g.setClip(2 + bonusLevel, rowTopY, areaWidth, rowBottomY + expandHeight);
			}

			if (i > selectedIndex)
			{
				rowTopY += expandHeight;
			}

			int rowColor;

			// Colour priority: the selected row first, then the player's own entry (matched by
			// equal lastUpdate), then the top three rows, then all others.
			if (i == selectedIndex)
			{
				rowColor = 24725;
			} else if (item.lastUpdate == MyMidlet.player.lastUpdate)
			{
				rowColor = 5373951;
			} else if (i < 3)
			{
				rowColor = 16759377;
			} else
			{
				rowColor = 11657202;
			}

			g.setColor(rowColor);
			g.fillRect(2 + bonusLevel, rowTopY, cellWidth, cellHeight);

			// Only an active menu draws the selected fighter with drawSelected, 35 pixels down and
			// facing 0. Otherwise the plain draw is used 11 pixels down.
			if (i == selectedIndex && active)
			{
				item.facing = 0;
				item.drawSelected(g, areaX + 15, rowTopY + 35);
			} else
			{
				item.draw(g, areaX + 15, rowTopY + 11);
			}

			Fonts nameFont = Fonts.name;

			if (i == selectedIndex)
			{
				nameFont = Fonts.nameSelected;
			}

			nameFont.drawString(g, item.rank + ". " + item.playerName, textLeftX + 15, rowTopY + 1, 0);

			// Right-aligned score text moves 15 pixels further left when a badge with a non-zero
			// id will be drawn beside the level icon.
			int powerOffset = 25;

			if (item.badge != null && item.badge.id != 0)
			{
				powerOffset = 40;
			}

			font.drawString(g, item.scoreText, textLeftX + textRightX - powerOffset, rowTopY + 12, 1);
			font.drawString(g, item.getLevelName(), textLeftX + 5, rowTopY + 12, 0);

			// statusType 0, 1 and 2 pick the 7x7 cell at source y 0, 14 and 7 of backgroundImage.
			// Any other value draws no status mark.
			if (item.statusType == 0)
			{
				g.drawRegion(backgroundImage, 0, 0, 7, 7, 0, areaX + 32 + 5, rowTopY + 3, 0);
			}
			if (item.statusType == 1)
			{
				g.drawRegion(backgroundImage, 0, 14, 7, 7, 0, areaX + 32 + 5, rowTopY + 3, 0);
			}
			if (item.statusType == 2)
			{
				g.drawRegion(backgroundImage, 0, 7, 7, 7, 0, areaX + 32 + 5, rowTopY + 3, 0);
			}

			IconDrawer.drawIcon(g, item.levelIcon, areaWidth - 10, rowTopY + rowBottomY / 2, 0, 3, true);

			if (item.badge != null && item.badge.id != 0)
			{
				item.drawBadge(g, areaWidth - 28, rowTopY + rowBottomY / 2);
			}

			if (i == selectedIndex)
			{
				// The detail panel starts just below the selected row's normal height.
				paintPanel(g, 2 + bonusLevel, rowTopY + rowHeight - 1);

				// reset translation and clip for the following rows
				g.translate(-g.getTranslateX(), -g.getTranslateY());
				g.translate(-scrollX, 0);
				g.translate(bonusLevel, 0);
				g.setClip(-1000, -1000, 2000, 2000);

				g.setClip(areaX, areaY, areaWidth, areaHeight);
				g.translate(0, -scrollY);
			}
		}
	}

	/**
	 * Friend rows use the same layout as ranking rows without rank, score or colour ranks. They
	 * read friendList.elementAt(i) for i below itemCount, so itemCount has to stay within
	 * friendList.size().
	 */
	private void drawFriendRows(Attribute g)
	{
		g.setClip(areaX, areaY, areaWidth, areaHeight);
		g.translate(0, -scrollY);

		// An empty friend list shows two centred hint lines in place of rows and returns.
		if (friendList.size() == 0)
		{
			Fonts.normal.drawString(g, "Bạn có thể kết bạn bằng cách chọn", areaX + areaWidth / 2, areaY + areaHeight / 2 - 10, 2);
			Fonts.normal.drawString(g, "menu Kết bạn trong phòng chờ", areaX + areaWidth / 2, areaY + areaHeight / 2 + 10, 2);
			return;
		}

		for (int i = 0; i < itemCount; ++i)
		{
			final Fighter item = (Fighter)friendList.elementAt(i);

			int rowTopY = areaY + i * rowHeight;
			int rowBottomY = rowHeight - 1;
			int textLeftX = areaX + 32;
			int cellHeight = rowHeight - 1;
			Fonts font = Fonts.normal;

			if (i == selectedIndex)
			{
				cellHeight = selectedRowHeight;
				font = Fonts.normalSelected;
				g.setClip(2 + bonusLevel, rowTopY, areaWidth, rowBottomY + expandHeight);
			}

			if (i > selectedIndex)
			{
				rowTopY += expandHeight;
			}

			g.setColor(i == selectedIndex ? 24725 : 11657202);
			g.fillRect(2 + bonusLevel, rowTopY, cellWidth, cellHeight);

			if (i == selectedIndex && active)
			{
				item.facing = 0;
				item.drawSelected(g, areaX + 15, rowTopY + 35);
			} else
			{
				item.draw(g, areaX + 15, rowTopY + 11);
			}

			Fonts nameFont = Fonts.name;

			if (i == selectedIndex)
			{
				nameFont = Fonts.nameSelected;
			}

			nameFont.drawString(g, item.playerName, textLeftX + 15, rowTopY + 1, 0);
			font.drawString(g, item.getLevelName(), textLeftX + 5, rowTopY + 12, 0);

			if (item.statusType == 0)
			{
				g.drawRegion(backgroundImage, 0, 0, 7, 7, 0, areaX + 32 + 5, rowTopY + 3, 0);
			}
			if (item.statusType == 1)
			{
				g.drawRegion(backgroundImage, 0, 14, 7, 7, 0, areaX + 32 + 5, rowTopY + 3, 0);
			}
			if (item.statusType == 2)
			{
				g.drawRegion(backgroundImage, 0, 7, 7, 7, 0, areaX + 32 + 5, rowTopY + 3, 0);
			}

			IconDrawer.drawIcon(g, item.levelIcon, areaWidth - 10, rowTopY + rowBottomY / 2, 0, 3, true);

			if (item.badge != null && item.badge.id != 0)
			{
				item.drawBadge(g, areaWidth - 28, rowTopY + rowBottomY / 2);
			}

			if (i == selectedIndex)
			{
				paintPanel(g, 2 + bonusLevel, rowTopY + rowHeight - 1);

				// reset translation and clip for the following rows
				g.translate(-g.getTranslateX(), -g.getTranslateY());
				g.translate(-scrollX, 0);
				g.translate(bonusLevel, 0);
				g.setClip(-1000, -1000, 2000, 2000);

				g.setClip(areaX, areaY, areaWidth, areaHeight);
				g.translate(0, -scrollY);
			}
		}
	}

	/**
	 * Equipment rows read Fighter.equippedItems[i] for each of itemCount rows. A null slot leaves
	 * an empty coloured row, but the selected row still passes null to drawItemDetails, which then
	 * skips the gem slots.
	 */
	private void drawEquipRows(Attribute g)
	{
		g.setClip(areaX, areaY, areaWidth, areaHeight);
		g.translate(0, -scrollY);
		g.setColor(0);

		for (int i = 0; i < itemCount; ++i)
		{
			int rowTopY = areaY + i * rowHeight;
			int rowBottomY = rowHeight - 1;
			int textLeftX = areaX + 32;
			int cellHeight = rowHeight - 1;
			Fonts font = Fonts.normal;

			if (i == selectedIndex)
			{
				cellHeight = selectedRowHeight;
				font = Fonts.selected;
				g.setClip(2 + bonusLevel, rowTopY, areaWidth, rowBottomY + expandHeight);
			}

			if (i > selectedIndex)
			{
				rowTopY += expandHeight;
			}

			g.setColor(i == selectedIndex ? 24725 : 11657202);
			g.fillRect(2 + bonusLevel, rowTopY, cellWidth, cellHeight);

			if (Fighter.equippedItems[i] != null)
			{
				int iconX = areaX + 16;

				// Icon x is nudged 5 pixels right for type 5 and 5 pixels left for types 10 and
				// 12, from areaX + 16.
				if (Fighter.equippedItems[i].template.type == 5)
				{
					iconX += 5;
				}

				if (Fighter.equippedItems[i].template.type == 10 || Fighter.equippedItems[i].template.type == 12)
				{
					iconX -= 5;
				}

				int iconOffsetY = rowBottomY / 2;

				IconDrawer.drawIcon(g, Fighter.equippedItems[i].template.iconId, iconX, rowTopY + iconOffsetY, 0, 3, true);
				int textShift = 0;

				if (Fighter.equippedItems[i].template.type == 5)
				{
					textShift = 7;
				}

				// The name gets " +n" when upgradeLevel is above zero. Type 5 text shifts 7 + 5 =
				// 12 pixels, so with textLeftX = areaX + 32 it starts at areaX + 49 instead of
				// areaX + 37.
				font.drawString(g, Fighter.equippedItems[i].template.name + (Fighter.equippedItems[i].upgradeLevel > 0 ? " +" + Fighter.equippedItems[i].upgradeLevel : ""), textLeftX + 5 + textShift + (Fighter.equippedItems[i].template.type == 5 ? 5 : 0), rowTopY + 5, 0);

				// Stack counts appear only above one and are drawn outlined over the icon.
				if (Fighter.equippedItems[i].quantity > 1)
				{
					Fonts.outlined.drawOutlined(g, new StringBuffer(String.valueOf(Fighter.equippedItems[i].quantity)).toString(), areaX + 23, rowTopY + 10, 0, Fonts.normal);
				}
			}

			if (i == selectedIndex)
			{
				drawItemDetails(g, rowTopY, Fighter.equippedItems[i]);
			}
		}
	}

	/**
	 * Command rows draw commandLabels[i] centred at half the area width. They rely on itemCount
	 * not exceeding commandLabels.length, and return early when the array is empty.
	 */
	private void drawNameRows(Attribute g)
	{
		g.setClip(areaX, areaY, areaWidth, areaHeight);
		g.translate(0, -scrollY);
		g.setColor(0);

		if (commandLabels.length == 0)
		{
			return;
		}

		for (int i = 0; i < itemCount; ++i)
		{
			int innerHeight = rowHeight - 1;
			int y = areaY + i * rowHeight;
			int cellHeight = rowHeight - 1;
			Fonts font = Fonts.label;

			if (i == selectedIndex)
			{
				cellHeight = selectedRowHeight;
				font = Fonts.selected;
				g.setClip(2 + bonusLevel, y, areaWidth, innerHeight + expandHeight);
			}

			if (i > selectedIndex)
			{
				y += expandHeight;
			}

			g.setColor(i == selectedIndex ? 24725 : 11657202);
			g.fillRect(2 + bonusLevel, y, cellWidth, cellHeight);
			font.drawString(g, commandLabels[i], areaX + (areaWidth >> 1), y + 5, 2);

			if (i == selectedIndex)
			{
				paintPanel(g, 2 + bonusLevel, y + rowHeight - 1);

				// reset translation and clip for the following rows
				g.translate(-g.getTranslateX(), -g.getTranslateY());
				g.translate(-scrollX, 0);
				g.translate(bonusLevel, 0);
				g.setClip(-1000, -1000, 2000, 2000);

				g.setClip(areaX, areaY, areaWidth, areaHeight);
				g.translate(0, -scrollY);
			}
		}
	}

	/**
	 * Bag rows mirror equipment rows but read Fighter.bagItems and draw counts in the small font.
	 * Any exception thrown while drawing ends the pass silently, so the rows after it are not
	 * painted.
	 */
	private void drawInventoryRows(Attribute g)
	{
		try
		{
			g.setClip(areaX, areaY, areaWidth, areaHeight);
			g.translate(0, -scrollY);
			g.setColor(0);

			// An empty bag array draws a single notice line instead of rows.
			if (Fighter.bagItems.length == 0)
			{
				Fonts.normal.drawString(g, "Balô bị hỏng", areaX + 5, areaY + 5, 0);
				return;
			}

			for (int i = 0; i < itemCount; ++i)
			{
				// cellTopY and rowTopY start equal and both take the expandHeight shift, so the
				// icon and the text follow the same row.
				int cellTopY = areaY + i * rowHeight;
				int rowBottomY = rowHeight - 1;
				int textLeftX = areaX + 32;
				int rowTopY = areaY + i * rowHeight;
				int cellHeight = rowHeight - 1;
				Fonts font = Fonts.normal;

				if (i == selectedIndex)
				{
					cellHeight = selectedRowHeight;
					font = Fonts.selected;
					g.setClip(2 + bonusLevel, rowTopY, areaWidth, rowBottomY + expandHeight);
				}

				if (i > selectedIndex)
				{
					cellTopY += expandHeight;
					rowTopY += expandHeight;
				}

				g.setColor(i == selectedIndex ? 24725 : 11657202);
				g.fillRect(2 + bonusLevel, rowTopY, cellWidth, cellHeight);

				if (Fighter.bagItems[i] != null)
				{
					int iconX = areaX + 16;

					if (Fighter.bagItems[i].template.type == 5)
					{
						iconX += 5;
					}

					if (Fighter.bagItems[i].template.type == 10 || Fighter.bagItems[i].template.type == 12)
					{
						iconX -= 5;
					}

					int iconOffsetY = rowBottomY / 2;

					IconDrawer.drawIcon(g, Fighter.bagItems[i].template.iconId, iconX, cellTopY + iconOffsetY, 0, 3, true);
					int textShift = 0;

					if (Fighter.bagItems[i].template.type == 5)
					{
						textShift = 7;
					}

					font.drawString(g, Fighter.bagItems[i].template.name + (Fighter.bagItems[i].upgradeLevel > 0 ? " +" + Fighter.bagItems[i].upgradeLevel : ""), textLeftX + 5 + textShift + (Fighter.bagItems[i].template.type == 5 ? 5 : 0), rowTopY + 5, 0);

					if (Fighter.bagItems[i].quantity > 1)
					{
						Fonts.small.drawString(g, new StringBuffer(String.valueOf(Fighter.bagItems[i].quantity)).toString(), areaX + 23, cellTopY + 10, 0);
					}
				}

				if (i == selectedIndex)
				{
					drawItemDetails(g, rowTopY, Fighter.bagItems[i]);
				}
			}
		} catch (Exception e)
		{
			// drawing errors are ignored
		}
	}

	/**
	 * Skill rows read Fighter.skillItems with no icon nudges. Only type 5 shifts the name, by 7
	 * pixels.
	 */
	private void drawSkillRows(Attribute g)
	{
		g.setClip(areaX, areaY, areaWidth, areaHeight);
		g.translate(0, -scrollY);
		g.setColor(0);

		for (int i = 0; i < itemCount; ++i)
		{
			int cellTopY = areaY + i * rowHeight;
			int rowBottomY = rowHeight - 1;
			int textLeftX = areaX + 32;
			int rowTopY = areaY + i * rowHeight;
			int cellHeight = rowHeight - 1;
			Fonts font = Fonts.normal;

			if (i == selectedIndex)
			{
				cellHeight = selectedRowHeight;
				font = Fonts.selected;
				g.setClip(2 + bonusLevel, rowTopY, areaWidth, rowBottomY + expandHeight);
			}

			if (i > selectedIndex)
			{
				cellTopY += expandHeight;
				rowTopY += expandHeight;
			}

			g.setColor(i == selectedIndex ? 24725 : 11657202);
			g.fillRect(2 + bonusLevel, rowTopY, cellWidth, cellHeight);

			if (Fighter.skillItems[i] != null)
			{
				IconDrawer.drawIcon(g, Fighter.skillItems[i].template.iconId, areaX + 16, cellTopY + rowBottomY / 2, 0, 3, true);
				int textShift = 0;

				if (Fighter.skillItems[i].template.type == 5)
				{
					textShift = 7;
				}

				font.drawString(g, Fighter.skillItems[i].template.name + (Fighter.skillItems[i].upgradeLevel > 0 ? " +" + Fighter.skillItems[i].upgradeLevel : ""), textLeftX + 5 + textShift, rowTopY + 5, 0);
			}

			if (i == selectedIndex)
			{
				drawItemDetails(g, rowTopY, Fighter.skillItems[i]);
			}
		}
	}

	/**
	 * Callers pass the selected row's top y as selectX. Gem slots are drawn 18 pixels below it, 14
	 * pixels apart from bonusLevel + 45. With slotCount 3 and one gem icon, the gem is at
	 * bonusLevel + 45 and placeholders are at + 59 and + 73.
	 */
	private void drawItemDetails(Attribute g, int selectX, Item item)
	{
		int iconX = bonusLevel + 45;

		if (active && item != null && item.slotCount > 0)
		{
			// filled slots show their gem icon, empty ones a placeholder
			for (int i = 0; i < item.slotCount; ++i)
			{
				if (i < item.gemIcons.size())
				{
					// Gem icon ids are stored as objects and parsed from their string form. A
					// non-numeric entry throws NumberFormatException.
					IconDrawer.drawIcon(g, Integer.parseInt(item.gemIcons.elementAt(i).toString()), iconX, selectX + 18, 0, 0, true);
				} else
				{
					g.drawImage(checkImage, iconX, selectX + 18, 0);
				}

				iconX += 14;
			}
		}

		paintPanel(g, 2 + bonusLevel, selectX + rowHeight - 1);

		// Rebuilds the scrolled frame like the row drawers do, but without the wide intermediate
		// clip.
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		g.translate(-scrollX, 0);
		g.translate(bonusLevel, 0);

		g.setClip(areaX, areaY, areaWidth, areaHeight);
		g.translate(0, -scrollY);
	}

	/**
	 * Fills a 30-pixel header strip, then draws either a row of tabs or a single centred title,
	 * depending on mode2.
	 */
	private void drawTabTitle(Attribute g)
	{
		g.setColor(14434);
		g.fillRect(bonusLevel + 1, 0, width - 2, 30);

		switch (mode2)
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
		{
			// Tabs start at tabGap and advance tabGap + tabWidth. With tabGap 4 and tabWidth 50
			// they sit at x 4, 58 and 112.
			int i = tabGap;

			for (int j = 0; j < currentItems.length; ++j)
			{
				g.setColor(j == selectedIndex2 ? 6805896 : 16773296);

				// the selected tab blinks
				if (j == selectedIndex2 && GameCore.tick % 8 > 1)
				{
					// More than four tabs switch to a second pair of tab images.
					if (currentItems.length > 4)
					{
						g.drawImage(scrollSelectedImage, i, 2, 0);
					} else
					{
						g.drawImage(barImage, i, 2, 0);
					}
				} else if (currentItems.length > 4)
				{
					g.drawImage(imgBack, i, 2, 0);
				} else
				{
					g.drawImage(boxImage, i, 2, 0);
				}

				int tabIndex = j;
				int current = selectedIndex2;
				Fonts itemFont = Fonts.tab;

				if (!currentItems[j][1].equals(""))
				{
					itemFont.drawString(g, currentItems[j][0], i + tabWidth / 2, 4, 2);
					itemFont.drawString(g, currentItems[j][1], i + tabWidth / 2, 15, 2);
				} else
				{
					itemFont.drawString(g, currentItems[j][0], i + tabWidth / 2, 10, 2);
				}

				i = i + tabGap + tabWidth;
			}

			return;
		}
		case 4:
			Fonts.title.drawString(g, "Hành trang", bonusLevel + (cellWidth >> 1), 10, 2);
			return;
		case 6:
			Fonts.title.drawString(g, Strings.getEquipTitle(), bonusLevel + (cellWidth >> 1), 10, 2);
			return;
		case 7:
			Fonts.title.drawString(g, "Tiềm năng: " + potentialPoints + " điểm", bonusLevel + (cellWidth >> 1), 10, 2);
			return;
		case 8:
			Fonts.title.drawString(g, "Danh sách phòng", bonusLevel + (cellWidth >> 1), 10, 2);
			return;
		case 9:
			Fonts.title.drawString(g, "Bạn bè", bonusLevel + (cellWidth >> 1), 10, 2);
			return;
		case 10:
			Fonts.title.drawString(g, "Bảng xếp hạng", bonusLevel + (cellWidth >> 1), 10, 2);
			return;
		case 11:
			Fonts.title.drawString(g, "Nhiệm vụ", bonusLevel + (cellWidth >> 1), 10, 2);
			return;
		// Mode 13 keeps only the plain header strip.
		case 13:
			return;
		case 14:
			Fonts.title.drawString(g, "Nạp tiền", bonusLevel + (cellWidth >> 1), 10, 2);
			return;
		case 15:
			Fonts.title.drawString(g, "Biệt đội", bonusLevel + (cellWidth >> 1), 10, 2);
			return;
		case 17:
			Fonts.title.drawString(g, "Chọn map", bonusLevel + (cellWidth >> 1), 10, 2);
			return;
		case 22:
			Fonts.title.drawString(g, "Thành tích", bonusLevel + (cellWidth >> 1), 10, 2);
			return;
		case 25:
			// Appends the current MapScreen.status to the map title.
			Fonts.title.drawString(g, Strings.getMapTitle() + " " + MapScreen.status, bonusLevel + (cellWidth >> 1), 10, 2);
			break;
		case 26:
			Fonts.title.drawString(g, "Chọn chiến trường", bonusLevel + (cellWidth >> 1), 10, 2);
			return;
		case 27:
			Fonts.title.drawString(g, "Tiền cược", bonusLevel + (cellWidth >> 1), 10, 2);
			return;
		case 28:
		case 29:
			Fonts.title.drawString(g, "Thông tin cá nhân", bonusLevel + (cellWidth >> 1), 10, 2);
			return;
		default:
			break;
		}
	}

	/**
	 * Paints a box with notched corners: two overlapping black rectangles, a white inset one pixel
	 * in, then the 7x6 corner piece from bagIcon placed at each corner with transform codes 0, 2,
	 * 6 and 3.
	 */
	public static void drawFrame(Attribute g, int x, int y, int width, int height, int variant, boolean highlight)
	{
		g.setColor(0);
		g.fillRect(x + 6, y, width - 14 + 1, height);
		g.fillRect(x, y + 6, width, height - 12 + 1);
		g.setColor(16777215);
		g.fillRect(x + 6, y + 1, width - 12, height - 2);
		g.fillRect(x + 1, y + 6, width - 2, height - 12);
		g.drawRegion(bagIcon, 0, 0, 7, 6, 0, x, y, 0);
		g.drawRegion(bagIcon, 0, 0, 7, 6, 2, x + width - 7, y, 0);
		g.drawRegion(bagIcon, 0, 0, 7, 6, 6, x, y + height - 7, 0);
		g.drawRegion(bagIcon, 0, 0, 7, 6, 3, x + width - 7, y + height - 6, 0);
	}

	/**
	 * Hides the chat panel when a DialogPanel is the current screen, and clears
	 * GameCore.activeMenu only if it refers to this menu. Then it notifies GameCore and clears the
	 * drag state.
	 */
	public final void close()
	{
		MenuScreen menu = GameCore.menu;

		if (GameCore.currentScreen instanceof DialogPanel)
		{
			GameCore.chatPanel.visible = false;
		}

		if (this == GameCore.activeMenu)
		{
			GameCore.activeMenu = null;
		}

		GameCore.onMenuClosed();
		dragOffset = 0;
		dragStartY = 0;
		dragging = false;

		// Mode 21, tab 1, with a pending reset rebuilds the quest list, scrolls to the top and
		// selects row 0 (or no row in touch mode). It returns before allowNone and enabled2 are
		// reset.
		if (mode2 == 21 && selectedIndex2 == 1 && pendingReset)
		{
			pendingReset = false;
			resetQuestList();
			scrollOffset = 0;
			scrollY = 0;
			selectedIndex = GameCore.touchMode ? -1 : 0;
			return;
		}

		allowNone = false;
		enabled2 = true;
	}
}
