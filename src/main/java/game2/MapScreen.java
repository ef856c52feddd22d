/*
 * Runs the area map screen. It loads a tile layer and an optional item-tile layer, advances and
 * paints NPCs, players, projectile streaks and effects under a scrolling camera, and turns touch
 * and key input into targeting, chat, camera dragging and a 3x3 chest picker. The static maps,
 * lists, flash timer and pendingAction are shared with other screens; cinitclone sets them up at
 * class load and clears wipes them. onEnter advances state, draw paints it, and updateButtons
 * reads the input flags held in GameCanvas, resetting the ones it acts on. The chest picker is
 * opened by show3 and filled by setSlotItems, then runs through updateButtons and drawSlots until
 * command 32 closes it.
 */
package game2;

import game2.coreLG.GameCanvas;
import game2.coreLG.MyMidlet;

import javax.microedition.lcdui.Image;

public final class MapScreen extends UiScreen implements game2.ActionListener {
	
	/**
	 * Base tile layer painted first in draw. loadAssets replaces it with a freshly loaded map on
	 * every call.
	 */
	public static TileMap mainMap;
	
	/**
	 * One hundred projectile slots. onEnter steps each live one until its lifeTime runs out and
	 * then frees the slot; draw paints each live one as a short line.
	 */
	private Projectile[] effects;

	private Camera camera;

	public static CharacterManager characters;
	
	public static MenuList chatList;
	
	/**
	 * NPCs of the area. Their order in this list sets the cycling order used by findNextTarget,
	 * and draw paints them in list order.
	 */
	public static MenuList npcList;
	
	/**
	 * Counts down once per onEnter call. sendChallenge restarts it at flashDuration only after it
	 * has reached 0.
	 */
	private static int flashTimer;
	
	private static int flashDuration;
	
	public static byte selectMode;
	
	public static byte selectIndex;
	
	/**
	 * Second, decorative layer. It is loaded and drawn only when Sprites.lowGraphics is off.
	 */
	public static TileMap itemMap;
	
	private static Image chestImage;
	
	private static SpriteSheet chestSprite;
	
	/**
	 * Calls counted since the finger left the screen while the camera is in drag mode 9. After 25
	 * such calls the camera is handed back through Camera.shake.
	 */
	private int idleTicks;
	
	/**
	 * Pointer position at the previous drag step. Each drag step measures movement from here, so
	 * camera deltas add up step by step instead of growing from the first touch.
	 */
	private int dragStartX;
	
	private int dragStartY;
	
	private int dragCount;
	
	/**
	 * Frame counter for the tap marker, running 0..7. draw uses it modulo 2 to alternate between
	 * two images.
	 */
	private int bubbleFrame;
	
	private int blinkFrame;
	
	/**
	 * Time of the first tap of a possible double tap. A value of 0 means no first tap is waiting.
	 */
	public long lastTapTime;
	
	/**
	 * Camera position saved at the first tap, so the double-tap hit test uses the world point that
	 * was under the finger at that first tap.
	 */
	private int touchOffsetX;
	
	private int touchOffsetY;

	/**
	 * Rises by 5 per onEnter call and is held at 100.
	 */
	private int gaugeValue;
	
	/**
	 * True while the chest picker is shown. It switches updateButtons to picker input, and draw
	 * adds the grid on top of everything else.
	 */
	private boolean menuOpen;
	
	/**
	 * Set once a slot has been picked, by a tap or by command 33. After that, navigation and
	 * picking stop.
	 */
	private boolean slotChosen;
	
	/**
	 * Becomes true when the first slot finishes opening. From then on unlockTicks counts toward
	 * opening the remaining slots.
	 */
	private boolean slotReady;
	
	private int unlockTicks;
	
	/**
	 * On key devices this button triggers command 33, which opens the selected slot. On touch
	 * devices it triggers command 32, which closes the picker.
	 */
	private Button closeButton;
	
	private Item[] slotItems;
	
	/**
	 * Set to 50 by each key move and counted down by updateButtons. While it is above 0 on key
	 * devices, the selected slot jitters.
	 */
	private int hintTimer;
	
	/**
	 * Maps slotCharge, which runs 0..5, to a chest sprite frame. Any charge outside 0..5 would
	 * index past this table.
	 */
	private static int[] slotFrames;
	
	/**
	 * Grid index row*3+col, from 0 to 8. show3 sets it to -1 on touch devices so that no slot is
	 * focused until one is tapped.
	 */
	public int selected;
	
	static {
		Static.regClass(43);
		cinitclone();
	}
	
	/**
	 * Rebuilds every shared static that clears nulls. It must run again after clears before the
	 * screen is used, because the loops here dereference npcList.
	 */
	public static void cinitclone() {
		chatList = new MenuList("chatList");
		npcList = new MenuList("vNpc");
		flashDuration = 140;
		chestImage = GameCanvas.loadImage("/gui2/chest.png");
		chestSprite = new SpriteSheet(chestImage, 32, 32);
		// The index is the slot charge, so charges 0–1 show frame 0, charges 2–3 show frame 1, and
		// charges 4–5 show frame 2.
		int[] frames = new int[6];
		frames[2] = 1;
		frames[3] = 1;
		frames[4] = 2;
		frames[5] = 2;
		slotFrames = frames;
		// -1 means no HUD button is highlighted. draw looks up
		// TrainingScreen.buttonPos[pendingAction] only when the value is not -1.
		pendingAction = -1;
	}
	
	/**
	 * Sets up the character store and 100 effect slots, then fills the HUD focus table indexed by
	 * pendingAction.
	 */
	public MapScreen() {
		characters = new CharacterManager();
		CharacterManager.reset();
		CharacterManager.areaPlayers = new Player[CharacterManager.maxPlayers];
		this.effects = new Projectile[100];
		Camera.mode = 1;
		this.camera = new Camera();
		Camera.shake();
		// Positions are measured from the screen edges. For example, pendingAction 3, set by a tap
		// on the top-left chat strip, highlights (13, 9), and pendingAction 1, set by the
		// top-right chat box, highlights (screenWidth-14, 10). The last five rows are empty.
		TrainingScreen.buttonPos = new int[][]{{UiScreen.screenWidth - 58, 12}, {UiScreen.screenWidth - 14, 10}, {UiScreen.screenWidth - 16, 12}, {13, 9}, {UiScreen.screenWidth - 19, UiScreen.screenHeight - 17}, {17, UiScreen.screenHeight - 17}, {49, UiScreen.screenHeight - 17}, {UiScreen.screenWidth - 58, 12}, {UiScreen.screenWidth - 20, UiScreen.screenHeight - 53}, {UiScreen.screenWidth - 50, UiScreen.screenHeight - 40}, {UiScreen.screenWidth - 17, 12}, {29, 130}, new int[0], new int[0], new int[0], new int[0], new int[0]};
	}
	
	/**
	 * The shared images are loaded only while their fields are null, but both tile maps are
	 * rebuilt on every call.
	 */
	public final void loadAssets() {
		GraphicsUtil.setBackground(15);
		TrainingScreen.minimap = new Minimap();
		if(TileMap.mapImage == null) {
			TileMap.mapImage = GameCanvas.loadImage("/map/t0.png");
		}
		
		if(!Sprites.lowGraphics && TileMap.tileImages == null) {
			TileMap.tileImages = new Image[27];
			for (int i = 0; i < TileMap.tileImages.length; i++) {
				// Icons are loaded as files 1 through 27, so tileImages[k] holds file k+1. draw
				// relies on this when it indexes with icon-1.
				TileMap.tileImages[i] = GameCanvas.loadImage("/itemrpg/"+(i+1)+".png");
			}
		}
		
		MapScreen.mainMap = new TileMap();
		MapScreen.mainMap.loadMap("map0");
		if(!Sprites.lowGraphics) {
			MapScreen.itemMap = new TileMap();
			MapScreen.itemMap.loadMap("itemmap0");	
		}
		
	}
	
		
	/**
	 * Cycles the main player's target and returns either an area-player slot or an NPC role.
	 * Callers tell the two apart by checking whether npc or targetPlayer was set. For NPC roles
	 * [7, 3, 9], i=3 finds position 1 and returns 9; i=9 is the last position, so the search moves
	 * to the first eligible player, or back to role 7 if there is none.
	 */
	public static int findNextTarget(int i) {
		// With no target index and NPCs present, the player target is dropped, so the NPC branch
		// below is used.
		if (CharacterManager.getMainPlayer().targetIdx == -1 && npcList.size() > 0) {
			CharacterManager.getMainPlayer().targetPlayer = null;
		}
		if(CharacterManager.getMainPlayer().targetPlayer !=null) {
			// Advances to the next eligible player after slot i. Eligible means not the main
			// player and not in state 5. If no such player exists, targeting falls back to the
			// first NPC.
			for (int j = 0; j < 100; j++) {
				if(j > i && CharacterManager.areaPlayers[j] != null && CharacterManager.areaPlayers[j] != CharacterManager.getMainPlayer() && CharacterManager.areaPlayers[j].state != 5) {
					 CharacterManager.getMainPlayer().targetPlayer = CharacterManager.areaPlayers[j];
					 CharacterManager.getMainPlayer().npc = null;
					 return j;
				}
			}
			if(npcList.size() > 0) {
				Npc npc = (Npc) npcList.elementAt(0);
				 CharacterManager.getMainPlayer().npc = npc;
				 CharacterManager.getMainPlayer().targetPlayer = null;
				 return npc.role;
			}
			return -1;
		}
		int x = 0;
		if (npcList.size() == 0) {
			return -1;
		}
		if(i == -1 || npcList.size() == 1) {
			Npc npc = (Npc) npcList.elementAt(0);
			CharacterManager.getMainPlayer().npc = npc;
			CharacterManager.getMainPlayer().targetPlayer = null;
			return npc.role;
		}
	    // If no NPC has role i, x stays 0 and the second NPC is chosen.
	    for (int j = 0; j < npcList.size(); j++) {
			Npc npc = (Npc) npcList.elementAt(j);
			if(npc.role == i) {
				x = j;
				break;
			}
		}
		if(x == npcList.size() - 1) {
			for (int j = 0; j < 100; j++) {
				if(CharacterManager.areaPlayers[j] != null && CharacterManager.areaPlayers[j] != CharacterManager.getMainPlayer() && CharacterManager.areaPlayers[j].state != 5) {
					 CharacterManager.getMainPlayer().targetPlayer = CharacterManager.areaPlayers[j];
					 CharacterManager.getMainPlayer().npc = null;
					 return j;
				}
			}
			if(npcList.size() > 0) {
				Npc npc = (Npc) npcList.elementAt(0);
				 CharacterManager.getMainPlayer().npc = npc;
				 CharacterManager.getMainPlayer().targetPlayer = null;
				 return npc.role;
			}
			return -1;
		} else {
			for (int j = 0; j < npcList.size(); j++) {
				if(j > x) {
					Npc npc = (Npc) npcList.elementAt(j);
					 CharacterManager.getMainPlayer().npc = npc;
					 CharacterManager.getMainPlayer().targetPlayer = null;
					 return npc.role;
				}
			}
		}
		return -1;
	}
	
	/**
	 * Targets the NPC closest by straight-line distance. On a tie, the earlier list entry wins
	 * because only a strictly smaller distance replaces the current best. With the player at
	 * (0,0), NPCs at (30,40) and (-10,0) give distances 50 and 10, so the second NPC is picked.
	 */
	public static int findNearestTarget() {
		int count = 0;
		int minDist = 0;
		int index = 0;
		Player player = CharacterManager.getMainPlayer();
		for (int i = 0; i < npcList.size(); i++) {
			Npc npc = (Npc) npcList.elementAt(i);
			if (npc != null) {
				count++;
				int dist = (int) Math.abs(Math.sqrt((player.posX - npc.posX) * (player.posX - npc.posX) + (player.posY - npc.posY) * (player.posY - npc.posY)));
				// The first non-null NPC seeds the minimum, so minDist never needs a sentinel
				// value.
				if (count == 1) {
					minDist = dist;
					index = i;
				} else if (dist < minDist) {
					minDist = dist;
					index = i;
				}
			}
		}
		if (count > 0) {
			CharacterManager.getMainPlayer().npc = (Npc) MapScreen.npcList.elementAt(index);
			CharacterManager.getMainPlayer().targetPlayer = null;
			return ((Npc) MapScreen.npcList.elementAt(index)).role;
		}
		// With no NPCs, both targets are cleared and -1 is returned.
		CharacterManager.getMainPlayer().targetPlayer = null;
		CharacterManager.getMainPlayer().npc = null;
		return -1;
	}
	
	public final void updateButtons() {
		if (CharacterManager.getMainPlayer() == null) {
			return;
		}

		// While the chest picker is open, only picker input is handled here.
		if (this.menuOpen) {
			--this.hintTimer;
			if (this.hintTimer < 0) {
				this.hintTimer = 0;
			}
		
			if (GameCanvas.isTouch) {
				if (this.closeButton != null && this.closeButton.isPressed()) {
					this.closeButton.perform();
				}
			} else {
				super.updateButtons();
			}
			
			int i;
			// Once slotReady is set, the first closed slot (state 0) starts opening after 31
			// calls. unlockTicks is then held above 30, so one more closed slot starts opening on
			// every later call.
			if (this.slotReady) {
				++this.unlockTicks;
				if (this.unlockTicks > 30) {
				
					this.unlockTicks = 31;
					for (i = 0; i < 9; ++i) {
						if (this.slotState[i] == 0) {
							this.slotState[i] = 1;
							break;
						}
					}
				}
			}
		
			// A slot in state 1 charges by one per call. On the sixth call the charge would reach
			// 6, so it is held at 5 and the slot becomes state 2, which shows its item.
			for (i = 0; i < 9; ++i) {
				if (this.slotState[i] == 1) {
					++this.slotCharge[i];
					if (this.slotCharge[i] > 5) {
						this.slotCharge[i] = 5;
						this.slotState[i] = 2;
						this.slotReady = true;
					}
				}
			}
		
			// Arrow keys wrap around the 3x3 grid. Up from slot 1 gives -2+9 = 7, the bottom of
			// the same column, while left from 0 jumps to 8.
			if (!this.slotChosen) {
				if (GameCanvas.keyPressed[2]) {
					this.hintTimer = 50;
					this.selected -= 3;
					if (this.selected < 0) {
						this.selected += 9;
					}
					GameCanvas.keyPressed[2] = false;
				}
				
				if (GameCanvas.keyPressed[8]) {
					this.hintTimer = 50;
					this.selected += 3;
					if (this.selected > 8) {
						this.selected -= 9;
					}
					GameCanvas.keyPressed[8] = false;
				}
				
				if (GameCanvas.keyPressed[4]) {
					this.hintTimer = 50;
					--this.selected;
					if (this.selected < 0) {
						this.selected = 8;
					}
					GameCanvas.keyPressed[4] = false;
				}
				
				if (GameCanvas.keyPressed[6]) {
					this.hintTimer = 50;
					++this.selected;
					if (this.selected > 8) {
						this.selected = 0;
					}
					GameCanvas.keyPressed[6] = false;
				}
				
				// The 96-pixel grid, three 32-pixel cells, is centred on the screen. A
				// 240-pixel-wide screen puts it at x = 72.
				int startX = UiScreen.screenWidth - 96 >> 1;
				int slotY = UiScreen.screenHeight - 96 >> 1;
				
				for (int row = 0; row < 3; ++row) {
					int slotX = startX;
					
					for (int col = 0; col < 3; ++col) {
						// Tapping a cell picks it, starts it opening and sends command 119. The
						// method then returns at once, so this tap is not handled again.
						if (GameCanvas.tapFlag && GameCanvas.isPointerIn(slotX, slotY + (row << 5), 32, 32) && GameCanvas.pointerReleased) {
							this.selected = col + row * 3;
							this.slotState[this.selected] = 1;
							GameCanvas.pointerReleased = false;
							GameCanvas.tapFlag = false;
							Network.getInstance().sendCommand119();
							MessageBox.prepare();
							this.slotChosen = true;
							return;
						}
						
						slotX += 32;
					}
				}
			}
		} else {
			// HUD hot spots are tested in this order: the mail badge (only with unread mail), the
			// top-left chat strip, then the top-right chat box. Each one consumes the tap and
			// returns.
			if (GameCanvas.tapFlag) {
				if (GameCanvas.panel.unreadCount > 0
					&& !GameCanvas.panel.isOpen
					&& GameCanvas.isPointerIn(GameCanvas.width - 30, 20, 30, 30)
					&& GameCanvas.pointerReleased) {
					GameCanvas.pointerReleased = false;
					GameCanvas.panel.showRelayMenu();
					GameCanvas.panel.show();
					GameCanvas.tapFlag = false;
					return;
				}
				
				if (GameCanvas.isPointerIn(0, 0, 26, 66) && !GameCanvas.panel.isOpen) {
					GameCanvas.panel.showChatMenu();
					GameCanvas.panel.show();
					pendingAction = 3;
					GameCanvas.tapFlag = false;
					return;
				}
				
				if (GameCanvas.isPointerIn( UiScreen.screenWidth - 35, 0, 35, 20)) {
					if (GameCanvas.popup == null) {
						GameCanvas.chatDialog = new ChatDialog();
						GameCanvas.chatDialog.init("Chat", new Button(Strings.okLabel(), this, 1, null), new Button( Strings.cancel(), this, 4, null), 0);
						GameCanvas.chatDialog.show();
						if (GameCanvas.isTouch && Graphics.scale > 1) {
							GameCanvas.chatDialog.textField.focus();
						}  
						
						pendingAction = 1;
					}
					
					GameCanvas.tapFlag = false;
					return;
				}
			}
			
			// The pointer is moved into world coordinates by adding the camera offset. A
			// character's hit box is 20x40 pixels above its feet. The player scan runs after the
			// NPC scan, so a player hit replaces an NPC picked by the same release.
			if (GameCanvas.pointerReleased) {
				for (int n = 0; n < npcList.size(); ++n) {
					Npc npc = (Npc) npcList.elementAt(n);
					int touchX = GameCanvas.pointerX + Camera.camX;
					int touchY = GameCanvas.pointerY + Camera.camY;
					boolean bool = Debug.intersects(touchX, touchY,  npc.posX - 10, npc.posY - 40, 20, 40);
					if (bool) {
						CharacterManager.getMainPlayer().targetPlayer = null;
						CharacterManager.getMainPlayer().npc = npc;
						CharacterManager.getMainPlayer().targetIdx = npc.role;
					}
					
					if (bool) {
						GameCanvas.pointerReleased = false;
						break;
					}
				}
				
				for (int p = 0; p < 100; ++p) {
					if (CharacterManager.areaPlayers[p] != null && !CharacterManager.areaPlayers[p].hidden) {
						Player player = CharacterManager.areaPlayers[p];
						int touchX = GameCanvas.pointerX + Camera.camX;
						int touchY = GameCanvas.pointerY + Camera.camY;
						boolean bool = Debug.intersects(touchX, touchY, player.posX - 10, player.posY - 40, 20, 40);
						if (bool) {
							CharacterManager.getMainPlayer().npc = null;
							CharacterManager.getMainPlayer().targetPlayer = player;
							CharacterManager.getMainPlayer().targetIdx = player.ownerId;
						}
						
						if (bool) {
							GameCanvas.pointerReleased = false;
							break;
						}
					}
				}
			}
			
			CharacterManager.getMainPlayer().handleKeysLate();
			
			// Pending actions 4, 5 and 6 block camera dragging, double taps and the inherited
			// button handling.
			if (pendingAction == 5 || pendingAction == 6 || pendingAction == 4) {
				return;
			}
			
			if (GameCanvas.isTouch) {
				if (CharacterManager.getMainPlayer().actionLocked) {
					return;
				}
				
				if (CharacterManager.getMainPlayer().frozen) {
					return;
				}
				
				if (GameCanvas.pointerDown) {
					GameCanvas.pointerDown = false;
					this.dragCount = 0;
					this.dragStartX = GameCanvas.pointerX;
					this.dragStartY = GameCanvas.pointerY;
				}
			
				// The camera moves against the finger. A jump of 50 pixels or more in one step is
				// ignored and does not restart the drag point. For example, the finger moving from
				// x = 100 to 110 lowers Camera.deltaX by 10.
				if (GameCanvas.touchDown) {
					int dx = GameCanvas.pointerX - this.dragStartX;
					int dy = GameCanvas.pointerY - this.dragStartY;
					if (Math.abs(dx) < 50 && Math.abs(dy) < 50) {
						this.idleTicks = 0;
						Camera.mode = 9;
						this.dragStartX = GameCanvas.pointerX;
						this.dragStartY = GameCanvas.pointerY;
						++this.dragCount;
						Camera.deltaX -= dx;
						Camera.deltaY -= dy;
					}
				}
			
				if (Camera.mode == 9 && !GameCanvas.touchDown) {
					++this.idleTicks;
					if (this.idleTicks > 25) {
						this.idleTicks = 0;
						Camera.shake();
					}
				}
			
				// While riding, a tap sets the world point as the travel target, shows the marker
				// there and switches the player to automatic control.
				if (CharacterManager.getMainPlayer().isRiding() && GameCanvas.tapFlag && GameCanvas.pointerReleased) {
					if (!CharacterManager.getMainPlayer().frozen) {
						CharacterManager.getMainPlayer().syncX = GameCanvas.pointerX + Camera.camX;
						CharacterManager.getMainPlayer().syncY = GameCanvas.pointerY + Camera.camY;
						CharacterManager.getMainPlayer().showTapMarker = true;
						CharacterManager.getMainPlayer().state = 1;
						CharacterManager.getMainPlayer().autoControl = true;
						Camera.shake();
					}
				
					GameCanvas.tapFlag = false;
				}
			}
		
			if (GameCanvas.popup == null && CharacterManager.getMainPlayer() != null) {
				long now = System.currentTimeMillis();
				
				// A first tap that has waited more than 300 ms expires, and the pending pointer
				// flags are dropped with it.
				if (this.lastTapTime != 0L && now - this.lastTapTime > 300L) {
					this.lastTapTime = 0L;
					GameCanvas.pointerDown = false;
					GameCanvas.pointerReleased = false;
				}
			
				if (GameCanvas.tapFlag) {
					// a second tap within 300 ms selects the character under the pointer
					if (now - this.lastTapTime < 300L) {
						this.lastTapTime = 0L;
						int checkX = GameCanvas.pointerX + this.touchOffsetX;
						int checkY = GameCanvas.pointerY + this.touchOffsetY;
						int countNpc;
						// Every character under the point calls openInteractMenu. NPCs are checked
						// after players, so an overlapping NPC ends up as the target.
						for (countNpc = 0; countNpc < CharacterManager.areaPlayers.length; ++countNpc) {
							if (CharacterManager.areaPlayers[countNpc] != null && Debug.intersects(checkX, checkY, CharacterManager.areaPlayers[countNpc].posX - 10, CharacterManager.areaPlayers[countNpc].posY - 40, 20, 40)) {
								CharacterManager.getMainPlayer().targetPlayer = CharacterManager.areaPlayers[countNpc];
								CharacterManager.getMainPlayer().npc = null;
								CharacterManager.getMainPlayer().targetIdx = countNpc;
								Player.openInteractMenu();
							}
						}
						
						for (countNpc = 0; countNpc < npcList.size(); ++countNpc) {
							Npc npc;
							if ((npc = (Npc) npcList.elementAt(countNpc)) != null && Debug.intersects(checkX, checkY, npc.posX - 10, npc.posY - 40, 20, 40)) {
								CharacterManager.getMainPlayer().targetPlayer = null;
								CharacterManager.getMainPlayer().npc = npc;
								CharacterManager.getMainPlayer().targetIdx = npc.role;
								Player.openInteractMenu();
							}
						}
					} else {
						this.lastTapTime = now;
						this.touchOffsetX = Camera.camX;
						this.touchOffsetY = Camera.camY;
					}
				
					GameCanvas.tapFlag = false;
				}
			}
			
			if (GameCanvas.keyPressed[12]) {
				GameCanvas.panel.showChatMenu();
				GameCanvas.panel.show();
				UiScreen.resetInput();
				return;
			}
		
			super.updateButtons();
			return;
		}
	}
	
	/**
	 * Advances the screen by one step. NPCs move first, the characters and effects follow, and the
	 * camera is clamped last so it ends within the map.
	 */
	public final void onEnter() {
		GraphicsUtil.update();
		GraphicsUtil.updateEffects();
		
		int i;
		for (i = 0; i < npcList.size(); ++i) {
			((Npc) npcList.elementAt(i)).update();
		}
		
		// A HUD highlight other than 4 is cleared once effectTimer passes 10, which takes about 11
		// calls. Action 4 stays until it is changed elsewhere.
		if (pendingAction != -1 && pendingAction != 4) {
			++this.effectTimer;
			if (this.effectTimer > 10) {
				this.effectTimer = 0;
				pendingAction = -1;
			}
		}
		
		// The tap marker lasts 8 calls. arrived is kept false while the marker shows.
		if (CharacterManager.getMainPlayer().showTapMarker) {
			CharacterManager.getMainPlayer().arrived = false;
			++this.bubbleFrame;
			if (this.bubbleFrame > 7) {
				this.bubbleFrame = 0;
				CharacterManager.getMainPlayer().showTapMarker = false;
			}
		}
		
		if (flashTimer > 0) {
			--flashTimer;
		}
		
		if (this.gaugeValue < 100) {
			this.gaugeValue += 5;
		}
		
		if (this.gaugeValue > 100) {
			this.gaugeValue = 100;
		}
		
		if (GameCanvas.gameTick % 2 == 0) {
			++this.blinkFrame;
			if (this.blinkFrame > 5) {
				this.blinkFrame = 0;
			}
		}
		
		// A projectile with lifeTime 2 is stepped on the next two calls, marked active on the
		// third and removed on the fourth. Here active means finished.
		for (i = 0; i < this.effects.length; ++i) {
			if (this.effects[i] != null) {
				if (this.effects[i].active) {
					this.effects[i] = null;
				} else {
					Projectile projectile;
					if ((projectile = this.effects[i]).lifeTime <= 0) {
						projectile.active = true;
					} else {
						projectile.step();
						if (projectile.lifeTime > 0) {
							--projectile.lifeTime;
						}
					}
				}
			}
		}
		
		CharacterManager.updateAll();
		TrainingScreen.minimap.update();
		EffectManager.updateAll();
		this.camera.update();
		// Keeps the camera a 24-pixel tile inside the map edges.
		Camera.clampCamera(24, TileMap.pixelWidth - 24, 0, TileMap.pixelHeight - 24);
	}
	
	/**
	 * Per-slot state: 0 is closed, 1 is opening, 2 is open with its item drawn.
	 */
	private int[] slotState = new int[9];
	
	private int[] slotCharge = new int[9];
	
	/**
	 * Opens the chest picker and resets all per-opening state. The button sits 110 pixels below
	 * the grid top, just under the 96-pixel grid. Key devices keep the previous selection.
	 */
	public final void show3() {
		if (!GameCanvas.isTouch) {
			this.closeButton = new Button("Mở", this, 33, null);
		} else {
			this.closeButton = new Button("Đóng", this, 32, null);
		}
		
		this.closeButton.visible = true;
		this.closeButton.x = GameCanvas.width / 2 - UiScreen.buttonWidth / 2;
		int top = UiScreen.screenHeight - 96 >> 1;
		this.closeButton.y = top + 110;
		this.menuOpen = true;
		this.slotChosen = false;
		this.slotReady = false;
		this.unlockTicks = 0;
		this.slotState = new int[9];
		this.slotCharge = new int[9];
		this.slotItems = new Item[9];
		if (GameCanvas.isTouch) {
			this.selected = -1;
		}
		
		centerButton = closeButton;
	}
	
	/**
	 * Needs show3 to have run first, because that is where slotItems is allocated, and items must
	 * hold at least 9 entries.
	 */
	public final void setSlotItems(Item[] items) {
		for (int i = 0; i < 9; ++i) {
			this.slotItems[i] = items[i];
		}

	}
	
	private void drawSlots(Graphics g) {
		int left = UiScreen.screenWidth - 96 >> 1;
		int top = UiScreen.screenHeight - 96 >> 1;
		int rowX = left;
		// The panel is 106 pixels square, framing the 96-pixel grid with a small margin.
		UiScreen.drawPanelAlt(g, left - 3, top + 1, 106, 106);
		
		for (int row = 0; row < 3; ++row) {
			int slotX = rowX;
			
			for (int col = 0; col < 3; ++col) {
				int slot = col + row * 3;
				int shake = 0;
				// An opening slot, or the hinted selection on key devices, jitters by 0, +1 and -1
				// pixel in turn over a cycle of three game ticks.
				if (this.slotState[slot] == 1 || !GameCanvas.isTouch && this.hintTimer > 0 && this.selected == slot) {
					if (GameCanvas.gameTick % 3 == 0) {
						shake = 0;
					} else if (GameCanvas.gameTick % 3 == 1) {
						shake = 1;
					} else {
						shake = -1;
					}
				}

				chestSprite.drawFrame(slotFrames[this.slotCharge[slot]], slotX + shake, top + (row << 5), 0, 0, g, false);
				// The focus mark shows on 2 of every 5 ticks to make it blink. Anchor 3 centres it
				// in the cell.
				if (slot == this.selected && GameCanvas.gameTick % 5 > 2) {
					g.drawImage(TrainingScreen.focusImage, slotX + 1 + 15, top + (row << 5) + 5 + 15, 3);
				}
				
				Item item;
				if (this.slotState[slot] == 2 && (item = this.slotItems[slot]) != null) {
					SpriteDrawer.draw(g, item.template.iconId, slotX + 16, top + (row << 5) + 16, 0, 3, true);
					if (this.slotItems[slot].amount > 1) {
						if (Client.clientType == Client.LOW_END) {
							FontSet.smallFont.drawString(g, "" + this.slotItems[slot].amount, slotX + 22, top + (row << 5) + 30, 2);
						} else {
							FontSet.whiteFont.drawString(g, "" + this.slotItems[slot].amount, slotX + 22, top + (row << 5) + 30, 2, FontSet.normalFont);
						}
					}
				}
				
				slotX += 32;
			}
		}
		
		this.closeButton.paint(g);
	}
	
	/**
	 * Paint order runs from back to front: tiles, item tiles, NPCs, projectile lines, characters,
	 * the tap marker, animations, front effects and the minimap in world space, then the HUD in
	 * screen space.
	 */
	public final void draw(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, UiScreen.screenWidth, UiScreen.screenHeight);
		GraphicsUtil.drawBackground(g);
		if (!GameCanvas.panel.isOpen) {
			GameCanvas.paintBackground(g);
		}
		
		Camera.translate(g);
		
		if (MapScreen.mainMap != null) {
			TileMap map = mainMap;
			if (map.tileBytes != null) {
				try {
					for (int col = 0; col < TileMap.viewCols; ++col) {
						for (int row = 0; row < TileMap.viewRows; ++row) {
							int tile;
							// Byte 0 is an empty cell. Tile t is cut from a vertical strip at y =
							// t*24, so byte 3 gives tile 2 at source y 48. An exception ends the
							// drawing of this layer.
							if ((tile = map.tileBytes[row * TileMap.cols + col] - 1) != -1) {
								g.drawRegion(TileMap.mapImage
									, 0
									, tile * 24
									, 24
									, 24
									, 0
									, col * 24
									, row * 24
									, 0);
							}
						}
					}
				} catch (Exception ignored) {
				}
			}
		}
		
		
		if (!Sprites.lowGraphics) {
			if (itemMap != null) {
				TileMap map = itemMap;
				try {
					for(int col = 0; col < TileMap.viewCols; ++col) {
						for(int row = 0; row < TileMap.viewRows; ++row) {
							int tile;
							// Only bytes of 2 and above are drawn, and the icon number equals the
							// byte. Byte 11 is remapped to icon 9 and uses tileImages[8]. Anchor
							// 36 places the image bottom-left on the cell's lower edge, so taller
							// images rise above the cell.
							if((tile = map.tileBytes[row * TileMap.cols + col] - 1) != -1 && tile - 1 >= 0) {
								int icon;
								// some item tiles reuse the icon of another item
								switch(icon = tile + 1) {
									case 10:
										icon = 27;
										break;
									case 11:
										icon = 9;
										break;
									case 12:
										icon = 7;
										break;
									case 13:
										icon = 10;
									default:
										break;
								}

								g.drawImage(TileMap.tileImages[icon - 1], col * 24, row * 24 + 24, 36);
							}
						}
					}
				} catch(Exception ignored) {
				}
			}
		}
		
		
		int n;
		if (npcList.size() > 0) {
			for(n = 0; n < npcList.size(); ++n) {
				Npc npc;
				if ((npc = (Npc)npcList.elementAt(n))  != null) {
					npc.draw(g);
				}
			}
		}

		for(n = 0; n < this.effects.length; ++n) {
			if(this.effects[n] != null) {
				Projectile effect = this.effects[n];
				// The streak starts at x scaled by damage over Body.defaultDamping. It ends 5
				// pixels along the angle, where the shift by 10 divides the cos and sin products
				// by 1024.
				effect.targetX = effect.x * effect.damage / Body.defaultDamping + effect.x;
				effect.targetY = effect.y * effect.damage / Body.defaultDamping + effect.y;
				int endX = effect.targetX + (5 * Debug.cos(effect.radius) >> 10);
				int endY = effect.targetY + (5 * Debug.sin(effect.radius) >> 10);
				g.setColor(16777215);
				g.drawLine(effect.targetX, effect.targetY, endX, endY);
			}
		}
		
		CharacterManager.drawAll(g);
		if(CharacterManager.getMainPlayer() != null && CharacterManager.getMainPlayer().showTapMarker) {
			g.drawImage(TrainingScreen.smallImages[this.bubbleFrame % 2], CharacterManager.getMainPlayer().syncX, CharacterManager.getMainPlayer().syncY, 3);
		}
		
		for(n = 0; n < GameCanvas.animations.size(); ++n) {
			CanvasEffect animation;
			if(!((animation = (CanvasEffect)GameCanvas.animations.elementAt(n)) instanceof Ornament)) {
				((CanvasEffect)GameCanvas.animations.elementAt(n)).paint(g);
			}
		}
		
		EffectManager.drawFront(g);
		TrainingScreen.minimap.paint(g);
		// Undoes the camera translation so the HUD is drawn in screen coordinates.
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		g.setClip(0, 0, UiScreen.screenWidth, UiScreen.screenHeight);
		FontSet font = FontSet.whiteFont;
		FontSet outline = FontSet.normalFont;
		int centerX = GameCanvas.halfWidth;
		g.drawImage(MenuScreen.buffIcon, centerX - 50, 2, 0);
		font.drawString(g, MyMidlet.myPlayer.xuText, centerX - 28, 4, 0, outline);
		g.drawImage(MenuScreen.coinImage, centerX + 40, 2, 0);
		font.drawString(g, MyMidlet.myPlayer.luongText, centerX + 62, 4, 0, outline);
		if (GameCanvas.isTouch) {
			g.drawImage(TrainingScreen.moveImage, 0, UiScreen.screenHeight, Debug.anchorBottomLeft);
			g.drawImage(TrainingScreen.shotImage, UiScreen.screenWidth, UiScreen.screenHeight, Debug.anchorBottomRight);
			g.drawImage(TrainingScreen.functionImage, UiScreen.screenWidth, 0, Debug.anchorTopRight);
			g.drawImage(TrainingScreen.list1Image, 0, 0, 0);
		} else if (CharacterManager.isChatEnabled()) {
			g.drawRegion(TrainingScreen.list1Image, 0, 0, 35, 20, 1, 0, UiScreen.screenHeight - 20, 0);
		}
		
		// Highlights the HUD button named by pendingAction, using the table filled in the
		// constructor.
		if (GameCanvas.isTouch && pendingAction != -1 && Camera.mode != 0) {
			g.drawImage(TrainingScreen.focusImage, TrainingScreen.buttonPos[pendingAction][0], TrainingScreen.buttonPos[pendingAction][1], 3);
		}
		
		if (GameCanvas.panel.unreadCount > 0 && !GameCanvas.panel.isOpen) {
			g.drawImage(GameSettings.mailIcon, GameCanvas.width - 5, 25, 24);
			FontSet.highlightFont.drawString(g, "" + GameCanvas.panel.unreadCount, GameCanvas.width - 28, 27, 1, FontSet.normalFont);
		}
		
		if (this.menuOpen) {
			this.drawSlots(g);
		}
	}
	
	/**
	 * Shows the challenge dialog only when the id matches an area player. The flash starts
	 * whenever it has run out, even when no dialog appears.
	 */
	public static void sendChallenge(int challengerId, String challengeMessage) {
		Player challenger;
	    if (challengerId != -1) {
	       challenger = CharacterManager.getAreaPlayer(challengerId);
	       if (challenger != null) {
	          ChallengeDialog challengeDialog = new ChallengeDialog();
	          challengeDialog.show(90, challenger, challengeMessage);
	       }

	    }

	    if (flashTimer == 0) {
	       flashTimer = flashDuration;
	    }

	}
	
	/**
	 * A printable key pressed on the open map opens the chat dialog and feeds it that key, so the
	 * first character lands in the field. The key is passed to the base class in every case.
	 */
	public final void onKey(int key) {
		if (!GameCanvas.menu.isShowing && !GameCanvas.panel.isOpen && key != 10 && GameCanvas.popup == null
				&& Camera.mode != 0 && Camera.mode != 0 && GameCanvas.popup == null && !GameSettings.isReservedKey(key)) {
			GameCanvas.chatDialog.textField.focused = true;
			GameCanvas.chatDialog.init("Chat", new Button(Strings.okLabel(), this, 1, null),  new Button(Strings.cancel(), this, 4, null), 0);
			GameCanvas.chatDialog.show();
			GameCanvas.chatDialog.onKey(key);
			if (GameCanvas.isTouch && Graphics.scale > 1) {
				GameCanvas.chatDialog.textField.focus();
			}
		}

		super.onKey(key);
	}
	
	/**
	 * Loads the area map and centres the view on the local player. The own -98/0 (entering the
	 * area map) calls it just before it drops the player onto the tiles of mainMap; nothing else
	 * loads them, and leaving the area (-98/1) unloads them.
	 */
	public final void focusMe() {
		// Because loadAssets reloads both maps, calling this again discards any map state already
		// loaded.
		loadAssets();
		Player me = CharacterManager.getMainPlayer();
		if (me != null) {
			Camera.camX = me.posX - GameCanvas.halfWidth;
			Camera.camY = me.posY - GameCanvas.halfHeight;
		}
		Camera.shake();
	}

	/** The chest item under the cursor, or null while no chest cell is chosen. */
	public static Item getItem() {
		MapScreen screen = GameCanvas.mapScreen;
		// Returns null before show3 has run and on touch devices before any cell is tapped.
		if (screen == null || screen.slotItems == null || screen.selected < 0 || screen.selected >= screen.slotItems.length) {
			return null;
		}
		return screen.slotItems[screen.selected];
	}

	/**
	 * The camera is placed 40 pixels ahead of the direction the player faces. On screens shorter
	 * than 200 pixels it is also raised by 40. Game-screen resources are released after the screen
	 * is shown.
	 */
	public final void show() {
		GameSettings.pendingReturn = false;
		GameCanvas.closeDialog();
		if (CharacterManager.getMainPlayer().facing == 2) {
			Camera.camX = CharacterManager.getMainPlayer().posX - 40 - GameCanvas.halfWidth;
		} else {
			Camera.camX = CharacterManager.getMainPlayer().posX + 40 - GameCanvas.halfWidth;
		}
		Camera.camY = CharacterManager.getMainPlayer().posY - GameCanvas.halfHeight - (GameCanvas.height < 200 ? 40 : 0);
		Camera.shake();
		super.show();
		MapManager.clearCache();
		if (GameCanvas.gameScreen != null) {
			TrainingScreen.clearDynamicObjects();
			GameCanvas.gameScreen.releaseResources();
		}
		
		SpriteDrawer.reset();
	}
	
	public final void askDuel(int userId) {
		Player player;
		if ((player = CharacterManager.findByUserId(userId)) != null) {
			// Accept sends command 11114, trade action 1 to that user. Decline sends command 4,
			// which only closes the dialog.
			GameCanvas.showConfirm(player.playerName + Strings.inviteSuffix, new Button(Strings.accept(), this, 11114, player), new Button(Strings.decline(), this, 4, player));
		}

	}
	
	/**
	 * Dispatches button command ids. Each id matches one block, and data must be a Player for
	 * commands 2, 6, 7, 9, 10, 11113 and 11114.
	 */
	public final void handleAction(int command, Object data) {
		String text;
		if (command == 1) {
			// Non-empty chat text is sent. The text "dis" also closes the socket.
			if (!(text = GameCanvas.chatDialog.textField.getText()).equals("")) {
				Network.getInstance().sendClanName(text);
			}
			
			if (text.equals("dis")) {
				Settings.getInstance().onSocketClosed();
			}
			
			GameCanvas.closeDialog();
		}
		
		Player player;
		int index;
		if (command == 2 && (index = CharacterManager.indexOfUser((player = (Player)data).userId)) != -1) {
			GameCanvas.showConfirm("Người chơi " + player.playerName + " muốn thách đấu với bạn", new Button(Strings.accept(), this, 3, null), new Button(Strings.decline(), this, 4, null));
		}

		if (command == 3) {
			Network.getInstance().sendClanConfirm();
			GameCanvas.closeDialog();
		}

		if (command == 4) {
			GameCanvas.closeDialog();
		}

		if (command == 5) {
			GameCanvas.panel.closeScreen();
			GameCanvas.closeDialog();
		}

		if (command == 6) {
			if ((player = (Player)data) != null) {
				Network.getInstance().sendTradeAction((byte) 0, player.userId, (byte)-1, -1);
			}
			GameCanvas.closeDialog();
		}

		if (command == 7) {
			if ((index = CharacterManager.indexOfUser((player = (Player)data).userId)) != -1) {
				Network.getInstance().sendClanFlag((byte)index);
			}
			GameCanvas.closeDialog();
		}

		if (command == 11113) {
			if ((player = (Player)data) != null) {
				Network.getInstance().sendTradeAction((byte) 0, player.userId, (byte)-1, -1);
			}
		}

		if (command == 11114) {
			GameCanvas.closeDialog();
			if ((player = (Player)data) == null) {
				return;
			}

			Network.getInstance().sendTradeAction((byte) 1, player.userId, (byte)-1, -1);
		}

		if (command == 8) {
			// Menu entries are sent shifted down by one, so selectedIndex 1 goes out as 0.
			Network.getInstance().sendMenuConfirm((byte) (GameCanvas.menu.selectedIndex - 1));
			InfoPanel.current = null;
		}

		if (command == 9) {
			player = (Player)data;
			Network.getInstance().sendIntRequest(player.userId);
		}

		if (command == 10) {
			if ((player = (Player)data) != null) {
				Network.getInstance().sendByteInt((byte) 1, player.userId);
			}
			MessageBox.prepare();
		}

		if (command == 11) {
			InfoPanel.current = null;
			MessageBox.prepare();
			Network.getInstance().sendCommand223();
		}

		if (command == 12) {
			InfoPanel.current = null;
			MessageBox.prepare();
			Network.getInstance().sendCommand103();
		}

		if (command == 13) {
			InfoPanel.current = null;
			if (Sprites.menus[Sprites.currentMode].length == 4) {
				Sprites.reset();
				Sprites.selectSide((byte)0);
			}
		}

		if (command == 14) {
			InfoPanel.current = null;
			if (Sprites.menus[Sprites.currentMode].length == 4) {
				Sprites.reset();
				Sprites.selectSide((byte)1);
			}
		}

		if (command == 15) {
			InfoPanel.current = null;
			GameCanvas.panel.showAction21();
			GameCanvas.panel.show();
		}

		if (command == 16) {
			InfoPanel.current = null;
			Sprites.reset();
			Sprites.openSettings();
		}

		if (command == 17) {
			InfoPanel.current = null;
			Network.getInstance().sendTopRequest((byte)-1);
			MessageBox.prepare();
		}

		if (command == 18) {
			InfoPanel.current = null;
			Network.getInstance().sendFlagClear();
			MessageBox.prepare();
		}

		MenuList menu;
		if (command == 19) {
			(menu = new MenuList("menu")).addElement(new Button(Strings.randomMatch(), this, 23,  null));
			menu.addElement(new Button("1 VS 1", this,  23, null));
			menu.addElement(new Button("2 VS 2", this,  23, null));
			menu.addElement(new Button("3 VS 3", this,  23, null));
			menu.addElement(new Button("4 VS 4", this,  23, null));
			GameCanvas.menu.show(menu);
		}

		if (command == 20) {
			InfoPanel.current = null;
			// A match cannot start with broken equipment, or in a non-zero mode with no avenger
			// energy left.
			if (hasBrokenEquipment()) {
				GameCanvas.showMessage("Cần sửa trang bị trước khi chơi.");
			} else if (CharacterManager.getMainPlayer().mode != 0 && MyMidlet.myPlayer.avengerEnergy <= 0) {
				GameCanvas.showMessage("Năng lượng avenger đã cạn");
			} else {
				TipScreen.getInstance().show();
				GameSettings.pendingReturn = false;
				Sprites.startPending = true;
				TrainingScreen.offlineMode = true;
				TrainingScreen.chatList.removeAllElements();
				GameCanvas.showWaiting(Strings.pleaseWait());
				Network.getInstance().sendQueryInventory();
			}
		}

		if (command == 21) {
			InfoPanel.current = null;
			Sprites.resetPending = true;
			Network.getInstance().sendResetOption();
			MessageBox.prepare();
		}

		if (command == 22) {
			InfoPanel.current = null;
			Sprites.reset();
			Sprites.openOptions();
		}

		if (command == 23) {
			GameCanvas.panel.closeScreen();
			GameCanvas.closeDialog();
			InfoPanel.current = null;
			if (hasBrokenEquipment()) {
				GameCanvas.showMessage("Cần sửa trang bị trước khi chơi.");
			} else if (CharacterManager.getMainPlayer().mode != 0 && MyMidlet.myPlayer.avengerEnergy <= 0) {
				GameCanvas.showMessage("Năng lượng avenger đã cạn");
			} else {
				// Index 0, the random match, asks the server for one. Indexes 1 to 4 start a match
				// directly, so "2 VS 2" calls startMatch(2).
				if ((index = GameCanvas.menu.selectedIndex) == 0) {
					MapManager.imageCache.removeAllElements();
					Network.getInstance().sendActionWithText((byte)0, (byte)-1, (String)null);
					MessageBox.prepare();
				} else {
					MapManager.maps.removeAllElements();
					MapManager.imageCache.removeAllElements();
					Sprites.reset();
					Sprites.startMatch((byte)index);
				}
			}
		}

		if (command == 26) {
			Sprites.reset();
			Sprites.openProfile();
		}

		if (command == 27) {
			Client.soundOff = !Client.soundOff;
			Format.saveSetting("dissound", Client.soundOff ? 1 : 0);
		}

		if (command == 28) {
			// Switching graphics on also turns effects on. The change only takes effect after a
			// restart, which command 29 performs by quitting.
			boolean graphicOn = Format.readInt("graphic") == 1;
			boolean enable = !graphicOn;
			if (enable) {
				Format.saveSetting("effect", 1);
			}
			Format.saveSetting("graphic", enable ? 1 : 0);
			GameCanvas.showMessage("Vui lòng khởi động lại game để thay đổi cấu hình", new Button(Strings.okLabel(), this, 29, (Object)null));
		}

		if (command == 29) {
			MyMidlet.quit();
		}

		if (command == 30) {
			InfoPanel.current = null;
			Network.getInstance().sendSubCommand16();
		}

		if (command == 31) {
			InfoPanel.current = null;
			Settings.getInstance().onSocketClosed();
			Game.getInstance().clearData();
			Game.getInstance().restart();
		}

		if (command == 32) {
			this.menuOpen = false;
			this.centerButton = null;
		}

		if (command == 33) {
			// Key-device path for opening the focused slot. The button is then replaced by one
			// that sends command 32 to close the picker.
			this.slotState[this.selected] = 1;
			Network.getInstance().sendCommand119();
			MessageBox.prepare();
			this.slotChosen = true;
			if (!GameCanvas.isTouch) {
				this.closeButton = new Button("Đóng", this, 32, null);
				this.closeButton.visible = true;
				this.closeButton.x = GameCanvas.width / 2 - UiScreen.buttonWidth / 2;
				int top = UiScreen.screenHeight - 96 >> 1;
				this.closeButton.y = top + 110;
			}
			centerButton = closeButton;
		}

	}
	
	/**
	 * True if any equipped card has durability at or below zero.
	 */
	private static boolean hasBrokenEquipment() {
		for (int i = 0; i < Player.cardsC.length; i++) {
			if (Player.cardsC[i] != null && Player.cardsC[i].durability <= 0) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Releases the shared statics. pendingAction ends at 0 rather than -1, and cinitclone must run
	 * before the screen is used again.
	 */
	public static void clears() {
		mainMap = null;
		itemMap = null;
		characters = null;
		chatList = null;
		MapScreen.npcList = null;
		flashTimer = 0;
		flashDuration = 0;
		MapScreen.selectMode = 0;
		MapScreen.selectIndex = 0;
		chestImage = null;
		chestSprite = null;
		slotFrames = null;
		pendingAction = 0;
	}

	/**
	 * Index of the highlighted HUD button in TrainingScreen.buttonPos, or -1 for none. Values 4 to
	 * 6 also block map input in updateButtons.
	 */
	public static int pendingAction;

	
	/**
	 * Counts onEnter calls while a HUD highlight is pending.
	 */
	private int effectTimer;

	
}
