/*
 * Shows the beginner course's home screen: nine level cells, each with a status, icon, title and
 * summed star score, plus toolbar buttons for the menu and bookmarks. onCreate sets the layout,
 * caches the screen size and asks for microphone permission. onResume calls buildLayout, so cells
 * and scores are rebuilt every time the screen comes back to the front. Tapping a cell saves that
 * level as the studying level and opens the lessons list for a result, and onActivityResult then
 * saves the returned level plus one. The studying level is kept in shared preferences under
 * "studying_level" and is read and written through the two public static helpers.
 */
package com.ralvivex.skesl.apps.beginner.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralvivex.skesl.App;
import com.ralvivex.skesl.R;
import com.ralvivex.skesl.apps.beginner.model.BLevelUI;
import com.ralvivex.skesl.apps.beginner.model.BScore;
import com.ralvivex.skesl.apps.beginner.ui.custom.ItemCellLayout;
import com.ralvivex.skesl.env.Analytics;
import com.ralvivex.skesl.util.PermissionManager;
import com.ralvivex.skesl.util.SharedPref;

import java.util.List;
import java.util.Locale;

public class BMainActivity extends BActionbarBaseActivity {

    /**
     * Full class name, used as the log tag and returned by toString.
     */
    private static final String TAG = BMainActivity.class.getName();
    /**
     * Returns the saved studying level, or 1 when nothing has been stored yet.
     */
    public static int getStudyingLevel(Context context) {
        return SharedPref.getInt(context, "studying_level", 1);
    }

    /**
     * Overwrites the saved level; this screen calls it both when a cell is tapped and when the
     * lessons list returns.
     */
    public static void setStudyingLevel(Context context, int levelNum) {
        SharedPref.putInt(context, "studying_level", levelNum);
    }

    private ListView lvLevels;
    /**
     * Level entries from BLevelUI.getLevels, reloaded in every buildLayout call; the cells read
     * indexes 1 through 9, so the list needs at least ten entries.
     */
    private List<BLevelUI> levelUIs;
    private LinearLayout llLevels;

    /**
     * Reset to 0 when a cell is tapped, and set to the returned level plus one in
     * onActivityResult.
     */
    private int level = 0;

    /**
     * Request codes passed to requestPermissions and matched in onRequestPermissionsResult, so
     * each one must stay distinct.
     */
    private static final int MY_PERMISSIONS_REQUEST_RECORD_AUDIO = 1;
    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 3;

    /**
     * Screen size read once per onCreate from App; getOrientation compares these cached values
     * rather than the live configuration.
     */
    protected int screenWidth;
    protected int screenHeight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);

        screenWidth = App.screenWidth(this);
        screenHeight = App.screenHeight(this);

        // Runs once per creation; the user's answer arrives later in onRequestPermissionsResult.
        checkSelfPermissions();
    }

    /**
     * Derives orientation from the cached size: 1080 wide by 1920 high gives portrait, 1920 by
     * 1080 gives landscape, and a square 1200 by 1200 gives undefined.
     */
    protected int getOrientation() {
        if (screenWidth > screenHeight)
            return Configuration.ORIENTATION_LANDSCAPE;
        else if (screenHeight > screenWidth)
            return Configuration.ORIENTATION_PORTRAIT;

        return Configuration.ORIENTATION_UNDEFINED;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding here rather than in onCreate keeps the statuses and star scores current after
        // the user returns from the lessons list.
        buildLayout();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * On Android 6.0 and later, asks for RECORD_AUDIO at runtime unless it is already granted, and
     * records an existing grant as a flag in PermissionManager. Older versions grant permissions
     * at install time, so both the audio and storage flags are set at once. Every path returns
     * true.
     */
    public boolean checkSelfPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.RECORD_AUDIO);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.RECORD_AUDIO)) {

                } else {
                    // The answer is delivered to onRequestPermissionsResult under
                    // MY_PERMISSIONS_REQUEST_RECORD_AUDIO.
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.RECORD_AUDIO},
                            MY_PERMISSIONS_REQUEST_RECORD_AUDIO);

                }

            }
            else {
                Log.d(TAG, "Already allowed - RECORD_AUDIO");
                PermissionManager.getInstance().setFlag(PermissionManager.FLAG_AUDIO_RECORD_ENABLED);

            }

        }
        else {
            Log.d(TAG, "Ignore permission request");
            PermissionManager.getInstance().setFlag(PermissionManager.FLAG_AUDIO_RECORD_ENABLED);
            PermissionManager.getInstance().setFlag(PermissionManager.FLAG_WRITE_EXTERNAL_STORAGE_ENABLED);
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled return leaves the studying level as the cell tap saved it.
        if (resultCode != RESULT_OK)
            return;

        // LESSONS_LIST is the request code every level cell uses to open the lessons list.
        if (requestCode == BLessonsListActivity.LESSONS_LIST) {

            // The lessons list must return a "level" extra holding an int. The saved value is one
            // higher, so a returned 3 saves 4 as the studying level.
            int level = (int)data.getExtras().get("level");
            level = level + 1;
            setStudyingLevel(this, level);
            this.level = level;
        }
    }

    /**
     * Sums the stars of the ten sections that belong to a level; any level outside 1 to 9 scores
     * 0.
     */
    private int getScore(int level) {
        if (level <= 0 || level > 9)
            return 0;

        // Level n covers sections (n-1)*10+1 through n*10, so level 1 gives 1 to 10 and level 3
        // gives 21 to 30.
        int startIndex = (level - 1) * 10 + 1;
        int endIndex = level * 10;

        int score = 0;
        for (int index = startIndex; index <= endIndex; index++) {
            // Section ids are zero-padded to two digits, so index 5 becomes "05"; Locale.US keeps
            // the digits ASCII whatever the device locale.
            String sectionId = String.format(Locale.US, "%02d", index);
            BScore bScore = new BScore(sectionId);
            // Each section's saved score must be loaded before its stars are read.
            bScore.load(this);

            score += bScore.getStars(this);
        }

        return score;
    }

    /**
     * The left button opens the menu and the right button opens the bookmarks, through the click
     * overrides below.
     */
    private void buildToolbar() {
        setActionBarLeftButtonEnabled(true);
        setActionBarRightButtonEnabled(true);

        setActionBarLeftButtonDrawable(R.drawable.ic_hamburger);
        setActionBarRightButtonDrawable(R.drawable.ic_menu_bookmark);
    }

    @Override
    public String toString() {
        return TAG;
    }

    @Override
    public void onActionBarRightButtonClicked(View view) {
        Intent intent = new Intent(this, BBookmarkActivity.class);
        startActivity(intent);
    }

    @Override
    public void onActionBarLeftButtonClicked(View view) {
        Intent intent = new Intent(this, BMenuActivity.class);
        startActivity(intent);

        return;
    }

    /**
     * Loads the levels, installs the toolbar as the action bar with its title hidden, reports the
     * screen view, then binds each of the nine cells to its entry in levelUIs. Every cell follows
     * the same pattern and differs only in view id, list index, icon, title string and analytics
     * label.
     */
    private void buildLayout() {
        buildToolbar();

        levelUIs = BLevelUI.getLevels(this);

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Analytics.sendScreenName(getApplication(), "Main Screen");

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        int lastStudyedLevel = getStudyingLevel(this);

        ImageView iv = (ImageView)findViewById(R.id.iv_main_menu);

        ItemCellLayout item1 = (ItemCellLayout)findViewById(R.id.icll_basic);
        // List index 1 feeds this first cell; the status, the score and the click handler all read
        // that same entry.
        item1.setStatus(levelUIs.get(1));
        item1.setIcon(R.drawable.ic_beginer);
        item1.setTitle(getString(R.string.str_baic));
        // The score uses the entry's own level number, not the list index, so stars appear only
        // when that number is between 1 and 9.
        item1.setScore(getScore(levelUIs.get(1).getLevel()));
        item1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.sendEvent(getApplication(), "Main Page Item Pressed", "Very Basic");

                // The entry is read from the field at click time, so the click uses the list
                // loaded by the latest buildLayout call.
                BLevelUI levelUI = levelUIs.get(1);
                Intent intent = new Intent(BMainActivity.this, BLessonsListActivity.class);
                intent.putExtra("title", levelUI.getTitle());
                intent.putExtra("level", levelUI.getLevel());
                // The tapped level is saved before launching, so the stored value is already
                // correct even if the lessons list returns without RESULT_OK.
                level = 0;
                setStudyingLevel(BMainActivity.this, levelUI.getLevel());

                // LESSONS_LIST must match the code checked in onActivityResult, or the returned
                // level is not saved.
                gotoActivityForResult(intent, BLessonsListActivity.LESSONS_LIST);
            }
        });

        item1 = (ItemCellLayout)findViewById(R.id.icll_easy);
        item1.setStatus(levelUIs.get(2));
        item1.setIcon(R.drawable.ic_easy);
        item1.setTitle(getString(R.string.str_easy));
        item1.setScore(getScore(levelUIs.get(2).getLevel()));
        item1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.sendEvent(getApplication(), "Main Page Item Pressed", "Easy");

                BLevelUI levelUI = levelUIs.get(2);
                Intent intent = new Intent(BMainActivity.this, BLessonsListActivity.class);
                intent.putExtra("title", levelUI.getTitle());
                intent.putExtra("level", levelUI.getLevel());
                level = 0;
                setStudyingLevel(BMainActivity.this, levelUI.getLevel());

                gotoActivityForResult(intent, BLessonsListActivity.LESSONS_LIST);
            }
        });

        item1 = (ItemCellLayout)findViewById(R.id.icll_simply);
        item1.setStatus(levelUIs.get(3));
        item1.setIcon(R.drawable.ic_simply);
        item1.setTitle(getString(R.string.str_simply));
        item1.setScore(getScore(levelUIs.get(3).getLevel()));
        item1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.sendEvent(getApplication(), "Main Page Item Pressed", "Beginner III");

                BLevelUI levelUI = levelUIs.get(3);
                Intent intent = new Intent(BMainActivity.this, BLessonsListActivity.class);
                intent.putExtra("title", levelUI.getTitle());
                intent.putExtra("level", levelUI.getLevel());
                level = 0;
                setStudyingLevel(BMainActivity.this, levelUI.getLevel());

                gotoActivityForResult(intent, BLessonsListActivity.LESSONS_LIST);
            }
        });

        item1 = (ItemCellLayout)findViewById(R.id.icll_medi);
        item1.setStatus(levelUIs.get(4));
        item1.setIcon(R.drawable.ic_medi);
        item1.setTitle(getString(R.string.str_medi));
        item1.setScore(getScore(levelUIs.get(4).getLevel()));
        item1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.sendEvent(getApplication(), "Main Page Item Pressed", "Intermediate I");

                BLevelUI levelUI = levelUIs.get(4);
                Intent intent = new Intent(BMainActivity.this, BLessonsListActivity.class);
                intent.putExtra("title", levelUI.getTitle());
                intent.putExtra("level", levelUI.getLevel());
                level = 0;
                setStudyingLevel(BMainActivity.this, levelUI.getLevel());

                gotoActivityForResult(intent, BLessonsListActivity.LESSONS_LIST);
            }
        });

        item1 = (ItemCellLayout)findViewById(R.id.icll_middle);
        item1.setStatus(levelUIs.get(5));
        item1.setIcon(R.drawable.ic_middle);
        item1.setTitle(getString(R.string.str_middle));
        item1.setScore(getScore(levelUIs.get(5).getLevel()));
        item1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.sendEvent(getApplication(), "Main Page Item Pressed", "Intermediate II");

                BLevelUI levelUI = levelUIs.get(5);
                Intent intent = new Intent(BMainActivity.this, BLessonsListActivity.class);
                intent.putExtra("title", levelUI.getTitle());
                intent.putExtra("level", levelUI.getLevel());
                level = 0;
                setStudyingLevel(BMainActivity.this, levelUI.getLevel());

                gotoActivityForResult(intent, BLessonsListActivity.LESSONS_LIST);
            }
        });

        item1 = (ItemCellLayout)findViewById(R.id.icll_medium);
        item1.setStatus(levelUIs.get(6));
        item1.setIcon(R.drawable.ic_medium);
        item1.setTitle(getString(R.string.str_medium));
        item1.setScore(getScore(levelUIs.get(6).getLevel()));
        item1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.sendEvent(getApplication(), "Main Page Item Pressed", "Advanced");

                BLevelUI levelUI = levelUIs.get(6);
                Intent intent = new Intent(BMainActivity.this, BLessonsListActivity.class);
                intent.putExtra("title", levelUI.getTitle());
                intent.putExtra("level", levelUI.getLevel());
                level = 0;
                setStudyingLevel(BMainActivity.this, levelUI.getLevel());

                gotoActivityForResult(intent, BLessonsListActivity.LESSONS_LIST);
            }
        });

        item1 = (ItemCellLayout)findViewById(R.id.icll_hardly);
        item1.setStatus(levelUIs.get(7));
        item1.setIcon(R.drawable.ic_hardly);
        item1.setTitle(getString(R.string.str_hardly));
        item1.setScore(getScore(levelUIs.get(7).getLevel()));
        item1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.sendEvent(getApplication(), "Main Page Item Pressed", "Advanced");

                BLevelUI levelUI = levelUIs.get(7);
                Intent intent = new Intent(BMainActivity.this, BLessonsListActivity.class);
                intent.putExtra("title", levelUI.getTitle());
                intent.putExtra("level", levelUI.getLevel());
                level = 0;
                setStudyingLevel(BMainActivity.this, levelUI.getLevel());

                gotoActivityForResult(intent, BLessonsListActivity.LESSONS_LIST);
            }
        });

        item1 = (ItemCellLayout)findViewById(R.id.icll_diffi);
        item1.setStatus(levelUIs.get(8));
        item1.setIcon(R.drawable.ic_diffi);
        item1.setTitle(getString(R.string.str_diffi));
        item1.setScore(getScore(levelUIs.get(8).getLevel()));
        item1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.sendEvent(getApplication(), "Main Page Item Pressed", "Advanced");

                BLevelUI levelUI = levelUIs.get(8);
                Intent intent = new Intent(BMainActivity.this, BLessonsListActivity.class);
                intent.putExtra("title", levelUI.getTitle());
                intent.putExtra("level", levelUI.getLevel());
                level = 0;
                setStudyingLevel(BMainActivity.this, levelUI.getLevel());

                gotoActivityForResult(intent, BLessonsListActivity.LESSONS_LIST);
            }
        });

        item1 = (ItemCellLayout)findViewById(R.id.icll_final);
        item1.setStatus(levelUIs.get(9));
        item1.setIcon(R.drawable.ic_final);
        item1.setTitle(getString(R.string.str_final));
        item1.setScore(getScore(levelUIs.get(9).getLevel()));
        item1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.sendEvent(getApplication(), "Main Page Item Pressed", "Advanced");

                BLevelUI levelUI = levelUIs.get(9);
                Intent intent = new Intent(BMainActivity.this, BLessonsListActivity.class);
                intent.putExtra("title", levelUI.getTitle());
                intent.putExtra("level", levelUI.getLevel());
                level = 0;
                setStudyingLevel(BMainActivity.this, levelUI.getLevel());

                gotoActivityForResult(intent, BLessonsListActivity.LESSONS_LIST);
            }
        });
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        // Each case checks only the first grant result, and an empty array means the request was
        // cancelled. Only a grant sets a flag; a denial leaves the flags as they were.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_RECORD_AUDIO: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Log.d(TAG, "PERMISSION GRANTED - RECORD_AUDIO");
                    PermissionManager.getInstance().setFlag(PermissionManager.FLAG_AUDIO_RECORD_ENABLED);

                }
                return;
            }

            // Handles results that come back under the storage request code.
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Log.d(TAG, "PERMISSION GRANTED - WRITE_EXTERNAL_STORAGE");
                    PermissionManager.getInstance().setFlag(PermissionManager.FLAG_WRITE_EXTERNAL_STORAGE_ENABLED);

                }
                return;
            }
        }
    }

}
