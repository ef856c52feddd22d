/*
 * Builds popup action menus for the item slots held in Fighter's static arrays, and builds the
 * tagged text shown in the item info panel. Each menu builder first checks selectedRow against -1
 * and itemCount. It then checks that the matching Fighter slot is non-null, replaces actionMenu
 * with a fresh ItemList of Callback entries, and passes the item to showRequirement or
 * setMessageText. Each Callback holds a label, this screen, a numeric code and an optional item.
 * buildActionTexts must run after a menu is built, because it wraps the current actionMenu's
 * labels into actionTexts. showItemInfo filters an item's stats and formats them, marking
 * differences that applyDiffs reports.
 */
package unnamed;

import javax.microedition.lcdui.Image;

// This file is one part of the MenuScreen class. It covers the popup menus for equipment,
// inventory and gem slots, the text of their action entries, and the item info panel.
// Members used here and declared elsewhere in the class:
//   private void setMessageText(String text, Item item)
//   private void showRequirement(Item item)
//   private boolean applyDiffs(Item item)
//   private Stat[] copyEntries(Stat[] entries)
//   private Stat[] removeEntry(Stat[] entries, Stat entry)
public final class MenuScreen implements Drawable {

	public int mode;
	public int marginX;
	public int scrollOffset;
	private int scrollX;
	public int width;
	public int tabIndex;
	public String[][] labelRows;
	/** Number of selectable slots; the selection must stay below it. */
	public int itemCount;
	public Cell[] cells;
	public ItemList activeList;
	public Item[] inventory;
	public static Image barImage;
	public byte subMode;
	/** Selected slot, -1 when nothing is selected. */
	private int selectedRow;
	private boolean dirty2;
	/** Entries of the currently built action popup. */
	private ItemList actionMenu;
	/** Wrapped text lines for each entry of the action popup. */
	private String[][] actionTexts;
	public int[] itemIds;
	public short[] itemPrices;
	public byte[] itemGrades;
	public boolean shown;
	public static String title2;
	public static int[] cursorRows, cursorCols;

	private void showGemSocketMenu() {
		  if (selectedRow == -1 || selectedRow >= itemCount) return;

		  // The menu is replaced only when the slot holds an item; for an empty slot, actionMenu
		  // keeps whatever popup was built before.
		  if (Fighter.teamE[selectedRow] != null) {
			  actionMenu = new ItemList("");

			  actionMenu.addElement(new Callback("Nhập ngọc", this, 2002, null));
			  actionMenu.addElement(new Callback("Hủy nhập", this, 2003, null));

			  showRequirement(Fighter.teamE[selectedRow]);
		  }
	  }

	 private void showTakeOutMenu() {
		  if (selectedRow == -1 || selectedRow >= itemCount) return;

		  if (Fighter.teamB[selectedRow] != null) {
			  actionMenu = new ItemList("cmd do fire inventory");

			  actionMenu.addElement(new Callback("Lấy ra", this, 1053, null));
			  showRequirement(Fighter.teamB[selectedRow]);
		  }
	  }

	private void showBagItemMenu() {
		  if (selectedRow == -1 || selectedRow >= itemCount) return;

		  if (Fighter.teamF[selectedRow] != null) {
			  this.actionMenu = new ItemList("cmd do fire balo");

			  // The offered entry depends on the current screen: an IconSet screen gets the 1057
			  // entry, and any other screen gets 1056.
			  if (coreLG.instance.currentScreen instanceof IconSet) {
				  actionMenu.addElement(new Callback("Sử dụng", this, 1057, null));
			  } else {
				  actionMenu.addElement(new Callback("Xóa", this, 1056, null));
			  }
			  showRequirement(Fighter.teamF[selectedRow]);
		  }
	  }

	private void showAttachGemMenu() {
		  if (selectedRow == -1 || selectedRow >= itemCount) return;

		  if (Fighter.teamD[selectedRow] != null) {
			  actionMenu = new ItemList("");

			  actionMenu.addElement(new Callback("Đính ngọc", this, 1098, null));
			  actionMenu.addElement(new Callback("Hủy đính", this, 1099, null));

			  showRequirement(Fighter.teamD[selectedRow]);
		  }
	  }

	/**
	 * Wraps each entry's active text at width 36, so actionTexts[i] lines up with actionMenu
	 * element i; every element must be a Callback or the cast fails.
	 */
	private void buildActionTexts() {
		actionTexts = new String[actionMenu.size()][];

		for (int i = 0; i < actionMenu.size(); i++) {
			Callback actionListener = (Callback) actionMenu.elementAt(i);
			actionTexts[i] = FontSet.regular.splitLines(actionListener.active, 36);
		}
	}

	private void showEquipMenu()  {
		if (selectedRow == -1 || selectedRow >= itemCount) return;
		// Rows 0 to 6 index teamC directly, and rows from 7 on are shifted into teamA; for
		// example, selectedRow 9 reads teamA[2].
		if(selectedRow<7){
			if(Fighter.teamC[selectedRow] != null){

				this.actionMenu = new ItemList("cmd o fire my equip");

				actionMenu.addElement(new Callback("Tháo ra", this, 1050, null));
				actionMenu.addElement(new Callback("Sử dụng", this, 1093, null));

				Item item = Fighter.teamC[selectedRow];
				String msg = "";

				if (item.stats != null) {
					for (int i = 0; i < item.stats.length; i++) {
						// Stat kinds 15, 16 and 17 are left out of the text, and so are entries
						// whose description is empty.
						if ((item.stats[i].kind.id != 15) && (item.stats[i].kind.id != 16) && (item.stats[i].kind.id != 17)) {
							String sText = item.stats[i].describe();

							if (!sText.equals("")) {
									// Only entry 0 gets no leading newline, so the lines of the
									// following entries are separated by newlines.
									if (i == 0) {
										msg = msg + "|0|0|" + sText;
									} else {
										msg = msg + "\n|0|0|" + sText;
									}
							}
						}
					}
				}
				// The footer is always appended, even with no stats: the required level, a "--"
				// line, then the item value behind a |3| tag.
				msg = msg + "\n|0|0|Cấp độ yêu cầu: " + item.data.requiredLevel;
				msg = msg + "\n--";
				msg = msg + "\n|3|" + item.data.value;
				setMessageText(msg, item);
			}

		}else{

		    if(Fighter.teamA[selectedRow-7] != null){

			this.actionMenu = new ItemList("cmd do fire my equip");

			// Panel types 19 and 20 get gem-related actions, type 24 gets only the select entry,
			// and any other panel, including none, gets the equip, store and sell set.
			if ((coreLG.instance.activePanel != null) &&
					((coreLG.instance.activePanel.type == 19) || (coreLG.instance.activePanel.type == 20))) {

			Item item = Fighter.teamA[(selectedRow-7)];
			// Locked items get neither of the first entries here; further down they also get the
			// 2001 entry instead of the attach option.
			if (!item.locked) {
				if (item.data.category != 12) {
					actionMenu.addElement(new Callback("Trang bị", this, 1051, null));
				}

				if ((item.data.category == 12) || (item.data.category == 14) || (item.data.category == 15)) {

					actionMenu.addElement(new Callback("Nhập ngọc", this, 2000, item));
				} else {

					actionMenu.addElement(new Callback("Sử dụng", this, 1059, null));
				}
			}
			// This is a reference comparison against the first four teamD slots. A match adds only
			// the 1100 entry carrying the item and skips the attach check below.
			if (item == Fighter.teamD[0]) {
				actionMenu.addElement(new Callback("Hủy đính", this, 1100, item));
			} else if (item == Fighter.teamD[1]) {

				actionMenu.addElement(new Callback("Hủy đính", this, 1100, item));

			} else if (item == Fighter.teamD[2]) {
				actionMenu.addElement(new Callback("Hủy đính", this, 1100, item));
			} else if (item == Fighter.teamD[3]) {

				actionMenu.addElement(new Callback("Hủy đính", this, 1100, item));
			} else if (!item.sealed) {
				if (item.data.category != 10) {
					if (!item.locked) {

						// Attaching is offered while free gem slots remain; for example, gemSlots
						// 3 with 2 gems leaves 1. Category 12 is always offered.
						if (((item.gemSlots - item.gems.size()) > 0)
								|| (item.data.category == 12)) {
							actionMenu.addElement(new Callback("Đính ngọc", this, 1097, Fighter.teamA[(selectedRow-7)]));
						}

					} else {
						actionMenu.addElement(new Callback("Đóng", this, 2001, null));
					}
				}
			}
			} else if ((coreLG.instance.activePanel != null) &&
					(coreLG.instance.activePanel.type == 24)) {
				// The select entry carries the teamA item so the callback receives it directly.
				actionMenu.addElement(new Callback(Strings.selectLabel, this, 7000, Fighter.teamA[(selectedRow-7)]));
			} else {

				Item item = Fighter.teamA[(selectedRow-7)];
				if (item.data.category == 10) {
					// Storing in the bag is offered for unbound items and for ids 220 and 221.
					// countItemsOfType returns -1 for any other id, so the limit of fewer than 2
					// applies only to those two ids; for example, two id-220 items already in
					// teamF give 2 and hide the entry.
					if ((!item.bound) || (item.data.id == 220)
							|| (item.data.id == 221)) {
						int numUsableItem = countItemsOfType(item.data.id);
						if (numUsableItem < 2) {

							this.actionMenu.addElement(new Callback("Cất vào balô", this, 1054, null));
						}
					}
				} else if (item.data.category == 5) {
					actionMenu.addElement(new Callback("Trang bị", this, 1051, null));

					if ((!item.bound) || (item.data.id == 220)
							|| (item.data.id == 221)) {
						int numUsableItem = countItemsOfType(item.data.id);
						if (numUsableItem < 2) {

							actionMenu.addElement(new Callback("Cất vào balô", this, 1054, null));
						}
					}
				} else {
					actionMenu.addElement(new Callback("Trang bị", this, 1051, null));
				}

				// The 1052 entry is added to every item in this branch, after the
				// category-specific entries.
				actionMenu.addElement(new Callback("Cất vào rương", this, 1052, null));
                // This is reached only when activePanel is not of types 19, 20 or 24, including
                // when it is null.
                if ((coreLG.instance.activePanel != null) &&
                		((coreLG.instance.activePanel.type == 1) || (coreLG.instance.activePanel.type == 0))) {
                	actionMenu.addElement(new Callback("Bán", this, 1058, null));
				} else {
					actionMenu.addElement(new Callback(
							"Sử dụng", this, 1059, null));
				}
		     }

		    // The requirement panel is shown for every panel type once the teamA slot is non-null.
		    showRequirement(Fighter.teamA[(selectedRow-7)]);
		 }
		}
	   }

	/**
	 * Counts the non-null teamF entries whose id equals itemId, but only for ids 220 and 221; any
	 * other id returns -1 without scanning.
	 */
	private static int countItemsOfType(int itemId) {
	    if ((itemId != 220) && (itemId != 221)) {
	        return -1;
	    }

	    int num1 = 0;
	    int num2 = 0;

	    for (int i = 0; i < Fighter.teamF.length; i++) {
	        if (Fighter.teamF[i] == null) continue;
	        if (Fighter.teamF[i].data.id == 220) {
	            num1++;
	        }

	        if (Fighter.teamF[i].data.id == 221) {
	            num2++;
	        }
	    }

	    if (itemId == 220) {
	        return num1;
	    } else if (itemId == 221) {
	        return num2;
	    }

	    return -1;
	}

	/**
	 * The item is looked up in Fighter.itemTable with tabIndex as the row; unlike the menu
	 * builders, this does not check selectedRow against itemCount.
	 */
	private Item getSelectedItem() {
		if (selectedRow == -1) return null;
		Item item = Fighter.itemTable[tabIndex][selectedRow];
		return item;
	}

	private void showItemInfo(Item item) {
		String msg = "";

		if (item.stats != null) {
			// drop the percentage entries before comparing
			Stat[] basicStats = copyEntries(item.stats);
			for (int i = 0; i < item.stats.length; i++) {
				if (item.stats[i].percent) {
					basicStats = removeEntry(basicStats, item.stats[i]);
				}
			}
			// item.stats is reassigned here, so the caller's Item keeps the filtered array after
			// this method returns.
			item.stats = copyEntries(basicStats);
			// The result of applyDiffs decides whether entries are printed plainly or with their
			// delta and a sign-based tag.
			boolean hasMod = applyDiffs(item);

			for (int i = 0; i < item.stats.length; i++) {
				if ((item.stats[i].kind.id != 15) && (item.stats[i].kind.id != 16) && (item.stats[i].kind.id != 17)) {
					if (!hasMod) {
						String sText = item.stats[i].describe();

						if (!sText.equals("")) {
							if (i != 0) {
								msg = msg + "\n";
							}
							msg = msg + "|0|0|" + sText;
						}
					} else {
						String sText = "";
						// Percent entries use describePercent instead of the delta form.
						if (item.stats[i].percent) {
							sText = item.stats[i].describePercent();
						} else if (item.stats[i].delta != 0) {
							sText = item.stats[i].describe()
							+ " (" + ((item.stats[i].delta > 0) ? "+" : "")
							+ item.stats[i].delta + ")";
						} else {
							sText = item.stats[i].describe();
						}

						if (!sText.equals("")) {
							if (i != 0) {
								msg = msg + "\n";
							}
							// The tag follows the sign of delta: |1|0| for positive, |7|0| for
							// negative and |0|0| for zero.
							if (item.stats[i].delta > 0) {
								msg = msg + "|1|0|" + sText;
							} else if (item.stats[i].delta < 0) {
								msg = msg + "|7|0|" + sText;
							} else {
								msg = msg + "|0|0|" + sText;
							}
						}
					}
				}
			}
		}
		msg = msg + "\n|0|0|Cấp độ yêu cầu: " + item.data.requiredLevel;
		msg = msg + "\n--";
		msg = msg + "\n|3|" + item.data.value;
		setMessageText(msg, item);
	}

}
