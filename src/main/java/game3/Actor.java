/*
 * Holds the state of one character used on the battle screen and on the map screen: position,
 * facing, aim angle, charged power, hit points, worn items and animation frames, plus static
 * images, tables and totals shared by every instance. Each tick the owning screen calls update or
 * updateRpg, handleInput or handleInputRemote turns keys and pointer events into walking, aiming
 * and charging, and paint, renderRpg and render draw the body, bars and aim preview. A charge ends
 * in fire, which reports the shot through NetSender; the answer arrives in onShoot, which starts
 * the recoil pose and hands the paths to the bullet manager.
 */
package game3;

import game3.coreLG.Game;
import game3.coreLG.MyMidlet;

import javax.microedition.lcdui.Image;

public class Actor {
  public byte kind;
  public boolean flip;
  public boolean active;
  /**
   * Lowest aim angle for each gunType when facing right; facing left mirrors it as 180 minus the
   * value. clampAngle, clampAngleRange, renderAngleArc and aimAtPointer index it by gunType, so
   * gunType has to stay inside its 20 entries.
   */
  public static int[] maxAngles;
  /**
   * Input lock shared by all actors. fire and onShoot set it, and while it is true updateAim,
   * chargeAim and releaseCharge return before touching power. Within this class only
   * settleOnGround clears it, when an actor drops below the world.
   */
  public static boolean locked;
  /**
   * Raised by onShoot; update then shows the recoil pose for 10 ticks, counted in firingTimer,
   * before restoring the aim pose.
   */
  private boolean firing;
  private int firingTimer;
  public boolean moved;
  public static boolean shotFired;
  /**
   * While true, walk, moveWalker and stepRpg return before moving, and the state 1 mover in update
   * will not finish the move.
   */
  public boolean frozen;
  /**
   * paint draws nothing while this is false; settleOnGround clears it when a boss or stopped actor
   * of gunType 25 or 26 dies.
   */
  public boolean visible = true;
  public String extraText;
  public boolean isBoss;
  public boolean highlighted;
  public int tag;
  public static byte phaseA;
  public static byte phaseB;
  public int score;
  public static Actor localPlayer;
  public Clan clan;
  public static Image bongImage;
  private static Image arrowImage;
  public static Image smallSprite;
  private static Image danImage;
  private static Image[] fireFrames;
  public boolean positionChanged = false;
  public boolean hidden;
  public boolean stunned;
  public boolean shielded;
  public boolean poisoned;
  public byte rank;
  public boolean homing;
  public int homingX;
  public int homingY;
  public Actor target;
  public Npc npc;
  public static boolean showTarget;
  public static boolean forceTrajectory;
  public static int targetMarkerX;
  public static int targetMarkerY;
  public boolean ready;
  public int points;
  /**
   * Integer foot position. Horizontal motion builds up in exactX and is copied here with an int
   * cast, so steps smaller than a pixel are not lost between ticks.
   */
  public int posX;
  public int posY;
  public boolean falling;
  private int[] bulletCounts;
  /**
   * Item picked for the next shot, -1 for none; useItem sets it and fire turns most ids into a
   * bullet id and then resets it to -1.
   */
  public int usedItemId = -1;
  public boolean itemUsed;
  public boolean specialItem;
  /**
   * Power values last sent by sendShot, still available after fire has zeroed power and
   * secondPower.
   */
  public float savedPower = 0.0F;
  public float savedSecondPower = 0.0F;
  /**
   * Movement cost spent this turn, checked against maxEnergy. walk adds 1 and moveWalker 2 per
   * moving tick (nothing on half ticks), and moveWalker refunds the cost when a world edge stops
   * the step.
   */
  public float energyUsed = 0.0F;
  public int slotIndex;
  public byte playerId;
  public int clanId;
  /**
   * Index into maxAngles. update sets it to actorType + 10 for any positive actorType, and a
   * finished gun switch sets it from the weapon's bulletKind.
   */
  public byte gunType = 0;
  public boolean justLanded;
  /**
   * leftGround is raised when a walk begins; settleOnGround turns it into justLanded on touchdown.
   * pendingFall asks update to start a fall once Net.blocked is false.
   */
  public boolean leftGround;
  public boolean pendingFall;
  public boolean spawned;
  /**
   * Two-stage charge: when doubleShot is set, power fills first and chargingSecond then routes
   * further charging into secondPower.
   */
  public boolean chargingSecond = false;
  public boolean doubleShot = false;
  /**
   * Charged strengths from 0 up to maxPower; sendShot truncates them to bytes.
   */
  public float power = 0.0F;
  public float secondPower = 0.0F;
  /**
   * Upper limit for power and secondPower and for the drag distance measured in updateAim.
   */
  private int maxPower = 30;
  /**
   * Distance in pixels from the actor to the aim markers placed by update and drawn by render.
   */
  private int aimRadius = 50;
  /**
   * Aim angle in degrees, 0 pointing right and growing upward; the clamps keep it near -45 to 89
   * when facing right and 91 to 225 when facing left, items aside.
   */
  public int angle = 0;
  /**
   * The opposite of angle, angle plus or minus 180 so the result is never negative for the clamped
   * ranges; -45 gives 135 and 200 gives 20.
   */
  public int reverseAngle = 0;
  /**
   * Degrees per tick of key aiming: 1 for the first 20 held ticks, then 2.
   */
  private int angleStep = 1;
  public int aimDx;
  public int reverseDx;
  public int aimDy;
  public int reverseDy;
  private int animFrame = 5;
  private int animTick;
  /**
   * 0 faces right and 2 faces left, as faceTowards and the step code show. lastFacing keeps the
   * value before the last turn or -1; renderBody draws with lastFacing whenever it is set.
   */
  public int facing = 2;
  public int lastFacing = -1;
  /**
   * Actor phase: 0 standing, 1 walking, 3 set when aiming starts, 2 on release before fire, 4 by
   * onShoot, 5 by die, 7 by startVictory and 8 by hurt.
   */
  public byte state = 0;
  public int turnCount;
  public int maxEnergy;
  public boolean canAct;
  private boolean sentFallOut;
  /**
   * hp is the shown value and walks toward targetHp in updateHp; prevHp keeps the value before the
   * last change so renderHpChange can show the difference.
   */
  public int hp;
  public int maxHp;
  public int targetHp;
  private String expText;
  public byte bulletType;
  private byte shotCount;
  /**
   * shownRage chases rage by 2 per tick for the local player's turn.
   */
  public byte rage;
  public byte shownRage;
  public boolean rageFull;
  public boolean invisible;
  public boolean sleeping;
  public boolean fastMode;
  public boolean weakened;
  public boolean sparkling;
  public int sparkleTicks;
  /**
   * A remote actor is moved toward destX/destY in update instead of by keys; lastSentX/lastSentY
   * hold the last position sent, so unchanged positions are not sent again.
   */
  public boolean remote;
  public short lastSentX;
  public short lastSentY;
  public String name;
  /**
   * Fall speed grows by gravity on each tick where settleOnGround applies it.
   */
  private int fallSpeed;
  private int gravity;
  public int destX;
  public int destY;
  /**
   * Set while a server move is pending; after 200 ticks update teleports the actor to moveTarget
   * and syncs.
   */
  boolean awaitingArrival;
  public int actorType;
  public byte faction;
  public byte nameColor;
  public byte appearance;
  public boolean rising;
  /**
   * riseProgress counts up to 25 rows of smallSprite shown by renderEffect; thrustTicks drives
   * dust puffs and a downward offset.
   */
  public int riseProgress;
  public int thrustTicks;
  /**
   * applyPendingClone copies source's items and maxHp once; until then renderName shows source's
   * name and colour.
   */
  public boolean hasPendingClone;
  public Actor source;
  private static Image rageImage;
  /**
   * Frame tables: each value is both a row of bodyOffsets and the value stored in frame. Aim
   * sprites 11 to 17 and recoil sprites 23 to 29 line up by index, which is how a recoil pose is
   * matched to the aim pose.
   */
  public int[] idleFrames;
  public int[] walkFrames;
  private int[] drawGunFrames;
  private int[] holsterFrames;
  private int[] aimFrames;
  public int[] crawlFrames;
  private int[] recoilFrames;
  /**
   * Tick counter inside the running animation; dividing it by the ticks per sprite gives the table
   * entry.
   */
  public int frameIndex;
  private int aiTimer;
  private int aiState;
  private int aiWaitTimer;
  private boolean aiLowering;
  /**
   * Index of the aim pose that was showing when onShoot ran, -1 if none; update then shows
   * recoilFrames at the same index.
   */
  private int recoilFrame;
  /**
   * parachuteY is where the drop in specialMode 5 is drawn; balloonY is the balloon height in
   * specialMode 6.
   */
  private int parachuteY;
  private int balloonY;
  public static int totalKills;
  public static int totalDeaths;
  public static int totalShots;
  public static int totalHits;
  public static int totalDamage;
  public static int totalExp;
  public static short[] setBaseIds;
  public static short[] setHeadIds;
  public static short[] setBodyIds;
  public static short[] setLegIds;
  public static short[] setArmIds;
  public static short[] specialSetIds;
  private boolean stopped;
  /**
   * Boss flight: update steers posX/posY toward flyTargetX/flyTargetY and retargets to the home
   * point after wrapping past the world's right edge.
   */
  int flyTargetX;
  int flyTargetY;
  int flyHomeX;
  int flyHomeY;
  boolean flyingToTarget;
  private int stepX;
  private int stepY;
  private int scanY;
  private int sinkOffset;
  private boolean bobUp;
  private boolean bobDown;
  int arrivalTimer;
  public int moveTargetX;
  public int moveTargetY;
  public boolean descending;
  public int descendTargetY;
  private boolean balloonLanded;
  private boolean deathEffectShown;
  public boolean turning;
  public int targetAngle;
  private int aimHoldTicks;
  /**
   * Power added per tick of a held charge, chosen in the constructor.
   */
  private float chargeRate;
  public boolean chargeHeld;
  public boolean adjustingAngle;
  private boolean moveHeld;
  private int touchTicks;
  public boolean walkMode;
  boolean stepCounted;
  int liftTicks;
  public int selectedIndex;
  public int rangeMin;
  public int rangeMax;
  public boolean touchMoving;
  public static boolean interactRequested;
  public boolean isLocal;
  public boolean isBot;
  public int medalCount;
  public int medalLevel;
  public static int windX;
  public static int windY;
  public static boolean turnEnded;
  public String clanName;
  public String title;
  public static int statX;
  public static int statY;
  public static boolean showHints;
  public static boolean showDamage;
  private int rageTick;
  private int rageFrame;
  private int footX;
  private int footY;
  public short legItem;
  public short bodyItem;
  public short headItem;
  public short gunItem;
  public short costumeItem;
  public short backItem;
  public int specialMode;
  private static Image bossBodyImage;
  private static Image bossHangImage;
  private static Image bossFanImage1;
  private static Image bossFanImage2;
  public static int[][][] bodyOffsets;
  public int comboCount;
  public boolean showStatus;
  public byte vipLevel;
  public int slopeAngle;
  public int frame;
  public static String[] rankNames;
  public static int[] rankThresholds;
  public short rankIcon;
  public int rankPercent;
  public String rankLabel;
  public int rankIndex;
  public int renderFrame;
  /**
   * Vertical bob pattern for the boss; paintBody steps bobIndex through it each paint.
   */
  private int[] bobOffsets;
  private int bobIndex;
  private static Image bubbleImage;
  private int descentStep;
  private int bubbleFrame;
  private int bubbleTick;
  /**
   * Drops by 10 per walking step down to 125 and climbs by 10 up to 250 in aimAtPointer.
   */
  private int walkAlpha;
  private int powerBarX;
  private static Image circleImage;
  /**
   * HP bar fill on a 0 to 25 scale, taken from the server in takeDamage; renderHpBar stretches it
   * to 27 pixels.
   */
  public int hpBarValue;
  boolean hpChanging;
  private boolean showingExp;
  public int exp;
  public int level;
  private int damageAmount;
  private int expTextOffset;
  private int hpStep;
  int prevHp;
  int hpDisplayTicks;
  public byte moveSpeed;
  private int probeX;
  private int probeY;
  public int kills;
  /**
   * Ground slope found by probeGround, kept within 0 to 45 or 315 to 359 degrees, and added to the
   * aim in updateAimSprite.
   */
  public int groundAngle;
  private boolean holstering;
  public boolean drawingGun;
  public float exactX;
  private static int effectBob;
  private static int effectTick;
  private static int effectTick2;
  public static Item[][] itemsByType;
  public static Actor[][] playersByTeam;
  public static Item[] heldItems;
  public static Item[] bagItems;
  public static Item[] wornItems;
  public static Item[] gemSlots;
  public static Item[] setSlots;
  public static Item[] extraItems;
  public static int[] rankValues;
  public static short[] rankIcons;
  private boolean switchingGun;
  private short pendingGun;
  public int winCount;
  public int loseCount;
  public String statusText;
  public String titleText;
  public short avatarId;
  public boolean showSmoke;
  private int smokeFrame;
  private int smokeX;
  private int smokeY;
  private static Image[][] dustImages;
  private static Image smokeSheet;
  private static FrameSheet smokeAnim;
  /**
   * Two dust puff slots: slot 0 for steps to the right, slot 1 for steps to the left; a frame of
   * -1 marks a free slot.
   */
  private int[] dustX;
  private int[] dustY;
  private int[] dustFrame;
  private Plane plane;
  private boolean planePassed;
  private boolean planeDone;
  public int extraX;
  public int extraY;

  static {
    Static.regClass(34);
    // Fills the static images and tables when the class loads; clears nulls them again, and they
    // stay null until cinitclone runs once more.
    cinitclone();
  }

  public static void cinitclone() {
    // Entries line up with gunType 0 to 19. A negative limit lets the aim drop below level: -45
    // allows -45 and up when facing right and up to 225 when facing left.
    maxAngles = new int[] { -45, -45, -45, 30, 20, 0, -45, 1, -45, 20, 20, 0, 0, -45, 0, 0, -45, -45, -45, 30 };
    shotFired = false;
    Game.loadImage("/armytemp.png");
    bongImage = Game.loadImage("/gui2/bong.png");
    arrowImage = Game.loadImage("/gui2/arrow.png");
    smallSprite = Game.loadImage("/Small/Small1299.png");
    danImage = Game.loadImage("/gui2/dan.png");
    setBaseIds = new short[] { 0, 6, 11, 16, 21 };
    setHeadIds = new short[] { 1, 7, 13, 43, 23, 33, 38, 47, 18, 51 };
    setBodyIds = new short[] { 2, 8, 12, 42, 22, 34, 39, 46, 17, 50 };
    setLegIds = new short[] { 3, 9, 14, 44, 24, 35, 40, 48, 19, 52 };
    setArmIds = new short[] { 4, 10, 15, 45, 25, 36, 41, 49, 20, 53 };
    specialSetIds = new short[] { 57, 58, 56, 55, 54, 27, 5 };
    // per frame: {part index, x offset, y offset} for legs, body, head, gun, costume, back
    bodyOffsets = new int[][][] {
      { { 0, -9, -33 }, { 0, -5, -8 }, { 0, -6, -15 }, { 5, -17, -24 }, { 0, -9, -33 }, { 0, -14, -20 }, { 0, -17, -33 } },
      { { 0, -9, -32 }, { 0, -5, -8 }, { 0, -6, -14 }, { 5, -17, -23 }, { 0, -9, -32 }, { 0, -14, -19 }, { 0, -17, -32 } },
      { { 0, -4, -33 }, { 1, -4, -11 }, { 1, -3, -16 }, { 3, -14, -44 }, { 0, -4, -34 }, { 0, -11, -21 }, { 0, -14, -44 } },
      { { 0, -6, -32 }, { 2, -7, -9 }, { 2, -7, -16 }, { 3, -16, -44 }, { 0, -6, -33 }, { 0, -13, -22 }, { 0, -16, -44 } },
      { { 0, -5, -32 }, { 3, -6, -9 }, { 3, -4, -16 }, { 3, -13, -44 }, { 0, -5, -33 }, { 0, -11, -22 }, { 0, -13, -44 } },
      { { 0, -6, -33 }, { 4, -8, -10 }, { 4, -7, -16 }, { 3, -15, -46 }, { 0, -6, -34 }, { 0, -14, -23 }, { 0, -15, -46 } },
      { { 0, -8, -33 }, { 5, -7, -10 }, { 5, -6, -17 }, { 3, -17, -46 }, { 0, -8, -34 }, { 0, -15, -22 }, { 0, -17, -46 } },
      { { 0, -10, -33 }, { 0, -6, -8 }, { 0, -7, -15 }, { 3, -19, -42 }, { 0, -10, -33 }, { 0, -15, -20 }, { 0, -19, -42 } },
      { { 1, -12, -33 }, { 0, -6, -8 }, { 0, -7, -17 }, { 3, -19, -44 }, { 1, -13, -33 }, { 0, -13, -20 }, { 0, -19, -44 } },
      { { 1, -12, -33 }, { 0, -6, -8 }, { 5, -6, -17 }, { 3, -16, -48 }, { 1, -13, -33 }, { 0, -13, -20 }, { 0, -16, -48 } },
      { { 1, -12, -33 }, { 0, -6, -8 }, { 7, -6, -19 }, { 1, -17, -30 }, { 1, -13, -33 }, { 0, -13, -20 }, { 0, -17, -33 } },
      { { 0, -6, -32 }, { 6, -7, -10 }, { 6, -3, -15 }, { 0, -15, -19 }, { 0, -6, -33 }, { 0, -14, -20 }, { 0, -15, -33 } },
      { { 1, -8, -33 }, { 6, -7, -10 }, { 7, -3, -18 }, { 1, -10, -27 }, { 1, -10, -33 }, { 0, -13, -19 }, { 0, -12, -33 } },
      { { 2, -12, -30 }, { 7, -7, -8 }, { 8, -3, -18 }, { 2, -9, -33 }, { 1, -12, -30 }, { 0, -13, -18 }, { 0, -12, -33 } },
      { { 3, -12, -31 }, { 7, -7, -8 }, { 9, -2, -23 }, { 3, -2, -43 }, { 1, -14, -31 }, { 0, -12, -18 }, { 0, -14, -43 } },
      { { 3, -12, -32 }, { 7, -7, -8 }, { 9, -4, -24 }, { 4, 2, -45 }, { 1, -14, -32 }, { 0, -11, -18 }, { 0, -14, -43 } },
      { { 0, -7, -33 }, { 6, -7, -10 }, { 5, -4, -17 }, { 5, -16, -28 }, { 0, -7, -34 }, { 0, -14, -22 }, { 0, -15, -34 } },
      { { 0, -7, -33 }, { 6, -7, -10 }, { 5, -3, -14 }, { 6, -11, -36 }, { 0, -7, -34 }, { 0, -15, -22 }, { 0, -12, -36 } },
      { { 0, -6, -31 }, { 6, -7, -10 }, { 6, -3, -14 }, { 0, -15, -18 }, { 0, -6, -32 }, { 0, -14, -19 }, { 0, -15, -31 } },
      { { 0, -6, -32 }, { 8, -3, -8 }, { 6, -3, -15 }, { 0, -15, -19 }, { 0, -6, -33 }, { 0, -14, -20 }, { 0, -15, -32 } },
      { { 0, -6, -31 }, { 9, -3, -7 }, { 6, -3, -14 }, { 0, -15, -18 }, { 0, -6, -32 }, { 0, -14, -19 }, { 0, -15, -31 } },
      { { 0, -6, -30 }, { 7, -7, -8 }, { 6, -3, -13 }, { 0, -15, -17 }, { 0, -6, -31 }, { 0, -14, -18 }, { 0, -15, -30 } },
      { { 0, -6, -32 }, { 8, -3, -8 }, { 6, -3, -15 }, { 0, -15, -19 }, { 0, -6, -33 }, { 0, -14, -20 }, { 0, -15, -32 } },
      { { 0, -6, -32 }, { 6, -7, -10 }, { 6, -3, -15 }, { 0, -17, -19 }, { 0, -6, -33 }, { 0, -14, -20 }, { 0, -15, -33 } },
      { { 1, -8, -33 }, { 6, -7, -10 }, { 7, -3, -18 }, { 1, -12, -26 }, { 1, -10, -33 }, { 0, -13, -19 }, { 0, -12, -33 } },
      { { 2, -12, -30 }, { 7, -7, -8 }, { 8, -3, -18 }, { 2, -11, -31 }, { 1, -12, -30 }, { 0, -13, -18 }, { 0, -12, -33 } },
      { { 3, -12, -31 }, { 7, -7, -8 }, { 9, -2, -23 }, { 3, -3, -41 }, { 1, -14, -31 }, { 0, -12, -18 }, { 0, -14, -43 } },
      { { 3, -12, -32 }, { 7, -7, -8 }, { 9, -4, -24 }, { 4, 2, -43 }, { 1, -14, -32 }, { 0, -11, -18 }, { 0, -14, -43 } },
      { { 0, -7, -33 }, { 6, -7, -10 }, { 5, -4, -17 }, { 5, -18, -29 }, { 0, -7, -34 }, { 0, -14, -22 }, { 0, -15, -34 } },
      { { 0, -7, -33 }, { 6, -7, -10 }, { 5, -3, -14 }, { 6, -13, -38 }, { 0, -7, -34 }, { 0, -15, -22 }, { 0, -12, -36 } }
    };
    bubbleImage = Game.loadImage("/item/bongbong.png");
    Game.loadImage("/item/box.png");
    Game.loadImage("/item/box2.png");
    Game.loadImage("/item/boxEmpty.png");
    circleImage = Game.loadImage("/circle.png");
    // Fixed-size slot arrays; extraItems starts empty, so openInteractMenu's durability scan finds
    // nothing in it.
    gemSlots = new Item[4];
    setSlots = new Item[7];
    extraItems = new Item[0];
  }

  /**
   * True for actorType 1 or 8, or for a Monster whose kind is 2. Many paths branch on it: such
   * actors skip probeGround, fall only when dead, use moveWalker instead of walk, and get the
   * exhaust flames in renderBody.
   */
  public final boolean isLivePlayer() {
    if (actorType != 1 && actorType != 8) {
      if (this instanceof Monster && kind == 2) {
        return true;
      }
      return false;
    }
    return true;
  }

  /**
   * Runs once per pending clone: the flag is cleared even when source is null. With a source it
   * copies the six item slots and maxHp, refills hp and a full bar of 25, switches actorType to 4
   * and drops the reference.
   */
  public final void applyPendingClone() {
    if (hasPendingClone) {
      hasPendingClone = false;
      if (source != null) {
        legItem = source.legItem;
        bodyItem = source.bodyItem;
        headItem = source.headItem;
        gunItem = source.gunItem;
        costumeItem = source.costumeItem;
        backItem = source.backItem;
        maxHp = source.maxHp;
        hp = maxHp;
        hpBarValue = 25;
        actorType = 4;
        source = null;
      }
    }
  }

  /**
   * Loads the four flame frames only once; renderBody reads them for live players, using 0 or 1 in
   * front and 2 or 3 behind.
   */
  public static void loadFireImages() {
    if (fireFrames == null) {
      fireFrames = new Image[4];
      for (int i = 0; i < 4; i++) {
        fireFrames[i] = Game.loadImage(new StringBuffer("/gui2/fire").append(i).append(".png").toString());
      }
      return;
    }
  }

  /**
   * Loads the boss images lazily, only the first time each is needed, then switches to specialMode
   * 3, where paintBody draws the boss body and update pins the helper actors below it.
   */
  public final void startBossMode() {
    if (bossBodyImage == null) {
      bossBodyImage = Game.loadImage("/boss/than.png");
    }
    if (bossHangImage == null) {
      bossHangImage = Game.loadImage("/boss/treo.png");
    }
    if (bossFanImage1 == null) {
      bossFanImage1 = Game.loadImage("/boss/quat1.png");
    }
    if (bossFanImage2 == null) {
      bossFanImage2 = Game.loadImage("/boss/quat2.png");
    }
    specialMode = 3;
    isBoss = true;
    Format.trace();
  }

  /**
   * specialMode 4 makes paintBody draw nothing for this actor; the boss draws it instead, and
   * update holds it in place beneath the boss.
   */
  public final void startLeaveMode() {
    isBoss = true;
    specialMode = 4;
  }

  /**
   * Idle behaviour for an actor not under input. While Client.state equals Client.lockedState only
   * the idle loop plays. Otherwise state 0 waits, then a non-live actor picks a routine: 1
   * holsters and then walks in place as 4, 2 sweeps the aim, and 3 draws the gun, each going back
   * to 0 when done. Live players always stay idle in walk mode.
   */
  public final void updateAi() {
    if (Client.state == Client.lockedState) {
      if (isLivePlayer()) {
        walkMode = true;
      }
      animateIdle();
      return;
    }
    if (aiState == 0) {
      aiTimer++;
      // The limit is drawn again on every tick, so the wait length varies from cycle to cycle.
      if (aiTimer > Format.random(50, 100)) {
        if (!isLivePlayer()) {
          // Routine 0 keeps waiting; the other routines start their first sprite here, and the
          // sweep starts at angle 250 with adjustingAngle raised.
          aiState = (byte) Format.random(0, 3);
          switch (aiState) {
            case 1:
              frameIndex = 0;
              frame = holsterFrames[0];
              holstering = true;
              break;
            case 2:
              frameIndex = 0;
              frame = aimFrames[0];
              angle = 250;
              adjustingAngle = true;
              aiLowering = true;
              break;
            case 3:
              frameIndex = 0;
              frame = drawGunFrames[0];
              drawingGun = true;
              break;
            default:
              break;
          }
        } else {
          aiState = 0;
        }
        aiTimer = 0;
      }
    }
    if (!isLivePlayer()) {
      switch (aiState) {
        case 0:
          animateIdle();
          return;
        case 1:
          // animateHolster clears holstering on its last tick; the actor then plays the walk loop
          // in place, since animateWalk changes only the frame and not the position.
          if (!holstering) {
            aiState = 4;
            animateWalk();
            return;
          }
          animateHolster();
          return;
        case 2:
          // Worked sweep: 250 falls by 10 per tick to 100 in 15 ticks, aiLowering flips, then 15
          // more ticks climb back to 250 before the routine ends.
          if (aiLowering) {
            if (angle > 100) {
              angle -= 10;
              updateAimSprite();
              return;
            }
            aiLowering = false;
            return;
          }
          if (angle < 250) {
            angle += 10;
            updateAimSprite();
            return;
          }
          aiState = 0;
          animateIdle();
          adjustingAngle = false;
          return;
        case 3:
          if (!drawingGun) {
            aiState = 0;
            animateIdle();
            return;
          }
          animateDrawGun();
          return;
        case 4:
          // Walking in place lasts until this re-drawn limit is passed, then the gun is drawn as
          // routine 3.
          aiWaitTimer++;
          if (aiWaitTimer > Format.random(50, 100)) {
            frameIndex = 0;
            frame = drawGunFrames[0];
            drawingGun = true;
            aiWaitTimer = 0;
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
    walkMode = true;
    animateIdle();
  }

  /**
   * Looping walk animation: frameIndex counts ticks and frameIndex / framesPerSprite picks the
   * sprite, doubled at double rate. With 5 sprites at 3 ticks, indices 0 to 12 are shown and 13
   * wraps to 0, so the last sprite is held for one tick only. renderFrame is kept in step because
   * renderBody draws it for actorType 2.
   */
  private void animateWalk() {
    int framesPerSprite = Hud.isDoubleRate() ? 6 : 3;
    frameIndex++;
    if (frameIndex > (walkFrames.length - 1) * framesPerSprite) {
      frameIndex = 0;
    }
    frame = walkFrames[frameIndex / framesPerSprite];
    renderFrame = frame;
  }

  /**
   * Same loop as the walk, at 4 ticks per sprite (8 at double rate) over the crawl table that runs
   * 18 to 22 and back.
   */
  private void animateCrawl() {
    int framesPerSprite = Hud.isDoubleRate() ? 8 : 4;
    frameIndex++;
    if (frameIndex > (crawlFrames.length - 1) * framesPerSprite) {
      frameIndex = 0;
    }
    frame = crawlFrames[frameIndex / framesPerSprite];
    renderFrame = frame;
  }

  /**
   * Same loop at 5 ticks per sprite (10 at double rate) over the idle table 0, 1, 1, 0.
   */
  public final void animateIdle() {
    int framesPerSprite = Hud.isDoubleRate() ? 10 : 5;
    frameIndex++;
    if (frameIndex > (idleFrames.length - 1) * framesPerSprite) {
      frameIndex = 0;
    }
    frame = idleFrames[frameIndex / framesPerSprite];
    renderFrame = frame;
  }

  /**
   * Unlike the loops, this ends at drawGunFrames.length * framesPerSprite so every sprite gets its
   * full time; it then clears drawingGun and lets updateAimSprite pick the aim pose. renderFrame
   * is left alone.
   */
  private void animateDrawGun() {
    int framesPerSprite = Hud.isDoubleRate() ? 6 : 3;
    frameIndex++;
    if (frameIndex >= drawGunFrames.length * framesPerSprite) {
      frameIndex = 0;
      drawingGun = false;
      updateAimSprite();
      return;
    }
    frame = drawGunFrames[frameIndex / framesPerSprite];
  }

  /**
   * Ends after every holster sprite has had its full time, leaving sprite 7 on screen and clearing
   * holstering.
   */
  private void animateHolster() {
    int framesPerSprite = Hud.isDoubleRate() ? 6 : 3;
    frameIndex++;
    if (frameIndex >= holsterFrames.length * framesPerSprite) {
      frameIndex = 0;
      holstering = false;
      return;
    }
    frame = holsterFrames[frameIndex / framesPerSprite];
  }

  /**
   * True when the current sprite is an aim, crawl or recoil pose, values 11 to 29 in these tables.
   * Callers use it to decide whether a changed angle needs updateAimSprite, or whether the gun
   * must be drawn first.
   */
  private boolean isInSpecialFrame() {
    for (int i = 0; i < aimFrames.length; i++) {
      if (frame == aimFrames[i]) {
        return true;
      }
    }
    for (int i = 0; i < crawlFrames.length; i++) {
      if (frame == crawlFrames[i]) {
        return true;
      }
    }
    for (int i = 0; i < recoilFrames.length; i++) {
      if (frame == recoilFrames[i]) {
        return true;
      }
    }
    return false;
  }

  /**
   * Picks the aim sprite from angle plus the ground tilt and may flip the drawing side through
   * lastFacing, then recomputes reverseAngle. It also zeroes frameIndex and copies facing into
   * lastFacing.
   */
  public final void updateAimSprite() {
    frameIndex = 0;
    lastFacing = facing;
    // groundAngle up to 45 is added; larger values, which probeGround keeps at 315 or more, count
    // as negative. Example: angle 120 on groundAngle 350 gives 120 - 10 = 110.
    int effectiveAngle = angle + (groundAngle <= 45 ? groundAngle : -(360 - groundAngle));
    // Low detail ignores angle and slope and uses the level pose, sprite 11, on either side.
    if (Settings.lowDetail) {
      if (lastFacing == 0) {
        effectiveAngle = 0;
      } else {
        effectiveAngle = 180;
      }
    }
    // Left-facing angles 90 to 255 map to sprites 17 down to 15 by bands; angles outside both
    // ranges keep the previous sprite. In the example, 110 is not above 110 and falls to sprite
    // 15.
    if (angle <= 255 && angle >= 90) {
      if (effectiveAngle > 225) {
        frame = 17;
      } else if (effectiveAngle > 200) {
        frame = 16;
      } else if (effectiveAngle > 170) {
        frame = 11;
      } else if (effectiveAngle > 150) {
        frame = 12;
      } else if (effectiveAngle > 130) {
        frame = 13;
      } else if (effectiveAngle > 110) {
        frame = 14;
      } else {
        frame = 15;
        // A slope can tip a left aim past vertical; the sprite is then drawn facing right and
        // re-picked by the bands below, so an effective 71 ends as sprite 14.
        if (effectiveAngle <= 90) {
          lastFacing = 0;
        }
      }
      if (lastFacing == 0) {
        if (effectiveAngle < 40) {
          frame = 12;
        } else if (effectiveAngle < 60) {
          frame = 13;
        } else if (effectiveAngle < 80) {
          frame = 14;
        }
      }
    } else if (angle >= -45 && angle <= 89) {
      if (effectiveAngle > 70) {
        frame = 15;
        if (effectiveAngle > 90) {
          lastFacing = 2;
        }
      } else if (effectiveAngle > 60) {
        frame = 14;
      } else if (effectiveAngle > 30) {
        frame = 13;
      } else if (effectiveAngle > 10) {
        frame = 12;
      } else if (effectiveAngle > -10) {
        frame = 11;
      } else if (effectiveAngle > -40) {
        frame = 16;
      } else {
        frame = 17;
      }
      if (lastFacing == 2) {
        if (effectiveAngle > 140) {
          frame = 12;
        } else if (effectiveAngle > 120) {
          frame = 13;
        } else if (effectiveAngle > 100) {
          frame = 14;
        }
      }
    }
    // reverseAngle stays the opposite direction: 30 gives 210, 200 gives 20.
    if (angle - 180 >= 0) {
      reverseAngle = angle - 180;
      return;
    }
    reverseAngle = angle + 180;
  }

  /**
   * Places the actor for a new match. Position, network positions and move target all start at (x,
   * y), so no walk or sync is triggered; HP and energy are filled, rage is cleared, and falling is
   * set so the first update drops the actor onto the terrain. flip comes from playerId parity and
   * paint compares it with the current player's flip when the actor is invisible.
   */
  public final void spawn(int x, int y, boolean remote, int facing, int maxHp, int maxEnergy) {
    new StringBuffer("INIT BOSS X= ").append(x).append(" Y= ").append(y);
    Format.trace();
    // Live players are placed 10 pixels lower than asked.
    if (isLivePlayer()) {
      y += 10;
    }
    this.remote = remote;
    this.facing = facing;
    this.flip = playerId % 2 == 0;
    new StringBuffer("ID BULLET = 0").append(" gun= ").append(gunType);
    Format.trace();
    falling = true;
    pendingFall = false;
    spawned = true;
    posX = x;
    posY = y;
    destX = x;
    destY = y;
    lastSentX = (short) posX;
    lastSentY = (short) posY;
    usedItemId = -1;
    // One counter per item, sized from Match.itemCount.
    bulletCounts = new int[Match.itemCount];
    this.maxHp = maxHp;
    hp = this.maxHp;
    prevHp = maxHp;
    new StringBuffer("MAX HP= ").append(maxHp)
        .append("--------------------------------------------------------------------");
    Format.trace();
    weakened = false;
    this.maxEnergy = maxEnergy;
    rage = 0;
    rageFull = false;
    hpBarValue = 25;
    moveTargetX = posX;
    moveTargetY = posY;
    exactX = posX;
    positionChanged = false;
    appearance = 0;
  }

  /**
   * Teleport that also moves the network and move targets to the new spot, so remote smoothing and
   * the state 1 mover treat the actor as arrived; falling lets settleOnGround drop it onto the
   * ground.
   */
  public final void setPosition(int x, int y) {
    posX = x;
    posY = y;
    exactX = posX;
    destX = x;
    destY = y;
    lastSentX = (short) posX;
    lastSentY = (short) posY;
    moveTargetX = posX;
    moveTargetY = posY;
    falling = true;
    positionChanged = false;
  }

  /**
   * Sets per-instance animation tables, movement defaults and the default worn item ids, where -1
   * in costumeItem and backItem means nothing worn.
   */
  public Actor() {
    new MenuList("move cplayer");
    maxEnergy = 0;
    canAct = false;
    sentFallOut = false;
    bulletType = 0;
    fallSpeed = 0;
    gravity = 1;
    awaitingArrival = false;
    idleFrames = new int[] { 0, 1, 1, 0 };
    walkFrames = new int[] { 2, 3, 4, 5, 6 };
    drawGunFrames = new int[] { 7, 8, 9, 10 };
    holsterFrames = new int[] { 10, 9, 8, 7 };
    aimFrames = new int[] { 11, 12, 13, 14, 15, 16, 17 };
    crawlFrames = new int[] { 18, 19, 20, 21, 22, 21, 20, 19 };
    recoilFrames = new int[] { 23, 24, 25, 26, 27, 28, 29 };
    frameIndex = 0;
    parachuteY = 0;
    // The balloon of specialMode 6 starts 30 pixels below the bottom of the world and rises from
    // there.
    balloonY = World.height + 30;
    stopped = false;
    flyingToTarget = false;
    bobUp = true;
    bobDown = false;
    balloonLanded = false;
    aimHoldTicks = 0;
    // Charge per tick: 0.5 below 48 frames per second, else 0.25, so a full charge to maxPower 30
    // takes 60 or 120 ticks.
    chargeRate = Device.frameRate < 48 ? 0.5F : 0.25F;
    rangeMin = 10;
    rangeMax = 40;
    new MenuList("pos");
    comboCount = 0;
    showStatus = false;
    int[] spareFrames = { 2, 3, 4, 5, 6 };
    rankPercent = 0;
    rankIndex = 0;
    // vertical bob offsets for the boss hover
    bobOffsets = new int[] { -1, 0, 0, -1, 0, 0, -1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0 };
    // Random start so each actor's boss bob begins at its own phase.
    bobIndex = Format.random(0, 5);
    walkAlpha = 250;
    hpBarValue = 25;
    hpChanging = false;
    showingExp = false;
    damageAmount = 0;
    hpStep = 10;
    moveSpeed = 1;
    probeX = 0;
    probeY = 0;
    groundAngle = 0;
    if (rageImage == null) {
      rageImage = Game.loadImage("/eff/lua.png");
    }
    // Loads the shared dust and smoke images and sets up this actor's two dust slots.
    initSmoke();
    legItem = 0;
    headItem = 17;
    bodyItem = 1;
    gunItem = 5;
    costumeItem = -1;
    backItem = -1;
  }

  /**
   * The reason is not used; stopped makes settleOnGround end a fall at once unless the actor is
   * dead (state 5).
   */
  public final void markStopped(byte reason) {
    stopped = true;
  }

  public final void onReset(int value) {}

  /**
   * Turns an angle and speed into a pixel step, treating Format.cos and Format.sin as scaled by
   * 1024, as the shift by 10 shows. y is negated because screen y grows downward, so angle 90 at
   * speed 8 steps up by 8.
   */
  private static Velocity velocityFromAngle(int angle, int speed) {
    int dx = speed * Format.cos(Format.fixAngle(angle)) >> 10;
    int dy = -(speed * Format.sin(Format.fixAngle(angle))) >> 10;
    return new Velocity(dx, dy);
  }

  /**
   * Per-tick battle logic. It runs effects and special modes first, then early exits for
   * descending, gun switching and boss flight, then state timers, aim marker offsets, remote
   * smoothing, falling, the angle clamp, the move toward moveTarget and the arrival timeout. An
   * early return skips everything after it for that tick, falling included.
   */
  public void update() {
    // Dust puffs on every third thrust tick, one on each side; riseProgress grows to 25 for
    // renderEffect's reveal.
    if (rising) {
      if (thrustTicks > 0) {
        if (thrustTicks % 3 == 0) {
          addDust(0, posX - 6, posY + 3);
          addDust(2, posX + 6, posY + 3);
        }
        thrustTicks--;
      }
      if (riseProgress < 25) {
        riseProgress++;
      }
    }
    // For example actorType 8 gives gunType 18, the last value clampAngle accepts.
    if (actorType > 0) {
      gunType = (byte) (actorType + 10);
    }
    // A marker travels from homingX/homingY toward the actor at 8 pixels per tick and stops once
    // it is within 10 pixels on both axes; renderBody draws it at the marker position.
    if (actorType == 5 && homing) {
      int homingAngle = Format.angleOf(posX - homingX, homingY - posY);
      int dx = velocityFromAngle(homingAngle, 8).x;
      int dy = velocityFromAngle(homingAngle, 8).y;
      homingX += dx;
      homingY += dy;
      if (Format.abs(homingX - posX) <= 10 && Format.abs(homingY - posY) <= 10) {
        homing = false;
      }
    }
    // Live players idle in walk mode when standing or walking, and otherwise refresh the aim pose
    // every tick.
    if (isLivePlayer()) {
      if (walkMode) {
        if (state == 0 || state == 1) {
          animateIdle();
        }
      } else {
        updateAimSprite();
      }
    }
    if (actorType == 2 && state == 0) {
      renderFrame = 0;
    }
    // Other actors turn toward targetAngle by 10 degrees per tick and snap when they pass it: 40
    // toward 65 goes 50, 60, then 65. An exact landing, such as 40 to 60, stops the turn without
    // clearing turning.
    if (PlayerManager.current() != this && (Net.animateAngles || turning) && targetAngle != angle) {
      int diff;
      if ((diff = targetAngle - angle) < 0) {
        angle -= 10;
        if (angle < targetAngle) {
          angle = targetAngle;
          turning = false;
        }
      } else if (diff > 0) {
        angle += 10;
        if (angle > targetAngle) {
          angle = targetAngle;
          turning = false;
        }
      }
      if (isInSpecialFrame()) {
        updateAimSprite();
      }
    }
    // Slides the actor down 5 pixels per tick and snaps to descendTargetY for the last stretch,
    // returning early each tick until it arrives.
    if (descending && slotIndex >= 2000000000 && posY != descendTargetY) {
      animateIdle();
      if (posY + 5 < descendTargetY) {
        posY += 5;
      } else {
        state = 0;
        updateAimSprite();
        posY = descendTargetY;
        descending = false;
      }
      destY = posY;
      moveTargetY = posY;
      return;
    }
    // Muzzle smoke lasts 8 ticks; paint halves smokeFrame, so each of 4 sheet frames shows for 2
    // ticks.
    if (!Settings.lowDetail && showSmoke) {
      smokeFrame++;
      if (smokeFrame > 7) {
        smokeFrame = 0;
        showSmoke = false;
      }
    }
    updateDust();
    updateHp();
    // Gun switch: plays the holster sprites, then applies pendingGun, takes gunType from the
    // weapon's bulletKind and sets drawingGun so the draw animation follows. Each switching tick
    // returns early.
    if (switchingGun) {
      int framesPerSprite = Hud.isDoubleRate() ? 6 : 3;
      frameIndex++;
      if (frameIndex >= holsterFrames.length * framesPerSprite) {
        frameIndex = 0;
        switchingGun = false;
        drawingGun = true;
        gunItem = pendingGun;
        gunType = Weapon.byId(gunItem).bulletKind;
        return;
      }
      frame = holsterFrames[frameIndex / framesPerSprite];
      return;
    }
    // Example: rage 5 and shownRage 0 give 2, 4, 6 and then the clamp to 5.
    if (PlayerManager.currentIndex == BattleScreen.myId) {
      if (shownRage < rage) {
        shownRage += 2;
      }
      if (shownRage > rage) {
        shownRage = rage;
      }
    }
    // Boss mode: once dead (state 5) it sinks 3 pixels per tick with an effect every 5th frame.
    // The actor with playerId + 1 is pinned 20 pixels left and 50 below only when in specialMode
    // 4; the one with playerId + 2 is pinned 20 pixels right whatever its mode. Both get the
    // current bob offset.
    if (specialMode == 3) {
      if (state == 5) {
        posY += 3;
        falling = false;
        if (Game.frameCount % 5 == 0) {
          new Effect(Format.random(posX - 50, posX + 50), Format.random(posY - 40, posY), (byte) 0);
        }
      }
      // keep the boss parts attached below the body
      for (int i = 0; i < PlayerManager.players.length; i++) {
        if (PlayerManager.players[i] != null) {
          if (PlayerManager.players[i].specialMode == 4) {
            if (PlayerManager.players[i].playerId == playerId + 1) {
              PlayerManager.players[i].posX = posX - 20;
              PlayerManager.players[i].posY = posY + 50 + bobOffsets[bobIndex];
            }
            if (PlayerManager.players[i].playerId == playerId + 2) {
              PlayerManager.players[i].posX = posX + 20;
              PlayerManager.players[i].posY = posY + 50 + bobOffsets[bobIndex];
            }
          }
          if (PlayerManager.players[i].playerId == playerId + 2) {
            PlayerManager.players[i].posX = posX + 20;
            PlayerManager.players[i].posY = posY + 50 + bobOffsets[bobIndex];
          }
        }
      }
    }
    // Drop from a plane: planePassed is set once the plane is left of the actor; the plane is
    // removed 100 pixels left of the camera and the camera goes back to the current player. Until
    // then the camera stays on the actor.
    if (specialMode == 5) {
      if (plane != null) {
        if (plane.x < posX) {
          planePassed = true;
        }
        if (plane.x < Camera.x - 100) {
          Game.battleScreen.planes.removeElement(plane);
          plane = null;
          planeDone = true;
          BattleScreen.camera.follow(PlayerManager.currentIndex);
        }
      }
      if (!planeDone) {
        if (plane == null && planePassed) {
          BattleScreen.camera.follow(PlayerManager.currentIndex);
        } else {
          BattleScreen.camera.moveTo(posX, posY);
        }
        // The drop speeds up by one pixel each tick. Starting 100 pixels above, steps 1 to 13
        // cover 91, and step 14 would reach 105, so it snaps onto the actor on the 14th tick with
        // an effect.
        if (planePassed && parachuteY < posY) {
          descentStep++;
          if (parachuteY + descentStep > posY) {
            descentStep = 0;
            parachuteY = posY;
            new Effect(posX, parachuteY, (byte) 1);
          } else {
            parachuteY += descentStep;
          }
        }
      }
      if (state == 5 && !deathEffectShown) {
        deathEffectShown = true;
        new Effect(posX, posY, (byte) 1);
      }
    }
    // Balloon arrival: it rises 9 pixels per tick; once at or past the actor's height it is held
    // there and descentStep counts those ticks, landing after more than 40. After landing it bobs
    // between 3 pixels above and below posY, one pixel per tick.
    if (specialMode == 6) {
      falling = false;
      if (!balloonLanded) {
        balloonY -= 9;
        BattleScreen.camera.moveTo(posX, balloonY);
        if (balloonY < posY) {
          descentStep++;
        }
        if (balloonY < posY) {
          balloonY = posY;
          if (descentStep > 40) {
            balloonLanded = true;
            BattleScreen.camera.follow(PlayerManager.currentIndex);
          }
        }
      } else {
        if (bobUp) {
          balloonY--;
        }
        if (bobDown) {
          balloonY++;
        }
        if (balloonY < posY - 3) {
          bobDown = true;
          bobUp = false;
        }
        if (balloonY > posY + 3) {
          bobDown = false;
          bobUp = true;
        }
      }
      if (state == 5 && !deathEffectShown) {
        deathEffectShown = true;
        new Effect(posX, posY, (byte) 1);
      }
    }
    // Recoil shows the recoil sprite at the same index as the aim pose held when firing, for 10
    // ticks, then restores the aim pose.
    if (firing) {
      firingTimer++;
      if (recoilFrame != -1) {
        frame = recoilFrames[recoilFrame];
      }
      if (firingTimer == 10) {
        firingTimer = 0;
        firing = false;
        updateAimSprite();
      }
    }
    // For bullet type 43 the camera drifts down 2 pixels per tick; sinkOffset is zeroed further on
    // unless the boss is flying.
    if (bulletType == 43) {
      sinkOffset += 2;
      BattleScreen.camera.moveTo(posX, posY + sinkOffset);
    }
    // Boss flight at 5 pixels per tick. Past the right edge it reappears at -100 and heads for its
    // home point. Within 2 pixels of the target it snaps there, scans down to the terrain, ends
    // the flight, adds 2 to the turn delay and shakes the screen for 20 ticks. Each flying tick
    // returns early.
    if (flyingToTarget && specialMode == 3) {
      int flySpeed = 5;
      if (posX >= World.width) {
        posX = -100;
        flyTargetX = flyHomeX;
        flyTargetY = flyHomeY;
        sinkOffset = 0;
      }
      int dx = flyTargetX - posX;
      int flyAngle = Format.angleOf(dx, posY - flyTargetY);
      facing = dx < 0 ? 2 : 0;
      stepX = velocityFromAngle(flyAngle, flySpeed).x;
      stepY = velocityFromAngle(flyAngle, flySpeed).y;
      posX += stepX;
      posY += stepY;
      if (posX < flyTargetX + 2 && posX >= flyTargetX - 2 && posY < flyTargetY + 2 && posY >= flyTargetY - 2) {
        posX = flyTargetX;
        posY = flyTargetY;
        scanY = flyTargetY;
        while (!BattleScreen.terrain.isSolid(posX, scanY) && scanY < World.height) {
          scanY++;
        }
        bulletType = -1;
        flyingToTarget = false;
        BattleScreen.turnManager.delay += 2;
        Game.shakeTicks = 20;
        Game.shakeOffset = 0;
        Game.repaint = true;
      }
      exactX = posX;
      return;
    }
    sinkOffset = 0;
    switch (state) {
      // Victory loops animFrame between 8 and 9, changing every 5 ticks.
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
      // Hurt lasts 25 ticks, then the actor dies if hp has reached 0, otherwise it stands and
      // refreshes its aim pose.
      case 8:
        animTick++;
        if (animTick > 25) {
          if (hp <= 0) {
            die();
            break;
          }
          state = 0;
          updateAimSprite();
          animTick = 0;
        }
        break;
      default:
        break;
    }
    // While walking, exactX keeps the fractional position; otherwise it follows posX.
    if (state != 1) {
      exactX = posX;
    }
    // Aim marker offsets at radius 50: angle 90 gives aimDx 0 and aimDy 50, which render draws
    // above the actor.
    aimDx = aimRadius * Format.cos(angle) >> 10;
    aimDy = aimRadius * Format.sin(angle) >> 10;
    reverseDx = aimRadius * Format.cos(reverseAngle) >> 10;
    reverseDy = aimRadius * Format.sin(reverseAngle) >> 10;
    Format.cos(angle);
    Format.sin(angle);
    Format.cos(angle);
    Format.sin(angle);
    // Remote smoothing for ordinary remote actors: they stop when at destX/destY (exactly, or
    // within 2 pixels in fast mode), walk toward destX while on the ground, and take destY
    // directly once x matches.
    if (remote && !isLivePlayer() && !isBoss) {
      if ((Format.abs(destX - posX) == 0 && !fastMode || Format.abs(posX - destX) <= 2 && fastMode)
          && (Format.abs(destY - posY) == 0 && !fastMode || Format.abs(destY - posY) <= 2 && fastMode)
          && (awaitingArrival || state == 1 || state == 0)) {
        state = 0;
        animateIdle();
      }
      if (destX < posX && !falling) {
        walk(2);
      } else if (destX > posX && !falling) {
        walk(0);
      }
      if (destX == posX && destY != posY && state == 0 && !falling) {
        posY = destY;
      }
    }
    // A requested fall waits while Net.blocked is true.
    if (pendingFall && !Net.blocked) {
      falling = true;
      pendingFall = false;
      leftGround = true;
    }
    if (falling) {
      settleOnGround();
    }
    // Only this client's actor is clamped, and not while an item is active, since items 20, 22 and
    // 23 set angles outside the gun's range.
    if (!itemUsed && playerId == BattleScreen.myId) {
      clampAngle();
    }
    // Sparkle lasts 20 ticks with an effect on every other frame.
    if (sparkling) {
      sparkleTicks++;
      if (sparkleTicks == 20) {
        sparkleTicks = 0;
        sparkling = false;
        Game.repaint = true;
      }
      if (Game.frameCount % 2 == 0) {
        new Effect(Format.random(posX - 10, posX + 10), Format.random(posY - 20, posY + 2), (byte) 10);
      }
    }
    // Moving toward moveTarget. Other actors only check arrival and sync; live actors step here in
    // touch mode for the local player, unless a walk button is held, and always when remote.
    if (state == 1 || flyingToTarget) {
      if (!isLivePlayer()) {
        if ((Format.abs(posX - moveTargetX) == 0 && !fastMode || Format.abs(posX - moveTargetX) <= 2 && fastMode)
            && (Format.abs(posY - moveTargetY) == 0 && !fastMode || Format.abs(posY - moveTargetY) <= 2 && fastMode)
            && awaitingArrival) {
          awaitingArrival = false;
          state = 0;
          new StringBuffer("DA TOI NOI DA TOI NOI DA TOI NOI x= ").append(posX).append("y = ").append(posY);
          Format.trace();
          Client.sync();
        }
      } else if (Game.touchMode && playerId == MyMidlet.player.playerId && BattleScreen.touchAction != 5
          && BattleScreen.touchAction != 6 && !touchMoving || remote) {
        // Step is moveSpeed, 4 in fast mode, halved at double rate but never below 1: fast mode
        // gives 2, moveSpeed 1 gives 1.
        float step = moveSpeed;
        if (fastMode) {
          step = 4.0F;
        }
        if (Hud.isDoubleRate() && (step /= 2.0F) < 1.0F) {
          step = 1.0F;
        }
        stepCounted = false;
        // x moves through exactX so fractions accumulate; within one step it snaps onto the
        // target. stepCounted limits the cost to 2 per tick, and nothing is charged on half ticks.
        if (Math.abs(moveTargetX - exactX) <= step) {
          exactX = moveTargetX;
        } else if (moveTargetX - exactX > step) {
          if (energyUsed < maxEnergy) {
            if (!stepCounted) {
              stepCounted = true;
              if (!Hud.isHalfTick()) {
                energyUsed += 2.0F;
              }
            }
            exactX += step;
            setFacing(0);
            walkMode = true;
          }
        } else if (moveTargetX - exactX < step && energyUsed < maxEnergy) {
          if (!stepCounted) {
            stepCounted = true;
            if (!Hud.isHalfTick()) {
              energyUsed += 2.0F;
            }
          }
          exactX -= step;
          setFacing(2);
          walkMode = true;
        }
        if (Math.abs(moveTargetY - posY) <= step) {
          posY = moveTargetY;
          destY = posY;
        } else if (moveTargetY - posY > step) {
          if (energyUsed < maxEnergy) {
            if (!stepCounted) {
              stepCounted = true;
              if (!Hud.isHalfTick()) {
                energyUsed += 2.0F;
              }
            }
            posY = (int) (posY + step);
            destY = posY;
            setFacing(facing);
            walkMode = true;
          }
        } else if (moveTargetY - posY < step && energyUsed < maxEnergy) {
          if (!stepCounted) {
            stepCounted = true;
            if (!Hud.isHalfTick()) {
              energyUsed += 2.0F;
            }
          }
          setFacing(facing);
          destY = posY;
          posY = (int) (posY - step);
          walkMode = true;
        }
        posX = (int) exactX;
        // The move ends on arrival, or for the local player when energy runs out, unless frozen:
        // the target becomes the current spot and the move is sent only when no direction key is
        // still held or keys were released.
        if ((posX == moveTargetX && posY == moveTargetY || energyUsed >= maxEnergy && playerId == MyMidlet.player.playerId)
            && !frozen) {
          moveTargetX = posX;
          moveTargetY = posY;
          flyingToTarget = false;
          new StringBuffer("|||||||||||||||| send move ?????? ").append(posX).append(" ").append(posY);
          Format.trace();
          if (playerId == MyMidlet.player.playerId && (!Game.keyHeld[2] && !Game.keyHeld[4] && !Game.keyHeld[6]
              && !Game.keyHeld[8] || Game.keysReleased)) {
            NetSender.getInstance().sendMove((short) PlayerManager.current().moveTargetX,
                (short) PlayerManager.current().moveTargetY);
          }
          state = 0;
          if (Game.touchMode) {
            walkMode = false;
          }
        }
      }
    }
    if (holstering) {
      animateHolster();
    }
    if (drawingGun) {
      animateDrawGun();
    }
    // Fallback when the server's move never completes: after 200 ticks the actor is placed on
    // moveTarget and synced.
    if (awaitingArrival) {
      arrivalTimer++;
      if (arrivalTimer == 200) {
        arrivalTimer = 0;
        posX = moveTargetX;
        posY = moveTargetY;
        arrivalTimer = 0;
        awaitingArrival = false;
        Client.sync();
      }
    }
  }

  /**
   * Turns are ignored while aiming (state 3). A turn mirrors the angle as 180 minus it, so 30
   * facing right becomes 150 facing left; calling it with the current facing only records
   * lastFacing.
   */
  private void setFacing(int dir) {
    if (state != 3) {
      lastFacing = facing;
      if (dir == 2) {
        if (facing != 2) {
          angle = 180 - angle;
        }
        facing = 2;
        return;
      }
      if (dir == 0) {
        if (facing != 0) {
          angle = 180 - angle;
        }
        facing = 0;
      }
    }
  }

  public final void faceTowards(int x) {
    if (posX < x) {
      lastFacing = 0;
      facing = 0;
      return;
    }
    lastFacing = 2;
    facing = 2;
  }

  /**
   * One-sided clamp of the gun's lower limit, mirrored when facing left: for gunType 0 (limit -45)
   * a right aim stays at or above -45 and a left aim at or below 225. gunType above 18 skips the
   * clamp.
   */
  public final void clampAngle() {
    if (gunType > 18) {
      return;
    }
    if (facing == 2 && angle > 180 - maxAngles[gunType]) {
      angle = 180 - maxAngles[gunType];
    }
    if (facing == 0 && angle < maxAngles[gunType]) {
      angle = maxAngles[gunType];
    }
  }

  /**
   * Two-sided clamp: right aims stay within the limit and 89, left aims within 91 and 180 minus
   * the limit; with a limit of 30 that is 30 to 89 and 91 to 150. gunType must index maxAngles.
   */
  private void clampAngleRange() {
    if (facing == 2) {
      if (angle > 180 - maxAngles[gunType]) {
        angle = 180 - maxAngles[gunType];
      }
      if (angle < 91) {
        angle = 91;
      }
    }
    if (facing == 0) {
      if (angle < maxAngles[gunType]) {
        angle = maxAngles[gunType];
      }
      if (angle > 89) {
        angle = 89;
      }
    }
  }

  /**
   * Key aiming limits while an item is active: item 20 allows 180 to 225 facing left and -45 to 0
   * facing right, item 22 locks 91 or 89 and sets animFrame 3, and item 23 forces 269 or -89, both
   * near straight down. Other items and no item use clampAngleRange.
   */
  public final void clampAimByView() {
    if (itemUsed) {
      if (facing == 2) {
        if (usedItemId == 20) {
          if (angle > 225) {
            angle = 225;
          }
          if (angle < 180) {
            angle = 180;
          }
        } else if (usedItemId == 22) {
          if (angle != 91) {
            angle = 91;
            animFrame = 3;
          }
        } else if (usedItemId == 23) {
          angle = 269;
        } else {
          clampAngleRange();
        }
      }
      // A left-facing actor is finished here; only right-facing item cases continue.
      if (facing != 0) {
        return;
      }
      if (usedItemId == 20) {
        if (angle > 0) {
          angle = 0;
        }
        if (angle < -45) {
          angle = -45;
        }
        return;
      }
      if (usedItemId == 22) {
        if (angle != 89) {
          angle = 89;
          animFrame = 3;
        }
        return;
      }
      if (usedItemId == 23) {
        angle = -89;
        return;
      }
    }
    clampAngleRange();
  }

  /**
   * Gravity step. Live players fall only when dead. Boss or stopped actors of gunType 25 or 26
   * never fall and vanish with an effect on death; other boss or stopped actors fall only once
   * dead.
   */
  public final void settleOnGround() {
    if (isLivePlayer() && state != 5) {
      return;
    }
    if (isBoss || stopped) {
      if (this.gunType == 25 || this.gunType == 26) {
        falling = false;
        leftGround = false;
        if (state == 5) {
          new Effect(posX, posY, (byte) 1);
          visible = false;
        }
        return;
      }
      if (state != 5) {
        falling = false;
        leftGround = false;
        return;
      }
    }
    if (posY <= World.height + 200) {
      // At double rate gravity is added only on half ticks, so speed grows at the same rate per
      // second.
      if (Hud.isDoubleRate() && Hud.isHalfTick() || !Hud.isDoubleRate()) {
        fallSpeed += gravity;
      }
      // The loop tests the terrain at each pixel from posY down, moving one pixel after each miss,
      // so a tick moves fallSpeed + 1 pixels when nothing is hit; fallSpeed 3 tests 4 rows. The
      // first solid pixel ends the fall.
      int nextY = posY + fallSpeed;
      int steps = Math.abs(nextY - posY);
      for (int step = 0; step <= steps; step++) {
        if (BattleScreen.terrain.isSolid(posX, posY)) {
          fallSpeed = 0;
          falling = false;
          if (leftGround) {
            justLanded = true;
            leftGround = false;
          }
          destY = posY;
          boolean configLoaded = Config.loaded;
          if (state != 1) {
            byte myId = BattleScreen.myId;
          }
          // A landing after item 23 is reported by the local player as a teleport.
          if (playerId == BattleScreen.myId && state != 1 && !Net.blocked && spawned && usedItemId == 23) {
            PlayerManager.sendTeleport(playerId, (short) posX, (short) posY);
          }
          return;
        }
        posY++;
      }
    } else {
      locked = false;
      if (leftGround) {
        justLanded = true;
        leftGround = false;
        if (state != 5 && BattleScreen.myId == playerId && !sentFallOut) {
          NetSender.getInstance().sendFallOut((short) posX, (short) posY);
          sentFallOut = true;
        }
        falling = false;
      }
      destY = posY;
      if (state != 1) {
        byte myId = BattleScreen.myId;
      }
    }
    boolean wrap = World.wrap;
  }

  /**
   * Drag aiming on touch. The drag origin is 3 pixels left of and 12 above the feet; dragging to
   * the left faces right, so the shot goes away from the pointer. Pull is the distance minus half
   * the circle width, clamped to 0 to maxPower: with the 100 pixel fallback, 70 pixels gives 20
   * and 95 gives 30.
   */
  public final void updateAim() {
    int circleSize;
    if (circleImage != null) {
      circleSize = Painter.imageWidth(circleImage);
    } else {
      circleSize = 100;
    }
    int originX = posX - 3;
    int originY = posY - 12;
    if (Game.pointerX + Camera.x < originX) {
      facing = 0;
    } else {
      facing = 2;
    }
    int pointerWorldX = Game.pointerX + Camera.x;
    int pointerWorldY = Game.pointerY + Camera.y;
    int distance = (int) Math.sqrt((originX - pointerWorldX) * (originX - pointerWorldX)
        + (originY - pointerWorldY) * (originY - pointerWorldY));
    int pull = distance - (circleSize >> 1);
    if (pull < 0) {
      pull = 0;
    }
    if (pull > maxPower) {
      pull = maxPower;
    }
    if (!isInSpecialFrame()) {
      drawingGun = true;
    }
    if (locked) {
      return;
    }
    Game.keyPressed[12] = false;
    Game.keyPressed[13] = false;
    // The first pull above 1 only enters aiming: it picks the bullet and decides doubleShot, and
    // power is not set until the next call.
    if (state != 3 && pull > 1) {
      state = 3;
      updateBulletType();
      // A plain gun, item 100 or a special item keeps the bullet's own second-shot flag; any other
      // item turns it off.
      if (!itemUsed) {
        doubleShot = BulletInfo.hasSecondShot(bulletType);
      } else if (usedItemId == 100) {
        doubleShot = BulletInfo.hasSecondShot(bulletType);
      } else if (specialItem) {
        doubleShot = BulletInfo.hasSecondShot(bulletType);
      } else {
        doubleShot = false;
      }
      Format.trace();
      return;
    }
    if (!doubleShot) {
      power = pull;
      return;
    }
    if (!chargingSecond) {
      power = pull;
      return;
    }
    secondPower = pull;
  }

  /**
   * Key-hold charging, ignored while walking. Power grows by chargeRate per tick; once it is above
   * 1 the next call enters aiming and resets the turn manager. At 0.5 per tick, three calls reach
   * 1.5 and the fourth enters aiming.
   */
  private void chargeAim() {
    if (state == 1) {
      return;
    }
    chargeHeld = true;
    if (!isInSpecialFrame()) {
      drawingGun = true;
    }
    if (locked) {
      return;
    }
    Game.keyPressed[12] = false;
    Game.keyPressed[13] = false;
    if (state != 3 && power > 1.0F) {
      state = 3;
      updateBulletType();
      if (!itemUsed) {
        doubleShot = BulletInfo.hasSecondShot(bulletType);
      } else if (usedItemId == 100) {
        doubleShot = BulletInfo.hasSecondShot(bulletType);
      } else if (specialItem) {
        doubleShot = BulletInfo.hasSecondShot(bulletType);
      } else {
        doubleShot = false;
      }
      BattleScreen.turnManager.reset();
      Format.trace();
      return;
    }
    // A single shot fires by itself on reaching maxPower and ends the turn.
    if (!doubleShot) {
      power += chargeRate;
      if (power >= maxPower) {
        fire();
        if (BulletInfo.hasSecondShot(bulletType)) {
          doubleShot = true;
        }
        Hud.endAim();
        turnEnded = true;
        return;
      }
    } else if (!chargingSecond) {
      power += chargeRate;
      if (power >= maxPower) {
        chargingSecond = true;
        return;
      }
    } else {
      secondPower += chargeRate;
      if (secondPower >= maxPower) {
        fire();
        chargingSecond = false;
        Hud.endAim();
        turnEnded = true;
      }
    }
  }

  /**
   * Key or pointer release. A single shot fires when power is above 1 during aiming, otherwise
   * power is dropped. In a two-stage shot the first release moves to the second stage and the
   * second fires when secondPower is above 1; outside aiming both are dropped.
   */
  public final void releaseCharge() {
    if (locked) {
      return;
    }
    if (!doubleShot) {
      if (power > 1.0F && state == 3) {
        state = 2;
        fire();
        BattleScreen.turnManager.reset();
        Hud.endAim();
        return;
      }
      power = 0.0F;
      return;
    }
    if (state == 3) {
      if (!chargingSecond) {
        chargingSecond = true;
        return;
      }
      if (secondPower > 1.0F) {
        state = 2;
        fire();
        BattleScreen.turnManager.reset();
        chargingSecond = false;
        Hud.endAim();
        return;
      }
    } else {
      power = 0.0F;
      secondPower = 0.0F;
    }
  }

  /**
   * Free movement on the map screen at 3 pixels per step in four directions, 1 up and 3 down, kept
   * 10 pixels from the sides, above 0 and 50 pixels above the bottom. It also resets the idle
   * timer and reselects the nearest player.
   */
  private void stepRpg(int dir) {
    Camera.release();
    if (Game.currentScreen == Game.battleScreen && this == PlayerManager.self()) {
      Game.battleScreen.menuCursor = 0;
      BattleScreen.camera.follow(PlayerManager.currentIndex);
    }
    moveSpeed = 3;
    RpgScreen.players.idleTicks = 0;
    PlayerManager.self().selectedIndex = RpgScreen.nearestPlayer();
    if (isInSpecialFrame() && fastMode && !holstering) {
      holstering = true;
      frame = holsterFrames[0];
    }
    if (holstering) {
      probeGround();
      return;
    }
    probeGround();
    if (state != 3) {
      lastFacing = facing;
      if (dir == 2) {
        if (facing != 2) {
          angle = 180 - angle;
        }
        facing = 2;
      } else if (dir == 0) {
        if (facing != 0) {
          angle = 180 - angle;
        }
        facing = 0;
      }
    }
    if (state == 0 || state == 2 || state == 8) {
      state = 1;
      animFrame = 4;
    }
    if (frozen) {
      return;
    }
    if (state == 1) {
      if (playerId == RpgScreen.myId) {
        walkAlpha -= 10;
        if (walkAlpha < 125) {
          walkAlpha = 125;
        }
      }
      if (!leftGround) {
        leftGround = true;
      }
      float step = moveSpeed;
      if (dir == 2) {
        exactX -= step;
      } else if (dir == 0) {
        exactX += step;
      } else if (dir == 1) {
        posY = (int) (posY - step);
      } else if (dir == 3) {
        posY = (int) (posY + step);
      }
      if (exactX < 10.0F) {
        exactX = 10.0F;
      }
      if (exactX > RpgMap.width - 10) {
        exactX = RpgMap.width - 10;
      }
      if (posY < 0) {
        posY = 0;
      }
      if (posY > RpgMap.height - 50) {
        posY = RpgMap.height - 50;
      }
      posX = (int) exactX;
      moveTargetX = posX;
      moveTargetY = posY;
    }
  }

  /**
   * Walking for live actors on the battle screen, including up (1) and down (3). In touch mode a
   * held direction key stops it before the step, leaving the move to update.
   */
  private void moveWalker(int dir) {
    if (this == PlayerManager.current()) {
      Game.battleScreen.menuCursor = 0;
      BattleScreen.camera.follow(PlayerManager.currentIndex);
    }
    Game.keyPressed[5] = false;
    BattleScreen.playerManager.idleTicks = 0;
    if (holstering) {
      probeGround();
      return;
    }
    probeGround();
    if (state != 3) {
      lastFacing = facing;
      if (dir == 2) {
        if (facing != 2) {
          angle = 180 - angle;
        }
        facing = 2;
      } else if (dir == 0) {
        if (facing != 0) {
          angle = 180 - angle;
        }
        facing = 0;
      }
    }
    if (Game.touchMode && (Game.keyHeld[2] || Game.keyHeld[4] || Game.keyHeld[6] || Game.keyHeld[8])) {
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
      if (playerId == BattleScreen.myId) {
        walkAlpha -= 10;
        if (walkAlpha < 125) {
          walkAlpha = 125;
        }
      }
      if (!leftGround) {
        leftGround = true;
      }
      boolean wrap = World.wrap;
      // Step is moveSpeed, 4 in fast mode, halved at double rate.
      float step = moveSpeed;
      if (fastMode) {
        step = 4.0F;
      }
      if (Hud.isDoubleRate()) {
        step /= 2.0F;
      }
      // Local steps cost 2 once per tick, plus 2 more while a touch walk button is held, skipping
      // half ticks; running out of energy stops the step.
      if (!remote) {
        if (energyUsed >= maxEnergy) {
          return;
        }
        if (!stepCounted) {
          stepCounted = true;
          if (!Hud.isHalfTick()) {
            energyUsed += 2.0F;
          }
        }
        if (touchMoving && !Hud.isHalfTick()) {
          energyUsed += 2.0F;
        }
      }
      if (dir == 2) {
        exactX -= step;
      } else if (dir == 0) {
        exactX += step;
      } else if (dir == 1) {
        posY = (int) (posY - step);
      } else if (dir == 3) {
        posY = (int) (posY + step);
      }
      // A step pushed back at a world edge refunds its cost; x stays within 10 pixels of the sides
      // and y between 0 and 50 above the bottom.
      if (exactX < 10.0F) {
        if (!Hud.isHalfTick()) {
          energyUsed -= 2.0F;
        }
        exactX = 10.0F;
      }
      if (exactX > World.width - 10) {
        if (!Hud.isHalfTick()) {
          energyUsed -= 2.0F;
        }
        exactX = World.width - 10;
      }
      if (posY < 0) {
        if (!Hud.isHalfTick()) {
          energyUsed -= 2.0F;
        }
        posY = 0;
      }
      if (posY > World.height - 50) {
        if (!Hud.isHalfTick()) {
          energyUsed -= 2.0F;
        }
        posY = World.height - 50;
      }
      posX = (int) exactX;
      // Running out of energy sends the final position right away.
      if (energyUsed >= maxEnergy) {
        NetSender.getInstance().sendMove((short) posX, (short) posY);
        lastSentX = (short) posX;
        return;
      }
    }
  }

  /**
   * Battle-screen input for the local actor on its turn. Key 4 walks left, 6 walks right, 2 and 8
   * aim or move up and down, and 5 charges. Touch adds on-screen buttons at the bottom: two walk
   * buttons at the left and a charge button at the right.
   */
  public final void handleInput() {
    if (PlayerManager.current() == null) {
      return;
    }
    if (turnEnded) {
      return;
    }
    if (Game.dialog != null) {
      return;
    }
    if (Camera.mode == 0) {
      return;
    }
    // Acts only when this client controls the actor and may act, or in free move.
    if (!remote && canAct || BattleScreen.freeMove) {
      if (state != 5 && PlayerManager.currentIndex == BattleScreen.myId) {
        if (isLivePlayer()) {
          // In walk mode a live actor moves in four directions; otherwise left and right walk only
          // when no other key is held, and up and down aim.
          if (walkMode) {
            stepCounted = false;
            touchMoving = false;
            if (Game.keyHeld[2] && !Game.keyHeld[8]) {
              moveWalker(1);
            }
            if (Game.keyHeld[8] && !Game.keyHeld[2]) {
              moveWalker(3);
            }
            if (Game.keyHeld[4] && !Game.keyHeld[6] && !Game.keyHeld[5]) {
              moveWalker(2);
            }
            if (Game.keyHeld[6] && !Game.keyHeld[4] && !Game.keyHeld[5]) {
              moveWalker(0);
            }
          } else {
            if (Game.keyHeld[4] && !Game.keyHeld[6] && !Game.keyHeld[5] && !Game.keyHeld[2]
                && !Game.keyHeld[8]) {
              moveWalker(2);
            }
            if (Game.keyHeld[6] && !Game.keyHeld[4] && !Game.keyHeld[5] && !Game.keyHeld[2]
                && !Game.keyHeld[8]) {
              moveWalker(0);
            }
            if (Game.keyHeld[2] && !Game.keyHeld[4] && !Game.keyHeld[6]) {
              aimHoldTicks++;
              // Up raises the aim when facing right and lowers it when facing left, so up always
              // turns the barrel upward.
              if (facing == 0) {
                aimUp();
              } else {
                aimDown();
              }
            }
            if (Game.keyHeld[8] && !Game.keyHeld[4] && !Game.keyHeld[6]) {
              aimHoldTicks++;
              if (facing == 0) {
                aimDown();
              } else {
                aimUp();
              }
            }
          }
        } else {
          if (Game.keyHeld[2] && !falling && !Game.keyHeld[4] && !Game.keyHeld[6]) {
            aimHoldTicks++;
            if (facing == 0) {
              aimUp();
            } else {
              aimDown();
            }
          }
          if (Game.keyHeld[8] && !falling && !Game.keyHeld[4] && !Game.keyHeld[6]) {
            aimHoldTicks++;
            if (facing == 0) {
              aimDown();
            } else {
              aimUp();
            }
          }
          if (Game.keyHeld[4] && !falling && !Game.keyHeld[6] && !Game.keyHeld[5] && !Game.keyHeld[2]
              && !Game.keyHeld[8]) {
            moveHeld = true;
            if (!isLivePlayer()) {
              walk(2);
            } else {
              moveWalker(2);
              state = 0;
            }
          }
          if (Game.keyHeld[6] && !falling && !Game.keyHeld[4] && !Game.keyHeld[5] && !Game.keyHeld[2]
              && !Game.keyHeld[8]) {
            moveHeld = true;
            if (!isLivePlayer()) {
              walk(0);
            } else {
              moveWalker(0);
              state = 0;
            }
          }
        }
        if (Game.keyReleased[2] || Game.keyReleased[8]) {
          aimHoldTicks = 0;
        }
        // Charging needs every direction key up; in touch mode it also waits until keysReleased is
        // cleared. A live actor in walk mode leaves walk mode on a fresh key 5 press instead of
        // charging.
        if (!Game.keyHeld[4] && !Game.keyHeld[6] && !Game.keyHeld[2] && !Game.keyHeld[8]
            && (!Game.touchMode || !Game.keysReleased)) {
          if (isLivePlayer()) {
            if (!walkMode && !locked && Game.keyHeld[5] && !Game.keyHeld[4] && !Game.keyHeld[6]) {
              chargeAim();
              BattleScreen.playerManager.idleTicks = 0;
            }
            if (walkMode && !Game.touchMode && Game.keyPressed[5]) {
              walkMode = false;
              Game.keyPressed[5] = false;
              Game.keyHeld[5] = false;
            }
          } else if (!locked && Game.keyHeld[5] && !falling && !Game.keyHeld[4] && !Game.keyHeld[6]
              && !Game.keyHeld[2] && !Game.keyHeld[8]) {
            chargeAim();
            BattleScreen.playerManager.idleTicks = 0;
          }
        }
        // When the key for the current direction is released, walking stops, the actor shows
        // sprite 7 or refreshes its aim pose, and a changed position is sent if the pointer is up.
        if (state == 1) {
          if (!isLivePlayer() && (!Game.touchMode && (!Game.keyHeld[4] && facing == 2 || !Game.keyHeld[6] && facing == 0)
              || Game.touchMode && Game.pointerReleased && !Game.pointerDown)) {
            Format.trace();
            state = 0;
            if (!isInSpecialFrame()) {
              frame = 7;
            } else {
              updateAimSprite();
            }
            if (lastSentX != posX && !Game.pointerDown) {
              NetSender.getInstance().sendMove((short) posX, (short) posY);
            }
            lastSentX = (short) posX;
          }
          if (isLivePlayer() && !Game.touchMode && (!Game.keyHeld[4] && facing == 2 && !Game.keyHeld[2] && !Game.keyHeld[8]
              || !Game.keyHeld[6] && facing == 0 && !Game.keyHeld[2] && !Game.keyHeld[8])) {
            state = 0;
            if (!isInSpecialFrame()) {
              frame = 7;
            } else {
              updateAimSprite();
            }
            if ((lastSentX != posX || lastSentY != posY) && !Game.pointerDown && energyUsed < maxEnergy) {
              NetSender.getInstance().sendMove((short) posX, (short) posY);
            }
            lastSentX = (short) posX;
            lastSentY = (short) posY;
          }
        }
        // A stray up or down press with no key held clears the keys and the hold counter.
        if (!isLivePlayer()) {
          if ((Game.keyPressed[2] || Game.keyPressed[8]) && !Game.keyHeld[2] && !Game.keyHeld[8]) {
            Game.clearKeys();
            aimHoldTicks = 0;
          }
        } else if (!walkMode && (Game.keyPressed[2] || Game.keyPressed[8]) && !Game.keyHeld[2] && !Game.keyHeld[8]) {
          Game.clearKeys();
          aimHoldTicks = 0;
        }
      }
      if (Game.keysReleased) {
        if (moveHeld) {
          state = 0;
          moveHeld = false;
          updateAimSprite();
          if (lastSentX != posX && !Game.pointerDown) {
            NetSender.getInstance().sendMove((short) posX, (short) posY);
          }
          lastSentX = (short) posX;
        }
        if (chargeHeld) {
          chargeHeld = false;
          releaseCharge();
        }
        Game.keysReleased = false;
      }
      // Pointer release ends drags. With a target marker shown, the charge is released only if the
      // needed powers are positive.
      if (Game.pointerReleased && (chargeHeld || adjustingAngle || moveHeld || forceTrajectory)) {
        forceTrajectory = false;
        adjustingAngle = false;
        if (chargeHeld) {
          chargeHeld = false;
          if (!showTarget || (doubleShot ? power > 0.0F && secondPower > 0.0F : power > 0.0F)) {
            releaseCharge();
          }
        }
        if (moveHeld) {
          state = 0;
          moveHeld = false;
          updateAimSprite();
          if (lastSentX != posX && !Game.pointerDown && energyUsed < maxEnergy) {
            NetSender.getInstance().sendMove((short) posX, (short) posY);
          }
          lastSentX = (short) posX;
        }
        BattleScreen.touchAction = -1;
        touchTicks = 0;
        Game.pointerReleased = false;
      }
      if (!Game.touchMode) {
        return;
      }
      if (Camera.mode == 0) {
        return;
      }
      if (PlayerManager.isNetworkGame()) {
        if (Game.pointerDown) {
          touchTicks++;
          // On the first tick of a press, the 40 by 34 box at the bottom right starts a charge;
          // the two 35 by 34 boxes at the bottom left walk left and right.
          if (touchTicks == 1 && Game.isPointerIn(Hud.width - 40, Hud.height - 34, 40, 34)) {
            chargeHeld = true;
            BattleScreen.touchAction = 4;
          }
          if (Game.isPointerIn(0, Game.height - 50, Game.width, 50)) {
            if (PlayerManager.isNetworkGame()) {
              if (Game.isPointerIn(0, Hud.height - 34, 35, 34)) {
                touchMoving = true;
                moveHeld = true;
                BattleScreen.touchAction = 5;
                if (!isLivePlayer()) {
                  walk(2);
                } else {
                  moveWalker(2);
                }
              } else if (Game.isPointerIn(35, Hud.height - 34, 35, 34)) {
                touchMoving = true;
                moveHeld = true;
                BattleScreen.touchAction = 6;
                if (!isLivePlayer()) {
                  walk(0);
                } else {
                  moveWalker(0);
                }
              } else {
                touchMoving = false;
              }
            }
          }
        }
        if (Game.pointerDown && !adjustingAngle && !locked) {
          if (PlayerManager.isNetworkGame() && !showTarget) {
            if (isLivePlayer()) {
              if (Game.isPointerIn(Hud.width - 40, Hud.height - 34, 40, 34)) {
                chargeAim();
                BattleScreen.playerManager.idleTicks = 0;
                return;
              }
              // If the pointer left the charge button while charging, a release is faked so the
              // next tick's release path runs.
              if (chargeHeld) {
                chargeHeld = false;
                Game.pointerReleased = true;
                Game.pointerDragged = true;
                Game.pointerDown = false;
                return;
              }
            } else {
              if (Game.isPointerIn(Hud.width - 40, Hud.height - 34, 40, 34) && !falling) {
                chargeAim();
                BattleScreen.playerManager.idleTicks = 0;
                return;
              }
              if (chargeHeld) {
                chargeHeld = false;
                Game.pointerReleased = true;
                Game.pointerDragged = true;
                Game.pointerDown = false;
              }
            }
          }
        }
      }
    }
  }

  /**
   * Map-screen input: live actors move in four directions through stepRpg, others walk left and
   * right through walkRpg; stops send the position with sendRpgMove. Key 13 moves the selection to
   * the next nearby player and key 5 opens the interaction menu, as does releasing the
   * bottom-right touch button.
   */
  public final void handleInputRemote() {
    if (turnEnded) {
      return;
    }
    if (Game.dialog != null) {
      return;
    }
    if (Camera.mode == 0) {
      return;
    }
    if (state != 5) {
      if (isLivePlayer()) {
        stepCounted = false;
        touchMoving = false;
        if (Game.keyHeld[2] && !Game.keyHeld[8]) {
          moveHeld = true;
          stepRpg(1);
        }
        if (Game.keyHeld[8] && !Game.keyHeld[2]) {
          moveHeld = true;
          stepRpg(3);
        }
        if (Game.keyHeld[4] && !Game.keyHeld[6] && !Game.keyHeld[5]) {
          moveHeld = true;
          stepRpg(2);
        }
        if (Game.keyHeld[6] && !Game.keyHeld[4] && !Game.keyHeld[5]) {
          moveHeld = true;
          stepRpg(0);
        }
      } else {
        if (Game.keyHeld[4] && !Game.keyHeld[6] && !Game.keyHeld[5] && !Game.keyHeld[8]) {
          moveHeld = true;
          if (!isLivePlayer()) {
            walkRpg(2);
          } else {
            stepRpg(2);
          }
        }
        if (Game.keyHeld[6] && !Game.keyHeld[4] && !Game.keyHeld[5] && !Game.keyHeld[8]) {
          moveHeld = true;
          if (!isLivePlayer()) {
            walkRpg(0);
          } else {
            stepRpg(0);
          }
        }
      }
      if (Game.keyReleased[2] || Game.keyReleased[8]) {
        aimHoldTicks = 0;
      }
      if (state == 1) {
        if (!isLivePlayer() && (!Game.touchMode && (!Game.keyHeld[4] && facing == 2 || !Game.keyHeld[6] && facing == 0)
            || Game.touchMode && Game.pointerReleased && !Game.pointerDown)) {
          Format.trace();
          state = 0;
          if (!isInSpecialFrame()) {
            frame = 7;
          } else {
            updateAimSprite();
          }
          if (lastSentX != posX && !Game.pointerDown) {
            NetSender.getInstance().sendRpgMove((int) (short) posX, (int) (short) posY);
          }
          lastSentX = (short) posX;
        }
        if (isLivePlayer() && !Game.touchMode && (!Game.keyHeld[4] && facing == 2 && !Game.keyHeld[2] && !Game.keyHeld[8]
            || !Game.keyHeld[6] && facing == 0 && !Game.keyHeld[2] && !Game.keyHeld[8])) {
          state = 0;
          if (!isInSpecialFrame()) {
            frame = 7;
          } else {
            updateAimSprite();
          }
          if ((lastSentX != posX || lastSentY != posY) && !Game.pointerDown) {
            NetSender.getInstance().sendRpgMove((int) (short) posX, (int) (short) posY);
          }
          lastSentX = (short) posX;
          lastSentY = (short) posY;
        }
      }
      if (!isLivePlayer()) {
        if ((Game.keyPressed[2] || Game.keyPressed[8]) && !Game.keyHeld[2] && !Game.keyHeld[8]) {
          Game.clearKeys();
          aimHoldTicks = 0;
        }
      } else if (!walkMode && (Game.keyPressed[2] || Game.keyPressed[8]) && !Game.keyHeld[2] && !Game.keyHeld[8]) {
        Game.clearKeys();
        aimHoldTicks = 0;
      }
    }
    if (Game.keysReleased) {
      if (moveHeld) {
        state = 0;
        moveHeld = false;
        updateAimSprite();
        if (!isLivePlayer()) {
          if (lastSentX != posX && !Game.pointerDown) {
            NetSender.getInstance().sendRpgMove((int) (short) posX, (int) (short) posY);
            lastSentX = (short) posX;
          } else {
            lastSentX = (short) posX;
          }
        } else {
          if ((lastSentX != posX || lastSentY != posY) && !Game.pointerDown) {
            NetSender.getInstance().sendRpgMove((int) (short) posX, (int) (short) posY);
          }
          lastSentX = (short) posX;
          lastSentY = (short) posY;
        }
      }
      if (chargeHeld) {
        chargeHeld = false;
      }
      Game.keysReleased = false;
    }
    if (Game.pointerReleased && moveHeld) {
      adjustingAngle = false;
      if (moveHeld) {
        state = 0;
        moveHeld = false;
        updateAimSprite();
        if (lastSentX != posX && !Game.pointerDown) {
          NetSender.getInstance().sendRpgMove((int) (short) posX, (int) (short) posY);
        }
        lastSentX = (short) posX;
      }
      RpgScreen.touchAction = -1;
      touchTicks = 0;
      Game.pointerReleased = false;
    }
    if (Game.keyPressed[13]) {
      int next;
      if ((next = RpgScreen.nextPlayer(selectedIndex)) != -1) {
        selectedIndex = next;
      }
    }
    if (Game.keyPressed[5]) {
      openInteractMenu();
      Game.menu.cursor = 0;
      interactRequested = true;
    }
    if (!Game.touchMode) {
      return;
    }
    if (Camera.mode == 0) {
      return;
    }
    if (Game.pointerDown) {
      touchTicks++;
      if (Game.isPointerIn(0, Game.height - 50, Game.width, 50)) {
        if (Game.isPointerIn(0, Hud.height - 34, 35, 34)) {
          touchMoving = true;
          moveHeld = true;
          RpgScreen.touchAction = 5;
          Camera.release();
          if (!isLivePlayer()) {
            walkRpg(2);
          } else {
            stepRpg(2);
          }
        } else if (Game.isPointerIn(35, Hud.height - 34, 35, 34)) {
          touchMoving = true;
          moveHeld = true;
          RpgScreen.touchAction = 6;
          Camera.release();
          if (!isLivePlayer()) {
            walkRpg(0);
          } else {
            stepRpg(0);
          }
        } else {
          touchMoving = false;
        }
      }
    }
    if (Game.pointerDown) {
      if (isLivePlayer()) {
        if (Game.isPointerIn(Hud.width - 40, Hud.height - 34, 40, 34)) {
          RpgScreen.touchAction = 4;
        }
      } else if (Game.isPointerIn(Hud.width - 40, Hud.height - 34, 40, 34) && !falling) {
        RpgScreen.touchAction = 4;
      }
    }
    if (Game.pointerReleased) {
      if (isLivePlayer()) {
        if (Game.isPointerIn(Hud.width - 40, Hud.height - 34, 40, 34)) {
          openInteractMenu();
          RpgScreen.touchAction = -1;
          Game.pointerReleased = false;
          return;
        }
      } else if (Game.isPointerIn(Hud.width - 40, Hud.height - 34, 40, 34) && !falling) {
        openInteractMenu();
        RpgScreen.touchAction = -1;
        Game.pointerReleased = false;
      }
    }
  }

  /**
   * Builds the map interaction menu for the local player's selection. With no NPC attached, a
   * player menu opens when the selected player exists, is not local and no menu is showing. With
   * an NPC, the two face each other and types 0, 1 and 2 show fixed menus with a chat bubble; any
   * other type is sent to the server as a talk request.
   */
  public static void openInteractMenu() {
    if (PlayerManager.self().selectedIndex == -1) {
      return;
    }
    if (PlayerManager.self().npc == null) {
      if (PlayerManager.mapPlayers[PlayerManager.self().selectedIndex] != null && !Game.menu.visible
          && !PlayerManager.mapPlayers[PlayerManager.self().selectedIndex].isLocal) {
        ChatBubble.current = null;
        MenuList menu = new MenuList("menu rpg");
        menu.addElement(new MenuCommand("Giao d\u1ecbch", Game.rpgScreen, 6,
            PlayerManager.mapPlayers[PlayerManager.self().selectedIndex]));
        menu.addElement(new MenuCommand("Th\u00e1ch \u0111\u1ea5u", Game.rpgScreen, 7,
            PlayerManager.mapPlayers[PlayerManager.self().selectedIndex]));
        menu.addElement(new MenuCommand("Xem th\u00f4ng tin", Game.rpgScreen, 9,
            PlayerManager.mapPlayers[PlayerManager.self().selectedIndex]));
        menu.addElement(new MenuCommand("K\u1ebft b\u1ea1n", Game.rpgScreen, 10,
            PlayerManager.mapPlayers[PlayerManager.self().selectedIndex]));
        Game.menu.show(menu);
        return;
      }
    } else {
      // The NPC and the player turn toward each other.
      if (PlayerManager.self().npc.posX < PlayerManager.self().posX) {
        PlayerManager.self().npc.facing = 0;
        PlayerManager.self().lastFacing = 2;
        PlayerManager.self().facing = 2;
      } else {
        PlayerManager.self().npc.facing = 2;
        PlayerManager.self().lastFacing = 0;
        PlayerManager.self().facing = 0;
      }
      if (PlayerManager.self().npc.type == 0) {
        MenuList menu = new MenuList("menu");
        menu.addElement(new MenuCommand("Qu\u00e2n d\u1ee5ng", Game.rpgScreen, 11, null));
        menu.addElement(new MenuCommand("Qu\u00e2n trang", Game.rpgScreen, 12, null));
        menu.addElement(new MenuCommand("N\u00e2ng c\u1ea5p", Game.rpgScreen, 21, null));
        menu.addElement(new MenuCommand("Gh\u00e9p ng\u1ecdc", Game.rpgScreen, 22, null));
        // If a menu is already showing, nothing happens for types 0 and 1.
        if (!Game.menu.visible) {
          Game.menu.show(menu);
          ChatBubble.show(PlayerManager.self().npc.npcId, "\u0110\u1ed3ng ch\u00ed c\u1ea7n g\u00ec kh\u00f4ng?", 100000,
              PlayerManager.self().npc.posX, PlayerManager.self().npc.posY - 50);
          return;
        }
      } else if (PlayerManager.self().npc.type == 1) {
        MenuList menu = new MenuList("menu");
        menu.addElement(new MenuCommand("Bi\u1ec7t \u0111\u1ed9i", Game.rpgScreen, 15, null));
        menu.addElement(new MenuCommand("B\u1ea1n b\u00e8", Game.rpgScreen, 16, null));
        menu.addElement(new MenuCommand("X\u1ebfp h\u1ea1ng", Game.rpgScreen, 17, null));
        menu.addElement(new MenuCommand("Th\u00e0nh t\u00edch", Game.rpgScreen, 18, null));
        if (!Game.menu.visible) {
          Game.menu.show(menu);
          ChatBubble.show(PlayerManager.self().npc.npcId,
              "\u0110\u1ed3ng ch\u00ed c\u1ea7n t\u00ecm th\u00f4ng tin g\u00ec?", 100000,
              PlayerManager.self().npc.posX, PlayerManager.self().npc.posY - 50);
          return;
        }
      } else {
        if (PlayerManager.self().npc.type == 2) {
          MenuList menu = new MenuList("menu");
          boolean registered;
          // The registration entry appears when the stored "armyUser" value is null or an empty
          // string.
          if (Storage.load("armyUser") == null) {
            registered = false;
          } else if (Storage.load("armyUser").equals("")) {
            registered = false;
          } else {
            registered = true;
          }
          if (!registered) {
            menu.addElement(new MenuCommand(Texts.registerLabel(), Game.rpgScreen, 31, null));
          }
          menu.addElement(new MenuCommand("Luy\u1ec7n t\u1eadp", Game.rpgScreen, 20, null));
          boolean hasDamagedItem = false;
          // The repair entry appears when any item in the worn, held, extra or bag lists has
          // durability below 90; the scan stops at the first one.
          for (int listIndex = 0; listIndex < 4; listIndex++) {
            Item[] items;
            switch (listIndex) {
              case 0:
                items = Actor.wornItems;
                break;
              case 1:
                items = heldItems;
                break;
              case 2:
                items = extraItems;
                break;
              default:
                items = bagItems;
                break;
            }
            for (int slot = 0; slot < items.length; slot++) {
              if (items[slot] != null && items[slot].durability < 90) {
                hasDamagedItem = true;
                break;
              }
            }
            if (hasDamagedItem) {
              break;
            }
          }
          if (hasDamagedItem) {
            menu.addElement(new MenuCommand("S\u1eeda t\u1ea5t c\u1ea3 1 ng\u1ecdc", Game.rpgScreen, 30, null));
          }
          // Top-up entries appear only when the current carrier's option list has exactly 4
          // entries.
          if (Config.topupOptions[Config.carrier].length == 4) {
            menu.addElement(new MenuCommand("N\u1ea1p v\u00e0ng", Game.rpgScreen, 13, null));
            menu.addElement(new MenuCommand("N\u1ea1p ng\u1ecdc", Game.rpgScreen, 14, null));
          }
          if (!Game.menu.visible) {
            Game.menu.show(menu);
            ChatBubble.show(PlayerManager.self().npc.npcId, "Ch\u00fang ta \u0111ang c\u1ea7n vi\u1ec7n binh!", 100000,
                PlayerManager.self().npc.posX, PlayerManager.self().npc.posY - 50);
            return;
          }
          return;
        }
        NetSender.getInstance().sendNpcTalk(PlayerManager.self().npc.type);
      }
    }
  }

  /**
   * Map walking for non-live actors: fast mode at 4 pixels, blocked tiles stop the sideways step,
   * and state 10 moves without animation. Standing on a tile without flag bit 4 starts a fall.
   */
  private void walkRpg(int dir) {
    PlayerManager.self().selectedIndex = RpgScreen.nearestPlayer();
    moveSpeed = 4;
    fastMode = true;
    if (isInSpecialFrame() && fastMode && !holstering) {
      holstering = true;
      frame = holsterFrames[0];
    }
    probeGround();
    if (state != 10 && (state == 0 || state == 2 || state == 8)) {
      state = 1;
      animFrame = 4;
    }
    if (state != 3) {
      lastFacing = facing;
      if (dir == 2) {
        if (facing != 2) {
          angle = 180 - angle;
        }
        facing = 2;
      } else if (dir == 0) {
        if (facing != 0) {
          angle = 180 - angle;
        }
        facing = 0;
      }
    }
    if (state == 1 || state == 10) {
      if (playerId == BattleScreen.myId) {
        walkAlpha -= 10;
        if (walkAlpha < 125) {
          walkAlpha = 125;
        }
      }
      if (!leftGround) {
        leftGround = true;
      }
      float step = moveSpeed;
      if (state == 1) {
        if (fastMode) {
          animateWalk();
        } else {
          animateCrawl();
        }
        emitDust();
      }
      if (dir == 2) {
        if (!RpgScreen.grid.isBlocked((int) (posX - step), posY)) {
          posX = (int) (posX - step);
        }
      } else if (dir == 0 && !RpgScreen.grid.isBlocked((int) (posX + step), posY)) {
        posX = (int) (posX + step);
      }
      exactX = posX;
      // bit 4 marks ground tiles
      if ((RpgScreen.grid.tileFlags(posX, posY) & 4) != 4) {
        falling = true;
      }
    }
  }

  /**
   * Map rendering: the selection arrow and a raised name when the local player targets this actor,
   * then the HP bar, status mark and body.
   */
  public final void renderRpg(Painter g) {
    boolean targeted = false;
    if (PlayerManager.self() != null && PlayerManager.self().target != null && PlayerManager.self().selectedIndex != -1
        && PlayerManager.self().selectedIndex == playerId) {
      targeted = true;
      g.drawImage(BattleScreen.selectionArrow, posX, posY - 60 + PlayerManager.bounce, 3);
    }
    renderHpBar(g);
    GameFont font = isLocal ? GameFont.nameWhite : GameFont.nameYellow;
    if (name != null) {
      if (targeted) {
        font.drawString(g, name, posX, posY - 77, 2, GameFont.border);
      } else {
        font.drawString(g, name, posX, posY - 50, 2, GameFont.border);
      }
    }
    if (showStatus) {
      GameFont.status.drawString(g, Texts.statusMark(), posX, posY - 60, 2);
    }
    renderBody(g, (float) posX, (float) posY);
  }

  /**
   * Per-tick map logic: lift, falling onto tile floors, remote smoothing and moving toward
   * moveTarget at 3 pixels per tick without energy cost.
   */
  public final void updateRpg() {
    if (liftTicks > 0) {
      liftTicks--;
    }
    switch (state) {
      case 0:
        animateIdle();
        break;
      default:
        break;
    }
    if (falling) {
      // Fall speed is capped at 20 and liftTicks subtracts from each drop.
      fallSpeed++;
      if (fallSpeed > 20) {
        fallSpeed = 20;
      }
      int nextY = posY + fallSpeed - liftTicks;
      if ((RpgScreen.grid.tileFlags(posX, nextY) & 4) == 4) {
        // Landing snaps y to a 24 pixel row: 250 becomes 250 - 250 % 24 = 240.
        posY = nextY - nextY % 24;
        state = 0;
        fallSpeed = 0;
        falling = false;
        lastSentY = (short) posY;
      } else {
        posY = nextY;
      }
    }
    if (remote && !isLivePlayer() && !isBoss) {
      if ((Format.abs(destX - posX) == 0 && !fastMode || Format.abs(posX - destX) <= 2 && fastMode)
          && (Format.abs(destY - posY) == 0 && !fastMode || Format.abs(destY - posY) <= 2 && fastMode)
          && (awaitingArrival || state == 1 || state == 0)) {
        state = 0;
        animateIdle();
      }
      // A remote actor within 6 pixels of destX snaps there and stops; farther away it walks.
      if (Math.abs(destX - posX) < 6) {
        if (destX < posX) {
          facing = 2;
        } else {
          facing = 0;
        }
        posX = destX;
        state = 0;
        setPosition(posX, posY);
      } else if (destX < posX && !falling) {
        walkRpg(2);
      } else if (destX > posX && !falling) {
        walkRpg(0);
      }
      if (destX == posX && destY != posY && state == 0 && !falling) {
        posY = destY;
      }
    }
    if (state == 1 || flyingToTarget) {
      if (!isLivePlayer()) {
        if ((Format.abs(posX - moveTargetX) == 0 && !fastMode || Format.abs(posX - moveTargetX) <= 2 && fastMode)
            && (Format.abs(posY - moveTargetY) == 0 && !fastMode || Format.abs(posY - moveTargetY) <= 2 && fastMode)
            && awaitingArrival) {
          awaitingArrival = false;
          state = 0;
          new StringBuffer("DA TOI NOI DA TOI NOI DA TOI NOI x= ").append(posX).append("y = ").append(posY);
          Format.trace();
          return;
        }
      } else if (Game.touchMode && RpgScreen.touchAction != 5 && RpgScreen.touchAction != 6 && !touchMoving
          && !Game.keyHeld[2] && !Game.keyHeld[4] && !Game.keyHeld[6] && !Game.keyHeld[8] || remote) {
        if (isLocal) {
          PlayerManager.self().selectedIndex = RpgScreen.nearestPlayer();
        }
        moveSpeed = 3;
        float step = moveSpeed;
        stepCounted = false;
        if (Math.abs(moveTargetX - exactX) <= step) {
          exactX = moveTargetX;
        } else if (moveTargetX - exactX > step) {
          exactX += step;
          setFacing(0);
          walkMode = true;
        } else if (moveTargetX - exactX < step) {
          exactX -= step;
          setFacing(2);
          walkMode = true;
        }
        if (Math.abs(moveTargetY - posY) <= step) {
          posY = moveTargetY;
          destY = posY;
        } else if (moveTargetY - posY > step) {
          posY = (int) (posY + step);
          destY = posY;
          setFacing(facing);
          walkMode = true;
        } else if (moveTargetY - posY < step) {
          setFacing(facing);
          destY = posY;
          posY = (int) (posY - step);
          walkMode = true;
        }
        // Network positions follow every step so nothing stale is resent; the local player sends
        // the target on arrival.
        posX = (int) exactX;
        destX = posX;
        lastSentX = (short) posX;
        destY = posY;
        lastSentY = (short) posY;
        if (posX == moveTargetX && posY == moveTargetY && !frozen) {
          moveTargetX = posX;
          moveTargetY = posY;
          if (isLocal) {
            NetSender.getInstance().sendRpgMove((int) (short) PlayerManager.self().moveTargetX,
                (int) (short) PlayerManager.self().moveTargetY);
          }
          state = 0;
        }
      }
    }
  }

  /**
   * Sends the shot: locks input, ends this actor's action, and turns an active item into a bullet
   * id, for example item 16 into bullet 14. Item 2 sends the current bullet with the count doubled
   * from 1 to 2. currentBullet is read before updateBulletType changes bulletType. Powers are
   * zeroed only after sendShot has used them.
   */
  private void fire() {
    canAct = false;
    locked = true;
    shotCount = 1;
    shotFired = true;
    new StringBuffer("itemUsed: ").append(itemUsed);
    Format.trace();
    new StringBuffer("GUN= ").append(gunType).append(" + bulletType=").append(this.bulletType);
    Format.trace();
    byte currentBullet = this.bulletType;
    updateBulletType();
    if (usedItemId == 2) {
      shotCount <<= 1;
      usedItemId = -1;
      sendShot(currentBullet, shotCount);
    } else if (usedItemId == 1) {
      usedItemId = -1;
      sendShot((byte) 5, (byte) 1);
    } else if (usedItemId == 8) {
      usedItemId = -1;
      sendShot((byte) 4, (byte) 1);
    } else if (usedItemId == 11) {
      usedItemId = -1;
      sendShot((byte) 16, (byte) 1);
    } else if (usedItemId == 6) {
      usedItemId = -1;
      sendShot((byte) 6, (byte) 1);
    } else if (usedItemId == 7) {
      usedItemId = -1;
      sendShot((byte) 7, (byte) 1);
    } else if (usedItemId == 8) {
      usedItemId = -1;
      sendShot((byte) 4, (byte) 1);
    } else if (usedItemId == 9) {
      usedItemId = -1;
      sendShot((byte) 8, (byte) 1);
    } else if (usedItemId == 30) {
      usedItemId = -1;
      sendShot((byte) 56, (byte) 1);
    } else if (usedItemId == 16) {
      usedItemId = -1;
      sendShot((byte) 14, (byte) 1);
    } else if (usedItemId == 17) {
      usedItemId = -1;
      sendShot((byte) 13, (byte) 1);
    } else if (usedItemId == 18) {
      usedItemId = -1;
      sendShot((byte) 22, (byte) 1);
    } else if (usedItemId == 19) {
      usedItemId = -1;
      sendShot((byte) 26, (byte) 1);
    } else if (usedItemId == 20) {
      usedItemId = -1;
      sendShot((byte) 25, (byte) 1);
    } else if (usedItemId == 21) {
      usedItemId = -1;
      sendShot((byte) 23, (byte) 1);
    } else if (usedItemId == 22) {
      usedItemId = -1;
      sendShot((byte) 28, (byte) 1);
    } else if (usedItemId == 23) {
      usedItemId = -1;
      sendShot((byte) 30, (byte) 1);
    } else if (usedItemId == 24) {
      usedItemId = -1;
      sendShot((byte) 50, (byte) 1);
    } else if (usedItemId == 25) {
      usedItemId = -1;
      sendShot((byte) 51, (byte) 1);
    } else if (usedItemId == 26) {
      usedItemId = -1;
      sendShot((byte) 52, (byte) 1);
    } else if (usedItemId == 27) {
      usedItemId = -1;
      sendShot((byte) 53, (byte) 1);
    } else if (usedItemId == 28) {
      usedItemId = -1;
      sendShot((byte) 54, (byte) 1);
    } else if (usedItemId == 29) {
      usedItemId = -1;
      sendShot((byte) 55, (byte) 1);
    } else if (usedItemId == 31) {
      usedItemId = -1;
      sendShot((byte) 57, (byte) 1);
    } else if (usedItemId == 42) {
      usedItemId = -1;
      sendShot((byte) 58, (byte) 1);
    } else {
      sendShot(currentBullet, shotCount);
    }
    Format.trace();
    power = 0.0F;
    secondPower = 0.0F;
    BattleScreen.touchAction = -1;
  }

  /**
   * Server confirmation of a shot. Locks input, starts recoil from the current aim pose, moves the
   * shooter to the reported position, stores the wind and hands the paths to the bullet manager,
   * leaving the shooter in state 4. The current player takes shotAngle at once; others turn toward
   * it in update unless low detail is on.
   */
  public final void onShoot(byte shooter, byte playerIndex, short x, short y, byte bullet, short[][] pathX,
      short[][] pathY, byte effectKind, byte hitKind, short shotAngle, short[][] secondPathX, short[][] secondPathY,
      int windX, int windY) {
    if (playerIndex == PlayerManager.current().slotIndex) {
      BattleScreen.camera.follow(playerId);
    }
    if (PlayerManager.players[playerIndex].isLivePlayer()) {
      PlayerManager.players[playerIndex].walkMode = false;
    }
    locked = true;
    firing = true;
    firingTimer = 0;
    int currentFrame = this.frame;
    int index = 0;
    int found;
    while (true) {
      if (index >= aimFrames.length) {
        found = -1;
        break;
      }
      if (currentFrame == aimFrames[index]) {
        found = index;
        break;
      }
      index++;
    }
    recoilFrame = found;
    if (PlayerManager.isNetworkGame() && playerId == BattleScreen.myId) {
      canAct = false;
    }
    this.lastSentX = x;
    destX = x;
    posX = x;
    this.destY = y;
    posY = y;
    Actor.windX = windX;
    Actor.windY = windY;
    new StringBuffer("ASDASDASD=").append(pathX.length);
    Format.trace();
    byte myId = BattleScreen.myId;
    this.bulletType = bullet;
    if (PlayerManager.current() == this) {
      this.angle = shotAngle;
      new StringBuffer("ban goc ").append(shotAngle)
          .append(" --------------------------------------------------------------");
      Format.trace();
      if (isInSpecialFrame()) {
        updateAimSprite();
      }
    } else if (Settings.lowDetail) {
      this.angle = shotAngle;
      if (isInSpecialFrame()) {
        updateAimSprite();
      }
    } else {
      targetAngle = shotAngle;
    }
    new StringBuffer("sau do angle= ").append(shotAngle).append(" ++++++++++++++++++++++++++++++++++++++++");
    Format.trace();
    BattleScreen.bulletManager.fire(shooter, playerIndex, bullet, pathX, pathY, effectKind, hitKind, secondPathX,
        secondPathY, 0);
    state = 4;
    // Bullet 43 sends the shooter off the right edge, 100 pixels past the world width, at the
    // first path point's height.
    if (bullet == 43) {
      for (int i = 0; i < pathX.length && pathX[i][0] + World.width / 10 < World.width; i++) {}
      PlayerManager.sendFlyOut(playerIndex, (short) (World.width + 100), pathY[0][0]);
    }
    // Smoke comes from 15 pixels ahead of the actor for actorType 8 and from the first path point
    // otherwise; it is shown only in network games.
    if (!Settings.lowDetail) {
      if (actorType == 8) {
        smokeX = posX + (facing == 0 ? 15 : -15);
        smokeY = posY - 12;
      } else {
        smokeX = pathX[0][0];
        smokeY = pathY[0][0];
      }
      if (PlayerManager.isNetworkGame()) {
        showSmoke = true;
      }
    }
    if (!PlayerManager.isNetworkGame()) {
      Net.animateAngles = true;
    }
  }

  /**
   * Four particles, two per side, thrown upward from chest height.
   */
  public final void spawnDebris() {
    BattleScreen.particles.spawn(posX, posY - 12, Format.randomInt(4), Format.random(-8, -5), (byte) 20);
    BattleScreen.particles.spawn(posX, posY - 12, Format.randomInt(3), Format.random(-8, -4), (byte) 20);
    BattleScreen.particles.spawn(posX, posY - 12, -Format.randomInt(4), Format.random(-8, -5), (byte) 20);
    BattleScreen.particles.spawn(posX, posY - 12, -Format.randomInt(3), Format.random(-8, -4), (byte) 20);
    Game.shakeOffset = 0;
    Game.repaint = true;
  }

  /**
   * Maps the weapon's bulletKind 0 to 9 to a bullet id; a missing weapon or any other kind leaves
   * bulletType unchanged.
   */
  public final void updateBulletType() {
    new StringBuffer("wp= ").append(gunItem);
    Format.trace();
    Weapon weapon;
    if ((weapon = Weapon.byId(gunItem)) == null) {
      return;
    }
    new StringBuffer("bull type= ").append(weapon.bulletKind);
    Format.trace();
    switch (weapon.bulletKind) {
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
   * Powers are truncated to bytes when sent and kept in savedPower and savedSecondPower.
   */
  private void sendShot(byte bullet, byte count) {
    NetSender.getInstance().sendShot(bullet, (short) posX, (short) posY, (short) angle, (byte) (int) power,
        (byte) (int) secondPower, count);
    savedPower = power;
    savedSecondPower = secondPower;
  }

  /**
   * Applies an item: plays its effect at head height, 17 pixels above the feet, sets specialItem
   * for the items whose shot keeps the bullet's second shot, and presets the angle for items 20,
   * 22 and 23. Item 3 turns on fast mode and items 4 and 34 invisibility. Afterwards the actor
   * stands, powers reset and the second stage is cancelled unless the item is 100.
   */
  public final void useItem(int itemId, boolean fromServer, int amount, short effectId) {
    switch (itemId) {
      case 0:
      case 2:
      case 32:
      case 33:
        specialItem = true;
        new Effect(posX, posY - 17, (byte) 5, playerId, (byte) itemId, effectId);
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
        Format.trace();
        specialItem = false;
        new Effect(posX, posY - 17, (byte) 5, playerId, (byte) itemId, effectId);
        break;
      case 3:
        specialItem = true;
        fastMode = true;
        new Effect(posX, posY - 17, (byte) 5, playerId, (byte) itemId, effectId);
        if (!invisible) {
          new Effect(posX, posY, (byte) 4, playerId, (byte) itemId, effectId);
        }
        break;
      case 4:
      case 34:
        specialItem = true;
        invisible = true;
        new Effect(posX, posY - 17, (byte) 5, playerId, (byte) itemId, effectId);
        new Effect(posX, posY, (byte) 4, playerId, (byte) itemId, effectId);
        break;
      case 5:
        specialItem = true;
        new Effect(posX, posY - 17, (byte) 5, playerId, (byte) itemId, effectId);
        break;
      case 10:
        specialItem = true;
        new Effect(posX, posY - 17, (byte) 5, playerId, (byte) itemId, effectId);
        break;
      case 20:
        if (facing == 0) {
          angle = 0;
        }
        if (facing == 2) {
          angle = 180;
        }
        specialItem = false;
        new Effect(posX, posY - 17, (byte) 5, playerId, (byte) itemId, effectId);
        break;
      case 22:
        angle = 89;
        specialItem = false;
        new Effect(posX, posY - 17, (byte) 5, playerId, (byte) itemId, effectId);
        break;
      case 23:
        angle = -89;
        specialItem = false;
        new Effect(posX, posY - 17, (byte) 5, playerId, (byte) itemId, effectId);
        break;
      case 35:
        specialItem = true;
        new Effect(posX, posY - 17, (byte) 5, playerId, (byte) itemId, effectId);
        new Effect(posX, posY, (byte) 4, playerId, (byte) itemId, effectId);
        break;
      case 100:
        new Effect(posX, posY - 17, (byte) 5, playerId, (byte) 38, effectId);
        break;
      default:
        new Effect(posX, posY, (byte) 5, playerId, (byte) itemId, effectId);
        break;
    }
    usedItemId = itemId;
    new StringBuffer("ITEM USE= ").append(usedItemId);
    Format.trace();
    state = 0;
    // The visible pickup effect is skipped while invisible.
    if (!invisible) {
      new Effect(posX, posY - 17, (byte) 3, playerId, (byte) itemId, effectId);
    }
    power = 0.0F;
    secondPower = 0.0F;
    itemUsed = true;
    if (usedItemId != 100 && chargingSecond) {
      chargingSecond = false;
    }
  }

  /**
   * Draws the actor for the battle screen. In Match.mode 7 a dead actor skips its body. An
   * invisible actor is drawn only when a result text is up, when it is this client's actor, or
   * when its flip matches the current player's.
   */
  public void paint(Painter g) {
    if (!visible) {
      return;
    }
    if (Match.mode != 7 || Match.mode == 7 && state != 5 && hp != 0) {
      if (!BattleScreen.resultText.equals("") || !invisible || playerId == BattleScreen.myId
          || flip == PlayerManager.current().flip) {
        paintBody(g);
        renderHpBar(g);
        renderName(g);
      }
      renderHpChange(g);
      if (showingExp) {
        g.setColor(16711680);
        GameFont.exp.drawString(g, expText, posX, posY - expTextOffset, 3, GameFont.shadow);
        // The exp text rises one pixel per frame from offset 50 to 200, so it stays for 150
        // frames.
        expTextOffset++;
        if (expTextOffset > 200) {
          showingExp = false;
          expText = "";
        }
      }
      g.setColor(0);
    }
    renderDust(g);
    if (!Settings.lowDetail && showSmoke) {
      smokeAnim.draw(smokeFrame >> 1, smokeX, smokeY, 0, 3, g, false);
    }
  }

  /**
   * Returns the name of the last rank whose threshold exp reaches; with ascending thresholds that
   * is the highest rank reached. rankThresholds must be at least as long as rankNames.
   */
  public final String getRankName() {
    String rankName = rankNames[0];
    for (int i = 0; i < rankNames.length; i++) {
      if (exp >= rankThresholds[i]) {
        rankName = rankNames[i];
      }
    }
    return rankName;
  }

  /**
   * Progress to the next rank: with thresholds 100 and 300 and exp 250, rankPercent = 100 - 50 *
   * 100 / 200 = 75, and the label reads "Lv 1+75%". A full 100 shows as 99; at the top rank
   * rankPercent keeps its old value.
   */
  public final void updateRank() {
    rankIndex = 0;
    for (int i = 0; i < rankNames.length; i++) {
      if (exp >= rankThresholds[i]) {
        rankIndex = i;
        if (i < rankNames.length - 1) {
          int nextThreshold = rankThresholds[i + 1];
          rankPercent = 100 - (rankThresholds[i + 1] - exp) * 100 / (nextThreshold - rankThresholds[i]);
          if (rankPercent == 100) {
            rankPercent = 99;
          }
        }
      }
    }
    rankIcon = rankIcons[rankIndex];
    rankLabel = new StringBuffer("Lv ").append(rankIndex).append("+").append(rankPercent).append("%").toString();
  }

  /**
   * Draws only the leg layer, or, with a costume and no legs, the item 59 legs under the costume,
   * using the part indices of the current frame.
   */
  public final void renderEquip(Painter g, float x, float y) {
    ItemSprite legSprite = null;
    ItemSprite costumeSprite = null;
    if (legItem != -1) {
      legSprite = Game.itemSprites[legItem];
    }
    if (costumeItem != -1) {
      costumeSprite = Game.itemSprites[costumeItem];
    }
    if (legItem != -1) {
      Icons.draw(g, legSprite.parts[bodyOffsets[frame][0][0]].imageId, x, y, 0, 3, true);
    }
    if (costumeItem != -1 && legItem == -1) {
      Icons.draw(g, Game.itemSprites[59].parts[bodyOffsets[frame][0][0]].imageId, x, y, 0, 3, true);
      Icons.draw(g, costumeSprite.parts[bodyOffsets[frame][4][0]].imageId, x, y, 0, 3, true);
    }
  }

  /**
   * A negative icon id is a plain colour: -iconId indexes Palette.colors, drawn as a 12 by 6 block
   * inside a 14 by 8 border that is black, or white when the colour itself is black.
   */
  private void renderClanIcon(Painter g, int x, int y, int anchor) {
    if (clan != null && name != null) {
      // negative ids are plain colour flags from the palette
      if (clan.iconId < 0) {
        g.setColor(0);
        if (Palette.colors[-clan.iconId] == 0) {
          g.setColor(16777215);
        }
        g.fillRect(x - 1 - 6, y - 1 - 3, 14, 8);
        g.setColor(Palette.colors[-clan.iconId]);
        g.fillRect(x - 6, y - 3, 12, 6);
        return;
      }
      Icons.draw(g, clan.iconId, x, y, 0, anchor, false);
    }
  }

  public final void renderAt(Painter g, int x, int y) {
    renderClanIcon(g, x, y, 3);
  }

  /**
   * Appearance 2 reveals smallSprite from the top, riseProgress rows at a time, then draws it
   * whole, shifted down by thrustTicks.
   */
  public void renderEffect(Painter g) {
    if (appearance == 2) {
      if (riseProgress < 25) {
        g.drawRegion(smallSprite, 0, 0, 25, riseProgress, 0, posX - 12, posY + 3 - riseProgress, 0);
        return;
      }
      g.drawImage(smallSprite, posX - 12, posY + 3 + thrustTicks, 36);
    }
  }

  /**
   * Draws the layered body. Each layer uses bodyOffsets[frame][layer] = part index, x offset, y
   * offset: gun, back, legs, the item 59 legs and costume when no legs are worn, body, head, in
   * that order. Facing left subtracts the x offsets and anchors the other way to mirror. Hurt or
   * dead actors, except actorType 2, and appearance 1 show icon 1298 instead. Any exception ends
   * the call, skipping the rest of this actor for the frame.
   */
  public final void renderBody(Painter g, float x, float y) {
    try {
      if (actorType == 5 && homing) {
        Icons.draw(g, 1889, homingX, homingY, 0, 3, false);
      }
      int spriteIdx = this.frame;
      if (actorType == 2) {
        spriteIdx = renderFrame;
      }
      if (Game.currentScreen == Game.rpgScreen) {
        slopeAngle = 0;
      }
      // The rage aura cycles 4 frames of 47 pixels, one every 2 draws, while rage is full.
      if (state != 5 && gunType <= 18 && rageFull) {
        rageTick++;
        if (rageTick == 2) {
          rageTick = 0;
          rageFrame++;
          if (rageFrame > 3) {
            rageFrame = 0;
          }
        }
        g.drawRegion(rageImage, 0, rageFrame * 47, 41, 47, 0, x, y, 33);
      }
      ItemSprite legSprite = null;
      ItemSprite bodySprite = null;
      ItemSprite headSprite = null;
      ItemSprite gunSprite = null;
      ItemSprite costumeSprite = null;
      ItemSprite backSprite = null;
      if (legItem != -1) {
        legSprite = Game.itemSprites[legItem];
      }
      if (bodyItem != -1) {
        bodySprite = Game.itemSprites[bodyItem];
      }
      if (headItem != -1) {
        headSprite = Game.itemSprites[headItem];
      }
      if (gunItem != -1 && actorType == 0) {
        gunSprite = Game.itemSprites[gunItem];
      }
      if (costumeItem != -1) {
        costumeSprite = Game.itemSprites[costumeItem];
      }
      if (backItem != -1) {
        backSprite = Game.itemSprites[backItem];
      }
      int renderFacing = this.facing;
      if (lastFacing != -1) {
        renderFacing = lastFacing;
      }
      if (appearance == 2) {
        return;
      }
      if (renderFacing == 0) {
        if (appearance == 1) {
          if (lastFacing != -1) {
            renderFacing = lastFacing;
          }
          Icons.draw(g, 1298, x, y, renderFacing, 33, false);
          return;
        }
        if (state != 8 && state != 5 || actorType == 2) {
          if (gunItem != -1 && actorType == 0) {
            // Example: frame 11 head row {6, -3, -15} draws head part 6 at x - 3 plus the part's
            // own dx, y - 15 plus its dy.
            Icons.draw(g, gunSprite.parts[bodyOffsets[spriteIdx][3][0]].imageId,
                x + bodyOffsets[spriteIdx][3][1] + gunSprite.parts[bodyOffsets[spriteIdx][3][0]].dx,
                y + bodyOffsets[spriteIdx][3][2] + gunSprite.parts[bodyOffsets[spriteIdx][3][0]].dy, renderFacing, 0, false);
          }
          if (backItem != -1) {
            Icons.draw(g, backSprite.parts[bodyOffsets[spriteIdx][5][0]].imageId,
                x + bodyOffsets[spriteIdx][5][1] + backSprite.parts[bodyOffsets[spriteIdx][5][0]].dx,
                y + bodyOffsets[spriteIdx][5][2] + backSprite.parts[bodyOffsets[spriteIdx][5][0]].dy, renderFacing, 0, false);
          }
          if (legItem != -1) {
            Icons.draw(g, legSprite.parts[bodyOffsets[spriteIdx][0][0]].imageId,
                x + bodyOffsets[spriteIdx][0][1] + legSprite.parts[bodyOffsets[spriteIdx][0][0]].dx,
                y + bodyOffsets[spriteIdx][0][2] + legSprite.parts[bodyOffsets[spriteIdx][0][0]].dy, renderFacing, 0, false);
          }
          if (costumeItem != -1 && legItem == -1) {
            ItemSprite defaultLegs = Game.itemSprites[59];
            Icons.draw(g, defaultLegs.parts[bodyOffsets[spriteIdx][0][0]].imageId,
                x + bodyOffsets[spriteIdx][0][1] + defaultLegs.parts[bodyOffsets[spriteIdx][0][0]].dx,
                y + bodyOffsets[spriteIdx][0][2] + defaultLegs.parts[bodyOffsets[spriteIdx][0][0]].dy, renderFacing, 0, false);
            Icons.draw(g, costumeSprite.parts[bodyOffsets[spriteIdx][4][0]].imageId,
                x + bodyOffsets[spriteIdx][4][1] + costumeSprite.parts[bodyOffsets[spriteIdx][4][0]].dx,
                y + bodyOffsets[spriteIdx][4][2] + costumeSprite.parts[bodyOffsets[spriteIdx][4][0]].dy, renderFacing, 0, false);
          }
          if (bodyItem != -1) {
            Icons.draw(g, bodySprite.parts[bodyOffsets[spriteIdx][1][0]].imageId,
                x + bodyOffsets[spriteIdx][1][1] + bodySprite.parts[bodyOffsets[spriteIdx][1][0]].dx,
                y + bodyOffsets[spriteIdx][1][2] + bodySprite.parts[bodyOffsets[spriteIdx][1][0]].dy, renderFacing, 0, false);
          }
          if (headItem != -1) {
            Icons.draw(g, headSprite.parts[bodyOffsets[spriteIdx][2][0]].imageId,
                x + bodyOffsets[spriteIdx][2][1] + headSprite.parts[bodyOffsets[spriteIdx][2][0]].dx,
                y + bodyOffsets[spriteIdx][2][2] + headSprite.parts[bodyOffsets[spriteIdx][2][0]].dy, renderFacing, 0, false);
          }
          // Live players get two flickering flames, 0 or 1 in front and 2 or 3 behind, swapping
          // every 2 frames.
          if (isLivePlayer()) {
            int fireIndex = Game.frameCount % 4 > 1 ? 0 : 1;
            g.drawImage(fireFrames[fireIndex], walkMode ? x + 2.0F : x + 6.0F, walkMode ? y + 3.0F : y + 1.0F, 17);
            int backFireIndex = Game.frameCount % 4 > 1 ? 2 : 3;
            g.drawImage(fireFrames[backFireIndex], x - 4.0F, walkMode ? y - 2.0F : y + 1.0F, 17);
            return;
          }
          return;
        }
        if (lastFacing != -1) {
          renderFacing = lastFacing;
        }
        Icons.draw(g, 1298, x, y, renderFacing, 33, false);
        return;
      }
      if (appearance == 1) {
        if (lastFacing != -1) {
          renderFacing = lastFacing;
        }
        Icons.draw(g, 1298, x, y, renderFacing, 33, false);
        return;
      }
      if (state != 8 && state != 5 || actorType == 2) {
        if (gunItem != -1 && actorType == 0) {
          Icons.draw(g, gunSprite.parts[bodyOffsets[spriteIdx][3][0]].imageId,
              x - bodyOffsets[spriteIdx][3][1] - gunSprite.parts[bodyOffsets[spriteIdx][3][0]].dx,
              y + bodyOffsets[spriteIdx][3][2] + gunSprite.parts[bodyOffsets[spriteIdx][3][0]].dy, renderFacing, 24, false);
        }
        if (backItem != -1) {
          Icons.draw(g, backSprite.parts[bodyOffsets[spriteIdx][5][0]].imageId,
              x - bodyOffsets[spriteIdx][5][1] - backSprite.parts[bodyOffsets[spriteIdx][5][0]].dx,
              y + bodyOffsets[spriteIdx][5][2] + backSprite.parts[bodyOffsets[spriteIdx][5][0]].dy, renderFacing, 24, false);
        }
        if (legItem != -1) {
          Icons.draw(g, legSprite.parts[bodyOffsets[spriteIdx][0][0]].imageId,
              x - bodyOffsets[spriteIdx][0][1] - legSprite.parts[bodyOffsets[spriteIdx][0][0]].dx,
              y + bodyOffsets[spriteIdx][0][2] + legSprite.parts[bodyOffsets[spriteIdx][0][0]].dy, renderFacing, 24, false);
        }
        if (costumeItem != -1 && legItem == -1) {
          ItemSprite defaultLegs = Game.itemSprites[59];
          Icons.draw(g, defaultLegs.parts[bodyOffsets[spriteIdx][0][0]].imageId,
              x - bodyOffsets[spriteIdx][0][1] - defaultLegs.parts[bodyOffsets[spriteIdx][0][0]].dx,
              y + bodyOffsets[spriteIdx][0][2] + defaultLegs.parts[bodyOffsets[spriteIdx][0][0]].dy, renderFacing, 24, false);
          Icons.draw(g, costumeSprite.parts[bodyOffsets[spriteIdx][4][0]].imageId,
              x - bodyOffsets[spriteIdx][4][1] - costumeSprite.parts[bodyOffsets[spriteIdx][4][0]].dx,
              y + bodyOffsets[spriteIdx][4][2] + costumeSprite.parts[bodyOffsets[spriteIdx][4][0]].dy, renderFacing, 24, false);
        }
        if (bodyItem != -1) {
          Icons.draw(g, bodySprite.parts[bodyOffsets[spriteIdx][1][0]].imageId,
              x - bodyOffsets[spriteIdx][1][1] - bodySprite.parts[bodyOffsets[spriteIdx][1][0]].dx,
              y + bodyOffsets[spriteIdx][1][2] + bodySprite.parts[bodyOffsets[spriteIdx][1][0]].dy, renderFacing, 24, false);
        }
        if (headItem != -1) {
          Icons.draw(g, headSprite.parts[bodyOffsets[spriteIdx][2][0]].imageId,
              x - bodyOffsets[spriteIdx][2][1] - headSprite.parts[bodyOffsets[spriteIdx][2][0]].dx,
              y + bodyOffsets[spriteIdx][2][2] + headSprite.parts[bodyOffsets[spriteIdx][2][0]].dy, renderFacing, 24, false);
        }
        if (isLivePlayer()) {
          int fireIndex = Game.frameCount % 4 > 1 ? 0 : 1;
          g.drawImage(fireFrames[fireIndex], walkMode ? x - 2.0F : x - 6.0F, walkMode ? y + 3.0F : y + 1.0F, 17);
          int backFireIndex = Game.frameCount % 4 > 1 ? 2 : 3;
          g.drawImage(fireFrames[backFireIndex], x + 4.0F, walkMode ? y - 2.0F : y + 1.0F, 17);
        }
        return;
      }
      if (lastFacing != -1) {
        renderFacing = lastFacing;
      }
      Icons.draw(g, 1298, x, y, renderFacing, 33, false);
      return;
    } catch (Exception e) {
      return;
    }
  }

  /**
   * Battle body drawing by special mode: mode 4 draws nothing, 3 draws the boss and its helpers, 5
   * the drop, 6 the balloon, and the default draws the clan icon and the body one pixel below
   * posY.
   */
  private void paintBody(Painter g) {
    footX = posX;
    footY = posY + 1;
    if (specialMode == 4) {
      return;
    }
    if (specialMode == 3) {
      // The bob changes posY itself on each paint; the 18 offsets sum to 0, so posY returns to its
      // start after a full cycle.
      posY += bobOffsets[bobIndex];
      bobIndex++;
      if (bobIndex == bobOffsets.length) {
        bobIndex = 0;
      }
      float bodyX = posX;
      float bodyY = posY;
      g.drawRegion(bossBodyImage, 0, 0, Painter.imageWidth(bossBodyImage), Painter.imageHeight(bossBodyImage), facing,
          bodyX, bodyY, 3);
      for (int i = 0; i < PlayerManager.players.length; i++) {
        if (PlayerManager.players[i] != null && PlayerManager.players[i].specialMode == 4
            && (PlayerManager.players[i].playerId == playerId + 1 || PlayerManager.players[i].playerId == playerId + 2)) {
          PlayerManager.players[i].renderBody(g, (float) PlayerManager.players[i].posX,
              (float) PlayerManager.players[i].posY);
        }
      }
      g.drawRegion(bossHangImage, 0, 0, Painter.imageWidth(bossHangImage), Painter.imageHeight(bossHangImage), facing,
          posX, posY + 50, 3);
      if (Game.frameCount % 2 == 0) {
        g.drawRegion(Plane.propellerImage, 0, 0, 15, 32, 0, facing == 2 ? posX + 40 : posX - 40, posY - 20, 3);
        return;
      }
      // The propeller is mirrored on alternate frames.
      g.drawRegion(Plane.propellerImage, 0, 0, 15, 32, 2, facing == 2 ? posX + 40 : posX - 40, posY - 20, 3);
      return;
    }
    if (specialMode == 5) {
      if (state != 5 && planePassed) {
        Icons.draw(g, legItem, posX, parachuteY, 0, 33, false);
      }
      return;
    }
    if (specialMode == 6) {
      if (state != 5) {
        bubbleTick++;
        if (bubbleTick == 10) {
          bubbleTick = 0;
        }
        // The balloon alternates its two frames every 5 paints.
        if (bubbleTick < 5) {
          bubbleFrame = 0;
        } else {
          bubbleFrame = 1;
        }
        Icons.draw(g, legItem, posX, balloonY - 8, 0, 33, false);
        g.drawRegion(bubbleImage, 0, bubbleFrame * 35, 35, 35, 0, posX, balloonY, 33);
      }
      return;
    }
    if (BattleScreen.showClanIcons) {
      renderClanIcon(g, (int) exactX + 14, footY - 52, 36);
    }
    renderBody(g, exactX, footY);
  }

  public final void renderAtOffset(Painter g, int x, int y) {
    // The extra pixel matches the foot offset used by paintBody.
    renderBody(g, (float) x, (float) (y + 1));
  }

  public final void renderIcon(Painter g, int x, int y) {
    Icons.draw(g, rankIcon, x, y, 0, 24, false);
  }

  /**
   * Draws the allowed aim range as an arc from 270 degrees. A negative limit sweeps 90 plus its
   * size, a positive one 90 minus it: -45 gives 135 and 30 gives 60; facing left sweeps the other
   * way.
   */
  private void renderAngleArc(Painter g, int x, int y) {
    if (gunType > maxAngles.length - 1) {
      return;
    }
    int circleSize;
    if (circleImage != null) {
      circleSize = Painter.imageWidth(circleImage);
      Painter.imageWidth(circleImage);
    } else {
      circleSize = 100;
    }
    if (facing == 0) {
      int limit;
      int sweep;
      if ((limit = maxAngles[gunType]) < 0) {
        sweep = 90 + Format.abs(limit);
      } else {
        sweep = 90 - limit;
      }
      g.drawArc(x - circleSize / 2 - 3, y - circleSize / 2 - 12, 270, sweep);
      return;
    }
    int limit;
    int sweep;
    if ((limit = maxAngles[gunType]) < 0) {
      sweep = 90 + Format.abs(limit);
    } else {
      sweep = 90 - limit;
    }
    g.drawArc(x - circleSize / 2 - 3, y - circleSize / 2 - 12, 270, -sweep);
  }

  /**
   * Aim overlay: target marker, power bar position, dotted trajectory, angle arc and aim markers.
   * Nothing is drawn while walking or when the camera mode is 0.
   */
  public final void render(Painter g) {
    if (circleImage != null) {
      Painter.imageWidth(circleImage);
    }
    int originX = posX - 3;
    int originY = posY - 12;
    if (state == 1) {
      return;
    }
    if (Camera.mode == 0) {
      return;
    }
    if (showTarget && Game.touchMode) {
      g.drawImage(BattleScreen.targetMarker, targetMarkerX, targetMarkerY, 3);
    }
    if (Game.touchMode) {
      // The power bar sits 85 pixels left of a right-facing actor and 52 pixels right of a
      // left-facing one, and moves to the other side when it would leave the screen.
      if (facing == 0) {
        powerBarX = posX - 85;
        if (powerBarX < Camera.x) {
          powerBarX = posX + 52;
        }
      } else {
        powerBarX = posX + 52;
        if (powerBarX > Camera.x + Game.width - 33) {
          powerBarX = posX - 85;
        }
      }
    }
    int negAngle;
    int dirX = Format.cos(negAngle = -angle) * 12 >> 10;
    int dirY = Format.sin(negAngle) * 12 >> 10;
    int dotX = originX;
    int dotY = originY;
    int yRemainder = 0;
    int xAccum = 0;
    g.setColor(16711680);
    int dots;
    // Dots are half the power being charged; 5 or fewer hide the preview unless forceTrajectory
    // keeps 5.
    if (!doubleShot) {
      dots = (int) power >> 1;
    } else if (!chargingSecond) {
      dots = (int) power >> 1;
    } else {
      dots = (int) secondPower >> 1;
    }
    if (dots <= 5) {
      if (forceTrajectory) {
        dots = 5;
      } else {
        dots = 0;
      }
    }
    // dotted trajectory preview, bending downwards step by step
    if (dots > 0) {
      // Each dot moves by the 12 pixel direction; dirY grows by 4 tenths per step, carried in
      // yRemainder, so it gains 0, 0, 1, 0, 1, bending the path down by 2 pixels every 5 steps.
      // The first five dots are not drawn.
      for (int i = 0; i < dots; i++) {
        dotX += dirX;
        dotY += dirY;
        xAccum += 10;
        dirX += xAccum / 100;
        xAccum = 10;
        int ySum = yRemainder + 4;
        dirY += ySum / 10;
        yRemainder = ySum % 10;
        if (i > 4) {
          g.drawImage(danImage, dotX - 2, dotY - 2, 0);
        }
      }
    }
    // At scale 1 the aim marker is drawn, plus the reverse marker in touch mode without a target;
    // otherwise an arrow image and the reverse marker.
    if (Painter.scale == 1) {
      if (!Game.touchMode) {
        if (isLivePlayer() && walkMode) {
          return;
        }
      } else if (isLivePlayer() && state == 1) {
        return;
      }
      renderAngleArc(g, posX, posY);
      g.drawImage(BattleScreen.aimMarker, posX + aimDx, posY - aimDy - 11, 3);
      if (!showTarget && Game.touchMode) {
        g.drawImage(BattleScreen.reverseMarker, posX + reverseDx, posY - reverseDy - 11, 3);
      }
      return;
    }
    renderAngleArc(g, posX, posY);
    g.drawImage(arrowImage, posX, posY - 12, 6);
    boolean touchMode = Game.touchMode;
    if (!showTarget) {
      g.drawImage(BattleScreen.reverseMarker, posX + reverseDx, posY - reverseDy - 11, 3);
    }
  }

  /**
   * Hidden in modes 5 and 6, after a result, and for dead actors. Width is hpBarValue * 27 / 25
   * with a minimum of 2: 25 gives 27, 12 gives 12, and 0 gives 2.
   */
  void renderHpBar(Painter g) {
    if (specialMode != 5 && specialMode != 6) {
      if (!BattleScreen.resultText.equals("")) {
        return;
      }
      if (state != 5 && hp > 0) {
        int barX = posX - 16;
        int barY = posY - 60;
        g.drawImage(BattleScreen.hpBarFrame, barX, barY, 0);
        int barWidth;
        if ((barWidth = hpBarValue * 27 / 25) <= 1) {
          barWidth = 2;
        }
        g.drawRegion(weakened ? BattleScreen.hpBarFillAlt : BattleScreen.hpBarFill, 0, 0, barWidth, 10, 0, barX, barY, 0);
        GameFont.small.drawString(g, new StringBuffer(String.valueOf(hp)).toString(), barX + 13, barY + 1, 2);
      }
      return;
    }
  }

  /**
   * The current actor's name blinks in network games, hidden 4 frames out of every 20. Colour 2
   * draws red, 0 white, and any other value yellow.
   */
  public void renderName(Painter g) {
    if (PlayerManager.isNetworkGame() && this == PlayerManager.current() && Game.frameCount % 20 < 4) {
      return;
    }
    String label = this.name;
    byte color = this.nameColor;
    if (hasPendingClone && source != null) {
      label = source.name;
      color = source.nameColor;
    }
    if (!BattleScreen.resultText.equals("")) {
      return;
    }
    if (state == 5) {
      return;
    }
    if (label != null && !label.equals("")) {
      if (color == 2) {
        GameFont.nameRed.drawString(g, label, posX, posY - 48, 2, GameFont.border);
        return;
      }
      GameFont font = color == 0 ? GameFont.nameWhite : GameFont.nameYellow;
      GameFont border = GameFont.border;
      font.drawString(g, label, posX, posY - 48, 2, border);
      return;
    }
  }

  /**
   * rageFull is true only at exactly 100, and the bullet manager's rage mode follows whichever
   * actor was updated last.
   */
  public final void setRage(byte rage) {
    this.rage = rage;
    if (this.rage == 100) {
      rageFull = true;
    }
    if (this.rage != 100) {
      rageFull = false;
    }
    BattleScreen.bulletManager.rageMode = rageFull ? (byte) 1 : (byte) 0;
  }

  /**
   * Starts the HP animation: hp steps toward newHp in about 20 ticks, at least 1 per tick, so 500
   * to 380 moves 6 per tick. Losses play the monster hurt pose, focus the camera and refresh the
   * HUD. A value of 0 or less calls die at once, which sets hp to 0 and skips the animation.
   */
  public final void takeDamage(int newHp, byte barValue) {
    prevHp = hp;
    new StringBuffer("UPDATE HP nexHP= ").append(newHp);
    Format.trace();
    boolean healed = false;
    hpChanging = true;
    this.hpBarValue = barValue;
    if (newHp < hp) {
      if (this instanceof Monster) {
        hurt();
      }
      damageAmount = Math.abs(hp - newHp);
      new StringBuffer("- ").append(damageAmount);
      BattleScreen.camera.moveTo(posX, posY);
    } else {
      damageAmount = Math.abs(newHp - hp);
      new StringBuffer("+ ").append(damageAmount);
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
    BattleScreen.refreshHud();
  }

  /**
   * Steps hp by hpStep toward targetHp and snaps on the last step, so it never overshoots.
   */
  public final void updateHp() {
    if (hpChanging) {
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
   * Shows the gain above the actor and stores it in exp; negative values keep their own sign.
   */
  public final void showExp(int gain) {
    showingExp = true;
    this.exp = gain;
    expTextOffset = 50;
    if (gain >= 0) {
      expText = new StringBuffer("exp: +").append(gain).toString();
    } else {
      expText = new StringBuffer("exp: ").append(gain).toString();
    }
    BattleScreen.refreshHud();
  }

  /**
   * Death: state 5, hp 0, invisibility and fast mode off. kind 1 or 2 records the boss death point
   * on the battle screen; other kinds sync with the client instead.
   */
  private void die() {
    state = 5;
    Format.trace();
    hp = 0;
    animFrame = 7;
    if (invisible) {
      invisible = false;
    }
    if (fastMode) {
      fastMode = false;
    }
    if (kind != 2 && kind != 1) {
      Client.sync();
      return;
    }
    BattleScreen.bossDead = true;
    BattleScreen.bossDeathX = posX;
    BattleScreen.bossDeathY = posY;
  }

  /**
   * Shows hp - prevHp while hp is animating, so the number counts up as the bar moves. Once hp
   * reaches the target it stays for 30 more frames.
   */
  void renderHpChange(Painter g) {
    if (hpChanging) {
      g.setColor(16711680);
      int change;
      GameFont font = (change = hp - prevHp) > 0 ? GameFont.heal : GameFont.damage;
      if (change != 0) {
        font.drawString(g, new StringBuffer(String.valueOf(change > 0 ? "+" : "")).append(change).toString(), posX,
            posY - 79, 3, GameFont.shadow);
      }
      if (hp == targetHp) {
        hpDisplayTicks++;
        if (hpDisplayTicks > 30) {
          hpDisplayTicks = 0;
          hpChanging = false;
          Game.repaint = true;
        }
      }
    }
  }

  // finds the terrain slope ahead of the actor to tilt the body
  private void probeGround() {
    // Skipped at scale 1, on half ticks, for live players and for actorType 2.
    if (Painter.scale == 1) {
      return;
    }
    if (Hud.isHalfTick()) {
      return;
    }
    if (isLivePlayer()) {
      return;
    }
    if (actorType == 2) {
      return;
    }
    // The probe point sits 3 scale units ahead; while walking it is kept until the actor is past
    // half that reach, so the slope is not re-measured every step.
    int reach = 3 * Painter.scale;
    boolean probe = true;
    if (facing == 2) {
      if (probeX != 0 && posX > probeX + reach / 2 && state != 0) {
        probe = false;
      } else {
        probeX = posX - reach;
      }
    } else if (facing == 0) {
      if (probeX != 0 && posX < probeX - reach / 2 && state != 0) {
        probe = false;
      } else {
        probeX = posX + reach;
      }
    }
    if (probe) {
      probeY = posY - 3 * Painter.scale;
      int attempts = 0;
      // From 3 units above the feet it scans down through air or up through ground, at most 100
      // steps, to find the surface.
      if (!BattleScreen.terrain.isSolid(probeX, probeY)) {
        while (!BattleScreen.terrain.isSolid(probeX, probeY) && attempts < 100) {
          attempts++;
          probeY += Painter.scale;
        }
      } else {
        while (BattleScreen.terrain.isSolid(probeX, probeY) && attempts < 100) {
          attempts++;
          probeY -= Painter.scale;
        }
      }
      // The slope angle is clamped to within 45 degrees of level; slopeAngle is zeroed when the
      // surface is 50 or more pixels away or within one scale unit.
      if (probeY >= posY - 10 * Painter.scale) {
        if (facing == 2) {
          groundAngle = Format.angleOf(posX - probeX, posY - probeY);
          if (probeY < posY && groundAngle > 45) {
            groundAngle = 45;
          } else if (probeY > posY && groundAngle < 315) {
            groundAngle = 315;
          }
        }
        if (facing == 0) {
          groundAngle = Format.angleOf(probeX - posX, probeY - posY);
          if (probeY > posY && groundAngle > 45) {
            groundAngle = 45;
          } else if (probeY < posY && groundAngle < 315) {
            groundAngle = 315;
          }
        }
        slopeAngle = groundAngle;
      }
      if (Format.abs(posY - probeY) >= 50) {
        slopeAngle = 0;
      }
      if (Format.abs(posY - probeY) <= Painter.scale) {
        slopeAngle = 0;
      }
      if (playerId == PlayerManager.currentIndex) {
        new StringBuffer("sttate= ").append(state).append("x= ").append(posX).append(" next x= ").append(probeX)
            .append(" y= ").append(posY).append(" next y= ").append(probeY).append("p angle= ").append(groundAngle);
        Format.trace();
      }
    }
  }

  /**
   * Battle walking for non-live actors: step moveSpeed, or 2 in fast mode, halved at double rate,
   * costing 1 energy per local tick.
   */
  public final void walk(int dir) {
    if (Game.currentScreen == Game.battleScreen && this == PlayerManager.current()) {
      Game.battleScreen.menuCursor = 0;
      BattleScreen.camera.follow(PlayerManager.currentIndex);
    }
    BattleScreen.playerManager.idleTicks = 0;
    if (isInSpecialFrame() && fastMode && !holstering && actorType != 2) {
      holstering = true;
      frame = holsterFrames[0];
    }
    if (holstering) {
      probeGround();
      return;
    }
    probeGround();
    if (state == 0 || state == 2 || state == 8) {
      state = 1;
      animFrame = 4;
    }
    if (state != 3) {
      lastFacing = facing;
      if (dir == 2) {
        if (facing != 2) {
          angle = 180 - angle;
        }
        facing = 2;
      } else if (dir == 0) {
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
      if (playerId == BattleScreen.myId) {
        walkAlpha -= 10;
        if (walkAlpha < 125) {
          walkAlpha = 125;
        }
      }
      if (!leftGround) {
        leftGround = true;
      }
      boolean wrap = World.wrap;
      float step = moveSpeed;
      if (fastMode) {
        step = 2.0F;
      }
      if (Hud.isDoubleRate()) {
        step /= 2.0F;
      }
      if (!remote) {
        if (energyUsed >= maxEnergy) {
          return;
        }
        if (!Hud.isHalfTick()) {
          energyUsed += 1.0F;
        }
      }
      if (fastMode) {
        animateWalk();
      } else {
        animateCrawl();
      }
      emitDust();
      if (dir == 2) {
        exactX -= step;
      } else if (dir == 0) {
        exactX += step;
      }
      falling = true;
      posX = (int) exactX;
      // If the point 5 pixels above the new foot is clear, the actor climbs to the highest ground
      // within 4 pixels: a 3 pixel step misses at 4, hits at 3, and posY rises by 3. With no
      // ground it stays falling and settleOnGround drops it.
      if (!BattleScreen.terrain.isSolid((int) exactX, posY - 5)) {
        // climb small steps of up to four pixels
        for (int rise = 4; rise >= 0; rise--) {
          if (BattleScreen.terrain.isSolid((int) exactX, posY - rise)) {
            posY -= rise;
            destY = posY;
            falling = false;
            posX = (int) exactX;
            if (remote && exactX == destX && posY != destY) {
              posY = destY;
            }
            return;
          }
        }
        return;
      }
      // A wall 5 pixels up undoes the step and refunds its cost.
      if (!remote && !Hud.isHalfTick()) {
        energyUsed -= 1.0F;
      }
      if (dir == 2) {
        exactX += step;
      } else if (dir == 0) {
        exactX -= step;
      }
      falling = false;
      posX = (int) exactX;
      if (remote && posX == destX && posY != destY) {
        posY = destY;
        return;
      }
    }
  }

  /**
   * Raises the angle 1 degree per tick for the first 20 held ticks, then 2; not while walking.
   */
  private void aimUp() {
    if (aimHoldTicks < 20) {
      angleStep = 1;
    } else {
      angleStep = 2;
    }
    if (state != 1) {
      angle += angleStep;
      clampAimByView();
      updateAimSprite();
    }
  }

  private void aimDown() {
    if (aimHoldTicks < 20) {
      angleStep = 1;
    } else {
      angleStep = 2;
    }
    if (state != 1) {
      angle -= angleStep;
      clampAimByView();
      updateAimSprite();
    }
  }

  /**
   * Every third call drops a dust puff 8 pixels behind the feet and toggles animFrame between 4
   * and 5.
   */
  private void emitDust() {
    animTick++;
    if (animTick > 2) {
      addDust(facing, footX - ((facing == 0 ? 1 : -1) << 3), footY);
      animFrame++;
      if (animFrame == 6) {
        animFrame = 4;
      }
      animTick = 0;
    }
  }

  /**
   * Enters the 25 tick hurt state unless already hurt or dead; update then ends it.
   */
  public final void hurt() {
    Format.trace();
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
   * Faces left when the first value is larger than the second, otherwise right.
   */
  public final void faceDirection(int x, int y) {
    if (x > y) {
      facing = 2;
      return;
    }
    facing = 0;
  }

  public final void startVictory() {
    animFrame = 8;
    state = 7;
  }

  public static void renderEffectType(int type, int x, int y, Painter g) {
    if (type == 13) {
      // effectTick wraps every 10 calls; effectBob is 1 from tick 5 to 9 and 0 otherwise.
      if (++effectTick == 10) {
        effectTick = 0;
      }
      if (effectTick == 5) {
        effectBob = 1;
      }
      if (effectTick == 0) {
        effectBob = 0;
      }
      int bodyX = x + 4;
      int bodyY = y - 10 + effectBob;
      int sideX = x - 15;
      int sideY = y - 15 + effectBob;
      g.drawRegion(null, 0, 0, 42, 30, 0, bodyX, bodyY, 33);
      g.drawRegion(null, 0, 0, 44, 25, 0, x, y, 33);
      g.drawRegion(null, 0, 15, 15, 15, 0, sideX, sideY, 33);
      return;
    }
    if (type == 16) {
      g.drawRegion(null, 0, 0, 51, 46, 0, x, y, 33);
      if (Game.frameCount % 3 == 0) {
        g.drawRegion(null, 0, 0, 16, 11, 0, x, y - 5, 17);
        return;
      }
      g.drawRegion(null, 0, 11, 16, 11, 0, x, y - 5, 17);
      return;
    }
    if (type == 17) {
      if (++effectTick2 == 20) {
        effectTick2 = 0;
      }
      return;
    }
    if (type == 22) {
      g.setColor(8026746);
      g.drawRegion(null, 0, 0, 41, 22, 1, x + 1, y, 33);
      g.drawRegion(null, 0, 0, 41, 22, 0, x, y - 22, 33);
      return;
    }
    if (type == 25) {
      renderEffectTypeB(g, 0, x, y);
      return;
    }
    if (type == 26) {
      renderEffectTypeB(g, 1, x, y);
      return;
    }
  }

  private static void renderEffectTypeB(Painter g, int variant, int x, int y) {
    g.drawRegion(null, 0, 0, 35, 32, 0, x, y, 33);
  }

  /**
   * Touch aiming by pointer direction, skipped when the pointer's x has not changed. If no aim
   * pose shows, it first starts the draw-gun animation. The angle is taken from the pointer toward
   * the actor, so pointing behind aims forward: facing right, a pointer angle of 200 gives 20,
   * clamped to the limit through 89; facing left the result is clamped to 90 through 180 minus the
   * limit.
   */
  public final void aimAtPointer() {
    if (Game.pointerX == Game.lastPointerX) {
      return;
    }
    walkAlpha += 10;
    if (walkAlpha > 250) {
      walkAlpha = 250;
    }
    if (drawingGun) {
      return;
    }
    if (!chargeHeld) {
      if (!isInSpecialFrame() && !drawingGun) {
        drawingGun = true;
        frameIndex = 0;
        frame = drawGunFrames[0];
        return;
      }
      int pointerAngle;
      // Touch action 14 flips the x part of the vector.
      if (BattleScreen.touchAction == 14) {
        pointerAngle = Format.angleOf(-(posX - Game.pointerX - Camera.x), posY - Game.pointerY - Camera.y);
      } else {
        pointerAngle = Format.angleOf(posX - Game.pointerX - Camera.x, -(posY - Game.pointerY - Camera.y));
      }
      if (facing == 0 && pointerAngle >= 90 && pointerAngle <= 270) {
        angle = pointerAngle - 180;
        if (angle < maxAngles[gunType]) {
          angle = maxAngles[gunType];
        }
        if (angle > 89) {
          angle = 89;
        }
      }
      if (facing == 2 && (pointerAngle >= 0 && pointerAngle <= 90 || pointerAngle >= 270 && pointerAngle <= 360)) {
        if (pointerAngle - 180 >= 0) {
          angle = pointerAngle - 180;
        } else {
          angle = pointerAngle + 180;
        }
        if (angle > 180 - maxAngles[gunType]) {
          angle = 180 - maxAngles[gunType];
        }
        if (angle < 90) {
          angle = 90;
        }
      }
      if (angle - 180 >= 0) {
        reverseAngle = angle - 180;
      } else {
        reverseAngle = angle + 180;
      }
      if (state != 1) {
        updateAimSprite();
      }
    }
  }

  /**
   * The swap itself happens in update after the holster sprites have played.
   */
  public final void switchGun(short gun) {
    this.pendingGun = gun;
    switchingGun = true;
    clampAngle();
  }

  /**
   * Loads the shared dust and smoke images once; the dust slots start free. In low detail nothing
   * is set up, and the dust methods return early in low detail.
   */
  private void initSmoke() {
    if (Settings.lowDetail) {
      return;
    }
    if (dustImages == null) {
      dustImages = new Image[2][5];
      for (int side = 0; side < 2; side++) {
        for (int step = 0; step < 5; step++) {
          dustImages[side][step] = Game.loadImage(new StringBuffer("/e/d").append(side).append(step).append(".png").toString());
        }
      }
    }
    if (smokeSheet == null) {
      smokeSheet = Game.loadImage("/e/khoi.png");
    }
    if (smokeAnim == null) {
      smokeAnim = new FrameSheet(smokeSheet, 27, 27);
    }
    dustX = new int[2];
    dustY = new int[2];
    this.dustFrame = new int[2];
    int[] frames = this.dustFrame;
    this.dustFrame[1] = -1;
    frames[0] = -1;
  }

  public final void renderDust(Painter g) {
    if (Settings.lowDetail) {
      return;
    }
    for (int i = 0; i < 2; i++) {
      if (dustFrame[i] != -1) {
        g.drawImage(dustImages[i][dustFrame[i]], dustX[i], dustY[i], 3);
      }
    }
  }

  /**
   * Dust for dir 2 goes to slot 1 and every other dir to slot 0; a busy slot refuses a new puff.
   */
  public final boolean addDust(int dir, int x, int y) {
    int direction;
    if (dir == 2) {
      direction = -1;
    } else {
      direction = 1;
    }
    if (Settings.lowDetail) {
      return false;
    }
    int slot = direction == 1 ? 0 : 1;
    if (dustFrame[slot] != -1) {
      return false;
    }
    dustFrame[slot] = 0;
    dustX[slot] = x;
    dustY[slot] = y;
    return true;
  }

  /**
   * Each puff lasts 5 ticks, drifting one pixel outward and one pixel up per tick.
   */
  public final void updateDust() {
    if (Settings.lowDetail) {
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
   * Starts the drop in specialMode 5. Without a plane, or while the battle screen is below 100
   * progress, it is already done at the actor's height. Otherwise a plane appears 140 pixels above
   * and 50 ahead plus viewOffsetX, moving at 10, and the drop begins 40 below it, 100 above the
   * actor.
   */
  public final void startRise(boolean withPlane) {
    specialMode = 5;
    if (!withPlane) {
      planeDone = true;
      parachuteY = posY;
      planePassed = true;
      return;
    }
    if (Game.battleScreen != null && Game.battleScreen.progress < 100) {
      parachuteY = posY;
      planeDone = true;
      return;
    }
    plane = new Plane((byte) 1, (byte) 0);
    plane.x = posX + Game.viewOffsetX + 50;
    plane.y = posY - 140;
    plane.speed = 10;
    if (Game.battleScreen == null) {
      Game.battleScreen = new BattleScreen();
    }
    Game.battleScreen.planes.addElement(plane);
    parachuteY = plane.y + 40;
    if (BattleScreen.camera != null) {
      BattleScreen.camera.moveTo(posX, posY);
    }
  }

  /**
   * Starts the balloon in specialMode 6; when not from the sky the balloon starts on the actor and
   * counts as landed.
   */
  public final void startDrop(boolean fromSky) {
    new Effect(posX, parachuteY, (byte) 1);
    specialMode = 6;
    if (!fromSky) {
      balloonY = posY;
      balloonLanded = true;
    }
  }

  /**
   * Nulls the static images and tables and zeroes the shared flags and totals; cinitclone has to
   * run again before actors are drawn.
   */
  public static void clears() {
    maxAngles = null;
    locked = false;
    shotFired = false;
    phaseA = 0;
    phaseB = 0;
    localPlayer = null;
    bongImage = null;
    arrowImage = null;
    smallSprite = null;
    danImage = null;
    fireFrames = null;
    showTarget = false;
    forceTrajectory = false;
    targetMarkerX = 0;
    targetMarkerY = 0;
    rageImage = null;
    totalKills = 0;
    totalDeaths = 0;
    totalShots = 0;
    totalHits = 0;
    totalDamage = 0;
    totalExp = 0;
    setBaseIds = null;
    setHeadIds = null;
    setBodyIds = null;
    setLegIds = null;
    setArmIds = null;
    specialSetIds = null;
    interactRequested = false;
    windX = 0;
    windY = 0;
    turnEnded = false;
    statX = 0;
    statY = 0;
    showHints = false;
    showDamage = false;
    bossBodyImage = null;
    bossHangImage = null;
    bossFanImage1 = null;
    bossFanImage2 = null;
    bodyOffsets = null;
    rankNames = null;
    rankThresholds = null;
    bubbleImage = null;
    circleImage = null;
    effectBob = 0;
    effectTick = 0;
    effectTick2 = 0;
    itemsByType = null;
    playersByTeam = null;
    heldItems = null;
    bagItems = null;
    wornItems = null;
    gemSlots = null;
    setSlots = null;
    extraItems = null;
    rankValues = null;
    rankIcons = null;
    dustImages = null;
    smokeSheet = null;
    smokeAnim = null;
  }
}
