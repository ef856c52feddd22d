package unnamed;

import coreLG.MainCanvas;

import javax.microedition.lcdui.Image;

public final class SpeechBubble {
    public int posX;
    public int posY;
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
    public static Image bubbleSmallHighlight;
    public static Image bubbleLarge;
    private int delayTimer;
    private Rope trail;
    int type;
    int frame;
    private int frameCount;
    int direction;
    int animFrame;

    /**
     * Type 1 bubble: 59x47, two frames, speed 10.
     */
    public SpeechBubble(byte kind, byte variant) {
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
     * Type 0 bubble with a rope hanging at the main fighter's x, from 108 px above groundY down to
     * groundY.
     */
    public SpeechBubble(byte kind, int groundY) {
        type = 0;
        direction = 0;
        frameCount = 1;
        switch (type) {
            case 0:
                frameCount = 2;
                width = 64;
                height = 48;
                speed = 1;
                break;
            default:
        }

        trail = new Rope(this, Game2.getMainFighter().x, groundY - 108, Game2.getMainFighter().x, groundY);
        halfWidth = width >> 1;
        halfHeight = height >> 1;
    }

    public final void update() {
        // While delayTimer counts down the bubble neither moves nor animates.
        if (delayTimer > 0) {
            --delayTimer;
        } else {
            switch (type) {
                case 0:
                    trail.x = posX + 30;
                    if (!MainCanvas.gameScreen.freeCamera) {
                        // The rope shortens 5 px per frame until its bottom reaches the top; then
                        // speed drops to 3.
                        if (trail.bottom - 5 < trail.top) {
                            trail.bottom = trail.top;
                            speed = 3;
                            if (Camera.mode != 0 && Camera.mode != 9 && speed == 0) {
                                IconSet.cameraControl.followObject(Game2.activeIndex);
                            }
                        } else {
                            trail.bottom -= 5;
                        }
                    }

                    // Direction 2 moves right; any other value moves left.
                    if (direction == 2) {
                        posX += speed;
                    } else {
                        posX -= speed;
                    }
                    break;
                default:
                    if (direction == 2) {
                        posX += speed;
                    } else {
                        posX -= speed;
                    }
            }

            if (type == 2) {
                ++animFrame;
                if (animFrame > 8) {
                    animFrame = 0;
                }
            }

            // With two or more frames, frame cycles 0 .. frameCount - 1.
            if (frameCount == 1) {
                return;
            }

            ++frame;
            if (frame > frameCount - 1) {
                frame = 0;
            }
        }

    }

    public final void draw(CanvasGraphics g) {
        switch (type) {
            case 0:
                // rope drawn in 20 px segments, the last one cut to the remaining length
                if (trail.top != trail.bottom) {
                    int length = trail.bottom - trail.top;
                    int ropeY = trail.top;
                    if (length >= 20) {
                        for (int i = 0; i < length / 20; ++i) {
                            g.drawImage(IconSet.dayThungImage, trail.x, ropeY, 0);
                            ropeY += 20;
                        }
                    }

                    // Example: length 47 draws two full segments, then a 1 px wide strip 7 px
                    // tall.
                    int remainder = length % 20;
                    g.drawRegion(IconSet.dayThungImage, 0, 0, 1, remainder, 0, trail.x, ropeY, 0);
                }

                // Direction is the draw transform and also picks the anchor: 0 lines the left edge
                // up with posX, anything else the right edge.
                g.drawRegion(bubbleBase, 0, 0, 43, 48, direction, direction == 0 ? posX : posX + width - 43, posY, 0);
                g.drawRegion(frame == 0 ? bubbleHighlightA : bubbleHighlightB, 0, 0, 32, 31, direction, direction == 0 ? posX + 32 : posX, posY + 1, 0);
                g.drawRegion(bubbleTail, 0, 0, 64, 15, frame == 0 ? 0 : 2, direction == 0 ? posX - 5 : posX + width - 59, posY - 4, 0);
                return;
            case 1:
                g.drawRegion(bubbleSmallBase, 0, 0, 59, 47, direction, posX, posY, 0);
                g.drawRegion(bubbleSmallHighlight, 0, 0, 15, 32, frame == 0 ? 0 : 2, direction == 0 ? posX - 3 : posX + width + 3 - 15, posY + 11, 0);
                return;
            case 2:
                g.drawRegion(bubbleLarge, 0, 0, 64, 48, direction, direction == 0 ? posX : posX + width - 64, posY, 0);
                ((SpriteSheet) null).drawFrame(animFrame >> 1, direction == 0 ? posX + 63 : posX + width - 63, posY + 23, direction, direction == 0 ? 6 : 10, g, false);
            default:
        }
    }

    public static void clears() {
        bubbleBase = null;
        bubbleHighlightA = null;
        bubbleHighlightB = null;
        bubbleTail = null;
        bubbleSmallBase = null;
        bubbleSmallHighlight = null;
        bubbleLarge = null;
    }

    public static void cinitclone() {
        // A failed load stops the rest, leaving those images null.
        try {
            bubbleBase = MainCanvas.loadImage("/mb/mb00.png");
            bubbleHighlightA = MainCanvas.loadImage("/mb/mb01.png");
            bubbleHighlightB = MainCanvas.loadImage("/mb/mb02.png");
            bubbleTail = MainCanvas.loadImage("/mb/mb03.png");
            bubbleSmallBase = MainCanvas.loadImage("/mb/mb10.png");
            bubbleSmallHighlight = MainCanvas.loadImage("/mb/mb11.png");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    static {
        Static.regClass(14);
        cinitclone();
    }
}
