/*
 * Keeps one world scroll offset in the static cameraX and cameraY. The follow methods and panTo
 * choose a mode and a target, and update moves the offset toward that target, adds any shake, then
 * clamps it to the map. apply translates a Graphics by the negated offset so that world
 * coordinates draw on screen. While mode is 9, the follow and pan calls are ignored unless the
 * intro is playing.
 */
package game;

import game.coreLG.GameCore;

public final class Camera {

	public static byte mode;
	public static int shakeMode;
	public static int cameraX;
	public static int cameraY;
	private int targetIndex;
	private ItemCheck target;
	private int shakeTimer;
	private int stepX;
	private int stepY;
	/**
	 * One-shot offsets: modes 0 and 9 add them to the camera and then zero them, so each value
	 * moves the view only once.
	 */
	public static int deltaX;
	public static int deltaY;
	private int targetX;
	private int targetY;
	/**
	 * Top-left target stored by panTo, already shifted by half the panel so the given point ends
	 * up centred; modes 4 and 5 read it.
	 */
	private int anchorX;
	private int anchorY;
	private int shakeAmplitude;

	public Camera() {
		shakeTimer = 0;
		shakeAmplitude = 20;
		shakeMode = 0;
	}

	public final void setFollowIndex(int index) {
		mode = 1;
		targetIndex = index;
	}

	public final void followSprite(ItemCheck sprite) {
		if (!GameCore.gameScreen.introPlaying && mode == 9) {
			return;
		}
		mode = 2;
		target = sprite;
	}

	public final void followSpriteFast(ItemCheck sprite) {
		if (!GameCore.gameScreen.introPlaying && mode == 9) {
			return;
		}
		mode = 7;
		target = sprite;
	}

	public final void followSpriteSmooth(ItemCheck sprite) {
		if (!GameCore.gameScreen.introPlaying && mode == 9) {
			return;
		}
		mode = 6;
		target = sprite;
	}

	public final void followCenter(ItemCheck sprite) {
		if (!GameCore.gameScreen.introPlaying && mode == 9) {
			return;
		}
		mode = 8;
		target = sprite;
	}

	public final void panTo(int worldX, int worldY) {
		if (!GameCore.gameScreen.introPlaying && mode == 9) {
			return;
		}
		mode = 4;
		// Example: worldX 500 with a 240-wide panel gives anchorX 380.
		anchorX = worldX - DialogBase.panelWidth / 2;
		anchorY = worldY - DialogBase.panelHeight / 2;
	}

	public final void update() {
		// While a training message is up on the game screen, the camera freezes completely, with
		// no shake or clamping either.
		if (GameCore.currentScreen == GameCore.gameScreen
				&& !TrainingScreen.messageText.equals("")) {
			return;
		}
		targetX = 0;
		targetY = 0;
		switch (Camera.mode) {
		case 0: // '\0'
		case 9: // '\t'
			cameraX += deltaX;
			if (deltaX != 0) {
				deltaX = 0;
			}
			cameraY += deltaY;
			if (deltaY != 0) {
				deltaY = 0;
			}
			break;

		case 1: // '\001'
			if (Session.players[targetIndex] != null) {
				// Returning here also skips shake and clamping while a fighter attacks.
				if (Fighter.attacking) {
					return;
				}
				targetX = Session.players[targetIndex].x
						- GameCore.halfWidth;
				targetY = Session.players[targetIndex].y
						- GameCore.halfHeight - 12;
				moveTowardTarget(3);
			}
			break;

		case 10: // '\n'
			if (Session.getTargetPlayer() != null) {
				targetX = Session.getTargetPlayer().x
						- GameCore.halfWidth;
				targetY = Session.getTargetPlayer().y
						- GameCore.halfHeight
						- (
								GameCore.screenHeight < 200 ? 40
										: 0);
				// State 1 snaps the camera straight onto the target, which leaves moveTowardTarget
				// no gap to close.
				if (Session.getTargetPlayer().state == 1) {
					cameraX = Session.getTargetPlayer().x
							- GameCore.halfWidth;
					cameraY = Session.getTargetPlayer().y
							- GameCore.halfHeight
							- (
									GameCore.screenHeight < 200 ? 40
											: 0);
				}
				moveTowardTarget(3);
			}
			break;

		case 3: // '\003'
			targetX = Crosshair.x - DialogBase.panelWidth
					/ 4;
			targetY = Crosshair.y - GameCore.halfHeight;
			moveTowardTarget(2);
			break;

		case 4: // '\004'
			targetX = anchorX;
			targetY = anchorY;
			moveTowardTarget(2);
			break;

		case 5: // '\005'
			targetX = anchorX;
			targetY = anchorY;
			moveTowardTarget(3);
			break;

		case 6: // '\006'
			targetX = target.xs[target.index]
					- GameCore.halfWidth;
			targetY = target.ys[target.index]
					- DialogBase.panelHeight / 3;
			moveTowardTarget(1);
			break;

		case 7: // '\007'
			targetX = target.xs[target.index]
					- GameCore.halfWidth;
			targetY = target.ys[target.index]
					- DialogBase.panelHeight / 3;
			moveTowardTarget(1);
			break;

		case 8: // '\b'
			targetX = Session.getLocalPlayer().x
					- GameCore.halfWidth;
			targetY = target.ys[target.index]
					- GameCore.halfHeight;
			moveTowardTarget(2);
			break;

		case 2: // '\002'
			// A kind 37 sprite at y -50 or higher leaves the camera where it is. Otherwise kind 37
			// is chased at half the gap per call and other kinds at a quarter.
			if (target.kind == 37
					&& target.ys[target.index] <= -50) {
				break;
			}
			targetX = target.xs[target.index]
					- GameCore.halfWidth;
			targetY = target.ys[target.index]
					- GameCore.halfHeight;
			if (target.kind != 37) {
				moveTowardTarget(2);
				break;
			}
			moveTowardTarget(1);
			break;
		}
		if (shakeMode != 0) {
			if (shakeMode == 1) {
				cameraX += Debug.random(-5, 5);
				cameraY += Debug.random(-5, 5);
			} else if (shakeMode == 2) {
				cameraX += Debug.random(-20, 20);
				cameraY += Debug.random(-20, 20);
			} else if (shakeMode == 3 || shakeMode == 4) {
				// Bounce: up on every third frame and down on the other two, while the amplitude
				// drops by 1 on every even tick until it reaches 0.
				if (GameCore.frameCount % 3 == 0) {
					cameraY += shakeAmplitude;
				} else {
					cameraY -= shakeAmplitude;
				}
				if (shakeTimer % 2 == 0) {
					shakeAmplitude--;
				}
				if (shakeAmplitude < 0) {
					shakeAmplitude = 0;
				}
			}
			shakeTimer++;
			// Lasts 5 ticks for modes 1 and 2, 10 for mode 3 and 30 for mode 4, doubled when
			// DialogBase.isReady(). For example, mode 4 with a ready dialog ends on tick 61.
			if (shakeTimer > (shakeMode != 3 && shakeMode != 4 ? 5
					: shakeMode == 4 ? 30 : 10)
					* (DialogBase.isReady() ? 2 : 1)) {
				shakeAmplitude = 20;
				shakeMode = 0;
				shakeTimer = 0;
			}
		}
		if (GameCore.currentScreen == GameCore.gameScreen
				&& mode != 5) {
			clampToMap(0, MapManager.mapWidth, -1000,
					MapManager.mapHeight);
		}
	}

	/**
	 * Shifting the gap right closes half, a quarter or an eighth of it for shift 1, 2 or 3.
	 * Example: cameraX 100, targetX 20, shift 2 gives step 80, so cameraX becomes 80.
	 */
	private void moveTowardTarget(int shift) {
		if (cameraX != targetX) {
			stepX = cameraX - targetX;
			cameraX -= stepX >> shift;
		}
		if (cameraY != targetY) {
			stepY = cameraY - targetY;
			cameraY -= stepY >> shift;
		}
	}

	public static void clampToMap(int minX, int maxX, int minY,
			int maxY) {
		// The max checks run after the min checks, so a map narrower than the panel leaves cameraX
		// negative: mapWidth 200 with a 240 panel gives -40.
		if (cameraY < minY) {
			cameraY = minY;
		}
		if (cameraY > maxY - DialogBase.panelHeight) {
			cameraY = maxY - DialogBase.panelHeight;
		}
		if (cameraX < minX) {
			cameraX = minX;
		}
		if (cameraX > maxX - DialogBase.panelWidth) {
			cameraX = maxX - DialogBase.panelWidth;
		}
	}

	public static void apply(Graphics g) {
		g.translate(-cameraX, -cameraY);
	}

	public static void startShake() {
		// Selects mode 10, the target-player follow, without checking the mode 9 lock.
		Camera.mode = 10;
	}

	public static void clears() {
		Camera.mode = 0;
		shakeMode = 0;
		cameraX = 0;
		cameraY = 0;
		deltaX = 0;
		deltaY = 0;
	}

	static {
		// Registers with Static under id 13 and zeroes the static offsets; clears also resets mode
		// and the deltas.
		Static.regClass(13);cinitclone();
	}

	public static void cinitclone()
	{
		shakeMode = 0;
		cameraX = 0;
		cameraY = 0;
	}
}
