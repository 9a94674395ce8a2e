/*
 * Lists the lessons of one level, given by an intent extra, with a score badge on each row, and
 * reloads them from the database on every resume. Tapping a row opens GLessonActivity with that
 * lesson's fields, the same extras the bookmarks screen sends. The adapter reads the same list the
 * click handler indexes, so a row position is the list index.
 */
package com.ralvivex.skesl.apps.grammar.ui;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvivex.skesl.R;
import com.ralvivex.skesl.apps.grammar.env.GDBManager;
import com.ralvivex.skesl.apps.grammar.model.GLessonItem;
import com.ralvivex.skesl.apps.grammar.ui.custom.GPointBadgeView;
import com.ralvivex.skesl.env.Analytics;
import com.ralvivex.skesl.env.DBHelper;

import java.util.List;

public class GLessonChildActivity extends GShareBaseActivity {
    /**
     * Level to list, read from TAG_LEVEL_INDEX and 0 when the extra is missing.
     */
    private int mLevel = 0;
    private ListView list_lesson;
    private LessonListAdapter adapter;

    private List<GLessonItem> mLessonItemList;

    public static final String TAG_LEVEL_INDEX = "tag_level_index";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.glesson_child_layout);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.lessons_by_level);
        }

        Intent intent = getIntent();
        mLevel = intent.getIntExtra(TAG_LEVEL_INDEX, 0);

        list_lesson = (ListView) findViewById(R.id.list_lesson);

        Analytics.sendScreenName(this.getApplication(), "Lesson Child Screen");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on resume lets scores and bookmarks changed inside a lesson show when the user
        // returns.
        loadData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void loadData() {
        SQLiteDatabase db = DBHelper.getInstance(this).getWritableDatabase();
        mLessonItemList = GDBManager.loadLesson(db, mLevel);

        // A null result keeps whatever adapter an earlier load installed.
        if (mLessonItemList == null) return;

        adapter = new LessonListAdapter(this);
        adapter.setList(mLessonItemList);
        list_lesson.setAdapter(adapter);
        list_lesson.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                gotoLesson(position);
            }
        });
    }

    /**
     * The position maps straight to mLessonItemList because the adapter was given that same list.
     */
    private void gotoLesson(int index) {
        GLessonItem item = mLessonItemList.get(index);
        Intent intent = new Intent(this, GLessonActivity.class);
        intent.putExtra(GLessonActivity.TAG_LESSON_CATEGORY, item.cat);
        intent.putExtra(GLessonActivity.TAG_LESSON_TITLE, item.title);
        intent.putExtra(GLessonActivity.TAG_LESSON_CONTENT, item.lessontext);
        intent.putExtra(GLessonActivity.TAG_LESSON_QUIZID, item.quizid);
        // levelorder travels as the lesson id used for bookmark updates.
        intent.putExtra(GLessonActivity.TAG_LESSON_ID, item.levelorder);
        intent.putExtra(GLessonActivity.TAG_LESSON_BOOKMARK, item.bookmark);
        intent.putExtra(GLessonActivity.TAG_LESSON_POINTX, item.pointx);
        startActivity(intent);
    }

    /**
     * LessonListAdapter to show lesson list by level
     */
    public class LessonListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private List<GLessonItem> mLessonChildList;
        /**
         * Holds the holder of the row being bound in the current getView call.
         */
        private ViewHolder holder;
        Context mContext;

        /**
         * Takes only the context; the list arrives through setList before the adapter is attached.
         */
        public LessonListAdapter(Context context) {
            mInflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            mContext = context;
        }

        public void setList(List<GLessonItem> list) {
            mLessonChildList = list;
        }

        @Override
        public int getCount() {
            // Reports no rows until setList has been called.
            if(mLessonChildList == null) return 0;
            return mLessonChildList.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself rather than the lesson; code here reads lessons from the
            // list directly.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // A new row gets a fresh holder; a recycled row brings back the holder stored in its
            // tag.
            if (view == null) {
                holder = new ViewHolder();
                view = mInflater.inflate(R.layout.glesson_child_adapter, null);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            if (holder != null) {
                // Lookups run on every call, for new and recycled rows alike, before the holder is
                // stored on the view.
                holder.txt_id = (TextView) view.findViewById(R.id.txt_id);
                holder.txt_title = (TextView) view.findViewById(R.id.txt_title);
                holder.txt_cat = (TextView) view.findViewById(R.id.txt_cat);
                holder.pbv_point = (GPointBadgeView) view.findViewById(R.id.pbv_point);
                view.setTag(holder);
            }

            GLessonItem item = mLessonChildList.get(position);

            // Row numbers are 1-based, e.g. position 0 shows 1.
            String strId = String.format("%d", position + 1);
            String strCat = item.cat;
            String strTitle = item.title;
            // The badge text is the mark rounded to the nearest whole number.
            String strPoint = String.valueOf(Math.round(item.mark));

            // Percentage score picks the badge. For example, 18 of 20 gives 90 and badge 0, 15 of
            // 20 gives 75 and badge 1, and 12 of 20 gives 60 and badge 2. Below 60 the badge is
            // hidden. A total of 0 shows badge 0 without dividing by zero. A reused row is shown
            // again first.
            holder.pbv_point.setVisibility(View.VISIBLE);
            if (item.ftotal_point != 0) {
                // Rounding happens before the thresholds, so a share of 89.5 percent counts as 90
                // and gets badge 0.
                int fPointPer = Math.round((item.mark * 100) / item.ftotal_point);

                if (fPointPer >= 90) {
                    holder.pbv_point.setBackgroundImg(0);
                } else if (fPointPer >= 75) {
                    holder.pbv_point.setBackgroundImg(1);
                } else if (fPointPer >= 60) {
                    holder.pbv_point.setBackgroundImg(2);
                } else {
                    holder.pbv_point.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.pbv_point.setBackgroundImg(0);
            }

            holder.txt_id.setText(strId);
            holder.txt_cat.setText(strCat);
            holder.txt_title.setText(strTitle);
            holder.pbv_point.setPoint(strPoint);

            return view;
        }

        /**
         * Caches the row's views in its tag so a recycled row keeps them together.
         */
        public class ViewHolder {
            TextView txt_id;
            TextView txt_title;
            TextView txt_cat;
            GPointBadgeView pbv_point;
        }
    }
}
