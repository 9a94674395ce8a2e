/*
 * Loads vocabulary-listening items for one lesson from the bstudy table, each with an order,
 * image, text and audio. load picks one VocabListen column group by index and keeps only rows
 * where all three of its columns are set. It turns each row into a BListen through newInstance,
 * and parcelling is delegated to Study.
 */
package com.ralvivex.skesl.apps.beginner.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

// VocabListen columns of the bstudy table
public class BListen extends Study {

    public static final Parcelable.Creator<BListen> CREATOR = new Parcelable.Creator<BListen>() {
        @Override
        public BListen createFromParcel(Parcel in) {
            return new BListen(in);
        }

        @Override
        public BListen[] newArray(int size) {
            return new BListen[size];
        }
    };

    protected static final String TAG = "BListen";

    public BListen() {}

    public static BListen newInstance(Context context, int index, Cursor c) {
        // The index is formatted as two hex digits, so 0x10 (16) gives "VocabListen10_" and 0x21
        // (33) gives "VocabListen21_"; load builds the same prefix, so both must get the same
        // index.
        String prefix = String.format("VocabListen%02x_", index);

        BListen i = new BListen();

        i.setOrder(c.getInt(c.getColumnIndex("Order")));
        i.setImage(c.getString(c.getColumnIndex(prefix + "Image")));
        i.setText(c.getString(c.getColumnIndex(prefix + "Text")));
        i.setAudio(c.getString(c.getColumnIndex(prefix + "Audio")));

        return i;
    }

    public static ArrayList<Study> load(
            Context context, SQLiteDatabase db, int number, int index) {

        ArrayList<Study> list = new ArrayList<>();
        String prefix = String.format("VocabListen%02x_", index);

        // The not-null filters mean newInstance never sees a missing image, text or audio for the
        // chosen group; Order is backquoted because ORDER is an SQL keyword.
        String query = "SELECT `Order`, " +
                prefix + "Image, " + prefix + "Text, " + prefix + "Audio" +
                " FROM bstudy " +
                "WHERE Number=" + String.valueOf(number) + " AND " +
                prefix + "Image not null AND " +
                prefix + "Audio not null AND " +
                prefix + "Text not null;";

        // There is no ORDER BY, so items come back in the order SQLite returns them; each item
        // keeps its Order column value.
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                list.add(BListen.newInstance(context, index, cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();

        return(list);
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    protected BListen(Parcel in) {
        super(in);
    }
}
