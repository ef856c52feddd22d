/*
 * Models a flying sprite that drifts horizontally by speed on each update, drawn as one of three
 * types: type 0 is a bubble trailing a rope that reels itself in, type 1 is a smaller bubble with
 * a flag. The constructors fix type, size and speed. update moves the sprite, the rope and the
 * animation counters, and paint draws the sprite from the shared static images according to type,
 * direction and frame. The static images are loaded by cinitclone when the class initialises and
 * released by clears, so paint relies on them being loaded.
 */
package game2;

import game2.coreLG.GameCanvas;

import javax.microedition.lcdui.Image;

public final class AirPlane {
    public int x;
    public int y;
    public int width;
    private int height;
    private int halfWidth;
    private int halfHeight;
    public int speed;
    public static Image bubbleBase;
    public static Image bubbleHighlightA;
    public static Image bubbleHighlightB;
    public static Image bubbleTail;
    public static Image bubbleSmallBase;
    public static Image flagImage;
    public static Image bubbleLarge;
    /**
     * While this is positive, update only counts it down, so nothing moves or animates for that
     * many updates.
     */
    private int delayTimer;
    private Rope trail;
    int type;
    /**
     * Alternates between 0 and frameCount - 1 on each update; paint uses it to swap the highlight
     * image and to mirror the tail or flag.
     */
    int frame;
    private int frameCount;
    int direction;
    /**
     * Used only by type 2: it cycles 0 through 8 and is halved when drawn, so sprite frames 0 to 3
     * last two updates each and frame 4 lasts one.
     */
    int animFrame;

    public AirPlane(byte kind, byte variant) {
        type = 1;
        direction = 0;
        frameCount = 1;
        frameCount = 2;
        width = 59;
        height = 47;
        speed = 10;
        halfWidth = width >> 1;
        halfHeight = height >> 1;
    }

    /**
     * Type 0 bubble with a rope hanging at the current player's x, from 108 px above groundY down to
     * groundY.
     */
    public AirPlane(byte kind, int groundY) {
        type = 0;
        direction = 0;
        frameCount = 1;
        // type was set to 0 just above, so only the first case runs.
        switch (type) {
            case 0:
                frameCount = 2;
                width = 64;
                height = 48;
                speed = 1;
                break;
            default:
        }

        // With no current player the rope hangs at x 0; either way it starts 108 px long.
        int ropeX = CharacterManager.getCurrentPlayer() != null ? CharacterManager.getCurrentPlayer().posX : 0;
        trail = new Rope(this, ropeX, groundY - 108, ropeX, groundY);
        halfWidth = width >> 1;
        halfHeight = height >> 1;
    }

    public final void update() {
        if (delayTimer > 0) {
            --delayTimer;
        } else {
            switch (type) {
                case 0:
                    // The rope is pinned 30 px right of x before the plane moves, so it is drawn
                    // one step behind the plane.
                    trail.x = x + 30;
                    // While the camera is locked the rope neither reels in nor changes speed, but
                    // the plane still moves.
                    if (!GameCanvas.gameScreen.cameraLocked) {
                        // Reels in 5 px per update: from 108 px the length is 3 after 21 updates,
                        // and the next update snaps bottom to top and raises speed from 1 to 3.
                        if (trail.bottom - 5 < trail.top) {
                            trail.bottom = trail.top;
                            speed = 3;
                            if (Camera.mode != 0 && Camera.mode != 9 && speed == 0) {
                                TrainingScreen.camera.lockOnLand(CharacterManager.turnIndex);
                            }
                        } else {
                            trail.bottom -= 5;
                        }
                    }

                    // Direction 2 moves right; every other value, including the default 0, moves
                    // left.
                    if (direction == 2) {
                        x += speed;
                    } else {
                        x -= speed;
                    }
                    break;
                default:
                    if (direction == 2) {
                        x += speed;
                    } else {
                        x -= speed;
                    }
            }

            if (type == 2) {
                ++animFrame;
                if (animFrame > 8) {
                    animFrame = 0;
                }
            }

            // Both constructors leave frameCount at 2, so in practice frame alternates 0, 1, 0, 1.
            if (frameCount == 1) {
                return;
            }

            ++frame;
            if (frame > frameCount - 1) {
                frame = 0;
            }
        }

    }

    public final void paint(Graphics g) {
        switch (type) {
            case 0:
                // rope drawn in 20 px segments, the last one cut to the remaining length
                if (trail.top != trail.bottom) {
                    // Worked example: a full 108 px rope draws five 20 px pieces down to top +
                    // 100, then an 8 px slice cut from the image's 1 px wide column at (0, 0).
                    int length = trail.bottom - trail.top;
                    int ropeY = trail.top;
                    if (length >= 20) {
                        for (int i = 0; i < length / 20; ++i) {
                            g.drawImage(TrainingScreen.dayImage, trail.x, ropeY, 0);
                            ropeY += 20;
                        }
                    }

                    int remainder = length % 20;
                    g.drawRegion(TrainingScreen.dayImage, 0, 0, 1, remainder, 0, trail.x, ropeY, 0);
                }

                // Direction is the draw transform and also picks the anchor: 0 lines the left edge
                // up with x, anything else the right edge.
                g.drawRegion(bubbleBase, 0, 0, 43, 48, direction, direction == 0 ? x : x + width - 43, y, 0);
                // The highlight swaps between two images with frame and sits 32 px in from x for
                // direction 0, otherwise at x.
                g.drawRegion(frame == 0 ? bubbleHighlightA : bubbleHighlightB, 0, 0, 32, 31, direction, direction == 0 ? x + 32 : x, y + 1, 0);
                // Transform 2 is the standard mirror transform, so the tail flips on alternate
                // frames; the offsets of -5 or width - 59 keep it under the bubble in either
                // direction.
                g.drawRegion(bubbleTail, 0, 0, 64, 15, frame == 0 ? 0 : 2, direction == 0 ? x - 5 : x + width - 59, y - 4, 0);
                return;
            case 1:
                g.drawRegion(bubbleSmallBase, 0, 0, 59, 47, direction, x, y, 0);
                // The flag flips with frame like the tail and hangs 3 px outside the left edge, or
                // 3 px past the right edge minus its 15 px width.
                g.drawRegion(flagImage, 0, 0, 15, 32, frame == 0 ? 0 : 2, direction == 0 ? x - 3 : x + width + 3 - 15, y + 11, 0);
                return;
            case 2:
                g.drawRegion(bubbleLarge, 0, 0, 64, 48, direction, direction == 0 ? x : x + width - 64, y, 0);
                ((SpriteSheet) null).drawFrame(animFrame >> 1, direction == 0 ? x + 63 : x + width - 63, y + 23, direction, direction == 0 ? 6 : 10, g, false);
            default:
        }
    }

    /**
     * Drops every static image reference; cinitclone has to run again before paint can draw.
     */
    public static void clears() {
        bubbleBase = null;
        bubbleHighlightA = null;
        bubbleHighlightB = null;
        bubbleTail = null;
        bubbleSmallBase = null;
        flagImage = null;
        bubbleLarge = null;
    }

    /**
     * Loads six of the seven images; bubbleLarge is not assigned here. A load that throws ends the
     * sequence, leaving that image and the ones after it unchanged.
     */
    public static void cinitclone() {
        try {
            bubbleBase = GameCanvas.loadImage("/mb/mb00.png");
            bubbleHighlightA = GameCanvas.loadImage("/mb/mb01.png");
            bubbleHighlightB = GameCanvas.loadImage("/mb/mb02.png");
            bubbleTail = GameCanvas.loadImage("/mb/mb03.png");
            bubbleSmallBase = GameCanvas.loadImage("/mb/mb10.png");
            flagImage = GameCanvas.loadImage("/mb/mb11.png");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    static {
        // Registers the class with Static before loading, so the images exist as soon as the class
        // is first used.
        Static.regClass(14);
        cinitclone();
    }

    /** The rope hanging under the plane: x, and its top and bottom y. */
    static final class Rope {
        int x;
        int top;
        int bottom;

        /**
         * Only x, top and bottom are stored.
         */
        Rope(AirPlane owner, int x, int top, int x2, int bottom) {
            this.x = x;
            this.top = top;
            this.bottom = bottom;
        }
    }
}
