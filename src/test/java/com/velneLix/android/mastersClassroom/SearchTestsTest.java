/*
 * Drives SearchTests against the stub server for several users. Zero-based positions follow the
 * rows: 0 Quant Basics, 1 paid, 2 web, 3 Reasoning Practice, 4 to 7 drills for tests 5 to 8. open
 * boots and keeps the app's database, and the store and resume helpers use it to create local
 * state. The adapter is then told to rebind, and each test checks row labels, downloads, the
 * stored-test limit, failure cleanup and where each action button leads.
 */
package com.velneLix.android.mastersClassroom;

import static com.velneLix.android.mastersClassroom.AppHost.nextStarted;
import static com.velneLix.android.mastersClassroom.AppHost.row;
import static com.velneLix.android.mastersClassroom.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velneLix.android.mastersClassroom.adapters.SearchTestAdapter;
import com.velneLix.android.mastersClassroom.analytics.GeneralAnalysis;
import com.velneLix.android.mastersClassroom.analytics.TestAnalysisFragment;
import com.velneLix.android.mastersClassroom.classes.SearchTests;
import com.velneLix.android.mastersClassroom.classes.WebLinkNew;
import com.velneLix.android.mastersClassroom.database.DatabaseHelper;
import com.velneLix.android.mastersClassroom.testplatform.TestInfo;
import com.velneLix.android.mastersClassroom.testplatform.TestPlatform;
import com.velneLix.android.mastersClassroom.utils.AppUtils;
import com.velneLix.android.mastersClassroom.utils.CommentsDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

/**
 * The search screen's flows, against the stub server. Rows: 1 Quant Basics (native, images,
 * 7 comments), 2 Quant Advanced (paid), 3 web test, 4 Reasoning Practice, 5-8 Speed Drills.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2400dp")
public class SearchTestsTest {

    /**
     * Set by open, so store and resume may only run after it.
     */
    private DatabaseHelper database;

    private SearchTests open(String userId) throws Exception {
        Context context = AppHost.boot(userId);
        database = AppUtils.getDatabase(context);
        return AppHost.start(SearchTests.class, new Intent());
    }

    private RecyclerView list(SearchTests activity) {
        return activity.findViewById(R.id.search_list);
    }

    private Button action(SearchTests activity, int position) throws Exception {
        return row(list(activity), position).findViewById(R.id.action_btn2);
    }

    private void store(String userId, String testId) {
        // Inserts a local test_json row for the user under category 101, with an empty JSON object
        // and the title "Test " plus the id.
        database.insertTestJson(userId, "101", testId, "{}", 0, 1, "Test " + testId, 1, "01:00", 60, 0, 0);
    }

    private void resume(String userId, String testId, String language) {
        ContentValues values = new ContentValues();
        values.put("user_id", userId);
        values.put("test_id", testId);
        // For test 6 this gives question id 61, answered c, with 45 left on the clock.
        values.put("question_id", testId + "1"); // the only question of tests 5-8
        values.put("answer_given", "c");
        values.put("time_left", "45");
        values.put("language", language);
        database.insert("resume_test", values);
    }

    @Test
    public void rowsShowUnlockTakeResumeAnalysisOrDownload() throws Exception {
        SearchTests activity = open("1001");
        store("1001", "5");
        resume("1001", "6", "english");
        database.insertTestTakenId("1001", "6", "777");
        // The rows were bound before these inserts, so the adapter must rebind to pick them up.
        list(activity).getAdapter().notifyDataSetChanged();
        assertEquals("Unlock", action(activity, 1).getText().toString());
        assertEquals("Analysis", action(activity, 3).getText().toString());
        // Test 5 is stored but has no resume row, so it offers Take Test.
        assertEquals("Take Test", action(activity, 4).getText().toString());
        // Test 6 has a resume row and a ttakenId of 777, so it offers Resume.
        assertEquals("Resume", action(activity, 5).getText().toString());
        View notStored = row(list(activity), 0);
        // Quant Basics is not stored locally, so the action button is hidden and only the download
        // icon shows.
        assertEquals(View.GONE, notStored.findViewById(R.id.action_btn2).getVisibility());
        assertEquals(View.VISIBLE, notStored.findViewById(R.id.download).getVisibility());
        assertEquals("Comments: 7", ((TextView) notStored.findViewById(R.id.search_test_cmnts)).getText().toString());
        // The web test row hides its comment count.
        assertEquals(View.GONE, row(list(activity), 2).findViewById(R.id.search_test_cmnts).getVisibility());
    }

    @Test
    public void downloadStoresTestAndImagesThenTakeOpensTestInfo() throws Exception {
        SearchTests activity = open("u-download");
        row(list(activity), 0).findViewById(R.id.download).performClick();
        // The choice dialog appears only after the test, its ttakenId and its images are all
        // saved.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Select option for the downloaded test.", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        // A download is stored with entered_via_analysis 0.
        assertEquals(1, database.getCount("test_json", "test_id = '1' AND user_id = 'u-download' AND entered_via_analysis = 0"));
        assertFalse(database.getValue("ttaken_table", "ttakenId", "test_id = '1' AND user_id = 'u-download'").isEmpty());
        assertTrue(new File(AppUtils.getContentDir(activity) + "images/11.svg").exists());
        assertFalse(SearchTestAdapter.downloadInProgress);
        // After the download the same row offers Take Test.
        assertEquals("Take Test", action(activity, 0).getText().toString());

        dialog.findViewById(R.id.dialog_pos_btn).performClick();
        Intent take = nextStarted(activity);
        assertEquals(TestInfo.class.getName(), take.getComponent().getClassName());
        assertEquals("1", take.getStringExtra("test_id"));
        assertEquals("Start", take.getStringExtra("btn"));
    }

    @Test
    public void aStoredTestOpensAtOnceAndTheSixthDropsTheOldest() throws Exception {
        SearchTests activity = open("u-six");
        for (String id : new String[]{"4", "5", "6", "7"}) store("u-six", id);
        // Test 5 is already stored, so the download icon opens TestInfo at once without fetching.
        row(list(activity), 4).findViewById(R.id.download).performClick();
        Intent open = nextStarted(activity);
        assertEquals(TestInfo.class.getName(), open.getComponent().getClassName());
        assertEquals("5", open.getStringExtra("test_id"));

        // Tests 4 to 8 now fill five places. Downloading test 1 makes six.
        store("u-six", "8");
        row(list(activity), 0).findViewById(R.id.download).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && !SearchTestAdapter.downloadInProgress);
        String[] stored = database.getColumnValues(false, "test_json", "test_id", "user_id = 'u-six'", "test_id");
        // Test 4, stored first, is the one gone. The new test 1 and tests 5 to 8 remain.
        assertEquals(Arrays.asList("1", "5", "6", "7", "8"), Arrays.asList(stored));
    }

    @Test
    public void aRefusedOrFailedDownloadFreesTheRowAndDropsTheTestWithItsResumeRows() throws Exception {
        SearchTests activity = open("u-failed");
        // Changing the model's id makes the request for a test the server no longer serves, so the
        // server reports failure.
        SearchTestAdapter.testItems.get(0).setTestId("99"); // no longer served: success 0
        row(list(activity), 0).findViewById(R.id.download).performClick();
        waitFor(() -> "Something went wrong. Please try later".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(SearchTestAdapter.downloadInProgress);
        // After a failure the flag is cleared and the download icon stays usable for another try.
        assertEquals(View.VISIBLE, row(list(activity), 0).findViewById(R.id.download).getVisibility());

        SearchTestAdapter.testItems.get(0).setTestId("1");
        resume("u-failed", "1", "english");
        ContentValues counters = new ContentValues();
        counters.put("user_id", "u-failed");
        counters.put("test_id", "1");
        database.insert("resume_question", counters);
        // Reset so the wait below catches only the toast from the second download.
        ShadowToast.reset();
        // A plain file sits where the image directory should be, so unpacking fails after the test
        // itself was stored.
        File content = new File(AppUtils.getContentDir(activity)); // a file where the images go: the zip cannot be written
        content.getParentFile().mkdirs();
        assertTrue(content.createNewFile());
        row(list(activity), 0).findViewById(R.id.download).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(SearchTestAdapter.downloadInProgress);
        // On that failure the stored test and both kinds of resume rows for this user and test are
        // all removed.
        assertEquals(0, database.getCount("test_json", "test_id = '1' AND user_id = 'u-failed'"));
        assertEquals(0, database.getCount("resume_test", "test_id = '1' AND user_id = 'u-failed'"));
        assertEquals(0, database.getCount("resume_question", "test_id = '1' AND user_id = 'u-failed'"));
        assertEquals(View.VISIBLE, row(list(activity), 0).findViewById(R.id.download).getVisibility());
    }

    @Test
    public void actionButtonAlertsOpensResumesAnalysesOrBuildsTheWebLink() throws Exception {
        SearchTests activity = open("1001");
        // Opening TestInfo for test 6 and waiting for its name fetches that test first, so Resume
        // has a stored test to open.
        TestInfo stored = AppHost.start(TestInfo.class, new Intent().putExtra("test_id", "6"));
        waitFor(() -> ((TextView) stored.findViewById(R.id.info_name)).length() > 0);
        resume("1001", "6", "english");
        database.insertTestTakenId("1001", "6", "777");
        list(activity).getAdapter().notifyDataSetChanged();

        action(activity, 1).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(activity.getString(R.string.unlock_test), ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString());

        // While a download is running, Take Test only toasts and starts nothing. The flag is set
        // by hand and cleared afterwards.
        SearchTestAdapter.downloadInProgress = true;
        action(activity, 4).performClick();
        waitFor(() -> "Please wait test is downloading....".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, nextStarted(activity));
        SearchTestAdapter.downloadInProgress = false;

        // A test_info row marking test 5 as attempted sends its action button to analysis instead
        // of TestInfo.
        ContentValues taken = new ContentValues();
        taken.put("user_id", "1001");
        taken.put("test_id", "5");
        taken.put("test_attempted", "Y");
        database.insert("test_info", taken);
        action(activity, 4).performClick();
        waitFor(() -> true);
        assertEquals(GeneralAnalysis.class.getName(), nextStarted(activity).getComponent().getClassName());

        action(activity, 5).performClick();
        waitFor(() -> true);
        Intent resume = nextStarted(activity);
        assertEquals(TestPlatform.class.getName(), resume.getComponent().getClassName());
        assertTrue(resume.getBooleanExtra("languageFlag", false));
        // The resume intent carries the ttakenId 777 stored for test 6.
        assertEquals("777", resume.getStringExtra("ttakenId"));
        TestPlatform platform = AppHost.start(TestPlatform.class, resume);
        TestAnalysisFragment fragment = (TestAnalysisFragment) platform.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // time_left 45 becomes 45000 ms here, and the time-over dialog shows it formatted.
        assertEquals("Time to complete is " + AppUtils.formatTime(45000) + " min", ((TextView) fragment.timeOverDialog.findViewById(R.id.dialog_message)).getText().toString());
        fragment.timeOverDialog.findViewById(R.id.dialog_pos_btn).performClick();
        // Confirming the dialog restores the saved answer c as the first question's answer.
        assertEquals("c", fragment.userAnswers[0]);

        action(activity, 3).performClick();
        waitFor(() -> true);
        Intent analysis = nextStarted(activity);
        assertEquals(GeneralAnalysis.class.getName(), analysis.getComponent().getClassName());
        assertEquals("9001", analysis.getStringExtra("ttakenId"));
        // Reasoning Practice opens analysis with ttakenId 9001 and lang 1.
        assertEquals(1, analysis.getIntExtra("lang", -1));
        assertTrue(analysis.getBooleanExtra("no_entry_in_database", false));

        action(activity, 2).performClick();
        waitFor(() -> true);
        Intent web = nextStarted(activity);
        assertEquals(WebLinkNew.class.getName(), web.getComponent().getClassName());
        // The web link is built from the web base URL, the test id, an empty category_id, the user
        // id and the platform.
        assertTrue(web.getStringExtra("link"), web.getStringExtra("link").startsWith(AppUtils.getWebBaseUrl(activity)
                + "/app/test_platform/html.php?test_id=3&category_id=&user_id=1001&platform=android"));
    }

    @Test
    public void commentsLabelShowsTheFirstPageOfComments() throws Exception {
        SearchTests activity = open("u-comments");
        row(list(activity), 0).findViewById(R.id.search_test_cmnts).performClick();
        // Tapping the comment count opens a CommentsDialog that loads the first page.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommentsDialog);
        String shown = AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(shown, shown.contains("Quant Basics  (page 1 of 2)"));
        // Asha and Nisha are on page 1 of 2. Omar is not shown, so he must be on a later page.
        assertTrue(shown, shown.contains("Asha") && shown.contains("Nisha") && !shown.contains("Omar"));
    }
}
