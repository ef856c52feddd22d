/*
 * Runs the world map screen. The screen loads tile layers, turns touch and key input into
 * targeting, camera panning, tap-to-move, double-tap action menus and chat, and advances NPCs,
 * particles, camera and timers once per onEnter call. render draws the world under the camera
 * translation and then the HUD in screen space. A separate chest-grid mode, opened by show2 and
 * filled by setSlotItems, takes over input and is drawn on top. onMenuAction dispatches numeric
 * action ids from dialogs and popups to MessageSender requests and screen changes. Most state is
 * static, so clears must be followed by cinitclone before the screen is used again.
 */
package game;

import game.coreLG.GameCore;
import game.coreLG.MyMidlet;

import javax.microedition.lcdui.Image;

/**
 * Acts as the map screen and as the ActionListener for every Dialog it creates, so each button or
 * popup entry built here comes back through onMenuAction with its action id and data object.
 */
public final class MapScreen extends DialogBase implements ActionListener{
    /**
     * Base tile layer, loaded from "map0" in load and drawn first under the camera; render skips
     * it while null.
     */
    public static TileMap groundMap;
    /**
     * Decoration layer loaded from "itemmap0"; it is only created when low graphics is off, and
     * render checks both conditions before drawing it.
     */
    public static TileMap itemMap;
    /**
     * Fixed pool of 100 particle slots; onEnter ages each entry and frees a slot two calls after
     * its kind counter reaches zero.
     */
    private Particle[] effects;
    private Camera camera;
    public static Session world;
    public static ObjectList chatList;
    public static ObjectList npcList;
    /**
     * Counts down by one per onEnter call; showToast rearms it to cooldownMax (140 after
     * cinitclone) only once it has reached zero.
     */
    private static int cooldown;
    private static int cooldownMax;
    public static byte status;
    public static byte statusAlt;
    private static Image chestImage;
    private static FrameSprite chestSprite;
    /**
     * Calls since the finger stopped dragging while Camera.mode is 9; after more than 25 such
     * calls, Camera.startShake is called and the count restarts.
     */
    private int idleTicks;
    /**
     * Last pointer position accepted as a drag step; each pan delta is measured from here and the
     * point moves with the finger.
     */
    private int dragStartX;
    private int dragStartY;
    private int dragCount;
    /**
     * Frame of the move-marker animation, 0..7; render picks one of two images by its parity, and
     * the marker is hidden when it wraps.
     */
    private int bubbleFrame;
    private int blinkFrame;
    /**
     * Time of a first tap still waiting for a second; 0 means no tap is pending, which makes the
     * next release count as a first tap.
     */
    public long holdStartTime;
    /**
     * Camera position saved at the first tap, so the second tap is hit-tested in the world
     * coordinates of the first even if the camera moved between them.
     */
    private int holdOffsetX;
    private int holdOffsetY;
    /**
     * Rises by 5 per onEnter call and is capped at 100.
     */
    private int gauge;
    /**
     * While true, processInput handles only the chest grid and returns early, and render draws the
     * grid over everything else.
     */
    private boolean gridOpen;
    /**
     * Set once a slot has been picked by tap or by action 33; it stops further key navigation and
     * tap picking until show2 runs again.
     */
    private boolean pickDone;
    /**
     * Set when any slot finishes animating; from then on slotTimer counts calls, and after 30 of
     * them one more idle slot starts animating on each call.
     */
    private boolean slotReady;
    private int slotTimer;
    private Dialog toggleButton;
    /**
     * Items shown in the nine slots, filled by setSlotItems; an icon is drawn only for slots in
     * state 2.
     */
    private Item[] slotItems;
    /**
     * Set to 50 on each key navigation step and decremented per processInput call; while positive,
     * drawGrid jitters the selected slot on non-touch devices.
     */
    private int moveCooldown;
    // Sprite frame for each opening level of a chest
    private static int[] chestFrames;
    /**
     * Grid index row*3+col, 0..8; show2 sets it to -1 on touch devices so no slot is highlighted
     * until one is tapped.
     */
    public int selectedSlot;
    /**
     * Per-slot phase: 0 idle, 1 animating (its level rises each call), 2 finished (item icon
     * drawn).
     */
    private int[] slotState = new int[9];
    /**
     * Per-slot animation level, 0..5, used as the index into chestFrames.
     */
    private int[] slotLevel = new int[9];
    /**
     * Counts onEnter calls while menuMode is set to anything other than -1 or 4; after more than
     * 10 calls, menuMode is reset to -1.
     */
    private int challengeTimer;
    /**
     * Row of TrainingScreen.menuPositions where render draws the touch focus marker; -1 means
     * none, and values 4, 5 and 6 make processInput stop after the player's own input.
     */
    public static int menuMode;
    static {
        Static.regClass(43);
        cinitclone();
    }
    /**
     * Creates the static lists, cuts the chest image into 32x32 frames and sets menuMode to -1. It
     * can be called again to rebuild what clears released.
     */
    public static void cinitclone() {
        chatList = new ObjectList("chatList");
        npcList = new ObjectList("vNpc");
        cooldownMax = 140;
        chestImage = GameCore.loadImage("/gui2/chest.png");
        chestSprite = new FrameSprite(chestImage, 32, 32);
        chestFrames = new int[] { 0, 0, 1, 1, 2, 2 };
        menuMode = -1;
    }

    /**
     * Creates a fresh Session with a fighter array of Session.maxFighters entries. The table below
     * has 17 rows: the first 12 are screen coordinates measured from the panel edges, where render
     * places the focus marker for the matching menuMode, and the last five are empty.
     */
    public MapScreen() {
        world = new Session();
        Session.init();
        Session.fighters = new Fighter[Session.maxFighters];
        effects = new Particle[100];
        Camera.mode = 1;
        camera = new Camera();
        Camera.startShake();
        final boolean isTouch = GameCore.isTouch;
        TrainingScreen.menuPositions = new int[][] { { DialogBase.panelWidth - 58, 12 }, { DialogBase.panelWidth - 14, 10 }, { DialogBase.panelWidth - 16, 12 }, { 13, 9 },
                { MapScreen.panelWidth - 19, MapScreen.panelHeight - 17 }, { 17, MapScreen.panelHeight - 17 }, { 49, MapScreen.panelHeight - 17 }, { DialogBase.panelWidth - 58, 12 },
                { MapScreen.panelWidth - 20, MapScreen.panelHeight - 53 }, { MapScreen.panelWidth - 50, MapScreen.panelHeight - 40 }, { MapScreen.panelWidth - 17, 12 }, { 29, 130 },
                new int[0], new int[0], new int[0], new int[0], new int[0] };
    }

    @Override
    public final void load() {
        Background.load(15);
        TrainingScreen.mapObjects = new MapObjects();
        if (TileMap.mapImage == null) {
            TileMap.mapImage = GameCore.loadImage("/map/t0.png");
        }
        if (!Background.lowGraphics && TileMap.tileImages == null) {
            TileMap.tileImages = new Image[27];
            for (int i = 0; i < TileMap.tileImages.length; ++i) {
                TileMap.tileImages[i] = GameCore.loadImage("/itemrpg/" + (i + 1) + ".png");
            }
        }
        (MapScreen.groundMap = new TileMap()).load("map0");
        if (!Background.lowGraphics) {
            (MapScreen.itemMap = new TileMap()).load("itemmap0");
        }
    }

    /**
     * Cycles the player's target and returns the new key to pass back in as currentRank: a fighter
     * array index or an NPC rank. Fighters are skipped when they are null, the player, or in state
     * 5. From a fighter target it moves to the next eligible fighter, then wraps to the first NPC.
     * From an NPC it moves to the next NPC in list order; after the last one it goes to the first
     * eligible fighter, or back to the first NPC. Example: NPC ranks [3,7,9] with currentRank 7
     * gives 9; currentRank 9 jumps to a fighter.
     */
    public static int findNextTarget(final int currentRank) {
        // Without a chosen target id, a leftover fighter target is dropped so the NPC branch below
        // is used.
        if (Session.getPlayer().targetId == -1 && MapScreen.npcList.size() > 0) {
            Session.getPlayer().targetFighter = null;
        }
        if (Session.getPlayer().targetFighter != null) {
            for (int i = 0; i < 100; ++i) {
                if (i > currentRank && Session.fighters[i] != null && Session.fighters[i] != Session.getPlayer() && Session.fighters[i].state != 5) {
                    Session.getPlayer().targetFighter = Session.fighters[i];
                    Session.getPlayer().targetNpc = null;
                    return i;
                }
            }
            Npc npc;
            if (MapScreen.npcList.size() > 0) {
                npc = (Npc)MapScreen.npcList.elementAt(0);
                Session.getPlayer().targetNpc = npc;
                Session.getPlayer().targetFighter = null;
                return npc.rank;
            }
            return -1;
        }
        if (MapScreen.npcList.size() == 0) {
            return -1;
        }
        // A rank of -1, or a single NPC, falls through to the first NPC; if the rank is not found
        // in the list, index stays 0 and the NPC at position 1 is chosen.
        if (currentRank != -1 && MapScreen.npcList.size() != 1) {
            int index = 0;
            for (int j = 0; j < MapScreen.npcList.size(); ++j) {
                final Npc npc2 = (Npc)MapScreen.npcList.elementAt(j);
                if (npc2.rank == currentRank) {
                    index = j;
                    break;
                }
            }
            if (index == MapScreen.npcList.size() - 1) {
                for (int k = 0; k < 100; ++k) {
                    if (Session.fighters[k] != null && Session.fighters[k] != Session.getPlayer() && Session.fighters[k].state != 5) {
                        Session.getPlayer().targetFighter = Session.fighters[k];
                        Session.getPlayer().targetNpc = null;
                        return k;
                    }
                }
                if (MapScreen.npcList.size() > 0) {
                    final Npc npc3 = (Npc)MapScreen.npcList.elementAt(0);
                    Session.getPlayer().targetNpc = npc3;
                    Session.getPlayer().targetFighter = null;
                    return npc3.rank;
                }
                return -1;
            }
            else {
                for (int k = 0; k < MapScreen.npcList.size(); ++k) {
                    if (k > index) {
                        final Npc npc3 = (Npc)MapScreen.npcList.elementAt(k);
                        Session.getPlayer().targetNpc = npc3;
                        Session.getPlayer().targetFighter = null;
                        return npc3.rank;
                    }
                }
                return -1;
            }
        }
        final Npc npc4 = (Npc)MapScreen.npcList.elementAt(0);
        Session.getPlayer().targetNpc = npc4;
        Session.getPlayer().targetFighter = null;
        return npc4.rank;
    }

    /**
     * Picks the NPC with the smallest Euclidean distance to the player. The first non-null entry
     * seeds the minimum, and ties keep the earlier entry. Example: player at (0,0) with NPCs at
     * (30,40), distance 50, and (10,0), distance 10, selects the second. With no NPC it clears
     * both targets and returns -1.
     */
    public static int findNearestNpc() {
        int validCount = 0, minDist = 0, nearestIndex = 0;
        final Fighter self = Session.getPlayer();
        for (int i = 0; i < MapScreen.npcList.size(); ++i) {
            final Fighter npc = (Npc)MapScreen.npcList.elementAt(i);
            if (npc != null) {
                ++validCount;
                final int dist = (int)Math.abs(Math.sqrt((self.x - npc.x) * (self.x - npc.x) + (self.y - npc.y) * (self.y - npc.y)));
                if (validCount == 1) {
                    minDist = dist;
                    nearestIndex = i;
                }
                else if (dist < minDist) {
                    minDist = dist;
                    nearestIndex = i;
                }
            }
        }
        if (validCount > 0) {
            Session.getPlayer().targetNpc = (Npc)MapScreen.npcList.elementAt(nearestIndex);
            Session.getPlayer().targetFighter = null;
            return ((Npc)MapScreen.npcList.elementAt(nearestIndex)).rank;
        }
        Session.getPlayer().targetFighter = null;
        Session.getPlayer().targetNpc = null;
        return -1;
    }

    @Override
    public final void processInput() {
        if (Session.getPlayer() == null) {
            return;
        }
        if (this.gridOpen) {
            --this.moveCooldown;
            if (this.moveCooldown < 0) {
                this.moveCooldown = 0;
            }
            if (GameCore.isTouch) {
                if (this.toggleButton != null && this.toggleButton.isPressed()) {
                    this.toggleButton.perform();
                }
            }
            else {
                super.processInput();
            }
            // Reveal chain: once any slot has finished, after 30 more calls the first idle slot
            // starts animating, one per call. Each animating slot reaches state 2 after six calls,
            // when its level would pass 5.
            if (this.slotReady) {
                ++this.slotTimer;
                if (this.slotTimer > 30) {
                    this.slotTimer = 31;
                    for (int i = 0; i < 9; ++i) {
                        if (this.slotState[i] == 0) {
                            this.slotState[i] = 1;
                            break;
                        }
                    }
                }
            }
            for (int i = 0; i < 9; ++i) {
                if (this.slotState[i] == 1) {
                    ++this.slotLevel[i];
                    if (this.slotLevel[i] > 5) {
                        this.slotLevel[i] = 5;
                        this.slotState[i] = 2;
                        this.slotReady = true;
                    }
                }
            }
            if (!this.pickDone) {
                // Up and down move by a row (±3) and wrap within the nine slots; left and right
                // move by one and wrap across rows, so slot 8 goes right to 0 and slot 0 goes left
                // to 8.
                if (GameCore.keys[2]) {
                    this.moveCooldown = 50;
                    this.selectedSlot -= 3;
                    if (this.selectedSlot < 0) {
                        this.selectedSlot += 9;
                    }
                    GameCore.keys[2] = false;
                }
                if (GameCore.keys[8]) {
                    this.moveCooldown = 50;
                    this.selectedSlot += 3;
                    if (this.selectedSlot > 8) {
                        this.selectedSlot -= 9;
                    }
                    GameCore.keys[8] = false;
                }
                if (GameCore.keys[4]) {
                    this.moveCooldown = 50;
                    --this.selectedSlot;
                    if (this.selectedSlot < 0) {
                        this.selectedSlot = 8;
                    }
                    GameCore.keys[4] = false;
                }
                if (GameCore.keys[6]) {
                    this.moveCooldown = 50;
                    ++this.selectedSlot;
                    if (this.selectedSlot > 8) {
                        this.selectedSlot = 0;
                    }
                    GameCore.keys[6] = false;
                }
                // Grid origin centres the 96x96 grid, and each cell is 32 px. Example: a 240x320
                // panel gives origin (72,112), so a tap at (110,150) lands in row 1, column 1,
                // which is slot 4.
                final int gridHalfW = MapScreen.panelWidth - 96 >> 1;
                final int gridHalfH = MapScreen.panelHeight - 96 >> 1;
                int startX = gridHalfW;
                for (int i = 0; i < 3; ++i) {
                    int startX2 = startX;
                    for (int j = 0; j < 3; ++j) {
                        if (GameCore.pointerReleased) {
                            final int slotX = startX2;
                            final int slotY = gridHalfH + (i << 5);
                            if (GameCore.isPointerIn(slotX, slotY, 32, 32) && GameCore.pointerActive) {
                                this.selectedSlot = j + i * 3;
                                this.slotState[this.selectedSlot] = 1;
                                GameCore.pointerActive = false;
                                GameCore.pointerReleased = false;
                                MessageSender.getInstance().sendCommand119Alt();
                                InfoPopup.show();
                                this.pickDone = true;
                                return;
                            }
                        }
                        startX2 += 32;
                    }
                }
                return;
            }
            return;
        }
        else {
            // Released-tap hotspots, in priority order: the notification badge at the top right
            // (only with pending notifications), the left strip that opens the main menu, and the
            // top-right strip that opens chat when no dialog is showing.
            if (GameCore.pointerReleased) {
                if (GameCore.mainMenu.notificationCount > 0 && !GameCore.mainMenu.isOpen && GameCore.isPointerIn(GameCore.screenWidth - 30, 20, 30, 30) && GameCore.pointerActive) {
                    GameCore.pointerActive = false;
                    GameCore.mainMenu.openNotifications();
                    GameCore.mainMenu.open();
                    GameCore.pointerReleased = false;
                    return;
                }
                if (GameCore.isPointerIn(0, 0, 26, 66) && !GameCore.mainMenu.isOpen) {
                    GameCore.mainMenu.openMain();
                    GameCore.mainMenu.open();
                    MapScreen.menuMode = 3;
                    GameCore.pointerReleased = false;
                    return;
                }
                if (GameCore.isPointerIn(MapScreen.panelWidth - 35, 0, 35, 20)) {
                    if (GameCore.currentDialog == null) {
                        (GameCore.chatPopup = new PopupMenu()).setup("Chat", new Dialog(Strings.ok(), this, 1, null), new Dialog(Strings.close(), this, 4, null), 0);
                        GameCore.chatPopup.show();
                        if (GameCore.isTouch && Attribute.zoomLevel > 1) {
                            GameCore.chatPopup.input.openNativeInput();
                        }
                        MapScreen.menuMode = 1;
                    }
                    GameCore.pointerReleased = false;
                    return;
                }
            }
            if (GameCore.pointerActive) {
                // Hit boxes are 20 px wide, centred on the unit's x, and extend 40 px above its y.
                // The pointer is converted to world coordinates by adding the camera position. The
                // fighter pass still runs after an NPC hit, so a fighter under the same point
                // replaces the NPC target.
                for (int k = 0; k < MapScreen.npcList.size(); ++k) {
                    final Npc npc = (Npc)MapScreen.npcList.elementAt(k);
                    if (DebugLog.contains(GameCore.pointerX + Camera.cameraX, GameCore.pointerY + Camera.cameraY, npc.x - 10, npc.y - 40, 20, 40)) {
                        Session.getPlayer().targetFighter = null;
                        Session.getPlayer().targetNpc = npc;
                        Session.getPlayer().targetId = npc.rank;
                        GameCore.pointerActive = false;
                        break;
                    }
                }
                for (int k = 0; k < 100; ++k) {
                    if (Session.fighters[k] != null && !Session.fighters[k].hidden) {
                        final Fighter fighter = Session.fighters[k];
                        if (DebugLog.contains(GameCore.pointerX + Camera.cameraX, GameCore.pointerY + Camera.cameraY, fighter.x - 10, fighter.y - 40, 20, 40)) {
                            Session.getPlayer().targetNpc = null;
                            Session.getPlayer().targetFighter = fighter;
                            Session.getPlayer().targetId = fighter.unitId;
                            GameCore.pointerActive = false;
                            break;
                        }
                    }
                }
            }
            Session.getPlayer().handleInput();
            if (MapScreen.menuMode == 5 || MapScreen.menuMode == 6 || MapScreen.menuMode == 4) {
                return;
            }
            if (GameCore.isTouch) {
                if (Session.getPlayer().busy) {
                    return;
                }
                if (Session.getPlayer().locked) {
                    return;
                }
                if (GameCore.pointerPressed) {
                    GameCore.pointerPressed = false;
                    this.dragCount = 0;
                    this.dragStartX = GameCore.pointerX;
                    this.dragStartY = GameCore.pointerY;
                }
                // Pans the camera against the finger. A step of 50 px or more on either axis is
                // ignored and the start point is kept, so panning only follows small per-call
                // movements.
                if (GameCore.pointerDragging) {
                    final int dx = GameCore.pointerX - this.dragStartX;
                    final int dy = GameCore.pointerY - this.dragStartY;
                    if (Math.abs(dx) < 50 && Math.abs(dy) < 50) {
                        this.idleTicks = 0;
                        Camera.mode = 9;
                        this.dragStartX = GameCore.pointerX;
                        this.dragStartY = GameCore.pointerY;
                        ++this.dragCount;
                        Camera.deltaX -= dx;
                        Camera.deltaY -= dy;
                    }
                }
                if (Camera.mode == 9 && !GameCore.pointerDragging) {
                    ++this.idleTicks;
                    if (this.idleTicks > 25) {
                        this.idleTicks = 0;
                        Camera.startShake();
                    }
                }
                // Tap-to-move converts the release point to world coordinates. The release is
                // consumed even when the player is immobile, so the double-tap check below does
                // not see it.
                if (Session.getPlayer().canMove() && GameCore.pointerReleased && GameCore.pointerActive) {
                    if (!Session.getPlayer().immobile) {
                        Session.getPlayer().moveX = GameCore.pointerX + Camera.cameraX;
                        Session.getPlayer().moveY = GameCore.pointerY + Camera.cameraY;
                        Session.getPlayer().showMoveMarker = true;
                        Session.getPlayer().state = 1;
                        Session.getPlayer().moving = true;
                        Camera.startShake();
                    }
                    GameCore.pointerReleased = false;
                }
            }
            if (GameCore.currentDialog == null && Session.getPlayer() != null) {
                final long now = System.currentTimeMillis();
                // A pending first tap older than 300 ms expires and clears the press and active
                // flags.
                if (this.holdStartTime != 0L && now - this.holdStartTime > 300L) {
                    this.holdStartTime = 0L;
                    GameCore.pointerPressed = false;
                    final int releaseX = GameCore.pointerX;
                    final int releaseY = GameCore.pointerY;
                    GameCore.pointerActive = false;
                }
                if (GameCore.pointerReleased) {
                    // A second tap within 300 ms opens the action menu of the unit under it
                    if (now - this.holdStartTime < 300L) {
                        this.holdStartTime = 0L;
                        final int px = GameCore.pointerX + this.holdOffsetX;
                        final int py = GameCore.pointerY + this.holdOffsetY;
                        // Every fighter and NPC under the point opens the action menu, without
                        // stopping at the first hit, so the last match stays the target. Here a
                        // fighter's targetId is its array index, whereas the single-tap path above
                        // stores its unitId.
                        for (int l = 0; l < Session.fighters.length; ++l) {
                            if (Session.fighters[l] != null && DebugLog.contains(px, py, Session.fighters[l].x - 10, Session.fighters[l].y - 40, 20, 40)) {
                                Session.getPlayer().targetFighter = Session.fighters[l];
                                Session.getPlayer().targetNpc = null;
                                Session.getPlayer().targetId = l;
                                Fighter.openActionMenu();
                            }
                        }
                        for (int l = 0; l < MapScreen.npcList.size(); ++l) {
                            final Npc npc2 = (Npc)MapScreen.npcList.elementAt(l);
                            if (npc2 != null && DebugLog.contains(px, py, npc2.x - 10, npc2.y - 40, 20, 40)) {
                                Session.getPlayer().targetFighter = null;
                                Session.getPlayer().targetNpc = npc2;
                                Session.getPlayer().targetId = npc2.rank;
                                Fighter.openActionMenu();
                            }
                        }
                    }
                    else {
                        this.holdStartTime = now;
                        this.holdOffsetX = Camera.cameraX;
                        this.holdOffsetY = Camera.cameraY;
                    }
                    GameCore.pointerReleased = false;
                }
            }
            // Key 12 opens the main menu and clears all keys, skipping the base class input
            // handling for this call.
            if (GameCore.keys[12]) {
                GameCore.mainMenu.openMain();
                GameCore.mainMenu.open();
                DialogBase.clearKeys();
                return;
            }
            super.processInput();
        }
    }

    @Override
    public final void onEnter() {
        Background.update();
        Background.updateLayers();
        for (int i = 0; i < MapScreen.npcList.size(); ++i) {
            ((Npc)MapScreen.npcList.elementAt(i)).update();
        }
        if (MapScreen.menuMode != -1 && MapScreen.menuMode != 4) {
            ++this.challengeTimer;
            if (this.challengeTimer > 10) {
                this.challengeTimer = 0;
                MapScreen.menuMode = -1;
            }
        }
        // While the move marker shows, following is turned off; the marker is hidden after 8
        // frames.
        if (Session.getPlayer().showMoveMarker) {
            Session.getPlayer().following = false;
            ++this.bubbleFrame;
            if (this.bubbleFrame > 7) {
                this.bubbleFrame = 0;
                Session.getPlayer().showMoveMarker = false;
            }
        }
        if (MapScreen.cooldown > 0) {
            --MapScreen.cooldown;
        }
        if (this.gauge < 100) {
            this.gauge += 5;
        }
        if (this.gauge > 100) {
            this.gauge = 100;
        }
        if (GameCore.tick % 2 == 0) {
            ++this.blinkFrame;
            if (this.blinkFrame > 5) {
                this.blinkFrame = 0;
            }
        }
        // Particle life: while kind is positive it updates and counts down; at zero or below it is
        // flagged active, and on the next call the slot is freed. Example: kind 2 updates twice,
        // is flagged on the third call and removed on the fourth.
        for (int i = 0; i < this.effects.length; ++i) {
            if (this.effects[i] != null) {
                if (this.effects[i].active) {
                    this.effects[i] = null;
                }
                else if (this.effects[i].kind <= 0) {
                    this.effects[i].active = true;
                }
                else {
                    this.effects[i].update();
                    if (this.effects[i].kind > 0) {
                        final Particle particle = this.effects[i];
                        --particle.kind;
                    }
                }
            }
        }
        Session.updateAll();
        TrainingScreen.mapObjects.update();
        EffectManager.updateEffects();
        this.camera.update();
        Camera.clampToMap(24, TileMap.pixelWidth - 24, 0, TileMap.pixelHeight - 24);
    }

    /**
     * Opens the chest grid with all slots idle and new arrays. On non-touch devices the button
     * triggers action 33, which picks the selected slot; on touch it triggers action 32, which
     * closes the grid, since taps pick slots directly. The button is centred and placed 110 px
     * below the grid top, clear of the 96 px grid.
     */
    public final void show2() {
        if (!GameCore.isTouch) {
            this.toggleButton = new Dialog("M\u1edf", this, 33, null);
        }
        else {
            this.toggleButton = new Dialog("\u0110\u00f3ng", this, 32, null);
        }
        this.toggleButton.enabled = true;
        this.toggleButton.x = GameCore.screenWidth / 2 - DialogBase.buttonWidth / 2;
        final int gridHalfH = MapScreen.panelHeight - 96 >> 1;
        this.toggleButton.y = gridHalfH + 110;
        this.gridOpen = true;
        this.pickDone = false;
        this.slotReady = false;
        this.slotTimer = 0;
        this.slotState = new int[9];
        this.slotLevel = new int[9];
        this.slotItems = new Item[9];
        if (GameCore.isTouch) {
            this.selectedSlot = -1;
        }
        this.buttonMid = this.toggleButton;
    }

    /**
     * Copies the first nine entries; show2 must have run first, since it creates slotItems, and
     * items needs at least nine elements.
     */
    public final void setSlotItems(final Item[] items) {
        for (int i = 0; i < 9; ++i) {
            this.slotItems[i] = items[i];
        }
    }

    /**
     * Draws the grid panel slightly larger than the 96x96 grid, then each chest cell. Animating
     * slots, and the key-selected slot during moveCooldown, shift by 0, 1, -1 px across successive
     * ticks. The focus image is shown on two of every five ticks, and quantities are printed only
     * when above 1.
     */
    private void drawGrid(final Attribute g) {
        final int gridHalfW = MapScreen.panelWidth - 96 >> 1;
        final int gridHalfH = MapScreen.panelHeight - 96 >> 1;
        int startX = gridHalfW;
        DialogBase.drawAltPanel(g, gridHalfW - 3, gridHalfH + 1, 96 + 10, 96 + 10);
        for (int i = 0; i < 3; ++i) {
            int startX2 = startX;
            for (int j = 0; j < 3; ++j) {
                final int slotIndex = j + i * 3;
                int offsetX = 0;
                if (this.slotState[slotIndex] == 1 || (!GameCore.isTouch && this.moveCooldown > 0 && this.selectedSlot == slotIndex)) {
                    if (GameCore.tick % 3 == 0) {
                        offsetX = 0;
                    }
                    else if (GameCore.tick % 3 == 1) {
                        offsetX = 1;
                    }
                    else {
                        offsetX = -1;
                    }
                }
                MapScreen.chestSprite.drawFrame(MapScreen.chestFrames[this.slotLevel[slotIndex]], startX2 + offsetX, gridHalfH + (i << 5), 0, 0, g, false);
                if (slotIndex == this.selectedSlot && GameCore.tick % 5 > 2) {
                    g.drawImage(TrainingScreen.focusImage, startX2 + 1 + 15, gridHalfH + (i << 5) + 5 + 15, 3);
                }
                if (this.slotState[slotIndex] == 2 && this.slotItems[slotIndex] != null) {
                    IconDrawer.drawIcon(g, this.slotItems[slotIndex].template.iconId, startX2 + 16, gridHalfH + (i << 5) + 16, 0, 3, true);
                    if (this.slotItems[slotIndex].quantity > 1) {
                        if (Client.fontStyle == Client.plainFontStyle) {
                            Fonts.tinyFont.drawString(g, new StringBuffer(String.valueOf(this.slotItems[slotIndex].quantity)).toString(), startX2 + 22, gridHalfH + (i << 5) + 30, 2);
                        }
                        else {
                            Fonts.normalFont.drawOutlined(g, new StringBuffer(String.valueOf(this.slotItems[slotIndex].quantity)).toString(), startX2 + 22, gridHalfH + (i << 5) + 30, 2, Fonts.outlineFont);
                        }
                    }
                }
                startX2 += 32;
            }
        }
        this.toggleButton.draw(g);
    }

    @Override
    public final void render(final Attribute g) {
        g.setColor(0);
        g.fillRect(0, 0, MapScreen.panelWidth, MapScreen.panelHeight);
        Background.draw(g);
        if (!GameCore.mainMenu.isOpen) {
            GameCore.drawBackdrop(g);
        }
        Camera.apply(g);
        if (MapScreen.groundMap != null) {
            final TileMap ground = MapScreen.groundMap;
            final Attribute g2 = g;
            final TileMap groundMap = ground;
            // Tile values are 1-based and 0 is empty. Value v draws the 24x24 region at y=(v-1)*24
            // of the vertical tile strip. Only viewCols x viewRows cells from the map origin are
            // drawn, indexed row*cols+col. Any exception ends this layer's drawing for the frame.
            if (groundMap.tileData != null) {
                try {
                    for (int col = 0; col < TileMap.viewCols; ++col) {
                        for (int row = 0; row < TileMap.viewRows; ++row) {
                            final int index = row * TileMap.cols + col;
                            final int frame = groundMap.tileData[index] - 1;
                            if (frame != -1) {
                                g2.drawRegion(TileMap.mapImage, 0, frame * 24, 24, 24, 0, col * 24, row * 24, 0);
                            }
                        }
                    }
                }
                catch (Exception ex) {}
            }
        }
        if (!Background.lowGraphics && MapScreen.itemMap != null) {
            final TileMap items = MapScreen.itemMap;
            final Attribute g2 = g;
            final TileMap itemMap = items;
            try {
                for (int col = 0; col < TileMap.viewCols; ++col) {
                    for (int row = 0; row < TileMap.viewRows; ++row) {
                        final int index = row * TileMap.cols + col;
                        final int tileIndex = itemMap.tileData[index] - 1;
                        // Only values of 2 or more are drawn, and four values are remapped to
                        // other images: 10 to 27, 11 to 9, 12 to 7, 13 to 10. Example: value 12
                        // draws tileImages[6], loaded from 7.png. Images are placed at y+24, the
                        // bottom edge of the cell.
                        if (tileIndex != -1 && tileIndex - 1 >= 0) {
                            int resIndex = tileIndex + 1;
                            switch (resIndex) {
                                case 10: {
                                    resIndex = 27;
                                    break;
                                }
                                case 11: {
                                    resIndex = 9;
                                    break;
                                }
                                case 12: {
                                    resIndex = 7;
                                    break;
                                }
                                case 13: {
                                    resIndex = 10;
                                    break;
                                }
                            }
                            g2.drawImage(TileMap.tileImages[resIndex - 1], col * 24, row * 24 + 24, 36);
                        }
                    }
                }
            }
            catch (Exception ex2) {}
        }
        if (MapScreen.npcList.size() > 0) {
            for (int npcs = 0; npcs < MapScreen.npcList.size(); ++npcs) {
                final Npc npc = (Npc)MapScreen.npcList.elementAt(npcs);
                if (npc != null) {
                    npc.draw(g);
                }
            }
        }
        for (int j = 0; j < this.effects.length; ++j) {
            if (this.effects[j] != null) {
                final Particle p = this.effects[j];
                final Attribute g3 = g;
                final Particle particle = p;
                // Position is the base scaled by (1 + depth/defaultScale), stored into frameCount
                // and lifetime. Example: base x 100, depth 50, defaultScale 100 gives x 150. A
                // short white line is drawn from it in the direction of frameIndex.
                particle.frameCount = particle.baseX * particle.depth / Motion.defaultScale + particle.baseX;
                particle.lifetime = particle.baseY * particle.depth / Motion.defaultScale + particle.baseY;
                final int endX = particle.frameCount + (5 * DebugLog.cos(particle.frameIndex) >> 10);
                final int endY = particle.lifetime + (5 * DebugLog.sin(particle.frameIndex) >> 10);
                g3.setColor(16777215);
                g3.drawLine(particle.frameCount, particle.lifetime, endX, endY);
            }
        }
        Session.drawAll(g);
        if (Session.getPlayer() != null && Session.getPlayer().showMoveMarker) {
            g.drawImage(TrainingScreen.smallImages[this.bubbleFrame % 2], Session.getPlayer().moveX, Session.getPlayer().moveY, 3);
        }
        for (int j = 0; j < GameCore.drawables.size(); ++j) {
            final Drawable effect;
            if (!((effect = (Drawable)GameCore.drawables.elementAt(j)) instanceof Overlay)) {
                ((Drawable)GameCore.drawables.elementAt(j)).draw(g);
            }
        }
        EffectManager.drawOverlayEffects(g);
        TrainingScreen.mapObjects.draw(g);
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, MapScreen.panelWidth, MapScreen.panelHeight);
        final Attribute g4 = g;
        final Fonts font = Fonts.normalFont;
        final Fonts shadow = Fonts.darkFont;
        final int cx = GameCore.halfWidth;
        g4.drawImage(MenuScreen.arrowUp, cx - 50, 2, 0);
        font.drawOutlined(g4, MyMidlet.profile.moneyText, cx - 28, 4, 0, shadow);
        g4.drawImage(MenuScreen.arrowDown, cx + 40, 2, 0);
        font.drawOutlined(g4, MyMidlet.profile.gemText, cx + 62, 4, 0, shadow);
        if (GameCore.isTouch) {
            final Attribute g5 = g;
            g.drawImage(TrainingScreen.moveImage, 0, MapScreen.panelHeight, DebugLog.anchorBottomLeft);
            g5.drawImage(TrainingScreen.shotImage, MapScreen.panelWidth, MapScreen.panelHeight, DebugLog.anchorBottomRight);
            g5.drawImage(TrainingScreen.functionImage, MapScreen.panelWidth, 0, DebugLog.anchorTopRight);
            g5.drawImage(TrainingScreen.listImage, 0, 0, 0);
        }
        else if (Session.canShowList()) {
            g.drawRegion(TrainingScreen.listImage, 0, 0, 35, 20, 1, 0, MapScreen.panelHeight - 20, 0);
        }
        // The focus marker uses menuMode as a row of the table built in the constructor.
        if (GameCore.isTouch && MapScreen.menuMode != -1 && Camera.mode != 0) {
            g.drawImage(TrainingScreen.focusImage, TrainingScreen.menuPositions[MapScreen.menuMode][0], TrainingScreen.menuPositions[MapScreen.menuMode][1], 3);
        }
        if (GameCore.mainMenu.notificationCount > 0 && !GameCore.mainMenu.isOpen) {
            g.drawImage(DialogPanel.notifyIcon, GameCore.screenWidth - 5, 25, 24);
            Fonts.numberFont.drawOutlined(g, new StringBuffer(String.valueOf(GameCore.mainMenu.notificationCount)).toString(), GameCore.screenWidth - 28, 27, 1, Fonts.numberOutlineFont);
        }
        if (this.gridOpen) {
            this.drawGrid(g);
        }
    }

    /**
     * Shows a floating text over the unit whose id matches, if it exists. An id of -1 skips the
     * text but still arms the cooldown, which is only rearmed once it has run out, so repeated
     * calls do not extend it.
     */
    public static void showToast(final int unitID, final String content) {
        if (unitID != -1) {
            final Fighter c = Session.getById(unitID);
            if (c != null) {
                final Toast t = new Toast();
                t.show(90, c, content);
            }
        }
        if (MapScreen.cooldown == 0) {
            MapScreen.cooldown = MapScreen.cooldownMax;
        }
    }

    @Override
    public final void onKeyPress(final int keyCode) {
        if (!GameCore.listPopup.isOpen && !GameCore.mainMenu.isOpen && keyCode != 10 && GameCore.currentDialog == null && Camera.mode != 0
                && Camera.mode != 0 && GameCore.currentDialog == null && !DialogPanel.isControlKey(keyCode)) {
            GameCore.chatPopup.input.focused = true;
            GameCore.chatPopup.setup("Chat", new Dialog(Strings.ok(), this, 1, null), new Dialog(Strings.close(), this, 4, null), 0);
            GameCore.chatPopup.show();
            GameCore.chatPopup.handleKey(keyCode);
            if (GameCore.isTouch && Attribute.zoomLevel > 1) {
                GameCore.chatPopup.input.openNativeInput();
            }
        }
        super.onKeyPress(keyCode);
    }

    @Override
    public final void show() {
        DialogPanel.visible = false;
        GameCore.closeDialog();
        if (Session.getPlayer().facing == 2) {
            Camera.cameraX = Session.getPlayer().x - 40 - GameCore.halfWidth;
        }
        else {
            Camera.cameraX = Session.getPlayer().x + 40 - GameCore.halfWidth;
        }
        Camera.cameraY = Session.getPlayer().y - GameCore.halfHeight - ((GameCore.screenHeight < 200) ? 40 : 0);
        Camera.startShake();
        super.show();
        MapManager.clearHoles();
        if (GameCore.trainingScreen != null) {
            TrainingScreen.clearDeadUnits();
            GameCore.trainingScreen.refresh();
        }
        IconDrawer.clearCache();
    }

    /**
     * Asks to confirm a challenge against the fighter in that slot; yes sends action 11114 with
     * the fighter, no sends action 4, which only closes the dialog.
     */
    public final void confirmChallenge(final int unitID) {
        final Fighter f = Session.getBySlot(unitID);
        if (f != null) {
            GameCore.showConfirm(String.valueOf(f.name) + Strings.challengeSuffix, new Dialog(Strings.yes(), this, 11114, f), new Dialog(Strings.no(), this, 4, f));
        }
    }

    @Override
    public final void onMenuAction(final int actionId, final Object data) {
        if (actionId == 1) {
            final String st = GameCore.chatPopup.input.getText();
            if (!st.equals("")) {
                MessageSender.getInstance().sendChat(st);
            }
            // The text "dis" is sent as chat like any other text and then also disconnects.
            if (st.equals("dis")) {
                Settings.getInstance().disconnect();
            }
            GameCore.closeDialog();
        }
        if (actionId == 2) {
            final Fighter fromUnit = (Fighter)data;
            final int fromUnitID = Session.slotOf(fromUnit.userId);
            // The prompt is shown only when the sender's user id maps to a slot; yes leads to
            // action 3, which accepts the challenge.
            if (fromUnitID != -1) {
                GameCore.showConfirm("Ng\u01b0\u1eddi ch\u01a1i " + fromUnit.name + " mu\u1ed1n th\u00e1ch \u0111\u1ea5u v\u1edbi b\u1ea1n", new Dialog(Strings.yes(), this, 3, null), new Dialog(Strings.no(), this, 4, null));
            }
        }
        if (actionId == 3) {
            MessageSender.getInstance().acceptChallenge();
            GameCore.closeDialog();
        }
        if (actionId == 4) {
            GameCore.closeDialog();
        }
        if (actionId == 5) {
            GameCore.mainMenu.close();
            GameCore.closeDialog();
        }
        if (actionId == 6) {
            final Fighter f = (Fighter)data;
            if (f != null) {
                MessageSender.getInstance().sendRequest((byte)0, f.userId, (byte)(-1), -1);
            }
            GameCore.closeDialog();
        }
        if (actionId == 7) {
            final Fighter f = (Fighter)data;
            final int toUnitID = Session.slotOf(f.userId);
            if (toUnitID != -1) {
                MessageSender.getInstance().requestUnit((byte)toUnitID);
            }
            GameCore.closeDialog();
        }
        if (actionId == 11113) {
            final Fighter f = (Fighter)data;
            if (f != null) {
                MessageSender.getInstance().sendRequest((byte)0, f.userId, (byte)(-1), -1);
            }
        }
        if (actionId == 11114) {
            GameCore.closeDialog();
            final Fighter f = (Fighter)data;
            if (f == null) {
                return;
            }
            MessageSender.getInstance().sendRequest((byte)1, f.userId, (byte)(-1), -1);
        }
        if (actionId == 8) {
            // The list index is shifted down by one before sending, so entry 3 sends 2 and entry 0
            // sends -1.
            MessageSender.getInstance().sendSelection((byte)(GameCore.listPopup.selectedIndex - 1));
            Player.activeMenu = null;
        }
        if (actionId == 9) {
            final Fighter dialog = (Fighter)data;
            MessageSender.getInstance().sendCommand126(dialog.userId);
        }
        if (actionId == 10) {
            final Fighter f = (Fighter)data;
            if (f != null) {
                MessageSender.getInstance().sendUserAction((byte)1, f.userId);
            }
            InfoPopup.show();
        }
        if (actionId == 11) {
            Player.activeMenu = null;
            InfoPopup.show();
            MessageSender.getInstance().sendOpenRequest();
        }
        if (actionId == 12) {
            Player.activeMenu = null;
            InfoPopup.show();
            MessageSender.getInstance().sendViewRequest();
        }
        if (actionId == 13) {
            Player.activeMenu = null;
            // Team choice is only applied when the current mode entry has four elements.
            if (Sprites.modes[Sprites.modeIndex].length == 4) {
                Sprites.reset();
                Sprites.chooseTeam((byte)0);
            }
        }
        if (actionId == 14) {
            Player.activeMenu = null;
            if (Sprites.modes[Sprites.modeIndex].length == 4) {
                Sprites.reset();
                Sprites.chooseTeam((byte)1);
            }
        }
        if (actionId == 15) {
            Player.activeMenu = null;
            GameCore.mainMenu.openOptions();
            GameCore.mainMenu.open();
        }
        if (actionId == 16) {
            Player.activeMenu = null;
            Sprites.reset();
            Sprites.openRanking();
        }
        if (actionId == 17) {
            Player.activeMenu = null;
            MessageSender.getInstance().sendMode((byte)(-1));
            InfoPopup.show();
        }
        if (actionId == 18) {
            Player.activeMenu = null;
            MessageSender.getInstance().sendMenuRequest();
            InfoPopup.show();
        }
        if (actionId == 19) {
            // All five entries share action 23, which reads the popup's selected index: 0 is the
            // random mode, and 1 to 4 match the team sizes listed.
            final ObjectList list = new ObjectList("menu");
            list.addElement(new Dialog(Strings.randomMode(), this, 23, null));
            list.addElement(new Dialog("1 VS 1", this, 23, null));
            list.addElement(new Dialog("2 VS 2", this, 23, null));
            list.addElement(new Dialog("3 VS 3", this, 23, null));
            list.addElement(new Dialog("4 VS 4", this, 23, null));
            GameCore.listPopup.setItems(list);
        }
        if (actionId == 20) {
            Player.activeMenu = null;
            // Broken equipment, or an avenger type with no energy left, blocks the battle request
            // with an alert.
            if (hasBrokenEquipment()) {
                GameCore.showAlert("C\u1ea7n s\u1eeda trang b\u1ecb tr\u01b0\u1edbc khi ch\u01a1i.");
            }
            else if (Session.getPlayer().avengerType != 0 && MyMidlet.profile.avengerEnergy <= 0) {
                GameCore.showAlert("N\u0103ng l\u01b0\u1ee3ng avenger \u0111\u00e3 c\u1ea1n");
            }
            else {
                Shop.getInstance().close();
                DialogPanel.visible = false;
                Sprites.waitingMatch = true;
                TrainingScreen.inBattle = true;
                TrainingScreen.chatLines.removeAllElements();
                GameCore.showWaiting(Strings.connecting());
                MessageSender.getInstance().requestBattle();
            }
        }
        if (actionId == 21) {
            Player.activeMenu = null;
            Sprites.joining = true;
            MessageSender.getInstance().sendJoinRequest();
            InfoPopup.show();
        }
        if (actionId == 22) {
            Player.activeMenu = null;
            Sprites.reset();
            Sprites.openInfo();
        }
        if (actionId == 23) {
            GameCore.mainMenu.close();
            GameCore.closeDialog();
            Player.activeMenu = null;
            if (hasBrokenEquipment()) {
                GameCore.showAlert("C\u1ea7n s\u1eeda trang b\u1ecb tr\u01b0\u1edbc khi ch\u01a1i.");
            }
            else if (Session.getPlayer().avengerType != 0 && MyMidlet.profile.avengerEnergy <= 0) {
                GameCore.showAlert("N\u0103ng l\u01b0\u1ee3ng avenger \u0111\u00e3 c\u1ea1n");
            }
            else {
                // Index 0 searches for a match at once; 1 to 4 clear cached maps and load the map
                // list for that choice.
                final int choice = GameCore.listPopup.selectedIndex;
                if (choice == 0) {
                    MapManager.imageCache.removeAllElements();
                    MessageSender.getInstance().findMatch((byte)0, (byte)(-1), null);
                    InfoPopup.show();
                }
                else {
                    MapManager.maps.removeAllElements();
                    MapManager.imageCache.removeAllElements();
                    Sprites.reset();
                    Sprites.loadMap((byte)choice);
                }
            }
        }
        if (actionId == 26) {
            Sprites.reset();
            Sprites.openHelp();
        }
        if (actionId == 27) {
            Client.soundOff = !Client.soundOff;
            DebugLog.saveSetting("dissound", Client.soundOff ? 1 : 0);
        }
        if (actionId == 28) {
            // Flips the stored graphic flag, and switching it on also saves effect=1. The change
            // only applies after a restart, so the OK button leads to action 29, which quits.
            int disabled = (ResourceLoader.getInt("graphic") == 1) ? 1 : 0;
            disabled = ((disabled != 0) ? 0 : 1);
            if (disabled != 0) {
                DebugLog.saveSetting("effect", 1);
            }
            DebugLog.saveSetting("graphic", (disabled != 0) ? 1 : 0);
            GameCore.showMessage("Vui l\u00f2ng kh\u1edfi \u0111\u1ed9ng l\u1ea1i game \u0111\u1ec3 thay \u0111\u1ed5i c\u1ea5u h\u00ecnh", new Dialog(Strings.ok(), this, 29, null));
        }
        if (actionId == 29) {
            MyMidlet.quit();
        }
        if (actionId == 30) {
            Player.activeMenu = null;
            MessageSender.getInstance().sendStatusRequest();
        }
        if (actionId == 31) {
            Player.activeMenu = null;
            Settings.getInstance().disconnect();
            Game.getInstance().clear();
            Game.getInstance().restart();
        }
        if (actionId == 32) {
            this.gridOpen = false;
            this.buttonMid = null;
        }
        if (actionId == 33) {
            // Picks the current keyboard selection. On non-touch devices the button becomes a
            // close button (action 32) in the same spot; on touch the button from show2 already
            // closes.
            this.slotState[this.selectedSlot] = 1;
            MessageSender.getInstance().sendCommand119Alt();
            InfoPopup.show();
            this.pickDone = true;
            if (!GameCore.isTouch) {
                this.toggleButton = new Dialog("\u0110\u00f3ng", this, 32, null);
                this.toggleButton.enabled = true;
                this.toggleButton.x = GameCore.screenWidth / 2 - DialogBase.buttonWidth / 2;
                final int gridHalfH = MapScreen.panelHeight - 96 >> 1;
                this.toggleButton.y = gridHalfH + 110;
            }
            this.buttonMid = this.toggleButton;
        }
    }

    /**
     * True when any equipped item has durability of zero or less; empty slots are skipped.
     */
    private static boolean hasBrokenEquipment() {
        for (int i = 0; i < Fighter.equipment.length; ++i) {
            if (Fighter.equipment[i] != null && Fighter.equipment[i].durability <= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Releases the static state. npcList and chatList are used without null checks elsewhere, so
     * cinitclone has to run again before the screen is reused.
     */
    public static void clears() {
        MapScreen.groundMap = null;
        MapScreen.itemMap = null;
        MapScreen.world = null;
        MapScreen.chatList = null;
        MapScreen.npcList = null;
        MapScreen.cooldown = 0;
        MapScreen.cooldownMax = 0;
        MapScreen.status = 0;
        MapScreen.statusAlt = 0;
        MapScreen.chestImage = null;
        MapScreen.chestSprite = null;
        MapScreen.chestFrames = null;
        MapScreen.menuMode = 0;
    }

}
