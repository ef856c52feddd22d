/*
 * Declares an empty final type; NpcSprite holds a field of it.
 */
package game4;

public final class Avatar {
}
