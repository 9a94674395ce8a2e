/*
 * Wraps DBHelper's singleton so callers get conversation lessons, categories and subcategories as
 * arrays rather than lists, and picks the category image paths for a mode. Every database call
 * takes the Context and the mode and passes both through unchanged. Only getCategoryAssetNames
 * decides on the mode itself.
 */
package com.ralvivex.skesl.apps.conversation.data.manager;

import android.content.Context;

import com.ralvivex.skesl.apps.conversation.data.model.CLessonDataObject;
import com.ralvivex.skesl.env.DBHelper;

import java.util.List;

/**
 * Static access to the conversation lessons in the content database. Mode picks the No range as
 * DBHelper does: 1 Beginner, 2 Business, any other value Regular.
 */
public class CLessonManager {

    /**
     * Category images, index-aligned with getCategories for the same mode.
     */
    private static final String[] BEGINNER_ASSETS = {
            "conversation/category/beginner_1.png", "conversation/category/beginner_2.png"};
    /**
     * Same layout as BEGINNER_ASSETS: one image path per category, in getCategories order.
     */
    private static final String[] BUSINESS_ASSETS = {
            "conversation/category/business_1.png", "conversation/category/business_2.png"};
    private static final String[] REGULAR_ASSETS = {
            "conversation/category/regular_1.png", "conversation/category/regular_2.png"};

    /**
     * No mode is passed, so this holds the lessons of every mode; COfflineModeFragment walks it to
     * delete all downloaded files.
     */
    public static List<CLessonDataObject> getAllLessons(Context context) {
        return DBHelper.getInstance(context).getAllLessons();
    }

    public static String[] getCategories(Context context, int mode) {
        List<String> list = DBHelper.getInstance(context).getCategories(mode);
        // A presized array is filled and returned, so an empty category list gives a zero-length
        // array.
        return list.toArray(new String[list.size()]);
    }

    /**
     * Returns the shared static arrays themselves, so callers must not write into them. Mode 0 or
     * 3 both fall through to the regular images.
     */
    public static String[] getCategoryAssetNames(int mode) {
        if (mode == 1) {
            return BEGINNER_ASSETS;
        } else if (mode == 2) {
            return BUSINESS_ASSETS;
        }
        return REGULAR_ASSETS;
    }

    public static String[] getSubCategories(Context context, String category, int mode) {
        List<String> list = DBHelper.getInstance(context).getSubCategories(category, mode);
        // Same list-to-array step as getCategories; no rows give a zero-length array.
        return list.toArray(new String[list.size()]);
    }

    public static CLessonDataObject[] getDataByCategory(Context context, String category, int mode) {
        List<CLessonDataObject> list = DBHelper.getInstance(context).getDataByCategory(category, mode);
        // The array keeps DBHelper's row order, and CLessonListFragment shows rows in that order.
        return list.toArray(new CLessonDataObject[list.size()]);
    }
}
