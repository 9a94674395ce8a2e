/*
 * Holds shuffle and repeat modes as process-wide ints, both starting at zero.
 */
package com.ralvivex.skesl.apps.player.env;

public class Global {
    public static int mShuffleMode = 0;
    public static int mRepeatMode = 0;
}
