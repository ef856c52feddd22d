/*
 * Runs a scripted fighter whose art comes from a shared effect resource, id 28 or 30 by kind. Kind
 * 1 plays swing, finish, wait and idle animations, and kind 2 can grab another fighter and carry
 * it to a drop point. Each update tick advances the animation for the current state, then walking,
 * falling with a bounce and stepped movement toward destX and destY. Finished actions end the turn
 * through Battle.endTurn. Chained states 22 to 25 carry a target: move to it, move to nextX and
 * nextY, play the grab animation, then carry the target to targetX and targetY.
 */
package game4;

import e.coreLG.Game;
import e.coreLG.MyMidlet;

import java.io.DataInputStream;

public final class EffectSprite extends Fighter {

	private int[] swingFrames;
	private int[] waitFrames;
	private int[] grabFrames;

	public int targetX, targetY, nextX, nextY, targetAngle;
	public byte targetIndex;

	private int[] finishFrames;
	private int[] idleFrames;

	public EffectData effectData;
	/**
	 * Makes the landing burst and its endTurn happen once per reset.
	 */
	private boolean landPending = true;
	/**
	 * Counts ticks spent in state 4 or 8 and is cleared in any other state. Past 50 ticks, those
	 * states move on.
	 */
	private int holdTimer;

	public EffectSprite(byte bType) {
		kind = bType;

		effectData = null;
		effectData = new EffectData();
		
		String sRes = "/effect/";
		String sId = "28";
		
		try {
			switch (bType) {
			case 1:
				sId = "28";
				break;

			case 2:
				sId = "30";
				break;

			}
			// Types other than 1 and 2 keep id 28.
			sRes = sRes + sId + "/data";
			// a missing data file still lets the image load
			DataInputStream di = null;
			try {
				di = new DataInputStream(EffectData.openResource(sRes));
			} catch (Exception ex) {
			}
			if (di != null) {
				effectData.load(di);
			}

			// Load failures are swallowed, so frameWidth and frameHeight below come from whatever
			// effectData holds.
			effectData.image = Game.loadImage("/effect/" + sId + "/x" + Graphics.density + ".png");
		} catch (Exception ex3) {
		}

		hold = 0;

		frameWidth = effectData.width;
		frameHeight = effectData.height;

		facing = 2;
		defaultFacing = 2;

		switch (kind) {
		case 1: //'\001'
			
			int[] i = new int[4];
			i[2] = 1;
			i[3] = 1;
			stepTimes = i;

			walkFrames = (new int[] {
				1, 1, 2, 2, 3, 3, 2, 2
			});

			turnFrames = (new int[] {
				1, 1, 2, 2, 3, 3, 2, 2
			});

			finishFrames = (new int[] {
				5, 6, 7
			});

			idleFrames = (new int[] {
				1, 9, 10
			});

			// Twelve entries at three or six ticks each. Zeros show frame 0 between the frame-8
			// pairs.
			swingFrames = new int[12];
			swingFrames[2] = 8;
			swingFrames[3] = 8;
			
			swingFrames[6] = 8;
			swingFrames[7] = 8;
			
			swingFrames[10] = 8;
			swingFrames[11] = 8;
			
			waitFrames = (new int[] {
				1, 1, 11, 11
			});
			
			break;

		case 2: //'\002'

			
			int[] i2 = new int[4];
			i2[1] = 1;
			i2[2] = 2;
			i2[3] = 1;
			stepTimes = i2;
			
			int[] i3 = new int[4];
			i3[1] = 1;
			i3[2] = 2;
			i3[3] = 1;
			walkFrames = i3;

			int[] i4 = new int[4];
			i4[1] = 1;
			i4[2] = 2;
			i4[3] = 1;
			turnFrames = i4;

			idleFrames = new int[6];
			idleFrames[0] = 3;
			idleFrames[1] = 3;
			idleFrames[2] = 4;
			idleFrames[3] = 4;
			idleFrames[4] = 5;
			idleFrames[5] = 5;

			int[] i5 = new int[4];
			i5[2] = 7;
			i5[3] = 7;
			waitFrames = i5;

			int[] i6 = new int[8];
			i6[2] = 1;
			i6[3] = 1;
			i6[4] = 2;
			i6[5] = 2;
			i6[6] = 5;
			i6[7] = 5;
			grabFrames = i6;

			break;

			
		default:
			
			break;
		}

		hold = 0;
	}

	/**
	 * Each table entry is held for 3 ticks, or 6 when the stage is unlocked. For example, 4
	 * entries at 3 ticks loop every 12 ticks, and tick 7 shows entry 7 / 3 = 2. On wrap the frame
	 * is left as it was for that tick.
	 */
	private void stepWaitFrames() {
		int i = 3;
		if (Popup.isStageUnlocked()) {
			i *= 2;
		}
		frameStep++;
		if (frameStep >= waitFrames.length * i) {
			frameStep = 0;
			return;
		}
		frame = waitFrames[frameStep / i];
	}

	/**
	 * Works like stepWaitFrames but plays once, returning the sprite to state 0 at the end.
	 */
	private void stepIdleFrames() {
		int i = 3;
		if (Popup.isStageUnlocked()) {
			i *= 2;
		}
		frameStep++;
		if (frameStep >= idleFrames.length * i) {
			frameStep = 0;
			state = 0;
			return;
		}
		frame = idleFrames[frameStep / i];
	}

	public final void reset() {
		// bounce is lowered before it is subtracted from posY, so the first falling tick lifts the
		// sprite 14 units and each later tick lifts it less.
		bounce = 15;
		landPending = true;
		falling = true;
	}

	public final void update() {
		updateOverlay();

		if (sparking) {
			if (sparkTimer > 0) {
				if (sparkTimer % 3 == 0) {
					spark(0, posX - 6, posY + 3);
					spark(2, posX + 6, posY + 3);
				}

				sparkTimer--;
			}
			if (sparkAlpha < 25) {
				sparkAlpha++;
			}
		}

		updateHpDisplay();

		switch (kind) {

		case 1: //'\001'
			
			if (state == 4 || state == 8) {
				holdTimer++;
			} else {
				holdTimer = 0;
			}

			switch (state) {

			case 8: //'\b'
				// Waiting longer than 50 ticks ends the wait. Before that, the wait animation
				// loops.
				if (holdTimer > 50) {
					state = 0;
				} else {
					stepWaitFrames();
				}
				break;

			case 4: //'\004'
				// The idle animation starts only after 50 ticks of frame 0.
				if (holdTimer > 50) {
					stepIdleFrames();
				} else {
					frame = 0;
				}
				break;

			case 21: //'\025'
			{
				int i = 3;
				if (Popup.isStageUnlocked()) {
					i *= 2;
				}
				frameStep++;
				if (frameStep >= finishFrames.length * i) {
					// The finish animation ends the turn once its last entry has been held.
					Battle.endTurn();
					frameStep = 0;
					state = 0;
					break;
				}
				frame = finishFrames[frameStep / i];
				break;
			}

			case 20: //'\024'
			{
				int i = 3;
				if (Popup.isStageUnlocked()) {
					i *= 2;
				}
				frameStep++;
				if (frameStep >= swingFrames.length * i) {
					frameStep = 0;
					state = 0;
					break;
				}
				frame = swingFrames[frameStep / i];
				break;
			}

			
			default:
				frame = 0;
				break;
			}
			break;

		case 2: //'\002'
			if (state == 4 || state == 8) {
				holdTimer++;
			} else {
				holdTimer = 0;
			}
			switch (state) {

			case 8: //'\b'
				if (holdTimer > 50){ 
					state = 0;
				} else {
					stepWaitFrames();
				}
				break;

			case 4: //'\004'
				if (holdTimer > 50) {
					stepIdleFrames();
				} else {
					frame = 0;
				}
				
				break;

			case 23: //'\027'
				// While walking to the target, the held fighter is pinned 15 units in front of the
				// sprite (on the side given by facing) and 20 units lower.
				if (ActorList.fighters[targetIndex] != null) {
					
					ActorList.fighters[targetIndex].destX = 
					ActorList.fighters[targetIndex].posX = 
					(facing != 2 ? posX - 15 : posX + 15);
					
					ActorList.fighters[targetIndex].shownX = ActorList.fighters[targetIndex].posX;

					ActorList.fighters[targetIndex].posY = 
					ActorList.fighters[targetIndex].destY = posY + 20;
				}
			
				updateAim();
				break;

			case 24: //'\030'
			{
				int i = 3;
				if (Popup.isStageUnlocked()) {
					i *= 2;
				}
				frameStep++;
				// At the end of the grab animation, state 25 starts carrying and the camera
				// switches to the target.
				if (frameStep >= grabFrames.length * i) {
					frameStep = 0;
					state = 25;
					if (ActorList.fighters[targetIndex] != null) {
						BattleScreen.cameraControl.setTargetIndex(targetIndex);
					}
				} else {
					frame = grabFrames[frameStep / i];
				}
				
				if (ActorList.fighters[targetIndex] != null) {
					
					ActorList.fighters[targetIndex].destX = 
					ActorList.fighters[targetIndex].posX = 
					(facing != 2 ? posX - 15 : posX + 15);
					
					ActorList.fighters[targetIndex].shownX = ActorList.fighters[targetIndex].posX;

					ActorList.fighters[targetIndex].posY = 
					ActorList.fighters[targetIndex].destY = posY + 20;
				}
				break;
			}

			case 25: //'\031'
				
				// With no fighter at targetIndex, state 25 stays set and nothing moves.
				if (ActorList.fighters[targetIndex] == null) {
					break;
				}
				// carry the held fighter toward the drop point, 40 units per step
				targetAngle = Diagnostics.angleOf(targetX - ActorList.fighters[targetIndex].posX, targetY - ActorList.fighters[targetIndex].posY);
				// cos and sin are scaled by 1024, so (40 * cos) >> 10 is a step of up to 40 units.
				// With cos 1024 the step is exactly 40. Each axis snaps to the target once within
				// 40, so both axes can only meet exactly, and the arrival test below needs that.
				if (Math.abs(targetX - ActorList.fighters[targetIndex].posX) <= 40) {
					ActorList.fighters[targetIndex].posX = targetX;
				} else {
					ActorList.fighters[targetIndex].posX += 40 * Diagnostics.cos(targetAngle) >> 10;
				}
				
				if (Math.abs(targetY - ActorList.fighters[targetIndex].posY) <= 40) {
					ActorList.fighters[targetIndex].posY = targetY;
				} else {
					ActorList.fighters[targetIndex].posY += 40 * Diagnostics.sin(targetAngle) >> 10;
				}
				
				ActorList.fighters[targetIndex].shownX = ActorList.fighters[targetIndex].posX;
				
				if (targetX == ActorList.fighters[targetIndex].posX && targetY == ActorList.fighters[targetIndex].posY) {
					
					// On arrival every position field of the target, including home, is set to the
					// drop point. A particle marks the drop and the turn ends.
					ActorList.fighters[targetIndex].shownX = ActorList.fighters[targetIndex].posX = targetX;
					ActorList.fighters[targetIndex].destX = targetX;
					ActorList.fighters[targetIndex].goalX = targetX;
					ActorList.fighters[targetIndex].homeX = (short) targetX;
					
					ActorList.fighters[targetIndex].posY = ActorList.fighters[targetIndex].destY = targetY;
					ActorList.fighters[targetIndex].goalY = targetY;
					ActorList.fighters[targetIndex].homeY = (short) targetY;

					new Particle(targetX, targetY, (byte) 7);
					Battle.endTurn();
					state = 0;
				}
				break;

			default:
				updateAim();
				break;
				
			}
			
			break;

		default:
			break;

		}

		// State 1 moves shownX on its own below, so it is kept apart from posX only there.
		if (state != 1) {
			shownX = posX;
		}
		
		if (moving && !isSpecialState() && !removed) {
			
			// Without exactStop the goal must be hit exactly, and with it a 2-unit tolerance is
			// enough.
			if ((Diagnostics.absValue(goalX - posX) == 0 && !exactStop) 
					|| (Diagnostics.absValue(posX - goalX) <= 2 && exactStop)) {
				if ((Diagnostics.absValue(goalY - posY) == 0 && !exactStop) 
						|| (Diagnostics.absValue(goalY - posY) <= 2 && exactStop)) {
					if (stopPending || state == 1 || state == 0) {
						state = 0;
						updateAim();
					}
				}
			}

			if (goalX < posX && !falling) {
				walk(2);
			} else if (goalX > posX && !falling) {
				walk(0);

			}
			if (goalX == posX && goalY != posY && state == 0 && !falling) {
				posY = goalY;
			}
		}
		
		// Leaving a busy anchor turns landing back into falling and marks a pending hit.
		if (landed && !anchor.busy) {
			falling = true;
			landed = false;
			hitPending = true;
		}
		
		if (bounce > 0) {
			bounce--;
		}
		
		if (falling) {
			posY -= bounce;
			applyFalling();
			// applyFalling clearing falling means the sprite touched down. The dust, camera shake
			// and endTurn run once, guarded by landPending.
			if (!falling && landPending) {
				new Particle(posX - 20, posY + 10, (byte) 1);
				new Particle(posX, posY + 10, (byte) 1);
				new Particle(posX + 20, posY + 10, (byte) 1);
				Camera.shakeType = 2;
				landPending = false;
				Battle.endTurn();
			}
		}
		
		if (!hidden && playerIndex == BattleScreen.myPlayerIndex) {
			clampAngle();
		}
		
		if (flashing) {
			flashTimer++;
			if (flashTimer == 20) {
				flashTimer = 0;
				flashing = false;
				Game.dirty = true;
			}
			if (Game.frameTick % 2 == 0) {
				new Particle(Diagnostics.randomRange(posX - 10, posX + 10), Diagnostics.randomRange(posY - 20, posY + 2), (byte) 10);
			}
		}
		
		// States 1, 22 and 23, and a pending action, use stepped movement toward destX and destY.
		if (state == 1 || PendingAction || state == 22 || state == 23) {
			if (!isSpecialState()) {
				// This branch only settles arrival. With stopPending set it ends the turn for
				// state 1, resets state and returns before the rest of the tick.
				if ((Diagnostics.absValue(posX - destX) == 0 && !exactStop) 
						|| (Diagnostics.absValue(posX - destX) <= 2 && exactStop)) {
					if ((Diagnostics.absValue(posY - destY) == 0 && !exactStop) 
							|| (Diagnostics.absValue(posY - destY) <= 2 && exactStop)) {
						if (stopPending) {
							stopPending = false;
							
							if (state == 1) {
								Battle.endTurn();
							}
							
							state = 0;
							Diagnostics.flush();
							return;
						}
					}
				}

			} else if (!(Game.online && playerIndex == MyMidlet.localPlayer.playerIndex && BattleScreen.highlightIndex != 5 && BattleScreen.highlightIndex != 6)
					&& !moving) {

			} else {

				// Stepping runs only for special states that are moving, or that belong to the
				// local online player while highlightIndex is not 5 or 6. Steps are 5 units, or 12
				// while carrying in states 22 and 23.
				float f1 = 5;
				if (state == 22 || state == 23) {
					f1 = 12;
				}
				
				notified = false;
				// For example, shownX 100 and destX 112 step to 105 and face right (facing 0). A
				// gap of 5 or less snaps straight to destX. The last test catches gaps below -f1,
				// because smaller gaps were handled above.
				if (Math.abs(destX - shownX) <= f1) {
					shownX = destX;
				} else if (destX - shownX > f1) {
					shownX += f1;
					facing = 0;
					dirty = true;
				} else if (destX - shownX < f1) {
					shownX -= f1;
					facing = 2;
					dirty = true;
				}
				
				if (Math.abs(destY - posY) <= f1){
					posY = destY;
					goalY = posY;
				} else if (destY - posY > f1) {
					posY = (int) (posY + f1);
					goalY = posY;
					dirty = true;
				} else if (destY - posY < f1) {
					goalY = posY;
					posY = (int) (posY - f1);
					dirty = true;
				}
				
				posX = (int) shownX;

				// Arrival counts only while no acknowledgement is awaited.
				if (posX != destX || posY != destY || waitingAck) {
					
				} else {
					
					destX = posX;
					destY = posY;
					Diagnostics.flush();

					PendingAction = false;
					if (Game.online) {
						dirty = false;
					}

					// Arrival moves the carry sequence on: 22 heads for nextX and nextY, and 23
					// starts the grab animation. States 24 and 25 are driven by the animation code
					// above. Any other state ends the turn.
					switch (state) {
					
					case 22: //'\026'
						state = 23;
						faceDirection(nextX);
						destX = nextX;
						destY = nextY;
						break;
						
					case 23: //'\027'
						facing = defaultFacing;
						state = 24;
						frameStep = 0;
						
						frame = grabFrames[0];
						break;

					case 24: //'\030'
						
						break;
						

					case 25: //'\031'
						break;

					default:
						Battle.endTurn();
						state = 0;
						break;
					}

				}
				
			}
		}
	}

	/**
	 * Hidden for HUD types 5 and 6, while a battle message shows, in state 5, or when value is not
	 * positive.
	 */
	final void drawTimer(Graphics g) {
		if (hudType == 5 || hudType == 6) {
			return;
		}
		if (!BattleScreen.messageText.equals("")) {
			return;
		}
		if (state == 5) {
			return;
		}
		if (value <= 0) {
			return;
		}
		
		int i = 70;
		if (kind == 2) {
			i += 45;
		}
		int j1;
		int k1;
		int i2;

		j1 = posX - 16;
		k1 = posY - 14 - i;
		// The bar width scales gauge by 27/25 and is never below 2. For example, gauge 25 gives 27
		// and gauge 0 gives 2.
		i2 = gauge * 27 / 25;
		if (i2 <= 1) {
			i2 = 2;
		}

		String s = new StringBuffer().append(value).toString();
		g.drawImage(BattleScreen.iconImage, j1, k1 - 8, 0);
		g.drawRegion(BattleScreen.barFrameImage, 0, 0, i2, 10, 0, j1, k1 - 8, 0);
		Fonts.numberFont.drawText(g, s, j1 + 13, k1 - 7, 2);
	}

	public final void drawTitle(Graphics g) {
		int i = 72;
		// Kind 2 art is taller, so the name is lifted 50 more units.
		if (kind == 2) {
			i += 50;
		}
		Fonts.nameFont.drawText(g, nameText, posX, posY - i, 2, Fonts.nameShadowFont);
	}

	public final void drawShadow(Graphics g) {
		if (renderMode == 2) {

			// While sparkAlpha climbs to 25, a growing slice of the shadow image, sparkAlpha rows
			// tall, is revealed upward. After that the whole image is drawn, offset by sparkTimer.
			if (sparkAlpha < 25) {

				g.drawRegion(Fighter.smallImage, 0, 0, 25, sparkAlpha, 0, posX - 12, posY + 3 - sparkAlpha, 0);
			} else {

				g.drawImage(Fighter.smallImage, posX - 12, posY + 3 + sparkTimer, 36);

			}
		}
	}

	public final void paint(Graphics g) {
		try {
		if (renderMode == 2) {
			return;
		}
		
		if (effectData == null) {
			return;
		}
		if (!ready) {
			return;
		}
		
		// Timer and title are shown when a message is up, when others are not hidden, for the own
		// player, or for fighters on the local actor's side.
		if (!BattleScreen.messageText.equals("") || !hideOthers || playerIndex == BattleScreen.myPlayerIndex || flipped == ActorList.localActor().flipped) {
			drawTimer(g);
			drawTitle(g);
		}
		effectData.draw(g, frame, posX, posY, facing == 0 ? 0 : 1);
		
		drawScorePopup(g);
		drawStatus(g);
		} catch (Exception ex) {}
	}

	final void drawScorePopup(Graphics g) {
		if (!showDelta) {
			return;
		}
		
		g.setColor(0xff0000);

		Fonts font = null;
		// The shown change is value minus lastValue. For example, 80 after 100 shows "-20" in the
		// loss font, and positive changes get a "+".
		int i = value - lastValue;
		font = i > 0 ? Fonts.gainFont : Fonts.lossFont;

		if (i != 0) {
			int j = 110;
			if (kind == 2) {
				j += 45;
			}
			font.drawText(g, new StringBuffer().append(i > 0 ? "+" : "").append(i).toString(), posX, posY - j, 3, Fonts.labelFont);
		}

		// The popup hides after value has matched stableValue for more than 30 draws.
		if (value == stableValue) {
			deltaTimer++;
			if (deltaTimer > 30) {
				deltaTimer = 0;
				showDelta = false;
				Game.dirty = true;
			}
		}
	}

}
