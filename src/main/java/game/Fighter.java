/*
 * Drives one combatant in a turn-based artillery battle and also a character walking on a world
 * map. Each tick, update() advances animation, the health tween, falling, remote or path movement
 * and the special render kinds, while handleInput() turns held keys and touches into walking,
 * flying, aiming and charging. Charging ends in fire(), which sends the shot through
 * MessageSender; onShot() then applies a reported shot to its shooter, snapping its position,
 * storing the wind and passing the paths to the bullet manager. Drawing builds the fighter from up
 * to six sprite layers placed by animTable offsets. Static images and tables are filled by
 * cinitclone() from the static initializer and nulled by clears(), so cinitclone() must run again
 * after a clear before any fighter is aimed or drawn.
 */
package game;

import b.coreLG.GameCore;
import b.coreLG.MyMidlet;

import javax.microedition.lcdui.Image;

public class Fighter {
    /**
     * Read by isBoss() and die(). Role 2 on a BossFighter counts as a boss, and roles 1 and 2 make
     * die() record a boss death position instead of ending the turn's move.
     */
    public byte role;
    /**
     * Set in init() from the parity of playerId. draw() compares it with the local fighter's value
     * to decide whether a burning fighter is shown at all.
     */
    public boolean evenTeam;
    public boolean marked;
    /**
     * Lowest aim angle for a right-facing fighter, indexed by gunType across 20 entries;
     * left-facing limits mirror it as 180 minus the value. For example gunType 3 gives 30, so
     * facing right the angle cannot drop below 30 and facing left it cannot rise above 150.
     */
    public static int[] minAngles;
    /**
     * Shared by all fighters. fire() and onShot() set it; updateFall() clears it when a fighter
     * falls more than 200 px below the map. While it is set, aiming with the pointer, charging and
     * releasing a charge all return at once.
     */
    public static boolean shotLocked;
    /**
     * Set by onShot(). For the next 10 ticks update() shows the shoot frame that matches the aim
     * pose the shot left from, then restores the aim sprite.
     */
    private boolean recoiling;
    private int recoilTicks;
    public boolean hidden;
    /**
     * Set by every fire(). Only cinitclone() and clears() reset it.
     */
    public static boolean hasFired;
    public boolean moveLocked;
    /**
     * Cleared by updateFall() when a dead stationary fighter of gun type 25 or 26 bursts; draw()
     * then returns before drawing anything.
     */
    public boolean visible = true;
    public String note;
    public boolean stationary;
    public boolean active;
    public int counter;
    public static byte pendingCount;
    public static byte pendingType;
    public int waitTime;
    public static Fighter focused;
    public ClanInfo clan;
    public static Image bubbleImage;
    private static Image arrowImage;
    public static Image parachuteImage;
    private static Image trajectoryDot;
    private static Image[] fireImages;
    public boolean grabbed = false;
    public boolean reservedFlag;
    public boolean spareFlag;
    public boolean extraFlag;
    public boolean miscFlag;
    public byte rank;
    public boolean orbActive;
    public int orbX;
    public int orbY;
    public Fighter target;
    /**
     * The NPC next to the world player. openInteraction() shows that NPC's menu when this is set
     * and the nearby-player menu when it is null.
     */
    public Npc npc;
    /**
     * Static touch-aim switch. While it is set, a pointer release fires only once the active power
     * is above zero, drawAim() shows touchMarker at touchX, touchY, and the reverse cursor is
     * hidden.
     */
    public static boolean touchAim;
    /**
     * Forces the trajectory preview to at least five dots while charging by touch; cleared on
     * every pointer release.
     */
    public static boolean touchCharging;
    public static int touchX;
    public static int touchY;
    public boolean waiting;
    public int reward;
    public int x;
    public int y;
    /**
     * While set, update() calls updateFall() every tick. walk() sets it before each step and
     * clears it only when ground is found within the climb height.
     */
    public boolean falling;
    private int[] playerStats;
    /**
     * Item chosen for the next shot, or -1 for none. fire() maps it to a bullet id and sets it
     * back to -1, so an item affects a single shot.
     */
    public int itemId = -1;
    /**
     * Set by useItem(). While set, clampItemAngle() applies the item's own angle limits, and
     * update() skips the plain clampAngle() for the local fighter.
     */
    public boolean itemUsed;
    /**
     * Chosen per item group in useItem(). When an item is active it decides whether a bullet with
     * a second stage still charges as a double shot.
     */
    public boolean itemAllowsDouble;
    /**
     * Powers of the last sent shot, copied by sendShot() just before fire() zeroes power1 and
     * power2.
     */
    public float lastPower1 = 0.0F;
    public float lastPower2 = 0.0F;
    /**
     * Movement budget spent this turn, compared against maxMove. walk() adds 1 per step; fly() and
     * path movement add 2. Steps blocked by a wall or map edge are refunded, and no cost is added
     * when Device.isFreeMove() is true.
     */
    public float moveUsed = 0.0F;
    public int userId;
    /**
     * Slot of this fighter in the battle. It is compared with GameState2.localPlayerIndex to find
     * the local fighter, and boss parts are found as the owner's id plus 1 and plus 2.
     */
    public byte playerId;
    public int gold;
    /**
     * Index into minAngles for angle limits. update() overwrites it with state + 10 whenever state
     * is positive, so state 5 uses gunType 15.
     */
    public byte gunType = 0;
    /**
     * wasFalling marks a fall that began with movement or a drop request. When updateFall()
     * reaches ground or the bottom of the map it turns that into landed, which stays set.
     */
    public boolean landed;
    public boolean wasFalling;
    /**
     * Deferred fall start: update() turns it into falling only while BattleFlags.paused is false.
     */
    public boolean dropRequested;
    /**
     * Set by init(). A landing is reported through Session.notifyLanding() for item 23 only while
     * it is set.
     */
    public boolean spawned;
    /**
     * Two-stage charging. When doubleShot is set, power1 fills first and then power2; secondStage
     * tells which of the two is filling and which one aimWithPointer() and drawAim() use.
     */
    public boolean secondStage = false;
    public boolean doubleShot = false;
    /**
     * Charge powers, from 0 up to maxPower. charge() adds chargeRate each tick, and sendShot()
     * truncates them to whole bytes.
     */
    public float power1 = 0.0F;
    public float power2 = 0.0F;
    /**
     * Power cap: charge() fires by itself when the filling power reaches 30, and aimWithPointer()
     * clamps pointer distance to it.
     */
    private int maxPower = 30;
    /**
     * Distance of the aim cursor from the fighter. The >> 10 in update() treats DebugLog.cos and
     * sin as fixed point with 1024 as one, so 50 * 1024 >> 10 puts the cursor 50 px away.
     */
    private int aimRadius = 50;
    /**
     * Aim angle in degrees. Facing right it is kept between minAngles[gunType] and 89, facing left
     * between 91 and 180 minus that value; items and the NPC sweep can set other values.
     */
    public int angle = 0;
    /**
     * angle turned half a circle, kept in [0, 360) for angles from -180 up: 45 gives 225 and 200
     * gives 20. It drives the reverse cursor.
     */
    public int oppositeAngle = 0;
    /**
     * Degrees per key tick while aiming: 1 for the first 20 held ticks, then 2.
     */
    private int angleStep = 1;
    /**
     * Cursor offsets from the fighter, refreshed in each update(); aimX2 and aimY2 come from
     * oppositeAngle for the reverse cursor.
     */
    public int aimX;
    public int aimX2;
    public int aimY;
    public int aimY2;
    /**
     * Frame counter for non-sprite poses: 4 to 5 while stepping, 3 for pinned item angles, 7 on
     * death, and 8 to 9 while celebrating.
     */
    private int animFrame = 5;
    private int animTicks;
    /**
     * 0 faces toward growing x and 2 toward shrinking x, as faceTowards() shows. Turning mirrors
     * angle as 180 minus angle.
     */
    public int facing = 2;
    /**
     * Direction the sprite is drawn with, or -1 to use facing. updateAimSprite() may flip it when
     * the shown angle crosses the vertical, so the body turns with the barrel.
     */
    public int prevFacing = -1;
    /**
     * Action state read by all logic: 0 idle, 1 moving, 2 shot released, 3 charging, 4 shot
     * reported, 5 dead, 7 celebrating, 8 flinching, and 10, in which world walking moves without
     * animating.
     */
    public byte mode = 0;
    public int turnTime;
    /**
     * Budget cap for moveUsed, set by init(). When moveUsed reaches it, the local fighter stops
     * and its position is sent.
     */
    public int maxMove;
    /**
     * Lets handleInput() act on keys for a fighter that is not remote controlled; fire() clears
     * it, and so does onShot() on the local player's own turn.
     */
    public boolean myTurn;
    /**
     * Makes sure a fall past the bottom of the map is sent only once per fighter.
     */
    private boolean fallReported;
    /**
     * Displayed hit points. animateHp() moves hp toward targetHp, while maxHp is the value init()
     * and applyPendingStats() refill to.
     */
    public int hp;
    public int maxHp;
    public int targetHp;
    private String expText;
    public byte bulletType;
    /**
     * Shots in the next volley: fire() sets 1 and item 2 doubles it to 2.
     */
    private byte shotCount;
    /**
     * Rage from 0 to 100. On the local player's turn, displayedRage climbs 2 per tick toward it
     * and never passes it: 0 toward 7 goes 2, 4, 6, then 8 is cut back to 7.
     */
    public byte rage;
    public byte displayedRage;
    public boolean rageFull;
    /**
     * Set by items 4 and 34. A burning fighter on the other team is hidden by draw(), and die()
     * clears it.
     */
    public boolean burning;
    public boolean shielded;
    /**
     * Set by item 3 and by world walking. It widens arrival checks to 2 px, changes the step size,
     * and makes walk() lower the weapon from an aim pose.
     */
    public boolean running;
    public boolean poisoned;
    public boolean smoking;
    public int smokeTicks;
    /**
     * A fighter whose position comes from targetX, targetY instead of local keys; update() walks
     * it toward that target and skips the keyboard budget in walk() and fly().
     */
    public boolean remoteControlled;
    /**
     * Last position sent in a move message. Input handlers compare it with x, y so an unchanged
     * position is not sent again.
     */
    public short lastSentX;
    public short lastSentY;
    public String name;
    /**
     * Pixels to fall in the next updateFall() step; it grows by gravity, which is 1, each tick and
     * resets on landing.
     */
    private int fallSpeed;
    private int gravity;
    /**
     * Position a remote fighter walks toward; setPosition() and onShot() snap it to the current
     * spot.
     */
    public int targetX;
    public int targetY;
    /**
     * Set while moving toward destX, destY. It is cleared on arrival or after a 200 tick timeout,
     * and both end the move through TurnManager.
     */
    boolean pathing;
    /**
     * Kind selector: 1 or 8 make a boss, 2 draws restSprite without a weapon, 4 is set after a
     * pending swap, 5 enables the homing orb, and any positive value sets gunType to state + 10.
     */
    public int state;
    public byte kind;
    public byte nameStyle;
    /**
     * 1 draws one fixed icon in place of the layered sprite; 2 draws no sprite and shows the
     * parachute image in drawDescent().
     */
    public byte disguise;
    /**
     * While set, update() puffs smoke on both sides every third tick as descentTicks counts down,
     * and grows descentOffset to 25 so drawDescent() reveals the image row by row.
     */
    public boolean descending;
    public int descentOffset;
    public int descentTicks;
    /**
     * A deferred look and health swap. applyPendingStats() copies it from pendingFighter, and
     * until then drawName() already shows the pending name.
     */
    public boolean hasPending;
    public Fighter pendingFighter;
    private static Image auraImage;
    /**
     * Sprite index sets played by the animate methods. Each value is a row of animTable, which has
     * 30 rows: idle 0-1, run 2-6, raise and lower 7-10, aim 11-17, walk 18-22, shoot 23-29.
     */
    public int[] idleFrames;
    public int[] runFrames;
    private int[] raiseFrames;
    private int[] lowerFrames;
    private int[] aimFrames;
    public int[] walkFrames;
    private int[] shootFrames;
    /**
     * Ticks into the current animation; dividing by the speed factor gives the frame index.
     */
    public int animIndex;
    private int idleCounter;
    /**
     * Idle behaviour picked by updateNpc(): 0 idle, 1 lowering, 2 sweeping the aim, 3 raising, 4
     * running before the weapon comes back up.
     */
    private int npcAction;
    private int waitCounter;
    private boolean turningDown;
    /**
     * Position of the pre-shot sprite within aimFrames, used to pick the matching shoot frame, or
     * -1 when the sprite was not an aim frame.
     */
    private int recoilFrame;
    /**
     * Drop height for render kind 5. It starts 100 px above the fighter when a bomb is created and
     * falls faster each tick until it reaches y.
     */
    private int dropY;
    /**
     * Bubble height for render kind 6. It starts 30 px below the map so the bubble rises into
     * view, and bobs around y after arrival.
     */
    private int riseY;
    public static int totalGames;
    public static int totalWins;
    public static int totalLosses;
    public static int totalKills;
    public static int totalDeaths;
    public static int totalShots;
    public static short[] skinStarts;
    public static short[] headSkins;
    public static short[] bodySkins;
    public static short[] legSkins;
    public static short[] weaponSkins;
    public static short[] specialSkins;
    /**
     * Set by setAnchored(). Like stationary, it makes updateFall() stop falling unless the fighter
     * is dead.
     */
    private boolean anchored;
    int flyTargetX;
    int flyTargetY;
    int flyStartX;
    int flyStartY;
    /**
     * Fly-in for render kind 3: update() moves 5 px a tick toward flyTargetX, flyTargetY and skips
     * all other movement until it lands.
     */
    boolean flyingIn;
    private int flyDx;
    private int flyDy;
    private int landY;
    /**
     * Camera drop below the fighter: it grows 2 px a tick while bulletType is 43 and resets to 0
     * in any update() that gets past the fly-in.
     */
    private int fallOffset;
    /**
     * Direction of the 1 px bobbing of an arrived bubble between y - 3 and y + 3.
     */
    private boolean bobUp;
    private boolean bobDown;
    /**
     * Ticks spent pathing; at 200 the fighter jumps to its destination.
     */
    int pathTicks;
    /**
     * Destination of path or touch movement. Several methods set it to the current position to
     * cancel pending movement.
     */
    public int destX;
    public int destY;
    /**
     * Drop-in entry: update() lowers the fighter 5 px per tick to entryY and does nothing else
     * until it gets there.
     */
    public boolean entering;
    public int entryY;
    private boolean arrived;
    /**
     * Makes sure the death effect of render kinds 5 and 6 is spawned once.
     */
    private boolean deathEffectShown;
    /**
     * Lets a non-local fighter rotate toward targetAngle 10 degrees a tick; the flag clears when
     * the target is reached.
     */
    public boolean angleAnimating;
    public int targetAngle;
    /**
     * Ticks an aim key has been held; it is reset when the key is pressed or released, and from 20
     * up the step doubles.
     */
    private int aimHoldTicks;
    /**
     * Power added per charge tick: 0.5 below 48 frames per second, else 0.25. From 0, maxPower 30
     * takes 60 ticks at 0.5 or 120 ticks at 0.25.
     */
    private float chargeRate;
    public boolean charging;
    public boolean aimHeld;
    private boolean walkHeld;
    private int touchTicks;
    public boolean aiming;
    /**
     * Lets a move tick charge the budget only once. Path movement clears it each tick, so moving
     * on both axes still costs 2.
     */
    boolean moveCounted;
    /**
     * Subtracted from the fall step in updateInWorld(), counting down 1 per tick.
     */
    int jumpPower;
    /**
     * Index into Session.worldPlayers of the player nearest the world player, or -1; it chooses
     * who the interaction menu targets.
     */
    public int nearestIndex;
    public int nameOffset;
    public int nameWidth;
    public boolean touchWalking;
    public static boolean menuOpened;
    public boolean isSelf;
    public boolean online;
    public int coins;
    public int crystals;
    /**
     * Wind values copied from the latest reported shot.
     */
    public static int wind;
    public static int windForce;
    /**
     * Set once a charge fires by reaching full power; handleInput() and handleWorldInput() ignore
     * all input while it is set.
     */
    public static boolean fired;
    public String clanName;
    public String title;
    public static int eventCode;
    public static int eventValue;
    public static boolean eventActive;
    public static boolean eventShown;
    private int auraTicks;
    private int auraFrame;
    /**
     * Draw anchor stored by drawByKind() as x, y + 1; stepSmoke() places its puffs from it.
     */
    private int renderX;
    private int renderY;
    /**
     * Rows of GameCore.spriteData for each layer; -1 leaves that layer out. Body, legs and weapon
     * default to 1, 17 and 5, and a shield is only drawn when there is no head.
     */
    public short headId;
    public short bodyId;
    public short legId;
    public short weaponId;
    public short shieldId;
    public short extraId;
    /**
     * Drawing and behaviour variant: 3 is a boss airship that carries parts, 4 is a part
     * positioned and drawn by its owner, 5 is a bomb run, 6 is a bubble; any other value draws the
     * layered sprite.
     */
    public int renderKind;
    private static Image bossBodyImage;
    private static Image bossHangImage;
    private static Image bossFanImage1;
    private static Image bossFanImage2;
    /**
     * Layer placement per sprite row, indexed [sprite][layer][0 = part frame, 1 = x offset, 2 = y
     * offset]. currentSprite must stay below 30.
     */
    public static int[][][] animTable;
    public int spawnIndex;
    public boolean busy;
    public byte clanRole;
    /**
     * Ground tilt from updateSlope(); it is zeroed on the world map and when the ground is flush
     * or too far.
     */
    public int tiltAngle;
    /**
     * Row of animTable drawn this frame. restSprite follows idle, run and walk only, and
     * drawSprite() uses it instead when state is 2.
     */
    public int currentSprite;
    public static String[] levelNames;
    public static int[] levelExp;
    public short levelIcon;
    /**
     * Progress toward the next level in percent, kept below 100 by updateLevel().
     */
    public int expPercent;
    public String levelText;
    public int level;
    public int restSprite;
    /**
     * Vertical nudges in an 18-step cycle whose total is zero. Added to y each frame for render
     * kind 3, they lower and then raise the body by 3 px with no drift; bobIndex starts at a
     * random step.
     */
    private int[] bobOffsets;
    private int bobIndex;
    private static Image bongbongImage;
    /**
     * Per-tick growth of dropY during a bomb drop; for a bubble it counts the ticks spent at rest
     * height.
     */
    private int dropSpeed;
    private int bubbleFrame;
    private int bubbleTicks;
    /**
     * Cursor opacity from 125 to 250: each walking step takes off 10, and aimAtPointer() adds 10
     * back.
     */
    private int cursorAlpha;
    private int indicatorX;
    private static Image circleImage;
    /**
     * Health bar fill on a 0 to 25 scale: drawHpBar() draws effectTimer * 27 / 25 px, so 25 gives
     * the full 27 px and 12 gives 12 px.
     */
    public int effectTimer;
    /**
     * Set by updateHp(). It keeps the damage number visible and the tween running until
     * drawDamage() clears it 31 frames after hp reaches targetHp.
     */
    boolean hpChanged;
    private boolean expShown;
    public int exp;
    public int expTotal;
    private int hpDelta;
    private int expOffset;
    /**
     * hp change per tick, a twentieth of the total change and at least 1, so a change from 100 to
     * 40 moves 3 a tick over 20 ticks.
     */
    private int hpStep;
    /**
     * hp before the latest updateHp(); drawDamage() shows hp - lastHp as the tween runs.
     */
    int lastHp;
    int hpHoldTimer;
    /**
     * Base step size in pixels: 1 by default, 3 when flying on the world map, 4 when walking
     * there.
     */
    public byte moveStep;
    /**
     * Probe point ahead of the fighter that updateSlope() measures the ground height at.
     */
    private int groundX;
    private int groundY;
    public int slopeBase;
    /**
     * Ground slope in degrees: 0 to 45 for rising ground, 315 to 359 for falling ground.
     */
    public int slopeAngle;
    private boolean lowering;
    public boolean raising;
    /**
     * Fractional x. Half-pixel steps add up here, and x takes its truncated value, so movement
     * code must write posXf rather than x.
     */
    public float posXf;
    /**
     * Shared frame counters for drawObject(), so all objects of one kind animate in step.
     */
    private static int bobFrame;
    private static int bobTick;
    private static int spinTick;
    public static Card[][] cardsTable;
    public static Fighter[][] fightersGrid;
    /**
     * Card groups read by openInteraction(), which scans cardsF, cardsA, cardsE and cardsB for any
     * card with durability below 90.
     */
    public static Card[] cardsA;
    public static Card[] cardsB;
    public static Card[] cardsF;
    public static Card[] cardsC;
    public static Card[] cardsD;
    public static Card[] cardsE;
    public static int[] cardSlots;
    public static short[] levelIcons;
    /**
     * Weapon swap queued by switchWeapon(). update() plays the lowering frames, equips
     * pendingSkillId, refreshes gunType and starts raising.
     */
    private boolean pendingSkill;
    private short pendingSkillId;
    public int rankA;
    public int rankB;
    public String nameA;
    public String nameB;
    public short titleId;
    /**
     * Shows the muzzle puff at puffX, puffY; update() runs puffTick 0 to 7 and draw() shows
     * puffTick >> 1, so four frames.
     */
    public boolean hitFlagged;
    private int puffTick;
    private int puffX;
    private int puffY;
    private static Image[][] smokeImages;
    private static Image khoiImage;
    private static Animation khoiSprite;
    /**
     * Two smoke puff slots: slot 0 for right-facing steps and slot 1 for left-facing ones; a frame
     * of -1 means the slot is free.
     */
    private int[] smokeX;
    private int[] smokeY;
    private int[] smokeFrame;
    /**
     * Bomb effect of render kind 5. bombReleased is set once it passes x, and finishedBomb once it
     * leaves the view.
     */
    private Bomb bomb;
    private boolean bombReleased;
    private boolean finishedBomb;
    public int seatX;
    public int seatY;

    static {
        Static.regClass(34);
        // The tables and images are filled before any instance exists; clears() empties them
        // again.
        cinitclone();
    }

    /**
     * Fills the static angle limits, skin lists and animTable and loads the shared images.
     * Instance code reads minAngles and animTable without null checks, so this must have run since
     * the last clears().
     */
    public static void cinitclone() {
        minAngles = new int[]{-45, -45, -45, 30, 20, 0, -45, 1, -45, 20, 20, 0, 0, -45, 0, 0, -45, -45, -45, 30};
        hasFired = false;
        GameCore.loadImage("/armytemp.png");
        bubbleImage = GameCore.loadImage("/gui2/bong.png");
        arrowImage = GameCore.loadImage("/gui2/arrow.png");
        parachuteImage = GameCore.loadImage("/Small/Small1299.png");
        trajectoryDot = GameCore.loadImage("/gui2/dan.png");
        skinStarts = new short[]{0, 6, 11, 16, 21};
        headSkins = new short[]{1, 7, 13, 43, 23, 33, 38, 47, 18, 51};
        bodySkins = new short[]{2, 8, 12, 42, 22, 34, 39, 46, 17, 50};
        legSkins = new short[]{3, 9, 14, 44, 24, 35, 40, 48, 19, 52};
        weaponSkins = new short[]{4, 10, 15, 45, 25, 36, 41, 49, 20, 53};
        specialSkins = new short[]{57, 58, 56, 55, 54, 27, 5};
        // per sprite frame: {part frame, offset x, offset y} for head, body, legs, weapon, shield, extra and spare layer
        animTable = new int[][][]{
            {
                {0, -9, -33},
                {0, -5, -8},
                {0, -6, -15},
                {5, -17, -24},
                {0, -9, -33},
                {0, -14, -20},
                {0, -17, -33}
            },
            {
                {0, -9, -32},
                {0, -5, -8},
                {0, -6, -14},
                {5, -17, -23},
                {0, -9, -32},
                {0, -14, -19},
                {0, -17, -32}
            },
            {
                {0, -4, -33},
                {1, -4, -11},
                {1, -3, -16},
                {3, -14, -44},
                {0, -4, -34},
                {0, -11, -21},
                {0, -14, -44}
            },
            {
                {0, -6, -32},
                {2, -7, -9},
                {2, -7, -16},
                {3, -16, -44},
                {0, -6, -33},
                {0, -13, -22},
                {0, -16, -44}
            },
            {
                {0, -5, -32},
                {3, -6, -9},
                {3, -4, -16},
                {3, -13, -44},
                {0, -5, -33},
                {0, -11, -22},
                {0, -13, -44}
            },
            {
                {0, -6, -33},
                {4, -8, -10},
                {4, -7, -16},
                {3, -15, -46},
                {0, -6, -34},
                {0, -14, -23},
                {0, -15, -46}
            },
            {
                {0, -8, -33},
                {5, -7, -10},
                {5, -6, -17},
                {3, -17, -46},
                {0, -8, -34},
                {0, -15, -22},
                {0, -17, -46}
            },
            {
                {0, -10, -33},
                {0, -6, -8},
                {0, -7, -15},
                {3, -19, -42},
                {0, -10, -33},
                {0, -15, -20},
                {0, -19, -42}
            },
            {
                {1, -12, -33},
                {0, -6, -8},
                {0, -7, -17},
                {3, -19, -44},
                {1, -13, -33},
                {0, -13, -20},
                {0, -19, -44}
            },
            {
                {1, -12, -33},
                {0, -6, -8},
                {5, -6, -17},
                {3, -16, -48},
                {1, -13, -33},
                {0, -13, -20},
                {0, -16, -48}
            },
            {
                {1, -12, -33},
                {0, -6, -8},
                {7, -6, -19},
                {1, -17, -30},
                {1, -13, -33},
                {0, -13, -20},
                {0, -17, -33}
            },
            {
                {0, -6, -32},
                {6, -7, -10},
                {6, -3, -15},
                {0, -15, -19},
                {0, -6, -33},
                {0, -14, -20},
                {0, -15, -33}
            },
            {
                {1, -8, -33},
                {6, -7, -10},
                {7, -3, -18},
                {1, -10, -27},
                {1, -10, -33},
                {0, -13, -19},
                {0, -12, -33}
            },
            {
                {2, -12, -30},
                {7, -7, -8},
                {8, -3, -18},
                {2, -9, -33},
                {1, -12, -30},
                {0, -13, -18},
                {0, -12, -33}
            },
            {
                {3, -12, -31},
                {7, -7, -8},
                {9, -2, -23},
                {3, -2, -43},
                {1, -14, -31},
                {0, -12, -18},
                {0, -14, -43}
            },
            {
                {3, -12, -32},
                {7, -7, -8},
                {9, -4, -24},
                {4, 2, -45},
                {1, -14, -32},
                {0, -11, -18},
                {0, -14, -43}
            },
            {
                {0, -7, -33},
                {6, -7, -10},
                {5, -4, -17},
                {5, -16, -28},
                {0, -7, -34},
                {0, -14, -22},
                {0, -15, -34}
            },
            {
                {0, -7, -33},
                {6, -7, -10},
                {5, -3, -14},
                {6, -11, -36},
                {0, -7, -34},
                {0, -15, -22},
                {0, -12, -36}
            },
            {
                {0, -6, -31},
                {6, -7, -10},
                {6, -3, -14},
                {0, -15, -18},
                {0, -6, -32},
                {0, -14, -19},
                {0, -15, -31}
            },
            {
                {0, -6, -32},
                {8, -3, -8},
                {6, -3, -15},
                {0, -15, -19},
                {0, -6, -33},
                {0, -14, -20},
                {0, -15, -32}
            },
            {
                {0, -6, -31},
                {9, -3, -7},
                {6, -3, -14},
                {0, -15, -18},
                {0, -6, -32},
                {0, -14, -19},
                {0, -15, -31}
            },
            {
                {0, -6, -30},
                {7, -7, -8},
                {6, -3, -13},
                {0, -15, -17},
                {0, -6, -31},
                {0, -14, -18},
                {0, -15, -30}
            },
            {
                {0, -6, -32},
                {8, -3, -8},
                {6, -3, -15},
                {0, -15, -19},
                {0, -6, -33},
                {0, -14, -20},
                {0, -15, -32}
            },
            {
                {0, -6, -32},
                {6, -7, -10},
                {6, -3, -15},
                {0, -17, -19},
                {0, -6, -33},
                {0, -14, -20},
                {0, -15, -33}
            },
            {
                {1, -8, -33},
                {6, -7, -10},
                {7, -3, -18},
                {1, -12, -26},
                {1, -10, -33},
                {0, -13, -19},
                {0, -12, -33}
            },
            {
                {2, -12, -30},
                {7, -7, -8},
                {8, -3, -18},
                {2, -11, -31},
                {1, -12, -30},
                {0, -13, -18},
                {0, -12, -33}
            },
            {
                {3, -12, -31},
                {7, -7, -8},
                {9, -2, -23},
                {3, -3, -41},
                {1, -14, -31},
                {0, -12, -18},
                {0, -14, -43}
            },
            {
                {3, -12, -32},
                {7, -7, -8},
                {9, -4, -24},
                {4, 2, -43},
                {1, -14, -32},
                {0, -11, -18},
                {0, -14, -43}
            },
            {
                {0, -7, -33},
                {6, -7, -10},
                {5, -4, -17},
                {5, -18, -29},
                {0, -7, -34},
                {0, -14, -22},
                {0, -15, -34}
            },
            {
                {0, -7, -33},
                {6, -7, -10},
                {5, -3, -14},
                {6, -13, -38},
                {0, -7, -34},
                {0, -15, -22},
                {0, -12, -36}
            }
        };
        // Two-frame strip of 35 px squares drawn around a render kind 6 fighter.
        bongbongImage = GameCore.loadImage("/item/bongbong.png");
        GameCore.loadImage("/item/box.png");
        GameCore.loadImage("/item/box2.png");
        GameCore.loadImage("/item/boxEmpty.png");
        // Its width sets the dead zone in aimWithPointer() and the arc size in drawAngleArc();
        // both use 100 when it is null.
        circleImage = GameCore.loadImage("/circle.png");
        // cardsE starts empty, so the repair scan in openInteraction() finds nothing in that group
        // until the array is replaced.
        cardsC = new Card[4];
        cardsD = new Card[7];
        cardsE = new Card[0];
    }

    /**
     * Boss test used across movement, input and drawing: state 1 or 8 always counts, and otherwise
     * only a BossFighter with role 2. Bosses fly instead of walk, skip falling while alive and get
     * flame images.
     */
    public final boolean isBoss() {
        if (state != 1 && state != 8) {
            if (this instanceof BossFighter && role == 2) {
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * Copies layer ids and maxHp from pendingFighter, refills hp to that maximum, shows a full bar
     * and sets state 4. The flag is cleared even when no pendingFighter is set.
     */
    public final void applyPendingStats() {
        if (hasPending) {
            hasPending = false;
            if (pendingFighter != null) {
                headId = pendingFighter.headId;
                bodyId = pendingFighter.bodyId;
                legId = pendingFighter.legId;
                weaponId = pendingFighter.weaponId;
                shieldId = pendingFighter.shieldId;
                extraId = pendingFighter.extraId;
                maxHp = pendingFighter.maxHp;
                hp = maxHp;
                effectTimer = 25;
                state = 4;
                pendingFighter = null;
            }
        }
    }

    /**
     * Loads fire0 to fire3 only once. drawSprite() draws them last for bosses, so if they are not
     * loaded, drawSprite()'s catch-all only drops the flames.
     */
    public static void loadFireImages() {
        if (fireImages == null) {
            fireImages = new Image[4];
            for (int i = 0; i < 4; i++) {
                fireImages[i] = GameCore.loadImage(new StringBuffer("/gui2/fire").append(i).append(".png").toString());
            }
        }
    }

    /**
     * Loads the airship images once and switches the fighter to render kind 3. Being stationary,
     * it keeps updateFall() from moving it while alive.
     */
    public final void setupBoss() {
        if (bossBodyImage == null) {
            bossBodyImage = GameCore.loadImage("/boss/than.png");
        }
        if (bossHangImage == null) {
            bossHangImage = GameCore.loadImage("/boss/treo.png");
        }
        if (bossFanImage1 == null) {
            bossFanImage1 = GameCore.loadImage("/boss/quat1.png");
        }
        if (bossFanImage2 == null) {
            bossFanImage2 = GameCore.loadImage("/boss/quat2.png");
        }
        renderKind = 3;
        stationary = true;
        DebugLog.log();
    }

    /**
     * Marks a carried part: drawByKind() skips render kind 4, and the owner moves and draws parts
     * whose playerId is its own plus 1 or plus 2.
     */
    public final void setupBossPart() {
        stationary = true;
        renderKind = 4;
    }

    /**
     * Idle behaviour for a computer-controlled fighter, run once per tick. After a random idle
     * spell it picks lowering then running, a sweep of the aim, or raising, then comes back to
     * idle; bosses just stay in their aiming idle.
     */
    public final void updateNpc() {
        // While TurnManager waits, only the idle loop runs, and a boss is kept in aiming mode.
        if (TurnManager.state == TurnManager.stateWaiting) {
            if (isBoss()) {
                aiming = true;
            }
            animateIdle();
            return;
        }
        if (npcAction == 0) {
            idleCounter++;
            // The random bound is drawn again every tick, so the wait is not one fixed roll; it
            // ends at the first tick whose count passes that tick's draw.
            if (idleCounter > DebugLog.random(50, 100)) {
                if (!isBoss()) {
                    npcAction = (byte) DebugLog.random(0, 3);
                    switch (npcAction) {
                        case 1:
                            animIndex = 0;
                            currentSprite = lowerFrames[0];
                            lowering = true;
                            break;
                        case 2:
                            animIndex = 0;
                            currentSprite = aimFrames[0];
                            // Sweep setup: the angle starts at 250 and the sweep runs down to 100
                            // and back.
                            angle = 250;
                            aimHeld = true;
                            turningDown = true;
                            break;
                        case 3:
                            animIndex = 0;
                            currentSprite = raiseFrames[0];
                            raising = true;
                            break;
                        default:
                            break;
                    }
                } else {
                    npcAction = 0;
                }
                idleCounter = 0;
            }
        }
        if (!isBoss()) {
            switch (npcAction) {
                case 0:
                    animateIdle();
                    return;
                case 1:
                    // When lowering has finished, the fighter runs in state 4 until the next
                    // random wait ends, then raises the weapon again.
                    if (!lowering) {
                        npcAction = 4;
                        animateRun();
                        return;
                    }
                    animateLower();
                    return;
                case 2:
                    if (turningDown) {
                        // 10 degrees per tick: 250 falls to 100 in 15 ticks, the next tick ends
                        // the downward pass, and 15 more ticks climb back to 250.
                        if (angle > 100) {
                            angle -= 10;
                            updateAimSprite();
                            return;
                        }
                        turningDown = false;
                        return;
                    }
                    if (angle < 250) {
                        angle += 10;
                        updateAimSprite();
                        return;
                    }
                    npcAction = 0;
                    animateIdle();
                    aimHeld = false;
                    return;
                case 3:
                    if (!raising) {
                        npcAction = 0;
                        animateIdle();
                        return;
                    }
                    animateRaise();
                    return;
                case 4:
                    // Same re-rolled random wait as idle; it then restarts the raise from its
                    // first frame and moves to state 3.
                    waitCounter++;
                    if (waitCounter > DebugLog.random(50, 100)) {
                        animIndex = 0;
                        currentSprite = raiseFrames[0];
                        raising = true;
                        waitCounter = 0;
                        npcAction = 3;
                        return;
                    }
                    animateRun();
                    break;
                default:
                    break;
            }
            return;
        }
        aiming = true;
        animateIdle();
    }

    /**
     * Frame = animIndex / speed, with speed 6 in smooth mode or 3 otherwise. The reset comes after
     * (length - 1) * speed, so with 5 frames and speed 3 animIndex runs 0 to 12 and the last frame
     * shows for a single tick.
     */
    private void animateRun() {
        int speed = Device.isSmoothMode() ? 6 : 3;
        animIndex++;
        if (animIndex > (runFrames.length - 1) * speed) {
            animIndex = 0;
        }
        currentSprite = runFrames[animIndex / speed];
        restSprite = currentSprite;
    }

    /**
     * Same scheme as running at half speed: 8 walk entries with speed 4 give animIndex 0 to 28.
     */
    private void animateWalk() {
        int speed = Device.isSmoothMode() ? 8 : 4;
        animIndex++;
        if (animIndex > (walkFrames.length - 1) * speed) {
            animIndex = 0;
        }
        currentSprite = walkFrames[animIndex / speed];
        restSprite = currentSprite;
    }

    /**
     * Idle loop: 4 entries at speed 5 give animIndex 0 to 15. restSprite follows so state 2
     * fighters draw the same pose.
     */
    public final void animateIdle() {
        int speed = Device.isSmoothMode() ? 10 : 5;
        animIndex++;
        if (animIndex > (idleFrames.length - 1) * speed) {
            animIndex = 0;
        }
        currentSprite = idleFrames[animIndex / speed];
        restSprite = currentSprite;
    }

    /**
     * Plays each raise frame once; the >= bound shows every frame for the full speed, so 4 frames
     * at speed 3 take 12 ticks. It then clears raising and picks the aim frame that fits the
     * angle.
     */
    private void animateRaise() {
        int speed = Device.isSmoothMode() ? 6 : 3;
        animIndex++;
        if (animIndex >= raiseFrames.length * speed) {
            animIndex = 0;
            raising = false;
            updateAimSprite();
            return;
        }
        currentSprite = raiseFrames[animIndex / speed];
    }

    /**
     * Plays each lower frame once and clears lowering, leaving the last lower frame on screen.
     */
    private void animateLower() {
        int speed = Device.isSmoothMode() ? 6 : 3;
        animIndex++;
        if (animIndex >= lowerFrames.length * speed) {
            animIndex = 0;
            lowering = false;
            return;
        }
        currentSprite = lowerFrames[animIndex / speed];
    }

    /**
     * True when currentSprite is an aim or walk frame. Callers use it to decide whether a new
     * angle should redraw the aim pose or whether the weapon must be raised first.
     */
    private boolean isAimFrame() {
        for (int i = 0; i < aimFrames.length; i++) {
            if (currentSprite == aimFrames[i]) {
                return true;
            }
        }
        for (int i = 0; i < walkFrames.length; i++) {
            if (currentSprite == walkFrames[i]) {
                return true;
            }
        }
        for (int i = 0; i < shootFrames.length; i++) {
            if (currentSprite == walkFrames[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Picks the aim frame 11 to 17 for angle plus ground slope and resets animIndex. A slope up to
     * 45 is added directly; larger values count as negative, so 330 adds -30. Facing right at
     * angle 60 on that slope shows 30, which gives sprite 12.
     */
    public final void updateAimSprite() {
        animIndex = 0;
        prevFacing = facing;
        int shownAngle = angle + (slopeAngle <= 45 ? slopeAngle : -(360 - slopeAngle));
        // Low graphics ignores angle and slope and uses a level 0 or 180, so only the level poses
        // appear.
        if (Config.lowGraphics) {
            if (prevFacing == 0) {
                shownAngle = 0;
            } else {
                shownAngle = 180;
            }
        }
        // Left-facing band 90 to 255: the higher the shown angle, the lower the barrel, from
        // sprite 15 near the vertical to 17 past 225.
        if (angle <= 255 && angle >= 90) {
            if (shownAngle > 225) {
                currentSprite = 17;
            } else if (shownAngle > 200) {
                currentSprite = 16;
            } else if (shownAngle > 170) {
                currentSprite = 11;
            } else if (shownAngle > 150) {
                currentSprite = 12;
            } else if (shownAngle > 130) {
                currentSprite = 13;
            } else if (shownAngle > 110) {
                currentSprite = 14;
            } else {
                currentSprite = 15;
                // A shown angle at or below 90 here points right of the vertical, so the sprite
                // flips to face right and the band below remaps to the right-facing frames.
                if (shownAngle <= 90) {
                    prevFacing = 0;
                }
            }
            if (prevFacing == 0) {
                if (shownAngle < 40) {
                    currentSprite = 12;
                } else if (shownAngle < 60) {
                    currentSprite = 13;
                } else if (shownAngle < 80) {
                    currentSprite = 14;
                }
            }
        } else if (angle >= -45 && angle <= 89) {
            if (shownAngle > 70) {
                currentSprite = 15;
                // A shown angle past 90 leans over the vertical, so the sprite flips to face left
                // and is remapped below. Angles outside both bands leave currentSprite unchanged.
                if (shownAngle > 90) {
                    prevFacing = 2;
                }
            } else if (shownAngle > 60) {
                currentSprite = 14;
            } else if (shownAngle > 30) {
                currentSprite = 13;
            } else if (shownAngle > 10) {
                currentSprite = 12;
            } else if (shownAngle > -10) {
                currentSprite = 11;
            } else if (shownAngle > -40) {
                currentSprite = 16;
            } else {
                currentSprite = 17;
            }
            if (prevFacing == 2) {
                if (shownAngle > 140) {
                    currentSprite = 12;
                } else if (shownAngle > 120) {
                    currentSprite = 13;
                } else if (shownAngle > 100) {
                    currentSprite = 14;
                }
            }
        }
        // Keeps oppositeAngle in [0, 360) for angles from -180 up, for the reverse cursor.
        if (angle - 180 >= 0) {
            oppositeAngle = angle - 180;
            return;
        }
        oppositeAngle = angle + 180;
    }

    /**
     * Resets one fighter for a new battle. Every position copy starts at the spawn point, falling
     * is set so the first updates settle it onto the terrain, health is full with a full bar, and
     * move, rage and item state are cleared. Bosses start 10 px lower.
     */
    public final void init(int startX, int startY, boolean remoteControlled, int facing, int maxHp, int maxMove) {
        new StringBuffer("INIT BOSS X= ").append(startX).append(" Y= ").append(startY);
        DebugLog.log();
        if (isBoss()) {
            startY += 10;
        }
        this.remoteControlled = remoteControlled;
        this.facing = facing;
        // Teams alternate by slot: even playerIds share one side.
        this.evenTeam = playerId % 2 == 0;
        new StringBuffer("ID BULLET = 0").append(" gun= ").append(gunType);
        DebugLog.log();
        falling = true;
        dropRequested = false;
        spawned = true;
        x = startX;
        y = startY;
        targetX = startX;
        targetY = startY;
        lastSentX = (short) x;
        lastSentY = (short) y;
        itemId = -1;
        // Sized by the current player count, so init() must run after Game3.playerCount is set.
        playerStats = new int[Game3.playerCount];
        this.maxHp = maxHp;
        hp = this.maxHp;
        lastHp = maxHp;
        new StringBuffer("MAX HP= ").append(maxHp)
                .append("--------------------------------------------------------------------");
        DebugLog.log();
        poisoned = false;
        this.maxMove = maxMove;
        rage = 0;
        rageFull = false;
        effectTimer = 25;
        destX = x;
        destY = y;
        posXf = x;
        grabbed = false;
        disguise = 0;
    }

    /**
     * Teleports the fighter. Every copy of the position, including lastSent and dest, is set
     * together, so no movement or message code sees a gap to walk or report; falling is set so it
     * drops onto the ground there.
     */
    public final void setPosition(int newX, int newY) {
        x = newX;
        y = newY;
        posXf = x;
        targetX = newX;
        targetY = newY;
        lastSentX = (short) x;
        lastSentY = (short) y;
        destX = x;
        destY = y;
        falling = true;
        grabbed = false;
    }

    /**
     * Sets per-instance defaults: the sprite row sets, fall gravity 1, a random bob phase and
     * default layer ids. The aura image loads once for all fighters, and loadSmoke() gives each
     * instance its own smoke slots.
     */
    public Fighter() {
        new ItemList("move cplayer");
        maxMove = 0;
        myTurn = false;
        fallReported = false;
        bulletType = 0;
        fallSpeed = 0;
        gravity = 1;
        pathing = false;
        idleFrames = new int[]{0, 1, 1, 0};
        runFrames = new int[]{2, 3, 4, 5, 6};
        raiseFrames = new int[]{7, 8, 9, 10};
        lowerFrames = new int[]{10, 9, 8, 7};
        aimFrames = new int[]{11, 12, 13, 14, 15, 16, 17};
        walkFrames = new int[]{18, 19, 20, 21, 22, 21, 20, 19};
        shootFrames = new int[]{23, 24, 25, 26, 27, 28, 29};
        animIndex = 0;
        dropY = 0;
        // Starting 30 px below the map makes a bubble rise into view when render kind 6 is used
        // later.
        riseY = MapInfo.height + 30;
        anchored = false;
        flyingIn = false;
        bobUp = true;
        bobDown = false;
        arrived = false;
        aimHoldTicks = 0;
        // Halving the per-tick charge on faster frame rates gives a similar charge time on both.
        chargeRate = ScreenInfo.frameRate < 48 ? 0.5F : 0.25F;
        nameOffset = 10;
        nameWidth = 40;
        new ItemList("pos");
        spawnIndex = 0;
        busy = false;
        int[] runSequence = {2, 3, 4, 5, 6};
        expPercent = 0;
        level = 0;
        bobOffsets = new int[]{-1, 0, 0, -1, 0, 0, -1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0};
        bobIndex = DebugLog.random(0, 5);
        cursorAlpha = 250;
        effectTimer = 25;
        hpChanged = false;
        expShown = false;
        hpDelta = 0;
        hpStep = 10;
        moveStep = 1;
        groundX = 0;
        groundY = 0;
        slopeAngle = 0;
        if (auraImage == null) {
            auraImage = GameCore.loadImage("/eff/lua.png");
        }
        loadSmoke();
        headId = 0;
        legId = 17;
        bodyId = 1;
        weaponId = 5;
        shieldId = -1;
        extraId = -1;
    }

    public final void setAnchored(byte value) {
        anchored = true;
    }

    public final void handleEvent(int event) {}

    /**
     * Turns a direction and a length into screen offsets, with y negated because screen y grows
     * downward. At 90 degrees with length 8 it gives (0, -8). The arithmetic shift floors, so a
     * tiny negative product gives -1 where the same positive one gives 0.
     */
    private static Offset polar(int direction, int length) {
        int dx = length * DebugLog.cos(DebugLog.normalizeAngle(direction)) >> 10;
        int dy = -(length * DebugLog.sin(DebugLog.normalizeAngle(direction))) >> 10;
        return new Offset(dx, dy);
    }

    public void update() {
        // Descent smoke puffs on both sides every third tick while descentTicks counts down;
        // descentOffset grows to 25 independently.
        if (descending) {
            if (descentTicks > 0) {
                if (descentTicks % 3 == 0) {
                    addSmoke(0, x - 6, y + 3);
                    addSmoke(2, x + 6, y + 3);
                }
                descentTicks--;
            }
            if (descentOffset < 25) {
                descentOffset++;
            }
        }
        if (state > 0) {
            gunType = (byte) (state + 10);
        }
        // The homing orb moves 8 px a tick toward the fighter and is dropped once it is within 10
        // px on both axes. The y difference is passed flipped so angleOf works in upward-positive
        // terms.
        if (state == 5 && orbActive) {
            int direction;
            int stepX = polar(direction = DebugLog.angleOf(x - orbX, orbY - y), 8).dx;
            int stepY = polar(direction, 8).dy;
            orbX += stepX;
            orbY += stepY;
            if (DebugLog.abs(orbX - x) <= 10 && DebugLog.abs(orbY - y) <= 10) {
                orbActive = false;
            }
        }
        // A boss that is aiming plays its idle loop while idle or moving; otherwise its aim pose
        // follows the angle.
        if (isBoss()) {
            if (aiming) {
                if (mode == 0 || mode == 1) {
                    animateIdle();
                }
            } else {
                updateAimSprite();
            }
        }
        if (state == 2 && mode == 0) {
            restSprite = 0;
        }
        // Non-local fighters turn toward a reported angle 10 degrees a tick and stop exactly on
        // it: from 40 to 75 they show 50, 60, 70, then 75.
        if (Session.getLocal() != this && (BattleFlags.animateAngle || angleAnimating) && targetAngle != angle) {
            int diff;
            if ((diff = targetAngle - angle) < 0) {
                angle -= 10;
                if (angle < targetAngle) {
                    angle = targetAngle;
                    angleAnimating = false;
                }
            } else if (diff > 0) {
                angle += 10;
                if (angle > targetAngle) {
                    angle = targetAngle;
                    angleAnimating = false;
                }
            }
            if (isAimFrame()) {
                updateAimSprite();
            }
        }
        // The early return skips all other per-tick work until the entering fighter reaches
        // entryY; the final step snaps to it and restores the aim pose.
        if (entering && userId >= 2000000000 && y != entryY) {
            animateIdle();
            if (y + 5 < entryY) {
                y += 5;
            } else {
                mode = 0;
                updateAimSprite();
                y = entryY;
                entering = false;
            }
            targetY = y;
            destY = y;
            return;
        }
        // Runs the eight-tick muzzle puff once onShot() flags it.
        if (!Config.lowGraphics && hitFlagged) {
            puffTick++;
            if (puffTick > 7) {
                puffTick = 0;
                hitFlagged = false;
            }
        }
        // Smoke and the health tween run every tick before the branches below that can return
        // early.
        updateSmoke();
        animateHp();
        // A queued weapon swap takes over the whole tick until the lowering frames finish, 12
        // ticks at speed 3. The new weapon's bullet type then becomes gunType and raising starts.
        if (pendingSkill) {
            int speed = Device.isSmoothMode() ? 6 : 3;
            animIndex++;
            if (animIndex >= lowerFrames.length * speed) {
                animIndex = 0;
                pendingSkill = false;
                raising = true;
                weaponId = pendingSkillId;
                gunType = WeaponInfo.get(weaponId).bulletType;
                return;
            }
            currentSprite = lowerFrames[animIndex / speed];
            return;
        }
        if (Session.currentTurn == GameState2.localPlayerIndex) {
            if (displayedRage < rage) {
                displayedRage += 2;
            }
            if (displayedRage > rage) {
                displayedRage = rage;
            }
        }
        // Airship: when dead it sinks 3 px a tick with an effect every fifth tick. Every tick its
        // carried parts hang 50 px below, 20 px to each side, following the bob cycle.
        if (renderKind == 3) {
            if (mode == 5) {
                y += 3;
                falling = false;
                if (GameCore.tick % 5 == 0) {
                    new Effect(DebugLog.random(x - 50, x + 50), DebugLog.random(y - 40, y), (byte) 0);
                }
            }
            for (int i = 0; i < Session.players.length; i++) {
                if (Session.players[i] != null) {
                    if (Session.players[i].renderKind == 4) {
                        if (Session.players[i].playerId == playerId + 1) {
                            Session.players[i].x = x - 20;
                            Session.players[i].y = y + 50 + bobOffsets[bobIndex];
                        }
                        if (Session.players[i].playerId == playerId + 2) {
                            Session.players[i].x = x + 20;
                            Session.players[i].y = y + 50 + bobOffsets[bobIndex];
                        }
                    }
                    if (Session.players[i].playerId == playerId + 2) {
                        Session.players[i].x = x + 20;
                        Session.players[i].y = y + 50 + bobOffsets[bobIndex];
                    }
                }
            }
        }
        // Bomb run: the camera follows the fighter until the bomb has passed and gone, then
        // returns to the current turn. A bomb that drifts 100 px left of the camera is removed and
        // ends the run.
        if (renderKind == 5) {
            if (bomb != null) {
                if (bomb.x < x) {
                    bombReleased = true;
                }
                if (bomb.x < Camera.x - 100) {
                    GameCore.gameScreen.effects.removeElement(bomb);
                    bomb = null;
                    finishedBomb = true;
                    GameState2.cameraControl.focusPlayer(Session.currentTurn);
                }
            }
            if (!finishedBomb) {
                if (bomb == null && bombReleased) {
                    GameState2.cameraControl.focusPlayer(Session.currentTurn);
                } else {
                    GameState2.cameraControl.focus(x, y);
                }
                // dropY falls faster each tick, 1, 2, 3... px. From 100 px above, 13 ticks cover
                // 91 px and the 14th would pass y, so it snaps to y and spawns the impact effect.
                if (bombReleased && dropY < y) {
                    dropSpeed++;
                    if (dropY + dropSpeed > y) {
                        dropSpeed = 0;
                        dropY = y;
                        new Effect(x, dropY, (byte) 1);
                    } else {
                        dropY += dropSpeed;
                    }
                }
            }
            if (mode == 5 && !deathEffectShown) {
                deathEffectShown = true;
                new Effect(x, y, (byte) 1);
            }
        }
        // Bubble: riseY climbs 9 px a tick with the camera on it. Once at y it is held there each
        // tick while dropSpeed counts, and past 40 it arrives and the camera returns to the turn
        // player.
        if (renderKind == 6) {
            falling = false;
            if (!arrived) {
                riseY -= 9;
                GameState2.cameraControl.focus(x, riseY);
                if (riseY < y) {
                    dropSpeed++;
                }
                if (riseY < y) {
                    riseY = y;
                    if (dropSpeed > 40) {
                        arrived = true;
                        GameState2.cameraControl.focusPlayer(Session.currentTurn);
                    }
                }
            } else {
                // After arrival the bubble bobs 1 px a tick, reversing beyond 3 px above or below
                // y.
                if (bobUp) {
                    riseY--;
                }
                if (bobDown) {
                    riseY++;
                }
                if (riseY < y - 3) {
                    bobDown = true;
                    bobUp = false;
                }
                if (riseY > y + 3) {
                    bobDown = false;
                    bobUp = true;
                }
            }
            if (mode == 5 && !deathEffectShown) {
                deathEffectShown = true;
                new Effect(x, y, (byte) 1);
            }
        }
        // Holds the matching shoot frame for 10 ticks after a shot. A recoilFrame of -1 keeps
        // whatever sprite was showing.
        if (recoiling) {
            recoilTicks++;
            if (recoilFrame != -1) {
                currentSprite = shootFrames[recoilFrame];
            }
            if (recoilTicks == 10) {
                recoilTicks = 0;
                recoiling = false;
                updateAimSprite();
            }
        }
        // The camera is led 2 px further below the fighter each tick while bulletType is 43.
        if (bulletType == 43) {
            fallOffset += 2;
            GameState2.cameraControl.focus(x, y + fallOffset);
        }
        // Fly-in for the airship. Reaching the right edge wraps it to x = -100 and retargets its
        // start point; within 2 px of the target it snaps, scans down to the terrain for landY and
        // shakes the screen. The return skips normal movement while flying in.
        if (flyingIn && renderKind == 3) {
            int speed = 5;
            if (x >= MapInfo.width) {
                x = -100;
                flyTargetX = flyStartX;
                flyTargetY = flyStartY;
                fallOffset = 0;
            }
            int dx = flyTargetX - x;
            int direction = DebugLog.angleOf(dx, y - flyTargetY);
            facing = dx < 0 ? 2 : 0;
            flyDx = polar(direction, 5).dx;
            flyDy = polar(direction, 5).dy;
            x += flyDx;
            y += flyDy;
            if (x < flyTargetX + 2 && x >= flyTargetX - 2 && y < flyTargetY + 2 && y >= flyTargetY - 2) {
                x = flyTargetX;
                y = flyTargetY;
                landY = flyTargetY;
                while (!GameState2.terrain.isSolid(x, landY) && landY < MapInfo.height) {
                    landY++;
                }
                bulletType = -1;
                flyingIn = false;
                GameState2.hud.shake += 2;
                GameCore.shakeTime = 20;
                GameCore.shakeOffset = 0;
                GameCore.redraw = true;
            }
            posXf = x;
            return;
        }
        fallOffset = 0;
        switch (mode) {
            // Celebration loops animFrame between 8 and 9, changing every fifth tick.
            case 7:
                animTicks++;
                if (animTicks > 4) {
                    animFrame++;
                    if (animFrame == 10) {
                        animFrame = 8;
                    }
                    animTicks = 0;
                }
                break;
            case 8:
                // A flinch lasts 26 ticks and then either kills the fighter if hp has run out or
                // returns it to idle with the aim pose.
                animTicks++;
                if (animTicks > 25) {
                    if (hp <= 0) {
                        die();
                        break;
                    }
                    mode = 0;
                    updateAimSprite();
                    animTicks = 0;
                }
                break;
            default:
                break;
        }
        // Outside movement, posXf is resynced to x; during movement its fractions are kept so
        // half-pixel steps add up.
        if (mode != 1) {
            posXf = x;
        }
        aimX = aimRadius * DebugLog.cos(angle) >> 10;
        aimY = aimRadius * DebugLog.sin(angle) >> 10;
        aimX2 = aimRadius * DebugLog.cos(oppositeAngle) >> 10;
        aimY2 = aimRadius * DebugLog.sin(oppositeAngle) >> 10;
        DebugLog.cos(angle);
        DebugLog.sin(angle);
        DebugLog.cos(angle);
        DebugLog.sin(angle);
        // Remote fighters go idle at their target: an exact match, or within 2 px when running.
        // Otherwise they walk one step toward targetX, and when x matches they take the target y
        // directly.
        if (remoteControlled && !isBoss() && !stationary) {
            if ((DebugLog.abs(targetX - x) == 0 && !running || DebugLog.abs(x - targetX) <= 2 && running)
                    && (DebugLog.abs(targetY - y) == 0 && !running || DebugLog.abs(targetY - y) <= 2 && running)
                    && (pathing || mode == 1 || mode == 0)) {
                mode = 0;
                animateIdle();
            }
            if (targetX < x && !falling) {
                walk(2);
            } else if (targetX > x && !falling) {
                walk(0);
            }
            if (targetX == x && targetY != y && mode == 0 && !falling) {
                y = targetY;
            }
        }
        // A requested drop waits out a pause, then starts a fall that counts as a landing.
        if (dropRequested && !BattleFlags.paused) {
            falling = true;
            dropRequested = false;
            wasFalling = true;
        }
        if (falling) {
            updateFall();
        }
        // Only the local fighter's angle is clamped to the gun limits, and only without an active
        // item, whose limits clampItemAngle() applies instead.
        if (!itemUsed && playerId == GameState2.localPlayerIndex) {
            clampAngle();
        }
        // Smoke lasts 20 ticks with a particle every other tick, then forces a redraw to clear it.
        if (smoking) {
            smokeTicks++;
            if (smokeTicks == 20) {
                smokeTicks = 0;
                smoking = false;
                GameCore.redraw = true;
            }
            if (GameCore.tick % 2 == 0) {
                new Effect(DebugLog.random(x - 10, x + 10), DebugLog.random(y - 20, y + 2), (byte) 10);
            }
        }
        // Non-bosses only check path arrival here, the exact spot or within 2 px when running, and
        // end the move. The stepping toward destX, destY in the else branch runs for bosses only,
        // under touch control or when remote.
        if (mode == 1 || flyingIn) {
            if (!isBoss()) {
                if ((DebugLog.abs(x - destX) == 0 && !running || DebugLog.abs(x - destX) <= 2 && running)
                        && (DebugLog.abs(y - destY) == 0 && !running || DebugLog.abs(y - destY) <= 2 && running) && pathing) {
                    pathing = false;
                    mode = 0;
                    new StringBuffer("DA TOI NOI DA TOI NOI DA TOI NOI x= ").append(x).append("y = ").append(y);
                    DebugLog.log();
                    TurnManager.endMove();
                }
            } else if (GameCore.touchMode && playerId == MyMidlet.player.playerId && GameState2.touchButton != 5
                    && GameState2.touchButton != 6 && !touchWalking || remoteControlled) {
                // Step: moveStep, or 4 when running, halved in smooth mode but never under 1.
                float step = moveStep;
                if (running) {
                    step = 4.0F;
                }
                if (Device.isSmoothMode() && (step /= 2.0F) < 1.0F) {
                    step = 1.0F;
                }
                // Cleared before both axes, so a tick that moves on x and y still charges 2 once.
                // A maxMove of 100 allows 50 moving ticks.
                moveCounted = false;
                if (Math.abs(destX - posXf) <= step) {
                    posXf = destX;
                } else if (destX - posXf > step) {
                    if (moveUsed < maxMove) {
                        if (!moveCounted) {
                            moveCounted = true;
                            if (!Device.isFreeMove()) {
                                moveUsed += 2.0F;
                            }
                        }
                        posXf += step;
                        turnTo(0);
                        aiming = true;
                    }
                } else if (destX - posXf < step && moveUsed < maxMove) {
                    if (!moveCounted) {
                        moveCounted = true;
                        if (!Device.isFreeMove()) {
                            moveUsed += 2.0F;
                        }
                    }
                    posXf -= step;
                    turnTo(2);
                    aiming = true;
                }
                if (Math.abs(destY - y) <= step) {
                    y = destY;
                    targetY = y;
                } else if (destY - y > step) {
                    if (moveUsed < maxMove) {
                        if (!moveCounted) {
                            moveCounted = true;
                            if (!Device.isFreeMove()) {
                                moveUsed += 2.0F;
                            }
                        }
                        y = (int) (y + step);
                        targetY = y;
                        turnTo(facing);
                        aiming = true;
                    }
                } else if (destY - y < step && moveUsed < maxMove) {
                    if (!moveCounted) {
                        moveCounted = true;
                        if (!Device.isFreeMove()) {
                            moveUsed += 2.0F;
                        }
                    }
                    turnTo(facing);
                    targetY = y;
                    y = (int) (y - step);
                    aiming = true;
                }
                // x follows the truncated posXf, so a 1.5 px step moves 1 or 2 whole pixels
                // alternately.
                x = (int) posXf;
                // Movement ends on arrival, or for the local player when the budget is spent,
                // unless moveLocked holds it.
                if ((x == destX && y == destY || moveUsed >= maxMove && playerId == MyMidlet.player.playerId) && !moveLocked) {
                    destX = x;
                    destY = y;
                    flyingIn = false;
                    new StringBuffer("|||||||||||||||| send move ?????? ").append(x).append(" ").append(y);
                    DebugLog.log();
                    // The final position is sent only once no direction key 2, 4, 6 or 8 is held,
                    // or a key was just released, so steering does not send a move every tick.
                    if (playerId == MyMidlet.player.playerId && (!GameCore.keyHeld[2] && !GameCore.keyHeld[4] && !GameCore.keyHeld[6]
                            && !GameCore.keyHeld[8] || GameCore.keyUp)) {
                        MessageSender.getInstance().sendMove((short) Session.getLocal().destX, (short) Session.getLocal().destY);
                    }
                    mode = 0;
                    if (GameCore.touchMode) {
                        aiming = false;
                    }
                }
            }
        }
        if (lowering) {
            animateLower();
        }
        if (raising) {
            animateRaise();
        }
        // Pathing times out after 200 ticks: the fighter jumps to destX, destY and ends the move,
        // so a stuck path cannot stall the turn.
        if (pathing) {
            pathTicks++;
            if (pathTicks == 200) {
                pathTicks = 0;
                x = destX;
                y = destY;
                pathTicks = 0;
                pathing = false;
                TurnManager.endMove();
            }
        }
    }

    /**
     * Turning mirrors the angle across the vertical, so 30 facing right becomes 150 facing left;
     * facing is left alone while charging in mode 3.
     */
    private void turnTo(int direction) {
        if (mode != 3) {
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
     * Faces toward otherX and makes prevFacing match, so the drawn sprite turns at once.
     */
    public final void faceTowards(int otherX) {
        if (x < otherX) {
            prevFacing = 0;
            facing = 0;
            return;
        }
        prevFacing = 2;
        facing = 2;
    }

    /**
     * Applies only the lower gun limit for the current facing. For gunType 3, facing right, an
     * angle of 10 becomes 30; facing left, 170 becomes 150. Gun types above 18 are not clamped.
     */
    public final void clampAngle() {
        if (gunType > 18) {
            return;
        }
        if (facing == 2 && angle > 180 - minAngles[gunType]) {
            angle = 180 - minAngles[gunType];
        }
        if (facing == 0 && angle < minAngles[gunType]) {
            angle = minAngles[gunType];
        }
    }

    /**
     * Full range for the facing: right keeps [minAngles, 89], left keeps [91, 180 - minAngles];
     * the vertical 90 itself is excluded.
     */
    private void clampAngleRange() {
        if (facing == 2) {
            if (angle > 180 - minAngles[gunType]) {
                angle = 180 - minAngles[gunType];
            }
            if (angle < 91) {
                angle = 91;
            }
        }
        if (facing == 0) {
            if (angle < minAngles[gunType]) {
                angle = minAngles[gunType];
            }
            if (angle > 89) {
                angle = 89;
            }
        }
    }

    /**
     * Item limits while itemUsed is set. Item 20 keeps right-facing aims in [-45, 0] and
     * left-facing in [180, 225]; item 22 pins 89 or 91; item 23 pins -89 facing right. Other items
     * fall through to clampAngleRange().
     */
    public final void clampItemAngle() {
        if (itemUsed) {
            if (facing == 2) {
                if (itemId == 20) {
                    if (angle > 225) {
                        angle = 225;
                    }
                    if (angle < 180) {
                        angle = 180;
                    }
                } else if (itemId == 22) {
                    if (angle != 91) {
                        angle = 91;
                        animFrame = 3;
                    }
                } else if (itemId == 23) {
                    // Item 23 pins the aim at 269, straight down, the left-facing mirror of -89.
                    angle = 269;
                } else {
                    clampAngleRange();
                }
            }
            // Left-facing cases are done above, so any facing other than 0 stops here; only
            // right-facing fighters with other items reach the final range clamp.
            if (facing != 0) {
                return;
            }
            if (itemId == 20) {
                if (angle > 0) {
                    angle = 0;
                }
                if (angle < -45) {
                    angle = -45;
                    return;
                }
                return;
            }
            if (itemId == 22) {
                if (angle != 89) {
                    angle = 89;
                    animFrame = 3;
                    return;
                }
                return;
            }
            if (itemId == 23) {
                angle = -89;
                return;
            }
        }
        clampAngleRange();
    }

    /**
     * Drops the fighter one pixel at a time by fallSpeed + 1 px, checking terrain at each pixel,
     * so it cannot pass through thin ground. Bosses only fall once dead.
     */
    public final void updateFall() {
        if (isBoss() && mode != 5) {
            return;
        }
        // Stationary or anchored fighters never fall while alive. Gun types 25 and 26 also do not
        // fall when dead: they burst with an effect and are hidden.
        if (stationary || anchored) {
            if (this.gunType == 25 || this.gunType == 26) {
                falling = false;
                wasFalling = false;
                if (mode == 5) {
                    new Effect(x, y, (byte) 1);
                    visible = false;
                }
                return;
            }
            if (mode != 5) {
                falling = false;
                wasFalling = false;
                return;
            }
        }
        if (y <= MapInfo.height + 200) {
            // Gravity is skipped in smooth mode unless free movement is on; fallSpeed then stays
            // 0, and the loop still moves 1 px per tick.
            if (Device.isSmoothMode() && Device.isFreeMove() || !Device.isSmoothMode()) {
                fallSpeed += gravity;
            }
            int distance = Math.abs(y + fallSpeed - y);
            // The loop checks fallSpeed + 1 pixels: with fallSpeed 3 and no ground it moves y down
            // 4 px.
            for (int step = 0; step <= distance; step++) {
                if (GameState2.terrain.isSolid(x, y)) {
                    fallSpeed = 0;
                    falling = false;
                    if (wasFalling) {
                        landed = true;
                        wasFalling = false;
                    }
                    targetY = y;
                    // Landing is reported only for the local fighter using item 23, when it is not
                    // walking, not paused and has spawned.
                    if (playerId == GameState2.localPlayerIndex && mode != 1 && !BattleFlags.paused && spawned && itemId == 23) {
                        Session.notifyLanding(playerId, (short) x, (short) y);
                    }
                    return;
                }
                y++;
            }
        } else {
            // A fighter more than 200 px below the map releases the shot lock and is counted as
            // landed. The local one sends its fall once.
            shotLocked = false;
            if (wasFalling) {
                landed = true;
                wasFalling = false;
                if (mode != 5 && GameState2.localPlayerIndex == playerId && !fallReported) {
                    MessageSender.getInstance().sendFall((short) x, (short) y);
                    fallReported = true;
                }
                falling = false;
            }
            targetY = y;
        }
    }

    /**
     * Sets facing and charge power from the pointer distance to the aim origin (x - 3, y - 12),
     * minus half the circle width, clamped to 0 to maxPower. With a 100 px circle, a pointer 70 px
     * away gives power 20.
     */
    public final void aimWithPointer() {
        int circleSize;
        if (circleImage != null) {
            circleSize = GameGraphics.imageWidth(circleImage);
        } else {
            circleSize = 100;
        }
        int originX = x - 3;
        int originY = y - 12;
        if (GameCore.pointerX + Camera.x < originX) {
            facing = 0;
        } else {
            facing = 2;
        }
        int pointerWorldX = GameCore.pointerX + Camera.x;
        int pointerWorldY = GameCore.pointerY + Camera.y;
        int power;
        if ((power = (int) Math.sqrt((originX - pointerWorldX) * (originX - pointerWorldX)
                + (originY - pointerWorldY) * (originY - pointerWorldY)) - (circleSize >> 1)) < 0) {
            power = 0;
        }
        if (power > maxPower) {
            power = maxPower;
        }
        if (!isAimFrame()) {
            raising = true;
        }
        if (shotLocked) {
            return;
        }
        GameCore.keyReleased[12] = false;
        GameCore.keyReleased[13] = false;
        // The first frame with power above 1 only enters charging mode and decides doubleShot;
        // later frames write the power into whichever stage is filling.
        if (mode != 3 && power > 1) {
            mode = 3;
            updateBulletType();
            if (!itemUsed) {
                doubleShot = BulletInfo.hasSecondStage(bulletType);
            } else if (itemId == 100) {
                doubleShot = BulletInfo.hasSecondStage(bulletType);
            } else if (itemAllowsDouble) {
                doubleShot = BulletInfo.hasSecondStage(bulletType);
            } else {
                doubleShot = false;
            }
            DebugLog.log();
            return;
        }
        if (!doubleShot) {
            power1 = power;
            return;
        }
        if (!secondStage) {
            power1 = power;
            return;
        }
        power2 = power;
    }

    /**
     * One charge tick. Before charging mode, power1 grows by chargeRate until it passes 1; at 0.5
     * that is three ticks. The next call enters mode 3, resets the HUD power and decides
     * doubleShot. After that power fills and fires by itself at maxPower.
     */
    private void charge() {
        if (mode == 1) {
            return;
        }
        charging = true;
        if (!isAimFrame()) {
            raising = true;
        }
        if (shotLocked) {
            return;
        }
        GameCore.keyReleased[12] = false;
        GameCore.keyReleased[13] = false;
        if (mode != 3 && power1 > 1.0F) {
            mode = 3;
            updateBulletType();
            // Without an item, or with item 100, the bullet's own second stage decides; other
            // items allow it only when they set itemAllowsDouble.
            if (!itemUsed) {
                doubleShot = BulletInfo.hasSecondStage(bulletType);
            } else if (itemId == 100) {
                doubleShot = BulletInfo.hasSecondStage(bulletType);
            } else if (itemAllowsDouble) {
                doubleShot = BulletInfo.hasSecondStage(bulletType);
            } else {
                doubleShot = false;
            }
            GameState2.hud.resetPower();
            DebugLog.log();
            return;
        }
        // Single stage: reaching maxPower fires at once and sets the static fired flag, which
        // stops further input.
        if (!doubleShot) {
            power1 += chargeRate;
            if (power1 >= maxPower) {
                fire();
                if (BulletInfo.hasSecondStage(bulletType)) {
                    doubleShot = true;
                }
                Device.afterFire();
                fired = true;
                return;
            }
        } else if (!secondStage) {
            power1 += chargeRate;
            if (power1 >= maxPower) {
                secondStage = true;
                return;
            }
        } else {
            power2 += chargeRate;
            if (power2 >= maxPower) {
                fire();
                secondStage = false;
                Device.afterFire();
                fired = true;
            }
        }
    }

    /**
     * Key or pointer release. A single shot fires if charging reached above 1, and otherwise the
     * charge is dropped. For a double shot, the first release starts the second stage and the
     * second release fires if power2 is above 1.
     */
    public final void releaseCharge() {
        if (shotLocked) {
            return;
        }
        if (!doubleShot) {
            if (power1 > 1.0F && mode == 3) {
                mode = 2;
                fire();
                GameState2.hud.resetPower();
                Device.afterFire();
                return;
            }
            power1 = 0.0F;
            return;
        }
        if (mode == 3) {
            if (!secondStage) {
                secondStage = true;
                return;
            }
            if (power2 > 1.0F) {
                mode = 2;
                fire();
                GameState2.hud.resetPower();
                secondStage = false;
                Device.afterFire();
                return;
            }
        } else {
            power1 = 0.0F;
            power2 = 0.0F;
        }
    }

    /**
     * Free flight on the world map in four directions at 3 px, kept inside WorldMap with a 10 px
     * side margin and 50 px off the bottom. It uses no move budget and refreshes the nearest
     * player.
     */
    private void moveInWorldFlying(int direction) {
        Camera.stopFollow();
        if (GameCore.activeScreen == GameCore.gameScreen && this == Session.getWorldPlayer()) {
            GameCore.gameScreen.idleTicks = 0;
            GameState2.cameraControl.focusPlayer(Session.currentTurn);
        }
        moveStep = 3;
        MapScreen.selector.index = 0;
        Session.getWorldPlayer().nearestIndex = MapScreen.findNearestPlayer();
        // Running from an aim pose first lowers the weapon; no movement happens until lowering
        // ends.
        if (isAimFrame() && running && !lowering) {
            lowering = true;
            currentSprite = lowerFrames[0];
        }
        if (lowering) {
            updateSlope();
            return;
        }
        updateSlope();
        if (mode != 3) {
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
        if (mode == 0 || mode == 2 || mode == 8) {
            mode = 1;
            animFrame = 4;
        }
        if (moveLocked) {
            return;
        }
        if (mode == 1) {
            if (playerId == MapScreen.localId) {
                cursorAlpha -= 10;
                if (cursorAlpha < 125) {
                    cursorAlpha = 125;
                }
            }
            if (!wasFalling) {
                wasFalling = true;
            }
            float step = moveStep;
            if (direction == 2) {
                posXf -= step;
            } else if (direction == 0) {
                posXf += step;
            } else if (direction == 1) {
                y = (int) (y - step);
            } else if (direction == 3) {
                y = (int) (y + step);
            }
            if (posXf < 10.0F) {
                posXf = 10.0F;
            }
            if (posXf > WorldMap.width - 10) {
                posXf = WorldMap.width - 10;
            }
            if (y < 0) {
                y = 0;
            }
            if (y > WorldMap.height - 50) {
                y = WorldMap.height - 50;
            }
            x = (int) posXf;
            destX = x;
            destY = y;
        }
    }

    /**
     * Battle flight in four directions for boss fighters: direction 2 is left, 0 right, 1 up, 3
     * down. Each call moves moveStep px, or 4 when running, halved in smooth mode.
     */
    private void fly(int direction) {
        if (this == Session.getLocal()) {
            GameCore.gameScreen.idleTicks = 0;
            GameState2.cameraControl.focusPlayer(Session.currentTurn);
        }
        GameCore.keyReleased[5] = false;
        GameState2.playerList.targetIndex = 0;
        if (lowering) {
            updateSlope();
            return;
        }
        updateSlope();
        if (mode != 3) {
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
        // In touch mode a held direction key does not start movement; flight there comes from the
        // touch buttons.
        if (GameCore.touchMode && (GameCore.keyHeld[2] || GameCore.keyHeld[4] || GameCore.keyHeld[6] || GameCore.keyHeld[8])) {
            return;
        }
        if (mode == 0 || mode == 2 || mode == 8) {
            mode = 1;
            animFrame = 4;
        }
        if (moveLocked) {
            return;
        }
        if (mode == 1) {
            if (playerId == GameState2.localPlayerIndex) {
                cursorAlpha -= 10;
                if (cursorAlpha < 125) {
                    cursorAlpha = 125;
                }
            }
            if (!wasFalling) {
                wasFalling = true;
            }
            float step = moveStep;
            if (running) {
                step = 4.0F;
            }
            if (Device.isSmoothMode()) {
                step /= 2.0F;
            }
            // The local budget is charged 2 while moveCounted is false, and 2 more for touch
            // walking. handleInput() clears moveCounted each frame in the boss aiming branch, so
            // several directions in one frame cost 2 together.
            if (!remoteControlled) {
                if (moveUsed >= maxMove) {
                    return;
                }
                if (!moveCounted) {
                    moveCounted = true;
                    if (!Device.isFreeMove()) {
                        moveUsed += 2.0F;
                    }
                }
                if (touchWalking && !Device.isFreeMove()) {
                    moveUsed += 2.0F;
                }
            }
            if (direction == 2) {
                posXf -= step;
            } else if (direction == 0) {
                posXf += step;
            } else if (direction == 1) {
                y = (int) (y - step);
            } else if (direction == 3) {
                y = (int) (y + step);
            }
            // Each clamp against the map edges refunds the 2 charged, so pushing against a border
            // costs nothing. Example: posXf 11 moving left 3 would reach 8 and is clamped to 10.
            if (posXf < 10.0F) {
                if (!Device.isFreeMove()) {
                    moveUsed -= 2.0F;
                }
                posXf = 10.0F;
            }
            if (posXf > MapInfo.width - 10) {
                if (!Device.isFreeMove()) {
                    moveUsed -= 2.0F;
                }
                posXf = MapInfo.width - 10;
            }
            if (y < 0) {
                if (!Device.isFreeMove()) {
                    moveUsed -= 2.0F;
                }
                y = 0;
            }
            if (y > MapInfo.height - 50) {
                if (!Device.isFreeMove()) {
                    moveUsed -= 2.0F;
                }
                y = MapInfo.height - 50;
            }
            x = (int) posXf;
            // With the budget spent, the final position is sent at once.
            if (moveUsed >= maxMove) {
                MessageSender.getInstance().sendMove((short) x, (short) y);
                lastSentX = (short) x;
                return;
            }
        }
    }

    /**
     * Turns battle input into actions for the local fighter on its turn, or whenever control is
     * enabled. Keys 4 and 6 walk or fly left and right, keys 2 and 8 aim or fly up and down, key 5
     * charges, and touch buttons along the bottom edge do the same.
     */
    public final void handleInput() {
        // No input is taken before a local fighter exists, after a shot has fired, while a dialog
        // is open, or while the camera is in mode 0.
        if (Session.getLocal() == null) {
            return;
        }
        if (fired) {
            return;
        }
        if (GameCore.dialog != null) {
            return;
        }
        if (Camera.mode == 0) {
            return;
        }
        if (!remoteControlled && myTurn || GameState2.controlEnabled) {
            if (mode != 5 && Session.currentTurn == GameState2.localPlayerIndex) {
                // A boss toggles between flying, when aiming is set, and aiming, when it is not.
                // While aiming is off, keys 4 and 6 still fly sideways and keys 2 and 8 turn the
                // angle.
                if (isBoss()) {
                    if (aiming) {
                        moveCounted = false;
                        touchWalking = false;
                        if (GameCore.keyHeld[2] && !GameCore.keyHeld[8]) {
                            fly(1);
                        }
                        if (GameCore.keyHeld[8] && !GameCore.keyHeld[2]) {
                            fly(3);
                        }
                        if (GameCore.keyHeld[4] && !GameCore.keyHeld[6] && !GameCore.keyHeld[5]) {
                            fly(2);
                        }
                        if (GameCore.keyHeld[6] && !GameCore.keyHeld[4] && !GameCore.keyHeld[5]) {
                            fly(0);
                        }
                    } else {
                        if (GameCore.keyHeld[4] && !GameCore.keyHeld[6] && !GameCore.keyHeld[5] && !GameCore.keyHeld[2]
                                && !GameCore.keyHeld[8]) {
                            fly(2);
                        }
                        if (GameCore.keyHeld[6] && !GameCore.keyHeld[4] && !GameCore.keyHeld[5] && !GameCore.keyHeld[2]
                                && !GameCore.keyHeld[8]) {
                            fly(0);
                        }
                        // Key 2 always tilts toward the vertical: it raises the angle facing right
                        // and lowers it facing left, where angles start at 91. Key 8 does the
                        // opposite.
                        if (GameCore.keyHeld[2] && !GameCore.keyHeld[4] && !GameCore.keyHeld[6]) {
                            aimHoldTicks++;
                            if (facing == 0) {
                                raiseAngle();
                            } else {
                                lowerAngle();
                            }
                        }
                        if (GameCore.keyHeld[8] && !GameCore.keyHeld[4] && !GameCore.keyHeld[6]) {
                            aimHoldTicks++;
                            if (facing == 0) {
                                lowerAngle();
                            } else {
                                raiseAngle();
                            }
                        }
                    }
                } else {
                    // Ground fighters cannot aim or walk while falling, and each key acts only
                    // while its opposite and the sideways keys are up.
                    if (GameCore.keyHeld[2] && !falling && !GameCore.keyHeld[4] && !GameCore.keyHeld[6]) {
                        aimHoldTicks++;
                        if (facing == 0) {
                            raiseAngle();
                        } else {
                            lowerAngle();
                        }
                    }
                    if (GameCore.keyHeld[8] && !falling && !GameCore.keyHeld[4] && !GameCore.keyHeld[6]) {
                        aimHoldTicks++;
                        if (facing == 0) {
                            lowerAngle();
                        } else {
                            raiseAngle();
                        }
                    }
                    if (GameCore.keyHeld[4] && !falling && !GameCore.keyHeld[6] && !GameCore.keyHeld[5] && !GameCore.keyHeld[2]
                            && !GameCore.keyHeld[8]) {
                        walkHeld = true;
                        if (!isBoss()) {
                            walk(2);
                        } else {
                            fly(2);
                            // A boss stepping sideways drops straight back to idle, so it moves
                            // only while the key is held.
                            mode = 0;
                        }
                    }
                    if (GameCore.keyHeld[6] && !falling && !GameCore.keyHeld[4] && !GameCore.keyHeld[5] && !GameCore.keyHeld[2]
                            && !GameCore.keyHeld[8]) {
                        walkHeld = true;
                        if (!isBoss()) {
                            walk(0);
                        } else {
                            fly(0);
                            mode = 0;
                        }
                    }
                }
                // A fresh press of 2 or 8 restarts the slow one-degree step.
                if (GameCore.keyPressed[2] || GameCore.keyPressed[8]) {
                    aimHoldTicks = 0;
                }
                // Charging needs all direction keys up; a boss can charge only while aiming is
                // off, and releasing 5 while aiming turns aiming off.
                if (!GameCore.keyHeld[4] && !GameCore.keyHeld[6] && !GameCore.keyHeld[2] && !GameCore.keyHeld[8]
                        && (!GameCore.touchMode || !GameCore.keyUp)) {
                    if (isBoss()) {
                        if (!aiming && !shotLocked && GameCore.keyHeld[5] && !GameCore.keyHeld[4] && !GameCore.keyHeld[6]) {
                            charge();
                            GameState2.playerList.targetIndex = 0;
                        }
                        if (aiming && !GameCore.touchMode && GameCore.keyReleased[5]) {
                            aiming = false;
                            GameCore.keyReleased[5] = false;
                            GameCore.keyHeld[5] = false;
                        }
                    } else if (!shotLocked && GameCore.keyHeld[5] && !falling && !GameCore.keyHeld[4] && !GameCore.keyHeld[6]
                            && !GameCore.keyHeld[2] && !GameCore.keyHeld[8]) {
                        charge();
                        GameState2.playerList.targetIndex = 0;
                    }
                }
                // Walking stops when the key for the current facing is up, or in touch mode when
                // the pointer lifts. The pose returns to raising or aiming, and the position is
                // sent if it changed and the pointer is not still down.
                if (mode == 1) {
                    if (!isBoss() && (!GameCore.touchMode && (!GameCore.keyHeld[4] && facing == 2 || !GameCore.keyHeld[6] && facing == 0)
                            || GameCore.touchMode && GameCore.pointerReleased && !GameCore.pointerDown)) {
                        DebugLog.log();
                        mode = 0;
                        if (!isAimFrame()) {
                            currentSprite = 7;
                        } else {
                            updateAimSprite();
                        }
                        if (lastSentX != x && !GameCore.pointerDown) {
                            MessageSender.getInstance().sendMove((short) x, (short) y);
                        }
                        lastSentX = (short) x;
                    }
                    // Bosses stop flying when the facing key and both vertical keys are up. They
                    // send both coordinates, and only while budget remains.
                    if (isBoss() && !GameCore.touchMode && (!GameCore.keyHeld[4] && facing == 2 && !GameCore.keyHeld[2] && !GameCore.keyHeld[8]
                            || !GameCore.keyHeld[6] && facing == 0 && !GameCore.keyHeld[2] && !GameCore.keyHeld[8])) {
                        mode = 0;
                        if (!isAimFrame()) {
                            currentSprite = 7;
                        } else {
                            updateAimSprite();
                        }
                        if ((lastSentX != x || lastSentY != y) && !GameCore.pointerDown && moveUsed < maxMove) {
                            MessageSender.getInstance().sendMove((short) x, (short) y);
                        }
                        lastSentX = (short) x;
                        lastSentY = (short) y;
                    }
                }
                // Releasing the aim keys clears all key states and the hold counter, so the next
                // aim starts at one degree per tick. A boss does this only when aiming is off.
                if (!isBoss()) {
                    if ((GameCore.keyReleased[2] || GameCore.keyReleased[8]) && !GameCore.keyHeld[2] && !GameCore.keyHeld[8]) {
                        GameCore.clearKeys();
                        aimHoldTicks = 0;
                    }
                } else if (!aiming && (GameCore.keyReleased[2] || GameCore.keyReleased[8]) && !GameCore.keyHeld[2] && !GameCore.keyHeld[8]) {
                    GameCore.clearKeys();
                    aimHoldTicks = 0;
                }
            }
            // A key release ends walking with a move message and ends charging with
            // releaseCharge(), so a let-go fire key shoots.
            if (GameCore.keyUp) {
                if (walkHeld) {
                    mode = 0;
                    walkHeld = false;
                    updateAimSprite();
                    if (lastSentX != x && !GameCore.pointerDown) {
                        MessageSender.getInstance().sendMove((short) x, (short) y);
                    }
                    lastSentX = (short) x;
                }
                if (charging) {
                    charging = false;
                    releaseCharge();
                }
                GameCore.keyUp = false;
            }
            // Pointer release ends touch charging, aiming and walking. With touchAim, a shot fires
            // only once the active stage has power, so a tap cannot fire an empty shot.
            if (GameCore.pointerReleased && (charging || aimHeld || walkHeld || touchCharging)) {
                touchCharging = false;
                aimHeld = false;
                if (charging) {
                    charging = false;
                    if (!touchAim || (doubleShot ? power1 > 0.0F && power2 > 0.0F : power1 > 0.0F)) {
                        releaseCharge();
                    }
                }
                if (walkHeld) {
                    mode = 0;
                    walkHeld = false;
                    updateAimSprite();
                    if (lastSentX != x && !GameCore.pointerDown && moveUsed < maxMove) {
                        MessageSender.getInstance().sendMove((short) x, (short) y);
                    }
                    lastSentX = (short) x;
                }
                GameState2.touchButton = -1;
                touchTicks = 0;
                GameCore.pointerReleased = false;
            }
            // The touch controls below apply only in touch mode, with the camera active, on this
            // player's turn.
            if (!GameCore.touchMode) {
                return;
            }
            if (Camera.mode == 0) {
                return;
            }
            if (Session.isMyTurn()) {
                if (GameCore.pointerDown) {
                    touchTicks++;
                    // Fire button: 40 by 34 px at the bottom-right corner; a first-tick touch
                    // there starts charging.
                    if (touchTicks == 1 && GameCore.isPointerIn(Device.screenWidth - 40, Device.screenHeight - 34, 40, 34)) {
                        charging = true;
                        GameState2.touchButton = 4;
                    }
                    // Walk buttons: a 35 by 34 px left button at the bottom-left corner and a
                    // right button beside it at x 35.
                    if (GameCore.isPointerIn(0, GameCore.screenHeight - 50, GameCore.screenWidth, 50)) {
                        if (Session.isMyTurn()) {
                            if (GameCore.isPointerIn(0, Device.screenHeight - 34, 35, 34)) {
                                touchWalking = true;
                                walkHeld = true;
                                GameState2.touchButton = 5;
                                if (!isBoss()) {
                                    walk(2);
                                } else {
                                    fly(2);
                                }
                            } else if (GameCore.isPointerIn(35, Device.screenHeight - 34, 35, 34)) {
                                touchWalking = true;
                                walkHeld = true;
                                GameState2.touchButton = 6;
                                if (!isBoss()) {
                                    walk(0);
                                } else {
                                    fly(0);
                                }
                            } else {
                                touchWalking = false;
                            }
                        }
                    }
                }
                // Holding the fire button charges every frame. Touching elsewhere while charging
                // fakes a pointer release, so the release block above fires on the next frame.
                if (GameCore.pointerDown && !aimHeld && !shotLocked) {
                    if (Session.isMyTurn() && !touchAim) {
                        if (isBoss()) {
                            if (GameCore.isPointerIn(Device.screenWidth - 40, Device.screenHeight - 34, 40, 34)) {
                                charge();
                                GameState2.playerList.targetIndex = 0;
                                return;
                            }
                            if (charging) {
                                charging = false;
                                GameCore.pointerReleased = true;
                                GameCore.pointerDragged = true;
                                GameCore.pointerDown = false;
                                return;
                            }
                        } else {
                            if (GameCore.isPointerIn(Device.screenWidth - 40, Device.screenHeight - 34, 40, 34) && !falling) {
                                charge();
                                GameState2.playerList.targetIndex = 0;
                                return;
                            }
                            if (charging) {
                                charging = false;
                                GameCore.pointerReleased = true;
                                GameCore.pointerDragged = true;
                                GameCore.pointerDown = false;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * World-map input for the own character: walking, or four-way flight for bosses, with
     * positions sent through sendWorldMove. Key 13 cycles the nearby player, key 5 opens the
     * interaction menu, and the touch buttons mirror these.
     */
    public final void handleWorldInput() {
        if (fired) {
            return;
        }
        if (GameCore.dialog != null) {
            return;
        }
        if (Camera.mode == 0) {
            return;
        }
        // Dead characters ignore movement keys but can still use the release, selection and menu
        // handling below.
        if (mode != 5) {
            if (isBoss()) {
                moveCounted = false;
                touchWalking = false;
                if (GameCore.keyHeld[2] && !GameCore.keyHeld[8]) {
                    walkHeld = true;
                    moveInWorldFlying(1);
                }
                if (GameCore.keyHeld[8] && !GameCore.keyHeld[2]) {
                    walkHeld = true;
                    moveInWorldFlying(3);
                }
                if (GameCore.keyHeld[4] && !GameCore.keyHeld[6] && !GameCore.keyHeld[5]) {
                    walkHeld = true;
                    moveInWorldFlying(2);
                }
                if (GameCore.keyHeld[6] && !GameCore.keyHeld[4] && !GameCore.keyHeld[5]) {
                    walkHeld = true;
                    moveInWorldFlying(0);
                }
            } else {
                if (GameCore.keyHeld[4] && !GameCore.keyHeld[6] && !GameCore.keyHeld[5] && !GameCore.keyHeld[8]) {
                    walkHeld = true;
                    if (!isBoss()) {
                        walkInWorld(2);
                    } else {
                        moveInWorldFlying(2);
                    }
                }
                if (GameCore.keyHeld[6] && !GameCore.keyHeld[4] && !GameCore.keyHeld[5] && !GameCore.keyHeld[8]) {
                    walkHeld = true;
                    if (!isBoss()) {
                        walkInWorld(0);
                    } else {
                        moveInWorldFlying(0);
                    }
                }
            }
            if (GameCore.keyPressed[2] || GameCore.keyPressed[8]) {
                aimHoldTicks = 0;
            }
            // Same stop rules as in battle, but positions go out as world moves and flying uses no
            // budget check.
            if (mode == 1) {
                if (!isBoss() && (!GameCore.touchMode && (!GameCore.keyHeld[4] && facing == 2 || !GameCore.keyHeld[6] && facing == 0)
                        || GameCore.touchMode && GameCore.pointerReleased && !GameCore.pointerDown)) {
                    DebugLog.log();
                    mode = 0;
                    if (!isAimFrame()) {
                        currentSprite = 7;
                    } else {
                        updateAimSprite();
                    }
                    if (lastSentX != x && !GameCore.pointerDown) {
                        MessageSender.getInstance().sendWorldMove((short) x, (short) y);
                    }
                    lastSentX = (short) x;
                }
                if (isBoss() && !GameCore.touchMode && (!GameCore.keyHeld[4] && facing == 2 && !GameCore.keyHeld[2] && !GameCore.keyHeld[8]
                        || !GameCore.keyHeld[6] && facing == 0 && !GameCore.keyHeld[2] && !GameCore.keyHeld[8])) {
                    mode = 0;
                    if (!isAimFrame()) {
                        currentSprite = 7;
                    } else {
                        updateAimSprite();
                    }
                    if ((lastSentX != x || lastSentY != y) && !GameCore.pointerDown) {
                        MessageSender.getInstance().sendWorldMove((short) x, (short) y);
                    }
                    lastSentX = (short) x;
                    lastSentY = (short) y;
                }
            }
            if (!isBoss()) {
                if ((GameCore.keyReleased[2] || GameCore.keyReleased[8]) && !GameCore.keyHeld[2] && !GameCore.keyHeld[8]) {
                    GameCore.clearKeys();
                    aimHoldTicks = 0;
                }
            } else if (!aiming && (GameCore.keyReleased[2] || GameCore.keyReleased[8]) && !GameCore.keyHeld[2] && !GameCore.keyHeld[8]) {
                GameCore.clearKeys();
                aimHoldTicks = 0;
            }
        }
        // Letting go of a key stops walking and sends the position. Walkers report only x changes;
        // bosses report any change of x or y.
        if (GameCore.keyUp) {
            if (walkHeld) {
                mode = 0;
                walkHeld = false;
                updateAimSprite();
                if (!isBoss()) {
                    if (lastSentX != x && !GameCore.pointerDown) {
                        MessageSender.getInstance().sendWorldMove((short) x, (short) y);
                        lastSentX = (short) x;
                    } else {
                        lastSentX = (short) x;
                    }
                } else {
                    if ((lastSentX != x || lastSentY != y) && !GameCore.pointerDown) {
                        MessageSender.getInstance().sendWorldMove((short) x, (short) y);
                    }
                    lastSentX = (short) x;
                    lastSentY = (short) y;
                }
            }
            if (charging) {
                charging = false;
            }
            GameCore.keyUp = false;
        }
        if (GameCore.pointerReleased && walkHeld) {
            aimHeld = false;
            if (walkHeld) {
                mode = 0;
                walkHeld = false;
                updateAimSprite();
                if (lastSentX != x && !GameCore.pointerDown) {
                    MessageSender.getInstance().sendWorldMove((short) x, (short) y);
                }
                lastSentX = (short) x;
            }
            MapScreen.touchButton = -1;
            touchTicks = 0;
            GameCore.pointerReleased = false;
        }
        // Key 13 steps to the next player near nearestIndex; -1 from MapScreen.nextPlayer keeps
        // the current choice.
        if (GameCore.keyReleased[13]) {
            int next;
            if ((next = MapScreen.nextPlayer(nearestIndex)) != -1) {
                nearestIndex = next;
            }
        }
        if (GameCore.keyReleased[5]) {
            openInteraction();
            GameCore.menu.selected = 0;
            menuOpened = true;
        }
        if (!GameCore.touchMode) {
            return;
        }
        if (Camera.mode == 0) {
            return;
        }
        // Touch walking on the world map: the same two bottom-left buttons, which also stop the
        // camera from following.
        if (GameCore.pointerDown) {
            touchTicks++;
            if (GameCore.isPointerIn(0, GameCore.screenHeight - 50, GameCore.screenWidth, 50)) {
                if (GameCore.isPointerIn(0, Device.screenHeight - 34, 35, 34)) {
                    touchWalking = true;
                    walkHeld = true;
                    MapScreen.touchButton = 5;
                    Camera.stopFollow();
                    if (!isBoss()) {
                        walkInWorld(2);
                    } else {
                        moveInWorldFlying(2);
                    }
                } else if (GameCore.isPointerIn(35, Device.screenHeight - 34, 35, 34)) {
                    touchWalking = true;
                    walkHeld = true;
                    MapScreen.touchButton = 6;
                    Camera.stopFollow();
                    if (!isBoss()) {
                        walkInWorld(0);
                    } else {
                        moveInWorldFlying(0);
                    }
                } else {
                    touchWalking = false;
                }
            }
        }
        if (GameCore.pointerDown) {
            if (isBoss()) {
                if (GameCore.isPointerIn(Device.screenWidth - 40, Device.screenHeight - 34, 40, 34)) {
                    MapScreen.touchButton = 4;
                }
            } else if (GameCore.isPointerIn(Device.screenWidth - 40, Device.screenHeight - 34, 40, 34) && !falling) {
                MapScreen.touchButton = 4;
            }
        }
        // Releasing on the fire button area opens the interaction menu and consumes the release;
        // non-bosses must not be falling.
        if (GameCore.pointerReleased) {
            if (isBoss()) {
                if (GameCore.isPointerIn(Device.screenWidth - 40, Device.screenHeight - 34, 40, 34)) {
                    openInteraction();
                    MapScreen.touchButton = -1;
                    GameCore.pointerReleased = false;
                    return;
                }
            } else if (GameCore.isPointerIn(Device.screenWidth - 40, Device.screenHeight - 34, 40, 34) && !falling) {
                openInteraction();
                MapScreen.touchButton = -1;
                GameCore.pointerReleased = false;
            }
        }
    }

    /**
     * Opens the menu for whatever the world player stands next to, always working on
     * Session.getWorldPlayer() rather than on any instance. With no NPC it offers four commands
     * aimed at the nearest other player; with an NPC the menu depends on npc.type. The numeric ids
     * are what GameCore.mapScreen receives.
     */
    public static void openInteraction() {
        // Nothing happens while no nearby player is chosen, even if an NPC is present.
        if (Session.getWorldPlayer().nearestIndex == -1) {
            return;
        }
        // The player menu is skipped when the nearest entry is the player themself or a menu is
        // already open.
        if (Session.getWorldPlayer().npc == null) {
            if (Session.worldPlayers[Session.getWorldPlayer().nearestIndex] != null && !GameCore.menu.showing
                    && !Session.worldPlayers[Session.getWorldPlayer().nearestIndex].isSelf) {
                ChatBubble.current = null;
                ItemList menu;
                (menu = new ItemList("menu rpg")).addElement(new MenuCommand("Giao d\u1ecbch", GameCore.mapScreen, 6,
                        Session.worldPlayers[Session.getWorldPlayer().nearestIndex]));
                menu.addElement(new MenuCommand("Th\u00e1ch \u0111\u1ea5u", GameCore.mapScreen, 7,
                        Session.worldPlayers[Session.getWorldPlayer().nearestIndex]));
                menu.addElement(new MenuCommand("Xem th\u00f4ng tin", GameCore.mapScreen, 9,
                        Session.worldPlayers[Session.getWorldPlayer().nearestIndex]));
                menu.addElement(new MenuCommand("K\u1ebft b\u1ea1n", GameCore.mapScreen, 10,
                        Session.worldPlayers[Session.getWorldPlayer().nearestIndex]));
                GameCore.menu.open(menu);
                return;
            }
        } else {
            // The player and the NPC turn to face each other before the menu opens.
            if (Session.getWorldPlayer().npc.x < Session.getWorldPlayer().x) {
                Session.getWorldPlayer().npc.facing = 0;
                Fighter player = Session.getWorldPlayer();
                Session.getWorldPlayer().prevFacing = 2;
                player.facing = 2;
            } else {
                Session.getWorldPlayer().npc.facing = 2;
                Fighter player = Session.getWorldPlayer();
                Session.getWorldPlayer().prevFacing = 0;
                player.facing = 0;
            }
            // NPC types 0 and 1 each get four commands and a speech bubble; the menu only opens
            // when no other menu is showing.
            if (Session.getWorldPlayer().npc.type == 0) {
                ItemList menu;
                (menu = new ItemList("menu")).addElement(new MenuCommand("Qu\u00e2n d\u1ee5ng", GameCore.mapScreen, 11, null));
                menu.addElement(new MenuCommand("Qu\u00e2n trang", GameCore.mapScreen, 12, null));
                menu.addElement(new MenuCommand("N\u00e2ng c\u1ea5p", GameCore.mapScreen, 21, null));
                menu.addElement(new MenuCommand("Gh\u00e9p ng\u1ecdc", GameCore.mapScreen, 22, null));
                if (!GameCore.menu.showing) {
                    GameCore.menu.open(menu);
                    ChatBubble.show(Session.getWorldPlayer().npc.portrait, "\u0110\u1ed3ng ch\u00ed c\u1ea7n g\u00ec kh\u00f4ng?", 100000,
                            Session.getWorldPlayer().npc.x, Session.getWorldPlayer().npc.y - 50);
                    return;
                }
            } else if (Session.getWorldPlayer().npc.type == 1) {
                ItemList menu;
                (menu = new ItemList("menu")).addElement(new MenuCommand("Bi\u1ec7t \u0111\u1ed9i", GameCore.mapScreen, 15, null));
                menu.addElement(new MenuCommand("B\u1ea1n b\u00e8", GameCore.mapScreen, 16, null));
                menu.addElement(new MenuCommand("X\u1ebfp h\u1ea1ng", GameCore.mapScreen, 17, null));
                menu.addElement(new MenuCommand("Th\u00e0nh t\u00edch", GameCore.mapScreen, 18, null));
                if (!GameCore.menu.showing) {
                    GameCore.menu.open(menu);
                    ChatBubble.show(Session.getWorldPlayer().npc.portrait, "\u0110\u1ed3ng ch\u00ed c\u1ea7n t\u00ecm th\u00f4ng tin g\u00ec?", 100000,
                            Session.getWorldPlayer().npc.x, Session.getWorldPlayer().npc.y - 50);
                    return;
                }
            } else {
                // Type 2 adds a register command when no "armyUser" value is stored or it is
                // empty, and a repair command when any card needs it.
                if (Session.getWorldPlayer().npc.type == 2) {
                    ItemList menu = new ItemList("menu");
                    boolean hasUser;
                    if (Storage.loadString("armyUser") == null) {
                        hasUser = false;
                    } else if (Storage.loadString("armyUser").equals("")) {
                        hasUser = false;
                    } else {
                        hasUser = true;
                    }
                    if (!hasUser) {
                        menu.addElement(new MenuCommand(Texts.registerText(), GameCore.mapScreen, 31, null));
                    }
                    menu.addElement(new MenuCommand("Luy\u1ec7n t\u1eadp", GameCore.mapScreen, 20, null));
                    boolean needsRepair = false;
                    // Checks the four groups in the order cardsF, cardsA, cardsE, cardsB and stops
                    // at the first card with durability below 90.
                    for (int group = 0; group < 4; group++) {
                        Card[] cards;
                        switch (group) {
                            case 0:
                                cards = cardsF;
                                break;
                            case 1:
                                cards = cardsA;
                                break;
                            case 2:
                                cards = cardsE;
                                break;
                            default:
                                cards = cardsB;
                                break;
                        }
                        for (int i = 0; i < cards.length; i++) {
                            if (cards[i] != null && cards[i].durability < 90) {
                                needsRepair = true;
                                break;
                            }
                        }
                        if (needsRepair) {
                            break;
                        }
                    }
                    if (needsRepair) {
                        menu.addElement(new MenuCommand("S\u1eeda t\u1ea5t c\u1ea3 1 ng\u1ecdc", GameCore.mapScreen, 30, null));
                    }
                    // The two payment commands appear only when the current provider has exactly
                    // four options.
                    if (Payment.options[Payment.provider].length == 4) {
                        menu.addElement(new MenuCommand("N\u1ea1p v\u00e0ng", GameCore.mapScreen, 13, null));
                        menu.addElement(new MenuCommand("N\u1ea1p ng\u1ecdc", GameCore.mapScreen, 14, null));
                    }
                    if (!GameCore.menu.showing) {
                        GameCore.menu.open(menu);
                        ChatBubble.show(Session.getWorldPlayer().npc.portrait, "Ch\u00fang ta \u0111ang c\u1ea7n vi\u1ec7n binh!", 100000,
                                Session.getWorldPlayer().npc.x, Session.getWorldPlayer().npc.y - 50);
                        return;
                    }
                    return;
                }
                // Other NPC types get no local menu; their type is sent as a request instead.
                MessageSender.getInstance().sendNpcRequest(Session.getWorldPlayer().npc.type);
            }
        }
    }

    /**
     * Runs one world-map step of 4 px, or just faces and animates when the tile ahead is blocked.
     * Mode 10 also moves but skips the animation and dust. A tile without the ground bit under the
     * new position starts a fall.
     */
    private void walkInWorld(int direction) {
        Session.getWorldPlayer().nearestIndex = MapScreen.findNearestPlayer();
        moveStep = 4;
        running = true;
        // A running character in an aim pose lowers the weapon first; unlike battle walking, the
        // step still happens this call.
        if (isAimFrame() && running && !lowering) {
            lowering = true;
            currentSprite = lowerFrames[0];
        }
        updateSlope();
        if (mode != 10 && (mode == 0 || mode == 2 || mode == 8)) {
            mode = 1;
            animFrame = 4;
        }
        if (mode != 3) {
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
        if (mode == 1 || mode == 10) {
            if (playerId == GameState2.localPlayerIndex) {
                cursorAlpha -= 10;
                if (cursorAlpha < 125) {
                    cursorAlpha = 125;
                }
            }
            if (!wasFalling) {
                wasFalling = true;
            }
            float step = moveStep;
            if (mode == 1) {
                if (running) {
                    animateRun();
                } else {
                    animateWalk();
                }
                stepSmoke();
            }
            if (direction == 2) {
                if (!MapScreen.tileMap.isBlocked((int) (x - step), y)) {
                    x = (int) (x - step);
                }
            } else if (direction == 0 && !MapScreen.tileMap.isBlocked((int) (x + step), y)) {
                x = (int) (x + step);
            }
            posXf = x;
            // bit 4 of the tile marks solid ground
            if ((MapScreen.tileMap.getTile(x, y) & 4) != 4) {
                falling = true;
            }
        }
    }

    /**
     * Draws a world-map character: target marker, health bar, name, busy label, then the sprite.
     * The name moves from 50 to 77 px above the feet when the marker is shown, so the two do not
     * overlap.
     */
    public final void drawInWorld(GameGraphics g) {
        boolean targeted = false;
        if (Session.getWorldPlayer() != null && Session.getWorldPlayer().target != null && Session.getWorldPlayer().nearestIndex != -1
                && Session.getWorldPlayer().nearestIndex == playerId) {
            targeted = true;
            g.drawImage(GameState2.targetMarker, x, y - 60 + Session.markerOffset, 3);
        }
        drawHpBar(g);
        Fonts font = isSelf ? Fonts.nameNormal : Fonts.nameHighlight;
        if (name != null) {
            if (targeted) {
                font.drawString(g, name, x, y - 77, 2, Fonts.outline);
            } else {
                font.drawString(g, name, x, y - 50, 2, Fonts.outline);
            }
        }
        if (busy) {
            Fonts.statusFont.drawPlain(g, Texts.busyText(), x, y - 60, 2);
        }
        drawSprite(g, (float) x, (float) y);
    }

    /**
     * Per-tick world-map logic: idle animation, falling onto tiles, following remote targets and
     * path steps.
     */
    public final void updateInWorld() {
        if (jumpPower > 0) {
            jumpPower--;
        }
        switch (mode) {
            case 0:
                animateIdle();
                break;
            default:
                break;
        }
        // The fall speed grows by 1 a tick up to 20 px, and jumpPower is subtracted from it.
        if (falling) {
            fallSpeed++;
            if (fallSpeed > 20) {
                fallSpeed = 20;
            }
            int nextY = y + fallSpeed - jumpPower;
            // tiles are 24 pixels high; bit 4 marks solid ground
            if ((MapScreen.tileMap.getTile(x, nextY) & 4) == 4) {
                // Landing snaps to the top of the 24 px tile: nextY 250 becomes 250 - 250 % 24 =
                // 240.
                y = nextY - nextY % 24;
                mode = 0;
                fallSpeed = 0;
                falling = false;
                lastSentY = (short) y;
            } else {
                y = nextY;
            }
        }
        if (remoteControlled && !isBoss() && !stationary) {
            if ((DebugLog.abs(targetX - x) == 0 && !running || DebugLog.abs(x - targetX) <= 2 && running)
                    && (DebugLog.abs(targetY - y) == 0 && !running || DebugLog.abs(targetY - y) <= 2 && running)
                    && (pathing || mode == 1 || mode == 0)) {
                mode = 0;
                animateIdle();
            }
            // A remote character within 6 px of its target snaps there through setPosition()
            // instead of walking, so it never overshoots back and forth.
            if (Math.abs(targetX - x) < 6) {
                if (targetX < x) {
                    facing = 2;
                } else {
                    facing = 0;
                }
                x = targetX;
                mode = 0;
                setPosition(x, y);
            } else if (targetX < x && !falling) {
                walkInWorld(2);
            } else if (targetX > x && !falling) {
                walkInWorld(0);
            }
            if (targetX == x && targetY != y && mode == 0 && !falling) {
                y = targetY;
            }
        }
        // As in battle, non-bosses only check path arrival. The boss branch steps 3 px per axis
        // with no budget and keeps targets and lastSent in step, so remote logic does not fight
        // the path.
        if (mode == 1 || flyingIn) {
            if (!isBoss()) {
                if ((DebugLog.abs(x - destX) == 0 && !running || DebugLog.abs(x - destX) <= 2 && running)
                        && (DebugLog.abs(y - destY) == 0 && !running || DebugLog.abs(y - destY) <= 2 && running) && pathing) {
                    pathing = false;
                    mode = 0;
                    new StringBuffer("DA TOI NOI DA TOI NOI DA TOI NOI x= ").append(x).append("y = ").append(y);
                    DebugLog.log();
                    return;
                }
            } else if (GameCore.touchMode && MapScreen.touchButton != 5 && MapScreen.touchButton != 6 && !touchWalking
                    && !GameCore.keyHeld[2] && !GameCore.keyHeld[4] && !GameCore.keyHeld[6] && !GameCore.keyHeld[8] || remoteControlled) {
                if (isSelf) {
                    Session.getWorldPlayer().nearestIndex = MapScreen.findNearestPlayer();
                }
                moveStep = 3;
                float step = moveStep;
                moveCounted = false;
                if (Math.abs(destX - posXf) <= step) {
                    posXf = destX;
                } else if (destX - posXf > step) {
                    posXf += step;
                    turnTo(0);
                    aiming = true;
                } else if (destX - posXf < step) {
                    posXf -= step;
                    turnTo(2);
                    aiming = true;
                }
                if (Math.abs(destY - y) <= step) {
                    y = destY;
                    targetY = y;
                } else if (destY - y > step) {
                    y = (int) (y + step);
                    targetY = y;
                    turnTo(facing);
                    aiming = true;
                } else if (destY - y < step) {
                    turnTo(facing);
                    targetY = y;
                    y = (int) (y - step);
                    aiming = true;
                }
                x = (int) posXf;
                targetX = x;
                lastSentX = (short) x;
                targetY = y;
                lastSentY = (short) y;
                // On arrival the own character sends the world player's destination, which
                // Session.getWorldPlayer() returns.
                if (x == destX && y == destY && !moveLocked) {
                    destX = x;
                    destY = y;
                    if (isSelf) {
                        MessageSender.getInstance().sendWorldMove((short) Session.getWorldPlayer().destX,
                                (short) Session.getWorldPlayer().destY);
                    }
                    mode = 0;
                }
            }
        }
    }

    /**
     * Locks further shots, ends the local turn and sends one shot message. The bullet id and count
     * come from the charged bullet or the active item; the powers are zeroed afterwards.
     */
    private void fire() {
        myTurn = false;
        shotLocked = true;
        shotCount = 1;
        hasFired = true;
        new StringBuffer("itemUsed: ").append(itemUsed);
        DebugLog.log();
        new StringBuffer("GUN= ").append(gunType).append(" + bulletType=").append(this.bulletType);
        DebugLog.log();
        // The bullet chosen when charging began is kept before updateBulletType() refreshes
        // bulletType from the weapon. The default and item 2 branches send this kept id.
        byte currentBullet = this.bulletType;
        updateBulletType();
        // Item 2 keeps the bullet and doubles shotCount from 1 to 2. The other listed items send
        // their own bullet id with count 1. Each matched branch resets itemId to -1, so an item
        // covers one shot.
        if (itemId == 2) {
            shotCount <<= 1;
            itemId = -1;
            sendShot(currentBullet, shotCount);
        } else if (itemId == 1) {
            itemId = -1;
            sendShot((byte) 5, (byte) 1);
        } else if (itemId == 8) {
            itemId = -1;
            sendShot((byte) 4, (byte) 1);
        } else if (itemId == 11) {
            itemId = -1;
            sendShot((byte) 16, (byte) 1);
        } else if (itemId == 6) {
            itemId = -1;
            sendShot((byte) 6, (byte) 1);
        } else if (itemId == 7) {
            itemId = -1;
            sendShot((byte) 7, (byte) 1);
        } else if (itemId == 8) {
            itemId = -1;
            sendShot((byte) 4, (byte) 1);
        } else if (itemId == 9) {
            itemId = -1;
            sendShot((byte) 8, (byte) 1);
        } else if (itemId == 30) {
            itemId = -1;
            sendShot((byte) 56, (byte) 1);
        } else if (itemId == 16) {
            itemId = -1;
            sendShot((byte) 14, (byte) 1);
        } else if (itemId == 17) {
            itemId = -1;
            sendShot((byte) 13, (byte) 1);
        } else if (itemId == 18) {
            itemId = -1;
            sendShot((byte) 22, (byte) 1);
        } else if (itemId == 19) {
            itemId = -1;
            sendShot((byte) 26, (byte) 1);
        } else if (itemId == 20) {
            itemId = -1;
            sendShot((byte) 25, (byte) 1);
        } else if (itemId == 21) {
            itemId = -1;
            sendShot((byte) 23, (byte) 1);
        } else if (itemId == 22) {
            itemId = -1;
            sendShot((byte) 28, (byte) 1);
        } else if (itemId == 23) {
            itemId = -1;
            sendShot((byte) 30, (byte) 1);
        } else if (itemId == 24) {
            itemId = -1;
            sendShot((byte) 50, (byte) 1);
        } else if (itemId == 25) {
            itemId = -1;
            sendShot((byte) 51, (byte) 1);
        } else if (itemId == 26) {
            itemId = -1;
            sendShot((byte) 52, (byte) 1);
        } else if (itemId == 27) {
            itemId = -1;
            sendShot((byte) 53, (byte) 1);
        } else if (itemId == 28) {
            itemId = -1;
            sendShot((byte) 54, (byte) 1);
        } else if (itemId == 29) {
            itemId = -1;
            sendShot((byte) 55, (byte) 1);
        } else if (itemId == 31) {
            itemId = -1;
            sendShot((byte) 57, (byte) 1);
        } else if (itemId == 42) {
            itemId = -1;
            sendShot((byte) 58, (byte) 1);
        } else {
            sendShot(currentBullet, shotCount);
        }
        DebugLog.log();
        // Powers are zeroed only after sendShot() has sent them and copied them into lastPower1
        // and lastPower2.
        power1 = 0.0F;
        power2 = 0.0F;
        GameState2.touchButton = -1;
    }

    /**
     * Applies a reported shot to its shooter. It snaps the shooter's position, stores wind, sets
     * the angle, starts the recoil pose and puff, and hands the paths to GameState2.bulletManager.
     * mode becomes 4 until later logic changes it.
     */
    public final void onShot(byte shotId, byte shooterIndex, short shotX, short shotY, byte bullet, short[][] pathX,
            short[][] pathY, byte count, byte power, short shotAngle, short[][] hitX, short[][] hitY, int windX, int windY) {
        // The camera goes to this fighter when shooterIndex equals the local fighter's userId;
        // shooterIndex is also used as an index into Session.players.
        if (shooterIndex == Session.getLocal().userId) {
            GameState2.cameraControl.focusPlayer(playerId);
        }
        if (Session.players[shooterIndex].isBoss()) {
            Session.players[shooterIndex].aiming = false;
        }
        shotLocked = true;
        recoiling = true;
        recoilTicks = 0;
        // Finds which aim frame the shooter shows, so the recoil uses the shoot frame at the same
        // position, or none when the pose was not aiming.
        int sprite = this.currentSprite;
        int index = 0;
        int found;
        while (true) {
            if (index >= aimFrames.length) {
                found = -1;
                break;
            }
            if (sprite == aimFrames[index]) {
                found = index;
                break;
            }
            index++;
        }
        recoilFrame = found;
        if (Session.isMyTurn() && playerId == GameState2.localPlayerIndex) {
            myTurn = false;
        }
        // Position and targets snap to the reported spot, so remote walking does not move the
        // shooter away from it.
        this.lastSentX = shotX;
        targetX = shotX;
        x = shotX;
        this.targetY = shotY;
        y = shotY;
        Fighter.wind = windX;
        Fighter.windForce = windY;
        new StringBuffer("ASDASDASD=").append(pathX.length);
        DebugLog.log();
        this.bulletType = bullet;
        // The local fighter and low graphics take the angle at once; others turn toward it 10
        // degrees a tick through targetAngle.
        if (Session.getLocal() == this) {
            this.angle = shotAngle;
            new StringBuffer("ban goc ").append(shotAngle)
                    .append(" --------------------------------------------------------------");
            DebugLog.log();
            if (isAimFrame()) {
                updateAimSprite();
            }
        } else if (Config.lowGraphics) {
            this.angle = shotAngle;
            if (isAimFrame()) {
                updateAimSprite();
            }
        } else {
            targetAngle = shotAngle;
        }
        new StringBuffer("sau do angle= ").append(shotAngle).append(" ++++++++++++++++++++++++++++++++++++++++");
        DebugLog.log();
        GameState2.bulletManager.fire(shotId, shooterIndex, bullet, pathX, pathY, count, power, hitX, hitY, 0);
        mode = 4;
        // Bullet 43 reports a fly-out 100 px past the right edge at the first path point's height.
        if (bullet == 43) {
            for (int i = 0; i < pathX.length && pathX[i][0] + MapInfo.width / 10 < MapInfo.width; i++) {}
            Session.notifyFlyOut(shooterIndex, (short) (MapInfo.width + 100), pathY[0][0]);
        }
        if (!Config.lowGraphics) {
            // State 8 puffs 15 px ahead at barrel height in the facing direction; other fighters
            // puff at the first path point. The puff is flagged only on the local player's turn.
            if (state == 8) {
                puffX = x + (facing == 0 ? 15 : -15);
                puffY = y - 12;
            } else {
                puffX = pathX[0][0];
                puffY = pathY[0][0];
            }
            if (Session.isMyTurn()) {
                hitFlagged = true;
            }
        }
        // Other players' turns turn on angle animation for all fighters.
        if (!Session.isMyTurn()) {
            BattleFlags.animateAngle = true;
        }
    }

    /**
     * Four debris particles from chest height, two thrown each way with an upward speed of 4 to 8,
     * plus a redraw.
     */
    public final void spawnDebris() {
        GameState2.particles.spawn(x, y - 12, DebugLog.randomBelow(4), DebugLog.random(-8, -5), (byte) 20);
        GameState2.particles.spawn(x, y - 12, DebugLog.randomBelow(3), DebugLog.random(-8, -4), (byte) 20);
        GameState2.particles.spawn(x, y - 12, -DebugLog.randomBelow(4), DebugLog.random(-8, -5), (byte) 20);
        GameState2.particles.spawn(x, y - 12, -DebugLog.randomBelow(3), DebugLog.random(-8, -4), (byte) 20);
        GameCore.shakeOffset = 0;
        GameCore.redraw = true;
    }

    /**
     * Maps the equipped weapon's bullet kind 0 to 9 to a bullet id: kind 3 gives 9, and kind 9
     * gives 49. No weapon, or any other kind, leaves bulletType unchanged.
     */
    public final void updateBulletType() {
        new StringBuffer("wp= ").append(weaponId);
        DebugLog.log();
        WeaponInfo weapon;
        if ((weapon = WeaponInfo.get(weaponId)) == null) {
            return;
        }
        new StringBuffer("bull type= ").append(weapon.bulletType);
        DebugLog.log();
        switch (weapon.bulletType) {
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
     * Powers are cast to whole bytes, so 29.75 is sent as 29; the angle goes as a short.
     */
    private void sendShot(byte bullet, byte count) {
        MessageSender.getInstance().sendFire(bullet, (short) x, (short) y, (short) angle, (byte) (int) power1, (byte) (int) power2, count);
        lastPower1 = power1;
        lastPower2 = power2;
    }

    /**
     * Shows an item's effect and arms it for the next shot. Each group sets itemAllowsDouble,
     * running, burning or a fixed angle; then itemId is stored, charging stops and the powers are
     * zeroed.
     */
    public final void useItem(int item, boolean confirmed, int amount, short duration) {
        switch (item) {
            case 0:
            case 2:
            case 32:
            case 33:
                itemAllowsDouble = true;
                new Effect(x, y - 17, (byte) 5, playerId, (byte) item, duration);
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
                DebugLog.log();
                itemAllowsDouble = false;
                new Effect(x, y - 17, (byte) 5, playerId, (byte) item, duration);
                break;
            case 3:
                itemAllowsDouble = true;
                running = true;
                new Effect(x, y - 17, (byte) 5, playerId, (byte) item, duration);
                if (!burning) {
                    new Effect(x, y, (byte) 4, playerId, (byte) item, duration);
                }
                break;
            case 4:
            case 34:
                itemAllowsDouble = true;
                burning = true;
                new Effect(x, y - 17, (byte) 5, playerId, (byte) item, duration);
                new Effect(x, y, (byte) 4, playerId, (byte) item, duration);
                break;
            case 5:
                itemAllowsDouble = true;
                new Effect(x, y - 17, (byte) 5, playerId, (byte) item, duration);
                break;
            case 10:
                itemAllowsDouble = true;
                new Effect(x, y - 17, (byte) 5, playerId, (byte) item, duration);
                break;
            // Item 20 starts level in the facing direction: 0 facing right, 180 facing left.
            case 20:
                if (facing == 0) {
                    angle = 0;
                }
                if (facing == 2) {
                    angle = 180;
                }
                itemAllowsDouble = false;
                new Effect(x, y - 17, (byte) 5, playerId, (byte) item, duration);
                break;
            // Items 22 and 23 start at ±89 whatever the facing; clampItemAngle() later moves a
            // left-facing aim to 91 or 269.
            case 22:
                angle = 89;
                itemAllowsDouble = false;
                new Effect(x, y - 17, (byte) 5, playerId, (byte) item, duration);
                break;
            case 23:
                angle = -89;
                itemAllowsDouble = false;
                new Effect(x, y - 17, (byte) 5, playerId, (byte) item, duration);
                break;
            case 35:
                itemAllowsDouble = true;
                new Effect(x, y - 17, (byte) 5, playerId, (byte) item, duration);
                new Effect(x, y, (byte) 4, playerId, (byte) item, duration);
                break;
            // Item 100 uses effect 38 and leaves itemAllowsDouble as it was; it is also the only
            // item that keeps secondStage below.
            case 100:
                new Effect(x, y - 17, (byte) 5, playerId, (byte) 38, duration);
                break;
            default:
                // Unlisted items get the effect at the feet, y, instead of 17 px above them.
                new Effect(x, y, (byte) 5, playerId, (byte) item, duration);
                break;
        }
        itemId = item;
        new StringBuffer("ITEM USE= ").append(itemId);
        DebugLog.log();
        mode = 0;
        if (!burning) {
            new Effect(x, y - 17, (byte) 3, playerId, (byte) item, duration);
        }
        power1 = 0.0F;
        power2 = 0.0F;
        itemUsed = true;
        if (itemId != 100 && secondStage) {
            secondStage = false;
        }
    }

    /**
     * Draws the body, bar and name, then damage, floating exp, smoke and the puff. In Game3 mode 7
     * dead fighters are left out, and a burning fighter of the other team is hidden unless a
     * message is showing.
     */
    public void draw(GameGraphics g) {
        if (!visible) {
            return;
        }
        if (Game3.mode != 7 || Game3.mode == 7 && mode != 5 && hp != 0) {
            if (!GameState2.messageText.equals("") || !burning || playerId == GameState2.localPlayerIndex
                    || evenTeam == Session.getLocal().evenTeam) {
                drawByKind(g);
                drawHpBar(g);
                drawName(g);
            }
            drawDamage(g);
            // Exp text rises 1 px per frame from 50 to 200 px above the feet, about 150 frames,
            // and then disappears.
            if (expShown) {
                g.setColor(16711680);
                Fonts.expFont.drawString(g, expText, x, y - expOffset, 3, Fonts.shadow);
                expOffset++;
                if (expOffset > 200) {
                    expShown = false;
                    expText = "";
                }
            }
            g.setColor(0);
        }
        drawSmoke(g);
        if (!Config.lowGraphics && hitFlagged) {
            khoiSprite.drawFrame(puffTick >> 1, puffX, puffY, 0, 3, g, false);
        }
    }

    /**
     * Returns the last name whose threshold exp reaches. With thresholds {0, 100, 300}, exp 150
     * gives index 1.
     */
    public final String getLevelName() {
        String levelName = levelNames[0];
        for (int i = 0; i < levelNames.length; i++) {
            if (exp >= levelExp[i]) {
                levelName = levelNames[i];
            }
        }
        return levelName;
    }

    /**
     * Sets level to the last threshold reached and the percent to the next one. Between 100 and
     * 300 at exp 150: 100 - (300 - 150) * 100 / 200 = 25, giving "Lv 1+25%". 100 is shown as 99.
     */
    public final void updateLevel() {
        level = 0;
        for (int i = 0; i < levelNames.length; i++) {
            if (exp >= levelExp[i]) {
                level = i;
                if (i < levelNames.length - 1) {
                    int nextExp = levelExp[i + 1];
                    expPercent = 100 - (levelExp[i + 1] - exp) * 100 / (nextExp - levelExp[i]);
                    if (expPercent == 100) {
                        expPercent = 99;
                    }
                }
            }
        }
        levelIcon = levelIcons[level];
        levelText = new StringBuffer("Lv ").append(level).append("+").append(expPercent).append("%").toString();
    }

    /**
     * Draws just the head for frame currentSprite, centred on the point. With a shield and no head
     * it draws the base head 59 under the shield.
     */
    public final void drawHead(GameGraphics g, float drawX, float drawY) {
        SpriteData head = null;
        SpriteData shield = null;
        if (headId != -1) {
            head = GameCore.spriteData[headId];
        }
        if (shieldId != -1) {
            shield = GameCore.spriteData[shieldId];
        }
        if (headId != -1) {
            IconDrawer.draw(g, head.frames[animTable[currentSprite][0][0]].imageId, drawX, drawY, 0, 3, true);
        }
        if (shieldId != -1 && headId == -1) {
            IconDrawer.draw(g, GameCore.spriteData[59].frames[animTable[currentSprite][0][0]].imageId, drawX, drawY, 0, 3, true);
            IconDrawer.draw(g, shield.frames[animTable[currentSprite][4][0]].imageId, drawX, drawY, 0, 3, true);
        }
    }

    /**
     * Draws the clan mark, if any, only when a name is set. The colour box is 12 by 6 px with a 1
     * px outline, black normally and white when the clan colour is 0.
     */
    private void drawPopupAt(GameGraphics g, int drawX, int drawY, int anchor) {
        if (clan != null && name != null) {
            // negative icon ids stand for a plain colour box
            if (clan.iconId < 0) {
                g.setColor(0);
                if (ClanColors.colors[-clan.iconId] == 0) {
                    g.setColor(16777215);
                }
                g.fillRect(drawX - 1 - 6, drawY - 1 - 3, 14, 8);
                g.setColor(ClanColors.colors[-clan.iconId]);
                g.fillRect(drawX - 6, drawY - 3, 12, 6);
                return;
            }
            IconDrawer.draw(g, clan.iconId, drawX, drawY, 0, anchor, false);
        }
    }

    public final void drawPopup(GameGraphics g, int drawX, int drawY) {
        drawPopupAt(g, drawX, drawY, 3);
    }

    /**
     * Disguise 2 only. While descentOffset is below 25 only its top rows are cut out, moving up so
     * the lower edge stays at y + 3; then the whole image is drawn, offset by descentTicks.
     */
    public void drawDescent(GameGraphics g) {
        if (disguise == 2) {
            if (descentOffset < 25) {
                g.drawRegion(parachuteImage, 0, 0, 25, descentOffset, 0, x - 12, y + 3 - descentOffset, 0);
                return;
            }
            g.drawImage(parachuteImage, x - 12, y + 3 + descentTicks, 36);
        }
    }

    /**
     * Builds the fighter from layers: weapon, extra, head or base head with shield, body, legs,
     * then boss flames. Each layer sits at the draw point plus its animTable offset plus the
     * frame's own offset. Facing left negates the x terms and uses the mirrored anchor. Any
     * exception ends drawing silently, so layers after a bad sprite entry are left out this frame.
     */
    public final void drawSprite(GameGraphics g, float drawX, float drawY) {
        try {
            if (state == 5 && orbActive) {
                IconDrawer.draw(g, 1889, orbX, orbY, 0, 3, false);
            }
            int sprite = this.currentSprite;
            if (state == 2) {
                sprite = restSprite;
            }
            if (GameCore.activeScreen == GameCore.mapScreen) {
                tiltAngle = 0;
            }
            // Full rage shows a 41 by 47 px aura strip of four frames, advancing every second
            // draw, except for dead fighters and gun types above 18.
            if (mode != 5 && gunType <= 18 && rageFull) {
                auraTicks++;
                if (auraTicks == 2) {
                    auraTicks = 0;
                    auraFrame++;
                    if (auraFrame > 3) {
                        auraFrame = 0;
                    }
                }
                g.drawRegion(auraImage, 0, auraFrame * 47, 41, 47, 0, drawX, drawY, 33);
            }
            SpriteData imgHead = null;
            SpriteData imgBody = null;
            SpriteData imgLeg = null;
            SpriteData imgWeapon = null;
            SpriteData imgShield = null;
            SpriteData imgExtra = null;
            if (headId != -1) {
                imgHead = GameCore.spriteData[headId];
            }
            if (bodyId != -1) {
                imgBody = GameCore.spriteData[bodyId];
            }
            if (legId != -1) {
                imgLeg = GameCore.spriteData[legId];
            }
            // The weapon appears only in state 0; other states draw unarmed.
            if (weaponId != -1 && state == 0) {
                imgWeapon = GameCore.spriteData[weaponId];
            }
            if (shieldId != -1) {
                imgShield = GameCore.spriteData[shieldId];
            }
            if (extraId != -1) {
                imgExtra = GameCore.spriteData[extraId];
            }
            int dir = this.facing;
            if (prevFacing != -1) {
                dir = prevFacing;
            }
            // Disguise 2 draws nothing here; drawDescent() shows it instead.
            if (disguise == 2) {
                return;
            }
            if (dir == 0) {
                if (disguise == 1) {
                    if (prevFacing != -1) {
                        dir = prevFacing;
                    }
                    IconDrawer.draw(g, 1298, drawX, drawY, dir, 33, false);
                    return;
                }
                // Dead or flinching fighters, except state 2, draw a single icon in place of the
                // layers.
                if (mode != 8 && mode != 5 || state == 2) {
                    if (weaponId != -1 && state == 0) {
                        // Example for row 11 facing right: head part frame 0 at drawX - 6 + frame
                        // offsetX, drawY - 32 + offsetY; facing left the x becomes drawX + 6 -
                        // offsetX.
                        IconDrawer.draw(g, imgWeapon.frames[animTable[sprite][3][0]].imageId, drawX + animTable[sprite][3][1] + imgWeapon.frames[animTable[sprite][3][0]].offsetX,
                                drawY + animTable[sprite][3][2] + imgWeapon.frames[animTable[sprite][3][0]].offsetY, dir, 0, false);
                    }
                    if (extraId != -1) {
                        IconDrawer.draw(g, imgExtra.frames[animTable[sprite][5][0]].imageId, drawX + animTable[sprite][5][1] + imgExtra.frames[animTable[sprite][5][0]].offsetX,
                                drawY + animTable[sprite][5][2] + imgExtra.frames[animTable[sprite][5][0]].offsetY, dir, 0, false);
                    }
                    if (headId != -1) {
                        IconDrawer.draw(g, imgHead.frames[animTable[sprite][0][0]].imageId, drawX + animTable[sprite][0][1] + imgHead.frames[animTable[sprite][0][0]].offsetX,
                                drawY + animTable[sprite][0][2] + imgHead.frames[animTable[sprite][0][0]].offsetY, dir, 0, false);
                    }
                    if (shieldId != -1 && headId == -1) {
                        SpriteData baseHead = GameCore.spriteData[59];
                        IconDrawer.draw(g, baseHead.frames[animTable[sprite][0][0]].imageId, drawX + animTable[sprite][0][1] + baseHead.frames[animTable[sprite][0][0]].offsetX,
                                drawY + animTable[sprite][0][2] + baseHead.frames[animTable[sprite][0][0]].offsetY, dir, 0, false);
                        IconDrawer.draw(g, imgShield.frames[animTable[sprite][4][0]].imageId, drawX + animTable[sprite][4][1] + imgShield.frames[animTable[sprite][4][0]].offsetX,
                                drawY + animTable[sprite][4][2] + imgShield.frames[animTable[sprite][4][0]].offsetY, dir, 0, false);
                    }
                    if (bodyId != -1) {
                        IconDrawer.draw(g, imgBody.frames[animTable[sprite][1][0]].imageId, drawX + animTable[sprite][1][1] + imgBody.frames[animTable[sprite][1][0]].offsetX,
                                drawY + animTable[sprite][1][2] + imgBody.frames[animTable[sprite][1][0]].offsetY, dir, 0, false);
                    }
                    if (legId != -1) {
                        IconDrawer.draw(g, imgLeg.frames[animTable[sprite][2][0]].imageId, drawX + animTable[sprite][2][1] + imgLeg.frames[animTable[sprite][2][0]].offsetX,
                                drawY + animTable[sprite][2][2] + imgLeg.frames[animTable[sprite][2][0]].offsetY, dir, 0, false);
                    }
                    if (isBoss()) {
                        // Two flame pairs alternate every 2 ticks; aiming moves them closer to the
                        // body.
                        int flame = GameCore.tick % 4 > 1 ? 0 : 1;
                        g.drawImage(fireImages[flame], aiming ? drawX + 2.0F : drawX + 6.0F, aiming ? drawY + 3.0F : drawY + 1.0F, 17);
                        int flame2 = GameCore.tick % 4 > 1 ? 2 : 3;
                        g.drawImage(fireImages[flame2], drawX - 4.0F, aiming ? drawY - 2.0F : drawY + 1.0F, 17);
                        return;
                    }
                    return;
                }
                if (prevFacing != -1) {
                    dir = prevFacing;
                }
                IconDrawer.draw(g, 1298, drawX, drawY, dir, 33, false);
                return;
            }
            if (disguise == 1) {
                if (prevFacing != -1) {
                    dir = prevFacing;
                }
                IconDrawer.draw(g, 1298, drawX, drawY, dir, 33, false);
                return;
            }
            if (mode != 8 && mode != 5 || state == 2) {
                if (weaponId != -1 && state == 0) {
                    IconDrawer.draw(g, imgWeapon.frames[animTable[sprite][3][0]].imageId, drawX - animTable[sprite][3][1] - imgWeapon.frames[animTable[sprite][3][0]].offsetX,
                            drawY + animTable[sprite][3][2] + imgWeapon.frames[animTable[sprite][3][0]].offsetY, dir, 24, false);
                }
                if (extraId != -1) {
                    IconDrawer.draw(g, imgExtra.frames[animTable[sprite][5][0]].imageId, drawX - animTable[sprite][5][1] - imgExtra.frames[animTable[sprite][5][0]].offsetX,
                            drawY + animTable[sprite][5][2] + imgExtra.frames[animTable[sprite][5][0]].offsetY, dir, 24, false);
                }
                if (headId != -1) {
                    IconDrawer.draw(g, imgHead.frames[animTable[sprite][0][0]].imageId, drawX - animTable[sprite][0][1] - imgHead.frames[animTable[sprite][0][0]].offsetX,
                            drawY + animTable[sprite][0][2] + imgHead.frames[animTable[sprite][0][0]].offsetY, dir, 24, false);
                }
                if (shieldId != -1 && headId == -1) {
                    SpriteData baseHead = GameCore.spriteData[59];
                    IconDrawer.draw(g, baseHead.frames[animTable[sprite][0][0]].imageId, drawX - animTable[sprite][0][1] - baseHead.frames[animTable[sprite][0][0]].offsetX,
                            drawY + animTable[sprite][0][2] + baseHead.frames[animTable[sprite][0][0]].offsetY, dir, 24, false);
                    IconDrawer.draw(g, imgShield.frames[animTable[sprite][4][0]].imageId, drawX - animTable[sprite][4][1] - imgShield.frames[animTable[sprite][4][0]].offsetX,
                            drawY + animTable[sprite][4][2] + imgShield.frames[animTable[sprite][4][0]].offsetY, dir, 24, false);
                }
                if (bodyId != -1) {
                    IconDrawer.draw(g, imgBody.frames[animTable[sprite][1][0]].imageId, drawX - animTable[sprite][1][1] - imgBody.frames[animTable[sprite][1][0]].offsetX,
                            drawY + animTable[sprite][1][2] + imgBody.frames[animTable[sprite][1][0]].offsetY, dir, 24, false);
                }
                if (legId != -1) {
                    IconDrawer.draw(g, imgLeg.frames[animTable[sprite][2][0]].imageId, drawX - animTable[sprite][2][1] - imgLeg.frames[animTable[sprite][2][0]].offsetX,
                            drawY + animTable[sprite][2][2] + imgLeg.frames[animTable[sprite][2][0]].offsetY, dir, 24, false);
                }
                if (isBoss()) {
                    int flame = GameCore.tick % 4 > 1 ? 0 : 1;
                    g.drawImage(fireImages[flame], aiming ? drawX - 2.0F : drawX - 6.0F, aiming ? drawY + 3.0F : drawY + 1.0F, 17);
                    int flame2 = GameCore.tick % 4 > 1 ? 2 : 3;
                    g.drawImage(fireImages[flame2], drawX + 4.0F, aiming ? drawY - 2.0F : drawY + 1.0F, 17);
                }
                return;
            }
            if (prevFacing != -1) {
                dir = prevFacing;
            }
            IconDrawer.draw(g, 1298, drawX, drawY, dir, 33, false);
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Draws the fighter according to renderKind and stores renderX, renderY. Parts, kind 4, are
     * drawn by their owner; airships also move y by one bob step per frame.
     */
    private void drawByKind(GameGraphics g) {
        renderX = x;
        renderY = y + 1;
        if (renderKind == 4) {
            return;
        }
        if (renderKind == 3) {
            // Changing y here instead of only the drawn position is what makes the carried parts,
            // placed from y in update(), bob with the body.
            y += bobOffsets[bobIndex];
            bobIndex++;
            if (bobIndex == bobOffsets.length) {
                bobIndex = 0;
            }
            float bodyX = x;
            float bodyY = y;
            g.drawRegion(bossBodyImage, 0, 0, GameGraphics.imageWidth(bossBodyImage), GameGraphics.imageHeight(bossBodyImage), facing, bodyX, bodyY, 3);
            for (int i = 0; i < Session.players.length; i++) {
                if (Session.players[i] != null && Session.players[i].renderKind == 4
                        && (Session.players[i].playerId == playerId + 1 || Session.players[i].playerId == playerId + 2)) {
                    Session.players[i].drawSprite(g, (float) Session.players[i].x, (float) Session.players[i].y);
                }
            }
            g.drawRegion(bossHangImage, 0, 0, GameGraphics.imageWidth(bossHangImage), GameGraphics.imageHeight(bossHangImage), facing, x, y + 50, 3);
            // The hanging bomb sprite switches between two transforms every tick.
            if (GameCore.tick % 2 == 0) {
                g.drawRegion(Bomb.sprite, 0, 0, 15, 32, 0, facing == 2 ? x + 40 : x - 40, y - 20, 3);
                return;
            }
            g.drawRegion(Bomb.sprite, 0, 0, 15, 32, 2, facing == 2 ? x + 40 : x - 40, y - 20, 3);
            return;
        }
        // The bomb run draws only the falling icon once released, and nothing after death.
        if (renderKind == 5) {
            if (mode != 5 && bombReleased) {
                IconDrawer.draw(g, headId, x, dropY, 0, 33, false);
            }
            return;
        }
        // The bubble alternates its two frames every 5 draws and draws the head icon 8 px above
        // its centre.
        if (renderKind == 6) {
            if (mode != 5) {
                bubbleTicks++;
                if (bubbleTicks == 10) {
                    bubbleTicks = 0;
                }
                if (bubbleTicks < 5) {
                    bubbleFrame = 0;
                } else {
                    bubbleFrame = 1;
                }
                IconDrawer.draw(g, headId, x, riseY - 8, 0, 33, false);
                g.drawRegion(bongbongImage, 0, bubbleFrame * 35, 35, 35, 0, x, riseY, 33);
            }
            return;
        }
        // The clan mark sits 14 px right of posXf and 52 px above the anchor.
        if (GameState2.drawFlag) {
            drawPopupAt(g, (int) posXf + 14, renderY - 52, 36);
        }
        drawSprite(g, posXf, renderY);
    }

    /**
     * Adds the same 1 px drop drawByKind() uses, so sprites drawn elsewhere line up with battle
     * drawing.
     */
    public final void drawSpriteAt(GameGraphics g, int drawX, int drawY) {
        drawSprite(g, (float) drawX, (float) (drawY + 1));
    }

    public final void drawLevelIcon(GameGraphics g, int drawX, int drawY) {
        IconDrawer.draw(g, levelIcon, drawX, drawY, 0, 24, false);
    }

    /**
     * The arc spans 90 - minAngles[gunType] degrees, the allowed angle range: -45 gives 135 and 30
     * gives 60. The sweep sign flips for left-facing fighters.
     */
    private void drawAngleArc(GameGraphics g, int centerX, int centerY) {
        if (gunType > minAngles.length - 1) {
            return;
        }
        int circleSize;
        if (circleImage != null) {
            circleSize = GameGraphics.imageWidth(circleImage);
            GameGraphics.imageWidth(circleImage);
        } else {
            circleSize = 100;
        }
        if (facing == 0) {
            int minAngle;
            int arc;
            if ((minAngle = minAngles[gunType]) < 0) {
                arc = 90 + DebugLog.abs(minAngle);
            } else {
                arc = 90 - minAngle;
            }
            g.drawArc(centerX - circleSize / 2 - 3, centerY - circleSize / 2 - 12, 270, arc);
            return;
        }
        int minAngle;
        int arc;
        if ((minAngle = minAngles[gunType]) < 0) {
            arc = 90 + DebugLog.abs(minAngle);
        } else {
            arc = 90 - minAngle;
        }
        g.drawArc(centerX - circleSize / 2 - 3, centerY - circleSize / 2 - 12, 270, -arc);
    }

    /**
     * Draws the aim: touch marker, trajectory preview, limit arc and cursors. Nothing is drawn
     * while walking or with the camera in mode 0.
     */
    public final void drawAim(GameGraphics g) {
        if (circleImage != null) {
            GameGraphics.imageWidth(circleImage);
        }
        int originX = x - 3;
        int originY = y - 12;
        if (mode == 1) {
            return;
        }
        if (Camera.mode == 0) {
            return;
        }
        if (touchAim && GameCore.touchMode) {
            g.drawImage(GameState2.touchMarker, touchX, touchY, 3);
        }
        // The touch indicator goes 85 px left of a right-facing fighter, or 52 px right of a
        // left-facing one, and switches sides when it would leave the camera view.
        if (GameCore.touchMode) {
            if (facing == 0) {
                indicatorX = x - 85;
                if (indicatorX < Camera.x) {
                    indicatorX = x + 52;
                }
            } else {
                indicatorX = x + 52;
                if (indicatorX > Camera.x + GameCore.screenWidth - 33) {
                    indicatorX = x - 85;
                }
            }
        }
        int trajectoryAngle;
        // The preview starts at (x - 3, y - 12) with 12 px steps along the negated angle, because
        // screen y grows downward.
        int stepX = DebugLog.cos(trajectoryAngle = -angle) * 12 >> 10;
        int stepY = DebugLog.sin(trajectoryAngle) * 12 >> 10;
        int dotX = originX;
        int dotY = originY;
        int carryY = 0;
        int carryX = 0;
        g.setColor(16711680);
        int dots;
        // One dot per 2 power of the stage filling. Five or fewer dots are hidden, or forced to 5
        // while touch charging.
        if (!doubleShot) {
            dots = (int) power1 >> 1;
        } else if (!secondStage) {
            dots = (int) power1 >> 1;
        } else {
            dots = (int) power2 >> 1;
        }
        if (dots <= 5) {
            if (touchCharging) {
                dots = 5;
            } else {
                dots = 0;
            }
        }
        if (dots > 0) {
            // The horizontal step stays fixed while the vertical step grows by 2 every 5 dots
            // through the carry, bending the path down. The first five dots are not drawn, so
            // power 30 draws 10 of 15.
            for (int dot = 0; dot < dots; dot++) {
                dotX += stepX;
                dotY += stepY;
                carryX += 10;
                stepX += carryX / 100;
                carryX = 10;
                int sum = carryY + 4;
                stepY += sum / 10;
                carryY = sum % 10;
                if (dot > 4) {
                    g.drawImage(trajectoryDot, dotX - 2, dotY - 2, 0);
                }
            }
        }
        // At scale 1 the arc and both cursors are drawn; a boss hides them while flying. At other
        // scales a plain arrow replaces the cursor.
        if (GameGraphics.scale == 1) {
            if (!GameCore.touchMode) {
                if (isBoss() && aiming) {
                    return;
                }
            } else if (isBoss() && mode == 1) {
                return;
            }
            drawAngleArc(g, x, y);
            g.drawImage(GameState2.aimCursor, x + aimX, y - aimY - 11, 3);
            if (!touchAim && GameCore.touchMode) {
                g.drawImage(GameState2.reverseCursor, x + aimX2, y - aimY2 - 11, 3);
            }
            return;
        }
        drawAngleArc(g, x, y);
        g.drawImage(arrowImage, x, y - 12, 6);
        if (!touchAim) {
            g.drawImage(GameState2.reverseCursor, x + aimX2, y - aimY2 - 11, 3);
        }
    }

    /**
     * Not drawn for bombs, bubbles, dead fighters or while a message shows. The bar width follows
     * effectTimer, with a minimum of 2 px, using the poisoned image when poisoned.
     */
    void drawHpBar(GameGraphics g) {
        if (renderKind != 5 && renderKind != 6) {
            if (!GameState2.messageText.equals("")) {
                return;
            }
            if (mode != 5 && hp > 0) {
                int barX = x - 16;
                int barY = y - 60;
                g.drawImage(GameState2.hpBarFrame, barX, barY, 0);
                int fillWidth;
                if ((fillWidth = effectTimer * 27 / 25) <= 1) {
                    fillWidth = 2;
                }
                g.drawRegion(poisoned ? GameState2.hpBarPoisoned : GameState2.hpBarFill, 0, 0, fillWidth, 10, 0, barX, barY, 0);
                Fonts.hpFont.drawPlain(g, new StringBuffer(String.valueOf(hp)).toString(), barX + 13, barY + 1, 2);
            }
        }
    }

    /**
     * On the local player's turn its own name blinks off for 4 of every 20 ticks. A pending swap
     * shows the pending name, and style 2 uses the special font.
     */
    public void drawName(GameGraphics g) {
        if (Session.isMyTurn() && this == Session.getLocal() && GameCore.tick % 20 < 4) {
            return;
        }
        String shownName = this.name;
        byte style = this.nameStyle;
        if (hasPending && pendingFighter != null) {
            shownName = pendingFighter.name;
            style = pendingFighter.nameStyle;
        }
        if (!GameState2.messageText.equals("")) {
            return;
        }
        if (mode == 5) {
            return;
        }
        if (shownName != null && !shownName.equals("")) {
            if (style == 2) {
                Fonts.nameSpecial.drawString(g, shownName, x, y - 48, 2, Fonts.outline);
                return;
            }
            Fonts font = style == 0 ? Fonts.nameNormal : Fonts.nameHighlight;
            font.drawString(g, shownName, x, y - 48, 2, Fonts.outline);
        }
    }

    /**
     * Full rage is exactly 100. The flag is copied into bulletManager.powerFlag, so the next
     * bullet sees it.
     */
    public final void setRage(byte value) {
        this.rage = value;
        if (this.rage == 100) {
            rageFull = true;
        }
        if (this.rage != 100) {
            rageFull = false;
        }
        GameState2.bulletManager.powerFlag = rageFull ? (byte) 1 : (byte) 0;
    }

    /**
     * Starts a health change. It records the old hp, sets the bar, and sizes the tween to about 20
     * ticks. Losses make a boss flinch and move the camera; hp at or below 0 kills at once. Only
     * losses refresh GameState2's info.
     */
    public final void updateHp(int newHp, byte barValue) {
        lastHp = hp;
        new StringBuffer("UPDATE HP nexHP= ").append(newHp);
        DebugLog.log();
        boolean healed = false;
        hpChanged = true;
        this.effectTimer = barValue;
        if (newHp < hp) {
            if (this instanceof BossFighter) {
                hurt();
            }
            hpDelta = Math.abs(hp - newHp);
            new StringBuffer("- ").append(hpDelta);
            GameState2.cameraControl.focus(x, y);
        } else {
            hpDelta = Math.abs(newHp - hp);
            new StringBuffer("+ ").append(hpDelta);
            healed = true;
        }
        // At least 1 per tick: a 7 point change takes 7 ticks, while 100 to 40 takes 3 per tick
        // for 20 ticks.
        hpStep = Math.abs(newHp - hp) / 20;
        if (hpStep == 0) {
            hpStep = 1;
        }
        this.targetHp = newHp;
        if (newHp <= 0) {
            die();
        }
        if (healed) {
            return;
        }
        GameState2.updateInfo();
    }

    /**
     * Moves hp one hpStep toward targetHp per call and lands exactly on it instead of passing it.
     */
    public final void animateHp() {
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
     * Replaces exp with amount, starts the floating text 50 px up and refreshes the info panel.
     */
    public final void showExp(int amount) {
        expShown = true;
        this.exp = amount;
        expOffset = 50;
        if (amount >= 0) {
            expText = new StringBuffer("exp: +").append(amount).toString();
        } else {
            expText = new StringBuffer("exp: ").append(amount).toString();
        }
        GameState2.updateInfo();
    }

    /**
     * Marks the fighter dead and stops burning and running. Ordinary roles end the turn's move;
     * roles 1 and 2 store the boss death position instead.
     */
    private void die() {
        mode = 5;
        DebugLog.log();
        hp = 0;
        animFrame = 7;
        if (burning) {
            burning = false;
        }
        if (running) {
            running = false;
        }
        if (role != 2 && role != 1) {
            TurnManager.endMove();
            return;
        }
        GameState2.bossDied = true;
        GameState2.bossDeathX = x;
        GameState2.bossDeathY = y;
    }

    /**
     * Shows the running difference hp - lastHp, so the number grows as the bar drains. It is
     * hidden 31 frames after the tween reaches its target.
     */
    void drawDamage(GameGraphics g) {
        if (hpChanged) {
            g.setColor(16711680);
            int change;
            Fonts font = (change = hp - lastHp) > 0 ? Fonts.healFont : Fonts.damageFont;
            if (change != 0) {
                font.drawString(g, new StringBuffer(String.valueOf(change > 0 ? "+" : "")).append(change).toString(), x, y - 79, 3, Fonts.shadow);
            }
            if (hp == targetHp) {
                hpHoldTimer++;
                if (hpHoldTimer > 30) {
                    hpHoldTimer = 0;
                    hpChanged = false;
                    GameCore.redraw = true;
                }
            }
        }
    }

    /**
     * Measures the ground slope just ahead for the tilted aim. It is skipped at scale 1, with free
     * movement, for bosses and in state 2.
     */
    private void updateSlope() {
        if (GameGraphics.scale == 1) {
            return;
        }
        if (Device.isFreeMove()) {
            return;
        }
        if (isBoss()) {
            return;
        }
        if (state == 2) {
            return;
        }
        // The probe sits 3 * scale px ahead and is only moved once the fighter has covered half
        // that distance: at scale 2, 6 px ahead, re-measured every 3 px.
        int reach = 3 * GameGraphics.scale;
        boolean measure = true;
        if (facing == 2) {
            if (groundX != 0 && x > groundX + reach / 2 && mode != 0) {
                measure = false;
            } else {
                groundX = x - reach;
            }
        } else if (facing == 0) {
            if (groundX != 0 && x < groundX - reach / 2 && mode != 0) {
                measure = false;
            } else {
                groundX = x + reach;
            }
        }
        // Starting 3 * scale above the feet, it scans down through air or up through ground, at
        // most 100 steps, to find the surface.
        if (measure) {
            groundY = y - 3 * GameGraphics.scale;
            int tries = 0;
            if (!GameState2.terrain.isSolid(groundX, groundY)) {
                while (!GameState2.terrain.isSolid(groundX, groundY) && tries < 100) {
                    tries++;
                    groundY += GameGraphics.scale;
                }
            } else {
                while (GameState2.terrain.isSolid(groundX, groundY) && tries < 100) {
                    tries++;
                    groundY -= GameGraphics.scale;
                }
            }
            // Only a surface no more than 10 * scale above the feet sets a slope, limited to 45 up
            // or 315 down.
            if (groundY >= y - 10 * GameGraphics.scale) {
                if (facing == 2) {
                    slopeAngle = DebugLog.angleOf(x - groundX, y - groundY);
                    if (groundY < y && slopeAngle > 45) {
                        slopeAngle = 45;
                    } else if (groundY > y && slopeAngle < 315) {
                        slopeAngle = 315;
                    }
                }
                if (facing == 0) {
                    slopeAngle = DebugLog.angleOf(groundX - x, groundY - y);
                    if (groundY > y && slopeAngle > 45) {
                        slopeAngle = 45;
                    } else if (groundY < y && slopeAngle < 315) {
                        slopeAngle = 315;
                    }
                }
                tiltAngle = slopeAngle;
            }
            // Ground 50 px or more away, or within one scale step, counts as flat.
            if (DebugLog.abs(y - groundY) >= 50) {
                tiltAngle = 0;
            }
            if (DebugLog.abs(y - groundY) <= GameGraphics.scale) {
                tiltAngle = 0;
            }
            if (playerId == Session.currentTurn) {
                new StringBuffer("sttate= ").append(mode).append("x= ").append(x).append(" next x= ").append(groundX)
                        .append(" y= ").append(y).append(" next y= ").append(groundY).append("p angle= ").append(slopeAngle);
                DebugLog.log();
            }
        }
    }

    /**
     * One battle walking step for the local player or a remote follower. It spends 1 budget,
     * animates, then climbs up to 4 px onto ground at the new x, or undoes the step at a wall.
     */
    public final void walk(int direction) {
        if (GameCore.activeScreen == GameCore.gameScreen && this == Session.getLocal()) {
            GameCore.gameScreen.idleTicks = 0;
            GameState2.cameraControl.focusPlayer(Session.currentTurn);
        }
        GameState2.playerList.targetIndex = 0;
        // A running fighter in an aim pose lowers the weapon first; no step is taken until
        // lowering ends.
        if (isAimFrame() && running && !lowering && state != 2) {
            lowering = true;
            currentSprite = lowerFrames[0];
        }
        if (lowering) {
            updateSlope();
            return;
        }
        updateSlope();
        if (mode == 0 || mode == 2 || mode == 8) {
            mode = 1;
            animFrame = 4;
        }
        if (mode != 3) {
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
        if (moveLocked) {
            return;
        }
        if (mode == 1) {
            if (playerId == GameState2.localPlayerIndex) {
                cursorAlpha -= 10;
                if (cursorAlpha < 125) {
                    cursorAlpha = 125;
                }
            }
            if (!wasFalling) {
                wasFalling = true;
            }
            // Step: moveStep, or 2 when running, halved in smooth mode.
            float step = moveStep;
            if (running) {
                step = 2.0F;
            }
            if (Device.isSmoothMode()) {
                step /= 2.0F;
            }
            if (!remoteControlled) {
                if (moveUsed >= maxMove) {
                    return;
                }
                if (!Device.isFreeMove()) {
                    moveUsed += 1.0F;
                }
            }
            if (running) {
                animateRun();
            } else {
                animateWalk();
            }
            stepSmoke();
            if (direction == 2) {
                posXf -= step;
            } else if (direction == 0) {
                posXf += step;
            }
            falling = true;
            x = (int) posXf;
            // An open point 5 px above the feet means no wall. The loop takes the highest solid
            // point within 4 px: ground whose surface is 3 px up lifts y by 3. With nothing solid,
            // falling stays set and updateFall() drops the fighter.
            if (!GameState2.terrain.isSolid((int) posXf, y - 5)) {
                // climb up to 4 pixels of slope
                for (int rise = 4; rise >= 0; rise--) {
                    if (GameState2.terrain.isSolid((int) posXf, y - rise)) {
                        y -= rise;
                        targetY = y;
                        falling = false;
                        x = (int) posXf;
                        if (remoteControlled && posXf == targetX && y != targetY) {
                            y = targetY;
                        }
                        return;
                    }
                }
                return;
            }
            // Solid ground 5 px up is a wall: the step is undone and its budget refunded.
            if (!remoteControlled && !Device.isFreeMove()) {
                moveUsed -= 1.0F;
            }
            if (direction == 2) {
                posXf += step;
            } else if (direction == 0) {
                posXf -= step;
            }
            falling = false;
            x = (int) posXf;
            if (remoteControlled && x == targetX && y != targetY) {
                y = targetY;
                return;
            }
        }
    }

    /**
     * Raises the angle by 1, or 2 after 20 held ticks, then clamps it and updates the pose;
     * nothing happens while walking.
     */
    private void raiseAngle() {
        if (aimHoldTicks < 20) {
            angleStep = 1;
        } else {
            angleStep = 2;
        }
        if (mode != 1) {
            angle += angleStep;
            clampItemAngle();
            updateAimSprite();
        }
    }

    /**
     * Same as raiseAngle() in the other direction.
     */
    private void lowerAngle() {
        if (aimHoldTicks < 20) {
            angleStep = 1;
        } else {
            angleStep = 2;
        }
        if (mode != 1) {
            angle -= angleStep;
            clampItemAngle();
            updateAimSprite();
        }
    }

    /**
     * Every third call puffs dust 8 px behind the fighter and alternates animFrame between 4 and
     * 5.
     */
    private void stepSmoke() {
        animTicks++;
        if (animTicks > 2) {
            addSmoke(facing, renderX - ((facing == 0 ? 1 : -1) << 3), renderY);
            animFrame++;
            if (animFrame == 6) {
                animFrame = 4;
            }
            animTicks = 0;
        }
    }

    /**
     * Starts the 26 tick flinch, unless already flinching or dead.
     */
    public final void hurt() {
        DebugLog.log();
        if (mode == 8) {
            return;
        }
        if (mode == 5) {
            return;
        }
        mode = 8;
        animTicks = 0;
    }

    public final void faceAway(int fromX, int toX) {
        if (fromX > toX) {
            facing = 2;
            return;
        }
        facing = 0;
    }

    /**
     * Mode 7 makes update() loop animFrame between 8 and 9.
     */
    public final void celebrate() {
        animFrame = 8;
        mode = 7;
    }

    /**
     * Draws an animated map object by kind using the shared tick counters. Kind 13 moves its parts
     * 1 px every 5 calls; kind 16 switches its small frame every third game tick; kind 17 only
     * advances the spin counter.
     */
    public static void drawObject(int kind, int drawX, int drawY, GameGraphics g) {
        if (kind == 13) {
            if (++bobTick == 10) {
                bobTick = 0;
            }
            if (bobTick == 5) {
                bobFrame = 1;
            }
            if (bobTick == 0) {
                bobFrame = 0;
            }
            int topX = drawX + 4;
            int topY = drawY - 10 + bobFrame;
            int sideX = drawX - 15;
            int sideY = drawY - 15 + bobFrame;
            g.drawRegion(null, 0, 0, 42, 30, 0, topX, topY, 33);
            g.drawRegion(null, 0, 0, 44, 25, 0, drawX, drawY, 33);
            g.drawRegion(null, 0, 15, 15, 15, 0, sideX, sideY, 33);
            return;
        }
        if (kind == 16) {
            g.drawRegion(null, 0, 0, 51, 46, 0, drawX, drawY, 33);
            if (GameCore.tick % 3 == 0) {
                g.drawRegion(null, 0, 0, 16, 11, 0, drawX, drawY - 5, 17);
                return;
            }
            g.drawRegion(null, 0, 11, 16, 11, 0, drawX, drawY - 5, 17);
            return;
        }
        if (kind == 17) {
            if (++spinTick == 20) {
                spinTick = 0;
            }
            return;
        }
        if (kind == 22) {
            g.setColor(8026746);
            g.drawRegion(null, 0, 0, 41, 22, 1, drawX + 1, drawY, 33);
            g.drawRegion(null, 0, 0, 41, 22, 0, drawX, drawY - 22, 33);
            return;
        }
        if (kind == 25) {
            drawCrate(g, 0, drawX, drawY);
            return;
        }
        if (kind == 26) {
            drawCrate(g, 1, drawX, drawY);
            return;
        }
    }

    private static void drawCrate(GameGraphics g, int variant, int drawX, int drawY) {
        g.drawRegion(null, 0, 0, 35, 32, 0, drawX, drawY, 33);
    }

    /**
     * Aims at the pointer once it has moved. It raises the weapon first if needed, then turns the
     * direction from the fighter to the pointer into an angle within the facing's limits. Nothing
     * changes while charging.
     */
    public final void aimAtPointer() {
        if (GameCore.pointerX == GameCore.lastPointerX) {
            return;
        }
        cursorAlpha += 10;
        if (cursorAlpha > 250) {
            cursorAlpha = 250;
        }
        if (raising) {
            return;
        }
        if (!charging) {
            if (!isAimFrame() && !raising) {
                raising = true;
                animIndex = 0;
                currentSprite = raiseFrames[0];
                return;
            }
            int pointerAngle;
            // With touch button 14 both components are negated, turning the measured direction by
            // 180 degrees.
            if (GameState2.touchButton == 14) {
                pointerAngle = DebugLog.angleOf(-(x - GameCore.pointerX - Camera.x), y - GameCore.pointerY - Camera.y);
            } else {
                pointerAngle = DebugLog.angleOf(x - GameCore.pointerX - Camera.x, -(y - GameCore.pointerY - Camera.y));
            }
            // Facing right, a pointer angle of 90 to 270 becomes angle - 180, so 225 gives 45,
            // then it is kept in [minAngles, 89].
            if (facing == 0 && pointerAngle >= 90 && pointerAngle <= 270) {
                angle = pointerAngle - 180;
                if (angle < minAngles[gunType]) {
                    angle = minAngles[gunType];
                }
                if (angle > 89) {
                    angle = 89;
                }
            }
            // Facing left, pointer angles near 0 are turned half a circle, so 300 gives 120, then
            // kept in [90, 180 - minAngles].
            if (facing == 2 && (pointerAngle >= 0 && pointerAngle <= 90 || pointerAngle >= 270 && pointerAngle <= 360)) {
                if (pointerAngle - 180 >= 0) {
                    angle = pointerAngle - 180;
                } else {
                    angle = pointerAngle + 180;
                }
                if (angle > 180 - minAngles[gunType]) {
                    angle = 180 - minAngles[gunType];
                }
                if (angle < 90) {
                    angle = 90;
                }
            }
            if (angle - 180 >= 0) {
                oppositeAngle = angle - 180;
            } else {
                oppositeAngle = angle + 180;
            }
            if (mode != 1) {
                updateAimSprite();
            }
        }
    }

    /**
     * Queues the swap for update(), which lowers, equips and raises; the current angle is clamped
     * right away.
     */
    public final void switchWeapon(short weapon) {
        this.pendingSkillId = weapon;
        pendingSkill = true;
        clampAngle();
    }

    /**
     * In low graphics the slot arrays are never created, so every smoke method checks
     * Config.lowGraphics before touching them. Images load once for all fighters: two sides of
     * five frames each, plus the 27 px puff sprite.
     */
    private void loadSmoke() {
        if (Config.lowGraphics) {
            return;
        }
        if (smokeImages == null) {
            smokeImages = new Image[2][5];
            for (int side = 0; side < 2; side++) {
                for (int frame = 0; frame < 5; frame++) {
                    smokeImages[side][frame] = GameCore.loadImage(new StringBuffer("/e/d").append(side).append(frame).append(".png").toString());
                }
            }
        }
        if (khoiImage == null) {
            khoiImage = GameCore.loadImage("/e/khoi.png");
        }
        if (khoiSprite == null) {
            khoiSprite = new Animation(khoiImage, 27, 27);
        }
        smokeX = new int[2];
        smokeY = new int[2];
        smokeFrame = new int[2];
        smokeFrame[1] = -1;
        smokeFrame[0] = -1;
    }

    public final void drawSmoke(GameGraphics g) {
        if (Config.lowGraphics) {
            return;
        }
        for (int i = 0; i < 2; i++) {
            if (smokeFrame[i] != -1) {
                g.drawImage(smokeImages[i][smokeFrame[i]], smokeX[i], smokeY[i], 3);
            }
        }
    }

    /**
     * Takes slot 0 for direction 0 and slot 1 for direction 2. It returns false without change
     * when low graphics is on or that side's puff is still playing, so each side shows one puff at
     * a time.
     */
    public final boolean addSmoke(int direction, int puffStartX, int puffStartY) {
        int side;
        if (direction == 2) {
            side = -1;
        } else {
            side = 1;
        }
        if (Config.lowGraphics) {
            return false;
        }
        int slot = side == 1 ? 0 : 1;
        if (smokeFrame[slot] != -1) {
            return false;
        }
        smokeFrame[slot] = 0;
        smokeX[slot] = puffStartX;
        smokeY[slot] = puffStartY;
        return true;
    }

    /**
     * Each puff plays five frames, drifting 1 px outward behind its side and 1 px up per tick,
     * then frees its slot.
     */
    public final void updateSmoke() {
        if (Config.lowGraphics) {
            return;
        }
        for (int i = 0; i < 2; i++) {
            if (smokeFrame[i] != -1) {
                smokeFrame[i]++;
                if (smokeFrame[i] >= 5) {
                    smokeFrame[i] = -1;
                }
                if (i == 0) {
                    smokeX[i]--;
                } else {
                    smokeX[i]++;
                }
                smokeY[i]--;
            }
        }
    }

    /**
     * Starts render kind 5. Without a plane, or at detail below 100, the drop ends at once at y.
     * Otherwise a bomb starts 140 px above and 50 px right of the view offset at speed 10, with
     * dropY 40 px below it.
     */
    public final void startBombRun(boolean withPlane) {
        renderKind = 5;
        if (!withPlane) {
            finishedBomb = true;
            dropY = y;
            bombReleased = true;
            return;
        }
        if (GameCore.gameScreen != null && GameCore.gameScreen.detailLevel < 100) {
            dropY = y;
            finishedBomb = true;
            return;
        }
        bomb = new Bomb((byte) 1, (byte) 0);
        bomb.x = x + GameCore.viewOffsetX + 50;
        bomb.y = y - 140;
        bomb.speed = 10;
        if (GameCore.gameScreen == null) {
            GameCore.gameScreen = new GameState2();
        }
        GameCore.gameScreen.effects.addElement(bomb);
        dropY = bomb.y + 40;
        if (GameState2.cameraControl != null) {
            GameState2.cameraControl.focus(x, y);
        }
    }

    /**
     * Switches to the bubble with an effect at dropY; unanimated bubbles start already arrived at
     * y.
     */
    public final void startBubble(boolean animated) {
        new Effect(x, dropY, (byte) 1);
        renderKind = 6;
        if (!animated) {
            riseY = y;
            arrived = true;
        }
    }

    /**
     * Resets every static field to its empty state. Tables and images become null, so cinitclone()
     * must run again before any fighter is aimed or drawn.
     */
    public static void clears() {
        minAngles = null;
        shotLocked = false;
        hasFired = false;
        pendingCount = 0;
        pendingType = 0;
        focused = null;
        bubbleImage = null;
        arrowImage = null;
        parachuteImage = null;
        trajectoryDot = null;
        fireImages = null;
        touchAim = false;
        touchCharging = false;
        touchX = 0;
        touchY = 0;
        auraImage = null;
        totalGames = 0;
        totalWins = 0;
        totalLosses = 0;
        totalKills = 0;
        totalDeaths = 0;
        totalShots = 0;
        skinStarts = null;
        headSkins = null;
        bodySkins = null;
        legSkins = null;
        weaponSkins = null;
        specialSkins = null;
        menuOpened = false;
        wind = 0;
        windForce = 0;
        fired = false;
        eventCode = 0;
        eventValue = 0;
        eventActive = false;
        eventShown = false;
        bossBodyImage = null;
        bossHangImage = null;
        bossFanImage1 = null;
        bossFanImage2 = null;
        animTable = null;
        levelNames = null;
        levelExp = null;
        bongbongImage = null;
        circleImage = null;
        bobFrame = 0;
        bobTick = 0;
        spinTick = 0;
        cardsTable = null;
        fightersGrid = null;
        cardsA = null;
        cardsB = null;
        cardsF = null;
        cardsC = null;
        cardsD = null;
        cardsE = null;
        cardSlots = null;
        levelIcons = null;
        smokeImages = null;
        khoiImage = null;
        khoiSprite = null;
    }
}
