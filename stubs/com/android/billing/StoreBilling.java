/*
 * Stand-in for the app store's in-app billing (Google Play Billing), which is not served here.
 * It takes no payment and talks to no store: every purchase answers "unpaid", unless a test has
 * called setPaidForTest(true) itself. Nothing in the app calls that setter.
 */
package com.android.billing;

public final class StoreBilling {

	private static volatile boolean paid = false;

	private StoreBilling() {
	}

	/**
	 * For tests only: makes later purchases of a named product answer paid (true) or unpaid
	 * (false, the default).
	 */
	public static void setPaidForTest(boolean isPaid) {
		paid = isPaid;
	}

	/**
	 * Buys the store product productId. Returns true when it was paid. A product without an id
	 * cannot be bought.
	 */
	public static boolean purchase(String productId) {
		if (productId == null || productId.trim().length() == 0) {
			return false;
		}
		return paid;
	}
}
