/*
 * Runs one drag-and-drop sentence quiz item inside a lesson's quiz sequence. onCreate reads the
 * lesson, quiz and position extras from the intent, wires the buttons, and calls loadData.
 * loadData pulls the quiz items from the database and picks the first-set or second-set fields by
 * mQuizOrder. It then builds a GSolver that the sentence and word containers share. The check
 * button asks the solver for a verdict, stores the score, and decides which navigation button to
 * show. Each navigation button opens the activity for the next item's quiz type and finishes this
 * one. startDragging and the two inner classes turn a word drag into screen rectangles that the
 * sentence container matches against.
 */
package com.ralvivex.skesl.apps.grammar.ui;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.util.Log;
import android.view.DragEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralvivex.skesl.R;
import com.ralvivex.skesl.apps.grammar.env.GDBManager;
import com.ralvivex.skesl.apps.grammar.model.GQuizItem;
import com.ralvivex.skesl.apps.grammar.model.GSolver;
import com.ralvivex.skesl.apps.grammar.ui.custom.GSentenceContainerLayout;
import com.ralvivex.skesl.apps.grammar.ui.custom.GWordOptionView;
import com.ralvivex.skesl.apps.grammar.ui.custom.GWordsContainerLayout;
import com.ralvivex.skesl.env.Analytics;
import com.ralvivex.skesl.env.DBHelper;

import java.util.List;

public class GQuiz3Activity extends GQuizBaseActivity {
	private static final String TAG = "GQuiz2Activity";
	
	/**
	 * Intent extra keys for the quiz set (0 is the first set, any other value the second) and the
	 * item index; openQuizActivity forwards both to the next screen.
	 */
	public static final String TAG_QUIZ_ORDER = "tag_quiz_order";
	public static final String TAG_QUIZ_NUMBER = "tag_quiz_number";
	
	GWordsContainerLayout wclContainer;
	GSentenceContainerLayout sclContainer;

	ScrollView svMain = null;
	LinearLayout llDragger = null;
	
    private final int RADIO_BASE_ID = 1000;
    
	private ImageView img_state;
	private TextView txt_state;
	
	private TextView txt_title;
	private TextView txt_instruction;
	private TextView txt_quiz;
	private TextView txt_currentQuiz;
	
	private Button but_nextquiz;
	private Button but_completequiz;
	private Button but_completeanswer;
	private Button but_checkanswer;

	/**
	 * Selects which fields of each GQuizItem are used: 0 uses quiztype1, quiz1, choice1 and
	 * answer1, and other values use the set-two fields.
	 */
	private int mQuizOrder;
	private GSolver quizSolver;
	/**
	 * Zero-based index into mQuizItemList; it is shown to the user as mQuizNumber + 1 and stored
	 * with the score as mQuizNumber + 1.
	 */
	private int mQuizNumber;
	private String mStrCategory;
	private String mStrTitle;
	
	private int mQuizId;
	private int mLessonId;
	
	private List<GQuizItem> mQuizItemList;
	
	private String strInstruction;
	private String strQuizInfo;
	private String strChoice;
	private String[] mArrChoice;
	
	/**
	 * Score multiplier for a correct answer; it falls back to 1f when the launching intent has no
	 * "tag_lesson_pointx" extra.
	 */
	private float mPointX = 0f;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gquiz2_layout);
		
		Intent intent = getIntent();
		mStrCategory = intent.getStringExtra("tag_lesson_category");
		mStrTitle = intent.getStringExtra("tag_lesson_title");
		mQuizId = intent.getIntExtra("tag_lesson_quizid", 0);
		mLessonId = intent.getIntExtra("tag_lesson_id", 0);
		mQuizOrder = getIntent().getIntExtra(TAG_QUIZ_ORDER, 0);
		mQuizNumber = getIntent().getIntExtra(TAG_QUIZ_NUMBER, 0);
		mPointX = getIntent().getFloatExtra("tag_lesson_pointx", 1f);
		 
		// finish() only schedules closing, so the rest of onCreate still runs after this call.
		if(mStrCategory==null || mStrTitle==null) {
			finish();
		}
		
		ActionBar ab = getSupportActionBar();
		if(ab != null) {
			Resources res = getResources();
			Bitmap icon = BitmapFactory.decodeResource(res, R.mipmap.back_title);
			@SuppressWarnings("deprecation")
			Drawable drawable = new BitmapDrawable(res, icon);
			ab.setBackgroundDrawable(drawable);
			ab.setDisplayShowHomeEnabled(true);
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setHomeButtonEnabled(true);
			ab.setTitle(mStrCategory);
		}
		
		svMain = (ScrollView) findViewById(R.id.sv_main);
		llDragger = (LinearLayout) findViewById(R.id.ll_dragger);
		
		sclContainer = (GSentenceContainerLayout) findViewById(R.id.scl_container);
		wclContainer = (GWordsContainerLayout) findViewById(R.id.wcl_container);

		img_state = (ImageView) findViewById(R.id.img_state);
		txt_state = (TextView) findViewById(R.id.txt_state);
		
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_instruction = (TextView) findViewById(R.id.txt_instruction);
		txt_quiz = (TextView) findViewById(R.id.txt_quiz);
		
		txt_title.setText(mStrTitle);

		but_checkanswer = (Button) findViewById(R.id.but_checkanswer);
		// The listeners refer to buttons that are assigned further down in onCreate; clicks can
		// only arrive after onCreate returns, by which time all of them are set.
		but_checkanswer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing happens on a click unless the solver reports that the current
				// arrangement can be checked.
				if(quizSolver.canCheck()) {
					float score = 0f;
					if(checkAnswer()) {
						img_state.setImageDrawable(getResources().getDrawable(R.mipmap.correct));
						txt_state.setText("CORRECT");
						txt_state.setTextColor(Color.rgb(0x1a, 0x9f, 0x31));
						img_state.setVisibility(View.VISIBLE);
						txt_state.setVisibility(View.VISIBLE);
						
						// A correct answer scores mPointX, for example 2.0 when the extra is 2,
						// and an incorrect one keeps 0. The score is then written for item
						// mQuizNumber + 1 of this quiz and set.
						score = 1f * mPointX;
						playCorrectEffectSound();
					} else {
						img_state.setImageDrawable(getResources().getDrawable(R.mipmap.incorrect));
						txt_state.setText("INCORRECT");
						txt_state.setTextColor(Color.rgb(0xc4, 0x3e, 0x28));
						img_state.setVisibility(View.VISIBLE);
						txt_state.setVisibility(View.VISIBLE);
						
						playInCorrectEffectSound();
						showAnswerButton();
					}

					//Set score
					GDBManager.updateQuizScore(DBHelper.getInstance(GQuiz3Activity.this).getWritableDatabase(), mQuizOrder,
							mQuizId, mQuizNumber + 1, score);

					//Enable Disable
					but_checkanswer.setEnabled(false);
					
					//check last quiz of the second set
					if(isLastQuiz()) {
						// Reached only in the second set when no later item has a set-two quiz
						// type, so the lesson medal is shown once, after its final item.
						showMedalforLesson(mLessonId);
					}
					
					//check last quiz1
					but_nextquiz.setEnabled(true);
					// True only in the first set when the next item is missing or has quiztype1 0.
					// The next button is relabelled here, but the branch below hides it, so the
					// complete-quiz button carries the move to set two.
					if(isLastQuiz1()) {
						playEffectSound();
						showQuiz1Complete(mLessonId);		
						but_nextquiz.setText(getString(R.string.start_quiz2));
					}

					but_checkanswer.setVisibility(View.INVISIBLE);
					// Exactly one of the three navigation buttons becomes visible. Complete-answer
					// ends the second set, complete-quiz ends the first set, and next moves to the
					// following item.
					if(isLastQuiz()) {// If last quiz finished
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
			}
		});
		
		but_completeanswer = (Button) findViewById(R.id.but_completeanswer);
		// Hidden until a check reaches the end of the second set.
		but_completeanswer.setVisibility(View.GONE);
		but_completeanswer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In set 0 it advances to the next item while that item has a set-one type;
				// otherwise it restarts at item 0 with that item's set-two type. For example, with
				// 3 items and mQuizNumber 2, no next item exists, so item 0's quiztype2 opens in
				// set 1. In set 1 it advances while the next item has a set-two type, else it
				// closes the screen. The same rules are repeated in the two listeners below.
				if(mQuizOrder == 0) {//If first quiz set is finished go to quiz2
					if(mQuizItemList.size() > mQuizNumber+1) {
						mQuizNumber++;

						GQuizItem item = mQuizItemList.get(mQuizNumber);
						if(item.quiztype1 != 0) {
							openQuizActivity(item.quiztype1, 0);
						} else {
							mQuizNumber = 0;
							GQuizItem item1 = mQuizItemList.get(mQuizNumber);
							int quizType = item1.quiztype2;
							openQuizActivity(quizType, 1);
						}
					} else {
						mQuizNumber = 0;
						GQuizItem item = mQuizItemList.get(mQuizNumber);
						int quizType = item.quiztype2;
						openQuizActivity(quizType, 1);
					}
				} else {
					if(mQuizItemList.size() > mQuizNumber+1) {
						mQuizNumber++;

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
		
		but_completequiz = (Button) findViewById(R.id.but_completequiz);
		// Same navigation as the complete-answer button; it is the visible control after the last
		// first-set item.
		but_completequiz.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mQuizOrder == 0) {//If first quiz set is finished go to quiz2
					if(mQuizItemList.size() > mQuizNumber+1) {
						mQuizNumber++;

						GQuizItem item = mQuizItemList.get(mQuizNumber);
						if(item.quiztype1 != 0) {
							openQuizActivity(item.quiztype1, 0);
						} else {
							mQuizNumber = 0;
							GQuizItem item1 = mQuizItemList.get(mQuizNumber);
							int quizType = item1.quiztype2;
							openQuizActivity(quizType, 1);
						}
					} else {
						mQuizNumber = 0;
						GQuizItem item = mQuizItemList.get(mQuizNumber);
						int quizType = item.quiztype2;
						openQuizActivity(quizType, 1);
					}
				} else {
					if(mQuizItemList.size() > mQuizNumber+1) {
						mQuizNumber++;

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
		
		but_nextquiz = (Button) findViewById(R.id.but_nextquiz);
		// Hidden until a check on an item that is not the last one of its set.
		but_nextquiz.setVisibility(View.INVISIBLE);
		but_nextquiz.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mQuizOrder == 0) {//If first quiz set is finished go to quiz2
					if(mQuizItemList.size() > mQuizNumber+1) {
						mQuizNumber++;

						GQuizItem item = mQuizItemList.get(mQuizNumber);
						if(item.quiztype1 != 0) {
							openQuizActivity(item.quiztype1, 0);
						} else {
							mQuizNumber = 0;
							GQuizItem item1 = mQuizItemList.get(mQuizNumber);
							int quizType = item1.quiztype2;
							openQuizActivity(quizType, 1);
						}
					} else {
						mQuizNumber = 0;
						GQuizItem item = mQuizItemList.get(mQuizNumber);
						int quizType = item.quiztype2;
						openQuizActivity(quizType, 1);
					}
				} else {
					if(mQuizItemList.size() > mQuizNumber+1) {
						mQuizNumber++;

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
		
		// Must run after the views are found because it writes into them, and before the counter
		// below because getQuizCount reads mQuizItemList.
		loadData();
		
		txt_currentQuiz = (TextView) findViewById(R.id.txt_currentQuiz);
		// For example, mQuizNumber 1 with four items of nonzero type in this set shows "2/4".
		txt_currentQuiz.setText((mQuizNumber+1)+"/"+getQuizCount());
		
		// INVISIBLE keeps layout space for the button that the last item of a set will reveal,
		// while GONE removes the button from the layout.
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
		
		Analytics.sendScreenName(getApplication(), "Quiz 3 Screen :" + mStrTitle);
	}
	
	/**
	 * Counts the items whose quiz type for the current set is nonzero; an order other than 0 or 1
	 * gives 0. For example, set-one types {3,1,0} give 2.
	 */
	private int getQuizCount() {
		int count = 0;
		if(mQuizOrder == 0) {
			for(int i=0; i<mQuizItemList.size(); i++) {
				if(mQuizItemList.get(i).quiztype1 != 0) {
					count++;
				}
			}
		} else if(mQuizOrder == 1) {
			for(int i=0; i<mQuizItemList.size(); i++) {
				if(mQuizItemList.get(i).quiztype2 != 0) {
					count++;
				}
			}
		}
		
		return count;
	}
	
	/**
	 * True only in the second set when the next item is missing or has quiztype2 0. For example,
	 * with 5 items and mQuizNumber 4 it returns true.
	 */
	private boolean isLastQuiz() {
		if(mQuizOrder == 1) {
			if(mQuizItemList.size() > mQuizNumber+1) {
				int quizType = mQuizItemList.get(mQuizNumber+1).quiztype2;
				if(quizType == 0) {
					return true;
				} else {
					return false;
				}
			} else {
				return true;
			}
		} else {
			return false;
		}
	}
	
	/**
	 * First-set counterpart of isLastQuiz, checked against quiztype1; it is always false when
	 * mQuizOrder is not 0.
	 */
	private boolean isLastQuiz1() {
		if(mQuizOrder == 0) {
			if(mQuizItemList.size() > mQuizNumber+1) {
				int quizType = mQuizItemList.get(mQuizNumber+1).quiztype1;
				if(quizType == 0) {
					return true;
				} else {
					return false;
				}
			} else {
				return true;
			}
		} else {
			return false;
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The action bar's up arrow simply closes this quiz screen.
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void loadData() {
		mQuizItemList = GDBManager.loadQuiz(DBHelper.getInstance(this).getReadableDatabase(), mQuizId);
		// On a null or empty list, the solver, texts and containers are left unset.
		if(mQuizItemList==null) return;
		if(mQuizItemList.size()==0) return;
		
		// The instruction always comes from item 0, while the quiz text and choices come from the
		// current item.
		GQuizItem item_ = mQuizItemList.get(0);
		GQuizItem item = mQuizItemList.get(mQuizNumber);
		if(mQuizOrder == 0) {
			strInstruction = item_.instruction1;
			strQuizInfo = item.quiz1;
			strChoice = item.choice1;
		} else {
			strInstruction = item_.instruction2;
			strQuizInfo = item.quiz2;
			strChoice = item.choice2;
		}
		
		getChoiceArrayList(strChoice);

		// Line breaks in the quiz text become " |" and raw newlines are dropped, so "a<br />\nb"
		// becomes "a |b". The solver and the quiz TextView both receive this form.
		strQuizInfo = strQuizInfo.replace("<br />", " |");
		strQuizInfo = strQuizInfo.replace("\n" , "");
		
		txt_instruction.setText(Html.fromHtml(strInstruction));
		txt_quiz.setText(strQuizInfo);
		
		// The solver gets the raw choice string, not the split mArrChoice array.
		quizSolver = new GSolver(strQuizInfo, null, strChoice, true);
		sclContainer.setEntry(quizSolver, false);
		// In landscape the word area gets two thirds of screenWidth, for example 800 of 1200
		// pixels; otherwise it gets the full width.
		wclContainer.setEntry(((getOrientation() == Configuration.ORIENTATION_LANDSCAPE)?(screenWidth * 2/3):(screenWidth)), quizSolver);
		wclContainer.setEnabled(true);
	}

	/**
	 * Maps quiz types 1 to 5 to their activities with identical extras and finishes this screen so
	 * that it is replaced. Any other type does nothing and leaves this screen open. mQuizNumber
	 * must already point at the target item.
	 */
	private void openQuizActivity(int quizType, int quizOrder) {
		switch(quizType) {
		case 1:{
			Intent intent = new Intent(this, GQuiz1Activity.class);
			intent.putExtra("tag_lesson_category", mStrCategory);
			intent.putExtra("tag_lesson_title", mStrTitle);
			intent.putExtra("tag_lesson_quizid", mQuizId);
			intent.putExtra("tag_lesson_id", mLessonId);
			intent.putExtra("tag_lesson_pointx", mPointX);
			intent.putExtra(TAG_QUIZ_ORDER, quizOrder);
			intent.putExtra(TAG_QUIZ_NUMBER, mQuizNumber);
			startActivity(intent);
			finish();
		}break;
		case 2:{
			Intent intent = new Intent(this, GQuiz2Activity.class);
			intent.putExtra("tag_lesson_category", mStrCategory);
			intent.putExtra("tag_lesson_title", mStrTitle);
			intent.putExtra("tag_lesson_quizid", mQuizId);
			intent.putExtra("tag_lesson_id", mLessonId);
			intent.putExtra("tag_lesson_pointx", mPointX);
			intent.putExtra(TAG_QUIZ_ORDER, quizOrder);
			intent.putExtra(TAG_QUIZ_NUMBER, mQuizNumber);
			startActivity(intent);
			finish();
		}break;
		case 3:{
			Intent intent = new Intent(this, GQuiz3Activity.class);
			intent.putExtra("tag_lesson_category", mStrCategory);
			intent.putExtra("tag_lesson_title", mStrTitle);
			intent.putExtra("tag_lesson_quizid", mQuizId);
			intent.putExtra("tag_lesson_id", mLessonId);
			intent.putExtra("tag_lesson_pointx", mPointX);
			intent.putExtra(TAG_QUIZ_ORDER, quizOrder);
			intent.putExtra(TAG_QUIZ_NUMBER, mQuizNumber);
			startActivity(intent);
			finish();
		}break;
		case 4:{
			Intent intent = new Intent(this, GQuiz4Activity.class);
			intent.putExtra("tag_lesson_category", mStrCategory);
			intent.putExtra("tag_lesson_title", mStrTitle);
			intent.putExtra("tag_lesson_quizid", mQuizId);
			intent.putExtra("tag_lesson_id", mLessonId);
			intent.putExtra("tag_lesson_pointx", mPointX);
			intent.putExtra(TAG_QUIZ_ORDER, quizOrder);
			intent.putExtra(TAG_QUIZ_NUMBER, mQuizNumber);
			startActivity(intent);
			finish();
		}break;
		case 5:{
			Intent intent = new Intent(this, GQuiz5Activity.class);
			intent.putExtra("tag_lesson_category", mStrCategory);
			intent.putExtra("tag_lesson_title", mStrTitle);
			intent.putExtra("tag_lesson_quizid", mQuizId);
			intent.putExtra("tag_lesson_id", mLessonId);
			intent.putExtra("tag_lesson_pointx", mPointX);
			intent.putExtra(TAG_QUIZ_ORDER, quizOrder);
			intent.putExtra(TAG_QUIZ_NUMBER, mQuizNumber);
			startActivity(intent);
			finish();
		}break;
		default:break;
		}
	}

	/**
	 * Splits the choices on "<br />" and strips newlines from each part, so "go<br />\nwent" gives
	 * ["go", "went"]. A null string leaves mArrChoice unchanged.
	 */
	private void getChoiceArrayList(String strChoice) {
		if(strChoice==null) return;
		
		mArrChoice = strChoice.split("<br />");

		for(int i=0;i<mArrChoice.length;i++) {
			mArrChoice[i] = mArrChoice[i].replace("\n" , "");
		}
	}

    private int mCheckedAnswerId = -1;	
	/**
	 * Takes the answer for the current set, shows it through setAnswerText, hands it to the
	 * solver, and returns the solver's verdict.
	 */
	@Override
	public boolean checkAnswer() {
		GQuizItem item = mQuizItemList.get(mQuizNumber);
		String strAnswer = null;
		if(mQuizOrder == 0) {
			strAnswer = item.answer1;
		} else {
			strAnswer = item.answer2;
		}
		
		setAnswerText(strAnswer);

		quizSolver.setAnswers(strAnswer);
		if(quizSolver.checkAnswer()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Closes the quiz screen, which returns to whatever screen lies below it.
	 */
	private void gotoNextLesson() {
		finish();
	}
	
	private void gotoNextQuiz() {
		
	}
	
	/**
	 * The drag is started from llDragger rather than the word view, so llDragger receives the drag
	 * events. Its listener is replaced on each drag so that it carries the view currently being
	 * dragged. The clip data is only a "Word n" label.
	 */
	@SuppressLint("NewApi")
	public void startDragging(View v, int index) {
		ClipData.Item item = new ClipData.Item("Word " + String.valueOf(index));
		String[] MIME_TYPES = { ClipDescription.MIMETYPE_TEXT_PLAIN };
		ClipData dragData = new ClipData("Word " + String.valueOf(index), MIME_TYPES, item);
		
		Lesson1DragShadowBuilder myShadow = new Lesson1DragShadowBuilder(v, this);

		llDragger.startDrag(dragData,  // the data to be dragged
				myShadow,  // the drag shadow builder
				null,      // no need to use local data
				0          // flags (not currently used, set to 0)
				);
		
		Lesson1DragListener myListener = new Lesson1DragListener(myShadow, v);
		
		llDragger.setOnDragListener(myListener);
		 
	}
	
	@SuppressLint("NewApi")
	class Lesson1DragShadowBuilder extends View.DragShadowBuilder {
		private Drawable shadow;

		public Lesson1DragShadowBuilder(View view, Context context) {
			super(view);
			shadow = context.getResources().getDrawable(R.drawable.word_option_bg);
		}

		@Override
		public void onProvideShadowMetrics(Point outShadowSize,
				Point outShadowTouchPoint) {
			int width, height;
			width = getView().getWidth();
			height = getView().getHeight();

			shadow.setBounds(0, 0, width, height);
			outShadowSize.set(width, height);
			// The touch point lies below the shadow, so the shadow floats above the finger. For a
			// view 40 pixels high, the touch point's y is 60, which leaves the shadow's bottom 20
			// pixels above the finger.
			outShadowTouchPoint.set(width / 2, height * 3 / 2);
		}

		@Override
		public void onDrawShadow(Canvas canvas) {
			shadow.draw(canvas);

			int width, height;
			width = getView().getWidth();
			height = getView().getHeight();
			
			String text = "";
			// Only GWordOptionView provides text; any other view gets an empty label.
			if(getView() instanceof GWordOptionView) {
				text = ((GWordOptionView)getView()).getText().toString();
			}
			
			float x = width / 2f;
			float y = height / 2f;
			// z is half the view height, and drawText uses 0.75 × z as the text size; for example,
			// a 40-pixel view gets 15-pixel text.
			float z = height / 2f;

			drawText(canvas, text, x, y, z);
		}

		/**
		 * Subtracting (descent + ascent) / 2 from y, where ascent is negative, moves the baseline
		 * so that the glyphs are vertically centred on y, with a further 1-pixel upward nudge.
		 */
		private void drawText(Canvas canvas, String text, float x, float y, float z) {
			Paint paint = new Paint();
			paint.setColor(Color.WHITE);
			paint.setTextSize(z * 0.75f);
			paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setAntiAlias(true);

			Rect text_bounds = new Rect();
			paint.getTextBounds(text, 0, text.length(), text_bounds);

			Paint fg = new Paint();
			fg.setColor(Color.BLUE);
			
			// draw text to the Canvas center
			canvas.drawText(text, x, y - 1f - (paint.descent() + paint.ascent()) / 2, paint);
		}
	}

	@SuppressLint("NewApi")
	class Lesson1DragListener implements View.OnDragListener {
		Lesson1DragShadowBuilder shadowBuilder;
		View draggingView;
		
		public Lesson1DragListener(Lesson1DragShadowBuilder shadowBuilder, View view) {
			super();
			this.shadowBuilder = shadowBuilder;
			this.draggingView = view;
		}
		
		@SuppressLint("NewApi")
		@Override
		public boolean onDrag(View v, DragEvent event) {
			// Defines a variable to store the action type for the incoming
			// event
			final int action = event.getAction();

			// Handles each of the expected events
			switch (action) {

			case DragEvent.ACTION_DRAG_STARTED:

				Log.d(TAG, "Action is DragEvent.ACTION_DRAG_STARTED");
				break;

			case DragEvent.ACTION_DRAG_ENTERED:

				Log.d(TAG, "Action is DragEvent.ACTION_DRAG_ENTERED");
				break;

			case DragEvent.ACTION_DRAG_EXITED:

				Log.d(TAG, "Action is DragEvent.ACTION_DRAG_EXITED");
				break;

			case DragEvent.ACTION_DROP:

				Log.d(TAG, "ACTION_DROP event");
				// The rectangle rebuilds the shadow's on-screen bounds. Event coordinates are
				// relative to llDragger, so its screen origin is added, then the touch-point
				// offsets (w/2, 3h/2) are removed. For example, x=100, y=300, origin (0,50), w=80
				// and h=40 give (60,290)-(140,330).
				int[] absolutePosition_sv = new int[]{ 0, 0 };

				int dragRectHeight = shadowBuilder.getView().getHeight();
				int dragRectWidth = shadowBuilder.getView().getWidth();
				
				llDragger.getLocationOnScreen(absolutePosition_sv);
				
				// shadow rectangle on screen, placed by the shadow touch point
				Rect dragRect = new Rect(
						(int) event.getX() + absolutePosition_sv[0] - dragRectWidth / 2,
						(int) event.getY() + absolutePosition_sv[1] - dragRectHeight * 3 / 2,
						(int) event.getX() + absolutePosition_sv[0] + dragRectWidth - dragRectWidth / 2,
						(int) event.getY() + absolutePosition_sv[1] + dragRectHeight - dragRectHeight * 3 / 2);

				// On drop the dragged view is passed so that the container can place it against
				// the matching rectangle.
				sclContainer.checkMatches(dragRect, draggingView, true);
				break;

			case DragEvent.ACTION_DRAG_ENDED:

				Log.d(TAG, "Action is DragEvent.ACTION_DRAG_ENDED");
				break;

			case DragEvent.ACTION_DRAG_LOCATION:
				Log.e(TAG, "Action is DragEvent.ACTION_DRAG_LOCATION - " + v.getWidth() + ", " + v.getHeight());
				
				int[] absolutePosition_sv1 = new int[]{ 0, 0 };

				int dragRectHeight1 = shadowBuilder.getView().getHeight();
				int dragRectWidth1 = shadowBuilder.getView().getWidth();
				
				llDragger.getLocationOnScreen(absolutePosition_sv1);
				
				Rect dragRect_location = new Rect(
						(int) event.getX() + absolutePosition_sv1[0] - dragRectWidth1 / 2,
						(int) event.getY() + absolutePosition_sv1[1] - dragRectHeight1 * 3 / 2,
						(int) event.getX() + absolutePosition_sv1[0] + dragRectWidth1 - dragRectWidth1 / 2,
						(int) event.getY() + absolutePosition_sv1[1] + dragRectHeight1 - dragRectHeight1 * 3 / 2);
				// During movement the same rectangle is checked with a null view, so no word is
				// passed in for placement.
				sclContainer.checkMatches(dragRect_location, null, true);
				
				break;

			default:
				
				break;

			}

			return true;
		}
	}
}
