/*
 * Runs a multiple-choice quiz for one section and level and ends with a score report. onCreate
 * reads the section and level from saved state or intent extras, builds the views, and calls
 * loadData. loadData asks QuizGenerator for 20 questions and resets the shared index and correct
 * count before showing question 0. For each question, choosing an answer enables Check. Check
 * grades and locks the answers through showResult, and Next moves on. Stepping past the last
 * question calls showReport, which stores the percentage through VLevel.setScore and offers the
 * next level or the report screen.
 */
package com.ralvivex.skesl.apps.vocabulary.ui;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralvivex.skesl.R;
import com.ralvivex.skesl.apps.vocabulary.model.VLevel;
import com.ralvivex.skesl.apps.vocabulary.model.VQuiz;
import com.ralvivex.skesl.apps.vocabulary.util.QuizGenerator;
import com.ralvivex.skesl.env.Analytics;
import com.ralvivex.skesl.env.DBHelper;

import java.util.List;

public class VQuizActivity extends VCommonActivity {

    private static final String LOG_TAG = "VQuizActivity";
    /**
     * This holds the level currently being quizzed. loadData replaces it, and both
     * onSaveInstanceState and the next-level button read it.
     */
    private VLevel mLevel;

    private List<VQuiz> mQuizList;
    /**
     * This index points into mQuizList for the question on screen, and mCorrectCount counts
     * correct checks since the last loadData.
     */
    private int mCurrentQuizIndex;
    private int mCorrectCount;

    private TextView mQuestionNumberTxt;
    private TextView mQuestionCountTxt;
    private TextView mQuestionDescrTxt;
    private TextView mQuestionTypeTxt;
    private TextView mQuestionTxt;
    private RadioGroup mRadioGroup;
    private RadioButton[] mRadioButtons;
    private TextView mResultTxt;
    private View mNextBtn;
    private View mCheckBtn;
    private View mResultContainer;
    private View mQuizLayout;
    private View mResultLayout;
    private TextView mResultCorrectCountTxt;
    private TextView mResultIncorrectCountTxt;
    private TextView mResultScoreTxt;
    private TextView mResultGradeTxt;
    private View mHeaderView;
    private View mResultNextBtn;
    private View mResultReportBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int section = 0;
        int level = 0;

        // Saved state takes priority over the intent, and either value defaults to 0. Section and
        // level are 1-based, because loadData indexes its title arrays with section-1 and level-1.
        if (savedInstanceState != null) {
            section = savedInstanceState.getInt("section");
            level = savedInstanceState.getInt("level");
        } else if (getIntent() != null) {
            section = getIntent().getIntExtra("section", 0);
            level = getIntent().getIntExtra("level", 0);
        }

        mLevel = VLevel.getInstance(this, section, level);

        buildLayout();

        loadData(section, level);
        Analytics.sendScreenName(getApplication(), "VQuiz Screen");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the section and level survive recreation. The question list, index and count do
        // not, so after a rotation onCreate generates a new quiz starting from the first question.
        if (mLevel != null) {
            outState.putInt("section", mLevel.section);
            outState.putInt("level", mLevel.level);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void buildLayout() {
        setContentView(R.layout.vactivity_quiz);

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.vocab_quiz_01);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        mQuizLayout = findViewById(R.id.quiz_layout);

        mHeaderView = findViewById(R.id.header_container);

        mQuestionDescrTxt = (TextView)findViewById(R.id.quiz_label_description);
        mQuestionNumberTxt = (TextView)findViewById(R.id.quiz_question_number);
        mQuestionCountTxt = (TextView)findViewById(R.id.quiz_question_count);
        mQuestionTypeTxt = (TextView)findViewById(R.id.quiz_question_type);
        mQuestionTxt = (TextView)findViewById(R.id.quiz_question_txt);

        mRadioGroup = (RadioGroup)findViewById(R.id.quiz_answer_group);
        // Any change of selection enables Check, so Check stays disabled until the user picks an
        // answer.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                mCheckBtn.setEnabled(true);
            }
        });

        // The five buttons line up with choiceList[0..4] and with the group's child order, and
        // showQuiz reads five choices from each quiz.
        mRadioButtons = new RadioButton[5];
        mRadioButtons[0] = (RadioButton)findViewById(R.id.quiz_answer0);
        mRadioButtons[1] = (RadioButton)findViewById(R.id.quiz_answer1);
        mRadioButtons[2] = (RadioButton)findViewById(R.id.quiz_answer2);
        mRadioButtons[3] = (RadioButton)findViewById(R.id.quiz_answer3);
        mRadioButtons[4] = (RadioButton)findViewById(R.id.quiz_answer4);

        mCheckBtn = findViewById(R.id.check_btn);
        mResultContainer = findViewById(R.id.result_container);
        mResultTxt = (TextView)findViewById(R.id.quiz_label_result);

        mNextBtn = findViewById(R.id.next_btn);
        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showQuiz handles an index past the end by showing the report, so no bounds check
                // is needed here.
                showQuiz(mCurrentQuizIndex + 1);
            }
        });

        mResultLayout = findViewById(R.id.report_layout);
        mResultCorrectCountTxt = (TextView)findViewById(R.id.report_correct_count);
        mResultIncorrectCountTxt = (TextView)findViewById(R.id.report_incorrect_count);
        mResultScoreTxt = (TextView)findViewById(R.id.report_score);
        mResultGradeTxt = (TextView)findViewById(R.id.report_grade);
        mResultReportBtn = findViewById(R.id.report_btn);
        mResultReportBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.sendEvent(getApplication(), "Report Page", "");
                Intent intent = new Intent(VQuizActivity.this, VReportActivity.class);
                startActivity(intent);
            }
        });
        mResultNextBtn = findViewById(R.id.next_quiz_btn);
        mResultNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The next level wraps after 10 to level 1 of the next section; for example,
                // section 3 level 10 becomes section 4 level 1. showReport shows this button only
                // when mLevel.isLast() is false.
                int section = mLevel.section;
                int level = mLevel.level + 1;
                if (level > 10) {
                    section++;
                    level = 1;
                }
                loadData(section, level);
            }
        });

        // Neither panel is visible until loadData calls showQuiz or showReport.
        mQuizLayout.setVisibility(View.GONE);
        mResultLayout.setVisibility(View.GONE);
    }

    /**
     * There are 11 section titles indexed by section-1 and 10 level titles indexed by level-1,
     * which matches the wrap at level 10 in the next-level button.
     */
    final int[] SECTION_TITLE_RES = {
            R.string.section_01, R.string.section_02, R.string.section_03, R.string.section_04,
            R.string.section_05, R.string.section_06, R.string.section_07, R.string.section_08,
            R.string.section_09, R.string.section_10, R.string.section_11,
    };

    final int[] LEVEL_TITLE_RES = {
            R.string.vocab_quiz_27, R.string.vocab_quiz_28, R.string.vocab_quiz_29, R.string.vocab_quiz_30, R.string.vocab_quiz_31,
            R.string.vocab_quiz_32, R.string.vocab_quiz_33, R.string.vocab_quiz_34, R.string.vocab_quiz_35, R.string.vocab_quiz_36,
    };

    public void loadData(int section, int level) {
        SQLiteDatabase db = DBHelper.getInstance(this).getWritableDatabase();

        mLevel = VLevel.getInstance(this, section, level);

        // Twenty questions are requested from the generator for this level; the count shown and
        // the score use the size of the list that comes back.
        mQuizList = QuizGenerator.generate(db, mLevel, 20);
        // The index and the correct count (below) are reset before showQuiz(0), so moving to the
        // next level starts a clean run.
        mCurrentQuizIndex = 0;

        TextView headerSection = (TextView)findViewById(R.id.quiz_label_section);
        headerSection.setText(SECTION_TITLE_RES[section-1]);

        TextView headerLevel= (TextView)findViewById(R.id.quiz_label_level);
        headerLevel.setText(LEVEL_TITLE_RES[level-1]);

        mCorrectCount = 0;
        showQuiz(0);
    }

    private void showQuiz(int quizIndex) {
        // Moving past the last question leads to the report. An empty list goes straight there as
        // well.
        if (quizIndex >= mQuizList.size()) {
            showReport();
            return;
        }

        // The header is gray while questions are shown, and showReport switches it back to
        // header_bg.
        mHeaderView.setBackgroundColor(getResources().getColor(R.color.header_bg_gray));
        mQuizLayout.setVisibility(View.VISIBLE);
        mResultLayout.setVisibility(View.GONE);

        mCurrentQuizIndex = quizIndex;

        // The event label is section-level-index; for example, the first question of section 2
        // level 5 is logged as "2-5-0".
        Analytics.sendEvent(getApplication(), "VQuiz Begin", mLevel.section + "-" + mLevel.level + "-" + quizIndex);

        final VQuiz quiz = mQuizList.get(quizIndex);

        // The question type decides the instruction texts and whether the question is drawn in
        // bold.
        if (quiz.type == VQuiz.Type.DEFINITION_TO_WORD) {
            mQuestionDescrTxt.setText(R.string.quiz_page_01);
            mQuestionTypeTxt.setText(R.string.quiz_page_03);
            mQuestionTxt.setTypeface(null, Typeface.NORMAL);
        } else {
            mQuestionDescrTxt.setText(R.string.quiz_page_02);
            mQuestionTypeTxt.setText(R.string.quiz_page_04);
            mQuestionTxt.setTypeface(null, Typeface.BOLD);
        }

        // The number on screen is 1-based, so index 0 is shown as "1" of the list size.
        mQuestionNumberTxt.setText("" + (quizIndex+1));
        mQuestionCountTxt.setText(""+mQuizList.size());

        mQuestionTxt.setText(quiz.question);

        mRadioGroup.clearCheck();

        for (int i = 0; i < mRadioButtons.length; i++) {
            RadioButton rb = mRadioButtons[i];
            rb.setText(quiz.choiceList[i]);
            // Colors and enabled states left over from grading the previous question are reset
            // here.
            rb.setTextColor(getResources().getColor(R.color.text_normal));
            rb.setEnabled(true);
        }

        // This has to come after clearCheck, because clearing a selection can fire the change
        // listener, and that listener enables Check.
        mCheckBtn.setEnabled(false);

        mRadioGroup.setEnabled(true);

        // A new listener is set for every question so that it grades the quiz object shown now.
        mCheckBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int buttonId = mRadioGroup.getCheckedRadioButtonId();
                View rb = mRadioGroup.findViewById(buttonId);
                // The position of the checked child in the group is compared with
                // correctChoiceIndex, so the group's child order must match the choiceList order.
                int childIndex = mRadioGroup.indexOfChild(rb);
                showResult(quiz, childIndex);

                // Locking the buttons stops the answer from changing after grading, so each
                // question can add to mCorrectCount at most once.
                mCheckBtn.setEnabled(false);
                for (int i = 0; i < mRadioButtons.length; i++) {
                    mRadioButtons[i].setEnabled(false);
                }
            }
        });

        mResultContainer.setVisibility(View.GONE);
    }

    private void showResult(VQuiz quiz, int selectedIndex) {
        int correctColor = getResources().getColor(R.color.text_correct);
        int incorrectColor = getResources().getColor(R.color.text_incorrect);
        // A correct answer increases mCorrectCount. A wrong answer is colored red, and the correct
        // choice is colored green either way.
        if (quiz.correctChoiceIndex == selectedIndex) {
            mResultTxt.setText(R.string.quiz_page_06);
            mResultTxt.setTextColor(correctColor);
            mCorrectCount++;
        } else {
            mResultTxt.setText(R.string.quiz_page_07);
            mResultTxt.setTextColor(incorrectColor);
            mRadioButtons[selectedIndex].setTextColor(incorrectColor);
        }

        mRadioButtons[quiz.correctChoiceIndex].setTextColor(correctColor);

        mResultContainer.setVisibility(View.VISIBLE);
    }

    private void showReport() {
        // The score is a percentage of the list size; for example, 15 correct out of 20 gives
        // 15*100/20 = 75.0, shown as "75.0 %". With an empty list, the float division gives NaN
        // rather than throwing.
        float score = (float)mCorrectCount*100.0f/(float)mQuizList.size();

        // The score is stored on the level before the report is shown.
        mLevel.setScore(this, score);

        Analytics.sendEvent(getApplication(), "VQuiz End", mLevel.section + "-" + mLevel.level);

        mResultContainer.setVisibility(View.GONE);

        mHeaderView.setBackgroundColor(getResources().getColor(R.color.header_bg));
        mQuizLayout.setVisibility(View.GONE);
        mResultLayout.setVisibility(View.VISIBLE);
        mResultCorrectCountTxt.setText(""+mCorrectCount);
        mResultIncorrectCountTxt.setText(""+(mQuizList.size()-mCorrectCount));
        mResultScoreTxt.setText(""+score + " %");
        mResultGradeTxt.setText(VLevel.getGradeString(score));

        boolean isLevelLast = mLevel.isLast();
        // INVISIBLE hides the next-level button but keeps its space in the layout, unlike GONE.
        if (!isLevelLast) {
            mResultNextBtn.setVisibility(View.VISIBLE);
        } else {
            mResultNextBtn.setVisibility(View.INVISIBLE);
        }
    }
}
