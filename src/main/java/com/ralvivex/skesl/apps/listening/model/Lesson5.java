/*
 * Models one "ld5" dictation lesson in which the user types the sentence heard. setSentence splits
 * the stored sentence into reference words with LSolver.extractWordsOnly. checkAnswer splits the
 * typed text the same way and compares the two lists position by position, ignoring case. A full
 * match takes the score and sets CORRECT; a mismatch or too few typed words sets INCORRECT. The
 * static load builds every row through newInstance and stores the row count in shared preferences.
 */
package com.ralvivex.skesl.apps.listening.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ralvivex.skesl.expansion.AssetsHelper;
import com.ralvivex.skesl.util.SharedPref;

import java.util.ArrayList;

public class Lesson5 extends Lesson {
    private static final String TAG = "Lesson5";
    private static final String prefix = "ld5";
    private String number;
    private String title;
    private String sentence;
    private String image;
    private String audio;

    /**
     * Starts empty, so canCheck is false until the user types something non-blank.
     */
    private String typedSentence = "";
    /**
     * The reference word list. It is rebuilt from scratch by each setSentence call and compared in
     * order by checkAnswer.
     */
    private ArrayList<String> wordsOfSentence = new ArrayList<>();

    public Lesson5(){}

    @Override
    public String getTitle() {
        return "#" + number + ": " + title;
    }

    @Override
    public String getImageUrl(){
        return AssetsHelper.getAssetFileUri(null, "lessonimages/"  + prefix + "/" + image).toString();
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

    public void setTypedSentence(String typedSentence){
        this.typedSentence = typedSentence;
    }

    public String getTypedSentence(){
        return this.typedSentence;
    }

    public boolean canCheck(){
        return super.canCheck() && typedSentence != null && !typedSentence.trim().equals("");
    }

    public String getSentence() {
        return sentence;
    }

    public void setSentence(String sentence) {
        this.sentence = sentence;

        // The sentence is split on single spaces, and each piece goes through extractWordsOnly,
        // which may yield any number of words; those words are appended in order.
        String[] arr = sentence.split(" ");
        // Clearing first keeps a second setSentence call from appending to the old words.
        wordsOfSentence.clear();
        for (int i=0; i<arr.length; i ++){
            ArrayList<String> words = LSolver.extractWordsOnly(arr[i]);
            wordsOfSentence.addAll(words);
        }
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getAudio(){
        return audio;
    }

    public void setAudio(String audio){
        this.audio = audio;
    }

    public boolean checkAnswer(Context context){
        String typedSentence = getTypedSentence();

        // A null typed text fails without changing the lesson state.
        if (typedSentence == null)
            return false;

        // Trimming first stops leading or trailing spaces from adding pieces at the ends; inner
        // runs of spaces still produce empty pieces for extractWordsOnly.
        String[] typedArr = typedSentence.trim().split(" ");
        ArrayList<String> typedWords = new ArrayList<>();
        for (int i=0; i<typedArr.length; i ++){
            ArrayList<String> words = LSolver.extractWordsOnly(typedArr[i]);
            typedWords.addAll( words );
        }

        try{
            for (int i=0; i < wordsOfSentence.size(); i ++){
                if ( ! wordsOfSentence.get(i).trim().toLowerCase().equals( typedWords.get(i).trim().toLowerCase() ) ){
                    setState(INCORRECT);
                    return false;
                }
            }
        }catch (IndexOutOfBoundsException e){
            // The exception branch covers typed text with fewer words than the sentence; a null
            // message is replaced by a fixed text.
            Log.e(TAG,
                    (e.getMessage() == null)?
                            "Strange, composed's index is different from completed's one.":
                            e.getLocalizedMessage()
            );
            setState(INCORRECT);
            return false;
        }

        // take a Score for user.
        getScore().take(context);
        // Reached only when every reference word matched; the score is taken just before.
        setState(CORRECT);
        return true;
    }

    @Override
    public String getPrefix() {
        return prefix;
    }

    @Override
    public String getSectionTitle() {
        return "Intermediate II";
    }

    public static Lesson5 newInstance(Context context, Cursor cursor){
        Lesson5 lesson = new Lesson5();
        lesson.setNumber(cursor.getString( cursor.getColumnIndex("Number") ));
        lesson.setTitle(cursor.getString( cursor.getColumnIndex("Title") ));
        // setSentence must run here because it also builds the word list that checkAnswer compares
        // against.
        lesson.setSentence(cursor.getString( cursor.getColumnIndex("Sentence") ));
        lesson.setImage(cursor.getString( cursor.getColumnIndex("Image") ));
        lesson.setAudio(cursor.getString( cursor.getColumnIndex("Audio") ));
        lesson.loadScore( cursor.getString(cursor.getColumnIndex("point1")), cursor.getString(cursor.getColumnIndex("point2")), cursor.getString(cursor.getColumnIndex("point3")) ).load(context);
        lesson.loadStates(context);
        return lesson;
    }

    public static ArrayList<Lesson> load(Context context, SQLiteDatabase db) {
        ArrayList<Lesson> lessons = new ArrayList<>();

        String query = "SELECT Number, Title, Sentence, Image, Audio, point1, point2, point3 FROM " + prefix + " ";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                lessons.add(Lesson5.newInstance(context, cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        SharedPref.putInt(context, "count_" + prefix, lessons.size());
        return lessons;
    }
}
