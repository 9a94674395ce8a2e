/*
 * Shows the lessons of one level as a list and routes each lesson's steps to their screens. Every
 * resume reloads the lessons from the database and installs a fresh LessonsListAdapter, whose row
 * 0 is an empty header. A collapsed lesson shows its normal pane. An expanded one shows four step
 * tiles, and enableSections unlocks them by the lesson's saved section. Tile taps start the start,
 * listening or quiz screens for a result. onActivityResult stores a lesson number and session code
 * in the number and session fields, and the next getView for that lesson consumes the pair to show
 * one ribbon.
 */
package com.ralvivex.skesl.apps.beginner.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvivex.skesl.App;
import com.ralvivex.skesl.R;
import com.ralvivex.skesl.apps.beginner.model.BLesson;
import com.ralvivex.skesl.apps.beginner.ui.custom.LessonNormalPane;
import com.ralvivex.skesl.env.Analytics;
import com.ralvivex.skesl.env.DBHelper;

import java.util.ArrayList;
import java.util.List;

public class BLessonsListActivity extends BActionbarBaseActivity {

	private static final String TAG = BLessonsListActivity.class.getSimpleName();
	private ListView lvLessons;
	private ArrayList<BLesson> lessons;
	LessonsListAdapter adapter;

	public static final int LESSONS_LIST = 512;
	int prevExpandPosition = 1;

	// flags :ANIMATION TWEEN
	private int number = -1;
	/**
	 * Session code that picks the ribbon for the marked lesson: 16 first study session, 32 second,
	 * 48 quiz, 64 final check, the same values the tile handlers send. The ribbon animation end
	 * resets it to 0.
	 */
	private int session = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lessons_list);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list is rebuilt on every resume, so progress saved by a finished step screen shows
		// up. Android delivers onActivityResult before onResume, so the number and session fields
		// set there survive into the new adapter's first getView.
		buildLayout();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Handles results of the three step screens. Each branch reads the lesson back from the result
	 * extras, so every screen must return them when it sets RESULT_OK.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled results are ignored before data is touched, so a null data Intent is never
		// read.
		if (resultCode != RESULT_OK) {
			return;
		}

		if (requestCode == BLessonStartActivity.START_LESSON) {
			Bundle args = data.getExtras();
			BLesson lesson = (BLesson) args.get("lesson");
			// Unboxed straight to int, so the start screen must always put a "session" extra in an
			// OK result.
			int session = (Integer) args.get("session");

			// The start screen asked for the quiz. The list is marked for the quiz ribbon, and the
			// quiz opens with the same request code as a direct quiz tap, so its result is handled
			// under QUIZ1.
			if (session == 48) {
				number = lesson.getNumber();
				this.session = 48;
				if (adapter != null)
					adapter.notifyDataSetChanged();
				lesson.loadQuizzes1(BLessonsListActivity.this);

				Intent i = new Intent(BLessonsListActivity.this, BQuiz1Activity.class);
				i.putExtra("lesson", lesson);
				i.putExtra("session", 48);
				if (lesson.getNumber() == 1)
					App.guideVideoPlayed = 0;

				// Reuses the QUIZ1 request code, so a pass reported by the quiz lands in the QUIZ1
				// branch below and marks the final check ribbon.
				gotoActivityForResult(i, BQuiz1Activity.QUIZ1);
			} else if (session == 64) {
				int lesson_num = lesson.getNumber();
				int level = lesson.getLevel();
				// The lesson is collapsed whether or not this screen then closes.
				lesson.contract(BLessonsListActivity.this);
				// Trace: lesson 10 at level 1 gives 10 / 10 + 1 = 2 > 1, so the level goes back to
				// the caller and the list closes. Lesson 9 gives 0 + 1 = 1, so the list stays
				// open.
				if ((lesson_num / 10 + 1) > level) {
					Intent iBLevelActivity = new Intent();
					iBLevelActivity.putExtra("level", level);
					setResult(RESULT_OK, iBLevelActivity);
					finish();
				}
			} else {
				number = lesson.getNumber();
				// The ribbon marker is always 16 here, while the listening screen gets whatever
				// session value the start screen returned.
				this.session = 16;
				if (adapter != null)
					adapter.notifyDataSetChanged();
				// Listening items are loaded for the chosen session before the lesson is put into
				// the intent, in the same order the study tile handlers use.
				lesson.loadListens(BLessonsListActivity.this, session);
				Intent i = new Intent(BLessonsListActivity.this, BListeningActivity.class);
				i.putExtra("lesson", lesson);
				i.putExtra("session", session);
				gotoActivityForResult(i, BListeningActivity.SESSION_LISTENING);
			}

		} else if (requestCode == BListeningActivity.SESSION_LISTENING) {
			Bundle args = data.getExtras();
			BLesson lesson = (BLesson) args.get("lesson");
			int session = (Integer) args.get("session");
			// Both branches store the returned lesson and session, so the next redraw shows the
			// ribbon of the session the listening screen reports.
			if (session == 48) {
				this.number = lesson.getNumber();
				this.session = session;
				if (adapter != null)
					adapter.notifyDataSetChanged();
			} else {
				this.number = lesson.getNumber();
				this.session = session;
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}

		} else if (requestCode == BQuiz1Activity.QUIZ1) {
			Bundle args = data.getExtras();
			BLesson lesson = (BLesson) args.get("lesson");
			boolean passed = (Boolean) args.get("passed");

			// A failed quiz changes nothing; a pass marks the lesson with 64 so its final check
			// ribbon appears.
			if (passed) {
				this.number = lesson.getNumber();
				this.session = 64;
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Left button goes back, right button opens the menu screen; both handlers are overridden
	 * below.
	 */
	private void buildToolbar() {
		setActionBarLeftButtonEnabled(true);
		setActionBarRightButtonEnabled(true);

		setActionBarLeftButtonDrawable(R.drawable.ic_toolbar_goback);
		setActionBarRightButtonDrawable(R.drawable.ic_hamburger);
	}

	@Override
	public void onActionBarRightButtonClicked(View v) {
		Intent intent = new Intent(BLessonsListActivity.this, BMenuActivity.class);
		startActivity(intent);
	}

	@Override
	public void onActionBarLeftButtonClicked(View v) {
		super.onActionBarLeftButtonClicked(v);

		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Called from onResume, so it runs each time the screen comes back and replaces the adapter
	 * rather than reusing it.
	 */
	private void buildLayout() {

		buildToolbar();

		// The launching intent must carry "title" and "level" extras; getExtras() is used without
		// a null check.
		String title = getIntent().getExtras().getString("title");
		int level = getIntent().getExtras().getInt("level");

		// Only lessons of the given level are loaded; the list size sets the row count plus one
		// header row.
		lessons = BLesson.load(this, DBHelper.getInstance(this).getReadableDatabase(), level);

		lvLessons = (ListView) findViewById(R.id.lv_lessons);
		setTitle(title);

		adapter = new LessonsListAdapter(this, lessons);
		lvLessons.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		// The scroll runs 800 ms later on the thread that built the layout. If no lesson reports
		// itself as studying, the list stays where it is.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// scroll to the lesson being studied; list row 0 is the empty header
				for (int i = 0; i < lessons.size(); i++)
					if (lessons.get(i).isLessonStudying(BLessonsListActivity.this)) {
						// Lesson index i maps to row i + 1 because of the header; index 0 scrolls
						// to row 1.
						lvLessons.smoothScrollToPosition(i + 1);
						break;
					}

			}
		}, 800);

		Analytics.sendScreenName(getApplication(), "BLesson's List Screen");
	}

	/**
	 * Caches the child views of one inflated row so a recycled row is rebound without repeated
	 * findViewById calls. The fields ending in 0 are the per-step ribbons, and ivStar1 to ivStar3
	 * are bound to the star views with ids ending in 0.
	 */
	class ViewHolder {
		LessonNormalPane llNormalPane;
		TextView tvTitle1;
		TextView tvStartLesson;
		ImageView ivStudySession1;
		ImageView ivStudySession2;
		ImageView ivQuiz;
		ImageView ivFinalCheck;
		ImageView ivStudySession1Check;
		ImageView ivStudySession2Check;
		ImageView ivQuizCheck;
		ImageView ivFinalCheckmark;
		LinearLayout llStudySession1;
		LinearLayout llStudySession2;
		LinearLayout llQuiz;
		LinearLayout llFinal;

		// tween anim
		ImageView ivStudySession10;
		ImageView ivStudySession20;
		ImageView ivQuiz0;
		ImageView ivFinalCheck0;

		ImageView ivStar1;
		ImageView ivStar2;
		ImageView ivStar3;

		LinearLayout llStudyingPane;
		LinearLayout llStudyingPaneContractor;
		RelativeLayout rlStudySession1;
		RelativeLayout rlStudySession2;
		RelativeLayout rlQuiz;
		RelativeLayout rlFinal;
		View ivExpand;
	}

	/**
	 * Holds its own lesson list instead of passing it to ArrayAdapter, so getCount and getItem
	 * must stay in step with each other and with the header offset.
	 */
	public class LessonsListAdapter extends ArrayAdapter<BLesson> {

		List<BLesson> lessons;

		public LessonsListAdapter(Context context, List<BLesson> lessons) {
			super(context, R.layout.lessons_list_item);
			this.lessons = lessons;
		}

		@Override
		public int getCount() {
			// One extra row for the header: three lessons give four rows.
			return lessons.size() + 1;
		}

		@Override
		public BLesson getItem(int position) {
			// Row 0 has no lesson; callers must handle null, as getView does by returning early
			// for that row.
			if (position == 0)
				return null;
			return lessons.get(position - 1);
		}

		/**
		 * Counts how many times the ribbon fade has ended; hideRibbonByAnim stops re-showing the
		 * ribbon once it reaches 15.
		 */
		int anim_count = 0;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final ViewHolder holder;
			View v;

			// Rows are inflated once and then recycled, so every field set below must be set again
			// on each bind, or a reused row keeps a previous lesson's state.
			if (convertView == null) {
				holder = new ViewHolder();
				LayoutInflater mInflater = LayoutInflater.from(BLessonsListActivity.this);
				v = mInflater.inflate(R.layout.lessons_list_item, parent, false);

				holder.llNormalPane = (LessonNormalPane) v.findViewById(R.id.ll_normal_pane);
				holder.llStudyingPane = (LinearLayout) v.findViewById(R.id.ll_studying_pane);
				holder.llStudyingPaneContractor = (LinearLayout) v.findViewById(R.id.ll_studying_pane_contractor);
				holder.tvTitle1 = (TextView) v.findViewById(R.id.tv_title1);
				holder.tvStartLesson = (TextView) v.findViewById(R.id.tv_start_lesson);
				holder.ivStudySession1 = (ImageView) v.findViewById(R.id.iv_study_session1);
				holder.ivStudySession2 = (ImageView) v.findViewById(R.id.iv_study_session2);
				holder.ivQuiz = (ImageView) v.findViewById(R.id.iv_quiz);
				holder.ivFinalCheck = (ImageView) v.findViewById(R.id.iv_final_check);

				// tween anim
				holder.ivStudySession10 = (ImageView) v.findViewById(R.id.iv_study_session10);
				holder.ivStudySession20 = (ImageView) v.findViewById(R.id.iv_study_session20);
				holder.ivQuiz0 = (ImageView) v.findViewById(R.id.iv_quiz0);
				holder.ivFinalCheck0 = (ImageView) v.findViewById(R.id.iv_final_check0);

				holder.rlStudySession1 = (RelativeLayout) v.findViewById(R.id.studysession1_view);
				holder.rlStudySession2 = (RelativeLayout) v.findViewById(R.id.studysession2_view);
				holder.rlQuiz = (RelativeLayout) v.findViewById(R.id.quiz_view);
				holder.rlFinal = (RelativeLayout) v.findViewById(R.id.final_view);

				holder.ivStudySession1Check = (ImageView) v.findViewById(R.id.iv_study_session1_check);
				holder.ivStudySession2Check = (ImageView) v.findViewById(R.id.iv_study_session2_check);
				holder.ivQuizCheck = (ImageView) v.findViewById(R.id.iv_quiz_check);
				holder.ivFinalCheckmark = (ImageView) v.findViewById(R.id.iv_final_checkmark);

				holder.llStudySession1 = (LinearLayout) v.findViewById(R.id.ll_studysession1);
				holder.llStudySession2 = (LinearLayout) v.findViewById(R.id.ll_studysession2);
				holder.llQuiz = (LinearLayout) v.findViewById(R.id.ll_quiz);
				holder.llFinal = (LinearLayout) v.findViewById(R.id.ll_final);

				holder.ivStar1 = (ImageView) v.findViewById(R.id.iv_star10);
				holder.ivStar2 = (ImageView) v.findViewById(R.id.iv_star20);
				holder.ivStar3 = (ImageView) v.findViewById(R.id.iv_star30);

				holder.ivExpand = v.findViewById(R.id.item_expand);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				v = convertView;
			}

			// row 0 is an empty header
			if (position == 0) {
				holder.llNormalPane.setVisibility(View.GONE);
				holder.llStudyingPane.setVisibility(View.GONE);
				return v;
			}

			// Stars and ribbons are cleared first so a recycled row starts blank; enableSections
			// then turns on only what the current lesson needs.
			holder.ivStar1.setVisibility(View.GONE);
			holder.ivStar2.setVisibility(View.GONE);
			holder.ivStar3.setVisibility(View.GONE);
			holder.ivStudySession10.setVisibility(View.GONE);
			holder.ivStudySession20.setVisibility(View.GONE);
			holder.ivQuiz0.setVisibility(View.GONE);
			holder.ivFinalCheck0.setVisibility(View.GONE);

			final BLesson lesson = getItem(position);
			// Section and score must be loaded before enableSections reads getSection, getPoint
			// and the completed state.
			lesson.loadSection(BLessonsListActivity.this);
			lesson.loadScore(BLessonsListActivity.this);

			holder.llNormalPane.setEnabled(true);

			if (lesson.isExpanded(BLessonsListActivity.this)) {
				holder.llStudyingPane.setVisibility(View.VISIBLE);
				holder.llNormalPane.setVisibility(View.GONE);
				// The marker is one-shot: clearing number stops later redraws from repeating the
				// ribbon for the same result.
				if (lesson.getNumber() == number) {
					anim_count = 0;
					number = -1;
					if (BLessonsListActivity.this.session == 16) {
						showRibbonByAnim(holder.ivStudySession10);
					} else if (BLessonsListActivity.this.session == 32) {
						showRibbonByAnim(holder.ivStudySession20);
					} else if (BLessonsListActivity.this.session == 48) {
						showRibbonByAnim(holder.ivQuiz0);
					} else if (BLessonsListActivity.this.session == 64) {
						showRibbonByAnim(holder.ivFinalCheck0);

					}
				}
			} else {
				holder.llStudyingPane.setVisibility(View.GONE);
				holder.llNormalPane.setVisibility(View.VISIBLE);
			}

			lesson.isLessonStudying(BLessonsListActivity.this);

			holder.llNormalPane.setTitle(lesson.getTitle());
			holder.llNormalPane.setEntry(BLessonsListActivity.this, lesson);

			holder.tvTitle1.setText(lesson.getTitle());

			enableSections(holder, lesson);
			// The position is kept on the view so the click handler reads it back and looks up the
			// lesson with getItem.
			holder.llNormalPane.setTag(position);

			holder.llNormalPane.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					int pos = (Integer) v.getTag();
					BLesson lesson = getItem(pos);
					lesson.expand(BLessonsListActivity.this);
					// A full redraw is what flips the row, because getView reads isExpanded on
					// each bind.
					adapter.notifyDataSetChanged();
					Analytics.sendEvent(getApplication(), "Expand pressed", lesson.getTitle());
				}
			});

			holder.llStudyingPaneContractor.setTag(position);
			holder.llStudyingPaneContractor.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					int pos = (Integer) v.getTag();
					BLesson lesson = getItem(pos);
					lesson.contract(BLessonsListActivity.this);
					adapter.notifyDataSetChanged();
					Analytics.sendEvent(getApplication(), "Contract pressed", lesson.getTitle());
				}
			});

			// These handlers capture the lesson bound in this call. Each marks it as studying
			// before starting a screen whose result comes back through onActivityResult.
			View.OnClickListener onClickListenerStart = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					lesson.setStudying(BLessonsListActivity.this);
					Intent i = new Intent(BLessonsListActivity.this, BLessonStartActivity.class);
					i.putExtra("lesson", lesson);
					i.putExtra("final", false);

					gotoActivityForResult(i, BLessonStartActivity.START_LESSON);
					Analytics.sendEvent(getApplication(), "BLesson Start Pressed", lesson.getTitle());

				}
			};

			View.OnClickListener onClickListenerStudySession1 = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					lesson.setStudying(BLessonsListActivity.this);
					// Listening items for session 16 are loaded before the lesson is put in the
					// intent, so the screen receives them with it.
					lesson.loadListens(BLessonsListActivity.this, 16);
					Intent i = new Intent(BLessonsListActivity.this, BListeningActivity.class);
					i.putExtra("lesson", lesson);
					i.putExtra("session", 16);
					Analytics.sendEvent(getApplication(), "Study Session 1/2 Pressed", lesson.getTitle());
					gotoActivityForResult(i, BListeningActivity.SESSION_LISTENING);
				}
			};
			View.OnClickListener onClickListenerStudySession2 = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					lesson.setStudying(BLessonsListActivity.this);
					lesson.loadListens(BLessonsListActivity.this, 32);
					Intent i = new Intent(BLessonsListActivity.this, BListeningActivity.class);
					i.putExtra("lesson", lesson);
					i.putExtra("session", 32);

					gotoActivityForResult(i, BListeningActivity.SESSION_LISTENING);
					Analytics.sendEvent(getApplication(), "Study Session 2/2 Pressed", lesson.getTitle());
				}
			};

			View.OnClickListener onClickListenerQuiz = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					lesson.setStudying(BLessonsListActivity.this);
					lesson.loadQuizzes1(BLessonsListActivity.this);

					Intent i = new Intent(BLessonsListActivity.this, BQuiz1Activity.class);
					i.putExtra("lesson", lesson);
					i.putExtra("session", 48);

					// Lesson number 1 resets App.guideVideoPlayed before its quiz, the same as the
					// quiz path in onActivityResult.
					if (lesson.getNumber() == 1)
						App.guideVideoPlayed = 0;
					gotoActivityForResult(i, BQuiz1Activity.QUIZ1);
					Analytics.sendEvent(getApplication(), "BQuiz Pressed", lesson.getTitle());
				}
			};
			View.OnClickListener onClickListenerFinal = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					lesson.setStudying(BLessonsListActivity.this);
					// The final check reuses the start screen with "final" set to true. Its result
					// therefore arrives under request code START_LESSON.
					Intent i = new Intent(BLessonsListActivity.this, BLessonStartActivity.class);
					i.putExtra("lesson", lesson);
					i.putExtra("final", true);
					gotoActivityForResult(i, BLessonStartActivity.START_LESSON);
					Analytics.sendEvent(getApplication(), "Final Check", lesson.getTitle());

				}
			};

			holder.tvStartLesson.setOnClickListener(onClickListenerStart);
			holder.llStudySession1.setOnClickListener(onClickListenerStudySession1);
			holder.llStudySession2.setOnClickListener(onClickListenerStudySession2);
			holder.llQuiz.setOnClickListener(onClickListenerQuiz);
			holder.llFinal.setOnClickListener(onClickListenerFinal);

			return v;
		}

		/**
		 * Configures the four step tiles from the lesson state. Completion is checked first and
		 * overrides the section. Otherwise section n from 1 to 4 enables tiles 1 to n, ticks the
		 * tiles before n and shows the ribbon on tile n. A section outside 0 to 4 leaves the tiles
		 * as the recycled row had them.
		 */
		void enableSections(ViewHolder holder, BLesson lesson) {

			int section = lesson.getSection();

			if (lesson.wasLessonCompleted(BLessonsListActivity.this)) {
				// Points are padded to three digits: 42 points read "Completed! - 042/500".
				holder.tvStartLesson.setText("Completed! - " + String.format("%03d/500", lesson.getPoint()));

				holder.ivStudySession1.setEnabled(true);
				holder.ivStudySession2.setEnabled(true);
				holder.ivQuiz.setEnabled(true);
				holder.ivFinalCheck.setEnabled(true);

				holder.llStudySession1.setEnabled(true);
				holder.llStudySession2.setEnabled(true);
				holder.llQuiz.setEnabled(true);
				holder.llFinal.setEnabled(true);

				// The first colour marks a reachable tile and the second one a locked tile
				// throughout this method.
				holder.rlStudySession1.setBackgroundColor(Color.parseColor("#aa2831"));
				holder.rlStudySession2.setBackgroundColor(Color.parseColor("#aa2831"));
				holder.rlQuiz.setBackgroundColor(Color.parseColor("#aa2831"));
				holder.rlFinal.setBackgroundColor(Color.parseColor("#aa2831"));

				holder.ivStudySession1.setImageResource(R.drawable.ic_study_session1);
				holder.ivStudySession2.setImageResource(R.drawable.ic_study_session2);
				holder.ivQuiz.setImageResource(R.drawable.ic_quiz);
				holder.ivFinalCheck.setImageResource(R.drawable.ic_final_check);

				holder.ivStudySession1Check.setVisibility(View.VISIBLE);
				holder.ivStudySession2Check.setVisibility(View.VISIBLE);
				holder.ivQuizCheck.setVisibility(View.VISIBLE);
				holder.ivFinalCheckmark.setVisibility(View.VISIBLE);

				// One star shows only ivStar3, two show ivStar2 and ivStar3, three show all; any
				// other count hides them all.
				if (lesson.getStars(BLessonsListActivity.this) == 1) {
					holder.ivStar1.setVisibility(View.GONE);
					holder.ivStar2.setVisibility(View.GONE);
					holder.ivStar3.setVisibility(View.VISIBLE);
				} else if (lesson.getStars(BLessonsListActivity.this) == 2) {
					holder.ivStar1.setVisibility(View.GONE);
					holder.ivStar2.setVisibility(View.VISIBLE);
					holder.ivStar3.setVisibility(View.VISIBLE);
				} else if (lesson.getStars(BLessonsListActivity.this) == 3) {
					holder.ivStar1.setVisibility(View.VISIBLE);
					holder.ivStar2.setVisibility(View.VISIBLE);
					holder.ivStar3.setVisibility(View.VISIBLE);
				} else {
					holder.ivStar1.setVisibility(View.GONE);
					holder.ivStar2.setVisibility(View.GONE);
					holder.ivStar3.setVisibility(View.GONE);
				}

			} else if (section == 0) {
				holder.tvStartLesson.setText("Start Lesson!");

				holder.ivStudySession1.setEnabled(false);
				holder.ivStudySession2.setEnabled(false);
				holder.ivQuiz.setEnabled(false);
				holder.ivFinalCheck.setEnabled(false);

				holder.llStudySession1.setEnabled(false);
				holder.llStudySession2.setEnabled(false);
				holder.llQuiz.setEnabled(false);
				holder.llFinal.setEnabled(false);

				holder.ivStudySession1.setImageResource(R.drawable.ic_study_session1_disabled);
				holder.ivStudySession2.setImageResource(R.drawable.ic_study_session2_disabled);
				holder.ivQuiz.setImageResource(R.drawable.ic_quiz_disabled);
				holder.ivFinalCheck.setImageResource(R.drawable.ic_final_check_disabled);

				holder.ivStudySession1Check.setVisibility(View.GONE);
				holder.ivStudySession2Check.setVisibility(View.GONE);
				holder.ivQuizCheck.setVisibility(View.GONE);
				holder.ivFinalCheckmark.setVisibility(View.GONE);

				holder.rlStudySession1.setBackgroundColor(Color.parseColor("#2c2d32"));
				holder.rlStudySession2.setBackgroundColor(Color.parseColor("#2c2d32"));
				holder.rlQuiz.setBackgroundColor(Color.parseColor("#2c2d32"));
				holder.rlFinal.setBackgroundColor(Color.parseColor("#2c2d32"));

			} else if (section == 1) {
				holder.tvStartLesson.setText("Studying...");

				holder.ivStudySession1.setEnabled(true);
				holder.ivStudySession2.setEnabled(false);
				holder.ivQuiz.setEnabled(false);
				holder.ivFinalCheck.setEnabled(false);

				holder.llStudySession1.setEnabled(true);
				holder.llStudySession2.setEnabled(false);
				holder.llQuiz.setEnabled(false);
				holder.llFinal.setEnabled(false);

				// The section's ribbon is shown here even when no result marker is set, so a row
				// in progress always carries one.
				holder.ivStudySession10.setVisibility(View.VISIBLE);

				holder.ivStudySession1.setImageResource(R.drawable.ic_study_session1);
				holder.ivStudySession2.setImageResource(R.drawable.ic_study_session2_disabled);
				holder.ivQuiz.setImageResource(R.drawable.ic_quiz_disabled);
				holder.ivFinalCheck.setImageResource(R.drawable.ic_final_check_disabled);

				holder.ivStudySession1Check.setVisibility(View.GONE);
				holder.ivStudySession2Check.setVisibility(View.GONE);
				holder.ivQuizCheck.setVisibility(View.GONE);
				holder.ivFinalCheckmark.setVisibility(View.GONE);

				holder.rlStudySession1.setBackgroundColor(Color.parseColor("#aa2831"));
				holder.rlStudySession2.setBackgroundColor(Color.parseColor("#2c2d32"));
				holder.rlQuiz.setBackgroundColor(Color.parseColor("#2c2d32"));
				holder.rlFinal.setBackgroundColor(Color.parseColor("#2c2d32"));

			} else if (section == 2) {
				holder.tvStartLesson.setText("Studying...");

				holder.ivStudySession1.setEnabled(true);
				holder.ivStudySession2.setEnabled(true);
				holder.ivQuiz.setEnabled(false);
				holder.ivFinalCheck.setEnabled(false);

				holder.llStudySession1.setEnabled(true);
				holder.llStudySession2.setEnabled(true);
				holder.llQuiz.setEnabled(false);
				holder.llFinal.setEnabled(false);

				holder.ivStudySession20.setVisibility(View.VISIBLE);

				holder.ivStudySession1.setImageResource(R.drawable.ic_study_session1);
				holder.ivStudySession2.setImageResource(R.drawable.ic_study_session2);
				holder.ivQuiz.setImageResource(R.drawable.ic_quiz_disabled);
				holder.ivFinalCheck.setImageResource(R.drawable.ic_final_check_disabled);

				holder.ivStudySession1Check.setVisibility(View.VISIBLE);
				holder.ivStudySession2Check.setVisibility(View.GONE);
				holder.ivQuizCheck.setVisibility(View.GONE);
				holder.ivFinalCheckmark.setVisibility(View.GONE);

				holder.rlStudySession1.setBackgroundColor(Color.parseColor("#aa2831"));
				holder.rlStudySession2.setBackgroundColor(Color.parseColor("#aa2831"));
				holder.rlQuiz.setBackgroundColor(Color.parseColor("#2c2d32"));
				holder.rlFinal.setBackgroundColor(Color.parseColor("#2c2d32"));
			} else if (section == 3) {
				holder.tvStartLesson.setText("Studying...");

				holder.ivStudySession1.setEnabled(true);
				holder.ivStudySession2.setEnabled(true);
				holder.ivQuiz.setEnabled(true);
				holder.ivFinalCheck.setEnabled(false);

				holder.llStudySession1.setEnabled(true);
				holder.llStudySession2.setEnabled(true);
				holder.llQuiz.setEnabled(true);
				holder.llFinal.setEnabled(false);

				holder.ivQuiz0.setVisibility(View.VISIBLE);

				holder.ivStudySession1.setImageResource(R.drawable.ic_study_session1);
				holder.ivStudySession2.setImageResource(R.drawable.ic_study_session2);
				holder.ivQuiz.setImageResource(R.drawable.ic_quiz);
				holder.ivFinalCheck.setImageResource(R.drawable.ic_final_check_disabled);

				holder.ivStudySession1Check.setVisibility(View.VISIBLE);
				holder.ivStudySession2Check.setVisibility(View.VISIBLE);
				holder.ivQuizCheck.setVisibility(View.GONE);
				holder.ivFinalCheckmark.setVisibility(View.GONE);

				holder.rlStudySession1.setBackgroundColor(Color.parseColor("#aa2831"));
				holder.rlStudySession2.setBackgroundColor(Color.parseColor("#aa2831"));
				holder.rlQuiz.setBackgroundColor(Color.parseColor("#aa2831"));
				holder.rlFinal.setBackgroundColor(Color.parseColor("#2c2d32"));

			} else if (section == 4) {
				holder.tvStartLesson.setText("Studying...");

				holder.ivStudySession1.setEnabled(true);
				holder.ivStudySession2.setEnabled(true);
				holder.ivQuiz.setEnabled(true);
				holder.ivFinalCheck.setEnabled(true);

				holder.llStudySession1.setEnabled(true);
				holder.llStudySession2.setEnabled(true);
				holder.llQuiz.setEnabled(true);
				holder.llFinal.setEnabled(true);

				holder.ivFinalCheck0.setVisibility(View.VISIBLE);

				holder.ivStudySession1.setImageResource(R.drawable.ic_study_session1);
				holder.ivStudySession2.setImageResource(R.drawable.ic_study_session2);
				holder.ivQuiz.setImageResource(R.drawable.ic_quiz);
				holder.ivFinalCheck.setImageResource(R.drawable.ic_final_check);

				holder.ivStudySession1Check.setVisibility(View.VISIBLE);
				holder.ivStudySession2Check.setVisibility(View.VISIBLE);
				holder.ivQuizCheck.setVisibility(View.VISIBLE);
				holder.ivFinalCheckmark.setVisibility(View.GONE);

				holder.rlStudySession1.setBackgroundColor(Color.parseColor("#aa2831"));
				holder.rlStudySession2.setBackgroundColor(Color.parseColor("#aa2831"));
				holder.rlQuiz.setBackgroundColor(Color.parseColor("#aa2831"));
				holder.rlFinal.setBackgroundColor(Color.parseColor("#aa2831"));
			}
		}

		/**
		 * Only makes the ribbon visible; no animation is played.
		 */
		public void showRibbonByAnim(final View ivCircle) {
			ivCircle.setVisibility(View.VISIBLE);
		}

		/**
		 * Plays the scale-out animation on the ribbon, and each end re-shows it until anim_count
		 * reaches 15, then hides it. The listener is attached right after the animation starts.
		 */
		public void hideRibbonByAnim(final View ivCircle) {
			Animation a = AnimationUtils.loadAnimation(BLessonsListActivity.this, R.anim.scale_out_fade0);
			ivCircle.startAnimation(a);
			a.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					try {
						// These are the activity's number and session fields, so ending the fade
						// also clears the pending result marker.
						number = -1;
						session = 0;
						anim_count++;

						if (anim_count < 15)
							showRibbonByAnim(ivCircle);
						else
							ivCircle.setVisibility(View.GONE);

					} catch (Exception e) {
					}
				}
			});
		}

	}

	@Override
	public String toString() {
		return TAG;
	}
}
