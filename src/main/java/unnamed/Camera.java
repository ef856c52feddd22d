package unnamed;

import coreLG.MainCanvas;

/**
 * Keeps one global camera offset that eases toward a goal chosen by the current mode, adds an
 * optional shake, and clamps the result to the map. Callers pick a mode with followObject, the
 * followSprite variants, focusAt or setShake. update runs each frame to move cameraX and cameraY,
 * and applyOffset then translates the graphics before world drawing. Mode, position and pending
 * nudges are static, so every Camera instance shares one view.
 */
public final class Camera {
    /**
     * Mode 9 blocks the sprite and focus setters unless freeCamera is set; modes 0 and 9 only
     * apply the pending nudges.
     */
    public static byte mode = 0;
    public static int shakeMode = 0;
    public static int cameraX;
    public static int cameraY;
    private int followIndex;
    private ItemCheck target;
    private int shakeTimer = 0;
    private int deltaX;
    private int deltaY;
    /**
     * Added to the camera once by update in modes 0 and 9, then reset to 0.
     */
    public static int pendingX;
    public static int pendingY;
    private int targetDeltaX;
    private int targetDeltaY;
    private int fixedX;
    private int fixedY;
    private int shakeAmplitude = 20;

    public Camera() {
        shakeMode = 0;
    }

    public final void followObject(int index) {
        mode = 1;
        followIndex = index;
    }

    public final void followSprite(ItemCheck sprite) {
        if (MainCanvas.gameScreen.freeCamera || mode != 9) {
            mode = 2;
            target = sprite;
        }
    }

    public final void followSpriteBounce(ItemCheck sprite) {
        if (MainCanvas.gameScreen.freeCamera || mode != 9) {
            mode = 7;
            target = sprite;
        }
    }

    public final void followSpriteSlow(ItemCheck sprite) {
        if (MainCanvas.gameScreen.freeCamera || mode != 9) {
            mode = 6;
            target = sprite;
        }
    }

    public final void followSpriteFast(ItemCheck sprite) {
        if (MainCanvas.gameScreen.freeCamera || mode != 9) {
            mode = 8;
            target = sprite;
        }
    }

    public final void focusAt(int x, int y) {
        if (MainCanvas.gameScreen.freeCamera || mode != 9) {
            mode = 4;
            // Stores the top-left corner that centres (x, y); for example, x 500 on a 240 px wide
            // screen gives 380.
            fixedX = x - Screen.width / 2;
            fixedY = y - Screen.height / 2;
        }
    }

    public final void update() {
        // The camera moves when the game screen is not current or statusText is empty; otherwise
        // update does nothing.
        if (MainCanvas.currentScreen != MainCanvas.gameScreen || IconSet.statusText.equals("")) {
            targetDeltaX = 0;
            targetDeltaY = 0;
            switch (mode) {
                case 0:
                case 9:
                    cameraX += pendingX;
                    if (pendingX != 0) {
                        pendingX = 0;
                    }

                    cameraY += pendingY;
                    if (pendingY != 0) {
                        pendingY = 0;
                    }
                    break;
                case 1:
                    if (Game2.fighters[followIndex] != null) {
                        // In godMode, mode 1 returns before shaking and clamping as well.
                        if (Fighter.godMode) {
                            return;
                        }

                        targetDeltaX = Game2.fighters[followIndex].x - MainCanvas.halfWidth;
                        // Centres on the fighter, with the camera goal 12 px higher than exact
                        // centring.
                        targetDeltaY = Game2.fighters[followIndex].y - MainCanvas.halfHeight - 12;
                        easeToTarget(3);
                    }
                    break;
                case 2:
                    // A type 37 sprite is followed only while its path y is above -50, and the
                    // camera eases by 1/2 per frame; other types ease by 1/4.
                    if (target.type != 37 || target.pathY[target.pathIndex] > -50) {
                        targetDeltaX = target.pathX[target.pathIndex] - MainCanvas.halfWidth;
                        targetDeltaY = target.pathY[target.pathIndex] - MainCanvas.halfHeight;
                        if (target.type != 37) {
                            easeToTarget(2);
                        } else {
                            easeToTarget(1);
                        }
                    }
                    break;
                case 3:
                    // Keeps TargetPoint a quarter of the screen width from the left edge.
                    targetDeltaX = TargetPoint.x - Screen.width / 4;
                    targetDeltaY = TargetPoint.y - MainCanvas.halfHeight;
                    easeToTarget(2);
                    break;
                case 4:
                    targetDeltaX = fixedX;
                    targetDeltaY = fixedY;
                    easeToTarget(2);
                    break;
                case 5:
                    targetDeltaX = fixedX;
                    targetDeltaY = fixedY;
                    easeToTarget(3);
                    break;
                case 6:
                    targetDeltaX = target.pathX[target.pathIndex] - MainCanvas.halfWidth;
                    // Places the sprite a third of the way down the screen.
                    targetDeltaY = target.pathY[target.pathIndex] - Screen.height / 3;
                    easeToTarget(1);
                    break;
                case 7:
                    targetDeltaX = target.pathX[target.pathIndex] - MainCanvas.halfWidth;
                    targetDeltaY = target.pathY[target.pathIndex] - Screen.height / 3;
                    easeToTarget(1);
                    break;
                case 8:
                    // The horizontal goal tracks the active fighter while the vertical goal
                    // follows the sprite's path.
                    targetDeltaX = Game2.getActiveFighter().x - MainCanvas.halfWidth;
                    targetDeltaY = target.pathY[target.pathIndex] - MainCanvas.halfHeight;
                    easeToTarget(2);
                    break;
                case 10:
                    if (Game2.getFocusedFighter() != null) {
                        targetDeltaX = Game2.getFocusedFighter().x - MainCanvas.halfWidth;
                        // On screens under 200 px tall the camera sits 40 px higher, so the
                        // fighter shows below centre. In state 1 the camera jumps straight to the
                        // goal, with no easing lag.
                        targetDeltaY = Game2.getFocusedFighter().y - MainCanvas.halfHeight - (MainCanvas.screenHeight < 200 ? 40 : 0);
                        if (Game2.getFocusedFighter().state == 1) {
                            cameraX = Game2.getFocusedFighter().x - MainCanvas.halfWidth;
                            cameraY = Game2.getFocusedFighter().y - MainCanvas.halfHeight - (MainCanvas.screenHeight < 200 ? 40 : 0);
                        }

                        easeToTarget(3);
                    }
            }

            if (shakeMode != 0) {
                if (shakeMode == 1) {
                    cameraX += Display.random(-5, 5);
                    cameraY += Display.random(-5, 5);
                } else if (shakeMode == 2) {
                    cameraX += Display.random(-20, 20);
                    cameraY += Display.random(-20, 20);
                } else if (shakeMode == 3 || shakeMode == 4) {
                    // Modes 3 and 4 bounce: cameraY rises by the amplitude on ticks divisible by 3
                    // and falls by it otherwise. The amplitude starts at 20, drops by 1 every
                    // second shake update and stops at 0.
                    if (MainCanvas.tick % 3 == 0) {
                        cameraY += shakeAmplitude;
                    } else {
                        cameraY -= shakeAmplitude;
                    }

                    if (shakeTimer % 2 == 0) {
                        --shakeAmplitude;
                    }

                    if (shakeAmplitude < 0) {
                        shakeAmplitude = 0;
                    }
                }

                ++shakeTimer;
                // The limit is 5 updates for other shake modes, 10 for mode 3 and 30 for mode 4,
                // doubled at double rate. The shake ends on the first update past the limit, so
                // mode 1 at normal rate lasts 6 updates.
                if (shakeTimer > (shakeMode != 3 && shakeMode != 4 ? 5 : (shakeMode == 4 ? 30 : 10)) * (Screen.isDoubleRate() ? 2 : 1)) {
                    shakeAmplitude = 20;
                    shakeMode = 0;
                    shakeTimer = 0;
                }
            }

            // Mode 5 is never clamped. In the other modes on the game screen the camera stays
            // inside the map, but may go up to 1000 px above its top.
            if (MainCanvas.currentScreen == MainCanvas.gameScreen && mode != 5) {
                clampToBounds(0, BossRegistry.mapWidth, -1000, BossRegistry.mapHeight);
            }
        }
    }

    // moves a fraction (1 / 2^shift) of the remaining distance each frame
    private void easeToTarget(int shift) {
        // Worked example: cameraX 100, goal 0 and shift 2 moves the camera by 25, to 75. The shift
        // rounds toward minus infinity, so a positive gap smaller than 2^shift (3 with shift 2)
        // moves nothing and the camera stops short, while a negative gap always moves at least 1.
        if (cameraX != targetDeltaX) {
            deltaX = cameraX - targetDeltaX;
            cameraX -= deltaX >> shift;
        }

        if (cameraY != targetDeltaY) {
            deltaY = cameraY - targetDeltaY;
            cameraY -= deltaY >> shift;
        }
    }

    /**
     * The max checks run after the min checks, so when the map is narrower than the screen the max
     * wins: mapWidth 200 with a 240 px screen sets cameraX to -40.
     */
    public static void clampToBounds(int minX, int maxX, int minY, int maxY) {
        if (cameraY < minY) {
            cameraY = minY;
        }

        if (cameraY > maxY - Screen.height) {
            cameraY = maxY - Screen.height;
        }

        if (cameraX < minX) {
            cameraX = minX;
        }

        if (cameraX > maxX - Screen.width) {
            cameraX = maxX - Screen.width;
        }

    }

    /**
     * Subtracting the camera position maps world coordinates to screen coordinates.
     */
    public static void applyOffset(CanvasGraphics g) {
        g.translate(-cameraX, -cameraY);
    }

    /**
     * Switches to mode 10, which follows the focused fighter; shakeMode is not changed.
     */
    public static void setShake() {
        mode = 10;
    }

    /**
     * Resets mode, position and nudges; cinitclone resets only the shake and position.
     */
    public static void clears() {
        mode = 0;
        shakeMode = 0;
        cameraX = 0;
        cameraY = 0;
        pendingX = 0;
        pendingY = 0;
    }

    public static void cinitclone() {
        shakeMode = 0;
        cameraX = 0;
        cameraY = 0;
    }

    static {
        Static.regClass(13);
        cinitclone();
    }
}
