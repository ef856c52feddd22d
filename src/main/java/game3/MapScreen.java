/*
 * Runs the map screen, where the player walks a tiled world and picks targets among other actors
 * and npcs. loadResources builds the ground and item tile layers. tick advances npcs, short-lived
 * line effects, the world and the camera, and render draws tiles, actors, effects and a
 * screen-space HUD in that order. handleInput turns pointer and key events into target choices,
 * camera drags, tap-to-move, double-tap interaction menus and chat input. While the nine-slot
 * reward chest panel is open (open, then setRewards), it takes over input and is drawn on top.
 * Menu items report back through onCommand by integer code, and most codes send a NetSender
 * request; static lists and the chest sprite are created by initStatics and released by clears.
 */
package game3;

import game3.coreLG.Game;
import game3.coreLG.MyMidlet;

import javax.microedition.lcdui.Image;

// map screen: world rendering, target selection, chat input and the reward chest grid
public final class MapScreen extends Dialog implements ActionHandler {
    // ground layer tiles
    public static TileMap groundMap;
    // item/decoration layer tiles
    public static TileMap itemMap;
    /**
     * Fixed pool of 100 line-effect slots where null means free; tick ages and frees them and
     * render draws each one as a short white line.
     */
    private Projectile[] effects;
    /**
     * Per-screen camera, updated once per tick and then clamped to the map bounds.
     */
    private Camera camera;
    /**
     * Created fresh by every constructor call; it is not read elsewhere in this class.
     */
    public static World playerManager;
    public static MenuList chatList;
    /**
     * Npc objects shown on this map; selection, tapping, ticking and rendering all walk it, and
     * element 0 serves as the fallback route target.
     */
    public static MenuList npcList;
    // counts down after a chat bubble, restarted from sendDelay
    private static int sendCooldown;
    /**
     * Reload value for sendCooldown, set to 140 in initStatics and zeroed by clears.
     */
    private static int sendDelay;
    /**
     * Only reset to 0 by clears; this class does not read it.
     */
    public static byte mapState;
    public static byte mapStateAlt;
    /**
     * Loaded once in initStatics and sliced by chestSprite into 32x32 frames.
     */
    private static Image chestImage;
    private static SmokeSprite chestSprite;
    // frames since the last camera drag
    private int idleTicks;
    // pointer position of the previous drag step
    private int dragStartX;
    private int dragStartY;
    // consecutive drag frames observed
    private int dragFrames;
    // frame of the move-target marker
    private int pulseFrame;
    /**
     * Cycles 0 to 5, moving one step on every second frame.
     */
    private int animFrame;
    // time of the first tap of a double tap
    public long lastTapTime;
    // camera position at the first tap
    private int touchOffsetX;
    private int touchOffsetY;
    /**
     * Climbs 5 per tick and is capped at 100, so from 0 it is full after 20 ticks.
     */
    private int gauge;
    // reward chest grid state
    private boolean panelOpen;
    private boolean chestPicked;
    private boolean slotFilled;
    /**
     * Frames since the first slot finished opening; once past 30 it is pinned at 31 and one more
     * closed slot opens every input frame.
     */
    private int filledTicks;
    /**
     * Built in open and replaced after command 33; touch mode polls it directly, key mode reaches
     * it through activeButton.
     */
    private MenuItem closeButton;
    /**
     * Nine cards indexed by slot in row-major order, allocated in open, so setRewards must come
     * after open.
     */
    private Card[] rewards;
    /**
     * Set to 50 by each key move and lowered by one per input frame; while above 0 the selected
     * chest shakes in key mode.
     */
    private int moveDelay;
    // chest sprite frame by slot fill count
    private static int[] slotTiers;
    /**
     * Grid index 0 to 8 with row = slot / 3, or -1 in touch mode until a chest is tapped.
     */
    public int selectedSlot;
    // per-slot states: 0 closed, 1 opening, 2 showing reward
    private int[] slotStates = new int[9];
    /**
     * Per-slot opening progress from 0 to 5, used as an index into slotTiers to choose the chest
     * frame.
     */
    private int[] slotCounts = new int[9];
    /**
     * Counts frames while an actionCode highlight is showing and resets actionCode after 11 of
     * them.
     */
    private int ticks;
    /**
     * Index into TrainingScreen.slotPositions for the HUD focus marker, or -1 for none; codes 4, 5
     * and 6 also stop movement and drag input in handleInput.
     */
    public static int actionCode;

    static {
        // Registers the class under id 43 before the static lists and chest sprite are built, so
        // both are ready before any instance exists.
        Static.regClass(43);
        initStatics();
    }

    /**
     * The tile sheet and the 27 item images sit in static TileMap fields and load only on the
     * first call, but both tile maps are rebuilt on every call.
     */
    public final void loadResources() {
        Background.load(15);
        TrainingScreen.effectManager = new EffectList();
        Image tilesheet;
        // Caching the sheet in a static field lets later instances skip the file read.
        if (TileMap.backgroundImage == null) {
            tilesheet = Game.loadImage("/map/t0.png");
            TileMap.backgroundImage = tilesheet;
        }
        if (!Background.simpleMode && TileMap.tileImages == null) {
            // Item images come from files numbered 1 to 27, so tileImages[i] holds file i + 1;
            // render relies on this when it subtracts 1 from the image index.
            TileMap.tileImages = new Image[27];
            for (int i = 0; i < TileMap.tileImages.length; ++i) {
                tilesheet = Game.loadImage("/itemrpg/" + (i + 1) + ".png");
                TileMap.tileImages[i] = tilesheet;
            }
        }
        groundMap = new TileMap();
        groundMap.loadMap("map0");
        // Simple mode builds no item layer, and render checks itemMap for null and simpleMode
        // before drawing it.
        if (!Background.simpleMode) {
            itemMap = new TileMap();
            itemMap.loadMap("itemmap0");
        }
    }

    // steps the target selection through the other actors and the npcs
    public static int selectNextTarget(final int type) {
        // When no target id has been chosen but npcs exist, the actor target is dropped so the
        // npc-cycling branch below runs instead.
        if (World.getPlayer().targetId == -1 && npcList.size() > 0) {
            World.getPlayer().target = null;
        }
        // Actor branch: picks the first actor with index above type that is not the player and
        // whose state is not 5. Found is reset on each index, so only the first match returns.
        // Example: type 3 with live actors at 2 and 7 selects 7. With no match it routes to the
        // first npc, and returns -1 if there are none.
        if (World.getPlayer().target != null) {
            for (int i = 0; i < 100; ++i) {
                int found;
                if (i > type && World.actors[i] != null && World.actors[i] != World.getPlayer() && World.actors[i].state != 5) {
                    World.getPlayer().target = World.actors[i];
                    World.getPlayer().route = null;
                    found = i;
                }
                else {
                    found = -1;
                }
                if (found != -1) {
                    return found;
                }
            }
            if (npcList.size() > 0) {
                final Npc npc = (Npc)npcList.elementAt(0);
                World.getPlayer().route = npc;
                World.getPlayer().target = null;
                return npc.type;
            }
            return -1;
        }
        // Npc branch: currentIndex stays 0 when type matches no npc, so the cycle then moves to
        // the second npc.
        int currentIndex = 0;
        if (npcList.size() == 0) {
            return -1;
        }
        // A type of -1, or a list of one, always yields the first npc and clears any actor target.
        if (type == -1 || npcList.size() == 1) {
            final Npc npc = (Npc)npcList.elementAt(0);
            World.getPlayer().route = npc;
            World.getPlayer().target = null;
            return npc.type;
        }
        for (int i = 0; i < npcList.size(); ++i) {
            if (((Npc)npcList.elementAt(i)).type == type) {
                currentIndex = i;
                break;
            }
        }
        // Moves to the npc after the current one. Example: types [4, 9, 2] with type 9 finds index
        // 1 and returns 2. If the current npc is last, the cycle jumps to the actors from index 0.
        if (currentIndex != npcList.size() - 1) {
            for (int i = 0; i < npcList.size(); ++i) {
                if (i > currentIndex) {
                    final Npc npc2 = (Npc)npcList.elementAt(i);
                    World.getPlayer().route = npc2;
                    World.getPlayer().target = null;
                    return npc2.type;
                }
            }
            return -1;
        }
        // Past the last npc: takes the first eligible actor from index 0, and falls back to the
        // first npc if there is none.
        for (int i = 0; i < 100; ++i) {
            int found;
            if (World.actors[i] != null && World.actors[i] != World.getPlayer() && World.actors[i].state != 5) {
                World.getPlayer().target = World.actors[i];
                World.getPlayer().route = null;
                found = i;
            }
            else {
                found = -1;
            }
            if (found != -1) {
                return found;
            }
        }
        if (npcList.size() > 0) {
            final Npc npc3 = (Npc)npcList.elementAt(0);
            World.getPlayer().route = npc3;
            World.getPlayer().target = null;
            return npc3.type;
        }
        return -1;
    }

    public static int selectNearestTarget() {
        // Count marks the first non-null npc so its distance seeds the minimum.
        int count = 0;
        int nearestDistance = 0;
        int nearestIndex = 0;
        final Actor player = World.getPlayer();
        for (int j = 0; j < npcList.size(); ++j) {
            final Actor actor = (Npc)npcList.elementAt(j);
            if (actor != null) {
                ++count;
                // Euclidean distance truncated to int; with the player at (0, 0), npcs at (30, 40)
                // and (60, 0) give 50 and 60, so the first wins. Ties keep the earlier npc.
                final int distance = (int)Math.abs(Math.sqrt((player.posX - actor.posX) * (player.posX - actor.posX) + (player.posY - actor.posY) * (player.posY - actor.posY)));
                if (count == 1) {
                    nearestDistance = distance;
                    nearestIndex = j;
                }
                else if (distance < nearestDistance) {
                    nearestDistance = distance;
                    nearestIndex = j;
                }
            }
        }
        // Routes the player to the nearest npc and returns its type rather than its list index.
        if (count > 0) {
            World.getPlayer().route = (Npc)npcList.elementAt(nearestIndex);
            World.getPlayer().target = null;
            return ((Npc)npcList.elementAt(nearestIndex)).type;
        }
        // With no npcs, both target and route are cleared and -1 is returned.
        World.getPlayer().target = null;
        World.getPlayer().route = null;
        return -1;
    }

    public static void initStatics() {
        chatList = new MenuList("chatList");
        npcList = new MenuList("vNpc");
        // One hundred forty is the number of ticks a chat bubble blocks the next cooldown restart.
        MapScreen.sendDelay = 140;
        MapScreen.chestImage = Game.loadImage("/gui2/chest.png");
        MapScreen.chestSprite = new SmokeSprite(MapScreen.chestImage, 32, 32);
        // Six entries cover slotCounts 0 to 5: counts 0 to 1 draw frame 0, 2 to 3 frame 1 and 4 to
        // 5 frame 2.
        MapScreen.slotTiers = new int[] { 0, 0, 1, 1, 2, 2 };
        // Starts with no HUD highlight; clears uses 0 instead, so initStatics must run again to
        // restore -1.
        MapScreen.actionCode = -1;
    }

    public MapScreen() {
        // Every screen instance resets the shared World and allocates a fresh actor array of
        // World.maxActors.
        playerManager = new World();
        World.reset();
        World.actors = new Actor[World.maxActors];
        this.effects = new Projectile[100];
        Camera.state = 1;
        this.camera = new Camera();
        Camera.startShake();
        boolean touchMode = Game.isTouchMode;
        // HUD anchor points in screen coordinates, used by render to place the focus marker at
        // slotPositions[actionCode]. Entries 0 to 11 are pairs measured from screen edges, and
        // entries 12 to 16 are empty arrays.
        TrainingScreen.slotPositions = new int[][] { { Dialog.screenWidth - 58, 12 }, { Dialog.screenWidth - 14, 10 }, { Dialog.screenWidth - 16, 12 }, { 13, 9 }, { Dialog.screenWidth - 19, Dialog.screenHeight - 17 }, { 17, Dialog.screenHeight - 17 }, { 49, Dialog.screenHeight - 17 }, { Dialog.screenWidth - 58, 12 }, { Dialog.screenWidth - 20, Dialog.screenHeight - 53 }, { Dialog.screenWidth - 50, Dialog.screenHeight - 40 }, { Dialog.screenWidth - 17, 12 }, { 29, 130 }, new int[0], new int[0], new int[0], new int[0], new int[0] };
    }

    // processes local input across directions and touches
    public final void handleInput() {
        // Input is ignored until a local player exists, because almost every branch below
        // dereferences it.
        if (World.getPlayer() == null) {
            return;
        }
        // While the chest panel is open all map input is skipped, and this block always returns.
        if (this.panelOpen) {
            --this.moveDelay;
            if (moveDelay < 0) {
                this.moveDelay = 0;
            }
            // Touch mode polls the close button itself, while key mode lets the Dialog base handle
            // activeButton.
            if (Game.isTouchMode) {
                if (this.closeButton != null && this.closeButton.isPressed()) {
                    this.closeButton.fire();
                }
            }
            else {
                super.handleInput();
            }
            // Once any chest has finished opening and 30 more frames have passed, the lowest-index
            // closed chest starts opening on each frame, so the rest reveal one by one.
            if (this.slotFilled) {
                ++this.filledTicks;
                if (this.filledTicks > 30) {
                    this.filledTicks = 31;
                    for (int n = 0; n < 9; ++n) {
                        if (this.slotStates[n] == 0) {
                            this.slotStates[n] = 1;
                            break;
                        }
                    }
                }
            }
            for (int n2 = 0; n2 < 9; ++n2) {
                // Each opening chest counts up every frame and switches to showing its reward when
                // the count passes 5. From 0 this takes six frames, and the count is clamped back
                // to 5 to stay inside slotTiers.
                if (this.slotStates[n2] == 1 && ++this.slotCounts[n2] > 5) {
                    this.slotCounts[n2] = 5;
                    this.slotStates[n2] = 2;
                    this.slotFilled = true;
                }
            }
            // Key navigation and tap picking stop after one chest has been chosen.
            if (!this.chestPicked) {
                // move up
                if (Game.keyPressed[2]) {
                    this.moveDelay = 50;
                    // Up and down move one row and wrap around the 3x3 grid. Example: slot 1 minus
                    // 3 gives -2, plus 9 gives 7, which is the bottom of the same column.
                    this.selectedSlot -= 3;
                    if (this.selectedSlot < 0) {
                        this.selectedSlot += 9;
                    }
                    // The key flag is cleared here so a held key moves the selection only once.
                    Game.keyPressed[2] = false;
                }
                // move down
                if (Game.keyPressed[8]) {
                    this.moveDelay = 50;
                    this.selectedSlot += 3;
                    if (this.selectedSlot > 8) {
                        this.selectedSlot -= 9;
                    }
                    Game.keyPressed[8] = false;
                }
                // move left
                if (Game.keyPressed[4]) {
                    this.moveDelay = 50;
                    // Left and right step through the slots in row-major order, wrapping between 0
                    // and 8 across row ends.
                    --this.selectedSlot;
                    if (this.selectedSlot < 0) {
                        this.selectedSlot = 8;
                    }
                    Game.keyPressed[4] = false;
                }
                // move right
                if (Game.keyPressed[6]) {
                    this.moveDelay = 50;
                    ++this.selectedSlot;
                    if (this.selectedSlot > 8) {
                        this.selectedSlot = 0;
                    }
                    Game.keyPressed[6] = false;
                }
                // The 96x96 grid is centred on the screen. A chest cell is 32 pixels, so row r
                // starts at top + r * 32.
                final int left = Dialog.screenWidth - 96 >> 1;
                final int top = Dialog.screenHeight - 96 >> 1;
                for (int row = 0; row < 3; ++row) {
                    int x = left;
                    for (int col = 0; col < 3; ++col) {
                        // A tap needs both the release and click flags inside the cell. The pick
                        // marks the chest as opening, sends the request, blocks for the reply and
                        // locks further picks.
                        if (Game.pointerReleased && Game.isPointerIn(x, top + (row << 5), 32, 32) && Game.pointerClicked) {
                            this.selectedSlot = col + row * 3;
                            this.slotStates[this.selectedSlot] = 1;
                            Game.pointerClicked = false;
                            Game.pointerReleased = false;
                            NetSender.getInstance().sendDisconnect();
                            GameState.waitResponse();
                            this.chestPicked = true;
                            return;
                        }
                        x += 32;
                    }
                }
            }
            return;
        }
        // Released-pointer hot zones are checked first, and each one consumes the release and
        // returns: the mail badge at top right (only with unread mail), the list strip at top left
        // and the chat box at top right.
        if (Game.pointerReleased) {
            if (Game.messagePanel.unreadCount > 0 && !Game.messagePanel.isOpen) {
                if (Game.isPointerIn(Game.canvasWidth - 30, 20, 30, 30) && Game.pointerClicked) {
                    Game.pointerClicked = false;
                    Game.messagePanel.openUnread();
                    Game.messagePanel.show();
                    Game.pointerReleased = false;
                    return;
                }
            }
            if (Game.isPointerIn(0, 0, 26, 66) && !Game.messagePanel.isOpen) {
                Game.messagePanel.openList();
                Game.messagePanel.show();
                // Code 3 makes render draw the focus marker at slotPositions[3] until tick clears
                // it.
                MapScreen.actionCode = 3;
                Game.pointerReleased = false;
                return;
            }
            if (Game.isPointerIn(Dialog.screenWidth - 35, 0, 35, 20)) {
                // open chat input
                if (Game.activeDialog == null) {
                    (Game.chatInput = new Request()).setup("Chat", new MenuItem(Strings.ok(), this, 1, null), new MenuItem(Strings.cancel(), this, 4, null), 0);
                    Game.chatInput.show();
                    // On zoomed touch screens the platform text editor is opened at once.
                    if (Game.isTouchMode && GameGraphics.zoom > 1) {
                        Game.chatInput.textField.openNativeEditor();
                    }
                    MapScreen.actionCode = 1;
                }
                Game.pointerReleased = false;
                return;
            }
        }
        if (Game.pointerClicked) {
            // tap on an npc
            for (int i = 0; i < MapScreen.npcList.size(); ++i) {
                Npc npc;
                boolean checkActor = Format.inRect(Game.pointerX + Camera.cameraX, Game.pointerY + Camera.cameraY, (npc = (Npc)MapScreen.npcList.elementAt(i)).posX - 10, npc.posY - 40, 20, 40);
                if (checkActor) {
                    World.getPlayer().target = null;
                    World.getPlayer().route = npc;
                    // For npcs, targetId holds the npc type rather than a list index.
                    World.getPlayer().targetId = npc.type;
                }
                if (checkActor) {
                    Game.pointerClicked = false;
                    break;
                }
            }
            // tap on another player
            for (int j = 0; j < 100; ++j) {
                if (World.actors[j] != null && !World.actors[j].isLocal) {
                    Actor actor;
                    boolean checkActor2 = Format.inRect(Game.pointerX + Camera.cameraX, Game.pointerY + Camera.cameraY, (actor = World.actors[j]).posX - 10, actor.posY - 40, 20, 40);
                    if (checkActor2) {
                        World.getPlayer().route = null;
                        World.getPlayer().target = actor;
                        World.getPlayer().targetId = actor.teamId;
                    }
                    if (checkActor2) {
                        Game.pointerClicked = false;
                        break;
                    }
                }
            }
        }
        // The player's own input handling runs before the action-code check, so it still runs
        // while codes 4, 5 or 6 block the rest.
        World.getPlayer().handleInputRemote();
        if (MapScreen.actionCode == 5 || MapScreen.actionCode == 6 || MapScreen.actionCode == 4) {
            return;
        }
        if (Game.isTouchMode) {
            // A pending release or charge on the player takes priority over camera dragging and
            // tap-to-move.
            if (World.getPlayer().releaseReady) {
                return;
            }
            if (World.getPlayer().chargeRequested) {
                return;
            }
            // A fresh press sets the drag baseline and resets the drag frame count.
            if (Game.pointerPressed) {
                Game.pointerPressed = false;
                this.dragFrames = 0;
                this.dragStartX = Game.pointerX;
                this.dragStartY = Game.pointerY;
            }
            // dragging pans the camera
            if (Game.pointerDragged) {
                final int lastMouseDragOrMovingX = Game.pointerX - this.dragStartX;
                final int lastMouseDragOrMovingY = Game.pointerY - this.dragStartY;
                // Steps of 50 pixels or more on either axis are treated as jumps and ignored
                // without moving the baseline. Smaller steps pan the camera the opposite way, so
                // dragging right by 10 lowers pendingDx by 10.
                if (Math.abs(lastMouseDragOrMovingX) < 50 && Math.abs(lastMouseDragOrMovingY) < 50) {
                    this.idleTicks = 0;
                    Camera.state = 9;
                    this.dragStartX = Game.pointerX;
                    this.dragStartY = Game.pointerY;
                    ++this.dragFrames;
                    Camera.pendingDx -= lastMouseDragOrMovingX;
                    Camera.pendingDy -= lastMouseDragOrMovingY;
                }
            }
            // After more than 25 frames in drag state 9 without movement, the camera is handed
            // back through Camera.startShake.
            if (Camera.state == 9 && !Game.pointerDragged) {
                ++this.idleTicks;
                if (this.idleTicks > 25) {
                    this.idleTicks = 0;
                    Camera.startShake();
                }
            }
            // A tap sets the player's world destination. The invincible flag also makes render
            // draw the pulse marker at syncX and syncY until tick clears it after eight frames.
            if (World.getPlayer().isLivePlayer() && Game.pointerReleased && Game.pointerClicked) {
                if (!World.getPlayer().frozen) {
                    World.getPlayer().syncX = Game.pointerX + Camera.cameraX;
                    World.getPlayer().syncY = Game.pointerY + Camera.cameraY;
                    World.getPlayer().invincible = true;
                    World.getPlayer().state = 1;
                    World.getPlayer().busy = true;
                    Camera.startShake();
                }
                Game.pointerReleased = false;
            }
        }
        // double tap selects the actor or npc under the pointer
        if (Game.activeDialog == null && World.getPlayer() != null) {
            // Double-tap logic. A first tap older than 300 ms is dropped along with its press and
            // click flags.
            final long currentTimeMillis = System.currentTimeMillis();
            if (this.lastTapTime != 0L && currentTimeMillis - this.lastTapTime > 300L) {
                this.lastTapTime = 0L;
                Game.pointerPressed = false;
                final int lastX = Game.pointerX;
                final int lastY = Game.pointerY;
                Game.pointerClicked = false;
            }
            if (Game.pointerReleased) {
                // A second release within 300 ms hit-tests using the camera position saved at the
                // first tap. The loops do not break, so the last hit wins and npcs are checked
                // after actors, each match opening the interaction menu.
                if (currentTimeMillis - this.lastTapTime < 300L) {
                    this.lastTapTime = 0L;
                    final int tapX = Game.pointerX + this.touchOffsetX;
                    final int tapY = Game.pointerY + this.touchOffsetY;
                    for (int k = 0; k < World.actors.length; ++k) {
                        if (World.actors[k] != null && Format.inRect(tapX, tapY, World.actors[k].posX - 10, World.actors[k].posY - 40, 20, 40)) {
                            World.getPlayer().target = World.actors[k];
                            World.getPlayer().route = null;
                            World.getPlayer().targetId = k;
                            Actor.openInteractMenu();
                        }
                    }
                    for (int l = 0; l < MapScreen.npcList.size(); ++l) {
                        final Npc npc2 = (Npc)MapScreen.npcList.elementAt(l);
                        if (npc2 != null && Format.inRect(tapX, tapY, npc2.posX - 10, npc2.posY - 40, 20, 40)) {
                            World.getPlayer().target = null;
                            World.getPlayer().route = npc2;
                            World.getPlayer().targetId = npc2.type;
                            Actor.openInteractMenu();
                        }
                    }
                }
                else {
                    // A first release records the time and the camera position for the next tap.
                    this.lastTapTime = currentTimeMillis;
                    this.touchOffsetX = Camera.cameraX;
                    this.touchOffsetY = Camera.cameraY;
                }
                Game.pointerReleased = false;
            }
        }
        // Key 12 opens the message list and then leaves this screen via Dialog.back.
        if (Game.keyPressed[12]) {
            Game.messagePanel.openList();
            Game.messagePanel.show();
            Dialog.back();
            return;
        }
        super.handleInput();
    }

    public final void tick() {
        // Per-frame update order: background, npcs, HUD highlight timer, tap marker, cooldown,
        // gauge, effects, world, effects managers, then the camera and its clamp.
        Background.update();
        Background.animate();
        for (int i = 0; i < MapScreen.npcList.size(); ++i) {
            ((Npc)MapScreen.npcList.elementAt(i)).update();
        }
        // Any highlight code except 4 reverts to -1 after 11 ticks; code 4 stays until something
        // else changes it.
        if (MapScreen.actionCode != -1 && MapScreen.actionCode != 4) {
            ++this.ticks;
            if (this.ticks > 10) {
                this.ticks = 0;
                MapScreen.actionCode = -1;
            }
        }
        // The tap marker lasts 8 ticks; when pulseFrame wraps past 7 the invincible flag is
        // cleared, which hides the marker.
        if (World.getPlayer().invincible) {
            World.getPlayer().aimLocked = false;
            ++this.pulseFrame;
            if (this.pulseFrame > 7) {
                this.pulseFrame = 0;
                World.getPlayer().invincible = false;
            }
        }
        if (MapScreen.sendCooldown > 0) {
            --MapScreen.sendCooldown;
        }
        if (this.gauge < 100) {
            this.gauge = this.gauge + 5;
        }
        if (this.gauge > 100) {
            this.gauge = 100;
        }
        if (Game.frameCount % 2 == 0) {
            ++this.animFrame;
            if (this.animFrame > 5) {
                this.animFrame = 0;
            }
        }
        // Each effect's owner field acts as a remaining-life counter. Example: owner 3 updates for
        // three ticks down to 0, the fourth tick sets alive, and the fifth frees the slot.
        for (int j = 0; j < this.effects.length; ++j) {
            if (this.effects[j] != null) {
                if (this.effects[j].alive) {
                    this.effects[j] = null;
                }
                else {
                    final Projectile projectile = this.effects[j];
                    if (projectile.owner <= 0) {
                        projectile.alive = true;
                    }
                    else {
                        projectile.update();
                        if (projectile.owner > 0) {
                            --projectile.owner;
                        }
                    }
                }
            }
        }
        World.updateAll();
        TrainingScreen.effectManager.update();
        EffectManager.updateEffects();
        this.camera.update();
        // Keeps the camera 24 pixels inside the map's pixel bounds on the left, right and bottom,
        // with 0 as the top limit.
        Camera.clampCamera(24, TileMap.pixelWidth - 24, 0, TileMap.pixelHeight - 24);
    }

    /**
     * Prepares the chest panel. In key mode the button fires command 33 (pick the selected chest);
     * in touch mode it fires 32 (close).
     */
    public final void open() {
        if (!Game.isTouchMode) {
            this.closeButton = new MenuItem("\u004d\u1edf", this, 33, null);
        }
        else {
            this.closeButton = new MenuItem("\u0110\u00f3ng", this, 32, null);
        }
        this.closeButton.enabled = true;
        // The button is centred horizontally and placed 110 pixels below the top of the grid, just
        // under its 96-pixel height.
        this.closeButton.x = Game.canvasWidth / 2 - Dialog.buttonWidth / 2;
        this.closeButton.y = (Dialog.screenHeight - 96 >> 1) + 110;
        this.panelOpen = true;
        this.chestPicked = false;
        this.slotFilled = false;
        this.filledTicks = 0;
        // Fresh arrays clear any chest states, counts and rewards from an earlier panel.
        this.slotStates = new int[9];
        this.slotCounts = new int[9];
        this.rewards = new Card[9];
        if (Game.isTouchMode) {
            // Touch mode starts with nothing highlighted, while key mode keeps the previous
            // selection.
            this.selectedSlot = -1;
        }
        this.activeButton = this.closeButton;
    }

    /**
     * Copies exactly nine cards, so a shorter array throws. It must follow open, which allocates
     * rewards.
     */
    public final void setRewards(final Card[] cards) {
        for (int i = 0; i < 9; ++i) {
            this.rewards[i] = cards[i];
        }
    }

    private void drawSlots(final GameGraphics graphics) {
        // Uses the same centred origin as the tap hit test in handleInput, so drawn cells and tap
        // cells line up.
        final int left = Dialog.screenWidth - 96 >> 1;
        final int top = Dialog.screenHeight - 96 >> 1;
        // The panel is 106 pixels square, framing the 96-pixel grid with a small margin.
        Dialog.drawAltPanel(graphics, left - 3, 1 + top, 106, 106);
        for (int i = 0; i < 3; ++i) {
            int x = left;
            for (int j = 0; j < 3; ++j, x += 32) {
                final int slot = j + i * 3;
                int shake = 0;
                // Chests that are opening, and the key-selected chest right after a move, jitter
                // by 0, +1, -1 pixels in step with frameCount mod 3.
                if (this.slotStates[slot] == 1 || (!Game.isTouchMode && this.moveDelay > 0 && this.selectedSlot == slot)) {
                    if (Game.frameCount % 3 == 0) {
                        shake = 0;
                    }
                    else if (Game.frameCount % 3 == 1) {
                        shake = 1;
                    }
                    else {
                        shake = -1;
                    }
                }
                // The chest frame follows slotCounts through slotTiers, so it advances as the
                // chest counts from 0 to 5.
                MapScreen.chestSprite.drawFrame(MapScreen.slotTiers[this.slotCounts[slot]], x + shake, top + (i << 5), 0, 0, graphics, false);
                // The focus image blinks, showing on two out of every five frames (mod values 3
                // and 4) and centred in the cell by anchor 3.
                if (slot == this.selectedSlot && Game.frameCount % 5 > 2) {
                    graphics.drawImage(TrainingScreen.focusImage, x + 1 + 15, top + (i << 5) + 5 + 15, 3);
                }
                if (this.slotStates[slot] == 2) {
                    final Card card = this.rewards[slot];
                    if (card != null) {
                        Renderer.drawIcon(graphics, card.item.icon, x + 16, top + (i << 5) + 16, 0, 3, true);
                        // Stack counts appear only when above 1, drawn in the bitmap or outlined
                        // font to match the client's font mode.
                        if (this.rewards[slot].count > 1) {
                            if (Client.fontMode == Client.bitmapFont) {
                                Fonts.bitmapFont.drawString(graphics, String.valueOf(this.rewards[slot].count), x + 22, top + (i << 5) + 30, 2);
                            }
                            else {
                                Fonts.smallFont.drawBordered(graphics, String.valueOf(this.rewards[slot].count), x + 22, top + (i << 5) + 30, 2, Fonts.outlineFont);
                            }
                        }
                    }
                }
            }
        }
        this.closeButton.draw(graphics);
    }

    public final void render(final GameGraphics graphics) {
        // The screen is cleared to black first because the tile layers may not cover the whole
        // view.
        graphics.setColor(0);
        graphics.fillRect(0, 0, Dialog.screenWidth, Dialog.screenHeight);
        Background.draw(graphics);
        if (!Game.messagePanel.isOpen) {
            Game.drawBackground(graphics);
        }
        // From here drawing uses world coordinates through the camera translation, which is undone
        // before the HUD.
        Camera.applyCamera(graphics);
        if (MapScreen.groundMap != null) {
            final TileMap groundMap = MapScreen.groundMap;
            if (groundMap.tileData != null) {
                try {
                    // Ground values are 1-based with 0 as empty. Tile t is cut from a vertical
                    // strip of 24-pixel cells, so value 3 reads source y 48. Index errors are
                    // caught so drawing simply stops.
                    for (int i = 0; i < TileMap.viewCols; ++i) {
                        for (int j = 0; j < TileMap.viewRows; ++j) {
                            final int tile = groundMap.tileData[j * TileMap.mapCols + i] - 1;
                            if (tile != -1) {
                                graphics.drawRegion(TileMap.backgroundImage, 0, tile * 24, 24, 24, 0, i * 24, j * 24, 0);
                            }
                        }
                    }
                }
                catch (Exception ex) { }
            }
        }
        if (!Background.simpleMode && MapScreen.itemMap != null) {
            final TileMap itemMap = MapScreen.itemMap;
            try {
                for (int k = 0; k < TileMap.viewCols; ++k) {
                    for (int l = 0; l < TileMap.viewRows; ++l) {
                        final int tile = itemMap.tileData[l * TileMap.mapCols + k] - 1;
                        // Item values 0 and 1 draw nothing. The image index equals the raw value,
                        // except 10 to 13, which map to 27, 9, 7 and 10. Example: raw 12 draws
                        // tileImages[6].
                        if (tile != -1 && tile - 1 >= 0) {
                            int imageIndex = tile + 1;
                            switch (imageIndex) {
                                case 10: {
                                    imageIndex = 27;
                                    break;
                                }
                                case 11: {
                                    imageIndex = 9;
                                    break;
                                }
                                case 12: {
                                    imageIndex = 7;
                                    break;
                                }
                                case 13: {
                                    imageIndex = 10;
                                    break;
                                }
                            }
                            // Anchor 36 is BOTTOM|LEFT, so each item stands on the bottom edge of
                            // its cell and tall images reach up into the row above.
                            graphics.drawImage(TileMap.tileImages[imageIndex - 1], k * 24, l * 24 + 24, 36);
                        }
                    }
                }
            }
            catch (Exception ex2) { }
        }
        if (MapScreen.npcList.size() > 0) {
            for (int i = 0; i < MapScreen.npcList.size(); ++i) {
                Npc npc;
                if ((npc = (Npc)MapScreen.npcList.elementAt(i)) != null) {
                    npc.renderAll(graphics);
                }
            }
        }
        for (int i = 0; i < this.effects.length; ++i) {
            if (this.effects[i] != null) {
                final Projectile projectile = this.effects[i];
                // The interpolated position is stored in hp (x) and kind (y). Example: originX 100
                // with progress at half of defaultScale gives x 150.
                projectile.hp = projectile.originX * projectile.progress / Mover.defaultScale + projectile.originX;
                projectile.kind = projectile.originY * projectile.progress / Mover.defaultScale + projectile.originY;
                // The segment end is offset by 5 times cos or sin of the effect's ticks, shifted
                // right by 10, so the line turns as ticks change.
                final int endX = projectile.hp + (5 * Format.cos(projectile.ticks) >> 10);
                final int endY = projectile.kind + (5 * Format.sin(projectile.ticks) >> 10);
                graphics.setColor(16777215);
                graphics.drawLine(projectile.hp, projectile.kind, endX, endY);
            }
        }
        World.drawAll(graphics);
        if (World.getPlayer() != null && World.getPlayer().invincible) {
            // The tap marker alternates between two images on the parity of pulseFrame.
            graphics.drawImage(TrainingScreen.smallImages[this.pulseFrame % 2], World.getPlayer().syncX, World.getPlayer().syncY, 3);
        }
        for (int i = 0; i < Game.overlays.size(); ++i) {
            final Overlay overlay = (Overlay)Game.overlays.elementAt(i);
            // Field overlays are skipped in this pass.
            if (!(overlay instanceof Field)) {
                ((Overlay)Game.overlays.elementAt(i)).draw(graphics);
            }
        }
        EffectManager.drawOverlayEffects(graphics);
        TrainingScreen.effectManager.draw(graphics);
        // HUD
        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
        graphics.setClip(0, 0, Dialog.screenWidth, Dialog.screenHeight);
        final Fonts font = Fonts.smallFont;
        final Fonts shadow = Fonts.shadowFont;
        final int centerX = Game.halfWidth;
        // Coin and gem texts sit on either side of the screen centre, each next to its icon.
        graphics.drawImage(ListPanel.arrowUp, centerX - 50, 2, 0);
        font.drawBordered(graphics, MyMidlet.profile.coinText, centerX - 28, 4, 0, shadow);
        graphics.drawImage(ListPanel.arrowDown, centerX + 40, 2, 0);
        font.drawBordered(graphics, MyMidlet.profile.gemText, centerX + 62, 4, 0, shadow);
        if (Game.isTouchMode) {
            graphics.drawImage(TrainingScreen.moveImage, 0, Dialog.screenHeight, Format.bottomLeft);
            graphics.drawImage(TrainingScreen.shotImage, Dialog.screenWidth, Dialog.screenHeight, Format.bottomRight);
            graphics.drawImage(TrainingScreen.functionImage, Dialog.screenWidth, 0, Format.topRight);
            graphics.drawImage(TrainingScreen.listImage, 0, 0, 0);
        }
        else if (World.hasActors()) {
            // Without touch controls the list icon is drawn rotated at the bottom left, and only
            // when the world has actors.
            graphics.drawRegion(TrainingScreen.listImage, 0, 0, 35, 20, 1, 0, Dialog.screenHeight - 20, 0);
        }
        // The focus marker appears only in touch mode, when a highlight code is set and the camera
        // state is not 0.
        if (Game.isTouchMode && MapScreen.actionCode != -1 && Camera.state != 0) {
            graphics.drawImage(TrainingScreen.focusImage, TrainingScreen.slotPositions[MapScreen.actionCode][0], TrainingScreen.slotPositions[MapScreen.actionCode][1], 3);
        }
        if (Game.messagePanel.unreadCount > 0 && !Game.messagePanel.isOpen) {
            // Anchor 24 (TOP|RIGHT) puts the mail icon against the right edge, with the unread
            // count to its left.
            graphics.drawImage(Settings.mailIcon, Game.canvasWidth - 5, 25, 24);
            Fonts.tinyFont.drawBordered(graphics, String.valueOf(Game.messagePanel.unreadCount), Game.canvasWidth - 28, 27, 1, Fonts.tinyOutline);
        }
        // The chest panel is drawn last so it covers the map and the HUD.
        if (this.panelOpen) {
            this.drawSlots(graphics);
        }
    }

    public static void showBattleDialog(final int n, final String s) {
        // An index of -1 skips the bubble; otherwise the text appears above actor n for 90 units.
        if (n != -1) {
            final Actor actor = World.actorAt(n);
            if (actor != null) {
                new ChatBubble().show(90, actor, s);
            }
        }
        // The cooldown restarts only when it has run out, so bubbles during a cooldown do not
        // extend it.
        if (MapScreen.sendCooldown == 0) {
            MapScreen.sendCooldown = MapScreen.sendDelay;
        }
    }

    public final void onKey(final int n) {
        // A printable key typed on the bare map (no menu, message panel or dialog, key not 10 or a
        // system key, camera state not 0) opens chat and passes that key in as the first
        // character.
        if (!Game.menu.isOpen && !Game.messagePanel.isOpen && n != 10 && Game.activeDialog == null && Camera.state != 0 && Camera.state != 0 && Game.activeDialog == null && !Settings.isSystemKey(n)) {
            Game.chatInput.textField.active = true;
            Game.chatInput.setup("Chat", new MenuItem(Strings.ok(), this, 1, null), new MenuItem(Strings.cancel(), this, 4, null), 0);
            Game.chatInput.show();
            Game.chatInput.typeKey(n);
            if (Game.isTouchMode && GameGraphics.zoom > 1) {
                Game.chatInput.textField.openNativeEditor();
            }
        }
        super.onKey(n);
    }

    public final void enter() {
        Settings.waiting = false;
        Game.closeDialog();
        // Facing 2 places the camera so the player appears 40 pixels right of centre; other
        // facings put them 40 pixels left.
        if (World.getPlayer().facing == 2) {
            Camera.cameraX = World.getPlayer().posX - 40 - Game.halfWidth;
        }
        else {
            Camera.cameraX = World.getPlayer().posX + 40 - Game.halfWidth;
        }
        // Screens shorter than 200 pixels lower the player by another 40 pixels.
        Camera.cameraY = World.getPlayer().posY - Game.halfHeight - ((Game.canvasHeight < 200) ? 40 : 0);
        Camera.startShake();
        // The base enter runs after the camera is placed, and battle, training and renderer state
        // are reset afterwards.
        super.enter();
        BattleData.reset();
        if (Game.trainingScreen != null) {
            TrainingScreen.clearSpawned();
            Game.trainingScreen.reset();
        }
        Renderer.reset();
    }

    public final void openTradeDialog(final int n) {
        // An unknown id shows nothing. Yes (11114) and No (4) both carry the actor so onCommand
        // can read it.
        final Actor actor = World.findById(n);
        if (actor != null) {
            Game.showConfirm(actor.nameLabel + Strings.inviteSuffix, new MenuItem(Strings.yes(), this, 11114, actor), new MenuItem(Strings.no(), this, 4, actor));
        }
    }

    public final void onCommand(final int n, final Object o) {
        // Command 1 reads the chat text. Non-empty text is sent, and the exact text "dis" also
        // drops the connection; the dialog closes either way.
        if (n == 1) {
            final String text = Game.chatInput.textField.getText();
            if (!text.equals("")) {
                NetSender.getInstance().sendTradeName(text);
            }
            if (text.equals("dis")) {
                NetClient.getInstance().disconnect();
            }
            Game.closeDialog();
        }
        if (n == 2) {
            final Actor actor = (Actor)o;
            // Asks for confirmation only when World.indexOf finds the actor's idleTicks value; Yes
            // leads to command 3 and No to 4.
            if (World.indexOf(actor.idleTicks) != -1) {
                Game.showConfirm("Người chơi " + actor.nameLabel + " muốn thách đấu với bạn", new MenuItem(Strings.yes(), this, 3, null), new MenuItem(Strings.no(), this, 4, null));
            }
        }
        if (n == 3) {
            NetSender.getInstance().sendTradeAccept();
            Game.closeDialog();
        }
        if (n == 4) {
            Game.closeDialog();
        }
        if (n == 5) {
            Game.messagePanel.hide();
            Game.closeDialog();
        }
        if (n == 6) {
            final Actor actor2 = (Actor)o;
            if (actor2 != null) {
                // Commands 6 and 11113 send the same request with mode 0 for the chosen actor, but
                // only 6 closes the dialog.
                NetSender.getInstance().sendTrade((byte)0, actor2.idleTicks, (byte)(-1), -1);
            }
            Game.closeDialog();
        }
        if (n == 7) {
            final Actor actor3 = (Actor)o;
            // The lock request sends the World index as a byte and is skipped when the index is
            // -1.
            final int index = World.indexOf(actor3.idleTicks);
            if (index != -1) {
                NetSender.getInstance().sendTradeLock((byte)index);
            }
            Game.closeDialog();
        }
        if (n == 11113) {
            final Actor actor4 = (Actor)o;
            if (actor4 != null) {
                NetSender.getInstance().sendTrade((byte)0, actor4.idleTicks, (byte)(-1), -1);
            }
        }
        // Accepting an invite closes the confirm first, then sends mode 1 for the inviting actor.
        if (n == 11114) {
            Game.closeDialog();
            final Actor actor5 = (Actor)o;
            if (actor5 == null) {
                return;
            }
            NetSender.getInstance().sendTrade((byte)1, actor5.idleTicks, (byte)(-1), -1);
        }
        if (n == 8) {
            // The menu's selected index is sent less one as a byte, so the first entry is sent as
            // -1.
            NetSender.getInstance().sendMenuConfirm((byte)(Game.menu.selectedIndex - 1));
            DetailPanel.current = null;
        }
        if (n == 9) {
            final Actor actor6 = (Actor)o;
            NetSender.getInstance().sendLookup(actor6.idleTicks);
        }
        if (n == 10) {
            final Actor actor7 = (Actor)o;
            if (actor7 != null) {
                NetSender.getInstance().sendItemQuery((byte)1, actor7.idleTicks);
            }
            GameState.waitResponse();
        }
        if (n == 11) {
            DetailPanel.current = null;
            GameState.waitResponse();
            NetSender.getInstance().sendOpen();
        }
        if (n == 12) {
            DetailPanel.current = null;
            GameState.waitResponse();
            NetSender.getInstance().sendDetails();
        }
        if (n == 13) {
            DetailPanel.current = null;
            // The team switch only applies when the current sprite group has exactly four slots.
            if (Sprites.slotGroups[Sprites.groupIndex].length == 4) {
                Sprites.reset();
                Sprites.selectTeam((byte)0);
            }
        }
        if (n == 14) {
            DetailPanel.current = null;
            if (Sprites.slotGroups[Sprites.groupIndex].length == 4) {
                Sprites.reset();
                Sprites.selectTeam((byte)1);
            }
        }
        if (n == 15) {
            DetailPanel.current = null;
            Game.messagePanel.openTab();
            Game.messagePanel.show();
        }
        if (n == 16) {
            DetailPanel.current = null;
            Sprites.reset();
            Sprites.openShop();
        }
        if (n == 17) {
            DetailPanel.current = null;
            NetSender.getInstance().sendTopRequest((byte)(-1));
            GameState.waitResponse();
        }
        if (n == 18) {
            DetailPanel.current = null;
            NetSender.getInstance().sendResetTurn();
            GameState.waitResponse();
        }
        // Builds the match-type menu; each of its five entries fires command 23, which reads the
        // picked row from Game.menu.selectedIndex.
        if (n == 19) {
            final MenuList componentList = new MenuList("menu");
            componentList.addElement(new MenuItem(Strings.vsComputer(), this, 23, null));
            componentList.addElement(new MenuItem("1 VS 1", this, 23, null));
            componentList.addElement(new MenuItem("2 VS 2", this, 23, null));
            componentList.addElement(new MenuItem("3 VS 3", this, 23, null));
            componentList.addElement(new MenuItem("4 VS 4", this, 23, null));
            Game.menu.show(componentList);
        }
        if (n == 20) {
            DetailPanel.current = null;
            // Before queueing, a broken item blocks play, and so does a non-zero actor type with
            // no energy left.
            if (hasBrokenItem()) {
                Game.showMessage("Cần sửa trang bị trước khi chơi.");
            }
            else if (World.getPlayer().actorType != 0 && MyMidlet.profile.lootX <= 0) {
                Game.showMessage("Năng lượng avenger đã cạn");
            }
            else {
                TipScreen.getInstance().enter();
                Settings.waiting = false;
                // Flags a pending match, clears training chat and shows loading before the refresh
                // request goes out.
                Sprites.matchPending = true;
                TrainingScreen.inMatch = true;
                TrainingScreen.chatList.removeAllElements();
                Game.showLoading(Strings.loading());
                NetSender.getInstance().sendRefresh();
            }
        }
        if (n == 21) {
            DetailPanel.current = null;
            Sprites.selecting = true;
            NetSender.getInstance().sendDeselect();
            GameState.waitResponse();
        }
        if (n == 22) {
            DetailPanel.current = null;
            Sprites.reset();
            Sprites.openQuests();
        }
        // Chọn kiểu đánh
        if (n == 23) {
            Game.messagePanel.hide();
            Game.closeDialog();
            DetailPanel.current = null;
            if (hasBrokenItem()) {
                Game.showMessage("Cần sửa trang bị trước khi chơi.");
            }
            else if (World.getPlayer().actorType != 0 && MyMidlet.profile.lootX <= 0) {
                Game.showMessage("Năng lượng avenger đã cạn");
            }
            else {
                // Row 0 is the computer match and is sent as an action with the request blocking.
                // Rows 1 to 4 are passed on as the team size for an N versus N match.
                final int mode = Game.menu.selectedIndex;
                if (mode == 0) {
                    BattleData.members.removeAllElements();
                    NetSender.getInstance().sendAction((byte)0, (byte)(-1), null);
                    GameState.waitResponse();
                }
                else {
                    BattleData.teams.removeAllElements();
                    BattleData.members.removeAllElements();
                    Sprites.reset();
                    Sprites.startMatch((byte)mode);
                }
            }
        }
        if (n == 26) {
            Sprites.reset();
            Sprites.openInventory();
        }
        if (n == 27) {
            // Toggles sound and saves the new value as 1 or 0 under the "dissound" key.
            Client.soundOff = !Client.soundOff;
            Format.saveInt("dissound", Client.soundOff ? 1 : 0);
        }
        if (n == 28) {
            // Flips the "graphic" setting. Turning it on (stored 1) also saves "effect" as 1, and
            // the alert's OK button fires command 29, which quits.
            final boolean b = Assets.readInt("graphic") == 1;
            final boolean b2 = !b;
            if (b2) {
                Format.saveInt("effect", 1);
            }
            Format.saveInt("graphic", (!b) ? 1 : 0);
            Game.showAlert("Vui lòng khởi động lại game để thay đổi cấu hình", new MenuItem(Strings.ok(), this, 29, null));
        }
        if (n == 29) {
            MyMidlet.quit();
        }
        if (n == 30) {
            DetailPanel.current = null;
            NetSender.getInstance().sendTradeClose();
        }
        if (n == 31) {
            DetailPanel.current = null;
            NetClient.getInstance().disconnect();
            LoginService.getInstance().reset();
            LoginService.getInstance().login();
        }
        // Closes the chest panel; handleInput and render stop treating it as open from the next
        // frame.
        if (n == 32) {
            this.panelOpen = false;
            this.activeButton = null;
        }
        if (n == 33) {
            // The key-mode pick behaves like a tap: it marks selectedSlot as opening, sends the
            // request and blocks. So selectedSlot must be 0 to 8 here.
            this.slotStates[this.selectedSlot] = 1;
            NetSender.getInstance().sendDisconnect();
            GameState.waitResponse();
            this.chestPicked = true;
            // In key mode the pick button is swapped for a close button (command 32) in the same
            // place, so the next confirm closes the panel.
            if (!Game.isTouchMode) {
                this.closeButton = new MenuItem("Đóng", this, 32, null);
                this.closeButton.enabled = true;
                this.closeButton.x = Game.canvasWidth / 2 - Dialog.buttonWidth / 2;
                this.closeButton.y = (Dialog.screenHeight - 96 >> 1) + 110;
            }
            this.activeButton = this.closeButton;
        }
    }

    private static boolean hasBrokenItem() {
        boolean b = false;
        // Returns true as soon as any non-null unit has durability 0 or less; an empty array
        // returns false.
        for (int i = 0; i < Actor.unitListC.length; ++i) {
            if (Actor.unitListC[i] != null && Actor.unitListC[i].durability <= 0) {
                b = true;
                break;
            }
        }
        return b;
    }

    public static void clears() {
        // Drops every static reference, leaving npcList and chatList null, so any method that
        // walks them needs initStatics to run again first.
        MapScreen.groundMap = null;
        MapScreen.itemMap = null;
        MapScreen.playerManager = null;
        MapScreen.chatList = null;
        MapScreen.npcList = null;
        MapScreen.sendCooldown = 0;
        MapScreen.sendDelay = 0;
        MapScreen.mapState = 0;
        MapScreen.mapStateAlt = 0;
        MapScreen.chestImage = null;
        MapScreen.chestSprite = null;
        MapScreen.slotTiers = null;
        MapScreen.actionCode = 0;
    }
}
