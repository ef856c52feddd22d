/*
 * Mutable pair of public integer x and y coordinates.
 */
package game4;

public final class IntPoint {
	
	public int x;
	public int y;

}
