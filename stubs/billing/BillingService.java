/*
 * Stand-in for the app store's billing service, which can't be had here. Nothing is purchased and
 * every purchase fails; only a test's own call to setPurchasedForTest changes that.
 */
package billing;

import android.app.Activity;

public final class BillingService
{
	private static boolean purchased;

	private BillingService() {}

	public static boolean isPurchased(String product)
	{
		return purchased;
	}

	/**
	 * Where the store would show its purchase flow.
	 */
	public static boolean purchase(Activity activity, String product)
	{
		return purchased;
	}

	/**
	 * For tests only: nothing in the app calls it.
	 */
	public static void setPurchasedForTest(boolean value)
	{
		purchased = value;
	}
}
