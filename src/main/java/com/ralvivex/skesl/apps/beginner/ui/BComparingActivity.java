/*
 * Runs one speaking-practice screen for a lesson session: the learner steps through the session's
 * compare items, plays each item's model audio, records their own voice, and then plays the model
 * and the recording back to back. The lesson and session number come from the launching intent,
 * and buildLayout wires the views to them. All progress lives in stat, whose status code (0 ready,
 * 1 listening, 2 recording, 3 record complete, 4 comparing, 5 comparing completed) is the one
 * value updateViews reads to decide which indicator and buttons to show. Playback goes through one
 * shared audioPlayer and recording through voiceRecorder, and each action stops the other first so
 * the mic and speaker are never used at once. Finishing the session either plays a completion
 * sound and returns a result, or opens the exercise screen and passes its result back up.
 */
package com.ralvivex.skesl.apps.beginner.ui;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ralvivex.skesl.R;
import com.ralvivex.skesl.apps.beginner.env.AudioPlayer;
import com.ralvivex.skesl.apps.beginner.env.FileProvider;
import com.ralvivex.skesl.apps.beginner.model.BLesson;
import com.ralvivex.skesl.apps.beginner.model.Study;
import com.ralvivex.skesl.apps.beginner.model.stat.BComparingStat;
import com.ralvivex.skesl.env.Analytics;
import com.ralvivex.skesl.expansion.AssetsHelper;
import com.ralvivex.skesl.util.PermissionManager;
import com.ralvivex.skesl.widget.AlphaProgressIndicator;

import java.io.File;
import java.util.Locale;

public class BComparingActivity extends BActionbarBaseActivity {
    public final static int SESSION_COMPARING = 0x103;

	private static final String TAG = "BComparingActivity";
	private static final String RECORD_FILE_NAME = "recorded";

	private static final int MY_PERMISSIONS_REQUEST_RECORD_AUDIO = 1;
	private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 3;

    private BLesson lesson;
    private int session;
    private MediaRecorder voiceRecorder;

    /**
     * Per-screen progress: currentPos (index of the current compare item), status, listenProgress,
     * compareProgress, compareCount and completed. onStart replaces it with a fresh instance each
     * time.
     */
    BComparingStat stat;

    ImageView mainView;
    ImageView ivListen, ivRecord, ivStop, ivCompare;
    TextView tvStepLabel, tvStepTotalLabel;
    AlphaProgressIndicator listenIndicator, compareIndicator;

    TextView tvSkip, tvCompleteToNext, tvSessionTitle;

    AudioPlayer audioPlayer;
    /**
     * Static, so all instances of this activity share it. It is 1 while the lesson audio plays
     * during a compare and 2 while the learner's recording plays, which lets the compare listener
     * place each half on one progress bar.
     */
    private static int compareStep = 1; // 1 or 2

	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    /**
     * Returns true only when a RECORD_AUDIO request was just issued. The caller must then stop,
     * because the answer arrives later in onRequestPermissionsResult. Below API 23 permissions are
     * granted at install time, so it returns false without asking.
     */
    public boolean checkSelfPermissions() {
		if (Build.VERSION.SDK_INT >= 23) {
			// MARSHMALLOW or UPPER version
			if (ContextCompat.checkSelfPermission(this,
					Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
				// We don't have permission so prompt the user
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.RECORD_AUDIO},
						MY_PERMISSIONS_REQUEST_RECORD_AUDIO);
				return true;
			} else {
				Log.d(TAG, "Already allowed - RECORD_AUDIO");
				return false;
			}
		}
		else {
			Log.d(TAG, "Ignore permission request");
		}
		return false;
	}

    @Override
    protected void onResume()
    {
         super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops both playback and recording so neither the player nor the microphone stays held
        // while the screen is in the background.
        AudioPlayer.stop(audioPlayer);
        stopRecord();
    }

    @Override
    public void onStart() {
        super.onStart();

        // A new stat is built before buildLayout, because buildLayout and updateViews read
        // stat.completed, stat.status and stat.currentPos.
        stat = new BComparingStat();

        buildLayout();
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only successful returns are handled. A cancelled exercise screen leaves the learner on
		// this screen.
		if(resultCode != RESULT_OK)
			return;

		switch (requestCode) {
			case BExerciseActivity.SESSION_EXERCISE: // returned from BExerciseActivity
				// The exercise result is forwarded unchanged to whoever started this activity, and
				// this screen closes.
				setResult(RESULT_OK, data);
				finish();
				break;
		}
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

		Analytics.sendEvent(getApplication(), "Orientation changed", String.valueOf(newConfig.orientation));
        // Both orientations rebuild the layout so the matching resource layout is inflated. stat
        // is not replaced here, so the current step and status carry over to the new views.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            buildLayout();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            buildLayout();
        }
    }


    @Override
	public void onRequestPermissionsResult(int requestCode,
										   @NonNull String permissions[], @NonNull int[] grantResults) {
		switch (requestCode) {
			case MY_PERMISSIONS_REQUEST_RECORD_AUDIO: {
				// Same preparation as onClickRecord, run here because onClickRecord returned early
				// while the permission dialog was shown.
				if (grantResults.length == 1
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// permission was granted!
					// Ensure no existing recording
					Log.d(TAG, "PERMISSION GRANTED - RECORD_AUDIO");

					stopRecord();
					compareIndicator.setVisibility(View.INVISIBLE);
					compareIndicator.setProgress(0.f);
					listenIndicator.setVisibility(View.INVISIBLE);
					listenIndicator.setProgress(0.f);
					if(recordVoice()) {
						stat.status = 2; // recording
						updateViews();
					}
				}
				break;
			}

			case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE:
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Log.d(TAG, "PERMISSION GRANTED - WRITE_EXTERNAL_STORAGE");
					// Only records the grant in the shared PermissionManager flag; nothing on this
					// screen changes.
					PermissionManager.getInstance()
							.setFlag(PermissionManager.FLAG_WRITE_EXTERNAL_STORAGE_ENABLED);
				}
				break;
		}
	}


	private void buildToolbar() {
		setActionBarLeftButtonEnabled(true);
		setActionBarRightButtonEnabled(true);

		setActionBarLeftButtonDrawable(R.drawable.ic_toolbar_goback_white);
		// The bookmark section is 16 unless bit 0x10 is clear and bit 0x20 is set. For example,
		// session 33 (0x21) gives 32, and session 17 (0x11) gives 16.
		int study_section = 16;
		if((session & 0x10) == 0 && (session & 0x20) != 0)
			study_section = 32;
		setActionBarRightButtonDrawable(lesson.getBookmark(this, study_section)?
				R.drawable.ic_menu_bookmark_white:
				R.drawable.ic_menu_bookmark_white_off);
	}

	@Override
	public void onActionBarRightButtonClicked(View view) {
		int study_section = 16;
		if((session & 0x10) == 0 && (session & 0x20) != 0)
			study_section = 32;
		// Toggles the stored bookmark and updates the icon to the new value rather than reading it
		// back.
		boolean bookmarkSet = !lesson.getBookmark(this, study_section);
		lesson.setBookmark(this, study_section, bookmarkSet);
		setActionBarRightButtonDrawable(bookmarkSet ?
				R.drawable.ic_menu_bookmark_white :
				R.drawable.ic_menu_bookmark_white_off);

	}

	@Override
	public void onActionBarLeftButtonClicked(View view) {
		super.onActionBarLeftButtonClicked(view);
		onBackPressed();
	}

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

	/**
	 * Must run before any click handler or updateViews call, because it sets lesson, session and
	 * every view field they use. setContentView replaces the whole view tree, so the fields are
	 * looked up again on every rebuild.
	 */
	private void buildLayout() {
        setContentView(R.layout.activity_comparing);

		// Get Extra data from intent
		lesson = (BLesson) getIntent().getExtras().get("lesson");
		// buildToolbar depends on both extras, so they are read before it is called.
		session = getIntent().getExtras().getInt("session");

		buildToolbar();

		mainView = (ImageView) findViewById(R.id.rl_session_main);
        ivListen = (ImageView) findViewById(R.id.iv_listen);
        ivRecord = (ImageView) findViewById(R.id.iv_record);
        ivStop = (ImageView) findViewById(R.id.iv_stop_record);
        ivCompare = (ImageView) findViewById(R.id.iv_compare);
        tvStepLabel = (TextView) findViewById(R.id.tv_step_label);
        tvStepTotalLabel = (TextView) findViewById(R.id.tv_step_total_label);
        listenIndicator = (AlphaProgressIndicator) findViewById(R.id.listen_indicator);
        compareIndicator = (AlphaProgressIndicator) findViewById(R.id.compare_indicator);

        // Bottom Area
        tvSkip = (TextView) findViewById(R.id.tv_skip_to_next_button);
        tvSessionTitle = (TextView) findViewById(R.id.session_study_title);
        tvCompleteToNext = (TextView) findViewById(R.id.tv_complete_to_next_button);
		final RelativeLayout rlCompletedMark = (RelativeLayout) findViewById(R.id.rl_completed_mark);

		// Complete stays disabled and Skip stays enabled until every compare item has been passed
		// with Next. onClickNext flips both buttons.
		tvCompleteToNext.setEnabled(stat.completed);
        tvCompleteToNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				// Session 33 is the last step of the flow. It marks section 3 and awards points,
				// shows the completed mark, then plays the completion sound, and it returns to the
				// caller only after that sound finishes.
				if(session == 33) {
					lesson.setSection(BComparingActivity.this, 3);
					lesson.setPointForSession2(BComparingActivity.this);

					rlCompletedMark.setVisibility(View.VISIBLE);

					AudioPlayer.stop(audioPlayer);
					try {
						AssetFileDescriptor afd = AssetsHelper.getAssetFileDescriptor(BComparingActivity.this,
								"session_completed.mp3");
						// An asset may be a slice of a larger file, so the player is given the
						// descriptor's start offset and length rather than the whole file.
						long offset = afd.getStartOffset();
						long length = afd.getLength();

						audioPlayer = AudioPlayer.play(afd.getFileDescriptor(), (int) offset, (int) length, new AudioPlayer.ProgressUpdateListener() {
							@Override
							public void onProgress(float progress) {
							}

							@Override
							public void onProgress(int positionMs, int durationMs) {
							}

							@Override
							public void onComplete() {
								Intent intent = new Intent();
								intent.putExtra("lesson", lesson);
								// The result carries the lesson and session 48, and finish runs
								// only from onComplete. If the asset fails to open, no result is
								// set and the screen stays open.
								intent.putExtra("session", 48);
								setResult(RESULT_OK, intent);
								finish();
							}
						});
						afd.close();
					} catch (Exception e) {
						Log.e(TAG, "Opening asset file failed - congratulations.mp3");
					}
				} else {
					// Every other session opens the exercises under request code SESSION_EXERCISE. A
					// successful return is passed up through onActivityResult.
					Intent intent = new Intent(BComparingActivity.this, BExerciseActivity.class);
					lesson.loadExercises(BComparingActivity.this, session);
					intent.putExtra("session", session);
					intent.putExtra("lesson", lesson);
					gotoActivityForResult(intent, BExerciseActivity.SESSION_EXERCISE);
				}

				Analytics.sendEvent(getApplication(),
						"Complete Pressed in Study Session - Speaking " + session,
						lesson.getTitle());
            }
        });

        tvSkip.setEnabled(!stat.completed);
        tvSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				// Skip follows the same two paths as Complete, and it logs a different analytics
				// event.
				if(session == 33) {
					lesson.setSection(BComparingActivity.this, 3);
					lesson.setPointForSession2(BComparingActivity.this);

					rlCompletedMark.setVisibility(View.VISIBLE);

					AudioPlayer.stop(audioPlayer);
					try {
						AssetFileDescriptor afd = AssetsHelper.getAssetFileDescriptor(BComparingActivity.this,
								"session_completed.mp3");
						long offset = afd.getStartOffset();
						long length = afd.getLength();

						audioPlayer = AudioPlayer.play(afd.getFileDescriptor(), (int) offset, (int) length, new AudioPlayer.ProgressUpdateListener() {
							@Override
							public void onProgress(float progress) {
							}

							@Override
							public void onProgress(int positionMs, int durationMs) {
							}

							@Override
							public void onComplete() {
								Intent intent = new Intent();
								intent.putExtra("lesson", lesson);
								intent.putExtra("session", 48);
								setResult(RESULT_OK, intent);
								finish();
							}
						});
						afd.close();
					} catch (Exception e) {
						Log.e(TAG, "Opening asset file failed - congratulations.mp3");
					}
				} else {
					Intent intent = new Intent(BComparingActivity.this, BExerciseActivity.class);
					lesson.loadExercises(BComparingActivity.this, session);
					intent.putExtra("session", session);
					intent.putExtra("lesson", lesson);
					gotoActivityForResult(intent, BExerciseActivity.SESSION_EXERCISE);
				}

				Analytics.sendEvent(getApplication(),
                    "Skip Pressed in Study Session - Speaking " + session,
                    lesson.getTitle());
			}
        });

		// Bit 0x10 takes precedence. For example, session 33 (0x21) has only 0x20 set and is
		// titled "Study Session 2/2".
		if((session & 0x10) != 0)
			setTitle("Study Session 1/2");
		else if((session & 0x20) != 0)
			setTitle("Study Session 2/2");

		loadData(lesson, session);

		Analytics.sendScreenName(getApplication(), "Session Study Screen - Speaking " + session);
    }

	@Override
	public void setTitle(String title) {
		// The title goes into the custom action bar's text view rather than the window title.
		TextView tv = (TextView) findViewById(R.id.tv_actionbar_title);
		if (tv != null)
			tv.setText(title);
		tv.setTextColor(Color.WHITE);
	}

	/**
	 * Both parameters are ignored. updateViews reads the lesson and session fields directly.
	 */
	private void loadData(BLesson lesson, int session) {
        updateViews();
    }

    private void updateViews() {
        // Shows the item at stat.currentPos. For example, currentPos 0 of 5 items renders "01" and
        // "/05".
        Study study = lesson.compareAt(session, stat.currentPos);
        tvStepLabel.setText(String.format(Locale.US, "%02d", stat.currentPos + 1));
		tvStepTotalLabel.setText(String.format(Locale.US, "/%02d", lesson.numOfCompares(session)));
		tvSessionTitle.setText(study.getText());
		setImage(lesson.getImageUri(this, study.getImage()));

		// Each branch sets every control the status affects, so the screen can be redrawn from
		// stat alone. Recording swaps Record for Stop, and Compare is enabled only in statuses 3,
		// 4 and 5, after a recording exists.
		if(stat.status == 2) {
			// Recording
			compareIndicator.setVisibility(View.INVISIBLE);
			compareIndicator.setProgress(0.f);
			listenIndicator.setVisibility(View.INVISIBLE);
			listenIndicator.setProgress(0.f);

			ivRecord.setVisibility(View.GONE);
			ivStop.setVisibility(View.VISIBLE);
			ivCompare.setEnabled(false);
		}
		else if(stat.status == 3) {
			// Record complete
			compareIndicator.setVisibility(View.INVISIBLE);
			compareIndicator.setProgress(0.f);
			listenIndicator.setVisibility(View.INVISIBLE);
			listenIndicator.setProgress(0.f);

			ivRecord.setVisibility(View.VISIBLE);
			ivStop.setVisibility(View.GONE);
			ivCompare.setEnabled(true);
		}
		else if(stat.status == 1) {
			// Listening
			compareIndicator.setVisibility(View.INVISIBLE);
			compareIndicator.setProgress(0.f);
			// listenIndicator's progress is not reset here, so it keeps the fill the listening
			// listener last set.
			listenIndicator.setVisibility(View.VISIBLE);

			ivRecord.setVisibility(View.VISIBLE);
			ivStop.setVisibility(View.GONE);
			ivCompare.setEnabled(false);
		}
		else if(stat.status == 4) {
			// Comparing
			compareIndicator.setVisibility(View.VISIBLE);
			listenIndicator.setVisibility(View.INVISIBLE);
			listenIndicator.setProgress(0.f);

			ivRecord.setVisibility(View.VISIBLE);
			ivStop.setVisibility(View.GONE);
			ivCompare.setEnabled(true);
		}
		else if(stat.status == 5) {
			// Comparing completed
			compareIndicator.setVisibility(View.INVISIBLE);
			listenIndicator.setVisibility(View.INVISIBLE);
			compareIndicator.setProgress(0.f);
			listenIndicator.setProgress(0.f);

			ivRecord.setVisibility(View.VISIBLE);
			ivStop.setVisibility(View.GONE);
			ivCompare.setEnabled(true);
		}
		else {
			// Ready
			listenIndicator.setVisibility(View.INVISIBLE);
			compareIndicator.setVisibility(View.INVISIBLE);

			ivRecord.setVisibility(View.VISIBLE);
			ivStop.setVisibility(View.GONE);
			ivCompare.setEnabled(false);
		}
	}

	public void setImage(String imageFile) {
		// A null or empty image reference leaves the current image in place. Otherwise Picasso
		// shows the placeholder until the image loads.
		if(imageFile == null || imageFile.isEmpty())
			return;
		Picasso.with(this)
				.load(imageFile)
				.placeholder(R.drawable.placeholder_image)
				.into(mainView);
	}


	/**
	 * Returns true only when playback started. Lesson audio comes either from the assets folder
	 * under "audio/" or from a path resolved by FileProvider, depending on
	 * lesson.isAudioInAssets().
	 */
	public boolean listenAudio() {

		Study study = lesson.compareAt(session, stat.currentPos);
		// Start audio file playback
		int offset = 0;
		int length = 0;
		// Any earlier playback is stopped first so two clips never overlap on the shared player
		// field.
		AudioPlayer.stop(audioPlayer);
		if (lesson.isAudioInAssets()) {
			try {
				AssetFileDescriptor afd = AssetsHelper.getAssetFileDescriptor(this, "audio/" + study.getAudio());
				offset = (int) afd.getStartOffset();
				length = (int) afd.getLength();
				audioPlayer = AudioPlayer.play(afd.getFileDescriptor(), offset, length,
						new ListeningProgressUpdateListener());
				afd.close();
			} catch (Exception e) {
				// On failure the player is cleared, so the method returns false and the caller
				// leaves the status unchanged. A dialog names the clip that could not be opened.
				audioPlayer = null;
				new AlertDialog.Builder(this, R.style.MyDialogStyle)
						.setMessage("Opening asset file failed - " + study.getAudio())
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						})
						.show();

				Log.e(TAG, "Opening asset file failed - " + study.getAudio());
			}
		} else {
			audioPlayer = AudioPlayer.play(FileProvider.getPath(this, study.getAudio()),
					new ListeningProgressUpdateListener());
		}

		return audioPlayer != null;
	}

	/**
	 * This is the second half of a compare: it plays the learner's recording. A missing or
	 * zero-length file returns false and nothing plays.
	 */
	private boolean continueComparing() {
		// Start recorded file playback
		File file = getRecordFile();
		if (file == null || !file.exists() || file.length() == 0) {
			return false;
		}

		audioPlayer = AudioPlayer.play(file.getPath(),
				new ComparingProgressUpdateListener());

		return audioPlayer != null;
	}

	/**
	 * This is the first half of a compare: it plays the same model clip as listenAudio, but with
	 * the compare listener so progress fills the compare bar instead.
	 */
	private boolean startComparing() {

		Study study = lesson.compareAt(session, stat.currentPos);
		// Start audio file playback
		int offset = 0;
		int length = 0;
		AudioPlayer.stop(audioPlayer);
		if (lesson.isAudioInAssets()) {
			try {
				AssetFileDescriptor afd = AssetsHelper.getAssetFileDescriptor(this, "audio/" + study.getAudio());
				offset = (int) afd.getStartOffset();
				length = (int) afd.getLength();
				audioPlayer = AudioPlayer.play(afd.getFileDescriptor(), offset, length,
						new ComparingProgressUpdateListener());
				afd.close();
			} catch (Exception e) {
				audioPlayer = null;
				new AlertDialog.Builder(this, R.style.MyDialogStyle)
						.setMessage("Opening asset file failed - " + study.getAudio())
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						})
						.show();

				Log.e(TAG, "Opening asset file failed - " + study.getAudio());
			}
		} else {
			audioPlayer = AudioPlayer.play(FileProvider.getPath(this, study.getAudio()),
					new ComparingProgressUpdateListener());
		}

		return audioPlayer != null;
	}

    /**
     * Drives the listen bar from playback callbacks. Exceptions from the view updates are
     * swallowed so a callback never throws back into the player.
     */
    class ListeningProgressUpdateListener implements AudioPlayer.ProgressUpdateListener {
        @Override
        public void onProgress(int positionMs, int durationMs) {
            float progress = 0;
            if(durationMs != 0) {
                // The position ratio is clamped to 0..1, and a zero duration gives 0. For example,
                // 1500 ms of 3000 ms gives 0.5.
                progress = Math.max(0, Math.min(1, (float) positionMs / durationMs));
            }
            try {
                listenIndicator.setVisibility(View.VISIBLE);
                listenIndicator.setProgress(progress);

                stat.listenProgress = progress;
                stat.status = 1; // listening
            } catch(Exception e) {
            }
        }

		@Override
		public void onProgress(float progress) {
			try {
				listenIndicator.setVisibility(View.VISIBLE);
				listenIndicator.setProgress(progress);

				stat.listenProgress = progress;
			} catch (Exception e) {
			}
		}

		@Override
        public void onComplete() {
            // When playback ends, the bar and stat return to ready. Only the indicator and stat
            // change here; the buttons keep the state updateViews last gave them.
            listenIndicator.setProgress(1.f);
            listenIndicator.setVisibility(View.INVISIBLE);

            stat.listenProgress = 0.f;
            stat.status = 0; // ready

			AudioPlayer.stop(audioPlayer);
		}
    }

    class ComparingProgressUpdateListener implements AudioPlayer.ProgressUpdateListener {

        @Override
		public void onProgress(float progress) {
			try {
				compareIndicator.setVisibility(View.VISIBLE);
				// each of the two playbacks fills half of the indicator
				compareIndicator.setProgress((compareStep - 1) / 2.f
						+ progress / 2.f);

				stat.compareProgress = (compareStep - 1) / 2.f
						+ progress / 2.f;
				stat.status = 4; // comparing
			} catch (Exception e) {
			}
		}

		@Override
        public void onProgress(int positionMs, int durationMs) {
            float progress = 0;
            if(durationMs != 0) {
                progress = Math.max(0, Math.min(1, (float) positionMs / durationMs));
            }
            try {
                compareIndicator.setVisibility(View.VISIBLE);
                compareIndicator.setProgress((compareStep - 1) / 2.f
                        + progress / 2.f);

                stat.compareProgress = (compareStep - 1) / 2.f
                        + progress / 2.f;
                stat.status = 4; // comparing
            } catch(Exception e) {
            }
        }

        @Override
        public void onComplete() {
			AudioPlayer.stop(audioPlayer);
			// Once the recording (step 2) has finished, the pair counts as one compare. The step
			// resets to 1 and the screen moves to status 5.
			if (compareStep >= 2) {
                stat.compareCount++;
                compareStep = 1;

                compareIndicator.setProgress(0.f);
                compareIndicator.setVisibility(View.INVISIBLE);

                stat.status = 5; // comparing completed
                stat.compareProgress = 0.f;

                updateViews();
            }
            else {
                // After the model clip the bar rests at exactly half. compareStep then goes from 1
                // to 2, which is even, so the recording plays next.
                compareIndicator.setProgress(compareStep / 2.f);

                stat.compareProgress = (compareStep) / 2.f;
                stat.status = 4; // comparing

				compareStep++;

				if(compareStep % 2 == 0)
					continueComparing();
				else
					startComparing();
            }
        }
    }

    /**
     * The recording always uses the same fixed file name, so each new take reuses that path. The
     * external cache is preferred, and the internal cache is used when getExternalCacheDir returns
     * null.
     */
    private File getRecordFile() {
        File dir = null;
        if(Build.VERSION.SDK_INT >= 8) {
            dir = getExternalCacheDir();
        }
        if (dir == null) {
            dir = getCacheDir();
        }
        Log.v(TAG, "getRecordFile Dir: " + dir);
        return new File(dir, RECORD_FILE_NAME);
    }

    /**
     * Returns true only when the recorder has started. On a failed prepare the recorder is
     * released and cleared, so stopRecord has nothing to stop.
     */
    private boolean recordVoice() {
        AudioPlayer.stop(audioPlayer);
        File recordFile = getRecordFile();
        if(recordFile == null)
            return false;

        voiceRecorder = new MediaRecorder();
        voiceRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        // set the audio quality from high
        if(Build.VERSION.SDK_INT >= 10) {
            voiceRecorder.setAudioSamplingRate(44100);
            voiceRecorder.setAudioEncodingBitRate(96000);
            voiceRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            voiceRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        }
        else {
            voiceRecorder.setAudioSamplingRate(8000);
            voiceRecorder.setAudioEncodingBitRate(12200);
            voiceRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            voiceRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        }

        // MediaRecorder requires the output file and encoder to be set before prepare(), and
        // prepare() to run before start().
        voiceRecorder.setOutputFile(recordFile.getPath());
        try {
            voiceRecorder.prepare();
        } catch (Throwable th) {
            th.printStackTrace();
            voiceRecorder.release();
            voiceRecorder = null;
            return false;
        }
        if(voiceRecorder != null) {
            voiceRecorder.start();
            return true;
        }
        return false;
    }

    private void stopRecord() {
        if(voiceRecorder != null) {
            try {
                // stop() throws when no usable audio was captured, such as a stop right after
                // start. The error is only logged, and release still runs so the microphone is
                // freed.
                voiceRecorder.stop();
            } catch (RuntimeException e) {
                Log.w(TAG, "Stopping recorder failed", e);
            }
            voiceRecorder.release();
            voiceRecorder = null;
        }
    }

    /**
     * Moving to another item discards any running recording or playback. Once stat.next() leaves
     * currentPos at or past numOfCompares, stat is reset to the start and marked completed, which
     * swaps the Complete and Skip buttons.
     */
    public void onClickNext(View v) {
        stopRecord();
        AudioPlayer.stop(audioPlayer);

        stat.next();
        if(stat.currentPos >= lesson.numOfCompares(session)) {
            stat.init(0);
            stat.completed = true;
			tvCompleteToNext.setEnabled(stat.completed);
			tvSkip.setEnabled(!stat.completed);
        }

        updateViews();
    }

    public void onClickListen(View v) {
        stopRecord();

        // The status changes only if playback actually started, so a failed clip leaves the screen
        // as it was.
        if(listenAudio()) {
            stat.status = 1; // listening
            updateViews();
        }

		Analytics.sendEvent(getApplication(), "BListen pressed", lesson.getTitle()
				+ stat.currentPos);
    }

    public void onClickStopRecord(View v) {
        AudioPlayer.stop(audioPlayer);
        stopRecord();

		File file = getRecordFile();
		// Compare can be used only with a non-empty recording, so an empty or missing file sends
		// the screen back to ready rather than record complete.
		if (file != null && file.exists() && file.length() != 0) {
			stat.status = 3; // record complete
		} else {
			stat.status = 0; // ready
		}
		updateViews();

		Analytics.sendEvent(getApplication(), "Stop Recording pressed", lesson.getTitle()
				+ stat.currentPos);
    }

    public void onClickRecord(View v) {
		// While the permission dialog is open, nothing else happens here. If the permission is
		// granted, onRequestPermissionsResult starts the recording.
		if(checkSelfPermissions()) {
			return;
		}

        stopRecord();

        // Clearing both bars first means a recording never starts with leftover listen or compare
        // progress on screen.
        compareIndicator.setVisibility(View.INVISIBLE);
        compareIndicator.setProgress(0.f);
        listenIndicator.setVisibility(View.INVISIBLE);
        listenIndicator.setProgress(0.f);

        if (recordVoice()) {
            stat.status = 2; // recording
            updateViews();
        }

		Analytics.sendEvent(getApplication(), "Record voice pressed", lesson.getTitle()
				+ stat.currentPos);
    }

    public void onClickCompare(View v) {
        stopRecord();
        // The step is reset so every compare starts with the model clip, whatever state an earlier
        // compare left compareStep in.
        compareStep = 1;

        if(startComparing()) {
            stat.status = 4; // comparing
            updateViews();
        }

		Analytics.sendEvent(getApplication(), "Compare pressed", lesson.getTitle()
				+ stat.currentPos);
    }

	@Override
	public String toString() {
		// Identifies the activity by its log tag.
		return TAG;
	}
}
