/*
 * Full-screen menu that routes to the other screens: the beginner course, offline mode, bookmarks,
 * instructions, a website and the other learning apps. Each public method that takes a View is a
 * click handler. Most of them hand an intent to gotoActivity, which starts the target and finishes
 * the menu so it does not stay on the back stack. OnInstructions picks the video or the splash
 * screen from a download flag in the "BSplash" preferences.
 */
package com.ralvivex.skesl.apps.beginner.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;

import com.ralvivex.skesl.R;
import com.ralvivex.skesl.apps.conversation.CMainActivity;
import com.ralvivex.skesl.apps.grammar.ui.GMainActivity;
import com.ralvivex.skesl.apps.listening.ui.LMainActivity;
import com.ralvivex.skesl.apps.player.ui.PMainActivity;
import com.ralvivex.skesl.apps.speaking.ui.SMainActivity;
import com.ralvivex.skesl.apps.vocabulary.ui.VMainActivity;
import com.ralvivex.skesl.env.Analytics;
import com.ralvivex.skesl.main.MainActivity;

public class BMenuActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.menu_view);
        // The fullscreen flag hides the status bar for this window only.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
    }

    @Override
    protected void onResume() {
        super.onResume();

        buildLayout();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    private void buildLayout() {

    }

    /**
     * Finishing returns the user to whichever screen opened the menu.
     */
    public void OnClose(View view) {
        finish();
        return;
    }

    public void OnEslCourse(View view) {
        gotoActivity(new Intent(this, BMainActivity.class));
        return;
    }

    public void OnOffline(View view) {
        gotoActivity(new Intent(this, BOfflineModeActivity.class));
    }

    public void OnInstructions(View view) {
        // Play the instructions video once downloaded, otherwise go back to the splash screen.
        SharedPreferences preferences = getSharedPreferences("BSplash", Context.MODE_PRIVATE);

        // A "Downloaded" value of 1 means the video can be played; any other value, including the
        // default 0 when the key is absent, sends the user to the splash screen instead.
        if(preferences.getInt("Downloaded", 0) == 1)
        {
            Intent intent = new Intent(this, BVideoActivity.class);
            startActivity(intent);
        }
        else
        {
            SharedPreferences.Editor editor = preferences.edit();
            // Resets "Skipped" to 0 before the splash screen starts, and the intent carries
            // "Launching" set to false.
            editor.putInt("Skipped", 0);
            editor.apply();

            Intent intent = new Intent(this, BSplashActivity.class);
            intent.putExtra("Launching", false);
            startActivity(intent);
        }

        // Finishing in both branches gives the same back-stack behaviour as gotoActivity.
        finish();
    }

    public void OnBookmark(View view) {
        Analytics.sendEvent(getApplication(), "Menu 'BBookmark' Selected", toString());

        gotoActivity(new Intent(this, BBookmarkActivity.class));
    }

    public void OnVisit(View view) {
        Analytics.sendEvent(getApplication(), "Menu 'Visit Website' Selected", toString());

        // Opens the site in whichever app handles the view intent, then closes the menu.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("http://www.sample-site.example"));
        gotoActivity(intent);
    }

    public void OnRemoveAds(View view) {
        gotoActivity(new Intent(this, MainActivity.class));
    }

    public void EngConversation_Clicked(View view) {
        gotoActivity(new Intent(this, CMainActivity.class));
    }

    public void EngSpeaking_Clicked(View view) {
        gotoActivity(new Intent(this, SMainActivity.class));
    }

    public void EngListening_Clicked(View view) {
        gotoActivity(new Intent(this, LMainActivity.class));
    }

    public void EngVocabulary_Clicked(View view) {
        gotoActivity(new Intent(this, VMainActivity.class));
    }

    public void EngGrammar_Clicked(View view) {
        gotoActivity(new Intent(this, GMainActivity.class));
    }

    public void Mp3Player_Clicked(View view) {
        gotoActivity(new Intent(this, PMainActivity.class));
    }

    /**
     * Because the menu finishes after starting the target, pressing back from the target skips the
     * menu.
     */
    protected void gotoActivity(Intent intent) {
        startActivity(intent);
        finish();
    }
}
