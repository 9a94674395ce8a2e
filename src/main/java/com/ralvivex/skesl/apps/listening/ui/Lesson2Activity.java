/*
 * Runs one picture-based listening question with four lettered options. onCreate loads the Lesson2
 * list from the readable database, and buildLayout inflates the screen and calls loadData for the
 * "Number" extra. loadData binds the picture, the option texts and the radio buttons to the
 * current entry. A click on a radio button stores its letter in the entry and enables the check
 * button when the entry allows a check; checkAnswer(View) then locks the buttons. A "view the
 * text" button reveals the option texts once the entry's repeat count reaches three, and replaying
 * the audio clears the chosen letter.
 */
package com.ralvivex.skesl.apps.listening.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ralvivex.skesl.R;
import com.ralvivex.skesl.apps.listening.model.Lesson2;
import com.ralvivex.skesl.env.Analytics;
import com.ralvivex.skesl.env.DBHelper;

public class Lesson2Activity extends LessonBaseActivity {
    private static final String TAG = "Lesson2Activity";

    private RadioGroup rgAnswers;
    private TextView tvContentA;
    private TextView tvContentB;
    private TextView tvContentC;
    private TextView tvContentD;
    private RadioButton rbAnswerA;
    private RadioButton rbAnswerB;
    private RadioButton rbAnswerC;
    private RadioButton rbAnswerD;
    private TextView tvViewTheTextButton;
    private LinearLayout llOptionContent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is loaded before buildLayout so that it already exists when loadData runs.
        lessons = Lesson2.load(this, DBHelper.getInstance(this).getReadableDatabase());
        buildLayout();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /******************* Android Build Layout *********************/

    @Override
    public void buildLayout() {
        setContentView(R.layout.lactivity_lesson2);
        Intent intent = getIntent();
        // A missing "Number" extra falls back to position 0.
        loadData(intent.getIntExtra("Number", 0));
        Analytics.sendScreenName(getApplication(), "Lesson2 Screen");
    }


    /******************* Android loader *********************/
    @Override
    public void loadData(int position) {
        super.loadData(position);

        prefix_of_next_lesson = "ld3";

        // image view
        ImageView iv = (ImageView) findViewById(R.id.iv_image);
        // The placeholder drawable is shown while Picasso loads the picture URL.
        Picasso.with(this).load(((Lesson2) entry).getPictureUrl()).placeholder(R.drawable.unknown_land).into(iv);

        // answers
        rgAnswers = (RadioGroup) findViewById(R.id.rg_answers);
        tvContentA = (TextView) findViewById(R.id.tv_answer_a);
        tvContentB = (TextView) findViewById(R.id.tv_answer_b);
        tvContentC = (TextView) findViewById(R.id.tv_answer_c);
        tvContentD = (TextView) findViewById(R.id.tv_answer_d);

        rbAnswerA = (RadioButton) findViewById(R.id.rb_answer_a);
        rbAnswerB = (RadioButton) findViewById(R.id.rb_answer_b);
        rbAnswerC = (RadioButton) findViewById(R.id.rb_answer_c);
        rbAnswerD = (RadioButton) findViewById(R.id.rb_answer_d);

        llOptionContent = (LinearLayout) findViewById(R.id.ll_option_content);
        // The option texts start hidden on every load; only onClickViewTheText shows them.
        llOptionContent.setVisibility(View.GONE);
        tvViewTheTextButton = (TextView)findViewById(R.id.tv_view_the_text_button);
        tvContentA.setText(((Lesson2) entry).getOptionContent("A"));
        tvContentB.setText(((Lesson2) entry).getOptionContent("B"));
        tvContentC.setText(((Lesson2) entry).getOptionContent("C"));
        tvContentD.setText(((Lesson2) entry).getOptionContent("D"));

        // Selected option
        rgAnswers.clearCheck();
        setRadioButtonsEnabled(entry.canSelectAnswers());
        setRadioButtonChecked();

        // Here only the repeat count decides: a count of 2 leaves the button disabled, and a count
        // of 3 enables it.
        tvViewTheTextButton.setEnabled(entry.getRepeat_count() >= 3);
    }

    @Override
    public void initOfNextLesson() {
        super.initOfNextLesson();

    }

    @Override
    public boolean checkAnswer(){
        // The verdict comes from the Lesson2 model, which receives this activity as its context.
        return ((Lesson2)entry).checkAnswer(this);
    }

    @Override
    public boolean checkAnswer(View view) {
        // When the base check returns true, all buttons are locked but the stored letter is
        // checked again and its button re-enabled, so the chosen answer stays visible. Otherwise
        // the selection is cleared and all four buttons are disabled.
        boolean answer  = super.checkAnswer(view);
        if(answer) {
            setRadioButtonsEnabled(false);
            setRadioButtonChecked();
            // In this path a completed entry also unlocks the text button, whatever its repeat
            // count.
            tvViewTheTextButton.setEnabled(entry.isCompleted() || entry.getRepeat_count() >= 3);
        } else {

            rgAnswers.clearCheck();
            setRadioButtonsEnabled(false);
        }
        return answer;
    }

    /**
     * Checks the radio button that matches the trimmed stored letter and enables only that one. A
     * value other than A to D, such as an empty selection, leaves the group unchecked.
     */
    void setRadioButtonChecked(){
        String selectedAnswers = ((Lesson2) entry).getSelected_answer();
        if(selectedAnswers.trim().equals("A")){
            rgAnswers.check(R.id.rb_answer_a);
            rbAnswerA.setEnabled(true);
        } else if(selectedAnswers.trim().equals("B")){
            rgAnswers.check(R.id.rb_answer_b);
            rbAnswerB.setEnabled(true);
        } else if(selectedAnswers.trim().equals("C")){
            rgAnswers.check(R.id.rb_answer_c);
            rbAnswerC.setEnabled(true);
        } else if(selectedAnswers.trim().equals("D")){
            rgAnswers.check(R.id.rb_answer_d);
            rbAnswerD.setEnabled(true);
        }
    }

    /**
     * All four radio buttons toggle together; the option text views are left unchanged.
     */
    void setRadioButtonsEnabled(boolean enabled){
        rbAnswerA.setEnabled(enabled);
        rbAnswerB.setEnabled(enabled);
        rbAnswerC.setEnabled(enabled);
        rbAnswerD.setEnabled(enabled);
    }

    /**
     * Each radio button records its uppercase letter in the entry, and the check button then
     * follows entry.canCheck().
     */
    public void onClickAnswerOptions(View view) {
        if(view.getId() == R.id.rb_answer_a) {
            ((Lesson2) entry).selectAnswer("A");
            boolean enabled = entry.canCheck();
            ivCheckAnswer.setEnabled(enabled);
        } else if(view.getId() == R.id.rb_answer_b) {
            ((Lesson2) entry).selectAnswer("B");
            ivCheckAnswer.setEnabled(entry.canCheck());
        } else if(view.getId() == R.id.rb_answer_c) {
            ((Lesson2) entry).selectAnswer("C");
            ivCheckAnswer.setEnabled(entry.canCheck());
        } else if(view.getId() == R.id.rb_answer_d) {
            ((Lesson2) entry).selectAnswer("D");
            ivCheckAnswer.setEnabled(entry.canCheck());
        }

    }

    public void onClickViewTheText(View view){
        // The click is logged with the entry title before the option texts are revealed.
        Analytics.sendEvent(getApplication(), "onClickViewTheText", entry.getTitle());
        llOptionContent.setVisibility(View.VISIBLE);
    }


    @Override
    public void setCanSelectAnswer() {
        // Re-syncs the buttons with the entry's current state and hides the revealed texts again
        // whenever the repeat count is below three.
        setRadioButtonsEnabled(entry.canSelectAnswers());
        tvViewTheTextButton.setEnabled(entry.getRepeat_count() >= 3);
        if(!tvViewTheTextButton.isEnabled()) {
            llOptionContent.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPlayAudio(View view) {
        // After the base playback handling, the previous choice is wiped from both the view and
        // the entry and the check button is disabled, so each replay needs a fresh answer.
        super.onPlayAudio(view);
        rgAnswers.clearCheck();
        ((Lesson2) entry).selectAnswer("");
        ivCheckAnswer.setEnabled(false);
    }

}
