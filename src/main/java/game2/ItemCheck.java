package game2;

/**
 * A bullet in flight. The server computes every path; the bullet walks along its points (xs,
 * ys), index being the point it has reached, and the camera follows that point. At the last point
 * it hits: the land gets a crater, an explosion is shown, and the bullet is done.
 */
public final class ItemCheck {
	/** Size of the blast of bullet type 49, sent with its path (halved on small screens). */
	public static int sizeX;
	public static int sizeY;
	/**
	 * The longest flight in frames: a bullet whose path has more points skips points so that it
	 * lands within this many frames.
	 */
	public static int speedLimit = 200;

	public byte type;
	public short[] xs;
	public short[] ys;
	public int index;
	/** Index of the shooter in CharacterManager.players. */
	public byte owner;
	/** Frames to wait before starting (bullets of one shot leave one after the other). */
	public int delay;
	public boolean done;
	/** Players this bullet hits on its way (bullet type 48), shown as hits when it lands. */
	public short[] hitX;
	public short[] hitY;
	private final int step;

	public ItemCheck(byte type, short[] xs, short[] ys, byte owner) {
		this.type = type;
		this.xs = xs;
		this.ys = ys;
		this.owner = owner;
		int n = xs.length;
		// step is n / speedLimit rounded up. For 450 points and a limit of 200, step 3 gives 150
		// frames. A limit of 0 or less disables skipping.
		step = speedLimit > 0 && n > speedLimit ? (n + speedLimit - 1) / speedLimit : 1;
	}

	/** True for bullet types whose shot carries a second force (one more byte in the fire request). */
	public static boolean canUse(byte bulletType) {
		return bulletType == 14 || bulletType == 40;
	}

	/** Forgets the values of the last match. */
	public static void clearAll() {
		sizeX = 0;
		sizeY = 0;
	}

	/** Moves one step along the path; hits at the last point. */
	public final void update() {
		if (done) {
			return;
		}
		if (delay > 0) {
			delay--;
			return;
		}
		// The hit comes one update after the last point is reached, so the bullet is drawn there
		// for one frame; the type 49 blast drawing depends on it.
		if (index < xs.length - 1) {
			index += step;
			// Clamped, so the last point is always reached and the hit happens there.
			if (index > xs.length - 1) {
				index = xs.length - 1;
			}
			return;
		}
		hit();
	}

	private void hit() {
		done = true;
		int x = xs[index];
		int y = ys[index];
		// A bullet ending above the map top, or outside a battle, cuts no land but still explodes.
		if (TrainingScreen.battle != null && y >= 0) {
			TrainingScreen.battle.onTouch(x, y, type);
		}
		new Explosion(x, y, (byte) (type == 49 ? 14 : 0));
		if (hitX != null && hitY != null) {
			for (int i = 0; i < hitX.length && i < hitY.length; i++) {
				new Explosion(hitX[i], hitY[i], (byte) 7);
			}
		}
		// A shake already under way keeps its type.
		if (Camera.shakeType == 0) {
			Camera.shakeType = 1;
		}
	}

	public final void paint(Graphics g) {
		if (done || delay > 0) {
			return;
		}
		int x = xs[index];
		int y = ys[index];
		// a short trail over the last points
		g.setColor(TrainingScreen.quests != null && TrainingScreen.quests.rageFlag != 0 ? 0xFF6020 : 0xE0E0E0);
		// Up to three earlier points, step apart; indices before the start of the path are
		// skipped.
		for (int i = index - 3 * step; i < index; i += step) {
			if (i >= 0) {
				g.fillRect(xs[i], ys[i], 1, 1);
			}
		}
		if (type == 49 && sizeX > 0 && index == xs.length - 1) {
			g.setColor(0xFFE060);
			g.fillRect(x - sizeX / 2, y - sizeY / 2, sizeX, sizeY);
			return;
		}
		Weapon w = weapon();
		if (w != null && w.image != null) {
			g.drawImage(w.image, x, y, 3);
			return;
		}
		g.setColor(0x202020);
		g.fillArc(x - 3, y - 3, 6, 6, 0, 360);
	}

	/** The gun of the shooter, whose bullet image this bullet shows. */
	private Weapon weapon() {
		// owner comes with the shot, so it is range-checked; a bad owner shows the plain dot.
		if (owner < 0 || CharacterManager.players == null || owner >= CharacterManager.players.length
				|| CharacterManager.players[owner] == null) {
			return null;
		}
		return Weapon.find(CharacterManager.players[owner].weaponId);
	}
}
