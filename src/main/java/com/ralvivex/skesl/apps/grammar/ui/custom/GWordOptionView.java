/*
 * A TextView styled as a centered, single-line word chip with a fixed background and padding.
 */
package com.ralvivex.skesl.apps.grammar.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.ralvivex.skesl.R;

/**
 * Draggable word chip.
 */
public class GWordOptionView extends TextView {
    public GWordOptionView(Context context) {
        // Chips built in code get the same styling as chips inflated from XML.
        this(context, null);
    }

    public GWordOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.drawable.word_option_chip);
        int pad = (int) getResources().getDimension(R.dimen._10dp);
        // Vertical padding is half the horizontal, by integer division: a 20px dimen gives 20 left
        // and right and 10 top and bottom.
        setPadding(pad, pad / 2, pad, pad / 2);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
    }
}
