/*
 * Runs the in-match screen: it holds the match images, manager objects and HUD state in static
 * fields, and turns each frame's tick, paint and input into game updates and network messages.
 * init resets the effect flags and water, loads images and builds fresh map-object, camera, turn
 * and actor managers. enter then resets every actor's pose, aim and counters and starts a fly-in
 * that lifts the turn actor, which tick lowers again. tick advances water, panels, banners, chat,
 * camera, actors and effects. render paints map layers under Camera.apply, then resets the
 * translation for the screen HUD. handleInput runs ordered checks that mostly return once a key or
 * pointer flag is used; button command ids return through onCommand, and releaseImages,
 * clearSpawned and clears tear state down between matches.
 */
package game3;

import game3.coreLG.MyMidlet;
import game3.coreLG.Game;

import javax.microedition.lcdui.Image;

/**
 * Buttons built with this screen as listener send their command ids to onCommand, so the screen is
 * both the painter and the command handler for its own controls.
 */
public final class GameState2 extends AbstractScreen implements ActionListener {

	/**
	 * Set by every constructor call to the newest screen and cleared by clears, so it points at
	 * the screen built last.
	 */
	public static GameState2 instance;
	private static boolean flashActive;
	/**
	 * The burst flags quakeShort, quakeLong, pulseRed, pulseBlue and pulseGreen are polled in
	 * render, not tick. Each spawns Hit effects every other painted frame around its own center
	 * until effectTick reaches its end count.
	 */
	public static boolean quakeShort;
	public static boolean quakeLong;
	public static boolean pulseRed;
	public static boolean pulseBlue;
	public static boolean pulseGreen;
	public static Sprite[] effectSprites;
	/**
	 * Shared by every burst flag in render; each burst resets it to 0 when it ends.
	 */
	private int effectTick = 0;
	/**
	 * Center of the quake bursts; effectX/effectY, effectX2/effectY2 and effectX3/effectY3 are the
	 * centers of the red, blue and green pulses.
	 */
	public static int shakeY;
	public static int shakeX;
	public static int effectX;
	public static int effectY;
	public static int effectX2;
	public static int effectY2;
	public static int effectX3;
	public static int effectY3;
	public static Image logoImage;
	private static Image boxBackImage;
	public static Image boxFrontImage;
	public static Image chatImage;
	public static Image focusImage;
	public static Image zoomImage1;
	private static Image iconImage;
	private static Image wind0Image;
	private static Image wind2Image;
	public static Image moveImage;
	public static Image shotImage;
	public static Image functionImage;
	public static Image listImage;
	private static Image barImage;
	public static Image zoomImage2;
	public static Image zoomImage3;
	private static Image angle0Image;
	private static Image angle1Image;
	private static Image skillImage;
	private static Image skill2Image;
	private static Image skipImage;
	private static Image wind3Image;
	private static Image btnMenuImage;
	public static Image daythungImage;
	public static Image menuIconImage;
	private static Image damageImage;
	private static Image wImage;
	private static Image lImage;
	private static Image dImage;
	private static Image flImage;
	public static Image tileImage;
	private static Image expImage;
	/**
	 * Four images loaded together; render blinks the move-target marker between the first two
	 * using targetBlink parity.
	 */
	public static Image[] smallImages;
	private static Image turnImage;
	private static Image nuocImage;
	private static Image matNuocImage;
	/**
	 * Built in loadImages from matNuocImage with 24 by 24 frames; drawWater alternates its frames
	 * 0 and 1 for the water surface.
	 */
	private static WaterTile waterTile;
	/**
	 * Holds Marker objects: addEffect appends, removeEffect flags one as exploded, and
	 * activateSuperPower looks one up by id to center its flash.
	 */
	public static ItemList timeBombs;
	/**
	 * Screen positions of the focus highlight, indexed by menuState. render only reads an entry
	 * for states its named branches do not handle, so the empty arrays at the end are never read.
	 */
	public static int[][] slotPositions;
	public static boolean readyA;
	public static boolean readyB;
	public static boolean readyC;
	private int focusTimer;
	/**
	 * -1 means no focus highlight. handleInput sets 1 for chat, 3 for the menu, 8 for skip, 9 for
	 * skill, 12 and 13 for the angle buttons, 14 and 15 for the drag handles and 16 for the aim
	 * grip. tick sets it back to -1 after about eleven ticks unless it is 4.
	 */
	public static int menuState;
	public static MapData mapData;
	public static Game2 vehicleManager;
	public static Camera cameraControl;
	public static GameObjects gameObjects;
	public static ItemList exsList;
	public static HudLayer effectManager;
	public static TurnManager turnManager;
	/**
	 * Raw wind vector; setWindVector derives windDirection and windStrength from it, which are
	 * what the dial paints.
	 */
	public static int windX;
	private static int windY;
	public static boolean inTraining;
	public static int frameCounter;
	private static Image angleImage;
	public static Image lineHp0Image;
	public static Image lineHp1Image;
	public static Image lineColor20Image;
	public static Image lineColor21Image;
	public static Image lineColor22Image;
	public static Image lineColor00Image;
	public static Image lineColor01Image;
	public static Image lineColor02Image;
	private static Image lineColor10Image;
	private static Image lineColor11Image;
	private static Image lineColor12Image;
	public static Image lineBack0Image;
	public static Image lineBack1Image;
	public static Image lineBack2Image;
	public static Image lineHp2Image;
	public static boolean spareB;
	/**
	 * expChange, rankChange and rewardChange come from showResult and are printed with a leading
	 * "+" when zero or positive in the result box.
	 */
	private short expChange;
	private short rankChange;
	private int rewardChange;
	private int bannerOffset;
	/**
	 * Empty during play. A non-empty value switches tick to banner animation, render to the result
	 * overlay and touch input to the continue button only. showResult sets it to the win, lose or
	 * tie string.
	 */
	public static String resultText;
	private boolean showingBanner;
	/**
	 * While true, handleInput treats the direction keys as navigation in a two-column item grid
	 * and swallows all other input.
	 */
	private boolean itemMenuOpen;
	/**
	 * Grid position in the item menu. On keypad devices -1 means focus sits above the grid, and
	 * render then draws the focus image at the menu top.
	 */
	public static int menuIndex;
	/**
	 * Index of the local player's actor in Game2.actors; compared with actor.index to decide whose
	 * controls, aim and visibility apply.
	 */
	public static byte playerIndex;
	public static ItemList chatList;
	/**
	 * Ticks left before updateChat drops the oldest chat line; 0 means idle until addChatLine
	 * starts it again.
	 */
	private static int messageTimer;
	private static int messageDuration;
	private Button cameraButton;
	private Button continueButton;
	/**
	 * True from enter until the turn actor has landed; while true, tick returns early and skips
	 * actors, effects, chat and the turn manager.
	 */
	public boolean flyingIn;
	public ItemList airPlaneList;
	private int landingY;
	/**
	 * Counts ticks since init, stopping at 200.
	 */
	public int roundTicks;
	private int chatCooldown;
	/**
	 * Tells handleInput which drag handle the pointer grabbed, so the matching menuState (14 or
	 * 15) is kept for as long as the drag lasts.
	 */
	private boolean dragFirstHandle;
	private int lastPointerX;
	private int lastPointerY;
	private int dragCount;
	/**
	 * Ticks since the finger left the screen after a camera drag; once it passes 25, the camera
	 * refocuses on the turn actor.
	 */
	public int holdTicks;
	public static boolean showAim;
	/**
	 * menuOffset slides toward menuHeight while the item menu is open and back to 0 when closed,
	 * 10 pixels per tick; menuY is the menu's base position set by setMenuLayout.
	 */
	private int menuOffset;
	private int menuY;
	private int menuHeight;
	/**
	 * Offset of the wind arrow from the dial center, recomputed every tick from windDirection.
	 */
	private int windOffsetX;
	private int windOffsetY;
	private int targetBlink;
	/**
	 * Cycles 0 to 5, advancing every fourth frame; render adds it to the x of the turn icon beside
	 * the first scoreboard row.
	 */
	private int turnBlink;
	public String nameText;
	/**
	 * panelX runs from -82 (hidden) to 0 (fully shown) at panelSpeed pixels per tick; panelTimer
	 * counts how long it stays at 0.
	 */
	private int panelSpeed;
	public boolean showPanel;
	private int panelX;
	private int panelY;
	private int panelTimer;
	/**
	 * waterLevel is the painted surface y, waterTarget the level it eases toward, and -1000 in
	 * waterTarget means no water at all.
	 */
	private static short waterLevel;
	public static short waterTarget;
	private static short waterDelta;
	/**
	 * True while the local player's actor is invisible; render then whites out the map and paints
	 * only that actor.
	 */
	public static boolean hidden;
	/**
	 * Parallel arrays for the scoreboard: playerScores[i] is the score shown for the actor whose
	 * id is playerIds[i].
	 */
	public static int[] playerIds;
	public static int[] playerScores;
	public static Bubble bgPanelA;
	public static Bubble bgPanelB;
	/**
	 * Indices into Actor.itemSlots of the occupied slots, in slot order, built by refreshSlots; an
	 * entry becomes -1 once that item is used by touch.
	 */
	private static int[] equippedSlots;
	private static int equippedCount;
	public static boolean slotsShown;
	/**
	 * Key captions drawn under each quick slot on keypad devices; the first five match keys 1, 3,
	 * 7, 9 and 11 that handleInput reads for slots 0 to 4.
	 */
	private static String[] slotLabels;
	/**
	 * State of the expanding white flash started by activateSuperPower and advanced inside render.
	 */
	private int superRadius;
	private int superX;
	private int superY;
	private int superGrowth;
	/**
	 * Wind in the form the HUD shows: an angle from Debug.atan2 and a length from Debug.sqrt, both
	 * set only by setWindVector and clears.
	 */
	public static int windDirection;
	public static int windStrength;
	private int windPulse;
	private boolean windPulseDown;
	/**
	 * Short text drawResult prints at the top left until pendingTicks runs out.
	 */
	private String pendingText;
	private int pendingTicks;
	/**
	 * bannerY is the y of the result banner image; it rises toward bannerLimit once bannerTick
	 * passes 10.
	 */
	private int bannerAngle;
	private int bannerY;
	private int bannerLimit;
	private int bannerTick;
	/**
	 * Icon ids of items awarded in the result box; starts as an empty array so its length is
	 * always readable.
	 */
	private short[] resultItems;
	private TutorialPanel tutorialPanel;
	public static byte[] byteBuffer;
	public static int spareF;
	public static int spareG;
	public static int spareH;
	public static int spareI;
	public static int spareJ;
	public static int spareK;
	public static int spareL;
	public static byte spareByte;
	public static boolean spareFlag;
	public static Image btnlImage;
	public static Image btnlfImage;
	public static boolean showNotice;
	private boolean superPowerActive;

	static {
		// Runs once when the class loads: registers it with Static under a fixed id, then loads
		// the always-needed images and defaults.
		Static.regClass(46);
		cinitclone();
	}

	/**
	 * Loads the images kept for the whole session and sets the static defaults. clears nulls
	 * these, so this must run again before the screen is reused; render and tick dereference
	 * resultText and chatList.
	 */
	public static void cinitclone() {
		timeBombs = new ItemList("time bomb");
		menuState = -1;
		chatImage = Game.loadImage("/gui/chat.png");
		logoImage = Game.loadImage("/gui/logoGame.png");
		boxBackImage = Game.loadImage("/gui2/box0.png");
		boxFrontImage = Game.loadImage("/gui2/box1.png");
		focusImage = Game.loadImage("/gui2/focus.png");
		lineColor20Image = Game.loadImage("/gui2/lineColor20.png");
		lineColor21Image = Game.loadImage("/gui2/lineColor21.png");
		lineColor22Image = Game.loadImage("/gui2/lineColor22.png");
		lineColor00Image = Game.loadImage("/gui2/lineColor00.png");
		lineColor01Image = Game.loadImage("/gui2/lineColor01.png");
		lineColor02Image = Game.loadImage("/gui2/lineColor02.png");
		lineColor10Image = Game.loadImage("/gui2/lineColor10.png");
		lineColor11Image = Game.loadImage("/gui2/lineColor11.png");
		lineColor12Image = Game.loadImage("/gui2/lineColor12.png");
		lineBack0Image = Game.loadImage("/gui2/lineBack0.png");
		lineBack1Image = Game.loadImage("/gui2/lineBack1.png");
		lineBack2Image = Game.loadImage("/gui2/lineBack2.png");
		frameCounter = 0;
		spareB = false;
		resultText = "";
		chatList = new ItemList("chatList");
		messageDuration = 140;
		slotLabels = new String[]{"1", "3", "7", "9", "#", "", "", "", "", ""};
		byteBuffer = new byte[8];
		btnlImage = Game.loadImage("/gui2/btnl2.png");
		btnlfImage = Game.loadImage("/gui2/btnlf2.png");
	}

	/**
	 * Loads match images lazily: each image loads only while its field is null, so calling it on
	 * every init costs nothing for images still held. Touch devices get move, shot and function
	 * buttons, keypad devices the menu button. The flash and damage images are skipped in
	 * low-detail mode.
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
		} else if (btnMenuImage == null) {
			btnMenuImage = Game.loadImage("/gui2/btnMenu.png");
		}

		if (zoomImage1 == null) {
			zoomImage1 = Game.loadImage("/gui2/zoom1.png");
		}

		if (zoomImage2 == null) {
			zoomImage2 = Game.loadImage("/gui2/zoom2.png");
		}

		if (zoomImage3 == null) {
			zoomImage3 = Game.loadImage("/gui2/zoom3.png");
		}

		if (iconImage == null) {
			iconImage = Game.loadImage("/gui/icon.png");
		}

		if (angleImage == null) {
			angleImage = Game.loadImage("/gui/angle.png");
		}

		if (lineHp0Image == null) {
			lineHp0Image = Game.loadImage("/gui2/lineHP0.png");
		}

		if (lineHp1Image == null) {
			lineHp1Image = Game.loadImage("/gui2/lineHP1.png");
		}

		if (lineHp2Image == null) {
			lineHp2Image = Game.loadImage("/gui2/lineHP2.png");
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

		if (menuIconImage == null) {
			menuIconImage = Game.loadImage("/iconmenu.png");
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

		if (wImage == null) {
			wImage = Game.loadImage("/gui2/w.png");
		}

		if (lImage == null) {
			lImage = Game.loadImage("/gui2/l.png");
		}

		if (dImage == null) {
			dImage = Game.loadImage("/gui2/d.png");
		}

		if (turnImage == null) {
			turnImage = Game.loadImage("/gui2/turn.png");
		}

		if (nuocImage == null) {
			nuocImage = Game.loadImage("/gui2/nuoc.png");
		}

		if (matNuocImage == null) {
			matNuocImage = Game.loadImage("/gui2/matnuoc.png");
		}

		// Must follow the matNuocImage load just above, because the tile is cut from that image.
		if (waterTile == null) {
			waterTile = new WaterTile(matNuocImage, 24, 24);
		}

		if (!Background.lowDetail) {
			if (flImage == null) {
				flImage = Game.loadImage("/gui2/fl.png");
			}

			if (damageImage == null) {
				damageImage = Game.loadImage("/gui2/damage.png");
			}
		}

		// File names are built from i + 1135, so the four loads read Small1135.png to
		// Small1138.png.
		if (smallImages == null) {
			smallImages = new Image[4];

			for (int i = 0; i < 4; ++i) {
				smallImages[i] = Game.loadImage(new StringBuffer("/gui2/Small").append(i + 1135).append(".png").toString());
			}
		}

	}

	/**
	 * Drops the match images so loadImages reloads them next match, empties the plane, object and
	 * weapon lists and the item caches, and clears the Hit effect images. The touch buttons, list,
	 * menu icon and small images are not cleared and stay loaded. The System.gc call is only a
	 * request to the VM.
	 */
	public final void releaseImages() {
		this.airPlaneList.removeAllElements();
		nuocImage = null;
		matNuocImage = null;
		waterTile = null;
		zoomImage1 = null;
		zoomImage2 = null;
		zoomImage3 = null;
		iconImage = null;
		angleImage = null;
		lineHp0Image = null;
		lineHp1Image = null;
		lineHp2Image = null;
		barImage = null;
		angle0Image = null;
		angle1Image = null;
		skillImage = null;
		skill2Image = null;
		skipImage = null;
		btnMenuImage = null;
		daythungImage = null;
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
		bgPanelA = null;
		bgPanelB = null;
		if (gameObjects != null) {
			gameObjects.items.removeAllElements();
		}

		if (WeaponData.loaded != null) {
			WeaponData.loaded.removeAllElements();
		}

		ItemCheck.clearCache();
		Inventory.clear();
		Hit.effectImage0 = null;
		Hit.effectImage1 = null;
		Hit.effectImage2 = null;
		Hit.effectImage3 = null;
		Hit.effectImage4 = null;
		Hit.effectImage5 = null;
		Hit.effectImage6 = null;
		Hit.effectImage7 = null;
		Hit.effectImage8 = null;
		Hit.effectImage9 = null;
		Hit.effectImage10 = null;
		Hit.effectImage12 = null;
		Hit.effectImage13 = null;
		Hit.effectImage14 = null;
		Hit.effectImage15 = null;
		Hit.effectImage16 = null;
		Hit.effectImage17 = null;
		Hit.effectImage18 = null;
		Hit.effectImage19 = null;
		Hit.effectImage20 = null;
		Hit.effectImage21 = null;
		Hit.effectImage22 = null;
		System.gc();
	}

	/**
	 * Drops the manager references created by init; effectManager and mapData are left in place.
	 */
	public static void clearManagers() {
		if (vehicleManager != null) {
			vehicleManager = null;
		}

		if (cameraControl != null) {
			cameraControl = null;
		}

		if (gameObjects != null) {
			gameObjects = null;
		}

		if (exsList != null) {
			exsList = null;
		}

		if (turnManager != null) {
			turnManager = null;
		}

	}

	/**
	 * Empties every actor slot from index 8 upward and leaves the first eight untouched. For
	 * Effect actors it also detaches the frame image first, so the image is not held through the
	 * frame set.
	 */
	public static void clearSpawned() {
		for (int i = 8; i < Game2.actors.length; ++i) {
			if (Game2.actors[i] != null && Game2.actors[i] instanceof Effect) {
				Effect effect;
				(effect = (Effect) Game2.actors[i]).frameSet.image = null;
				effect.frameSet = null;
			}

			Game2.actors[i] = null;
		}

	}

	/**
	 * Registers itself as instance and builds the two buttons it reuses: a close button with
	 * command 1016, which onCommand uses as the right soft key in manual camera mode, and the
	 * continue button with 1999, which leaves the result screen.
	 */
	public GameState2() {
		new ItemList("vGift");
		this.bannerOffset = -100;
		this.airPlaneList = new ItemList("air plane");
		this.chatCooldown = 0;
		this.nameText = "";
		this.panelSpeed = 10;
		this.panelX = -82;
		this.panelY = 50;
		this.pendingText = "";
		this.resultItems = new short[0];
		instance = this;
		this.cameraButton = new Button(Strings.close(), this, 1016, null);
		this.continueButton = new Button(Strings.ok(), this, 1999, null);
		this.continueButton.x = Game.halfWidth - 38;
	}

	/**
	 * Prepares a new match. It resets per-match flags, water and fly-in state, loads images, lays
	 * out the focus positions for the current screen size and creates new managers. It then starts
	 * the turn manager in the given mode and sets up both teams' actors. enter must run afterwards
	 * to pose actors and start the fly-in.
	 */
	public final void init(byte mode, short[] team1Indices, short[] team1Data1, short[] team1Data2, short[] team2Indices, short[] team2Data1, int windSettings) {
		slotsShown = false;
		this.effectTick = 0;
		flashActive = false;
		quakeShort = false;
		quakeLong = false;
		pulseRed = false;
		pulseBlue = false;
		pulseGreen = false;
		// Sets the no-water sentinel, so tick and drawWater leave water off until a target
		// arrives; the level starts at the map bottom so water rises from there.
		waterTarget = -1000;
		waterLevel = (short) MapData.mapHeight;
		this.roundTicks = 0;
		this.airPlaneList.removeAllElements();
		loadImages();
		int[] buttonXs = new int[]{Game.halfWidth - 30, Game.halfWidth, Game.halfWidth + 30};
		this.flyingIn = true;
		this.setMenuLayout();
		// Indexed by menuState; for example menuState 1 (chat) highlights near the top-right
		// corner at width-14, y 10, and 3 (menu) near the top left at 13, 9.
		slotPositions = new int[][]{
				{AbstractScreen.width - 58, 12},
				{AbstractScreen.width - 14, 10},
				{AbstractScreen.width - 16, 12},
				{13, 9},
				{AbstractScreen.width - 19, AbstractScreen.height - 17},
				{17, AbstractScreen.height - 17},
				{49, AbstractScreen.height - 17},
				{AbstractScreen.width - 58, 12},
				{AbstractScreen.width - 20, AbstractScreen.height - 53},
				{AbstractScreen.width - 50, AbstractScreen.height - 40},
				{AbstractScreen.width - 17, 12},
				{29, 130},
				new int[0],
				new int[0],
				new int[0],
				new int[0],
				new int[0]
		};
		Debug.log();
		spareB = false;
		this.showingBanner = false;
		resultText = "";
		vehicleManager = new Game2();
		Game2.reset();
		Actor.replayMode = false;
		gameObjects = new GameObjects();
		exsList = new ItemList("exs");
		effectManager = new HudLayer();
		timeBombs = new ItemList("timeBombs");
		turnManager = new TurnManager();
		cameraControl = new Camera();
		turnManager.start(mode);
		vehicleManager.setup(team1Indices, team1Data1, team1Data2, team2Indices, team2Data1);
		Debug.log();
		hidden = false;
		Debug.log();
		// Sets ItemCheck.capacity to 200 for the new match.
		ItemCheck.capacity = 200;
	}

	/**
	 * Reads one frame of input in a fixed order. The order is item quick bar, chat key, touch aim
	 * and handle drags, angle, skip and skill buttons, menu and chat taps, manual camera, result
	 * keys, item grid, soft keys, then Game2 input and touch camera panning. Handlers clear the
	 * flags they use, so later checks in the same frame do not react twice, and many return at
	 * once.
	 */
	public final void handleInput() {
		// Keypad keys 1, 3, 7, 9 and 11 use quick slots 0 to 4, each only when that many slots
		// exist and the slot still holds an item.
		if (slotsShown && equippedCount != 0) {
			if (!Game.isTouch) {
				if (Game.keyPressed[1]) {
					if (equippedSlots[0] != -1) {
						Network.getInstance().useItem((byte) equippedSlots[0]);
					}

					Game.keyPressed[1] = false;
				}

				if (equippedCount > 1 && Game.keyPressed[3]) {
					if (equippedSlots[1] != -1) {
						Network.getInstance().useItem((byte) equippedSlots[1]);
					}

					Game.keyPressed[3] = false;
				}

				if (equippedCount > 2 && Game.keyPressed[7]) {
					if (equippedSlots[2] != -1) {
						Network.getInstance().useItem((byte) equippedSlots[2]);
					}

					Game.keyPressed[7] = false;
				}

				if (equippedCount > 3 && Game.keyPressed[9]) {
					if (equippedSlots[3] != -1) {
						Network.getInstance().useItem((byte) equippedSlots[3]);
					}

					Game.keyPressed[9] = false;
				}

				if (equippedCount > 4 && Game.keyPressed[11]) {
					if (equippedSlots[4] != -1) {
						Network.getInstance().useItem((byte) equippedSlots[4]);
					}

					Game.keyPressed[11] = false;
				}
			}

			if (Game.pointerReleased) {
				for (int i = 0; i < equippedCount; ++i) {
					int slotX;
					// Slot i is a 20 by 20 box at startX + i*30, 70 pixels above the bottom. For a
					// 240-wide screen and 3 slots, startX = (240 - 80) >> 1 = 80, giving boxes at
					// 80, 110 and 140. Tapping one uses its item, marks it -1 and hides the bar.
					if (equippedSlots[i] != -1 && Game.isPointerIn((slotX = Game.screenWidth - (equippedCount * 20 + (equippedCount - 1) * 10) >> 1) + i * 30,
							Game.screenHeight - 70, 20, 20)) {
						if (equippedSlots[i] != -1) {
							Network.getInstance().useItem((byte) equippedSlots[i]);
						}

						equippedSlots[i] = -1;
						Game.pointerReleased = false;
						slotsShown = false;
						break;
					}
				}
			}
		}

		// The chat key opens a chat dialog only when no dialog is up, but the key is cleared and
		// input ends for this frame either way.
		if (Game.keyPressed[10]) {
			if (Game.currentDialog == null) {
				(Game.inputDialog = new Request()).setup("Chat", new Button(Strings.ok(), this, 1, null), new Button(Strings.close(), this, 2, null), 0);
				Game.inputDialog.show();
				if (Game.isTouch && Graphics.scaleFactor > 1) {
					Game.inputDialog.textField.openKeyboard();
				}

				menuState = 1;
			}

			Game.keyPressed[10] = false;
			return;
		}

		if (Game.isTouch) {
			// While the result is shown, touch input only handles the continue button, and only
			// after training success; everything else is ignored.
			if (!resultText.equals("") && resultText != null) {
				if (MyMidlet.trainingSuccess && this.continueButton != null && this.continueButton.isPressed()) {
					this.continueButton.perform();
				}

				return;
			}

			// The dialog's text field flags a submit; the flag is cleared before sending so a
			// message goes out once.
			if (Game.inputDialog.textField.submitted) {
				Game.inputDialog.textField.submitted = false;
				this.sendChatMessage();
			}

			// With no finger down in aim mode, the aim point rests 30 pixels in front of the turn
			// actor: to the left when direction is 0, to the right otherwise, at the actor's y.
			if (!Game.pointerDown && Actor.aimMode) {
				Actor.aimX = Game2.turnActor().x + (Game2.turnActor().direction == 0 ? -30 : 30);
				Actor.aimY = Game2.turnActor().y;
			}

			// Lifting the finger ends any handle drag; in aim mode it also calls releaseAim and
			// returns the aim point to its resting spot.
			if (Game.pointerReleased) {
				Game2.localActor().dragging = false;
				if (Actor.aimMode) {
					Game2.localActor().aiming = false;
					Game2.localActor().releaseAim();
					Actor.aimX = Game2.turnActor().x + (Game2.turnActor().direction == 0 ? -30 : 30);
					Actor.aimY = Game2.turnActor().y;
					Actor.aimHeld = false;
					menuState = -1;
				}
			}

			// Drags only apply while a finger is down, the camera is not in manual mode 0, it is
			// this player's turn and a local actor exists.
			if (Game.pointerDown && Camera.mode != 0 && Game2.isMyTurn() && Game2.localActor() != null) {
				if (Actor.aimMode) {
					// While the grip is held, the aim point follows the finger in map coordinates:
					// the screen position plus the camera offset.
					if (Actor.aimHeld) {
						Actor.aimX = Game.pointerX + Camera.x;
						Actor.aimY = Game.pointerY + Camera.y;
						Game2.localActor().moveAim();
					} else {
						Actor.aimX = Game2.turnActor().x + (Game2.turnActor().direction == 0 ? -30 : 30);
						Actor.aimY = Game2.turnActor().y;
						Actor.aimHeld = false;
						Game2.turnActor().dragging = false;
						Game2.turnActor().state = 2;
					}

					// The grip is a 25 by 25 box beside the actor: 42 pixels to the left when
					// direction is 0, 18 to the right otherwise, from 15 above its y. Touching it
					// holds the aim and sets focus state 16.
					if (Game.isPointerIn(Game2.turnActor().x - Camera.x + (Game2.turnActor().direction == 0 ? -42 : 18),
							Game2.turnActor().y - 15 - Camera.y, 25, 25)) {
						Actor.aimHeld = true;
						Game2.turnActor().dragging = true;
						this.dragFirstHandle = true;
						menuState = 16;
					}
				} else {
					// Outside aim mode there are two 15 by 15 handles at the actor's handle
					// offsets. If both boxes contain the pointer, the second check runs last and
					// leaves dragFirstHandle false.
					if (Game.isPointerIn(Game2.localActor().x + Game2.localActor().handle1X - 7 - Camera.x,
							Game2.localActor().y - Game2.localActor().handle1Y - 18 - Camera.y, 15, 15)) {
						menuState = 14;
						Game2.localActor().dragging = true;
						this.dragFirstHandle = true;
					}

					if (Game.isPointerIn(Game2.localActor().x + Game2.localActor().handle2X - 7 - Camera.x,
							Game2.localActor().y - Game2.localActor().handle2Y - 18 - Camera.y, 15, 15)) {
						menuState = 15;
						Game2.localActor().dragging = true;
						this.dragFirstHandle = false;
					}
				}

				// During a drag the focus state is set again each frame so the highlight stays on
				// the grabbed handle, and the return keeps the camera from panning under the
				// finger.
				if (Game2.localActor().dragging) {
					if (this.dragFirstHandle) {
						menuState = 14;
					} else {
						menuState = 15;
					}

					Game2.localActor().dragHandle();
					return;
				}
			}
		}

		// The two 33 by 33 angle buttons sit at halfWidth-30 and halfWidth+30, 46 pixels above the
		// bottom, and only work for the local player's turn actor outside state 8. Facing
		// direction 0 uses angles up to 89; facing the other way mirrors them from 90 to 180.
		if (Game.pointerClicked && Game2.isMyTurn()) {
			Actor actor = Game2.turnActor();
			if (playerIndex == actor.index && actor.state != 8) {
				if (Game.isPointerIn(Game.halfWidth - 30, Game.screenHeight - 46, 33, 33)) {
					menuState = 12;
					Game.pointerClicked = false;
					Game.pointerDown = false;
					if (actor.direction == 0) {
						// angleStep changes only when the angle was not clamped. For example,
						// direction 0 at 89: angle goes to 90, is clamped back to 89, and
						// angleStep stays the same.
						++actor.angle;
						if (actor.angle > 89) {
							actor.angle = 89;
						} else {
							++actor.angleStep;
						}
					} else {
						--actor.angle;
						if (actor.angle < 90) {
							actor.angle = 90;
						} else {
							--actor.angleStep;
						}
					}

					actor.updateAim();
				}

				if (Game.isPointerIn(Game.halfWidth + 30, Game.screenHeight - 46, 33, 33)) {
					menuState = 13;
					Game.pointerClicked = false;
					Game.pointerDown = false;
					if (actor.direction == 0) {
						--actor.angle;
						// The lower limit comes from Actor.minAngles for the gun type, mirrored to
						// 180 minus that value when facing the other way.
						if (actor.angle < Actor.minAngles[actor.gunType]) {
							actor.angle = Actor.minAngles[actor.gunType];
						} else {
							--actor.angleStep;
						}
					} else {
						++actor.angle;
						if (actor.angle > 180 - Actor.minAngles[actor.gunType]) {
							actor.angle = 180 - Actor.minAngles[actor.gunType];
						} else {
							++actor.angleStep;
						}
					}

					actor.updateAim();
				}
			}

			// Skip and skill button positions depend on aim mode and match the spots render draws
			// them at; a tap inside the box is consumed even when skipping is not allowed.
			int skipX;
			int skipY;
			if (Actor.aimMode) {
				skipX = AbstractScreen.width - 25;
				skipY = AbstractScreen.height - 42;
			} else {
				skipX = AbstractScreen.width - 30;
				skipY = AbstractScreen.height - 63;
			}

			if (Game.isPointerIn(skipX, skipY, 21, 21)) {
				Game.pointerClicked = false;
				// Skipping needs this player's turn, no training, no active map object, canSkip on
				// the turn actor and both power values at zero. Performing the button sends
				// command 1004 to onCommand, which calls turnManager.skip.
				if (Game2.isMyTurn() && !inTraining && !GameObjects.active && Game2.turnActor().canSkip
						&& Game2.localActor().power == 0.0F && Game2.localActor().power2 == 0.0F) {
					new Button(Strings.skipTurn(), this, 1004, null).perform();
					menuState = 8;
					Game.pointerClicked = false;
					Game.pointerDown = false;
					return;
				}
			}

			if (Game2.isMyTurn() && !inTraining) {
				int skillX;
				int skillY;
				if (Actor.aimMode) {
					skillX = AbstractScreen.width - 50;
					skillY = AbstractScreen.height - 40;
				} else {
					skillX = AbstractScreen.width - 60;
					skillY = AbstractScreen.height - 50;
				}

				if (Game.isPointerIn(skillX, skillY, 21, 21)) {
					Game.pointerClicked = false;
					new StringBuffer("trong khu vuc nay isUseItme=").append(Game2.localActor().skillUsed);
					Debug.log();
					// The skill needs the skill ready and unused and both powers at zero; command
					// 1002 sends the use and marks the skill spent.
					if (Game2.localActor().skillReady && !Game2.localActor().skillUsed && Game2.localActor().power == 0.0F
							&& Game2.localActor().power2 == 0.0F) {
						new Button(Strings.skill(), this, 1002, null).perform();
						menuState = 9;
						Game.pointerClicked = false;
						Game.pointerDown = false;
						return;
					}
				}
			}
		}

		if (Game.pointerReleased) {
			// A release in the 26 by 66 strip at the top left opens the game menu unless it is
			// already showing; a release in the 35 by 20 box at the top right opens chat.
			if (Game.isPointerIn(0, 0, 26, 66) && !Game.gameMenu.isShowing) {
				openMenu();
				menuState = 3;
				Game.pointerClicked = false;
				Game.pointerDown = false;
				return;
			}

			if (Game.isPointerIn(AbstractScreen.width - 35, 0, 35, 20)) {
				if (Game.currentDialog == null) {
					(Game.inputDialog = new Request()).setup("Chat", new Button(Strings.ok(), this, 1, null), new Button(Strings.close(), this, 2, null), 0);
					Game.inputDialog.show();
					if (Game.isTouch && Graphics.scaleFactor > 1) {
						Game.inputDialog.textField.openKeyboard();
					}

					menuState = 1;
				}

				Game.pointerReleased = false;
				return;
			}
		}

		// Mode 0 is the manual camera: the direction keys pan 20 pixels a frame, and keys 5, 12 or
		// 13 refocus on the first active map object, or on the turn actor when there is none. The
		// method then returns, so nothing else reacts in this mode.
		if (Camera.mode == 0) {
			if (Game.keyHeld[2]) {
				Camera.dy = -20;
			}

			if (Game.keyHeld[8]) {
				Camera.dy = 20;
			}

			if (Game.keyHeld[4]) {
				Camera.dx = -20;
			}

			if (Game.keyHeld[6]) {
				Camera.dx = 20;
			}

			if (Game.keyPressed[5] || Game.keyPressed[12] || Game.keyPressed[13]) {
				if (GameObjects.active && gameObjects.items.size() > 0) {
					cameraControl.focus((ItemCheck) gameObjects.items.elementAt(0));
				} else {
					cameraControl.focus(Game2.turnId);
				}

				AbstractScreen.clearKeys();
			}

			// Key 13 or a tap on the right soft key performs rightButton; in manual mode that is
			// the close button from command 1016, which switches the camera back.
			if (Game.keyPressed[13] || AbstractScreen.isTapped(Game.currentScreen.rightButton)) {
				Game.keyPressed[13] = false;
				AbstractScreen.focusIndex = -1;
				Game.pointerReleased = false;
				if (this.rightButton != null) {
					this.rightButton.perform();
				}
			}

			return;
		}

		// After training success, the confirm or soft keys leave the result screen the same way
		// the continue button does.
		if (MyMidlet.trainingSuccess && !resultText.equals("") && (Game.keyPressed[5] || Game.keyPressed[12] || Game.keyPressed[13])) {
			this.resetTraining();
			AbstractScreen.clearKeys();
			return;
		}

		// The item grid has two columns. Up and down step by 2, left and right by 1 and wrap
		// around. With 6 slots, pressing down from 3 gives 5, and down again gives 7, which is
		// clamped to 5.
		if (this.itemMenuOpen) {
			int length = Actor.itemSlots.length;
			if (Game.keyPressed[2]) {
				menuIndex -= 2;
				if (Game.isTouch) {
					// Touch devices stop at 0; keypad devices can move up to -1, the focus spot
					// above the grid.
					if (menuIndex < 0) {
						menuIndex = 0;
					}
				} else if (menuIndex < -1) {
					menuIndex = -1;
				}

				AbstractScreen.clearKeys();
			}

			if (Game.keyPressed[8]) {
				if (menuIndex == -1) {
					menuIndex = 0;
				} else if ((menuIndex += 2) > length - 1) {
					menuIndex = length - 1;
				}

				AbstractScreen.clearKeys();
			}

			if (Game.keyPressed[4]) {
				if (--menuIndex < 0) {
					menuIndex = length - 1;
				}

				AbstractScreen.clearKeys();
			}

			if (Game.keyPressed[6]) {
				if (++menuIndex > length - 1) {
					menuIndex = 0;
				}

				AbstractScreen.clearKeys();
			}

			if (Game.keyPressed[13]) {
				this.itemMenuOpen = false;
				menuIndex = 0;
				AbstractScreen.clearKeys();
			}

			return;
		}

		if (Game.keyPressed[12]) {
			openMenu();
			AbstractScreen.clearKeys();
			return;
		}

		// On this player's turn, key 13 opens a popup with Camera plus Skill and Skip when the
		// same conditions as the touch buttons allow them. On other turns it toggles the camera
		// straight away.
		if (Game.keyPressed[13]) {
			if (Game2.isMyTurn()) {
				ItemList menu;
				(menu = new ItemList("vMenu")).addElement(new Button("Camera", this, 1016, null));
				if (Game2.localActor().skillReady && !Game2.localActor().skillUsed && Game2.localActor().power == 0.0F
						&& Game2.localActor().power2 == 0.0F) {
					menu.addElement(new Button(Strings.skill(), this, 1002, null));
				}

				if (Game2.isMyTurn() && !inTraining && !GameObjects.active && Game2.turnActor().canSkip
						&& Game2.localActor().power == 0.0F && Game2.localActor().power2 == 0.0F) {
					menu.addElement(new Button(Strings.skipTurn(), this, 1004, null));
				}

				Game.popupMenu.show(menu);
			} else {
				this.onCommand(1016, null);
			}

			AbstractScreen.clearKeys();
		}

		Game2.handleInput();
		// States 4, 5 and 6 block touch camera panning; a drag or aim in progress also blocks it.
		if (menuState != 5 && menuState != 6 && menuState != 4) {
			if (Game.isTouch) {
				if (Game2.turnActor().dragging) {
					return;
				}

				if (Game2.turnActor().aiming) {
					return;
				}

				// A new press records the drag origin. While the finger stays down, the camera
				// moves opposite to the finger and switches to mode 9; for example, moving the
				// finger 10 pixels right subtracts 10 from Camera.dx.
				if (Game.pointerPressed) {
					Game.pointerPressed = false;
					this.dragCount = 0;
					this.lastPointerX = Game.pointerX;
					this.lastPointerY = Game.pointerY;
				}

				if (Game.pointerDown && Game2.turnActor() != null && !Game2.turnActor().aiming) {
					int deltaX = Game.pointerX - this.lastPointerX;
					int deltaY = Game.pointerY - this.lastPointerY;
					this.holdTicks = 0;
					Camera.mode = 9;
					this.lastPointerX = Game.pointerX;
					this.lastPointerY = Game.pointerY;
					++this.dragCount;
					Camera.dx -= deltaX;
					Camera.dy -= deltaY;
				}

				// After letting go in mode 9, holdTicks counts idle ticks; on the 26th the camera
				// returns to the turn actor.
				if (Camera.mode == 9 && !Game.pointerDown) {
					++this.holdTicks;
					if (this.holdTicks > 25) {
						this.holdTicks = 0;
						cameraControl.focus(Game2.turnId);
					}
				}

				// A tap while the turn actor is aiming picks a move target, only with move budget
				// left and the actor not disabled. The target is clamped to 10 from the map's side
				// edges, to 0 at the top and to 50 above the map bottom.
				if (Game2.turnActor().isAiming() && Game.pointerReleased && Game.pointerClicked) {
					if (Game2.isMyTurn() && Game2.turnActor().moved < Game2.turnActor().maxMove && !Game2.turnActor().disabled) {
						Game2.turnActor().targetX = Game.pointerX + Camera.x;
						Game2.turnActor().targetY = Game.pointerY + Camera.y;
						Game2.turnActor().targetVisible = true;
						Game2.turnActor().state = 1;
						Game2.turnActor().targetChosen = true;
						if (Game2.turnActor().targetX < 10) {
							Game2.turnActor().targetX = 10;
						}

						if (Game2.turnActor().targetX > MapData.mapWidth - 10) {
							Game2.turnActor().targetX = MapData.mapWidth - 10;
						}

						if (Game2.turnActor().targetY < 0) {
							Game2.turnActor().targetY = 0;
						}

						if (Game2.turnActor().targetY > MapData.mapHeight - 50) {
							Game2.turnActor().targetY = MapData.mapHeight - 50;
						}
					}

					Game.pointerReleased = false;
				}
			}
		}
	}

	/**
	 * Sends the dialog text unless it is empty, starts chatCooldown from the current message timer
	 * and closes the dialog. The exact text "dis" also closes the network connection.
	 */
	private void sendChatMessage() {
		String text;
		if (!(text = Game.inputDialog.textField.getText()).equals("")) {
			Network.getInstance().sendChat(text);
		}

		this.chatCooldown = messageTimer;
		if (text.equals("dis")) {
			Connection.getInstance().close();
		}

		Game.closeDialog();
	}

	/**
	 * Tiles the 33-pixel bar image across the screen bottom in map coordinates, using one more
	 * tile than fits. On a 240-wide screen that is 240/33 + 1 = 8 tiles, covering 264 pixels.
	 */
	private static void drawGround(Graphics g) {
		for (int i = 0; i < AbstractScreen.width / 33 + 1; ++i) {
			g.drawImage(barImage, Camera.x + i * 33, AbstractScreen.height - 17 + Camera.y, 0);
		}

	}

	/**
	 * Adds a marker and extends the turn wait so the new object is accounted for.
	 */
	public static void addEffect(Marker marker) {
		timeBombs.addElement(marker);
		bumpTurnTimer();
	}

	/**
	 * Flags the first marker with this id as exploded and cuts a hole at its position; the marker
	 * stays in the list. The turn timer is bumped only when no marker matched, because a match
	 * returns first.
	 */
	public static void removeEffect(int id) {
		for (int i = 0; i < timeBombs.size(); ++i) {
			Marker marker;
			if ((marker = (Marker) timeBombs.elementAt(i)).id == id) {
				marker.exploded = true;
				mapData.makeHole(marker.x, marker.y, (byte) 57);
				return;
			}
		}

		bumpTurnTimer();
	}

	/**
	 * Adds 2 to the turn time and starts a 20-step wait through Game's wait counters, refreshing
	 * the client only while the game screen is current.
	 */
	public static void bumpTurnTimer() {
		turnManager.turnTime += 2;
		Game.waitLimit = 20;
		Game.waitCount = 0;
		Game.isWaiting = true;
		if (Game.currentScreen == Game.gameScreen) {
			Client.refresh();
		}

	}

	/**
	 * Same as bumpTurnTimer but with a wait limit of 1000.
	 */
	public static void bumpTurnTimerLong() {
		turnManager.turnTime += 2;
		Game.waitLimit = 1000;
		Game.waitCount = 0;
		Game.isWaiting = true;
		if (Game.currentScreen == Game.gameScreen) {
			Client.refresh();
		}

	}

	/**
	 * Only after training success: stops settings, leaves the room, frees match images and spawned
	 * actors, and returns to the home screen.
	 */
	private void resetGame() {
		if (MyMidlet.trainingSuccess) {
			Settings.getInstance().stop();
			Network.getInstance().leaveRoom();
			this.releaseImages();
			clearSpawned();
			HomeScreen.getInstance().show();
		}

	}

	/**
	 * After training success it frees the match and goes home from training, or to the lobby
	 * otherwise, then stops the client. The actor reset loop below runs in every case.
	 */
	private void resetTraining() {
		if (MyMidlet.trainingSuccess) {
			this.releaseImages();
			clearSpawned();
			if (inTraining) {
				Settings.getInstance().stop();
				Network.getInstance().leaveRoom();
				inTraining = false;
				HomeScreen.getInstance().select(0, 0);
				HomeScreen.getInstance().show();
			} else {
				Game3.reset();
				Game.lobbyScreen.show();
			}

			Client.stop();
		}

		for (int i = 0; i < Game2.actors.length; ++i) {
			if (Game2.actors[i] != null) {
				Game2.actors[i].status = 0;
				Game2.actors[i].reset();
			}
		}

	}

	private static void openMenu() {
		Game.gameMenu.prepare();
		Game.gameMenu.show();
	}

	/**
	 * Advances one game frame. It runs panel, banner, plane and fly-in logic first, then effects,
	 * chat, camera, objects, client, actors, markers, hits and the turn manager. While flyingIn,
	 * the plane block returns early, so later updates wait until landing.
	 */
	public final void tick() {
		// The water closes a quarter of the gap each tick. From 400 toward 300: 375, 357, 343, and
		// so on. Rising from above, the shift leaves it up to 3 pixels short. From below, the
		// negative shift rounds toward minus infinity, so it keeps stepping by at least 1 until it
		// reaches the target.
		if (waterTarget != -1000 && waterLevel != waterTarget) {
			waterDelta = (short) (waterLevel - waterTarget);
			waterLevel -= waterDelta >> 2;
		}

		// the name panel slides in, stays a while, then slides back out
		if (this.showPanel) {
			this.panelX += this.panelSpeed;
			// Starting at -82 with speed 10, the panel reaches 0 on the ninth tick and stays for
			// 51 ticks. Sliding out, it keeps moving while at or above -82, so it stops at -90.
			if (this.panelX >= 0) {
				this.panelX = 0;
				++this.panelTimer;
				if (this.panelTimer > 50) {
					this.showPanel = false;
					this.panelTimer = 0;
				}
			}
		} else if (this.panelX >= -82) {
			this.panelX -= this.panelSpeed;
		}

		Background.update();
		Background.animate();
		if (Game.frameCount % 4 == 0) {
			++this.turnBlink;
			if (this.turnBlink > 5) {
				this.turnBlink = 0;
			}
		}

		// A chosen target stays visible for 8 ticks, with targetBlink giving render its blink
		// phase, then hides; its movement flag is cleared while shown.
		if (Game2.turnActor() != null && Game2.turnActor().targetVisible) {
			Game2.turnActor().targetMoving = false;
			++this.targetBlink;
			if (this.targetBlink > 7) {
				this.targetBlink = 0;
				Game2.turnActor().targetVisible = false;
			}
		}

		if (this.roundTicks < 200) {
			++this.roundTicks;
		}

		// After 10 ticks the banner rises 4 pixels a tick while above bannerLimit. For example,
		// from 160 with limit 110 it takes 13 steps and stops at 108; drawResult shows the stats
		// once bannerY is at or above the limit.
		if (!resultText.equals("") && resultText != null) {
			this.bannerAngle += 2;
			if (this.bannerAngle > 360) {
				this.bannerAngle = 0;
			}

			++this.bannerTick;
			if (this.bannerTick > 10) {
				this.bannerTick = 11;
				if (this.bannerY > this.bannerLimit) {
					this.bannerY -= 4;
				}
			}
		}

		if (bgPanelA != null) {
			bgPanelA.update();
		}

		if (bgPanelB != null) {
			bgPanelB.update();
		}

		if (this.airPlaneList != null && this.airPlaneList.size() > 0) {
			for (int i = 0; i < this.airPlaneList.size(); ++i) {
				Floater plane;
				(plane = (Floater) this.airPlaneList.elementAt(i)).update();
				// Only the first plane is updated during the fly-in, because the block returns.
				// enter lifts the actor 108 pixels; moving 5 a tick, it takes 21 ticks to get
				// within 5 of landingY, and the 22nd snaps it down and ends the fly-in.
				if (this.flyingIn) {
					Game2.followTurnActor();
					if (Game2.turnActor().y + 5 < this.landingY) {
						Game2.turnActor().y += 5;
					} else {
						Game2.turnActor().state = 0;
						Game2.turnActor().updateAim();
						Game2.turnActor().y = this.landingY;
						this.flyingIn = false;
					}

					Game2.turnActor().groundY = Game2.turnActor().y;
					Game2.turnActor().targetY = Game2.turnActor().y;
					cameraControl.update();
					return;
				}

				// A plane is dropped once it is 100 pixels left of the camera's left edge.
				if (plane.x < Camera.x - 100) {
					this.airPlaneList.removeElement(plane);
				}
			}
		}

		EffectManager.update();
		// Any focus highlight other than state 4 fades after about eleven ticks by returning
		// menuState to -1.
		if (menuState != -1 && menuState != 4) {
			++this.focusTimer;
			if (this.focusTimer > 10) {
				this.focusTimer = 0;
				menuState = -1;
			}
		}

		this.windOffsetX = 12 * Debug.cos(windDirection) >> 10;
		this.windOffsetY = 12 * Debug.sin(windDirection) >> 10;
		// The item menu slides open and shut 10 pixels per tick and snaps to menuHeight or 0 on
		// its last step.
		if (this.itemMenuOpen) {
			if (this.menuOffset + 10 < this.menuHeight) {
				this.menuOffset += 10;
			} else {
				this.menuOffset = this.menuHeight;
			}
		} else if (this.menuOffset - 10 > 0) {
			this.menuOffset -= 10;
		} else {
			this.menuOffset = 0;
		}

		if (inTraining) {
			this.tutorialPanel.update();
		}

		if (this.chatCooldown > 0) {
			--this.chatCooldown;
		}

		updateChat();
		cameraControl.update();
		gameObjects.update();
		Client.update();
		if (!this.flyingIn) {
			Game2 manager;
			// The supply icon bobs while supplyTimer counts down. supplyBob advances on even
			// frames and wraps from 6 back to 0, so it takes the values 0 to 5.
			if ((manager = vehicleManager).supplyTimer > 0 && !Game.gameScreen.flyingIn) {
				--manager.supplyTimer;
				if (Game.frameCount % 2 == 0 && ++Game2.supplyBob > 5) {
					Game2.supplyBob = 0;
				}
			}

			byte count = 0;
			boolean anyMoving = false;

			// Updates each actor and copies radar-flagged ones into Game2's flagged arrays, where
			// count is how many were written this tick. An actor moving in state 5 does not count
			// as moving.
			for (int i = 0; i < Game2.actors.length; ++i) {
				if (Game2.actors[i] != null) {
					Game2.actors[i].update();
					if (Game2.actors[i].showOnRadar) {
						Game2.flaggedIds[count] = i;
						Game2.flaggedX[count] = Game2.actors[i].x;
						Game2.flaggedY[count] = Game2.actors[i].y;
						++count;
					}

					if (Game2.actors[i].moving && Game2.actors[i].state != 5) {
						anyMoving = true;
					}
				}
			}

			// On even frames bounceTick runs 1 to 10 and resets. bounceOffset rises while the tick
			// is 5 or less and falls after, giving a shared up-and-down bob.
			if (Game.frameCount % 2 == 0) {
				if (++Game2.bounceTick == 10) {
					Game2.bounceOffset = 0;
					Game2.bounceTick = 0;
				}

				if (Game2.bounceTick <= 5) {
					++Game2.bounceOffset;
				} else {
					--Game2.bounceOffset;
				}
			}

			// Once a shot's result is awaited and nothing moves, the shot is reported done and the
			// fire flags cleared. Outside training, the match result is also sent for the current
			// match id.
			if (GameObjects.waitingResult && !anyMoving) {
				Network.getInstance().sendShotDone();
				Actor.shotInFlight = false;
				Game2.localActor().fired = false;
				GameObjects.waitingResult = false;
				if (!inTraining) {
					Network.getInstance().sendMatchResult(MapData.matchId);
				}
			}
		}

		effectManager.update();

		for (int i = 0; i < timeBombs.size(); ++i) {
			Marker marker;
			if ((marker = (Marker) timeBombs.elementAt(i)) != null) {
				marker.update();
			}
		}

		for (int i = 0; i < exsList.size(); ++i) {
			((Hit) exsList.elementAt(i)).update();
		}

		turnManager.update();
		if (++frameCounter > 10000) {
			frameCounter = 0;
		}

		// bannerOffset counts down one per tick from the value showResult gave it; below 50 it is
		// parked at mid-screen minus 15 and the countdown stops.
		if (this.showingBanner) {
			--this.bannerOffset;
			if (this.bannerOffset < 50) {
				this.showingBanner = false;
				this.bannerOffset = AbstractScreen.height / 2 - 15;
			}
		}

	}

	/**
	 * Paints water only when a target is set: a two-frame surface tile 12 pixels above waterLevel,
	 * then body tiles every 24 pixels down to the map bottom. Columns and rows left of or above
	 * the camera, by more than a tile, are skipped.
	 */
	private static void drawWater(Graphics g) {
		if (waterTarget != -1000) {
			for (int x = 0; x < MapData.mapWidth; x += 24) {
				if (x > Camera.x - 24 && x < Camera.x + MapData.mapWidth) {
					waterTile.paint(Game.frameCount % 4 > 1 ? 0 : 1, x, waterLevel - 12, 0, 0, g, false);

					for (int y = waterLevel + 12; y < MapData.mapHeight; y += 24) {
						if (y > Camera.y - 24 && y < Camera.y + MapData.mapHeight) {
							g.drawImage(nuocImage, x, y, 0);
						}
					}
				}
			}
		}
	}

	public final void showCombatText(int amount, int userId) {
		// Nothing is shown when the user id is not in the actor table.
		int index = Game2.indexOf(userId);
		if (Game2.actors != null && index != -1 && Game2.actors[index] != null) {
			// Positive amounts get a "+" prefix; zero and negative amounts print as they are, so
			// -5 reads " -5" followed by the points suffix.
			if (amount > 0) {
				addChatLine(userId, new StringBuffer(" +").append(amount).append(Strings.pointsSuffix()).toString());
				return;
			}

			addChatLine(userId, new StringBuffer(" ").append(amount).append(Strings.pointsSuffix()).toString());
		}

	}

	/**
	 * Switches to the result state. It sets the banner path, clears chat, stores the deltas and
	 * stops the turn manager. It then picks the win, lose or tie text from outcome: 2 is a tie, 1
	 * a win, anything else a loss. In a training run that has not succeeded yet, it also leaves
	 * the room and shows an alert.
	 */
	public final void showResult(byte outcome, short expChange, int rewardChange, short rankChange, short[] resultItems) {
		slotsShown = false;
		this.bannerY = Game.halfHeight;
		this.bannerLimit = Game.halfHeight - 50;
		// The banner stops 50 pixels above center, or 60 on screens under 200 tall, and 10 higher
		// still when there are items to list under the stats.
		if (Game.screenHeight < 200) {
			this.bannerLimit = Game.halfHeight - 60;
		}

		if (resultItems.length > 0) {
			this.bannerLimit -= 10;
		}

		this.bannerTick = 0;
		chatList.removeAllElements();
		this.expChange = expChange;
		this.rewardChange = rewardChange;
		this.rankChange = rankChange;
		this.resultItems = resultItems;
		this.bannerOffset = AbstractScreen.height / 2;
		this.showingBanner = true;
		turnManager.stop();
		if (outcome == 2) {
			resultText = Strings.tie();
			Game2.endRound();
		} else if (Game2.actors[playerIndex] != null) {
			boolean won;
			if (outcome == 1) {
				resultText = Strings.win();
				if (Game2.actors[playerIndex].isWinner) {
					won = true;
				} else {
					won = false;
				}
			} else {
				resultText = Strings.lose();
				if (Game2.actors[playerIndex].isWinner) {
					won = false;
				} else {
					won = true;
				}
			}

			// For outcome 1, won equals the actor's isWinner, so the check holds and
			// Game2.setResult receives isWinner. For a loss, won is the opposite of isWinner, so
			// the check fails and setResult is not called.
			if (won == Game2.actors[playerIndex].isWinner) {
				Game2.setResult(won);
			}
		}

		if (!Game.isTouch) {
			this.continueButton.focused = true;
		}

		// tutorialPanel is created in enter, so showResult depends on enter having run.
		this.tutorialPanel.finished = true;
		// In a training run not yet passed, a win offers command 1000, which marks training passed
		// and goes home. A loss offers 999, which reloads the map and asks the server to restart.
		if (!MyMidlet.trainingSuccess) {
			if (resultText.equals(Strings.win())) {
				Network.getInstance().leaveRoom();
				Game.showAlert("Xin chúc mừng, bạn đã hoàn thành phần chơi luyện tập",
						new Button(Strings.ok(), this, 1000, null));
			} else {
				Network.getInstance().leaveRoom();
				Game.showAlert("Bạn phải chiến thắng đối thủ mới có thể đi tiếp, vui lòng chơi lại",
						new Button(Strings.ok(), this, 999, null));
			}

			AbstractScreen.clearKeys();
		}

	}

	/**
	 * Returns seven fixed offsets around (x, y) as {xs, ys}. Index 0 is 85 above; indices 1 to 3
	 * are 70 above at +30, -30 and 0; index 4 is 35 above; indices 5 and 6 are at y, 10 to the
	 * right and left. For (100, 200), point 0 is (100, 115).
	 */
	public static int[][] buildTrajectory(int x, int y, int type) {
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
	 * 1 makes the actor visible, any other value hides it; when it is the local player, hidden
	 * follows so render whites out the map.
	 */
	public static void setVisible(byte index, byte visible) {
		if (visible == 1) {
			Game2.actors[index].invisible = false;
			if (index == playerIndex) {
				hidden = false;
			}
		} else {
			Game2.actors[index].invisible = true;
			new StringBuffer(String.valueOf(Game2.actors[index].name)).append(" CAN NOT SEE");
			Debug.log();
			if (index == playerIndex) {
				hidden = true;
			}
		}

		bumpTurnTimer();
	}

	/**
	 * Clears the actor's busy flag and brings the camera to it. markDoneHide does the same for the
	 * hiding flag.
	 */
	public static void markDone(byte index) {
		Game2.actors[index].busy = false;
		cameraControl.focus(index);
		bumpTurnTimer();
	}

	public static void markDoneHide(byte index) {
		Game2.actors[index].hiding = false;
		cameraControl.focus(index);
		bumpTurnTimer();
	}

	/**
	 * The only one of these server handlers that ignores an index with no actor.
	 */
	public static void setEnabled(byte index, byte enabled) {
		if (Game2.actors[index] == null) {
			return;
		}

		if (enabled == 1) {
			Game2.actors[index].disabled = false;
		} else {
			Game2.actors[index].disabled = true;
		}

		bumpTurnTimer();
	}

	public static void markFlagged(byte index) {
		Game2.actors[index].flagged = true;
		bumpTurnTimer();
	}

	/**
	 * Counts occupied item slots, then records their indices in order. For slots [A, null, B,
	 * null], the count is 2 and equippedSlots becomes {0, 2}. The second loop returns as soon as
	 * every counted slot is placed.
	 */
	public static void refreshSlots() {
		equippedCount = 0;

		for (int i = 0; i < Actor.itemSlots.length; ++i) {
			if (Actor.itemSlots[i] != null) {
				++equippedCount;
			}
		}

		equippedSlots = new int[equippedCount];
		int filled = 0;

		for (int i = 0; i < Actor.itemSlots.length; ++i) {
			if (Actor.itemSlots[i] != null) {
				equippedSlots[filled] = i;
				++filled;
				if (filled == equippedCount) {
					return;
				}
			}
		}

		for (int i = filled; i < equippedCount; ++i) {
			equippedSlots[filled] = -1;
		}

	}

	/**
	 * Paints the quick bar using the same layout as the touch hit boxes in handleInput. Type 5
	 * items are drawn over the box image inside a 20 by 20 clip, which is then reset. On keypad
	 * devices a key caption box is added under each slot.
	 */
	private static void drawSlots(Graphics g) {
		if (!slotsShown) {
			return;
		}

		if (equippedCount == 0) {
			return;
		}

		for (int i = 0; i < equippedCount; ++i) {
			if (equippedSlots[i] != -1) {
				int startX = Game.screenWidth - (equippedCount * 20 + (equippedCount - 1) * 10) >> 1;
				if (Actor.itemSlots[equippedSlots[i]].item.type == 5) {
					g.setClip(startX + i * 30, Game.screenHeight - 70, 20, 20);
					g.drawImage(boxBackImage, startX + i * 30, Game.screenHeight - 70, 0);
					Renderer.drawIcon(g, Actor.itemSlots[equippedSlots[i]].item.iconId, startX + i * 30 + 20,
							Game.screenHeight - 70 + 10, 0, 10, true);
					g.setClip(0, 0, AbstractScreen.width, AbstractScreen.height);
				} else {
					Renderer.drawIcon(g, Actor.itemSlots[equippedSlots[i]].item.iconId, startX + i * 30,
							Game.screenHeight - 70, 0, 0, true);
				}

				if (!Game.isTouch) {
					g.setColor(16744448);
					g.fillRect(startX + i * 30 + 1, Game.screenHeight - 70 + 23, 18, 12);
					Fonts.plain.draw(g, slotLabels[i], startX + i * 30 + 10, Game.screenHeight - 70 + 24, 2);
				}
			}
		}
	}

	/**
	 * Paints one frame. Map-space layers are drawn under Camera.apply: the map, planes, actor
	 * bodies, info and aim, controls, effects, the target, markers, the super flash, hits, bursts,
	 * the damage frame, water, the wind dial and the power bars. The translation is then zeroed
	 * for the screen HUD: the buttons, result overlay, name panel, scoreboard, notices, quick bar,
	 * chat, focus highlight and soft keys. Nothing past the background is drawn until a turn actor
	 * exists.
	 */
	public final void render(Graphics g) {
		Background.paintBack(g);
		if (Game2.turnActor() == null) {
			return;
		}

		if (bgPanelA != null) {
			bgPanelA.paint(g);
		}

		if (!Game.gameMenu.isShowing) {
			Game.paintBackground(g);
		}

		EffectManager.paintBack(g);
		Camera.apply(g);
		if (this.superPowerActive) {
			// While the super flash runs, the whole map shakes: +3 pixels on every third frame, -3
			// on the rest.
			g.translate(Game.frameCount % 3 == 0 ? 3 : -3, 0);
		}

		MapData.paint(g);
		// Covers the visible area in white, in map coordinates; the loops below then skip every
		// actor but the local player.
		if (hidden) {
			g.setColor(16777215);
			g.fillRect(Camera.x, Camera.y, AbstractScreen.width, AbstractScreen.height);
		}

		if (this.airPlaneList != null && this.airPlaneList.size() > 0) {
			for (int i = 0; i < this.airPlaneList.size(); ++i) {
				Floater plane;
				(plane = (Floater) this.airPlaneList.elementAt(i)).paint(g);
			}
		}

		Game2 manager = vehicleManager;

		// Actors are culled unless they lie within 75 pixels of the screen's horizontal span.
		for (int i = 0; i < Game2.actors.length; ++i) {
			if (Game2.actors[i] != null && Game2.actors[i].x + 75 > Camera.x
					&& Game2.actors[i].x - 75 < Camera.x + AbstractScreen.width && (!hidden || i == playerIndex)) {
				Game2.actors[i].paintBody(g);
			}
		}

		for (int i = 0; i < Game2.actors.length; ++i) {
			if (Game2.actors[i] != null) {
				if (Game2.actors[i].x + 75 > Camera.x && Game2.actors[i].x - 75 < Camera.x + AbstractScreen.width) {
					if (hidden) {
						if (i == playerIndex) {
							Game2.actors[i].paintInfo(g);
							if (showAim) {
								Game2.actors[i].paintAim(g, Game2.actors[i].x - 17, Game2.actors[i].y - 67);
							}
						}
					} else {
						Game2.actors[i].paintInfo(g);
						if (showAim) {
							Game2.actors[i].paintAim(g, Game2.actors[i].x - 17, Game2.actors[i].y - 67);
						}
					}
				}

				// The supply icon floats 80 pixels above the turn actor, bobbing by supplyBob,
				// while the supply timer runs and the fly-in is over.
				if (Game2.actors[i].index == Game2.turnId && !Game.gameScreen.flyingIn && manager.supplyTimer > 0) {
					g.drawImage(menuIconImage, Game2.actors[i].x, Game2.actors[i].y - 80 + Game2.supplyBob, 3);
				}
			}
		}

		for (int i = 0; i < Game2.actors.length; ++i) {
			if (Game2.actors[i] != null) {
				if (Game2.isMyTurn() && playerIndex == Game2.actors[i].index && Game2.actors[i].state != 8) {
					Game2.actors[i].paintControls(g);
				}
			}
		}

		// Clouds are left out of this pass.
		for (int i = 0; i < Game.effects.size(); ++i) {
			Drawable effect;
			if (!((effect = (Drawable) Game.effects.elementAt(i)) instanceof Cloud)) {
				((Drawable) Game.effects.elementAt(i)).paint(g);
			}
		}

		if (Game2.isMyTurn() && Game2.turnActor().targetVisible) {
			g.drawImage(smallImages[this.targetBlink % 2], Game2.turnActor().targetX, Game2.turnActor().targetY, 3);
		}

		for (int i = 0; i < timeBombs.size(); ++i) {
			Marker marker;
			if ((marker = (Marker) timeBombs.elementAt(i)) != null) {
				// The marker sprite holds two 28 by 15 frames stacked vertically, with frame 0 on
				// every third frame. The countdown shows on 4 of every 10 frames. The progress
				// bar's inner 18 pixels scale with progress out of 100, so progress 50 fills 9
				// pixels.
				int frame = Game.frameCount % 3 == 0 ? 0 : 1;
				g.drawRegion(Marker.image, 0, frame * 15, 28, 15, 0, marker.x, marker.y, 33);
				if (Game.frameCount % 10 > 5) {
					Fonts.small.draw(g, new StringBuffer(String.valueOf(marker.countdown)).toString(), marker.x - 18,
							marker.y - 10, 1, Fonts.smallBorder);
				}

				if (marker.progress != 0) {
					if (Game.frameCount % 10 > 5) {
						Renderer.drawIcon(g, 1698, marker.x, marker.y + 27, 0, 3, false);
					} else {
						Renderer.drawIcon(g, 1699, marker.x, marker.y + 27, 0, 3, false);
					}

					g.setColor(16777215);
					g.fillRect(marker.x - 10, marker.y + 10, 20, 5);
					g.setColor(16711680);
					g.fillRect(marker.x - 9, marker.y + 11, 18, 3);
					g.setColor(16777215);
					int fill = 18 * marker.progress / 100;
					g.fillRect(marker.x - 9, marker.y + 11, fill, 3);
				}
			}
		}

		EffectManager.paintFront(g);

		for (int i = 0; i < Game2.actors.length; ++i) {
			if (Game2.actors[i] != null && Game2.actors[i].disabled) {
				g.drawImage(Hit.disabledIcon, Game2.actors[i].x, Game2.actors[i].y - 12, 3);
			}
		}

		effectManager.paint(g);
		gameObjects.paint(g);
		if (this.superPowerActive) {
			// a white flash grows from the bomb until it covers the map
			++this.superGrowth;
			if (this.superRadius >= 0) {
				this.superRadius += this.superGrowth;
			}

			if (this.superRadius < 0) {
				--this.superRadius;
				if (this.superRadius == -20) {
					this.superPowerActive = false;
					this.superRadius = 0;
					this.superGrowth = 0;
					Client.stop();
				}
			} else if (this.superX - this.superRadius <= 0 && this.superRadius >= MapData.mapWidth || this.superRadius <= 0) {
				this.superRadius = -1;
			} else {
				g.setColor(16777215);
				if (!Background.lowDetail && Client.deviceType != Client.lowEndDevice && Client.deviceType != Client.oldDevice) {
					g.fillArc(this.superX - this.superRadius, this.superY - this.superRadius, 2 * this.superRadius,
							2 * this.superRadius, 0, 360);
				} else {
					g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
				}
			}
		}

		// Painting the second panel changes the clip and translation, so both are restored before
		// the remaining map-space layers.
		if (bgPanelB != null) {
			bgPanelB.paint(g);
			g.setClip(0, 0, AbstractScreen.width, AbstractScreen.height);
			Camera.apply(g);
		}

		boolean mapChanged = MapData.changed;

		for (int i = 0; i < exsList.size(); ++i) {
			((Hit) exsList.elementAt(i)).paint(g);
		}

		Background.paintFront(g);
		// Each burst spawns a Hit on even values of effectTick. A short quake gives 5 hits within
		// ±20 pixels over 10 frames. A long quake gives 15 within ±50 over 30 frames and then
		// vibrates. Red lasts 30 frames; blue and green last 60.
		if (quakeShort) {
			++this.effectTick;
			if (this.effectTick % 2 == 0) {
				new Hit(shakeX + Debug.random(-20, 20), shakeY + Debug.random(-20, 20), (byte) 8);
			}

			if (this.effectTick == 10) {
				this.effectTick = 0;
				quakeShort = false;
			}
		}

		if (quakeLong) {
			++this.effectTick;
			if (this.effectTick % 2 == 0) {
				new Hit(shakeX + Debug.random(-50, 50), shakeY + Debug.random(-50, 50), (byte) 8);
			}

			if (this.effectTick == 30) {
				this.effectTick = 0;
				quakeLong = false;
				Client.vibrate();
			}
		}

		if (pulseRed) {
			++this.effectTick;
			if (this.effectTick % 2 == 0) {
				new Hit(effectX + Debug.random(-50, 50), effectY + Debug.random(-50, 50), (byte) 14);
			}

			if (this.effectTick == 30) {
				this.effectTick = 0;
				pulseRed = false;
			}
		}

		if (pulseBlue) {
			++this.effectTick;
			if (this.effectTick % 2 == 0) {
				new Hit(effectX2 + Debug.random(-50, 50), effectY2 + Debug.random(-50, 50), (byte) 0);
			}

			if (this.effectTick == 60) {
				this.effectTick = 0;
				pulseBlue = false;
			}
		}

		if (pulseGreen) {
			++this.effectTick;
			if (this.effectTick % 2 == 0) {
				new Hit(effectX3 + Debug.random(-50, 50), effectY3 + Debug.random(-50, 50), (byte) 15);
			}

			if (this.effectTick == 60) {
				this.effectTick = 0;
				pulseGreen = false;
			}
		}

		// On 3 of every 5 frames, while the camera shake type is 2 and the turn actor is in state
		// 8, the 50 by 256 damage strip is drawn in transformed copies along all four screen
		// edges. Extra copies go every 256 pixels for screens taller or wider than 256 and 512.
		if (Camera.shakeType == 2 && Game.frameCount % 5 > 1 && Game2.turnActor().state == 8 && !Background.lowDetail) {
			g.drawImage(damageImage, Camera.x, Camera.y, 0);
			g.drawRegion(damageImage, 0, 0, 50, 256, 3, Camera.x + Game.screenWidth - 50, Camera.y, 0);
			if (Game.screenHeight > 256) {
				g.drawImage(damageImage, Camera.x, Camera.y + 256, 0);
				g.drawRegion(damageImage, 0, 0, 50, 256, 3, Camera.x + Game.screenWidth - 50, Camera.y + 256, 0);
			}

			if (Game.screenHeight > 512) {
				g.drawImage(damageImage, Camera.x, Camera.y + 512, 0);
				g.drawRegion(damageImage, 0, 0, 50, 256, 3, Camera.x + Game.screenWidth - 50, Camera.y + 512, 0);
			}

			g.drawRegion(damageImage, 0, 0, 50, 256, 4, Camera.x, Camera.y, 0);
			g.drawRegion(damageImage, 0, 0, 50, 256, 6, Camera.x, Camera.y + Game.screenHeight - 50, 0);
			if (Game.screenWidth > 256) {
				g.drawRegion(damageImage, 0, 0, 50, 256, 4, Camera.x + 256, Camera.y, 0);
				g.drawRegion(damageImage, 0, 0, 50, 256, 6, Camera.x + 256, Camera.y + Game.screenHeight - 50, 0);
			}

			if (Game.screenWidth > 512) {
				g.drawRegion(damageImage, 0, 0, 50, 256, 4, Camera.x + 512, Camera.y, 0);
				g.drawRegion(damageImage, 0, 0, 50, 256, 6, Camera.x + 512, Camera.y + Game.screenHeight - 50, 0);
			}
		}

		drawWater(g);
		// On keypad devices, while this player's turn actor aims, one of two blinking hints shows
		// near the screen bottom, depending on whether a target has been chosen.
		if (!Game.popupMenu.isShowing && Game2.turnActor() != null && Game2.turnActor().isAiming() && Game2.isMyTurn() && !Game.isTouch) {
			if (Game2.turnActor().targetChosen) {
				if (Game.frameCount % 5 > 2) {
					Fonts.hintAlt.draw(g, "Bấm phím bắn để canh góc", Camera.x + Game.halfWidth,
							Camera.y + Game.screenHeight - 32, 2);
				}
			} else if (Game.frameCount % 5 > 2) {
				Fonts.hint.draw(g, "Chế độ nhắm bắn được kích hoạt", Camera.x + Game.halfWidth,
						Camera.y + Game.screenHeight - 32, 2);
			}
		}

		if (!inTraining) {
			turnManager.paint(g);
		}

		// The wind dial sits at the top center. The arrow is drawn only when strength is non-zero,
		// moved by the offsets tick computes, with strength printed to the left of the dial and
		// direction to the right.
		if ((resultText.equals("") || resultText == null) && wind0Image != null) {
			g.drawImage(wind0Image, Game.screenWidth / 2 + Camera.x, Camera.y + 19, 3);
			if (windStrength != 0) {
				g.drawImage(wind3Image, Game.screenWidth / 2 + Camera.x + this.windOffsetX,
						Camera.y + 21 + this.windOffsetY, 3);
			}

			if (!this.windPulseDown) {
				++this.windPulse;
			} else {
				--this.windPulse;
			}

			if (this.windPulse > 5) {
				this.windPulseDown = true;
			}

			if (this.windPulse < 0) {
				this.windPulseDown = false;
			}

			g.drawImage(wind2Image, Game.screenWidth / 2 + Camera.x, Camera.y + 21, 3);
			Fonts.plain.draw(g, new StringBuffer(String.valueOf(windStrength)).toString(),
					Game.screenWidth / 2 - 28 + Camera.x, Fonts.number.height() / 2 + Camera.y, 2);
			Fonts.accent.draw(g, new StringBuffer(String.valueOf(windDirection)).toString(),
					Game.screenWidth / 2 + 30 + Camera.x, Fonts.number.height() / 2 + Camera.y, 2);
		}

		vehicleManager.paint(g);
		if (!Game.popupMenu.isShowing && Game.currentDialog == null && !this.itemMenuOpen) {
			if (Camera.mode == 0 && !Game.isTouch && Game.frameCount % 10 > 3) {
				Fonts.small.draw(g, Strings.cameraHint(), Camera.x + AbstractScreen.width - 5, Camera.y + 6, 1);
			}
		}

		if ((resultText.equals("") || resultText == null) && Camera.mode != 0 && !Game.popupMenu.isShowing) {
			if (Game2.isMyTurn() && Game2.localActor() != null) {
				drawGround(g);
				float centerX;
				float barWidth;
				if (Game.isTouch) {
					// For a 320-wide touch screen, centerX is the camera x + 70 + 105 and each bar
					// is 75 long. For 240 on a keypad device, centerX is the camera x + 120 and
					// each bar is 45 long, never below 30.
					centerX = Camera.x + 70 + (AbstractScreen.width - 110 >> 1);
					barWidth = AbstractScreen.width - 170 >> 1;
				} else {
					centerX = Camera.x + (AbstractScreen.width >> 1);
					barWidth = AbstractScreen.width - 150 >> 1;
				}

				if (barWidth < 30.0F) {
					barWidth = 30.0F;
				}

				float barY = Camera.y + AbstractScreen.height - 25 + 5;
				float power = Game2.turnActor().power;
				int lastPower = (int) Game2.turnActor().lastPower;
				float moved = Game2.turnActor().moved;
				int barLength = (int) barWidth;
				drawHudPanel(lineBack0Image, lineBack1Image, lineBack2Image, centerX - 15.0F - barLength, barY + 8.0F,
						barLength, g);
				drawHudPanel(lineBack0Image, lineBack1Image, lineBack2Image, centerX + 15.0F, barY + 8.0F, barLength, g);
				// The left bar shows moves left and the right bar shows power out of 30. With a
				// bar of 45, maxMove 100 and 40 moved, the fill is 60 * 45 / 100 = 27 pixels;
				// power 15 fills 22.5.
				float moveLeft = (Game2.turnActor().maxMove - moved) * barLength / Game2.turnActor().maxMove;
				drawHudBar(lineColor00Image, lineColor01Image, lineColor02Image, centerX - 15.0F - barLength,
						barY + 8.0F, barLength, moveLeft, g);
				drawHudBar(lineColor10Image, lineColor11Image, lineColor12Image, centerX + 15.0F, barY + 8.0F,
						barLength, power * barLength / 30.0F, g);
				// A thin line marks the previous shot's power on the same 30-point scale as the
				// power bar.
				if (lastPower > 0) {
					g.setColor(16482175);
					g.drawLine(centerX + lastPower * barLength / 30 + 15.0F, barY + 8.0F,
							centerX + lastPower * barLength / 30 + 15.0F, barY + 7.0F + 8.0F, false);
				}

				// A second-shot bar is drawn over the same spot as the first power bar, with its
				// own previous-power mark.
				if (Game2.turnActor().hasSecondShot) {
					float barY2 = Camera.y + AbstractScreen.height - 25 + 5;
					float power2 = Game2.turnActor().power2;
					int lastPower2 = (int) Game2.turnActor().lastPower2;
					float moved2 = Game2.turnActor().moved;
					int barLength2 = (int) barWidth;
					drawHudBar(lineColor20Image, lineColor21Image, lineColor22Image, centerX + 15.0F, barY2 + 8.0F,
							barLength2, power2 * barLength2 / 30.0F, g);
					if (lastPower2 > 0) {
						g.setColor(5567682);
						g.drawLine(centerX + lastPower2 * barLength2 / 30 + 15.0F, barY2 + 8.0F,
								centerX + lastPower2 * barLength2 / 30 + 15.0F, barY2 + 7.0F + 8.0F, false);
					}
				}

				int angleY = Camera.y + AbstractScreen.height - 25 + 8;
				int angle = Game2.turnActor().angle;
				int angleX = (int) centerX;
				g.drawImage(angleImage, angleX, angleY + 3, 17);
				// Angles of 90 or more are shown mirrored, so 120 reads as 60 and both facings
				// show the same 0-to-90 range.
				Fonts.number.draw(g, new StringBuffer().append(angle >= 90 ? 180 - angle : angle).toString(), angleX,
						angleY + 4, 2);
			}

			// Resets to screen coordinates so the on-screen buttons stay put whatever the camera
			// does.
			g.translate(-g.getTranslateX(), -g.getTranslateY());
			if (!this.flyingIn) {
				if (Game.isTouch) {
					if (Game2.isMyTurn()) {
						g.drawImage(moveImage, 0, AbstractScreen.height, Debug.bottomLeft);
						if (!Actor.aimMode) {
							g.drawImage(shotImage, AbstractScreen.width, AbstractScreen.height, Debug.bottomRight);
						}

						// The pressed image is shown while the matching focus state is set, and
						// the second button reuses the same image through a transform.
						if (menuState == 12) {
							g.drawImage(angle1Image, Game.halfWidth - 30, AbstractScreen.height - 46, 0);
						} else {
							g.drawImage(angle0Image, Game.halfWidth - 30, AbstractScreen.height - 44, 0);
						}

						if (menuState == 13) {
							g.drawRegion(angle1Image, 0, 0, 33, 33, 3, Game.halfWidth + 30, AbstractScreen.height - 46, 0);
						} else {
							g.drawRegion(angle0Image, 0, 0, 33, 33, 3, Game.halfWidth + 30, AbstractScreen.height - 44, 0);
						}

						if (!inTraining) {
							if (Actor.aimMode) {
								g.drawImage(skipImage, AbstractScreen.width - 25, AbstractScreen.height - 42, 0);
								g.drawImage(skillImage, AbstractScreen.width - 50, AbstractScreen.height - 40, 0);
								if (Game2.turnActor().skillCharge == 100) {
									if (Game.frameCount % 10 > 2) {
										g.drawImage(skill2Image, AbstractScreen.width - 50, AbstractScreen.height - 40, 0);
									}
								} else {
									// The charge overlay is a 13-pixel-tall region cut in
									// proportion to skillCharge; charge 50 shows 6 pixels. A full
									// charge of 100 blinks the whole image instead.
									int fill = Game2.turnActor().skillCharge * 13 / 100;
									g.drawRegion(skill2Image, 0, 0, 21, fill, 0, AbstractScreen.width - 50,
											AbstractScreen.height - 40, 0);
								}
							} else {
								g.drawImage(skipImage, AbstractScreen.width - 30, AbstractScreen.height - 63, 0);
								g.drawImage(skillImage, AbstractScreen.width - 60, AbstractScreen.height - 50, 0);
								if (Game2.turnActor().skillCharge == 100) {
									if (Game.frameCount % 10 > 2) {
										g.drawImage(skill2Image, AbstractScreen.width - 60, AbstractScreen.height - 50, 0);
									}
								} else {
									int fill = Game2.turnActor().skillCharge * 13 / 100;
									g.drawRegion(skill2Image, 0, 0, 21, fill, 0, AbstractScreen.width - 60,
											AbstractScreen.height - 50, 0);
								}
							}
						}
					}

					// Outside training, or after passing it, the function and list buttons always
					// show. During training they appear only after tutorial step 6 and step 5.
					if (!inTraining || MyMidlet.trainingSuccess) {
						g.drawImage(functionImage, AbstractScreen.width, 0, Debug.topRight);
					}

					if (inTraining && !MyMidlet.trainingSuccess && this.tutorialPanel.step > 6) {
						g.drawImage(functionImage, AbstractScreen.width, 0, Debug.topRight);
					}

					if (!inTraining || MyMidlet.trainingSuccess) {
						g.drawImage(listImage, 0, 0, 0);
					}

					if (inTraining && !MyMidlet.trainingSuccess && this.tutorialPanel.step > 5) {
						g.drawImage(listImage, 0, 0, 0);
					}
				} else {
					g.drawImage(btnMenuImage, AbstractScreen.width - 35, AbstractScreen.height - 20, 0);
					if (Game2.isMyTurn()) {
						g.drawRegion(listImage, 0, 0, 35, 20, 1, 0, AbstractScreen.height - 20, 0);
						if (!inTraining) {
							g.drawImage(skillImage, AbstractScreen.width - 25, AbstractScreen.height - 50, 0);
							if (Game2.turnActor().skillCharge == 100) {
								if (Game.frameCount % 10 > 2) {
									g.drawImage(skill2Image, AbstractScreen.width - 25, AbstractScreen.height - 50, 0);
								}
							} else {
								int fill = Game2.turnActor().skillCharge * 13 / 100;
								g.drawRegion(skill2Image, 0, 0, 21, fill, 0, AbstractScreen.width - 25,
										AbstractScreen.height - 50, 0);
							}
						}
					}
				}
			}
		}

		g.translate(-g.getTranslateX(), -g.getTranslateY());
		drawResult(g);
		// The name panel is drawn from cloud images at panelX, which tick slides in and out, with
		// nameText centered on it.
		int panelTop = this.panelY + 8;
		g.drawImage(Cloud.images[1], this.panelX, panelTop, 0);
		g.drawImage(Cloud.images[1], this.panelX + 10, panelTop, 0);
		if (Game.frameCount % 8 < 4) {
			g.drawImage(Cloud.images[2], this.panelX + 50, panelTop + 1, 0);
		} else {
			g.drawImage(Cloud.images[3], this.panelX + 50, panelTop, 0);
		}

		Fonts.title.draw(g, this.nameText, this.panelX + 32, this.panelY + 17, 2);
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		if (Camera.mode != 0) {
			if ((resultText.equals("") || resultText == null) && playerIds != null && playerScores != null) {
				// The scoreboard runs down the right edge, 12 pixels per row from y 35, with the
				// name right-aligned 26 pixels from the edge and the score 5 pixels from it. The
				// turn icon sits beside the first row, nudged by turnBlink, and team 2 and team 0
				// get their own fonts.
				for (int i = 0; i < playerIds.length; ++i) {
					Actor actor;
					if ((actor = Game2.getById(playerIds[i])) != null) {
						Fonts nameFont;
						if (actor.team == 2) {
							nameFont = Fonts.accent;
						} else {
							nameFont = actor.team == 0 ? Fonts.team : Fonts.plain;
							byte team = actor.team;
						}

						Fonts border = Fonts.border;
						Fonts.small.width(new StringBuffer(String.valueOf(playerScores[i])).toString());
						if (i == 0) {
							int nameWidth = Fonts.small.width(new StringBuffer(String.valueOf(Game2.getById(playerIds[i]).name))
									.append(": ").toString());
							g.drawImage(turnImage, Game.screenWidth - 34 - nameWidth + this.turnBlink, i * 12 + 35 - 2, 0);
						}

						nameFont.draw(g, new StringBuffer(String.valueOf(Game2.getById(playerIds[i]).name)).append(": ")
								.toString(), Game.screenWidth - 26, i * 12 + 35, 1, border);
						Fonts.info.draw(g, new StringBuffer(String.valueOf(playerScores[i])).toString(), Game.screenWidth - 5,
								i * 12 + 35, 1, Fonts.border);
					}
				}
			}

			if (inTraining) {
				this.tutorialPanel.paint(g);
			}
		}

		g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
		if (Camera.mode == 0) {
			boolean touch = Game.isTouch;
			int frame = Game.frameCount;
		}

		g.setClip(0, 0, AbstractScreen.width, AbstractScreen.height);
		// The age and play-time notice is drawn when the health notice is enabled, unless the game
		// menu is showing.
		if (Game.showHealthNotice && (Game.gameMenu == null || Game.gameMenu != null && !Game.gameMenu.isShowing)) {
			g.drawImage(Game.ageIcon, 2, AbstractScreen.height - 70, 0);
			Fonts.info.draw(g, "Dành cho người chơi trên 12 tuổi.", 23, AbstractScreen.height - 70, 0);
			Fonts.info.draw(g, "Chơi quá 180 phút mỗi ngày ", 23, AbstractScreen.height - 60, 0);
			Fonts.info.draw(g, "sẽ hại sức khỏe.", 23, AbstractScreen.height - 50, 0);
		}

		drawSlots(g);
		drawChatLog(g);
		if (menuIndex == -1) {
			g.drawImage(focusImage, 29, AbstractScreen.height - this.menuHeight - 9, 3);
		}

		// Draws the focus image on the control that menuState names; the +16 terms center it on
		// the 33-pixel angle buttons. Any other state falls through to slotPositions.
		if (Game.isTouch && menuState != -1 && Camera.mode != 0) {
			if (menuState == 12) {
				if (Game2.isMyTurn() && Game2.localActor() != null) {
					g.drawImage(focusImage, Game.halfWidth - 30 + 16, Game.screenHeight - 46 + 16, 3);
				}
			} else if (menuState == 13) {
				if (Game2.isMyTurn() && Game2.localActor() != null) {
					g.drawImage(focusImage, Game.halfWidth + 30 + 16, Game.screenHeight - 46 + 16, 3);
				}
			} else if (menuState == 14) {
				if (!Actor.aimMode && Game2.isMyTurn() && Game2.localActor() != null) {
					g.drawImage(focusImage, Game2.localActor().x + Game2.localActor().handle1X - Camera.x,
							Game2.localActor().y - Game2.localActor().handle1Y - 11 - Camera.y, 3);
				}
			} else if (menuState == 15) {
				if (!Actor.aimMode && Game2.isMyTurn() && Game2.localActor() != null) {
					g.drawImage(focusImage, Game2.localActor().x + Game2.localActor().handle2X - Camera.x,
							Game2.localActor().y - Game2.localActor().handle2Y - 11 - Camera.y, 3);
				}
			} else if (menuState == 16) {
				if (Game2.isMyTurn() && Game2.localActor() != null) {
					g.drawImage(focusImage, Actor.aimX, Actor.aimY, 3);
				}
			} else if (menuState == 11) {
				g.drawImage(focusImage, 29, this.menuY + this.menuOffset + 184 - 14, 3);
			} else if (menuState == 8) {
				int focusX;
				int focusY;
				if (Actor.aimMode) {
					focusX = AbstractScreen.width - 15;
					focusY = AbstractScreen.height - 32;
				} else {
					focusX = AbstractScreen.width - 20;
					focusY = AbstractScreen.height - 53;
				}

				g.drawImage(focusImage, focusX, focusY, 3);
			} else if (menuState == 9) {
				int focusX;
				int focusY;
				if (Actor.aimMode) {
					focusX = AbstractScreen.width - 40;
					focusY = AbstractScreen.height - 30;
				} else {
					focusX = AbstractScreen.width - 50;
					focusY = AbstractScreen.height - 40;
				}

				g.drawImage(focusImage, focusX, focusY, 3);
			} else {
				g.drawImage(focusImage, slotPositions[menuState][0], slotPositions[menuState][1], 3);
			}
		}

		g.translate(-g.getTranslateX(), -g.getTranslateY());
		g.setClip(0, 0, AbstractScreen.width, AbstractScreen.height);
		// In manual camera mode, with no dialog or popup open, the soft-key bar shows the left,
		// center and right buttons.
		if (Camera.mode == 0 && Game.currentDialog == null && !Game.popupMenu.isShowing) {
			MenuRenderer.paint(g, this.leftButton, this.centerButton, this.rightButton);
		}
	}

	public final void onKey(int key) {
		super.onKey(key);
	}

	/**
	 * Stores the raw wind vector. The direction comes from Debug.atan2 of (x, -y), normalized by
	 * Debug.fixAngle. The strength comes from Debug.sqrt of x² + y²; for (3, -4) that is
	 * Debug.sqrt(25).
	 */
	public static void setWindVector(int windX, int windY) {
		GameState2.windX = windX;
		GameState2.windY = windY;
		windDirection = Debug.fixAngle(Debug.atan2(GameState2.windX, -GameState2.windY));
		windStrength = Debug.sqrt(GameState2.windX * GameState2.windX + GameState2.windY * GameState2.windY);
	}

	public static void noop2() {
	}

	/**
	 * Shows any pending top-left text, then the result overlay. Low-detail mode darkens every
	 * other screen row; otherwise the screen is tiled and the flash image drawn behind the banner.
	 * The banner image follows resultText, with anything other than win or lose shown as a tie.
	 */
	private void drawResult(Graphics g) {
		if (this.pendingTicks > 0 && this.pendingText != null && this.pendingText != "") {
			--this.pendingTicks;
			Fonts.small.draw(g, this.pendingText, 5, 30, 0);
		}

		if (!resultText.equals("") && resultText != null) {
			if (Background.lowDetail) {
				for (int y = 0; y < Game.screenHeight; y += 2) {
					g.setColor(0);
					g.fillRect(0, y, Game.screenWidth, 1);
				}
			} else {
				for (int x = 0; x < Game.screenWidth; x += 24) {
					for (int y = 0; y < Game.screenHeight; y += 24) {
						g.drawImage(tileImage, x, y, 0);
					}
				}

				g.drawImage(flImage, Game.halfWidth, this.bannerY, 3);
			}

			if (resultText.equals(Strings.win())) {
				g.drawImage(wImage, Game.halfWidth, this.bannerY, 3);
			} else if (resultText.equals(Strings.lose())) {
				g.drawImage(lImage, Game.halfWidth, this.bannerY, 3);
			} else {
				g.drawImage(dImage, Game.halfWidth, this.bannerY, 3);
			}

			// The stats box waits until the banner reaches its limit and needs training success.
			// Rows are 22 pixels apart, and the box grows from 80 to 104 when items are listed.
			if (this.bannerY <= this.bannerLimit) {
				if (MyMidlet.trainingSuccess) {
					int boxX = Game.halfWidth - 50;
					int boxY = this.bannerY + 50;
					if (Game.screenHeight < 200) {
						boxY = this.bannerY + 30;
					}

					int boxHeight = 80;
					if (this.resultItems.length > 0) {
						boxHeight = 104;
					}

					AbstractScreen.drawFrame(g, boxX, boxY, 100, boxHeight);
					int rowY = boxY + 10;
					Fonts valueFont = Fonts.plain;
					Fonts border = Fonts.border;
					g.drawImage(expImage, boxX + 20, rowY, 0);
					valueFont.draw(g, new StringBuffer(String.valueOf(this.expChange >= 0 ? "+" : "")).append(this.expChange)
							.toString(), boxX + 50, rowY + 2, 0, border);
					rowY += 22;
					g.drawImage(Sprites2.rewardIcon, boxX + 20, rowY, 0);
					valueFont.draw(g, new StringBuffer(String.valueOf(this.rewardChange >= 0 ? "+" : "")).append(this.rewardChange)
							.toString(), boxX + 50, rowY + 2, 0, border);
					rowY += 22;
					g.drawImage(Sprites2.rankIcon, boxX + 20, rowY, 0);
					valueFont.draw(g, new StringBuffer(String.valueOf(this.rankChange >= 0 ? "+" : "")).append(this.rankChange)
							.toString(), boxX + 50, rowY + 2, 0, border);
					if (this.resultItems.length > 0) {
						rowY += 22;
						// Item icons are spaced 30 pixels apart and centered on the screen. For 3
						// items on a 240-wide screen, spread is 60 and the icons go at x 90, 120
						// and 150.
						int spread = 30 * (this.resultItems.length - 1);
						int itemX = Game.screenWidth - spread >> 1;

						for (int i = 0; i < this.resultItems.length; ++i) {
							Renderer.drawIcon(g, this.resultItems[i], itemX, rowY, 0, 17, false);
							itemX += 30;
						}
					}

					this.continueButton.y = rowY + 31;
					this.continueButton.paint(g);
				}
			}
		}
	}

	/**
	 * Closes the item menu and sizes it at 25 pixels per row of two slots plus 30; five slots make
	 * 3 rows and a height of 105. Touch devices place it at -162, keypad devices just below the
	 * screen bottom, with focus on the first slot.
	 */
	private void setMenuLayout() {
		this.itemMenuOpen = false;
		this.menuHeight = 25 * (Actor.itemSlots.length / 2 + Actor.itemSlots.length % 2) + 30;
		if (Game.isTouch) {
			this.menuOffset = 0;
			this.menuY = -162;
			return;
		}

		menuIndex = 0;
		this.menuOffset = 0;
		this.menuY = AbstractScreen.height - 26 + 184 + 4;
	}

	/**
	 * Starts the match on screen. It clears input, builds a new tutorial panel, lays out the item
	 * menu and prepares the local actor. Each real actor (userId not -1) is then reset: facing by
	 * index parity, pose, gun type, starting angle, aim and hit counters. Finally it places a
	 * plane and lifts the turn actor for the fly-in.
	 */
	public final void enter() {
		Game.inputDialog.textField.submitted = false;
		if (Actor.aimMode) {
			Actor.aimX = Game2.turnActor().x + (Game2.turnActor().direction == 0 ? -30 : 30);
			Actor.aimY = Game2.turnActor().y + 10;
			Actor.aimHeld = false;
			menuState = -1;
		}

		Game.resetPointer();
		AbstractScreen.clearKeys();
		this.tutorialPanel = new TutorialPanel();
		GameStateHelper.reset();
		this.setMenuLayout();
		Game2.actors[playerIndex].prepare();

		for (int i = 0; i < Game2.actors.length; ++i) {
			Actor actor;
			if ((actor = Game2.actors[i]) != null && actor.userId != -1) {
				actor.disabled = false;
				// Effect actors and even indices face direction 0; odd indices face direction 2.
				actor.direction = actor instanceof Effect ? 0 : (actor.index % 2 == 0 ? 0 : 2);
				actor.resetPose();
				WeaponData weapon;
				if ((weapon = WeaponData.find(actor.weaponId)) != null) {
					actor.gunType = weapon.gunType;
					// A positive gunOverride replaces the weapon's gun type with the override plus
					// 10, so minAngles is indexed by that value instead.
					if (actor.gunOverride > 0) {
						actor.gunType = (byte) (actor.gunOverride + 10);
					}

					// Facing direction 0 starts at the gun's minimum angle, raised to 0 if
					// negative; the other facing starts at 180 minus the minimum.
					actor.angle = actor.direction == 0 ? (Actor.minAngles[actor.gunType] < 0 ? 0 : Actor.minAngles[actor.gunType])
							: 180 - Actor.minAngles[actor.gunType];
					new StringBuffer("gun= ").append(actor.gunType).append("my angle= ").append(actor.angle)
							.append(" ----------------------------------------------");
					Debug.log();
				}

				actor.updateAim();
				actor.resetAnim();
				if (i == playerIndex) {
					// Runs after the aim update, so the local player's weapon id changes to
					// default item 5 without changing the angle just set.
					actor.weaponId = Actor.defaultItems[5].item.id;
				}

				actor.shotCount = 0;
				actor.hitCount = 0;
				actor.missCount = 0;
			}
		}

		new StringBuffer("! training success= ").append(MyMidlet.trainingSuccess)
				.append(" ---------------------------------------------");
		Debug.log();
		// A player who has not passed training enters training mode, which hides skip, skill and
		// the turn timer and shows the tutorial panel.
		if (!MyMidlet.trainingSuccess && !inTraining) {
			inTraining = true;
		}

		// Chat lines stay 160 ticks on large screens and 80 on others.
		messageDuration = AbstractScreen.isLarge() ? 160 : 80;
		Renderer.clearCache();
		System.gc();
		super.enter();
		Game.closeDialog();
		Floater plane;
		(plane = new Floater((byte) 0, Game2.turnActor().y)).state = 0;
		this.landingY = Game2.turnActor().y;
		plane.x = Game2.turnActor().x - 30;
		plane.y = Game2.turnActor().y - 150;
		this.airPlaneList.addElement(plane);
		Game2.turnActor().setPosition(Game2.turnActor().x, Game2.turnActor().y - 108);
		cameraControl.focus(playerIndex);
	}

	/**
	 * Uses a panel length of 50.
	 */
	public static void drawHudPanel(Image left, Image middle, Image right, int x, int y, Graphics g) {
		drawHudPanel(left, middle, right, x, y, 50, g);
	}

	/**
	 * Draws a three-part bar: 15-pixel caps at both ends and middle tiles every 15 pixels while
	 * the offset is at most length-30. The length%15 leftover is filled just before the right cap.
	 * For length 50: the left cap covers 0-15, a tile 15-30, a 5-pixel leftover 30-35 and the
	 * right cap 35-50. The lineBack1 middle is 8 pixels tall; the others are 7.
	 */
	public static void drawHudPanel(Image left, Image middle, Image right, float x, float y, int length,
			Graphics g) {
		for (int offset = 15; offset <= length - 30; offset += 15) {
			g.drawImage(middle, x + offset, y, 0);
		}

		int rest;
		if ((rest = length % 15) > 0) {
			if (middle == lineBack1Image) {
				g.drawRegion(middle, 0, 0, rest, 8, 0, x + length - 15.0F - rest, y, 0);
			} else {
				g.drawRegion(middle, 0, 0, rest, 7, 0, x + length - 15.0F - rest, y, 0);
			}
		}

		g.drawImage(left, x, y, 0);
		g.drawImage(right, x + length - 15.0F, y, 0);
	}

	/**
	 * Draws the same pieces as drawHudPanel but cuts each one off at fill pixels. For length 45
	 * and fill 20, the left cap shows 15 pixels, the first tile 5 and the right cap nothing, for
	 * 20 pixels in total.
	 */
	public static void drawHudBar(Image left, Image middle, Image right, float x, float y, int length, float fill,
			Graphics g) {
		int filled = (int) fill;
		int offset = 0;

		for (int i = 15; i <= length - 30; i += 15) {
			offset += 15;
			if (offset < filled) {
				g.drawRegion(middle, 0, 0, filled - offset > 15 ? 15 : filled - offset, 7, 0, x + offset, y, 0);
			}
		}

		int rest;
		if ((rest = length % 15) > 0) {
			if (middle == lineBack1Image) {
				int start;
				if ((start = length - 15 - rest) < filled) {
					g.drawRegion(middle, 0, 0, filled - start > rest ? rest : filled - start, 8, 0, x + start, y, 0);
				}
			} else {
				int start;
				if ((start = length - 15 - rest) < filled) {
					g.drawRegion(middle, 0, 0, filled - start > rest ? rest : filled - start, 7, 0, x + start, y, 0);
				}
			}
		}

		if (filled > 0) {
			g.drawRegion(left, 0, 0, filled > 15 ? 15 : filled, 7, 0, x + 0.0F, y, 0);
		}

		int end;
		if ((end = length - 15) < filled) {
			g.drawRegion(right, 0, 0, filled - end > 15 ? 15 : filled - end, 7, 0, x + end, y, 0);
		}

	}

	/**
	 * A userId of -1 adds the text as a system line. In mode 7 the line is prefixed with the name
	 * from Game2.nameOf. Otherwise it is added only when the actor is found, and a speech notice
	 * is shown over that actor. The timer starts only when idle, so a new line does not lengthen
	 * the oldest line's time.
	 */
	public static void addChatLine(int userId, String text) {
		if (userId != -1) {
			if (Game3.mode != 7) {
				Actor actor;
				if ((actor = Game2.getByUserId(userId)) != null) {
					chatList.addElement(new StringBuffer(String.valueOf(actor.name)).append(": ").append(text).toString());
					Notice notice;
					(notice = new Notice()).show(90, actor, text);
				}
			} else {
				chatList.addElement(new StringBuffer(String.valueOf(Game2.nameOf(userId))).append(": ").append(text)
						.toString());
			}
		} else {
			chatList.addElement(text);
		}

		if (messageTimer == 0) {
			messageTimer = messageDuration;
		}

	}

	/**
	 * Every messageDuration ticks the oldest line is removed and the timer restarts. When the
	 * timer runs out with no lines left, it stays at 0 until addChatLine restarts it.
	 */
	public static void updateChat() {
		if (messageTimer > 0 && --messageTimer == 0 && chatList.size() > 0) {
			messageTimer = messageDuration;
			chatList.removeElementAt(0);
		}

	}

	/**
	 * The oldest line is drawn lowest, 60 pixels above the bottom on touch devices and 40 on
	 * others, with later lines stacked 15 pixels higher each. The tiled backing is drawn only
	 * while the health notice is enabled.
	 */
	public static void drawChatLog(Graphics g) {
		if (!showNotice) {
			return;
		}

		if (chatList.size() == 0) {
			return;
		}

		for (int i = 0; i < chatList.size(); ++i) {
			String line = (String) chatList.elementAt(i);
			if (Game.showHealthNotice) {
				for (int x = 3; x < Fonts.small.width(line); x += 24) {
					g.drawRegion(tileImage, 0, 0, 24, 15, 0, x, Game.screenHeight - (Game.isTouch ? 60 : 40) - i * 15, 0);
				}
			}

			Fonts.small.draw(g, line, 6, Game.screenHeight - (Game.isTouch ? 60 : 40) - i * 15, 0);
		}

	}

	/**
	 * Handles button command ids. Each id has its own if, so one call can pass several checks;
	 * only 1999, and 1005 outside a passed training, return early.
	 */
	public final void onCommand(int command, Object data) {
		// 12002 and 12003 answer the confirm built by showConfirm, sending answer type 1 or 2 with
		// the two numbers packed in the Point.
		if (command == 12002) {
			Game.closeDialog();
			Point point = (Point) data;
			Network.getInstance().sendAnswer((byte) 1, -1, point.x, point.y);
		}

		if (command == 12003) {
			Point point = (Point) data;
			Game.closeDialog();
			Network.getInstance().sendAnswer((byte) 2, -1, point.x, point.y);
		}

		if (command == 1999) {
			this.resetTraining();
			AbstractScreen.clearKeys();
			return;
		}

		if (command == 1) {
			this.sendChatMessage();
		}

		if (command == 2) {
			Game.closeDialog();
		}

		if (command == 1001 && Game2.isMyTurn()) {
			this.itemMenuOpen = true;
		}

		if (command == 1002) {
			// Sends useItem with the fixed value 100 and marks the local skill as spent: used,
			// charge and counter reset, and active.
			Network.getInstance().useItem((byte) 100);
			Game2.localActor().skillUsed = true;
			Game2.localActor().skillValue = 100;
			Game2.localActor().skillCharge = 0;
			Game2.localActor().skillCounter = 0;
			Game2.localActor().skillActive = true;
		}

		if (command == 1003) {
			showAim = !showAim;
		}

		if (command == 1004) {
			turnManager.skip();
		}

		if (command == 1006) {
			this.resetGame();
			Game.closeDialog();
		}

		if (command == 1007) {
			Game.closeDialog();
		}

		if (command == 1008) {
			this.resetGame();
			Game.closeDialog();
		}

		if (command == 1005) {
			if (!MyMidlet.trainingSuccess) {
				Game.showMessage("Bạn phải chiến thắng đối thủ mới có thể ra khỏi khu vực tập luyện");
				return;
			}

			Game.showConfirm(Strings.exitConfirm(), new Button(Strings.yes(), this, 1008, null),
					new Button(Strings.no(), this, 1007, null));
		}

		if (command == 1010) {
			Game.closeDialog();
		}

		if (command == 1009) {
			Game.showAlert(Strings.tutorialStep1(), new Button("", this, 1010, null));
		}

		if (command == 1011) {
			Game.showAlert(Strings.tutorialStep2(), new Button("", this, 1012, null));
		}

		if (command == 1013) {
			Game.closeDialog();
		}

		if (command == 1012) {
			Game.showAlert(Strings.tutorialStep3(), new Button("", this, 1013, null));
		}

		if (command == 1014) {
			Game.closeDialog();
		}

		if (command == 1015) {
			inTraining = false;
			Game.closeDialog();
			HomeScreen.getInstance().show();
		}

		// Toggles between the normal camera (1) and manual mode (0); manual mode puts the close
		// button on the right soft key so the same command switches back.
		if (command == 1016) {
			if (Camera.mode == 1) {
				Camera.mode = 0;
				this.rightButton = this.cameraButton;
			} else {
				Camera.mode = 1;
				this.rightButton = null;
			}
		}

		if (command == 1017) {
			Game.inputDialog.setup("Background id", new Button("", this, 1018, null), new Button("", this, 1019, null), 0);
			Game.inputDialog.show();
			if (Game.isTouch && Graphics.scaleFactor > 1) {
				Game.inputDialog.textField.openKeyboard();
			}
		}

		if (command == 1018) {
			// Integer.parseInt throws NumberFormatException for text that is not a number, and
			// nothing here catches it.
			Background.setBackground(Integer.parseInt(Game.inputDialog.textField.getText()));
			Game.closeDialog();
		}

		if (command == 1019) {
			Game.closeDialog();
		}

		if (command == 2000) {
			// Each appearance command assigns the current id from its list, then advances the
			// index with wraparound to 0. Head and back exclude each other: setting one sets the
			// other to -1.
			Game2.actors[playerIndex].headId = Actor.headIds[Actor.headIndex];
			Game2.actors[playerIndex].backId = -1;
			if (++Actor.headIndex > Actor.headIds.length - 1) {
				Actor.headIndex = 0;
			}
		}

		if (command == 2001) {
			Game2.actors[playerIndex].bodyId = Actor.bodyIds[Actor.bodyIndex];
			if (++Actor.bodyIndex > Actor.bodyIds.length - 1) {
				Actor.bodyIndex = 0;
			}
		}

		if (command == 2002) {
			Game2.actors[playerIndex].legsId = Actor.legsIds[Actor.legsIndex];
			if (++Actor.legsIndex > Actor.legsIds.length - 1) {
				Actor.legsIndex = 0;
			}
		}

		if (command == 2003) {
			Game2.actors[playerIndex].backId = Actor.backIds[Actor.backIndex];
			Game2.actors[playerIndex].headId = -1;
			if (++Actor.backIndex > Actor.backIds.length - 1) {
				Actor.backIndex = 0;
			}
		}

		if (command == 2004) {
			Game2.actors[playerIndex].faceId = Actor.faceIds[Actor.faceIndex];
			if (++Actor.faceIndex > Actor.faceIds.length - 1) {
				Actor.faceIndex = 0;
			}
		}

		if (command == 2005) {
			Game2.actors[playerIndex].weaponId = Actor.weaponIds[Actor.weaponIndex];
			if (++Actor.weaponIndex > Actor.weaponIds.length - 1) {
				Actor.weaponIndex = 0;
			}
		}

		if (command == 999) {
			clearSpawned();
			mapData.load(Game3.mapId);
			Game.showWaiting(Strings.loading());
			Network.getInstance().requestRestart();
		}

		if (command == 1000) {
			Settings.getInstance().stop();
			MyMidlet.trainingSuccess = true;
			Game.closeDialog();
			HomeScreen.getInstance().show();
			this.releaseImages();
			clearSpawned();
		}

		// Lists opponents to target: another user, userId at least -1000000, status 0, not left,
		// alive and on a different team. Each button carries its actor back as data for command
		// 15001.
		if (command == 15000) {
			ItemList targets = new ItemList("");

			for (int i = 0; i < Game2.actors.length; ++i) {
				if (Game2.actors[i] != null) {
					Actor source = (Actor) data;
					if (Game2.actors[i].userId != source.userId && Game2.actors[i].userId >= -1000000
							&& Game2.actors[i].status == 0 && !Game2.actors[i].hasLeft
							&& Game2.actors[i].hp > 0 && Game2.actors[i].team != source.team) {
						targets.addElement(new Button(Game2.actors[i].name, Game.gameScreen, 15001, Game2.actors[i]));
					}
				}
			}

			Game.popupMenu.show(targets);
		}

		if (command == 15001) {
			int index = Game2.indexOf(((Actor) data).userId);
			Network.getInstance().useSpecial((byte) 0, (byte) index);
			GameStateHelper.hide();
		}

		// A looser target list that only requires another user, alive, on a different team and
		// status other than 2.
		if (command == 15002) {
			ItemList targets = new ItemList("");

			for (int i = 0; i < Game2.actors.length; ++i) {
				if (Game2.actors[i] != null) {
					Actor source = (Actor) data;
					if (Game2.actors[i].userId != source.userId && Game2.actors[i].hp > 0
							&& Game2.actors[i].team != source.team && Game2.actors[i].status != 2) {
						targets.addElement(new Button(Game2.actors[i].name, Game.gameScreen, 15003, Game2.actors[i]));
					}
				}
			}

			Game.popupMenu.show(targets);
		}

		if (command == 15003) {
			int index;
			// Sends the special only while the chosen actor is still in the table; the helper is
			// hidden in either case.
			if ((index = Game2.indexOf(((Actor) data).userId)) != -1) {
				Network.getInstance().useSpecial((byte) 1, (byte) index);
			}

			GameStateHelper.hide();
		}

		if (command == 15004) {
			int index = Game2.indexOf(((Actor) data).userId);
			Network.getInstance().useSpecial((byte) 2, (byte) index);
			GameStateHelper.hide();
		}

		if (command == 15005) {
			int index = Game2.indexOf(((Actor) data).userId);
			Network.getInstance().useSpecial((byte) 3, (byte) index);
			GameStateHelper.hide();
		}
	}

	public static void noop() {
	}

	/**
	 * True only when all three ready flags are set.
	 */
	public static boolean isReady2() {
		if (readyA && readyB && readyC) {
			return true;
		}

		return false;
	}

	/**
	 * Packs the two numbers into a Point, first as x and second as y, so onCommand can send them
	 * back with a yes (12002) or no (12003) answer.
	 */
	public static void showConfirm(String text, int first, int second) {
		Point point;
		(point = new Point()).y = second;
		point.x = first;
		Game.showConfirm(text, new Button(Strings.yes(), 12002, point), new Button(Strings.no(), 12003, point));
	}

	/**
	 * Ignored while a flash is running. It centers the flash on the first marker whose id matches,
	 * or at (0, 0) when none does, and starts the radius and growth at 0 for render to expand.
	 */
	public final void activateSuperPower(int id) {
		if (!this.superPowerActive) {
			this.superPowerActive = true;
			this.superRadius = 0;
			this.superGrowth = 0;
			int x = 0;
			int y = 0;

			for (int i = 0; i < timeBombs.size(); ++i) {
				Marker marker;
				if ((marker = (Marker) timeBombs.elementAt(i)).id == id) {
					x = marker.x;
					y = marker.y;
					break;
				}
			}

			new StringBuffer("ACTIVE SUPER POWER x= ").append(x).append(" y= ").append(y);
			Debug.log();
			this.superX = x;
			this.superY = y;
		}
	}

	/**
	 * Returns every static field to its zero or null value, including resultText, chatList and
	 * timeBombs, so cinitclone must run before the screen is drawn or ticked again. menuState ends
	 * at 0 here, not the -1 that cinitclone sets.
	 */
	public static void clears() {
		instance = null;
		flashActive = false;
		quakeShort = false;
		quakeLong = false;
		pulseRed = false;
		pulseBlue = false;
		pulseGreen = false;
		effectSprites = null;
		shakeY = 0;
		shakeX = 0;
		effectX = 0;
		effectY = 0;
		effectX2 = 0;
		effectY2 = 0;
		effectX3 = 0;
		effectY3 = 0;
		logoImage = null;
		boxBackImage = null;
		boxFrontImage = null;
		chatImage = null;
		focusImage = null;
		zoomImage1 = null;
		iconImage = null;
		wind0Image = null;
		wind2Image = null;
		moveImage = null;
		shotImage = null;
		functionImage = null;
		listImage = null;
		barImage = null;
		zoomImage2 = null;
		zoomImage3 = null;
		angle0Image = null;
		angle1Image = null;
		skillImage = null;
		skill2Image = null;
		skipImage = null;
		wind3Image = null;
		btnMenuImage = null;
		daythungImage = null;
		menuIconImage = null;
		damageImage = null;
		wImage = null;
		lImage = null;
		dImage = null;
		flImage = null;
		tileImage = null;
		expImage = null;
		smallImages = null;
		turnImage = null;
		nuocImage = null;
		matNuocImage = null;
		waterTile = null;
		timeBombs = null;
		slotPositions = null;
		readyA = false;
		readyB = false;
		readyC = false;
		menuState = 0;
		mapData = null;
		vehicleManager = null;
		cameraControl = null;
		gameObjects = null;
		exsList = null;
		effectManager = null;
		turnManager = null;
		windX = 0;
		windY = 0;
		inTraining = false;
		frameCounter = 0;
		angleImage = null;
		lineHp0Image = null;
		lineHp1Image = null;
		lineColor20Image = null;
		lineColor21Image = null;
		lineColor22Image = null;
		lineColor00Image = null;
		lineColor01Image = null;
		lineColor02Image = null;
		lineColor10Image = null;
		lineColor11Image = null;
		lineColor12Image = null;
		lineBack0Image = null;
		lineBack1Image = null;
		lineBack2Image = null;
		lineHp2Image = null;
		spareB = false;
		resultText = null;
		menuIndex = 0;
		playerIndex = 0;
		chatList = null;
		messageTimer = 0;
		messageDuration = 0;
		showAim = false;
		waterLevel = 0;
		waterTarget = 0;
		waterDelta = 0;
		hidden = false;
		playerIds = null;
		playerScores = null;
		bgPanelA = null;
		bgPanelB = null;
		equippedSlots = null;
		equippedCount = 0;
		slotsShown = false;
		slotLabels = null;
		windDirection = 0;
		windStrength = 0;
		byteBuffer = null;
		spareF = 0;
		spareG = 0;
		spareH = 0;
		spareI = 0;
		spareJ = 0;
		spareK = 0;
		spareL = 0;
		spareByte = 0;
		spareFlag = false;
		btnlImage = null;
		btnlfImage = null;
		showNotice = false;
	}

}
