/*
 * Lays out the answers of a BQuiz list as chips in wrapped horizontal rows inside this vertical
 * container. The available width can come from the caller. When it is zero, or when refresh() is
 * used, the width is read from the measured width after the next global layout. buildLayout then
 * rebuilds every row. Each chip carries its list index as a tag. While the container is enabled, a
 * touch on a chip asks BQuiz1Activity to start dragging it.
 */
package com.ralvivex.skesl.apps.beginner.ui.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.ralvivex.skesl.R;
import com.ralvivex.skesl.apps.beginner.model.BQuiz;
import com.ralvivex.skesl.apps.beginner.ui.BQuiz1Activity;

import java.util.ArrayList;

public class QuizOptionContainerLayout extends LinearLayout implements View.OnTouchListener {

    /**
     * Stored by reference; buildLayout reads it on each rebuild.
     */
    ArrayList<BQuiz> quizs = null;

    /**
     * Zero means the width is not known yet and must be measured after layout.
     */
    int screenWidth = 0;

    boolean enabled = true;

    Context context = null;

    public QuizOptionContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setPadding(
                (int)context.getResources().getDimension(R.dimen.lesson_main_image_horizontal_margin),
                (int)context.getResources().getDimension(R.dimen.lesson_main_image_vertical_padding),
                (int)context.getResources().getDimension(R.dimen.lesson_main_image_horizontal_margin),
                (int)context.getResources().getDimension(R.dimen.lesson_main_image_vertical_padding)
        );
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.LEFT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onDraw(Canvas canvas){
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    void buildLayout(){
        if(quizs == null)
            return;

        // Rows are rebuilt from scratch, so repeated calls don't stack old chips.
        removeAllViews();

        int containerWidth = screenWidth;
        int indentation = (int)context.getResources().getDimension(R.dimen.lesson_main_image_horizontal_margin);

        // Usable row width, e.g. 1080 - 4 * 40 = 920 px for a 1080 px width and a 40 px
        // indentation.
        int maxRowWidth = containerWidth - indentation * 4;

        LinearLayout lnLayout = new LinearLayout(context);

        LinearLayout.LayoutParams lnLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int)context.getResources().getDimension(R.dimen._27dp));

        lnLayout.setLayoutParams(lnLayoutParams);
        lnLayout.setGravity(Gravity.LEFT);
        lnLayout.setOrientation(LinearLayout.HORIZONTAL);

        int rowWidth = 0;
        int spacing = (int)context.getResources().getDimension(R.dimen._4dp);
        for(int i=0; i<quizs.size(); i++)
        {
            QuizOptionView OptionView = new QuizOptionView(context);
            OptionView.setTextColor(Color.WHITE);
            // Spaces around the answer widen the chip.
            OptionView.setText(" " + quizs.get(i).getAnswer() + " ");

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);

            // Only chips before the last get a right margin of one spacing.
            if(i < quizs.size()-1)
            {
                params.setMargins(0, 0, spacing, 0);
                OptionView.setLayoutParams(params);
            }

            // measure(0, 0) passes UNSPECIFIED specs, giving the chip's natural width before it is
            // attached.
            OptionView.measure(0, 0);
            // The tag is the list index that onTouch passes to startDragging.
            OptionView.setTag(i);

            // Adds the chip plus one spacing, or two spacings for the last chip. With spacing 8, a
            // 300 px limit and widths 100, 120, 90, the total goes 108, then 236, then 236 + 90 +
            // 16 = 342, which wraps the third chip.
            rowWidth += OptionView.getMeasuredWidth() + (((i < quizs.size()-1) ? spacing : 0)+((i < quizs.size() - 1) ? 0 :2*spacing));

            OptionView.setOnTouchListener(this);

            // The chip that pushes the total to or past the limit starts a new row with a top
            // margin, and the full row is added without it.
            if(rowWidth >= maxRowWidth){
                addView(lnLayout);
                lnLayout = new LinearLayout(context);
                LinearLayout.LayoutParams lpLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        (int)context.getResources().getDimension(R.dimen._27dp));
                lpLayoutParams.setMargins(0, (int)context.getResources().getDimension(R.dimen._4dp), 0, 0);
                lnLayout.setLayoutParams(lpLayoutParams);
                lnLayout.setOrientation(LinearLayout.HORIZONTAL);
                lnLayout.setGravity(Gravity.LEFT);
                lnLayout.addView(OptionView);
                // The new row's running width restarts at this chip's width alone.
                rowWidth = OptionView.getMeasuredWidth();
            }
            else
            {
                lnLayout.addView(OptionView);
            }
        }

        // The last row is always added, even when the list is empty.
        addView(lnLayout);
    }

    public void setEntry(int width, ArrayList<BQuiz> quizs){
        if(quizs == null)
            return;

        this.quizs = quizs;
        this.screenWidth = width;

        // Width unknown: defer until the view has been laid out.
        if(this.screenWidth == 0)
        {
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressLint("NewApi")
                @Override
                public void onGlobalLayout() {
                    // Removing the listener first makes the rebuild run once instead of on every
                    // later layout pass.
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    screenWidth = getMeasuredWidth();
                    buildLayout();
                }
            });
        }
        else
        {
            buildLayout();
        }
    }

    /**
     * Same as the two-argument form but keeps the width from earlier calls.
     */
    public void setEntry(ArrayList<BQuiz> quizs){
        if(quizs == null)
            return;

        this.quizs	= quizs;

        if(screenWidth == 0)
        {
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressLint("NewApi")
                @Override
                public void onGlobalLayout() {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    screenWidth = getMeasuredWidth();
                    buildLayout();
                }
            });
        }
        else
        {
            buildLayout();
        }
    }

    /**
     * Always re-measures: the rebuild waits for the next layout pass and uses the measured width.
     */
    public void refresh(){
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                screenWidth = getMeasuredWidth();
                buildLayout();
            }
        });
    }

    /**
     * A width of zero falls back to the deferred measure; any other width rebuilds at once.
     */
    public void refresh(int width){
        this.screenWidth = width;
        if(screenWidth == 0)
        {
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressLint("NewApi")
                @Override
                public void onGlobalLayout() {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    screenWidth = getMeasuredWidth();
                    buildLayout();
                }
            });
        }
        else
        {
            buildLayout();
        }
    }

    /**
     * Only ACTION_DOWN acts, and only when enabled and the context is a BQuiz1Activity. Returning true
     * consumes the whole gesture for every chip.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        int action = motionEvent.getAction();

        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
            {
                if(enabled && context instanceof BQuiz1Activity)
                {
                    ((BQuiz1Activity)context).startDragging(view, (Integer)view.getTag());
                }
            }
            break;
        }

        return true;
    }

    /**
     * Only stores the flag onTouch checks; the view's own enabled state is left unchanged.
     */
    @Override
    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }
}
