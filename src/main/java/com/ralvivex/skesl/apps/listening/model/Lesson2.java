/*
 * Multiple-choice lesson built from one database row, with a picture, a "|"-separated option list,
 * the correct answer and three point values for an LScore. selectAnswer keeps the learner's pick,
 * and canCheck adds a non-blank pick to the base rules. checkAnswer compares the pick with the
 * answer, ignoring case and outer spaces. A correct pick lets the score take its points and sets
 * CORRECT. A wrong pick sets INCORRECT and clears the selection, while a blank pick only clears
 * it. load builds one lesson per row and stores the count under "count_ld2".
 */
package com.ralvivex.skesl.apps.listening.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.ralvivex.skesl.expansion.AssetsHelper;
import com.ralvivex.skesl.util.SharedPref;

import java.util.ArrayList;
import java.util.Arrays;

public class Lesson2 extends Lesson {

	private static final String prefix = "ld2";
    private String number, title, image, answer, picture, audio;
    private ArrayList<String> options;
    /**
     * Starts empty, so canCheck stays false until selectAnswer is called with text.
     */
    private String selected_answer = "";

	public Lesson2() {
		super();
	}

	@Override
	public String getPrefix() {
		return prefix;
	}

	@Override
	public String getTitle() {
		// Uses the raw number, unlike getNumber, which trims it.
		return "#" + number + ": " + title;
	}

	@Override
	public String getSectionTitle() {
		return "Beginner II";
	}

	@Override
	public String getDescription() {
		return "";
	}

	@Override
	public String getImageUrl() {
		String str = "lessonimages/"
                + prefix + "/" + image;
		Uri uri = AssetsHelper.getAssetFileUri(null, str);
	    return uri.toString();
	}

	@Override
	public String getNumber() {
		return this.number.trim();
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPicture() {
		return picture;
	}

    public String getPictureUrl() {
        String str = "lessonimages/"
                + prefix + "/" + picture;
        Uri uri = AssetsHelper.getAssetFileUri(null, str);
        return uri.toString();
    }

	public void setPicture(String picture) {
		this.picture = picture;
	}

    public ArrayList<String> getOptions() {
        return options;
    }

    public void setOptions(String options) {
        // split takes a regex, so the pipe is escaped to split on a literal "|". Example:
        // "A.cat|B.dog" becomes ["A.cat", "B.dog"].
        String[] arr = options.split("\\|");
        this.options = new ArrayList<>(Arrays.asList(arr));
    }

    public String getOptionContent(String option) {
        // Only labels of at most one character after trimming are looked up; anything longer
        // returns "".
        if (option.trim().length() > 1) return "";
        String border = "";

        for (String opt : this.options) {
            // The untrimmed label is matched as a prefix. An empty label matches the first option,
            // since every string starts with "".
            if (opt.startsWith(option)) {
                // Skips the one-character label and one separator character, so "B.dog" gives
                // "dog". An option shorter than two characters would throw
                // StringIndexOutOfBoundsException.
                border = opt.substring(2);
                break;
            }
        }
        // Returns "" when no option starts with the label.
        return border;
    }

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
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

	@Override
	public boolean canCheck() {
		return super.canCheck() &&
                this.selected_answer != null &&
                !this.selected_answer.trim().equals("");
	}

	public void selectAnswer(String answer) {
		this.selected_answer = answer;
	}

	public String getSelected_answer() {
		// A null selection reads as empty, and the result is trimmed.
		if (selected_answer == null) return "";
        return this.selected_answer.trim();
	}

	public boolean checkAnswer(Context context) {
        // A blank or null pick returns false without touching the state or the score, and
        // normalises the pick to "".
        if (selected_answer == null || selected_answer.trim().equals("")) {
            selectAnswer("");
            return false;
        }

		// Example: a pick of "Cat " matches an answer of "cat".
		if (this.selected_answer.trim().toLowerCase().equals(getAnswer().trim().toLowerCase())) {
            // take resets the repeat count to 0, so canCheck then fails until another repeat.
            this.getScore().take(context);
			setState(CORRECT);
			return true;
		} else {
            setState(INCORRECT);
            // Clearing the pick forces a fresh selection before the next check.
            selectAnswer("");
			return false;
		}
	}

    public static Lesson2 newInstance(Context context, Cursor cursor) {
        Lesson2 lesson = new Lesson2();

        lesson.setNumber(cursor.getString(cursor.getColumnIndex("Number")));
        lesson.setTitle(cursor.getString(cursor.getColumnIndex("Title")));
        lesson.setPicture(cursor.getString(cursor.getColumnIndex("Picture")));
        lesson.setOptions(cursor.getString(cursor.getColumnIndex("Options")));
        lesson.setAnswer(cursor.getString(cursor.getColumnIndex("Answer")));
        lesson.setImage(cursor.getString(cursor.getColumnIndex("Image")));
        lesson.setAudio(cursor.getString(cursor.getColumnIndex("Audio")));

        // The point strings follow LScore's parsing, so unparsable values leave that point at 0.
        LScore score = lesson.loadScore(cursor.getString(cursor.getColumnIndex("point1")), cursor.getString(cursor.getColumnIndex("point2")), cursor.getString(cursor.getColumnIndex("point3")));
        score.load(context);

        // Runs last, reading the bookmark by the trimmed number and setting the state to NOTHING.
        lesson.loadStates(context);

        return lesson;
    }

    public static ArrayList<Lesson> load(Context context, SQLiteDatabase db) {
        ArrayList<Lesson> items = new ArrayList<>();

        Cursor c = db.rawQuery("SELECT Number, Title, " +
                "Picture, Options, Answer, Image, Audio, point1, point2, point3 FROM " + prefix + " ", null);

        // An empty table gives an empty list and writes a count of 0.
        if (c.moveToFirst()) {
            do {
                items.add(Lesson2.newInstance(context, c));
            } while (c.moveToNext());
        }
        c.close();

        // Overwritten on every load with the number of rows just read.
        SharedPref.putInt(context, "count_" + prefix, items.size());

        return items;
    }
}
