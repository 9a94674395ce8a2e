/*
 * Holds one quiz row copied from a Cursor's current position by column name.
 */
package com.ralvivex.skesl.apps.conversation.data.model;

import android.database.Cursor;

/**
 * One CQuizZ row: a lesson's quiz question.
 */
public class CQuizDataObject {

    public int no;
    public String question;
    public String answer;

    /**
     * The cursor must sit on a row with No, Question and Answer columns.
     */
    public CQuizDataObject(Cursor cursor) {
        no = cursor.getInt(cursor.getColumnIndex("No"));
        question = cursor.getString(cursor.getColumnIndex("Question"));
        answer = cursor.getString(cursor.getColumnIndex("Answer"));
    }
}
