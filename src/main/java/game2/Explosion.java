package game2;

import game2.coreLG.GameCanvas;

import java.util.Random;

import javax.microedition.lcdui.Image;

/**
 * A short battle animation: explosion, smoke, sparks, item flash, lightning beam, flying rock.
 * The constructor starts it and adds it to the battle effect list (TrainingScreen.effectList),
 * which updates and paints it; it removes itself when its time is up. Away from the battle
 * screen it is dropped at once.
 * <p>
 * Kinds: 0 bomb burst, 1 dust, 3 item star over the head, 4 item aura that follows its owner,
 * 5 rising item flash, 7 hit, 8 flash, 9 thunder strike, 10 sparks, 11 flying rock, 14 fire,
 * 15 roar, 17 lightning beam between two points; others are smoke.
 * <p>
 * The images are loaded on first use and dropped by TrainingScreen.releaseResources; while an
 * image is missing its kind is drawn as a plain shape.
 */
public final class Explosion {
	public static Image fireImage;
	public static Image smokeImage;
	public static Image dustImage;
	public static Image sparkImage;
	public static Image splashImage;
	public static Image iceImage;
	public static Image poisonImage;
	public static Image flashImage;
	public static Image starImage;
	public static Image ringImage;
	public static Image boomImage;
	public static Image rockImage;
	public static Image leafImage;
	public static Image bloodImage;
	public static Image cloudImage;
	public static Image bubbleImage;
	public static Image laserImage;
	public static Image holeImage;
	public static Image windImage;
	public static Image thunderImage;
	public static Image shieldImage;
	public static Image healImage;
	/** Drawn over frozen players by the battle screen. */
	public static Image freezeImage;

	/** Kind of the rocks thrown out of a crater (Hole.triggerHit). */
	public static final byte ROCK = 11;

	/**
	 * Shared by all explosions for the velocities and the beam jitter.
	 */
	private static final Random random = new Random();
	/** The effect list of the match the images were loaded for. */
	private static Object loadedFor;

	public int x;
	public int y;
	private int endX;
	private int endY;
	private final byte kind;
	private int owner = -1;
	private byte item;
	private short itemId;
	private int tick;
	private int life;
	private int vx;
	private int vy;
	/** Replaces the kind's image (the tinted rock of a land piece). */
	public Image image;

	public Explosion(int x, int y, byte kind) {
		this.x = x;
		this.y = y;
		this.kind = kind;
		start();
	}

	/** An item effect on the player with index owner. */
	public Explosion(int x, int y, byte kind, byte owner, byte item, short itemId) {
		this.x = x;
		this.y = y;
		this.kind = kind;
		this.owner = owner;
		this.item = item;
		this.itemId = itemId;
		start();
	}

	/** A beam from (x1, y1) to (x2, y2). */
	public Explosion(int x1, int y1, int x2, int y2, byte kind) {
		this.x = x1;
		this.y = y1;
		this.endX = x2;
		this.endY = y2;
		this.kind = kind;
		start();
	}

	private void start() {
		switch (kind) {
		case 0:
		case 7:
			life = 12;
			break;
		case 1:
			life = 10;
			vy = -1;
			break;
		case 3:
			life = 16;
			break;
		case 4:
			life = 30;
			break;
		case 5:
			life = 24;
			vy = -1;
			break;
		case 8:
		case 17:
			life = 8;
			break;
		case 10:
			life = 10;
			// nextInt() can be negative, and % keeps the sign, so vx is -2..2 here; vy is -2 or
			// -3.
			vx = random.nextInt() % 3;
			vy = -2 - (random.nextInt() & 1);
			break;
		case ROCK:
			life = 20;
			// vx is -4..4 and vy is -4..-7, so every rock starts upward.
			vx = random.nextInt() % 5;
			vy = -4 - (random.nextInt() & 3);
			break;
		case 15:
			life = 16;
			break;
		default:
			life = 12;
			break;
		}
		// Off the battle screen, or with no effect list, the explosion is never added, and so it
		// is never updated or painted.
		if (TrainingScreen.effectList != null && GameCanvas.currentScreen == GameCanvas.gameScreen) {
			loadImages();
			TrainingScreen.effectList.addElement(this);
		}
	}

	public final void update() {
		tick++;
		// An aura follows its owner only while the index names a player. Otherwise it moves by its
		// velocity, which is 0 for this kind.
		if (kind == 4 && owner >= 0 && owner < CharacterManager.players.length
				&& CharacterManager.players[owner] != null) {
			x = CharacterManager.players[owner].posX;
			y = CharacterManager.players[owner].posY;
		} else {
			x += vx;
			y += vy;
			// Gravity: vy grows by 1 each tick, so a rock rises, stops and falls.
			if (kind == ROCK) {
				vy++;
			}
		}
		// The explosion leaves the list once tick reaches life.
		if (tick >= life && TrainingScreen.effectList != null) {
			TrainingScreen.effectList.removeElement(this);
		}
	}

	public final void paint(Graphics g) {
		if (kind == 17) {
			paintBeam(g);
			return;
		}
		// An image set on the explosion itself wins over the image of its kind.
		Image img = image != null ? image : imageFor(kind);
		if (img != null) {
			// blink out during the last quarter of the life
			if (tick * 4 < life * 3 || tick % 2 == 0) {
				g.drawImage(img, x, y, 3);
			}
			return;
		}
		// This plain circle stands in while the kind's image is missing.
		int r = radius();
		g.setColor(colorFor(kind));
		g.fillArc(x - r, y - r, r * 2, r * 2, 0, 360);
	}

	/** Radius of the shape drawn when the kind has no image. */
	private int radius() {
		switch (kind) {
		case 0:
		case 14:
			// Grows 2 px of radius per tick from 6.
			return 6 + tick * 2;
		case 4:
			return 14;
		case 5:
		case 3:
		case 10:
		case ROCK:
			return 2;
		case 15:
			return 10 + tick * 3;
		default:
			return 3 + tick;
		}
	}

	private void paintBeam(Graphics g) {
		// The colour alternates every tick so the beam flickers.
		g.setColor(tick % 2 == 0 ? 0xFFFFFF : 0xA0C8FF);
		int steps = 6;
		int px = x;
		int py = y;
		// Six segments. The inner points are jittered by up to 7 px sideways each frame, and both
		// ends stay fixed.
		for (int i = 1; i <= steps; i++) {
			int nx = x + (endX - x) * i / steps;
			int ny = y + (endY - y) * i / steps;
			if (i < steps) {
				nx += random.nextInt() % 8;
			}
			g.drawLine(px, py, nx, ny);
			px = nx;
			py = ny;
		}
	}

	private Image imageFor(byte k) {
		switch (k) {
		case 0:
			return boomImage;
		case 1:
			return dustImage;
		case 3:
			return starImage;
		case 4:
			return item == 4 || item == 34 ? fireImage : (item == 35 ? shieldImage : ringImage);
		case 5:
			return item == 38 ? healImage : flashImage;
		case 7:
			return boomImage;
		case 8:
			return flashImage;
		case 9:
			return thunderImage;
		case 10:
			return sparkImage;
		case ROCK:
			return rockImage;
		case 14:
			return fireImage;
		case 15:
			return windImage;
		default:
			return smokeImage;
		}
	}

	private static int colorFor(byte k) {
		switch (k) {
		case 0:
		case 7:
		case 14:
			return 0xFF8020;
		case 1:
			return 0xC8B48C;
		case 3:
		case 5:
			return 0xFFF060;
		case 4:
			return 0x60C0FF;
		case 8:
		case 9:
			return 0xFFFFFF;
		case 10:
			return 0xFFD040;
		case ROCK:
			return 0x806040;
		case 15:
			return 0xE0E0E0;
		default:
			return 0x909090;
		}
	}

	/** Loads the images once per match; the battle screen drops them after each match. */
	private static void loadImages() {
		// Compared by identity, so only a new effect list, that is a new match, reloads every
		// image.
		if (loadedFor == TrainingScreen.effectList) {
			return;
		}
		loadedFor = TrainingScreen.effectList;
		fireImage = load("fire");
		smokeImage = load("smoke");
		dustImage = load("dust");
		sparkImage = load("spark");
		splashImage = load("splash");
		iceImage = load("ice");
		poisonImage = load("poison");
		flashImage = load("flash");
		starImage = load("star");
		ringImage = load("ring");
		boomImage = load("boom");
		rockImage = load("rock");
		leafImage = load("leaf");
		bloodImage = load("blood");
		cloudImage = load("cloud");
		bubbleImage = load("bubble");
		laserImage = load("laser");
		holeImage = load("hole");
		windImage = load("wind");
		thunderImage = load("thunder");
		shieldImage = load("shield");
		healImage = load("heal");
		freezeImage = load("freeze");
	}

	private static Image load(String name) {
		// For example, "fire" loads "/e/fire.png".
		return GameCanvas.loadImage(new StringBuffer("/e/").append(name).append(".png").toString());
	}
}
