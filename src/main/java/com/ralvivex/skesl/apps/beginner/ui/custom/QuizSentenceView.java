/*
 * Lays out a fill-in-the-blank quiz sentence as rows of word views that wrap at a computed width.
 * setEntry or refresh supply the quiz and the available width; when that width is 0 the build
 * waits for the next global layout and uses this view's measured width instead. buildLayout walks
 * the quiz items and gives the blank an edit field when editable is set. Typed text is written
 * back into the quiz as its candidate, and the blank is styled by the quiz's point. checkResult
 * later asks the quiz to score itself and restyles that blank, which relies on a prior build over
 * a quiz that has a blank.
 */
package com.ralvivex.skesl.apps.beginner.ui.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvivex.skesl.R;
import com.ralvivex.skesl.apps.beginner.model.BQuiz;

public class QuizSentenceView extends LinearLayout {

    /**
     * Callback fired when the user finishes typing in the blank, either by Enter without Shift or
     * by a Search, Next or Done IME action; it receives the blank's edit field.
     */
    public interface QuizWordEnteredListener {
        void onTextEntered(EditText quizItemView);
    }

    Context                     context;
    QuizWordEnteredListener     listener;
    BQuiz                       quiz;
    /**
     * Word view of the blank built by the last buildLayout; if the quiz has several blanks, this
     * holds the last one.
     */
    QuizItemView                blankView = null;
    /**
     * Read by buildLayout, so setEditable has to be called before setEntry or refresh for it to
     * take effect.
     */
    boolean                     editable = false;
    /**
     * Width in pixels used for wrapping; 0 means unknown and makes setEntry and refresh wait for
     * layout.
     */
    int                         screenWidth = 0;

    /**
     * Both constructors apply the same setup: 4dp top padding and a vertical, left-aligned stack
     * that will hold the single root layout built later.
     */
    public QuizSentenceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.setPadding(0, (int)context.getResources().getDimension(R.dimen._4dp), 0, 0);
        this.setOrientation(VERTICAL);
        this.setGravity(Gravity.LEFT);
    }

    public QuizSentenceView(Context context) {
        super(context);
        this.context = context;
        this.setPadding(0, (int)context.getResources().getDimension(R.dimen._4dp), 0, 0);
        this.setOrientation(VERTICAL);
        this.setGravity(Gravity.LEFT);
    }

    @Override
    protected void onMeasure(int wMeasureSpec, int hMeasureSpec) {
        super.onMeasure(wMeasureSpec, hMeasureSpec);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Rebuilds the children from scratch on each call, because removeAllViews at the end drops the
     * previous rows. Any earlier edit field is therefore replaced, and its text comes back from
     * the quiz's candidate. Does nothing until a quiz is set.
     */
    void buildLayout() {
        if (quiz == null) return;
        LinearLayout rootLayout = new LinearLayout(context);
        rootLayout.setGravity(Gravity.LEFT);
        rootLayout.setOrientation(VERTICAL);
        rootLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // Usable row width is the screen width less four horizontal margins and 20dp, e.g. 1080 -
        // 4*30 - 60 = 900 px if the margin resolves to 30 px and 20dp to 60 px.
        int realWidth = screenWidth - (int)context.getResources().getDimension(R.dimen.lesson_main_image_horizontal_margin) * 4 - (int)context.getResources().getDimension(R.dimen._20dp);
        LinearLayout rowView = new LinearLayout(context);
        rowView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (int)context.getResources().getDimension(R.dimen._23dp)));
        rowView.setGravity(Gravity.LEFT);
        rowView.setOrientation(HORIZONTAL);
        rowView.setPadding((int)context.getResources().getDimension(R.dimen._6dp), 0, 0, 0);

        // add icon
        ImageView iconView = new ImageView(context);
        // Only the first row gets the icon; rows opened by wrapping start without one.
        iconView.setImageResource(R.drawable.ic_quiz_item);
        iconView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        iconView.setPadding(0, 0, (int)context.getResources().getDimension(R.dimen._6dp), 0);
        rowView.addView(iconView);

        // Running width of the current row; the icon's width is not counted.
        int sentenceWidth = 0;
        for (int i = 0; i < quiz.numOfItems(); i++) {
            final QuizItemView item = new QuizItemView(context);
            item.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen._13sp));
            item.setTextColor(Color.parseColor("#ffffffff"));
            // Blank slots get the candidate text and a status derived from the point; other slots
            // show the item's own text with status 0.
            if (quiz.isBlank(i)) {
                if (editable) {
                    item.etItem.setVisibility(View.VISIBLE);
                    item.etItem.setText(quiz.getCandidate().trim());
                    // The listener is handed to the field at build time, so a listener set later
                    // reaches the field only after the next build; the editor-action callback
                    // below reads the field when it fires.
                    item.etItem.setListener(listener);
                    item.etItem.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // Keeps the quiz in step with every keystroke: whitespace-only input
                            // clears the candidate to null, anything else is stored untrimmed, and
                            // the padded word view is updated to match.
                            String str = s.toString();
                            if (str.trim().equals(""))
                                quiz.setCandidate(null);
                            else
                                quiz.setCandidate(str);

                            item.setText(" " + quiz.getCandidate() + " ");
                        }
                    });
                    item.etItem.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            // With a key event, typing counts as finished on a Search, Next or
                            // Done action or on an Enter key-down, unless Shift is held; with no
                            // event, only the three IME actions count. Every path returns false,
                            // leaving the event unconsumed so default IME handling still runs.
                            if (event != null) {
                                if ((actionId == EditorInfo.IME_ACTION_SEARCH ||
                                        actionId == EditorInfo.IME_ACTION_NEXT    ||
                                        actionId == EditorInfo.IME_ACTION_DONE)   ||
                                        event.getAction() == KeyEvent.ACTION_DOWN &&
                                                event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                                    if (!event.isShiftPressed()) {
                                        // the user is done typing.
                                        Log.e("", "FINISHED Typing : " + v.getText().toString());
                                        if (listener != null)
                                            listener.onTextEntered(item.etItem);
                                        return false;
                                    }
                                }
                            }
                            else if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                                    actionId == EditorInfo.IME_ACTION_NEXT ||
                                    actionId == EditorInfo.IME_ACTION_DONE) {
                                Log.e("", "Next/Done/Search Pressed");
                                if (listener != null)
                                    listener.onTextEntered(item.etItem);
                                return false;
                            }

                            return false;
                        }
                    });
                }
                // Maps the point to a status: 0 gives 3, 1 gives 2, anything else gives 1;
                // checkResult repeats the same mapping.
                if (quiz.getPoint() == 0)
                    item.setStatus(3);
                else if (quiz.getPoint() == 1)
                    item.setStatus(2);
                else
                    item.setStatus(1);
                // Spaces on both sides pad the blank's text.
                item.setText(" " + quiz.getCandidate() + " ");
                blankView = item;
            }
            else {
                item.setStatus(0);
                item.setText(quiz.itemAt(i).toString());
            }
            item.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            // Measures with no size limit to get the natural text width, which is what the wrap
            // test adds up.
            item.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            sentenceWidth += item.getMeasuredWidth();
            // Gap view placed after every item but the last. It gets text and a width only when
            // this item allows a space on its right and the next item allows one on its left;
            // otherwise it is still added, but without text, and is not counted.
            QuizItemView leftSpace = new QuizItemView(context);
            leftSpace.setStatus(0);
            leftSpace.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen._13sp));
            if (i != quiz.numOfItems() -1) {
                if (quiz.itemAt(i).isSpaceRight()) {
                    if (quiz.itemAt(i + 1).isSpaceLeft()) {
                        leftSpace.setText(" ");
                        leftSpace.setTextColor(Color.parseColor("#ffffffff"));
                        leftSpace.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                        leftSpace.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                        sentenceWidth += leftSpace.getMeasuredWidth();
                    }
                }
            }
            // The tag records the item's index in the quiz.
            item.setTag(i);
            // The wrap test counts the item and its gap before placing it; when the total reaches
            // realWidth, the current row is closed and the item opens a new row. Example with
            // realWidth 300, item widths 120, 100 and 90, and a 5 px gap: 125, then 230, then 320
            // for the last item (no gap), so that item starts row two with a running width of 90.
            if (sentenceWidth >= realWidth) {
                // An item wider than realWidth on its own still ends up alone in its row, and if
                // the first item overflows, the icon is left alone in the first row.
                rootLayout.addView(rowView);
                rowView = new LinearLayout(context);
                LayoutParams rowParam = new LayoutParams(LayoutParams.MATCH_PARENT, (int)context.getResources().getDimension(R.dimen._23dp));
                rowView.setPadding((int)context.getResources().getDimension(R.dimen._6dp), 0, 0, 0);
                rowParam.setMargins(0,0,0,0);
                rowView.setLayoutParams(rowParam);
                rowView.setOrientation(HORIZONTAL);
                rowView.setGravity(Gravity.LEFT);
                rowView.addView(item, new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
                // Restarts the count with this item, plus its gap when another item follows.
                sentenceWidth = item.getMeasuredWidth();

                if (i != quiz.numOfItems() - 1) {
                    rowView.addView(leftSpace, new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
                    sentenceWidth += leftSpace.getMeasuredWidth();
                }
            }
            else {
                rowView.addView(item, new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
                if (i != quiz.numOfItems() - 1) {
                    rowView.addView(leftSpace, new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
                }
            }
        }

        // Adds the last, still open row, which holds only the icon if the quiz has no items.
        rootLayout.addView(rowView);

        this.removeAllViews();
        this.addView(rootLayout);
    }

    public BQuiz getQuiz() {
        return quiz;
    }

    /**
     * Scores the quiz, then restyles the blank with the same point-to-status mapping as
     * buildLayout. Needs a prior build that produced a blank, since blankView is null otherwise.
     */
    public void checkResult() {
        quiz.check();
        if (quiz.getPoint() == 0)
            blankView.setStatus(3);
        else if (quiz.getPoint() == 1)
            blankView.setStatus(2);
        else
            blankView.setStatus(1);
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /**
     * Stores the quiz and width, then builds; a null quiz is ignored and any earlier quiz is kept.
     * With width 0 the build is deferred to the next global layout, where the listener removes
     * itself so it runs once and the view's own measured width is used.
     */
    public void setEntry(int screenWidth, BQuiz quiz) {
        if (quiz == null) return;
        this.quiz = quiz;
        this.screenWidth = screenWidth;
        if (this.screenWidth == 0) {
            ViewTreeObserver vto = getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                @SuppressLint("NewApi")
                public void onGlobalLayout() {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    QuizSentenceView.this.screenWidth = QuizSentenceView.this.getMeasuredWidth();

                    buildLayout();
                }
            });
        }
        else {
            buildLayout();
        }
    }

    /**
     * Rebuilds the current quiz for a new width, taking the same deferred path as setEntry when
     * the width is 0.
     */
    public void refresh(int width) {
        this.screenWidth = width;
        if (this.screenWidth == 0) {
            ViewTreeObserver vto = getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                @SuppressLint("NewApi")
                public void onGlobalLayout() {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    QuizSentenceView.this.screenWidth = QuizSentenceView.this.getMeasuredWidth();

                    buildLayout();
                }
            });
        }
        else {
            buildLayout();
        }
    }

    /**
     * Set before setEntry or refresh so that the blank's field receives the listener during the
     * build.
     */
    public void setQuizWordEnteredListener(QuizWordEnteredListener listener) {
        this.listener = listener;
    }
}
