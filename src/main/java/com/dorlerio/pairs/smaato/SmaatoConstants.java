package com.dorlerio.pairs.smaato;

/**
 * Holds the ad publisher and adspace IDs as compile-time int constants.
 */
public class SmaatoConstants {

	// TODO: replace it with your own publisherId and adspaceId
	public static final int PUBLISHER_ID = 0;
	public static final int ADSPACE_ID = 0;
}
