/*
 * Runs a scrolling, multi-tab list menu one frame at a time. updateState eases the vertical
 * scroll, the horizontal slide and a header offset toward their targets with integer springs, and
 * turns a drag past either end of the list into a page request. After a short selection delay it
 * acts on the selected row, choosing the action from mode2 and the current tab selectedIndex2.
 * Many rows build a context list in shopMenu whose Dialog entries carry this object and a numeric
 * action code; others send requests through MessageSender or flip shared static settings directly.
 * The motion steps run on every call, before the early returns for mode 28, a visible InfoPopup or
 * a visible overlay, so movement continues underneath popups.
 */
package game;

import game.coreLG.GameCore;
import game.coreLG.MyMidlet;

import javax.microedition.lcdui.Image;

/**
 * Holds the menu's state and its per-frame logic; as an ActionListener it is passed into every
 * Dialog entry it builds here.
 */
public final class MenuScreen implements ActionListener {

	public  boolean       enabled;
	public  int           bonusLevel;
	public  int           height;
	public  int           width;
	public  int           offsetX;
	/**
	 * Pixel height of one list row; the keep-visible check and the mode 17 header offset both
	 * scale row indices by it.
	 */
	private int           rowHeight;
	/**
	 * Target vertical scroll: a fling moves it directly and clamps it to 0..maxScroll, and scrollY
	 * is then eased toward it.
	 */
	public  int           scrollOffset;
	/**
	 * Displayed vertical scroll; it can pass below 0 or above maxScroll while overscrolling, and
	 * going more than 50 pixels past either end triggers a page request.
	 */
	public  int           scrollY;
	/**
	 * Spring carry for scrollY; after each step only its low four bits remain, which is the
	 * remainder lost by the shift right by 4.
	 */
	private int           scrollVelocity;
	private int           scrollDelta;
	/**
	 * Largest resting scroll value; both the fling clamp and the +50 bottom overscroll test use
	 * it.
	 */
	private int           maxScroll;
	private int[]         savedScrolls;       // Scroll position kept per tab
	/**
	 * Horizontal slide target; setting it to areaWidth slides the menu out.
	 */
	private int           scrollMinX;
	/**
	 * Current horizontal slide position, eased toward scrollMinX whenever the menu is not being
	 * dragged.
	 */
	private int           scrollX;
	/**
	 * The fire handler switches on this value; mode 28 also short-circuits updateState, and mode 7
	 * clears the shared frames once the menu hides.
	 */
	public  int           mode2;
	public  int           selectedIndex2;     // Current tab
	private int[]         itemOffsets;
	private String[][]    cellTexts;
	public  String[][]    tabLabels;
	public  int[]         tabPageCounts;      // Number of pages per tab
	public  int[]         tabPages;           // Current page per tab
	/**
	 * Row count of the current view; the fire handlers treat selectedIndex >= itemCount as no
	 * selection. Clan views set it to a list size plus 2, leaving room for rows 0 and 1.
	 */
	public  int           itemCount;
	private int[]         savedSelections;    // Selection kept per tab
	private Item          selectedItem;
	private ItemSlot      selectedInfo;
	public  ItemSlot[]    leftSlots;
	public  ItemSlot[]    equipSlots;
	public  ObjectList    primaryList;
	public  ObjectList    secondaryList;
	public  Item[]        items;
	public  Item[]        altSkillList;
	private static Image  buaIcon1;
	private static Image  buaIcon2;
	private static Image  buaIcon3;
	public  static Image  buaIcon4;
	public  static Image  buaIcon5;
	/**
	 * Clan shop page currently shown; overscroll requests wrap between 0 and pageCount - 1.
	 */
	public  byte          currentPage;
	public  byte          pageCount;
	public  static int    staticIndex;
	/**
	 * Must be zero before the menu can disable itself after sliding out.
	 */
	private int           busyTimer;
	private int           pressTimer;
	public  int           areaWidth;
	private int           areaHeight;
	/**
	 * Selected row, or -1 for none; -1 also parks the header spring at 0.
	 */
	private int           selectedIndex;
	/**
	 * Which header option is picked on row 0 of the clan views; each value leads to a different
	 * action.
	 */
	private int           chosenOption;
	public  boolean       showClanList;
	public  boolean       showMessages;
	public  boolean       showMembers;
	/**
	 * While true, the slide spring, the scroll spring and the fling step are all skipped.
	 */
	private boolean       dragging;
	/**
	 * Frames left before the current selection is acted on; the action runs on the call where the
	 * count reaches 0.
	 */
	private int           fireDelay;
	/**
	 * Fling velocity in hundredths of a pixel per frame.
	 */
	private int           flingSpeed;
	private ChatMessage   currentEntry;
	private String[][]    entryNames;
	private String        labelText;
	public  String        title;
	private int           slideDelta;
	private int           slideVelocity;
	/**
	 * Allows one overscroll page request; it is cleared as soon as a request is sent.
	 */
	private boolean       pageSwipeEnabled;
	public  boolean[]     tabFlags;
	private boolean       acceptMode;
	/**
	 * Header offset, eased toward bottomY while active is set.
	 */
	private int           animOffset;
	private int           bottomY;
	public  ObjectList    chatList;
	private String[]      optionLabels;
	public  static Image[] frames;
	private int           spendablePoints;
	private static Image  buaIcon6;
	/**
	 * One-shot request to slide the menu out; the next updateState consumes it.
	 */
	private boolean       enabled2;
	public  boolean       active;
	private int           animDelta;
	private int           animVelocity;
	private int           holdCounter;
	/**
	 * Context list rebuilt for the selected row; the fire handler creates a new list each time
	 * instead of clearing the old one.
	 */
	private ObjectList    shopMenu;
	/**
	 * Purchase layout for the mode 0 and 1 shop. A value of 1 offers quantity or currency choices,
	 * 0 offers a single buy or currency choices, and any other value adds no buy entries.
	 */
	private byte          shopMode;
	public  OverlayPanel  overlay;
	/**
	 * In mode 16 with five command rows, row 0 forwards the first of these four flags that is set,
	 * checked in the order 15000, 15002, 15004, 15005, together with Session data. If none is set,
	 * that row only closes the menu.
	 */
	private boolean       sendsCode15000;
	private boolean       sendsCode15002;
	private boolean       sendsCode15004;
	private boolean       sendsCode15005;
	/**
	 * Mode 16 reads only the length of this array. With 4 labels the rows map to four commands;
	 * otherwise a fifth, leading row shifts the others down by one.
	 */
	private static String[] commandLabels;
	public  ObjectList    noticeList;
	private ObjectList    friendMenuList;
	public  ObjectList    rewardList;
	private LocalizedText selectedProfile;
	private ObjectList    rankList;
	private String[]      mapLabels;
	/**
	 * Pixels above the first row; it is added to a row's position when checking whether the row
	 * still fits inside areaHeight.
	 */
	private int           listTopOffset;
	private int           visibleRows;
	/**
	 * Server tab id sent with page requests for the tab at the same index.
	 */
	public  int[]         tabIds;
	public  short[]       costs;
	public  byte[]        tabKinds;
	public  boolean       confirm;
	public  static String notice;
	/**
	 * Id for each mode 25 row; compared with MapScreen.currentId to decide whether a request is
	 * needed.
	 */
	public  static int[]  choiceIds;
	public  ObjectList    guildList;
	public  ObjectList    allianceList;
	public  boolean       refreshPending;

	/**
	 * Called once per frame. It advances every spring and the fling, handles overscroll paging,
	 * then returns early if a mode, popup or overlay says so. Otherwise it counts down fireDelay
	 * and, on the frame the count hits zero, runs the selected row's action and scrolls that row
	 * into view.
	 */
	public final void updateState() {
		
		// Tiến hành điều chỉnh cuộn bằng hiệu ứng đàn hồi
		if(selectedIndex == -1){
			// No selection puts the header target and the header offset both back at 0.
			bottomY = 0;
			animOffset = 0;
		} else if (active && animOffset != bottomY) {
			// The header spring moves about a quarter of the remaining gap each frame, with the
			// masked carry keeping the remainder of the division by 16. Example: target 100,
			// offset 0, carry 0 gives a delta of 400, so the offset moves 25 and the carry becomes
			// 0. Next frame the delta is 300, the offset moves 18 to 43, and the carry becomes 12.
			animDelta = bottomY - animOffset << 2;
			animVelocity += animDelta;
			animOffset += animVelocity >> 4;
			animVelocity &= 0xf;
		}
		
		// holdCounter only counts down on touch devices and stops at 0.
		if (GameCore.isTouch && holdCounter > 0)
			holdCounter--;
		
			// Dragging past either end switches to the previous or next page
			if(pageCount > 1 && pageSwipeEnabled && !InfoPopup.visible){
				// Dragging more than 50 pixels above the top requests the previous clan shop page,
				// wrapping from page 0 to the last page. For example, with pageCount 3 and
				// currentPage 0, page 2 is sent.
				if(scrollY < -50){
					
					// Cleared before sending, so a held overscroll sends a single request and the
					// per-tab block below is skipped on this frame.
					pageSwipeEnabled = false;
					if(currentPage <= 0){
						MessageSender.getInstance().sendClanShopPage((byte) (pageCount - 1));						
					} else {
						MessageSender.getInstance().sendClanShopPage((byte) (currentPage - 1));												
					}
				} else if (scrollY > maxScroll + 50) {
					
					pageSwipeEnabled = false;
					// Past the bottom end the next page is requested, wrapping from the last page
					// back to 0.
					if(currentPage >= pageCount - 1){
						MessageSender.getInstance().sendClanShopPage((byte) 0);						
					} else {
						MessageSender.getInstance().sendClanShopPage((byte) (currentPage + 1));												
					}
				}
			}

			// The same paging for shop tabs of the main menu in mode 0, using the tab's own page
			// counter and its tabIds entry. The extra tab at index shopItems.length is excluded by
			// the bound.
			if(mode2 == 0 && pageSwipeEnabled && equals(GameCore.mainMenu) && selectedIndex2 < Fighter.shopItems.length) {
				if(tabPageCounts[selectedIndex2] > 1 && !InfoPopup.visible && tabPageCounts[selectedIndex2] > 1){
					
					if(scrollY < -50){
						pageSwipeEnabled = false;
						if(tabPages[selectedIndex2] <= 0){
							// Wraps to this tab's last page; for example, with tabPageCounts 4 and
							// tabPages 0, page 3 is sent.
							MessageSender.getInstance().sendTabPage((byte) tabIds[selectedIndex2], (byte) (tabPageCounts[selectedIndex2] - 1));						
						} else {
							MessageSender.getInstance().sendTabPage((byte) tabIds[selectedIndex2], (byte) (tabPages[selectedIndex2] - 1));												
						}
					} else if (scrollY > maxScroll + 50) {
						pageSwipeEnabled = false;
						if(tabPages[selectedIndex2] >= tabPageCounts[selectedIndex2] - 1){
							MessageSender.getInstance().sendTabPage((byte) tabIds[selectedIndex2], (byte) 0);						
						} else {
							MessageSender.getInstance().sendTabPage((byte) tabIds[selectedIndex2], (byte) (tabPages[selectedIndex2] + 1));												
						}
					}
				}
			}
			
			
			if (scrollX != scrollMinX && !dragging) {
				// Cập nhật quán tính trượt của màn hình 
	            slideDelta = scrollMinX - scrollX << 2; 
	            slideVelocity += slideDelta;
				scrollX += slideVelocity >> 3;
				slideVelocity &= 0xf;
			}
			// Snaps once within 10 pixels so the slide ends exactly on its target and the hide
			// test below can pass.
			if (Math.abs(scrollMinX - scrollX) < 10)
				scrollX = scrollMinX;
			
			if (enabled2) {
				enabled2   = false;
				// Sends the slide target off to the right edge; the menu hides once it gets there.
				scrollMinX = areaWidth;
			}
			
			// Hides the menu only after both the target and the position are within 10 pixels of
			// areaWidth and busyTimer is idle.
			if (scrollMinX >= areaWidth - 10 && scrollX >= areaWidth - 10 && busyTimer == 0) {
				enabled    = false;
	    		
	    		if (mode2 == 7)
	    			frames = null;
			}
			
			
			
			if (flingSpeed != 0 && !dragging) {
				// Moves the target by a hundredth of the fling speed; e.g. a speed of 1000 moves
				// 10 pixels this frame.
				scrollOffset += flingSpeed / 100;
				// When the result is out of range it is clamped, and scrollY is left for the
				// spring to ease back instead of jumping to it.
				if (scrollOffset < 0)
					scrollOffset = 0;
				else if (scrollOffset > maxScroll)
					scrollOffset = maxScroll;
				else 
					scrollY = scrollOffset;
				// Decays by a tenth per frame, e.g. 1000, 900, 810, and stops the fling once it
				// falls inside -100..100.
				flingSpeed = flingSpeed * 9 / 10;
				if (flingSpeed < 100 && flingSpeed > -100)
					flingSpeed = 0;
			}
			
			if (scrollY != scrollOffset && !dragging)
			{
				// Same quarter-of-the-gap spring as the header, applied to scrollY toward
				// scrollOffset.
				scrollDelta = scrollOffset - scrollY << 2;
				scrollVelocity += scrollDelta;
				scrollY += scrollVelocity >> 4;
				scrollVelocity &= 0xf;
			}
			// Stores the scroll for the current tab on every frame, so savedScrolls must have an
			// entry for each tab index.
			savedScrolls[selectedIndex2] = scrollY;
			
			// Mode 28 forces the first row selected and active, and skips popup handling and
			// firing entirely.
			if(mode2 == 28){
				active = true;
				selectedIndex = 0;
				return;
			}
			
			// An open InfoPopup freezes selection handling while the motion above keeps running.
			if(InfoPopup.visible)
				return;
			
			// A visible overlay takes over the frame's input handling.
			if (overlay != null && overlay.visible) {
				overlay.update();
				return;
			}
			
			if (fireDelay > 0) {
				fireDelay--;
				if (fireDelay == 0) {
					// The selection is saved for this tab before the action runs.
					savedSelections[selectedIndex2] = selectedIndex;
					new StringBuffer("DO FIRE AT ").append(selectedIndex);
					DebugLog.trace();
					switch (mode2) {
					
						case 0:
				        case 1:
				            // The tab just past the shop tabs holds equipment rather than shop
				            // items.
				            if (selectedIndex2 == Fighter.shopItems.length) {
				                showEquipMenu();
				                break;
				            }
				            if (selectedIndex == -1 || selectedIndex >= itemCount) {
				                break;
				            }
				            shopMenu = new ObjectList("cmd do fire shop");
				            // itemCount has already bounded the row, and this branch only runs for
				            // tabs below shopItems.length.
				            selectedItem = Fighter.shopItems[selectedIndex2][selectedIndex];
				            
				            // An item with a coin or gem price of zero or less gets quantity
				            // choices 1, 10 and 50 under codes 1020 to 1022; an item priced in
				            // both currencies gets coin 1101 and gem 1102 instead.
				            if (shopMode == 1 && selectedItem != null) {
				                if (selectedItem.coinPrice <= 0 || selectedItem.gemPrice <= 0) {
				                	shopMenu.addElement(new Dialog(Strings.buyText() + " 1", this, 1020, selectedItem));
				                	shopMenu.addElement(new Dialog(Strings.buyText() + " 10", this, 1021, selectedItem));
				                	shopMenu.addElement(new Dialog(Strings.buyText() + " 50", this, 1022, selectedItem));
				                } else {
				                	shopMenu.addElement(new Dialog(Strings.buyText() + " " + Strings.coinText(), this, 1101, selectedItem));
				                	shopMenu.addElement(new Dialog(Strings.buyText() + " " + Strings.gemText(), this, 1102, selectedItem));
				                }
				            }
				            // Single-purchase layout: one buy entry under 1020, or the coin and
				            // gem pair when both prices are positive.
				            if (shopMode == 0 && selectedItem != null) {
				            	if(selectedItem.coinPrice <= 0 || selectedItem.gemPrice <= 0){
				            		shopMenu.addElement(new Dialog(Strings.buyText(), this, 1020, selectedItem));
				            	} else {
				            		shopMenu.addElement(new Dialog(Strings.buyText() + " " + Strings.coinText(), this, 1101, selectedItem));
					                shopMenu.addElement(new Dialog(Strings.buyText() + " " + Strings.gemText(), this, 1102, selectedItem));
				            	}
				            }
				            // Item info is shown even when no buy entries were added.
				            if (selectedItem != null) {
				            	showItemInfo(selectedItem);
				            }
				            {
				            	boolean touch = GameCore.isTouch;
				            }
				            break;
					
						case 2:
							if (selectedIndex2 == 0) {
								showTakeOutMenu();
								break;
							}
							if (selectedIndex2 == 1) {
								showBagItemMenu();
							}
							break;
					
						case 4:
							showEquipMenu();
							break;
					
						case 5:
							if (selectedIndex2 == 0) {
								showTakeOutMenu();
								break;
							}
							if (selectedIndex2 == 1) {
								showBagItemMenu();
								break;
							}
							showEquipMenu();
							break;
					
						case 6:
							if (selectedIndex != -1) {
								ChatEntry chatEntry = (ChatEntry) chatList.elementAt(selectedIndex);
								shopMenu = new ObjectList("cmd do fire mail");
								// Row 0 is the chat entry and gets only code 1035; mail rows get
								// read, send and reply, and delete too unless the sender name is
								// ADMIN.
								if (selectedIndex > 0) {
									shopMenu.addElement(new Dialog(Strings.mailReadText(), this, 1030, null));
									shopMenu.addElement(new Dialog(Strings.mailSendText(), this, 1031, null));
									shopMenu.addElement(new Dialog(Strings.mailReplyText(), this, 1032, chatEntry));
									if (!chatEntry.name.equals("ADMIN")) {
										shopMenu.addElement(new Dialog(Strings.mailDeleteText(), this, 1033, chatEntry));
									}
								} else {
									shopMenu.addElement(new Dialog("Chat", this, 1035, null));
								}
								// The header line starts with the same bar-delimited markup used
								// by the other layoutLines calls, followed by the entry's chatId.
								layoutLines("|0|1|" + chatEntry.chatId, null);
							}
							break;
					
						case 7:
							if (selectedIndex == -1 || selectedIndex >= itemCount)
								break;
							// With no points left this shows an alert and builds no menu.
							if (spendablePoints <= 0) {
								GameCore.showAlert("Bạn hãy tiếp tục chiến đấu để có thêm điểm tiềm năng.");
								break;
							}
							shopMenu = new ObjectList("cmd dofire level");
							if (spendablePoints > 0)
								shopMenu.addElement(new Dialog("Tăng", this, 1060, null));
							if (GameCore.isTouch)
								;
							if (spendablePoints > 0)
								layoutLines("", null);
							break;
					
						case 8: {
							// Clears the private chat flag and resets active, the scroll target
							// and the header spring before acting.
							TrainingScreen.privateChat = false;
							active = false;
							if (scrollOffset > maxScroll)
								scrollOffset = maxScroll;
							bottomY = 0;
							animOffset = 0;
							if (selectedIndex == -1)
								break;
							// Row 0 is handled through this listener's own action code 1094.
							if (selectedIndex == 0) {
								handleAction(1094, null);
								break;
							}
							ListCell pairObj = (ListCell) rewardList.elementAt(selectedIndex);
							// A listId of -1 makes the row inert. An entryId of -1 sends an action
							// for entryType; any other entryId requests extra data for that list
							// and entry.
							if (pairObj.listId != -1) {
								if (pairObj.entryId == -1) {
									MessageSender.getInstance().sendAction((byte) 1, pairObj.entryType, null);
								}
								new StringBuffer(String.valueOf(Strings.receiveText())).append(" ").append(pairObj.entryId);
								// These shared fields are set before InfoPopup.show so the popup
								// can use them.
								DialogPanel.current = pairObj.listId;
								DialogPanel.itemMap = pairObj.entryType;
								if (pairObj.entryId != -1) {
									MessageSender.getInstance().sendExtraData(pairObj.listId, pairObj.entryId, "");
								}
								InfoPopup.show();
							}
							break;
						}
					
						case 9:
							if (selectedIndex != -1) {
								shopMenu = new ObjectList("cmd do fire friend");
								Fighter fighter = (Fighter) friendMenuList.elementAt(selectedIndex);
								// Both entries carry the friend from the selected row, and the
								// header shows that friend's display name.
								shopMenu.addElement(new Dialog("Chat", this, 1073, fighter));
								shopMenu.addElement(new Dialog(Strings.removeFriendText(), this, 1070, fighter));
								fighter = (Fighter) friendMenuList.elementAt(selectedIndex);
								layoutLines("|1|" + fighter.displayName, null);
							}
							break;
					
						case 10:
							if (selectedIndex != -1) {
								shopMenu = new ObjectList("cmd do fire top player");
								// Unlike mode 9, these entries carry no player object.
								shopMenu .addElement(new Dialog("Tán gẫu", this, 1073, null));
								shopMenu .addElement(new Dialog(Strings.friendRequestText(), this, 1071, null));
								layoutLines("", null);
							}
							break;
					
						case 14:
							if (selectedIndex != -1) {
								shopMenu = new ObjectList("command fire money");
								// Row 3 gets a different label, but every row uses action code
								// 1084.
								if (selectedIndex == 3) {
									shopMenu.addElement(new Dialog("Đổi", this, 1084, null));
								} else {
									shopMenu.addElement(new Dialog("Nạp tiền", this, 1084, null));
								}
								layoutLines("", null);
							}
							break;
					
						case 15:
							if (selectedIndex != -1) {
								shopMenu = new ObjectList("cmd do fire biet doi");
								Row row = (Row) rankList.elementAt(selectedIndex);
								// priceA takes precedence over priceB; when both are -1 no buy
								// entry is added, but the info text is still laid out.
								if (row.priceA != -1) {
									shopMenu.addElement(new Dialog(Strings.buyText(), this, 1090, row));
								} else if (row.priceB != -1) {
									shopMenu.addElement(new Dialog(Strings.buyText(), this, 1091, row));
								}
								// The text builds a title line, a duration in hours, a separator
								// line and a level requirement.
								String text = "|0|1|" + row.label;
								text = text + "\n|0|1|Thời gian: " + row.hours + " giờ";
								text = text + "\n--";
								layoutLines(text + "\n|3|Cấp độ yêu cầu: " + row.level, null);
							}
							break;
					
						case 16: {
							// Tab 0 of mode 16 is the bag, which has its own menu.
							if (selectedIndex2 == 0) {
								showBagItemMenu();
								break;
							}
							if (selectedIndex == -1 || selectedIndex >= itemCount)
								break;
							int len = commandLabels.length;
							// The four-label layout maps rows 0 to 3 to command 1003, the drag
							// toggle, the chat-drawing toggle and command 1005.
							if(len == 4){
								switch (selectedIndex) {
								case 0:
									GameCore.commandListener.handleAction(1003, null);
									active = false;
									if (scrollOffset > maxScroll)
										scrollOffset = maxScroll;
									bottomY = 0;
									animOffset = 0;
									close(); /* Cai nay dee thoat*/
									break;
								case 1:
									Fighter.dragEnabled = !Fighter.dragEnabled;
									// The stored setting is inverted: 1 is saved when dragging has
									// just been turned off.
									DebugLog.saveSetting("drag", !Fighter.dragEnabled ? 1 : 0);
									active = false;
									if (scrollOffset > maxScroll)
										scrollOffset = maxScroll;
									bottomY = 0;
									animOffset = 0;
									close(); /* Cai nay dee thoat*/
									break;
								case 2:
									TrainingScreen.drawChat = !TrainingScreen.drawChat;
									DebugLog.saveSetting("drawchat", !TrainingScreen.drawChat ? 1 : 0);
									cancelAction();
									close(); /* Cai nay dee thoat*/
									break;
								case 3:
									GameCore.commandListener.handleAction(1005, null);
									active = false;
									if (scrollOffset > maxScroll)
										scrollOffset = maxScroll;
									bottomY = 0;
									animOffset = 0;
									close(); /* Cai nay dee thoat*/
									break;
								}
								break;
							}
							// The five-label layout adds row 0 for the flagged command, so every
							// later row sits one index higher than in the four-label case.
							switch (selectedIndex) {
							case 0:
								if (sendsCode15000) {
									GameCore.commandListener.handleAction(15000, Session.getData());
								} else if (sendsCode15002) {
									GameCore.commandListener.handleAction(15002, Session.getData());
								} else if (sendsCode15004) {
									GameCore.commandListener.handleAction(15004, Session.getData());
								} else if (sendsCode15005) {
									GameCore.commandListener.handleAction(15005, Session.getData());
								}
								active = false;
								if (scrollOffset > maxScroll)
									scrollOffset = maxScroll;
								bottomY = 0;
								animOffset = 0;
								close(); /* Cai nay dee thoat*/
								break;
							case 1:
								GameCore.commandListener.handleAction(1003, null);
								active = false;
								if (scrollOffset > maxScroll)
									scrollOffset = maxScroll;
								bottomY = 0;
								animOffset = 0;
								close(); /* Cai nay dee thoat*/
								break;
							case 2:
								Fighter.dragEnabled = !Fighter.dragEnabled;
								DebugLog.saveSetting("drag", !Fighter.dragEnabled ? 1 : 0);
								active = false;
								if (scrollOffset > maxScroll)
									scrollOffset = maxScroll;
								bottomY = 0;
								animOffset = 0;
								close(); /* Cai nay dee thoat*/
								break;
							case 3:
								TrainingScreen.drawChat = !TrainingScreen.drawChat;
								DebugLog.saveSetting("drawchat", !TrainingScreen.drawChat ? 1 : 0);
								cancelAction();
								close(); /* Cai nay dee thoat*/
								break;
							case 4:
								GameCore.commandListener.handleAction(1005, null);
								active = false;
								if (scrollOffset > maxScroll)
									scrollOffset = maxScroll;
								bottomY = 0;
								animOffset = 0;
								close(); /* Cai nay dee thoat*/
								break;
							}
							break;
						}
					
						case 17:
							if (selectedIndex != -1) {
								shopMenu = new ObjectList("cmd do fire map");
								// The map confirmation carries code 1092; the action labels are
								// rebuilt after mapLabels is cleared.
								shopMenu.addElement(new Dialog(Strings.okText(), this, 1092, null));
								mapLabels = null;
								buildActionLabels();
								// shopMenu always holds one entry here, so 33 is always added. For
								// example, rowHeight 30 gives listTopOffset 54+33+30 = 117 and
								// bottomY 117-29 = 88, the target the header spring then eases
								// toward.
								listTopOffset = 54 + (shopMenu.size() > 0 ? 33 : 0) + rowHeight;
								animOffset  = 0;
								bottomY = listTopOffset - (rowHeight - 1);
							}
							break;
					
						case 18: {
							if (selectedIndex == -1)
								break;
							shopMenu = new ObjectList("cmd do fire top player");
							// The player is read from the friends table for the current tab and
							// row.
							Fighter fighter = Fighter.friendsByTab[selectedIndex2][selectedIndex];
							shopMenu.addElement(new Dialog("Tán gẫu", this, 1073, fighter));
							shopMenu.addElement(new Dialog(Strings.addToListText(), this, 1037, fighter));
							layoutLines("", null);
							break;
						}
					
						case 19:
							// Tabs 0 and 1 of modes 19 and 20 map to gem attaching and sockets;
							// mode 20 adds tab 2 for equipment.
							if (selectedIndex2 == 0) {
								showGemAttachMenu();
							}
							if (selectedIndex2 == 1) {
								showSocketMenu();
							}
							break;
					
						case 20:
							if (selectedIndex2 == 0) {
								showGemAttachMenu();
							}
							if (selectedIndex2 == 1) {
								showSocketMenu();
							}
							if (selectedIndex2 == 2) {
								showEquipMenu();
							}
							break;
					
						case 21:
							new StringBuffer("vo day currTabIndex= ").append(selectedIndex2);
							DebugLog.trace();
							if (selectedIndex2 == 0) {
								// Without a clan, row 0 offers the header options, row 1 refreshes
								// the clan search in the list view, and later rows open a clan or
								// member entry.
								if (Fighter.self.clan == null) { // not in a clan
									if (selectedIndex == 0) {
										DebugLog.trace();
										cancelAction();
										selectedIndex = -1;
										// When the main menu is in member view, option 0 acts as a
										// join using selectedInfo; otherwise option 0 opens the
										// name prompt and option 1 asks for confirmation.
										if (GameCore.mainMenu.showMembers) {
											if (chosenOption == 0)
												handleAction(4004, selectedInfo);
										} else if (chosenOption == 0) {
											GameCore.inputDialog.setup(Strings.createClanPrompt(),
													new Dialog(Strings.okText(), this, 2006, GameCore.inputDialog.textField.getText()),
													new Dialog(Strings.closeText(), this, 2005, null), 0);
											GameCore.inputDialog.textField.focused = true;
											GameCore.inputDialog.show();
											// The on-screen keyboard is opened only on touch
											// devices drawn at a zoom above 1.
											if (GameCore.isTouch && Renderer.zoom > 1) {
												GameCore.inputDialog.textField.openKeyboard();
											}
										} else if (chosenOption == 1) {
											InfoPopup.show();
											GameCore.showConfirm(Strings.clanConfirmPrompt(),
													new Dialog(Strings.yesText(), this, 6002, null),
													new Dialog(Strings.noText(), this, 6003, null));
										}
									} else if (selectedIndex != -1) {
										if (selectedIndex == 1) {
											if (showClanList) {
												MessageSender.getInstance().sendClanSearch("");
												cancelAction();
												InfoPopup.show();
											}
										} else if (showClanList) {
											// The chosen clan gets join 4004 and view 4001
											// entries, and its info is shown.
											selectedInfo = currentClan();
											if (selectedInfo != null) {
												shopMenu = new ObjectList("");
												shopMenu.addElement(new Dialog(Strings.joinText(), this, 4004, selectedInfo));
												shopMenu.addElement(new Dialog(Strings.viewText(), this, 4001, selectedInfo));
												showClanInfo(selectedInfo);
											}
										} else if (showMembers) {
											selectedProfile = currentMember();
											if (selectedProfile != null) {
												shopMenu = new ObjectList("");
												shopMenu.addElement(new Dialog(Strings.closeText(), this, 8000, selectedInfo));
												showMemberInfo(selectedProfile);
											}
										}
									}
								} else { // in a clan
									// Inside a clan, row 0 switches between the messages and
									// members views or asks about leaving, depending on
									// chosenOption and the member count.
									if (selectedIndex == 0) {
										DebugLog.trace();
										cancelAction();
										if (showMessages) {
											DebugLog.trace();
											if (chosenOption == 0) {
												// The notice prompt is only offered when
												// secondaryList holds more than one entry; otherwise
												// option 0 switches to the members view.
												if (secondaryList.size() > 1) {
													GameCore.inputDialog.setup(Strings.clanNoticePrompt(),
															new Dialog(Strings.okText(), this, 2007, null),
															new Dialog(Strings.closeText(), this, 2005, null), 0);
													GameCore.inputDialog.textField.focused = true;
													GameCore.inputDialog.show();
													if (GameCore.isTouch && Renderer.zoom > 1) {
														GameCore.inputDialog.textField.openKeyboard();
													}
												} else {
													primaryList = null;
													showClanList = false;
													showMembers = true;
													showMessages = false;
													// The two leading rows are included in the count.
													itemCount = secondaryList.size() + 2;
													show();
												}
											}
											if (chosenOption == 1) {
												primaryList = null;
												showClanList = false;
												showMembers = true;
												showMessages = false;
												itemCount = secondaryList.size() + 2;
												show();
											}
										} else if (showMembers) {
											new StringBuffer("isMember cSelect= ").append(chosenOption);
											DebugLog.trace();
											if (chosenOption == 0) {
												showClanList = false;
												showMembers = false;
												showMessages = true;
												itemCount = ChatMessage.messages.size() + 2;
												show();
											}
											if (chosenOption == 1) {
												// With more than one member, leaving asks for
												// confirmation through codes 1202 and 1026; a sole
												// member gets showConfirmDialog instead.
												if (secondaryList.size() > 1) {
													GameCore.showConfirm("Bạn có muốn rời đội không?",
															new Dialog(Strings.yesText(), this, 1202, null),
															new Dialog(Strings.noText(), this, 1026, null));
												} else {
													showConfirmDialog();
												}
											}
											// Options 2 and 3 send the same slogan request when
											// they do not route to the confirm dialog.
											if (chosenOption == 2) {
												if (secondaryList.size() > 1) {
													showConfirmDialog();
												} else {
													MessageSender.getInstance().sendClanSlogan((byte)3, (short)-1 , null, (byte) 0);
												}
											}
											if (chosenOption == 3) {
												MessageSender.getInstance().sendClanSlogan((byte)3, (short)-1 , null, (byte) 0);
											}
										}
									} else if (selectedIndex == 1) {
										if (showClanList)
											MessageSender.getInstance().sendClanSearch("");
									} else if (showClanList) {
										selectedInfo = currentClan();
										if (selectedInfo != null) {
											shopMenu = new ObjectList("");
											shopMenu.addElement(new Dialog(Strings.viewText(), this, 4001, selectedInfo));
											showClanInfo(currentClan());
										}
									} else if (showMembers) {
										DebugLog.trace();
										selectedProfile = currentMember();
										if (selectedProfile != null) {
											shopMenu = new ObjectList("");
											DebugLog.trace();
											// Viewing primaryList offers only close. The
											// role-based entries below apply only to the
											// secondaryList view.
											if(primaryList != null){
												shopMenu.addElement(new Dialog(Strings.closeText(), this, 8000, null));
												DebugLog.trace();
											} else if (secondaryList != null) {
												DebugLog.trace();
												new StringBuffer("my role= ").append(Fighter.self.role);
												DebugLog.trace();
												// A close entry is added for the player's own row,
												// or whenever own role is 2.
												if (Fighter.self.lastUpdate == selectedProfile.index || Fighter.self.role == 2) {
													shopMenu.addElement(new Dialog(Strings.closeText(), this, 8000, selectedProfile));
												}
												// With own role below 2 on another member, align 2
												// can be promoted, and role 0 may also kick or, for
												// align 1, demote.
												if (Fighter.self.role < 2 && Fighter.self.lastUpdate != selectedProfile.index) {
													if (selectedProfile.align == 0 || selectedProfile.align == 1) {
														shopMenu.addElement(new Dialog(Strings.closeText(), this, 8000, selectedProfile));
													}
													if (selectedProfile.align == 2) {
														DebugLog.trace();
														shopMenu.addElement(new Dialog(Strings.promoteText(), this, 5002, selectedProfile));
													}
													if (Fighter.self.role == 0) {
														shopMenu.addElement(new Dialog(Strings.kickText(), this, 5001, selectedProfile));
														if (selectedProfile.align == 1) {
															shopMenu.addElement(new Dialog(Strings.demoteText(), this, 5003, selectedProfile));
														}
													}
												}
												// Transfer is offered whenever own role value is
												// less than the member's align value.
												if (Fighter.self.role < selectedProfile.align) {
													shopMenu.addElement(new Dialog(Strings.transferText(), this, 5004, selectedProfile));
												}
											}
											showMemberInfo(selectedProfile);
										}
									} else if (showMessages) {
										currentEntry = currentMessage();
										if (currentEntry != null) {
											new StringBuffer("curr Mess type= ").append(currentEntry.displayMode);
											DebugLog.trace();
											// Display mode 0 gets a close entry and builds its
											// quest text only once, on first view while extraLines
											// is still null.
											if (currentEntry.displayMode == 0) {
												shopMenu = new ObjectList("");
												shopMenu.addElement(new Dialog(Strings.closeText(), this, 8000, currentEntry));
												if (currentEntry.extraLines == null) {
													buildQuestText(currentEntry);
												}
											} else if (currentEntry.displayMode == 2 && currentEntry.extraLines != null) {
												// Display mode 2 answers a request: option 0 sends 1
												// and option 1 sends 0 for the message id, then the
												// selection is cleared.
												if (chosenOption == 0) {
													MessageSender.getInstance().requestList(currentEntry.messageId, (byte)1);
													cancelAction();
													selectedIndex = -1;
												} else if (chosenOption == 1) {
													MessageSender.getInstance().requestList(currentEntry.messageId, (byte)0);
													cancelAction();
													selectedIndex = -1;
												}
											}
										}
									}
								}
								// Runs after every tab 0 path, including the header-row actions.
								prepareSelection();
							}
							if (selectedIndex2 == 1) {
								if (selectedIndex != -1 && selectedIndex < itemCount) {
									if (!confirm) {
										// Outside confirm mode the row indexes equipSlots, and an
										// index beyond that array yields null and no menu.
										selectedInfo = selectedIndex < 0 ? null : selectedIndex > equipSlots.length - 1 ? null : equipSlots[selectedIndex];
										if (selectedInfo != null) {
											shopMenu = new ObjectList("");
											shopMenu.addElement(new Dialog(Strings.viewText(), this, 4001, selectedInfo));
											shopMenu.addElement(new Dialog(Strings.closeText(), this, 8000, null));
											showClanInfo(selectedInfo);
										}
									} else {
										// Bound check against the list the entry is read from
										selectedProfile = selectedIndex < 0 ? null
												: selectedIndex > (primaryList != null ? primaryList : secondaryList).size() - 1 ? null
												: primaryList != null ? (LocalizedText) primaryList.elementAt(selectedIndex)
												: (LocalizedText) secondaryList.elementAt(selectedIndex);
										// In confirm mode the member is read from primaryList when
										// it is set, otherwise from secondaryList, and only a
										// close entry is offered.
										shopMenu = new ObjectList("");
										shopMenu.addElement(new Dialog(Strings.closeText(), this, 8000, null));
										showMemberInfo(selectedProfile);
									}
								}
							}
							if (selectedIndex2 == 2) {
								new StringBuffer("select= ").append(selectedIndex);
								DebugLog.trace();
								if (selectedIndex == -1 || selectedIndex >= itemCount)
									break;
								shopMenu = new ObjectList("cmd do fire shop");
								// Each currency entry appears only when that price is positive, so
								// an item with no positive price gets an info view without buy
								// entries.
								selectedItem = items[selectedIndex];
								if (selectedItem != null) {
									if (selectedItem.coinPrice > 0) {
										shopMenu.addElement(new Dialog(Strings.buyText() + " " + Strings.coinText(), this, 6000, selectedItem));
									}
									if (selectedItem.gemPrice > 0) {
										shopMenu.addElement(new Dialog(Strings.buyText() + " " + Strings.gemText(), this, 6001, selectedItem));
									}
								}
								showItemInfo(selectedItem);
								boolean touch = GameCore.isTouch;
							}
							if (selectedIndex2 == 3) {
								if (selectedIndex == -1 || selectedIndex >= itemCount)
									break;
								shopMenu = new ObjectList("cmd do fire shop");
								// Tab 3 items are view-only, offering just a close entry.
								selectedItem = altSkillList[selectedIndex];
								if (selectedItem != null) {
									shopMenu.addElement(new Dialog(Strings.closeText(), this, 8000, selectedItem));
								}
								showItemInfo(selectedItem);
								boolean touch = GameCore.isTouch;
							}
							break;
						case 22: {
							new StringBuffer("select= ").append(selectedIndex);
							DebugLog.trace();
							InfoPopup popup;
							if (selectedIndex != -1 && selectedIndex < itemCount
									&& (popup = (InfoPopup) noticeList.elementAt(selectedIndex)) != null) {
								// Both statuses offer the same accept entry 70001; they differ
								// only in the acceptMode value set alongside it.
								if(popup.status == 1) {
								shopMenu = new ObjectList("");
								shopMenu.addElement(new Dialog(Strings.acceptText(), this, 70001, popup));
								acceptMode = false;
								layoutLines("", null);
								break;
								}
								if (popup.status == 0){
								acceptMode = true;
								shopMenu = new ObjectList("");
								shopMenu.addElement(new Dialog(Strings.acceptText(), this, 70001, popup));
								layoutLines("", null);
								}
							}
							break;
						}
						case 23:
								// Tabs 0 to 2 delegate to their item menus; the remaining tab
								// holds a fixed system menu of rows 0 to 8.
								if (selectedIndex2 == 0) {
									showEquipMenu();
									break;
								}
								if (selectedIndex2 == 1) {
									showBagItemMenu();
									break;
								}
								if (selectedIndex2 == 2) {
									showTakeOutMenu();
									break;
								}
								if (selectedIndex == -1 || selectedIndex >= itemCount)
									break;
								switch (selectedIndex) {
								case 0:
									openQuestMenu();
									break;
								case 1:
									// Switches to mode 29 on tab 0 and empties the row count.
									mode2 = 29;
									setTab(0);
									itemCount = 0;
									break;
								case 2:
									TrainingScreen.groupChat = !TrainingScreen.groupChat;
									active = false;
									if (scrollOffset > maxScroll)
										scrollOffset = maxScroll;
									bottomY = 0;
									animOffset = 0;
									close(); /* Cai nay dee thoat*/
									break;
								case 3:
									MessageSender.getInstance().sendTradeSeven();
									break;
								case 4:
									MessageSender.getInstance().sendMenuZero();
									break;
								case 5:
									MessageSender.getInstance().sendMenuThree();
									break;
								case 6: { /* Option menu */
									// The graphic setting reads as high only when it is stored as
									// exactly 1; codes 28, 27 and 26 go to the settings listener.
									int nGraph = ResourceLoader.readSetting("graphic") == 1 ? 1 : 0;
									ObjectList menu = new ObjectList("menu rpg");
									menu.addElement(new Dialog(nGraph != 0 ? "Đồ họa cao" : "Đồ họa thấp",
											GameCore.settingsListener, 28, null));
									// The sound toggle entry is left out when soundLevel equals
									// soundMax.
									if(Client.soundLevel != Client.soundMax)
									menu.addElement(new Dialog( Client.soundEnabled ? "Tắt âm thanh" : "Bật âm thanh",
											GameCore.settingsListener, 27, null));
									menu.addElement(new Dialog("Diễn đàn", GameCore.settingsListener, 26, null));
									
									GameCore.popupMenu.open(menu);
									cancelAction();
									break;
								}
								case 7:
									TrainingScreen.drawChat = !TrainingScreen.drawChat;
									DebugLog.saveSetting("drawchat", !TrainingScreen.drawChat ? 1 : 0);
									cancelAction();
									close(); /* Cai nay dee thoat*/
									break;
								case 8:
									// Row 8 quits the application.
									MyMidlet.quit();
									break;
								}
								break;
						case 24:
							processInput();
							break;
						case 25:
							if (selectedIndex != -1 && selectedIndex < itemCount) {
								// A request and a waiting notice are sent only when the chosen id
								// differs from MapScreen.currentId; the main menu closes either
								// way.
								if (choiceIds[selectedIndex] != MapScreen.currentId) {
									GameCore.showWaiting(Strings.waitText());
									MessageSender.getInstance().sendMenuChoice(selectedIndex);
								}
								GameCore.mainMenu.close();
							}
							break;
						
						case 26:
							// Modes 26 and 27 pass any valid selection to this listener's own
							// codes 1200 and 1201.
							if(selectedIndex != -1)
								handleAction(1200, null);
							break;
						
						case 27:
							if(selectedIndex != -1)
								handleAction(1201, null);
							break;
						
						}


				// Keep the selected row inside the visible area
				if (selectedIndex != -1 && active) {
					// Moves only the target, and only on the frame an action fires. Example:
					// rowHeight 30, row 10, listTopOffset 60, scrollY 0 and areaHeight 300 give
					// 360 > 300, so scrollOffset becomes 60.
					if (rowHeight * selectedIndex + listTopOffset > scrollY + areaHeight) {
						scrollOffset = scrollY + (rowHeight * selectedIndex + listTopOffset - scrollY - areaHeight);
					}
					// A row above the view sets the target to that row's top; e.g. row 2 at 30
					// pixels per row with scrollY 100 gives scrollOffset 60.
					if (rowHeight * selectedIndex < scrollY) {
						scrollOffset = scrollY + (rowHeight * selectedIndex - scrollY);
					}
				}
			}
		}
	}
}
