package game2;

/**
 * Auto-play flag: set when a new turn starts while the battle screen plays by itself
 * (TrainingScreen.isTraining), cleared by whoever takes that turn.
 */
public final class LoadFlags {
	/**
	 * Static: a single flag for the whole game.
	 */
	public static boolean ready;
}
