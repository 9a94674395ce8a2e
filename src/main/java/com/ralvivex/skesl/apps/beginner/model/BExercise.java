/*
 * Builds exercise items from rows of the bstudy table, where each exercise slot has its own Image,
 * Word and Audio columns named with a hex slot number. load runs one query for a lesson number and
 * slot, skipping rows where any of the three columns is null, and hands each cursor row to
 * newInstance. Parceling is delegated to Study, so all state is carried by the superclass.
 */
package com.ralvivex.skesl.apps.beginner.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class BExercise extends Study {

    protected static final String TAG = "BExercise";

    public BExercise() {
    }

    public static BExercise newInstance(Context context, int index, Cursor cursor) {
        // The index is written as two lowercase hex digits, so index 3 gives Exercise03_ and index
        // 10 gives Exercise0a_; this must match the prefix used by the query that produced the
        // cursor.
        String pr = "Exercise" + String.format("%02x", index) + "_";
        BExercise exercise = new BExercise();
        exercise.setOrder(cursor.getInt(cursor.getColumnIndex("Order")));
        exercise.setImage(cursor.getString(cursor.getColumnIndex(pr + "Image")));
        exercise.setText(cursor.getString(cursor.getColumnIndex(pr + "Word")));
        exercise.setAudio(cursor.getString(cursor.getColumnIndex(pr + "Audio")));
        return exercise;
    }

    /**
     * Returns an empty list when no row matches the lesson number or every matching row has a null
     * in one of the slot's columns.
     */
    public static ArrayList<BExercise> load(Context context, SQLiteDatabase db, int number, int activeExercise) {
        ArrayList<BExercise> exercises = new ArrayList<>();
        String pr = "Exercise" + String.format("%02x", activeExercise) + "_";
        // Order is back-quoted because it is an SQL keyword and would otherwise break the query.
        String query = "SELECT `Order`, "
                + pr + "Image" + ", "
                + pr + "Word" + ", "
                + pr + "Audio" + " FROM " + "bstudy"
                + " WHERE " + "Number" + "=" + String.valueOf(number)
                + " AND " + pr + "Audio" + " not null"
                + " AND " + pr + "Image" + " not null"
                + " AND " + pr + "Word" + " not null;";

        Cursor cursor = db.rawQuery(query, null);
        // moveToFirst returns false on an empty result, so the do-while body runs only when at
        // least one row exists.
        if (cursor.moveToFirst()) {
            do {
                BExercise exercise = newInstance(context, activeExercise, cursor);
                exercises.add(exercise);
            } while (cursor.moveToNext());
        }
        // The cursor is closed before returning because every row has already been read into an
        // exercise.
        cursor.close();
        return exercises;
    }

    /* PARCEL IMPLEMENTATION */
    public static final Parcelable.Creator<BExercise> CREATOR = new Parcelable.Creator<BExercise>() {
        // Recreates an instance through the protected Parcel constructor, which reads back what
        // writeToParcel wrote.
        public BExercise createFromParcel(Parcel in) {
            return new BExercise(in);
        }

        public BExercise[] newArray(int size) {
            return new BExercise[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    /**
     * Writes only Study's fields, so the Parcel constructor below must read only what the
     * superclass reads.
     */
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
    }

    protected BExercise(Parcel in) {
        super(in);
    }
}
