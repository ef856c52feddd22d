/*
 * Runs the battle screen of a turn-based shooting game. It loads the HUD images and starts a
 * battle by building fresh per-battle managers. Each frame, handleInput reads touch and key input,
 * update advances the world, and paint draws the map, players, shots and HUD. Most state is
 * static, so the Game2 roster, camera, bullets, round timer, time bombs and chat log are shared
 * with other classes that read and set these fields directly. startBattle has to run before
 * onShow, which relies on the players and camera it creates; onShow then lifts the current player
 * for an airplane drop, and update holds back the rest of the simulation until that landing ends.
 * Buttons and dialogs report back through perform with integer action codes, and endBattle
 * switches to the result banner, from which finishBattle or exitBattle frees the battle images and
 * moves on.
 */
package unnamed;

import coreLG.GameCanvas;
import coreLG.MyMidlet;

import javax.microedition.lcdui.Image;

/**
 * Screen subclass whose constructor publishes the live object in instance. Other code reaches
 * battle state through the many public static fields below rather than through this object, and
 * clears() returns those statics to null, 0 or false.
 */
public final class IconSet extends Screen implements Drawable {
    /**
     * Set by the constructor to the most recently built screen and nulled by clears().
     */
    public static IconSet instance;
    private static boolean shakeFlag;
    /**
     * Hit-flash triggers read by paint. While one is true, paint spawns an Effect near its flash
     * point on every second frame, ending after 10 frames for A (five effects), 30 for B and C and
     * 60 for D and E. B also calls Device.afterExplosion when it ends.
     */
    public static boolean hitFlashA;
    public static boolean hitFlashB;
    public static boolean hitFlashC;
    public static boolean hitFlashD;
    public static boolean hitFlashE;
    public static Client[] targets;
    /**
     * Frame count shared by all five hit-flash sequences in paint; each active flag increments it
     * once per frame, and the sequence that reaches its limit resets it to 0.
     */
    private int frameTimer = 0;
    /**
     * Flash points in world coordinates: flashX/flashY serve hit flashes A and B, and the numbered
     * pairs serve C, D and E in that order.
     */
    public static int flashY;
    public static int flashX;
    public static int flashX2;
    public static int flashY2;
    public static int flashX3;
    public static int flashY3;
    public static int flashX4;
    public static int flashY4;
    /**
     * Static HUD images: cinitclone loads some once at class setup, loadImages loads the rest
     * lazily when a battle starts, freeImages drops the battle-only ones and clears() drops every
     * one of them.
     */
    public static Image logoImage;
    private static Image boxImage;
    public static Image box1Image;
    public static Image chatIcon;
    public static Image focusImage;
    public static Image zoom1Image;
    private static Image iconImage;
    private static Image wind0Image;
    private static Image wind2Image;
    public static Image moveButtonImage;
    public static Image shotButtonImage;
    public static Image functionButtonImage;
    public static Image list1Image;
    private static Image barImage;
    public static Image zoom2Image;
    public static Image zoom3Image;
    private static Image angle0Image;
    private static Image angle1Image;
    private static Image skillImage;
    private static Image skill2Image;
    private static Image skipImage;
    private static Image wind3Image;
    private static Image menuButtonImage;
    public static Image dayThungImage;
    public static Image iconMenuImage;
    private static Image damageImage;
    private static Image wImage;
    private static Image lImage;
    private static Image dImage;
    private static Image flImage;
    public static Image backgroundTile;
    private static Image expImage;
    /**
     * Walk-target marker frames; paint alternates index 0 and 1 by aimBlinkTick. They are loaded
     * once and kept by freeImages, so later battles reuse them.
     */
    public static Image[] smallImages;
    private static Image turnImage;
    private static Image waterImage;
    private static Image waterSurfaceImage;
    /**
     * Water surface strip cut from waterSurfaceImage in 24x24 frames; paintWater switches between
     * frames 0 and 1 every two ticks.
     */
    private static Bar waterBar;
    /**
     * Pending time bombs held as ChatMessage objects with id, position, countdown, progress and an
     * exploded flag; startBattle replaces the list, update ticks each one and paint draws them.
     */
    public static ItemList timeBombs;
    /**
     * Centres of the focus ring, indexed by activeButton and rebuilt from the screen size in
     * startBattle. Entries 12 to 16 are empty arrays because paint places the ring for those
     * buttons from the angle buttons, aim handles or aim point instead.
     */
    public static int[][] buttonPositions;
    /**
     * Three readiness flags; allReady() is true only when every one of them is set.
     */
    public static boolean readyFirst;
    public static boolean readySecond;
    public static boolean readyThird;
    private int selectFramesHolder;
    /**
     * Index of the HUD button last pressed, used to place the focus ring; -1 means none. update
     * puts it back to -1 after 11 frames unless it is 4. Values 4, 5 and 6 stop handleInput from
     * panning the camera or setting a walk target.
     */
    public static int activeButton;
    /**
     * Assigned in this class only by clears(), which nulls it; explodeTimeBomb and action 999
     * dereference it.
     */
    public static BattleData mapObjects;
    /**
     * Per-battle managers created fresh by startBattle and nulled by clearManagers or clears().
     * update and paint dereference them without null checks, so a battle has to be started before
     * either runs.
     */
    public static Game2 playerManager;
    public static Camera cameraControl;
    public static ExsManager exsManager;
    public static ItemList exsList;
    public static Manager vGiftList;
    public static RoundTimer roundTimer;
    /**
     * Wind vector stored by setWind, which also derives aimAngleDeg and aimDistance from it.
     */
    public static int windX;
    private static int windY;
    /**
     * True while the tutorial battle runs. onShow forces it on until MyMidlet.trainingDone is set.
     * It hides the round timer and the skill and skip controls, and it makes skillPanel update and
     * paint.
     */
    public static boolean trainingMode;
    /**
     * Frame count incremented by update and wrapped back to 0 once it passes 10000.
     */
    public static int frameCounter;
    private static Image angleImage;
    public static Image lineHp0;
    public static Image lineHp1;
    public static Image lineColor20;
    public static Image lineColor21;
    public static Image lineColor22;
    public static Image lineColor00;
    public static Image lineColor01;
    public static Image lineColor02;
    private static Image lineColor10;
    private static Image lineColor11;
    private static Image lineColor12;
    public static Image lineBack0;
    public static Image lineBack1;
    public static Image lineBack2;
    public static Image lineHp2;
    public static boolean resultShown;
    /**
     * Result numbers passed to endBattle, drawn with a sign in the box under the result banner.
     */
    private short attackBonus;
    private short defenseBonus;
    private int hpBonus;
    /**
     * endBattle starts timerY at half the screen height and sets timerVisible. update then moves
     * it up one pixel per frame, and once it falls below 50 hides it and parks it at half height
     * minus 15.
     */
    private int timerY;
    /**
     * Result text: empty during play, set to the win, lose or draw string by endBattle. A
     * non-empty value turns paint into the result banner and limits input to closing the battle.
     * clears() leaves it null.
     */
    public static String statusText;
    private boolean timerVisible;
    /**
     * True while the item panel is open. Action 1001 opens it on the local player's turn and key
     * 13 closes it. Once handleInput reaches the panel branch it returns, so later handlers get
     * nothing while the panel is open.
     */
    private boolean menuOpen;
    /**
     * Focused cell of the item panel, laid out in two columns, so up and down move by 2. -1 is a
     * row above the first cell that only keypads can reach; paint then draws the focus ring beside
     * the panel.
     */
    public static int selectedMenuIndex;
    /**
     * Slot of the local player in Game2.players, compared against player index fields and the
     * current turn.
     */
    public static byte myIndex;
    /**
     * Chat lines as strings, oldest at index 0. updateChat drops the oldest each time chatTimer
     * runs out, and paintChatLog stacks them upward from the bottom.
     */
    public static ItemList chatMessages;
    /**
     * Counts update frames down to the next removal of the oldest chat line. chatDuration is the
     * per-line lifetime: 140 at class setup, then 160 or 80 after onShow depending on screen size.
     */
    private static int chatTimer;
    private static int chatDuration;
    /**
     * Soft command installed as rightCommand when action 1016 switches the camera to free mode 0;
     * it carries action 1016 again, which switches back.
     */
    private Callback menuOpenButton;
    /**
     * OK button under the result box. paintStatusBanner sets its y and paints it, touch presses
     * run it from handleInput, and its action 1999 calls finishBattle.
     */
    private Callback infoMenu;
    /**
     * True from startBattle until update has lowered the current player onto landingY. While it is
     * set and a plane is listed, update skips everything after the airplane step.
     */
    public boolean introRunning;
    public ItemList airPlanes;
    /**
     * Ground y the current player had when onShow lifted it 108 px for the drop; update lands the
     * player back there.
     */
    private int landingY;
    /**
     * Counts update frames up to 200 and then stays there.
     */
    public int battleTicks;
    /**
     * Copied from chatTimer when a chat is sent and counted down by update.
     */
    private int turnTicks;
    /**
     * Which aim handle the current drag holds: true for the power handle (button 14), false for
     * the angle handle (button 15).
     */
    private boolean firstHandleSelected;
    /**
     * Pointer position at the previous frame of a camera drag. Each drag frame pans by the
     * difference and then stores the new position.
     */
    private int dragLastX;
    private int dragLastY;
    private int dragCount;
    /**
     * Frames without a drag while the camera is in manual-pan mode 9; after 26 such frames
     * handleInput refocuses the camera on the current turn.
     */
    public int cameraIdleTicks;
    public static boolean showPlayerInfo;
    /**
     * panelOffset slides toward panelHeight by 10 px per frame while the item panel is open, and
     * back toward 0 when it is closed; itemPanelY is the panel's base y set by resetItemPanel.
     */
    private int panelOffset;
    private int itemPanelY;
    private int panelHeight;
    /**
     * Offset of the wind arrow tip on a 12 px radius, recomputed each update from aimAngleDeg.
     */
    private int windArrowX;
    private int windArrowY;
    /**
     * Frames the walk-target marker has been shown. update hides the marker after 8 frames, and
     * paint uses the parity of this count to blink it.
     */
    private int aimBlinkTick;
    /**
     * Horizontal bob of the turn arrow beside the ranking leader, stepping 0 to 5 every four
     * ticks.
     */
    private int turnArrowOffset;
    /**
     * Text on the sliding name panel near the top-left.
     */
    public String playerName;
    /**
     * Name panel slide: while scrollingIn is set, slideX moves right by slideSpeed per frame from
     * -82 to 0. It holds there for 51 frames counted by slideHoldTicks, then moves back left until
     * it passes -82, going from 0 to -90 in nine steps. panelY fixes the panel's height on screen.
     */
    private int slideSpeed;
    public boolean scrollingIn;
    private int slideX;
    private int panelY;
    private int slideHoldTicks;
    /**
     * Despite the name, cameraX is the water level y used by paintWater. update eases it toward
     * lastCameraX by a quarter of the gap per frame, and lastCameraX == -1000 turns both the water
     * and the easing off. Example: 400 toward 300 gives 375, then 357, then 343. A gap of 1 to 3
     * above the target leaves step >> 2 at 0, so the level rests there.
     */
    private static short cameraX;
    public static short lastCameraX;
    private static short cameraStep;
    /**
     * True when the local player is blinded. paint then fills the view white over the map and
     * draws only the local player.
     */
    public static boolean blindMode;
    /**
     * Parallel arrays for the ranking list: rankIds[k] is a player id looked up through
     * Game2.byId, and rankScores[k] is the score printed beside it. Row 0 gets the turn arrow.
     */
    public static int[] rankIds;
    public static int[] rankScores;
    /**
     * Optional overlays: A is painted behind the world and B after the shots, and update updates
     * each one while it is set. freeImages and clears() null both.
     */
    public static Overlay effectLayerA;
    public static Overlay effectLayerB;
    /**
     * Item slots shown in the quick-slot bar, filled by buildQuickSlots with indexes into
     * Character.items. A touch use sets the slot to -1, which hides it.
     */
    private static int[] quickSlotIndexes;
    private static int quickSlotCount;
    /**
     * Shows the quick-slot bar and enables its keys and taps; startBattle, endBattle and a touch
     * use switch it off.
     */
    public static boolean quickSlotsActive;
    /**
     * Key labels under the first five quick slots, matching keys 1, 3, 7, 9 and the key at index
     * 11 in handleInput.
     */
    private static String[] quickSlotLabels;
    /**
     * Super-power flash: superPowerSpeed grows by 1 per frame and superPowerRadius grows by that
     * speed, so the white circle centred on superPowerX/Y reaches 1, 3, 6, then 10 px. A negative
     * radius then counts down to -20 before the flash ends.
     */
    private int superPowerRadius;
    private int superPowerX;
    private int superPowerY;
    private int superPowerSpeed;
    /**
     * Wind direction in degrees and wind strength derived by setWind, drawn as numbers on the wind
     * gauge.
     */
    public static int aimAngleDeg;
    public static int aimDistance;
    /**
     * Swings between -1 and 6 while the wind gauge is drawn, with bannerBlinkUp flipping the
     * direction at each end.
     */
    private int bannerBlinkTimer;
    private boolean bannerBlinkUp;
    /**
     * Text that paintStatusBanner draws at the top-left for noticeTimer frames.
     */
    private String notice;
    private int noticeTimer;
    /**
     * Advances by 2 per frame while the result is shown, wrapping from past 360 back to 0.
     */
    private int bannerAngle;
    /**
     * Result banner motion: resultY starts at mid-screen. After resultTicks passes 10, it rises 4
     * px per frame until it is at or above resultTargetY, and then the bonus box appears.
     */
    private int resultY;
    private int resultTargetY;
    private int resultTicks;
    /**
     * Skill icon ids passed to endBattle; a non-empty array adds a row to the result box.
     */
    private short[] bonusSkills;
    /**
     * Tutorial step panel created by onShow. It is updated and painted only in training mode, and
     * its step value reveals the function and list buttons during the tutorial.
     */
    private SlotPanel skillPanel;
    public static byte[] tempBytes;
    public static int dummyValueA;
    public static int dummyValueB;
    public static int dummyX1;
    public static int dummyX2;
    public static int dummyX3;
    public static int dummyX4;
    public static int dummyX5;
    public static byte dummyByte;
    public static boolean dummyFlagA;
    public static Image buttonImage;
    public static Image buttonFocusImage;
    /**
     * paintChatLog draws nothing while this is false.
     */
    public static boolean chatVisible;
    /**
     * True from activateSuperPower until paint finishes the flash; while it is set, paint also
     * shakes the world 3 px sideways.
     */
    private boolean superPowerActive;

    static {
        Static.regClass(46);
        cinitclone();
    }

    /**
     * Sets static defaults and loads the images needed before any battle. The static initializer
     * runs it. clears() nulls or zeroes every field set here, so statusText and chatMessages stay
     * null until this runs again.
     */
    public static void cinitclone() {
        timeBombs = new ItemList("time bomb");
        // -1 means no HUD button is highlighted.
        activeButton = -1;
        chatIcon = GameCanvas.loadImage("/gui/chat.png");
        logoImage = GameCanvas.loadImage("/gui/logoGame.png");
        boxImage = GameCanvas.loadImage("/gui2/box0.png");
        box1Image = GameCanvas.loadImage("/gui2/box1.png");
        focusImage = GameCanvas.loadImage("/gui2/focus.png");
        lineColor20 = GameCanvas.loadImage("/gui2/lineColor20.png");
        lineColor21 = GameCanvas.loadImage("/gui2/lineColor21.png");
        lineColor22 = GameCanvas.loadImage("/gui2/lineColor22.png");
        lineColor00 = GameCanvas.loadImage("/gui2/lineColor00.png");
        lineColor01 = GameCanvas.loadImage("/gui2/lineColor01.png");
        lineColor02 = GameCanvas.loadImage("/gui2/lineColor02.png");
        lineColor10 = GameCanvas.loadImage("/gui2/lineColor10.png");
        lineColor11 = GameCanvas.loadImage("/gui2/lineColor11.png");
        lineColor12 = GameCanvas.loadImage("/gui2/lineColor12.png");
        lineBack0 = GameCanvas.loadImage("/gui2/lineBack0.png");
        lineBack1 = GameCanvas.loadImage("/gui2/lineBack1.png");
        lineBack2 = GameCanvas.loadImage("/gui2/lineBack2.png");
        frameCounter = 0;
        resultShown = false;
        statusText = "";
        chatMessages = new ItemList("chatList");
        // Default lifetime of a chat line in frames; onShow replaces it according to screen size.
        chatDuration = 140;
        // Labels for quick slots 0 to 4; the remaining entries are blank.
        quickSlotLabels = new String[]{"1", "3", "7", "9", "#", "", "", "", "", ""};
        tempBytes = new byte[8];
        buttonImage = GameCanvas.loadImage("/gui2/btnl2.png");
        buttonFocusImage = GameCanvas.loadImage("/gui2/btnlf2.png");
    }

    /**
     * Loads the battle HUD images, each only while its field is null, so a call after freeImages
     * reloads just what that released. Touch devices get the move, shot and function buttons;
     * keypad devices get the menu button instead.
     */
    public static void loadImages() {
        if (GameCanvas.isTouch) {
            if (moveButtonImage == null) {
                moveButtonImage = GameCanvas.loadImage("/gui2/move.png");
            }
            if (shotButtonImage == null) {
                shotButtonImage = GameCanvas.loadImage("/gui2/shot.png");
            }
            if (functionButtonImage == null) {
                functionButtonImage = GameCanvas.loadImage("/gui2/function.png");
            }
        } else if (menuButtonImage == null) {
            menuButtonImage = GameCanvas.loadImage("/gui2/btnMenu.png");
        }
        if (zoom1Image == null) {
            zoom1Image = GameCanvas.loadImage("/gui2/zoom1.png");
        }
        if (zoom2Image == null) {
            zoom2Image = GameCanvas.loadImage("/gui2/zoom2.png");
        }
        if (zoom3Image == null) {
            zoom3Image = GameCanvas.loadImage("/gui2/zoom3.png");
        }
        if (iconImage == null) {
            iconImage = GameCanvas.loadImage("/gui/icon.png");
        }
        if (angleImage == null) {
            angleImage = GameCanvas.loadImage("/gui/angle.png");
        }
        if (lineHp0 == null) {
            lineHp0 = GameCanvas.loadImage("/gui2/lineHP0.png");
        }
        if (lineHp1 == null) {
            lineHp1 = GameCanvas.loadImage("/gui2/lineHP1.png");
        }
        if (lineHp2 == null) {
            lineHp2 = GameCanvas.loadImage("/gui2/lineHP2.png");
        }
        if (list1Image == null) {
            list1Image = GameCanvas.loadImage("/gui2/list1.png");
        }
        if (barImage == null) {
            barImage = GameCanvas.loadImage("/gui2/bar.png");
        }
        if (angle0Image == null) {
            angle0Image = GameCanvas.loadImage("/gui2/angle0.png");
        }
        if (angle1Image == null) {
            angle1Image = GameCanvas.loadImage("/gui2/angle1.png");
        }
        if (skillImage == null) {
            skillImage = GameCanvas.loadImage("/gui2/skill.png");
        }
        if (skill2Image == null) {
            skill2Image = GameCanvas.loadImage("/gui2/skill2.png");
        }
        if (skipImage == null) {
            skipImage = GameCanvas.loadImage("/gui2/skip.png");
        }
        if (dayThungImage == null) {
            dayThungImage = GameCanvas.loadImage("/gui2/daythung.png");
        }
        if (iconMenuImage == null) {
            iconMenuImage = GameCanvas.loadImage("/iconmenu.png");
        }
        if (expImage == null) {
            expImage = GameCanvas.loadImage("/exp.png");
        }
        if (wind0Image == null) {
            wind0Image = GameCanvas.loadImage("/gui2/wind0.png");
        }
        if (wind2Image == null) {
            wind2Image = GameCanvas.loadImage("/gui2/wind2.png");
        }
        if (wind3Image == null) {
            wind3Image = GameCanvas.loadImage("/gui2/wind3.png");
        }
        if (wImage == null) {
            wImage = GameCanvas.loadImage("/gui2/w.png");
        }
        if (lImage == null) {
            lImage = GameCanvas.loadImage("/gui2/l.png");
        }
        if (dImage == null) {
            dImage = GameCanvas.loadImage("/gui2/d.png");
        }
        if (turnImage == null) {
            turnImage = GameCanvas.loadImage("/gui2/turn.png");
        }
        if (waterImage == null) {
            waterImage = GameCanvas.loadImage("/gui2/nuoc.png");
        }
        if (waterSurfaceImage == null) {
            waterSurfaceImage = GameCanvas.loadImage("/gui2/matnuoc.png");
        }
        if (waterBar == null) {
            waterBar = new Bar(waterSurfaceImage, 24, 24);
        }
        // The result frame and the damage border are loaded only in full quality, matching paint,
        // which draws them only when Background.lowQuality is false.
        if (!Background.lowQuality) {
            if (flImage == null) {
                flImage = GameCanvas.loadImage("/gui2/fl.png");
            }
            if (damageImage == null) {
                damageImage = GameCanvas.loadImage("/gui2/damage.png");
            }
        }
        // Loaded once and not released by freeImages, so later battles keep them.
        if (smallImages == null) {
            smallImages = new Image[4];
            for (int i = 0; i < 4; i++) {
                smallImages[i] = GameCanvas.loadImage(new StringBuffer("/gui2/Small").append(i + 1135).append(".png").toString());
            }
        }
    }

    // xoa tat ca cac bien hinh anh
    public final void freeImages() {
        // Releases battle-only images, caches and effect images, then requests a collection.
        // Images loaded by cinitclone, the touch buttons, list1Image, iconMenuImage and
        // smallImages are among those kept; loadImages restores the rest at the next startBattle.
        // airPlanes must be non-null, as it is after construction.
        airPlanes.removeAllElements();
        waterImage = null;
        waterSurfaceImage = null;
        waterBar = null;
        zoom1Image = null;
        zoom2Image = null;
        zoom3Image = null;
        iconImage = null;
        angleImage = null;
        lineHp0 = null;
        lineHp1 = null;
        lineHp2 = null;
        barImage = null;
        angle0Image = null;
        angle1Image = null;
        skillImage = null;
        skill2Image = null;
        skipImage = null;
        menuButtonImage = null;
        dayThungImage = null;
        wImage = null;
        lImage = null;
        dImage = null;
        expImage = null;
        wind0Image = null;
        wind2Image = null;
        wind3Image = null;
        flImage = null;
        damageImage = null;
        turnImage = null;
        effectLayerA = null;
        effectLayerB = null;
        // exsManager is null after clearManagers or clears(), so its bullets are cleared only when
        // it exists.
        if (exsManager != null) {
            exsManager.bullets.removeAllElements();
        }
        if (Card.cache != null) {
            Card.cache.removeAllElements();
        }
        Bullet.clearCache();
        Scene.clearCache();
        Effect.imageA = null;
        Effect.imageB = null;
        Effect.imageC = null;
        Effect.imageD = null;
        Effect.imageE = null;
        Effect.imageF = null;
        Effect.imageG = null;
        Effect.imageH = null;
        Effect.imageI = null;
        Effect.imageJ = null;
        Effect.imageK = null;
        Effect.imageM = null;
        Effect.imageN = null;
        Effect.imageO = null;
        Effect.imageP = null;
        Effect.imageQ = null;
        Effect.imageR = null;
        Effect.imageS = null;
        Effect.imageT = null;
        Effect.imageU = null;
        Effect.imageV = null;
        Effect.imageW = null;
        // Only a hint to the VM; a collection is not guaranteed.
        System.gc();
    }

    /**
     * Nulls the player, camera, shot, effect and timer managers created by startBattle; vGiftList
     * and timeBombs are left. update, paint and most input paths dereference these, so none of
     * them may run until startBattle builds new ones. The null checks do not change the result.
     */
    public static void clearManagers() {
        if (playerManager != null) {
            playerManager = null;
        }
        if (cameraControl != null) {
            cameraControl = null;
        }
        if (exsManager != null) {
            exsManager = null;
        }
        if (exsList != null) {
            exsList = null;
        }
        if (roundTimer != null) {
            roundTimer = null;
        }
    }

    /**
     * Empties Game2.players from slot 8 to the end; slots 0 to 7 are left alone. Each EffectActor
     * found there is unlinked from its effect data in both directions before its slot is nulled.
     */
    public static void clearExtraActors() {
        for (int i = 8; i < Game2.players.length; i++) {
            if (Game2.players[i] != null && Game2.players[i] instanceof EffectActor) {
                EffectActor actor;
                (actor = (EffectActor) Game2.players[i]).effectData.owner = null;
                actor.effectData = null;
            }
            Game2.players[i] = null;
        }
    }

    /**
     * Publishes this object as instance and builds the two screen-owned buttons; startBattle and
     * onShow do the per-battle setup.
     */
    public IconSet() {
        new ItemList("vGift");
        // Parks the result timer label above the screen until endBattle moves it.
        timerY = -100;
        airPlanes = new ItemList("air plane");
        turnTicks = 0;
        playerName = "";
        slideSpeed = 10;
        // Starts the name panel hidden left of the screen; update slides it in while scrollingIn
        // is set.
        slideX = -82;
        panelY = 50;
        notice = "";
        bonusSkills = new short[0];
        instance = this;
        // Right soft command used while the camera is free; action 1016 toggles the camera mode.
        menuOpenButton = new Callback(Strings.cancel(), this, 1016, null);
        // Result OK button; only x is fixed here, and paintStatusBanner sets y each frame it
        // paints the button.
        infoMenu = new Callback(Strings.ok(), this, 1999, null);
        infoMenu.x = GameCanvas.halfWidth - 38;
    }

    /**
     * Resets per-battle flags and loads the HUD images. It then rebuilds the button positions from
     * the current screen size, creates fresh managers, and loads the roster from parallel arrays
     * in which ids[i], teams[i], xs[i], ys[i] and items[i] describe one player. mode goes to the
     * round timer. onShow depends on the players and camera made here, so this has to run first.
     */
    public final void startBattle(byte mode, short[] ids, short[] teams, short[] xs, short[] ys, short[] items, int extra) {
        quickSlotsActive = false;
        frameTimer = 0;
        shakeFlag = false;
        hitFlashA = false;
        hitFlashB = false;
        hitFlashC = false;
        hitFlashD = false;
        hitFlashE = false;
        // -1000 switches water off until lastCameraX gets another value; cameraX starts at the map
        // height, the bottom of the map.
        lastCameraX = -1000;
        cameraX = (short) BattleData.height;
        battleTicks = 0;
        airPlanes.removeAllElements();
        // Images must be present before the first paint of the new battle; images already loaded
        // are kept.
        loadImages();
        int[] anglePositions = {GameCanvas.halfWidth - 30, GameCanvas.halfWidth, GameCanvas.halfWidth + 30};
        introRunning = true;
        resetItemPanel();
        // vi tri cac nut tren man hinh
        buttonPositions = new int[][]{
                {Screen.width - 58, 12},                                //0
                {Screen.width - 14, 10},                                //1
                {Screen.width - 16, 12},                                //2
                {13, 9},                                                //3
                {Screen.width - 19, Screen.height - 17},                //4
                {17, Screen.height - 17},                               //5
                {49, Screen.height - 17},                               //6
                {Screen.width - 58, 12},                                //7
                {Screen.width - 20, Screen.height - 53},                //8
                {Screen.width - 50, Screen.height - 40},                //9
                {Screen.width - 17, 12},                                //10
                {29, 100 + 30},                                         //11
                new int[0],                                             //12
                new int[0],                                             //13
                new int[0],                                             //14
                new int[0],                                             //15
                new int[0]                                              //16
        };
        Debug.log();
        resultShown = false;
        timerVisible = false;
        statusText = "";
        playerManager = new Game2();
        // Static player state is reset after the new Game2 exists and before load, so the roster
        // loaded below is not cleared by it.
        Game2.reset();
        Character.inputLocked = false;
        exsManager = new ExsManager();
        exsList = new ItemList("exs");
        vGiftList = new Manager();
        timeBombs = new ItemList("timeBombs");
        roundTimer = new RoundTimer();
        cameraControl = new Camera();
        roundTimer.start(mode);
        playerManager.load(ids, teams, xs, ys, items);
        Debug.log();
        blindMode = false;
        Debug.log();
        // Set on every battle start, so a value changed during one battle does not carry over.
        Bullet.maxDistance = 200;
    }

    /**
     * Reads one frame of input in a fixed priority order, and many branches return early so that
     * later handlers see nothing that frame. The order is: quick slots, the chat key, the touch
     * result screen and touch aim drags, then the angle, skip and skill buttons, corner taps,
     * free-camera mode, result keys, item panel navigation and menu keys. After those come
     * Game2.handleKeys and touch camera panning or walk targets.
     */
    public final void handleInput() {
        // Quick-slot input comes first and does not return, so keys and taps it leaves unconsumed
        // reach the handlers below.
        if (quickSlotsActive && quickSlotCount != 0) {
            if (!GameCanvas.isTouch) {
                // Keys at indexes 1, 3, 7, 9 and 11 use slots 0 to 4 in order, each only if that
                // many slots exist. The flag is cleared so later handlers this frame ignore the
                // key. Unlike a tap, a key use keeps the slot and leaves the bar open.
                if (GameCanvas.keyPressed[1]) {
                    if (quickSlotIndexes[0] != -1) {
                        Sound.get().useItem((byte) quickSlotIndexes[0]);
                    }
                    GameCanvas.keyPressed[1] = false;
                }
                if (quickSlotCount > 1 && GameCanvas.keyPressed[3]) {
                    if (quickSlotIndexes[1] != -1) {
                        Sound.get().useItem((byte) quickSlotIndexes[1]);
                    }
                    GameCanvas.keyPressed[3] = false;
                }
                if (quickSlotCount > 2 && GameCanvas.keyPressed[7]) {
                    if (quickSlotIndexes[2] != -1) {
                        Sound.get().useItem((byte) quickSlotIndexes[2]);
                    }
                    GameCanvas.keyPressed[7] = false;
                }
                if (quickSlotCount > 3 && GameCanvas.keyPressed[9]) {
                    if (quickSlotIndexes[3] != -1) {
                        Sound.get().useItem((byte) quickSlotIndexes[3]);
                    }
                    GameCanvas.keyPressed[9] = false;
                }
                if (quickSlotCount > 4 && GameCanvas.keyPressed[11]) {
                    if (quickSlotIndexes[4] != -1) {
                        Sound.get().useItem((byte) quickSlotIndexes[4]);
                    }
                    GameCanvas.keyPressed[11] = false;
                }
            }
            // Slots are 20 px icons 10 px apart, centred on screen 70 px above the bottom, with
            // left = (width - (n*20 + (n-1)*10)) >> 1. Example: width 240 and three slots give 80
            // px of icons, so left is 80 and the slots sit at x 80, 110 and 140.
            if (GameCanvas.pointerReleased) {
                for (int i = 0; i < quickSlotCount; i++) {
                    int left;
                    if (quickSlotIndexes[i] != -1 && GameCanvas.isPointerIn((left = GameCanvas.width - (quickSlotCount * 20 + (quickSlotCount - 1) * 10) >> 1) + i * 30,
                            GameCanvas.height - 70, 20, 20)) {
                        if (quickSlotIndexes[i] != -1) {
                            Sound.get().useItem((byte) quickSlotIndexes[i]);
                        }
                        // A tap uses the item once: the slot is emptied, the whole bar closes and
                        // the release is consumed, so one tap acts on one slot.
                        quickSlotIndexes[i] = -1;
                        GameCanvas.pointerReleased = false;
                        quickSlotsActive = false;
                        break;
                    }
                }
            }
        }
        // The chat key opens a text prompt whose OK runs action 1 (sendChat) and whose cancel runs
        // action 2, unless another dialog is showing. The key is consumed and the rest of the
        // frame's input is skipped.
        if (GameCanvas.keyPressed[10]) {
            if (GameCanvas.currentDialog == null) {
                (GameCanvas.inputDialog = new Prompt()).setup("Chat", new Callback(Strings.ok(), this, 1, null), new Callback(Strings.cancel(), this, 2, null), 0);
                GameCanvas.inputDialog.show();
                // The on-screen keyboard is opened directly only on scaled touch displays.
                if (GameCanvas.isTouch && Graphics.scale > 1) {
                    GameCanvas.inputDialog.textField.openKeyboard();
                }
                activeButton = 1;
            }
            GameCanvas.keyPressed[10] = false;
            return;
        }
        if (GameCanvas.isTouch) {
            // While the result is up, touch input does nothing except the result OK button, and
            // that works only once training is complete.
            if (!statusText.equals("") && statusText != null) {
                if (MyMidlet.trainingDone && infoMenu != null && infoMenu.isPressed()) {
                    infoMenu.perform();
                }
                return;
            }
            // A submitted text field sends the chat; the flag is cleared first so the same text is
            // sent once.
            if (GameCanvas.inputDialog.textField.submitted) {
                GameCanvas.inputDialog.textField.submitted = false;
                sendChat();
            }
            // With touch aiming and no drag, the aim point rests 30 px in front of the current
            // player: to its left when direction is 0, to its right otherwise.
            if (!GameCanvas.pointerDragged && Character.touchAim) {
                Character.aimX = Game2.currentPlayer().x + (Game2.currentPlayer().direction == 0 ? -30 : 30);
                Character.aimY = Game2.currentPlayer().y;
            }
            // Lifting the pointer ends any aim drag. With touch aiming it also ends a move drag,
            // resets the aim point and clears the highlight.
            if (GameCanvas.pointerReleased) {
                Game2.localPlayer().draggingAim = false;
                if (Character.touchAim) {
                    Game2.localPlayer().draggingMove = false;
                    Game2.localPlayer().stopDrag();
                    Character.aimX = Game2.currentPlayer().x + (Game2.currentPlayer().direction == 0 ? -30 : 30);
                    Character.aimY = Game2.currentPlayer().y;
                    Character.aimDragging = false;
                    activeButton = -1;
                }
            }
            // Aim dragging is handled only on the local player's turn and outside free-camera mode
            // 0.
            if (GameCanvas.pointerDragged && Camera.mode != 0 && Game2.isMyTurn() && Game2.localPlayer() != null) {
                if (Character.touchAim) {
                    // An aim drag in progress moves the aim point to the pointer, converted to
                    // world coordinates by adding the camera offset.
                    if (Character.aimDragging) {
                        Character.aimX = GameCanvas.pointerX + Camera.x;
                        Character.aimY = GameCanvas.pointerY + Camera.y;
                        Game2.localPlayer().dragAim();
                    } else {
                        Character.aimX = Game2.currentPlayer().x + (Game2.currentPlayer().direction == 0 ? -30 : 30);
                        Character.aimY = Game2.currentPlayer().y;
                        Character.aimDragging = false;
                        Game2.currentPlayer().draggingAim = false;
                        Game2.currentPlayer().state = 2;
                    }
                    // The grab box is 25x25 around the resting aim spot. It starts 42 px left of
                    // the player when facing direction 0 and 18 px right otherwise, and 15 px
                    // above the player.
                    if (GameCanvas.isPointerIn(Game2.currentPlayer().x - Camera.x + (Game2.currentPlayer().direction == 0 ? -42 : 18), Game2.currentPlayer().y - 15 - Camera.y, 25, 25)) {
                        Character.aimDragging = true;
                        Game2.currentPlayer().draggingAim = true;
                        firstHandleSelected = true;
                        activeButton = 16;
                    }
                } else {
                    // Two 15x15 handles sit at the player's powerHandle and angleHandle offsets,
                    // with y measured upward and lifted 18 px. If the pointer is on both, the
                    // angle handle wins because it is tested last.
                    if (GameCanvas.isPointerIn(Game2.localPlayer().x + Game2.localPlayer().powerHandleX - 7 - Camera.x, Game2.localPlayer().y - Game2.localPlayer().powerHandleY - 18 - Camera.y, 15, 15)) {
                        activeButton = 14;
                        Game2.localPlayer().draggingAim = true;
                        firstHandleSelected = true;
                    }
                    if (GameCanvas.isPointerIn(Game2.localPlayer().x + Game2.localPlayer().angleHandleX - 7 - Camera.x, Game2.localPlayer().y - Game2.localPlayer().angleHandleY - 18 - Camera.y, 15, 15)) {
                        activeButton = 15;
                        Game2.localPlayer().draggingAim = true;
                        firstHandleSelected = false;
                    }
                }
                // Once a handle is held, dragAngle works the aim and the frame ends here, so the
                // drag neither pans the camera nor sets a walk target.
                if (Game2.localPlayer().draggingAim) {
                    if (firstHandleSelected) {
                        activeButton = 14;
                    } else {
                        activeButton = 15;
                    }
                    Game2.localPlayer().dragAngle();
                    return;
                }
            }
        }
        // The on-screen angle, skip and skill buttons react to a press, not a release, and only on
        // the local player's turn.
        if (GameCanvas.pointerPressed && Game2.isMyTurn()) {
            Character player = Game2.currentPlayer();
            // dieu chinh goc ban
            if (myIndex == player.index && player.state != 8) {
                // The left button lifts the barrel: facing direction 0 it counts up to 89, and
                // facing the other side it counts down to 90. angleOffset changes only when the
                // angle actually moved; at 89 a press goes to 90, is put back to 89, and
                // angleOffset stays the same.
                if (GameCanvas.isPointerIn(GameCanvas.halfWidth - 30, GameCanvas.height - 46, 33, 33)) {
                    activeButton = 12;
                    GameCanvas.pointerPressed = false;
                    GameCanvas.pointerDragged = false;
                    if (player.direction == 0) {
                        player.angle++;
                        if (player.angle > 89) {
                            player.angle = 89;
                        } else {
                            player.angleOffset++;
                        }
                    } else {
                        player.angle--;
                        if (player.angle < 90) {
                            player.angle = 90;
                        } else {
                            player.angleOffset--;
                        }
                    }
                    player.updateAngle();
                }
                // The right button lowers the barrel toward Character.minAngles for the gun type,
                // or toward 180 minus that value on the other side. Example with a minimum of 10
                // facing away: at 170 a press gives 171, which is set back to 170 with angleOffset
                // unchanged.
                if (GameCanvas.isPointerIn(GameCanvas.halfWidth + 30, GameCanvas.height - 46, 33, 33)) {
                    activeButton = 13;
                    GameCanvas.pointerPressed = false;
                    GameCanvas.pointerDragged = false;
                    if (player.direction == 0) {
                        player.angle--;
                        if (player.angle < Character.minAngles[player.gunType]) {
                            player.angle = Character.minAngles[player.gunType];
                        } else {
                            player.angleOffset--;
                        }
                    } else {
                        player.angle++;
                        if (player.angle > 180 - Character.minAngles[player.gunType]) {
                            player.angle = 180 - Character.minAngles[player.gunType];
                        } else {
                            player.angleOffset++;
                        }
                    }
                    player.updateAngle();
                }
            }
            // nut bo luot
            int skipX;
            int skipY;
            // The skip button moves with the touch-aim layout. These coordinates match where paint
            // draws skipImage, and the hit box is 21x21.
            if (Character.touchAim) {
                skipX = Screen.width - 25;
                skipY = Screen.height - 42;
            } else {
                skipX = Screen.width - 30;
                skipY = Screen.height - 63;
            }
            if (GameCanvas.isPointerIn(skipX, skipY, 21, 21)) {
                GameCanvas.pointerPressed = false;
                // Skipping needs all of these: the local turn, no tutorial, no shot in flight, a
                // player allowed to skip, and no charged power on either shot. The key-13 menu
                // offers skip under the same test.
                if (Game2.isMyTurn() && !trainingMode && !ExsManager.flying && Game2.currentPlayer().canSkip && Game2.localPlayer().power == 0.0F && Game2.localPlayer().secondPower == 0.0F) {
                    // The callback is run at once rather than shown. It carries action 1004, which
                    // perform maps to roundTimer.skip().
                    new Callback(Strings.skipTurn(), this, 1004, null).perform();
                    activeButton = 8;
                    GameCanvas.pointerPressed = false;
                    GameCanvas.pointerDragged = false;
                    return;
                }
            }
            // nut ky nang
            if (Game2.isMyTurn() && !trainingMode) {
                int skillX;
                int skillY;
                if (Character.touchAim) {
                    skillX = Screen.width - 50;
                    skillY = Screen.height - 40;
                } else {
                    skillX = Screen.width - 60;
                    skillY = Screen.height - 50;
                }
                // Skill button hit box, placed to match the skill icon that paint draws for the
                // same touch-aim setting.
                if (GameCanvas.isPointerIn(skillX, skillY, 21, 21)) {
                    GameCanvas.pointerPressed = false;
                    new StringBuffer("trong khu vuc nay isUseItme=").append(Game2.localPlayer().usingSkill);
                    Debug.log();
                    // A skill starts only when the player can use one, is not already using one
                    // and has no charged power; action 1002 starts it.
                    if (Game2.localPlayer().canUseSkill && !Game2.localPlayer().usingSkill && Game2.localPlayer().power == 0.0F && Game2.localPlayer().secondPower == 0.0F) {
                        new Callback(Strings.useSkill(), this, 1002, null).perform();
                        activeButton = 9;
                        GameCanvas.pointerPressed = false;
                        GameCanvas.pointerDragged = false;
                        return;
                    }
                }
            }
        }
        // On release, the top-left 26x66 area opens the game menu and the top-right 35x20 area
        // opens the chat prompt; each consumes the pointer and ends the frame.
        if (GameCanvas.pointerReleased) {
            if (GameCanvas.isPointerIn(0, 0, 26, 66) && !GameCanvas.gameMenu.isShowing) {
                openMenu();
                activeButton = 3;
                GameCanvas.pointerPressed = false;
                GameCanvas.pointerDragged = false;
                return;
            }
            if (GameCanvas.isPointerIn(Screen.width - 35, 0, 35, 20)) {
                if (GameCanvas.currentDialog == null) {
                    (GameCanvas.inputDialog = new Prompt()).setup("Chat", new Callback(Strings.ok(), this, 1, null), new Callback(Strings.cancel(), this, 2, null), 0);
                    GameCanvas.inputDialog.show();
                    if (GameCanvas.isTouch && Graphics.scale > 1) {
                        GameCanvas.inputDialog.textField.openKeyboard();
                    }
                    activeButton = 1;
                }
                GameCanvas.pointerReleased = false;
                return;
            }
        }
        // Camera mode 0 is the free camera. The direction keys push it 20 px per frame, and the
        // fire and soft keys recentre it. The right soft command runs rightCommand, which action
        // 1016 sets to the button that switches back. Nothing below runs in this mode.
        if (Camera.mode == 0) {
            if (GameCanvas.keyHold[2]) {
                Camera.vy = -20;
            }
            if (GameCanvas.keyHold[8]) {
                Camera.vy = 20;
            }
            if (GameCanvas.keyHold[4]) {
                Camera.vx = -20;
            }
            if (GameCanvas.keyHold[6]) {
                Camera.vx = 20;
            }
            // With a shot in the air the camera follows the first bullet; otherwise it focuses the
            // player whose turn it is.
            if (GameCanvas.keyPressed[5] || GameCanvas.keyPressed[12] || GameCanvas.keyPressed[13]) {
                if (ExsManager.flying && exsManager.bullets.size() > 0) {
                    cameraControl.follow((Bullet) exsManager.bullets.elementAt(0));
                } else {
                    cameraControl.focus(Game2.currentTurn);
                }
                Screen.clearKeys();
            }
            if (GameCanvas.keyPressed[13] || Screen.isCommandPressed(GameCanvas.currentScreen.rightCommand)) {
                GameCanvas.keyPressed[13] = false;
                Screen.lastKey = -1;
                GameCanvas.pointerReleased = false;
                if (rightCommand != null) {
                    rightCommand.perform();
                }
            }
            return;
        }
        // On the result screen after training, the fire or soft keys close the battle through
        // finishBattle.
        if (MyMidlet.trainingDone && !statusText.equals("") && (GameCanvas.keyPressed[5] || GameCanvas.keyPressed[12] || GameCanvas.keyPressed[13])) {
            finishBattle();
            Screen.clearKeys();
            return;
        }
        // Item panel navigation in a two-column grid: up and down move by 2, left and right move
        // by 1 with wrap-around, and key 13 closes the panel. Every path returns, so the battle
        // gets no further input while the panel is open.
        if (menuOpen) {
            int length = Character.items.length;
            // Up stops at 0 on touch devices; on keypads it can reach -1, the row above the grid.
            if (GameCanvas.keyPressed[2]) {
                selectedMenuIndex -= 2;
                if (GameCanvas.isTouch) {
                    if (selectedMenuIndex < 0) {
                        selectedMenuIndex = 0;
                    }
                } else if (selectedMenuIndex < -1) {
                    selectedMenuIndex = -1;
                }
                Screen.clearKeys();
            }
            // Down from -1 goes to the first cell; otherwise +2 is clamped to the last cell. For
            // example, with six items 5 stays 5 and 4 becomes 5.
            if (GameCanvas.keyPressed[8]) {
                if (selectedMenuIndex == -1) {
                    selectedMenuIndex = 0;
                } else if ((selectedMenuIndex += 2) > length - 1) {
                    selectedMenuIndex = length - 1;
                }
                Screen.clearKeys();
            }
            // Left from 0 wraps to the last cell, and right from the last cell wraps to 0.
            if (GameCanvas.keyPressed[4]) {
                if (--selectedMenuIndex < 0) {
                    selectedMenuIndex = length - 1;
                }
                Screen.clearKeys();
            }
            if (GameCanvas.keyPressed[6]) {
                if (++selectedMenuIndex > length - 1) {
                    selectedMenuIndex = 0;
                }
                Screen.clearKeys();
            }
            if (GameCanvas.keyPressed[13]) {
                menuOpen = false;
                selectedMenuIndex = 0;
                Screen.clearKeys();
            }
            return;
        }
        // Key 12 opens the game menu.
        if (GameCanvas.keyPressed[12]) {
            openMenu();
            Screen.clearKeys();
            return;
        }
        // Key 13 on the local turn shows a popup with the camera toggle plus, when allowed, Use
        // skill and Skip turn. On another player's turn it toggles the camera directly.
        if (GameCanvas.keyPressed[13]) {
            IconSet self = this;
            if (Game2.isMyTurn()) {
                ItemList list;
                (list = new ItemList("vMenu")).addElement(new Callback("Camera", self, 1016, null));
                if (Game2.localPlayer().canUseSkill && !Game2.localPlayer().usingSkill && Game2.localPlayer().power == 0.0F && Game2.localPlayer().secondPower == 0.0F) {
                    list.addElement(new Callback(Strings.useSkill(), self, 1002, null));
                }
                if (Game2.isMyTurn() && !trainingMode && !ExsManager.flying && Game2.currentPlayer().canSkip && Game2.localPlayer().power == 0.0F && Game2.localPlayer().secondPower == 0.0F) {
                    list.addElement(new Callback(Strings.skipTurn(), self, 1004, null));
                }
                GameCanvas.popupMenu.show(list);
            } else {
                self.perform(1016, (Object) null);
            }
            Screen.clearKeys();
        }
        // Game2 reads its movement and firing keys after the screen's own handlers have consumed
        // theirs.
        Game2.handleKeys();
        // Touch camera panning and walk targets are ignored while button 4, 5 or 6 is active.
        if (activeButton != 5 && activeButton != 6 && activeButton != 4) {
            if (GameCanvas.isTouch) {
                // Aim and move drags own the pointer, so no panning or walk target is taken from
                // it.
                if (Game2.currentPlayer().draggingAim) {
                    return;
                }
                if (Game2.currentPlayer().draggingMove) {
                    return;
                }
                // A new touch records the anchor for drag deltas and consumes the down flag.
                if (GameCanvas.pointerDown) {
                    GameCanvas.pointerDown = false;
                    dragCount = 0;
                    dragLastX = GameCanvas.pointerX;
                    dragLastY = GameCanvas.pointerY;
                }
                // keo man hinh
                if (GameCanvas.pointerDragged && Game2.currentPlayer() != null && !Game2.currentPlayer().draggingMove) {
                    // The camera pans against the finger: moving it 5 px right subtracts 5 from
                    // Camera.vx. Mode 9 marks manual panning, and the idle count is reset.
                    int dx = GameCanvas.pointerX - dragLastX;
                    int dy = GameCanvas.pointerY - dragLastY;
                    cameraIdleTicks = 0;
                    Camera.mode = 9;
                    dragLastX = GameCanvas.pointerX;
                    dragLastY = GameCanvas.pointerY;
                    dragCount++;
                    Camera.vx -= dx;
                    Camera.vy -= dy;
                }
                // In manual-pan mode the camera returns to the current turn after more than 25
                // frames without a drag.
                if (Camera.mode == 9 && !GameCanvas.pointerDragged) {
                    cameraIdleTicks++;
                    if (cameraIdleTicks > 25) {
                        cameraIdleTicks = 0;
                        cameraControl.focus(Game2.currentTurn);
                    }
                }
                // A tap (press and release in the same frame) sets a walk target for the current
                // player. That needs the local turn, remaining move budget (moved < maxMove) and a
                // player that is not frozen. The release is consumed either way.
                if (Game2.currentPlayer().canMove() && GameCanvas.pointerReleased && GameCanvas.pointerPressed) {
                    if (Game2.isMyTurn() && Game2.currentPlayer().moved < Game2.currentPlayer().maxMove && !Game2.currentPlayer().frozen) {
                        Game2.currentPlayer().targetX = GameCanvas.pointerX + Camera.x;
                        Game2.currentPlayer().targetY = GameCanvas.pointerY + Camera.y;
                        Game2.currentPlayer().showTarget = true;
                        Game2.currentPlayer().state = 1;
                        Game2.currentPlayer().targetMode = true;
                        // The target is clamped to 10 px inside each side of the map and to
                        // between the top and 50 px above the bottom. Example: a tap at world x 3
                        // gives 10.
                        if (Game2.currentPlayer().targetX < 10) {
                            Game2.currentPlayer().targetX = 10;
                        }
                        if (Game2.currentPlayer().targetX > BattleData.width - 10) {
                            Game2.currentPlayer().targetX = BattleData.width - 10;
                        }
                        if (Game2.currentPlayer().targetY < 0) {
                            Game2.currentPlayer().targetY = 0;
                        }
                        if (Game2.currentPlayer().targetY > BattleData.height - 50) {
                            Game2.currentPlayer().targetY = BattleData.height - 50;
                        }
                    }
                    GameCanvas.pointerReleased = false;
                }
            }
            return;
        }
    }

    /**
     * Sends the prompt text if it is not empty, copies chatTimer into turnTicks and closes the
     * dialog; empty text just closes it.
     */
    private void sendChat() {
        String text;
        if (!(text = GameCanvas.inputDialog.textField.getText()).equals("")) {
            Sound.get().chat(text);
        }
        turnTicks = chatTimer;
        // Exactly "dis" also closes the socket connection after being sent.
        if (text.equals("dis")) {
            SocketConnection.get().close();
        }
        GameCanvas.closeDialog();
    }

    /**
     * Tiles barImage along the bottom edge of the view in world coordinates, 33 px per tile.
     * width/33 + 1 tiles cover a partial last tile; for example, a 240 px screen gets 8 tiles
     * reaching 264 px.
     */
    private static void paintBackground(Graphics g) {
        for (int i = 0; i < Screen.width / 33 + 1; i++) {
            g.drawImage(barImage, Camera.x + i * 33, Screen.height - 17 + Camera.y, 0);
        }
    }

    /**
     * New bombs go to the end of the list and trigger a refresh.
     */
    public static void addTimeBomb(ChatMessage bomb) {
        timeBombs.addElement(bomb);
        requestRefresh();
    }

    /**
     * Marks the first bomb with this id as exploded and blasts the map at its position; the bomb
     * stays in the list. A match returns at once, so the refresh below runs only when no bomb had
     * the id.
     */
    public static void explodeTimeBomb(int id) {
        for (int i = 0; i < timeBombs.size(); i++) {
            ChatMessage bomb;
            if ((bomb = (ChatMessage) timeBombs.elementAt(i)).id == id) {
                bomb.exploded = true;
                mapObjects.explode(bomb.x, bomb.y, (byte) 57);
                return;
            }
        }
        requestRefresh();
    }

    /**
     * Adds 2 to roundTimer.seconds and restarts the canvas refresh cycle with delay 20, redrawing
     * everything at once if the battle screen is showing. roundTimer must exist.
     */
    public static void requestRefresh() {
        roundTimer.seconds += 2;
        GameCanvas.refreshDelay = 20;
        GameCanvas.refreshCount = 0;
        GameCanvas.refreshing = true;
        if (GameCanvas.currentScreen == GameCanvas.battleScreen) {
            Device.repaintAll();
        }
    }

    /**
     * Same as requestRefresh, but with a refresh delay of 1000.
     */
    public static void requestLongRefresh() {
        roundTimer.seconds += 2;
        GameCanvas.refreshDelay = 1000;
        GameCanvas.refreshCount = 0;
        GameCanvas.refreshing = true;
        if (GameCanvas.currentScreen == GameCanvas.battleScreen) {
            Device.repaintAll();
        }
    }

    /**
     * Leaves the battle for the Sprites screen, freeing images and extra actors; it does nothing
     * while training is incomplete.
     */
    private void exitBattle() {
        if (MyMidlet.trainingDone) {
            SpeechBubble.get().clear();
            Sound.get().leaveBattle();
            freeImages();
            clearExtraActors();
            Sprites.get().show();
        }
    }

    /**
     * Closes the battle after the result. Once training is complete, it frees images and extra
     * actors, then returns to the Sprites screen after a tutorial battle or to the reset room
     * screen otherwise. Every player's status is reset to 0 and refreshed whether or not training
     * is complete.
     */
    private void finishBattle() {
        if (MyMidlet.trainingDone) {
            freeImages();
            clearExtraActors();
            if (trainingMode) {
                SpeechBubble.get().clear();
                Sound.get().leaveBattle();
                trainingMode = false;
                Sprites.get().select(0, 0);
                Sprites.get().show();
            } else {
                RoomScreen room = GameCanvas.roomScreen;
                RoomScreen.reset();
                GameCanvas.roomScreen.show();
            }
            Device.restore();
        }
        for (int i = 0; i < Game2.players.length; i++) {
            if (Game2.players[i] != null) {
                Game2.players[i].status = 0;
                Game2.players[i].refresh();
            }
        }
    }

    private static void openMenu() {
        GameCanvas.gameMenu.init();
        GameCanvas.gameMenu.show();
    }

    /**
     * Advances one frame of battle state. The water, panels, effects and airplanes move first.
     * During the intro the airplane step lands the current player and returns early, so players,
     * shots, gifts, bombs and the round timer do not advance until the landing ends.
     */
    public final void update() {
        if (lastCameraX != -1000 && cameraX != lastCameraX) {
            cameraStep = (short) (cameraX - lastCameraX);
            cameraX -= cameraStep >> 2;
        }
        IconSet slider = this;
        if (scrollingIn) {
            slider.slideX += slider.slideSpeed;
            if (slider.slideX >= 0) {
                slider.slideX = 0;
                slider.slideHoldTicks++;
                if (slider.slideHoldTicks > 50) {
                    slider.scrollingIn = false;
                    slider.slideHoldTicks = 0;
                }
            }
        } else if (slider.slideX >= -82) {
            slider.slideX -= slider.slideSpeed;
        }
        Background.update();
        Background.updateLayers();
        // Every fourth tick the turn arrow moves 1 px, cycling from 0 to 5.
        if (GameCanvas.tick % 4 == 0) {
            turnArrowOffset++;
            if (turnArrowOffset > 5) {
                turnArrowOffset = 0;
            }
        }
        // The walk-target marker shows for 8 frames after a tap, then update hides it.
        if (Game2.currentPlayer() != null && Game2.currentPlayer().showTarget) {
            Game2.currentPlayer().blinking = false;
            aimBlinkTick++;
            if (aimBlinkTick > 7) {
                aimBlinkTick = 0;
                Game2.currentPlayer().showTarget = false;
            }
        }
        if (battleTicks < 200) {
            battleTicks++;
        }
        IconSet banner = this;
        // While the result is shown, the banner waits 10 frames and then rises 4 px per frame.
        // Example with a mid-screen of 160 and a target of 110: the banner passes 112 and stops at
        // 108.
        if (!statusText.equals("") && statusText != null) {
            banner.bannerAngle += 2;
            if (banner.bannerAngle > 360) {
                banner.bannerAngle = 0;
            }
            banner.resultTicks++;
            if (banner.resultTicks > 10) {
                banner.resultTicks = 11;
                if (banner.resultY > banner.resultTargetY) {
                    banner.resultY -= 4;
                }
            }
        }
        if (effectLayerA != null) {
            effectLayerA.update();
        }
        if (effectLayerB != null) {
            effectLayerB.update();
        }
        // may bay
        if (airPlanes != null && airPlanes.size() > 0) {
            // During the intro, each plane frame lowers the current player 5 px until it is within
            // 5 px of landingY. It then snaps the player down, sets state 0 and ends the intro.
            // restY and targetY follow so the player does not walk back. The 108 px drop set by
            // onShow takes 22 frames.
            for (int i = 0; i < airPlanes.size(); i++) {
                AirPlane plane;
                (plane = (AirPlane) airPlanes.elementAt(i)).update();
                if (introRunning) {
                    Game2.updatePositions();
                    if (Game2.currentPlayer().y + 5 < landingY) {
                        Game2.currentPlayer().y += 5;
                    } else {
                        Game2.currentPlayer().state = 0;
                        Game2.currentPlayer().updateAngle();
                        Game2.currentPlayer().y = landingY;
                        introRunning = false;
                    }
                    Game2.currentPlayer().restY = Game2.currentPlayer().y;
                    Game2.currentPlayer().targetY = Game2.currentPlayer().y;
                    cameraControl.update();
                    return;
                }
                // After the intro, planes more than 100 px left of the view are removed.
                if (plane.x < Camera.x - 100) {
                    airPlanes.removeElement(plane);
                }
            }
        }
        EffectLayer.update();
        // Button highlights fade after 11 frames; button 4 stays lit.
        if (activeButton != -1 && activeButton != 4) {
            selectFramesHolder++;
            if (selectFramesHolder > 10) {
                selectFramesHolder = 0;
                activeButton = -1;
            }
        }
        // Wind arrow offset: each sin or cos result is multiplied by 12 and divided by 1024
        // through >> 10. For example, a result of 512 gives 6 px.
        windArrowX = 12 * Debug.cos(aimAngleDeg) >> 10;
        windArrowY = 12 * Debug.sin(aimAngleDeg) >> 10;
        IconSet panel = this;
        if (menuOpen) {
            if (panel.panelOffset + 10 < panel.panelHeight) {
                panel.panelOffset += 10;
            } else {
                panel.panelOffset = panel.panelHeight;
            }
        } else if (panel.panelOffset - 10 > 0) {
            panel.panelOffset -= 10;
        } else {
            panel.panelOffset = 0;
        }
        if (trainingMode) {
            skillPanel.update();
        }
        if (turnTicks > 0) {
            turnTicks--;
        }
        updateChat();
        cameraControl.update();
        exsManager.update();
        Device.update();
        // After the intro, the turn marker counts down and bounces between 0 and 5 every two
        // ticks. Each player then updates, and those on the radar are copied into Game2's visible
        // arrays.
        if (!introRunning) {
            Game2 game;
            if ((game = IconSet.playerManager).turnMarkerTicks > 0 && !GameCanvas.battleScreen.introRunning) {
                game.turnMarkerTicks--;
                if (GameCanvas.tick % 2 == 0 && ++Game2.markerBounce > 5) {
                    Game2.markerBounce = 0;
                }
            }
            // Visible entries are packed from index 0, and count ends up as the number of
            // radar-visible players.
            byte count = 0;
            int busy = 0;
            for (int i = 0; i < Game2.players.length; i++) {
                if (Game2.players[i] != null) {
                    Game2.players[i].update();
                    if (Game2.players[i].onRadar) {
                        Game2.visibleIndexes[count] = i;
                        Game2.visibleX[count] = Game2.players[i].x;
                        Game2.visibleY[count] = Game2.players[i].y;
                        count++;
                    }
                    // Any busy player not in state 5 keeps a pending shot from finishing.
                    if (Game2.players[i].busy && Game2.players[i].state != 5) {
                        busy = 1;
                    }
                }
            }
            // The pulse rises while pulseTick is 5 or less and falls after that, restarting at 10;
            // it steps once every two ticks.
            if (GameCanvas.tick % 2 == 0) {
                if (++Game2.pulseTick == 10) {
                    Game2.pulse = 0;
                    Game2.pulseTick = 0;
                }
                if (Game2.pulseTick <= 5) {
                    Game2.pulse++;
                } else {
                    Game2.pulse--;
                }
            }
            // Once the shot is pending and nobody is busy, it is reported through
            // Sound.get().shotDone(). The shooting flags are then cleared and, outside training,
            // the round id is synced.
            if (ExsManager.shotPending && busy == 0) {
                Sound.get().shotDone();
                Character.shooting = false;
                Game2.localPlayer().waitingShot = false;
                ExsManager.shotPending = false;
                if (!trainingMode) {
                    Sound.get().sync(BattleData.roundId);
                }
            }
        }
        vGiftList.update();
        // Null entries in the bomb list are skipped.
        for (int i = 0; i < timeBombs.size(); i++) {
            ChatMessage bomb;
            if ((bomb = (ChatMessage) timeBombs.elementAt(i)) != null) {
                bomb.update();
            }
        }
        for (int i = 0; i < exsList.size(); i++) {
            ((Effect) exsList.elementAt(i)).update();
        }
        roundTimer.update();
        if (++frameCounter > 10000) {
            frameCounter = 0;
        }
        if (timerVisible) {
            timerY--;
            if (timerY < 50) {
                timerVisible = false;
                timerY = Screen.height / 2 - 15;
            }
        }
    }

    /**
     * Draws water in world coordinates when a level is set. The surface strip goes at cameraX - 12
     * every 24 px across the map, and water tiles go every 24 px below it, skipping columns and
     * rows left of or above the view. Nothing is drawn while lastCameraX is -1000.
     */
    private static void paintWater(Graphics g) {
        if (lastCameraX != -1000) {
            for (int i = 0; i < BattleData.width; i += 24) {
                if (i > Camera.x - 24 && i < Camera.x + BattleData.width) {
                    // The surface frame switches every two ticks: ticks 0 and 1 of each four use
                    // frame 1, and ticks 2 and 3 use frame 0.
                    waterBar.drawFrame(GameCanvas.tick % 4 > 1 ? 0 : 1, i, cameraX - 12, 0, 0, g, false);
                    for (int y = cameraX + 12; y < BattleData.height; y += 24) {
                        if (y > Camera.y - 24 && y < Camera.y + BattleData.height) {
                            g.drawImage(waterImage, i, y, 0);
                        }
                    }
                }
            }
            return;
        }
    }

    /**
     * Adds an experience line to the chat for a player still in the roster. Positive amounts get a
     * plus sign, so 15 becomes " +15" with the unit, while 0 or a negative amount is printed as it
     * is.
     */
    public final void showGain(int amount, int playerId) {
        int index = Game2.indexOf(playerId);
        if (Game2.players != null && index != -1 && Game2.players[index] != null) {
            if (amount > 0) {
                addChatLine(playerId, new StringBuffer(" +").append(amount).append(Strings.expUnit()).toString());
                return;
            }
            addChatLine(playerId, new StringBuffer(" ").append(amount).append(Strings.expUnit()).toString());
            return;
        }
    }

    /**
     * Switches to the result. It stores the bonuses, starts the banner and timer label, stops the
     * round timer, and sets statusText from result (2 is draw, 1 is win, anything else is lose).
     * In the tutorial it also shows a message whose OK leads to action 1000 or 999.
     */
    public final void endBattle(byte result, short attackBonus, int hpBonus, short defenseBonus, short[] bonusSkills) {
        quickSlotsActive = false;
        resultY = GameCanvas.halfHeight;
        resultTargetY = GameCanvas.halfHeight - 50;
        // Screens under 200 px tall lift the banner 60 px instead of 50, and a skill row lifts it
        // 10 more. For example, a halfHeight of 90 gives a target of 30, or 20 with skills.
        if (GameCanvas.height < 200) {
            resultTargetY = GameCanvas.halfHeight - 60;
        }
        if (bonusSkills.length > 0) {
            resultTargetY -= 10;
        }
        resultTicks = 0;
        chatMessages.removeAllElements();
        this.attackBonus = attackBonus;
        this.hpBonus = hpBonus;
        this.defenseBonus = defenseBonus;
        this.bonusSkills = bonusSkills;
        timerY = Screen.height / 2;
        timerVisible = true;
        roundTimer.stop();
        if (result == 2) {
            statusText = Strings.draw();
            Game2.setDraw();
        } else if (Game2.players[myIndex] != null) {
            // winner is leftSide after a win and its negation after a loss, so the test below
            // holds only after a win. Game2.setResult then receives the local player's leftSide
            // value, and a loss calls nothing. With no local player, statusText keeps its previous
            // value.
            boolean winner;
            if (result == 1) {
                statusText = Strings.win();
                if (Game2.players[myIndex].leftSide) {
                    winner = true;
                } else {
                    winner = false;
                }
            } else {
                statusText = Strings.lose();
                if (Game2.players[myIndex].leftSide) {
                    winner = false;
                } else {
                    winner = true;
                }
            }
            if (winner == Game2.players[myIndex].leftSide) {
                Game2.setResult(winner);
            }
        }
        // Keypad devices enable the OK command; touch devices reach it through handleInput.
        if (!GameCanvas.isTouch) {
            infoMenu.enabled = true;
        }
        skillPanel.finished = true;
        // In the tutorial, a win leads to action 1000, which marks training complete. Any other
        // result leads to action 999, which reloads the map to play again.
        if (!MyMidlet.trainingDone) {
            if (statusText.equals(Strings.win())) {
                Sound.get().leaveBattle();
                GameCanvas.showMessage("Xin chúc mừng, bạn đã hoàn thành phần chơi luyện tập",
                        new Callback(Strings.ok(), this, 1000, null));
            } else {
                Sound.get().leaveBattle();
                GameCanvas.showMessage("Bạn phải chiến thắng đối thủ mới có thể đi tiếp, vui lòng chơi lại",
                        new Callback(Strings.ok(), this, 999, null));
            }
            Screen.clearKeys();
        }
    }

    /**
     * Builds seven points around (x, y), index 0 first. Index 0 is the tip 85 px up; 1, 2 and 3
     * are 70 px up at x + 30, x - 30 and x; 4 is 35 px up; 5 and 6 sit on y at x + 10 and x - 10.
     * The result is {xs, ys}.
     */
    public static int[][] buildTrail(int x, int y, int unused) {
        int[] xs = new int[7];
        int[] ys = new int[7];
        xs[6] = x - 10;
        ys[6] = y;
        xs[5] = x + 10;
        ys[5] = y;
        xs[4] = x;
        ys[4] = y - 35;
        xs[3] = x;
        ys[3] = y - 70;
        xs[2] = x - 30;
        ys[2] = y - 70;
        xs[1] = x + 30;
        ys[1] = y - 70;
        xs[0] = x;
        ys[0] = y - 85;
        return new int[][]{xs, ys};
    }

    /**
     * visible == 1 lifts the blindness, and any other value applies it; for the local player it
     * also sets blindMode for paint. The slot must hold a player, since it is not checked here.
     */
    public static void setBlind(byte index, byte visible) {
        if (visible == 1) {
            Game2.players[index].blinded = false;
            if (index == myIndex) {
                blindMode = false;
            }
        } else {
            Game2.players[index].blinded = true;
            new StringBuffer(String.valueOf(Game2.players[index].name)).append(" CAN NOT SEE");
            Debug.log();
            if (index == myIndex) {
                blindMode = true;
            }
        }
        requestRefresh();
    }

    /**
     * endStun and endSlow each clear their status flag, move the camera to that player and
     * refresh; the slot must hold a player.
     */
    public static void endStun(byte index) {
        Game2.players[index].stunned = false;
        cameraControl.focus(index);
        requestRefresh();
    }

    public static void endSlow(byte index) {
        Game2.players[index].slowed = false;
        cameraControl.focus(index);
        requestRefresh();
    }

    /**
     * released == 1 unfreezes and any other value freezes; empty slots are ignored.
     */
    public static void setFrozen(byte index, byte released) {
        if (Game2.players[index] == null) {
            return;
        }
        if (released == 1) {
            Game2.players[index].frozen = false;
        } else {
            Game2.players[index].frozen = true;
        }
        requestRefresh();
    }

    public static void setMarked(byte index) {
        Game2.players[index].marked = true;
        requestRefresh();
    }

    /**
     * Collects the indexes of non-null Character.items in order. For example, items {a, null, b}
     * give a count of 2 and indexes {0, 2}. With no items the array is empty, and handleInput and
     * paintQuickSlots ignore the bar.
     */
    public static void buildQuickSlots() {
        quickSlotCount = 0;
        for (int i = 0; i < Character.items.length; i++) {
            if (Character.items[i] != null) {
                quickSlotCount++;
            }
        }
        quickSlotIndexes = new int[quickSlotCount];
        int filled = 0;
        for (int i = 0; i < Character.items.length; i++) {
            if (Character.items[i] != null) {
                quickSlotIndexes[filled] = i;
                filled++;
                if (filled == quickSlotCount) {
                    return;
                }
            }
        }
        for (int i = filled; i < quickSlotCount; i++) {
            quickSlotIndexes[filled] = -1;
        }
    }

    /**
     * Draws the quick-slot bar with the same centred layout that handleInput hit-tests, skipping
     * used slots.
     */
    private static void paintQuickSlots(Graphics g) {
        if (!quickSlotsActive) {
            return;
        }
        if (quickSlotCount == 0) {
            return;
        }
        for (int i = 0; i < quickSlotCount; i++) {
            if (quickSlotIndexes[i] != -1) {
                int left = GameCanvas.width - (quickSlotCount * 20 + (quickSlotCount - 1) * 10) >> 1;
                // Kind 5 items are drawn inside boxImage with the icon clipped to the 20x20 cell,
                // and the clip is set back to the full screen afterwards.
                if (Character.items[quickSlotIndexes[i]].item.kind == 5) {
                    g.setClip(left + i * 30, GameCanvas.height - 70, 20, 20);
                    g.drawImage(boxImage, left + i * 30, GameCanvas.height - 70, 0);
                    Renderer.drawIcon(g, Character.items[quickSlotIndexes[i]].item.icon, left + i * 30 + 20, GameCanvas.height - 70 + 10, 0, 10, true);
                    g.setClip(0, 0, Screen.width, Screen.height);
                } else {
                    Renderer.drawIcon(g, Character.items[quickSlotIndexes[i]].item.icon, left + i * 30, GameCanvas.height - 70, 0, 0, true);
                }
                // Keypad devices get an orange tag under each slot showing its key label.
                if (!GameCanvas.isTouch) {
                    g.setColor(16744448);
                    g.fillRect(left + i * 30 + 1, GameCanvas.height - 70 + 23, 18, 12);
                    FontSet.labelFont.drawString(g, quickSlotLabels[i], left + i * 30 + 10, GameCanvas.height - 70 + 24, 2);
                }
            }
        }
    }

    /**
     * Paints the battle in layers, with later layers covering earlier ones. First the background,
     * then world objects in camera coordinates (map, players, aim, bombs, shots, effects, water),
     * then the HUD in screen coordinates (wind gauge, power bars, buttons, result banner, name
     * panel, ranking, chat, focus ring). Camera.apply translates to world coordinates, so the
     * translation is cleared before each HUD section.
     */
    public final void paint(Graphics g) {
        Background.paintBack(g);
        // Nothing but the background is drawn until a current player exists.
        if (Game2.currentPlayer() == null) {
            return;
        }
        if (effectLayerA != null) {
            effectLayerA.paint(g);
        }
        if (!GameCanvas.gameMenu.isShowing) {
            GameCanvas.paintNotices(g);
        }
        EffectLayer.paintBack(g);
        Camera.apply(g);
        // During a super power the whole world shakes: 3 px right on every third tick and 3 px
        // left otherwise.
        if (superPowerActive) {
            g.translate(GameCanvas.tick % 3 == 0 ? 3 : -3, 0);
        }
        BattleData.paint(g);
        // Blindness whites out the view after the map, and the loops below draw only the local
        // player.
        if (blindMode) {
            g.setColor(16777215);
            g.fillRect(Camera.x, Camera.y, Screen.width, Screen.height);
        }
        if (airPlanes != null && airPlanes.size() > 0) {
            for (int i = 0; i < airPlanes.size(); i++) {
                AirPlane plane;
                (plane = (AirPlane) airPlanes.elementAt(i)).paint(g);
            }
        }
        Game2 game = playerManager;
        Graphics target = g;
        Game2 state = game;
        for (int i = 0; i < Game2.players.length; i++) {
            // Players are drawn only when they are within 75 px of the view horizontally.
            if (Game2.players[i] != null && Game2.players[i].x + 75 > Camera.x && Game2.players[i].x - 75 < Camera.x + Screen.width && (!blindMode || i == myIndex)) {
                Game2.players[i].paintBody(target);
            }
        }
        for (int i = 0; i < Game2.players.length; i++) {
            if (Game2.players[i] != null) {
                if (Game2.players[i].x + 75 > Camera.x && Game2.players[i].x - 75 < Camera.x + Screen.width) {
                    if (blindMode) {
                        if (i == myIndex) {
                            Game2.players[i].paintOverlay(target);
                            if (showPlayerInfo) {
                                Game2.players[i].paintDetails(target, Game2.players[i].x - 17, Game2.players[i].y - 67);
                            }
                        }
                    } else {
                        Game2.players[i].paintOverlay(target);
                        if (showPlayerInfo) {
                            Game2.players[i].paintDetails(target, Game2.players[i].x - 17, Game2.players[i].y - 67);
                        }
                    }
                }
                // Marker above the player whose turn it is, shown while turnMarkerTicks lasts and
                // the intro is over, bobbing by markerBounce.
                if (Game2.players[i].index == Game2.currentTurn && !GameCanvas.battleScreen.introRunning && state.turnMarkerTicks > 0) {
                    target.drawImage(iconMenuImage, Game2.players[i].x, Game2.players[i].y - 80 + Game2.markerBounce, 3);
                }
            }
        }
        for (int i = 0; i < Game2.players.length; i++) {
            if (Game2.players[i] != null) {
                Game2 unusedGame = playerManager;
                // The aim guide is drawn only for the local player on its turn and not in state 8.
                if (Game2.isMyTurn() && myIndex == Game2.players[i].index && Game2.players[i].state != 8) {
                    Game2.players[i].paintAim(target);
                }
            }
        }
        for (int i = 0; i < GameCanvas.layers.size(); i++) {
            Layer layer;
            // BonusEntry layers are skipped here.
            if (!((layer = (Layer) GameCanvas.layers.elementAt(i)) instanceof BonusEntry)) {
                ((Layer) GameCanvas.layers.elementAt(i)).paint(g);
            }
        }
        // The walk target blinks between the first two marker frames.
        if (Game2.isMyTurn() && Game2.currentPlayer().showTarget) {
            g.drawImage(smallImages[aimBlinkTick % 2], Game2.currentPlayer().targetX, Game2.currentPlayer().targetY, 3);
        }
        for (int i = 0; i < timeBombs.size(); i++) {
            ChatMessage bomb;
            if ((bomb = (ChatMessage) timeBombs.elementAt(i)) != null) {
                Graphics canvas = g;
                ChatMessage shown = bomb;
                // Bomb sprite frames are 28x15, stacked vertically: frame 0 on every third tick
                // and frame 1 otherwise. The countdown text blinks, showing on ticks 6 to 9 of
                // every 10.
                int frame = GameCanvas.tick % 3 == 0 ? 0 : 1;
                canvas.drawRegion(ChatMessage.image, 0, frame * 15, 28, 15, 0, shown.x, shown.y, 33);
                if (GameCanvas.tick % 10 > 5) {
                    FontSet.smallFont.drawString(canvas, new StringBuffer(String.valueOf(shown.countdown)).toString(), shown.x - 18, shown.y - 10, 1, FontSet.smallOutline);
                }
                // A bomb with progress gets a pulsing icon and a bar: 18 px inside a 20x5 frame,
                // filled 18 * progress / 100. For example, 50 gives 9 px.
                if (shown.progress != 0) {
                    if (GameCanvas.tick % 10 > 5) {
                        Renderer.drawIcon(canvas, 1698, shown.x, shown.y + 27, 0, 3, false);
                    } else {
                        Renderer.drawIcon(canvas, 1699, shown.x, shown.y + 27, 0, 3, false);
                    }
                    canvas.setColor(16777215);
                    canvas.fillRect(shown.x - 10, shown.y + 10, 20, 5);
                    canvas.setColor(16711680);
                    canvas.fillRect(shown.x - 9, shown.y + 11, 18, 3);
                    canvas.setColor(16777215);
                    int fill = 18 * shown.progress / 100;
                    canvas.fillRect(shown.x - 9, shown.y + 11, fill, 3);
                }
            }
        }
        EffectLayer.paintFront(g);
        for (int i = 0; i < Game2.players.length; i++) {
            // Frozen players get an ice image centred 12 px above their position.
            if (Game2.players[i] != null && Game2.players[i].frozen) {
                g.drawImage(Effect.iceImage, Game2.players[i].x, Game2.players[i].y - 12, 3);
            }
        }
        vGiftList.paint(g);
        exsManager.paint(g);
        // The circle grows with an accelerating radius until the radius is 0 or the circle spans
        // the map. The radius then goes to -1 and counts down for 19 frames to -20, when the flash
        // ends and Device.restore runs.
        if (superPowerActive) {
            superPowerSpeed++;
            if (superPowerRadius >= 0) {
                superPowerRadius += superPowerSpeed;
            }
            if (superPowerRadius < 0) {
                superPowerRadius--;
                if (superPowerRadius == -20) {
                    superPowerActive = false;
                    superPowerRadius = 0;
                    superPowerSpeed = 0;
                    Device.restore();
                }
            } else if (superPowerX - superPowerRadius <= 0 && superPowerRadius >= BattleData.width || superPowerRadius <= 0) {
                superPowerRadius = -1;
            } else {
                g.setColor(16777215);
                // Full-quality devices draw a filled white circle; low quality and the simpler
                // platforms fill a rectangle instead.
                if (!Background.lowQuality && Device.platform != Device.simplePlatform && Device.platform != Device.basicPlatform) {
                    g.fillArc(superPowerX - superPowerRadius, superPowerY - superPowerRadius, 2 * superPowerRadius, 2 * superPowerRadius, 0, 360);
                } else {
                    g.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
                }
            }
        }
        // Effect layer B can change clip and translation, so both are restored to the full screen
        // and the camera offset.
        if (effectLayerB != null) {
            effectLayerB.paint(g);
            g.setClip(0, 0, Screen.width, Screen.height);
            Camera.apply(g);
        }
        boolean specialMode = BattleData.specialMode;
        for (int i = 0; i < exsList.size(); i++) {
            ((Effect) exsList.elementAt(i)).paint(g);
        }
        Background.paintFront(g);
        // Hit flash A scatters effects within 20 px of its point; B to E use 50 px.
        if (hitFlashA) {
            frameTimer++;
            if (frameTimer % 2 == 0) {
                new Effect(flashX + Debug.random(-20, 20), flashY + Debug.random(-20, 20), (byte) 8);
            }
            if (frameTimer == 10) {
                frameTimer = 0;
                hitFlashA = false;
            }
        }
        if (hitFlashB) {
            frameTimer++;
            if (frameTimer % 2 == 0) {
                new Effect(flashX + Debug.random(-50, 50), flashY + Debug.random(-50, 50), (byte) 8);
            }
            if (frameTimer == 30) {
                frameTimer = 0;
                hitFlashB = false;
                Device.afterExplosion();
            }
        }
        if (hitFlashC) {
            frameTimer++;
            if (frameTimer % 2 == 0) {
                new Effect(flashX2 + Debug.random(-50, 50), flashY2 + Debug.random(-50, 50), (byte) 14);
            }
            if (frameTimer == 30) {
                frameTimer = 0;
                hitFlashC = false;
            }
        }
        if (hitFlashD) {
            frameTimer++;
            if (frameTimer % 2 == 0) {
                new Effect(flashX3 + Debug.random(-50, 50), flashY3 + Debug.random(-50, 50), (byte) 0);
            }
            if (frameTimer == 60) {
                frameTimer = 0;
                hitFlashD = false;
            }
        }
        if (hitFlashE) {
            frameTimer++;
            if (frameTimer % 2 == 0) {
                new Effect(flashX4 + Debug.random(-50, 50), flashY4 + Debug.random(-50, 50), (byte) 15);
            }
            if (frameTimer == 60) {
                frameTimer = 0;
                hitFlashE = false;
            }
        }
        // vien mau khi bi thuong
        if (Camera.effectMode == 2 && GameCanvas.tick % 5 > 1 && Game2.currentPlayer().state == 8 && !Background.lowQuality) {
            // Damage border while the current player is in state 8 and Camera.effectMode is 2,
            // blinking on 3 of every 5 ticks. A single 50x256 strip is drawn at the left and, with
            // transforms 3, 4 and 6, along the right, top and bottom edges. It repeats every 256
            // px on screens taller or wider than 256 and 512.
            g.drawImage(damageImage, Camera.x, Camera.y, 0);
            g.drawRegion(damageImage, 0, 0, 50, 256, 3, Camera.x + GameCanvas.width - 50, Camera.y, 0);
            if (GameCanvas.height > 256) {
                g.drawImage(damageImage, Camera.x, Camera.y + 256, 0);
                g.drawRegion(damageImage, 0, 0, 50, 256, 3, Camera.x + GameCanvas.width - 50, Camera.y + 256, 0);
            }
            if (GameCanvas.height > 512) {
                g.drawImage(damageImage, Camera.x, Camera.y + 512, 0);
                g.drawRegion(damageImage, 0, 0, 50, 256, 3, Camera.x + GameCanvas.width - 50, Camera.y + 512, 0);
            }
            g.drawRegion(damageImage, 0, 0, 50, 256, 4, Camera.x, Camera.y, 0);
            g.drawRegion(damageImage, 0, 0, 50, 256, 6, Camera.x, Camera.y + GameCanvas.height - 50, 0);
            if (GameCanvas.width > 256) {
                g.drawRegion(damageImage, 0, 0, 50, 256, 4, Camera.x + 256, Camera.y, 0);
                g.drawRegion(damageImage, 0, 0, 50, 256, 6, Camera.x + 256, Camera.y + GameCanvas.height - 50, 0);
            }
            if (GameCanvas.width > 512) {
                g.drawRegion(damageImage, 0, 0, 50, 256, 4, Camera.x + 512, Camera.y, 0);
                g.drawRegion(damageImage, 0, 0, 50, 256, 6, Camera.x + 512, Camera.y + GameCanvas.height - 50, 0);
            }
        }
        // Water is painted after the flashes and the border, so it covers them.
        paintWater(g);
        // Keypad hint text below the view on the local turn, blinking on 2 of every 5 ticks: one
        // message while targetMode is set and another otherwise.
        if (!GameCanvas.popupMenu.isShowing && Game2.currentPlayer() != null && Game2.currentPlayer().canMove() && Game2.isMyTurn() && !GameCanvas.isTouch) {
            if (Game2.currentPlayer().targetMode) {
                if (GameCanvas.tick % 5 > 2) {
                    FontSet.hintFont.drawString(g, "Bấm phím bắn để canh góc", Camera.x + GameCanvas.halfWidth,
                            Camera.y + GameCanvas.height - 32, 2);
                }
            } else if (GameCanvas.tick % 5 > 2) {
                FontSet.noticeFont.drawString(g, "Chế độ nhắm bắn được kích hoạt",
                        Camera.x + GameCanvas.halfWidth, Camera.y + GameCanvas.height - 32, 2);
            }
        }
        // The round timer is hidden in the tutorial.
        if (!IconSet.trainingMode) {
            roundTimer.paint(g);
        }
        Graphics windCanvas = g;
        IconSet windOwner = this;
        // Wind gauge while no result is shown. The arrow is drawn only for non-zero strength, with
        // strength printed to the left and direction to the right.
        if ((statusText.equals("") || statusText == null) && wind0Image != null) {
            windCanvas.drawImage(wind0Image, GameCanvas.width / 2 + Camera.x, Camera.y + 19, 3);
            if (aimDistance != 0) {
                windCanvas.drawImage(wind3Image, GameCanvas.width / 2 + Camera.x + windOwner.windArrowX, Camera.y + 21 + windOwner.windArrowY, 3);
            }
            if (!windOwner.bannerBlinkUp) {
                windOwner.bannerBlinkTimer++;
            } else {
                windOwner.bannerBlinkTimer--;
            }
            if (windOwner.bannerBlinkTimer > 5) {
                windOwner.bannerBlinkUp = true;
            }
            if (windOwner.bannerBlinkTimer < 0) {
                windOwner.bannerBlinkUp = false;
            }
            windCanvas.drawImage(wind2Image, GameCanvas.width / 2 + Camera.x, Camera.y + 21, 3);
            FontSet.labelFont.drawString(windCanvas, new StringBuffer(String.valueOf(aimDistance)).toString(), GameCanvas.width / 2 - 28 + Camera.x,
                    FontSet.tinyFont.height() / 2 + Camera.y, 2);
            FontSet.highlightFont.drawString(windCanvas, new StringBuffer(String.valueOf(aimAngleDeg)).toString(), GameCanvas.width / 2 + 30 + Camera.x,
                    FontSet.tinyFont.height() / 2 + Camera.y, 2);
        }
        IconSet.playerManager.paint(g);
        if (!GameCanvas.popupMenu.isShowing && GameCanvas.currentDialog == null && !menuOpen) {
            Graphics hintCanvas = g;
            // In free camera on keypads, a hint blinks at the top right on 6 of every 10 ticks.
            if (Camera.mode == 0 && !GameCanvas.isTouch && GameCanvas.tick % 10 > 3) {
                FontSet.smallFont.drawString(hintCanvas, Strings.cameraHint(), Camera.x + Screen.width - 5, Camera.y + 6, 1);
            }
        }
        // Bottom HUD, hidden on the result screen, in free camera and under a popup.
        if ((statusText.equals("") || statusText == null) && Camera.mode != 0 && !GameCanvas.popupMenu.isShowing) {
            if (Game2.isMyTurn() && Game2.localPlayer() != null) {
                paintBackground(g);
                float centerX;
                float barWidthF;
                // Two bars of equal width sit left and right of a 30 px gap for the angle dial. On
                // keypads the centre is mid-screen and each bar is (width - 150) / 2 wide; touch
                // shifts the centre right to make room for the move button. Bars are at least 30
                // px. Example keypad at 320 px: centre 160, width 85, left bar 60 to 145, right
                // bar 175 to 260.
                if (GameCanvas.isTouch) {
                    centerX = Camera.x + 70 + (Screen.width - 110 >> 1);
                    barWidthF = Screen.width - 170 >> 1;
                } else {
                    centerX = Camera.x + (Screen.width >> 1);
                    barWidthF = Screen.width - 150 >> 1;
                }
                if (barWidthF < 30.0F) {
                    barWidthF = 30.0F;
                }
                float barY = Camera.y + Screen.height - 25 + 5;
                float power = Game2.currentPlayer().power;
                int lastPower = (int) Game2.currentPlayer().lastPower;
                float moved = Game2.currentPlayer().moved;
                int barWidth = (int) barWidthF;
                drawBarFloat(lineBack0, lineBack1, lineBack2, centerX - 15.0F - barWidth, barY + 8.0F, barWidth, g);
                drawBarFloat(lineBack0, lineBack1, lineBack2, centerX + 15.0F, barY + 8.0F, barWidth, g);
                // The left bar shows the move budget left: (maxMove - moved) * width / maxMove.
                // For example, 100, 25 and 85 give 63.75, drawn as 63 px.
                float remaining = (Game2.currentPlayer().maxMove - moved) * barWidth / Game2.currentPlayer().maxMove;
                drawBarPartial(lineColor00, lineColor01, lineColor02, centerX - 15.0F - barWidth, barY + 8.0F, barWidth, remaining, g);
                // The right bar shows power out of 30, so power 15 fills 42.5 of 85 px; lastPower
                // leaves a marker line at its own scaled position.
                drawBarPartial(lineColor10, lineColor11, lineColor12, centerX + 15.0F, barY + 8.0F, barWidth, power * barWidth / 30.0F, g);
                if (lastPower > 0) {
                    g.setColor(16482175);
                    g.drawLine(centerX + lastPower * barWidth / 30 + 15.0F, barY + 8.0F, centerX + lastPower * barWidth / 30 + 15.0F, barY + 7.0F + 8.0F, false);
                }
                // A second shot overlays its own power on the same right bar in other colours.
                if (Game2.currentPlayer().hasSecondShot) {
                    float secondY = Camera.y + Screen.height - 25 + 5;
                    float secondPower = Game2.currentPlayer().secondPower;
                    int lastSecond = (int) Game2.currentPlayer().lastSecondPower;
                    float secondMoved = Game2.currentPlayer().moved;
                    int secondWidth = (int) barWidthF;
                    drawBarPartial(lineColor20, lineColor21, lineColor22, centerX + 15.0F, secondY + 8.0F, secondWidth, secondPower * secondWidth / 30.0F, g);
                    if (lastSecond > 0) {
                        g.setColor(5567682);
                        g.drawLine(centerX + lastSecond * secondWidth / 30 + 15.0F, secondY + 8.0F, centerX + lastSecond * secondWidth / 30 + 15.0F, secondY + 7.0F + 8.0F,
                                false);
                    }
                }
                // goc ban
                int angleY = Camera.y + Screen.height - 25 + 8;
                // The angle dial shows elevation from the facing side: angles of 90 and above
                // print 180 - angle, so 135 prints 45.
                int angle = Game2.currentPlayer().angle;
                int angleX = (int) centerX;
                g.drawImage(angleImage, angleX, angleY + 3, 17);
                FontSet.tinyFont.drawString(g, new StringBuffer().append(angle >= 90 ? 180 - angle : angle).toString(), angleX, angleY + 4, 2);
            }
            // Back to screen coordinates for the buttons.
            g.translate(-g.getTranslateX(), -g.getTranslateY());
            if (!introRunning) {
                // Touch buttons: move in the bottom-left corner and, without touch aiming, shot in
                // the bottom-right. The angle buttons swap to the pressed image for buttons 12 and
                // 13, drawn 2 px higher. The right angle button is the same image drawn with
                // transform 3.
                if (GameCanvas.isTouch) {
                    Graphics hud = g;
                    IconSet hudOwner = this;
                    if (Game2.isMyTurn()) {
                        hud.drawImage(moveButtonImage, 0, Screen.height, Debug.anchorBottomLeft);
                        if (!Character.touchAim) {
                            hud.drawImage(shotButtonImage, Screen.width, Screen.height, Debug.anchorBottomRight);
                        }
                        if (activeButton == 12) {
                            hud.drawImage(angle1Image, GameCanvas.halfWidth - 30, Screen.height - 46, 0);
                        } else {
                            hud.drawImage(angle0Image, GameCanvas.halfWidth - 30, Screen.height - 44, 0);
                        }
                        if (activeButton == 13) {
                            hud.drawRegion(angle1Image, 0, 0, 33, 33, 3, GameCanvas.halfWidth + 30, Screen.height - 46, 0);
                        } else {
                            hud.drawRegion(angle0Image, 0, 0, 33, 33, 3, GameCanvas.halfWidth + 30, Screen.height - 44, 0);
                        }
                        if (!IconSet.trainingMode) {
                            if (Character.touchAim) {
                                hud.drawImage(skipImage, Screen.width - 25, Screen.height - 42, 0);
                                hud.drawImage(skillImage, Screen.width - 50, Screen.height - 40, 0);
                                if (Game2.currentPlayer().skillCharge == 100) {
                                    if (GameCanvas.tick % 10 > 2) {
                                        hud.drawImage(skill2Image, Screen.width - 50, Screen.height - 40, 0);
                                    }
                                } else {
                                    // Skill charge fills the icon from the top, up to 13 px:
                                    // charge * 13 / 100, so 50 gives 6 px. At 100 the full icon
                                    // blinks.
                                    int chargeHeight = Game2.currentPlayer().skillCharge * 13 / 100;
                                    hud.drawRegion(skill2Image, 0, 0, 21, chargeHeight, 0, Screen.width - 50, Screen.height - 40, 0);
                                }
                            } else {
                                hud.drawImage(skipImage, Screen.width - 30, Screen.height - 63, 0);
                                hud.drawImage(skillImage, Screen.width - 60, Screen.height - 50, 0);
                                if (Game2.currentPlayer().skillCharge == 100) {
                                    if (GameCanvas.tick % 10 > 2) {
                                        hud.drawImage(skill2Image, Screen.width - 60, Screen.height - 50, 0);
                                    }
                                } else {
                                    int chargeHeight = Game2.currentPlayer().skillCharge * 13 / 100;
                                    hud.drawRegion(skill2Image, 0, 0, 21, chargeHeight, 0, Screen.width - 60, Screen.height - 50, 0);
                                }
                            }
                        }
                    }
                    // The function and list buttons appear outside the tutorial or once it is
                    // complete; during the tutorial they are revealed once skillPanel.step passes
                    // 6 and 5 respectively.
                    if (!IconSet.trainingMode || MyMidlet.trainingDone) {
                        hud.drawImage(functionButtonImage, Screen.width, 0, Debug.anchorTopRight);
                    }
                    if (IconSet.trainingMode && !MyMidlet.trainingDone && hudOwner.skillPanel.step > 6) {
                        hud.drawImage(functionButtonImage, Screen.width, 0, Debug.anchorTopRight);
                    }
                    if (!IconSet.trainingMode || MyMidlet.trainingDone) {
                        hud.drawImage(list1Image, 0, 0, 0);
                    }
                    if (IconSet.trainingMode && !MyMidlet.trainingDone && hudOwner.skillPanel.step > 5) {
                        hud.drawImage(list1Image, 0, 0, 0);
                    }
                } else {
                    // Keypad HUD: the menu key at bottom right and, on the local turn, list1Image
                    // at bottom left plus the skill icon.
                    g.drawImage(menuButtonImage, Screen.width - 35, Screen.height - 20, 0);
                    if (Game2.isMyTurn()) {
                        g.drawRegion(list1Image, 0, 0, 35, 20, 1, 0, Screen.height - 20, 0);
                        if (!IconSet.trainingMode) {
                            g.drawImage(skillImage, Screen.width - 25, Screen.height - 50, 0);
                            if (Game2.currentPlayer().skillCharge == 100) {
                                if (GameCanvas.tick % 10 > 2) {
                                    g.drawImage(skill2Image, Screen.width - 25, Screen.height - 50, 0);
                                }
                            } else {
                                int chargeHeight = Game2.currentPlayer().skillCharge * 13 / 100;
                                g.drawRegion(skill2Image, 0, 0, 21, chargeHeight, 0, Screen.width - 25, Screen.height - 50, 0);
                            }
                        }
                    }
                }
            }
        }
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        paintStatusBanner(g);
        Graphics nameCanvas = g;
        IconSet nameOwner = this;
        int nameY = panelY + 8;
        // The name panel follows slideX, and its badge alternates between two images every 4
        // ticks.
        nameCanvas.drawImage(BonusEntry.images[1], nameOwner.slideX, nameY, 0);
        nameCanvas.drawImage(BonusEntry.images[1], nameOwner.slideX + 10, nameY, 0);
        if (GameCanvas.tick % 8 < 4) {
            nameCanvas.drawImage(BonusEntry.images[2], nameOwner.slideX + 50, nameY + 1, 0);
        } else {
            nameCanvas.drawImage(BonusEntry.images[3], nameOwner.slideX + 50, nameY, 0);
        }
        FontSet.nameFont.drawString(nameCanvas, nameOwner.playerName, nameOwner.slideX + 32, nameOwner.panelY + 17, 2);
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        // The ranking and the tutorial panel are hidden in free camera.
        if (Camera.mode != 0) {
            // bang xep hang
            if ((statusText.equals("") || statusText == null) && rankIds != null && rankScores != null) {
                // One right-aligned row per known ranked id, 12 px apart starting at y 35. Team 2
                // names use highlightFont, team 0 uses teamFont, and others use labelFont. The
                // leader row gets the turn arrow just left of its name, bobbing by
                // turnArrowOffset.
                for (int k = 0; k < rankIds.length; k++) {
                    Character player;
                    if ((player = Game2.byId(rankIds[k])) != null) {
                        FontSet font;
                        if (player.team == 2) {
                            font = FontSet.highlightFont;
                        } else {
                            font = player.team == 0 ? FontSet.teamFont : FontSet.labelFont;
                            byte team = player.team;
                        }
                        FontSet outline = FontSet.outlineFont;
                        FontSet.smallFont.width(new StringBuffer(String.valueOf(rankScores[k])).toString());
                        if (k == 0) {
                            int nameWidth = FontSet.smallFont.width(new StringBuffer(String.valueOf(Game2.byId(rankIds[k]).name)).append(": ").toString());
                            g.drawImage(turnImage, GameCanvas.width - 34 - nameWidth + turnArrowOffset, k * 12 + 35 - 2, 0);
                        }
                        font.drawString(g, new StringBuffer(String.valueOf(Game2.byId(rankIds[k]).name)).append(": ").toString(),
                                GameCanvas.width - 26, k * 12 + 35, 1, outline);
                        FontSet.infoFont.drawString(g, new StringBuffer(String.valueOf(rankScores[k])).toString(), GameCanvas.width - 5, k * 12 + 35,
                                1, FontSet.outlineFont);
                    }
                }
            }
            if (IconSet.trainingMode) {
                skillPanel.paint(g);
            }
        }
        g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
        if (Camera.mode == 0) {
            boolean touch = GameCanvas.isTouch;
            int tick = GameCanvas.tick;
        }
        g.setClip(0, 0, Screen.width, Screen.height);
        // Age notice: three lines beside the age icon, 70 px above the bottom, hidden while the
        // game menu shows.
        if (GameCanvas.showAgeNotice && (GameCanvas.gameMenu == null || GameCanvas.gameMenu != null && !GameCanvas.gameMenu.isShowing)) {
            g.drawImage(GameCanvas.ageIcon, 2, Screen.height - 70, 0);
            FontSet.infoFont.drawString(g, "Dành cho người chơi trên 12 tuổi.", 23, Screen.height - 70, 0);
            FontSet.infoFont.drawString(g, "Chơi quá 180 phút mỗi ngày ", 23, Screen.height - 60, 0);
            FontSet.infoFont.drawString(g, "sẽ hại sức khỏe.", 23, Screen.height - 50, 0);
        }
        paintQuickSlots(g);
        paintChatLog(g);
        // Focus beside the item panel when the keypad selection is on the row above the grid.
        if (selectedMenuIndex == -1) {
            g.drawImage(focusImage, 29, Screen.height - panelHeight - 9, 3);
        }
        // vong sang cua nut dang chon
        if (GameCanvas.isTouch && activeButton != -1 && Camera.mode != 0) {
            // Focus ring for the active touch button. Angle buttons are ringed at their centres (x
            // + 16, y + 16), and the aim handles and touch aim point at their own positions.
            // Button 11 is ringed beside the item panel, skip and skill at their icons for the
            // current layout, and every other index from buttonPositions.
            if (activeButton == 12) {
                if (Game2.isMyTurn() && Game2.localPlayer() != null) {
                    g.drawImage(focusImage, GameCanvas.halfWidth - 30 + 16, GameCanvas.height - 46 + 16, 3);
                }
            } else if (activeButton == 13) {
                if (Game2.isMyTurn() && Game2.localPlayer() != null) {
                    g.drawImage(focusImage, GameCanvas.halfWidth + 30 + 16, GameCanvas.height - 46 + 16, 3);
                }
            } else if (activeButton == 14) {
                if (!Character.touchAim && Game2.isMyTurn() && Game2.localPlayer() != null) {
                    g.drawImage(focusImage, Game2.localPlayer().x + Game2.localPlayer().powerHandleX - Camera.x, Game2.localPlayer().y - Game2.localPlayer().powerHandleY - 11 - Camera.y, 3);
                }
            } else if (activeButton == 15) {
                if (!Character.touchAim && Game2.isMyTurn() && Game2.localPlayer() != null) {
                    g.drawImage(focusImage, Game2.localPlayer().x + Game2.localPlayer().angleHandleX - Camera.x, Game2.localPlayer().y - Game2.localPlayer().angleHandleY - 11 - Camera.y, 3);
                }
            } else if (activeButton == 16) {
                if (Game2.isMyTurn() && Game2.localPlayer() != null) {
                    g.drawImage(focusImage, Character.aimX, Character.aimY, 3);
                }
            } else if (activeButton == 11) {
                g.drawImage(focusImage, 29, itemPanelY + panelOffset + 184 - 14, 3);
            } else if (activeButton == 8) {
                int focusX;
                int focusY;
                // Skip and skill rings sit 10 px right of and below the icon corner, the centre of
                // a 21 px icon; for example, touch aiming puts skip at width - 25 and its ring at
                // width - 15.
                if (Character.touchAim) {
                    focusX = Screen.width - 15;
                    focusY = Screen.height - 32;
                } else {
                    focusX = Screen.width - 20;
                    focusY = Screen.height - 53;
                }
                g.drawImage(focusImage, focusX, focusY, 3);
            } else if (activeButton == 9) {
                int focusX;
                int focusY;
                if (Character.touchAim) {
                    focusX = Screen.width - 40;
                    focusY = Screen.height - 30;
                } else {
                    focusX = Screen.width - 50;
                    focusY = Screen.height - 40;
                }
                g.drawImage(focusImage, focusX, focusY, 3);
            } else {
                g.drawImage(focusImage, buttonPositions[activeButton][0], buttonPositions[activeButton][1], 3);
            }
        }
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, Screen.width, Screen.height);
        // In free camera with no dialog or popup, the soft command labels are drawn.
        if (Camera.mode == 0 && GameCanvas.currentDialog == null && !GameCanvas.popupMenu.isShowing) {
            Stats softKeys = GameCanvas.softKeys;
            Stats.paintCommands(g, leftCommand, centerCommand, rightCommand);
        }
    }

    public final void onKey(int key) {
        super.onKey(key);
    }

    /**
     * Stores the wind vector, then derives its direction in degrees from atan(x, -y), with y
     * negated, and its strength from Debug.sqrt of x*x + y*y.
     */
    public static void setWind(int x, int y) {
        IconSet.windX = x;
        IconSet.windY = y;
        aimAngleDeg = Debug.toDegrees(Debug.atan(IconSet.windX, -IconSet.windY));
        aimDistance = Debug.sqrt(IconSet.windX * IconSet.windX + IconSet.windY * IconSet.windY);
    }

    public static void stub() {
    }

    /**
     * Draws the notice line and, while a result is set, the darkened result screen. Low quality
     * gets black lines on every other row; otherwise backgroundTile is tiled and the frame image
     * drawn. The win, lose or draw image is then chosen by comparing statusText.
     */
    private void paintStatusBanner(Graphics g) {
        if (noticeTimer > 0 && notice != null && notice != "") {
            noticeTimer--;
            FontSet.smallFont.drawString(g, notice, 5, 30, 0);
        }
        if (!statusText.equals("") && statusText != null) {
            if (Background.lowQuality) {
                for (int i = 0; i < GameCanvas.height; i += 2) {
                    g.setColor(0);
                    g.fillRect(0, i, GameCanvas.width, 1);
                }
            } else {
                for (int i = 0; i < GameCanvas.width; i += 24) {
                    for (int y = 0; y < GameCanvas.height; y += 24) {
                        g.drawImage(backgroundTile, i, y, 0);
                    }
                }
                g.drawImage(flImage, GameCanvas.halfWidth, resultY, 3);
            }
            if (statusText.equals(Strings.win())) {
                g.drawImage(wImage, GameCanvas.halfWidth, resultY, 3);
            } else if (statusText.equals(Strings.lose())) {
                g.drawImage(lImage, GameCanvas.halfWidth, resultY, 3);
            } else {
                g.drawImage(dImage, GameCanvas.halfWidth, resultY, 3);
            }
            // The bonus box appears once the banner has reached its target, and only after
            // training.
            if (resultY <= resultTargetY) {
                Graphics canvas = g;
                IconSet self = this;
                // The box is 100 px wide, centred on screen and 50 px below the banner (30 on
                // screens under 200 px). It has rows 22 px apart for attack, HP and defence, and
                // values of 0 or more get a plus sign.
                if (MyMidlet.trainingDone) {
                    int left = GameCanvas.halfWidth - 50;
                    int top = self.resultY + 50;
                    if (GameCanvas.height < 200) {
                        top = self.resultY + 30;
                    }
                    int boxHeight = 80;
                    if (self.bonusSkills.length > 0) {
                        boxHeight = 104;
                    }
                    Screen.paintFrame(canvas, left, top, 100, boxHeight);
                    int rowY = top + 10;
                    FontSet label = FontSet.labelFont;
                    FontSet outline = FontSet.outlineFont;
                    canvas.drawImage(expImage, left + 20, rowY, 0);
                    label.drawString(canvas, new StringBuffer(String.valueOf(self.attackBonus >= 0 ? "+" : "")).append(self.attackBonus).toString(),
                            left + 50, rowY + 2, 0, outline);
                    rowY += 22;
                    canvas.drawImage(StatsImages.hpIcon, left + 20, rowY, 0);
                    label.drawString(canvas, new StringBuffer(String.valueOf(self.hpBonus >= 0 ? "+" : "")).append(self.hpBonus).toString(),
                            left + 50, rowY + 2, 0, outline);
                    rowY += 22;
                    canvas.drawImage(StatsImages.defenseIcon, left + 20, rowY, 0);
                    label.drawString(canvas, new StringBuffer(String.valueOf(self.defenseBonus >= 0 ? "+" : "")).append(self.defenseBonus).toString(),
                            left + 50, rowY + 2, 0, outline);
                    if (self.bonusSkills.length > 0) {
                        rowY += 22;
                        // Skill icons are centred 30 px apart: with three icons on a 240 px screen
                        // the span is 60 and they sit at 90, 120 and 150.
                        int span = 30 * (self.bonusSkills.length - 1);
                        int iconX = GameCanvas.width - span >> 1;
                        for (int k = 0; k < self.bonusSkills.length; k++) {
                            Renderer.drawIcon(canvas, self.bonusSkills[k], iconX, rowY, 0, 17, false);
                            iconX += 30;
                        }
                    }
                    // The OK button follows the last row, so its height tracks whether skills are
                    // shown.
                    self.infoMenu.y = rowY + 31;
                    self.infoMenu.paint(canvas);
                }
            }
        }
    }

    /**
     * Closes the item panel and sizes it for two columns of 25 px rows plus 30 px; for example, 5
     * items give 3 rows and 105 px. Touch panels start above the screen at -162, and keypad panels
     * start below the bottom with the first cell selected.
     */
    private void resetItemPanel() {
        menuOpen = false;
        panelHeight = 25 * (Character.items.length / 2 + Character.items.length % 2) + 30;
        if (GameCanvas.isTouch) {
            panelOffset = 0;
            itemPanelY = -162;
            return;
        }
        selectedMenuIndex = 0;
        panelOffset = 0;
        itemPanelY = Screen.height - 26 + 184 + 4;
    }

    /**
     * Prepares the shown battle. It resets input and panels and puts every real player back to a
     * clean state, facing its side with the minimum barrel angle of its gun. It also forces
     * tutorial mode until training is complete and starts the airplane drop of the current player.
     * startBattle must have created the players and camera first.
     */
    public final void onShow() {
        GameCanvas.inputDialog.textField.submitted = false;
        // With touch aiming, the aim point rests 30 px in front of the current player and 10 px
        // lower.
        if (Character.touchAim) {
            Character.aimX = Game2.currentPlayer().x + (Game2.currentPlayer().direction == 0 ? -30 : 30);
            Character.aimY = Game2.currentPlayer().y + 10;
            Character.aimDragging = false;
            activeButton = -1;
        }
        GameCanvas.resetInput();
        Screen.clearKeys();
        skillPanel = new SlotPanel();
        ItemCheck.reset();
        resetItemPanel();
        Game2.players[myIndex].prepare();
        for (int i = 0; i < Game2.players.length; i++) {
            Character player;
            // Empty slots and entries with id -1 are skipped.
            if ((player = Game2.players[i]) != null && player.id != -1) {
                player.frozen = false;
                Character turned;
                int direction;
                if (player instanceof EffectActor) {
                    turned = player;
                    direction = 0;
                } else {
                    turned = player;
                    // Players with an even index face direction 0 and odd ones direction 2; effect
                    // actors face 0.
                    direction = player.index % 2 == 0 ? 0 : 2;
                }
                turned.direction = direction;
                player.resetState();
                Character armed = player;
                Card card;
                // The gun type comes from the card of the current weapon, and a positive
                // specialGun replaces it with specialGun + 10. Without a card the angle is left as
                // it was.
                if ((card = Card.find(player.weaponId)) != null) {
                    armed.gunType = card.gunType;
                    if (armed.specialGun > 0) {
                        armed.gunType = (byte) (armed.specialGun + 10);
                    }
                    // The starting angle is the gun's minimum. Facing 0, it is the minimum raised
                    // to at least 0; facing the other way, it is 180 minus the minimum, so a
                    // minimum of 20 gives 20 or 160.
                    armed.angle = armed.direction == 0 ? Character.minAngles[armed.gunType] < 0 ? 0 : Character.minAngles[armed.gunType] : 180 - Character.minAngles[armed.gunType];
                    new StringBuffer("gun= ").append(armed.gunType).append("my angle= ").append(armed.angle)
                            .append(" ----------------------------------------------");
                    Debug.log();
                }
                player.updateAngle();
                player.resetAnimation();
                if (i == myIndex) {
                    Character mine = player;
                    // The local player's weapon is replaced by the Character.defaults[5] item only
                    // after its gun type was read from the previous weapon.
                    player.weaponId = Character.defaults[5].item.id;
                }
                // Per-battle shot statistics start at zero.
                player.shotCount = 0;
                player.hitCount = 0;
                player.damageCount = 0;
            }
        }
        new StringBuffer("! training success= ").append(MyMidlet.trainingDone)
                .append(" ---------------------------------------------");
        Debug.log();
        // Until training is complete, every battle shown runs in tutorial mode.
        if (!MyMidlet.trainingDone && !trainingMode) {
            trainingMode = true;
        }
        // Chat lines last 160 frames on big screens and 80 otherwise.
        chatDuration = Screen.isBigScreen() ? 160 : 80;
        Renderer.clearCache();
        System.gc();
        super.onShow();
        GameCanvas.closeDialog();
        // Intro drop: the plane appears 30 px left of and 150 px above the player, and landingY
        // keeps the ground y. The player is lifted 108 px for update to lower back.
        AirPlane plane;
        (plane = new AirPlane((byte) 0, Game2.currentPlayer().y)).frame = 0;
        landingY = Game2.currentPlayer().y;
        plane.x = Game2.currentPlayer().x - 30;
        plane.y = Game2.currentPlayer().y - 150;
        airPlanes.addElement(plane);
        Game2.currentPlayer().setPosition(Game2.currentPlayer().x, Game2.currentPlayer().y - 108);
        // The camera starts on the local player rather than on the current turn.
        cameraControl.focus(myIndex);
    }

    /**
     * Full-length bar of 50 px.
     */
    public static void drawBar(Image image, Image image1, Image image2, int x, int y, Graphics g) {
        drawBarFloat(image, image1, image2, x, y, 50, g);
    }

    /**
     * Draws a three-piece bar width px long. It has 15 px caps at each end, 15 px middle tiles
     * from x + 15, and a partial tile of width % 15 ending where the right cap starts. lineBack1
     * pieces are 8 px tall and the coloured ones 7. Example width 50: left cap 0 to 15, tile 15 to
     * 30, remainder 30 to 35, right cap 35 to 50.
     */
    public static void drawBarFloat(Image image, Image image1, Image image2, float x, float y, int width, Graphics g) {
        for (int offset = 15; offset <= width - 30; offset += 15) {
            g.drawImage(image1, x + offset, y, 0);
        }
        int rest;
        if ((rest = width % 15) > 0) {
            if (image1 == lineBack1) {
                g.drawRegion(image1, 0, 0, rest, 8, 0, x + width - 15.0F - rest, y, 0);
            } else {
                g.drawRegion(image1, 0, 0, rest, 7, 0, x + width - 15.0F - rest, y, 0);
            }
        }
        g.drawImage(image, x, y, 0);
        g.drawImage(image2, x + width - 15.0F, y, 0);
    }

    /**
     * Draws the same pieces as drawBarFloat, each cut so the bar shows only its first value px.
     * Example width 50 and value 33: left cap 15 px, tile 15 to 30, remainder 3 px to 33, and no
     * right cap because it starts at 35.
     */
    public static void drawBarPartial(Image image, Image image1, Image image2, float x, float y, int width, float value, Graphics g) {
        // value is truncated, so 63.75 fills 63 px, and 0 or less draws nothing.
        int filled = (int) value;
        int offset = 0;
        for (int step = 15; step <= width - 30; step += 15) {
            offset += 15;
            if (offset < filled) {
                g.drawRegion(image1, 0, 0, filled - offset > 15 ? 15 : filled - offset, 7, 0, x + offset, y, 0);
            }
        }
        int rest;
        if ((rest = width % 15) > 0) {
            if (image1 == lineBack1) {
                int start;
                if ((start = width - 15 - rest) < filled) {
                    g.drawRegion(image1, 0, 0, filled - start > rest ? rest : filled - start, 8, 0, x + start, y, 0);
                }
            } else {
                int start;
                if ((start = width - 15 - rest) < filled) {
                    g.drawRegion(image1, 0, 0, filled - start > rest ? rest : filled - start, 7, 0, x + start, y, 0);
                }
            }
        }
        if (filled > 0) {
            g.drawRegion(image, 0, 0, filled > 15 ? 15 : filled, 7, 0, x + 0.0F, y, 0);
        }
        int end;
        if ((end = width - 15) < filled) {
            g.drawRegion(image2, 0, 0, filled - end > 15 ? 15 : filled - end, 7, 0, x + end, y, 0);
        }
    }

    /**
     * Queues a chat line. -1 marks a system line, added as given; in room mode 7 the sender's name
     * comes from Game2.nameOf. Otherwise the sender is found by chat id, the line gets its name
     * and a floating bubble shows the text above it, and an unknown id drops the message. An idle
     * timer is restarted so the line expires after chatDuration.
     */
    public static void addChatLine(int playerId, String text) {
        if (playerId != -1) {
            if (RoomScreen.mode != 7) {
                Character player;
                if ((player = Game2.byChatId(playerId)) != null) {
                    chatMessages.addElement(new StringBuffer(String.valueOf(player.name)).append(": ").append(text).toString());
                    FloatingText bubble;
                    (bubble = new FloatingText()).show(90, player, text);
                }
            } else {
                chatMessages.addElement(new StringBuffer(String.valueOf(Game2.nameOf(playerId))).append(": ").append(text).toString());
            }
        } else {
            chatMessages.addElement(text);
        }
        if (chatTimer == 0) {
            chatTimer = chatDuration;
        }
    }

    /**
     * ham dem thoi gian chat
     */
    public static void updateChat() {
        // When the timer hits 0 with lines queued, the oldest line is removed and the timer
        // restarts; with no lines it stays at 0 until addChatLine starts it. Example with a
        // lifetime of 80: two lines added together leave after 80 and 160 frames.
        if (chatTimer > 0 && --chatTimer == 0 && chatMessages.size() > 0) {
            chatTimer = chatDuration;
            chatMessages.removeElementAt(0);
        }
    }

    /**
     * Chat lines are drawn with the oldest at the bottom, going upward in 15 px steps. They start
     * 60 px above the bottom on touch devices and 40 px on keypads.
     */
    public static void paintChatLog(Graphics g) {
        if (!chatVisible) {
            return;
        }
        if (chatMessages.size() == 0) {
            return;
        }
        for (int i = 0; i < chatMessages.size(); i++) {
            String line = (String) chatMessages.elementAt(i);
            // With the age notice showing, each line gets a tiled 24x15 backdrop across the width
            // of its text.
            if (GameCanvas.showAgeNotice) {
                for (int x = 3; x < FontSet.smallFont.width(line); x += 24) {
                    g.drawRegion(backgroundTile, 0, 0, 24, 15, 0, x, GameCanvas.height - (GameCanvas.isTouch ? 60 : 40) - i * 15, 0);
                }
            }
            FontSet.smallFont.drawString(g, line, 6, GameCanvas.height - (GameCanvas.isTouch ? 60 : 40) - i * 15, 0);
        }
    }

    /**
     * Handles callback action codes as independent ifs, so only 1999 and a refused 1005 end early.
     * 12002/12003 answer a confirmation, and 1 and 2 finish the chat prompt. 1001 to 1019 are
     * battle menu commands, guides and the camera toggle, and 2000 to 2005 cycle the local
     * player's parts. 999 and 1000 end the tutorial, and 15000 to 15005 pick targets for player
     * actions.
     */
    public final void perform(int action, Object data) {
        // 12002 and 12003 carry the PendingAction from askConfirm and answer it with 1 for yes or
        // 2 for no.
        if (action == 12002) {
            GameCanvas.closeDialog();
            PendingAction pending = (PendingAction) data;
            Sound.get().answer((byte) 1, -1, pending.targetId, pending.requestId);
        }
        if (action == 12003) {
            PendingAction pending = (PendingAction) data;
            GameCanvas.closeDialog();
            Sound.get().answer((byte) 2, -1, pending.targetId, pending.requestId);
        }
        if (action == 1999) {
            finishBattle();
            Screen.clearKeys();
            return;
        }
        if (action == 1) {
            sendChat();
        }
        if (action == 2) {
            GameCanvas.closeDialog();
        }
        // The item panel opens only on the local player's turn.
        if (action == 1001 && Game2.isMyTurn()) {
            menuOpen = true;
        }
        // Starts the skill: the item request goes out as id 100, and the skill state is set with
        // the charge emptied.
        if (action == 1002) {
            Sound.get().useItem((byte) 100);
            Game2.localPlayer().usingSkill = true;
            Game2.localPlayer().skillValue = 100;
            Game2.localPlayer().skillCharge = 0;
            Game2.localPlayer().skillTicks = 0;
            Game2.localPlayer().skillActive = true;
        }
        if (action == 1003) {
            showPlayerInfo = !showPlayerInfo;
        }
        if (action == 1004) {
            roundTimer.skip();
        }
        // 1006 and 1008 leave the battle; 1008 is the yes of the leave confirmation from 1005, and
        // 1007 is the no.
        if (action == 1006) {
            exitBattle();
            GameCanvas.closeDialog();
        }
        if (action == 1007) {
            GameCanvas.closeDialog();
        }
        if (action == 1008) {
            exitBattle();
            GameCanvas.closeDialog();
        }
        // Leaving is refused with an alert during the tutorial; otherwise a yes/no confirmation is
        // shown.
        if (action == 1005) {
            if (!MyMidlet.trainingDone) {
                GameCanvas.showAlert("Bạn phải chiến thắng đối thủ mới có thể ra khỏi khu vực tập luyện");
                return;
            }
            GameCanvas.showConfirm(Strings.confirmLeave(), new Callback(Strings.yes(), this, 1008, null), new Callback(Strings.no(), this, 1007, null));
        }
        if (action == 1010) {
            GameCanvas.closeDialog();
        }
        // Guide messages chain: 1009 shows one guide closed by 1010, and 1011 shows another whose
        // OK leads to 1012, which shows a third closed by 1013.
        if (action == 1009) {
            GameCanvas.showMessage(Strings.guideMove(), new Callback("", this, 1010, null));
        }
        if (action == 1011) {
            GameCanvas.showMessage(Strings.guideAim(), new Callback("", this, 1012, null));
        }
        if (action == 1013) {
            GameCanvas.closeDialog();
        }
        if (action == 1012) {
            GameCanvas.showMessage(Strings.guideShoot(), new Callback("", this, 1013, null));
        }
        if (action == 1014) {
            GameCanvas.closeDialog();
        }
        if (action == 1015) {
            trainingMode = false;
            GameCanvas.closeDialog();
            Sprites.get().show();
        }
        // Toggles between normal camera 1 and free camera 0. The back button is installed as the
        // right command in free mode and removed otherwise. From any mode other than 1, it goes to
        // 1.
        if (action == 1016) {
            if (Camera.mode == 1) {
                Camera.mode = 0;
                rightCommand = menuOpenButton;
            } else {
                Camera.mode = 1;
                rightCommand = null;
            }
        }
        // Prompts for a background id. On OK, 1018 parses it with Integer.parseInt, which throws
        // NumberFormatException on non-numeric text.
        if (action == 1017) {
            GameCanvas.inputDialog.setup("Background id", new Callback("", this, 1018, null), new Callback("", this, 1019, null), 0);
            GameCanvas.inputDialog.show();
            if (GameCanvas.isTouch && Graphics.scale > 1) {
                GameCanvas.inputDialog.textField.openKeyboard();
            }
        }
        if (action == 1018) {
            Background.setId(Integer.parseInt(GameCanvas.inputDialog.textField.getText()));
            GameCanvas.closeDialog();
        }
        if (action == 1019) {
            GameCanvas.closeDialog();
        }
        // Part cycling: each action gives the local player the part at the current index, then
        // advances the index, wrapping to 0 after the last. Head and face exclude each other, so
        // setting one clears the other to -1.
        if (action == 2000) {
            Game2.players[myIndex].headPart = Character.headParts[Character.headIndex];
            Game2.players[myIndex].facePart = -1;
            if (++Character.headIndex > Character.headParts.length - 1) {
                Character.headIndex = 0;
            }
        }
        if (action == 2001) {
            Game2.players[myIndex].bodyPart = Character.bodyParts[Character.bodyIndex];
            if (++Character.bodyIndex > Character.bodyParts.length - 1) {
                Character.bodyIndex = 0;
            }
        }
        if (action == 2002) {
            Game2.players[myIndex].legPart = Character.legParts[Character.legIndex];
            if (++Character.legIndex > Character.legParts.length - 1) {
                Character.legIndex = 0;
            }
        }
        if (action == 2003) {
            Game2.players[myIndex].facePart = Character.faceParts[Character.faceIndex];
            Game2.players[myIndex].headPart = -1;
            if (++Character.faceIndex > Character.faceParts.length - 1) {
                Character.faceIndex = 0;
            }
        }
        if (action == 2004) {
            Game2.players[myIndex].wingPart = Character.wingParts[Character.wingIndex];
            if (++Character.wingIndex > Character.wingParts.length - 1) {
                Character.wingIndex = 0;
            }
        }
        if (action == 2005) {
            Game2.players[myIndex].weaponId = Character.weaponIds[Character.weaponIndex];
            if (++Character.weaponIndex > Character.weaponIds.length - 1) {
                Character.weaponIndex = 0;
            }
        }
        // Tutorial lost: extra actors are cleared, the map is reloaded from RoomScreen.mapId, a
        // wait message is shown and the room is left through Sound.
        if (action == 999) {
            clearExtraActors();
            mapObjects.load(RoomScreen.mapId);
            GameCanvas.showWaiting(Strings.pleaseWait());
            Sound.get().leaveRoom();
        }
        // Tutorial won: training is marked complete and the battle is released for the Sprites
        // screen.
        if (action == 1000) {
            SpeechBubble.get().clear();
            MyMidlet.trainingDone = true;
            GameCanvas.closeDialog();
            Sprites.get().show();
            freeImages();
            clearExtraActors();
        }
        // Lists opponents for action 0: other ids of at least -1000000 on another team, with
        // status 0, not left and alive. data is the requesting character, and choosing a name runs
        // 15001.
        if (action == 15000) {
            ItemList list = new ItemList("");
            for (int i = 0; i < Game2.players.length; i++) {
                if (Game2.players[i] != null) {
                    Character requester = (Character) data;
                    if (Game2.players[i].id != requester.id && Game2.players[i].id >= -1000000 && Game2.players[i].status == 0 && !Game2.players[i].left
                            && Game2.players[i].hp > 0 && Game2.players[i].team != requester.team) {
                        list.addElement(new Callback(Game2.players[i].name, GameCanvas.battleScreen, 15001, Game2.players[i]));
                    }
                }
            }
            GameCanvas.popupMenu.show(list);
        }
        // Sends player action 0 for the chosen target's slot and closes the item check.
        if (action == 15001) {
            Character target;
            int index = Game2.indexOf((target = (Character) data).id);
            Sound.get().playerAction((byte) 0, (byte) index);
            ItemCheck.close();
        }
        // Like 15000, but for action 1 and any living opponent whose status is not 2; 15003 skips
        // the request if the target's slot is not found.
        if (action == 15002) {
            ItemList list = new ItemList("");
            for (int i = 0; i < Game2.players.length; i++) {
                if (Game2.players[i] != null) {
                    Character requester = (Character) data;
                    if (Game2.players[i].id != requester.id && Game2.players[i].hp > 0 && Game2.players[i].team != requester.team && Game2.players[i].status != 2) {
                        list.addElement(new Callback(Game2.players[i].name, GameCanvas.battleScreen, 15003, Game2.players[i]));
                    }
                }
            }
            GameCanvas.popupMenu.show(list);
        }
        if (action == 15003) {
            Character target;
            int index;
            if ((index = Game2.indexOf((target = (Character) data).id)) != -1) {
                Sound.get().playerAction((byte) 1, (byte) index);
            }
            ItemCheck.close();
        }
        // 15004 and 15005 act directly on the character passed as data, with actions 2 and 3.
        if (action == 15004) {
            Character target;
            int index = Game2.indexOf((target = (Character) data).id);
            Sound.get().playerAction((byte) 2, (byte) index);
            ItemCheck.close();
        }
        if (action == 15005) {
            Character target;
            int index = Game2.indexOf((target = (Character) data).id);
            Sound.get().playerAction((byte) 3, (byte) index);
            ItemCheck.close();
        }
    }

    public static void placeholder() {
    }

    public static boolean allReady() {
        if (readyFirst && readySecond && readyThird) {
            return true;
        }
        return false;
    }

    /**
     * Shows a yes/no confirmation whose callbacks carry actions 12002 and 12003 plus a
     * PendingAction holding the two ids; perform sends that back through Sound.get().answer.
     */
    public static void askConfirm(String message, int targetId, int requestId) {
        PendingAction pending;
        (pending = new PendingAction()).requestId = requestId;
        pending.targetId = targetId;
        GameCanvas.showConfirm(message, new Callback(Strings.yes(), 12002, pending), new Callback(Strings.no(), 12003, pending));
    }

    /**
     * Starts the super-power flash once, centred on the first bomb with bombId, or at 0, 0 when
     * none matches. A call while the flash is running is ignored, and paint runs the animation.
     */
    public final void activateSuperPower(int bombId) {
        if (!superPowerActive) {
            superPowerActive = true;
            superPowerRadius = 0;
            superPowerSpeed = 0;
            int x = 0;
            int y = 0;
            for (int i = 0; i < timeBombs.size(); i++) {
                ChatMessage bomb;
                if ((bomb = (ChatMessage) timeBombs.elementAt(i)).id == bombId) {
                    x = bomb.x;
                    y = bomb.y;
                    break;
                }
            }
            new StringBuffer("ACTIVE SUPER POWER x= ").append(x).append(" y= ").append(y);
            Debug.log();
            superPowerX = x;
            superPowerY = y;
            return;
        }
    }

    /**
     * Returns the static fields to null, 0 or false, dropping images and managers. Afterwards
     * cinitclone and startBattle have to run before the screen is used again. lastCameraX becomes
     * 0 rather than the -1000 that switches water off.
     */
    public static void clears() {
        instance = null;
        shakeFlag = false;
        hitFlashA = false;
        hitFlashB = false;
        hitFlashC = false;
        hitFlashD = false;
        hitFlashE = false;
        targets = null;
        flashY = 0;
        flashX = 0;
        flashX2 = 0;
        flashY2 = 0;
        flashX3 = 0;
        flashY3 = 0;
        flashX4 = 0;
        flashY4 = 0;
        logoImage = null;
        boxImage = null;
        box1Image = null;
        chatIcon = null;
        focusImage = null;
        zoom1Image = null;
        iconImage = null;
        wind0Image = null;
        wind2Image = null;
        moveButtonImage = null;
        shotButtonImage = null;
        functionButtonImage = null;
        list1Image = null;
        barImage = null;
        zoom2Image = null;
        zoom3Image = null;
        angle0Image = null;
        angle1Image = null;
        skillImage = null;
        skill2Image = null;
        skipImage = null;
        wind3Image = null;
        menuButtonImage = null;
        dayThungImage = null;
        iconMenuImage = null;
        damageImage = null;
        wImage = null;
        lImage = null;
        dImage = null;
        flImage = null;
        backgroundTile = null;
        expImage = null;
        smallImages = null;
        turnImage = null;
        waterImage = null;
        waterSurfaceImage = null;
        waterBar = null;
        timeBombs = null;
        buttonPositions = null;
        readyFirst = false;
        readySecond = false;
        readyThird = false;
        // activeButton becomes 0 here, where cinitclone uses -1.
        activeButton = 0;
        mapObjects = null;
        playerManager = null;
        cameraControl = null;
        exsManager = null;
        exsList = null;
        vGiftList = null;
        roundTimer = null;
        windX = 0;
        windY = 0;
        trainingMode = false;
        frameCounter = 0;
        angleImage = null;
        lineHp0 = null;
        lineHp1 = null;
        lineColor20 = null;
        lineColor21 = null;
        lineColor22 = null;
        lineColor00 = null;
        lineColor01 = null;
        lineColor02 = null;
        lineColor10 = null;
        lineColor11 = null;
        lineColor12 = null;
        lineBack0 = null;
        lineBack1 = null;
        lineBack2 = null;
        lineHp2 = null;
        resultShown = false;
        // With statusText null, the equals calls in update and paint would throw, so cinitclone or
        // startBattle has to set it again first.
        statusText = null;
        selectedMenuIndex = 0;
        myIndex = 0;
        chatMessages = null;
        chatTimer = 0;
        chatDuration = 0;
        showPlayerInfo = false;
        cameraX = 0;
        lastCameraX = 0;
        cameraStep = 0;
        blindMode = false;
        rankIds = null;
        rankScores = null;
        effectLayerA = null;
        effectLayerB = null;
        quickSlotIndexes = null;
        quickSlotCount = 0;
        quickSlotsActive = false;
        quickSlotLabels = null;
        aimAngleDeg = 0;
        aimDistance = 0;
        tempBytes = null;
        dummyValueA = 0;
        dummyValueB = 0;
        dummyX1 = 0;
        dummyX2 = 0;
        dummyX3 = 0;
        dummyX4 = 0;
        dummyX5 = 0;
        dummyByte = 0;
        dummyFlagA = false;
        buttonImage = null;
        buttonFocusImage = null;
        chatVisible = false;
    }
}
