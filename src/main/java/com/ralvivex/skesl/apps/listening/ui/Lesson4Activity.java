/*
 * Runs a four-option question with a picture, a question text and a hidden sentence. onCreate
 * loads the Lesson4 list from the readable database, and buildLayout inflates the screen and calls
 * loadData for the "Number" extra. loadData binds the question, the labels and the sentence to the
 * entry and restores its stored letter. Both the radio buttons and their labels record a lowercase
 * letter in the entry and enable the check button when the entry allows it, and checkAnswer(View)
 * then locks the options. The sentence is shown only through the "view the text" button.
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
import com.ralvivex.skesl.apps.listening.model.Lesson4;
import com.ralvivex.skesl.env.Analytics;
import com.ralvivex.skesl.env.DBHelper;

public class Lesson4Activity extends LessonBaseActivity {
    private static final String TAG = "Lesson4Activity";

    private RadioGroup rgAnswers;
    private TextView tvLabelA;
    private TextView tvLabelB;
    private TextView tvLabelC;
    private TextView tvLabelD;
    private RadioButton rbAnswerA;
    private RadioButton rbAnswerB;
    private RadioButton rbAnswerC;
    private RadioButton rbAnswerD;
    private LinearLayout llSentence;
    private TextView tvSentence;
    private TextView tvViewTheTextButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is loaded before buildLayout so that it already exists when loadData runs.
        lessons = Lesson4.load(this, DBHelper.getInstance(this).getReadableDatabase());
        buildLayout();
    }

    /******************* Android Build Layout *********************/

    @Override
    public void buildLayout() {
        setContentView(R.layout.lactivity_lesson4);
        Intent intent = getIntent();
        // A missing "Number" extra falls back to position 0.
        loadData(intent.getIntExtra("Number",0));
        Analytics.sendScreenName(getApplication(), "Lesson4 Screen");
    }

    /******************* Android loader *********************/
    @Override
    public void loadData(int position) {
        super.loadData(position);
        prefix_of_next_lesson = "ld5";

        // answers
        rgAnswers = (RadioGroup) findViewById(R.id.rg_answers);
        tvLabelA = (TextView) findViewById(R.id.tv_label_a);
        tvLabelB = (TextView) findViewById(R.id.tv_label_b);
        tvLabelC = (TextView) findViewById(R.id.tv_label_c);
        tvLabelD = (TextView) findViewById(R.id.tv_label_d);

        rbAnswerA = (RadioButton) findViewById(R.id.rb_answer_a);
        rbAnswerB = (RadioButton) findViewById(R.id.rb_answer_b);
        rbAnswerC = (RadioButton) findViewById(R.id.rb_answer_c);
        rbAnswerD = (RadioButton) findViewById(R.id.rb_answer_d);

        llSentence = (LinearLayout) findViewById(R.id.ll_sentence);
        tvSentence = (TextView) findViewById(R.id.tv_sentence);
        tvViewTheTextButton = (TextView)findViewById(R.id.tv_view_the_text_button);

        // image view
        ImageView iv = (ImageView) findViewById(R.id.iv_image);

        // question
        ((TextView)findViewById(R.id.tv_question)).setText(((Lesson4) entry).getQuestion());

        Picasso.with(this).load(entry.getImageUrl()).placeholder(R.drawable.unknown).into(iv);

        // The sentence starts hidden on every load; only onClickViewTheText shows it.
        llSentence.setVisibility(View.GONE);
        // The model keys options by lowercase letters, the same letters that selectAnswer and
        // setRadioButtonChecked use in this class.
        tvLabelA.setText(" " + ((Lesson4) entry).getOptionContent("a"));
        tvLabelB.setText(" " + ((Lesson4) entry).getOptionContent("b"));
        tvLabelC.setText(" " + ((Lesson4) entry).getOptionContent("c"));
        tvLabelD.setText(" " + ((Lesson4) entry).getOptionContent("d"));

        tvSentence.setText(((Lesson4) entry).getSentences());
        // Selected option
        rgAnswers.clearCheck();
        // The group was just cleared so that a check from the previous entry does not carry over;
        // setRadioButtonChecked then restores the stored letter.
        setRadioButtonsEnabled(entry.canSelectAnswers());
        setRadioButtonChecked();

        // The sentence unlocks once the repeat count reaches 3, or at once for a completed entry.
        tvViewTheTextButton.setEnabled(entry.isCompleted() || entry.getRepeat_count() >= 3);
    }

    @Override
    public boolean checkAnswer(){
        // The verdict comes from the Lesson4 model, which receives this activity as its context.
        return ((Lesson4)entry).checkAnswer(this);
    }

    @Override
    public boolean checkAnswer(View view) {
        boolean answer  = super.checkAnswer(view);
        // On true, buttons and labels are locked, the stored letter is checked again and its
        // button re-enabled, and the text button is re-evaluated. On false, the selection is
        // cleared and every option is disabled.
        if(answer) {
            setRadioButtonsEnabled(false);
            setRadioButtonChecked();
            tvViewTheTextButton.setEnabled(entry.isCompleted() || entry.getRepeat_count() >= 3);
        } else {
            rgAnswers.clearCheck();
            setRadioButtonsEnabled(false);
        }
        return answer;
    }

    /**
     * Matches the trimmed stored letter against a to d, and anything else, such as an empty
     * string, leaves nothing checked. Only the matching radio button is re-enabled, so its label
     * stays disabled after a lock.
     */
    void setRadioButtonChecked(){
        String selectedAnswers = ((Lesson4) entry).getSelected_answer();
        if(selectedAnswers.trim().equals("a")){
            rgAnswers.check(R.id.rb_answer_a);
            rbAnswerA.setEnabled(true);
        } else if(selectedAnswers.trim().equals("b")){
            rgAnswers.check(R.id.rb_answer_b);
            rbAnswerB.setEnabled(true);
        } else if(selectedAnswers.trim().equals("c")){
            rgAnswers.check(R.id.rb_answer_c);
            rbAnswerC.setEnabled(true);
        } else if(selectedAnswers.trim().equals("d")){
            rgAnswers.check(R.id.rb_answer_d);
            rbAnswerD.setEnabled(true);
        }
    }

    /**
     * The labels toggle together with their buttons, because tapping a label also selects an
     * option.
     */
    void setRadioButtonsEnabled(boolean enabled){
        rbAnswerA.setEnabled(enabled);
        rbAnswerB.setEnabled(enabled);
        rbAnswerC.setEnabled(enabled);
        rbAnswerD.setEnabled(enabled);
        tvLabelA.setEnabled(enabled);
        tvLabelB.setEnabled(enabled);
        tvLabelC.setEnabled(enabled);
        tvLabelD.setEnabled(enabled);
    }

    /**
     * Each radio button records its lowercase letter, and the check button then follows
     * entry.canCheck().
     */
    public void onClickAnswerOptions(View view) {
        if(view.getId() == R.id.rb_answer_a) {
            ((Lesson4) entry).selectAnswer("a");
            ivCheckAnswer.setEnabled(entry.canCheck());
        } else if(view.getId() == R.id.rb_answer_b) {
            ((Lesson4) entry).selectAnswer("b");
            ivCheckAnswer.setEnabled(entry.canCheck());
        } else if(view.getId() == R.id.rb_answer_c) {
            ((Lesson4) entry).selectAnswer("c");
            ivCheckAnswer.setEnabled(entry.canCheck());
        } else if(view.getId() == R.id.rb_answer_d) {
            ((Lesson4) entry).selectAnswer("d");
            ivCheckAnswer.setEnabled(entry.canCheck());
        }
    }

    /**
     * Tapping a label checks the matching radio button in the group and records the same letter,
     * so the result is the same as tapping the button itself.
     */
    public void onClickAnswerOptionsLabel(View view) {
        if(view.getId() == R.id.tv_label_a) {
            rgAnswers.check(R.id.rb_answer_a);
            ((Lesson4) entry).selectAnswer("a");
            ivCheckAnswer.setEnabled(entry.canCheck());
        } else if(view.getId() == R.id.tv_label_b) {
            rgAnswers.check(R.id.rb_answer_b);
            ((Lesson4) entry).selectAnswer("b");
            ivCheckAnswer.setEnabled(entry.canCheck());
        } else if(view.getId() == R.id.tv_label_c) {
            rgAnswers.check(R.id.rb_answer_c);
            ((Lesson4) entry).selectAnswer("c");
            ivCheckAnswer.setEnabled(entry.canCheck());
        } else if(view.getId() == R.id.tv_label_d) {
            rgAnswers.check(R.id.rb_answer_d);
            ((Lesson4) entry).selectAnswer("d");
            ivCheckAnswer.setEnabled(entry.canCheck());
        }

    }

    public void onClickViewTheText(View view){
        // The click is logged with the entry title before the sentence is revealed.
        Analytics.sendEvent(getApplication(), "onClickViewTheText", entry.getTitle());
        llSentence.setVisibility(View.VISIBLE);
    }

    @Override
    public void setCanSelectAnswer() {
        // Here only the repeat count decides, so a count below three disables the button and hides
        // the sentence again, even for a completed entry.
        setRadioButtonsEnabled(entry.canSelectAnswers());
        tvViewTheTextButton.setEnabled(entry.getRepeat_count() >= 3);
        if(!tvViewTheTextButton.isEnabled()) {
            llSentence.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPlayAudio(View view) {
        // After the base playback handling, the previous choice is wiped from both the view and
        // the entry and the check button is disabled, so each replay needs a fresh answer.
        super.onPlayAudio(view);
        rgAnswers.clearCheck();
        ((Lesson4) entry).selectAnswer("");
        ivCheckAnswer.setEnabled(false);
    }
}
