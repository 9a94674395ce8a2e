/*
 * Shows one multiple-choice grammar question from the local database. It builds a radio button for
 * each choice, grades the picked one, saves the earned points and then opens the screen for the
 * next question. onCreate reads the lesson and position extras and wires the buttons. loadData
 * then fetches the lesson's quiz items and getChoiceArrayList turns the current item's text into
 * radio buttons. The check button calls checkAnswer, stores the score through GDBManager, and uses
 * isLastQuiz/isLastQuiz1 to choose which next or complete button to show. The navigation buttons
 * share mQuizNumber and mQuizOrder: they move the index forward, and openQuizActivity starts the
 * activity that matches the next item's quiz type and closes this one.
 */
package com.ralvivex.skesl.apps.grammar.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralvivex.skesl.R;
import com.ralvivex.skesl.apps.grammar.env.GDBManager;
import com.ralvivex.skesl.apps.grammar.model.GQuizItem;
import com.ralvivex.skesl.env.Analytics;
import com.ralvivex.skesl.env.DBHelper;

import java.util.List;

public class GQuiz4Activity extends GQuizBaseActivity {

	public static final String TAG_QUIZ_ORDER = "tag_quiz_order";
	public static final String TAG_QUIZ_NUMBER = "tag_quiz_number";

	/**
	 * Added to each choice's index to form its radio id; checkAnswer subtracts it again to get the
	 * answer letter, so id 1002 maps to 'c'.
	 */
	private final int RADIO_BASE_ID = 1000;

	private RadioGroup rg_answers;
	private Button but_checkanswer;
	private Button but_completeanswer;
	private Button but_completequiz;
	private Button but_nextquiz;
	private ImageView img_state;
	private TextView txt_state;
	private TextView txt_title ;
	private TextView txt_instruction;
	private TextView txt_quiz;
	private TextView txt_currentQuiz;

	/**
	 * mQuizOrder picks the field set: 0 reads quiztype1/instruction1/quiz1/choice1/answer1, any
	 * other value reads the *2 fields; mQuizNumber indexes mQuizItemList for both.
	 */
	private int mQuizId;
	private int mLessonId;
	private int mQuizOrder;
	private int mQuizNumber;
	/**
	 * mTotalPoint is set by checkAnswer to the number of comma-separated parts in the answer, and
	 * mPointX multiplies it into the saved score.
	 */
	private int mTotalPoint = 0;
	private float mPointX = 0;
	private List<GQuizItem> mQuizItemList;

	private String strInstruction ;
	private String strChoice;
	private String strQuizInfo;
	/**
	 * -1 means no choice is selected yet; the RadioGroup listener overwrites it with the checked
	 * radio's id.
	 */
	private int mCheckedAnswerId = -1;
	private String mArrChoice[];
	private String mStrCategory;
	private String mStrTitle;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.gquiz1_layout);

		// These extra keys match the ones openQuizActivity writes, so every screen in a chain of
		// quiz activities receives the same lesson state.
		Intent intent = getIntent();
		mStrCategory = intent.getStringExtra("tag_lesson_category");
		mStrTitle = intent.getStringExtra("tag_lesson_title");
		mQuizId = intent.getIntExtra("tag_lesson_quizid", 0);
		mLessonId = intent.getIntExtra("tag_lesson_id", 0);
		mQuizOrder = getIntent().getIntExtra(TAG_QUIZ_ORDER, 0);
		mQuizNumber = getIntent().getIntExtra(TAG_QUIZ_NUMBER, 0);
		// Falls back to a multiplier of 1 when the extra is absent.
		mPointX = getIntent().getFloatExtra("tag_lesson_pointx", 1);

		if(mStrCategory == null || mStrTitle == null) {
			finish();
		}

		ActionBar actionBar = getSupportActionBar();

		if(actionBar != null) {
			Resources res = this.getResources();
			Bitmap imgBk = BitmapFactory.decodeResource(res, R.mipmap.back_title );
			Drawable bkDrawable = new BitmapDrawable(res, imgBk);

			actionBar.setBackgroundDrawable( bkDrawable );
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setTitle(mStrCategory);
		}

		img_state = (ImageView)findViewById(R.id.img_state);
		txt_state = (TextView)findViewById(R.id.txt_state);

		rg_answers = (RadioGroup)findViewById(R.id.rg_answers);
		// Picking any choice records its id and unlocks grading.
		rg_answers.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
				mCheckedAnswerId = checkedId;
				but_checkanswer.setEnabled(true);
			}
		});

		txt_title = (TextView)findViewById(R.id.txt_title);
		txt_instruction = (TextView)findViewById(R.id.txt_instruction);
		txt_quiz = (TextView)findViewById(R.id.txt_quiz);
		txt_title.setText(mStrTitle);

		but_checkanswer = (Button)findViewById(R.id.but_checkanswer);
		// Stays disabled until a choice is made, and the click handler also returns early while no
		// id is recorded.
		but_checkanswer.setEnabled(false);
		but_checkanswer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				if(mCheckedAnswerId == -1) return;

				float earnPoint = 0;

				if(checkAnswer()) {

          img_state.setImageDrawable(getResources().getDrawable(R.mipmap.correct));
					txt_state.setText("CORRECT");
					txt_state.setTextColor(Color.rgb(26, 159, 49));
					img_state.setVisibility(View.VISIBLE);
					txt_state.setVisibility(View.VISIBLE);

					// Example: answer "b" gives mTotalPoint 1, and with mPointX 1.5 the saved
					// score is 1.5; a wrong answer saves 0.
					earnPoint = mTotalPoint*mPointX;
					playCorrectEffectSound();
				} else {
					img_state.setImageDrawable(getResources().getDrawable(R.mipmap.incorrect));
					txt_state.setText("INCORRECT");
					txt_state.setTextColor(Color.rgb(196, 62, 40));
					img_state.setVisibility(View.VISIBLE);
					txt_state.setVisibility(View.VISIBLE);
					earnPoint = 0;

					playInCorrectEffectSound();
					showAnswerButton();
				}

				DBHelper helper = DBHelper.getInstance(GQuiz4Activity.this);
				SQLiteDatabase database = helper.getWritableDatabase();

				// The score is written for both outcomes, keyed by order, quiz id and the item
				// position plus one.
				GDBManager.updateQuizScore(database, mQuizOrder, mQuizId, mQuizNumber+1, earnPoint);

				// Disabling a ViewGroup does not disable its children, so each radio button is
				// disabled as well to lock in the answer.
				rg_answers.setEnabled(false);

				for(int i = 0; i < rg_answers.getChildCount(); i++) {
					rg_answers.getChildAt(i).setEnabled(false);
				}

				but_checkanswer.setEnabled(false);

				// isLastQuiz can only be true in order 1 and isLastQuiz1 only in order 0, so at
				// most one of these end-of-pass branches runs.
				if(isLastQuiz()) {
					showMedalforLesson(mLessonId);
				}

				but_nextquiz.setEnabled(true);

				if(isLastQuiz1()) {
					playEffectSound();
					showQuiz1Complete(mLessonId);
					but_nextquiz.setText(getString(R.string.start_quiz2));
				}

				but_checkanswer.setVisibility(View.INVISIBLE);

				// Exactly one of the three navigation buttons is left visible: complete-answer
				// after the final second-pass item, complete-quiz after the final first-pass item,
				// and next otherwise.
				if(isLastQuiz()) {
					but_completequiz.setVisibility(View.GONE);
					but_completeanswer.setVisibility(View.VISIBLE);
					but_nextquiz.setVisibility(View.INVISIBLE);
				} else if(isLastQuiz1()) {
					but_completequiz.setVisibility(View.VISIBLE);
					but_completeanswer.setVisibility(View.GONE);
					but_nextquiz.setVisibility(View.INVISIBLE);
				} else {
					but_completequiz.setVisibility(View.GONE);
					but_completeanswer.setVisibility(View.GONE);
					but_nextquiz.setVisibility(View.VISIBLE);
				}
			}
		});

		but_completeanswer = (Button)findViewById(R.id.but_completeanswer);
		but_completeanswer.setVisibility(View.GONE);
		but_completeanswer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// In order 0 the index moves on while the next item has a first-pass type.
				// Otherwise it restarts at item 0 with order 1. Example: with three items at index
				// 1 and item 2's quiztype1 at 0, mQuizNumber becomes 0 and item 0's quiztype2
				// opens in order 1.
				if(mQuizOrder == 0) {
					if(mQuizItemList.size() > mQuizNumber+1) {
						mQuizNumber = mQuizNumber + 1;
						GQuizItem item = mQuizItemList.get(mQuizNumber);
						if(item.quiztype1 != 0) {
							openQuizActivity(item.quiztype1, 0);
						} else {
							mQuizNumber = 0;
							int quizType= mQuizItemList.get(mQuizNumber).quiztype2;
							openQuizActivity(quizType, 1);
						}
					} else {
						mQuizNumber = 0;
						int quizType= mQuizItemList.get(mQuizNumber).quiztype2;
						openQuizActivity(quizType, 1);
					}
				} else {

					// In order 1 the index moves on only while the next item has a non-zero
					// quiztype2; at the end of the list or at a zero type, the screen closes.
					if(mQuizItemList.size() > mQuizNumber+1) {
						mQuizNumber = mQuizNumber + 1;
						GQuizItem item = mQuizItemList.get(mQuizNumber);
						if(item.quiztype2 != 0) {
							openQuizActivity(item.quiztype2, 1);
						} else {
							gotoNextLesson();
						}
					} else {
						gotoNextLesson();
					}
				}
			}
		});

		but_completequiz = (Button)findViewById(R.id.but_completequiz);
		but_completequiz.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Same routing as the complete-answer button, so both end-of-pass buttons and the
				// next button move through items identically.
				if(mQuizOrder == 0) {
					if(mQuizItemList.size() > mQuizNumber+1) {
						mQuizNumber = mQuizNumber + 1;
						GQuizItem item = mQuizItemList.get(mQuizNumber);
						if(item.quiztype1 != 0) {
							openQuizActivity(item.quiztype1, 0);
						} else {
							mQuizNumber = 0;
							int quizType= mQuizItemList.get(mQuizNumber).quiztype2;
							openQuizActivity(quizType, 1);
						}
					} else {
						mQuizNumber = 0;
						int quizType= mQuizItemList.get(mQuizNumber).quiztype2;
						openQuizActivity(quizType, 1);
					}
				} else {

					if(mQuizItemList.size() > mQuizNumber+1) {
						mQuizNumber = mQuizNumber + 1;
						GQuizItem item = mQuizItemList.get(mQuizNumber);
						if(item.quiztype2 != 0) {
							openQuizActivity(item.quiztype2, 1);
						} else {
							gotoNextLesson();
						}
					} else {
						gotoNextLesson();
					}
				}
			}
		});

		but_nextquiz = (Button)findViewById(R.id.but_nextquiz);
		but_nextquiz.setVisibility(View.INVISIBLE);
		but_nextquiz.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Same routing again, used for an ordinary step to the following item.
				if(mQuizOrder == 0) {
					if(mQuizItemList.size() > mQuizNumber+1) {
						mQuizNumber = mQuizNumber + 1;
						GQuizItem item = mQuizItemList.get(mQuizNumber);
						if(item.quiztype1 != 0) {
							openQuizActivity(item.quiztype1, 0);
						} else {
							mQuizNumber = 0;
							int quizType= mQuizItemList.get(mQuizNumber).quiztype2;
							openQuizActivity(quizType, 1);
						}
					} else {
						mQuizNumber = 0;
						int quizType= mQuizItemList.get(mQuizNumber).quiztype2;
						openQuizActivity(quizType, 1);
					}
				} else {

					if(mQuizItemList.size() > mQuizNumber+1) {
						mQuizNumber = mQuizNumber + 1;
						GQuizItem item = mQuizItemList.get(mQuizNumber);
						if(item.quiztype2 != 0) {
							openQuizActivity(item.quiztype2, 1);
						} else {
							gotoNextLesson();
						}
					} else {
						gotoNextLesson();
					}
				}
			}
		});

		// Must run after the text views and rg_answers are found, since it fills them, and before
		// getQuizCount and isLastQuiz, which read mQuizItemList.
		loadData();

		txt_currentQuiz = (TextView)findViewById(R.id.txt_currentQuiz);
		// Shows a one-based position over the count for this pass, e.g. index 2 with five counted
		// items reads "3/5".
		txt_currentQuiz.setText((mQuizNumber + 1)+ "/"+getQuizCount());

		// Sets the starting visibility of the two complete buttons from the same end-of-pass
		// checks the check button uses later.
		if(isLastQuiz()) {
			but_completeanswer.setVisibility(View.INVISIBLE);
			but_completequiz.setVisibility(View.GONE);

		} else if(isLastQuiz1()) {
			but_completeanswer.setVisibility(View.GONE);
			but_completequiz.setVisibility(View.INVISIBLE);
		} else {
			but_completeanswer.setVisibility(View.GONE);
			but_completequiz.setVisibility(View.GONE);
		}

		// Send analytics screen view
		Analytics.sendScreenName(getApplication(), "Quiz 4 Screen :" + mStrTitle);

	}

	/**
	 * Counts the items whose type field for the current pass is non-zero; an order other than 0 or
	 * 1 yields 0.
	 */
	private int getQuizCount() {
		int count = 0;

		if(mQuizOrder == 0) {
			for(int i = 0; i< mQuizItemList.size(); i++) {
				if(mQuizItemList.get(i).quiztype1 != 0) {
					count++;
				}
			}
		} else if(mQuizOrder == 1) {
			for(int i = 0; i< mQuizItemList.size(); i++) {
				if(mQuizItemList.get(i).quiztype2 != 0) {
					count++;
				}
			}
		}

		return count;
	}

	/**
	 * True in order 1 when there is no next item or the next item's quiztype2 is 0; always false
	 * in order 0.
	 */
	private boolean isLastQuiz() {
		boolean isLast = false;
		if(mQuizOrder == 1) {
			if(mQuizItemList.size() > mQuizNumber+1) {
				GQuizItem item = mQuizItemList.get(mQuizNumber + 1);
				if(item.quiztype2 != 0) {
					isLast = false;
				} else {
					isLast = true;
				}
			} else {
				isLast = true;
			}
		}
		return isLast;
	}

	/**
	 * Mirror of isLastQuiz for the first pass: true in order 0 when there is no next item or the
	 * next item's quiztype1 is 0.
	 */
	private boolean isLastQuiz1() {
		boolean isLast = false;
		if(mQuizOrder == 0) {
			if(mQuizItemList.size() > mQuizNumber+1) {
				GQuizItem item = mQuizItemList.get(mQuizNumber + 1);
				if(item.quiztype1 != 0) {
					isLast = false;
				} else {
					isLast = true;
				}
			} else {
				isLast = true;
			}
		}

		return isLast;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The Home/Up button closes this screen
		int id = item.getItemId();

		if (id == android.R.id.home) {
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * The instruction comes from item 0 for every question, while the question text comes from the
	 * current item and is split into the radio choices.
	 */
	private void loadData() {

		DBHelper helper = DBHelper.getInstance(this);
		SQLiteDatabase database = helper.getReadableDatabase();

		mQuizItemList = GDBManager.loadQuiz(database, mQuizId);

		// A null or empty list leaves the instruction and choices unset, and no radio buttons are
		// built.
		if(mQuizItemList == null) return;
		if(mQuizItemList.size() == 0) return;

		GQuizItem commonItem = mQuizItemList.get(0);
		GQuizItem item = mQuizItemList.get(mQuizNumber);

		if(mQuizOrder==0) {
			strInstruction = commonItem.instruction1;
			strQuizInfo = item.quiz1;
			strChoice = item.choice1;

		} else {
			strInstruction = commonItem.instruction2;
			strQuizInfo = item.quiz2;
			strChoice = item.choice2;
		}

		getChoiceArrayList(strQuizInfo);

		txt_instruction.setText(Html.fromHtml(strInstruction));
		// The question text is hidden because its lines are already shown as the choices.
		txt_quiz.setVisibility(View.GONE);

	}

	/**
	 * Quiz types 1 to 5 map to GQuiz1Activity through GQuiz5Activity. Any other value starts
	 * nothing and leaves this screen open. Each started screen gets the shared extras plus the
	 * given order and the current mQuizNumber, and this one finishes so Back does not return to an
	 * answered question.
	 */
	private void openQuizActivity(int quizType, int quizOrder) {

		switch(quizType) {
			case 1:
				Intent intent = new Intent(GQuiz4Activity.this, GQuiz1Activity.class);
				intent.putExtra("tag_lesson_category", mStrCategory);
				intent.putExtra("tag_lesson_title", mStrTitle);
				intent.putExtra("tag_lesson_quizid", mQuizId);
				intent.putExtra("tag_lesson_id", mLessonId);
				intent.putExtra("tag_lesson_pointx", mPointX);
				intent.putExtra(TAG_QUIZ_ORDER, quizOrder);
				intent.putExtra(TAG_QUIZ_NUMBER, mQuizNumber);
				startActivity(intent);
				finish();
				break;

			case 2:
				Intent intent2 = new Intent(GQuiz4Activity.this, GQuiz2Activity.class);
				intent2.putExtra("tag_lesson_category", mStrCategory);
				intent2.putExtra("tag_lesson_title", mStrTitle);
				intent2.putExtra("tag_lesson_quizid", mQuizId);
				intent2.putExtra("tag_lesson_id", mLessonId);
				intent2.putExtra("tag_lesson_pointx", mPointX);
				intent2.putExtra(TAG_QUIZ_ORDER, quizOrder);
				intent2.putExtra(TAG_QUIZ_NUMBER, mQuizNumber);
				startActivity(intent2);
				finish();
				break;
			case 3:
				Intent intent3 = new Intent(GQuiz4Activity.this, GQuiz3Activity.class);
				intent3.putExtra("tag_lesson_category", mStrCategory);
				intent3.putExtra("tag_lesson_title", mStrTitle);
				intent3.putExtra("tag_lesson_quizid", mQuizId);
				intent3.putExtra("tag_lesson_id", mLessonId);
				intent3.putExtra("tag_lesson_pointx", mPointX);
				intent3.putExtra(TAG_QUIZ_ORDER, quizOrder);
				intent3.putExtra(TAG_QUIZ_NUMBER, mQuizNumber);
				startActivity(intent3);
				finish();
				break;
			case 4:
				// Type 4 restarts this same activity class with the new position.
				Intent intent4 = new Intent(GQuiz4Activity.this, GQuiz4Activity.class);
				intent4.putExtra("tag_lesson_category", mStrCategory);
				intent4.putExtra("tag_lesson_title", mStrTitle);
				intent4.putExtra("tag_lesson_quizid", mQuizId);
				intent4.putExtra("tag_lesson_id", mLessonId);
				intent4.putExtra("tag_lesson_pointx", mPointX);
				intent4.putExtra(TAG_QUIZ_ORDER, quizOrder);
				intent4.putExtra(TAG_QUIZ_NUMBER, mQuizNumber);
				startActivity(intent4);
				finish();
				break;
			case 5:
				Intent intent5 = new Intent(GQuiz4Activity.this, GQuiz5Activity.class);
				intent5.putExtra("tag_lesson_category", mStrCategory);
				intent5.putExtra("tag_lesson_title", mStrTitle);
				intent5.putExtra("tag_lesson_quizid", mQuizId);
				intent5.putExtra("tag_lesson_id", mLessonId);
				intent5.putExtra("tag_lesson_pointx", mPointX);
				intent5.putExtra(TAG_QUIZ_ORDER, quizOrder);
				intent5.putExtra(TAG_QUIZ_NUMBER, mQuizNumber);
				startActivity(intent5);
				finish();
				break;
		}
	}



	/**
	 * Splits the text on "<br />", strips newlines from each part and adds one radio button per
	 * part with id index plus RADIO_BASE_ID. Example: "go<br />\nwent" gives two buttons with ids
	 * 1000 and 1001 and texts "go" and "went".
	 */
	private void getChoiceArrayList(String alpabetChiceList) {

		if(alpabetChiceList == null) return;

		mArrChoice = alpabetChiceList.split("<br />");


		for(int i = 0; i < mArrChoice.length; i++) {

			mArrChoice[i] = mArrChoice[i].replace("\n", "");

			RadioButton rb = new RadioButton(this); // create a new RadioButton
			Resources res = getResources();
			int left = (int)res.getDimension(R.dimen._110dp);
			int height = (int)res.getDimension(R.dimen._35dp);

			RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.setMargins(25,30,0,0);
			rb.setLayoutParams(lp);

			rb.setPadding(25, 10, 25, 10);
			rb.setGravity(Gravity.LEFT);
			rb.setId(i+RADIO_BASE_ID); // RadioButton ids start at RADIO_BASE_ID

			rb.setText(mArrChoice[i]); // the RadioButtons text

			// An empty StateListDrawable hides the radio circle, so the selector background alone
			// shows which choice is picked.
			rb.setButtonDrawable(new StateListDrawable());
			rb.setTextColor(getResources().getColor(R.color.redorange_color));
			rb.setBackgroundResource(R.drawable.radio_button_selector);
			rg_answers.addView(rb); // you add the button to RadioGroup
		}
	}

	/**
	 * Also shows the stored answer through setAnswerText and sets mTotalPoint before comparing the
	 * selection to the answer.
	 */
	@Override
	public boolean checkAnswer() {

		GQuizItem item = mQuizItemList.get(mQuizNumber);

		String strAnswer = "";

		if(mQuizOrder==0) {
			strAnswer = item.answer1;
		} else {
			strAnswer = item.answer2;
		}

		setAnswerText(strAnswer);

		// Example: an answer of "a,c" splits into two parts, so mTotalPoint becomes 2.
		String[] arr = strAnswer.split(",");

		if(arr != null) {
			mTotalPoint = arr.length;
		}

		// Map the checked radio id to its answer letter: a, b, c...
		String checkedAnswer = Character.toString((char)(mCheckedAnswerId+'a'-RADIO_BASE_ID)).toLowerCase();
		// The comparison ignores case and needs the whole answer to equal one letter: id 1001
		// gives 'b', which matches "B" but not "b,c".
		if(checkedAnswer.equals(strAnswer.toLowerCase())) {
    	return true;
		}
		return false;
	}

	/**
	 * Finishing here returns to the previous activity on the back stack.
	 */
	private void gotoNextLesson() {
		finish();
	}

	private void gotoNextQuiz() {

	}
}
