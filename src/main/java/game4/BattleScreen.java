/*
 * Runs one battle of a turn-based shooting game: the shared battle state, the per-frame update,
 * the painting of the world and the on-screen controls, the input handling and the menu actions.
 * Nearly all state sits in static fields, so other classes can read and change it directly.
 * startBattle builds fresh managers for each battle. show then sets up the fighters and starts the
 * current fighter's drop from a plane. After that, update advances the simulation each frame,
 * updateKeys turns keys and pointer events into moves, aiming and camera changes, and paint draws
 * the world followed by the screen-space controls. showResult switches input and painting into
 * result mode, and finishBattle or leaveBattle tear down through releaseResources and clearNpcs.
 */
package game4;

import game4.coreLG.Game;
import game4.coreLG.MyMidlet;

import javax.microedition.lcdui.Image;

/**
 * A single live screen is reachable through instance, which each constructor call overwrites.
 * Because the fields are static, calling startBattle again replaces the previous battle's managers
 * rather than keeping two battles side by side.
 */
public final class BattleScreen extends Popup implements Scrollable {
	public static BattleScreen instance;
	private static boolean shakeCtrl;
	public static boolean shakeFlagA;
	public static boolean shakeFlagB;
	public static boolean shakeFlagC;
	public static boolean shakeFlagD;
	public static boolean shakeFlagE;
	public static Entity[] entities;
	/**
	 * Frame counter shared by all five burst effects in paint. Each active burst flag advances it
	 * and resets it to 0 when that burst ends.
	 */
	private int burstTick = 0;
	/**
	 * Burst flags A and B centre their particles on shakeX and shakeY. Flags C, D and E each use
	 * their own coordinate pair declared below.
	 */
	public static int shakeY;
	public static int shakeX;
	public static int shakeCX;
	public static int shakeCY;
	public static int shakeDX;
	public static int shakeDY;
	public static int shakeEX;
	public static int shakeEY;
	public static Image logoImage;
	private static Image box0Image;
	public static Image box1Image;
	public static Image chatImage;
	public static Image focusImage;
	public static Image zoom1Image;
	private static Image iconImage;
	private static Image wind0Image;
	private static Image wind2Image;
	public static Image moveImage;
	public static Image shotImage;
	public static Image functionImage;
	public static Image listImage;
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
	public static Image daythungImage;
	public static Image iconMenuImage;
	private static Image damageImage;
	private static Image winImage;
	private static Image loseImage;
	private static Image drawImage;
	private static Image flImage;
	public static Image shadeImage;
	private static Image expImage;
	public static Image[] smallImages;
	private static Image turnImage;
	private static Image waterImage;
	private static Image waterSurfaceImage;
	/**
	 * Animated water surface made from waterSurfaceImage with 24 by 24 cells. paintWater switches
	 * between cells 0 and 1 every two frames.
	 */
	private static Tile waterSurface;
	public static ItemList timeBombs;
	/**
	 * One row per focusButton index, giving the centre of the focus highlight that paint draws.
	 * startBattle builds it from the screen size. Rows 12 to 16 are empty because paint handles
	 * those indexes separately.
	 */
	public static int[][] buttonPositions;
	public static boolean mapLoaded;
	public static boolean actorsLoaded;
	public static boolean itemsLoaded;
	/**
	 * Counts frames since a button was highlighted. update clears focusButton back to -1 once this
	 * passes 10.
	 */
	private int focusTimer;
	/**
	 * -1 means no highlight. Values 8, 9, 11 and 12 to 16 are drawn by dedicated branches in
	 * paint, and the rest are looked up in buttonPositions.
	 */
	public static int focusButton;
	public static MapManager map;
	public static ActorList actors;
	public static Camera camera;
	public static Effects effects;
	public static ItemList explosions;
	public static Manager manager;
	public static Pool pool;
	/**
	 * Raw wind vector stored by setWind. windAngle and windPower are derived from it.
	 */
	public static int windX;
	private static int windY;
	public static boolean isTraining;
	/**
	 * Global frame counter that update wraps back to 0 after it passes 10000.
	 */
	public static int tick;
	private static Image angleImage;
	public static Image hp0Image;
	public static Image hp1Image;
	public static Image lineColor2Start;
	public static Image lineColor2Middle;
	public static Image lineColor2End;
	public static Image lineColor0Start;
	public static Image lineColor0Middle;
	public static Image lineColor0End;
	private static Image lineColor1Start;
	private static Image lineColor1Middle;
	private static Image lineColor1End;
	public static Image lineBackStart;
	public static Image lineBackMiddle;
	public static Image lineBackEnd;
	public static Image hp2Image;
	public static boolean ended;
	/**
	 * The reward values from showResult. paintResult prints them with a leading "+" when they are
	 * not negative.
	 */
	private short expGain;
	private short pointGain;
	private int moneyGain;
	/**
	 * Vertical position of the result banner. update moves it up one pixel per frame while
	 * bannerMoving is set.
	 */
	private int bannerY;
	/**
	 * Empty while the battle runs. showResult fills it, and a non-empty value switches updateKeys
	 * and paint into result mode.
	 */
	public static String resultText;
	private boolean bannerMoving;
	private boolean itemPanelOpen;
	public static int selectedItem;
	public static byte myIndex;
	public static ItemList chatList;
	/**
	 * Frames left before the oldest chat line is dropped. chatDuration is the length each
	 * countdown restarts with.
	 */
	private static int chatTimer;
	private static int chatDuration;
	private MenuItem cameraCommand;
	private MenuItem continueCommand;
	/**
	 * True while the current fighter is dropping from the plane. During this time update returns
	 * right after moving the camera, so fighters and effects do not advance.
	 */
	public boolean landing;
	public ItemList airplanes;
	/**
	 * The y the dropping fighter settles at, taken in show from the fighter's starting position.
	 */
	private int landingY;
	/**
	 * Frames since the battle started, capped at 200 by update.
	 */
	public int elapsed;
	private int chatCooldown;
	private boolean dragFirstHandle;
	private int lastPointerX;
	private int lastPointerY;
	private int dragCount;
	/**
	 * Frames since the last pointer drag in free-pan camera mode. It brings the camera back to the
	 * current fighter after 25.
	 */
	public int idleTicks;
	public static boolean showNames;
	/**
	 * panelOffset slides between 0 and panelHeight in steps of 10 as the item panel opens or
	 * closes. panelBase is the panel's anchor, which depends on the input type.
	 */
	private int panelOffset;
	private int panelBase;
	private int panelHeight;
	/**
	 * Wind arrow offset from the wind dial centre, recomputed every frame from windAngle.
	 */
	private int windArrowX;
	private int windArrowY;
	/**
	 * Frame counter for the blinking move target marker. paint picks the marker frame from its
	 * parity.
	 */
	private int targetBlink;
	/**
	 * Shift of the turn arrow in the turn list, cycling from 0 to 5.
	 */
	private int turnArrowShift;
	public String notice;
	/**
	 * The notice banner slides in from x = -82 by noticeSpeed pixels per frame, holds at 0 for 51
	 * frames, then slides back out.
	 */
	private int noticeSpeed;
	public boolean noticeVisible;
	private int noticeX;
	private int noticeY;
	private int noticeHold;
	/**
	 * -1000 in targetWaterLevel means no water. Otherwise update eases waterLevel toward the
	 * target and paintWater draws from waterLevel down.
	 */
	private static short waterLevel;
	public static short targetWaterLevel;
	private static short waterStep;
	/**
	 * Set when the own fighter cannot see. paint then covers the map in white and draws only the
	 * own fighter.
	 */
	public static boolean blinded;
	/**
	 * Parallel arrays for the turn list: turnOrder holds fighter ids and turnTimes holds the value
	 * printed beside each name.
	 */
	public static int[] turnOrder;
	public static int[] turnTimes;
	public static Layer backgroundLayer;
	public static Layer foregroundLayer;
	/**
	 * Indexes into Fighter.items for each quick-use slot, packed in item order by buildItemSlots.
	 * A used slot is set to -1.
	 */
	private static int[] slotItems;
	private static int slotCount;
	public static boolean slotsVisible;
	/**
	 * Key labels for the quick-use slots, in the same order as the key indexes 1, 3, 7, 9 and 11
	 * that updateKeys checks.
	 */
	private static String[] slotKeys;
	/**
	 * Centre, radius and growth speed of the super power flash. A negative radius means the flash
	 * is fading out.
	 */
	private int flashRadius;
	private int flashX;
	private int flashY;
	private int flashSpeed;
	/**
	 * Wind direction and strength derived in setWind and printed beside the wind dial.
	 */
	public static int windAngle;
	public static int windPower;
	private int windBlink;
	private boolean windBlinkDown;
	private String message;
	private int messageTicks;
	private int resultSpin;
	private int resultY;
	private int resultTargetY;
	private int resultTicks;
	/**
	 * Icon ids of reward items shown under the result stats. The constructor starts it as an empty
	 * array so its length can always be read.
	 */
	private short[] rewardItems;
	/**
	 * Tutorial overlay, created afresh in each show call. It is updated and painted only while
	 * isTraining is set.
	 */
	private Bar tutorial;
	public static byte[] spareBytes;
	public static int spareValue;
	public static int spareCount;
	public static int spareIndex;
	public static int spareX;
	public static int spareY;
	public static int spareWidth;
	public static int spareHeight;
	public static byte spareByte;
	public static boolean spareFlag;
	public static Image buttonImage;
	public static Image buttonFocusImage;
	public static boolean showChat;
	/**
	 * True while the super power flash plays. It also shakes the world view horizontally.
	 */
	private boolean superPower;

	static {
		// Registers the class with Static and then loads the defaults, so these are in place the
		// first time the class is used.
		Static.regClass(46);
		cinitclone();
	}

	/**
	 * Sets the static defaults and the images used across battles. clears later sets the same
	 * fields back to null or zero, and it sets focusButton to 0 rather than -1.
	 */
	public static void cinitclone() {
		timeBombs = new ItemList("time bomb");
		focusButton = -1;
		chatImage = Game.loadImage("/gui/chat.png");
		logoImage = Game.loadImage("/gui/logoGame.png");
		box0Image = Game.loadImage("/gui2/box0.png");
		box1Image = Game.loadImage("/gui2/box1.png");
		focusImage = Game.loadImage("/gui2/focus.png");
		lineColor2Start = Game.loadImage("/gui2/lineColor20.png");
		lineColor2Middle = Game.loadImage("/gui2/lineColor21.png");
		lineColor2End = Game.loadImage("/gui2/lineColor22.png");
		lineColor0Start = Game.loadImage("/gui2/lineColor00.png");
		lineColor0Middle = Game.loadImage("/gui2/lineColor01.png");
		lineColor0End = Game.loadImage("/gui2/lineColor02.png");
		lineColor1Start = Game.loadImage("/gui2/lineColor10.png");
		lineColor1Middle = Game.loadImage("/gui2/lineColor11.png");
		lineColor1End = Game.loadImage("/gui2/lineColor12.png");
		lineBackStart = Game.loadImage("/gui2/lineBack0.png");
		lineBackMiddle = Game.loadImage("/gui2/lineBack1.png");
		lineBackEnd = Game.loadImage("/gui2/lineBack2.png");
		tick = 0;
		ended = false;
		resultText = "";
		chatList = new ItemList("chatList");
		chatDuration = 140;
		// Entries 0 to 4 label the slots for key indexes 1, 3, 7, 9 and 11. The remaining empty
		// strings give slots past the fifth a blank label.
		slotKeys = new String[]{"1", "3", "7", "9", "#", "", "", "", "", ""};
		spareBytes = new byte[8];
		buttonImage = Game.loadImage("/gui2/btnl2.png");
		buttonFocusImage = Game.loadImage("/gui2/btnlf2.png");
	}

	/**
	 * Loads each battle image only when its field is null. Calling it after releaseResources
	 * therefore reloads only what was dropped. Touch devices get the move, shot and function
	 * buttons, key devices get the menu button, and the fl and damage overlays are skipped in low
	 * quality mode.
	 */
	public static void loadImages() {
		if (Game.isTouch) {
			if (moveImage == null) {
				moveImage = Game.loadImage("/gui2/move.png");
			}
			if (shotImage == null) {
				shotImage = Game.loadImage("/gui2/shot.png");
			}
			if (functionImage == null) {
				functionImage = Game.loadImage("/gui2/function.png");
			}
		} else if (menuButtonImage == null) {
			menuButtonImage = Game.loadImage("/gui2/btnMenu.png");
		}
		if (zoom1Image == null) {
			zoom1Image = Game.loadImage("/gui2/zoom1.png");
		}
		if (zoom2Image == null) {
			zoom2Image = Game.loadImage("/gui2/zoom2.png");
		}
		if (zoom3Image == null) {
			zoom3Image = Game.loadImage("/gui2/zoom3.png");
		}
		if (iconImage == null) {
			iconImage = Game.loadImage("/gui/icon.png");
		}
		if (angleImage == null) {
			angleImage = Game.loadImage("/gui/angle.png");
		}
		if (hp0Image == null) {
			hp0Image = Game.loadImage("/gui2/lineHP0.png");
		}
		if (hp1Image == null) {
			hp1Image = Game.loadImage("/gui2/lineHP1.png");
		}
		if (hp2Image == null) {
			hp2Image = Game.loadImage("/gui2/lineHP2.png");
		}
		if (listImage == null) {
			listImage = Game.loadImage("/gui2/list1.png");
		}
		if (barImage == null) {
			barImage = Game.loadImage("/gui2/bar.png");
		}
		if (angle0Image == null) {
			angle0Image = Game.loadImage("/gui2/angle0.png");
		}
		if (angle1Image == null) {
			angle1Image = Game.loadImage("/gui2/angle1.png");
		}
		if (skillImage == null) {
			skillImage = Game.loadImage("/gui2/skill.png");
		}
		if (skill2Image == null) {
			skill2Image = Game.loadImage("/gui2/skill2.png");
		}
		if (skipImage == null) {
			skipImage = Game.loadImage("/gui2/skip.png");
		}
		if (daythungImage == null) {
			daythungImage = Game.loadImage("/gui2/daythung.png");
		}
		if (iconMenuImage == null) {
			iconMenuImage = Game.loadImage("/iconmenu.png");
		}
		if (expImage == null) {
			expImage = Game.loadImage("/exp.png");
		}
		if (wind0Image == null) {
			wind0Image = Game.loadImage("/gui2/wind0.png");
		}
		if (wind2Image == null) {
			wind2Image = Game.loadImage("/gui2/wind2.png");
		}
		if (wind3Image == null) {
			wind3Image = Game.loadImage("/gui2/wind3.png");
		}
		if (winImage == null) {
			winImage = Game.loadImage("/gui2/w.png");
		}
		if (loseImage == null) {
			loseImage = Game.loadImage("/gui2/l.png");
		}
		if (drawImage == null) {
			drawImage = Game.loadImage("/gui2/d.png");
		}
		if (turnImage == null) {
			turnImage = Game.loadImage("/gui2/turn.png");
		}
		if (waterImage == null) {
			waterImage = Game.loadImage("/gui2/nuoc.png");
		}
		if (waterSurfaceImage == null) {
			waterSurfaceImage = Game.loadImage("/gui2/matnuoc.png");
		}
		// Built after waterSurfaceImage is loaded because the tile wraps that image.
		if (waterSurface == null) {
			waterSurface = new Tile(waterSurfaceImage, 24, 24);
		}
		if (!Config.lowQuality) {
			if (flImage == null) {
				flImage = Game.loadImage("/gui2/fl.png");
			}
			if (damageImage == null) {
				damageImage = Game.loadImage("/gui2/damage.png");
			}
		}
		if (smallImages == null) {
			smallImages = new Image[4];
			for (int i = 0; i < 4; i++) {
				// The file names come from i + 1135, giving Small1135.png to Small1138.png for the
				// four entries.
				smallImages[i] = Game.loadImage(new StringBuffer("/gui2/Small").append(i + 1135).append(".png").toString());
			}
		}
	}

	/**
	 * Drops the per-battle images, the layers, the bullets in flight, the loaded guns and the
	 * particle frames, then requests garbage collection. The images set by cinitclone, the touch
	 * buttons, iconMenuImage, shadeImage and smallImages are kept. The next loadImages call
	 * restores the dropped ones.
	 */
	public final void releaseResources() {
		airplanes.removeAllElements();
		waterImage = null;
		waterSurfaceImage = null;
		waterSurface = null;
		zoom1Image = null;
		zoom2Image = null;
		zoom3Image = null;
		iconImage = null;
		angleImage = null;
		hp0Image = null;
		hp1Image = null;
		hp2Image = null;
		barImage = null;
		angle0Image = null;
		angle1Image = null;
		skillImage = null;
		skill2Image = null;
		skipImage = null;
		menuButtonImage = null;
		daythungImage = null;
		winImage = null;
		loseImage = null;
		drawImage = null;
		expImage = null;
		wind0Image = null;
		wind2Image = null;
		wind3Image = null;
		flImage = null;
		damageImage = null;
		turnImage = null;
		backgroundLayer = null;
		foregroundLayer = null;
		if (effects != null) {
			effects.bullets.removeAllElements();
		}
		if (Gun.loaded != null) {
			Gun.loaded.removeAllElements();
		}
		Pause.clearCache();
		Decals.clear();
		Particle.frame0 = null;
		Particle.frame1 = null;
		Particle.frame2 = null;
		Particle.frame3 = null;
		Particle.frame4 = null;
		Particle.frame5 = null;
		Particle.frame6 = null;
		Particle.frame7 = null;
		Particle.frame8 = null;
		Particle.frame9 = null;
		Particle.frame10 = null;
		Particle.frame12 = null;
		Particle.frame13 = null;
		Particle.frame14 = null;
		Particle.frame15 = null;
		Particle.frame16 = null;
		Particle.frame17 = null;
		Particle.frame18 = null;
		Particle.frame19 = null;
		Particle.frame20 = null;
		Particle.frame21 = null;
		Particle.frame22 = null;
		System.gc();
	}

	/**
	 * Each field ends up null whether or not it was set. manager and map are not cleared here.
	 */
	public static void clearManagers() {
		if (actors != null) {
			actors = null;
		}
		if (camera != null) {
			camera = null;
		}
		if (effects != null) {
			effects = null;
		}
		if (explosions != null) {
			explosions = null;
		}
		if (pool != null) {
			pool = null;
		}
	}

	/**
	 * Empties every fighter slot from index 8 to the end of the array. For NPC fighters it first
	 * unlinks the controller's target and then the controller itself, before the slot is nulled.
	 */
	public static void clearNpcs() {
		for (int i = 8; i < ActorList.fighters.length; i++) {
			if (ActorList.fighters[i] != null && ActorList.fighters[i] instanceof NpcFighter) {
				NpcFighter npc;
				(npc = (NpcFighter) ActorList.fighters[i]).controller.target = null;
				npc.controller = null;
			}
			ActorList.fighters[i] = null;
		}
	}

	/**
	 * Makes this the shared instance. The back command triggers action 1016, which toggles camera
	 * mode. The continue command triggers action 1999, which finishes the battle, and is centred
	 * with its x set to halfWidth - 38.
	 */
	public BattleScreen() {
		new ItemList("vGift");
		this.bannerY = -100;
		this.airplanes = new ItemList("air plane");
		this.chatCooldown = 0;
		this.notice = "";
		this.noticeSpeed = 10;
		this.noticeX = -82;
		this.noticeY = 50;
		this.message = "";
		this.rewardItems = new short[0];
		instance = this;
		this.cameraCommand = new MenuItem(ItemData.back(), this, 1016, null);
		this.continueCommand = new MenuItem(ItemData.ok(), this, 1999, null);
		this.continueCommand.x = Game.halfWidth - 38;
	}

	/**
	 * Resets the per-battle flags and builds fresh actors, effects, explosions, manager, time
	 * bombs, pool and camera. pool must exist before pool.init(id), and ActorList.reset runs
	 * before actors.load fills in the fighters' stats from the parallel arrays.
	 */
	public final void startBattle(byte id, short[] hp_, short[] mp_, short[] sumlv_, short[] point_, short[] race_, int gold_) {
		slotsVisible = false;
		burstTick = 0;
		shakeCtrl = false;
		shakeFlagA = false;
		shakeFlagB = false;
		shakeFlagC = false;
		shakeFlagD = false;
		shakeFlagE = false;
		// -1000 turns the water off, and waterLevel starts at the bottom of the map.
		targetWaterLevel = -1000;
		waterLevel = (short) MapManager.height;
		elapsed = 0;
		airplanes.removeAllElements();
		loadImages();
		int[] anglePositions = {Game.halfWidth - 30, Game.halfWidth, Game.halfWidth + 30};
		landing = true;
		resetItemPanel();
		// Row i is the highlight centre for focusButton i. For example, row 3 is the menu corner
		// that openMenu highlights, and row 1 is the chat corner. Rows 12 to 16 stay empty because
		// paint draws those highlights itself.
		buttonPositions = new int[][]{{screenWidth - 58, 12}, {screenWidth - 14, 10}, {screenWidth - 16, 12}, {13, 9},
				{screenWidth - 19, screenHeight - 17}, {17, screenHeight - 17}, {49, screenHeight - 17},
				{screenWidth - 58, 12}, {screenWidth - 20, screenHeight - 53}, {screenWidth - 50, screenHeight - 40},
				{screenWidth - 17, 12}, {29, 130}, new int[0], new int[0], new int[0], new int[0], new int[0]};
		Debug.log();
		ended = false;
		bannerMoving = false;
		resultText = "";
		actors = new ActorList();
		ActorList.reset();
		Fighter.roundOver = false;
		effects = new Effects();
		explosions = new ItemList("exs");
		manager = new Manager();
		timeBombs = new ItemList("timeBombs");
		pool = new Pool();
		camera = new Camera();
		pool.init(id);
		actors.load(hp_, mp_, sumlv_, point_, race_);
		Debug.log();
		blinded = false;
		Debug.log();
		Pause.lifetime = 200;
	}

	/**
	 * Handles one frame of input. The order matters: quick-use slots, the chat key, touch result
	 * and aiming, on-screen buttons, the corner taps, free camera, result keys, the item panel,
	 * the softkeys, and finally ActorList.update and touch panning. Each early return leaves the
	 * later steps unhandled for that frame.
	 */
	public final void updateKeys() {
		// Keys 1, 3, 7, 9 and # (index 11) use slots 0 to 4, but only when that many slots exist.
		// The key is consumed even when the slot was already used and holds -1.
		if (slotsVisible && slotCount != 0) {
			if (!Game.isTouch) {
				if (Game.keyPressed[1]) {
					if (slotItems[0] != -1) {
						PacketSender.getInstance().useItem((byte) slotItems[0]);
					}
					Game.keyPressed[1] = false;
				}
				if (slotCount > 1 && Game.keyPressed[3]) {
					if (slotItems[1] != -1) {
						PacketSender.getInstance().useItem((byte) slotItems[1]);
					}
					Game.keyPressed[3] = false;
				}
				if (slotCount > 2 && Game.keyPressed[7]) {
					if (slotItems[2] != -1) {
						PacketSender.getInstance().useItem((byte) slotItems[2]);
					}
					Game.keyPressed[7] = false;
				}
				if (slotCount > 3 && Game.keyPressed[9]) {
					if (slotItems[3] != -1) {
						PacketSender.getInstance().useItem((byte) slotItems[3]);
					}
					Game.keyPressed[9] = false;
				}
				if (slotCount > 4 && Game.keyPressed[11]) {
					if (slotItems[4] != -1) {
						PacketSender.getInstance().useItem((byte) slotItems[4]);
					}
					Game.keyPressed[11] = false;
				}
			}
			// Uses the same layout as paintItemSlots: left = (width - (n*20 + (n-1)*10)) >> 1,
			// with slot i at left + 30*i. For example, with width 240 and 3 slots the total is 80,
			// so left is 80 and the slots start at 80, 110 and 140, each 20 by 20 at height - 70.
			if (Game.pointerReleased) {
				for (int i = 0; i < slotCount; i++) {
					if (slotItems[i] != -1 && Game.isPointerIn((Game.width - (slotCount * 20 + (slotCount - 1) * 10) >> 1) + i * 30,
							Game.height - 70, 20, 20)) {
						if (slotItems[i] != -1) {
							PacketSender.getInstance().useItem((byte) slotItems[i]);
						}
						// A tapped slot is used once: it is marked -1 and the whole slot strip is
						// hidden.
						slotItems[i] = -1;
						Game.pointerReleased = false;
						slotsVisible = false;
						break;
					}
				}
			}
		}
		// Key 10 opens the chat dialog only when no dialog is showing. Either way the key is
		// consumed and the rest of the input is skipped.
		if (Game.keyPressed[10]) {
			if (Game.activeDialog == null) {
				(Game.inputDialog = new Dialog()).setup("Chat", new MenuItem(ItemData.ok(), this, 1, null), new MenuItem(ItemData.back(), this, 2, null), 0);
				Game.inputDialog.show();
				if (Game.isTouch && Graphics.inputMode > 1) {
					Game.inputDialog.textField.focus();
				}
				focusButton = 1;
			}
			Game.keyPressed[10] = false;
			return;
		}
		if (Game.isTouch) {
			// On touch devices, once a result is showing, only the continue button is checked, and
			// only after training is done.
			if (!resultText.equals("") && resultText != null) {
				if (MyMidlet.trainingDone && continueCommand != null && continueCommand.isTapped()) {
					continueCommand.perform();
				}
				return;
			}
			// The submitted flag is cleared before sending, so one submit sends one chat line.
			if (Game.inputDialog.textField.submitted) {
				Game.inputDialog.textField.submitted = false;
				sendChat();
			}
			// In drag control mode the cursor rests 30 pixels in front of the current fighter
			// while nothing is pressed: to the left when direction is 0, to the right otherwise.
			if (!Game.pointerDown && Fighter.dragControl) {
				Fighter.cursorX = ActorList.getCurrent().x + (ActorList.getCurrent().direction == 0 ? -30 : 30);
				Fighter.cursorY = ActorList.getCurrent().y;
			}
			if (Game.pointerReleased) {
				ActorList.getPlayer().draggingAngle = false;
				if (Fighter.dragControl) {
					ActorList.getPlayer().aiming = false;
					ActorList.getPlayer().cancelAim();
					Fighter.cursorX = ActorList.getCurrent().x + (ActorList.getCurrent().direction == 0 ? -30 : 30);
					Fighter.cursorY = ActorList.getCurrent().y;
					Fighter.dragging = false;
					focusButton = -1;
				}
			}
			// Aiming by pointer applies only during the player's own turn and outside free camera
			// mode (mode 0).
			if (Game.pointerDown && Camera.mode != 0 && ActorList.isMyTurn() && ActorList.getPlayer() != null) {
				if (Fighter.dragControl) {
					if (Fighter.dragging) {
						Fighter.cursorX = Game.pointerX + Camera.x;
						Fighter.cursorY = Game.pointerY + Camera.y;
						ActorList.getPlayer().updateAim();
					} else {
						Fighter.cursorX = ActorList.getCurrent().x + (ActorList.getCurrent().direction == 0 ? -30 : 30);
						Fighter.cursorY = ActorList.getCurrent().y;
						Fighter.dragging = false;
						ActorList.getCurrent().draggingAngle = false;
						ActorList.getCurrent().state = 2;
					}
					// The grab zone is a 25 by 25 box beside the fighter, starting 42 pixels left
					// for direction 0 or 18 pixels right otherwise, from 15 pixels above. Camera
					// offsets turn world positions into pointer coordinates.
					if (Game.isPointerIn(ActorList.getCurrent().x - Camera.x + (ActorList.getCurrent().direction == 0 ? -42 : 18),
							ActorList.getCurrent().y - 15 - Camera.y, 25, 25)) {
						Fighter.dragging = true;
						ActorList.getCurrent().draggingAngle = true;
						dragFirstHandle = true;
						focusButton = 16;
					}
				} else {
					// In handle mode the far and near handles each have a 15 by 15 grab box. If
					// both contain the pointer, the near handle wins because it is checked second.
					if (Game.isPointerIn(ActorList.getPlayer().x + ActorList.getPlayer().farHandleX - 7 - Camera.x,
							ActorList.getPlayer().y - ActorList.getPlayer().farHandleY - 18 - Camera.y, 15, 15)) {
						focusButton = 14;
						ActorList.getPlayer().draggingAngle = true;
						dragFirstHandle = true;
					}
					if (Game.isPointerIn(ActorList.getPlayer().x + ActorList.getPlayer().nearHandleX - 7 - Camera.x,
							ActorList.getPlayer().y - ActorList.getPlayer().nearHandleY - 18 - Camera.y, 15, 15)) {
						focusButton = 15;
						ActorList.getPlayer().draggingAngle = true;
						dragFirstHandle = false;
					}
				}
				// While a handle is being dragged, the angle follows the pointer and the method
				// returns, so the same drag does not also pan the camera or trigger a move.
				if (ActorList.getPlayer().draggingAngle) {
					if (dragFirstHandle) {
						focusButton = 14;
					} else {
						focusButton = 15;
					}
					ActorList.getPlayer().dragAngle();
					return;
				}
			}
		}
		if (Game.pointerTapped && ActorList.isMyTurn()) {
			Fighter current = ActorList.getCurrent();
			// The angle buttons work only for the own fighter and not while it is in state 8.
			if (myIndex == current.id && current.state != 8) {
				if (Game.isPointerIn(Game.halfWidth - 30, Game.height - 46, 33, 33)) {
					focusButton = 12;
					Game.pointerTapped = false;
					Game.pointerDown = false;
					// Facing direction 0, the left button raises the angle up to 89. For example,
					// 88 becomes 89 and displayAngle rises with it, and a further press clamps at
					// 89 without changing displayAngle. Facing the other way, it lowers the angle
					// down to 90.
					if (current.direction == 0) {
						current.angle++;
						if (current.angle > 89) {
							current.angle = 89;
						} else {
							current.displayAngle++;
						}
					} else {
						current.angle--;
						if (current.angle < 90) {
							current.angle = 90;
						} else {
							current.displayAngle--;
						}
					}
					current.updateAngle();
				}
				if (Game.isPointerIn(Game.halfWidth + 30, Game.height - 46, 33, 33)) {
					focusButton = 13;
					Game.pointerTapped = false;
					Game.pointerDown = false;
					// The right button moves the angle toward the gun's limit instead. With
					// minAngles[gunType] = 20, direction 0 stops at 20, and the other direction
					// stops at 180 - 20 = 160.
					if (current.direction == 0) {
						current.angle--;
						if (current.angle < Fighter.minAngles[current.gunType]) {
							current.angle = Fighter.minAngles[current.gunType];
						} else {
							current.displayAngle--;
						}
					} else {
						current.angle++;
						if (current.angle > 180 - Fighter.minAngles[current.gunType]) {
							current.angle = 180 - Fighter.minAngles[current.gunType];
						} else {
							current.displayAngle++;
						}
					}
					current.updateAngle();
				}
			}
			int skipX;
			int skipY;
			// The skip button's position depends on the control mode and must match where paint
			// draws skipImage.
			if (Fighter.dragControl) {
				skipX = screenWidth - 25;
				skipY = screenHeight - 42;
			} else {
				skipX = screenWidth - 30;
				skipY = screenHeight - 63;
			}
			if (Game.isPointerIn(skipX, skipY, 21, 21)) {
				Game.pointerTapped = false;
				// Skipping needs a real battle rather than training, no shot in flight, canSkip on
				// the current fighter, and both power gauges still at 0.
				if (ActorList.isMyTurn() && !isTraining && !Effects.shooting && ActorList.getCurrent().canSkip
						&& ActorList.getPlayer().power == 0.0F && ActorList.getPlayer().secondPower == 0.0F) {
					new MenuItem(ItemData.skip(), this, 1004, null).perform();
					focusButton = 8;
					Game.pointerTapped = false;
					Game.pointerDown = false;
					return;
				}
			}
			if (ActorList.isMyTurn() && !isTraining) {
				int skillX;
				int skillY;
				if (Fighter.dragControl) {
					skillX = screenWidth - 50;
					skillY = screenHeight - 40;
				} else {
					skillX = screenWidth - 60;
					skillY = screenHeight - 50;
				}
				// These skill button boxes match the skillImage positions in paint for each
				// control mode.
				if (Game.isPointerIn(skillX, skillY, 21, 21)) {
					Game.pointerTapped = false;
					new StringBuffer("trong khu vuc nay isUseItme=").append(ActorList.getPlayer().usedItem);
					Debug.log();
					// A skill needs canUseSkill, no item used yet this turn, and no power charged
					// in either gauge.
					if (ActorList.getPlayer().canUseSkill && !ActorList.getPlayer().usedItem
							&& ActorList.getPlayer().power == 0.0F && ActorList.getPlayer().secondPower == 0.0F) {
						new MenuItem(ItemData.useSkill(), this, 1002, null).perform();
						focusButton = 9;
						Game.pointerTapped = false;
						Game.pointerDown = false;
						return;
					}
				}
			}
		}
		if (Game.pointerReleased) {
			// Releasing in the top-left 26 by 66 strip opens the game menu unless it is already
			// showing.
			if (Game.isPointerIn(0, 0, 26, 66) && !Game.menu.isShowing) {
				openMenu();
				focusButton = 3;
				Game.pointerTapped = false;
				Game.pointerDown = false;
				return;
			}
			// Releasing in the top-right 35 by 20 box opens the chat dialog, and the release is
			// consumed even when a dialog is already up.
			if (Game.isPointerIn(screenWidth - 35, 0, 35, 20)) {
				if (Game.activeDialog == null) {
					(Game.inputDialog = new Dialog())
							.setup("Chat", new MenuItem(ItemData.ok(), this, 1, null), new MenuItem(ItemData.back(), this, 2, null), 0);
					Game.inputDialog.show();
					if (Game.isTouch && Graphics.inputMode > 1) {
						Game.inputDialog.textField.focus();
					}
					focusButton = 1;
				}
				Game.pointerReleased = false;
				return;
			}
		}
		// Camera mode 0 is free camera. Holding 2, 8, 4 or 6 scrolls at 20 per frame. Keys 5, 12
		// and 13 follow the first bullet while a shot is in flight, or the current fighter
		// otherwise. The return means nothing else is handled in this mode.
		if (Camera.mode == 0) {
			if (Game.keyHeld[2]) {
				Camera.speedY = -20;
			}
			if (Game.keyHeld[8]) {
				Camera.speedY = 20;
			}
			if (Game.keyHeld[4]) {
				Camera.speedX = -20;
			}
			if (Game.keyHeld[6]) {
				Camera.speedX = 20;
			}
			if (Game.keyPressed[5] || Game.keyPressed[12] || Game.keyPressed[13]) {
				if (Effects.shooting && effects.bullets.size() > 0) {
					camera.follow((Pause) effects.bullets.elementAt(0));
				} else {
					camera.follow(ActorList.currentId);
				}
				Popup.resetKeys();
			}
			if (Game.keyPressed[13] || Popup.isCommandTapped(Game.currentScreen.rightCommand)) {
				Game.keyPressed[13] = false;
				Popup.focusIndex = -1;
				Game.pointerReleased = false;
				if (rightCommand != null) {
					rightCommand.perform();
				}
			}
			return;
		}
		// Once a result is showing after training, fire or either softkey finishes the battle.
		if (MyMidlet.trainingDone && !resultText.equals("") && (Game.keyPressed[5] || Game.keyPressed[12] || Game.keyPressed[13])) {
			finishBattle();
			Popup.resetKeys();
			return;
		}
		// The item panel is a two-column grid: up and down move by 2, and left and right wrap
		// around. For example, with 5 items, pressing right on item 4 goes to 0. Touch keeps the
		// selection at 0 or above, while keys may reach -1, which paint marks with a separate
		// focus.
		if (itemPanelOpen) {
			int length = Fighter.items.length;
			if (Game.keyPressed[2]) {
				selectedItem -= 2;
				if (Game.isTouch) {
					if (selectedItem < 0) {
						selectedItem = 0;
					}
				} else if (selectedItem < -1) {
					selectedItem = -1;
				}
				Popup.resetKeys();
			}
			if (Game.keyPressed[8]) {
				if (selectedItem == -1) {
					selectedItem = 0;
				} else if ((selectedItem += 2) > length - 1) {
					selectedItem = length - 1;
				}
				Popup.resetKeys();
			}
			if (Game.keyPressed[4]) {
				if (--selectedItem < 0) {
					selectedItem = length - 1;
				}
				Popup.resetKeys();
			}
			if (Game.keyPressed[6]) {
				if (++selectedItem > length - 1) {
					selectedItem = 0;
				}
				Popup.resetKeys();
			}
			if (Game.keyPressed[13]) {
				itemPanelOpen = false;
				selectedItem = 0;
				Popup.resetKeys();
			}
			return;
		}
		// The left softkey opens the game menu. The right softkey on the own turn builds a popup
		// with Camera plus skill and skip when their conditions hold; otherwise it toggles the
		// camera through action 1016.
		if (Game.keyPressed[12]) {
			openMenu();
			Popup.resetKeys();
			return;
		}
		if (Game.keyPressed[13]) {
			if (ActorList.isMyTurn()) {
				ItemList menu;
				(menu = new ItemList("vMenu")).addElement(new MenuItem("Camera", this, 1016, null));
				if (ActorList.getPlayer().canUseSkill && !ActorList.getPlayer().usedItem && ActorList.getPlayer().power == 0.0F
						&& ActorList.getPlayer().secondPower == 0.0F) {
					menu.addElement(new MenuItem(ItemData.useSkill(), this, 1002, null));
				}
				if (ActorList.isMyTurn() && !isTraining && !Effects.shooting && ActorList.getCurrent().canSkip
						&& ActorList.getPlayer().power == 0.0F && ActorList.getPlayer().secondPower == 0.0F) {
					menu.addElement(new MenuItem(ItemData.skip(), this, 1004, null));
				}
				Game.popupMenu.show(menu);
			} else {
				perform(1016, (Object) null);
			}
			Popup.resetKeys();
		}
		ActorList.update();
		// Highlights 4, 5 and 6 disable touch panning and tap-to-move for the frame.
		if (focusButton != 5 && focusButton != 6 && focusButton != 4) {
			if (Game.isTouch) {
				if (ActorList.getCurrent().draggingAngle) {
					return;
				}
				if (ActorList.getCurrent().aiming) {
					return;
				}
				if (Game.pointerPressed) {
					Game.pointerPressed = false;
					dragCount = 0;
					lastPointerX = Game.pointerX;
					lastPointerY = Game.pointerY;
				}
				// Panning subtracts the pointer movement from the camera speed. For example,
				// moving the finger 10 pixels right lowers speedX by 10, and Camera.mode 9 marks
				// the view as freely panned.
				if (Game.pointerDown && ActorList.getCurrent() != null && !ActorList.getCurrent().aiming) {
					int dx = Game.pointerX - lastPointerX;
					int dy = Game.pointerY - lastPointerY;
					idleTicks = 0;
					Camera.mode = 9;
					lastPointerX = Game.pointerX;
					lastPointerY = Game.pointerY;
					dragCount++;
					Camera.speedX -= dx;
					Camera.speedY -= dy;
				}
				// After 26 frames in mode 9 without the pointer down, the camera follows the
				// current fighter again.
				if (Camera.mode == 9 && !Game.pointerDown) {
					idleTicks++;
					if (idleTicks > 25) {
						idleTicks = 0;
						camera.follow(ActorList.currentId);
					}
				}
				// Tap to walk works only on the own turn with move budget left and the fighter not
				// locked. The world target is clamped to x in [10, width - 10] and y in [0, height
				// - 50].
				if (ActorList.getCurrent().canAct() && Game.pointerReleased && Game.pointerTapped) {
					if (ActorList.isMyTurn() && ActorList.getCurrent().moveUsed < ActorList.getCurrent().moveMax && !ActorList.getCurrent().locked) {
						ActorList.getCurrent().targetX = Game.pointerX + Camera.x;
						ActorList.getCurrent().targetY = Game.pointerY + Camera.y;
						ActorList.getCurrent().showTarget = true;
						ActorList.getCurrent().state = 1;
						ActorList.getCurrent().aimMode = true;
						if (ActorList.getCurrent().targetX < 10) {
							ActorList.getCurrent().targetX = 10;
						}
						if (ActorList.getCurrent().targetX > MapManager.width - 10) {
							ActorList.getCurrent().targetX = MapManager.width - 10;
						}
						if (ActorList.getCurrent().targetY < 0) {
							ActorList.getCurrent().targetY = 0;
						}
						if (ActorList.getCurrent().targetY > MapManager.height - 50) {
							ActorList.getCurrent().targetY = MapManager.height - 50;
						}
					}
					Game.pointerReleased = false;
				}
			}
		}
	}

	/**
	 * Sends the text only when it is not empty. Text "dis" also disconnects through Settings. The
	 * dialog is closed in every case.
	 */
	private void sendChat() {
		String text;
		if (!(text = Game.inputDialog.textField.getText()).equals("")) {
			PacketSender.getInstance().sendChat(text);
		}
		this.chatCooldown = chatTimer;
		if (text.equals("dis")) {
			Settings.getInstance().disconnect();
		}
		Game.closeDialog();
	}

	/**
	 * Tiles barImage every 33 pixels across the bottom of the view. For example, width 240 gives
	 * 240 / 33 + 1 = 8 tiles, covering 264 pixels.
	 */
	private static void paintBottomBar(Graphics g) {
		for (int i = 0; i < screenWidth / 33 + 1; i++) {
			g.drawImage(barImage, Camera.x + i * 33, screenHeight - 17 + Camera.y, 0);
		}
	}

	public static void addTimeBomb(Effect bomb) {
		timeBombs.addElement(bomb);
		requestRefresh();
	}

	/**
	 * Marks the first bomb with the id as exploded and blasts the map at its position with kind
	 * 57. A match returns before requestRefresh, so the refresh runs only when no bomb has that
	 * id.
	 */
	public static void explodeTimeBomb(int id) {
		for (int i = 0; i < timeBombs.size(); i++) {
			Effect bomb;
			if ((bomb = (Effect) timeBombs.elementAt(i)).id == id) {
				bomb.exploded = true;
				map.explode(bomb.x, bomb.y, (byte) 57);
				return;
			}
		}
		requestRefresh();
	}

	/**
	 * Adds 2 to the pool's refresh count and arms a refresh with delay 20, calling Client.refresh
	 * only while the battle screen is current. requestLongRefresh does the same with delay 1000.
	 */
	public static void requestRefresh() {
		pool.refreshCount += 2;
		Game.refreshDelay = 20;
		Game.refreshCounter = 0;
		Game.needsRefresh = true;
		if (Game.currentScreen == Game.battleScreen) {
			Client.refresh();
		}
	}

	public static void requestLongRefresh() {
		pool.refreshCount += 2;
		Game.refreshDelay = 1000;
		Game.refreshCounter = 0;
		Game.needsRefresh = true;
		if (Game.currentScreen == Game.battleScreen) {
			Client.refresh();
		}
	}

	/**
	 * Does nothing before training is done. Otherwise it resets the room state, leaves the room,
	 * frees battle resources and NPCs, and shows Sprites.
	 */
	private void leaveBattle() {
		if (MyMidlet.trainingDone) {
			RoomState.getInstance().reset();
			PacketSender.getInstance().leaveRoom();
			releaseResources();
			clearNpcs();
			Sprites.getInstance().show();
		}
	}

	/**
	 * After training, training battles return to Sprites with selection (0, 0) and real battles
	 * return to the main menu, then Client.stop runs. Every fighter's status and state are reset
	 * even before training is done.
	 */
	private void finishBattle() {
		if (MyMidlet.trainingDone) {
			releaseResources();
			clearNpcs();
			if (isTraining) {
				RoomState.getInstance().reset();
				PacketSender.getInstance().leaveRoom();
				isTraining = false;
				Sprites.getInstance().select(0, 0);
				Sprites.getInstance().show();
			} else {
				MainMenu.open();
				Game.mainMenu.show();
			}
			Client.stop();
		}
		for (int i = 0; i < ActorList.fighters.length; i++) {
			if (ActorList.fighters[i] != null) {
				ActorList.fighters[i].status = 0;
				ActorList.fighters[i].resetState();
			}
		}
	}

	private static void openMenu() {
		Game.menu.prepare();
		Game.menu.show();
	}

	/**
	 * Advances one frame. Water eases a quarter of the gap per frame: at level 400 with target 300
	 * the step is 100, so the level drops by 25 to 375, then by 18 to 357. The notice banner
	 * slides, and the landing, fighters, effects and pool advance in that order.
	 */
	public final void update() {
		if (targetWaterLevel != -1000 && waterLevel != targetWaterLevel) {
			waterStep = (short) (waterLevel - targetWaterLevel);
			waterLevel -= waterStep >> 2;
		}
		if (noticeVisible) {
			noticeX += noticeSpeed;
			if (noticeX >= 0) {
				noticeX = 0;
				noticeHold++;
				if (noticeHold > 50) {
					noticeVisible = false;
					noticeHold = 0;
				}
			}
		} else if (noticeX >= -82) {
			noticeX -= noticeSpeed;
		}
		Config.update();
		Config.updateClouds();
		// Every 4 frames the turn arrow shift steps through 0 to 5.
		if (Game.frameCount % 4 == 0) {
			turnArrowShift++;
			if (turnArrowShift > 5) {
				turnArrowShift = 0;
			}
		}
		// The move target marker shows for 8 frames, with paint switching its image on
		// targetBlink's parity. The fighter's own cursor is hidden meanwhile.
		if (ActorList.getCurrent() != null && ActorList.getCurrent().showTarget) {
			ActorList.getCurrent().cursorVisible = false;
			targetBlink++;
			if (targetBlink > 7) {
				targetBlink = 0;
				ActorList.getCurrent().showTarget = false;
			}
		}
		if (elapsed < 200) {
			elapsed++;
		}
		// While a result shows, resultSpin turns by 2 up to 360. After 10 ticks the result image
		// climbs 4 pixels per frame until it reaches resultTargetY.
		if (!resultText.equals("") && resultText != null) {
			resultSpin += 2;
			if (resultSpin > 360) {
				resultSpin = 0;
			}
			resultTicks++;
			if (resultTicks > 10) {
				resultTicks = 11;
				if (resultY > resultTargetY) {
					resultY -= 4;
				}
			}
		}
		if (backgroundLayer != null) {
			backgroundLayer.update();
		}
		if (foregroundLayer != null) {
			foregroundLayer.update();
		}
		if (airplanes != null && airplanes.size() > 0) {
			for (int i = 0; i < airplanes.size(); i++) {
				Balloon plane;
				(plane = (Balloon) airplanes.elementAt(i)).update();
				// the current fighter drops from the plane until it reaches its landing height
				if (landing) {
					ActorList.refreshPositions();
					// The fighter falls 5 pixels per frame and then snaps onto landingY. From 108
					// pixels above, that takes 22 frames. baseY and targetY follow so the fighter
					// does not walk back up.
					if (ActorList.getCurrent().y + 5 < landingY) {
						ActorList.getCurrent().y += 5;
					} else {
						ActorList.getCurrent().state = 0;
						ActorList.getCurrent().updateAngle();
						ActorList.getCurrent().y = landingY;
						landing = false;
					}
					ActorList.getCurrent().baseY = ActorList.getCurrent().y;
					ActorList.getCurrent().targetY = ActorList.getCurrent().y;
					camera.update();
					return;
				}
				// Planes are dropped once they are 100 pixels left of the camera view.
				if (plane.x < Camera.x - 100) {
					airplanes.removeElement(plane);
				}
			}
		}
		Scenery.update();
		// Highlight 4 stays until changed elsewhere. Any other highlight clears 11 frames after it
		// was set.
		if (focusButton != -1 && focusButton != 4) {
			focusTimer++;
			if (focusTimer > 10) {
				focusTimer = 0;
				focusButton = -1;
			}
		}
		// 12 times the value returned by Debug.cos or Debug.sin, shifted right by 10, gives the
		// wind arrow offset from the dial centre.
		windArrowX = 12 * Debug.cos(windAngle) >> 10;
		windArrowY = 12 * Debug.sin(windAngle) >> 10;
		// The panel opens or closes 10 pixels per frame and snaps to panelHeight or 0 for the last
		// step.
		if (itemPanelOpen) {
			if (panelOffset + 10 < panelHeight) {
				panelOffset += 10;
			} else {
				panelOffset = panelHeight;
			}
		} else if (panelOffset - 10 > 0) {
			panelOffset -= 10;
		} else {
			panelOffset = 0;
		}
		if (isTraining) {
			tutorial.update();
		}
		if (chatCooldown > 0) {
			chatCooldown--;
		}
		updateChat();
		camera.update();
		effects.update();
		Client.tick();
		// Fighters update only after landing. Marked fighters are packed into the marker arrays in
		// slot order, and any fighter moving in a state other than 5 counts as moving.
		if (!landing) {
			ActorList list;
			if ((list = actors).turnArrowTicks > 0 && !Game.battleScreen.landing) {
				list.turnArrowTicks--;
				if (Game.frameCount % 2 == 0 && ++ActorList.turnArrowFrame > 5) {
					ActorList.turnArrowFrame = 0;
				}
			}
			byte markerCount = 0;
			int anyMoving = 0;
			for (int i = 0; i < ActorList.fighters.length; i++) {
				if (ActorList.fighters[i] != null) {
					ActorList.fighters[i].update();
					if (ActorList.fighters[i].marked) {
						ActorList.markerIds[markerCount] = i;
						ActorList.markerX[markerCount] = ActorList.fighters[i].x;
						ActorList.markerY[markerCount] = ActorList.fighters[i].y;
						markerCount++;
					}
					if (ActorList.fighters[i].moving && ActorList.fighters[i].state != 5) {
						anyMoving = 1;
					}
				}
			}
			// Every 2 frames bobTick rises. bobOffset climbs while the tick is 5 or less and falls
			// from 6 to 9, and at 10 both reset. The offset moves up 1 per step, then down, in a
			// repeating wave.
			if (Game.frameCount % 2 == 0) {
				if (++ActorList.bobTick == 10) {
					ActorList.bobOffset = 0;
					ActorList.bobTick = 0;
				}
				if (ActorList.bobTick <= 5) {
					ActorList.bobOffset++;
				} else {
					ActorList.bobOffset--;
				}
			}
			// When the map is waiting for sync and nothing is moving, tell the server we are
			// ready, clear the waiting flags and, outside training, report the loaded map id.
			if (Effects.waitingSync && anyMoving == 0) {
				PacketSender.getInstance().sendReady();
				Fighter.waitingAll = false;
				ActorList.getPlayer().waiting = false;
				Effects.waitingSync = false;
				if (!isTraining) {
					PacketSender.getInstance().sendMapReady(MapManager.mapId);
				}
			}
		}
		manager.update();
		for (int i = 0; i < timeBombs.size(); i++) {
			Effect bomb;
			if ((bomb = (Effect) timeBombs.elementAt(i)) != null) {
				bomb.update();
			}
		}
		for (int i = 0; i < explosions.size(); i++) {
			((Particle) explosions.elementAt(i)).update();
		}
		pool.update();
		if (++tick > 10000) {
			tick = 0;
		}
		// The banner rises one pixel per frame and, once above 50, snaps to the vertical centre
		// minus 15.
		if (bannerMoving) {
			bannerY--;
			if (bannerY < 50) {
				bannerMoving = false;
				bannerY = screenHeight / 2 - 15;
			}
		}
	}

	/**
	 * Draws nothing while targetWaterLevel is -1000. Otherwise it draws a row of 24-pixel surface
	 * tiles centred on waterLevel and fills 24-pixel blocks from waterLevel + 12 to the map
	 * bottom, skipping tiles outside the tested camera range.
	 */
	private static void paintWater(Graphics g) {
		if (targetWaterLevel != -1000) {
			for (int x = 0; x < MapManager.width; x += 24) {
				if (x > Camera.x - 24 && x < Camera.x + MapManager.width) {
					waterSurface.paint(Game.frameCount % 4 > 1 ? 0 : 1, x, waterLevel - 12, 0, 0, g, false);
					for (int y = waterLevel + 12; y < MapManager.height; y += 24) {
						if (y > Camera.y - 24 && y < Camera.y + MapManager.height) {
							g.drawImage(waterImage, x, y, 0);
						}
					}
				}
			}
		}
	}

	/**
	 * Shows a money change as a chat line from that user, with "+" for gains. An unknown userId
	 * that gives index -1 is ignored.
	 */
	public final void showReward(int amount, int userId) {
		int index = ActorList.indexOf(userId);
		if (ActorList.fighters != null && index != -1 && ActorList.fighters[index] != null) {
			if (amount > 0) {
				addChat(userId, new StringBuffer(" +").append(amount).append(ItemData.money()).toString());
				return;
			}
			addChat(userId, new StringBuffer(" ").append(amount).append(ItemData.money()).toString());
		}
	}

	/**
	 * Starts the result image at halfHeight and sets its target. For example, halfHeight 160 gives
	 * a target of 110 (100 if height is under 200), and reward items lift it 10 more. With result
	 * 1 the check passes and setWinner gets the fighter's own winner flag; with any other non-draw
	 * result, won is its negation and setWinner is not called.
	 */
	public final void showResult(byte result, short expGain, int moneyGain, short pointGain, short[] rewardItems) {
		slotsVisible = false;
		resultY = Game.halfHeight;
		resultTargetY = Game.halfHeight - 50;
		if (Game.height < 200) {
			resultTargetY = Game.halfHeight - 60;
		}
		if (rewardItems.length > 0) {
			resultTargetY -= 10;
		}
		resultTicks = 0;
		chatList.removeAllElements();
		this.expGain = expGain;
		this.moneyGain = moneyGain;
		this.pointGain = pointGain;
		this.rewardItems = rewardItems;
		bannerY = screenHeight / 2;
		bannerMoving = true;
		pool.clear();
		if (result == 2) {
			resultText = ItemData.draw();
			ActorList.clearResults();
		} else if (ActorList.fighters[myIndex] != null) {
			boolean won;
			if (result == 1) {
				resultText = ItemData.win();
				if (ActorList.fighters[myIndex].winner) {
					won = true;
				} else {
					won = false;
				}
			} else {
				resultText = ItemData.lose();
				if (ActorList.fighters[myIndex].winner) {
					won = false;
				} else {
					won = true;
				}
			}
			if (won == ActorList.fighters[myIndex].winner) {
				ActorList.setWinner(won);
			}
		}
		if (!Game.isTouch) {
			continueCommand.visible = true;
		}
		tutorial.finished = true;
		// Before training is done, the room is left and an alert appears. A win leads to action
		// 1000, which completes training; anything else leads to action 999, which restarts it.
		if (!MyMidlet.trainingDone) {
			if (resultText.equals(ItemData.win())) {
				PacketSender.getInstance().leaveRoom();
				Game.showAlert("Xin ch\u00fac m\u1eebng, b\u1ea1n \u0111\u00e3 ho\u00e0n th\u00e0nh ph\u1ea7n ch\u01a1i luy\u1ec7n t\u1eadp",
						new MenuItem(ItemData.ok(), this, 1000, null));
			} else {
				PacketSender.getInstance().leaveRoom();
				Game.showAlert("B\u1ea1n ph\u1ea3i chi\u1ebfn th\u1eafng \u0111\u1ed1i th\u1ee7 m\u1edbi c\u00f3 th\u1ec3 \u0111i ti\u1ebfp, vui l\u00f2ng ch\u01a1i l\u1ea1i",
						new MenuItem(ItemData.ok(), this, 999, null));
			}
			Popup.resetKeys();
		}
	}

	/**
	 * Returns {xs, ys} for seven points around base (x, y): index 0 is 85 above, indexes 1 to 3
	 * sit 70 above at x + 30, x - 30 and x, index 4 is 35 above, and indexes 5 and 6 lie on the
	 * base at x + 10 and x - 10.
	 */
	public static int[][] buildFigurePoints(int x_2, int y_3, int distance) {
		int[] ts = new int[7];
		int[] ts_4_ = new int[7];
		ts[6] = x_2 - 10;
		ts_4_[6] = y_3;
		ts[5] = x_2 + 10;
		ts_4_[5] = y_3;
		ts[4] = x_2;
		ts_4_[4] = y_3 - 35;
		ts[3] = x_2;
		ts_4_[3] = y_3 - 70;
		ts[2] = x_2 - 30;
		ts_4_[2] = y_3 - 70;
		ts[1] = x_2 + 30;
		ts_4_[1] = y_3 - 70;
		ts[0] = x_2;
		ts_4_[0] = y_3 - 85;
		return new int[][]{ts, ts_4_};
	}

	/**
	 * b == 1 shows the fighter and any other value hides it. For the own index it also clears or
	 * sets blinded, which paint uses to white out the map.
	 */
	public static void setVisibility(byte aid, byte b) {
		if (b == 1) {
			ActorList.fighters[aid].hidden = false;
			if (aid == myIndex) {
				blinded = false;
			}
		} else {
			ActorList.fighters[aid].hidden = true;
			new StringBuffer(String.valueOf(ActorList.fighters[aid].name)).append(" CAN NOT SEE");
			Debug.log();
			if (aid == myIndex) {
				blinded = true;
			}
		}
		requestRefresh();
	}

	public static void endSpecial(byte aid) {
		ActorList.fighters[aid].specialActive = false;
		camera.follow(aid);
		requestRefresh();
	}

	public static void endItem(byte aid) {
		ActorList.fighters[aid].itemActive = false;
		camera.follow(aid);
		requestRefresh();
	}

	/**
	 * hp == 1 unlocks the fighter and any other value locks it. An empty slot returns early
	 * without a refresh.
	 */
	public static void setLocked(byte id, byte hp) {
		if (ActorList.fighters[id] == null) {
			return;
		}
		if (hp == 1) {
			ActorList.fighters[id].locked = false;
		} else {
			ActorList.fighters[id].locked = true;
		}
		requestRefresh();
	}

	public static void markActor(byte id) {
		ActorList.fighters[id].flagged = true;
		requestRefresh();
	}

	/**
	 * Counts the non-null items and then records their indexes in order. For example, items {A,
	 * null, B} give slotCount 2 and slotItems {0, 2}.
	 */
	public static void buildItemSlots() {
		slotCount = 0;
		for (int i = 0; i < Fighter.items.length; i++) {
			if (Fighter.items[i] != null) {
				slotCount++;
			}
		}
		slotItems = new int[slotCount];
		int filled = 0;
		for (int i = 0; i < Fighter.items.length; i++) {
			if (Fighter.items[i] != null) {
				slotItems[filled] = i;
				filled++;
				if (filled == slotCount) {
					return;
				}
			}
		}
		for (int i = filled; i < slotCount; i++) {
			slotItems[filled] = -1;
		}
	}

	/**
	 * Draws each unused slot in the layout that updateKeys tests. Category 5 items are drawn
	 * clipped onto box0Image with the icon offset into the box. Key devices also draw the slot's
	 * key label on a filled box below it.
	 */
	private static void paintItemSlots(Graphics g) {
		if (!slotsVisible) {
			return;
		}
		if (slotCount == 0) {
			return;
		}
		for (int i = 0; i < slotCount; i++) {
			if (slotItems[i] != -1) {
				int left = Game.width - (slotCount * 20 + (slotCount - 1) * 10) >> 1;
				if (Fighter.items[slotItems[i]].info.category == 5) {
					g.setClip(left + i * 30, Game.height - 70, 20, 20);
					g.drawImage(box0Image, left + i * 30, Game.height - 70, 0);
					Renderer.paintIcon(g, Fighter.items[slotItems[i]].info.iconId, left + i * 30 + 20, Game.height - 70 + 10, 0, 10, true);
					g.setClip(0, 0, screenWidth, screenHeight);
				} else {
					Renderer.paintIcon(g, Fighter.items[slotItems[i]].info.iconId, left + i * 30, Game.height - 70, 0, 0, true);
				}
				if (!Game.isTouch) {
					g.setColor(16744448);
					g.fillRect(left + i * 30 + 1, Game.height - 70 + 23, 18, 12);
					Fonts.normal.draw(g, slotKeys[i], left + i * 30 + 10, Game.height - 70 + 24, 2);
				}
			}
		}
	}

	/**
	 * Paints in layers: sky, background, scenery and map through the camera, fighters and aims,
	 * bombs, effects, the flash, the foreground, bursts, the damage edges, water, then
	 * screen-space controls, the result, notices, slots, chat and focus. Nothing past the sky is
	 * drawn without a current fighter.
	 */
	public final void paint(Graphics g) {
		Config.paintSky(g);
		if (ActorList.getCurrent() == null) {
			return;
		}
		if (backgroundLayer != null) {
			backgroundLayer.paint(g);
		}
		if (!Game.menu.isShowing) {
			Game.paintOverlay(g);
		}
		Scenery.paintBack(g);
		Camera.apply(g);
		// The super power shakes the world 3 pixels right every third frame and 3 pixels left
		// otherwise.
		if (superPower) {
			g.translate(Game.frameCount % 3 == 0 ? 3 : -3, 0);
		}
		MapManager.paint(g);
		if (blinded) {
			g.setColor(16777215);
			g.fillRect(Camera.x, Camera.y, screenWidth, screenHeight);
		}
		if (airplanes != null && airplanes.size() > 0) {
			for (int i = 0; i < airplanes.size(); i++) {
				((Balloon) airplanes.elementAt(i)).paint(g);
			}
		}
		ActorList list = actors;
		// Fighters more than 75 pixels beyond either screen edge are skipped. While blinded, only
		// the own fighter's body is drawn.
		for (int i = 0; i < ActorList.fighters.length; i++) {
			if (ActorList.fighters[i] != null && ActorList.fighters[i].x + 75 > Camera.x && ActorList.fighters[i].x - 75 < Camera.x + screenWidth
					&& (!blinded || i == myIndex)) {
				ActorList.fighters[i].paintBody(g);
			}
		}
		for (int i = 0; i < ActorList.fighters.length; i++) {
			if (ActorList.fighters[i] != null) {
				if (ActorList.fighters[i].x + 75 > Camera.x && ActorList.fighters[i].x - 75 < Camera.x + screenWidth) {
					if (blinded) {
						if (i == myIndex) {
							ActorList.fighters[i].paint(g);
							if (showNames) {
								ActorList.fighters[i].paintName(g, ActorList.fighters[i].x - 17, ActorList.fighters[i].y - 67);
							}
						}
					} else {
						ActorList.fighters[i].paint(g);
						if (showNames) {
							ActorList.fighters[i].paintName(g, ActorList.fighters[i].x - 17, ActorList.fighters[i].y - 67);
						}
					}
				}
				// The turn arrow hangs 80 pixels above the current fighter, bobbing by
				// turnArrowFrame, until turnArrowTicks runs out. It is hidden during landing.
				if (ActorList.fighters[i].id == ActorList.currentId && !Game.battleScreen.landing && list.turnArrowTicks > 0) {
					g.drawImage(iconMenuImage, ActorList.fighters[i].x, ActorList.fighters[i].y - 80 + ActorList.turnArrowFrame, 3);
				}
			}
		}
		for (int i = 0; i < ActorList.fighters.length; i++) {
			if (ActorList.fighters[i] != null) {
				if (ActorList.isMyTurn() && myIndex == ActorList.fighters[i].id && ActorList.fighters[i].state != 8) {
					ActorList.fighters[i].paintAim(g);
				}
			}
		}
		// Notice drawables are skipped in this world-space pass.
		for (int i = 0; i < Game.drawables.size(); i++) {
			if (!(Game.drawables.elementAt(i) instanceof Notice)) {
				((Drawable) Game.drawables.elementAt(i)).paint(g);
			}
		}
		if (ActorList.isMyTurn() && ActorList.getCurrent().showTarget) {
			g.drawImage(smallImages[targetBlink % 2], ActorList.getCurrent().targetX, ActorList.getCurrent().targetY, 3);
		}
		for (int i = 0; i < timeBombs.size(); i++) {
			Effect bomb;
			if ((bomb = (Effect) timeBombs.elementAt(i)) != null) {
				// The bomb sprite switches between two 15-pixel rows of Effect.image, and its
				// countdown blinks on 4 of every 10 frames.
				int frame = Game.frameCount % 3 == 0 ? 0 : 1;
				g.drawRegion(Effect.image, 0, frame * 15, 28, 15, 0, bomb.x, bomb.y, 33);
				if (Game.frameCount % 10 > 5) {
					Fonts.small.draw(g, new StringBuffer(String.valueOf(bomb.countdown)).toString(), bomb.x - 18, bomb.y - 10, 1, Fonts.borderDark);
				}
				if (bomb.progress != 0) {
					if (Game.frameCount % 10 > 5) {
						Renderer.paintIcon(g, 1698, bomb.x, bomb.y + 27, 0, 3, false);
					} else {
						Renderer.paintIcon(g, 1699, bomb.x, bomb.y + 27, 0, 3, false);
					}
					g.setColor(16777215);
					g.fillRect(bomb.x - 10, bomb.y + 10, 20, 5);
					g.setColor(16711680);
					g.fillRect(bomb.x - 9, bomb.y + 11, 18, 3);
					g.setColor(16777215);
					// The red bar is 18 pixels wide inside a white frame, and progress fills it in
					// white. For example, progress 50 fills 18 * 50 / 100 = 9 pixels.
					int filled = 18 * bomb.progress / 100;
					g.fillRect(bomb.x - 9, bomb.y + 11, filled, 3);
				}
			}
		}
		Scenery.paintFront(g);
		for (int i = 0; i < ActorList.fighters.length; i++) {
			if (ActorList.fighters[i] != null && ActorList.fighters[i].locked) {
				g.drawImage(Particle.lockIcon, ActorList.fighters[i].x, ActorList.fighters[i].y - 12, 3);
			}
		}
		manager.paint(g);
		effects.paint(g);
		// expanding white flash of the super power
		if (superPower) {
			// flashSpeed grows by 1 each frame and the radius grows by the speed, giving radii of
			// 1, 3, 6, 10 and so on. Once the circle reaches past the left edge and spans the map
			// width, the radius goes to -1 and counts down to -20. The flash then resets and
			// Client.stop runs.
			flashSpeed++;
			if (flashRadius >= 0) {
				flashRadius += flashSpeed;
			}
			if (flashRadius < 0) {
				flashRadius--;
				if (flashRadius == -20) {
					superPower = false;
					flashRadius = 0;
					flashSpeed = 0;
					Client.stop();
				}
			} else if (flashX - flashRadius <= 0 && flashRadius >= MapManager.width || flashRadius <= 0) {
				flashRadius = -1;
			} else {
				g.setColor(16777215);
				// In low quality or the low or basic client modes, the flash fills the whole
				// screen instead of a circle.
				if (!Config.lowQuality && Client.mode != Client.lowMode && Client.mode != Client.basicMode) {
					g.fillArc(flashX - flashRadius, flashY - flashRadius, 2 * flashRadius, 2 * flashRadius, 0, 360);
				} else {
					g.fillRect(0, 0, Game.width, Game.height);
				}
			}
		}
		// The clip and camera transform are restored after the foreground layer paints, so the
		// explosions and bursts after it are drawn in world space.
		if (foregroundLayer != null) {
			foregroundLayer.paint(g);
			g.setClip(0, 0, screenWidth, screenHeight);
			Camera.apply(g);
		}
		boolean mapLoadedFlag = MapManager.loaded;
		for (int i = 0; i < explosions.size(); i++) {
			((Particle) explosions.elementAt(i)).paint(g);
		}
		Config.paintForeground(g);
		// Each active burst spawns a particle every second tick, randomly offset around its
		// centre: ±20 for 10 ticks for A, ±50 for 30 ticks for B (followed by a vibration) and for
		// C, and ±50 for 60 ticks for D and E. Active flags share burstTick.
		if (shakeFlagA) {
			burstTick++;
			if (burstTick % 2 == 0) {
				new Particle(shakeX + Debug.random(-20, 20), shakeY + Debug.random(-20, 20), (byte) 8);
			}
			if (burstTick == 10) {
				burstTick = 0;
				shakeFlagA = false;
			}
		}
		if (shakeFlagB) {
			burstTick++;
			if (burstTick % 2 == 0) {
				new Particle(shakeX + Debug.random(-50, 50), shakeY + Debug.random(-50, 50), (byte) 8);
			}
			if (burstTick == 30) {
				burstTick = 0;
				shakeFlagB = false;
				Client.vibrate();
			}
		}
		if (shakeFlagC) {
			burstTick++;
			if (burstTick % 2 == 0) {
				new Particle(shakeCX + Debug.random(-50, 50), shakeCY + Debug.random(-50, 50), (byte) 14);
			}
			if (burstTick == 30) {
				burstTick = 0;
				shakeFlagC = false;
			}
		}
		if (shakeFlagD) {
			burstTick++;
			if (burstTick % 2 == 0) {
				new Particle(shakeDX + Debug.random(-50, 50), shakeDY + Debug.random(-50, 50), (byte) 0);
			}
			if (burstTick == 60) {
				burstTick = 0;
				shakeFlagD = false;
			}
		}
		if (shakeFlagE) {
			burstTick++;
			if (burstTick % 2 == 0) {
				new Particle(shakeEX + Debug.random(-50, 50), shakeEY + Debug.random(-50, 50), (byte) 15);
			}
			if (burstTick == 60) {
				burstTick = 0;
				shakeFlagE = false;
			}
		}
		// In camera effect 2 with the current fighter in state 8, damage edges show on 3 of every
		// 5 frames. They are tiled in 256-pixel pieces down the sides and across the top and
		// bottom, for screens up to 768 pixels.
		if (Camera.effect == 2 && Game.frameCount % 5 > 1 && ActorList.getCurrent().state == 8 && !Config.lowQuality) {
			g.drawImage(damageImage, Camera.x, Camera.y, 0);
			g.drawRegion(damageImage, 0, 0, 50, 256, 3, Camera.x + Game.width - 50, Camera.y, 0);
			if (Game.height > 256) {
				g.drawImage(damageImage, Camera.x, Camera.y + 256, 0);
				g.drawRegion(damageImage, 0, 0, 50, 256, 3, Camera.x + Game.width - 50, Camera.y + 256, 0);
			}
			if (Game.height > 512) {
				g.drawImage(damageImage, Camera.x, Camera.y + 512, 0);
				g.drawRegion(damageImage, 0, 0, 50, 256, 3, Camera.x + Game.width - 50, Camera.y + 512, 0);
			}
			g.drawRegion(damageImage, 0, 0, 50, 256, 4, Camera.x, Camera.y, 0);
			g.drawRegion(damageImage, 0, 0, 50, 256, 6, Camera.x, Camera.y + Game.height - 50, 0);
			if (Game.width > 256) {
				g.drawRegion(damageImage, 0, 0, 50, 256, 4, Camera.x + 256, Camera.y, 0);
				g.drawRegion(damageImage, 0, 0, 50, 256, 6, Camera.x + 256, Camera.y + Game.height - 50, 0);
			}
			if (Game.width > 512) {
				g.drawRegion(damageImage, 0, 0, 50, 256, 4, Camera.x + 512, Camera.y, 0);
				g.drawRegion(damageImage, 0, 0, 50, 256, 6, Camera.x + 512, Camera.y + Game.height - 50, 0);
			}
		}
		paintWater(g);
		if (!Game.popupMenu.isShowing && ActorList.getCurrent() != null && ActorList.getCurrent().canAct() && ActorList.isMyTurn() && !Game.isTouch) {
			if (ActorList.getCurrent().aimMode) {
				if (Game.frameCount % 5 > 2) {
					Fonts.hint.draw(g, "B\u1ea5m ph\u00edm b\u1eafn \u0111\u1ec3 canh g\u00f3c", Camera.x + Game.halfWidth,
							Camera.y + Game.height - 32, 2);
				}
			} else if (Game.frameCount % 5 > 2) {
				Fonts.hintAlt.draw(g, "Ch\u1ebf \u0111\u1ed9 nh\u1eafm b\u1eafn \u0111\u01b0\u1ee3c k\u00edch ho\u1ea1t",
						Camera.x + Game.halfWidth, Camera.y + Game.height - 32, 2);
			}
		}
		if (!isTraining) {
			pool.paint(g);
		}
		// Shows the wind dial and its numbers only while no result is showing. The arrow is drawn
		// only for non-zero power. windBlink swings between -1 and 6.
		if ((resultText.equals("") || resultText == null) && wind0Image != null) {
			g.drawImage(wind0Image, Game.width / 2 + Camera.x, Camera.y + 19, 3);
			if (windPower != 0) {
				g.drawImage(wind3Image, Game.width / 2 + Camera.x + windArrowX, Camera.y + 21 + windArrowY, 3);
			}
			if (!windBlinkDown) {
				windBlink++;
			} else {
				windBlink--;
			}
			if (windBlink > 5) {
				windBlinkDown = true;
			}
			if (windBlink < 0) {
				windBlinkDown = false;
			}
			g.drawImage(wind2Image, Game.width / 2 + Camera.x, Camera.y + 21, 3);
			Fonts.normal.draw(g, new StringBuffer(String.valueOf(windPower)).toString(), Game.width / 2 - 28 + Camera.x,
					Fonts.tiny.height() / 2 + Camera.y, 2);
			Fonts.blue.draw(g, new StringBuffer(String.valueOf(windAngle)).toString(), Game.width / 2 + 30 + Camera.x,
					Fonts.tiny.height() / 2 + Camera.y, 2);
		}
		actors.paint(g);
		if (!Game.popupMenu.isShowing && Game.activeDialog == null && !itemPanelOpen) {
			if (Camera.mode == 0 && !Game.isTouch && Game.frameCount % 10 > 3) {
				Fonts.small.draw(g, ItemData.cameraHint(), Camera.x + screenWidth - 5, Camera.y + 6, 1);
			}
		}
		// The own-turn HUD gauges are centred near the screen middle. Their length comes from the
		// screen width: on touch a width of 320 gives (320 - 170) >> 1 = 75, and lengths under 30
		// are raised to 30. The movement gauge extends left of centre and the power gauge right.
		if ((resultText.equals("") || resultText == null) && Camera.mode != 0 && !Game.popupMenu.isShowing) {
			if (ActorList.isMyTurn() && ActorList.getPlayer() != null) {
				paintBottomBar(g);
				float x;
				float y;
				if (Game.isTouch) {
					x = Camera.x + 70 + (screenWidth - 110 >> 1);
					y = screenWidth - 170 >> 1;
				} else {
					x = Camera.x + (screenWidth >> 1);
					y = screenWidth - 150 >> 1;
				}
				if (y < 30.0F) {
					y = 30.0F;
				}
				float posY = Camera.y + screenHeight - 25 + 5;
				float total = ActorList.getCurrent().power;
				int real = (int) ActorList.getCurrent().lastPower;
				float remain = ActorList.getCurrent().moveUsed;
				int bar_HP = (int) y;
				float posX = x;
				paintGauge(lineBackStart, lineBackMiddle, lineBackEnd, posX - 15.0F - bar_HP, posY + 8.0F, bar_HP, g);
				paintGauge(lineBackStart, lineBackMiddle, lineBackEnd, posX + 15.0F, posY + 8.0F, bar_HP, g);
				// The movement gauge shows the budget left. For example, moveMax 100, moveUsed 40
				// and length 75 give (100 - 40) * 75 / 100 = 45 pixels.
				float fill = (ActorList.getCurrent().moveMax - remain) * bar_HP / ActorList.getCurrent().moveMax;
				paintGauge(lineColor0Start, lineColor0Middle, lineColor0End, posX - 15.0F - bar_HP, posY + 8.0F, bar_HP, fill, g);
				// Power is drawn on a 0 to 30 scale, so power 15 on a 75-pixel gauge fills 37.5
				// pixels. The line marks lastPower on the same scale.
				paintGauge(lineColor1Start, lineColor1Middle, lineColor1End, posX + 15.0F, posY + 8.0F, bar_HP, total * bar_HP / 30.0F, g);
				if (real > 0) {
					g.setColor(16482175);
					g.drawLine(posX + real * bar_HP / 30 + 15.0F, posY + 8.0F, posX + real * bar_HP / 30 + 15.0F, posY + 7.0F + 8.0F, false);
				}
				// The second gauge for a dual shot is drawn over the right side using secondPower
				// on the same 0 to 30 scale.
				if (ActorList.getCurrent().dualShot) {
					float secondY = Camera.y + screenHeight - 25 + 5;
					float secondTotal = ActorList.getCurrent().secondPower;
					int secondReal = (int) ActorList.getCurrent().lastSecondPower;
					float secondRemain = ActorList.getCurrent().moveUsed;
					int secondBar = (int) y;
					paintGauge(lineColor2Start, lineColor2Middle, lineColor2End, x + 15.0F, secondY + 8.0F, secondBar, secondTotal * secondBar / 30.0F, g);
					if (secondReal > 0) {
						g.setColor(5567682);
						g.drawLine(x + secondReal * secondBar / 30 + 15.0F, secondY + 8.0F, x + secondReal * secondBar / 30 + 15.0F,
								secondY + 7.0F + 8.0F, false);
					}
				}
				int angleY = Camera.y + screenHeight - 25 + 8;
				int aim = ActorList.getCurrent().angle;
				int angleX = (int) x;
				g.drawImage(angleImage, angleX, angleY + 3, 17);
				// The shown angle is mirrored for angles of 90 and above, so a stored 120 reads as
				// 60.
				Fonts.tiny.draw(g, new StringBuffer().append(aim >= 90 ? 180 - aim : aim).toString(), angleX, angleY + 4, 2);
			}
			// Translation is reset so the buttons below are placed in screen coordinates.
			g.translate(-g.getTranslateX(), -g.getTranslateY());
			if (!landing) {
				if (Game.isTouch) {
					if (ActorList.isMyTurn()) {
						g.drawImage(moveImage, 0, screenHeight, Debug.BOTTOM_LEFT);
						if (!Fighter.dragControl) {
							g.drawImage(shotImage, screenWidth, screenHeight, Debug.BOTTOM_RIGHT);
						}
						if (focusButton == 12) {
							g.drawImage(angle1Image, Game.halfWidth - 30, screenHeight - 46, 0);
						} else {
							g.drawImage(angle0Image, Game.halfWidth - 30, screenHeight - 44, 0);
						}
						if (focusButton == 13) {
							g.drawRegion(angle1Image, 0, 0, 33, 33, 3, Game.halfWidth + 30, screenHeight - 46, 0);
						} else {
							g.drawRegion(angle0Image, 0, 0, 33, 33, 3, Game.halfWidth + 30, screenHeight - 44, 0);
						}
						if (!isTraining) {
							if (Fighter.dragControl) {
								g.drawImage(skipImage, screenWidth - 25, screenHeight - 42, 0);
								g.drawImage(skillImage, screenWidth - 50, screenHeight - 40, 0);
								// A full charge of 100 blinks skill2Image on 7 of every 10 frames.
								// Otherwise only charge * 13 / 100 rows are shown, so charge 50
								// shows 6 rows.
								if (ActorList.getCurrent().skillCharge == 100) {
									if (Game.frameCount % 10 > 2) {
										g.drawImage(skill2Image, screenWidth - 50, screenHeight - 40, 0);
									}
								} else {
									int h = ActorList.getCurrent().skillCharge * 13 / 100;
									g.drawRegion(skill2Image, 0, 0, 21, h, 0, screenWidth - 50, screenHeight - 40, 0);
								}
							} else {
								g.drawImage(skipImage, screenWidth - 30, screenHeight - 63, 0);
								g.drawImage(skillImage, screenWidth - 60, screenHeight - 50, 0);
								if (ActorList.getCurrent().skillCharge == 100) {
									if (Game.frameCount % 10 > 2) {
										g.drawImage(skill2Image, screenWidth - 60, screenHeight - 50, 0);
									}
								} else {
									int h = ActorList.getCurrent().skillCharge * 13 / 100;
									g.drawRegion(skill2Image, 0, 0, 21, h, 0, screenWidth - 60, screenHeight - 50, 0);
								}
							}
						}
					}
					// The function and list buttons show outside training or after it, and during
					// training from tutorial steps 7 and 6 on.
					if (!isTraining || MyMidlet.trainingDone) {
						g.drawImage(functionImage, screenWidth, 0, Debug.TOP_RIGHT);
					}
					if (isTraining && !MyMidlet.trainingDone && tutorial.step > 6) {
						g.drawImage(functionImage, screenWidth, 0, Debug.TOP_RIGHT);
					}
					if (!isTraining || MyMidlet.trainingDone) {
						g.drawImage(listImage, 0, 0, 0);
					}
					if (isTraining && !MyMidlet.trainingDone && tutorial.step > 5) {
						g.drawImage(listImage, 0, 0, 0);
					}
				} else {
					g.drawImage(menuButtonImage, screenWidth - 35, screenHeight - 20, 0);
					if (ActorList.isMyTurn()) {
						g.drawRegion(listImage, 0, 0, 35, 20, 1, 0, screenHeight - 20, 0);
						if (!isTraining) {
							g.drawImage(skillImage, screenWidth - 25, screenHeight - 50, 0);
							if (ActorList.getCurrent().skillCharge == 100) {
								if (Game.frameCount % 10 > 2) {
									g.drawImage(skill2Image, screenWidth - 25, screenHeight - 50, 0);
								}
							} else {
								int power = ActorList.getCurrent().skillCharge * 13 / 100;
								g.drawRegion(skill2Image, 0, 0, 21, power, 0, screenWidth - 25, screenHeight - 50, 0);
							}
						}
					}
				}
			}
		}
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		paintResult(g);
		// The notice banner is drawn every frame at noticeX. It is hidden only because noticeX
		// rests off screen at -82 or below.
		int bannerTop = noticeY + 8;
		g.drawImage(Notice.images[1], noticeX, bannerTop, 0);
		g.drawImage(Notice.images[1], noticeX + 10, bannerTop, 0);
		if (Game.frameCount % 8 < 4) {
			g.drawImage(Notice.images[2], noticeX + 50, bannerTop + 1, 0);
		} else {
			g.drawImage(Notice.images[3], noticeX + 50, bannerTop, 0);
		}
		Fonts.bold.draw(g, notice, noticeX + 32, noticeY + 17, 2);
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		if (Camera.mode != 0) {
			// The turn list runs down the right edge in 12-pixel rows from y = 35. Team 2 names
			// are blue, team 0 red and others normal. The first row gets the turn arrow placed
			// left of the name by its measured width.
			if ((resultText.equals("") || resultText == null) && turnOrder != null && turnTimes != null) {
				for (int i = 0; i < turnOrder.length; i++) {
					Fighter fighter;
					if ((fighter = ActorList.getById(turnOrder[i])) != null) {
						Fonts font;
						if (fighter.team == 2) {
							font = Fonts.blue;
						} else {
							font = fighter.team == 0 ? Fonts.red : Fonts.normal;
							byte team = fighter.team;
						}
						Fonts border = Fonts.border;
						Fonts.small.width(new StringBuffer(String.valueOf(turnTimes[i])).toString());
						if (i == 0) {
							int nameWidth = Fonts.small.width(new StringBuffer(String.valueOf(ActorList.getById(turnOrder[i]).name)).append(": ").toString());
							g.drawImage(turnImage, Game.width - 34 - nameWidth + turnArrowShift, i * 12 + 35 - 2, 0);
						}
						font.draw(g, new StringBuffer(String.valueOf(ActorList.getById(turnOrder[i]).name)).append(": ").toString(),
								Game.width - 26, i * 12 + 35, 1, border);
						Fonts.white.draw(g, new StringBuffer(String.valueOf(turnTimes[i])).toString(), Game.width - 5, i * 12 + 35,
								1, Fonts.border);
					}
				}
			}
			if (isTraining) {
				tutorial.paint(g);
			}
		}
		g.setClip(0, 0, Game.width, Game.height);
		if (Camera.mode == 0) {
			boolean touch = Game.isTouch;
			int frame = Game.frameCount;
		}
		g.setClip(0, 0, screenWidth, screenHeight);
		// Shows the notice text in the bottom left when showNotice is set and the menu is not
		// open.
		if (Game.showNotice && (Game.menu == null || Game.menu != null && !Game.menu.isShowing)) {
			g.drawImage(Game.noticeIcon, 2, screenHeight - 70, 0);
			Fonts.white.draw(g, "D\u00e0nh cho ng\u01b0\u1eddi ch\u01a1i tr\u00ean 12 tu\u1ed5i.", 23, screenHeight - 70, 0);
			Fonts.white.draw(g, "Ch\u01a1i qu\u00e1 180 ph\u00fat m\u1ed7i ng\u00e0y ", 23, screenHeight - 60, 0);
			Fonts.white.draw(g, "s\u1ebd h\u1ea1i s\u1ee9c kh\u1ecfe.", 23, screenHeight - 50, 0);
		}
		paintItemSlots(g);
		paintChat(g);
		// Selection -1, reachable only by keys, marks the panel's top position.
		if (selectedItem == -1) {
			g.drawImage(focusImage, 29, screenHeight - panelHeight - 9, 3);
		}
		// Highlights 12 and 13 sit on the angle buttons, 14 and 15 on the aim handles, 16 on the
		// drag cursor, 11 in the item panel, and 8 and 9 on skip and skill. Any other value
		// indexes buttonPositions, so it must have a two-element row there.
		if (Game.isTouch && focusButton != -1 && Camera.mode != 0) {
			if (focusButton == 12) {
				if (ActorList.isMyTurn() && ActorList.getPlayer() != null) {
					g.drawImage(focusImage, Game.halfWidth - 30 + 16, Game.height - 46 + 16, 3);
				}
			} else if (focusButton == 13) {
				if (ActorList.isMyTurn() && ActorList.getPlayer() != null) {
					g.drawImage(focusImage, Game.halfWidth + 30 + 16, Game.height - 46 + 16, 3);
				}
			} else if (focusButton == 14) {
				if (!Fighter.dragControl && ActorList.isMyTurn() && ActorList.getPlayer() != null) {
					g.drawImage(focusImage, ActorList.getPlayer().x + ActorList.getPlayer().farHandleX - Camera.x,
							ActorList.getPlayer().y - ActorList.getPlayer().farHandleY - 11 - Camera.y, 3);
				}
			} else if (focusButton == 15) {
				if (!Fighter.dragControl && ActorList.isMyTurn() && ActorList.getPlayer() != null) {
					g.drawImage(focusImage, ActorList.getPlayer().x + ActorList.getPlayer().nearHandleX - Camera.x,
							ActorList.getPlayer().y - ActorList.getPlayer().nearHandleY - 11 - Camera.y, 3);
				}
			} else if (focusButton == 16) {
				if (ActorList.isMyTurn() && ActorList.getPlayer() != null) {
					g.drawImage(focusImage, Fighter.cursorX, Fighter.cursorY, 3);
				}
			} else if (focusButton == 11) {
				g.drawImage(focusImage, 29, panelBase + panelOffset + 184 - 14, 3);
			} else if (focusButton == 8) {
				int focusX;
				int focusY;
				if (Fighter.dragControl) {
					focusX = screenWidth - 15;
					focusY = screenHeight - 32;
				} else {
					focusX = screenWidth - 20;
					focusY = screenHeight - 53;
				}
				g.drawImage(focusImage, focusX, focusY, 3);
			} else if (focusButton == 9) {
				int focusX;
				int focusY;
				if (Fighter.dragControl) {
					focusX = screenWidth - 40;
					focusY = screenHeight - 30;
				} else {
					focusX = screenWidth - 50;
					focusY = screenHeight - 40;
				}
				g.drawImage(focusImage, focusX, focusY, 3);
			} else {
				g.drawImage(focusImage, buttonPositions[focusButton][0], buttonPositions[focusButton][1], 3);
			}
		}
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		g.setClip(0, 0, screenWidth, screenHeight);
		if (Camera.mode == 0 && Game.activeDialog == null && !Game.popupMenu.isShowing) {
			SoftKeyBar.paint(g, leftCommand, centerCommand, rightCommand);
		}
	}

	public final void onKeyPressed(int keyCode) {
		super.onKeyPressed(keyCode);
	}

	/**
	 * The angle comes from atan2(windX, -windY), normalised by Debug.fixAngle. The power is the
	 * vector length, so (3, 4) gives 5 if sqrt is exact.
	 */
	public static void setWind(int windX, int windY) {
		BattleScreen.windX = windX;
		BattleScreen.windY = windY;
		windAngle = Debug.fixAngle(Debug.atan2(BattleScreen.windX, -BattleScreen.windY));
		windPower = Debug.sqrt(BattleScreen.windX * BattleScreen.windX + BattleScreen.windY * BattleScreen.windY);
	}

	public static void pause() {
	}

	/**
	 * Prints a timed message, then the result screen: a shaded backdrop with stripes in low
	 * quality, and the win, lose or draw image chosen by comparing resultText. The stats box
	 * appears once the image reaches its target, and only after training.
	 */
	private void paintResult(Graphics g) {
		if (messageTicks > 0 && message != null && message != "") {
			messageTicks--;
			Fonts.small.draw(g, message, 5, 30, 0);
		}
		if (!resultText.equals("") && resultText != null) {
			if (Config.lowQuality) {
				for (int y = 0; y < Game.height; y += 2) {
					g.setColor(0);
					g.fillRect(0, y, Game.width, 1);
				}
			} else {
				for (int x = 0; x < Game.width; x += 24) {
					for (int y = 0; y < Game.height; y += 24) {
						g.drawImage(shadeImage, x, y, 0);
					}
				}
				g.drawImage(flImage, Game.halfWidth, resultY, 3);
			}
			if (resultText.equals(ItemData.win())) {
				g.drawImage(winImage, Game.halfWidth, resultY, 3);
			} else if (resultText.equals(ItemData.lose())) {
				g.drawImage(loseImage, Game.halfWidth, resultY, 3);
			} else {
				g.drawImage(drawImage, Game.halfWidth, resultY, 3);
			}
			if (resultY <= resultTargetY) {
				if (MyMidlet.trainingDone) {
					int left = Game.halfWidth - 50;
					int top = resultY + 50;
					if (Game.height < 200) {
						top = resultY + 30;
					}
					int boxHeight = 80;
					if (rewardItems.length > 0) {
						boxHeight = 104;
					}
					Popup.paintFrame(g, left, top, 100, boxHeight);
					int rowY = top + 10;
					Fonts font = Fonts.normal;
					Fonts border = Fonts.border;
					g.drawImage(expImage, left + 20, rowY, 0);
					// Non-negative values get a "+", so 0 prints "+0" and -5 prints "-5".
					font.draw(g, new StringBuffer(String.valueOf(expGain >= 0 ? "+" : "")).append(expGain).toString(), left + 50, rowY + 2, 0, border);
					rowY += 22;
					g.drawImage(Stats.moneyIcon, left + 20, rowY, 0);
					font.draw(g, new StringBuffer(String.valueOf(moneyGain >= 0 ? "+" : "")).append(moneyGain).toString(), left + 50, rowY + 2, 0, border);
					rowY += 22;
					g.drawImage(Stats.pointIcon, left + 20, rowY, 0);
					font.draw(g, new StringBuffer(String.valueOf(pointGain >= 0 ? "+" : "")).append(pointGain).toString(), left + 50, rowY + 2, 0, border);
					if (rewardItems.length > 0) {
						rowY += 22;
						// Reward icons are spaced 30 pixels apart around the centre. For example,
						// width 240 with 3 items gives span 60 and x positions 90, 120 and 150.
						int span = 30 * (rewardItems.length - 1);
						int itemX = Game.width - span >> 1;
						for (int i = 0; i < rewardItems.length; i++) {
							Renderer.paintIcon(g, rewardItems[i], itemX, rowY, 0, 17, false);
							itemX += 30;
						}
					}
					// The continue button sits 31 pixels below the last row drawn.
					continueCommand.y = rowY + 31;
					continueCommand.paint(g);
				}
			}
		}
	}

	private void resetItemPanel() {
		this.itemPanelOpen = false;
		// Items are laid out two per row, 25 pixels per row plus 30. For example, 5 items take 3
		// rows, so 105. Touch uses a fixed base of -162, and key devices place the panel below the
		// screen and reset the selection.
		this.panelHeight = 25 * (Fighter.items.length / 2 + Fighter.items.length % 2) + 30;
		if (Game.isTouch) {
			this.panelOffset = 0;
			this.panelBase = -162;
			return;
		}
		selectedItem = 0;
		this.panelOffset = 0;
		this.panelBase = screenHeight - 26 + 184 + 4;
	}

	/**
	 * Resets input and the tutorial, prepares every real fighter's direction, gun type, angle and
	 * animation, forces training mode until training is done, then puts the current fighter on a
	 * plane 150 pixels up and starts the landing.
	 */
	public final void show() {
		Game.inputDialog.textField.submitted = false;
		if (Fighter.dragControl) {
			Fighter.cursorX = ActorList.getCurrent().x + (ActorList.getCurrent().direction == 0 ? -30 : 30);
			Fighter.cursorY = ActorList.getCurrent().y + 10;
			Fighter.dragging = false;
			focusButton = -1;
		}
		Game.clearKeys();
		Popup.resetKeys();
		this.tutorial = new Bar();
		GameState.reset();
		resetItemPanel();
		ActorList.fighters[myIndex].prepareTurn();
		for (int i = 0; i < ActorList.fighters.length; i++) {
			Fighter fighter;
			if ((fighter = ActorList.fighters[i]) != null && fighter.userId != -1) {
				fighter.locked = false;
				if (fighter instanceof NpcFighter) {
					fighter.direction = 0;
				} else {
					// Non-NPC fighters face direction 0 on even ids and 2 on odd ids. NPCs always
					// face 0.
					fighter.direction = fighter.id % 2 == 0 ? 0 : 2;
				}
				fighter.resetPose();
				Gun gun;
				if ((gun = Gun.get(fighter.gunId)) != null) {
					fighter.gunType = gun.type;
					// A gun level above 0 replaces the gun's own type with level + 10, which then
					// indexes minAngles.
					if (fighter.gunLevel > 0) {
						fighter.gunType = (byte) (fighter.gunLevel + 10);
					}
					// The start angle is the gun's minimum for direction 0, raised to 0 if
					// negative, and 180 minus the minimum for the other direction.
					fighter.angle = fighter.direction == 0 ? Fighter.minAngles[fighter.gunType] < 0 ? 0 : Fighter.minAngles[fighter.gunType]
							: 180 - Fighter.minAngles[fighter.gunType];
					new StringBuffer("gun= ").append(fighter.gunType).append("my angle= ").append(fighter.angle)
							.append(" ----------------------------------------------");
					Debug.log();
				}
				fighter.updateAngle();
				fighter.resetAnimation();
				if (i == myIndex) {
					fighter.gunId = Fighter.presetItems[5].info.gunId;
				}
				fighter.animFrame = 0;
				fighter.animTick = 0;
				fighter.animDelay = 0;
			}
		}
		new StringBuffer("! training success= ").append(MyMidlet.trainingDone)
				.append(" ---------------------------------------------");
		Debug.log();
		if (!MyMidlet.trainingDone && !isTraining) {
			isTraining = true;
		}
		// Chat lines last 160 frames on large screens and 80 otherwise.
		chatDuration = Popup.isLargeScreen() ? 160 : 80;
		Renderer.clearCache();
		System.gc();
		super.show();
		Game.closeDialog();
		Balloon plane;
		(plane = new Balloon((byte) 0, ActorList.getCurrent().y)).speed = 0;
		this.landingY = ActorList.getCurrent().y;
		plane.x = ActorList.getCurrent().x - 30;
		plane.y = ActorList.getCurrent().y - 150;
		this.airplanes.addElement(plane);
		// The fighter is lifted 108 pixels above landingY, and update's landing step brings it
		// back down 5 pixels per frame.
		ActorList.getCurrent().moveTo(ActorList.getCurrent().x, ActorList.getCurrent().y - 108);
		camera.follow(myIndex);
	}

	/**
	 * Draws an empty gauge 50 pixels long.
	 */
	public static void paintGauge(Image start, Image middle, Image end, int x, int y, Graphics g) {
		paintGauge(start, middle, end, x, y, 50, g);
	}

	/**
	 * Draws 15-pixel start and end caps, 15-pixel middle tiles from offset 15 to width - 30, and a
	 * partial tile for width % 15. For example, width 70 puts middles at 15 and 30, a 10-pixel
	 * piece at 45 and the end cap at 55, covering 0 to 70 exactly.
	 */
	public static void paintGauge(Image start, Image middle, Image end, float x, float y, int width, Graphics g) {
		for (int offset = 15; offset <= width - 30; offset += 15) {
			g.drawImage(middle, x + offset, y, 0);
		}
		int rest;
		if ((rest = width % 15) > 0) {
			if (middle == lineBackMiddle) {
				g.drawRegion(middle, 0, 0, rest, 8, 0, x + width - 15.0F - rest, y, 0);
			} else {
				g.drawRegion(middle, 0, 0, rest, 7, 0, x + width - 15.0F - rest, y, 0);
			}
		}
		g.drawImage(start, x, y, 0);
		g.drawImage(end, x + width - 15.0F, y, 0);
	}

	/**
	 * Draws only the first (int) amount pixels of the same layout. For example, width 70 and
	 * amount 40 draw the start cap 0 to 15, middle pieces 15 to 30 and 30 to 40, and skip the
	 * remainder at 45 and the end cap at 55.
	 */
	public static void paintGauge(Image start, Image middle, Image end, float x, float y, int width, float amount, Graphics g) {
		int filled = (int) amount;
		int drawn = 0;
		for (int offset = 15; offset <= width - 30; offset += 15) {
			drawn += 15;
			if (drawn < filled) {
				g.drawRegion(middle, 0, 0, filled - drawn > 15 ? 15 : filled - drawn, 7, 0, x + drawn, y, 0);
			}
		}
		int rest;
		if ((rest = width % 15) > 0) {
			if (middle == lineBackMiddle) {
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
			g.drawRegion(start, 0, 0, filled > 15 ? 15 : filled, 7, 0, x + 0.0F, y, 0);
		}
		int endX;
		if ((endX = width - 15) < filled) {
			g.drawRegion(end, 0, 0, filled - endX > 15 ? 15 : filled - endX, 7, 0, x + endX, y, 0);
		}
	}

	/**
	 * userId -1 adds the text as is. In MainMenu mode 7 the line gets the looked-up name without a
	 * bubble. Otherwise it is added, with a bubble, only when the sender is a fighter in this
	 * battle. The first line after an empty countdown starts the timer.
	 */
	public static void addChat(int userId, String text) {
		if (userId != -1) {
			if (MainMenu.mode != 7) {
				Fighter sender;
				if ((sender = ActorList.getByUserId(userId)) != null) {
					chatList.addElement(new StringBuffer(String.valueOf(sender.name)).append(": ").append(text).toString());
					new ChatBubble().show(90, sender, text);
				}
			} else {
				chatList.addElement(new StringBuffer(String.valueOf(ActorList.nameOf(userId))).append(": ").append(text).toString());
			}
		} else {
			chatList.addElement(text);
		}
		if (chatTimer == 0) {
			chatTimer = chatDuration;
		}
	}

	/**
	 * Each time the countdown reaches 0, the oldest line is dropped and a new countdown starts.
	 * With duration 80, lines leave one every 80 frames, and the timer stays at 0 once the list is
	 * empty.
	 */
	public static void updateChat() {
		if (chatTimer > 0 && --chatTimer == 0 && chatList.size() > 0) {
			chatTimer = chatDuration;
			chatList.removeElementAt(0);
		}
	}

	/**
	 * Stacks lines upward in 15-pixel rows from height - 60 on touch or height - 40 on keys. The
	 * shade strip is drawn behind them only while showNotice is set.
	 */
	public static void paintChat(Graphics g) {
		if (!showChat) {
			return;
		}
		if (chatList.size() == 0) {
			return;
		}
		for (int i = 0; i < chatList.size(); i++) {
			String line = (String) chatList.elementAt(i);
			if (Game.showNotice) {
				for (int x = 3; x < Fonts.small.width(line); x += 24) {
					g.drawRegion(shadeImage, 0, 0, 24, 15, 0, x, Game.height - (Game.isTouch ? 60 : 40) - i * 15, 0);
				}
			}
			Fonts.small.draw(g, line, 6, Game.height - (Game.isTouch ? 60 : 40) - i * 15, 0);
		}
	}

	/**
	 * Each action code is tested in turn, so one call runs only the branch for its code. Code 1999
	 * returns right after finishing the battle.
	 */
	public final void perform(int action, Object data) {
		if (action == 12002) {
			Game.closeDialog();
			ChatMessage2 invite = (ChatMessage2) data;
			PacketSender.getInstance().answerInvite((byte) 1, -1, invite.roomId, invite.ownerId);
		}
		if (action == 12003) {
			ChatMessage2 invite = (ChatMessage2) data;
			Game.closeDialog();
			PacketSender.getInstance().answerInvite((byte) 2, -1, invite.roomId, invite.ownerId);
		}
		if (action == 1999) {
			finishBattle();
			Popup.resetKeys();
			return;
		}
		if (action == 1) {
			sendChat();
		}
		if (action == 2) {
			Game.closeDialog();
		}
		// The item panel opens only on the own turn.
		if (action == 1001 && ActorList.isMyTurn()) {
			itemPanelOpen = true;
		}
		// Uses the skill by sending item 100, then marks an item used this turn and empties the
		// skill charge.
		if (action == 1002) {
			PacketSender.getInstance().useItem((byte) 100);
			ActorList.getPlayer().usedItem = true;
			ActorList.getPlayer().skillValue = 100;
			ActorList.getPlayer().skillCharge = 0;
			ActorList.getPlayer().skillCounter = 0;
			ActorList.getPlayer().skillActive = true;
		}
		if (action == 1003) {
			showNames = !showNames;
		}
		if (action == 1004) {
			pool.skipTurn();
		}
		if (action == 1006) {
			leaveBattle();
			Game.closeDialog();
		}
		if (action == 1007) {
			Game.closeDialog();
		}
		if (action == 1008) {
			leaveBattle();
			Game.closeDialog();
		}
		// Leaving during training shows a message instead. Otherwise a confirm dialog sends yes to
		// 1008 (leave) and no to 1007 (close).
		if (action == 1005) {
			if (!MyMidlet.trainingDone) {
				Game.showMessage("B\u1ea1n ph\u1ea3i chi\u1ebfn th\u1eafng \u0111\u1ed1i th\u1ee7 m\u1edbi c\u00f3 th\u1ec3 ra kh\u1ecfi khu v\u1ef1c t\u1eadp luy\u1ec7n");
				return;
			}
			Game.showConfirm(ItemData.leaveQuestion(), new MenuItem(ItemData.yes(), this, 1008, null), new MenuItem(ItemData.no(), this, 1007, null));
		}
		if (action == 1010) {
			Game.closeDialog();
		}
		// The guide alerts chain: 1009 closes through 1010, and 1011 leads to 1012, whose alert
		// closes through 1013.
		if (action == 1009) {
			Game.showAlert(ItemData.guideFirst(), new MenuItem("", this, 1010, null));
		}
		if (action == 1011) {
			Game.showAlert(ItemData.guideSecond(), new MenuItem("", this, 1012, null));
		}
		if (action == 1013) {
			Game.closeDialog();
		}
		if (action == 1012) {
			Game.showAlert(ItemData.guideThird(), new MenuItem("", this, 1013, null));
		}
		if (action == 1014) {
			Game.closeDialog();
		}
		if (action == 1015) {
			isTraining = false;
			Game.closeDialog();
			Sprites.getInstance().show();
		}
		// Switches between follow mode 1 and free mode 0. Free mode shows the back command on the
		// right softkey.
		if (action == 1016) {
			if (Camera.mode == 1) {
				Camera.mode = 0;
				rightCommand = cameraCommand;
			} else {
				Camera.mode = 1;
				rightCommand = null;
			}
		}
		if (action == 1017) {
			Game.inputDialog.setup("Background id", new MenuItem("", this, 1018, null), new MenuItem("", this, 1019, null), 0);
			Game.inputDialog.show();
			if (Game.isTouch && Graphics.inputMode > 1) {
				Game.inputDialog.textField.focus();
			}
		}
		// Non-numeric text makes Integer.parseInt throw NumberFormatException before the dialog
		// closes.
		if (action == 1018) {
			Config.setBackground(Integer.parseInt(Game.inputDialog.textField.getText()));
			Game.closeDialog();
		}
		if (action == 1019) {
			Game.closeDialog();
		}
		// Actions 2000 to 2005 put the next part from each list on the own fighter and wrap the
		// index. A head clears the mask, and a mask clears the head.
		if (action == 2000) {
			ActorList.fighters[myIndex].head = Fighter.headParts[Fighter.headIndex];
			ActorList.fighters[myIndex].mask = -1;
			if (++Fighter.headIndex > Fighter.headParts.length - 1) {
				Fighter.headIndex = 0;
			}
		}
		if (action == 2001) {
			ActorList.fighters[myIndex].body = Fighter.bodyParts[Fighter.bodyIndex];
			if (++Fighter.bodyIndex > Fighter.bodyParts.length - 1) {
				Fighter.bodyIndex = 0;
			}
		}
		if (action == 2002) {
			ActorList.fighters[myIndex].leg = Fighter.legParts[Fighter.legIndex];
			if (++Fighter.legIndex > Fighter.legParts.length - 1) {
				Fighter.legIndex = 0;
			}
		}
		if (action == 2003) {
			ActorList.fighters[myIndex].mask = Fighter.maskParts[Fighter.maskIndex];
			ActorList.fighters[myIndex].head = -1;
			if (++Fighter.maskIndex > Fighter.maskParts.length - 1) {
				Fighter.maskIndex = 0;
			}
		}
		if (action == 2004) {
			ActorList.fighters[myIndex].wing = Fighter.wingParts[Fighter.wingIndex];
			if (++Fighter.wingIndex > Fighter.wingParts.length - 1) {
				Fighter.wingIndex = 0;
			}
		}
		if (action == 2005) {
			ActorList.fighters[myIndex].gunId = Fighter.gunParts[Fighter.gunIndex];
			if (++Fighter.gunIndex > Fighter.gunParts.length - 1) {
				Fighter.gunIndex = 0;
			}
		}
		// Restarts training: clears NPCs, reloads the map, shows a wait message and asks the
		// server to restart.
		if (action == 999) {
			clearNpcs();
			map.load(MainMenu.mapId);
			Game.showWaiting(ItemData.pleaseWait());
			PacketSender.getInstance().restartTraining();
		}
		// Marks training done, returns to Sprites and frees the battle resources and NPCs.
		if (action == 1000) {
			RoomState.getInstance().reset();
			MyMidlet.trainingDone = true;
			Game.closeDialog();
			Sprites.getInstance().show();
			releaseResources();
			clearNpcs();
		}
		// Lists opponents that have another user id, a user id of at least -1000000, status 0, are
		// connected, are alive and are on another team. Choosing one triggers action 15001.
		if (action == 15000) {
			ItemList targets = new ItemList("");
			for (int i = 0; i < ActorList.fighters.length; i++) {
				if (ActorList.fighters[i] != null) {
					Fighter source = (Fighter) data;
					if (ActorList.fighters[i].userId != source.userId && ActorList.fighters[i].userId >= -1000000 && ActorList.fighters[i].status == 0
							&& !ActorList.fighters[i].disconnected && ActorList.fighters[i].hp > 0 && ActorList.fighters[i].team != source.team) {
						targets.addElement(new MenuItem(ActorList.fighters[i].name, Game.battleScreen, 15001, ActorList.fighters[i]));
					}
				}
			}
			Game.popupMenu.show(targets);
		}
		if (action == 15001) {
			Fighter target;
			int index = ActorList.indexOf((target = (Fighter) data).userId);
			// Sends action 0 with the target's fighter index. Actions 15003 (which skips -1),
			// 15004 and 15005 send 1, 2 and 3 the same way.
			PacketSender.getInstance().sendAction((byte) 0, (byte) index);
			GameState.close();
		}
		// Lists living fighters of other users on other teams whose status is not 2. Choosing one
		// triggers action 15003.
		if (action == 15002) {
			ItemList targets = new ItemList("");
			for (int i = 0; i < ActorList.fighters.length; i++) {
				if (ActorList.fighters[i] != null) {
					Fighter source = (Fighter) data;
					if (ActorList.fighters[i].userId != source.userId && ActorList.fighters[i].hp > 0 && ActorList.fighters[i].team != source.team
							&& ActorList.fighters[i].status != 2) {
						targets.addElement(new MenuItem(ActorList.fighters[i].name, Game.battleScreen, 15003, ActorList.fighters[i]));
					}
				}
			}
			Game.popupMenu.show(targets);
		}
		if (action == 15003) {
			Fighter target;
			int index;
			if ((index = ActorList.indexOf((target = (Fighter) data).userId)) != -1) {
				PacketSender.getInstance().sendAction((byte) 1, (byte) index);
			}
			GameState.close();
		}
		if (action == 15004) {
			Fighter target;
			int index = ActorList.indexOf((target = (Fighter) data).userId);
			PacketSender.getInstance().sendAction((byte) 2, (byte) index);
			GameState.close();
		}
		if (action == 15005) {
			Fighter target;
			int index = ActorList.indexOf((target = (Fighter) data).userId);
			PacketSender.getInstance().sendAction((byte) 3, (byte) index);
			GameState.close();
		}
	}

	public static void resume() {
	}

	/**
	 * True only after the map, actors and items have all been flagged as loaded.
	 */
	public static boolean allReady() {
		if (mapLoaded && actorsLoaded && itemsLoaded) {
			return true;
		}
		return false;
	}

	/**
	 * Wraps the room and owner in an invite. Yes triggers action 12002, which answers 1, and no
	 * triggers 12003, which answers 2; both close the dialog.
	 */
	public static void showInvite(String text, int roomId, int ownerId) {
		ChatMessage2 invite;
		(invite = new ChatMessage2()).ownerId = ownerId;
		invite.roomId = roomId;
		Game.showConfirm(text, new MenuItem(ItemData.yes(), 12002, invite), new MenuItem(ItemData.no(), 12003, invite));
	}

	/**
	 * Ignored while a flash is running. It centres the flash on the first time bomb with the id,
	 * or on (0, 0) if none matches, and paint then grows the flash each frame.
	 */
	public final void activateSuperPower(int bombId) {
		if (!this.superPower) {
			this.superPower = true;
			this.flashRadius = 0;
			this.flashSpeed = 0;
			int bombX = 0;
			int bombY = 0;
			for (int i = 0; i < timeBombs.size(); i++) {
				Effect bomb;
				if ((bomb = (Effect) timeBombs.elementAt(i)).id == bombId) {
					bombX = bomb.x;
					bombY = bomb.y;
					break;
				}
			}
			new StringBuffer("ACTIVE SUPER POWER x= ").append(bombX).append(" y= ").append(bombY);
			Debug.log();
			this.flashX = bombX;
			this.flashY = bombY;
		}
	}

	/**
	 * Sets every static field back to null, false or zero. This includes resultText set to null
	 * and focusButton set to 0.
	 */
	public static void clears() {
		instance = null;
		shakeCtrl = false;
		shakeFlagA = false;
		shakeFlagB = false;
		shakeFlagC = false;
		shakeFlagD = false;
		shakeFlagE = false;
		entities = null;
		shakeY = 0;
		shakeX = 0;
		shakeCX = 0;
		shakeCY = 0;
		shakeDX = 0;
		shakeDY = 0;
		shakeEX = 0;
		shakeEY = 0;
		logoImage = null;
		box0Image = null;
		box1Image = null;
		chatImage = null;
		focusImage = null;
		zoom1Image = null;
		iconImage = null;
		wind0Image = null;
		wind2Image = null;
		moveImage = null;
		shotImage = null;
		functionImage = null;
		listImage = null;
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
		daythungImage = null;
		iconMenuImage = null;
		damageImage = null;
		winImage = null;
		loseImage = null;
		drawImage = null;
		flImage = null;
		shadeImage = null;
		expImage = null;
		smallImages = null;
		turnImage = null;
		waterImage = null;
		waterSurfaceImage = null;
		waterSurface = null;
		timeBombs = null;
		buttonPositions = null;
		mapLoaded = false;
		actorsLoaded = false;
		itemsLoaded = false;
		focusButton = 0;
		map = null;
		actors = null;
		camera = null;
		effects = null;
		explosions = null;
		manager = null;
		pool = null;
		windX = 0;
		windY = 0;
		isTraining = false;
		tick = 0;
		angleImage = null;
		hp0Image = null;
		hp1Image = null;
		lineColor2Start = null;
		lineColor2Middle = null;
		lineColor2End = null;
		lineColor0Start = null;
		lineColor0Middle = null;
		lineColor0End = null;
		lineColor1Start = null;
		lineColor1Middle = null;
		lineColor1End = null;
		lineBackStart = null;
		lineBackMiddle = null;
		lineBackEnd = null;
		hp2Image = null;
		ended = false;
		resultText = null;
		selectedItem = 0;
		myIndex = 0;
		chatList = null;
		chatTimer = 0;
		chatDuration = 0;
		showNames = false;
		waterLevel = 0;
		targetWaterLevel = 0;
		waterStep = 0;
		blinded = false;
		turnOrder = null;
		turnTimes = null;
		backgroundLayer = null;
		foregroundLayer = null;
		slotItems = null;
		slotCount = 0;
		slotsVisible = false;
		slotKeys = null;
		windAngle = 0;
		windPower = 0;
		spareBytes = null;
		spareValue = 0;
		spareCount = 0;
		spareIndex = 0;
		spareX = 0;
		spareY = 0;
		spareWidth = 0;
		spareHeight = 0;
		spareByte = 0;
		spareFlag = false;
		buttonImage = null;
		buttonFocusImage = null;
		showChat = false;
	}
}
