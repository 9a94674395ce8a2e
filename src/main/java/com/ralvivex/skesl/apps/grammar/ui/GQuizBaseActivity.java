/*
 * Base activity for quiz screens that wires up the shared overlay views when a subclass calls
 * setContentView(int) and then offers helpers for sounds, the show-answer button and timed score
 * pop-ups. showQuiz1Complete and showMedalforLesson load a lesson and its quiz items from the
 * database, total the marks and show one overlay; each show* method fades an overlay in and posts
 * a Handler callback that hides it three seconds later. The sound helpers share the audioPlayer
 * field, each stopping the current player before storing a new one. Subclasses must call
 * setContentView(int) first, because every view field stays null until buildToolbar runs.
 */
package com.ralvivex.skesl.apps.grammar.ui;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvivex.skesl.R;
import com.ralvivex.skesl.apps.grammar.env.GAudioPlayer;
import com.ralvivex.skesl.apps.grammar.env.GDBManager;
import com.ralvivex.skesl.apps.grammar.helper.GSizeHelper;
import com.ralvivex.skesl.apps.grammar.model.GLessonItem;
import com.ralvivex.skesl.apps.grammar.model.GQuizItem;
import com.ralvivex.skesl.apps.grammar.ui.custom.GAutoResizeTitleView;
import com.ralvivex.skesl.apps.grammar.ui.custom.GPointBadgeView;
import com.ralvivex.skesl.env.DBHelper;

import java.util.List;

abstract public class GQuizBaseActivity extends AppCompatActivity {

    private static final String TAG = "GQuizBaseActivity";
    private LinearLayout ll_point;
    private GPointBadgeView pbvPoint;
    private RelativeLayout rl_losepoint;
    private TextView txt_losepoint;
    private TextView txt_quiz1complete;
    private RelativeLayout rl_completed_mark;
    private GAutoResizeTitleView txt_point;
    private TextView txt_answer;
    private Button but_showanswer;

    private GAudioPlayer audioPlayer;

    protected int mLessonId;
    protected int mBookMark;
    protected int screenWidth, screenHeight;

    /**
     * Compares the dimensions stored by setContentView, so before that call both are zero and the
     * result is ORIENTATION_UNDEFINED; a square screen also gives UNDEFINED.
     */
    protected int getOrientation() {
        return screenWidth > screenHeight ? Configuration.ORIENTATION_LANDSCAPE : (screenHeight > screenWidth ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_UNDEFINED);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up arrow goes through onBackPressed, so a subclass that overrides back
            // handling gets the same behaviour from the arrow.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return (super.onOptionsItemSelected(item));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The subclass layout must contain rl_completed_mark, ll_point and but_showanswer, because
     * these are dereferenced at once and a missing id throws a NullPointerException here; the
     * other views are only stored for later use.
     */
    private void buildToolbar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            Resources res = getResources();
            Bitmap bitmap_background = BitmapFactory.decodeResource(res, R.mipmap.back_title);
            actionBar.setBackgroundDrawable(new BitmapDrawable(res, bitmap_background));

            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }


        rl_completed_mark = (RelativeLayout) findViewById(R.id.rl_completed_mark);
        rl_completed_mark.setVisibility(View.INVISIBLE);
        txt_point = (GAutoResizeTitleView) findViewById(R.id.txt_point);

        ll_point = (LinearLayout) findViewById(R.id.ll_point);
        ll_point.setVisibility(View.INVISIBLE);
        pbvPoint = (GPointBadgeView) findViewById(R.id.pbv_point);

        rl_losepoint = (RelativeLayout) findViewById(R.id.rl_losepoint);
        txt_losepoint = (TextView) findViewById(R.id.txt_losepoint);

        txt_quiz1complete = (TextView) findViewById(R.id.txt_qui1complete);

        txt_answer = (TextView) findViewById(R.id.txt_answer);
        but_showanswer = (Button) findViewById(R.id.but_showanswer);
        // The answer text is only ever made visible here; nothing in this class hides it again.
        but_showanswer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txt_answer.setVisibility(View.VISIBLE);
            }
        });

        invalidateOptionsMenu();
    }


    /**
     * buildToolbar has to run after super.setContentView, since findViewById only finds views once
     * the layout has been inflated.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        buildToolbar();

        screenWidth = GSizeHelper.screenWidth(this);
        screenHeight = GSizeHelper.screenHeight(this);
    }

    public void showAnswerButton() {
        but_showanswer.setVisibility(View.VISIBLE);
    }

    public void setAnswerText(String txt) {
        txt_answer.setText(txt);
    }

    /**
     * Stores the ids only; invalidateOptionsMenu asks the activity to rebuild its options menu so
     * it can reflect the new lesson.
     */
    public void loadData(int lessonid, int bookmark) {
        mLessonId = lessonid;
        mBookMark = bookmark;
        invalidateOptionsMenu();
    }

    /**
     * Writes the bookmark to the database only, leaving the mBookMark field unchanged.
     */
    public void setmBookMark(int lessonid, int bookmark) {
        SQLiteDatabase db = DBHelper.getInstance(this).getWritableDatabase();
        GDBManager.updateBookmarkl(db, lessonid, bookmark);
    }

    /**
     * Every play method calls this before replacing audioPlayer, so the previous player is stopped
     * before its reference is lost.
     */
    public void stopAudio() {
        GAudioPlayer.stop(audioPlayer);
    }

    public void playEffectSound() {
        stopAudio();
        audioPlayer = GAudioPlayer.playEffectSound(this, new EffectSoundProgressUpdateListener());
    }

    public void playCorrectEffectSound() {
        // Unlike the other two play methods, failures while stopping or starting this sound are
        // logged instead of propagating.
        try {
            stopAudio();
            audioPlayer = GAudioPlayer.playCorrectEffectSound(this, new EffectSoundProgressUpdateListener());
        } catch (Exception e) {
            Log.e(TAG, "#################### Error to stop or play correct sound #######################");
        }

    }

    public void playInCorrectEffectSound() {
        stopAudio();
        audioPlayer = GAudioPlayer.playInCorrectEffectSound(this, new EffectSoundProgressUpdateListener());
    }


    /**
     * Hides the completion mark immediately, without running an animation.
     */
    public void hideCompleteQuizByAnim() {
        rl_completed_mark.setVisibility(View.INVISIBLE);
    }



    /**
     * ll_point is hidden only in onAnimationEnd, so the badge stays on screen while it fades out.
     */
    public void hideRibbonByAnim() {
        Animation fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.scale_out_fade);
        pbvPoint.startAnimation(fadeOutAnimation);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                try {
                    ll_point.setVisibility(View.INVISIBLE);
                } catch (Exception e) {
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }


    public void hideTotalScoreByAnim() {
        Animation fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.scale_out_fade);
        rl_losepoint.startAnimation(fadeOutAnimation);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                try {
                    rl_losepoint.setVisibility(View.INVISIBLE);
                } catch (Exception e) {
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }



    /**
     * lessonItem is dereferenced without a check, so levelOrder must match an existing lesson.
     * Every item's mark1 adds to score, but only items whose quiztype1 is nonzero count toward
     * total, and those with mark1 > 0 also count as right. Example: quiztype1 {0,1,2} with mark1
     * {1,0,2} gives score 3, total 2, rightCount 1, shown as "1/2".
     */
    public void showQuiz1Complete(int levelOrder) {
        SQLiteDatabase db = DBHelper.getInstance(this).getWritableDatabase();
        GLessonItem lessonItem = GDBManager.loadOneLesson(db, levelOrder);
        List<GQuizItem> mQuizItem = GDBManager.loadQuiz(db, lessonItem.quizid);

        if (mQuizItem == null) return;
        float score = 0;

        int total = 0;
        int rightCount = 0;
        for (int i = 0; i < mQuizItem.size(); i++) {
            GQuizItem item = mQuizItem.get(i);
            score += item.mark1;
            if (item.quiztype1 == 0) continue;
            total++;
            if (item.mark1 > 0) rightCount++;

        }

        lessonItem.mark = score;

        showCompleteQuizByAnim(rightCount, total);
    }

    /**
     * Sums mark1 and mark2 of all items and rounds score*100/ftotal_point to a percentage: 90 or
     * more gives type 0, 75–89 type 1, 60–74 type 2, below 60 type 3. If ftotal_point is 0 the
     * type stays 0. Example: score 17 of 20 gives 85, type 1, so a ribbon showing 17 appears and
     * the score is saved.
     */
    public void showMedalforLesson(int levelOrder) {
        SQLiteDatabase db = DBHelper.getInstance(this).getWritableDatabase();
        GLessonItem lessonItem = GDBManager.loadOneLesson(db, levelOrder);
        List<GQuizItem> mQuizItem = GDBManager.loadQuiz(db, lessonItem.quizid);

        if (mQuizItem == null) return;
        float score = 0;

        for (int i = 0; i < mQuizItem.size(); i++) {
            GQuizItem item = mQuizItem.get(i);
            score += item.mark1;
            score += item.mark2;
        }

        lessonItem.mark = score;
        int type = 0;
        if (lessonItem.ftotal_point != 0) {
            int rate = Math.round((lessonItem.mark * 100 / lessonItem.ftotal_point));

            if (rate < 90) {
                if (rate >= 75) {
                    type = 1;
                } else if (rate >= 60) {
                    type = 2;
                } else {
                    type = 3;
                }
            }
        }


        // Only types 0–2 are written with updateLessonScore; a type 3 result is shown as "SCORE:
        // x/y" and is not stored.
        if (type != 3) {
            showRibbonByAnim(type, Math.round(score));
            GDBManager.updateLessonScore(db, lessonItem.levelorder, score);
        } else {
            showTotalScore(Math.round(score), Math.round(lessonItem.ftotal_point));
        }
    }

    public void showTotalScore(int score, int plantPoint) {
        String text = "SCORE: " + score + "/" + plantPoint;
        txt_losepoint.setText(text);
        Animation fadeOutAnimation = AnimationUtils.loadAnimation(this,
                R.anim.scale_in_fade);

        rl_losepoint.startAnimation(fadeOutAnimation);
        rl_losepoint.setVisibility(View.VISIBLE);

        // new Handler() binds to the calling thread's looper, so these show methods must be called
        // on the UI thread for the delayed hide to run there.
        new Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        hideTotalScoreByAnim();
                    }
                }, 3 * 1000);
    }

    /**
     * Shows "rightCount/total" on the completion mark, for example "1/2", and clears it after 3000
     * ms.
     */
    public void showCompleteQuizByAnim(int rightCount, int total) {
        String txt = String.valueOf(rightCount) + "/" + String.valueOf(total);
        txt_point.setText(txt);
        Animation fadeOutAnimation = AnimationUtils.loadAnimation(this,
                R.anim.scale_in_fade);

        rl_completed_mark.startAnimation(fadeOutAnimation);
        rl_completed_mark.setVisibility(View.VISIBLE);

        new Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        hideCompleteQuizByAnim();
                    }
                }, 3 * 1000);
    }

    /**
     * type picks the badge background (0–2 when called from showMedalforLesson) and point is the
     * rounded score drawn on it.
     */
    public void showRibbonByAnim(int type, int point) {
        pbvPoint.setPoint(String.valueOf(point));
        pbvPoint.setBackgroundImg(type);
        Animation fadeOutAnimation = AnimationUtils.loadAnimation(this,
                R.anim.scale_in_fade);

        pbvPoint.startAnimation(fadeOutAnimation);

        ll_point.setVisibility(View.VISIBLE);


        new Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        hideRibbonByAnim();
                    }
                }, 3 * 1000);
    }

    /**
     * Returns false by default; subclasses may override it with their own answer check.
     */
    public boolean checkAnswer() {
        return false;
    }

    /**
     * Both callbacks are empty, so progress and completion of an effect sound trigger nothing.
     */
    class EffectSoundProgressUpdateListener implements GAudioPlayer.ProgressUpdateListener {
        @Override
        public void onProgress(float progress) {
        }

        @Override
        public void onComplete() {

        }
    }
}
