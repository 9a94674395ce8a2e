/*
 * Home screen of the speaking section, listing package groups from the database and a fixed set of
 * shortcut buttons. onCreate starts an expansion file check and keeps its manager only while the
 * check is pending, and onStart and onStop forward to it while it is non-null. When the check's
 * callback runs, it drops the manager, loads the package groups, builds the layout from them and
 * rebuilds the options menu. Each package group row opens SListActivity with that group's id and
 * name; the shortcut rows open the recommended apps, favorites, search, articles and offline
 * screens.
 */
package com.ralvivex.skesl.apps.speaking.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvivex.skesl.R;
import com.ralvivex.skesl.apps.speaking.expansion.ExpansionManager;
import com.ralvivex.skesl.apps.speaking.model.SPackageGroup;
import com.ralvivex.skesl.env.Analytics;
import com.ralvivex.skesl.env.DBHelper;
import com.ralvivex.skesl.main.MainActivity;

import java.util.List;

public class SMainActivity extends AppCompatActivity {

    private static final String LOG_TAG = SMainActivity.class.getSimpleName();

    /**
     * Non-null only until the expansion check's callback runs; the lifecycle methods test it for
     * null before forwarding.
     */
    private ExpansionManager mExpansionManager;
    /**
     * Filled by prepareResource, which must run before buildLayout iterates it.
     */
    private List<SPackageGroup> mCategiries;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        // The layout is built only once the expansion file check has completed
        mExpansionManager = ExpansionManager.checkExpansionFile(this, new Runnable() {
            @Override
            public void run() {
                // Clearing it stops onStart and onStop from forwarding to the finished check.
                mExpansionManager = null;
                prepareResource();
                buildLayout();
                // Asks for the options menu to be rebuilt now that the layout and toolbar have
                // been set.
                invalidateOptionsMenu();
            }
        });
        Analytics.sendScreenName(getApplication(), "Main Screen");
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returning true lets the menu be shown without changing its items.
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mExpansionManager != null) {
            mExpansionManager.onActivityStart();
        }
    }

    @Override
    public void onStop() {
        if (mExpansionManager != null) {
            // Forwarded before super.onStop, mirroring onStart, which forwards after
            // super.onStart.
            mExpansionManager.onActivityStop();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.string.btn_share:
                // Builds a plain-text share with a subject and lets the user pick the target app
                // from the system chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=com.example.app");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.content_share));
                startActivity(Intent.createChooser(sendIntent, getString(R.string.title_share)));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public boolean isBillingEnabled() {
        return true;
    }

    private void prepareResource() {
        DBHelper helper = DBHelper.getInstance(this);
        // Only called from the expansion check's callback, after the check has completed.
        mCategiries = SPackageGroup.loadList(helper.getWritableDatabase());
    }

    private void buildLayout() {
        setContentView(R.layout.smain_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        LayoutInflater inflater = getLayoutInflater();
        LinearLayout containerLayout = (LinearLayout) findViewById(R.id.main_list_group_container);

        // Dividers go between group rows, not before the first: three groups produce two 1-pixel
        // dividers.
        boolean firstFlag = true;
        for (final SPackageGroup ge : mCategiries) {
            if (!firstFlag) {
                View divider = new View(this);
                divider.setBackgroundColor(getResources().getColor(R.color.divider));
                containerLayout.addView(divider, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            }

            TextView geView = (TextView) inflater.inflate(R.layout.spackage_group_item, null);
            geView.setText(ge.name);
            // The click listener below uses the captured ge rather than reading this tag back.
            geView.setTag(Integer.valueOf(ge.packageGroupId));
            geView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Analytics.sendEvent(getApplication(), "Package Group", ge.name);
                    Intent intent = new Intent(SMainActivity.this, SListActivity.class);
                    intent.putExtra("package_group_id", ge.packageGroupId);
                    intent.putExtra("package_name", ge.name);
                    startActivity(intent);
                }
            });
            containerLayout.addView(geView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            firstFlag = false;
        }


        LinearLayout moreContainerLayout = (LinearLayout) findViewById(R.id.main_more_buttons_container);
        // The first shortcut passes false so no divider is drawn above it, and uses nav_main for
        // both title and description.
        addMoreButton(inflater, moreContainerLayout, false, R.drawable.recommend, R.string.nav_main, R.string.nav_main, new View.OnClickListener(){
            public void onClick(View v) {
                Analytics.sendEvent(getApplication(), "Recommended Apps Page", "");
                Intent intent = new Intent(SMainActivity.this, MainActivity.class);
                // If MainActivity is already in the task, the activities above it are finished and
                // it is brought forward instead of stacking a new copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        addMoreButton(inflater, moreContainerLayout, true, R.drawable.ic_favorite, R.string.main_favorite_title, R.string.main_favorite_descr, new View.OnClickListener(){
            public void onClick(View v) {
                Analytics.sendEvent(getApplication(), "Favorite Page", "");
                Intent intent = new Intent(SMainActivity.this, SDetailedListActivity.class);
                // Favorites and search both open SDetailedListActivity; list_type 1 selects
                // favorites, 0 selects search.
                intent.putExtra("list_type", 1);
                startActivity(intent);
            }
        });
        addMoreButton(inflater, moreContainerLayout, true, R.drawable.search, R.string.main_lookup_title, R.string.main_lookup_descr, new View.OnClickListener(){
            public void onClick(View v) {
                Analytics.sendEvent(getApplication(), "Search Page", "");
                Intent intent = new Intent(SMainActivity.this, SDetailedListActivity.class);
                intent.putExtra("list_type", 0);
                startActivity(intent);
            }
        });

        addMoreButton(inflater, moreContainerLayout, true, R.drawable.tips, R.string.main_articles_title, R.string.main_articles_descr, new View.OnClickListener(){
            public void onClick(View v) {
                Analytics.sendEvent(getApplication(), "Article List", "");
                Intent intent = new Intent(SMainActivity.this, SArticleListActivity.class);
                startActivity(intent);
            }
        });



        addMoreButton(inflater, moreContainerLayout, true, R.drawable.offline_talkapp, R.string.main_offline_title, R.string.main_offline_description, new View.OnClickListener(){
            public void onClick(View v) {
                Analytics.sendEvent(getApplication(), "Offline Mode", "");
                Intent intent = new Intent(SMainActivity.this, SOfflineModeActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Appends one shortcut row to container, first adding a 1-pixel divider when divider is true;
     * the row is inflated without a parent, so its size comes from the addView parameters.
     */
    private void addMoreButton(LayoutInflater inflater, LinearLayout container, boolean divider, int iconRes, int titleRes, int descrRes, View.OnClickListener onClickListener) {
        if (divider) {
            View divider2 = new View(this);
            divider2.setBackgroundColor(getResources().getColor(R.color.divider));
            container.addView(divider2, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        }

        View button = inflater.inflate(R.layout.smain_more_button, null);
        ImageView iconView = (ImageView) button.findViewById(R.id.more_icon);
        iconView.setImageResource(iconRes);

        TextView titleView = (TextView) button.findViewById(R.id.more_title);
        titleView.setText(titleRes);

        TextView descrView = (TextView) button.findViewById(R.id.more_descr);
        descrView.setText(descrRes);

        button.setOnClickListener(onClickListener);

        container.addView(button, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }


}
