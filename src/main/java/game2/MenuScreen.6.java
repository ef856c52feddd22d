package game2;

import game2.coreLG.GameCanvas;
import game2.coreLG.MyMidlet;

import javax.microedition.lcdui.Image;

public final class MenuScreen implements ActionListener
{
    public boolean selectable;
    public int offsetX;
    public int offsetY;
    public int width;
    public int height;
    private int rowHeight;
    public int pageIndex2;
    public int scrollOffset;
    private int maxScroll;
    private int[] savedScroll;
    private int scrollX;
    public int mode2;
    public int tab;
    public String[][] labels2;
    public int[] rowColors;
    public int[] rowIcons;
    private String[][] cellTexts;
    public String[][] pageTexts;
    public String[][][] tabTexts;
    public int itemCount;
    private Item selectedItem;
    private Card npcTarget;
    public Card[] cardsA;
    public Card[] cardsB;
    public MenuList menuB;
    public MenuList listC;
    public Item[] itemListA;
    public Item[] itemListB;
    public static Image buffIcon;
    public static Image coinImage;
    public static Image borderImage;
    public byte mode;
    public byte bgMode;
    public static int rowWidth;
    public int itemCount2;
    private int areaHeight;
    public ViewBox viewBox;
    private int selectedIndex;
    private int lastDirection;
    private boolean hasPending;
    public boolean hasGroupTab;
    public boolean canEdit;
    public boolean confirmMode;
    private boolean dirty;
    private String[][] headerGrid;
    private String title;
    public String statusText;
    public static String[] labels;
    private boolean listInit;
    private String[] menuLabels2;
    private Player hoveredProfile;
    private int bonusLeft;
    private int[] itemCosts;
    private int[] boughtCounts;
    public boolean active;
    public boolean active2;
    private MenuList activeMenu;
    private byte modeCode;
    public ChatDraft popup;
    private boolean showDisguise;
    private boolean showChooseTarget;
    private boolean showClone;
    private boolean showThunder;
    private static String[] commandNames;
    public MenuList menuC;
    private MenuList friendList;
    public MenuList menuA;
    private MenuList cardList;
    public short[] itemPrices;
    public static int[] costTable2;
    public static int[] costTable3;
    public MenuList menuD;
    public MenuList menuF;
    public boolean editing;

	public final void resetView()
    {
        if (menuB == null)
        {
            this.itemCount = 0;
            return;
        }

        this.itemCount = menuB.size();

        // Uses the NPC target's name when one is set, otherwise the current player's clan. That
        // clan must then be non-null.
        this.title = new StringBuffer().append(Strings.memberListTitle()).append(" ").append((this.npcTarget != null) ? this.npcTarget.name : Player.current.clan.name).toString();
        // pageIndex2 and scrollOffset are always reset together, so they stay equal.
        this.pageIndex2 = (this.scrollOffset = 0);
        // With touch input, nothing is preselected. With keys, the first row is selected.
        this.selectedIndex = GameCanvas.touchMode ? -1 : 0;

        this.updateScrollBounds2();
    }
    
    private void releaseResources()
    {
        this.dirty = false;
        GameCanvas.freeCache();
        GameCanvas.freeBuffers();
        GameCanvas.freeImages();
    }

    private static void confirmAction(Item item, int quantity)
    {
    	// A gold price takes priority. Type byte 0 means gold and 1 means gems. The quantity is
    	// cast to a byte, so values over 127 wrap. With neither price set, nothing is sent, but
    	// the waiting screen is still shown.
    	if (item.goldPrice > 0) {
    		RequestSender.getInstance().sendTripleBytes((byte) 0, item.template.id, (byte) quantity);
    	} else if (item.gemPrice > 0) {
    		RequestSender.getInstance().sendTripleBytes((byte) 1, item.template.id, (byte) quantity);
    	}
    	GameCanvas.showWaiting();
    }

    public final void enterMode(byte b)
    {
        this.modeCode = b;
		this.mode2 = 0;
		this.setViewMode(0);
        this.setupItemList();
    }

    public final void showTopMenu()
    {
        this.mode2 = 18;
        this.setViewMode(0);
        this.initTopList();
    }

    private void initTopList()
    {
    	this.rowHeight = 24;
		this.itemCount = Player.topLists[this.tab].length;
		new StringBuffer(">>>> n top ").append(this.tab).append(" = ").append(this.itemCount);
		Audio.debugLog();
		this.updateScrollBounds2();
    }

    public final void showMainMenu()
    {
        this.mode2 = 2;
        this.setViewMode(0);
        this.setupTabItems();
    }

    public final void showSecondMenu()
    {
        this.mode2 = 5;
        this.setViewMode(0);
        this.setupSideList();
    }

    public final void showListMenu()
    {
    	mode2 = 20;
    	this.setViewMode(0);

    	final MenuScreen this2 = this;
    	// Tab 0 has a fixed 4 rows. Other tabs show 7 rows plus one for each party member.
    	if (this2.tab == 0) {
    		this2.itemCount = 4;
    	} else
    		this2.itemCount = 7 + Player.partyMembers.length;
		this.updateScrollBounds2();
        
		// Clears every selection slot and the selected flag of each party member, so the menu
		// opens with nothing picked.
		for (int i = 0; i < Player.selectedSlots.length; i++) {
    		Player.selectedSlots[i] = null;
    	}
		for (int i = 0; i < Player.partyMembers.length; i++) {
  			if (Player.partyMembers[i] != null) {
      				Player.partyMembers[i].selected = false;
      			}
      		}
    }

    public final void showOptionsMenu()
    {	
        this.showDisguise = false;
        this.showChooseTarget = false;
        this.showClone = false;
        this.showThunder = false;
        if (Battle.isRunning())
        {
            // Types 7, 8 and 3 are exclusive of each other, but type 4 is checked separately. Only
            // one skill entry is ever shown, with disguise first in priority.
            if (Battle.currentPlayer().characterType == 4)
            {
                if (Battle.currentPlayer().canDisguise)
                {
                    this.showDisguise = true;
                }
            }
            if (Battle.currentPlayer().characterType == 7)
            {
                if (Battle.currentPlayer().canChooseTarget)
                {
                    this.showChooseTarget = true;
                }
            }
            else if (Battle.currentPlayer().characterType == 8)
            {
                if (Battle.currentPlayer().canClone)
                {
                    this.showClone = true;
                }
            }
            else if (Battle.currentPlayer().characterType == 3 && Battle.currentPlayer().canThunder)
            {
                this.showThunder = true;
            }
        }
        // When a skill is available, its name is added as the first command ahead of the 4 shared
        // entries.
        if (this.showDisguise)
        {
            MenuScreen.commandNames = new String[]
            {
                "Gi\u1ea3 d\u1ea1ng",
                new StringBuffer().append(!GameState2.showIcons ? "B\u1eadt" : "T\u1eaft").append(" icon").toString(),
                new StringBuffer().append("Ch\u1ebf \u0111\u1ed9 ").append(Player.dragMode ? "b\u00ecnh th\u01b0\u1eddng" : "k\u00e9o th\u1ea3").toString(),
                new StringBuffer().append(!GameState2.chatEnabled ? "B\u1eadt" : "T\u1eaft").append(" t\u00e1n g\u1eabu").toString(),
                "Tho\u00e1t"
            };
        }
        else if (this.showChooseTarget)
        {
            MenuScreen.commandNames = new String[]
            {
                "Ch\u1ecdn m\u1ee5c ti\u00eau",
                new StringBuffer().append(!GameState2.showIcons ? "B\u1eadt" : "T\u1eaft").append(" icon").toString(),
                new StringBuffer().append("Ch\u1ebf \u0111\u1ed9 ").append(Player.dragMode ? "b\u00ecnh th\u01b0\u1eddng" : "k\u00e9o th\u1ea3").toString(),
                new StringBuffer().append(!GameState2.chatEnabled ? "B\u1eadt" : "T\u1eaft").append(" t\u00e1n g\u1eabu").toString(),
                "Tho\u00e1t"
            };
        }
        else if (this.showClone)
        {
            MenuScreen.commandNames = new String[]
            {
                "Nh\u00e2n b\u1ea3n",
                new StringBuffer().append(!GameState2.showIcons ? "B\u1eadt" : "T\u1eaft").append(" icon").toString(),
                new StringBuffer().append("Ch\u1ebf \u0111\u1ed9 ").append(Player.dragMode ? "b\u00ecnh th\u01b0\u1eddng" : "k\u00e9o th\u1ea3").toString(),
                new StringBuffer().append(!GameState2.chatEnabled ? "B\u1eadt" : "T\u1eaft").append(" t\u00e1n g\u1eabu").toString(),
                "Tho\u00e1t"
            };
        }
        else if (this.showThunder)
        {
            MenuScreen.commandNames = new String[]
            {
                "S\u1ea5m s\u00e9t",
                new StringBuffer().append(!GameState2.showIcons ? "B\u1eadt" : "T\u1eaft").append(" icon").toString(),
                new StringBuffer().append("Ch\u1ebf \u0111\u1ed9 ").append(Player.dragMode ? "b\u00ecnh th\u01b0\u1eddng" : "k\u00e9o th\u1ea3").toString(),
                new StringBuffer().append(!GameState2.chatEnabled ? "B\u1eadt" : "T\u1eaft").append(" t\u00e1n g\u1eabu").toString(),
                "Tho\u00e1t"
            };
        }
        else
        {
            MenuScreen.commandNames = new String[]
            {
                new StringBuffer().append(!GameState2.showIcons ? "B\u1eadt" : "T\u1eaft").append(" icon").toString(),
                new StringBuffer().append("Ch\u1ebf \u0111\u1ed9 ").append(Player.dragMode ? "b\u00ecnh th\u01b0\u1eddng" : "k\u00e9o th\u1ea3").toString(),
                new StringBuffer().append(!GameState2.chatEnabled ? "B\u1eadt" : "T\u1eaft").append(" t\u00e1n g\u1eabu").toString(),
                "Tho\u00e1t"
            };
        }
        this.mode2 = 16;
        this.setViewMode(0);
        // Tab 0 lists quick chats. Other tabs list the commands.
        if (this.tab == 0)
        {
            this.itemCount = Player.quickChats.length;
        }
        else
        {
            this.itemCount = MenuScreen.commandNames.length;
        }
        this.updateScrollBounds2();
    }

    public final void showChatMenu()
    {
        MenuScreen.commandNames = new String[]
        {
            "Tin nh\u1eafn",
            "Th\u00f4ng tin",
            new StringBuffer().append(!GameState2.showIcons ? "B\u1eadt" : "T\u1eaft").append(" icon").toString(),
            "\u0110\u1ed5i khu v\u1ef1c",
            "Ch\u1ecdn chi\u1ebfn tr\u01b0\u1eddng",
            "Ch\u1ecdn ti\u1ec1n c\u01b0\u1ee3c",
            "Ch\u1ee9c n\u0103ng",
            new StringBuffer().append(!GameState2.chatEnabled ? "B\u1eadt" : "T\u1eaft").append(" t\u00e1n g\u1eabu").toString(),
            "Tho\u00e1t"
        };
        this.mode2 = 23;
        this.setViewMode(0);
        if (this.tab == 0)
        {
            this.itemCount = 7 + Player.partyMembers.length;
        }
        else if (this.tab == 1)
        {
            this.itemCount = Player.quickChats.length;
        }
        else
        {
            this.itemCount = MenuScreen.commandNames.length;
        }
        this.updateScrollBounds2();
    }

    public final void showRelayMenu()
    {
        this.mode2 = 6;
        this.setViewMode(0);
        this.buildChatLines();
    }

    public final void showFriendInfo()
    {
        this.mode2 = 4;
        this.setViewMode(1);
        this.setupFriendList();
    }

    public final void showEmptyMenu()
    {
        this.mode2 = 19;
        this.setViewMode(0);

        this.itemCount = 4;
        this.updateScrollBounds2();
        
        for (int i = 0; i < Player.selectedSlots.length; i++) {
    		Player.selectedSlots[i] = null;
    	}
		for (int i = 0; i < Player.partyMembers.length; i++) {
  			if (Player.partyMembers[i] != null) {
      				Player.partyMembers[i].selected = false;
      			}
      		}
    }

    public final void showBossMenu()
    {
    	this.mode2 = 17;

    	this.setViewMode(0);
    	int n = 0;

    	MapFile mapFile;
    	for (int i = 0; i < MapManager.mapFiles.size(); ++i) {
    		mapFile = (MapFile)MapManager.mapFiles.elementAt(i);
    		if (mapFile.mapName.startsWith("Boss")) {
    			++n;
    		}
    	}
    	// Outside game mode 4, maps whose name starts with "Boss" are excluded. In mode 4, only
    	// those maps are counted.
    	if (GameSettings.gameMode != 4) {
    		this.itemCount = MapManager.mapFiles.size() - n;
    	} else 
	    	this.itemCount = n;

    	this.updateScrollBounds2();
    }

    public final void showItemMenu2()
    {
        this.mode2 = 26;
        this.setViewMode(0);
        this.itemCount = MapManager.mapFiles.size();
        this.updateScrollBounds2();
    }

    public final void showStaticMenu()
    {
        this.mode2 = 27;
        this.setViewMode(0);
        this.itemCount = MenuScreen.labels.length;
        this.updateScrollBounds2();
    }

    public final void showRankMenu()
    {
        this.mode2 = 8;
        this.setViewMode(0);
        this.itemCount = menuA.size();
        this.updateScrollBounds2();
    }

    public final void setPendingList(MenuList friendList)
    {
        this.friendList = friendList;

        new StringBuffer().append("set friend size= ").append(friendList.size());
        Audio.debugLog();
        this.mode2 = 9;
        this.setViewMode(0);

        this.itemCount = friendList.size();
        this.updateScrollBounds2();
    }

    public final void setTargetPlayer(Player targetPlayer)
    {
        this.hoveredProfile = targetPlayer;
        this.mode2 = 28;
        this.setViewMode(0);
        this.itemCount = 1;
        this.active = true;

        final MenuScreen this2 = this;
        // The chat button and name text are built only when a player is given. itemCount and
        // active are set either way.
        if (this.hoveredProfile != null) {
            this2.activeMenu = new MenuList("cmd do fire player info");
            this2.activeMenu.addElement(new Button("Chat", this2, 1073, this2.hoveredProfile));
            this2.layoutText(new StringBuffer("|1|").append(this2.hoveredProfile.name).toString(), null);
        }

        this.selectedIndex = 0;
    }

    public static void idle()
    {
    }

    public final void showAction21()
    {
        this.mode2 = 21;
        RequestSender.getInstance().sendRequestM();
        // The extra requests are sent only for a clan with a real id; an id of -1 is treated as
        // none.
        if (Player.current.clan != null && Player.current.clan.id != -1) {
  			RequestSender.getInstance().sendRequestV();
  			RequestSender.getInstance().sendShopPage((byte) 0);
  		}

        this.setViewMode(0);
        this.tab = 0;
		this.enterMainView();
        MessageBox.prepare();
    }

    private Card selectedCard() {
        if (selectedIndex < 2) {
            return null;
        }

        // Rows 0 and 1 are headers, so card k sits at row k+2. Example: with 3 cards, valid rows
        // are 2 to 4, and 5 returns null.
        if (selectedIndex > (cardsA)
                .length + 1) {
            return null;
        }
        return cardsA[selectedIndex - 2];
    }

	private LabelTable selectedEntry() {
        if (selectedIndex < 2) {
            return null;
        }

        // The same offset of 2 applies here. menuB takes priority over listC when both are set.
        if (selectedIndex > (menuB != null ? menuB.size()
                : listC.size()) + 1) {
            return null;
        }
        if (menuB != null) {
        	return (LabelTable) menuB.elementAt(selectedIndex - 2);
        } else {
        	return (LabelTable) listC.elementAt(selectedIndex - 2);
        }
    }

	private void showEntryInfo(LabelTable itfo) {
		String s = "|0|1|" + itfo.name;
		String statusPrefix = "\n|1|1|";
		if (itfo.status == 0) {
			statusPrefix = "\n|1|1|";
		}
		if (itfo.status == 1) {
			statusPrefix = "\n|1|1|";
		}
		if (itfo.status == 2) {
			statusPrefix = "\n|0|1|";
		}

		s = s + statusPrefix + LabelTable.getLabel(itfo.status);

    	s = s + "\n|3|1|" + itfo.level;
    	s = s + "\n--";
    	s = s + "\n|3|" + Strings.detailLabel() + ": " + itfo.points;

    	this.layoutText(s, null);

    	final int[] array = {itfo.headId, itfo.bodyId, itfo.legId};

    	this.selectedItem = null;
	}

	private void showMessageInfo(ChatMessage2 cyInfo) {
		String s = "|0|" + cyInfo.subject;

		s = s + "\n|1|" + LabelTable.getLabel(cyInfo.status);

		for (int i = 0; i < listC.size(); i++) {
			LabelTable itfo = (LabelTable) listC.elementAt(i);
			if (cyInfo.senderId == itfo.id) {
				s = s + "\n|3|" + Strings.senderLabel() + ": " + itfo.alias;

				final int[] array2 = {itfo.headId, itfo.bodyId, itfo.legId};
				break;
			}
		}

		final StringBuffer sb1 = new StringBuffer(String.valueOf(s));
		s = sb1.append("\n--").toString();
		for (int j = 0; j < cyInfo.lines.length; ++j) {
			final StringBuffer sb2 = new StringBuffer(String.valueOf(s));
			s = sb2.append("\n").append(cyInfo.lines[j]).toString();
		}
		layoutText(s, null);
	}
    
    private void showAlertDialog() {
		GameCanvas.dialog.setContent(Strings.confirmQuestion(), new Button(Strings.acceptLabel(), this, 2004, null), new Button(Strings.cancelLabel(), this, 2005, null), 0);

		GameCanvas.dialog.leftButton.focused = true;

		GameCanvas.dialog.show();

		// With touch input and a zoom level above 1, the left button is pressed at once, so the
		// confirmation goes through without waiting for the user.
		if (GameCanvas.touchMode && Painter.zoomLevel > 1) {
			GameCanvas.dialog.leftButton.press();
		}
	}

	private void resetRelays()
    {
        this.hasPending = false;
        this.itemCount = 0;
        // With no cards, the count stays 0 and the scroll bounds are not recalculated.
        if (this.cardsB != null)
        {
            this.itemCount = this.cardsB.length;
            this.updateScrollBounds2();
        }
    }

	public final void enterMainView()
    {
    	GameState2.clanUpdated = false;

    	rowHeight = 24;
		Audio.debugLog();

		this.itemCount = 2;
    	if (Player.current.clan != null) { // co bang
    		this.canEdit = true;
			this.confirmMode = false;
    		this.hasGroupTab = false;
		} else { // ko bang
    		this.canEdit = false;
			this.confirmMode = false;
    		this.hasGroupTab = true;
		}

    	if (Player.current.clan != null) { // co bang
    		// Two header rows plus one row for each clan message.
    		this.itemCount = ChatMessage2.messages.size() + 2;
		} 
		this.updateScrollBounds();

    	this.lastDirection = -1;

    	if (Player.current.clan == null) {
    		this.statusText = Strings.noClanStatus();
    		RequestSender.getInstance().sendSearchClan("");
    	}

    	// -1 means no row is selected.
    	this.selectedIndex = -1;
    }

	public final void updateScrollBounds()
    {
		Audio.debugLog();
        if (this.hasGroupTab) {
            // Two header rows are always counted in front of the list entries.
            this.itemCount = (this.cardsA == null) ? 2 : (this.cardsA.length + 2);
            this.title = Strings.clanListTitle();
        } else {
            if (this.confirmMode) {
            	this.statusText = "";
            	this.itemCount = (this.listC == null) ? 2 : (this.listC.size() + 2);
                this.title = Strings.memberListTitle();
            } else {
                if (this.canEdit) {
                    this.itemCount = ChatMessage2.messages.size() + 2;
                    this.title = Strings.messageListTitle();
                    this.statusText = "";
                }
            }
        }
        if (Player.current.clan == null) {
			this.headerGrid = new String[][] { Strings.noClanHeaderFirst(), Strings.noClanHeaderSecond() };
		} else if (!this.confirmMode) {
			// In this branch listC must be non-null when a clan exists, or this throws.
			if (this.listC.size() > 1) {
				this.headerGrid = new String[][] {Strings.membersHeader(),Strings.messagesHeader()};
			} else {
				this.headerGrid = new String[][] {Strings.messagesHeader()};
			}
		} else if (Player.current.clanRank > 0) {
			this.headerGrid = new String[][] { Strings.memberHeaderFirst(), Strings.memberHeaderSecond() };
		} else if (this.listC.size() > 1) {
			this.headerGrid = new String[][] { Strings.memberHeaderFirst(), Strings.memberHeaderSecond(), Strings.memberHeaderThird(), Strings.memberHeaderFourth() };
		} else
			this.headerGrid = new String[][] { Strings.memberHeaderFirst(), Strings.memberHeaderThird(), Strings.memberHeaderFourth() };

		// the max scroll is: (the item number * the height of item) - the height of area
		this.maxScroll = this.itemCount * this.rowHeight - this.areaHeight;
        if (this.maxScroll < 0) {
			this.maxScroll = 0;
        }

		// A saved position for the current tab is restored first, and then clamped into the range
		// 0 to maxScroll, because the item count may have changed.
		if (this.savedScroll != null && this.tab <= this.savedScroll.length - 1) {
			this.pageIndex2 = this.scrollOffset = this.savedScroll[this.tab];
		}

		if (this.scrollOffset < 0) {
			this.pageIndex2 = (this.scrollOffset = 0);
        }
       
    	if (this.scrollOffset > this.maxScroll) {
    		this.pageIndex2 = (this.scrollOffset = this.maxScroll);
        }
    }

	public final void showSubMenu()
    {
		Audio.debugLog();
    	this.statusText = "";
    	this.itemCount = (this.menuB == null) ? 2 : (this.menuB.size() + 2);
    	this.title = Strings.memberListTitle();

		if (Player.current.clan == null) {
			this.headerGrid = new String[][] { Strings.noClanHeader()
			
			};
		} else if (Player.current.clanRank > 0) {
    		this.headerGrid = new String[][] {
    				Strings.memberHeaderFirst(),
    				Strings.memberHeaderSecond()
            };
    	} else if (this.menuB.size() > 1) {
    		this.headerGrid = new String[][] {
    				Strings.memberHeaderFirst(),
                    Strings.memberHeaderSecond(),
    				Strings.memberHeaderThird(),
                    Strings.memberHeaderFourth()
                };
        } else {
            this.headerGrid = new String[][] {
            		Strings.memberHeaderFirst(),
            		Strings.memberHeaderThird(),
                    Strings.memberHeaderFourth()
            };
        }

    	this.pageIndex2 = (this.scrollOffset = 0);
    	this.selectedIndex = (GameCanvas.touchMode ? -1 : 0);
    	this.updateScrollBounds2();
    }

    public static void standby()
    {
    }

    public final void showGameMenu()
    {
		MenuScreen.loadItemImages();

		this.bonusLeft = MyMidlet.canvas.pointsLeft;
        this.itemCosts = new int[6];

    	// Copies the first 6 prices. itemPrices must hold at least 6 entries.
    	for (int i = 0; i < 6; ++i) {
            this.itemCosts[i] = this.itemPrices[i];
        }

    	boolean flag = false;

    	// Scroll bounds are recalculated only on first entry to mode 7, so a repeat call keeps the
    	// current scroll position.
    	if (mode2 != 7) flag = true;
    	this.mode2 = 7;
		this.itemCount = this.menuLabels2.length;
    	// When not selectable, the view is reset, and all bought counts are cleared as well.
    	if (!this.selectable) {
			this.setViewMode(0);

			this.updateScrollBounds2();
	    	for (int i = 0; i < this.boughtCounts.length; ++i) {
	            this.boughtCounts[i] = 0;
	        }
	    	return;
		}

    	if (flag)
    		this.updateScrollBounds2();
    }

    public final void setPendingList2(MenuList friendList)
    {
        this.mode2 = 15;
        this.setViewMode(0);
        this.cardList = friendList;
        this.itemCount = this.cardList.size();
        this.updateScrollBounds2();
    }

    private boolean mergeEffects(Item other)
    {
        for (int i = 0; i < Player.equippedItems.length; ++i) {
    		// Only the first equipped item of the same template kind is compared; the method
    		// returns after it, so a later match of that kind is never used. Both effect arrays
    		// must be non-null, or that slot is skipped.
    		if (Player.equippedItems[i] == null || Player.equippedItems[i].template.kind != other.template.kind || other.effects == null || Player.equippedItems[i].effects == null) continue;
    		
    		final Effect[] effects = other.effects;
    		final Effect[] equipped = Player.equippedItems[i].effects;

    		// For each effect on the new item, delta becomes its value minus the worn value of the
    		// same attribute. Example: new value 12 against worn value 9 gives delta 3. If no worn
    		// effect matches, delta is the full value.
    		for (int j2 = 0; j2 < effects.length; ++j2) {
    			for (int k = 0; k < equipped.length; ++k) {
    				if (effects[j2] != null && equipped[k] != null && effects[j2].attribute != null && equipped[k].attribute != null) {
    					if (effects[j2].attribute.id == equipped[k].attribute.id) {
    						effects[j2].delta = effects[j2].value - equipped[k].value;
    						break;
    					} else if (k == equipped.length - 1) {
            				effects[j2].delta = effects[j2].value;
        				}
    				}
    			}
            }

    		Effect[] mergedEffects = copyEffects(effects);

    		// effects worn now but missing on the item are appended as removed ones
    		for (int k = 0; k < equipped.length; ++k) {
    			for (int l = 0; l < effects.length; ++l) {
    				if (effects[l] != null && equipped[k] != null && effects[l].attribute != null && equipped[k].attribute != null) {
    					if (equipped[k].attribute.id == effects[l].attribute.id) {
    						break;
    					} else if (l == effects.length - 1) {
    						final Effect e4 = new Effect();
    						e4.attribute = equipped[k].attribute;
    						e4.value = equipped[k].value;
    						// A worn attribute the item lacks shows as a loss of its whole value.
    						// Example: a worn value of 5 gives delta -5. compareOnly marks the
    						// entry as added here rather than carried by the item.
    						e4.delta = -1 * equipped[k].value;
    						e4.compareOnly = true;

    						final Effect[] j3 = mergedEffects;
    						// The array grows by one for each appended entry and is deep-copied,
    						// so earlier entries keep their attribute, value, delta and
    						// compareOnly.
    						mergedEffects = new Effect[mergedEffects.length + 1];
    						for (int n = 0; n < j3.length; ++n) {
    							mergedEffects[n] = new Effect();
    							mergedEffects[n].attribute = j3[n].attribute;
    							mergedEffects[n].value = j3[n].value;
    							mergedEffects[n].delta = j3[n].delta;
    							mergedEffects[n].compareOnly = j3[n].compareOnly;
    						}

    						mergedEffects[mergedEffects.length - 1] = e4;
    					}
    				}
    			}
            }

    		// The item's effects are replaced with the merged copy. Calling this again on the same
    		// item compares the appended compareOnly entries as well, which is why buildInfoText
    		// strips them first.
    		other.effects = copyEffects(mergedEffects);
            return true;
        }

    	return false;
    }

    /**
     * This returns the list without the first entry whose attribute is the same object as the
     * target's. If nothing matches, the same array comes back unchanged. Every entry must be
     * non-null.
     */
    private static Effect[] removeEffect(Effect[] list, Effect target) {
      int targetKind = 0;
      for (int i = 0; i < list.length; ++i) {
    	  if (list[i].attribute == target.attribute) {
    		  targetKind = i;
    		  break;
    	  } else if (i == list.length - 1) {
              return list;
          }
      }
      final Effect[] list2 = new Effect[list.length - 1];
      for (int j = 0; j < list2.length; ++j) {
          if (j < targetKind) {
              list2[j] = list[j];
          } else {
        	  list2[j] = list[j + 1];
          }
      }
      return list2;
  }

    private static Effect[] copyEffects(Effect[] other)
    {
    	final Effect[] arr = new Effect[other.length];
    	for (int i = 0; i < other.length; ++i) {
    		arr[i] = new Effect();
    		arr[i].attribute = other[i].attribute;
    		arr[i].value = other[i].value;
    		arr[i].delta = other[i].delta;
    		arr[i].compareOnly = other[i].compareOnly;
    	}
    	return arr;
    }

    private void buildInfoText(Item o)
    {
        String s = "";
        if (o.effects != null) {
            Effect[] list = copyEffects(o.effects);
            for (int j = 0; j < o.effects.length; ++j) {
            	// compareOnly entries left over from an earlier comparison are removed before
            	// merging again, except for attributes 15, 16 and 17.
            	if (o.effects[j].attribute.id != 15 && o.effects[j].attribute.id != 16 && o.effects[j].attribute.id != 17 && o.effects[j].compareOnly) {
            		list = removeEffect(list, o.effects[j]);
            	}
            }
            o.effects = copyEffects(list);

            final boolean b2 = mergeEffects(o);
            for (int j = 0; j < o.effects.length; ++j) {
            	// Attributes 15, 16 and 17 are never listed in the info text.
            	if (o.effects[j].attribute.id == 15 || o.effects[j].attribute.id == 16 || o.effects[j].attribute.id == 17) {
            		continue;
            	}

            	// With nothing to compare against, effects are listed plainly with style |0|0|.
            	// With a comparison, the style follows the sign of the delta: |1| for a gain, |7|
            	// for a loss, and |0| for no change.
            	if (!b2) {
            		final String label = o.effects[j].getText();
            		if (!label.equals("")) {
            			final StringBuffer sb2 = new StringBuffer(String.valueOf(s));
            			int n = 0;
            			StringBuffer sb3;
            			// The newline depends on the index, not on whether text was already
            			// written. If entry 0 is skipped or has an empty label, the next line
            			// still starts with a newline.
            			if (j != 0) {
            				n = 1;
            				sb3 = new StringBuffer(String.valueOf(sb2.toString())).append("\n");
            			} else {
            				sb3 = sb2;
            			}
            			if (n != 0) {
            				s = sb3.append("|0|0|").append(label).toString();
            			} else {
            				// For the first entry the style prefix is inserted at position 0 of
            				// the running text. s is still empty there, so this gives the same
            				// result as appending.
            				s = sb3.insert(0, "|0|0|").append(label).toString();
            			}
            		}
            	} else {
            		String label;
            		if (o.effects[j].compareOnly) {
            			label = o.effects[j].getRemovedText();
            		} else {
            			if (o.effects[j].delta != 0) {
            				label = new StringBuffer().append(o.effects[j].getText())
            						.append(" (").append((o.effects[j].delta > 0)? "+" :"")
            						.append(o.effects[j].delta).append(")").toString();
            			} else {
            				label = o.effects[j].getText();
            			}
            		}

            		if (!label.equals("")) {
            			final StringBuffer sb4 = new StringBuffer(String.valueOf(s));
            			int n2 = 0;
            			StringBuffer sb5;
            			if (j != 0) {
            				n2 = 1;
            				sb5 = new StringBuffer(String.valueOf(sb4.toString())).append("\n");
            			} else {
            				sb5 = sb4;
            			}
            			if (o.effects[j].delta > 0) {
            				if (n2 != 0) {
            					s = sb5.append("|1|0|").append(label).toString();
            				} else {
            					s = sb5.insert(0, "|1|0|").append(label).toString();
            				}
            			} else if (o.effects[j].delta < 0) {
            				if (n2 != 0) {
            					s = sb5.append("|7|0|").append(label).toString();
            				} else {
            					s = sb5.insert(0, "|7|0|").append(label).toString();
            				}
            			} else {
            				if (n2 != 0) {
            					s = sb5.append("|0|0|").append(label).toString();
            				} else {
            					s = sb5.insert(0, "|0|0|").append(label).toString();
            				}
            			}
            		}
            	}
            }
        }

        final StringBuffer sb6 = new StringBuffer(String.valueOf(s));
        s = sb6.append("\n|0|0|C\u1ea5p \u0111\u1ed9 y\u00eau c\u1ea7u: ").append(o.template.requiredLevel).toString();

        final StringBuffer sb7 = new StringBuffer(String.valueOf(s));
        s = sb7.append("\n--").toString();

        final StringBuffer sb8 = new StringBuffer(String.valueOf(s));
        s = sb8.append("\n|3|").append(o.template.description).toString();

        layoutText(s, o);
    }
}
