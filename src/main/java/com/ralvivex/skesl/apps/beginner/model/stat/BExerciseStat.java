package com.ralvivex.skesl.apps.beginner.model.stat;

/**
 * State of the picture exercise: the asked item, the picked tile (-1 for none), and whether the
 * screen waits on a result sound, the pick was right and all items are done.
 */
public class BExerciseStat {
    public int currentPos;
    public int selected;
    public boolean busy;
    public boolean correct;
    public boolean completed;

    public BExerciseStat() {
        init(0);
        this.completed = false;
    }

    private void init(int pos) {
        this.currentPos = pos;
        this.selected = -1;
        this.busy = false;
        this.correct = false;
    }

    /**
     * Moves to the next item; completed is kept.
     */
    public void next() {
        init(this.currentPos + 1);
    }
}
