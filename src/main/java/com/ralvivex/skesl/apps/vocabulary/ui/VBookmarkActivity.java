/*
 * Lists the bookmarked words, newest bookmark first, and opens the lesson screen for a tapped
 * word. onCreate builds the layout before loadData, because loadData fills the adapter and toggles
 * views that buildLayout creates. A tap stores the summary in mWordSummaryCache and starts the
 * lesson for a result. When the lesson returns OK with favorite false for that same word, the row
 * is removed in place without requerying, and the empty message appears once no rows remain.
 */
package com.ralvivex.skesl.apps.vocabulary.ui;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvivex.skesl.R;
import com.ralvivex.skesl.apps.vocabulary.model.VWordSummary;
import com.ralvivex.skesl.env.Analytics;
import com.ralvivex.skesl.env.DBHelper;

import java.util.List;

public class VBookmarkActivity extends VCommonActivity {

    private static final String LOG_TAG = VBookmarkActivity.class.getSimpleName();
    private WordListAdapter mListAdapter;
    private ListView mListView;

    private View mEmptyMessage;
    /**
     * Request code shared by startActivityForResult and onActivityResult; any value works as long
     * as both use it.
     */
    private static final int BOOKMARK_CHANGED = 1234;
    /**
     * The last word opened from the list; a lesson result is applied only when its word matches
     * this one.
     */
    private VWordSummary mWordSummaryCache;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        buildLayout();
        loadData();
    }

    private void buildLayout() {
        Analytics.sendScreenName(getApplication(), "Bookmark Screen");

        setContentView(R.layout.vactivity_bookmark);

        // Setup toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setTitle(R.string.bookmark_01);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        LayoutInflater inflater = getLayoutInflater();

        // List view adapter
        mListAdapter = new  WordListAdapter(inflater);
        mListView = (ListView) findViewById(R.id.list_view);
        mListView.setAdapter(mListAdapter);

        // Empty message
        mEmptyMessage = findViewById(R.id.empty_msg);
        // Starts hidden so nothing flashes before loadData decides which view to show.
        mEmptyMessage.setVisibility(View.GONE);
    }

    private void loadData() {
        DBHelper helper = DBHelper.getInstance(this);
        SQLiteDatabase db = helper.getReadableDatabase();
        List<VWordSummary> list = VWordSummary.loadBookmarkList(db);
        // On an empty result the adapter keeps a null list, so getCount reports 0.
        if (list.size() > 0) {
            mListAdapter.setList(list);
            mListView.setVisibility(View.VISIBLE);
            mEmptyMessage.setVisibility(View.GONE);
        } else {
            showEmptyMessage();
        }
    }

    private void showEmptyMessage() {
        mListView.setVisibility(View.GONE);
        mEmptyMessage.setVisibility(View.VISIBLE);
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A lesson closed without setResult comes back as RESULT_CANCELED and is ignored, so an
        // unbookmark is only reflected when the lesson reports RESULT_OK.
        if (requestCode == BOOKMARK_CHANGED && resultCode == RESULT_OK) {
            if (data != null && mWordSummaryCache != null) {
                String word = data.getStringExtra("word");
                // A missing "favorite" extra counts as false, so a matching word with no such
                // extra is removed.
                boolean favorite = data.getBooleanExtra("favorite", false);
                // If the lesson reports a different word than the one opened, the list is left
                // unchanged.
                if (!favorite && word != null && word.equals(mWordSummaryCache.wordText)) {
                    mListAdapter.removeWord(word);
                    if (mListAdapter.getCount() == 0)
                        showEmptyMessage();
                }
            }
        }
    }

    private void showLessonPage(VWordSummary w) {
        // The lesson receives only the word text; the cached summary is what the returned result
        // is matched against.
        mWordSummaryCache = w;
        Intent intent = new Intent(this, VLessonActivity.class);
        intent.putExtra("word", w.wordText);
        intent.putExtra("list_type", "bookmark");
        startActivityForResult(intent, BOOKMARK_CHANGED);
    }

    private class WordListAdapter extends BaseAdapter {

        List<VWordSummary> mList;
        LayoutInflater mInflater;
        public WordListAdapter(LayoutInflater inflater) {
            mInflater = inflater;
        }

        public void setList(List<VWordSummary> list) {
            mList = list;
            notifyDataSetChanged();
        }

        /**
         * Removes only the first entry with the given text and notifies the view. It does nothing
         * for a null list or a null word.
         */
        public void removeWord(String word) {
            if (mList == null || word == null)
                return;
            for (int i = 0; i < mList.size(); i++) {
                if (word.equals(mList.get(i).wordText)) {
                    mList.remove(i);
                    notifyDataSetChanged();
                    break;
                }
            }
        }

        @Override
        public int getCount() {
            return mList == null ? 0 : mList.size();
        }

        @Override
        public Object getItem(int i) {
            return mList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            View view = convertView;

            // Inflates a row and its Holder only when there is no view to recycle; a recycled row
            // reuses the Holder stored in its tag.
            if (view == null) {
                view = mInflater.inflate(R.layout.vword_search_item, null);
                Holder holder = new Holder(view);
                view.setTag(holder);
            }

            Holder holder = (Holder) view.getTag();
            // Only the first row shows the upper divider. It is reset on every bind because
            // recycled rows keep their old visibility.
            holder.upperDivider.setVisibility(i == 0 ? View.VISIBLE : View.GONE);

            final VWordSummary w = mList.get(i);

            holder.wordTxt.setText(w.wordText);
            holder.partTxt.setText(w.partListString());
            // The listener is set again on every bind, so a recycled row opens its current word
            // and not the one it showed before.
            holder.rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showLessonPage(w);
                }
            });

            // Rows alternate backgrounds by position: even rows get one shade, odd rows the other.
            if (i % 2 == 0) {
                holder.rowView.setBackgroundResource(R.drawable.clickable_bg_f6f6f6);
            } else {
                holder.rowView.setBackgroundResource(R.drawable.clickable_bg_e7e7e7);
            }
            return view;
        }

        /**
         * Caches the row's child views so each bind skips findViewById.
         */
        class Holder {
            public View upperDivider;
            public View rowView;
            public TextView wordTxt, partTxt;

            public Holder(final View v) {
                upperDivider = v.findViewById(R.id.upper_divider);

                rowView = v.findViewById(R.id.word_list_item_row);
                wordTxt = (TextView) v.findViewById(R.id.word_list_item_word);
                partTxt = (TextView) v.findViewById(R.id.word_list_item_part);
            }
        }
    }
}
