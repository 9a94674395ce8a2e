/*
 * Mutable state for stepping through items one at a time: a status code from the constants below,
 * two progress values and a compare count. next moves to the following position and clears all of
 * these.
 */
package com.ralvivex.skesl.apps.beginner.model.stat;

public class BComparingStat {
    public static final int NOTHING = 0;
    public static final int LISTENING = 1;
    public static final int RECORDING = 2;
    public static final int RECORDED = 3;
    public static final int COMPARING = 4;
    public static final int COMPARINGDONE = 5;

    public int currentPos;
    public int status;

    public float listenProgress;
    public float compareProgress;

    public int compareCount;

    public boolean completed;

    public BComparingStat() {
        init(0);
        this.completed = false;
    }

    /**
     * Leaves completed untouched, so advancing with next keeps it.
     */
    public void init(int pos) {
        this.currentPos = pos;
        this.status = NOTHING;

        this.listenProgress = 0;
        this.compareProgress = 0;

        this.compareCount = 0;
    }

    public void next() {
        init(this.currentPos + 1);
    }

}
