/*
 * Sets up the analysis screen in two steps. onCreate fills in a missing taken id from
 * ttaken_table, passes the intent's extras to a new TestAnalysisFragment and adds it.
 * onPostCreate, which runs after the activity has started, then starts loading unless boolFlag is
 * true.
 */
package com.velneLix.android.mastersClassroom.analytics;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.velneLix.android.mastersClassroom.R;
import com.velneLix.android.mastersClassroom.utils.AppUtils;
import com.velneLix.android.mastersClassroom.utils.SharedPrefs;

/**
 * Hosts TestAnalysisFragment with the intent's extras as its arguments. In analysis mode (boolFlag
 * false) it starts the fragment's loading once the fragment's view exists. Without a ttakenId extra
 * (as after an evaluation) it uses this user's taken id of the test stored on the device.
 */
public class GeneralAnalysis extends AppCompatActivity {

    protected TestAnalysisFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_host);
        setTitle(getIntent().getStringExtra("test_name"));
        if (!getIntent().hasExtra("ttakenId")) {
            // getValue returns "" when no row matches, so in that case the fragment gets an empty
            // ttakenId rather than no extra at all.
            getIntent().putExtra("ttakenId", AppUtils.getDatabase(this).getValue("ttaken_table", "ttakenId", "test_id = ? AND user_id = ?",
                    getIntent().getStringExtra("test_id"), SharedPrefs.getString(this, "user_id")));
        }
        fragment = new TestAnalysisFragment();
        // The extras are read after the put above, so the fragment's arguments include the id that
        // was looked up.
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (!getIntent().getBooleanExtra("boolFlag", false)) fragment.loadTestData();
    }
}
