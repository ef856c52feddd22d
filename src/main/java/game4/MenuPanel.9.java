/*
 * MenuPanel turns numeric action codes from menu items and dialogs into panel state changes and
 * server packets sent through PacketSender. handleAction tests the code against a long run of
 * separate if blocks, not an else-if chain. Any path that does not return early ends in
 * resetPanels. Several flows take two steps: one block opens Game.inputDialog or a confirm box
 * whose MenuItems carry a follow-up code back to this panel, and the follow-up block reads the
 * dialog text. Some codes re-enter handleAction with another code. The blocks share focusIndex,
 * length and the static Fighter arrays bagItems, pendingItems and gemSlots.
 */
package game4;

import game4.coreLG.Game;
import game4.coreLG.MyMidlet;

import javax.microedition.lcdui.Image;

public final class MenuPanel implements ActionHandler {

    /**
     * Action codes dispatched through handleAction; each value must match the code given to the
     * MenuItem that triggers it. For example, 1022 sets a purchase length of 50 and re-dispatches
     * as 1028.
     */
    private static final int ACTION_CONFIRM = 1026;
    public static final int ACTION_BUY_ITEM_1 = 6001;
    public static final int ACTION_BUY_MAX = 1022;
    private static final int ACTION_ITEM_LIST = 1028;
    public static final int ACTION_MENU_ITEM = 1101;
    public static final int ACTION_MENU_ITEM2 = 1020;
    public static final int ACTION_MENU_ITEM3 = 1021;
    private static final int ACTION_SUBMIT = 1095;
    private static final int ACTION_SLOT_PUSH = 1097;
    private static final int ACTION_SLOT_UNPUSH = 1100;
    private static final int DRAW_STATUS2 = 1064;
    private static final int PLAYER_GROUP_SAVE_EMOTES = 1056;
    private static final int PLAYER_GROUP_SAVE_ITEMS = 1054;
    private static final int PLAYER_GROUP_SAVE_POSITIONS = 1055;
    private static final int PLAYER_GROUP_SELL = 1052;
    private static final int PLAYER_GROUP_DISMISS = 1053;
    private static final int PLAYER_GROUP_GET_PAIR = 1050;
    private static final int PLAYER_GROUP_INSPECT = 1051;
    private static final int EQUIP_REMOVE = 2003;
    private static final int MAP_RIGHT = 1059;

    public int panelX;
    public int panelY;
    public int panelWidth;
    public int panelHeight;
    /**
     * Whenever an action resets the list state, handleAction caps this at maxScroll2.
     */
    public int scrollOffset;
    private int rowHeight;
    private int visibleRows;
    private int maxScroll2;
    private int listTop;
    public static Image frameImage;
    public int screenId;
    public int tabIndex;
    private int[] screenScroll;
    private String[][] tabLabels;
    public String[][] menuLabels;
    public int[] menuIds;
    private String[][] hintTexts;
    public String[][] infoTexts;
    public String[][][] pageTexts;
    public int itemCount;
    private int[] tabFocus;
    private Item2 selectedItem;
    private Slot selectedSlot;
    public Slot[] memberSlots;
    public Slot[] requestSlots;
    public ItemList commandList;
    public ItemList optionList;
    public Item2[] shopItems;
    public Item2[] giftItems;
    private static Image iconImage;
    public static Image buttonImage;
    public static Image arrowImage;
    public static Image cursorImage;
    private static Image backgroundImage;
    public byte orientation;
    private int animTick;
    /**
     * Focused row, with -1 meaning none. Bag actions subtract 7 from it to get a bag slot, so a
     * focus of 9 addresses Fighter.bagItems[2]. Action 1099 uses it directly as a gem slot index.
     */
    private int focusIndex;
    private boolean dragging;
    private String titleText;
    public String statusText;
    public boolean[] optionFlags;
    private boolean loaded;
    private int pressX;
    private int dragOffset2;
    private int bottomY2;
    public ItemList chatMessages;
    /**
     * Purchase multiplier set by codes 1020, 1021 and 1022 (1, 10 or 50). Codes 1028 and 1029 read
     * it for the price and the count sent.
     */
    private int length;
    /**
     * Unspent stat points; code 1060 spends one at a time and never takes the value below zero.
     */
    private int freePoints;
    /**
     * Per-stat totals, raised by password[focusIndex] each time code 1063 runs.
     */
    private int[] statValues;
    private int[] upgradeCounts;
    private static Image slotImage;
    public boolean active2;
    public boolean roomInputOpen;
    private ItemList statCommands;
    public ColorTable colorTable;
    private boolean scrolling;
    public short[] statBase;
    /**
     * Per-stat increment added to statValues on an upgrade. For example, password[2] = 5 and
     * statValues[2] = 30 give 35.
     */
    public byte[] password;
    private boolean showDetail;
    private int[] columnX;
    public static int[] tabColors;
    public static int[] textColors;
    public ItemList friendList;
    /**
     * While set, code 7000 only shows an alert and adds nothing to the trade.
     */
    private boolean tradeLocked;
    private boolean tradeConfirmed;
    /**
     * Holds the last money amount accepted by code 7003.
     */
    private int lastIndex;

    /**
     * Routes one action code, with its payload in data, to the block for that code. The cast
     * applied to data depends on the code: Item2, Slot, LabelTable, ChatMessage, Fighter, Stat,
     * MessageBox or a numeric String. The caller must pass the type its code expects.
     */
    public final void handleAction(int action, Object data) {
        new StringBuffer("id action=").append(action);
        Diagnostics.trace();
        // Adds an item to the trade offer. It is rejected when trading is locked or when
        // tradeItems already holds an entry with the same index.
        if (action == 7000) {
            if (this.tradeLocked) {
                Game.showAlert(Strings.tradeLocked);
                return;
            }
            Item2 item = (Item2) data;
            for (int i = 0; i < Game.currentScreen.tradeItems.size(); i++) {
                Item2 existing;
                if ((existing = (Item2) Game.currentScreen.tradeItems.elementAt(i)).index == item.index) {
                    Game.showAlert(Strings.itemAlreadyAdded);
                    return;
                }
            }
            // A stacked item opens a numeric quantity dialog instead of being added. The dialog's
            // OK returns as code 7004, which does the add.
            if (item.quantity > 1) {
                Game.inputDialog.setup(Strings.enterQuantity, new MenuItem(Strings.ok(), this, 7004, null), new MenuItem(Strings.cancel(), this, 7005, null), 1);
                Game.inputDialog.field.numeric = true;
                Game.inputDialog.show();
                // The on-screen keyboard opens automatically only on touch screens with a zoom
                // level above 1.
                if (Game.touchScreen) {
                    if (GameGraphics.zoomLevel > 1) {
                        Game.inputDialog.field.openKeyboard();
                    }
                }
                return;
            }
            // Only the bag entry gets the inTrade flag. A new Item2 copying info, options and
            // index is what goes into tradeItems and is announced with trade action 2.
            item.inTrade = true;
            Item2 tradeItem;
            (tradeItem = new Item2()).info = item.info;
            tradeItem.options = item.options;
            tradeItem.index = item.index;
            Game.currentScreen.tradeItems.addElement(tradeItem);
            PacketSender.getInstance().sendTradeAction((byte) 2, -1, (byte) tradeItem.index, tradeItem.quantity);
            this.onBack();
        }
        // Removes an item from the offer and clears its inTrade flag. The trade view refreshes
        // only while tradeState is 1, and trade action 4 is sent with quantity -1.
        if (action == 7001) {
            Item2 removedItem;
            (removedItem = (Item2) data).inTrade = false;
            Game.currentScreen.tradeItems.removeElement(removedItem);
            if (Game.currentScreen.tradeState == 1) {
                Game.currentScreen.refreshTrade(true);
            }
            PacketSender.getInstance().sendTradeAction((byte) 4, -1, (byte) removedItem.index, -1);
        }
        if (action == 7002) {
            // Set before the dialog closes and trade action 7 is sent, so the panel records its
            // own confirmation first.
            this.tradeConfirmed = true;
            Game.closeDialog();
            PacketSender.getInstance().sendTradeAction((byte) 7, -1, (byte) -1, -1);
            closePanel();
        }
        // Money offer: the dialog text is parsed as an amount and checked against the profile's
        // money.
        if (action == 7003) {
            int quantity = 0;
            try {
                quantity = Integer.parseInt(Game.inputDialog.field.getText());
            } catch (Exception exception) {
                // Each failure path closes the dialog and resets the cursor to 0 before returning.
                // This skips resetPanels and leaves the next dialog starting at the left.
                Game.showAlert(Strings.invalidNumber);
                Game.closeDialog();
                Game.inputDialog.field.cursor = 0;
                return;
            }
            // For example, with 500 money an entry of 600 is refused here, while 500 passes.
            if (quantity > MyMidlet.profile.money) {
                Game.showAlert(Strings.amountTooLarge);
                Game.closeDialog();
                Game.inputDialog.field.cursor = 0;
                return;
            }
            this.lastIndex = quantity;
            // Trade action 2 with item index -1 carries the amount instead of an item.
            PacketSender.getInstance().sendTradeAction((byte) 2, -1, (byte) -1, quantity);
            Game.closeDialog();
            Game.inputDialog.field.cursor = 0;
            this.onBack();
        }
        // Follow-up to the quantity dialog from code 7000. The item comes from the focused bag
        // slot rather than from data, so focus positions below 7 exit without doing anything.
        if (action == 7004) {
            if (this.focusIndex == -1 || this.focusIndex < 7) {
                return;
            }
            if (Fighter.bagItems[this.focusIndex - 7] == null) {
                return;
            }
            Item2 bagItem;
            bagItem = Fighter.bagItems[this.focusIndex - 7];
            int amount;
            try {
                amount = Integer.parseInt(Game.inputDialog.field.getText());
            } catch (Exception exception) {
                Game.showAlert(Strings.invalidQuantity);
                Game.closeDialog();
                Game.inputDialog.field.cursor = 0;
                return;
            }
            // The amount must be between 1 and the stack size. For example, with a stack of 5,
            // entries 1 to 5 pass and 0 or 6 are refused.
            if (amount <= 0 || amount > bagItem.quantity) {
                Game.showAlert(Strings.invalidQuantity);
                Game.closeDialog();
                Game.inputDialog.field.cursor = 0;
                return;
            }
            // As in code 7000, the bag entry is flagged and a copy with the chosen quantity is
            // added to tradeItems and sent.
            bagItem.inTrade = true;
            Item2 tradeItem;
            (tradeItem = new Item2()).info = bagItem.info;
            tradeItem.quantity = amount;
            tradeItem.index = bagItem.index;
            tradeItem.options = bagItem.options;
            Game.currentScreen.tradeItems.addElement(tradeItem);
            System.out.println(new StringBuffer("quantity ").append(tradeItem.index).append(" ,so luong=").append(tradeItem.quantity).toString());
            PacketSender.getInstance().sendTradeAction((byte) 2, -1, (byte) tradeItem.index, amount);
            Game.closeDialog();
            Game.inputDialog.field.cursor = 0;
            this.onBack();
        }
        if (action == 7005) {
            Game.closeDialog();
            this.onBack();
        }
        // Opens a name prompt whose OK and cancel items return as codes 1006 and 1007.
        if (action == 6002) {
            Game.inputDialog.setup(Strings.namePrompt(), new MenuItem("", this, 1006, null), new MenuItem("", this, 1007, null), 0);
            Game.inputDialog.show();
            if (Game.touchScreen) {
                if (GameGraphics.zoomLevel > 1) Game.inputDialog.field.openKeyboard();
            }
        }
        if (action == 6003) {
            MessageBox.hide();
            Game.closeDialog();
        }
        // Buys one selectedItem with mode byte 0; code 6001 below does the same with mode byte 1.
        if (action == 6000) {
            Diagnostics.trace();
            PacketSender.getInstance().sendBuyItem((byte) 0, this.selectedItem.info.id, (byte) 1);
            this.onBack();
        }
        if (action == ACTION_BUY_ITEM_1) {
            PacketSender.getInstance().sendBuyItem((byte) 1, this.selectedItem.info.id, (byte) 1);
            this.onBack();
        }
        if (action == 8000) {
            this.onBack();
        }
        // Codes 5001 to 5004 send a clan role change for the member in data, with role bytes 0, 1,
        // 2 and -1 respectively.
        if (action == 5001) {
            LabelTable member;
            PacketSender.getInstance().sendClanRoleChange((member = (LabelTable) data).memberId, (byte) 0);
            this.onBack();
        }
        if (action == 5002) {
            LabelTable member;
            PacketSender.getInstance().sendClanRoleChange((member = (LabelTable) data).memberId, (byte) 1);
            this.onBack();
        }
        if (action == 5003) {
            LabelTable member;
            PacketSender.getInstance().sendClanRoleChange((member = (LabelTable) data).memberId, (byte) 2);
            this.onBack();
        }
        if (action == 5004) {
            LabelTable member;
            PacketSender.getInstance().sendClanRoleChange((member = (LabelTable) data).memberId, (byte) -1);
            this.onBack();
        }
        // Declared outside the if so the condition can cast and test data in one step. Code 4000
        // does nothing when data is null.
        Slot slot;
        // Yes branch of the confirm opened by code 4004: closes the dialog, clears active2 and
        // sends clan message type 2 for the slot id.
        if (action == 4000 && (slot = (Slot) data) != null) {
            Game.closeDialog();
            this.active2 = false;
            this.onBack();
            PacketSender.getInstance().sendClanMessage(2, null, slot.id);
        }
        // Requests the member for the slot with a wait status. onBack runs even when data is null.
        if (action == 4001) {
            Slot requestedSlot;
            if ((requestedSlot = (Slot) data) != null) {
                MessageBox.start();
                this.statusText = Strings.pleaseWait();
                PacketSender.getInstance().requestClanMember(requestedSlot.id);
            }
            this.onBack();
        }
        // Asks for confirmation, naming selectedSlot. Yes returns as 4000 and cancel as 4005, both
        // carrying the slot.
        if (action == 4004) {
            Game.showConfirm(new StringBuffer(String.valueOf(Strings.confirmPrefix())).append(this.selectedSlot.name).toString(), new MenuItem(Strings.yes(), this, 4000, this.selectedSlot), new MenuItem(Strings.cancel(), this, 4005, this.selectedSlot));
        }
        if (action == 4005) {
            Game.closeDialog();
            this.onBack();
        }
        // When the guard returns, the dialog stays open and resetPanels is skipped. Otherwise clan
        // message type 0 is sent with the typed text.
        if (action == 2007) {
            String string;
            if ((string = Game.inputDialog.field.getText()) == null || string == "") {
                return;
            }
            MessageBox.start();
            PacketSender.getInstance().sendClanMessage(0, string, -1);
            Game.closeDialog();
        }
        // MessageBox.start runs before the dialog closes and the search request is sent.
        if (action == 2006) {
            String searchText;
            if ((searchText = Game.inputDialog.field.getText()) == null || searchText == "") {
                return;
            }
            MessageBox.start();
            Game.closeDialog();
            PacketSender.getInstance().sendSearchClan(searchText);
        }
        // Sends clan action 4 with the player's own clan id and the typed text.
        if (action == 2004) {
            if (Game.inputDialog.field.getText() == "") {
                Game.showAlert(Strings.emptyText());
            } else {
                String clanText;
                if ((clanText = Game.inputDialog.field.getText()) == null || clanText == "") {
                    return;
                }
                PacketSender.getInstance().sendClanAction((byte) 4, (short) Fighter.self.clan.id, clanText, (byte) -1);
                Game.closeDialog();
            }
        }
        if (action == 2005) {
            Game.closeDialog();
        }
        // Sends the whole pendingItems array, then resets the list state.
        if (action == 2002) {
            PacketSender.getInstance().sendEquipment(Fighter.pendingItems);
            // This reset recurs after most list actions below. It clears active2, caps
            // scrollOffset at maxScroll2 and zeroes the two drag values. For example, a
            // scrollOffset of 120 with maxScroll2 at 80 becomes 80.
            this.active2 = false;
            if (this.scrollOffset > this.maxScroll2) {
                this.scrollOffset = this.maxScroll2;
            }
            this.bottomY2 = this.dragOffset2 = 0;
        }
        // Takes the focused pending item out of the equip set. The first bag entry with the same
        // item id is deselected, and the break leaves any later duplicates alone.
        if (action == EQUIP_REMOVE) {
            if (this.focusIndex == -1) {
                return;
            }
            for (int i = 0; i < Fighter.bagItems.length; i++) {
                Item2 bagItem;
                if ((bagItem = Fighter.bagItems[i]) != null) {
                    if (bagItem.info.id == Fighter.pendingItems[this.focusIndex].info.id) {
                        bagItem.selected = false;
                        break;
                    }
                }
            }
            Fighter.pendingItems[this.focusIndex] = null;
            this.active2 = false;
            if (this.scrollOffset > this.maxScroll2) {
                this.scrollOffset = this.maxScroll2;
            }
            this.bottomY2 = this.dragOffset2 = 0;
        }
        if (action == 2001) {
            this.active2 = false;
            if (this.scrollOffset > this.maxScroll2) {
                this.scrollOffset = this.maxScroll2;
            }
            this.bottomY2 = this.dragOffset2 = 0;
        }
        // Places the item in the first empty pending slot and marks it selected. When every slot
        // is full, nothing is added or marked.
        if (action == 2000) {
            Item2 pendingItem;
            pendingItem = (Item2) data;
            for (int i = 0; i < Fighter.pendingItems.length; i++) {
                if (Fighter.pendingItems[i] == null) {
                    Fighter.pendingItems[i] = pendingItem;
                    Fighter.pendingItems[i].selected = true;
                    break;
                }
            }
            this.active2 = false;
            if (this.scrollOffset > this.maxScroll2) {
                this.scrollOffset = this.maxScroll2;
            }
            this.bottomY2 = this.dragOffset2 = 0;
        }
        // Forwards to the screen manager as code 1013.
        if (action == 1000) {
            Game.screenManager.handleAction(1013, null);
        }
        if (action == 1001) {
            sendAction(selectedItem, 1);
        }
        if (action == 1002) {
            Game.closeDialog();
        }
        if (action == 1003) {
            // Codes 1003 and 1004 send the selected item with the current length as the count.
            sendAction(this.getSelectedItem(), this.length);
        }
        if (action == 1004) {
            sendAction(this.getSelectedItem(), this.length);
        }
        // Stores the typed name in colorTable, creating it on first use, and sends clan action 1.
        // The dialog closes whether or not the name was empty.
        if (action == 1006) {
            if (Game.inputDialog.field.getText() == "") {
                Game.showAlert(Strings.emptyName());
            } else {
                if (colorTable == null) {
                    colorTable = new ColorTable();
                }
                colorTable.text = Game.inputDialog.field.getText();
                PacketSender.getInstance().sendClanAction((byte) 1, (short) -1, null, (byte) 0);
            }
            Game.closeDialog();
            MessageBox.hide();
        }
        if (action == 1007) {
            Game.closeDialog();
            MessageBox.hide();
        }
        if (action == 1009) {
            closePanel();
        }
        // Codes 1020, 1021 and 1022 set length to 1, 10 and 50, then re-enter as 1028 with the
        // same item. The nested call runs resetPanels before this call finishes.
        if (action == ACTION_MENU_ITEM2) {
            this.length = 1;
            handleAction(ACTION_ITEM_LIST, data);
        }
        if (action == ACTION_MENU_ITEM3) {
            this.length = 10;
            handleAction(ACTION_ITEM_LIST, data);
        }
        if (action == ACTION_BUY_MAX) {
            this.length = 50;
            handleAction(ACTION_ITEM_LIST, data);
        }
        if (action == ACTION_CONFIRM) {
            Game.closeDialog();
        }
        if (action == 1027) {
            this.roomInputOpen = false;
            Game.closeDialog();
        }
        // Builds the price as unit price times length, preferring coins over gems. For example,
        // coinPrice 20 with length 10 gives "200 " followed by the coin unit.
        if (action == ACTION_ITEM_LIST) {
            Game.closeDialog();
            String priceText = "";
            Item2 item2;
            if ((item2 = (Item2) data).coinPrice > 0) {
                priceText = new StringBuffer(String.valueOf(item2.coinPrice * this.length)).append(" ").append(Strings.coinUnit()).toString();
            } else if (item2.gemPrice > 0) {
                priceText = new StringBuffer(String.valueOf(item2.gemPrice * this.length)).append(" ").append(Strings.gemUnit()).toString();
            }
            // With no positive price, the item is bought at once without a confirm. Otherwise a
            // confirm opens whose yes returns as 1029 carrying the item.
            if ((priceText.equals(""))) {
                PacketSender.getInstance().sendBuyItem((byte) 0, item2.info.id, (byte) this.length);
            } else {
                // The count is only shown in the text when more than one item is bought.
                String string = this.length > 1 ? new StringBuffer(String.valueOf(new StringBuffer().append(new StringBuffer(String.valueOf(this.length)).append(" ").toString()).append("vật phẩm ").append(item2.info.name).toString())).toString() : new StringBuffer("vật phẩm ").append(item2.info.name).toString();
                Game.showConfirm(new StringBuffer(String.valueOf(Strings.buyConfirmStart())).append(string).append(Strings.buyConfirmMiddle()).append(priceText).append(Strings.buyConfirmEnd()).toString(), new MenuItem(Strings.yes(), this, 1029, data), new MenuItem(Strings.cancel(), this, ACTION_CONFIRM, null));
            }
        }
        // Codes 1101 and 1102 buy one of the item in data directly, with mode bytes 0 and 1.
        if (action == ACTION_MENU_ITEM) {
            Game.closeDialog();
            Item2 item2;
            item2 = (Item2) data;
            PacketSender.getInstance().sendBuyItem((byte) 0, item2.info.id, (byte) 1);
        }
        if (action == 1102) {
            Game.closeDialog();
            Item2 item2;
            item2 = (Item2) data;
            PacketSender.getInstance().sendBuyItem((byte) 1, item2.info.id, (byte) 1);
        }
        // Sends with the current length, so length must still hold the value code 1028 priced.
        if (action == 1029) {
            Item2 confirmedItem;
            sendAction(confirmedItem = (Item2) data, this.length);
        }
        // Deletes the focused chat message, reloads the list and resets the list state. It is
        // skipped when nothing is focused.
        if (action == 1030 && this.focusIndex != -1) {
            this.chatMessages.removeElementAt(this.focusIndex);
            this.loadChatList();
            this.active2 = false;
            if (this.scrollOffset > this.maxScroll2) {
                this.scrollOffset = this.maxScroll2;
            }
            this.bottomY2 = this.dragOffset2 = 0;
        }
        // Removes every chat message, then reloads and resets in the same way.
        if (action == 1031) {
            this.chatMessages.removeAllElements();
            this.loadChatList();
            this.active2 = false;
            if (this.scrollOffset > this.maxScroll2) {
                this.scrollOffset = this.maxScroll2;
            }
            this.bottomY2 = this.dragOffset2 = 0;
        }
        // Opens a private chat dialog to the message sender. Send returns as 1034 with the same
        // ChatMessage, and back returns as 1026.
        if (action == 1032) {
            ChatMessage message;
            Game.inputDialog.setup(new StringBuffer("Tán gẫu với ").append((message = (ChatMessage) data).senderName).toString(), new MenuItem("", this, 1034, data), new MenuItem(Strings.back(), this, 1026, null), 0);
            Game.inputDialog.show();
            if (Game.touchScreen) {
                Game.inputDialog.field.openKeyboard();
            }
        }
        if (action == 1033) {
            ChatMessage message;
            PacketSender.getInstance().sendToggle((byte) 1, (message = (ChatMessage) data).senderId);
            MessageBox.start();
        }
        // Empty text resets the panels and returns without sending and without calling
        // closeDialog.
        if (action == 1034) {
            if ((Game.inputDialog.field.getText().equals(""))) {
                this.resetPanels();
                return;
            }
            ChatMessage message;
            PacketSender.getInstance().sendIdText((message = (ChatMessage) data).senderId, Game.inputDialog.field.getText());
            Game.closeDialog();
        }
        // World chat: send returns as 1036, which sends with target id -1.
        if (action == 1035) {
            Game.inputDialog.setup("Chat thế giới", new MenuItem("", this, 1036, data), new MenuItem(Strings.back(), this, 1026, null), 0);
            Game.inputDialog.show();
            if (Game.touchScreen) {
                Game.inputDialog.field.openKeyboard();
            }
        }
        if (action == 1036) {
            if ((Game.inputDialog.field.getText().equals(""))) {
                this.resetPanels();
                return;
            }
            PacketSender.getInstance().sendIdText(-1, Game.inputDialog.field.getText());
            Game.closeDialog();
        }
        // Sends toggle type 1 for the fighter's player id and shows the wait box.
        if (action == 1037) {
            Fighter fighter;
            PacketSender.getInstance().sendToggle((byte) 1, (fighter = (Fighter) data).playerId);
            MessageBox.start();
        }
        // The sendGetPair codes differ in their slot byte. Codes 1050, 1053 and 1056 send the raw
        // focus, while 1051, 1052, 1054 and 1055 send focus minus 7. For example, focus 10 goes
        // out as 3 for the latter group.
        if (action == PLAYER_GROUP_GET_PAIR) {
            PacketSender.getInstance().sendGetPair((byte) 5, (byte) this.focusIndex);
            this.active2 = false;
            if (this.scrollOffset > this.maxScroll2) {
                this.scrollOffset = this.maxScroll2;
            }
            this.bottomY2 = this.dragOffset2 = 0;
        }
        // When a player exists and its posY is above 360, only an alert is shown and nothing is
        // sent. With no player, the request is sent.
        if (action == PLAYER_GROUP_INSPECT) {
            if (ActorList.getPlayer() != null) {
                if (ActorList.getPlayer().posY > 360) {
                    Game.showAlert("Không thể thay đổi trang phục khi đang ở dưới đất");
                } else {
                    PacketSender.getInstance().sendGetPair((byte) 4, (byte) (this.focusIndex - 7));
                }
            } else {
                PacketSender.getInstance().sendGetPair((byte) 4, (byte) (this.focusIndex - 7));
            }
            this.active2 = false;
            if (this.scrollOffset > this.maxScroll2) {
                this.scrollOffset = this.maxScroll2;
            }
            this.bottomY2 = this.dragOffset2 = 0;
            // This action also re-clamps the scroll through clampScroll after the shared reset.
            this.clampScroll();
        }
        if (action == PLAYER_GROUP_SELL) {
            PacketSender.getInstance().sendGetPair((byte) 1, (byte) (this.focusIndex - 7));
            this.active2 = false;
            if (this.scrollOffset > this.maxScroll2) {
                this.scrollOffset = this.maxScroll2;
            }
            this.bottomY2 = this.dragOffset2 = 0;
        }
        if (action == PLAYER_GROUP_DISMISS) {
            PacketSender.getInstance().sendGetPair((byte) 0, (byte) this.focusIndex);
            this.active2 = false;
            if (this.scrollOffset > this.maxScroll2) {
                this.scrollOffset = this.maxScroll2;
            }
            this.bottomY2 = this.dragOffset2 = 0;
        }
        if (action == PLAYER_GROUP_SAVE_ITEMS) {
            PacketSender.getInstance().sendGetPair((byte) 6, (byte) (this.focusIndex - 7));
            this.active2 = false;
            if (this.scrollOffset > this.maxScroll2) {
                this.scrollOffset = this.maxScroll2;
            }
            this.bottomY2 = this.dragOffset2 = 0;
        }
        if (action == PLAYER_GROUP_SAVE_POSITIONS) {
            PacketSender.getInstance().sendGetPair((byte) 7, (byte) (this.focusIndex - 7));
            this.active2 = false;
            if (this.scrollOffset > this.maxScroll2) {
                this.scrollOffset = this.maxScroll2;
            }
            this.bottomY2 = this.dragOffset2 = 0;
        }
        if (action == PLAYER_GROUP_SAVE_EMOTES) {
            PacketSender.getInstance().sendGetPair((byte) 7, (byte) this.focusIndex);
            this.active2 = false;
            if (this.scrollOffset > this.maxScroll2) {
                this.scrollOffset = this.maxScroll2;
            }
            this.bottomY2 = this.dragOffset2 = 0;
        }
        // Uses the raw focus index and closes the panel after the reset.
        if (action == 1057) {
            PacketSender.getInstance().sendUseItem((byte) this.focusIndex);
            this.active2 = false;
            if (this.scrollOffset > this.maxScroll2) {
                this.scrollOffset = this.maxScroll2;
            }
            this.bottomY2 = this.dragOffset2 = 0;
            closePanel();
        }
        // Codes 1058 and 1059 act only for focus 7 and up. Lower focus values skip both the packet
        // and the reset.
        if (action == 1058 && this.focusIndex - 7 >= 0) {
            PacketSender.getInstance().sendBanItem((byte) (this.focusIndex - 7));
            this.active2 = false;
            if (this.scrollOffset > this.maxScroll2) {
                this.scrollOffset = this.maxScroll2;
            }
            this.bottomY2 = this.dragOffset2 = 0;
        }
        if (action == MAP_RIGHT && this.focusIndex - 7 >= 0) {
            PacketSender.getInstance().sendUseBagItem((byte) (this.focusIndex - 7));
            this.active2 = false;
            if (this.scrollOffset > this.maxScroll2) {
                this.scrollOffset = this.maxScroll2;
            }
            this.bottomY2 = this.dragOffset2 = 0;
        }
        // Spends one free point, then runs 1063. With no points left, nothing happens.
        if (action == 1060) {
            if (this.freePoints - 1 >= 0) {
                --this.freePoints;
                handleAction(1063, (Object) null);
            }
        }
        // Sends the stat index, counts the upgrade, adds that stat's increment, then rebuilds the
        // command list through 1064.
        if (action == 1063) {
            PacketSender.getInstance().sendSelectByte((byte) this.focusIndex);
            ++this.upgradeCounts[this.focusIndex];
            this.statValues[this.focusIndex] += this.password[this.focusIndex];
            handleAction(DRAW_STATUS2, (Object) null);
        }
        // The increase command is listed only while free points remain, so spending the last point
        // removes it.
        if (action == DRAW_STATUS2) {
            this.statCommands = new ItemList("cmd action 1-64");
            if (this.freePoints > 0) {
                this.statCommands.addElement(new MenuItem("Tăng", this, 1060, null));
            }
        }
        // Sends toggle type 2 for the fighter in data.
        if (action == 1070) {
            MessageBox.start();
            PacketSender.getInstance().sendToggle((byte) 2, ((Fighter) data).playerId);
        }
        if (action == 1072) {
            this.enterGame();
        }
        // Private chat from a Fighter payload, mirroring 1032 and 1034 but using playerId.
        if (action == 1073) {
            Fighter fighter;
            Game.inputDialog.setup(new StringBuffer("Tán gẫu với ").append((fighter = (Fighter) data).playerName).toString(), new MenuItem("", this, 1074, fighter), new MenuItem(Strings.back(), this, 1026, null), 0);
            Game.inputDialog.show();
            if (Game.touchScreen) {
                Game.inputDialog.field.openKeyboard();
            }
        }
        if (action == 1074) {
            if ((Game.inputDialog.field.getText().equals(""))) {
                this.resetPanels();
                return;
            }
            Fighter fighter;
            PacketSender.getInstance().sendIdText((fighter = (Fighter) data).playerId, Game.inputDialog.field.getText());
            Game.closeDialog();
        }
        // Codes 1090 and 1091 send option 1 with sub-byte 0 or 1 for the stat id, then show a wait
        // alert.
        if (action == 1090) {
            PacketSender.getInstance().sendOption((byte) 1, (byte) 0, ((Stat) data).id);
            Game.showAlert(Strings.pleaseWait());
        }
        if (action == 1091) {
            PacketSender.getInstance().sendOption((byte) 1, (byte) 1, ((Stat) data).id);
            Game.showAlert(Strings.pleaseWait());
        }
        // Counts the maps whose names start with "Boss". On chat tab 4 the focus indexes the
        // trailing block of mapFiles: size minus boss count plus focus. For example, 12 maps with
        // 3 boss maps and focus 1 give map 10. This assumes the boss maps sit at the end of
        // mapFiles.
        if (action == 1092) {
            MessageBox.start();
            int bossCount = 0;
            for (int index = 0; index < MapManager.mapFiles.size(); index++) {
                MapFile mapFile;
                if ((mapFile = (MapFile) MapManager.mapFiles.elementAt(index)).mapName.startsWith("Boss")) {
                    ++bossCount;
                }
            }
            PacketSender.getInstance().sendKick(MapManager.getMapFileAt(ChatScreen.currentTab != 4 ? this.focusIndex : MapManager.mapFiles.size() - bossCount + this.focusIndex).id);
            closePanel();
        }
        if (action == 1093) {
            PacketSender.getInstance().sendUseBodyItem((byte) this.focusIndex);
            this.active2 = false;
            if (this.scrollOffset > this.maxScroll2) {
                this.scrollOffset = this.maxScroll2;
            }
            this.bottomY2 = this.dragOffset2 = 0;
        }
        // Replaces Game.inputDialog with a fresh numeric dialog. Its OK sends 1095 to
        // Game.currentScreen rather than to this panel. Back returns as 1027, which clears
        // roomInputOpen.
        if (action == 1094) {
            this.roomInputOpen = true;
            Game.inputDialog = new InputDialog();
            MenuItem okItem = new MenuItem(Strings.ok(), Game.currentScreen, 1095, null);
            Game.inputDialog.setup("Nhập số phòng", okItem, new MenuItem(Strings.back(), this, 1027, null), 1);
            if (Battle.mode == 1) {
                Game.inputDialog.field.hint = "Nhập số phòng";
            }
            Game.inputDialog.show();
            if (Game.touchScreen) {
                Game.inputDialog.field.attachKeyboard(true, okItem);
            }
        }
        // The dialog is closed first, but its field is still readable through Game.inputDialog.
        // Null or empty text resets and returns.
        if (action == ACTION_SUBMIT) {
            Game.closeDialog();
            if (Game.inputDialog.field.getText() == null || Game.inputDialog.field.getText().equals("")) {
                resetPanels();
                return;
            }
            // Non-numeric text is reported as an invalid number, like null or empty input returns
            // early.
            int roomNumber;
            try {
                roomNumber = Integer.parseInt(Game.inputDialog.field.getText());
            } catch (NumberFormatException ex) {
                Game.showAlert(Strings.invalidNumber);
                resetPanels();
                return;
            }
            // The parsed room travels as a String payload into a second numeric dialog for the
            // area, whose OK returns as 1096.
            MenuItem okItem;
            okItem = new MenuItem(Strings.ok(), Game.currentScreen, 1096, new StringBuffer(String.valueOf(roomNumber)).toString());
            (Game.inputDialog = new InputDialog()).setup("Nhập khu vực", okItem, new MenuItem(Strings.back(), this, 1027, null), 1);
            Game.inputDialog.field.hint = "Nhập khu vực";
            Game.inputDialog.show();
            if (Game.touchScreen) {
                Game.inputDialog.field.attachKeyboard(false, okItem);
            }
        }
        // The payload was built by 1095 from a parsed int, so this parse gets a valid number.
        if (action == 1096) {
            int roomNumber = Integer.parseInt((String) data);
            Game.closeDialog();
            if (Game.inputDialog.field.getText() == null || Game.inputDialog.field.getText().equals("")) {
                resetPanels();
                return;
            }
            int area;
            try {
                area = Integer.parseInt(Game.inputDialog.field.getText());
            } catch (NumberFormatException ex) {
                Game.showAlert(Strings.invalidNumber);
                resetPanels();
                return;
            }
            // Combines room and area as room * 1000 + area. For example, room 3 with area 12 joins
            // "3012".
            PacketSender.getInstance().sendJoinRoom((byte) 2, (byte) -1, new StringBuffer(String.valueOf(roomNumber * 1000 + area)).toString());
            MessageBox.start();
        }
        // Deselects the bag entry that is the very same object as data; an equal but distinct item
        // is not matched.
        if (action == 1988) {
            Item2 releasedItem;
            releasedItem = (Item2) data;
            for (int i = 0; i < Fighter.bagItems.length; i++) {
                if (Fighter.bagItems[i] != null) {
                    if (Fighter.bagItems[i] == releasedItem) {
                        Fighter.bagItems[i].selected = false;
                    }
                }
            }
        }
        // The pushed item records its bag slot as focus minus 7 and is marked selected before it
        // is placed in a gem slot.
        if (action == ACTION_SLOT_PUSH) {
            Item2 pushedItem;
            (pushedItem = (Item2) data).bagIndex = this.focusIndex - 7;
            pushedItem.selected = true;
            // type 12 items are gems and go into slots 1-3; anything else is the target item in slot 0
            if (pushedItem.info.type == 12) {
                // Gems fill slot 1, then slot 2. When both are taken, slot 3 is overwritten and
                // its previous gem is released through 1988.
                if (Fighter.gemSlots[1] == null) {
                    Fighter.gemSlots[1] = pushedItem;
                } else if (Fighter.gemSlots[2] == null) {
                    Fighter.gemSlots[2] = pushedItem;
                } else {
                    if (Fighter.gemSlots[3] != null) {
                        handleAction(1988, Fighter.gemSlots[3]);
                    }
                    Fighter.gemSlots[3] = pushedItem;
                }
            } else {
                // A non-gem replaces the item in slot 0, releasing the old one first.
                if (Fighter.gemSlots[0] != null) {
                    handleAction(1988, Fighter.gemSlots[0]);
                }
                Fighter.gemSlots[0] = pushedItem;
            }
            // Once slots 0 and 1 are both filled, the view switches to tab 0 with its saved focus
            // and zero scroll. Screens 19 and 20 then size the list to the four gem slots.
            if (Fighter.gemSlots[0] != null && Fighter.gemSlots[1] != null) {
                this.tabIndex = 0;
                this.screenScroll[this.screenId] = 0;
                this.focusIndex = this.tabFocus[this.tabIndex];
                if (this.screenId == 19) {
                    this.itemCount = Fighter.gemSlots.length;
                    this.clampScroll();
                } else if (this.screenId == 20) {
                    if (this.tabIndex == 0) {
                        this.itemCount = Fighter.gemSlots.length;
                    } else {
                        this.setupItems();
                    }
                    this.clampScroll();
                }
            }
            this.active2 = false;
            if (this.scrollOffset > this.maxScroll2) {
                this.scrollOffset = this.maxScroll2;
            }
            this.bottomY2 = this.dragOffset2 = 0;
        }
        // Resets the list state, then sends the clan flag value carried by the MessageBox payload.
        if (action == 70001) {
            this.active2 = false;
            if (this.scrollOffset > this.maxScroll2) {
                this.scrollOffset = this.maxScroll2;
            }
            this.bottomY2 = this.dragOffset2 = 0;
            PacketSender.getInstance().sendClanFlag(((MessageBox) data).value);
            MessageBox.start();
        }
        // Needs an item in slot 0 and at least one gem. Otherwise an alert is shown and the method
        // returns before any packet or reset.
        if (action == 1098) {
            if (Fighter.gemSlots[0] == null) {
                Game.showAlert("Vui l\u00f2ng v\u00e0o h\u00e0nh trang, ch\u1ecdn v\u1eadt ph\u1ea9m c\u00f3 l\u1ed7 \u0111\u1ec3 \u0111\u00ednh ng\u1ecdc");
                return;
            }
            if (Fighter.gemSlots[1] == null && Fighter.gemSlots[2] == null && Fighter.gemSlots[3] == null) {
                Game.showAlert("Vui l\u00f2ng v\u00e0o h\u00e0nh trang, ch\u1ecdn ng\u1ecdc \u0111\u1ec3 \u0111\u00ednh v\u00e0o v\u1eadt ph\u1ea9m");
                return;
            }
            // Sends bag indices for the four slots, with -1 for each empty gem slot, then replaces
            // gemSlots with a fresh empty array.
            PacketSender.getInstance().sendEmbedGems(Fighter.gemSlots[0].bagIndex, Fighter.gemSlots[1] == null ? -1 : Fighter.gemSlots[1].bagIndex, Fighter.gemSlots[2] == null ? -1 : Fighter.gemSlots[2].bagIndex,
                    Fighter.gemSlots[3] == null ? -1 : Fighter.gemSlots[3].bagIndex);
            Fighter.gemSlots = new Item2[4];
            this.active2 = false;
            if (this.scrollOffset > this.maxScroll2) {
                this.scrollOffset = this.maxScroll2;
            }
            this.bottomY2 = this.dragOffset2 = 0;
        }
        // Here focusIndex is a gem slot index. That slot must be filled, since its bagIndex picks
        // the bag entry to deselect.
        if (action == 1099) {
            Fighter.bagItems[Fighter.gemSlots[this.focusIndex].bagIndex].selected = false;
            Fighter.gemSlots[this.focusIndex] = null;
            this.active2 = false;
            if (this.scrollOffset > this.maxScroll2) {
                this.scrollOffset = this.maxScroll2;
            }
            this.bottomY2 = this.dragOffset2 = 0;
        }
        // A gem is removed from whichever slot holds this exact object; any other item clears slot
        // 0. Each removal releases the bag entry through 1988.
        if (action == ACTION_SLOT_UNPUSH) {
            ((Item2) data).selected = false;
            if ((((Item2) data).info.type == 12)) {
                for (int i2 = 0; i2 < Fighter.gemSlots.length; i2++) {
                    if (Fighter.gemSlots[i2] != null) {
                        if (Fighter.gemSlots[i2] == data) {
                            if (Fighter.gemSlots[i2] != null) {
                                handleAction(1988, Fighter.gemSlots[i2]);
                            }
                            Fighter.gemSlots[i2] = null;
                            break;
                        }
                    }
                }
            } else {
                if (Fighter.gemSlots[0] != null) {
                    handleAction(1988, Fighter.gemSlots[0]);
                }
                Fighter.gemSlots[0] = null;
            }
            this.active2 = false;
            if (this.scrollOffset > this.maxScroll2) {
                this.scrollOffset = this.maxScroll2;
            }
            this.bottomY2 = this.dragOffset2 = 0;
        }
        if (action == 1200) {
            for (int i3 = 0; i3 < MapManager.mapFiles.size(); i3++) {
                MapFile scannedMap;
                (scannedMap = (MapFile) MapManager.mapFiles.elementAt(i3)).mapName.startsWith("Boss");
            }
            // Sends the negation of the focused map's visited flag with its id. On touch screens
            // the focus is cleared so no row keeps it.
            MapFile focusedMap;
            focusedMap = (MapFile) MapManager.mapFiles.elementAt(this.focusIndex);
            PacketSender.getInstance().sendOptionFlag(!focusedMap.visited, MapManager.getMapFileAt(this.focusIndex).id);
            this.active2 = false;
            if (Game.touchScreen) {
                this.focusIndex = -1;
            }
        }
        if (action == 1201) {
            // Sends the negation of the focused option flag. On touch screens the focus is cleared
            // as in 1200.
            PacketSender.getInstance().sendMenuFlag(!this.optionFlags[this.focusIndex], (byte) this.focusIndex);
            this.active2 = false;
            if (Game.touchScreen) {
                this.focusIndex = -1;
            }
        }
        if (action == 1202) {
            PacketSender.getInstance().sendRequestLeaveClan();
            Game.closeDialog();
        }
        // Runs after every action that did not return early, including each nested handleAction
        // call, so a re-dispatch resets the panels more than once.
        this.resetPanels();
        return;
    }
}
