/*
 * Runs the fifth listening lesson screen, where the learner types the sentence they hear. onCreate
 * loads the Lesson5 list through the shared DBHelper. buildLayout then passes the intent's Number
 * extra to loadData, which binds the views to the current entry. Each keystroke is stored in the
 * entry, and the state of the answer field, the check button and the view-the-text button comes
 * from the entry.
 */
package com.ralvivex.skesl.apps.listening.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ralvivex.skesl.R;
import com.ralvivex.skesl.apps.listening.model.Lesson5;
import com.ralvivex.skesl.env.Analytics;
import com.ralvivex.skesl.env.DBHelper;

public class Lesson5Activity extends LessonBaseActivity {

    private static final String TAG = "Lesson5Activity";

    private EditText etAnswer;
    private LinearLayout llSentence;
    private TextView tvSentence;
    private TextView tvViewTheTextButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lessons = Lesson5.load(this, DBHelper.getInstance(this).getReadableDatabase());
        buildLayout();
    }

    public void buildLayout() {
        setContentView(R.layout.lactivity_lesson5);
        // A missing Number extra falls back to position 0.
        loadData(getIntent().getIntExtra("Number", 0));
        Analytics.sendScreenName(getApplication(), "Lesson5 Screen");
    }

    public void loadData(int position) {
        // The base call must run first, because the lines below read entry and expect it to be
        // set.
        super.loadData(position);

        prefix_of_next_lesson = "ld6";

        etAnswer = (EditText) findViewById(R.id.et_answer);
        llSentence = (LinearLayout) findViewById(R.id.ll_sentence);
        tvSentence = (TextView) findViewById(R.id.tv_sentence);
        tvViewTheTextButton = (TextView) findViewById(R.id.tv_view_the_text_button);

        ImageView ivImage = (ImageView) findViewById(R.id.iv_image);
        Picasso.with(this)
                .load(entry.getImageUrl())
                .placeholder(R.drawable.unknown)
                .into(ivImage);

        // The sentence is hidden on every load and appears only through onClickViewTheText.
        llSentence.setVisibility(View.GONE);
        tvSentence.setText(((Lesson5) entry).getSentence());
        // Restores text typed earlier for this entry, so an earlier attempt reappears.
        etAnswer.setText(((Lesson5) entry).getTypedSentence());
        etAnswer.setEnabled(entry.canSelectAnswers());
        // The text can be revealed only at a repeat count of 3 or more; at 2 the button stays
        // disabled.
        tvViewTheTextButton.setEnabled(entry.getRepeat_count() >= 3);

        etAnswer.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ((Lesson5) entry).setTypedSentence(etAnswer.getText().toString());
                // The full text is stored before canCheck runs, so the check button reflects the
                // current answer.
                ivCheckAnswer.setEnabled(entry.canCheck());
            }
        });
    }

    public boolean checkAnswer() {
        return ((Lesson5) entry).checkAnswer(Lesson5Activity.this);
    }

    public boolean checkAnswer(View v) {
        // The field is locked whatever the result; a correct result also unlocks the text if the
        // entry is completed, even below 3 repeats.
        boolean b = super.checkAnswer(v);
        if (b) {
            etAnswer.setEnabled(false);
            tvViewTheTextButton.setEnabled(entry.isCompleted() || (entry.getRepeat_count() >= 3));
        } else {
            etAnswer.setEnabled(false);
        }
        return b;
    }

    public void onClickViewTheText(View view) {
        Analytics.sendEvent(getApplication(), "onClickViewTheText", entry.getTitle());
        llSentence.setVisibility(View.VISIBLE);
    }

    public void setCanSelectAnswer() {
        etAnswer.setEnabled(entry.canSelectAnswers());
        tvViewTheTextButton.setEnabled(entry.getRepeat_count() >= 3);
        // Hides the sentence whenever the count is below 3, so an open panel does not stay
        // visible.
        if (!tvViewTheTextButton.isEnabled()) llSentence.setVisibility(View.GONE);
    }

    public void onPlayAudio(View view) {
        super.onPlayAudio(view);
    }

}
