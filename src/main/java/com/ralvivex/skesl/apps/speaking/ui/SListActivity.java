/*
 * Shows the sub-packages of one package group as an expandable list whose child rows are lesson
 * summaries, and sends taps to a lesson's details or a keyword search. onCreate reads the group id
 * and title from the launching intent, then loadData opens the database and builds
 * ExpandableListAdapter, whose constructor attaches expand and collapse listeners to mListView, so
 * mListView must be assigned before loadData runs. Expanding a group marks it in groupStatus and,
 * the first time, fills that sub-package's lessons from the database. A tapped lesson is kept in
 * mSummaryCache, and when a launched screen returns RESULT_OK with that lesson's id, its favorite
 * flag is updated in place and the list redrawn.
 */
package com.ralvivex.skesl.apps.speaking.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvivex.skesl.R;
import com.ralvivex.skesl.apps.speaking.model.SLessonSummary;
import com.ralvivex.skesl.apps.speaking.model.SSubPackage;
import com.ralvivex.skesl.env.Analytics;
import com.ralvivex.skesl.env.DBHelper;

import java.util.List;

public class SListActivity extends AppCompatActivity {

    private static final String LOG_TAG = SListActivity.class.getSimpleName();
    /**
     * Request code used for both the detail and the search launches; onActivityResult acts only on
     * results carrying this code.
     */
    private static final int FAVORITE_CHANGED = 1234;

    /**
     * Holds the header row's child views in the row's tag, so a recycled group row skips the
     * findViewById lookups.
     */
    class PackageViewHolder {
        TextView title;
        ImageView accessory;
    }

    /**
     * Holds a lesson row's child views in the row's tag, so a recycled child row skips the
     * findViewById lookups.
     */
    class LessonSummaryViewHolder {
        TextView title;
        TextView desc;
        ImageView favorite;
    }

    /**
     * Groups are the SSubPackage entries and children are each entry's lessons list, which stays
     * null until that group is first expanded.
     */
    public class ExpandableListAdapter extends BaseExpandableListAdapter {

        private LayoutInflater mInflater;
        private List<SSubPackage> mSubPackages;
        /**
         * One slot per sub-package: 1 while the group is expanded, 0 while collapsed, read by
         * getGroupView to choose the arrow icon. It is sized once here, so the sub-package list
         * must keep its size afterwards.
         */
        private int[] groupStatus;
        private SQLiteDatabase mDb;

        public ExpandableListAdapter(SQLiteDatabase db, List<SSubPackage> subPackages) {
            mDb = db;
            mInflater = getLayoutInflater();
            mSubPackages = subPackages;
            groupStatus = new int[mSubPackages.size()];
            // Registers on the activity's mListView, so that field must already be set when the
            // adapter is constructed.
            setListEvent();
        }

        private void setListEvent() {
            mListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                @Override
                public void onGroupExpand(int groupPosition) {
                    // Recorded before the lazy load so the header shows the expanded icon on the
                    // next redraw either way.
                    groupStatus[groupPosition] = 1;
                    SSubPackage ssp = mSubPackages.get(groupPosition);
                    // Lessons of a sub-package are loaded lazily on first expand
                    if (ssp.lessons == null) {
                        ssp.lessons = SLessonSummary.loadList(mDb, ssp.packageGroupId, ssp.subPackageId);
                        // Makes the list re-read getChildrenCount, which now returns the loaded
                        // size instead of 0, so the new rows appear.
                        notifyDataSetChanged();
                    }
                }
            });
            mListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
                @Override
                public void onGroupCollapse(int groupPosition) {
                    groupStatus[groupPosition] = 0;
                }
            });
        }

        @Override
        public SLessonSummary getChild(int groupPosition, int childPosition) {
            // Valid only for a group whose lessons have been loaded by an expand; before that the
            // list is null.
            return mSubPackages.get(groupPosition).lessons.get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are plain positions within a group, so the first lesson of every group has id 0.
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            LessonSummaryViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.slesson_summary_item, null);
                holder = new LessonSummaryViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.desc = (TextView) convertView.findViewById(R.id.descr);
                holder.favorite = (ImageView) convertView.findViewById(R.id.favorite);
                convertView.setTag(holder);
            } else {
                holder = (LessonSummaryViewHolder) convertView.getTag();
            }
            SLessonSummary lesson = mSubPackages.get(groupPosition).lessons.get(childPosition);
            holder.title.setText(lesson.title);
            holder.desc.setText(lesson.summary);
            // GONE rather than INVISIBLE, so a non-favorite row also gives up the icon's space.
            holder.favorite.setVisibility(lesson.favorite ? View.VISIBLE : View.GONE);
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            List<SLessonSummary> lessons = mSubPackages.get(groupPosition).lessons;
            // A group whose lessons are not loaded yet counts as having no children.
            return lessons == null ? 0 : lessons.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mSubPackages.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return mSubPackages.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition,
                                 boolean isExpanded, View convertView, ViewGroup parent) {

            PackageViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.spackage_item, null);
                holder = new PackageViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.accessory = (ImageView) convertView.findViewById(R.id.accessory);
                convertView.setTag(holder);
            } else {
                holder = (PackageViewHolder) convertView.getTag();
            }

            // The icon follows groupStatus, kept by the expand and collapse listeners, not the
            // isExpanded argument.
            if (groupStatus[groupPosition] == 0) {
                holder.accessory.setImageResource(R.drawable.ic_folded);
            } else {
                holder.accessory.setImageResource(R.drawable.ic_expanded);
            }
            SSubPackage subPack = mSubPackages.get(groupPosition);
            holder.title.setText(subPack.title);
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * Lesson last opened from the list; onActivityResult writes the returned favorite flag onto
     * this same object, which the adapter draws from, so the change shows after
     * notifyDataSetChanged.
     */
    private SLessonSummary mSummaryCache;
    private ExpandableListView mListView;
    private ExpandableListAdapter mAdapter;
    private SearchView mSearchView;
    /**
     * Taken from the launching intent (0 if absent) and passed on so searches are limited to this
     * group.
     */
    private int mPackageGroupId;

    @SuppressLint("ResourceAsColor")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // From API 21 on, lets the window draw the system bar backgrounds itself.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }

        setContentView(R.layout.slist_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // onCreateOptionsMenu makes mSearchView the menu item's action view.
        mSearchView = new SearchView(this);
        mSearchView.setSubmitButtonEnabled(true);

        // Finds the SearchView's inner text field and magnifier icon by their support library ids,
        // to make the text and hint white and swap the icon.
        SearchView.SearchAutoComplete searchAutoComplete =(SearchView.SearchAutoComplete)mSearchView.findViewById(R.id.search_src_text);
        searchAutoComplete.setHintTextColor(getResources().getColor(R.color.white_color));
        searchAutoComplete.setTextColor(getResources().getColor(R.color.white_color));

        ImageView arrowBtn=(ImageView)mSearchView.findViewById(R.id.search_mag_icon);
        arrowBtn.setImageResource(R.drawable.sic_search);

        mSearchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Collapses the search field back to its icon once it loses focus.
                if (!hasFocus) mSearchView.setIconified(true);
            }
        });



        mListView = (ExpandableListView) findViewById(R.id.expandable_listview);
        mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
                SLessonSummary lesson = mAdapter.getChild(groupPosition, childPosition);
                // Remembered so onActivityResult can match the returned lesson_id against this
                // row.
                mSummaryCache = lesson;
                Analytics.sendEvent(getApplication(), "SLesson", lesson.title.toString());
                Intent intent = new Intent(SListActivity.this, DetailActivity.class);
                intent.putExtra("lesson_id", lesson.lessonId);
                intent.putExtra("lesson_title", lesson.title);
                // Started for a result so the detail screen can report a favorite change back.
                startActivityForResult(intent, FAVORITE_CHANGED);
                return true;
            }
        });

        Intent intent = getIntent();
        mPackageGroupId = intent.getIntExtra("package_group_id", 0);
        String title = intent.getStringExtra("package_name");

        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns the toolbar set just above, so it is not null here.
        actionBar.setTitle(title);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // Must come after mListView is assigned, since the adapter constructor registers listeners
        // on it.
        loadData(mPackageGroupId);

        Analytics.sendScreenName(getApplication(), "Sub-package List Screen");
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);

        MenuItem searchItem =  menu.findItem(R.id.action_search);
        searchItem.setActionView(mSearchView);
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            public boolean onQueryTextChange(String newText) {
                return false;
            }

            public boolean onQueryTextSubmit(String query) {
                // Collapses the view now and again through post, which runs the Runnable only
                // after the current event has been handled.
                mSearchView.setIconified(true);
                mSearchView.post(new Runnable() {
                    @Override
                    public void run() {
                        mSearchView.setIconified(true);
                    }
                });
                // A null or blank query is consumed without searching: "  " trims to "" and the
                // method returns true.
                String query1 = query == null ? "" : query.trim();
                if (query1.length() == 0) {
                    return Boolean.TRUE;
                }
                Analytics.sendEvent(getApplication(), "Search", query1);
                Intent intent = new Intent(SListActivity.this, SDetailedListActivity.class);
                // list_type 0 is the search list; keyword and package_group_id narrow it to this
                // query and this group.
                intent.putExtra("list_type", 0);
                intent.putExtra("keyword", query1);
                intent.putExtra("package_group_id", mPackageGroupId);
                startActivityForResult(intent, FAVORITE_CHANGED);
                return true;
            }
        });
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    public boolean isBillingEnabled() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All four must hold; with nothing tapped yet (mSummaryCache null) or no result data, the
        // result is ignored.
        if (requestCode == FAVORITE_CHANGED && resultCode == RESULT_OK && data != null && mSummaryCache != null) {
            int lessonId = data.getIntExtra("lesson_id", -1);
            boolean favoriteValue = data.getBooleanExtra("favorite", false);
            // A result about some other lesson, such as one opened from search results, leaves the
            // list unchanged.
            if (lessonId == mSummaryCache.lessonId) {
                mSummaryCache.favorite = favoriteValue;
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    private void loadData(int packageGroupId) {
        // The same database handle goes to the adapter, which uses it later for the lazy lesson
        // loads.
        SQLiteDatabase db = DBHelper.getInstance(this).getWritableDatabase();
        mAdapter = new ExpandableListAdapter(db, SSubPackage.loadList(db, packageGroupId));
        mListView.setAdapter(mAdapter);
    }
}
