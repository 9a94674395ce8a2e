/*
 * Base activity that applies a user-chosen app language on top of the system language. The choice
 * lives in the default shared preferences under LANGUAGE_KEY. checkLanguage reads it and, when it
 * is set, changes both the JVM default locale and the base context's resource configuration.
 * onCreate applies it and records the language used to build the screen. onStart applies it again
 * and recreates the activity if the forced language differs, so a change made on another screen
 * shows on return. onConfigurationChanged applies the forced locale again so a system
 * configuration change does not replace it.
 */
package com.ralvivex.skesl.apps.vocabulary.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.WindowManager;

import java.util.Locale;

abstract public class VCommonActivity extends AppCompatActivity {

    private static final String LOG_TAG = VCommonActivity.class.getSimpleName();
    /**
     * Null when no language is stored or when applying it failed.
     */
    private Locale mForceLocale = null;
    /**
     * Language in effect once onCreate has applied any forced locale; onStart compares against it.
     */
    private String mAppliedLang = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super .onCreate( savedInstanceState );
        // Set locale
        checkLanguage();
        mAppliedLang = Locale.getDefault().getLanguage();

        // Let the window draw the system bar backgrounds
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        checkLanguage();
        // A screen built in "en" whose stored preference is now "fr" is recreated. When the
        // preference has been cleared, mForceLocale is null and no recreate happens.
        if (mAppliedLang != null && mForceLocale != null
                && !mAppliedLang.equals(mForceLocale.getLanguage())) {
            recreate();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        if (mForceLocale != null) {
            Configuration config = getBaseContext().getResources().getConfiguration();
            Locale.setDefault(mForceLocale);
            config.locale = mForceLocale;
            getBaseContext().getResources().updateConfiguration(config,
                    getBaseContext().getResources().getDisplayMetrics());
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void recreate() {
        // Before Honeycomb there is no recreate, so the activity restarts itself by finishing and
        // relaunching its own intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            super.recreate();
        } else {
            Intent intent = getIntent();
            finish();
            startActivity(intent);
        }
    }

    private void checkLanguage() {
        try {
            // get force language
            SharedPreferences preferences = PreferenceManager
                    .getDefaultSharedPreferences(this);
            // With no stored language the system locale is left alone.
            String language = preferences.getString(LANGUAGE_KEY, null);
            if (language == null) {
                mForceLocale = null;
                return;
            }

            Configuration config = getBaseContext().getResources().getConfiguration();
            Locale locale = Locale.getDefault();
            // Keeps the current default country and replaces only the language: a default of en_US
            // with a stored "fr" gives fr_US.
            mForceLocale = new Locale(language, locale.getCountry());
            Locale.setDefault(mForceLocale);
            config.locale = mForceLocale;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // On API 17 and above, the layout direction also follows the forced locale.
                config.setLayoutDirection(mForceLocale);
            }
            Log.v(LOG_TAG, "Locale set to = " + mForceLocale + " (" + this.getLocalClassName() + ")");
            getBaseContext().getResources().updateConfiguration(config,
                    getBaseContext().getResources().getDisplayMetrics());
        } catch (Throwable t) {
            // Any failure while applying leaves no forced locale, so onStart and
            // onConfigurationChanged skip their locale steps.
            mForceLocale = null;
        }
    }

    /**
     * Returns false without doing anything when the language equals the stored one, and a missing
     * entry counts as "", so passing "" with nothing stored also returns false. Passing "" clears
     * the preference and restores the system locale. Any other value is stored and applied through
     * checkLanguage. The current screen is not recreated here; its next onStart does that when the
     * language differs.
     */
    public boolean changeLanguage(String language) {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(this);
        String old = preferences.getString(LANGUAGE_KEY, "");
        if (language.equals(old)) {
            return false;
        }
        if (language.length() == 0) {
            preferences.edit().remove(LANGUAGE_KEY).apply();
            mForceLocale = null;
            Context context = getBaseContext();
            Configuration config = context.getResources().getConfiguration();
            Locale locale = Resources.getSystem().getConfiguration().locale;
            Locale.setDefault(locale);
            config.locale = locale;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                config.setLayoutDirection(locale);
            }
            context.getResources().updateConfiguration(config,
                    context.getResources().getDisplayMetrics());
        } else {
            preferences.edit().putString(LANGUAGE_KEY, language).apply();
            checkLanguage();
        }
        return true;
    }

    public Locale getForceLocale() {
        return mForceLocale;
    }
    public boolean isRTL() {
        return isRTL( Locale.getDefault() );
    }
    
    /**
     * Decides from the directionality of the first character of the locale's display name, so a
     * name that starts with a Hebrew or Arabic letter counts as right-to-left.
     */
    public boolean isRTL( Locale locale ) {
        boolean rtl = false;
        // Check the direction of the first character of the display name.
        byte dir = Character.getDirectionality( locale.getDisplayName().charAt( 0 ) );
        if( dir == Character.DIRECTIONALITY_RIGHT_TO_LEFT ||
                dir == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC ) {  
          rtl = true;
        }
        return rtl;
    }
    /**
     * Preference key holding the forced language code; when it is absent, the system language is
     * used.
     */
    private final static String LANGUAGE_KEY = "force_language";
}
