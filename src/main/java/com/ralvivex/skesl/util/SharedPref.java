/*
 * Static wrappers that read and write typed values in one named, private SharedPreferences file.
 * Each call fetches the preferences object from the given Context, and each write opens an editor,
 * changes a single key and commits it. Readers return the caller's default when the key is absent.
 */
package com.ralvivex.skesl.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static method to store sharedPreference data
 */
public class SharedPref {

    /**
     * Every method reads and writes this one file, so keys share a single namespace across all
     * value types.
     */
    public static final String PREFNAME = "EngListening";

    /**
     * commit() writes to storage synchronously before returning, so calling this on the main
     * thread blocks until the write has finished.
     */
    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences pref;
        SharedPreferences.Editor editor;
        pref = context.getSharedPreferences(PREFNAME, Context.MODE_PRIVATE);
        editor = pref.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * SharedPreferences throws ClassCastException if the key holds a value of a different type,
     * for example one stored with putInt.
     */
    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        SharedPreferences pref;
        pref = context.getSharedPreferences(PREFNAME, Context.MODE_PRIVATE);
        return pref.getBoolean(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        SharedPreferences pref;
        SharedPreferences.Editor editor;
        pref = context.getSharedPreferences(PREFNAME, Context.MODE_PRIVATE);
        editor = pref.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        SharedPreferences pref;
        pref = context.getSharedPreferences(PREFNAME, Context.MODE_PRIVATE);
        return pref.getInt(key, defaultValue);
    }

    /**
     * A null value passed to putString removes the key, so a later getString returns the default.
     */
    public static void putString(Context context, String key, String value) {
        SharedPreferences pref;
        SharedPreferences.Editor editor;
        pref = context.getSharedPreferences(PREFNAME, Context.MODE_PRIVATE);
        editor = pref.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static String getString(Context context, String key, String defaultValue) {
        SharedPreferences pref;
        pref = context.getSharedPreferences(PREFNAME, Context.MODE_PRIVATE);
        return pref.getString(key, defaultValue);
    }

    /**
     * Removes every key in the file, not just the ones written by one caller.
     */
    public static void clear(Context context) {
        SharedPreferences pref;
        SharedPreferences.Editor editor;
        pref = context.getSharedPreferences(PREFNAME, Context.MODE_PRIVATE);
        editor = pref.edit();
        editor.clear();
        editor.commit();
    }

    public static void putFloat(Context context, String key, float value) {
        SharedPreferences pref;
        SharedPreferences.Editor editor;
        pref = context.getSharedPreferences(PREFNAME, Context.MODE_PRIVATE);
        editor = pref.edit();
        editor.putFloat(key, value);
        editor.commit();
    }

    /**
     * Despite its name, this overload is picked whenever the default is a float, and it reads the
     * value with getFloat; it pairs with putFloat.
     */
    public static float getInt(Context context, String key, float defaultValue) {
        SharedPreferences pref;
        pref = context.getSharedPreferences(PREFNAME, Context.MODE_PRIVATE);
        return pref.getFloat(key, defaultValue);
    }

    public static void putLong(Context context, String key, long value) {
        SharedPreferences pref;
        SharedPreferences.Editor editor;
        pref = context.getSharedPreferences(PREFNAME, Context.MODE_PRIVATE);
        editor = pref.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static long getLong(Context context, String key, long defaultValue) {
        SharedPreferences pref;
        pref = context.getSharedPreferences(PREFNAME, Context.MODE_PRIVATE);
        return pref.getLong(key, defaultValue);
    }

    /**
     * Deleting a key makes the get methods fall back to their default argument again.
     */
    public static void remove(Context context, String key) {
        SharedPreferences pref;
        SharedPreferences.Editor editor;
        pref = context.getSharedPreferences(PREFNAME, Context.MODE_PRIVATE);
        editor = pref.edit();
        editor.remove(key);
        editor.commit();
    }

}
