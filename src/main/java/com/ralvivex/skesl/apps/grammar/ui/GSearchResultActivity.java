/*
 * Search results screen that reads the query from the TAG_SEARCH_TEXT intent extra and shows
 * matching lessons in an ExpandableListView, grouped under their categories. loadData fetches all
 * categories and the matching lessons, buckets the lessons by category string, drops categories
 * with no match and installs a fresh adapter. Because onCreate and onResume both call loadData,
 * the query runs twice on first launch and again on every return to the screen. Tapping a child
 * lesson opens GLessonActivity with that lesson's fields passed as intent extras.
 */
package com.ralvivex.skesl.apps.grammar.ui;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvivex.skesl.R;
import com.ralvivex.skesl.apps.grammar.env.GDBManager;
import com.ralvivex.skesl.apps.grammar.model.GAllLessonItem;
import com.ralvivex.skesl.apps.grammar.model.GLessonItem;
import com.ralvivex.skesl.env.Analytics;
import com.ralvivex.skesl.env.DBHelper;
import com.ralvivex.skesl.util.ImageProcess;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GSearchResultActivity extends GShareBaseActivity {

    public static final String TAG_SEARCH_TEXT = "tag_search_text";
    private AllLessonListAdapter adapter;
    private ExpandableListView list_lesson;
    private LinearLayout llDescription;

    private String mSearchText;
    private List<GAllLessonItem> mAllLessonItemList;
    private HashMap<String, List<GLessonItem>> mAllLessonSubItemList;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.gactivity_searchresults);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.search_result);
        }

        // Null when the extra is missing; the value is passed to searchLesson unchanged.
        mSearchText = getIntent().getStringExtra(TAG_SEARCH_TEXT);

        list_lesson = (ExpandableListView) findViewById(R.id.list_lesson);
        llDescription = (LinearLayout) findViewById(R.id.ll_description);

        loadData();

        Analytics.sendScreenName(getApplication(), "Search Result Screen");
    }

    @Override
    public void onResume() {
        super.onResume();
        loadData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return (super.onOptionsItemSelected(item));
    }

    /**
     * Linear filter that compares cat with equals, so the match is exact and case-sensitive. It
     * always returns a new list, which is empty when nothing matches.
     */
    private List<GLessonItem> getItemListByCat(List<GLessonItem> mAllLessonSubItemList, String key) {
        List<GLessonItem> itemList = new ArrayList<>();
        for (int i = 0; i < mAllLessonSubItemList.size(); i++) {
            GLessonItem item = mAllLessonSubItemList.get(i);
            if (item.cat.equals(key)) {
                itemList.add(item);
            }
        }
        return itemList;
    }

    private void loadData() {
        SQLiteDatabase db = DBHelper.getInstance(this).getReadableDatabase();

        mAllLessonItemList = GDBManager.loadAllCategory(db);

        List<GLessonItem> mAllLessonSub = GDBManager.searchLesson(db, mSearchText);

        // Keyed by category string; only categories with at least one matching lesson get an
        // entry.
        mAllLessonSubItemList = new HashMap<>();
        for (int i = 0; i < mAllLessonItemList.size(); i++) {
            GAllLessonItem item = mAllLessonItemList.get(i);
            List<GLessonItem> mLessonItemList = getItemListByCat(mAllLessonSub, item.cat);
            if (mLessonItemList == null || mLessonItemList.size() == 0) continue;
            mAllLessonSubItemList.put(item.cat, mLessonItemList);
        }

        // drop categories without matching lessons
        for (int i = mAllLessonItemList.size() - 1; i >= 0; i--) {
            // Walking from the end means remove(i) never shifts items that are still to be
            // visited. Afterwards every remaining group has a map entry, which getChildrenCount
            // and the click listener depend on.
            GAllLessonItem item = mAllLessonItemList.get(i);
            List<GLessonItem> mLessonItemList = getItemListByCat(mAllLessonSub, item.cat);
            if (mLessonItemList.isEmpty()) {
                mAllLessonItemList.remove(i);
            }
        }

        // With no matching category left, the description layout replaces the empty list.
        if (mAllLessonItemList.isEmpty()) {
            list_lesson.setVisibility(View.GONE);
            llDescription.setVisibility(View.VISIBLE);
        } else {
            list_lesson.setVisibility(View.VISIBLE);
            llDescription.setVisibility(View.GONE);
        }

        adapter = new AllLessonListAdapter(this, mAllLessonItemList, mAllLessonSubItemList);

        list_lesson.setAdapter(adapter);

        // The listener reads the activity fields, which point to the same lists the adapter was
        // given. It returns false, so the click is reported as not handled.
        list_lesson.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view,
                                        int groupPosition, int childPosition, long id) {
                GAllLessonItem groupItem = mAllLessonItemList.get(groupPosition);
                GLessonItem childItem = mAllLessonSubItemList.get(groupItem.cat).get(childPosition);

                Intent intent = new Intent(GSearchResultActivity.this, GLessonActivity.class);
                intent.putExtra("tag_lesson_category", childItem.cat);
                intent.putExtra("tag_lesson_title", childItem.title);
                intent.putExtra("tag_lesson_content", childItem.lessontext);
                intent.putExtra("tag_lesson_quizid", childItem.quizid);
                intent.putExtra("tag_lesson_id", childItem.levelorder);
                intent.putExtra("tag_lesson_bookmark", childItem.bookmark);
                intent.putExtra("tag_lesson_pointx", childItem.pointx);
                startActivity(intent);

                return false;
            }
        });
    }

    /**
     * Holds the passed list and map as references, so both must stay in step: every header's cat
     * needs a key in the map. Group and child ids are just positions, matching hasStableIds
     * returning false.
     */
    public class AllLessonListAdapter extends BaseExpandableListAdapter {
        private Context _context;
        private List<GAllLessonItem> _listDataHeader;
        private HashMap<String, List<GLessonItem>> _listDataChild;

        public AllLessonListAdapter(Context context, List<GAllLessonItem> listDataGroup,
                                    HashMap<String, List<GLessonItem>> listChildData) {
            this._context = context;
            this._listDataHeader = listDataGroup;
            this._listDataChild = listChildData;
        }

        @Override
        public Object getChild(int groupPosition, int childPosititon) {
            // Resolves the group position to its category string, then indexes that category's
            // lesson list.
            return this._listDataChild.get(this._listDataHeader.get(groupPosition).cat)
                    .get(childPosititon);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, final int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent) {

            GLessonItem mLessonItem = (GLessonItem) getChild(groupPosition, childPosition);

            final String childText = mLessonItem.title;
            // A recycled row is reused and only the title text is rebound; otherwise a new row is
            // inflated.
            if (convertView == null) {
                LayoutInflater infalInflater = (LayoutInflater) this._context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.gviewalllesson_subadapter, null);
            }

            TextView txtListChild = (TextView) convertView.findViewById(R.id.txt_title);

            txtListChild.setText(childText);
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return this._listDataChild.get(this._listDataHeader.get(groupPosition).cat).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return this._listDataHeader.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return this._listDataHeader.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                                 ViewGroup parent) {
            GAllLessonItem groupItem = (GAllLessonItem) getGroup(groupPosition);

            final String cat = groupItem.cat;
            final String mark = groupItem.mark;

            if (convertView == null) {
                LayoutInflater infalInflater = (LayoutInflater) this._context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.gviewalllesson_adapter, null);
            }

            TextView txtListCat = (TextView) convertView.findViewById(R.id.txt_cat);
            LinearLayout linlessonnum = (LinearLayout) convertView.findViewById(R.id.lin_lessonnum);

            ImageView imgMark = (ImageView) convertView.findViewById(R.id.img_mark);

            // The group icon is loaded from the asset path "mark/" + mark + ".png".
            ImageProcess
                    .loadAssetImage(_context, "mark/" +
                                    mark + ".png",
                            imgMark);

            txtListCat.setTypeface(null, Typeface.BOLD);
            txtListCat.setText(cat);

            // The lesson-number area of the shared group layout is hidden on this screen.
            linlessonnum.setVisibility(View.INVISIBLE);

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

    }
}
