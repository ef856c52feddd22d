package game2;

/*
 * STAND-IN. The phone's SMS / billing layer is not rebuilt: this class only stands in for it so the
 * client builds and runs. It never sends an SMS and never charges anything: sendSms answers "not
 * sent" (unpaid) unless a test has set another answer for its own call with setSmsAnswer.
 */
public final class Platform {
	private static boolean smsAnswer = false;
	/** The last SMS asked for, kept so a test can check it. */
	public static String lastBody;
	public static String lastAddress;

	/** For tests only: what the next sendSms answers. It falls back to "not sent" after that call. */
	public static void setSmsAnswer(boolean sent) {
		smsAnswer = sent;
	}

	/**
	 * Stands in for sending an SMS of body to address ("sms://number"). Performs onSent or onFailed
	 * (either may be null) and answers whether it was sent: always false unless a test said otherwise.
	 */
	public static boolean sendSms(String body, String address, Button onSent, Button onFailed) {
		lastBody = body;
		lastAddress = address;
		boolean sent = smsAnswer;
		smsAnswer = false;
		Button answer = sent ? onSent : onFailed;
		if (answer != null)
			answer.perform();
		return sent;
	}
}
