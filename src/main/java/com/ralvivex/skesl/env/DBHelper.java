/*
 * Serves lesson, quiz, category and user-list queries from a prebuilt SQLite database that is
 * copied over the database file from a bundled asset. One process-wide instance is built, and its
 * constructor opens the database so that onCreate or onUpgrade can only raise flags. After that
 * connection is closed, it copies the asset and stamps the schema version. Every open attaches a
 * separate user database for bookmarks and file names, and the close override counts opens so the
 * helper only really closes when the count returns to zero. Lesson queries split rows into three
 * lesson-number ranges chosen by a mode argument.
 */
package com.ralvivex.skesl.env;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.Html;
import android.util.Log;

import com.ralvivex.skesl.apps.conversation.data.model.CLessonDataObject;
import com.ralvivex.skesl.apps.conversation.data.model.CQuizDataObject;
import com.ralvivex.skesl.expansion.AssetsHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DBHelper extends SQLiteOpenHelper {
    public static final String CTBL_Lesson = "CLessons";

    public static final String FLD_LESSON_NO = "No";
    public static final String FLD_CATEGORY = "Category";
    public static final String FLD_SUB_CATEGORY = "SubCategory";
    public static final String CTBL_QUIZ = "CQuizZ";
    public static final String FLD_QUIZ_NO = "No";

    protected static final String TAG = "SQLiteDatabaseAdapter";

    /**
     * Written into the copied file as its user_version, so raising this number makes the next open
     * call onUpgrade and copy the asset again.
     */
    private static final int DATABASE_VERSION = 18;
    private static final String DATABASE_NAME = "data.sqlite";

    private static final String DATABASE_ASSET_FILE = "beginner.jpg";

    /**
     * Assigned in the constructor only after the first open; copyDatabase and setDatabaseVersion
     * both read it, so neither may run before that assignment.
     */
    private static File DATABASE_FILE;

    public final static String muser_dataBASE_NAME = "user.sqlite";

    /**
     * Created lazily on the first call; getInstance passes the application context so the helper
     * does not keep a reference to the caller's own context.
     */
    private static DBHelper mInstance = null;
    /**
     * Holds the last mode passed to getCategories; the lesson queries use their own mode argument
     * instead.
     */
    public int mode;

    public static final DBHelper getInstance(Context ctx) {
        if(mInstance == null) {
            mInstance = new DBHelper(ctx.getApplicationContext());
        }
        return mInstance;
    }

    private Context mContext;
    /**
     * Raised by onCreate or onUpgrade during the constructor's open and cleared at the end of
     * copyDatabase.
     */
    private boolean mInvalidDatabaseFile = false;
    private boolean mIsUpgraded = false;
    /**
     * Incremented in onOpen and decremented in close, so the underlying helper closes only when
     * every open has been matched.
     */
    private int mOpenConnections = 0;

    private DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;

        mode=0;

        SQLiteDatabase checkDB = null;

        try {
            // Opening here triggers onCreate for a missing file or onUpgrade for an older
            // user_version; both only set flags, so no copy runs while this connection is open.
            checkDB = this.getReadableDatabase();
            if (checkDB != null)
                checkDB.close();

            DATABASE_FILE = context.getDatabasePath(DATABASE_NAME);

            if (mInvalidDatabaseFile) {
                copyDatabase();
            }

            // On an upgrade both flags are set, so the asset is copied above and then copied again
            // through doUpgrade.
            if (mIsUpgraded) {
                doUpgrade();
            }
        } catch (SQLiteException e) {
            // the database could not be opened; leave it untouched
        } finally {
            if (checkDB != null && checkDB.isOpen())
                checkDB.close();
        }
    }

    /**
     * The framework has just created an empty database, and the file is only marked to be replaced
     * from the asset.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        mInvalidDatabaseFile = true;
    }

    /**
     * Any version change is handled by replacing the whole file rather than by migrating its
     * schema.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        mInvalidDatabaseFile = true;
        mIsUpgraded = true;
    }

    private void doUpgrade() {
        copyDatabase();
    }
    @Override
    public synchronized void onOpen(SQLiteDatabase db) {
        super.onOpen(db);

        mOpenConnections++;

        // Each open attaches user.sqlite under the schema name user, and SQLite creates that file
        // if it is absent. Because this data lives in a separate file, replacing the main database
        // from the asset leaves bookmarks in place.
        db.execSQL("ATTACH DATABASE '" + mContext.getDatabasePath(muser_dataBASE_NAME).getAbsolutePath() + "' AS user;");

        // IF NOT EXISTS makes these statements harmless on every repeated open.
        db.execSQL("CREATE TABLE IF NOT EXISTS user.tblBookmark ( wordText TEXT PRIMARY KEY, bookmarkTimeStamp INTEGER ); ");
        db.execSQL("CREATE TABLE IF NOT EXISTS user.tblFileName ( No INTEGER PRIMARY KEY, Book TEXT,  Path TEXT,  FileName TEXT ); ");

        if (!db.isReadOnly()) {
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }

    @Override
    public synchronized void close() {
        // With two opens and one close the count is 1, so the database stays open until the second
        // close.
        mOpenConnections--;

        if (mOpenConnections == 0) {
            super.close();
        }
    }

    /**
     * Streams the asset into DATABASE_FILE in 1024-byte chunks, overwriting whatever file is
     * already there.
     */
    private void copyDatabase() {

        InputStream inputStream = null;
        OutputStream outputStream = null;
        boolean copied = false;

        try {
            inputStream = AssetsHelper.getAssetFileStream(mContext, DATABASE_ASSET_FILE);

            outputStream = new FileOutputStream(DATABASE_FILE);

            byte[] bytes = new byte[1024];

            int length;
            while ((length = inputStream.read(bytes)) != -1) {
                outputStream.write(bytes, 0, length);
            }
            copied = true;

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null)
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            if (outputStream != null)
                try {
                    outputStream.close();
                } catch (IOException e) {
                }
        }

        // Stamps the version only after a complete copy. A failed copy removes the file so the
        // next open creates it again. The flag below is cleared in either case.
        if (copied) {
            setDatabaseVersion();
        } else {
            DATABASE_FILE.delete();
        }

        mInvalidDatabaseFile = false;
    }

    /**
     * Opens the copied file directly, outside the helper, and sets user_version to
     * DATABASE_VERSION so the framework's next open sees the current version and does not call
     * onUpgrade. An SQLiteException is swallowed.
     */
    private void setDatabaseVersion() {
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(DATABASE_FILE.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
            db.execSQL("PRAGMA user_version = " + DATABASE_VERSION);
        } catch (SQLiteException e) {
        } finally {
            if (db != null && db.isOpen())
                db.close();
        }
    }

    /**
     * Fills tblDetail.ContentHead with a plain-text preview of each row's Content, all inside one
     * transaction.
     */
    private static void migrateContentHead(SQLiteDatabase db) {
        try {
            db.beginTransaction();

            String sql = "SELECT ID, Content FROM tblDetail ";

            Cursor cPPP = db.rawQuery(sql, null);

            if (cPPP.moveToFirst()) {
                do {
                    int id = cPPP.getInt(cPPP.getColumnIndex("ID"));
                    String content = cPPP.getString(cPPP.getColumnIndex("Content"));

                    // Headings are stripped before HTML conversion so titles stay out of the
                    // preview; the greedy .* spans from the first opening tag to the last closing
                    // tag on a line.
                    content = content.replaceAll("<[hH][12]>.*</[hH][12]>", "");
                    content = Html.fromHtml(content).toString();

                    content = content.replaceAll("<!--.*//-->", "");
                    content = content.replaceAll("\n\n", "\n")
                            .trim();

                    // A 300-character text becomes its first 250 characters plus "...", 253 in
                    // all, while text of exactly 250 characters is left unchanged.
                    if (content.length() > 250) {
                        content = content.substring(0, 250) + "...";
                    }

                    //UPDATE
                    ContentValues cv = new ContentValues();
                    cv.put("ContentHead", content);

                    db.update("tblDetail", cv, "ID=?", new String[]{"" + id});
                    Log.v(TAG, "UPDATE TABLE tblDetail SET ContentHead='" + content.replace("'","''") + "' WHERE ID=" + id );
                } while (cPPP.moveToNext());
            }
            cPPP.close();

            // The commit is reached only if the loop finishes; an exception skips it, and
            // endTransaction rolls back every update.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns one map per album_data row, reading columns by position 1 and 2, so the table's
     * column order matters.
     */
    public ArrayList<HashMap<String, String>> getAllAlbum() {
        ArrayList<HashMap<String, String>> userList = new ArrayList<HashMap<String, String>>();
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "select * from album_data";
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("album_id", cursor.getString(1));
                map.put("album_info", cursor.getString(2));


                userList.add(map);
            } while (cursor.moveToNext());
        }

        db.close();
        cursor.close();
        return userList;
    }


    public CQuizDataObject getQuizByNo(int  no) {

        CQuizDataObject tm = null;

        SQLiteDatabase db = this.getReadableDatabase();

        // no is an int, so concatenation yields a plain numeric literal. The method returns null
        // when no row matches.
        String selectQuery = "SELECT * FROM " + QuizTableName() + " WHERE No = " + no;

        Cursor cursor = db.rawQuery(selectQuery, null);

        // keeps the last matching row
        if (cursor.moveToFirst()) {
            do
                tm = new CQuizDataObject(cursor);
            while (cursor.moveToNext());
        }

        cursor.close();

        return tm;

    }

    /**
     * Returns every lesson row as an array, which is empty when the table has no rows.
     */
    public CLessonDataObject[] getLessonData() {
        List<CLessonDataObject> dataObjects = new ArrayList<CLessonDataObject>();

        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT * FROM " + LessonTableName();

        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do
                dataObjects.add(new CLessonDataObject(cursor));
            while (cursor.moveToNext());
        }

        cursor.close();

        return dataObjects.toArray(new CLessonDataObject[dataObjects
                .size()]);
    }

    /**
     * Mode 1 selects lessons 221 to 500, mode 2 selects lessons above 500, and any other mode,
     * including 0, selects lessons up to 220. For example, lesson 220 appears only with mode 0 and
     * lesson 500 only with mode 1. The category is bound as a parameter.
     */
    public ArrayList<CLessonDataObject> getDataByCategory(String category,int mode) {
        ArrayList<CLessonDataObject> dataObjects = new ArrayList<CLessonDataObject>();
        SQLiteDatabase db = this.getReadableDatabase();
        String rangeOfRow="";
        if (mode==1) {
            rangeOfRow+="No > 220 AND No <= 500";
        } else if (mode==2) {
            rangeOfRow+="No > 500";
        }else{
            rangeOfRow+="No <= 220";
        }

        String selectQuery = "SELECT * FROM " + LessonTableName()+" WHERE "+rangeOfRow+" AND Category = ?";

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(category)});

        if (cursor.moveToFirst()) {
            do
                dataObjects.add(new CLessonDataObject(cursor));
            while (cursor.moveToNext());
        }

        cursor.close();
        return dataObjects;
    }

    /**
     * COUNT(*) returns exactly one row, so the loop reads it once; an empty table gives 0.
     */
    public int getAllLessonsCount() {
        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT COUNT(*) FROM " + LessonTableName();

        Cursor cursor = db.rawQuery(selectQuery, null);
        int result=0;
        if (cursor.moveToFirst()) {
            do
                result=cursor.getInt(0);
            while (cursor.moveToNext());
        }

        cursor.close();

        return result;
    }
    public ArrayList<CLessonDataObject> getAllLessons() {
        ArrayList<CLessonDataObject> dataObjects = new ArrayList<CLessonDataObject>();
        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT * FROM " + LessonTableName();

        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do{
                dataObjects.add(new CLessonDataObject(cursor));
            }
            while (cursor.moveToNext());
        }

        cursor.close();
        return dataObjects;
    }
    public int getCategoryCount() {
        SQLiteDatabase db = this.getReadableDatabase();

        // Returns the number of distinct categories. The result is 0 when the table is empty.
        String selectQuery = "SELECT COUNT(DISTINCT "+FLD_CATEGORY+") FROM " + LessonTableName();

        Cursor cursor = db.rawQuery(selectQuery, null);
        int result=0;
        if (cursor.moveToFirst()) {
            do
                result=cursor.getInt(0);
            while (cursor.moveToNext());
        }

        cursor.close();

        return result;
    }

    /**
     * Returns one entry per category in the mode's range. Since No is not aggregated, ordering
     * follows whichever No value SQLite reports for each group.
     */
    public ArrayList<String> getCategories(int mode) {
        this.mode=mode;
        ArrayList<String> dataObjects = new ArrayList<String>();
        SQLiteDatabase db = this.getReadableDatabase();

        String rangeOfRow="";
        if (mode==1) {
            rangeOfRow+="No > 220 AND No <= 500";
        } else if (mode==2) {
            rangeOfRow+="No > 500";
        }else{
            rangeOfRow+="No <= 220";
        }
        String selectQuery = "SELECT "+FLD_CATEGORY+","+FLD_LESSON_NO+" FROM " + LessonTableName()+" WHERE "+rangeOfRow+" GROUP BY "+FLD_CATEGORY+" ORDER BY "+FLD_LESSON_NO;

        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do{
                dataObjects.add(cursor.getString(0));
            }
            while (cursor.moveToNext());
        }

        cursor.close();
        return dataObjects;
    }
    /**
     * Applies the same mode ranges and category filter and returns one entry per subcategory,
     * ordered by the No value reported for each group.
     */
    public ArrayList<String> getSubCategories(String category,int mode) {
        ArrayList<String> dataObjects = new ArrayList<String>();
        SQLiteDatabase db = this.getReadableDatabase();

        String rangeOfRow="";
        if (mode==1) {
            rangeOfRow+="No > 220 AND No <= 500";
        } else if (mode==2) {
            rangeOfRow+="No > 500";
        }else{
            rangeOfRow+="No <= 220";
        }
        String selectQuery = "SELECT "+FLD_SUB_CATEGORY+" FROM " + LessonTableName()+" WHERE "+rangeOfRow+" AND Category = ? GROUP BY "+FLD_SUB_CATEGORY+" ORDER BY "+FLD_LESSON_NO;

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(category)});

        if (cursor.moveToFirst()) {
            do{
                dataObjects.add(cursor.getString(0));
            }
            while (cursor.moveToNext());
        }

        cursor.close();
        return dataObjects;
    }
    /**
     * Returns null when no lesson has this number.
     */
    public CLessonDataObject getLessonByNo(int  no) {

        CLessonDataObject tm = null;

        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT * FROM " + LessonTableName() + " WHERE No = " + no;

        Cursor cursor = db.rawQuery(selectQuery, null);

        // keeps the last matching row
        if (cursor.moveToFirst()) {
            do
                tm = new CLessonDataObject(cursor);
            while (cursor.moveToNext());
        }

        cursor.close();

        return tm;

    }


    /**
     * Builds one map per user_data row from columns 1 to 17 read by position, skipping column 0,
     * under fixed key names.
     */
    public ArrayList<HashMap<String, String>> getAllPersons() {
        ArrayList<HashMap<String, String>> userList = new ArrayList<HashMap<String, String>>();
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "select * from user_data";
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("unique", cursor.getString(1));
                map.put("album_number", cursor.getString(2));
                map.put("track_number", cursor.getString(3));
                map.put("first", cursor.getString(4));
                map.put("second", cursor.getString(5));
                map.put("gender", cursor.getString(6));
                map.put("audio_slow_type", cursor.getString(7));
                map.put("audio_normal", cursor.getString(8));
                map.put("normal_time", cursor.getString(9));
                map.put("audio_slow", cursor.getString(10));
                map.put("slow_time", cursor.getString(11));
                map.put("audio_veryslow", cursor.getString(12));
                map.put("very_slowtime", cursor.getString(13));
                map.put("album", cursor.getString(14));
                map.put("track", cursor.getString(15));
                map.put("dialogue", cursor.getString(16));
                map.put("images", cursor.getString(17));
                userList.add(map);
            } while (cursor.moveToNext());
        }

        db.close();
        cursor.close();
        return userList;
    }

    /**
     * Every lesson and quiz query takes its table name from these two methods.
     */
    private String LessonTableName(){return CTBL_Lesson;}
    private String QuizTableName(){return CTBL_QUIZ;}
}
