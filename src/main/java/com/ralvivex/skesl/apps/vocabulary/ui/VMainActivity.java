/*
 * Acts as the vocabulary home screen, which shows either a language picker or a menu of sections.
 * The vactivity_main layout holds both panels, and buildLayout makes one of them visible depending
 * on whether getForceLocale returns a locale. In the picker, every row confirms the choice in a
 * dialog and then calls changeLanguage. On success the activity is recreated, so buildLayout runs
 * again; otherwise the menu is shown in place. Each menu tile starts another activity and logs an
 * Analytics event. onStart opens the tutorial once, and only after a locale is set.
 */
package com.ralvivex.skesl.apps.vocabulary.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvivex.skesl.R;
import com.ralvivex.skesl.env.Analytics;
import com.ralvivex.skesl.main.MainActivity;

import java.util.Locale;

public class VMainActivity extends VCommonActivity {
    private static final String LOG_TAG = "VMainActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is chosen only when the activity is created, which is why a successful
        // language change calls recreate rather than redrawing here.
        buildLayout();
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart also runs when the user returns from any of the activities started by the menu,
        // so the tutorial check relies on its stored flag to stay one-time.
        checkShowTutorial();
    }

    private void buildLayout() {
        setContentView(R.layout.vactivity_main);

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.vapp_name);
        }

        // A null locale means no language has been chosen yet, so the picker is shown instead of
        // the menu.
        Locale forcedLocale = getForceLocale();
        if (forcedLocale == null) {
            buildSettingLayout();
        } else {
            showMainLayout();
        }
    }

    private void buildSettingLayout() {
        Analytics.sendScreenName(getApplication(), "Setting Screen");
        // Both panels are in the same content view; each path shows one and hides the other, so
        // changing panels never needs setContentView.
        findViewById(R.id.layout_language_setting).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_main).setVisibility(View.GONE);

        LayoutInflater inflater = getLayoutInflater();
        LanguageListAdapter adapter = new LanguageListAdapter(inflater);
        ListView listView = (ListView)findViewById(R.id.lang_list_view);
        listView.setAdapter(adapter);
    }

    private void showMainLayout() {
        Analytics.sendScreenName(getApplication(), "Main Screen");
        findViewById(R.id.layout_language_setting).setVisibility(View.GONE);
        findViewById(R.id.layout_main).setVisibility(View.VISIBLE);

        View menu = findViewById(R.id.main_menu_lessons);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.sendEvent(getApplication(), "Section List Page", "");
                Intent intent = new Intent(VMainActivity.this, VSectionListActivity.class);
                startActivity(intent);
            }
        });

        menu = findViewById(R.id.main_menu_quiz);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.sendEvent(getApplication(), "VQuiz Page", "");
                Intent intent = new Intent(VMainActivity.this, VQuizLevelListActivity.class);
                startActivity(intent);
            }
        });

        menu = findViewById(R.id.main_menu_report);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.sendEvent(getApplication(), "Report Page", "");
                Intent intent = new Intent(VMainActivity.this, VReportActivity.class);
                startActivity(intent);
            }
        });

        menu = findViewById(R.id.main_menu_info);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.sendEvent(getApplication(), "App Info Page", "");
                Intent intent = new Intent(VMainActivity.this, VAppInfoActivity.class);
                startActivity(intent);
            }
        });

        menu = findViewById(R.id.main_menu_bookmark);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.sendEvent(getApplication(), "Bookmark Page", "");
                Intent intent = new Intent(VMainActivity.this, VBookmarkActivity.class);
                startActivity(intent);
            }
        });


        menu = findViewById(R.id.main_menu_setting);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.sendEvent(getApplication(), "Setting Page", "");
                Intent intent = new Intent(VMainActivity.this, VSettingActivity.class);
                startActivity(intent);
            }
        });


        View skeslMain = findViewById(R.id.main_skesl);
        skeslMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VMainActivity.this, MainActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing MainActivity
                // in the task and brings it to the front, instead of stacking a new copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        // The panel that is visible has just changed, so the options menu is rebuilt to match it.
        invalidateOptionsMenu();
    }


    private class LanguageListAdapter extends BaseAdapter {
        /**
         * The position in this array is the key used by getItem and by the confirm dialog, and
         * index 0 is also used as the reference language for the second half of every label.
         */
        final String[] LANGUAGES = {
                "en", "hi", "bn", "ta", "it", "pt", "es", "fr", "de", "tr", "pl", "ru", "ko", "ja",
                "zh", "in", "th", "vi", "ar", "iw",
        };

        LayoutInflater mInflater;

        String[] mLanguageNames;

        public LanguageListAdapter(LayoutInflater inflater) {
            mInflater = inflater;

            // Only the language part of each Locale comes from the array; the country comes from
            // the device default locale.
            Locale locale = Locale.getDefault();
            Locale localeOfEn = new Locale(LANGUAGES[0], locale.getCountry());

            mLanguageNames = new String[LANGUAGES.length];

            for (int i = 0; i < LANGUAGES.length; i++) {
                String lang = LANGUAGES[i];
                Locale localeObj = new Locale(lang, locale.getCountry());
                // Each label is the language name in that language, then " - ", then its name in
                // English; for "fr" this gives "français - French".
                mLanguageNames[i] = localeObj.getDisplayLanguage(localeObj) + " - " + localeObj.getDisplayLanguage(localeOfEn);
            }
        }

        @Override
        public int getCount() {
            return mLanguageNames.length;
        }

        @Override
        public Object getItem(int position) {
            return LANGUAGES[position];
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so nothing here depends on distinct item ids.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, and each row is cast straight to TextView, so the root of
            // vspinner_item has to be a TextView.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.vspinner_item, null);
            }

            TextView txtView = (TextView)convertView;
            txtView.setText(mLanguageNames[position]);
            // The listener is set again on every bind so that a recycled row captures the position
            // it now shows, not the one it was first inflated for.
            txtView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            // Both buttons share this listener, but only the positive button acts;
                            // the negative one just lets the dialog dismiss.
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                String lang = LANGUAGES[position];
                                boolean res = changeLanguage(lang);
                                if (res) {
                                    // recreate destroys this instance and builds a new one, which
                                    // runs onCreate and buildLayout again with the new language.
                                    recreate();
                                } else {
                                    // When changeLanguage returns false, this instance switches to
                                    // the menu without being recreated.
                                    showMainLayout();
                                }
                            }
                        }
                    };
                    new AlertDialog.Builder(VMainActivity.this, R.style.Theme_AppCompat_Light_Dialog_Alert)
                            .setMessage(mLanguageNames[position])
                            .setPositiveButton(getString(R.string.rate_app_02), listener)
                            .setNegativeButton(getString(R.string.rate_app_03), listener)
                            .show();

                }
            });

            return convertView;
        }
    }

    private void checkShowTutorial() {
        // No tutorial appears while the picker is showing; the first onStart after a language is
        // chosen is the first time it can open.
        Locale forcedLocale = getForceLocale();
        if (forcedLocale == null) {
            return;
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean shown = preferences.getBoolean("tutorial_shown", false);
        if (!shown) {
            // The flag is written before the activity starts, so coming back to onStart does not
            // open the tutorial again; apply writes it asynchronously.
            preferences.edit()
                    .putBoolean("tutorial_shown", true)
                    .apply();

            Analytics.sendEvent(getApplication(), "Tutorial Page", "");
            Intent intent = new Intent(this, VTutorialActivity.class);
            startActivity(intent);
        }
    }
}
