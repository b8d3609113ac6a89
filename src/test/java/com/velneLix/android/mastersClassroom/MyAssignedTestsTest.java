/*
 * Drives MyAssignedTests against the stub server as user 1001. Its rows are, in order, expired,
 * upcoming, not started, submitted and a web test. Each test opens the screen, reads a row's
 * status label or taps it or its download button, and checks the intent, file, dialog or toast
 * that follows. Database rows inserted during a test change the labels only after the adapter is
 * told and the looper is drained.
 */
package com.velneLix.android.mastersClassroom;

import static com.velneLix.android.mastersClassroom.AppHost.nextStarted;
import static com.velneLix.android.mastersClassroom.AppHost.row;
import static com.velneLix.android.mastersClassroom.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velneLix.android.mastersClassroom.analytics.GeneralAnalysis;
import com.velneLix.android.mastersClassroom.classes.MyAssignedTests;
import com.velneLix.android.mastersClassroom.classes.TestPlatformWebView;
import com.velneLix.android.mastersClassroom.testplatform.TestInfo;
import com.velneLix.android.mastersClassroom.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The assigned tests screen's flows, against the stub server. Rows: 0 expired,
 * 1 upcoming, 2 Quant Basics (not started), 3 Reasoning Practice (submitted by 1001), 4 web test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2400dp")
public class MyAssignedTestsTest {

    private MyAssignedTests open(String userId) throws Exception {
        AppHost.boot(userId);
        return AppHost.start(MyAssignedTests.class, new Intent());
    }

    /**
     * In each row the not_avail view both shows the status label and takes the tap, so its text
     * and its clicks are tested through the same view.
     */
    private TextView status(MyAssignedTests activity, int position) throws Exception {
        return row((RecyclerView) activity.findViewById(R.id.assigned_list), position).findViewById(R.id.not_avail);
    }

    @Test
    public void rowsAreLabelledAndEachTapOpensItsScreen() throws Exception {
        MyAssignedTests activity = open("1001");
        assertEquals("Expired", status(activity, 0).getText().toString());
        assertEquals("Upcoming", status(activity, 1).getText().toString());
        assertEquals("Take Test", status(activity, 2).getText().toString());
        assertEquals("Analysis", status(activity, 3).getText().toString());

        status(activity, 4).performClick();
        Intent web = nextStarted(activity);
        assertEquals(TestPlatformWebView.class.getName(), web.getComponent().getClassName());
        // The web test (test 3) opens in TestPlatformWebView with a test platform link rather than
        // going through TestInfo.
        assertTrue(web.getStringExtra("link").contains("/app/test_platform/html.php?test_id=3"));

        status(activity, 2).performClick();
        Intent start = nextStarted(activity);
        assertEquals(TestInfo.class.getName(), start.getComponent().getClassName());
        assertEquals("Start", start.getStringExtra("btn"));
        assertEquals("1", start.getStringExtra("test_id"));
        // TestInfo is started from the intent the row produced. It fetches the test, fills in the
        // name and question count, and unpacks its images into the content directory.
        TestInfo info = AppHost.start(TestInfo.class, start);
        waitFor(() -> ((TextView) info.findViewById(R.id.info_name)).length() > 0);
        assertEquals("Quant Basics", ((TextView) info.findViewById(R.id.info_name)).getText().toString());
        assertEquals("Questions: 3", ((TextView) info.findViewById(R.id.info_questions)).getText().toString());
        assertTrue(new File(AppUtils.getContentDir(info) + "images/11.svg").exists());
        // Test 99 is not served, so TestInfo toasts instead of filling in. Its start button then
        // starts nothing.
        TestInfo missing = AppHost.start(TestInfo.class, new Intent(start).putExtra("test_id", "99"));
        waitFor(() -> "Something went wrong. Please try later".equals(ShadowToast.getTextOfLatestToast()));
        missing.findViewById(R.id.info_start).performClick();
        assertNull(nextStarted(missing));

        status(activity, 3).performClick();
        Intent analysis = nextStarted(activity);
        assertEquals(GeneralAnalysis.class.getName(), analysis.getComponent().getClassName());
        assertEquals("9001", analysis.getStringExtra("ttakenId"));
        // A submitted test goes straight to analysis with its ttakenId 9001 and is flagged as
        // having no local database entry.
        assertTrue(analysis.getBooleanExtra("no_entry_in_database", false));

        ContentValues resume = new ContentValues();
        resume.put("user_id", "1001");
        resume.put("test_id", "1");
        resume.put("language", "english");
        // A resume_test row for user 1001, test 1, in english turns row 2 from Take Test into
        // Resume once the list rebinds. The drain below lets the rebind run.
        AppUtils.getDatabase(activity).insert("resume_test", resume);
        ((RecyclerView) activity.findViewById(R.id.assigned_list)).getAdapter().notifyDataSetChanged();
        waitFor(() -> true);
        assertEquals("Resume", status(activity, 2).getText().toString());
        status(activity, 2).performClick();
        Intent resumed = nextStarted(activity);
        assertEquals(TestInfo.class.getName(), resumed.getComponent().getClassName());
        assertEquals("Resume", resumed.getStringExtra("btn"));
        // Resuming adds boolFlag and languageFlag to the TestInfo intent, with btn set to Resume.
        assertTrue(resumed.getBooleanExtra("boolFlag", false));
        assertTrue(resumed.getBooleanExtra("languageFlag", false));
    }

    @Test
    public void reportIsConfirmedDownloadedAndOpenedThenOpenedAtOnce() throws Exception {
        MyAssignedTests activity = open("1001");
        View download = row((RecyclerView) activity.findViewById(R.id.assigned_list), 3).findViewById(R.id.download_btn);
        download.performClick();
        // The first tap only asks for confirmation. Nothing is fetched until the positive button
        // is pressed.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to download this report?", ((TextView) confirm.findViewById(R.id.text)).getText().toString());
        confirm.findViewById(R.id.positive).performClick();

        // The report is stored in user 1001's download directory and named after the ttakenId,
        // 9001.
        File report = new File(AppUtils.getDownloadDir(activity, "1001", ""), "Test-Report_9001.pdf");
        // Peeking leaves the view intent in the queue, so nextStarted below still finds it.
        waitFor(() -> report.exists() && shadowStarted(activity) != null);
        Intent view = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertTrue(report.length() > 0);

        // Clearing the shadow dialogs lets the null check below prove that the second tap showed
        // no confirmation.
        ShadowAlertDialog.reset();
        download.performClick();
        // Once the file exists, the tap opens it at once.
        assertEquals(Intent.ACTION_VIEW, nextStarted(activity).getAction());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    private static Intent shadowStarted(MyAssignedTests activity) {
        return org.robolectric.Shadows.shadowOf(activity).peekNextStartedActivity();
    }

    @Test
    public void reportOfAnUnsubmittedTestShowsTheServersMessage() throws Exception {
        MyAssignedTests activity = open("1001");
        // Row 2 has not been submitted, so after confirming, the server answers with a message
        // instead of a report.
        row((RecyclerView) activity.findViewById(R.id.assigned_list), 2).findViewById(R.id.download_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.positive).performClick();
        // The wait needs the latest dialog to be the app's static alert, not the confirmation that
        // was just answered.
        waitFor(() -> ShadowDialog.getLatestDialog() == AppUtils.alertDialog && AppUtils.alertDialog != null);
        assertEquals("The report of this test is not ready yet.",
                ((TextView) AppUtils.alertDialog.findViewById(android.R.id.message)).getText().toString());
    }
}
