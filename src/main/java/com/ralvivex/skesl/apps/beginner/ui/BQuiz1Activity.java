package com.ralvivex.skesl.apps.beginner.ui;

import android.content.ClipData;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.DragEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvivex.skesl.App;
import com.ralvivex.skesl.R;
import com.ralvivex.skesl.apps.beginner.env.AudioPlayer;
import com.ralvivex.skesl.apps.beginner.model.BLesson;
import com.ralvivex.skesl.apps.beginner.model.BQuiz;
import com.ralvivex.skesl.apps.beginner.ui.custom.Quiz1ResultView;
import com.ralvivex.skesl.apps.beginner.ui.custom.QuizOptionContainerLayout;
import com.ralvivex.skesl.apps.beginner.ui.custom.QuizSentenceView;
import com.ralvivex.skesl.env.Analytics;
import com.ralvivex.skesl.expansion.AssetsHelper;
import com.ralvivex.skesl.util.Streams;

import java.util.ArrayList;

/**
 * First quiz of a lesson: the answer chips are dragged into the blanks of five sentences, Check
 * scores them (40 points each), and Next opens Quiz 2, whose result (lesson and passed) is
 * returned to the caller.
 */
public class BQuiz1Activity extends BActionbarBaseActivity {
    public static final int QUIZ1 = 262;
    private static final String TAG = "BQuiz1Activity";

    QuizOptionContainerLayout qoclContainer;
    LinearLayout llSentences;
    ImageView ivCheck;
    LinearLayout llCheckResult;
    Quiz1ResultView qzrView;
    TextView tvNext;
    QuizSentenceView[] sentenceViews;

    private int session;
    private int sentenceWidth;
    private boolean checked = false;
    private BLesson lesson;
    private ArrayList<BQuiz> options;
    AudioPlayer audioPlayer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lesson = (BLesson) getIntent().getExtras().get("lesson");
        session = getIntent().getExtras().getInt("session");
        options = lesson.getQuizzes1();
        buildLayout();

        if (lesson.getNumber() == 1 && App.guideVideoPlayed == 0) {
            App.guideVideoPlayed = 1;
            new AlertDialog.Builder(this, R.style.MyDialogStyle)
                    .setMessage(R.string.bquiz1_guide)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AudioPlayer.stop(audioPlayer);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) return;
        // Quiz 2 answers with the lesson and passed, which go back to the caller unchanged.
        if (requestCode == BQuiz2Activity.QUIZ2) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    private void buildLayout() {
        setContentView(R.layout.activity_quiz1);

        int screenWidth = App.screenWidth(this);
        // In landscape the sentences get half the width, as in Quiz 2.
        sentenceWidth = screenWidth > App.screenHeight(this) ? screenWidth / 2 : screenWidth;

        qoclContainer = (QuizOptionContainerLayout) findViewById(R.id.qocl_container);
        llSentences = (LinearLayout) findViewById(R.id.ll_sentences);
        ivCheck = (ImageView) findViewById(R.id.iv_check);
        llCheckResult = (LinearLayout) findViewById(R.id.ll_check_result);
        qzrView = (Quiz1ResultView) findViewById(R.id.qzrView);
        tvNext = (TextView) findViewById(R.id.tv_next_button);

        setActionBarLeftButtonEnabled(true);
        setActionBarRightButtonEnabled(true);
        setActionBarLeftButtonDrawable(R.drawable.ic_toolbar_goback_white);
        setActionBarRightButtonDrawable(lesson.getBookmark(this, 48) ? R.drawable.ic_menu_bookmark_white : R.drawable.ic_menu_bookmark_white_off);
        setTitle("Quiz");

        qoclContainer.setEntry(sentenceWidth, options);

        sentenceViews = new QuizSentenceView[lesson.numOfQuizzes1()];
        for (int i = 0; i < sentenceViews.length; i++) {
            final QuizSentenceView view = new QuizSentenceView(this);
            view.setEditable(false);
            view.setEntry(sentenceWidth, lesson.getQuiz1(i));
            view.setOnDragListener(new View.OnDragListener() {
                @Override
                public boolean onDrag(View v, DragEvent event) {
                    if (checked) return false;
                    if (event.getAction() == DragEvent.ACTION_DROP) {
                        int index = (Integer) event.getLocalState();
                        view.getQuiz().setCandidate(options.get(index).getAnswer());
                        view.refresh(sentenceWidth);
                        ivCheck.setEnabled(lesson.canCheckQuiz1());
                    }
                    return true;
                }
            });
            llSentences.addView(view);
            sentenceViews[i] = view;
        }

        ivCheck.setEnabled(!checked && lesson.canCheckQuiz1());
        llCheckResult.setVisibility(checked ? View.VISIBLE : View.GONE);
        tvNext.setEnabled(checked);
        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lesson.loadQuizzes2(BQuiz1Activity.this);
                Intent intent = new Intent(BQuiz1Activity.this, BQuiz2Activity.class);
                intent.putExtra("lesson", lesson);
                intent.putExtra("session", session);
                gotoActivityForResult(intent, BQuiz2Activity.QUIZ2);
                Analytics.sendEvent(getApplication(), "Next Pressed in Quiz1", lesson.getTitle());
            }
        });

        Analytics.sendScreenName(getApplication(), "Quiz1 Screen" + lesson.toString());
    }

    /**
     * Called by the chip container when a chip is touched; the chip's index into the options
     * travels as the drag's local state.
     */
    public void startDragging(View chip, int index) {
        if (checked) return;
        ClipData data = ClipData.newPlainText("answer", options.get(index).getAnswer());
        chip.startDrag(data, new View.DragShadowBuilder(chip), index, 0);
    }

    public void onClickCheck(View view) {
        checked = true;
        int correct = 0;
        for (QuizSentenceView v : sentenceViews) {
            v.checkResult();
            if (v.getQuiz().getPoint() > 0) correct++;
        }
        lesson.setPointForQuiz1(this, correct * 40);

        // The result view shows the score out of 10, two per sentence.
        qzrView.setPoint(sentenceViews.length * 2, correct * 2);
        llCheckResult.setVisibility(View.VISIBLE);
        ivCheck.setEnabled(false);
        tvNext.setEnabled(true);

        AudioPlayer.stop(audioPlayer);
        String sound = correct * 2 >= 5 ? "tada.wav" : "try_again.wav";
        AssetFileDescriptor afd = null;
        try {
            afd = AssetsHelper.getAssetFileDescriptor(this, sound);
            audioPlayer = AudioPlayer.play(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength(), null);
        } catch (Exception e) {
            Log.e(TAG, "Opening asset file failed - " + sound);
        } finally {
            Streams.closeQuietly(afd);
        }

        Analytics.sendEvent(getApplication(), "Check Pressed in Quiz1", lesson.getTitle());
    }

    @Override
    public void onActionBarRightButtonClicked(View view) {
        boolean bookmarkOn = !lesson.getBookmark(this, 48);
        lesson.setBookmark(this, 48, bookmarkOn);
        setActionBarRightButtonDrawable(bookmarkOn ? R.drawable.ic_menu_bookmark_white : R.drawable.ic_menu_bookmark_white_off);
    }

    @Override
    public void onActionBarLeftButtonClicked(View view) {
        super.onActionBarLeftButtonClicked(view);
        onBackPressed();
    }

    @Override
    public void setTitle(String title) {
        TextView tvTitle = (TextView) findViewById(R.id.tv_actionbar_title);
        if (tvTitle != null) {
            tvTitle.setText(title);
            tvTitle.setTextColor(Color.WHITE);
        }
    }

    @Override
    public String toString() {
        return TAG;
    }
}
