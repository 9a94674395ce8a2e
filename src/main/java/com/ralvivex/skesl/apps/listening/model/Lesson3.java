/*
 * Models one "ld3" lesson whose answer is judged by an LSolver built from the row's sentence. The
 * static load queries the ld3 table and builds each row through newInstance, which fills the
 * fields, loads the score and saved states, and creates the solver. It then stores the row count
 * in shared preferences. canCheck and checkAnswer both defer to the solver, and checkAnswer
 * records CORRECT or INCORRECT on the lesson.
 */
package com.ralvivex.skesl.apps.listening.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralvivex.skesl.expansion.AssetsHelper;
import com.ralvivex.skesl.util.SharedPref;

import java.util.ArrayList;

public class Lesson3 extends Lesson {
    /**
     * Serves as the table name in load, the asset image folder, the "count_" preference key suffix
     * and the value of getPrefix.
     */
    private static final String prefix = "ld3";
    private String number;
    private String author;
    private String image;
    private String audio;

    /**
     * Stays null until loadSolver runs; canCheck and checkAnswer call it without a null test, so
     * loadSolver must come first, as newInstance does.
     */
    private LSolver solver;

    public Lesson3(){

    }

    @Override
    public String getTitle() {
        // Uses the raw number, unlike getNumber, so number "12" and author "Ann" give "#12: Ann".
        return "#" + number + ": " + author;
    }

    @Override
    public String getImageUrl(){
        return AssetsHelper.getAssetFileUri(null, "lessonimages/" + prefix + "/" + image).toString();
    }

    @Override
    public String getDescription() {
        // The solver's text is shown only once the lesson is completed; before that, or with no
        // solver, the description is empty.
        if (solver == null || ! isCompleted()) return "";
        return solver.toString();
    }

    public String getNumber() {
        return number.trim();
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getAuthor() {
        return author;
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

    public void setAudio(String audio){
        this.audio = audio;
    }

    public LSolver loadSolver(String fullSentence, boolean shuffleSelector) {
        // Each call replaces the previous solver, dropping whatever was selected in it;
        // newInstance passes false for the shuffle flag.
        solver = new LSolver(fullSentence, shuffleSelector);
        return solver;
    }

    public LSolver getSolver(){
        return solver;
    }

    public boolean canCheck(){
        // Both the solver and the base lesson must allow a check.
        return getSolver().canCheck() && super.canCheck();
    }

    public boolean checkAnswer(Context context){
        if (getSolver().checkAnswer()){
            // take a Score for user.
            getScore().take(context);
            // The score is taken before the state changes, and only when the solver reports a
            // correct answer.
            setState(CORRECT);
            return true;
        }
        setState(INCORRECT);
        return false;
    }

    @Override
    public String getPrefix() {
        return prefix;
    }

    @Override
    public String getSectionTitle() {
        return "Beginner III";
    }

    public static Lesson3 newInstance(Context context, Cursor cursor){
        Lesson3 lesson = new Lesson3();
        lesson.setNumber(cursor.getString( cursor.getColumnIndex("Number") ));
        lesson.setAuthor(cursor.getString( cursor.getColumnIndex("Author") ));
        String fullsentence = cursor.getString( cursor.getColumnIndex("Sentence") );
        lesson.setImage(cursor.getString( cursor.getColumnIndex("Image") ));
        lesson.setAudio(cursor.getString( cursor.getColumnIndex("Audio") ));
        // loadScore receives the three point columns, and load(context) is called on the object it
        // returns.
        lesson.loadScore( cursor.getString(cursor.getColumnIndex("point1")), cursor.getString(cursor.getColumnIndex("point2")), cursor.getString(cursor.getColumnIndex("point3")) ).load(context);
        // The solver is created before loadStates, so getDescription and the checks have it once
        // the lesson is returned.
        lesson.loadSolver(fullsentence, false);
        lesson.loadStates(context);
        return lesson;
    }

    public static ArrayList<Lesson> load(Context context, SQLiteDatabase db) {
        ArrayList<Lesson> lessons = new ArrayList<>();

        String query = "SELECT Number, Author, Sentence, Image, Audio, point1, point2, point3 FROM " + prefix + " ";
        Cursor cursor = db.rawQuery(query, null);
        // With an empty table moveToFirst is false, so the list stays empty and a count of 0 is
        // stored.
        if (cursor.moveToFirst()) {
            do {
                lessons.add(Lesson3.newInstance(context, cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        // The stored count is the number of rows actually turned into lessons.
        SharedPref.putInt(context, "count_" + prefix, lessons.size());
        return lessons;
    }
}
