/*
 * ActorSprite is a player-like actor whose look comes from an effect sheet: 28 for type 1 and 30
 * for type 2. The constructor loads that sheet and picks per-type frame sequences. After that,
 * update() is called every tick. It advances movement, plays the animation for the current state
 * and drives the scripted carry in states 22 to 25 for type 2. It also handles the lift and
 * landing burst armed by animateWalk() and eases posX/posY toward syncX/syncY. The draw methods
 * read the state update() leaves behind: spriteIndex, posX/posY, hp and the timers.
 */
package game2;

import game2.coreLG.GameCanvas;
import game2.coreLG.MyMidlet;

import java.io.DataInputStream;

public final class ActorSprite extends Player {

	/**
	 * Sheet frames and image. The constructor builds it even when loading fails, so draw() still
	 * finds it non-null.
	 */
	public ResourceLoader effectData;

	/**
	 * Index into CharacterManager.players of the player carried or thrown in states 23 to 25.
	 */
	public byte effectIndex;

	private int[] frameSeqA;

	private int[] frameSeqB;

	private int[] frameSeqC;

	private int[] frameSeqD;

	private int[] frameSeqE;

	/**
	 * True from construction and after animateWalk(). The landing burst in update() fires only
	 * while it is set and then clears it, so it fires once per lift.
	 */
	private boolean needsRedraw;

	/**
	 * Counts consecutive ticks spent in state 4 or 8. Any other state resets it to 0.
	 */
	private int idleTicks;
	/** Frame size of the effect sheet. */
	private int frameWidth;
	private int frameHeight;

	public int moveX;

	public int moveY;

	public int targetX;

	public int targetY;

	public int lastAngle;

	public ActorSprite(byte type) {
		// Armed here, so the very first landing after construction also produces the burst.
		this.needsRedraw = true;
		this.type = type;
		this.effectData = null;
		this.effectData = new ResourceLoader();
		// Default sheet 28 also covers types other than 1 and 2.
		int effectId = 28;
		switch (type) {
		case 1: {
			effectId = 28;
			break;
		}

		case 2: {
			effectId = 30;
			break;
		}
		}

		try {

			// For sheet 28 this gives "/effect/28/data", and the image below comes from
			// "/effect/28/x" plus Graphics.scale plus ".png".
			String path = "/effect/" + effectId + "/data";

			ResourceLoader loader = this.effectData;
			String source = path;
			// the image is still loaded when the data file cannot be opened
			loadData: {
				DataInputStream stream;
				try {
					stream = new DataInputStream(ResourceLoader.open(source));
				} catch (Exception ex) {
					break loadData;
				}
				loader.load(stream);
			}

			ActorSprite sprite = this;
			// Any failure here is swallowed by the outer catch. The fields below are then copied
			// from whatever effectData holds.
			sprite.effectData.image = GameCanvas.loadImage("/effect/" + effectId + "/x" + Graphics.scale + ".png");
		} catch (Exception ex) {
		}

		this.animFrame = 0;
		this.frameWidth = this.effectData.frameWidth;
		this.frameHeight = this.effectData.frameHeight;
		this.facing = 2;
		this.prevFacing = 2;

		// Type 1 fills sequences A to D. Type 2 fills B, D and E. A sequence a type does not fill
		// stays null.
		switch (type) {
		case 1: {
			this.idleFrames = new int[] { 0, 0, 1, 1 };
			this.specialFrames = new int[] { 1, 1, 2, 2, 3, 3, 2, 2 };
			this.walkFrames = new int[] { 1, 1, 2, 2, 3, 3, 2, 2 };
			this.frameSeqA = new int[] { 5, 6, 7 };
			this.frameSeqB = new int[] { 1, 9, 10 };
			this.frameSeqC = new int[] { 0, 0, 8, 8, 0, 0, 8, 8, 0, 0, 8, 8 };
			this.frameSeqD = new int[] { 1, 1, 11, 11 };
			break;
		}

		case 2: {
			this.idleFrames = new int[] { 0, 1, 2, 1 };
			this.specialFrames = new int[] { 0, 1, 2, 1 };
			this.walkFrames = new int[] { 0, 1, 2, 1 };
			this.frameSeqB = new int[] { 3, 3, 4, 4, 5, 5 };
			this.frameSeqD = new int[] { 0, 0, 7, 7 };
			this.frameSeqE = new int[] { 0, 0, 1, 1, 2, 2, 5, 5 };
			break;
		}
		}

		this.animFrame = 0;
	}

	/**
	 * Loops frameSeqD and leaves the state unchanged. At 6 ticks per frame its 4 entries give a
	 * 24-tick cycle, then frameCounter wraps to 0.
	 */
	private void animateAttack() {
		// The same 6-or-3 tick rate is used by every sequence player in this class.
		int ticksPerFrame = UiScreen.isReady() ? 6 : 3;
		this.frameCounter = (short) (this.frameCounter + 1);
		if (this.frameCounter >= this.frameSeqD.length * ticksPerFrame) {
			this.frameCounter = 0;
			return;
		}
		this.spriteIndex = (short) this.frameSeqD[this.frameCounter / ticksPerFrame];
	}

	/**
	 * Plays frameSeqB once, then returns the actor to state 0.
	 */
	private void animateSpecial() {
		int ticksPerFrame = UiScreen.isReady() ? 6 : 3;
		this.frameCounter = (short) (this.frameCounter + 1);
		if (this.frameCounter >= this.frameSeqB.length * ticksPerFrame) {
			this.frameCounter = 0;
			this.state = 0;
			return;
		}
		this.spriteIndex = (short) this.frameSeqB[this.frameCounter / ticksPerFrame];
	}

	/**
	 * Starts a lift: update() subtracts the decremented sinkOffset from posY on each tick, 14, 13,
	 * ... 1, for up to 105 pixels in total.
	 */
	public final void animateWalk() {
		this.sinkOffset = 15;
		this.needsRedraw = true;
		this.moving = true;
	}

	public final void update() {
		this.updateMovement();

		// While hurtTimer counts down, sparks fire on every third value, at 6 pixels either side.
		// hurtOffset grows to 25, and drawShadow uses it.
		if (this.hurtFlash) {
			if (this.hurtTimer > 0) {
				if (this.hurtTimer % 3 == 0) {
					this.spawnSparks(0, this.posX - 6, this.posY + 3);
					this.spawnSparks(2, this.posX + 6, this.posY + 3);
				}
				--this.hurtTimer;
			}
			if (this.hurtOffset < 25) {
				++this.hurtOffset;
			}
		}
		this.updateHp();
		switch (this.type) {
		case 1: {
			// Counting here feeds the 50-tick timeouts of states 4 and 8 below.
			if (this.state == 4 || this.state == 8) {
				++this.idleTicks;
			} else {
				this.idleTicks = 0;
			}

			switch (this.state) {
			// Plays frameSeqC once. With 3 ticks per frame its 12 entries last 36 ticks;
			// frameCounter 7 shows entry 2. Then it returns to state 0.
			case 20: {
				ActorSprite sprite = this;
				int ticksPerFrame = UiScreen.isReady() ? 6 : 3;
				sprite.frameCounter = (short) (sprite.frameCounter + 1);
				if (sprite.frameCounter >= sprite.frameSeqC.length * ticksPerFrame) {
					sprite.frameCounter = 0;
					sprite.state = 0;
				} else {
					sprite.spriteIndex = (short) sprite.frameSeqC[sprite.frameCounter / ticksPerFrame];
				}

				break;
			}
			case 8: {
				// State 8 loops the attack frames for about 50 ticks, then falls back to state 0.
				if (this.idleTicks > 50) {
					this.state = 0;
				} else {
					this.animateAttack();
				}

				break;
			}
			// Plays frameSeqA once and refreshes the view on completion, before returning to state
			// 0.
			case 21: {
				ActorSprite sprite = this;
				int ticksPerFrame = UiScreen.isReady() ? 6 : 3;
				sprite.frameCounter = (short) (sprite.frameCounter + 1);
				if (sprite.frameCounter >= sprite.frameSeqA.length * ticksPerFrame) {
					Client.refreshView();
					sprite.frameCounter = 0;
					sprite.state = 0;
				} else {
					sprite.spriteIndex = (short) sprite.frameSeqA[sprite.frameCounter / ticksPerFrame];
				}

				break;
			}
			case 4: {
				// State 4 shows frame 0 for the first 50 ticks, then plays the special sequence,
				// which ends in state 0.
				if (this.idleTicks > 50) {
					this.animateSpecial();
				} else {
					this.spriteIndex = 0;
				}

				break;
			}
			default: {
				this.spriteIndex = 0;
				break;
			}
			}
			break;
		}
		case 2: {
			if (this.state == 4 || this.state == 8) {
				++this.idleTicks;
			} else {
				this.idleTicks = 0;
			}
			Player carriedSmooth;
			switch (this.state) {
			// Plays frameSeqE while holding the carried player beside this actor. When the
			// sequence ends it moves to state 25 and locks the camera onto that player.
			case 24: {
				ActorSprite sprite = this;
				int ticksPerFrame = UiScreen.isReady() ? 6 : 3;
				sprite.frameCounter = (short) (sprite.frameCounter + 1);
				if (sprite.frameCounter >= sprite.frameSeqE.length * ticksPerFrame) {
					sprite.frameCounter = 0;
					sprite.state = 25;
					if (CharacterManager.players[sprite.effectIndex] != null) {
						TrainingScreen.camera.lockOnLand(sprite.effectIndex);
					}
				} else {
					sprite.spriteIndex = (short) sprite.frameSeqE[sprite.frameCounter / ticksPerFrame];
				}

				if (CharacterManager.players[this.effectIndex] != null) {
					carriedSmooth = CharacterManager.players[this.effectIndex];
					Player carriedPos = CharacterManager.players[this.effectIndex];
					Player carriedDest = CharacterManager.players[this.effectIndex];
					// The carried player's x is set 15 pixels to one side depending on facing, and
					// its y 20 below posY, on all of its position copies.
					int carryX = (this.facing == 2) ? (this.posX + 15) : (this.posX - 15);
					carriedDest.syncX = carryX;
					carriedPos.posX = carryX;
					carriedSmooth.smoothX = carryX;

					CharacterManager.players[this.effectIndex].posY = CharacterManager.players[this.effectIndex].syncY = this.posY + 20;
				}

				break;
			}
			case 8: {
				if (this.idleTicks > 50) {
					this.state = 0;
				} else {
					this.animateAttack();
				}

				break;
			}
			case 23: {
				if (CharacterManager.players[this.effectIndex] != null) {
					carriedSmooth = CharacterManager.players[this.effectIndex];
					Player carriedPos = CharacterManager.players[this.effectIndex];
					Player carriedDest = CharacterManager.players[this.effectIndex];
					int carryX = (this.facing == 2) ? (this.posX + 15) : (this.posX - 15);
					carriedDest.syncX = carryX;
					carriedPos.posX = carryX;
					carriedSmooth.smoothX = carryX;
					CharacterManager.players[this.effectIndex].posY = CharacterManager.players[this.effectIndex].syncY = this.posY + 20;
				}
				this.animateIdle();
				break;
			}
			case 25: {
				if (CharacterManager.players[this.effectIndex] != null) {
					// Debug.atan2/cos/sin use fixed point scaled by 1024, so each step moves the
					// carried player up to 40 pixels along the angle toward the target. An axis
					// within 40 pixels snaps exactly onto the target.
					this.lastAngle = Debug.atan2(this.targetX - CharacterManager.players[this.effectIndex].posX, this.targetY - CharacterManager.players[this.effectIndex].posY);

					if (Math.abs(this.targetX - CharacterManager.players[this.effectIndex].posX) <= 40) {
						CharacterManager.players[this.effectIndex].posX = this.targetX;
					} else {
						CharacterManager.players[this.effectIndex].posX += (40 * Debug.cos(this.lastAngle)) >> 10;
					}

					if (Math.abs(this.targetY - CharacterManager.players[this.effectIndex].posY) <= 40) {
						CharacterManager.players[this.effectIndex].posY = this.targetY;
					} else {
						CharacterManager.players[this.effectIndex].posY += (40 * Debug.sin(this.lastAngle)) >> 10;
					}

					CharacterManager.players[this.effectIndex].smoothX = CharacterManager.players[this.effectIndex].posX;
					// On arrival, every position copy of the carried player is set to the target,
					// an explosion of type 7 is spawned there, and this actor returns to state 0.
					if (this.targetX == CharacterManager.players[this.effectIndex].posX && this.targetY == CharacterManager.players[this.effectIndex].posY) {
						final Player arrivedPos = CharacterManager.players[this.effectIndex];
						final Player arrivedSmooth = CharacterManager.players[this.effectIndex];
						final int arrivalX = this.targetX;
						arrivedPos.posX = arrivalX;
						arrivedSmooth.smoothX = arrivalX;
						CharacterManager.players[this.effectIndex].syncX = this.targetX;
						CharacterManager.players[this.effectIndex].aimTargetX = this.targetX;
						CharacterManager.players[this.effectIndex].lastSentX = (short) this.targetX;
						final Player arrivedPosY = CharacterManager.players[this.effectIndex];
						final Player arrivedDest = CharacterManager.players[this.effectIndex];
						final int arrivalY = this.targetY;
						arrivedPosY.posY = arrivalY;
						arrivedDest.syncY = arrivalY;
						CharacterManager.players[this.effectIndex].aimTargetY = this.targetY;
						CharacterManager.players[this.effectIndex].syncY = (short) this.targetY;
						new Explosion(this.targetX, this.targetY, (byte) 7);
						Client.refreshView();
						this.state = 0;
					}
				}
				break;
			}
			case 4: {
				if (this.idleTicks > 50) {
					this.animateSpecial();
				} else {
					this.spriteIndex = 0;
				}

				break;
			}
			default: {
				this.animateIdle();
				break;
			}
			}

			break;
		}
		}

		// In every state but 1, smoothX follows posX. This keeps the smoothing below from starting
		// from a stale value.
		if (this.state != 1) {
			this.smoothX = this.posX;
		}
		if (this.autoControl && !this.isRiding() && !this.frozen) {
			// Arrival tolerance is exact without sprint and 2 pixels with sprint, on each axis.
			if ((Debug.abs(this.aimTargetX - this.posX) == 0 && !this.sprint || Debug.abs(this.posX - this.aimTargetX) <= 2 && this.sprint) && (Debug.abs(this.aimTargetY - this.posY) == 0
				&& !this.sprint || Debug.abs(this.aimTargetY - this.posY) <= 2 && this.sprint) && (this.walkingToTarget || this.state == 1 || this.state == 0)) {
				this.state = 0;
				this.animateIdle();
			}
			// Steers toward aimTargetX only while no lift or fall is in progress.
			if (this.aimTargetX < this.posX && !this.moving) {
				this.steer(2);
			}else if (this.aimTargetX > this.posX && !this.moving) {
				this.steer(0);
			}
			// Once x is aligned, a remaining y difference is closed in one jump, but only when
			// idle.
			if (this.aimTargetX == this.posX && this.aimTargetY != this.posY && this.state == 0 && !this.moving) {
				this.posY = this.aimTargetY;
			}
		}

		// A queued fall starts only while NetState.waiting is off.
		if (this.stopRequest && !NetState.waiting) {
			this.moving = true;
			this.stopRequest = false;
			this.pendingLand = true;
		}
		// The decrement comes before the subtraction below, so a fresh sinkOffset of 15 lifts by
		// 14 first.
		if (this.sinkOffset > 0) {
			--this.sinkOffset;
		}

		if (this.moving) {
			this.posY -= sinkOffset;

			moveDown();
			// The landing burst is three explosions 20 pixels apart plus a camera shake. It fires
			// on the tick moveDown() ends the fall.
			if (!this.moving && this.needsRedraw) {
				new Explosion(this.posX - 20, this.posY + 10, (byte) 1);
				new Explosion(this.posX, this.posY + 10, (byte) 1);
				new Explosion(this.posX + 20, this.posY + 10, (byte) 1);
				Camera.shakeType = 2;
				this.needsRedraw = false;
				Client.refreshView();
			}
		}

		// The angle is clamped only for this client's own actor, and only while no item is in use.
		if (!this.itemUsed && this.ownerId == TrainingScreen.myIndex) {
			this.clampAngle();
		}
		// The flash lasts 20 ticks. On every even game tick it scatters a particle within 10
		// pixels across and from 20 above to 2 below.
		if (this.flashing) {
			++this.flashTick;
			if (this.flashTick == 20) {
				this.flashTick = 0;
				this.flashing = false;
				GameCanvas.needsRedraw = true;
			}
			if (GameCanvas.gameTick % 2 == 0) {
				new Explosion(Debug.random(this.posX - 10, this.posX + 10), Debug.random(this.posY - 20, this.posY + 2), (byte) 10);
			}
		}
		// Walking, routing and the carry approach states (22 and 23) all end when the actor
		// reaches syncX/syncY.
		if (this.state == 1 || this.routing || this.state == 22 || this.state == 23) {
			if (!this.isRiding()) {
				if ((Debug.abs(this.posX - this.syncX) == 0 && !this.sprint || Debug.abs(this.posX - this.syncX) <= 2 && this.sprint) && (Debug.abs(this.posY - this.syncY) == 0 && !this.sprint
					|| Debug.abs(this.posY - this.syncY) <= 2 && this.sprint) && this.walkingToTarget) {
					this.walkingToTarget = false;
					if (this.state == 1) {
						Client.refreshView();
					}
					this.state = 0;
					new StringBuffer("DA TOI NOI DA TOI NOI DA TOI NOI x= ").append(this.posX).append("y = ").append(this.posY);
					Debug.log();
					return;
				}
			} else if (GameCanvas.online && this.ownerId == MyMidlet.myPlayer.ownerId && GameSettings.roomLevel != 5 && GameSettings.roomLevel != 6 || this.autoControl) {
				// Step per tick is 5 pixels, or 12 in states 22 and 23. Example: syncX 100,
				// smoothX 88 and step 5 give 93, facing 0.
				float step = 5.0f;
				if (this.state == 22 || this.state == 23) {
					step = 12.0f;
				}
				this.speedHit = false;
				if (Math.abs(this.syncX - this.smoothX) <= step) {
					this.smoothX = this.syncX;
				} else if (this.syncX - this.smoothX > step) {
					this.smoothX += step;
					this.facing = 0;
					this.inputActive = true;
				} else if (this.syncX - this.smoothX < step) {
					this.smoothX -= step;
					this.facing = 2;
					this.inputActive = true;
				}
				// aimTargetY is kept equal to posY here, so the autoControl block does not pull y
				// elsewhere.
				if (Math.abs(this.syncY - this.posY) <= step) {
					this.posY = this.syncY;
					this.aimTargetY = this.posY;
				} else if (this.syncY - this.posY > step) {
					this.posY = (int) (this.posY + step);
					this.aimTargetY = this.posY;
					this.inputActive = true;
				} else if (this.syncY - this.posY < step) {
					this.aimTargetY = this.posY;
					this.posY = (int) (this.posY - step);
					this.inputActive = true;
				}
				this.posX = (int) this.smoothX;
				if (this.posX == this.syncX && this.posY == this.syncY && !this.frozen) {
					this.syncX = this.posX;
					this.syncY = this.posY;
					new StringBuffer("|||||||||||||||| send move ").append(this.routing).append(" ").append(this.state);
					Debug.log();
					this.routing = false;
					if (GameCanvas.online) {
						this.inputActive = false;
					}
					// Reaching the sync point advances the carry script. From state 22 it heads to
					// moveX/moveY as state 23. From state 23 it starts the frameSeqE grab as state
					// 24. States 24 and 25 are left to the per-type switch above.
					switch (this.state) {
					case 22: {
						this.state = 23;
						this.faceX(this.moveX);
						this.syncX = this.moveX;
						this.syncY = this.moveY;
						return;
					}
					case 23: {
						this.facing = this.prevFacing;
						this.state = 24;
						this.frameCounter = 0;
						this.spriteIndex = (short) this.frameSeqE[0];
						return;
					}
					case 24: {
						return;
					}
					case 25: {
						return;
					}
					default: {
						Client.refreshView();
						this.state = 0;
						break;
					}
					}
				}
			}
		}
	}

	/**
	 * Health bar, hidden for kinds 5 and 6, while a status text is shown, in state 5, or at zero
	 * hp.
	 */
	final void drawInfo(final Graphics graphics) {
		if (this.kind == 5 || this.kind == 6) {
			return;
		}
		if (!TrainingScreen.statusText.equals("")) {
			return;
		}
		if (this.state == 5 || this.hp <= 0) {
			return;
		}
		int barOffset = 70;
		// Type 2's taller sprite lifts the bar 45 more pixels, the name 50 and the damage text 45.
		if (this.type == 2) {
			barOffset += 45;
		}
		final int barX = this.posX - 16;
		final int barY = this.posY - 14 - barOffset;
		graphics.drawImage(TrainingScreen.hpLeft, barX, barY - 8, 0);
		int fillWidth;
		// hitTimer 25 gives a 27-pixel fill. Results of 1 or less are raised to 2.
		if ((fillWidth = this.hitTimer * 27 / 25) <= 1) {
			fillWidth = 2;
		}
		graphics.drawRegion(TrainingScreen.hpMid, 0, 0, fillWidth, 10, 0, barX, barY - 8, 0);
		FontSet.smallFont.drawString(graphics, new StringBuffer(String.valueOf(this.hp)).toString(), barX + 13, barY - 7, 2);
	}

	public final void drawName(final Graphics graphics) {
		int nameOffset = 72;
		if (this.type == 2) {
			nameOffset += 50;
		}
		FontSet.whiteFont.drawString(graphics, this.playerName, this.posX, this.posY - nameOffset, 2, FontSet.normalFont);
	}

	public final void drawShadow(final Graphics graphics) {
		// Draws only in specialState 2. While hurtOffset is under 25, only its top rows of the
		// 25-pixel-wide image show, with the slice's bottom edge at posY + 3.
		if (this.specialState == 2) {
			if (this.hurtOffset < 25) {
				graphics.drawRegion(smallImage, 0, 0, 25, this.hurtOffset, 0, this.posX - 12, this.posY + 3 - this.hurtOffset, 0);
				return;
			}
			graphics.drawImage(smallImage, this.posX - 12, this.posY + 3 + this.hurtTimer, 36);
		}
	}

	public final void draw(final Graphics graphics) {
		try {
			if (this.specialState == 2) {
				return;
			}
			if (this.effectData == null) {
				return;
			}
			if (!this.canDraw) {
				return;
			}
			// Name and bar are drawn unless all four hold: no status text, burning, not this
			// client's actor, and a different flipped value from the local player.
			if (!TrainingScreen.statusText.equals("") || !this.burning || this.ownerId == TrainingScreen.myIndex || this.flipped == CharacterManager.getMyPlayer().flipped) {
				this.drawInfo(graphics);
				this.drawName(graphics);
			}
			// Facing 0 draws unmirrored; any other facing passes 1.
			this.effectData.draw(graphics, (int) this.spriteIndex, this.posX, this.posY, (this.facing == 0) ? 0 : 1);
			this.drawDamage(graphics);
			this.paintEffects(graphics);
		} catch (Exception ex) {
		}
	}

	final void drawDamage(final Graphics graphics) {
		if (this.hpChanged) {
			graphics.setColor(16711680);
			final int delta;
			// A positive delta uses the green font with a "+"; zero or negative uses red.
			FontSet font = (delta = this.hp - this.hpBefore) > 0 ? FontSet.greenFont : FontSet.redFont;
			if (delta != 0) {
				int textOffset = 110;
				if (this.type == 2) {
					textOffset += 45;
				}
				font.drawString(graphics, new StringBuffer(String.valueOf((delta > 0) ? "+" : "")).append(delta).toString(), this.posX, this.posY - textOffset, 3, FontSet.normalFont);
			}
			// Once hp has settled at targetHp, the popup stays for 31 more calls, then clears and
			// forces a redraw.
			if (this.hp == this.targetHp && ++this.popCount > 30) {
				this.popCount = 0;
				this.hpChanged = false;
				GameCanvas.needsRedraw = true;
			}
		}
	}
}
