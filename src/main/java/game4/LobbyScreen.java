/*
 * Runs the lobby: it loads the tile maps, steps and draws the actors, NPCs and line effects in the
 * lobby world, and turns touch, pointer and key input into targeting, walking, camera drags and
 * chat. The static block builds the shared lists and the chest sprite, the constructor resets the
 * actor table and camera, and loadAssets creates the maps that render draws. Each frame, onSetup
 * advances timers, effects and actors, updateButtons handles input, and render paints the world
 * and HUD, plus the 3x3 chest grid while open2 has set menuOpen. Menu items send their choices
 * back through handleAction by command number, and clears nulls the static state shared with other
 * screens.
 */
package game4;

import game4.coreLG.Game;
import game4.coreLG.MyMidlet;

import javax.microedition.lcdui.Image;

/**
 * Builds on Popup for button and command handling; updateButtons, onCommand and open run the lobby
 * steps first and then call the Popup versions.
 */
public final class LobbyScreen extends Popup implements Scrollable {

    /**
     * Base tile layer, drawn as 24x24 cells cut from TileMap.background; created by loadAssets and
     * nulled by clears.
     */
    public static TileMap groundMap;
    /**
     * Decoration layer, built and drawn only when Config.simpleMode is off; its tile values index
     * TileMap.tileImages.
     */
    public static TileMap itemMap;
    /**
     * Fixed pool of 100 line effects: onSetup ages them and frees finished slots, and render draws
     * each non-null entry as a short white line.
     */
    private Projectile[] effects;

    private Camera camera;

    /**
     * Created fresh by each constructor call and nulled by clears.
     */
    public static ActorList world;
    public static ItemList chatList;
    /**
     * Despite the name, every element is cast to NpcSprite, and its kind2 serves as the target id
     * in cycleTarget, selectNearestTarget and the tap handlers.
     */
    public static ItemList nearbyPlayers;

    /**
     * Frames left in the warning cooldown; onSetup lowers it by one per frame, and showWarning
     * rearms it only once it has reached zero.
     */
    private static int actionCooldown;
    /**
     * Length that showWarning gives the cooldown, 140 frames after cinitclone.
     */
    private static int cooldownFrames;

    public static byte stateA;
    public static byte stateB;

    private static Image chestImage;
    /**
     * Sprite cut into 32x32 frames from chestImage; drawSlots picks a frame for each chest through
     * slotTypes.
     */
    private static AnimatedSprite chestSprite;

    /**
     * Frames without dragging while the camera is in free mode 9; once it passes 25 the camera
     * refocuses on the player.
     */
    private int idleFrames;
    /**
     * Last pointer position seen by the drag handler, used to turn each drag step into a delta.
     */
    private int touchX;
    private int touchY;
    /**
     * Drag steps since the last press; reset when the pointer goes down.
     */
    private int tapCount;
    /**
     * Counts 0..7 while the move marker shows; render alternates the two marker images by
     * animFrame % 2.
     */
    private int animFrame;
    /**
     * Cycles 0..5, stepping on even frame counts.
     */
    private int pulseFrame;
    /**
     * Time in ms of a pending first tap, or 0 when no double tap is in progress.
     */
    public long lastTapTime;

    /**
     * Camera position saved at the first tap, so the second tap is hit-tested in the world
     * coordinates of that moment.
     */
    private int dragOffsetX;
    private int dragOffsetY;

    /**
     * Rises by 5 per frame and is capped at 100.
     */
    private int gauge;
    /**
     * While set, updateButtons handles only the chest grid and render draws the grid over
     * everything else.
     */
    private boolean menuOpen;
    /**
     * Set once a chest is opened; after that the cursor and tap picking stop.
     */
    private boolean slotChosen;
    /**
     * Set when any chest finishes opening; it starts readyTimer, which then opens the remaining
     * chests one by one.
     */
    private boolean slotReady;

    /**
     * Counts frames after slotReady, held at 31 once past 30 so that the rest of the chests open
     * on every following frame.
     */
    private int readyTimer;

    /**
     * Centre button of the chest menu; its command depends on touch support and on whether a chest
     * has been picked.
     */
    private MenuItem closeButton;
    /**
     * Items revealed inside the chests, indexed like slotStates; allocated by open2 and filled by
     * setSlotItems.
     */
    private Item2[] slotItems;
    /**
     * Set to 50 on each cursor key move and counted down while the menu is open; while positive,
     * the selected chest shakes on key devices.
     */
    private int cursorHoldTimer;
    /**
     * Maps a slot's animation counter (0..5) to a chest frame; for example counter 3 gives frame
     * 1.
     */
    private static int[] slotTypes;

    /**
     * Chest under the cursor, 0..8 in row-major order; -1 on touch devices until a chest is
     * tapped.
     */
    public int selectedSlot;

    /**
     * Per-chest state: 0 idle, 1 opening (counter advancing, chest shaking), 2 finished (item icon
     * shown).
     */
    private int[] slotStates = new int[9];
    /**
     * Opening step of each chest, 0..5, which also chooses its frame through slotTypes.
     */
    private int[] slotCounters = new int[9];

    /**
     * Frames since panelState was set; after 11 frames the hint is cleared, except for state 4.
     */
    private int notifyTimer;

    /**
     * Index into BattleScreen.buttonPositions for the hint arrow that render draws; -1 means no
     * arrow.
     */
    public static int panelState;

    static {
        Static.regClass(43);
        // The static setup lives in a public method, so it can be run again after clears has
        // nulled these fields.
        cinitclone();
    }

    /**
     * Creates the shared lists, loads the chest sheet into a 32-pixel sprite, and sets the
     * cooldown length, the frame table and an empty panel hint.
     */
    public static void cinitclone() {
        chatList = new ItemList("chatList");
        nearbyPlayers = new ItemList("vNpc");
        cooldownFrames = 140;
        chestImage = Game.loadImage("/gui2/chest.png");
        chestSprite = new AnimatedSprite(chestImage, 32, 32);
        // chest frame for each opening step
        slotTypes = new int[]{0, 0, 1, 1, 2, 2};
        // -1 means no hint arrow and keeps the notifyTimer countdown in onSetup idle.
        panelState = -1;
    }

    /**
     * Starts from an empty actor table of ActorList.maxActors fighters, an empty effect pool and a
     * camera in mode 1 focused on its target, then replaces BattleScreen.buttonPositions with
     * lobby coordinates.
     */
    public LobbyScreen() {
        world = new ActorList();
        ActorList.reset();
        ActorList.actors = new Fighter[ActorList.maxActors];
        this.effects = new Projectile[100];
        Camera.mode = 1;
        this.camera = new Camera();
        Camera.focus();
        boolean touch = Game.touchScreen;
        // Hint-arrow anchors indexed by panelState; x values taken from screenWidth keep buttons
        // right-aligned, so on a 240-wide screen entry 0 sits at (182, 12). Only the first twelve
        // rows hold coordinates.
        BattleScreen.buttonPositions = new int[][]{{this.screenWidth - 58, 12},
                {this.screenWidth - 14, 10},
                {this.screenWidth - 16, 12},
                {13, 9},
                {this.screenWidth - 19, this.screenHeight - 17},
                {17, this.screenHeight - 17},
                {49, this.screenHeight - 17},
                {this.screenWidth - 58, 12},
                {this.screenWidth - 20, this.screenHeight - 53},
                {this.screenWidth - 50, this.screenHeight - 40},
                {this.screenWidth - 17, 12},
                {29, 130},
                {},
                {},
                {},
                {},
                {}};
    }

    /**
     * Loads config 15 and a new item manager, then builds the maps. The tile sheet and the 27 item
     * images are cached in TileMap statics and loaded only while null, but both map objects are
     * rebuilt on every call.
     */
    public final void loadAssets() {
        Config.load(15);
        BattleScreen.itemManager = new ItemManager();
        if (TileMap.background == null) {
            TileMap.background = Game.loadImage("/map/t0.png");
        }

        if (!Config.simpleMode) {
            if (TileMap.tileImages == null) {
                TileMap.tileImages = new Image[27];
                for (int i = 0; i < TileMap.tileImages.length; i++) {
                    // Files are named 1.png to 27.png, so index i holds image i+1; render
                    // subtracts 1 when it looks an image up.
                    TileMap.tileImages[i] = Game.loadImage("/itemrpg/" + (i + 1) + ".png");
                }
            }
        }

        groundMap = new TileMap();
        groundMap.loadMap("map0");

        if (!Config.simpleMode) {
            itemMap = new TileMap();
            itemMap.loadMap("itemmap0");
        }
    }

    /**
     * Moves the player's target to the next candidate after current and returns its id: an actor
     * slot index for fighters, kind2 for NPCs, or -1 when nothing qualifies. With a fighter
     * targeted, it searches higher slots (skipping the player and state 5) and falls back to the
     * first NPC. Otherwise it steps through the NPC list and wraps from the last NPC to the first
     * eligible fighter. For example, with NPC kind2 values 7 and 9, current 7 selects 9, and
     * current 9 wraps to a fighter.
     */
    public static int cycleTarget(int current) {
        int i;
        NpcSprite npc;
        // With no stored target id but NPCs nearby, the fighter target is dropped so that the NPC
        // branch below runs.
        if (ActorList.getPlayer().targetId == -1 && nearbyPlayers.size() > 0) {
            ActorList.getPlayer().targetFighter = null;
        }

        if (ActorList.getPlayer().targetFighter != null) {
            for (i = 0; i < 100; ++i) {
                if (i > current && ActorList.actors[i] != null && ActorList.actors[i] != ActorList.getPlayer() && ActorList.actors[i].state != 5) {
                    ActorList.getPlayer().targetFighter = ActorList.actors[i];
                    ActorList.getPlayer().targetNpc = null;
                    return i;
                }
            }
            if (nearbyPlayers.size() > 0) {
                npc = (NpcSprite) nearbyPlayers.elementAt(0);
                ActorList.getPlayer().targetNpc = npc;
                ActorList.getPlayer().targetFighter = null;
                return npc.kind2;
            } else {
                return -1;
            }
        } else {
            // Stays 0 when current matches no NPC, so the search then picks the second NPC.
            int currentIndex = 0;
            if (nearbyPlayers.size() == 0) {
                return -1;
            } else if (current != -1 && nearbyPlayers.size() != 1) {
                for (i = 0; i < nearbyPlayers.size(); ++i) {
                    npc = (NpcSprite) nearbyPlayers.elementAt(i);
                    if (npc.kind2 == current) {
                        currentIndex = i;
                        break;
                    }
                }

                if (currentIndex != nearbyPlayers.size() - 1) {
                    for (i = 0; i < nearbyPlayers.size(); ++i) {
                        if (i > currentIndex) {
                            npc = (NpcSprite) nearbyPlayers.elementAt(i);
                            ActorList.getPlayer().targetNpc = npc;
                            ActorList.getPlayer().targetFighter = null;
                            return npc.kind2;
                        }
                    }

                    return -1;
                } else {
                    // last NPC reached: wrap around to the players
                    for (i = 0; i < 100; ++i) {
                        if (ActorList.actors[i] != null && ActorList.actors[i] != ActorList.getPlayer() && ActorList.actors[i].state != 5) {
                            ActorList.getPlayer().targetFighter = ActorList.actors[i];
                            ActorList.getPlayer().targetNpc = null;
                            return i;
                        }
                    }

                    if (nearbyPlayers.size() > 0) {
                        npc = (NpcSprite) nearbyPlayers.elementAt(0);
                        ActorList.getPlayer().targetNpc = npc;
                        ActorList.getPlayer().targetFighter = null;
                        return npc.kind2;
                    } else {
                        return -1;
                    }
                }
            } else {
                // Reached when current is -1 or only one NPC exists; the first NPC is targeted.
                npc = (NpcSprite) nearbyPlayers.elementAt(0);
                ActorList.getPlayer().targetNpc = npc;
                ActorList.getPlayer().targetFighter = null;
                return npc.kind2;
            }
        }
    }

    /**
     * Targets the NPC closest to the player by straight-line distance truncated to int, clears any
     * fighter target and returns the NPC's kind2. With no non-null NPCs, both targets are cleared
     * and -1 returned. Only a strictly smaller distance replaces the best, so ties keep the
     * earlier entry. For example, with the player at (0,0), NPCs at (30,40) and (6,8) measure 50
     * and 10, and the second wins.
     */
    public static int selectNearestTarget() {
        int distance;
        int bestDistance = 0;
        int bestIndex = 0;
        int count = 0;
        Fighter player = ActorList.getPlayer();

        int i;
        for (i = 0; i < nearbyPlayers.size(); ++i) {
            NpcSprite npc;
            if ((npc = (NpcSprite) nearbyPlayers.elementAt(i)) != null) {
                ++count;
                distance = (int) Math.abs(Math.sqrt((double) ((player.posX - npc.posX) * (player.posX - npc.posX) + (player.posY - npc.posY) * (player.posY - npc.posY))));
                // The first non-null NPC seeds the best, so a null entry at index 0 can never stay
                // selected.
                if (count == 1) {
                    bestDistance = distance;
                    bestIndex = i;
                } else if (distance < bestDistance) {
                    bestDistance = distance;
                    bestIndex = i;
                }
            }
        }

        if (count > 0) {
            ActorList.getPlayer().targetNpc = (NpcSprite) nearbyPlayers.elementAt(bestIndex);
            ActorList.getPlayer().targetFighter = null;
            return ((NpcSprite) nearbyPlayers.elementAt(bestIndex)).kind2;
        } else {
            ActorList.getPlayer().targetFighter = null;
            ActorList.getPlayer().targetNpc = null;
            return -1;
        }
    }

    /**
     * Handles one frame of input. While the chest menu is open, it only animates and picks chests,
     * then returns. Otherwise it checks, in order, the mail icon, the side-panel strip and the
     * chat corner, then tap targeting, camera drags, tap-to-walk, double-tap menus and the
     * side-panel key, and finally Popup. A branch that uses a pointer event clears its Game flag,
     * so later checks in the same frame do not act on it again.
     */
    public final void updateButtons() {
        if (ActorList.getPlayer() == null) {
            return;
        }
        if (this.menuOpen) {
            // Kept at zero or above.
            --this.cursorHoldTimer;
            if (this.cursorHoldTimer < 0) {
                this.cursorHoldTimer = 0;
            }
            // On touch, only the centre button is tested here; key devices go through Popup
            // handling, which drives the centerButton set by open2.
            if (Game.touchScreen) {
                if (this.closeButton != null && this.closeButton.isTouched()) {
                    this.closeButton.fire();
                }
            } else {
                this.superUpdateButtons();
            }

            // After a chest finishes, 30 frames pass, and then each frame turns the first idle
            // slot to opening, so the remaining chests open in sequence.
            if (this.slotReady) {
                ++this.readyTimer;
                if (this.readyTimer > 30) {
                    this.readyTimer = 31;

                    for (int slot = 0; slot < 9; ++slot) {
                        if (this.slotStates[slot] == 0) {
                            this.slotStates[slot] = 1;
                            break;
                        }
                    }
                }
            }

            // Each opening slot steps once per frame; on the sixth step the counter would pass 5,
            // so it is held at 5 and the slot becomes finished.
            for (int slot = 0; slot < 9; ++slot) {
                if (this.slotStates[slot] == 1) {
                    this.slotCounters[slot]++;
                    if (this.slotCounters[slot] > 5) {
                        this.slotCounters[slot] = 5;
                        this.slotStates[slot] = 2;
                        this.slotReady = true;
                    }
                }
            }

            if (!this.slotChosen) {
                // Keys 2 and 8 move one row with wraparound; for example, up from slot 1 gives -2
                // + 9 = 7.
                if (Game.keyPressed[2]) {
                    this.cursorHoldTimer = 50;
                    this.selectedSlot -= 3;
                    if (this.selectedSlot < 0) {
                        this.selectedSlot += 9;
                    }
                    Game.keyPressed[2] = false;
                }

                if (Game.keyPressed[8]) {
                    this.cursorHoldTimer = 50;
                    this.selectedSlot += 3;
                    if (this.selectedSlot > 8) {
                        this.selectedSlot -= 9;
                    }
                    Game.keyPressed[8] = false;
                }

                // Keys 4 and 6 step through all nine slots in order, wrapping between 0 and 8, so
                // right from slot 2 lands on slot 3 in the next row.
                if (Game.keyPressed[4]) {
                    this.cursorHoldTimer = 50;
                    --this.selectedSlot;
                    if (this.selectedSlot < 0) {
                        this.selectedSlot = 8;
                    }
                    Game.keyPressed[4] = false;
                }

                if (Game.keyPressed[6]) {
                    this.cursorHoldTimer = 50;
                    ++this.selectedSlot;
                    if (this.selectedSlot > 8) {
                        this.selectedSlot = 0;
                    }
                    Game.keyPressed[6] = false;
                }

                // 3x3 grid of 32px chests centred on the screen
                int left = this.screenWidth - 96 >> 1;
                int top = this.screenHeight - 96 >> 1;

                // Row r starts 32*r below top (row << 5). On a 240x320 screen, left is 72 and top
                // 112, so slot 4 covers x 104..135 and y 144..175.
                for (int row = 0; row < 3; ++row) {
                    int x = left;

                    for (int col = 0; col < 3; ++col) {
                        // A tapped chest opens at once: the server is told through sendExitGame,
                        // the message box starts, and the method returns, so a single tap can pick
                        // only one chest.
                        if (Game.pointerReleased && Game.isPointerIn(x, top + (row << 5), 32, 32) && Game.pointerClicked) {
                            this.selectedSlot = col + row * 3;
                            this.slotStates[this.selectedSlot] = 1;
                            Game.pointerClicked = false;
                            Game.pointerReleased = false;
                            PacketSender.getInstance().sendExitGame();
                            MessageBox.start();
                            this.slotChosen = true;
                            return;
                        }

                        x += 32;
                    }
                }
                return;
            }
            return;
        }

        // Corner hotspots are checked first, and each one returns after using up the release.
        if (Game.pointerReleased) {
            // The mail hotspot is a 30x30 area below the top bar at the right edge, active only
            // while there are unread messages and the panel is closed.
            if (Game.sidePanel.unreadCount > 0 && !Game.sidePanel.isOpen && Game.isPointerIn(Game.width - 30, 20, 30, 30) && Game.pointerClicked) {
                Game.pointerClicked = false;
                Game.sidePanel.openMessages();
                Game.sidePanel.show();
                Game.pointerReleased = false;
                return;
            }

            // A 26x66 strip at the top-left opens the main side panel and sets panelState 3, which
            // points the hint arrow at buttonPositions[3].
            if (Game.isPointerIn(0, 0, 26, 66) && !Game.sidePanel.isOpen) {
                Game.sidePanel.openMain();
                Game.sidePanel.show();
                panelState = 3;
                Game.pointerReleased = false;
                return;
            }

            // The 35x20 top-right corner opens chat only when no dialog is up, but the release is
            // used up either way.
            if (Game.isPointerIn(this.screenWidth - 35, 0, 35, 20)) {
                if (Game.currentDialog == null) {
                    Game.chatMenu = new ChatMenu();
                    Game.chatMenu.open("Chat", new MenuItem(Strings.ok(), this, 1, null), new MenuItem(Strings.close(), this, 4, null), 0);
                    Game.chatMenu.show();
                    // The native text input opens only on touch devices with a graphics scale
                    // above 1.
                    if (Game.touchScreen && GameGraphics.scale > 1) {
                        Game.chatMenu.input.openNativeInput();
                    }
                    panelState = 1;
                }

                Game.pointerReleased = false;
                return;
            }
        }

        // A click targets whatever lies under the pointer. Adding Camera.x/y turns screen
        // coordinates into world coordinates, and the hit box is 20 wide and 40 tall, centred on
        // posX and ending at posY.
        if (Game.pointerClicked) {
            for (int i = 0; i < nearbyPlayers.size(); ++i) {
                NpcSprite npc = (NpcSprite) nearbyPlayers.elementAt(i);
                int x = Game.pointerX + Camera.x;
                int y = Game.pointerY + Camera.y;
                if (Diagnostics.pointInRect(x, y, npc.posX - 10, npc.posY - 40, 20, 40)) {
                    ActorList.getPlayer().targetFighter = null;
                    ActorList.getPlayer().targetNpc = npc;
                    ActorList.getPlayer().targetId = npc.kind2;
                    Game.pointerClicked = false;
                    break;
                }
            }

            // This loop runs even after an NPC hit, so a fighter under the same point replaces the
            // NPC as target; hidden fighters are skipped.
            for (int i = 0; i < 100; ++i) {
                if (ActorList.actors[i] != null && !ActorList.actors[i].hidden) {
                    Fighter fighter = ActorList.actors[i];
                    int x = Game.pointerX + Camera.x;
                    int y = Game.pointerY + Camera.y;
                    if (Diagnostics.pointInRect(x, y, fighter.posX - 10, fighter.posY - 40, 20, 40)) {
                        ActorList.getPlayer().targetNpc = null;
                        ActorList.getPlayer().targetFighter = fighter;
                        // For fighters, targetId is the fighter's slot field, while NPC targets
                        // store kind2.
                        ActorList.getPlayer().targetId = fighter.slot;
                        Game.pointerClicked = false;
                        break;
                    }
                }
            }
        }

        ActorList.getPlayer().handleTouchInput();
        // Panel states 4, 5 and 6 end input here, skipping movement, double taps and Popup
        // handling.
        if (panelState == 5 || panelState == 6 || panelState == 4) {
            return;
        }

        if (Game.touchScreen) {
            // A busy or locked player ends touch handling here, so no dragging, walking or double
            // tap happens.
            if (ActorList.getPlayer().busy) {
                return;
            }

            if (ActorList.getPlayer().locked) {
                return;
            }

            // A press records the start point for drag deltas.
            if (Game.pointerDown) {
                Game.pointerDown = false;
                this.tapCount = 0;
                this.touchX = Game.pointerX;
                this.touchY = Game.pointerY;
            }

            // dragging moves the camera
            if (Game.pointerDragged) {
                int dx = Game.pointerX - this.touchX;
                int dy = Game.pointerY - this.touchY;
                // Steps under 50 pixels on both axes pan the camera opposite to the finger and
                // switch it to free mode 9. A larger jump, such as dx 60, is ignored and leaves
                // touchX unchanged.
                if (Math.abs(dx) < 50 && Math.abs(dy) < 50) {
                    this.idleFrames = 0;
                    Camera.mode = 9;
                    this.touchX = Game.pointerX;
                    this.touchY = Game.pointerY;
                    ++this.tapCount;
                    Camera.targetX -= dx;
                    Camera.targetY -= dy;
                }
            }

            // After 26 frames in mode 9 without dragging, the camera refocuses on the player.
            if (Camera.mode == 9 && !Game.pointerDragged) {
                ++this.idleFrames;
                if (this.idleFrames > 25) {
                    this.idleFrames = 0;
                    Camera.focus();
                }
            }

            // A click-release walks the player to the tapped world point and shows the marker.
            // When the player is blocked, the release is still used up without moving.
            if (ActorList.getPlayer().canMove() && Game.pointerReleased && Game.pointerClicked) {
                if (!ActorList.getPlayer().blocked) {
                    ActorList.getPlayer().moveTargetX = Game.pointerX + Camera.x;
                    ActorList.getPlayer().moveTargetY = Game.pointerY + Camera.y;
                    ActorList.getPlayer().showMoveMarker = true;
                    ActorList.getPlayer().state = 1;
                    ActorList.getPlayer().walking = true;
                    Camera.focus();
                }

                Game.pointerReleased = false;
            }
        }

        // A pending first tap expires after 300 ms, which also clears pointerDown and
        // pointerClicked.
        if (Game.currentDialog == null && ActorList.getPlayer() != null) {
            long now = System.currentTimeMillis();
            if (this.lastTapTime != 0L && now - this.lastTapTime > 300L) {
                this.lastTapTime = 0L;
                Game.pointerDown = false;
                Game.pointerClicked = false;
            }

            if (Game.pointerReleased) {
                // a second tap within 300 ms opens the menu of the actor under it
                if ((now - this.lastTapTime) < 300L) {
                    this.lastTapTime = 0L;
                    // Uses the camera offset saved at the first tap, so a pan between the two taps
                    // does not shift the hit point.
                    int x = Game.pointerX + this.dragOffsetX;
                    int y = Game.pointerY + this.dragOffsetY;

                    int i;
                    // Each actor and then each NPC under the point becomes the target in turn, and
                    // openMenu is called for each, so the last hit sets the final target.
                    for (i = 0; i < ActorList.actors.length; ++i) {
                        if (ActorList.actors[i] != null && Diagnostics.pointInRect(x, y, ActorList.actors[i].posX - 10, ActorList.actors[i].posY - 40, 20, 40)) {
                            ActorList.getPlayer().targetFighter = ActorList.actors[i];
                            ActorList.getPlayer().targetNpc = null;
                            ActorList.getPlayer().targetId = i;
                            Fighter.openMenu();
                        }
                    }

                    NpcSprite npc;
                    for (i = 0; i < nearbyPlayers.size(); ++i) {
                        if ((npc = (NpcSprite) nearbyPlayers.elementAt(i)) != null && Diagnostics.pointInRect(x, y, npc.posX - 10, npc.posY - 40, 20, 40)) {
                            ActorList.getPlayer().targetFighter = null;
                            ActorList.getPlayer().targetNpc = npc;
                            ActorList.getPlayer().targetId = npc.kind2;
                            Fighter.openMenu();
                        }
                    }
                } else {
                    // The first tap stores its time and the current camera offset.
                    this.lastTapTime = now;
                    this.dragOffsetX = Camera.x;
                    this.dragOffsetY = Camera.y;
                }

                Game.pointerReleased = false;
            }
        }

        // Key 12 opens the main side panel, resets input and returns before Popup handling.
        if (Game.keyPressed[12]) {
            Game.sidePanel.openMain();
            Game.sidePanel.show();
            resetInput();
            return;
        }

        super.updateButtons();
    }

    /**
     * Per-frame update. It steps config animation and NPCs, expires panel hints, and runs the
     * marker, cooldown, gauge and pulse counters. It then ages effects, updates actors, items, the
     * effect manager and the camera, and clamps the camera to the map with a 24-pixel margin.
     */
    public final void onSetup() {
        Config.update();
        Config.animate();

        int i;
        for (i = 0; i < nearbyPlayers.size(); ++i) {
            ((NpcSprite) nearbyPlayers.elementAt(i)).activate();
        }

        // States -1 and 4 persist; any other hint clears after 11 frames.
        if (panelState != -1 && panelState != 4) {
            ++this.notifyTimer;
            if (this.notifyTimer > 10) {
                this.notifyTimer = 0;
                panelState = -1;
            }
        }

        // The marker stays for 8 frames, and autoMove is turned off while it shows.
        if (ActorList.getPlayer().showMoveMarker) {
            ActorList.getPlayer().autoMove = false;
            ++this.animFrame;
            if (this.animFrame > 7) {
                this.animFrame = 0;
                ActorList.getPlayer().showMoveMarker = false;
            }
        }

        if (actionCooldown > 0) {
            --actionCooldown;
        }

        if (this.gauge < 100) {
            this.gauge += 5;
        }

        if (this.gauge > 100) {
            this.gauge = 100;
        }

        // Advancing only on even frames, one cycle of pulseFrame takes 12 frames.
        if (Game.frameCount % 2 == 0) {
            ++this.pulseFrame;
            if (this.pulseFrame > 5) {
                this.pulseFrame = 0;
            }
        }

        // An effect steps while its life is positive and loses 1 per frame. Once life is 0, it is
        // marked finished on the next frame and its slot is nulled on the frame after.
        for (i = 0; i < this.effects.length; ++i) {
            if (this.effects[i] != null) {
                if (this.effects[i].finished) {
                    this.effects[i] = null;
                } else {
                    if (this.effects[i].life <= 0) {
                        this.effects[i].finished = true;
                    } else {
                        this.effects[i].update();
                        if (this.effects[i].life > 0) {
                            --this.effects[i].life;
                        }
                    }
                }
            }
        }

        ActorList.updateAll();

        BattleScreen.itemManager.update();

        EffectManager.update();
        this.camera.update();
        // Limits run after camera.update, so any position reached this frame is clamped to 24
        // pixels inside the map's left, right and bottom edges.
        Camera.setLimits(24, TileMap.pixelWidth - 24, 0, TileMap.pixelHeight - 24);
    }

    /**
     * Opens the chest menu: it clears all slot arrays and flags, centres the button horizontally
     * 110 px below the grid top, and makes it the centre button. On key devices the button sends
     * command 33, which opens the selected chest; on touch it sends 32, which closes the menu,
     * since chests there are tapped.
     */
    public final void open2() {
        if (!Game.touchScreen) {
            this.closeButton = new MenuItem("Mở", this, 33, null);
        } else {
            this.closeButton = new MenuItem("Đóng", this, 32, null);
        }

        this.closeButton.visible = true;
        this.closeButton.x = Game.width / 2 - buttonWidth / 2;
        int top = this.screenHeight - 96 >> 1;
        this.closeButton.y = top + 110;
        this.menuOpen = true;
        this.slotChosen = false;
        this.slotReady = false;
        this.readyTimer = 0;
        this.slotStates = new int[9];
        this.slotCounters = new int[9];
        this.slotItems = new Item2[9];
        if (Game.touchScreen) {
            // Touch starts with no chest selected, while key devices keep the previous cursor
            // position.
            this.selectedSlot = -1;
        }

        this.centerButton = this.closeButton;
    }

    /**
     * Copies the first nine entries into slotItems, which open2 allocates, so open2 has to run
     * first and items needs at least nine entries.
     */
    public final void setSlotItems(Item2[] items) {
        for (int i = 0; i < 9; ++i) {
            this.slotItems[i] = items[i];
        }
    }

    /**
     * Draws the framed panel, then each chest with its frame, shake, blinking arrow and revealed
     * item, and finally the centre button.
     */
    private void drawSlots(GameGraphics g) {
        int left = this.screenWidth - 96 >> 1;
        int top = this.screenHeight - 96 >> 1;
        drawAltPanel(g, left - 3, top + 1, 106, 106);

        for (int row = 0; row < 3; ++row) {
            int x = left;

            for (int col = 0; col < 3; ++col) {
                int slot = col + row * 3;
                int shake = 0;
                // Opening chests, and the cursor chest on key devices while cursorHoldTimer is
                // positive, shift sideways by 0, 1 and -1 as frameCount % 3 cycles.
                if (this.slotStates[slot] == 1 || !Game.touchScreen && this.cursorHoldTimer > 0 && this.selectedSlot == slot) {
                    if (Game.frameCount % 3 == 0) {
                        shake = 0;
                    } else if (Game.frameCount % 3 == 1) {
                        shake = 1;
                    } else {
                        shake = -1;
                    }
                }

                // Counters 0-1 draw frame 0, 2-3 frame 1, and 4-5 frame 2.
                chestSprite.drawFrame(slotTypes[this.slotCounters[slot]], x + shake, top + (row << 5), 0, 0, g, false);
                // The cursor arrow shows when frameCount % 5 is 3 or 4, giving a blink.
                if (slot == this.selectedSlot && Game.frameCount % 5 > 2) {
                    g.drawImage(BattleScreen.arrowImage, x + 1 + 15, top + (row << 5) + 5 + 15, 3);
                }

                Item2 item;
                // An icon appears only once the chest has finished and an item was supplied for
                // it.
                if (this.slotStates[slot] == 2 && (item = this.slotItems[slot]) != null) {
                    ImageDrawer.drawIcon(g, item.template.icon, x + 16, top + (row << 5) + 16, 0, 3, true);
                    // Quantities show only above 1, in a bold small font in the default display
                    // mode and in a bordered normal font otherwise.
                    if (this.slotItems[slot].quantity > 1) {
                        if (Client.displayMode == Client.defaultMode) {
                            Fonts.smallBold.drawString(g, String.valueOf(this.slotItems[slot].quantity), x + 22, top + (row << 5) + 30, 2);
                        } else {
                            Fonts.normal.drawString(g, String.valueOf(this.slotItems[slot].quantity), x + 22, top + (row << 5) + 30, 2, Fonts.normalBorder);
                        }
                    }
                }

                x += 32;
            }
        }

        this.closeButton.paint(g);
    }

    /**
     * Paints in layers. First come a black fill, the background and the top bar (unless the side
     * panel is open). Then, in camera space, it draws ground tiles, item tiles, NPCs, effects,
     * actors, the move marker, non-overlay drawables, the effect manager and items. Last, in
     * screen space, it draws the HUD, corners, hints and the chest menu.
     */
    public final void render(GameGraphics g) {
        g.setColor(0);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
        Config.paintBackground(g);
        if (!Game.sidePanel.isOpen) {
            Game.paintTopBar(g);
        }

        Camera.apply(g);

        if (groundMap != null) {
            TileMap map = groundMap;
            if (map.tiles != null) {
                try {
                    // Tile value 0 is empty, and value v draws row v-1 of the vertical strip of
                    // 24x24 tiles; for example, value 3 reads the region at y 48.
                    for (int col = 0; col < TileMap.columns; col++) {
                        for (int row = 0; row < TileMap.rows; row++) {
                            int tile;
                            if ((tile = map.tiles[row * TileMap.stride + col] - 1) != -1) {
                                g.drawRegion(TileMap.background, 0, tile * 24, 24, 24, 0, col * 24, row * 24, 0);
                            }
                        }
                    }
                } catch (Exception e) {
                    // tiles outside the map are skipped
                }
            }
        }

        if (!Config.simpleMode && itemMap != null) {
            TileMap map = itemMap;
            try {
                for (int col = 0; col < TileMap.columns; col++) {
                    for (int row = 0; row < TileMap.rows; row++) {
                        int tile;
                        // Only values of 2 and above are drawn, with image = value. Values 10 to
                        // 13 are remapped, so 12 draws image 7.
                        if ((tile = map.tiles[row * TileMap.stride + col] - 1) != -1 && tile - 1 >= 0) {
                            int image;
                            // some item tiles reuse other images
                            switch (image = tile + 1) {
                                case 10:
                                    image = 27;
                                    break;
                                case 11:
                                    image = 9;
                                    break;
                                case 12:
                                    image = 7;
                                    break;
                                case 13:
                                    image = 10;
                                    break;
                                default:
                                    break;
                            }
                            // Anchor 36 is bottom-left, so each image rests on the bottom of its
                            // cell and taller images extend upward.
                            g.drawImage(TileMap.tileImages[image - 1], col * 24, row * 24 + 24, 36);
                        }
                    }
                }
            } catch (Exception e) {
                // tiles outside the map are skipped
            }
        }

        int i;
        if (nearbyPlayers.size() > 0) {
            for (i = 0; i < nearbyPlayers.size(); ++i) {
                NpcSprite npc;
                if ((npc = (NpcSprite) nearbyPlayers.elementAt(i)) != null) {
                    npc.draw(g);
                }
            }
        }

        for (i = 0; i < this.effects.length; ++i) {
            if (this.effects[i] != null) {
                Projectile effect = this.effects[i];
                // The screen position is x scaled by 1 + speed / FixedMath.scale; for example, a
                // speed equal to FixedMath.scale draws the effect at twice x.
                effect.screenX = effect.x * effect.speed / FixedMath.scale + effect.x;
                effect.screenY = effect.y * effect.speed / FixedMath.scale + effect.y;
                // The end point lies 5 pixels along the angle; the >> 10 removes a 1024 scale on
                // the trig values.
                int endX = effect.screenX + (5 * Diagnostics.cos(effect.angle) >> 10);
                int endY = effect.screenY + (5 * Diagnostics.sin(effect.angle) >> 10);
                g.setColor(16777215);
                g.drawLine(effect.screenX, effect.screenY, endX, endY);
            }
        }

        ActorList.paintAll(g);
        if (ActorList.getPlayer() != null && ActorList.getPlayer().showMoveMarker) {
            g.drawImage(BattleScreen.markerImages[this.animFrame % 2], ActorList.getPlayer().moveTargetX, ActorList.getPlayer().moveTargetY, 3);
        }

        // Overlay drawables are left out of this world-space pass.
        for (i = 0; i < Game.drawables.size(); ++i) {
            if (!((Drawable) Game.drawables.elementAt(i) instanceof Overlay)) {
                ((Drawable) Game.drawables.elementAt(i)).paint(g);
            }
        }

        EffectManager.paint(g);
        BattleScreen.itemManager.paint(g);

        // Undoes the camera translation and resets the clip, so the HUD is drawn in screen
        // coordinates.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        Fonts font = Fonts.normal;
        Fonts shadow = Fonts.normalShadow;
        int center = Game.centerX;
        // Gold sits 50 px left of centre and gems 40 px right of it, each with its value 22 px to
        // the right of the icon.
        g.drawImage(Hud.goldIcon, center - 50, 2, 0);
        font.drawString(g, MyMidlet.account.gold, center - 28, 4, 0, shadow);
        g.drawImage(Hud.gemIcon, center + 40, 2, 0);
        font.drawString(g, MyMidlet.account.gems, center + 62, 4, 0, shadow);

        // Touch devices show all four corner images. Key devices show only a vertically mirrored
        // 35x20 top-left corner at the bottom left, and only when other actors are present.
        if (Game.touchScreen) {
            g.drawImage(BattleScreen.cornerBottomLeft, 0, this.screenHeight, Diagnostics.anchorBottomLeft);
            g.drawImage(BattleScreen.cornerBottomRight, this.screenWidth, this.screenHeight, Diagnostics.anchorBottomRight);
            g.drawImage(BattleScreen.cornerTopRight, this.screenWidth, 0, Diagnostics.anchorTopRight);
            g.drawImage(BattleScreen.cornerTopLeft, 0, 0, 0);
        } else if (ActorList.hasOthers()) {
            g.drawRegion(BattleScreen.cornerTopLeft, 0, 0, 35, 20, 1, 0, this.screenHeight - 20, 0);
        }

        // The hint arrow needs a touch screen, a set panelState and a camera mode other than 0.
        if (Game.touchScreen && panelState != -1 && Camera.mode != 0) {
            g.drawImage(BattleScreen.arrowImage, BattleScreen.buttonPositions[panelState][0], BattleScreen.buttonPositions[panelState][1], 3);
        }

        // Anchor 24 is top-right, so the mail icon ends 5 px from the right edge, with the unread
        // count drawn to its left.
        if (Game.sidePanel.unreadCount > 0 && !Game.sidePanel.isOpen) {
            g.drawImage(ChatScreen.mailIcon, Game.width - 5, 25, 24);
            Fonts.small.drawString(g, String.valueOf(Game.sidePanel.unreadCount), Game.width - 28, 27, 1, Fonts.smallShadow);
        }

        // Drawn last, so the chest grid covers the world and the HUD.
        if (this.menuOpen) {
            this.drawSlots(g);
        }
    }

    /**
     * Shows a notice for 90 with the text above the actor with the given id, if that actor exists.
     * The cooldown restarts only when none is running, so repeated warnings do not extend it.
     */
    public static void showWarning(int targetId, String text) {
        Fighter actor;
        if (targetId != -1 && (actor = ActorList.getById(targetId)) != null) {
            Notice notice = new Notice();
            notice.show(90, actor, text);
        }

        if (actionCooldown == 0) {
            actionCooldown = cooldownFrames;
        }
    }

    /**
     * A command that is not reserved, with no menu, panel or dialog up and camera mode other than
     * 0, opens chat and passes the command to it; command 10 never does. Popup handling then runs
     * in every case.
     */
    public final void onCommand(int command) {
        if (!Game.menu.visible && !Game.sidePanel.isOpen && command != 10 && Game.currentDialog == null
                && Camera.mode != 0 && Camera.mode != 0 && Game.currentDialog == null && !ChatScreen.isReservedKey(command)) {
            Game.chatMenu.input.active = true;
            Game.chatMenu.open("Chat", new MenuItem(Strings.ok(), this, 1, null), new MenuItem(Strings.close(), this, 4, null), 0);
            Game.chatMenu.show();
            Game.chatMenu.keyPressed(command);
            if (Game.touchScreen && GameGraphics.scale > 1) {
                Game.chatMenu.input.openNativeInput();
            }
        }
        super.onCommand(command);
    }

    /**
     * Before showing, it hides chat, closes dialogs and places the view 40 px to the side of the
     * player: left when direction is 2, right otherwise. On screens under 200 px tall it also
     * lifts the view 40 px. It then resets the map manager and battle screen state and clears the
     * image cache.
     */
    public final void open() {
        ChatScreen.visible = false;
        Game.closeDialog();
        if (ActorList.getPlayer().direction == 2) {
            Camera.x = ActorList.getPlayer().posX - 40 - Game.centerX;
        } else {
            Camera.x = ActorList.getPlayer().posX + 40 - Game.centerX;
        }

        Camera.y = ActorList.getPlayer().posY - Game.centerY - (Game.height < 200 ? 40 : 0);
        Camera.focus();
        super.open();
        MapManager.reset();
        if (Game.battleScreen != null) {
            BattleScreen.clearBombs();
            Game.battleScreen.reset();
        }

        ImageDrawer.clearCache();
    }

    /**
     * Asks the player to accept a challenge from the given user id, sending 11114 on accept and 4
     * on decline; nothing shows if that user has no actor.
     */
    public final void confirmChallenge(int id) {
        Fighter fighter;
        if ((fighter = ActorList.getByUserId(id)) != null) {
            Game.showConfirm(new StringBuffer(String.valueOf(fighter.name)).append(Strings.challengeSuffix).toString(), new MenuItem(Strings.accept(), this, 11114, fighter), new MenuItem(Strings.decline(), this, 4, fighter));
        }
    }

    /**
     * Runs menu and dialog commands by number; obj carries the Fighter for player-related
     * commands. Each block is a separate if, but since action holds one value, only the matching
     * block does anything.
     */
    public final void handleAction(int action, Object obj) {
        if (action == 1) {
            String text;
            // Empty text is not sent; the dialog closes either way.
            if (!(text = Game.chatMenu.input.getText()).equals("")) {
                PacketSender.getInstance().sendChat(text);
            }

            if (text.equals("dis")) {
                Settings.getInstance().close();
            }

            Game.closeDialog();
        }

        if (action == 2) {
            Fighter fighter = (Fighter) obj;
            // The challenge prompt appears only while the fighter is still in the actor list, and
            // accepting sends command 3.
            if (ActorList.indexOf(fighter.userId) != -1) {
                Game.showConfirm(new StringBuffer("Người chơi ").append(fighter.name).append(" muốn thách đấu với bạn").toString(), new MenuItem(Strings.accept(), this, 3, null), new MenuItem(Strings.decline(), this, 4, null));
            }
        }

        if (action == 3) {
            PacketSender.getInstance().sendAcceptChallenge();
            Game.closeDialog();
        }

        if (action == 4) {
            Game.closeDialog();
        }

        if (action == 5) {
            Game.sidePanel.hide();
            Game.closeDialog();
        }

        // Commands 6 and 11113 send challenge type 0 for a non-null fighter, and 6 also closes the
        // dialog; 11114 sends type 1 after the confirmation from confirmChallenge.
        if (action == 6) {
            Fighter fighter;
            if ((fighter = (Fighter) obj) != null) {
                PacketSender.getInstance().sendChallenge((byte) 0, fighter.userId, (byte) -1, -1);
            }

            Game.closeDialog();
        }

        if (action == 7) {
            Fighter fighter = (Fighter) obj;
            int index;
            // The team request sends the fighter's actor index as a byte, and only when the
            // fighter is found.
            if ((index = ActorList.indexOf(fighter.userId)) != -1) {
                PacketSender.getInstance().sendJoinTeam((byte) index);
            }

            Game.closeDialog();
        }

        if (action == 11113) {
            Fighter fighter;
            if ((fighter = (Fighter) obj) != null) {
                PacketSender.getInstance().sendChallenge((byte) 0, fighter.userId, (byte) -1, -1);
            }
        }

        if (action == 11114) {
            Game.closeDialog();
            Fighter fighter;
            if ((fighter = (Fighter) obj) == null) {
                return;
            }

            PacketSender.getInstance().sendChallenge((byte) 1, fighter.userId, (byte) -1, -1);
        }

        if (action == 8) {
            // Sends the menu index minus one, so entry 3 selects map 2.
            PacketSender.getInstance().sendSelectMap((byte) (Game.menu.selectedIndex - 1));
            PointerState.target = null;
        }

        if (action == 9) {
            Fighter fighter = (Fighter) obj;
            PacketSender.getInstance().requestPlayerInfo(fighter.userId);
        }

        if (action == 10) {
            Fighter fighter;
            if ((fighter = (Fighter) obj) != null) {
                PacketSender.getInstance().sendFriendAction((byte) 1, fighter.userId);
            }

            MessageBox.start();
        }

        if (action == 11) {
            PointerState.target = null;
            MessageBox.start();
            PacketSender.getInstance().requestRooms();
        }

        if (action == 12) {
            PointerState.target = null;
            MessageBox.start();
            PacketSender.getInstance().requestRanking();
        }

        if (action == 13) {
            PointerState.target = null;
            // Team selection runs only when the current option row has exactly four entries.
            if (Pause.options[Pause.index].length == 4) {
                Pause.prepare();
                Pause.selectTeam((byte) 0);
            }
        }

        if (action == 14) {
            PointerState.target = null;
            if (Pause.options[Pause.index].length == 4) {
                Pause.prepare();
                Pause.selectTeam((byte) 1);
            }
        }

        if (action == 15) {
            PointerState.target = null;
            Game.sidePanel.openQuests();
            Game.sidePanel.show();
        }

        if (action == 16) {
            PointerState.target = null;
            Pause.prepare();
            Pause.openCreate();
        }

        if (action == 17) {
            PointerState.target = null;
            PacketSender.getInstance().sendJoinRoom((byte) -1);
            MessageBox.start();
        }

        if (action == 18) {
            PointerState.target = null;
            PacketSender.getInstance().requestEvents();
            MessageBox.start();
        }

        // All five entries send command 23, which tells them apart by Game.menu.selectedIndex: 0
        // for a random match, 1 to 4 for team size.
        if (action == 19) {
            ItemList modes = new ItemList("menu");
            modes.addElement(new MenuItem(Strings.randomMatch(), this, 23, null));
            modes.addElement(new MenuItem("1 VS 1", this, 23, null));
            modes.addElement(new MenuItem("2 VS 2", this, 23, null));
            modes.addElement(new MenuItem("3 VS 3", this, 23, null));
            modes.addElement(new MenuItem("4 VS 4", this, 23, null));
            Game.menu.show(modes);
        }

        if (action == 20) {
            PointerState.target = null;
            // Play is refused when any equipped item has durability of 0 or less, or when an
            // avenger player has no avenger energy left.
            if (hasBrokenEquipment()) {
                Game.showMessage("Cần sửa trang bị trước khi chơi.");
            } else if (ActorList.getPlayer().avenger != 0 && MyMidlet.account.avengerEnergy <= 0) {
                Game.showMessage("Năng lượng avenger đã cạn");
            } else {
                Session.getInstance().reset();
                ChatScreen.visible = false;
                Pause.waiting = true;
                BattleScreen.offlineMode = true;
                BattleScreen.chatList.removeAllElements();
                Game.showWaiting(Strings.pleaseWait());
                PacketSender.getInstance().sendStartGame();
            }
        }

        if (action == 21) {
            PointerState.target = null;
            Pause.bossMode = true;
            PacketSender.getInstance().requestBoss();
            MessageBox.start();
        }

        if (action == 22) {
            PointerState.target = null;
            Pause.prepare();
            Pause.openJoin();
        }

        if (action == 23) {
            Game.sidePanel.hide();
            Game.closeDialog();
            PointerState.target = null;

            if (hasBrokenEquipment()) {
                Game.showMessage("Cần sửa trang bị trước khi chơi.");
            } else if (ActorList.getPlayer().avenger != 0 && MyMidlet.account.avengerEnergy <= 0) {
                Game.showMessage("Năng lượng avenger đã cạn");
            } else {
                int mode;
                // Index 0 asks for quick play; any other index starts a match of that size, so "2
                // VS 2" passes 2.
                if ((mode = Game.menu.selectedIndex) == 0) {
                    MapManager.players.removeAllElements();
                    PacketSender.getInstance().sendQuickPlay((byte) 0, (byte) -1, null);
                    MessageBox.start();
                } else {
                    MapManager.teams.removeAllElements();
                    MapManager.players.removeAllElements();
                    Pause.prepare();
                    Pause.start((byte) mode);
                }
            }
        }

        if (action == 26) {
            Pause.prepare();
            Pause.openHelp();
        }

        if (action == 27) {
            // Toggles sound and stores it as 1 for disabled and 0 for enabled.
            Client.soundDisabled = !Client.soundDisabled;
            Diagnostics.saveSetting("dissound", Client.soundDisabled ? 1 : 0);
        }

        // Flips the stored graphics setting; turning it on also stores effect = 1. The alert's OK
        // sends 29, which exits so the new setting takes hold on restart.
        if (action == 28) {
            boolean highGraphics = ResourceLoader.getSetting("graphic") == 1;
            boolean enable = !highGraphics;

            if (enable) {
                Diagnostics.saveSetting("effect", 1);
            }

            Diagnostics.saveSetting("graphic", enable ? 1 : 0);
            Game.showAlert("Vui lòng khởi động lại game để thay đổi cấu hình", new MenuItem(Strings.ok(), this, 29, null));
        }

        if (action == 29) {
            MyMidlet.exitApp();
        }

        if (action == 30) {
            PointerState.target = null;
            PacketSender.getInstance().requestNews();
        }

        if (action == 31) {
            PointerState.target = null;
            Settings.getInstance().close();
            LoginScreen.getInstance().reset();
            LoginScreen.getInstance().show();
        }

        // Closes the chest menu and removes the centre button.
        if (action == 32) {
            this.menuOpen = false;
            this.centerButton = null;
        }

        // Opens the chest under the cursor, so selectedSlot must be 0..8. On key devices the
        // button is then replaced with a command-32 button, so the same centre key closes the menu
        // next.
        if (action == 33) {
            this.slotStates[this.selectedSlot] = 1;
            PacketSender.getInstance().sendExitGame();
            MessageBox.start();
            this.slotChosen = true;
            if (!Game.touchScreen) {
                this.closeButton = new MenuItem("Đóng", this, 32, null);
                this.closeButton.visible = true;
                this.closeButton.x = Game.width / 2 - buttonWidth / 2;
                int top = this.screenHeight - 96 >> 1;
                this.closeButton.y = top + 110;
            }

            this.centerButton = this.closeButton;
        }
    }

    /**
     * Returns true as soon as any non-null equipment piece has durability of 0 or less; empty or
     * all-null equipment gives false.
     */
    private static boolean hasBrokenEquipment() {
        for (int x = 0; x < Fighter.equipment.length; ++x) {
            if (Fighter.equipment[x] != null && Fighter.equipment[x].durability <= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Nulls the maps, lists, chest sprite and frame table and zeroes the counters; cinitclone must
     * run again before the lists or the chest menu are used.
     */
    public static void clears() {
        groundMap = null;
        itemMap = null;

        world = null;
        chatList = null;

        nearbyPlayers = null;

        actionCooldown = 0;
        cooldownFrames = 0;

        stateA = 0;
        stateB = 0;

        chestImage = null;
        chestSprite = null;
        slotTypes = null;

        panelState = 0;
    }

    /**
     * Gives the chest-menu branch of updateButtons direct access to Popup.updateButtons, bypassing
     * this class's override.
     */
    private void superUpdateButtons() {
        super.updateButtons();
    }
}
