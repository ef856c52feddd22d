/*
 * Runs a turn-based artillery match used for training: enterTraining builds fresh character,
 * quest, camera, minimap and director objects and loads the players, show resets every player and
 * starts a drop-in intro, onEnter advances one frame of state, and draw paints the world in camera
 * coordinates before switching to screen coordinates for the HUD and touch controls. updateButtons
 * turns keys, taps and drags into aiming, angle changes, moves, item use, chat and menus, and most
 * button presses come back through handleAction by numeric id. Nearly all state is static and
 * shared with other classes (burst flags, wind, time bombs, chat log, result text). loadImages
 * must run before drawing, releaseResources and clearDynamicObjects undo a match, and clears
 * resets every static field.
 */
package game2;

import game2.coreLG.GameCanvas;
import game2.coreLG.MyMidlet;

import javax.microedition.lcdui.Image;

public final class TrainingScreen extends UiScreen implements ActionListener {
    /**
     * Set by the constructor, so it holds the most recently built screen; clears sets it back to
     * null.
     */
    public static TrainingScreen instance;
    private static boolean ready;
    /**
     * Each burst flag makes draw spawn an explosion on every second frame near its own point, then
     * clear itself after a fixed frame count: small and big use shakeX/shakeY, hit uses hitX/hitY,
     * fire uses bombX/bombY, roar uses roarX/roarY.
     */
    public static boolean smallBurst;
    public static boolean bigBurst;
    public static boolean hitBurst;
    public static boolean fireBurst;
    public static boolean roarBurst;
    /**
     * Set to null by clears.
     */
    public static Hazard[] hazards;
    public static ItemType[] itemTypes;
    /**
     * One frame counter serves every burst flag; whichever burst finishes sets it back to 0.
     */
    private int blinkCount = 0;
    /**
     * Centre point for smallBurst and bigBurst explosions, in world coordinates because draw uses
     * it after the camera translation.
     */
    public static int shakeY;
    public static int shakeX;
    /**
     * Centre of hitBurst explosions.
     */
    public static int hitX;
    public static int hitY;
    /**
     * Centre of fireBurst explosions.
     */
    public static int bombX;
    public static int bombY;
    /**
     * Centre of roarBurst explosions.
     */
    public static int roarX;
    public static int roarY;
    public static Image logoImage;
    /**
     * Frame drawn behind an equipment icon whose template type is 5 in drawEquip.
     */
    private static Image boxImage0;
    public static Image boxImage1;
    public static Image chatImage;
    public static Image focusImage;
    public static Image zoom1;
    private static Image iconImage;
    private static Image windLeft;
    private static Image windRight;
    public static Image moveImage;
    public static Image shotImage;
    public static Image functionImage;
    public static Image list1Image;
    private static Image barImage;
    public static Image zoom2;
    public static Image zoom3;
    public static Image angleImage0;
    public static Image angleImage1;
    private static Image skillImage;
    private static Image skillImage2;
    private static Image skipImage;
    private static Image windMid;
    private static Image menuButtonImage;
    public static Image dayImage;
    public static Image iconMenu;
    /**
     * Loaded only when low graphics is off; draw shows it as the red screen-edge flash and also
     * checks lowGraphics, so the null image is never drawn.
     */
    private static Image damageImage;
    private static Image wImage;
    private static Image lImage;
    private static Image dImage;
    /**
     * Background glow behind the win, lose or draw title; loaded and drawn only when low graphics
     * is off.
     */
    private static Image flImage;
    public static Image tileImage;
    private static Image expImage;
    /**
     * Four images loaded as Small1135 to Small1138; draw picks frame aimBlink % 2 for the blinking
     * aim mark.
     */
    public static Image[] smallImages;
    private static Image turnImage;
    private static Image waterImage;
    private static Image matWaterImage;
    /**
     * Sprite sheet cut from matWaterImage into 24 by 24 frames; drawWater uses frames 0 and 1 to
     * animate the water surface. It is rebuilt by loadImages after releaseResources nulls it.
     */
    private static SpriteSheet tiles;
    /**
     * Time bombs on the map: onEnter updates each, draw paints each with its count and progress
     * bar, and detonateBomb and activateSuperPower look them up by id.
     */
    public static MenuList timeBombs;
    /**
     * Screen positions {x, y} of the touch focus marker, indexed by menuState; rebuilt in
     * enterTraining from the current screen size. States 8, 9, 11 and 12 to 16 get their marker
     * position computed in draw instead, which is why rows 12 to 16 are empty.
     */
    public static int[][] buttonPos;
    /**
     * isTrainingDone answers true only when the map, players and items are all flagged ready.
     */
    public static boolean mapReady;
    public static boolean playersReady;
    public static boolean itemsReady;
    /**
     * Frames the current touch highlight has been shown; past 10 onEnter clears menuState back to
     * -1.
     */
    private int focusTimer;
    /**
     * Which touch control is highlighted: -1 for none, 1 chat, 3 options menu, 8 skip, 9 skill, 12
     * and 13 the angle buttons, 14 and 15 the move arrows, 16 the aim drag. States 4, 5 and 6 stop
     * camera dragging, and state 4 is never timed out by onEnter.
     */
    public static int menuState;
    /**
     * Map of the current battle; detonateBomb reports explosions to it and action 999 reloads it.
     */
    public static MapManager battle;
    public static CharacterManager characters;
    public static Camera camera;
    public static QuestList quests;
    public static MenuList effectList;
    public static Minimap minimap;
    public static Director director;
    /**
     * Wind vector set by setWind; windAngle and windPower are derived from it there.
     */
    public static int windX;
    private static int windY;
    /** A training match (the tutorial, or "Luyện tập" at its NPC): shot ends, moves and skips stay local. */
    public static boolean offlineMode;
    /**
     * Frame count advanced by onEnter and wrapped back to 0 once it passes 10000.
     */
    public static int frameCounter;
    private static Image angleImage;
    public static Image hpLeft;
    public static Image hpMid;
    public static Image colorA0;
    public static Image colorA1;
    public static Image colorA2;
    public static Image colorB0;
    public static Image colorB1;
    public static Image colorB2;
    private static Image colorC0;
    private static Image colorC1;
    private static Image colorC2;
    public static Image backA;
    public static Image backB;
    public static Image backC;
    public static Image hpRight;
    public static boolean finished;
    /**
     * Experience, money and cup gains written by showResult and shown as signed rows on the result
     * panel.
     */
    private short bonusExp;
    private short bonusCup;
    private int bonusXu;
    /**
     * Vertical position of a sliding panel; showResult starts it at half the screen height and
     * onEnter moves it up one pixel a frame while panelSlide is set.
     */
    private int panelY;
    /**
     * Empty while the match runs; showResult sets it to the win, lose or draw text, and much of
     * input, update and draw checks it to switch into result mode.
     */
    public static String statusText;
    private boolean panelSlide;
    /**
     * Open item grid on key devices; action 1001 opens it only on the local player's turn and key
     * 13 closes it.
     */
    private boolean menuOpen;
    /**
     * Selected cell of the two-column item grid; on key devices -1 is an extra position above the
     * grid that draw marks with focusImage.
     */
    public static int selectIndex;
    /**
     * Index of the local player in CharacterManager.players; compared with ownerId and turn checks
     * throughout.
     */
    public static byte myIndex;
    /**
     * Chat and damage log lines: addLog appends, updateLog drops the oldest line each time
     * msgTimer runs out, drawChatLog paints them.
     */
    public static MenuList chatList;
    /**
     * Frames left before the oldest chat line is dropped; 0 means the timer is idle until addLog
     * restarts it.
     */
    private static int msgTimer;
    /**
     * Frames each chat line stays before the next drop; 140 at class load, then 160 or 80 from
     * show depending on UiScreen.isReady.
     */
    private static int msgDelay;
    /**
     * Cancel button installed as the right soft key while the free camera (Camera.mode 0) is on,
     * so pressing it runs action 1016 and leaves that mode.
     */
    private Button toggleButton;
    /**
     * OK button on the result panel; its action id 1999 calls stop. Its x is fixed in the
     * constructor and its y is set each time the panel is drawn.
     */
    private Button chatButton;
    /**
     * True from enterTraining until the player dropped by the intro airplane lands; while set
     * onEnter returns early and draw hides the touch controls.
     */
    public boolean intro;
    /**
     * Airplanes shown during the intro; the first one drives the landing in onEnter and planes
     * that pass 100 px left of the camera are removed.
     */
    public MenuList airPlanes;
    /**
     * Ground y of the current player, saved in show before the player is lifted for the intro
     * drop.
     */
    private int targetY;
    /**
     * Frames since the match was entered, saturating at 200.
     */
    public int idleTicks;
    /**
     * Copied from msgTimer when a chat is sent and counted down one per frame.
     */
    private int cooldown;
    /**
     * While a move arrow is dragged, picks the highlight: true for state 14 (left arrow), false
     * for 15 (right arrow).
     */
    private boolean firedTap;
    /**
     * Pointer position at the previous frame of a camera drag; each frame the difference to the
     * new position moves the camera.
     */
    private int touchX;
    private int touchY;
    private int dragCount;
    /**
     * Frames since the finger left the screen after a camera drag; past 25 the camera snaps back
     * to the turn player.
     */
    public int stillTicks;
    public static boolean showDebug;
    /**
     * Current reveal height of the item grid; eases toward menuHeight in steps of 10 while
     * menuOpen and back to 0 otherwise.
     */
    private int menuSlide;
    private int menuBaseY;
    private int menuHeight;
    /**
     * Offset of the wind arrow on a radius of 12 px in the wind's direction, recomputed each frame
     * from windAngle.
     */
    private int windOffsetX;
    private int windOffsetY;
    /**
     * Frame count while the tapped aim mark is shown; after 8 frames onEnter hides the mark, and
     * draw alternates between two images by its parity.
     */
    private int aimBlink;
    /**
     * Cycles 0 to 5, advancing every fourth game tick, and shifts the turn arrow drawn beside the
     * first score row.
     */
    private int turnArrowShift;
    /**
     * Text drawn on the sliding name plate.
     */
    public String nameText;
    /**
     * Name plate slide: slideY moves by slideStep between -82 (hidden off the left edge) and 0;
     * while slideOpen it holds at 0 for about 50 frames, counted by slideCount, then slides back.
     */
    private int slideStep;
    public boolean slideOpen;
    private int slideY;
    private int infoY;
    private int slideCount;
    /**
     * Drawn water surface height; onEnter eases it a quarter of the way toward lastWaterLevel each
     * frame. lastWaterLevel -1000 means the map has no water, and drawWater then draws nothing.
     */
    private static short waterLevel;
    public static short lastWaterLevel;
    private static short waterStep;
    /**
     * Set for the local player by setVisible; draw then covers the map with white and paints only
     * the local player.
     */
    public static boolean viewLocked;
    /** Debris thrown by blasts and hits, updated and drawn with the battle. */
    public static ParticleList particles = new ParticleList();
    // Data versions kept on the phone and announced by the server; a difference triggers a download.
    public static byte localItemVersion;
    public static byte localDataVersion;
    public static byte localMapVersion;
    public static byte localBigVersion;
    public static byte serverItemVersion;
    public static byte serverDataVersion;
    public static byte serverMapVersion;
    public static byte serverBigVersion;
    public static boolean dataLoaded;
    public static boolean itemLoaded;
    public static boolean mapDataLoaded;
    /** Item counts of the eight quick slots, as the server sent them. */
    public static byte[] itemNums = new byte[8];
    /** Quick slot whose icon the server changes next. */
    public static int changeIndex;
    /**
     * Not read or written in this class.
     */
    public static int bossTimer;
    public static int scrollY;
    // A boss died at (deathX, deathY); the battle update plays its death.
    public static boolean deathPending;
    public static int deathX;
    public static int deathY;
    /** While set, dragging the view does not move the camera off its target. */
    public boolean cameraLocked;
    /** Loading progress of the battle, 0..100. */
    public int progress = 100;
    /**
     * Parallel arrays: a player id and a number for each row that draw lists at the top right as
     * "name: value" while no result is shown.
     */
    public static int[] chatIds;
    public static int[] chatValues;
    /**
     * Drawn behind the battle, before the map background.
     */
    public static Overlay overlayA;
    /**
     * Drawn over the battle; draw restores the clip and camera translation after it.
     */
    public static Overlay overlayB;
    /**
     * Indices into Player.cardsE of the equipment shown in the quick-use row, built by
     * buildEquipSlots; a used slot becomes -1.
     */
    private static int[] equipSlots;
    private static int equipCount;
    /**
     * Shows the quick-use equipment row; cleared when an item is tapped and when a match starts or
     * ends.
     */
    public static boolean equipActive;
    /**
     * Key labels printed under the quick-use slots on key devices; the first five match keys 1, 3,
     * 7, 9 and the key at index 11 read by updateButtons.
     */
    private static String[] equipLabels;
    /**
     * Expanding ring of the super power effect, centred at (ringX, ringY); ringSpeed grows by one
     * each frame so the radius accelerates.
     */
    private int ringRadius;
    private int ringX;
    private int ringY;
    private int ringSpeed;
    /**
     * Wind direction and strength shown by the wind indicator; derived in setWind.
     */
    public static int windAngle;
    public static int windPower;
    /**
     * Bounces between -1 and 6 while the wind indicator is drawn; pulseDir flips at each end.
     */
    private int pulse;
    private boolean pulseDir;
    /**
     * One-line notice drawn at the top left while infoTimer, decremented per draw, is above zero.
     */
    private String infoText;
    private int infoTimer;
    /**
     * Result screen animation: after 10 frames of resultTicks the title image rises 4 px a frame
     * from resultY to resultTargetY; resultSpin runs from 0 to 360 in steps of 2.
     */
    private int resultSpin;
    private int resultY;
    private int resultTargetY;
    private int resultTicks;
    /**
     * Sprite ids of bonus icons listed under the result rows.
     */
    private short[] bonusEffects;
    /**
     * Tutorial progress bar; created in show, updated and painted only in offline mode. Its step
     * gates when the top-corner buttons appear during the tutorial.
     */
    private StatusBar statusBar;
    public static byte[] byteBuf;
    public static int resultGold;
    public static int resultXp;
    public static int resultCup;
    public static int resultLevel;
    public static int resultRank;
    public static int resultKills;
    public static int resultDamage;
    public static byte resultType;
    public static boolean showClanButtons;
    public static Image btnImage;
    public static Image btnFocusImage;
    public static boolean showChatLog;
    /**
     * Turns on the super power ring and the horizontal screen shake in draw.
     */
    private boolean superPowerOn;

    static {
        // Runs once when the class loads, so the default lists and images from cinitclone exist
        // before any screen is built.
        Static.regClass(46);
        cinitclone();
    }

    /**
     * Sets default static state and loads images that stay loaded for the class's lifetime: none
     * of them are nulled by releaseResources, only by clears. menuState starts at -1 (no
     * highlight) and msgDelay at 140 frames.
     */
    public static void cinitclone() {
        timeBombs = new MenuList("time bomb");
        menuState = -1;
        chatImage = GameCanvas.loadImage("/gui/chat.png");
        logoImage = GameCanvas.loadImage("/gui/logoGame.png");
        boxImage0 = GameCanvas.loadImage("/gui2/box0.png");
        boxImage1 = GameCanvas.loadImage("/gui2/box1.png");
        focusImage = GameCanvas.loadImage("/gui2/focus.png");
        colorA0 = GameCanvas.loadImage("/gui2/lineColor20.png");
        colorA1 = GameCanvas.loadImage("/gui2/lineColor21.png");
        colorA2 = GameCanvas.loadImage("/gui2/lineColor22.png");
        colorB0 = GameCanvas.loadImage("/gui2/lineColor00.png");
        colorB1 = GameCanvas.loadImage("/gui2/lineColor01.png");
        colorB2 = GameCanvas.loadImage("/gui2/lineColor02.png");
        colorC0 = GameCanvas.loadImage("/gui2/lineColor10.png");
        colorC1 = GameCanvas.loadImage("/gui2/lineColor11.png");
        colorC2 = GameCanvas.loadImage("/gui2/lineColor12.png");
        backA = GameCanvas.loadImage("/gui2/lineBack0.png");
        backB = GameCanvas.loadImage("/gui2/lineBack1.png");
        backC = GameCanvas.loadImage("/gui2/lineBack2.png");
        frameCounter = 0;
        finished = false;
        statusText = "";
        chatList = new MenuList("chatList");
        msgDelay = 140;
        // Ten labels; drawEquip prints the label at the slot index, and only the first five match
        // keys read by updateButtons.
        equipLabels = new String[]{"1", "3", "7", "9", "#", "", "", "", "", ""};
        byteBuf = new byte[8];
        btnImage = GameCanvas.loadImage("/gui2/btnl2.png");
        btnFocusImage = GameCanvas.loadImage("/gui2/btnlf2.png");
    }

    /**
     * Loads each battle image only when its field is null, so calling it after releaseResources
     * reloads just what was freed and repeat calls cost nothing. Touch devices get the move, shot
     * and function buttons; key devices get the menu button. The tile sheet is cut from
     * matWaterImage, so that image must load first, and the flash and damage images load only when
     * low graphics is off.
     */
    public static void loadImages() {
        if (GameCanvas.isTouch) {
            if (moveImage == null) {
                moveImage = GameCanvas.loadImage("/gui2/move.png");
            }
            if (shotImage == null) {
                shotImage = GameCanvas.loadImage("/gui2/shot.png");
            }
            if (functionImage == null) {
                functionImage = GameCanvas.loadImage("/gui2/function.png");
            }
        } else if (menuButtonImage == null) {
            menuButtonImage = GameCanvas.loadImage("/gui2/btnMenu.png");
        }
        if (zoom1 == null) {
            zoom1 = GameCanvas.loadImage("/gui2/zoom1.png");
        }
        if (zoom2 == null) {
            zoom2 = GameCanvas.loadImage("/gui2/zoom2.png");
        }
        if (zoom3 == null) {
            zoom3 = GameCanvas.loadImage("/gui2/zoom3.png");
        }
        if (iconImage == null) {
            iconImage = GameCanvas.loadImage("/gui/icon.png");
        }
        if (angleImage == null) {
            angleImage = GameCanvas.loadImage("/gui/angle.png");
        }
        if (hpLeft == null) {
            hpLeft = GameCanvas.loadImage("/gui2/lineHP0.png");
        }
        if (hpMid == null) {
            hpMid = GameCanvas.loadImage("/gui2/lineHP1.png");
        }
        if (hpRight == null) {
            hpRight = GameCanvas.loadImage("/gui2/lineHP2.png");
        }
        if (list1Image == null) {
            list1Image = GameCanvas.loadImage("/gui2/list1.png");
        }
        if (barImage == null) {
            barImage = GameCanvas.loadImage("/gui2/bar.png");
        }
        if (angleImage0 == null) {
            angleImage0 = GameCanvas.loadImage("/gui2/angle0.png");
        }
        if (angleImage1 == null) {
            angleImage1 = GameCanvas.loadImage("/gui2/angle1.png");
        }
        if (skillImage == null) {
            skillImage = GameCanvas.loadImage("/gui2/skill.png");
        }
        if (skillImage2 == null) {
            skillImage2 = GameCanvas.loadImage("/gui2/skill2.png");
        }
        if (skipImage == null) {
            skipImage = GameCanvas.loadImage("/gui2/skip.png");
        }
        if (dayImage == null) {
            dayImage = GameCanvas.loadImage("/gui2/daythung.png");
        }
        if (iconMenu == null) {
            iconMenu = GameCanvas.loadImage("/iconmenu.png");
        }
        if (expImage == null) {
            expImage = GameCanvas.loadImage("/exp.png");
        }
        if (windLeft == null) {
            windLeft = GameCanvas.loadImage("/gui2/wind0.png");
        }
        if (windRight == null) {
            windRight = GameCanvas.loadImage("/gui2/wind2.png");
        }
        if (windMid == null) {
            windMid = GameCanvas.loadImage("/gui2/wind3.png");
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
        if (matWaterImage == null) {
            matWaterImage = GameCanvas.loadImage("/gui2/matnuoc.png");
        }
        // Must follow the matWaterImage load, since the sheet is built from it.
        if (tiles == null) {
            tiles = new SpriteSheet(matWaterImage, 24, 24);
        }
        if (!Sprites.lowGraphics) {
            if (flImage == null) {
                flImage = GameCanvas.loadImage("/gui2/fl.png");
            }
            if (damageImage == null) {
                damageImage = GameCanvas.loadImage("/gui2/damage.png");
            }
        }
        // Four images numbered 1135 to 1138 by adding the loop index to 1135.
        if (smallImages == null) {
            smallImages = new Image[4];
            for (int i = 0; i < 4; i++) {
                smallImages[i] = GameCanvas.loadImage("/gui2/Small" + (i + 1135) + ".png");
            }
        }
    }

    /**
     * Frees what a match used: the airplane list, the battle images that loadImages brings back,
     * the quest items, the weapon cache, item checks and hole effects, and every Explosion image,
     * then asks for garbage collection. Touch button images, the menu icon, smallImages and the
     * images from cinitclone are kept. quests itself stays set, only its items are emptied.
     */
    public final void releaseResources() {
        airPlanes.removeAllElements();
        waterImage = null;
        matWaterImage = null;
        tiles = null;
        zoom1 = null;
        zoom2 = null;
        zoom3 = null;
        iconImage = null;
        angleImage = null;
        hpLeft = null;
        hpMid = null;
        hpRight = null;
        barImage = null;
        angleImage0 = null;
        angleImage1 = null;
        skillImage = null;
        skillImage2 = null;
        skipImage = null;
        menuButtonImage = null;
        dayImage = null;
        wImage = null;
        lImage = null;
        dImage = null;
        expImage = null;
        windLeft = null;
        windRight = null;
        windMid = null;
        flImage = null;
        damageImage = null;
        turnImage = null;
        overlayA = null;
        overlayB = null;
        if (quests != null) {
            quests.items.removeAllElements();
        }
        if (Weapon.cache != null) {
            Weapon.cache.removeAllElements();
        }
        ItemCheck.clearAll();
        HoleEffects.clear();
        Explosion.fireImage = null;
        Explosion.smokeImage = null;
        Explosion.dustImage = null;
        Explosion.sparkImage = null;
        Explosion.splashImage = null;
        Explosion.iceImage = null;
        Explosion.poisonImage = null;
        Explosion.flashImage = null;
        Explosion.starImage = null;
        Explosion.ringImage = null;
        Explosion.boomImage = null;
        Explosion.rockImage = null;
        Explosion.leafImage = null;
        Explosion.bloodImage = null;
        Explosion.cloudImage = null;
        Explosion.bubbleImage = null;
        Explosion.laserImage = null;
        Explosion.holeImage = null;
        Explosion.windImage = null;
        Explosion.thunderImage = null;
        Explosion.shieldImage = null;
        Explosion.healImage = null;
        System.gc();
    }

    /**
     * Drops the character manager, camera, quests, effect list and director; each null check only
     * guards an assignment to null, so the result is the same without it. battle and minimap are
     * left as they are.
     */
    public static void clearReferences() {
        if (characters != null) {
            characters = null;
        }
        if (camera != null) {
            camera = null;
        }
        if (quests != null) {
            quests = null;
        }
        if (effectList != null) {
            effectList = null;
        }
        if (director != null) {
            director = null;
        }
    }

    /**
     * Empties every player slot from index 8 upward and keeps slots 0 to 7. For an ActorSprite its
     * effect image and effect data are dropped first so they are not kept alive through another
     * reference.
     */
    public static void clearDynamicObjects() {
        for (int i = 8; i < CharacterManager.players.length; i++) {
            if (CharacterManager.players[i] != null && (CharacterManager.players[i] instanceof ActorSprite)) {
                ActorSprite actor = (ActorSprite) CharacterManager.players[i];
                actor.effectData.image = null;
                actor.effectData = null;
            }
            CharacterManager.players[i] = null;
        }
    }

    /**
     * Registers itself as instance and prepares two buttons that call back into handleAction: a
     * cancel button (id 1016, camera toggle) and the result OK button (id 1999, stop), the latter
     * centred about 38 px left of mid-screen.
     */
    public TrainingScreen() {
        new MenuList("vGift");
        panelY = -100;
        airPlanes = new MenuList("air plane");
        cooldown = 0;
        nameText = "";
        slideStep = 10;
        slideY = -82;
        infoY = 50;
        infoText = "";
        bonusEffects = new short[0];
        instance = this;
        toggleButton = new Button(Strings.cancel(), this, 1016, null);
        chatButton = new Button(Strings.okLabel(), this, 1999, null);
        chatButton.x = GameCanvas.halfWidth - 38;
    }

    /**
     * Starts a match: clears burst and equipment flags, marks the map as having no water
     * (lastWaterLevel -1000), loads images, lays out touch focus positions, and builds new
     * character, quest, effect, minimap, time bomb, director and camera objects. director.start
     * runs with the mode before loadPlayers receives the per-player stat arrays, and
     * CharacterManager.reset runs right after the manager is created so no players from the last
     * match remain.
     */
    public final void enterTraining(byte mode, short[] hpValues, short[] attackValues, short[] defenseValues, short[] speedValues, short[] extraValues, int extra) {
        equipActive = false;
        blinkCount = 0;
        ready = false;
        smallBurst = false;
        bigBurst = false;
        hitBurst = false;
        fireBurst = false;
        roarBurst = false;
        lastWaterLevel = -1000;
        // Starts the surface at the bottom of the map; it only becomes visible once lastWaterLevel
        // is set to something other than -1000.
        waterLevel = (short) MapManager.mapHeight;
        idleTicks = 0;
        airPlanes.removeAllElements();
        loadImages();
        int[] centers = {GameCanvas.halfWidth - 30, GameCanvas.halfWidth, GameCanvas.halfWidth + 30};
        intro = true;
        resetMenu();
        // Rows 0 to 11 are corner and edge positions computed from the screen size, for example
        // {screenWidth - 19, screenHeight - 17} for row 4; rows 12 to 16 are empty because draw
        // computes those markers itself.
        buttonPos = new int[][]{{UiScreen.screenWidth - 58, 12}, {UiScreen.screenWidth - 14, 10}, {UiScreen.screenWidth - 16, 12}, {13, 9}, {UiScreen.screenWidth - 19, UiScreen.screenHeight - 17}, {17, UiScreen.screenHeight - 17}, {49, UiScreen.screenHeight - 17}, {UiScreen.screenWidth - 58, 12}, {UiScreen.screenWidth - 20, UiScreen.screenHeight - 53}, {UiScreen.screenWidth - 50, UiScreen.screenHeight - 40}, {UiScreen.screenWidth - 17, 12}, {29, 130}, new int[0], new int[0], new int[0], new int[0], new int[0]};
        Debug.log();
        finished = false;
        panelSlide = false;
        statusText = "";
        characters = new CharacterManager();
        CharacterManager.reset();
        Player.isReady = false;
        quests = new QuestList();
        effectList = new MenuList("exs");
        minimap = new Minimap();
        timeBombs = new MenuList("timeBombs");
        director = new Director();
        camera = new Camera();
        director.start(mode);
        characters.loadPlayers(hpValues, attackValues, defenseValues, speedValues, extraValues);
        Debug.log();
        viewLocked = false;
        Debug.log();
        ItemCheck.speedLimit = 200;
    }

    /**
     * Per-frame input handler. It checks, in order: the equipment quick-use row, the chat key,
     * touch states (result screen, submitted chat, aim dragging, move arrows), released taps on
     * the angle, skip and skill buttons, corner taps, free-camera keys, result-screen exit, the
     * item grid, the soft keys, and finally camera dragging and tap-to-aim. Many branches return
     * as soon as they consume the input, so later checks only see input no earlier branch claimed.
     */
    public final void updateButtons() {
        // On key devices keys 1, 3, 7, 9 and the key at index 11 use equipment slots 0 to 4, each
        // only when at least that many slots exist; the key flag is cleared either way so one
        // press fires once.
        if (equipActive && equipCount != 0) {
            if (!GameCanvas.isTouch) {
                if (GameCanvas.keyPressed[1]) {
                    if (equipSlots[0] != -1) {
                        Network.getInstance().sendUseItem((byte) equipSlots[0]);
                    }
                    GameCanvas.keyPressed[1] = false;
                }
                if (equipCount > 1 && GameCanvas.keyPressed[3]) {
                    if (equipSlots[1] != -1) {
                        Network.getInstance().sendUseItem((byte) equipSlots[1]);
                    }
                    GameCanvas.keyPressed[3] = false;
                }
                if (equipCount > 2 && GameCanvas.keyPressed[7]) {
                    if (equipSlots[2] != -1) {
                        Network.getInstance().sendUseItem((byte) equipSlots[2]);
                    }
                    GameCanvas.keyPressed[7] = false;
                }
                if (equipCount > 3 && GameCanvas.keyPressed[9]) {
                    if (equipSlots[3] != -1) {
                        Network.getInstance().sendUseItem((byte) equipSlots[3]);
                    }
                    GameCanvas.keyPressed[9] = false;
                }
                if (equipCount > 4 && GameCanvas.keyPressed[11]) {
                    if (equipSlots[4] != -1) {
                        Network.getInstance().sendUseItem((byte) equipSlots[4]);
                    }
                    GameCanvas.keyPressed[11] = false;
                }
            }
            // Slots are laid out centred, 20 px wide with 10 px gaps, 70 px above the bottom. For
            // 3 slots on a 240 px screen: total width 3*20 + 2*10 = 80, start x (240 - 80) >> 1 =
            // 80, so slots sit at x 80, 110 and 140. A tap uses that item, marks the slot -1 and
            // hides the row.
            if (GameCanvas.tapFlag) {
                for (int i = 0; i < equipCount; i++) {
                    int startX;
                    if (equipSlots[i] != -1 && GameCanvas.isPointerIn((startX = GameCanvas.width - (equipCount * 20 + (equipCount - 1) * 10) >> 1) + i * 30, GameCanvas.height - 70, 20, 20)) {
                        if (equipSlots[i] != -1) {
                            Network.getInstance().sendUseItem((byte) equipSlots[i]);
                        }
                        equipSlots[i] = -1;
                        GameCanvas.tapFlag = false;
                        equipActive = false;
                        break;
                    }
                }
            }
        }
        // Key 10 opens the chat dialog unless a popup is already open; the key is consumed either
        // way and nothing else is handled this frame.
        if (GameCanvas.keyPressed[10]) {
            if (GameCanvas.popup == null) {
                GameCanvas.inputDialog = new ChatDialog();
                GameCanvas.inputDialog.init("Chat", new Button(Strings.okLabel(), this, 1, null), new Button(Strings.cancel(), this, 2, null), 0);
                GameCanvas.inputDialog.show();
                // On scaled touch screens the text field is focused right away so the keyboard can
                // come up.
                if (GameCanvas.isTouch && Graphics.scale > 1) {
                    GameCanvas.inputDialog.textField.focus();
                }
                menuState = 1;
            }
            GameCanvas.keyPressed[10] = false;
            return;
        }
        if (GameCanvas.isTouch) {
            // Once a result is shown, touch input only reaches the OK button, and only after
            // training is done.
            if (!statusText.equals("") && statusText != null) {
                if (MyMidlet.trainingDone && chatButton != null && chatButton.isPressed()) {
                    chatButton.perform();
                }
                return;
            }
            // A chat submitted from the text field is sent here rather than through the dialog's
            // OK button.
            if (GameCanvas.inputDialog.textField.isSubmitted) {
                GameCanvas.inputDialog.textField.isSubmitted = false;
                sendChat();
            }
            // In drag-aim mode, once the finger is up the aim handle returns to 30 px in front of
            // the current player: left of it when facing is 0, right otherwise.
            if (!GameCanvas.touchDown && Player.dragging) {
                Player.iconX = CharacterManager.getCurrentPlayer().posX + (CharacterManager.getCurrentPlayer().facing == 0 ? -30 : 30);
                Player.iconY = CharacterManager.getCurrentPlayer().posY;
            }
            // A completed tap ends any move-arrow drag; in drag-aim mode it also fires the shot,
            // puts the aim handle back beside the player and clears the highlight.
            if (GameCanvas.tapFlag) {
                CharacterManager.getMyPlayer().isDragging = false;
                if (Player.dragging) {
                    CharacterManager.getMyPlayer().isHolding = false;
                    CharacterManager.getMyPlayer().releaseShot();
                    Player.iconX = CharacterManager.getCurrentPlayer().posX + (CharacterManager.getCurrentPlayer().facing == 0 ? -30 : 30);
                    Player.iconY = CharacterManager.getCurrentPlayer().posY;
                    Player.isDraggingAim = false;
                    menuState = -1;
                }
            }
            // Finger held down on the local player's turn, outside free-camera mode: drag aiming
            // or the move arrows.
            if (GameCanvas.touchDown && Camera.mode != 0 && CharacterManager.isMyTurn() && CharacterManager.getMyPlayer() != null) {
                if (Player.dragging) {
                    // While the aim handle is held it follows the finger, converted to world
                    // coordinates by adding the camera offset, and the player re-aims toward it.
                    if (Player.isDraggingAim) {
                        Player.iconX = GameCanvas.pointerX + Camera.camX;
                        Player.iconY = GameCanvas.pointerY + Camera.camY;
                        CharacterManager.getMyPlayer().aimAtTarget();
                    } else {
                        Player.iconX = CharacterManager.getCurrentPlayer().posX + (CharacterManager.getCurrentPlayer().facing == 0 ? -30 : 30);
                        Player.iconY = CharacterManager.getCurrentPlayer().posY;
                        Player.isDraggingAim = false;
                        CharacterManager.getCurrentPlayer().isDragging = false;
                        CharacterManager.getCurrentPlayer().state = 2;
                    }
                    // Grabbing starts when the finger is on a 25 by 25 box beside the player: 42
                    // px to the left when facing is 0, 18 px to the right otherwise, 15 px above
                    // the feet.
                    if (GameCanvas.isPointerIn(CharacterManager.getCurrentPlayer().posX - Camera.camX + (CharacterManager.getCurrentPlayer().facing == 0 ? -42 : 18), CharacterManager.getCurrentPlayer().posY - 15 - Camera.camY, 25, 25)) {
                        Player.isDraggingAim = true;
                        CharacterManager.getCurrentPlayer().isDragging = true;
                        firedTap = true;
                        menuState = 16;
                    }
                } else {
                    // Each move arrow has a 15 by 15 hit box centred on the arrow position the
                    // player stores; touching one starts a move drag and records which arrow for
                    // the highlight.
                    if (GameCanvas.isPointerIn(CharacterManager.getMyPlayer().posX + CharacterManager.getMyPlayer().leftArrowX - 7 - Camera.camX, CharacterManager.getMyPlayer().posY - CharacterManager.getMyPlayer().leftArrowY - 18 - Camera.camY, 15, 15)) {
                        menuState = 14;
                        CharacterManager.getMyPlayer().isDragging = true;
                        firedTap = true;
                    }
                    if (GameCanvas.isPointerIn(CharacterManager.getMyPlayer().posX + CharacterManager.getMyPlayer().rightArrowX - 7 - Camera.camX, CharacterManager.getMyPlayer().posY - CharacterManager.getMyPlayer().rightArrowY - 18 - Camera.camY, 15, 15)) {
                        menuState = 15;
                        CharacterManager.getMyPlayer().isDragging = true;
                        firedTap = false;
                    }
                }
                // While a move arrow is held the player moves each frame via chargeRelease and the
                // rest of the input is skipped, so the camera does not drag at the same time.
                if (CharacterManager.getMyPlayer().isDragging) {
                    if (firedTap) {
                        menuState = 14;
                    } else {
                        menuState = 15;
                    }
                    CharacterManager.getMyPlayer().chargeRelease();
                    return;
                }
            }
        }
        // Buttons that act on release: the two angle buttons, the skip button and the skill
        // button.
        if (GameCanvas.pointerReleased && CharacterManager.isMyTurn()) {
            Player player = CharacterManager.getCurrentPlayer();
            if (myIndex == player.ownerId && player.state != 8) {
                // Left angle button, 33 by 33, 30 px left of centre: turns the barrel toward
                // vertical. Facing 0 counts up to at most 89, the other facing counts down to at
                // least 90, and angleOffset follows only when the step was not clamped. For
                // example facing 0 at 89: angle becomes 90, is clamped back to 89, and the offset
                // is unchanged.
                if (GameCanvas.isPointerIn(GameCanvas.halfWidth - 30, GameCanvas.height - 46, 33, 33)) {
                    menuState = 12;
                    GameCanvas.pointerReleased = false;
                    GameCanvas.touchDown = false;
                    if (player.facing == 0) {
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
                    player.updateSpriteByAngle();
                }
                // Right angle button: turns the barrel away from vertical, down to the gun's lower
                // limit Player.angleLimits[gunType] when facing 0, or up to 180 minus that limit
                // for the other facing.
                if (GameCanvas.isPointerIn(GameCanvas.halfWidth + 30, GameCanvas.height - 46, 33, 33)) {
                    menuState = 13;
                    GameCanvas.pointerReleased = false;
                    GameCanvas.touchDown = false;
                    if (player.facing == 0) {
                        player.angle--;
                        if (player.angle < Player.angleLimits[player.gunType]) {
                            player.angle = Player.angleLimits[player.gunType];
                        } else {
                            player.angleOffset--;
                        }
                    } else {
                        player.angle++;
                        if (player.angle > 180 - Player.angleLimits[player.gunType]) {
                            player.angle = 180 - Player.angleLimits[player.gunType];
                        } else {
                            player.angleOffset++;
                        }
                    }
                    player.updateSpriteByAngle();
                }
            }
            // Skip button hit box, 21 by 21; its place depends on the control layout, matching
            // where draw puts skipImage.
            int i;
            int i1;
            if (Player.dragging) {
                i = UiScreen.screenWidth - 25;
                i1 = UiScreen.screenHeight - 42;
            } else {
                i = UiScreen.screenWidth - 30;
                i1 = UiScreen.screenHeight - 63;
            }
            if (GameCanvas.isPointerIn(i, i1, 21, 21)) {
                GameCanvas.pointerReleased = false;
                // Skipping needs an online match, no projectile in flight, a player allowed to
                // skip and no power being charged on either bar.
                if (CharacterManager.isMyTurn() && !offlineMode && !QuestList.isFlying && CharacterManager.getCurrentPlayer().canSkip && CharacterManager.getMyPlayer().chargeA == 0.0F && CharacterManager.getMyPlayer().chargeB == 0.0F) {
                    new Button(Strings.skipLabel(), this, 1004, null).perform();
                    menuState = 8;
                    GameCanvas.pointerReleased = false;
                    GameCanvas.touchDown = false;
                    return;
                }
            }
            // Skill button, only in online matches; it fires when the skill is ready, no item was
            // used this turn and nothing is being charged.
            if (CharacterManager.isMyTurn() && !offlineMode) {
                int i2;
                int i3;
                if (Player.dragging) {
                    i2 = UiScreen.screenWidth - 50;
                    i3 = UiScreen.screenHeight - 40;
                } else {
                    i2 = UiScreen.screenWidth - 60;
                    i3 = UiScreen.screenHeight - 50;
                }
                if (GameCanvas.isPointerIn(i2, i3, 21, 21)) {
                    GameCanvas.pointerReleased = false;
                    new StringBuffer().append("trong khu vuc nay isUseItme=").append(CharacterManager.getMyPlayer().itemUsed);
                    Debug.log();
                    if (CharacterManager.getMyPlayer().canUseSkill && !CharacterManager.getMyPlayer().itemUsed && CharacterManager.getMyPlayer().chargeA == 0.0F && CharacterManager.getMyPlayer().chargeB == 0.0F) {
                        new Button(Strings.skillLabel(), this, 1002, null).perform();
                        menuState = 9;
                        GameCanvas.pointerReleased = false;
                        GameCanvas.touchDown = false;
                        return;
                    }
                }
            }
        }
        // A tap in the top-left 26 by 66 corner opens the options menu unless the panel is already
        // open; a tap in the top-right 35 by 20 corner opens chat.
        if (GameCanvas.tapFlag) {
            if (GameCanvas.isPointerIn(0, 0, 26, 66) && !GameCanvas.panel.isOpen) {
                openMenu();
                menuState = 3;
                GameCanvas.pointerReleased = false;
                GameCanvas.touchDown = false;
                return;
            }
            if (GameCanvas.isPointerIn(UiScreen.screenWidth - 35, 0, 35, 20)) {
                if (GameCanvas.popup == null) {
                    GameCanvas.inputDialog = new ChatDialog();
                    GameCanvas.inputDialog.init("Chat", new Button(Strings.okLabel(), this, 1, null), new Button(Strings.cancel(), this, 2, null), 0);
                    GameCanvas.inputDialog.show();
                    if (GameCanvas.isTouch && Graphics.scale > 1) {
                        GameCanvas.inputDialog.textField.focus();
                    }
                    menuState = 1;
                }
                GameCanvas.tapFlag = false;
                return;
            }
        }
        // Free camera mode: held directions pan 20 px a frame, fire or soft keys recentre on the
        // flying projectile or the turn player, and key 13 or the right soft key runs the right
        // button (the cancel button, which returns to mode 1). Nothing else is handled in this
        // mode.
        if (Camera.mode == 0) {
            if (GameCanvas.held[2]) {
                Camera.deltaY = -20;
            }
            if (GameCanvas.held[8]) {
                Camera.deltaY = 20;
            }
            if (GameCanvas.held[4]) {
                Camera.deltaX = -20;
            }
            if (GameCanvas.held[6]) {
                Camera.deltaX = 20;
            }
            if (GameCanvas.keyPressed[5] || GameCanvas.keyPressed[12] || GameCanvas.keyPressed[13]) {
                if (QuestList.isFlying && quests.items.size() > 0) {
                    camera.followSprite((ItemCheck) quests.items.elementAt(0));
                } else {
                    camera.lockOnLand(CharacterManager.turnIndex);
                }
                UiScreen.resetInput();
            }
            if (GameCanvas.keyPressed[13] || UiScreen.isTouched(GameCanvas.currentScreen.rightButton)) {
                GameCanvas.keyPressed[13] = false;
                UiScreen.focusIndex = -1;
                GameCanvas.tapFlag = false;
                if (rightButton != null) {
                    rightButton.perform();
                }
            }
            return;
        }
        // After the result of a completed training, fire or either soft key leaves the match
        // through stop.
        if (MyMidlet.trainingDone && !statusText.equals("") && (GameCanvas.keyPressed[5] || GameCanvas.keyPressed[12] || GameCanvas.keyPressed[13])) {
            stop();
            UiScreen.resetInput();
            return;
        }
        // Item grid navigation with two cells per row: up and down move by 2 and clamp, left and
        // right move by 1 and wrap. With 5 items and index 3, down gives 5, clamped to 4; left
        // from 0 wraps to 4. Up may reach -1 only on key devices.
        if (menuOpen) {
            int length = Player.cardsE.length;
            if (GameCanvas.keyPressed[2]) {
                selectIndex -= 2;
                if (GameCanvas.isTouch) {
                    if (selectIndex < 0) {
                        selectIndex = 0;
                    }
                } else if (selectIndex < -1) {
                    selectIndex = -1;
                }
                UiScreen.resetInput();
            }
            if (GameCanvas.keyPressed[8]) {
                if (selectIndex == -1) {
                    selectIndex = 0;
                } else {
                    selectIndex += 2;
                    if (selectIndex > length - 1) {
                        selectIndex = length - 1;
                    }
                }
                UiScreen.resetInput();
            }
            if (GameCanvas.keyPressed[4]) {
                selectIndex--;
                if (selectIndex < 0) {
                    selectIndex = length - 1;
                }
                UiScreen.resetInput();
            }
            if (GameCanvas.keyPressed[6]) {
                selectIndex++;
                if (selectIndex > length - 1) {
                    selectIndex = 0;
                }
                UiScreen.resetInput();
            }
            if (GameCanvas.keyPressed[13]) {
                menuOpen = false;
                selectIndex = 0;
                UiScreen.resetInput();
                return;
            }
            return;
        }
        // Left soft key opens the options menu.
        if (GameCanvas.keyPressed[12]) {
            openMenu();
            UiScreen.resetInput();
            return;
        }
        // Right soft key: on the local turn it opens a menu with Camera plus Skill and Skip when
        // their conditions hold (the same ones as the touch buttons); otherwise it toggles the
        // camera directly.
        if (GameCanvas.keyPressed[13]) {
            TrainingScreen screen = this;
            if (CharacterManager.isMyTurn()) {
                MenuList menuList = new MenuList("vMenu");
                menuList.addElement(new Button("Camera", screen, 1016, null));
                if (CharacterManager.getMyPlayer().canUseSkill && !CharacterManager.getMyPlayer().itemUsed && CharacterManager.getMyPlayer().chargeA == 0.0F && CharacterManager.getMyPlayer().chargeB == 0.0F) {
                    menuList.addElement(new Button(Strings.skillLabel(), screen, 1002, null));
                }
                if (CharacterManager.isMyTurn() && !offlineMode && !QuestList.isFlying && CharacterManager.getCurrentPlayer().canSkip && CharacterManager.getMyPlayer().chargeA == 0.0F && CharacterManager.getMyPlayer().chargeB == 0.0F) {
                    menuList.addElement(new Button(Strings.skipLabel(), screen, 1004, null));
                }
                GameCanvas.menu.show(menuList);
            } else {
                screen.handleAction(1016, null);
            }
            UiScreen.resetInput();
        }
        // Passes the frame's input to the character manager before camera dragging and tap-to-aim
        // are considered.
        CharacterManager.handleInput();
        // Camera drag and tap-to-aim run only when no highlight state 4, 5 or 6 is active and only
        // on touch devices, and never while the current player is dragged or held.
        if (menuState != 5 && menuState != 6) {
            if (menuState != 4) {
                if (GameCanvas.isTouch) {
                    if (CharacterManager.getCurrentPlayer().isDragging) {
                        return;
                    }
                    if (CharacterManager.getCurrentPlayer().isHolding) {
                        return;
                    }
                    // A new touch resets the drag and records its start so the first delta is
                    // zero.
                    if (GameCanvas.pointerDown) {
                        GameCanvas.pointerDown = false;
                        dragCount = 0;
                        touchX = GameCanvas.pointerX;
                        touchY = GameCanvas.pointerY;
                    }
                    // Each held frame switches the camera to drag mode 9 and moves it opposite to
                    // the finger: a finger moving 12 px right gives deltaX -= 12, so the map
                    // follows the finger.
                    if (GameCanvas.touchDown && CharacterManager.getCurrentPlayer() != null && !CharacterManager.getCurrentPlayer().isHolding) {
                        int i = GameCanvas.pointerX - touchX;
                        int i1 = GameCanvas.pointerY - touchY;
                        stillTicks = 0;
                        Camera.mode = 9;
                        touchX = GameCanvas.pointerX;
                        touchY = GameCanvas.pointerY;
                        dragCount++;
                        Camera.deltaX -= i;
                        Camera.deltaY -= i1;
                    }
                    // After the finger lifts, the view stays put for 26 frames, then the camera
                    // returns to the turn player.
                    if (Camera.mode == 9 && !GameCanvas.touchDown) {
                        stillTicks++;
                        if (stillTicks > 25) {
                            stillTicks = 0;
                            camera.lockOnLand(CharacterManager.turnIndex);
                        }
                    }
                    // A tap sets an aim point on the local turn while the player still has energy
                    // below its maximum and is not boosted; the point is kept at least 10 px from
                    // the side edges, at most 50 px from the bottom and not above the top of the
                    // map.
                    if (CharacterManager.getCurrentPlayer().canShoot() && GameCanvas.tapFlag && GameCanvas.pointerReleased) {
                        if (CharacterManager.isMyTurn() && CharacterManager.getCurrentPlayer().energy < CharacterManager.getCurrentPlayer().maxEnergy) {
                            if (!CharacterManager.getCurrentPlayer().boosted) {
                                CharacterManager.getCurrentPlayer().aimX = GameCanvas.pointerX + Camera.camX;
                                CharacterManager.getCurrentPlayer().aimY = GameCanvas.pointerY + Camera.camY;
                                CharacterManager.getCurrentPlayer().showAimMark = true;
                                CharacterManager.getCurrentPlayer().state = 1;
                                CharacterManager.getCurrentPlayer().isAiming = true;
                                if (CharacterManager.getCurrentPlayer().aimX < 10) {
                                    CharacterManager.getCurrentPlayer().aimX = 10;
                                }
                                if (CharacterManager.getCurrentPlayer().aimX > MapManager.mapWidth - 10) {
                                    CharacterManager.getCurrentPlayer().aimX = MapManager.mapWidth - 10;
                                }
                                if (CharacterManager.getCurrentPlayer().aimY < 0) {
                                    CharacterManager.getCurrentPlayer().aimY = 0;
                                }
                                if (CharacterManager.getCurrentPlayer().aimY > MapManager.mapHeight - 50) {
                                    CharacterManager.getCurrentPlayer().aimY = MapManager.mapHeight - 50;
                                }
                            }
                        }
                        GameCanvas.tapFlag = false;
                    }
                }
            }
        }
    }

    /**
     * Sends the dialog's text unless it is empty, copies the current log timer into cooldown,
     * treats the exact text "dis" as a closed socket via Settings, and closes the dialog in every
     * case.
     */
    private void sendChat() {
        String str;
        if (!(str = GameCanvas.inputDialog.textField.getText()).equals("")) {
            Network.getInstance().sendChatText(str);
        }
        cooldown = msgTimer;
        if (str.equals("dis")) {
            Settings.getInstance().onSocketClosed();
        }
        GameCanvas.closeDialog();
    }

    /**
     * Tiles barImage every 33 px across the bottom 17 px of the view, in world coordinates. For a
     * 240 px wide screen, 240 / 33 = 7 plus one more tile gives 8 tiles covering 264 px, so a
     * partial last tile still fills the edge.
     */
    private static void drawGround(Graphics g) {
        for (int i = 0; i < (UiScreen.screenWidth / 33) + 1; i++) {
            g.drawImage(barImage, Camera.camX + (i * 33), (UiScreen.screenHeight - 17) + Camera.camY, 0);
        }
    }

    /**
     * Adds a bomb and starts a short wait.
     */
    public static void addTimeBomb(TimeBomb bomb) {
        timeBombs.addElement(bomb);
        startWaiting();
    }

    /**
     * Marks the first bomb with this id as exploded and reports a touch at its position with code
     * 57 to the map, then returns without waiting; the bomb stays in the list. An unknown id only
     * starts a short wait.
     */
    public static void detonateBomb(int id) {
        for (int i1 = 0; i1 < timeBombs.size(); i1++) {
            TimeBomb bomb;
            if ((bomb = (TimeBomb) timeBombs.elementAt(i1)).id == id) {
                bomb.exploded = true;
                battle.onTouch(bomb.x, bomb.y, (byte) 57);
                return;
            }
        }
        startWaiting();
    }

    /**
     * Short wait: advances the director's tick by 2 and sets a wait of 20 with its counter reset;
     * Client.onWait runs only while the game screen is the current screen.
     */
    public static void startWaiting() {
        director.tick += 2;
        GameCanvas.waitTimeout = 20;
        GameCanvas.waitTicks = 0;
        GameCanvas.isWaiting = true;
        if (GameCanvas.currentScreen == GameCanvas.gameScreen) {
            Client.onWait();
        }
    }

    /**
     * Same as startWaiting but with a wait of 1000.
     */
    public static void startLongWaiting() {
        director.tick += 2;
        GameCanvas.waitTimeout = 1000;
        GameCanvas.waitTicks = 0;
        GameCanvas.isWaiting = true;
        if (GameCanvas.currentScreen == GameCanvas.gameScreen) {
            Client.onWait();
        }
    }

    /**
     * Does nothing until training is done; then shows the tip screen, sends the end request,
     * leaves offline mode, frees the match and returns to the Sprites screen.
     */
    private void exitTraining() {
        if (MyMidlet.trainingDone) {
            TipScreen.getInstance().show();
            Network.getInstance().sendRequestEnd();
            offlineMode = false;
            releaseResources();
            clearDynamicObjects();
            Sprites.getInstance().show();
        }
    }

    /**
     * After training is done it frees the match and goes back either to the Sprites screen at tab
     * 0 (offline match) or to a reset board screen (online match), then restores the client. Every
     * non-null player is then given netState 0 and reset, whether or not training is done.
     */
    public final void stop() {
        if (MyMidlet.trainingDone) {
            releaseResources();
            clearDynamicObjects();
            if (offlineMode) {
                TipScreen.getInstance().show();
                Network.getInstance().sendRequestEnd();
                offlineMode = false;
                Sprites.getInstance().selectTab(0, 0);
                Sprites.getInstance().show();
            } else {
                GameSettings settings = GameCanvas.boardScreen;
                GameSettings.reset();
                GameCanvas.boardScreen.show();
            }
            Client.restore();
        }
        for (int i = 0; i < CharacterManager.players.length; i++) {
            if (CharacterManager.players[i] != null) {
                CharacterManager.players[i].netState = 0;
                CharacterManager.players[i].reset();
            }
        }
    }

    /**
     * Shows the options panel; showOptionsMenu fills it before show displays it.
     */
    private static void openMenu() {
        GameCanvas.panel.showOptionsMenu();
        GameCanvas.panel.show();
    }

    /**
     * Per-frame update. Order matters: visual timers and overlays first, then the intro drop,
     * which may return early, then log, camera, quests, particles and client, then all players,
     * the end-of-shot check, minimap, bombs, effects and the director, and finally the sliding
     * panel.
     */
    public final void onEnter() {
        // Water eases toward its target by a quarter of the gap each frame: from 400 toward 300
        // the step is 100 and the level becomes 400 - 25 = 375, next frame 375 - 18 = 357, and so
        // on.
        if (lastWaterLevel != -1000 && waterLevel != lastWaterLevel) {
            waterStep = (short) (waterLevel - lastWaterLevel);
            waterLevel = (short) (waterLevel - (waterStep >> 2));
        }
        TrainingScreen screen = this;
        // Name plate slide-in, hold for 51 frames at 0, then slide back out; it stops moving once
        // slideY drops below -82.
        if (slideOpen) {
            screen.slideY += screen.slideStep;
            if (screen.slideY >= 0) {
                screen.slideY = 0;
                screen.slideCount++;
                if (screen.slideCount > 50) {
                    screen.slideOpen = false;
                    screen.slideCount = 0;
                }
            }
        } else if (screen.slideY >= -82) {
            screen.slideY -= screen.slideStep;
        }
        GraphicsUtil.update();
        GraphicsUtil.updateEffects();
        if (GameCanvas.gameTick % 4 == 0) {
            turnArrowShift++;
            if (turnArrowShift > 5) {
                turnArrowShift = 0;
            }
        }
        // A tapped aim mark turns off auto-aim and stays for 8 frames before it is hidden.
        if (CharacterManager.getCurrentPlayer() != null && CharacterManager.getCurrentPlayer().showAimMark) {
            CharacterManager.getCurrentPlayer().isAutoAim = false;
            aimBlink++;
            if (aimBlink > 7) {
                aimBlink = 0;
                CharacterManager.getCurrentPlayer().showAimMark = false;
            }
        }
        if (idleTicks < 200) {
            idleTicks++;
        }
        TrainingScreen resultScreen = this;
        // Result animation: spin counter and, after 10 frames, the title rising 4 px a frame to
        // its target. With a 320 px screen it starts at 160, targets 110 and reaches 108 after 13
        // rising frames.
        if (!statusText.equals("") && statusText != null) {
            resultScreen.resultSpin += 2;
            if (resultScreen.resultSpin > 360) {
                resultScreen.resultSpin = 0;
            }
            resultScreen.resultTicks++;
            if (resultScreen.resultTicks > 10) {
                resultScreen.resultTicks = 11;
                if (resultScreen.resultY > resultScreen.resultTargetY) {
                    resultScreen.resultY -= 4;
                }
            }
        }
        if (overlayA != null) {
            overlayA.update();
        }
        if (overlayB != null) {
            overlayB.update();
        }
        // During the intro the first airplane is updated, then the current player drops 5 px a
        // frame and snaps to targetY once another step would pass it. From 108 px above it takes
        // 21 steps to reach 3 px above, and the 22nd frame lands. Each intro frame updates only
        // the camera and returns, so players, bombs and the director wait for the landing.
        if (airPlanes != null && airPlanes.size() > 0) {
            for (int i = 0; i < airPlanes.size(); i++) {
                AirPlane plane;
                (plane = (AirPlane) airPlanes.elementAt(i)).update();
                if (intro) {
                    CharacterManager.prepareIntro();
                    if (CharacterManager.getCurrentPlayer().posY + 5 < targetY) {
                        CharacterManager.getCurrentPlayer().posY += 5;
                    } else {
                        CharacterManager.getCurrentPlayer().state = 0;
                        CharacterManager.getCurrentPlayer().updateSpriteByAngle();
                        CharacterManager.getCurrentPlayer().posY = targetY;
                        intro = false;
                    }
                    CharacterManager.getCurrentPlayer().aimTargetY = CharacterManager.getCurrentPlayer().posY;
                    CharacterManager.getCurrentPlayer().aimY = CharacterManager.getCurrentPlayer().posY;
                    camera.update();
                    return;
                }
                // Planes are removed once 100 px past the left edge of the view.
                if (plane.x < Camera.camX - 100) {
                    airPlanes.removeElement(plane);
                }
            }
        }
        EffectManager.updateAll();
        // A touch highlight other than state 4 times out after 11 frames.
        if (menuState != -1 && menuState != 4) {
            focusTimer++;
            if (focusTimer > 10) {
                focusTimer = 0;
                menuState = -1;
            }
        }
        // Shifting by 10 divides by 1024, scaling Debug.cos and Debug.sin to a 12 px radius.
        windOffsetX = 12 * Debug.cos(windAngle) >> 10;
        windOffsetY = 12 * Debug.sin(windAngle) >> 10;
        TrainingScreen menuScreen = this;
        // Item grid height eases 10 px a frame toward menuHeight while open and toward 0 while
        // closed, clamped at both ends.
        if (menuOpen) {
            if (menuScreen.menuSlide + 10 < menuScreen.menuHeight) {
                menuScreen.menuSlide += 10;
            } else {
                menuScreen.menuSlide = menuScreen.menuHeight;
            }
        } else if (menuScreen.menuSlide - 10 > 0) {
            menuScreen.menuSlide -= 10;
        } else {
            menuScreen.menuSlide = 0;
        }
        // The tutorial bar only runs in offline matches.
        if (offlineMode) {
            statusBar.update();
        }
        if (cooldown > 0) {
            cooldown--;
        }
        updateLog();
        camera.update();
        quests.update();
        particles.update();
        Client.update();
        // The rest of the player update waits until the intro has landed.
        if (!intro) {
            CharacterManager manager;
            // While the manager's idle counter lasts, the turn arrow above the active player bobs
            // by advancing arrowBounce 0 to 5 every other tick.
            if ((manager = TrainingScreen.characters).idleTicks > 0 && !GameCanvas.gameScreen.intro) {
                manager.idleTicks--;
                if (GameCanvas.gameTick % 2 == 0) {
                    CharacterManager.arrowBounce++;
                    if (CharacterManager.arrowBounce > 5) {
                        CharacterManager.arrowBounce = 0;
                    }
                }
            }
            byte visibleCount = 0;
            int active = 0;
            // Updates each player and packs the visible ones into visibleIndex, visibleX and
            // visibleY from index 0, so visibleCount entries are valid this frame. active becomes
            // 1 when any active player is not in state 5.
            for (int i1 = 0; i1 < CharacterManager.players.length; i1++) {
                if (CharacterManager.players[i1] != null) {
                    CharacterManager.players[i1].update();
                    if (CharacterManager.players[i1].isVisibleOnMap) {
                        CharacterManager.visibleIndex[visibleCount] = i1;
                        CharacterManager.visibleX[visibleCount] = CharacterManager.players[i1].posX;
                        CharacterManager.visibleY[visibleCount] = CharacterManager.players[i1].posY;
                        visibleCount++;
                    }
                    if (CharacterManager.players[i1].isActive && CharacterManager.players[i1].state != 5) {
                        active = 1;
                    }
                }
            }
            // Idle bob: bounceTick advances every other tick and the offset rises while bounceTick
            // is at most 5 and falls after. At 10 the counter and offset reset and the offset is
            // raised in the same step, so after the first cycle it swings between 1 and 6.
            if (GameCanvas.gameTick % 2 == 0) {
                CharacterManager.bounceTick++;
                if (CharacterManager.bounceTick == 10) {
                    CharacterManager.bounceOffset = 0;
                    CharacterManager.bounceTick = 0;
                }
                if (CharacterManager.bounceTick <= 5) {
                    CharacterManager.bounceOffset++;
                } else {
                    CharacterManager.bounceOffset--;
                }
            }
            // sendShotEnd, then the flag resets, then sendMapCheck (online only) run once per
            // shot, because waitingEnd is cleared here.
            if (QuestList.waitingEnd && active == 0) {
                Network.getInstance().sendRequestAction();
                Player.shooting = false;
                CharacterManager.getMyPlayer().waitingShot = false;
                QuestList.waitingEnd = false;
                if (!offlineMode) {
                    Network.getInstance().sendByteValue(GameSettings.mapId);
                }
            }
        }
        // Bombs, effects and the director update after the players so they see this frame's
        // positions.
        minimap.update();
        for (int i = 0; i < timeBombs.size(); i++) {
            TimeBomb bomb;
            if ((bomb = (TimeBomb) timeBombs.elementAt(i)) != null) {
                bomb.update();
            }
        }
        for (int i = 0; i < effectList.size(); i++) {
            ((Explosion) effectList.elementAt(i)).update();
        }
        director.update();
        frameCounter++;
        if (frameCounter > 10000) {
            frameCounter = 0;
        }
        // Panel moves up 1 px a frame; once above 50 it stops and settles 15 px above the screen
        // centre.
        if (panelSlide) {
            panelY--;
            if (panelY < 50) {
                panelSlide = false;
                panelY = (UiScreen.screenHeight / 2) - 15;
            }
        }
    }

    /**
     * Water is drawn only when the map has a level (not -1000): a surface row every 24 px,
     * alternating frames 0 and 1 with the tick, centred on waterLevel, and body tiles from 12 px
     * below it to the map bottom. The visibility tests use the map size as the window extent.
     */
    private static void drawWater(Graphics g) {
        if (lastWaterLevel != -1000) {
            for (int i = 0; i < MapManager.mapWidth; i += 24) {
                if (i > Camera.camX - 24 && i < Camera.camX + MapManager.mapWidth) {
                    tiles.drawFrame(GameCanvas.gameTick % 4 > 1 ? 0 : 1, i, waterLevel - 12, 0, 0, g, false);
                    for (int i2 = waterLevel + 12; i2 < MapManager.mapHeight; i2 += 24) {
                        if (i2 > Camera.camY - 24 && i2 < Camera.camY + MapManager.mapHeight) {
                            g.drawImage(waterImage, i, i2, 0);
                        }
                    }
                }
            }
        }
    }

    /**
     * Logs a damage change for a player: positive amounts get a plus sign (35 gives " +35"), zero
     * and negative amounts are printed as they are (" -20"), each followed by the damage suffix.
     */
    public final void floatDamage(int amount, int playerId) {
        // A player id that is not in the table (indexOf gives -1) is ignored.
        int index = CharacterManager.indexOf(playerId);
        if (CharacterManager.players == null || index == -1 || CharacterManager.players[index] == null) {
            return;
        }
        if (amount > 0) {
            addLog(playerId, new StringBuffer().append(" +").append(amount).append(Strings.damageSuffix()).toString());
        } else {
            addLog(playerId, new StringBuffer().append(" ").append(amount).append(Strings.damageSuffix()).toString());
        }
    }

    /**
     * Switches to the result screen: places the title animation, clears the chat log, stores the
     * bonuses, starts the sliding panel and stops the director. With height 320 the title starts
     * at 160 and rises to 110; screens under 200 px go 10 px higher, and a bonus icon row lifts it
     * 10 px more.
     */
    public final void showResult(byte mode, short expBonus, int xuBonus, short cupBonus, short[] effects) {
        equipActive = false;
        resultY = GameCanvas.halfHeight;
        resultTargetY = GameCanvas.halfHeight - 50;
        if (GameCanvas.height < 200) {
            resultTargetY = GameCanvas.halfHeight - 60;
        }
        if (effects.length > 0) {
            resultTargetY -= 10;
        }
        resultTicks = 0;
        chatList.removeAllElements();
        bonusExp = expBonus;
        bonusXu = xuBonus;
        bonusCup = cupBonus;
        bonusEffects = effects;
        panelY = UiScreen.screenHeight / 2;
        panelSlide = true;
        director.stop();
        // Mode 2 is a draw, mode 1 a win and any other mode a loss. For a win the flag equals the
        // player's flipped value, for a loss it is the opposite, so setWinner is reached only on a
        // win, with the player's flipped value.
        if (mode == 2) {
            statusText = Strings.drawText();
            CharacterManager.onDraw();
        } else if (CharacterManager.players[myIndex] != null) {
            boolean win;
            if (mode == 1) {
                statusText = Strings.winText();
                if (CharacterManager.players[myIndex].flipped) {
                    win = true;
                } else {
                    win = false;
                }
            } else {
                statusText = Strings.loseText();
                if (CharacterManager.players[myIndex].flipped) {
                    win = false;
                } else {
                    win = true;
                }
            }
            if (win == CharacterManager.players[myIndex].flipped) {
                CharacterManager.setWinner(win);
            }
        }
        // Key devices start with the OK button focused.
        if (!GameCanvas.isTouch) {
            chatButton.focused = true;
        }
        statusBar.isActive = true;
        // Before training is done the result goes through a message box: a win offers action 1000,
        // which marks training done, and a loss offers action 999, which reloads the map for a
        // replay.
        if (!MyMidlet.trainingDone) {
            if (statusText.equals(Strings.winText())) {
                Network.getInstance().sendRequestEnd();
                GameCanvas.showMessage("Xin ch\u00fac m\u1eebng, b\u1ea1n \u0111\u00e3 ho\u00e0n th\u00e0nh ph\u1ea7n ch\u01a1i luy\u1ec7n t\u1eadp", new Button(Strings.okLabel(), this, 1000, null));
            } else {
                Network.getInstance().sendRequestEnd();
                GameCanvas.showMessage("B\u1ea1n ph\u1ea3i chi\u1ebfn th\u1eafng \u0111\u1ed1i th\u1ee7 m\u1edbi c\u00f3 th\u1ec3 \u0111i ti\u1ebfp, vui l\u00f2ng ch\u01a1i l\u1ea1i", new Button(Strings.okLabel(), this, 999, null));
            }
            UiScreen.resetInput();
        }
    }

    /**
     * Returns seven points around (x, y) as {xs, ys}: indices 5 and 6 are 10 px right and left on
     * the base line, 4 is 35 px above, 3, 2 and 1 are a row 70 px above at x, x - 30 and x + 30,
     * and 0 is 85 px above. The third argument is not read.
     */
    public static int[][] buildPosList(int x, int y, int unused) {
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
     * b2 equal to 1 clears the player's burning flag, any other value sets it; for the local
     * player this also unlocks or locks the view that draw whites out. A short wait follows either
     * way.
     */
    public static void setVisible(byte b, byte b2) {
        if (b2 == 1) {
            CharacterManager.players[b].burning = false;
            if (b == myIndex) {
                viewLocked = false;
            }
        } else {
            CharacterManager.players[b].burning = true;
            new StringBuffer().append(CharacterManager.players[b].playerName).append(" CAN NOT SEE");
            Debug.log();
            if (b == myIndex) {
                viewLocked = true;
            }
        }
        startWaiting();
    }

    /**
     * Clears the trap flag of player b, points the camera at it and starts a short wait.
     */
    public static void resetTarget(byte b) {
        CharacterManager.players[b].isTrapped = false;
        camera.lockOnLand(b);
        startWaiting();
    }

    /**
     * Clears the stun flag of player b, points the camera at it and starts a short wait.
     */
    public static void clearTargetFlag(byte b) {
        CharacterManager.players[b].isStunned = false;
        camera.lockOnLand(b);
        startWaiting();
    }

    /**
     * b2 equal to 1 clears the boosted flag, other values set it; draw puts the freeze image on
     * boosted players and tap-to-aim is refused for them. An empty slot is ignored without
     * waiting.
     */
    public static void setOpponentVisible(byte b, byte b2) {
        if (CharacterManager.players[b] == null) {
            return;
        }
        if (b2 == 1) {
            CharacterManager.players[b].boosted = false;
        } else {
            CharacterManager.players[b].boosted = true;
        }
        startWaiting();
    }

    /**
     * Flags player b ready and starts a short wait.
     */
    public static void markPlayer(byte b) {
        CharacterManager.players[b].ready = true;
        startWaiting();
    }

    /**
     * Counts the non-null equipment cards, then fills equipSlots with their indices in order and
     * stops once all are placed. For cardsE {A, null, B, C} it makes {0, 2, 3}.
     */
    public static void buildEquipSlots() {
        equipCount = 0;
        for (int i = 0; i < Player.cardsE.length; i++) {
            if (Player.cardsE[i] != null) {
                equipCount++;
            }
        }
        equipSlots = new int[equipCount];
        int i = 0;
        for (int i2 = 0; i2 < Player.cardsE.length; i2++) {
            if (Player.cardsE[i2] != null) {
                equipSlots[i] = i2;
                if (++i == equipCount) {
                    return;
                }
            }
        }
        for (int i2 = i; i2 < equipCount; i2++) {
            equipSlots[i] = -1;
        }
    }

    /**
     * Draws the quick-use row with the same centring as the tap test in updateButtons, skipping
     * used slots. Type 5 templates are clipped into a 20 by 20 frame with the icon drawn 20 px
     * right and 10 px down; on key devices the key label sits on a small box below each icon.
     */
    private static void drawEquip(Graphics g) {
        if (!equipActive) {
            return;
        }
        if (equipCount == 0) {
            return;
        }
        for (int i = 0; i < equipCount; i++) {
            if (equipSlots[i] != -1) {
                int i2 = (GameCanvas.width - ((equipCount * 20) + ((equipCount - 1) * 10))) >> 1;
                if (Player.cardsE[equipSlots[i]].template.type == 5) {
                    g.setClip(i2 + (i * 30), GameCanvas.height - 70, 20, 20);
                    g.drawImage(boxImage0, i2 + (i * 30), GameCanvas.height - 70, 0);
                    SpriteDrawer.draw(g, Player.cardsE[equipSlots[i]].template.iconId, (i2 + (i * 30)) + 20, (GameCanvas.height - 70) + 10, 0, 10, true);
                    // The clip is widened back to the whole screen so later drawing is not cut to
                    // the slot.
                    g.setClip(0, 0, UiScreen.screenWidth, UiScreen.screenHeight);
                } else {
                    SpriteDrawer.draw(g, Player.cardsE[equipSlots[i]].template.iconId, i2 + (i * 30), GameCanvas.height - 70, 0, 0, true);
                }
                if (!GameCanvas.isTouch) {
                    g.setColor(16744448);
                    g.fillRect((i2 + (i * 30)) + 1, (GameCanvas.height - 70) + 23, 18, 12);
                    FontSet.redFont.drawString(g, equipLabels[i], (i2 + (i * 30)) + 10, (GameCanvas.height - 70) + 24, 2);
                }
            }
        }
    }

    /**
     * Draws one frame: background, overlays and map holes, then (after the camera translation)
     * airplanes, players in three passes, particles, animations, aim mark, bombs, effects, quests,
     * super power ring, bursts, damage flash and water, then wind and HUD; finally it resets the
     * translation and draws screen-space controls, panels, chat and focus markers.
     */
    @Override
    public final void draw(Graphics g) {
        GraphicsUtil.drawBackground(g);
        // Nothing past the background is drawn until a current player exists.
        if (CharacterManager.getCurrentPlayer() == null) {
            return;
        }
        if (overlayA != null) {
            overlayA.paint(g);
        }
        if (!GameCanvas.panel.isOpen) {
            GameCanvas.paintBackground(g);
        }
        EffectManager.drawBack(g);
        // From here coordinates are world coordinates offset by the camera.
        Camera.translate(g);
        // Super power shakes the whole world 3 px right on every third tick and 3 px left
        // otherwise.
        if (superPowerOn) {
            g.translate(GameCanvas.gameTick % 3 == 0 ? 3 : -3, 0);
        }
        MapManager.drawHoles(g);
        // A locked view paints white over the map, and the player loops below then draw only the
        // local player.
        if (viewLocked) {
            g.setColor(16777215);
            g.fillRect(Camera.camX, Camera.camY, UiScreen.screenWidth, UiScreen.screenHeight);
        }
        if (airPlanes != null && airPlanes.size() > 0) {
            for (int i = 0; i < airPlanes.size(); i++) {
                ((AirPlane) airPlanes.elementAt(i)).paint(g);
            }
        }
        CharacterManager manager = TrainingScreen.characters;
        Graphics g2 = g;
        // Players within 75 px of the visible strip are drawn: first their special layer, then the
        // sprite (with a level icon in debug mode), and the bobbing turn marker above the turn
        // player while the idle counter lasts, even when off screen.
        for (int i = 0; i < CharacterManager.players.length; i++) {
            if (CharacterManager.players[i] != null && CharacterManager.players[i].posX + 75 > Camera.camX && CharacterManager.players[i].posX - 75 < Camera.camX + UiScreen.screenWidth && (!viewLocked || i == myIndex)) {
                CharacterManager.players[i].paintSpecial(g2);
            }
        }
        for (int i = 0; i < CharacterManager.players.length; i++) {
            if (CharacterManager.players[i] != null) {
                if (CharacterManager.players[i].posX + 75 > Camera.camX && CharacterManager.players[i].posX - 75 < Camera.camX + UiScreen.screenWidth) {
                    if (viewLocked) {
                        if (i == myIndex) {
                            CharacterManager.players[i].paint(g2);
                            if (showDebug) {
                                CharacterManager.players[i].drawLevelIcon(g2, CharacterManager.players[i].posX - 17, CharacterManager.players[i].posY - 67);
                            }
                        }
                    } else {
                        CharacterManager.players[i].paint(g2);
                        if (showDebug) {
                            CharacterManager.players[i].drawLevelIcon(g2, CharacterManager.players[i].posX - 17, CharacterManager.players[i].posY - 67);
                        }
                    }
                }
                if (CharacterManager.players[i].ownerId == CharacterManager.turnIndex && !GameCanvas.gameScreen.intro && manager.idleTicks > 0) {
                    g2.drawImage(iconMenu, CharacterManager.players[i].posX, (CharacterManager.players[i].posY - 80) + CharacterManager.arrowBounce, 3);
                }
            }
        }
        // Aim guides are drawn last among player layers, only for the local player on its turn and
        // not in state 8.
        for (int i = 0; i < CharacterManager.players.length; i++) {
            if (CharacterManager.players[i] != null) {
                CharacterManager current = TrainingScreen.characters;
                if (CharacterManager.isMyTurn() && myIndex == CharacterManager.players[i].ownerId && CharacterManager.players[i].state != 8) {
                    CharacterManager.players[i].paintAim(g2);
                }
            }
        }
        particles.paint(g2);
        // Canvas animations are drawn here except Ornament ones.
        for (int i = 0; i < GameCanvas.animations.size(); i++) {
            if (!(((CanvasEffect) GameCanvas.animations.elementAt(i)) instanceof Ornament)) {
                ((CanvasEffect) GameCanvas.animations.elementAt(i)).paint(g);
            }
        }
        if (CharacterManager.isMyTurn() && CharacterManager.getCurrentPlayer().showAimMark) {
            g.drawImage(smallImages[aimBlink % 2], CharacterManager.getCurrentPlayer().aimX, CharacterManager.getCurrentPlayer().aimY, 3);
        }
        // Each bomb is a two-frame 28 by 15 image cut from TimeBomb.image, with its count blinking
        // beside it. A non-zero progress adds a white-framed red bar filled 18 * progress / 100
        // px: progress 50 gives 9 px.
        for (int i = 0; i < timeBombs.size(); i++) {
            TimeBomb bomb;
            if ((bomb = (TimeBomb) timeBombs.elementAt(i)) != null) {
                Graphics g3 = g;
                TimeBomb current = bomb;
                int frame = GameCanvas.gameTick % 3 == 0 ? 0 : 1;
                g3.drawRegion(TimeBomb.image, 0, frame * 15, 28, 15, 0, current.x, current.y, 33);
                if (GameCanvas.gameTick % 10 > 5) {
                    FontSet.smallFont.drawString(g3, new StringBuffer().append(current.count).toString(), current.x - 18, current.y - 10, 1, FontSet.normalFont);
                }
                if (current.progress != 0) {
                    if (GameCanvas.gameTick % 10 > 5) {
                        SpriteDrawer.draw(g3, 1698, current.x, current.y + 27, 0, 3, false);
                    } else {
                        SpriteDrawer.draw(g3, 1699, current.x, current.y + 27, 0, 3, false);
                    }
                    g3.setColor(16777215);
                    g3.fillRect(current.x - 10, current.y + 10, 20, 5);
                    g3.setColor(16711680);
                    g3.fillRect(current.x - 9, current.y + 11, 18, 3);
                    g3.setColor(16777215);
                    int fill = (18 * current.progress) / 100;
                    g3.fillRect(current.x - 9, current.y + 11, fill, 3);
                }
            }
        }
        EffectManager.drawFront(g);
        // Boosted players carry the freeze image 12 px above their position.
        for (int i = 0; i < CharacterManager.players.length; i++) {
            if (CharacterManager.players[i] != null && CharacterManager.players[i].boosted) {
                g.drawImage(Explosion.freezeImage, CharacterManager.players[i].posX, CharacterManager.players[i].posY - 12, 3);
            }
        }
        minimap.paint(g);
        quests.paint(g);
        // Ring radius grows by an accelerating step (1, 3, 6, 10, ...) and is filled white; weak
        // clients and low graphics flash the whole screen instead. When the end test holds, the
        // radius becomes -1 and counts down to -20 over further frames, then the effect ends and
        // the client is restored.
        if (superPowerOn) {
            ringSpeed++;
            if (ringRadius >= 0) {
                ringRadius += ringSpeed;
            }
            if (ringRadius < 0) {
                ringRadius--;
                if (ringRadius == -20) {
                    superPowerOn = false;
                    ringRadius = 0;
                    ringSpeed = 0;
                    Client.restore();
                }
            } else if (ringX - ringRadius <= 0 && ringRadius >= MapManager.mapWidth || ringRadius <= 0) {
                ringRadius = -1;
            } else {
                g.setColor(16777215);
                if (!Sprites.lowGraphics && Client.clientType != Client.LOW_END && Client.clientType != Client.MID_RANGE) {
                    g.fillArc(ringX - ringRadius, ringY - ringRadius, 2 * ringRadius, 2 * ringRadius, 0, 360);
                } else {
                    g.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
                }
            }
        }
        // After the front overlay the clip is reset and the camera translation applied again, so
        // everything drawn after it still lands in world coordinates.
        if (overlayB != null) {
            overlayB.paint(g);
            g.setClip(0, 0, UiScreen.screenWidth, UiScreen.screenHeight);
            Camera.translate(g);
        }
        boolean mapFlag = MapManager.loading;
        for (int i = 0; i < effectList.size(); i++) {
            ((Explosion) effectList.elementAt(i)).paint(g);
        }
        GraphicsUtil.paintFront(g);
        // While a burst is on, every second frame spawns an explosion at a random offset from its
        // centre. Small: 10 frames within 20 px (5 explosions). Big: 30 frames within 50 px, then
        // a client shake. Hit: 30 frames. Fire and roar: 60 frames each (30 explosions).
        if (smallBurst) {
            blinkCount++;
            if (blinkCount % 2 == 0) {
                new Explosion(shakeX + Debug.random(-20, 20), shakeY + Debug.random(-20, 20), (byte) 8);
            }
            if (blinkCount == 10) {
                blinkCount = 0;
                smallBurst = false;
            }
        }
        if (bigBurst) {
            blinkCount++;
            if (blinkCount % 2 == 0) {
                new Explosion(shakeX + Debug.random(-50, 50), shakeY + Debug.random(-50, 50), (byte) 8);
            }
            if (blinkCount == 30) {
                blinkCount = 0;
                bigBurst = false;
                Client.onShake();
            }
        }
        if (hitBurst) {
            blinkCount++;
            if (blinkCount % 2 == 0) {
                new Explosion(hitX + Debug.random(-50, 50), hitY + Debug.random(-50, 50), (byte) 14);
            }
            if (blinkCount == 30) {
                blinkCount = 0;
                hitBurst = false;
            }
        }
        if (fireBurst) {
            blinkCount++;
            if (blinkCount % 2 == 0) {
                new Explosion(bombX + Debug.random(-50, 50), bombY + Debug.random(-50, 50), (byte) 0);
            }
            if (blinkCount == 60) {
                blinkCount = 0;
                fireBurst = false;
            }
        }
        if (roarBurst) {
            blinkCount++;
            if (blinkCount % 2 == 0) {
                new Explosion(roarX + Debug.random(-50, 50), roarY + Debug.random(-50, 50), (byte) 15);
            }
            if (blinkCount == 60) {
                blinkCount = 0;
                roarBurst = false;
            }
        }
        // Red screen-edge flash while the camera shake type is 2 and the current player is in
        // state 8, shown on 3 of every 5 ticks. The 256 px image is repeated down both sides and
        // across top and bottom, as far as 768 px.
        if (Camera.shakeType == 2 && GameCanvas.gameTick % 5 > 1 && CharacterManager.getCurrentPlayer().state == 8 && !Sprites.lowGraphics) {
            g.drawImage(damageImage, Camera.camX, Camera.camY, 0);
            g.drawRegion(damageImage, 0, 0, 50, 256, 3, Camera.camX + GameCanvas.width - 50, Camera.camY, 0);
            if (GameCanvas.height > 256) {
                g.drawImage(damageImage, Camera.camX, Camera.camY + 256, 0);
                g.drawRegion(damageImage, 0, 0, 50, 256, 3, Camera.camX + GameCanvas.width - 50, Camera.camY + 256, 0);
            }
            if (GameCanvas.height > 512) {
                g.drawImage(damageImage, Camera.camX, Camera.camY + 512, 0);
                g.drawRegion(damageImage, 0, 0, 50, 256, 3, Camera.camX + GameCanvas.width - 50, Camera.camY + 512, 0);
            }
            g.drawRegion(damageImage, 0, 0, 50, 256, 4, Camera.camX, Camera.camY, 0);
            g.drawRegion(damageImage, 0, 0, 50, 256, 6, Camera.camX, (Camera.camY + GameCanvas.height) - 50, 0);
            if (GameCanvas.width > 256) {
                g.drawRegion(damageImage, 0, 0, 50, 256, 4, Camera.camX + 256, Camera.camY, 0);
                g.drawRegion(damageImage, 0, 0, 50, 256, 6, Camera.camX + 256, (Camera.camY + GameCanvas.height) - 50, 0);
            }
            if (GameCanvas.width > 512) {
                g.drawRegion(damageImage, 0, 0, 50, 256, 4, Camera.camX + 512, Camera.camY, 0);
                g.drawRegion(damageImage, 0, 0, 50, 256, 6, Camera.camX + 512, (Camera.camY + GameCanvas.height) - 50, 0);
            }
        }
        // Water goes on top of players and effects, so submerged parts are covered.
        drawWater(g);
        // Key devices show a blinking hint under the field while the turn player can shoot, with
        // one text while aiming and another otherwise.
        if (!GameCanvas.menu.isShowing && CharacterManager.getCurrentPlayer() != null && CharacterManager.getCurrentPlayer().canShoot() && CharacterManager.isMyTurn() && !GameCanvas.isTouch) {
            if (CharacterManager.getCurrentPlayer().isAiming) {
                if (GameCanvas.gameTick % 5 > 2) {
                    FontSet.smallFont.drawString(g, "B\u1ea5m ph\u00edm b\u1eafn \u0111\u1ec3 canh g\u00f3c", Camera.camX + GameCanvas.halfWidth, Camera.camY + GameCanvas.height - 32, 2);
                }
            } else if (GameCanvas.gameTick % 5 > 2) {
                FontSet.whiteFont.drawString(g, "Ch\u1ebf \u0111\u1ed9 nh\u1eafm b\u1eafn \u0111\u01b0\u1ee3c k\u00edch ho\u1ea1t", Camera.camX + GameCanvas.halfWidth, Camera.camY + GameCanvas.height - 32, 2);
            }
        }
        // The director's overlay is drawn only in online matches.
        if (!TrainingScreen.offlineMode) {
            director.paint(g);
        }
        Graphics g3 = g;
        TrainingScreen screen = this;
        // Wind indicator at the top centre while no result is shown: its arrow shifts by the wind
        // offset only when there is wind, with the power number on the left and the angle on the
        // right.
        if ((statusText.equals("") || statusText == null) && windLeft != null) {
            g3.drawImage(windLeft, (GameCanvas.width / 2) + Camera.camX, Camera.camY + 19, 3);
            if (windPower != 0) {
                g3.drawImage(windMid, (GameCanvas.width / 2) + Camera.camX + screen.windOffsetX, Camera.camY + 21 + screen.windOffsetY, 3);
            }
            if (!screen.pulseDir) {
                screen.pulse++;
            } else {
                screen.pulse--;
            }
            if (screen.pulse > 5) {
                screen.pulseDir = true;
            }
            if (screen.pulse < 0) {
                screen.pulseDir = false;
            }
            g3.drawImage(windRight, (GameCanvas.width / 2) + Camera.camX, Camera.camY + 21, 3);
            FontSet.redFont.drawString(g3, new StringBuffer().append(windPower).toString(), ((GameCanvas.width / 2) - 28) + Camera.camX, (FontSet.highlightFont.getHeight() / 2) + Camera.camY, 2);
            FontSet.greenFont.drawString(g3, new StringBuffer().append(windAngle).toString(), (GameCanvas.width / 2) + 30 + Camera.camX, (FontSet.highlightFont.getHeight() / 2) + Camera.camY, 2);
        }
        TrainingScreen.characters.paintHud(g);
        if (!GameCanvas.menu.isShowing && GameCanvas.popup == null && !menuOpen) {
            Graphics g4 = g;
            if (Camera.mode == 0 && !GameCanvas.isTouch && GameCanvas.gameTick % 10 > 3) {
                FontSet.smallFont.drawString(g4, Strings.cameraHint(), (Camera.camX + UiScreen.screenWidth) - 5, Camera.camY + 6, 1);
            }
        }
        // Power HUD on the local turn, outside free-camera mode: left bar shows energy left, right
        // bar shows charge out of 30. With a 240 px key screen the bar width is (240 - 150) >> 1 =
        // 45, so a charge of 15 fills 22.5 px and 40 used of 100 energy leaves 60 * 45 / 100 = 27
        // px.
        if ((statusText.equals("") || statusText == null) && Camera.mode != 0 && !GameCanvas.menu.isShowing) {
            if (CharacterManager.isMyTurn() && CharacterManager.getMyPlayer() != null) {
                drawGround(g);
                float centerX;
                float barWidthF;
                if (GameCanvas.isTouch) {
                    centerX = Camera.camX + 70 + ((UiScreen.screenWidth - 110) >> 1);
                    barWidthF = (UiScreen.screenWidth - 170) >> 1;
                } else {
                    centerX = Camera.camX + (UiScreen.screenWidth >> 1);
                    barWidthF = (UiScreen.screenWidth - 150) >> 1;
                }
                // Bars never get narrower than 30 px on small screens.
                if (barWidthF < 30.0F) {
                    barWidthF = 30.0F;
                }
                float barY = Camera.camY + UiScreen.screenHeight - 25 + 5;
                float power = CharacterManager.getCurrentPlayer().chargeA;
                int lastPower = (int) CharacterManager.getCurrentPlayer().lastPowerX;
                float moveUsed = CharacterManager.getCurrentPlayer().energy;
                int barWidth = (int) barWidthF;
                drawBar(backA, backB, backC, centerX - 15.0F - barWidth, barY + 8.0F, barWidth, g);
                drawBar(backA, backB, backC, centerX + 15.0F, barY + 8.0F, barWidth, g);
                float moveLeft = (CharacterManager.getCurrentPlayer().maxEnergy - moveUsed) * barWidth / CharacterManager.getCurrentPlayer().maxEnergy;
                drawBarPartial(colorB0, colorB1, colorB2, centerX - 15.0F - barWidth, barY + 8.0F, barWidth, moveLeft, g);
                drawBarPartial(colorC0, colorC1, colorC2, centerX + 15.0F, barY + 8.0F, barWidth, power * barWidth / 30.0F, g);
                // A thin line marks last turn's power on the same scale as the bar.
                if (lastPower > 0) {
                    g.setColor(16482175);
                    g.drawLine(centerX + lastPower * barWidth / 30 + 15.0F, barY + 8.0F, centerX + lastPower * barWidth / 30 + 15.0F, barY + 7.0F + 8.0F, false);
                }
                // A second charge is drawn over the right bar in another colour when the player
                // has one ready, with its own last-power line.
                if (CharacterManager.getCurrentPlayer().chargeReady) {
                    float barY2 = Camera.camY + UiScreen.screenHeight - 25 + 5;
                    float power2 = CharacterManager.getCurrentPlayer().chargeB;
                    int lastPower2 = (int) CharacterManager.getCurrentPlayer().lastPowerY;
                    float moveUsed2 = CharacterManager.getCurrentPlayer().energy;
                    int barWidth2 = (int) barWidthF;
                    drawBarPartial(colorA0, colorA1, colorA2, centerX + 15.0F, barY2 + 8.0F, barWidth2, power2 * barWidth2 / 30.0F, g);
                    if (lastPower2 > 0) {
                        g.setColor(5567682);
                        g.drawLine(centerX + lastPower2 * barWidth2 / 30 + 15.0F, barY2 + 8.0F, centerX + lastPower2 * barWidth2 / 30 + 15.0F, barY2 + 7.0F + 8.0F, false);
                    }
                }
                // The angle is shown from 0 to 90 whichever way the player faces: 120 is shown as
                // 60.
                int angleY = Camera.camY + UiScreen.screenHeight - 25 + 8;
                int angle = CharacterManager.getCurrentPlayer().angle;
                int angleX = (int) centerX;
                g.drawImage(angleImage, angleX, angleY + 3, 17);
                FontSet.highlightFont.drawString(g, new StringBuffer().append(angle >= 90 ? 180 - angle : angle).toString(), angleX, angleY + 4, 2);
            }
            // Back to screen coordinates for the controls.
            g.translate(-g.getTranslateX(), -g.getTranslateY());
            if (!intro) {
                if (GameCanvas.isTouch) {
                    Graphics g4 = g;
                    TrainingScreen controls = this;
                    // Touch controls on the local turn, placed where updateButtons tests for them;
                    // the pressed angle button uses the pressed image 2 px higher, and the right
                    // button is the mirrored left one.
                    if (CharacterManager.isMyTurn()) {
                        g4.drawImage(moveImage, 0, UiScreen.screenHeight, Debug.anchorBottomLeft);
                        if (!Player.dragging) {
                            g4.drawImage(shotImage, UiScreen.screenWidth, UiScreen.screenHeight, Debug.anchorBottomRight);
                        }
                        if (menuState == 12) {
                            g4.drawImage(angleImage1, GameCanvas.halfWidth - 30, UiScreen.screenHeight - 46, 0);
                        } else {
                            g4.drawImage(angleImage0, GameCanvas.halfWidth - 30, UiScreen.screenHeight - 44, 0);
                        }
                        if (menuState == 13) {
                            g4.drawRegion(angleImage1, 0, 0, 33, 33, 3, GameCanvas.halfWidth + 30, UiScreen.screenHeight - 46, 0);
                        } else {
                            g4.drawRegion(angleImage0, 0, 0, 33, 33, 3, GameCanvas.halfWidth + 30, UiScreen.screenHeight - 44, 0);
                        }
                        if (!TrainingScreen.offlineMode) {
                            if (Player.dragging) {
                                g4.drawImage(skipImage, UiScreen.screenWidth - 25, UiScreen.screenHeight - 42, 0);
                                g4.drawImage(skillImage, UiScreen.screenWidth - 50, UiScreen.screenHeight - 40, 0);
                                if (CharacterManager.getCurrentPlayer().skillPercent == 100) {
                                    if (GameCanvas.gameTick % 10 > 2) {
                                        g4.drawImage(skillImage2, UiScreen.screenWidth - 50, UiScreen.screenHeight - 40, 0);
                                    }
                                } else {
                                    // Skill charge fills up to 13 px of the icon from the top: 50
                                    // percent gives 6 px; at 100 percent the full icon blinks
                                    // instead.
                                    int fill = (CharacterManager.getCurrentPlayer().skillPercent * 13) / 100;
                                    g4.drawRegion(skillImage2, 0, 0, 21, fill, 0, UiScreen.screenWidth - 50, UiScreen.screenHeight - 40, 0);
                                }
                            } else {
                                g4.drawImage(skipImage, UiScreen.screenWidth - 30, UiScreen.screenHeight - 63, 0);
                                g4.drawImage(skillImage, UiScreen.screenWidth - 60, UiScreen.screenHeight - 50, 0);
                                if (CharacterManager.getCurrentPlayer().skillPercent == 100) {
                                    if (GameCanvas.gameTick % 10 > 2) {
                                        g4.drawImage(skillImage2, UiScreen.screenWidth - 60, UiScreen.screenHeight - 50, 0);
                                    }
                                } else {
                                    int fill = (CharacterManager.getCurrentPlayer().skillPercent * 13) / 100;
                                    g4.drawRegion(skillImage2, 0, 0, 21, fill, 0, UiScreen.screenWidth - 60, UiScreen.screenHeight - 50, 0);
                                }
                            }
                        }
                    }
                    // The top corner buttons show in online matches and after training; during the
                    // tutorial they appear once the tutorial bar passes step 6 (function) and step
                    // 5 (list).
                    if (!TrainingScreen.offlineMode || MyMidlet.trainingDone) {
                        g4.drawImage(functionImage, UiScreen.screenWidth, 0, Debug.anchorTopRight);
                    }
                    if (TrainingScreen.offlineMode && !MyMidlet.trainingDone && controls.statusBar.step > 6) {
                        g4.drawImage(functionImage, UiScreen.screenWidth, 0, Debug.anchorTopRight);
                    }
                    if (!TrainingScreen.offlineMode || MyMidlet.trainingDone) {
                        g4.drawImage(list1Image, 0, 0, 0);
                    }
                    if (TrainingScreen.offlineMode && !MyMidlet.trainingDone && controls.statusBar.step > 5) {
                        g4.drawImage(list1Image, 0, 0, 0);
                    }
                } else {
                    // Key devices get a menu button bottom right, and on the local turn a list
                    // button bottom left and, online, the skill icon.
                    g.drawImage(menuButtonImage, UiScreen.screenWidth - 35, UiScreen.screenHeight - 20, 0);
                    if (CharacterManager.isMyTurn()) {
                        g.drawRegion(list1Image, 0, 0, 35, 20, 1, 0, UiScreen.screenHeight - 20, 0);
                        if (!TrainingScreen.offlineMode) {
                            g.drawImage(skillImage, UiScreen.screenWidth - 25, UiScreen.screenHeight - 50, 0);
                            if (CharacterManager.getCurrentPlayer().skillPercent == 100) {
                                if (GameCanvas.gameTick % 10 > 2) {
                                    g.drawImage(skillImage2, UiScreen.screenWidth - 25, UiScreen.screenHeight - 50, 0);
                                }
                            } else {
                                int fill = (CharacterManager.getCurrentPlayer().skillPercent * 13) / 100;
                                g.drawRegion(skillImage2, 0, 0, 21, fill, 0, UiScreen.screenWidth - 25, UiScreen.screenHeight - 50, 0);
                            }
                        }
                    }
                }
            }
        }
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        // Status panel and result screen, then the name plate, all in screen coordinates.
        drawStatusPanel(g);
        Graphics g5 = g;
        TrainingScreen plate = this;
        int plateY = infoY + 8;
        // The plate follows slideY, so it is off screen while slideY is near -82.
        g5.drawImage(Ornament.images[1], plate.slideY, plateY, 0);
        g5.drawImage(Ornament.images[1], plate.slideY + 10, plateY, 0);
        if (GameCanvas.gameTick % 8 < 4) {
            g5.drawImage(Ornament.images[2], plate.slideY + 50, plateY + 1, 0);
        } else {
            g5.drawImage(Ornament.images[3], plate.slideY + 50, plateY, 0);
        }
        FontSet.titleFont.drawString(g5, plate.nameText, plate.slideY + 32, plate.infoY + 17, 2);
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        if (Camera.mode != 0) {
            if ((statusText.equals("") || statusText == null) && chatIds != null && chatValues != null) {
                // Each row whose player id resolves is drawn right-aligned 12 px apart from y 35;
                // tint 2 uses green, 0 blue and anything else red. Only the first row gets the
                // turn arrow, placed left of the name by the name's width.
                for (int i1 = 0; i1 < chatIds.length; i1++) {
                    Player player;
                    if ((player = CharacterManager.findPlayer(chatIds[i1])) != null) {
                        FontSet font;
                        if (player.tintLevel == 2) {
                            font = FontSet.greenFont;
                        } else {
                            font = player.tintLevel == 0 ? FontSet.blueFont : FontSet.redFont;
                            byte team = player.tintLevel;
                        }
                        FontSet border = FontSet.normalFont;
                        FontSet.smallFont.getWidth(new StringBuffer().append(chatValues[i1]).toString());
                        if (i1 == 0) {
                            int nameWidth = FontSet.smallFont.getWidth(new StringBuffer().append(CharacterManager.findPlayer(chatIds[i1]).playerName).append(": ").toString());
                            g.drawImage(turnImage, GameCanvas.width - 34 - nameWidth + turnArrowShift, i1 * 12 + 35 - 2, 0);
                        }
                        font.drawString(g, new StringBuffer().append(CharacterManager.findPlayer(chatIds[i1]).playerName).append(": ").toString(), GameCanvas.width - 26, i1 * 12 + 35, 1, border);
                        FontSet.whiteFont.drawString(g, new StringBuffer().append(chatValues[i1]).toString(), GameCanvas.width - 5, i1 * 12 + 35, 1, FontSet.normalFont);
                    }
                }
            }
            if (TrainingScreen.offlineMode) {
                statusBar.paint(g);
            }
        }
        g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
        if (Camera.mode == 0) {
            boolean touch = GameCanvas.isTouch;
            int tick = GameCanvas.gameTick;
        }
        g.setClip(0, 0, UiScreen.screenWidth, UiScreen.screenHeight);
        // Age notice at the bottom left while the options panel is closed.
        if (GameCanvas.showNotice && (GameCanvas.panel == null || (GameCanvas.panel != null && !GameCanvas.panel.isOpen))) {
            g.drawImage(GameCanvas.ageImage, 2, UiScreen.screenHeight - 70, 0);
            FontSet.whiteFont.drawString(g, "D\u00e0nh cho ng\u01b0\u1eddi ch\u01a1i tr\u00ean 12 tu\u1ed5i.", 23, UiScreen.screenHeight - 70, 0);
            FontSet.whiteFont.drawString(g, "Ch\u01a1i qu\u00e1 180 ph\u00fat m\u1ed7i ng\u00e0y ", 23, UiScreen.screenHeight - 60, 0);
            FontSet.whiteFont.drawString(g, "s\u1ebd h\u1ea1i s\u1ee9c kh\u1ecfe.", 23, UiScreen.screenHeight - 50, 0);
        }
        drawEquip(g);
        drawChatLog(g);
        // Marks the extra position above the item grid.
        if (selectIndex == -1) {
            g.drawImage(focusImage, 29, (UiScreen.screenHeight - menuHeight) - 9, 3);
        }
        // Touch highlight for the control named by menuState; arrow and aim markers follow the
        // player, and all other states use their row of buttonPos.
        if (GameCanvas.isTouch && menuState != -1 && Camera.mode != 0) {
            if (menuState == 12) {
                if (CharacterManager.isMyTurn() && CharacterManager.getMyPlayer() != null) {
                    g.drawImage(focusImage, (GameCanvas.halfWidth - 30) + 16, (GameCanvas.height - 46) + 16, 3);
                }
            } else if (menuState == 13) {
                if (CharacterManager.isMyTurn() && CharacterManager.getMyPlayer() != null) {
                    g.drawImage(focusImage, (GameCanvas.halfWidth + 30) + 16, (GameCanvas.height - 46) + 16, 3);
                }
            } else if (menuState == 14) {
                if (!Player.dragging && CharacterManager.isMyTurn() && CharacterManager.getMyPlayer() != null) {
                    g.drawImage(focusImage, (CharacterManager.getMyPlayer().posX + CharacterManager.getMyPlayer().leftArrowX) - Camera.camX, ((CharacterManager.getMyPlayer().posY - CharacterManager.getMyPlayer().leftArrowY) - 11) - Camera.camY, 3);
                }
            } else if (menuState == 15) {
                if (!Player.dragging && CharacterManager.isMyTurn() && CharacterManager.getMyPlayer() != null) {
                    g.drawImage(focusImage, (CharacterManager.getMyPlayer().posX + CharacterManager.getMyPlayer().rightArrowX) - Camera.camX, ((CharacterManager.getMyPlayer().posY - CharacterManager.getMyPlayer().rightArrowY) - 11) - Camera.camY, 3);
                }
            } else if (menuState == 16) {
                if (CharacterManager.isMyTurn() && CharacterManager.getMyPlayer() != null) {
                    g.drawImage(focusImage, Player.iconX, Player.iconY, 3);
                }
            } else if (menuState == 11) {
                g.drawImage(focusImage, 29, (menuBaseY + menuSlide + 184) - 14, 3);
            } else if (menuState == 8) {
                int i2;
                int i3;
                if (Player.dragging) {
                    i2 = UiScreen.screenWidth - 15;
                    i3 = UiScreen.screenHeight - 32;
                } else {
                    i2 = UiScreen.screenWidth - 20;
                    i3 = UiScreen.screenHeight - 53;
                }
                g.drawImage(focusImage, i2, i3, 3);
            } else if (menuState == 9) {
                int i2;
                int i3;
                if (Player.dragging) {
                    i2 = UiScreen.screenWidth - 40;
                    i3 = UiScreen.screenHeight - 30;
                } else {
                    i2 = UiScreen.screenWidth - 50;
                    i3 = UiScreen.screenHeight - 40;
                }
                g.drawImage(focusImage, i2, i3, 3);
            } else {
                g.drawImage(focusImage, buttonPos[menuState][0], buttonPos[menuState][1], 3);
            }
        }
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, UiScreen.screenWidth, UiScreen.screenHeight);
        // In free camera mode the soft keys are drawn when no popup or menu is open.
        if (Camera.mode == 0 && GameCanvas.popup == null && !GameCanvas.menu.isShowing) {
            ButtonRenderer softKeys = GameCanvas.buttonBar;
            ButtonRenderer.paint(g, leftButton, centerButton, rightButton);
        }
    }

    @Override
    public final void onKey(int key) {
        super.onKey(key);
    }

    /**
     * Stores the wind vector, then derives its angle with Debug.atan2(x, -y), normalised, and its
     * power with Debug.sqrt of the squared length.
     */
    public static void setWind(int dx, int dy) {
        windX = dx;
        windY = dy;
        windAngle = Debug.normalizeAngle(Debug.atan2(windX, -windY));
        windPower = Debug.sqrt((windX * windX) + (windY * windY));
    }

    public static void pause() {
    }

    /** Shakes the view a little. */
    public static void shake() {
        Camera.shakeType = 1;
    }

    /** Puts the camera back on the player whose turn it is. */
    public static void refreshCamera() {
        if (camera != null) {
            camera.lockOnLand(CharacterManager.turnIndex);
        }
    }

    /** Entering the area map: no locked view and no shake left from a battle. */
    public static void resetArea() {
        viewLocked = false;
        Camera.shakeType = 0;
        statusText = "";
    }

    /** Leaves the battle screen state behind: its images and the bosses go. */
    public final void reset() {
        releaseResources();
        clearDynamicObjects();
    }

    /**
     * Counts down and draws the info notice, then, once a result exists, darkens the screen (scan
     * lines every 2 px on low graphics, a 24 px tile pattern and glow otherwise) and draws the
     * win, lose or draw title at resultY.
     */
    private void drawStatusPanel(Graphics g) {
        if (infoTimer > 0 && infoText != null && infoText != "") {
            infoTimer--;
            FontSet.smallFont.drawString(g, infoText, 5, 30, 0);
        }
        if (!statusText.equals("") && statusText != null) {
            if (Sprites.lowGraphics) {
                for (int i = 0; i < GameCanvas.height; i += 2) {
                    g.setColor(0);
                    g.fillRect(0, i, GameCanvas.width, 1);
                }
            } else {
                for (int i = 0; i < GameCanvas.width; i += 24) {
                    for (int i2 = 0; i2 < GameCanvas.height; i2 += 24) {
                        g.drawImage(tileImage, i, i2, 0);
                    }
                }
                g.drawImage(flImage, GameCanvas.halfWidth, resultY, 3);
            }
            if (statusText.equals(Strings.winText())) {
                g.drawImage(wImage, GameCanvas.halfWidth, resultY, 3);
            } else if (statusText.equals(Strings.loseText())) {
                g.drawImage(lImage, GameCanvas.halfWidth, resultY, 3);
            } else {
                g.drawImage(dImage, GameCanvas.halfWidth, resultY, 3);
            }
            // The reward panel appears only after the title has reached its target and only when
            // training is done.
            if (resultY <= resultTargetY) {
                Graphics g2 = g;
                TrainingScreen screen = this;
                if (MyMidlet.trainingDone) {
                    int i = GameCanvas.halfWidth - 50;
                    int i2 = screen.resultY + 50;
                    if (GameCanvas.height < 200) {
                        i2 = screen.resultY + 30;
                    }
                    // The panel grows from 80 to 104 px tall when there is a row of bonus icons.
                    int panelHeight = 80;
                    if (screen.bonusEffects.length > 0) {
                        panelHeight = 104;
                    }
                    UiScreen.drawPanelSized(g2, i, i2, 100, panelHeight);
                    int rowY = i2 + 10;
                    FontSet font = FontSet.redFont;
                    FontSet border = FontSet.normalFont;
                    g2.drawImage(expImage, i + 20, rowY, 0);
                    // Each reward row gets a plus sign for values from 0 upward; negatives print
                    // their own minus sign.
                    font.drawString(g2, new StringBuffer().append(screen.bonusExp >= 0 ? "+" : "").append(screen.bonusExp).toString(), i + 50, rowY + 2, 0, border);
                    rowY += 22;
                    g2.drawImage(MenuScreen.buffIcon, i + 20, rowY, 0);
                    font.drawString(g2, new StringBuffer().append(screen.bonusXu >= 0 ? "+" : "").append(screen.bonusXu).toString(), i + 50, rowY + 2, 0, border);
                    rowY += 22;
                    g2.drawImage(Sprites.scoreIcon, i + 20, rowY, 0);
                    font.drawString(g2, new StringBuffer().append(screen.bonusCup >= 0 ? "+" : "").append(screen.bonusCup).toString(), i + 50, rowY + 2, 0, border);
                    if (screen.bonusEffects.length > 0) {
                        rowY += 22;
                        // Bonus icons are centred 30 px apart: for 3 icons on a 240 px screen the
                        // span is 60, the first icon sits at (240 - 60) >> 1 = 90, then 120 and
                        // 150.
                        int length = 30 * (screen.bonusEffects.length - 1);
                        int iconX = GameCanvas.width - length >> 1;
                        for (int i8 = 0; i8 < screen.bonusEffects.length; i8++) {
                            SpriteDrawer.draw(g2, screen.bonusEffects[i8], iconX, rowY, 0, 17, false);
                            iconX += 30;
                        }
                    }
                    // The OK button sits 31 px below the last row, so its place follows the row
                    // count.
                    screen.chatButton.y = rowY + 31;
                    screen.chatButton.paint(g2);
                }
            }
        }
    }

    /**
     * Closes the item grid and sizes it: 25 px per row of two cards plus 30, so 5 cards make 3
     * rows and 105 px. Touch devices keep the grid above the screen; key devices reset the
     * selection and park it below the bottom edge.
     */
    private void resetMenu() {
        menuOpen = false;
        menuHeight = 25 * ((Player.cardsE.length / 2) + (Player.cardsE.length % 2)) + 30;
        if (GameCanvas.isTouch) {
            menuSlide = 0;
            menuBaseY = -162;
            return;
        }
        selectIndex = 0;
        menuSlide = 0;
        menuBaseY = UiScreen.screenHeight - 26 + 184 + 4;
    }

    /**
     * Prepares every player for a new round: boosted cleared, facing set (0 for ActorSprite,
     * otherwise 0 for even owner ids and 2 for odd), state reset, gun type and starting angle from
     * its weapon, idle animation and effects cleared. It then forces offline mode before training
     * is done, picks the chat timing and starts the intro: the turn player is lifted 108 px with
     * an airplane above, and targetY keeps the ground height to land on.
     */
    @Override
    public final void show() {
        GameCanvas.inputDialog.textField.isSubmitted = false;
        // In drag-aim mode the aim handle starts beside the current player and no highlight is
        // kept from before.
        if (Player.dragging) {
            Player.iconX = CharacterManager.getCurrentPlayer().posX + (CharacterManager.getCurrentPlayer().facing == 0 ? -30 : 30);
            Player.iconY = CharacterManager.getCurrentPlayer().posY + 10;
            Player.isDraggingAim = false;
            menuState = -1;
        }
        GameCanvas.clearDrag();
        UiScreen.resetInput();
        statusBar = new StatusBar();
        MessageBox.hide();
        resetMenu();
        CharacterManager.players[myIndex].setupOwn();
        for (int i = 0; i < CharacterManager.players.length; i++) {
            Player player;
            if ((player = CharacterManager.players[i]) != null && player.userId != -1) {
                player.boosted = false;
                Player target;
                int direction;
                if (player instanceof ActorSprite) {
                    target = player;
                    direction = 0;
                } else {
                    target = player;
                    // Even owner ids face direction 0 and odd ones direction 2, so the two sides
                    // face each other.
                    direction = player.ownerId % 2 == 0 ? 0 : 2;
                }
                target.facing = direction;
                player.resetState();
                Player gunOwner = player;
                Weapon weapon;
                if ((weapon = Weapon.find(player.weaponId)) != null) {
                    // A positive mode overrides the weapon's kind with mode + 10 as the gun type.
                    gunOwner.gunType = weapon.kind;
                    if (gunOwner.mode > 0) {
                        gunOwner.gunType = (byte) (gunOwner.mode + 10);
                    }
                    // Starting angle is the gun's lower limit (0 when that limit is negative) when
                    // facing 0, else 180 minus the limit, which puts it in the 90 to 180 range the
                    // angle buttons use for that facing.
                    gunOwner.angle = gunOwner.facing == 0 ? Player.angleLimits[gunOwner.gunType] < 0 ? 0 : Player.angleLimits[gunOwner.gunType] : 180 - Player.angleLimits[gunOwner.gunType];
                    new StringBuffer().append("gun= ").append(gunOwner.gunType).append("my angle= ").append(gunOwner.angle).append(" ----------------------------------------------");
                    Debug.log();
                }
                player.updateSpriteByAngle();
                player.animateIdle();
                // The local player's weapon is replaced by the template of equipment card 5 after
                // its angle was computed from the previous weapon.
                if (i == myIndex) {
                    Player own = player;
                    player.weaponId = Player.cardsC[5].template.id;
                }
                player.comboCount = 0;
                player.effectTime = 0;
                player.effectType = 0;
            }
        }
        new StringBuffer().append("! training success= ").append(MyMidlet.trainingDone).append(" ---------------------------------------------");
        Debug.log();
        if (!MyMidlet.trainingDone && !offlineMode) {
            offlineMode = true;
        }
        // Chat lines stay 160 frames when UiScreen.isReady is true, 80 otherwise.
        msgDelay = UiScreen.isReady() ? 160 : 80;
        SpriteDrawer.reset();
        System.gc();
        super.show();
        GameCanvas.closeDialog();
        AirPlane plane;
        (plane = new AirPlane((byte) 0, CharacterManager.getCurrentPlayer().posY)).frame = 0;
        // targetY must be read before place moves the player up, or the landing height would be
        // the lifted one.
        targetY = CharacterManager.getCurrentPlayer().posY;
        plane.x = CharacterManager.getCurrentPlayer().posX - 30;
        plane.y = CharacterManager.getCurrentPlayer().posY - 150;
        airPlanes.addElement(plane);
        CharacterManager.getCurrentPlayer().place(CharacterManager.getCurrentPlayer().posX, CharacterManager.getCurrentPlayer().posY - 108);
        camera.lockOnLand(myIndex);
    }

    /**
     * Fixed-width bar of 50 px.
     */
    public static void drawBar(Image left, Image middle, Image right, int x, int y, Graphics g) {
        drawBar(left, middle, right, x, y, 50, g);
    }

    /**
     * Draws a bar from 15 px end caps and 15 px middle tiles. For width 50: one middle tile at 15,
     * the leftover 50 % 15 = 5 px drawn at 30 to 35, and the right cap at 35. The background
     * middle image backB is 8 px tall; the others are cut at 7 px.
     */
    public static void drawBar(Image left, Image middle, Image right, float x, float y, int width, Graphics g) {
        for (int i = 15; i <= width - 30; i += 15) {
            g.drawImage(middle, x + i, y, 0);
        }
        int rest;
        if ((rest = width % 15) > 0) {
            if (middle == backB) {
                g.drawRegion(middle, 0, 0, rest, 8, 0, x + width - 15.0F - rest, y, 0);
            } else {
                g.drawRegion(middle, 0, 0, rest, 7, 0, x + width - 15.0F - rest, y, 0);
            }
        }
        g.drawImage(left, x, y, 0);
        g.drawImage(right, x + width - 15.0F, y, 0);
    }

    /**
     * Draws the same layout as drawBar but crops every piece to the first filled pixels. For width
     * 45 and value 22.5, filled is 22: the left cap is 15 px, the middle tile at 15 shows 7 px,
     * nothing is left over and the right cap starting at 30 stays hidden, so exactly 22 px show.
     */
    public static void drawBarPartial(Image left, Image middle, Image right, float x, float y, int width, float value, Graphics g) {
        int filled = (int) value;
        int offset = 0;
        for (int i = 15; i <= width - 30; i += 15) {
            offset += 15;
            if (offset < filled) {
                g.drawRegion(middle, 0, 0, filled - offset > 15 ? 15 : filled - offset, 7, 0, x + offset, y, 0);
            }
        }
        int rest;
        if ((rest = width % 15) > 0) {
            if (middle == backB) {
                int restX;
                if ((restX = width - 15 - rest) < filled) {
                    g.drawRegion(middle, 0, 0, filled - restX > rest ? rest : filled - restX, 8, 0, x + restX, y, 0);
                }
            } else {
                int restX;
                if ((restX = width - 15 - rest) < filled) {
                    g.drawRegion(middle, 0, 0, filled - restX > rest ? rest : filled - restX, 7, 0, x + restX, y, 0);
                }
            }
        }
        if (filled > 0) {
            g.drawRegion(left, 0, 0, filled > 15 ? 15 : filled, 7, 0, x + 0.0F, y, 0);
        }
        int rightX;
        if ((rightX = width - 15) < filled) {
            g.drawRegion(right, 0, 0, filled - rightX > 15 ? 15 : filled - rightX, 7, 0, x + rightX, y, 0);
        }
    }

    /**
     * buid -1 logs the text as is; in room level 7 the name comes from CharacterManager.getName;
     * otherwise the player must be found by id, and then the line also appears in a speech bubble
     * for 90. An id that is not found adds nothing. The drop timer starts only if it was idle.
     */
    public static void addLog(int buid, String str) {
        if (buid != -1) {
            if (GameSettings.roomLevel != 7) {
                Player player;
                if ((player = CharacterManager.findById(buid)) != null) {
                    chatList.addElement(new StringBuffer().append(player.playerName).append(": ").append(str).toString());
                    (new ChallengeDialog()).show(90, player, str);
                }
            } else {
                chatList.addElement(new StringBuffer().append(CharacterManager.getName(buid)).append(": ").append(str).toString());
            }
        } else {
            chatList.addElement(str);
        }
        if (msgTimer == 0) {
            msgTimer = msgDelay;
        }
    }

    /**
     * Each frame counts the timer down; when it hits 0 with lines left, the oldest is removed and
     * the timer restarts, so lines leave one per msgDelay frames. If the list is empty the timer
     * stays at 0 until addLog starts it.
     */
    public static void updateLog() {
        if (TrainingScreen.msgTimer > 0) {
            int i = TrainingScreen.msgTimer - 1;
            TrainingScreen.msgTimer = i;
            if (i == 0 && TrainingScreen.chatList.size() > 0) {
                TrainingScreen.msgTimer = TrainingScreen.msgDelay;
                TrainingScreen.chatList.removeElementAt(0);
            }
        }
    }

    /**
     * Draws the log upward from 60 px (touch) or 40 px above the bottom, 15 px per line, oldest at
     * the bottom; with the notice shown each line gets a tiled backing as wide as its text.
     */
    public static void drawChatLog(Graphics g) {
        if (!showChatLog) {
            return;
        }
        if (chatList.size() == 0) {
            return;
        }
        for (int i = 0; i < chatList.size(); i++) {
            String str = (String) chatList.elementAt(i);
            if (GameCanvas.showNotice) {
                for (int i3 = 3; i3 < FontSet.smallFont.getWidth(str); i3 += 24) {
                    g.drawRegion(tileImage, 0, 0, 24, 15, 0, i3, (GameCanvas.height - (GameCanvas.isTouch ? 60 : 40)) - (i * 15), 0);
                }
            }
            FontSet.smallFont.drawString(g, str, 6, (GameCanvas.height - (GameCanvas.isTouch ? 60 : 40)) - (i * 15), 0);
        }
    }

    /**
     * Dispatches button ids in sequence; each id is matched by its own test, and only 1999 and the
     * 1005 refusal return early.
     */
    @Override
    public final void handleAction(int id, Object data) {
        // 12002 and 12003 are the yes and no buttons built by showConfirm; both close the dialog
        // and send the stored point, with 1 for yes and 2 for no.
        if (id == 12002) {
            GameCanvas.closeDialog();
            Point point = (Point) data;
            Network.getInstance().sendClanInvite((byte) 1, -1, point.x, point.y);
        }
        if (id == 12003) {
            Point point2 = (Point) data;
            GameCanvas.closeDialog();
            Network.getInstance().sendClanInvite((byte) 2, -1, point2.x, point2.y);
        }
        if (id == 1999) {
            stop();
            UiScreen.resetInput();
            return;
        }
        // 1 is the chat dialog's OK, 2 its cancel.
        if (id == 1) {
            sendChat();
        }
        if (id == 2) {
            GameCanvas.closeDialog();
        }
        if (id == 1001 && CharacterManager.isMyTurn()) {
            menuOpen = true;
        }
        // Skill: sent as item code 100, and the player's flags are set so the skill button stays
        // hidden and the gauge restarts from 0.
        if (id == 1002) {
            Network.getInstance().sendUseItem((byte) 100);
            CharacterManager.getMyPlayer().itemUsed = true;
            CharacterManager.getMyPlayer().pendingItem = 100;
            CharacterManager.getMyPlayer().skillPercent = 0;
            CharacterManager.getMyPlayer().skillCounter = 0;
            CharacterManager.getMyPlayer().skillActive = true;
        }
        if (id == 1003) {
            showDebug = !showDebug;
        }
        if (id == 1004) {
            director.skipTurn();
        }
        // 1006 and 1008 leave training; exitTraining does nothing until training is done.
        if (id == 1006) {
            exitTraining();
            GameCanvas.closeDialog();
        }
        if (id == 1007) {
            GameCanvas.closeDialog();
        }
        if (id == 1008) {
            exitTraining();
            GameCanvas.closeDialog();
        }
        // Leaving before training is done only shows a message; afterwards a confirm dialog offers
        // 1008 (leave) or 1007 (stay).
        if (id == 1005) {
            if (!MyMidlet.trainingDone) {
                GameCanvas.showMessage("B\u1ea1n ph\u1ea3i chi\u1ebfn th\u1eafng \u0111\u1ed1i th\u1ee7 m\u1edbi c\u00f3 th\u1ec3 ra kh\u1ecfi khu v\u1ef1c t\u1eadp luy\u1ec7n");
                return;
            }
            GameCanvas.showConfirm(Strings.exitConfirm(), new Button(Strings.yesLabel(), this, 1008, null), new Button(Strings.noLabel(), this, 1007, null));
        }
        if (id == 1010) {
            GameCanvas.closeDialog();
        }
        // Tutorial texts: 1009 shows the intro, 1011 shows the move text whose button 1012 shows
        // the shoot text, whose button 1013 closes it.
        if (id == 1009) {
            GameCanvas.showMessage(Strings.tutorialIntro(), new Button("", this, 1010, null));
        }
        if (id == 1011) {
            GameCanvas.showMessage(Strings.tutorialMove(), new Button("", this, 1012, null));
        }
        if (id == 1013) {
            GameCanvas.closeDialog();
        }
        if (id == 1012) {
            GameCanvas.showMessage(Strings.tutorialShoot(), new Button("", this, 1013, null));
        }
        if (id == 1014) {
            GameCanvas.closeDialog();
        }
        // Quits the offline match straight to the Sprites screen.
        if (id == 1015) {
            offlineMode = false;
            GameCanvas.closeDialog();
            Sprites.getInstance().show();
        }
        // Toggles between follow camera (mode 1) and free camera (mode 0); in free mode the cancel
        // button becomes the right soft key so the same action switches back.
        if (id == 1016) {
            if (Camera.mode == 1) {
                Camera.mode = 0;
                rightButton = toggleButton;
            } else {
                Camera.mode = 1;
                rightButton = null;
            }
        }
        // Asks for a background id; 1018 parses the text with Integer.parseInt, which throws
        // NumberFormatException for non-numeric input.
        if (id == 1017) {
            GameCanvas.inputDialog.init("Background id", new Button("", this, 1018, null), new Button("", this, 1019, null), 0);
            GameCanvas.inputDialog.show();
            if (GameCanvas.isTouch && Graphics.scale > 1) {
                GameCanvas.inputDialog.textField.focus();
            }
        }
        if (id == 1018) {
            GraphicsUtil.setBackground(Integer.parseInt(GameCanvas.inputDialog.textField.getText()));
            GameCanvas.closeDialog();
        }
        if (id == 1019) {
            GameCanvas.closeDialog();
        }
        // Ids 2000 to 2005 step the local player's outfit parts through fixed arrays, each counter
        // wrapping to 0 after the last entry; head and back items clear each other.
        if (id == 2000) {
            CharacterManager.players[myIndex].headItem = Player.levelWeapons[Player.tmpA];
            CharacterManager.players[myIndex].backItem = -1;
            Player.tmpA++;
            if (Player.tmpA > Player.levelWeapons.length - 1) {
                Player.tmpA = 0;
            }
        }
        if (id == 2001) {
            CharacterManager.players[myIndex].bodyItem = Player.weaponGroupA[Player.tmpB];
            Player.tmpB++;
            if (Player.tmpB > Player.weaponGroupA.length - 1) {
                Player.tmpB = 0;
            }
        }
        if (id == 2002) {
            CharacterManager.players[myIndex].legItem = Player.weaponGroupB[Player.tmpC];
            Player.tmpC++;
            if (Player.tmpC > Player.weaponGroupB.length - 1) {
                Player.tmpC = 0;
            }
        }
        if (id == 2003) {
            CharacterManager.players[myIndex].backItem = Player.weaponGroupC[Player.tmpD];
            CharacterManager.players[myIndex].headItem = -1;
            Player.tmpD++;
            if (Player.tmpD > Player.weaponGroupC.length - 1) {
                Player.tmpD = 0;
            }
        }
        if (id == 2004) {
            CharacterManager.players[myIndex].accItem = Player.weaponGroupD[Player.tmpE];
            Player.tmpE++;
            if (Player.tmpE > Player.weaponGroupD.length - 1) {
                Player.tmpE = 0;
            }
        }
        if (id == 2005) {
            CharacterManager.players[myIndex].weaponId = Player.weaponGroupE[Player.tmpF];
            Player.tmpF++;
            if (Player.tmpF > Player.weaponGroupE.length - 1) {
                Player.tmpF = 0;
            }
        }
        // Replay after a lost training: clears dynamic slots, reloads the map, shows a wait screen
        // and asks for the inventory.
        if (id == 999) {
            clearDynamicObjects();
            battle.loadMap(GameSettings.mapId);
            GameCanvas.showWaiting(Strings.pleaseWait());
            Network.getInstance().sendQueryInventory();
        }
        // Training won: marks it done, goes to the tip and Sprites screens and frees the match.
        if (id == 1000) {
            TipScreen.getInstance().show();
            MyMidlet.trainingDone = true;
            GameCanvas.closeDialog();
            Sprites.getInstance().show();
            releaseResources();
            clearDynamicObjects();
        }
        // Lists opponents for action 15001: other users with ids from -1000000 up, netState 0, not
        // NPCs, alive and on a different tint. Their buttons call back to GameCanvas.gameScreen.
        if (id == 15000) {
            MenuList targets = new MenuList("");
            for (int i = 0; i < CharacterManager.players.length; i++) {
                if (CharacterManager.players[i] != null) {
                    Player player = (Player) data;
                    if (CharacterManager.players[i].userId != player.userId && CharacterManager.players[i].userId >= -1000000 && CharacterManager.players[i].netState == 0 && !CharacterManager.players[i].isNpc && CharacterManager.players[i].hp > 0 && CharacterManager.players[i].tintLevel != player.tintLevel) {
                        targets.addElement(new Button(CharacterManager.players[i].playerName, GameCanvas.gameScreen, 15001, CharacterManager.players[i]));
                    }
                }
            }
            GameCanvas.menu.show(targets);
        }
        // Sends pair request 0 for the chosen player's slot index; 15004 and 15005 send 2 and 3
        // the same way.
        if (id == 15001) {
            Player player = (Player) data;
            Network.getInstance().sendPairRequest((byte) 0, (byte) CharacterManager.indexOf(player.userId));
            MessageBox.prepare();
        }
        // Like 15000 but only needs a living player on another tint whose netState is not 2; its
        // buttons send request 1, and only for a player still found by indexOf.
        if (id == 15002) {
            MenuList targets = new MenuList("");
            for (int i = 0; i < CharacterManager.players.length; i++) {
                if (CharacterManager.players[i] != null) {
                    Player player = (Player) data;
                    if (CharacterManager.players[i].userId != player.userId && CharacterManager.players[i].hp > 0 && CharacterManager.players[i].tintLevel != player.tintLevel && CharacterManager.players[i].netState != 2) {
                        targets.addElement(new Button(CharacterManager.players[i].playerName, GameCanvas.gameScreen, 15003, CharacterManager.players[i]));
                    }
                }
            }
            GameCanvas.menu.show(targets);
        }
        if (id == 15003) {
            Player player = (Player) data;
            int targetIndex = CharacterManager.indexOf(player.userId);
            if (targetIndex != -1) {
                Network.getInstance().sendPairRequest((byte) 1, (byte) targetIndex);
            }
            MessageBox.prepare();
        }
        if (id == 15004) {
            Player player = (Player) data;
            Network.getInstance().sendPairRequest((byte) 2, (byte) CharacterManager.indexOf(player.userId));
            MessageBox.prepare();
        }
        if (id == 15005) {
            Player player = (Player) data;
            Network.getInstance().sendPairRequest((byte) 3, (byte) CharacterManager.indexOf(player.userId));
            MessageBox.prepare();
        }
    }

    public static void resume() {
    }

    /**
     * True only when the map, players and items are all flagged ready.
     */
    public static boolean isTrainingDone() {
        if (mapReady && playersReady && itemsReady) {
            return true;
        }
        return false;
    }

    /**
     * Stores the two values in a Point that both buttons carry, x first and y second, so
     * handleAction 12002 and 12003 can send them back.
     */
    public static void showConfirm(String str, int first, int second) {
        Point point;
        (point = new Point()).y = second;
        point.x = first;
        GameCanvas.showConfirm(str, new Button(Strings.yesLabel(), 12002, point), new Button(Strings.noLabel(), 12003, point));
    }

    /**
     * Starts the super power ring at the bomb with this id, or at (0, 0) when no such bomb is
     * listed; ignored while a ring is already running. draw then grows the ring and clears
     * superPowerOn when it finishes.
     */
    public final void activateSuperPower(int bombId) {
        if (!superPowerOn) {
            superPowerOn = true;
            ringRadius = 0;
            ringSpeed = 0;
            int bombX = 0;
            int bombY = 0;
            for (int i3 = 0; i3 < timeBombs.size(); i3++) {
                TimeBomb bomb;
                if ((bomb = (TimeBomb) timeBombs.elementAt(i3)).id == bombId) {
                    bombX = bomb.x;
                    bombY = bomb.y;
                    break;
                }
            }
            new StringBuffer().append("ACTIVE SUPER POWER x= ").append(bombX).append(" y= ").append(bombY);
            Debug.log();
            ringX = bombX;
            ringY = bombY;
        }
    }

    /**
     * Puts every listed static back to a zero or null value, dropping the images, lists and
     * managers; menuState ends at 0 here rather than the -1 set by cinitclone.
     */
    public static void clears() {
        instance = null;
        ready = false;
        smallBurst = false;
        bigBurst = false;
        hitBurst = false;
        fireBurst = false;
        roarBurst = false;
        hazards = null;
        shakeY = 0;
        shakeX = 0;
        hitX = 0;
        hitY = 0;
        bombX = 0;
        bombY = 0;
        roarX = 0;
        roarY = 0;
        logoImage = null;
        boxImage0 = null;
        boxImage1 = null;
        chatImage = null;
        focusImage = null;
        zoom1 = null;
        iconImage = null;
        windLeft = null;
        windRight = null;
        moveImage = null;
        shotImage = null;
        functionImage = null;
        list1Image = null;
        barImage = null;
        zoom2 = null;
        zoom3 = null;
        angleImage0 = null;
        angleImage1 = null;
        skillImage = null;
        skillImage2 = null;
        skipImage = null;
        windMid = null;
        menuButtonImage = null;
        dayImage = null;
        iconMenu = null;
        damageImage = null;
        wImage = null;
        lImage = null;
        dImage = null;
        flImage = null;
        tileImage = null;
        expImage = null;
        smallImages = null;
        turnImage = null;
        waterImage = null;
        matWaterImage = null;
        tiles = null;
        timeBombs = null;
        buttonPos = null;
        mapReady = false;
        playersReady = false;
        itemsReady = false;
        menuState = 0;
        battle = null;
        characters = null;
        camera = null;
        quests = null;
        effectList = null;
        minimap = null;
        director = null;
        windX = 0;
        windY = 0;
        offlineMode = false;
        frameCounter = 0;
        angleImage = null;
        hpLeft = null;
        hpMid = null;
        colorA0 = null;
        colorA1 = null;
        colorA2 = null;
        colorB0 = null;
        colorB1 = null;
        colorB2 = null;
        colorC0 = null;
        colorC1 = null;
        colorC2 = null;
        backA = null;
        backB = null;
        backC = null;
        hpRight = null;
        finished = false;
        statusText = null;
        selectIndex = 0;
        myIndex = 0;
        chatList = null;
        msgTimer = 0;
        msgDelay = 0;
        showDebug = false;
        waterLevel = 0;
        lastWaterLevel = 0;
        waterStep = 0;
        viewLocked = false;
        chatIds = null;
        chatValues = null;
        overlayA = null;
        overlayB = null;
        equipSlots = null;
        equipCount = 0;
        equipActive = false;
        equipLabels = null;
        windAngle = 0;
        windPower = 0;
        byteBuf = null;
        resultGold = 0;
        resultXp = 0;
        resultCup = 0;
        resultLevel = 0;
        resultRank = 0;
        resultKills = 0;
        resultDamage = 0;
        resultType = 0;
        showClanButtons = false;
        btnImage = null;
        btnFocusImage = null;
        showChatLog = false;
    }
}
