/*
 * Shows the tracks from the local database as one row per track per selected playback speed. The
 * user can filter by speed and by a five-way category chosen from a popup menu, then either play a
 * tapped row or gather checked rows into a playlist. Every filter change calls loadData, which
 * re-reads tracks for mGenderMode, rebuilds the mListShowMode bit mask from the three speed boxes,
 * and installs a new TrackListAdapter with tracks × speeds rows. Row positions map to a track by
 * dividing by getShowMode and to a speed through getAudioSpeedMode, and all code here relies on
 * that shared mapping. Checked state lives in the fragment's mItemCheckList, which the adapter
 * writes to and each reload replaces.
 */
package com.ralvivex.skesl.apps.player.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.PopupMenu;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvivex.skesl.R;
import com.ralvivex.skesl.apps.player.env.Constant;
import com.ralvivex.skesl.apps.player.env.DBManager;
import com.ralvivex.skesl.apps.player.env.PMediaPlayService;
import com.ralvivex.skesl.apps.player.model.PTrackItem;
import com.ralvivex.skesl.apps.player.model.PlayListIDatatem;
import com.ralvivex.skesl.apps.player.ui.PConversationDialogActivity;
import com.ralvivex.skesl.apps.player.ui.PMainActivity;
import com.ralvivex.skesl.apps.player.ui.PlayListActivity;
import com.ralvivex.skesl.apps.player.ui.PlayListDetailActivity;
import com.ralvivex.skesl.env.Analytics;
import com.ralvivex.skesl.env.DBHelper;
import com.ralvivex.skesl.util.ImageProcess;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Must be hosted by PMainActivity, because onResume and the row click handler cast getActivity()
 * to that class and would throw ClassCastException under any other host.
 */
public class TrackFragment extends Fragment {

    /**
     * Set in onCreateView, so it is null until the view has been built; the popup, the add button
     * and checkTrackFile all read it.
     */
    Context context;

    View rootView;

    ListView    list_track;
    TrackListAdapter adapter;
    private CheckBox but_check_selectall;
    private CheckBox but_check_normal, but_check_slow, but_check_slowest, but_check_more;
    private Button  but_add_album;

    private String  mStrAddPlayListName;
    private int mPlayListNo;
    /**
     * One flag per list row, indexed by row position rather than by track.
     * TrackListAdapter.setList allocates it, so every loadData call replaces it with an all-false
     * array.
     */
    private boolean [] mItemCheckList;

    private boolean mCheckSelectMode = false;
    /**
     * Category filter passed to DBManager.loadTrackList. The popup handler maps show-all to 0,
     * girl-girl to 1, boy-boy to 2, boy-girl to 3 and with-kid to 4.
     */
    private int mGenderMode = 0;
    private int mShuffleMode = 0;
    private int mRepeatMode = 0;
    /**
     * Pending request from setSelectMode. It is consumed once, at the end of onCreateView, after
     * loadData has created the adapter that switchSelectMode needs.
     */
    private boolean mExtSelectMode = false;

    private Boolean mIsPlaying = false;

    private String mStrTrackImage, mStrTrackName, mStrAlbumName;
    private int mBeginTime, mEndTime;
    private String mStrSpeedMode;

    private String mStrAudioName;
    private String mStrChatDialog;
    private String strDownloadPath;

    private boolean mCheckNormal, mCheckSlow, mCheckSlowest;
    /**
     * Rebuilt by refreshShowMode from the three speed check flags just before each reload;
     * getShowMode and getAudioSpeedMode both decode it.
     */
    private int mListShowMode;

    private List<PTrackItem> mTrackList;
    /**
     * Track index of the last tapped row (position / showmode); mTrackListPos keeps the raw row
     * position.
     */
    private int mTrackPos;
    private int mTrackListPos;
    /**
     * Number of rows in the list, equal to tracks × shown speeds.
     */
    private int mTrackLength;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        context = getContext();
        Analytics.sendScreenName(getActivity().getApplication(), "Track Screen");

        rootView = inflater.inflate(R.layout.pfragment_track, container, false);

        // find views
        list_track = (ListView) rootView.findViewById(R.id.list_track);
        but_check_selectall = (CheckBox) rootView.findViewById(R.id.but_check_selectall);
        but_check_normal = (CheckBox) rootView.findViewById(R.id.but_check_normal);
        but_check_slow = (CheckBox) rootView.findViewById(R.id.but_check_slow);
        but_check_slowest = (CheckBox) rootView.findViewById(R.id.but_check_slowest);
        but_check_more = (CheckBox) rootView.findViewById(R.id.but_check_more);
        but_add_album = (Button) rootView.findViewById(R.id.but_add_album);

        // check all items
        but_check_selectall.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Sets every row flag, then notifies so that getView redraws the visible row boxes
                // from the array.
                if(adapter != null) {
                    adapter.setAllItemCheckState(isChecked);
                    adapter.notifyDataSetChanged();
                }
            }
        });

        // check and refresh items show mode
        but_check_normal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stored before loadData runs, because refreshShowMode reads these flags to decide
                // which speed rows exist.
                mCheckNormal = isChecked;
                // Resources.getColor(int, Theme) exists only from API 23, so older devices use the
                // single-argument form; the same split is repeated for every recolor in this file.
                if(isChecked) {     if(Build.VERSION.SDK_INT >= 23)
                        but_check_normal.setTextColor(getResources().getColor(R.color.white_color, getActivity().getTheme()));
                    else
                        but_check_normal.setTextColor(getResources().getColor(R.color.white_color));
                } else {
                    if(Build.VERSION.SDK_INT >= 23)
                        but_check_normal.setTextColor(getResources().getColor(R.color.gray_second, getActivity().getTheme()));
                    else
                        but_check_normal.setTextColor(getResources().getColor(R.color.gray_second));
                }
                // Rebuilds the whole list, so any rows checked in select mode are cleared by this
                // call.
                loadData();
            }
        });

        // The listener is already attached here. If the box is not yet checked, setChecked fires
        // it, which colors the box white and runs a first loadData with only normal speed on.
        mCheckNormal = true;
        but_check_normal.setChecked(mCheckNormal);

        // check and refresh items show mode
        but_check_slow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same handling as the normal box, for the slow variant (bit 2 of mListShowMode).
                mCheckSlow = isChecked;
                if(isChecked) {     if(Build.VERSION.SDK_INT >= 23)
                    but_check_slow.setTextColor(getResources().getColor(R.color.white_color, getActivity().getTheme()));
                else
                    but_check_slow.setTextColor(getResources().getColor(R.color.white_color));
                } else {
                    if(Build.VERSION.SDK_INT >= 23)
                        but_check_slow.setTextColor(getResources().getColor(R.color.gray_second, getActivity().getTheme()));
                    else
                        but_check_slow.setTextColor(getResources().getColor(R.color.gray_second));
                }
                // Reloads with the new mask; switching slow on doubles or adds rows per track,
                // which shifts every row position.
                loadData();
            }
        });

        // check and refresh items show mode
        but_check_slowest.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same handling for the slowest variant (bit 4 of mListShowMode).
                mCheckSlowest = isChecked;
                if(isChecked) {     if(Build.VERSION.SDK_INT >= 23)
                    but_check_slowest.setTextColor(getResources().getColor(R.color.white_color, getActivity().getTheme()));
                else
                    but_check_slowest.setTextColor(getResources().getColor(R.color.white_color));
                } else {
                    if(Build.VERSION.SDK_INT >= 23)
                        but_check_slowest.setTextColor(getResources().getColor(R.color.gray_second, getActivity().getTheme()));
                    else
                        but_check_slowest.setTextColor(getResources().getColor(R.color.gray_second));
                }
                // Reload, as with the other speed boxes.
                loadData();
            }
        });

        // show selectable popup menu
        but_check_more.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A new popup is built on every change of the box, whether it is being checked or
                // unchecked.
                final PopupMenu popup = new PopupMenu(context, buttonView);

                // force the popup to show item icons
                try {
                    // Uses reflection to find the support PopupMenu's private helper field and
                    // call its setForceShowIcon(true), so menu icons are drawn. Any failure is
                    // swallowed, and the popup then still shows, possibly without icons.
                    Field[] fields = popup.getClass().getDeclaredFields();
                    for (Field field : fields) {
                        if ("mPopup".equals(field.getName())) {
                            field.setAccessible(true);
                            Object menuPopupHelper = field.get(popup);
                            // Looks the helper's class up by its runtime name so that getMethod
                            // resolves against the actual helper type.
                            @SuppressLint("PrivateApi") Class<?> clazz = Class.forName(menuPopupHelper.getClass().getName());
                            Method setForceIcons = clazz
                                    .getMethod("setForceShowIcon", boolean.class);
                            setForceIcons.invoke(menuPopupHelper, true);
                            break;
                        }
                    }
                } catch (Throwable e) { }

                // Dismissal unchecks the box. That re-enters this listener with isChecked false,
                // which recolors the box gray and dismisses a popup built on that pass that was
                // never shown.
                popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
                    @Override
                    public void onDismiss(PopupMenu menu) {
                        but_check_more.setChecked(false);
                        if(Build.VERSION.SDK_INT >= 23)
                            but_check_more.setTextColor(getResources().getColor(R.color.gray_second, getActivity().getTheme()));
                        else
                            but_check_more.setTextColor(getResources().getColor(R.color.gray_second));
                    }
                });

                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.popup_showmore, popup.getMenu());

                int color;
                Menu menu = popup.getMenu();
                // First tints every item title and icon gray, so that exactly the item for the
                // current mGenderMode can then be picked out in white.
                for(int i = 0 ; i < menu.size() ; i++) {
                    MenuItem menuItem = menu.getItem(i);
                    SpannableString ss = new SpannableString(menuItem.getTitle());
                    if(Build.VERSION.SDK_INT >= 23)
                        color = getResources().getColor(R.color.gray_second, getActivity().getTheme());
                    else
                        color = getResources().getColor(R.color.gray_second);
                    ss.setSpan(new ForegroundColorSpan(color), 0, ss.length(), 0);
                    menuItem.setTitle(ss);
                    // MULTIPLY multiplies each icon pixel by the color, darkening the icon toward
                    // gray; with white it leaves the icon as drawn.
                    menuItem.getIcon().setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
                }

                // Highlights the entry that matches the active filter. Values outside 0–4 leave
                // every entry gray.
                switch(mGenderMode) {
                    case 0:
                        MenuItem item0 = menu.findItem(R.id.popup_showall);
                        SpannableString ss0 = new SpannableString(item0.getTitle());
                        ss0.setSpan(new ForegroundColorSpan(Color.WHITE), 0, ss0.length(), 0);
                        item0.setTitle(ss0);
                        item0.getIcon().setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY));
                        break;
                    case 1:
                        MenuItem item1 = menu.findItem(R.id.popup_girlgirl);
                        SpannableString ss1 = new SpannableString(item1.getTitle());
                        ss1.setSpan(new ForegroundColorSpan(Color.WHITE), 0, ss1.length(), 0);
                        item1.setTitle(ss1);
                        item1.getIcon().setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY));
                        break;
                    case 2:
                        MenuItem item2 = menu.findItem(R.id.popup_boyboy);
                        SpannableString ss2 = new SpannableString(item2.getTitle());
                        ss2.setSpan(new ForegroundColorSpan(Color.WHITE), 0, ss2.length(), 0);
                        item2.setTitle(ss2);
                        item2.getIcon().setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY));
                        break;
                    case 3:
                        MenuItem item3 = menu.findItem(R.id.popup_boygirl);
                        SpannableString ss3 = new SpannableString(item3.getTitle());
                        ss3.setSpan(new ForegroundColorSpan(Color.WHITE), 0, ss3.length(), 0);
                        item3.setTitle(ss3);
                        item3.getIcon().setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY));
                        break;
                    case 4:
                        MenuItem item4 = menu.findItem(R.id.popup_withkid);
                        SpannableString ss4 = new SpannableString(item4.getTitle());
                        ss4.setSpan(new ForegroundColorSpan(Color.WHITE), 0, ss4.length(), 0);
                        item4.setTitle(ss4);
                        item4.getIcon().setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY));
                        break;
                    default:
                        break;
                }

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.popup_boyboy:
                                // Each choice stores its code in mGenderMode before loadData,
                                // because loadData passes that field to the database query.
                                mGenderMode = 2;
                                loadData();
                                // Unchecking the box dismisses the menu and resets its color
                                // through the checked-change path.
                                but_check_more.setChecked(false);
                                Analytics.sendEvent(getActivity().getApplication(), "Track Screen", "Boy-Boy");
                                return true;
                            case R.id.popup_boygirl:
                                mGenderMode = 3;
                                loadData();
                                but_check_more.setChecked(false);
                                Analytics.sendEvent(getActivity().getApplication(), "Track Screen", "Boy-Girl");
                                return true;
                            case R.id.popup_girlgirl:
                                mGenderMode = 1;
                                loadData();
                                but_check_more.setChecked(false);
                                Analytics.sendEvent(getActivity().getApplication(), "Track Screen", "Girl-Girl");
                                return true;
                            case R.id.popup_showall:
                                mGenderMode = 0;
                                loadData();
                                but_check_more.setChecked(false);
                                Analytics.sendEvent(getActivity().getApplication(), "Track Screen", "ShowAll");
                                return true;
                            case R.id.popup_withkid:
                                mGenderMode = 4;
                                loadData();
                                but_check_more.setChecked(false);
                                Analytics.sendEvent(getActivity().getApplication(), "Track Screen", "WithKid");
                                return true;
                        }
                        // Ids not matched above are still reported as handled, without changing
                        // the filter.
                        return true;
                    }
                });
                // Only a check shows the popup; the unchecked pass just restores the gray text.
                if(isChecked) {
                    if(Build.VERSION.SDK_INT >= 23)
                        but_check_more.setTextColor(getResources().getColor(R.color.white_color, getActivity().getTheme()));
                    else
                        but_check_more.setTextColor(getResources().getColor(R.color.white_color));
                    popup.show();
                } else {
                    if(Build.VERSION.SDK_INT >= 23)
                        but_check_more.setTextColor(getResources().getColor(R.color.gray_second, getActivity().getTheme()));
                    else
                        but_check_more.setTextColor(getResources().getColor(R.color.gray_second));
                    popup.dismiss();
                }
            }
        });

        // With rows checked, the button either appends them directly to a playlist that was
        // already chosen or opens the playlist picker with the rows attached.
        but_add_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(adapter != null) {
                    // Builds one PlayListIDatatem per checked row, carrying that row's speed
                    // variant, so two speeds of the same track become two items.
                    ArrayList<PlayListIDatatem> track_list = adapter.getSelectedTrackList();
                    if(track_list.size() > 0) {
                        // add track to selected playlist
                        if(mStrAddPlayListName != null && !mStrAddPlayListName.isEmpty()) {
                            // A name set through setAddPlayListName or onActivityResult selects
                            // this branch. The rows are written to playlist mPlayListNo, then the
                            // detail screen opens with request code 1001.
                            SQLiteDatabase db = DBHelper.getInstance(context).getReadableDatabase();
                            DBManager.addPlayListData(mPlayListNo, track_list, db);
                            Intent intent = new Intent(context, PlayListDetailActivity.class);
                            intent.putExtra("playlist_name", mStrAddPlayListName);
                            intent.putExtra("playlist_no", mPlayListNo);
                            startActivityForResult(intent, 1001);
                            // Clearing the name means the next press goes back through
                            // PlayListActivity, unless a new result or setter call supplies
                            // another name.
                            mStrAddPlayListName = "";
                        }
                        else {
                            // No target playlist is known, so the selected items go to
                            // PlayListActivity as the playlistdata_list extra.
                            Intent intent = new Intent(getActivity(), PlayListActivity.class);
                            intent.putExtra("playlistdata_list", track_list);
                            startActivity(intent);
                            Analytics.sendEvent(getActivity().getApplication(), "Track Screen", "Add Items");
                        }
                    } else {
                        // With nothing checked, only a toast is shown and no screen opens.
                        Toast.makeText(context, "Please select items to add", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        // Builds the adapter before the pending select mode is applied below, because
        // switchSelectMode dereferences the adapter.
        loadData();

        // A setSelectMode call made before the view was created takes effect here, once; the flag
        // is then cleared.
        if(mExtSelectMode) {
            switchSelectMode(true);
            mExtSelectMode = false;
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The local name shadows the context field; it is the host activity and may be null once
        // the fragment is detached.
        PMainActivity context = (PMainActivity) getActivity();
        if (context != null) {
            // Stores this fragment's activity in a static field of PMediaPlayService on each
            // resume.
            PMediaPlayService.mDialogContext = getActivity();
            context.showBackbutton(true);
            context.showHideFooter(true);
            context.checkTab(1);
        }
        // Returning to the screen clears every row check, but it keeps select mode and the visible
        // checkboxes as they were.
        if (adapter != null) {
            adapter.initCheckBox();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1001 is the request code used when the add button opens PlayListDetailActivity. Only
        // RESULT_OK replaces the target playlist, and playlist_no defaults to 0 if the extra is
        // absent.
        if(requestCode == 1001) {
            if(resultCode == Activity.RESULT_OK)
                setAddPlayListName(data.getStringExtra("playlist_name"), data.getIntExtra("playlist_no", 0));
        }
    }

    /**
     * Sets the playlist the add button writes to directly; a null or empty name makes the button
     * open the picker instead.
     */
    public void setAddPlayListName(String strPlayListName, int playlistno) {
        mStrAddPlayListName = strPlayListName;
        mPlayListNo = playlistno;
    }

    /**
     * Only records the request; the mode switches on the next onCreateView, after loadData.
     */
    public void setSelectMode() {
        mExtSelectMode = true;
    }

    /**
     * Requires loadData to have run, since every branch calls the adapter. Turning the mode off
     * also clears all checks and the target playlist name.
     */
    public void switchSelectMode(boolean bSwitch) {
        if(bSwitch) {
            but_check_selectall.setVisibility(View.VISIBLE);
            but_add_album.setVisibility(View.VISIBLE);
            mCheckSelectMode = true;
            adapter.showCheckBox(true);
        } else {
            but_check_selectall.setVisibility(View.INVISIBLE);
            but_add_album.setVisibility(View.INVISIBLE);
            mCheckSelectMode = false;
            adapter.showCheckBox(false);
            adapter.initCheckBox();
            mStrAddPlayListName = "";
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Reports whether row taps currently toggle checks instead of starting playback.
     */
    public boolean ismCheckSelectMode() {
        return mCheckSelectMode;
    }

//
// private methods
//

    private void selectTrack(int index) {
        // Converts a row position to a track index. With normal and slow shown (showmode 2), row 5
        // is track 2 at slow speed.
        int showmode = getShowMode();
        int trackIndex = index / showmode;
        PTrackItem trackitem = mTrackList.get(trackIndex);
        // refresh media player view and audio content
        refreshMediaPlayer(index, trackitem);

        Analytics.sendEvent(getActivity().getApplication(), "Track Screen", "Select Track " + trackitem.strTrackName);
    }

    /**
     * Each view is null-checked because these fields are only set once onCreateView has run.
     */
    private void enableFilterButtons(boolean enable) {
        if(but_check_normal != null)
            but_check_normal.setEnabled(enable);
        if(but_check_slow != null)
            but_check_slow.setEnabled(enable);
        if(but_check_slowest != null)
            but_check_slowest.setEnabled(enable);
        if(but_check_more != null)
            but_check_more.setEnabled(enable);
    }


    /**
     * Picks the audio file name for the row's speed and reports whether that file exists in the
     * download directory. When the speed is -1, mStrAudioName keeps its previous value before the
     * check.
     */
    private boolean checkTrackFile(int selectIndex, PTrackItem trackitem) {
        if(trackitem == null)
            return false;

        int viewIdx = getAudioSpeedMode(selectIndex);
        if(viewIdx == 0)
            mStrAudioName = trackitem.strAudioNormal;
        else if(viewIdx == 1)
            mStrAudioName = trackitem.strAudioSlow;
        else if(viewIdx == 2)
            mStrAudioName = trackitem.strAudioVerySlow;

        strDownloadPath = Constant.getAudioDownloadDir(context);
        if(!Constant.checkExistFile(strDownloadPath + mStrAudioName))
            return false;
        return true;
    }

    /**
     * Copies the track's image, names, dialog text and the chosen speed's label, duration and
     * audio file into the fragment's fields; a null track leaves them all unchanged.
     */
    private void refreshMediaPlayer(int selectIdx, PTrackItem trackitem) {
        if(trackitem != null) {
            mStrTrackImage = trackitem.strTrackImage;
            mStrTrackName = trackitem.strTrackName;
            mStrAlbumName = trackitem.strAlbumName;

            String title = mStrTrackName + " - " + mStrAlbumName;
            int viewIdx = getAudioSpeedMode(selectIdx);
            if(viewIdx == 0) {
                mStrSpeedMode = "Normal";
                mEndTime = trackitem.mNormalTime;
                mStrAudioName = trackitem.strAudioNormal;
            }
            else if(viewIdx == 1) {
                mStrSpeedMode = "Slow";
                mEndTime = trackitem.mSlowTime;
                mStrAudioName = trackitem.strAudioSlow;
            }
            else if(viewIdx == 2) {
                mStrSpeedMode = "Slowest";
                mEndTime = trackitem.mVerySlowTime;
                mStrAudioName = trackitem.strAudioVerySlow;
            }

            String data = Constant.getDurationString(mEndTime);
            mStrChatDialog = trackitem.strDialog;

            strDownloadPath = Constant.getAudioDownloadDir(context);
            Constant.checkExistFile(strDownloadPath + mStrAudioName);
        }
    }

    /**
     * Each call creates a new adapter and a new check array and re-queries the database, so it
     * discards selections and scroll state.
     */
    private void loadData() {
        SQLiteDatabase db = DBHelper.getInstance(getActivity()).getReadableDatabase();
        adapter = new TrackListAdapter(getActivity());

        // Must run before the query and before getShowMode, which decodes the mask this call
        // rebuilds.
        refreshShowMode();
        mTrackList = DBManager.loadTrackList(db, mGenderMode);
        int showmode = getShowMode();

        // For example, 12 tracks with normal and slowest shown give 24 rows.
        mTrackLength = mTrackList.size() * showmode;
        adapter.setList(mTrackList);
        list_track.setAdapter(adapter);

        list_track.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In select mode a tap toggles the row's own checkbox and its flag. setChecked
                // also fires the row listener, which writes the same value through the box's tag.
                if(mCheckSelectMode) {
                    CheckBox but_check_select = (CheckBox) view.findViewById(R.id.but_check_select);
                    boolean bCheck = !but_check_select.isChecked();
                    but_check_select.setChecked(bCheck);
                    mItemCheckList[position] = bCheck;
                } else {
                    int showmode = getShowMode();
                    // Returns early when no speed is selected, which also prevents dividing by
                    // zero below.
                    if (showmode == 0 || mTrackList == null || mTrackList.size() <= 0)
                        return;

                    mTrackListPos = position;
                    // Rows come in groups of showmode per track; with three speeds, position 7 is
                    // track 2 (7 / 3).
                    mTrackPos = position / showmode;
                    PTrackItem trackitem = mTrackList.get(mTrackPos);

                    PMainActivity context = (PMainActivity) getActivity();
                    if (context != null) {
                        // Playback is refused and a message shown when Constant.getFreespace()
                        // reports less than 10.
                        if(Constant.getFreespace() < 10){
                            context.showDownloadFailedSpaceMessage();
                            return;
                        }
                        context.bOnTrackClicked = true;
                        // Hands the whole filtered list, the current speed mask, the tapped row
                        // position and the category to the host, which resolves the row with the
                        // same mapping.
                        context.setMediaPlayerInfo(mTrackList, 1, 0,
                                mListShowMode,position, mGenderMode, true);
                    }
                }
            }
        });
        // A long press enters select mode. It returns false, so the long press is not reported as
        // consumed.
        list_track.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter != null) {
                    // switch to select mode
                    switchSelectMode(true);

                }
                return false;
            }
        });

        // The new adapter starts with checkboxes hidden, so the current mode is reapplied to it.
        if(mCheckSelectMode)
            adapter.showCheckBox(true);
        else
            adapter.showCheckBox(false);

        adapter.notifyDataSetChanged();
    }

    private void gotoConvDialog() {
        Intent intent = new Intent(getActivity(), PConversationDialogActivity.class);
        startActivity(intent);
    }

    /**
     * Sums normal-speed durations over the loaded list as an int; a null or empty list gives 0.
     * The next two methods do the same for the slow and slowest durations.
     */
    private int getTotalNormalTime() {
        int totalTime = 0;
        if (mTrackList != null) {
            for (int i = 0; i < mTrackList.size(); i++) {
                totalTime += mTrackList.get(i).mNormalTime;
            }
        }
        return totalTime;
    }

    private int getTotalSlowTime() {
        int totalTime = 0;
        if (mTrackList != null) {
            for (int i = 0; i < mTrackList.size(); i++) {
                totalTime += mTrackList.get(i).mSlowTime;
            }
        }
        return totalTime;
    }

    private int getTotalSlowestTime() {
        int totalTime = 0;
        if (mTrackList != null) {
            for (int i = 0; i < mTrackList.size(); i++) {
                totalTime += mTrackList.get(i).mVerySlowTime;
            }
        }
        return totalTime;
    }

    // bit flags: 1 = normal, 2 = slow, 4 = slowest
    private void refreshShowMode() {
        // For example, normal and slowest checked give 1 + 4 = 5.
        mListShowMode = 0;

        if(mCheckNormal)
            mListShowMode += 1;
        else
            mListShowMode += 0;
        if(mCheckSlow)
            mListShowMode += 2;
        else
            mListShowMode += 0;
        if(mCheckSlowest)
            mListShowMode += 4;
        else
            mListShowMode += 0;
    }

    // number of speed variants shown for each track
    private int getShowMode() {
        // Counts the set bits of the mask: 5 gives 2 and 7 gives 3. The result is also the divisor
        // for every row-to-track conversion.
        int showmode = 0;
        if((mListShowMode & 4) != 0)
            showmode += 1;
        else
            showmode += 0;
        if((mListShowMode & 2) != 0)
            showmode += 1;
        else
            showmode += 0;
        if((mListShowMode & 1) != 0)
            showmode += 1;
        else
            showmode += 0;
        return showmode;
    }

    // returns 0 = normal, 1 = slow, 2 = slowest, -1 = none for a list position
    public int getAudioSpeedMode(int absIndex) {
        int audiomode = 0;
        int showmode = getShowMode();
        if(showmode == 0)
            return -1;

        // The row splits into a track index (unused below) and a slot within that track's group;
        // for example, mask 5 and row 3 give track 1, slot 1.
        int vertIdx = absIndex / showmode;
        int horzIdx = absIndex % showmode;
        boolean slowFlag, slowestFlag;
        if((mListShowMode & 4) != 0)
            slowestFlag = true;
        else
            slowestFlag = false;
        if((mListShowMode & 2) != 0)
            slowFlag = true;
        else
            slowFlag = false;
        // With normal shown it takes slot 0, and the next slots go to slow and then slowest if
        // present. Mask 5, slot 1 therefore resolves to 2 (slowest).
        if((mListShowMode & 1) != 0) {
            switch(horzIdx) {
                case 0:
                    audiomode = 0;
                    break;
                case 1:
                    if(slowFlag)
                        audiomode = 1;
                    else
                    if(slowestFlag)
                        audiomode = 2;
                    else
                        audiomode = -1;
                    break;
                case 2:
                    if(slowFlag && slowestFlag)
                        audiomode = 2;
                    else
                        audiomode = -1;
            }
        } else {
            // Without normal, slow takes slot 0 and slowest slot 1 (mask 6), or slowest alone
            // takes every slot (mask 4). For any in-range row with showmode above 0, the result is
            // never -1.
            if (slowFlag) {
                if (horzIdx == 0)
                    audiomode = 1;
                else
                    audiomode = 2;
            } else
            if (slowestFlag) {
                audiomode = 2;
            } else
                audiomode = -1;
        }
        return audiomode;
    }

//
// inner class for Adapter
//

    public class TrackListAdapter extends BaseAdapter {

        Context mContext;
        /**
         * Shadows the fragment's field of the same name; loadData gives both the same list object.
         */
        private List<PTrackItem> mTrackList;
        /**
         * One field reused by every getView call, and it only points at the holder of the row
         * currently being bound.
         */
        private  ViewHolder holder;
        private boolean bCheckMode;
        private boolean bSetCheckAll;
        private LayoutInflater mInflater;
        private String roomid, email;
        private int  mRoomID = 0;

        public TrackListAdapter(Context context) {
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mContext = context;
        }
        public void setList(List<PTrackItem> trackList) {
            mTrackList = trackList;
            // The array's length equals getCount at this moment. It must be set after the mask is
            // refreshed, because a later mask change without a new setList would leave the array
            // the wrong size.
            mItemCheckList = new boolean[mTrackList.size() * getShowMode()];
            Arrays.fill(mItemCheckList, false);
        }
        /**
         * Clears every flag but keeps the array length, so the row count must be unchanged since
         * setList.
         */
        public void initCheckBox() {
            if(mTrackList == null)
                return;
            if(mItemCheckList == null)
                return;
            Arrays.fill(mItemCheckList, false);
        }
        public ArrayList<PlayListIDatatem> getSelectedTrackList() {
            ArrayList<PlayListIDatatem> list = new ArrayList<PlayListIDatatem>();
            PlayListIDatatem item;
            String slowType = "";

            // Scans rows in order, so the returned items follow list order, and each checked row
            // yields exactly one item.
            for(int i = 0 ; i < mItemCheckList.length ; i++) {
                if(mItemCheckList[i]) {
                    int showmode = getShowMode();
                    if(showmode == 0)
                        continue;
                    // Several rows share one track: with two speeds, rows 4 and 5 both read track
                    // 2.
                    int index = i / showmode;
                    PTrackItem trackitem = mTrackList.get(index);

                    item = new PlayListIDatatem();
                    item.mAlbumNumber = trackitem.mAlbumNumber;
                    item.strAlbumName = trackitem.strAlbumName;
                    item.strTrackName = trackitem.strTrackName;
                    item.strTrackImage = trackitem.strTrackImage;
                    item.strDialog = trackitem.strDialog;
                    item.strAudioSlowType = trackitem.strAudioSlowType;
                    item.strFirst = trackitem.strFirst;
                    item.strSecond = trackitem.strSecond;
                    item.strGender = trackitem.strGender;
                    item.strPlayListName = "";

                    // set speed mode
                    int viewIdx = getAudioSpeedMode(i);
                    // The chosen speed's duration and file always go into mNormalTime and
                    // strAudioNormal, and strSlowType records which speed they came from.
                    if(viewIdx == 0)
                    {
                        slowType = "normal";
                        item.mNormalTime = trackitem.mNormalTime;
                        item.strAudioNormal = trackitem.strAudioNormal;
                    }
                    else if(viewIdx == 1)
                    {
                        slowType = "slow" ;
                        item.mNormalTime = trackitem.mSlowTime;
                        item.strAudioNormal = trackitem.strAudioSlow;
                    }
                    else if(viewIdx == 2)
                    {
                        slowType = "slowest";
                        item.mNormalTime = trackitem.mVerySlowTime;
                        item.strAudioNormal = trackitem.strAudioVerySlow;
                    }
                    item.strSlowType = slowType;

                    list.add(item);
                }
            }
            return list;
        }

        /**
         * Ignored before setList has allocated the array.
         */
        public void setAllItemCheckState(boolean bChecked) {
            if(mItemCheckList != null)
                Arrays.fill(mItemCheckList, bChecked);
        }
        /**
         * Read by getView on each bind, so callers must notify the adapter for the change to show.
         */
        public void showCheckBox(boolean bMode) {
            bCheckMode = bMode;
        }
        public void setCheckBoxAll(boolean bChecked) {
            bSetCheckAll = bChecked;
        }

        @Override
        public int getCount() {
            // For example, 10 tracks with normal and slow shown give 20 rows; no speed shown gives
            // 0.
            return mTrackList == null ? 0 : mTrackList.size() * getShowMode();
        }
        @Override
        public Object getItem(int position) {
            // Rows have no model object of their own, so the position itself is returned; the row
            // id is likewise the position.
            return position;
        }
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int pos, View convertView, final ViewGroup parent) {

            // A new row inflates the layout with a fresh holder; a recycled row reuses the holder
            // stored in its tag.
            if(convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.ptracklist_adapter, null);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (holder != null) {
                // The child views are looked up again on every bind, even for recycled rows, and
                // then cached in the tag.
                holder.but_check_select = (CheckBox) convertView.findViewById(R.id.but_check_select);
                holder.img_track = (ImageView) convertView.findViewById(R.id.img_track);
                holder.txt_trackname = (TextView) convertView.findViewById(R.id.txt_trackname);
                holder.txt_albumname = (TextView) convertView.findViewById(R.id.txt_album_title);

                convertView.setTag(holder);
            }

            int showmode = getShowMode();
            // With no speed shown there are no rows, so this only avoids dividing by zero.
            if(showmode == 0)
                return convertView;

            int index = pos / showmode;
            PTrackItem trackitem = mTrackList.get(index);
            String imgUrl = trackitem.strTrackImage;
            // The number is the row position plus one, not the track number, so with two speeds
            // track 0 appears as rows 1 and 2.
            String trackname = pos + 1 + ". " +  trackitem.strTrackName;
            String strImgURL = "track_images/" + imgUrl;
            // Track images are read from the app's track_images asset folder, not from the
            // network.
            ImageProcess.loadAssetImage(context, strImgURL, holder.img_track);
            holder.txt_trackname.setText(trackname);

            String speedType = "";
            int viewIdx = getAudioSpeedMode(pos);
            if(viewIdx == 0)
            {
                speedType = "normal";
                String data = Constant.getDurationString(trackitem.mNormalTime);
            }
            else if(viewIdx == 1)
            {
                speedType = "slow";
                String data = Constant.getDurationString(trackitem.mSlowTime);
            }
            else if(viewIdx == 2)
            {
                speedType = "slowest";
                String data = Constant.getDurationString(trackitem.mVerySlowTime);
            }
            // The second line shows the album and the speed label for this row's slot.
            holder.txt_albumname.setText(trackitem.strAlbumName + " / " + speedType);

            // The listener is attached before the tag and check state are set below, so a recycled
            // box writes to its new position's flag rather than to the old one.
            holder.but_check_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Reads the row position stored on the box by the select-mode branch below.
                    Integer pos = (Integer) buttonView.getTag();
                    mItemCheckList[pos] = isChecked;
                }
            });

            if(bCheckMode) {
                holder.but_check_select.setVisibility(View.VISIBLE);
                // The tag is updated before setChecked so that the listener fired by setChecked
                // writes to this row's flag.
                holder.but_check_select.setTag(pos);
                holder.but_check_select.setChecked(mItemCheckList[pos]);
            } else {
                // Outside select mode the box is hidden and its tag is not updated.
                holder.but_check_select.setVisibility(View.GONE);
            }

            return convertView;
        }

        /**
         * Caches the four row views per recycled row, so getView can reach them through the row's
         * tag.
         */
        public class ViewHolder {
            CheckBox but_check_select;
            ImageView img_track;
            TextView txt_trackname;
            TextView txt_albumname;
        }
    }

}
