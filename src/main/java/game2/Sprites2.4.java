package game2;

import game2.coreLG.GameCanvas;
import game2.coreLG.MyMidlet;

import javax.microedition.lcdui.Image;

/**
 * Dispatches UI actions by numeric id; each branch tests its own id with a plain if, so exactly
 * one branch runs for a given id and releaseResources() always runs at the end, unless a branch
 * returns early.
 */
public final class Sprites2 implements ActionListener {

    public int margin, cellHeight, windowW, windowH, cMenu;
    private int headerSize, footHeight, maxScroll;
    private int scrollX;
    public static Image icon;
    public int mode, selectedTab;
    private int[] cSub;
    private String[][] mainMenu;
    public String[][] subMenu;
    public int[] subMenuCount;
    private String[][] actMenu;
    public String[][] cTitle;
    public String[][][] cThuong;
    public int itemIndex;
    private int[] mang;
    private Card cSelect;
    private ItemSlot iSave;
    public ItemSlot[] itemCanhGioi;
    public ItemSlot[] cNhap;
    public ItemList cst;
    public ItemList cstTemp;
    public Card[] allMyItem;
    public Card[] item2;
    private static Image imgbackground;
    public static Image imgScroll, imgCkct, bar;
    private static Image imgNullItem;
    public byte font;
    private int stepScroll;
    private int actSelected;
    private boolean typeMenu;
    private String nameMenu;
    public String statusText;
    public boolean[] keyHandle;
    private boolean aniDownUp;
    private int itemLeft;
    private int tScroll;
    private int mScroll;
    public ItemList chatList;
    private int ok;
    private int pointsLeft;
    private int[] capthan;
    private int[] buytlg;
    private static Image imgBg;
    public boolean subMenuOpen;
    public boolean editing;
    private ItemList pointMenu;
    public PopupDialog popup;
    private boolean extraFlag;
    public short[] buy;
    public byte[] xumax;
    private boolean detailFlag;
    private int[] yen;
    public static int[] lequai;
    public static int[] xvang;
    public ItemList tradeItems;
    private boolean tradeLocked;
    private boolean tradeCancelled;
    private int tradeMoney;

    /**
     * actList carries the object bound to the pressed Button; its runtime type depends on the id
     * (Card, ClanMember, ItemSlot, BonusEntry, GameCharacter, Row, GameState, or a String for
     * 1096), and a mismatched id and payload throws ClassCastException.
     */
    public final void handleAction(int nSelected, Object actList) {
        // The StringBuffer is built and discarded; it has no effect on state.
        new StringBuffer("id action=").append(nSelected);
        Debug.trace();
        // Adding a bag card to the trade: refused while the trade is locked, or when a card with
        // the same slotIndex is already offered.
        if (nSelected == 7000) {
            if (tradeLocked) {
                GameCanvas.showMessage(Strings.tradeLockedMsg);
                return;
            }
            Card temp = (Card) actList;
            int w = 0;
            while (w < GameCanvas.mainScreen.tradeItems.size()) {
                Card item = (Card) GameCanvas.mainScreen.tradeItems.elementAt(w);
                if (item.slotIndex == temp.slotIndex) {
                    GameCanvas.showMessage(Strings.itemAddedMsg);
                    return;
                }
                w++;
            }
            // Stacks of more than one open a numeric quantity prompt instead; its OK button routes
            // to 7004, which re-reads the card from bagItems through actSelected rather than from
            // this actList.
            if (temp.quantity > 1) {
                GameCanvas.inputDialog.init(Strings.enterQuantityTitle, new Button(Strings.okLabel(), this, 7004, null), new Button(Strings.cancelLabel(), this, 7005, null), 1);
                GameCanvas.inputDialog.textField.numericOnly = true;
                GameCanvas.inputDialog.show();
                if (GameCanvas.isTouch && GameGraphics.zoomLevel > 1) GameCanvas.inputDialog.textField.focus();
                return;
            }
            temp.inTrade = true;
            // The trade list holds a copy, not the bag card itself; only the bag card is flagged
            // inTrade. The copy's quantity is left at whatever a new Card defaults to, since
            // single items skip the prompt.
            Card t = new Card();
            t.template = temp.template;
            t.info = temp.info;
            t.slotIndex = temp.slotIndex;
            GameCanvas.mainScreen.tradeItems.addElement(t);
            Network.getInstance().sendTrade((byte) 2, (int) (-1), (byte) t.slotIndex, t.quantity);
            cancel();
        }
        // Removes by identity, so actList must be the same object stored in tradeItems by 7000 or
        // 7004, not the bag card.
        if (nSelected == 7001) {

            Card temp = (Card) actList;
            temp.inTrade = false;
            GameCanvas.mainScreen.tradeItems.removeElement(temp);
            // Only tab 1 is redrawn at once; other tabs pick up the change when next rebuilt.
            if (GameCanvas.mainScreen.selectedTab == 1) {
                GameCanvas.mainScreen.refresh(true);
            }
            Network.getInstance().sendTrade((byte) 4, (int) (-1), (byte) temp.slotIndex, (int) (-1));

        }
        if (nSelected == 7002) {
            // The flag is set before the close message is sent, so later code can tell a local
            // cancel from one started by the other side.
            tradeCancelled = true;
            GameCanvas.closeDialog();
            Network.getInstance().sendTrade((byte) 7, (int) (-1), (byte) (-1), -1);
            closeScreen();
        }

        // Offering money: the text must parse as an int and not exceed the character's money.
        // Parsing failures and overdrafts both close the dialog and reset the cursor, so the next
        // prompt starts empty-positioned.
        if (nSelected == 7003) {
            int value;
            try {
                value = Integer.parseInt(GameCanvas.inputDialog.textField.getText());
            } catch (Exception e) {
                GameCanvas.showMessage(Strings.invalidNumberMsg);
                GameCanvas.closeDialog();
                GameCanvas.inputDialog.textField.cursor = 0;
                return;
            }
            if (value > MyMidlet.myChar.money) {
                GameCanvas.showMessage(Strings.notEnoughMoneyMsg);
                GameCanvas.closeDialog();
                GameCanvas.inputDialog.textField.cursor = 0;
                return;
            }
            tradeMoney = value;

            // Type 2 with slot -1 marks a money offer; with a real slot it marks an item offer, as
            // in 7000 and 7004.
            Network.getInstance().sendTrade((byte) 2, (int) (-1), (byte) (-1), tradeMoney);
            GameCanvas.closeDialog();
            GameCanvas.inputDialog.textField.cursor = 0;
            cancel();
        }
        // actSelected indexes a combined list where values below 7 are equipment slots and 7 and
        // up are bag slots, so the bag index is actSelected - 7; for example, actSelected 9 means
        // bagItems[2].
        if (nSelected == 7004) {
            if (actSelected == -1) return;
            if (actSelected < 7) return;
            if (GameCharacter.bagItems[actSelected - 7] == null) return;
            Card temp = GameCharacter.bagItems[actSelected - 7];
            int value;
            try {
                value = Integer.parseInt(GameCanvas.inputDialog.textField.getText());
            } catch (Exception e) {
                GameCanvas.showMessage(Strings.invalidQuantityMsg);
                GameCanvas.closeDialog();
                GameCanvas.inputDialog.textField.cursor = 0;
                return;
            }
            // The quantity must lie in 1..temp.quantity; zero, negatives and more than the stack
            // all show the same message.
            if ((value <= 0) || (value > temp.quantity)) {
                GameCanvas.showMessage(Strings.invalidQuantityMsg);
                GameCanvas.closeDialog();
                GameCanvas.inputDialog.textField.cursor = 0;
                return;
            }

            temp.inTrade = true;
            Card t = new Card();
            t.template = temp.template;
            t.quantity = value;
            t.slotIndex = temp.slotIndex;
            t.info = temp.info;
            GameCanvas.mainScreen.tradeItems.addElement(t);
            System.out.println(new StringBuffer().append("quantity ").append(t.slotIndex).append(" ,so luong=").append(t.quantity).toString());
            Network.getInstance().sendTrade((byte) 2, (int) (-1), (byte) t.slotIndex, t.quantity);
            GameCanvas.closeDialog();
            GameCanvas.inputDialog.textField.cursor = 0;
            cancel();
        }
        if (nSelected == 7005) {
            GameCanvas.closeDialog();
            cancel();
        }
        if (nSelected == 6002) {

            // The empty-labelled buttons route OK to 1006 and back to 1007.
            GameCanvas.inputDialog.init(Strings.messageTitle(), new Button("", this, 1006, null), new Button("", this, 1007, null), 0);

            GameCanvas.inputDialog.show();
            if (GameCanvas.isTouch && GameGraphics.zoomLevel > 1) GameCanvas.inputDialog.textField.focus();
        }
        if (nSelected == 6003) {
            GameState.stopLoading();
            GameCanvas.closeDialog();
        }
        if (nSelected == 6000) {
            Debug.trace();
            Network.getInstance().sendItemAction((byte) 0, cSelect.template.id, (byte) 1);
            cancel();
        }
        if (nSelected == 6001) {
            Network.getInstance().sendItemAction((byte) 1, cSelect.template.id, (byte) 1);
            cancel();
        }
        if (nSelected == 8000) {
            cancel();
        }
        if (nSelected == 5001) {
            ClanMember m = (ClanMember) actList;
            Network.getInstance().sendMemberAction(m.id, (byte) 0);
            cancel();
        }
        if (nSelected == 5002) {
            ClanMember m = (ClanMember) actList;
            Network.getInstance().sendMemberAction(m.id, (byte) 1);
            cancel();
        }
        if (nSelected == 5003) {
            ClanMember m = (ClanMember) actList;
            Network.getInstance().sendMemberAction(m.id, (byte) 2);
            cancel();
        }
        if (nSelected == 5004) {
            ClanMember m = (ClanMember) actList;
            Network.getInstance().sendMemberAction(m.id, (byte) -1);
            cancel();
        }

        if (nSelected == 4000) {
            ItemSlot NPC = (ItemSlot) actList;
            if (NPC != null) {
                GameCanvas.closeDialog();
                subMenuOpen = false;
                cancel();
                Network.getInstance().sendRequest(2, null, NPC.id);
            }

        }
        if (nSelected == 4001) {
            ItemSlot NPC = (ItemSlot) actList;
            if (NPC != null) {
                GameState.startLoading();
                statusText = Strings.pleaseWait();
                Network.getInstance().requestClanMember(NPC.id);
            }
            cancel();
        }
        if (nSelected == 4004) {
            // Asks for confirmation before 4000 sends the request; both buttons carry iSave, so
            // iSave must be set before this id fires.
            GameCanvas.showConfirm(new StringBuffer().append(Strings.confirmPrefix()).append(iSave.name).toString(), new Button(Strings.yesLabel(), this, 4000, iSave), new Button(Strings.cancelLabel(), this, 4005, iSave));
        }
        if (nSelected == 4005) {
            GameCanvas.closeDialog();
            cancel();
        }

        if (nSelected == 2007) {
            String strEdt = GameCanvas.inputDialog.textField.getText();
            if (strEdt == null || strEdt.equals(""))
                return;
            GameState.startLoading();
            Network.getInstance().sendRequest(0, strEdt, -1);
            GameCanvas.closeDialog();
        }

        if (nSelected == 2006) {
            String strEdt = GameCanvas.inputDialog.textField.getText();
            if (strEdt == null || strEdt.equals("")) return;
            GameState.startLoading();
            GameCanvas.closeDialog();
            Network.getInstance().sendCreateClan(strEdt);

        }
        if (nSelected == 2004) {
            // The empty check runs twice: first against the raw text for a message, then again
            // with a null guard before sending.
            if ("".equals(GameCanvas.inputDialog.textField.getText())) {
                GameCanvas.showMessage(Strings.emptyInputMsg());
            } else {
                String strEdt = GameCanvas.inputDialog.textField.getText();
                if (strEdt == null || strEdt.equals("")) return;
                // The group id is narrowed to short; ids above 32767 wrap.
                Network.getInstance().sendClanAction((byte) 4, (short) GameCharacter.mainChar.group.id, strEdt, (byte) -1);
                GameCanvas.closeDialog();
            }
        }
        if (nSelected == 2005) {
            GameCanvas.closeDialog();
        }

        // Every branch that closes the sub-menu also clamps cMenu to maxScroll and zeroes both
        // scroll offsets, so the list cursor stays in range after the list changes.
        if (nSelected == 2002) {
            Network.getInstance().sendEquipment(GameCharacter.equipItems);
            subMenuOpen = false;
            if (cMenu > maxScroll) cMenu = maxScroll;
            mScroll = 0;
            tScroll = 0;
        }
        // Un-equip: the first bag card with the same template id is deselected, then the equip
        // slot is cleared. actSelected here is an equipItems index, not the bag-offset form.
        if (nSelected == 2003) {
            if (actSelected == -1) return;
            for (int i = 0; i < GameCharacter.bagItems.length; i++) {
                if (GameCharacter.bagItems[i] != null) {
                    if (GameCharacter.bagItems[i].template.id == GameCharacter.equipItems[actSelected].template.id) {
                        GameCharacter.bagItems[i].selected = false;
                        break;
                    }
                }
            }
            GameCharacter.equipItems[actSelected] = null;
            subMenuOpen = false;
            if (cMenu > maxScroll) cMenu = maxScroll;
            mScroll = 0;
            tScroll = 0;
        }
        if (nSelected == 2001) {
            subMenuOpen = false;
            if (cMenu > maxScroll) cMenu = maxScroll;
            mScroll = 0;
            tScroll = 0;
        }
        // Equips into the first empty slot; when none is free, the card is neither placed nor
        // marked selected, yet the menu still closes.
        if (nSelected == 2000) {
            Card temp = (Card) actList;
            for (int i = 0; i < GameCharacter.equipItems.length; i++) {
                if (GameCharacter.equipItems[i] == null) {
                    GameCharacter.equipItems[i] = temp;
                    GameCharacter.equipItems[i].selected = true;
                    break;
                }
            }
            subMenuOpen = false;
            if (cMenu > maxScroll) cMenu = maxScroll;
            mScroll = 0;
            tScroll = 0;
        }
        if (nSelected == 1000) {
            GameCanvas.menuHandler.handleAction(1013, null);
        }
        if (nSelected == 1001) {
            sendCommand(cSelect, 1);
        }
        if (nSelected == 1002) {
            GameCanvas.closeDialog();
        }
        // 1003 and 1004 both send the currently selected item using the amount last stored in ok.
        if (nSelected == 1003) {
            sendCommand(getSelectedItem(), ok);
        }
        if (nSelected == 1004) {
            sendCommand(getSelectedItem(), ok);
        }
        if (nSelected == 1006) {
            if ("".equals(GameCanvas.inputDialog.textField.getText())) {
                GameCanvas.showMessage(Strings.emptyNameMsg());
            } else {
                // The popup is created lazily and keeps the typed text for after the clan request
                // is answered.
                if (popup == null) {
                    popup = new PopupDialog();
                }
                popup.text = GameCanvas.inputDialog.textField.getText();
                Network.getInstance().sendClanAction((byte) 1, (short) (-1), null, (byte) 0);
            }
            GameCanvas.closeDialog();
            GameState.stopLoading();
        }
        if (nSelected == 1007) {
            GameCanvas.closeDialog();
            GameState.stopLoading();
        }
        if (nSelected == 1009) {
            closeScreen();
        }

//so luong
        if (nSelected == 1020) {
            ok = 1;
            handleAction(1028, actList);
        }
        if (nSelected == 1021) {
            ok = 10;
            handleAction(1028, actList);
        }
        if (nSelected == 1022) {
            ok = 50;
            handleAction(1028, actList);
        }
        if (nSelected == 1026) {
            GameCanvas.closeDialog();
        }
        if (nSelected == 1027) {
            editing = false;
            GameCanvas.closeDialog();
        }

        // Builds the confirm text from the unit price times ok; for example, price 20 with ok 10
        // gives "200" plus the price unit. price takes precedence over altPrice; if both are 0,
        // the item is sent with no prompt.
        if (nSelected == 1028) {
            GameCanvas.closeDialog();
            String strHavang = "";
            Card card = (Card) actList;
            if (card.price > 0) {
                strHavang = (new StringBuffer().append(card.price * ok).append(" ").append(Strings.priceUnit())).toString();
            } else if (card.altPrice > 0) {
                strHavang = (new StringBuffer().append(card.altPrice * ok).append(" ").append(Strings.altPriceUnit())).toString();
            }
            if (strHavang.equals("")) {
                Network.getInstance().sendItemAction((byte) 0, card.template.id, (byte) ok);
            } else {
                // The count is shown only when ok is above 1, so a single item reads without a
                // number.
                String strItem = new StringBuffer().append(Strings.sellConfirmStart()).append((ok > 1 ? (new StringBuffer().append(ok).append(" vật phẩm ")).toString() : "vật phẩm ")).append(card.template.name).append(Strings.sellConfirmMiddle()).append(strHavang).append(Strings.sellConfirmEnd()).toString();
                GameCanvas.showConfirm(strItem, new Button(Strings.yesLabel(), this, 1029, actList), new Button(Strings.cancelLabel(), this, 1026, null));
            }
        }
        if (nSelected == 1101) {
            GameCanvas.closeDialog();
            Card card = (Card) actList;
            Network.getInstance().sendItemAction((byte) 0, card.template.id, (byte) 1);
        }
        if (nSelected == 1102) {
            GameCanvas.closeDialog();
            Card card = (Card) actList;
            Network.getInstance().sendItemAction((byte) 1, card.template.id, (byte) 1);
        }
        // Runs after the 1028 confirm, using the ok chosen before it.
        if (nSelected == 1029) {
            Card card = (Card) actList;
            sendCommand(card, ok);
        }
        //thao tac menu chat
        if (nSelected == 1030 && actSelected != -1) {
            chatList.removeElementAt(actSelected);
            refreshList();
            subMenuOpen = false;
            if (cMenu > maxScroll) cMenu = maxScroll;
            mScroll = 0;
            tScroll = 0;
        }
        if (nSelected == 1031) {
            chatList.removeAllElements();
            refreshList();
            subMenuOpen = false;
            if (cMenu > maxScroll) cMenu = maxScroll;
            mScroll = 0;
            tScroll = 0;
        }
        if (nSelected == 1032) {
            final BonusEntry BonusEntry = (BonusEntry) actList;


            GameCanvas.inputDialog.init(new StringBuffer().append("Tán gẫu với ").append(((BonusEntry) BonusEntry).name).toString(), new Button("", this, 1034, actList), new Button(Strings.backLabel(), this, 1026, null), 0);
            GameCanvas.inputDialog.show();
            if (GameCanvas.isTouch) {
                GameCanvas.inputDialog.textField.focus();
            }
        }
        if (nSelected == 1033) {
            final BonusEntry BonusEntry = (BonusEntry) actList;
            Network.getInstance().sendPlayerAction((byte) 1, BonusEntry.id);
            GameState.startLoading();
        }
        // An empty message only releases resources and returns, so the dialog stays open.
        if (nSelected == 1034) {
            if (GameCanvas.inputDialog.textField.getText().equals("")) {
                releaseResources();
                return;
            }
            final BonusEntry BonusEntry = (BonusEntry) actList;

            Network.getInstance().sendIntString(BonusEntry.id, GameCanvas.inputDialog.textField.getText());
            GameCanvas.closeDialog();
        }
        //chat the gioi
        if (nSelected == 1035) {
            GameCanvas.inputDialog.init("Chat thế giới", new Button("", this, 1036, actList), new Button(Strings.backLabel(), this, 1026, null), 0);
            GameCanvas.inputDialog.show();
            if (GameCanvas.isTouch) {
                GameCanvas.inputDialog.textField.focus();
            }
        }
        if (nSelected == 1036) {
            if (GameCanvas.inputDialog.textField.getText().equals("")) {
                releaseResources();
                return;
            }
            // Recipient id -1 sends to world chat rather than to one player.
            Network.getInstance().sendIntString(-1, GameCanvas.inputDialog.textField.getText());

            GameCanvas.closeDialog();
        }
        if (nSelected == 1037) {
            final GameCharacter character = (GameCharacter) actList;

            Network.getInstance().sendPlayerAction((byte) 1, character.charId);
            GameState.startLoading();
        }
        if (nSelected == 1050) {
            Network.getInstance().sendItemCommand((byte) 5, (byte) actSelected);
            subMenuOpen = false;
            if (cMenu > maxScroll) cMenu = maxScroll;
            mScroll = 0;
            tScroll = 0;
        }
        // Outfit changes are refused while playerY is above 360; with no world instance, the check
        // is skipped and the command is always sent.
        if (nSelected == 1051) {
            if (GameWorld.getInstance() != null) {
                if (GameWorld.getInstance().playerY > 360) {
                    GameCanvas.showMessage("Kh\u00f4ng th\u1ec3 thay \u0111\u1ed5i trang ph\u1ee5c khi \u0111ang \u1edf d\u01b0\u1edbi \u0111\u1ea5t");
                } else {
                    Network.getInstance().sendItemCommand((byte) 4, (byte) (actSelected - 7));
                }
            } else {
                Network.getInstance().sendItemCommand((byte) 4, (byte) (actSelected - 7));
            }
            subMenuOpen = false;
            if (cMenu > maxScroll) cMenu = maxScroll;
            mScroll = 0;
            tScroll = 0;
            updateScrollBounds2();
        }
        if (nSelected == 1052) {
            Network.getInstance().sendItemCommand((byte) 1, (byte) (actSelected - 7));
            subMenuOpen = false;
            if (cMenu > maxScroll) cMenu = maxScroll;
            mScroll = 0;
            tScroll = 0;
        }
        if (nSelected == 1053) {
            Network.getInstance().sendItemCommand((byte) 0, (byte) actSelected);
            subMenuOpen = false;
            if (cMenu > maxScroll) cMenu = maxScroll;
            mScroll = 0;
            tScroll = 0;
        }
        if (nSelected == 1054) {
            Network.getInstance().sendItemCommand((byte) 6, (byte) (actSelected - 7));
            subMenuOpen = false;
            if (cMenu > maxScroll) cMenu = maxScroll;
            mScroll = 0;
            tScroll = 0;
        }
        if (nSelected == 1055) {
            Network.getInstance().sendItemCommand((byte) 7, (byte) (actSelected - 7));
            subMenuOpen = false;
            if (cMenu > maxScroll) cMenu = maxScroll;
            mScroll = 0;
            tScroll = 0;
        }
        if (nSelected == 1056) {
            Network.getInstance().sendItemCommand((byte) 7, (byte) actSelected);
            subMenuOpen = false;
            if (cMenu > maxScroll) cMenu = maxScroll;
            mScroll = 0;
            tScroll = 0;
        }
        if (nSelected == 1057) {
            Network.getInstance().sendSlotCommand((byte) actSelected);
            subMenuOpen = false;
            if (cMenu > maxScroll) cMenu = maxScroll;
            mScroll = 0;
            tScroll = 0;
            closeScreen();
        }
        // 1058 and 1059 act only on bag entries, meaning actSelected of 7 or more.
        if (nSelected == 1058 && actSelected - 7 >= 0) {
            Network.getInstance().sendBagAction((byte) (actSelected - 7));
            subMenuOpen = false;
            if (cMenu > maxScroll) cMenu = maxScroll;
            mScroll = 0;
            tScroll = 0;
        }
        if (nSelected == 1059 && actSelected - 7 >= 0) {
            Network.getInstance().sendBagRequest((byte) (actSelected - 7));
            subMenuOpen = false;
            if (cMenu > maxScroll) cMenu = maxScroll;
            mScroll = 0;
            tScroll = 0;
        }
        // spend one point, then rebuild the point menu
        if (nSelected == 1060 && pointsLeft - 1 >= 0) {
            pointsLeft--;
            handleAction(1063, (Object) null);
        }
        if (nSelected == 1063) {
            Network.getInstance().sendAddPoint((byte) actSelected);
            buytlg[actSelected]++;
            // The stat grows by its per-point step in xumax; for example, a step of 5 raises
            // capthan[i] by 5 with each click.
            capthan[actSelected] += xumax[actSelected];
            handleAction(1064, (Object) null);
        }
        if (nSelected == 1064) {
            // The "Tăng" button is offered only while points remain, so the last click removes it.
            pointMenu = new ItemList("cmd action 1-64");
            if (pointsLeft > 0) {
                pointMenu.addElement(new Button("Tăng", this, 1060, null));
            }
        }
        if (nSelected == 1070) {
            GameState.startLoading();
            Network.getInstance().sendPlayerAction((byte) 2, ((GameCharacter) actList).charId);
        }
        if (nSelected == 1072) {
            reloadScreen();
        }
        if (nSelected == 1073) {
            final GameCharacter character = (GameCharacter) actList;
            GameCanvas.inputDialog.init(new StringBuffer().append("Tán gẫu với ").append(character.charName).toString(), new Button("", this, 1074, character), new Button(Strings.backLabel(), this, 1026, null), 0);
            GameCanvas.inputDialog.show();
            if (GameCanvas.isTouch) GameCanvas.inputDialog.textField.focus();
        }
        if (nSelected == 1074) {
            if (GameCanvas.inputDialog.textField.getText().equals("")) {
                releaseResources();
                return;
            }

            final GameCharacter character = (GameCharacter) actList;
            Network.getInstance().sendIntString(character.charId, GameCanvas.inputDialog.textField.getText());
            GameCanvas.closeDialog();
        }


        if (nSelected == 1090) {
            Row r = (Row) actList;

            Network.getInstance().sendAnswer((byte) 1, (byte) 0, r.id);
            GameCanvas.showMessage(Strings.pleaseWait());
        }
        if (nSelected == 1091) {
            Row r = (Row) actList;

            Network.getInstance().sendAnswer((byte) 1, (byte) 1, r.id);
            GameCanvas.showMessage(Strings.pleaseWait());
        }
        // On screen type 4, entries are indexed past the non-Boss ones; for example, 10 entries
        // with 3 Boss gives index 7 + actSelected.
        if (nSelected == 1092) {
            GameState.startLoading();
            int phususo = 0;
            for (int w = 0; w < BattleData.entries.size(); ++w) {
                MonsterEntry iAttackPlayTemp = (MonsterEntry) BattleData.entries.elementAt(w);
                if (iAttackPlayTemp.name.startsWith("Boss")) ++phususo;
            }
            int index = actSelected;
            if (Game3.screenType == 4) {
                index = BattleData.entries.size();
                index -= phususo;
                index += actSelected;
            }
            MonsterEntry iAttackPlayTemp = BattleData.getEntry(index);
            Network.getInstance().sendKickPlayer(iAttackPlayTemp.id);
            closeScreen();
        }


        if (nSelected == 1093) {
            Network.getInstance().sendAddStat((byte) actSelected);

            subMenuOpen = false;
            if (cMenu > maxScroll) cMenu = maxScroll;
            mScroll = 0;
            tScroll = 0;

        }
        if (nSelected == 1094) {
            editing = true;
            // A fresh dialog is made for each step of the room entry, so 1095 and 1096 read only
            // their own text.
            GameCanvas.inputDialog = new ChatDialog();
            final Button button1 = new Button(Strings.okLabel(), GameCanvas.mainScreen, 1095, null);
            GameCanvas.inputDialog.init("Nhập số phòng", button1, new Button(Strings.backLabel(), this, 1027, null), 1);
            if (Client.platform == 1) GameCanvas.inputDialog.textField.hint = "Nhập số phòng";
            GameCanvas.inputDialog.show();
            if (GameCanvas.isTouch) GameCanvas.inputDialog.textField.focusFor(true, button1);
        }
        if (nSelected == 1095) {
            GameCanvas.closeDialog();
            if (GameCanvas.inputDialog.textField.getText() == null || GameCanvas.inputDialog.textField.getText().equals("")) {
                releaseResources();
                return;
            }
            // Non-numeric text throws NumberFormatException here; no parse guard is used.
            int i = Integer.parseInt(GameCanvas.inputDialog.textField.getText());
            final Button button = new Button(Strings.okLabel(), GameCanvas.mainScreen, 1096, new StringBuffer().append(i).toString());
            GameCanvas.inputDialog = new ChatDialog();
            GameCanvas.inputDialog.init("Nhập khu vực", button, new Button(Strings.backLabel(), this, 1027, null), 1);
            GameCanvas.inputDialog.textField.hint = "Nhập khu vực";
            GameCanvas.inputDialog.show();
            if (GameCanvas.isTouch) GameCanvas.inputDialog.textField.focusFor(false, button);
        }
        if (nSelected == 1096) {
            // The room number rides along as the button's String payload from 1095.
            final int mapid = Integer.parseInt((String) actList);
            GameCanvas.closeDialog();
            if (GameCanvas.inputDialog.textField.getText() == null || GameCanvas.inputDialog.textField.getText().equals("")) {
                releaseResources();
                return;
            }
            int j = Integer.parseInt(GameCanvas.inputDialog.textField.getText());
            // Room and area are packed as room * 1000 + area; for example, room 12 with area 3
            // gives "12003". This assumes the area is below 1000.
            Network.getInstance().sendEnterArea((byte) 2, (byte) -1, new StringBuffer().append(mapid * 1000 + j).toString());
            GameState.startLoading();
        }
        // Deselects the bag entry only when it is the same object as card.
        if (nSelected == 1988) {
            Card card = (Card) actList;
            for (int i = 0; i < GameCharacter.bagItems.length; i++) {
                if (GameCharacter.bagItems[i] != null && GameCharacter.bagItems[i] == card) {
                    GameCharacter.bagItems[i].selected = false;
                }
            }
        }
        // Slot 0 holds the host item and slots 1..3 hold type-12 gems. A fourth gem replaces slot
        // 3 and a new host replaces slot 0, each deselecting the card it displaces.
        if (nSelected == 1097) {
            Card card = (Card) actList;
            card.bagIndex = actSelected - 7;
            card.selected = true;
            if (card.template.type == 12) {
                if (GameCharacter.inlaySlots[1] == null) {
                    GameCharacter.inlaySlots[1] = card;
                } else if (GameCharacter.inlaySlots[2] == null) {
                    GameCharacter.inlaySlots[2] = card;
                } else if (GameCharacter.inlaySlots[3] == null) {
                    GameCharacter.inlaySlots[3] = card;
                } else {
                    handleAction(1988, GameCharacter.inlaySlots[3]);
                    GameCharacter.inlaySlots[3] = card;
                }
            } else {
                if (GameCharacter.inlaySlots[0] == null) {
                    GameCharacter.inlaySlots[0] = card;
                } else {
                    handleAction(1988, GameCharacter.inlaySlots[0]);
                    GameCharacter.inlaySlots[0] = card;
                }
            }
            // Once both a host and at least one gem are set, the view jumps back to tab 0 and the
            // list is rebuilt for modes 19 and 20.
            if (GameCharacter.inlaySlots[0] != null && GameCharacter.inlaySlots[1] != null) {
                selectedTab = 0;
                cSub[mode] = 0;
                actSelected = mang[selectedTab];
                if (mode == 19) {
                    itemIndex = GameCharacter.inlaySlots.length;
                    updateScrollBounds2();
                } else if (mode == 20) {
                    if (selectedTab == 0) {
                        itemIndex = GameCharacter.inlaySlots.length;
                    } else {
                        setupItemList();
                    }
                    updateScrollBounds2();
                }
            }

            subMenuOpen = false;
            if (cMenu > maxScroll) cMenu = maxScroll;
            mScroll = 0;
            tScroll = 0;
        }
        if (nSelected == 70001) {
            subMenuOpen = false;
            if (cMenu > maxScroll) cMenu = maxScroll;
            mScroll = 0;
            tScroll = 0;
            Network.getInstance().sendChoice(((GameState) actList).id);
            GameState.startLoading();
        }
        // Inlaying requires a host in slot 0 and at least one gem; empty gem slots are sent as -1.
        if (nSelected == 1098) {
            if (GameCharacter.inlaySlots[0] == null) {
                GameCanvas.showMessage("Vui l\u00f2ng v\u00e0o h\u00e0nh trang, ch\u1ecdn v\u1eadt ph\u1ea9m c\u00f3 l\u1ed7 \u0111\u1ec3 \u0111\u00ednh ng\u1ecdc");
                return;
            }
            if (GameCharacter.inlaySlots[1] == null && GameCharacter.inlaySlots[2] == null && GameCharacter.inlaySlots[3] == null) {
                GameCanvas.showMessage("Vui l\u00f2ng v\u00e0o h\u00e0nh trang, ch\u1ecdn ng\u1ecdc \u0111\u1ec3 \u0111\u00ednh v\u00e0o v\u1eadt ph\u1ea9m");
                return;
            }
            Network.getInstance().sendInlay(GameCharacter.inlaySlots[0].bagIndex,
                    GameCharacter.inlaySlots[1] == null ? -1 : GameCharacter.inlaySlots[1].bagIndex,
                    GameCharacter.inlaySlots[2] == null ? -1 : GameCharacter.inlaySlots[2].bagIndex,
                    GameCharacter.inlaySlots[3] == null ? -1 : GameCharacter.inlaySlots[3].bagIndex);
            // The slots are reset to a fresh 4-element array after sending; the bag cards keep
            // their selected flag.
            GameCharacter.inlaySlots = new Card[4];
            subMenuOpen = false;
            if (cMenu > maxScroll) cMenu = maxScroll;
            mScroll = 0;
            tScroll = 0;
        }
        if (nSelected == 1099) {
            // actSelected is an inlaySlots index here, and that slot must be non-null.
            GameCharacter.bagItems[GameCharacter.inlaySlots[actSelected].bagIndex].selected = false;
            GameCharacter.inlaySlots[actSelected] = null;
            subMenuOpen = false;
            if (cMenu > maxScroll) cMenu = maxScroll;
            mScroll = 0;
            tScroll = 0;
        }
        // Removes a gem from whichever slot holds the same object, or clears the host slot for any
        // other type.
        if (nSelected == 1100) {
            ((Card) actList).selected = false;
            if (((Card) actList).template.type == 12) {
                for (int i = 0; i < GameCharacter.inlaySlots.length; i++) {
                    if (GameCharacter.inlaySlots[i] != null && GameCharacter.inlaySlots[i] == actList) {
                        if (GameCharacter.inlaySlots[i] != null) {
                            handleAction(1988, GameCharacter.inlaySlots[i]);
                        }
                        GameCharacter.inlaySlots[i] = null;
                        break;
                    }
                }
            } else {
                if (GameCharacter.inlaySlots[0] != null) {
                    handleAction(1988, GameCharacter.inlaySlots[0]);
                }
                GameCharacter.inlaySlots[0] = null;
            }
            subMenuOpen = false;
            if (cMenu > maxScroll) cMenu = maxScroll;
            mScroll = 0;
            tScroll = 0;
        }
        if (nSelected == 1200) {
            for (int w = 0; w < BattleData.entries.size(); w++) {
                ((MonsterEntry) BattleData.entries.elementAt(w)).name.startsWith("Boss");
            }
            // Sends the opposite of the entry's current active state; the loop above has no
            // effect.
            MonsterEntry entry = (MonsterEntry) BattleData.entries.elementAt(actSelected);
            Network.getInstance().sendToggle(!entry.active, BattleData.getEntry(actSelected).id);
            subMenuOpen = false;
            // On touch devices, the selection is cleared after toggling so no row stays
            // highlighted.
            if (GameCanvas.isTouch) {
                actSelected = -1;
            }
        }
        if (nSelected == 1201) {
            Network.getInstance().sendToggleOption(!keyHandle[actSelected], (byte) actSelected);
            subMenuOpen = false;
            if (GameCanvas.isTouch) {
                actSelected = -1;
            }
        }
        if (nSelected == 1202) {
            Network.getInstance().requestUpdate();
            GameCanvas.closeDialog();
        }
        // Runs after every id except those that returned early.
        releaseResources();
    }
}
