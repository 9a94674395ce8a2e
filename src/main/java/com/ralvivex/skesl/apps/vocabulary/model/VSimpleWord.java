/*
 * Loads rank, word text and meaning from tblVocabulary for quizzes, either from one section up to
 * a level or from earlier sections for review, always in hiddenRank order.
 */
package com.ralvivex.skesl.apps.vocabulary.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class VSimpleWord {

	public int 		rank;
	public String 	wordText;
	public String 	meaning;

	public static List<VSimpleWord> loadList(SQLiteDatabase db, int maxSection, int maxLevel, int allowedGap) {
		
		String query = null;
		// With allowedGap above 0, only rows whose rank exceeds hiddenRank by less than the gap
		// are kept; gap 50 keeps rank 120 with hiddenRank 80. A gap of 0 or less drops that
		// filter.
		if (allowedGap > 0) {
			query = "SELECT rank, wordText, meaning "
					+ "FROM tblVocabulary "
					+ " WHERE section=" + maxSection
					+ " AND level<=" + maxLevel
					+ " AND rank-hiddenRank<" + allowedGap
					+ " ORDER BY hiddenRank ASC";
		} else {
			query = "SELECT rank, wordText, meaning "
					+ "FROM tblVocabulary "
					+ " WHERE section=" + maxSection
					+ " AND level<=" + maxLevel
					+ " ORDER BY hiddenRank ASC";
		}
		Cursor cursor = db.rawQuery(query, null);
		List<VSimpleWord> wordList = new ArrayList<VSimpleWord>();
		// An empty result gives an empty list, not null.
		if (cursor.moveToFirst()) {
			do {
				wordList.add(VSimpleWord.newInstance(cursor));
			} while (cursor.moveToNext());
		}
		cursor.close();
		
		return wordList;
	}
	
	/**
	 * Words from sections before the given section, in hiddenRank order. allowedGap > 0 also keeps
	 * only rows up to level with rank - hiddenRank below it; 0 or less applies neither filter.
	 */
	public static List<VSimpleWord> loadReviewList(SQLiteDatabase db, int section, int level, int allowedGap) {
		String query = null;
		if (allowedGap <= 0) {
			query = "SELECT rank, wordText, meaning "
					+ "FROM tblVocabulary "
					+ " WHERE section<" + section
					+ " ORDER BY hiddenRank ASC";
		} else {
			query = "SELECT rank, wordText, meaning "
					+ "FROM tblVocabulary "
					+ " WHERE section<" + section
					+ " AND level<=" + level
					+ " AND rank-hiddenRank<" + allowedGap
					+ " ORDER BY hiddenRank ASC";
		}
		Cursor cursor = db.rawQuery(query, null);
		List<VSimpleWord> wordList = new ArrayList<VSimpleWord>();
		if (cursor.moveToFirst()) {
			do {
				wordList.add(VSimpleWord.newInstance(cursor));
			} while (cursor.moveToNext());
		}
		cursor.close();

		return wordList;
	}
	
	public static VSimpleWord newInstance(Cursor cursor) {
		VSimpleWord word = new VSimpleWord();
		// Columns are found by name, so any query that selects rank, wordText and meaning works,
		// whatever the column order or extra columns.
		word.rank 			= cursor.getInt(	cursor.getColumnIndex("rank"));
		word.wordText 		= cursor.getString(	cursor.getColumnIndex("wordText"));
		word.meaning 		= cursor.getString(	cursor.getColumnIndex("meaning"));
		return word;
	}
}
