/*
 * Holds one lesson row read from a Cursor. It builds the remote audio URL and the local download
 * path for each of the three channel file names by joining a base with the stored name. The same
 * paths serve as the keys for stored lengths in COfflineModeFragment.deleteAll.
 */
package com.ralvivex.skesl.apps.conversation.data.model;

import android.content.Context;
import android.database.Cursor;

import com.ralvivex.skesl.apps.beginner.env.GlobalConstants;

/**
 * One CLessons row: a conversation with its three audio channels (speaker A, speaker B, both).
 */
public class CLessonDataObject {

    /**
     * Channel file names are appended to this directly, so it must keep its trailing slash.
     */
    public static final String AUDIO_URL = "http://audio-files.example/apps/conversation/audio/";

    public int no;
    public String category;
    public String subCategory;
    public String title;
    public String channelA;
    public String channelB;
    public String channelAll;

    /**
     * Reads the cursor's current row, so the caller must have moved it onto a row that has all
     * seven columns.
     */
    public CLessonDataObject(Cursor cursor) {
        no = cursor.getInt(cursor.getColumnIndex("No"));
        category = cursor.getString(cursor.getColumnIndex("Category"));
        subCategory = cursor.getString(cursor.getColumnIndex("SubCategory"));
        title = cursor.getString(cursor.getColumnIndex("Title"));
        channelA = cursor.getString(cursor.getColumnIndex("ChannelA"));
        channelB = cursor.getString(cursor.getColumnIndex("ChannelB"));
        channelAll = cursor.getString(cursor.getColumnIndex("ChannelAll"));
    }

    public String getUrlChannelA() {
        // Plain concatenation: channelA "a1.mp3" gives AUDIO_URL + "a1.mp3"; a null name gives a
        // URL ending in "null".
        return AUDIO_URL + channelA;
    }

    public String getUrlChannelB() {
        return AUDIO_URL + channelB;
    }

    public String getUrlChannelAll() {
        return AUDIO_URL + channelAll;
    }

    public String getDownloadPath_A(Context context) {
        // The download directory, "/" and the file name; a dir "/d" with channelA "a1.mp3" gives
        // "/d/a1.mp3".
        return GlobalConstants.getAudioDownloadDir(context) + "/" + channelA;
    }

    public String getDownloadPath_B(Context context) {
        return GlobalConstants.getAudioDownloadDir(context) + "/" + channelB;
    }

    public String getDownloadPath_All(Context context) {
        return GlobalConstants.getAudioDownloadDir(context) + "/" + channelAll;
    }
}
