/*
 * Models one "ld6" lesson: a sentence with three multiple-choice questions, each with its own
 * pipe-separated options. The answer string holds one letter per question in order.
 * question_position picks the question that getQuestion, getAnswer, getOptionContent and
 * checkAnswer work on, and nextQuestion cycles it 0, 1, 2, 0. question_result stores each
 * question's outcome. The score is taken and CORRECT set only when all three are right, and
 * INCORRECT is set only when all three are wrong, which also resets them. increaseRepeat_count and
 * loadStates clear results so questions can be answered again.
 */
package com.ralvivex.skesl.apps.listening.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralvivex.skesl.expansion.AssetsHelper;
import com.ralvivex.skesl.util.SharedPref;

import java.util.ArrayList;
import java.util.Arrays;

public class Lesson6 extends Lesson {
    private static final String prefix = "ld6";
    private String number;
    private String title;
    private String sentence;
    private String question1;
    private ArrayList<String> option1;

    private String question2;
    private ArrayList<String> option2;

    private String question3;
    private ArrayList<String> option3;

    private String answer;
    private String image;
    private String audio;

    /**
     * Index of the current question, kept within 0..2 by nextQuestion.
     */
    private int question_position = 0;
    /**
     * Outcomes survive nextQuestion, so a question already answered stays locked through
     * canSelectAnswers until its entry is reset to -1.
     */
    private int[] question_result = {-1, -1, -1}; // -1 not selected, 0 incorrect, 1 correct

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

    public String getSentence() {
        return sentence;
    }

    public void setSentence(String sentence) {
        this.sentence = sentence;
    }

    public void setQuestion1(String question1) {
        this.question1 = question1;
    }

    public void setOption1(String options) {
        String[] arr = options.split("\\|");
        this.option1 = new ArrayList<String>(Arrays.asList(arr));
    }

    public String getQuestion(){
        // Any position outside 0..2 gives "".
        if ( question_position == 0 ) return question1;
        else if ( question_position == 1 ) return question2;
        else if ( question_position == 2 ) return question3;

        return "";
    }

    public void setQuestion2(String question2) {
        this.question2 = question2;
    }

    public void setOption2(String options) {
        String[] arr = options.split("\\|");
        this.option2 = new ArrayList<String>(Arrays.asList(arr));
    }

    public void setQuestion3(String question3) {
        this.question3 = question3;
    }

    public void setOption3(String options) {
        String[] arr = options.split("\\|");
        this.option3 = new ArrayList<String>(Arrays.asList(arr));
    }

    /**
     * Picks the letter for the current question, so answer "BAC" gives "A" at position 1. The
     * trimmed answer needs at least three characters, or substring throws.
     */
    public String getAnswer() {
        if (question_position == 0){
            return answer.trim().substring(0, 1);
        }else if (question_position == 1){
            return answer.trim().substring(1, 2);
        }else if (question_position == 2){
            return answer.trim().substring(2, 3);
        }

        // Only a position outside 0..2 reaches this and returns the whole answer.
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    /**
     * Out-of-range positions are ignored, so callers cannot write past the three slots.
     */
    void setResult(int question_position, int result){
        if (question_position < 0 || question_position >= 3) return;
        question_result[ question_position ] = result;
    }

    int getResult(int question_position){
        // Out-of-range positions read as -1, meaning not selected.
        if (question_position < 0 || question_position >= 3) return -1;
        return question_result[ question_position ];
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

    public boolean canSelectAnswers(){
        // Besides the base rule, the current question must still be unanswered.
        return super.canSelectAnswers() && getResult(question_position) == -1;
    }

    public boolean isCorrect(){
        return getResult( question_position ) == 1;
    }

    public boolean isIncorrect(){
        return getResult( question_position ) == 0;
    }

    public boolean isAllCorrect(){
        return ( getResult(0) == 1 && getResult(1) == 1 && getResult(2) == 1 );
    }

    /**
     * Same letter lookup as a single-question lesson, but over the current question's options; a
     * position outside 0..2 leaves the list empty and yields "".
     */
    public String getOptionContent(String option){
        if (option.trim().length() > 1) return "";

        ArrayList<String> options = new ArrayList<>();
        if (question_position == 0){
            options.addAll( this.option1 );
        }else if (question_position == 1){
            options.addAll( this.option2 );
        }else if (question_position == 2){
            options.addAll( this.option3 );
        }
        for (String it : options)
            if (it.startsWith(option))
                return it.substring(2);

        return "";
    }

    /**
     * Checks the selected option against the answer of the current question.
     * @param context
     * @param answer the selected option letter
     * @return true if the option is correct
     */
    public boolean checkAnswer(Context context, String answer){
        if (answer == null)
            return false;

        // Derived the same way as getAnswer, so answer "BAC" at position 2 expects "C"; outside
        // 0..2 the expected value stays "", which no trimmed letter equals.
        String default_answer = "";
        if (question_position == 0){
            default_answer = this.answer.trim().substring(0, 1);
        }else if (question_position == 1){
            default_answer = this.answer.trim().substring(1, 2);
        }else if (question_position == 2){
            default_answer = this.answer.trim().substring(2, 3);
        }

        // Case and surrounding spaces are ignored, so "c" matches "C".
        if ( answer.trim().toLowerCase().equals( default_answer.trim().toLowerCase() ) ){

            // The result is stored before the all-correct test, so the answer that completes the
            // set is counted.
            setResult(question_position, 1); // correct

            // check all results like 1, 1, 1
            if ( getResult(0) == 1 && getResult(1) == 1 && getResult(2) == 1 ){
                // take a Score for user.
                getScore().take(context);
                setState(CORRECT);
            }

            return true;
        }

        setResult(question_position, 0); // incorrect

        // check all results like 0, 0, 0
        if ( getResult(0) == 0 && getResult(1) == 0 && getResult(2) == 0 ){
            setState(INCORRECT);
            setResult(0, -1); setResult(1, -1); setResult(2, -1);
        }

        return false;
    }

    @Override
    public void increaseRepeat_count(){
        // The repeat is counted before results are cleared.
        super.increaseRepeat_count();
        clearQuestionSolutions();
    }

    void clearQuestionSolutions(){
        // With all three correct, every question is reopened. Otherwise only wrong answers are
        // cleared and correct ones stay locked, so {1, 0, -1} becomes {1, -1, -1}.
        if ( getResult(0) == 1 && getResult(1) == 1 && getResult(2) == 1 ){
            setResult(0, -1);
            setResult(1, -1);
            setResult(2, -1);
            return;
        }

        if ( getResult(0) == 0 )
            setResult(0, -1);
        if ( getResult(1) == 0 )
            setResult(1, -1);
        if ( getResult(2) == 0 )
            setResult(2, -1);
    }

    public void nextQuestion(){
        // Wraps from the third question back to the first instead of moving past 2.
        if (question_position >= 2){
            question_position = 0;
            return;
        }
        question_position ++;
    }

    @Override
    public void loadStates(Context context){
        // After the base states load, an all-correct set of results is cleared so every question
        // can be selected again.
        super.loadStates(context);

        if ( getResult(0) == 1 && getResult(1) == 1 && getResult(2) == 1 ) {
            setResult(0, -1);
            setResult(1, -1);
            setResult(2, -1);
        }
    }

    @Override
    public String getPrefix() {
        return prefix;
    }

    @Override
    public String getSectionTitle() {
        return "Advanced";
    }

    public static Lesson6 newInstance(Context context, Cursor cursor){
        Lesson6 lesson = new Lesson6();
        lesson.setNumber(cursor.getString( cursor.getColumnIndex("Number") ));
        lesson.setTitle(cursor.getString( cursor.getColumnIndex("Title") ));
        lesson.setSentence(cursor.getString( cursor.getColumnIndex("Sentence") ));

        lesson.setQuestion1(cursor.getString( cursor.getColumnIndex("Question1") ));
        lesson.setOption1(cursor.getString( cursor.getColumnIndex("Option1") ));
        lesson.setQuestion2(cursor.getString( cursor.getColumnIndex("Question2") ));
        lesson.setOption2(cursor.getString( cursor.getColumnIndex("Option2") ));
        lesson.setQuestion3(cursor.getString( cursor.getColumnIndex("Question3") ));
        lesson.setOption3(cursor.getString( cursor.getColumnIndex("Option3") ));

        // Answer is expected to hold one letter per question in order; getAnswer and checkAnswer
        // slice it by position.
        lesson.setAnswer(cursor.getString( cursor.getColumnIndex("Answer") ));
        lesson.setImage(cursor.getString( cursor.getColumnIndex("Image") ));
        lesson.setAudio(cursor.getString( cursor.getColumnIndex("Audio") ));
        lesson.loadScore( cursor.getString(cursor.getColumnIndex("point1")), cursor.getString(cursor.getColumnIndex("point2")), cursor.getString(cursor.getColumnIndex("point3")) ).load(context);
        // Runs last, after the answer and score are set, so this class's override sees a fully
        // built lesson.
        lesson.loadStates(context);
        return lesson;
    }

    public static ArrayList<Lesson> load(Context context, SQLiteDatabase db) {
        ArrayList<Lesson> lessons = new ArrayList<>();

        String query = "SELECT Number, Title, Sentence, Question1, Option1, Question2, Option2, Question3, Option3, Answer, Image, Audio, point1, point2, point3 FROM " + prefix + " ";
        Cursor cursor = db.rawQuery(query, null);
        // An empty table leaves the list empty and stores a count of 0.
        if (cursor.moveToFirst()) {
            do {
                lessons.add(Lesson6.newInstance(context, cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        SharedPref.putInt(context, "count_" + prefix, lessons.size());
        return lessons;
    }
}
