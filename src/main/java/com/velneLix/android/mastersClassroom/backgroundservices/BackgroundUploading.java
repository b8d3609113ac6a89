/*
 * Runs on IntentService's worker thread and handles one intent at a time. It scans test_info for
 * attempted rows not yet sent and takes a missing taken id from ttaken_table. It then builds a
 * JSON array of that test's answer rows, ordered by id, and posts it with the row's score fields.
 * Only a response whose success is 1 changes the row's DTflag, so a failed or rejected upload is
 * tried again on the next run.
 */
package com.velneLix.android.mastersClassroom.backgroundservices;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velneLix.android.mastersClassroom.database.DatabaseHelper;
import com.velneLix.android.mastersClassroom.network.ApiRequestTask;
import com.velneLix.android.mastersClassroom.utils.AppUtils;

import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends every submitted test that is not sent yet (test_info DTflag "N") with its answers
 * (test_details rows, DTflag "Y") to the server, and marks it sent (DTflag "Y", with its taken id).
 */
public class BackgroundUploading extends IntentService {

    public BackgroundUploading() {
        super("BackgroundUploading");
    }

    /**
     * Starts the service with the caller's intent unchanged; onHandleIntent reads none of its
     * extras, so any intent aimed at this class triggers a full pass.
     */
    public static void start(Context context, Intent intent) {
        context.startService(intent);
    }

    /**
     * Only delegates to start, so both entry points behave the same.
     */
    public static void enqueueWork(Context context, Intent intent) {
        start(context, intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        DatabaseHelper database = AppUtils.getDatabase(this);
        SQLiteDatabase db = database.getWritableDatabase();
        // The column order in this projection is what getString(0) to getString(7) below rely on,
        // so change both together.
        try (Cursor tests = db.query("test_info", new String[]{"id", "user_id", "test_id", "ttakenId", "score", "attempted", "correct", "stamptime"},
                "DTflag = ? AND test_attempted = ?", new String[]{"N", "Y"}, null, null, null)) {
            while (tests.moveToNext()) {
                String userId = tests.getString(1);
                String testId = tests.getString(2);
                String takenId = tests.getString(3);
                // Null, empty and "0" all count as no taken id; the lookup falls back to "" when
                // ttaken_table has none either.
                if (takenId == null || takenId.isEmpty() || takenId.equals("0")) {
                    try (Cursor taken = db.query("ttaken_table", new String[]{"ttakenId"}, "test_id = ? AND user_id = ?", new String[]{testId, userId}, null, null, null)) {
                        takenId = taken.moveToFirst() ? taken.getString(0) : "";
                    }
                }
                // This try covers one test at a time: an exception in one upload is logged, the
                // loop moves on to the next test, and that row stays unsent.
                try {
                    JSONArray answers = new JSONArray();
                    try (Cursor details = db.query("test_details", new String[]{"question_id", "answer_given", "correct_ans", "result", "time", "section_no"},
                            "test_id = ? AND user_id = ? AND DTflag = ?", new String[]{testId, userId, "Y"}, null, null, "id")) {
                        while (details.moveToNext()) {
                            answers.put(new JSONObject().put("question_id", details.getString(0)).put("answer", details.getString(1))
                                    .put("correct_ans", details.getString(2)).put("answered", details.getInt(3))
                                    .put("time", details.getInt(4)).put("section_no", details.getInt(5)));
                        }
                    }
                    RequestParams params = new RequestParams();
                    params.put("user_id", userId);
                    params.put("test_id", testId);
                    params.put("ttakenid", takenId);
                    params.put("score", tests.getString(4));
                    params.put("attempted", tests.getString(5));
                    params.put("correct", tests.getString(6));
                    params.put("stamptime", tests.getString(7));
                    params.put("answers", answers.toString());
                    // The body comes back as a String on the service's worker thread, so the call
                    // can wait for the server; the check below treats an empty body as a failed
                    // send.
                    String response = ApiRequestTask.post(AppUtils.getBaseUrl(this) + "/app/exam_prep_app_upgraded/exam_prep.php/upload_result",
                            params, AppUtils.RequestType.UPLOAD_RESULT);
                    // Example: {"success":1} marks the row as sent, while {"success":0} leaves
                    // DTflag "N"; a body without success throws into the catch, so in both failure
                    // cases the test is sent again later.
                    if (!response.isEmpty() && new JSONObject(response).getInt("success") == 1) {
                        ContentValues sent = new ContentValues();
                        sent.put("DTflag", "Y");
                        // Stores the taken id that was actually uploaded, including one found in
                        // ttaken_table, so test_info keeps it.
                        sent.put("ttakenId", takenId);
                        db.update("test_info", sent, "id = ?", new String[]{tests.getString(0)});
                    }
                } catch (Exception e) {
                    AppUtils.log(AppUtils.LogLevel.e, "BackgroundUploading", testId + ": " + e);
                }
            }
        }
    }
}
