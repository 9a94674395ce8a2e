/*
 * Runs the second quiz of a lesson. The BLesson and session are taken from the intent extras, the
 * current BQuiz is shown in an editable sentence view above an options container, and Check scores
 * the answer. A result ribbon with a sound is shown for two seconds, then the screen advances to
 * the next quiz and reloads. Progress is kept in a BQuiz2Stat through currentPos and busy, and a
 * new one is created on every resume. Once the lesson reports the quiz as taken, a completed or
 * failed mark is shown and the Complete button returns the lesson with a passed flag through
 * setResult.
 */
package com.ralvivex.skesl.apps.beginner.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvivex.skesl.App;
import com.ralvivex.skesl.R;
import com.ralvivex.skesl.apps.beginner.env.AudioPlayer;
import com.ralvivex.skesl.apps.beginner.model.BLesson;
import com.ralvivex.skesl.apps.beginner.model.BQuiz;
import com.ralvivex.skesl.apps.beginner.model.stat.BQuiz2Stat;
import com.ralvivex.skesl.apps.beginner.ui.custom.QuizOptionContainerLayout;
import com.ralvivex.skesl.apps.beginner.ui.custom.QuizSentenceView;
import com.ralvivex.skesl.env.Analytics;
import com.ralvivex.skesl.expansion.AssetsHelper;

import java.util.ArrayList;

public class BQuiz2Activity extends BActionbarBaseActivity {
    public static final int QUIZ2 = 263;

    /**
     * Filled in by buildLayout. In landscape, the sentence and options views get half the width.
     */
    protected int screenWidth;
    protected int screenHeight;

    // View components
    QuizOptionContainerLayout qoclContainer;
    LinearLayout llSentences;
    ImageView ivCheck;
    QuizSentenceView qzsView;
    LinearLayout llCheckResult;
    FrameLayout qzrView;
    ImageView iv_quiz_result;
    TextView tvQuizResultText;
    TextView tvQuizResultPoint;
    TextView tvNext;
    LinearLayout llNext;
    LinearLayout rootView;

    // Model components
    BQuiz2Stat stat;
    private int session;
    private ArrayList<BQuiz> quizzes;
    private BLesson lesson;
    AudioPlayer audioPlayer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new stat is created and buildLayout re-reads the lesson from the intent on every
        // resume, so the screen is rebuilt each time the activity comes back to the front.
        stat = new BQuiz2Stat();
        buildLayout();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != RESULT_OK) return;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Analytics.sendEvent(this.getApplication(), "Orientation changed", String.valueOf(newConfig.orientation));
        // Both orientations rebuild the whole layout, which re-reads the screen size that
        // getOrientation and the width choice depend on.
        if (newConfig.orientation == 2) {
            buildLayout();
        } else if (newConfig.orientation == 1) {
            buildLayout();
        }

    }
    /**
     * Orientation is derived from the stored size, not from the configuration. For example,
     * 1920x1080 gives landscape. Equal sides give undefined, which callers treat like portrait and
     * so use the full width, because they compare only against landscape.
     */
    protected int getOrientation() {
        return screenWidth > screenHeight ? Configuration.ORIENTATION_LANDSCAPE : screenHeight > screenWidth ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_UNDEFINED;
    }

    private void buildToolbar() {
        setActionBarLeftButtonEnabled(true);
        setActionBarRightButtonEnabled(true);
        setActionBarLeftButtonDrawable(R.drawable.ic_toolbar_goback_white);
        // The icon reflects the lesson's bookmark at slot 48, the same slot that the right-button
        // toggle writes.
        setActionBarRightButtonDrawable(lesson.getBookmark(this, 48) ? R.drawable.ic_menu_bookmark_white : R.drawable.ic_menu_bookmark_white_off);
    }

    @Override
    public void onActionBarRightButtonClicked(View view) {
        // Reads the current value, stores its inverse and updates the icon to match, so a bookmark
        // that is off becomes on.
        boolean bookmarkOn = !lesson.getBookmark(this, 48);
        lesson.setBookmark(this, 48, bookmarkOn);
        setActionBarRightButtonDrawable(bookmarkOn ? R.drawable.ic_menu_bookmark_white : R.drawable.ic_menu_bookmark_white_off);
    }

    @Override
    public void setTitle(String title) {
        // Writes into the custom action bar title only if the current layout contains it;
        // otherwise it does nothing.
        TextView tvTitle = (TextView)findViewById(R.id.tv_actionbar_title);
        if(tvTitle != null) {
            tvTitle.setText(title);
            tvTitle.setTextColor(Color.WHITE);
        }
    }

    @Override
    public void onActionBarLeftButtonClicked(View view) {
        super.onActionBarLeftButtonClicked(view);
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    // create layout
    private void buildLayout() {
        // setContentView replaces every view, so every view field is looked up again below. This
        // must finish before loadData, which uses those fields. The intent must carry extras with
        // a BLesson under "lesson".
        setContentView(R.layout.activity_quiz2);

        screenWidth = App.screenWidth(this);
        screenHeight = App.screenHeight(this);

        lesson = (BLesson) getIntent().getExtras().get("lesson");
        session = getIntent().getExtras().getInt("session");
        quizzes = lesson.getQuizzes2();

        qoclContainer = (QuizOptionContainerLayout) findViewById(R.id.qocl_container);
        llSentences = (LinearLayout) findViewById(R.id.ll_sentences);
        ivCheck = (ImageView) findViewById(R.id.iv_check);
        llCheckResult = (LinearLayout) findViewById(R.id.ll_check_result);
        qzrView = (FrameLayout) findViewById(R.id.qzrView);

        iv_quiz_result = (ImageView) findViewById(R.id.iv_quiz1_result);
        tvQuizResultText = (TextView) findViewById(R.id.tv_quiz1_result_text);
        tvQuizResultPoint = (TextView) findViewById(R.id.tv_quiz1_result_point);

        tvQuizResultPoint.setVisibility(View.GONE);

        llNext = (LinearLayout) findViewById(R.id.ll_next);

        rootView = (LinearLayout) findViewById(R.id.rootView);

        buildToolbar();

        tvNext = (TextView) findViewById(R.id.tv_next_button);
        tvNext.setText("Complete");

        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With zero stars the result has passed=false and the section is left unchanged.
                // Otherwise the section is set to 4 before returning passed=true. Both cases use
                // RESULT_OK, so the caller tells them apart by "passed".
                if (lesson.calculateStars() == 0) {
                    Intent intentResult = new Intent();
                    intentResult.putExtra("lesson", lesson);
                    intentResult.putExtra("passed", false);
                    setResult(RESULT_OK, intentResult);
                    finish();

                } else {
                    Intent intentResult = new Intent();
                    lesson.setSection(BQuiz2Activity.this, 4);
                    intentResult.putExtra("lesson", lesson);
                    intentResult.putExtra("passed", true);
                    setResult(RESULT_OK, intentResult);
                    finish();

                }

                // finish() does not end this method, so the event is still sent after the result
                // is set.
                Analytics.sendEvent(BQuiz2Activity.this.getApplication(), "Next Pressed in Quiz2", BQuiz2Activity.this.lesson.getTitle());
            }
        });

        setTitle("Quiz");

        loadData();

        Analytics.sendScreenName(this.getApplication(), "Quiz2 Screen" + lesson.toString());
    }

    /**
     * Drops the previous sentence view and builds a new one for the quiz at stat.currentPos. After
     * each entered word, its listener hides the keyboard, reflows the view to the current width,
     * and enables Check only when the quiz can be checked.
     */
    private void refreshSentenceView() {
        BQuiz quiz2 = lesson.getQuiz2(stat.currentPos);
        llSentences.removeAllViews();
        qzsView = new QuizSentenceView(this);
        qzsView.setEditable(true);
        qzsView.setQuizWordEnteredListener(new QuizSentenceView.QuizWordEnteredListener() {
            @Override
            public void onTextEntered(EditText et) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
                qzsView.refresh(getOrientation() == Configuration.ORIENTATION_LANDSCAPE ? screenWidth / 2 : screenWidth);
                ivCheck.setEnabled(qzsView.getQuiz().canCheck());
            }
        });
        qzsView.setEntry(getOrientation() == Configuration.ORIENTATION_LANDSCAPE ? screenWidth / 2 : screenWidth, quiz2);
        qzsView.setBackgroundResource(R.drawable.clickable_overlay_transparent_bg);
        llSentences.addView(qzsView);
    }

    private void loadData() {
        // Puts the screen back in its question state: the question background, the check icon
        // shown and the result hidden. Check is enabled only when the screen is not busy and the
        // current quiz is checkable, and Complete only once the lesson counts the quiz as taken.
        rootView.setBackgroundColor(Color.parseColor("#00a24f"));
        ivCheck.setVisibility(View.VISIBLE);
        llCheckResult.setVisibility(View.GONE);
        qoclContainer.setEntry(getOrientation() == Configuration.ORIENTATION_LANDSCAPE ? screenWidth / 2 : screenWidth, quizzes);
        refreshSentenceView();
        ivCheck.setEnabled(!stat.busy && lesson.getQuiz2(stat.currentPos).canCheck());
        tvNext.setEnabled(lesson.wasQuiz2Taken());
    }

    public void onClickCheck(View view) {
        // Scoring happens inside the sentence view, and the point is then read from its quiz. If
        // the lesson now counts as taken, the points of all quizzes are summed and stored times
        // 40; for example, points 1, 0 and 1 give 2*40=80.
        qzsView.checkResult();
        int currentPoint = qzsView.getQuiz().getPoint();
        if(lesson.wasQuiz2Taken()) {
            int maxPoint = 0;
            for (BQuiz q2 : quizzes) {
                maxPoint += q2.getPoint();
            }
            lesson.setPointForQuiz2(this, maxPoint * 40);
        }

        showRibbonByAnim(currentPoint);

        // The ribbon stays for 2000 ms, and then hideRibbonByAnim moves on; busy keeps Check
        // disabled during that time.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hideRibbonByAnim();
            }
        }, 2000);

        Analytics.sendEvent(this.getApplication(), "Check Pressed in Quiz2", lesson.getTitle());
    }

    public void hideRibbonByAnim() {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.scale_out_fade);
        qzrView.startAnimation(anim);

        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation a) {
            }

            @Override
            public void onAnimationRepeat(Animation a) {
            }

            @Override
            public void onAnimationEnd(Animation a) {
                // Stops the result sound, clears busy and advances only when another quiz remains.
                // With 3 quizzes at position 2, it stays at 2 and reloads the same quiz.
                try {
                    AudioPlayer.stop(audioPlayer);
                    stat.busy = false;
                    if (stat.currentPos + 1 < lesson.numOfQuizzes2()) {
                        stat.next();
                    }
                    loadData();
                    // When the quiz is taken, either the failed or the completed mark is shown
                    // with its own sound. The failed mark is hidden after 2500 ms. The completed
                    // mark is hidden 1500 ms after its sound ends, because the completion listener
                    // is passed only when stars are above zero.
                    if(lesson.wasQuiz2Taken()) {
                        final RelativeLayout rlCompletedMark = (RelativeLayout) findViewById(R.id.rl_completed_mark);
                        final RelativeLayout rlFailedMark = (RelativeLayout) findViewById(R.id.rl_failed_mark);
                        String audioFileName;
                        if (lesson.calculateStars() == 0) {
                            rlFailedMark.setVisibility(View.VISIBLE);
                            audioFileName = "try_again.wav";
                        } else {
                            rlCompletedMark.setVisibility(View.VISIBLE);
                            audioFileName = "session_completed.mp3";
                        }
                        AudioPlayer.stop(audioPlayer);
                        if(lesson.calculateStars() == 0) {
                            android.os.Handler handler = new android.os.Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    rlFailedMark.setVisibility(View.GONE);
                                    AudioPlayer.stop(audioPlayer);
                                }
                            }, 2500);
                        }

                        try {
                            AssetFileDescriptor afd = AssetsHelper.getAssetFileDescriptor(BQuiz2Activity.this, audioFileName);
                            long startOffset = afd.getStartOffset();
                            long length = afd.getLength();
                            // The asset offset and length are cast to int for AudioPlayer.play,
                            // and the descriptor is closed once play returns.
                            audioPlayer = AudioPlayer.play(afd.getFileDescriptor(), (int) startOffset, (int) length, lesson.calculateStars() == 0 ? null : new AudioPlayer.ProgressUpdateListener() {
                                @Override
                                public void onComplete() {
                                    android.os.Handler handler = new android.os.Handler();
                                    handler.postDelayed(new Runnable() {
                                        public void run() {
                                            rlCompletedMark.setVisibility(View.GONE);
                                        }
                                    }, 1500);
                                }

                                @Override
                                public void onProgress(float progress) {
                                }

                                @Override
                                public void onProgress(int currentDuration, int totalDuration) {
                                }
                            });
                            afd.close();
                        } catch (Exception e) {
                            Log.e(TAG, "Opening asset file failed - congratulations.mp3");
                        }
                    }
                } catch (Exception e) {}
            }
        });
    }

    /**
     * Stops any sound already playing, then plays "tada.wav" for a hit and "critical.wav"
     * otherwise. Returns null when the asset cannot be opened or played.
     */
    private AudioPlayer playResult(Context context, boolean hit) {
        AudioPlayer.stop(audioPlayer);
        String audioFileName = hit ? "tada.wav" : "critical.wav";
        try {
            AssetFileDescriptor afd = AssetsHelper.getAssetFileDescriptor(context, audioFileName);
            long startOffset = afd.getStartOffset();
            long length = afd.getLength();
            AudioPlayer player = AudioPlayer.play(afd.getFileDescriptor(), (int) startOffset, (int) length, null);
            afd.close();
            return player;
        } catch (Exception e) {
            Log.e(TAG, "Opening asset file failed - congratulations.mp3");
        }
        return null;
    }

    public void showRibbonByAnim(int currentPoint) {
        // busy is set first so that the Check state recomputed on the next line comes out disabled
        // for as long as the ribbon is shown.
        stat.busy = true;
        ivCheck.setEnabled(!stat.busy && lesson.getQuiz2(stat.currentPos).canCheck());
        // Any positive point counts as correct; zero or below counts as incorrect.
        if (currentPoint > 0) {
            audioPlayer = playResult(this, true);
            iv_quiz_result.setImageResource(R.drawable.quiz_great);
            tvQuizResultText.setText("Correct");
            rootView.setBackgroundColor(Color.parseColor("#0063a2"));
            qzrView.setBackgroundColor(Color.parseColor("#0063a2"));
        } else {
            audioPlayer = playResult(this, false);
            iv_quiz_result.setImageResource(R.drawable.quiz_try);
            tvQuizResultText.setText("Incorrect");
            rootView.setBackgroundColor(Color.parseColor("#757575"));
            qzrView.setBackgroundColor(Color.parseColor("#757575"));
        }
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.scale_in_fade);
        qzrView.startAnimation(anim);
        llCheckResult.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the fixed class tag, so the text does not change if the class is renamed.
     */
    public String toString() {
        return TAG;
    }

    private static final String TAG = "BQuiz2Activity";
}
