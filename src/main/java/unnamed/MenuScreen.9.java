/*
 * Handles the actions of an in-game menu screen: trading, inventory, gem embedding, chat, boss
 * toggles and room entry, each chosen by a numeric id passed to handleCommand. Many branches open
 * the shared GameCanvas.prompt or a confirm dialog. Their callbacks carry a follow-up id back into
 * handleCommand, so one user action often spans two calls, such as 1028 asking and 1029 sending.
 * State shared between those calls lives in fields like selectedRow and gridRow and in the static
 * Fighter team arrays. Requests leave through Network, and a call that does not return early ends
 * with resetCoreState.
 */
package unnamed;

import coreLG.GameCanvas;
import coreLG.MyMidlet;

import javax.microedition.lcdui.Image;

/**
 * Implements Drawable. Most fields hold layout, scrolling and selection state that handleCommand
 * reads or resets between dialog steps.
 */
public final class MenuScreen implements Drawable {
    public int marginX;
    public int scrollOffset;
    public int width;
    public int height;
    public int scrollOffset2;
    private int cellPadding;
    private int cellSpacing;
    /**
     * Upper bound for scrollOffset2. Many action branches clamp scrollOffset2 down to this value
     * after an action.
     */
    private int maxScroll;
    private int scrollX;
    public static Image background;
    public int mode;
    public int tabIndex;
    /**
     * Per-mode tab selection, indexed by mode. The gem branch 1097 resets the entry for the
     * current mode to 0.
     */
    private int[] groupSelections;
    private String[][] currentItems;
    public String[][] labelRows;
    public int[] columnWidths;
    /**
     * Row labels for the buy screen.
     */
    private String[][] buyLabels;
    public String[][] menuLabels2;
    public String[][][] helpTexts;
    public int itemCount;
    /**
     * Row to restore per tab. Branch 1097 copies the entry for tabIndex into selectedRow.
     */
    private int[] firedValues;
    /**
     * Item acted on by the use and sell branches 6000 and 6001 and by branch 1001. It must be
     * non-null before those ids arrive, since its template is read directly.
     */
    private Item selectedItem;
    /**
     * Message named in the 4004 confirm text. It is also passed as the argument of both confirm
     * callbacks, 4000 and 4005.
     */
    private ChatMessage focusItem;
    public ChatMessage[] equipSlots;
    public ChatMessage[] archivedMessages;
    public ItemList leftList;
    public ItemList rightList;
    public Item[] inventory;
    public Item[] equipped;
    private static Image backgroundImage;
    public static Image badgeImage;
    public static Image altBadgeImage;
    public static Image barImage;
    private static Image checkIcon;
    public byte currentTabIndex;
    private int panelX;
    /**
     * Index of the highlighted row, or -1 when none. Rows from 7 upward map to Fighter.teamA at
     * index selectedRow - 7, so row 9 addresses teamA[2]. Lower rows are used directly as indices
     * by branches such as 1050, 1053 and 1201.
     */
    private int selectedRow;
    private boolean dragging;
    private String title3;
    public String title;
    public boolean[] flags;
    /**
     * Marks the screen as needing a redraw.
     */
    private boolean dirty2;
    private int bodyHeight;
    /**
     * Drag offset. Each action branch zeroes it together with bottomEdge to end any drag in
     * progress.
     */
    private int dragY;
    private int bottomEdge;
    public ItemList chatMessages;
    /**
     * Purchase quantity multiplier. Branches 1020, 1021 and 1022 set it to 1, 10 or 50. It stays
     * in the field so the later confirm callback 1029 sends the same count the confirm text
     * showed.
     */
    private int gridRow;
    /**
     * Unspent points. Branch 1060 spends one at a time and refuses once this reaches 0.
     */
    private int potentialPoints;
    /**
     * Per-row totals. Branch 1063 adds itemGrades[selectedRow] to the selected entry each time a
     * point is spent.
     */
    private int[] cellCounts;
    /**
     * Per-row count of points added, incremented once per spend by branch 1063.
     */
    private int[] itemBonuses;
    private static Image cursorImage;
    /**
     * True while the screen waits for a touch release. Action branches clear it before resetting
     * the scroll state.
     */
    public boolean awaitingRelease;
    public boolean needsRedraw;
    /**
     * Menu rebuilt by branch 1064. It holds the increase entry only while potentialPoints is above
     * 0.
     */
    private ItemList actionMenu;
    /**
     * Created lazily by branch 1006, which stores the prompt text in its name before sending the
     * text request.
     */
    public ColorTable popup;
    private boolean canClone;
    public short[] itemPrices;
    public byte[] itemGrades;
    private boolean busy;
    private int[] rowColors;
    public static int[] cursorCols;
    public static int[] itemIds2;
    /**
     * Trade cart. It holds copies of offered items, not the inventory objects themselves. Branch
     * 7000 rejects an id already present, and branch 7001 removes a copy by reference.
     */
    public ItemList chatMenu;
    /**
     * When true, branch 7000 refuses to add any item to the trade cart.
     */
    private boolean allowSelect;
    /**
     * Set by branch 7002 when the trade is confirmed.
     */
    private boolean busyFlag;
    /**
     * Money amount last offered through branch 7003, after checking that it does not exceed the
     * player's money.
     */
    private int pendingQuantity;

    // Dispatches menu and dialog actions by their id.
    public final void handleCommand(int id, Object arg) {
        // The id is appended to a buffer before the debug log call runs.
        new StringBuffer("id action=").append(id);
        Display.debugLog();
        // Adds an item to the trade cart. A stack with quantity above 1 first asks for an amount
        // through a numeric prompt whose OK leads to 7004. Otherwise a copy of the item is added
        // straight away, and the original is marked selected.
        if (id == 7000) {
            if (allowSelect) {
                GameCanvas.showMessage(Strings.cannotAddItem);
                return;
            }
            Item buyItem = (Item) arg;
            // Duplicate check by id against every cart entry, so the same item cannot be offered
            // twice.
            for (int i = 0; i < GameCanvas.menuScreen.chatMenu.size(); i++) {
                Item cartItem = (Item) GameCanvas.menuScreen.chatMenu.elementAt(i);
                if (cartItem.id == buyItem.id) {
                    GameCanvas.showMessage(Strings.itemAlreadyAdded);
                    return;
                }
            }
            if (buyItem.quantity > 1) {
                MenuScreen screen = this;
                GameCanvas.prompt.setup(Strings.enterQuantity, new Callback(Strings.ok(), screen, 7004, null), new Callback(Strings.cancel(), screen, 7005, null), 1);
                Prompt prompt = GameCanvas.prompt;
                prompt.input.numeric = true;
                GameCanvas.prompt.show();
                // The on-screen keyboard opens only on touch devices with a screen scale above 1.
                if (GameCanvas.touchScreen && CanvasGraphics.screenScale > 1) {
                    GameCanvas.prompt.input.openKeyboard();
                }
                return;
            }
            buyItem.selected = true;
            Item cartCopy = new Item();
            cartCopy.template = buyItem.template;
            cartCopy.options = buyItem.options;
            cartCopy.id = buyItem.id;
            GameCanvas.menuScreen.chatMenu.addElement(cartCopy);
            // Trade request kind 2 carries the item id narrowed to a byte together with the copy's
            // quantity.
            Network.getInstance().sendTrade((byte) 2, -1, (byte) cartCopy.id, cartCopy.quantity);
            cancelDrag();
        }
        // Removes a copy from the trade cart and tells the server with request kind 4. The tab
        // reloads only when tab 1 is showing.
        if (id == 7001) {
            Item cartCopy = (Item) arg;
            cartCopy.selected = false;
            GameCanvas.menuScreen.chatMenu.removeElement(cartCopy);
            // The original inventory item's selected flag is not touched here, because arg is the
            // cart copy.
            if (GameCanvas.menuScreen.tabIndex == 1) {
                GameCanvas.menuScreen.reloadTab(true);
            }
            Network.getInstance().sendTrade((byte) 4, -1, (byte) cartCopy.id, -1);
        }
        // Confirms the trade: marks busy, closes the dialog, sends request kind 7 and refreshes
        // the screen.
        if (id == 7002) {
            busyFlag = true;
            GameCanvas.closeDialog();
            Network.getInstance().sendTrade((byte) 7, -1, (byte) -1, -1);
            refresh();
        }
        // Offers money in the trade. The prompt text must parse as an int and must not exceed
        // MyMidlet.player.money. Every exit path closes the dialog and moves the prompt's cursor
        // back to 0.
        if (id == 7003) {
            int quantity;
            try {
                quantity = Integer.parseInt(GameCanvas.prompt.input.getText());
            } catch (Exception e) {
                GameCanvas.showMessage(Strings.invalidMoney);
                GameCanvas.closeDialog();
                TextInput input = GameCanvas.prompt.input;
                int clearText = 0;
                TextInput clearInput = input;
                input.cursorPos = clearText;
                return;
            }
            if (quantity > MyMidlet.player.money) {
                GameCanvas.showMessage(Strings.notEnoughMoney);
                GameCanvas.closeDialog();
                TextInput input = GameCanvas.prompt.input;
                int clearText = 0;
                TextInput clearInput = input;
                input.cursorPos = clearText;
                return;
            }
            pendingQuantity = quantity;
            // Money is sent as request kind 2 with item id -1, which separates it from an item
            // offer.
            Network.getInstance().sendTrade((byte) 2, -1, (byte) -1, quantity);
            GameCanvas.closeDialog();
            TextInput input = GameCanvas.prompt.input;
            int clearText = 0;
            TextInput clearInput = input;
            input.cursorPos = clearText;
            cancelDrag();
        }
        // Completes an item offer after the quantity prompt from 7000. The item comes from
        // Fighter.teamA at selectedRow - 7, not from arg, so the selection must still be on that
        // row.
        if (id == 7004) {
            // Rows below 7 have no teamA entry. The check against -1 is already covered by the
            // check against 7.
            if (selectedRow == -1 || selectedRow < 7) {
                return;
            }
            if (Fighter.teamA[selectedRow - 7] == null) {
                return;
            }
            Item item = Fighter.teamA[selectedRow - 7];
            int quantity;
            try {
                quantity = Integer.parseInt(GameCanvas.prompt.input.getText());
            } catch (Exception e) {
                GameCanvas.showMessage(Strings.invalidQuantity);
                GameCanvas.closeDialog();
                TextInput input = GameCanvas.prompt.input;
                int i = 0;
                TextInput input2 = input;
                input.cursorPos = i;
                return;
            }
            // Accepts only 1 up to the stack size. For a stack of 5, an entry of 0 or 6 is
            // rejected with the invalid quantity message.
            if (quantity <= 0 || quantity > item.quantity) {
                GameCanvas.showMessage(Strings.invalidQuantity);
                GameCanvas.closeDialog();
                TextInput input = GameCanvas.prompt.input;
                int i = 0;
                TextInput input2 = input;
                input.cursorPos = i;
                return;
            }
            item.selected = true;
            Item cartCopy = new Item();
            cartCopy.template = item.template;
            cartCopy.quantity = quantity;
            cartCopy.id = item.id;
            cartCopy.options = item.options;
            GameCanvas.menuScreen.chatMenu.addElement(cartCopy);
            System.out.println(new StringBuffer("quantity ").append(cartCopy.id).append(" ,so luong=").append(cartCopy.quantity).toString());
            Network.getInstance().sendTrade((byte) 2, -1, (byte) cartCopy.id, cartCopy.quantity);
            GameCanvas.closeDialog();
            TextInput input = GameCanvas.prompt.input;
            int i = 0;
            TextInput input2 = input;
            input.cursorPos = i;
            cancelDrag();
        }
        if (id == 7005) {
            GameCanvas.closeDialog();
            cancelDrag();
        }
        // Opens a text prompt whose OK runs 1006 and whose cancel runs 1007.
        if (id == 6002) {
            GameCanvas.prompt.setup(Strings.enterTextTitle(), new Callback("", this, 1006, null), new Callback("", this, 1007, null), 0);
            GameCanvas.prompt.show();
            if (GameCanvas.touchScreen && CanvasGraphics.screenScale > 1) {
                GameCanvas.prompt.input.openKeyboard();
            }
        }
        // Hides the loading indicator and closes the dialog.
        if (id == 6003) {
            ListRow.hideLoading();
            GameCanvas.closeDialog();
        }
        // Item action kind 0 on the selected item's template, count 1. Branch 6001 sends kind 1
        // the same way.
        if (id == 6000) {
            Display.debugLog();
            Network.getInstance().sendItemAction((byte) 0, selectedItem.template.id, (byte) 1);
            cancelDrag();
        }
        if (id == 6001) {
            Network.getInstance().sendItemAction((byte) 1, selectedItem.template.id, (byte) 1);
            cancelDrag();
        }
        if (id == 8000) {
            cancelDrag();
        }
        // Ids 5001 to 5004 answer the queued request in arg with codes 0, 1, 2 and -1
        // respectively.
        if (id == 5001) {
            QueueEntry entry5001 = (QueueEntry) arg;
            Network.getInstance().answerRequest(entry5001.id, (byte) 0);
            cancelDrag();
        }
        if (id == 5002) {
            QueueEntry entry5002 = (QueueEntry) arg;
            Network.getInstance().answerRequest(entry5002.id, (byte) 1);
            cancelDrag();
        }
        if (id == 5003) {
            QueueEntry entry5003 = (QueueEntry) arg;
            Network.getInstance().answerRequest(entry5003.id, (byte) 2);
            cancelDrag();
        }
        if (id == 5004) {
            QueueEntry entry5004 = (QueueEntry) arg;
            Network.getInstance().answerRequest(entry5004.id, (byte) -1);
            cancelDrag();
        }
        ChatMessage chosenMessage;
        // Runs only when arg is a ChatMessage. It sends message action 2 with the message id.
        if (id == 4000 && (chosenMessage = (ChatMessage) arg) != null) {
            GameCanvas.closeDialog();
            awaitingRelease = false;
            cancelDrag();
            Network.getInstance().sendMessageAction(2, null, chosenMessage.id);
        }
        // Requests a message by id and shows a wait title until the reply arrives.
        if (id == 4001) {
            ChatMessage message;
            if ((message = (ChatMessage) arg) != null) {
                ListRow.showLoading();
                title = Strings.pleaseWait();
                Network.getInstance().requestMessage(message.id);
            }
            cancelDrag();
        }
        // Asks for confirmation naming focusItem. Yes leads to 4000 and cancel leads to 4005, each
        // with focusItem as the argument.
        if (id == 4004) {
            GameCanvas.showConfirm(new StringBuffer(String.valueOf(Strings.confirmPrefix())).append(focusItem.name).toString(), new Callback(Strings.yes(), this, 4000, focusItem), new Callback(Strings.cancel(), this, 4005, focusItem));
        }
        if (id == 4005) {
            GameCanvas.closeDialog();
            cancelDrag();
        }
        // Sends prompt text as message action 0. With empty text the method returns at once, so
        // the dialog stays open and resetCoreState is skipped.
        if (id == 2007) {
            String text2007;
            if ((text2007 = GameCanvas.prompt.input.getText()) == null || text2007.equals("")) {
                return;
            }
            ListRow.showLoading();
            Network.getInstance().sendMessageAction(0, text2007, -1);
            GameCanvas.closeDialog();
        }
        // Same empty-text rule as 2007. The dialog is closed before the text is submitted.
        if (id == 2006) {
            String text2006;
            if ((text2006 = GameCanvas.prompt.input.getText()) == null || text2006.equals("")) {
                return;
            }
            ListRow.showLoading();
            GameCanvas.closeDialog();
            Network.getInstance().submitText(text2006);
        }
        // Shows an error for empty text. Otherwise it sends text request kind 4 tagged with the
        // current fighter's group id.
        if (id == 2004) {
            if ("".equals(GameCanvas.prompt.input.getText())) {
                GameCanvas.showMessage(Strings.emptyMessageError());
            } else {
                String text2004;
                if ((text2004 = GameCanvas.prompt.input.getText()) == null || text2004.equals("")) {
                    return;
                }
                Network.getInstance().sendTextRequest((byte) 4, (short) Fighter.current.group.id, text2004, (byte) -1);
                GameCanvas.closeDialog();
            }
        }
        if (id == 2005) {
            GameCanvas.closeDialog();
        }
        // Sends the whole Fighter.teamE array as the equipment set.
        if (id == 2002) {
            Network.getInstance().sendEquipment(Fighter.teamE);
            awaitingRelease = false;
            // This reset recurs in most branches: clear awaitingRelease, clamp scrollOffset2 to
            // maxScroll, and zero bottomEdge and dragY so no drag carries over to the next frame.
            if (scrollOffset2 > maxScroll) {
                scrollOffset2 = maxScroll;
            }
            bottomEdge = 0;
            dragY = 0;
        }
        // Removes teamE[selectedRow] and frees the first teamA item with the same template id by
        // clearing its inUse flag. It returns when no row is selected.
        if (id == 2003) {
            if (selectedRow == -1) {
                return;
            }
            for (int i = 0; i < Fighter.teamA.length; i++) {
                Item item = Fighter.teamA[i];
                if (item != null && item.template.id == Fighter.teamE[selectedRow].template.id) {
                    item.inUse = false;
                    break;
                }
            }
            Fighter.teamE[selectedRow] = null;
            awaitingRelease = false;
            if (scrollOffset2 > maxScroll) {
                scrollOffset2 = maxScroll;
            }
            bottomEdge = 0;
            dragY = 0;
        }
        if (id == 2001) {
            awaitingRelease = false;
            if (scrollOffset2 > maxScroll) {
                scrollOffset2 = maxScroll;
            }
            bottomEdge = 0;
            dragY = 0;
        }
        // Places arg in the first empty teamE slot and marks it in use. When every slot is full
        // nothing is placed, but the scroll state is still reset.
        if (id == 2000) {
            Item teamItem = (Item) arg;
            for (int i = 0; i < Fighter.teamE.length; i++) {
                if (Fighter.teamE[i] == null) {
                    Fighter.teamE[i] = teamItem;
                    Fighter.teamE[i].inUse = true;
                    break;
                }
            }
            awaitingRelease = false;
            if (scrollOffset2 > maxScroll) {
                scrollOffset2 = maxScroll;
            }
            bottomEdge = 0;
            dragY = 0;
        }
        // Passes the action on to GameCanvas.menu as id 1013.
        if (id == 1000) {
            GameCanvas.menu.handleCommand(1013, null);
        }
        if (id == 1001) {
            sendCommand(selectedItem, 1);
        }
        if (id == 1002) {
            GameCanvas.closeDialog();
        }
        // Ids 1003 and 1004 send the current selection with gridRow as the count.
        if (id == 1003) {
            sendCommand(getSelectedItem(), gridRow);
        }
        if (id == 1004) {
            sendCommand(getSelectedItem(), gridRow);
        }
        // Stores the entered text as the name of popup, creating popup if needed, then sends text
        // request kind 1. Empty text only shows an error. In both cases the dialog closes.
        if (id == 1006) {
            if ("".equals(GameCanvas.prompt.input.getText())) {
                GameCanvas.showMessage(Strings.emptyTextError());
            } else {
                if (popup == null) {
                    popup = new ColorTable();
                }
                popup.name = GameCanvas.prompt.input.getText();
                Network.getInstance().sendTextRequest((byte) 1, (short) -1, null, (byte) 0);
            }
            GameCanvas.closeDialog();
            ListRow.hideLoading();
        }
        if (id == 1007) {
            GameCanvas.closeDialog();
            ListRow.hideLoading();
        }
        if (id == 1009) {
            refresh();
        }
        // Ids 1020 to 1022 choose a quantity and then run 1028 with the same item. The nested call
        // also ends in resetCoreState, so the reset runs twice.
        if (id == 1020) {
            gridRow = 1;
            handleCommand(1028, arg);
        }
        if (id == 1021) {
            gridRow = 10;
            handleCommand(1028, arg);
        }
        if (id == 1022) {
            gridRow = 50;
            handleCommand(1028, arg);
        }
        if (id == 1026) {
            GameCanvas.closeDialog();
        }
        if (id == 1027) {
            needsRedraw = false;
            GameCanvas.closeDialog();
        }
        // Builds the purchase price. The primary price wins whenever it is positive. For example,
        // a primaryPrice of 20 with gridRow 10 gives "200" plus the primary currency name.
        if (id == 1028) {
            GameCanvas.closeDialog();
            String noteText = "";
            Item item = (Item) arg;
            if (item.primaryPrice > 0) {
                noteText = new StringBuffer(String.valueOf(item.primaryPrice * gridRow)).append(" ").append(Strings.primaryCurrency()).toString();
            } else if (item.secondaryPrice > 0) {
                noteText = new StringBuffer(String.valueOf(item.secondaryPrice * gridRow)).append(" ").append(Strings.secondaryCurrency()).toString();
            }
            // An item with neither price set is bought at once with item action kind 0 and no
            // confirm dialog.
            if (noteText.equals("")) {
                Network.getInstance().sendItemAction((byte) 0, item.template.id, (byte) gridRow);
            } else {
                // The label includes the count only when more than one item is bought.
                String label1028 = gridRow > 1
                        ? new StringBuffer(String.valueOf(gridRow)).append(" v\u1eadt ph\u1ea9m ").append(item.template.name).toString()
                        : new StringBuffer("v\u1eadt ph\u1ea9m ").append(item.template.name).toString();
                String mess1028 = new StringBuffer(String.valueOf(Strings.buyConfirmStart())).append(label1028).append(Strings.buyConfirmPrice()).append(noteText).append(Strings.buyConfirmEnd()).toString();
                // Yes leads to 1029, which sends the same item with the stored gridRow. Cancel
                // leads to 1026, which only closes the dialog.
                GameCanvas.showConfirm(mess1028, new Callback(Strings.yes(), this, 1029, arg), new Callback(Strings.cancel(), this, 1026, null));
            }
        }
        // Ids 1101 and 1102 close the confirm dialog and send item action kind 0 or 1 for arg's
        // template, count 1.
        if (id == 1101) {
            GameCanvas.closeDialog();
            Item confirmed = (Item) arg;
            Network.getInstance().sendItemAction((byte) 0, confirmed.template.id, (byte) 1);
        }
        if (id == 1102) {
            GameCanvas.closeDialog();
            Item confirmed = (Item) arg;
            Network.getInstance().sendItemAction((byte) 1, confirmed.template.id, (byte) 1);
        }
        if (id == 1029) {
            Item item = (Item) arg;
            sendCommand(item, gridRow);
        }
        // Deletes the selected chat entry, rebuilds the list and resets the scroll state. It is
        // ignored when no row is selected.
        if (id == 1030 && selectedRow != -1) {
            chatMessages.removeElementAt(selectedRow);
            buildChatList();
            awaitingRelease = false;
            if (scrollOffset2 > maxScroll) {
                scrollOffset2 = maxScroll;
            }
            bottomEdge = 0;
            dragY = 0;
        }
        // Clears every chat entry and rebuilds the list.
        if (id == 1031) {
            chatMessages.removeAllElements();
            buildChatList();
            awaitingRelease = false;
            if (scrollOffset2 > maxScroll) {
                scrollOffset2 = maxScroll;
            }
            bottomEdge = 0;
            dragY = 0;
        }
        // Opens a chat prompt addressed to the entry in arg. Its OK runs 1034 with that entry.
        if (id == 1032) {
            BonusEntry duelEntry = (BonusEntry) arg;
            GameCanvas.prompt.setup(new StringBuffer("T\u00e1n g\u1eabu v\u1edbi ").append(duelEntry.name).toString(), new Callback("", this, 1034, arg), new Callback(Strings.back(), this, 1026, null), 0);
            GameCanvas.prompt.show();
            if (GameCanvas.touchScreen) {
                GameCanvas.prompt.input.openKeyboard();
            }
        }
        // Sends player action kind 1 for the entry's id and shows the loading indicator.
        if (id == 1033) {
            BonusEntry invite = (BonusEntry) arg;
            Network.getInstance().sendPlayerAction((byte) 1, invite.id);
            ListRow.showLoading();
        }
        // With empty text the branch only resets and returns, leaving the prompt open. Otherwise
        // it sends the text to the entry's id.
        if (id == 1034) {
            if (GameCanvas.prompt.input.getText().equals("")) {
                resetCoreState();
                return;
            }
            BonusEntry duelEntry = (BonusEntry) arg;
            Network.getInstance().sendChatTo(duelEntry.id, GameCanvas.prompt.input.getText());
            GameCanvas.closeDialog();
        }
        // Same flow as 1032 but without a recipient. Branch 1036 sends with target id -1.
        if (id == 1035) {
            GameCanvas.prompt.setup("Chat th\u1ebf gi\u1edbi", new Callback("", this, 1036, arg), new Callback(Strings.back(), this, 1026, null), 0);
            GameCanvas.prompt.show();
            if (GameCanvas.touchScreen) {
                GameCanvas.prompt.input.openKeyboard();
            }
        }
        if (id == 1036) {
            if (GameCanvas.prompt.input.getText().equals("")) {
                resetCoreState();
                return;
            }
            Network.getInstance().sendChatTo(-1, GameCanvas.prompt.input.getText());
            GameCanvas.closeDialog();
        }
        // Player action kind 1 for a Fighter rather than a list entry.
        if (id == 1037) {
            Fighter fighter1037 = (Fighter) arg;
            Network.getInstance().sendPlayerAction((byte) 1, fighter1037.id);
            ListRow.showLoading();
        }
        // Ids 1050 to 1059 send inventory actions for the selected row. 1050, 1053, 1056 and 1057
        // pass selectedRow unchanged, while the others pass selectedRow - 7, the teamA index.
        if (id == 1050) {
            Network.getInstance().sendInventoryAction((byte) 5, (byte) selectedRow);
            awaitingRelease = false;
            if (scrollOffset2 > maxScroll) {
                scrollOffset2 = maxScroll;
            }
            bottomEdge = 0;
            dragY = 0;
        }
        if (id == 1051) {
            if (Game2.getPlayer() != null) {
                // When a player exists and its posY is above 360, the change is refused with a
                // message. With no player the request is sent anyway.
                if (Game2.getPlayer().posY > 360) {
                    GameCanvas.showMessage("Kh\u00f4ng th\u1ec3 thay \u0111\u1ed5i trang ph\u1ee5c khi \u0111ang \u1edf d\u01b0\u1edbi \u0111\u1ea5t");
                } else {
                    Network.getInstance().sendInventoryAction((byte) 4, (byte) (selectedRow - 7));
                }
            } else {
                Network.getInstance().sendInventoryAction((byte) 4, (byte) (selectedRow - 7));
            }
            awaitingRelease = false;
            if (scrollOffset2 > maxScroll) {
                scrollOffset2 = maxScroll;
            }
            bottomEdge = 0;
            dragY = 0;
            updateScrollBounds();
        }
        if (id == 1052) {
            Network.getInstance().sendInventoryAction((byte) 1, (byte) (selectedRow - 7));
            awaitingRelease = false;
            if (scrollOffset2 > maxScroll) {
                scrollOffset2 = maxScroll;
            }
            bottomEdge = 0;
            dragY = 0;
        }
        if (id == 1053) {
            Network.getInstance().sendInventoryAction((byte) 0, (byte) selectedRow);
            awaitingRelease = false;
            if (scrollOffset2 > maxScroll) {
                scrollOffset2 = maxScroll;
            }
            bottomEdge = 0;
            dragY = 0;
        }
        if (id == 1054) {
            Network.getInstance().sendInventoryAction((byte) 6, (byte) (selectedRow - 7));
            awaitingRelease = false;
            if (scrollOffset2 > maxScroll) {
                scrollOffset2 = maxScroll;
            }
            bottomEdge = 0;
            dragY = 0;
        }
        if (id == 1055) {
            Network.getInstance().sendInventoryAction((byte) 7, (byte) (selectedRow - 7));
            awaitingRelease = false;
            if (scrollOffset2 > maxScroll) {
                scrollOffset2 = maxScroll;
            }
            bottomEdge = 0;
            dragY = 0;
        }
        if (id == 1056) {
            Network.getInstance().sendInventoryAction((byte) 7, (byte) selectedRow);
            awaitingRelease = false;
            if (scrollOffset2 > maxScroll) {
                scrollOffset2 = maxScroll;
            }
            bottomEdge = 0;
            dragY = 0;
        }
        // Selects a slot, then refreshes the screen after resetting the scroll state.
        if (id == 1057) {
            Network.getInstance().selectSlot((byte) selectedRow);
            awaitingRelease = false;
            if (scrollOffset2 > maxScroll) {
                scrollOffset2 = maxScroll;
            }
            bottomEdge = 0;
            dragY = 0;
            refresh();
        }
        // Ids 1058 and 1059 run only for rows from 7 upward, so the teamA index is never negative.
        if (id == 1058 && selectedRow - 7 >= 0) {
            Network.getInstance().useInventoryItem((byte) (selectedRow - 7));
            awaitingRelease = false;
            if (scrollOffset2 > maxScroll) {
                scrollOffset2 = maxScroll;
            }
            bottomEdge = 0;
            dragY = 0;
        }
        if (id == 1059 && selectedRow - 7 >= 0) {
            Network.getInstance().removeInventoryItem((byte) (selectedRow - 7));
            awaitingRelease = false;
            if (scrollOffset2 > maxScroll) {
                scrollOffset2 = maxScroll;
            }
            bottomEdge = 0;
            dragY = 0;
        }
        // Spends one point, then chains to 1063. With 0 points nothing happens, and no chain runs.
        if (id == 1060 && potentialPoints - 1 >= 0) {
            potentialPoints--;
            handleCommand(1063, (Object) null);
        }
        // Sends the point for the selected row and updates the local totals. For a grade of 3,
        // each point adds 1 to itemBonuses and 3 to cellCounts. It then rebuilds the action menu
        // through 1064.
        if (id == 1063) {
            Network.getInstance().addPoint((byte) selectedRow);
            itemBonuses[selectedRow]++;
            cellCounts[selectedRow] += itemGrades[selectedRow];
            handleCommand(1064, (Object) null);
        }
        if (id == 1064) {
            actionMenu = new ItemList("cmd action 1-64");
            if (potentialPoints > 0) {
                actionMenu.addElement(new Callback("T\u0103ng", this, 1060, null));
            }
        }
        // Shows the loading indicator and sends player action kind 2 for the Fighter in arg.
        if (id == 1070) {
            ListRow.showLoading();
            Fighter fighter1070 = (Fighter) arg;
            Network.getInstance().sendPlayerAction((byte) 2, fighter1070.id);
        }
        if (id == 1072) {
            openMainMenu2();
        }
        // Same chat prompt as 1032, addressed to a Fighter. Its OK runs 1074.
        if (id == 1073) {
            Fighter fighter1073 = (Fighter) arg;
            GameCanvas.prompt.setup(new StringBuffer("T\u00e1n g\u1eabu v\u1edbi ").append(fighter1073.name).toString(), new Callback("", this, 1074, fighter1073), new Callback(Strings.back(), this, 1026, null), 0);
            GameCanvas.prompt.show();
            if (GameCanvas.touchScreen) {
                GameCanvas.prompt.input.openKeyboard();
            }
        }
        if (id == 1074) {
            if (GameCanvas.prompt.input.getText().equals("")) {
                resetCoreState();
                return;
            }
            Fighter fighter1074 = (Fighter) arg;
            Network.getInstance().sendChatTo(fighter1074.id, GameCanvas.prompt.input.getText());
            GameCanvas.closeDialog();
        }
        // Ids 1090 and 1091 send row action 1 with sub-kind 0 or 1 for the picked row's id, then
        // show a wait message.
        if (id == 1090) {
            Row duelPick = (Row) arg;
            Network.getInstance().sendRowAction((byte) 1, (byte) 0, duelPick.id);
            GameCanvas.showMessage(Strings.pleaseWait());
        }
        if (id == 1091) {
            Row ragePick = (Row) arg;
            Network.getInstance().sendRowAction((byte) 1, (byte) 1, ragePick.id);
            GameCanvas.showMessage(Strings.pleaseWait());
        }
        if (id == 1092) {
            ListRow.showLoading();
            // Counts the registry entries whose names start with "Boss".
            int bossCount = 0;
            for (int i = 0; i < BossRegistry.entries.size(); i++) {
                BossInfo bossInfo = (BossInfo) BossRegistry.entries.elementAt(i);
                if (bossInfo.name.startsWith("Boss")) {
                    bossCount++;
                }
            }
            // In scene mode 4 the selection counts from the first boss entry.
            int bossIndex = Scene.mode != 4 ? selectedRow : BossRegistry.entries.size() - bossCount + selectedRow;
            Network.getInstance().requestBoss(BossRegistry.get(bossIndex).id);
            refresh();
        }
        // Sends the selected row as the chosen option and resets the scroll state.
        if (id == 1093) {
            Network.getInstance().selectOption((byte) selectedRow);
            awaitingRelease = false;
            if (scrollOffset2 > maxScroll) {
                scrollOffset2 = maxScroll;
            }
            bottomEdge = 0;
            dragY = 0;
        }
        // Starts two-step room entry with a new numeric prompt. Its OK runs 1095 and its back
        // button runs 1027, which clears needsRedraw.
        if (id == 1094) {
            needsRedraw = true;
            GameCanvas.prompt = new Prompt();
            Callback group = new Callback(Strings.ok(), GameCanvas.menuScreen, 1095, null);
            GameCanvas.prompt.setup("Nh\u1eadp s\u1ed1 ph\u00f2ng", group, new Callback(Strings.back(), this, 1027, null), 1);
            if (Client.deviceType == 1) {
                GameCanvas.prompt.input.hint = "Nh\u1eadp s\u1ed1 ph\u00f2ng";
            }
            GameCanvas.prompt.show();
            if (GameCanvas.touchScreen) {
                GameCanvas.prompt.input.openKeyboardFor(true, group);
            }
        }
        // Parses the room number. It then opens a second prompt for the zone and passes the room
        // number as a String in the callback argument.
        if (id == 1095) {
            GameCanvas.closeDialog();
            if (GameCanvas.prompt.input.getText() == null || GameCanvas.prompt.input.getText().equals("")) {
                resetCoreState();
                return;
            }
            int roomNumber;
            try {
                roomNumber = Integer.parseInt(GameCanvas.prompt.input.getText());
            } catch (NumberFormatException e) {
                GameCanvas.showMessage(Strings.invalidMoney);
                resetCoreState();
                return;
            }
            Callback zone = new Callback(Strings.ok(), GameCanvas.menuScreen, 1096, new StringBuffer(String.valueOf(roomNumber)).toString());
            GameCanvas.prompt = new Prompt();
            GameCanvas.prompt.setup("Nh\u1eadp khu v\u1ef1c", zone, new Callback(Strings.back(), this, 1027, null), 1);
            GameCanvas.prompt.input.hint = "Nh\u1eadp khu v\u1ef1c";
            GameCanvas.prompt.show();
            if (GameCanvas.touchScreen) {
                GameCanvas.prompt.input.openKeyboardFor(false, zone);
            }
        }
        // Combines room and zone as room * 1000 + zone. Room 12 with zone 5 gives the code
        // "12005", which is sent with join kind 2.
        if (id == 1096) {
            int roomNumber = Integer.parseInt((String) arg);
            GameCanvas.closeDialog();
            if (GameCanvas.prompt.input.getText() == null || GameCanvas.prompt.input.getText().equals("")) {
                resetCoreState();
                return;
            }
            int zoneNumber;
            try {
                zoneNumber = Integer.parseInt(GameCanvas.prompt.input.getText());
            } catch (NumberFormatException e) {
                GameCanvas.showMessage(Strings.invalidMoney);
                resetCoreState();
                return;
            }
            String code = new StringBuffer(String.valueOf((roomNumber * 1000) + zoneNumber)).toString();
            Network.getInstance().joinRoom((byte) 2, (byte) -1, code);
            ListRow.showLoading();
        }
        // Clears inUse on the teamA entry that is the same object as arg. Matching is by
        // reference, not by id.
        if (id == 1988) {
            Item fusionItem = (Item) arg;
            for (int i = 0; i < Fighter.teamA.length; i++) {
                if (Fighter.teamA[i] != null && Fighter.teamA[i] == fusionItem) {
                    Fighter.teamA[i].inUse = false;
                }
            }
        }
        // Gem embedding keeps the base item in teamD[0] and gems of template type 12 in teamD[1]
        // to teamD[3]. Each placed item records its teamA index as selectedRow - 7.
        if (id == 1097) {
            Item gem = (Item) arg;
            gem.slot = selectedRow - 7;
            gem.inUse = true;
            // A gem fills the first empty gem slot. When all three are full, the gem in slot 3 is
            // released through 1988 and replaced.
            if (gem.template.type == 12) {
                if (Fighter.teamD[1] == null) {
                    Fighter.teamD[1] = gem;
                } else if (Fighter.teamD[2] == null) {
                    Fighter.teamD[2] = gem;
                } else {
                    if (Fighter.teamD[3] != null) {
                        handleCommand(1988, Fighter.teamD[3]);
                    }
                    Fighter.teamD[3] = gem;
                }
            } else {
                // A non-gem becomes the base. Any previous base is released first, so only one
                // base is ever held.
                if (Fighter.teamD[0] != null) {
                    handleCommand(1988, Fighter.teamD[0]);
                }
                Fighter.teamD[0] = gem;
            }
            // Once a base and a first gem are both present, the view returns to tab 0. In modes 19
            // and 20 the list then shows the four teamD slots.
            if (Fighter.teamD[0] != null && Fighter.teamD[1] != null) {
                tabIndex = 0;
                groupSelections[mode] = 0;
                selectedRow = firedValues[tabIndex];
                if (mode == 19) {
                    itemCount = Fighter.teamD.length;
                    updateScrollBounds();
                } else if (mode == 20) {
                    if (tabIndex == 0) {
                        itemCount = Fighter.teamD.length;
                    } else {
                        showMainList();
                    }
                    updateScrollBounds();
                }
            }
            awaitingRelease = false;
            if (scrollOffset2 > maxScroll) {
                scrollOffset2 = maxScroll;
            }
            bottomEdge = 0;
            dragY = 0;
        }
        // Resets the scroll state, then requests the entry with arg's id and shows the loading
        // indicator.
        if (id == 70001) {
            awaitingRelease = false;
            if (scrollOffset2 > maxScroll) {
                scrollOffset2 = maxScroll;
            }
            bottomEdge = 0;
            dragY = 0;
            Network.getInstance().requestEntry(((ListRow) arg).id);
            ListRow.showLoading();
        }
        // Embedding needs a base in teamD[0] and at least one gem. Each missing part gets its own
        // message.
        if (id == 1098) {
            if (Fighter.teamD[0] == null) {
                GameCanvas.showMessage("Vui l\u00f2ng v\u00e0o h\u00e0nh trang, ch\u1ecdn v\u1eadt ph\u1ea9m c\u00f3 l\u1ed7 \u0111\u1ec3 \u0111\u00ednh ng\u1ecdc");
                return;
            }
            if (Fighter.teamD[1] == null && Fighter.teamD[2] == null && Fighter.teamD[3] == null) {
                GameCanvas.showMessage("Vui l\u00f2ng v\u00e0o h\u00e0nh trang, ch\u1ecdn ng\u1ecdc \u0111\u1ec3 \u0111\u00ednh v\u00e0o v\u1eadt ph\u1ea9m");
                return;
            }
            // Sends the teamA slots of the base and the gems, with -1 for any empty gem slot.
            Network.getInstance().embedGems(Fighter.teamD[0].slot, Fighter.teamD[1] == null ? -1 : Fighter.teamD[1].slot, Fighter.teamD[2] == null ? -1 : Fighter.teamD[2].slot, Fighter.teamD[3] == null ? -1 : Fighter.teamD[3].slot);
            // Replaces teamD with a new four-slot array after sending, so a new selection starts
            // empty.
            Fighter.teamD = new Item[4];
            awaitingRelease = false;
            if (scrollOffset2 > maxScroll) {
                scrollOffset2 = maxScroll;
            }
            bottomEdge = 0;
            dragY = 0;
        }
        // Frees the teamA item behind teamD[selectedRow] and empties that slot. The slot must be
        // non-null, since its stored index is read.
        if (id == 1099) {
            Fighter.teamA[Fighter.teamD[selectedRow].slot].inUse = false;
            Fighter.teamD[selectedRow] = null;
            awaitingRelease = false;
            if (scrollOffset2 > maxScroll) {
                scrollOffset2 = maxScroll;
            }
            bottomEdge = 0;
            dragY = 0;
        }
        // Takes arg out of the embedding set. A gem is found in teamD by reference and released.
        // Any other item clears the base slot.
        if (id == 1100) {
            ((Item) arg).inUse = false;
            if (((Item) arg).template.type == 12) {
                for (int i = 0; i < Fighter.teamD.length; i++) {
                    if (Fighter.teamD[i] != null && Fighter.teamD[i] == arg) {
                        if (Fighter.teamD[i] != null) {
                            handleCommand(1988, Fighter.teamD[i]);
                        }
                        Fighter.teamD[i] = null;
                        break;
                    }
                }
            } else {
                if (Fighter.teamD[0] != null) {
                    handleCommand(1988, Fighter.teamD[0]);
                }
                Fighter.teamD[0] = null;
            }
            awaitingRelease = false;
            if (scrollOffset2 > maxScroll) {
                scrollOffset2 = maxScroll;
            }
            bottomEdge = 0;
            dragY = 0;
        }
        // Toggles the selected boss by sending the negation of its enabled flag with its registry
        // id. On touch screens the selection is cleared afterwards.
        if (id == 1200) {
            for (int i = 0; i < BossRegistry.entries.size(); i++) {
                BossInfo bossInfo = (BossInfo) BossRegistry.entries.elementAt(i);
                if (bossInfo.name.startsWith("Boss")) {
                }
            }
            BossInfo boss1200 = (BossInfo) BossRegistry.entries.elementAt(selectedRow);
            Network.getInstance().setBossEnabled(!boss1200.enabled, BossRegistry.get(selectedRow).id);
            awaitingRelease = false;
            if (GameCanvas.touchScreen) {
                selectedRow = -1;
            }
        }
        // Toggles flags[selectedRow] on the server by sending its negation with the row index. The
        // local array is not changed here.
        if (id == 1201) {
            Network.getInstance().setFlag(!flags[selectedRow], (byte) selectedRow);
            awaitingRelease = false;
            if (GameCanvas.touchScreen) {
                selectedRow = -1;
            }
        }
        // Sends the confirmation and closes the dialog.
        if (id == 1202) {
            Network.getInstance().sendConfirm();
            GameCanvas.closeDialog();
        }
        // Runs after every id that reached the end, including each nested handleCommand call.
        // Branches that return early skip it.
        resetCoreState();
    }
}
