/*
 * Shows the user's bookmarked lessons as an expandable list grouped by category, rebuilt from the
 * database each time the screen resumes. loadData reads all categories and maps each category name
 * to its bookmarked lessons. It then drops categories without any and either shows an HTML
 * explanation from assets when nothing is left or binds a fresh adapter. The adapter and the child
 * click listener share the same header list and map, so a group position picks a category and a
 * child position picks a lesson within it. Tapping a lesson opens GLessonActivity with that
 * lesson's fields as intent extras.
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
import android.webkit.WebView;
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

import java.util.HashMap;
import java.util.List;

/**
 * Loading happens in onResume rather than onCreate, so a bookmark toggled off inside
 * GLessonActivity disappears from this list when the user comes back.
 */
public class GBookmarksActivity extends GShareBaseActivity {
    private ExpandableListView list_lesson;
    private AllLessonListAdapter adapter;

    /**
     * Category headers in display order; after loadData only categories with at least one
     * bookmarked lesson remain, and each group position indexes this list.
     */
    private List<GAllLessonItem> mAllLessonItemList;
    /**
     * Maps a category name (the cat field) to that category's bookmarked lessons; child positions
     * index these lists.
     */
    private HashMap<String, List<GLessonItem>> mAllLessonSubItemList;

    /**
     * Holds the explanation shown in place of the list when no lesson is bookmarked.
     */
    private LinearLayout llDescription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gactivity_bookmarks);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.bookmarks);
        }

        list_lesson = (ExpandableListView) findViewById(R.id.list_lesson);
        llDescription = (LinearLayout) findViewById(R.id.ll_description);
        Analytics.sendScreenName(this.getApplication(), "Bookmark Screen");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the list on every return to this screen, including the first start right after
        // onCreate.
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

    /**
     * Queries categories and bookmarks, prunes empty categories, switches between list and
     * explanation, then installs a new adapter and click listener that replace whatever the
     * previous call installed.
     */
    private void loadData() {
        SQLiteDatabase db = DBHelper.getInstance(this).getReadableDatabase();
        mAllLessonItemList = GDBManager.loadAllCategory(db);

        // Create Sub Items
        mAllLessonSubItemList = new HashMap<String, List<GLessonItem>>();
        // Only categories with a non-empty bookmark list get a map entry, so a category absent
        // from the map has nothing to show.
        for (int index = 0; index < mAllLessonItemList.size(); index++) {
            GAllLessonItem allLessonItem = mAllLessonItemList.get(index);
            List<GLessonItem> lessonitemlist = GDBManager.getLessonByCategoryBookmark(db, allLessonItem.cat);

            if (lessonitemlist != null && lessonitemlist.size() != 0) {
                mAllLessonSubItemList.put(allLessonItem.cat, lessonitemlist);
            }
        }

        // Walks backwards so removing an entry does not shift indexes still to be visited: with
        // three categories where index 1 is empty, index 2 is checked first, then index 1 is
        // removed, and index 0 keeps its place.
        for(int index = mAllLessonItemList.size() - 1; index >= 0; index--) {
            GAllLessonItem allLessonItem = mAllLessonItemList.get(index);
            List<GLessonItem> lessonitemlist = GDBManager.getLessonByCategoryBookmark(db, allLessonItem.cat);
            if(lessonitemlist.isEmpty()) {
                mAllLessonItemList.remove(index);
            }
        }

        // Show Description
        if (mAllLessonItemList.isEmpty()) {
            // Reached after pruning, so a database with categories but no bookmarks still shows
            // the explanation page.
            list_lesson.setVisibility(View.GONE);
            llDescription.setVisibility(View.VISIBLE);

            WebView wvComment = (WebView) findViewById(R.id.wv_comment);
            wvComment.loadUrl("file:///android_asset/bookmark_comment.html");
        } else {
            list_lesson.setVisibility(View.VISIBLE);
            llDescription.setVisibility(View.GONE);
        }

        // setting list adapter
        adapter = new AllLessonListAdapter(this, mAllLessonItemList, mAllLessonSubItemList);
        // The adapter keeps the same list and map objects this method built, so its positions
        // match those the click listener reads.
        list_lesson.setAdapter(adapter);

        // to listen sub item click
        list_lesson.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // Resolves the clicked row through the same header list and map the adapter uses,
                // e.g. group 1, child 0 is the first bookmarked lesson of the second remaining
                // category.
                GAllLessonItem allLessonItem = mAllLessonItemList.get(groupPosition);
                List<GLessonItem> lessonItemList = mAllLessonSubItemList.get(allLessonItem.cat);
                GLessonItem lessonItem = lessonItemList.get(childPosition);

                // Sends the same extras that GLessonChildActivity sends for a lesson; levelorder
                // travels as TAG_LESSON_ID and becomes the lesson id the bookmark toggle updates.
                Intent intent = new Intent(GBookmarksActivity.this, GLessonActivity.class);
                intent.putExtra(GLessonActivity.TAG_LESSON_CATEGORY, lessonItem.cat);
                intent.putExtra(GLessonActivity.TAG_LESSON_TITLE, lessonItem.title);
                intent.putExtra(GLessonActivity.TAG_LESSON_CONTENT, lessonItem.lessontext);
                intent.putExtra(GLessonActivity.TAG_LESSON_QUIZID, lessonItem.quizid);
                intent.putExtra(GLessonActivity.TAG_LESSON_ID, lessonItem.levelorder);
                intent.putExtra(GLessonActivity.TAG_LESSON_BOOKMARK, lessonItem.bookmark);
                intent.putExtra(GLessonActivity.TAG_LESSON_POINTX, lessonItem.pointx);
                startActivity(intent);

                return false;
            }
        });
    }

    /**
     * Two-level adapter whose groups are category items and whose children come from the map entry
     * for each group's cat value.
     */
    public class AllLessonListAdapter extends BaseExpandableListAdapter {
        private Context _context;
        private List<GAllLessonItem> _listDataHeader; // header titles
        private HashMap<String, List<GLessonItem>> _listDataChild;

        public AllLessonListAdapter(Context context, List<GAllLessonItem> listDataHeader, HashMap<String, List<GLessonItem>> listDataChild) {
            this._context = context;
            this._listDataHeader = listDataHeader;
            this._listDataChild = listDataChild;
        }

        @Override
        public Object getChild(int groupPosition, int childPosititon) {
            // Looks up the group's category name, then its lesson list, then the lesson at the
            // child position.
            return this._listDataChild.get(this._listDataHeader.get(groupPosition).cat).get(childPosititon);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            GLessonItem childData = (GLessonItem) getChild(groupPosition, childPosition);
            String childText = childData.title;

            // Inflates a row only when the list offers no view to reuse; a recycled row just gets
            // its text replaced.
            if (convertView == null) {
                LayoutInflater infalInflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.gviewalllesson_subadapter, null);
            }

            TextView txt_title = (TextView) convertView.findViewById(R.id.txt_title);
            txt_title.setText(childText);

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
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GAllLessonItem headerData = (GAllLessonItem) getGroup(groupPosition);
            // The header shows the category name, while the mark field only names the image asset,
            // e.g. a mark of 3 loads mark/3.png.
            String headerTitle = headerData.cat;
            String sub_id = headerData.mark;

            if (convertView == null) {
                LayoutInflater infalInflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.gviewalllesson_adapter, null);
            }

            TextView txt_title = (TextView) convertView.findViewById(R.id.txt_cat);
            LinearLayout lin_lessonnum = (LinearLayout) convertView.findViewById(R.id.lin_lessonnum);

            ImageView img_mark = (ImageView) convertView.findViewById(R.id.img_mark);
            ImageProcess.loadAssetImage(_context, "mark/" + sub_id + ".png", img_mark);
            txt_title.setTypeface(null, Typeface.BOLD);
            txt_title.setText(headerTitle);
            // The lesson-count area is hidden with INVISIBLE, so it keeps its space in the header
            // layout.
            lin_lessonnum.setVisibility(View.INVISIBLE);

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
