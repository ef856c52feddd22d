/*
 * Plain holder for an integer coordinate pair, posX and posY.
 */
package game3;

public final class Point {
    public int posX;
    public int posY;
}
