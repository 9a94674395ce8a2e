/*
 * Home screen of the grammar section. It runs full screen with a centered custom action-bar title.
 * Each tile starts another screen: the other learning sections, bookmarks, the lesson lists, the
 * app's main screen, or a web page. On creation it walks levels, then lessons, then quizzes. It
 * counts the answer slots in each lesson's quizzes and multiplies them by the lesson's point
 * value. The resulting total score and no-hint score are passed to
 * GDBManager.updateLessonTotalScore, one lesson at a time.
 */
package com.ralvivex.skesl.apps.grammar.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvivex.skesl.R;
import com.ralvivex.skesl.apps.beginner.ui.BMainActivity;
import com.ralvivex.skesl.apps.conversation.CMainActivity;
import com.ralvivex.skesl.apps.grammar.env.GDBManager;
import com.ralvivex.skesl.apps.grammar.model.GLessonItem;
import com.ralvivex.skesl.apps.grammar.model.GLevelItem;
import com.ralvivex.skesl.apps.grammar.model.GQuizItem;
import com.ralvivex.skesl.apps.listening.ui.LMainActivity;
import com.ralvivex.skesl.apps.player.ui.PMainActivity;
import com.ralvivex.skesl.apps.speaking.ui.SMainActivity;
import com.ralvivex.skesl.apps.vocabulary.ui.VMainActivity;
import com.ralvivex.skesl.env.Analytics;
import com.ralvivex.skesl.env.DBHelper;
import com.ralvivex.skesl.main.MainActivity;

import java.util.List;

public class GMainActivity extends AppCompatActivity {
    private LinearLayout lin_lessonsbylevel;
    private LinearLayout lin_viewalllessons;
    private LinearLayout lin_bookmark;
    private LinearLayout lin_eslcateogry;
    private LinearLayout lin_conversation;
    private LinearLayout lin_speaking;
    private LinearLayout lin_listen;
    private LinearLayout lin_vocabulary;
    private LinearLayout lin_mp3;
    private LinearLayout lin_main;
    private LinearLayout lin_visitwebsite;
    private LinearLayout lin_support;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gactivity_main);
        // Sets the window to full screen, which hides the status bar.
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            Resources r = getResources();
            Bitmap bitMyLogo = BitmapFactory.decodeResource(r,
                    R.mipmap.back_title);
            ab.setBackgroundDrawable(new BitmapDrawable(r, bitMyLogo));
            ab.setDisplayShowCustomEnabled(true);
            // setDisplayOptions with a single flag replaces all other display options, so only the
            // custom view shows, without the default title or home icon.
            ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);


            // Inflated with no parent. The WRAP_CONTENT and CENTER layout params are given to
            // setCustomView instead, which keeps the title centered in the bar.
            View cusView = getLayoutInflater().inflate(R.layout.gtitle_layout, null);
            TextView txtTitle = (TextView)cusView.findViewById(R.id.txt_title);
            txtTitle.setText(R.string.eng_grammar);
            ActionBar.LayoutParams params = new ActionBar.LayoutParams
                    (ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

            ab.setCustomView(cusView, params);
        }
        lin_lessonsbylevel = (LinearLayout)findViewById(R.id.lin_lessonsbylevel);
        lin_viewalllessons = (LinearLayout)findViewById(R.id.lin_viewalllessons);
        lin_bookmark = (LinearLayout)findViewById(R.id.lin_bookmark);
        lin_main = (LinearLayout)findViewById(R.id.lin_main);
        lin_visitwebsite = (LinearLayout)findViewById(R.id.lin_visitwebsite);
        lin_eslcateogry = (LinearLayout)findViewById(R.id.esl_category);
        lin_conversation = (LinearLayout)findViewById(R.id.conversation_category);
        lin_speaking = (LinearLayout)findViewById(R.id.speaking_category);
        lin_listen = (LinearLayout)findViewById(R.id.listen_category);
        lin_vocabulary = (LinearLayout)findViewById(R.id.vocabulary_category);
        lin_mp3 = (LinearLayout)findViewById(R.id.mp3_category);
        lin_eslcateogry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GMainActivity.this, BMainActivity.class);
                startActivity(intent);
            }
        });
        lin_conversation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GMainActivity.this, CMainActivity.class);
                startActivity(intent);
            }
        });
        lin_speaking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GMainActivity.this, SMainActivity.class);
                startActivity(intent);
            }
        });
        lin_listen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GMainActivity.this, LMainActivity.class);
                startActivity(intent);
            }
        });
        lin_vocabulary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GMainActivity.this, VMainActivity.class);
                startActivity(intent);
            }
        });
        lin_mp3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GMainActivity.this, PMainActivity.class);
                startActivity(intent);
            }
        });
        lin_bookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GMainActivity.this, GBookmarksActivity.class);
                startActivity(intent);
            }
        });

        lin_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GMainActivity.this, MainActivity.class);
                // With CLEAR_TOP, if MainActivity is already in the task, the activities above it,
                // including this one, are closed instead of stacking a new copy on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        lin_visitwebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the address to whatever app handles ACTION_VIEW for it, usually a browser.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.learning-site.example"));
                startActivity(browserIntent);

            }
        });
        lin_lessonsbylevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchLessonsByLevelActivity();
            }
        });
        lin_viewalllessons.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchViewAllLessonsActivity();
            }
        });
        // Runs only in onCreate, so the lesson scores are recomputed once each time this activity
        // is created, not on every resume.
        loadData();
        Analytics.sendScreenName(this.getApplication(), "Main Screen");
    }
    /**
     * For each lesson of each level, it loads the lesson's quizzes and counts answer slots. It
     * adds slot count times pointx to the level total, then stores the lesson's total score and
     * no-hint score through updateLessonTotalScore.
     */
    private void loadData() {
        SQLiteDatabase db = DBHelper.getInstance(this).getWritableDatabase();
        List<GLevelItem> mLevelItemList = GDBManager.loadLevelList(db);
        if(mLevelItemList == null) return;
        for(int i = 0; i < mLevelItemList.size(); i++){
            GLevelItem levelItem = mLevelItemList.get(i);
            List<GLessonItem> lessonItemList = GDBManager.loadLesson(db, levelItem.level);
            // The cast in the loop truncates the running sum after each lesson. For example, 0 +
            // 2.7 gives 2, then 2 + 3.6 gives 5. GLessonMainActivity instead sums first and rounds
            // once.
            int mark = 0;
            double total_point = 0.0f;
            for(int j = 0; j < lessonItemList.size(); j++) {
                GLessonItem lessonItem = lessonItemList.get(j);
                mark = (int)(mark + lessonItem.mark);

                List<GQuizItem> quizItem = GDBManager.loadQuiz(db, lessonItem.quizid);
                // ncount counts answer slots from both quiz parts. in_count counts only the first
                // part and feeds the no-hint score.
                int ncount = 0;
                int in_count = 0;
                for (int k = 0; k < quizItem.size(); k++) {
                    GQuizItem qq = quizItem.get(k);
                    //check quiz type: 0 has no answers, 3 counts as a single answer
                    if (qq.quiztype1 != 0) {
                        // Types other than 0 and 3 count one slot per comma-separated piece of the
                        // answer. "a,b,c" gives 3, and "a,b," gives 2 because split drops trailing
                        // empty pieces.
                        if (qq.quiztype1 != 3) {
                            String answer1 = qq.answer1;
                            String[] cover_ans = answer1.split(",");
                            if (cover_ans != null) {
                                ncount = ncount + cover_ans.length;
                                in_count = in_count + cover_ans.length;
                            }
                        } else {
                            // Type 3 adds exactly one slot to both counts, whatever the answer
                            // text.
                            ncount++;
                            in_count++;
                        }
                    }
                    // The second part feeds only ncount, so the two scores differ by the second
                    // part's slots.
                    if (qq.quiztype2 != 0) {
                        if (qq.quiztype2 != 3) {
                            String answer2 = qq.answer2;
                            String[] cover_ans = answer2.split(",");
                            if (cover_ans != null) {
                                ncount = ncount + cover_ans.length;
                            }
                        } else {
                            ncount++;
                        }
                    }
                }
                // For example, 5 slots with pointx 2.0 add 10.0 to the level total.
                total_point = total_point + ncount * lessonItem.pointx;
                //update total score for lesson

                float new_score = ncount * lessonItem.pointx;
                // For example, with ncount 5, in_count 3 and pointx 2.0, new_score is 10.0 and
                // new_nohint_score is 6.0.
                float new_nohint_score = in_count * lessonItem.pointx;
                // Keyed by the lesson's levelorder and written once per lesson on each loadData
                // call.
                GDBManager.updateLessonTotalScore(db, lessonItem.levelorder, new_score,new_nohint_score);
            }
            levelItem.completed = mark;
            // The level total is rounded to the nearest whole number, so 22.5 becomes 23.
            levelItem.total = (int)Math.round(total_point);
        }

    }
    /**
     * Opens the per-level lesson list, GLessonMainActivity, as a new screen on top of this one.
     */
    private void launchLessonsByLevelActivity(){
        Intent intent = new Intent(GMainActivity.this, GLessonMainActivity.class);
        startActivity(intent);
    }
    private void launchViewAllLessonsActivity(){
        Intent intent = new Intent(GMainActivity.this, GViewAllLessonActivity.class);
        startActivity(intent);
    }

}
