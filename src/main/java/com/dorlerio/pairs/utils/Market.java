package com.dorlerio.pairs.utils;

/**
 * The market is chosen at compile time through CURRENT_MARKET and is never switched at runtime.
 */
public enum Market {
    GOOGLE_PLAY,
    AMAZON,
    OTHER_MARKETS,
    ;

    // TODO: set it to current market on each build
    public static final Market CURRENT_MARKET = GOOGLE_PLAY;
}
