/*
 * Plain holder of audio playback state, starting unloaded and paused at position 0, with a
 * placeholder duration label and progress 0.
 */
package com.ralvivex.skesl.apps.beginner.model.stat;

public class BListeningStat {
    public boolean isAudioLoaded;
    public boolean paused;
    public String durationLabel;
    public int currentPos;
    public float progress;

    public boolean completed;

    public BListeningStat() {
        this.isAudioLoaded = false;
        this.paused = true;
        this.durationLabel = "--:--/--:--";
        this.currentPos = 0;
        this.progress = 0.0f;

        this.completed = false;
    }
}
