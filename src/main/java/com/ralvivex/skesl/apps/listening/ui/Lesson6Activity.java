/*
 * Runs the sixth listening lesson screen, a multiple-choice quiz with options a to d for each
 * question. onCreate loads the Lesson6 list, and buildLayout passes the intent's Number extra to
 * loadData, which binds the views, wires the answer and next-question listeners and calls
 * showQuestion. showQuestion redraws the question, the option titles and the result banner from
 * the entry's state. checkAnswer grades the checked option through the entry; when all questions
 * are correct it plays the effect sound, shows the ribbon and deletes the entry's audio file.
 * getCheckedAnswer and setRadioButtonChecked convert between radio indices 0 to 3 and the letters
 * a to d.
 */
package com.ralvivex.skesl.apps.listening.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ralvivex.skesl.R;
import com.ralvivex.skesl.apps.listening.env.AudioFileProvider;
import com.ralvivex.skesl.apps.listening.model.Lesson6;
import com.ralvivex.skesl.apps.listening.ui.custom.AnswersRadioGroup;
import com.ralvivex.skesl.env.Analytics;
import com.ralvivex.skesl.env.DBHelper;

public class Lesson6Activity extends LessonBaseActivity {

    private static final String TAG = "Lesson6Activity";

    private ImageView ivNextQuestion;
    private TextView tvQuestion;
    private TextView tvCheckResult;
    private AnswersRadioGroup argAnswers;
    private LinearLayout llSentence;
    private TextView tvSentence;
    private TextView tvViewTheTextButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lessons = Lesson6.load(this, DBHelper.getInstance(this).getReadableDatabase());
        buildLayout();
    }

    public void buildLayout() {
        setContentView(R.layout.lactivity_lesson6);
        loadData(getIntent().getIntExtra("Number", 0));
        Analytics.sendScreenName(getApplication(), "Lesson6 Screen");
    }

    private void showQuestion() {
        tvQuestion.setText(((Lesson6) entry).getQuestion());
        argAnswers.setTitle(0, ((Lesson6) entry).getOptionContent("a"));
        argAnswers.setTitle(1, ((Lesson6) entry).getOptionContent("b"));
        argAnswers.setTitle(2, ((Lesson6) entry).getOptionContent("c"));
        argAnswers.setTitle(3, ((Lesson6) entry).getOptionContent("d"));

        // Clearing first stops a selection from the previous question from carrying over; the
        // correct branch below checks the stored answer again.
        argAnswers.clearCheck();
        argAnswers.setEnabled(((Lesson6) entry).canSelectAnswers());
        // A question already answered correctly, while the set is not yet all correct, shows its
        // answer checked with Correct. Once all are correct this branch is skipped and the later
        // branches decide the banner.
        if (((Lesson6) entry).isCorrect() && !((Lesson6) entry).isAllCorrect()) {
            setRadioButtonChecked(((Lesson6) entry).getAnswer());
            llPoint.setVisibility(View.INVISIBLE);
            llCheckResult.setVisibility(View.VISIBLE);
            tvCheckResult.setText("Correct");
            tvCheckResult.setTextColor(Color.parseColor("#ff669900"));
        } else if (((Lesson6) entry).isIncorrect()) {
            llPoint.setVisibility(View.INVISIBLE);
            llCheckResult.setVisibility(View.VISIBLE);
            tvCheckResult.setText("Incorrect");
            tvCheckResult.setTextColor(Color.parseColor("#ffcc0000"));
        } else {
            llPoint.setVisibility(View.INVISIBLE);
            llCheckResult.setVisibility(View.INVISIBLE);
        }

        // The check button starts disabled for each question; the selection listener turns it on
        // again through canCheck.
        ivCheckAnswer.setEnabled(false);
        tvViewTheTextButton.setEnabled(entry.getRepeat_count() >= 3);
    }

    public void loadData(int position) {
        super.loadData(position);

        prefix_of_next_lesson = "ld1";

        ivNextQuestion = (ImageView) findViewById(R.id.iv_next_question_button);
        tvQuestion = (TextView) findViewById(R.id.tv_question);
        tvCheckResult = (TextView) findViewById(R.id.tv_check_result);
        argAnswers = (AnswersRadioGroup) findViewById(R.id.arg_answers);
        llSentence = (LinearLayout) findViewById(R.id.ll_sentence);
        tvSentence = (TextView) findViewById(R.id.tv_sentence);
        tvViewTheTextButton = (TextView) findViewById(R.id.tv_view_the_text_button);

        ImageView ivImage = (ImageView) findViewById(R.id.iv_image);
        Picasso.with(this)
                .load(entry.getImageUrl())
                .placeholder(R.drawable.unknown)
                .into(ivImage);

        tvSentence.setText(((Lesson6) entry).getSentence());
        llSentence.setVisibility(View.GONE);

        argAnswers.setOnAnswerSelectedListener(new AnswersRadioGroup.OnAnswerSelectedListener() {
            @Override
            public void onSelected() {
                ivCheckAnswer.setEnabled(entry.canCheck());
            }
        });
        // showQuestion needs every view above to be bound first, including argAnswers and
        // tvViewTheTextButton.
        showQuestion();

        ivNextQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The entry moves to its next question before the views are redrawn from it.
                Analytics.sendEvent(getApplication(), "Lesson6 Next Question pressed", entry.getTitle());
                ((Lesson6) entry).nextQuestion();
                showQuestion();
            }
        });
        (Lesson6Activity.this).invalidateOptionsMenu();
    }

    /**
     * Overrides the base check without calling it. The entry grades the checked letter, and the
     * check button is disabled whatever the result.
     */
    public boolean checkAnswer(View v) {
        ivCheckAnswer.setEnabled(false);
        llCheckResult.setVisibility(View.VISIBLE);
        if (((Lesson6) entry).checkAnswer(this, getCheckedAnswer())) {
            argAnswers.setEnabled(false);
            setRadioButtonChecked(((Lesson6) entry).getAnswer());
            // The text is unlocked when all questions are correct or the repeat count is at least
            // 3.
            tvViewTheTextButton.setEnabled((((Lesson6) entry).isAllCorrect()) || (entry.getRepeat_count() >= 3));
            tvCheckResult.setText("Correct");
            tvCheckResult.setTextColor(Color.parseColor("#ff669900"));
            // Only the last correct answer hides the banner and finishes the lesson: it plays the
            // sound, shows the ribbon and deletes the audio file through AudioFileProvider.
            if (((Lesson6) entry).isAllCorrect()) {
                llCheckResult.setVisibility(View.INVISIBLE);
                playEffectSound();
                showRibbonByAnim();
                AudioFileProvider.deleteFile(Lesson6Activity.this, entry.getAudio());
            }
            return true;
        } else {
            // A wrong choice is cleared rather than shown, and the options stay disabled until
            // they are turned on again, as setCanSelectAnswer does from the entry.
            argAnswers.clearCheck();
            argAnswers.setEnabled(false);
            tvCheckResult.setText("Incorrect");
            tvCheckResult.setTextColor(Color.parseColor("#ffcc0000"));
            return false;
        }
    }

    void setRadioButtonChecked(String answer) {
        // The answer is trimmed, so " c " checks index 2; any other letter leaves the group
        // unchanged. The matching button is enabled again, so it stays enabled even when the group
        // as a whole is disabled.
        if (answer.trim().equals("a")) {
            argAnswers.setChecked(0);
            argAnswers.setEnabled(0, true);
        } else if (answer.trim().equals("b")) {
            argAnswers.setChecked(1);
            argAnswers.setEnabled(1, true);
        } else if (answer.trim().equals("c")) {
            argAnswers.setChecked(2);
            argAnswers.setEnabled(2, true);
        } else if (answer.trim().equals("d")) {
            argAnswers.setChecked(3);
            argAnswers.setEnabled(3, true);
        }
    }

    String getCheckedAnswer() {
        // Indices 0 to 3 map to a to d; any other index gives an empty string, which is passed to
        // the entry unchanged.
        int i = argAnswers.getChecked_index();
        if (i == 0) return "a";
        else if (i == 1) return "b";
        else if (i == 2) return "c";
        else if (i == 3) return "d";
        else return "";
    }

    public void onClickViewTheText(View view) {
        Analytics.sendEvent(getApplication(), "onClickViewTheText", entry.getTitle());
        llSentence.setVisibility(View.VISIBLE);
    }

    public void setCanSelectAnswer() {
        argAnswers.setEnabled(entry.canSelectAnswers());
        // A correctly answered question has its answer checked again after the group's enabled
        // state is reset above.
        if (((Lesson6) entry).isCorrect()) {
            setRadioButtonChecked(((Lesson6) entry).getAnswer());
        }
        tvViewTheTextButton.setEnabled(entry.getRepeat_count() >= 3);
        // As in showQuestion, a repeat count below 3 disables the button, and the sentence panel
        // is hidden too.
        if (!tvViewTheTextButton.isEnabled()) llSentence.setVisibility(View.GONE);
    }

    public void onPlayAudio(View view) {
        Analytics.sendEvent(getApplication(), "onPlayAudio", entry.getTitle());
        // Logs the event and calls playAudio directly, where Lesson5 calls the base onPlayAudio
        // instead.
        playAudio();
    }

}
