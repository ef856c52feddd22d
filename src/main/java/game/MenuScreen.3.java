/*
 * Draws one menu window whose title and body depend on mode2 (which screen) and selectedIndex2
 * (which tab inside it). paint first shifts the origin by scrollX and bonusLevel. It then draws
 * the frame, a title picked by mode2, and the bottom currency bar. Next it hands the body to a
 * helper chosen by mode2 and the tab, inside a try that swallows any exception. Last it resets the
 * origin for the overlay, the popup menu and the dialog. paintItemList shares the list geometry
 * fields (areaX/areaY/areaWidth/areaHeight, rowHeight, scrollY, selectedIndex, expandHeight,
 * selectedRowHeight) and draws the selected row taller, with a panel under it.
 */
package game;

import game.coreLG.GameCore;
import game.coreLG.MyMidlet;

import javax.microedition.lcdui.Image;

/**
 * mode2 chooses both the title text and the body helper, and selectedIndex2 narrows the choice
 * further for tabbed modes such as 5, 16, 19, 20, 21, 23 and 24.
 */
public final class MenuScreen implements ActionListener {

	/**
	 * Horizontal offset applied twice in paint: once to the translation and again to most x
	 * coordinates drawn after it.
	 */
	public int bonusLevel;
	public int cursorRow;
	public int width;
	public int height;

	/**
	 * Height of one list row; rows start at areaY + i * rowHeight, and each is filled rowHeight -
	 * 1 tall, which leaves a one-pixel gap between rows.
	 */
	private int rowHeight;
	public int scrollOffset;

	/**
	 * Vertical scroll of the list body; paintItemList subtracts it from the translation, so a
	 * larger value moves rows up.
	 */
	public int scrollY;

	/**
	 * When scrollX equals this value, paint draws the popup menu; at any other scroll position the
	 * popup is hidden.
	 */
	private int scrollMinX;
	private int scrollX;

	public static Image backgroundImage;
	public int mode2;
	public int selectedIndex2;
	public String[][] labels2;
	/**
	 * Per-category page count; a value above 1 adds a page counter to the title in modes 0 and 1.
	 */
	public int[] categoryIndices;
	/**
	 * Zero-based current page per category, shown one-based: with a count of 3 and page 0, the
	 * title ends "(Trang 1/3)".
	 */
	public int[] categoryCounts;
	private static String[][] labelSetB;
	public String[][] cells;
	public String[][][] allLabels;
	/**
	 * Number of rows paintItemList draws; zero shows a message instead. In mode 21, tab 0 also
	 * bounds the member header index by it.
	 */
	public int itemCount;
	
	private ItemSlot selectedInfo;

	public ItemSlot[] leftSlots;

	public ItemSlot[] equipSlots;

	public ObjectList primaryList;
	public ObjectList secondaryList;
	public Item[] items;
	/**
	 * Items listed by paintItemList, indexed by row, so it needs at least itemCount entries. When
	 * null, rows get only their backgrounds, and the mode 21 tab 3 title tells the player to buy
	 * at the shop.
	 */
	public Item[] altSkillList;
	private Button popupMenu;
	public static Image arrowUp;

	public static Image arrowDown;

	public static Image buaIcon0;

	private static Image checkImage;
	/**
	 * Zero-based page in mode 21 tab 2, shown as currentPage + 1 over the total held in mode.
	 */
	public byte currentPage;
	public byte mode;
	/**
	 * Width of each row fill, shared by all instances; the mode 24 hints are centered at half of
	 * it.
	 */
	public static int cellWidth;

	/**
	 * Clip rectangle for the list body; paintItemList clips to it and lays rows out from its
	 * top-left corner.
	 */
	private int areaX;
	private int areaY;
	public int areaWidth;
	private int areaHeight;
	/**
	 * Highlighted row. In mode 21 tab 0 with memberMode set, index 2 maps to the first TeamMember,
	 * so member headers need an index from 2 to itemCount - 1.
	 */
	private int selectedIndex;
	public boolean memberMode;
	public boolean confirmed;
	/**
	 * In mode 21 tab 0, null paints cards and non-null paints entries.
	 */
	private String[][] entryNames;
	private boolean locked;
	/**
	 * Extra pixels under the selected row for its detail panel; every later row is pushed down by
	 * this amount.
	 */
	private int expandHeight;
	private Character selectedSkill;
	public PopupDialog dialog;
	private boolean waiting;
	private ObjectList friendList;

	/**
	 * Fill height of the selected row, used in place of rowHeight - 1.
	 */
	private int selectedRowHeight;

	public boolean active3;

	private static String[][] allNames;

	/**
	 * Clears any translation left by earlier drawing, then applies the horizontal scroll and
	 * offset, so the frame lands at the same spot whatever state the Graphics arrived in.
	 */
	public final void paint(Graphics g) {
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		g.translate(-this.scrollX, 0);
		g.translate(this.bonusLevel, 0);
		// A 2000-pixel square clip around the origin lifts any narrower clip left over from
		// earlier drawing.
		g.setClip(-1000, -1000, 2000, 2000);
		// window frame: three nested filled rectangles
		g.setColor(16498);
		g.fillRect(this.bonusLevel, 0, this.width, this.height);
		g.setColor(29357);
		g.fillRect(this.bonusLevel + 1, 1, this.width - 2, this.height - 2);
		g.setColor(7852020);
		g.fillRect(this.bonusLevel + 2, 2, this.width - 4, this.height - 4);
		// title bar
		g.setColor(40416);
		g.fillRect(this.bonusLevel + 1, 30, this.width - 2, 28);
		switch(this.mode2) {
		case 0:
		case 1:
			// Tabs up to the last category show the item title with an optional page counter. Tab
			// index Character.itemCategories.length and beyond shows the equipment title.
			if(this.selectedIndex2 <= Character.itemCategories.length - 1) {
				String title = "Chọn một vật phẩm";
				if(this.categoryIndices[this.selectedIndex2] > 1) {
					title = new StringBuffer(String.valueOf(title)).append(" (Trang ").append(this.categoryCounts[this.selectedIndex2] + 1).append("/").append(this.categoryIndices[this.selectedIndex2]).append(")").toString();
				}

				Fonts.titleFont.drawString(g, title, this.bonusLevel + (this.width >> 1), 38, 2);
			} else {
				Fonts.titleFont.drawString(g, "Trang bị", this.bonusLevel + (this.width >> 1), 38, 2);
			}
			break;
		case 2:
		case 4:
		case 5:
			Fonts.titleFont.drawString(g, "Chọn một vật phẩm", this.bonusLevel + (this.width >> 1), 38, 2);
			break;
		case 7:
			Fonts.titleFont.drawString(g, "Chọn tiềm năng", this.bonusLevel + (this.width >> 1), 38, 2);
			break;
		case 8:
			Fonts.titleFont.drawString(g, "Chọn phòng để chơi", this.bonusLevel + (this.width >> 1), 38, 2);
			break;
		case 9:
			if(this.friendList.size() == 0) {
				Fonts.titleFont.drawString(g, "Chưa có bạn bè", this.bonusLevel + (this.width >> 1), 38, 2);
			} else {
				Fonts.titleFont.drawString(g, "Chọn người chơi", this.bonusLevel + (this.width >> 1), 38, 2);
			}
			break;
		case 10:
			Fonts.titleFont.drawString(g, "Chọn người chơi", this.bonusLevel + (this.width >> 1), 38, 2);
			break;
		case 11:
			Fonts.titleFont.drawString(g, "Chọn nhiệm vụ", this.bonusLevel + (this.width >> 1), 38, 2);
			break;
		case 12:
			Fonts.titleFont.drawString(g, "Chọn đội", this.bonusLevel + (this.width >> 1), 38, 2);
			break;
		case 13:
			Fonts.titleFont.drawString(g, "Chọn thành viên", this.width >> 1, 38, 2);
			break;
		case 14:
			Fonts.titleFont.drawString(g, "Chọn mệnh giá", this.bonusLevel + (this.width >> 1), 38, 2);
			break;
		case 16:
			if(this.selectedIndex2 == 0) {
				Fonts.titleFont.drawString(g, "Chọn một vật phẩm", this.bonusLevel + (this.width >> 1), 38, 2);
			}

			if(this.selectedIndex2 == 1) {
				Fonts.titleFont.drawString(g, new StringBuffer(String.valueOf(ItemData.levelRangeLabel())).append(" ").append(GameCore.roomInfo.minLevel).append("-").append(GameCore.roomInfo.maxLevel).toString(), this.bonusLevel + (this.width >> 1), 38, 2);
			}
			break;
		case 17:
		case 26:
			Fonts.titleFont.drawString(g, "Chọn bản đồ chiến đấu", this.bonusLevel + (this.width >> 1), 38, 2);
			break;
		case 18:
			Fonts.titleFont.drawString(g, "Bảng xếp hạng", this.bonusLevel + (this.width >> 1), 38, 2);
			break;
		case 21:
			if(this.selectedIndex2 == 0) {
				// The mode 21 tab 0 header has four cases: no team gives a notice; a team not yet
				// confirmed gives its name and wrapped description; a confirmed team gives leader,
				// level and value/maxValue; member mode gives the highlighted member.
				if(Character.mainCharacter.team == null) {
					Fonts.headerFont.drawString(g, ItemData.noTeamText(), this.areaWidth / 2, 36, 2);
				} else if(!this.memberMode) {
					if(!this.confirmed) {
						ItemSlot team = Character.mainCharacter.team;
						if(team != null) {
							Fonts.headerFont.drawString(g, team.name, this.width / 2, 32, 2);
							TextBox.drawWrapped(g, team.description, 0, 44, this.areaWidth - 5, this.rowHeight, Fonts.titleFont);
						}
					} else {
						ItemSlot team = Character.mainCharacter.team;
						Fonts.headerFont.drawString(g, team.name, 5, 32, 0);
						Fonts.titleFont.drawString(g, new StringBuffer(String.valueOf(ItemData.leaderLabel())).append(" ").append(team.owner).toString(), this.width - 5, 32, 1);
						Fonts.titleFont.drawString(g, new StringBuffer(String.valueOf(ItemData.levelLabel())).append(": ").append(team.level).toString(), 5, 44, 0);
						Fonts.borderedFont.drawString(g, new StringBuffer(String.valueOf(team.value)).append("/").append(team.maxValue).toString(), this.width - 5, 44, 1);
					}
				} else if(this.selectedIndex >= 2 && this.selectedIndex <= this.itemCount - 1) {
					// the first two rows are not members
					((TeamMember) TeamMember.members.elementAt(this.selectedIndex - 2)).paint(g, 5, 32, true);
				}
			}

			if(this.selectedIndex2 == 1) {
				if(!this.active3) {
					Fonts.headerFont.drawString(g, ItemData.noInfoText(), this.width / 2, 37, 2);
				} else {
					// Reads selectedInfo only when active3 is set; otherwise the no-info text is
					// drawn.
					ItemSlot info = this.selectedInfo;
					Fonts.headerFont.drawString(g, info.name, 5, 32, 0);
					Fonts.titleFont.drawString(g, new StringBuffer(String.valueOf(ItemData.levelLabel())).append(": ").append(info.level).toString(), 5, 44, 0);
					Fonts.borderedFont.drawString(g, new StringBuffer(String.valueOf(info.value)).append("/").append(info.maxValue).toString(), this.width - 5, 44, 1);
				}
			}

			if(this.selectedIndex2 == 2) {
				// Tab 2 reads the team without a null check, so it expects the main character to
				// have a team here.
				Fonts.headerFont.drawString(g, Character.mainCharacter.team.name, 5, 32, 0);
				Fonts.titleFont.drawString(g, new StringBuffer(String.valueOf(ItemData.leaderLabel())).append(": ").append(Character.mainCharacter.team.owner).toString(), 5, 44, 0);
				Fonts.borderedFont.drawString(g, new StringBuffer(String.valueOf(ItemData.pageLabel())).append(" ").append(this.currentPage + 1).append("/").append(this.mode).toString(), this.width - 5, 44, 1);
			}

			if(this.selectedIndex2 == 3) {
				if(this.altSkillList == null) {
					Fonts.headerFont.drawString(g, "Vật phẩm hỗ trợ đội", 5, 32, 0);
					Fonts.titleFont.drawString(g, "Vui lòng mua tại cửa hàng", 5, 44, 0);
				} else {
					Fonts.headerFont.drawString(g, "Vật phẩm hỗ trợ đang dùng", this.width / 2, 35, 2);
				}
			}
			break;
		case 22:
			Fonts.titleFont.drawString(g, "Hoàn thành nhiệm vụ để nhận thưởng", this.bonusLevel + (this.width >> 1), 38, 2);
			break;
		case 23:
			if(this.selectedIndex2 == 3) {
				Fonts.titleFont.drawString(g, new StringBuffer(String.valueOf(ItemData.scoreLabel())).append(" ").append(GameData.score).toString(), this.bonusLevel + (this.width >> 1), 38, 2);
			}
			break;
		case 24:
			// The key hints show only while this instance is GameCore.activeMenu, so a menu left
			// behind another shows no hints.
			if((this.selectedIndex2 == 0 || this.selectedIndex2 == 1) && this.equals(GameCore.activeMenu)) {
				Fonts.borderedFont.drawStringWithBorder(g, new StringBuffer(String.valueOf(ItemData.hintMove)).append(", ").append(ItemData.hintSelect).toString(), this.bonusLevel + (cellWidth >> 1), 32, 2, Fonts.plainFont);
				Fonts.borderedFont.drawStringWithBorder(g, new StringBuffer(String.valueOf(ItemData.hintBack)).append(", ").append(ItemData.hintMenu).toString(), this.bonusLevel + (cellWidth >> 1), 43, 2, Fonts.plainFont);
			}
			break;
		case 25:
			if(this.selectedIndex2 == 0) {
				Fonts.titleFont.drawString(g, "Chọn khu vực", this.bonusLevel + (this.width >> 1), 38, 2);
			}
			break;
		case 27:
			Fonts.titleFont.drawString(g, "Chọn tiền cược", this.bonusLevel + (this.width >> 1), 38, 2);
			break;
		case 28:
			if(this.selectedSkill != null) {
				Fonts.titleFont.drawString(g, this.selectedSkill.name, this.bonusLevel + (this.width >> 1), 38, 2);
			}
			break;
		case 29:
			Fonts.titleFont.drawString(g, MyMidlet.character.name, this.bonusLevel + (this.width >> 1), 38, 2);
			break;
		default:
			break;
		}

		// bottom bar with the two currency values
		g.setColor(218230);
		g.fillRect(this.bonusLevel + 1, this.height - 20, this.width - 2, 19);
		g.drawImage(arrowUp, this.bonusLevel + 21, this.height - 10, 3);
		g.drawImage(arrowDown, this.bonusLevel + 110, this.height - 11, 3);
		// Both currency texts are centered vertically about 10 pixels above the bottom edge: for a
		// 12-pixel font and height 300 the y is 300 - 6 - 10 = 284.
		Fonts.moneyFont.drawString(g, MyMidlet.character.moneyText, this.bonusLevel + 34, this.height - Fonts.moneyFont.getHeight() / 2 - 10, 0);
		Fonts.moneyFont.drawString(g, MyMidlet.character.goldText, this.bonusLevel + 123, this.height - Fonts.moneyFont.getHeight() / 2 - 10, 0);
		this.drawTabTitle(g);

		// A helper that throws stops only the body. The overlay, popup and dialog below are still
		// drawn, because the exception is dropped here.
		try {
			switch(this.mode2) {
			case 0:
			case 1:
				// The tab just past the last category is the equipment tab, matching its title;
				// every other tab shows the category slots.
				if(this.selectedIndex2 == Character.itemCategories.length) {
					this.paintInventory(g);
				} else {
					this.paintSlots(g);
				}
				break;
			case 2:
				if(this.selectedIndex2 == 0) {
					this.drawEquipRows(g);
				} else {
					this.drawInventoryRows(g);
				}
				break;
			case 4:
				this.paintInventory(g);
				break;
			case 5:
				if(this.selectedIndex2 == 0) {
					this.drawEquipRows(g);
				} else if(this.selectedIndex2 == 1) {
					this.drawInventoryRows(g);
				} else if(this.selectedIndex2 == 2) {
					this.paintInventory(g);
				}
				break;
			case 6:
				this.paintMenuList(g);
				break;
			case 7:
				this.paintShopItems(g);
				break;
			case 8:
				this.paintSpellList(g);
				break;
			case 9:
			case 10:
				this.drawFriendRows(g);
				break;
			case 15:
				this.paintEquipment(g);
				break;
			case 16:
				if(this.selectedIndex2 == 0) {
					this.drawInventoryRows(g);
				} else {
					this.drawNameRows(g);
				}
				break;
			case 17:
				this.paintBossList(g);
				break;
			case 18:
				this.drawItemRows(g);
				break;
			case 19:
				if(this.selectedIndex2 == 0) {
					this.drawSkillRows(g);
				}

				if(this.selectedIndex2 == 1) {
					this.paintCatalog(g);
				}
				break;
			case 20:
				if(this.selectedIndex2 == 0) {
					this.drawSkillRows(g);
				}

				if(this.selectedIndex2 == 1) {
					this.paintCatalog(g);
				}

				if(this.selectedIndex2 == 2) {
					this.paintInventory(g);
				}
				break;
			case 21:
				if(this.selectedIndex2 == 0) {
					if(this.entryNames == null) {
						this.paintCards(g);
					} else {
						this.paintEntries(g);
					}
				}

				if(this.selectedIndex2 == 1) {
					this.paintCards(g);
				}

				if(this.selectedIndex2 == 2) {
					this.paintGrid(g);
				}

				if(this.selectedIndex2 == 3) {
					this.paintItemList(g);
				}
				break;
			case 22:
				this.drawItems(g);
				break;
			case 23:
				if(this.selectedIndex2 == 0) {
					this.paintInventory(g);
				} else if(this.selectedIndex2 == 1) {
					this.drawInventoryRows(g);
				} else if(this.selectedIndex2 == 2) {
					this.drawEquipRows(g);
				} else {
					this.drawNameRows(g);
				}
				break;
			case 24:
				if(this.selectedIndex2 == 0) {
					// Tab 0 shows the inventory only for the active menu; otherwise it falls back
					// to plain rows, like tab 2.
					if(this.equals(GameCore.activeMenu)) {
						this.paintInventory(g);
					} else {
						this.drawRows(g, false);
					}
				}

				if(this.selectedIndex2 == 1) {
					this.drawRows(g, true);
				}

				if(this.selectedIndex2 == 2) {
					this.drawRows(g, false);
				}
				break;
			case 25:
				this.drawSlots(g);
				break;
			case 26:
				this.paintBossIcons(g);
				break;
			case 27:
				this.paintLabels(g);
				break;
			// Draws one fixed layout for the selected character: its figure at the left, then name
			// and info text, a 7x7 type icon, level icon, team icon, and below them a panel
			// starting 50 pixels under the row top.
			case 28: {
				if(this.selectedSkill != null) {
					Character skill = this.selectedSkill;
					int left = this.areaX;
					int top = this.areaY;
					int rowSpan = this.rowHeight - 1;
					int textX = this.areaX + 32;
					int rowY = this.areaY;
					Fonts font = Fonts.plainFont;
					g.setColor(11657202);
					g.fillRect(2 + this.bonusLevel, rowY, cellWidth - 4, this.height - rowY);
					// Resets facing before paintAt, so the figure is always drawn facing the same
					// way in this view.
					skill.facing = 0;
					skill.paintAt(g, (float)(left + 15), (float)(top + 45));
					Fonts.nameFont.drawString(g, skill.name, textX + 25, rowY + 1, 0);
					font.drawString(g, skill.getInfoText(), textX + 15, rowY + 12, 0);
					// iconType 0, 1 and 2 take the 7x7 region at source y 0, 14 and 7 of
					// backgroundImage; any other value draws no type icon.
					if(skill.iconType == 0) {
						g.drawRegion(backgroundImage, 0, 0, 7, 7, 0, left + 32 + 5, rowY + 3, 0);
					}

					if(skill.iconType == 1) {
						g.drawRegion(backgroundImage, 0, 14, 7, 7, 0, left + 32 + 5, rowY + 3, 0);
					}

					if(skill.iconType == 2) {
						g.drawRegion(backgroundImage, 0, 7, 7, 7, 0, left + 32 + 5, rowY + 3, 0);
					}

					Renderer.drawIcon(g, skill.level, this.areaWidth - 10, rowY + rowSpan / 2, 0, 3, true);
					// The team icon is skipped both when there is no team and when the team id is
					// 0.
					if(skill.team != null && skill.team.id != 0) {
						skill.paintTeamIcon(g, this.areaWidth - 28, rowY + rowSpan / 2);
					}

					this.paintPanel(g, 2 + this.bonusLevel, rowY + 50);
				}
				break;
			}
			// Draws a status column for the player. After the status text, level icon and bars,
			// five rows step 17 pixels from top + 81: coins, gems, money, gold and charms as
			// count/max. Since top is areaY - 30, the first row sits at areaY + 51.
			case 29: {
				int left = this.areaX + 42;
				Character character = MyMidlet.character;
				int top = this.areaY - 30;
				Fonts.titleFont.drawString(g, character.statusText, left + 50, top + 40, 2);
				Renderer.drawIcon(g, character.level, left + 5, top + 45, 0, 0, false);
				Sprites.drawUpperBar(g, left + 25, top + 55);
				g.drawImage(Sprites.dividerImage, left + 4, top + 61, 0);
				Sprites.drawLowerBar(g, left + 25, top + 68);
				Fonts font = Fonts.borderedFont;
				Fonts border = Fonts.plainFont;
				int rowY = top + 81;
				g.drawRegion(Sprites.coinIcon, 0, 0, 16, 16, 0, left + 6, rowY, 0);
				font.drawStringWithBorder(g, new StringBuffer(String.valueOf(character.coins)).toString(), left + 27, rowY + 2, 0, border);
				rowY += 17;
				g.drawImage(Sprites.gemIcon, left + 6, rowY, 0);
				font.drawStringWithBorder(g, new StringBuffer(String.valueOf(character.gems)).toString(), left + 27, rowY + 2, 0, border);
				rowY += 17;
				g.drawImage(arrowUp, left + 6, rowY, 0);
				font.drawStringWithBorder(g, MyMidlet.character.moneyText, left + 27, rowY + 2, 0, border);
				rowY += 17;
				g.drawImage(arrowDown, left + 6, rowY, 0);
				font.drawStringWithBorder(g, MyMidlet.character.goldText, left + 27, rowY + 2, 0, border);
				rowY += 17;
				g.drawImage(buaIcon0, left + 6, rowY, 0);
				font.drawStringWithBorder(g, new StringBuffer(String.valueOf(Character.charmCount)).append("/").append(Character.charmMax).toString(), left + 27, rowY + 2, 0, border);
				break;
			}
			default:
				break;
			}
		} catch (Exception e) {
		}

		// The translation is reset first, so the overlay, the popup menu and the dialog draw in
		// screen coordinates.
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		g.setClip(-1000, -1000, 2000, 2000);
		GameCore.paintOverlay(g);
		// The popup menu is drawn only when the window rests at scrollMinX, so it never shows
		// while the window slides.
		if(this.scrollX == this.scrollMinX) {
			this.popupMenu.paint(g);
		}

		// The dialog is drawn last, on top of everything else.
		if(this.dialog != null && this.dialog.visible) {
			this.dialog.paint(g);
		}

	}

	/**
	 * Draws rows in list coordinates under the area clip. The selected row has its own fill
	 * height, a bold font and a detail panel, and every later row shifts down by expandHeight.
	 */
	private void paintItemList(Graphics g) {
		g.setClip(this.areaX, this.areaY, this.areaWidth, this.areaHeight);
		// With no rows, only the centered message is drawn and the method returns before any
		// translation, so nothing needs restoring.
		if(this.itemCount == 0) {
			Fonts.messageFont.drawString(g, "Chưa có item đội", this.areaX + this.areaWidth / 2, this.areaY + this.areaHeight / 2 - Fonts.hintFont.getHeight() / 2, 2);
			return;
		}

		// Shifting by -scrollY lets rows keep list positions, and the area clip hides those
		// scrolled out.
		g.translate(0, -this.scrollY);
		g.setColor(0);
		for(int i = 0; i < this.itemCount; i++) {
			int left = this.areaX;
			// Example: areaY 60 and rowHeight 30 put row 2 at 120; if row 1 is selected with
			// expandHeight 40, row 2 moves to 160.
			int iconY = this.areaY + i * this.rowHeight;
			int rowSpan = this.rowHeight - 1;
			int textX = this.areaX + 32;
			int rowY = this.areaY + i * this.rowHeight;
			int fillHeight = this.rowHeight - 1;
			Fonts font = Fonts.plainFont;
			// The selected row narrows the clip to its own span plus the expanded area, so its
			// fill and text cannot spill past that height.
			if(i == this.selectedIndex) {
				fillHeight = this.selectedRowHeight;
				font = Fonts.headerFont;
				g.setClip(2 + this.bonusLevel, rowY, this.areaWidth, rowSpan + this.expandHeight);
			}

			// rows below the selected one are pushed down by its expanded panel
			if(i > this.selectedIndex) {
				iconY += this.expandHeight;
				rowY += this.expandHeight;
			}

			g.setColor(i == this.selectedIndex ? 24725 : 11657202);
			g.fillRect(2 + this.bonusLevel, rowY, cellWidth, fillHeight);
			if(this.altSkillList != null) {
				// The icon moves 5 pixels left when quantity is above 1, and items of template
				// type 5 indent their text by 7.
				Renderer.drawIcon(g, this.altSkillList[i].template.iconId, left + 16 - (this.altSkillList[i].quantity > 1 ? 5 : 0), iconY + rowSpan / 2, 0, 3, true);
				int indent = this.altSkillList[i].template.type != 5 ? 0 : 7;
				// A positive upgrade adds a suffix, so upgrade 3 gives "Name +3"; zero or less
				// adds nothing.
				font.drawString(g, new StringBuffer(String.valueOf(this.altSkillList[i].template.name)).append(this.altSkillList[i].upgrade > 0 ? new StringBuffer(" +").append(this.altSkillList[i].upgrade).toString() : "").toString(), textX + indent, rowY, 0);
				if(this.altSkillList[i].options != null) {
					// A second text line, 11 pixels lower, shows the text of options[1], so
					// options needs at least two entries when present.
					font.drawString(g, this.altSkillList[i].options[1].getText(), textX + indent, rowY + 11, 0);
				}
			}

			if(i == this.selectedIndex) {
				// The panel starts at rowY + rowHeight - 1, just under the selected row's own line
				// and inside its expanded space.
				this.paintPanel(g, 2 + this.bonusLevel, rowY + this.rowHeight - 1);
				// restore the list's translation and clip after the panel
				g.translate(-g.getTranslateX(), -g.getTranslateY());
				g.translate(-this.scrollX, 0);
				g.translate(this.bonusLevel, 0);
				g.setClip(-1000, -1000, 2000, 2000);
				// Without this restore, the row-sized clip set for the selected row would hide
				// every later row, and the panel's translation would shift them.
				g.setClip(this.areaX, this.areaY, this.areaWidth, this.areaHeight);
				g.translate(0, -this.scrollY);
			}
		}
	}

}
