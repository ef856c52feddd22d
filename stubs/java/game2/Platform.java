package game2;

/*
 * STAND-IN. The phone's SMS / billing layer is not rebuilt: this class only stands in for it so the
 * client builds and runs. It never sends an SMS and never charges anything: sendSms answers "not
 * sent" (unpaid).
 */
public final class Platform {
	/** The last SMS asked for, kept so a test can check it. */
	public static String lastBody;
	public static String lastAddress;

	/**
	 * Stands in for sending an SMS of body to address ("sms://number"). Performs onFailed (it may be
	 * null) and answers that it was not sent.
	 */
	public static boolean sendSms(String body, String address, Button onSent, Button onFailed) {
		lastBody = body;
		lastAddress = address;
		if (onFailed != null)
			onFailed.perform();
		return false;
	}
}
