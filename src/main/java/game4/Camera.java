/*
 * Keeps one shared camera offset (camX, camY) and eases it each frame toward a point chosen by the
 * current mode. The follow and fixed setters pick a mode and a target. update runs once per frame:
 * it computes the target offset, moves toward it with smoothMove, adds any active shake, then
 * clamps the result to the map in battle. Drawing code applies the offset through applyCamera.
 * Position, mode, shake type and kick are static and shared by every instance, while the target,
 * timers and easing state belong to each instance.
 */
package game4;

import game4.coreLG.Game;

public final class Camera {

    /**
     * Selects the branch in update. 0 and 9 only apply kicks, 1 follows a fighter slot, 2, 6, 7
     * and 8 follow target, 3 follows the anchor, 4 and 5 use a fixed point, and 10 follows the
     * focused actor.
     */
    public static byte mode;
    /**
     * 0 means no shake, 1 and 2 are random jitter of up to 5 and 20 pixels, and 3 and 4 are a
     * decaying vertical bounce. update sets it back to 0 when the shake ends.
     */
    public static int shakeType;
    public static int camX;
    public static int camY;
    private int targetIndex;
    private Target target;
    /**
     * Counts updates since the current shake began; the limit checked in update sets how long the
     * shake lasts.
     */
    private int shakeTimer = 0;
    private int deltaX;
    private int deltaY;
    /**
     * One-shot offsets added to the camera and then zeroed by update, but only in modes 0 and 9.
     */
    public static int kickX;
    public static int kickY;
    private int targetX;
    private int targetY;
    private int fixedX;
    private int fixedY;
    /**
     * Bounce height in pixels for shake types 3 and 4. It is decremented during the shake and
     * restored to 20 when the shake ends.
     */
    private int shakeAmplitude = 20;

    static {
        Static.regClass(13);
        cinitclone();
    }

    /**
     * Unlike clears, this leaves mode and the kicks untouched.
     */
    public static void cinitclone() {
        shakeType = 0;
        camX = 0;
        camY = 0;
    }

    public Camera() {
        // Only the shared shake is reset; position and mode keep their values.
        shakeType = 0;
    }

    public final void setTargetIndex(int i) {
        mode = 1;
        targetIndex = i;
    }

    public final void followTarget(Target e) {
        // Mode 9 blocks every follow and fixed setter unless a plane is dropping.
        if (Game.battleScreen.planeDropping == false && mode == 9) {
            return;
        }
        mode = 2;
        target = e;
    }

    public final void followSprite(Target e) {
        if (Game.battleScreen.planeDropping == false && mode == 9) {
            return;
        }
        mode = 7;
        target = e;
    }

    public final void followPlayer(Target e) {
        if (Game.battleScreen.planeDropping == false && mode == 9) {
            return;
        }
        mode = 6;
        target = e;
    }

    public final void followEnemy(Target e) {
        if (Game.battleScreen.planeDropping == false && mode == 9) {
            return;
        }
        mode = 8;
        target = e;
    }

    public final void setFixed(int x, int y) {
        if (Game.battleScreen.planeDropping == false && mode == 9) {
            return;
        }
        mode = 4;
        // Stores the top-left offset that centres the given point. Example: with a 240 by 320
        // screen, setFixed(500, 400) yields fixedX 380 and fixedY 240.
        fixedX = (x) - (Popup.screenWidth / 2);
        fixedY = (y) - (Popup.screenHeight / 2);
    }

    public final void update() {

        if (Game.screen == Game.battleScreen) {
            // While a battle message shows, the camera freezes entirely: it does not move, shake
            // or clamp.
            if (!BattleScreen.messageText.equals("")) {
                return;
            }
        }
        targetX = 0;
        targetY = 0;
        switch (mode) {
            case 0:
            case 9:

                camX += kickX;
                if (kickX != 0) {
                    kickX = 0;
                }
                camY += kickY;
                if (kickY != 0) {
                    kickY = 0;
                }

                break;
            case 1:

                if (ActorList.fighters[targetIndex] != null) {
                    if (Fighter.freezeAll) {
                        // Frozen fighters also skip the shake and clamp for this frame, because
                        // the method returns here instead of breaking.
                        return;
                    }
                    targetX =
                            (ActorList.fighters[targetIndex].posX
                            - (Game.centerX));
                    // Subtracting 12 lifts the view, so the fighter sits 12 pixels below the
                    // screen centre.
                    targetY =
                            ((ActorList.fighters[targetIndex].posY
                            - (Game.centerY))
                            - 12);

                    smoothMove(3);
                }

                break;

            case 2:

                // A type-37 target with y of -50 or less holds the camera still, but shake and
                // clamp still run.
                if (target.type == 37
                        && target.ys[target.index] <= -50) {
                    break;
                }
                targetX =
                        (target.xs[target.index]
                        - (Game.centerX));
                targetY =
                        (target.ys[target.index]
                        - (Game.centerY));

                // Type 37 eases with shift 1, which halves the gap each frame. That is faster than
                // the shift 2 used for other targets.
                if (target.type != 37) {
                    smoothMove(2);
                } else {
                    smoothMove(1);
                }
                break;
            case 3:
                targetX =
                        (Anchor.x - (Popup.screenWidth / 4));
                targetY =
                        (Anchor.y - (Game.centerY));
                smoothMove(2);
                break;
            case 4:
                targetX = (fixedX);
                targetY = (fixedY);
                smoothMove(2);

                break;
            case 5:
                targetX =
                        fixedX;
                targetY =
                        fixedY;
                smoothMove(3);

                break;

            case 6:
                targetX =
                        (target.xs[target.index]
                        - (Game.centerX));
                // Modes 6 and 7 place the target a third of the way down the screen instead of at
                // the centre.
                targetY =
                        (target.ys[target.index]
                        - (Popup.screenHeight / 3));
                smoothMove(1);
                break;
            case 7:
                targetX =
                        (target.xs[target.index]
                        - (Game.centerX));
                targetY =
                        (target.ys[target.index]
                        - (Popup.screenHeight / 3));
                smoothMove(1);
                break;

            case 8:
                // Horizontal position tracks the player, while vertical position tracks the
                // target.
                targetX =
                        ((ActorList.getPlayer().posX)
                        - (Game.centerX));
                targetY =
                        (target.ys[target.index]
                        - (Game.centerY));
                smoothMove(2);
                break;

            case 10:

                if (ActorList.getFocus() != null) {
                    targetX =
                            (ActorList.getFocus().posX
                            - (Game.centerX));
                    targetY =
                            ((ActorList.getFocus().posY
                            - (Game.centerY)) - ((Game.viewHeight < 200) ? 40
                            : 0));
                    // In state 1 the camera jumps straight to the focus, so the smoothMove that
                    // follows has no gap left to close.
                    if (ActorList.getFocus().state == 1) {
                        camX =
                                (ActorList.getFocus().posX
                                - (Game.centerX));
                        camY =
                                ((ActorList.getFocus().posY
                                - (Game.centerY))) - ((Game.viewHeight < 200) ? 40
                                : 0);
                    }
                    smoothMove(3);
                }
                break;
        }

        if (shakeType != 0) {
            if (shakeType == 1) {
                camX += Diagnostics.randomRange(-5, 5);
                camY += Diagnostics.randomRange(-5, 5);
            } else if (shakeType == 2) {
                camX += Diagnostics.randomRange(-20, 20);
                camY += Diagnostics.randomRange(-20, 20);
            } else if ((shakeType == 3 || shakeType == 4)) {
                // In each three ticks, camY rises once and falls twice by the amplitude.
                // smoothMove pulls it back on later frames.
                if (Game.tick % 3 == 0) {
                    {
                        camY += shakeAmplitude;
                    }
                } else {
                    camY -= shakeAmplitude;
                }

                // Amplitude drops on even timer values. Type 4 runs 31 updates, which gives 16
                // drops and ends at 4.
                if (shakeTimer % 2 == 0) {
                    shakeAmplitude--;
                }
                if (shakeAmplitude < 0) {
                    shakeAmplitude = 0;
                }
            }
            shakeTimer++;
            // Length in updates: type 4 lasts 30, type 3 lasts 10 and other types 5, doubled when
            // isStageUnlocked is true. The shake ends once the timer passes that limit; for
            // example, type 3 ends after 11 updates.
            if (shakeTimer > (((shakeType == 3
                    || shakeType == 4) ? shakeType
                    == 4 ? 30 : 10 : 5))
                    * ((Popup.isStageUnlocked()) ? 2 : 1)) {
                shakeAmplitude = 20;
                shakeType = 0;
                shakeTimer = 0;
            }
        }

        // Mode 5 is the only mode left unclamped.
        if (Game.screen == Game.battleScreen && mode != 5) {
            clampCamera(
                    0,
                    MapManager.mapWidth,
                    -1000,
                    MapManager.mapHeight);
        }
    }
    
    /**
     * Closes 1/2^align of the gap per call; e.g. camX 100, target 20, align 2 gives delta 80 and
     * camX 80. Because >> rounds toward negative infinity, a positive gap below 2^align stays
     * unchanged, while a negative gap always moves at least one pixel.
     */
    private void smoothMove(int align)
    {
        if (camX != targetX) {
            deltaX = camX - targetX;
            camX -= (deltaX >> align);
        }
        if (camY != targetY) {
            deltaY = camY - targetY;
            camY -= (deltaY >> align);
        }
    }

    /**
     * Each max check runs after its min check, so on a map narrower than the screen the max wins.
     * Example: mapWidth 200 with screenWidth 240 gives camX -40.
     */
    public static void clampCamera(int minX, int maxX, int minY, int maxY) {
        if (camY < minY) {
            camY = minY;
        }
        if (camY > maxY - Popup.screenHeight) {
            camY = maxY - Popup.screenHeight;
        }
        if (camX < minX) {
            camX = minX;
        }
        if (camX > maxX - Popup.screenWidth) {
            camX = maxX - Popup.screenWidth;
        }
    }

    public static void applyCamera(Graphics g) {
        g.translate(-camX, -camY);
    }

    public static void lockCamera() {
        // Any setter can leave mode 10, because the setters guard only mode 9.
        mode = 10;
    }

    /**
     * Resets static camera state only; each instance keeps its target, shake timer and shake
     * amplitude.
     */
    public static void clears() {
        mode = 0;
        shakeType = 0;
        camX = 0;
        camY = 0;
        kickX = 0;
        kickY = 0;
    }
}
