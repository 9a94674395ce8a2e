/*
 * Turns one tblVocabulary cursor row into a word with its rank, placement, meaning, up to six
 * usage-example pairs and an optional translated word text, reading every column by name.
 */
package com.ralvivex.skesl.apps.vocabulary.model;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents an instance of a word and corresponding information of the word.
 */
public class VWord {
	
	public String 				wordText; 	// key
	public int 					rank;
	public int 					section;
	public int 					level;
	public String 				part;
	public String 				audioPath;
	public String 				meaning;
	public List<Usage> 			usageList;
	public String 				wordTextLocale;

	public static class Usage {
		public String usage;
		public String exampleHtml;
		
		public Usage(String u, String e) {
			this.usage = u;
			this.exampleHtml = e;
		}
	}
	
	public static VWord newInstance(Cursor cursor) {
		VWord word = new VWord();
		word.wordText 			= cursor.getString(	cursor.getColumnIndex("wordText"));
		word.rank 				= cursor.getInt(	cursor.getColumnIndex("rank"));
		word.section 			= cursor.getInt(	cursor.getColumnIndex("section"));
		word.level 				= cursor.getInt(	cursor.getColumnIndex("level"));
		word.part	 			= cursor.getString(	cursor.getColumnIndex("part"));
		word.audioPath 			= cursor.getString(	cursor.getColumnIndex("audioPath"));
		word.meaning			= cursor.getString(	cursor.getColumnIndex("meaning"));
		
		ArrayList<Usage> usageList = new ArrayList<Usage>();
		String[] usages = new String[]{"usage1", "usage2", "usage3", "usage4", "usage5", "usage6"};
		String[] examples = new String[]{"example1", "example2", "example3", "example4", "example5", "example6"};

		for (int i = 0; i < usages.length; i++) {
			String usage = cursor.getString(cursor.getColumnIndex(usages[i]));
			String example = cursor.getString(cursor.getColumnIndex(examples[i]));
			// Reading stops at the first pair with a null or empty usage or example, so if pair 3
			// is empty, pairs 4 to 6 are dropped even when filled.
			if (!addUsage(usageList, usage, example)) break;
		}
		word.usageList = usageList;

		// The cursor must include a wordTextLocale column, as VLesson's query aliases one; a SQL
		// NULL there, such as from the English fallback, leaves the field null.
		int localeIndex = cursor.getColumnIndex("wordTextLocale");
		if (cursor.isNull(localeIndex)) {
			word.wordTextLocale = null;
		} else {
			word.wordTextLocale = cursor.getString(localeIndex);
		}
		return word;
	}
	
	private static boolean addUsage(ArrayList<Usage> list, String usage, String example) {
		if (usage == null || usage.length() == 0 || example == null || example.length() == 0) {
			return false;
		}
		
		list.add(new Usage(usage, example));
		return true;
	}
}
