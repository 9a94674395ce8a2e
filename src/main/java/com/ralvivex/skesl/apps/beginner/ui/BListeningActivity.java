/*
 * Plays the audio clips of one lesson session in order and shows each clip's image and text, with
 * play, pause and skip buttons and a seek bar. onResume starts a fresh BListeningStat and calls
 * buildLayout, which reads the lesson and session from the intent and calls loadData. loadData
 * restores the views from the stat and, if needed, loads the player on a background task.
 * AudioProgressUpdateListener writes playback state into the stat and refreshes the views, and on
 * completion it enables the Complete button. Both the Complete and Skip buttons open
 * BComparingActivity, and its OK result is passed back to this screen's caller.
 */
package com.ralvivex.skesl.apps.beginner.ui;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ralvivex.skesl.R;
import com.ralvivex.skesl.apps.beginner.env.FileProvider;
import com.ralvivex.skesl.apps.beginner.env.MultipleAudioPlayer;
import com.ralvivex.skesl.apps.beginner.model.BLesson;
import com.ralvivex.skesl.apps.beginner.model.Study;
import com.ralvivex.skesl.apps.beginner.model.stat.BListeningStat;
import com.ralvivex.skesl.env.Analytics;
import com.ralvivex.skesl.expansion.AssetsHelper;
import com.ralvivex.skesl.util.Streams;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BListeningActivity extends BActionbarBaseActivity implements SeekBar.OnSeekBarChangeListener {
	public static final int SESSION_LISTENING = 0x102;
	private static final String TAG = "BListeningActivity";
	ImageView mainView;
	SeekBar indicator;
	TextView tvTimeFrame;
	ImageView ivPlay, ivPause, ivSkip;
	TextView tvCompleteToNext, tvSkip;
	TextView tvSessionTitle;
	private int session;
	private BLesson lesson;
	MultipleAudioPlayer audioPlayer;
	/**
	 * Playback state that buildLayout restores into freshly inflated views: current clip index,
	 * progress fraction, duration label, and the paused, loaded and completed flags. onResume
	 * replaces it with a new instance, so an orientation rebuild keeps it but a resume resets it.
	 */
	BListeningStat stat;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The new stat has isAudioLoaded unset, so loadData's background task runs again after
		// every resume. It only loads audio if audioPlayer is still null; otherwise it reuses the
		// player kept from before the pause.
		stat = new BListeningStat();
		buildLayout();
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops playback but keeps the player object, which the next resume reuses.
		MultipleAudioPlayer.stop(audioPlayer);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK)
			return;
		// SESSION_COMPARING is the request code both buttons use to open BComparingActivity. An OK
		// result is passed back to this screen's caller and this screen closes.
		if (requestCode == BComparingActivity.SESSION_COMPARING) {
			setResult(RESULT_OK, data);
			finish();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Analytics.sendEvent(getApplication(), "Orientation changed", String.valueOf(newConfig.orientation));
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Rebuilding inflates a new layout, and loadData then puts the stat's clip, progress
			// and play/pause state back into it.
			buildLayout();
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			buildLayout();
		}
	}

	private void buildToolbar() {
		setActionBarLeftButtonEnabled(true);
		setActionBarRightButtonEnabled(true);
		setActionBarLeftButtonDrawable(R.drawable.ic_toolbar_goback_white);

		// 0x10 marks part 1 of the session, 0x20 part 2
		int lessonPart = 16;
		// Part 2 is chosen only when 0x10 is clear and 0x20 is set. For example, 0x21 gives 32,
		// while 0x30 gives 16 because 0x10 wins.
		if ((session & 0x10) == 0 && (session & 0x20) != 0) {
			lessonPart = 32;
		}
		setActionBarRightButtonDrawable(lesson.getBookmark(this, lessonPart) ? R.drawable.ic_menu_bookmark_white
				: R.drawable.ic_menu_bookmark_white_off);
	}

	@Override
	public void setTitle(String title) {

		TextView titleTv = (TextView) findViewById(R.id.tv_actionbar_title);

		if (titleTv != null) {
			titleTv.setText(title);
		}
		titleTv.setTextColor(Color.WHITE);
	}

	@Override
	public void onActionBarRightButtonClicked(View v) {
		// Uses the same part rule as buildToolbar, so the toggle changes the bookmark that the
		// icon was built from.
		int lessonPart = 16;
		if ((session & 0x10) == 0 && (session & 0x20) != 0) {
			lessonPart = 32;
		}

		boolean oldValue = lesson.getBookmark(this, lessonPart);
		lesson.setBookmark(this, lessonPart, !oldValue);
		// The icon shows the newly stored value, not the old one.
		setActionBarRightButtonDrawable(!oldValue ? R.drawable.ic_menu_bookmark_white
				: R.drawable.ic_menu_bookmark_white_off);

	}

	@Override
	public void onActionBarLeftButtonClicked(View v) {
		super.onActionBarLeftButtonClicked(v);
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private void buildLayout() {

		// Inflating a new content view makes every earlier view reference stale, so each view
		// field is looked up again below.
		setContentView(R.layout.activity_listening);
		lesson = (BLesson) getIntent().getExtras().get("lesson");
		session = getIntent().getExtras().getInt("session");
		buildToolbar();
		mainView = (ImageView) findViewById(R.id.rl_session_main);
		indicator = (SeekBar) findViewById(R.id.progress_indicator);
		indicator.setMax(100);
		indicator.setOnSeekBarChangeListener(this);
		ivPlay = (ImageView) findViewById(R.id.iv_play);
		ivPause = (ImageView) findViewById(R.id.iv_pause);
		ivSkip = (ImageView) findViewById(R.id.iv_skip);
		tvTimeFrame = (TextView) findViewById(R.id.tv_time_frame);
		ivPlay.setVisibility(View.VISIBLE);
		ivPause.setVisibility(View.GONE);

		tvCompleteToNext = (TextView) findViewById(R.id.tv_complete_to_next_button);
		tvSkip = (TextView) findViewById(R.id.tv_skip_to_next_button);
		tvSessionTitle = (TextView) findViewById(R.id.session_study_title);
		
		// Skip is offered only until the clips have played to the end, and Complete is offered
		// only after that. onComplete flips both buttons.
		tvSkip.setEnabled(!stat.completed);
		tvCompleteToNext.setEnabled(stat.completed);
		
		tvCompleteToNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BListeningActivity.this, BComparingActivity.class);
				intent.putExtra("session", session);
				intent.putExtra("lesson", lesson);

				gotoActivityForResult(intent, BComparingActivity.SESSION_COMPARING);
				Analytics.sendEvent(getApplication(), "Complete Pressed in Study Session - Listening" + session,
						lesson.getTitle());

			}
		});

		tvSkip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BListeningActivity.this, BComparingActivity.class);
				intent.putExtra("session", session);
				intent.putExtra("lesson", lesson);

				gotoActivityForResult(intent, BComparingActivity.SESSION_COMPARING);

				Analytics.sendEvent(getApplication(), "Skip Pressed in Study Session - Listening" + session,
						lesson.getTitle());
			}
		});

		// 0x10 is tested first, so a session with both bits set is titled 1/2. If neither bit is
		// set, no title is set.
		if ((session & 0x10) != 0) {
			setTitle("Study Session 1/2");
		} else if ((session & 0x20) != 0) {
			setTitle("Study Session 2/2");
		}

		loadData(lesson, session);
		Analytics.sendScreenName(getApplication(), "Session Study Screen - Listening " + session);
	}

	public void setImage(String path) {
		if (path == null || path.isEmpty())
			return;
		Picasso.with(this).load(path).placeholder(R.drawable.placeholder_image).into(mainView);
	}

	private void loadData(BLesson lesson, int session) {
		// stat.currentPos is a clip index here: listenAt(session, i) is also how loadAudio picks
		// clip i.
		Study study = lesson.listenAt(session, stat.currentPos);
		setImage(lesson.getImageUri(this, study.getImage()));
		tvSessionTitle.setText(study.getText());
		
		tvTimeFrame.setText(stat.durationLabel);
		
		ivPlay.setEnabled(true);
		ivSkip.setEnabled(true);

		// Progress is a fraction scaled to the bar's maximum of 100, so 0.25 shows as 25.
		indicator.setProgress((int) (stat.progress * 100));
		if (stat.paused) {
			ivPlay.setVisibility(View.VISIBLE);
			ivPause.setVisibility(View.GONE);
		}else{
			
			ivPlay.setVisibility(View.GONE);
			ivPause.setVisibility(View.VISIBLE);
		}
		if (!stat.isAudioLoaded) {

			new AsyncTask<Void, Void, Void>() {

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					// Play and skip stay disabled until a player exists, so taps cannot reach a
					// half-loaded player.
					ivPlay.setEnabled(false);
					ivSkip.setEnabled(false);
				}

				@Override
				protected Void doInBackground(Void... params) {
					if (audioPlayer == null)
						loadAudio(lesson, session);
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					// If loading failed, the buttons stay disabled and isAudioLoaded stays false.
					// The next loadData, after a resume or an orientation change, then tries to
					// load again.
					if (audioPlayer != null) {

						stat.isAudioLoaded = true;
						// A newly loaded player starts at its first clip, so the stored clip index
						// is reset to match it.
						stat.currentPos = 0;
						stat.durationLabel = audioPlayer.getDurationFormat();

						tvTimeFrame.setText(audioPlayer.getDurationFormat());

						ivPlay.setEnabled(true);
						ivSkip.setEnabled(true);
					}
				}
			}.execute();

		} 
	}

	/**
	 * Builds one player over all numOfListens(session) clips, either from asset descriptors under
	 * "audio/" or from file paths. audioPlayer is left null on failure.
	 */
	private void loadAudio(BLesson lesson, int session) {
		if (lesson.isAudioInAssets()) {
			ArrayList<AssetFileDescriptor> files = new ArrayList<AssetFileDescriptor>();
			try {

				for (int i = 0; i < lesson.numOfListens(session); i++) {

					files.add(AssetsHelper.getAssetFileDescriptor(this, "audio/" + lesson.listenAt(session, i).getAudio()));
				}
				audioPlayer = MultipleAudioPlayer.loadWithDescriptors(files, this, new AudioProgressUpdateListener(lesson,
						session));
			} catch (IOException e) {
				e.printStackTrace();
				for (AssetFileDescriptor afd : files) {
					// Closes the descriptors opened before the failure, because no player took
					// ownership of them.
					Streams.closeQuietly(afd);
				}
				audioPlayer = null;
			}
		} else {
			ArrayList<String> files = new ArrayList<String>();
			try {

				for (int i = 0; i < lesson.numOfListens(session); i++) {
					files.add(FileProvider.getPath(this, lesson.listenAt(session, i).getAudio()));
				}
				audioPlayer = MultipleAudioPlayer.loadWithPaths(files, this, new AudioProgressUpdateListener(lesson,
						session));
			} catch (Exception e) {
				e.printStackTrace();
				audioPlayer = null;
			}
		}
	}

	public void onClickPlay(View view) {
		if (audioPlayer != null) {
			// When the player reports playing, resume is called. Otherwise start is called, and
			// the buttons switch to the playing state only if it returns true. Taps before a
			// player exists do nothing.
			if (audioPlayer.isPlaying()) {
				audioPlayer.resume();
				ivPlay.setVisibility(View.GONE);
				ivPause.setVisibility(View.VISIBLE);
				stat.paused = false;
			} else {
				if (audioPlayer.start()) {
					ivPlay.setVisibility(View.GONE);
					ivPause.setVisibility(View.VISIBLE);
					stat.paused = false;
				}
			}
		}
	}

	public void onClickPause(View view) {
		// The play/pause state is switched and recorded even when no player has been loaded.
		MultipleAudioPlayer.pause(audioPlayer);
		ivPause.setVisibility(View.GONE);
		ivPlay.setVisibility(View.VISIBLE);
		stat.paused = true;
	}

	public void onClickSkip(View view) {
		// Logs the same event name as the Skip-to-next button, so both kinds of skip are counted
		// together.
		Analytics.sendEvent(getApplication(), "Skip Pressed in Study Session - Listening" + session, lesson.getTitle());
		if (audioPlayer != null) {
			stat.paused = false;
			ivPlay.setVisibility(View.GONE);
			ivPause.setVisibility(View.VISIBLE);
			audioPlayer.skip();
		}

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// SeekBar reports fromUser only for user drags. Because of this, the listener's own
		// setProgress calls do not seek again and cause no feedback loop.
		if (fromUser) {
			if(audioPlayer != null){
				stat.paused = false;
				ivPlay.setVisibility(View.GONE);
				ivPause.setVisibility(View.VISIBLE);
				// Progress is on the bar's 0–100 scale.
				audioPlayer.skipTo(progress);
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * Holds the lesson and session it was created with when the audio was loaded. It keeps them in
	 * stat so a rebuilt layout can show the same clip, progress and duration.
	 */
	class AudioProgressUpdateListener implements MultipleAudioPlayer.ProgressUpdateListener {
		BLesson lesson;
		int session;

		public AudioProgressUpdateListener(BLesson lesson, int session) {
			this.lesson = lesson;
			this.session = session;
		}

		@Override
		public void onProgress(float progress) {
			try{
				// getCurrentPos is used as the clip index, so the image and text follow whichever
				// clip is playing.
				stat.currentPos = audioPlayer.getCurrentPos();
				stat.progress = progress;
				stat.durationLabel = audioPlayer.getDurationFormat();				
				Study study = lesson.listenAt(session, audioPlayer.getCurrentPos());
				indicator.setProgress((int) (progress * 100));
				tvTimeFrame.setText(audioPlayer.getDurationFormat());
				setImage(lesson.getImageUri(BListeningActivity.this, study.getImage()));
				tvSessionTitle.setText(study.getText());
			}catch(Exception e){}
			
		}

		@Override
		public void onComplete() {
			// The player is stopped before its final position and duration are read for the
			// display.
			MultipleAudioPlayer.stop(audioPlayer);
			try{
				stat.currentPos = audioPlayer.getCurrentPos();
				// Progress returns to zero and the screen shows paused, so Play starts again from
				// the beginning state.
				stat.progress = 0;
				stat.paused = true;
				stat.durationLabel = audioPlayer.getDurationFormat();				
				stat.completed = true;
				Study study = lesson.listenAt(session, audioPlayer.getCurrentPos());
				indicator.setProgress(0);
				tvTimeFrame.setText(audioPlayer.getDurationFormat());
				setImage(lesson.getImageUri(BListeningActivity.this, study.getImage()));
				tvSessionTitle.setText(study.getText());
				
				ivPause.setVisibility(View.GONE);
				ivPlay.setVisibility(View.VISIBLE);

				
				// completed stays true in stat until the next resume replaces it, so orientation
				// rebuilds keep Complete enabled and Skip disabled.
				tvCompleteToNext.setEnabled(stat.completed);
				tvSkip.setEnabled(!stat.completed);
				
			}catch(Exception e){}
			

		}
	}

	@Override
	public String toString() {
		// Returns the same name used as this screen's TAG.
		return TAG;
	}

}
