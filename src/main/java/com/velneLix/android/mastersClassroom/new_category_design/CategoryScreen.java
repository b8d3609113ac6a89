/*
 * Builds one argument bundle from the launching intent and hands it to both a test list fragment
 * and a video list fragment, each in its own container. Two tab views decide which container is
 * visible and keep their selected states in step. The selected state of the videos tab also
 * decides whether tapping it should start a video load.
 */
package com.velneLix.android.mastersClassroom.new_category_design;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.velneLix.android.mastersClassroom.R;
import com.velneLix.android.mastersClassroom.new_category_design.fragments.TestListFragment;
import com.velneLix.android.mastersClassroom.new_category_design.fragments.VideoListFragment;
import com.velneLix.android.mastersClassroom.utils.SharedPrefs;

/**
 * A category's tests and videos, in two tabs. The category comes from the intent (category_id,
 * category_name, exam_level_id, sub_cat_id, topic_id), else from the main_cat_id and
 * main_cat_name preferences. The tests load on the first resume, the videos when their tab opens.
 */
public class CategoryScreen extends AppCompatActivity implements View.OnClickListener {

    private View testsTab, videosTab;
    private VideoListFragment videoFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.category_screen);
        Bundle args = new Bundle();
        // hasExtra decides the source, so an intent that carries category_id, even with a null
        // value, wins over the main_cat_id preference; the name works the same way.
        args.putString("category_id", getIntent().hasExtra("category_id") ? getIntent().getStringExtra("category_id") : SharedPrefs.getString(this, "main_cat_id"));
        args.putString("category_name", getIntent().hasExtra("category_name") ? getIntent().getStringExtra("category_name") : SharedPrefs.getString(this, "main_cat_name"));
        // Missing numeric extras become 0; a missing sub_cat_id is stored as null.
        args.putInt("exam_level_id", getIntent().getIntExtra("exam_level_id", 0));
        args.putString("sub_cat_id", getIntent().getStringExtra("sub_cat_id"));
        args.putInt("topic_id", getIntent().getIntExtra("topic_id", 0));
        // The title comes from the resolved name, so the preference fallback also applies to the
        // title.
        setTitle(args.getString("category_name"));

        TestListFragment testFragment = new TestListFragment();
        testFragment.setArguments(args);
        testFragment.reloadOnResume = true;
        videoFragment = new VideoListFragment();
        videoFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().add(R.id.tests_container, testFragment).add(R.id.videos_container, videoFragment).commit();

        testsTab = findViewById(R.id.tab_tests);
        videosTab = findViewById(R.id.tab_videos);
        testsTab.setOnClickListener(this);
        videosTab.setOnClickListener(this);
        testsTab.setSelected(true);
    }

    @Override
    public void onClick(View v) {
        // Any clicked view other than the videos tab is handled as the tests tab.
        boolean videos = v.getId() == R.id.tab_videos;
        // Videos load only when switching over from the tests tab. Tapping the videos tab while it
        // is already selected does not reload, and switching back to tests does not reload the
        // tests.
        if (videos && !videosTab.isSelected()) videoFragment.loadVideos();
        testsTab.setSelected(!videos);
        videosTab.setSelected(videos);
        // The hidden container is set to GONE so the visible list takes the whole space.
        findViewById(R.id.tests_container).setVisibility(videos ? View.GONE : View.VISIBLE);
        findViewById(R.id.videos_container).setVisibility(videos ? View.VISIBLE : View.GONE);
    }
}
