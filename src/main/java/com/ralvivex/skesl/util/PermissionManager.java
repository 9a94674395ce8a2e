/*
 * Lazily created shared holder that accumulates permission bits in a single int. Callers OR in a
 * flag with setFlag and test a bit by masking the result of getFlag.
 */
package com.ralvivex.skesl.util;

public class PermissionManager {

    /**
     * The two flags use distinct bits, so both can be set at once (a combined value of 0x03).
     */
    public static int FLAG_AUDIO_RECORD_ENABLED = 0x01;
    public static int FLAG_WRITE_EXTERNAL_STORAGE_ENABLED = 0x02;

    private static PermissionManager mInstance = null;
    private int mFlag = 0;

    public static PermissionManager getInstance() {
        if (mInstance == null) {
            mInstance = new PermissionManager();
        }

        return mInstance;
    }

    /**
     * OR-ing means bits are only ever added; nothing in this class clears a flag once it is set.
     */
    public void setFlag(int flag) {
        mFlag |= flag;
    }

    public int getFlag() {
        return mFlag;
    }
}
