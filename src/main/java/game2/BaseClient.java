package game2;

/**
 * Base of the socket session (Settings).
 */
public abstract class BaseClient {
}
