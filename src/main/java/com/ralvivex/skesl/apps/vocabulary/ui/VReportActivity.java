/*
 * Shows a report card of vocabulary quiz results: an overall score and grade, then an expandable
 * list of 11 sections. Each section's single child row shows the score and grade of its 10 levels
 * plus the section average. loadData runs once in onCreate. It reads every level's VLevel record,
 * computes per-section and overall averages, writes the overall fields and passes the section
 * averages to the adapter. The adapter tracks expanded sections in groupStatus for the arrow icon
 * and reads the level scores from VLevel again each time a child row is bound.
 */
package com.ralvivex.skesl.apps.vocabulary.ui;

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

public class VReportActivity extends VCommonActivity {
	private static final String LOG_TAG = VQuizLevelListActivity.class.getSimpleName();
	private ExpandableListView mListView;
	private ExpandableListAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vactivity_report);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		mListView = (ExpandableListView) findViewById(R.id.expandable_listview);

		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ab.setTitle(R.string.main_page_05);
			ab.setDisplayHomeAsUpEnabled(true);
		}

		loadData();

		Analytics.sendScreenName(
				getApplication(),
				"Report Card Screen"
		);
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

	private void loadData() {
		// Per-section averages of taken levels only; -1 marks a section with none taken, which
		// getChildView shows as blank.
		float[] sectionAvgScores = new float[11];
		float overallScore = 0;
		int count = 0;

		// Sums the scores of all taken levels and later divides by their number, so the overall
		// score weighs each level equally rather than each section.
		for (int sec = 1; sec <= 11; sec++) {
			int levelCount = 0;
			float levelScoreSum = 0;

			for (int lev = 1; lev <= 10; lev++) {
				VLevel level = VLevel.getInstance(this, sec, lev);
				if (level.isTaken()) {
					levelCount++;
					levelScoreSum += level.score;
				}
			}
			// For example, levels taken with 80 and 90 give 170 / 2 = 85. With none taken, the
			// division is skipped and -1 is stored.
			sectionAvgScores[sec - 1] = (levelCount == 0) ? -1f : levelScoreSum / levelCount;
			count += levelCount;
			overallScore += levelScoreSum;
		}
		// With nothing taken, count stays 0 and the division is skipped, avoiding 0/0 = NaN. The
		// score then shows as 0.00% with an empty grade.
		if (count != 0) {
			overallScore /= count;
		}

		String grade = (count == 0) ? "" : VLevel.getGradeString(overallScore);
		TextView tvOverallScore = (TextView) findViewById(R.id.report_overall_score);
		TextView tvOverallGrade = (TextView) findViewById(R.id.report_overall_grade);

		// Formats with two decimals and a literal percent sign, so 85 becomes "85.00%".
		tvOverallScore.setText(String.format("%.2f%%", overallScore));
		tvOverallGrade.setText(grade);

		mAdapter = new ExpandableListAdapter(sectionAvgScores);
		mListView.setAdapter(mAdapter);

		// The current level's section opens on entry; the adapter constructor has already
		// installed the listener that records this in groupStatus.
		VLevel level = VLevel.getCurrentLevel(this);
		mListView.expandGroup(level.section - 1);
	}
	
	public class ExpandableListAdapter extends BaseExpandableListAdapter {

		private LayoutInflater mInflater;
		/**
		 * One flag per section, 1 while expanded and 0 while collapsed, read by getGroupView for
		 * the arrow.
		 */
		private int[] groupStatus;
		/**
		 * Averages from loadData, indexed by group position; a negative value means no level of
		 * that section is taken.
		 */
		private float[] sectionAvgScores;

		public ExpandableListAdapter(float[] sectionAvgScores) {
			this.mInflater = getLayoutInflater();
			this.sectionAvgScores = sectionAvgScores;
			this.groupStatus = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };;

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
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ReportViewHolder holder;

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.vreport_section_item, null);
				holder = new ReportViewHolder(convertView);
			} else {
				holder = (ReportViewHolder)convertView.getTag();
			}

			// Group position is 0-based and VLevel sections are 1-based, so group 0 reads section
			// 1.
			int section = groupPosition + 1;

			// Each of the 10 level slots is written in both branches, so a recycled row keeps no
			// values from another section.
			for (int level = 1; level <= 10; level++) {
				VLevel lev = VLevel.getInstance(VReportActivity.this, section, level);
				if (lev.isTaken()) {
					holder.scores[level - 1].setText(String.format("%.2f%%", lev.score));
					holder.grades[level - 1].setText(lev.getGrade());
				}
				else {
					// An untaken level shows the placeholder string and an empty grade.
					holder.scores[level - 1].setText(R.string.report_card_03);
					holder.grades[level - 1].setText(null);
				}
			}

			// The average computed once in loadData; it is not recomputed when the row is bound.
			float avgScore = sectionAvgScores[groupPosition];
			holder.avgTitle.setText(new int[] {
					R.string.report_card_04,
					R.string.report_card_05,
					R.string.report_card_06,
					R.string.report_card_07,
					R.string.report_card_08,
					R.string.report_card_09,
					R.string.report_card_10,
					R.string.report_card_11,
					R.string.report_card_12,
					R.string.report_card_13,
					R.string.report_card_14,
			}[groupPosition]);
			// Only a non-negative average is shown; the -1 sentinel clears both fields.
			if (avgScore >= 0) {
				holder.avgScore.setText(String.format("%.2f%%", avgScore));
				holder.avgGrade.setText(VLevel.getGradeString(avgScore));
			}
			else {
				holder.avgScore.setText(null);
				holder.avgGrade.setText(null);
			}

			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Each section has exactly one child, the table of its 10 levels and its average.
			return 1;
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
			// Ids are positions; hasStableIds can return true because the counts are constants.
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
			}
			else {
				holder.accessory.setImageResource(R.drawable.ic_arrowdown);
			}

			holder.sectionName
					.setText(new int[] {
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
							R.string.section_11,
					}[groupPosition]);

			holder.sectionTitle
					.setText(new int[] {
							R.string.vocab_quiz_06,
							R.string.vocab_quiz_07,
							R.string.vocab_quiz_08,
							R.string.vocab_quiz_09,
							R.string.vocab_quiz_10,
							R.string.vocab_quiz_11,
							R.string.vocab_quiz_12,
							R.string.vocab_quiz_13,
							R.string.vocab_quiz_14,
							R.string.vocab_quiz_15,
							R.string.vocab_quiz_16,
					}[groupPosition]);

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

		/**
		 * Holds the 10 score and 10 grade fields in level order, so index level - 1 addresses a
		 * level, plus the three average fields. It stores itself in the row's tag.
		 */
		class ReportViewHolder {
			TextView[] scores;
			TextView[] grades;
			TextView avgTitle;
			TextView avgScore;
			TextView avgGrade;

			ReportViewHolder(View rowView) {
				// Slot i holds the view for level i + 1.
				this.scores = new TextView[10];

				this.scores[0] = (TextView) rowView.findViewById(R.id.report_score_level1);
				this.scores[1] = (TextView) rowView.findViewById(R.id.report_score_level2);
				this.scores[2] = (TextView) rowView.findViewById(R.id.report_score_level3);
				this.scores[3] = (TextView) rowView.findViewById(R.id.report_score_level4);
				this.scores[4] = (TextView) rowView.findViewById(R.id.report_score_level5);
				this.scores[5] = (TextView) rowView.findViewById(R.id.report_score_level6);
				this.scores[6] = (TextView) rowView.findViewById(R.id.report_score_level7);
				this.scores[7] = (TextView) rowView.findViewById(R.id.report_score_level8);
				this.scores[8] = (TextView) rowView.findViewById(R.id.report_score_level9);
				this.scores[9] = (TextView) rowView.findViewById(R.id.report_score_level10);

				this.grades = new TextView[10];

				this.grades[0] = (TextView) rowView.findViewById(R.id.report_grade_level1);
				this.grades[1] = (TextView) rowView.findViewById(R.id.report_grade_level2);
				this.grades[2] = (TextView) rowView.findViewById(R.id.report_grade_level3);
				this.grades[3] = (TextView) rowView.findViewById(R.id.report_grade_level4);
				this.grades[4] = (TextView) rowView.findViewById(R.id.report_grade_level5);
				this.grades[5] = (TextView) rowView.findViewById(R.id.report_grade_level6);
				this.grades[6] = (TextView) rowView.findViewById(R.id.report_grade_level7);
				this.grades[7] = (TextView) rowView.findViewById(R.id.report_grade_level8);
				this.grades[8] = (TextView) rowView.findViewById(R.id.report_grade_level9);
				this.grades[9] = (TextView) rowView.findViewById(R.id.report_grade_level10);

				avgTitle = (TextView) rowView.findViewById(R.id.report_section_average_title);
				avgScore = (TextView) rowView.findViewById(R.id.report_section_average_score);
				avgGrade = (TextView) rowView.findViewById(R.id.report_section_average_grade);

				rowView.setTag(this);
			}
		}
    }
}
