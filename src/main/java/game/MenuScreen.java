/*
 * Builds and runs a tabbed side panel whose tab set is chosen by mode2. The static initialiser
 * loads shared images and label tables, and the constructor builds the per-instance tables,
 * including allLabels, which maps each mode2 to its tab captions. setTab uses those tables to
 * place the panel on the left or right of the screen and size its tabs; onShow then enables it and
 * places the popup button. update runs once per frame: it handles the back key, row activation and
 * tab switching by key or touch, reloads the item count for the new tab, and then passes input on.
 * In mode 21, tab 0 also cycles an option index across the selected row. The current tab
 * (selectedIndex2), the selected row (selectedIndex) and the per-mode remembered tab (itemOffsets)
 * are shared between these methods, so mode2 must be set and setTab called before update runs.
 */
package game;

import javax.microedition.lcdui.Image;
import game.coreLG.GameCore;

/**
 * Acts as the listener for the buttons built in the constructor, which pass this instance together
 * with command ids 1094 and 1009.
 */
public final class MenuScreen implements ActionListener
{
	/**
	 * update does nothing unless this is true and enabled2 is false; onShow sets both flags that
	 * way.
	 */
	public boolean enabled;
	public int bonusLevel;
	public int cursorRow;
	/**
	 * setTab sets width to cellWidth and height to the full screen height.
	 */
	public int width, height;
	private int rowHeight;
	private int columnWidth;
	/**
	 * scrollOffset is clamped to maxScroll whenever a row leaves the active state, so a shorter
	 * list after a tab change cannot leave it past the end.
	 */
	public int scrollOffset, scrollY;
	private int listLeft;
	private int colCount;
	private int maxScroll;
	private int savedScrolls[];
	/**
	 * setTab sets scrollX and scrollMinX from the chosen side, for example 172 and 0 for the left
	 * side.
	 */
	private int scrollMinX, scrollX;
	private static Image iconImage;
	public static Image backgroundImage;
	/**
	 * mode2 indexes allLabels and picks the case in update's switch; selectedIndex2 is the current
	 * tab within that mode.
	 */
	public int mode2, selectedIndex2;
	private int cellGap;
	/**
	 * Holds one remembered tab per mode2, or -1 when none is remembered, so reopening a mode
	 * returns to the last tab used there.
	 */
	private int itemOffsets[];
	/**
	 * Holds the caption pairs for the current mode's tabs; its length is the tab count used for
	 * layout, hit testing and wrap-around.
	 */
	private String currentItems[][];
	/**
	 * Holds the option indices that can be cycled in mode 21, tab 0; prepareSelection fills it.
	 */
	private int filteredIndices[];
	public String labels2[][];
	public int categoryIndices[];
	public int categoryCounts[];
	private static String labelSetA[][];
	private static String labelSetB[][];
	private static String labelSetC[][];
	private static String labelSetD[][];
	private String emptyNames[][];
	private String headerTexts[][];
	private String rechargeNamesTab[][];
	public String cells[][];
	/**
	 * Indexed by mode2, with one entry for each of the 30 modes from 0 to 29.
	 */
	public String allLabels[][][];
	private static Image arrowImage;
	public int itemCount;
	/**
	 * Holds one remembered row per tab; switching tabs copies the entry back into selectedIndex.
	 */
	private int itemStatus[];
	private Card selectedItem;
	private ItemSlot selectedInfo;
	public ItemSlot leftSlots[];
	public ItemSlot equipSlots[];
	public ItemList primaryList, secondaryList;
	public Card items[], altSkillList[];
	private Button popupMenu;
	private static Image boxImage;
	private static Image barImage;
	private static Image disabledButton;
	private static Image cornerImage;
	private static Image edgeImage;
	private static Image imgBack;
	private static Image scrollSelectedImage;
	private static Image buttonImage;
	private static Image bagIcon;
	public static Image arrowUp;
	public static Image arrowDown;
	private static Image gemImage;
	public static Image buaIcon0;
	private static Image buaIcon1;
	private static Image checkImage;
	public byte currentPage;
	public byte mode;
	public static int cellWidth;
	private static int listHeightCfg;
	private int busyTimer;
	private int areaX, areaY;
	public int areaWidth;
	private int areaHeight;
	public DetailView panel;
	/**
	 * selectedIndex is the highlighted row, -1 for none; chosenOption is the option within that
	 * row, -1 for none.
	 */
	private int selectedIndex, chosenOption;
	/**
	 * While true on a keypad device, update skips tab switching, so left and right keys move
	 * between options instead.
	 */
	private boolean allowNone;
	public boolean flagE, flagF;
	public boolean flagNewMessage;
	private int dragStartY, dragOffset;
	private int slotValues[];
	private boolean dragging, pressed;
	private int flingSpeed, flingDelay;
	private ChatMessage currentEntry;
	private String entryNames[][];
	private String titleText;
	public String title;
	public int count2;
	private int bx1, bx2;
	private boolean needsRefresh;
	public static String labels[];
	public boolean tabEnabled[];
	private boolean locked;
	private int lastPointerX, lastPointerY, moveCount, moveDelta;
	private int bottomY;
	public ItemList chatList;
	private String menuStrings[];
	public static Image frames[];
	private Character selectedSkill;
	private int frameStep, frameIndex;
	private int statIds[];
	private int statValues[];
	private static Image popupImage2;
	private static Image popupImage1;
	private boolean enabled2;
	public boolean active;
	private int popupX, popupY;
	public boolean active2;
	private int focusedButton;
	private String optionLabels[];
	private ItemList optionList;
	private String optionTexts[][];
	private byte optionType;
	public PopupDialog dialog;
	private boolean requestSent, responseReceived;
	private boolean confirmShown, closing;
	private static String commandLabels[];
	public ItemList friendList;
	private ItemList memberList;
	public ItemList bagList;
	private ClanMember selectedMember;
	private ItemList requestList;
	private String requestNames[];
	private int itemHeight, innerWidth;
	public int statPoints[];
	public short costs[];
	public byte levels[];
	private boolean compact;
	public boolean active3;
	public static String statusText;
	private int colors[];
	public static int gridX[];
	public static int gridY[];
	public static int gridSizes[];
	public static int costTable[];
	public ItemList guildList, allianceList;
	private boolean busy;
	public boolean confirm;
	private boolean loaded;
	private static String allNames[][];
	private int lastTab;
	public int tick;

	static
	{
		Static.regClass(47);
		// The static setup lives in a public method, so the shared images and tables can be
		// rebuilt by calling it again.
		cinitclone();
	}

	public static void cinitclone()
	{
		iconImage = GameCore.loadImage("/gui/icon.png");
		backgroundImage = GameCore.loadImage("/gui/stat.png");
		// Each inner pair is one tab's caption; the number of pairs becomes the tab count when
		// setTab selects the set.
		labelSetA
			= new String[][] {
				{"Rương", "Đồ"},
				{"Ba lô", ""},
				{"Hành", "Trang"}
			};
		labelSetB
			= new String[][] {
				{"Rương", "Đồ"},
				{"Ba lô", "",},
			};

		labelSetC
			= new String[][] {
				{"Ba lô", ""},
				{"Chức", "Năng"}
			};
		labelSetD
			= new String[][] {
				{"Trang", "bị"},
				{"Ba lô", ""},
				{"Rương", "Đồ"},
				{"Chức", "Năng"}
			};
		(new String[1][])[0] = new String[] {"Khu", "Vực"};
		(new String[1][])[0] = new String[] {"Bản", "đồ"};
		arrowImage = GameCore.loadImage("/gui2/22.png");
		
		int xs[] = {
			24, 28, 92, 81, 49, 80, 131, 154, 199, 85, 154, 208,
			218
		};
		
		int ys[] = {
			27, 63, 48, 96, 98, 131, 137, 95, 36, 203, 188, 167,
			123
		};
		
		int codes[] = {
			22, 7, 8, 9, 25, 11, 12, 13, 10, 31, 32, 33, 34
		};
		
		int w[] = {
			42, 26, 55, 29, 46, 115, 139, 188, 168, 145, 198,
			219, 203
		};
		
		int h[] = {
			62, 11, 110, 167, 208, 67, 37, 67, 9, 192, 202, 99,
			156
		};
		
		int tabIds[] = {
			21, 0, 1, 2, 24, 3, 4, 5, 6, 27, 28, 29, 30
		};
		// This is the panel width: setTab copies it into width, and the constructor derives
		// innerWidth from it.
		cellWidth = 176;
		listHeightCfg = 88;
		
		labels = (new String[] {
			"0", "100-1000", "1000-10000", "10000-50000"
		});
		popupImage2 = GameCore.loadImage("/gui2/imgPopup2.png");
		popupImage1 = GameCore.loadImage("/gui2/imgPopup1.png");
		commandLabels
			= new String[] {
				"", "Chọn chiến trường", "Chọn tiền cược", "Thoát"
		};

		
		
		int frameColors[][] = {
			{
				18687, 16869, 15052, 13235, 11161, 9344
			}, {
				45824, 39168, 32768, 26112, 19712, 13056
			}, {
				16744192, 15037184, 13395456, 11753728, 10046464, 8404992
			}, {
				13500671, 12058853, 10682572, 9371827, 7995545, 6684800
			}, {
				16711705, 15007767, 13369364, 11730962, 10027023, 8388621
			}
		};
		
		int frameOffsets[] = {
			2, 1, 1, 1, 1, 1
		};
		
		// Stored in allLabels at index 24, so mode 24 has the three tabs that update's case 24
		// handles.
		allNames
			= (new String[][] {
				Strings.firstTabNames, Strings.secondTabNames, Strings.thirdTabNames
		});
	}

	/**
	 * allLabels has to be built before initIndices runs, because initIndices sizes itemOffsets
	 * from it.
	 */
	public MenuScreen()
	{
		new Button(Strings.defaultLabel(), 0);
		// Texts
		labels2 = (new String[][] {
			{"Vật", "phẩm"},
			{"Trang", "bị"},
			{"Đặc", "biệt"},
			{"Biệt", "đội"}
		});

		String tmp[][] = {
			{"Vật", "phẩm"},
			{"Trang", "bị"},
			{"Đặc", "biệt"},
			{"Biệt", "đội"},
			{"Hành", "Trang"}
		};
		emptyNames
			= (new String[][] {
				{"", ""}
		});
		headerTexts
			= (new String[][] {
				{"Đính", "ngọc"},
				{"Nhập", "ngọc"}
		});
		rechargeNamesTab
			= (new String[][] {
				{"Đính", "ngọc"},
				{"Nhập", "ngọc"},
				{"Hành", "Trang"}
		});
		// Each position is a mode2 value. For example, modes 0 and 1 get the four labels2 tabs,
		// mode 5 gets labelSetA with three, mode 19 gets headerTexts with two, and mode 23 gets
		// labelSetD with four.
		allLabels
			= (new String[][][] {
				labels2,
				labels2,
				labelSetB,
				emptyNames,
				emptyNames,
				labelSetA,
				emptyNames,
				emptyNames,
				emptyNames,
				emptyNames,
				emptyNames,
				emptyNames,
				emptyNames,
				emptyNames,
				emptyNames,
				emptyNames,
				labelSetC,
				emptyNames,
				emptyNames,
				headerTexts,
				rechargeNamesTab,
				cells,
				emptyNames,
				labelSetD,
				allNames,
				emptyNames,
				emptyNames,
				emptyNames,
				emptyNames,
				emptyNames
		});
		busyTimer = 0;
		slotValues = new int[3];

		titleText = "";
		title = "";
		tabEnabled = new boolean[4];
		chatList = new ItemList("");
		// Holds six stat captions; statValues, costs and levels are sized from this array, so
		// index i refers to the same stat in all four.
		menuStrings
			= (new String[] {
				"Sinh lực",
				"Phòng thủ",
				"Tấn công",
				"May mắn",
				"Đồng đội",
				"Tốc độ"
		});
		statValues = new int[menuStrings.length];
		requestSent = false;
		responseReceived = false;
		confirmShown = false;
		closing = false;
		innerWidth = cellWidth - 2;
		costs = new short[menuStrings.length];
		levels = new byte[menuStrings.length];
		colors
			= (new int[] {
				43520, 14743570, 14155776
			});
		guildList = new ItemList("vMyGD");
		allianceList = new ItemList("vFriendGD");
		// Called here, after allLabels exists, so that setTab can read itemOffsets[mode2].
		initIndices();
		new Button("Tìm khu vực", this, 1094, null);
		// The popup button's position is set later, in onShow, according to the input type.
		popupMenu = new Button("", this, 1009, null);
		// These images are static and loaded only when still null, so every later instance reuses
		// the first load.
		if (boxImage == null)
		{
			boxImage = GameCore.loadImage("/gui2/tabshop0.png");
		}
		if (barImage == null)
		{
			barImage = GameCore.loadImage("/gui2/tabshop1.png");
		}
		if (disabledButton == null)
		{
			disabledButton = GameCore.loadImage("/gui2/tabshop2.png");
		}
		if (imgBack == null)
		{
			imgBack = GameCore.loadImage("/gui2/tabshops0.png");
		}
		if (scrollSelectedImage == null)
		{
			scrollSelectedImage = GameCore.loadImage("/gui2/tabshops1.png");
		}
		if (cornerImage == null)
		{
			cornerImage = GameCore.loadImage("/gui2/it.png");
		}
		if (buttonImage == null)
		{
			buttonImage = GameCore.loadImage("/gui2/itequip.png");
		}
		if (edgeImage == null)
		{
			edgeImage = GameCore.loadImage("/gui2/itf.png");
		}
		if (bagIcon == null)
		{
			bagIcon = GameCore.loadImage("/gui2/bd3.png");
		}
		if (arrowUp == null)
		{
			arrowUp = GameCore.loadImage("/imgMoney.png");
		}
		if (arrowDown == null)
		{
			arrowDown = GameCore.loadImage("/imgDiamond.png");
		}
		if (gemImage == null)
		{
			gemImage = GameCore.loadImage("/gui2/loa.png");
		}
		if (buaIcon0 == null)
		{
			buaIcon0 = GameCore.loadImage("/gui2/bua0.png");
		}
		if (buaIcon1 == null)
		{
			buaIcon1 = GameCore.loadImage("/gui2/bua1.png");
		}
		if (checkImage == null)
		{
			checkImage = GameCore.loadImage("/gui2/socket.png");
		}
	}

	/**
	 * Sets every mode to -1, meaning no remembered tab, so setTab starts that mode on tab 0.
	 */
	private void initIndices()
	{
		itemOffsets = new int[allLabels.length];
		for (int idx = 0; idx < itemOffsets.length; idx++)
		{
			itemOffsets[idx] = -1;
		}
	}

	/**
	 * Lays the panel out for side 0 (left) or 1 (right) and rebuilds the per-tab arrays for the
	 * current mode2; any other side leaves the area fields unchanged. With a screen width of 320,
	 * the right side gives areaWidth 172, areaX 148, bonusLevel 146, scrollX -496 and scrollMinX
	 * 144.
	 */
	private void setTab(int side)
	{
		selectedIndex2 = 0;
		if (itemOffsets[mode2] != -1)
		{
			selectedIndex2 = itemOffsets[mode2];
		}

		MenuScreen menu = this;
		width = cellWidth;
		height = GameCore.screenHeight;
		cursorRow = 0;
		rowHeight = 24;

		// busyTimer keeps the chosen side, and the branch below is picked from it.
		busyTimer = side;

		// 0 lays the panel out on the left, 1 on the right
		if (busyTimer == 0)
		{
			menu.areaX = 2;
			menu.areaY = 60;
			menu.areaWidth = menu.width - 4;
			menu.areaHeight = (menu.height - 81);
			menu.scrollX = menu.areaWidth;
			menu.scrollMinX = 0;
			menu.bonusLevel = 0;
		}
		else if (menu.busyTimer == 1)
		{
			menu.areaWidth = menu.width - 4;
			menu.areaX = (GameCore.screenWidth - menu.areaWidth);
			menu.areaY = 60;
			menu.areaHeight = (menu.height - 81);
			menu.bonusLevel = menu.areaX - 2;
			menu.scrollX = -(GameCore.screenWidth + menu.width);
			menu.scrollMinX = (GameCore.screenWidth - menu.width);
		}
		// mode2 must already be set, because the tab set is read from it here.
		currentItems = allLabels[mode2];
		// More than four tabs narrows each column to 35 pixels. cellGap uses integer division:
		// four tabs of 42 give (176-168)/5 = 1, and three tabs give 50/4 = 12.
		if (currentItems.length > 4)
		{
			columnWidth = 35;
		}
		else
		{
			columnWidth = 42;
		}

		cellGap = (width - currentItems.length * columnWidth) / (currentItems.length + 1);
		itemStatus = new int[currentItems.length];
		itemStatus = new int[currentItems.length];
		savedScrolls = new int[currentItems.length];
		for (int idx = 0; idx < currentItems.length; idx++)
		{
			// On touch screens no row starts highlighted (-1); on keypads the first row does (0).
			itemStatus[idx] = (GameCore.touchScreen ? -1 : 0);
		}

		// Outside modes 19 and 20, each of the four socket slots is emptied and its inventory item
		// is unmarked; this needs socketSlots to have at least four entries.
		if (mode2 != 19 && mode2 != 20)
		{
			if (Character.socketSlots[0] != null)
			{
				Character.inventory[Character.socketSlots[0].inventoryIndex].selected = false;
				Character.socketSlots[0] = null;
			}
			if (Character.socketSlots[1] != null)
			{
				Character.inventory[Character.socketSlots[1].inventoryIndex].selected = false;
				Character.socketSlots[1] = null;
			}
			if (Character.socketSlots[2] != null)
			{
				Character.inventory[Character.socketSlots[2].inventoryIndex].selected = false;
				Character.socketSlots[2] = null;
			}
			if (Character.socketSlots[3] != null)
			{
				Character.inventory[Character.socketSlots[3].inventoryIndex].selected = false;
				Character.socketSlots[3] = null;
			}
		}
	}

	/**
	 * itemHeight is copied from rowHeight, so setTab should run first. On touch screens the popup
	 * button sits at the top, near x 156; otherwise it sits 19 pixels in from the bottom-right
	 * corner.
	 */
	public final void onShow()
	{
		itemHeight = rowHeight;

		focusedButton = -1;
		frameStep = 1;
		if (GameCore.touchScreen)
		{
			popupMenu.x = 156;
			popupMenu.y = 3;
		}
		else
		{
			popupMenu.x = GameCore.screenWidth - 19;
			popupMenu.y = GameCore.screenHeight - 19;
		}
		enabled = true;
		enabled2 = false;

		MenuScreen saved = GameCore.firstMenu;
	}

	public final void update()
	{
		if (enabled2)
		{
			return;
		}

		if (!enabled)
		{
			return;
		}

		if (GameState.paused)
		{
			return;
		}

		// While a dialog is visible it takes the frame, and keys and pointer are cleared so the
		// panel does not also react to them.
		if (dialog != null && dialog.visible)
		{
			dialog.update();
			GameCore.resetKeys();
			GameCore.resetPointer();
			return;
		}

		// The back key first leaves an active row, and closes the panel only when no row is
		// active.
		if (GameCore.keys[13])
		{
			if (active)
			{
				cancelAction();
			}
			else
			{
				close();
			}

			GameCore.resetKeys();
			return;
		}

		// Activates the selected row only when one exists, and resets the fling and move counters
		// for the new active state.
		if (GameCore.keys[12] || GameCore.keys[5])
		{
			if (!active && selectedIndex != -1)
			{
				active = true;
				flingSpeed = 1;
				bottomY = 0;
				moveDelta = 0;
				moveCount = 0;
				GameCore.resetKeys();
			}
		}

		// The condition reduces to a touch screen or allowNone being false, so only keypad devices
		// with allowNone set skip tab switching.
		if (!GameCore.touchScreen && !allowNone || GameCore.touchScreen)
		{
			MenuScreen menu = this;
			int prevIndex = selectedIndex2;
			if (!menu.active)
			{
				// Moving right past the last tab stays on it and hands focus to the second menu
				// when one exists; otherwise it wraps to tab 0.
				if (GameCore.keys[6])
				{
					menu.selectedIndex2++;
					if (menu.selectedIndex2 >= menu.currentItems.length)
					{
						if (GameCore.secondMenu != null)
						{
							menu.selectedIndex2 = menu.currentItems.length - 1;
							GameCore.secondMenuFocused = true;
						}
						else
						{
							menu.selectedIndex2 = 0;
						}
					}

					menu.selectedIndex = menu.itemStatus[menu.selectedIndex2];
					menu.itemOffsets[menu.mode2] = menu.selectedIndex2;
					GameCore.keys[6] = false;
				}

				if (GameCore.keys[4])
				{
					// Moving left wraps from the first tab to the last, and always takes focus
					// back from the second menu.
					menu.selectedIndex2--;
					if (menu.selectedIndex2 < 0)
					{
						menu.selectedIndex2 = menu.currentItems.length - 1;
					}

					if (GameCore.secondMenuFocused)
					{
						GameCore.secondMenuFocused = false;
					}

					menu.selectedIndex = menu.itemStatus[menu.selectedIndex2];
					menu.itemOffsets[menu.mode2] = menu.selectedIndex2;
					GameCore.keys[4] = false;
				}

			}

			// Tab idx is hit-tested at x = idx*columnWidth + (idx+1)*cellGap, y 2, height 25; with
			// a width of 42 and a gap of 1, tab 2 spans x 87 to 128.
			if (GameCore.pointerReleased)
			{
				int offset = 0;
				for (int idx = 0; idx < menu.currentItems.length; idx++)
				{
					offset += menu.cellGap;
					if (GameCore.isPointerIn(idx * menu.columnWidth + offset, 2, menu.columnWidth, 25))
					{
						menu.selectedIndex2 = idx;
						menu.itemOffsets[menu.mode2] = idx;
						GameCore.pointerReleased = false;
						menu.selectedIndex = menu.itemStatus[menu.selectedIndex2];
						break;
					}
				}

			}

			// The per-mode reload below runs only when the tab actually changed during this frame.
			if (prevIndex != menu.selectedIndex2)
			{
				switch (menu.mode2)
				{
					case 0:
					case 1:
						// resetTab rebuilds the list, but the horizontal scroll from before is
						// written back into both scroll fields so the panel does not jump.
						int savedScroll = menu.scrollX;
						menu.resetTab();
						menu.scrollMinX = savedScroll;
						menu.scrollX = savedScroll;
						break;
					case 2:
						if (menu.selectedIndex2 == 0)
						{
							menu.setItemsForTab0();
						}
						else
						{
							menu.itemCount = Character.bagItems.length;
							menu.recalcScrollRange();
						}
						break;

					case 5:
						menu.setItemsForTab2();
						break;

					// Tab 0 lists bag items and tab 1 lists the commands; recalcScrollRange then
					// refits the scroll bounds to the new count.
					case 16:
						if (menu.selectedIndex2 == 0)
						{
							menu.itemCount = Character.bagItems.length;
						}
						else
						{
							menu.itemCount = commandLabels.length;
						}
						menu.recalcScrollRange();
						break;

					case 18:
						menu.loadTopPage();
						break;

					case 19:
						if (menu.selectedIndex2 == 0)
						{
							menu.itemCount = Character.socketSlots.length;
						}
						else
						{
							menu.itemCount = Character.mergeSlots.length;
						}
						menu.recalcScrollRange();
						break;

					case 20:
						if (menu.selectedIndex2 == 0)
						{
							menu.itemCount = Character.socketSlots.length;
						}
						else
						{
							if (menu.selectedIndex2 == 1)
							{
								menu.itemCount = Character.mergeSlots.length;
							}
							else
							{
								menu.showExtraItems();
							}
						}
						menu.recalcScrollRange();
						break;

					// active3 is cleared on every tab change in this mode, and each of tabs 0 to 3
					// loads its own list.
					case 21:
						menu.active3 = false;
						if (menu.selectedIndex2 == 0)
						{
							menu.startSession();
						}
						if (menu.selectedIndex2 == 1)
						{
							menu.resetQuestList();
						}
						if (menu.selectedIndex2 == 2)
						{
							menu.resetList();
						}
						if (menu.selectedIndex2 == 3)
						{
							MenuScreen sub = menu;
							sub.allowNone = false;
							sub.itemCount = 0;
							// Without an alternative list, itemCount stays 0 and the selection and
							// scroll are left as they were.
							if (sub.altSkillList != null)
							{
								sub.itemCount = sub.altSkillList.length;
								new StringBuffer("currListLent= ").append(sub.altSkillList.length);
								Debug.log();
								sub.chosenOption = -1;
								sub.selectedIndex = -1;
								sub.recalcScrollRange();
								sub.scrollOffset = 0;
								sub.scrollY = 0;
							}
						}
						break;
						
					case 23:
						if (menu.selectedIndex2 == 0)
						{
							menu.showExtraItems();
						}
						else
						{
							if (menu.selectedIndex2 == 1)
							{
								menu.itemCount = Character.bagItems.length;
							}
							else
							{
								if (menu.selectedIndex2 == 2)
								{
									menu.itemCount = Character.chestItems.length;
								}
								else
								{
									menu.itemCount = commandLabels.length;
								}
							}
						}
						menu.recalcScrollRange();
						break;
					// In mode 24, tab 0 acts differently depending on whether this instance is the
					// first or the second menu.
					case 24:
						if (menu.selectedIndex2 == 0)
						{
							if (menu.equals(GameCore.firstMenu))
							{
								menu.showExtraItems();
							}
							else if (menu.equals(GameCore.secondMenu))
							{
								menu.setTab(0);
							}
						}
						if (menu.selectedIndex2 == 1)
						{
							menu.setTab(1);
						}
						if (menu.selectedIndex2 == 2)
						{
							menu.setTab(0);
						}
						break;
				}
				// The row is read again after the reload, and an active row is dropped so a
				// shorter list cannot keep a stale scroll.
				menu.selectedIndex = menu.itemStatus[menu.selectedIndex2];
				if (menu.active)
				{
					menu.active = false;
					menu.bottomY = 0;
					menu.moveDelta = 0;
					if (menu.scrollOffset > menu.maxScroll)
					{
						menu.scrollOffset = menu.maxScroll;
					}

				}
				// All input is cleared, so the press that switched tabs does not also act on the
				// new tab.
				GameCore.resetPointer();
				GameCore.resetKeys();
				GameCore.resetDrag();
			}
		}

		switch (mode2)
		{
			// Mode 21, tab 0 cycles chosenOption with left and right after the usual input
			// handling. Row 0 wraps across filteredIndices, and rows from 2 upward wrap across the
			// entry's actions when flagF is set. For example, with 3 indices, moving left from 0
			// gives 2.
			case 21:
				this.handleInput();
				if (selectedIndex2 == 0)
				{
					MenuScreen menu = this;
					if (selectedIndex == -1)
					{
						menu.chosenOption = -1;
						return;
					}
					if (menu.filteredIndices != null)
					{
						if (GameCore.keys[4])
						{
							menu.currentEntry = menu.findSelectedEntry();
							menu.chosenOption--;
							if (menu.selectedIndex == 0 && menu.chosenOption < 0)
							{
								menu.chosenOption = menu.filteredIndices.length - 1;
							}

							// currentEntry may be null here when selectedIndex is past the message
							// list, so it is checked before its actions are read.
							if (menu.selectedIndex > 1 && menu.flagF && menu.currentEntry != null && menu.currentEntry.actions != null && menu.chosenOption < 0)
							{
								menu.chosenOption = menu.currentEntry.actions.length - 1;
							}

							GameCore.keys[4] = false;
							return;
						}

						if (GameCore.keys[6])
						{
							menu.currentEntry = menu.findSelectedEntry();
							menu.chosenOption++;
							if (menu.selectedIndex == 0 && menu.chosenOption > menu.filteredIndices.length - 1)
							{
								menu.chosenOption = 0;
							}

							if (menu.selectedIndex > 1 && menu.flagF && menu.currentEntry != null && menu.currentEntry.actions != null && menu.chosenOption > menu.currentEntry.actions.length - 1)
							{
								menu.chosenOption = 0;
							}
							GameCore.keys[6] = false;
						}
						return;
					}
				}
				break;
			default:
				this.handleInput();
				break;
		}
		return;
	}

	/**
	 * Rows 0 and 1 are not messages, so row r maps to entry r-2. With 5 entries, row 6 returns
	 * entry 4, and row 7 returns null.
	 */
	private ChatMessage findSelectedEntry()
	{
		if (selectedIndex < 2)
		{
			return null;
		}

		if (selectedIndex > ChatMessage.entries.size() + 1)
		{
			return null;
		}
		else
		{
			return (ChatMessage) ChatMessage.entries.elementAt(selectedIndex - 2);
		}
	}

	/**
	 * Converts the pointer's x into an option index for mode 21, tab 0. Row 0 centres its options,
	 * so with areaX 2, areaWidth 172, 3 names and width 42, top is 25 and x 100 gives option 1.
	 * Action buttons are right-aligned instead, so with 2 actions top is 92 and x 140 gives 1.
	 */
	private void updateScrollBounds()
	{
		if (selectedIndex2 == 0 && mode2 == 21)
		{
			if (selectedIndex == -1)
			{
				return;
			}

			int top = 0;
			if (selectedIndex == 0)
			{
				top = areaX + areaWidth / 2 - entryNames.length * columnWidth / 2;
				chosenOption = (GameCore.pointerX - top) / columnWidth;
			}
			else
			{
				currentEntry = findSelectedEntry();
				if (currentEntry != null)
				{
					if (currentEntry.actions != null)
					{
						// action buttons are 40 pixels wide, aligned to the right edge
						top = areaX + areaWidth - 2 - currentEntry.actions.length * 40;
						chosenOption = (GameCore.pointerX - top) / 40;
					}

					if (currentEntry.type == 2)
					{
						Debug.log();
						itemHeight = rowHeight;
					}
				}
			}

			// A pointer left of the first option clears the choice. For row 1, top stays 0, so
			// only a negative x changes chosenOption.
			if (GameCore.pointerX < top)
			{
				chosenOption = -1;
			}

		}
	}

	/**
	 * Modes 28 and 29 close the whole panel. Any other mode only leaves the active row and pulls
	 * scrollOffset back within maxScroll.
	 */
	public final void cancelAction()
	{
		if (mode2 == 28 || mode2 == 29)
		{
			GameCore.pointerReleased = false;
			close();
			return;
		}

		GameCore.pointerReleased = false;
		active = false;
		if (scrollOffset > maxScroll)
		{
			scrollOffset = maxScroll;
		}
		bottomY = 0;
		moveDelta = 0;
	}

	/**
	 * Row 0 makes every entryNames index selectable and sets allowNone, which blocks keypad tab
	 * switching. Row 1 clears allowNone. Rows from 2 upward get a single option unless flagE is
	 * set, in which case filteredIndices keeps its earlier contents and allowNone stays false.
	 */
	private void prepareSelection()
	{
		if (mode2 == 21 && selectedIndex2 == 0)
		{
			allowNone = false;
			new StringBuffer("select= ").append(selectedIndex);
			Debug.log();
			if (selectedIndex == 0)
			{
				filteredIndices = new int[entryNames.length];

				for (int idx = 0; idx < filteredIndices.length; idx++)
				{
					filteredIndices[idx] = idx;
				}

				allowNone = true;
			}
			else
			{
				if (selectedIndex == 1)
				{
					allowNone = false;
				}
				else
				{
					if (flagE)
					{
						return;
					}
					if (selectedIndex > 0)
					{
						filteredIndices = new int[1];
						for (int idx = 0; idx < filteredIndices.length; idx++)
						{
							filteredIndices[idx] = idx;
						}

						allowNone = true;
					}
				}
			}
		}
	}

}
