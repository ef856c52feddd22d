package game2;

/** Receives the action of a Button: the button's id and data. */
public interface ActionListener {
	/**
	 * Gets the id and data the button was built with. The data may be null.
	 */
	void handleAction(int id, Object data);
}
