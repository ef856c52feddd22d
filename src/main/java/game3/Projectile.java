package game3;

/**
 * A Mover carrying liveness, kind and hit-point fields with no behaviour of its own.
 */
public final class Projectile extends Mover {
    boolean alive;
    int kind;
    int hp, ticks;
    int state;
}
