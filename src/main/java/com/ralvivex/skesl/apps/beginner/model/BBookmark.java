/*
 * Pairs a lesson with an integer type code and turns that code into a display label and a drawable
 * resource. The title and image getters return an empty string when no lesson is set, so callers
 * can use them without null checks.
 */
package com.ralvivex.skesl.apps.beginner.model;

import android.content.Context;

import com.ralvivex.skesl.R;

public class BBookmark {
    protected static final String TAG = "BBookmark";

    private BLesson lesson;
    private int type;

    public BBookmark(BLesson lesson, int type) {
        this.lesson = lesson;
        this.type = type;
    }

    public BLesson getLesson() {
        return lesson;
    }

    public int getType() {
        return type;
    }

    /**
     * Type codes map to labels: 16 and 32 are the two study sessions, 48 is the quiz, 64 is the
     * final check and 80 is start lesson; any other code yields a single space.
     */
    public String getString() {
        if (type == 16)
            return "Study session 1/2";
        else if (type == 32)
            return "Study session 2/2";
        else if (type == 48)
            return "Quiz";
        else if (type == 64)
            return "Final Check";
        else if (type == 80)
            return "Start Lesson";
        else
            return " ";
    }

    /**
     * Uses the same codes as getString except 80, which, like any unknown code, falls back to the
     * placeholder circle image.
     */
    public int getTypeImageResId() {
        if (type == 16)
            return R.drawable.ic_bookmark_study_session1;
        else if (type == 32)
            return R.drawable.ic_bookmark_study_session2;
        else if (type == 48)
            return R.drawable.ic_bookmark_quiz;
        else if (type == 64)
            return R.drawable.ic_bookmark_final_check;
        else
            return R.drawable.placeholder_circle_image;

    }


    public String getTitle() {
        if (lesson == null)
            return "";
        return lesson.getTitle();
    }

    /**
     * Resolves the lesson's main image name through the lesson itself, passing the context on.
     */
    public String getMainImageUri(Context context) {
        if (lesson == null)
            return "";
        return lesson.getImageUri(context, lesson.getMainImage());
    }
}
