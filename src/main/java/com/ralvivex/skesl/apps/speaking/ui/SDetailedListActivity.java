/*
 * Lists lessons from the database, either as keyword search results or as the user's favourites,
 * chosen by intent extras. The optional package group id narrows a search. loadData runs an
 * AsyncTask that builds a DetailedListAdapter off the main thread and swaps it in. Its query is
 * driven by the shared fields mKeyword, mListType and mPackageGroupId. The SearchView built in
 * onCreate becomes the menu's search action, and submitting a new keyword reloads the list.
 * Tapping a lesson opens DetailActivity for a result. The favourite flag it returns is applied to
 * the cached row and handed back as this activity's own result.
 */
package com.ralvivex.skesl.apps.speaking.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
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
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ralvivex.skesl.R;
import com.ralvivex.skesl.apps.speaking.model.SDetailedLessonSummary;
import com.ralvivex.skesl.apps.speaking.model.SLessonSummary;
import com.ralvivex.skesl.env.Analytics;
import com.ralvivex.skesl.env.DBHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class SDetailedListActivity extends AppCompatActivity {
    private static final String LOG_TAG = SDetailedListActivity.class.getSimpleName();

    public static final int LIST_TYPE_ALL = 0;
    public static final int LIST_TYPE_FAVORITE = 1;

    /**
     * Request code used when starting DetailActivity. onActivityResult ignores results that carry
     * any other code.
     */
    private static final int FAVORITE_CHANGED = 1234;

    private transient ProgressBar mSpinner;
    private transient ListView mListView;
    private transient SearchView mSearchView;

    private transient DetailedListAdapter mAdapter;

    /**
     * Summary of the last tapped row. onActivityResult flips its favorite flag in place, so the
     * list can redraw without a reload.
     */
    private SLessonSummary mSummaryCache;

    /**
     * The load in progress, or null. loadData cancels the previous task, and onPostExecute drops
     * results from any task that is no longer stored here.
     */
    private transient AsyncTask<Void, Void, DetailedListAdapter> mLoadingTask;

    private int mListType = LIST_TYPE_ALL;
    /**
     * -1 means no group filter. A non-negative id limits keyword searches to that package group.
     */
    private int mPackageGroupId = -1;

    /**
     * Trimmed search text that is never null after onCreate. Empty means nothing has been
     * searched, or, for favourites, that all favourites are shown.
     */
    private String mKeyword;

    @Override
    @SuppressLint("ResourceAsColor")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }

        Intent intent = getIntent();
        mListType = intent.getIntExtra("list_type", LIST_TYPE_ALL);
        mKeyword = intent.getStringExtra("keyword");
        mPackageGroupId = intent.getIntExtra("package_group_id", -1);

        // Normalizing to "" here lets every later length() check run without a null test.
        if (mKeyword == null)
            mKeyword = "";
        else
            mKeyword = mKeyword.trim();

        setContentView(R.layout.sdetailed_list_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mSearchView = new SearchView(this);
        mSearchView.setSubmitButtonEnabled(true);
        SearchView.SearchAutoComplete autoCompletetextView = (SearchView.SearchAutoComplete) mSearchView.findViewById(R.id.search_src_text);
        autoCompletetextView.setHintTextColor(getResources().getColor(R.color.white_color));
        autoCompletetextView.setTextColor(getResources().getColor(R.color.white_color));

        ImageView searchIcon = (ImageView)mSearchView.findViewById(R.id.search_mag_icon);
        searchIcon.setImageResource(R.drawable.sic_search);

        // Favourites open with search collapsed to its icon, while search lists open with the
        // field expanded and ready for typing.
        if (mListType == LIST_TYPE_FAVORITE) {
            mSearchView.setIconified(true);
            mSearchView.setIconifiedByDefault(true);
        }
        else {
            mSearchView.setIconified(false);
            mSearchView.setIconifiedByDefault(false);
        }

        // When the field loses focus, its text reverts to the last submitted keyword, discarding
        // edits that were never submitted.
        mSearchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    mSearchView.setQuery(mKeyword, false);
                }
            }
        });
        // When a keyword was passed in, or on favourites, focus moves to a dummy view so the
        // keyboard does not cover the results.
        if ((mKeyword.length() > 0) || (mListType  == LIST_TYPE_FAVORITE)) {
            mSearchView.clearFocus();
            findViewById(R.id.focus_dummy).requestFocus();
        }

        mSpinner = (ProgressBar) findViewById(R.id.spinner);

        mListView = (ListView) findViewById(R.id.listview);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DetailedListAdapter adapter = (DetailedListAdapter) mAdapter;
                SDetailedLessonSummary item = adapter.getItem(position);
                // the placeholder message row has no lesson behind it
                if (item == null)
                    return;
                // Keeping the tapped summary lets onActivityResult apply a returned favourite
                // change to this exact object.
                SLessonSummary summary = item.lessonSummary;
                mSummaryCache = summary;
                Analytics.sendEvent(getApplication(), "SLesson", summary.title.toString());
                Intent intent = new Intent(SDetailedListActivity.this, DetailActivity.class);
                intent.putExtra("lesson_id", summary.lessonId);
                intent.putExtra("lesson_title", summary.title);
                startActivityForResult(intent, FAVORITE_CHANGED);
            }
        });

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        loadData();

        Analytics.sendScreenName(getApplication(), ((mListType == LIST_TYPE_FAVORITE) ? "Favorite Screen" : "Search List Screen"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // The SearchView built in onCreate becomes the menu's action view, so the settings made
        // there show.
        menu.findItem(R.id.action_search).setActionView(mSearchView);

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                mSearchView.clearFocus();

                // Blank queries are swallowed, and a query equal to the current keyword does not
                // reload. For example, submitting "  verbs " while mKeyword is "verbs" trims to
                // "verbs" and only clears focus.
                String keyword = (query == null) ? "" : query.trim();
                if (keyword.length() == 0)
                    return true;

                if (!keyword.equals(mKeyword)) {
                    mKeyword = keyword;
                    loadData();
                    Analytics.sendEvent(getApplication(), "Search", mKeyword);
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves text changes to the SearchView's default handling, so
                // typing alone never reloads the list.
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Handling needs RESULT_OK, a data intent and a cached summary. The row is updated only
        // when the returned lesson_id matches the cached lesson. The id and flag are still
        // forwarded as this activity's result either way.
        if (requestCode == FAVORITE_CHANGED) {
            if ((resultCode == RESULT_OK) && (intent != null)) {
                if ((mSummaryCache != null)) {
                    int lessonId = intent.getIntExtra("lesson_id", -1);
                    boolean favorite = intent.getBooleanExtra("favorite", false);
                    if (lessonId == mSummaryCache.lessonId) {
                        mSummaryCache.favorite = favorite;
                        mAdapter.notifyDataSetChanged();
                    }
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("lesson_id", lessonId);
                    resultIntent.putExtra("favorite", favorite);
                    setResult(RESULT_OK, resultIntent);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling a running task here keeps onPostExecute from touching views of the destroyed
        // activity, since AsyncTask skips onPostExecute for a cancelled task.
        if (mLoadingTask != null) {
            mLoadingTask.cancel(true);
            mLoadingTask = null;
        }
        super.onDestroy();
    }

    public boolean isBillingEnabled() {
        return true;
    }

    private void loadData()
    {
        // Only the newest load may publish, and the onPostExecute identity check enforces this
        // even if the cancel comes too late.
        if (mLoadingTask != null) {
            mLoadingTask.cancel(true);
        }
        mLoadingTask = new AsyncTask<Void, Void, DetailedListAdapter>() {
            protected void onPreExecute() {
                // Runs on the main thread before the query. The title shows the keyword, or the
                // screen's own title when there is none, and the spinner replaces the list until
                // results arrive.
                ActionBar bar = getSupportActionBar();
                if (mKeyword.length() > 0) {
                    bar.setTitle(mKeyword);
                } else {
                    bar.setTitle((mListType == LIST_TYPE_FAVORITE) ? R.string.main_favorite_title : R.string.main_lookup_title);
                }
                mSearchView.setQuery(mKeyword, false);

                mSpinner.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
                super.onPreExecute();
            }

            protected DetailedListAdapter doInBackground(Void... params) {
                SQLiteDatabase db = DBHelper.getInstance(SDetailedListActivity.this).getWritableDatabase();
                // Favourites are listed with or without a keyword filter. A search list with an
                // empty keyword skips the database and yields an empty list, which the adapter
                // turns into a prompt row. Otherwise the search covers all lessons or only
                // mPackageGroupId.
                if (mListType == LIST_TYPE_FAVORITE) {
                    if (mKeyword.length() == 0)
                        return new DetailedListAdapter(SDetailedLessonSummary.loadFavoriteList(db));
                    else
                        return new DetailedListAdapter(SDetailedLessonSummary.loadFavoriteList(db, mKeyword));
                } else {
                    if (mKeyword.length() == 0)
                        return new DetailedListAdapter(new ArrayList<SDetailedLessonSummary>());
                    else if (mPackageGroupId < 0)
                        return new DetailedListAdapter(SDetailedLessonSummary.loadList(db, mKeyword));
                    else
                        return new DetailedListAdapter(SDetailedLessonSummary.loadList(db, mKeyword, mPackageGroupId));
                }
            }

            protected void onPostExecute(DetailedListAdapter adapter) {
                super.onPostExecute(adapter);
                // A task that was replaced by a newer loadData, or cancelled, must not overwrite
                // the current adapter or clear mLoadingTask.
                if ((mLoadingTask != this) || isCancelled()) {
                    return;
                }
                mSearchView.setQuery(mKeyword, false);

                mAdapter = adapter;
                mListView.setAdapter(mAdapter);
                mSpinner.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);

                AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
                animation.setDuration(250);
                mListView.startAnimation(animation);

                // Cleared so the next loadData and onDestroy see that nothing is running.
                mLoadingTask = null;

                // Search lists get fast scrolling with letter sections only above 50 rows. For
                // example, 51 results turn it on and 50 leave it off. setFastScrollAlwaysVisible
                // needs API 11.
                if (mListType == LIST_TYPE_ALL) {
                    mListView.setFastScrollEnabled(mAdapter.getCount() > 50);
                    if (Build.VERSION.SDK_INT >= 11) {
                        mListView.setFastScrollAlwaysVisible(mAdapter.getCount() > 50);
                    }
                    if (mSearchView != null) {
                        // With no keyword, the search field is re-expanded so the user can type
                        // straight away.
                        if (mKeyword.length() == 0)
                            mSearchView.setIconified(false);
                    }
                } else {
                    mListView.setFastScrollEnabled(false);
                }
            }
        };

        mLoadingTask.execute();
    }

    /**
     * Backs the list with one row per lesson, or a single message row when the list is empty. As a
     * SectionIndexer it supplies the letters shown while fast scrolling.
     */
    private class DetailedListAdapter extends BaseAdapter implements SectionIndexer {
        private LayoutInflater mInflater;
        private List<SDetailedLessonSummary> mList;
        /**
         * Maps a title's first character to the position of the first lesson starting with it.
         * mSections holds the sorted keys.
         */
        HashMap<String, Integer> mAZIndexer;
        String[] mSections;

        public DetailedListAdapter(List<SDetailedLessonSummary> list) {
            mInflater = getLayoutInflater();
            mList = list;
            // The index is built only for search lists. For favourites mSections stays null, and
            // getPositionForSection returns 0.
            if (mListType == LIST_TYPE_ALL) {
                buildIndex();
            }
        }

        private void buildIndex() {
            mAZIndexer = new HashMap<String, Integer>();
            // Walking from the end lets earlier rows overwrite later ones, so each character keeps
            // its first position. For example, titles "Apple", "Art", "Bat" give A→0 and B→2. Keys
            // are the raw character, so 'a' and 'A' become separate sections.
            for (int i = mList.size() - 1; i >= 0; i--) {
                SDetailedLessonSummary item = mList.get(i);
                String ch = item.lessonSummary.title.toString();
                mAZIndexer.put(ch.substring(0, 1), i);
            }

            Iterator<String> keys = mAZIndexer.keySet().iterator();
            ArrayList<String> keyList = new ArrayList<String>();
            while (keys.hasNext()) {
                String key = keys.next();
                keyList.add(key);
            }
            // Sorting uses String's natural order, and getPositionForSection looks letters up by
            // their index in this sorted array.
            Collections.sort(keyList);
            mSections = new String[keyList.size()];
            keyList.toArray(mSections);
        }

        public int getCount() {
            // An empty list still reports one row, so the message row appears instead of a blank
            // list.
            return (mList.size() == 0) ? 1 : mList.size();
        }

        public SDetailedLessonSummary getItem(int position) {
            // Null marks the message row, and the item click listener relies on it to ignore taps
            // there.
            return (mList.size() == 0) ? null : mList.get(position);
        }

        public long getItemId(int position) {
            return (mList.size() == 0) ? -1 : mList.get(position).lessonSummary.lessonId;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Type 0 rows reuse a ViewHolder kept in the view's tag, and type 1 is a bare
            // TextView. Declaring two view types keeps the list from passing one kind of recycled
            // view to the other.
            if (getItemViewType(position) == 0) {
                ViewHolder holder;
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.sdetailed_lesson_summary_item, null);
                    holder = new ViewHolder();
                    holder.title = (TextView) convertView.findViewById(R.id.title);
                    holder.category = (TextView) convertView.findViewById(R.id.category);
                    holder.desc = (TextView) convertView.findViewById(R.id.descr);
                    holder.favorite = (ImageView) convertView.findViewById(R.id.favorite);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                SDetailedLessonSummary item = mList.get(position);
                holder.title.setText(item.lessonSummary.title);
                holder.category.setText(item.packageGroup.name + " > " + item.subPackage.title);
                holder.desc.setText(item.lessonSummary.summary);
                holder.favorite.setVisibility((item.lessonSummary.favorite) ? View.VISIBLE : View.GONE);
            } else {
                if (convertView == null)
                    convertView = mInflater.inflate(R.layout.smessage_list_item, null);
                TextView txt = (TextView) convertView;
                // A keyword with no hits shows the no-results text, and empty favourites show the
                // no-favourites text. Any other empty search list shows the search prompt, whether
                // or not a package group is set.
                if (mKeyword.length() > 0)
                    txt.setText(R.string.no_search_result);
                else if (mListType == LIST_TYPE_FAVORITE)
                    txt.setText(R.string.no_favorite_yet);
                else if (mPackageGroupId < 0)
                    txt.setText(R.string.search_message);
                else
                    txt.setText(R.string.search_message);
            }
            return convertView;
        }

        public int getItemViewType(int position) {
            return mList.size() > 0 ? 0 : 1;
        }

        public int getViewTypeCount() {
            return 2;
        }

        class ViewHolder {
            TextView title;
            TextView category;
            TextView desc;
            ImageView favorite;
        }

        @Override
        public int getPositionForSection(int section) {
            if(mSections == null)
                return 0;
            // The section number indexes the sorted letters, and the map gives that letter's first
            // row.
            String letter = mSections[section];
            return mAZIndexer.get(letter);
        }

        @Override
        public Object[] getSections() {
            return mSections;
        }

        @Override
        public int getSectionForPosition(int position) {
            return 0;
        }
    }
}
