/*
 * Shows the albums stored in the local database as a grid and lets the user open, download or
 * remove each album. Each cell is drawn from a percentage kept in the "BookmarkManager" shared
 * preferences under the album title plus type. At 100 the cell is complete, while the album the
 * host is downloading shows a progress bar and any other album shows a download button. Tapping a
 * cell saves its album number to the same preferences and asks the host PMainActivity to show
 * AlbumDetailFragment. A download tap marks the item pending and passes it to the host's download
 * queue, while removal deletes the album's audio files and resets its percentage to 0. The host
 * refreshes the grid through updateAlbumList and initAlbumList.
 */
package com.ralvivex.skesl.apps.player.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvivex.skesl.R;
import com.ralvivex.skesl.apps.player.env.Constant;
import com.ralvivex.skesl.apps.player.env.DBManager;
import com.ralvivex.skesl.apps.player.model.PAlbumItem;
import com.ralvivex.skesl.apps.player.model.PTrackItem;
import com.ralvivex.skesl.apps.player.ui.PMainActivity;
import com.ralvivex.skesl.env.Analytics;
import com.ralvivex.skesl.env.DBHelper;
import com.ralvivex.skesl.util.ConnectionMonitor;
import com.ralvivex.skesl.util.ImageProcess;

import java.util.List;

public class AlbumFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Set in onCreateView from getContext and handed to the adapter and to saveAlbumNumber, so it
     * is null before the view is created.
     */
    Context mContext;
    View rootView;
    GridView grid_show;
    /**
     * Built by loadData. It stays null until onCreateView has run, which is why the public refresh
     * methods check it first.
     */
    MultiShowAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mContext = getContext();

        Analytics.sendScreenName(getActivity().getApplication(), "Album Screen");

        rootView = inflater.inflate(R.layout.pfragment_album, container, false);

        grid_show = (GridView) rootView.findViewById(R.id.grid_show);

        // Must run after grid_show is found, because it attaches the adapter and the click
        // listener to that grid.
        loadData();


        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // getActivity returns null once the fragment is detached, so the host's chrome is only
        // updated while attached; the cast expects the host to be a PMainActivity.
        PMainActivity mainActivity = (PMainActivity) getActivity();
        if (mainActivity != null) {
            mainActivity.showBackbutton(false);
            mainActivity.showHideFooter(true);

            // This screen selects tab 0; the playlist screen selects tab 2.
            mainActivity.checkTab(0);

            mainActivity.postDownloadMessage();
        }
    }

    /**
     * Redraws the cells without reloading the list; each redraw rereads the stored percentage and
     * the in-memory pending flag, so download progress saved elsewhere becomes visible.
     */
    public void updateAlbumList(){
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Clears every item's pending flag and then redraws, so any cell that is neither complete nor
     * the current download shows "Download audio files" again.
     */
    public void initAlbumList(){
        if (adapter != null) {
            adapter.initAlbumList();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads the album list once from the readable database. The final local is captured by the
     * click listener, so a tapped position indexes the same list the adapter draws.
     */
    private void loadData() {
        final List<PAlbumItem> mAlbumList = DBManager.loadAlbumList(DBHelper.getInstance(getActivity()).getReadableDatabase());
        adapter = new MultiShowAdapter(mContext);

        adapter.setList(mAlbumList);

        grid_show.setAdapter(adapter);
        grid_show.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight to the list index because the adapter has no header
                // cell: getCount equals the list size.
                int number = mAlbumList.get(position).getAlbumNumber();
                launchAlbumDetailPage(number);

                Analytics.sendEvent(getActivity().getApplication(), "Album Screen", "Select Album " + number);
            }
        });

        adapter.notifyDataSetChanged();
    }

    /**
     * Hands the album to the host's download queue; when the fragment is detached nothing is
     * queued.
     */
    public void AddAlbumQueue(PAlbumItem item){
        PMainActivity mainActivity = (PMainActivity) getActivity();
        if (mainActivity != null) {
            mainActivity.addDownloadQueue(item);
        }
    }

    /**
     * Returns the host activity's album list rather than the adapter's, or null when the fragment
     * is detached.
     */
    public List<PAlbumItem> getAlbumList(){
        PMainActivity mainActivity = (PMainActivity) getActivity();
        if (mainActivity != null) {
            return mainActivity.getmAlbumList();
        }

        return null;
    }


    /**
     * The album number is written to preferences before the fragment swap, and neither step
     * happens when the fragment is detached.
     */
    private void launchAlbumDetailPage(int number) {
        AlbumDetailFragment fragment = new AlbumDetailFragment();
        PMainActivity mainActivity = (PMainActivity) getActivity();

        if (mainActivity != null) {
            saveAlbumNumber(number);
            mainActivity.transactFragment(fragment);
        }
    }

    private void saveAlbumNumber(int number) {
        // The same preferences file also holds the per-album percentage keys and "_state" keys
        // read by the adapter.
        SharedPreferences prefs = mContext.getSharedPreferences("BookmarkManager", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        String KEY = "AlbumNumber";
        editor.putInt(KEY, number);
        // commit writes synchronously, so the number is stored before transactFragment is called.
        editor.commit();
    }

    /**
     * Binds PAlbumItem objects to grid cells and reads each album's download state from shared
     * preferences on every bind.
     */
    public class MultiShowAdapter extends BaseAdapter {
        private List<PAlbumItem> mAlbumList;
        private LayoutInflater mInflater;
        /**
         * One holder field is reassigned on every getView call. The click listeners therefore take
         * their position from view tags, not from this field.
         */
        private ViewHolder holder;
        private Context context;

        public MultiShowAdapter(Context context) {
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.context = context;
        }

        private void setList(List<PAlbumItem> list) {
            mAlbumList = list;
        }

        @Override
        public int getCount() {
            // A null list yields an empty grid.
            return (mAlbumList == null) ? 0 : mAlbumList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {

            return position;
        }


        public void initAlbumList() {
            if (mAlbumList != null) {
                for (int i= 0; i < mAlbumList.size(); i++){
                    // The pending flag lives only on the in-memory items and is never written to
                    // preferences.
                    mAlbumList.get(i).bPending = false;
                }
            }
        }

        @Override
        public boolean isEnabled(int position) {
            String albumTitle = mAlbumList.get(position).strAlbumTitle;
            int percent = GetAlbumPercent(albumTitle);
            boolean bCompleted = (percent == 100);

            if (bCompleted) return true;

            return true;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Only a newly inflated cell gets its views looked up and its listeners attached. A
            // recycled cell keeps its listeners, which read the current position from the tag set
            // during binding.
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = mInflater.inflate(R.layout.palbum_page_layout, null);

                holder.rel_progress = (RelativeLayout) convertView.findViewById(R.id.rel_progress);
                holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
                holder.rel_complete = (RelativeLayout) convertView.findViewById(R.id.rel_complete);
                holder.rel_button = (RelativeLayout) convertView.findViewById(R.id.rel_button);

                holder.imgAlbumPage = (ImageView) convertView.findViewById(R.id.img_album_page);
                holder.txt_albumTitle = (TextView) convertView.findViewById(R.id.txt_album_title);
                holder.txt_type = (TextView) convertView.findViewById(R.id.txt_type);
                holder.img_album_close = (ImageView) convertView.findViewById(R.id.img_album_close);
                holder.but_download = (Button) convertView.findViewById(R.id.but_download);

                holder.img_album_close.setOnClickListener(new View.OnClickListener() {
                                                              @Override
                                                              public void onClick(View v) {
                                                                  // The close icon's tag is set only in the complete
                                                                  // (percent 100) branch, which is also the only
                                                                  // branch where the icon can be visible.
                                                                  final int position = (int) v.getTag();

                                                                  new AlertDialog.Builder(getActivity()).
                                                                          setMessage(R.string.text_removealbum).
                                                                          setPositiveButton(R.string.purchase_app_02, new DialogInterface.OnClickListener() {
                                                                              public void onClick(DialogInterface dialogInterface, int button) {

                                                                                  PAlbumItem album = (PAlbumItem) mAlbumList.get(position);

                                                                                  // The files are deleted before the percentage is
                                                                                  // reset, so on the next bind the cell falls to the
                                                                                  // download-button state.
                                                                                  deleteAlbumAudioFiles(album.getAlbumNumber());

                                                                                  album.bPending = false;

                                                                                  // The key is title plus type, matching the lookup in
                                                                                  // getView; the "_state" key is left unchanged.
                                                                                  SaveAlbumPercent(album.strAlbumTitle+album.strAlbumType, 0);

                                                                                  notifyDataSetChanged();
                                                                              }
                                                                          }).
                                                                          setNegativeButton(R.string.purchase_app_03, new DialogInterface.OnClickListener() {
                                                                              public void onClick(DialogInterface dialog, int id) {
                                                                              }
                                                                          }).
                                                                          show();

                                                                  // Logged when the confirmation dialog is shown,
                                                                  // whichever button is then pressed.
                                                                  Analytics.sendEvent(getActivity().getApplication(),"Album Screen", "Delete Album " + position);
                                                              }
                                                          }
                );


                holder.but_download.setOnClickListener(new View.OnClickListener() {
                                                           @Override
                                                           public void onClick(View v) {
                                                               // The tag is set only in the download-button branch
                                                               // of the bind step.
                                                               int position = (int) v.getTag();
                                                               PAlbumItem albumItem = mAlbumList.get(position);

                                                               // v is the button itself, because View.findViewById
                                                               // matches the view's own id before searching
                                                               // children.
                                                               Button but_download = (Button) v.findViewById(R.id.but_download);

                                                               // An item that is already pending is not queued
                                                               // again; this tap also sends no analytics event.
                                                               if (albumItem.bPending) {                       //--- button status is pending....
                                                                   return;
                                                               }

                                                               if (!ConnectionMonitor.isNetworkAvailable(context)) {
                                                                   showDownloadFailedMessage();
                                                               } else if (Constant.getFreespace() < 10) {
                                                                   showDownloadFailedSpaceMessage();
                                                               } else {
                                                                   if (but_download != null) {
                                                                       // The flag is set and the text changed directly on
                                                                       // the button, so the cell shows "Pending..." without
                                                                       // a redraw, and later binds restore that text from
                                                                       // the flag.
                                                                       albumItem.bPending = true;

                                                                       but_download.setText("Pending...");

                                                                       AddAlbumQueue(albumItem);

                                                                       Toast.makeText(context, "Download will begin shortly",
                                                                               Toast.LENGTH_LONG).show();
                                                                   }
                                                               }

                                                               // Sent for both the failure dialogs and a successful
                                                               // queueing.
                                                               Analytics.sendEvent(getActivity().getApplication(), "Album Screen", "Download Album " + position);
                                                           }
                                                       }

                );

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            // The bind step runs for both new and recycled cells and resets every panel's
            // visibility, so no state from a previous album carries over.
            PAlbumItem item = mAlbumList.get(position);

            String albumImage = item.strAlbumNumber + ".jpg";

            int imgWidth = Constant.getScreenWidth() / 2;
            int imgHeight = imgWidth;

            String albumTitle = item.strAlbumTitle;
            String albumType = item.strAlbumType;

            boolean bDownloaded = GetAlbumState(albumTitle+albumType);
            int percent = GetAlbumPercent(albumTitle+albumType);

            // Thumbnails come from the assets folder as album_images/<strAlbumNumber>.jpg at 200
            // by 200.
            ImageProcess.loadAssetImage(context, "album_images/" + albumImage, holder.imgAlbumPage, 200, 200);


            // Picks one of three states. For example, percent 40 while strCurrentDownloadAlbum
            // equals this title shows the progress bar at 40. Percent 40 while another album
            // downloads, or percent 0, shows the download button.
            if (percent == 100) {
                holder.img_album_close.setTag(position);

                // The first album never offers removal, even when complete.
                if (position == 0) {
                    holder.img_album_close.setVisibility(View.GONE);
                } else {
                    holder.img_album_close.setVisibility(View.VISIBLE);
                }
                holder.rel_progress.setVisibility(View.GONE);
                holder.rel_button.setVisibility(View.GONE);
                holder.rel_complete.setVisibility(View.VISIBLE);

                holder.txt_albumTitle.setText(item.strAlbumTitle);
                holder.txt_type.setText(item.strAlbumType);
            } else {
                holder.rel_complete.setVisibility(View.GONE);
                holder.img_album_close.setVisibility(View.GONE);

                // strCurrentDownloadAlbum is a static field shared with PMainActivity and is
                // compared with the title alone, without the type.
                if (PMainActivity.strCurrentDownloadAlbum != null && PMainActivity.strCurrentDownloadAlbum.equals(item.strAlbumTitle) && percent != 0) {
                    if (PMainActivity.strCurrentDownloadAlbum.equals(item.strAlbumTitle) && percent != 0) {
                        holder.rel_progress.setVisibility(View.VISIBLE);
                        holder.rel_button.setVisibility(View.GONE);

                        holder.progressBar.setProgress(percent);
                    }
                } else {
                    holder.rel_progress.setVisibility(View.GONE);
                    holder.rel_button.setVisibility(View.VISIBLE);

                    // Restores the "Pending..." text on recycled cells from the item's flag.
                    if (mAlbumList.get(position).bPending) {
                        holder.but_download.setText("Pending...");
                    } else {
                        holder.but_download.setText("Download audio files");
                    }

                    // Tag read by the download click listener.
                    holder.but_download.setTag(position);
                }
            }

            return convertView;
        }

        /**
         * Stores a download percentage under the given key, synchronously through commit.
         */
        private void SaveAlbumPercent(String title, int percent){
            SharedPreferences prefs = context.getSharedPreferences("BookmarkManager", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();

            editor.putInt(title, percent);
            editor.commit();
        }


        /**
         * A missing key yields 0, so an album never downloaded shows the download button.
         */
        private int GetAlbumPercent(String title){
            int percent = 0;

            SharedPreferences prefs = context.getSharedPreferences("BookmarkManager", Context.MODE_PRIVATE);
            percent = prefs.getInt(title, 0);

            return percent;
        }

        /**
         * Reads the boolean stored under the given key plus "_state", defaulting to false.
         */
        private boolean GetAlbumState(String title){
            String state = title + "_state";
            boolean bState = false;

            SharedPreferences prefs = context.getSharedPreferences("BookmarkManager", Context.MODE_PRIVATE);
            bState = prefs.getBoolean(state, false);

            return bState;
        }


        /**
         * Loads the album's tracks from the database and deletes the normal, slow and very-slow
         * audio files of each track, building each path from the download directory string plus
         * the file name; an empty track list deletes nothing.
         */
        private void deleteAlbumAudioFiles(int albumNumber){
            List<PTrackItem> tracks = DBManager.loadTrackList(DBHelper.getInstance(context).getReadableDatabase(), albumNumber, 0);
            String strPath = Constant.getAudioDownloadDir(context);

            for (int i = 0; i < tracks.size(); i++){
                PTrackItem item = tracks.get(i);

                String audioNormal = item.strAudioNormal;
                String audioSlow = item.strAudioSlow;
                String audioVerySlow = item.strAudioVerySlow;

                Constant.deleteFile(strPath + audioNormal);
                Constant.deleteFile(strPath + audioSlow);
                Constant.deleteFile(strPath + audioVerySlow);
            }
        }




        /**
         * Caches the cell's views so recycled cells skip the findViewById lookups.
         */
        public class ViewHolder {
            RelativeLayout rel_progress;
            ProgressBar progressBar;
            RelativeLayout rel_complete;
            RelativeLayout rel_button;
            ImageView img_album_close;
            ImageView imgAlbumPage;
            TextView txt_albumTitle;
            TextView txt_type;
            Button but_download;
        }
    }

    /**
     * Shown when no network is available; its OK button only closes the dialog.
     */
    private void showDownloadFailedMessage() {
        new AlertDialog.Builder(getActivity()).
                setMessage(R.string.error_audio_download).
                setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int button) { }
                }).
                create().
                show();
    }

    /**
     * Shown when free space is below the threshold; its OK button only closes the dialog.
     */
    public void showDownloadFailedSpaceMessage() {
        new AlertDialog.Builder(getActivity()).
                setMessage(R.string.error_audio_download_space).
                setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int button) { }
                }).
                create().
                show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
