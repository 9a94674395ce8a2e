/*
 * Reads and writes the player's SQLite tables through static methods that each take an open
 * database: malbum_data for albums, muser_data for tracks, mplaylist_data for playlist names and
 * mplaylist_user_data for playlist entries. Every query method walks its cursor from the first row
 * into a new list, closes the cursor and returns the list, which is empty when no rows match. The
 * three track loaders share one voice filter applied in Java after each row is read, and the
 * search loader falls back to the all-albums loader on null or empty text. Playlist entries copy
 * the playlist name, so renames touch both playlist tables.
 */
package com.ralvivex.skesl.apps.player.env;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralvivex.skesl.apps.player.model.PAlbumItem;
import com.ralvivex.skesl.apps.player.model.PTrackItem;
import com.ralvivex.skesl.apps.player.model.PlayListIDatatem;
import com.ralvivex.skesl.apps.player.model.PlayListItem;

import java.util.ArrayList;
import java.util.List;

public class DBManager {
    /**
     * Only album_id, album_info and album_type are copied into each item; album_order is used just
     * to sort the albums, lowest first.
     */
    public static List<PAlbumItem> loadAlbumList(SQLiteDatabase db) {

        Cursor	cursor = db.rawQuery(
                "SELECT album_id, album_info, album_type, album_order FROM malbum_data " +
                        " ORDER BY album_order ASC", null
        );

        List<PAlbumItem> list = new ArrayList<PAlbumItem>();
        if (cursor.moveToFirst()) {
            do {
                PAlbumItem item = new PAlbumItem();
                item.strAlbumNumber = cursor.getString(0);
                item.strAlbumTitle = cursor.getString(1);
                item.strAlbumType = cursor.getString(2);

                list.add(item);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return list;
    }

    /**
     * Returns tracks of every album that has a matching malbum_data row, ordered by album_order
     * and then track_number, so tracks whose album_number has no album row are dropped by the
     * inner join. typeVoice picks which rows are kept: 0 keeps all, 1 needs first and second both
     * "girl", 2 both "guy", 3 first "guy" and second "girl", 4 audio_slow_type "kid"; any other
     * value yields an empty list.
     */
    public static List<PTrackItem> loadTrackList(SQLiteDatabase db, int typeVoice) {

        Cursor	cursor = db.rawQuery(
                "SELECT muser_data.*, malbum_data.album_id, malbum_data.album_order FROM muser_data " +
                        " INNER JOIN malbum_data on malbum_data.album_id = muser_data.album_number " +
                        " ORDER BY malbum_data.album_order, muser_data.track_number", null
        );

        List<PTrackItem> list = new ArrayList<PTrackItem>();

        if (cursor.moveToFirst()) {
            do {
                PTrackItem item = new PTrackItem();

                // Indexes count from the muser_data.* columns, which come first in the result; the
                // two album columns added by the join follow them, so these positions match the
                // ones read by the single-album loader's SELECT *.
                item.mAlbumNumber = cursor.getInt(1);
                item.strFirst = cursor.getString(3);
                item.strSecond = cursor.getString(4);
                item.strAudioSlowType = cursor.getString(6);
                item.strAudioNormal = cursor.getString(7);
                item.mNormalTime = cursor.getInt(8);
                item.strAudioSlow = cursor.getString(9);
                item.mSlowTime = cursor.getInt(10);
                item.strAudioVerySlow = cursor.getString(11);
                item.mVerySlowTime = cursor.getInt(12);
                item.strAlbumName = cursor.getString(13);
                item.strTrackName = cursor.getString(14);
                item.strDialog = cursor.getString(15);
                item.strTrackImage = cursor.getString(16);

                boolean bShow = false;

                // For example, with typeVoice 3 a row with first "guy" and second "girl" is kept
                // while one with first "girl" is skipped; since filtering happens here, every
                // joined row is still read from the cursor.
                if (typeVoice == 0)
                    bShow = true;
                else if (typeVoice == 1 && item.strFirst.equals("girl") && item.strSecond.equals("girl"))
                    bShow = true;
                else if (typeVoice == 2 && item.strFirst.equals("guy") && item.strSecond.equals("guy"))
                    bShow = true;
                else if (typeVoice == 3 && item.strFirst.equals("guy") && item.strSecond.equals("girl"))
                    bShow = true;
                else if (typeVoice == 4 && item.strAudioSlowType.equals("kid"))
                    bShow = true;

                if (bShow)
                    list.add(item);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return list;
    }

    /**
     * Loads one album's tracks in track_number order and applies the same typeVoice filter as the
     * all-albums loader; an album number with no rows gives an empty list.
     */
    public static List<PTrackItem> loadTrackList(SQLiteDatabase db, int mAlbumNumber, int typeVoice) {

        Cursor	cursor = db.rawQuery(
                "SELECT * FROM muser_data " +
                        " WHERE album_number = " + mAlbumNumber +
                        " ORDER BY track_number ASC", null
        );

        List<PTrackItem> list = new ArrayList<PTrackItem>();

        if (cursor.moveToFirst()) {
            do {
                PTrackItem item = new PTrackItem();

                // Unlike the other loaders, this one also fills strTrackType from column 17 and
                // strGender from column 5, and it does not set mAlbumNumber.
                item.strTrackType = cursor.getString(17);
                item.strFirst = cursor.getString(3);
                item.strSecond = cursor.getString(4);
                item.strGender = cursor.getString(5);
                item.strAudioSlowType = cursor.getString(6);
                item.strAudioNormal = cursor.getString(7);
                item.mNormalTime = cursor.getInt(8);
                item.strAudioSlow = cursor.getString(9);
                item.mSlowTime = cursor.getInt(10);
                item.strAudioVerySlow = cursor.getString(11);
                item.mVerySlowTime = cursor.getInt(12);
                item.strAlbumName = cursor.getString(13);
                item.strTrackName = cursor.getString(14);
                item.strDialog = cursor.getString(15);
                item.strTrackImage = cursor.getString(16);

                boolean bShow = false;

                if (typeVoice == 0)
                    bShow = true;
                else if (typeVoice == 1 && item.strFirst.equals("girl") && item.strSecond.equals("girl"))
                    bShow = true;
                else if (typeVoice == 2 && item.strFirst.equals("guy") && item.strSecond.equals("guy"))
                    bShow = true;
                else if (typeVoice == 3 && item.strFirst.equals("guy") && item.strSecond.equals("girl"))
                    bShow = true;
                else if (typeVoice == 4 && item.strAudioSlowType.equals("kid"))
                    bShow = true;

                if (bShow)
                    list.add(item);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return list;
    }

    /**
     * Searches the track and dialogue columns for the text anywhere inside them, then applies the
     * typeVoice filter; null or empty text returns the all-albums result instead.
     */
    public static List<PTrackItem> loadTrackList(SQLiteDatabase db, int typeVoice, String filter) {

        if (filter != null && !filter.isEmpty()){
            // The text is wrapped in % and passed as a bound argument, so searching hello matches
            // "%hello%"; any % or _ typed in the text still acts as a LIKE wildcard.
            String pattern = "%" + filter + "%";
            // This query reads muser_data alone, without the album join, and sorts by track name,
            // so results are not in album order and include tracks whose album has no malbum_data
            // row.
            Cursor	cursor = db.rawQuery(
                    "SELECT * FROM muser_data " +
                            " WHERE track LIKE ? OR dialogue LIKE ?" +
                            " ORDER BY track ASC", new String[]{pattern, pattern}
            );

            List<PTrackItem> list = new ArrayList<PTrackItem>();

            if (cursor.moveToFirst()) {
                do {
                    PTrackItem item = new PTrackItem();

                    item.mAlbumNumber = cursor.getInt(1);
                    item.strFirst = cursor.getString(3);
                    item.strSecond = cursor.getString(4);
                    item.strAudioSlowType = cursor.getString(6);
                    item.strAudioNormal = cursor.getString(7);
                    item.mNormalTime = cursor.getInt(8);
                    item.strAudioSlow = cursor.getString(9);
                    item.mSlowTime = cursor.getInt(10);
                    item.strAudioVerySlow = cursor.getString(11);
                    item.mVerySlowTime = cursor.getInt(12);
                    item.strAlbumName = cursor.getString(13);
                    item.strTrackName = cursor.getString(14);
                    item.strDialog = cursor.getString(15);
                    item.strTrackImage = cursor.getString(16);

                    boolean bShow = false;

                    if (typeVoice == 0)
                        bShow = true;
                    else if (typeVoice == 1 && item.strFirst.equals("girl") && item.strSecond.equals("girl"))
                        bShow = true;
                    else if (typeVoice == 2 && item.strFirst.equals("guy") && item.strSecond.equals("guy"))
                        bShow = true;
                    else if (typeVoice == 3 && item.strFirst.equals("guy") && item.strSecond.equals("girl"))
                        bShow = true;
                    else if (typeVoice == 4 && item.strAudioSlowType.equals("kid"))
                        bShow = true;

                    if (bShow)
                        list.add(item);
                } while (cursor.moveToNext());
            }

            cursor.close();
            return list;
        }

        return loadTrackList(db, typeVoice);
    }

    /**
     * Returns each playlist's number from column 0 and name from column 1 in whatever order SQLite
     * yields, since no ORDER BY is given.
     */
    public static List<PlayListItem> loadPlayList(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT * FROM mplaylist_data", null);
        List<PlayListItem> list = new ArrayList<PlayListItem>();

        if (cursor.moveToFirst()) {
            do {
                PlayListItem item = new PlayListItem();
                item.playListNo = cursor.getInt(0);
                item.strPlayListName = cursor.getString(1);

                list.add(item);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return list;
    }

    /**
     * With CONFLICT_IGNORE a row that breaks a table constraint is dropped without an exception,
     * and the caller gets no sign of it because the insert result is discarded.
     */
    public static void createPlayList(String playlistName, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("playListName", playlistName);

        db.insertWithOnConflict("mplaylist_data", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * Removes the playlist row and then every entry that refers to it by playListNo; the number is
     * written into the WHERE text as a quoted literal rather than a bound argument.
     */
    public static void deletePlayList(int playListNo, SQLiteDatabase db) {
        String strWhere = "No = \"" + playListNo + "\"";
        String userPlayListWhere = "playListNo = \"" + playListNo + "\"";

        db.delete("mplaylist_data", strWhere, null);
        db.delete("mplaylist_user_data", userPlayListWhere, null);
    }

    public static void editPlayList(int playListNo, String playlistName, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("playListName", playlistName);

        // The name is updated in mplaylist_user_data too because each entry row holds its own copy
        // of the playlist name, written by addPlayListData.
        db.update("mplaylist_data", values, "No = '" + playListNo + "'", null);

        String strQuery = "UPDATE mplaylist_user_data SET playListName = ? " +
                " WHERE playListNo = ?";
        db.execSQL(strQuery, new Object[]{playlistName, String.valueOf(playListNo)});
    }

    /**
     * Looks up the playlist name once, then inserts one mplaylist_user_data row per item carrying
     * playListNo and that name; if no playlist has this number the rows are still inserted with a
     * null name. Inserts that hit a constraint are skipped silently through CONFLICT_IGNORE.
     */
    public static void addPlayListData(int playListNo, List<PlayListIDatatem> audioList, SQLiteDatabase db) {
        String playListName = null;
        Cursor nameCursor = db.rawQuery("SELECT playListName FROM mplaylist_data WHERE No = ?",
                new String[]{String.valueOf(playListNo)});
        if (nameCursor.moveToFirst())
            playListName = nameCursor.getString(0);
        nameCursor.close();

        for (int i = 0; i < audioList.size(); i++) {
            PlayListIDatatem mAudio = audioList.get(i);

            ContentValues values = new ContentValues();
            values.put("playListNo", playListNo);
            values.put("playListName", playListName);
            values.put("first", mAudio.strFirst);
            values.put("second", mAudio.strSecond);
            values.put("gender", mAudio.strGender);
            values.put("audio_slow_type", mAudio.strAudioSlowType);
            // Of the audio columns, only audio_slow_type, slow_type, audio_normal and normal_time
            // are written for each entry.
            values.put("slow_type", mAudio.strSlowType);
            values.put("audio_normal", mAudio.strAudioNormal);
            values.put("normal_time", mAudio.mNormalTime);
            values.put("album", mAudio.strAlbumName);
            values.put("track", mAudio.strTrackName);
            values.put("dialogue", mAudio.strDialog);
            values.put("images", mAudio.strTrackImage);

            db.insertWithOnConflict("mplaylist_user_data", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        }
    }

    /**
     * Returns every entry of one playlist in table order; columns 3 and 4 are not read, and column
     * 0 becomes item.no, one of the values deletePlayListItems matches on.
     */
    public static List<PlayListIDatatem> getPlayListData(int playListNo, SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT * FROM mplaylist_user_data " +
                " WHERE playListNo = \"" + playListNo + "\"", null);

        List<PlayListIDatatem> list = new ArrayList<PlayListIDatatem>();

        if (cursor.moveToFirst()) {
            do {
                PlayListIDatatem item = new PlayListIDatatem();
                item.no = cursor.getInt(0);
                item.playListNo = cursor.getInt(1);
                item.strPlayListName = cursor.getString(2);
                item.strFirst = cursor.getString(5);
                item.strSecond = cursor.getString(6);
                item.strGender = cursor.getString(7);
                item.strAudioSlowType = cursor.getString(8);
                item.strSlowType = cursor.getString(9);
                item.strAudioNormal = cursor.getString(10);
                item.mNormalTime = cursor.getInt(11);
                item.strAlbumName = cursor.getString(12);
                item.strTrackName = cursor.getString(13);
                item.strDialog = cursor.getString(14);
                item.strTrackImage = cursor.getString(15);

                list.add(item);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return list;
    }

    /**
     * Deletes one row per item, matching no, track and slow_type together; String.valueOf turns a
     * null track or slow type into the text "null", so such an item only matches rows holding that
     * literal text.
     */
    public static void deletePlayListItems(List<PlayListIDatatem> playListItems, SQLiteDatabase db) {
        for (int i = 0; i < playListItems.size(); i++) {
            PlayListIDatatem item = playListItems.get(i);
            String strWhere = "no = ?" +
                    " AND track = ?" +
                    " AND slow_type = ?";

            db.delete("mplaylist_user_data", strWhere, new String[]{
                    String.valueOf(item.no), String.valueOf(item.strTrackName), String.valueOf(item.strSlowType)});
        }
    }
}
