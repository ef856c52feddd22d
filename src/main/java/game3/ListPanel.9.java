package game3;

import game3.coreLG.Game;
import game3.coreLG.MyMidlet;

import javax.microedition.lcdui.Image;

public final class ListPanel implements Screen
{

	public int count;
	public int marginX;
	public int panelWidth;
	public int areaHeight;
	public int scrollOffset;
	private int padding;
	private int originX;
	private int maxScroll;
	private int detailTop;
	public static Image iconImage;
	public int mode;
	public int tabIndex;
	private int[] itemFlags;
	private String[][] tabLabels;
	public String[][] labels;
	public int[] labelColors;
	private String[][] imgFile;
	public String[][] labels2;
	public String[][][] detailText;
	public int itemCount;
	private int[] lastFireIndex;
	private Card selectedItem;
	private Slot selectedBuddy;
	public Slot[] friendSlots;
	public Slot[] nearbySlots;
	public MenuList primaryList;
	public MenuList secondaryList;
	public Card[] items;
	public Card[] equippedItems;
	private static Image arrowLongNormal;
	public static Image buaIcon0;
	public static Image bonusIcon;
	public static Image arrowUp;
	private static Image emptySlot;
	public byte currentTurn;
	private int goldCount;
	private int selectedIndex;
	private boolean chatOpen;
	private String title2;
	public String title;
	public boolean[] tabEnabled;
	private boolean busy;
	private int popupIndex;
	private int dragStartY;
	private int cursorRow;
	public MenuList bonusList;
	private int panelTop;
	private int panelBottom;
	private int[] columnX2;
	private int[] columnY;
	private static Image arrowDown;
	public boolean active;
	public boolean closeRequested;
	private MenuList actionLabel;
	public Colors popup;
	private boolean dragging;
	public short[] itemPrices;
	public byte[] bonusPercents;
	private boolean dirty;
	private int[] currentLevels;
	public static int[] gemValues;
	public static int[] costTable;
	public MenuList chatMessages;
	private boolean hasPreview;
	private boolean isConfirming;
	private int cachedRowsCount;

	public void handleAction(int cmdId, Object target)
	{

		// -- action button/menu
		new StringBuffer("id action=").append(cmdId);
		Format.flush();
		// Every command falls through to the resetToStart() call at the end unless its branch
		// returns early, so branches that return skip that reset.
		if (cmdId == 7000) // add to shop
		{
			// While hasPreview is set, nothing may be listed for sale; the message is shown and no
			// trade packet goes out.
			if (hasPreview) {
				Game.showMessage(Strings.inBagError);
				return;
			} else {
				Card item = (Card) target;
				// An item whose id is already in chatMessages is refused, so each id appears at
				// most once in the sale list.
				for (int i = 0; i < Game.listPanel.chatMessages.size(); i++) {
					Card listItem = (Card) Game.listPanel.chatMessages.elementAt(i);
					if (listItem.id == item.id) {
						Game.showMessage(Strings.alreadyAddedError);
						return;
					}
				}
				// A stack larger than one opens a quantity dialog; the actual listing then happens
				// in 7004 once the entered amount is read.
				if (item.quantity > 1) {
					Game.dialog.open(Strings.confirmAddTitle, new MenuItem(Strings.yesLabel(), this, 7004, null), new MenuItem(Strings.cancelLabel(), this, 7005, null), 1);
					Game.dialog.input.editable = true;
					Game.dialog.show();
					if( Game.touchMode && Graphics.scale > 1 )
						Game.dialog.input.show();
					return;

				} else {
					// A single item is listed by a copy that shares item, tag and id, while the
					// source is only marked listed; quantity is left at the Card default.
					item.listed = true;
					Card newItem = new Card();
					newItem.item = item.item;
					newItem.tag = item.tag;
					newItem.id = item.id;
					Game.listPanel.chatMessages.addElement(newItem);
					NetSender.getInstance().sendTrade((byte) 2, -1, (byte) newItem.id, newItem.quantity);
					refreshView();
				}
			}
		}
		if (cmdId == 7001) // remove from shop
		{
			Card listItem1 = (Card) target;
			listItem1.listed = false;
			Game.listPanel.chatMessages.removeElement(listItem1); //xoa khoi tab creat shop
			// Only the list refresh depends on tabIndex; the remove packet below is sent whatever
			// tab is open.
			if (Game.listPanel.tabIndex == 1)
				Game.listPanel.refreshList(true);
				NetSender.getInstance().sendTrade((byte) 4, -1, (byte) listItem1.id, -1);
		}

		if (cmdId == 7002) // confirm add all
		{
			// isConfirming is set before close() so the close path can see that the shop was
			// confirmed.
			isConfirming = true;
			Game.closeDialog();
			NetSender.getInstance().sendTrade((byte) 7, -1, (byte) -1, -1);
			close();

		}
		if (cmdId == 7003) // add all quantity
		{
			int maxSlots;                  
			try {
				// Non-numeric or empty input throws here and is reported as an invalid number; the
				// dialog cursor is reset on every exit path.
				maxSlots = Integer.parseInt(Game.dialog.input.getText());
			} catch (Exception ex) {
				Game.showMessage(Strings.invalidNumberError);
				Game.closeDialog();
				Game.dialog.input.cursor = 0;
				return;
			}
			// Only the upper bound is checked, so zero or a negative count is still sent to the
			// server.
			if (maxSlots> MyMidlet.config.maxQuantity) {
				Game.showMessage(Strings.tooManyError);
				Game.closeDialog();
				Game.dialog.input.cursor = 0;
				return;
			}
			cachedRowsCount = maxSlots;
			NetSender.getInstance().sendTrade((byte) 2, -1, (byte) -1, maxSlots);
			Game.closeDialog();
			Game.dialog.input.cursor = 0;

			refreshView();

		}
		if (cmdId == 7004) //add item to shop ok
		{
			// Rows 0 to 6 are not bag items: the tab has 5 fixed positions and 2 empty ones, so
			// bag index = selectedIndex - 7, e.g. row 9 is unitListA[2].
			if (selectedIndex == -1 || selectedIndex < 7)
				return;                  //-7 do tab do nay co 5 vi tri + 2 vi tri trong
            
			if (Actor.unitListA[selectedIndex - 7] == null)
           
				return;
			Card listItem = Actor.unitListA[selectedIndex - 7];
			int maxSlots;                  
			try {
				maxSlots = Integer.parseInt(Game.dialog.input.getText());
			} catch (Exception ex) {
				Game.showMessage(Strings.emptyTextError);
				Game.closeDialog();
				Game.dialog.input.cursor = 0;
				return;
			}
			// The amount must be in 1..quantity; e.g. with 5 in stock, 0 and 6 are both rejected
			// with the same message.
			if (maxSlots > 0 && maxSlots <= listItem.quantity) {
				listItem.listed = true;
				Card newItem = new Card();
				newItem.item = listItem.item;
				newItem.quantity = maxSlots;
				newItem.id = listItem.id;
				newItem.tag = listItem.tag;
				Game.listPanel.chatMessages.addElement(newItem);
				System.out.println("quantity " + newItem.id + " ,so luong=" + newItem.quantity);
				NetSender.getInstance().sendTrade((byte) 2, -1, (byte) newItem.id, newItem.quantity);
				Game.closeDialog();
				Game.dialog.input.cursor = 0;
				refreshView();
			} else {
				Game.showMessage(Strings.emptyTextError);
				Game.closeDialog();
				Game.dialog.input.cursor = 0;
				return;

			}

		}
		if (cmdId == 7005) // add item to shop cancel
		{
			Game.closeDialog();
			refreshView();
		}
		if (cmdId == 6002) {
			Game.dialog.open(
					Strings.quantityTitle(),
					new MenuItem("", this, 1006, null),
					new MenuItem("", this, 1007, null), 0);

			Game.dialog.show();
			if( Game.touchMode && Graphics.scale > 1 )
				Game.dialog.input.show();
		}

		if (cmdId == 6003) //khong co so chi, dong dialog di
		{
			Banner.hideMessage();
			Game.closeDialog();
		}
		if (cmdId == 6000) {
			Format.flush();
			//item nay la thu trang bi ra
			NetSender.getInstance().sendSkillAction((byte) 0, selectedItem.item.id, (byte) 1);
			refreshView();
		}
		if (cmdId == 6001) {
			//nguoc lai
			NetSender.getInstance().sendSkillAction((byte) 1, selectedItem.item.id, (byte) 1);
			refreshView();
		}
		if (cmdId == 8000) {
			refreshView();
		}
		if (cmdId == 5001) //dat quyen clan lv1
		{
			ClanMember item = (ClanMember) target;
			NetSender.getInstance().sendClanRole(item.menuIndex, (byte) 0);
			refreshView();
		}
		if (cmdId == 5002) //dat quyen clan lv2
		{
			ClanMember item = (ClanMember) target;
			NetSender.getInstance().sendClanRole(item.menuIndex, (byte) 1);
			refreshView();
		}
		if (cmdId == 5003) //dat quyen clan lv3
		{
			ClanMember item = (ClanMember) target;
			NetSender.getInstance().sendClanRole(item.menuIndex, (byte) 2);
			refreshView();
		}
		if (cmdId == 5004) //dat quyen clan lv4
		{
			ClanMember item = (ClanMember) target;
			// The role byte goes 0, 1, 2 for levels 1 to 3, while level 4 sends -1.
			NetSender.getInstance().sendClanRole(item.menuIndex, (byte) -1);
			refreshView();
		}
		if (cmdId == 4000) //dong y loi moi ket ban
		{

			Slot slot = (Slot) target;
			if (slot != null) {
				// The dialog is closed and the panel deactivated before the packet is sent, so the
				// notice shown in the list goes away at once.
				Game.closeDialog();    //dong thong bao ke ngay trong listpannel
				active = false;
				refreshView();
				NetSender.getInstance().sendClanMessage(2, null, slot.id);
			}


		}

		if (cmdId == 4001) //click vao group1 cua friend de lay mge
		{

			Slot slot = (Slot) target;
			if (slot != null) {
				Banner.loadMessage();
				title = Strings.successMessage();
				NetSender.getInstance().sendClanMember(slot.id);

			}
			refreshView();

		}
		if (cmdId == 4004) //moi ket ban
		{
			Game.showDialog(Strings.confirmTitle() + selectedBuddy.name,
					new MenuItem(Strings.okLabel(), this, 4000, selectedBuddy), new MenuItem(Strings.cancelLabel(), this, 4005, selectedBuddy));

		}
		if (cmdId == 4005)
		{
			Game.closeDialog();
			refreshView();
		}
		if (cmdId == 2007) //viet mge cua clan
		{
			String msgText = Game.dialog.input.getText();
			// The == "" test compares references, so a typed empty string only stops here if it is
			// the same interned literal.
			if (msgText == null || msgText == "") {
				return;
			}
			Banner.loadMessage();
			NetSender.getInstance().sendClanMessage(0, msgText, -1);
			Game.closeDialog();

		}
		if (cmdId == 2006) //search clan
		{
			String clanTitle = Game.dialog.input.getText();
			if (clanTitle == null || clanTitle == "") {
				return;
			}
			Banner.loadMessage();
			//dong dialog lai
			Game.closeDialog();
			NetSender.getInstance().sendSearchClan(clanTitle);

		}

		if (cmdId == 2004) //taoclan
		{
			// Reference comparison again; the null/empty test below is the one that follows a
			// second getText() call.
			if (Game.dialog.input.getText() == "")
				Game.showMessage(Strings.emptyNameError());
			else {
				String clanName = Game.dialog.input.getText();
				if (clanName == null || clanName == "") {
					return;
				}
				// Byte 4 with the local player's classId and the name asks the server to create
				// the clan.
				NetSender.getInstance().sendClanAction((byte) 4, (short) Actor.localPlayer.equip.classId, clanName, (byte) -1);
				Game.closeDialog();
			}
		}
		if (cmdId == 2005) //Khong tao clan
		{
			Game.closeDialog();
		}
		if (cmdId == 2002) //quan su hop nhat
		{
			NetSender.getInstance().sendEquipment(Actor.unitListE);
			active = false;
			// Each list-changing command clamps scrollOffset to maxScroll and rewinds the cursor
			// and drag origin, so the next draw never starts past the end of the list.
			if (scrollOffset > maxScroll)
				scrollOffset = maxScroll;
			cursorRow = 0;
			dragStartY = 0;
		}
		if (cmdId == 2003) //quan su tach ra
		{
			if (selectedIndex == -1)
				return;
			// Only the first bag item with the same item id is unmarked, then the equip slot is
			// cleared; selectedIndex here indexes unitListE directly, with no -7 offset.
			for (int i = 0; i < Actor.unitListA.length; i++) {
				Card item = Actor.unitListA[i];
				if (item != null) {
					if (item.item.id == Actor.unitListE[selectedIndex].item.id) {
						item.placed = false;
						break;
					}
				}

			}
			Actor.unitListE[selectedIndex] = null;
			active = false;
			if (scrollOffset > maxScroll)
				scrollOffset = maxScroll;
			cursorRow = 0;
			dragStartY = 0;
		}
		if (cmdId == 2001) //thay the nhung chua hop nhat
		{
			active = false;
			if (scrollOffset > maxScroll)
				scrollOffset = maxScroll;
			cursorRow = 0;
			dragStartY = 0;
		}
		if (cmdId == 2000) //Them vao battle
		{

			Card item = (Card) target;

			// The card goes into the first free equip slot; when every slot is taken, nothing is
			// placed and the card keeps its old placed flag.
			for (int i = 0; i < Actor.unitListE.length; i++) {
				if (Actor.unitListE[i] == null) {
					Actor.unitListE[i] = item;
					Actor.unitListE[i].placed = true;
					break;
				}
			}
			active = false;
			if (scrollOffset > maxScroll)
				scrollOffset = maxScroll;
			cursorRow = 0;
			dragStartY = 0;
		}

		if (cmdId == 1000) {
            
			Game.screen.handle(1013, null);
           
		}
		if (cmdId == 1001) {
			sendTargetAction(selectedItem, 1);
		}
		if (cmdId == 1002) {

			Game.closeDialog();
		}
		if (cmdId == 1003) {
			
			// In 1003 and 1004 panelTop is the quantity chosen by 1020 to 1022 and is sent as the
			// count.
			sendTargetAction(getSelectedItem(), panelTop);
		}
		if (cmdId == 1004) {
			
			sendTargetAction(getSelectedItem(), panelTop);
		}
		if (cmdId == 1006) //viet so chi
		{
			if (Game.dialog.input.getText() == "") {
				Game.showMessage(Strings.emptyNoteError());
				
			} else {
				if (popup == null) {
					popup = new Colors();
				}
				popup.text = Game.dialog.input.getText();
				NetSender.getInstance().sendClanAction((byte) 1, (short) -1, null, (byte) 0);
               
			}
			Game.closeDialog(); //dong dialog

			Banner.hideMessage();
		}
		if (cmdId == 1007) //Khong viet so chi, dong dialog di
		{
			Game.closeDialog();  //dong dialog di
			Banner.hideMessage();
		}
		if (cmdId == 1009) {
			close();
		}

		if (cmdId == 1020) {
			// 1020, 1021 and 1022 set the quantity to 1, 10 or 50 and then run 1028 with the same
			// target to price it.
			panelTop = 1;
			handleAction(1028, target);

		}
		if (cmdId == 1021) {
			panelTop = 10;
			handleAction(1028, target);
		}
		if (cmdId == 1022) {
			panelTop = 50;
			handleAction(1028, target);

		}
		if (cmdId == 1026) {
			Game.closeDialog();
		}
		if (cmdId == 1027) {
			closeRequested = false;
			Game.closeDialog();

		}
		if (cmdId == 1028) //command number
		{
			
			Game.closeDialog();
			String numberValue = "";
			Card originalItem = (Card) target;
			// Gold takes priority over gems; e.g. goldValue 20 with panelTop 10 shows "200" plus
			// unitA. With neither price the action is sent at once with no confirmation.
			if (originalItem.goldValue > 0) {
				numberValue = (originalItem.goldValue * panelTop) + " " + Strings.unitA();
			} else if (originalItem.gemValue > 0) {
				numberValue = (originalItem.gemValue * panelTop) + " " + Strings.unitB();
			}

			if (numberValue.equals("")) {
				// The quantity is cast to a byte, which holds every value set by 1020 to 1022.
				NetSender.getInstance().sendSkillAction((byte) 0, originalItem.item.id, (byte) panelTop);

			} else {

				String actionText = "";
				if (panelTop > 1) {
					actionText = panelTop + " v\u1eadt ph\u1ea9m " + originalItem.item.name;
				} else {
					actionText = "v\u1eadt ph\u1ea9m " + originalItem.item.name;
				}
				
				String msg = Strings.msgPrefix() + actionText + Strings.msgMiddle() + numberValue + Strings.msgSuffix();
				// OK re-enters with 1029, which sends the confirmed quantity; Cancel uses 1026,
				// which only closes the dialog.
				Game.showDialog(msg, new MenuItem(Strings.okLabel(), this, 1029, target), new MenuItem(Strings.cancelLabel(), this, 1026, null));

			}
		}
		if (cmdId == 1101) {

			//mua vat pham
			Game.closeDialog();
			Card itemCopy = (Card) target;
			NetSender.getInstance().sendSkillAction((byte) 0, itemCopy.item.id, (byte) 1);
		}
		if (cmdId == 1102) {

			//ban vat pham
			Game.closeDialog();
			Card itemCopy = (Card) target;
			NetSender.getInstance().sendSkillAction((byte) 1, itemCopy.item.id, (byte) 1);
		}
		if (cmdId == 1029) //lenh send sau khi xac nhan action
		{
			
			Card itemCopy = (Card) target;
			sendTargetAction(itemCopy, panelTop);
		}
		// A removal needs a selected row; after it the chat list is rebuilt from bonusList.
		if (cmdId == 1030 && selectedIndex != -1) //lenh xoa diem
		{
			bonusList.removeElementAt(selectedIndex);
			buildChatList();
			active = false;
			if (scrollOffset > maxScroll)
				scrollOffset = maxScroll;
			cursorRow = 0;
			dragStartY = 0;
		}
		if (cmdId == 1031) //lenh reset diem
		{

			bonusList.removeAllElements();
			buildChatList();
			active = false;
			if (scrollOffset > maxScroll)
				scrollOffset = maxScroll;
			cursorRow = 0;
			dragStartY = 0;
		}
		if (cmdId == 1032) //lenh hien ra dialog chat
		{
			ChatMessage infoItem = (ChatMessage) target;
			Game.dialog.open("T\u00e1n g\u1eabu v\u1edbi " + infoItem.name,
					new MenuItem("", this, 1034, target),
					new MenuItem(Strings.closeLabel2(), this, 1026, null), 0);

			Game.dialog.show();
			if(Game.touchMode)
				Game.dialog.input.show();
		}
		if (cmdId == 1033) //lenh gui san pham len sv, thang nao co hang ua muon xem se xem
		{
			ChatMessage infoItem2 = (ChatMessage) target;
			NetSender.getInstance().sendItemQuery((byte) 1, infoItem2.id);
			Banner.loadMessage();
		}
		if (cmdId == 1034) //lenh send mge san pham len sv, thang nao co hang ua muon xem se xem
		{
			
			// An empty chat line skips sending and leaves the dialog open, returning after
			// resetToStart().
			if (Game.dialog.input.getText().equals("")) {
				resetToStart();
				return;
				
			} else {
				ChatMessage infoItem2 = (ChatMessage) target;
				NetSender.getInstance().sendIntText(infoItem2.id, Game.dialog.input.getText());
				Game.closeDialog();
			}
		}
		if (cmdId == 1035) //lenh hien ra dialog chat the gioi
		{
			Game.dialog.open("Chat th\u1ebf gi\u1edbi",
					new MenuItem("", this, 1036, target),
					new MenuItem(Strings.closeLabel2(), this, 1026, null), 0);

			Game.dialog.show();
			if( Game.touchMode )
				Game.dialog.input.show();
		}
		if (cmdId == 1036) //lenh dong goi tin chat the gioi len sv
		{
			
			if (Game.dialog.input.getText().equals("")) {
				resetToStart();
				return;
				
			} else {
				NetSender.getInstance().sendIntText(-1, Game.dialog.input.getText());
				Game.closeDialog();
			}
		}
		if (cmdId == 1037)
		{
			Actor infoItem4 = (Actor) target;
			// For Actor targets, idleTicks is the id sent with the query, as in 1070 and 1074.
			NetSender.getInstance().sendItemQuery((byte) 1, infoItem4.idleTicks);
			Banner.loadMessage();
		}
		//ve tab chinh khi thuc hien cac lenh

		if (cmdId == 1050) //command ve tab pack
		{
			NetSender.getInstance().sendGetItem((byte) 5, (byte) selectedIndex);
			active = false;
			if (scrollOffset > maxScroll)
				scrollOffset = maxScroll;
			cursorRow = 0;
			dragStartY = 0;
		}

		if (cmdId == 1051) //command bo mac trang bi
		{
			if (World.currentActor() != null) {
				// With a current actor at posY above 360 the unequip is refused; without an actor
				// the request is always sent.
				if (World.currentActor().posY > 360) {
					Game.showMessage("Kh\u00f4ng th\u1ec3 thay \u0111\u1ed5i trang ph\u1ee5c khi \u0111ang \u1edf d\u01b0\u1edbi \u0111\u1ea5t");
				} else {
					NetSender.getInstance().sendGetItem((byte) 4, (byte) (selectedIndex - 7));
				}
			} else {
				NetSender.getInstance().sendGetItem((byte) 4, (byte) (selectedIndex - 7));
			}

			active = false;
			if (scrollOffset > maxScroll)
				scrollOffset = maxScroll;
			cursorRow = 0;
			dragStartY = 0;
			layoutScroll();
		}
		if (cmdId == 1052) //command lay ve tab lich su
		{

			NetSender.getInstance().sendGetItem((byte) 1, (byte) (selectedIndex - 7));
			active = false;
			if (scrollOffset > maxScroll)
				scrollOffset = maxScroll;
			cursorRow = 0;
			dragStartY = 0;
		}
		if (cmdId == 1053) //command lay ve tab ban
		{

			NetSender.getInstance().sendGetItem((byte) 0, (byte) selectedIndex);
			active = false;
			if (scrollOffset > maxScroll)
				scrollOffset = maxScroll;
			cursorRow = 0;
			dragStartY = 0;
		}
		if (cmdId == 1054) //command lay ve tab pet
		{

			NetSender.getInstance().sendGetItem((byte) 6, (byte) (selectedIndex - 7));
			active = false;
			if (scrollOffset > maxScroll)
				scrollOffset = maxScroll;
			cursorRow = 0;
			dragStartY = 0;
		}
		if (cmdId == 1055) //command moi pet
		{

			NetSender.getInstance().sendGetItem((byte) 7, (byte) (selectedIndex - 7));
			active = false;
			if (scrollOffset > maxScroll)
				scrollOffset = maxScroll;
			cursorRow = 0;
			dragStartY = 0;
		}
		if (cmdId == 1056) //command kich pet
		{

			NetSender.getInstance().sendGetItem((byte) 7, (byte) selectedIndex);
			active = false;
			if (scrollOffset > maxScroll)
				scrollOffset = maxScroll;
			cursorRow = 0;
			dragStartY = 0;
		}
		if (cmdId == 1057) //command su dung item
		{

			NetSender.getInstance().sendUseItem((byte) selectedIndex);
			active = false;
			if (scrollOffset > maxScroll)
				scrollOffset = maxScroll;
			cursorRow = 0;
			dragStartY = 0;
			close();
		}
		if (cmdId == 1058 && (selectedIndex - 7) >= 0) //command ban vat pham
		{
			NetSender.getInstance().sendBanItem((byte) (selectedIndex - 7));
			active = false;
			if (scrollOffset > maxScroll)
				scrollOffset = maxScroll;
			cursorRow = 0;
			dragStartY = 0;
		}
		if (cmdId == 1059 && (selectedIndex - 7) >= 0) //command su dung vat pham tren tab hanh trang
		{
			NetSender.getInstance().sendUseBagItem((byte) (selectedIndex - 7));
			active = false;
			if (scrollOffset > maxScroll)
				scrollOffset = maxScroll;
			cursorRow = 0;
			dragStartY = 0;
		}
		if (cmdId == 1060) //command ve tab chi
		{

			// panelBottom works as a point budget: each press of 1060 spends one and stops at
			// zero.
			if ((panelBottom - 1) >= 0) {
				panelBottom -= 1;
				handleAction(1063, null);
			}
		}
		if (cmdId == 1063) //command ve tab chi
		{
			NetSender.getInstance().sendSelect((byte) selectedIndex);
			// A point raises the column's level by one and its value by bonusPercents at that
			// index; e.g. a bonus of 3 adds 3 each press.
			columnY[selectedIndex] += 1;
			columnX2[selectedIndex] += bonusPercents[selectedIndex];
			handleAction(1064, null);

		}
		if (cmdId == 1064) {
			actionLabel = new MenuList("cmd action 1-64");
			// The "Tăng" button is only rebuilt while points are left, so at zero the action list
			// is empty.
			if (panelBottom > 0) {
				MenuItem item = new MenuItem("T\u0103ng", this, 1060, null);
				actionLabel.addElement(item);
			}
		}

		// ---------------------------------------------Command bo qua cuoc choi
		// hien tai
		if (cmdId == 1070) {
			Actor actor = (Actor) target;
			Banner.loadMessage();
			NetSender.getInstance().sendItemQuery((byte) 2, actor.idleTicks);
		}
		// Command thong bao loi va quay ve trang chu
		if (cmdId == 1072) {
			resetState();
		}
		if (cmdId == 1073) //hien dialog
		{
			Actor infoItem = (Actor) target;
			Game.dialog.open(
					"Tán gẫu với " + infoItem.nameLabel,
					new MenuItem("", this, 1074, target),
					new MenuItem(Strings.closeLabel2(), this, 1026, null), 0);

			Game.dialog.show();
			if( Game.touchMode )
				Game.dialog.input.show();
		}
		if (cmdId == 1074) // nhay dialog
		{
			
			if (Game.dialog.input.getText().equals("")) {
				resetToStart();
				return;
				
			} else {
				Actor infoItem2 = (Actor) target;
				NetSender.getInstance().sendIntText(infoItem2.idleTicks, Game.dialog.input.getText());
				Game.closeDialog();
			}
		}

		if (cmdId == 1090) {
			NetSender.getInstance().sendAction((byte) 1, (byte) 0, ((Row) target).id);
			Game.showMessage(Strings.successMessage());
		}
		if (cmdId == 1091) {
			NetSender.getInstance().sendAction((byte) 1, (byte) 1, ((Row) target).id);
			Game.showMessage(Strings.successMessage());
		}

		// --------------------------------------------Command chuyen map
		if (cmdId == 1092) {
			Banner.loadMessage();
			int index = selectedIndex;
			// Boss maps are counted so that in battleMode 4 the selection indexes past the
			// non-boss maps; e.g. 12 maps with 3 bosses and row 1 gives index 10.
			int countBoss = 0;
			for (int i = 0; i < MapManager.mapFiles.size(); i++) {
				MapData newMap = (MapData) MapManager.mapFiles.elementAt(i);
				if (newMap.name.startsWith("Boss"))
					countBoss++;
			}

			if (Settings.battleMode == 4)
				index = MapManager.mapFiles.size() - countBoss + selectedIndex;
			MapData mapNode = MapManager.getMapFileByIndex(index);
			NetSender.getInstance().sendKick(mapNode.mapId);
			close();

		}
		if (cmdId == 1093) //su dung item
		{
			NetSender.getInstance().sendUseBodyItem((byte) selectedIndex);
			active = false;
			if (scrollOffset > maxScroll)
				scrollOffset = maxScroll;
			cursorRow = 0;
			dragStartY = 0;

		}

		if (cmdId == 1094) {
			closeRequested = true;
			// A fresh Request replaces the shared dialog, so earlier dialog state such as input
			// text cannot leak into the room prompt.
			Game.dialog = new Request();
			MenuItem mn = new MenuItem(Strings.yesLabel(),
					Game.listPanel, 1095, null);
			Game.dialog.open(
					"Nhập số phòng",
					mn,
					new MenuItem(Strings.closeLabel2(), this, 1027, null), 1);
			if (Client.platform == 1) {
				Game.dialog.input.label = "Nhập số phòng";
			}

			Game.dialog.show();
			if( Game.touchMode ){
				Game.dialog.input.showWithOptions(true, mn);
			}
		}
		if (cmdId == 1095) {
			Game.closeDialog();
			if (Game.dialog.input.getText() == null || Game.dialog.input.getText().equals("")) {
				resetToStart();
				return;
			}
			// Non-numeric text is reported as an invalid number, like null or empty input returns early.
			int roomNumber;
			try {
				roomNumber = Integer.parseInt(Game.dialog.input.getText());
			} catch (NumberFormatException ex) {
				Game.showMessage(Strings.invalidNumberError);
				resetToStart();
				return;
			}

			MenuItem mn = new MenuItem(Strings.yesLabel(), Game.listPanel,
					1096, roomNumber + "");

			Game.dialog = new Request();
			Game.dialog.open("Nhập khu vực",
					mn,
					new MenuItem(Strings.closeLabel2(), this, 1027, null), 1);
			Game.dialog.input.label = "Nhập khu vực";
			Game.dialog.show();
			if( Game.touchMode )
				Game.dialog.input.showWithOptions(false, mn);
		}
		if (cmdId == 1096) {
			int roomNumber2 = Integer.parseInt((String) target);
			Game.closeDialog();
			if (Game.dialog.input.getText() == null || Game.dialog.input.getText().equals("")) {
				resetToStart();
				return;
			}
			int areaNum;
			try {
				areaNum = Integer.parseInt(Game.dialog.input.getText());
			} catch (NumberFormatException ex) {
				Game.showMessage(Strings.invalidNumberError);
				resetToStart();
				return;
			}
			// Room and area are packed as room*1000+area; e.g. room 12 area 5 is sent as "12005".
			int index = roomNumber2 * 1000 + areaNum;
			NetSender.getInstance().sendAction((byte) 2, (byte) -1, index + "");
			Banner.loadMessage();
		}

		if (cmdId == 1988) {
			Card item = (Card) target;
			for (int i = 0; i < Actor.unitListA.length; i++) {
				if (Actor.unitListA[i] != null) {
					// Matching is by reference, so only this exact card is freed, not another card
					// with the same item.
					if (Actor.unitListA[i] == item) {
						Actor.unitListA[i].placed = false;
					}
				}

			}
		}
		if (cmdId == 1097) {
			Card item = (Card) target;
			item.slot = selectedIndex - 7;
			item.placed = true;
			// Kind 12 cards go into slots 1 to 3, filling 1 then 2; a full row evicts slot 3. Any
			// other kind takes slot 0, evicting the card already there.
			if (item.item.kind == 12) {
				if (Actor.unitListD[1] == null) {
					Actor.unitListD[1] = item;
				} else {
					if (Actor.unitListD[2] == null) {
						Actor.unitListD[2] = item;
					} else {
						if (Actor.unitListD[3] != null) {

							handleAction(1988, Actor.unitListD[3]);
						}
						Actor.unitListD[3] = item;
					}
				}
			} else {
				if (Actor.unitListD[0] != null) {

					handleAction(1988, Actor.unitListD[0]);
				}
				Actor.unitListD[0] = item;
			}
			// Once there is a base item and at least one gem, the view returns to tab 0 with the
			// previous selection restored.
			if (Actor.unitListD[0] != null && Actor.unitListD[1] != null) {

				tabIndex = 0;
				itemFlags[mode] = 0;
				selectedIndex = lastFireIndex[tabIndex];
				if (mode == 19) {
					itemCount = Actor.unitListD.length;
					layoutScroll();

				} else {
					if (mode == 20) {
						if (tabIndex == 0) {

							itemCount = Actor.unitListD.length;
						} else {

							setupItemsA();

						}
						layoutScroll();
					}
				}
			}
			active = false;
			if (scrollOffset > maxScroll) {
				scrollOffset = maxScroll;
			}
			cursorRow = 0;
			dragStartY = 0;

		}
		if (cmdId == 70001) {
			active = false;
			if (scrollOffset > maxScroll)
				scrollOffset = maxScroll;
			cursorRow = 0;
			dragStartY = 0;
			NetSender.getInstance().sendNoticeId(((Banner) target).count);
			Banner.loadMessage();
		}
		if (cmdId == 1098) { //Dinh ngoc
			if (Actor.unitListD[0] == null) {

				Game.showMessage("Vui l\u00f2ng v\u00e0o h\u00e0nh trang, ch\u1ecdn v\u1eadt ph\u1ea9m c\u00f3 l\u1ed7 \u0111\u1ec3 \u0111\u00ednh ng\u1ecdc");
				return;
			}
			if (Actor.unitListD[1] == null && Actor.unitListD[2] == null && Actor.unitListD[3] == null) {

				Game.showMessage("Vui l\u00f2ng v\u00e0o h\u00e0nh trang, ch\u1ecdn ng\u1ecdc \u0111\u1ec3 \u0111\u00ednh v\u00e0o v\u1eadt ph\u1ea9m");
				return;
			}

			// Empty gem slots are sent as -1, and the whole set is then cleared locally so the
			// cards cannot be reused.
			NetSender.getInstance().sendMultiSlot(Actor.unitListD[0].slot,
					(Actor.unitListD[1] == null ? -1 : Actor.unitListD[1].slot),
					(Actor.unitListD[2] == null ? -1 : Actor.unitListD[2].slot),
					(Actor.unitListD[3] == null ? -1 : Actor.unitListD[3].slot));
			Actor.unitListD = new Card[4];
			active = false;
			if (scrollOffset > maxScroll)
				scrollOffset = maxScroll;
			cursorRow = 0;
			dragStartY = 0;

		}
		if (cmdId == 1099) {
            
			// The bag card is unmarked by the slot recorded when it was placed, before the socket
			// entry is dropped.
			Actor.unitListA[Actor.unitListD[selectedIndex].slot].placed = false;
			Actor.unitListD[selectedIndex] = null;
			active = false;
			if (scrollOffset > maxScroll)
				scrollOffset = maxScroll;
			cursorRow = 0;
			dragStartY = 0;
           

		}
		if (cmdId == 1100) {
			Card item = (Card) target;
			item.placed = false;
			if (item.item.kind == 12) {
				for (int i = 0; i < Actor.unitListD.length; i++) {
					if (Actor.unitListD[i] != null) {
						if (Actor.unitListD[i] == target) {
							if (Actor.unitListD[i] != null) {

								handleAction(1988, Actor.unitListD[i]);
							}
							Actor.unitListD[i] = null;
							break;
						}
					}

				}
			} else {
				if (Actor.unitListD[0] != null) {

					handleAction(1988, Actor.unitListD[0]);
				}

				Actor.unitListD[0] = null;
			}
			active = false;
			if (scrollOffset > maxScroll)
				scrollOffset = maxScroll;
			cursorRow = 0;
			dragStartY = 0;


		}
		if (cmdId == 1200) { //mo nha ga
			int count = 0;
			for (int i = 0; i < MapManager.mapFiles.size(); i++) {
				MapData newMap = (MapData) MapManager.mapFiles.elementAt(i);
				if (newMap.name.startsWith("Boss"))
					count++;
			}
			MapData mapList = (MapData) MapManager.mapFiles.elementAt(selectedIndex);
			// The request asks for the opposite of the map's current visibility; the map is looked
			// up by raw selectedIndex with no boss offset.
			NetSender.getInstance().sendToggle(!mapList.visible, MapManager.getMapFileByIndex(selectedIndex).mapId);
			active = false;
			// In touch mode the selection is cleared so the next tap starts with no row chosen.
			if (Game.touchMode)
				selectedIndex = -1;

		}
		if (cmdId == 1201) { //mo cua hang
			NetSender.getInstance().sendTradeMode(!tabEnabled[selectedIndex], (byte) selectedIndex);
			active = false;
			if (Game.touchMode)
				selectedIndex = -1;

		}
		if (cmdId == 1202) {
			NetSender.getInstance().sendClanLeave();
			Game.closeDialog();
		}

		resetToStart();
	}
}
