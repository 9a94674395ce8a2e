/*
 * Lists the user's playlists from the local database, with an extra first row for creating a new
 * one, so row n (n ≥ 1) maps to playlist index n - 1. Tapping the first row opens a create dialog
 * with a numbered default name. Tapping another row opens PlayListDetailActivity for a result, and
 * a RESULT_OK under request code 1001 switches the host into track-add mode for the returned
 * playlist. Long-pressing a playlist row opens a dialog to rename it or, after a yes/no
 * confirmation, delete it. Every change and every onResume calls loadData, which builds a new
 * adapter that rereads the playlists from the database.
 */
package com.ralvivex.skesl.apps.player.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvivex.skesl.R;
import com.ralvivex.skesl.apps.player.env.Constant;
import com.ralvivex.skesl.apps.player.env.DBManager;
import com.ralvivex.skesl.apps.player.model.PlayListIDatatem;
import com.ralvivex.skesl.apps.player.model.PlayListItem;
import com.ralvivex.skesl.apps.player.ui.PMainActivity;
import com.ralvivex.skesl.apps.player.ui.PlayListDetailActivity;
import com.ralvivex.skesl.apps.player.ui.custom.EditPlayListDialog;
import com.ralvivex.skesl.apps.player.util.CreatePlayListDialog;
import com.ralvivex.skesl.env.Analytics;
import com.ralvivex.skesl.env.DBHelper;
import com.ralvivex.skesl.util.ImageProcess;

import java.util.List;

public class PlayListFragment extends Fragment implements AdapterView.OnItemClickListener {
    View rootView;
    ListView list_playlist;
    /**
     * Set in onCreateView and used by the adapter when loading row thumbnails.
     */
    Context context;

    /**
     * Replaced with a new instance on every loadData, so holding an older reference gives stale
     * data.
     */
    PlayListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        context = getContext();

        Analytics.sendScreenName(getActivity().getApplication(), "PlayList Screen");

        rootView = inflater.inflate(R.layout.pfragment_playlist, container, false);

        list_playlist = (ListView) rootView.findViewById(R.id.list_playlist);

        list_playlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Row 0 is the synthetic create row, not a playlist.
                if (position == 0) {
                    final CreatePlayListDialog createPlayListDialog = new CreatePlayListDialog();

                    // The default name numbers the count plus one with at least two digits: with 3
                    // playlists it is "Playlist04", and with 12 it is "Playlist13".
                    int num = adapter.mPlayList.size() + 1;
                    String strNum = String.format("Playlist%02d", num);

                    createPlayListDialog.setDialog(getActivity(), "Create new playlist", strNum);
                    createPlayListDialog.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The playlist is created only when the dialog exposes its text field;
                            // the dialog is dismissed either way.
                            if (createPlayListDialog.textMessage != null) {
                                String strPlayListName = createPlayListDialog.textMessage.getText().toString();
                                Constant.createPlayList(getActivity(), strPlayListName);

                                // Rebuilds the adapter from the database so the new playlist
                                // appears.
                                loadData();
                            }

                            createPlayListDialog.dialog.dismiss();
                        }
                    });

                    createPlayListDialog.setOnCancelListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            createPlayListDialog.dialog.dismiss();
                        }
                    });

                    createPlayListDialog.showDialog();

                    Analytics.sendEvent(getActivity().getApplication(),
                            "PlayList Screen", "Create Playlist");
                } else {
                    gotoPlayListDetail(position);

                    Analytics.sendEvent(getActivity().getApplication(),
                            "PlayList Screen", "Goto Playlist");
                }
            }
        });

        list_playlist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                // Returning true consumes the long press on the create row, so no edit dialog
                // opens and no click follows.
                if (position == 0) {
                    return true;
                }

                // Subtracts one to skip the create row.
                PlayListItem item = adapter.mPlayList.get(position - 1);

                if (item != null) {
                    final EditPlayListDialog editPlayListDialog = new EditPlayListDialog();

                    // Copied into finals so the rename and delete callbacks act on the playlist
                    // that was long-pressed, even after the list reloads.
                    final String strPlayListName = item.strPlayListName;
                    final int playListNo = item.playListNo;

                    editPlayListDialog.setDialog(getActivity(), "Edit playlist", strPlayListName);
                    editPlayListDialog.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (editPlayListDialog.textMessage != null) {
                                String strPlayListNameTemp = editPlayListDialog.textMessage.getText().toString();
                                Constant.editPlayList(getActivity(), playListNo, strPlayListNameTemp);

                                loadData();
                            }

                            editPlayListDialog.dialog.dismiss();
                        }
                    });

                    editPlayListDialog.setOnCancelListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            editPlayListDialog.dialog.dismiss();
                        }
                    });

                    editPlayListDialog.setOnDeleteListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The edit dialog is closed before the confirmation appears, so only
                            // one dialog is on screen.
                            editPlayListDialog.dialog.dismiss();

                            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // One listener serves both buttons; only the positive button
                                    // deletes and reloads.
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            Constant.deletePlayList(getActivity(), playListNo);
                                            loadData();
                                            break;

                                        case DialogInterface.BUTTON_NEGATIVE:
                                            break;
                                    }
                                }
                            };

                            String Message = "Delete " + strPlayListName + " playlist?";

                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setMessage(Message).setPositiveButton("Yes", onClickListener)
                                    .setNegativeButton("No", onClickListener).show();

                        }
                    });

                    editPlayListDialog.showDialog();

                    Analytics.sendEvent(getActivity().getApplication(),
                            "PlayList Screen", "Edit Playlist");
                }

                return true;
            }
        });

        loadData();

        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();

        PMainActivity mainActivity = (PMainActivity) getActivity();
        if (mainActivity != null) {
            // This screen shows the back button and selects tab 2.
            mainActivity.showBackbutton(true);
            mainActivity.checkTab(2);
        }

        // Reloads on every resume, so changes made in PlayListDetailActivity show up on return;
        // the first display therefore loads twice, once here and once in onCreateView.
        loadData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 1001 matches the request code in gotoPlayListDetail. A missing "playlist_no" extra reads
        // as 0.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            String strPlaylistName = data.getStringExtra("playlist_name");
            int playlistNo = data.getIntExtra("playlist_no", 0);

            PMainActivity mainActivity = (PMainActivity) getActivity();
            if (mainActivity != null) {
                mainActivity.switchTrackAddMode(strPlaylistName, playlistNo);
            }
        }

    }

    private void gotoPlayListDetail(int position) {
        // Row position minus one gives the playlist index, matching the create-row offset.
        PlayListItem item = adapter.mPlayList.get(position - 1);

        if (item != null) {
            String strPlayListName = item.strPlayListName;
            int playListNo = item.playListNo;

            Intent intent = new Intent(getActivity(), PlayListDetailActivity.class);
            intent.putExtra("playlist_name", strPlayListName);
            intent.putExtra("playlist_no", playListNo);
            // The result returns through onActivityResult with request code 1001.
            startActivityForResult(intent, 1001);
        }
    }


    /**
     * Builds a new adapter, which loads the playlists in its constructor. The list is only
     * attached when the view exists, so a call before onCreateView just builds the adapter.
     */
    private void loadData() {
        SQLiteDatabase sqLiteDatabase = DBHelper.getInstance(getActivity()).getReadableDatabase();
        adapter = new PlayListAdapter(getActivity(), sqLiteDatabase);

        if (list_playlist != null) {
            list_playlist.setAdapter(adapter);

            adapter.notifyDataSetChanged();
        }
    }

    public class PlayListAdapter extends BaseAdapter {
        private List<PlayListItem> mPlayList;
        private String email;
        private String roomid;
        private int mRoomID = 0;
        private LayoutInflater mInflater;
        private ViewHolder holder;
        Context mContext;
        private SQLiteDatabase sqLiteDatabase;

        /**
         * Loads the playlists at construction, so each adapter is a snapshot of the database at
         * that moment.
         */
        public PlayListAdapter(Context context, SQLiteDatabase sqLiteDatabase) {
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mContext = context;
            this.sqLiteDatabase = sqLiteDatabase;
            mPlayList = DBManager.loadPlayList(sqLiteDatabase);
        }

        public void setList(List<PlayListItem> list) {
            mPlayList = list;
        }

        @Override
        public int getCount() {
            // Adds one for the create row; a null list yields no rows at all, not even the create
            // row.
            return (mPlayList == null) ? 0 : mPlayList.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // Returns the boxed position rather than a playlist.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row gets a new holder, and a recycled row takes its holder from the tag.
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = mInflater.inflate(R.layout.ptracklist_adapter, null);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The views are looked up and the holder re-tagged on every bind, new or recycled.
            if (holder != null) {
                holder.img_playlist = (ImageView) convertView.findViewById(R.id.img_track);

                holder.txt_playlistname = (TextView) convertView.findViewById(R.id.txt_trackname);
                holder.txt_playlistdesc = (TextView) convertView.findViewById(R.id.txt_album_title);

                convertView.setTag(holder);
            }

            // The create row has a fixed icon and label and an empty description.
            if (position == 0) {
                holder.img_playlist.setImageResource(R.mipmap.add_playlist);
                holder.txt_playlistname.setText("Create playist");
                holder.txt_playlistdesc.setText("");
            } else {
                PlayListItem item = mPlayList.get(position - 1);

                String strPlaylistName = item.strPlayListName;
                // Runs a database query per bound row to get that playlist's entries. The
                // description reads like "3 tracks / <duration>", with the duration built from
                // Constant's total slow time of those entries.
                List<PlayListIDatatem> items = DBManager.getPlayListData(item.playListNo, sqLiteDatabase);
                String duration = Constant.getDurationString(Constant.getTotalSlowTime(items));
                String numTracks = items.size() + " tracks / " + duration;

                if (items.size() > 0) {
                    // The thumbnail is the first entry's track image from the assets folder
                    // track_images; an empty playlist gets the default drawable.
                    String strImage = "track_images/" + items.get(0).strTrackImage;

                    ImageProcess.loadAssetImage(context, strImage, holder.img_playlist);
                } else {
                    holder.img_playlist.setImageResource(R.drawable.default_playlist);
                }

                holder.txt_playlistname.setText(strPlaylistName);
                holder.txt_playlistdesc.setText(numTracks);
            }

            return convertView;
        }

        public class ViewHolder {
            ImageView img_playlist;
            TextView txt_playlistname;
            TextView txt_playlistdesc;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
