package com.ralvivex.skesl.util;

import android.content.res.AssetFileDescriptor;

import java.io.Closeable;

/**
 * Closing helpers for streams and asset descriptors whose close may fail harmlessly.
 */
public class Streams {

    /**
     * Closes c when it is not null. A failure to close is ignored, since the caller is already
     * handling an earlier error.
     */
    public static void closeQuietly(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (Exception ignored) {
        }
    }

    /**
     * The same for an asset descriptor, which is not a Closeable before API 19. A player keeps
     * its own copy of the descriptor, so it can be closed once the player has it.
     */
    public static void closeQuietly(AssetFileDescriptor afd) {
        if (afd == null) return;
        try {
            afd.close();
        } catch (Exception ignored) {
        }
    }
}
