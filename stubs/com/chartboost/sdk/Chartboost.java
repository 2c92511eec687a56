/*
 * Stand-in for the Chartboost ad SDK (not served by any registry; ad services are not rebuilt).
 * It takes the app id, signature and delegate and shows no ad, so no interstitial is ever clicked
 * unless a test calls the delegate itself.
 */
package com.chartboost.sdk;

import android.app.Activity;

public class Chartboost {

	private static ChartboostDelegate sDelegate;

	public static void startWithAppId(Activity activity, String appId, String appSignature) {
	}

	public static void setDelegate(ChartboostDelegate delegate) {
		sDelegate = delegate;
	}

	public static ChartboostDelegate getDelegate() {
		return sDelegate;
	}

	/** Shows no interstitial: there is no ad service here. */
	public static void showInterstitial() {
	}
}
