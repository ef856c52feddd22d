package game2;

/**
 * A mission of the mission list (server command -23): progress have/require and its reward.
 */
public final class Mission {
	public byte id;
	public byte level;
	public String name;
	public String reward;
	public int require;
	public int have;
}
