/*
 * Turns a repeat count into a best score kept in SharedPref under "lpoint_" plus the suffix.
 * Callers build it with a suffix and three point strings and call load to read the saved best.
 * They then raise or lower the repeat count and call take on a correct answer. take awards point1,
 * point2 or point3 according to the count, writes it only if it beats the stored best, and resets
 * the count.
 */
package com.ralvivex.skesl.apps.listening.model;

import android.content.Context;

import com.ralvivex.skesl.util.SharedPref;

public class LScore {

    private String suffix;

    private int point;
    private int point1; // if score correct 1 time
    private int point2; // if score correct 2 times
    private int point3; // if score correct 3 or more times

    /**
     * Never persisted; load and take both set it back to 0.
     */
    private int repeat_count;

    public LScore() {
        this.repeat_count = 0;
        this.point = 0;
    }

    public LScore(String suffix) {
        this();
        this.suffix = suffix;
    }

    public LScore(String suffix, String point1, String point2, String point3) {
        this (suffix);
        setPoints(point1, point2, point3);
    }

    public void load(Context context) {
        this.point = SharedPref.getInt(context, "lpoint_" + this.suffix, 0);
        this.repeat_count = 0;
    }

    public void save(Context context) {
        SharedPref.putInt(context, "lpoint_" + this.suffix, this.point);
    }

    public int getPoint1() {
        return point1;
    }

    public int getPoint2() {
        return point2;
    }

    public int getPoint3() {
        return point3;
    }

    /**
     * Re-reads the stored value on every call and overwrites the cached point, so take compares
     * against what is persisted.
     */
    public int getPoint(Context context) {
        point = SharedPref.getInt(context, "lpoint_" + this.suffix, 0);
        return point;
    }

    public int getRepeat_count() {
        return repeat_count;
    }

    private void setRepeat_count(int repeat_count) {
        this.repeat_count = repeat_count;
    }

    private void setPoint(Context context, int point) {
        this.point = point;
        SharedPref.putInt(context, "lpoint_" + this.suffix, this.point);
    }

    /**
     * Stores the point for the current repeat count if it beats the saved one.
     * Set repeat_count 0
     */
    public void take(Context context) {
        // Example: with points 10, 7 and 5 and a count of 2, point is 7 and is saved only if the
        // stored best is below 7. A count of 0 yields 0, so with nothing saved yet nothing is
        // written.
        int point = 0;
        if (this.repeat_count == 1) point = this.point1;
        else if (this.repeat_count == 2) point = this.point2;
        else if (this.repeat_count >= 3) point = this.point3;
        if (point > this.getPoint(context)) this.setPoint(context, point);

        this.setRepeat_count(0);
    }

    public void increaseRepeat_count() {
        this.setRepeat_count(this.getRepeat_count() + 1);
    }

    /**
     * Don't forget get Lesson's state
     */
    public void decreaseRepeat_count() {
        int repeat_count = this.getRepeat_count();
        // The count never drops below 0.
        if (repeat_count > 0) this.setRepeat_count(--repeat_count);
    }

    /**
     * Each string is parsed on its own. A non-integer or null string throws NumberFormatException,
     * which is swallowed, leaving that field unchanged (0 on a new object).
     */
    public void setPoints(String point1, String point2, String point3) {
        try {
            this.point1 = Integer.valueOf(point1);
        } catch (NumberFormatException e) {}
        try {
            this.point2 = Integer.valueOf(point2);
        } catch (NumberFormatException e) {}
        try {
            this.point3 = Integer.valueOf(point3);
        } catch (NumberFormatException e) {}
    }

    @Override
    public String toString() {
        // Returns the cached point, which is only current after load, getPoint or take.
        return String.valueOf(this.point);
    }

    public boolean taken() {
        return this.point > 0;
    }
}
