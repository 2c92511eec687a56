/*
 * Stand-in for the Chartboost ad SDK's delegate (see Chartboost): told when the user clicks an
 * interstitial.
 */
package com.chartboost.sdk;

public abstract class ChartboostDelegate {

	public void didClickInterstitial() {
	}
}
