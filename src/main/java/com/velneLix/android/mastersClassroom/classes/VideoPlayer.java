/*
 * Has no layout of its own. onCreate wraps the one link in a VideoItem and shows a single-row
 * ListView in a Dialog. The dialog's dismiss listener finishes the activity, so the screen lasts
 * exactly as long as the dialog.
 */
package com.velneLix.android.mastersClassroom.classes;

import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.velneLix.android.mastersClassroom.adapters.VideoListAdapter;
import com.velneLix.android.mastersClassroom.models.VideoItem;

import java.util.Collections;

/**
 * Offers the "video_link" video in a dialog; a tap on it picks the player (VideoListAdapter),
 * which dismisses the dialog and so closes this screen.
 */
public class VideoPlayer extends AppCompatActivity {

    /**
     * Public, static and replaced on each onCreate, so it holds the dialog of the newest instance.
     */
    public static Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String link = getIntent().getStringExtra("video_link");
        ListView list = new ListView(this);
        // The row's name is the link's last path segment; for example ".../videos/lesson1.mp4"
        // gives "lesson1.mp4".
        list.setAdapter(new VideoListAdapter(this, Collections.singletonList(new VideoItem(Uri.parse(link).getLastPathSegment(), "Tap to play", link))));
        dialog = new Dialog(this);
        dialog.setTitle("Play video");
        dialog.setContentView(list);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                finish();
            }
        });
        dialog.show();
    }
}
