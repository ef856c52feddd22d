package game2;

/**
 * An SMS payment offered by the server (command 63): the message text and the number to send
 * it to. Carried by the confirm button.
 */
public final class Request {
	/**
	 * The message body; number below is where it is sent.
	 */
	public String content;
	public String number;
}
