/*
 * Loads vocabulary word summaries from the SQLite database and turns cursor rows into summary
 * objects. Each list loader runs a query, builds one object per row through newInstance, and folds
 * consecutive rows with the same wordText into one object whose partList collects every row's
 * part. The merge works only because each query's ORDER BY puts a word's rows next to each other.
 * The single-word loaders find the neighbour of a given word, by rank within its section or by
 * bookmark timestamp, and return null when there is none. The bookmark queries read tblBookmark
 * from the schema named user, so the database passed in must have that schema attached.
 */
package com.ralvivex.skesl.apps.vocabulary.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * compareTo compares this word's text with a string, ignoring case; compare uses only its two
 * arguments and compares them case-sensitively.
 */
public class VWordSummary implements Comparable<String>, Comparator<String> {

    public String wordText;
    /**
     * Position of the word within its section; loadPrevious and loadNext look for rank minus one
     * and rank plus one.
     */
    public int rank;
    /**
     * Holds one part per merged row, in query order; part() returns the first entry.
     */
    public List<String> partList;
    public int section;
    public int level;
    /**
     * Computed in SQL as rank minus headRank.
     */
    public int indexInLevel;
    public static List<VWordSummary> loadList(final SQLiteDatabase db) {
        // Sorting by lower(wordText) keeps a word's rows together for the merge. Words that differ
        // only in case sort side by side but stay separate entries, because the merge compares
        // with equals.
        final String query = "SELECT wordText, rank, part, section, level, rank-headRank indexInLevel FROM tblVocabulary "
                + " ORDER BY lower(wordText) ASC";
        Cursor cursor = db.rawQuery(query, null);

        VWordSummary prev = null;
        VWordSummary cur;
        List<VWordSummary> list = new ArrayList<>();
        if (cursor.moveToFirst() ) {
            do {
                cur = VWordSummary.newInstance(cursor);
                // Rows ("run", verb) then ("run", noun) give one summary with partList [verb,
                // noun]. Setting cur back to prev keeps prev on the merged object, so a third
                // "run" row is folded in too.
                if (prev != null && prev.wordText.equals(cur.wordText)) {
                    prev.partList.add(cur.part());
                    cur = prev;
                } else {
                    list.add(cur);
                }
                prev = cur;
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    public static List<VWordSummary> loadList(final SQLiteDatabase db, int section) {
        // section is an int, so concatenating it cannot add anything but digits to the SQL. Rows
        // come in hiddenRank order, and only adjacent rows with the same text are merged.
        final String query = "SELECT wordText, rank, part, section, level, rank-headRank indexInLevel FROM tblVocabulary "
                + " WHERE section=" + section
                + " ORDER BY hiddenRank ASC";
        Cursor cursor = db.rawQuery(query, null);

        VWordSummary prev = null;
        VWordSummary cur;
        List<VWordSummary> list = new ArrayList<>();
        if (cursor.moveToFirst() ) {
            do {
                cur = VWordSummary.newInstance(cursor);
                if (prev != null && prev.wordText.equals(cur.wordText)) {
                    prev.partList.add(cur.part());
                    cur = prev;
                } else {
                    list.add(cur);
                }
                prev = cur;
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    public static VWordSummary loadPrevious(final SQLiteDatabase db, final String word) {
        // The subquery C finds the given word's rank and section, and the outer query picks the
        // row one rank lower in that section. A word at rank 10 in section 3 returns the rank 9
        // row of section 3. The result is null if the word is first in its section or not in the
        // table.
        String query = "SELECT W.wordText wordText, W.rank rank, W.part part, W.section section, W.level level, W.rank-W.headRank indexInLevel " +
                " FROM tblVocabulary W, " +
                "      (SELECT rank, section FROM tblVocabulary WHERE wordText=?) C " +
                " WHERE W.rank=C.rank-1 AND W.section=C.section " +
                " LIMIT 1";
        Cursor cursor = db.rawQuery(query, new String[]{word});

        VWordSummary summary = null;
        if (cursor.moveToFirst() ) {
            summary = VWordSummary.newInstance(cursor);
        }
        cursor.close();
        return summary;
    }

    public static VWordSummary loadNext(final SQLiteDatabase db, final String word) {
        // Mirrors loadPrevious with rank plus one: rank 10 in section 3 returns the rank 11 row of
        // section 3, or null at the end of the section.
        String query = "SELECT W.wordText wordText, W.rank rank, W.part part, W.section section, W.level level, W.rank-W.headRank indexInLevel " +
                " FROM tblVocabulary W, " +
                "      (SELECT rank, section FROM tblVocabulary WHERE wordText=?) C " +
                " WHERE W.rank=C.rank+1 AND W.section=C.section " +
                " LIMIT 1";
        Cursor cursor = db.rawQuery(query, new String[]{word});

        VWordSummary summary = null;
        if (cursor.moveToFirst() ) {
            summary = VWordSummary.newInstance(cursor);
        }
        cursor.close();
        return summary;
    }

    public static List<VWordSummary> loadBookmarkList(final SQLiteDatabase db) {
        // Only bookmarks with a timestamp above zero are listed, newest first. hiddenRank breaks
        // ties, so rows of the same word that share a timestamp stay adjacent for the merge.
        final String query = "SELECT W.wordText, W.rank, W.part, W.section, W.level, W.rank-W.headRank indexInLevel" +
                " FROM tblVocabulary W, user.tblBookmark U " +
                " WHERE U.bookmarkTimeStamp>0 AND W.wordText=U.wordText " +
                " ORDER BY U.bookmarkTimeStamp DESC, hiddenRank ASC";
        Cursor cursor = db.rawQuery(query, null);
        VWordSummary prev = null;
        VWordSummary cur;
        List<VWordSummary> list = new ArrayList<>();
        if (cursor.moveToFirst() ) {
            do {
                cur = VWordSummary.newInstance(cursor);
                if (prev != null && prev.wordText.equals(cur.wordText)) {
                    prev.partList.add(cur.part());
                    cur = prev;
                } else {
                    list.add(cur);
                }
                prev = cur;
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    public static VWordSummary loadPreviousBookmark(final SQLiteDatabase db, final String word) {
        // "Previous" follows the newest-first list order: it is the bookmark with the smallest
        // timestamp still greater than the given word's. With timestamps A=300, B=200 and C=100,
        // the previous of B is A. The word is bound twice, once for the subquery and once to
        // exclude itself.
        String query = "SELECT W.wordText wordText, W.rank rank, W.part part, W.section section, W.level level, W.rank-W.headRank indexInLevel " +
                " FROM tblVocabulary W, user.tblBookmark U, " +
                "      (SELECT bookmarkTimeStamp FROM user.tblBookmark WHERE wordText=?) C " +
                " WHERE U.bookmarkTimeStamp>0 AND W.wordText=U.wordText " +
                "       AND U.bookmarkTimeStamp>C.bookmarkTimeStamp AND W.wordText!=? " +
                " ORDER BY U.bookmarkTimeStamp ASC, hiddenRank DESC LIMIT 1";
        Cursor cursor = db.rawQuery(query, new String[]{word, word});

        VWordSummary summary = null;
        if (cursor.moveToFirst() ) {
            summary = VWordSummary.newInstance(cursor);
        }
        cursor.close();
        return summary;
    }

    public static VWordSummary loadNextBookmark(final SQLiteDatabase db, final String word) {
        // Takes the largest timestamp still smaller than the given word's: with A=300, B=200 and
        // C=100, the next of B is C, and the next of C is null.
        String query = "SELECT W.wordText wordText, W.rank rank, W.part part, W.section section, W.level level, W.rank-W.headRank indexInLevel " +
                " FROM tblVocabulary W, user.tblBookmark U, " +
                "      (SELECT bookmarkTimeStamp FROM user.tblBookmark WHERE wordText=?) C " +
                " WHERE U.bookmarkTimeStamp>0 AND W.wordText=U.wordText " +
                "       AND U.bookmarkTimeStamp<C.bookmarkTimeStamp AND W.wordText!=? " +
                " ORDER BY U.bookmarkTimeStamp DESC, hiddenRank ASC LIMIT 1";
        Cursor cursor = db.rawQuery(query, new String[]{word, word});

        VWordSummary summary = null;
        if (cursor.moveToFirst() ) {
            summary = VWordSummary.newInstance(cursor);
        }
        cursor.close();
        return summary;
    }
    /**
     * Reads the current row by column name, so every query must produce the columns wordText,
     * rank, part, section, level and indexInLevel. The cursor is not moved.
     */
    public static VWordSummary newInstance(Cursor cursor) {
        VWordSummary summary = new VWordSummary();


        summary.wordText = cursor.getString(cursor.getColumnIndex("wordText"));
        summary.rank = cursor.getInt(cursor.getColumnIndex("rank"));
        summary.partList = new ArrayList<>();
        summary.partList.add(cursor.getString(cursor.getColumnIndex("part")));
        summary.section = cursor.getInt(cursor.getColumnIndex("section"));
        summary.level = cursor.getInt(cursor.getColumnIndex("level"));
        summary.indexInLevel = cursor.getInt(cursor.getColumnIndex("indexInLevel"));

        return summary;
    }

    /**
     * Returns the first collected part, or null when the list is null or empty.
     */
    public String part() {
        if (partList == null || partList.size() == 0)
            return null;
        return partList.get(0);
    }

    /**
     * Wraps each part in parentheses with no separator, so [verb, noun] becomes "(verb)(noun)".
     * Returns null when there are no parts.
     */
    public String partListString() {
        if (partList == null || partList.size() == 0)
            return null;
        StringBuilder builder = new StringBuilder();
        for (String part : partList) {
            builder.append("(");
            builder.append(part);
            builder.append(")");
        }
        return builder.toString();
    }

    /**
     * Compares wordText against the given string, ignoring case like the lower(wordText) order.
     */
    @Override
    public int compareTo(String another) {
        return wordText.compareToIgnoreCase(another);
    }

    /**
     * Ignores this instance entirely. Unlike compareTo, the comparison is case-sensitive.
     */
    @Override
    public int compare(String lhs, String rhs) {
        return lhs.compareTo(rhs);
    }

    /**
     * Returns true for every summary; no field is consulted.
     */
    public boolean isUnlockedByDefault() {
        return true;
    }
}
