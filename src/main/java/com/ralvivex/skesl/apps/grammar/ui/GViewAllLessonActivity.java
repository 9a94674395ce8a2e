/*
 * Shows every category as a group of an expandable list, with its lessons as children. onResume
 * fills two parallel lists, categories and per-category lessons, where index i of each is the same
 * category. It then sets a new adapter that reads both. Tapping a child opens GLessonActivity with
 * that lesson's fields as extras.
 */
package com.ralvivex.skesl.apps.grammar.ui;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvivex.skesl.R;
import com.ralvivex.skesl.apps.grammar.env.GDBManager;
import com.ralvivex.skesl.apps.grammar.model.GAllLessonItem;
import com.ralvivex.skesl.apps.grammar.model.GLessonItem;
import com.ralvivex.skesl.env.DBHelper;
import com.ralvivex.skesl.util.ImageProcess;

import java.util.ArrayList;
import java.util.List;

/**
 * Every category with its lesson count; its children are all of its lessons.
 */
public class GViewAllLessonActivity extends GShareBaseActivity {
    private ExpandableListView list_lesson;
    /**
     * Filled only in onResume; the adapter and the click listener read them through the outer
     * instance.
     */
    private List<GAllLessonItem> mAllLessonItemList;
    /**
     * Parallel to mAllLessonItemList: entry i holds the lessons of category i.
     */
    private List<List<GLessonItem>> mLessonLists;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gactivity_viewalllesson);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.view_all_lessons);
        }
        list_lesson = (ExpandableListView) findViewById(R.id.list_lesson);
        // Registered once, but it reads the lists at tap time, so it always sees the latest
        // reload.
        list_lesson.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // groupPosition and childPosition index straight into the parallel lists.
                GLessonItem item = mLessonLists.get(groupPosition).get(childPosition);
                Intent intent = new Intent(GViewAllLessonActivity.this, GLessonActivity.class);
                intent.putExtra(GLessonActivity.TAG_LESSON_CATEGORY, item.cat);
                intent.putExtra(GLessonActivity.TAG_LESSON_TITLE, item.title);
                intent.putExtra(GLessonActivity.TAG_LESSON_CONTENT, item.lessontext);
                intent.putExtra(GLessonActivity.TAG_LESSON_QUIZID, item.quizid);
                // The lesson's levelorder is what GLessonActivity receives as its lesson id.
                intent.putExtra(GLessonActivity.TAG_LESSON_ID, item.levelorder);
                intent.putExtra(GLessonActivity.TAG_LESSON_BOOKMARK, item.bookmark);
                intent.putExtra(GLessonActivity.TAG_LESSON_POINTX, item.pointx);
                startActivity(intent);
                return false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded so a bookmark changed in a lesson is passed on the next tap.
        SQLiteDatabase db = DBHelper.getInstance(this).getReadableDatabase();
        mAllLessonItemList = GDBManager.loadAllCategory(db);
        mLessonLists = new ArrayList<>();
        for (GAllLessonItem item : mAllLessonItemList) {
            // One query per category, so N categories cost N + 1 queries on each resume.
            mLessonLists.add(GDBManager.getLessonByCategory(db, item.cat));
        }
        // A new adapter each time, bound to the lists just loaded.
        list_lesson.setAdapter(new AllLessonListAdapter(this));
    }

    public class AllLessonListAdapter extends BaseExpandableListAdapter {
        private LayoutInflater mInflater;

        public AllLessonListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getGroupCount() {
            return mAllLessonItemList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return mLessonLists.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mAllLessonItemList.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return mLessonLists.get(groupPosition).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Positions serve as ids, so child ids repeat across groups; hasStableIds says they
            // are not stable.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GAllLessonItem item = mAllLessonItemList.get(groupPosition);
            if (convertView == null) {
                // Inflated with a null parent, so the root's layout params from XML are not
                // applied.
                convertView = mInflater.inflate(R.layout.gviewalllesson_adapter, null);
            }
            TextView txt_cat = (TextView) convertView.findViewById(R.id.txt_cat);
            TextView txt_lessonnum = (TextView) convertView.findViewById(R.id.txt_lessonnum);
            ImageView img_mark = (ImageView) convertView.findViewById(R.id.img_mark);
            // The image comes from assets: mark "3" gives "mark/3.png".
            ImageProcess.loadAssetImage(GViewAllLessonActivity.this, "mark/" + item.mark + ".png", img_mark);
            txt_cat.setTypeface(null, Typeface.BOLD);
            txt_cat.setText(item.cat);
            txt_lessonnum.setText(String.valueOf(item.lessonnum));
            // Set on every bind so the count row shows whatever state the recycled view was in.
            convertView.findViewById(R.id.lin_lessonnum).setVisibility(View.VISIBLE);
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Child rows use their own layout and are recycled separately from group rows.
                convertView = mInflater.inflate(R.layout.gviewalllesson_subadapter, null);
            }
            TextView txt_title = (TextView) convertView.findViewById(R.id.txt_title);
            txt_title.setText(mLessonLists.get(groupPosition).get(childPosition).title);
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Must return true, or ExpandableListView does not deliver onChildClick for the lesson
            // rows.
            return true;
        }
    }
}
