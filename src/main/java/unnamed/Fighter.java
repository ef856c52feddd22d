/*
 * Models one combatant of a turn-based artillery match, and also the player's avatar in the lobby:
 * position, aim, charge, health, worn part ids and the animation frame. update() runs once per
 * tick and drives remote catch-up, gravity, flying moves, HP animation, recoil and the boss,
 * drop-ship and balloon entry modes, while updateLobby() does the same job in the lobby.
 * handleInput() and handleLobbyInput() read the GameCanvas key and pointer arrays and call walk,
 * flyMove, chargePower and releasePower. A shot ends in fire(), which sends it through Service,
 * and the server's answer comes back through onShoot, updateHp and useItem. Painting builds the
 * body from part sprites, placed by frameIdx through the partOffsets table. Static images and
 * tables are shared by every instance: cinitclone fills them and clears() empties them, so
 * cinitclone has to run again before any fighter aims or paints.
 */
package unnamed;

import coreLG.MyMidlet;

import javax.microedition.lcdui.Image;

public class Fighter {
    /**
     * Compared only with 1 and 2 in this class. A Boss with charType 2 counts as a flyer, and
     * die() treats charType 1 or 2 as a boss death instead of passing the turn.
     */
    public byte charType;
    /**
     * Set by init() from the parity of index, where an even index means team A. paint() uses it so
     * teammates of the current player can still see an invisible fighter.
     */
    public boolean isTeamA;
    public boolean enabled;
    /**
     * Lowest aim angle in degrees for each gunType, mirrored to 180 minus the value when facing
     * left; 20 entries. clampAngle skips gunType above 18 and paintAngleArc skips it above 19,
     * while clampAngleRange and aimAtPointer index the table directly.
     */
    public static int[] limitLookX;
    /**
     * Shared by all fighters. fire() and onShoot() set it, and while it is set no charging or
     * touch aiming takes place. applyGravity clears it while any fighter is below the map, and
     * clears() resets it.
     */
    public static boolean shotFired;
    /**
     * Together with recoilTimer, holds the shoot pose for 10 ticks after onShoot, after which
     * update() returns to the aim frame.
     */
    private boolean recoilActive;
    private int recoilTimer;
    public boolean selected;
    /**
     * Set by fire(); in this class it is reset only by cinitclone and clears().
     */
    public static boolean hasShot;
    /**
     * While true, walk, flyMove and lobbyFlyMove still turn the fighter and switch state but skip
     * the position change, and update() does not finish a flying move.
     */
    public boolean moveLocked;
    /**
     * paint() draws nothing when this is false. applyGravity clears it when an anchored or boss
     * fighter with gunType 25 or 26 dies.
     */
    public boolean visible = true;
    public String label;
    public boolean isBoss;
    public boolean marked;
    public int counter;
    public static byte stateByteA;
    public static byte stateByteB;
    public int score;
    public static Fighter self;
    public ClanInfo clan;
    public static Image bongImage;
    private static Image arrowImage;
    public static Image smallImage;
    private static Image danImage;
    private static Image[] fireImages;
    public boolean drawn = false;
    public boolean extraFlag;
    public boolean auxFlag;
    public boolean spareFlag;
    public boolean tempFlag;
    public byte spareByte;
    /**
     * Used for characterType 5: a marker at homingX/homingY that update() moves 8 px per tick
     * toward the fighter and paintBody draws as atlas image 1889. It switches off once it is
     * within 10 px on both axes.
     */
    public boolean homingActive;
    public int homingX;
    public int homingY;
    /**
     * paintLobby draws the selection arrow only while the lobby player's target is non-null.
     */
    public Fighter target;
    /**
     * The lobby NPC next to the lobby player. When it is set, openNpcMenu opens that NPC's menu
     * instead of a menu for the selected player.
     */
    public Npc nearNpc;
    /**
     * When set, the touch-aim marker is drawn at touchX/touchY and the reverse aim marker is
     * hidden. A pointer release then fires only once the needed charges are above zero.
     */
    public static boolean touchAimMode;
    /**
     * For small charges, makes paintAim use a dot count of 5 instead of 0. It also lets a pointer
     * release be handled with no charge or move under way, and that release clears it.
     */
    public static boolean forcePowerBar;
    public static int touchX;
    public static int touchY;
    public boolean paused;
    public int rank;
    public int x;
    public int y;
    public boolean falling;
    /**
     * One counter per item kind, sized to Room.itemCount by init().
     */
    private int[] itemCounts;
    /**
     * Item id chosen for this turn, -1 for none. useItem sets it; fire() maps it to a bullet id
     * and resets it to -1. clampItemAngle and applyGravity read it: item 23 makes a landing get
     * reported.
     */
    public int usedItem = -1;
    /**
     * Set by useItem. While it is true, clampItemAngle applies item-specific aim limits and
     * update() skips clampAngle.
     */
    public boolean itemUsed;
    /**
     * Chosen per item in useItem. While an item is in use, a double shot stays possible only if
     * this is set or the item is 100.
     */
    public boolean itemAllowsDouble;
    /**
     * Copies of power and power2 taken by sendShot at the moment of sending, because fire() zeroes
     * both right after.
     */
    public float lastPower = 0.0F;
    public float lastPower2 = 0.0F;
    /**
     * Movement spent this turn, measured against maxMove. Walking charges 1 per call, a flying
     * step charges 2 per tick (plus 2 while touch-moving), and blocked or edge-clamped steps are
     * refunded. Nothing is charged while DeviceInfo.isFreeMove() is true.
     */
    public float moveUsed = 0.0F;
    public int userId;
    public byte index;
    public int money;
    /**
     * Index into limitLookX. update() sets it to characterType + 10 for non-zero character types,
     * and a weapon change takes the type from WeaponInfo.
     */
    public byte gunType = 0;
    /**
     * Set when a fall flagged as inMotion ends, either on the ground or below the map.
     */
    public boolean landed;
    public boolean inMotion;
    /**
     * Asks for a fall to start on the next update tick, unless GameFlags.frozen holds it back.
     */
    public boolean pendingFall;
    /**
     * One of the conditions that must all hold before applyGravity reports an item-23 landing to
     * the server.
     */
    public boolean ready;
    /**
     * During a double shot, false while the first charge (power) builds and true while the second
     * (power2) builds.
     */
    public boolean secondShot = false;
    public boolean doubleShot = false;
    /**
     * Charge of the current shot, where strength (30) is the maximum. sendShot truncates it to a
     * byte, and paintAim draws power / 2 preview steps.
     */
    public float power = 0.0F;
    public float power2 = 0.0F;
    /**
     * The charge ceiling. chargePower fires on its own when power reaches it, and aimByTouch caps
     * the drag pull at it.
     */
    private int strength = 30;
    /**
     * Radius in pixels of the on-screen aim markers; update() turns angle into aimDx/aimDy at this
     * length.
     */
    private int velocity = 50;
    /**
     * Aim in degrees: 0 points right and 90 straight up, since the marker is drawn at y - aimDy.
     * Facing right uses about limitLookX..89 and facing left the mirror 91..180 - limit; face()
     * flips it with 180 - angle.
     */
    public int angle = 0;
    /**
     * The angle turned half a circle, used for the reverse aim marker.
     */
    public int oppositeAngle = 0;
    /**
     * Degrees per tick for key aiming: 1 while the key has been held under 20 ticks, 2 after that.
     */
    private int velocity2 = 1;
    public int aimDx;
    public int reverseAimDx;
    public int aimDy;
    public int reverseAimDy;
    /**
     * Step counter set by walking (4 and 5), celebrating (8 and 9), dying (7) and items 22 and 23
     * (3). The row actually painted comes from frameIdx, not from this value.
     */
    private int animFrame = 5;
    private int stepCounter;
    /**
     * Facing: 0 is right and 2 is left, as faceTowards and faceByX show. The step methods also
     * take 1 for up and 3 for down as their argument.
     */
    public int direction = 2;
    /**
     * -1 until first set. paintBody draws with it in place of direction when it is set, and
     * updateAimFrame may flip it when the slope pushes the aim past vertical.
     */
    public int lastDirection = -1;
    /**
     * Action code: 0 idle, 1 moving, 2 released after firing, 3 charging, 4 shot under way, 5
     * dead, 7 celebrating, 8 hurt. lobbyWalk also treats 10 as moving.
     */
    public byte state = 0;
    public int stamina;
    public int maxMove;
    /**
     * The local non-remote fighter acts in handleInput only while this is true, unless
     * GameState2.freeControl is set. fire() clears it, and so does onShoot() on the local player's
     * own turn.
     */
    public boolean canShoot;
    /**
     * Makes the fall-out report to the server happen only once per fighter.
     */
    private boolean fellOut;
    public int hp;
    public int maxHp;
    public int targetHp;
    private String expText;
    /**
     * Bullet id sent with normal shots. updateBulletType derives it from the weapon, onShoot
     * stores the server's value, and 43 makes update() pan the camera downward.
     */
    public byte bulletType;
    private byte shotCount;
    /**
     * Rage value. setAnger marks the fighter angry only at exactly 100, and displayedAnger climbs
     * toward it by 2 per tick on the local player's turn.
     */
    public byte angerLevel;
    public byte displayedAnger;
    public boolean angry;
    public boolean invisible;
    public boolean frozen;
    /**
     * Set by item 3 and by lobby walking. It raises walk speed to 2 (4 when flying), selects the
     * walk frames, and gives arrival checks 2 px of slack.
     */
    public boolean speedBoost;
    /**
     * Selects the poison fill image for the HP bar.
     */
    public boolean poisoned;
    /**
     * Together with sparkTimer, spawns sparkle effects for 20 ticks.
     */
    public boolean sparkling;
    public int sparkTimer;
    /**
     * Marks a fighter driven by network updates: update() walks it toward destX/destY instead of
     * reading input, and walk() and flyMove() do not charge its move budget.
     */
    public boolean isRemote;
    /**
     * Last position reported to the server. Movement is reported only when x differs from it, or x
     * or y for flyers.
     */
    public short lastSentX;
    public short lastSentY;
    public String name;
    private int fallSpeed;
    private int gravity;
    /**
     * Target position for remote catch-up, taken from network moves and shot positions.
     */
    public int destX;
    public int destY;
    /**
     * While true, update() ends the turn either when the fighter reaches moveToX/moveToY or after
     * 200 ticks, in which case it snaps the fighter there.
     */
    boolean waitingArrive;
    /**
     * Types 1 and 8 are flyers, type 2 keeps its last move frame while idle, type 4 is set by
     * applyCopy and type 5 owns the homing marker. Only type 0 draws a weapon sprite.
     */
    public int characterType;
    public byte rankLevel;
    public byte nameStyle;
    /**
     * 1 replaces the body with atlas image 1298, and 2 hides the body so that paintRise draws
     * instead. init resets it to 0.
     */
    public byte transformState;
    /**
     * Together with riseHeight and riseTimer: paintRise reveals smallImage one row per tick up to
     * 25 rows, while update() puffs dust every third tick of riseTimer.
     */
    public boolean rising;
    public int riseHeight;
    public int riseTimer;
    /**
     * applyCopy consumes this once, taking copySource's parts and HP; until then paintName shows
     * copySource's name.
     */
    public boolean copyPending;
    public Fighter copySource;
    private static Image effectImage;
    /**
     * The frame lists hold partOffsets row indexes. The constructor assigns stand 0-1, walk 2-6,
     * raise gun 7-10, lower gun the reverse, aim 11-17, fly 18-22 and shoot 23-29.
     */
    public int[] standFrames;
    public int[] walkFrames;
    private int[] raiseGunFrames;
    private int[] lowerGunFrames;
    private int[] aimFrames;
    public int[] flyFrames;
    private int[] shootFrames;
    /**
     * Shared tick counter for whichever frame list is playing. The looping animations only wrap it
     * once it passes their own end.
     */
    public int frameTick;
    private int actionTimer;
    /**
     * State of the idle routine in updateAi: 0 stand, 1 lower the gun, 2 sweep the aim, 3 raise
     * the gun, 4 walk in place.
     */
    private int action;
    private int restTimer;
    private boolean aimingUp;
    /**
     * Position of the current aim frame within aimFrames at the moment of a shot, or -1 if the
     * fighter was in no aim frame. The recoil pose shows the shootFrames entry at the same
     * position.
     */
    private int attackFrameIndex;
    /**
     * y of the falling body during drop-ship entry (specialType 5).
     */
    private int dropY;
    /**
     * Balloon y during balloon entry (specialType 6); it starts 30 px below the map.
     */
    private int balloonY;
    public static int offsetX;
    public static int offsetY;
    public static int lastX;
    public static int lastY;
    public static int moveX;
    public static int moveY;
    public static short[] startItems;
    public static short[] hatItems;
    public static short[] shirtItems;
    public static short[] pantsItems;
    public static short[] shoeItems;
    public static short[] specialItems;
    /**
     * Makes applyGravity treat this fighter like a boss.
     */
    private boolean anchored;
    /**
     * Boss fly-in target. When the boss passes the right edge of the map it reappears at x = -100,
     * heading for flyStartX/flyStartY.
     */
    int flyTargetX;
    int flyTargetY;
    int flyStartX;
    int flyStartY;
    boolean flyingIn;
    private int flyStepX;
    private int flyStepY;
    /**
     * First solid y below the boss's landing point, found when the fly-in ends.
     */
    private int groundY;
    /**
     * Extra downward camera offset. It grows 2 px per tick while bulletType is 43 and is zeroed on
     * every tick that passes the boss fly-in branch.
     */
    private int dropOffset;
    /**
     * Balloon bobbing direction, kept between y - 3 and y + 3.
     */
    private boolean bobUp;
    private boolean bobDown;
    int arriveTimer;
    /**
     * Flying move target: update() steps toward it and finishes the move on arrival.
     */
    public int moveToX;
    public int moveToY;
    /**
     * Controlled descent to descendY for fighters whose userId is 2000000000 or more. update()
     * lowers them 5 px per tick and skips the rest of its work until they arrive.
     */
    public boolean descending;
    public int descendY;
    private boolean balloonLanded;
    private boolean deathEffectShown;
    /**
     * Makes another fighter's aim ease toward syncAngle by 10 degrees per tick in update().
     */
    public boolean angleSyncing;
    public int syncAngle;
    private int keyHoldTime;
    /**
     * Charge added per tick: 0.5 below 48 fps and 0.25 otherwise. A full charge of 30 therefore
     * takes 60 ticks below 48 fps and 120 ticks at or above it.
     */
    private float powerStep;
    /**
     * Set while the fire key or touch button is held. The release paths clear it and call
     * releasePower.
     */
    public boolean charging;
    public boolean busyAnim;
    /**
     * Records that a move key or move button drove movement, so that a finished touch gesture or a
     * pointer release ends the walk and reports the position.
     */
    private boolean moveKeyUsed;
    /**
     * Ticks the pointer has been down. The fire button starts charging only when it is pressed on
     * the first tick.
     */
    private int touchFrames;
    /**
     * For flyers: true while flying and false while standing to aim. Arrow keys move the flyer
     * only in flight, and the fire key first switches it to aiming.
     */
    public boolean inFlight;
    /**
     * Limits the flying move charge to once per tick. handleInput and the flying branch of
     * update() clear it each tick.
     */
    boolean moveCounted;
    /**
     * Subtracted from the lobby fall speed and decremented each lobby tick, so a positive value
     * lifts the avatar until gravity takes over.
     */
    int liftSpeed;
    /**
     * Index into Game2.lobbyPlayers of the chosen player, -1 for none.
     */
    public int selectedIndex;
    public int walkSpeedLow;
    public int walkSpeedHigh;
    /**
     * True while a touch move button is held. It stops the automatic flying moves toward
     * moveToX/moveToY and adds an extra move charge in flyMove.
     */
    public boolean touchMoving;
    public static boolean menuOpened;
    /**
     * Marks the local player's own avatar. openNpcMenu offers no player menu for it, the lobby
     * name font depends on it, and only it reports lobby arrivals.
     */
    public boolean isMine;
    public boolean isFriend;
    public int clanId;
    public int rankId;
    /**
     * Wind of the last shot broadcast, stored by onShoot.
     */
    public static int windX;
    public static int windY;
    /**
     * Set after an automatic fire at full charge. Both input handlers ignore everything while it
     * is set, and clears() resets it.
     */
    public static boolean fireLocked;
    public String clanName;
    public String motto;
    public static int selectX;
    public static int selectY;
    public static boolean showNames;
    public static boolean showHp;
    /**
     * rageTick and rageFrame animate the 4-row rage effect, advancing one row every 2 paint calls.
     */
    private int rageTick;
    private int rageFrame;
    /**
     * Foot position cached by paintCharacter and used by stepWalk to place dust.
     */
    private int footX;
    private int footY;
    /**
     * Part ids index GameCanvas.partSprites, with -1 meaning none. In drop and balloon entry,
     * headId is drawn as an ImageAtlas id instead.
     */
    public short headId;
    public short bodyId;
    public short legId;
    public short weaponId;
    public short hatId;
    public short backId;
    /**
     * 3 is the boss body, 4 a boss part hanging below it, 5 drop-ship entry and 6 balloon entry;
     * any other value paints normally.
     */
    public int specialType;
    private static Image bossBodyImage;
    private static Image bossHangImage;
    private static Image bossFan1Image;
    private static Image bossFan2Image;
    /**
     * Indexed [frameIdx][part][0..2]. Rows 0 to 29 match the frame lists, and paintBody reads
     * parts 0 to 5.
     */
    public static int[][][] partOffsets;
    public int wanderTime;
    public boolean showTitle;
    public byte team;
    /**
     * Copy of slopeAngle used for painting. It is reset to 0 in the lobby, on near-flat ground and
     * across drops of 50 px or more.
     */
    public int tiltAngle;
    /**
     * The partOffsets row to draw; characterType 2 draws lastMoveFrame instead.
     */
    public int frameIdx;
    /**
     * Parallel to rankExp, where rankExp[i] is the exp needed for rankNames[i]. Both are scanned
     * in index order by getRankName and updateLevel.
     */
    public static String[] rankNames;
    public static int[] rankExp;
    public short rankIcon;
    public int levelPercent;
    public String levelText;
    public int level;
    public int lastMoveFrame;
    /**
     * 18-step vertical bob for the boss body. The values sum to zero, so paintCharacter brings the
     * boss back to its starting y every 18 paints.
     */
    private int[] dotOffsets;
    private int dotIndex;
    private static Image bongbong;
    private int fallTick;
    private int balloonFrame;
    private int balloonTick;
    /**
     * Kept between 125 and 250: every movement call drains 10, and every pointer move while aiming
     * restores 10.
     */
    private int energy;
    private int hudX;
    private static Image circleImage;
    /**
     * HP bar fill on a 0..25 scale, sent by the server together with the HP value.
     */
    public int hpBarValue;
    boolean hpChanged;
    private boolean showingExp;
    public int exp;
    public int expNext;
    private int hpDelta;
    private int expOffsetY;
    private int hpStep;
    /**
     * HP before the latest update, so paintHpChange can show the running difference.
     */
    int oldHp;
    int hpTextTimer;
    /**
     * Base pixels per step: 1 in battle, 3 for lobby flying and 4 for lobby walking.
     */
    public byte moveSpeed;
    /**
     * Slope probe point ahead of the feet. It is kept while the fighter is still moving and has
     * not yet passed half of the probe distance.
     */
    private int nextX;
    private int nextY;
    public int groundAngle;
    /**
     * Ground angle under the fighter in degrees, kept within 0..45 or 315..359 so that
     * updateAimFrame can read values above 45 as negative.
     */
    public int slopeAngle;
    private boolean loweringGun;
    public boolean raisingGun;
    /**
     * Fractional x used for sub-pixel movement, with x as its truncation. update() sets it back to
     * x whenever the fighter is not walking.
     */
    public float exactX;
    private static int bobOffset;
    private static int bobTick;
    private static int spinTick;
    public static EquipItem[][] itemTable;
    public static Fighter[][] playerTable;
    public static EquipItem[] armorItems;
    public static EquipItem[] accessoryItems;
    public static EquipItem[] weaponItems;
    public static EquipItem[] gemItems;
    public static EquipItem[] slotItems;
    public static EquipItem[] extraItems;
    public static int[] itemPrices;
    public static short[] rankIcons;
    /**
     * A weapon swap is in progress: update() plays the lower-gun frames, then installs
     * pendingWeapon and raises the gun.
     */
    private boolean weaponChanging;
    private short pendingWeapon;
    public int wins;
    public int losses;
    public String title;
    public String note;
    public short avatarId;
    /**
     * Muzzle smoke after a shot. It lasts 8 ticks in update() and is painted as 4 sprite frames at
     * smokeX/smokeY.
     */
    public boolean smokeActive;
    private int smokeFrame;
    private int smokeX;
    private int smokeY;
    /**
     * Dust puff images indexed [side][frame], 2 sides by 5 frames. Each fighter has one puff slot
     * per side in dustX/dustY/dustFrame, with -1 meaning free.
     */
    private static Image[][] dustImages;
    private static Image smokeImage;
    private static FrameSprite smokeSprite;
    private int[] dustX;
    private int[] dustY;
    private int[] dustFrame;
    /**
     * Ship entity that carries the fighter in during drop entry. It is added to the game screen's
     * entities and removed once it is 100 px left of the camera.
     */
    private MapEntity dropShip;
    private boolean dropShipPassed;
    private boolean dropDone;
    public int spawnX;
    public int spawnY;

    static {
        // Static.regClass(34) runs first; cinitclone then fills the static images and tables used
        // by every instance.
        Static.regClass(34);
        cinitclone();
    }

    /**
     * Builds the shared tables and loads the shared images. clears() undoes this, so it must run
     * again after clears() before fighters aim or paint. The four clothing item arrays hold 10
     * item ids each, and specialItems holds 7.
     */
    public static void cinitclone() {
        // One entry per gunType 0..19. A negative value lets the barrel point below horizontal:
        // -45 allows aiming 45 degrees downward when facing right.
        limitLookX = new int[]{-45, -45, -45, 30, 20, 0, -45, 1, -45, 20, 20, 0, 0, -45, 0, 0, -45, -45, -45, 30};
        hasShot = false;
        coreLG.GameCanvas.loadImage("/armytemp.png");
        bongImage = coreLG.GameCanvas.loadImage("/gui2/bong.png");
        arrowImage = coreLG.GameCanvas.loadImage("/gui2/arrow.png");
        smallImage = coreLG.GameCanvas.loadImage("/Small/Small1299.png");
        danImage = coreLG.GameCanvas.loadImage("/gui2/dan.png");
        startItems = new short[]{0, 6, 11, 16, 21};
        hatItems = new short[]{1, 7, 13, 43, 23, 33, 38, 47, 18, 51};
        shirtItems = new short[]{2, 8, 12, 42, 22, 34, 39, 46, 17, 50};
        pantsItems = new short[]{3, 9, 14, 44, 24, 35, 40, 48, 19, 52};
        shoeItems = new short[]{4, 10, 15, 45, 25, 36, 41, 49, 20, 53};
        specialItems = new short[]{57, 58, 56, 55, 54, 27, 5};
        // per animation frame: {sprite frame, x offset, y offset} for head, body, legs, weapon, hat, back
        partOffsets = new int[][][]{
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
                {{0, -7, -33}, {6, -7, -10}, {5, -3, -14}, {6, -13, -38}, {0, -7, -34}, {0, -15, -22}, {0, -12, -36}}};
        // Balloon sprite made of two 35 x 35 frames stacked vertically, chosen by balloonFrame.
        bongbong = coreLG.GameCanvas.loadImage("/item/bongbong.png");
        coreLG.GameCanvas.loadImage("/item/box.png");
        coreLG.GameCanvas.loadImage("/item/box2.png");
        coreLG.GameCanvas.loadImage("/item/boxEmpty.png");
        // Its width sets the touch aim circle. aimByTouch ignores the first half-width of a drag
        // and paintAngleArc centers on it; 100 px is assumed when the image is missing.
        circleImage = coreLG.GameCanvas.loadImage("/circle.png");
        // Fixed-size slots for gems (4) and equipment (7). extraItems starts empty, so
        // openNpcMenu's repair scan finds nothing in it until it is replaced.
        gemItems = new EquipItem[4];
        slotItems = new EquipItem[7];
        extraItems = new EquipItem[0];
    }

    /**
     * True for characterType 1 and 8, and for a Boss whose charType is 2. Flyers skip gravity
     * while alive, move on both axes and draw jet flames.
     */
    public final boolean isFlyer() {
        if (characterType != 1 && characterType != 8) {
            if (this instanceof Boss && charType == 2) {
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * Consumes a pending copy once. It takes the six part ids and maxHp from copySource, refills
     * hp, sets the HP bar to full (25) and switches characterType to 4. copyPending is cleared
     * even when copySource is null, and in that case nothing else changes.
     */
    public final void applyCopy() {
        if (copyPending) {
            copyPending = false;
            if (copySource != null) {
                headId = copySource.headId;
                bodyId = copySource.bodyId;
                legId = copySource.legId;
                weaponId = copySource.weaponId;
                hatId = copySource.hatId;
                backId = copySource.backId;
                maxHp = copySource.maxHp;
                hp = maxHp;
                hpBarValue = 25;
                characterType = 4;
                copySource = null;
            }
        }
    }

    /**
     * Loads fire0..fire3 once. paintBody draws image 0 or 1 as the front flame and 2 or 3 as the
     * rear one, alternating every 2 ticks. It must run before a flyer is painted; otherwise
     * paintBody's catch stops that draw at the flames.
     */
    public static void loadFireImages() {
        if (fireImages == null) {
            fireImages = new Image[4];
            for (int i = 0; i < 4; i++) {
                fireImages[i] = coreLG.GameCanvas.loadImage(new StringBuffer("/gui2/fire").append(i).append(".png").toString());
            }
            return;
        }
    }

    /**
     * Turns this fighter into the boss body (specialType 3), loading its four images on first use.
     * Its hanging parts are the fighters with the next two indexes, set up through initBossPart.
     */
    public final void initBoss() {
        if (bossBodyImage == null) {
            bossBodyImage = coreLG.GameCanvas.loadImage("/boss/than.png");
        }
        if (bossHangImage == null) {
            bossHangImage = coreLG.GameCanvas.loadImage("/boss/treo.png");
        }
        if (bossFan1Image == null) {
            bossFan1Image = coreLG.GameCanvas.loadImage("/boss/quat1.png");
        }
        if (bossFan2Image == null) {
            bossFan2Image = coreLG.GameCanvas.loadImage("/boss/quat2.png");
        }
        specialType = 3;
        isBoss = true;
        Display.log();
    }

    /**
     * Marks a boss part (specialType 4). paintCharacter skips it, and the boss whose index is one
     * or two lower positions and paints it.
     */
    public final void initBossPart() {
        isBoss = true;
        specialType = 4;
    }

    /**
     * Idle routine for fighters not driven by input. It stands, or from time to time lowers the
     * gun and walks in place, sweeps the aim, or raises the gun again. Flyers only stand, marked
     * as in flight.
     */
    public final void updateAi() {
        // Once the match reaches TurnManager.endState, every fighter just stands.
        if (TurnManager.state == TurnManager.endState) {
            if (isFlyer()) {
                inFlight = true;
            }
            animStand();
            return;
        }
        if (action == 0) {
            actionTimer++;
            // The threshold is drawn again on every tick, so the wait varies; for flyers action
            // stays 0.
            if (actionTimer > Display.random(50, 100)) {
                if (!isFlyer()) {
                    // Display.random picks the action code. Codes 1, 2 and 3 start an animation
                    // from the first frame of their list, and any other code keeps standing.
                    action = (byte) Display.random(0, 3);
                    switch (action) {
                        case 1:
                            frameTick = 0;
                            frameIdx = lowerGunFrames[0];
                            loweringGun = true;
                            break;
                        case 2:
                            frameTick = 0;
                            frameIdx = aimFrames[0];
                            // The aim sweep starts at 250 and moves 10 degrees per tick down to
                            // 100 and back, about 15 ticks each way.
                            angle = 250;
                            busyAnim = true;
                            aimingUp = true;
                            break;
                        case 3:
                            frameTick = 0;
                            frameIdx = raiseGunFrames[0];
                            raisingGun = true;
                            break;
                        default:
                            break;
                    }
                } else {
                    action = 0;
                }
                actionTimer = 0;
            }
        }
        if (!isFlyer()) {
            switch (action) {
                case 0:
                    animStand();
                    return;
                case 1:
                    // Once the lower-gun frames finish, the routine walks in place (action 4)
                    // until a rest timer raises the gun again.
                    if (!loweringGun) {
                        action = 4;
                        animWalk();
                        return;
                    }
                    animLowerGun();
                    return;
                case 2:
                    if (aimingUp) {
                        // Downward leg of the sweep: 250, 240, ... 100; then the flag flips and
                        // the angle climbs back to 250, where the fighter stands again.
                        if (angle > 100) {
                            angle -= 10;
                            updateAimFrame();
                            return;
                        }
                        aimingUp = false;
                        return;
                    }
                    if (angle < 250) {
                        angle += 10;
                        updateAimFrame();
                        return;
                    }
                    action = 0;
                    animStand();
                    busyAnim = false;
                    return;
                case 3:
                    if (!raisingGun) {
                        action = 0;
                        animStand();
                        return;
                    }
                    animRaiseGun();
                    return;
                case 4:
                    restTimer++;
                    // Another random rest of 50..100 ticks, then the gun is raised (action 3),
                    // after which the fighter returns to standing.
                    if (restTimer > Display.random(50, 100)) {
                        frameTick = 0;
                        frameIdx = raiseGunFrames[0];
                        raisingGun = true;
                        restTimer = 0;
                        action = 3;
                        return;
                    }
                    animWalk();
                    break;
                default:
                    break;
            }
            return;
        }
        inFlight = true;
        animStand();
    }

    /**
     * Cycles walkFrames, showing each for 3 ticks (6 at high frame rate). With 5 frames the
     * counter runs 0..12, so frames 0 to 3 show for 3 ticks each and the last for a single tick
     * before it wraps.
     */
    private void animWalk() {
        int ticks = DeviceInfo.isHighFps() ? 6 : 3;
        frameTick++;
        if (frameTick > (walkFrames.length - 1) * ticks) {
            frameTick = 0;
        }
        frameIdx = walkFrames[frameTick / ticks];
        lastMoveFrame = frameIdx;
    }

    /**
     * Same scheme over flyFrames at 4 ticks per frame (8 at high frame rate). The 8-entry list
     * plays rows 18 to 22 and back down.
     */
    private void animFly() {
        int ticks = DeviceInfo.isHighFps() ? 8 : 4;
        frameTick++;
        if (frameTick > (flyFrames.length - 1) * ticks) {
            frameTick = 0;
        }
        frameIdx = flyFrames[frameTick / ticks];
        lastMoveFrame = frameIdx;
    }

    /**
     * Same scheme over standFrames at 5 ticks per frame (10 at high frame rate), alternating rows
     * 0 and 1.
     */
    public final void animStand() {
        int ticks = DeviceInfo.isHighFps() ? 10 : 5;
        frameTick++;
        if (frameTick > (standFrames.length - 1) * ticks) {
            frameTick = 0;
        }
        frameIdx = standFrames[frameTick / ticks];
        lastMoveFrame = frameIdx;
    }

    /**
     * Plays raiseGunFrames once at 3 ticks per frame, 12 ticks in all at normal rate. It then
     * clears raisingGun and snaps to the aim frame for the current angle.
     */
    private void animRaiseGun() {
        int ticks = DeviceInfo.isHighFps() ? 6 : 3;
        frameTick++;
        if (frameTick >= raiseGunFrames.length * ticks) {
            frameTick = 0;
            raisingGun = false;
            updateAimFrame();
            return;
        }
        frameIdx = raiseGunFrames[frameTick / ticks];
    }

    /**
     * Plays the raise frames in reverse once and clears raisingGun's counterpart loweringGun. The
     * last row shown is 7, the gun-down pose.
     */
    private void animLowerGun() {
        int ticks = DeviceInfo.isHighFps() ? 6 : 3;
        frameTick++;
        if (frameTick >= lowerGunFrames.length * ticks) {
            frameTick = 0;
            loweringGun = false;
            return;
        }
        frameIdx = lowerGunFrames[frameTick / ticks];
    }

    /**
     * True when frameIdx belongs to the aim, fly or shoot list, which with the constructor's lists
     * means rows 11 to 29. Callers use it to tell whether the gun is already up.
     */
    private boolean isAimFrame() {
        for (int i = 0; i < aimFrames.length; i++) {
            if (frameIdx == aimFrames[i]) {
                return true;
            }
        }
        for (int i = 0; i < flyFrames.length; i++) {
            if (frameIdx == flyFrames[i]) {
                return true;
            }
        }
        for (int i = 0; i < shootFrames.length; i++) {
            if (frameIdx == shootFrames[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Chooses the aim row 11..17 that matches angle corrected by the ground slope, and refreshes
     * oppositeAngle. Row 11 is level, rows 12 to 15 point progressively higher, and 16 and 17
     * point downward.
     */
    public final void updateAimFrame() {
        frameTick = 0;
        // lastDirection starts from the facing and may be flipped below when the corrected aim
        // crosses vertical.
        lastDirection = direction;
        // A slopeAngle above 45 is a downhill angle stored as 315..359 and becomes negative here.
        // Slope 330 adds -30, so angle 60 gives aim 30.
        int aim = angle + (slopeAngle <= 45 ? slopeAngle : -(360 - slopeAngle));
        // In low graphics mode the aim is flattened to 0 when lastDirection is 0 and to 180
        // otherwise, ignoring angle and slope.
        if (GraphicsMode.low) {
            if (lastDirection == 0) {
                aim = 0;
            } else {
                aim = 180;
            }
        }
        // Left-facing band, angle 90..255. Example: aim 180 is level and picks row 11, and aim 140
        // picks row 13.
        if (angle <= 255 && angle >= 90) {
            if (aim > 225) {
                frameIdx = 17;
            } else if (aim > 200) {
                frameIdx = 16;
            } else if (aim > 170) {
                frameIdx = 11;
            } else if (aim > 150) {
                frameIdx = 12;
            } else if (aim > 130) {
                frameIdx = 13;
            } else if (aim > 110) {
                frameIdx = 14;
            } else {
                frameIdx = 15;
                // Aim at or below 90 here means the slope has pushed the barrel past vertical onto
                // the right side. lastDirection then flips to 0, and the row is picked by the
                // mirrored thresholds below.
                if (aim <= 90) {
                    lastDirection = 0;
                }
            }
            if (lastDirection == 0) {
                if (aim < 40) {
                    frameIdx = 12;
                } else if (aim < 60) {
                    frameIdx = 13;
                } else if (aim < 80) {
                    frameIdx = 14;
                }
            }
        } else if (angle >= -45 && angle <= 89) {
            if (aim > 70) {
                frameIdx = 15;
                // Above 90 the aim has crossed onto the left side, so lastDirection becomes 2 and
                // the left-side thresholds below refine the row.
                if (aim > 90) {
                    lastDirection = 2;
                }
            } else if (aim > 60) {
                frameIdx = 14;
            } else if (aim > 30) {
                frameIdx = 13;
            } else if (aim > 10) {
                frameIdx = 12;
            } else if (aim > -10) {
                frameIdx = 11;
            } else if (aim > -40) {
                frameIdx = 16;
            } else {
                frameIdx = 17;
            }
            if (lastDirection == 2) {
                if (aim > 140) {
                    frameIdx = 12;
                } else if (aim > 120) {
                    frameIdx = 13;
                } else if (aim > 100) {
                    frameIdx = 14;
                }
            }
        }
        // Example: angle 60 gives oppositeAngle 240, and angle 200 gives 20.
        if (angle - 180 >= 0) {
            oppositeAngle = angle - 180;
            return;
        }
        oppositeAngle = angle + 180;
    }

    /**
     * Places the fighter for the start of a match with full HP and a fresh move budget, and makes
     * it fall so that gravity settles it on the ground. Flyers start 10 px lower, and the team
     * follows index parity.
     */
    public final void init(int px, int py, boolean isRemote, int direction, int maxHp, int maxMove) {
        new StringBuffer("INIT BOSS X= ").append(px).append(" Y= ").append(py);
        Display.log();
        if (isFlyer()) {
            py += 10;
        }
        this.isRemote = isRemote;
        this.direction = direction;
        this.isTeamA = index % 2 == 0;
        new StringBuffer("ID BULLET = 0").append(" gun= ").append(gunType);
        Display.log();
        falling = true;
        pendingFall = false;
        ready = true;
        x = px;
        y = py;
        destX = px;
        destY = py;
        lastSentX = (short) x;
        lastSentY = (short) y;
        usedItem = -1;
        // One counter per item kind, sized from the room.
        itemCounts = new int[Room.itemCount];
        this.maxHp = maxHp;
        hp = this.maxHp;
        oldHp = maxHp;
        new StringBuffer("MAX HP= ").append(maxHp)
                .append("--------------------------------------------------------------------");
        Display.log();
        poisoned = false;
        this.maxMove = maxMove;
        angerLevel = 0;
        angry = false;
        // 25 is a full HP bar on the server's 0..25 scale.
        hpBarValue = 25;
        moveToX = x;
        moveToY = y;
        exactX = x;
        drawn = false;
        transformState = 0;
    }

    /**
     * Teleports the fighter. Every target and last-sent position is reset to the new point, so no
     * catch-up move or report follows. The fighter then falls onto the ground.
     */
    public final void setPosition(int px, int py) {
        x = px;
        y = py;
        exactX = x;
        destX = px;
        destY = py;
        lastSentX = (short) x;
        lastSentY = (short) y;
        moveToX = x;
        moveToY = y;
        falling = true;
        drawn = false;
    }

    /**
     * Sets the default frame lists, a 250 energy pool, balloonY 30 px below the map and the
     * default parts: head 0, body 1, legs 17, weapon 5, no hat and no back. Shared effect and dust
     * images are loaded by the first instance built.
     */
    public Fighter() {
        new ItemList("move cplayer");
        maxMove = 0;
        canShoot = false;
        fellOut = false;
        bulletType = 0;
        fallSpeed = 0;
        gravity = 1;
        waitingArrive = false;
        standFrames = new int[]{0, 1, 1, 0};
        walkFrames = new int[]{2, 3, 4, 5, 6};
        raiseGunFrames = new int[]{7, 8, 9, 10};
        lowerGunFrames = new int[]{10, 9, 8, 7};
        aimFrames = new int[]{11, 12, 13, 14, 15, 16, 17};
        flyFrames = new int[]{18, 19, 20, 21, 22, 21, 20, 19};
        shootFrames = new int[]{23, 24, 25, 26, 27, 28, 29};
        frameTick = 0;
        dropY = 0;
        balloonY = MapInfo.height + 30;
        anchored = false;
        flyingIn = false;
        bobUp = true;
        bobDown = false;
        balloonLanded = false;
        keyHoldTime = 0;
        // A full charge of 30 therefore takes 60 ticks below 48 fps and 120 ticks at or above it.
        powerStep = Config.fps < 48 ? 0.5F : 0.25F;
        walkSpeedLow = 10;
        walkSpeedHigh = 40;
        new ItemList("pos");
        wanderTime = 0;
        showTitle = false;
        int[] walkOrder = {2, 3, 4, 5, 6};
        levelPercent = 0;
        level = 0;
        dotOffsets = new int[]{-1, 0, 0, -1, 0, 0, -1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0};
        // The boss bob starts at a random position in its cycle.
        dotIndex = Display.random(0, 5);
        energy = 250;
        hpBarValue = 25;
        hpChanged = false;
        showingExp = false;
        hpDelta = 0;
        hpStep = 10;
        moveSpeed = 1;
        nextX = 0;
        nextY = 0;
        slopeAngle = 0;
        if (effectImage == null) {
            effectImage = coreLG.GameCanvas.loadImage("/eff/lua.png");
        }
        initDust();
        headId = 0;
        legId = 17;
        bodyId = 1;
        weaponId = 5;
        hatId = -1;
        backId = -1;
    }

    /**
     * Only sets anchored, which makes applyGravity keep this fighter in place the way it does for
     * bosses; the type argument is not read.
     */
    public final void anchor(byte type) {
        anchored = true;
    }

    public final void setAction(int value) {}

    /**
     * Converts an angle in degrees and a length into a screen vector. The shift by 10 divides by
     * 1024, the fixed-point scale of Display.cos and Display.sin. dy is negated because screen y
     * grows downward, so angle 90 with length 8 gives (0, -8).
     */
    private static Vec polar(int angle, int length) {
        int dx = length * Display.cos(Display.fixAngle(angle)) >> 10;
        int dy = -(length * Display.sin(Display.fixAngle(angle))) >> 10;
        return new Vec(dx, dy);
    }

    /**
     * Per-tick driver for a battle fighter. Order matters: the descent, weapon-swap and boss
     * fly-in branches return early and skip everything after them, including gravity and remote
     * catch-up.
     */
    public void update() {
        // Rise effect: a dust puff on each side every third tick of riseTimer, while the reveal
        // height grows to 25.
        if (rising) {
            if (riseTimer > 0) {
                if (riseTimer % 3 == 0) {
                    addDust(0, x - 6, y + 3);
                    addDust(2, x + 6, y + 3);
                }
                riseTimer--;
            }
            if (riseHeight < 25) {
                riseHeight++;
            }
        }
        // Non-zero character types map to gunType 11..18, which picks their aim limits in
        // limitLookX.
        if (characterType > 0) {
            gunType = (byte) (characterType + 10);
        }
        // Homing marker: each tick it moves 8 px along the angle from the marker to the fighter,
        // and it stops once it is within 10 px on both axes.
        if (characterType == 5 && homingActive) {
            int homingAngle = Display.angle(x - homingX, homingY - y);
            int stepX = polar(homingAngle, 8).x;
            int stepY = polar(homingAngle, 8).y;
            homingX += stepX;
            homingY += stepY;
            if (Display.abs(homingX - x) <= 10 && Display.abs(homingY - y) <= 10) {
                homingActive = false;
            }
        }
        // A flyer in flight idles in its stand frames; a standing flyer keeps its aim frame in
        // step with angle every tick.
        if (isFlyer()) {
            if (inFlight) {
                if (state == 0 || state == 1) {
                    animStand();
                }
            } else {
                updateAimFrame();
            }
        }
        if (characterType == 2 && state == 0) {
            lastMoveFrame = 0;
        }
        // Other fighters' aim eases toward syncAngle by 10 degrees per tick and snaps on the last
        // step. From 30 to 75 it shows 40, 50, 60, 70, then 75.
        if (Game2.currentPlayer() != this && (GameFlags.syncAngles || angleSyncing) && syncAngle != angle) {
            int diff;
            if ((diff = syncAngle - angle) < 0) {
                angle -= 10;
                if (angle < syncAngle) {
                    angle = syncAngle;
                    angleSyncing = false;
                }
            } else if (diff > 0) {
                angle += 10;
                if (angle > syncAngle) {
                    angle = syncAngle;
                    angleSyncing = false;
                }
            }
            if (isAimFrame()) {
                updateAimFrame();
            }
        }
        // Descent for fighters whose userId is 2000000000 or more: 5 px per tick until within 5 px
        // of descendY, then it snaps there and takes its aim frame. The rest of update() is
        // skipped in the meantime.
        if (descending && userId >= 2000000000 && y != descendY) {
            animStand();
            if (y + 5 < descendY) {
                y += 5;
            } else {
                state = 0;
                updateAimFrame();
                y = descendY;
                descending = false;
            }
            destY = y;
            moveToY = y;
            return;
        }
        // Smoke lasts 8 ticks, and paint() shows smokeFrame / 2, which is 4 sprite frames.
        if (!GraphicsMode.low && smokeActive) {
            smokeFrame++;
            if (smokeFrame > 7) {
                smokeFrame = 0;
                smokeActive = false;
            }
        }
        // Dust and the HP counter advance every tick, before any of the early returns below.
        updateDust();
        stepHp();
        // Weapon swap: plays the lower-gun frames, then installs pendingWeapon, takes gunType from
        // WeaponInfo and starts raising the gun. Because this branch returns every tick, gravity
        // and movement pause during the swap.
        if (weaponChanging) {
            int ticks = DeviceInfo.isHighFps() ? 6 : 3;
            frameTick++;
            if (frameTick >= lowerGunFrames.length * ticks) {
                frameTick = 0;
                weaponChanging = false;
                raisingGun = true;
                weaponId = pendingWeapon;
                gunType = WeaponInfo.get(weaponId).type;
                return;
            }
            frameIdx = lowerGunFrames[frameTick / ticks];
            return;
        }
        // On the local player's turn the shown rage climbs 2 per tick and is capped at angerLevel.
        if (Game2.myIndex == GameState2.turnIndex) {
            if (displayedAnger < angerLevel) {
                displayedAnger += 2;
            }
            if (displayedAnger > angerLevel) {
                displayedAnger = angerLevel;
            }
        }
        // Boss body: when dead it sinks 3 px per tick, with an effect every 5 ticks. Each tick it
        // places its parts at index + 1 and index + 2 at 20 px left and right, 50 px below it,
        // plus the current bob offset.
        if (specialType == 3) {
            if (state == 5) {
                y += 3;
                falling = false;
                if (coreLG.GameCanvas.tick % 5 == 0) {
                    new Effect(Display.random(x - 50, x + 50), Display.random(y - 40, y), (byte) 0);
                }
            }
            for (int i = 0; i < Game2.players.length; i++) {
                if (Game2.players[i] != null) {
                    if (Game2.players[i].specialType == 4) {
                        if (Game2.players[i].index == index + 1) {
                            Game2.players[i].x = x - 20;
                            Game2.players[i].y = y + 50 + dotOffsets[dotIndex];
                        }
                        if (Game2.players[i].index == index + 2) {
                            Game2.players[i].x = x + 20;
                            Game2.players[i].y = y + 50 + dotOffsets[dotIndex];
                        }
                    }
                    if (Game2.players[i].index == index + 2) {
                        Game2.players[i].x = x + 20;
                        Game2.players[i].y = y + 50 + dotOffsets[dotIndex];
                    }
                }
            }
        }
        // Drop entry: the fighter counts as dropped once the ship's x is left of it. The ship is
        // removed 100 px past the camera's left edge, and the camera goes back to the local
        // player.
        if (specialType == 5) {
            if (dropShip != null) {
                if (dropShip.x < x) {
                    dropShipPassed = true;
                }
                if (dropShip.x < Camera.x - 100) {
                    coreLG.GameCanvas.gameScreen.entities.removeElement(dropShip);
                    dropShip = null;
                    dropDone = true;
                    GameState2.camera.follow(Game2.myIndex);
                }
            }
            if (!dropDone) {
                if (dropShip == null && dropShipPassed) {
                    GameState2.camera.follow(Game2.myIndex);
                } else {
                    GameState2.camera.lookAt(x, y);
                }
                // The body falls with a speed that grows 1 px per tick. Starting from dropY = y -
                // 100 it moves 1, 2, ..., 13 px, 91 px in all; the next 14 px would overshoot, so
                // it snaps to y with a landing effect.
                if (dropShipPassed && dropY < y) {
                    fallTick++;
                    if (dropY + fallTick > y) {
                        fallTick = 0;
                        dropY = y;
                        new Effect(x, dropY, (byte) 1);
                    } else {
                        dropY += fallTick;
                    }
                }
            }
            if (state == 5 && !deathEffectShown) {
                deathEffectShown = true;
                new Effect(x, y, (byte) 1);
            }
        }
        // Balloon entry: the balloon rises 9 px per tick from below the map while the camera
        // follows it. Once level with y it holds there for 40 more ticks, then lands and the
        // camera returns. After landing it bobs 1 px per tick between y - 3 and y + 3.
        if (specialType == 6) {
            falling = false;
            if (!balloonLanded) {
                balloonY -= 9;
                GameState2.camera.lookAt(x, balloonY);
                if (balloonY < y) {
                    fallTick++;
                }
                if (balloonY < y) {
                    balloonY = y;
                    if (fallTick > 40) {
                        balloonLanded = true;
                        GameState2.camera.follow(Game2.myIndex);
                    }
                }
            } else {
                if (bobUp) {
                    balloonY--;
                }
                if (bobDown) {
                    balloonY++;
                }
                if (balloonY < y - 3) {
                    bobDown = true;
                    bobUp = false;
                }
                if (balloonY > y + 3) {
                    bobDown = false;
                    bobUp = true;
                }
            }
            if (state == 5 && !deathEffectShown) {
                deathEffectShown = true;
                new Effect(x, y, (byte) 1);
            }
        }
        // Recoil pose: for 10 ticks the shoot row matching the aim row at firing time is shown,
        // then the aim frame returns.
        if (recoilActive) {
            recoilTimer++;
            if (attackFrameIndex != -1) {
                frameIdx = shootFrames[attackFrameIndex];
            }
            if (recoilTimer == 10) {
                recoilTimer = 0;
                recoilActive = false;
                updateAimFrame();
            }
        }
        // Bullet 43 pans the camera below the fighter, 2 px further each tick.
        if (bulletType == 43) {
            dropOffset += 2;
            GameState2.camera.lookAt(x, y + dropOffset);
        }
        // Boss fly-in: moves 5 px per tick toward flyTarget, facing along its x direction. Passing
        // the right edge of the map restarts it at x = -100, aimed at flyStart.
        if (flyingIn && specialType == 3) {
            if (x >= MapInfo.width) {
                x = -100;
                flyTargetX = flyStartX;
                flyTargetY = flyStartY;
                dropOffset = 0;
            }
            int dx = flyTargetX - x;
            int flyAngle = Display.angle(dx, y - flyTargetY);
            direction = dx < 0 ? 2 : 0;
            flyStepX = polar(flyAngle, 5).x;
            flyStepY = polar(flyAngle, 5).y;
            x += flyStepX;
            y += flyStepY;
            // Arrival within 2 px: the boss snaps to the target, records the ground below it, adds
            // 2 seconds to the turn timer and shakes the screen for 20 ticks.
            if (x < flyTargetX + 2 && x >= flyTargetX - 2 && y < flyTargetY + 2 && y >= flyTargetY - 2) {
                x = flyTargetX;
                y = flyTargetY;
                groundY = flyTargetY;
                while (!GameState2.terrain.isSolid(x, groundY) && groundY < MapInfo.height) {
                    groundY++;
                }
                bulletType = -1;
                flyingIn = false;
                GameState2.turnTimer.seconds += 2;
                coreLG.GameCanvas.shakeTime = 20;
                coreLG.GameCanvas.shakeTick = 0;
                coreLG.GameCanvas.redraw = true;
            }
            exactX = x;
            return;
        }
        dropOffset = 0;
        switch (state) {
            // Celebration alternates animFrame between 8 and 9 every 5 ticks.
            case 7:
                {
                    stepCounter++;
                    if (stepCounter > 4) {
                        animFrame++;
                        if (animFrame == 10) {
                            animFrame = 8;
                        }
                        stepCounter = 0;
                    }
                    break;
                }
            // The hurt pose lasts 26 ticks. The fighter then dies if its HP is gone, or otherwise
            // returns to idle with its aim frame.
            case 8:
                {
                    stepCounter++;
                    if (stepCounter > 25) {
                        if (hp <= 0) {
                            die();
                            break;
                        }
                        state = 0;
                        updateAimFrame();
                        stepCounter = 0;
                    }
                    break;
                }
            default:
                break;
        }
        // Walking keeps the fractional exactX; in any other state it is reset to x.
        if (state != 1) {
            exactX = x;
        }
        // Aim marker offsets at radius velocity (50 px). With Display.cos(0) at the 1024 scale,
        // angle 0 gives aimDx 50, and angle 90 puts the marker 50 px above.
        aimDx = velocity * Display.cos(angle) >> 10;
        aimDy = velocity * Display.sin(angle) >> 10;
        reverseAimDx = velocity * Display.cos(oppositeAngle) >> 10;
        reverseAimDy = velocity * Display.sin(oppositeAngle) >> 10;
        Display.cos(angle);
        Display.sin(angle);
        Display.cos(angle);
        Display.sin(angle);
        // Remote ground fighter catch-up: it stops when at destX/destY (with 2 px of slack under
        // speedBoost), walks one step toward destX per tick while not falling, and jumps y to
        // destY once x matches.
        if (isRemote && !isFlyer() && !isBoss) {
            if ((Display.abs(destX - x) == 0 && !speedBoost || Display.abs(x - destX) <= 2 && speedBoost)
                    && (Display.abs(destY - y) == 0 && !speedBoost || Display.abs(destY - y) <= 2 && speedBoost)
                    && (waitingArrive || state == 1 || state == 0)) {
                state = 0;
                animStand();
            }
            if (destX < x && !falling) {
                walk(2);
            } else if (destX > x && !falling) {
                walk(0);
            }
            if (destX == x && destY != y && state == 0 && !falling) {
                y = destY;
            }
        }
        // pendingFall starts a fall unless GameFlags.frozen is set, and marks it inMotion so the
        // landing gets recorded.
        if (pendingFall && !GameFlags.frozen) {
            falling = true;
            pendingFall = false;
            inMotion = true;
        }
        if (falling) {
            applyGravity();
        }
        // On this fighter's turn, with no item in use, the aim is held within the gun's lower
        // limit.
        if (!itemUsed && index == GameState2.turnIndex) {
            clampAngle();
        }
        // The sparkle lasts 20 ticks and spawns an effect near the body every other tick.
        if (sparkling) {
            sparkTimer++;
            if (sparkTimer == 20) {
                sparkTimer = 0;
                sparkling = false;
                coreLG.GameCanvas.redraw = true;
            }
            if (coreLG.GameCanvas.tick % 2 == 0) {
                new Effect(Display.random(x - 10, x + 10), Display.random(y - 20, y + 2), (byte) 10);
            }
        }
        // A ground fighter that reaches its target while waitingArrive ends its turn. Flyers step
        // toward moveToX/moveToY when the move is touch-driven or remote.
        if (state == 1 || flyingIn) {
            if (!isFlyer()) {
                if ((Display.abs(x - moveToX) == 0 && !speedBoost || Display.abs(x - moveToX) <= 2 && speedBoost)
                        && (Display.abs(y - moveToY) == 0 && !speedBoost || Display.abs(y - moveToY) <= 2 && speedBoost)
                        && waitingArrive) {
                    waitingArrive = false;
                    state = 0;
                    new StringBuffer("DA TOI NOI DA TOI NOI DA TOI NOI x= ").append(x).append("y = ").append(y);
                    Display.log();
                    TurnManager.nextTurn();
                }
            } else if (coreLG.GameCanvas.touchMode && index == MyMidlet.player.index && GameState2.touchAction != 5
                    && GameState2.touchAction != 6 && !touchMoving || isRemote) {
                // Step size: moveSpeed, or 4 with speedBoost, halved at high frame rate but at
                // least 1.
                float speed = moveSpeed;
                if (speedBoost) {
                    speed = 4.0F;
                }
                if (DeviceInfo.isHighFps() && (speed /= 2.0F) < 1.0F) {
                    speed = 1.0F;
                }
                // moveCounted is cleared here, so the first axis that steps charges 2 move units
                // for this tick and the other axis is free.
                moveCounted = false;
                if (Math.abs(moveToX - exactX) <= speed) {
                    exactX = moveToX;
                } else if (moveToX - exactX > speed) {
                    if (moveUsed < maxMove) {
                        if (!moveCounted) {
                            moveCounted = true;
                            if (!DeviceInfo.isFreeMove()) {
                                moveUsed += 2.0F;
                            }
                        }
                        exactX += speed;
                        face(0);
                        inFlight = true;
                    }
                } else if (moveToX - exactX < speed && moveUsed < maxMove) {
                    if (!moveCounted) {
                        moveCounted = true;
                        if (!DeviceInfo.isFreeMove()) {
                            moveUsed += 2.0F;
                        }
                    }
                    exactX -= speed;
                    face(2);
                    inFlight = true;
                }
                if (Math.abs(moveToY - y) <= speed) {
                    y = moveToY;
                    destY = y;
                } else if (moveToY - y > speed) {
                    if (moveUsed < maxMove) {
                        if (!moveCounted) {
                            moveCounted = true;
                            if (!DeviceInfo.isFreeMove()) {
                                moveUsed += 2.0F;
                            }
                        }
                        y = (int) (y + speed);
                        destY = y;
                        face(direction);
                        inFlight = true;
                    }
                } else if (moveToY - y < speed && moveUsed < maxMove) {
                    if (!moveCounted) {
                        moveCounted = true;
                        if (!DeviceInfo.isFreeMove()) {
                            moveUsed += 2.0F;
                        }
                    }
                    face(direction);
                    destY = y;
                    y = (int) (y - speed);
                    inFlight = true;
                }
                // The move finishes on arrival, or when the local player's budget runs out, unless
                // moveLocked is set. The position is sent only when no arrow key is held or a
                // touch gesture has finished.
                x = (int) exactX;
                if ((x == moveToX && y == moveToY || moveUsed >= maxMove && index == MyMidlet.player.index) && !moveLocked) {
                    moveToX = x;
                    moveToY = y;
                    flyingIn = false;
                    new StringBuffer("|||||||||||||||| send move ?????? ").append(x).append(" ").append(y);
                    Display.log();
                    if (index == MyMidlet.player.index
                            && (!coreLG.GameCanvas.keyHold[2] && !coreLG.GameCanvas.keyHold[4] && !coreLG.GameCanvas.keyHold[6]
                                    && !coreLG.GameCanvas.keyHold[8] || coreLG.GameCanvas.touchDone)) {
                        Service.getInstance().move((short) Game2.currentPlayer().moveToX, (short) Game2.currentPlayer().moveToY);
                    }
                    state = 0;
                    if (coreLG.GameCanvas.touchMode) {
                        inFlight = false;
                    }
                }
            }
        }
        // Gun animations requested elsewhere advance once per tick here.
        if (loweringGun) {
            animLowerGun();
        }
        if (raisingGun) {
            animRaiseGun();
        }
        // Fallback: 200 ticks after waiting starts, the fighter jumps to its target and the turn
        // passes.
        if (waitingArrive) {
            arriveTimer++;
            if (arriveTimer == 200) {
                arriveTimer = 0;
                x = moveToX;
                y = moveToY;
                arriveTimer = 0;
                waitingArrive = false;
                TurnManager.nextTurn();
            }
        }
    }

    /**
     * Turns the fighter to dir (0 right, 2 left) and mirrors angle to 180 - angle when the facing
     * changes, so 60 facing right becomes 120 facing left. It does nothing while charging (state
     * 3).
     */
    private void face(int dir) {
        if (state != 3) {
            lastDirection = direction;
            if (dir == 2) {
                if (direction != 2) {
                    angle = 180 - angle;
                }
                direction = 2;
                return;
            }
            if (dir == 0) {
                if (direction != 0) {
                    angle = 180 - angle;
                }
                direction = 0;
            }
        }
    }

    public final void faceTowards(int px) {
        if (x < px) {
            lastDirection = 0;
            direction = 0;
            return;
        }
        lastDirection = 2;
        direction = 2;
    }

    /**
     * Applies only the gun's lower limit, mirrored for left facing. With gunType 3 (limit 30), a
     * right-facing angle is raised to at least 30 and a left-facing one lowered to at most 150.
     * gunType above 18 is skipped.
     */
    public final void clampAngle() {
        if (gunType > 18) {
            return;
        }
        if (direction == 2 && angle > 180 - limitLookX[gunType]) {
            angle = 180 - limitLookX[gunType];
        }
        if (direction == 0 && angle < limitLookX[gunType]) {
            angle = limitLookX[gunType];
        }
    }

    /**
     * Keeps the aim on the facing side: [limit, 89] facing right and [91, 180 - limit] facing
     * left. With limit -45 these are [-45, 89] and [91, 225].
     */
    private void clampAngleRange() {
        if (direction == 2) {
            if (angle > 180 - limitLookX[gunType]) {
                angle = 180 - limitLookX[gunType];
            }
            if (angle < 91) {
                angle = 91;
            }
        }
        if (direction == 0) {
            if (angle < limitLookX[gunType]) {
                angle = limitLookX[gunType];
            }
            if (angle > 89) {
                angle = 89;
            }
        }
    }

    /**
     * Aim limits while an item is in use. Item 20 allows only [-45, 0] facing right and [180, 225]
     * facing left, item 22 fixes the aim straight up (89 or 91), and item 23 points it down. Other
     * items, and no item at all, fall back to clampAngleRange.
     */
    public final void clampItemAngle() {
        if (itemUsed) {
            if (direction == 2) {
                if (usedItem == 20) {
                    if (angle > 225) {
                        angle = 225;
                    }
                    if (angle < 180) {
                        angle = 180;
                    }
                } else if (usedItem == 22) {
                    if (angle != 91) {
                        angle = 91;
                        animFrame = 3;
                    }
                } else if (usedItem == 23) {
                    // 269 points down, the left-facing mirror of -89.
                    angle = 269;
                } else {
                    clampAngleRange();
                }
            }
            // The left-facing cases end here. The right-facing item cases below return, and any
            // other case reaches the general clamp at the end.
            if (direction != 0) {
                return;
            }
            if (usedItem == 20) {
                if (angle > 0) {
                    angle = 0;
                }
                if (angle < -45) {
                    angle = -45;
                    return;
                }
                return;
            }
            if (usedItem == 22) {
                if (angle != 89) {
                    angle = 89;
                    animFrame = 3;
                    return;
                }
                return;
            }
            if (usedItem == 23) {
                angle = -89;
                return;
            }
        }
        clampAngleRange();
    }

    /**
     * Moves the fighter down until it rests on solid terrain, or handles it leaving the bottom of
     * the map. On landing, y is the first solid pixel of its column.
     */
    public final void applyGravity() {
        // Living flyers do not fall.
        if (isFlyer() && state != 5) {
            return;
        }
        // Bosses and anchored fighters stay where they are. Those with gunType 25 or 26 also
        // vanish with an effect when dead; the others fall only once dead.
        if (isBoss || anchored) {
            if (this.gunType == 25 || this.gunType == 26) {
                falling = false;
                inMotion = false;
                if (state == 5) {
                    new Effect(x, y, (byte) 1);
                    visible = false;
                }
                return;
            }
            if (state != 5) {
                falling = false;
                inMotion = false;
                return;
            }
        }
        // Normal fall while within 200 px below the bottom of the map.
        if (y <= MapInfo.height + 200) {
            // The speed grows by gravity each tick, except at high frame rate without free move,
            // where it keeps its current value.
            if (DeviceInfo.isHighFps() && DeviceInfo.isFreeMove() || !DeviceInfo.isHighFps()) {
                fallSpeed += gravity;
            }
            // Scans fallSpeed + 1 pixels downward one at a time and stops on the first solid one.
            // At fallSpeed 3 up to 4 pixels are tested, and y advances by 4 if all of them are
            // empty.
            int steps = Math.abs(y + fallSpeed - y);
            for (int i = 0; i <= steps; i++) {
                if (GameState2.terrain.isSolid(x, y)) {
                    fallSpeed = 0;
                    falling = false;
                    if (inMotion) {
                        landed = true;
                        inMotion = false;
                    }
                    destY = y;
                    // Only an item-23 landing on this fighter's own turn, outside a move, is
                    // reported to the server.
                    if (index == GameState2.turnIndex && state != 1 && !GameFlags.frozen && ready && usedItem == 23) {
                        Game2.sendLanding(index, (short) x, (short) y);
                    }
                    return;
                }
                y++;
            }
        } else {
            // Below the map the fall ends. The turn owner reports a fall-out once, unless it is
            // already dead.
            shotFired = false;
            if (inMotion) {
                landed = true;
                inMotion = false;
                if (state != 5 && GameState2.turnIndex == index && !fellOut) {
                    Service.getInstance().fallOut((short) x, (short) y);
                    fellOut = true;
                }
                falling = false;
            }
            destY = y;
        }
    }

    /**
     * Drag-to-aim charge. The pull is the pointer's distance from the gun point (x - 3, y - 12)
     * minus half the aim circle, capped at strength. With a 100 px circle, a pointer 60 px away
     * gives a pull of 10, and one 80 px or more away gives 30.
     */
    public final void aimByTouch() {
        int circleSize;
        if (circleImage != null) {
            circleSize = GameGraphics.getImageWidth(circleImage);
        } else {
            circleSize = 100;
        }
        int originX = x - 3;
        int originY = y - 12;
        // The fighter faces away from the pointer: a pointer left of the gun makes it face right.
        if (coreLG.GameCanvas.pointerX + Camera.x < originX) {
            direction = 0;
        } else {
            direction = 2;
        }
        int pointerWorldX = coreLG.GameCanvas.pointerX + Camera.x;
        int pointerWorldY = coreLG.GameCanvas.pointerY + Camera.y;
        int distance = (int) Math.sqrt((originX - pointerWorldX) * (originX - pointerWorldX)
                + (originY - pointerWorldY) * (originY - pointerWorldY));
        int pull;
        if ((pull = distance - (circleSize >> 1)) < 0) {
            pull = 0;
        }
        if (pull > strength) {
            pull = strength;
        }
        if (!isAimFrame()) {
            raisingGun = true;
        }
        if (shotFired) {
            return;
        }
        coreLG.GameCanvas.keyPressed[12] = false;
        coreLG.GameCanvas.keyPressed[13] = false;
        // The first tick with a pull above 1 enters charging (state 3), refreshes bulletType and
        // decides doubleShot. Power is first written on the next tick.
        if (state != 3 && pull > 1) {
            state = 3;
            updateBulletType();
            if (!itemUsed) {
                doubleShot = BulletInfo.canDoubleShot(bulletType);
            } else if (usedItem == 100) {
                doubleShot = BulletInfo.canDoubleShot(bulletType);
            } else if (itemAllowsDouble) {
                doubleShot = BulletInfo.canDoubleShot(bulletType);
            } else {
                doubleShot = false;
            }
            Display.log();
            return;
        }
        // Later ticks write the pull into power, or into power2 once the second shot of a double
        // is being aimed.
        if (!doubleShot) {
            power = pull;
            return;
        }
        if (!secondShot) {
            power = pull;
            return;
        }
        power2 = pull;
    }

    /**
     * Key or button charge, one step per tick while held, ignored while moving. Power first grows
     * from 0. Once it is above 1 the fighter enters charging (state 3), the turn timer stops and
     * doubleShot is decided; at powerStep 0.5 that happens on the fourth call.
     */
    private void chargePower() {
        if (state == 1) {
            return;
        }
        charging = true;
        if (!isAimFrame()) {
            raisingGun = true;
        }
        if (shotFired) {
            return;
        }
        coreLG.GameCanvas.keyPressed[12] = false;
        coreLG.GameCanvas.keyPressed[13] = false;
        if (state != 3 && power > 1.0F) {
            state = 3;
            updateBulletType();
            if (!itemUsed) {
                doubleShot = BulletInfo.canDoubleShot(bulletType);
            } else if (usedItem == 100) {
                doubleShot = BulletInfo.canDoubleShot(bulletType);
            } else if (itemAllowsDouble) {
                doubleShot = BulletInfo.canDoubleShot(bulletType);
            } else {
                doubleShot = false;
            }
            GameState2.turnTimer.stop();
            Display.log();
            return;
        }
        // Reaching strength fires automatically and sets fireLocked, which blocks both input
        // handlers.
        if (!doubleShot) {
            power += powerStep;
            if (power >= strength) {
                fire();
                if (BulletInfo.canDoubleShot(bulletType)) {
                    doubleShot = true;
                }
                DeviceInfo.onFire();
                fireLocked = true;
                return;
            }
        } else if (!secondShot) {
            power += powerStep;
            if (power >= strength) {
                secondShot = true;
                return;
            }
        } else {
            power2 += powerStep;
            if (power2 >= strength) {
                fire();
                secondShot = false;
                DeviceInfo.onFire();
                fireLocked = true;
            }
        }
    }

    /**
     * Called when the fire key or button is released. A single shot fires if the charge is above 1
     * in state 3; otherwise the charge is dropped. In a double shot the first release moves on to
     * the second charge, and the second release fires if power2 is above 1. Releasing outside
     * state 3 drops both charges.
     */
    public final void releasePower() {
        if (shotFired) {
            return;
        }
        if (!doubleShot) {
            if (power > 1.0F && state == 3) {
                state = 2;
                fire();
                GameState2.turnTimer.stop();
                DeviceInfo.onFire();
                return;
            }
            power = 0.0F;
            return;
        }
        if (state == 3) {
            if (!secondShot) {
                secondShot = true;
                return;
            }
            if (power2 > 1.0F) {
                state = 2;
                fire();
                GameState2.turnTimer.stop();
                secondShot = false;
                DeviceInfo.onFire();
                return;
            }
        } else {
            power = 0.0F;
            power2 = 0.0F;
        }
    }

    /**
     * Lobby flying step in dir (0 right, 1 up, 2 left, 3 down) at 3 px per call, with no move
     * budget. The avatar stays 10 px from the side edges and between the top and 50 px above the
     * bottom of the lobby map.
     */
    private void lobbyFlyMove(int dir) {
        Camera.reset();
        if (coreLG.GameCanvas.currentScreen == coreLG.GameCanvas.gameScreen && this == Game2.lobbyPlayer()) {
            coreLG.GameCanvas.gameScreen.idleTime = 0;
            GameState2.camera.follow(Game2.myIndex);
        }
        moveSpeed = 3;
        LobbyScreen.gameState.idleTimer = 0;
        // The nearest selectable player is refreshed on every step.
        Game2.lobbyPlayer().selectedIndex = LobbyScreen.findNearest();
        // With speedBoost set, an aiming pose is lowered first, and no step is taken while it
        // lowers.
        if (isAimFrame() && speedBoost && !loweringGun) {
            loweringGun = true;
            frameIdx = lowerGunFrames[0];
        }
        if (loweringGun) {
            updateSlope();
            return;
        }
        updateSlope();
        if (state != 3) {
            lastDirection = direction;
            if (dir == 2) {
                if (direction != 2) {
                    angle = 180 - angle;
                }
                direction = 2;
            } else if (dir == 0) {
                if (direction != 0) {
                    angle = 180 - angle;
                }
                direction = 0;
            }
        }
        // Idle, released and hurt states switch to moving.
        if (state == 0 || state == 2 || state == 8) {
            state = 1;
            animFrame = 4;
        }
        if (moveLocked) {
            return;
        }
        if (state == 1) {
            if (index == LobbyScreen.myIndex) {
                energy -= 10;
                if (energy < 125) {
                    energy = 125;
                }
            }
            if (!inMotion) {
                inMotion = true;
            }
            float speed = moveSpeed;
            if (dir == 2) {
                exactX -= speed;
            } else if (dir == 0) {
                exactX += speed;
            } else if (dir == 1) {
                y = (int) (y - speed);
            } else if (dir == 3) {
                y = (int) (y + speed);
            }
            if (exactX < 10.0F) {
                exactX = 10.0F;
            }
            if (exactX > LobbyMap.width - 10) {
                exactX = LobbyMap.width - 10;
            }
            if (y < 0) {
                y = 0;
            }
            if (y > LobbyMap.height - 50) {
                y = LobbyMap.height - 50;
            }
            x = (int) exactX;
            moveToX = x;
            moveToY = y;
        }
    }

    /**
     * Battle flying step in dir (0 right, 1 up, 2 left, 3 down). The local fighter pays 2 move
     * units per tick, plus 2 more while touch-moving, and stops once moveUsed reaches maxMove.
     * Steps clamped at an edge (10 px from the sides, 50 px above the bottom) are refunded, and
     * reaching the budget sends the position.
     */
    private void flyMove(int dir) {
        if (this == Game2.currentPlayer()) {
            coreLG.GameCanvas.gameScreen.idleTime = 0;
            GameState2.camera.follow(Game2.myIndex);
        }
        coreLG.GameCanvas.keyPressed[5] = false;
        GameState2.game.idleTimer = 0;
        if (loweringGun) {
            updateSlope();
            return;
        }
        updateSlope();
        if (state != 3) {
            lastDirection = direction;
            if (dir == 2) {
                if (direction != 2) {
                    angle = 180 - angle;
                }
                direction = 2;
            } else if (dir == 0) {
                if (direction != 0) {
                    angle = 180 - angle;
                }
                direction = 0;
            }
        }
        // In touch mode, a held arrow key cancels the step.
        if (coreLG.GameCanvas.touchMode && (coreLG.GameCanvas.keyHold[2] || coreLG.GameCanvas.keyHold[4]
                || coreLG.GameCanvas.keyHold[6] || coreLG.GameCanvas.keyHold[8])) {
            return;
        }
        if (state == 0 || state == 2 || state == 8) {
            state = 1;
            animFrame = 4;
        }
        if (moveLocked) {
            return;
        }
        if (state == 1) {
            if (index == GameState2.turnIndex) {
                energy -= 10;
                if (energy < 125) {
                    energy = 125;
                }
            }
            if (!inMotion) {
                inMotion = true;
            }
            float speed = moveSpeed;
            if (speedBoost) {
                speed = 4.0F;
            }
            // Speed: moveSpeed, or 4 with speedBoost, halved at high frame rate.
            if (DeviceInfo.isHighFps()) {
                speed /= 2.0F;
            }
            if (!isRemote) {
                if (moveUsed >= maxMove) {
                    return;
                }
                if (!moveCounted) {
                    moveCounted = true;
                    if (!DeviceInfo.isFreeMove()) {
                        moveUsed += 2.0F;
                    }
                }
                if (touchMoving && !DeviceInfo.isFreeMove()) {
                    moveUsed += 2.0F;
                }
            }
            if (dir == 2) {
                exactX -= speed;
            } else if (dir == 0) {
                exactX += speed;
            } else if (dir == 1) {
                y = (int) (y - speed);
            } else if (dir == 3) {
                y = (int) (y + speed);
            }
            if (exactX < 10.0F) {
                if (!DeviceInfo.isFreeMove()) {
                    moveUsed -= 2.0F;
                }
                exactX = 10.0F;
            }
            if (exactX > MapInfo.width - 10) {
                if (!DeviceInfo.isFreeMove()) {
                    moveUsed -= 2.0F;
                }
                exactX = MapInfo.width - 10;
            }
            if (y < 0) {
                if (!DeviceInfo.isFreeMove()) {
                    moveUsed -= 2.0F;
                }
                y = 0;
            }
            if (y > MapInfo.height - 50) {
                if (!DeviceInfo.isFreeMove()) {
                    moveUsed -= 2.0F;
                }
                y = MapInfo.height - 50;
            }
            x = (int) exactX;
            if (moveUsed >= maxMove) {
                Service.getInstance().move((short) x, (short) y);
                lastSentX = (short) x;
                return;
            }
        }
    }

    /**
     * Reads keys and pointer for the fighter whose turn it is. Key 4 moves left, 6 right, 2 and 8
     * aim (or fly up and down in flight), and 5 charges. Touch has move buttons at the bottom-left
     * and a fire button at the bottom-right. Nothing happens while a dialog is open, while the
     * camera mode is 0 or while fireLocked is set.
     */
    public final void handleInput() {
        if (Game2.currentPlayer() == null) {
            return;
        }
        if (fireLocked) {
            return;
        }
        if (coreLG.GameCanvas.dialog != null) {
            return;
        }
        if (Camera.mode == 0) {
            return;
        }
        // Local fighters act only while canShoot is set, unless GameState2.freeControl allows it.
        if (!isRemote && canShoot || GameState2.freeControl) {
            if (state != 5 && Game2.myIndex == GameState2.turnIndex) {
                // Flyers in flight move with all four arrows; standing flyers walk left and right
                // and aim with 2 and 8.
                if (isFlyer()) {
                    if (inFlight) {
                        moveCounted = false;
                        touchMoving = false;
                        if (coreLG.GameCanvas.keyHold[2] && !coreLG.GameCanvas.keyHold[8]) {
                            flyMove(1);
                        }
                        if (coreLG.GameCanvas.keyHold[8] && !coreLG.GameCanvas.keyHold[2]) {
                            flyMove(3);
                        }
                        if (coreLG.GameCanvas.keyHold[4] && !coreLG.GameCanvas.keyHold[6] && !coreLG.GameCanvas.keyHold[5]) {
                            flyMove(2);
                        }
                        if (coreLG.GameCanvas.keyHold[6] && !coreLG.GameCanvas.keyHold[4] && !coreLG.GameCanvas.keyHold[5]) {
                            flyMove(0);
                        }
                    } else {
                        if (coreLG.GameCanvas.keyHold[4] && !coreLG.GameCanvas.keyHold[6] && !coreLG.GameCanvas.keyHold[5]
                                && !coreLG.GameCanvas.keyHold[2] && !coreLG.GameCanvas.keyHold[8]) {
                            flyMove(2);
                        }
                        if (coreLG.GameCanvas.keyHold[6] && !coreLG.GameCanvas.keyHold[4] && !coreLG.GameCanvas.keyHold[5]
                                && !coreLG.GameCanvas.keyHold[2] && !coreLG.GameCanvas.keyHold[8]) {
                            flyMove(0);
                        }
                        // Key 2 raises the barrel on both sides: facing right the angle grows, and
                        // facing left it shrinks toward 90.
                        if (coreLG.GameCanvas.keyHold[2] && !coreLG.GameCanvas.keyHold[4] && !coreLG.GameCanvas.keyHold[6]) {
                            keyHoldTime++;
                            if (direction == 0) {
                                angleUp();
                            } else {
                                angleDown();
                            }
                        }
                        if (coreLG.GameCanvas.keyHold[8] && !coreLG.GameCanvas.keyHold[4] && !coreLG.GameCanvas.keyHold[6]) {
                            keyHoldTime++;
                            if (direction == 0) {
                                angleDown();
                            } else {
                                angleUp();
                            }
                        }
                    }
                } else {
                    if (coreLG.GameCanvas.keyHold[2] && !falling && !coreLG.GameCanvas.keyHold[4] && !coreLG.GameCanvas.keyHold[6]) {
                        keyHoldTime++;
                        if (direction == 0) {
                            angleUp();
                        } else {
                            angleDown();
                        }
                    }
                    if (coreLG.GameCanvas.keyHold[8] && !falling && !coreLG.GameCanvas.keyHold[4] && !coreLG.GameCanvas.keyHold[6]) {
                        keyHoldTime++;
                        if (direction == 0) {
                            angleDown();
                        } else {
                            angleUp();
                        }
                    }
                    // Walking needs exactly one horizontal key, no fire or vertical key, and
                    // ground under the feet.
                    if (coreLG.GameCanvas.keyHold[4] && !falling && !coreLG.GameCanvas.keyHold[6] && !coreLG.GameCanvas.keyHold[5]
                            && !coreLG.GameCanvas.keyHold[2] && !coreLG.GameCanvas.keyHold[8]) {
                        moveKeyUsed = true;
                        if (!isFlyer()) {
                            walk(2);
                        } else {
                            flyMove(2);
                            state = 0;
                        }
                    }
                    if (coreLG.GameCanvas.keyHold[6] && !falling && !coreLG.GameCanvas.keyHold[4] && !coreLG.GameCanvas.keyHold[5]
                            && !coreLG.GameCanvas.keyHold[2] && !coreLG.GameCanvas.keyHold[8]) {
                        moveKeyUsed = true;
                        if (!isFlyer()) {
                            walk(0);
                        } else {
                            flyMove(0);
                            state = 0;
                        }
                    }
                }
                if (coreLG.GameCanvas.keyReleased[2] || coreLG.GameCanvas.keyReleased[8]) {
                    keyHoldTime = 0;
                }
                // Charging needs all arrow keys up; in touch mode it is also skipped on the tick a
                // gesture finishes.
                if (!coreLG.GameCanvas.keyHold[4] && !coreLG.GameCanvas.keyHold[6] && !coreLG.GameCanvas.keyHold[2]
                        && !coreLG.GameCanvas.keyHold[8] && (!coreLG.GameCanvas.touchMode || !coreLG.GameCanvas.touchDone)) {
                    if (isFlyer()) {
                        if (!inFlight && !shotFired && coreLG.GameCanvas.keyHold[5] && !coreLG.GameCanvas.keyHold[4]
                                && !coreLG.GameCanvas.keyHold[6]) {
                            chargePower();
                            GameState2.game.idleTimer = 0;
                        }
                        // Pressing fire in flight (keys only) ends the flight so a later press can
                        // charge, and consumes the key.
                        if (inFlight && !coreLG.GameCanvas.touchMode && coreLG.GameCanvas.keyPressed[5]) {
                            inFlight = false;
                            coreLG.GameCanvas.keyPressed[5] = false;
                            coreLG.GameCanvas.keyHold[5] = false;
                        }
                    } else if (!shotFired && coreLG.GameCanvas.keyHold[5] && !falling && !coreLG.GameCanvas.keyHold[4]
                            && !coreLG.GameCanvas.keyHold[6] && !coreLG.GameCanvas.keyHold[2] && !coreLG.GameCanvas.keyHold[8]) {
                        chargePower();
                        GameState2.game.idleTimer = 0;
                    }
                }
                // Ending a walk: when the key for the current direction is released, or the
                // pointer is released in touch mode, the fighter goes idle and reports x if it
                // changed.
                if (state == 1) {
                    if (!isFlyer() && (!coreLG.GameCanvas.touchMode
                            && (!coreLG.GameCanvas.keyHold[4] && direction == 2 || !coreLG.GameCanvas.keyHold[6] && direction == 0)
                            || coreLG.GameCanvas.touchMode && coreLG.GameCanvas.pointerReleased && !coreLG.GameCanvas.pointerDown)) {
                        Display.log();
                        state = 0;
                        if (!isAimFrame()) {
                            frameIdx = 7;
                        } else {
                            updateAimFrame();
                        }
                        if (lastSentX != x && !coreLG.GameCanvas.pointerDown) {
                            Service.getInstance().move((short) x, (short) y);
                        }
                        lastSentX = (short) x;
                    }
                    // A flyer using keys stops when the horizontal key for its facing and both
                    // vertical keys are up, and reports x and y while budget remains.
                    if (isFlyer() && !coreLG.GameCanvas.touchMode
                            && (!coreLG.GameCanvas.keyHold[4] && direction == 2 && !coreLG.GameCanvas.keyHold[2] && !coreLG.GameCanvas.keyHold[8]
                                    || !coreLG.GameCanvas.keyHold[6] && direction == 0 && !coreLG.GameCanvas.keyHold[2]
                                            && !coreLG.GameCanvas.keyHold[8])) {
                        state = 0;
                        if (!isAimFrame()) {
                            frameIdx = 7;
                        } else {
                            updateAimFrame();
                        }
                        if ((lastSentX != x || lastSentY != y) && !coreLG.GameCanvas.pointerDown && moveUsed < maxMove) {
                            Service.getInstance().move((short) x, (short) y);
                        }
                        lastSentX = (short) x;
                        lastSentY = (short) y;
                    }
                }
                // A press of 2 or 8 that is no longer held clears all key state and the hold
                // timer.
                if (!isFlyer()) {
                    if ((coreLG.GameCanvas.keyPressed[2] || coreLG.GameCanvas.keyPressed[8]) && !coreLG.GameCanvas.keyHold[2]
                            && !coreLG.GameCanvas.keyHold[8]) {
                        coreLG.GameCanvas.clearKeys();
                        keyHoldTime = 0;
                    }
                } else if (!inFlight && (coreLG.GameCanvas.keyPressed[2] || coreLG.GameCanvas.keyPressed[8])
                        && !coreLG.GameCanvas.keyHold[2] && !coreLG.GameCanvas.keyHold[8]) {
                    coreLG.GameCanvas.clearKeys();
                    keyHoldTime = 0;
                }
            }
            // A finished touch gesture ends any button-driven move and releases a charge.
            if (coreLG.GameCanvas.touchDone) {
                if (moveKeyUsed) {
                    state = 0;
                    moveKeyUsed = false;
                    updateAimFrame();
                    if (lastSentX != x && !coreLG.GameCanvas.pointerDown) {
                        Service.getInstance().move((short) x, (short) y);
                    }
                    lastSentX = (short) x;
                }
                if (charging) {
                    charging = false;
                    releasePower();
                }
                coreLG.GameCanvas.touchDone = false;
            }
            // Pointer release: with touch aiming it fires only if the needed charges are above
            // zero. It also ends a button move and resets the touch action.
            if (coreLG.GameCanvas.pointerReleased && (charging || busyAnim || moveKeyUsed || forcePowerBar)) {
                forcePowerBar = false;
                busyAnim = false;
                if (charging) {
                    charging = false;
                    if (!touchAimMode || (doubleShot ? power > 0.0F && power2 > 0.0F : power > 0.0F)) {
                        releasePower();
                    }
                }
                if (moveKeyUsed) {
                    state = 0;
                    moveKeyUsed = false;
                    updateAimFrame();
                    if (lastSentX != x && !coreLG.GameCanvas.pointerDown && moveUsed < maxMove) {
                        Service.getInstance().move((short) x, (short) y);
                    }
                    lastSentX = (short) x;
                }
                GameState2.touchAction = -1;
                touchFrames = 0;
                coreLG.GameCanvas.pointerReleased = false;
            }
            if (!coreLG.GameCanvas.touchMode) {
                return;
            }
            if (Camera.mode == 0) {
                return;
            }
            if (Game2.isMyTurn()) {
                if (coreLG.GameCanvas.pointerDown) {
                    touchFrames++;
                    // The fire button (40 x 34 at the bottom-right) starts charging only if it is
                    // pressed on the first tick of the touch.
                    if (touchFrames == 1 && coreLG.GameCanvas.isPointerIn(DeviceInfo.width - 40, DeviceInfo.height - 34, 40, 34)) {
                        charging = true;
                        GameState2.touchAction = 4;
                    }
                    // Move buttons: the leftmost 35 px of the bottom 34 px move left, and the next
                    // 35 px move right.
                    if (coreLG.GameCanvas.isPointerIn(0, coreLG.GameCanvas.height - 50, coreLG.GameCanvas.width, 50)) {
                        if (Game2.isMyTurn()) {
                            if (coreLG.GameCanvas.isPointerIn(0, DeviceInfo.height - 34, 35, 34)) {
                                touchMoving = true;
                                moveKeyUsed = true;
                                GameState2.touchAction = 5;
                                if (!isFlyer()) {
                                    walk(2);
                                } else {
                                    flyMove(2);
                                }
                            } else if (coreLG.GameCanvas.isPointerIn(35, DeviceInfo.height - 34, 35, 34)) {
                                touchMoving = true;
                                moveKeyUsed = true;
                                GameState2.touchAction = 6;
                                if (!isFlyer()) {
                                    walk(0);
                                } else {
                                    flyMove(0);
                                }
                            } else {
                                touchMoving = false;
                            }
                        }
                    }
                }
                // Holding the fire button charges each tick. Sliding off it while charging stops
                // the charge and marks the pointer as released and up.
                if (coreLG.GameCanvas.pointerDown && !busyAnim && !shotFired) {
                    if (Game2.isMyTurn() && !touchAimMode) {
                        if (isFlyer()) {
                            if (coreLG.GameCanvas.isPointerIn(DeviceInfo.width - 40, DeviceInfo.height - 34, 40, 34)) {
                                chargePower();
                                GameState2.game.idleTimer = 0;
                                return;
                            }
                            if (charging) {
                                charging = false;
                                coreLG.GameCanvas.pointerReleased = true;
                                coreLG.GameCanvas.pointerClicked = true;
                                coreLG.GameCanvas.pointerDown = false;
                                return;
                            }
                        } else {
                            if (coreLG.GameCanvas.isPointerIn(DeviceInfo.width - 40, DeviceInfo.height - 34, 40, 34) && !falling) {
                                chargePower();
                                GameState2.game.idleTimer = 0;
                                return;
                            }
                            if (charging) {
                                charging = false;
                                coreLG.GameCanvas.pointerReleased = true;
                                coreLG.GameCanvas.pointerClicked = true;
                                coreLG.GameCanvas.pointerDown = false;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Lobby counterpart of handleInput. It moves with walk or flight steps, reports positions with
     * moveLobby, cycles the selected player with key 13, and opens the NPC or player menu with key
     * 5 or the bottom-right button.
     */
    public final void handleLobbyInput() {
        if (fireLocked) {
            return;
        }
        if (coreLG.GameCanvas.dialog != null) {
            return;
        }
        if (Camera.mode == 0) {
            return;
        }
        if (state != 5) {
            if (isFlyer()) {
                moveCounted = false;
                touchMoving = false;
                if (coreLG.GameCanvas.keyHold[2] && !coreLG.GameCanvas.keyHold[8]) {
                    moveKeyUsed = true;
                    lobbyFlyMove(1);
                }
                if (coreLG.GameCanvas.keyHold[8] && !coreLG.GameCanvas.keyHold[2]) {
                    moveKeyUsed = true;
                    lobbyFlyMove(3);
                }
                if (coreLG.GameCanvas.keyHold[4] && !coreLG.GameCanvas.keyHold[6] && !coreLG.GameCanvas.keyHold[5]) {
                    moveKeyUsed = true;
                    lobbyFlyMove(2);
                }
                if (coreLG.GameCanvas.keyHold[6] && !coreLG.GameCanvas.keyHold[4] && !coreLG.GameCanvas.keyHold[5]) {
                    moveKeyUsed = true;
                    lobbyFlyMove(0);
                }
            } else {
                // Ground avatars walk here with keys 4 and 6; unlike in battle, a held key 2 does
                // not block the step.
                if (coreLG.GameCanvas.keyHold[4] && !coreLG.GameCanvas.keyHold[6] && !coreLG.GameCanvas.keyHold[5]
                        && !coreLG.GameCanvas.keyHold[8]) {
                    moveKeyUsed = true;
                    if (!isFlyer()) {
                        lobbyWalk(2);
                    } else {
                        lobbyFlyMove(2);
                    }
                }
                if (coreLG.GameCanvas.keyHold[6] && !coreLG.GameCanvas.keyHold[4] && !coreLG.GameCanvas.keyHold[5]
                        && !coreLG.GameCanvas.keyHold[8]) {
                    moveKeyUsed = true;
                    if (!isFlyer()) {
                        lobbyWalk(0);
                    } else {
                        lobbyFlyMove(0);
                    }
                }
            }
            if (coreLG.GameCanvas.keyReleased[2] || coreLG.GameCanvas.keyReleased[8]) {
                keyHoldTime = 0;
            }
            if (state == 1) {
                if (!isFlyer() && (!coreLG.GameCanvas.touchMode
                        && (!coreLG.GameCanvas.keyHold[4] && direction == 2 || !coreLG.GameCanvas.keyHold[6] && direction == 0)
                        || coreLG.GameCanvas.touchMode && coreLG.GameCanvas.pointerReleased && !coreLG.GameCanvas.pointerDown)) {
                    Display.log();
                    state = 0;
                    if (!isAimFrame()) {
                        frameIdx = 7;
                    } else {
                        updateAimFrame();
                    }
                    if (lastSentX != x && !coreLG.GameCanvas.pointerDown) {
                        Service.getInstance().moveLobby((short) x, (short) y);
                    }
                    lastSentX = (short) x;
                }
                if (isFlyer() && !coreLG.GameCanvas.touchMode
                        && (!coreLG.GameCanvas.keyHold[4] && direction == 2 && !coreLG.GameCanvas.keyHold[2] && !coreLG.GameCanvas.keyHold[8]
                                || !coreLG.GameCanvas.keyHold[6] && direction == 0 && !coreLG.GameCanvas.keyHold[2]
                                        && !coreLG.GameCanvas.keyHold[8])) {
                    state = 0;
                    if (!isAimFrame()) {
                        frameIdx = 7;
                    } else {
                        updateAimFrame();
                    }
                    if ((lastSentX != x || lastSentY != y) && !coreLG.GameCanvas.pointerDown) {
                        Service.getInstance().moveLobby((short) x, (short) y);
                    }
                    lastSentX = (short) x;
                    lastSentY = (short) y;
                }
            }
            if (!isFlyer()) {
                if ((coreLG.GameCanvas.keyPressed[2] || coreLG.GameCanvas.keyPressed[8]) && !coreLG.GameCanvas.keyHold[2]
                        && !coreLG.GameCanvas.keyHold[8]) {
                    coreLG.GameCanvas.clearKeys();
                    keyHoldTime = 0;
                }
            } else if (!inFlight && (coreLG.GameCanvas.keyPressed[2] || coreLG.GameCanvas.keyPressed[8])
                    && !coreLG.GameCanvas.keyHold[2] && !coreLG.GameCanvas.keyHold[8]) {
                coreLG.GameCanvas.clearKeys();
                keyHoldTime = 0;
            }
        }
        if (coreLG.GameCanvas.touchDone) {
            if (moveKeyUsed) {
                state = 0;
                moveKeyUsed = false;
                updateAimFrame();
                if (!isFlyer()) {
                    if (lastSentX != x && !coreLG.GameCanvas.pointerDown) {
                        Service.getInstance().moveLobby((short) x, (short) y);
                        lastSentX = (short) x;
                    } else {
                        lastSentX = (short) x;
                    }
                } else {
                    if ((lastSentX != x || lastSentY != y) && !coreLG.GameCanvas.pointerDown) {
                        Service.getInstance().moveLobby((short) x, (short) y);
                    }
                    lastSentX = (short) x;
                    lastSentY = (short) y;
                }
            }
            if (charging) {
                charging = false;
            }
            coreLG.GameCanvas.touchDone = false;
        }
        if (coreLG.GameCanvas.pointerReleased && moveKeyUsed) {
            busyAnim = false;
            if (moveKeyUsed) {
                state = 0;
                moveKeyUsed = false;
                updateAimFrame();
                if (lastSentX != x && !coreLG.GameCanvas.pointerDown) {
                    Service.getInstance().moveLobby((short) x, (short) y);
                }
                lastSentX = (short) x;
            }
            LobbyScreen.touchAction = -1;
            touchFrames = 0;
            coreLG.GameCanvas.pointerReleased = false;
        }
        // nextTarget returns -1 when there is no other target, which leaves the selection
        // unchanged.
        if (coreLG.GameCanvas.keyPressed[13]) {
            int next;
            if ((next = LobbyScreen.nextTarget(selectedIndex)) != -1) {
                selectedIndex = next;
            }
        }
        if (coreLG.GameCanvas.keyPressed[5]) {
            openNpcMenu();
            coreLG.GameCanvas.menu.selected = 0;
            menuOpened = true;
        }
        if (!coreLG.GameCanvas.touchMode) {
            return;
        }
        if (Camera.mode == 0) {
            return;
        }
        if (coreLG.GameCanvas.pointerDown) {
            touchFrames++;
            if (coreLG.GameCanvas.isPointerIn(0, coreLG.GameCanvas.height - 50, coreLG.GameCanvas.width, 50)) {
                if (coreLG.GameCanvas.isPointerIn(0, DeviceInfo.height - 34, 35, 34)) {
                    touchMoving = true;
                    moveKeyUsed = true;
                    LobbyScreen.touchAction = 5;
                    Camera.reset();
                    if (!isFlyer()) {
                        lobbyWalk(2);
                    } else {
                        lobbyFlyMove(2);
                    }
                } else if (coreLG.GameCanvas.isPointerIn(35, DeviceInfo.height - 34, 35, 34)) {
                    touchMoving = true;
                    moveKeyUsed = true;
                    LobbyScreen.touchAction = 6;
                    Camera.reset();
                    if (!isFlyer()) {
                        lobbyWalk(0);
                    } else {
                        lobbyFlyMove(0);
                    }
                } else {
                    touchMoving = false;
                }
            }
        }
        // Pressing the bottom-right button only marks touch action 4; the menu opens when the
        // pointer is released over the button.
        if (coreLG.GameCanvas.pointerDown) {
            if (isFlyer()) {
                if (coreLG.GameCanvas.isPointerIn(DeviceInfo.width - 40, DeviceInfo.height - 34, 40, 34)) {
                    LobbyScreen.touchAction = 4;
                }
            } else if (coreLG.GameCanvas.isPointerIn(DeviceInfo.width - 40, DeviceInfo.height - 34, 40, 34) && !falling) {
                LobbyScreen.touchAction = 4;
            }
        }
        if (coreLG.GameCanvas.pointerReleased) {
            if (isFlyer()) {
                if (coreLG.GameCanvas.isPointerIn(DeviceInfo.width - 40, DeviceInfo.height - 34, 40, 34)) {
                    openNpcMenu();
                    LobbyScreen.touchAction = -1;
                    coreLG.GameCanvas.pointerReleased = false;
                    return;
                }
            } else if (coreLG.GameCanvas.isPointerIn(DeviceInfo.width - 40, DeviceInfo.height - 34, 40, 34) && !falling) {
                openNpcMenu();
                LobbyScreen.touchAction = -1;
                coreLG.GameCanvas.pointerReleased = false;
            }
        }
    }

    /**
     * Opens the context menu for the lobby player's selection. Without a nearby NPC it offers four
     * commands (ids 6, 7, 9 and 10) aimed at the selected player, never at the player's own
     * avatar. Next to an NPC both turn to face each other and the NPC's type picks the menu; types
     * other than 0, 1 and 2 are sent to the server as an NPC action.
     */
    public static void openNpcMenu() {
        if (Game2.lobbyPlayer().selectedIndex == -1) {
            return;
        }
        if (Game2.lobbyPlayer().nearNpc == null) {
            if (Game2.lobbyPlayers[Game2.lobbyPlayer().selectedIndex] != null && !coreLG.GameCanvas.menu.isShowing
                    && !Game2.lobbyPlayers[Game2.lobbyPlayer().selectedIndex].isMine) {
                ChatBubble.current = null;
                ItemList menu = new ItemList("menu rpg");
                menu.addElement(new Command("Giao d\u1ecbch", coreLG.GameCanvas.lobbyScreen, 6, Game2.lobbyPlayers[Game2.lobbyPlayer().selectedIndex]));
                menu.addElement(new Command("Th\u00e1ch \u0111\u1ea5u", coreLG.GameCanvas.lobbyScreen, 7, Game2.lobbyPlayers[Game2.lobbyPlayer().selectedIndex]));
                menu.addElement(new Command("Xem th\u00f4ng tin", coreLG.GameCanvas.lobbyScreen, 9, Game2.lobbyPlayers[Game2.lobbyPlayer().selectedIndex]));
                menu.addElement(new Command("K\u1ebft b\u1ea1n", coreLG.GameCanvas.lobbyScreen, 10, Game2.lobbyPlayers[Game2.lobbyPlayer().selectedIndex]));
                coreLG.GameCanvas.menu.show(menu);
                return;
            }
        } else {
            // The NPC turns to face the player and the player turns to face the NPC.
            if (Game2.lobbyPlayer().nearNpc.x < Game2.lobbyPlayer().x) {
                Game2.lobbyPlayer().nearNpc.direction = 0;
                Fighter me = Game2.lobbyPlayer();
                Game2.lobbyPlayer().lastDirection = 2;
                me.direction = 2;
            } else {
                Game2.lobbyPlayer().nearNpc.direction = 2;
                Fighter me = Game2.lobbyPlayer();
                Game2.lobbyPlayer().lastDirection = 0;
                me.direction = 0;
            }
            // Types 0 and 1 each show four commands with a chat bubble 50 px above the NPC, but
            // only when no menu is already showing.
            if (Game2.lobbyPlayer().nearNpc.type == 0) {
                ItemList menu = new ItemList("menu");
                menu.addElement(new Command("Qu\u00e2n d\u1ee5ng", coreLG.GameCanvas.lobbyScreen, 11, null));
                menu.addElement(new Command("Qu\u00e2n trang", coreLG.GameCanvas.lobbyScreen, 12, null));
                menu.addElement(new Command("N\u00e2ng c\u1ea5p", coreLG.GameCanvas.lobbyScreen, 21, null));
                menu.addElement(new Command("Gh\u00e9p ng\u1ecdc", coreLG.GameCanvas.lobbyScreen, 22, null));
                if (!coreLG.GameCanvas.menu.isShowing) {
                    coreLG.GameCanvas.menu.show(menu);
                    ChatBubble.show(Game2.lobbyPlayer().nearNpc.id, "\u0110\u1ed3ng ch\u00ed c\u1ea7n g\u00ec kh\u00f4ng?", 100000,
                            Game2.lobbyPlayer().nearNpc.x, Game2.lobbyPlayer().nearNpc.y - 50);
                    return;
                }
            } else if (Game2.lobbyPlayer().nearNpc.type == 1) {
                ItemList menu = new ItemList("menu");
                menu.addElement(new Command("Bi\u1ec7t \u0111\u1ed9i", coreLG.GameCanvas.lobbyScreen, 15, null));
                menu.addElement(new Command("B\u1ea1n b\u00e8", coreLG.GameCanvas.lobbyScreen, 16, null));
                menu.addElement(new Command("X\u1ebfp h\u1ea1ng", coreLG.GameCanvas.lobbyScreen, 17, null));
                menu.addElement(new Command("Th\u00e0nh t\u00edch", coreLG.GameCanvas.lobbyScreen, 18, null));
                if (!coreLG.GameCanvas.menu.isShowing) {
                    coreLG.GameCanvas.menu.show(menu);
                    ChatBubble.show(Game2.lobbyPlayer().nearNpc.id, "\u0110\u1ed3ng ch\u00ed c\u1ea7n t\u00ecm th\u00f4ng tin g\u00ec?", 100000,
                            Game2.lobbyPlayer().nearNpc.x, Game2.lobbyPlayer().nearNpc.y - 50);
                    return;
                }
            } else {
                if (Game2.lobbyPlayer().nearNpc.type == 2) {
                    ItemList menu = new ItemList("menu");
                    boolean loggedIn;
                    // When the value stored under armyUser is missing or empty, the registration
                    // command (id 31) comes first.
                    if (Storage.load("armyUser") == null) {
                        loggedIn = false;
                    } else if (Storage.load("armyUser").equals("")) {
                        loggedIn = false;
                    } else {
                        loggedIn = true;
                    }
                    if (!loggedIn) {
                        menu.addElement(new Command(Texts.registerLabel(), coreLG.GameCanvas.lobbyScreen, 31, null));
                    }
                    menu.addElement(new Command("Luy\u1ec7n t\u1eadp", coreLG.GameCanvas.lobbyScreen, 20, null));
                    boolean needsRepair = false;
                    // Repair (id 30) is offered if any item in the weapon, armor, extra or
                    // accessory lists is below 90 durability; the scan stops at the first such
                    // item.
                    for (int group = 0; group < 4; group++) {
                        EquipItem[] items;
                        switch (group) {
                            case 0:
                                items = Fighter.weaponItems;
                                break;
                            case 1:
                                items = armorItems;
                                break;
                            case 2:
                                items = extraItems;
                                break;
                            default:
                                items = accessoryItems;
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
                        menu.addElement(new Command("S\u1eeda t\u1ea5t c\u1ea3 1 ng\u1ecdc", coreLG.GameCanvas.lobbyScreen, 30, null));
                    }
                    // Top-up commands 13 and 14 appear only when the current server's option list
                    // has exactly 4 entries.
                    if (ServerConfig.smsOptions[ServerConfig.serverIndex].length == 4) {
                        menu.addElement(new Command("N\u1ea1p v\u00e0ng", coreLG.GameCanvas.lobbyScreen, 13, null));
                        menu.addElement(new Command("N\u1ea1p ng\u1ecdc", coreLG.GameCanvas.lobbyScreen, 14, null));
                    }
                    if (!coreLG.GameCanvas.menu.isShowing) {
                        coreLG.GameCanvas.menu.show(menu);
                        ChatBubble.show(Game2.lobbyPlayer().nearNpc.id, "Ch\u00fang ta \u0111ang c\u1ea7n vi\u1ec7n binh!", 100000,
                                Game2.lobbyPlayer().nearNpc.x, Game2.lobbyPlayer().nearNpc.y - 50);
                        return;
                    }
                    return;
                }
                Service.getInstance().npcAction(Game2.lobbyPlayer().nearNpc.type);
            }
        }
    }

    /**
     * Lobby walking at 4 px per step with speedBoost on, moving only onto tiles that are not
     * blocked. A tile under the feet without bit 4 set starts a fall, which updateLobby ends on
     * the next tile that has it.
     */
    private void lobbyWalk(int dir) {
        Game2.lobbyPlayer().selectedIndex = LobbyScreen.findNearest();
        moveSpeed = 4;
        speedBoost = true;
        if (isAimFrame() && speedBoost && !loweringGun) {
            loweringGun = true;
            frameIdx = lowerGunFrames[0];
        }
        updateSlope();
        // State 10 also moves but is not replaced by state 1.
        if (state != 10 && (state == 0 || state == 2 || state == 8)) {
            state = 1;
            animFrame = 4;
        }
        if (state != 3) {
            lastDirection = direction;
            if (dir == 2) {
                if (direction != 2) {
                    angle = 180 - angle;
                }
                direction = 2;
            } else if (dir == 0) {
                if (direction != 0) {
                    angle = 180 - angle;
                }
                direction = 0;
            }
        }
        if (state == 1 || state == 10) {
            if (index == GameState2.turnIndex) {
                energy -= 10;
                if (energy < 125) {
                    energy = 125;
                }
            }
            if (!inMotion) {
                inMotion = true;
            }
            float speed = moveSpeed;
            if (state == 1) {
                if (speedBoost) {
                    animWalk();
                } else {
                    animFly();
                }
                stepWalk();
            }
            if (dir == 2) {
                if (!LobbyScreen.map.isBlocked((int) (x - speed), y)) {
                    x = (int) (x - speed);
                }
            } else if (dir == 0 && !LobbyScreen.map.isBlocked((int) (x + speed), y)) {
                x = (int) (x + speed);
            }
            exactX = x;
            if ((LobbyScreen.map.getTile(x, y) & 4) != 4) {
                falling = true;
            }
        }
    }

    /**
     * Lobby avatar: selection arrow, HP bar, name, optional title, then the body. While selected,
     * the name moves up to y - 77 to clear the arrow drawn at y - 60.
     */
    public final void paintLobby(GameGraphics g) {
        boolean selectedByMe = false;
        if (Game2.lobbyPlayer() != null && Game2.lobbyPlayer().target != null && Game2.lobbyPlayer().selectedIndex != -1
                && Game2.lobbyPlayer().selectedIndex == index) {
            selectedByMe = true;
            g.drawImage(GameState2.selectImage, x, y - 60 + Game2.arrowBounce, 3);
        }
        paintHpBar(g);
        GameFont font = isMine ? GameFont.normal : GameFont.highlight;
        if (name != null) {
            if (selectedByMe) {
                font.drawString(g, name, x, y - 77, 2, GameFont.outline);
            } else {
                font.drawString(g, name, x, y - 50, 2, GameFont.outline);
            }
        }
        if (showTitle) {
            GameFont.title.drawString(g, Texts.titleText(), x, y - 60, 2);
        }
        paintBody(g, (float) x, (float) y);
    }

    /**
     * Per-tick lobby driver. It drops avatars onto tiles, walks remote avatars toward destX, and
     * moves flying avatars toward moveToX/moveToY at 3 px per tick.
     */
    public final void updateLobby() {
        if (liftSpeed > 0) {
            liftSpeed--;
        }
        switch (state) {
            case 0:
                animStand();
                break;
            default:
                break;
        }
        // Fall speed grows by 1 per tick up to 20, and liftSpeed is subtracted from it.
        if (falling) {
            fallSpeed++;
            if (fallSpeed > 20) {
                fallSpeed = 20;
            }
            int nextY = y + fallSpeed - liftSpeed;
            if ((LobbyScreen.map.getTile(x, nextY) & 4) == 4) {
                // Landing snaps y down to a multiple of 24: nextY 100 becomes 96.
                y = nextY - nextY % 24;
                state = 0;
                fallSpeed = 0;
                falling = false;
                lastSentY = (short) y;
            } else {
                y = nextY;
            }
        }
        if (isRemote && !isFlyer() && !isBoss) {
            if ((Display.abs(destX - x) == 0 && !speedBoost || Display.abs(x - destX) <= 2 && speedBoost)
                    && (Display.abs(destY - y) == 0 && !speedBoost || Display.abs(destY - y) <= 2 && speedBoost)
                    && (waitingArrive || state == 1 || state == 0)) {
                state = 0;
                animStand();
            }
            // Within 6 px the remote avatar jumps to destX, facing toward it; setPosition also
            // starts a fall to settle it on the floor.
            if (Math.abs(destX - x) < 6) {
                if (destX < x) {
                    direction = 2;
                } else {
                    direction = 0;
                }
                x = destX;
                state = 0;
                setPosition(x, y);
            } else if (destX < x && !falling) {
                lobbyWalk(2);
            } else if (destX > x && !falling) {
                lobbyWalk(0);
            }
            if (destX == x && destY != y && state == 0 && !falling) {
                y = destY;
            }
        }
        if (state == 1 || flyingIn) {
            if (!isFlyer()) {
                if ((Display.abs(x - moveToX) == 0 && !speedBoost || Display.abs(x - moveToX) <= 2 && speedBoost)
                        && (Display.abs(y - moveToY) == 0 && !speedBoost || Display.abs(y - moveToY) <= 2 && speedBoost)
                        && waitingArrive) {
                    waitingArrive = false;
                    state = 0;
                    new StringBuffer("DA TOI NOI DA TOI NOI DA TOI NOI x= ").append(x).append("y = ").append(y);
                    Display.log();
                    return;
                }
            } else if (coreLG.GameCanvas.touchMode && LobbyScreen.touchAction != 5 && LobbyScreen.touchAction != 6 && !touchMoving
                    && !coreLG.GameCanvas.keyHold[2] && !coreLG.GameCanvas.keyHold[4] && !coreLG.GameCanvas.keyHold[6]
                    && !coreLG.GameCanvas.keyHold[8] || isRemote) {
                if (isMine) {
                    Game2.lobbyPlayer().selectedIndex = LobbyScreen.findNearest();
                }
                moveSpeed = 3;
                float speed = moveSpeed;
                moveCounted = false;
                if (Math.abs(moveToX - exactX) <= speed) {
                    exactX = moveToX;
                } else if (moveToX - exactX > speed) {
                    exactX += speed;
                    face(0);
                    inFlight = true;
                } else if (moveToX - exactX < speed) {
                    exactX -= speed;
                    face(2);
                    inFlight = true;
                }
                if (Math.abs(moveToY - y) <= speed) {
                    y = moveToY;
                    destY = y;
                } else if (moveToY - y > speed) {
                    y = (int) (y + speed);
                    destY = y;
                    face(direction);
                    inFlight = true;
                } else if (moveToY - y < speed) {
                    face(direction);
                    destY = y;
                    y = (int) (y - speed);
                    inFlight = true;
                }
                // Target and last-sent positions follow every step, so neither remote catch-up nor
                // reporting acts on this move.
                x = (int) exactX;
                destX = x;
                lastSentX = (short) x;
                destY = y;
                lastSentY = (short) y;
                if (x == moveToX && y == moveToY && !moveLocked) {
                    moveToX = x;
                    moveToY = y;
                    if (isMine) {
                        Service.getInstance().moveLobby((short) Game2.lobbyPlayer().moveToX, (short) Game2.lobbyPlayer().moveToY);
                    }
                    state = 0;
                }
            }
        }
    }

    /**
     * Sends the current shot. Normal shots use the bullet type held before the refresh here;
     * chargePower and aimByTouch already refreshed it on entering state 3. Item 2 doubles the shot
     * count to 2, and most other items replace the bullet with a fixed id. The item is used up and
     * both charges are cleared.
     */
    private void fire() {
        canShoot = false;
        shotFired = true;
        shotCount = 1;
        hasShot = true;
        new StringBuffer("itemUsed: ").append(itemUsed);
        Display.log();
        new StringBuffer("GUN= ").append(gunType).append(" + bulletType=").append(this.bulletType);
        Display.log();
        byte previousBullet = this.bulletType;
        updateBulletType();
        if (usedItem == 2) {
            shotCount <<= 1;
            usedItem = -1;
            sendShot(previousBullet, shotCount);
        } else if (usedItem == 1) {
            usedItem = -1;
            sendShot((byte) 5, (byte) 1);
        } else if (usedItem == 8) {
            usedItem = -1;
            sendShot((byte) 4, (byte) 1);
        } else if (usedItem == 11) {
            usedItem = -1;
            sendShot((byte) 16, (byte) 1);
        } else if (usedItem == 6) {
            usedItem = -1;
            sendShot((byte) 6, (byte) 1);
        } else if (usedItem == 7) {
            usedItem = -1;
            sendShot((byte) 7, (byte) 1);
        } else if (usedItem == 8) {
            usedItem = -1;
            sendShot((byte) 4, (byte) 1);
        } else if (usedItem == 9) {
            usedItem = -1;
            sendShot((byte) 8, (byte) 1);
        } else if (usedItem == 30) {
            usedItem = -1;
            sendShot((byte) 56, (byte) 1);
        } else if (usedItem == 16) {
            usedItem = -1;
            sendShot((byte) 14, (byte) 1);
        } else if (usedItem == 17) {
            usedItem = -1;
            sendShot((byte) 13, (byte) 1);
        } else if (usedItem == 18) {
            usedItem = -1;
            sendShot((byte) 22, (byte) 1);
        } else if (usedItem == 19) {
            usedItem = -1;
            sendShot((byte) 26, (byte) 1);
        } else if (usedItem == 20) {
            usedItem = -1;
            sendShot((byte) 25, (byte) 1);
        } else if (usedItem == 21) {
            usedItem = -1;
            sendShot((byte) 23, (byte) 1);
        } else if (usedItem == 22) {
            usedItem = -1;
            sendShot((byte) 28, (byte) 1);
        } else if (usedItem == 23) {
            usedItem = -1;
            sendShot((byte) 30, (byte) 1);
        } else if (usedItem == 24) {
            usedItem = -1;
            sendShot((byte) 50, (byte) 1);
        } else if (usedItem == 25) {
            usedItem = -1;
            sendShot((byte) 51, (byte) 1);
        } else if (usedItem == 26) {
            usedItem = -1;
            sendShot((byte) 52, (byte) 1);
        } else if (usedItem == 27) {
            usedItem = -1;
            sendShot((byte) 53, (byte) 1);
        } else if (usedItem == 28) {
            usedItem = -1;
            sendShot((byte) 54, (byte) 1);
        } else if (usedItem == 29) {
            usedItem = -1;
            sendShot((byte) 55, (byte) 1);
        } else if (usedItem == 31) {
            usedItem = -1;
            sendShot((byte) 57, (byte) 1);
        } else if (usedItem == 42) {
            usedItem = -1;
            sendShot((byte) 58, (byte) 1);
        } else {
            sendShot(previousBullet, shotCount);
        }
        Display.log();
        power = 0.0F;
        power2 = 0.0F;
        GameState2.touchAction = -1;
    }

    /**
     * Applies a shot reported by the server. It snaps the shooter to the shot position, stores the
     * wind and bullet, hands the paths to GameState2.shots, and enters state 4 with a 10-tick
     * recoil pose.
     */
    public final void onShoot(byte shotId, byte shooter, short shotX, short shotY, byte shotBullet, short[][] pathX,
            short[][] pathY, byte count, byte force, short shotAngle, short[][] hitX, short[][] hitY, int shotWindX,
            int shotWindY) {
        if (shooter == Game2.currentPlayer().userId) {
            GameState2.camera.follow(index);
        }
        // A flying shooter stops flying.
        if (Game2.players[shooter].isFlyer()) {
            Game2.players[shooter].inFlight = false;
        }
        shotFired = true;
        recoilActive = true;
        recoilTimer = 0;
        int currentFrame = this.frameIdx;
        int found = -1;
        // Records which aim row the fighter was in, so the recoil can show the shoot row at the
        // same position.
        for (int i = 0; i < aimFrames.length; i++) {
            if (currentFrame == aimFrames[i]) {
                found = i;
                break;
            }
        }
        attackFrameIndex = found;
        if (Game2.isMyTurn() && index == GameState2.turnIndex) {
            canShoot = false;
        }
        this.lastSentX = shotX;
        destX = shotX;
        x = shotX;
        this.destY = shotY;
        y = shotY;
        Fighter.windX = shotWindX;
        Fighter.windY = shotWindY;
        new StringBuffer("ASDASDASD=").append(pathX.length);
        Display.log();
        this.bulletType = shotBullet;
        // The current player, and any fighter in low graphics mode, take the angle at once; others
        // ease toward it through syncAngle.
        if (Game2.currentPlayer() == this) {
            this.angle = shotAngle;
            new StringBuffer("ban goc ").append(shotAngle)
                    .append(" --------------------------------------------------------------");
            Display.log();
            if (isAimFrame()) {
                updateAimFrame();
            }
        } else if (GraphicsMode.low) {
            this.angle = shotAngle;
            if (isAimFrame()) {
                updateAimFrame();
            }
        } else {
            syncAngle = shotAngle;
        }
        new StringBuffer("sau do angle= ").append(shotAngle).append(" ++++++++++++++++++++++++++++++++++++++++");
        Display.log();
        GameState2.shots.add(shotId, shooter, shotBullet, pathX, pathY, count, force, hitX, hitY, 0);
        state = 4;
        // Bullet 43 flies the shooter out past the right edge of the map at the height where the
        // path starts.
        if (shotBullet == 43) {
            for (int i = 0; i < pathX.length && pathX[i][0] + MapInfo.width / 10 < MapInfo.width; i++) {}
            Game2.sendFlyOut(shooter, (short) (MapInfo.width + 100), pathY[0][0]);
        }
        // Muzzle smoke: characterType 8 puffs 15 px ahead and 12 px up, others at the first path
        // point. It is shown only on the local player's turn.
        if (!GraphicsMode.low) {
            if (characterType == 8) {
                smokeX = x + (direction == 0 ? 15 : -15);
                smokeY = y - 12;
            } else {
                smokeX = pathX[0][0];
                smokeY = pathY[0][0];
            }
            if (Game2.isMyTurn()) {
                smokeActive = true;
            }
        }
        if (!Game2.isMyTurn()) {
            GameFlags.syncAngles = true;
        }
    }

    /**
     * Four particles from chest height (12 px up), two thrown left and two right, all moving
     * upward; the screen shake restarts and a redraw is requested.
     */
    public final void spawnDebris() {
        GameState2.particles.spawn(x, y - 12, Display.randomInt(4), Display.random(-8, -5), (byte) 20);
        GameState2.particles.spawn(x, y - 12, Display.randomInt(3), Display.random(-8, -4), (byte) 20);
        GameState2.particles.spawn(x, y - 12, -Display.randomInt(4), Display.random(-8, -5), (byte) 20);
        GameState2.particles.spawn(x, y - 12, -Display.randomInt(3), Display.random(-8, -4), (byte) 20);
        coreLG.GameCanvas.shakeTick = 0;
        coreLG.GameCanvas.redraw = true;
    }

    /**
     * Maps the weapon's type to a bullet id. Types 0, 1 and 2 keep their number, 3 to 8 map to 9,
     * 10, 11, 19, 21 and 17, and 9 maps to 49. An unknown weapon or type leaves bulletType
     * unchanged.
     */
    public final void updateBulletType() {
        new StringBuffer("wp= ").append(weaponId);
        Display.log();
        WeaponInfo weapon;
        if ((weapon = WeaponInfo.get(weaponId)) == null) {
            return;
        }
        new StringBuffer("bull type= ").append(weapon.type);
        Display.log();
        switch (weapon.type) {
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
     * Reports the shot to the server. Charges are truncated to whole units, which fits a byte
     * because the charge paths stop at strength, 30.
     */
    private void sendShot(byte type, byte count) {
        Service.getInstance().shoot(type, (short) x, (short) y, (short) angle, (byte) (int) power, (byte) (int) power2, count);
        lastPower = power;
        lastPower2 = power2;
    }

    /**
     * Applies an item chosen for this turn. It shows the item's effects, sets status flags and
     * presets the aim for items 20, 22 and 23, then resets the charges and marks itemUsed.
     * itemAllowsDouble decides whether a double shot stays possible; item 100 leaves it as it is
     * and keeps a second shot in progress.
     */
    public final void useItem(int item, boolean flag, int value, short targetId) {
        switch (item) {
            case 0:
            case 2:
            case 32:
            case 33:
                itemAllowsDouble = true;
                new Effect(x, y - 17, (byte) 5, index, (byte) item, targetId);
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
                Display.log();
                itemAllowsDouble = false;
                new Effect(x, y - 17, (byte) 5, index, (byte) item, targetId);
                break;
            case 3:
                itemAllowsDouble = true;
                // Item 3 speeds up movement; its aura effect is skipped while invisible.
                speedBoost = true;
                new Effect(x, y - 17, (byte) 5, index, (byte) item, targetId);
                if (!invisible) {
                    new Effect(x, y, (byte) 4, index, (byte) item, targetId);
                }
                break;
            case 4:
            case 34:
                itemAllowsDouble = true;
                // Items 4 and 34 make the fighter invisible, and paint() then hides it from the
                // other team.
                invisible = true;
                new Effect(x, y - 17, (byte) 5, index, (byte) item, targetId);
                new Effect(x, y, (byte) 4, index, (byte) item, targetId);
                break;
            case 5:
                itemAllowsDouble = true;
                new Effect(x, y - 17, (byte) 5, index, (byte) item, targetId);
                break;
            case 10:
                itemAllowsDouble = true;
                new Effect(x, y - 17, (byte) 5, index, (byte) item, targetId);
                break;
            case 20:
                if (direction == 0) {
                    angle = 0;
                }
                if (direction == 2) {
                    angle = 180;
                }
                itemAllowsDouble = false;
                new Effect(x, y - 17, (byte) 5, index, (byte) item, targetId);
                break;
            case 22:
                angle = 89;
                itemAllowsDouble = false;
                new Effect(x, y - 17, (byte) 5, index, (byte) item, targetId);
                break;
            case 23:
                angle = -89;
                itemAllowsDouble = false;
                new Effect(x, y - 17, (byte) 5, index, (byte) item, targetId);
                break;
            case 35:
                itemAllowsDouble = true;
                new Effect(x, y - 17, (byte) 5, index, (byte) item, targetId);
                new Effect(x, y, (byte) 4, index, (byte) item, targetId);
                break;
            case 100:
                // Item 100 shows effect id 38.
                new Effect(x, y - 17, (byte) 5, index, (byte) 38, targetId);
                break;
            default:
                new Effect(x, y, (byte) 5, index, (byte) item, targetId);
                break;
        }
        usedItem = item;
        new StringBuffer("ITEM USE= ").append(usedItem);
        Display.log();
        state = 0;
        if (!invisible) {
            new Effect(x, y - 17, (byte) 3, index, (byte) item, targetId);
        }
        power = 0.0F;
        power2 = 0.0F;
        itemUsed = true;
        if (usedItem != 100 && secondShot) {
            secondShot = false;
        }
    }

    /**
     * Battle paint: body, HP bar and name unless hidden by invisibility, then floating HP and exp
     * text, dust and smoke. An invisible fighter stays visible on its own turn, to the current
     * player's team, and once the match has an end message.
     */
    public void paint(GameGraphics g) {
        if (!visible) {
            return;
        }
        // Room type 7 hides fighters that are dead or at 0 HP.
        if (Room.type != 7 || Room.type == 7 && state != 5 && hp != 0) {
            if (!GameState2.endMessage.equals("") || !invisible || index == GameState2.turnIndex
                    || isTeamA == Game2.currentPlayer().isTeamA) {
                paintCharacter(g);
                paintHpBar(g);
                paintName(g);
            }
            paintHpChange(g);
            // The exp text floats up 1 px per paint, from 50 px to 200 px above the feet, which is
            // 150 paints.
            if (showingExp) {
                g.setColor(16711680);
                GameFont.exp.drawString(g, expText, x, y - expOffsetY, 3, GameFont.shadow);
                expOffsetY++;
                if (expOffsetY > 200) {
                    showingExp = false;
                    expText = "";
                }
            }
            g.setColor(0);
        }
        paintDust(g);
        if (!GraphicsMode.low && smokeActive) {
            smokeSprite.paint(smokeFrame >> 1, smokeX, smokeY, 0, 3, g, false);
        }
    }

    /**
     * Returns the name of the last rank whose exp threshold is reached; with ascending thresholds
     * that is the highest one.
     */
    public final String getRankName() {
        String rankName = rankNames[0];
        for (int i = 0; i < rankNames.length; i++) {
            if (exp >= rankExp[i]) {
                rankName = rankNames[i];
            }
        }
        return rankName;
    }

    /**
     * Finds the highest rank reached and the percentage toward the next one. Example: thresholds
     * 100 and 300 with exp 250 give 100 - 50 * 100 / 200 = 75, shown as "Lv i+75%". A result of
     * 100 is shown as 99, and on the last rank levelPercent keeps its previous value.
     */
    public final void updateLevel() {
        level = 0;
        for (int i = 0; i < rankNames.length; i++) {
            if (exp >= rankExp[i]) {
                level = i;
                if (i < rankNames.length - 1) {
                    int nextExp = rankExp[i + 1];
                    levelPercent = 100 - (rankExp[i + 1] - exp) * 100 / (nextExp - rankExp[i]);
                    if (levelPercent == 100) {
                        levelPercent = 99;
                    }
                }
            }
        }
        rankIcon = rankIcons[level];
        levelText = new StringBuffer("Lv ").append(level).append("+").append(levelPercent).append("%").toString();
    }

    /**
     * Draws only the head, centered at (fx, fy). With a hat and no head, part 59 is drawn under
     * the hat.
     */
    public final void paintHead(GameGraphics g, float fx, float fy) {
        PartSprite head = null;
        PartSprite hat = null;
        if (headId != -1) {
            head = coreLG.GameCanvas.partSprites[headId];
        }
        if (hatId != -1) {
            hat = coreLG.GameCanvas.partSprites[hatId];
        }
        if (headId != -1) {
            ImageAtlas.draw(g, head.frames[partOffsets[frameIdx][0][0]].imageId, fx, fy, 0, 3, true);
        }
        if (hatId != -1 && headId == -1) {
            ImageAtlas.draw(g, coreLG.GameCanvas.partSprites[59].frames[partOffsets[frameIdx][0][0]].imageId, fx, fy, 0, 3, true);
            ImageAtlas.draw(g, hat.frames[partOffsets[frameIdx][4][0]].imageId, fx, fy, 0, 3, true);
        }
    }

    /**
     * Negative icon ids are colour flags: a 12 x 6 box in ClanColors.colors[-iconId] inside a 1 px
     * border, which is black unless the colour is 0, in which case it turns white. Other ids are
     * drawn from ImageAtlas.
     */
    private void paintClanIcon(GameGraphics g, int px, int py, int anchor) {
        if (clan != null && name != null) {
            if (clan.iconId < 0) {
                g.setColor(0);
                if (ClanColors.colors[-clan.iconId] == 0) {
                    g.setColor(16777215);
                }
                g.fillRect(px - 1 - 6, py - 1 - 3, 14, 8);
                g.setColor(ClanColors.colors[-clan.iconId]);
                g.fillRect(px - 6, py - 3, 12, 6);
                return;
            }
            ImageAtlas.draw(g, clan.iconId, px, py, 0, anchor, false);
        }
    }

    public final void paintClanIcon(GameGraphics g, int px, int py) {
        paintClanIcon(g, px, py, 3);
    }

    /**
     * While rising, reveals the top riseHeight rows of smallImage above the feet. At full height
     * (25) the image is drawn whole, lowered by riseTimer.
     */
    public void paintRise(GameGraphics g) {
        if (transformState == 2) {
            if (riseHeight < 25) {
                g.drawRegion(smallImage, 0, 0, 25, riseHeight, 0, x - 12, y + 3 - riseHeight, 0);
                return;
            }
            g.drawImage(smallImage, x - 12, y + 3 + riseTimer, 36);
        }
    }

    /**
     * Draws the layered character at (fx, fy): weapon, back, then head (or part 59 plus the hat),
     * body and legs. Each part goes at its partOffsets position for the current row plus the
     * sprite frame's own dx/dy. Facing left subtracts the x offsets so the figure mirrors around
     * fx. Any exception ends the draw silently.
     */
    public final void paintBody(GameGraphics g, float fx, float fy) {
        try {
            if (characterType == 5 && homingActive) {
                ImageAtlas.draw(g, 1889, homingX, homingY, 0, 3, false);
            }
            int frame = this.frameIdx;
            if (characterType == 2) {
                frame = lastMoveFrame;
            }
            if (coreLG.GameCanvas.currentScreen == coreLG.GameCanvas.lobbyScreen) {
                tiltAngle = 0;
            }
            // An angry, living fighter with an ordinary gun gets a 4-row rage effect behind the
            // body, advancing every 2 paints.
            if (state != 5 && gunType <= 18 && angry) {
                rageTick++;
                if (rageTick == 2) {
                    rageTick = 0;
                    rageFrame++;
                    if (rageFrame > 3) {
                        rageFrame = 0;
                    }
                }
                g.drawRegion(effectImage, 0, rageFrame * 47, 41, 47, 0, fx, fy, 33);
            }
            PartSprite head = null;
            PartSprite body = null;
            PartSprite legs = null;
            PartSprite weapon = null;
            PartSprite hat = null;
            PartSprite back = null;
            if (headId != -1) {
                head = coreLG.GameCanvas.partSprites[headId];
            }
            if (bodyId != -1) {
                body = coreLG.GameCanvas.partSprites[bodyId];
            }
            if (legId != -1) {
                legs = coreLG.GameCanvas.partSprites[legId];
            }
            if (weaponId != -1 && characterType == 0) {
                weapon = coreLG.GameCanvas.partSprites[weaponId];
            }
            if (hatId != -1) {
                hat = coreLG.GameCanvas.partSprites[hatId];
            }
            if (backId != -1) {
                back = coreLG.GameCanvas.partSprites[backId];
            }
            int dir = this.direction;
            if (lastDirection != -1) {
                dir = lastDirection;
            }
            // transformState 2 draws nothing here, because paintRise draws instead.
            if (transformState == 2) {
                return;
            }
            if (dir == 0) {
                if (transformState == 1) {
                    if (lastDirection != -1) {
                        dir = lastDirection;
                    }
                    ImageAtlas.draw(g, 1298, fx, fy, dir, 33, false);
                    return;
                }
                // Dead or hurt fighters, except characterType 2, show the single atlas image 1298
                // in place of the parts.
                if (state != 8 && state != 5 || characterType == 2) {
                    if (weaponId != -1 && characterType == 0) {
                        // Example for row 0 facing right: the weapon uses sprite frame 5 at fx -
                        // 17 + dx, fy - 24 + dy.
                        ImageAtlas.draw(g, weapon.frames[partOffsets[frame][3][0]].imageId, fx + partOffsets[frame][3][1] + weapon.frames[partOffsets[frame][3][0]].dx,
                                fy + partOffsets[frame][3][2] + weapon.frames[partOffsets[frame][3][0]].dy, dir, 0, false);
                    }
                    if (backId != -1) {
                        ImageAtlas.draw(g, back.frames[partOffsets[frame][5][0]].imageId, fx + partOffsets[frame][5][1] + back.frames[partOffsets[frame][5][0]].dx,
                                fy + partOffsets[frame][5][2] + back.frames[partOffsets[frame][5][0]].dy, dir, 0, false);
                    }
                    if (headId != -1) {
                        ImageAtlas.draw(g, head.frames[partOffsets[frame][0][0]].imageId, fx + partOffsets[frame][0][1] + head.frames[partOffsets[frame][0][0]].dx,
                                fy + partOffsets[frame][0][2] + head.frames[partOffsets[frame][0][0]].dy, dir, 0, false);
                    }
                    if (hatId != -1 && headId == -1) {
                        PartSprite baseHead = coreLG.GameCanvas.partSprites[59];
                        ImageAtlas.draw(g, baseHead.frames[partOffsets[frame][0][0]].imageId, fx + partOffsets[frame][0][1] + baseHead.frames[partOffsets[frame][0][0]].dx,
                                fy + partOffsets[frame][0][2] + baseHead.frames[partOffsets[frame][0][0]].dy, dir, 0, false);
                        ImageAtlas.draw(g, hat.frames[partOffsets[frame][4][0]].imageId, fx + partOffsets[frame][4][1] + hat.frames[partOffsets[frame][4][0]].dx,
                                fy + partOffsets[frame][4][2] + hat.frames[partOffsets[frame][4][0]].dy, dir, 0, false);
                    }
                    if (bodyId != -1) {
                        ImageAtlas.draw(g, body.frames[partOffsets[frame][1][0]].imageId, fx + partOffsets[frame][1][1] + body.frames[partOffsets[frame][1][0]].dx,
                                fy + partOffsets[frame][1][2] + body.frames[partOffsets[frame][1][0]].dy, dir, 0, false);
                    }
                    if (legId != -1) {
                        ImageAtlas.draw(g, legs.frames[partOffsets[frame][2][0]].imageId, fx + partOffsets[frame][2][1] + legs.frames[partOffsets[frame][2][0]].dx,
                                fy + partOffsets[frame][2][2] + legs.frames[partOffsets[frame][2][0]].dy, dir, 0, false);
                    }
                    // Flyers get two jet flames that alternate every 2 ticks and sit closer to the
                    // body while in flight.
                    if (isFlyer()) {
                        int flame = coreLG.GameCanvas.tick % 4 > 1 ? 0 : 1;
                        g.drawImage(Fighter.fireImages[flame], inFlight ? fx + 2.0F : fx + 6.0F, inFlight ? fy + 3.0F : fy + 1.0F, 17);
                        int backFlame = coreLG.GameCanvas.tick % 4 > 1 ? 2 : 3;
                        g.drawImage(Fighter.fireImages[backFlame], fx - 4.0F, inFlight ? fy - 2.0F : fy + 1.0F, 17);
                        return;
                    }
                    return;
                }
                if (lastDirection != -1) {
                    dir = lastDirection;
                }
                ImageAtlas.draw(g, 1298, fx, fy, dir, 33, false);
                return;
            }
            if (transformState == 1) {
                if (lastDirection != -1) {
                    dir = lastDirection;
                }
                ImageAtlas.draw(g, 1298, fx, fy, dir, 33, false);
                return;
            }
            if (state != 8 && state != 5 || characterType == 2) {
                if (weaponId != -1 && characterType == 0) {
                    // Mirrored placement: the x offsets are subtracted and a different anchor is
                    // passed, so each part extends to the left of fx.
                    ImageAtlas.draw(g, weapon.frames[partOffsets[frame][3][0]].imageId, fx - partOffsets[frame][3][1] - weapon.frames[partOffsets[frame][3][0]].dx,
                            fy + partOffsets[frame][3][2] + weapon.frames[partOffsets[frame][3][0]].dy, dir, 24, false);
                }
                if (backId != -1) {
                    ImageAtlas.draw(g, back.frames[partOffsets[frame][5][0]].imageId, fx - partOffsets[frame][5][1] - back.frames[partOffsets[frame][5][0]].dx,
                            fy + partOffsets[frame][5][2] + back.frames[partOffsets[frame][5][0]].dy, dir, 24, false);
                }
                if (headId != -1) {
                    ImageAtlas.draw(g, head.frames[partOffsets[frame][0][0]].imageId, fx - partOffsets[frame][0][1] - head.frames[partOffsets[frame][0][0]].dx,
                            fy + partOffsets[frame][0][2] + head.frames[partOffsets[frame][0][0]].dy, dir, 24, false);
                }
                if (hatId != -1 && headId == -1) {
                    PartSprite baseHead = coreLG.GameCanvas.partSprites[59];
                    ImageAtlas.draw(g, baseHead.frames[partOffsets[frame][0][0]].imageId, fx - partOffsets[frame][0][1] - baseHead.frames[partOffsets[frame][0][0]].dx,
                            fy + partOffsets[frame][0][2] + baseHead.frames[partOffsets[frame][0][0]].dy, dir, 24, false);
                    ImageAtlas.draw(g, hat.frames[partOffsets[frame][4][0]].imageId, fx - partOffsets[frame][4][1] - hat.frames[partOffsets[frame][4][0]].dx,
                            fy + partOffsets[frame][4][2] + hat.frames[partOffsets[frame][4][0]].dy, dir, 24, false);
                }
                if (bodyId != -1) {
                    ImageAtlas.draw(g, body.frames[partOffsets[frame][1][0]].imageId, fx - partOffsets[frame][1][1] - body.frames[partOffsets[frame][1][0]].dx,
                            fy + partOffsets[frame][1][2] + body.frames[partOffsets[frame][1][0]].dy, dir, 24, false);
                }
                if (legId != -1) {
                    ImageAtlas.draw(g, legs.frames[partOffsets[frame][2][0]].imageId, fx - partOffsets[frame][2][1] - legs.frames[partOffsets[frame][2][0]].dx,
                            fy + partOffsets[frame][2][2] + legs.frames[partOffsets[frame][2][0]].dy, dir, 24, false);
                }
                if (isFlyer()) {
                    int flame = coreLG.GameCanvas.tick % 4 > 1 ? 0 : 1;
                    g.drawImage(Fighter.fireImages[flame], inFlight ? fx - 2.0F : fx - 6.0F, inFlight ? fy + 3.0F : fy + 1.0F, 17);
                    int backFlame = coreLG.GameCanvas.tick % 4 > 1 ? 2 : 3;
                    g.drawImage(Fighter.fireImages[backFlame], fx + 4.0F, inFlight ? fy - 2.0F : fy + 1.0F, 17);
                }
                return;
            }
            if (lastDirection != -1) {
                dir = lastDirection;
            }
            ImageAtlas.draw(g, 1298, fx, fy, dir, 33, false);
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Picks how to paint by specialType. Boss parts draw nothing themselves; the boss draws its
     * body, its hanging parts and a fan; drop and balloon entries draw a single image; everyone
     * else gets the clan icon and the layered body at exactX.
     */
    private void paintCharacter(GameGraphics g) {
        footX = x;
        footY = y + 1;
        if (specialType == 4) {
            return;
        }
        if (specialType == 3) {
            // The boss bob changes y itself. The 18 offsets sum to zero, so y returns to its
            // starting value every 18 paints.
            y += dotOffsets[dotIndex];
            dotIndex++;
            if (dotIndex == dotOffsets.length) {
                dotIndex = 0;
            }
            float fx = x;
            float fy = y;
            g.drawRegion(bossBodyImage, 0, 0, GameGraphics.getImageWidth(bossBodyImage), GameGraphics.getImageHeight(bossBodyImage), direction, fx, fy, 3);
            for (int i = 0; i < Game2.players.length; i++) {
                if (Game2.players[i] != null && Game2.players[i].specialType == 4
                        && (Game2.players[i].index == index + 1 || Game2.players[i].index == index + 2)) {
                    Game2.players[i].paintBody(g, (float) Game2.players[i].x, (float) Game2.players[i].y);
                }
            }
            g.drawRegion(bossHangImage, 0, 0, GameGraphics.getImageWidth(bossHangImage), GameGraphics.getImageHeight(bossHangImage), direction, x, y + 50, 3);
            // The fan alternates the region's transform argument every tick and sits 40 px behind
            // the boss's facing.
            if (coreLG.GameCanvas.tick % 2 == 0) {
                g.drawRegion(MapEntity.image, 0, 0, 15, 32, 0, direction == 2 ? x + 40 : x - 40, y - 20, 3);
                return;
            }
            g.drawRegion(MapEntity.image, 0, 0, 15, 32, 2, direction == 2 ? x + 40 : x - 40, y - 20, 3);
            return;
        }
        if (specialType == 5) {
            if (state != 5 && dropShipPassed) {
                ImageAtlas.draw(g, headId, x, dropY, 0, 33, false);
            }
            return;
        }
        if (specialType == 6) {
            // The balloon frame switches every 5 paints, and the fighter image hangs 8 px above
            // the balloon position.
            if (state != 5) {
                balloonTick++;
                if (balloonTick == 10) {
                    balloonTick = 0;
                }
                if (balloonTick < 5) {
                    balloonFrame = 0;
                } else {
                    balloonFrame = 1;
                }
                ImageAtlas.draw(g, headId, x, balloonY - 8, 0, 33, false);
                g.drawRegion(bongbong, 0, balloonFrame * 35, 35, 35, 0, x, balloonY, 33);
            }
            return;
        }
        if (GameState2.showClanIcons) {
            paintClanIcon(g, (int) exactX + 14, footY - 52, 36);
        }
        paintBody(g, exactX, footY);
    }

    /**
     * Paints the body at a given point, one pixel lower to match the foot offset paintCharacter
     * uses.
     */
    public final void paintBodyAt(GameGraphics g, int px, int py) {
        paintBody(g, (float) px, (float) (py + 1));
    }

    public final void paintRankIcon(GameGraphics g, int px, int py) {
        ImageAtlas.draw(g, rankIcon, px, py, 0, 24, false);
    }

    /**
     * Fills the allowed aim sector around the gun point. Its span is 90 minus the gun's limit, so
     * limit -45 gives 135 degrees and limit 30 gives 60; facing left sweeps the other way. A
     * gunType past the end of the table draws nothing.
     */
    private void paintAngleArc(GameGraphics g, int px, int py) {
        if (gunType > limitLookX.length - 1) {
            return;
        }
        int circleSize;
        if (circleImage != null) {
            circleSize = GameGraphics.getImageWidth(circleImage);
            GameGraphics.getImageWidth(circleImage);
        } else {
            circleSize = 100;
        }
        if (direction == 0) {
            int minAngle;
            int arc;
            if ((minAngle = limitLookX[gunType]) < 0) {
                arc = 90 + Display.abs(minAngle);
            } else {
                arc = 90 - minAngle;
            }
            g.fillArc(px - circleSize / 2 - 3, py - circleSize / 2 - 12, 270, arc);
            return;
        }
        int minAngle;
        int arc;
        if ((minAngle = limitLookX[gunType]) < 0) {
            arc = 90 + Display.abs(minAngle);
        } else {
            arc = 90 - minAngle;
        }
        g.fillArc(px - circleSize / 2 - 3, py - circleSize / 2 - 12, 270, -arc);
    }

    /**
     * Draws the aim aids for the charging fighter: the optional touch marker, trajectory dots
     * scaled by the charge, the allowed arc and the aim markers. Nothing is drawn while moving or
     * while the camera mode is 0.
     */
    public final void paintAim(GameGraphics g) {
        if (circleImage != null) {
            GameGraphics.getImageWidth(circleImage);
        }
        int originX = x - 3;
        int originY = y - 12;
        if (state == 1) {
            return;
        }
        if (Camera.mode == 0) {
            return;
        }
        if (touchAimMode && coreLG.GameCanvas.touchMode) {
            g.drawImage(GameState2.touchAimImage, touchX, touchY, 3);
        }
        // The touch HUD sits 85 px behind or 52 px ahead of the fighter, switching sides when it
        // would leave the screen.
        if (coreLG.GameCanvas.touchMode) {
            if (direction == 0) {
                hudX = x - 85;
                if (hudX < Camera.x) {
                    hudX = x + 52;
                }
            } else {
                hudX = x + 52;
                if (hudX > Camera.x + coreLG.GameCanvas.width - 33) {
                    hudX = x - 85;
                }
            }
        }
        int aimAngle = -angle;
        int stepX = Display.cos(aimAngle) * 12 >> 10;
        int stepY = Display.sin(aimAngle) * 12 >> 10;
        int dotX = originX;
        int dotY = originY;
        int yCarry = 0;
        int xCarry = 0;
        g.setColor(16711680);
        int dots;
        // The dot count is half the active charge. Power 30 gives 15 steps, and since the first 5
        // are not drawn, 10 dots appear.
        if (!doubleShot) {
            dots = (int) power >> 1;
        } else if (!secondShot) {
            dots = (int) power >> 1;
        } else {
            dots = (int) power2 >> 1;
        }
        // Counts of 5 or fewer become 0, or 5 when forcePowerBar is set.
        if (dots <= 5) {
            if (forcePowerBar) {
                dots = 5;
            } else {
                dots = 0;
            }
        }
        if (dots > 0) {
            // trajectory preview: the vertical step grows as a slow gravity
            for (int i = 0; i < dots; i++) {
                dotX += stepX;
                dotY += stepY;
                // xCarry is reset to 10 on every step, so stepX never changes. Only stepY
                // accumulates, by 4/10 px per step with the remainder carried: +0, +0, +1, +0, +1,
                // then the pattern repeats.
                xCarry += 10;
                stepX += xCarry / 100;
                xCarry = 10;
                int sum = yCarry + 4;
                stepY += sum / 10;
                yCarry = sum % 10;
                if (i > 4) {
                    g.drawImage(danImage, dotX - 2, dotY - 2, 0);
                }
            }
        }
        // At zoom 1 a moving flyer shows no markers. Otherwise the aim marker, and in touch mode
        // without touch aiming also the reverse marker, are drawn at the velocity radius.
        if (GameGraphics.zoom == 1) {
            if (!coreLG.GameCanvas.touchMode) {
                if (isFlyer() && inFlight) {
                    return;
                }
            } else if (isFlyer() && state == 1) {
                return;
            }
            paintAngleArc(g, x, y);
            g.drawImage(GameState2.aimImage, x + aimDx, y - aimDy - 11, 3);
            if (!touchAimMode && coreLG.GameCanvas.touchMode) {
                g.drawImage(GameState2.reverseAimImage, x + reverseAimDx, y - reverseAimDy - 11, 3);
            }
            return;
        }
        paintAngleArc(g, x, y);
        g.drawImage(arrowImage, x, y - 12, 6);
        if (!touchAimMode) {
            g.drawImage(GameState2.reverseAimImage, x + reverseAimDx, y - reverseAimDy - 11, 3);
        }
    }

    /**
     * HP bar 16 px left of and 60 px above the feet, drawn for living fighters. It is hidden in
     * drop and balloon modes and once the match has an end message. The fill width is hpBarValue *
     * 27 / 25 with a minimum of 2, so 25 fills all 27 px and 10 fills 10.
     */
    void paintHpBar(GameGraphics g) {
        if (specialType != 5 && specialType != 6) {
            if (!GameState2.endMessage.equals("")) {
                return;
            }
            if (state != 5 && hp > 0) {
                int barX = x - 16;
                int barY = y - 60;
                g.drawImage(GameState2.hpFrameImage, barX, barY, 0);
                int fill;
                if ((fill = hpBarValue * 27 / 25) <= 1) {
                    fill = 2;
                }
                g.drawRegion(poisoned ? GameState2.hpPoisonImage : GameState2.hpFillImage, 0, 0, fill, 10, 0, barX, barY, 0);
                GameFont.small.drawString(g, new StringBuffer(String.valueOf(hp)).toString(), barX + 13, barY + 1, 2);
            }
            return;
        }
    }

    /**
     * Draws the name 48 px above the feet; on the local player's turn, their own name blinks off
     * for 4 of every 20 ticks. A pending copy shows the source's name and style. Style 2 uses the
     * special font, 0 the normal one, and anything else the highlight font.
     */
    public void paintName(GameGraphics g) {
        if (Game2.isMyTurn() && this == Game2.currentPlayer() && coreLG.GameCanvas.tick % 20 < 4) {
            return;
        }
        String shownName = this.name;
        byte style = this.nameStyle;
        if (copyPending && copySource != null) {
            shownName = copySource.name;
            style = copySource.nameStyle;
        }
        if (!GameState2.endMessage.equals("")) {
            return;
        }
        if (state == 5) {
            return;
        }
        if (shownName != null && !shownName.equals("")) {
            if (style == 2) {
                GameFont.special.drawString(g, shownName, x, y - 48, 2, GameFont.outline);
                return;
            }
            GameFont font = style == 0 ? GameFont.normal : GameFont.highlight;
            font.drawString(g, shownName, x, y - 48, 2, GameFont.outline);
            return;
        }
    }

    /**
     * Stores the rage value. Only exactly 100 counts as angry, and that state is also written to
     * the shot system's rageFlag.
     */
    public final void setAnger(byte value) {
        this.angerLevel = value;
        if (this.angerLevel == 100) {
            angry = true;
        }
        if (this.angerLevel != 100) {
            angry = false;
        }
        GameState2.shots.rageFlag = angry ? (byte) 1 : (byte) 0;
    }

    /**
     * Starts animating HP toward a server value. stepHp moves by |change| / 20 per tick (at least
     * 1), so going from 500 to 300 takes 20 ticks of 10. Damage makes a Boss flinch and points the
     * camera at the fighter, and a value of 0 or less kills at once. The HUD is refreshed only for
     * damage.
     */
    public final void updateHp(int newHp, byte barValue) {
        oldHp = hp;
        new StringBuffer("UPDATE HP nexHP= ").append(newHp);
        Display.log();
        boolean healed = false;
        hpChanged = true;
        this.hpBarValue = barValue;
        if (newHp < hp) {
            if (this instanceof Boss) {
                hurt();
            }
            hpDelta = Math.abs(hp - newHp);
            new StringBuffer("- ").append(hpDelta);
            GameState2.camera.lookAt(x, y);
        } else {
            hpDelta = Math.abs(newHp - hp);
            new StringBuffer("+ ").append(hpDelta);
            healed = true;
        }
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
        GameState2.refreshHud();
    }

    /**
     * One animation step toward targetHp, snapping to it when the next step would reach or pass
     * it.
     */
    public final void stepHp() {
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
     * Stores value as exp and floats it as text starting 50 px above the feet, with an explicit +
     * sign for non-negative values.
     */
    public final void showExp(int value) {
        showingExp = true;
        this.exp = value;
        expOffsetY = 50;
        if (value >= 0) {
            expText = new StringBuffer("exp: +").append(value).toString();
        } else {
            expText = new StringBuffer("exp: ").append(value).toString();
        }
        GameState2.refreshHud();
    }

    /**
     * Marks the fighter dead: state 5, HP 0, invisibility and speed boost off. For charType 1 or 2
     * the boss death and its position are recorded instead of passing the turn.
     */
    private void die() {
        state = 5;
        Display.log();
        hp = 0;
        animFrame = 7;
        if (invisible) {
            invisible = false;
        }
        if (speedBoost) {
            speedBoost = false;
        }
        if (charType != 2 && charType != 1) {
            TurnManager.nextTurn();
            return;
        }
        GameState2.bossDead = true;
        GameState2.bossDeadX = x;
        GameState2.bossDeadY = y;
    }

    /**
     * Shows the running difference hp - oldHp above the fighter while HP animates, e.g. -10, -20,
     * ... -200 for 500 to 300, and keeps it for 30 paints after the target is reached. Gains use
     * the heal font and losses the damage font.
     */
    void paintHpChange(GameGraphics g) {
        if (hpChanged) {
            g.setColor(16711680);
            int change;
            GameFont font = (change = hp - oldHp) > 0 ? GameFont.heal : GameFont.damage;
            if (change != 0) {
                font.drawString(g, new StringBuffer(String.valueOf(change > 0 ? "+" : "")).append(change).toString(), x, y - 79, 3, GameFont.shadow);
            }
            if (hp == targetHp) {
                hpTextTimer++;
                if (hpTextTimer > 30) {
                    hpTextTimer = 0;
                    hpChanged = false;
                    coreLG.GameCanvas.redraw = true;
                }
            }
        }
    }

    /**
     * Measures the ground slope just ahead of the feet for the tilted aim pose. It is skipped at
     * zoom 1, with free move, for flyers and for characterType 2.
     */
    private void updateSlope() {
        if (GameGraphics.zoom == 1) {
            return;
        }
        if (DeviceInfo.isFreeMove()) {
            return;
        }
        if (isFlyer()) {
            return;
        }
        if (characterType == 2) {
            return;
        }
        // The probe sits 3 zoom units ahead of the feet. While moving it is reused until the
        // fighter has passed half of that distance.
        int probe = 3 * GameGraphics.zoom;
        boolean recompute = true;
        if (direction == 2) {
            if (nextX != 0 && x > nextX + probe / 2 && state != 0) {
                recompute = false;
            } else {
                nextX = x - probe;
            }
        } else if (direction == 0) {
            if (nextX != 0 && x < nextX - probe / 2 && state != 0) {
                recompute = false;
            } else {
                nextX = x + probe;
            }
        }
        if (recompute) {
            // Starting 3 units above the feet, searches at most 100 steps of one zoom unit for the
            // surface: down while in air, up while inside ground.
            nextY = y - 3 * GameGraphics.zoom;
            int tries = 0;
            if (!GameState2.terrain.isSolid(nextX, nextY)) {
                while (!GameState2.terrain.isSolid(nextX, nextY) && tries < 100) {
                    tries++;
                    nextY += GameGraphics.zoom;
                }
            } else {
                while (GameState2.terrain.isSolid(nextX, nextY) && tries < 100) {
                    tries++;
                    nextY -= GameGraphics.zoom;
                }
            }
            // A slope counts only when the surface is no more than 10 units above. The angle is
            // limited to 45 degrees up or down and stored as 0..45 or 315..359.
            if (nextY >= y - 10 * GameGraphics.zoom) {
                if (direction == 2) {
                    slopeAngle = Display.angle(x - nextX, y - nextY);
                    if (nextY < y && slopeAngle > 45) {
                        slopeAngle = 45;
                    } else if (nextY > y && slopeAngle < 315) {
                        slopeAngle = 315;
                    }
                }
                if (direction == 0) {
                    slopeAngle = Display.angle(nextX - x, nextY - y);
                    if (nextY > y && slopeAngle > 45) {
                        slopeAngle = 45;
                    } else if (nextY < y && slopeAngle < 315) {
                        slopeAngle = 315;
                    }
                }
                tiltAngle = slopeAngle;
            }
            // Very steep drops (50 px or more) and near-flat ground leave the pose untilted.
            if (Display.abs(y - nextY) >= 50) {
                tiltAngle = 0;
            }
            if (Display.abs(y - nextY) <= GameGraphics.zoom) {
                tiltAngle = 0;
            }
            if (index == Game2.myIndex) {
                new StringBuffer("sttate= ").append(state).append("x= ").append(x).append(" next x= ").append(nextX)
                        .append(" y= ").append(y).append(" next y= ").append(nextY).append("p angle= ").append(slopeAngle);
                Display.log();
            }
        }
    }

    /**
     * Ground walking step in dir (0 right, 2 left). Speed is 1, or 2 with speedBoost, halved at
     * high frame rate. Local fighters pay 1 move unit per call until moveUsed reaches maxMove.
     * Steps up to 4 px are climbed, higher walls block the step and refund the unit, and open
     * ground under the feet starts a fall.
     */
    public final void walk(int dir) {
        if (coreLG.GameCanvas.currentScreen == coreLG.GameCanvas.gameScreen && this == Game2.currentPlayer()) {
            coreLG.GameCanvas.gameScreen.idleTime = 0;
            GameState2.camera.follow(Game2.myIndex);
        }
        GameState2.game.idleTimer = 0;
        // With speedBoost, an aiming fighter lowers its gun first, and no step is taken until that
        // ends.
        if (isAimFrame() && speedBoost && !loweringGun && characterType != 2) {
            loweringGun = true;
            frameIdx = lowerGunFrames[0];
        }
        if (loweringGun) {
            updateSlope();
            return;
        }
        updateSlope();
        if (state == 0 || state == 2 || state == 8) {
            state = 1;
            animFrame = 4;
        }
        if (state != 3) {
            lastDirection = direction;
            if (dir == 2) {
                if (direction != 2) {
                    angle = 180 - angle;
                }
                direction = 2;
            } else if (dir == 0) {
                if (direction != 0) {
                    angle = 180 - angle;
                }
                direction = 0;
            }
        }
        if (moveLocked) {
            return;
        }
        if (state == 1) {
            if (index == GameState2.turnIndex) {
                energy -= 10;
                if (energy < 125) {
                    energy = 125;
                }
            }
            if (!inMotion) {
                inMotion = true;
            }
            float speed = moveSpeed;
            if (speedBoost) {
                speed = 2.0F;
            }
            if (DeviceInfo.isHighFps()) {
                speed /= 2.0F;
            }
            if (!isRemote) {
                if (moveUsed >= maxMove) {
                    return;
                }
                if (!DeviceInfo.isFreeMove()) {
                    moveUsed += 1.0F;
                }
            }
            if (speedBoost) {
                animWalk();
            } else {
                animFly();
            }
            stepWalk();
            if (dir == 2) {
                exactX -= speed;
            } else if (dir == 0) {
                exactX += speed;
            }
            falling = true;
            x = (int) exactX;
            // Open space 5 px above the feet means there is no wall. The fighter moves up onto the
            // highest solid pixel within 4 px, so a 3 px ledge lifts y by 3; if none of them is
            // solid it keeps falling.
            if (!GameState2.terrain.isSolid((int) exactX, y - 5)) {
                // climb small steps up to 4 pixels
                for (int step = 4; step >= 0; step--) {
                    if (GameState2.terrain.isSolid((int) exactX, y - step)) {
                        y -= step;
                        destY = y;
                        falling = false;
                        x = (int) exactX;
                        if (isRemote && exactX == destX && y != destY) {
                            y = destY;
                        }
                        return;
                    }
                }
                return;
            }
            // Wall: the step is undone and the move unit refunded.
            if (!isRemote && !DeviceInfo.isFreeMove()) {
                moveUsed -= 1.0F;
            }
            if (dir == 2) {
                exactX += speed;
            } else if (dir == 0) {
                exactX -= speed;
            }
            falling = false;
            x = (int) exactX;
            if (isRemote && x == destX && y != destY) {
                y = destY;
                return;
            }
        }
    }

    /**
     * Raises the angle by 1 degree per tick during the first 19 ticks of holding and by 2 after
     * that, then reapplies the aim limits and the aim frame. Nothing changes while moving.
     */
    private void angleUp() {
        if (keyHoldTime < 20) {
            velocity2 = 1;
        } else {
            velocity2 = 2;
        }
        if (state != 1) {
            angle += velocity2;
            clampItemAngle();
            updateAimFrame();
        }
    }

    /**
     * Mirror of angleUp: lowers the angle with the same speed-up, limits and frame update.
     */
    private void angleDown() {
        if (keyHoldTime < 20) {
            velocity2 = 1;
        } else {
            velocity2 = 2;
        }
        if (state != 1) {
            angle -= velocity2;
            clampItemAngle();
            updateAimFrame();
        }
    }

    /**
     * Every third call puffs dust 8 px behind the feet and alternates animFrame between 4 and 5.
     */
    private void stepWalk() {
        stepCounter++;
        if (stepCounter > 2) {
            addDust(direction, footX - ((direction == 0 ? 1 : -1) << 3), footY);
            animFrame++;
            if (animFrame == 6) {
                animFrame = 4;
            }
            stepCounter = 0;
        }
    }

    /**
     * Starts the 26-tick hurt pose unless the fighter is already hurt or dead.
     */
    public final void hurt() {
        Display.log();
        if (state == 8) {
            return;
        }
        if (state == 5) {
            return;
        }
        state = 8;
        stepCounter = 0;
    }

    /**
     * Faces left when fromX is greater than toX and right otherwise; lastDirection is not touched.
     */
    public final void faceByX(int fromX, int toX) {
        if (fromX > toX) {
            direction = 2;
            return;
        }
        direction = 0;
    }

    /**
     * State 7 makes update() alternate animFrame between 8 and 9.
     */
    public final void celebrate() {
        animFrame = 8;
        state = 7;
    }

    /**
     * Per-item overlay drawn at (px, py). Item 13 bobs by 1 px on a 10-tick cycle, 16 switches its
     * lower region every third tick, 17 only advances a 20-tick counter, and 25 and 26 go through
     * paintItemFrame.
     */
    public static void paintItemEffect(int item, int px, int py, GameGraphics g) {
        if (item == 13) {
            if (++bobTick == 10) {
                bobTick = 0;
            }
            if (bobTick == 5) {
                bobOffset = 1;
            }
            if (bobTick == 0) {
                bobOffset = 0;
            }
            g.drawRegion(null, 0, 0, 42, 30, 0, px + 4, py - 10 + bobOffset, 33);
            g.drawRegion(null, 0, 0, 44, 25, 0, px, py, 33);
            g.drawRegion(null, 0, 15, 15, 15, 0, px - 15, py - 15 + bobOffset, 33);
            return;
        }
        if (item == 16) {
            g.drawRegion(null, 0, 0, 51, 46, 0, px, py, 33);
            if (coreLG.GameCanvas.tick % 3 == 0) {
                g.drawRegion(null, 0, 0, 16, 11, 0, px, py - 5, 17);
                return;
            }
            g.drawRegion(null, 0, 11, 16, 11, 0, px, py - 5, 17);
            return;
        }
        if (item == 17) {
            if (++spinTick == 20) {
                spinTick = 0;
            }
            return;
        }
        if (item == 22) {
            g.setColor(8026746);
            g.drawRegion(null, 0, 0, 41, 22, 1, px + 1, py, 33);
            g.drawRegion(null, 0, 0, 41, 22, 0, px, py - 22, 33);
            return;
        }
        if (item == 25) {
            paintItemFrame(g, 0, px, py);
            return;
        }
        if (item == 26) {
            paintItemFrame(g, 1, px, py);
            return;
        }
    }

    private static void paintItemFrame(GameGraphics g, int frame, int px, int py) {
        g.drawRegion(null, 0, 0, 35, 32, 0, px, py, 33);
    }

    /**
     * Aims by pointer direction in touch mode. Every pointer move restores 10 energy (up to 250),
     * and the gun is raised first if needed. While not charging, the angle points away from the
     * pointer within the gun's limits.
     */
    public final void aimAtPointer() {
        if (coreLG.GameCanvas.pointerX == coreLG.GameCanvas.lastPointerX) {
            return;
        }
        energy += 10;
        if (energy > 250) {
            energy = 250;
        }
        if (raisingGun) {
            return;
        }
        if (!charging) {
            if (!isAimFrame() && !raisingGun) {
                raisingGun = true;
                frameTick = 0;
                frameIdx = raiseGunFrames[0];
                return;
            }
            int pointerAngle;
            if (GameState2.touchAction == 14) {
                pointerAngle = Display.angle(-(x - coreLG.GameCanvas.pointerX - Camera.x), y - coreLG.GameCanvas.pointerY - Camera.y);
            } else {
                pointerAngle = Display.angle(x - coreLG.GameCanvas.pointerX - Camera.x, -(y - coreLG.GameCanvas.pointerY - Camera.y));
            }
            // Facing right, pointer angles 90..270 (behind the fighter) give angle = pointer -
            // 180, clamped to [limit, 89]; a pointer at 210 aims at 30.
            if (direction == 0 && pointerAngle >= 90 && pointerAngle <= 270) {
                angle = pointerAngle - 180;
                if (angle < limitLookX[gunType]) {
                    angle = limitLookX[gunType];
                }
                if (angle > 89) {
                    angle = 89;
                }
            }
            // Facing left, pointer angles 0..90 or 270..360 give the opposite direction, clamped
            // to [90, 180 - limit]; a pointer at 330 aims at 150.
            if (direction == 2 && (pointerAngle >= 0 && pointerAngle <= 90 || pointerAngle >= 270 && pointerAngle <= 360)) {
                if (pointerAngle - 180 >= 0) {
                    angle = pointerAngle - 180;
                } else {
                    angle = pointerAngle + 180;
                }
                if (angle > 180 - limitLookX[gunType]) {
                    angle = 180 - limitLookX[gunType];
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
            if (state != 1) {
                updateAimFrame();
            }
        }
    }

    /**
     * Queues a weapon change that update() animates. The angle is clamped against the current
     * gunType until the new one takes over.
     */
    public final void changeWeapon(short weapon) {
        this.pendingWeapon = weapon;
        weaponChanging = true;
        clampAngle();
    }

    /**
     * Loads the shared dust images (2 sides x 5 frames) and the 27 x 27 smoke sprite once, and
     * gives this fighter two free dust slots. In low graphics mode nothing is set up, and the dust
     * methods also return early in that mode.
     */
    private void initDust() {
        if (GraphicsMode.low) {
            return;
        }
        if (dustImages == null) {
            dustImages = new Image[2][5];
            for (int side = 0; side < 2; side++) {
                for (int frame = 0; frame < 5; frame++) {
                    dustImages[side][frame] = coreLG.GameCanvas.loadImage(new StringBuffer("/e/d").append(side).append(frame).append(".png").toString());
                }
            }
        }
        if (smokeImage == null) {
            smokeImage = coreLG.GameCanvas.loadImage("/e/khoi.png");
        }
        if (smokeSprite == null) {
            smokeSprite = new FrameSprite(smokeImage, 27, 27);
        }
        dustX = new int[2];
        dustY = new int[2];
        this.dustFrame = new int[2];
        int[] frames = this.dustFrame;
        this.dustFrame[1] = -1;
        frames[0] = -1;
    }

    public final void paintDust(GameGraphics g) {
        if (GraphicsMode.low) {
            return;
        }
        for (int i = 0; i < 2; i++) {
            if (dustFrame[i] != -1) {
                g.drawImage(dustImages[i][dustFrame[i]], dustX[i], dustY[i], 3);
            }
        }
    }

    /**
     * Starts a puff in the slot for the facing: slot 0 for right, slot 1 for left. Returns false
     * when that slot is still busy or in low graphics mode, so only one puff per side plays at a
     * time.
     */
    public final boolean addDust(int dir, int px, int py) {
        int side;
        if (dir == 2) {
            side = -1;
        } else {
            side = 1;
        }
        if (GraphicsMode.low) {
            return false;
        }
        int slot = side == 1 ? 0 : 1;
        if (dustFrame[slot] != -1) {
            return false;
        }
        dustFrame[slot] = 0;
        dustX[slot] = px;
        dustY[slot] = py;
        return true;
    }

    /**
     * Advances each active puff one frame per tick for 5 frames, drifting it 1 px up and 1 px
     * outward each tick.
     */
    public final void updateDust() {
        if (GraphicsMode.low) {
            return;
        }
        for (int i = 0; i < 2; i++) {
            if (dustFrame[i] != -1) {
                dustFrame[i]++;
                if (dustFrame[i] >= 5) {
                    dustFrame[i] = -1;
                }
                if (i == 0) {
                    dustX[i]--;
                } else {
                    dustX[i]++;
                }
                dustY[i]--;
            }
        }
    }

    /**
     * Starts drop entry (specialType 5). Without a ship, or while the game screen is still
     * loading, the fighter is placed at once. Otherwise a ship starts 50 px past the view width to
     * the right and 140 px above, carrying the body 100 px above the fighter.
     */
    public final void startDrop(boolean withShip) {
        specialType = 5;
        if (!withShip) {
            dropDone = true;
            dropY = y;
            dropShipPassed = true;
            return;
        }
        if (coreLG.GameCanvas.gameScreen != null && coreLG.GameCanvas.gameScreen.loadPercent < 100) {
            dropY = y;
            dropDone = true;
            return;
        }
        dropShip = new MapEntity((byte) 1, (byte) 0);
        dropShip.x = x + coreLG.GameCanvas.viewWidth + 50;
        dropShip.y = y - 140;
        dropShip.speed = 10;
        if (coreLG.GameCanvas.gameScreen == null) {
            coreLG.GameCanvas.gameScreen = new GameState2();
        }
        coreLG.GameCanvas.gameScreen.entities.addElement(dropShip);
        dropY = dropShip.y + 40;
        if (GameState2.camera != null) {
            GameState2.camera.lookAt(x, y);
        }
    }

    /**
     * Starts balloon entry (specialType 6) with a burst at dropY. Unless animated is true, the
     * balloon is placed already landed.
     */
    public final void startBalloon(boolean animated) {
        new Effect(x, dropY, (byte) 1);
        specialType = 6;
        if (!animated) {
            balloonY = y;
            balloonLanded = true;
        }
    }

    /**
     * Resets all shared static state. limitLookX, partOffsets and the images become null, so
     * cinitclone must run again before any fighter aims or paints.
     */
    public static void clears() {
        limitLookX = null;
        shotFired = false;
        hasShot = false;
        stateByteA = 0;
        stateByteB = 0;
        self = null;
        bongImage = null;
        arrowImage = null;
        smallImage = null;
        danImage = null;
        fireImages = null;
        touchAimMode = false;
        forcePowerBar = false;
        touchX = 0;
        touchY = 0;
        effectImage = null;
        offsetX = 0;
        offsetY = 0;
        lastX = 0;
        lastY = 0;
        moveX = 0;
        moveY = 0;
        startItems = null;
        hatItems = null;
        shirtItems = null;
        pantsItems = null;
        shoeItems = null;
        specialItems = null;
        menuOpened = false;
        windX = 0;
        windY = 0;
        fireLocked = false;
        selectX = 0;
        selectY = 0;
        showNames = false;
        showHp = false;
        bossBodyImage = null;
        bossHangImage = null;
        bossFan1Image = null;
        bossFan2Image = null;
        partOffsets = null;
        rankNames = null;
        rankExp = null;
        bongbong = null;
        circleImage = null;
        bobOffset = 0;
        bobTick = 0;
        spinTick = 0;
        itemTable = null;
        playerTable = null;
        armorItems = null;
        accessoryItems = null;
        weaponItems = null;
        gemItems = null;
        slotItems = null;
        extraItems = null;
        itemPrices = null;
        rankIcons = null;
        dustImages = null;
        smokeImage = null;
        smokeSprite = null;
    }
}
