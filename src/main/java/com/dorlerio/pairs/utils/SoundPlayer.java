/*
 * Declares an empty class that holds no fields or methods.
 */
package com.dorlerio.pairs.utils;

public class SoundPlayer {
}
