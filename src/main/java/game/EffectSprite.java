/*
 * Drives a fighter with its own frame set, loaded by kind from one of two effect folders, through
 * a per-tick state machine. update handles status particles, the kind-specific animation states,
 * remote and local movement, and rising and landing. It calls Client.finishAction when a strike,
 * walk, landing or throw completes. Kind 2 runs a grab sequence: in state 22 it moves to
 * destX/destY, in 23 it carries the fighter at Session.players[targetIndex] to (moveX, moveY), in
 * 24 it plays the hit frames, and in 25 it moves that fighter to (targetX, targetY). The draw
 * methods stack the health bar, name, body frame and damage numbers.
 */
package game;

import game.coreLG.GameCore;
import game.coreLG.MyMidlet;

import java.io.DataInputStream;

public final class EffectSprite extends Fighter {

    /**
     * Landing point for the fighter thrown in state 25.
     */
    public int targetX;
    public int targetY;
    /**
     * Second destination: entering state 23 copies it into destX/destY.
     */
    public int moveX;
    public int moveY;
    /**
     * Throw direction from DebugLog.angleOf, recomputed on every tick of state 25.
     */
    public int angle2;
    /**
     * Index into Session.players of the fighter being held and thrown; states 23 to 25 check that
     * slot for null on each tick.
     */
    public byte targetIndex;
    public ResourceLoader effectData;
    private int[] strikeFrames;
    private int[] swingFrames;
    private int[] castFrames;
    private int[] idleFrames;
    private int[] hitFrames;
    /**
     * Counts ticks spent in state 4 or 8, and is reset to 0 in any other state.
     */
    private int frameCounter;
    /**
     * Starts true, so the first landing after construction also plays the landing burst;
     * triggerLanding sets it again.
     */
    private boolean spawnPending = true;

    /**
     * Loops idleFrames without leaving the state. Each table entry lasts step ticks (3, or 6 while
     * DialogBase.isReady()). With 4 entries and step 3, frame 7 shows entry 7 / 3 = 2, and frame
     * 12 wraps to 0. The wrap tick keeps the previous sprite.
     */
    private void advanceBossFrames() {
        int step = DialogBase.isReady() ? 6 : 3;
        this.frame++;
        if (this.frame >= this.idleFrames.length * step) {
            this.frame = 0;
            return;
        }
        this.currentSprite = this.idleFrames[this.frame / step];
    }

    /**
     * Plays swingFrames once and then returns to state 0; with the same step rule, three entries
     * take 9 or 18 ticks.
     */
    private void advanceSwingFrame() {
        int step = DialogBase.isReady() ? 6 : 3;
        this.frame++;
        if (this.frame >= this.swingFrames.length * step) {
            this.frame = 0;
            this.state = 0;
            return;
        }
        this.currentSprite = this.swingFrames[this.frame / step];
    }


    /**
     * Kind 1 reads from folder 28 and kind 2 from folder 30. Any other kind also uses folder 28
     * but gets no frame tables, and update's kind switch has no branch for it.
     */
    public EffectSprite(byte kind) {  // kind = sprite type
        this.spriteType = kind;
        this.effectData = null;
        this.effectData = new ResourceLoader();
        int v = 28;
        switch (kind) {
            case 1: {
                v = 28;
                break;
            }
            case 2: {
                v = 30;
                break;
            }
        }
        String s = (new StringBuffer("/effect/")).append(v).append("/data").toString();
        // A failed open of the data file is tolerated on its own, and any later exception is
        // ignored, so width and height come from whatever the loader holds afterwards.
        try {
            DataInputStream stream = null;
            try {
                stream = new DataInputStream(ResourceLoader.openStream(s));
            } catch (Exception e) {
                // no data file: skip it, the image is still loaded
            }
            if (stream != null) {
                this.effectData.load(stream);
            }
            // The image path includes GameGraphics.scale, so each scale loads its own sheet.
            this.effectData.image = GameCore.loadImage((new StringBuffer("/effect/")).append(v).append("/x").append(GameGraphics.scale).append(".png").toString());
        } catch (Exception ignored) {
        }
        this.tickCount = 0;
        this.width = this.effectData.frameWidth;
        this.height = this.effectData.frameHeight;
        this.facing = 2;
        this.prevFacing = 2;
        // Kind 1 gets strike and cast tables but no hit table, and kind 2 gets a hit table but no
        // strike or cast table; the kind-specific branch in update reads only the tables its kind
        // defines.
        switch (kind) {
            case 1: {
                this.standFrames = new int[]{0, 0, 1, 1};
                this.walkFrames = new int[]{1, 1, 2, 2, 3, 3, 2, 2};
                this.fallFrames = new int[]{1, 1, 2, 2, 3, 3, 2, 2};
                this.strikeFrames = new int[]{5, 6, 7};
                this.swingFrames = new int[]{1, 9, 10};
                this.castFrames = new int[]{0, 0, 8, 8, 0, 0, 8, 8, 0, 0, 8, 8};
                this.idleFrames = new int[]{1, 1, 11, 11};
                break;
            }
            case 2: {
                this.standFrames = new int[]{0, 1, 2, 1};
                this.walkFrames = new int[]{0, 1, 2, 1};
                this.fallFrames = new int[]{0, 1, 2, 1};
                this.swingFrames = new int[]{3, 3, 4, 4, 5, 5};
                this.idleFrames = new int[]{0, 0, 7, 7};
                this.hitFrames = new int[]{0, 0, 1, 1, 2, 2, 5, 5};
                break;
            }
        }
        this.tickCount = 0;
    }

    /**
     * Starts a rise. While airborne, update subtracts a shrinking riseSpeed from y, and the
     * landing burst plays once gravity clears airborne.
     */
    public final void triggerLanding() {
        this.riseSpeed = 15;
        this.spawnPending = true;
        this.airborne = true;
    }

    public final void update() {
        this.updateFlames();
        // While a status is active, effectCount counts down and emits a particle pair on every
        // multiple of 3. effectTimer climbs to 25, which drawStatusIcon uses to reveal the icon.
        if (this.statusActive) {
            if (this.effectCount > 0) {
                if (this.effectCount % 3 == 0) {
                    this.emitParticle(0, this.x - 6, this.y + 3);
                    this.emitParticle(2, this.x + 6, this.y + 3);
                }
                --this.effectCount;
            }
            if (this.effectTimer < 25) {
                ++this.effectTimer;
            }
        }
        this.updateHpDisplay();
        switch (this.spriteType) {
            case 1: {
                // States 4 and 8 share a 50-tick timer. State 4 shows sprite 0 until the timer
                // runs out and then plays the swing once. State 8 loops the idle frames until it
                // runs out and then returns to 0.
                if (this.state == 4 || this.state == 8) {
                    ++this.frameCounter;
                } else {
                    this.frameCounter = 0;
                }
                switch (this.state) {
                    case 4: {
                        if (this.frameCounter > 50) {
                            this.advanceSwingFrame();
                            break;
                        }
                        this.currentSprite = 0;
                        break;
                    }
                    case 8: {
                        if (this.frameCounter > 50) {
                            this.state = 0;
                            break;
                        }
                        this.advanceBossFrames();
                        break;
                    }
                    case 20: {
                        // Plays the 12-entry cast table once, which takes 36 or 72 ticks, then
                        // returns to 0 without finishing an action.
                        int n = 3;
                        if (DialogBase.isReady()) {
                            n = 6;
                        }
                        ++this.frame;
                        if (this.frame >= this.castFrames.length * n) {
                            this.frame = 0;
                            this.state = 0;
                            break;
                        }
                        this.currentSprite = this.castFrames[this.frame / n];
                        break;
                    }
                    case 21: {
                        int n = 3;
                        if (DialogBase.isReady()) {
                            n = 6;
                        }
                        ++this.frame;
                        if (this.frame >= this.strikeFrames.length * n) {
                            // Unlike the cast, the end of the strike calls Client.finishAction
                            // before going back to 0.
                            Client.finishAction();
                            this.frame = 0;
                            this.state = 0;
                            break;
                        }
                        this.currentSprite = this.strikeFrames[this.frame / n];
                        break;
                    }
                    default: {
                        this.currentSprite = 0;
                        break;
                    }
                }
                break;
            }
            case 2: {
                if (this.state == 4 || this.state == 8) {
                    ++this.frameCounter;
                } else {
                    this.frameCounter = 0;
                }
                switch (this.state) {
                    case 4: {
                        if (this.frameCounter > 50) {
                            this.advanceSwingFrame();
                            break;
                        }
                        this.currentSprite = 0;
                        break;
                    }
                    case 8: {
                        if (this.frameCounter > 50) {
                            this.state = 0;
                            break;
                        }
                        this.advanceBossFrames();
                        break;
                    }
                    case 23: {
                        // Runs while the movement code below carries this fighter towards (moveX,
                        // moveY); the held fighter is pinned 15 px to one side, chosen by facing,
                        // and 20 px below.
                        if (Session.players[this.targetIndex] != null) {
                            // hold the grabbed fighter in front of this one
                            int holdX = (this.facing == 2) ? (this.x + 15) : (this.x - 15);
                            Session.players[this.targetIndex].destX = holdX;
                            Session.players[this.targetIndex].x = holdX;
                            Session.players[this.targetIndex].smoothX = holdX;
                            Session.players[this.targetIndex].y = (Session.players[this.targetIndex].destY = this.y + 20);
                        }
                        this.advanceIdleFrames();
                        break;
                    }
                    case 24: {
                        // Plays the hit frames while still pinning the held fighter; when they
                        // end, the state switches to 25 and the camera focuses on that fighter.
                        int n = 3;
                        if (DialogBase.isReady()) {
                            n = 6;
                        }
                        ++this.frame;
                        if (this.frame >= this.hitFrames.length * n) {
                            this.frame = 0;
                            this.state = 25;
                            if (Session.players[this.targetIndex] != null) {
                                TrainingScreen.cameraControl.focusOn(this.targetIndex);
                            }
                        } else {
                            this.currentSprite = this.hitFrames[this.frame / n];
                        }
                        if (Session.players[this.targetIndex] != null) {
                            int holdX = (this.facing == 2) ? (this.x + 15) : (this.x - 15);
                            Session.players[this.targetIndex].destX = holdX;
                            Session.players[this.targetIndex].x = holdX;
                            Session.players[this.targetIndex].smoothX = holdX;
                            Session.players[this.targetIndex].y = (Session.players[this.targetIndex].destY = this.y + 20);
                            break;
                        }
                        break;
                    }
                    case 25: {
                        if (Session.players[this.targetIndex] != null) {
                            // throw the held fighter towards the target point
                            this.angle2 = DebugLog.angleOf(this.targetX - Session.players[this.targetIndex].x, this.targetY - Session.players[this.targetIndex].y);
                            if (Math.abs(this.targetX - Session.players[this.targetIndex].x) <= 40) {
                                Session.players[this.targetIndex].x = this.targetX;
                            } else {
                                // The product is shifted right by 10, so the trig results act as
                                // fixed point with 1024 as one. If cos returns 1024, a target 100
                                // px to the right is reached in three ticks: +40, +40, then a snap
                                // over the last 20.
                                Session.players[this.targetIndex].x += 40 * DebugLog.cos(this.angle2) >> 10;
                            }
                            if (Math.abs(this.targetY - Session.players[this.targetIndex].y) <= 40) {
                                Session.players[this.targetIndex].y = this.targetY;
                            } else {
                                Session.players[this.targetIndex].y += 40 * DebugLog.sin(this.angle2) >> 10;
                            }
                            Session.players[this.targetIndex].smoothX = Session.players[this.targetIndex].x;
                            // Arrival pins every position field, including the home point stored
                            // as short, so later movement starts from the landing point; the throw
                            // ends with a particle burst and finishes the action.
                            if (this.targetX == Session.players[this.targetIndex].x && this.targetY == Session.players[this.targetIndex].y) {
                                Fighter f = Session.players[this.targetIndex];
                                f.smoothX = f.x = this.targetX;
                                f.destX = this.targetX;
                                f.goalX = this.targetX;
                                f.homeX = (short) this.targetX;
                                f.y = f.destY = this.targetY;
                                f.goalY = this.targetY;
                                f.homeY = (short) this.targetY;
                                new ParticleEffect(this.targetX, this.targetY, (byte) 7);
                                Client.finishAction();
                                this.state = 0;
                            }
                        }
                        break;
                    }
                    default: {
                        this.advanceIdleFrames();
                        break;
                    }
                }
                break;
            }
        }
        // Outside state 1, the smooth position follows x, so the interpolation below starts from
        // the current spot.
        if (this.state != 1) {
            this.smoothX = this.x;
        }
        // For remotely driven non-boss fighters, arrival means an exact match, or within 2 px when
        // tolerantSnap is set; on arrival, a walking or idle fighter returns to state 0.
        if (this.remoteMove && !this.isBoss() && !this.locked) {
            if ((DebugLog.abs(this.goalX - this.x) == 0 && !this.tolerantSnap) || (DebugLog.abs(this.x - this.goalX) <= 2 && this.tolerantSnap)) {
                if ((DebugLog.abs(this.goalY - this.y) == 0 && !this.tolerantSnap) || (DebugLog.abs(this.goalY - this.y) <= 2 && this.tolerantSnap)) {
                    if (this.moving || this.state == 1 || this.state == 0) {
                        this.state = 0;
                        this.advanceIdleFrames();
                    }
                }
            }
            // Facing follows the goal side only on the ground: a goal to the left gives 2, and one
            // to the right gives 0.
            if (this.goalX < this.x && !this.airborne) {
                this.setFacing(2);
            } else if (this.goalX > this.x && !this.airborne) {
                this.setFacing(0);
            }
            // When x already matches, a remaining y gap is closed in one step while standing.
            if (this.goalX == this.x && this.goalY != this.y && this.state == 0 && !this.airborne) {
                this.y = this.goalY;
            }
        }
        // A requested fall waits as long as WorldState.frozen is set.
        if (this.fallRequested && !WorldState.frozen) {
            this.airborne = true;
            this.fallRequested = false;
            this.hasFallen = true;
        }
        // riseSpeed drops before it is applied, so triggerLanding's 15 lifts y by 14, 13, ... 1,
        // which is 105 px in all before gravity.
        if (this.riseSpeed > 0) {
            --this.riseSpeed;
        }
        if (this.airborne) {
            this.y -= this.riseSpeed;
            this.applyGravity();
            // Fires only on the tick gravity clears airborne; spawnPending limits the three
            // particles, the shake and finishAction to one round per landing.
            if (!this.airborne && this.spawnPending) {
                new ParticleEffect(this.x - 20, this.y + 10, (byte) 1);
                new ParticleEffect(this.x, this.y + 10, (byte) 1);
                new ParticleEffect(this.x + 20, this.y + 10, (byte) 1);
                Camera.shakeMode = 2;
                this.spawnPending = false;
                Client.finishAction();
            }
        }
        if (!this.aimLocked && this.playerIndex == TrainingScreen.localPlayerIndex) {
            this.clampAngle();
        }
        // A sparkle lasts 20 ticks and spawns a particle near the body on every even frame; when
        // it stops, it requests a repaint.
        if (this.sparkling) {
            ++this.sparkleTimer;
            if (this.sparkleTimer == 20) {
                this.sparkleTimer = 0;
                this.sparkling = false;
                GameCore.needsRepaint = true;
            }
            if (GameCore.frameCount % 2 == 0) {
                new ParticleEffect(DebugLog.randomRange(this.x - 10, this.x + 10), DebugLog.randomRange(this.y - 20, this.y + 2), (byte) 10);
            }
        }
        // The rest of update runs only during a move: state 1, a pending moveRequested, or the
        // grab states 22 and 23.
        if (this.state != 1 && !this.moveRequested && this.state != 22 && this.state != 23) {
            return;
        }
        // Non-boss fighters only check arrival here. A walk in state 1 finishes its action on
        // arrival, and these fighters never run the interpolation below.
        if (!this.isBoss()) {
            if ((DebugLog.abs(this.x - this.destX) == 0 && !this.tolerantSnap) || (DebugLog.abs(this.x - this.destX) <= 2 && this.tolerantSnap)) {
                if ((DebugLog.abs(this.y - this.destY) == 0 && !this.tolerantSnap) || (DebugLog.abs(this.y - this.destY) <= 2 && this.tolerantSnap)) {
                    if (this.moving) {
                        this.moving = false;
                        if (this.state == 1) {
                            Client.finishAction();
                        }
                        this.state = 0;
                        (new StringBuffer("DA TOI NOI DA TOI NOI DA TOI NOI x= ")).append(this.x).append("y = ").append(this.y);
                        DebugLog.flushLog();
                    }
                }
            }
            return;
        }
        // Continues only for a remote move, or for the local player in a network game whose
        // selected action is neither 5 nor 6.
        if ((!GameCore.networkGame || this.playerIndex != MyMidlet.localPlayer.playerIndex || TrainingScreen.selectedAction == 5 || TrainingScreen.selectedAction == 6) && !this.remoteMove) {
            return;
        }
        // Step per tick is 5 px, or 12 px during the grab states. For example, destX 100 and
        // smoothX 88 give 93, then 98, and the remaining 2 px gap snaps to 100.
        float f2 = 5.0f;
        if (this.state == 22 || this.state == 23) {
            f2 = 12.0f;
        }
        this.canShoot = false;
        // Moving right sets facing 0 and moving left sets facing 2; any movement also sets aiming.
        if (Math.abs(this.destX - this.smoothX) <= f2) {
            this.smoothX = this.destX;
        } else if (this.destX - this.smoothX > f2) {
            this.smoothX += f2;
            this.facing = 0;
            this.aiming = true;
        } else if (this.destX - this.smoothX < f2) {
            this.smoothX -= f2;
            this.facing = 2;
            this.aiming = true;
        }
        if (Math.abs(this.destY - this.y) <= f2) {
            this.y = (this.goalY = this.destY);
        } else if (this.destY - this.y > f2) {
            this.goalY = (this.y = (int) (this.y + f2));
            this.aiming = true;
        } else if (this.destY - this.y < -f2) {
            this.goalY = this.y;
            this.y = (int) (this.y - f2);
            this.aiming = true;
        }
        this.x = (int) this.smoothX;
        // Arrival needs both axes to match exactly and moveBlocked to be clear; until then the
        // move repeats on the next tick.
        if (this.x != this.destX || this.y != this.destY || this.moveBlocked) {
            return;
        }
        this.destX = this.x;
        this.destY = this.y;
        (new StringBuffer("|||||||||||||||| send move ")).append(this.moveRequested).append(" ").append(this.state);
        DebugLog.flushLog();
        this.moveRequested = false;
        if (GameCore.networkGame) {
            this.aiming = false;
        }
        // Arrival chains the grab. From 22 it starts the carry to (moveX, moveY), and from 23 it
        // restores the old facing and starts the hit frames. States 24 and 25 are left to the
        // animation code, and any other state finishes the action.
        switch (this.state) {
            case 22: {
                this.state = 23;
                this.faceToward(this.moveX);
                this.destX = this.moveX;
                this.destY = this.moveY;
                break;
            }
            case 23: {
                this.facing = this.prevFacing;
                this.state = 24;
                this.frame = 0;
                this.currentSprite = this.hitFrames[0];
                break;
            }
            case 24:
            case 25: {
                break;
            }
            default: {
                Client.finishAction();
                this.state = 0;
                break;
            }
        }
    }

    final void drawPopup(GameGraphics g) {
        // Skipped in display states 5 and 6, while TrainingScreen.messageText is non-empty, in
        // state 5, or at zero hp.
        if (this.displayState != 5 && this.displayState != 6) {
            if (!TrainingScreen.messageText.equals("")) {
                return;
            }
            if (this.state != 5 && this.hp > 0) {
                // The bar sits 70 px above y - 14, or 115 px for kind 2.
                int zdelta = 70;
                if (this.spriteType == 2) {
                    zdelta = 45 + (zdelta);
                }
                int delta = this.x - 16;
                int z = this.y - 14 - zdelta;
                g.drawImage(TrainingScreen.hpBarFrame, delta, z - 8 - 0, 0);
                // Fill width is flashTimer scaled by 27/25 with a floor of 2: 25 gives 27 px and 0
                // gives 2.
                int p = this.flashTimer * 27 / 25;
                if (p <= 1) {
                    p = 2;
                }
                g.drawRegion(TrainingScreen.hpBarFill, 0, 0, p, 10, 0, delta, z - 8 - 0, 0);
                Fonts.hpFont.drawString(g, (new StringBuffer()).append(this.hp).toString(), delta + 17 - 4, z - 7 - 0, 2);
            }
        }
    }

    public final void drawName(GameGraphics g) {
        // Kind 2 names sit 50 px higher, at y - 122.
        int zdelta = 72;
        if (this.spriteType == 2) {
            zdelta = 50 + (zdelta);
        }
        Fonts.bodyFont.drawStringOutlined(g, this.name, this.x, this.y - zdelta, 2, Fonts.shadowFont);
    }

    public final void drawStatusIcon(GameGraphics g) {
        // During the first 25 ticks only the top effectTimer rows are drawn, with their bottom
        // edge at y + 3; after that the full icon is drawn, shifted down by effectCount.
        if (this.statusType == 2) {
            if (this.effectTimer < 25) {
                g.drawRegion(Fighter.statusIcon, 0, 0, 25, this.effectTimer, 0, this.x - 15 + 3, this.y + 3 - this.effectTimer, 0);
                return;
            }
            g.drawImage(Fighter.statusIcon, this.x - 15 + 3, this.y + 3 + this.effectCount, 36);
        }
    }

    public final void draw(GameGraphics g) {
        // Any exception during drawing is caught, so a failing frame skips only the rest of this
        // fighter's draw.
        try {
            // The body is not drawn under status type 2; drawStatusIcon handles that status.
            if (this.statusType == 2) {
                return;
            }
            if (this.effectData == null) {
                return;
            }
            if (!this.visible) {
                return;
            }
            // Bar and name are hidden only when no message is showing, the fighter is stealthed,
            // and it belongs to neither the local player nor the current player's team.
            if (!TrainingScreen.messageText.equals("") || !this.stealthed || this.playerIndex == TrainingScreen.localPlayerIndex || this.team == Session.currentPlayer().team) {
                this.drawPopup(g);
                this.drawName(g);
            }
            // Facing 0 draws unflipped; every other facing is drawn flipped.
            this.effectData.drawFrame(g, this.currentSprite, this.x, this.y, (this.facing == 0) ? 0 : 1);
            this.drawDamageNumbers(g);
            this.drawExtras(g);
        } catch (Exception e) {
        }
    }

    final void drawDamageNumbers(GameGraphics g) {
        if (this.showDamage) {
            g.setColor(16711680);
            int n;
            // The sign picks the font: hp 80 against shownHp 100 prints -20 in the loss font, and
            // a positive gap gets an explicit + in the gain font.
            Fonts font2 = ((n = this.hp - this.shownHp) > 0) ? Fonts.gainFont : Fonts.lossFont;
            if (n != 0) {
                int n2 = 110;
                if (this.spriteType == 2) {
                    n2 += 45;
                }
                font2.drawStringOutlined(g, new StringBuffer(String.valueOf((n > 0) ? "+" : "")).append(n).toString(), this.x, this.y - n2, 3, Fonts.plainFont);
            }
            // Once hp reaches targetHp, the number stays for 31 more draws, then is hidden and a
            // repaint is requested.
            if (this.hp == this.targetHp) {
                ++this.damageTimer;
                if (this.damageTimer > 30) {
                    this.damageTimer = 0;
                    this.showDamage = false;
                    GameCore.needsRepaint = true;
                }
            }
        }
    }
}
