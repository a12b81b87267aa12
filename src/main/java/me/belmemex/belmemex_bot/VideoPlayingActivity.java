/*
 * Plays the file at the path in the video_url extra as soon as the screen is created, with
 * standard playback controls.
 */
package me.belmemex.belmemex_bot;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the recording whose path comes as the extra video_url.
 */
public class VideoPlayingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_playing);
        VideoView video = findViewById(R.id.video);
        // The MediaController gives the user pause and seek over the VideoView.
        video.setMediaController(new MediaController(this));
        video.setVideoPath(getIntent().getStringExtra("video_url"));
        video.start();
    }
}
