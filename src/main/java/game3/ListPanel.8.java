/*
 * Builds the context menu for the selected slot of an item list panel and formats item details for
 * display. Each build method checks that selectedIndex lies in 0..itemCount-1, then looks up the
 * slot in one of the Actor unit lists. If the slot holds an item, the method fills actionLabel
 * with MenuItems that carry command codes and this panel as listener, and passes the item to
 * openItemMenu. buildActionLabels wraps those menu labels for drawing. selectItem and the
 * equipped-slot path build a pipe-coded description that ends in the required level and the
 * template description, then pass it to layoutLines.
 */
package game3;

import game3.coreLG.Game;
import javax.microedition.lcdui.Image;

public final class ListPanel
			implements Screen {
	public int marginX;
	public int count;
	public int panelWidth;
	private int scrollX;
	public int mode;
	public int tabIndex;
	public String[][] labels;
	public int itemCount;
	public Slot[] slots;
	public MenuList primaryList;
	public Item[] items;
	public static Image buaIcon0;
	public byte currentTurn;
	/**
	 * Holds -1 when nothing is selected; every build method returns early on -1 or on an index at
	 * or past itemCount.
	 */
	private int selectedIndex;
	private boolean dirty;
	/**
	 * Each build method replaces this menu, but only when the slot is non-null; an empty slot
	 * leaves the previous menu in place.
	 */
	private MenuList actionLabel;
	/**
	 * Holds one row per actionLabel element, each row being that label's wrapped lines.
	 */
	private String[][] actionLabels2;
	public int[] gemIds;
	public short[] itemPrices;
	public byte[] bonusPercents;
	public boolean active2;
	public static String currentCategory;
	public static int[] levelCaps;
	public static int[] costTable;

	private void buildGemMenu() {
		if ((this.selectedIndex == -1) || (this.selectedIndex >= this.itemCount)) {
			return;
		}
		// Reads the unit list E slot; its two entries carry commands 2002 and 2003 and no attached
		// item.
		if (Actor.unitListE[this.selectedIndex] != null) {
			this.actionLabel = new MenuList("");


			this.actionLabel.addElement(new MenuItem("Nhập ngọc", this, 2002, null));


			this.actionLabel.addElement(new MenuItem("Hủy nhập", this, 2003, null));
			openItemMenu(Actor.unitListE[this.selectedIndex]);
		}
	}

	private void buildFireMenu() {
		if ((this.selectedIndex == -1) || (this.selectedIndex >= this.itemCount)) {
			return;
		}
		if (Actor.unitListB[this.selectedIndex] != null) {
			this.actionLabel = new MenuList("cmd do fire inventory");
			this.actionLabel.addElement(new MenuItem("Lấy ra", this, 1053, null));
			openItemMenu(Actor.unitListB[this.selectedIndex]);
		}
	}

	private void buildBagMenu() {
		if ((this.selectedIndex == -1) || (this.selectedIndex >= this.itemCount)) {
			return;
		}
		if (Actor.unitListF[this.selectedIndex] != null) {
			this.actionLabel = new MenuList("cmd do fire balo");
			// The single entry depends on the active screen: command 1057 under TrainingScreen,
			// otherwise 1056.
			if ((Game.currentScreen instanceof TrainingScreen)) {
				this.actionLabel.addElement(new MenuItem("Sử dụng", this, 1057, null));
			} else {
				this.actionLabel.addElement(new MenuItem("Xóa", this, 1056, null));
			}
			openItemMenu(Actor.unitListF[this.selectedIndex]);
		}
	}

	private void buildGemRemoveMenu() {
		if ((this.selectedIndex == -1) || (this.selectedIndex >= this.itemCount)) {
			return;
		}
		if (Actor.unitListD[this.selectedIndex] != null) {
			this.actionLabel = new MenuList("");


			this.actionLabel.addElement(new MenuItem("Đính ngọc", this, 1098, null));
			this.actionLabel.addElement(new MenuItem("Hủy đính", this, 1099, null));
			openItemMenu(Actor.unitListD[this.selectedIndex]);
		}
	}

	private void buildActionLabels() {
		// Must run after actionLabel has been built, because it sizes the array from the menu;
		// each label is split at width 36.
		this.actionLabels2 = new String[this.actionLabel.size()][];
		for (int i = 0; i < this.actionLabel.size(); i++) {
			MenuItem itm = (MenuItem) this.actionLabel.elementAt(i);
			this.actionLabels2[i] = Fonts.normal.splitToLines(itm.label, 36);
		}
	}

	// Indices below 7 are equipped slots; the rest index the inventory.
	private void buildEquipMenu() {
		if ((this.selectedIndex == -1) || (this.selectedIndex >= this.itemCount)) {
			return;
		}
		// For example, selectedIndex 9 is not below 7, so the else branch reads unitListA[2].
		if (this.selectedIndex < 7) {
			if (Actor.unitListC[this.selectedIndex] != null) {
				this.actionLabel = new MenuList("cmd o fire my equip");
				this.actionLabel.addElement(new MenuItem("Tháo ra", this, 1050, null));

				this.actionLabel.addElement(new MenuItem("Sử dụng", this, 1093, null));
				Item item = Actor.unitListC[this.selectedIndex];
				String statText = "";

				if (item.stats != null) {


					for (int i = 0; i < item.stats.length; i++) {
						String s;

						// Stats whose kind id is 15, 16 or 17 are skipped, and so is any stat
						// whose text is empty.
						if ((item.stats[i].kind.id != 15) && (item.stats[i].kind.id != 16) && (item.stats[i].kind.id != 17) && (!(s = item.stats[i].text()).equals(""))) {
							if (i == 0) {
								statText = statText + "|0|0|" + s;

							} else {
								statText = statText + "\n|0|0|" + s;
							}
						}
					}
				}

				// The required level and the description are appended even when stats is null, so
				// every equipped item shows at least these lines.
				statText = statText + "\n|0|0|Cấp độ yêu cầu: " + item.template.requiredLevel;
				statText = statText + "\n--";


				statText = statText + "\n|3|" + item.template.description;
				layoutLines(statText, item);
			}
		} else if (Actor.unitListA[(this.selectedIndex - 7)] != null) {
			this.actionLabel = new MenuList("cmd do fire my equip");
			// In view types 19 and 20, a marked item gets no equip or use entries. Type 12 gets no
			// "Trang bị". Types 12, 14 and 15 get command 2000 with the item attached; all other
			// types get 1059.
			if ((Game.currentView != null) && ((Game.currentView.viewType == 19) || (Game.currentView.viewType == 20))) {


				Item item;


				if (!(item = Actor.unitListA[(this.selectedIndex - 7)]).marked) {


					if (item.template.type != 12) {


						this.actionLabel.addElement(new MenuItem("Trang bị", this, 1051, null));
					}


					if ((item.template.type == 12) || (item.template.type == 14) || (item.template.type == 15)) {
						this.actionLabel.addElement(new MenuItem("Nhập ngọc", this, 2000, item));
					} else {
						this.actionLabel.addElement(new MenuItem("Sử dụng", this, 1059, null));
					}
				}
				// Matching uses reference identity against unitListD[0..3], and any match offers
				// 1100. An item with no match gets an entry only when it is unlocked and not type
				// 10: 2001 if it is marked, otherwise 1097 if a socket is free or it is type 12.
				// For example, socketCount 3 with one gem leaves 2 free, so 1097 is offered.
				if (item == Actor.unitListD[0]) {


					this.actionLabel.addElement(new MenuItem("Hủy đính", this, 1100, item));
				} else if (item == Actor.unitListD[1]) {


					this.actionLabel.addElement(new MenuItem("Hủy đính", this, 1100, item));
				} else if (item == Actor.unitListD[2]) {


					this.actionLabel.addElement(new MenuItem("Hủy đính", this, 1100, item));
				} else if (item == Actor.unitListD[3]) {


					this.actionLabel.addElement(new MenuItem("Hủy đính", this, 1100, item));
				} else if ((!item.socketLocked) && (item.template.type != 10)) {


					if (item.marked) {


						this.actionLabel.addElement(new MenuItem("Đóng", this, 2001, null));
					} else if (((item.socketCount - item.gems.size() > 0) || (item.template.type == 12))) {


						this.actionLabel.addElement(new MenuItem("Đính ngọc", this, 1097, Actor.unitListA[(this.selectedIndex - 7)]));
					}
				}
			} else if ((Game.currentView != null) && (Game.currentView.viewType == 24)) {


				// View type 24 offers a single choose entry, command 7000, with the item attached.
				this.actionLabel.addElement(new MenuItem(Strings.chooseItem, this, 7000, Actor.unitListA[(this.selectedIndex - 7)]));
			} else {


				Item item;


				if ((item = Actor.unitListA[(this.selectedIndex - 7)]).template.type == 10) {


					int cnt;


					// Storing in the bag needs the item to be unstored or to have id 220 or 221,
					// and a count below 2. For any other id the count is -1, so that part always
					// passes. For id 220 with two copies already in the bag, the count is 2 and
					// the entry is omitted.
					if (((!item.stored) || (item.template.id == 220) || (item.template.id == 221)) && ((cnt = countItemsOfType(item.template.id)) < 2)) {
						this.actionLabel.addElement(new MenuItem("Cất vào balô", this, 1054, null));
					}
				} else if (item.template.type == 5) {


					int cnt;


					this.actionLabel.addElement(new MenuItem("Trang bị", this, 1051, null));
					if (((!item.stored) || (item.template.id == 220) || (item.template.id == 221)) && ((cnt = countItemsOfType(item.template.id)) < 2)) {
						this.actionLabel.addElement(new MenuItem("Cất vào balô", this, 1054, null));
					}
				} else {
					this.actionLabel.addElement(new MenuItem("Trang bị", this, 1051, null));
				}


				// The chest entry is always added in this branch. The last entry is sell (1058) in
				// view types 0 and 1, and use (1059) in any other view or when no view exists.
				this.actionLabel.addElement(new MenuItem("Cất vào rương", this, 1052, null));

				if ((Game.currentView != null) && ((Game.currentView.viewType == 1) || (Game.currentView.viewType == 0))) {
					this.actionLabel.addElement(new MenuItem("Bán", this, 1058, null));
				} else {
					this.actionLabel.addElement(new MenuItem("Sử dụng", this, 1059, null));
				}
			}
			openItemMenu(Actor.unitListA[(this.selectedIndex - 7)]);
		}
	}

	// Counts bag items with id 220 or 221; -1 for any other id.
	private static int countItemsOfType(int itemId) {
		if ((itemId != 220) && (itemId != 221)) {
			return -1;
		}
		int count220 = 0;
		int count221 = 0;
		// Scans every bag slot and skips nulls; both ids are tallied in one pass.
		for (int i = 0; i < Actor.unitListF.length; i++) {
			if (Actor.unitListF[i] != null) {
				if (Actor.unitListF[i].template.id == 220) {
					count220++;
				}
				if (Actor.unitListF[i].template.id == 221) {
					count221++;
				}
			}
		}
		if (itemId == 220) {
			return count220;
		}
		if (itemId == 221) {
			return count221;
		}
		return -1;
	}

	private Item getSelectedItem() {
		if (this.selectedIndex == -1) {
			return null;
		}
		// Only -1 is rejected here. Unlike the build methods, the index is not checked against
		// itemCount before slotTable is indexed by tab and slot.
		return Actor.slotTable[this.tabIndex][this.selectedIndex];
	}

	/**
	 * Builds the description for an item and changes it along the way: bonus stats are filtered
	 * out and the filtered array is written back to item.stats.
	 */
	private void selectItem(Item item) {
		String desc = "";
		if (item.stats != null) {
			ItemStat[] extraStats = copyStats(item.stats);
			for (int i = 0; i < item.stats.length; i++) {
				if (item.stats[i].bonus) {
					extraStats = removeStat(extraStats, item.stats[i]);
				}
			}
			// The item now holds the filtered copy, so later reads of item.stats no longer see the
			// removed bonus stats.
			item.stats = copyStats(extraStats);
			boolean canUse = canUse(item);
			for (int i = 0; i < item.stats.length; i++) {
				if ((item.stats[i].kind.id != 15) && (item.stats[i].kind.id != 16) && (item.stats[i].kind.id != 17)) {
					// When canUse is false, every line is shown with colour code 0 and no delta,
					// whatever the stat's change.
					if (!canUse) {
						String s;
						if (!(s = item.stats[i].text()).equals("")) {
							if (i != 0) {
								desc = desc + "\n";
							}
							desc = desc + "|0|0|" + s;
						}
					} else {
						String s;
						if (item.stats[i].bonus) {
							s = item.stats[i].bonusText();
						} else if (item.stats[i].delta != 0) {
							// For text "X", a delta of 5 gives "X (+5)" and a delta of -3 gives "X
							// (-3)", since the negative number already carries its sign.
							s = item.stats[i].text() + " (" + (item.stats[i].delta > 0 ? "+" : "") + item.stats[i].delta + ")";
						} else {
							s = item.stats[i].text();
						}
						if (!s.equals("")) {
							if (i != 0) {
								desc = desc + "\n";
							}
							// The colour follows the sign of the delta: code 1 for a gain, 7 for a
							// loss, 0 for no change.
							if (item.stats[i].delta > 0) {
								desc = desc + "|1|0|" + s;
							} else if (item.stats[i].delta < 0) {
								desc = desc + "|7|0|" + s;
							} else {
								desc = desc + "|0|0|" + s;
							}
						}
					}
				}
			}
		}

		// This is the same footer as the equipped-slot text, so both views end with the level
		// requirement, a "--" rule and the description.
		desc = desc + "\n|0|0|Cấp độ yêu cầu: " + item.template.requiredLevel;
		desc = desc + "\n--";



		desc = desc + "\n|3|" + item.template.description;
		layoutLines(desc, item);
	}
}
