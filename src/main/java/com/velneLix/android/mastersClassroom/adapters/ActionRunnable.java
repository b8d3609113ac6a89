/*
 * Carries out what a row's action button means for the tapped test, reading that test from the
 * shared SearchTestAdapter.testItems list at the holder's current adapter position. Locked tests
 * only raise an alert, and nothing proceeds while downloadInProgress is set. Unattempted type-1
 * tests resume in TestPlatform, open TestInfo from a cached test_json row, start a LOAD_TEST
 * request whose reply reaches the adapter's onResponse, or open GeneralAnalysis. Attempted type-1
 * tests open GeneralAnalysis, and tests of any other type open a web page in WebLinkNew. Intents
 * and the link are built in the adapter's package fields, which the runnable reaches through its
 * listener.
 */
package com.velneLix.android.mastersClassroom.adapters;

import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.velneLix.android.mastersClassroom.R;
import com.velneLix.android.mastersClassroom.analytics.GeneralAnalysis;
import com.velneLix.android.mastersClassroom.classes.WebLinkNew;
import com.velneLix.android.mastersClassroom.network.ApiRequestTask;
import com.velneLix.android.mastersClassroom.network.NetworkChecker;
import com.velneLix.android.mastersClassroom.testplatform.TestInfo;
import com.velneLix.android.mastersClassroom.testplatform.TestPlatform;
import com.velneLix.android.mastersClassroom.utils.AppUtils;
import com.velneLix.android.mastersClassroom.utils.SharedPrefs;

import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Holds only the listener; the adapter, the holder and the test row are all reached through it
 * when run() executes, not when the runnable is built.
 */
class ActionRunnable implements Runnable {
    final ActionClickListener clickListener;

    /**
     * ActionClickListener builds a new one for each tap, so each run reads the list and the holder
     * as they stand at that moment.
     */
    ActionRunnable(ActionClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Quotes a value as an SQL string literal for the hand-built WHERE clauses below.
     * String.valueOf turns it into text, then sqlEscapeString wraps it in single quotes and
     * doubles any quote inside. For example 42 gives '42', a'b gives 'a''b', and a null value
     * gives 'null'.
     */
    private static String sqlLiteral(Object value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Each lookup rereads getAdapterPosition, so the holder must still be bound when this runs; an
     * unbound holder reports NO_POSITION (-1), which testItems.get rejects with an exception.
     */
    @Override
    public
    void run() {
        // The unlock status is compared as the exact string "0" here, while onBindViewHolder
        // parses the same value as an int to pick the Unlock label.
        if (SearchTestAdapter.testItems.get(clickListener.holder.getAdapterPosition()).getUnlockStatus().equals("0")) {
            // The alert has an empty title and the unlock_test string as its message; the tap does
            // nothing more.
            AppUtils.showAlert(clickListener.adapter.context,
                    "", clickListener.adapter.context.getResources().getString(R.string.unlock_test));
        } else {
            // not allow other test scheduling test API is running

            if (SearchTestAdapter.downloadInProgress) {
                // The flag is static in SearchTestAdapter, so a download started from any adapter
                // instance blocks the action of every row until it is cleared.
                AppUtils.showToast(clickListener.adapter.context, "Please wait test is downloading....");
                return;
            } else {
                // Stored before any branching so the analysis intents below can send it as
                // ttakenId; it is written on every allowed tap, even when the chosen path does not
                // use it.
                clickListener.adapter.takenId = SearchTestAdapter.testItems.get(clickListener.holder.getAdapterPosition()).getTakenId();

                // Attempted 0 means not yet taken; every other value, not only 1, goes to the
                // analysis branch at the end.
                if (SearchTestAdapter.testItems.get(clickListener.holder.getAdapterPosition()).getAttempted() == 0) {

                    // Type-1 rows go to the app's own activities (TestPlatform, TestInfo,
                    // GeneralAnalysis); every other type goes to WebLinkNew.
                    if (SearchTestAdapter.testItems.get(clickListener.holder.getAdapterPosition()).getType() == 1) {

                        // In challenge mode an unattempted type-1 test is not opened here; the tap
                        // has no effect beyond recording takenId.
                        if (clickListener.adapter.isChallenge) {
                            return;
                        } else {
                            // A resume_test row for this test and user sends the tap to
                            // TestPlatform with btn set to Resume, the same case onBindViewHolder
                            // labels Resume. LIKE with a quoted id that holds no % or _ matches
                            // only that id.
                            if (clickListener.adapter.database.getCount("resume_test", "test_id like " + sqlLiteral(SearchTestAdapter.testItems.get(clickListener.holder.getAdapterPosition()).getTestId())
                                    + " AND user_id = " + sqlLiteral(SharedPrefs.getString(clickListener.adapter.context, "user_id"))) > 0) {

                                clickListener.adapter.pendingIntent = new Intent(clickListener.adapter.context, TestPlatform.class);
                                // The stored language decides languageFlag: "english" in any
                                // letter case gives true, every other value gives false.
                                String language = clickListener.adapter.database.getValue("resume_test",
                                        "language", "test_id like " + sqlLiteral(SearchTestAdapter.testItems.get(clickListener.holder.getAdapterPosition()).getTestId())
                                                + " AND user_id = " + sqlLiteral(SharedPrefs.getString(clickListener.adapter.context, "user_id")));

                                // The resume intent takes its taken id from ttaken_table, not from
                                // the row's takenId stored above.
                                String takenId = clickListener.adapter.database.getValue("ttaken_table",
                                        "ttakenId", "test_id = " + sqlLiteral(SearchTestAdapter.testItems.get(clickListener.holder.getAdapterPosition()).getTestId()) + " AND user_id = " + sqlLiteral(SharedPrefs.getString(clickListener.adapter.context, "user_id")));
                                clickListener.adapter.pendingIntent.putExtra("ttakenId", takenId);
                                clickListener.adapter.pendingIntent.putExtra("btn", "Resume");
                                if (language.equalsIgnoreCase("english"))
                                    clickListener.adapter.pendingIntent.putExtra("languageFlag", true);
                                else
                                    clickListener.adapter.pendingIntent.putExtra("languageFlag", false);
                                clickListener.adapter.pendingIntent.putExtra("testattempted", "");
                                clickListener.adapter.pendingIntent.putExtra("test_id", "" + SearchTestAdapter.testItems.get(clickListener.holder.getAdapterPosition()).getTestId());
                                // boolFlag is true for this resume intent and false for both
                                // analysis intents below; no_entry_in_database is fixed to false
                                // here, while the analysis intents compute it from test_json.
                                clickListener.adapter.pendingIntent.putExtra("boolFlag", true);
                                clickListener.adapter.pendingIntent.putExtra("no_entry_in_database", false);
                                clickListener.adapter.pendingIntent.putExtra("test_name", SearchTestAdapter.testItems.get(clickListener.holder.getAdapterPosition()).getTestName());
                                clickListener.adapter.pendingIntent.putExtra("isMock", SearchTestAdapter.testItems.get(clickListener.holder.getAdapterPosition()).getIsMock());
                                clickListener.adapter.pendingIntent.putExtra("lang", SearchTestAdapter.testItems.get(clickListener.holder.getAdapterPosition()).getLanguage());
                                // Today's date as month abbreviation, hyphen, two-digit day, comma
                                // and four-digit year, formatted in the default locale.
                                SimpleDateFormat st = new SimpleDateFormat("MMM-dd,yyyy");
                                String format = st.format(new Date());
                                clickListener.adapter.pendingIntent.putExtra("date", format);
                                // Only the resume path takes its date extra from the clock; the
                                // analysis intents send the row's own date.
                                clickListener.adapter.context.startActivity(clickListener.adapter.pendingIntent);


                            } else {

                                // With no resume row, the per-user status from getTestStatus picks
                                // the path: N leads to taking or fetching the test, Y to its
                                // analysis, and any other value leaves the tap without effect.
                                String isSubscribed = clickListener.adapter.database.getTestStatus("" + SearchTestAdapter.testItems.get(clickListener.holder.getAdapterPosition()).getTestId(),
                                        SharedPrefs.getString(clickListener.adapter.context, "user_id"));
                                if (isSubscribed.equals(null) || isSubscribed.equalsIgnoreCase("N")) {
                                    // A cached test_json row means the test is already stored, so
                                    // TestInfo opens at once with btn set to Start and no network
                                    // call.
                                    if (clickListener.adapter.database.getCount("test_json", "test_id = " + sqlLiteral(SearchTestAdapter.testItems.get(clickListener.holder.getAdapterPosition()).getTestId()) + " AND user_id = " + sqlLiteral(SharedPrefs.getString(clickListener.adapter.context, "user_id"))) > 0) {
                                        clickListener.adapter.pendingIntent = new Intent(clickListener.adapter.context, TestInfo.class);
                                        clickListener.adapter.pendingIntent.putExtra("btn", "Start");
                                        clickListener.adapter.pendingIntent.putExtra("test_id", "" + SearchTestAdapter.testItems.get(clickListener.holder.getAdapterPosition()).getTestId());
                                        AppUtils.log(AppUtils.LogLevel.e, "SearchTestAdapterNew ", "Constants.TEST_ID " + SearchTestAdapter.testItems.get(clickListener.holder.getAdapterPosition()).getTestId());
                                        clickListener.adapter.pendingIntent.putExtra("isMock", SearchTestAdapter.testItems.get(clickListener.holder.getAdapterPosition()).getIsMock());
                                        clickListener.adapter.pendingIntent.putExtra("lang", SearchTestAdapter.testItems.get(clickListener.holder.getAdapterPosition()).getLanguage());
                                        ContentValues contentValues = new ContentValues();
                                        contentValues.put("isMock", SearchTestAdapter.testItems.get(clickListener.holder.getAdapterPosition()).getIsMock());
                                        contentValues.put("language", SearchTestAdapter.testItems.get(clickListener.holder.getAdapterPosition()).getLanguage());
                                        clickListener.adapter.context.startActivity(clickListener.adapter.pendingIntent);
                                    } else {

                                        // Without a connection this branch does nothing and shows
                                        // no message.
                                        if (NetworkChecker.getInstance(clickListener.adapter.context).isConnected()) {
                                            // The endpoint is the base URL plus this fixed path,
                                            // with test_json appended when the task is built.
                                            String url = AppUtils.getBaseUrl(clickListener.adapter.context)
                                                    + "/app/exam_prep_app_upgraded/exam_prep.php/";

                                            // The params are kept on the adapter because
                                            // parseTestJson passes them to logRequestError when
                                            // the reply cannot be parsed.
                                            clickListener.adapter.requestParams = new RequestParams();
                                            clickListener.adapter.requestParams.put("test_id", SearchTestAdapter.testItems.get(clickListener.holder.getAdapterPosition()).getTestId());
                                            clickListener.adapter.requestParams.put("isChallenge", "false");
                                            clickListener.adapter.requestParams.put("sol_required", "0");
                                            clickListener.adapter.requestParams.put("category_id", SharedPrefs.getString(clickListener.adapter.context, "main_cat_id"));
                                            clickListener.adapter.requestParams.put("user_id", SharedPrefs.getString(clickListener.adapter.context, "user_id"));
                                            // The adapter is the callback, so the response is
                                            // handled by its onResponse under LOAD_TEST.
                                            ApiRequestTask task = new ApiRequestTask(clickListener.adapter.context, url + "test_json", clickListener.adapter.requestParams, AppUtils.RequestType.LOAD_TEST, clickListener.adapter);
                                            // parseTestJson later stores the reply under the
                                            // adapter's selectedTestId and marks the row at
                                            // selectedPosition; this path assigns neither of them
                                            // nor downloadInProgress, so they keep the values left
                                            // by the last download-icon tap.
                                            task.execute();
                                        }

                                    }
                                } else if (isSubscribed.equalsIgnoreCase("Y")) {

                                    // Set before the analysis screen opens, on this path and on
                                    // the attempted path below.
                                    clickListener.adapter.analysisRequested = true;


                                    // Every analysis type opens GeneralAnalysis, the app's one analysis screen.
                                    clickListener.adapter.pendingIntent = new Intent(clickListener.adapter.context, GeneralAnalysis.class);

                                    // show_sectional_analysis is true only when the test has more
                                    // than one section: a section count of 3 gives true, 1 gives
                                    // false.
                                    clickListener.adapter.pendingIntent.putExtra("show_sectional_analysis",
                                            SearchTestAdapter.testItems.get(clickListener.holder.getAdapterPosition()).getSectionCount() > 1);
                                    clickListener.adapter.pendingIntent.putExtra("main_cat_name",
                                            SharedPrefs.getString(clickListener.adapter.context, "main_cat_name"));
                                    clickListener.adapter.pendingIntent.putExtra("main_cat_id",
                                            SharedPrefs.getString(clickListener.adapter.context, "main_cat_id"));
                                    clickListener.adapter.pendingIntent.putExtra("boolFlag", false);
                                    clickListener.adapter.pendingIntent.putExtra("testattempted", "");

                                    // no_entry_in_database is true when no test_json row exists
                                    // for this test and user, that is when the count is zero.
                                    clickListener.adapter.pendingIntent.putExtra("no_entry_in_database",
                                            clickListener.adapter.database.getCount("test_json", "test_id = "
                                                    + sqlLiteral(SearchTestAdapter.testItems.get(clickListener.holder.getAdapterPosition()).getTestId()) + " AND user_id = "
                                                    + sqlLiteral(SharedPrefs.getString(clickListener.adapter.context, "user_id"))) <= 0);
                                    clickListener.adapter.pendingIntent.putExtra("test_name", SearchTestAdapter.testItems.get(clickListener.holder.getAdapterPosition()).getTestName());
                                    clickListener.adapter.pendingIntent.putExtra("date", SearchTestAdapter.testItems.get(clickListener.holder.getAdapterPosition()).getDate());
                                    // ttakenId is the row's takenId recorded at the start of
                                    // run().
                                    clickListener.adapter.pendingIntent.putExtra("ttakenId", clickListener.adapter.takenId);
                                    clickListener.adapter.pendingIntent.putExtra("isMock", SearchTestAdapter.testItems.get(clickListener.holder.getAdapterPosition()).getIsMock());
                                    clickListener.adapter.pendingIntent.putExtra("lang", SearchTestAdapter.testItems.get(clickListener.holder.getAdapterPosition()).getLanguage());
                                    clickListener.adapter.pendingIntent.putExtra("test_id", "" + SearchTestAdapter.testItems.get(clickListener.holder.getAdapterPosition()).getTestId());
                                    clickListener.adapter.context.startActivity(clickListener.adapter.pendingIntent);
                                }


                            }

                        }
                    } else {

                        // The row's own link wins when it is non-empty; otherwise an html.php URL
                        // is built from the test id, the category and user ids from SharedPrefs,
                        // the app version, the row's taken id and the device id.
                        clickListener.adapter.link = TextUtils.isEmpty(SearchTestAdapter.testItems.get(clickListener.holder.getAdapterPosition()).getLink()) ?
                                AppUtils.getWebBaseUrl(clickListener.adapter.context) + "/app/test_platform/html.php?test_id=" +
                                        SearchTestAdapter.testItems.get(clickListener.holder.getAdapterPosition()).getTestId() + "&category_id=" + SharedPrefs.getString(clickListener.adapter.context, "main_cat_id") +
                                        "&user_id=" + SharedPrefs.getString(clickListener.adapter.context, "user_id") + "&platform=android" +
                                        "&app_name=exam_prep&version=" + AppUtils.getAppVersion(clickListener.adapter.context) +
                                        "&t_taken_id=" + SearchTestAdapter.testItems.get(clickListener.holder.getAdapterPosition()).getTakenId() +
                                        "&device_id=" + AppUtils.getDeviceId(clickListener.adapter.context) + "&analysis=false&analysis=false" :
                                SearchTestAdapter.testItems.get(clickListener.holder.getAdapterPosition()).getLink();

                        // The row's test name becomes the web screen's header text, and is_header
                        // comes from the row.
                        Intent webIntent = new Intent(clickListener.adapter.context, WebLinkNew.class);
                        webIntent.putExtra("link", clickListener.adapter.link);
                        webIntent.putExtra("is_header", SearchTestAdapter.testItems.get(clickListener.holder.getAdapterPosition()).getIsHeader());
                        webIntent.putExtra("header_text", SearchTestAdapter.testItems.get(clickListener.holder.getAdapterPosition()).getTestName());
                        clickListener.adapter.context.startActivity(webIntent);


                    }

                } else {
                    // For any attempted test the button is restyled at once as a green Analysis
                    // button with no icon, before the next screen opens, so the row shows this
                    // look without waiting for a rebind.
                    clickListener.holder.actionButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                    clickListener.holder.actionButton.setBackgroundResource(R.drawable.green_btn_states);
                    clickListener.holder.actionButton.setText("Analysis");
                    clickListener.adapter.analysisRequested = true;


                    // Same analysis intent as the Y branch above, built for every attempted type-1
                    // test without consulting getTestStatus.
                    if (SearchTestAdapter.testItems.get(clickListener.holder.getAdapterPosition()).getType() == 1) {
                        clickListener.adapter.pendingIntent = new Intent(clickListener.adapter.context, GeneralAnalysis.class);


                        clickListener.adapter.pendingIntent.putExtra("show_sectional_analysis",
                                SearchTestAdapter.testItems.get(clickListener.holder.getAdapterPosition()).getSectionCount() > 1);
                        clickListener.adapter.pendingIntent.putExtra("main_cat_name",
                                SharedPrefs.getString(clickListener.adapter.context, "main_cat_name"));
                        clickListener.adapter.pendingIntent.putExtra("main_cat_id",
                                SharedPrefs.getString(clickListener.adapter.context, "main_cat_id"));
                        clickListener.adapter.pendingIntent.putExtra("boolFlag", false);
                        clickListener.adapter.pendingIntent.putExtra("testattempted", "");

                        clickListener.adapter.pendingIntent.putExtra("no_entry_in_database",
                                clickListener.adapter.database.getCount("test_json", "test_id = "
                                        + sqlLiteral(SearchTestAdapter.testItems.get(clickListener.holder.getAdapterPosition()).getTestId()) + " AND user_id = "
                                        + sqlLiteral(SharedPrefs.getString(clickListener.adapter.context, "user_id"))) <= 0);
                        clickListener.adapter.pendingIntent.putExtra("test_name", SearchTestAdapter.testItems.get(clickListener.holder.getAdapterPosition()).getTestName());
                        clickListener.adapter.pendingIntent.putExtra("date", SearchTestAdapter.testItems.get(clickListener.holder.getAdapterPosition()).getDate());
                        clickListener.adapter.pendingIntent.putExtra("ttakenId", clickListener.adapter.takenId);
                        clickListener.adapter.pendingIntent.putExtra("isMock", SearchTestAdapter.testItems.get(clickListener.holder.getAdapterPosition()).getIsMock());
                        clickListener.adapter.pendingIntent.putExtra("test_id", "" + SearchTestAdapter.testItems.get(clickListener.holder.getAdapterPosition()).getTestId());
                        clickListener.adapter.pendingIntent.putExtra("lang", SearchTestAdapter.testItems.get(clickListener.holder.getAdapterPosition()).getLanguage());
                        clickListener.adapter.context.startActivity(clickListener.adapter.pendingIntent);
                    } else {

                        // Attempted tests of other types get the same link form as unattempted
                        // ones, still carrying analysis=false, so the Analysis look set above does
                        // not change which page opens.
                        clickListener.adapter.link = TextUtils.isEmpty(SearchTestAdapter.testItems.get(clickListener.holder.getAdapterPosition()).getLink()) ?
                                AppUtils.getWebBaseUrl(clickListener.adapter.context) + "/app/test_platform/html.php?test_id=" +
                                        SearchTestAdapter.testItems.get(clickListener.holder.getAdapterPosition()).getTestId() + "&category_id=" + SharedPrefs.getString(clickListener.adapter.context, "main_cat_id") +
                                        "&user_id=" + SharedPrefs.getString(clickListener.adapter.context, "user_id") + "&platform=android" +
                                        "&app_name=exam_prep&version=" + AppUtils.getAppVersion(clickListener.adapter.context) +
                                        "&t_taken_id=" + SearchTestAdapter.testItems.get(clickListener.holder.getAdapterPosition()).getTakenId() +
                                        "&device_id=" + AppUtils.getDeviceId(clickListener.adapter.context) + "&analysis=false&analysis=false" :
                                SearchTestAdapter.testItems.get(clickListener.holder.getAdapterPosition()).getLink();

                        Intent webIntent = new Intent(clickListener.adapter.context, WebLinkNew.class);
                        webIntent.putExtra("link", clickListener.adapter.link);
                        webIntent.putExtra("is_header", SearchTestAdapter.testItems.get(clickListener.holder.getAdapterPosition()).getIsHeader());
                        webIntent.putExtra("header_text", SearchTestAdapter.testItems.get(clickListener.holder.getAdapterPosition()).getTestName());
                        clickListener.adapter.context.startActivity(webIntent);
                    }


                }
            }

        }
    }
}
