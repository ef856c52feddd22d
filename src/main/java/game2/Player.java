/*
 * Holds one character's state for both the battle screen and the area map, and turns that state
 * into per-tick motion, input handling, network messages and drawing. Each battle tick, update()
 * eases HP, advances animations, falls through moveDown, steers autoControl players and glides the
 * player toward the synced point; updateOnMap() does the same on the area map against tile flags.
 * handleKeys() (battle) and handleKeysLate() (area) read GameCanvas.held, keyPressed and the touch
 * regions, then call the walking, aiming and charging methods. A shot runs from chargeStep or
 * aimAtTarget through releaseShot into fire and sendShot, while startShoot replays a shot that the
 * server reports. Static fields hold the images, angleLimits and partOffsets that cinitclone loads
 * and clears() nulls, plus turn flags shared by every player such as shooting, dragging and
 * cutsceneOn.
 */
package game2;

import game2.coreLG.GameCanvas;
import game2.coreLG.MyMidlet;

import javax.microedition.lcdui.Image;

public class Player {
    /**
     * Checked by isRiding, where an ActorSprite with type 2 counts as riding, and by die, where
     * types 1 and 2 record a death position instead of refreshing the client view.
     */
    public byte type;
    /**
     * Side flag set in setup from the parity of ownerId: even slots get true, so slots 0 and 2
     * share one value and 1 and 3 the other. paint compares it with the local player's value to
     * decide whether a burning player's body is drawn.
     */
    public boolean flipped;
    public boolean flag2;
    // Minimum aim angle per gun type
    public static int[] angleLimits;
    /**
     * Shared by all players. fire and startShoot raise it; while it is set, aimAtTarget,
     * chargeStep and releaseShot return at once and handleKeys starts no new charge. moveDown
     * clears it when a player falls past the bottom of the map.
     */
    public static boolean shooting;
    /**
     * recoiling and recoilTimer are set by startShoot; update then holds a stun frame for 10 ticks
     * before it restores the aim pose.
     */
    private boolean recoiling;
    private int recoilTimer;
    public boolean hidden;
    /**
     * Shared flag that fire raises; within this class only clears() lowers it.
     */
    public static boolean fired;
    public boolean frozen;
    /**
     * When false, paint returns before drawing anything. moveDown clears it when a dead entity
     * with gun type 25 or 26 explodes.
     */
    public boolean canDraw = true;
    public String nameTag;
    /**
     * Set by loadBossImages and setFinished. It stops autoControl walking in update and
     * updateOnMap, and in moveDown it stops falling unless the player is dead (state 5).
     */
    public boolean finished;
    public boolean ready;
    public int bonus;
    public static byte lastBullet;
    public static byte lastStateId;
    public int extra;
    public static Player focusPlayer;
    public ItemSlot clan;
    public static Image bongImage;
    private static Image arrowImage;
    public static Image smallImage;
    private static Image danImage;
    private static Image[] fireImages;
    public boolean hasMoved = false;
    public boolean charging;
    public boolean wasHit;
    public boolean tracking;
    public boolean aimed;
    public byte dirIndex;
    public boolean homing;
    /**
     * Position of the homing marker, drawn with sprite 1889 while mode is 5 and homing is set.
     * update moves it 8 pixels per tick toward posX, posY and clears homing once it is within 10
     * pixels on both axes.
     */
    public int homeX;
    public int homeY;
    /**
     * paintOnMap draws the target icon above this player only while the main player's targetPlayer
     * is non-null and the main player's targetIdx equals this player's ownerId.
     */
    public Player targetPlayer;
    public Npc npc;
    /**
     * Shared touch flag. While it is set, handleKeys starts no charge from the fire button, a tap
     * release fires only when some charge exists, and paintAim draws focusImage at iconX, iconY
     * and hides the reverse marker.
     */
    public static boolean dragging;
    /**
     * Consumed on tap release in handleKeys. While it is set, paintAim counts a weak charge as
     * five dots instead of none.
     */
    public static boolean pendingTap;
    public static int iconX;
    public static int iconY;
    public boolean dirty;
    public int cup;
    /**
     * World pixel position of the feet. The HP bar sits 60 px above it and the name 48 or 50 px
     * above, and the ground tests in moveDown and steerMove check this exact point.
     */
    public int posX;
    public int posY;
    /**
     * True while the player may be falling. update calls moveDown every tick while it is set, and
     * landing clears it; steerMove also sets it when the ground ahead drops away.
     */
    public boolean moving;
    private int[] stepBuf;
    /**
     * Item queued for the next shot, or -1 for none. useItem and equip set it, and fire turns most
     * values into a fixed bullet type and resets it to -1. clampAimAngle reads 20, 22 and 23 to
     * widen or pin the angle, and moveDown sends a hit on landing for 23.
     */
    public int pendingItem = -1;
    /**
     * Set together with pendingItem. While it is true, update does not clamp the player's own
     * angle with clampAngle. aimAtTarget and chargeStep then allow a two-stage charge only for
     * item 100 or an active skill.
     */
    public boolean itemUsed;
    public boolean skillActive;
    /**
     * Copies of chargeA and chargeB that sendShot records after each shot.
     */
    public float lastPowerX = 0.0F;
    public float lastPowerY = 0.0F;
    /**
     * Movement spent this turn, measured against maxEnergy. Battle walking adds 2 per tick
     * (walkStep and the glide in update) or 1 (steerMove), except on UiScreen.isBlinkReady()
     * ticks. Once energy reaches maxEnergy, walking stops and the position is sent.
     */
    public float energy = 0.0F;
    public int userId;
    /**
     * Player slot. It is compared with TrainingScreen.myIndex and CharacterManager.turnIndex for
     * ownership and turns, its parity sets flipped, and a boss (kind 3) moves the parts whose
     * ownerId is its own plus 1 and plus 2.
     */
    public byte ownerId;
    public int xu;
    /**
     * Index into angleLimits. update sets it to mode + 10 whenever mode is positive, so mode 1
     * gives 11 (limit 0) and mode 8 gives 18 (limit -45).
     */
    public byte gunType = 0;
    /**
     * pendingLand is raised when a walk starts or a stop request is accepted; moveDown turns it
     * into landed when the fall ends.
     */
    public boolean landed;
    public boolean pendingLand;
    /**
     * Deferred start of a fall: update turns it into moving and pendingLand only once
     * NetState.waiting is false.
     */
    public boolean stopRequest;
    public boolean activeFlag;
    /**
     * Two-stage charge. With chargeReady, the first stage fills chargeA, inCharge marks it done,
     * and the second stage fills chargeB; without chargeReady only chargeA is used. Each stage
     * counts up to maxPower, and fire resets both to 0.
     */
    public boolean inCharge = false;
    public boolean chargeReady = false;
    public float chargeA = 0.0F;
    public float chargeB = 0.0F;
    /**
     * Cap on both charge stages and on the touch power in aimAtTarget. sendShot casts the charges
     * to bytes, and 30 fits in one.
     */
    private int maxPower = 30;
    /**
     * Length of the aim marker vectors. update multiplies it by Debug.cos and Debug.sin and shifts
     * right 10 bits, so a trig value of 1024 gives the full 50 pixels.
     */
    private int shotRadius = 50;
    /**
     * Aim angle in degrees, counted from the right-hand horizontal. Right-facing aims stay within
     * about -45..89 and left-facing aims within about 91..225. Turning around mirrors the angle as
     * 180 - angle, so 30 becomes 150.
     */
    public int angle = 0;
    /**
     * The opposite direction, angle plus or minus 180. reverseDx and reverseDy place the second
     * aim marker along it.
     */
    public int reverseAngle = 0;
    private int aimStep = 1;
    public int aimDx;
    public int reverseDx;
    public int aimDy;
    public int reverseDy;
    /**
     * Animation step. Walking cycles it through 4 and 5, celebrating through 8 and 9, dying sets
     * 7, and the item pins in clampAimAngle set 3.
     */
    int animFrame = 5;
    private int animTick;
    /**
     * 0 faces right and 2 faces left, as faceX shows. Direction arguments also use 1 for up and 3
     * for down.
     */
    public int facing = 2;
    /**
     * When not -1, drawBody uses this facing instead of facing. updateSpriteByAngle may switch it
     * when the aim passes vertical.
     */
    public int prevFacing = -1;
    /**
     * Action code. In this code, 0 is idle, 1 walking, 2 just fired, 3 charging, 4 shot in flight
     * (startShoot), 5 dead (die), 7 celebrating, 8 dazed (startDazed), and 10 is also accepted by
     * mapWalk.
     */
    public byte state = 0;
    public int rank;
    public int maxEnergy;
    /**
     * Local control switch. handleKeys acts only when this is true and autoControl is false, or in
     * offline mode. fire clears it, and canShoot reads it.
     */
    public boolean autoAim;
    /**
     * Limits moveDown to one sendPosition when the player falls past the map.
     */
    private boolean sentMove;
    /**
     * hp is the value that is drawn. setHp stores the new value in targetHp, and updateHp moves hp
     * toward it by hpStep each tick.
     */
    public int hp;
    public int maxHp;
    public int targetHp;
    private String popText;
    public byte bulletType;
    /**
     * Power byte for the next sendShot: fire sets it to 1 and doubles it for item 2.
     */
    private byte powerLevel;
    /**
     * Stored by setMoodLevel. Rage turns on at exactly 100, and on the local player's turn update
     * walks shield toward this value.
     */
    public byte mood;
    public byte shield;
    /**
     * While this is set, the player is alive and gunType is at most 18, drawBody draws the
     * luaImage overlay before the body parts.
     */
    public boolean rage;
    /**
     * Set by items 4 and 34. While statusText is empty, paint hides a burning enemy's body, HP and
     * name, and useItem skips its final explosion for burning players.
     */
    public boolean burning;
    public boolean boosted;
    /**
     * Faster walking: walkStep uses 4, steerMove uses 2, and mapWalk always turns it on. It also
     * widens the arrival tolerance from an exact match to 2 pixels.
     */
    public boolean sprint;
    /**
     * Selects the hpRight image instead of hpMid for the HP bar fill.
     */
    public boolean highlighted;
    public boolean flashing;
    public int flashTick;
    /**
     * Self-steering. update and updateOnMap walk the player toward aimTargetX and let it glide to
     * syncX, syncY without spending energy.
     */
    public boolean autoControl;
    /**
     * Last coordinates sent. On key release a move is sent only when posX differs, or for riders
     * when either axis differs.
     */
    public short lastSentX;
    public short lastSentY;
    public String playerName;
    /**
     * Fall speed in pixels per tick. moveDown adds gravity to it each tick and moves that many
     * pixels, and landing resets it to 0; updateOnMap adds 1 per tick and caps it at 20.
     */
    private int drift;
    private int gravity;
    /**
     * Destination for autoControl walking. place, setup and landing set it to the current position
     * so the player does not walk off.
     */
    public int aimTargetX;
    public int aimTargetY;
    /**
     * Set while the player walks toward syncX, syncY. After 200 ticks update snaps the player
     * there.
     */
    boolean walkingToTarget;
    /**
     * Modes 1 and 8 ride (isRiding). Mode 2 shows displayFrame instead of spriteIndex, mode 5
     * draws the homing marker, and only mode 0 draws the gun. Any positive mode sets gunType.
     */
    public int mode;
    public byte stance;
    public byte chatStyle;
    /**
     * 1 draws sprite 1298 in place of the body. 2 draws no body, and paintSpecial draws smallImage
     * instead.
     */
    public byte specialState;
    /**
     * appearFromGround sets these. hurtTimer counts 30 ticks of sparks, and hurtOffset rises to
     * 25, the number of smallImage rows that paintSpecial reveals.
     */
    public boolean hurtFlash;
    public int hurtOffset;
    public int hurtTimer;
    /**
     * reviving with replacement: applyPending copies the replacement's parts and max HP, and until
     * then paintName shows the replacement's name.
     */
    public boolean reviving;
    public Player replacement;
    private static Image luaImage;
    /**
     * Frame lists. Each entry is a body frame, which is also a row of partOffsets, and the animate
     * methods step through these lists.
     */
    public int[] idleFrames;
    public int[] walkFrames;
    private int[] castFrames;
    private int[] atkFrames;
    private int[] flyFrames;
    public int[] specialFrames;
    private int[] stunFrames;
    /**
     * Ticks spent in the current frame list; the frame shown is frameCounter divided by the
     * calling method's interval.
     */
    public int frameCounter;
    private int thinkTimer;
    /**
     * Idle AI state for updateAi: 0 idle, 1 attack then walk, 2 angle sweep, 3 cast, 4 walk.
     */
    private int aiState;
    private int aiTimer;
    private boolean aiFlag;
    /**
     * Index of the aim pose in flyFrames when the last shot started, or -1. While recoiling,
     * update shows the stunFrames entry at the same index.
     */
    private int dazedIndex;
    /**
     * Y of the falling object for kind 5; update moves it and paintBody draws it.
     */
    private int sparkY;
    /**
     * Y of the bubble for kind 6. It starts 30 px below the map and rises 9 px per tick.
     */
    private int bubbleY;
    public static int tmpA;
    public static int tmpB;
    public static int tmpC;
    public static int tmpD;
    public static int tmpE;
    public static int tmpF;
    public static short[] levelWeapons;
    public static short[] weaponGroupA;
    public static short[] weaponGroupB;
    public static short[] weaponGroupC;
    public static short[] weaponGroupD;
    public static short[] weaponGroupE;
    /**
     * Set by setMood; moveDown treats it like finished.
     */
    private boolean endFlag;
    /**
     * Flight target for kind 3 while routing. routeStartX and routeStartY are where the flight
     * restarts after it wraps off the right edge.
     */
    int routeX;
    int routeY;
    int routeStartX;
    int routeStartY;
    boolean routing;
    private int stepDx;
    private int stepDy;
    private int scanY;
    /**
     * Extra camera drop for bullet type 43, grown 2 px per tick. update zeroes it on every tick
     * that is not a routing tick.
     */
    private int dropY;
    /**
     * Bob direction of the kind 6 bubble after it has landed.
     */
    private boolean bobUp;
    private boolean bobDown;
    int waitTicks;
    /**
     * Synced position. The glide in update and updateOnMap moves the player toward it, and
     * sendMove reports it on arrival.
     */
    public int syncX;
    public int syncY;
    /**
     * Set by appearFromSky; the drop step at the top of update consumes them.
     */
    public boolean dropping;
    public int dropTargetY;
    /**
     * Bubble arrival for kind 6. Once it is set, the bubble bobs instead of rising.
     */
    private boolean landedFlag;
    /**
     * Makes the death explosion of kinds 5 and 6 happen only once.
     */
    private boolean spawnedFx;
    /**
     * turning and turnTarget hold a remote player's aim, which update eases toward at 10 degrees
     * per tick.
     */
    public boolean turning;
    public int turnTarget;
    /**
     * Ticks an aim key has been held. From 20 on, the aim moves 2 degrees per tick instead of 1.
     */
    private int holdTicks;
    /**
     * Charge added per tick in chargeStep: 0.5 when Config.ticks is below 48, otherwise 0.25. A
     * 30-point stage therefore takes 60 or 120 ticks.
     */
    private float turnSpeed;
    /**
     * wantsOpen is set by chargeStep or by the touch fire button, so that releasing the touch
     * calls releaseShot. holdOpen is set by the AI sweep and blocks touch charging.
     */
    public boolean wantsOpen;
    public boolean holdOpen;
    /**
     * Marks a walk started by keys or the touch arrows. On release the walk ends and the position
     * is sent.
     */
    private boolean dragTap;
    /**
     * Number of ticks the touch has been down. The fire button arms only on the first one.
     */
    private int touchCount;
    /**
     * For riders, true means walking mode, where keys move in four directions, and false means
     * aiming mode. In the battle glide it marks a move in progress.
     */
    public boolean inputActive;
    /**
     * Makes walking charge energy once per tick rather than once per axis.
     */
    boolean speedHit;
    /**
     * Subtracted from the next fall step in updateOnMap and counted down each tick.
     */
    int sinkOffset;
    /**
     * Index in CharacterManager.areaPlayers of the selected target, or -1. openInteractMenu builds
     * its menu for this target.
     */
    public int targetIdx;
    public int minDist;
    public int maxDist;
    /**
     * Set while a touch arrow is held. It blocks the battle glide for the owner and costs walkStep
     * an extra 2 energy.
     */
    public boolean aggro;
    public static boolean menuOpened;
    /**
     * On the area map, this selects the white name font and makes other players skip the menu for
     * this player. It also refreshes the nearest target during the glide and sends the area move
     * on arrival.
     */
    public boolean bubbleOn;
    public boolean pinned;
    public int hudX;
    public int luong;
    /**
     * Last values passed to startShoot.
     */
    public static int sharedX;
    public static int sharedY;
    /**
     * Set after an automatic full-charge shot. While it is set, handleKeys and handleKeysLate
     * ignore input.
     */
    public static boolean cutsceneOn;
    public String bubbleTextA;
    public String bubbleTextB;
    public static int fxA;
    public static int fxB;
    public static boolean fxOnA;
    public static boolean fxOnB;
    /**
     * Rage overlay animation: frameRow steps through 4 rows of 47 px in luaImage on every second
     * draw.
     */
    private int frameCnt;
    private int frameRow;
    /**
     * Feet position that paintBody used last, one pixel below posY; stepDust spawns its dust from
     * this point.
     */
    private int drawX;
    private int drawY;
    /**
     * Part ids that index GameCanvas.partSets, or -1 for none. The constructor defaults are head
     * 0, body 1, legs 17, weapon 5, and no back or accessory.
     */
    public short headItem;
    public short bodyItem;
    public short legItem;
    public short weaponId;
    public short backItem;
    public short accItem;
    /**
     * Entity kind: 3 is a boss body, 4 a boss part that its boss moves and draws, 5 an item
     * dropped from a balloon, and 6 an item in a bubble. Other values are a normal player.
     */
    public int kind;
    private static Image thanImage;
    private static Image treoImage;
    private static Image quat1Image;
    private static Image quat2Image;
    // Per body frame: {part frame, dx, dy} for each equipment slot
    public static int[][][] partOffsets;
    public int bulletPhase;
    public boolean hasTitle;
    public byte tintLevel;
    public int headAngle;
    /**
     * Current body frame, used as the row index of partOffsets; the frame lists keep it within
     * 0..29.
     */
    public int spriteIndex;
    /**
     * Parallel tables: levelExp[i] is the experience needed for levelNames[i]. Both lookups assume
     * ascending thresholds and a levelExp at least as long as levelNames.
     */
    public static String[] levelNames;
    public static int[] levelExp;
    public short levelIcon;
    public int expPercent;
    public String levelText;
    public int levelIndex;
    public int displayFrame;
    /**
     * 18 vertical offsets that sum to 0, so a boss returns to its starting height after each
     * cycle.
     */
    private int[] bobOffsets;
    private int bobIndex;
    private static Image bongbongImage;
    private int fallSpeed;
    private int bubbleFrame2;
    private int bubbleTick;
    /**
     * Kept between 125 and 250: each walk step takes 10, and chargeRelease gives 10 back.
     */
    private int stamina;
    private int nameX;
    private static Image circleImage;
    /**
     * HP bar fill from 0 to 25, which paintHp draws as hitTimer * 27 / 25 pixels.
     */
    public int hitTimer;
    /**
     * hpChanged, together with hpBefore and popCount, drives the floating HP change drawn by
     * paintHpChange.
     */
    boolean hpChanged;
    /**
     * While set, popText is drawn rising above the player, and popTimer is its height.
     */
    private boolean nameShown;
    public int expGain;
    public int comboCount;
    private int hpDelta;
    private int popTimer;
    /**
     * HP change per tick: one twentieth of the total change, and at least 1.
     */
    private int hpStep;
    int hpBefore;
    int popCount;
    /**
     * Pixels per walk step before the sprint and UiScreen adjustments.
     */
    public byte moveSpeed;
    /**
     * Terrain probe point ahead of the feet, kept by updateTargetPath.
     */
    private int nextX;
    private int nextY;
    public int itemIndex;
    /**
     * Body tilt from the slope ahead: 0..45 when climbing and 315..359 when descending, as
     * updateTargetPath clamps it.
     */
    public int aimAngle;
    private boolean hitAnim;
    public boolean casting;
    /**
     * Sub-pixel x while walking. posX is its truncation, and paintBody draws at this value.
     */
    public float smoothX;
    private static int blinkOffset;
    private static int blinkFrame;
    private static int flameFrame;
    public static Item[][] cardGrid;
    public static Player[][] playerGrid;
    public static Item[] cardsA;
    public static Item[] cardsB;
    public static Item[] cardsC;
    public static Item[] cardsD;
    public static Item[] cardsE;
    public static Item[] cardsF;
    public static int[] cardIds;
    public static short[] levelIcons;
    /**
     * Weapon swap queued by queueWeapon; update applies it after the attack frames finish.
     */
    private boolean skillQueued;
    private short queuedWeapon;
    public int rowA;
    public int rowB;
    public String nameA;
    public String nameB;
    public short iconFrame;
    /**
     * Muzzle smoke shown for 8 ticks at effectX, effectY; paint draws frame effectTick / 2.
     */
    public boolean showEffect;
    private int effectTick;
    private int effectX;
    private int effectY;
    /**
     * Spark images shared by all players, 2 sides by 5 frames. effectRenderer cuts khoiImage into
     * 27 by 27 frames.
     */
    private static Image[][] diagImages;
    private static Image khoiImage;
    private static SpriteSheet effectRenderer;
    /**
     * Two spark slots: slot 0 drifts left and slot 1 right. A slotFrame of -1 marks a free slot.
     */
    private int[] slotX;
    private int[] slotY;
    private int[] slotFrame;
    /**
     * Plane that carries a kind 5 drop. balloonShown is set once the plane passes the player, and
     * balloonDone once it has left the screen.
     */
    private AirPlane balloon;
    private boolean balloonShown;
    private boolean balloonDone;
    public int fxX;
    public int fxY;

    // Account data of the local player (MyMidlet.myPlayer / focusPlayer) and of rows in the lists.
    public int vip;
    public byte clanRole;
    public byte status;
    public int freePoints;
    public int avengerEnergy;
    public int emotion;
    public String xuText = "";
    public String luongText = "";
    public String profileName;
    public String topInfo;
    public int topRank;
    // Room and area state set from server messages.
    public boolean isOther;
    public boolean isNpc;
    public int netState;
    public int ownerIndex = -1;
    public int pendingResult;
    public Item areaItem;
    public float velocityX;
    public float velocityY;
    public boolean flyMoving;
    public int startX;
    public int landY;
    public int pushState;
    public int reviveFrame;
    public int reviveTime;
    public boolean hitMarked;
    public boolean hitShown;
    public boolean targetSkill;
    public boolean cloneSkill;
    public boolean thunderSkill;
    public boolean disguiseSkill;
    // Area-map touch walking.
    public boolean showTapMarker;
    public boolean arrived;
    public boolean actionLocked;
    // Battle touch aiming and turn flags read by the battle screen.
    public static boolean isDraggingAim;
    public static boolean isReady;
    public static boolean aiming;
    public static boolean positionLocked;
    public boolean isDragging;
    public boolean isHolding;
    public boolean isAiming;
    public boolean isAutoAim;
    public boolean showAimMark;
    public int aimX;
    public int aimY;
    public int angleOffset;
    public int leftArrowX;
    public int leftArrowY;
    public int rightArrowX;
    public int rightArrowY;
    public boolean canSkip;
    public boolean canUseSkill;
    public int skillPercent;
    public int skillCounter;
    public boolean waitingShot;
    public boolean isVisibleOnMap;
    public boolean isActive;
    public boolean isTrapped;
    public boolean isStunned;
    public int effectTime;
    public int effectType;
    public int animTimer;

    static {
        Static.regClass(34);
        cinitclone();
    }

    /**
     * Fills the shared tables and loads the images that every player draws with. Nothing is loaded
     * lazily here, so every image below must exist when the class loads.
     */
    public static void cinitclone() {
        // Indexed by gunType (20 entries). A right-facing aim may not drop below the limit, and a
        // left-facing aim may not rise above 180 minus it. For example, gunType 3 has limit 30,
        // giving 30..89 to the right and 91..150 to the left.
        angleLimits = new int[] {
            -45, -45, -45, 30, 20, 0, -45, 1, -45, 20,
            20, 0, 0, -45, 0, 0, -45, -45, -45, 30
        };
        fired = false;
        GameCanvas.loadImage("/armytemp.png");
        bongImage = GameCanvas.loadImage("/gui2/bong.png");
        arrowImage = GameCanvas.loadImage("/gui2/arrow.png");
        smallImage = GameCanvas.loadImage("/Small/Small1299.png");
        danImage = GameCanvas.loadImage("/gui2/dan.png");
        levelWeapons = new short[] {0, 6, 11, 16, 21};
        weaponGroupA = new short[] {1, 7, 13, 43, 23, 33, 38, 47, 18, 51};
        weaponGroupB = new short[] {2, 8, 12, 42, 22, 34, 39, 46, 17, 50};
        weaponGroupC = new short[] {3, 9, 14, 44, 24, 35, 40, 48, 19, 52};
        weaponGroupD = new short[] {4, 10, 15, 45, 25, 36, 41, 49, 20, 53};
        weaponGroupE = new short[] {57, 58, 56, 55, 54, 27, 5};
        // One row per body frame (30 rows, indexes 0..29). drawBody reads slots 0 to 5 as head,
        // body, legs, gun, back and accessory. For frame 0, the head uses part frame 0 placed 9 px
        // left of and 33 px above the feet, plus that frame's own dx and dy; a left-facing body
        // mirrors the x offset.
        partOffsets = new int[][][] {
            {{0, -9, -33}, {0, -5, -8}, {0, -6, -15}, {5, -17, -24}, {0, -9, -33}, {0, -14, -20}, {0, -17, -33}},
            {{0, -9, -32}, {0, -5, -8}, {0, -6, -14}, {5, -17, -23}, {0, -9, -32}, {0, -14, -19}, {0, -17, -32}},
            {{0, -4, -33}, {1, -4, -11}, {1, -3, -16}, {3, -14, -44}, {0, -4, -34}, {0, -11, -21}, {0, -14, -44}},
            {{0, -6, -32}, {2, -7, -9}, {2, -7, -16}, {3, -16, -44}, {0, -6, -33}, {0, -13, -22}, {0, -16, -44}},
            {{0, -5, -32}, {3, -6, -9}, {3, -4, -16}, {3, -13, -44}, {0, -5, -33}, {0, -11, -22}, {0, -13, -44}},
            {{0, -6, -33}, {4, -8, -10}, {4, -7, -16}, {3, -15, -46}, {0, -6, -34}, {0, -14, -23}, {0, -15, -46}},
            {{0, -8, -33}, {5, -7, -10}, {5, -6, -17}, {3, -17, -46}, {0, -8, -34}, {0, -15, -22}, {0, -17, -46}},
            {{0, -10, -33}, {0, -6, -8}, {0, -7, -15}, {3, -19, -42}, {0, -10, -33}, {0, -15, -20}, {0, -19, -42}},
            {{1, -12, -33}, {0, -6, -8}, {0, -7, -17}, {3, -19, -44}, {1, -13, -33}, {0, -13, -20}, {0, -19, -44}},
            {{1, -12, -33}, {0, -6, -8}, {5, -6, -17}, {3, -16, -48}, {1, -13, -33}, {0, -13, -20}, {0, -16, -48}},
            {{1, -12, -33}, {0, -6, -8}, {7, -6, -19}, {1, -17, -30}, {1, -13, -33}, {0, -13, -20}, {0, -17, -33}},
            {{0, -6, -32}, {6, -7, -10}, {6, -3, -15}, {0, -15, -19}, {0, -6, -33}, {0, -14, -20}, {0, -15, -33}},
            {{1, -8, -33}, {6, -7, -10}, {7, -3, -18}, {1, -10, -27}, {1, -10, -33}, {0, -13, -19}, {0, -12, -33}},
            {{2, -12, -30}, {7, -7, -8}, {8, -3, -18}, {2, -9, -33}, {1, -12, -30}, {0, -13, -18}, {0, -12, -33}},
            {{3, -12, -31}, {7, -7, -8}, {9, -2, -23}, {3, -2, -43}, {1, -14, -31}, {0, -12, -18}, {0, -14, -43}},
            {{3, -12, -32}, {7, -7, -8}, {9, -4, -24}, {4, 2, -45}, {1, -14, -32}, {0, -11, -18}, {0, -14, -43}},
            {{0, -7, -33}, {6, -7, -10}, {5, -4, -17}, {5, -16, -28}, {0, -7, -34}, {0, -14, -22}, {0, -15, -34}},
            {{0, -7, -33}, {6, -7, -10}, {5, -3, -14}, {6, -11, -36}, {0, -7, -34}, {0, -15, -22}, {0, -12, -36}},
            {{0, -6, -31}, {6, -7, -10}, {6, -3, -14}, {0, -15, -18}, {0, -6, -32}, {0, -14, -19}, {0, -15, -31}},
            {{0, -6, -32}, {8, -3, -8}, {6, -3, -15}, {0, -15, -19}, {0, -6, -33}, {0, -14, -20}, {0, -15, -32}},
            {{0, -6, -31}, {9, -3, -7}, {6, -3, -14}, {0, -15, -18}, {0, -6, -32}, {0, -14, -19}, {0, -15, -31}},
            {{0, -6, -30}, {7, -7, -8}, {6, -3, -13}, {0, -15, -17}, {0, -6, -31}, {0, -14, -18}, {0, -15, -30}},
            {{0, -6, -32}, {8, -3, -8}, {6, -3, -15}, {0, -15, -19}, {0, -6, -33}, {0, -14, -20}, {0, -15, -32}},
            {{0, -6, -32}, {6, -7, -10}, {6, -3, -15}, {0, -17, -19}, {0, -6, -33}, {0, -14, -20}, {0, -15, -33}},
            {{1, -8, -33}, {6, -7, -10}, {7, -3, -18}, {1, -12, -26}, {1, -10, -33}, {0, -13, -19}, {0, -12, -33}},
            {{2, -12, -30}, {7, -7, -8}, {8, -3, -18}, {2, -11, -31}, {1, -12, -30}, {0, -13, -18}, {0, -12, -33}},
            {{3, -12, -31}, {7, -7, -8}, {9, -2, -23}, {3, -3, -41}, {1, -14, -31}, {0, -12, -18}, {0, -14, -43}},
            {{3, -12, -32}, {7, -7, -8}, {9, -4, -24}, {4, 2, -43}, {1, -14, -32}, {0, -11, -18}, {0, -14, -43}},
            {{0, -7, -33}, {6, -7, -10}, {5, -4, -17}, {5, -18, -29}, {0, -7, -34}, {0, -14, -22}, {0, -15, -34}},
            {{0, -7, -33}, {6, -7, -10}, {5, -3, -14}, {6, -13, -38}, {0, -7, -34}, {0, -15, -22}, {0, -12, -36}}
        };
        bongbongImage = GameCanvas.loadImage("/item/bongbong.png");
        GameCanvas.loadImage("/item/box.png");
        GameCanvas.loadImage("/item/box2.png");
        GameCanvas.loadImage("/item/boxEmpty.png");
        circleImage = GameCanvas.loadImage("/circle.png");
        // cardsF has no entries, so the repair scan in openInteractMenu finds nothing in that
        // group.
        cardsD = new Item[4];
        cardsE = new Item[7];
        cardsF = new Item[0];
    }

    /**
     * Riders skip falling in moveDown unless they are dead, use inputActive to switch between
     * walking and aiming, move in four directions, and get flame images in drawBody.
     */
    public final boolean isRiding() {
        if (mode != 1 && mode != 8) {
            if (this instanceof ActorSprite && type == 2) {
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * When a revival is pending and a replacement exists, this copies its six equipment parts and
     * max HP, refills hp and the bar (hitTimer 25), switches to mode 4 and drops the replacement.
     * With no replacement it only clears the flag.
     */
    public final void applyPending() {
        if (reviving) {
            reviving = false;
            if (replacement != null) {
                headItem = replacement.headItem;
                bodyItem = replacement.bodyItem;
                legItem = replacement.legItem;
                weaponId = replacement.weaponId;
                backItem = replacement.backItem;
                accItem = replacement.accItem;
                maxHp = replacement.maxHp;
                hp = maxHp;
                hitTimer = 25;
                mode = 4;
                replacement = null;
            }
        }
    }

    /**
     * Loads fire0 to fire3 once. drawBody indexes these four images for riders (0 and 1 in front,
     * 2 and 3 behind); until they are loaded that indexing throws, and drawBody's catch then ends
     * the draw after the body parts.
     */
    public static void loadFireImages() {
        if (fireImages == null) {
            fireImages = new Image[4];
            for (int i = 0; i < 4; i++) {
                fireImages[i] = GameCanvas.loadImage(new StringBuffer("/gui2/fire").append(i).append(".png").toString());
            }
        }
    }

    /**
     * Loads the four boss images once, then marks this player as a boss body. kind 3 makes update
     * and paintBody carry the boss parts, and finished stops autoControl walking and most falling.
     */
    public final void loadBossImages() {
        if (thanImage == null) {
            thanImage = GameCanvas.loadImage("/boss/than.png");
        }
        if (treoImage == null) {
            treoImage = GameCanvas.loadImage("/boss/treo.png");
        }
        if (quat1Image == null) {
            quat1Image = GameCanvas.loadImage("/boss/quat1.png");
        }
        if (quat2Image == null) {
            quat2Image = GameCanvas.loadImage("/boss/quat2.png");
        }
        kind = 3;
        finished = true;
        Debug.log();
    }

    /**
     * Marks a boss part. paintBody returns at once for kind 4, so the part is drawn only through
     * its boss's paintBody.
     */
    public final void setFinished() {
        finished = true;
        kind = 4;
    }

    /**
     * Idle behaviour for characters driven by the client, one call per tick. On low-end clients it
     * only plays the idle loop. Otherwise, every so often it picks an action (attack, angle sweep
     * or cast), plays it to the end and falls back to idle. Riders stay in walking mode and idle.
     */
    public final void updateAi() {
        if (Client.clientType == Client.LOW_END) {
            if (isRiding()) {
                inputActive = true;
            }
            animateIdle();
            return;
        }
        // The threshold is redrawn from Debug.random(50, 100) on every tick, so the wait until the
        // next action varies rather than being fixed when the previous action ends.
        if (aiState == 0) {
            thinkTimer++;
            if (thinkTimer > Debug.random(50, 100)) {
                if (!isRiding()) {
                    aiState = (byte) Debug.random(0, 3);
                    switch (aiState) {
                        case 1:
                            frameCounter = 0;
                            spriteIndex = atkFrames[0];
                            hitAnim = true;
                            break;
                        case 2:
                            frameCounter = 0;
                            spriteIndex = flyFrames[0];
                            angle = 250;
                            holdOpen = true;
                            aiFlag = true;
                            break;
                        case 3:
                            frameCounter = 0;
                            spriteIndex = castFrames[0];
                            casting = true;
                            break;
                        default:
                            break;
                    }
                } else {
                    aiState = 0;
                }
                thinkTimer = 0;
            }
        }
        // Per-state step. Attack (1) leads into walking (4), and walking leads into a cast (3)
        // after another random wait. The sweep (2) lowers angle by 10 per tick from 250 to 100,
        // then raises it back to 250 before returning to idle.
        if (!isRiding()) {
            switch (aiState) {
                case 0:
                    animateIdle();
                    return;
                case 1:
                    if (!hitAnim) {
                        aiState = 4;
                        animateWalk();
                        return;
                    }
                    animateAttack();
                    return;
                case 2:
                    // aiFlag marks the downward half of the sweep. updateSpriteByAngle re-poses
                    // the body each tick so the arm follows the angle.
                    if (aiFlag) {
                        if (angle > 100) {
                            angle -= 10;
                            updateSpriteByAngle();
                            return;
                        }
                        aiFlag = false;
                        return;
                    }
                    if (angle < 250) {
                        angle += 10;
                        updateSpriteByAngle();
                        return;
                    }
                    aiState = 0;
                    animateIdle();
                    holdOpen = false;
                    return;
                case 3:
                    if (!casting) {
                        aiState = 0;
                        animateIdle();
                        return;
                    }
                    animateSpecial();
                    return;
                // Walking ends on a fresh random bound, exactly like the idle wait, and then
                // starts the cast frames.
                case 4:
                    aiTimer++;
                    if (aiTimer > Debug.random(50, 100)) {
                        frameCounter = 0;
                        spriteIndex = castFrames[0];
                        casting = true;
                        aiTimer = 0;
                        aiState = 3;
                        return;
                    }
                    animateWalk();
                    break;
                default:
                    break;
            }
            return;
        }
        inputActive = true;
        animateIdle();
    }

    /**
     * Loops walkFrames, holding each frame for 3 ticks, or 6 while UiScreen.isReady(). With 5
     * frames and interval 3, the counter wraps once it passes 12, so frames 0 to 3 show for 3
     * ticks each and the last frame only at counter 12.
     */
    private void animateWalk() {
        int interval = UiScreen.isReady() ? 6 : 3;
        frameCounter++;
        if (frameCounter > (walkFrames.length - 1) * interval) {
            frameCounter = 0;
        }
        spriteIndex = walkFrames[frameCounter / interval];
        displayFrame = spriteIndex;
    }

    /**
     * Same loop over specialFrames at 4 or 8 ticks per frame; mapWalk and steerMove use it when
     * not sprinting.
     */
    private void animateRetreat() {
        int interval = UiScreen.isReady() ? 8 : 4;
        frameCounter++;
        if (frameCounter > (specialFrames.length - 1) * interval) {
            frameCounter = 0;
        }
        spriteIndex = specialFrames[frameCounter / interval];
        displayFrame = spriteIndex;
    }

    /**
     * Same loop over idleFrames at 5 or 10 ticks per frame, and the frame is also copied to
     * displayFrame for mode 2.
     */
    public final void animateIdle() {
        int interval = UiScreen.isReady() ? 10 : 5;
        frameCounter++;
        if (frameCounter > (idleFrames.length - 1) * interval) {
            frameCounter = 0;
        }
        spriteIndex = idleFrames[frameCounter / interval];
        displayFrame = spriteIndex;
    }

    /**
     * Plays castFrames once, unlike the looping animations: after length * interval ticks (12 at
     * interval 3) it clears casting and restores the aim pose from the angle.
     */
    private void animateSpecial() {
        int interval = UiScreen.isReady() ? 6 : 3;
        frameCounter++;
        if (frameCounter >= castFrames.length * interval) {
            frameCounter = 0;
            casting = false;
            updateSpriteByAngle();
            return;
        }
        spriteIndex = castFrames[frameCounter / interval];
    }

    /**
     * Plays atkFrames once, then clears hitAnim. It does not restore a pose; the caller's next
     * step picks one.
     */
    private void animateAttack() {
        int interval = UiScreen.isReady() ? 6 : 3;
        frameCounter++;
        if (frameCounter >= atkFrames.length * interval) {
            frameCounter = 0;
            hitAnim = false;
            return;
        }
        spriteIndex = atkFrames[frameCounter / interval];
    }

    /**
     * True when the current frame is an aim, special or stun pose (frames 11 to 29 in the
     * constructor's lists). Callers use it to decide whether updateSpriteByAngle may replace the
     * frame, or whether a cast must play first.
     */
    private boolean isInFrameSet() {
        for (int i = 0; i < flyFrames.length; i++) {
            if (spriteIndex == flyFrames[i]) {
                return true;
            }
        }
        for (int i = 0; i < specialFrames.length; i++) {
            if (spriteIndex == specialFrames[i]) {
                return true;
            }
        }
        for (int i = 0; i < stunFrames.length; i++) {
            if (spriteIndex == stunFrames[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Chooses the aim pose (frames 11 to 17) from the aim angle plus the slope tilt, and refreshes
     * reverseAngle. It resets frameCounter, and prevFacing may flip when the combined angle
     * crosses vertical. Angles outside -45..255 keep the current frame.
     */
    public final void updateSpriteByAngle() {
        frameCounter = 0;
        prevFacing = facing;
        // Adds a climbing tilt of 0..45 directly and treats 315..359 as a negative tilt. With
        // angle 140 and aimAngle 350, deg is 130, which falls in the band above 110 and gives
        // frame 14; the same angle on flat ground gives 13.
        int deg = angle + (aimAngle <= 45 ? aimAngle : -(360 - aimAngle));
        // Low graphics ignore the aim and use a flat pose for the side faced.
        if (Sprites.lowGraphics) {
            if (prevFacing == 0) {
                deg = 0;
            } else {
                deg = 180;
            }
        }
        // Left-facing band. Frame 17 is the steepest upward pose and 15 the most downward. Past
        // vertical (deg at most 90) the body switches to prevFacing 0 and the poses are remapped
        // below.
        if (angle <= 255 && angle >= 90) {
            if (deg > 225) {
                spriteIndex = 17;
            } else if (deg > 200) {
                spriteIndex = 16;
            } else if (deg > 170) {
                spriteIndex = 11;
            } else if (deg > 150) {
                spriteIndex = 12;
            } else if (deg > 130) {
                spriteIndex = 13;
            } else if (deg > 110) {
                spriteIndex = 14;
            } else {
                spriteIndex = 15;
                if (deg <= 90) {
                    prevFacing = 0;
                }
            }
            if (prevFacing == 0) {
                if (deg < 40) {
                    spriteIndex = 12;
                } else if (deg < 60) {
                    spriteIndex = 13;
                } else if (deg < 80) {
                    spriteIndex = 14;
                }
            }
        } else if (angle >= -45 && angle <= 89) {
            if (deg > 70) {
                spriteIndex = 15;
                if (deg > 90) {
                    prevFacing = 2;
                }
            } else if (deg > 60) {
                spriteIndex = 14;
            } else if (deg > 30) {
                spriteIndex = 13;
            } else if (deg > 10) {
                spriteIndex = 12;
            } else if (deg > -10) {
                spriteIndex = 11;
            } else if (deg > -40) {
                spriteIndex = 16;
            } else {
                spriteIndex = 17;
            }
            if (prevFacing == 2) {
                if (deg > 140) {
                    spriteIndex = 12;
                } else if (deg > 120) {
                    spriteIndex = 13;
                } else if (deg > 100) {
                    spriteIndex = 14;
                }
            }
        }
        // Keeps reverseAngle within 0..359 for angles from -180 to 359: 30 gives 210, and 200
        // gives 20.
        if (angle - 180 >= 0) {
            reverseAngle = angle - 180;
            return;
        }
        reverseAngle = angle + 180;
    }

    /**
     * Places a battle player at the start of a match and resets its turn state. The StringBuffer
     * lines only build text for Debug.log.
     */
    public final void setup(int px, int py, boolean autoControl, int facing, int maxHp, int maxEnergy) {
        new StringBuffer("INIT BOSS X= ").append(px).append(" Y= ").append(py);
        Debug.log();
        // Riders spawn 10 px lower.
        if (isRiding()) {
            py += 10;
        }
        this.autoControl = autoControl;
        this.facing = facing;
        this.flipped = ownerId % 2 == 0;
        new StringBuffer("ID BULLET = 0").append(" gun= ").append(gunType);
        Debug.log();
        // moving is set so that the next update calls moveDown and drops the player onto the
        // ground. The aim, sent and synced positions all match the spawn point, so neither
        // autoControl nor the glide walks the player away.
        moving = true;
        stopRequest = false;
        activeFlag = true;
        posX = px;
        posY = py;
        aimTargetX = px;
        aimTargetY = py;
        lastSentX = (short) posX;
        lastSentY = (short) posY;
        pendingItem = -1;
        // One entry per player in the match.
        stepBuf = new int[MatchInfo.playerCount];
        this.maxHp = maxHp;
        hp = this.maxHp;
        hpBefore = maxHp;
        new StringBuffer("MAX HP= ").append(maxHp)
                .append("--------------------------------------------------------------------");
        Debug.log();
        highlighted = false;
        this.maxEnergy = maxEnergy;
        mood = 0;
        rage = false;
        hitTimer = 25;
        syncX = posX;
        syncY = posY;
        smoothX = posX;
        hasMoved = false;
        specialState = 0;
    }

    /**
     * Teleports without other resets. Every position copy follows so the glide and autoControl
     * stay put, and moving lets the player fall to the ground from the new point.
     */
    public final void place(int px, int py) {
        posX = px;
        posY = py;
        smoothX = posX;
        aimTargetX = px;
        aimTargetY = py;
        lastSentX = (short) posX;
        lastSentY = (short) posY;
        syncX = posX;
        syncY = posY;
        moving = true;
        hasMoved = false;
    }

    /**
     * Builds the default frame lists, motion values and part ids. Each frame number in the lists
     * is a partOffsets row, so a new list must stay within 0..29.
     */
    public Player() {
        new MenuList("move cplayer");
        maxEnergy = 0;
        autoAim = false;
        sentMove = false;
        bulletType = 0;
        drift = 0;
        gravity = 1;
        walkingToTarget = false;
        idleFrames = new int[] {0, 1, 1, 0};
        walkFrames = new int[] {2, 3, 4, 5, 6};
        castFrames = new int[] {7, 8, 9, 10};
        atkFrames = new int[] {10, 9, 8, 7};
        flyFrames = new int[] {11, 12, 13, 14, 15, 16, 17};
        specialFrames = new int[] {18, 19, 20, 21, 22, 21, 20, 19};
        stunFrames = new int[] {23, 24, 25, 26, 27, 28, 29};
        frameCounter = 0;
        sparkY = 0;
        // The bubble of kind 6 starts 30 px below the map and rises into view.
        bubbleY = MapManager.mapHeight + 30;
        endFlag = false;
        routing = false;
        bobUp = true;
        bobDown = false;
        landedFlag = false;
        holdTicks = 0;
        // Charge speed, not a turn rate; see the field comment.
        turnSpeed = Config.ticks < 48 ? 0.5F : 0.25F;
        minDist = 10;
        maxDist = 40;
        new MenuList("pos");
        bulletPhase = 0;
        hasTitle = false;
        int[] walkCopy = {2, 3, 4, 5, 6};
        expPercent = 0;
        levelIndex = 0;
        // Boss bob pattern: -1 and +1 three times each with zeros between them, so the sum over 18
        // frames is 0.
        bobOffsets = new int[] {-1, 0, 0, -1, 0, 0, -1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0};
        // Random start offset into bobOffsets.
        bobIndex = Debug.random(0, 5);
        stamina = 250;
        hitTimer = 25;
        hpChanged = false;
        nameShown = false;
        hpDelta = 0;
        hpStep = 10;
        moveSpeed = 1;
        nextX = 0;
        nextY = 0;
        aimAngle = 0;
        // The rage overlay image is shared and loaded once.
        if (luaImage == null) {
            luaImage = GameCanvas.loadImage("/eff/lua.png");
        }
        initEffects();
        // Default look: part ids into GameCanvas.partSets, with -1 for no back or accessory, which
        // also selects the bare head when only a back item is worn.
        headItem = 0;
        legItem = 17;
        bodyItem = 1;
        weaponId = 5;
        backItem = -1;
        accItem = -1;
    }

    /**
     * Sets endFlag, which makes moveDown stop this player's fall unless it is dead, just as
     * finished does. The mood value itself is stored by setMoodLevel.
     */
    public final void setMood(byte mood) {
        endFlag = true;
    }

    public final void onTick(int n) {}

    /**
     * Converts a heading and speed into an integer step. y is negated because screen y grows
     * downward, and the negation happens before the shift. If speed * trig is 2560, x gets 2560 >>
     * 10 = 2 but y gets -2560 >> 10 = -3, since the arithmetic shift rounds toward minus infinity.
     */
    private static Velocity velocityFor(int angle, int speed) {
        int vx = speed * Debug.cos(Debug.normalizeAngle(angle)) >> 10;
        int vy = -(speed * Debug.sin(Debug.normalizeAngle(angle))) >> 10;
        return new Velocity(vx, vy);
    }

    /**
     * Battle tick for one player; the order of its steps matters. Three steps return early and
     * skip everything after them: the sky drop, the queued weapon swap and the boss route flight.
     * Falling and gliding come after the autoControl decision so that a walk step started this
     * tick lands in the same tick.
     */
    public void update() {
        // From appearFromGround: sparks are tried every 3rd tick on both sides, but a spark slot
        // stays busy for 5 ticks, so every second attempt finds it taken. hurtOffset climbs one
        // row per tick to 25 for paintSpecial.
        if (hurtFlash) {
            if (hurtTimer > 0) {
                if (hurtTimer % 3 == 0) {
                    spawnSparks(0, posX - 6, posY + 3);
                    spawnSparks(2, posX + 6, posY + 3);
                }
                hurtTimer--;
            }
            if (hurtOffset < 25) {
                hurtOffset++;
            }
        }
        // Vehicle modes select their own gun entry in angleLimits, as in the field comment.
        if (mode > 0) {
            gunType = (byte) (mode + 10);
        }
        // The heading points from the marker toward the player, and each tick moves the marker 8
        // px along it.
        if (mode == 5 && homing) {
            int heading;
            int dx = velocityFor(heading = Debug.atan2(posX - homeX, homeY - posY), 8).x;
            int dy = velocityFor(heading, 8).y;
            homeX += dx;
            homeY += dy;
            if (Debug.abs(homeX - posX) <= 10 && Debug.abs(homeY - posY) <= 10) {
                homing = false;
            }
        }
        // A rider in walking mode loops idle while standing or walking, and in aiming mode its
        // pose follows the angle every tick.
        if (isRiding()) {
            if (inputActive) {
                if (state == 0 || state == 1) {
                    animateIdle();
                }
            } else {
                updateSpriteByAngle();
            }
        }
        // Mode 2 draws displayFrame, and while idle it shows frame 0.
        if (mode == 2 && state == 0) {
            displayFrame = 0;
        }
        // Other players' aim turns toward turnTarget by 10 degrees per tick and snaps when it
        // would overshoot: from 30 toward 55 it goes 40, 50, then 55, and turning is cleared. The
        // pose is redrawn only from aim or stun frames, so a walk or cast in progress is not cut
        // off.
        if (CharacterManager.getMyPlayer() != this && (NetState.animateAngles || turning) && turnTarget != angle) {
            int diff;
            if ((diff = turnTarget - angle) < 0) {
                angle -= 10;
                if (angle < turnTarget) {
                    angle = turnTarget;
                    turning = false;
                }
            } else if (diff > 0) {
                angle += 10;
                if (angle > turnTarget) {
                    angle = turnTarget;
                    turning = false;
                }
            }
            if (isInFrameSet()) {
                updateSpriteByAngle();
            }
        }
        // A scripted drop only while userId is at least 2e9, falling 5px per tick. The return
        // skips all other updates until the drop lands.
        if (dropping && userId >= 2000000000 && posY != dropTargetY) {
            // Shows the idle loop during the fall, then lands on the target line and takes the aim
            // pose.
            animateIdle();
            if (posY + 5 < dropTargetY) {
                posY += 5;
            } else {
                state = 0;
                updateSpriteByAngle();
                posY = dropTargetY;
                dropping = false;
            }
            aimTargetY = posY;
            syncY = posY;
            return;
        }
        // The smoke runs 8 ticks, and paint draws frame effectTick / 2, so frames 0 to 3.
        if (!Sprites.lowGraphics && showEffect) {
            effectTick++;
            if (effectTick > 7) {
                effectTick = 0;
                showEffect = false;
            }
        }
        // Sparks advance before HP, so a spark spawned earlier this tick already moves once.
        updateMovement();
        updateHp();
        // Weapon swap: the attack frames play to the end, then weaponId and gunType change and the
        // cast starts. Each return skips all later steps, so the player neither walks nor falls
        // during the swap.
        if (skillQueued) {
            int interval = UiScreen.isReady() ? 6 : 3;
            frameCounter++;
            if (frameCounter >= atkFrames.length * interval) {
                frameCounter = 0;
                skillQueued = false;
                casting = true;
                weaponId = queuedWeapon;
                gunType = Weapon.find(weaponId).kind;
                return;
            }
            spriteIndex = atkFrames[frameCounter / interval];
            return;
        }
        // On the local player's turn the shield rises 2 per tick toward mood and never passes it:
        // mood 5 from 0 goes 2, 4, then 5.
        if (CharacterManager.turnIndex == TrainingScreen.myIndex) {
            if (shield < mood) {
                shield += 2;
            }
            if (shield > mood) {
                shield = mood;
            }
        }
        // A dying boss sinks 3 px per tick and spawns a random explosion every 5 game ticks. Each
        // tick it hangs its parts 50 px below itself plus the current bob, with ownerId+1 20 px to
        // the left and ownerId+2 20 px to the right.
        if (kind == 3) {
            if (state == 5) {
                posY += 3;
                moving = false;
                if (GameCanvas.gameTick % 5 == 0) {
                    new Explosion(Debug.random(posX - 50, posX + 50), Debug.random(posY - 40, posY), (byte) 0);
                }
            }
            for (int i = 0; i < CharacterManager.players.length; i++) {
                if (CharacterManager.players[i] != null) {
                    if (CharacterManager.players[i].kind == 4) {
                        if (CharacterManager.players[i].ownerId == ownerId + 1) {
                            CharacterManager.players[i].posX = posX - 20;
                            CharacterManager.players[i].posY = posY + 50 + bobOffsets[bobIndex];
                        }
                        if (CharacterManager.players[i].ownerId == ownerId + 2) {
                            CharacterManager.players[i].posX = posX + 20;
                            CharacterManager.players[i].posY = posY + 50 + bobOffsets[bobIndex];
                        }
                    }
                    if (CharacterManager.players[i].ownerId == ownerId + 2) {
                        CharacterManager.players[i].posX = posX + 20;
                        CharacterManager.players[i].posY = posY + 50 + bobOffsets[bobIndex];
                    }
                }
            }
        }
        // Balloon drop: balloonShown is set once the plane passes the player's x. When the plane
        // is 100 px left of the camera, it is removed and the camera returns to the player whose
        // turn it is.
        if (kind == 5) {
            if (balloon != null) {
                if (balloon.x < posX) {
                    balloonShown = true;
                }
                if (balloon.x < Camera.camX - 100) {
                    GameCanvas.gameScreen.airPlanes.removeElement(balloon);
                    balloon = null;
                    balloonDone = true;
                    TrainingScreen.camera.lockOnLand(CharacterManager.turnIndex);
                }
            }
            if (!balloonDone) {
                if (balloon == null && balloonShown) {
                    TrainingScreen.camera.lockOnLand(CharacterManager.turnIndex);
                } else {
                    TrainingScreen.camera.panTo(posX, posY);
                }
                // The item falls with speed growing by 1 each tick (1, 2, 3 ... px) until the next
                // step would pass posY, then lands exactly on posY and explodes.
                if (balloonShown && sparkY < posY) {
                    fallSpeed++;
                    if (sparkY + fallSpeed > posY) {
                        fallSpeed = 0;
                        sparkY = posY;
                        new Explosion(posX, sparkY, (byte) 1);
                    } else {
                        sparkY += fallSpeed;
                    }
                }
            }
            if (state == 5 && !spawnedFx) {
                spawnedFx = true;
                new Explosion(posX, posY, (byte) 1);
            }
        }
        // Bubble: it rises 9 px per tick from below the map. Once it reaches posY it is pinned
        // there while fallSpeed counts up, and after 41 such ticks it lands and the camera
        // returns. After landing it bobs between 3 px above and 3 px below posY, 1 px per tick.
        if (kind == 6) {
            moving = false;
            if (!landedFlag) {
                bubbleY -= 9;
                TrainingScreen.camera.panTo(posX, bubbleY);
                if (bubbleY < posY) {
                    fallSpeed++;
                }
                if (bubbleY < posY) {
                    bubbleY = posY;
                    if (fallSpeed > 40) {
                        landedFlag = true;
                        TrainingScreen.camera.lockOnLand(CharacterManager.turnIndex);
                    }
                }
            } else {
                if (bobUp) {
                    bubbleY--;
                }
                if (bobDown) {
                    bubbleY++;
                }
                if (bubbleY < posY - 3) {
                    bobDown = true;
                    bobUp = false;
                }
                if (bubbleY > posY + 3) {
                    bobDown = false;
                    bobUp = true;
                }
            }
            if (state == 5 && !spawnedFx) {
                spawnedFx = true;
                new Explosion(posX, posY, (byte) 1);
            }
        }
        // Holds the recoil stun pose matching the aim pose the shot started from, then after 10
        // ticks restores the aim pose.
        if (recoiling) {
            recoilTimer++;
            if (dazedIndex != -1) {
                spriteIndex = stunFrames[dazedIndex];
            }
            if (recoilTimer == 10) {
                recoilTimer = 0;
                recoiling = false;
                updateSpriteByAngle();
            }
        }
        // Bullet type 43 makes the camera follow a point that sinks 2 px per tick below the
        // player.
        if (bulletType == 43) {
            dropY += 2;
            TrainingScreen.camera.panTo(posX, posY + dropY);
        }
        // Boss route flight at 5 px per tick along velocityFor. Past the right edge of the map it
        // restarts at x -100 from the route start. Within 2 px of the target it snaps there, scans
        // down to the first blocked pixel into scanY, ends routing and triggers the director and a
        // screen blink. The return skips the state animations and falling.
        if (routing && kind == 3) {
            int speed = 5;
            if (posX >= MapManager.mapWidth) {
                posX = -100;
                routeX = routeStartX;
                routeY = routeStartY;
                dropY = 0;
            }
            int distX = routeX - posX;
            int heading = Debug.atan2(distX, posY - routeY);
            facing = distX < 0 ? 2 : 0;
            stepDx = velocityFor(heading, speed).x;
            stepDy = velocityFor(heading, speed).y;
            posX += stepDx;
            posY += stepDy;
            if (posX < routeX + 2 && posX >= routeX - 2 && posY < routeY + 2 && posY >= routeY - 2) {
                posX = routeX;
                posY = routeY;
                scanY = routeY;
                while (!TrainingScreen.battle.isBlocked(posX, scanY) && scanY < MapManager.mapHeight) {
                    scanY++;
                }
                bulletType = -1;
                routing = false;
                TrainingScreen.director.tick += 2;
                GameCanvas.blinkTimer = 20;
                GameCanvas.shakeOffset = 0;
                GameCanvas.needsRedraw = true;
            }
            smoothX = posX;
            return;
        }
        dropY = 0;
        // State 7 loops animFrame through 8 and 9, one step every 5 ticks. State 8 (dazed) lasts
        // 26 ticks, then dies if HP is gone or goes back to idle.
        switch (state) {
            case 7:
                animTick++;
                if (animTick > 4) {
                    animFrame++;
                    if (animFrame == 10) {
                        animFrame = 8;
                    }
                    animTick = 0;
                }
                break;
            case 8:
                animTick++;
                if (animTick > 25) {
                    if (hp <= 0) {
                        die();
                        break;
                    }
                    state = 0;
                    updateSpriteByAngle();
                    animTick = 0;
                }
                break;
            default:
                break;
        }
        // While walking, smoothX keeps the fraction that steerMove and the glide add; at all other
        // times it follows posX.
        if (state != 1) {
            smoothX = posX;
        }
        // Marker offsets for the aim and its opposite. With a trig value of 1024 at angle 90,
        // aimDx is 0 and aimDy 50, so paintAim draws the marker at posY - 61.
        aimDx = shotRadius * Debug.cos(angle) >> 10;
        aimDy = shotRadius * Debug.sin(angle) >> 10;
        reverseDx = shotRadius * Debug.cos(reverseAngle) >> 10;
        reverseDy = shotRadius * Debug.sin(reverseAngle) >> 10;
        Debug.cos(angle);
        Debug.sin(angle);
        Debug.cos(angle);
        Debug.sin(angle);
        // autoControl: the player stops once it reaches the aim target (exactly, or within 2 px
        // when sprinting) and otherwise walks one steerMove step toward aimTargetX while standing
        // on ground. With x matched, it jumps to aimTargetY.
        if (autoControl && !isRiding() && !finished) {
            if ((Debug.abs(aimTargetX - posX) == 0 && !sprint || Debug.abs(posX - aimTargetX) <= 2 && sprint)
                    && (Debug.abs(aimTargetY - posY) == 0 && !sprint || Debug.abs(aimTargetY - posY) <= 2 && sprint)
                    && (walkingToTarget || state == 1 || state == 0)) {
                state = 0;
                animateIdle();
            }
            if (aimTargetX < posX && !moving) {
                steerMove(2);
            } else if (aimTargetX > posX && !moving) {
                steerMove(0);
            }
            if (aimTargetX == posX && aimTargetY != posY && state == 0 && !moving) {
                posY = aimTargetY;
            }
        }
        // A stop requested while the network was waiting starts the fall once the network is free.
        if (stopRequest && !NetState.waiting) {
            moving = true;
            stopRequest = false;
            pendingLand = true;
        }
        if (moving) {
            moveDown();
        }
        // Only the owning player clamps its own angle, and only while no item has changed the aim
        // rules.
        if (!itemUsed && ownerId == TrainingScreen.myIndex) {
            clampAngle();
        }
        // The lucky sparkle lasts 20 ticks, with an explosion of type 10 near the body every other
        // game tick.
        if (flashing) {
            flashTick++;
            if (flashTick == 20) {
                flashTick = 0;
                flashing = false;
                GameCanvas.needsRedraw = true;
            }
            if (GameCanvas.gameTick % 2 == 0) {
                new Explosion(Debug.random(posX - 10, posX + 10), Debug.random(posY - 20, posY + 2), (byte) 10);
            }
        }
        // Arrival and glide toward syncX, syncY. Non-riders only test arrival. Riders glide when
        // they are the touch-driven local player not holding an on-screen arrow (menuState 5 or 6)
        // and not aggro, or when autoControl is set.
        if (state == 1 || routing) {
            if (!isRiding()) {
                if ((Debug.abs(posX - syncX) == 0 && !sprint || Debug.abs(posX - syncX) <= 2 && sprint)
                        && (Debug.abs(posY - syncY) == 0 && !sprint || Debug.abs(posY - syncY) <= 2 && sprint)
                        && walkingToTarget) {
                    walkingToTarget = false;
                    state = 0;
                    new StringBuffer("DA TOI NOI DA TOI NOI DA TOI NOI x= ").append(posX).append("y = ").append(posY);
                    Debug.log();
                    Client.refreshView();
                }
            } else if (GameCanvas.isTouch && ownerId == MyMidlet.myPlayer.ownerId && TrainingScreen.menuState != 5
                    && TrainingScreen.menuState != 6 && !aggro || autoControl) {
                // Step per tick is moveSpeed, or 4 when sprinting, halved while UiScreen.isReady()
                // but never below 1.
                float step = moveSpeed;
                if (sprint) {
                    step = 4.0F;
                }
                if (UiScreen.isReady() && (step /= 2.0F) < 1.0F) {
                    step = 1.0F;
                }
                speedHit = false;
                // Moves smoothX toward syncX one step per tick and snaps it when within a step:
                // from 100 toward 110 at step 3 it goes 103, 106, 109, then 110. Each moving tick
                // costs 2 energy once (speedHit), and the move stops when energy reaches
                // maxEnergy.
                if (Math.abs(syncX - smoothX) <= step) {
                    smoothX = syncX;
                } else if (syncX - smoothX > step) {
                    if (energy < maxEnergy) {
                        if (!speedHit) {
                            speedHit = true;
                            if (!UiScreen.isBlinkReady()) {
                                energy += 2.0F;
                            }
                        }
                        smoothX += step;
                        steer(0);
                        inputActive = true;
                    }
                } else if (syncX - smoothX < step && energy < maxEnergy) {
                    if (!speedHit) {
                        speedHit = true;
                        if (!UiScreen.isBlinkReady()) {
                            energy += 2.0F;
                        }
                    }
                    smoothX -= step;
                    steer(2);
                    inputActive = true;
                }
                // Same rule on the y axis, moving posY directly and keeping aimTargetY with it so
                // autoControl does not pull back.
                if (Math.abs(syncY - posY) <= step) {
                    posY = syncY;
                    aimTargetY = posY;
                } else if (syncY - posY > step) {
                    if (energy < maxEnergy) {
                        if (!speedHit) {
                            speedHit = true;
                            if (!UiScreen.isBlinkReady()) {
                                energy += 2.0F;
                            }
                        }
                        posY = (int) (posY + step);
                        aimTargetY = posY;
                        steer(facing);
                        inputActive = true;
                    }
                } else if (syncY - posY < step && energy < maxEnergy) {
                    if (!speedHit) {
                        speedHit = true;
                        if (!UiScreen.isBlinkReady()) {
                            energy += 2.0F;
                        }
                    }
                    steer(facing);
                    aimTargetY = posY;
                    posY = (int) (posY - step);
                    inputActive = true;
                }
                // The truncated glide position becomes the drawn and collision position.
                posX = (int) smoothX;
                // The glide ends when the sync point is reached or, for the local player, when
                // energy is used up. The sync point then becomes the current position, and the
                // local player sends it unless a direction key is still held and the touch has not
                // ended.
                if ((posX == syncX && posY == syncY || energy >= maxEnergy && ownerId == MyMidlet.myPlayer.ownerId)
                        && !frozen) {
                    syncX = posX;
                    syncY = posY;
                    routing = false;
                    new StringBuffer("|||||||||||||||| send move ?????? ").append(posX).append(" ").append(posY);
                    Debug.log();
                    if (ownerId == MyMidlet.myPlayer.ownerId && (!GameCanvas.held[2] && !GameCanvas.held[4]
                            && !GameCanvas.held[6] && !GameCanvas.held[8] || GameCanvas.touchEnded)) {
                        Network.getInstance().sendMove((short) CharacterManager.getMyPlayer().syncX,
                                (short) CharacterManager.getMyPlayer().syncY);
                    }
                    state = 0;
                    if (GameCanvas.isTouch) {
                        inputActive = false;
                    }
                }
            }
        }
        // Attack and cast frames run here when set elsewhere, after movement so that they override
        // the walk frame.
        if (hitAnim) {
            animateAttack();
        }
        if (casting) {
            animateSpecial();
        }
        // A walk toward the sync point that has not arrived after 200 ticks is finished by
        // teleporting there.
        if (walkingToTarget) {
            waitTicks++;
            if (waitTicks == 200) {
                waitTicks = 0;
                posX = syncX;
                posY = syncY;
                waitTicks = 0;
                walkingToTarget = false;
                Client.refreshView();
            }
        }
    }

    /**
     * Faces left (2) or right (0), mirroring the angle when the side changes, so 30 facing right
     * becomes 150. It does nothing while charging (state 3), so the aim cannot flip mid-charge;
     * other direction values only copy facing into prevFacing.
     */
    void steer(int direction) {
        if (state != 3) {
            prevFacing = facing;
            if (direction == 2) {
                if (facing != 2) {
                    angle = 180 - angle;
                }
                facing = 2;
                return;
            }
            if (direction == 0) {
                if (facing != 0) {
                    angle = 180 - angle;
                }
                facing = 0;
            }
        }
    }

    /**
     * Faces right when aimX lies to the right, otherwise left, and sets prevFacing to match so
     * drawBody agrees.
     */
    public final void faceX(int aimX) {
        if (posX < aimX) {
            prevFacing = 0;
            facing = 0;
            return;
        }
        prevFacing = 2;
        facing = 2;
    }

    /**
     * Keeps the angle inside the gun's limit on the side faced; gun types above 18 are left alone.
     * With gunType 3 (limit 30), facing left, angle 170 becomes 150; facing right, angle 10
     * becomes 30.
     */
    public final void clampAngle() {
        if (gunType > 18) {
            return;
        }
        if (facing == 2 && angle > 180 - angleLimits[gunType]) {
            angle = 180 - angleLimits[gunType];
        }
        if (facing == 0 && angle < angleLimits[gunType]) {
            angle = angleLimits[gunType];
        }
    }

    /**
     * Full aim range for key aiming: the gun limit on one end and just short of vertical on the
     * other. With gunType 0 (limit -45), right-facing aims stay within -45..89 and left-facing
     * within 91..225.
     */
    private void clampAngleRange() {
        if (facing == 2) {
            if (angle > 180 - angleLimits[gunType]) {
                angle = 180 - angleLimits[gunType];
            }
            if (angle < 91) {
                angle = 91;
            }
        }
        if (facing == 0) {
            if (angle < angleLimits[gunType]) {
                angle = angleLimits[gunType];
            }
            if (angle > 89) {
                angle = 89;
            }
        }
    }

    /**
     * Items widen or pin the angle. Item 20 allows 180..225 on the left and -45..0 on the right;
     * 22 pins the angle straight up; 23 pins it straight down.
     */
    public final void clampAimAngle() {
        if (itemUsed) {
            if (facing == 2) {
                if (pendingItem == 20) {
                    if (angle > 225) {
                        angle = 225;
                    }
                    if (angle < 180) {
                        angle = 180;
                    }
                } else if (pendingItem == 22) {
                    if (angle != 91) {
                        angle = 91;
                        animFrame = 3;
                    }
                } else if (pendingItem == 23) {
                    angle = 269;
                } else {
                    clampAngleRange();
                }
            }
            // A left-facing player has had its item rule or range applied above and returns here;
            // only right-facing players go on to the right-side item rules.
            if (facing != 0) {
                return;
            }
            if (pendingItem == 20) {
                if (angle > 0) {
                    angle = 0;
                }
                if (angle < -45) {
                    angle = -45;
                }
                return;
            }
            if (pendingItem == 22) {
                if (angle != 89) {
                    angle = 89;
                    animFrame = 3;
                }
                return;
            }
            if (pendingItem == 23) {
                angle = -89;
                return;
            }
        }
        // Reached with no item in use, or facing right with an item that has no special rule.
        clampAngleRange();
    }

    /**
     * One fall tick. Riders fall only when dead. Finished players stop falling unless dead; for
     * gun types 25 and 26 death instead explodes and hides the body. Below the map plus 200 px the
     * player stops falling and reports its position once.
     */
    public final void moveDown() {
        if (isRiding() && state != 5) {
            return;
        }
        if (finished || endFlag) {
            if (gunType == 25 || gunType == 26) {
                moving = false;
                pendingLand = false;
                if (state == 5) {
                    new Explosion(posX, posY, (byte) 1);
                    canDraw = false;
                }
                return;
            }
            if (state != 5) {
                moving = false;
                pendingLand = false;
                return;
            }
        }
        // While UiScreen.isReady(), gravity is added only on isBlinkReady() ticks, so falls
        // accelerate more slowly.
        if (posY <= MapManager.mapHeight + 200) {
            if (UiScreen.isReady() && UiScreen.isBlinkReady() || !UiScreen.isReady()) {
                drift += gravity;
            }
            int nextPosY;
            int distance = Math.abs((nextPosY = posY + drift) - posY);
            // Tests ground before each 1 px step, so the player stops on the first blocked pixel
            // rather than passing through thin ground. The loop runs drift + 1 times: drift 3
            // checks four points and can move 4 px, and even drift 0 moves 1 px.
            for (int i = 0; i <= distance; i++) {
                if (TrainingScreen.battle.isBlocked(posX, posY)) {
                    drift = 0;
                    moving = false;
                    if (pendingLand) {
                        landed = true;
                        pendingLand = false;
                    }
                    aimTargetY = posY;
                    boolean enabled = Sprites.loaded;
                    if (state != 1) {
                        int landX = posX;
                        int landY = posY;
                        int originX = landX;
                        Player self = this;
                        byte localId = TrainingScreen.myIndex;
                    }
                    // Landing after item 23 (aim pinned straight down) reports a hit at the
                    // landing point, but only for the local player's own slot on an active turn
                    // while the network is free.
                    if (ownerId == TrainingScreen.myIndex && state != 1 && !NetState.waiting && activeFlag
                            && pendingItem == 23) {
                        CharacterManager characters = TrainingScreen.characters;
                        CharacterManager.sendHit(ownerId, (short) posX, (short) posY);
                    }
                    return;
                }
                posY++;
            }
        } else {
            // Fell past the map: the shot flag drops, and pendingLand becomes landed with one
            // sendPosition from the owner unless the player is dead.
            shooting = false;
            if (pendingLand) {
                landed = true;
                pendingLand = false;
                if (state != 5 && TrainingScreen.myIndex == ownerId && !sentMove) {
                    Network.getInstance().sendPosition((short) posX, (short) posY);
                    sentMove = true;
                }
                moving = false;
            }
            aimTargetY = posY;
            if (state != 1) {
                int landX = posX;
                int landY = posY;
                int originX = landX;
                Player self = this;
                byte localId = TrainingScreen.myIndex;
            }
        }
        boolean loading = MapManager.loading;
    }

    /**
     * Touch aiming by pull distance. The pointer, in world coordinates, is measured from the aim
     * centre (3 px left of and 12 px above the feet); power is that distance minus half the circle
     * image width, clamped to 0..maxPower. With a 100 px circle, a pointer 70 px away gives 20 and
     * one 90 px away gives 30.
     */
    public final void aimAtTarget() {
        int circleSize;
        if (circleImage != null) {
            circleSize = Graphics.imageWidth(circleImage);
        } else {
            circleSize = 100;
        }
        int x = posX - 3;
        int y = posY - 12;
        if (GameCanvas.pointerX + Camera.camX < x) {
            facing = 0;
        } else {
            facing = 2;
        }
        int touchX = GameCanvas.pointerX + Camera.camX;
        int touchY = GameCanvas.pointerY + Camera.camY;
        int distance;
        int power;
        // A pointer inside the circle gives negative power, which is clamped to 0.
        if ((power = (distance = (int) Math.sqrt((x - touchX) * (x - touchX) + (y - touchY) * (y - touchY)))
                - (circleSize >> 1)) < 0) {
            power = 0;
        }
        if (power > maxPower) {
            power = maxPower;
        }
        if (!isInFrameSet()) {
            casting = true;
        }
        if (shooting) {
            return;
        }
        GameCanvas.keyPressed[12] = false;
        GameCanvas.keyPressed[13] = false;
        // The first call with power above 1 enters the charging state and picks the bullet. A
        // two-stage charge (chargeReady) needs ItemCheck approval, and after an item only item 100
        // or an active skill still allows it.
        if (state != 3 && power > 1) {
            state = 3;
            selectBulletType();
            if (!itemUsed) {
                chargeReady = ItemCheck.canUse(bulletType);
            } else if (pendingItem == 100) {
                chargeReady = ItemCheck.canUse(bulletType);
            } else if (skillActive) {
                chargeReady = ItemCheck.canUse(bulletType);
            } else {
                chargeReady = false;
            }
            Debug.log();
            return;
        }
        // Later calls write the pull distance into the stage being charged, chargeA or chargeB,
        // instead of accumulating.
        if (!chargeReady) {
            chargeA = power;
            return;
        }
        if (!inCharge) {
            chargeA = power;
            return;
        }
        chargeB = power;
    }

    /**
     * One tick of holding fire. Charge grows by turnSpeed per tick. The first ticks raise chargeA
     * past 1 and the next call enters state 3; a single stage then fires by itself at maxPower,
     * while a two-stage charge fills chargeA, sets inCharge, then fills chargeB and fires.
     * wantsOpen lets a touch release call releaseShot.
     */
    private void chargeStep() {
        if (state == 1) {
            return;
        }
        wantsOpen = true;
        if (!isInFrameSet()) {
            casting = true;
        }
        if (shooting) {
            return;
        }
        GameCanvas.keyPressed[12] = false;
        GameCanvas.keyPressed[13] = false;
        // Entering the charge needs chargeA above 1 already: at 0.5 per tick, three ticks reach
        // 1.5 and the fourth call switches to state 3 and stops the director.
        if (state != 3 && chargeA > 1.0F) {
            state = 3;
            selectBulletType();
            if (!itemUsed) {
                chargeReady = ItemCheck.canUse(bulletType);
            } else if (pendingItem == 100) {
                chargeReady = ItemCheck.canUse(bulletType);
            } else if (skillActive) {
                chargeReady = ItemCheck.canUse(bulletType);
            } else {
                chargeReady = false;
            }
            TrainingScreen.director.stop();
            Debug.log();
            return;
        }
        // A single stage fires itself at full power. cutsceneOn then blocks input in handleKeys
        // until something clears it.
        if (!chargeReady) {
            chargeA += turnSpeed;
            if (chargeA >= maxPower) {
                fire();
                if (ItemCheck.canUse(bulletType)) {
                    chargeReady = true;
                }
                UiScreen.resetInput();
                cutsceneOn = true;
                return;
            }
        } else if (!inCharge) {
            // The first stage of a two-stage charge stops at full and waits for the second.
            chargeA += turnSpeed;
            if (chargeA >= maxPower) {
                inCharge = true;
                return;
            }
        } else {
            // The second stage fires at full and ends the two-stage charge.
            chargeB += turnSpeed;
            if (chargeB >= maxPower) {
                fire();
                inCharge = false;
                UiScreen.resetInput();
                cutsceneOn = true;
            }
        }
    }

    /**
     * Fire key or touch release. A single-stage charge fires if it is above 1 in state 3 and
     * otherwise resets. A two-stage charge uses two releases: the first ends stage one (inCharge),
     * and the second fires once chargeB is above 1. Outside state 3 both charges reset.
     */
    public final void releaseShot() {
        if (shooting) {
            return;
        }
        if (!chargeReady) {
            if (chargeA > 1.0F && state == 3) {
                state = 2;
                fire();
                TrainingScreen.director.stop();
                UiScreen.resetInput();
                return;
            }
            chargeA = 0.0F;
            return;
        }
        if (state == 3) {
            if (!inCharge) {
                inCharge = true;
                return;
            }
            if (chargeB > 1.0F) {
                state = 2;
                fire();
                TrainingScreen.director.stop();
                inCharge = false;
                UiScreen.resetInput();
                return;
            }
        } else {
            chargeA = 0.0F;
            chargeB = 0.0F;
        }
    }

    /**
     * Four-way walking used by handleKeysLate for riders on the area map, 3 px per call. x stays
     * within 10 px of the TileMap.cols edges and y within 0..TileMap.rows - 50. The sync point
     * follows each step, so the glide in updateOnMap does not pull back.
     */
    private void startCharge(int direction) {
        Camera.shake();
        if (GameCanvas.currentScreen == GameCanvas.gameScreen && this == CharacterManager.getMainPlayer()) {
            GameCanvas.gameScreen.stillTicks = 0;
            TrainingScreen.camera.lockOnLand(CharacterManager.turnIndex);
        }
        // moveSpeed stays at 3 after this call.
        moveSpeed = 3;
        MapScreen.characters.idleTicks = 0;
        Player current = CharacterManager.getMainPlayer();
        MapScreen mapScreen = GameCanvas.mapScreen;
        current.targetIdx = MapScreen.findNearestTarget();
        if (isInFrameSet() && sprint && !hitAnim) {
            hitAnim = true;
            spriteIndex = atkFrames[0];
        }
        if (hitAnim) {
            updateTargetPath();
            return;
        }
        updateTargetPath();
        if (state != 3) {
            prevFacing = facing;
            if (direction == 2) {
                if (facing != 2) {
                    angle = 180 - angle;
                }
                facing = 2;
            } else if (direction == 0) {
                if (facing != 0) {
                    angle = 180 - angle;
                }
                facing = 0;
            }
        }
        // A step from idle, just fired or dazed starts walking; charging (state 3) blocks both the
        // turn and the step.
        if (state == 0 || state == 2 || state == 8) {
            state = 1;
            animFrame = 4;
        }
        if (frozen) {
            return;
        }
        if (state == 1) {
            if (ownerId == MapScreen.selectIndex) {
                stamina -= 10;
                if (stamina < 125) {
                    stamina = 125;
                }
            }
            if (!pendingLand) {
                pendingLand = true;
            }
            // Up and down (1 and 3) move posY directly; left and right move smoothX so fractions
            // carry between steps.
            float step = moveSpeed;
            if (direction == 2) {
                smoothX -= step;
            } else if (direction == 0) {
                smoothX += step;
            } else if (direction == 1) {
                posY = (int) (posY - step);
            } else if (direction == 3) {
                posY = (int) (posY + step);
            }
            if (smoothX < 10.0F) {
                smoothX = 10.0F;
            }
            if (smoothX > TileMap.cols - 10) {
                smoothX = TileMap.cols - 10;
            }
            if (posY < 0) {
                posY = 0;
            }
            if (posY > TileMap.rows - 50) {
                posY = TileMap.rows - 50;
            }
            posX = (int) smoothX;
            syncX = posX;
            syncY = posY;
        }
    }

    /**
     * Battle walking for riders in four directions, one call per held key per tick. It costs
     * energy, stops at the map margins and sends the position once energy runs out. On touch
     * devices a held direction key returns before the step, and movement comes from the glide in
     * update instead.
     */
    private void walkStep(int direction) {
        if (this == CharacterManager.getMyPlayer()) {
            GameCanvas.gameScreen.stillTicks = 0;
            TrainingScreen.camera.lockOnLand(CharacterManager.turnIndex);
        }
        GameCanvas.keyPressed[5] = false;
        TrainingScreen.characters.idleTicks = 0;
        if (hitAnim) {
            updateTargetPath();
            return;
        }
        updateTargetPath();
        if (state != 3) {
            prevFacing = facing;
            if (direction == 2) {
                if (facing != 2) {
                    angle = 180 - angle;
                }
                facing = 2;
            } else if (direction == 0) {
                if (facing != 0) {
                    angle = 180 - angle;
                }
                facing = 0;
            }
        }
        // Touch devices stop here when a direction key is held, after the facing has already been
        // updated.
        if (GameCanvas.isTouch && (GameCanvas.held[2] || GameCanvas.held[4] || GameCanvas.held[6]
                || GameCanvas.held[8])) {
            return;
        }
        if (state == 0 || state == 2 || state == 8) {
            state = 1;
            animFrame = 4;
        }
        if (frozen) {
            return;
        }
        if (state == 1) {
            if (ownerId == TrainingScreen.myIndex) {
                stamina -= 10;
                if (stamina < 125) {
                    stamina = 125;
                }
            }
            if (!pendingLand) {
                pendingLand = true;
            }
            boolean loading = MapManager.loading;
            // The step is moveSpeed, or 4 when sprinting, halved while UiScreen.isReady().
            float step = moveSpeed;
            if (sprint) {
                step = 4.0F;
            }
            if (UiScreen.isReady()) {
                step /= 2.0F;
            }
            // Manual walking costs 2 energy once per tick (speedHit), plus 2 more while a touch
            // arrow is held (aggro), and stops before moving once energy reaches maxEnergy.
            if (!autoControl) {
                if (energy >= maxEnergy) {
                    return;
                }
                if (!speedHit) {
                    speedHit = true;
                    if (!UiScreen.isBlinkReady()) {
                        energy += 2.0F;
                    }
                }
                if (aggro && !UiScreen.isBlinkReady()) {
                    energy += 2.0F;
                }
            }
            if (direction == 2) {
                smoothX -= step;
            } else if (direction == 0) {
                smoothX += step;
            } else if (direction == 1) {
                posY = (int) (posY - step);
            } else if (direction == 3) {
                posY = (int) (posY + step);
            }
            // Each edge clamp refunds 2 energy, so pushing against the map edge costs nothing. x
            // stays within 10 px of the sides and y within 0..mapHeight - 50.
            if (smoothX < 10.0F) {
                if (!UiScreen.isBlinkReady()) {
                    energy -= 2.0F;
                }
                smoothX = 10.0F;
            }
            if (smoothX > MapManager.mapWidth - 10) {
                if (!UiScreen.isBlinkReady()) {
                    energy -= 2.0F;
                }
                smoothX = MapManager.mapWidth - 10;
            }
            if (posY < 0) {
                if (!UiScreen.isBlinkReady()) {
                    energy -= 2.0F;
                }
                posY = 0;
            }
            if (posY > MapManager.mapHeight - 50) {
                if (!UiScreen.isBlinkReady()) {
                    energy -= 2.0F;
                }
                posY = MapManager.mapHeight - 50;
            }
            posX = (int) smoothX;
            // Out of energy: the final position is sent at once, since no further step will send
            // it.
            if (energy >= maxEnergy) {
                Network.getInstance().sendMove((short) posX, (short) posY);
                lastSentX = (short) posX;
                return;
            }
        }
    }

    /**
     * Battle input for the local player on its own turn, run each tick. Keys 2, 8, 4, 6 and 5 act
     * as up, down, left, right and fire, as the walkStep calls show. Touch players also get a fire
     * button at the bottom right and two arrows at the bottom left. It does nothing during a
     * cutscene, under a popup or while the camera is in mode 0.
     */
    public final void handleKeys() {
        if (CharacterManager.getMyPlayer() == null) {
            return;
        }
        if (cutsceneOn) {
            return;
        }
        if (GameCanvas.popup != null) {
            return;
        }
        if (Camera.mode == 0) {
            return;
        }
        // Acts for a player that the user steers (autoAim without autoControl), or for every
        // player in offline mode; dead players and other turns are skipped.
        if (!autoControl && autoAim || TrainingScreen.offlineMode) {
            if (state != 5 && CharacterManager.turnIndex == TrainingScreen.myIndex) {
                // A rider in walking mode moves four ways with walkStep. In aiming mode, left and
                // right still walk, and up and down change the angle.
                if (isRiding()) {
                    if (inputActive) {
                        speedHit = false;
                        aggro = false;
                        if (GameCanvas.held[2] && !GameCanvas.held[8]) {
                            walkStep(1);
                        }
                        if (GameCanvas.held[8] && !GameCanvas.held[2]) {
                            walkStep(3);
                        }
                        if (GameCanvas.held[4] && !GameCanvas.held[6] && !GameCanvas.held[5]) {
                            walkStep(2);
                        }
                        if (GameCanvas.held[6] && !GameCanvas.held[4] && !GameCanvas.held[5]) {
                            walkStep(0);
                        }
                    } else {
                        // Left and right walk only when no other direction or fire key is held, so
                        // a diagonal press does not walk and aim at once.
                        if (GameCanvas.held[4] && !GameCanvas.held[6] && !GameCanvas.held[5] && !GameCanvas.held[2]
                                && !GameCanvas.held[8]) {
                            walkStep(2);
                        }
                        if (GameCanvas.held[6] && !GameCanvas.held[4] && !GameCanvas.held[5] && !GameCanvas.held[2]
                                && !GameCanvas.held[8]) {
                            walkStep(0);
                        }
                        // Up raises the aim on either side: facing right it adds to the angle, and
                        // facing left it subtracts, because left aims are mirrored as 180 - angle.
                        if (GameCanvas.held[2] && !GameCanvas.held[4] && !GameCanvas.held[6]) {
                            holdTicks++;
                            if (facing == 0) {
                                decAim();
                            } else {
                                incAim();
                            }
                        }
                        if (GameCanvas.held[8] && !GameCanvas.held[4] && !GameCanvas.held[6]) {
                            holdTicks++;
                            if (facing == 0) {
                                incAim();
                            } else {
                                decAim();
                            }
                        }
                    }
                } else {
                    // On foot, up and down aim only while standing on ground (not moving), and
                    // left and right walk with steerMove.
                    if (GameCanvas.held[2] && !moving && !GameCanvas.held[4] && !GameCanvas.held[6]) {
                        holdTicks++;
                        if (facing == 0) {
                            decAim();
                        } else {
                            incAim();
                        }
                    }
                    if (GameCanvas.held[8] && !moving && !GameCanvas.held[4] && !GameCanvas.held[6]) {
                        holdTicks++;
                        if (facing == 0) {
                            incAim();
                        } else {
                            decAim();
                        }
                    }
                    // The walk is marked as dragTap so releasing the touch ends it and sends the
                    // position.
                    if (GameCanvas.held[4] && !moving && !GameCanvas.held[6] && !GameCanvas.held[5]
                            && !GameCanvas.held[2] && !GameCanvas.held[8]) {
                        dragTap = true;
                        if (!isRiding()) {
                            steerMove(2);
                        } else {
                            walkStep(2);
                            state = 0;
                        }
                    }
                    if (GameCanvas.held[6] && !moving && !GameCanvas.held[4] && !GameCanvas.held[5]
                            && !GameCanvas.held[2] && !GameCanvas.held[8]) {
                        dragTap = true;
                        if (!isRiding()) {
                            steerMove(0);
                        } else {
                            walkStep(0);
                            state = 0;
                        }
                    }
                }
                // A fresh press restarts the 20-tick hold that speeds the aim up to 2 degrees per
                // tick.
                if (GameCanvas.justPressed[2] || GameCanvas.justPressed[8]) {
                    holdTicks = 0;
                }
                // Fire charges only when no direction is held. A rider charges only in aiming
                // mode, and on keypads pressing 5 while in walking mode switches to aiming mode
                // instead.
                if (!GameCanvas.held[4] && !GameCanvas.held[6] && !GameCanvas.held[2] && !GameCanvas.held[8]
                        && (!GameCanvas.isTouch || !GameCanvas.touchEnded)) {
                    if (isRiding()) {
                        if (!inputActive && !shooting && GameCanvas.held[5] && !GameCanvas.held[4]
                                && !GameCanvas.held[6]) {
                            chargeStep();
                            TrainingScreen.characters.idleTicks = 0;
                        }
                        if (inputActive && !GameCanvas.isTouch && GameCanvas.keyPressed[5]) {
                            inputActive = false;
                            GameCanvas.keyPressed[5] = false;
                            GameCanvas.held[5] = false;
                        }
                    } else if (!shooting && GameCanvas.held[5] && !moving && !GameCanvas.held[4] && !GameCanvas.held[6]
                            && !GameCanvas.held[2] && !GameCanvas.held[8]) {
                        chargeStep();
                        TrainingScreen.characters.idleTicks = 0;
                    }
                }
                // Walking ends when the key for the side faced is released, or on touch when a tap
                // has ended. The pose is restored, and the position is sent only if posX changed
                // and the finger is up.
                if (state == 1) {
                    if (!isRiding() && (!GameCanvas.isTouch && (!GameCanvas.held[4] && facing == 2
                            || !GameCanvas.held[6] && facing == 0)
                            || GameCanvas.isTouch && GameCanvas.tapFlag && !GameCanvas.touchDown)) {
                        Debug.log();
                        state = 0;
                        if (!isInFrameSet()) {
                            spriteIndex = 7;
                        } else {
                            updateSpriteByAngle();
                        }
                        if (lastSentX != posX && !GameCanvas.touchDown) {
                            Network.getInstance().sendMove((short) posX, (short) posY);
                        }
                        lastSentX = (short) posX;
                    }
                    if (isRiding() && !GameCanvas.isTouch && (!GameCanvas.held[4] && facing == 2
                            && !GameCanvas.held[2] && !GameCanvas.held[8]
                            || !GameCanvas.held[6] && facing == 0 && !GameCanvas.held[2] && !GameCanvas.held[8])) {
                        state = 0;
                        if (!isInFrameSet()) {
                            spriteIndex = 7;
                        } else {
                            updateSpriteByAngle();
                        }
                        if ((lastSentX != posX || lastSentY != posY) && !GameCanvas.touchDown && energy < maxEnergy) {
                            Network.getInstance().sendMove((short) posX, (short) posY);
                        }
                        lastSentX = (short) posX;
                        lastSentY = (short) posY;
                    }
                }
                // Clears single presses of up or down that are no longer held, so they do not fire
                // again next tick.
                if (!isRiding()) {
                    if ((GameCanvas.keyPressed[2] || GameCanvas.keyPressed[8]) && !GameCanvas.held[2]
                            && !GameCanvas.held[8]) {
                        GameCanvas.resetKeys();
                        holdTicks = 0;
                    }
                } else if (!inputActive && (GameCanvas.keyPressed[2] || GameCanvas.keyPressed[8]) && !GameCanvas.held[2]
                        && !GameCanvas.held[8]) {
                    GameCanvas.resetKeys();
                    holdTicks = 0;
                }
            }
            // End of touch: finishes a touch walk with one move message and releases a pending
            // shot.
            if (GameCanvas.touchEnded) {
                if (dragTap) {
                    state = 0;
                    dragTap = false;
                    updateSpriteByAngle();
                    if (lastSentX != posX && !GameCanvas.touchDown) {
                        Network.getInstance().sendMove((short) posX, (short) posY);
                    }
                    lastSentX = (short) posX;
                }
                if (wantsOpen) {
                    wantsOpen = false;
                    releaseShot();
                }
                GameCanvas.touchEnded = false;
            }
            // Tap completed: fires only if not dragging, or if the stage being charged holds some
            // power (both stages for a two-stage charge). Then it ends any touch walk and resets
            // the touch menu state.
            if (GameCanvas.tapFlag && (wantsOpen || holdOpen || dragTap || pendingTap)) {
                pendingTap = false;
                holdOpen = false;
                if (wantsOpen) {
                    wantsOpen = false;
                    if (!dragging || (chargeReady ? chargeA > 0.0F && chargeB > 0.0F : chargeA > 0.0F)) {
                        releaseShot();
                    }
                }
                if (dragTap) {
                    state = 0;
                    dragTap = false;
                    updateSpriteByAngle();
                    if (lastSentX != posX && !GameCanvas.touchDown && energy < maxEnergy) {
                        Network.getInstance().sendMove((short) posX, (short) posY);
                    }
                    lastSentX = (short) posX;
                }
                TrainingScreen.menuState = -1;
                touchCount = 0;
                GameCanvas.tapFlag = false;
            }
            // Touch regions. The fire button is the 40 by 34 box in the bottom-right corner; on a
            // 240 by 320 screen that is x 200..239 and y 286..319. The two 35 by 34 arrows sit at
            // the bottom-left.
            if (!GameCanvas.isTouch) {
                return;
            }
            if (Camera.mode == 0) {
                return;
            }
            CharacterManager characters = TrainingScreen.characters;
            if (CharacterManager.isMyTurn()) {
                if (GameCanvas.touchDown) {
                    touchCount++;
                    // The fire button arms only on the first touch tick, so sliding a finger onto
                    // it does not start a shot.
                    if (touchCount == 1
                            && GameCanvas.isPointerIn(UiScreen.screenWidth - 40, UiScreen.screenHeight - 34, 40, 34)) {
                        wantsOpen = true;
                        TrainingScreen.menuState = 4;
                    }
                    // Arrows inside the bottom 50 px strip walk left (menuState 5) or right (6)
                    // and set aggro; touching elsewhere in the strip clears aggro.
                    if (GameCanvas.isPointerIn(0, GameCanvas.height - 50, GameCanvas.width, 50)) {
                        CharacterManager innerCharacters = TrainingScreen.characters;
                        if (CharacterManager.isMyTurn()) {
                            if (GameCanvas.isPointerIn(0, UiScreen.screenHeight - 34, 35, 34)) {
                                aggro = true;
                                dragTap = true;
                                TrainingScreen.menuState = 5;
                                if (!isRiding()) {
                                    steerMove(2);
                                } else {
                                    walkStep(2);
                                }
                            } else if (GameCanvas.isPointerIn(35, UiScreen.screenHeight - 34, 35, 34)) {
                                aggro = true;
                                dragTap = true;
                                TrainingScreen.menuState = 6;
                                if (!isRiding()) {
                                    steerMove(0);
                                } else {
                                    walkStep(0);
                                }
                            } else {
                                aggro = false;
                            }
                        }
                    }
                }
                // A held fire button charges each tick. If the finger has left the button after
                // arming, this turns the state into a completed tap so the release logic fires
                // next.
                if (GameCanvas.touchDown && !holdOpen && !shooting) {
                    CharacterManager innerCharacters = TrainingScreen.characters;
                    if (CharacterManager.isMyTurn() && !dragging) {
                        if (isRiding()) {
                            if (GameCanvas.isPointerIn(UiScreen.screenWidth - 40, UiScreen.screenHeight - 34, 40, 34)) {
                                chargeStep();
                                TrainingScreen.characters.idleTicks = 0;
                                return;
                            }
                            if (wantsOpen) {
                                wantsOpen = false;
                                GameCanvas.tapFlag = true;
                                GameCanvas.pointerReleased = true;
                                GameCanvas.touchDown = false;
                                return;
                            }
                        } else {
                            if (GameCanvas.isPointerIn(UiScreen.screenWidth - 40, UiScreen.screenHeight - 34, 40, 34)
                                    && !moving) {
                                chargeStep();
                                TrainingScreen.characters.idleTicks = 0;
                                return;
                            }
                            if (wantsOpen) {
                                wantsOpen = false;
                                GameCanvas.tapFlag = true;
                                GameCanvas.pointerReleased = true;
                                GameCanvas.touchDown = false;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Area-map input for the local player. Riders move four ways with startCharge, and others walk
     * left or right with mapWalk. Releases send sendAreaMove, key 13 cycles the target, and key 5
     * or a tap on the bottom-right button opens the interaction menu.
     */
    public final void handleKeysLate() {
        if (cutsceneOn) {
            return;
        }
        if (GameCanvas.popup != null) {
            return;
        }
        if (Camera.mode == 0) {
            return;
        }
        // The dead take no movement input, but the touch release, target and menu handling below
        // still run.
        if (state != 5) {
            if (isRiding()) {
                speedHit = false;
                aggro = false;
                if (GameCanvas.held[2] && !GameCanvas.held[8]) {
                    dragTap = true;
                    startCharge(1);
                }
                if (GameCanvas.held[8] && !GameCanvas.held[2]) {
                    dragTap = true;
                    startCharge(3);
                }
                if (GameCanvas.held[4] && !GameCanvas.held[6] && !GameCanvas.held[5]) {
                    dragTap = true;
                    startCharge(2);
                }
                if (GameCanvas.held[6] && !GameCanvas.held[4] && !GameCanvas.held[5]) {
                    dragTap = true;
                    startCharge(0);
                }
            } else {
                // Walking ignores down being held but not up, and never runs while fire is held.
                if (GameCanvas.held[4] && !GameCanvas.held[6] && !GameCanvas.held[5] && !GameCanvas.held[8]) {
                    dragTap = true;
                    if (!isRiding()) {
                        mapWalk(2);
                    } else {
                        startCharge(2);
                    }
                }
                if (GameCanvas.held[6] && !GameCanvas.held[4] && !GameCanvas.held[5] && !GameCanvas.held[8]) {
                    dragTap = true;
                    if (!isRiding()) {
                        mapWalk(0);
                    } else {
                        startCharge(0);
                    }
                }
            }
            // A fresh up or down press resets the aim hold counter, as on the battle screen.
            if (GameCanvas.justPressed[2] || GameCanvas.justPressed[8]) {
                holdTicks = 0;
            }
            // Walk end on release, as in handleKeys, but reported through sendAreaMove.
            if (state == 1) {
                if (!isRiding() && (!GameCanvas.isTouch && (!GameCanvas.held[4] && facing == 2
                        || !GameCanvas.held[6] && facing == 0)
                        || GameCanvas.isTouch && GameCanvas.tapFlag && !GameCanvas.touchDown)) {
                    Debug.log();
                    state = 0;
                    if (!isInFrameSet()) {
                        spriteIndex = 7;
                    } else {
                        updateSpriteByAngle();
                    }
                    if (lastSentX != posX && !GameCanvas.touchDown) {
                        Network.getInstance().sendAreaMove((int) (short) posX, (int) (short) posY);
                    }
                    lastSentX = (short) posX;
                }
                if (isRiding() && !GameCanvas.isTouch && (!GameCanvas.held[4] && facing == 2 && !GameCanvas.held[2]
                        && !GameCanvas.held[8]
                        || !GameCanvas.held[6] && facing == 0 && !GameCanvas.held[2] && !GameCanvas.held[8])) {
                    state = 0;
                    if (!isInFrameSet()) {
                        spriteIndex = 7;
                    } else {
                        updateSpriteByAngle();
                    }
                    if ((lastSentX != posX || lastSentY != posY) && !GameCanvas.touchDown) {
                        Network.getInstance().sendAreaMove((int) (short) posX, (int) (short) posY);
                    }
                    lastSentX = (short) posX;
                    lastSentY = (short) posY;
                }
            }
            if (!isRiding()) {
                if ((GameCanvas.keyPressed[2] || GameCanvas.keyPressed[8]) && !GameCanvas.held[2]
                        && !GameCanvas.held[8]) {
                    GameCanvas.resetKeys();
                    holdTicks = 0;
                }
            } else if (!inputActive && (GameCanvas.keyPressed[2] || GameCanvas.keyPressed[8]) && !GameCanvas.held[2]
                    && !GameCanvas.held[8]) {
                GameCanvas.resetKeys();
                holdTicks = 0;
            }
        }
        // Touch release ends a touch walk with one area move. On foot lastSentX is updated whether
        // or not a move was sent.
        if (GameCanvas.touchEnded) {
            if (dragTap) {
                state = 0;
                dragTap = false;
                updateSpriteByAngle();
                if (!isRiding()) {
                    if (lastSentX != posX && !GameCanvas.touchDown) {
                        Network.getInstance().sendAreaMove((int) (short) posX, (int) (short) posY);
                        lastSentX = (short) posX;
                    } else {
                        lastSentX = (short) posX;
                    }
                } else {
                    if ((lastSentX != posX || lastSentY != posY) && !GameCanvas.touchDown) {
                        Network.getInstance().sendAreaMove((int) (short) posX, (int) (short) posY);
                    }
                    lastSentX = (short) posX;
                    lastSentY = (short) posY;
                }
            }
            if (wantsOpen) {
                wantsOpen = false;
            }
            GameCanvas.touchEnded = false;
        }
        // A completed tap also ends a touch walk and clears the pending map action.
        if (GameCanvas.tapFlag && dragTap) {
            holdOpen = false;
            if (dragTap) {
                state = 0;
                dragTap = false;
                updateSpriteByAngle();
                if (lastSentX != posX && !GameCanvas.touchDown) {
                    Network.getInstance().sendAreaMove((int) (short) posX, (int) (short) posY);
                }
                lastSentX = (short) posX;
            }
            MapScreen.pendingAction = -1;
            touchCount = 0;
            GameCanvas.tapFlag = false;
        }
        // Key 13 moves to the next target; -1 means none, so the current one stays.
        if (GameCanvas.keyPressed[13]) {
            MapScreen mapScreen = GameCanvas.mapScreen;
            int next;
            if ((next = MapScreen.findNextTarget(targetIdx)) != -1) {
                targetIdx = next;
            }
        }
        // Key 5 opens the menu for the current target and selects its first entry.
        if (GameCanvas.keyPressed[5]) {
            openInteractMenu();
            GameCanvas.menu.selectedIndex = 0;
            menuOpened = true;
        }
        if (!GameCanvas.isTouch) {
            return;
        }
        if (Camera.mode == 0) {
            return;
        }
        // Touch arrows in the bottom strip set pendingAction 5 or 6, shake the camera and walk.
        if (GameCanvas.touchDown) {
            touchCount++;
            if (GameCanvas.isPointerIn(0, GameCanvas.height - 50, GameCanvas.width, 50)) {
                if (GameCanvas.isPointerIn(0, UiScreen.screenHeight - 34, 35, 34)) {
                    aggro = true;
                    dragTap = true;
                    MapScreen.pendingAction = 5;
                    Camera.shake();
                    if (!isRiding()) {
                        mapWalk(2);
                    } else {
                        startCharge(2);
                    }
                } else if (GameCanvas.isPointerIn(35, UiScreen.screenHeight - 34, 35, 34)) {
                    aggro = true;
                    dragTap = true;
                    MapScreen.pendingAction = 6;
                    Camera.shake();
                    if (!isRiding()) {
                        mapWalk(0);
                    } else {
                        startCharge(0);
                    }
                } else {
                    aggro = false;
                }
            }
        }
        // Touching the bottom-right button marks pendingAction 4, and the tap then opens the menu;
        // players on foot must be standing on ground.
        if (GameCanvas.touchDown) {
            if (isRiding()) {
                if (GameCanvas.isPointerIn(UiScreen.screenWidth - 40, UiScreen.screenHeight - 34, 40, 34)) {
                    MapScreen.pendingAction = 4;
                }
            } else if (GameCanvas.isPointerIn(UiScreen.screenWidth - 40, UiScreen.screenHeight - 34, 40, 34) && !moving) {
                MapScreen.pendingAction = 4;
            }
        }
        if (GameCanvas.tapFlag) {
            if (isRiding()) {
                if (GameCanvas.isPointerIn(UiScreen.screenWidth - 40, UiScreen.screenHeight - 34, 40, 34)) {
                    openInteractMenu();
                    MapScreen.pendingAction = -1;
                    GameCanvas.tapFlag = false;
                    return;
                }
            } else if (GameCanvas.isPointerIn(UiScreen.screenWidth - 40, UiScreen.screenHeight - 34, 40, 34) && !moving) {
                openInteractMenu();
                MapScreen.pendingAction = -1;
                GameCanvas.tapFlag = false;
            }
        }
    }

    /**
     * Builds the interaction menu for the main player's target. Another player gets four actions
     * bound to that player. An NPC first turns to face the main player and the main player to face
     * it, then gets a menu chosen by its role; roles other than 0, 1 and 2 are asked of the server
     * with sendNpcTalk.
     */
    public static void openInteractMenu() {
        if (CharacterManager.getMainPlayer().targetIdx == -1) {
            return;
        }
        // A player target needs an entry in areaPlayers, no menu already showing, and no bubble on
        // the target.
        if (CharacterManager.getMainPlayer().npc == null) {
            if (CharacterManager.areaPlayers[CharacterManager.getMainPlayer().targetIdx] != null
                    && !GameCanvas.menu.isShowing
                    && !CharacterManager.areaPlayers[CharacterManager.getMainPlayer().targetIdx].bubbleOn) {
                InfoPanel.current = null;
                MenuList menu = new MenuList("menu rpg");
                menu.addElement(new Button("Giao d\u1ecbch", GameCanvas.mapScreen, 6,
                        CharacterManager.areaPlayers[CharacterManager.getMainPlayer().targetIdx]));
                menu.addElement(new Button("Th\u00e1ch \u0111\u1ea5u", GameCanvas.mapScreen, 7,
                        CharacterManager.areaPlayers[CharacterManager.getMainPlayer().targetIdx]));
                menu.addElement(new Button("Xem th\u00f4ng tin", GameCanvas.mapScreen, 9,
                        CharacterManager.areaPlayers[CharacterManager.getMainPlayer().targetIdx]));
                menu.addElement(new Button("K\u1ebft b\u1ea1n", GameCanvas.mapScreen, 10,
                        CharacterManager.areaPlayers[CharacterManager.getMainPlayer().targetIdx]));
                GameCanvas.menu.show(menu);
                return;
            }
        } else {
            // NPC on the left: it faces right and the player faces left, and the reverse
            // otherwise.
            if (CharacterManager.getMainPlayer().npc.posX < CharacterManager.getMainPlayer().posX) {
                CharacterManager.getMainPlayer().npc.facing = 0;
                Player current = CharacterManager.getMainPlayer();
                CharacterManager.getMainPlayer().prevFacing = 2;
                current.facing = 2;
            } else {
                CharacterManager.getMainPlayer().npc.facing = 2;
                Player current = CharacterManager.getMainPlayer();
                CharacterManager.getMainPlayer().prevFacing = 0;
                current.facing = 0;
            }
            // Roles 0 and 1 each show four fixed actions with a line of NPC speech 50 px above the
            // NPC, but only when no menu is already showing.
            if (CharacterManager.getMainPlayer().npc.role == 0) {
                MenuList menu = new MenuList("menu");
                menu.addElement(new Button("Qu\u00e2n d\u1ee5ng", GameCanvas.mapScreen, 11, null));
                menu.addElement(new Button("Qu\u00e2n trang", GameCanvas.mapScreen, 12, null));
                menu.addElement(new Button("N\u00e2ng c\u1ea5p", GameCanvas.mapScreen, 21, null));
                menu.addElement(new Button("Gh\u00e9p ng\u1ecdc", GameCanvas.mapScreen, 22, null));
                if (!GameCanvas.menu.isShowing) {
                    GameCanvas.menu.show(menu);
                    InfoPanel.show(CharacterManager.getMainPlayer().npc.avatarId,
                            "\u0110\u1ed3ng ch\u00ed c\u1ea7n g\u00ec kh\u00f4ng?", 100000,
                            CharacterManager.getMainPlayer().npc.posX, CharacterManager.getMainPlayer().npc.posY - 50);
                    return;
                }
            } else if (CharacterManager.getMainPlayer().npc.role == 1) {
                MenuList menu = new MenuList("menu");
                menu.addElement(new Button("Bi\u1ec7t \u0111\u1ed9i", GameCanvas.mapScreen, 15, null));
                menu.addElement(new Button("B\u1ea1n b\u00e8", GameCanvas.mapScreen, 16, null));
                menu.addElement(new Button("X\u1ebfp h\u1ea1ng", GameCanvas.mapScreen, 17, null));
                menu.addElement(new Button("Th\u00e0nh t\u00edch", GameCanvas.mapScreen, 18, null));
                if (!GameCanvas.menu.isShowing) {
                    GameCanvas.menu.show(menu);
                    InfoPanel.show(CharacterManager.getMainPlayer().npc.avatarId,
                            "\u0110\u1ed3ng ch\u00ed c\u1ea7n t\u00ecm th\u00f4ng tin g\u00ec?", 100000,
                            CharacterManager.getMainPlayer().npc.posX, CharacterManager.getMainPlayer().npc.posY - 50);
                    return;
                }
            } else {
                // Role 2: a login action when no stored armyUser exists or it is empty, a training
                // action, repair when any item in groups C, A, F or B has durability below 90, and
                // two top-up actions when the current menu set has exactly 4 entries.
                if (CharacterManager.getMainPlayer().npc.role == 2) {
                    MenuList menu = new MenuList("menu");
                    boolean loggedIn;
                    if (Format.readString("armyUser") == null) {
                        loggedIn = false;
                    } else if (Format.readString("armyUser").equals("")) {
                        loggedIn = false;
                    } else {
                        loggedIn = true;
                    }
                    if (!loggedIn) {
                        menu.addElement(new Button(Strings.getArmyLabel(), GameCanvas.mapScreen, 31, null));
                    }
                    menu.addElement(new Button("Luy\u1ec7n t\u1eadp", GameCanvas.mapScreen, 20, null));
                    // Stops scanning at the first worn item found, since one is enough to show
                    // repair.
                    boolean needsRepair = false;
                    for (int group = 0; group < 4; group++) {
                        Item[] items;
                        switch (group) {
                            case 0:
                                items = Player.cardsC;
                                break;
                            case 1:
                                items = cardsA;
                                break;
                            case 2:
                                items = cardsF;
                                break;
                            default:
                                items = cardsB;
                                break;
                        }
                        for (int i = 0; i < items.length; i++) {
                            if (items[i] != null && items[i].durability < 90) {
                                needsRepair = true;
                                break;
                            }
                        }
                        if (needsRepair) {
                            break;
                        }
                    }
                    if (needsRepair) {
                        menu.addElement(new Button("S\u1eeda t\u1ea5t c\u1ea3 1 ng\u1ecdc", GameCanvas.mapScreen, 30, null));
                    }
                    if (Sprites.menus[Sprites.currentMode].length == 4) {
                        menu.addElement(new Button("N\u1ea1p v\u00e0ng", GameCanvas.mapScreen, 13, null));
                        menu.addElement(new Button("N\u1ea1p ng\u1ecdc", GameCanvas.mapScreen, 14, null));
                    }
                    if (!GameCanvas.menu.isShowing) {
                        GameCanvas.menu.show(menu);
                        InfoPanel.show(CharacterManager.getMainPlayer().npc.avatarId,
                                "Ch\u00fang ta \u0111ang c\u1ea7n vi\u1ec7n binh!", 100000,
                                CharacterManager.getMainPlayer().npc.posX, CharacterManager.getMainPlayer().npc.posY - 50);
                        return;
                    }
                    return;
                }
                Network.getInstance().sendNpcTalk(CharacterManager.getMainPlayer().npc.role);
            }
        }
    }

    /**
     * Area-map walking 4 px per call with sprint always on, so the walk frames and dust play. A
     * step is taken only if the target pixel is not blocked in mainMap; a side step that leaves
     * ground starts a fall.
     */
    private void mapWalk(int direction) {
        Player current = CharacterManager.getMainPlayer();
        MapScreen mapScreen = GameCanvas.mapScreen;
        current.targetIdx = MapScreen.findNearestTarget();
        moveSpeed = 4;
        sprint = true;
        if (isInFrameSet() && sprint && !hitAnim) {
            hitAnim = true;
            spriteIndex = atkFrames[0];
        }
        updateTargetPath();
        // State 10 keeps its value but still walks; idle, just fired and dazed switch to walking.
        if (state != 10 && (state == 0 || state == 2 || state == 8)) {
            state = 1;
            animFrame = 4;
        }
        if (state != 3) {
            prevFacing = facing;
            if (direction == 2) {
                if (facing != 2) {
                    angle = 180 - angle;
                }
                facing = 2;
            } else if (direction == 0) {
                if (facing != 0) {
                    angle = 180 - angle;
                }
                facing = 0;
            }
        }
        if (state == 1 || state == 10) {
            if (ownerId == TrainingScreen.myIndex) {
                stamina -= 10;
                if (stamina < 125) {
                    stamina = 125;
                }
            }
            if (!pendingLand) {
                pendingLand = true;
            }
            // Only walking (state 1) animates and throws dust; state 10 moves without them.
            float step = moveSpeed;
            if (state == 1) {
                if (sprint) {
                    animateWalk();
                } else {
                    animateRetreat();
                }
                stepDust();
            }
            if (direction == 2) {
                if (!MapScreen.mainMap.isBlocked((int) (posX - step), posY)) {
                    posX = (int) (posX - step);
                }
            } else if (direction == 0 && !MapScreen.mainMap.isBlocked((int) (posX + step), posY)) {
                posX = (int) (posX + step);
            }
            smoothX = posX;
            // Tile bit 4 (value 4) marks standable ground; without it under the feet, the player
            // starts falling in updateOnMap.
            if ((MapScreen.mainMap.getTileAt(posX, posY) & 4) != 4) {
                moving = true;
            }
        }
    }

    /**
     * Area-map drawing: the target icon, HP, name and title above the player, then the body at
     * posX, posY.
     */
    public final void paintOnMap(Graphics g) {
        boolean targeted = false;
        if (CharacterManager.getMainPlayer() != null && CharacterManager.getMainPlayer().targetPlayer != null
                && CharacterManager.getMainPlayer().targetIdx != -1 && CharacterManager.getMainPlayer().targetIdx == ownerId) {
            targeted = true;
            g.drawImage(TrainingScreen.iconMenu, posX, posY - 60 + CharacterManager.bounceOffset, 3);
        }
        paintHp(g);
        // The target icon takes the usual name spot, so a targeted player's name moves up from 50
        // px to 77 px above the feet.
        FontSet font = bubbleOn ? FontSet.whiteFont : FontSet.highlightFont;
        if (playerName != null) {
            if (targeted) {
                font.drawString(g, playerName, posX, posY - 77, 2, FontSet.normalFont);
            } else {
                font.drawString(g, playerName, posX, posY - 50, 2, FontSet.normalFont);
            }
        }
        if (hasTitle) {
            FontSet.titleFont.drawString(g, Strings.getTitleLabel(), posX, posY - 60, 2);
        }
        drawBody(g, (float) posX, (float) posY);
    }

    /**
     * Area-map tick: idle animation, tile-based falling, autoControl walking and the glide toward
     * the sync point. Unlike update it uses no energy and snaps landings to tile rows.
     */
    public final void updateOnMap() {
        if (sinkOffset > 0) {
            sinkOffset--;
        }
        switch (state) {
            case 0:
                animateIdle();
                break;
            default:
                break;
        }
        // Falls at most 20 px per tick. Landing on a tile with bit 4 snaps y to the 24 px row
        // below the probe: a probe at 100 lands at 96.
        if (moving) {
            drift++;
            if (drift > 20) {
                drift = 20;
            }
            int nextPosY = posY + drift - sinkOffset;
            if ((MapScreen.mainMap.getTileAt(posX, nextPosY) & 4) == 4) {
                posY = nextPosY - nextPosY % 24;
                state = 0;
                drift = 0;
                moving = false;
                lastSentY = (short) posY;
            } else {
                posY = nextPosY;
            }
        }
        // autoControl: within 6 px of the target x the player snaps there and stops with place;
        // further away it calls mapWalk toward it each tick while on ground.
        if (autoControl && !isRiding() && !finished) {
            if ((Debug.abs(aimTargetX - posX) == 0 && !sprint || Debug.abs(posX - aimTargetX) <= 2 && sprint)
                    && (Debug.abs(aimTargetY - posY) == 0 && !sprint || Debug.abs(aimTargetY - posY) <= 2 && sprint)
                    && (walkingToTarget || state == 1 || state == 0)) {
                state = 0;
                animateIdle();
            }
            if (Math.abs(aimTargetX - posX) < 6) {
                if (aimTargetX < posX) {
                    facing = 2;
                } else {
                    facing = 0;
                }
                posX = aimTargetX;
                state = 0;
                place(posX, posY);
            } else if (aimTargetX < posX && !moving) {
                mapWalk(2);
            } else if (aimTargetX > posX && !moving) {
                mapWalk(0);
            }
            if (aimTargetX == posX && aimTargetY != posY && state == 0 && !moving) {
                posY = aimTargetY;
            }
        }
        // Glide toward syncX, syncY at a fixed 3 px per tick. Touch players holding arrows or keys
        // do not glide. The sent and aim positions follow every step, so key release logic sends
        // nothing extra.
        if (state == 1 || routing) {
            if (!isRiding()) {
                if ((Debug.abs(posX - syncX) == 0 && !sprint || Debug.abs(posX - syncX) <= 2 && sprint)
                        && (Debug.abs(posY - syncY) == 0 && !sprint || Debug.abs(posY - syncY) <= 2 && sprint)
                        && walkingToTarget) {
                    walkingToTarget = false;
                    state = 0;
                    new StringBuffer("DA TOI NOI DA TOI NOI DA TOI NOI x= ").append(posX).append("y = ").append(posY);
                    Debug.log();
                    return;
                }
            } else if (GameCanvas.isTouch && MapScreen.pendingAction != 5 && MapScreen.pendingAction != 6 && !aggro
                    && !GameCanvas.held[2] && !GameCanvas.held[4] && !GameCanvas.held[6] && !GameCanvas.held[8]
                    || autoControl) {
                if (bubbleOn) {
                    Player current = CharacterManager.getMainPlayer();
                    MapScreen mapScreen = GameCanvas.mapScreen;
                    current.targetIdx = MapScreen.findNearestTarget();
                }
                moveSpeed = 3;
                float step = moveSpeed;
                speedHit = false;
                if (Math.abs(syncX - smoothX) <= step) {
                    smoothX = syncX;
                } else if (syncX - smoothX > step) {
                    smoothX += step;
                    steer(0);
                    inputActive = true;
                } else if (syncX - smoothX < step) {
                    smoothX -= step;
                    steer(2);
                    inputActive = true;
                }
                if (Math.abs(syncY - posY) <= step) {
                    posY = syncY;
                    aimTargetY = posY;
                } else if (syncY - posY > step) {
                    posY = (int) (posY + step);
                    aimTargetY = posY;
                    steer(facing);
                    inputActive = true;
                } else if (syncY - posY < step) {
                    steer(facing);
                    aimTargetY = posY;
                    posY = (int) (posY - step);
                    inputActive = true;
                }
                posX = (int) smoothX;
                aimTargetX = posX;
                lastSentX = (short) posX;
                aimTargetY = posY;
                lastSentY = (short) posY;
                // On arrival, a player with bubbleOn reports the main player's sync point with
                // sendAreaMove.
                if (posX == syncX && posY == syncY && !frozen) {
                    syncX = posX;
                    syncY = posY;
                    if (bubbleOn) {
                        Network.getInstance().sendAreaMove((int) (short) CharacterManager.getMainPlayer().syncX,
                                (int) (short) CharacterManager.getMainPlayer().syncY);
                    }
                    state = 0;
                }
            }
        }
    }

    /**
     * Sends the shot for the charge built so far. It raises the shooting flags, refreshes
     * bulletType from the weapon, and lets a queued item replace the bullet. Afterwards both
     * charges and the touch menu state reset.
     */
    private void fire() {
        autoAim = false;
        shooting = true;
        powerLevel = 1;
        fired = true;
        new StringBuffer("itemUsed: ").append(itemUsed);
        Debug.log();
        new StringBuffer("GUN= ").append(gunType).append(" + bulletType=").append(this.bulletType);
        Debug.log();
        // Keeps the bullet chosen before selectBulletType refreshes the field, so item 2 and shots
        // with no item send that earlier choice.
        byte bulletType = this.bulletType;
        selectBulletType();
        // Item 2 doubles the power byte, from 1 to 2. Other items send a fixed bullet at power 1,
        // for example 19 sends bullet 26. Each consumes the item.
        if (pendingItem == 2) {
            powerLevel <<= 1;
            pendingItem = -1;
            sendShot(bulletType, powerLevel);
        } else if (pendingItem == 1) {
            pendingItem = -1;
            sendShot((byte) 5, (byte) 1);
        } else if (pendingItem == 8) {
            pendingItem = -1;
            sendShot((byte) 4, (byte) 1);
        } else if (pendingItem == 11) {
            pendingItem = -1;
            sendShot((byte) 16, (byte) 1);
        } else if (pendingItem == 6) {
            pendingItem = -1;
            sendShot((byte) 6, (byte) 1);
        } else if (pendingItem == 7) {
            pendingItem = -1;
            sendShot((byte) 7, (byte) 1);
        } else if (pendingItem == 8) {
            pendingItem = -1;
            sendShot((byte) 4, (byte) 1);
        } else if (pendingItem == 9) {
            pendingItem = -1;
            sendShot((byte) 8, (byte) 1);
        } else if (pendingItem == 30) {
            pendingItem = -1;
            sendShot((byte) 56, (byte) 1);
        } else if (pendingItem == 16) {
            pendingItem = -1;
            sendShot((byte) 14, (byte) 1);
        } else if (pendingItem == 17) {
            pendingItem = -1;
            sendShot((byte) 13, (byte) 1);
        } else if (pendingItem == 18) {
            pendingItem = -1;
            sendShot((byte) 22, (byte) 1);
        } else if (pendingItem == 19) {
            pendingItem = -1;
            sendShot((byte) 26, (byte) 1);
        } else if (pendingItem == 20) {
            pendingItem = -1;
            sendShot((byte) 25, (byte) 1);
        } else if (pendingItem == 21) {
            pendingItem = -1;
            sendShot((byte) 23, (byte) 1);
        } else if (pendingItem == 22) {
            pendingItem = -1;
            sendShot((byte) 28, (byte) 1);
        } else if (pendingItem == 23) {
            pendingItem = -1;
            sendShot((byte) 30, (byte) 1);
        } else if (pendingItem == 24) {
            pendingItem = -1;
            sendShot((byte) 50, (byte) 1);
        } else if (pendingItem == 25) {
            pendingItem = -1;
            sendShot((byte) 51, (byte) 1);
        } else if (pendingItem == 26) {
            pendingItem = -1;
            sendShot((byte) 52, (byte) 1);
        } else if (pendingItem == 27) {
            pendingItem = -1;
            sendShot((byte) 53, (byte) 1);
        } else if (pendingItem == 28) {
            pendingItem = -1;
            sendShot((byte) 54, (byte) 1);
        } else if (pendingItem == 29) {
            pendingItem = -1;
            sendShot((byte) 55, (byte) 1);
        } else if (pendingItem == 31) {
            pendingItem = -1;
            sendShot((byte) 57, (byte) 1);
        } else if (pendingItem == 42) {
            pendingItem = -1;
            sendShot((byte) 58, (byte) 1);
        } else {
            // Items with no entry here, such as 100, stay queued in pendingItem after the shot.
            sendShot(bulletType, powerLevel);
        }
        Debug.log();
        chargeA = 0.0F;
        chargeB = 0.0F;
        TrainingScreen.menuState = -1;
    }

    /**
     * Replays a shot reported by the server. The shooter is placed at the reported position and
     * recoils, the bullet path goes to quests.fire, and the player waits in state 4. The local
     * player and low-graphics clients set the angle at once; other players turn toward it over
     * later ticks.
     */
    public final void startShoot(byte shotId, byte shooter, short x, short y, byte bulletType, short[][] pathX,
            short[][] pathY, byte hitCount, byte extraFlag, short angle, short[][] hitX, short[][] hitY, int sharedX,
            int sharedY) {
        if (shooter == CharacterManager.getMyPlayer().userId) {
            TrainingScreen.camera.lockOnLand(ownerId);
        }
        // A riding shooter switches to aiming mode so its pose follows the angle.
        if (CharacterManager.players[shooter].isRiding()) {
            CharacterManager.players[shooter].inputActive = false;
        }
        shooting = true;
        recoiling = true;
        recoilTimer = 0;
        int sprite = this.spriteIndex;
        int frame = -1;
        // dazedIndex is the current aim pose's index in flyFrames, or -1 when the body is not in
        // an aim pose, which keeps the recoil frame unchanged.
        for (int i = 0; i < flyFrames.length; i++) {
            if (sprite == flyFrames[i]) {
                frame = i;
                break;
            }
        }
        dazedIndex = frame;
        CharacterManager characters = TrainingScreen.characters;
        if (CharacterManager.isMyTurn() && ownerId == TrainingScreen.myIndex) {
            autoAim = false;
        }
        // The server position overrides the local one, and the aim target matches it so
        // autoControl does not walk away.
        this.lastSentX = x;
        aimTargetX = x;
        posX = x;
        this.aimTargetY = y;
        posY = y;
        Player.sharedX = sharedX;
        Player.sharedY = sharedY;
        new StringBuffer("ASDASDASD=").append(pathX.length);
        Debug.log();
        int shotX = posX;
        int shotY = posY;
        int originX = shotX;
        Player self = this;
        byte localId = TrainingScreen.myIndex;
        this.bulletType = bulletType;
        if (CharacterManager.getMyPlayer() == this) {
            this.angle = angle;
            new StringBuffer("ban goc ").append(angle)
                    .append(" --------------------------------------------------------------");
            Debug.log();
            if (isInFrameSet()) {
                updateSpriteByAngle();
            }
        } else if (Sprites.lowGraphics) {
            this.angle = angle;
            if (isInFrameSet()) {
                updateSpriteByAngle();
            }
        } else {
            turnTarget = angle;
        }
        new StringBuffer("sau do angle= ").append(angle).append(" ++++++++++++++++++++++++++++++++++++++++");
        Debug.log();
        TrainingScreen.quests.fire(shotId, shooter, bulletType, pathX, pathY, hitCount, extraFlag, hitX, hitY, 0);
        state = 4;
        // Bullet type 43 reports a fall from just past the right map edge (mapWidth + 100) at the
        // first path point's height.
        if (bulletType == 43) {
            for (int i = 0; i < pathX.length && pathX[i][0] + MapManager.mapWidth / 10 < MapManager.mapWidth; i++) {}
            CharacterManager fallCharacters = TrainingScreen.characters;
            CharacterManager.sendFall(shooter, (short) (MapManager.mapWidth + 100), pathY[0][0]);
        }
        // Smoke comes from 15 px in front of the body and 12 px up for mode 8, otherwise from the
        // first point of the path; only the player whose turn it is shows it.
        if (!Sprites.lowGraphics) {
            if (mode == 8) {
                effectX = posX + (facing == 0 ? 15 : -15);
                effectY = posY - 12;
            } else {
                effectX = pathX[0][0];
                effectY = pathY[0][0];
            }
            CharacterManager effectCharacters = TrainingScreen.characters;
            if (CharacterManager.isMyTurn()) {
                showEffect = true;
            }
        }
        CharacterManager syncCharacters = TrainingScreen.characters;
        // While it is not the local player's turn, remote aims animate toward their targets in
        // update.
        if (!CharacterManager.isMyTurn()) {
            NetState.animateAngles = true;
        }
    }

    /**
     * Four debris particles 12 px above the feet, two thrown each way with upward speeds between
     * -8 and -4. The screen shake offset is reset and a redraw requested.
     */
    public final void spawnDebris() {
        TrainingScreen.particles.spawn(posX, posY - 12, Debug.randomUpTo(4), Debug.random(-8, -5), (byte) 20);
        TrainingScreen.particles.spawn(posX, posY - 12, Debug.randomUpTo(3), Debug.random(-8, -4), (byte) 20);
        TrainingScreen.particles.spawn(posX, posY - 12, -Debug.randomUpTo(4), Debug.random(-8, -5), (byte) 20);
        TrainingScreen.particles.spawn(posX, posY - 12, -Debug.randomUpTo(3), Debug.random(-8, -4), (byte) 20);
        GameCanvas.shakeOffset = 0;
        GameCanvas.needsRedraw = true;
    }

    /**
     * Maps the equipped weapon's kind to a bullet type: kinds 0 to 2 keep their number, 3 gives 9,
     * 4 gives 10, 5 gives 11, 6 gives 19, 7 gives 21, 8 gives 17 and 9 gives 49. An unknown kind
     * or weapon leaves bulletType unchanged.
     */
    public final void selectBulletType() {
        new StringBuffer("wp= ").append(weaponId);
        Debug.log();
        Weapon info;
        if ((info = Weapon.find(weaponId)) == null) {
            return;
        }
        new StringBuffer("bull type= ").append(info.kind);
        Debug.log();
        switch (info.kind) {
            case 0:
                bulletType = 0;
                return;
            case 1:
                bulletType = 1;
                return;
            case 2:
                bulletType = 2;
                return;
            case 3:
                bulletType = 9;
                return;
            case 4:
                bulletType = 10;
                return;
            case 5:
                bulletType = 11;
                return;
            case 6:
                bulletType = 19;
                return;
            case 7:
                bulletType = 21;
                return;
            case 8:
                bulletType = 17;
                return;
            case 9:
                bulletType = 49;
                break;
            default:
                break;
        }
    }

    /**
     * Reports the shot with position, angle and both charge stages cast to bytes (0..30 under
     * maxPower), then keeps the charges for later reading.
     */
    private void sendShot(byte bulletType, byte power) {
        Network.getInstance().sendFire(bulletType, (short) posX, (short) posY, (short) angle, (byte) (int) chargeA,
                (byte) (int) chargeB, power);
        lastPowerX = chargeA;
        lastPowerY = chargeB;
    }

    /**
     * Starts an item's effects on this player and queues it for the next shot. Items are grouped
     * by their side effects: skillActive (which keeps two-stage charging available), sprint (3),
     * burning (4, 34), or an immediate angle change (20, 22, 23). Every path shows the item's
     * explosion, clears the charge and returns to idle.
     */
    public final void useItem(int item, boolean flag, int count, short id) {
        switch (item) {
            case 0:
            case 2:
            case 32:
            case 33:
                skillActive = true;
                new Explosion(posX, posY - 17, (byte) 5, ownerId, (byte) item, id);
                break;
            case 1:
            case 6:
            case 7:
            case 8:
            case 9:
            case 11:
            case 16:
            case 17:
            case 18:
            case 19:
            case 21:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 42:
                Debug.log();
                skillActive = false;
                new Explosion(posX, posY - 17, (byte) 5, ownerId, (byte) item, id);
                break;
            case 3:
                skillActive = true;
                sprint = true;
                new Explosion(posX, posY - 17, (byte) 5, ownerId, (byte) item, id);
                if (!burning) {
                    new Explosion(posX, posY, (byte) 4, ownerId, (byte) item, id);
                }
                break;
            case 4:
            case 34:
                skillActive = true;
                burning = true;
                new Explosion(posX, posY - 17, (byte) 5, ownerId, (byte) item, id);
                new Explosion(posX, posY, (byte) 4, ownerId, (byte) item, id);
                break;
            case 5:
                skillActive = true;
                new Explosion(posX, posY - 17, (byte) 5, ownerId, (byte) item, id);
                break;
            case 10:
                skillActive = true;
                new Explosion(posX, posY - 17, (byte) 5, ownerId, (byte) item, id);
                break;
            // Item 20 starts level on the side faced, at 0 or 180; clampAimAngle then allows
            // 180..225 or -45..0.
            case 20:
                if (facing == 0) {
                    angle = 0;
                }
                if (facing == 2) {
                    angle = 180;
                }
                skillActive = false;
                new Explosion(posX, posY - 17, (byte) 5, ownerId, (byte) item, id);
                break;
            case 22:
                angle = 89;
                skillActive = false;
                new Explosion(posX, posY - 17, (byte) 5, ownerId, (byte) item, id);
                break;
            case 23:
                angle = -89;
                skillActive = false;
                new Explosion(posX, posY - 17, (byte) 5, ownerId, (byte) item, id);
                break;
            case 35:
                skillActive = true;
                new Explosion(posX, posY - 17, (byte) 5, ownerId, (byte) item, id);
                new Explosion(posX, posY, (byte) 4, ownerId, (byte) item, id);
                break;
            // Item 100 shows effect 38 and does not reset skillActive; it is also the one item
            // that keeps a two-stage charge in progress.
            case 100:
                new Explosion(posX, posY - 17, (byte) 5, ownerId, (byte) 38, id);
                break;
            default:
                new Explosion(posX, posY, (byte) 5, ownerId, (byte) item, id);
                break;
        }
        // Queued after the switch so fire can map it; equip does the same for items used by other
        // players.
        pendingItem = item;
        new StringBuffer("ITEM USE= ").append(pendingItem);
        Debug.log();
        state = 0;
        // The extra explosion of type 3 is skipped for burning players.
        if (!burning) {
            new Explosion(posX, posY - 17, (byte) 3, ownerId, (byte) item, id);
        }
        chargeA = 0.0F;
        chargeB = 0.0F;
        itemUsed = true;
        if (pendingItem != 100 && inCharge) {
            inCharge = false;
        }
    }

    /**
     * Battle drawing: body, HP and name, then floating HP change, experience text, spark effects
     * and muzzle smoke. Hidden players draw nothing.
     */
    public void paint(Graphics g) {
        if (!canDraw) {
            return;
        }
        // On map type 7, dead or zero-HP players are not drawn, but their sparks and smoke still
        // are.
        if (MatchInfo.mapType != 7 || MatchInfo.mapType == 7 && state != 5 && hp != 0) {
            // While statusText is empty, a burning player is hidden from the other side; it stays
            // visible to its own side and to itself.
            if (!TrainingScreen.statusText.equals("") || !burning || ownerId == TrainingScreen.myIndex
                    || flipped == CharacterManager.getMyPlayer().flipped) {
                paintBody(g);
                paintHp(g);
                paintName(g);
            }
            paintHpChange(g);
            // The experience text starts 50 px above the feet (set in showExp), rises 1 px per
            // frame and disappears past 200.
            if (nameShown) {
                g.setColor(16711680);
                FontSet.highlightFont.drawString(g, popText, posX, posY - popTimer, 3, FontSet.normalFont);
                popTimer++;
                if (popTimer > 200) {
                    nameShown = false;
                    popText = "";
                }
            }
            g.setColor(0);
        }
        paintEffects(g);
        if (!Sprites.lowGraphics && showEffect) {
            effectRenderer.drawFrame(effectTick >> 1, effectX, effectY, 0, 3, g, false);
        }
    }

    /**
     * Returns the name of the highest level whose threshold expGain meets. With thresholds 0, 100
     * and 300, an expGain of 150 gives the second name.
     */
    public final String getLevelName() {
        String name = levelNames[0];
        for (int i = 0; i < levelNames.length; i++) {
            if (expGain >= levelExp[i]) {
                name = levelNames[i];
            }
        }
        return name;
    }

    /**
     * Sets levelIndex to the highest level reached, then expPercent as progress toward the next
     * threshold, and builds levelIcon and levelText from them. At the top level expPercent keeps
     * its previous value.
     */
    public final void updateLevel() {
        levelIndex = 0;
        for (int i = 0; i < levelNames.length; i++) {
            if (expGain >= levelExp[i]) {
                levelIndex = i;
                if (i < levelNames.length - 1) {
                    int nextExp = levelExp[i + 1];
                    // Between 100 and 300 with expGain 150: 100 - (150 * 100 / 200) = 25 percent.
                    expPercent = 100 - (levelExp[i + 1] - expGain) * 100 / (nextExp - levelExp[i]);
                    // Integer division can yield 100 just short of the next level, for example 299
                    // of a 100..300 range gives 100 - 0; it is shown as 99 so the text never
                    // claims a full level.
                    if (expPercent == 100) {
                        expPercent = 99;
                    }
                }
            }
        }
        // levelIcons must have an entry for every level index.
        levelIcon = levelIcons[levelIndex];
        levelText = new StringBuffer("Lv ").append(levelIndex).append("+").append(expPercent).append("%").toString();
    }

    /**
     * Draws just the head part for the current frame at a point, with no partOffsets shift; with
     * only a back item, the bare head (part set 59) and the back are drawn instead.
     */
    public final void drawHead(Graphics g, float x, float y) {
        PartSprite head = null;
        PartSprite back = null;
        if (headItem != -1) {
            head = GameCanvas.partSets[headItem];
        }
        if (backItem != -1) {
            back = GameCanvas.partSets[backItem];
        }
        if (headItem != -1) {
            SpriteDrawer.draw(g, head.frames[partOffsets[spriteIndex][0][0]].imageId, x, y, 0, 3, true);
        }
        // The back item is drawn only without a head item, over the bare head.
        if (backItem != -1 && headItem == -1) {
            SpriteDrawer.draw(g, GameCanvas.partSets[59].frames[partOffsets[spriteIndex][0][0]].imageId, x, y, 0, 3, true);
            SpriteDrawer.draw(g, back.frames[partOffsets[spriteIndex][4][0]].imageId, x, y, 0, 3, true);
        }
    }

    /**
     * A negative clan icon is a colour swatch from ChatDraft.colors[-icon]: a 12 by 6 box inside a
     * 14 by 8 border, black unless the colour is 0, when the border is white. Zero and positive
     * icons are drawn as sprites.
     */
    private void drawClanIconAnchored(Graphics g, int x, int y, int anchor) {
        if (clan != null && playerName != null) {
            if (clan.icon < 0) {
                g.setColor(0);
                if (ChatDraft.colors[-clan.icon] == 0) {
                    g.setColor(16777215);
                }
                g.fillRect(x - 1 - 6, y - 1 - 3, 14, 8);
                g.setColor(ChatDraft.colors[-clan.icon]);
                g.fillRect(x - 6, y - 3, 12, 6);
                return;
            }
            SpriteDrawer.draw(g, clan.icon, x, y, 0, anchor, false);
        }
    }

    public final void drawClanIcon(Graphics g, int x, int y) {
        drawClanIconAnchored(g, x, y, 3);
    }

    /**
     * specialState 2: while hurtOffset is below 25, smallImage is revealed from the top one row
     * per tick, rising above the feet; after that it is drawn whole, lowered by the remaining
     * hurtTimer.
     */
    public void paintSpecial(Graphics g) {
        if (specialState == 2) {
            if (hurtOffset < 25) {
                g.drawRegion(smallImage, 0, 0, 25, hurtOffset, 0, posX - 12, posY + 3 - hurtOffset, 0);
                return;
            }
            g.drawImage(smallImage, posX - 12, posY + 3 + hurtTimer, 36);
        }
    }

    /**
     * Draws the layered body for the current frame. The layers are gun, accessory, head (or bare
     * head with back), body and legs, then rider flames; each is placed by its partOffsets slot
     * plus the part frame's own dx, dy. Dead or dazed players (unless in mode 2) and specialState
     * 1 show only sprite 1298, and specialState 2 shows nothing. Any exception ends the draw
     * quietly.
     */
    public final void drawBody(Graphics g, float x, float y) {
        try {
            // The homing marker is drawn even when the body is not.
            if (mode == 5 && homing) {
                SpriteDrawer.draw(g, 1889, homeX, homeY, 0, 3, false);
            }
            // Mode 2 draws its own displayFrame, which update sets to 0 while idle.
            int sprite = this.spriteIndex;
            if (mode == 2) {
                sprite = displayFrame;
            }
            if (GameCanvas.currentScreen == GameCanvas.mapScreen) {
                headAngle = 0;
            }
            // The rage overlay advances one row of 47 px every second draw, cycling 4 rows, and is
            // drawn before the parts so the body covers it.
            if (state != 5 && gunType <= 18 && rage) {
                frameCnt++;
                if (frameCnt == 2) {
                    frameCnt = 0;
                    frameRow++;
                    if (frameRow > 3) {
                        frameRow = 0;
                    }
                }
                g.drawRegion(luaImage, 0, frameRow * 47, 41, 47, 0, x, y, 33);
            }
            PartSprite head = null;
            PartSprite body = null;
            PartSprite legs = null;
            PartSprite gun = null;
            PartSprite back = null;
            PartSprite accessory = null;
            if (headItem != -1) {
                head = GameCanvas.partSets[headItem];
            }
            if (bodyItem != -1) {
                body = GameCanvas.partSets[bodyItem];
            }
            if (legItem != -1) {
                legs = GameCanvas.partSets[legItem];
            }
            // Only mode 0 carries a gun part; vehicle modes draw no gun.
            if (weaponId != -1 && mode == 0) {
                gun = GameCanvas.partSets[weaponId];
            }
            if (backItem != -1) {
                back = GameCanvas.partSets[backItem];
            }
            if (accItem != -1) {
                accessory = GameCanvas.partSets[accItem];
            }
            // prevFacing wins over facing when it is set, so the pose chosen by
            // updateSpriteByAngle decides the mirroring.
            int facing = this.facing;
            if (prevFacing != -1) {
                facing = prevFacing;
            }
            if (specialState == 2) {
                return;
            }
            // Facing right: offsets are added as stored. The facing-left branch below subtracts
            // the x offsets and uses a different anchor to mirror around the same feet point.
            if (facing == 0) {
                if (specialState == 1) {
                    if (prevFacing != -1) {
                        facing = prevFacing;
                    }
                    SpriteDrawer.draw(g, 1298, x, y, facing, 33, false);
                    return;
                }
                if (state != 8 && state != 5 || mode == 2) {
                    if (weaponId != -1 && mode == 0) {
                        // Gun position for frame 0: x - 17 and y - 24 plus the gun frame's own
                        // shift.
                        SpriteDrawer.draw(g, gun.frames[partOffsets[sprite][3][0]].imageId,
                                x + partOffsets[sprite][3][1] + gun.frames[partOffsets[sprite][3][0]].dx,
                                y + partOffsets[sprite][3][2] + gun.frames[partOffsets[sprite][3][0]].dy, facing, 0, false);
                    }
                    if (accItem != -1) {
                        SpriteDrawer.draw(g, accessory.frames[partOffsets[sprite][5][0]].imageId,
                                x + partOffsets[sprite][5][1] + accessory.frames[partOffsets[sprite][5][0]].dx,
                                y + partOffsets[sprite][5][2] + accessory.frames[partOffsets[sprite][5][0]].dy, facing, 0,
                                false);
                    }
                    if (headItem != -1) {
                        SpriteDrawer.draw(g, head.frames[partOffsets[sprite][0][0]].imageId,
                                x + partOffsets[sprite][0][1] + head.frames[partOffsets[sprite][0][0]].dx,
                                y + partOffsets[sprite][0][2] + head.frames[partOffsets[sprite][0][0]].dy, facing, 0, false);
                    }
                    if (backItem != -1 && headItem == -1) {
                        PartSprite bareHead = GameCanvas.partSets[59];
                        SpriteDrawer.draw(g, bareHead.frames[partOffsets[sprite][0][0]].imageId,
                                x + partOffsets[sprite][0][1] + bareHead.frames[partOffsets[sprite][0][0]].dx,
                                y + partOffsets[sprite][0][2] + bareHead.frames[partOffsets[sprite][0][0]].dy, facing, 0,
                                false);
                        SpriteDrawer.draw(g, back.frames[partOffsets[sprite][4][0]].imageId,
                                x + partOffsets[sprite][4][1] + back.frames[partOffsets[sprite][4][0]].dx,
                                y + partOffsets[sprite][4][2] + back.frames[partOffsets[sprite][4][0]].dy, facing, 0, false);
                    }
                    if (bodyItem != -1) {
                        SpriteDrawer.draw(g, body.frames[partOffsets[sprite][1][0]].imageId,
                                x + partOffsets[sprite][1][1] + body.frames[partOffsets[sprite][1][0]].dx,
                                y + partOffsets[sprite][1][2] + body.frames[partOffsets[sprite][1][0]].dy, facing, 0, false);
                    }
                    if (legItem != -1) {
                        SpriteDrawer.draw(g, legs.frames[partOffsets[sprite][2][0]].imageId,
                                x + partOffsets[sprite][2][1] + legs.frames[partOffsets[sprite][2][0]].dx,
                                y + partOffsets[sprite][2][2] + legs.frames[partOffsets[sprite][2][0]].dy, facing, 0, false);
                    }
                    // Flames alternate every 2 game ticks. Their placement depends on walking
                    // (inputActive) or aiming mode, 2 or 6 px behind the body.
                    if (isRiding()) {
                        int frontFlame = GameCanvas.gameTick % 4 > 1 ? 0 : 1;
                        g.drawImage(fireImages[frontFlame], inputActive ? x + 2.0F : x + 6.0F,
                                inputActive ? y + 3.0F : y + 1.0F, 17);
                        int backFlame = GameCanvas.gameTick % 4 > 1 ? 2 : 3;
                        g.drawImage(fireImages[backFlame], x - 4.0F, inputActive ? y - 2.0F : y + 1.0F, 17);
                        return;
                    }
                    return;
                }
                if (prevFacing != -1) {
                    facing = prevFacing;
                }
                SpriteDrawer.draw(g, 1298, x, y, facing, 33, false);
                return;
            }
            // Facing left: same layers and order as the right-facing branch above.
            if (specialState == 1) {
                if (prevFacing != -1) {
                    facing = prevFacing;
                }
                SpriteDrawer.draw(g, 1298, x, y, facing, 33, false);
                return;
            }
            if (state != 8 && state != 5 || mode == 2) {
                if (weaponId != -1 && mode == 0) {
                    // Subtracting the x offset mirrors it: the frame 0 gun sits at x + 17 instead
                    // of x - 17.
                    SpriteDrawer.draw(g, gun.frames[partOffsets[sprite][3][0]].imageId,
                            x - partOffsets[sprite][3][1] - gun.frames[partOffsets[sprite][3][0]].dx,
                            y + partOffsets[sprite][3][2] + gun.frames[partOffsets[sprite][3][0]].dy, facing, 24, false);
                }
                if (accItem != -1) {
                    SpriteDrawer.draw(g, accessory.frames[partOffsets[sprite][5][0]].imageId,
                            x - partOffsets[sprite][5][1] - accessory.frames[partOffsets[sprite][5][0]].dx,
                            y + partOffsets[sprite][5][2] + accessory.frames[partOffsets[sprite][5][0]].dy, facing, 24,
                            false);
                }
                if (headItem != -1) {
                    SpriteDrawer.draw(g, head.frames[partOffsets[sprite][0][0]].imageId,
                            x - partOffsets[sprite][0][1] - head.frames[partOffsets[sprite][0][0]].dx,
                            y + partOffsets[sprite][0][2] + head.frames[partOffsets[sprite][0][0]].dy, facing, 24, false);
                }
                if (backItem != -1 && headItem == -1) {
                    PartSprite bareHead = GameCanvas.partSets[59];
                    SpriteDrawer.draw(g, bareHead.frames[partOffsets[sprite][0][0]].imageId,
                            x - partOffsets[sprite][0][1] - bareHead.frames[partOffsets[sprite][0][0]].dx,
                            y + partOffsets[sprite][0][2] + bareHead.frames[partOffsets[sprite][0][0]].dy, facing, 24,
                            false);
                    SpriteDrawer.draw(g, back.frames[partOffsets[sprite][4][0]].imageId,
                            x - partOffsets[sprite][4][1] - back.frames[partOffsets[sprite][4][0]].dx,
                            y + partOffsets[sprite][4][2] + back.frames[partOffsets[sprite][4][0]].dy, facing, 24, false);
                }
                if (bodyItem != -1) {
                    SpriteDrawer.draw(g, body.frames[partOffsets[sprite][1][0]].imageId,
                            x - partOffsets[sprite][1][1] - body.frames[partOffsets[sprite][1][0]].dx,
                            y + partOffsets[sprite][1][2] + body.frames[partOffsets[sprite][1][0]].dy, facing, 24, false);
                }
                if (legItem != -1) {
                    SpriteDrawer.draw(g, legs.frames[partOffsets[sprite][2][0]].imageId,
                            x - partOffsets[sprite][2][1] - legs.frames[partOffsets[sprite][2][0]].dx,
                            y + partOffsets[sprite][2][2] + legs.frames[partOffsets[sprite][2][0]].dy, facing, 24, false);
                }
                if (isRiding()) {
                    int frontFlame = GameCanvas.gameTick % 4 > 1 ? 0 : 1;
                    g.drawImage(fireImages[frontFlame], inputActive ? x - 2.0F : x - 6.0F,
                            inputActive ? y + 3.0F : y + 1.0F, 17);
                    int backFlame = GameCanvas.gameTick % 4 > 1 ? 2 : 3;
                    g.drawImage(fireImages[backFlame], x + 4.0F, inputActive ? y - 2.0F : y + 1.0F, 17);
                }
                return;
            }
            if (prevFacing != -1) {
                facing = prevFacing;
            }
            SpriteDrawer.draw(g, 1298, x, y, facing, 33, false);
            return;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Chooses how to draw by kind. Boss parts (kind 4) are skipped because the boss draws them,
     * the boss body bobs and draws its parts, drops and bubbles draw their item, and ordinary
     * players draw the layered body at smoothX.
     */
    private void paintBody(Graphics g) {
        drawX = posX;
        drawY = posY + 1;
        if (kind == 4) {
            return;
        }
        if (kind == 3) {
            // The bob is added to posY itself each frame; bobOffsets sums to 0, so the boss
            // returns to its height every 18 frames.
            posY += bobOffsets[bobIndex];
            bobIndex++;
            if (bobIndex == bobOffsets.length) {
                bobIndex = 0;
            }
            float x = posX;
            float y = posY;
            g.drawRegion(thanImage, 0, 0, Graphics.imageWidth(thanImage), Graphics.imageHeight(thanImage), facing, x, y, 3);
            // Parts are drawn between the boss body and the treo image 50 px below, using the
            // positions update gives them.
            for (int i = 0; i < CharacterManager.players.length; i++) {
                if (CharacterManager.players[i] != null && CharacterManager.players[i].kind == 4
                        && (CharacterManager.players[i].ownerId == ownerId + 1
                                || CharacterManager.players[i].ownerId == ownerId + 2)) {
                    CharacterManager.players[i].drawBody(g, (float) CharacterManager.players[i].posX,
                            (float) CharacterManager.players[i].posY);
                }
            }
            g.drawRegion(treoImage, 0, 0, Graphics.imageWidth(treoImage), Graphics.imageHeight(treoImage), facing, posX,
                    posY + 50, 3);
            // The flag flips every other game tick, 40 px behind the side faced.
            if (GameCanvas.gameTick % 2 == 0) {
                g.drawRegion(AirPlane.flagImage, 0, 0, 15, 32, 0, facing == 2 ? posX + 40 : posX - 40, posY - 20, 3);
                return;
            }
            g.drawRegion(AirPlane.flagImage, 0, 0, 15, 32, 2, facing == 2 ? posX + 40 : posX - 40, posY - 20, 3);
            return;
        }
        // The dropped item is drawn at sparkY once the plane has passed, and not after death.
        if (kind == 5) {
            if (state != 5 && balloonShown) {
                SpriteDrawer.draw(g, headItem, posX, sparkY, 0, 33, false);
            }
            return;
        }
        // The bubble image toggles between two 35 by 35 rows every 5 draws, with the item 8 px
        // above the bubble.
        if (kind == 6) {
            if (state != 5) {
                bubbleTick++;
                if (bubbleTick == 10) {
                    bubbleTick = 0;
                }
                if (bubbleTick < 5) {
                    bubbleFrame2 = 0;
                } else {
                    bubbleFrame2 = 1;
                }
                SpriteDrawer.draw(g, headItem, posX, bubbleY - 8, 0, 33, false);
                g.drawRegion(bongbongImage, 0, bubbleFrame2 * 35, 35, 35, 0, posX, bubbleY, 33);
            }
            return;
        }
        if (TrainingScreen.showDebug) {
            drawClanIconAnchored(g, (int) smoothX + 14, drawY - 52, 36);
        }
        // Drawn at smoothX so sub-pixel walking shows, and 1 px below posY.
        drawBody(g, smoothX, drawY);
    }

    /**
     * Draws the body at an arbitrary point with the same 1 px downward shift that paintBody uses.
     */
    public final void drawBodyAt(Graphics g, int x, int y) {
        drawBody(g, (float) x, (float) (y + 1));
    }

    public final void drawLevelIcon(Graphics g, int x, int y) {
        SpriteDrawer.draw(g, levelIcon, x, y, 0, 24, false);
    }

    /**
     * Draws the allowed aim sector from 270 degrees. Its sweep is 90 minus the gun limit: limit
     * -45 gives 135 degrees and limit 30 gives 60. Left-facing players sweep the other way, and
     * gun types without an entry draw nothing.
     */
    private void drawAngleArc(Graphics g, int x, int y) {
        if (gunType > angleLimits.length - 1) {
            return;
        }
        int circleSize;
        if (circleImage != null) {
            circleSize = Graphics.imageWidth(circleImage);
            Graphics.imageWidth(circleImage);
        } else {
            circleSize = 100;
        }
        if (facing == 0) {
            int limit;
            int sweep;
            // Both branches equal 90 - limit, written as 90 + |limit| for negative limits.
            if ((limit = angleLimits[gunType]) < 0) {
                sweep = 90 + Debug.abs(limit);
            } else {
                sweep = 90 - limit;
            }
            // The arc's box is centred on the aim centre, 3 px left of and 12 px above the point
            // passed in.
            g.drawAimArc(x - circleSize / 2 - 3, y - circleSize / 2 - 12, 270, sweep);
            return;
        }
        int limit;
        int sweep;
        if ((limit = angleLimits[gunType]) < 0) {
            sweep = 90 + Debug.abs(limit);
        } else {
            sweep = 90 - limit;
        }
        g.drawAimArc(x - circleSize / 2 - 3, y - circleSize / 2 - 12, 270, -sweep);
    }

    /**
     * Draws the charge trajectory dots, then the angle arc and the markers. Nothing is drawn while
     * walking or while the camera is in mode 0.
     */
    public final void paintAim(Graphics g) {
        if (circleImage != null) {
            Graphics.imageWidth(circleImage);
        }
        int x = posX - 3;
        int y = posY - 12;
        if (state == 1) {
            return;
        }
        if (Camera.mode == 0) {
            return;
        }
        if (dragging && GameCanvas.isTouch) {
            g.drawImage(TrainingScreen.focusImage, iconX, iconY, 3);
        }
        // On touch screens nameX is placed on the side away from the aim and flipped back inside
        // the camera view when it would fall off screen.
        if (GameCanvas.isTouch) {
            if (facing == 0) {
                nameX = posX - 85;
                if (nameX < Camera.camX) {
                    nameX = posX + 52;
                }
            } else {
                nameX = posX + 52;
                if (nameX > Camera.camX + GameCanvas.width - 33) {
                    nameX = posX - 85;
                }
            }
        }
        int negAngle;
        // Dots start at the aim centre and step 12 px along the aim; the angle is negated because
        // screen y grows downward.
        int stepX = Debug.cos(negAngle = -angle) * 12 >> 10;
        int stepY = Debug.sin(negAngle) * 12 >> 10;
        int dotX = x;
        int dotY = y;
        int accY = 0;
        int accX = 0;
        g.setColor(16711680);
        int dots;
        // One dot per two points of the stage being charged: chargeA 20 gives 10 dots.
        if (!chargeReady) {
            dots = (int) chargeA >> 1;
        } else if (!inCharge) {
            dots = (int) chargeA >> 1;
        } else {
            dots = (int) chargeB >> 1;
        }
        // Five or fewer dots count as no aim line, unless a tap is pending.
        if (dots <= 5) {
            if (pendingTap) {
                dots = 5;
            } else {
                dots = 0;
            }
        }
        // The first five dots are stepped but not drawn, so 10 dots show 5 images and a forced 5
        // shows none.
        if (dots > 0) {
            for (int i = 0; i < dots; i++) {
                dotX += stepX;
                dotY += stepY;
                accX += 10;
                stepX += accX / 100;
                accX = 10;
                // Gravity of 0.4 px per dot kept in tenths: stepY gains 0, 0, 1, 0, 1 over the
                // first five dots, bending the line downward.
                int sum = accY + 4;
                stepY += sum / 10;
                accY = sum % 10;
                if (i > 4) {
                    g.drawImage(danImage, dotX - 2, dotY - 2, 0);
                }
            }
        }
        // At scale 1 the markers are images placed by aimDx, aimDy and reverseDx, reverseDy; a
        // rider that is walking shows none. Other scales show an arrow at the aim centre instead.
        if (Graphics.scale == 1) {
            if (!GameCanvas.isTouch) {
                if (isRiding() && inputActive) {
                    return;
                }
            } else if (isRiding() && state == 1) {
                return;
            }
            drawAngleArc(g, posX, posY);
            g.drawImage(TrainingScreen.angleImage0, posX + aimDx, posY - aimDy - 11, 3);
            if (!dragging && GameCanvas.isTouch) {
                g.drawImage(TrainingScreen.angleImage1, posX + reverseDx, posY - reverseDy - 11, 3);
            }
            return;
        }
        drawAngleArc(g, posX, posY);
        g.drawImage(arrowImage, posX, posY - 12, 6);
        boolean touch = GameCanvas.isTouch;
        if (!dragging) {
            g.drawImage(TrainingScreen.angleImage1, posX + reverseDx, posY - reverseDy - 11, 3);
        }
    }

    /**
     * HP bar 16 px left of and 60 px above the feet, with the HP number. It is hidden for drops
     * and bubbles, while statusText is set, and for the dead.
     */
    void paintHp(Graphics g) {
        if (kind != 5 && kind != 6) {
            if (!TrainingScreen.statusText.equals("")) {
                return;
            }
            if (state != 5 && hp > 0) {
                int x = posX - 16;
                int y = posY - 60;
                g.drawImage(TrainingScreen.hpLeft, x, y, 0);
                int width;
                // Full bar hitTimer 25 gives 27 px, 12 gives 12 px; the width never falls below 2.
                if ((width = hitTimer * 27 / 25) <= 1) {
                    width = 2;
                }
                g.drawRegion(highlighted ? TrainingScreen.hpRight : TrainingScreen.hpMid, 0, 0, width, 10, 0, x, y, 0);
                FontSet.smallFont.drawString(g, new StringBuffer(String.valueOf(hp)).toString(), x + 13, y + 1, 2);
            }
        }
    }

    /**
     * Name 48 px above the feet, coloured by chatStyle: 2 green, 0 white, others highlighted.
     */
    public void paintName(Graphics g) {
        CharacterManager characters = TrainingScreen.characters;
        // On the local player's turn its own name blinks off for 4 of every 20 game ticks.
        if (CharacterManager.isMyTurn() && this == CharacterManager.getMyPlayer() && GameCanvas.gameTick % 20 < 4) {
            return;
        }
        String name = this.playerName;
        byte style = this.chatStyle;
        // While a revival is pending, the replacement's name and style are shown.
        if (reviving && replacement != null) {
            name = replacement.playerName;
            style = replacement.chatStyle;
        }
        if (!TrainingScreen.statusText.equals("")) {
            return;
        }
        if (state == 5) {
            return;
        }
        // A null or empty name draws nothing.
        if (name != null && !name.equals("")) {
            if (style == 2) {
                FontSet.greenFont.drawString(g, name, posX, posY - 48, 2, FontSet.normalFont);
                return;
            }
            FontSet font = style == 0 ? FontSet.whiteFont : FontSet.highlightFont;
            byte styleCopy = style;
            FontSet outline = FontSet.normalFont;
            font.drawString(g, name, posX, posY - 48, 2, outline);
        }
    }

    /**
     * Rage is on only when mood is exactly 100, and the flag is copied to the quest state as 1 or
     * 0.
     */
    public final void setMoodLevel(byte mood) {
        this.mood = mood;
        if (this.mood == 100) {
            rage = true;
        }
        if (this.mood != 100) {
            rage = false;
        }
        TrainingScreen.quests.rageFlag = rage ? (byte) 1 : (byte) 0;
    }

    /**
     * Starts an HP change. targetHp is set, and hp then eases there over about 20 ticks in
     * updateHp: 500 to 300 steps by 10 for 20 ticks. Damage dazes ActorSprite players, pans the
     * camera and pauses the training screen; healing does neither.
     */
    public final void setHp(int newHp, byte barPercent) {
        hpBefore = hp;
        new StringBuffer("UPDATE HP nexHP= ").append(newHp);
        Debug.log();
        boolean healed = false;
        hpChanged = true;
        // The bar width comes straight from the server value, independent of hp.
        this.hitTimer = barPercent;
        // Equal HP counts as healing: no daze and no pause.
        if (newHp < hp) {
            if (this instanceof ActorSprite) {
                startDazed();
            }
            hpDelta = Math.abs(hp - newHp);
            new StringBuffer("- ").append(hpDelta);
            TrainingScreen.camera.panTo(posX, posY);
        } else {
            hpDelta = Math.abs(newHp - hp);
            new StringBuffer("+ ").append(hpDelta);
            healed = true;
        }
        // Changes under 20 step by 1 per tick.
        hpStep = Math.abs(newHp - hp) / 20;
        if (hpStep == 0) {
            hpStep = 1;
        }
        this.targetHp = newHp;
        // Death takes effect at once: die sets hp to 0 without waiting for the ease.
        if (newHp <= 0) {
            die();
        }
        // Only damage pauses the training screen.
        if (healed) {
            return;
        }
        TrainingScreen.pause();
    }

    /**
     * Moves hp one hpStep toward targetHp each tick and lands exactly on it, without overshoot.
     * Nothing happens unless a change is pending.
     */
    public final void updateHp() {
        if (hpChanged) {
            int diff;
            if ((diff = targetHp - hp) < 0) {
                if (hp - hpStep > targetHp) {
                    hp -= hpStep;
                    return;
                }
                hp = targetHp;
                return;
            }
            if (diff > 0) {
                if (hp + hpStep < targetHp) {
                    hp += hpStep;
                    return;
                }
                hp = targetHp;
            }
        }
    }

    /**
     * Stores the gain, shows it as rising text with its sign, and pauses the training screen.
     */
    public final void showExp(int expGain) {
        nameShown = true;
        this.expGain = expGain;
        popTimer = 50;
        if (expGain >= 0) {
            popText = new StringBuffer("exp: +").append(expGain).toString();
        } else {
            popText = new StringBuffer("exp: ").append(expGain).toString();
        }
        TrainingScreen.pause();
    }

    /**
     * Marks the player dead, zeroes HP and ends burning and sprint. Types 1 and 2 hand their
     * position to TrainingScreen as a pending death; others refresh the client view at once.
     */
    public final void die() {
        state = 5;
        Debug.log();
        hp = 0;
        animFrame = 7;
        if (burning) {
            burning = false;
        }
        if (sprint) {
            sprint = false;
        }
        // Only types 1 and 2 set the pending death marker.
        if (type != 2 && type != 1) {
            Client.refreshView();
            return;
        }
        TrainingScreen.deathPending = true;
        TrainingScreen.deathX = posX;
        TrainingScreen.deathY = posY;
    }

    /**
     * Shows the HP change accumulated so far, 79 px above the feet, growing as hp eases: from 500
     * down to 300 it ends at "-200" in red. The text stays 31 frames after hp reaches the target,
     * then clears and requests a redraw.
     */
    void paintHpChange(Graphics g) {
        if (hpChanged) {
            g.setColor(16711680);
            int diff;
            // Gains are green with a plus sign, losses red.
            FontSet font = (diff = hp - hpBefore) > 0 ? FontSet.greenFont : FontSet.redFont;
            if (diff != 0) {
                font.drawString(g, new StringBuffer(String.valueOf(diff > 0 ? "+" : "")).append(diff).toString(), posX,
                        posY - 79, 3, FontSet.normalFont);
            }
            if (hp == targetHp) {
                popCount++;
                if (popCount > 30) {
                    popCount = 0;
                    hpChanged = false;
                    GameCanvas.needsRedraw = true;
                }
            }
        }
    }

    /**
     * Probes the terrain a few pixels ahead to tilt the body on slopes. The probe is skipped at
     * scale 1, on isBlinkReady() ticks, for riders and in mode 2. The result goes into aimAngle
     * and headAngle.
     */
    private void updateTargetPath() {
        if (Graphics.scale == 1) {
            return;
        }
        if (UiScreen.isBlinkReady()) {
            return;
        }
        if (isRiding()) {
            return;
        }
        if (mode == 2) {
            return;
        }
        // The probe sits 3 * scale px ahead. While walking, the old probe is kept until the player
        // has covered half that distance: at scale 2, facing right, a probe at posX + 6 is reused
        // until posX comes within 3 of it.
        int reach = 3 * Graphics.scale;
        boolean update = true;
        if (facing == 2) {
            if (nextX != 0 && posX > nextX + reach / 2 && state != 0) {
                update = false;
            } else {
                nextX = posX - reach;
            }
        } else if (facing == 0) {
            if (nextX != 0 && posX < nextX - reach / 2 && state != 0) {
                update = false;
            } else {
                nextX = posX + reach;
            }
        }
        if (update) {
            nextY = posY - 3 * Graphics.scale;
            int tries = 0;
            // Finds the surface under the probe within 100 steps of one scale, moving down through
            // free pixels or up out of blocked ones.
            if (!TrainingScreen.battle.isBlocked(nextX, nextY)) {
                while (!TrainingScreen.battle.isBlocked(nextX, nextY) && tries < 100) {
                    tries++;
                    nextY += Graphics.scale;
                }
            } else {
                while (TrainingScreen.battle.isBlocked(nextX, nextY) && tries < 100) {
                    tries++;
                    nextY -= Graphics.scale;
                }
            }
            // A surface no more than 10 * scale px above the feet sets the tilt. A climb is capped
            // at 45 degrees, and a descent at 315.
            if (nextY >= posY - 10 * Graphics.scale) {
                if (facing == 2) {
                    aimAngle = Debug.atan2(posX - nextX, posY - nextY);
                    if (nextY < posY && aimAngle > 45) {
                        aimAngle = 45;
                    } else if (nextY > posY && aimAngle < 315) {
                        aimAngle = 315;
                    }
                }
                if (facing == 0) {
                    aimAngle = Debug.atan2(nextX - posX, nextY - posY);
                    if (nextY > posY && aimAngle > 45) {
                        aimAngle = 45;
                    } else if (nextY < posY && aimAngle < 315) {
                        aimAngle = 315;
                    }
                }
                headAngle = aimAngle;
            }
            // Steps of 50 px or more, or of at most one scale, leave the head level.
            if (Debug.abs(posY - nextY) >= 50) {
                headAngle = 0;
            }
            if (Debug.abs(posY - nextY) <= Graphics.scale) {
                headAngle = 0;
            }
            if (ownerId == CharacterManager.turnIndex) {
                new StringBuffer("sttate= ").append(state).append("x= ").append(posX).append(" next x= ").append(nextX)
                        .append(" y= ").append(posY).append(" next y= ").append(nextY).append("p angle= ")
                        .append(aimAngle);
                Debug.log();
            }
        }
    }

    /**
     * Battle walking on foot, one call per tick. It moves smoothX a step, climbs steps up to 4 px,
     * stops at walls and marks a fall when the ground ends. Manual walking costs 1 energy per step
     * and stops before moving once energy is used up.
     */
    public final void steerMove(int direction) {
        if (GameCanvas.currentScreen == GameCanvas.gameScreen && this == CharacterManager.getMyPlayer()) {
            GameCanvas.gameScreen.stillTicks = 0;
            TrainingScreen.camera.lockOnLand(CharacterManager.turnIndex);
        }
        TrainingScreen.characters.idleTicks = 0;
        // Starting to sprint from an aim pose first plays the attack frames, and the step waits
        // until they finish.
        if (isInFrameSet() && sprint && !hitAnim && mode != 2) {
            hitAnim = true;
            spriteIndex = atkFrames[0];
        }
        if (hitAnim) {
            updateTargetPath();
            return;
        }
        updateTargetPath();
        if (state == 0 || state == 2 || state == 8) {
            state = 1;
            animFrame = 4;
        }
        if (state != 3) {
            prevFacing = facing;
            if (direction == 2) {
                if (facing != 2) {
                    angle = 180 - angle;
                }
                facing = 2;
            } else if (direction == 0) {
                if (facing != 0) {
                    angle = 180 - angle;
                }
                facing = 0;
            }
        }
        if (frozen) {
            return;
        }
        if (state == 1) {
            if (ownerId == TrainingScreen.myIndex) {
                stamina -= 10;
                if (stamina < 125) {
                    stamina = 125;
                }
            }
            if (!pendingLand) {
                pendingLand = true;
            }
            boolean loading = MapManager.loading;
            // The step is moveSpeed, or 2 when sprinting, halved while UiScreen.isReady().
            float step = moveSpeed;
            if (sprint) {
                step = 2.0F;
            }
            if (UiScreen.isReady()) {
                step /= 2.0F;
            }
            // Only players the user steers spend energy here; autoControl players walk freely.
            if (!autoControl) {
                if (energy >= maxEnergy) {
                    return;
                }
                if (!UiScreen.isBlinkReady()) {
                    energy += 1.0F;
                }
            }
            if (sprint) {
                animateWalk();
            } else {
                animateRetreat();
            }
            stepDust();
            // Takes the step first, then checks it; a blocked step is undone below.
            if (direction == 2) {
                smoothX -= step;
            } else if (direction == 0) {
                smoothX += step;
            }
            moving = true;
            posX = (int) smoothX;
            // The pixel 5 px above the new feet is free, so the step is passable. Onto a 3 px
            // ledge, posY - 4 is free and posY - 3 is blocked, so the feet rise 3. If none of the
            // five pixels is blocked the ground has ended, and moving stays set so moveDown drops
            // the player.
            if (!TrainingScreen.battle.isBlocked((int) smoothX, posY - 5)) {
                // Climb up to 4 pixels onto a step
                for (int rise = 4; rise >= 0; rise--) {
                    if (TrainingScreen.battle.isBlocked((int) smoothX, posY - rise)) {
                        posY -= rise;
                        aimTargetY = posY;
                        moving = false;
                        posX = (int) smoothX;
                        if (autoControl && smoothX == aimTargetX && posY != aimTargetY) {
                            posY = aimTargetY;
                        }
                        return;
                    }
                }
                return;
            }
            // A wall of 5 px or more: the step is undone and its energy refunded.
            if (!autoControl && !UiScreen.isBlinkReady()) {
                energy -= 1.0F;
            }
            if (direction == 2) {
                smoothX += step;
            } else if (direction == 0) {
                smoothX -= step;
            }
            moving = false;
            posX = (int) smoothX;
            if (autoControl && posX == aimTargetX && posY != aimTargetY) {
                posY = aimTargetY;
                return;
            }
        }
    }

    /**
     * Raises the angle value by 1 degree per tick, or 2 after 20 held ticks, then clamps it and
     * re-poses the body. Walking players keep their angle.
     */
    private void decAim() {
        if (holdTicks < 20) {
            aimStep = 1;
        } else {
            aimStep = 2;
        }
        if (state != 1) {
            angle += aimStep;
            clampAimAngle();
            updateSpriteByAngle();
        }
    }

    /**
     * Lowers the angle value by the same steps as decAim.
     */
    private void incAim() {
        if (holdTicks < 20) {
            aimStep = 1;
        } else {
            aimStep = 2;
        }
        if (state != 1) {
            angle -= aimStep;
            clampAimAngle();
            updateSpriteByAngle();
        }
    }

    /**
     * Every third call, a dust puff is placed 8 px behind the last drawn feet position and the
     * walk animFrame alternates between 4 and 5.
     */
    private void stepDust() {
        animTick++;
        if (animTick > 2) {
            spawnSparks(facing, drawX - ((facing == 0 ? 1 : -1) << 3), drawY);
            animFrame++;
            if (animFrame == 6) {
                animFrame = 4;
            }
            animTick = 0;
        }
    }

    /**
     * Starts the 26-tick daze handled in update; an ongoing daze or death is not restarted.
     */
    public final void startDazed() {
        Debug.log();
        if (state == 8) {
            return;
        }
        if (state == 5) {
            return;
        }
        state = 8;
        animTick = 0;
    }

    /**
     * Faces left when the source lies right of the target, otherwise right; prevFacing is not
     * changed.
     */
    public final void faceTowards(int fromX, int toX) {
        if (fromX > toX) {
            facing = 2;
            return;
        }
        facing = 0;
    }

    /**
     * Starts the celebration loop that update animates in state 7.
     */
    public final void celebrate() {
        animFrame = 8;
        state = 7;
    }

    public static void paintItemEffect(int item, int x, int y, Graphics g) {
        if (item == 13) {
            if (++blinkFrame == 10) {
                blinkFrame = 0;
            }
            if (blinkFrame == 5) {
                blinkOffset = 1;
            }
            if (blinkFrame == 0) {
                blinkOffset = 0;
            }
            int bodyX = x + 4;
            int bodyY = y - 10 + blinkOffset;
            int eyeX = x - 15;
            int eyeY = y - 15 + blinkOffset;
            g.drawRegion(null, 0, 0, 42, 30, 0, bodyX, bodyY, 33);
            g.drawRegion(null, 0, 0, 44, 25, 0, x, y, 33);
            g.drawRegion(null, 0, 15, 15, 15, 0, eyeX, eyeY, 33);
            return;
        }
        if (item == 16) {
            g.drawRegion(null, 0, 0, 51, 46, 0, x, y, 33);
            if (GameCanvas.gameTick % 3 == 0) {
                g.drawRegion(null, 0, 0, 16, 11, 0, x, y - 5, 17);
                return;
            }
            g.drawRegion(null, 0, 11, 16, 11, 0, x, y - 5, 17);
            return;
        }
        if (item == 17) {
            if (++flameFrame == 20) {
                flameFrame = 0;
            }
            return;
        }
        if (item == 22) {
            g.setColor(8026746);
            g.drawRegion(null, 0, 0, 41, 22, 1, x + 1, y, 33);
            g.drawRegion(null, 0, 0, 41, 22, 0, x, y - 22, 33);
            return;
        }
        if (item == 25) {
            drawBox(g, 0, x, y);
            return;
        }
        if (item == 26) {
            drawBox(g, 1, x, y);
            return;
        }
    }

    private static void drawBox(Graphics g, int variant, int x, int y) {
        g.drawRegion(null, 0, 0, 35, 32, 0, x, y, 33);
    }

    /**
     * Touch aiming by pointer direction. It returns until the pointer moves, regains stamina, and
     * first plays a cast when the body is not in an aim pose. The pointer heading is mirrored into
     * the aim angle on the side faced, and clamped as in clampAngleRange.
     */
    public final void chargeRelease() {
        // An unmoved pointer changes nothing.
        if (GameCanvas.pointerX == GameCanvas.lastViewX) {
            return;
        }
        // Stamina regains 10 per moved tick, up to 250.
        stamina += 10;
        if (stamina > 250) {
            stamina = 250;
        }
        if (casting) {
            return;
        }
        // A pending open (wantsOpen) leaves the angle untouched.
        if (!wantsOpen) {
            if (!isInFrameSet() && !casting) {
                casting = true;
                frameCounter = 0;
                spriteIndex = castFrames[0];
                return;
            }
            int heading;
            // Menu state 14 negates the x term instead of the y term, giving the mirrored heading.
            if (TrainingScreen.menuState == 14) {
                heading = Debug.atan2(-(posX - GameCanvas.pointerX - Camera.camX), posY - GameCanvas.pointerY - Camera.camY);
            } else {
                heading = Debug.atan2(posX - GameCanvas.pointerX - Camera.camX, -(posY - GameCanvas.pointerY - Camera.camY));
            }
            // Facing right, only headings from 90 to 270 count, and their opposite becomes the
            // angle: heading 200 gives 20, clamped to the gun limit..89.
            if (facing == 0 && heading >= 90 && heading <= 270) {
                angle = heading - 180;
                if (angle < angleLimits[gunType]) {
                    angle = angleLimits[gunType];
                }
                if (angle > 89) {
                    angle = 89;
                }
            }
            // Facing left, headings near the right side count: heading 10 gives 190, clamped to
            // 90..180 minus the gun limit (225 for limit -45).
            if (facing == 2 && (heading >= 0 && heading <= 90 || heading >= 270 && heading <= 360)) {
                if (heading - 180 >= 0) {
                    angle = heading - 180;
                } else {
                    angle = heading + 180;
                }
                if (angle > 180 - angleLimits[gunType]) {
                    angle = 180 - angleLimits[gunType];
                }
                if (angle < 90) {
                    angle = 90;
                }
            }
            // Keeps reverseAngle in 0..359, as in updateSpriteByAngle.
            if (angle - 180 >= 0) {
                reverseAngle = angle - 180;
            } else {
                reverseAngle = angle + 180;
            }
            if (state != 1) {
                updateSpriteByAngle();
            }
        }
    }

    /**
     * Queues a weapon swap, which update performs after the attack frames. The angle is clamped
     * now for the current gun.
     */
    public final void queueWeapon(short weaponId) {
        this.queuedWeapon = weaponId;
        skillQueued = true;
        clampAngle();
    }

    /**
     * Loads the shared spark and smoke images once and gives this player two empty spark slots.
     * With low graphics it returns before creating the slots; paintEffects, spawnSparks and
     * updateMovement return early in that mode, so they never touch the missing arrays.
     */
    private void initEffects() {
        if (Sprites.lowGraphics) {
            return;
        }
        // Images /e/d00 to /e/d14: the first digit is the side and the second the frame.
        if (diagImages == null) {
            diagImages = new Image[2][5];
            for (int side = 0; side < 2; side++) {
                for (int frame = 0; frame < 5; frame++) {
                    diagImages[side][frame] = GameCanvas.loadImage(
                            new StringBuffer("/e/d").append(side).append(frame).append(".png").toString());
                }
            }
        }
        if (khoiImage == null) {
            khoiImage = GameCanvas.loadImage("/e/khoi.png");
        }
        if (effectRenderer == null) {
            effectRenderer = new SpriteSheet(khoiImage, 27, 27);
        }
        // Both slots start free (-1).
        slotX = new int[2];
        slotY = new int[2];
        slotFrame = new int[2];
        slotFrame[1] = -1;
        slotFrame[0] = -1;
    }

    /**
     * Draws each active spark slot at its position with its current frame.
     */
    public final void paintEffects(Graphics g) {
        if (Sprites.lowGraphics) {
            return;
        }
        for (int i = 0; i < 2; i++) {
            if (slotFrame[i] != -1) {
                g.drawImage(diagImages[i][slotFrame[i]], slotX[i], slotY[i], 3);
            }
        }
    }

    /**
     * Starts a puff in the slot for the given side: direction 2 uses slot 1, which drifts right,
     * and any other uses slot 0, which drifts left. It returns false without change when that slot
     * is still playing or graphics are low, so one side has at most one puff at a time.
     */
    public final boolean spawnSparks(int direction, int x, int y) {
        int side;
        if (direction == 2) {
            side = -1;
        } else {
            side = 1;
        }
        if (Sprites.lowGraphics) {
            return false;
        }
        // Leftward sparks (side 1) take slot 0.
        int slot = side == 1 ? 0 : 1;
        if (slotFrame[slot] != -1) {
            return false;
        }
        slotFrame[slot] = 0;
        slotX[slot] = x;
        slotY[slot] = y;
        return true;
    }

    /**
     * Advances the spark slots once per tick: frames 0 to 4, then free, drifting 1 px sideways and
     * 1 px up per tick.
     */
    public final void updateMovement() {
        if (Sprites.lowGraphics) {
            return;
        }
        for (int i = 0; i < 2; i++) {
            if (slotFrame[i] != -1) {
                slotFrame[i]++;
                if (slotFrame[i] >= 5) {
                    slotFrame[i] = -1;
                }
                if (i == 0) {
                    slotX[i]--;
                } else {
                    slotX[i]++;
                }
                slotY[i]--;
            }
        }
    }

    /**
     * Turns this player into a balloon drop (kind 5), which update and paintBody then animate.
     */
    public final void startBalloon(boolean withBalloon) {
        kind = 5;
        // Without a balloon, the item is already landed at posY and finished.
        if (!withBalloon) {
            balloonDone = true;
            sparkY = posY;
            balloonShown = true;
            return;
        }
        // While the game screen is still loading (progress below 100), the drop also starts
        // landed.
        if (GameCanvas.gameScreen != null && GameCanvas.gameScreen.progress < 100) {
            sparkY = posY;
            balloonDone = true;
            return;
        }
        // The plane starts 50 px beyond a screen width to the right, 140 px above the player, at
        // speed 10, and the item hangs 40 px below it. The training screen is created if none
        // exists so the plane has a list to join.
        balloon = new AirPlane((byte) 1, (byte) 0);
        balloon.x = posX + GameCanvas.width + 50;
        balloon.y = posY - 140;
        balloon.speed = 10;
        if (GameCanvas.gameScreen == null) {
            GameCanvas.gameScreen = new TrainingScreen();
        }
        GameCanvas.gameScreen.airPlanes.addElement(balloon);
        sparkY = balloon.y + 40;
        if (TrainingScreen.camera != null) {
            TrainingScreen.camera.panTo(posX, posY);
        }
    }

    /**
     * Turns this player into a bubble (kind 6) with an explosion at sparkY. A bubble that does not
     * rise starts already landed at posY.
     */
    public final void startBubble(boolean rising) {
        new Explosion(posX, sparkY, (byte) 1);
        kind = 6;
        if (!rising) {
            bubbleY = posY;
            landedFlag = true;
        }
    }

    /** True while this player may aim and fire in the current turn. */
    public final boolean canShoot() {
        return autoAim && state != 5;
    }

    /** Rises out of the ground, throwing sparks for 30 ticks. */
    public final void appearFromGround() {
        hurtFlash = true;
        hurtTimer = 30;
        hurtOffset = 0;
    }

    /** Drops in from 200px above its position (update lowers it 5px per tick). */
    public final void appearFromSky() {
        dropTargetY = posY;
        posY -= 200;
        dropping = true;
    }

    /** Another player used an item: it applies to that player's next shot. */
    public final void equip(byte item) {
        pendingItem = item;
        itemUsed = true;
    }

    /** Selects the player in the given slot as this player's target. */
    public final void setTarget(int target) {
        targetIdx = target;
    }

    /** Sparkles for a moment, as after a lucky bonus. */
    public final void showLucky() {
        flashing = true;
        flashTick = 0;
    }

    /** The local player of a training match: steered by keys and allowed to fire. */
    public final void setupOwn() {
        autoControl = false;
        autoAim = true;
    }

    /** Back to standing still, with no walk pending. */
    public final void resetState() {
        state = 0;
        walkingToTarget = false;
        routing = false;
        animateIdle();
    }

    /** Clears what a finished match left on this player. */
    public final void reset() {
        resetState();
        finished = false;
        reviving = false;
        replacement = null;
        burning = false;
        boosted = false;
        sprint = false;
        itemUsed = false;
        skillActive = false;
        pendingItem = -1;
        autoAim = false;
        energy = 0.0F;
    }

    /**
     * Drops every static image and table so memory can be reclaimed between sessions. cinitclone
     * restores angleLimits, the images it loads, the weapon groups, partOffsets and cardsD, cardsE
     * and cardsF. It does not set levelNames, levelExp, levelIcons, cardGrid, playerGrid, cardsA,
     * cardsB, cardsC or cardIds; fireImages and the effect images reload lazily.
     */
    public static void clears() {
        angleLimits = null;
        shooting = false;
        fired = false;
        lastBullet = 0;
        lastStateId = 0;
        focusPlayer = null;
        bongImage = null;
        arrowImage = null;
        smallImage = null;
        danImage = null;
        fireImages = null;
        dragging = false;
        pendingTap = false;
        iconX = 0;
        iconY = 0;
        luaImage = null;
        tmpA = 0;
        tmpB = 0;
        tmpC = 0;
        tmpD = 0;
        tmpE = 0;
        tmpF = 0;
        levelWeapons = null;
        weaponGroupA = null;
        weaponGroupB = null;
        weaponGroupC = null;
        weaponGroupD = null;
        weaponGroupE = null;
        menuOpened = false;
        sharedX = 0;
        sharedY = 0;
        cutsceneOn = false;
        fxA = 0;
        fxB = 0;
        fxOnA = false;
        fxOnB = false;
        thanImage = null;
        treoImage = null;
        quat1Image = null;
        quat2Image = null;
        partOffsets = null;
        levelNames = null;
        levelExp = null;
        bongbongImage = null;
        circleImage = null;
        blinkOffset = 0;
        blinkFrame = 0;
        flameFrame = 0;
        cardGrid = null;
        playerGrid = null;
        cardsA = null;
        cardsB = null;
        cardsC = null;
        cardsD = null;
        cardsE = null;
        cardsF = null;
        cardIds = null;
        levelIcons = null;
        diagImages = null;
        khoiImage = null;
        effectRenderer = null;
    }
}
