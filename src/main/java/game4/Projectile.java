/*
 * A Motion with start coordinates, a ttl counter, an active flag and a frame index.
 */
package game4;

public final class Projectile extends Motion {
   int startX;
   int startY;
   int ttl;
   boolean active;
   int frame;
}
