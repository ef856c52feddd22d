package game2;

/**
 * The bullets of the battle screen. A shot confirmed by the server (Player.startShoot) is handed
 * to fire, which starts one bullet per path; the camera follows the first one. When the last
 * bullet has landed, waitingEnd tells the battle screen to report the end of the shot once every
 * player has settled. Its update also refreshes the land pieces the bullets have cut.
 */
public final class QuestList {
	/** A shot is in the air. */
	public static boolean isFlying;
	/** All bullets of the last shot have landed and the end of the shot is not reported yet. */
	public static boolean waitingEnd;

	public MenuList items;
	/** Shots fired in the current turn; the server's turn start sets it back to 0. */
	public int index;
	/** 1 while the shooter is in rage: the bullets leave a fiery trail. */
	public byte rageFlag;

	/**
	 * The flags are static, so any new list resets them for every holder.
	 */
	public QuestList() {
		items = new MenuList("bullets");
		isFlying = false;
		waitingEnd = false;
	}

	/**
	 * Starts the bullets of one shot, one per path; hitX/hitY (may be null or hold null rows) are
	 * the players each bullet hits on its way. delay holds them back that many frames.
	 */
	public final void fire(byte shotId, byte shooter, byte bulletType, short[][] pathX, short[][] pathY, byte hitCount,
			byte extraFlag, short[][] hitX, short[][] hitY, int delay) {
		// Paths past the shorter of pathX and pathY are ignored.
		for (int i = 0; i < pathX.length && i < pathY.length; i++) {
			// Empty paths and paths with fewer y than x points start no bullet, so there may be
			// fewer bullets than paths.
			if (pathX[i] == null || pathY[i] == null || pathX[i].length == 0 || pathY[i].length < pathX[i].length) {
				continue;
			}
			ItemCheck bullet = new ItemCheck(bulletType, pathX[i], pathY[i], shooter);
			bullet.delay = delay;
			// Hit lists are attached only when both exist for this path index.
			if (hitX != null && hitY != null && i < hitX.length && i < hitY.length) {
				bullet.hitX = hitX[i];
				bullet.hitY = hitY[i];
			}
			items.addElement(bullet);
		}
		// With no bullet started, isFlying is left as it was and no end is awaited.
		if (items.size() > 0) {
			isFlying = true;
			waitingEnd = false;
			follow();
		}
		// The shot is counted even when no bullet started.
		index++;
	}

	private void follow() {
		if (TrainingScreen.camera != null && items.size() > 0) {
			TrainingScreen.camera.followSprite((ItemCheck) items.elementAt(0));
		}
	}

	public final void update() {
		boolean removedFirst = false;
		for (int i = 0; i < items.size(); i++) {
			ItemCheck bullet = (ItemCheck) items.elementAt(i);
			bullet.update();
			if (bullet.done) {
				// i steps back so the bullet shifted into i is still updated this frame.
				items.removeElementAt(i);
				if (i == 0) {
					removedFirst = true;
				}
				i--;
			}
		}
		// The camera moves on only when the bullet it followed has landed.
		if (removedFirst) {
			follow();
		}
		// show the craters cut this frame
		MapManager.updateHoles();
		// waitingEnd is raised once, on the frame the last bullet of a flying shot leaves.
		if (isFlying && items.size() == 0) {
			isFlying = false;
			waitingEnd = true;
		}
	}

	public final void paint(Graphics g) {
		for (int i = 0; i < items.size(); i++) {
			((ItemCheck) items.elementAt(i)).paint(g);
		}
	}
}
