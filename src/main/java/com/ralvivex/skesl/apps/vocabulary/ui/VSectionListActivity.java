/*
 * Shows the vocabulary section list and a search box. Eleven section views share one click
 * listener that turns the tapped view's id into a section number from 1 to 11. It then opens
 * VWordListActivity with that number in the "section" extra. The search field's enter or search
 * key and the search button both send the trimmed text to VWordSearchActivity under "keyword".
 * buildLayout wires all of this once from onCreate, and each navigation sends an analytics event
 * before starting the next screen.
 */
package com.ralvivex.skesl.apps.vocabulary.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvivex.skesl.R;
import com.ralvivex.skesl.env.Analytics;

public class VSectionListActivity extends VCommonActivity {

    private static final String LOG_TAG = VSectionListActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs after super.onCreate so the activity is initialised before the content view and
        // toolbar are set up.
        buildLayout();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow enabled in buildLayout arrives as android.R.id.home and just finishes this
        // screen. Any other item goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }


    private void buildLayout() {
        Analytics.sendScreenName(getApplication(), "Section List Screen");
        setContentView(R.layout.vactivity_section_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // getSupportActionBar only returns the toolbar after setSupportActionBar above; the null
        // check skips the title and Up arrow if no action bar is available.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.vocab_lesson_title);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // A single listener serves all eleven section views; showSectionPage tells them apart by
        // view id.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSectionPage(v);
            }
        };

        findViewById(R.id.section_list_section01).setOnClickListener(clickListener);
        findViewById(R.id.section_list_section02).setOnClickListener(clickListener);
        findViewById(R.id.section_list_section03).setOnClickListener(clickListener);
        findViewById(R.id.section_list_section04).setOnClickListener(clickListener);
        findViewById(R.id.section_list_section05).setOnClickListener(clickListener);
        findViewById(R.id.section_list_section06).setOnClickListener(clickListener);
        findViewById(R.id.section_list_section07).setOnClickListener(clickListener);
        findViewById(R.id.section_list_section08).setOnClickListener(clickListener);
        findViewById(R.id.section_list_section09).setOnClickListener(clickListener);
        findViewById(R.id.section_list_section10).setOnClickListener(clickListener);
        findViewById(R.id.section_list_section11).setOnClickListener(clickListener);

        // Moving focus to this view means the search field does not start out focused.
        findViewById(R.id.focus_dummy).requestFocus();

        final EditText editText = (EditText) findViewById(R.id.section_list_search_txt);
        // SRC_IN tints the field's background drawable solid white.
        editText.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts either an Enter key event or the IME search action. Enter arrives as a
                // down and an up event, so only ACTION_DOWN (or a null event from the IME) runs
                // the search. Returning true consumes both events, while any other action returns
                // false and keeps its default handling.
                if((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || (actionId == EditorInfo.IME_ACTION_SEARCH)){
                    if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                        showSearch(editText.getText().toString().trim());
                    }
                    return true;
                }

                return false;
            }
        });
        findViewById(R.id.section_list_search_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearch(editText.getText().toString().trim());
            }
        });
    }

    /**
     * The keyword is sent to analytics and to the search screen as given; an empty field still
     * opens the search screen with "".
     */
    private void showSearch(String keyword){
        Analytics.sendEvent(getApplication(), "Search Page", keyword);
        Intent intent = new Intent(this, VWordSearchActivity.class);
        intent.putExtra("keyword", keyword);
        startActivity(intent);
    }


    private void showSectionPage(View v) {

        // Any id not listed leaves sec at 0, and the early return then opens nothing. Tapping
        // section_list_section07 gives sec 7, which is logged as "7" and passed as the int extra
        // "section".
        int sec = 0;
        switch (v.getId()) {
            case R.id.section_list_section01:
                sec = 1;
                break;
            case R.id.section_list_section02:
                sec = 2;
                break;
            case R.id.section_list_section03:
                sec = 3;
                break;
            case R.id.section_list_section04:
                sec = 4;
                break;
            case R.id.section_list_section05:
                sec = 5;
                break;
            case R.id.section_list_section06:
                sec = 6;
                break;
            case R.id.section_list_section07:
                sec = 7;
                break;
            case R.id.section_list_section08:
                sec = 8;
                break;
            case R.id.section_list_section09:
                sec = 9;
                break;
            case R.id.section_list_section10:
                sec = 10;
                break;
            case R.id.section_list_section11:
                sec = 11;
                break;
            default:
                sec = 0;
                break;
        }

        if (sec == 0) return;

        Analytics.sendEvent(getApplication(), "Section Page", ""+sec);

        Intent intent = new Intent(this, VWordListActivity.class);
        intent.putExtra("section", sec);
        startActivity(intent);
    }

}
