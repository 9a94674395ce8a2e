/*
 * Shows one blank of a quiz sentence, inflated from quiz_sentence_item: a word label and an edit
 * field, with the field hidden at first. setStatus maps a status code to the container's
 * background and the label's colour. setTextSize keeps the label and the field at the same size.
 */
package com.ralvivex.skesl.apps.beginner.ui.custom;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvivex.skesl.R;

public class QuizItemView extends RelativeLayout {

    private RelativeLayout rlContainer;

    // 0: nothing, 1: normal, 2: correct, 3: incorrect, 4: available
    int status = 0;
    public static final int STATUS_NOTHING = 0, STATUS_NORMAL = 1, STATUS_CORRECT = 2, STATUS_INCORRECT = 3, STATUS_AVAILABLE = 4;
    public QuizEditText etItem;
    int bgColor = 0;
    int fgColor = Color.parseColor("#ffffff");
    private TextView tvItem;

    public QuizItemView(Context context)
    {
        super(context);
        init();
    }

    public QuizItemView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    private void init()
    {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Attaches the inflated layout to this view, so the findViewById calls below resolve
        // inside it.
        inflater.inflate(R.layout.quiz_sentence_item, this,     true);

        tvItem = (TextView)findViewById(R.id.tv_item);
        etItem = (QuizEditText)findViewById(R.id.et_item);
        rlContainer = (RelativeLayout)findViewById(R.id.rl_item_container);
        etItem.setVisibility(View.INVISIBLE);
    }

    public void setStatus(int status)
    {
        this.status = status;

        if(status == STATUS_NORMAL)
        {
            fgColor = Color.WHITE;
            rlContainer.setBackgroundResource(R.drawable.ic_quiz_blank_normal);
        }
        else if(status == STATUS_CORRECT)
        {
            fgColor = Color.parseColor("#02d669");
            rlContainer.setBackgroundResource(R.drawable.ic_quiz_blank_correct);
        }
        else if(status == STATUS_INCORRECT)
        {
            fgColor = Color.parseColor("#fffc00");
            rlContainer.setBackgroundResource(R.drawable.ic_quiz_blank_incorrect);
        }
        else if(status == STATUS_AVAILABLE)
        {
            // Available only resets the text colour; the container keeps whatever background it
            // had.
            fgColor = Color.WHITE;
        }
        else
        {
            // Any other code, including STATUS_NOTHING, clears the background to transparent.
            bgColor = 0;
            fgColor = Color.parseColor("#ffffff");
            rlContainer.setBackgroundColor(bgColor);
        }
        // A later setTextColor call overrides this until setStatus runs again.
        tvItem.setTextColor(fgColor);
    }

    public void setTextSize(int unit, float size)
    {
        tvItem.setTextSize(unit, size);
        // Both views get the same size, so switching from label to field keeps the text the same
        // size.
        etItem.setTextSize(unit, size);
    }

    public void setText(String text)
    {
        tvItem.setText(text);
    }

    public void setTextColor(int color)
    {
        tvItem.setTextColor(color);
    }
}
