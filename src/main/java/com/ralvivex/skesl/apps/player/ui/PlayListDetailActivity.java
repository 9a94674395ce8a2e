/*
 * Shows the tracks of one playlist, read from the database by its number, above a mini player bar
 * that drives PMediaPlayService purely through broadcast intents. Tapping a row hands the whole
 * list and the tapped index to the service's static fields, broadcasts SELECT, and opens the
 * conversation screen once the track's audio file exists on disk. A long press switches to edit
 * mode, where row check boxes mark tracks to delete or to add to another playlist. The activity
 * and its inner adapter share the mItemCheckList flags. Shuffle and repeat state live in Global.
 * The receiver is registered only between onResume and onPause, and service broadcasts refresh the
 * play icon, seek bar, times and title.
 */
package com.ralvivex.skesl.apps.player.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvivex.skesl.R;
import com.ralvivex.skesl.apps.player.env.Constant;
import com.ralvivex.skesl.apps.player.env.DBManager;
import com.ralvivex.skesl.apps.player.env.Global;
import com.ralvivex.skesl.apps.player.env.PMediaPlayService;
import com.ralvivex.skesl.apps.player.model.PlayListIDatatem;
import com.ralvivex.skesl.env.Analytics;
import com.ralvivex.skesl.env.DBHelper;
import com.ralvivex.skesl.util.ImageProcess;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PlayListDetailActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {
	public static final String TAG_PLAYLIST_NAME = "playlist_name";
	public static final String TAG_PLAYLIST_NO = "playlist_no";

	private int mPlayListNo;
	private List<PlayListIDatatem> mPlayListIDatatemList;
	private String mStrPlayListName;
	private Context context;

	private boolean mCheckSelectMode;
	/**
	 * One flag per row, parallel to the adapter's list by index. It is reallocated all false in
	 * PlayListAdapter.setList, so every loadData clears the selection.
	 */
	private boolean[] mItemCheckList;
	private ListView list_playlist;
	private PlayListAdapter adapter;
	private String strDownloadPath;
	private int mTrackLength;
	private int mTrackListPos;
	/**
	 * Set when a row is tapped and cleared once the conversation screen is opened. While it stays
	 * set, a DOWNLOADCOMPLETE broadcast opens that screen.
	 */
	private int mTrackPos;

	private int mConversationMode;
	private int mGenderMode = 0;
	private int mShuffleMode = 0;
	private int mRepeatMode = 0;
	private boolean bOnTrackClicked = false;

	private Button but_add_album;
	private ImageView but_delete_item;
	private CheckBox but_check_selectall;
	private ImageView img_mediaplayer;
	private RelativeLayout rel_menu;
	private RelativeLayout rel_info;
	private TextView txt_begintime;
	private TextView txt_endtime;
	private TextView txt_media_title;
	private SeekBar seekbar_mediaplayer;
	private ImageView img_shuffle, img_backward, img_play, img_forward, img_twoarrow;
	private ImageView img_album_detail;

	private String mStrTrackName;
	private String mStrAlbumName;
	private String mStrTrackImage;
	private int mBeginTime;
	private int mEndTime;
	private String mStrChatDialog;
	private String mStrSpeedMode;
	private String mStrAudioName;
	private int mAlbumNumber;

	private Boolean mIsEmpty = false;

	/**
	 * Receives the service broadcasts. Registration happens in onResume and removal in onPause, so
	 * the views are only touched while this screen is in the foreground.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (action == null) return;
			if (action.equals("com.ralvivex.skesl.action.UPDATE")) {
				// A play_state of 0 shows the pause_round icon, and any other value shows
				// play_round.
				int playStatus = intent.getIntExtra("play_state", 0);
				int nCPos = intent.getIntExtra("seekbar_pos", 0);
				if (playStatus == 0) {
					img_play.setImageResource(R.mipmap.pause_round);
				} else {
					img_play.setImageResource(R.mipmap.play_round);
				}

				if (seekbar_mediaplayer != null) {
					seekbar_mediaplayer.setProgress(nCPos);
				}
				String strLength = Constant.getDurationString(nCPos);
				txt_begintime.setText(strLength);

				// Shuffle and repeat icons are redrawn from Global on every update, so they follow
				// the shared values whoever changed them.
				refreshShuffleMode();
				refreshRepeatMode();
			} else if (action.equals("com.ralvivex.skesl.action.SELECT")) {
				mStrTrackImage = intent.getStringExtra("track_image");
				String strImagePath = "track_images/" + mStrTrackImage;
				ImageProcess.loadAssetImage(context, strImagePath, img_mediaplayer);

				mStrTrackName = intent.getStringExtra("track_name");
				mStrAlbumName = intent.getStringExtra("album_name");
				String strMediaName = mStrTrackName + " - " + mStrAlbumName;
				txt_media_title.setText(strMediaName);
				int nCPos = intent.getIntExtra("seekbar_pos", 0);
				String strTime = Constant.getDurationString(nCPos);
				txt_begintime.setText(strTime);

				mStrSpeedMode = intent.getStringExtra("track_speedmode");
				mEndTime = intent.getIntExtra("track_endtime", 0);
				mStrAudioName = intent.getStringExtra("audio_name");
				strTime = Constant.getDurationString(mEndTime);
				txt_endtime.setText(strTime);

				mStrChatDialog = intent.getStringExtra("chat_dialog");
				strDownloadPath = Constant.getAudioDownloadDir(context);

				if (seekbar_mediaplayer != null) {
					seekbar_mediaplayer.setProgress(nCPos);
					// The seek bar's range is the track end time, so seekbar_pos is read on the
					// same scale as track_endtime.
					seekbar_mediaplayer.setMax(mEndTime);
				}

				strTime = Constant.getDurationString(mEndTime);
				txt_endtime.setText(strTime);

				refreshShuffleMode();
				refreshRepeatMode();

				String str = strDownloadPath + mStrAudioName;
				Constant.checkExistFile(str);
			} else if (action.equals("com.ralvivex.skesl.action.OFFLINEMESSAGE")) {
				showMessage();
			} else if (action.equals("com.ralvivex.skesl.action.DOWNLOADCOMPLETE")) {
				// Only a download that finishes after a row tap opens the conversation screen.
				// Other completions are ignored.
				if (bOnTrackClicked == false) {
					return;
				}
				onClickMediaPlayer();
				bOnTrackClicked = false;
			}
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playlist_detail_layout);

		Analytics.sendScreenName(getApplication(), "Playlist Detail Screen");
		// The application context is kept for toasts, image loading and the database. Dialogs use
		// the activity itself.
		context = getApplicationContext();

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		mStrPlayListName = getIntent().getStringExtra(TAG_PLAYLIST_NAME);
		mPlayListNo = getIntent().getIntExtra(TAG_PLAYLIST_NO, 0);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setTitle(mStrPlayListName);
		}

		list_playlist = (ListView)findViewById(R.id.list_track);
		list_playlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// In edit mode a tap toggles the row's check box and mirrors the value into
				// mItemCheckList. The box's own listener then writes the same value again through
				// its tag.
				if (mCheckSelectMode == true) {
					CheckBox cb = (CheckBox) view.findViewById(R.id.but_check_select);
					boolean bChecked = !cb.isChecked();
					cb.setChecked(bChecked);
					mItemCheckList[position] = bChecked;
				} else {
					// An empty list ignores taps. Otherwise the stored index is updated first,
					// because the conversation screen later reads it.
					if (mPlayListIDatatemList.size() > 0) {
						mTrackListPos = position;
						// If Constant.getFreespace() reports less than 10, an error dialog is
						// shown and nothing is selected or played.
						if (Constant.getFreespace() < 10L) {
							showDownloadFailedSpaceMessage();
						} else {
							// The flag is raised before refreshMediaPlayer, which checks it to
							// decide whether to open the conversation screen right away.
							bOnTrackClicked = true;
							PlayListIDatatem playListIDatatem = mPlayListIDatatemList.get(mTrackListPos);
							refreshMediaPlayer(mTrackListPos, playListIDatatem);
							Analytics.sendEvent(getApplication(), "Playlist Screen", "Select Item");
						}
					}
				}
			}
		});

		list_playlist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// A long press enters edit mode by showing the delete and add bar and the row
				// check boxes. It returns false, leaving the event unconsumed.
				if (adapter == null) {
					return false;
				}
				rel_menu.setVisibility(View.VISIBLE);
				mCheckSelectMode = true;
				adapter.showCheckBox(true);
				adapter.notifyDataSetChanged();
				Analytics.sendEvent(getApplication(), "Playlist Screen", "Edit Mode");
				return false;
			}
		});

		img_mediaplayer = (ImageView)findViewById(R.id.img_mediaplayer);

		but_check_selectall = (CheckBox)findViewById(R.id.but_check_selectall);
		but_check_selectall.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (adapter == null) {
					return;
				}
				// Setting every flag and then notifying the adapter redraws each visible row's
				// check box from the array.
				adapter.setAllItemCheckState(isChecked);
				adapter.notifyDataSetChanged();
			}
		});

		but_delete_item = (ImageView)findViewById(R.id.img_delete);
		but_delete_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (adapter == null) {
					return;
				}
				// The selection is captured before the dialog opens. OK deletes those items and
				// reloads, and the reload also resets the selection and leaves edit mode.
				final List<PlayListIDatatem> playListIDatatemList = adapter.getSelectedTrackList();
				if (playListIDatatemList.size() > 0) {
					DialogInterface.OnClickListener pButtonClick = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int btn) {
							if (btn == DialogInterface.BUTTON_POSITIVE) {
								Constant.deletePlayListItems(PlayListDetailActivity.this, playListIDatatemList);
								loadData();
							}
						}
					};

					String strMessage = "The selected track/s will be removed from this playlist";
					new AlertDialog.Builder(PlayListDetailActivity.this)
								.setMessage(strMessage)
								.setPositiveButton("OK", pButtonClick)
								.setNegativeButton("CANCEL", pButtonClick)
								.show();
				} else {
					Toast.makeText(context, "Please select items to delete", Toast.LENGTH_LONG).show();
				}
				// This event is sent on every tap of the delete icon, even when nothing was
				// selected.
				Analytics.sendEvent(getApplication(), "Playlist Screen", "Delete Items");
			}
		});

		but_add_album = (Button)findViewById(R.id.but_add_album);
		but_add_album.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (adapter == null) {
					return;
				}
				ArrayList<PlayListIDatatem> playListIDatatemList = adapter.getSelectedTrackList();
				if (playListIDatatemList.size() > 0) {
					// The selected items are passed to PlayListActivity as a list extra under
					// playlistdata_list.
					Intent intent = new Intent(PlayListDetailActivity.this, PlayListActivity.class);
					intent.putExtra("playlistdata_list", playListIDatatemList);
					startActivity(intent);
					Analytics.sendEvent(getApplication(), "Playlist Screen", "Add Items");
				} else {
					Toast.makeText(context, "Please select items to add", Toast.LENGTH_LONG).show();
				}
			}
		});

		rel_menu = (RelativeLayout)findViewById(R.id.rel_menu);
		rel_info = (RelativeLayout)findViewById(R.id.rel_info);
		txt_begintime = (TextView)findViewById(R.id.txt_begintime);
		txt_endtime = (TextView)findViewById(R.id.txt_endtime);
		txt_media_title = (TextView)findViewById(R.id.txt_media_title);
		seekbar_mediaplayer = (SeekBar)findViewById(R.id.seekbar_mediaplayer);

		seekbar_mediaplayer.setOnSeekBarChangeListener(this);

		img_mediaplayer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickMediaPlayer();
			}
		});

		img_shuffle = (ImageView)findViewById(R.id.img_shuffle);
		img_shuffle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the shared Global.mShuffleMode between 0 and 1. The broadcast then tells
				// listeners to pick up the new value.
				if (Global.mShuffleMode == 0) {
					Global.mShuffleMode = 1;
				} else {
					Global.mShuffleMode = 0;
				}
				refreshShuffleMode();
				Intent intent = new Intent("com.ralvivex.skesl.UI.action.SHUFFLEMODE");
				sendBroadcast(intent);
				Analytics.sendEvent(getApplication(), "Playlist Screen", "Shuffle " + Global.mShuffleMode);
			}
		});

		img_backward = (ImageView)findViewById(R.id.img_backward);
		img_backward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				media_backward();
			}
		});

		img_play = (ImageView)findViewById(R.id.img_play);
		img_play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickPlayImpl();
			}
		});

		img_forward = (ImageView)findViewById(R.id.img_forward);
		img_forward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				media_forward();
			}
		});

		img_twoarrow = (ImageView)findViewById(R.id.img_twoarrow);
		img_twoarrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// cycles through no repeat (0), repeat single (1) and repeat all (2)
				Global.mRepeatMode++;
				// Wraps the counter, so from 2 it goes to 3 and back to 0.
				if (Global.mRepeatMode == 3) {
					Global.mRepeatMode = 0;
				}
				refreshRepeatMode();
				Intent intent = new Intent("com.ralvivex.skesl.UI.action.REPEATMODE");
				sendBroadcast(intent);
				Analytics.sendEvent(getApplication(), "Playlist Screen", "RepeatMode " + Global.mRepeatMode);
			}
		});

		loadData();
	}

	public void onClickMediaPlayer() {
		gotoConvDialog();
	}

	/**
	 * Opens the conversation screen in conversation mode 2 with the playlist name and the current
	 * list index.
	 */
	private void gotoConvDialog() {
		Intent intent = new Intent(PlayListDetailActivity.this, PConversationDialogActivity.class);
		intent.putExtra("tag_conversationmode", 2);
		intent.putExtra(TAG_PLAYLIST_NAME, mStrPlayListName);
		intent.putExtra("tag_tracklistpos", mTrackListPos);
		startActivity(intent);
		Analytics.sendEvent(getApplication(), "Playlist Screen", "Goto Conversation Page");
	}

	private void refreshShuffleMode() {
		mShuffleMode = Global.mShuffleMode;
		if (mShuffleMode == 1) {
			img_shuffle.setImageResource(R.mipmap.shuffle_active);
		} else {
			img_shuffle.setImageResource(R.mipmap.shuffle_inactive);
		}
	}

	/**
	 * Any value outside 0 to 2 leaves the icon unchanged.
	 */
	private void refreshRepeatMode() {
		mRepeatMode = Global.mRepeatMode;
		if (mRepeatMode == 0) {
			img_twoarrow.setImageResource(R.mipmap.media_norepeat);
		} else if (mRepeatMode == 1) {
			img_twoarrow.setImageResource(R.mipmap.media_repeatsingle);
		} else if (mRepeatMode == 2) {
			img_twoarrow.setImageResource(R.mipmap.media_repeatall);
		}
	}

	public void media_backward() {
		Intent broadcastIntent = new Intent("com.ralvivex.skesl.UI.action.PREV");
		sendBroadcast(broadcastIntent);
		Analytics.sendEvent(getApplication(), "Playlist Screen", "backward");
	}

	public void media_forward() {
		Intent broadcastIntent = new Intent("com.ralvivex.skesl.UI.action.NEXT");
		sendBroadcast(broadcastIntent);
		Analytics.sendEvent(getApplication(), "Playlist Screen", "forward");
	}

	/**
	 * Asks for an UPDATE broadcast so the bar catches up with the player after the screen returns.
	 */
	private void refreshMediaScreen() {
		Intent broadcastIntent = new Intent("com.ralvivex.skesl.UI.action.UPDATE");
		sendBroadcast(broadcastIntent);
	}

	@Override
	public void onResume() {
		super.onResume();

		// The service is given this activity as its dialog context. onDestroy clears it only if it
		// still points here, so a newer screen's value is not wiped.
		PMediaPlayService.mDialogContext = this;
		IntentFilter filter = PMediaPlayService.makeMessageIntentFilter();
		registerReceiver(broadcastReceiver, filter);
		refreshMediaScreen();
	}

	@Override
	public void onPause() {
		super.onPause();
		unregisterReceiver(broadcastReceiver);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (PMediaPlayService.mDialogContext == this) {
			PMediaPlayService.mDialogContext = null;
		}
	}

	/**
	 * Selects a track by index without raising bOnTrackClicked, so refreshMediaPlayer stops after
	 * the SELECT broadcast and never opens the conversation screen.
	 */
	private void selectTrack(int mTrackListPos) {
		PlayListIDatatem playListIDatatem = mPlayListIDatatemList.get(mTrackListPos);

		refreshMediaPlayer(mTrackListPos, playListIDatatem);

		String strTrackName = "Select Track " + playListIDatatem.strTrackName;
		Analytics.sendEvent(getApplication(), "Playlist Screen", strTrackName);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.playlist_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int nItemID = item.getItemId();
		// The add action ends this screen and returns the playlist name and number to the caller
		// as a RESULT_OK result.
		if (nItemID == R.id.action_add) {
			Intent intent = new Intent();
			intent.putExtra(TAG_PLAYLIST_NAME, mStrPlayListName);
			intent.putExtra(TAG_PLAYLIST_NO, mPlayListNo);
			setResult(RESULT_OK, intent);
			finish();
			return true;
		} else if (nItemID == android.R.id.home) {
			// Home runs the back behaviour and still falls through to the superclass handler.
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	private void onClickPlayImpl() {
		Intent broadcastIntent = new Intent("com.ralvivex.skesl.UI.action.PLAY");
		sendBroadcast(broadcastIntent);
	}

	private void showMessage() {
		new AlertDialog.Builder(PlayListDetailActivity.this).setMessage(R.string.offline_check_connection).setPositiveButton(R.string.rate_app_05, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		}).show();
	}

	/**
	 * Does nothing for a null item. Otherwise it stores the list and index in PMediaPlayService's
	 * static fields and loads the normal-speed audio name and time. It then resets the seek bar to
	 * 0 with the time as its maximum and broadcasts SELECT with conversation mode 2.
	 */
	private void refreshMediaPlayer(int mTrackListPos, PlayListIDatatem playListIDatatem) {
		if (playListIDatatem != null) {
			mConversationMode = 2;
			PMediaPlayService.mPlayListDataItemList = mPlayListIDatatemList;
			PMediaPlayService.mTrackListPos = mTrackListPos;

			mStrTrackImage = playListIDatatem.strTrackImage;
			String strImagePath = "track_images/" + mStrTrackImage;
			ImageProcess.loadAssetImage(context, strImagePath, img_mediaplayer);

			mAlbumNumber = playListIDatatem.mAlbumNumber;
			mStrTrackName = playListIDatatem.strTrackName;
			mStrAlbumName = playListIDatatem.strAlbumName;
			String strMediaName = mStrTrackName + " - " + mStrAlbumName;
			txt_media_title.setText(strMediaName);
			txt_begintime.setText(Constant.getDurationString(0));

			mStrSpeedMode = playListIDatatem.strSlowType;
			mEndTime = playListIDatatem.mNormalTime;
			mStrAudioName = playListIDatatem.strAudioNormal;
			String strTime = Constant.getDurationString(mEndTime);
			txt_endtime.setText(strTime);

			mStrChatDialog = playListIDatatem.strDialog;
			strDownloadPath = Constant.getAudioDownloadDir(context);
			String strAudio = strDownloadPath + mStrAudioName;

			seekbar_mediaplayer.setProgress(0);
			seekbar_mediaplayer.setMax(mEndTime);
			strTime = Constant.getDurationString(mEndTime);
			txt_endtime.setText(strTime);

			Intent intent = new Intent("com.ralvivex.skesl.UI.action.SELECT");
			intent.putExtra("conv_mode", mConversationMode);
			intent.putExtra("listshow_mode", 0);
			sendBroadcast(intent);

			// Without a preceding row tap, selection ends here and only the bar is updated.
			if (bOnTrackClicked == false) {
				return;
			}

			// If the file already exists in the download folder, the conversation screen opens at
			// once and the flag is cleared. If not, the flag stays set for the DOWNLOADCOMPLETE
			// case in the receiver.
			boolean bExist = Constant.checkExistFile(strAudio);
			if (bExist) {
				onClickMediaPlayer();
				bOnTrackClicked = false;
			}
		}
	}

	/**
	 * Reloads the playlist rows from the database and builds a fresh adapter, which resets the
	 * check flags and hides the check boxes.
	 */
	private void loadData() {
		SQLiteDatabase db = DBHelper.getInstance(context).getReadableDatabase();

		mPlayListIDatatemList = DBManager.getPlayListData(mPlayListNo, db);
		mTrackLength = mPlayListIDatatemList.size();

		adapter = new PlayListAdapter(context);
		adapter.setList(mPlayListIDatatemList);
		list_playlist.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		rel_menu.setVisibility(View.GONE);
		// the new adapter shows no check boxes, so leave the edit mode as well
		mCheckSelectMode = false;
		// Edit mode is reset before this simulated click, so the click goes down the select-track
		// path instead of toggling a check box. That path does not read the view argument. When
		// the player state is None, it selects row 0, provided the list is not empty and the
		// free-space check passes.
		if (PMediaPlayService.getPlayerState() == PMediaPlayService.ServiceState.None) {
			list_playlist.setSelection(0);
			list_playlist.setItemChecked(0, true);
			list_playlist.performItemClick(list_playlist.getSelectedView(), 0, 0);
		}
		// An empty playlist hides the list and shows the info panel instead.
		if (mTrackLength == 0) {
			rel_info.setVisibility(View.VISIBLE);
			list_playlist.setVisibility(View.GONE);
		} else {
			rel_info.setVisibility(View.GONE);
			list_playlist.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// The position is sent on the seek bar's own scale, whose maximum is the track end time.
		Intent intent = new Intent("com.ralvivex.skesl.UI.action.SEEKBARCHANGE");
		intent.putExtra("seekbar_pos", seekBar.getProgress());
		sendBroadcast(intent);
	}

	public void showDownloadFailedSpaceMessage() {
		new AlertDialog.Builder(this).setMessage(R.string.error_audio_download_space)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create().show();
	}


	/**
	 * Lists the playlist items and holds the edit-mode flag. Check states are stored in the outer
	 * activity's mItemCheckList, indexed by row position.
	 */
	public class PlayListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ViewHolder holder;
		private List<PlayListIDatatem> mPlayListDataItemList;
		private boolean bCheckMode;
		Context mContext;

		public PlayListAdapter(Context con) {
			mInflater = (LayoutInflater)con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mContext = con;
		}

		public void setList(List<PlayListIDatatem> playlist) {
			mPlayListDataItemList = playlist;
			mItemCheckList = new boolean[mPlayListDataItemList.size()];
			Arrays.fill(mItemCheckList, false);
		}

		/**
		 * Returns the items whose flags are set, in list order. The result is empty when nothing
		 * is checked.
		 */
		public ArrayList<PlayListIDatatem> getSelectedTrackList() {
			ArrayList<PlayListIDatatem> playlist = new ArrayList<>();
			int nSize = mPlayListDataItemList.size();
			for (int i = 0; i < nSize; i++) {
				if (mItemCheckList[i] == true) {
					PlayListIDatatem dataItem = mPlayListDataItemList.get(i);
					new PlayListIDatatem();
					playlist.add(dataItem);
				}
			}
			return playlist;
		}

		public void showCheckBox(boolean bChecked) {
			bCheckMode = bChecked;
		}

		public void setAllItemCheckState(boolean check) {
			if (mItemCheckList != null) {
				Arrays.fill(mItemCheckList, check);
			}
		}

		public int getCount() {
			return mPlayListDataItemList == null ? 0 : mPlayListDataItemList.size();
		}

		/**
		 * Returns the position itself, not the item. Callers look items up in the list by index.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses a recycled row's holder when there is one, and looks up its child views again on
		 * every call. Row 0 is shown as "1. " plus the track name, and the second line shows the
		 * album name, " / " and the slow type.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.ptracklist_adapter, null);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}

			if (holder != null) {
				holder.but_check_select= (CheckBox)convertView.findViewById(R.id.but_check_select);
				holder.img_track= (ImageView)convertView.findViewById(R.id.img_track);
				holder.txt_trackname= (TextView)convertView.findViewById(R.id.txt_trackname);
				holder.txt_albumname= (TextView)convertView.findViewById(R.id.txt_album_title);
				convertView.setTag(holder);
			}

			PlayListIDatatem playListIDatatem = mPlayListDataItemList.get(position);
			String strTrackImage = playListIDatatem.strTrackImage;
			String strTrackName = (position + 1)+ ". " + playListIDatatem.strTrackName;
			String strAlbumName = playListIDatatem.strAlbumName + " / " + playListIDatatem.strSlowType;
			String strImagePath = "track_images/" + strTrackImage;

			ImageProcess.loadAssetImage(context, strImagePath, holder.img_track);
			holder.txt_trackname.setText(strTrackName);
			holder.txt_albumname.setText(strAlbumName);

			// The check box's listener finds its row through the tag. That tag is set to the
			// position before setChecked, so the restored value is written back to the matching
			// flag.
			holder.but_check_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					Integer nPos = (Integer)buttonView.getTag();
					mItemCheckList[nPos] = isChecked;
				}
			});

			// Check boxes appear only in edit mode. The stored flag is restored there, because a
			// recycled row's box may still show another row's state.
			if (bCheckMode == true) {
				holder.but_check_select.setVisibility(View.VISIBLE);
				holder.but_check_select.setTag(position);
				holder.but_check_select.setChecked(mItemCheckList[position]);
			} else {
				holder.but_check_select.setVisibility(View.GONE);
			}
			return convertView;
		}

		public class ViewHolder {
			CheckBox but_check_select;
			ImageView img_track;
			TextView txt_trackname;
			TextView txt_albumname;
		}
	}
}
