/*
 * Builds the context menus and stat text for the item grids of a fighter's inventory screens. Each
 * show…Menu method checks that selectedIndex lies in [0, itemCount). It then reads the matching
 * Fighter array (gem sockets, fire inventory, bag, fire equip slots, worn equipment or inventory)
 * and replaces actionList with MenuItems that carry command codes and this panel as handler. When
 * the slot holds an item, it hands that item on for display. buildMenuLabels turns the current
 * actionList into wrapped button text, so it must run after a builder has set actionList.
 * showItemInfo writes tagged lines such as "|0|0|" for each stat and passes them to layoutMessage.
 */
package game4;

import javax.microedition.lcdui.Image;

public final class MenuPanel implements Scrollable {
	public int originX;
	public int currentPage;
	public int width;
	private int scrollX;
	public int mode2;
	public int category;
	public String[][] labels3;
	public int itemCount;
	public Slot[] slots;
	public ItemList leftLabel;
	public Item2[] items2;
	public static Image cursorImage;
	public byte currentTab;
	/**
	 * -1 means nothing is selected: every menu builder returns early and getSelectedItem returns
	 * null.
	 */
	private int selectedIndex;
	private boolean normal;
	/**
	 * Only replaced when the selected slot holds an item; on an empty slot the previous list is
	 * left as it was.
	 */
	private ItemList actionList;
	/**
	 * Runs parallel to actionList by index; each entry is an array because one label may wrap onto
	 * several lines.
	 */
	private String[][] buttonLabels;
	public int[] counts;
	public short[] attributes;
	public byte[] byteFlags;
	public boolean active3;
	public static String currentMessage;
	public static int[] counts2;
	public static int[] kinds;

	private void showGemSocketMenu() {
		// Indices at or past itemCount are ignored even if the Fighter array is longer.
		if (selectedIndex == -1 || selectedIndex >= itemCount) {
			return;
		}
		if (Fighter.gemSockets[selectedIndex] != null) {
			actionList = new ItemList("");
			actionList.addElement(new MenuItem("Nhập ngọc", this, 2002, null));
			actionList.addElement(new MenuItem("Hủy nhập", this, 2003, null));
			showItemStats(Fighter.gemSockets[selectedIndex]);
		}
	}

	private void showFireInventoryMenu() {
		if (selectedIndex == -1 || selectedIndex >= itemCount) {
			return;
		}
		if (Fighter.fireInventory[selectedIndex] != null) {
			actionList = new ItemList("cmd do fire inventory");
			actionList.addElement(new MenuItem("Lấy ra", this, 1053, null));
			showItemStats(Fighter.fireInventory[selectedIndex]);
		}
	}

	private void showBagItemMenu() {
		if (selectedIndex == -1 || selectedIndex >= itemCount) {
			return;
		}
		if (Fighter.bagItems[selectedIndex] != null) {
			actionList = new ItemList("cmd do fire balo");
			// The two cases exclude each other: during a BattleScreen the bag item offers command
			// 1057, anywhere else only command 1056.
			if (game4.coreLG.GameCore.state instanceof BattleScreen) {
				actionList.addElement(new MenuItem("Sử dụng", this, 1057, null));
			} else {
				actionList.addElement(new MenuItem("Xóa", this, 1056, null));
			}
			showItemStats(Fighter.bagItems[selectedIndex]);
		}
	}

	private void showGemRemoveMenu() {
		if (selectedIndex == -1 || selectedIndex >= itemCount) {
			return;
		}
		if (Fighter.fireEquipSlots[selectedIndex] != null) {
			actionList = new ItemList("");
			actionList.addElement(new MenuItem("Đính ngọc", this, 1098, null));
			actionList.addElement(new MenuItem("Hủy đính", this, 1099, null));
			showItemStats(Fighter.fireEquipSlots[selectedIndex]);
		}
	}

	private void buildMenuLabels() {
		// actionList must already be set by a builder; if it is still null, size() throws
		// NullPointerException.
		buttonLabels = new String[actionList.size()][];
		for (int i = 0; i < actionList.size(); i++) {
			MenuItem menuItem = (MenuItem) actionList.elementAt(i);
			buttonLabels[i] = Fonts.wrapper.wrap(menuItem.label, 36);
		}
	}

	private void showEquipMenu() {
		if (selectedIndex == -1 || selectedIndex >= itemCount) {
			return;
		}
		// The first 7 indices are worn equipment; the rest map into the inventory.
		if (selectedIndex < 7) {
			if (Fighter.equipSlots[selectedIndex] != null) {
				actionList = new ItemList("cmd o fire my equip");
				actionList.addElement(new MenuItem("Tháo ra", this, 1050, null));
				actionList.addElement(new MenuItem("Sử dụng", this, 1093, null));
				Item2 item = Fighter.equipSlots[selectedIndex];
				String string = "";
				if (item.stats != null) {
					for (int i = 0; i < item.stats.length; i++) {
						// Stats whose template id is 15, 16 or 17 are left out of the listing, the
						// same filter showItemInfo uses.
						if (item.stats[i].template.id != 15 && item.stats[i].template.id != 16 && item.stats[i].template.id != 17) {
							String label;
							label = item.stats[i].label();
							if (label.equals("")) {
								continue;
							}
							if (i == 0) {
								string = new StringBuffer(String.valueOf(string)).append("|0|0|").append(label).toString();
							} else {
								string = new StringBuffer(String.valueOf(string)).append("\n|0|0|").append(label).toString();
							}
						}
					}
				}
				// Every description ends with the required level, a "--" divider line and the
				// template description tagged "|3|", the same tail showItemInfo writes.
				string = new StringBuffer(String.valueOf(string)).append("\n|0|0|Cấp độ yêu cầu: ").append(item.template.requiredLevel).toString();
				string = new StringBuffer(String.valueOf(string)).append("\n--").toString();
				layoutMessage(new StringBuffer(String.valueOf(string)).append("\n|3|").append(item.template.description).toString(), item);
			}
			return;
		}
		// Index 7 and up maps back into the inventory, e.g. selectedIndex 9 reads
		// Fighter.inventory[2].
		if (Fighter.inventory[selectedIndex - 7] != null) {
			actionList = new ItemList("cmd do fire my equip");
			// When the selected object is of kind 19 or 20, the menu offers gem socketing instead
			// of the usual equip, store and sell actions.
			if (game4.coreLG.GameCore.selected != null && (game4.coreLG.GameCore.selected.kind == 19 || game4.coreLG.GameCore.selected.kind == 20)) {
				Item2 item;
				item = Fighter.inventory[selectedIndex - 7];
				if (!item.locked) {
					// Locked items get none of these entries; type 12 is never offered equip, and
					// types 12, 14 and 15 get command 2000 with the item attached instead of 1059.
					if (item.template.type != 12) {
						actionList.addElement(new MenuItem("Trang bị", this, 1051, null));
					}
					if (item.template.type == 12 || item.template.type == 14 || item.template.type == 15) {
						actionList.addElement(new MenuItem("Nhập ngọc", this, 2000, item));
					} else {
						actionList.addElement(new MenuItem("Sử dụng", this, 1059, null));
					}
				}
				// An item that is the same object as one of the first four fireEquipSlots gets
				// only command 1100 here, whatever its sealed or locked state.
				if (item == Fighter.fireEquipSlots[0]) {
					actionList.addElement(new MenuItem("Hủy đính", this, 1100, item));
				} else if (item == Fighter.fireEquipSlots[1]) {
					actionList.addElement(new MenuItem("Hủy đính", this, 1100, item));
				} else if (item == Fighter.fireEquipSlots[2]) {
					actionList.addElement(new MenuItem("Hủy đính", this, 1100, item));
				} else if (item == Fighter.fireEquipSlots[3]) {
					actionList.addElement(new MenuItem("Hủy đính", this, 1100, item));
				} else if (!item.sealed && item.template.type != 10) {
					if (!item.locked) {
						// Free sockets are socketCount minus gems attached, e.g. 3 sockets with 1
						// gem leaves 2, so 1097 is offered; type 12 qualifies regardless of
						// sockets.
						if (item.socketCount - item.gems.size() > 0 || item.template.type == 12) {
							actionList.addElement(new MenuItem("Đính ngọc", this, 1097, Fighter.inventory[selectedIndex - 7]));
						}
					} else {
						actionList.addElement(new MenuItem("Đóng", this, 2001, null));
					}
				}
			} else if (game4.coreLG.GameCore.selected != null && game4.coreLG.GameCore.selected.kind == 24) {
				// Kind 24 produces a one-entry menu whose command 7000 carries the inventory item.
				actionList.addElement(new MenuItem(Strings.itemActionLabel, this, 7000, Fighter.inventory[selectedIndex - 7]));
			} else {
				Item2 item;
				item = Fighter.inventory[selectedIndex - 7];
				if (item.template.type == 10) {
					int count;
					// For ids other than 220 and 221 the counter returns -1, which is always below
					// 2, so only the stackable test decides; for 220 or 221 the bag must hold
					// fewer than 2 of that id.
					if ((!item.stackable || item.template.id == 220 || item.template.id == 221) && (count = countBagItemsOfType(item.template.id)) < 2) {
						actionList.addElement(new MenuItem("Cất vào balô", this, 1054, null));
					}
				} else if (item.template.type == 5) {
					actionList.addElement(new MenuItem("Trang bị", this, 1051, null));
					int count;
					if ((!item.stackable || item.template.id == 220 || item.template.id == 221) && (count = countBagItemsOfType(item.template.id)) < 2) {
						actionList.addElement(new MenuItem("Cất vào balô", this, 1054, null));
					}
				} else {
					actionList.addElement(new MenuItem("Trang bị", this, 1051, null));
				}
				// Command 1052 is offered for every item in this branch.
				actionList.addElement(new MenuItem("Cất vào rương", this, 1052, null));
				// This branch also runs when GameCore.selected is null, and then Use is offered.
				if (game4.coreLG.GameCore.selected == null || (game4.coreLG.GameCore.selected.kind != 1 && game4.coreLG.GameCore.selected.kind != 0)) {
					actionList.addElement(new MenuItem("Sử dụng", this, 1059, null));
				} else {
					actionList.addElement(new MenuItem("Bán", this, 1058, null));
				}
			}
			showItemStats(Fighter.inventory[selectedIndex - 7]);
		}
	}

	// Counts bag items with id 220 or 221; any other id yields -1.
	private static int countBagItemsOfType(int type) {
		if (type != 220 && type != 221) {
			return -1;
		}
		int count220;
		int count221;
		count220 = 0;
		count221 = 0;
		// Counts both ids in one pass and skips empty bag slots; the requested id picks which
		// count comes back.
		for (int i = 0; i < Fighter.bagItems.length; i++) {
			if (Fighter.bagItems[i] != null) {
				if (Fighter.bagItems[i].template.id == 220) {
					count220++;
				}
				if (Fighter.bagItems[i].template.id == 221) {
					count221++;
				}
			}
		}
		if (type == 220) {
			return count220;
		}
		if (type == 221) {
			return count221;
		}
		return -1;
	}

	private Item2 getSelectedItem() {
		if (selectedIndex == -1) {
			return null;
		}
		// Only -1 is checked here, not itemCount; selectedIndex is used directly as the column in
		// the category row of slotGrid.
		return Fighter.slotGrid[category][selectedIndex];
	}

	private void showItemInfo(Item2 item) {
		String string = "";
		if (item.stats != null) {
			// Works on a copy so removing stats does not disturb the loop over the item's own
			// array.
			Stat[] stats = copyStats(item.stats);
			for (int i = 0; i < item.stats.length; i++) {
				if (item.stats[i].transform) {
					stats = removeStat(stats, item.stats[i]);
				}
			}
			// Replaces item.stats for good: every stat flagged transform is dropped, so
			// compareWithEquipped starts from the base stats each time this runs.
			item.stats = copyStats(stats);
			// When this returns false, stats are listed plainly; when true, each line shows its
			// change against the equipped item.
			boolean flag = compareWithEquipped(item);
			// Only after compareWithEquipped does the loop read delta and transformedLabel, so these
			// two steps must keep this order.
			for (int i = 0; i < item.stats.length; i++) {
				if (item.stats[i].template.id != 15 && item.stats[i].template.id != 16 && item.stats[i].template.id != 17) {
					if (!flag) {
						String label;
						label = item.stats[i].label();
						if (label.equals("")) {
							continue;
						}
						if (i != 0) {
							string = new StringBuffer(String.valueOf(string)).append("\n").toString();
						}
						string = new StringBuffer(String.valueOf(string)).append("|0|0|").append(label).toString();
					} else {
						String label;
						if (item.stats[i].transform) {
							label = item.stats[i].transformedLabel();
						} else if (item.stats[i].delta != 0) {
							// A delta of -3 gives "label (-3)" and a delta of 5 gives "label
							// (+5)"; the plus sign is added by hand because the number itself only
							// carries a minus.
							label = new StringBuffer(String.valueOf(item.stats[i].label())).append(" (").append(item.stats[i].delta > 0 ? "+" : "").append(item.stats[i].delta).append(")").toString();
						} else {
							label = item.stats[i].label();
						}
						if (label.equals("")) {
							continue;
						}
						if (i != 0) {
							string = new StringBuffer(String.valueOf(string)).append("\n").toString();
						}
						// Colour code by sign of the change
						if (item.stats[i].delta > 0) {
							// Gains are tagged "|1|", losses "|7|", and unchanged or transformed
							// stats "|0|".
							string = new StringBuffer(String.valueOf(string)).append("|1|0|").append(label).toString();
						} else if (item.stats[i].delta < 0) {
							string = new StringBuffer(String.valueOf(string)).append("|7|0|").append(label).toString();
						} else {
							string = new StringBuffer(String.valueOf(string)).append("|0|0|").append(label).toString();
						}
					}
				}
			}
		}
		string = new StringBuffer(String.valueOf(string)).append("\n|0|0|Cấp độ yêu cầu: ").append(item.template.requiredLevel).toString();
		string = new StringBuffer(String.valueOf(string)).append("\n--").toString();
		layoutMessage(new StringBuffer(String.valueOf(string)).append("\n|3|").append(item.template.description).toString(), item);
	}
}
