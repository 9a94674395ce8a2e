/*
 * Shows the saved playlists as a list whose first row creates a new playlist, so that the tracks
 * passed in through the launching intent can be added to one of them. Tapping a playlist row
 * writes those tracks into it through DBManager, starts PlayListDetailActivity for that playlist
 * and finishes this screen. Long-pressing a playlist row opens an edit dialog for renaming or
 * deleting it. Every create, rename or delete is followed by loadData, which builds a fresh
 * PlayListAdapter that rereads the playlists from the database. List positions are offset by one
 * against the adapter's playlist list because of the leading create row.
 */
package com.ralvivex.skesl.apps.player.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.ralvivex.skesl.apps.player.ui.custom.EditPlayListDialog;
import com.ralvivex.skesl.apps.player.util.CreatePlayListDialog;
import com.ralvivex.skesl.env.Analytics;
import com.ralvivex.skesl.env.DBHelper;
import com.ralvivex.skesl.util.ImageProcess;

import java.util.List;

public class PlayListActivity extends AppCompatActivity {

    /**
     * Intent extra key for the serializable List of PlayListIDatatem that is added to whichever
     * playlist the user taps.
     */
    public static final String TAG_PLAYLISTDATA_LIST = "playlistdata_list";

	private Context context;
	private ListView list_playlist;

	/**
	 * Tracks received from the intent, read only when a playlist row is tapped; null if the
	 * launching intent carried no such extra.
	 */
	private List<PlayListIDatatem> playListIDatatemList;

	public PlayListActivity() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pfragment_playlist);

		Analytics.sendScreenName(getApplication(), "Playlist Screen");

		// The application context is used for database access, adapter inflation and starting the
		// detail screen, while the dialogs are given the activity itself.
		context = getApplicationContext();

		// full screen mode
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null){
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(getResources().getString(R.string.addtoplaylist));
        }

        // Unchecked cast: the extra must hold a List of PlayListIDatatem, or reading elements
        // later fails with a ClassCastException.
        playListIDatatemList = (List<PlayListIDatatem>)getIntent().getSerializableExtra(TAG_PLAYLISTDATA_LIST);

        list_playlist = (ListView)findViewById(R.id.list_playlist);
        list_playlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
                // Row 0 is the create entry drawn by the adapter, so real playlists start at row
                // 1.
                if(position == 0){
                    // add playlist
                    final CreatePlayListDialog createPlayListDialog = new CreatePlayListDialog();
                    // The suggested name counts existing playlists, e.g. with 3 playlists it is
                    // Playlist04, and with 100 or more the padding no longer matters, giving
                    // Playlist101. The adapter is always set here, because loadData runs at the
                    // end of onCreate before any click can arrive.
                    String name = String.format("Playlist%02d", adapter.mPlayList.size()+1);
                    createPlayListDialog.setDialog(PlayListActivity.this, "Create new playlist", name);
                    createPlayListDialog.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The playlist is created and the list reloaded only when the dialog's
                            // text field exists, but the dialog is dismissed either way.
                            if(createPlayListDialog.textMessage != null){
                                Constant.createPlayList(PlayListActivity.this, createPlayListDialog.textMessage.getText().toString());
                                loadData();
                                // Keeps the soft keyboard hidden on this screen once the dialog
                                // has closed.
                                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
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

                    Analytics.sendEvent(getApplication(), "Playlist Screen", "Create Playlist");
                }else{
                    // Subtracting one maps the list row to the adapter's playlist index, so row 2
                    // is the second playlist (index 1).
                    final PlayListItem playListItem = adapter.mPlayList.get(position-1);
                    if(playListItem != null){
                        String playListName = playListItem.strPlayListName;
                        int playListNo = playListItem.playListNo;

                        DBHelper dbHelper = DBHelper.getInstance(context);
                        SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
                        // The passed tracks are stored in the chosen playlist before the detail
                        // screen is started.
                        DBManager.addPlayListData(playListNo, playListIDatatemList, sqLiteDatabase);

                        Intent intent = new Intent(context, PlayListDetailActivity.class);
                        intent.putExtra("playlist_name", playListName);
                        intent.putExtra("playlist_no", playListNo);

                        startActivity(intent);
                    }
                    // Runs even when the item is null, so any tap on a playlist row closes this
                    // screen.
                    finish();
                    Analytics.sendEvent(getApplication(), "Playlist Screen", "Goto Playlist Detail");
                }

            }
        });
        list_playlist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View view, int position, long arg3) {
                // A long press on the create row does nothing, but it is still consumed by the
                // true returned below.
                if(position != 0){
                    final PlayListItem playListItem = adapter.mPlayList.get(position-1);
                    if(playListItem != null){
                        final EditPlayListDialog editPlayListDialog = new EditPlayListDialog();
                        final String playListName = playListItem.strPlayListName;
                        final int playListNo = playListItem.playListNo;
                        editPlayListDialog.setDialog(PlayListActivity.this, "Edit playlist", playListName);
                        editPlayListDialog.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if(editPlayListDialog.textMessage != null){
                                    // Renames by the playlist number captured when the dialog
                                    // opened, not by the list position, so a reload in between
                                    // does not change the target.
                                    Constant.editPlayList(PlayListActivity.this, playListNo, editPlayListDialog.textMessage.getText().toString());
                                    loadData();
                                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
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
                                // The edit dialog is closed first, so only the confirmation dialog
                                // stays on screen.
                                editPlayListDialog.dialog.dismiss();

                                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which){
                                            case DialogInterface.BUTTON_POSITIVE:
                                                // Deletion and the reload happen only on Yes; No
                                                // closes the confirmation with no change.
                                                Constant.deletePlayList(PlayListActivity.this, playListNo);
                                                loadData();
                                                break;

                                            case DialogInterface.BUTTON_NEGATIVE:
                                                break;
                                        }
                                    }
                                };

                                String message = "Delete " + playListName + " playlist?";
                                AlertDialog.Builder builder = new AlertDialog.Builder(PlayListActivity.this);
                                builder.setMessage(message)
                                        .setPositiveButton("Yes", dialogClickListener)
                                        .setNegativeButton("No", dialogClickListener)
                                        .show();
                            }
                        });
                        editPlayListDialog.showDialog();

                        Analytics.sendEvent(getApplication(), "Playlist Screen", "Edit Playlist");
                    }
                }
                // Returning true marks the long press as handled, so no ordinary click follows it.
                return true;
            }
        });

        loadData();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_search) {
			// The search item is consumed here without any action.
			return true;
		}

		if(id == android.R.id.home){
			// The up arrow behaves like the back key, leaving this screen without adding the
			// tracks to any playlist.
			onBackPressed();
		}

		return super.onOptionsItemSelected(item);
	}

    /**
     * Replaced on every loadData; both click listeners read its mPlayList to turn a row into a
     * playlist.
     */
    private PlayListAdapter adapter;

    /**
     * Builds a new adapter rather than refreshing the old one, because the adapter reads the
     * playlists only in its constructor.
     */
    private void loadData() {
        DBHelper dbHelper = DBHelper.getInstance(context);
        SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();

        adapter = new PlayListAdapter(context, sqLiteDatabase);
        list_playlist.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating any menu, so the action bar shows no menu items of its
		// own.
		return true;
	}


	/**
	 * Lists one create row followed by one row per stored playlist; each playlist row queries that
	 * playlist's tracks while it is drawn, to show the track count, total time and a cover image.
	 */
	public class PlayListAdapter extends BaseAdapter {


		private int mRoomID = 0;
		private LayoutInflater mInflater;
		Context mContext;
		private String roomid;
		private ViewHolder holder;
		private String email;
        private SQLiteDatabase sqLiteDatabase;
        private List<PlayListItem> mPlayList;

		public class ViewHolder {
			ImageView img_playlist;
			TextView txt_playlistname;
			TextView txt_playlistdesc;
		}

        public PlayListAdapter(Context context, SQLiteDatabase sqLiteDatabase)
        {
            mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.mContext = context;
            this.sqLiteDatabase = sqLiteDatabase;
            // The playlists are read once here; later database changes show up only through a new
            // adapter or setList.
            mPlayList = DBManager.loadPlayList(sqLiteDatabase);
        }

		public void setList(List<PlayListItem> list)
		{
            mPlayList = list;
		}

        @Override
        public int getCount()
        {
            // first row is the "create playlist" entry
            int cnt = (mPlayList==null)?0:mPlayList.size()+1;
            // A null list yields 0 rows, so the create row is not shown either; 4 playlists give 5
            // rows.
            return cnt;
        }

		public Object getItem(int position)
		{
			// Returns the position itself rather than a PlayListItem, so callers index mPlayList
			// directly.
			return position;
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				// A new holder is created only for a freshly inflated row; recycled rows bring
				// their holder back through the view tag.
				this.holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.ptracklist_adapter, null);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			// The views are looked up again on every call, for new and recycled rows alike, and
			// the holder is stored back as the row's tag.
			if(holder!=null)
			{
				holder.img_playlist = (ImageView)convertView.findViewById(R.id.img_track);
				holder.txt_playlistname  = (TextView)convertView.findViewById(R.id.txt_trackname);
				holder.txt_playlistdesc = (TextView)convertView.findViewById(R.id.txt_album_title);
				convertView.setTag(holder);
			}

            if(position == 0){
                holder.img_playlist.setImageResource(R.mipmap.add_playlist);
                holder.txt_playlistname.setText("Create playist");
                holder.txt_playlistdesc.setText("");
            }else{
                // Playlist rows map to mPlayList at position minus one.
                PlayListItem playListItem = mPlayList.get(position-1);

                String playListName = playListItem.strPlayListName;
                // This reads the database each time the row is drawn, including while the list
                // scrolls.
                List<PlayListIDatatem> playListIDatatemList = DBManager.getPlayListData(playListItem.playListNo, sqLiteDatabase);
                String strDuration = Constant.getDurationString(Constant.getTotalSlowTime(playListIDatatemList));
                // Produces text such as "12 tracks / " followed by the duration string built by
                // Constant from those tracks.
                String playListDesc = playListIDatatemList.size()+" tracks / "+strDuration;

                if(playListIDatatemList.size() > 0){
                    // The cover is the first track's image under the track_images asset folder,
                    // loaded with the activity's application context; an empty playlist gets the
                    // default drawable instead.
                    String imgName = "track_images/" + playListIDatatemList.get(0).strTrackImage+"";
                    ImageProcess.loadAssetImage(context, imgName, holder.img_playlist);
                }else{
                    holder.img_playlist.setImageResource(R.drawable.default_playlist);
                }

                holder.txt_playlistname.setText(playListName);
                holder.txt_playlistdesc.setText(playListDesc);
            }

			return convertView;
		}

    } //end of PlayListAdapter
}
