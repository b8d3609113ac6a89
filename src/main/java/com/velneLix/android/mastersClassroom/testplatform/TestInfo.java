/*
 * Decides between showing a stored test and fetching it. A test_json row for this test and user
 * means the test is ready; otherwise one POST loads it. The response is stored, then shown at once
 * or, when it names an image archive, only after that archive is downloaded and unzipped into the
 * download folder. showTest always reads the on-screen details back from the database, so fresh
 * and stored tests take the same path. The start button passes this screen's own extras on to
 * TestPlatform.
 */
package com.velneLix.android.mastersClassroom.testplatform;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.velneLix.android.mastersClassroom.R;
import com.velneLix.android.mastersClassroom.database.DatabaseHelper;
import com.velneLix.android.mastersClassroom.interfaces.ApiCallback;
import com.velneLix.android.mastersClassroom.network.ApiRequestTask;
import com.velneLix.android.mastersClassroom.utils.AppUtils;
import com.velneLix.android.mastersClassroom.utils.FileDownloader;
import com.velneLix.android.mastersClassroom.utils.SharedPrefs;
import com.velneLix.android.mastersClassroom.utils.ZipExtractor;

import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Shows a stored test (name, questions, time) and one button, labelled by the "btn" extra, that
 * opens it in TestPlatform in evaluate mode. A test that is not stored yet is fetched first: its
 * JSON and taken id are stored and its image zip, if any, is downloaded and extracted.
 */
public class TestInfo extends AppCompatActivity implements ApiCallback, FileDownloader.DownloadCallback, FileDownloader.ProgressCallback {

    private String testId;
    private String userId;
    /**
     * Every query here shares this selection; its arguments go in the order test id, then user id.
     */
    private static final String WHERE = "test_id = ? AND user_id = ?";
    private DatabaseHelper database;
    private String zipFilePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_info);
        testId = getIntent().getStringExtra("test_id");
        userId = SharedPrefs.getString(this, "user_id");
        database = AppUtils.getDatabase(this);
        ((Button) findViewById(R.id.info_start)).setText(getIntent().getStringExtra("btn"));
        // An existing row skips the network request and the progress dialog entirely.
        if (database.getCount("test_json", WHERE, testId, userId) > 0) {
            showTest();
            return;
        }
        RequestParams params = new RequestParams();
        params.put("test_id", testId);
        params.put("isChallenge", "false");
        params.put("sol_required", "0");
        params.put("category_id", SharedPrefs.getString(this, "main_cat_id"));
        params.put("user_id", userId);
        ApiRequestTask task = new ApiRequestTask(this, AppUtils.getBaseUrl(this) + "/app/exam_prep_app_upgraded/exam_prep.php/test_json", params, AppUtils.RequestType.LOAD_TEST, this);
        // The dialog is tied to the task, so cancelling it stops the request before onResponse
        // runs.
        AppUtils.showProgressDialog(this, task, false);
        task.execute();
    }

    @Override
    public void onResponse(String response, AppUtils.RequestType requestType, boolean isResultRequired) {
        AppUtils.hideProgressDialog();
        try {
            // An empty response from a failed request cannot be parsed, so it lands in the catch
            // and ends in the toast below.
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getInt("success") != 0) {
                // Stores the raw JSON with the name, the question count (sent as text and parsed
                // to int), the time formatted from total_time_in_sec, and the raw seconds. Any
                // missing key throws and ends in the toast.
                database.insertTestJson(userId, SharedPrefs.getString(this, "main_cat_id"), testId, response, 1, 1, jsonObject.getString("test_name"),
                        Integer.parseInt(jsonObject.getString("totalquestions")), AppUtils.formatTime("" + jsonObject.getLong("total_time_in_sec")), jsonObject.getLong("total_time_in_sec"), 0, 0);
                database.insertTestTakenId(userId, testId, jsonObject.getString("test_taken_id"));
                String imagesLink = jsonObject.getString("test_images_link");
                if (imagesLink.isEmpty()) {
                    showTest();
                } else {
                    // The zip keeps the link's last path segment as its file name: a link ending
                    // in /tests/images.zip is saved as images.zip under the download path.
                    String[] temp = imagesLink.split("/");
                    zipFilePath = AppUtils.getDownloadPath(this) + temp[temp.length - 1];
                    FileDownloader downloader = new FileDownloader(this);
                    downloader.download(imagesLink, new File(zipFilePath));
                    downloader.setProgressCallback(this);
                    downloader.setDownloadCallback(this);
                }
                // Returning here means the error toast shows only for failures and for a success
                // value of 0.
                return;
            }
        } catch (Exception e) {
            AppUtils.log(AppUtils.LogLevel.e, "TestInfo", "e=" + e);
        }
        AppUtils.showToast(this, "Something went wrong. Please try later");
    }

    @Override
    public void onProgressUpdate(int progress) {
        // Only the final progress report extracts the archive into the download folder and shows
        // the test; earlier values are ignored.
        if (progress == 100) {
            new ZipExtractor(zipFilePath, AppUtils.getDownloadPath(this)).extract();
            showTest();
        }
    }

    @Override
    public void onTestRemoved(int action) {
        // Dropping the stored row means the next visit to this screen fetches the test again
        // rather than treating it as ready.
        database.delete("test_json", WHERE, new String[]{testId, userId});
        AppUtils.showToast(this, "Something went wrong. Please try later");
    }

    private void showTest() {
        // The name, question count and formatted time all come back from the stored row, whether
        // it was just inserted or saved earlier.
        final String testName = database.getValue("test_json", "test_name", WHERE, testId, userId);
        setTitle(testName);
        ((TextView) findViewById(R.id.info_name)).setText(testName);
        ((TextView) findViewById(R.id.info_questions)).setText("Questions: " + database.getValue("test_json", "totalquestions", WHERE, testId, userId));
        ((TextView) findViewById(R.id.info_time)).setText("Time: " + database.getValue("test_json", "time", WHERE, testId, userId) + " min");
        findViewById(R.id.info_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards every extra this screen received, such as test_id and btn. It then adds
                // evaluate mode, the name, the taken id stored at fetch time, and today's date in
                // MMM-dd,yyyy form.
                Intent intent = new Intent(TestInfo.this, TestPlatform.class).putExtras(getIntent());
                intent.putExtra("boolFlag", true);
                intent.putExtra("no_entry_in_database", false);
                intent.putExtra("test_name", testName);
                intent.putExtra("ttakenId", database.getValue("ttaken_table", "ttakenId", WHERE, testId, userId));
                intent.putExtra("date", new SimpleDateFormat("MMM-dd,yyyy").format(new Date()));
                startActivity(intent);
                // Finishing means Back from the test does not return to this start screen.
                finish();
            }
        });
    }
}
