package com.dorlerio.pairs;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
