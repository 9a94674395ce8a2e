/*
 * Displays one lesson from the values passed in its intent: the title goes into a text view and
 * the HTML body is wrapped in a styled page and loaded into a WebView. Once the page finishes
 * loading, the quiz button appears. loadData stores the lesson id and bookmark flag in the base
 * class and loads the quiz rows for the lesson's quiz id. The button then opens one of five quiz
 * screens chosen by the first quiz row's type, forwarding the lesson values, and closes this
 * screen.
 */
package com.ralvivex.skesl.apps.grammar.ui;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.ralvivex.skesl.R;
import com.ralvivex.skesl.apps.grammar.env.GDBManager;
import com.ralvivex.skesl.apps.grammar.model.GQuizItem;
import com.ralvivex.skesl.env.Analytics;
import com.ralvivex.skesl.env.DBHelper;

import java.util.List;

public class GLessonActivity extends GLessonBaseActivity {
	/**
	 * Intent extra keys shared by the screens that open a lesson and by the quiz screens this one
	 * opens.
	 */
	public static final String TAG_LESSON_CATEGORY = "tag_lesson_category";
	public static final String TAG_LESSON_TITLE  = "tag_lesson_title";
	public static final String TAG_LESSON_CONTENT  = "tag_lesson_content";
	public static final String TAG_LESSON_QUIZID  = "tag_lesson_quizid";
	public static final String TAG_LESSON_ID = "tag_lesson_id";
	public static final String TAG_LESSON_BOOKMARK = "tag_lesson_bookmark";
	/**
	 * POINTX falls back to 1f when absent.
	 */
	public static final String TAG_LESSON_POINTX = "tag_lesson_pointx";

	private String mStrCategory;
	private String mStrTitle;
	private String mStrContent;
	private int mQuizId;
	/**
	 * Kept separately from the base class's protected field of the same name; both hold the
	 * intent's lesson id once loadData has run.
	 */
	private int mLessonId;
	private int mBookmark;
	private float mPointX;

	private TextView txt_title;
	private WebView txt_content;
	private Button but_gotoquiz;

	/**
	 * Filled by loadData; while it is null or empty the quiz button does nothing.
	 */
	private List<GQuizItem> mQuizItemList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.glesson_layout);
		
		Intent intent = getIntent();
        mStrCategory = intent.getStringExtra(TAG_LESSON_CATEGORY);
        mStrTitle = intent.getStringExtra(TAG_LESSON_TITLE);
        mStrContent = intent.getStringExtra(TAG_LESSON_CONTENT);
        // Missing integer extras read as 0.
        mQuizId = intent.getIntExtra(TAG_LESSON_QUIZID, 0);
        mLessonId = intent.getIntExtra(TAG_LESSON_ID, 0);
        mBookmark = intent.getIntExtra(TAG_LESSON_BOOKMARK, 0);
		mPointX = intent.getFloatExtra(TAG_LESSON_POINTX, 1f);

        // Category, title and content are required; without any one of them the screen is closed.
        if(mStrCategory == null || mStrTitle == null || mStrContent == null) {
            finish();
        }

        // Set Title for ActionBar.
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(mStrCategory);
		}

		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_content = (WebView) findViewById(R.id.txt_content);
		but_gotoquiz = (Button) findViewById(R.id.but_gotoquiz);

		// The lesson content is inserted into the body as is; the style hides the default list
		// markers and draws a colored marker before each item, shifted left so it hangs outside
		// the wrapped text.
		String htmlString = "<html>\n" +
				"<head>\n" +
				"  <style type=\"text/css\">\n" +
				"   ul {\n" +
				"   padding-left: 10px;\n" +
				"   margin:0px;\n" +
				"   list-style-type: none;\n" +
				"   }\n" +
				"    li {\n" +
				"      list-style: none;\n" +
				"      padding-left: 1em;\n" +
				"      text-indent: -.7em;\n" +
				"    }\n" +
				"\n" +
				"    li:before {\n" +
				"      /* For a round bullet */\n" +
				"      content:'\\25cf';\n" +
				"      /* For a square bullet */\n" +
				"      /* content:'\\25A0';*/\n" +
				"      position: relative;\n" +
				"      left: -5px;\n" +
				"      top: -0px;\n" +
				"      color: #e86510;\n" +
				"      font-size: 20px;\n" +
				"    }\n" +
				"  </style>\n" +
				"</head><body>" + mStrContent + "</body>\n" +
				"</html>";

		txt_title.setText(mStrTitle);
		txt_content.loadDataWithBaseURL(null, htmlString, "text/html", "utf-8", null);
		txt_content.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Shows the quiz button only after the lesson page has been loaded.
				but_gotoquiz.setVisibility(View.VISIBLE);
			}
		});
		but_gotoquiz.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gotoQuizActivity();
			}
		});

		// Runs after the views are set up; it records the intent's lesson id and bookmark for the
		// base class's toolbar toggle and loads the quiz rows.
		loadData(mLessonId, mBookmark);

		Analytics.sendScreenName(this.getApplication(), "Lesson Start Screen");
	}

	@Override
	public void loadData(int nLessonId, int bookmark) {
		// The base call stores the id and bookmark and refreshes the menu; the quiz query then
		// uses mQuizId, not the nLessonId parameter.
		super.loadData(nLessonId, bookmark);
		SQLiteDatabase db = DBHelper.getInstance(this).getReadableDatabase();
		mQuizItemList = GDBManager.loadQuiz(db, mQuizId);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
			case android.R.id.home:
				finish();
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Does nothing until a non-empty quiz list has been loaded.
	 */
	private void gotoQuizActivity() {
		if(mQuizItemList == null) {
			return;
		}

		if(mQuizItemList.size() == 0) {
			return;
		}

		// Only the first quiz row decides the screen, e.g. a quiztype1 of 3 opens GQuiz3Activity.
		openQuizActivity(mQuizItemList.get(0).quiztype1);
	}

	/**
	 * Types 1 to 5 each open their own quiz activity with the category, title, quiz id, lesson id
	 * and pointx value; any other type leaves the user on this screen.
	 */
	private void openQuizActivity(int type) {
		switch (type) {
			case 1:
				Intent intent1 = new Intent(this, GQuiz1Activity.class);
				intent1.putExtra(TAG_LESSON_CATEGORY, mStrCategory);
				intent1.putExtra(TAG_LESSON_TITLE, mStrTitle);
				intent1.putExtra(TAG_LESSON_QUIZID, mQuizId);
				intent1.putExtra(TAG_LESSON_ID, mLessonId);
				intent1.putExtra(TAG_LESSON_POINTX, mPointX);
				// Only the type 1 quiz also gets an order and a number, both starting at 0.
				intent1.putExtra("tag_quiz_order", 0);
				intent1.putExtra("tag_quiz_number", 0);
				startActivity(intent1);
				// Finishing here means leaving the quiz does not return to this lesson.
				finish();
				break;

			case 2:
				Intent intent2 = new Intent(this, GQuiz2Activity.class);
				intent2.putExtra(TAG_LESSON_CATEGORY, mStrCategory);
				intent2.putExtra(TAG_LESSON_TITLE, mStrTitle);
				intent2.putExtra(TAG_LESSON_QUIZID, mQuizId);
				intent2.putExtra(TAG_LESSON_ID, mLessonId);
				intent2.putExtra(TAG_LESSON_POINTX, mPointX);
				startActivity(intent2);
				finish();
				break;

			case 3:
				Intent intent3 = new Intent(this, GQuiz3Activity.class);
				intent3.putExtra(TAG_LESSON_CATEGORY, mStrCategory);
				intent3.putExtra(TAG_LESSON_TITLE, mStrTitle);
				intent3.putExtra(TAG_LESSON_QUIZID, mQuizId);
				intent3.putExtra(TAG_LESSON_ID, mLessonId);
				intent3.putExtra(TAG_LESSON_POINTX, mPointX);
				startActivity(intent3);
				finish();
				break;

			case 4:
				Intent intent4 = new Intent(this, GQuiz4Activity.class);
				intent4.putExtra(TAG_LESSON_CATEGORY, mStrCategory);
				intent4.putExtra(TAG_LESSON_TITLE, mStrTitle);
				intent4.putExtra(TAG_LESSON_QUIZID, mQuizId);
				intent4.putExtra(TAG_LESSON_ID, mLessonId);
				intent4.putExtra(TAG_LESSON_POINTX, mPointX);
				startActivity(intent4);
				finish();
				break;

			case 5:
				Intent intent5 = new Intent(this, GQuiz5Activity.class);
				intent5.putExtra(TAG_LESSON_CATEGORY, mStrCategory);
				intent5.putExtra(TAG_LESSON_TITLE, mStrTitle);
				intent5.putExtra(TAG_LESSON_QUIZID, mQuizId);
				intent5.putExtra(TAG_LESSON_ID, mLessonId);
				intent5.putExtra(TAG_LESSON_POINTX, mPointX);
				startActivity(intent5);
				finish();
				break;

			default:
				break;
		}
	}
}
