/*
 * Stand-in for the payment (billing) service, which is not rebuilt here. It answers unpaid; only
 * a test's own call to setPaid makes it pay, with the payment id it was given.
 */
package billing;

public class Billing {
	private static String payId = null;

	/** For tests only: the next charges are paid with this id (null: unpaid again). */
	public static void setPaid(String id) {
		payId = id;
	}

	/** Charges the amount; returns the payment id, or null when it is not paid. */
	public static String charge(String amount) {
		return payId;
	}
}
