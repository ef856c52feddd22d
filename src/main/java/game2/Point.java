/*
 * A mutable pair of integer coordinates.
 */
package game2;

public final class Point {

	public int x;

	public int y;
}
