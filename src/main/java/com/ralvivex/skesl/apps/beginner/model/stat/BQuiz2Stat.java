/*
 * Tracks the current position and a busy flag; next moves one position on and clears busy.
 */
package com.ralvivex.skesl.apps.beginner.model.stat;

public class BQuiz2Stat {
    public int currentPos;
    public boolean busy;

    public BQuiz2Stat() {
        init(0);
    }

    private void init(int pos) {
        this.currentPos = pos;
        this.busy = false;
    }

    public void next() {
        init(this.currentPos + 1);
    }
}
