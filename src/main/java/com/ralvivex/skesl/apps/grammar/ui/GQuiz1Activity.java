/*
 * Shows one multiple-choice grammar question from a lesson's quiz, scores the user's pick, and
 * hands off to the activity for the next question. onCreate reads the lesson, quiz id, point
 * multiplier, series (quiz order 0 or 1) and zero-based question number from the launching intent.
 * loadData then pulls the quiz rows from the database and builds one radio button per choice.
 * Checking an answer compares the letter of the picked button's position with the stored answer,
 * writes the score and reveals the button that continues. Every continue button runs the same
 * walk: the next question in the current series, otherwise the first question of series 1,
 * otherwise closing the screen.
 */
package com.ralvivex.skesl.apps.grammar.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralvivex.skesl.R;
import com.ralvivex.skesl.apps.grammar.env.GDBManager;
import com.ralvivex.skesl.apps.grammar.model.GQuizItem;
import com.ralvivex.skesl.env.Analytics;
import com.ralvivex.skesl.env.DBHelper;

import java.util.List;

public class GQuiz1Activity extends GQuizBaseActivity {

    /**
     * Intent extra keys shared with the other quiz activities. The order picks the series: 0 reads
     * the quiztype1/quiz1 columns and 1 reads quiztype2/quiz2. The number is the zero-based row in
     * the loaded list.
     */
    public static final String TAG_QUIZ_ORDER = "tag_quiz_order";
    public static final String TAG_QUIZ_NUMBER = "tag_quiz_number";
    private final int RADIO_BASE_ID = 1000;
    private int mQuizId;
    private int mLessonId;
    private String mStrCategory;
    private String mStrTitle;
    /**
     * Per-lesson multiplier from the intent, defaulting to 1 when the extra is absent; a correct
     * answer scores this value times mTotalPoint.
     */
    private float mPointX = 0f;
    private TextView txt_title;
    private TextView txt_instruction;
    private TextView txt_quiz;
    private TextView txt_state;
    private TextView txt_currentQuiz;
    private ImageView img_state;
    private Button but_checkanswer;
    private Button but_completeanswer;
    private Button but_completequiz;
    private Button but_nextquiz;

    private String strInstruction;
    private String strChoice;
    private String strQuizInfo;
    private RadioGroup rg_answers;
    /**
     * Id of the checked radio button, or -1 before any pick; button ids are 1000 plus the choice
     * index.
     */
    private int mCheckedAnswerId = -1;

    /**
     * Zero-based index into mQuizItemList of the question on screen; it is saved one-based as the
     * score's question number.
     */
    private int mQuizNumber;
    private int mQuizOrder;
    /**
     * Number of comma-separated parts in the stored answer, filled by checkAnswer before the score
     * is computed from it.
     */
    private int mTotalPoint = 0;
    /**
     * Every row of the quiz, loaded once in loadData; both series read their question, choices and
     * type from these same rows.
     */
    private List<GQuizItem> mQuizItemList;
    private String[] mArrChoice;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gquiz1_layout);
        Intent intent = getIntent();
        mStrCategory = intent.getStringExtra("tag_lesson_category");
        mStrTitle = intent.getStringExtra("tag_lesson_title");
        mQuizId = intent.getIntExtra("tag_lesson_quizid", 0);
        mLessonId = intent.getIntExtra("tag_lesson_id", 0);
        mPointX = getIntent().getFloatExtra("tag_lesson_pointx", 1f);
        mQuizOrder = getIntent().getIntExtra(TAG_QUIZ_ORDER, 0);
        mQuizNumber = getIntent().getIntExtra(TAG_QUIZ_NUMBER, 0);
        // finish only marks the activity to close, so the setup below still runs in this call.
        if(mStrCategory == null || mStrTitle == null) {
            finish();
        }
        final ActionBar actionBar = getSupportActionBar();
        if(actionBar!=null) {
            Resources res = getResources();
            Bitmap bg = BitmapFactory.decodeResource(res, R.mipmap.back_title);
            actionBar.setBackgroundDrawable(new BitmapDrawable(res, bg));
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setTitle(mStrCategory);
        }

        img_state = (ImageView)findViewById(R.id.img_state);
        txt_state = (TextView)findViewById(R.id.txt_state);
        rg_answers = (RadioGroup)findViewById(R.id.rg_answers);
        // Any pick, including a change of pick, records the id and enables the check button;
        // nothing else enables that button before a check.
        rg_answers.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                mCheckedAnswerId = checkedId;
                but_checkanswer.setEnabled(true);
            }
        });

        txt_title = (TextView)findViewById(R.id.txt_title);
        txt_instruction = (TextView)findViewById(R.id.txt_instruction);
        txt_quiz = (TextView)findViewById(R.id.txt_quiz);
        txt_title.setText(mStrTitle);
        but_checkanswer = (Button)findViewById(R.id.but_checkanswer);
        but_checkanswer.setEnabled(false);
        but_checkanswer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mCheckedAnswerId == -1) return;
                // Stays 0 on a wrong answer, so the stored score for this question is 0.
                float newScore = 0;
                if(checkAnswer()) {
                    img_state.setImageDrawable(getResources().getDrawable(R.mipmap.correct));
                    txt_state.setText("CORRECT");
                    txt_state.setTextColor(Color.rgb(26, 159, 49));
                    img_state.setVisibility(View.VISIBLE);
                    txt_state.setVisibility(View.VISIBLE);
                    // Example: with mPointX 2 and a stored answer of "b", mTotalPoint is 1 and the
                    // score is 2.0.
                    newScore = mPointX * mTotalPoint;
                    playCorrectEffectSound();
                }
                else {
                    img_state.setImageDrawable(getResources().getDrawable(R.mipmap.incorrect));
                    txt_state.setText("INCORRECT");
                    txt_state.setTextColor(Color.rgb(196, 62, 40));
                    img_state.setVisibility(View.VISIBLE);
                    txt_state.setVisibility(View.VISIBLE);
                    playInCorrectEffectSound();
                    showAnswerButton();
                }

                DBHelper dbHelper = DBHelper.getInstance(GQuiz1Activity.this);
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                // The question number passed is one-based, so the first question is saved as
                // number 1, alongside the series and quiz id.
                GDBManager.updateQuizScore(db, mQuizOrder, mQuizId, mQuizNumber + 1, newScore);

                // Disabling a RadioGroup does not disable its children, so each button is disabled
                // as well to freeze the pick after checking.
                rg_answers.setEnabled(false);
                for(int nIdx = 0; nIdx < rg_answers.getChildCount(); nIdx++) {
                    rg_answers.getChildAt(nIdx).setEnabled(false);
                }
                but_checkanswer.setEnabled(false);
                // isLastQuiz can only be true in series 1 and isLastQuiz1 only in series 0, so at
                // most one of these end-of-series blocks runs.
                if(isLastQuiz()) showMedalforLesson(mLessonId);
                but_nextquiz.setEnabled(true);
                if(isLastQuiz1()){
                    playEffectSound();
                    showQuiz1Complete(mLessonId);
                    but_nextquiz.setText(getString(R.string.start_quiz2));
                }
                but_checkanswer.setVisibility(View.INVISIBLE);
                // Exactly one continue button ends up visible: the complete-answer button at the
                // end of series 1, the complete-quiz button at the end of series 0, otherwise the
                // next button.
                if(isLastQuiz()){
                    but_completequiz.setVisibility(View.GONE);
                    but_completeanswer.setVisibility(View.VISIBLE);
                    but_nextquiz.setVisibility(View.INVISIBLE);
                }else if(isLastQuiz1()){
                    but_completequiz.setVisibility(View.VISIBLE);
                    but_completeanswer.setVisibility(View.GONE);
                    but_nextquiz.setVisibility(View.INVISIBLE);
                }else{
                    but_completequiz.setVisibility(View.GONE);
                    but_completeanswer.setVisibility(View.GONE);
                    but_nextquiz.setVisibility(View.VISIBLE);
                }
            }
        });

        but_completeanswer = (Button)findViewById(R.id.but_completeanswer);
        but_completeanswer.setEnabled(true);
        but_completeanswer.setVisibility(View.GONE);
        but_completeanswer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In series 0 the walk moves to the next row if it has a nonzero series-0 type,
                // otherwise it restarts at row 0 with that row's series-1 type.
                if(mQuizOrder==0){
                    if(mQuizItemList.size() > mQuizNumber + 1)
                    {
                        mQuizNumber++;
                        GQuizItem quizItem = mQuizItemList.get(mQuizNumber);
                        if( quizItem.quiztype1 != 0)
                        {
                            // mQuizNumber is already advanced, so openQuizActivity sends the new
                            // index to the next screen.
                            openQuizActivity(quizItem.quiztype1, 0);
                        }
                        else{
                            // Reset before the call because openQuizActivity sends mQuizNumber as
                            // the start index. For example, if row 1 has quiztype1 0, row 0 opens
                            // as series 1 with its quiztype2.
                            mQuizNumber = 0;
                            quizItem = mQuizItemList.get(mQuizNumber);
                            int quizType = quizItem.quiztype2;
                            openQuizActivity(quizType, 1);
                        }
                    }
                    else
                    {
                        mQuizNumber = 0;
                        GQuizItem quizItem = mQuizItemList.get(mQuizNumber);
                        int quizType = quizItem.quiztype2;
                        openQuizActivity(quizType, 1);
                    }
                }
                else {
                    // In series 1 the walk ends when the list runs out or the next row has
                    // quiztype2 0, and the screen just closes.
                    if(mQuizItemList.size() > mQuizNumber + 1)
                    {
                        mQuizNumber++;
                        GQuizItem quizItem = mQuizItemList.get(mQuizNumber);
                        if( quizItem.quiztype2 != 0)
                            openQuizActivity(quizItem.quiztype2, 1);
                        else
                            gotoNextLesson();
                    }
                    else
                        gotoNextLesson();
                }
            }
        });
        but_completequiz = (Button)findViewById(R.id.but_completequiz);
        but_completequiz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same walk as the complete-answer button, keyed on the same fields.
                if(mQuizOrder==0){
                    if(mQuizItemList.size() > mQuizNumber + 1)
                    {
                        mQuizNumber++;
                        GQuizItem quizItem = mQuizItemList.get(mQuizNumber);
                        if( quizItem.quiztype1 != 0)
                        {
                            openQuizActivity(quizItem.quiztype1, 0);
                        }
                        else{
                            mQuizNumber = 0;
                            quizItem = mQuizItemList.get(mQuizNumber);
                            int quizType = quizItem.quiztype2;
                            openQuizActivity(quizType, 1);
                        }
                    }
                    else
                    {
                        mQuizNumber = 0;
                        GQuizItem quizItem = mQuizItemList.get(mQuizNumber);
                        int quizType = quizItem.quiztype2;
                        openQuizActivity(quizType, 1);
                    }
                }
                else {
                    if(mQuizItemList.size() > mQuizNumber + 1)
                    {
                        mQuizNumber++;
                        GQuizItem quizItem = mQuizItemList.get(mQuizNumber);
                        if( quizItem.quiztype2 != 0)
                            openQuizActivity(quizItem.quiztype2, 1);
                        else
                            gotoNextLesson();
                    }
                    else
                        gotoNextLesson();
                }
            }
        });
        but_nextquiz = (Button)findViewById(R.id.but_nextquiz);
        but_nextquiz.setEnabled(false);
        but_nextquiz.setVisibility(View.INVISIBLE);
        but_nextquiz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same walk again; all three buttons advance mQuizNumber identically.
                if(mQuizOrder==0){
                    if(mQuizItemList.size() > mQuizNumber + 1)
                    {
                        mQuizNumber++;
                        GQuizItem quizItem = mQuizItemList.get(mQuizNumber);
                        if( quizItem.quiztype1 != 0)
                        {
                            openQuizActivity(quizItem.quiztype1, 0);
                        }
                        else{
                            mQuizNumber = 0;
                            quizItem = mQuizItemList.get(mQuizNumber);
                            int quizType = quizItem.quiztype2;
                            openQuizActivity(quizType, 1);
                        }
                    }
                    else
                    {
                        mQuizNumber = 0;
                        GQuizItem quizItem = mQuizItemList.get(mQuizNumber);
                        int quizType = quizItem.quiztype2;
                        openQuizActivity(quizType, 1);
                    }
                }
                else {
                    if(mQuizItemList.size() > mQuizNumber + 1)
                    {
                        mQuizNumber++;
                        GQuizItem quizItem = mQuizItemList.get(mQuizNumber);
                        if( quizItem.quiztype2 != 0)
                            openQuizActivity(quizItem.quiztype2, 1);
                        else
                            gotoNextLesson();
                    }
                    else
                        gotoNextLesson();
                }
            }
        });
        // Must run after the views above are bound, since it fills the instruction and question
        // views and adds radio buttons to rg_answers.
        loadData();
        txt_currentQuiz = (TextView)findViewById(R.id.txt_currentQuiz);
        // Shows position over series length. For example, index 1 with four rows that have a
        // nonzero type for this series shows "2/4".
        txt_currentQuiz.setText((mQuizNumber+1) +"/" + getQuizCount());
        // At load the matching complete button is INVISIBLE rather than GONE, so it keeps its
        // layout space until a check reveals it.
        if(isLastQuiz()){
            but_completeanswer.setVisibility(View.INVISIBLE);
            but_completequiz.setVisibility(View.GONE);
        }else if(isLastQuiz1()){
            but_completeanswer.setVisibility(View.GONE);
            but_completequiz.setVisibility(View.INVISIBLE);
        }else{
            but_completeanswer.setVisibility(View.GONE);
            but_completequiz.setVisibility(View.GONE);
        }
        // The screen name is the literal prefix joined directly to the lesson title, with no
        // separator.
        Analytics.sendScreenName(getApplication(),"Quiz1 Screen"+mStrTitle);
    }

    /**
     * Counts the rows whose type for the current series is nonzero; any other order value yields
     * 0. Example: quiztype1 values 1, 3, 0 give 2 for series 0.
     */
    private int getQuizCount(){
        int nCount = 0;
        if(mQuizOrder==0) {
            for(int i = 0; i < mQuizItemList.size(); i++){
                if(mQuizItemList.get(i).quiztype1 != 0){
                    nCount ++;
                }
            }
        } else if(mQuizOrder==1){
            for(int i = 0; i < mQuizItemList.size(); i++){
                if(mQuizItemList.get(i).quiztype2 != 0){
                    nCount ++;
                }
            }
        }
        return nCount;

    }

    /**
     * True only in series 1, when there is no next row or the next row's quiztype2 is 0. The
     * continue buttons use the same test to decide to finish.
     */
    private boolean isLastQuiz(){
        if(mQuizOrder==1){
            if( mQuizItemList.size() <= mQuizNumber+1 ||  mQuizItemList.get(mQuizNumber+1).quiztype2 == 0)
                return true;
        }
        return false;
    }

    /**
     * Series-0 counterpart: true when there is no next row or its quiztype1 is 0, which is the
     * point where the walk switches to series 1.
     */
    private boolean isLastQuiz1(){
        if(mQuizOrder==0){
            if( mQuizItemList.size() <= mQuizNumber+1 ||  mQuizItemList.get(mQuizNumber+1).quiztype1 == 0)
                return true;
        }
        return false;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen; scores already written by earlier checks stay in the
        // database.
        switch(item.getItemId())
        {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadData(){

        DBHelper dbHelper = DBHelper.getInstance(this);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        mQuizItemList = GDBManager.loadQuiz(db, mQuizId);
        // On a null or empty list the method returns before setting any text or choices, leaving
        // the question area blank.
        if(mQuizItemList == null)
            return;

        if(mQuizItemList.size() == 0)
            return;

        // The instruction always comes from row 0, while the question and choices come from the
        // current row.
        GQuizItem firstItem = mQuizItemList.get(0);
        GQuizItem quizItem = mQuizItemList.get(mQuizNumber);

        if(mQuizOrder==0){
            strInstruction = firstItem.instruction1;
            strQuizInfo = quizItem.quiz1;
            strChoice = quizItem.choice1;
        }
        else
        {
            strInstruction = firstItem.instruction2;
            strQuizInfo = quizItem.quiz2;
            strChoice = quizItem.choice2;
        }

        getChoiceArrayList(strChoice);
        // Instruction and question are stored as HTML and rendered through Html.fromHtml.
        txt_instruction.setText(Html.fromHtml(strInstruction));
        txt_quiz.setText(Html.fromHtml(strQuizInfo));
    }

    /**
     * Maps types 1 to 5 to the five quiz activities. It passes on the lesson extras with the given
     * order and the current mQuizNumber, then finishes this screen so the quiz screens replace one
     * another rather than stacking. An unknown type starts nothing and leaves this screen open.
     */
    private void openQuizActivity(int nQuizType, int quizOrder) {
        switch (nQuizType)
        {
            case 1:
                Intent intentQuiz1 = new Intent(this, GQuiz1Activity.class);
                intentQuiz1.putExtra("tag_lesson_category", mStrCategory);
                intentQuiz1.putExtra("tag_lesson_title", mStrTitle);
                intentQuiz1.putExtra("tag_lesson_quizid", mQuizId);
                intentQuiz1.putExtra("tag_lesson_id", mLessonId);
                intentQuiz1.putExtra("tag_lesson_pointx", mPointX);
                intentQuiz1.putExtra(GQuiz1Activity.TAG_QUIZ_ORDER, quizOrder);
                intentQuiz1.putExtra(GQuiz1Activity.TAG_QUIZ_NUMBER, mQuizNumber);
                startActivity(intentQuiz1);
                finish();
                break;

            case 2:
                Intent intentQuiz2 = new Intent(this, GQuiz2Activity.class);
                intentQuiz2.putExtra("tag_lesson_category", mStrCategory);
                intentQuiz2.putExtra("tag_lesson_title", mStrTitle);
                intentQuiz2.putExtra("tag_lesson_quizid", mQuizId);
                intentQuiz2.putExtra("tag_lesson_id", mLessonId);
                intentQuiz2.putExtra("tag_lesson_pointx", mPointX);
                intentQuiz2.putExtra(GQuiz1Activity.TAG_QUIZ_ORDER, quizOrder);
                intentQuiz2.putExtra(GQuiz1Activity.TAG_QUIZ_NUMBER, mQuizNumber);
                startActivity(intentQuiz2);
                finish();
                break;

            case 3:
                Intent intentQuiz3 = new Intent(this, GQuiz3Activity.class);
                intentQuiz3.putExtra("tag_lesson_category", mStrCategory);
                intentQuiz3.putExtra("tag_lesson_title", mStrTitle);
                intentQuiz3.putExtra("tag_lesson_quizid", mQuizId);
                intentQuiz3.putExtra("tag_lesson_id", mLessonId);
                intentQuiz3.putExtra("tag_lesson_pointx", mPointX);
                intentQuiz3.putExtra(GQuiz1Activity.TAG_QUIZ_ORDER, quizOrder);
                intentQuiz3.putExtra(GQuiz1Activity.TAG_QUIZ_NUMBER, mQuizNumber);
                startActivity(intentQuiz3);
                finish();
                break;

            case 4:
                Intent intentQuiz4 = new Intent(this, GQuiz4Activity.class);
                intentQuiz4.putExtra("tag_lesson_category", mStrCategory);
                intentQuiz4.putExtra("tag_lesson_title", mStrTitle);
                intentQuiz4.putExtra("tag_lesson_quizid", mQuizId);
                intentQuiz4.putExtra("tag_lesson_id", mLessonId);
                intentQuiz4.putExtra("tag_lesson_pointx", mPointX);
                intentQuiz4.putExtra(GQuiz1Activity.TAG_QUIZ_ORDER, quizOrder);
                intentQuiz4.putExtra(GQuiz1Activity.TAG_QUIZ_NUMBER, mQuizNumber);
                startActivity(intentQuiz4);
                finish();
                break;

            case 5:
                Intent intentQuiz5 = new Intent(this, GQuiz5Activity.class);
                intentQuiz5.putExtra("tag_lesson_category", mStrCategory);
                intentQuiz5.putExtra("tag_lesson_title", mStrTitle);
                intentQuiz5.putExtra("tag_lesson_quizid", mQuizId);
                intentQuiz5.putExtra("tag_lesson_id", mLessonId);
                intentQuiz5.putExtra("tag_lesson_pointx", mPointX);
                intentQuiz5.putExtra(GQuiz1Activity.TAG_QUIZ_ORDER, quizOrder);
                intentQuiz5.putExtra(GQuiz1Activity.TAG_QUIZ_NUMBER, mQuizNumber);
                startActivity(intentQuiz5);
                finish();
                break;
            default:
                break;
        }
    }
    /**
     * Splits the choice text on the literal "<br />" tag, strips newlines and surrounding spaces,
     * and adds one radio button per part in order. Example: "go<br />\nwent<br />gone" gives
     * buttons "go", "went" and "gone" with ids 1000, 1001 and 1002. A null string adds no buttons.
     */
    private void getChoiceArrayList(String _strChoice){
        if(_strChoice == null) return;
        mArrChoice = _strChoice.split("<br />");
        for(int i = 0; i < mArrChoice.length; i ++)
        {
            mArrChoice[i] = mArrChoice[i].replace("\n","");
            mArrChoice[i] = mArrChoice[i].trim();
            final RadioButton radioButton = new RadioButton(this);
            float xHeight = getResources().getDimension(R.dimen._110dp);
            float yWidth = getResources().getDimension(R.dimen._35dp);
            RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(25, 30, 0, 0);
            radioButton.setLayoutParams(layoutParams);
            radioButton.setPadding(25, 10, 25, 10);
            radioButton.setGravity(Gravity.LEFT);
            // ids start at 1000 so checkAnswer can map them back to 'a', 'b', ...
            radioButton.setId(i+1000);
            radioButton.setText(mArrChoice[i]);
            // An empty StateListDrawable hides the radio circle, and the selector background shows
            // the checked state instead.
            radioButton.setButtonDrawable(new StateListDrawable());
            radioButton.setTextColor(getResources().getColor(R.color.redorange_color));
            radioButton.setBackgroundResource(R.drawable.radio_button_selector);
            rg_answers.addView(radioButton);
        }
    }

    @Override
    public boolean checkAnswer ()
    {
        GQuizItem quizItem = mQuizItemList.get(mQuizNumber);
        String answer;
        if(mQuizOrder == 0)
        {
            answer = quizItem.answer1;
        }else{
            answer= quizItem.answer2;
        }
        String[] AnsArray = answer.split(",");
        // setAnswerText receives the stored answer string before the comparison is made.
        setAnswerText(answer);
        if(AnsArray != null){
            mTotalPoint = AnsArray.length;
        }
        // The offset from 1000 is the choice index, and adding 97 turns index 0 into 'a', 1 into
        // 'b', and so on.
        char chAnswer =(char)(97 + (mCheckedAnswerId - 1000));
        if(Character.toString(chAnswer).toLowerCase().equals(answer.toLowerCase())) return true;
        return false;
    }

    private void gotoNextQuiz()
    {

    }

    /**
     * Leaving the last question of series 1 just closes this screen; no further activity is
     * started.
     */
    private void gotoNextLesson()
    {
        finish();
    }

}
