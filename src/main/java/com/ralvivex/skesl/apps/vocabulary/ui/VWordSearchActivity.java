/*
 * Lets the user look up a word in the full vocabulary list by typing. Every edit of the keyword
 * box calls search, which asks WordListAdapter to mark the matching row and then scrolls the
 * ListView to it. The list is read from the database in onStart, and only then is the keyword from
 * the launching Intent put into the box, so the search it triggers runs against a loaded list.
 * Tapping a row opens VLessonActivity for that word.
 */
package com.ralvivex.skesl.apps.vocabulary.ui;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvivex.skesl.R;
import com.ralvivex.skesl.apps.vocabulary.model.VWordSummary;
import com.ralvivex.skesl.env.Analytics;
import com.ralvivex.skesl.env.DBHelper;

import java.util.Collections;
import java.util.List;

public class VWordSearchActivity extends VCommonActivity {
    private static final String LOG_TAG = "VWordSearchActivity";

    private ListView mListView;
    private EditText mKeywordTxt;

    private WordListAdapter mListAdapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        buildLayout();
    }

    @Override
    public void onStart() {
        super.onStart();

        // An empty adapter means the list has not been loaded for this activity instance. Coming
        // back from the lesson screen therefore keeps the loaded list, the typed keyword and the
        // highlighted row. If the database yields no rows, the load repeats on each start.
        if (mListAdapter.getCount() == 0) {
            loadData();

            // This runs after loadData because setText fires the TextWatcher, and setSelected
            // binary-searches the adapter's list, which is still null before loading.
            String keyword = getIntent().getStringExtra("keyword");
            mKeywordTxt.setText(keyword);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home is the up arrow enabled in buildLayout and it closes the screen. Returning true
        // marks the item as handled, while other items go to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    private void buildLayout() {
        Analytics.sendScreenName(getApplication(), "Search Screen");

        setContentView(R.layout.vactivity_word_search);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.main_page_01);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }


        LayoutInflater inflater = getLayoutInflater();

        mKeywordTxt = (EditText) findViewById(R.id.word_search_txt);
        mKeywordTxt.addTextChangedListener(new TextWatcher() {

            // The keyword is trimmed, so "  app " searches for "app", and a box holding only
            // spaces clears the highlight.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                search(s.toString().trim());
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void afterTextChanged(Editable s) {}
        });


        mListAdapter = new WordListAdapter(inflater);

        mListView = (ListView) findViewById(R.id.list_view);
        mListView.setAdapter(mListAdapter);
    }

    private void loadData() {
        DBHelper dbHelper = DBHelper.getInstance(this);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        mListAdapter.setList(VWordSummary.loadList(db));
    }

    private void search(String keyword) {

        // setSelected returns -1 when nothing matches, and the list then stays where it is.
        final int index = mListAdapter.setSelected(keyword);
        if (index >= 0) {
            // Distance is measured from the first visible row, so from row 5 a match at row 40 (35
            // rows away) jumps, while one at row 30 scrolls smoothly.
            if (Math.abs(index - mListView.getFirstVisiblePosition()) > 30) {
                // 너무 많이 이동하면 애니메이션를 생략한다
                mListView.setSelection(index);
            } else {
                // The smooth scroll is queued on the UI thread instead of running inside the
                // text-change callback, so it starts after that callback and the adapter's change
                // notification have returned.
                mKeywordTxt.post(new Runnable() {
                    public void run() {
                        mListView.smoothScrollToPosition(index);
                    }
                });
            }
        }
    }

    /**
     * The lesson screen receives the word text and a list_type of "search" as extras.
     */
    private void showLessonPage(String word) {
        Intent intent = new Intent(this, VLessonActivity.class);
        intent.putExtra("word", word);
        intent.putExtra("list_type", "search");
        startActivity(intent);
    }

    private class WordListAdapter extends BaseAdapter {
        LayoutInflater mInflater;
        List<VWordSummary> mList;

        /**
         * Index of the highlighted row, or -1 for none; getView compares each position against it.
         */
        int mSelectedIndex;

        public WordListAdapter(LayoutInflater inflater) {
            mInflater = inflater;
            mSelectedIndex = -1;
        }

        public void setList(List<VWordSummary> list) {
            mList = list;

            notifyDataSetChanged();
        }

        /**
         * Returns the index to highlight, or -1. An exact hit from the binary search wins;
         * otherwise findFirst gives the first word that starts with the keyword, ignoring case.
         * Both searches require mList to be sorted, and the exact search relies on VWordSummary
         * comparing itself with a String.
         */
        public int setSelected(String wordText) {

            if (wordText.length() == 0) {
                mSelectedIndex = -1;
            } else {
                mSelectedIndex = Collections.binarySearch(mList, wordText); // 정확하게 있다면
                if (mSelectedIndex < 0) {
                    // 정확하게는 없고, 유사한 단어인지 확인한다
                    mSelectedIndex = findFirst(wordText);

                    // When no word has the prefix, findFirst returns an insertion point. An index
                    // equal to the size means the keyword sorts after every word, and an in-range
                    // index must be checked again for the prefix before it is kept.
                    if (mSelectedIndex >= mList.size()) {
                        mSelectedIndex = -1;
                    } else if (mSelectedIndex >= 0) {
                        VWordSummary selected = mList.get(mSelectedIndex);

                        // regionMatches is false when the listed word is shorter than the keyword,
                        // so "apples" does not select "apple".
                        if (!selected.wordText.regionMatches(true, 0, wordText, 0, wordText.length())) {
                            mSelectedIndex = -1;
                        }
                    }
                }
            }

            notifyDataSetChanged();
            return mSelectedIndex;
        }

        /**
         * Binary search for the lowest index whose word begins with wordText, ignoring case. On a
         * prefix hit it keeps searching leftward unless the previous word lacks the prefix;
         * otherwise it moves by compareToIgnoreCase. With apple, apply, banana and "APP", middle 1
         * (apply) matches but apple before it does too, so high becomes 0, and middle 0 matches
         * and is returned. With "c", low goes to 2 and then 3, and 3 is returned, equal to the
         * size.
         */
        private int findFirst(String wordText) {
            int low = 0;
            int high = mList.size() - 1;

            while (low <= high) {
                int middle= (low + high) / 2;
                VWordSummary item = mList.get(middle);

                if (item.wordText.regionMatches(true, 0, wordText, 0, wordText.length())) {
                    if (middle == 0 || !mList.get(middle - 1).wordText.regionMatches(true, 0, wordText, 0, wordText.length())) {
                        return middle;
                    }
                    high = middle - 1;
                } else if (wordText.compareToIgnoreCase(mList.get(middle).wordText) > 0) {
                    low = middle + 1;
                } else {
                    high = middle - 1;
                }
            }

            // With no prefix match, low is where wordText would be inserted, between 0 and the
            // list size.
            return low;
        }

        public int getCount() {
            return mList == null ? 0 : mList.size();
        }

        public Object getItem(int position) {
            return mList.get(position);
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            View view = convertView;

            if (view == null) {
                view = mInflater.inflate(R.layout.vword_search_item, null);
                // The Holder is kept as the tag so recycled rows reuse their child lookups instead
                // of searching the row again.
                view.setTag(new Holder(view));
            }

            Holder holder = (Holder) view.getTag();

            // Only the first row shows the top divider; visibility is reset on every bind because
            // a recycled view may have been row 0.
            holder.upperDivider.setVisibility(position == 0 ? View.VISIBLE : View.GONE);

            final VWordSummary w = mList.get(position);

            boolean available = w.isUnlockedByDefault();
            holder.wordTxt.setText(w.wordText);
            holder.partTxt.setText(w.partListString());
            // The listener is replaced on every bind, because a recycled row would otherwise open
            // the word it showed before.
            holder.rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLessonPage(w.wordText);
                }
            });

            // Words that are not unlocked by default are drawn disabled.
            holder.rowView.setEnabled(available);
            holder.wordTxt.setEnabled(available);

            // The highlighted row takes priority, and the other rows alternate between two
            // backgrounds by even or odd position.
            if (mSelectedIndex == position) {
                holder.rowView.setBackgroundResource(R.drawable.clickable_bg_69a3cc);
            } else if (position % 2 == 0) {
                holder.rowView.setBackgroundResource(R.drawable.clickable_bg_f6f6f6);
            } else {
                holder.rowView.setBackgroundResource(R.drawable.clickable_bg_e7e7e7);
            }

            return view;
        }

        class Holder {
            public View upperDivider;
            public View rowView;
            public TextView wordTxt;
            public TextView partTxt;

            public Holder(View rowView) {
                upperDivider = rowView.findViewById(R.id.upper_divider);
                this.rowView = rowView.findViewById(R.id.word_list_item_row);
                wordTxt = (TextView) rowView.findViewById(R.id.word_list_item_word);
                partTxt = (TextView) rowView.findViewById(R.id.word_list_item_part);
            }
        }
    }
}
