/*
 * Shows a fixed menu of four speaking articles and opens the tapped one in SWebViewActivity. Each
 * tap is resolved by view id to a localized title and an HTML file name, reported to Analytics,
 * and passed on as intent extras.
 */
package com.ralvivex.skesl.apps.speaking.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ralvivex.skesl.R;
import com.ralvivex.skesl.env.Analytics;

public class SArticleListActivity extends AppCompatActivity implements
        View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On API 21 and above this flag lets the window draw the status and navigation bar
        // backgrounds itself.
        if (Build.VERSION.SDK_INT >= 21) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		}


        setContentView(R.layout.sarticle_list_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar bar = getSupportActionBar();
        bar.setTitle(R.string.main_articles_title);
        bar.setDisplayHomeAsUpEnabled(true);

        // All four article views share this activity as their click listener, so onClick tells
        // them apart by view id.
        findViewById(R.id.article_rules_for_speaking).setOnClickListener(this);
        findViewById(R.id.article_grammar_for_speaking).setOnClickListener(this);
        findViewById(R.id.article_intonation).setOnClickListener(this);
        findViewById(R.id.article_vocabulary).setOnClickListener(this);
        Analytics.sendScreenName(getApplication(), "Article List Screen");
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    public boolean isBillingEnabled() {
    	return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home id is the Up arrow enabled in onCreate, and finishing returns to whichever
            // screen started this one.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        String title = "";
        String fileName = "";

        // Each known id sets both the title and the file name. Any other id returns before the
        // analytics call and the intent, so the empty defaults are never sent.
        switch(v.getId()) {
            case R.id.article_rules_for_speaking:
                title = getString(R.string.article_rules_for_speaking);
                fileName = "SpeakingRules.html";
                break;

            case R.id.article_grammar_for_speaking:
                title = getString(R.string.article_grammar_for_speaking);
                fileName = "GrammarSpeaking.html";
                break;

            case R.id.article_intonation:
                title = getString(R.string.article_intonation);
                fileName = "Intonation.html";
                break;

            case R.id.article_vocabulary:
                title = getString(R.string.article_vocabulary);
                fileName = "EnglishVocabulary.html";
                break;

            default:
                return;
        }

        Analytics.sendEvent(this.getApplication(), "Article", title);

        // The extra keys "asset_file" and "title" are the contract with SWebViewActivity, so
        // renaming them here means renaming them where they are read.
        Intent intent = new Intent(this, SWebViewActivity.class);
        intent.putExtra("asset_file", fileName);
        intent.putExtra("title", title);
        startActivity(intent);
    }
}
