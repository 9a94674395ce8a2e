/*
 * Screen that lists every bookmarked part of the lessons in a grid and opens the matching screen
 * when one is tapped. Each time the activity resumes, it reloads lessons 1 to 9 from the database
 * and checks each lesson for five bookmark type codes. It then builds a fresh adapter, so
 * bookmarks changed on other screens show up on return. A tap turns the type code into an Intent
 * carrying the lesson, starts it for a result and logs an analytics event. The empty-state text is
 * shown only when no bookmark is found.
 */
package com.ralvivex.skesl.apps.beginner.ui;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ralvivex.skesl.App;
import com.ralvivex.skesl.R;
import com.ralvivex.skesl.apps.beginner.model.BBookmark;
import com.ralvivex.skesl.apps.beginner.model.BLesson;
import com.ralvivex.skesl.apps.beginner.util.CircleTransform;
import com.ralvivex.skesl.env.Analytics;
import com.ralvivex.skesl.env.DBHelper;

import java.util.ArrayList;

public class BBookmarkActivity extends BActionbarBaseActivity {
    /**
     * Static field hides the base class's instance TAG; toString below returns this fixed name,
     * which the base left-button handler uses as its analytics label.
     */
    private final static String TAG = "BBookmarkActivity";

    TextView tv_noBookmark;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmark);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rebuilding here rather than in onCreate refreshes the grid each time the user comes back
        // from a screen started from it.
        buildLayout();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case RESULT_OK:
                break;
        }
    }

    /**
     * Private, so it does not override the base version run from onCreate; buildLayout calls it
     * after the content view is set, giving the go-back image on the left and the hamburger image
     * on the right.
     */
    private void buildToolbar() {
        setActionBarLeftButtonEnabled(true);
        setActionBarRightButtonEnabled(true);
        setActionBarLeftButtonDrawable(R.drawable.ic_toolbar_goback);
        setActionBarRightButtonDrawable(R.drawable.ic_hamburger);
    }

    /**
     * Right button opens BMenuActivity with a plain startActivity; no result is expected.
     */
    @Override
    public void onActionBarRightButtonClicked(View view) {
        Intent goToMenu = new Intent(this, BMenuActivity.class);
        startActivity(goToMenu);
    }

    /**
     * Logs through the base handler first, then goes back as the system back key would.
     */
    @Override
    public void onActionBarLeftButtonClicked(View view) {
        super.onActionBarLeftButtonClicked(view);
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void buildLayout() {
        buildToolbar();
        tv_noBookmark = (TextView) findViewById(R.id.tv_nobookmark);

        // One readable database handle is shared by the nine lesson loads that follow.
        SQLiteDatabase db = DBHelper.getInstance(this).getReadableDatabase();
        ArrayList<BLesson> lessons = new ArrayList<>();

        // Lesson numbers 1 through 9 are loaded, and every lesson each load returns is gathered
        // into one list.
        for (int i = 1; i <= 9; i++) {   //Bookmark All Lessons
            lessons.addAll(BLesson.load(this, db, i));
        }

        // bookmark types: 16/32 study sessions, 48 quiz, 64 final check, 80 lesson start
        ArrayList<BBookmark> bookmarks = new ArrayList<>();
        // Grid order is lesson order, then type order 16, 32, 48, 64, 80 within a lesson; a lesson
        // with no bookmark adds nothing.
        for (BLesson lesson : lessons) {
            if (lesson.getBookmark(BBookmarkActivity.this, 16))
                bookmarks.add(new BBookmark(lesson, 16));
            if (lesson.getBookmark(BBookmarkActivity.this, 32))
                bookmarks.add(new BBookmark(lesson, 32));
            if (lesson.getBookmark(BBookmarkActivity.this, 48))
                bookmarks.add(new BBookmark(lesson, 48));
            if (lesson.getBookmark(BBookmarkActivity.this, 64))
                bookmarks.add(new BBookmark(lesson, 64));
            if (lesson.getBookmark(BBookmarkActivity.this, 80))
                bookmarks.add(new BBookmark(lesson, 80));
        }
        if (bookmarks.size() == 0) {
            tv_noBookmark.setVisibility(View.VISIBLE);
        } else {
            tv_noBookmark.setVisibility(View.GONE);
        }

        setTitle("Bookmark");

        GridView gv_bookmarks = (GridView) findViewById(R.id.gv_bookmarks);
        // A new adapter each time replaces the previous one, so the grid never keeps entries from
        // an earlier resume.
        gv_bookmarks.setAdapter(new BookmarksListAdapter(this, bookmarks));
        gv_bookmarks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition goes through the adapter's getItem, so this is the BBookmark
                // from the list built above.
                BBookmark bookmark = (BBookmark) parent.getItemAtPosition(position);
                BLesson lesson = bookmark.getLesson();
                // A bookmark without a lesson is ignored and opens nothing.
                if (lesson == null)
                    return;

                // Types 16 and 32 both load their listens and open the listening screen with
                // request code SESSION_LISTENING, passing the type as the session extra.
                if (bookmark.getType() == 16) {
                    lesson.loadListens(BBookmarkActivity.this, 16);
                    Intent intent = new Intent(BBookmarkActivity.this, BListeningActivity.class);
                    intent.putExtra("lesson", lesson);
                    intent.putExtra("session", 16);
                    gotoActivityForResult(intent, BListeningActivity.SESSION_LISTENING);
                    Analytics.sendEvent(getApplication(),"BBookmark Study Session 1/2 Selected",
                            lesson.getTitle());
                } else if (bookmark.getType() == 32) {
                    lesson.loadListens(BBookmarkActivity.this, 32);
                    Intent intent = new Intent(BBookmarkActivity.this, BListeningActivity.class);
                    intent.putExtra("lesson", lesson);
                    intent.putExtra("session", 32);
                    gotoActivityForResult(intent, BListeningActivity.SESSION_LISTENING);
                    Analytics.sendEvent(getApplication(),"BBookmark Study Session 2/2 Selected",
                            lesson.getTitle());
                } else if (bookmark.getType() == 48) {
                    // Quiz bookmarks also mark the lesson as being studied and load its first quiz
                    // set before the lesson is put into the Intent.
                    lesson.setStudying(BBookmarkActivity.this);
                    lesson.loadQuizzes1(BBookmarkActivity.this);
                    Intent intent = new Intent(BBookmarkActivity.this, BQuiz1Activity.class);
                    intent.putExtra("lesson", lesson);
                    intent.putExtra("session", 48);
                    // Lesson number 1 resets App.guideVideoPlayed to 0 before the quiz starts.
                    if (lesson.getNumber() == 1) {
                        App.guideVideoPlayed = 0;
                    }
                    gotoActivityForResult(intent, BQuiz1Activity.QUIZ1);
                    Analytics.sendEvent(getApplication(),"BBookmark BQuiz Selected",
                            lesson.getTitle());
                } else if (bookmark.getType() == 64) {
                    // Types 64 and 80 open the same screen with request code START_LESSON and differ
                    // only in the final extra.
                    Intent intent = new Intent(BBookmarkActivity.this, BLessonStartActivity.class);
                    intent.putExtra("lesson", lesson);
                    intent.putExtra("final", true);
                    gotoActivityForResult(intent, BLessonStartActivity.START_LESSON);
                    Analytics.sendEvent(getApplication(),"BBookmark Final Check",
                            lesson.getTitle());
                } else if (bookmark.getType() == 80) {
                    Intent intent = new Intent(BBookmarkActivity.this, BLessonStartActivity.class);
                    intent.putExtra("lesson", lesson);
                    intent.putExtra("final", false);
                    gotoActivityForResult(intent, BLessonStartActivity.START_LESSON);
                    Analytics.sendEvent(getApplication(),"BBookmark BLesson Start",
                            lesson.getTitle());
                }
            }
        });
        // The screen name is sent on every rebuild, so once per resume.
        Analytics.sendScreenName(getApplication(),"BBookmark Screen");
    }

    private void setupViews() {
    }

    @Override
    public String toString() {
        return TAG;
    }

    /**
     * Built with no backing list in ArrayAdapter; getCount and getItem are overridden to read the
     * bookmarks field instead, so that list is the only data source.
     */
    public class BookmarksListAdapter extends ArrayAdapter<BBookmark> {
        ArrayList<BBookmark> bookmarks;

        public BookmarksListAdapter(Context context, ArrayList<BBookmark> bookmarks) {
            super(context, R.layout.bookmark_item_cell);
            this.bookmarks = bookmarks;
        }

        @Override
        public int getCount() {
            return bookmarks.size();
        }

        @Override
        public BBookmark getItem(int position) {
            return bookmarks.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates and caches the three child views only for a new row; recycled rows reuse
            // the holder stored in their tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(BBookmarkActivity.this).inflate(R.layout.bookmark_item_cell, parent, false);
                holder.ivLessonMain = (ImageView) convertView.findViewById(R.id.iv_lesson_main);
                holder.tvLessonTitle = (TextView) convertView.findViewById(R.id.tv_lesson_title);
                holder.tvBookmarkType = (TextView) convertView.findViewById(R.id.tv_bookmark_type);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            BBookmark bookmark = getItem(position);
            String url = bookmark.getMainImageUri(BBookmarkActivity.this);

            // An empty URL sets the placeholder image directly; otherwise Picasso loads the URL
            // with CircleTransform and shows the placeholder until the image arrives.
            if (url.equals(""))
                holder.ivLessonMain.setImageResource(R.drawable.placeholder_image);
            else
                Picasso.with(BBookmarkActivity.this).load(url).transform(new CircleTransform()).placeholder(R.drawable.placeholder_image).into(holder.ivLessonMain);

            holder.tvLessonTitle.setText(bookmark.getTitle());
            holder.tvBookmarkType.setText(bookmark.getString());

            return convertView;
        }

        class ViewHolder {
            ImageView ivLessonMain;
            TextView tvLessonTitle;
            TextView tvBookmarkType;
        }
    }

}
