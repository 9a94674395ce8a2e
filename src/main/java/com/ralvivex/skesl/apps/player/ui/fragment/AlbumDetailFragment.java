/*
 * Shows the tracks of one album as a list where each track appears once for every checked playback
 * speed (normal, slow, slowest), and lets the user play a row or pick rows to add to a playlist.
 * The three speed checkboxes set the bit mask mListShowMode, and the popup menu sets mGenderMode.
 * Each change calls loadData, which queries the database, builds a new TrackListAdapter, and fills
 * the album header. The adapter and the click handlers turn a list row into a track and a speed
 * the same way: row / getShowMode() is the track index, and getAudioSpeedMode maps row %
 * getShowMode() to a speed. Row selections live in the shared mItemCheckList array, one flag per
 * visible row.
 */
package com.ralvivex.skesl.apps.player.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.PopupMenu;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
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
import com.ralvivex.skesl.apps.player.ui.PMainActivity;
import com.ralvivex.skesl.apps.player.ui.PlayListActivity;
import com.ralvivex.skesl.env.Analytics;
import com.ralvivex.skesl.env.DBHelper;
import com.ralvivex.skesl.util.ImageProcess;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AlbumDetailFragment extends Fragment {

    Context context;
    ListView list_track;
    TrackListAdapter adapter;
    View rootView;
    private List<PTrackItem> mTrackList;
    private ImageView img_album_detail;
    private TextView txt_album_title;
    private TextView txt_conversation;
    private TextView txt_normaltime;
    private TextView txt_slowtime;
    private TextView txt_slowesttime;
    private Button but_add_album;

    /**
     * Read from shared preferences in onCreateView before the first loadData, and used both as the
     * query key and as the asset image name.
     */
    private int nAlbumNumber=0;
    private int mCheckMoreMode;
    private int mTrackLength;
    private int mBeginTime;
    private int mEndTime;
    private String mStrAudioName;
    /**
     * Bit mask built by refreshShowMode from the three speed flags. getShowMode and
     * getAudioSpeedMode read it, so it must be refreshed before the adapter sizes its rows.
     */
    private int mListShowMode;
    private boolean mCheckNormal;
    private boolean mCheckSlow;
    private boolean mCheckSlowest;
    private CheckBox but_check_selectall;
    private CheckBox but_check_normal;
    private CheckBox but_check_slow;
    private CheckBox but_check_slowest;
    private CheckBox but_check_more;
    /**
     * True while the per-row checkboxes, select-all and add button are shown. It survives
     * loadData, so a filter change keeps the mode on but clears the selections.
     */
    private boolean mCheckSelectMode = false;

    /**
     * Gender filter passed to DBManager.loadTrackList. Values 0 to 4 match the popup items
     * showall, girlgirl, boyboy, boygirl and withkid in that order.
     */
    private int mGenderMode = 0;
    private int mShuffleMode = 0;
    private int mRepeatMode = 0;
    private int mTrackListPos;
    private int mTrackPos;
    private Boolean mIsPlaying = false;
    private String mStrAlbumName;
    private String mStrTrackName;
    private String mStrTrackImage;
    private String mStrSpeedMode;
    private String mStrChatDialog;
    private String strDownloadPath;

    /**
     * One flag per visible row, not per track, so its length is track count times the number of
     * checked speeds. Only setList replaces it, which happens on every loadData, so any filter
     * change drops all selections.
     */
    private boolean[] mItemCheckList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    /**
     * Finds the views and wires every listener. The initial check of the normal box runs the first
     * loadData from inside this method.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must be set before getAlbumNumber, which reads shared preferences through this context.
        context = getContext();

        Analytics.sendScreenName(getActivity().getApplication(), "Album Detail Screen");

        // Read before any checkbox is checked, because checking the normal box below triggers
        // loadData, which queries by this number.
        nAlbumNumber = getAlbumNumber();

        rootView = inflater.inflate(R.layout.pfragment_album_detail, container, false);
        list_track = (ListView) rootView.findViewById(R.id.list_track);
        img_album_detail = (ImageView) rootView.findViewById(R.id.img_album_detail);
        txt_album_title = (TextView) rootView.findViewById(R.id.txt_album_title);
        txt_conversation = (TextView) rootView.findViewById(R.id.txt_conversation);
        txt_normaltime = (TextView) rootView.findViewById(R.id.txt_normaltime);
        txt_slowtime = (TextView) rootView.findViewById(R.id.txt_slowtime);
        txt_slowesttime = (TextView) rootView.findViewById(R.id.txt_slowesttime);


        but_check_selectall = (CheckBox) rootView.findViewById(R.id.but_check_selectall);
        but_check_normal = (CheckBox) rootView.findViewById(R.id.but_check_normal);
        // Fills every row flag with the new state and redraws. The adapter is null until the first
        // loadData, so an early toggle does nothing.
        but_check_selectall.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (adapter != null) {
                    adapter.setAllItemCheckState(b);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        but_check_normal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The flag is stored before loadData, so refreshShowMode sees the new value when
                // the list is rebuilt.
                mCheckNormal = b;

                if (b) {
                    // The getColor overload that takes a Theme exists only from API 23 (M), so
                    // older devices use the single-argument form.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        but_check_normal.setTextColor(getResources().getColor(R.color.white_color, getActivity().getTheme()));
                    } else {
                        but_check_normal.setTextColor(getResources().getColor(R.color.white_color));
                    }
                } else {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        but_check_normal.setTextColor(getResources().getColor(R.color.gray_second, getActivity().getTheme()));
                    } else {
                        but_check_normal.setTextColor(getResources().getColor(R.color.gray_second));
                    }
                }

                // Rebuilds the whole list for the new speed set. For example, turning normal off
                // with slow on changes each track from two rows to one.
                loadData();
            }
        });
        // If the box starts unchecked, setChecked fires the listener above, which runs the first
        // loadData with only normal set, since mCheckSlow and mCheckSlowest are still false here.
        mCheckNormal = true;
        but_check_normal.setChecked(mCheckNormal);

        but_check_slow = (CheckBox) rootView.findViewById(R.id.but_check_slow);
        but_check_slow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                mCheckSlow = b;

                if (b) {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        but_check_slow.setTextColor(getResources().getColor(R.color.white_color, getActivity().getTheme()));
                    } else {
                        but_check_slow.setTextColor(getResources().getColor(R.color.white_color));
                    }
                } else {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        but_check_slow.setTextColor(getResources().getColor(R.color.gray_second, getActivity().getTheme()));
                    } else {
                        but_check_slow.setTextColor(getResources().getColor(R.color.gray_second));
                    }
                }

                loadData();
            }
        });
        but_check_slowest = (CheckBox) rootView.findViewById(R.id.but_check_slowest);
        but_check_slowest.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                mCheckSlowest = b;

                if (b) {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        but_check_slowest.setTextColor(getResources().getColor(R.color.white_color, getActivity().getTheme()));
                    } else {
                        but_check_slowest.setTextColor(getResources().getColor(R.color.white_color));
                    }
                } else {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        but_check_slowest.setTextColor(getResources().getColor(R.color.gray_second, getActivity().getTheme()));
                    } else {
                        but_check_slowest.setTextColor(getResources().getColor(R.color.gray_second));
                    }
                }
                loadData();
            }
        });

        but_check_more = (CheckBox) rootView.findViewById(R.id.but_check_more);
        but_check_more.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // A new popup is built on each toggle, so its highlighted item always reflects the
                // current mGenderMode.
                PopupMenu popup = new PopupMenu(context, compoundButton);

                // Force the popup to show item icons
                try {
                    Field[] fields = popup.getClass().getDeclaredFields();
                    for (Field field : fields) {
                        if ("mPopup".equals(field.getName())) {
                            field.setAccessible(true);
                            Object menuPopupHelper = field.get(popup);
                            Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                            Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                            setForceIcons.invoke(menuPopupHelper, true);
                            break;
                        }
                    }
                } catch (Throwable e) {
                }

                // Unchecks the more button and greys its text when the menu closes, whether by an
                // item click or by dismissal.
                popup.setOnDismissListener(new PopupMenu.OnDismissListener() {

                    @Override
                    public void onDismiss (PopupMenu menu){
                        but_check_more.setChecked(false);
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                            but_check_more.setTextColor(getResources().getColor(R.color.gray_second, getActivity().getTheme()));
                        } else {
                            but_check_more.setTextColor(getResources().getColor(R.color.gray_second));
                        }
                    }
                });

                popup.getMenuInflater().inflate(R.menu.popup_showmore, popup.getMenu());

                // Tints every title and icon grey first. The switch below then turns only the
                // current gender mode's item white.
                Menu menu = popup.getMenu();
                for (int i = 0; i < menu.size(); i++) {
                    MenuItem item = menu.getItem(i);
                    SpannableString title = new SpannableString(item.getTitle());
                    int clr = 0;
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        clr = getResources().getColor(R.color.gray_second, getActivity().getTheme());
                    } else {
                        clr = getResources().getColor(R.color.gray_second);
                    }
                    title.setSpan(new ForegroundColorSpan(clr), 0, title.length(), 0);
                    item.setTitle(title);
                    Drawable mIcon = item.getIcon();
                    mIcon.setColorFilter(new PorterDuffColorFilter(clr, PorterDuff.Mode.MULTIPLY));
                }

                // mGenderMode values outside 0 to 4 match no case, so every item stays grey.
                switch (mGenderMode) {
                    case 0:
                        MenuItem item = menu.findItem(R.id.popup_showall);
                        SpannableString title = new SpannableString(item.getTitle());
                        int clr = Color.WHITE;
                        title.setSpan(new ForegroundColorSpan(clr), 0, title.length(), 0);
                        item.setTitle(title);
                        Drawable mIcon = item.getIcon();
                        mIcon.setColorFilter(new PorterDuffColorFilter(clr, PorterDuff.Mode.MULTIPLY));
                        break;
                    case 1:
                        item = menu.findItem(R.id.popup_girlgirl);
                        title = new SpannableString(item.getTitle());
                        clr = Color.WHITE;
                        title.setSpan(new ForegroundColorSpan(clr), 0, title.length(), 0);
                        item.setTitle(title);
                        mIcon = item.getIcon();
                        mIcon.setColorFilter(new PorterDuffColorFilter(clr, PorterDuff.Mode.MULTIPLY));
                        break;
                    case 2:
                        item = menu.findItem(R.id.popup_boyboy);
                        title = new SpannableString(item.getTitle());
                        clr = Color.WHITE;
                        title.setSpan(new ForegroundColorSpan(clr), 0, title.length(), 0);
                        item.setTitle(title);
                        mIcon = item.getIcon();
                        mIcon.setColorFilter(new PorterDuffColorFilter(clr, PorterDuff.Mode.MULTIPLY));
                        break;
                    case 3:
                        item = menu.findItem(R.id.popup_boygirl);
                        title = new SpannableString(item.getTitle());
                        clr = Color.WHITE;
                        title.setSpan(new ForegroundColorSpan(clr), 0, title.length(), 0);
                        item.setTitle(title);
                        mIcon = item.getIcon();
                        mIcon.setColorFilter(new PorterDuffColorFilter(clr, PorterDuff.Mode.MULTIPLY));
                        break;
                    case 4:
                        item = menu.findItem(R.id.popup_withkid);
                        title = new SpannableString(item.getTitle());
                        clr = Color.WHITE;
                        title.setSpan(new ForegroundColorSpan(clr), 0, title.length(), 0);
                        item.setTitle(title);
                        mIcon = item.getIcon();
                        mIcon.setColorFilter(new PorterDuffColorFilter(clr, PorterDuff.Mode.MULTIPLY));
                        break;
                }

                // Each item stores its gender code, reloads the list with the new filter, unchecks
                // the button and logs the choice. Returning true marks the click as handled.
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        switch (menuItem.getItemId()) {
                            case R.id.popup_showall:
                                mGenderMode = 0;
                                loadData();
                                but_check_more.setChecked(false);
                                Analytics.sendEvent(getActivity().getApplication(), "Album Detail Screen", "ShowAll");
                                break;
                            case R.id.popup_girlgirl:
                               mGenderMode = 1;
                                loadData();
                                but_check_more.setChecked(false);
                                Analytics.sendEvent(getActivity().getApplication(), "Album Detail Screen", "Girl-Girl");
                                break;
                            case R.id.popup_boyboy:
                                mGenderMode = 2;
                                loadData();
                                but_check_more.setChecked(false);
                                Analytics.sendEvent(getActivity().getApplication(), "Album Detail Screen", "Boy-Boy");
                                break;
                            case R.id.popup_boygirl:
                                mGenderMode = 3;
                                loadData();
                                but_check_more.setChecked(false);
                                Analytics.sendEvent(getActivity().getApplication(), "Album Detail Screen", "Boy-Girl");
                                break;
                            case R.id.popup_withkid:
                                mGenderMode = 4;
                                loadData();
                                but_check_more.setChecked(false);
                                Analytics.sendEvent(getActivity().getApplication(), "Album Detail Screen", "WithKid");
                                break;
                        }
                        return true;
                    }
                });
                // Checking shows the menu. Unchecking greys the button and dismisses this newly
                // built popup.
                if (b) {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        but_check_more.setTextColor(getResources().getColor(R.color.white_color, getActivity().getTheme()));
                    } else {
                        but_check_more.setTextColor(getResources().getColor(R.color.white_color));
                    }
                    popup.show();
                } else {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        but_check_more.setTextColor(getResources().getColor(R.color.gray_second, getActivity().getTheme()));
                    } else {
                        but_check_more.setTextColor(getResources().getColor(R.color.gray_second));
                    }
                    popup.dismiss();
                }
            }
        });

        but_add_album = (Button) rootView.findViewById(R.id.but_add_album);
        but_add_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Collects the checked rows, each tagged with its chosen speed, and passes them to
                // PlayListActivity as a Serializable extra. An empty selection only shows a toast.
                if (adapter != null) {
                    ArrayList<PlayListIDatatem> albumlist = adapter.getSelectedTrackList();
                    if (albumlist.size() > 0) {
                        Intent intent = new Intent(getActivity(), PlayListActivity.class);
                        intent.putExtra("playlistdata_list", (Serializable) albumlist);
                        startActivity(intent);
                        Analytics.sendEvent(getActivity().getApplication(), "Album Detail Screen", "Add "+"Items");
                    } else {
                        Toast.makeText(context, "Please select items to add", Toast.LENGTH_LONG).show();
                    }

                }
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers the activity as the dialog context for the play service, then sets the back
        // button, the footer and tab 0. A cast failure would occur if the host is not a
        // PMainActivity.
        PMainActivity activity = (PMainActivity) getActivity();
        if (activity != null) {
            PMediaPlayService.mDialogContext = getActivity();
            activity.showBackbutton(true);
            activity.showHideFooter(true);

            activity.checkTab(0);
        }

        // Clears every row flag on each resume, so selections made before leaving the screen are
        // not kept.
        if (adapter != null) {
            adapter.initCheckBox();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Calls the adapter without a null check, so it may only run after loadData has created one.
     * Leaving the mode also clears all row flags.
     */
    public void switchSelectMode(boolean bSel) {

        if (bSel) {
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
        }
        adapter.notifyDataSetChanged();
    }

    public boolean ismCheckSelectMode() {
        return mCheckSelectMode;
    }

    /**
     * Inner class, so it reads and writes the fragment's mItemCheckList, nAlbumNumber and
     * getShowMode. Its own mTrackList hides the fragment field of the same name.
     */
    public class TrackListAdapter extends BaseAdapter {

        Context mContext;
        private LayoutInflater mInflater;
        private List<PTrackItem> mTrackList;
        private ViewHolder holder;
        private String email;
        private int mRoomID = 0;
        private boolean bCheckMode;
        private boolean bSetCheckAll;
        private String roomid;

        public class ViewHolder {
            TextView txt_trackname;
            TextView txt_a_b_title;
            TextView txt_duration;
            CheckBox but_check_select;
        }

        public TrackListAdapter(Context c) {
            mInflater = (LayoutInflater) c
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mContext = c;
            bCheckMode = false;
            bSetCheckAll = false;
        }

        /**
         * Must run after refreshShowMode. For example, 10 tracks with normal and slow checked give
         * an array of 20 flags.
         */
        public void setList(List<PTrackItem> trackitemlist) {
            mTrackList = trackitemlist;
            mItemCheckList = new boolean[mTrackList.size() * getShowMode()];
            Arrays.fill(mItemCheckList, false);
        }

        /**
         * Returns early if setList has not run yet, and otherwise keeps the array length.
         */
        public void initCheckBox() {
            if (mTrackList == null) {
                return;
            }
            if (mItemCheckList == null) {
                return;
            }
            Arrays.fill(mItemCheckList, false);
        }

        /**
         * Walks the row flags and turns each checked row into a playlist entry for its track.
         */
        public ArrayList<PlayListIDatatem> getSelectedTrackList() {
            ArrayList<PlayListIDatatem> selectlist = new ArrayList<>();
            String strSlowType = "";

            for (int i = 0; i < mItemCheckList.length; i++) {
                if (!mItemCheckList[i]) {
                    continue;
                }

                int nShowMode = getShowMode();
                if (nShowMode==0) {
                    continue;
                }

                // For example, with 3 speeds shown, row 7 is track 2 (7 / 3), and
                // getAudioSpeedMode gives its speed from 7 % 3 = 1.
                int nPos = i / nShowMode;

                PTrackItem trackitem = mTrackList.get(nPos);
                PlayListIDatatem temp = new PlayListIDatatem();
                temp.mAlbumNumber = nAlbumNumber;
                temp.strAlbumName = trackitem.strAlbumName;
                temp.strTrackName = trackitem.strTrackName;
                temp.strTrackImage = trackitem.strTrackImage;
                temp.strDialog = trackitem.strDialog;
                temp.strAudioSlowType = trackitem.strAudioSlowType;
                temp.strFirst = trackitem.strFirst;
                temp.strSecond = trackitem.strSecond;
                temp.strGender = trackitem.strGender;
                temp.strPlayListName = "";


                // The chosen speed's duration and audio file go into the mNormalTime and
                // strAudioNormal fields whatever the speed. strSlowType records which speed was
                // picked.
                int nType = getAudioSpeedMode(i);
                if (nType == 0) {
                    strSlowType = "normal";
                    temp.mNormalTime = trackitem.mNormalTime;
                    temp.strAudioNormal = trackitem.strAudioNormal;
                } else if (nType == 1) {
                    strSlowType = "slow";
                    temp.mNormalTime = trackitem.mSlowTime;
                    temp.strAudioNormal = trackitem.strAudioSlow;
                } else if (nType == 2) {
                    strSlowType = "slowest";
                    temp.mNormalTime = trackitem.mVerySlowTime;
                    temp.strAudioNormal = trackitem.strAudioVerySlow;
                }

                temp.strSlowType = strSlowType;
                selectlist.add(temp);
            }
            return selectlist;
        }

        /**
         * Skips the fill before setList has created the array. The caller redraws afterwards so
         * visible checkboxes update.
         */
        public void setAllItemCheckState(boolean bState) {
            if (mItemCheckList != null) {
                Arrays.fill(mItemCheckList, bState);
            }

        }

        public void showCheckBox(boolean bShow) {
            bCheckMode = bShow;
        }

        public void setCheckBoxAll(boolean flag) {
            bSetCheckAll = flag;
        }

        @Override
        public int getCount() {
            // Row count is tracks times checked speeds, so it is 0 when no speed is checked, even
            // if tracks were loaded.
            return mTrackList == null ? 0 : mTrackList.size() * getShowMode();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            // A new row view gets a fresh holder. A recycled one reuses the holder stored in its
            // tag.
            if (view == null) {
                holder = new ViewHolder();
                view = mInflater.inflate(R.layout.palbum_detail_adapter, null);

            } else {
                holder = (ViewHolder) view.getTag();
            }

            // Views are looked up again on every call, and the holder is re-stored as the tag for
            // the next recycle.
            if (holder != null) {

                holder.but_check_select = (CheckBox) view.findViewById(R.id.but_check_select);
                holder.txt_trackname = (TextView) view.findViewById(R.id.txt_trackname);
                holder.txt_a_b_title = (TextView) view.findViewById(R.id.txt_a_b_title);
                holder.txt_duration = (TextView) view.findViewById(R.id.txt_duration);

                view.setTag(holder);
            }

            // With no speed checked getCount is 0, so this early return mainly guards against
            // division by zero.
            int nShowMode = getShowMode();
            if (nShowMode == 0) {
                return view;
            }
            int nPos = position / nShowMode;


            PTrackItem trackitem = mTrackList.get(nPos);

            // Numbers rows, not tracks. With two speeds, track 0 shows as rows "1." and "2.".
            String strTrackName = String.valueOf(position+1) + ". " + trackitem.strTrackName;
            holder.txt_trackname.setText(strTrackName);

            int nType = getAudioSpeedMode(position);
            String strSlowType = "";
            String strDuration = "";
            if (nType == 0) {
                strSlowType = "normal";
                strDuration = Constant.getDurationString(trackitem.mNormalTime);
            } else if (nType == 1) {
                strSlowType = "slow";
                strDuration = Constant.getDurationString(trackitem.mSlowTime);
            } else if (nType == 2) {
                strSlowType = "slowest";
                strDuration = Constant.getDurationString(trackitem.mVerySlowTime);
            }


            // The subtitle is "first - second / speed", where speed is the word picked above for
            // this row.
            String strABName = trackitem.strFirst+" - "+ trackitem.strSecond + " / " + strSlowType;

            holder.txt_a_b_title.setText(strABName);
            holder.txt_duration.setText(strDuration);

            // A recycled checkbox keeps its old listener until this line replaces it. The tag and
            // checked state set below then write the same value back into the flag array instead
            // of a stale row's index.
            holder.but_check_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    Integer value = (Integer) compoundButton.getTag();
                    mItemCheckList[value] = b;
                }
            });

            // The tag must be set before setChecked, because setChecked fires the listener, which
            // reads the tag as the row index.
            if (bCheckMode) {
                holder.but_check_select.setVisibility(View.VISIBLE);
                holder.but_check_select.setTag(position);
                holder.but_check_select.setChecked(mItemCheckList[position]);
            }else {
                holder.but_check_select.setVisibility(View.GONE);
            }
            return view;
        }
    }

    /**
     * Maps a list row to its track and speed, then stores that track's details in the fragment
     * fields. It divides by getShowMode, so it needs at least one speed checked.
     */
    private void selectTrack(int nPos) {
        int nShowMode = getShowMode();

        int nTrackPos = nPos / nShowMode;

        PTrackItem trackitem = mTrackList.get(nTrackPos);
        // Update information value
        refreshMediaPlayer(nPos, trackitem);

        Analytics.sendEvent(getActivity().getApplication(), "Album Detail Screen", "Select Track "+trackitem.strTrackName);

    }

    /**
     * Null checks let this run before onCreateView has found the filter buttons.
     */
    private void enableFilterButtons(boolean bUse) {
        if (but_check_normal != null) {
            but_check_normal.setEnabled(bUse);
        }
        if (but_check_slow != null) {
            but_check_slow.setEnabled(bUse);
        }
        if (but_check_slowest != null) {
            but_check_slowest.setEnabled(bUse);
        }
        if (but_check_more != null) {
            but_check_more.setEnabled(bUse);
        }
    }

    /**
     * Copies the track's name, album and image into fields, then picks the duration and audio file
     * for the row's speed.
     */
    private void refreshMediaPlayer(int nPos, PTrackItem trackitem) {

        if (trackitem == null) {
            return;
        }

        if (trackitem != null) {
            mStrTrackImage = trackitem.strTrackImage;
            mStrTrackName = trackitem.strTrackName;
            mStrAlbumName = trackitem.strAlbumName;

            String strCategoryTrackName = mStrTrackName + " - " + mStrAlbumName;

            // Speed comes from the row position, not the track. If it is -1 (no speed checked),
            // the speed, end time and audio name keep their previous values.
            int nCurType = getAudioSpeedMode(nPos);
            if (nCurType == 0) {
                mStrSpeedMode = "Normal";
                mEndTime = trackitem.mNormalTime;
                mStrAudioName = trackitem.strAudioNormal;
            } else if (nCurType == 1) {
                mStrSpeedMode = "Slow";
                mEndTime = trackitem.mSlowTime;
                mStrAudioName = trackitem.strAudioSlow;
            } else if (nCurType == 2) {
                mStrSpeedMode = "Slowest";
                mEndTime = trackitem.mVerySlowTime;
                mStrAudioName = trackitem.strAudioVerySlow;
            }
            String strCurTime = Constant.getDurationString(mEndTime);


            mStrChatDialog = trackitem.strDialog;

            // The audio path joins the download directory and the chosen speed's file name.
            strDownloadPath = Constant.getAudioDownloadDir(context);
            String strAudioName = strDownloadPath + mStrAudioName;

        }
    }

    private void loadData() {
        // Uses a new adapter each time, so row flags and check mode are rebuilt from the
        // fragment's current state.
        SQLiteDatabase db = DBHelper.getInstance(getActivity()).getReadableDatabase();
        adapter = new TrackListAdapter(getActivity());

        // Must come before setList and getShowMode, because both size their rows from
        // mListShowMode.
        refreshShowMode();

        mTrackList = DBManager.loadTrackList(db, nAlbumNumber, mGenderMode);

        int gettrackcnt = getShowMode();
        // Stores the visible row count, for example 12 tracks times 3 speeds gives 36.
        mTrackLength = mTrackList.size() * gettrackcnt;
        adapter.setList(mTrackList);

        list_track.setAdapter(adapter);
        // The position here is a row index across the speed-expanded list, not a track index.
        list_track.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // In select mode a tap toggles that row's checkbox and flag instead of playing.
                if (mCheckSelectMode) {
                    CheckBox checkView = (CheckBox) view.findViewById(R.id.but_check_select);
                    boolean bCheck = !checkView.isChecked();

                    checkView.setChecked(bCheck);
                    mItemCheckList[position] = bCheck;
                    return;
                }

                if (getShowMode() == 0) {
                    // No check filter
                    return;
                }

                if (mTrackList == null || mTrackList.size() <= 0) {
                    return;
                }

                // Check free space
                PMainActivity activity = (PMainActivity) getActivity();
                if (activity != null) {
                    // Refuses to start playback when Constant.getFreespace reports less than 10
                    // and shows the activity's space message.
                    if (Constant.getFreespace() < 10L) {
                        activity.showDownloadFailedSpaceMessage();
                        return;
                    }
                    activity.bOnTrackClicked = true;
                    // Hands the activity the full track list with the row position, speed mask and
                    // gender mode, so it can work out the track and speed the same way this screen
                    // does.
                    activity.setMediaPlayerInfo(mTrackList, 0, nAlbumNumber, mListShowMode, position, mGenderMode, true);
                }
            }
        });
        // A long press turns on select mode. Returning false leaves the event unconsumed.
        list_track.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (adapter != null) {
                    switchSelectMode(true);
                }
                return false;
            }
        });

        // Carries the current select mode into the new adapter so checkboxes stay visible after a
        // filter change.
        if (mCheckSelectMode){
            adapter.showCheckBox(true);
        }else {
            adapter.showCheckBox(false);
        }

        adapter.notifyDataSetChanged();

        // Header fields are filled only when the query returned tracks. With none, the previous
        // title, image and totals stay on screen.
        int nTrackCnt = mTrackList.size();
        if (nTrackCnt > 0) {
            PTrackItem trackitem = mTrackList.get(0);

            int nAlbumNo = nAlbumNumber;
            // The album image is loaded from the assets folder album_images, named by album
            // number, for example album 4 gives album_images/4.jpg.
            String strImagePath = String.valueOf(nAlbumNo) + ".jpg";
            String strAlbumTitle = trackitem.strAlbumName;

            int width = Constant.getScreenWidth() / 2;

            strImagePath  = "album_images/"+strImagePath;
            ImageProcess.loadAssetImage(context, strImagePath, img_album_detail);

            txt_album_title.setText(strAlbumTitle);
            // Counts tracks, not rows, and uses the first track's type word, for example "12
            // Dialog Conversations".
            String strConversation = String.format("%d %s Conversations", nTrackCnt, trackitem.strTrackType);
            txt_conversation.setText(strConversation);

            // Totals cover every loaded track for each speed, whatever speed boxes are checked.
            int nNormalDuration = getTotalNormalTime();
            int nSlowDuration = getTotalSlowTime();
            int nSlowestDuration = getTotalSlowestTime();

            txt_normaltime.setText(Constant.getDurationString(nNormalDuration) + " normal");
            txt_slowtime.setText(Constant.getDurationString(nSlowDuration) + " slow");
            txt_slowesttime.setText(Constant.getDurationString(nSlowestDuration) + " slowest");
        }
        PMainActivity activity = (PMainActivity) getActivity();
        // When the player service has no state yet, the first row is scrolled to and marked as
        // checked.
        if (activity != null && PMediaPlayService.getPlayerState() == PMediaPlayService.ServiceState.None) {
            list_track.setSelection(0);
            list_track.setItemChecked(0, true);
        }
    }

    /**
     * Sums normal durations over the loaded tracks. It gives 0 for a null or empty list, and the
     * two methods below do the same for slow and slowest.
     */
    private int getTotalNormalTime() {
        int nTime = 0;
        if (mTrackList != null) {
            for (int i = 0; i < mTrackList.size(); i++) {
                PTrackItem trackitem = mTrackList.get(i);
                nTime += trackitem.mNormalTime;
            }
        }
        return nTime;
    }

    private int getTotalSlowTime() {
        int nTime = 0;
        if (mTrackList != null) {
            for (int i = 0; i < mTrackList.size(); i++) {
                PTrackItem trackitem = mTrackList.get(i);
                nTime += trackitem.mSlowTime;
            }
        }
        return nTime;
    }

    private int getTotalSlowestTime() {
        int nTime = 0;
        if (mTrackList != null) {
            for (int i = 0; i < mTrackList.size(); i++) {
                PTrackItem trackitem = mTrackList.get(i);
                nTime += trackitem.mVerySlowTime;
            }
        }
        return nTime;
    }

    // Bit flags: 1 = normal, 2 = slow, 4 = slowest
    private void refreshShowMode() {
        // For example, normal and slowest checked with slow unchecked gives 1 + 0 + 4 = 5.
        if (mCheckNormal) {
            mListShowMode = 1;
        } else {
            mListShowMode = 0;
        }

        if (mCheckSlow) {
            mListShowMode += 2;
        } else {
            mListShowMode += 0;
        }

        if (mCheckSlowest) {
            mListShowMode += 4;
        } else {
            mListShowMode += 0;
        }
    }

    /**
     * Counts set bits among the three flags, giving rows per track from 0 to 3. For example, mask
     * 5 gives 2.
     */
    private int getShowMode() {
        int showmode = 0;
        if ((mListShowMode & 1) != 0) {
            showmode++;
        }
        if ((mListShowMode & 2) != 0) {
            showmode++;
        }
        if ((mListShowMode & 4) != 0) {
            showmode++;
        }
        return showmode;
    }

    /**
     * Get AlbumNumber from bookmark manager
     */
    private  int getAlbumNumber() {
        // Mode 0 is private. A missing key gives album 0.
        SharedPreferences sharePref = context.getSharedPreferences("BookmarkManager", 0);
        return sharePref.getInt("AlbumNumber", 0);
    }

    /**
     * Returns the speed of a list row: 0 normal, 1 slow, 2 slowest. It returns -1 only when no
     * speed is checked. Speeds repeat per track in the fixed order normal, slow, slowest, skipping
     * unchecked ones.
     */
    public int getAudioSpeedMode(int nPos) {
        int nPlayMode = -1;

        int nShowMode = getShowMode();
        if (nShowMode == 0) {
            return nPlayMode;
        }

        // nPos1 is the track index and nPos2 the slot within that track's rows. For example, mask
        // 5, row 3 gives track 1, slot 1, and since slow is off, slot 1 is slowest.
        int nPos1 = nPos / nShowMode;
        int nPos2 = nPos % nShowMode;


        boolean bNormalCheck = (mListShowMode & 1) != 0 ? true : false;
        boolean bSlowCheck = (mListShowMode & 2) != 0 ? true : false;
        boolean bVerySlowCheck = (mListShowMode & 4) != 0 ? true : false;

        // With normal on, slot 0 is always normal. Slot 1 is slow if checked, else slowest. Slot 2
        // exists only when all three are checked.
        if (bNormalCheck) {
            // nomal, slow, very slow
            if (nPos2 == 0) {
                // Normal
                nPlayMode = 0;
            } else if (nPos2 == 1) {
                if (bSlowCheck) {
                    // Slow
                    nPlayMode = 1;
                } else if (bVerySlowCheck) {
                    // Very Slow
                    nPlayMode = 2;
                }
            } else if (nPos2 == 2) {
                if (bSlowCheck && bVerySlowCheck) {
                    // Very Slow
                    nPlayMode = 2;
                }
            }
        } else {
            // slow, very slow
            if (bSlowCheck) {
                // Without normal, slot 0 is slow when it is checked. Any later slot can only be
                // slowest.
                if (nPos2 == 0) {
                    // Slow
                    nPlayMode = 1;
                } else {
                    if (bVerySlowCheck) {
                        // Very Slow
                        nPlayMode = 2;
                    }
                }
            } else {
                // Only slowest is checked here, so every row is slowest.
                if (bVerySlowCheck) {
                    // Very Slow
                    nPlayMode = 2;
                }
            }
        }
        return nPlayMode;
    }
}
