/*
 * Holds fixed identifier and signature strings in three pairs (the prefixed store pair, the pair
 * under Real and the DEBUG_ pair) and a bonus coin count of 50.
 */
package com.dorlerio.pairs.chartboost;

public class ChartboostConstants {
	public static final String AMAZON_APP_ID = "YOUR_AMAZON_APP_ID";
	public static final String AMAZON_APP_SIGNATURE = "YOUR_AMAZON_APP_SIGNATURE";
	
	//Real
	public static final String APP_ID = "YOUR_APP_ID";
	public static final String APP_SIGNATURE = "YOUR_APP_SIGNATURE";
	
	//Debug
	public static final String DEBUG_APP_ID = "YOUR_DEBUG_APP_ID";
	public static final String DEBUG_APP_SIGNATURE = "YOUR_DEBUG_APP_SIGNATURE";
	
	public static final int BONUS_COINS_COUNT = 50;
}
