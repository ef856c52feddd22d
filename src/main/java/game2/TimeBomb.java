package game2;

import game2.coreLG.GameCanvas;

import javax.microedition.lcdui.Image;

/**
 * A timed bomb lying on the battle map (server 109). It shows its countdown, and a progress bar
 * while it is being defused (0..100). (x, y) is the point it stands on.
 * <p>
 * exploded is set when the ground around it may have changed: by any impact
 * (MapManager.onTouch) and when the bomb itself blows up (TrainingScreen.detonateBomb). The bomb
 * then drops until it rests on land again.
 */
public final class TimeBomb {
	/** Two 28x15 frames stacked vertically. */
	public static Image image;

	public int id;
	public int x;
	public int y;
	/** Turns left before it blows up. */
	public int count;
	public int progress;
	public boolean exploded;
	private int fallSpeed;

	static {
		cinitclone();
	}

	public static void cinitclone() {
		image = GameCanvas.loadImage("/gui2/bomb.png");
	}

	public TimeBomb(byte id, int x, int y, byte count) {
		this.id = id;
		this.x = x;
		this.y = y;
		this.count = count;
	}

	public final void update() {
		if (!exploded || TrainingScreen.battle == null) {
			return;
		}
		// The bomb falls while the pixel below it is free and inside the map. It speeds up by 1
		// each tick, to at most 8 px a tick.
		if (y < MapManager.mapHeight && !TrainingScreen.battle.isBlocked(x, y + 1)) {
			if (fallSpeed < 8) {
				fallSpeed++;
			}
			// It moves one pixel at a time so it stops on the first solid pixel instead of passing
			// into the ground.
			for (int i = 0; i < fallSpeed; i++) {
				if (y >= MapManager.mapHeight || TrainingScreen.battle.isBlocked(x, y + 1)) {
					break;
				}
				y++;
			}
			return;
		}
		// Once it rests, the speed resets and it stays put until the next impact sets exploded
		// again.
		fallSpeed = 0;
		exploded = false;
	}
}
