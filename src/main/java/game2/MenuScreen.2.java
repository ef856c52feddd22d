package game2;

import game2.coreLG.GameCanvas;
import game2.coreLG.MyMidlet;

import javax.microedition.lcdui.Image;

public final class MenuScreen implements ActionHandler {
	public int marginX;
	public int cellSize;
	public int width;
	public int height;
	private int rowHeight;
	public int listOffset;
	public int scrollOffset;
	private int scrollX2;
	private int scrollX;
	public static Image iconImage;
	public int menuType;
	public int tab;
	public String[][] labels2;
	public int[] pageCounts;
	public int[] pageIndices;
	private static String[][] labelTableAlt;
	public String[][] altLabels;
	public String[][][] details;
	public int itemCount;
	private Card npcTarget;
	public Card[] candidates;
	public Card[] cardsB;
	public MenuList daList;
	public MenuList daListAlt;
	public Item[] bagItems;
	public Item[] altItemList;
	private Button overlay;
	public static Image buffIcon;
	public static Image coinImage;
	public static Image borderImage;
	private static Image extraImage;
	public byte bgMode;
	public byte mode;
	public static int rowWidth;
	private int originX;
	private int originY;
	public int listWidth;
	private int areaHeight;
	private int selectedIndex;
	public boolean showMessages;
	public boolean confirmMode;
	private String[][] headerGrid;
	private boolean confirmed;
	private int expandOffset;
	private Player hoveredProfile;
	public ChatDraft popup;
	private boolean gemMode;
	private MenuList friendList2;
	private int selectedRowHeight;
	public boolean buyMode;
	private static String[][] extraLabels;

	/**
	 * Draws the whole menu: framed background, a header title chosen by menuType and tab, the
	 * currency bar, then the list body for the current mode, and finally the shared overlays on
	 * top.
	 */
	public final void paint(GameGraphics g) {
		// The translation is reset to the origin first, then shifted left by the horizontal slide
		// and right by the margin; every later coordinate in paint relies on this order.
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		g.translate(-scrollX, 0);
		g.translate(marginX, 0);
		// A large clip effectively removes any clip left by an earlier draw.
		g.setClip(-1000, -1000, 2000, 2000);
		// framed background, three nested rectangles
		g.setColor(16498);
		g.fillRect(marginX, 0, width, height);
		g.setColor(29357);
		g.fillRect(marginX + 1, 1, width - 2, height - 2);
		g.setColor(7852020);
		g.fillRect(marginX + 2, 2, width - 4, height - 4);
		// header strip
		g.setColor(40416);
		g.fillRect(marginX + 1, 30, width - 2, 28);
		switch (menuType) {
		case 0:
		case 1:
			// A tab past the last slot name is the equipment overview; the lower tabs list items
			// for one slot, with a page counter once a slot has more than one page.
			if (tab > Player.slotNames.length - 1) {
				FontSet.titleFont.drawString(g, "Trang b\u1ecb", marginX + (width >> 1), 38, 2);
			} else {
				String title = "Ch\u1ecdn m\u1ed9t v\u1eadt ph\u1ea9m";
				if (pageCounts[tab] > 1) {
					title = new StringBuffer(String.valueOf(title)).append(" (Trang ").append(pageIndices[tab] + 1).append("/").append(
							pageCounts[tab]).append(")").toString();
				}
				FontSet.titleFont.drawString(g, title, marginX + (width >> 1), 38, 2);
			}
			break;
		case 2:
		case 4:
		case 5:
			FontSet.titleFont.drawString(g, "Ch\u1ecdn m\u1ed9t v\u1eadt ph\u1ea9m", marginX + (width >> 1), 38, 2);
			break;
		case 7:
			FontSet.titleFont.drawString(g, "Ch\u1ecdn ti\u1ec1m n\u0103ng", marginX + (width >> 1), 38, 2);
			break;
		case 8:
			FontSet.titleFont.drawString(g, "Ch\u1ecdn ph\u00f2ng \u0111\u1ec3 ch\u01a1i", marginX + (width >> 1), 38, 2);
			break;
		case 9:
			if (friendList2.size() == 0) {
				FontSet.titleFont.drawString(g, "Ch\u01b0a c\u00f3 b\u1ea1n b\u00e8", marginX + (width >> 1), 38, 2);
			} else {
				FontSet.titleFont.drawString(g, "Ch\u1ecdn ng\u01b0\u1eddi ch\u01a1i", marginX + (width >> 1), 38, 2);
			}
			break;
		case 10:
			FontSet.titleFont.drawString(g, "Ch\u1ecdn ng\u01b0\u1eddi ch\u01a1i", marginX + (width >> 1), 38, 2);
			break;
		case 11:
			FontSet.titleFont.drawString(g, "Ch\u1ecdn nhi\u1ec7m v\u1ee5", marginX + (width >> 1), 38, 2);
			break;
		case 12:
			FontSet.titleFont.drawString(g, "Ch\u1ecdn \u0111\u1ed9i", marginX + (width >> 1), 38, 2);
			break;
		case 13:
			// Unlike the other titles this one is centred on width >> 1 without adding marginX.
			FontSet.titleFont.drawString(g, "Ch\u1ecdn th\u00e0nh vi\u00ean", width >> 1, 38, 2);
			break;
		case 14:
			FontSet.titleFont.drawString(g, "Ch\u1ecdn m\u1ec7nh gi\u00e1", marginX + (width >> 1), 38, 2);
			break;
		case 16:
			if (tab == 0) {
				FontSet.titleFont.drawString(g, "Ch\u1ecdn m\u1ed9t v\u1eadt ph\u1ea9m", marginX + (width >> 1), 38, 2);
			}
			if (tab == 1) {
				FontSet.titleFont.drawString(g, Strings.rangeLabel() + " " + GameCanvas.range.from + "-" + GameCanvas.range.to, marginX + (width >> 1), 38, 2);
			}
			break;
		case 17:
		case 26:
			FontSet.titleFont.drawString(g, "Ch\u1ecdn b\u1ea3n \u0111\u1ed3 chi\u1ebfn \u0111\u1ea5u", marginX + (width >> 1), 38, 2);
			break;
		case 18:
			FontSet.titleFont.drawString(g, "B\u1ea3ng x\u1ebfp h\u1ea1ng", marginX + (width >> 1), 38, 2);
			break;
		case 21:
			if (tab == 0) {
				MenuScreen screen = this;
				GameGraphics g2 = g;
				if (tab == 0) {
					// Without a clan only a notice is shown; otherwise either the clan summary or,
					// in message view, the message for the selected row, where rows 0 and 1 carry
					// no message and row 2 maps to message 0.
					if (Player.current.clan == null) {
						FontSet.highlightFont.drawString(g2, Strings.noClanText(), screen.listWidth / 2, 36, 2);
					} else if (!screen.showMessages) {
						if (!screen.confirmMode) {
							Card card;
							if ((card = Player.current.clan) != null) {
								FontSet.highlightFont.drawString(g2, card.name, screen.width / 2, 32, 2);
								Drawing.drawWrapped(g2, card.description, 0, 44, screen.listWidth - 5, screen.rowHeight, FontSet.titleFont);
							}
						} else {
							Card card = Player.current.clan;
							FontSet.highlightFont.drawString(g2, card.name, 5, 32, 0);
							FontSet.titleFont.drawString(g2, Strings.levelLabel() + " " + card.level, screen.width - 5, 32, 1);
							FontSet.titleFont.drawString(g2, Strings.pointsLabel() + ": " + card.points, 5, 44, 0);
							FontSet.numberFont.drawString(g2, new StringBuffer(String.valueOf(card.memberCount)).append("/").append(card.memberLimit).toString(), screen.width - 5, 44, 1);
						}
					} else if (screen.selectedIndex >= 2 && screen.selectedIndex <= screen.itemCount - 1) {
						((ChatMessage2) ChatMessage2.messages.elementAt(screen.selectedIndex - 2)).draw(g2, 5, 32, true);
					}
				}
			}
			if (tab == 1) {
				MenuScreen screen = this;
				GameGraphics g2 = g;
				if (buyMode) {
					Card card = screen.npcTarget;
					FontSet.highlightFont.drawString(g2, card.name, 5, 32, 0);
					FontSet.titleFont.drawString(g2, Strings.pointsLabel() + ": " + card.points, 5, 44, 0);
					FontSet.numberFont.drawString(g2, new StringBuffer(String.valueOf(card.memberCount)).append("/").append(card.memberLimit).toString(), screen.width - 5, 44, 1);
				} else {
					FontSet.highlightFont.drawString(g2, Strings.selectPromptText(), screen.width / 2, 37, 2);
				}
			}
			if (tab == 2) {
				MenuScreen screen = this;
				GameGraphics g2 = g;
				FontSet.highlightFont.drawString(g2, Player.current.clan.name, 5, 32, 0);
				FontSet.titleFont.drawString(g2, Strings.levelLabel() + ": " + Player.current.clan.level, 5, 44, 0);
				// bgMode is zero based here, so bgMode 0 with mode 3 reads as page 1/3.
				FontSet.numberFont.drawString(g2, new StringBuffer(String.valueOf(Strings.pageLabel())).append(" ").append(screen.bgMode + 1).append("/").append(screen.mode).toString(), screen.width - 5, 44, 1);
			}
			if (tab == 3) {
				MenuScreen screen = this;
				GameGraphics g2 = g;
				if (screen.altItemList == null) {
					FontSet.highlightFont.drawString(g2, "V\u1eadt ph\u1ea9m h\u1ed7 tr\u1ee3 \u0111\u1ed9i", 5, 32, 0);
					FontSet.titleFont.drawString(g2, "Vui l\u00f2ng mua t\u1ea1i c\u1eeda h\u00e0ng", 5, 44, 0);
				} else {
					FontSet.highlightFont.drawString(g2, "V\u1eadt ph\u1ea9m h\u1ed7 tr\u1ee3 \u0111ang d\u00f9ng", screen.width / 2, 35, 2);
				}
			}
			break;
		case 22:
			FontSet.titleFont.drawString(g, "Ho\u00e0n th\u00e0nh nhi\u1ec7m v\u1ee5 \u0111\u1ec3 nh\u1eadn th\u01b0\u1edfng", marginX + (width >> 1), 38, 2);
			break;
		case 23:
			if (tab == 3) {
				FontSet.titleFont.drawString(g, Strings.mapLabel() + " " + MapScreen.mapName, marginX + (width >> 1), 38, 2);
			}
			break;
		case 24:
			// The hint lines are drawn only while this screen is the current menu.
			if ((tab == 0 || tab == 1) && equals(GameCanvas.currentMenu)) {
				MenuScreen screen = this;
				GameGraphics g2 = g;
				FontSet.numberFont.drawStringWithBorder(g2, new StringBuffer(String.valueOf(Strings.firstHint)).append(", ").append(Strings.secondHint).toString(), screen.marginX + (rowWidth >> 1), 32, 2, FontSet.plainFont);
				FontSet.numberFont.drawStringWithBorder(g2, new StringBuffer(String.valueOf(Strings.thirdHint)).append(", ").append(Strings.fourthHint).toString(), screen.marginX + (rowWidth >> 1), 43, 2, FontSet.plainFont);
			}
			break;
		case 25:
			if (tab == 0) {
				FontSet.titleFont.drawString(g, "Ch\u1ecdn khu v\u1ef1c", marginX + (width >> 1), 38, 2);
			}
			break;
		case 27:
			FontSet.titleFont.drawString(g, "Ch\u1ecdn ti\u1ec1n c\u01b0\u1ee3c", marginX + (width >> 1), 38, 2);
			break;
		case 28:
			if (hoveredProfile != null) {
				FontSet.titleFont.drawString(g, hoveredProfile.name, marginX + (width >> 1), 38, 2);
			}
			break;
		case 29:
			FontSet.titleFont.drawString(g, MyMidlet.player.name, marginX + (width >> 1), 38, 2);
			break;
		}
		// bottom bar with both currencies
		g.setColor(218230);
		g.fillRect(marginX + 1, height - 20, width - 2, 19);

		g.drawImage(buffIcon, marginX + 21, height - 10, 3);
		g.drawImage(coinImage, marginX + 110, height - 11, 3);
		FontSet.smallFont.drawString(g, MyMidlet.player.firstCurrencyText, marginX + 34, height - FontSet.smallFont.getHeight() / 2 - 10, 0);
		FontSet.smallFont.drawString(g, MyMidlet.player.secondCurrencyText, marginX + 123, height - FontSet.smallFont.getHeight() / 2 - 10, 0);
		drawTitle(g);
		// Any exception while drawing the list body is swallowed so the overlays below are still
		// painted for this frame.
		try {
			switch (menuType) {
			case 0:
			case 1:
				if (tab == Player.slotNames.length) drawSlotRows(g); else drawItemRows(g);
				break;
			case 2:
				if (tab == 0) drawSlotItems(g); else drawBagItems(g);
				break;
			case 4:
				drawSlotRows(g);
				break;
			case 5:
				if (tab == 0) drawSlotItems(g); else if (tab == 1) drawBagItems(g); else if (tab == 2) drawSlotRows(g);
				break;
			case 6:
				drawNameRows(g);
				break;
			case 7:
				drawStatRows(g);
				break;
			case 8:
				drawEntryRows(g);
				break;
			case 9:
			case 10:
				drawFriendRows(g);
				break;
			case 15:
				drawCardRows(g);
				break;
			case 16:
				if (tab == 0) drawBagItems(g); else drawTextRows(g);
				break;
			case 17:
				paintMonsterList(g);
				break;
			case 18:
				drawCardRows2(g);
				break;
			case 19:
				if (tab == 0) drawEquipItems(g); if (tab == 1) paintQuickList(g);
				break;
			case 20:
				if (tab == 0) drawEquipItems(g); if (tab == 1) paintQuickList(g); if (tab == 2) drawSlotRows(g);
				break;
			case 21:
				if (tab == 0) if (headerGrid == null) paintTradeList(g); else paintMenuRows(g);
				if (tab == 1) paintTradeList(g);
				if (tab == 2) paintItemList2(g);
				if (tab == 3) paintItemList(g);
				break;
			case 22:
				paintItems(g);
				break;
			case 23:
				if (tab == 0) drawSlotRows(g); else if (tab == 1) drawBagItems(g); else if (tab == 2) drawSlotItems(g); else drawTextRows(g);
				break;
			case 24:
				if (tab == 0) if (equals(GameCanvas.currentMenu)) drawSlotRows(g); else paintRows(g, false);
				if (tab == 1) paintRows(g, true);
				if (tab == 2) paintRows(g, false);
				break;
			case 25:
				paintGrid(g);
				break;
			case 26:
				paintMonsterListWithIcons(g);
				break;
			case 27:
				paintFlaggedList(g);
				break;
			case 28: {
				GameGraphics g3 = g;
				MenuScreen screen = this;
				if (hoveredProfile != null) {
					Player profile = hoveredProfile;
					int i2 = screen.originX, j2 = screen.originY, rh = screen.rowHeight - 1;
					int i4 = screen.originX + 32;
					int i5 = screen.originY;
					FontSet rowFont = FontSet.plainFont;
					g3.setColor(11657202);
					g3.fillRect(2 + screen.marginX, i5, rowWidth - 4, screen.height - i5);
					// The avatar is always drawn from its first frame.
					profile.frameIndex = 0;
					profile.drawAvatar(g3, i2 + 15, j2 + 45);
					FontSet.nameFont.drawString(g3, profile.name, i4 + 25, i5 + 1, 0);
					rowFont.drawString(g3, profile.getStatusText(), i4 + 15, i5 + 12, 0);
					// iconType picks a 7 by 7 cell from iconImage: 0 takes the top cell, 2 the
					// cell at y 7 and 1 the cell at y 14.
					if (profile.iconType == 0) g3.drawRegion(iconImage, 0, 0, 7, 7, 0, screen.originX + 32 + 5, i5 + 3, 0);
					if (profile.iconType == 1) g3.drawRegion(iconImage, 0, 14, 7, 7, 0, screen.originX + 32 + 5, i5 + 3, 0);
					if (profile.iconType == 2) g3.drawRegion(iconImage, 0, 7, 7, 7, 0, screen.originX + 32 + 5, i5 + 3, 0);
					ItemIcons.drawIcon(g3, profile.iconId, screen.listWidth - 10, i5 + rh / 2, 0, 3, true);
					if (profile.clan != null && profile.clan.iconId != 0) profile.drawClanIcon(g3, screen.listWidth - 28, i5 + rh / 2);
					screen.drawPanel(g3, 2 + screen.marginX, i5 + 50);
				}
				break;
			}
			case 29: {
				GameGraphics g3 = g;
				MenuScreen screen = this;
				int x = originX + 42;
				Player ply = MyMidlet.player;
				int y = screen.originY - 30;
				FontSet.titleFont.drawString(g3, ply.titleText, x + 50, y + 40, 2);
				ItemIcons.drawIcon(g3, ply.iconId, x + 5, y + 45, 0, 0, false);
				Sprites.drawTopBar(g3, x + 25, y + 55);
				g3.drawImage(Sprites.barSeparator, x + 4, y + 61, 0);
				Sprites.drawBottomBar(g3, x + 25, y + 68);
				FontSet valueFont = FontSet.numberFont, borderFont = FontSet.plainFont;
				// The stat rows below each step 17 pixels down: rank, score, both currencies, then
				// the used count out of the maximum.
				y += 81;
				g3.drawRegion(Sprites.rankIcon, 0, 0, 16, 16, 0, x + 6, y, 0);
				valueFont.drawStringWithBorder(g3, new StringBuffer(String.valueOf(ply.rank)).toString(), x + 27, y + 2, 0, borderFont);
				y += 17;
				g3.drawImage(Sprites.scoreIcon, x + 6, y, 0);
				valueFont.drawStringWithBorder(g3, new StringBuffer(String.valueOf(ply.score)).toString(), x + 27, y + 2, 0, borderFont);
				y += 17;
				g3.drawImage(buffIcon, x + 6, y, 0);
				valueFont.drawStringWithBorder(g3, MyMidlet.player.firstCurrencyText, x + 27, y + 2, 0, borderFont);
				y += 17;
				g3.drawImage(coinImage, x + 6, y, 0);
				valueFont.drawStringWithBorder(g3, MyMidlet.player.secondCurrencyText, x + 27, y + 2, 0, borderFont);
				y += 17;
				g3.drawImage(borderImage, x + 6, y, 0);
				valueFont.drawStringWithBorder(g3, new StringBuffer(String.valueOf(Player.usedCount)).append("/").append(Player.maxCount).toString(), x + 27, y + 2, 0, borderFont);
				break;
			}
			default:
				break;
			}
		} catch (Exception ex) {
		}
		GameCanvas.paintOverlay(g);
		// The overlay and popup are drawn with no translation, in screen coordinates, so they stay
		// put while the menu slides.
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		// The scrolling overlay is drawn only once the horizontal scroll has settled, when scrollX
		// has caught up with scrollX2; during a slide it is left out.
		if (scrollX == scrollX2) {
			overlay.paint(g);
		}
		if (popup != null && popup.visible) {
			popup.paint(g);
		}
	}

	/**
	 * Draws the list of altItemList rows, tab 3 of menu type 21, inside the list area with
	 * vertical scrolling and an expanded selected row.
	 */
	private void paintItemList(GameGraphics g) {
		g.setClip(originX, originY, listWidth, areaHeight);
		// With no items a centred hint is drawn instead of rows and no scroll translation is
		// applied.
		if (itemCount == 0) {
			FontSet.hintFont.drawString(g, "Ch\u01b0a c\u00f3 item \u0111\u1ed9i", originX + listWidth / 2, originY + areaHeight / 2 - FontSet.mediumFont.getHeight() / 2, 2);
			return;
		}
		// Rows are laid out at originY + i * rowHeight in list space and shifted up by
		// scrollOffset, so with rowHeight 20 and scrollOffset 40 row 2 is drawn at the top of the
		// list area.
		g.translate(0, -scrollOffset);
		g.setColor(0);
		for (int i = 0; i < itemCount; i++) {
			int xx = originX;
			int y = originY + i * rowHeight;
			int h = rowHeight - 1;
			int i4 = originX + 32;
			int i5 = originY + i * rowHeight;
			int i6 = rowHeight - 1;
			FontSet rowFont = FontSet.plainFont;
			// The selected row is drawn with selectedRowHeight and a highlight font, and its clip
			// is widened by expandOffset so the panel drawn beneath it stays visible.
			if (i == selectedIndex) {
				i6 = selectedRowHeight;
				rowFont = FontSet.highlightFont;
				g.setClip(2 + marginX, i5, listWidth, h + expandOffset);
			}
			// Rows below the selected one are pushed down by expandOffset so the expanded detail
			// panel under the selected row does not overlap them.
			if (i > selectedIndex) {
				y += expandOffset;
				i5 += expandOffset;
			}
			g.setColor(i == selectedIndex ? 24725 : 11657202);
			g.fillRect(2 + marginX, i5, rowWidth, i6);
			if (altItemList != null) {
				// Icons of stacked items, quantity above 1, are drawn 5 pixels further left.
				ItemIcons.drawIcon(g, altItemList[i].template.iconId, xx + 16 - (altItemList[i].quantity > 1 ? 5 : 0), y + h / 2, 0, 3, true);
				// Names of templates of type 5 are shifted right by 7 pixels; all other types
				// start at the text column.
				int i7 = altItemList[i].template.type != 5 ? 0 : 7;
				rowFont.drawString(g, new StringBuffer(String.valueOf(altItemList[i].template.name)).append(altItemList[i].upgradeLevel > 0 ? new StringBuffer(" +").append(altItemList[i].upgradeLevel).toString() : "").toString(), i4 + i7, i5, 0);
				// Only options[1] is shown as the second text line, so a non-null options array
				// must hold at least two entries.
				if (altItemList[i].options != null) rowFont.drawString(g, altItemList[i].options[1].getText(), i4 + i7, i5 + 11, 0);
			}
			if (i == selectedIndex) {
				drawPanel(g, 2 + marginX, i5 + rowHeight - 1);
				// drawPanel may leave its own translation and clip behind, so the full transform
				// is rebuilt in the same order as at the top of paint (reset, scroll, margin,
				// clip, then list clip and vertical scroll); rows after the selected one rely on
				// this.
				g.translate(-g.getTranslateX(), -g.getTranslateY());
				g.translate(-scrollX, 0);
				g.translate(marginX, 0);
				g.setClip(-1000, -1000, 2000, 2000);
				g.setClip(originX, originY, listWidth, areaHeight);
				g.translate(0, -scrollOffset);
			}
		}
	}

}
