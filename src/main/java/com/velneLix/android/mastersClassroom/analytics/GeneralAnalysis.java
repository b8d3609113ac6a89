package com.velneLix.android.mastersClassroom.analytics;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.velneLix.android.mastersClassroom.R;

/**
 * Hosts TestAnalysisFragment with the intent's extras as its arguments. In analysis mode (boolFlag
 * false) it starts the fragment's loading once the fragment's view exists.
 */
public class GeneralAnalysis extends AppCompatActivity {

    protected TestAnalysisFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_host);
        setTitle(getIntent().getStringExtra("test_name"));
        fragment = new TestAnalysisFragment();
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (!getIntent().getBooleanExtra("boolFlag", false)) fragment.loadTestData();
    }
}
