package com.velneLix.android.mastersClassroom.testplatform;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.velneLix.android.mastersClassroom.R;
import com.velneLix.android.mastersClassroom.database.DatabaseHelper;
import com.velneLix.android.mastersClassroom.utils.AppUtils;
import com.velneLix.android.mastersClassroom.utils.SharedPrefs;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Shows a stored test (name, questions, time) and one button, labelled by the "btn" extra, that
 * opens it in TestPlatform in evaluate mode.
 */
public class TestInfo extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_info);
        final String testId = getIntent().getStringExtra("test_id");
        final String userId = SharedPrefs.getString(this, "user_id");
        final DatabaseHelper database = AppUtils.getDatabase(this);
        final String where = "test_id = " + DatabaseUtils.sqlEscapeString(testId) + " AND user_id = " + DatabaseUtils.sqlEscapeString(userId);
        final String testName = database.getValue("test_json", "test_name", where);
        setTitle(testName);
        ((TextView) findViewById(R.id.info_name)).setText(testName);
        ((TextView) findViewById(R.id.info_questions)).setText("Questions: " + database.getValue("test_json", "totalquestions", where));
        ((TextView) findViewById(R.id.info_time)).setText("Time: " + database.getValue("test_json", "time", where) + " min");
        Button start = findViewById(R.id.info_start);
        start.setText(getIntent().getStringExtra("btn"));
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TestInfo.this, TestPlatform.class).putExtras(getIntent());
                intent.putExtra("boolFlag", true);
                intent.putExtra("testattempted", "N");
                intent.putExtra("no_entry_in_database", false);
                intent.putExtra("test_name", testName);
                intent.putExtra("ttakenId", database.getValue("ttaken_table", "ttakenId", where));
                intent.putExtra("date", new SimpleDateFormat("MMM-dd,yyyy").format(new Date()));
                startActivity(intent);
                finish();
            }
        });
    }
}
