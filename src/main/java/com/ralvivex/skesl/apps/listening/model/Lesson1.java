/*
 * Fill-in-the-blank lesson built from one database row. The sentence, blank positions and
 * comma-separated words feed an LSolver, and the three point columns feed an LScore. load queries
 * the table named by the prefix, builds one lesson per row through newInstance, closes the cursor
 * and stores the row count under "count_ld1". checkAnswer compares the solver's composed words
 * with the sentence. It then records CORRECT and lets the score take its points, or records
 * INCORRECT.
 */
package com.ralvivex.skesl.apps.listening.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.ralvivex.skesl.expansion.AssetsHelper;
import com.ralvivex.skesl.util.SharedPref;

import java.util.ArrayList;

public class Lesson1 extends Lesson {

	private static final String prefix = "ld1";
	private String number, author,  image, audio;
	private LSolver solver;

	public Lesson1() {
		super();
	}

	@Override
	public String getPrefix() {
		return prefix;
	}

	@Override
	public String getTitle() {
		return "#" + getNumber() + ": " + getAuthor();
	}

	@Override
	public String getSectionTitle() {
		return "Beginner I";
	}

	@Override
	public String getDescription() {
		// The full sentence is shown only once a positive score exists, so the answer stays hidden
		// until the lesson is solved.
		if (this.solver != null && score.taken()) {
			return this.solver.toString();
		}
		return "";
	}

	@Override
	public String getImageUrl() {
		String str = "lessonimages/"
                + prefix + "/" + this.image;
		// Resolves the asset path "lessonimages/ld1/" plus the image name.
		Uri uri = AssetsHelper.getAssetFileUri(null, str);
	    return uri.toString();
	}

	@Override
	public String getNumber() {
		// Trimmed so that stray spaces in the column don't change SharedPref keys or the first and
		// last lesson checks.
		return this.number.trim();
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getAuthor() {
		return this.author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getAudio() {
		return audio;
	}

	public void setAudio(String audio) {
		this.audio = audio;
	}

	public LSolver loadSolver(String sentence, String blanks, String words, boolean noPad) {
		this.solver = new LSolver(sentence, blanks, words, noPad);
		return this.solver;
	}

	public LSolver getSolver() {
		return this.solver;
	}

	public boolean canCheck() {
		// Also requires that every blank in the solver holds a non-blank word.
		return super.canCheck() && this.getSolver().canCheck();
	}

	public boolean checkAnswer(Context context) {
		if (this.getSolver().checkAnswer()) {
			setState(CORRECT);
			// take resets the repeat count to 0, so the base canCheck fails until another repeat.
			this.getScore().take(context);
			return true;
		} else {
			setState(INCORRECT);
			return false;
		}
	}

	public static Lesson1 newInstance(Context context, Cursor cursor) {
		Lesson1 lesson = new Lesson1();

		lesson.setNumber(cursor.getString(cursor.getColumnIndex("Number")));
		lesson.setAuthor(cursor.getString(cursor.getColumnIndex("Author")));

		String sentence = cursor.getString(cursor.getColumnIndex("Sentence"));
		String words = cursor.getString(cursor.getColumnIndex("Words"));

		lesson.setImage(cursor.getString(cursor.getColumnIndex("Image")));
		lesson.setAudio(cursor.getString(cursor.getColumnIndex("Audio")));

		String point1 = cursor.getString(cursor.getColumnIndex("point1"));
		String point2 = cursor.getString(cursor.getColumnIndex("point2"));
		String point3 = cursor.getString(cursor.getColumnIndex("point3"));

		String blanks = cursor.getString(cursor.getColumnIndex("Blanks"));

		LScore score = lesson.loadScore(point1, point2, point3);
		score.load(context);

		// noPad false pads each blank with spaces up to the longest blank word.
		lesson.loadSolver(sentence, blanks, words, false);

		lesson.loadStates(context);

		return lesson;
	}

	public static ArrayList<Lesson> load(Context context, SQLiteDatabase db) {
		ArrayList<Lesson> items = new ArrayList<>();

		Cursor c = db.rawQuery("SELECT Number, Author, Sentence, Words, Image, Audio, point1, point2, point3, Blanks FROM "
				+ prefix + " ", null);

		// An empty table gives an empty list and writes a count of 0.
		if (c.moveToFirst()) {
			do {
				items.add(Lesson1.newInstance(context, c));
			} while (c.moveToNext());
		}
		c.close();

        SharedPref.putInt(context, "count_" + prefix, items.size());

		return items;
	}
}
