/*
 * Lists tracks that match a search query as rows, with each track repeated once for every enabled
 * speed variant (normal, slow, slowest), and lets the user play one row or collect several rows
 * into a playlist. handleIntent stores the query, and loadData then reads the matching tracks from
 * the database through DBManager using the gender filter, rebuilds the adapter and resets every
 * check flag. The three speed checkboxes set bits in mListShowMode; getShowMode counts those bits,
 * and getAudioSpeedMode turns a row position back into a variant. The activity and the adapter
 * share mItemCheckList, which holds one flag per row while select mode is on. Tapping a row hands
 * the list to PMediaPlayService, broadcasts a select action, opens the conversation screen and
 * finishes this one.
 */
package com.ralvivex.skesl.apps.player.ui;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvivex.skesl.R;
import com.ralvivex.skesl.apps.player.env.Constant;
import com.ralvivex.skesl.apps.player.env.DBManager;
import com.ralvivex.skesl.apps.player.env.PMediaPlayService;
import com.ralvivex.skesl.apps.player.model.PTrackItem;
import com.ralvivex.skesl.apps.player.model.PlayListIDatatem;
import com.ralvivex.skesl.env.Analytics;
import com.ralvivex.skesl.env.DBHelper;
import com.ralvivex.skesl.util.ImageProcess;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PSearchResultsActivity extends AppCompatActivity {
    Context context;

    TrackListAdapter adapter;
    ListView list_track;
    RelativeLayout rel_info;
    LinearLayout rel_menu;

    private Button but_add_album;
    private CheckBox but_check_selectall;
    private CheckBox but_check_normal;
    private CheckBox but_check_slow;
    private CheckBox but_check_slowest;
    private CheckBox but_check_more;

    /**
     * Tracks returned by the last loadData. The adapter holds the same list, and
     * refreshMediaPlayer also passes it to PMediaPlayService.
     */
    private List<PTrackItem> mTrackList;

    private String mStrAlbumName, mStrAudioName, mStrChatDialog, mStrSpeedMode;
    private String mStrTrackName;
    private String mStrTrackImage;

    // Options
    private int mConversationMode, mTrackListPos, mTrackPos, mListShowMode;
    /**
     * mEndTime holds the duration of the variant picked in refreshMediaPlayer; mTrackLength is the
     * row count, tracks times shown variants.
     */
    private int mBeginTime, mEndTime, mTrackLength;
    private int mRepeatMode = 0;
    private int mShuffleMode = 0;
    /**
     * Gender filter passed to DBManager.loadTrackList: 0 show all, 1 girl-girl, 2 boy-boy, 3
     * boy-girl, 4 with kid, as set by the popup menu.
     */
    private int mGenderMode = 0;
    private int mCheckMoreMode;

    /**
     * mCheckNormal, mCheckSlow and mCheckSlowest mirror the speed checkboxes and feed
     * refreshShowMode; mCheckSelectMode is true while row checkboxes are shown.
     */
    private boolean mCheckSelectMode, mCheckNormal, mCheckSlow, mCheckSlowest;

    private String strDownloadPath;
    /**
     * Search text from the launching intent, passed unchanged to the database query on every
     * reload.
     */
    private String strSearch;

    private TextView txt_media_title;
    private TextView txt_album_title;
    private TextView txt_conversation;
    private TextView txt_begintime;
    private TextView txt_endtime;
    private TextView txt_normaltime;
    private TextView txt_slowtime;
    private TextView txt_slowesttime;

    private ImageView img_mediaplayer;
    private ImageView img_play;
    private ImageView img_backward;
    private ImageView img_forward;
    private ImageView img_shuffle;
    private ImageView img_twoarrow;
    private ImageView img_album_detail;

    private Boolean mIsPlaying = false;
    /**
     * One flag per displayed row, indexed by row position rather than track index; it is
     * reallocated by the adapter's setList on every loadData.
     */
    private boolean[] mItemCheckList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pfragment_track);

        Analytics.sendScreenName(this.getApplication(), "Search Screen");

        // Runs before any loadData call so that strSearch is already set when the first query
        // runs.
        handleIntent(getIntent());

        ActionBar actionBar = getSupportActionBar();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
        }

        // The application context is later used for the toast, asset image loading and the
        // download directory lookup.
        context = getApplicationContext();

        rel_info = (RelativeLayout) findViewById(R.id.rel_info);
        rel_menu = (LinearLayout) findViewById(R.id.rel_menu);
        list_track = (ListView) findViewById(R.id.list_track);

        but_check_selectall = (CheckBox) findViewById(R.id.but_check_selectall);
        but_check_normal = (CheckBox) findViewById(R.id.but_check_normal);
        // Select-all writes the same value into every row flag, then redraws so each visible
        // checkbox picks up the new state.
        but_check_selectall.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (adapter != null) {
                    adapter.setAllItemCheckState(isChecked);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        // Each speed toggle updates its flag, recolours its label and calls loadData, which
        // recomputes the show mode and row count; the reload also clears any current selection.
        but_check_normal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mCheckNormal = isChecked;

                if (isChecked) {

                    // The theme-aware getColor overload exists from API 23 on, so older devices
                    // use the one-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        but_check_normal.setTextColor(getResources().getColor(R.color.white_color, getTheme()));
                    } else
                        but_check_normal.setTextColor(getResources().getColor(R.color.white_color));

                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        but_check_normal.setTextColor(getResources().getColor(R.color.gray_second, getTheme()));
                    } else
                        but_check_normal.setTextColor(getResources().getColor(R.color.gray_second));
                }

                loadData();
            }
        });
        // If the layout starts this box unchecked, setChecked fires the listener above, which
        // calls loadData once before the final loadData at the end of onCreate.
        mCheckNormal = true;
        but_check_normal.setChecked(mCheckNormal);

        but_check_slow = (CheckBox) findViewById(R.id.but_check_slow);
        but_check_slow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mCheckSlow = isChecked;

                if (isChecked) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        but_check_slow.setTextColor(getResources().getColor(R.color.white_color, getTheme()));
                    } else
                        but_check_slow.setTextColor(getResources().getColor(R.color.white_color));

                } else {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        but_check_slow.setTextColor(getResources().getColor(R.color.gray_second, getTheme()));
                    } else
                        but_check_slow.setTextColor(getResources().getColor(R.color.gray_second));
                }

                loadData();
            }
        });

        but_check_slowest = (CheckBox) findViewById(R.id.but_check_slowest);
        but_check_slowest.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mCheckSlowest = isChecked;

                if (isChecked) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        but_check_slowest.setTextColor(getResources().getColor(R.color.white_color, getTheme()));
                    } else
                        but_check_slowest.setTextColor(getResources().getColor(R.color.white_color));

                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        but_check_slowest.setTextColor(getResources().getColor(R.color.gray_second, getTheme()));
                    } else
                        but_check_slowest.setTextColor(getResources().getColor(R.color.gray_second));
                }

                loadData();
            }
        });

        // A new PopupMenu is built each time the box changes state, so all of the styling and
        // listeners below are set up again on every toggle.
        but_check_more = (CheckBox) findViewById(R.id.but_check_more);
        but_check_more.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PopupMenu mPopupMenu = new PopupMenu(PSearchResultsActivity.this, buttonView);

                // Finds the popup's private helper field named mPopup by reflection and calls its
                // setForceShowIcon(true) so item icons are drawn. Any failure is swallowed and the
                // menu then shows without icons.
                try {
                    // Force the popup helper to show menu icons
                    Field[] fields = mPopupMenu.getClass().getDeclaredFields();
                    for (Field field : fields) {
                        if ("mPopup".equals(field.getName())) {
                            field.setAccessible(true);
                            Object menuPopupHelper = field.get(mPopupMenu);
                            Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                            Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                            setForceIcons.invoke(menuPopupHelper, true);
                            break;
                        }
                    }
                } catch (Throwable e) {
                }

                mPopupMenu.getMenuInflater().inflate(R.menu.popup_showmore, mPopupMenu.getMenu());
                // Dismissing unchecks the box. That fires this listener again with false, which
                // builds a fresh popup and only dismisses it without showing it.
                mPopupMenu.setOnDismissListener(
                        new PopupMenu.OnDismissListener() {
                            @Override
                            public void onDismiss(PopupMenu menu) {
                                but_check_more.setChecked(false);

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    but_check_more.setTextColor(getResources().getColor(R.color.gray_second, getTheme()));
                                } else
                                    but_check_more.setTextColor(getResources().getColor(R.color.gray_second));
                            }
                        });


                // Every item starts grey: a span recolours the title and a MULTIPLY filter tints
                // the icon with the same colour.
                Menu popMenu = mPopupMenu.getMenu();
                for (int i = 0; i < popMenu.size(); i++) {
                    MenuItem popItem = popMenu.getItem(i);
                    SpannableString spanString = new SpannableString(popItem.getTitle());
                    int end = spanString.length();

                    int color;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        color = PSearchResultsActivity.this.getResources().getColor(R.color.gray_second, getTheme());
                    } else
                        color = PSearchResultsActivity.this.getResources().getColor(R.color.gray_second);

                    spanString.setSpan(new ForegroundColorSpan(color), 0, end, 0);
                    popItem.setTitle(spanString);
                    popItem.getIcon().setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
                }

                // The item that matches the current mGenderMode is then made white, so the active
                // filter stands out. Values outside 0 to 4 leave every item grey.
                switch (mGenderMode) {
                    case 1: {
                        MenuItem item = popMenu.findItem(R.id.popup_girlgirl);
                        SpannableString spanString = new SpannableString(item.getTitle());
                        int end = spanString.length();
                        spanString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, end, 0);
                        item.setTitle(spanString);
                        item.getIcon().setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY));
                    }
                    break;
                    case 2: {
                        MenuItem item = popMenu.findItem(R.id.popup_boyboy);
                        SpannableString spanString = new SpannableString(item.getTitle());
                        int end = spanString.length();
                        spanString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, end, 0);
                        item.setTitle(spanString);
                        item.getIcon().setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY));
                    }
                    break;
                    case 3: {
                        MenuItem item = popMenu.findItem(R.id.popup_boygirl);
                        SpannableString spanString = new SpannableString(item.getTitle());
                        int end = spanString.length();
                        spanString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, end, 0);
                        item.setTitle(spanString);
                        item.getIcon().setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY));
                    }
                    break;
                    case 4: {
                        MenuItem item = popMenu.findItem(R.id.popup_withkid);
                        SpannableString spanString = new SpannableString(item.getTitle());
                        int end = spanString.length();
                        spanString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, end, 0);
                        item.setTitle(spanString);
                        item.getIcon().setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY));
                    }
                    break;
                    case 0: {
                        MenuItem item = popMenu.findItem(R.id.popup_showall);
                        SpannableString spanString = new SpannableString(item.getTitle());
                        int end = spanString.length();
                        spanString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, end, 0);
                        item.setTitle(spanString);
                        item.getIcon().setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY));
                    }
                    break;
                    default:
                        break;
                }

                // Each choice stores its gender code, reloads the list with that filter, unchecks
                // the box (which closes the popup through the dismiss path) and logs an analytics
                // event.
                mPopupMenu.setOnMenuItemClickListener(
                        new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                switch (item.getItemId()) {
                                    case R.id.popup_girlgirl: {
                                        mGenderMode = 1;
                                        loadData();
                                        but_check_more.setChecked(false);

                                        Analytics.sendEvent(PSearchResultsActivity.this.getApplication(), "Search Screen", "Girl-Girl");
                                    }
                                    break;
                                    case R.id.popup_boyboy: {
                                        mGenderMode = 2;
                                        loadData();
                                        but_check_more.setChecked(false);

                                        Analytics.sendEvent(PSearchResultsActivity.this.getApplication(), "Search Screen", "Boy-Boy");
                                    }
                                    break;
                                    case R.id.popup_boygirl: {
                                        mGenderMode = 3;
                                        loadData();
                                        but_check_more.setChecked(false);

                                        Analytics.sendEvent(PSearchResultsActivity.this.getApplication(), "Search Screen", "Boy-Girl");
                                    }
                                    break;
                                    case R.id.popup_withkid: {
                                        mGenderMode = 4;
                                        loadData();
                                        but_check_more.setChecked(false);

                                        Analytics.sendEvent(PSearchResultsActivity.this.getApplication(), "Search Screen", "Withkid");
                                    }
                                    break;
                                    case R.id.popup_showall: {
                                        mGenderMode = 0;
                                        loadData();
                                        but_check_more.setChecked(false);

                                        Analytics.sendEvent(PSearchResultsActivity.this.getApplication(), "Search Screen", "Showall");
                                    }
                                    break;
                                    default:
                                        break;
                                }
                                return true;
                            }
                        });

                // The popup is shown only when the box turns checked; unchecking just dismisses
                // the freshly built popup.
                if (isChecked) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        but_check_more.setTextColor(getResources().getColor(R.color.white_color, getTheme()));
                    } else
                        but_check_more.setTextColor(getResources().getColor(R.color.white_color));

                    mPopupMenu.show();
                } else {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        but_check_more.setTextColor(getResources().getColor(R.color.gray_second, getTheme()));
                    } else
                        but_check_more.setTextColor(getResources().getColor(R.color.gray_second));

                    mPopupMenu.dismiss();

                }
            }
        });

        // Collects the checked rows as playlist items and opens PlayListActivity with them under
        // the playlistdata_list extra. With nothing checked, a toast asks the user to select
        // items.
        but_add_album = (Button) findViewById(R.id.but_add_album);
        but_add_album.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (adapter != null) {
                    ArrayList<PlayListIDatatem> ptlist = adapter.getSelectedTrackList();

                    if (ptlist.size() > 0) {
                        Intent intent = new Intent(PSearchResultsActivity.this, PlayListActivity.class);
                        intent.putExtra("playlistdata_list", ptlist);
                        startActivity(intent);

                        Analytics.sendEvent(PSearchResultsActivity.this.getApplication(), "Search Screen", "Add Items");
                    } else
                        Toast.makeText(context, "Please select items to add", Toast.LENGTH_LONG).show();
                }
            }
        });

        loadData();
    }

    /**
     * Clears every check flag each time the activity returns to the foreground, for example when
     * coming back from PlayListActivity.
     */
    public void onResume() {
        super.onResume();

        if (adapter != null) {
            adapter.initCheckBox();
            adapter.notifyDataSetChanged();
        }
    }

    public void onPause() {
        super.onPause();
    }

    public void onDestroy() {
        super.onDestroy();
    }

    //Checkbox mode
    public void switchSelectMode(boolean bValue) {
        if (bValue) {
            but_check_selectall.setVisibility(View.VISIBLE);
            but_add_album.setVisibility(View.VISIBLE);
            mCheckSelectMode = true;
            adapter.showCheckBox(true);    //SelectMode
        } else {
            but_check_selectall.setVisibility(View.INVISIBLE);
            but_add_album.setVisibility(View.INVISIBLE);
            mCheckSelectMode = false;
            adapter.initCheckBox();
            adapter.showCheckBox(false);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Each track takes getShowMode() consecutive rows. Row p maps to track p / n and to the
     * variant getAudioSpeedMode(p). For example, with normal and slowest shown (n = 2), row 3 is
     * track 1 at slowest.
     */
    public class TrackListAdapter extends BaseAdapter {
        private List<PTrackItem> mTrackList;

        Context mContext;
        private LayoutInflater mInflater;
        private ViewHolder holder;
        private boolean bCheckMode;
        private boolean bSetCheckAll;
        private String roomid;
        private String email;
        private int mRoomID = 0;

        public TrackListAdapter(Context context) {
            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mContext = context;
        }

        /**
         * Allocates a fresh flag array sized rows, not tracks, so any earlier selection is
         * dropped. It reads the show mode at call time, so refreshShowMode must run first.
         */
        public void setList(List<PTrackItem> TrackList) {
            mTrackList = TrackList;
            mItemCheckList = new boolean[mTrackList.size() * getShowMode()];
            Arrays.fill(mItemCheckList, false);
        }

        public void initCheckBox() {
            if (mTrackList == null) return;
            if (mItemCheckList == null) return;

            Arrays.fill(mItemCheckList, false);
        }

        /**
         * For each checked row, copies the track's metadata and stores the chosen variant's
         * duration and audio file in mNormalTime and strAudioNormal, naming the variant in
         * strSlowType. For example, with mode 3 (normal and slow, n = 2), checked row 5 gives
         * track 2 at slow, so mSlowTime goes into mNormalTime. Results follow row order.
         */
        public ArrayList<PlayListIDatatem> getSelectedTrackList() {
            ArrayList<PlayListIDatatem> mSelectedTrackList = new ArrayList<>();

            // One check entry per shown row, i.e. per track and speed variant
            for (int i = 0; i < mItemCheckList.length; i++) {
                if (mItemCheckList[i]) {
                    String strType = "";

                    int nMode = getShowMode();
                    if (nMode == 0)
                        continue;
                    int pos = i / nMode;

                    PTrackItem ptitem = mTrackList.get(pos);
                    PlayListIDatatem ptlistitem = new PlayListIDatatem();

                    ptlistitem.mAlbumNumber = ptitem.mAlbumNumber;
                    ptlistitem.strAlbumName = ptitem.strAlbumName;
                    ptlistitem.strTrackName = ptitem.strTrackName;
                    ptlistitem.strTrackImage = ptitem.strTrackImage;
                    ptlistitem.strDialog = ptitem.strDialog;
                    ptlistitem.strAudioSlowType = ptitem.strAudioSlowType;
                    ptlistitem.strFirst = ptitem.strFirst;
                    ptlistitem.strSecond = ptitem.strSecond;
                    ptlistitem.strGender = ptitem.strGender;

                    ptlistitem.strPlayListName = "";

                    int nSpeedMode = getAudioSpeedMode(i);
                    if (nSpeedMode == 0) {
                        strType = "normal";
                        ptlistitem.mNormalTime = ptitem.mNormalTime;
                        ptlistitem.strAudioNormal = ptitem.strAudioNormal;
                    } else if (nSpeedMode == 1) {
                        strType = "slow";
                        ptlistitem.mNormalTime = ptitem.mSlowTime;
                        ptlistitem.strAudioNormal = ptitem.strAudioSlow;
                    } else if (nSpeedMode == 2) {
                        strType = "slowest";
                        ptlistitem.mNormalTime = ptitem.mVerySlowTime;
                        ptlistitem.strAudioNormal = ptitem.strAudioVerySlow;
                    }

                    ptlistitem.strSlowType = strType;
                    mSelectedTrackList.add(ptlistitem);
                }
            }

            return mSelectedTrackList;
        }

        public void setAllItemCheckState(boolean bValue) {
            if (mItemCheckList != null)
                Arrays.fill(mItemCheckList, bValue);
        }

        public void showCheckBox(boolean bVal) {
            bCheckMode = bVal;
        }

        //CheckBox
        public void setCheckBoxAll(boolean bVal) {
            bSetCheckAll = bVal;
        }

        @Override
        public int getCount() {
            // Rows equal tracks times shown variants, for example 4 tracks with all three speeds
            // give 12 rows. It returns 0 before setList has run.
            return (mTrackList == null) ? (0) : (mTrackList.size() * getShowMode());
        }

        @Override
        public Object getItem(int position_) {
            return position_;
        }

        @Override
        public long getItemId(int position_) {
            return position_;
        }

        /**
         * Reuses a recycled row when one is given, but still looks up the holder's views on every
         * call. holder is a field, so it only carries the row being bound right now.
         */
        public View getView(int position_, View view_, ViewGroup parent_) {


            if (view_ == null) {
                holder = new ViewHolder();

                view_ = mInflater.inflate(
                        R.layout.ptracklist_adapter, null);
            } else
                holder = (ViewHolder) view_.getTag();

            if (holder != null) {
                holder.but_check_select = (CheckBox) view_.findViewById(R.id.but_check_select);
                holder.img_track = (ImageView) view_.findViewById(R.id.img_track);
                holder.txt_trackname = (TextView) view_.findViewById(R.id.txt_trackname);
                holder.txt_albumname = (TextView) view_.findViewById(R.id.txt_album_title);

                view_.setTag(holder);
            }

            int nMode = getShowMode();
            // When no speed is selected getCount is already 0, so this early return keeps the
            // division below from dividing by zero.
            if (nMode == 0) return view_;

            int pos = position_ / nMode;

            PTrackItem ptitem = mTrackList.get(pos);

            String strTrackImage = ptitem.strTrackImage;
            // The number shown counts rows, not tracks, so one track with two variants appears as
            // two consecutive numbers.
            String strTrackItem = (position_ + 1) + ". " + ptitem.strTrackName;
            String strURL = "track_images/" + strTrackImage;

            ImageProcess.loadAssetImage(context, strURL, holder.img_track);
            holder.txt_trackname.setText(strTrackItem);

            // The second label line shows the album name followed by the variant name for this
            // row, for example "Album / slow".
            String strType = "";
            int nSpeedMode = getAudioSpeedMode(position_);
            if (nSpeedMode == 0) {
                strType = "normal";
                Constant.getDurationString(ptitem.mNormalTime);
            } else if (nSpeedMode == 1) {
                strType = "slow";
                Constant.getDurationString(ptitem.mSlowTime);
            } else if (nSpeedMode == 2) {
                strType = "slowest";
                Constant.getDurationString(ptitem.mVerySlowTime);
            }

            holder.txt_albumname.setText(ptitem.strAlbumName + " / " + strType);

            // The listener is replaced on every bind and reads the row index from the tag when it
            // fires. Setting the tag before setChecked therefore makes a recycled checkbox write
            // into this row's flag and not an earlier one.
            holder.but_check_select.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    Integer index = (Integer) buttonView.getTag();
                    mItemCheckList[index] = isChecked;
                }
            });

            // Outside select mode the checkbox is removed from the layout, so tapping a row goes
            // to the list's item click.
            if (bCheckMode) {
                holder.but_check_select.setVisibility(View.VISIBLE);
                holder.but_check_select.setTag(position_);
                holder.but_check_select.setChecked(mItemCheckList[position_]);
            } else {
                holder.but_check_select.setVisibility(View.GONE);
            }

            return view_;
        }

        public class ViewHolder {
            CheckBox but_check_select;
            ImageView img_track;
            TextView txt_trackname;
            TextView txt_albumname;
        }
    }

    private void onClickPlayImpl() {
    }

    // Opens the track shown at the given list position
    private void selectTrack(int position) {
        int pos = position / getShowMode();

        PTrackItem ptitem = mTrackList.get(pos);
        refreshMediaPlayer(position, ptitem);
    }

    // Enable or disable the filter buttons
    private void enableFilterButtons(boolean enable) {
        if (but_check_normal != null)
            but_check_normal.setEnabled(enable);
        if (but_check_slow != null)
            but_check_slow.setEnabled(enable);
        if (but_check_slowest != null)
            but_check_slowest.setEnabled(enable);
        if (but_check_more != null)
            but_check_more.setEnabled(enable);
    }

    // Load media player
    private void refreshMediaPlayer(int INumber, PTrackItem ptitem) {
        if (ptitem == null) return;

        PMediaPlayService.mTrackList = mTrackList;
        PMediaPlayService.mTrackListPos = INumber;
        mConversationMode = 1;

        int nSpeedMode = getAudioSpeedMode(INumber);
        if (nSpeedMode == 0) {
            mStrSpeedMode = "Normal";
            mEndTime = ptitem.mNormalTime;
            mStrAudioName = ptitem.strAudioNormal;
        } else if (nSpeedMode == 1) {
            mStrSpeedMode = "Slow";
            mEndTime = ptitem.mSlowTime;
            mStrAudioName = ptitem.strAudioSlow;
        } else if (nSpeedMode == 2) {
            mStrSpeedMode = "Slowest";
            mEndTime = ptitem.mVerySlowTime;
            mStrAudioName = ptitem.strAudioVerySlow;
        }

        String strTemp = Constant.getDurationString(mEndTime);
        mStrChatDialog = ptitem.strDialog;

        strDownloadPath = Constant.getAudioDownloadDir(context);
        String strTrackAudio = strDownloadPath + mStrAudioName;
        Intent intentSelect = new Intent("com.ralvivex.skesl.UI.action.SELECT");

        intentSelect.putExtra("conv_mode", mConversationMode);
        intentSelect.putExtra("listshow_mode", mListShowMode);
        this.sendBroadcast(intentSelect);

        gotoConvDialog();
    }

    // Load data from DB
    private void loadData() {
        SQLiteDatabase db = DBHelper.getInstance(this).getReadableDatabase();

        adapter = new TrackListAdapter(this);
        refreshShowMode();
        mTrackList = DBManager.loadTrackList(db, mGenderMode, strSearch);
        int TrackItemNum = getShowMode();
        mTrackLength = mTrackList.size() * TrackItemNum;

        // With zero rows, whether from no matches or from no speed selected, the menu bar and list
        // are hidden and the info panel is shown.
        if (mTrackLength == 0) {
            rel_menu.setVisibility(View.GONE);
            list_track.setVisibility(View.GONE);
            rel_info.setVisibility(View.VISIBLE);
        } else {
            rel_menu.setVisibility(View.VISIBLE);
            list_track.setVisibility(View.VISIBLE);
            rel_info.setVisibility(View.GONE);
        }
        adapter.setList(mTrackList);
        list_track.setAdapter(adapter);
        list_track.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In select mode a tap toggles the row's checkbox. The checkbox listener writes
                // the same flag, and the direct assignment keeps the array in step as well.
                if (mCheckSelectMode) {
                    CheckBox ch = (CheckBox) view.findViewById(R.id.but_check_select);
                    boolean CheckState = !ch.isChecked();
                    ch.setChecked(CheckState);
                    mItemCheckList[position] = CheckState;
                } else {
                    int nMode = getShowMode();

                    // Guards against a division by zero when no speed is selected and against an
                    // empty list.
                    if (nMode == 0) return;
                    if (mTrackList == null || mTrackList.size() == 0)
                        return;

                    mTrackListPos = position;
                    mTrackPos = position / getShowMode();

                    PTrackItem ptItem = mTrackList.get(mTrackPos);
                    refreshMediaPlayer(position, ptItem);
                }
            }
        });
        // A long press on any row enters select mode and consumes the event, so no click follows.
        list_track.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter != null)
                    switchSelectMode(true);

                return true;
            }
        });

        // Select mode survives a reload, but the new flag array starts all false.
        if (mCheckSelectMode)
            adapter.showCheckBox(true);    //SelectMode
        else
            adapter.showCheckBox(false);

        adapter.notifyDataSetChanged();
    }

    // Display conversation dialog
    private void gotoConvDialog() {
        Intent intent = new Intent(this, PConversationDialogActivity.class);
        intent.putExtra("tag_conversationmode", mConversationMode);
        intent.putExtra("tag_albumnumber", 0);
        intent.putExtra("tag_listshowmode", mListShowMode);
        intent.putExtra("tag_gendermode", mGenderMode);
        startActivity(intent);

        finish();
    }

    // get TotalTime
    private int getTotalNormalTime() {
        int nTime = 0;
        if (mTrackList == null) return nTime;

        for (int i = 0; i < mTrackList.size(); i++) {
            PTrackItem ptrack = mTrackList.get(i);
            nTime += ptrack.mNormalTime;
        }

        return nTime;
    }

    private int getTotalSlowTime() {
        int nTime = 0;
        if (mTrackList == null) return nTime;

        for (int i = 0; i < mTrackList.size(); i++) {
            PTrackItem ptrack = mTrackList.get(i);
            nTime += ptrack.mSlowTime;
        }

        return nTime;
    }

    private int getTotalSlowestTime() {
        int nTime = 0;
        if (mTrackList == null) return nTime;

        for (int i = 0; i < mTrackList.size(); i++) {
            PTrackItem ptrack = mTrackList.get(i);
            nTime += ptrack.mVerySlowTime;
        }

        return nTime;
    }

    /**
     * Builds a bitmask from the checkboxes: 1 normal, 2 slow, 4 slowest. For example, slow plus
     * slowest gives 0 + 2 + 4 = 6.
     */
    private void refreshShowMode() {
        if (mCheckNormal)
            mListShowMode = 1;
        else
            mListShowMode = 0;

        if (mCheckSlow)
            mListShowMode += 2;
        else
            mListShowMode += 0;

        if (mCheckSlowest)
            mListShowMode += 4;
        else
            mListShowMode += 0;
    }

    ///////////////////////////////////////////////////////////////////////////////
    // get Show Mode
    //   Number of speed variants (Normal, Slow, Slowest) shown per track.
    ///////////////////////////////////////////////////////////////////////////////
    private int getShowMode() {
        // Counts the set bits among the three flags, giving 0 to 3. For example, mask 6 gives 0 +
        // 1 + 1 = 2 rows per track.
        int nNormalShow = (mListShowMode & 0x01);
        int nSlowShow = ((mListShowMode & 0x02) != 0) ? 1 : 0;
        int nSlowestShow = ((mListShowMode & 0x04) != 0) ? 1 : 0;

        return nNormalShow + nSlowShow + nSlowestShow;
    }

    // get audio speed
    //   -1 : Error
    //    0 : Normal
    //    1 : Slow
    //    2 : Slowest

    public int getAudioSpeedMode(int nPos) {
        int nMode = getShowMode();
        if (nMode == 0)
            return -1;

        int nPosition = nPos / nMode;
        int nType = nPos % nMode;

        int nSlowestShow = ((mListShowMode & 0x04) != 0) ? 1 : 0;
        int nSlowShow = ((mListShowMode & 0x02) != 0) ? 1 : 0;
        int nNormalShow = (mListShowMode & 0x01);

        if (nNormalShow != 0) {
            if (nType == 0) return 0;
            else if (nType == 1) {
                if (nSlowShow != 0)
                    return 1;
                else if (nSlowestShow != 0)
                    return 2;
                else return -1;
            } else if (nType == 2) {
                if (nSlowShow != 0 && nSlowestShow != 0)
                    return 2;
                else return -1;
            }
        } else {
            // Without normal, offset 0 is slow when slow is shown and any other offset is slowest;
            // with only slowest shown every row is slowest.
            if (nSlowShow != 0)    //slow+slowest
            {
                if (nType == 0)
                    return 1;
                else if (nSlowestShow != 0)
                    return 2;
                else return -1;
            } else if (nSlowestShow != 0)   //slowest
                return 2;
            else
                return -1;
        }

        return -1;
    }

    // MenuItem
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu resource is inflated here, so the action bar shows only the up button set in
        // onCreate.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar actions click
        switch (item.getItemId()) {
            case R.id.action_search:
                return true;

            // The up button follows the same path as the back key, so it first leaves select mode.
            case android.R.id.home:
                onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    ///////////////////////////////////////////////////////////////////////////////

    public void onBackPressed() {
        if (mCheckSelectMode)
            switchSelectMode(false);
        else super.onBackPressed();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        handleIntent(intent);
        loadData();
    }

    private void handleIntent(Intent intent) {
        String action = intent.getAction();
        String query = "";
        String key = "";

        // Only a search intent carries a query; any other action leaves strSearch as the empty
        // string. If a search intent has no query extra, strSearch becomes null.
        if (Intent.ACTION_SEARCH.equals(action)) {
            query = intent.getStringExtra(SearchManager.QUERY);
            key = intent.getStringExtra("KEY");
        }

        strSearch = query;
    }
}
