package com.ralvivex.skesl.apps.conversation;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.MediaController;

import com.ralvivex.skesl.R;
import com.ralvivex.skesl.apps.beginner.env.GlobalConstants;
import com.ralvivex.skesl.widget.AspectRatioVideoView;

/**
 * Plays the instruction video CSplashActivity downloaded, then opens CMainActivity. A video that
 * cannot be played goes straight on to CMainActivity.
 */
public class CVideoActivity extends AppCompatActivity {

    private AspectRatioVideoView uiVideoView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.cactivity_video);

        uiVideoView = (AspectRatioVideoView) findViewById(R.id.video_view);
        uiVideoView.setMediaController(new MediaController(this));
        uiVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                uiVideoView.setVideoSize(mp.getVideoWidth(), mp.getVideoHeight());
                uiVideoView.start();
            }
        });
        uiVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                openMain();
            }
        });
        uiVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                openMain();
                return true;
            }
        });
        uiVideoView.setVideoPath(GlobalConstants.getVideoDownloadDir(this) + "/c_instruction.mp4");
    }

    private void openMain() {
        finish();
        startActivity(new Intent(this, CMainActivity.class));
    }
}
