/*
 * Body that adds damage, target point, lifetime and active fields, and no methods.
 */
package game2;

public final class Projectile extends Body {

	int damage;
	int targetX;
	int targetY;

	int lifeTime;

	boolean active;
}
