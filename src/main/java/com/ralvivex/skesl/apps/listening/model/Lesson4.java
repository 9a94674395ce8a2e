/*
 * Models one "ld4" multiple-choice lesson built from a table row: pipe-separated sentences, one
 * question, pipe-separated lettered options and a letter answer. The user's pick is held in
 * selected_answer through selectAnswer. canCheck needs a non-blank pick. checkAnswer compares the
 * pick with the stored answer ignoring case and surrounding spaces; on a match it takes the score
 * and sets CORRECT, otherwise it sets INCORRECT and clears the pick. The static load builds every
 * row through newInstance and stores the row count in shared preferences.
 */
package com.ralvivex.skesl.apps.listening.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralvivex.skesl.expansion.AssetsHelper;
import com.ralvivex.skesl.util.SharedPref;

import java.util.ArrayList;
import java.util.Arrays;

public class Lesson4 extends Lesson {
    private static final String prefix = "ld4";

    private String number;
    private String title;
    private ArrayList<String> sentences;
    private String question;
    private ArrayList<String> options;
    private String answer;
    private String image;
    private String audio;

    /**
     * Starts empty, so canCheck is false until an option is picked; a wrong check resets it to
     * empty.
     */
    private String selected_answer = "";

    @Override
    public String getTitle() {
        return "#" + number + ": " + title;
    }

    @Override
    public String getImageUrl(){
        return AssetsHelper.getAssetFileUri(null, "lessonimages/" + prefix + "/" + image).toString();
    }

    @Override
    public String getDescription() {
        return "";
    }

    public String getNumber() {
        return number.trim();
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Joins the pieces with newlines, so stored "A|B|C" gives "A\nB\nC". A single piece skips the
     * loop and is returned alone; an empty list would throw at the final get.
     */
    public String getSentences() {
        String sentences = "";
        for(int i = 0; i < this.sentences.size()-1; i++)
            sentences += this.sentences.get(i) + "\n";

        sentences +=  this.sentences.get(this.sentences.size()-1);
        return sentences;
    }

    public void setSentences(String sentences) {
        // split takes a regex, so the pipe must be escaped; String.split also drops trailing empty
        // pieces, so "A|B|" gives two sentences.
        String[] arr = sentences.split("\\|");
        this.sentences = new ArrayList<String>(Arrays.asList(arr));
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public ArrayList<String> getOptions() {
        return options;
    }

    public void setOptions(String options) {
        // Each option is expected to begin with its letter plus one separator character, which
        // getOptionContent relies on.
        String[] arr = options.split("\\|");
        this.options = new ArrayList<String>(Arrays.asList(arr));
    }

    /**
     * Takes a single option letter; anything longer than one character after trimming yields "".
     * The first option that starts with the letter wins, and its first two characters are dropped,
     * so "B.Paris" gives "Paris".
     */
    public String getOptionContent(String option){
        if (option.trim().length() > 1) return "";
        for (String it : options)
            if (it.startsWith(option))
                return it.substring(2);
        return "";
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

    public boolean canCheck(){
        // The base check must pass and a non-blank pick must exist.
        return super.canCheck() && selected_answer != null && !selected_answer.trim().equals("");
    }

    public void setAudio(String audio){
        this.audio = audio;
    }

    public boolean checkAnswer(Context context){
        // A null pick is reset to empty and fails without changing the lesson state.
        if (selected_answer == null) {
            selectAnswer("");
            return false;
        }
        // Trimmed and lower-cased on both sides, so a pick of " b " matches a stored "B".
        if (selected_answer.trim().toLowerCase().equals(getAnswer().trim().toLowerCase())){
            // take a Score for user.
            getScore().take(context);
            setState(CORRECT);
            return true;
        }
        setState(INCORRECT);
        // Clearing the pick makes canCheck false again until the user chooses another option.
        selectAnswer("");

        return false;
    }

    public void selectAnswer(String answer){
        this.selected_answer = answer;
    }

    public String getSelected_answer(){
        // Never returns null, and trims the pick.
        return ((selected_answer == null)?"": selected_answer.trim());
    }

    @Override
    public String getPrefix() {
        return prefix;
    }

    @Override
    public String getSectionTitle() {
        return "Intermediate I";
    }

    public static Lesson4 newInstance(Context context, Cursor cursor){
        Lesson4 lesson = new Lesson4();
        lesson.setNumber(cursor.getString( cursor.getColumnIndex("Number") ));
        lesson.setTitle(cursor.getString( cursor.getColumnIndex("Title") ));
        // The Sentence column is split on pipes by setSentences.
        lesson.setSentences(cursor.getString( cursor.getColumnIndex("Sentence") ));
        lesson.setQuestion(cursor.getString( cursor.getColumnIndex("Question") ));
        lesson.setOptions(cursor.getString( cursor.getColumnIndex("Options") ));
        lesson.setAnswer(cursor.getString( cursor.getColumnIndex("Answer") ));
        lesson.setImage(cursor.getString( cursor.getColumnIndex("Image") ));
        lesson.setAudio(cursor.getString( cursor.getColumnIndex("Audio") ));
        lesson.loadScore( cursor.getString(cursor.getColumnIndex("point1")), cursor.getString(cursor.getColumnIndex("point2")), cursor.getString(cursor.getColumnIndex("point3")) ).load(context);
        lesson.loadStates(context);
        return lesson;
    }

    public static ArrayList<Lesson> load(Context context, SQLiteDatabase db) {
        ArrayList<Lesson> lessons = new ArrayList<>();

        String query = "SELECT Number, Title, Sentence, Question, Options, Answer, Image, Audio, point1, point2, point3 FROM " + prefix + " ";
        Cursor cursor = db.rawQuery(query, null);
        // An empty table leaves the list empty and stores a count of 0.
        if (cursor.moveToFirst()) {
            do {
                lessons.add(Lesson4.newInstance(context, cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        SharedPref.putInt(context, "count_" + prefix, lessons.size());
        return lessons;
    }
}
