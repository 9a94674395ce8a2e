/*
 * Shows the vocabulary quizzes as an expandable list of 11 sections with 10 levels each, and opens
 * VQuizActivity for the chosen section and level. Each time the screen starts, onStart rebuilds
 * the adapter, expands the current level's section and fills the header with that level's section
 * and title. The adapter keeps a per-section expanded flag in groupStatus. Listeners it installs
 * on the list update the flag, and getGroupView reads it to pick the arrow icon. Sections and
 * levels are 1-based in VLevel and in intents, but 0-based as list positions and array indexes.
 */
package com.ralvivex.skesl.apps.vocabulary.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvivex.skesl.R;
import com.ralvivex.skesl.apps.vocabulary.model.VLevel;
import com.ralvivex.skesl.env.Analytics;

public class VQuizLevelListActivity extends VCommonActivity {
	private static final String LOG_TAG = VQuizLevelListActivity.class.getSimpleName();
	private ExpandableListView mListView;
	private ExpandableListAdapter mAdapter;

	/**
	 * Section names indexed by section minus one; its 11 entries match getGroupCount.
	 */
	final int SECTION_TITLE_RES[] = { R.string.section_01, R.string.section_02,
			R.string.section_03, R.string.section_04, R.string.section_05,
			R.string.section_06, R.string.section_07, R.string.section_08,
			R.string.section_09, R.string.section_10, R.string.section_11, };

	/**
	 * Level titles indexed by level minus one; its 10 entries match getChildrenCount, so level 4
	 * reads index 3.
	 */
	final int LEVEL_TITLE_RES[] = { R.string.vocab_quiz_27,
			R.string.vocab_quiz_28, R.string.vocab_quiz_29,
			R.string.vocab_quiz_30, R.string.vocab_quiz_31,
			R.string.vocab_quiz_32, R.string.vocab_quiz_33,
			R.string.vocab_quiz_34, R.string.vocab_quiz_35,
			R.string.vocab_quiz_36, };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vactivity_quiz_list);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		mListView = (ExpandableListView) findViewById(R.id.expandable_listview);

		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ab.setTitle(R.string.vocab_quiz_01);
			ab.setDisplayHomeAsUpEnabled(true);
		}

		Analytics.sendScreenName(
				getApplication(),
				"VQuiz List Screen");
	}

	@Override
	public void onStart() {
		super.onStart();
		// This runs on every start, not only on creation, so returning from a quiz rebuilds the
		// rows and their begin or retake buttons from the current VLevel state.
		loadData();
		updateCurrentQuiz();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Fills the header from the current level; for section 3, level 5 it reads
	 * SECTION_TITLE_RES[2] and LEVEL_TITLE_RES[4].
	 */
	private void updateCurrentQuiz() {
		VLevel level = VLevel.getCurrentLevel(this);

		TextView tvSection = (TextView) findViewById(R.id.quiz_list_current_section);
		TextView tvLevel = (TextView) findViewById(R.id.quiz_list_current_level);

		tvSection.setText(SECTION_TITLE_RES[level.section - 1]);
		tvLevel.setText(LEVEL_TITLE_RES[level.level - 1]);
	}

	/**
	 * A new adapter resets every section's arrow flag to collapsed. The current level's section is
	 * then expanded at group position section - 1.
	 */
	private void loadData() {
		mAdapter = new ExpandableListAdapter();
		mListView.setAdapter(mAdapter);

		VLevel level = VLevel.getCurrentLevel(this);
		mListView.expandGroup(level.section - 1);
	}

	/**
	 * Sends the pair as an event label such as "3-5" and passes both 1-based numbers as the
	 * "section" and "level" extras.
	 */
	private void showQuiz(int section, int level) {
		Analytics.sendEvent(getApplication(), "VQuiz Page", section + "-" + level);
		Intent intent = new Intent(this, VQuizActivity.class);
		intent.putExtra("section", section);
		intent.putExtra("level", level);
		startActivity(intent);
	}

	public class ExpandableListAdapter extends BaseExpandableListAdapter {

		private LayoutInflater mInflater;
		/**
		 * One flag per section, 1 while expanded and 0 while collapsed, sized for the 11 groups.
		 */
		private int[] groupStatus;

		public ExpandableListAdapter() {
			this.mInflater = getLayoutInflater();
			groupStatus = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

			// The listeners are installed here, before loadData calls expandGroup, so that first
			// expansion sets its flag as well.
			setListEvent();
		}

		private void setListEvent() {
			mListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

				@Override
				public void onGroupExpand(int groupPosition) {
					groupStatus[groupPosition] = 1;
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
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are the positions; hasStableIds can return true because both counts are
			// constants.
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			LevelViewHolder holder;

			// A recycled row carries its LevelViewHolder in the view tag, set by the holder's
			// constructor, so only new rows look up their child views.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.vquiz_level_item, null);
				holder = new LevelViewHolder(convertView);
			} else {
				holder = (LevelViewHolder) convertView.getTag();
			}

			// Positions are 0-based and VLevel is 1-based: group 2, child 4 loads section 3, level
			// 5.
			final VLevel level = VLevel.getInstance(VQuizLevelListActivity.this, groupPosition + 1, childPosition + 1);
			holder.title.setText(LEVEL_TITLE_RES[level.level - 1]);
			// The description string is picked by level, indexed the same way as the titles.
			holder.desc.setText("(" + getString(new int[] {
					R.string.vocab_quiz_17,
					R.string.vocab_quiz_18,
					R.string.vocab_quiz_19,
					R.string.vocab_quiz_20,
					R.string.vocab_quiz_21,
					R.string.vocab_quiz_22,
					R.string.vocab_quiz_23,
					R.string.vocab_quiz_24,
					R.string.vocab_quiz_25,
					R.string.vocab_quiz_26,
			}[level.level - 1]) + ")");

			holder.btn.setVisibility(View.VISIBLE);
			// A taken level gets the retake label and background, otherwise the begin ones. Both
			// branches set the button, so a recycled row keeps no stale look.
			if (level.isTaken()) {
				holder.btn.setText(R.string.vocab_quiz_03);
				holder.btn.setBackgroundResource(R.drawable.rounded_retake);
			} else {
				holder.btn.setText(R.string.vocab_quiz_04);
				holder.btn.setBackgroundResource(R.drawable.rounded_begin);
			}

			// The listener is replaced on each bind and captures this row's level, so a recycled
			// row launches its current quiz.
			holder.btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showQuiz(level.section, level.level);
				}
			});

			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return 10;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return null;
		}

		@Override
		public int getGroupCount() {
			return 11;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded,
								 View convertView, ViewGroup parent) {
			SectionViewHolder holder;

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.vquiz_section_item, null);
				holder = new SectionViewHolder(convertView);
			} else {
				holder = (SectionViewHolder) convertView.getTag();
			}

			// The arrow follows groupStatus: forward when collapsed, down when expanded.
			if (groupStatus[groupPosition] == 0) {
				holder.accessory.setImageResource(R.drawable.ic_arrowforward);
			} else {
				holder.accessory.setImageResource(R.drawable.ic_arrowdown);
			}

			// The same section names as SECTION_TITLE_RES, indexed directly by group position.
			holder.sectionName
					.setText(new int[] { R.string.section_01, R.string.section_02,
							R.string.section_03, R.string.section_04,
							R.string.section_05, R.string.section_06,
							R.string.section_07, R.string.section_08,
							R.string.section_09, R.string.section_10,
							R.string.section_11, }[groupPosition]);

			holder.sectionTitle
					.setText(new int[] { R.string.vocab_quiz_06,
							R.string.vocab_quiz_07, R.string.vocab_quiz_08,
							R.string.vocab_quiz_09, R.string.vocab_quiz_10,
							R.string.vocab_quiz_11, R.string.vocab_quiz_12,
							R.string.vocab_quiz_13, R.string.vocab_quiz_14,
							R.string.vocab_quiz_15, R.string.vocab_quiz_16, }[groupPosition]);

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

		/**
		 * Caches the section row's views and stores itself in the row's tag for reuse.
		 */
		class SectionViewHolder {
			View rowView;
			TextView sectionName;
			TextView sectionTitle;
			ImageView accessory;

			SectionViewHolder(View view) {
				rowView = view.findViewById(R.id.quiz_section_row);
				sectionName = (TextView) view.findViewById(R.id.quiz_section_txt_section);
				sectionTitle = (TextView) view.findViewById(R.id.quiz_section_txt_title);
				accessory = (ImageView) view.findViewById(R.id.accessory);

				view.setTag(this);
			}
		}

		class LevelViewHolder {
			TextView title;
			TextView desc;
			TextView btn;

			LevelViewHolder(View rowView) {
				title = (TextView) rowView.findViewById(R.id.title);
				desc = (TextView) rowView.findViewById(R.id.descr);
				btn = (TextView) rowView.findViewById(R.id.btn);

				rowView.setTag(this);
			}
		}
	}
}
