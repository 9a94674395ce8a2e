/*
 * Shows the app information screen: a toolbar whose up arrow closes the activity, and a button
 * that opens an intro video picked by the device language. A tap logs an analytics event, then
 * sends a view intent with the video link to whichever app handles it. The screen view is logged
 * once in each onCreate. VCommonActivity applies any forced language first, so Locale.getDefault()
 * here already reflects it.
 */
package com.ralvivex.skesl.apps.vocabulary.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.ralvivex.skesl.R;
import com.ralvivex.skesl.env.Analytics;

import java.util.Locale;

public class VAppInfoActivity extends VCommonActivity {
    private static final String LOG_TAG = VAppInfoActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Must come before setContentView, because the base class applies the forced locale to the
        // resources that the layout and title strings are loaded from.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.vactivity_appinfo);

        // Setup toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setTitle(R.string.main_page_07);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        findViewById(R.id.btn_video1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.sendEvent(VAppInfoActivity.this.getApplication(), "App Info Video1 Page", "");
                // The link is resolved at tap time, so it follows whatever default locale is
                // current then.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getVideo1Url())));
            }
        });

        Analytics.sendScreenName(getApplication(), "App Information Screen");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Matches the language code only; the country is ignored. Hebrew and Indonesian each appear
     * under two codes because older Java reports the legacy "iw" and "in" from getLanguage, and
     * each pair maps to the same link. Any language not listed gets the default link.
     */
    private String getVideo1Url() {
        final String lang = Locale.getDefault().getLanguage();
        if ("fr".equals(lang))
            return "https://youtu.be/WzjIt7x7324";
        else if ("ko".equals(lang))
            return "https://youtu.be/_9YyeCOlmeY";
        else if ("ar".equals(lang))
            return "https://youtu.be/9RLQTEZoMAA";
        else if ("bn".equals(lang))
            return "https://youtu.be/zK4zlZ8Ge54";
        else if ("hi".equals(lang))
            return "https://youtu.be/75_4wMgxkIY";
        else if ("ta".equals(lang))
            return "https://youtu.be/rgSq667LQjg";
        else if ("zh".equals(lang))
            return "https://youtu.be/kLO17Ca1x5s";
        else if ("de".equals(lang))
            return "https://youtu.be/ZqPK-yaE1k0";
        else if ("iw".equals(lang))
            return "https://youtu.be/44uc1fJkylM";
        else if ("he".equals(lang))
            return "https://youtu.be/44uc1fJkylM";
        else if ("in".equals(lang))
            return "https://youtu.be/j4ZAeWYwPIk";
        else if ("id".equals(lang))
            return "https://youtu.be/j4ZAeWYwPIk";
        else if ("it".equals(lang))
            return "https://youtu.be/yqs7VhrLy60";
        else if ("ja".equals(lang))
            return "https://youtu.be/firXSB2aWps";
        else if ("pl".equals(lang))
            return "https://youtu.be/NnvrHoAPrbA";
        else if ("pt".equals(lang))
            return "https://youtu.be/5KjWgTWAefM";
        else if ("ru".equals(lang))
            return "https://youtu.be/OdjXGFc8n4U";
        else if ("es".equals(lang))
            return "https://youtu.be/VyfJ1cyDs34";
        else if ("th".equals(lang))
            return "https://youtu.be/jj8_-sdB1VY";
        else if ("tr".equals(lang))
            return "https://youtu.be/k_2rTC6i8_A";
        else if ("vi".equals(lang))
            return "https://youtu.be/WZHhXRh2rS8";
        else /*default*/
            return "https://youtu.be/nmd74ivVTjg";
    }

    @Override
    public void onStart() {
        // Only delegates. The base class's onStart may recreate this screen if the forced language
        // has changed.
        super.onStart();
    }
}
