/*
 * Loads every tblVocabulary row for one word text, in hiddenRank order, as VWord entries plus a
 * bookmark flag, and writes that flag back. load builds its column list from
 * getLocaleWordColumnName, which picks a translation column from the device language. It caches
 * that column in static fields until the language changes. Bookmarks live in tblBookmark of the
 * database attached as user. setFavorite stores a timestamp or 0 there and then asks BackupManager
 * for a backup pass.
 */
package com.ralvivex.skesl.apps.vocabulary.model;

import android.app.backup.BackupManager;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralvivex.skesl.env.DBHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * DO NOT FORGET TO RUN ON BACKGROUND THREAD!
 * 
 * This class represents the entries of a single vocabulary word presented to a user on one screen,
 * ordered by hidden rank. isFavorite tells whether the word is bookmarked.
 */
public class VLesson {
	
	private static String localCode = null;
	private static String localeWordColumnName = null;
	
	public String 			wordText; 	 		// key
	public List<VWord> 		wordList;
	public boolean 			isFavorite; 
	
	public static VLesson load(SQLiteDatabase db, String key) {
		List<VWord> wordList = new ArrayList<VWord>();
		
		String selectCols = "wordText, rank, section, level, part, audioPath, meaning, " + 
				" usage1, example1, usage2, example2, usage3, example3, usage4, example4, usage5, example5, usage6, example6, " + 
				getLocaleWordColumnName() + " wordTextLocale";
		String query = "SELECT " + selectCols + "  FROM tblVocabulary  WHERE wordText=?  ORDER BY hiddenRank ASC";
		Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(key)});
		if (cursor.moveToFirst()) {
			do {
				wordList.add(VWord.newInstance(cursor));
			} while (cursor.moveToNext());
		}
		cursor.close();

		query = "SELECT bookmarkTimeStamp FROM user.tblBookmark WHERE wordText=? ";
		cursor = db.rawQuery(query, new String[]{String.valueOf(key)});
		// A word counts as bookmarked only when a row exists and its timestamp is above 0, since
		// unbookmarking stores 0 instead of deleting the row.
		boolean isFavorite = cursor.moveToFirst() && cursor.getLong(cursor.getColumnIndex("bookmarkTimeStamp")) > 0;
		cursor.close();
		return new VLesson(key, wordList, isFavorite);
	}
	
	/**
	 * Get the column name on database for users' desired language.
	 * If there is no words related to the language, it will give null string.
	 * 
	 * @return the column name
	 */
	private static String getLocaleWordColumnName() {
		final String lang = Locale.getDefault().getLanguage();
		// The cache holds only while the default locale's language matches the one it was built
		// for; a change reruns the lookup.
		if (localCode != null && localCode.equals(lang) && localeWordColumnName != null) {
			return localeWordColumnName;
		}
		localCode = lang;
		
		if ("fr".equals(lang)) {
			localeWordColumnName = "wordFR";
		} else if ("ko".equals(lang)) {
			localeWordColumnName = "wordKO";
		} else if ("ar".equals(lang)) {
			localeWordColumnName = "wordAR";
		} else if ("bn".equals(lang)) {
			localeWordColumnName = "wordBN";
		} else if ("hi".equals(lang)) {
			localeWordColumnName = "wordHI";
		} else if ("ta".equals(lang)) {
			localeWordColumnName = "wordTA";
		} else if ("zh".equals(lang)) {
			localeWordColumnName = "wordCN";
		} else if ("de".equals(lang)) {
			localeWordColumnName = "wordDE";
		} else if ("iw".equals(lang)) {
			localeWordColumnName = "wordIL";
		} else if ("he".equals(lang)) {
			localeWordColumnName = "wordIL";
		} else if ("in".equals(lang)) {
			localeWordColumnName = "wordID";
		} else if ("id".equals(lang)) {
			localeWordColumnName = "wordID";
		} else if ("it".equals(lang)) {
			localeWordColumnName = "wordIT";
		} else if ("ja".equals(lang)) {
			localeWordColumnName = "wordJA";
		} else if ("pl".equals(lang)) {
			localeWordColumnName = "wordPL";
		} else if ("pt".equals(lang)) {
			localeWordColumnName = "wordPT";
		} else if ("ru".equals(lang)) {
			localeWordColumnName = "wordRU";
		} else if ("es".equals(lang)) {
			localeWordColumnName = "wordES";
		} else if ("th".equals(lang)) {
			localeWordColumnName = "wordTH";
		} else if ("tr".equals(lang)) {
			localeWordColumnName = "wordTR";
		} else if ("vi".equals(lang)) {
			localeWordColumnName = "wordVI";
		} else {
			// This is spliced into the SQL as the literal NULL, not as a column name.
			localeWordColumnName = "NULL";	// Fallback to English
		}
		return localeWordColumnName;
	}

    public VLesson(String key, List<VWord> wordList, boolean isFavorite) {
        this.wordText = key;
        this.wordList = wordList;
        this.isFavorite = isFavorite;
    }

    public void setFavorite(Context context, boolean isFavorite) {
        this.isFavorite = isFavorite;

        SQLiteDatabase db = DBHelper.getInstance(context).getWritableDatabase();
        String query = "INSERT OR REPLACE INTO user.tblBookmark"
                + " (wordText, bookmarkTimeStamp) " + " values " + "(?, ?); ";
        // Passing true stores the current time in milliseconds and passing false stores 0, which
        // load reads as not bookmarked.
        db.execSQL(query, new Object[]{String.valueOf(wordText),
                isFavorite ? System.currentTimeMillis() : 0L});

        final BackupManager bm = new BackupManager(context.getApplicationContext());
        bm.dataChanged();
    }
}
