/*
 * Shows a self-assessment screen where the learner picks how well a lesson was understood, then
 * hands control back to the caller with a study-session, quiz or lesson-completion result. Every
 * onResume rebuilds the screen from the launching intent's "lesson" and "final" extras, and
 * loadData applies the remembered radio choice and wires the two action buttons. The selected
 * radio id lives in checkedLevel, which onClickUnderstoodLevel updates, onSaveInstanceState stores
 * and onCreate restores before onResume runs. Results go out through setResult with the lesson and
 * an integer "session" extra, followed by finish, except on the final-check completion path, which
 * first waits for a sound to end.
 */
package com.ralvivex.skesl.apps.beginner.ui;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvivex.skesl.R;
import com.ralvivex.skesl.apps.beginner.env.AudioPlayer;
import com.ralvivex.skesl.apps.beginner.model.BLesson;
import com.ralvivex.skesl.env.Analytics;
import com.ralvivex.skesl.expansion.AssetsHelper;
import com.ralvivex.skesl.util.SharedPref;
import com.ralvivex.skesl.util.Streams;

import java.util.Locale;

public class BCheckUnderstoodActivity extends BActionbarBaseActivity {
    ////////////////////////////////////////////////
    // ATTRIBUTES
    ////////////////////////////////////////////////

    // CONSTANTS
    private static final String TAG = "BCheckUnderstoodActivity";

    public static final int CHECK_VALIDATION = 261;

    // : CONSTANTS

    // FIELDS
    private boolean isFinal = false;
    /**
     * Holds the resource id of the chosen radio button, or -1 for none; with -1 loadData clears
     * the group and hides the image and both buttons.
     */
    private int checkedLevel = -1;

    // : FIELDS

    // INSTANCES
    private AudioPlayer audioPlayer;
    /**
     * Reassigned from the intent extras on every onResume, and the button listeners built in
     * loadData act on the instance current at that time.
     */
    private BLesson lesson;

    // : INSTANCES

    // : ATTRIBUTES

    /* --------------------------------------------*
     *            ACTIVITY LIFE CYCLE              *
     * --------------------------------------------*/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_check_understood);

        // Restoring here, before onResume calls buildLayout, lets loadData reapply the choice
        // after recreation; a bundle without the key falls back to the first level rather than to
        // -1.
        if (savedInstanceState != null) {
            this.checkedLevel
                    = savedInstanceState.getInt("checked_level", R.id.rb_level_1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        buildLayout();
    }

    @Override
    public void onSaveInstanceState(Bundle oState) {
        // Save View Instances
        oState.putInt(
                "checked_level",
                this.checkedLevel
        );

        super.onSaveInstanceState(oState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /* --------------------------------------------*
     *         : ACTIVITY LIFE CYCLE              *
     * --------------------------------------------*/

    /* --------------------------------------------*
     *             LIFE CYCLE EVENT               *
     * --------------------------------------------*/

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) return;
    }

    /* --------------------------------------------*
     *          : LIFE CYCLE EVENT                *
     * --------------------------------------------*/

    /* --------------------------------------------*
     *                   ACTION BAR               *
     * --------------------------------------------*/

    private void buildToolbar(){
        // Set Button
        this.setActionBarLeftButtonEnabled(true);
        this.setActionBarLeftButtonDrawable(
                R.drawable.ic_toolbar_goback
        );

        // The bookmark button exists only on the final check, and its icon shows the lesson's
        // stored bookmark for the argument 64, the same argument onActionBarRightButtonClicked
        // toggles.
        if (this.isFinal) {
            this.setActionBarRightButtonEnabled(true);
            this.setActionBarRightButtonDrawable(
                    lesson.getBookmark(
                            BCheckUnderstoodActivity.this, 64)
                            ? R.drawable.ic_menu_bookmark
                            : R.drawable.ic_menu_bookmark_off
            );
        }
    }

    @Override
    public void onActionBarRightButtonClicked(View v) {
        // Toggles by reading the stored flag, inverting it, writing it back and then redrawing the
        // icon from the value just written.
        boolean isBookmarked
                = !lesson.getBookmark(this, 64);

        lesson.setBookmark(this, 64, isBookmarked);

        this.setActionBarRightButtonDrawable(
                isBookmarked
                        ? R.drawable.ic_menu_bookmark
                        : R.drawable.ic_menu_bookmark_off
        );
    }

    @Override
    public void onActionBarLeftButtonClicked(View v){
        // Lets the base class handle the click first, then leaves through the normal back
        // handling.
        super.onActionBarLeftButtonClicked(v);

        // Quit
        this.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /* --------------------------------------------*
     *                : ACTION BAR                 *
     * --------------------------------------------*/

    /* --------------------------------------------*
     *                Subroutines                 *
     * --------------------------------------------*/

    private void buildLayout(){
        // Requires extras holding a BLesson under "lesson" and a Boolean under "final"; a missing
        // "final" key yields null, which fails when unboxed into the boolean field.
        this.lesson = (BLesson) getIntent().getExtras().get("lesson");
        this.isFinal = (Boolean) getIntent().getExtras().get("final");

        // Build Toolbar
        this.buildToolbar();
        // The final check gets a fixed title, while a normal check shows the lesson's own title.
        if(isFinal)
            this.setTitle("Final Check");
        else
            this.setTitle(lesson.getTitle());

        // Runs after buildToolbar and after lesson and isFinal are set, since both the toolbar and
        // loadData read them.
        this.loadData(lesson);

        // SEND LOG FOR ANALYTICS
        Analytics.sendScreenName(
                getApplication(),
                "Check Validation Screen"
        );
    }

    private void loadData(final BLesson inLesson) {
        // DISPLAY
        RadioGroup rgUnderstoodLevel = (RadioGroup) BCheckUnderstoodActivity.this.findViewById(R.id.rg_understood_level);
        // RadioGroup.check(-1) clears the selection, so a fresh launch shows no level chosen.
        rgUnderstoodLevel.check(this.checkedLevel);

        final ImageView ivUnderstoodLevel
                = (ImageView) findViewById(R.id.iv_understood_level);

        final LinearLayout llGotoQuizContainer
                = (LinearLayout) this.findViewById(R.id.ll_goto_quiz_container);
        final LinearLayout llGotoStudySessionContainer
                = (LinearLayout) this.findViewById(R.id.ll_goto_study_session_container);

        // These branches must stay in step with onClickUnderstoodLevel, which applies the same
        // mapping on a tap: levels 1 and 2 show only the study button, level 3 adds the quiz
        // button only on the final check, and levels 4 and 5 show both.
        if((checkedLevel == R.id.rb_level_1)||(checkedLevel == R.id.rb_level_2)) {
            ivUnderstoodLevel.setVisibility(View.VISIBLE);
            ivUnderstoodLevel.setImageResource(R.drawable.understood_difficult);
            llGotoQuizContainer.setVisibility(View.INVISIBLE);
            llGotoStudySessionContainer.setVisibility(View.VISIBLE);
        }
        else if(checkedLevel == R.id.rb_level_3) {
            ivUnderstoodLevel.setVisibility(View.VISIBLE);
            ivUnderstoodLevel.setImageResource(R.drawable.understood_a_little);
            llGotoStudySessionContainer.setVisibility(View.VISIBLE);
            if(this.isFinal)
                llGotoQuizContainer.setVisibility(View.VISIBLE);
            else
                llGotoQuizContainer.setVisibility(View.INVISIBLE);
        }
        else if((checkedLevel == R.id.rb_level_4)||(checkedLevel == R.id.rb_level_5)) {
            ivUnderstoodLevel.setVisibility(View.VISIBLE);
            ivUnderstoodLevel.setImageResource(R.drawable.understood_too_easy);
            llGotoQuizContainer.setVisibility(View.VISIBLE);
            llGotoStudySessionContainer.setVisibility(View.VISIBLE);
        }
        else {
            ivUnderstoodLevel.setVisibility(View.INVISIBLE);
            llGotoQuizContainer.setVisibility(View.INVISIBLE);
            llGotoStudySessionContainer.setVisibility(View.INVISIBLE);
        }

        final TextView tvGotoStudySession
                = (TextView) this.findViewById(R.id.tv_goto_study_session_button);
        final TextView tvGotoQuiz
                = (TextView) this.findViewById(R.id.tv_goto_quiz_button);

        final RelativeLayout rlCompletedMark
                = (RelativeLayout) this.findViewById(R.id.rl_completed_mark);

        final ImageView ivStar1
                = (ImageView) this.findViewById(R.id.iv_star1);
        final ImageView ivStar2
                = (ImageView) this.findViewById(R.id.iv_star2);
        final ImageView ivStar3
                = (ImageView) this.findViewById(R.id.iv_star3);

        // The same two buttons serve both modes; only their labels and, below, the quiz button's
        // action change with isFinal.
        if(isFinal) {
            tvGotoStudySession.setText("Repeat Study Session");
            tvGotoQuiz.setText("COMPLETE LESSON!");

        }
        else {
            tvGotoStudySession.setText("Go To Study Session");
            tvGotoQuiz.setText("Go To Quiz!");
        }

        // LISTENER
        tvGotoStudySession.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Section 1 is stored on the lesson before it is placed in the result, and the
                // caller receives "session" 16.
                inLesson.setSection(BCheckUnderstoodActivity.this, 1);
                intent.putExtra("lesson", inLesson);
                intent.putExtra("session", 16);

                BCheckUnderstoodActivity.this.setResult(RESULT_OK, intent);
                // finish only schedules the close, so the flag and the analytics event below are
                // still written after this call.
                BCheckUnderstoodActivity.this.finish();

                // The key names the next level, e.g. level 3 gives "ENABLED_04". Locale.US
                // keeps the digits ASCII. Both buttons write the same flag.
                SharedPref.putBoolean(
                        BCheckUnderstoodActivity.this,
                        String.format(
                                Locale.US,
                                "ENABLED_%02d",
                                inLesson.getLevel() + 1
                        ),
                        true
                );

                Analytics.sendEvent(
                        BCheckUnderstoodActivity.this.getApplication(),
                        (isFinal?"Repeat Study Session":"Go To Study Session")+" Pressed",
                        inLesson.getTitle()
                );
            }
        });

        tvGotoQuiz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.sendEvent(
                        BCheckUnderstoodActivity.this.getApplication(),
                        (isFinal?"COMPLETE LESSON!":"Go To Quiz!")+" Pressed",
                        inLesson.getTitle()
                );

                // Written before the isFinal branch, so both the completion path and the quiz path
                // enable the next level.
                SharedPref.putBoolean(
                        BCheckUnderstoodActivity.this,
                        String.format(
                                Locale.US,
                                "ENABLED_%02d",
                                inLesson.getLevel() + 1
                        ),
                        true
                );

                if(isFinal) {
                    // FINAL CHECK
                    inLesson.complete(BCheckUnderstoodActivity.this);
                    // Completion is stored and contract is called, then the following lesson, if
                    // there is one, is marked as being studied.
                    inLesson.contract(BCheckUnderstoodActivity.this);

                    if(inLesson.getNext() != null)
                        inLesson.getNext().setStudying(BCheckUnderstoodActivity.this);

                    // Stars fill from the right: a count of 1 shows only the third star, 2 shows
                    // the second and third, and 3 shows all three; any other count leaves the star
                    // views as the layout set them.
                    if(inLesson.getStars(BCheckUnderstoodActivity.this) == 1) {
                        ivStar1.setVisibility(View.GONE);
                        ivStar2.setVisibility(View.GONE);
                        ivStar3.setVisibility(View.VISIBLE);
                    }
                    else if(inLesson.getStars(BCheckUnderstoodActivity.this) == 2) {
                        ivStar1.setVisibility(View.GONE);
                        ivStar2.setVisibility(View.VISIBLE);
                        ivStar3.setVisibility(View.VISIBLE);
                    }
                    else if(inLesson.getStars(BCheckUnderstoodActivity.this) == 3) {
                        ivStar1.setVisibility(View.VISIBLE);
                        ivStar2.setVisibility(View.VISIBLE);
                        ivStar3.setVisibility(View.VISIBLE);
                    }

                    // The completed mark stays on screen while the sound plays, since the result
                    // is only sent from onComplete.
                    rlCompletedMark.setVisibility(View.VISIBLE);

                    // Stop any sound that may be playing.
                    AudioPlayer.stop(audioPlayer);

                    // Declared outside the try so the finally block can reach it whether opening
                    // or playing succeeded or threw.
                    AssetFileDescriptor afd = null;
                    try {
                        afd = AssetsHelper.getAssetFileDescriptor(BCheckUnderstoodActivity.this, "completed.wav");
                        long startOffset = afd.getStartOffset();
                        long length = afd.getLength();

                        // The offset and length are narrowed to int for AudioPlayer.play, and the
                        // returned player is kept in audioPlayer so a later tap stops it before
                        // starting again.
                        audioPlayer = AudioPlayer.play(afd.getFileDescriptor(), (int) startOffset, (int) length, new AudioPlayer.ProgressUpdateListener() {
                            @Override
                            public void onProgress(float currentPosition) {
                                // do nothing
                            }

                            @Override
                            public void onProgress(int current, int max) {
                                // do nothing
                            }

                            @Override
                            public void onComplete() {
                                // Only when the sound finishes are the lesson and "session" 64
                                // returned and the screen closed.
                                Intent intent = new Intent();
                                intent.putExtra("lesson", inLesson);
                                intent.putExtra("session", 64);

                                BCheckUnderstoodActivity.this.setResult(RESULT_OK, intent);
                                BCheckUnderstoodActivity.this.finish();
                            }
                        });
                    }
                    catch(Exception e) {
                        // Any exception from opening or playing is only logged; this path sets no
                        // result and does not finish the activity.
                        Log.e(TAG, "Opening asset file failed - congratulations.mp3");
                    }
                    finally {
                        // Runs on success and on failure alike, so the descriptor is closed in
                        // both cases.
                        Streams.closeQuietly(afd);
                    }

                }
                else {
                    // GO TO QUIZ
                    Intent intent = new Intent();
                    intent.putExtra("lesson", inLesson);
                    // Quiz path: section 3 and the points for both sessions are stored before
                    // returning "session" 48, and the screen closes at once without a sound.
                    inLesson.setSection(BCheckUnderstoodActivity.this, 3);
                    inLesson.setPointForSession1(BCheckUnderstoodActivity.this);
                    inLesson.setPointForSession2(BCheckUnderstoodActivity.this);
                    intent.putExtra("session", 48);

                    BCheckUnderstoodActivity.this.setResult(RESULT_OK, intent);
                    BCheckUnderstoodActivity.this.finish();
                }
            }
        });
    }

    /* --------------------------------------------*
     *               : Subroutines                *
     * --------------------------------------------*/

    public void onClickUnderstoodLevel(View v) {
        // DISPLAY
        final ImageView ivUnderstoodLevel
                = (ImageView) findViewById(R.id.iv_understood_level);

        final LinearLayout llGotoQuizContainer
                = (LinearLayout) this.findViewById(R.id.ll_goto_quiz_container);
        final LinearLayout llGotoStudySessionContainer
                = (LinearLayout) this.findViewById(R.id.ll_goto_study_session_container);

        // Taps on ids other than the five levels change nothing. Each level branch records the id
        // in checkedLevel so onSaveInstanceState keeps it and the next onResume's loadData
        // rebuilds the same state; unlike loadData, no branch here hides all views.
        if((v.getId() == R.id.rb_level_1)||(v.getId() == R.id.rb_level_2)) {
            ivUnderstoodLevel.setVisibility(View.VISIBLE);
            ivUnderstoodLevel.setImageResource(R.drawable.understood_difficult);
            llGotoQuizContainer.setVisibility(View.INVISIBLE);
            llGotoStudySessionContainer.setVisibility(View.VISIBLE);
            checkedLevel = v.getId();
        }
        else if(v.getId() == R.id.rb_level_3) {
            ivUnderstoodLevel.setVisibility(View.VISIBLE);
            ivUnderstoodLevel.setImageResource(R.drawable.understood_a_little);
            llGotoStudySessionContainer.setVisibility(View.VISIBLE);
            if(this.isFinal)
                llGotoQuizContainer.setVisibility(View.VISIBLE);
            else
                llGotoQuizContainer.setVisibility(View.INVISIBLE);
            checkedLevel = v.getId();
        }
        else if((v.getId() == R.id.rb_level_4)||(v.getId() == R.id.rb_level_5)) {
            ivUnderstoodLevel.setVisibility(View.VISIBLE);
            ivUnderstoodLevel.setImageResource(R.drawable.understood_too_easy);
            llGotoQuizContainer.setVisibility(View.VISIBLE);
            llGotoStudySessionContainer.setVisibility(View.VISIBLE);
            checkedLevel = v.getId();
        }
    }

    /* --------------------------------------------*
     *                  OVERRIDE                  *
     * --------------------------------------------*/

    @Override
    public String toString(){
        // Returns the log tag, so the activity prints as its class name.
        return TAG;
    }

    /* --------------------------------------------*
     *               : OVERRIDE                   *
     * --------------------------------------------*/
}
