package com.ralvivex.skesl.apps.beginner.ui.custom;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.ralvivex.skesl.R;

/**
 * An answer chip of Quiz 1, dragged into a sentence's blank.
 */
public class QuizOptionView extends TextView {

    public QuizOptionView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setBackgroundResource(R.drawable.bquiz_option_bg);
        setTypeface(FontCache.getTypefaceNotoSans_Bold(context));
    }
}
