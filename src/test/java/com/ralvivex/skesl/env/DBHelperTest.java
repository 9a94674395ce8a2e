/*
 * Checks that getting the first DBHelper for a context leaves a non-empty data.sqlite in the app's
 * database folder and that lessons can be read from it. It also checks that a user database is
 * reachable under the schema name user, with an empty bookmark table and a user.sqlite file on
 * disk.
 */
package com.ralvivex.skesl.env;

import android.content.Context;
import android.database.Cursor;

import org.robolectric.RuntimeEnvironment;

import com.ralvivex.skesl.ContentTest;
import com.ralvivex.skesl.apps.conversation.data.model.CLessonDataObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    @Test
    public void copiesTheBuiltContentDatabaseAndReadsFromIt() throws Exception {
        // Runs before getInstance, so the helper is built on a freshly reset content database.
        ContentTest.resetContentDatabase();
        Context context = RuntimeEnvironment.getApplication();
        DBHelper helper = DBHelper.getInstance(context);

        assertTrue(context.getDatabasePath("data.sqlite").length() > 0);
        CLessonDataObject lesson = helper.getLessonByNo(1);
        assertNotNull(lesson);
        assertEquals(1, lesson.no);

        // The user. prefix reaches the attached user database; a count of 0 shows a new user
        // database starts with no bookmarks.
        Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM user.tblBookmark", null);
        cursor.moveToFirst();
        assertEquals(0, cursor.getInt(0));
        cursor.close();
        assertTrue(new File(context.getDatabasePath("user.sqlite").getPath()).exists());
    }
}
