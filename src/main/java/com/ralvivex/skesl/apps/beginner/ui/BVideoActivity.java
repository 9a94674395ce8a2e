package com.ralvivex.skesl.apps.beginner.ui;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;

import com.ralvivex.skesl.R;
import com.ralvivex.skesl.apps.beginner.env.GlobalConstants;
import com.ralvivex.skesl.widget.AspectRatioVideoView;

/**
 * Plays the instruction video the splash screen downloaded; finishes at the end or on Back.
 */
public class BVideoActivity extends AppCompatActivity {

    private AspectRatioVideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bvideo);

        videoView = (AspectRatioVideoView) findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(this));
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                finish();
            }
        });
        videoView.setVideoURI(Uri.parse(GlobalConstants.getVideoDownloadDir(this) + "/instruction.mp4"));
        videoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.pause();
    }
}
