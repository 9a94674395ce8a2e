/*
 * Runs one word-arrangement quiz item inside a lesson's quiz sequence. onCreate reads the lesson
 * and quiz identifiers from the launching Intent and binds the views. loadData then fetches every
 * quiz row for the quiz id and builds a GSolver from the current row, which the sentence and word
 * containers share. startDragging and the drag listener turn drag positions into screen rectangles
 * that the sentence container matches, scrolling the ScrollView when the pointer nears an edge.
 * The check button scores the answer, saves it and shows one of three navigation buttons; these
 * advance mQuizNumber through two passes over the rows and relaunch the matching quiz activity
 * before finishing this one.
 */
package com.ralvivex.skesl.apps.grammar.ui;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.util.Log;
import android.view.DragEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralvivex.skesl.R;
import com.ralvivex.skesl.apps.grammar.env.GDBManager;
import com.ralvivex.skesl.apps.grammar.model.GQuizItem;
import com.ralvivex.skesl.apps.grammar.model.GSolver;
import com.ralvivex.skesl.apps.grammar.ui.custom.GScrollDisplayerLayout;
import com.ralvivex.skesl.apps.grammar.ui.custom.GSentenceContainerLayout;
import com.ralvivex.skesl.apps.grammar.ui.custom.GWordOptionView;
import com.ralvivex.skesl.apps.grammar.ui.custom.GWordsContainerLayout;
import com.ralvivex.skesl.env.Analytics;
import com.ralvivex.skesl.env.DBHelper;

import java.util.List;

public class GQuiz2Activity extends GQuizBaseActivity {

    private static final String TAG = GQuiz2Activity.class.getSimpleName();

    /**
     * Intent extra key for the pass: 0 reads the rows' quiztype1, instruction1, quiz1, choice1 and
     * answer1 fields, and any other value reads the matching "2" fields.
     */
    public static final String TAG_QUIZ_ORDER   = "tag_quiz_order";
    /**
     * Intent extra key for the zero-based index of the current row in mQuizItemList.
     */
    public static final String TAG_QUIZ_NUMBER  = "tag_quiz_number";

    private final int RADIO_BASE_ID = 1000;


    private String mStrCategory;
    private String mStrTitle;
    /**
     * Quiz key passed to GDBManager.loadQuiz and updateQuizScore, and forwarded unchanged to the
     * next quiz activity.
     */
    private int mQuizId;

    /**
     * Passed to the medal and pass-complete dialogs and forwarded to the next quiz activity.
     */
    private int mLessonId;

    private TextView txt_currentQuiz;
    private TextView txt_title;
    private TextView txt_instruction;
    private TextView txt_quiz;
    private TextView txt_state;

    private ImageView img_state;
    private Button but_checkanswer;
    private Button but_nextquiz;
    private Button but_completequiz;
    private Button but_completeanswer;

    private int mQuizOrder;
    /**
     * Zero-based row index; the navigation handlers change it before forwarding it, and the score
     * is stored under mQuizNumber + 1.
     */
    private int mQuizNumber;
    /**
     * Multiplier applied to the solver's score on a correct answer; it defaults to 1.0 when the
     * extra is absent.
     */
    private float mPointX;
    private int mCheckedAnswerId = -1;

    private String strInstruction;
    private String strQuizInfo;
    private String strChoice;
    /**
     * All rows for mQuizId; each row carries the fields for both passes, so one list serves the
     * whole sequence.
     */
    private List <GQuizItem> mQuizItemList;

    /**
     * Created in loadData; the check button and both containers read this same instance.
     */
    private GSolver quizSolver;
    private String [] mArrChoice;

    GSentenceContainerLayout sclContainer;
    GWordsContainerLayout wclContainer;
    /**
     * Made visible only while a drag is in progress; its checkScroller reports whether the drag
     * rectangle is near an edge that should scroll.
     */
    GScrollDisplayerLayout llScrollDisplayer = null;
    ScrollView svMain = null;
    /**
     * Starts each drag and receives its events, so drag coordinates arrive relative to this view.
     */
    LinearLayout llDragger = null;

    /**
     * Reads the extras, sets up the action bar and views, wires the check and navigation buttons,
     * then loads the current row and sets the counter and the buttons' first visibility.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById call below, or every lookup returns null.
        setContentView(R.layout.gquiz2_layout);

        Intent intent = getIntent();

        mStrCategory = intent.getStringExtra("tag_lesson_category");
        mStrTitle = intent.getStringExtra("tag_lesson_title");
        mQuizId   = intent.getIntExtra("tag_lesson_quizid", 0);
        mLessonId = intent.getIntExtra("tag_lesson_id", 0);
        mQuizOrder = getIntent().getIntExtra(TAG_QUIZ_ORDER, 0);
        mQuizNumber = getIntent().getIntExtra(TAG_QUIZ_NUMBER,0);
        mPointX = getIntent().getFloatExtra("tag_lesson_pointx", 1.0f);

        // Without a category and title the screen cannot be labelled, so it closes itself.
        if(mStrCategory == null || mStrTitle == null) {
            finish();
        }

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            Resources res = getResources();
            // The action bar background is the decoded back_title bitmap, and the up arrow is
            // enabled; onOptionsItemSelected handles it.
            Bitmap bitmap = BitmapFactory.decodeResource(res, R.mipmap.back_title);
            ab.setBackgroundDrawable(new BitmapDrawable(res, bitmap));
            ab.setDisplayShowHomeEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeButtonEnabled(true);
            ab.setTitle(mStrCategory);
        }

        llScrollDisplayer = (GScrollDisplayerLayout) findViewById(R.id.ll_scroll_displayer);
        svMain = (ScrollView) findViewById(R.id.sv_main);
        llDragger = (LinearLayout) findViewById(R.id.ll_dragger);

        sclContainer = (GSentenceContainerLayout) findViewById(R.id.scl_container);
        wclContainer = (GWordsContainerLayout) findViewById(R.id.wcl_container);

        img_state   = (ImageView)findViewById(R.id.img_state);
        txt_state   = (TextView)findViewById(R.id.txt_state);
        txt_title = (TextView)findViewById(R.id.txt_title);
        txt_instruction = (TextView)findViewById(R.id.txt_instruction);
        txt_quiz = (TextView)findViewById(R.id.txt_quiz);

        txt_title.setText(mStrTitle);

        but_checkanswer = (Button)findViewById(R.id.but_checkanswer);
        but_checkanswer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check runs only when the solver reports that it can be checked; otherwise
                // the click does nothing.
                if(quizSolver.canCheck() == true) {
                    boolean bAns = checkAnswer();
                    // Stays 0 on a wrong answer, so an incorrect item is saved with a zero score.
                    float rightRatio=0f;
                    if (bAns) {
                        img_state.setImageDrawable(getResources().getDrawable(R.mipmap.correct));
                        txt_state.setText("CORRECT");
                        txt_state.setTextColor(Color.rgb(26, 159, 49));
                        img_state.setVisibility(View.VISIBLE);
                        txt_state.setVisibility(View.VISIBLE);
                        // The saved value is the point multiplier times the solver's score; for
                        // example mPointX 2.0 and a score of 0.5 store 1.0.
                        rightRatio = mPointX * quizSolver.getScore();
                        playCorrectEffectSound();
                    } else {
                        img_state.setImageDrawable(getResources().getDrawable(R.mipmap.incorrect));
                        txt_state.setText("INCORRECT");
                        txt_state.setTextColor(Color.rgb(196, 62, 40));
                        img_state.setVisibility(View.VISIBLE);
                        txt_state.setVisibility(View.VISIBLE);
                        playInCorrectEffectSound();
                        showAnswerButton();
                    }


                    SQLiteDatabase db = DBHelper.getInstance(GQuiz2Activity.this).getWritableDatabase();
                    // The item number is saved one-based: row index 0 is stored as quiz number 1.
                    GDBManager.updateQuizScore(db, mQuizOrder, mQuizId, mQuizNumber + 1, rightRatio);

                    // Disabling the check button after the first check keeps an item from being
                    // scored twice.
                    but_checkanswer.setEnabled(false);
                    // isLastQuiz can be true only in pass 1, so the lesson medal appears at the
                    // end of the second pass.
                    if(isLastQuiz()) {
                        showMedalforLesson(mLessonId);
                    }
                    but_nextquiz.setEnabled(true);

                    // At the end of pass 0 a sound plays, the pass-complete dialog appears and the
                    // next button is relabelled for the second pass.
                    if(isLastQuiz1()) {
                        playEffectSound();
                        showQuiz1Complete(mLessonId);
                        but_nextquiz.setText(getString(R.string.start_quiz2));
                    }

                    // At most one navigation button is shown after checking: complete-answer at
                    // the end of pass 1, complete-quiz at the end of pass 0, otherwise next.
                    but_checkanswer.setVisibility(View.INVISIBLE);
                    if(isLastQuiz()) {
                        but_completequiz.setVisibility(View.GONE);
                        but_completeanswer.setVisibility(View.VISIBLE);
                        but_nextquiz.setVisibility(View.INVISIBLE);
                    } else if(isLastQuiz1()) {
                        but_completequiz.setVisibility(View.VISIBLE);
                        but_completeanswer.setVisibility(View.GONE);
                        but_nextquiz.setVisibility(View.INVISIBLE);
                    } else {
                        but_completequiz.setVisibility(View.GONE);
                        but_completeanswer.setVisibility(View.GONE);
                        but_nextquiz.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        but_completeanswer = (Button) findViewById(R.id.but_completeanswer);
        but_completeanswer.setVisibility(View.GONE);
        but_completeanswer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int nQuizType;

                // Pass 0: if a next row exists its index is taken, and that row opens in pass 0
                // when its quiztype1 is nonzero; otherwise the index resets to 0 and row 0 opens
                // in pass 1 using its quiztype2. For example, with 3 rows at index 2, 3 > 3 fails,
                // so row 0 starts pass 1.
                if(mQuizOrder == 0) {
                    if(mQuizItemList.size() > mQuizNumber+1) {
                        mQuizNumber++;
                        GQuizItem item = mQuizItemList.get(mQuizNumber);
                        if (item.quiztype1 != 0) {
                            nQuizType = item.quiztype1;
                            openQuizActivity(nQuizType, 0);
                        } else {
                            mQuizNumber = 0;
                            item = mQuizItemList.get(mQuizNumber);
                            nQuizType = item.quiztype2;
                            openQuizActivity(nQuizType, 1);
                        }
                    } else {
                        mQuizNumber = 0;
                        GQuizItem item = mQuizItemList.get(mQuizNumber);
                        nQuizType = item.quiztype2;
                        openQuizActivity(nQuizType, 1);
                    }
                } else {
                    // Pass 1: advance while the next row has a nonzero quiztype2; when there is no
                    // next row, or its type is 0, the sequence ends by finishing this screen.
                    if(mQuizItemList.size() > mQuizNumber+1) {
                        mQuizNumber++;
                        GQuizItem item = mQuizItemList.get(mQuizNumber);
                        if (item.quiztype2 != 0) {
                            nQuizType = item.quiztype2;
                            openQuizActivity(nQuizType, 1);
                        } else {
                            gotoNextLesson();
                        }
                    } else {
                        gotoNextLesson();
                    }
                }
            }
        });

        but_completequiz = (Button) findViewById(R.id.but_completequiz);
        // Navigates exactly like the complete-answer handler: same index update, same quiz type
        // choice and same pass switch.
        but_completequiz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int nQuizType;

                if(mQuizOrder == 0) {
                    if(mQuizItemList.size() > mQuizNumber+1) {
                        mQuizNumber++;
                        GQuizItem item = mQuizItemList.get(mQuizNumber);
                        if (item.quiztype1 != 0) {
                            nQuizType = item.quiztype1;
                            openQuizActivity(nQuizType, 0);
                        } else {
                            mQuizNumber = 0;
                            item = mQuizItemList.get(mQuizNumber);
                            nQuizType = item.quiztype2;
                            openQuizActivity(nQuizType, 1);
                        }
                    } else {
                        mQuizNumber = 0;
                        GQuizItem item = mQuizItemList.get(mQuizNumber);
                        nQuizType = item.quiztype2;
                        openQuizActivity(nQuizType, 1);
                    }
                } else {
                    if(mQuizItemList.size() > mQuizNumber+1) {
                        mQuizNumber++;
                        GQuizItem item = mQuizItemList.get(mQuizNumber);
                        if (item.quiztype2 != 0) {
                            nQuizType = item.quiztype2;
                            openQuizActivity(nQuizType, 1);
                        } else {
                            gotoNextLesson();
                        }
                    } else {
                        gotoNextLesson();
                    }
                }
            }
        });

        // For next Quiz
        but_nextquiz = (Button) findViewById(R.id.but_nextquiz);
        but_nextquiz.setVisibility(View.INVISIBLE);
        // Same navigation as the two completion buttons; only the visibility rules above decide
        // which of the three buttons the user can press.
        but_nextquiz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int nQuizType;

                if(mQuizOrder == 0) {
                    if(mQuizItemList.size() > mQuizNumber+1) {
                        mQuizNumber++;
                        GQuizItem item = mQuizItemList.get(mQuizNumber);
                        if (item.quiztype1 != 0) {
                            nQuizType = item.quiztype1;
                            openQuizActivity(nQuizType, 0);
                        } else {
                            mQuizNumber = 0;
                            item = mQuizItemList.get(mQuizNumber);
                            nQuizType = item.quiztype2;
                            openQuizActivity(nQuizType, 1);
                        }
                    } else {
                        mQuizNumber = 0;
                        GQuizItem item = mQuizItemList.get(mQuizNumber);
                        nQuizType = item.quiztype2;
                        openQuizActivity(nQuizType, 1);
                    }
                } else {
                    if(mQuizItemList.size() > mQuizNumber+1) {
                        mQuizNumber++;
                        GQuizItem item = mQuizItemList.get(mQuizNumber);
                        if (item.quiztype2 != 0) {
                            nQuizType = item.quiztype2;
                            openQuizActivity(nQuizType, 1);
                        } else {
                            gotoNextLesson();
                        }
                    } else {
                        gotoNextLesson();
                    }
                }
            }
        });

        // Runs after the views are bound because it fills the text views and containers, and
        // before the counter because getQuizCount reads mQuizItemList.
        loadData();

        txt_currentQuiz = (TextView)findViewById(R.id.txt_currentQuiz);
        // Shows position within the current pass, for example "3/5" at index 2 when five rows have
        // a nonzero type for this pass.
        txt_currentQuiz.setText(String.valueOf(mQuizNumber + 1) + "/" + getQuizCount());

        // All completion buttons start hidden, and next was already set invisible; the check
        // handler reveals one after scoring.
        if(isLastQuiz()) {
            but_completeanswer.setVisibility(View.INVISIBLE);
            but_completequiz.setVisibility(View.GONE);
        } else if(isLastQuiz1()) {
            but_completeanswer.setVisibility(View.GONE);
            but_completequiz.setVisibility(View.INVISIBLE);
        } else {
            but_completeanswer.setVisibility(View.GONE);
            but_completequiz.setVisibility(View.GONE);
        }

        Analytics.sendScreenName(getApplication(), "Quiz 2 Screen :" + mStrTitle);
    }

    /**
     * Counts the rows whose quiz type for the current pass is nonzero; for types 1, 2, 0 that
     * gives 2. Any order other than 0 or 1 yields 0.
     */
    private int getQuizCount () {

        int nCount = 0;

        if(mQuizOrder == 0) {
            for(int i = 0; i < mQuizItemList.size(); i++) {
                if(mQuizItemList.get(i).quiztype1 != 0) {
                    nCount++;
                }
            }
        } else if (mQuizOrder == 1) {
            for(int i = 0; i < mQuizItemList.size(); i++) {
                if(mQuizItemList.get(i).quiztype2 != 0) {
                    nCount++;
                }
            }
        }
        return nCount;
    }

    // determine if last quiz
    private boolean isLastQuiz () {

        // True only in pass 1, when there is no next row or the next row's quiztype2 is 0; in pass
        // 0 it is always false. With 4 rows at index 3, 4 > 4 fails, so it returns true.
        if(mQuizOrder == 1) {
            if(mQuizItemList.size() > mQuizNumber+1) {
                GQuizItem item = mQuizItemList.get(mQuizNumber+1);
                if(item.quiztype2 != 0) {
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }


    private boolean isLastQuiz1 () {

        // Mirror of isLastQuiz for pass 0: true when there is no next row or the next row's
        // quiztype1 is 0; in pass 1 it is always false.
        if(mQuizOrder == 0) {
            if(mQuizItemList.size() > mQuizNumber+1) {
                GQuizItem item = mQuizItemList.get(mQuizNumber+1);
                if(item.quiztype1 != 0) {
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow closes this screen; other items go to the base class.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Loads every row for mQuizId, then builds the prompt from the current row and attaches a new
     * solver to both containers.
     */
    private void loadData() {

        SQLiteDatabase db = DBHelper.getInstance(this).getReadableDatabase();
        mQuizItemList = GDBManager.loadQuiz(db, mQuizId);
        // With no rows it returns before building the solver or filling the views.
        if(mQuizItemList == null) return;
        if(mQuizItemList.size() == 0) return;

        // The instruction always comes from row 0, while the quiz text and choices come from the
        // current row.
        GQuizItem item   = mQuizItemList.get(0);
        GQuizItem item1  = mQuizItemList.get(mQuizNumber);

        if(mQuizOrder == 0) {
            strInstruction = item.instruction1;
            strQuizInfo = item1.quiz1;
            strChoice = item1.choice1;
        } else {
            strInstruction = item.instruction2;
            strQuizInfo = item1.quiz2;
            strChoice = item1.choice2;
        }

        // Splits the choice string into mArrChoice; the solver below receives the unsplit
        // strChoice.
        getChoiceArrayList(strChoice);

        // Each HTML break becomes " |" and newlines are dropped, so "A<br />B" turns into "A |B"
        // for both the text view and the solver.
        strQuizInfo = strQuizInfo.replace("<br />", " |");
        strQuizInfo = strQuizInfo.replace("\n", "");

        txt_instruction.setText(Html.fromHtml(strInstruction));
        txt_quiz.setText(strQuizInfo);


        quizSolver = new GSolver(strQuizInfo, null, strChoice, false);

        sclContainer.setEntry(quizSolver, false);
        // In landscape the word container gets two thirds of the screen width, for example 1280 of
        // 1920 pixels; in portrait it gets the full width.
        wclContainer.setEntry(getOrientation() == Configuration.ORIENTATION_LANDSCAPE ?
                screenWidth * 2 / 3 : screenWidth, quizSolver);
        wclContainer.setEnabled(true);
    }

    /**
     * Quiz types 1 to 5 map to GQuiz1Activity through GQuiz5Activity, each given the same lesson
     * extras plus the target pass and current mQuizNumber. This screen then finishes so it does
     * not stay on the back stack. Any other type does nothing and leaves this screen open.
     */
    private void openQuizActivity (int quizType, int order) {

        Intent intent;

        switch (quizType) {
            case 1:
                intent = new Intent(this, GQuiz1Activity.class);
                intent.putExtra("tag_lesson_category", mStrCategory);
                intent.putExtra("tag_lesson_title", mStrTitle);
                intent.putExtra("tag_lesson_quizid", mQuizId);
                intent.putExtra("tag_lesson_id", mLessonId);
                intent.putExtra("tag_lesson_pointx", mPointX);
                intent.putExtra(TAG_QUIZ_ORDER, order);
                intent.putExtra(TAG_QUIZ_NUMBER, mQuizNumber);
                startActivity(intent);
                finish();
                break;
            case 2:
                intent = new Intent(this, GQuiz2Activity.class);
                intent.putExtra("tag_lesson_category", mStrCategory);
                intent.putExtra("tag_lesson_title", mStrTitle);
                intent.putExtra("tag_lesson_quizid", mQuizId);
                intent.putExtra("tag_lesson_id", mLessonId);
                intent.putExtra("tag_lesson_pointx", mPointX);
                intent.putExtra(TAG_QUIZ_ORDER, order);
                intent.putExtra(TAG_QUIZ_NUMBER, mQuizNumber);
                startActivity(intent);
                finish();
                break;
            case 3:
                intent = new Intent(this, GQuiz3Activity.class);
                intent.putExtra("tag_lesson_category", mStrCategory);
                intent.putExtra("tag_lesson_title", mStrTitle);
                intent.putExtra("tag_lesson_quizid", mQuizId);
                intent.putExtra("tag_lesson_id", mLessonId);
                intent.putExtra("tag_lesson_pointx", mPointX);
                intent.putExtra(TAG_QUIZ_ORDER, order);
                intent.putExtra(TAG_QUIZ_NUMBER, mQuizNumber);
                startActivity(intent);
                finish();
                break;
            case 4:
                intent = new Intent(this, GQuiz4Activity.class);
                intent.putExtra("tag_lesson_category", mStrCategory);
                intent.putExtra("tag_lesson_title", mStrTitle);
                intent.putExtra("tag_lesson_quizid", mQuizId);
                intent.putExtra("tag_lesson_id", mLessonId);
                intent.putExtra("tag_lesson_pointx", mPointX);
                intent.putExtra(TAG_QUIZ_ORDER, order);
                intent.putExtra(TAG_QUIZ_NUMBER, mQuizNumber);
                startActivity(intent);
                finish();
                break;
            case 5:
                intent = new Intent(this, GQuiz5Activity.class);
                intent.putExtra("tag_lesson_category", mStrCategory);
                intent.putExtra("tag_lesson_title", mStrTitle);
                intent.putExtra("tag_lesson_quizid", mQuizId);
                intent.putExtra("tag_lesson_id", mLessonId);
                intent.putExtra("tag_lesson_pointx", mPointX);
                intent.putExtra(TAG_QUIZ_ORDER, order);
                intent.putExtra(TAG_QUIZ_NUMBER, mQuizNumber);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }


    /**
     * A null string leaves mArrChoice untouched; otherwise "go<br />\nwent" splits into "go" and
     * "went" once each piece's newlines are removed.
     */
    private void getChoiceArrayList( String strChoice ) {

        if(strChoice == null)  return;

        mArrChoice = strChoice.split("<br />");

        for (int i = 0; i < mArrChoice.length; i++) {
            mArrChoice[i] = mArrChoice[i].replace("\n", "");
        }
    }
    /**
     * Takes the answer for the current row and pass, shows it through setAnswerText, gives it to
     * the solver and returns the solver's verdict.
     */
    @Override
    public boolean checkAnswer () {

        boolean bRet = false;
        GQuizItem item   = mQuizItemList.get(mQuizNumber);
        String strAnswer = null;

        if(mQuizOrder == 0) {
            strAnswer = item.answer1;
        } else {
            strAnswer = item.answer2;
        }

        setAnswerText(strAnswer);

        quizSolver.setAnswers(strAnswer);

        if(quizSolver.checkAnswer()) {
            bRet = true;
        } else {
            bRet = false;
        }

        return bRet;
    }

    /**
     * Finishes this screen, so the user returns to the activity below it on the back stack.
     */
    private void gotoNextLesson() {
        finish();
    }

    private void gotoNextQuiz() {

    }

    /**
     * The drag's ClipData carries the label "Word n" for the given index. The drag is started from
     * llDragger, so its listener receives the events. The listener keeps the dragged view so the
     * drop can pass it to the sentence container.
     */
    @SuppressLint("NewApi")
    public void startDragging(View view, int index) {
        ClipData.Item item = new ClipData.Item("Word " + String.valueOf(index));
        String[] clipDescription = { ClipDescription.MIMETYPE_TEXT_PLAIN };
        ClipData dragData = new ClipData("Word " + String.valueOf(index), clipDescription, item);
        Lesson1DragShadowBuilder myShadow = new Lesson1DragShadowBuilder(view, this);

        llDragger.startDrag(dragData, myShadow, null, 0);
        llDragger.setOnDragListener(new Lesson1DragListener(myShadow, view));
    }

    /**
     * Draws the drag shadow as the word_option_bg drawable, sized like the dragged view, with the
     * view's text centred on it.
     */
    @SuppressLint("NewApi")
    class Lesson1DragShadowBuilder extends View.DragShadowBuilder {

        private Drawable shadow;

        public Lesson1DragShadowBuilder(View v, Context context) {
            super(v);
            shadow = context.getResources().getDrawable(R.drawable.word_option_bg);
        }

        /**
         * The touch point sits at half the width and one and a half heights, below the shadow, so
         * the shadow floats above the finger. For a 200x60 view the touch is at (100, 90), 30
         * pixels under the shadow's bottom edge.
         */
        @Override
        public void onProvideShadowMetrics (Point size, Point touch){
            int width = getView().getWidth();
            int height = getView().getHeight();

            shadow.setBounds(0, 0, width, height);
            size.set(width, height);
            touch.set(width/2, height*3/2);
        }

        @Override
        public void onDrawShadow(Canvas canvas) {
            shadow.draw(canvas);

            int width = getView().getWidth();
            int height = getView().getHeight();
            String strText = "";
            // Only a GWordOptionView supplies text; any other view gets the background with an
            // empty label.
            if(getView() instanceof GWordOptionView)
                strText = ((GWordOptionView) getView()).getText().toString();

            drawText(canvas, strText, width/2.0f, height/2.0f, height/2.0f);
        }

        /**
         * The text size is three quarters of fontHeight, which the caller sets to half the view
         * height; a 60-pixel view gives 22.5-pixel text.
         */
        private void drawText (Canvas canvas, String text, float x, float y, float fontHeight) {
            Paint paint   = new Paint();

            paint.setColor(Color.WHITE);
            paint.setTextSize(fontHeight * 3.0f / 4.0f);
            paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setAntiAlias(true);

            // Get text dimensions
            Rect textBounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), textBounds);

            Paint textBgPaint = new Paint();
            textBgPaint.setColor(Color.BLUE);

            // Because ascent is negative, subtracting half of descent plus ascent moves the
            // baseline so the glyphs are vertically centred on y, shifted up by one pixel.
            canvas.drawText(text, x, y - 1 - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }

    /**
     * Converts drag positions into on-screen rectangles the size of the shadow, so the sentence
     * container and the scroll displayer can hit-test them.
     */
    @SuppressLint("NewApi")
    class Lesson1DragListener implements View.OnDragListener {

        Lesson1DragShadowBuilder shadowBuilder;
        View draggingView;

        public Lesson1DragListener(Lesson1DragShadowBuilder db, View draggingView) {
            shadowBuilder = db;
            this.draggingView = draggingView;
        }

        @Override
        public boolean onDrag(View v, DragEvent event) {

            // Defines a variable to store the action type for the incoming event
            final int action = event.getAction();

            // Handles each of the expected events
            switch(action) {
                case DragEvent.ACTION_DRAG_STARTED:
                    Log.d(TAG, "Action is DragEvent.ACTION_DRAG_STARTED");
                    // The edge-scroll displayer is shown only for the length of a drag.
                    llScrollDisplayer.setVisibility(View.VISIBLE);
                    break;

                case DragEvent.ACTION_DRAG_ENTERED:
                    Log.d(TAG, "Action is DragEvent.ACTION_DRAG_ENTERED");
                    break;

                // The event point is relative to llDragger, so its screen location is added and
                // the touch offset from onProvideShadowMetrics is subtracted. For event (300,
                // 400), dragger at (0, 200) and a 200x60 view, the rectangle is left 200, top 510,
                // right 400, bottom 570.
                case DragEvent.ACTION_DRAG_LOCATION:
                    Log.e(TAG, "Action is DragEvent.ACTION_DRAG_LOCATION - " + v.getWidth() + ", " + v.getHeight());
                    int location[] = new int[2];
                    int draggingH = ((View) shadowBuilder.getView()).getHeight();
                    int draggingW = ((View) shadowBuilder.getView()).getWidth();
                    llDragger.getLocationOnScreen(location);
                    // The shadow is drawn above the touch point (touch offset: width/2, height*3/2)
                    Rect focusRect = new Rect(
                            (int)event.getX() + location[0] - (int)(draggingW / 2),
                            (int)event.getY() + location[1] - (int)(draggingH * 3 / 2),
                            (int)event.getX() + location[0] + draggingW - (int)(draggingW / 2),
                            (int)event.getY() + location[1] + draggingH - (int)(draggingH * 3 / 2)
                    );
                    // During hover the dragged view is passed as null; only the drop passes the
                    // real view.
                    sclContainer.checkMatches(focusRect, null, false);
                    // Each location event scrolls the main view 10 pixels: up when checkScroller
                    // returns 1, down when it returns -1, and not at all otherwise.
                    int nScroll = llScrollDisplayer.checkScroller(focusRect);
                    if(nScroll == 1) {
                        svMain.scrollBy(0, -10);
                    } else if(nScroll == -1) {
                        svMain.scrollBy(0, 10);
                    }
                    break;

                case DragEvent.ACTION_DROP:
                    Log.d(TAG, "ACTION_DROP event");

                    // The drop hides the displayer and rebuilds the same shadow rectangle as the
                    // location case before matching.
                    int[] loc = new int[2];
                    llScrollDisplayer.setVisibility(View.GONE);
                    draggingH = ((View) shadowBuilder.getView()).getHeight();
                    draggingW = ((View) shadowBuilder.getView()).getWidth();
                    llDragger.getLocationOnScreen(loc);
                    focusRect = new Rect(
                            (int)event.getX() + loc[0] - (int)(draggingW / 2),
                            (int)event.getY() + loc[1] - (int)(draggingH * 3 / 2),
                            (int)event.getX() + loc[0] + draggingW - (int)(draggingW / 2),
                            (int)event.getY() + loc[1] + draggingH - (int)(draggingH * 3 / 2)
                    );
                    // Passing the dragged view here, unlike during hover, lets the sentence
                    // container act on the dropped word.
                    sclContainer.checkMatches(focusRect, this.draggingView, false);
                    break;

                case DragEvent.ACTION_DRAG_ENDED:
                    Log.d(TAG, "Action is DragEvent.ACTION_DRAG_ENDED");
                    // Hiding the displayer again here also covers drags released outside a drop
                    // target, where no ACTION_DROP arrives.
                    llScrollDisplayer.setVisibility(View.GONE);

                    break;

                case DragEvent.ACTION_DRAG_EXITED:
                    Log.d(TAG, "Action is DragEvent.ACTION_DRAG_EXITED");

                    break;


                default:
                    break;
            }

            // Returns true. DragEvent.getResult() will return true.
            return true;
        }
    }


}
