/*
 * Plays a video in a VideoView built in code, with a MediaController for play and seek, and starts
 * playback at once.
 */
package com.velneLix.android.mastersClassroom.classes;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Plays the "link" extra with Android's VideoView, titled by "video_name".
 */
public class VideoPlayerExo extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("video_name"));
        VideoView videoView = new VideoView(this);
        videoView.setMediaController(new MediaController(this));
        setContentView(videoView);
        // start() may be called before the video is prepared; VideoView remembers the request and
        // begins playing once it is ready.
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("link")));
        videoView.start();
    }
}
