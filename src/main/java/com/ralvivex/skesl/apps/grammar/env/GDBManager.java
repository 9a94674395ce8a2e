/*
 * Static helpers run SQLite queries on the glevel, glesson, galllesson and gquiz tables and copy
 * each row, column by position, into model objects. Other helpers write scores and bookmarks back
 * with UPDATE statements. Each reader steps through its cursor with moveToFirst and moveToNext and
 * closes the cursor before returning. An empty result gives an empty list, or null from
 * loadOneLesson. Because every query uses SELECT *, the column positions read here depend on each
 * table's column order.
 */
package com.ralvivex.skesl.apps.grammar.env;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralvivex.skesl.apps.grammar.model.GAllLessonItem;
import com.ralvivex.skesl.apps.grammar.model.GLessonItem;
import com.ralvivex.skesl.apps.grammar.model.GLevelItem;
import com.ralvivex.skesl.apps.grammar.model.GQuizItem;

import java.util.ArrayList;
import java.util.List;

public class GDBManager {
    /**
     * Copies every glevel row by column position: 0 level, 1 category, 2 completed, 3 total.
     */
    public static List<GLevelItem> loadLevelList(SQLiteDatabase db){
        Cursor cursor;

        cursor = db.rawQuery(
            "SELECT * FROM glevel", null
        );

        List<GLevelItem> itemList = new ArrayList<>();
        // moveToFirst returns false on an empty result, which is why the do-while loop sits inside
        // this check.
        if (cursor.moveToFirst()) {
            do {
                GLevelItem curItem = new GLevelItem();

                curItem.level = cursor.getInt(0);
                curItem.category = cursor .getString(1);
                curItem.completed = cursor .getInt(2);
                curItem.total = cursor .getInt(3);

                itemList.add(curItem);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return itemList;
    }

    /**
     * Returns the lessons of one level in the order the database yields them. The int level is
     * joined directly into the SQL text.
     */
    public static List<GLessonItem> loadLesson(SQLiteDatabase db, int level){
        Cursor cursor;

        cursor = db.rawQuery(
            "SELECT * FROM glesson WHERE level = " + level, null
        );

        List<GLessonItem> itemList = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                GLessonItem curItem = new GLessonItem();

                // Lesson rows are read by position, columns 0 to 10. Every lesson reader here
                // repeats this mapping, so a change to glesson's column order must be made in all
                // of them.
                curItem.level = cursor.getInt(0);
                curItem.levelorder = cursor.getInt(1);
                curItem.quizid = cursor.getInt(2);
                curItem.pointx = cursor.getFloat(3);
                curItem.cat = cursor .getString(4);
                curItem.title = cursor .getString(5);
                curItem.lessontext = cursor .getString(6);
                curItem.mark = cursor.getFloat(7);
                curItem.bookmark = cursor.getInt(8);
                curItem.ftotal_point = cursor.getFloat(9);
                curItem.fquiz1_point = cursor.getFloat(10);

                itemList.add(curItem);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return itemList;
    }

    /**
     * Looks up a lesson by levelorder and returns the last matching row read, or null when no row
     * matches. If two rows share levelorder 5, the second one read is returned.
     */
    public static GLessonItem loadOneLesson(SQLiteDatabase db, int levelorder){
        Cursor cursor;

        cursor = db.rawQuery(
                "SELECT * FROM glesson WHERE levelorder = " + levelorder, null
        );

        GLessonItem permitItem = null;
        if (cursor.moveToFirst()) {
            do {
                GLessonItem curItem = new GLessonItem();

                curItem.level = cursor.getInt(0);
                curItem.levelorder = cursor.getInt(1);
                curItem.quizid = cursor.getInt(2);
                curItem.pointx = cursor.getFloat(3);
                curItem.cat = cursor .getString(4);
                curItem.title = cursor .getString(5);
                curItem.lessontext = cursor .getString(6);
                curItem.mark = cursor .getFloat(7);
                curItem.bookmark = cursor .getInt(8);
                curItem.ftotal_point = cursor.getFloat(9);
                curItem.fquiz1_point = cursor.getFloat(10);

                // Overwritten on each pass through the loop, so only the final row is kept.
                permitItem = curItem;

            } while (cursor.moveToNext());

        }

        cursor.close();

        return permitItem;

    }

    /**
     * Same query as loadOneLesson, but returns every matching row in a list.
     */
    public static List<GLessonItem> loadLessonByOrder(SQLiteDatabase db, int levelorder){
        Cursor cursor;

        cursor = db.rawQuery(
                "SELECT * FROM glesson WHERE levelorder = " + levelorder, null
        );

        List<GLessonItem> itemList = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                GLessonItem curItem = new GLessonItem();

                curItem.level = cursor.getInt(0);
                curItem.levelorder = cursor.getInt(1);
                curItem.quizid = cursor.getInt(2);
                curItem.pointx = cursor.getFloat(3);
                curItem.cat = cursor .getString(4);
                curItem.title = cursor .getString(5);
                curItem.lessontext = cursor .getString(6);
                curItem.mark = cursor.getFloat(7);
                curItem.bookmark = cursor.getInt(8);
                curItem.ftotal_point = cursor.getFloat(9);
                curItem.fquiz1_point = cursor.getFloat(10);

                itemList.add(curItem);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return itemList;
    }

    /**
     * The category is bound as a parameter. String.valueOf turns a null category into the text
     * "null", which matches only rows whose cat holds that text.
     */
    public static List<GLessonItem> getLessonByCategory(SQLiteDatabase db, String category){
        Cursor cursor;

        cursor = db.rawQuery(
            "SELECT * FROM glesson WHERE cat = ?", new String[] { String.valueOf(category) }
        );

        List<GLessonItem> itemList = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                GLessonItem curItem = new GLessonItem();

                curItem.level = cursor.getInt(0);
                curItem.levelorder = cursor.getInt(1);
                curItem.quizid = cursor.getInt(2);
                curItem.pointx = cursor.getFloat(3);
                curItem.cat = cursor .getString(4);
                curItem.title = cursor .getString(5);
                curItem.lessontext = cursor .getString(6);
                curItem.mark = cursor.getFloat(7);
                curItem.bookmark = cursor.getInt(8);
                curItem.ftotal_point = cursor.getFloat(9);
                curItem.fquiz1_point = cursor.getFloat(10);

                itemList.add(curItem);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return itemList;
    }

    /**
     * Like getLessonByCategory, but keeps only rows whose bookmark equals 1.
     */
    public static List<GLessonItem> getLessonByCategoryBookmark(SQLiteDatabase db, String category){
        Cursor cursor;

        cursor = db.rawQuery(
                "SELECT * FROM glesson WHERE cat = ? AND bookmark = 1", new String[] { String.valueOf(category) }
        );

        List<GLessonItem> itemList = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                GLessonItem curItem = new GLessonItem();

                curItem.level = cursor.getInt(0);
                curItem.levelorder = cursor.getInt(1);
                curItem.quizid = cursor.getInt(2);
                curItem.pointx = cursor.getFloat(3);
                curItem.cat = cursor .getString(4);
                curItem.title = cursor .getString(5);
                curItem.lessontext = cursor .getString(6);
                curItem.mark = cursor.getFloat(7);
                curItem.bookmark = cursor.getInt(8);
                curItem.ftotal_point = cursor.getFloat(9);
                curItem.fquiz1_point = cursor.getFloat(10);

                itemList.add(curItem);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return itemList;
    }

    public static List<GLessonItem> searchLesson(SQLiteDatabase db, String pattern){
        Cursor cursor;

        // Pattern "verb" becomes "%verb%" and is bound to all three placeholders. A % or _ inside
        // the pattern also acts as a wildcard.
        String likeArg = "%" + pattern + "%";
        // A row matches when the pattern occurs in any of the three columns. An empty pattern
        // matches every row with a non-null value in one of them. SQLite's LIKE ignores ASCII case
        // by default.
        cursor = db.rawQuery(
            "SELECT * FROM glesson WHERE cat LIKE ? OR title LIKE ? OR lessontext LIKE ?", new String[] { likeArg, likeArg, likeArg }
        );

        List<GLessonItem> itemList = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                GLessonItem curItem = new GLessonItem();

                curItem.level = cursor.getInt(0);
                curItem.levelorder = cursor.getInt(1);
                curItem.quizid = cursor.getInt(2);
                curItem.pointx = cursor.getFloat(3);
                curItem.cat = cursor .getString(4);
                curItem.title = cursor .getString(5);
                curItem.lessontext = cursor .getString(6);
                curItem.mark = cursor.getFloat(7);
                curItem.bookmark = cursor.getInt(8);
                curItem.ftotal_point = cursor.getFloat(9);
                curItem.fquiz1_point = cursor.getFloat(10);

                itemList.add(curItem);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return itemList;
    }

    /**
     * Builds one item per galllesson row. Column 0 names the category, column 2 is read as text,
     * and column 1 is not read.
     */
    public static List<GAllLessonItem> loadAllCategory(SQLiteDatabase db) {
        Cursor cursor;

        cursor = db.rawQuery(
            "SELECT * FROM galllesson", null
        );

        List<GAllLessonItem> itemList = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                GAllLessonItem curItem = new GAllLessonItem();
                curItem.cat = cursor.getString(0);
                // The lesson count comes from a separate glesson query, which runs once for each
                // category row.
                curItem.lessonnum = getLessonNumByCategory(db, curItem.cat);
                curItem.mark = cursor.getString(2);

                itemList.add(curItem);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return itemList;
    }

    /**
     * Counts matching lessons by stepping through the cursor one row at a time; returns 0 when the
     * category has none.
     */
    public static int getLessonNumByCategory(SQLiteDatabase db, String category) {
        int CategoryTotal = 0;

        Cursor cursor;
        cursor = db.rawQuery(
            "SELECT * FROM glesson WHERE cat = ?", new String[] { String.valueOf(category) }
        );

        if (cursor.moveToFirst()) {
            do {
                CategoryTotal++;
            } while (cursor.moveToNext());
        }

        cursor.close();

        return CategoryTotal;
    }

    /**
     * Loads every gquiz row whose lessonid equals quizid, in database order.
     */
    public static List<GQuizItem> loadQuiz(SQLiteDatabase db, int quizid) {
        Cursor cursor;

        cursor = db.rawQuery(
            "SELECT * FROM gquiz WHERE lessonid = " + quizid, null
        );

        List<GQuizItem> quizItemList = new ArrayList<>();

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                GQuizItem item = new GQuizItem();
                // Column 0 is not copied. Columns 1 to 13 fill the number, then type, instruction,
                // quiz, choice and answer for each of the two parts, then both marks.
                item.quiznumber = cursor.getInt(1);
                item.quiztype1 = cursor.getInt(2);
                item.instruction1 = cursor.getString(3);
                item.quiz1 = cursor.getString(4);
                item.choice1 = cursor.getString(5);
                item.answer1 = cursor.getString(6);
                item.quiztype2 = cursor.getInt(7);
                item.instruction2 = cursor.getString(8);
                item.quiz2 = cursor.getString(9);
                item.choice2 = cursor.getString(10);
                item.answer2 = cursor.getString(11);
                item.mark1 = cursor.getFloat(12);
                item.mark2 = cursor.getFloat(13);

                quizItemList.add(item);
            }
            while (cursor.moveToNext());
        }

        cursor.close();

        return quizItemList;
    }

    /**
     * A quiztype of 0 writes mark1 and any other value writes mark2. For quiztype 1, lessonid 3,
     * number 2 and score 0.5, the statement is UPDATE gquiz SET mark2 = 0.5 WHERE lessonid = "3"
     * AND number = "2".
     */
    public static void updateQuizScore(SQLiteDatabase db, int quiztype, int lessonid, int number, float scoreval) {
        if(quiztype == 0) {
            db.execSQL("UPDATE gquiz SET mark1 = " + scoreval + " WHERE lessonid = \"" + lessonid + "\" AND number = \"" + number + "\"");
        }
        else {
            db.execSQL("UPDATE gquiz SET mark2 = " + scoreval + " WHERE lessonid = \"" + lessonid + "\" AND number = \"" + number + "\"");
        }
    }

    /**
     * Sets mark on every lesson row with the given levelorder.
     */
    public static void updateLessonScore(SQLiteDatabase db, int levelorder, float scoreval) {
        db.execSQL("UPDATE glesson SET mark = " + scoreval + " WHERE levelorder = \"" + levelorder + "\"");
    }

    /**
     * The lessonid argument is matched against the levelorder column, and both scores are written
     * in one statement.
     */
    public static void updateLessonTotalScore(SQLiteDatabase db, int lessonid, float totalscore, float quiz1score) {
        db.execSQL("UPDATE glesson SET total_point = " + totalscore + ", quiz1_point = " + quiz1score + " WHERE levelorder = \"" + lessonid + "\"");
    }

    /**
     * Writes the bookmark flag; getLessonByCategoryBookmark later selects rows where it equals 1.
     */
    public static void updateBookmarkl(SQLiteDatabase db, int levelorder, int bookmark) {
        db.execSQL("UPDATE glesson SET bookmark = \"" + bookmark + "\" WHERE levelorder = \"" + levelorder + "\"");
    }
}
