/*
 * Animates and moves one of two sprite entities, kind 1 or kind 2, each tick, using Actor's shared
 * position, state and hp fields. The constructor picks an asset folder from the kind, loads frame
 * data and an image into frameSet, and fills the per-kind frame tables. update steps a per-kind
 * state machine in which kind 2 carries another actor from World.actors through states 22 to 25
 * until it lands on targetX2/targetY2. update also runs landing drops, flashing and the easing of
 * renderX and posY toward syncX/syncY. renderAll then draws the hp bar, name, body sprite, damage
 * number and smoke from that same state.
 */
package game3;

import d.coreLG.Game;
import d.coreLG.MyMidlet;

import java.io.DataInputStream;

public final class Effect extends Actor {
    /**
     * Drop point for the carried actor in state 25; the carry ends only when both of its
     * coordinates equal this point exactly.
     */
    public int targetX2;
    public int targetY2;
    /**
     * Second waypoint, copied into syncX/syncY when the state 22 leg arrives, so the next leg in
     * state 23 heads here.
     */
    public int nextX2;
    public int nextY2;
    /**
     * Heading from the carried actor to targetX2/targetY2, recomputed every tick of state 25 and
     * fed to Format.cos and Format.sin.
     */
    public int angle3;
    /**
     * Slot of the carried actor in World.actors; every use first checks that slot for null, so an
     * emptied slot just stops the carry logic.
     */
    public byte targetIndex;
    /**
     * Stays null if construction fails before it is assigned, and renderAll draws nothing while it
     * is null.
     */
    public Assets frameSet;
    /**
     * Starts a landing drop: moving makes update lift posY by fallDelay each tick and then call
     * settleOnGround, and fallDelay counts down from 15. spawnPending makes the first tick that
     * ends with moving cleared emit dust, shake the camera and refresh.
     */
    public final void animateWalk() {
        this.fallDelay = 15;
        this.spawnPending = true;
        this.moving = true;
    }

    public final void update() {
        this.updateSmoke();
        // While dying, fadeOut counts down to zero with a smoke puff on each side every third
        // tick, and fadeIn climbs to 25; renderEffect uses both values.
        if (this.dying) {
            if (this.fadeOut > 0) {
                if (this.fadeOut % 3 == 0) {
                    this.addSmoke(0, this.posX - 6, this.posY + 3);
                    this.addSmoke(2, this.posX + 6, this.posY + 3);
                }
                --this.fadeOut;
            }

            if (this.fadeIn < 25) {
                ++this.fadeIn;
            }
        }

        this.animateHpBar();
        int j;
        Effect self;
        int delay;
        Actor target;
        byKind:
        switch(this.kind) {
        case 1:
            // idleTicks2 counts consecutive ticks spent in state 4 or 8 and resets in any other
            // state; once it passes 50, state 4 plays the hit animation and state 8 drops back to
            // 0.
            if (this.state == 4 || this.state == 8) {
                ++this.idleTicks2;
            } else {
                this.idleTicks2 = 0;
            }

            switch(this.state) {
            case 4:
                if (this.idleTicks2 > 50) {
                    this.animateHit();
                } else {
                    this.spriteId = 0;
                }
                break byKind;
            case 8:
                if (this.idleTicks2 > 50) {
                    this.state = 0;
                } else {
                    this.animateAttack();
                }
                break byKind;
            case 20:
                self = this;
                // Each frame is held for delay ticks; endFrames has 12 entries, so with delay 3
                // state 20 runs 36 ticks and then returns to state 0.
                delay = Dialog.isReady() ? 6 : 3;
                self.frameIndex++;
                if (self.frameIndex >= self.endFrames.length * delay) {
                    self.frameIndex = 0;
                    self.state = 0;
                    break byKind;
                }

                self.spriteId = self.endFrames[self.frameIndex / delay];
                break byKind;
            case 21:
                self = this;
                delay = Dialog.isReady() ? 6 : 3;
                self.frameIndex++;
                if (self.frameIndex >= self.dropFrames.length * delay) {
                    // dropFrames has 3 entries, so state 21 lasts 9 or 18 ticks and refreshes the
                    // client when it ends.
                    Client.refresh();
                    self.frameIndex = 0;
                    self.state = 0;
                    break byKind;
                }

                self.spriteId = self.dropFrames[self.frameIndex / delay];
                break byKind;
            default:
                this.spriteId = 0;
                break byKind;
            }
        // Kind 2 repeats the idle-counter handling of states 4 and 8, and adds the carry states 23
        // to 25.
        case 2:
            if (this.state == 4 || this.state == 8) {
                ++this.idleTicks2;
            } else {
                this.idleTicks2 = 0;
            }
            switch (this.state) {
                case 4:
                    if (this.idleTicks2 > 50) {
                        this.animateHit();
                        break byKind;
                    }
                    this.spriteId = 0;
                    break byKind;
                case 8:
                    if (this.idleTicks2 > 50) {
                        this.state = 0;
                        break byKind;
                    }
                    this.animateAttack();
                    break byKind;
                case 23:
                    Actor actor1;
                    // Pins the carried actor 15 to the side the entity faces (+15 when facing is
                    // 2, otherwise -15) and at posY + 20. renderX, posX and syncX all get the same
                    // value, so the actor's own sync easing has nothing to move toward.
                    if (World.actors[this.targetIndex] != null) {
                        actor1 = World.actors[this.targetIndex];
                        Actor actor2 = World.actors[this.targetIndex];
                        Actor actor3 = World.actors[this.targetIndex];
                        if (this.facing == 2) {
                            j = this.posX + 15;
                        } else {
                            j = this.posX - 15;
                        }
                        actor3.syncX = j;
                        actor2.posX = j;
                        actor1.renderX = j;

                        target = World.actors[this.targetIndex];
                        World.actors[this.targetIndex].posY = target.syncY = this.posY + 20;
                    }
                    this.animateIdle();
                    break byKind;
                case 24:
                    self = this;
                    delay = Dialog.isReady() ? 6 : 3;
                    self.frameIndex++;
                    // moveFrames has 8 entries; once they finish, the state becomes 25 and the
                    // camera follows the carried actor. The pinning below still runs on that same
                    // tick.
                    if (self.frameIndex >= self.moveFrames.length * delay) {
                        self.frameIndex = 0;
                        self.state = 25;
                        if (World.actors[self.targetIndex] != null) {
                            TrainingScreen.cameraControl.followIndex(self.targetIndex);
                        }
                    } else {
                        self.spriteId = self.moveFrames[self.frameIndex / delay];
                    }

                    if (World.actors[this.targetIndex] != null) {
                        actor1 = World.actors[this.targetIndex];
                        Actor actor2 = World.actors[this.targetIndex];
                        Actor actor3 = World.actors[this.targetIndex];
                        if (this.facing == 2) {
                            j = this.posX + 15;
                        } else {
                            j = this.posX - 15;
                        }
                        actor3.syncX = j;
                        actor2.posX = j;
                        actor1.renderX = j;
                        target = World.actors[this.targetIndex];
                        World.actors[this.targetIndex].posY = target.syncY = this.posY + 20;
                    }
                    break byKind;
                case 25:
                    if (World.actors[this.targetIndex] != null) {
                        // Moves the carried actor up to 40 units per axis per tick along angle3;
                        // the >> 10 divides the product 40 × Format.cos or Format.sin by 1024.
                        // Each axis snaps to the target once it is within 40.
                        this.angle3 = Format.angle(this.targetX2 - World.actors[this.targetIndex].posX, this.targetY2 - World.actors[this.targetIndex].posY);
                        if (Math.abs(this.targetX2 - World.actors[this.targetIndex].posX) <= 40) {
                            World.actors[this.targetIndex].posX = this.targetX2;
                        } else {
                            World.actors[this.targetIndex].posX += 40 * Format.cos(this.angle3) >> 10;
                        }

                        if (Math.abs(this.targetY2 - World.actors[this.targetIndex].posY) <= 40) {
                            World.actors[this.targetIndex].posY = this.targetY2;
                        } else {
                            World.actors[this.targetIndex].posY += 40 * Format.sin(this.angle3) >> 10;
                        }

                        World.actors[this.targetIndex].renderX = World.actors[this.targetIndex].posX;
                        // On arrival, every copy of the actor's position (render, sync, dest and
                        // lastSent) is set to the target so no later sync pulls it back; particle
                        // type 7 is spawned and the state returns to 0.
                        if (this.targetX2 == World.actors[this.targetIndex].posX && this.targetY2 == World.actors[this.targetIndex].posY) {
                            World.actors[this.targetIndex].renderX = World.actors[this.targetIndex].posX = this.targetX2;
                            World.actors[this.targetIndex].syncX = this.targetX2;
                            World.actors[this.targetIndex].destX = this.targetX2;
                            World.actors[this.targetIndex].lastSentX = (short) this.targetX2;
                            World.actors[this.targetIndex].posY = World.actors[this.targetIndex].syncY = this.targetY2;
                            World.actors[this.targetIndex].destY = this.targetY2;
                            World.actors[this.targetIndex].lastSentY = (short) this.targetY2;
                            new Particle(this.targetX2, this.targetY2, (byte) 7);
                            Client.refresh();
                            this.state = 0;
                        }
                    }
                    break byKind;
                default:
                    this.animateIdle();
                    break byKind;
                    }
        default:
            break;
            }


        // State 1 is left out because the sync branch below eases renderX step by step itself.
        if (this.state != 1) {
            this.renderX = this.posX;
        }

        // An AI entity that is not a live player goes idle at its destination: exact arrival
        // normally, within 2 when fastMove is set, and only while awaitingSync or in state 0 or 1.
        if (this.aiControlled && !this.isLivePlayer() && !this.finished) {
            if (((Format.abs(this.destX - this.posX) == 0 && !this.fastMove || Format.abs(this.posX - this.destX) <= 2 && this.fastMove) && (Format.abs(this.destY - this.posY) == 0 && !this.fastMove || Format.abs(this.destY - this.posY) <= 2 && this.fastMove) && (this.awaitingSync || this.state == 1 || this.state == 0))) {
                this.state = 0;
                this.animateIdle();
            }

            // Walks toward destX, calling moveHorizontal with 2 when destX is smaller and 0 when
            // it is larger.
            if (this.destX < this.posX && !this.moving) {
                this.moveHorizontal(2);
            } else if (this.destX > this.posX && !this.moving) {
                this.moveHorizontal(0);
            }

            // Once x matches and the entity is idle, a remaining y difference is closed in a
            // single jump.
            if (this.destX == this.posX && this.destY != this.posY && this.state == 0 && !this.moving) {
                this.posY = this.destY;
            }
        }

        // A queued move waits until Terrain.locked is false, then becomes a drop and sets
        // pendingFall.
        if (this.pendingMove && !Terrain.locked) {
            this.moving = true;
            this.pendingMove = false;
            this.pendingFall = true;
        }

        if (this.fallDelay > 0) {
            --this.fallDelay;
        }

        // fallDelay is decremented before this step, so after animateWalk the first ticks lift
        // posY by 14, 13, 12 and so on, with settleOnGround correcting the result each tick.
        if (this.moving) {
            this.posY -= this.fallDelay;
            this.settleOnGround();
            if (!this.moving && this.spawnPending) {
                new Particle(this.posX - 20, this.posY + 10, (byte) 1);
                new Particle(this.posX, this.posY + 10, (byte) 1);
                new Particle(this.posX + 20, this.posY + 10, (byte) 1);
                Camera.shakeType = 2;
                this.spawnPending = false;
                Client.refresh();
            }
        }

        // clampAngle runs only for the local team's entity until it has used an item.
        if (!this.usedItem && this.teamId == TrainingScreen.playerIndex) {
            this.clampAngle();
        }

        // A flash lasts 20 ticks, spawns particle type 10 in a box around the entity on even frame
        // ticks, and requests a redraw when it ends.
        if (this.flashing) {
            ++this.flashTicks;
            if (this.flashTicks == 20) {
                this.flashTicks = 0;
                this.flashing = false;
                Game.needsRedraw = true;
            }

            if (Game.frameTick % 2 == 0) {
                new Particle(Format.randomRange(this.posX - 10, this.posX + 10), Format.randomRange(this.posY - 20, this.posY + 2), (byte) 10);
            }
        }

        // Sync easing applies to state 1, the carry legs 22 and 23, and any entity that is
        // returning.
        if (this.state == 1 || this.returning || this.state == 22 || this.state == 23) {
            if (!this.isLivePlayer()) {
                // Entities that are not live players do not step; they only finish once the
                // position already matches sync (exactly, or within 2 with fastMove) while
                // awaitingSync.
                if ((Format.abs(this.posX - this.syncX) == 0 && !this.fastMove || Format.abs(this.posX - this.syncX) <= 2 && this.fastMove) && (Format.abs(this.posY - this.syncY) == 0 && !this.fastMove || Format.abs(this.posY - this.syncY) <= 2 && this.fastMove) && this.awaitingSync) {
                    this.awaitingSync = false;
                    if (this.state == 1) {
                        Client.refresh();
                    }
                    this.state = 0;
                    new StringBuffer("DA TOI NOI DA TOI NOI DA TOI NOI x= ").append(this.posX).append("y = ").append(this.posY);
                    Format.log();
                    return;
                }
            } else if (Game.online && this.teamId == MyMidlet.current.teamId && TrainingScreen.gameMode != 5 && TrainingScreen.gameMode != 6 || this.aiControlled) {
                // Step size per tick: 5, or 12 in states 22 and 23. Example: renderX 100 toward
                // syncX 112 goes 105, 110, 112 in state 1, but snaps in one tick in state 22
                // because 12 <= 12.
                float step = 5.0F;
                if (this.state == 22 || this.state == 23) {
                    step = 12.0F;
                }

                this.busy = false;
                if (Math.abs(this.syncX - this.renderX) <= step) {
                    this.renderX = this.syncX;
                } else if (this.syncX - this.renderX > step) {
                    this.renderX += step;
                    // Facing is set to 0 while moving toward larger x and to 2 while moving toward
                    // smaller x.
                    this.facing = 0;
                    this.walking = true;
                } else if (this.syncX - this.renderX < step) {
                    this.renderX -= step;
                    this.facing = 2;
                    this.walking = true;
                }

                if (Math.abs(this.syncY - this.posY) <= step) {
                    this.posY = this.syncY;
                    this.destY = this.posY;
                } else if (this.syncY - this.posY > step) {
                    this.posY = (int) (this.posY + step);
                    this.destY = this.posY;
                    this.walking = true;
                } else {
                    this.destY = this.posY;
                    this.posY = (int) (this.posY - step);
                    this.walking = true;
                }

                // posX follows the truncated float renderX, and arrival is then tested on the int
                // coordinates.
                this.posX = (int) this.renderX;
                if (this.posX == this.syncX && this.posY == this.syncY && !this.frozen) {
                    this.syncX = this.posX;
                    this.syncY = this.posY;
                    new StringBuffer("|||||||||||||||| send move ").append(this.returning).append(" ").append(this.state);
                    Format.log();
                    this.returning = false;
                    if (Game.online) {
                        this.walking = false;
                    }

                    // Arrival chains the carry: 22 becomes 23 with sync retargeted to
                    // nextX2/nextY2, and 23 becomes 24, restoring lastFacing and starting
                    // moveFrames. States 24 and 25 stay as they are because their own animation
                    // drives them; any other state refreshes and goes to 0.
                    switch (this.state) {
                        case 22:
                            this.state = 23;
                            this.faceTowards(this.nextX2);
                            this.syncX = this.nextX2;
                            this.syncY = this.nextY2;
                            break;
                        case 23:
                            this.facing = this.lastFacing;
                            this.state = 24;
                            this.frameIndex = 0;
                            this.spriteId = this.moveFrames[0];
                            break;
                        case 24:
                            break;
                        case 25:
                            break;
                        default:
                            Client.refresh();
                            this.state = 0;

                    }
                }
            }
        }

    }

    /**
     * The hp bar is skipped in subStates 5 and 6, while chat text is showing, in state 5, and at
     * hp <= 0; kind 2 draws it 45 higher. Its fill is hurtTimer × 27 / 25 wide with a minimum of
     * 2, so a hurtTimer of 25 fills 27 pixels.
     */
    final void renderName(Graphics g) {
        if (this.subState != 5 && this.subState != 6) {
            if (!TrainingScreen.chatText.equals(""))
                return;
            if (this.state == 5 || this.hp <= 0)
                return;
            int offset = 70;
            if (this.kind == 2) {
                offset += 45;
            }
            int barX = this.posX - 16;
            int barY = this.posY - 14 - offset;
            g.drawImage(TrainingScreen.lineHp0Image, barX, barY - 8, 0);
            int barWidth;
            if ((barWidth = this.hurtTimer * 27 / 25) <= 1) {
                barWidth = 2;
            }

            g.drawRegion(TrainingScreen.lineHp1Image, 0, 0, barWidth, 10, 0, barX, barY - 8, 0);
            Fonts.label.drawText(g, String.valueOf(this.hp), barX + 13, barY - 7, 2);
        }
    }

    /**
     * Loops blinkFrames without end; leaving state 8 is decided by idleTicks2 in update. On the
     * wrap tick spriteId keeps its last frame.
     */
    private void animateAttack() {
        // each frame is held for 6 or 3 ticks depending on Dialog.isReady()
        int delay = Dialog.isReady() ? 6 : 3;
        ++this.frameIndex;
        if (this.frameIndex >= this.blinkFrames.length * delay) {
            this.frameIndex = 0;
        } else {
            this.spriteId = this.blinkFrames[this.frameIndex / delay];
        }
    }

    /**
     * Plays hitFrames2 once and then returns the state to 0.
     */
    private void animateHit() {
        int delay = Dialog.isReady() ? 6 : 3;
        ++this.frameIndex;
        if (this.frameIndex >= this.hitFrames2.length * delay) {
            this.frameIndex = 0;
            this.state = 0;
        } else {
            this.spriteId = this.hitFrames2[this.frameIndex / delay];
        }
    }

    /**
     * Draws nameLabel centred above the entity, 72 up, or 122 up for the taller kind 2.
     */
    public final void renderTitle(Graphics g) {
        int yOffset = 72;
        if(this.kind == 2) {
            yOffset = 122;
        }

        Fonts.plainText.drawText(g, this.nameLabel, this.posX, this.posY - yOffset, 2, Fonts.dark);
    }

    /**
     * In effectState 2, smallSprite rises into view: while fadeIn < 25 only its top fadeIn rows
     * are drawn, ending at posY + 3. After that the whole sprite is drawn, pushed down by fadeOut.
     */
    public final void renderEffect(Graphics g) {
        if(this.effectState == 2) {
            if(this.fadeIn < 25) {
                g.drawRegion(Actor.smallSprite, 0, 0, 25, this.fadeIn, 0, this.posX - 12, this.posY + 3 - this.fadeIn, 0);
            } else {
                g.drawImage(Actor.smallSprite, this.posX - 12, this.posY + 3 + this.fadeOut, 36);
            }
        }
    }

    /**
     * In effectState 2 only renderEffect draws, so the body is skipped here. Any exception
     * silently drops the rest of this frame's drawing.
     */
    public final void renderAll(Graphics g) {
        try {
            if(this.effectState == 2) {
                return;
            }

            if(this.frameSet == null) {
                return;
            }

            if(!this.visible) {
                return;
            }

            // Name and hp bar show while chat text is present, when not spinning, for the local
            // player's team, or when flip matches the local player's flip.
            if(!TrainingScreen.chatText.equals("") || !this.spinning || this.teamId == TrainingScreen.playerIndex || this.flip == World.getLocalPlayer().flip) {
                this.renderName(g);
                this.renderTitle(g);
            }

            // Mirror flag is 0 when facing 0 and 1 otherwise.
            this.frameSet.draw(g, this.spriteId, this.posX, this.posY, this.facing == 0 ? 0 : 1);
            this.renderDamageText(g);
            this.renderSmoke(g);
        } catch (Exception e) {
        }

    }

    /**
     * Shows hp - hpBefore in red, gains with a leading "+" in the bold font and losses in the
     * small font; hp 80 after 100 shows "-20". It hides 30 calls after hp has reached targetHp.
     */
    final void renderDamageText(Graphics g) {
        if (this.showingDamage) {
            g.setColor(16711680);
            int delta;
            Fonts font = (delta = this.hp - this.hpBefore) > 0 ? Fonts.bold : Fonts.small;
            if (delta != 0) {
                int yOffset = 110;
                if (this.kind == 2) {
                    yOffset = 155;
                }

                font.drawText(g, String.valueOf((delta > 0 ? "+" : "") + delta), this.posX, this.posY - yOffset, 3, Fonts.normal);
            }

            if (this.hp == this.targetHp) {
                ++this.damageTimer;
                if (this.damageTimer > 30) {
                    this.damageTimer = 0;
                    this.showingDamage = false;
                    Game.needsRedraw = true;
                }
            }
        }

    }


    /**
     * Frame tables index into frameSet. Kind 1 fills dropFrames and endFrames (used by states 21
     * and 20), while kind 2 fills moveFrames (used by state 24).
     */
    private int[] moveFrames;
    private int[] dropFrames;
    private int[] hitFrames2;
    private int[] endFrames;
    private int[] blinkFrames;
    private int idleTicks2;
    /**
     * Starts true, so even the first landing emits dust.
     */
    private boolean spawnPending = true;

    /**
     * Kind 1 loads from folder 28 and kind 2 from folder 30, and any other type keeps 28. If the
     * data stream fails to open, loading is skipped but the image is still tried; other exceptions
     * are swallowed, leaving frameSet partly filled.
     */
    public Effect(byte type) {
        this.frameSet = null;
        int index = 28;
        this.kind = type;
        this.frameSet = new Assets();
        Assets frameSet2 = this.frameSet;

        switch (type) {
            case 1:
                index = 28;
            break;
            case 2:
                index = 30;
            break;
        }

        String dataPath = "/effect/" + index + "/data";
        try {
            loadData:
            {
                DataInputStream frameInput;
                try {
                    frameInput = new DataInputStream(Assets.open(dataPath));
                } catch (Exception e) {
                    break loadData;
                }
                frameSet2.load(frameInput);
            }

            // The image variant is chosen by the screen's Graphics.density.
            this.frameSet.image = Game.loadImage("/effect/" + index + "/x" + Graphics.density + ".png");
        } catch (Exception e) {
        }

        this.renderMode = 0;
        // Reach values come from the loaded frame data, so they keep frameSet's defaults when
        // loading failed.
        this.attackRange = this.frameSet.attackReach;
        this.sightRange = this.frameSet.sightReach;
        this.facing = 2;
        this.lastFacing = 2;
        switch (type) {
            case 1:
                // Repeated entries make a frame last two steps of the frame counter.
                this.idleFrames = new int[]{0, 0, 1, 1};
                this.attackFrames = new int[]{1, 1, 2, 2, 3, 3, 2, 2};
                this.walkFrames = new int[]{1, 1, 2, 2, 3, 3, 2, 2};
                this.dropFrames = new int[]{5, 6, 7};
                this.hitFrames2 = new int[]{1, 9, 10};
                this.endFrames = new int[]{0, 0, 8, 8, 0, 0, 8, 8, 0, 0, 8, 8};
                this.blinkFrames = new int[]{1, 1, 11, 11};
                break;
            case 2:
                this.idleFrames = new int[]{0, 1, 2, 1};
                this.attackFrames = new int[]{0, 1, 2, 1};
                this.walkFrames = new int[]{0, 1, 2, 1};
                this.hitFrames2 = new int[]{3, 3, 4, 4, 5, 5};
                this.blinkFrames = new int[]{0, 0, 7, 7};
                this.moveFrames = new int[]{0, 0, 1, 1, 2, 2, 5, 5};
        }

        this.renderMode = 0;
    }
}
