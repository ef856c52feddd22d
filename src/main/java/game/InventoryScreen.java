/*
 * Builds the pop-up command menu for the selected inventory slot and formats item stat text. Each
 * menu builder first checks `selectedIndex` against -1, `itemCount` and a `PlayerInfo` slot array.
 * It then fills a fresh `commandList` with `Command` objects that carry this handler and a numeric
 * id, and hands the slot's item to `openCommandMenu`. `addEquipCommand` treats indexes below 7 as
 * equipped slots and the rest as bag slots, and chooses bag commands from the type of
 * `GameCore.currentPanel`. The stat text is built as newline-separated lines that start with
 * `|n|0|` prefixes.
 */
package game;

import javax.microedition.lcdui.Image;

public final class InventoryScreen implements CommandHandler {

	public static Image buaIcon0;
	public byte currentPage;
	private CommandList commandList;
	private String[][] commandLines;
	public int itemCount;
	public Item[] items;
	public CommandList menu;
	public boolean active;
	public int cursorRow;
	public int width;
	private int scrollX;
	public static String statusText;
	public int bonusLevel;
	public int mode2;
	public int selectedIndex2;
	/**
	 * -1 means no slot is selected, and every builder returns early on it.
	 */
	private int selectedIndex;
	public static int[] gridX;
	public static int[] gridY;
	public String[][] labels2;
	public SlotView[] equipSlots;
	private boolean flagBl;
	public int[] slotValues;
	public short[] slotIds;
	public byte[] slotFlags;


	private void addCommand() {
		// With no valid selection or an empty slot, nothing is built, and `commandList` keeps
		// whatever the previous menu left in it.
		if (selectedIndex == -1 || selectedIndex >= itemCount || PlayerInfo.gemFire[selectedIndex] == null) {
			return;
		}
		// A new list is made on each call, so commands from an earlier selection never carry over.
		commandList = new CommandList("");
		commandList.addElement(new Command("Nh\u1eadp ng\u1ecdc", this, 2002, null));
		commandList.addElement(new Command("H\u1ee7y nh\u1eadp", this, 2003, null));
		openCommandMenu(PlayerInfo.gemFire[selectedIndex]);
	}


	private void siphonCommand() {
		if (selectedIndex == -1 || selectedIndex >= itemCount || PlayerInfo.fireInv[selectedIndex] == null) {
			return;
		}
		commandList = new CommandList("cmd do fire inventory");
		commandList.addElement(new Command("L\u1ea5y ra", this, 1053, null));
		openCommandMenu(PlayerInfo.fireInv[selectedIndex]);
	}


	private void drawCommand() {
		if (selectedIndex == -1 || selectedIndex >= itemCount || PlayerInfo.fireBag[selectedIndex] == null) {
			return;
		}
		commandList = new CommandList("cmd do fire balo");
		// The single command depends on the screen: id 1057 while a `PlayScreen` is current,
		// otherwise id 1056.
		if (game.coreLG.GameCore.currentScreen instanceof PlayScreen) {
			commandList.addElement(new Command("S\u1eed d\u1ee5ng", this, 1057, null));
		} else {
			commandList.addElement(new Command("X\u00f3a", this, 1056, null));
		}
		openCommandMenu(PlayerInfo.fireBag[selectedIndex]);
	}

	private void showAttachedGemCommands() {
		if (selectedIndex == -1 || selectedIndex >= itemCount || PlayerInfo.attachedGems[selectedIndex] == null) {
			return;
		}
		commandList = new CommandList("");
		commandList.addElement(new Command("\u0110\u00ednh ng\u1ecdc", this, 1098, null));
		commandList.addElement(new Command("H\u1ee7y \u0111\u00ednh", this, 1099, null));
		openCommandMenu(PlayerInfo.attachedGems[selectedIndex]);
	}

	// Splits each command label into lines for the menu
	private void buildCommandLines() {
		int i;
		// Sized from `commandList`, so a menu builder must have filled `commandList` first; a null
		// list throws here.
		commandLines = new String[commandList.size()][];
		for (i = 0; i < commandList.size(); ++i) {
			Command command = (Command) commandList.elementAt(i);
			// Each label is wrapped by `splitLines` with a width argument of 36.
			commandLines[i] = Fonts.normal.splitLines(command.label, 36);
		}
	}

	private void addEquipCommand() {
		if (selectedIndex == -1 || selectedIndex >= itemCount) {
			return;
		}
		Item r;
		String buf = "";
		// Indexes 0 to 6 address `equippedSlots`, and higher ones address `bagSlots` shifted by 7,
		// for example selectedIndex 9 reads `bagSlots[2]`.
		if (selectedIndex < 7) {
			if (PlayerInfo.equippedSlots[selectedIndex] == null) {
				return;
			}
			commandList = new CommandList("cmd o fire my equip");
			commandList.addElement(new Command("Th\u00e1o ra", this, 1050, null));
			commandList.addElement(new Command("S\u1eed d\u1ee5ng", this, 1093, null));
			r = PlayerInfo.equippedSlots[selectedIndex];
			if (r.stats != null) {
				String line = "";
				for (int i = 0; i < r.stats.length; ++i) {
					// Stats whose attribute id is 15, 16 or 17 are left out of the text.
					if (r.stats[i].attr.id == 15 || r.stats[i].attr.id == 16 || r.stats[i].attr.id == 17) {
					} else {
						line = r.stats[i].getText();
						if (!line.equals("")) {
							if (i == 0) {
								buf = new StringBuffer(String.valueOf(buf)).append("|0|0|").append(line).toString();
							} else {
								buf = new StringBuffer(String.valueOf(buf)).append("\n|0|0|").append(line).toString();
							}
						}
					}
				}
			}
			// After the stats come the required-level line, a `--` separator line and the
			// description with a `|3|` prefix.
			buf = new StringBuffer(String.valueOf(buf)).append("\n|0|0|C\u1ea5p \u0111\u1ed9 y\u00eau c\u1ea7u: ").append(r.template.requiredLevel).toString();
			buf = new StringBuffer(String.valueOf(buf)).append("\n--").toString();
			String value = new StringBuffer(String.valueOf(buf)).append("\n|3|").append(r.template.description).toString();
			buildEquipText(value, r);
		} else if (PlayerInfo.bagSlots[selectedIndex - 7] != null) {
			commandList = new CommandList("cmd do fire my equip");
			// With no panel open, or a panel of any type other than 19 or 20, the normal bag menu
			// is built; types 19 and 20 take the gem branch further down.
			if (game.coreLG.GameCore.currentPanel == null || game.coreLG.GameCore.currentPanel.type != 19 && game.coreLG.GameCore.currentPanel.type != 20) {
				// Panel type 24 gets only command 7000, which carries the bag item itself.
				if (game.coreLG.GameCore.currentPanel != null && game.coreLG.GameCore.currentPanel.type == 24) {
					commandList.addElement(new Command(Texts.useLabel, this, 7000, PlayerInfo.bagSlots[selectedIndex - 7]));
				} else {
					r = PlayerInfo.bagSlots[selectedIndex - 7];
					if (r.template.type == 10) {
						// `getItemCount` returns -1 for ids other than 220 and 221, so for those
						// ids the `< 2` test always passes. For id 220 with two copies already in
						// the fire bag, the count is 2 and the backpack option is omitted.
						if ((!r.usable || r.template.id == 220 || r.template.id == 221) && getItemCount(r.template.id) < 2) {
							commandList.addElement(new Command("C\u1ea5t v\u00e0o bal\u00f4", this, 1054, null));
						}
					} else if (r.template.type == 5) {
						commandList.addElement(new Command("Trang b\u1ecb", this, 1051, null));
						if ((!r.usable || r.template.id == 220 || r.template.id == 221) && getItemCount(r.template.id) < 2) {
							commandList.addElement(new Command("C\u1ea5t v\u00e0o bal\u00f4", this, 1054, null));
						}
					} else {
						commandList.addElement(new Command("Trang b\u1ecb", this, 1051, null));
					}
					// Every item in this branch gets command 1052, whatever its type.
					commandList.addElement(new Command("C\u1ea5t v\u00e0o r\u01b0\u01a1ng", this, 1052, null));
					// With no panel open, the sell option is not offered.
					if (game.coreLG.GameCore.currentPanel != null && (game.coreLG.GameCore.currentPanel.type == 1 || game.coreLG.GameCore.currentPanel.type == 0)) {
						commandList.addElement(new Command("B\u00e1n", this, 1058, null));
					} else {
						commandList.addElement(new Command("S\u1eed d\u1ee5ng", this, 1059, null));
					}
				}
			} else {
				// A locked item gets no equip or use command in the gem branch.
				if (!(r = PlayerInfo.bagSlots[selectedIndex - 7]).locked) {
					if (r.template.type != 12) {
						commandList.addElement(new Command("Trang b\u1ecb", this, 1051, null));
					}
					// Types 12, 14 and 15 get command 2000 carrying the item, in place of command
					// 1059.
					if (r.template.type == 12 || r.template.type == 14 || r.template.type == 15) {
						commandList.addElement(new Command("Nh\u1eadp ng\u1ecdc", this, 2000, r));
					} else {
						commandList.addElement(new Command("S\u1eed d\u1ee5ng", this, 1059, null));
					}
				}
				// These comparisons check object identity, so only the exact item held in
				// `attachedGems[0..3]` gets command 1100.
				if (r == PlayerInfo.attachedGems[0]) {
					commandList.addElement(new Command("H\u1ee7y \u0111\u00ednh", this, 1100, r));
				} else if (r == PlayerInfo.attachedGems[1]) {
					commandList.addElement(new Command("H\u1ee7y \u0111\u00ednh", this, 1100, r));
				} else if (r == PlayerInfo.attachedGems[2]) {
					commandList.addElement(new Command("H\u1ee7y \u0111\u00ednh", this, 1100, r));
				} else if (r == PlayerInfo.attachedGems[3]) {
					commandList.addElement(new Command("H\u1ee7y \u0111\u00ednh", this, 1100, r));
				} else if (!(r.equipped || r.template.type == 10)) {
					if (!r.locked) {
						if (r.socketCount - r.gems.size() > 0 || r.template.type == 12) {
							commandList.addElement(new Command("\u0110\u00ednh ng\u1ecdc", this, 1097, PlayerInfo.bagSlots[selectedIndex - 7]));
						}
					} else {
						commandList.addElement(new Command("\u0110\u00f3ng", this, 2001, null));
					}
				}
			}
			// The menu is opened even when no command was added, for example for an equipped,
			// locked item in the gem branch.
			openCommandMenu(PlayerInfo.bagSlots[selectedIndex - 7]);
		}
	}

	// Counts items 220 or 221 in the fire bag; -1 for any other id
	private static int getItemCount(int id) {
		if (id != 220 && id != 221) {
			return -1;
		}
		int num = -1;
		int num2 = 0;
		int num3 = 0;
		// A single pass over the whole fire bag counts both ids and skips empty slots.
		for (int i = 0; i < PlayerInfo.fireBag.length; ++i) {
			if (PlayerInfo.fireBag[i] != null) {
				if (PlayerInfo.fireBag[i].template.id == 220) {
					++num2;
				}
				if (PlayerInfo.fireBag[i].template.id == 221) {
					++num3;
				}
			}
		}
		if (id == 220) {
			num = num2;
		} else if (id == 221) {
			num = num3;
		}
		return num;
	}

	private Item getSelectedItem() {
		if (selectedIndex == -1) {
			return null;
		}
		// `selectedIndex2` picks the row and `selectedIndex` the column. Only -1 is checked here,
		// so other out-of-range indexes are not guarded.
		return PlayerInfo.slotGrid[selectedIndex2][selectedIndex];
	}

	private void showItemDetails(Item r) {
		ItemStat[] array = null;
		int i = 0;
		String s = "";
		String line = "";
		String buf = "";
		// Without stats, the text holds only the required level and the description.
		if (r.stats != null) {
			// Stats flagged isPercent are removed from a copy, and the result is written back into
			// `r.stats`, so this call changes the item's own stat array.
			array = copyStats(r.stats);
			for (i = 0; i < r.stats.length; ++i) {
				if (r.stats[i].isPercent) {
					array = removeStat(array, r.stats[i]);
				}
			}
			r.stats = copyStats(array);
			// The returned flag chooses between plain lines and lines that show the bonus and are
			// coloured by it.
			boolean boolean1 = applyEquipment(r);
			for (i = 0; i < r.stats.length; ++i) {
				if (r.stats[i].attr.id == 15 || r.stats[i].attr.id == 16 || r.stats[i].attr.id == 17) {
				} else {
					if (!boolean1) {
						line = r.stats[i].getText();
						if (!line.equals("")) {
							// Every stat after index 0 is put on a new line.
							if (i != 0) {
								buf = new StringBuffer(String.valueOf(buf)).append("\n").toString();
							}
							buf = new StringBuffer(String.valueOf(buf)).append("|0|0|").append(line).toString();
						}
					} else {
						if (r.stats[i].isPercent) {
							line = r.stats[i].getPercentText();
						} else if (r.stats[i].bonus != 0) {
							line = r.stats[i].getText();
							s = "";
							if (r.stats[i].bonus > 0) {
								s = "+";
							}
							line = new StringBuffer(String.valueOf(line)).append(" (").toString();
							line = new StringBuffer(String.valueOf(line)).append(s).toString();
							line = new StringBuffer(String.valueOf(line)).append(r.stats[i].bonus).toString();
							line = new StringBuffer(String.valueOf(line)).append(")").toString();
						} else {
							line = r.stats[i].getText();
						}
						if (!line.equals("")) {
							if (i != 0) {
								buf = new StringBuffer(String.valueOf(buf)).append("\n").toString();
							}
							// The prefix follows the sign of the bonus: `|1|0|` above zero,
							// `|7|0|` below zero and `|0|0|` at zero.
							if (r.stats[i].bonus > 0) {
								buf = new StringBuffer(String.valueOf(buf)).append("|1|0|").append(line).toString();
							} else if (r.stats[i].bonus < 0) {
								buf = new StringBuffer(String.valueOf(buf)).append("|7|0|").append(line).toString();
							} else {
								buf = new StringBuffer(String.valueOf(buf)).append("|0|0|").append(line).toString();
							}
						}
					}
				}
			}
		}
		buf = new StringBuffer(String.valueOf(buf)).append("\n|0|0|C\u1ea5p \u0111\u1ed9 y\u00eau c\u1ea7u: ").append(r.template.requiredLevel).toString();
		buf = new StringBuffer(String.valueOf(buf)).append("\n--").toString();
		String string = new StringBuffer(String.valueOf(buf)).append("\n|3|").append(r.template.description).toString();
		buildEquipText(string, r);
	}

}
