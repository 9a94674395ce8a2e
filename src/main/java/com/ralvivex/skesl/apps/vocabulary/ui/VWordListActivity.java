/*
 * Shows the words of one section as a two-column list and opens a lesson for a tapped word.
 * onCreate reads the section number from the launching intent, using 1 if it is absent. It sets
 * the header from two fixed title tables and loads the section's word summaries from the database
 * into WordListAdapter. The adapter packs two words into each row and colours each word by whether
 * it is unlocked, either by default or after setPurchased. Tapping a column starts VLessonActivity
 * with the word, the list type and the section.
 */
package com.ralvivex.skesl.apps.vocabulary.ui;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvivex.skesl.R;
import com.ralvivex.skesl.apps.vocabulary.model.VWordSummary;
import com.ralvivex.skesl.apps.vocabulary.util.SpannableUtils;
import com.ralvivex.skesl.env.Analytics;
import com.ralvivex.skesl.env.DBHelper;

import java.util.List;

public class VWordListActivity extends VCommonActivity {

	private static final String LOG_TAG = "VWordListActivity";

	// gray used for locked words and part-of-speech text
	private static final int LOCKED_TEXT_COLOR = 0xFF7E7E7E;

	// layout
	private TextView mTitleSectionView;
	private TextView mTitleRangeView;
	// list
	private int mSection;
	// adapter
	private WordListAdapter mListAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		buildLayout();
		Intent intent = getIntent();
		// updateTitle and loadData both read mSection, so it must be set before they run.
		mSection = intent.getIntExtra("section", 1);
		updateTitle();
		loadData();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int id = item.getItemId();
		switch (id) {
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void buildLayout() {
		Analytics.sendScreenName(getApplication(), "Section Screen");

		setContentView(R.layout.vactivity_word_list);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(R.string.main_page_01);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		LayoutInflater inflater = getLayoutInflater();
		ListView listView = (ListView) findViewById(R.id.list_view);
		mTitleSectionView = (TextView) findViewById(R.id.word_list_title_section);
		mTitleRangeView = (TextView) findViewById(R.id.word_list_title_range);

		mListAdapter = new WordListAdapter(inflater);
		listView.setAdapter(mListAdapter);
	}

	/**
	 * Queries on the calling thread and hands the whole list to the adapter, which redraws at
	 * once.
	 */
	private void loadData() {
		DBHelper dbHelper = DBHelper.getInstance(this);
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		List<VWordSummary> list = VWordSummary.loadList(db, mSection);

		mListAdapter.setList(list);
	}

	/**
	 * Section n uses entry n - 1 of each table, so section 3 gets section_03 and vocab_lesson_03.
	 * Sections outside 1 to 11 clear both headers instead of indexing out of range.
	 */
	private void updateTitle() {
		int[] sectionTitles = new int[] {
			R.string.section_01,
			R.string.section_02,
			R.string.section_03,
			R.string.section_04,
			R.string.section_05,
			R.string.section_06,
			R.string.section_07,
			R.string.section_08,
			R.string.section_09,
			R.string.section_10,
			R.string.section_11
		};

		int[] lessonTitles = new int[] {
			R.string.vocab_lesson_01,
			R.string.vocab_lesson_02,
			R.string.vocab_lesson_03,
			R.string.vocab_lesson_04,
			R.string.vocab_lesson_05,
			R.string.vocab_lesson_06,
			R.string.vocab_lesson_07,
			R.string.vocab_lesson_08,
			R.string.vocab_lesson_09,
			R.string.vocab_lesson_10,
			R.string.vocab_lesson_11
		};

		int section = mSection;
		if (section >= 1 && section <= sectionTitles.length) {
			mTitleSectionView.setText(sectionTitles[section - 1]);
		}
		else {
			mTitleSectionView.setText(null);
		}

		if (section >= 1 && section <= lessonTitles.length) {
			mTitleRangeView.setText(lessonTitles[section - 1]);
		}
		else {
			mTitleRangeView.setText(null);
		}
	}

	/**
	 * The extras give the lesson screen the word to open, mark it as coming from a section list,
	 * and pass the section number.
	 */
	private void showLessonPage(String word) {
		Intent intent = new Intent(this, VLessonActivity.class);
		intent.putExtra("word", word);
		intent.putExtra("list_type", "section");
		intent.putExtra("section", mSection);
		startActivity(intent);
	}

	// ---- Classes
	private class WordListAdapter extends BaseAdapter {

		/**
		 * getView indexes words as position * 2 and position * 2 + 1, so rows always hold two
		 * columns whatever this field holds.
		 */
		int COLUMN_COUNT = 2;
		LayoutInflater mInflater;
		List<VWordSummary> mList;
		int wordColor;
		// model
		private boolean mPurchased;

		public WordListAdapter(LayoutInflater inflater) {
			mInflater = inflater;
			wordColor = getResources().getColor(R.color.linkable_text_normal);
			mPurchased = false;
		}

		public void setList(List<VWordSummary> list) {
			mList = list;
			this.notifyDataSetChanged();
		}

		/**
		 * Repeated calls do nothing, so the list is redrawn only on the first switch to purchased.
		 */
		public void setPurchased() {
			if (mPurchased)
				return;
			mPurchased = true;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			if (mList == null)
				return 0;
			// Rows round up, so 5 words give (5 + 2 - 1) / 2 = 3 rows and the last row shows one
			// word. A null list gives 0 rows.
			return (mList.size() + COLUMN_COUNT - 1) / COLUMN_COUNT;
		}

		@Override
		public Object getItem(int position) {
			// Rows are built straight from mList in getView, so the adapter exposes no item or id.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// New rows keep their Holder in the view tag, so recycled rows skip the view lookups.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.vword_list_item, null);
				holder = new Holder(convertView);
				convertView.setTag(holder);
			}
			else {
				holder = (Holder) convertView.getTag();
			}

			// Only the first row shows the top divider. A recycled row may have been the first, so
			// GONE is set explicitly.
			holder.upperDivider.setVisibility((position == 0) ? View.VISIBLE : View.GONE);

			// Row p holds words 2p and 2p + 1. The first always exists because getCount rounds up.
			final VWordSummary word0 = mList.get(position * 2);
			// Locked words get gray text, and the column's enabled state follows the lock state.
			final boolean unlocked0 = mPurchased || word0.isUnlockedByDefault();
			holder.rank0.setText(String.valueOf(word0.rank));
			SpannableStringBuilder builder0 = new SpannableStringBuilder();
			if (unlocked0) {
				SpannableUtils.appendSpannable(builder0, word0.wordText, new ForegroundColorSpan(wordColor));
			}
			else {
				SpannableUtils.appendSpannable(builder0, word0.wordText, new ForegroundColorSpan(LOCKED_TEXT_COLOR));
			}
			SpannableUtils.appendSpannable(builder0, " ", new ForegroundColorSpan(LOCKED_TEXT_COLOR));
			// The part-of-speech text follows in gray at 80% size.
			SpannableUtils.appendSpannable(builder0, word0.partListString(), new ForegroundColorSpan(LOCKED_TEXT_COLOR), new RelativeSizeSpan(0.8f));
			holder.txt0.setText(builder0);
			holder.col0.setEnabled(unlocked0);
			holder.col0.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showLessonPage(word0.wordText);
				}
			});

			final int word1Pos = position * 2 + 1;
			if (word1Pos < mList.size()) {
				final VWordSummary word1 = mList.get(word1Pos);
				final boolean unlocked1 = mPurchased || word1.isUnlockedByDefault();
				holder.rank1.setText(String.valueOf(word1.rank));
				SpannableStringBuilder builder1 = new SpannableStringBuilder();
				if (unlocked1) {
					SpannableUtils.appendSpannable(builder1, word1.wordText, new ForegroundColorSpan(wordColor));
				} else {
					SpannableUtils.appendSpannable(builder1, word1.wordText, new ForegroundColorSpan(LOCKED_TEXT_COLOR));
				}
				SpannableUtils.appendSpannable(builder1, " ", new ForegroundColorSpan(LOCKED_TEXT_COLOR));
				SpannableUtils.appendSpannable(builder1, word1.partListString(), new ForegroundColorSpan(LOCKED_TEXT_COLOR), new RelativeSizeSpan(0.8f));
				holder.txt1.setText(builder1);
				holder.col1.setEnabled(unlocked1);
				holder.col1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showLessonPage(word1.wordText);
					}
				});
			}
			else {
				// With an odd word count, the last row's second column stays empty. Every field is
				// cleared because a recycled row may still hold an earlier word and its listener.
				holder.rank1.setText(null);
				holder.txt1.setText(null);
				holder.col1.setEnabled(false);
				holder.col1.setOnClickListener(null);
			}

			return convertView;
		}

		class Holder {
			public View upperDivider;

			public View col0;
			public TextView rank0, txt0;
			public View col1;
			public TextView rank1, txt1;

			public Holder(View view) {
				upperDivider = view.findViewById(R.id.upper_divider);
				col0 = view.findViewById(R.id.word_list_item_col0);
				rank0 = (TextView) view.findViewById(R.id.word_list_item_rank0);
				txt0 = (TextView) view.findViewById(R.id.word_list_item_txt0);
				col1 = view.findViewById(R.id.word_list_item_col1);
				rank1 = (TextView) view.findViewById(R.id.word_list_item_rank1);
				txt1 = (TextView) view.findViewById(R.id.word_list_item_txt1);
			}
		}
	}

}
