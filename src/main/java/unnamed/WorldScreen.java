/*
 * Runs the world screen: it loads a ground tile layer and, memory permitting, an item layer, then
 * tick() advances NPCs, effects, timers and the camera while update() turns touch and key input
 * into target choices, camera drags, walk markers, chat prompts and chest picks. render() draws
 * back to front: background, tiles, items, NPCs, effect lines, Game2, overlays and HUD, with the
 * chest grid last. The map layers, NPC and chat lists, screenState and chest sprite are static,
 * built by cinitclone from the class initializer and torn down by clears, so every instance shares
 * them. Each Callback created here passes this and an action id, and handleAction dispatches on
 * that id. The chest box runs in order: openBox, setSlotItems, a pick by tap or action 33, then
 * action 32 to close.
 */
package unnamed;

import coreLG.GameCanvas;
import coreLG.MyMidlet;

import javax.microedition.lcdui.Image;

/**
 * World screen: map layers, NPCs, target selection and the chest box.
 */
public final class WorldScreen extends Screen implements Drawable {

    public static GameMap groundMap;  // Ground tile grid
    public static GameMap itemMap;    // Item placement grid
    /**
     * Fixed pool of 100 slots; tick ages and frees entries and render draws each non-null one as a
     * line.
     */
    private Effect[] effects;
    private Stats stats;
    public static Game2 world;

    public static ItemList chatList;
    public static ItemList npcList;
    /**
     * Counts down once per tick; startMessage reloads it from messageDuration only when it has
     * reached zero.
     */
    private static int messageTimer;
    private static int messageDuration;

    public static byte mapFlag;
    public static byte mapMode;

    /**
     * Holds the chest strip image and its 32x32 sprite, shared by every instance and loaded once
     * in cinitclone.
     */
    private static Image chestImage;
    private static IconSprite chestSprite;

    private int idleTicks;       // Ticks since the last drag move
    private int dragStartX;      // Touch drag start X
    private int dragStartY;      // Touch drag start Y
    private int dragCount;       // Number of drag moves
    /**
     * Cycles 0..5, advancing on every second frame in tick.
     */
    private int animFrame;

    /**
     * Time of the first tap in a double-tap pair; zero means no tap is pending.
     */
    public long touchTime;
    /**
     * Camera position saved at the first tap, so the second tap is mapped to world coordinates as
     * the scene stood at the first one.
     */
    private int touchOffsetX;
    private int touchOffsetY;


    /**
     * Rises by 5 per tick and stops at 100, so it fills from 0 in 20 ticks.
     */
    private int gauge;
    /**
     * While true, update runs only the chest-box logic and render draws the chest grid over the
     * world.
     */
    private boolean boxOpen;
    /**
     * Set once a slot has been picked; after that the arrow keys and taps no longer change the
     * pick.
     */
    private boolean boxDone;
    /**
     * Becomes true when the first slot finishes opening, which starts openTicks counting toward
     * opening the rest.
     */
    private boolean hasFullSlot;
    /**
     * Ticks since the first slot finished opening; once past 30 it is held at 31, and each later
     * tick opens one more closed slot.
     */
    private int openTicks;
    private Callback boxMenu;
    /**
     * Filled by setSlotItems; an item is drawn only after its slot reaches state 2.
     */
    private Item[] slotItems;
    /**
     * Set to 50 on each arrow key and lowered by one per update; while positive, the selected cell
     * jitters in keyboard mode.
     */
    private int hintTimer;

    /**
     * Per-slot state: 0 closed, 1 opening, 2 open; slotCount is the opening step 0..5 that picks
     * the sprite frame.
     */
    private int[] slotState = new int[9];
    private int[] slotCount = new int[9];

    /**
     * Ticks the walk marker has been shown; it also selects which pulse icon render draws.
     */
    private int idleTimer;
    private int stateTicks;

    /**
     * Index into IconSet.iconPositions for the touch cursor, or -1 for none; tick returns it to -1
     * after about 11 ticks unless it is 4.
     */
    public static int screenState;
    /**
     * Maps slotCount 0..5 to sprite frames, so each of the three frames holds for two opening
     * steps, e.g. a count of 3 shows frame 1.
     */
    private static int[] slotFrames;

    /**
     * Chest cell 0..8 in row-major order (row times 3 plus column); -1 on touch screens until a
     * cell is tapped.
     */
    public int selected;

    /**
     * Builds the shared static state; the class initializer calls it, and it must run again after
     * clears before any static member is used.
     */
    public static void cinitclone() {
        chatList = new ItemList("chatList");
        npcList = new ItemList("vNpc");
        messageDuration = 140;
        chestImage = GameCanvas.loadImage("/gui2/chest.png");
        chestSprite = new IconSprite(chestImage, 32, 32);
        slotFrames = new int[]{0, 0, 1, 1, 2, 2};
        screenState = -1;
    }

    /**
     * Creates the shared Game2 world and an empty player table of Game2.maxPlayers slots. HUD icon
     * positions are worked out from the screen size here, once per instance, and the same table
     * backs the screenState cursor in render.
     */
    public WorldScreen() {
        world = new Game2();
        Game2.init();
        Game2.players = new Fighter[Game2.maxPlayers];
        effects = new Effect[100];
        Stats.state = 1;
        stats = new Stats();
        Stats.recenter();
        boolean touch = GameCanvas.isTouch;
        IconSet.iconPositions = new int[][]{{Screen.screenWidth - 58, 12}, {Screen.screenWidth - 14, 10}, {Screen.screenWidth - 16, 12}, {13, 9}, {Screen.screenWidth - 19, Screen.screenHeight - 17},
                {17, Screen.screenHeight - 17}, {49, Screen.screenHeight - 17}, {Screen.screenWidth - 58, 12}, {Screen.screenWidth - 20, Screen.screenHeight - 53},
                {Screen.screenWidth - 50, Screen.screenHeight - 40}, {Screen.screenWidth - 17, 12}, {29, 130}, new int[0], new int[0], new int[0],
                new int[0], new int[0]};
    }

    /**
     * Loads the tile images and both map layers.
     */
    public final void loadAssets() {
        // Loads the ground layer and, unless Background.lowMemory is set, the item layer. The
        // tileset and item images are static and load only when still null, so a second call
        // reuses them while the map grids are rebuilt each time.
        Background.setTheme(15);
        IconSet.menuState = new MenuState();

        if (GameMap.tileset == null) {
            GameMap.tileset = GameCanvas.loadImage("/map/t0.png");
        }

        // Load the sprites used by the item layer.
        if (!Background.lowMemory && GameMap.itemImages == null) {
            // The 27 item sprites come from files numbered 1 to 27, so itemImages[k] holds file
            // k+1; render indexes it with the remapped image number minus one.
            GameMap.itemImages = new Image[27];
            for (int i = 0; i < GameMap.itemImages.length; i++) {
                GameMap.itemImages[i] = GameCanvas.loadImage("/itemrpg/" + (i + 1) + ".png");
            }
        }

        // Load the ground layer and, unless memory is low, the item layer.
        groundMap = new GameMap();
        groundMap.load("map0");
        if (!Background.lowMemory) {
            // itemMap stays as it was when memory is low; render checks lowMemory again before
            // drawing it.
            itemMap = new GameMap();
            itemMap.load("itemmap0");
        }
    }

    /**
     * Cycles the target through NPCs in list order, then through player slots, then back to the
     * first NPC. The result is an NPC id when an NPC is chosen (ai set, target cleared) or a
     * player slot index when a player is chosen (target set, ai cleared), so callers must feed
     * back the value this returned. Example: NPC ids [7, 9] and lastTargetId 7 gives 9; with 9 it
     * is the last NPC, so the first other player whose state is not 5, say slot 2, is returned.
     */
    public static int findNextTarget(int lastTargetId) {
        int newTargetId = -1;
        // With no stored target id but NPCs present, a stale player target is dropped so the NPC
        // path below is taken.
        if (Game2.currentPlayer().targetId == -1 && npcList.size() > 0) {
            Game2.currentPlayer().target = null;
        }
        if (Game2.currentPlayer().target != null) {
            // Already on a player: the next eligible slot above lastTargetId wins; if none is
            // found, the cycle wraps to the first NPC, and with no NPCs it returns -1 and leaves
            // the player target set.
            for (int i = 0; i < 100; i++) {
                if (i > lastTargetId && Game2.players[i] != null && Game2.players[i] != Game2.currentPlayer() && Game2.players[i].state != 5) {
                    Game2.currentPlayer().target = Game2.players[i];
                    Game2.currentPlayer().ai = null;
                    newTargetId = i;
                    return newTargetId;
                }
            }
            if (npcList.size() > 0) {
                Npc npc = (Npc) npcList.elementAt(0);
                Game2.currentPlayer().ai = npc;
                Game2.currentPlayer().target = null;
                newTargetId = npc.id;
            }
            return newTargetId;
        }
        int selectedNpcIndex = 0;
        if (npcList.size() == 0) {
            return -1;
        }
        // With no previous id or a single NPC there is nothing to step past, so the first NPC is
        // taken.
        if (lastTargetId != -1 && npcList.size() != 1) {
            for (int i = 0; i < npcList.size(); i++) {
                // An id that is no longer in the list leaves selectedNpcIndex at 0, so the cycle
                // continues from the second NPC.
                Npc npc = (Npc) npcList.elementAt(i);
                if (npc.id == lastTargetId) {
                    selectedNpcIndex = i;
                    break;
                }

            }
            if (selectedNpcIndex == npcList.size() - 1) {
                // Select player
                for (int i = 0; i < 100; i++) {
                    if (Game2.players[i] != null && Game2.players[i] != Game2.currentPlayer() && Game2.players[i].state != 5) {
                        Game2.currentPlayer().target = Game2.players[i];
                        Game2.currentPlayer().ai = null;
                        newTargetId = i;
                        return newTargetId;
                    }
                }
                if (npcList.size() > 0) {
                    // Select first npc
                    Npc npc = (Npc) npcList.elementAt(0);
                    Game2.currentPlayer().ai = npc;
                    Game2.currentPlayer().target = null;
                    newTargetId = npc.id;
                }
                return newTargetId;
            }

            // Since the last index was handled above, this always finds the NPC right after
            // selectedNpcIndex.
            for (int i = 0; i < npcList.size(); i++) {
                if (i > selectedNpcIndex) {
                    Npc npc = (Npc) npcList.elementAt(i);
                    newTargetId = npc.id;
                    Game2.currentPlayer().ai = npc;
                    Game2.currentPlayer().target = null;
                    return newTargetId;
                }
            }
            return newTargetId;
        } else {
            Npc npc = (Npc) npcList.elementAt(0);
            Game2.currentPlayer().ai = npc;
            Game2.currentPlayer().target = null;
            newTargetId = npc.id;
            return newTargetId;
        }
    }

    /**
     * Picks the NPC closest to the current player by straight-line distance truncated to an int,
     * making it the ai target and clearing any player target. On equal distances the earlier list
     * entry is kept. With no non-null NPCs both targets are cleared and -1 is returned.
     */
    public static int selectNearestNpc() {
        int minimumDistance = 0;
        int nearestNpcIndex = 0;
        int check = 0;
        Fighter hero = Game2.currentPlayer();
        for (int i = 0; i < npcList.size(); i++) {
            Npc npc = (Npc) npcList.elementAt(i);
            if (npc == null) {
                continue;
            }
            check++;
            int monterPlayerDistance = (int) Math.abs(Math.sqrt((hero.posX - npc.posX) * (hero.posX - npc.posX) + (hero.posY - npc.posY) * (hero.posY - npc.posY)));
            // The first non-null NPC seeds the minimum; a plain 0 start would never be beaten,
            // because distances are never negative.
            if (check == 1) {
                minimumDistance = monterPlayerDistance;
                nearestNpcIndex = i;
            } else {
                if (monterPlayerDistance < minimumDistance) {
                    minimumDistance = monterPlayerDistance;
                    nearestNpcIndex = i;
                }
            }
        }
        if (check > 0) {
            Game2.currentPlayer().ai = (Npc) npcList.elementAt(nearestNpcIndex);
            Game2.currentPlayer().target = null;
            return ((Npc) npcList.elementAt(nearestNpcIndex)).id;
        } else {
            Game2.currentPlayer().target = null;
            Game2.currentPlayer().ai = null;

            return -1;
        }

    }

    /**
     * Handles one frame of input. With the chest box open, only box navigation and picking run.
     * Otherwise touch hotspots for mail, player info and chat come first, then tap targeting, the
     * player's own input, camera drag, tap-to-walk while flying, double-tap menus and key 12;
     * super.update() runs last, and only when no earlier branch has returned.
     */
    public final void update() {
        if (Game2.currentPlayer() == null) {
            return;
        }

        if (boxOpen) {
            hintTimer--;
            if (hintTimer < 0) {
                hintTimer = 0;
            }
            if (!GameCanvas.isTouch) {
                super.update();
            } else {
                // On touch screens the box button is polled directly, since super.update() is
                // skipped.
                if (boxMenu != null && boxMenu.isActivated()) {
                    boxMenu.activate();
                }
            }
            if (hasFullSlot) {
                openTicks++;
                if (openTicks > 30) {
                    openTicks = 31;
                    // Opens only the first closed slot each tick, so after the 30-tick pause the
                    // remaining slots open one per tick in cell order.
                    for (int i = 0; i < 9; i++) {
                        if (slotState[i] == 0) {
                            slotState[i] = 1;
                            break;
                        }
                    }
                }
            }
            for (int i = 0; i < 9; i++) {
                if (slotState[i] == 1) {
                    slotCount[i]++;
                    // Each opening slot moves one step per tick; after five ticks it is held at 5
                    // and marked open.
                    if (slotCount[i] > 5) {
                        slotCount[i] = 5;
                        slotState[i] = 2;
                        hasFullSlot = true;
                    }
                }
            }

            if (!boxDone) {
                if (GameCanvas.keys[2]) {
                    hintTimer = 50;
                    // Up and down move by one row and wrap across the grid: from cell 1, up gives
                    // -2 + 9 = 7; from 7, down gives 10 - 9 = 1. Left and right step by one and
                    // wrap between 0 and 8.
                    selected -= 3;
                    if (selected < 0) {
                        selected += 9;
                    }
                    GameCanvas.keys[2] = false;
                }
                if (GameCanvas.keys[8]) {
                    hintTimer = 50;
                    selected += 3;
                    if (selected > 8) {
                        selected -= 9;
                    }
                    GameCanvas.keys[8] = false;
                }
                if (GameCanvas.keys[4]) {
                    hintTimer = 50;
                    selected--;
                    if (selected < 0) {
                        selected = 8;
                    }
                    GameCanvas.keys[4] = false;
                }
                if (GameCanvas.keys[6]) {
                    hintTimer = 50;
                    selected++;
                    if (selected > 8) {
                        selected = 0;
                    }
                    GameCanvas.keys[6] = false;
                }

                // Same 3x3 grid geometry as drawBox: 96 pixels centred on screen, 32 pixels per
                // cell. With a width of 240, the first column starts at x = 72.
                int frameBoxX = ((Screen.screenWidth - 96) >> 1);
                int frameBoxY = ((Screen.screenHeight - 96) >> 1);
                int xSpace = frameBoxX;
                for (int ySpace = 0; ySpace < 3; ySpace++) {
                    int iSpace = xSpace;
                    for (int xLength = 0; xLength < 3; xLength++) {
                        if (GameCanvas.pointerReleased && GameCanvas.isPointerInRect(iSpace, frameBoxY + (ySpace << 5), 32, 32)) {

                            // A tap picks the cell, starts it opening and reports the pick once;
                            // boxDone stops further picks, and the early return skips the rest of
                            // this frame's input.
                            if (GameCanvas.pointerClicked) {
                                selected = xLength + ySpace * 3;
                                slotState[selected] = 1;

                                GameCanvas.pointerClicked = false;
                                GameCanvas.pointerReleased = false;
                                Sound.getInstance().sendReady();
                                Game.reset();
                                boxDone = true;
                                return;
                            }
                        }
                        iSpace += 32;
                    }
                }
            }
        } else {
            if (GameCanvas.pointerReleased) {
                // The mail hotspot in the top-right corner is live only while there is unread mail
                // and the panel is closed.
                if (GameCanvas.menuPanel.unreadMail > 0 && !GameCanvas.menuPanel.isShowing && GameCanvas.isPointerInRect(GameCanvas.width - 30, 20, 30, 30) && GameCanvas.pointerClicked) {
                    // Open mail
                    GameCanvas.pointerClicked = false;
                    GameCanvas.menuPanel.openMail();
                    GameCanvas.menuPanel.show();
                    GameCanvas.pointerReleased = false;
                    return;
                }
                if (GameCanvas.isPointerInRect(0, 0, 26, 66) && !GameCanvas.menuPanel.isShowing) {
                    // Info player
                    GameCanvas.menuPanel.openInfo();
                    GameCanvas.menuPanel.show();
                    // screenState 3 makes render draw the touch cursor at IconSet.iconPositions[3]
                    // until tick clears it.
                    screenState = 3;
                    GameCanvas.pointerReleased = false;
                    return;
                }
                if (GameCanvas.isPointerInRect(Screen.screenWidth - 35, 0, 35, 20)) {
                    // A chat prompt is opened only when no dialog is up; the release is consumed
                    // either way, so the tap never falls through to the world.
                    if (GameCanvas.currentDialog == null) {
                        GameCanvas.prompt = new Prompt();
                        GameCanvas.prompt.setup("Chat", new Callback(Strings.getAccept(), this, 1, null), new Callback(Strings.getCancel(), this, 4, null), 0);
                        GameCanvas.prompt.show();
                        if (GameCanvas.isTouch && CanvasGraphics.pointers > 1) {
                            GameCanvas.prompt.input.openEditor();
                        }
                        screenState = 1;
                    }
                    GameCanvas.pointerReleased = false;
                    return;
                }

            }
            if (GameCanvas.pointerClicked) {
                Npc npc;
                boolean isTargetChoosed = false;
                for (int i = 0; i < npcList.size(); i++) {
                    npc = (Npc) npcList.elementAt(i);

                    // The pointer is moved into world space by adding the camera offset, then
                    // tested against a 20x40 box centred on the NPC's x and rising 40 pixels above
                    // its feet.
                    if (Display.inRect(GameCanvas.pointerX + Stats.cameraX, GameCanvas.pointerY + Stats.cameraY, npc.posX - 10, npc.posY - 40, 20, 40)) {
                        Game2.currentPlayer().target = null;
                        Game2.currentPlayer().ai = npc;
                        Game2.currentPlayer().targetId = npc.id;
                        isTargetChoosed = true;
                        break;
                    }
                }
                if (isTargetChoosed) {
                    // Touch vao quai
                    GameCanvas.pointerClicked = false;
                }
                // This loop runs even after an NPC hit, so a player of another side standing under
                // the same point replaces the NPC as target.
                for (int i = 0; i < 100; i++) {
                    if (Game2.players[i] != null && !Game2.players[i].isMine) {
                        Fighter p = Game2.players[i];
                        if (Display.inRect(GameCanvas.pointerX + Stats.cameraX, GameCanvas.pointerY + Stats.cameraY, p.posX - 10, p.posY - 40, 20, 40)) {
                            Game2.currentPlayer().ai = null;
                            Game2.currentPlayer().target = p;
                            Game2.currentPlayer().targetId = p.index;
                            isTargetChoosed = true;
                            break;
                        }
                    }
                }

                if (isTargetChoosed) {
                    GameCanvas.pointerClicked = false;
                }

            }
            Game2.currentPlayer().handleInput();
            // In screen states 4, 5 and 6, the camera, tap and key handling below is skipped for
            // this frame.
            if (screenState == 5 || screenState == 6 || screenState == 4) {
                return;
            }

            if (GameCanvas.isTouch) {
                // While the player is jumping or firing, touches are left for those actions and do
                // not pan the camera.
                if (Game2.currentPlayer().wantsJump) {
                    return;
                }

                if (Game2.currentPlayer().wantsFire) {
                    return;
                }

                if (GameCanvas.pointerPressed) {
                    GameCanvas.pointerPressed = false;
                    dragCount = 0;
                    dragStartX = GameCanvas.pointerX;
                    dragStartY = GameCanvas.pointerY;
                }

                if (GameCanvas.pointerDown) {
                    int dragDx = GameCanvas.pointerX - dragStartX;
                    int dragDy = GameCanvas.pointerY - dragStartY;
                    // Moves of 50 pixels or more in one frame are ignored as jumps, not drags.
                    // Smaller moves pan the camera against the finger and re-base the start point,
                    // so each frame applies only its own delta: a finger moving 8 pixels right
                    // lowers targetX by 8.
                    if (Math.abs(dragDx) < 50 && Math.abs(dragDy) < 50) {
                        idleTicks = 0;
                        Stats.state = 9;
                        dragStartX = GameCanvas.pointerX;
                        dragStartY = GameCanvas.pointerY;
                        dragCount++;

                        Stats.targetX -= dragDx;

                        Stats.targetY -= dragDy;
                    }
                }

                // State 9 marks a free camera; once the pointer has been up for more than 25
                // ticks, recenter returns the camera to the player.
                if (Stats.state == 9 && !GameCanvas.pointerDown) {
                    idleTicks++;
                    if (idleTicks > 25) {
                        idleTicks = 0;
                        Stats.recenter();
                    }
                }

                if (Game2.currentPlayer().isFlying()) {
                    if (GameCanvas.pointerReleased) {

                        if (GameCanvas.pointerClicked) {
                            // A tap sets a walk marker in world coordinates only when the player
                            // is standing still; the release is consumed either way.
                            if (!Game2.currentPlayer().isMoving) {
                                Game2.currentPlayer().markerX = (GameCanvas.pointerX + Stats.cameraX);
                                Game2.currentPlayer().markerY = (GameCanvas.pointerY + Stats.cameraY);
                                Game2.currentPlayer().showMarker = true;
                                Game2.currentPlayer().state = 1;
                                Game2.currentPlayer().chasing = true;
                                Stats.recenter();
                            }

                            GameCanvas.pointerReleased = false;
                        }
                    }
                }
            }

            // A second tap within 300 ms selects the player or NPC under the pointer.
            if (GameCanvas.currentDialog == null && Game2.currentPlayer() != null) {
                long now = System.currentTimeMillis();

                // An unmatched first tap expires after 300 ms and clears the pending press and
                // click flags.
                if (touchTime != 0) {
                    if (now - touchTime > 300) {
                        touchTime = 0;
                        GameCanvas.pointerPressed = false;
                        GameCanvas.pointerClicked = false;
                    }
                }

                if (GameCanvas.pointerReleased) {
                    // touchTime starts at 0, so the first release always fails this test and just
                    // records the time and camera offset. A second release within 300 ms is tested
                    // against every player and NPC; each hit sets the target and opens the menu,
                    // and NPCs are checked last, so an NPC hit wins the final target.
                    if (now - touchTime < 300) {
                        touchTime = 0;
                        int x = GameCanvas.pointerX + touchOffsetX;
                        int y = GameCanvas.pointerY + touchOffsetY;
                        for (int i = 0; i < Game2.players.length; i++) {
                            if (Game2.players[i] != null
                                    && Display.inRect(x, y, Game2.players[i].posX - 10, Game2.players[i].posY - 40, 20, 40)) {
                                Game2.currentPlayer().target = Game2.players[i];
                                Game2.currentPlayer().ai = null;
                                Game2.currentPlayer().targetId = i;
                                Fighter.openMenu();
                            }
                        }
                        for (int i = 0; i < npcList.size(); i++) {
                            Npc npc = (Npc) npcList.elementAt(i);
                            if (npc != null && Display.inRect(x, y, npc.posX - 10, npc.posY - 40, 20, 40)) {
                                Game2.currentPlayer().target = null;
                                Game2.currentPlayer().ai = npc;
                                Game2.currentPlayer().targetId = npc.id;
                                Fighter.openMenu();
                            }
                        }
                    } else {
                        touchTime = now;
                        touchOffsetX = Stats.cameraX;
                        touchOffsetY = Stats.cameraY;
                    }
                    GameCanvas.pointerReleased = false;
                }
            }

            // Key 12 opens the player info panel and leaves this screen at once.
            if (GameCanvas.keys[12]) {
                GameCanvas.menuPanel.openInfo();
                GameCanvas.menuPanel.show();
                Screen.exitScreen();
                return;
            }
            super.update();
        }
    }

    /**
     * Advances the world by one step: background, NPCs, screen-state and marker timers, the
     * message timer, gauge, animation frame, effects, Game2, menu and HUD state, then camera stats
     * and bounds.
     */
    public final void tick() {
        Background.update();
        Background.advance();
        for (int i = 0; i < npcList.size(); i++) {
            Npc npc = (Npc) npcList.elementAt(i);
            npc.update();
        }
        // screenState 4 is held until changed elsewhere; any other value is cleared after 11
        // ticks.
        if (screenState != -1 && screenState != 4) {
            stateTicks++;
            if (stateTicks > 10) {
                stateTicks = 0;
                screenState = -1;
            }
        }
        // The marker stays up for 8 ticks, and walking animation is suppressed while it shows.
        if (Game2.currentPlayer().showMarker) {
            Game2.currentPlayer().isWalking = false;
            idleTimer++;
            if (idleTimer > 7) {
                idleTimer = 0;
                Game2.currentPlayer().showMarker = false;
            }
        }

        if (messageTimer > 0) {
            messageTimer--;
        }
        WorldScreen self2 = this;
        if (self2.gauge < 100) {
            self2.gauge += 5;
        }
        if (self2.gauge > 100) {
            self2.gauge = 100;
        }
        if (GameCanvas.frameCount % 2 == 0) {
            animFrame++;
            if (animFrame > 5) {
                animFrame = 0;
            }
        }
        // An effect with lifetime 3 is updated on three ticks (3 to 2 to 1 to 0), marked done on
        // the next, and its slot freed on the tick after that.
        for (int i = 0; i < effects.length; i++) {
            if (effects[i] != null) {
                if (effects[i].done) {
                    effects[i] = null;
                } else {
                    Effect effect;
                    if ((effect = effects[i]).lifetime <= 0) {
                        effect.done = true;
                    } else {
                        effect.update();
                        if (effect.lifetime > 0) {
                            effect.lifetime--;
                        }
                    }
                }
            }
        }
        Game2.tick();
        IconSet.menuState.update();

        HudLayer.tick();
        stats.update();
        // The limits come from the current map size each tick: 24 to pixelWidth - 24 horizontally
        // and 0 to pixelHeight - 24 vertically.
        Stats.setBounds(24, GameMap.pixelWidth - 24, 0, GameMap.pixelHeight - 24);
    }

    /**
     * Resets every slot to closed and builds the box button. The keyboard button runs action 33
     * (pick the selected slot) and is replaced after the pick by a close button running action 32;
     * touch screens get the close button at once, since picking is done by tapping. It sits 110
     * pixels below the top of the grid.
     */
    public final void openBox() {
        if (!GameCanvas.isTouch) {
            boxMenu = new Callback("Mở", this, 33, null);
        } else {
            boxMenu = new Callback("Đóng", this, 32, null);
        }
        boxMenu.visible = true;
        boxMenu.x = (GameCanvas.width / 2) - (Screen.buttonWidth / 2);
        int boxY = (Screen.screenHeight - 96) >> 1;

        boxMenu.y = boxY + 110;

        boxOpen = true;
        boxDone = false;
        hasFullSlot = false;
        openTicks = 0;
        // Fresh arrays are needed, as slots left open from an earlier box would otherwise show at
        // once.
        slotState = new int[9];
        slotCount = new int[9];
        slotItems = new Item[9];
        if (GameCanvas.isTouch) {
            selected = -1;
        }
        this.centerCommand = boxMenu;
    }

    /**
     * Copies the first nine items into the slots; openBox must run first, since it allocates
     * slotItems, and inArray needs at least nine entries.
     */
    public final void setSlotItems(Item[] inArray) {
        for (int i = 0; i < 9; i++) {
            slotItems[i] = inArray[i];
        }
    }

    /**
     * Draws the 3x3 chest grid, with the same geometry update uses for hit tests. Each chest shows
     * the frame for its opening step, jitters while opening or while highlighted by keys, shows a
     * blinking cursor when selected, and shows its item and count once open.
     */
    private void drawBox(CanvasGraphics g) {
        int boxX = ((Screen.screenWidth - 96) >> 1);
        int boxY = ((Screen.screenHeight - 96) >> 1);
        int xSpace = boxX;

        // Frame around the 3x3 chest grid.
        Screen.drawFrame(g, boxX - 3, boxY + 1, 106, 106);

        for (int ySpace = 0; ySpace < 3; ySpace++) {
            int iSpace = xSpace;
            for (int xLength = 0; xLength < 3; xLength++) {
                int cell = xLength + ySpace * 3;
                int animOffset = 0;
                if (slotState[cell] == 1 || (!GameCanvas.isTouch && hintTimer > 0 && selected == cell)) {
                    // The jitter cycles the x offset 0, +1, -1 over three frames.
                    if (GameCanvas.frameCount % 3 == 0) {
                        animOffset = 0;
                    } else {
                        if (GameCanvas.frameCount % 3 == 1) {
                            animOffset = 1;
                        } else {
                            animOffset = -1;
                        }
                    }
                }
                chestSprite.paintFrame(slotFrames[slotCount[cell]], iSpace + animOffset, boxY + (ySpace << 5), 0, 0, g, false);
                // The cursor is drawn on 2 of every 5 frames (remainders 3 and 4), which makes it
                // blink.
                if (cell == selected && GameCanvas.frameCount % 5 > 2) {
                    g.drawImage(IconSet.cursorIcon, iSpace + 1 + 15, boxY + (ySpace << 5) + 5 + 15, 3);
                }
                if (slotState[cell] == 2 && slotItems[cell] != null) {
                    ItemRenderer.drawSprite(g, slotItems[cell].data.iconImage, iSpace + 16, boxY + (ySpace << 5) + 16, 0, 3, true);
                    if (slotItems[cell].count > 1) {
                        if (Client.platform == Client.platformTouch) {
                            FontSet.fontSmall.drawString(g, new StringBuffer().append(slotItems[cell].count).toString(), iSpace + 22, boxY + (ySpace << 5) + 30, 2);
                        } else {
                            FontSet.fontMain.drawBorderedString(g, new StringBuffer().append(slotItems[cell].count).toString(), iSpace + 22, boxY + (ySpace << 5) + 30, 2, FontSet.fontOutline);
                        }
                    }
                }
                iSpace += 32;
            }
        }
        boxMenu.paint(g);
    }

    /**
     * Drawing order sets overlap: map layers, NPCs, effects and Game2 share the world transform,
     * and the translate reset below moves the HUD, coin and gem counts, corner icons and chest box
     * back into screen space.
     */
    public final void render(CanvasGraphics g) {
        g.setColor(0);
        g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);

        Background.draw(g);
        if (!GameCanvas.menuPanel.isShowing) {
            GameCanvas.paintBackground(g);
        }
        Stats.draw(g);

        if (groundMap != null) {
            GameMap map = groundMap;
            if (map.tiles != null) {
                try {
                    // Cells are stored row-major with mapWidth as the row stride. Values are
                    // one-based, so 0 means empty; the tileset is a vertical strip of 24x24 tiles,
                    // and a stored 3 draws tile 2 from source y 48.
                    for (int col = 0; col < GameMap.colCount; col++) {
                        for (int row = 0; row < GameMap.rowCount; row++) {
                            int tile;
                            if ((tile = map.tiles[row * GameMap.mapWidth + col] - 1) != -1) {
                                g.drawRegion(GameMap.tileset, 0, tile * 24, 24, 24, 0, col * 24, row * 24, 0);
                            }
                        }
                    }
                } catch (Exception ex) {
                }
            }
        }
        if (!Background.lowMemory && itemMap != null) {
            GameMap map = itemMap;
            try {
                for (int col = 0; col < GameMap.colCount; col++) {
                    for (int row = 0; row < GameMap.rowCount; row++) {
                        int tile;
                        // Only stored values of 2 and up are drawn; the sprite number equals the
                        // stored value unless remapped below, e.g. 11 draws itemImages[8].
                        if ((tile = map.tiles[row * GameMap.mapWidth + col] - 1) != -1 && tile - 1 >= 0) {
                            int image;
                            // A few item ids are drawn with another sprite.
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
                            // Sprites are placed at the bottom of their cell, so taller items
                            // reach up into the row above.
                            g.drawImage(GameMap.itemImages[image - 1], col * 24, row * 24 + 24, 36);
                        }
                    }
                }
            } catch (Exception ex) {
            }
        }

        if (npcList.size() > 0) {
            for (int i = 0; i < npcList.size(); i++) {
                Npc npc = (Npc) npcList.elementAt(i);
                if (npc != null) {
                    npc.draw(g);
                }
            }
        }

        // Each effect is drawn as a short white line along its angle.
        for (int i = 0; i < effects.length; i++) {
            if (effects[i] != null) {
                Effect effect = effects[i];
                // The position is recomputed from the start point and distance each frame, in
                // FixedMath.scale units; the end point is 5 units along the angle, with the
                // product shifted right by 10, which divides it by 1024.
                effect.x = effect.startX * effect.distance / FixedMath.scale + effect.startX;
                effect.y = effect.startY * effect.distance / FixedMath.scale + effect.startY;
                int endX = effect.x + (5 * Display.cos(effect.angle) >> 10);
                int endY = effect.y + (5 * Display.sin(effect.angle) >> 10);
                g.setColor(16777215);
                g.drawLine(effect.x, effect.y, endX, endY);
            }
        }

        Game2.draw(g);

        if (Game2.currentPlayer() != null && Game2.currentPlayer().showMarker) {
            g.drawImage(IconSet.pulseIcons[idleTimer % 2], Game2.currentPlayer().markerX, Game2.currentPlayer().markerY, 3);
        }

        for (int i = 0; i < GameCanvas.overlays.size(); i++) {
            Overlay panel = (Overlay) GameCanvas.overlays.elementAt(i);
            if (!(panel instanceof HudLabel)) {
                ((Overlay) GameCanvas.overlays.elementAt(i)).render(g);
            }
        }

        HudLayer.draw(g);
        IconSet.menuState.draw(g);

        // Clearing the translation lets the HUD below use screen coordinates whatever camera
        // offset the world drawing left.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.clipRect(0, 0, Screen.screenWidth, Screen.screenHeight);

        CanvasGraphics g2 = g;
        FontSet fs = FontSet.fontMain;
        FontSet fsS = FontSet.fontFallback;
        int midX = GameCanvas.halfWidth;
        g2.drawImage(MenuScreen.coinIcon, midX - 50, 2, 0);
        fs.drawBorderedString(g2, MyMidlet.userInfo.coinText, midX - 28, 4, 0, fsS);
        g2.drawImage(MenuScreen.gemIcon, midX + 40, 2, 0);
        fs.drawBorderedString(g2, MyMidlet.userInfo.gemText, midX + 62, 4, 0, fsS);

        if (GameCanvas.isTouch) {
            g2 = g;
            g.drawImage(IconSet.iconBottomLeft, 0, Screen.screenHeight, Display.colorA);
            g2.drawImage(IconSet.iconBottomRight, Screen.screenWidth, Screen.screenHeight, Display.colorB);
            g2.drawImage(IconSet.iconTopRight, Screen.screenWidth, 0, Display.colorC);
            g2.drawImage(IconSet.iconTopLeft, 0, 0, 0);
        } else {
            if (Game2.isPending()) {
                g.drawRegion(IconSet.iconTopLeft, 0, 0, 35, 20, 1, 0, Screen.screenHeight - 20, 0);

            }
        }

        // The screenState cursor is drawn only on touch screens while Stats.state is not 0;
        // screenState indexes the position table built in the constructor.
        if (GameCanvas.isTouch && screenState != -1 && Stats.state != 0) {
            g.drawImage(IconSet.cursorIcon, IconSet.iconPositions[screenState][0], IconSet.iconPositions[screenState][1], 3);
        }

        if (GameCanvas.menuPanel.unreadMail > 0 && !GameCanvas.menuPanel.isShowing) {
            g.drawImage(Scene.bubbleImage, GameCanvas.width - 5, 25, 24);
            FontSet.fontNum.drawBorderedString(g, new StringBuffer().append(GameCanvas.menuPanel.unreadMail).toString(), GameCanvas.width - 28, 27, 1, FontSet.fontLabel);
        }

        if (boxOpen) {
            drawBox(g);
        }
    }

    /**
     * Shows a chat bubble over the sender when pId names a known player, and starts the message
     * timer if it is idle; a message that arrives while the timer runs does not extend it.
     */
    public static void startMessage(int pId, String message) {
        // Mo chat bong bong
        if (pId != -1) {
            Fighter player;
            if ((player = Game2.findPlayer(pId)) != null) {
                ChatBubble b = new ChatBubble();
                b.show(90, player, message);
            }
        }

        if (messageTimer == 0) {
            messageTimer = messageDuration;
        }
    }

    /**
     * Any key other than 10 or a cancel key opens the chat prompt when no menu, panel or dialog is
     * open, and passes that key to it so the first typed character is kept. super.onKey always
     * runs afterwards.
     */
    public final void onKey(int keyCode) {
        if (!GameCanvas.menu.isShowing && !GameCanvas.menuPanel.isShowing && keyCode != 10
                && GameCanvas.currentDialog == null && Stats.state != 0 && !Scene.isCancelled(keyCode)) {
            GameCanvas.prompt.input.isFocused = true;
            GameCanvas.prompt.setup("Chat", new Callback(Strings.getAccept(), this, 1, null), new Callback(Strings.getCancel(), this, 4, null), 0);
            GameCanvas.prompt.show();
            GameCanvas.prompt.handleKey(keyCode);
            if (GameCanvas.isTouch && CanvasGraphics.pointers > 1) {
                GameCanvas.prompt.input.openEditor();
            }
        }
        super.onKey(keyCode);
    }

    public final void enter() {
        Scene.cancelled = false;
        GameCanvas.closeDialog();
        // The camera is placed 40 pixels ahead of the player on the side given by facing.
        if (Game2.currentPlayer().facing == 2) {
            Stats.cameraX = Game2.currentPlayer().posX - 40 - GameCanvas.halfWidth;
        } else {
            Stats.cameraX = Game2.currentPlayer().posX + 40 - GameCanvas.halfWidth;
        }
        // On screens under 200 pixels tall the camera sits 40 pixels higher: with height 180 and
        // posY 300, cameraY is 300 - 90 - 40 = 170, so the player appears at screen y 130.
        int vY = (GameCanvas.height < 200) ? 40 : 0;
        Stats.cameraY = Game2.currentPlayer().posY - GameCanvas.halfHeight - vY;
        Stats.recenter();
        super.enter();

        BossRegistry.reset();
        if (GameCanvas.hudIcons != null) {
            IconSet.resetState();
            GameCanvas.hudIcons.refresh();
        }
        ItemRenderer.clearCache();
    }

    /**
     * Asks whether to challenge the player with this id; Yes runs action 11114 with that player
     * and No runs action 4, which closes the dialog.
     */
    public final void openPlayerMenu(int id) {
        Fighter p = Game2.getPlayer(id);
        if (p != null) {
            GameCanvas.showConfirm(new StringBuffer().append(p.nameText).append(Strings.suffix).toString(), new Callback(Strings.getYes(), this, 11114, p), new Callback(Strings.getNo(), this, 4, p));
        }
    }

    /**
     * Handles every callback created on this screen. The checks are separate ifs, not else-ifs,
     * but each compares the same id, so at most one branch runs. The data argument is the Fighter
     * attached to the callback, or null.
     */
    public final void handleAction(int actionId, Object data) {
        String name;
        if (actionId == 1) {
            if (!(name = GameCanvas.prompt.input.getText()).equals("")) {
                Sound.getInstance().sendChat(name);
            }
            // The text "dis" is also sent as chat; on top of that it saves the settings.
            if (name.equals("dis")) {
                Settings.getInstance().save();
            }
            GameCanvas.closeDialog();
        }
        if (actionId == 2) {
            Fighter p = (Fighter) data;
            int index = Game2.indexOf(p.playerId);
            if (index != -1) {
                // Yes runs action 3, which sends a cancel-challenge message; No runs action 4 and
                // only closes the dialog.
                GameCanvas.showConfirm(new StringBuffer("Người chơi ").append(p.nameText).append(" muốn thách đấu với bạn").toString(), new Callback(Strings.getYes(), this, 3, null), new Callback(Strings.getNo(), this, 4, null));
            }
        }
        if (actionId == 3) {
            Sound.getInstance().sendCancelChallenge();
            GameCanvas.closeDialog();
        }
        if (actionId == 4) {
            GameCanvas.closeDialog();
        }
        if (actionId == 5) {
            GameCanvas.menuPanel.hide();
            GameCanvas.closeDialog();
        }
        if (actionId == 6) {
            Fighter p = (Fighter) data;
            if (p != null) {
                Sound.getInstance().sendChallenge((byte) 0, p.playerId, (byte) -1, -1);
            }
            GameCanvas.closeDialog();
        }
        if (actionId == 7) {
            Fighter p = (Fighter) data;
            int index = Game2.indexOf(p.playerId);
            if (index != -1) {
                Sound.getInstance().sendRemove((byte) index);
            }
            GameCanvas.closeDialog();
        }
        if (actionId == 11113) {
            if (data != null) {
                Fighter p = (Fighter) data;
                Sound.getInstance().sendChallenge((byte) 0, p.playerId, (byte) -1, -1);
            }
        }
        if (actionId == 11114) {
            GameCanvas.closeDialog();
            Fighter p = (Fighter) data;
            if (p == null) {
                return;
            }
            Sound.getInstance().sendChallenge((byte) 1, p.playerId, (byte) -1, -1);
        }
        if (actionId == 8) {
            // The menu's first entry maps to -1, so its selected index is shifted down by one
            // before it is sent.
            Sound.getInstance().sendModeChoice((byte) (GameCanvas.menu.selectedIndex - 1));
            ContextMenu.current = null;
        }
        if (actionId == 9) {
            Fighter p = (Fighter) data;
            Sound.getInstance().sendViewPlayer(p.playerId);
        }
        if (actionId == 10) {
            Fighter p = (Fighter) data;
            if (p != null) {
                Sound.getInstance().sendInvite((byte) 1, p.playerId);
            }
            Game.reset();
        }
        if (actionId == 11) {
            ContextMenu.current = null;
            Game.reset();
            Sound.getInstance().requestRooms();
        }
        if (actionId == 12) {
            ContextMenu.current = null;
            Game.reset();
            Sound.getInstance().requestFriends();
        }
        if (actionId == 13) {
            ContextMenu.current = null;
            if (Lobby.teamLayouts[Lobby.currentLayout].length == 4) {
                Lobby.reset();
                Lobby.selectTeam((byte) 0);
            }
        }
        if (actionId == 14) {
            ContextMenu.current = null;
            if (Lobby.teamLayouts[Lobby.currentLayout].length == 4) {
                Lobby.reset();
                Lobby.selectTeam((byte) 1);
            }
        }
        if (actionId == 15) {
            ContextMenu.current = null;
            GameCanvas.menuPanel.openList();
            GameCanvas.menuPanel.show();
        }
        if (actionId == 16) {
            ContextMenu.current = null;
            Lobby.reset();
            Lobby.showRooms();
        }
        if (actionId == 17) {
            ContextMenu.current = null;
            Sound.getInstance().requestTop((byte) -1);
            Game.reset();
        }
        if (actionId == 18) {
            ContextMenu.current = null;
            Sound.getInstance().requestRanking();
            Game.reset();
        }
        if (actionId == 19) {
            // All five entries run action 23, which reads the menu's selected index: 0 is the
            // quick match, and 1 to 4 are passed to Lobby.findMatch as the team size.
            ItemList modeList = new ItemList("menu");
            modeList.addElement(new Callback(Strings.getQuickMatch(), this, 23, null));
            modeList.addElement(new Callback("1 VS 1", this, 23, null));
            modeList.addElement(new Callback("2 VS 2", this, 23, null));
            modeList.addElement(new Callback("3 VS 3", this, 23, null));
            modeList.addElement(new Callback("4 VS 4", this, 23, null));
            GameCanvas.menu.showList(modeList);
        }
        if (actionId == 20) {
            ContextMenu.current = null;
            // Starting a match is refused while any Fighter.teamC entry has health at or below
            // zero, or while an avenger is set and avenger energy has run out; action 23 runs the
            // same checks.
            if (hasBrokenItem()) {
                GameCanvas.showAlert("Cần sửa trang bị trước khi chơi.");
            } else if (Game2.currentPlayer().avengerId != 0 && MyMidlet.userInfo.avengerEnergy <= 0) {
                GameCanvas.showAlert("Năng lượng avenger đã cạn");
            } else {
                AudioPlayer.getInstance().stop();
                Scene.cancelled = false;
                Lobby.searching = true;
                IconSet.loadingMatch = true;
                IconSet.matchLog.removeAllElements();
                GameCanvas.showWaiting(Strings.getWaiting());
                Sound.getInstance().sendStartGame();
            }
        }
        if (actionId == 21) {
            ContextMenu.current = null;
            Lobby.waiting = true;
            Sound.getInstance().sendQuickJoin();
            Game.reset();
        }
        if (actionId == 22) {
            ContextMenu.current = null;
            Lobby.reset();
            Lobby.showFriends();
        }
        if (actionId == 23) {
            GameCanvas.menuPanel.hide();
            GameCanvas.closeDialog();
            ContextMenu.current = null;
            if (hasBrokenItem()) {
                GameCanvas.showAlert("Cần sửa trang bị trước khi chơi.");
            } else if (Game2.currentPlayer().avengerId != 0 && MyMidlet.userInfo.avengerEnergy <= 0) {
                GameCanvas.showAlert("Năng lượng avenger đã cạn");
            } else {
                int mode;
                if ((mode = GameCanvas.menu.selectedIndex) == 0) {
                    BossRegistry.waitingList.removeAllElements();
                    Sound.getInstance().sendJoinRoom((byte) 0, (byte) -1, null);
                    Game.reset();
                } else {
                    BossRegistry.roomList.removeAllElements();
                    BossRegistry.waitingList.removeAllElements();
                    Lobby.reset();
                    Lobby.findMatch((byte) mode);
                }
            }
        }
        if (actionId == 26) {
            Lobby.reset();
            Lobby.showHistory();
        }

        if (actionId == 27) {
            Client.soundOn = !Client.soundOn;

            Display.storeSetting("dissound", Client.soundOn ? 1 : 0);
        }

        if (actionId == 28) {
            // Flips the stored graphic setting; switching it on also stores effect = 1. The
            // follow-up message's accept button runs action 29, which exits the app so the new
            // setting takes effect.
            boolean b = NumberFormat.read("graphic") == 1;
            b = (!b ? true : false);
            if (b) {
                Display.storeSetting("effect", 1);
            }
            Display.storeSetting("graphic", b ? 1 : 0);
            GameCanvas.showMessage("Vui lòng khởi động lại game để thay đổi cấu hình", new Callback(Strings.getAccept(), this, 29, null));
        }

        if (actionId == 29) {
            MyMidlet.exitApp();
        }
        if (actionId == 30) {
            ContextMenu.current = null;
            Sound.getInstance().requestEvents();
        }
        if (actionId == 31) {
            ContextMenu.current = null;
            Settings.getInstance().save();
            Session.getInstance().clear();
            Session.getInstance().close();
        }

        // Chest box buttons.
        if (actionId == 32) {
            boxOpen = false;
            this.centerCommand = null;
        }
        if (actionId == 33) {
            // Picks the selected cell as a tap does. In keyboard mode the button is then swapped
            // for one running action 32, so the next press closes the box.
            slotState[this.selected] = 1;
            Sound.getInstance().sendReady();
            Game.reset();
            boxDone = true;
            if (!GameCanvas.isTouch) {
                boxMenu = new Callback("Đóng", this, 32, null);
                boxMenu.visible = true;
                boxMenu.x = (GameCanvas.width / 2) - (Screen.buttonWidth / 2);
                int boxY = (Screen.screenHeight - 96) >> 1;

                boxMenu.y = boxY + 110;
            }
            this.centerCommand = boxMenu;
        }
    }

    /**
     * True when any non-null Fighter.teamC entry has health at or below zero; start-match actions
     * 20 and 23 use it.
     */
    private static boolean hasBrokenItem() {
        for (int i = 0; i < Fighter.teamC.length; i++) {
            if (Fighter.teamC[i] != null && Fighter.teamC[i].health <= 0) {
                return true;
            }
        }
        return false;
    }


    /**
     * Releases the shared static state. After this the lists and sprite are null until cinitclone
     * runs again, and screenState is left at 0, not the -1 that cinitclone sets.
     */
    public static void clears(){
        groundMap = null;
        itemMap = null;
        world = null;
        chatList= null;
        npcList= null;
        messageTimer = 0;
        messageDuration = 0;

        mapFlag = 0;
        mapMode = 0;

         chestImage = null;
         chestSprite = null;

         slotFrames = null;

         screenState = 0;

    }

    static{
        // Runs once when the class loads: it registers with Static, then builds the shared
        // statics.
        Static.regClass(43);
        cinitclone();
    }
}
