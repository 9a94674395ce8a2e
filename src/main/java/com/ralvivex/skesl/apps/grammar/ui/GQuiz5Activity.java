/*
 * Runs one fill-in-the-blank quiz step. The quiz items for the intent's quiz id are loaded from
 * the database, and the item at mQuizNumber is picked together with either its first-round or its
 * second-round fields, chosen by mQuizOrder. The quiz text becomes rows of words and blanks, and
 * each answer part is matched to one blank by its view id. After a check, the score is written and
 * buttons appear that hand the same intent extras to whichever quiz activity the next item's type
 * names, or close the screen when both rounds are done.
 */
package com.ralvivex.skesl.apps.grammar.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvivex.skesl.R;
import com.ralvivex.skesl.apps.grammar.env.GDBManager;
import com.ralvivex.skesl.apps.grammar.model.GQuizItem;
import com.ralvivex.skesl.env.Analytics;
import com.ralvivex.skesl.env.DBHelper;

import java.lang.reflect.Field;
import java.util.List;

/**
 * All state arrives through intent extras, so each quiz screen it opens starts fresh from the
 * values passed in openQuizActivity.
 */
public class GQuiz5Activity extends GQuizBaseActivity
{
	/**
	 * Value is 0 for the first round or 1 for the second; it picks
	 * quiztype1/quiz1/answer1/instruction1 versus the fields ending in 2.
	 */
	public final static String TAG_QUIZ_ORDER = "tag_quiz_order";
	/**
	 * Zero-based index into mQuizItemList of the item shown on this screen.
	 */
	public final static String TAG_QUIZ_NUMBER = "tag_quiz_number";

	/**
	 * Blanks get ids 1000, 1001, … in the order they appear, so blank i pairs with answer part
	 * mArrChoice[i] in canCheck, checkAnswer and onSaveInstanceState.
	 */
	private final int EDIT_BASE_ID = 1000;
	private Context context;
	private ImageView img_state;
	private TextView txt_state;

	private TextView txt_instruction, txt_quiz, txt_title, txt_currentQuiz;
	private Button but_checkanswer, but_nextquiz, but_completeanswer, but_completequiz;
	private LinearLayout lin_sentence;
	/**
	 * Answer parts split on commas, with newlines removed; its length sets how many blank ids are
	 * looked up.
	 */
	private String[] mArrChoice;
	/**
	 * Quiz text split into word tokens; a "<br/>" token marks a forced line break.
	 */
	private String[] mArrQuizInfo;
	private String mStrCategory;
	private String mStrTitle;
	private int mQuizId = 0;
	private int mCheckedAnswerId = -1;
	private int mLessonId, mQuizOrder, mQuizNumber;
	/**
	 * Score multiplier from the intent, 1.0 when absent; a correct answer earns mPointX *
	 * mTotalPoint.
	 */
	private float mPointX = 0.0f;
	/**
	 * Set in checkAnswer to the number of comma-separated answer parts.
	 */
	private float mTotalPoint = 0.0f;
	/**
	 * Text restored from saved state and written into every blank when the sentence is rebuilt.
	 */
	private String mCacheText;
	private String strInstruction, strAnswer, strQuizInfo;

	private List<GQuizItem> mQuizItemList;

	/**
	 * Uses reflection to read TextView's mCursorDrawableRes and mEditor fields, loads that cursor
	 * drawable twice, tints both copies with SRC_IN and stores the pair in the editor's
	 * mCursorDrawable. If any field lookup or access throws, the error is swallowed and the cursor
	 * keeps its default look.
	 */
	public static void setCursorDrawableColor(EditText editText, int color) {
		try
		{
			Field fCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
			fCursorDrawableRes.setAccessible(true);
			int mCursorDrawableRes = fCursorDrawableRes.getInt(editText);
			Field fEditor = TextView.class.getDeclaredField("mEditor");
			fEditor.setAccessible(true);
			Object editor = fEditor.get(editText);
			Field fCursorDrawable = editor.getClass().getDeclaredField("mCursorDrawable");
			fCursorDrawable.setAccessible(true);
			Drawable[] drawables = new Drawable[2];
			drawables[0] = editText.getContext().getResources().getDrawable(mCursorDrawableRes);
			drawables[1] = editText.getContext().getResources().getDrawable(mCursorDrawableRes);
			drawables[0].setColorFilter(color, PorterDuff.Mode.SRC_IN);
			drawables[1].setColorFilter(color, PorterDuff.Mode.SRC_IN);
			fCursorDrawable.set(editor, drawables);
		}catch (Throwable ignored){
		}
	}
	/** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
		setContentView(R.layout.gquiz5_layout);

		context = getApplicationContext();
		
		Intent intent = getIntent();
		mStrCategory = intent.getStringExtra("tag_lesson_category");
		mStrTitle = intent.getStringExtra("tag_lesson_title");
		mQuizId = intent.getIntExtra("tag_lesson_quizid", 0);
		mLessonId = intent.getIntExtra("tag_lesson_id", 0);
		// Defaults to 1.0, so a missing extra awards unscaled points.
		mPointX = getIntent().getFloatExtra("tag_lesson_pointx", 1.0f);
		mQuizOrder = getIntent().getIntExtra(TAG_QUIZ_ORDER, 0);
		mQuizNumber = getIntent().getIntExtra(TAG_QUIZ_NUMBER, 0);
		// finish() only asks for the activity to close; the rest of onCreate still runs after it.
		if(mStrCategory == null || mStrTitle == null)
		{
			finish();
		}
		// Restores the blank text saved by onSaveInstanceState across a rotation or recreation.
		if (savedInstanceState != null) {
			mCacheText = savedInstanceState.getString("editing_text");
		} else {
			mCacheText = "";
		}
		ActionBar actionBar = getSupportActionBar();
		
		if(actionBar != null)
		{
			Resources res = getResources();
			Bitmap bg = BitmapFactory.decodeResource(res, R.mipmap.back_title);
			actionBar.setBackgroundDrawable(new BitmapDrawable(res, bg));
		
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setTitle(mStrCategory);
		}
		

		
		img_state = (ImageView) findViewById(R.id.img_state);
		txt_state = (TextView) findViewById(R.id.txt_state);
		lin_sentence = (LinearLayout)findViewById(R.id.lin_sentence);
		txt_title = (TextView)findViewById(R.id.txt_title);		
		txt_instruction = (TextView)findViewById(R.id.txt_instruction);		
		txt_quiz = (TextView)findViewById(R.id.txt_quiz);
		
		txt_title.setText(mStrTitle);

		//For Check Answer.
		but_checkanswer = (Button)findViewById(R.id.but_checkanswer);
		// Acts only once every blank holds text. A correct answer scores mPointX * mTotalPoint, so
		// answer "is,are" with pointx 1.0 records 2.0; a wrong answer records 0 and reveals the
		// answer button.
		but_checkanswer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(canCheck()) {					
					float checkPoint = 0.0f;					
					if(checkAnswer()) {
						img_state.setImageDrawable(getResources().getDrawable(R.mipmap.correct));
						txt_state.setText("CORRECT");
						txt_state.setTextColor(Color.rgb(26, 159, 49));
						img_state.setVisibility(View.VISIBLE);
						txt_state.setVisibility(View.VISIBLE);
						checkPoint = mPointX * mTotalPoint;
						playCorrectEffectSound();
					} else {
						img_state.setImageDrawable(getResources().getDrawable(R.mipmap.incorrect));
						txt_state.setText("INCORRECT");
						txt_state.setTextColor(Color.rgb(196, 62, 40));
						img_state.setVisibility(View.VISIBLE);
						txt_state.setVisibility(View.VISIBLE);
						playInCorrectEffectSound();
						showAnswerButton();
					}
					// The score is written whether the answer is right or wrong, keyed by round,
					// quiz id and the one-based item number.
					GDBManager.updateQuizScore(DBHelper.getInstance(GQuiz5Activity.this).getWritableDatabase(), mQuizOrder, mQuizId, mQuizNumber + 1, checkPoint);

					but_checkanswer.setEnabled(false);

					// True only in round 1 once no later item has a second-round type, so the
					// medal appears after the final question of the lesson.
					if (isLastQuiz()) {
						showMedalforLesson(mLessonId);
					}
					but_nextquiz.setEnabled(true);
					// True only in round 0 at its last item, which ends the first round; the next
					// button is relabelled to start the second round.
					if (isLastQuiz1()){
						playEffectSound();
						showQuiz1Complete(mLessonId);
						but_nextquiz.setText(getString(R.string.start_quiz2));
					}
					but_checkanswer.setVisibility(View.INVISIBLE);
					// Exactly one navigation button is made visible: complete-answer at the
					// lesson's end, complete-quiz at the end of round 0, next-quiz otherwise.
					if (isLastQuiz()){
						but_completequiz.setVisibility(View.GONE);
						but_completeanswer.setVisibility(View.VISIBLE);
						but_nextquiz.setVisibility(View.INVISIBLE);
					} else if (isLastQuiz1()){
						but_completequiz.setVisibility(View.VISIBLE);
						but_completeanswer.setVisibility(View.GONE);
						but_nextquiz.setVisibility(View.INVISIBLE);
					} else{
						but_completequiz.setVisibility(View.GONE);
						but_completeanswer.setVisibility(View.GONE);
						but_nextquiz.setVisibility(View.VISIBLE);
					}

				}
			}
		});
		
		//For Next Quiz.
		but_completeanswer = (Button)findViewById(R.id.but_completeanswer);
		but_completeanswer.setVisibility(View.GONE);

		but_completeanswer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Round 0 moves to the next item if that item has a first-round type. Otherwise it
				// restarts at item 0 in round 1. Example: with 3 items and mQuizNumber 1, the
				// number becomes 2, and if item 2 has quiztype1 0 the number resets to 0 and item
				// 0's quiztype2 opens with order 1.
				if (mQuizOrder == 0) {
					if(mQuizItemList.size() > mQuizNumber + 1) {
						mQuizNumber ++;
						GQuizItem quizItem = mQuizItemList.get(mQuizNumber);
						if (quizItem.quiztype1 != 0)
							openQuizActivity(quizItem.quiztype1, 0);
						else {
							mQuizNumber = 0;
							int nType = mQuizItemList.get(mQuizNumber).quiztype2;
							openQuizActivity(nType, 1);
						}
					} else {
						mQuizNumber = 0;
						int nType = mQuizItemList.get(mQuizNumber).quiztype2;
						openQuizActivity(nType, 1);
					}
				} else {
					// Round 1 keeps advancing while the next item has a second-round type; past
					// the last such item the screen simply closes.
					if(mQuizItemList.size() > mQuizNumber + 1) {
						mQuizNumber ++;
						GQuizItem quizItem = mQuizItemList.get(mQuizNumber);
						if (quizItem.quiztype2 != 0)
							openQuizActivity(quizItem.quiztype2, 1);
						else
							gotoNextLesson();
					} else {
						gotoNextLesson();
					}
				}
			}
		});

		//For Next Quiz.
		but_completequiz = (Button)findViewById(R.id.but_completequiz);
		but_completequiz.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same navigation as the complete-answer button, so either end-of-round button
				// continues the sequence identically.
				if (mQuizOrder == 0) {
					if(mQuizItemList.size() > mQuizNumber + 1) {
						mQuizNumber ++;
						GQuizItem quizItem = mQuizItemList.get(mQuizNumber);
						if (quizItem.quiztype1 != 0)
							openQuizActivity(quizItem.quiztype1, 0);
						else {
							mQuizNumber = 0;
							int nType = mQuizItemList.get(mQuizNumber).quiztype2;
							openQuizActivity(nType, 1);
						}
					} else {
						mQuizNumber = 0;
						int nType = mQuizItemList.get(mQuizNumber).quiztype2;
						openQuizActivity(nType, 1);
					}
				} else {
					if(mQuizItemList.size() > mQuizNumber + 1) {
						mQuizNumber ++;
						GQuizItem quizItem = mQuizItemList.get(mQuizNumber);
						if (quizItem.quiztype2 != 0)
							openQuizActivity(quizItem.quiztype2, 1);
						else
							gotoNextLesson();
					} else {
						gotoNextLesson();
					}
				}
			}
		});
		
		//For Next Step.
		but_nextquiz = (Button)findViewById(R.id.but_nextquiz);
		but_nextquiz.setVisibility(View.INVISIBLE);

		but_nextquiz.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Same navigation again, used between items that are not at the end of a round.
				if (mQuizOrder == 0) {
					if(mQuizItemList.size() > mQuizNumber + 1) {
						mQuizNumber ++;
						GQuizItem quizItem = mQuizItemList.get(mQuizNumber);
						if (quizItem.quiztype1 != 0)
							openQuizActivity(quizItem.quiztype1, 0);
						else {
							mQuizNumber = 0;
							int nType = mQuizItemList.get(mQuizNumber).quiztype2;
							openQuizActivity(nType, 1);
						}
					} else {
						mQuizNumber = 0;
						int nType = mQuizItemList.get(mQuizNumber).quiztype2;
						openQuizActivity(nType, 1);
					}
				} else {
					if(mQuizItemList.size() > mQuizNumber + 1) {
						mQuizNumber ++;
						GQuizItem quizItem = mQuizItemList.get(mQuizNumber);
						if (quizItem.quiztype2 != 0)
							openQuizActivity(quizItem.quiztype2, 1);
						else
							gotoNextLesson();
					} else {
						gotoNextLesson();
					}
				}
			}
		});

		// Must run before getQuizCount and the isLastQuiz checks below, which read mQuizItemList.
		loadData();

		txt_currentQuiz = (TextView)findViewById(R.id.txt_currentQuiz);
		// Shows the one-based position over the count of items with a type for this round; item 0
		// of a 4-item list with three nonzero quiztype1 values shows "1/3".
		txt_currentQuiz.setText((mQuizNumber + 1)  + "/" + getQuizCount());

		// Hides the end-of-round buttons until an answer is checked; INVISIBLE keeps the space of
		// the button that will appear later.
		if(isLastQuiz() ) {
			but_completeanswer.setVisibility(View.INVISIBLE);
			but_completequiz.setVisibility(View.GONE);
		} else if(isLastQuiz1()){
			but_completeanswer.setVisibility(View.GONE);
			but_completequiz.setVisibility(View.INVISIBLE);
		}else{
			but_completeanswer.setVisibility(View.GONE);
			but_completequiz.setVisibility(View.GONE);
		}
		Analytics.sendScreenName(getApplication(), "Quiz 5 Screen :" + mStrTitle);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		String strText = "";
		// Each pass overwrites strText, so the stored value is the last blank's trimmed,
		// lowercased text. The method returns without saving if a blank id is not found, for
		// example before the posted layout has run.
		for (int i = 0; i < mArrChoice.length; i++) {
			EditText editText = (EditText) findViewById(EDIT_BASE_ID + i);
			if (editText == null) return;
			strText = editText.getText().toString().trim().toLowerCase();
		}
		outState.putString("editing_text", strText);

	}

	/**
	 * Counts items whose type for the current round is nonzero; any other order value yields 0.
	 */
	private int getQuizCount() {
		int nCount = 0;
		if (mQuizOrder == 0) {
			for (int i = 0; i < mQuizItemList.size(); i++)
				if (mQuizItemList.get(i).quiztype1 != 0)
					nCount ++;
		} else if (mQuizOrder == 1) {
			for (int i = 0; i < mQuizItemList.size(); i++)
				if (mQuizItemList.get(i).quiztype2 != 0)
					nCount ++;
		}

		return nCount;
	}

	/**
	 * In round 1, true when there is no next item or the next item's quiztype2 is 0. For a list of
	 * size 2 at mQuizNumber 1, index 2 is out of range, so it returns true; in round 0 it always
	 * returns false.
	 */
	private boolean isLastQuiz() {
		if (mQuizOrder == 1) {
			int nQuizIndex = mQuizNumber + 1;
			if (mQuizItemList.size() > nQuizIndex) {
				if (mQuizItemList.get(nQuizIndex).quiztype2 != 0)
					return false;
				else
					return true;
			} else
				return true;
		} else
			return false;
	}

	/**
	 * Mirror of isLastQuiz for round 0, testing the next item's quiztype1 instead.
	 */
	private boolean isLastQuiz1() {
		if (mQuizOrder == 0) {
			int nQuizIndex = mQuizNumber + 1;
			if (mQuizItemList.size() > nQuizIndex) {
				if (mQuizItemList.get(nQuizIndex).quiztype1 != 0)
					return false;
				else
					return true;
			} else
				return true;
		} else
			return false;
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		  switch (item.getItemId()) {
	        // The action-bar up arrow just closes this screen.
	        case android.R.id.home:
	        	finish();
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}

	private void loadData() {
		// On a null or empty list it returns early, leaving the instruction, quiz and answer
		// fields unset.
		mQuizItemList = GDBManager.loadQuiz(DBHelper.getInstance(this).getReadableDatabase(), mQuizId);
		if(mQuizItemList == null)
		{
			return;
		}
		int nCount = mQuizItemList.size();

		if(nCount == 0)
		{
			return;
		}
		
		// The instruction always comes from item 0, while the quiz text and answer come from the
		// current item.
		GQuizItem quizItem = mQuizItemList.get(0);
		GQuizItem quizItem1 = mQuizItemList.get(mQuizNumber);
		if (mQuizOrder == 0) {
			strInstruction = quizItem.instruction1;
			strQuizInfo = quizItem1.quiz1;
			strAnswer = quizItem1.answer1;
		} else {
			strInstruction = quizItem.instruction2;
			strQuizInfo = quizItem1.quiz2;
			strAnswer = quizItem1.answer2;
		}

		// Choices must be parsed before the quiz text, because the posted layout and later checks
		// index blanks against mArrChoice.
		getChoiceArrayList(strAnswer);
		getQuizArrayList(strQuizInfo);
		
		txt_instruction.setText(Html.fromHtml(strInstruction));

		// The plain quiz view is hidden because the sentence is rendered word by word inside
		// lin_sentence.
		txt_quiz.setVisibility(View.GONE);

	}

	/**
	 * Maps quiz types 1 to 5 to their activities, passes the same lesson extras with the new round
	 * and item number, and finishes this screen so Back does not return to it; any other type does
	 * nothing.
	 */
	private void openQuizActivity(int nType, int nQuizOrder) {
		Intent intent;
		switch (nType) {
		case 1:
			intent = new Intent(GQuiz5Activity.this, GQuiz1Activity.class);
			intent.putExtra("tag_lesson_category", mStrCategory);
			intent.putExtra("tag_lesson_title", mStrTitle);
			intent.putExtra("tag_lesson_quizid", mQuizId);
			intent.putExtra("tag_lesson_id", mLessonId);
			intent.putExtra("tag_lesson_pointx", mPointX);
			intent.putExtra(TAG_QUIZ_ORDER, nQuizOrder);
			intent.putExtra(TAG_QUIZ_NUMBER, mQuizNumber);
			startActivity(intent);
			finish();
			break;
		case 2:
			intent = new Intent(GQuiz5Activity.this, GQuiz2Activity.class);
			intent.putExtra("tag_lesson_category", mStrCategory);
			intent.putExtra("tag_lesson_title", mStrTitle);
			intent.putExtra("tag_lesson_quizid", mQuizId);
			intent.putExtra("tag_lesson_id", mLessonId);
			intent.putExtra("tag_lesson_pointx", mPointX);
			intent.putExtra(TAG_QUIZ_ORDER, nQuizOrder);
			intent.putExtra(TAG_QUIZ_NUMBER, mQuizNumber);
			startActivity(intent);
			finish();
			break;
		case 3:
			intent = new Intent(GQuiz5Activity.this, GQuiz3Activity.class);
			intent.putExtra("tag_lesson_category", mStrCategory);
			intent.putExtra("tag_lesson_title", mStrTitle);
			intent.putExtra("tag_lesson_quizid", mQuizId);
			intent.putExtra("tag_lesson_id", mLessonId);
			intent.putExtra("tag_lesson_pointx", mPointX);
			intent.putExtra(TAG_QUIZ_ORDER, nQuizOrder);
			intent.putExtra(TAG_QUIZ_NUMBER, mQuizNumber);
			startActivity(intent);
			finish();
			break;
		case 4:
			intent = new Intent(GQuiz5Activity.this, GQuiz4Activity.class);
			intent.putExtra("tag_lesson_category", mStrCategory);
			intent.putExtra("tag_lesson_title", mStrTitle);
			intent.putExtra("tag_lesson_quizid", mQuizId);
			intent.putExtra("tag_lesson_id", mLessonId);
			intent.putExtra("tag_lesson_pointx", mPointX);
			intent.putExtra(TAG_QUIZ_ORDER, nQuizOrder);
			intent.putExtra(TAG_QUIZ_NUMBER, mQuizNumber);
			startActivity(intent);
			finish();
			break;
		case 5:
			// Type 5 relaunches this same activity for the next item.
			intent = new Intent(GQuiz5Activity.this, GQuiz5Activity.class);
			intent.putExtra("tag_lesson_category", mStrCategory);
			intent.putExtra("tag_lesson_title", mStrTitle);
			intent.putExtra("tag_lesson_quizid", mQuizId);
			intent.putExtra("tag_lesson_id", mLessonId);
			intent.putExtra("tag_lesson_pointx", mPointX);
			intent.putExtra(TAG_QUIZ_ORDER, nQuizOrder);
			intent.putExtra(TAG_QUIZ_NUMBER, mQuizNumber);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}
	private void getChoiceArrayList(final String strAnswer) {
		
		if(strAnswer == null)
		{
			return;
		}
		
		// Example: "is,\nare" splits to ["is", "\nare"], and the loop below strips newlines to
		// ["is", "are"]; surrounding spaces are kept here and trimmed in checkAnswer.
		mArrChoice = strAnswer.split(",");
		String maxString = "";
		for(int i = 0;i < mArrChoice.length;i++)
		{
			if(mArrChoice[i].length() > maxString.length())
			{
				maxString = mArrChoice[i];
			}
		}
		for(int i = 0;i < mArrChoice.length;i++) {
			String tempString = mArrChoice[i].replace("\n", "");
			mArrChoice[i] = tempString;
		}

	}
	
	private void getQuizArrayList(String strQuiz) {
		
		if(strQuiz == null)
		{
			return;
		}
		// "<br />" becomes its own spaced token, and runs of three and then two spaces are
		// collapsed before splitting on single spaces. "He ___ here.<br />They ___" yields [He,
		// ___, here., <br/>, They, ___].
		String quiz = strQuiz.replace("\n", "");
		mArrQuizInfo = quiz.replace("<br />", " <br/> ").replace("   ", " ").replace("  ", " ").split(" ");
		// Lay the words out once the container width is known, wrapping to a new row when full
		lin_sentence.post(new Runnable() {
			@Override
			public void run() {
				// Twenty pixels are kept back as slack so a row wraps slightly before the full
				// width.
				int parentWidth = lin_sentence.getMeasuredWidth() - 20;
				int lineWidth = 0;
				LinearLayout l1 = new LinearLayout(context);
				l1.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				l1.setGravity(Gravity.CENTER);
				l1.setOrientation(LinearLayout.HORIZONTAL);
				int editStyleIndex = 0;
				for(int i = 0; i < mArrQuizInfo.length; i++) {
					String tempString = mArrQuizInfo[i];
					// A break token becomes empty, which triggers the new-row branch below.
					if (tempString.equals("<br/>"))
						tempString = "";
					EditText et = new EditText(context);
					TextView tv = new TextView(context);
					et.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._16sp));
					tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._16sp));
					// Any token containing an underscore becomes an editable blank; the
					// underscores are shown as its hint and its id follows editStyleIndex.
					if (tempString.contains("_")) {
						et.setId(editStyleIndex + EDIT_BASE_ID);
						et.setHint(tempString);
						et.setSingleLine();
						et.setBackgroundDrawable(null);
						et.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
						et.setHintTextColor(getResources().getColor(R.color.dark_text_color));
						et.setTextColor(getResources().getColor(R.color.dark_text_color));
						et.setText(mCacheText);
						editStyleIndex++;

						// Measuring with unspecified size gives the natural width before the view
						// is attached, which is added to the running row width.
						et.measure(0, 0);
						et.setImeOptions(EditorInfo.IME_ACTION_DONE);
						setCursorDrawableColor(et, getResources().getColor(R.color.dark_text_color));
						lineWidth += et.getMeasuredWidth();
					} else {
						tv.setTextColor(Color.parseColor("#ff3d3e40"));
						tv.setText(tempString.toString());

						tv.measure(0, 0);
						lineWidth += tv.getMeasuredWidth();
					}
					// A one-space spacer follows every token except the last, and its width counts
					// toward the row.
					TextView tvSpace = new TextView(context);
					tvSpace.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._16sp));
					if(i != mArrQuizInfo.length - 1) {
						tvSpace.setText(" ");
						tvSpace.setTextColor(Color.parseColor("#ff3d3e40"));
						tvSpace.measure(0, 0);
						lineWidth += tvSpace.getMeasuredWidth();
					}

					if (tempString.contains("_"))
						et.setTag(tempString);
					else
						tv.setTag(tempString);

					// An empty token closes the current row and starts a new one holding the empty
					// view, with lineWidth reset to that view's width.
					if(tempString.isEmpty()) {
						lin_sentence.addView(l1);
						l1 = new LinearLayout(context);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						params.setMargins(0, 0, 0, 0);
						l1.setLayoutParams(params);
						l1.setOrientation(LinearLayout.HORIZONTAL);
						l1.setGravity(Gravity.CENTER);
						if(tempString.contains("_")) {
							l1.addView(et);
							lineWidth = et.getMeasuredWidth();
						} else {
							l1.addView(tv);
							lineWidth = tv.getMeasuredWidth();
						}
					} else if(lineWidth < parentWidth && !tempString.isEmpty()) {
						if (tempString.contains("_"))
							l1.addView(et);
						else
							l1.addView(tv);
						if(i != mArrQuizInfo.length - 1)
							l1.addView(tvSpace);
					} else {
						lin_sentence.addView(l1);
						l1 = new LinearLayout(context);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						params.setMargins(0, 0, 0, 0);
						l1.setLayoutParams(params);
						l1.setOrientation(LinearLayout.HORIZONTAL);
						l1.setGravity(Gravity.CENTER);
						if (tempString.contains("_")) {
							l1.addView(et);
							lineWidth = et.getMeasuredWidth();
						} else {
							l1.addView(tv);
							lineWidth = tv.getMeasuredWidth();
						}
						if(i != mArrQuizInfo.length - 1) {
							l1.addView(tvSpace);
							lineWidth += tvSpace.getMeasuredWidth();
						}
					}
				}
				// Adds the last row, which no later token closed.
				lin_sentence.addView(l1);
			}
		});
	}
	
	/**
	 * Returns false at the first blank whose text is empty, or true when all are filled.
	 */
	public boolean canCheck() {
		boolean cFlag = true;
		for(int i = 0; i < mArrChoice.length; i++) {
			EditText editText = (EditText) findViewById(EDIT_BASE_ID + i);
			if(editText.getText().toString().toLowerCase().isEmpty()) {
				cFlag = false;
				break;
			} else {
				cFlag = true;
			}
		}
		return cFlag;
	}
	
	@Override
	@SuppressWarnings("deprecation")
	public boolean checkAnswer() {
		boolean chFlag = true;
		// Reads the same answer field loadData used, so the parts counted here match mArrChoice.
		GQuizItem quizItem = mQuizItemList.get(mQuizNumber);
		String strAnswer;
		if (mQuizOrder == 0)
			strAnswer = quizItem.answer1;
		else
			strAnswer = quizItem.answer2;

		// Passes the full answer text to the inherited setAnswerText before grading.
		setAnswerText(strAnswer);


		String[] strArrAnswer = strAnswer.split(",");

		if (strArrAnswer != null)
			mTotalPoint = strArrAnswer.length;

		for(int i = 0; i < mArrChoice.length; i++) {
			EditText editText = (EditText) findViewById(EDIT_BASE_ID + i);
			// Returns false at once if a blank id has no view, for example if the layout has not
			// been built yet.
			if (editText == null) return false;
			String tempChoiceString = editText.getText().toString().trim();
			String tempAnswerString = mArrChoice[i].trim();
			tempChoiceString = tempChoiceString.toLowerCase();
			tempAnswerString = tempAnswerString.toLowerCase();
			// Every blank is locked after it is compared, so the answer cannot be edited after
			// checking.
			editText.setEnabled(false);

			// A blank matches if it equals answer part i after trimming and lowercasing, or if
			// adding a trailing period makes it equal; "go" matches "Go.". Every blank must match.
			if (!tempChoiceString.equals(tempAnswerString) && !tempChoiceString.concat(".").equals(tempAnswerString)) {
				chFlag = false;
			}
		}
		
		return chFlag;
	}

	/**
	 * Leaving the last quiz screen just closes the activity and returns to whatever started it.
	 */
	private void gotoNextLesson() {
		finish();
	}
	
	private void gotoNextQuiz() {

	}

}
