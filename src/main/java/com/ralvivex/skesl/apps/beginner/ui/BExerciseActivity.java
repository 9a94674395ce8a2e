/*
 * Runs a four-picture listen-and-select exercise for one session of a lesson. The lesson and a
 * session bit set are read from the intent extras, and each resume or orientation change rebuilds
 * the screen from a shared BExerciseStat. The user picks a picture and presses check, which plays
 * a result sound. On a correct answer the item's audio plays and then the exercise advances. Skip
 * or Complete either plays a completion sound and returns session 32 to the caller, or opens the
 * listening screen for session^1 and passes its OK result back.
 */
package com.ralvivex.skesl.apps.beginner.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvivex.skesl.R;
import com.ralvivex.skesl.apps.beginner.env.AudioPlayer;
import com.ralvivex.skesl.apps.beginner.env.FileProvider;
import com.ralvivex.skesl.apps.beginner.model.BExercise;
import com.ralvivex.skesl.apps.beginner.model.BLesson;
import com.ralvivex.skesl.apps.beginner.model.stat.BExerciseStat;
import com.ralvivex.skesl.apps.beginner.ui.custom.SessionValidateMainView;
import com.ralvivex.skesl.env.Analytics;
import com.ralvivex.skesl.expansion.AssetsHelper;
import com.ralvivex.skesl.util.Streams;

import java.util.ArrayList;

//
// Activity for the exercise of session study(Listen. Select.)
//
public class BExerciseActivity extends BActionbarBaseActivity {
    private static final String TAG = "BExerciseActivity";

    public static final int SESSION_EXERCISE            = 260;

	private BLesson lesson;
	private int session;

	/**
	 * Holds progress: current position, selected index, busy, correct and completed. A new one is
	 * created on every onResume, so the exercise restarts from the first item whenever the screen
	 * resumes.
	 */
	BExerciseStat stat;
	SessionValidateMainView mainView;

	TextView tvSessionTitle, tvStepLabel, tvCompleteToNext, tvSkip;
	ImageView ivCheck;
	
	AudioPlayer audioPlayer;	// audio player for train audios
	AudioPlayer audioPlayer0;	// audio player for result sound

	/**
	 * Used only for the 800 ms delay after a correct answer; onPause clears its queue.
	 */
	private final Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_exercise);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Must be created before buildLayout, because updateViews reads stat at the end of layout
		// building.
		stat = new BExerciseStat();

        buildLayout();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// stop all unfinished sounds
		AudioPlayer.stop(audioPlayer);
		AudioPlayer.stop(audioPlayer0);
		// Passing null removes every pending callback, so the delayed listenAudio cannot start
		// audio after the screen has paused.
		handler.removeCallbacksAndMessages(null);

	}

    @Override
    public void onStart() {
        super.onStart();
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Only OK results are handled, so backing out of the listening screen leaves this screen
		// open.
		if (resultCode != RESULT_OK)return;
		switch(requestCode){
            case BListeningActivity.SESSION_LISTENING:
                // Forwards the listening screen's data unchanged to whoever started this screen.
                setResult(RESULT_OK, data);
                finish();
                break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

        Analytics.sendEvent(getApplication(), "Orientation changed", String.valueOf(newConfig.orientation));


		// Both orientations rebuild the whole layout from the same stat, so the current position
		// and selection carry over.
		if ( newConfig.orientation== Configuration.ORIENTATION_LANDSCAPE ) {
			buildLayout();
		} else if( newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ){
			buildLayout();
		}
	}

    // custom action bar
    private void buildToolbar(){
        setActionBarLeftButtonEnabled(true);
        setActionBarRightButtonEnabled(true);

        setActionBarLeftButtonDrawable(R.drawable.ic_toolbar_goback_white);
        // The bookmark category comes from the session bits: 0x10 gives 16, 0x20 gives 32, and
        // neither gives 16. For example, session 17 (0x11) gives 16 and session 33 (0x21) gives
        // 32.
        int cate;
        if((session&0x10) !=0){
            cate = 16;
        }else if((session&0x20) !=0){
            cate = 32;
        }else{
            cate = 16;
        }
        setActionBarRightButtonDrawable(lesson.getBookmark(this, cate) ? R.drawable.ic_menu_bookmark_white : R.drawable.ic_menu_bookmark_white_off);
    }

    @Override
    public void onActionBarRightButtonClicked(View view) {
        int cate;
        if((session&0x10) !=0){
            cate = 16;
        }else if((session&0x20) !=0){
            cate = 32;
        }else{
            cate = 16;
        }
        // Reads the stored bookmark, writes its inverse and shows the icon for the new state.
        boolean turnOn = !lesson.getBookmark(this, cate);
        lesson.setBookmark(this, cate, turnOn);
        setActionBarRightButtonDrawable(turnOn ? R.drawable.ic_menu_bookmark_white : R.drawable.ic_menu_bookmark_white_off);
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

	private void buildLayout() {

    	setContentView(R.layout.activity_exercise);

        // Re-read on every rebuild; both extras must be present, since getExtras() returning null
        // would throw here.
        lesson = (BLesson)getIntent().getExtras().get("lesson");
        session = getIntent().getExtras().getInt("session");

        buildToolbar();
        // load UI resources
        mainView = (SessionValidateMainView) findViewById(R.id.rl_session_main);
        tvStepLabel = (TextView) findViewById(R.id.tv_step_label);
        ivCheck = (ImageView)findViewById(R.id.iv_check);

        // Final so the two click listeners below can show the completed mark.
        final RelativeLayout rlCompletedMark = (RelativeLayout) findViewById(R.id.rl_completed_mark);
        tvSessionTitle = (TextView)findViewById(R.id.session_study_title);

        tvSkip = (TextView) findViewById(R.id.tv_skip_to_next_button);
        // Initial state only; updateViews at the end of buildLayout sets it from stat.completed.
        tvSkip.setEnabled(true);
        tvSkip.setOnClickListener(new TextView.OnClickListener(){
            @Override
            public void onClick(View v){
                // Session 17 is the final step: it records section 2 and the session point, shows
                // the completed mark and plays the completion sound.
                if(session == 17) {
                    lesson.setSection(BExerciseActivity.this, 2);
                    lesson.setPointForSession1(BExerciseActivity.this);
                    rlCompletedMark.setVisibility(View.VISIBLE);
                    
                    AudioPlayer.stop(audioPlayer);
                    
                	try{
        				AssetFileDescriptor afd = AssetsHelper.getAssetFileDescriptor(BExerciseActivity.this, "session_completed.mp3");
        				int offset = (int)afd.getStartOffset();
        				int length = (int)afd.getLength();
        				audioPlayer = AudioPlayer.play(afd.getFileDescriptor(), offset, length, 
        						new AudioPlayer.ProgressUpdateListener() {
        							public void onProgress(float percent) {
        							}
        							public void onProgress(int position, int duration) {
        							}
        							public void onComplete(){
        								// The result is set only after the completion sound ends;
        								// if the asset cannot be opened, the catch only logs and
        								// the screen stays open.
        								Intent intent = new Intent();
        				                intent.putExtra("lesson", lesson);
        				                intent.putExtra("session", 32);	// mark the bit of validation
        				                setResult(RESULT_OK, intent);
        				                finish();
        							}
        						});
        				Streams.closeQuietly(afd);
        			}catch(Exception e){
        				Log.e(TAG, "Opening asset file failed - congratulations.mp3");
        			}
                } else {
                	// XOR flips the lowest bit, so 16 becomes 17 and 32 becomes 33. Listens are
                	// loaded for that session before the screen is launched.
                	lesson.loadListens(BExerciseActivity.this, session^1);
                    Intent intent = new Intent(BExerciseActivity.this, BListeningActivity.class);
                    intent.putExtra("lesson", lesson);
                    intent.putExtra("session", session^1);
                    // Request code SESSION_LISTENING is matched in onActivityResult, which passes an
                    // OK result back and finishes this screen too.
                    gotoActivityForResult(intent, BListeningActivity.SESSION_LISTENING);
                }

                Analytics.sendEvent(getApplication(), "Skip Pressed in Study Session - Validating "+session, lesson.getTitle());
            }
        });

        tvCompleteToNext = (TextView)findViewById(R.id.tv_complete_to_next_button);
        // Stays disabled until updateViews sees stat.completed, which is set after the fourth
        // item's audio ends.
        tvCompleteToNext.setEnabled(false);
        tvCompleteToNext.setOnClickListener(new TextView.OnClickListener(){
            @Override
            public void onClick(View v){
                // Same flow as Skip: session 17 finishes here, and other sessions move to the
                // listening screen for session^1.
                if(session == 17) {
                    lesson.setSection(BExerciseActivity.this, 2);
                    lesson.setPointForSession1(BExerciseActivity.this);
                    rlCompletedMark.setVisibility(View.VISIBLE);
                    
                    AudioPlayer.stop(audioPlayer);
                    
                	try{
        				AssetFileDescriptor afd = AssetsHelper.getAssetFileDescriptor(BExerciseActivity.this, "session_completed.mp3");
        				int offset = (int)afd.getStartOffset();
        				int length = (int)afd.getLength();
        				audioPlayer = AudioPlayer.play(afd.getFileDescriptor(), offset, length, 
        						new AudioPlayer.ProgressUpdateListener() {
        							public void onProgress(float percent) {
        							}
        							public void onProgress(int position, int duration) {
        							}
        							public void onComplete(){
        								Intent intent = new Intent();
        				                intent.putExtra("lesson", lesson);
        				                intent.putExtra("session", 32);	// mark the bit of validation
        				                setResult(RESULT_OK, intent);
        				                finish();
        							}
        						});
        				Streams.closeQuietly(afd);
        			}catch(Exception e){
        				Log.e(TAG, "Opening asset file failed - congratulations.mp3");
        			}
                } else {
                	lesson.loadListens(BExerciseActivity.this, session^1);
                    Intent intent = new Intent(BExerciseActivity.this, BListeningActivity.class);
                    intent.putExtra("lesson", lesson);
                    intent.putExtra("session", session^1);
                    gotoActivityForResult(intent, BListeningActivity.SESSION_LISTENING);
                }

                Analytics.sendEvent(getApplication(), "Complete Pressed in Study Session - Validating "+session, lesson.getTitle());
            }
        });


        // set selection listener
        mainView.setOnSelectedListener(new SessionValidateMainView.OnSelectedListener() {
			// Stores the picked index, which onClickCheck later uses as an index into the
			// session's exercises.
			public void onSelected(int selIndex) {
				stat.selected = selIndex;
				ivCheck.setEnabled(true);
			}
		});

        // With neither bit set, the title is left unchanged.
        if( (session & 0x10) !=0 ) {
            setTitle("Study Session 1/2");
        }else if((session & 0x20) !=0 ){
            setTitle("Study Session 2/2");
        }
        loadData(lesson, session);

        Analytics.sendScreenName(getApplication(), "Session Study Screen - Validating "+session);
	}

    @Override
    public void setTitle(String title) {
        // Writes to the custom action bar title view and does nothing if the current layout has no
        // such view.
        TextView tvTitle = (TextView) findViewById(R.id.tv_actionbar_title);
        if (tvTitle != null) {
            tvTitle.setText(title);
            tvTitle.setTextColor(Color.WHITE);
        }
    }

	/**
	 * The arguments are not used; this only refreshes the views from stat.
	 */
	private void loadData(final BLesson lesson, int session) {
		updateViews();
	}

	private void updateViews() {

		// All widget state is derived from stat, so this can run after any change to stat or after
		// a layout rebuild.
		boolean completed = stat.completed;

		tvCompleteToNext.setEnabled(completed ? true : false );
		tvSkip.setEnabled(completed ? false : true);
		findViewById(R.id.rl_next_container).setVisibility(completed? View.VISIBLE : View.VISIBLE);
		
		// The target item whose text is shown as the prompt; the four pictures stay the same for
		// every position.
		BExercise ex = lesson.exerciseAt(session, stat.currentPos);

		ArrayList<BExercise> exercises = lesson.getExercises(session);
        // Takes exactly the first four exercises of the session, so the list must hold at least
        // four.
        String filename1 = lesson.getImageUri(this, exercises.get(0).getImage());
        String filename2 = lesson.getImageUri(this, exercises.get(1).getImage());
        String filename3 = lesson.getImageUri(this, exercises.get(2).getImage());
        String filename4 = lesson.getImageUri(this, exercises.get(3).getImage());

		mainView.init();
		mainView.setImages(filename1, filename2, filename3, filename4);
		// While a result is shown, the grid is disabled and the correct or wrong mark is redrawn,
		// including after a rebuild.
		mainView.setEnabled(stat.busy ? false : true);
		mainView.setSelectedIndex(stat.selected);
		if(stat.busy)mainView.showResult(stat.selected, stat.correct);
		
		tvStepLabel.setText(String.valueOf(stat.currentPos+1));
		// The check button is enabled only when a picture is selected and no result is in
		// progress.
		ivCheck.setEnabled(stat.selected > -1 && !stat.busy ? true :false);;

		tvSessionTitle.setText(ex.getText());
	}
	
	/**
	 * Compares the order value of the picked exercise with the target's. A correct answer plays
	 * the correct sound, then after 800 ms starts the item audio, resetting if that fails. A wrong
	 * answer plays the wrong sound, and its listener resets the selection when it ends.
	 */
	public void onClickCheck(View v){
		ArrayList<BExercise> exercises = lesson.getExercises(session);
		stat.busy = true;
		// stat.selected is at least 0 here, because the check button is enabled only after a
		// selection.
		if(exercises.get(stat.selected).getOrder() == lesson.exerciseAt(session, stat.currentPos).getOrder() ){
			stat.correct = true;
			audioPlayer0 = playResult(this, true);
			handler.postDelayed(new Runnable(){
				public void run(){
					if(!listenAudio()){
						stat.selected = -1;
						stat.busy = false;
						updateViews();
					}
				}
			}, 800);
		}else{
			stat.correct = false;
			audioPlayer0 = playResult(this, false);
		}
		// Runs immediately with busy set, so the result mark appears and the grid locks before any
		// sound ends.
		updateViews();

        Analytics.sendEvent(getApplication(), "Check Pressed in Study Session - Validating "+session, lesson.getTitle());
	}

	// play correct or critical sound from assets
	private AudioPlayer playResult(Context context, final boolean data){

		// Stops the item audio so it does not overlap the result sound.
		AudioPlayer.stop(audioPlayer);
		
		String pathCorrect	= "tada.wav";
		String pathCritical	= "critical.wav";
		String path;
		if(data) path = pathCorrect;
		else path = pathCritical;
		try{
			AssetFileDescriptor afd = AssetsHelper.getAssetFileDescriptor(this, path);
			int	offset = (int)afd.getStartOffset();
			int length = (int)afd.getLength();
			// The correct sound gets no listener because the 800 ms handler drives what follows;
			// only the wrong sound resets the state when it finishes.
			AudioPlayer player = AudioPlayer.play(afd.getFileDescriptor(), offset, length, (data)?null:new ResultProgressUpdateListener(data));
			Streams.closeQuietly(afd);
			// Kept in audioPlayer0 by the caller so that onPause and the listener can stop it.
			return player;
		}catch(Exception e){
			Log.e(TAG, "Opening asset file failed - congratulations.mp3");
		}
		return null;
	}

	/**
	 * Resets the selection after the result sound. In the shown code it is constructed only with
	 * false, from playResult.
	 */
	class ResultProgressUpdateListener implements AudioPlayer.ProgressUpdateListener {

		boolean result;

		public ResultProgressUpdateListener(boolean result){
			this.result = result;
		}

		public void onComplete() {
			AudioPlayer.stop(audioPlayer0);

			if(result){
				if(!listenAudio()){
					stat.selected = -1;
					stat.busy = false;
					updateViews();
				}
			}else{
				stat.selected = -1;
				stat.busy = false;
				updateViews();
			}
		}
		@Override
		public void onProgress(float percent) {}		
		@Override
		public void onProgress(int position, int duration) {}
	}

	/**
	 * Returns true only when a player was created. Callers use a false return to clear the
	 * selection and unlock the grid.
	 */
	public boolean listenAudio(){

		BExercise ex = lesson.exerciseAt(session, stat.currentPos);
		AudioPlayer.stop(audioPlayer);
		if(lesson.isAudioInAssets()){
			try{
				// Audio bundled in assets is read from its "audio/" folder through a descriptor
				// slice.
				AssetFileDescriptor afd = AssetsHelper.getAssetFileDescriptor(this, "audio/" + ex.getAudio());
				int offset = (int)afd.getStartOffset();
				int length = (int)afd.getLength();
				audioPlayer = AudioPlayer.play(afd.getFileDescriptor(), offset, length, new ListeningProgressUpdateListener());
				Streams.closeQuietly(afd);
			}catch(Exception e){
				// Cleared so the method returns false, and a dialog tells the user which file
				// failed.
				audioPlayer = null;

                new AlertDialog.Builder(this, R.style.MyDialogStyle)
                        .setMessage("Opening asset file failed - "+ex.getAudio())
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();

				Log.e(TAG, "Opening asset file failed - "+ex.getAudio());
			}
		}else{
			// Audio not bundled in assets is played from the path FileProvider resolves for the
			// name.
			audioPlayer = AudioPlayer.play(FileProvider.getPath(this, ex.getAudio()), new ListeningProgressUpdateListener());
		}
		return audioPlayer !=null;
	}

	/**
	 * Draws playback progress on the selected picture and advances the exercise when the item
	 * audio ends.
	 */
	class ListeningProgressUpdateListener implements AudioPlayer.ProgressUpdateListener {
	    public void onProgress(int position, int duration) {
	    	float percent =0f;
	    	// The ratio is clamped to 0..1: position 1500 of duration 3000 gives 0.5, and a zero
	    	// duration gives 0.
	    	if(duration!=0) percent = Math.max(0f, Math.min(1f, ((float)position / (float)duration)));
	    	try{
	        	// Exceptions are swallowed so that a progress tick arriving during a layout
	        	// rebuild cannot crash the screen.
	        	mainView.showProgress(stat.selected, percent);
	        }catch(Exception e){}
	    }
	    public void onProgress(float percent) {
	        try{mainView.showProgress(stat.selected, percent);}catch(Exception e){}
	    }
	    public void onComplete() {
	    	mainView.showProgress(stat.selected, 1.0f);
	    	AudioPlayer.stop(audioPlayer);
	    	// Positions run 0 to 3. After the audio for position 3, completed is set, which
	    	// enables Complete and disables Skip in updateViews.
	    	if(stat.currentPos < 3){

                stat.next();

	    	}else{
	    		stat.completed = true;
				stat.selected = -1;
				stat.busy = false;
	    	}
	    	updateViews();
	    }
	}

    @Override
    public String toString() {
        // Returns a fixed name, not the default class-and-hash form.
        return "BExerciseActivity";
    }
}
