/*
 * Routes numeric action codes from buttons and dialogs to game requests: trading, shop purchases,
 * clan member commands, chat, quick slots, inventory item actions, stat points, gem socketing, and
 * room and map entry. Most buttons built here carry this screen as listener with a follow-up code
 * and argument, so multi-step flows such as quantity entry, price confirmation or room-then-zone
 * input re-enter handleAction with the next code. Many branches read the cursor from
 * selectedIndex, whose inventory rows start at 7, send a request through the Network singleton,
 * then collapse the open menu by clearing active, clamping scrollOffset to maxScroll and zeroing
 * the drag state.
 */
package game;

import game.coreLG.GameCore;
import game.coreLG.MyMidlet;

import javax.microedition.lcdui.Image;

public final class MenuScreen implements ActionListener {

    public int currentPage;
    public int bonusLevel;
    public int posX;
    public int posY;
    /**
     * Vertical scroll position of the list; after a menu closes it is clamped down to maxScroll,
     * so a list that shrank is not left scrolled past its end.
     */
    public int scrollOffset;
    private int listLeft;
    private int areaX;
    /**
     * Upper bound for scrollOffset; the clamps in handleAction only ever lower scrollOffset to
     * this value, never raise it.
     */
    private int maxScroll;
    private int colCount;
    public static Image backgroundImage;
    /**
     * Current tab mode; it indexes itemOffsets, and in the socketing flow the values 19 and 20
     * decide how itemCount is refilled.
     */
    public int mode2;
    /**
     * Secondary selection; the socketing flow resets it to 0 and then uses it to look up
     * selectedIndex in itemStatus.
     */
    public int selectedIndex2;
    private int[] itemOffsets;
    private String[][] headerTexts;
    public String[][] cells;
    public int[] categoryCounts;
    private String[][] currentItems;
    public String[][] labels2;
    public String[][][] allLabels;
    /**
     * Number of rows in the current view; the socketing flow sets it to the socket slot count.
     */
    public int itemCount;
    private int[] itemStatus;
    /**
     * Card read by the shop codes 6000, 6001 and 1001; its template id is read directly, so it
     * must be set before those codes arrive.
     */
    private Card selectedItem;
    /**
     * Slot named in the confirmation built by 4004 and passed as the argument of both its agree
     * and cancel buttons.
     */
    private ItemSlot selectedInfo;
    public ItemSlot[] equipSlots;
    public ItemSlot[] leftSlots;
    public ObjectList primaryList;
    public ObjectList focusableList2;
    public Card[] items;
    public Card[] altSkillList;
    private static Image imgBack;
    public static Image arrowUp;
    public static Image arrowDown;
    public static Image bg_qua;
    private static Image checkImage;
    public byte activeSkillIndex;
    private int minSelectable;
    /**
     * Row under the cursor, -1 for none. Branches that address Character.inventory subtract 7, so
     * row 9 is inventory[2]; others use the raw value as a quick slot, stat, socket slot, tab or
     * map entry index.
     */
    private int selectedIndex;
    private boolean dragging;
    private String titleText;
    public String title;
    /**
     * Per-tab flag; action 1201 sends its negation for the selected tab.
     */
    public boolean[] tabEnabled;
    private boolean flagBl;
    private int dragStartY;
    /**
     * Zeroed together with bottomY whenever an action closes the menu, so the next gesture starts
     * from rest.
     */
    private int dragDistance;
    private int bottomY;
    public ObjectList chatList;
    /**
     * Quantity for the purchase flow: set to 1, 10 or 50 by codes 1020 to 1022, multiplied into
     * the shown price by 1028 and sent with the buy request by 1003, 1004 and 1029.
     */
    private int buyQuantity;
    /**
     * Unspent stat points; 1060 spends one only while at least one remains.
     */
    private int freePoints;
    /**
     * Running per-stat bonus, indexed by selectedIndex and increased by bytesU for each point
     * spent.
     */
    private int[] statBonus;
    /**
     * Points spent per stat, indexed by selectedIndex.
     */
    private int[] statPoints;
    private static Image itemIcon;
    /**
     * Open state of the context menu over the list; most branches clear it when they finish.
     */
    public boolean active;
    /**
     * Set while the room prompt from 1094 is open and cleared by its back button through 1027.
     */
    public boolean active2;
    /**
     * Rebuilt by 1064; it gets a button for code 1060 only while freePoints is positive.
     */
    private ObjectList commandList;
    /**
     * Created on first use by 1006 to hold the typed clan chat text.
     */
    public PopupDialog dialog;
    private boolean flagBJ;
    public short[] costs;
    /**
     * Per-stat increment that 1063 adds to statBonus for each point spent.
     */
    public byte[] bytesU;
    private boolean initialized;
    private int[] slotIndices;
    public static int[] gridX;
    public static int[] intsZ;
    public ObjectList guildList;
    /**
     * While set, 7000 refuses to add items to the trade and shows a message instead.
     */
    private boolean busy;
    /**
     * Set when 7002 confirms the trade.
     */
    private boolean flagBV;
    /**
     * Money amount last offered by 7003.
     */
    private int tradeMoney;

    /**
     * Each code has its own if rather than else-if, but the codes differ, so one block matches per
     * call. Blocks that recurse (1020 to 1022, 1060, 1063, 1097, 1100) run the inner code first,
     * including its clearState, and clearState then runs again at the end of the outer call.
     * Branches that return early skip the final clearState.
     */
    public final void handleAction(int action, Object arg) {
        new StringBuffer().append("id action=").append(action);
        DebugLog.print();
        // Adds an inventory card to the trade. It is refused while busy and refused when any trade
        // entry already uses the same slot. Stacks above one open a numeric quantity prompt whose
        // OK button leads to 7004 and cancel to 7005; single cards are added at once.
        if (action == 7000) {
            if (this.busy) {
                GameCore.showMessage(ItemData.msgBusy);
                return;
            }

            Card card = (Card) arg;

            for (int n = 0; n < GameCore.gameScreen.tradeItems.size(); ++n) {
                if (((Card) GameCore.gameScreen.tradeItems.elementAt(n)).slot == card.slot) {
                    GameCore.showMessage(ItemData.msgItemAlreadyAdded);
                    return;
                }
            }

            if (card.quantity > 1) {
                GameCore.inputDialog.setup(ItemData.msgEnterQuantity, new Button(ItemData.okLabel(), this, 7004, null), new Button(ItemData.cancelLabel(), this, 7005, null), 1);
                GameCore.inputDialog.textField.numericOnly = true;
                GameCore.inputDialog.show();
                // The on-screen keyboard opens only on touch devices whose input mode is above 1.
                if (GameCore.hasTouch && Attribute.inputMode > 1) {
                    GameCore.inputDialog.textField.openKeyboard();
                }
                return;
            }

            // The inventory card is flagged inTrade, while a new Card with the same template,
            // upgrade and slot goes into tradeItems and its slot is sent with sub-command 2.
            card.inTrade = true;
            Card copy = new Card();
            copy.template = card.template;
            copy.upgrade = card.upgrade;
            copy.slot = card.slot;
            GameCore.gameScreen.tradeItems.addElement(copy);
            Network.getInstance().sendTradeItem((byte) 2, -1, (byte) copy.slot, copy.quantity);
            this.cancelAction();
        }

        // Takes an entry out of the trade; when tradeState is 1, resetTrade(true) runs before the
        // server gets sub-command 4 with quantity -1.
        if (action == 7001) {
            Card card = (Card) arg;
            card.inTrade = false;
            GameCore.gameScreen.tradeItems.removeElement(card);
            if (GameCore.gameScreen.tradeState == 1) {
                GameCore.gameScreen.resetTrade(true);
            }

            Network.getInstance().sendTradeItem((byte) 4, -1, (byte) card.slot, -1);
        }

        // Marks the trade confirmed, closes the dialog, sends sub-command 7 with no slot and
        // closes this screen.
        if (action == 7002) {
            this.flagBV = true;
            GameCore.closeDialog();
            Network.getInstance().sendTradeItem((byte) 7, -1, (byte) -1, -1);
            this.close();
        }

        // Offers money. The typed value must parse and must not exceed the player's money; either
        // failure shows a message, closes the dialog and resets the text cursor. The amount goes
        // out as sub-command 2 with slot -1, where item offers carry the card's slot.
        if (action == 7003) {
            int amount;
            try {
                amount = Integer.parseInt(GameCore.inputDialog.textField.getText());
            } catch (Exception e) {
                GameCore.showMessage(ItemData.msgInvalidNumber);
                GameCore.closeDialog();
                GameCore.inputDialog.textField.cursor = 0;
                return;
            }

            if (amount > MyMidlet.player.money) {
                GameCore.showMessage(ItemData.msgNotEnoughMoney);
                GameCore.closeDialog();
                GameCore.inputDialog.textField.cursor = 0;
                return;
            }

            this.tradeMoney = amount;
            Network.getInstance().sendTradeItem((byte) 2, -1, (byte) -1, amount);
            GameCore.closeDialog();
            GameCore.inputDialog.textField.cursor = 0;
            this.cancelAction();
        }

        // Follow-up of the quantity prompt from 7000. The card is fetched again from inventory at
        // selectedIndex - 7, so the selection must not move while the prompt is open; rows below 7
        // or an empty inventory entry end the call with no message.
        if (action == 7004) {
            if (selectedIndex == -1 || selectedIndex < 7) {
                return;
            }
            if (Character.inventory[this.selectedIndex - 7] == null) {
                return;
            }

            Card card = Character.inventory[selectedIndex - 7];
            int amount;

            try {
                amount = Integer.parseInt(GameCore.inputDialog.textField.getText());
            } catch (Exception e) {
                GameCore.showMessage(ItemData.msgInvalidQuantity);
                GameCore.closeDialog();
                GameCore.inputDialog.textField.cursor = 0;
                return;
            }

            // The amount must lie in 1..card.quantity: for a stack of 5, typing 5 passes while 0
            // or 6 shows the invalid-quantity message.
            if (amount <= 0 || amount > card.quantity) {
                GameCore.showMessage(ItemData.msgInvalidQuantity);
                GameCore.closeDialog();
                GameCore.inputDialog.textField.cursor = 0;
                return;
            }

            // Unlike 7000, the trade copy carries the chosen amount instead of the whole stack.
            card.inTrade = true;
            Card copy = new Card();
            copy.template = card.template;
            copy.quantity = amount;
            copy.slot = card.slot;
            copy.upgrade = card.upgrade;
            GameCore.gameScreen.tradeItems.addElement(copy);
            System.out.println(new StringBuffer().append("quantity ").append(copy.slot).append(" ,so luong=").append(copy.quantity).toString());
            Network.getInstance().sendTradeItem((byte) 2, -1, (byte) copy.slot, copy.quantity);
            GameCore.closeDialog();
            GameCore.inputDialog.textField.cursor = 0;
            this.cancelAction();
        }

        if (action == 7005) {
            GameCore.closeDialog();
            this.cancelAction();
        }

        // Opens the clan chat prompt; its two buttons lead to 1006 to send and 1007 to cancel.
        if (action == 6002) {
            GameCore.inputDialog.setup(ItemData.clanChatTitle(),
                    new Button("", this, 1006, null),
                    new Button("", this, 1007, null),
                    0);
            GameCore.inputDialog.show();
            if (GameCore.hasTouch && Attribute.inputMode > 1) {
                GameCore.inputDialog.textField.openKeyboard();
            }
        }

        if (action == 6003) {
            InfoPopup.hideLoading();
            GameCore.closeDialog();
        }

        // 6000 and 6001 both request selectedItem with quantity 1; they differ only in sub-command
        // 0 or 1.
        if (action == 6000) {
            DebugLog.print();
            Network.getInstance().sendShopItem((byte) 0, this.selectedItem.template.id, (byte) 1);
            this.cancelAction();
        }

        if (action == 6001) {
            Network.getInstance().sendShopItem((byte) 1, this.selectedItem.template.id, (byte) 1);
            this.cancelAction();
        }

        if (action == 8000) {
            this.cancelAction();
        }

        ClanMember member;
        // Codes 5001 to 5004 send the same clan member request and differ only by the command
        // byte: 0, 1, 2 and -1 in that order.
        if (action == 5001) {
            member = (ClanMember) arg;
            Network.getInstance().sendClanMember(member.id, (byte) 0);
            this.cancelAction();
        }

        if (action == 5002) {
            member = (ClanMember) arg;
            Network.getInstance().sendClanMember(member.id, (byte) 1);
            this.cancelAction();
        }

        if (action == 5003) {
            member = (ClanMember) arg;
            Network.getInstance().sendClanMember(member.id, (byte) 2);
            this.cancelAction();
        }

        if (action == 5004) {
            member = (ClanMember) arg;
            Network.getInstance().sendClanMember(member.id, (byte) -1);
            this.cancelAction();
        }

        ItemSlot slot;
        // Agree path of the 4004 confirmation; a null slot leaves the dialog open and sends
        // nothing.
        if (action == 4000) {
            slot = (ItemSlot) arg;
            if (slot != null) {
                GameCore.closeDialog();
                this.active = false;
                this.cancelAction();
                Network.getInstance().sendRequest(2, null, slot.id);
            }
        }

        // Shows the loading popup and sets the title to the wait text before requesting the slot;
        // cancelAction runs even when the slot is null.
        if (action == 4001) {
            slot = (ItemSlot) arg;
            if (slot != null) {
                InfoPopup.showLoading();
                this.title = ItemData.pleaseWait();
                Network.getInstance().sendSlotRequest(slot.id);
            }

            this.cancelAction();
        }

        String text;
        // Asks for confirmation naming selectedInfo; agree leads to 4000 and cancel to 4005, both
        // carrying the same slot.
        if (action == 4004) {
            GameCore.showConfirm(new StringBuffer().append(ItemData.confirmItemPrefix()).append(this.selectedInfo.name).toString(),
            		new Button(ItemData.agreeLabel(), this, 4000, this.selectedInfo),
            		new Button(ItemData.cancelLabel(), this, 4005, this.selectedInfo));
        }

        if (action == 4005) {
            GameCore.closeDialog();
            this.cancelAction();
        }

        // Sends the typed text as request 0 with id -1 after showing the loading popup; when the
        // text check fails the call returns before sending.
        if (action == 2007) {
            text = GameCore.inputDialog.textField.getText();
            if (text == null || text == "") {
                return;
            }
            InfoPopup.showLoading();
            Network.getInstance().sendRequest(0, text, -1);
            GameCore.closeDialog();
        }

        // Like 2007, but the dialog closes before the text is sent.
        if (action == 2006) {
        	text = GameCore.inputDialog.textField.getText();
            if (text == null || text == "") {
                return;
            }

            InfoPopup.showLoading();
            GameCore.closeDialog();
            Network.getInstance().sendText(text);
        }

        // Sends team chat as group message type 4 addressed to the player's team id.
        if (action == 2004) {
            if (GameCore.inputDialog.textField.getText() == "") {
                GameCore.showMessage(ItemData.emptyInputWarning());
            } else {
            	text = GameCore.inputDialog.textField.getText();
                if (text == null || text == "") {
                    return;
                }
                Network.getInstance().sendGroupMessage((byte) 4, (short) Character.player.team.id, text, (byte) -1);
                GameCore.closeDialog();
            }
        }
        if (action == 2005) {
            GameCore.closeDialog();
        }

        // Sends the whole quick-slot array to the server, then closes the menu.
        if (action == 2002) {
        	Network n = Network.getInstance();
            n.sendQuickSlots(Character.quickSlots);
            this.active = false;
            if (this.scrollOffset > this.maxScroll) {
                this.scrollOffset = this.maxScroll;
            }

            this.bottomY = 0;
            this.dragDistance = 0;
        }

        Card card;
        // Empties the selected quick slot. The first inventory card whose template id matches that
        // slot's card loses its selected mark, so with two stacks of one template only the earlier
        // one is unmarked. selectedIndex must point at a filled quick slot.
        if (action == 2003) {
            if (selectedIndex == -1) {
                return;
            }
            for(int n = 0 ; n < Character.inventory.length ; n++) {
            	if((card=Character.inventory[n]) != null && card.template.id==Character.quickSlots[selectedIndex].template.id) {
            		card.selected=false;
            		break;
            	}
            }
            Character.quickSlots[selectedIndex] = null;

            this.active = false;
            if (this.scrollOffset > this.maxScroll) {
                this.scrollOffset = this.maxScroll;
            }

            this.bottomY = 0;
            this.dragDistance = 0;
        }

        if (action == 2001) {
            this.active = false;
            if (this.scrollOffset > this.maxScroll) {
                this.scrollOffset = this.maxScroll;
            }

            this.bottomY = 0;
            this.dragDistance = 0;
        }

        // Puts the card into the first empty quick slot and marks it selected; when every slot is
        // full nothing is stored, but the menu still closes.
        if (action == 2000) {
            card = (Card) arg;

            for (int n = 0; n < Character.quickSlots.length; ++n) {
                if (Character.quickSlots[n] == null) {
                	Character.quickSlots[n] = card;
                	Character.quickSlots[n].selected = true;
                    break;
                }
            }
            this.active = false;
            if (this.scrollOffset > this.maxScroll) {
                this.scrollOffset = this.maxScroll;
            }

            this.bottomY = 0;
            this.dragDistance = 0;
        }

        // Handled by the main screen under its own code 1013.
        if (action == 1000) {
            GameCore.mainScreen.handleAction(1013, null);
        }
        if (action == 1001) {
            card = this.selectedItem;
            this.sendItemCommand(card, 1);
        }
        if (action == 1002) {
            GameCore.closeDialog();
        }
        // 1003 and 1004 both buy the selected record with the current buyQuantity.
        if (action == 1003) {
            card = this.getSelectedRecord();
            this.sendItemCommand(card, this.buyQuantity);
        }
        if (action == 1004) {
            card = this.getSelectedRecord();
            this.sendItemCommand(card, this.buyQuantity);
        }
        // Keeps the typed clan chat in dialog.message and sends group message type 1 without
        // inline text.
        if (action == 1006) {
            if (GameCore.inputDialog.textField.getText() == "") {
                GameCore.showMessage(ItemData.emptyChatWarning());
            } else {
                if (this.dialog == null) {
                    this.dialog = new PopupDialog();
                }

                this.dialog.message = GameCore.inputDialog.textField.getText();
                Network.getInstance().sendGroupMessage((byte) 1, (short) -1, null, (byte) 0);
            }

            GameCore.closeDialog();
            InfoPopup.hideLoading();
        }

        if (action == 1007) {//cancel
            GameCore.closeDialog();
            InfoPopup.hideLoading();
        }

        if (action == 1009) {//close
            this.close();
        }

        // Codes 1020 to 1022 set buyQuantity to 1, 10 or 50 and continue at 1028 with the same
        // card.
        if (action == 1020) {
            this.buyQuantity = 1;
            this.handleAction(1028, arg);
        }

        if (action == 1021) {
            this.buyQuantity = 10;
            this.handleAction(1028, arg);
        }

        if (action == 1022) {
            this.buyQuantity = 50;
            this.handleAction(1028, arg);
        }

        if (action == 1026) {
            GameCore.closeDialog();
        }

        if (action == 1027) {
            this.active2 = false;
            GameCore.closeDialog();
        }

        String itemText;
        // Price uses goldPrice, else gemPrice, times buyQuantity: goldPrice 20 with quantity 10
        // shows 200 followed by the unit. With neither price positive the buy request goes out at
        // once; otherwise a confirmation leads to 1029 to buy or 1026 to close.
        if (action == 1028) {
            GameCore.closeDialog();
            String price = "";
            card = (Card) arg;
            if (card.goldPrice > 0) {
                price = new StringBuffer().append(card.goldPrice * this.buyQuantity).append(" ").append(ItemData.priceUnit()).toString();
            } else if (card.gemPrice > 0) {
                price = new StringBuffer().append(card.gemPrice * this.buyQuantity).append(" ").append(ItemData.altPriceUnit()).toString();
            }

            if (price.equals("")) {
                Network.getInstance().sendShopItem((byte) 0, card.template.id, (byte) this.buyQuantity);
            } else {
                // The item phrase includes the count only when more than one is bought.
                if (this.buyQuantity > 1) {
                    itemText = new StringBuffer().append(this.buyQuantity).append(" vật phẩm ").append(card.template.name).toString();
                } else {
                    itemText = new StringBuffer().append("vật phẩm ").append(card.template.name).toString();
                }

                GameCore.showConfirm(new StringBuffer().append(ItemData.confirmPrefix()).append(itemText).append(ItemData.priceLabel()).append(price).append(ItemData.confirmSuffix()).toString(), new Button(ItemData.agreeLabel(), this, 1029, arg), new Button(ItemData.cancelLabel(), this, 1026, null));
            }
        }

        // 1101 and 1102 close the dialog and request one unit of the card with sub-command 0 or 1.
        if (action == 1101) {
            GameCore.closeDialog();
            card = (Card) arg;
            Network.getInstance().sendShopItem((byte) 0, card.template.id, (byte) 1);
        }

        if (action == 1102) {
            GameCore.closeDialog();
            card = (Card) arg;
            Network.getInstance().sendShopItem((byte) 1, card.template.id, (byte) 1);
        }

        // Confirmed purchase from the 1028 dialog, using the buyQuantity chosen earlier.
        if (action == 1029) {
            card = (Card) arg;
            this.sendItemCommand(card, this.buyQuantity);
        }

        // Removes the selected chat entry and rebuilds the list; without a selection it does
        // nothing but clear state.
        if (action == 1030) {
            if (this.selectedIndex != -1) {
                this.chatList.removeElementAt(this.selectedIndex);
                this.buildChatList();
                this.active = false;
                if (this.scrollOffset > this.maxScroll) {
                    this.scrollOffset = this.maxScroll;
                }

                this.bottomY = 0;
                this.dragDistance = 0;
            }
        }

        // Empties the chat list and rebuilds it, then closes the menu.
        if (action == 1031) {
            this.chatList.removeAllElements();
            this.buildChatList();
            this.active = false;
            if (this.scrollOffset > this.maxScroll) {
                this.scrollOffset = this.maxScroll;
            }

            this.bottomY = 0;
            this.dragDistance = 0;
        }

        BonusEntry entry;
        // Opens a private chat prompt for the entry; its send button leads to 1034 with the same
        // entry.
        if (action == 1032) {
            entry = (BonusEntry) arg;
            text = new StringBuffer().append("Tán gẫu với ").append(entry.name).toString();
            GameCore.inputDialog.setup(text,
                    new Button("", this, 1034, arg),
                    new Button(ItemData.backLabel(), this, 1026, null),
                    0);
            GameCore.inputDialog.show();
            if (GameCore.hasTouch) {
                GameCore.inputDialog.textField.openKeyboard();
            }
        }

        if (action == 1033) {
            entry = (BonusEntry) arg;
            Network.getInstance().sendPlayerAction((byte) 1, entry.id);
            InfoPopup.showLoading();
        }

        // Empty text clears state and returns without sending; otherwise the text goes to the
        // entry's id.
        if (action == 1034) {
            if (GameCore.inputDialog.textField.getText().equals("")) {
                this.clearState();
                return;
            }
            entry = (BonusEntry) arg;
            Network.getInstance().sendChat(entry.id, GameCore.inputDialog.textField.getText());
            GameCore.closeDialog();
        }

        // Opens the world chat prompt; its send button leads to 1036, which sends to id -1.
        if (action == 1035) {
            GameCore.inputDialog.setup("Chat thế giới",
                    new Button("", this, 1036, arg),
                    new Button(ItemData.backLabel(), this, 1026, null),
                    0);
            GameCore.inputDialog.show();
            if (GameCore.hasTouch) {
                GameCore.inputDialog.textField.openKeyboard();
            }
        }

        if (action == 1036) {
            if (GameCore.inputDialog.textField.getText().equals("")) {
                this.clearState();
                return;
            }
            Network.getInstance().sendChat(-1, GameCore.inputDialog.textField.getText());
            GameCore.closeDialog();
        }

        // Sends player action 1 for the character's player id and shows the loading popup.
        if (action == 1037) {
            Character target = (Character) arg;
            Network.getInstance().sendPlayerAction((byte) 1, target.playerId);
            InfoPopup.showLoading();
        }

        // Item action 5 uses the raw selectedIndex rather than an inventory index.
        if (action == 1050) {
            Network.getInstance().sendItemAction((byte) 5, (byte) this.selectedIndex);
            this.active = false;
            if (this.scrollOffset > this.maxScroll) {
                this.scrollOffset = this.maxScroll;
            }

            this.bottomY = 0;
            this.dragDistance = 0;
        }

        // Sends item action 4 for inventory row selectedIndex - 7, unless a player object exists
        // with posY above 360, in which case only a message appears. With no player object the
        // request is always sent. The scroll range is recalculated afterwards.
        if (action == 1051) {
            if (Game2.getPlayer() != null) {
                if (Game2.getPlayer().posY > 360) {
                    GameCore.showMessage("Không thể thay đổi trang phục khi đang ở dưới đất");
                } else {
                    Network.getInstance().sendItemAction((byte) 4, (byte) (this.selectedIndex - 7));
                }
            } else {
                Network.getInstance().sendItemAction((byte) 4, (byte) (this.selectedIndex - 7));
            }

            this.active = false;
            if (this.scrollOffset > this.maxScroll) {
                this.scrollOffset = this.maxScroll;
            }

            this.bottomY = 0;
            this.dragDistance = 0;
            this.recalcScrollRange();
        }

        // Item action 1 for the inventory row.
        if (action == 1052) {
            Network.getInstance().sendItemAction((byte) 1, (byte) (this.selectedIndex - 7));
            this.active = false;
            if (this.scrollOffset > this.maxScroll) {
                this.scrollOffset = this.maxScroll;
            }

            this.bottomY = 0;
            this.dragDistance = 0;
        }

        // Item action 0 with the raw selectedIndex.
        if (action == 1053) {
            Network.getInstance().sendItemAction((byte) 0, (byte) this.selectedIndex);
            this.active = false;
            if (this.scrollOffset > this.maxScroll) {
                this.scrollOffset = this.maxScroll;
            }

            this.bottomY = 0;
            this.dragDistance = 0;
        }

        // Item action 6 for the inventory row.
        if (action == 1054) {
            Network.getInstance().sendItemAction((byte) 6, (byte) (this.selectedIndex - 7));
            this.active = false;
            if (this.scrollOffset > this.maxScroll) {
                this.scrollOffset = this.maxScroll;
            }

            this.bottomY = 0;
            this.dragDistance = 0;
        }

        // 1055 and 1056 both send item action 7; 1055 subtracts 7 from the selection, 1056 passes
        // it raw.
        if (action == 1055) {
            Network.getInstance().sendItemAction((byte) 7, (byte) (this.selectedIndex - 7));
            this.active = false;
            if (this.scrollOffset > this.maxScroll) {
                this.scrollOffset = this.maxScroll;
            }

            this.bottomY = 0;
            this.dragDistance = 0;
        }

        if (action == 1056) {
            Network.getInstance().sendItemAction((byte) 7, (byte) this.selectedIndex);
            this.active = false;
            if (this.scrollOffset > this.maxScroll) {
                this.scrollOffset = this.maxScroll;
            }

            this.bottomY = 0;
            this.dragDistance = 0;
        }

        // Sends the raw selection, then closes the whole screen.
        if (action == 1057) {
            Network.getInstance().sendSelect((byte) this.selectedIndex);
            this.active = false;
            if (this.scrollOffset > this.maxScroll) {
                this.scrollOffset = this.maxScroll;
            }

            this.bottomY = 0;
            this.dragDistance = 0;
            this.close();
        }

        // 1058 and 1059 act only on inventory rows; a selection below 7 leaves only clearState to
        // run.
        if (action == 1058) {
            if (this.selectedIndex - 7 >= 0) {
                Network.getInstance().upgradeItem((byte) (this.selectedIndex - 7));
                this.active = false;
                if (this.scrollOffset > this.maxScroll) {
                    this.scrollOffset = this.maxScroll;
                }

                this.bottomY = 0;
                this.dragDistance = 0;
            }
        }

        if (action == 1059) {
            if (this.selectedIndex - 7 >= 0) {
                Network.getInstance().repairItem((byte) (this.selectedIndex - 7));
                this.active = false;
                if (this.scrollOffset > this.maxScroll) {
                    this.scrollOffset = this.maxScroll;
                }

                this.bottomY = 0;
                this.dragDistance = 0;
            }
        }

        // Spends one free point and chains to 1063, which in turn chains to 1064.
        if (action == 1060) {
            if (this.freePoints - 1 >= 0) {
                --this.freePoints;
                this.handleAction(1063, (Object) null);
            }
        }

        // Sends the stat index, counts the point and adds the stat's increment: with bytesU[2] at
        // 5, one point on row 2 adds 5 to statBonus[2]. Reached directly, it does not consume
        // freePoints.
        if (action == 1063) {
            Network.getInstance().sendAddPoint((byte) this.selectedIndex);
            this.statPoints[this.selectedIndex]++;
            this.statBonus[this.selectedIndex] += this.bytesU[this.selectedIndex];
            this.handleAction(1064, (Object) null);
        }

        // Rebuilds the command list after each point so its button disappears once freePoints
        // reaches 0.
        if (action == 1064) {
            this.commandList = new ObjectList("cmd action 1-64");
            if (this.freePoints > 0) {
                this.commandList.addElement(new Button("Tăng", this, 1060, null));
            }
        }

        // Shows the loading popup and sends player action 2 for the character passed in.
        if (action == 1070) {
            InfoPopup.showLoading();
            Network.getInstance().sendPlayerAction((byte) 2, ((Character) arg).playerId);
        }

        if (action == 1072) {
            this.showOptions();
        }

        // Opens a private chat prompt for the character; send leads to 1074 with the same
        // character.
        if (action == 1073) {
            Character target = (Character) arg;
            text = new StringBuffer().append("Tán gẫu với ").append(target.name).toString();
            GameCore.inputDialog.setup(text,
            		new Button("", this, 1074, target),
            		new Button(ItemData.backLabel(), this, 1026, null),
            		0);
            GameCore.inputDialog.show();
            if (GameCore.hasTouch) {
                GameCore.inputDialog.textField.openKeyboard();
            }
        }

        // Empty text clears state and returns without sending; otherwise the text goes to the
        // character's player id.
        if (action == 1074) {
            if (GameCore.inputDialog.textField.getText().equals("")) {
                this.clearState();
                return;
            }
            Character target = (Character) arg;
            Network.getInstance().sendChat(target.playerId, GameCore.inputDialog.textField.getText());
            GameCore.closeDialog();
        }

        // 1090 and 1091 answer the invite row with answer byte 0 or 1 and show the wait message.
        if (action == 1090) {
            Network.getInstance().sendInviteReply((byte) 1, (byte) 0, ((Row) arg).id);
            GameCore.showMessage(ItemData.pleaseWait());
        }

        if (action == 1091) {
            Network.getInstance().sendInviteReply((byte) 1, (byte) 1, ((Row) arg).id);
            GameCore.showMessage(ItemData.pleaseWait());
        }

        // In screen mode 4 the selection counts from the first Boss-prefixed entry, which gives
        // the right map only when those entries sit at the end of the list. Example: 12 entries
        // with 3 bosses and selectedIndex 1 give index 12 - 3 + 1 = 10.
        if (action == 1092) {
            InfoPopup.showLoading();
            int bossCount = 0;

            for (int n = 0; n < BattleData.entries.size(); ++n) {
                 if (((MonsterEntry) BattleData.entries.elementAt(n)).name.startsWith("Boss")) {
            	     ++bossCount;
                 }
            }

            int index;
            if (Game3.screenMode == 4) {
                index = BattleData.entries.size() - bossCount + this.selectedIndex;
            } else {
                index = this.selectedIndex;
            }

            Network.getInstance().sendEnterMap(BattleData.get(index).id);
            this.close();
        }

        // Sends the raw selection as a slot command and closes the menu.
        if (action == 1093) {
            Network.getInstance().sendSlotCommand((byte) this.selectedIndex);
            this.active = false;
            if (this.scrollOffset > this.maxScroll) {
                this.scrollOffset = this.maxScroll;
            }

            this.bottomY = 0;
            this.dragDistance = 0;
        }

        Button prompt;
        // Starts a two-step room and zone prompt on a fresh InputDialog. Its OK button is routed
        // to GameCore.gameScreen with 1095, not to this screen; back leads to 1027, which clears
        // active2. The hint is set only when Client.inputType is 1.
        if (action == 1094) {
            this.active2 = true;
            GameCore.inputDialog = new InputDialog();
            prompt = new Button(ItemData.okLabel(), GameCore.gameScreen, 1095, null);
            GameCore.inputDialog.setup("Nhập số phòng", prompt,
                    new Button(ItemData.backLabel(), this, 1027, null), 1);
            if (Client.inputType == 1) {
                GameCore.inputDialog.textField.hint = "Nhập số phòng";
            }

            GameCore.inputDialog.show();
            if (GameCore.hasTouch) {
                GameCore.inputDialog.textField.openKeyboard(true, prompt);
            }
        }

        // Parses the room number, then opens a second fresh dialog for the zone whose OK button
        // carries the room as a decimal string for 1096. Empty input clears state; non-numeric
        // input also shows a message.
        if (action == 1095) {
            GameCore.closeDialog();
            if (GameCore.inputDialog.textField.getText() == null || GameCore.inputDialog.textField.getText().equals("")) {
                this.clearState();
                return;
            }
            int room;
            try {
                room = Integer.parseInt(GameCore.inputDialog.textField.getText());
            } catch (NumberFormatException e) {
                GameCore.showMessage(ItemData.msgInvalidNumber);
                this.clearState();
                return;
            }
            prompt = new Button(ItemData.okLabel(), GameCore.gameScreen, 1096, new StringBuffer().append(room).toString());
            GameCore.inputDialog = new InputDialog();
            GameCore.inputDialog.setup("Nhập khu vực", prompt,
                    new Button(ItemData.backLabel(), this, 1027, null), 1);
            GameCore.inputDialog.textField.hint = "Nhập khu vực";
            GameCore.inputDialog.show();
            if (GameCore.hasTouch) {
                GameCore.inputDialog.textField.openKeyboard(false, prompt);
            }
        }

        // The argument is the room string passed from 1095. Room and zone are joined as room *
        // 1000 + zone, so room 12 with zone 5 is sent as "12005".
        if (action == 1096) {
            int room = Integer.parseInt((String) arg);
            GameCore.closeDialog();
            if (GameCore.inputDialog.textField.getText() == null || GameCore.inputDialog.textField.getText().equals("")) {
                this.clearState();
                return;
            }
            int zone;
            try {
                zone = Integer.parseInt(GameCore.inputDialog.textField.getText());
            } catch (NumberFormatException e) {
                GameCore.showMessage(ItemData.msgInvalidNumber);
                this.clearState();
                return;
            }
            Network.getInstance().sendJoinRoom((byte) 2, (byte) -1, new StringBuffer().append(room * 1000 + zone).toString());
            InfoPopup.showLoading();
        }

        // Unmarks the inventory card that is the same object as arg; cards are compared by
        // reference, not by template.
        if (action == 1988) {
            card = (Card) arg;
            for (int n = 0; n < Character.inventory.length; ++n) {
                if (Character.inventory[n] != null && Character.inventory[n] == card) {
                    Character.inventory[n].selected = false;
                }
            }
        }
        // Slot 0 holds the item to socket, slots 1-3 hold gems (template type 12).
        if (action == 1097) {
            // The card records its inventory index from the selection, row minus 7, and is marked.
            // A gem fills slot 1, else slot 2; with both full it replaces slot 3, unmarking the
            // old occupant through 1988. Any other card replaces slot 0 the same way.
            card = (Card) arg;
            card.inventoryIndex = this.selectedIndex - 7;
            card.selected = true;
            if (card.template.type == 12) {
                if (Character.socketSlots[1] == null) {
                	Character.socketSlots[1] = card;
                } else if (Character.socketSlots[2] == null) {
                	Character.socketSlots[2] = card;
                } else {
                    if (Character.socketSlots[3] != null) {
                        this.handleAction(1988, Character.socketSlots[3]);
                    }

                    Character.socketSlots[3] = card;
                }
            } else {
                if (Character.socketSlots[0] != null) {
                    this.handleAction(1988, Character.socketSlots[0]);
                }

                Character.socketSlots[0] = card;
            }

            // Once slot 0 and slot 1 are both filled, the view returns to the first secondary row,
            // and modes 19 and 20 refill itemCount and the scroll range.
            if (Character.socketSlots[0] != null && Character.socketSlots[1] != null) {
                this.selectedIndex2 = 0;
                this.itemOffsets[this.mode2] = 0;
                this.selectedIndex = this.itemStatus[this.selectedIndex2];
                if (this.mode2 == 19) {
                    this.itemCount = Character.socketSlots.length;
                    this.recalcScrollRange();
                } else if (this.mode2 == 20) {
                    if (this.selectedIndex2 == 0) {
                        this.itemCount = Character.socketSlots.length;
                    } else {
                        this.setItemsFromCI();
                    }

                    this.recalcScrollRange();
                }
            }

            this.active = false;
            if (this.scrollOffset > this.maxScroll) {
                this.scrollOffset = this.maxScroll;
            }

            this.bottomY = 0;
            this.dragDistance = 0;
        }

        // Closes the menu, sends the popup's alignX value as the reply and shows the loading
        // popup.
        if (action == 70001) {
            this.active = false;
            if (this.scrollOffset > this.maxScroll) {
                this.scrollOffset = this.maxScroll;
            }

            this.bottomY = 0;
            this.dragDistance = 0;
            Network.getInstance().sendPopupReply(((InfoPopup) arg).alignX);
            InfoPopup.showLoading();
        }

        // Requires a card in slot 0 and at least one gem. The four inventory indexes are sent, -1
        // for each empty gem slot, and socketSlots is then replaced by a new empty array of four.
        if (action == 1098) {
            if (Character.socketSlots[0] == null) {
                GameCore.showMessage("Vui lòng vào hành trang, chọn vật phẩm có lỗ để đính ngọc");
                return;
            }

            if (Character.socketSlots[1] == null && Character.socketSlots[2] == null && Character.socketSlots[3] == null) {
                GameCore.showMessage("Vui lòng vào hành trang, chọn ngọc để đính vào vật phẩm");
                return;
            }

            Network.getInstance().sendSocketGems(Character.socketSlots[0].inventoryIndex, Character.socketSlots[1] == null ? -1 : Character.socketSlots[1].inventoryIndex, Character.socketSlots[2] == null ? -1 : Character.socketSlots[2].inventoryIndex, Character.socketSlots[3] == null ? -1 : Character.socketSlots[3].inventoryIndex);
            Character.socketSlots = new Card[4];
            this.active = false;
            if (this.scrollOffset > this.maxScroll) {
                this.scrollOffset = this.maxScroll;
            }

            this.bottomY = 0;
            this.dragDistance = 0;
        }

        // selectedIndex here is a socket slot index from 0 to 3, and that slot must be filled; the
        // inventory card it records is unmarked before the slot is emptied.
        if (action == 1099) {
        	Character.inventory[Character.socketSlots[this.selectedIndex].inventoryIndex].selected = false;
        	Character.socketSlots[this.selectedIndex] = null;
            this.active = false;
            if (this.scrollOffset > this.maxScroll) {
                this.scrollOffset = this.maxScroll;
            }

            this.bottomY = 0;
            this.dragDistance = 0;
        }

        // Removes arg from the sockets: a gem is found by reference in any slot and unmarked
        // through 1988, while any other card empties slot 0 after unmarking its occupant.
        if (action == 1100) {
            ((Card) arg).selected = false;
            if (((Card) arg).template.type == 12) {
                for (int n = 0; n < Character.socketSlots.length; ++n) {
                    if (Character.socketSlots[n] != null && Character.socketSlots[n] == arg) {
                        if (Character.socketSlots[n] != null) {
                            this.handleAction(1988, Character.socketSlots[n]);
                        }

                        Character.socketSlots[n] = null;
                        break;
                    }
                }
            } else {
                if (Character.socketSlots[0] != null) {
                    this.handleAction(1988, Character.socketSlots[0]);
                }

                Character.socketSlots[0] = null;
            }

            this.active = false;
            if (this.scrollOffset > this.maxScroll) {
                this.scrollOffset = this.maxScroll;
            }

            this.bottomY = 0;
            this.dragDistance = 0;
        }

        // Sends the inverse of the selected map entry's enabled flag with that entry's id; on
        // touch devices the selection is dropped afterwards.
        if (action == 1200) {
        	for (int n = 0; n < BattleData.entries.size(); ++n) {
        		((MonsterEntry) BattleData.entries.elementAt(n)).name.startsWith("Boss");
        	}

        	MonsterEntry monster = (MonsterEntry) BattleData.entries.elementAt(this.selectedIndex);
            Network.getInstance().sendMapToggle(!monster.enabled, BattleData.get(this.selectedIndex).id);
            this.active = false;
            if (GameCore.hasTouch) {
                this.selectedIndex = -1;
            }
        }

        // Sends the inverse of the selected tab's flag; on touch devices the selection is dropped
        // afterwards.
        if (action == 1201) {
            Network.getInstance().sendTabToggle(!this.tabEnabled[this.selectedIndex], (byte) this.selectedIndex);
            this.active = false;
            if (GameCore.hasTouch) {
                this.selectedIndex = -1;
            }
        }

        // Sends the exit request and closes the dialog.
        if (action == 1202) {
            Network.getInstance().sendExit();
            GameCore.closeDialog();
        }

        // Runs after every branch that did not return early; nested handleAction calls reach it
        // too, so it can run more than once for one user action.
        this.clearState();
    }

}
