/*
 * Reuses WebLinkNew's page loading for the video link by rewriting the intent's extras first.
 */
package com.velneLix.android.mastersClassroom.classes;

import android.os.Bundle;

/**
 * Stand-in for the YouTube player (its SDK is not served by a package registry): shows the
 * "video_link" extra, YouTube's own page of the video, in the web screen.
 */
public class YouTubeVideoPlayer extends WebLinkNew {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate, which loads whatever "link" holds at that moment.
        getIntent().putExtra("link", getIntent().getStringExtra("video_link"));
        super.onCreate(savedInstanceState);
    }
}
