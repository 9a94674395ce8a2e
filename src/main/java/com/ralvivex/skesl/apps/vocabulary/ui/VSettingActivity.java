/*
 * Settings screen for choosing the app language and managing offline audio for eleven books. Each
 * book button checks a per-book flag, "OfflineMode<n>" in the "AudioDownloader" preferences. If
 * the flag is not 1, a confirmation dialog checks network and free space, then queues the book on
 * App and starts the download. Otherwise it clears the flag and deletes the book's audio files in
 * a background task. Download status arrives as VOfflineEventMessage over EventBus only between
 * onStart and onStop; the handler drives the progress panel and, for one message type, marks a
 * book offline.
 */
package com.ralvivex.skesl.apps.vocabulary.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.ralvivex.skesl.App;
import com.ralvivex.skesl.R;
import com.ralvivex.skesl.apps.vocabulary.message.VOfflineEventMessage;
import com.ralvivex.skesl.apps.vocabulary.model.VAudioFileItem;
import com.ralvivex.skesl.env.Analytics;
import com.ralvivex.skesl.util.ConnectionMonitor;
import com.ralvivex.skesl.widget.ProgressIndicator;

import java.io.File;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VSettingActivity extends VCommonActivity {

    private static final String LOG_TAG = "VMainActivity";

    /**
     * Progress panel; while it is VISIBLE, book button clicks are ignored. It is assigned in
     * buildLayout after the click listeners are set, but before any click can run.
     */
    LinearLayout viewDownloadDlg = null;
    ProgressIndicator pi_download_status = null;

    private int nTry = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        buildLayout();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration in onStart paired with unregistration in onStop means events reach this
        // screen only while it is visible. buildLayout separately restores progress from App's
        // counters when the screen is created.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Returns free megabytes on external storage. Casting to long before multiplying keeps blocks
     * times block size from overflowing int. For example, 500000 blocks of 4096 bytes is
     * 2048000000 bytes, and dividing by 1048576 gives 1953.
     */
    public long getSpace(){
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long megAvailable = (long)stat.getAvailableBlocks()*(long)stat.getBlockSize() / 1048576;

        Log.e("megaAvailable",""+megAvailable);

        return megAvailable;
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

    private void buildLayout() {
        setContentView(R.layout.vactivity_setting);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.vocab_lesson_title);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        Analytics.sendScreenName(getApplication(), "Setting Screen");

        Locale locale_curr = Locale.getDefault();
        // Same country, English language; used to print each language name in English next to its
        // native name.
        Locale locale_eng  = new Locale("en", locale_curr.getCountry());

        // Spinner positions match this array's indexes, and the done button reads a code back by
        // the selected position, so labels and codes must stay in the same order.
        final String[] LANGUAGES =  {
                "en", "hi", "bn", "ta", "it", "pt", "es", "fr", "de",
                "tr", "pl", "ru", "ko", "ja", "zh", "in", "th", "vi", "ar", "iw"
        };

        String LANGUAGES_NAME[] = new String[LANGUAGES.length];
        int select = 0;
        // Builds labels such as "français - French". select stays 0, the first entry, unless the
        // default locale equals one built from a code and the current country. For example, a
        // default of fr_CA matches index 7.
        for ( int i = 0; i < LANGUAGES.length; i++) {
            String l = LANGUAGES[i];
            Locale locale = new Locale(l, locale_curr.getCountry());
            LANGUAGES_NAME[i] = locale.getDisplayLanguage(locale) + " - " + locale.getDisplayLanguage(locale_eng);
            if(locale_curr.equals(locale)){
                select = i;
            }
        }

        final Spinner spinner = (Spinner) findViewById(R.id.language_spinner);
        ArrayAdapter adapter = new ArrayAdapter(this, R.layout.vspinner_item, LANGUAGES_NAME);
        adapter.setDropDownViewResource(R.layout.vspinner_item);
        spinner.setAdapter(adapter);

        spinner.setSelection(select);

        findViewById(R.id.btn_setting_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeLanguage(LANGUAGES[spinner.getSelectedItemPosition()]);
                finish();
            }
        });
        // Button for book i sits at topView[i-1]; setContentOffline keeps the same order for its
        // lookup.
        int[] topView = new int[]{
                R.id.btnBook1, R.id.btnBook2, R.id.btnBook3, R.id.btnBook4, R.id.btnBook5, R.id.btnBook6, R.id.btnBook7,
                R.id.btnBook8,R.id.btnBook9, R.id.btnBook10, R.id.btnBook11
        };

        // Each button's tag holds its book number as text ("1" to "11"), and the listener parses
        // it back to know which book was tapped. An unset flag downloads, a set flag deletes.
        for (Integer i=1; i <= 11; i++) {

            findViewById(topView[i-1]).setTag(i.toString());
            findViewById(topView[i-1]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ( viewDownloadDlg.getVisibility() == View.INVISIBLE )
                    {
                        Integer index = Integer.parseInt(v.getTag().toString());
                        if(getOfflineModeStatus(index)==false) {
                            downloadAudioFiles(index);
                        } else {
                            deleteAudioFiles(index);
                        }
                    }
                }
            });

            // Paints each book's icon from its stored flag when the screen is built.
            setContentOffline(i, getOfflineModeStatus(i));
        }

        viewDownloadDlg = (LinearLayout) findViewById(R.id.download_windows);
        pi_download_status = (ProgressIndicator) findViewById(R.id.pi_download_status);

        App app = (App)getApplication();

        // Needs viewDownloadDlg assigned just above. The panel starts hidden and is shown again
        // below only if App holds a download task.
        this.hideProgressBar();

        if ( app != null ) {
            if (app.vtaskDownload != null) {
                // Without network, the check_internet notice replaces the panel. With network, the
                // fraction is current over total: 30 of 120 gives 0.25. A zero total gives 0
                // instead of a NaN fraction.
                if ( !ConnectionMonitor.isNetworkAvailable(this) ) {
                    Log.e("Settings", "No internet connection");
                    findViewById(R.id.check_internet).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.check_internet).setVisibility(View.GONE);
                    viewDownloadDlg.setVisibility(View.VISIBLE);
                    if (app.nvTotalCount > 0) {
                        this.setProgress(((float) ((float) app.nvCurrentDownloadCount / (float) app.nvTotalCount)));
                    } else {
                        this.setProgress(0f);
                    }
                }
            }
        }

        findViewById(R.id.btnQuestion).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Help dialog joining four string resources with blank lines between them; it can
                // only be closed with OK.
                AlertDialog.Builder builder = new AlertDialog.Builder(VSettingActivity.this, R.style.Theme_AppCompat_Light_Dialog_Alert);

                builder.setMessage(getResources().getString(R.string.turnon_offline)+"\n\n"+
                        getResources().getString(R.string.turnoff_offline)+"\n\n"+
                        getResources().getString(R.string.offline_desc1)+"\n\n"+
                        getResources().getString(R.string.offline_desc2))
                        .setCancelable(false)
                        .setNegativeButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });

                AlertDialog alert = builder.create();
                alert.show();
            }
        });
    }

    public void ShowSpaceDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert);
        builder.setMessage(R.string.no_enough_space)
                .setCancelable(false)
                .setNegativeButton("OK",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Asks for confirmation first. On the positive button, it checks network, then compares free
     * space against an estimate that grows with the download queue.
     */
    public void downloadAudioFiles(final int index){
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert);
        builder.setMessage(R.string.download_audio_file)
                .setCancelable(false)
                .setPositiveButton(R.string.rate_app_02,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                // With no network, it shows an error and returns without queuing
                                // anything.
                                if (ConnectionMonitor.isNetworkAvailable(getApplicationContext())==false){
                                    android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(VSettingActivity.this).
                                            setMessage(R.string.error_audio_download)
                                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            }).show();
                                    return;
                                }

                                App app = (App)getApplication();
                                long gSpace = getSpace();

                                long fSize = 0;

                                // roughly 300 MB needed per queued book
                                if ( !app.downloadSeq.contains(index) ) {
                                    // Example: with 2 books already queued and this index new,
                                    // fSize is 3 * 300 = 900, compared in megabytes with getSpace.
                                    fSize = ((app.downloadSeq.size() + 1) * 300);
                                }else{
                                    fSize = ((app.downloadSeq.size()) * 300);
                                }

                                Log.e("Download",""+ fSize);

                                // Free space must be strictly greater than the estimate. A book is
                                // added to the queue only once, but vStartDownload is called in
                                // both cases.
                                if (gSpace > fSize){
                                    if ( !app.downloadSeq.contains(index) ) {
                                        app.addDownloadBook(index);
                                    }
                                    app.vStartDownload();
                                }else {
                                    ShowSpaceDialog();
                                }
                            }
                        })
                .setNegativeButton(R.string.rate_app_03,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    public void deleteAudioFiles(final int index){
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert);
        builder.setMessage(R.string.delete_audio_file)
                .setCancelable(false)
                .setPositiveButton(R.string.rate_app_02,
                        new DialogInterface.OnClickListener() {
                            // The icon and flag are reset right away, while file deletion
                            // continues in the background task.
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                VDeleteBookTask vDelBookTask = new VDeleteBookTask(index);
                                vDelBookTask.execute();
                                setContentOffline(index,false);
                                setOfflineModeStatus(index,0);
                            }
                        })
                .setNegativeButton(R.string.rate_app_03,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shows the panel and resets the bar to 0.
     */
    public void showProgressBar()
    {
        viewDownloadDlg.setVisibility(View.VISIBLE);
        pi_download_status.setProgress(0.0f);
    }

    public void hideProgressBar()
    {
        viewDownloadDlg.setVisibility(View.INVISIBLE);
    }

    /**
     * Also makes the panel visible, so a progress update alone is enough to show it.
     */
    public void setProgress(float fProgress)
    {
        viewDownloadDlg.setVisibility(View.VISIBLE);
        pi_download_status.setProgress(fProgress);
    }

    /**
     * index runs from 1 to 11; it selects the book button whose icon shows the on or off drawable.
     */
    public void setContentOffline (int index, Boolean Status){
        int[] topView = new int[]{
                R.id.btnBook1, R.id.btnBook2, R.id.btnBook3, R.id.btnBook4, R.id.btnBook5, R.id.btnBook6, R.id.btnBook7,
                R.id.btnBook8,R.id.btnBook9, R.id.btnBook10, R.id.btnBook11
        };
        ImageView image_view_offline = (ImageView)findViewById(topView[index-1]);
        if (Status == true) {
            image_view_offline.setImageResource(R.drawable.ic_offlinemode_on);
        }else{
            image_view_offline.setImageResource(R.drawable.ic_offlinemode_off);
        }
    }

    /**
     * Only a stored 1 counts as offline; a missing key reads as 0, so the result is false.
     */
    private Boolean getOfflineModeStatus(int index) {
        SharedPreferences settings = getSharedPreferences("AudioDownloader", 0);
        return settings.getInt("OfflineMode" + index, 0) == 1;
    }

    private void setOfflineModeStatus(int index,int status) {
        SharedPreferences settings = getSharedPreferences("AudioDownloader", 0);
        settings.edit().putInt("OfflineMode" + index, status).apply();
    }

    /**
     * Delivered on the main thread, so it can change views. Two message types show or hide the
     * panel. One carries a Float progress value, and one carries an Integer book index, which is
     * marked offline in both the icon and the preferences. Any other type is ignored. The object
     * must be of the expected boxed type, or the cast throws.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMessage(VOfflineEventMessage msg) {

        switch ( msg.getType() )
        {
            case 1000 :
                this.showProgressBar();
                break;

            case 1001 :
                this.hideProgressBar();
                break;

            case 1002 :
                this.showProgressBar();
                this.setProgress((float)(Float)msg.getObj());
                break;

            case 1003 :
                this.hideProgressBar();
                int index = (int)(Integer)msg.getObj();
                setContentOffline(index ,true);
                setOfflineModeStatus(index,1);
                break;

            case 1004 :
                this.hideProgressBar();
                break;
        }
    }

    /**
     * Deletes one book's audio files off the main thread. The book comes from the constructor, and
     * execute is called with no parameters.
     */
    class VDeleteBookTask extends AsyncTask<Integer, Float, Boolean> {
        private int index;

        VDeleteBookTask(int index) {
            this.index = index;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Float... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected Boolean doInBackground(Integer... params) {

            // For each audio file of the book that exists, it first resets that file path's entry
            // in the "BookmarkManager" preferences to 0, then deletes the file. Exceptions are
            // caught per file, so one failure does not stop the rest. The result is true in every
            // case.
            for ( VAudioFileItem itm : VAudioFileItem.getBookAudioFiles(getApplicationContext(), index) )
            {
                String sPath = itm.getDownloadPath(getApplicationContext());
                File file = new File(sPath);
                try {
                    if ( file.exists() ) {
                        SharedPreferences cfgPreferences = getSharedPreferences("BookmarkManager", 0);
                        SharedPreferences.Editor editor = cfgPreferences.edit();
                        editor.putLong(sPath, 0);
                        editor.apply();
                        file.delete();
                    }
                }catch ( Exception e ) {
                    ;
                }

            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {

        }
    }
}
