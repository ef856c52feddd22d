/*
 * Base for moving objects whose positions are whole pixels. update adds velocity in 1/1024 units
 * and carries the remainder in private fractions between calls.
 */
package game3;

public abstract class Mover {

    public static int defaultScale;
    public int posX, posY;
    public int velX, velY;
    public int weight;
    private int fracX, fracY;

    // moves by the velocity, kept in 1/1024 fixed point
    public final void update() {
        fracX += velX;
        posX += fracX >> 10;
        // Example: with velX 1500 and a fraction of 0, posX moves by 1 and the fraction keeps 476.
        fracX &= 0x3ff;

        fracY += velY;
        posY += fracY >> 10;
        fracY &= 0x3ff;

    }

    public static void cinitclone() {
        defaultScale = 100;
    }

    public static void clears() {
        defaultScale = 0;
    }

    static {
        Static.regClass(42);
        cinitclone();
    }
}
