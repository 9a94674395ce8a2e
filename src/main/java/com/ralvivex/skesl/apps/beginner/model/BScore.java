/*
 * Holds a lesson's score as four parts: two session parts and two quiz marks. It also holds the
 * best total, stored in SharedPref under "point_" plus the suffix. load reads that stored best and
 * resets the parts, and the setters fill the parts in as the lesson runs. save writes the new
 * total back only when it beats the stored one and earns at least one star. Star counts use the
 * same bands for the running total and for the stored best, and the whole state moves between
 * screens as a Parcelable.
 */
package com.ralvivex.skesl.apps.beginner.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.ralvivex.skesl.util.SharedPref;

public class BScore implements Parcelable {
    public static final int DEFAULT_SCORE = 0;

    public static final int MAX_POINT = 500;

    private int session1;
    private int session2;
    private int quiz1;
    private int quiz2;

    /**
     * Best saved total; it changes only in load and save, not when the parts are set.
     */
    private int point;
    /**
     * Appended to the SharedPref keys so each instance reads and writes its own entries.
     */
    private String suffix;

    public BScore() {
    }

    public BScore(String suffix) {
        this.suffix = suffix;
    }

    public void load(Context context) {
        this.point = SharedPref.getInt(context, "point_" + suffix, DEFAULT_SCORE);

        // The two session parts always start at 50, so a fresh load totals 100 before any quiz
        // mark.
        this.session1 = 50;
        this.session2 = 50;
        this.quiz1 = DEFAULT_SCORE;
        this.quiz2 = DEFAULT_SCORE;
    }

    public void setPointForSession1() {
        this.session1 = 50;
    }

    public void setPointForSession2() {
        this.session2 = 50;
    }

    public void setPointForQuiz1(int mark) {
        this.quiz1 = mark;
    }

    public void setPointForQuiz2(int mark) {
        this.quiz2 = mark;
    }

    public int getPointForSession1() {
        return this.session1;
    }

    public int getPointForSession2() {
        return this.session2;
    }

    public int getPointForQuiz1() {
        return this.quiz1;
    }

    public int getPointForQuiz2() {
        return this.quiz2;
    }

    public int getPoint() {
        return this.point;
    }

    public int calculatePoint() {
        return this.quiz1 + this.quiz2 + this.session1 + this.session2;
    }

    /**
     * Bands the running sum: 440 to 500 gives 3, 360 to 439 gives 2, 280 to 359 gives 1, and
     * anything else gives 0; e.g. 50+50+120+80 = 300 gives 1 star.
     */
    public int calculateStars() {
        int point = calculatePoint();
        if (point >= 440 && point <= MAX_POINT)
            return 3;
        else if (point >= 360 && point <= 439)
            return 2;
        else if (point >= 280 && point <= 359)
            return 1;
        else
            return 0;
    }

    /**
     * Uses the saved best, not the running sum, and only once the COMPLETED_ flag for this suffix
     * is set.
     */
    public int getStars(Context context) {
        String key = String.format("COMPLETED_%s", suffix);
        boolean completed = SharedPref.getBoolean(context, key, false);
        if (!completed) {
            return 0; //no stars for not completed lesson
        }

        int point = this.point;
        if (point >= 440 && point <= MAX_POINT)
            return 3;
        else if (point >= 360 && point <= 439)
            return 2;
        else if (point >= 280 && point <= 359)
            return 1;
        else
            return 0;
    }

    public void save(Context context) {
		/*only if total score is higher than saved one AND user gets some stars
		the score is updated*/
        int point = this.calculatePoint();
        int saved_point = this.point;
        int stars = calculateStars();
        // E.g. stored 400 with parts 50+50+200+150 = 450 (3 stars) is written, while a sum of 250
        // gives 0 stars and is not written even if it beats the stored value.
        if ((point > saved_point) && stars > 0) {
            this.point = point;
            SharedPref.putInt(context, "point_" + suffix, this.point);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here must match the read order in the Parcel constructor, or values land in the
     * wrong fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.session1);
        dest.writeInt(this.session2);
        dest.writeInt(this.quiz1);
        dest.writeInt(this.quiz2);

        dest.writeInt(this.point);

        dest.writeString(this.suffix);
    }

    protected BScore(Parcel in) {
        this.session1 = in.readInt();
        this.session2 = in.readInt();
        this.quiz1 = in.readInt();
        this.quiz2 = in.readInt();

        this.point = in.readInt();

        this.suffix = in.readString();
    }

    public static final Creator<BScore> CREATOR = new Creator<BScore>() {
        @Override
        public BScore createFromParcel(Parcel source) {
            return new BScore(source);
        }

        @Override
        public BScore[] newArray(int size) {
            return new BScore[size];
        }
    };
}
