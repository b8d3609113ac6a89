/*
 * Runs the analysis and test-taking screens end to end under Robolectric. Each test boots a user
 * through AppHost and starts GeneralAnalysis, or TestInfo and then TestPlatform, with the extras
 * the lists pass. It waits for their server work and drives the page by calling JsBridge methods
 * directly. Results are checked in the fragment's fields and views, the local tables through
 * DatabaseHelper, toasts, and the maps StubServer records. Each test boots a different user id, so
 * their database rows and server records carry distinct keys.
 */
package com.velneLix.android.mastersClassroom;

import static com.velneLix.android.mastersClassroom.AppHost.nextStarted;
import static com.velneLix.android.mastersClassroom.AppHost.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.velneLix.android.mastersClassroom.analytics.GeneralAnalysis;
import com.velneLix.android.mastersClassroom.analytics.TestAnalysisFragment;
import com.velneLix.android.mastersClassroom.backgroundservices.BackgroundUploading;
import com.velneLix.android.mastersClassroom.bridge.JsBridge;
import com.velneLix.android.mastersClassroom.database.DatabaseHelper;
import com.velneLix.android.mastersClassroom.testplatform.QuestionItem;
import com.velneLix.android.mastersClassroom.testplatform.TestInfo;
import com.velneLix.android.mastersClassroom.testplatform.TestPlatform;
import com.velneLix.android.mastersClassroom.utils.AppUtils;
import com.velneLix.android.mastersClassroom.utils.SharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import stub.StubServer;

/**
 * Analysis and test taking: GeneralAnalysis and TestPlatform hosting TestAnalysisFragment, the page's bridge
 * (played by calling JsBridge as analysis.html does, since WebView runs no script here) and the
 * background upload, against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalysisTest {

    /**
     * GeneralAnalysis and TestPlatform both host the analysis fragment in fragment_container; the
     * cast fails if another fragment is there.
     */
    private static TestAnalysisFragment fragment(androidx.appcompat.app.AppCompatActivity activity) {
        return (TestAnalysisFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** GeneralAnalysis as the lists open it for a submitted test that is not stored here. */
    private GeneralAnalysis analysis(String userId, String takenId, String category) throws Exception {
        AppHost.boot(userId);
        // no_entry_in_database marks the test as not stored locally, so the analysis is fetched.
        // The paid test later finds it stored in test_json with entered_via_analysis = 1.
        GeneralAnalysis activity = AppHost.start(GeneralAnalysis.class, new Intent().putExtra("test_id", "2").putExtra("ttakenId", takenId)
                .putExtra("no_entry_in_database", true).putExtra("boolFlag", false).putExtra("testattempted", "")
                .putExtra("main_cat_id", category).putExtra("test_name", "Quant Advanced").putExtra("lang", 2).putExtra("isMock", 1));
        // Ready when either outcome appears: the subscribe panel for an unpaid user, or testLoaded
        // 1 once a paid user's answers are in. Waiting on only one condition would never be met in
        // the other case.
        waitFor(() -> fragment(activity).subscribedLayout.getVisibility() == View.VISIBLE || fragment(activity).testLoaded == 1);
        return activity;
    }

    /** TestInfo of a test not stored yet (as the assigned tests open it): fetched, then its button. */
    private TestPlatform takeTest(String userId, String testId) throws Exception {
        AppHost.boot(userId);
        // ttakenId is 0 because the test has never been taken, and btn is the label the start
        // button must show.
        TestInfo info = AppHost.start(TestInfo.class, new Intent().putExtra("btn", "Start").putExtra("test_id", testId).putExtra("ttakenId", "0").putExtra("isMock", 0).putExtra("lang", 1));
        // The name fills in once the test's details arrive, so the button check below sees the
        // fetched state.
        waitFor(() -> ((TextView) info.findViewById(R.id.info_name)).length() > 0);
        assertEquals("Start", ((TextView) info.findViewById(R.id.info_start)).getText().toString());
        info.findViewById(R.id.info_start).performClick();
        // nextStarted returns the intent TestInfo started, so TestPlatform opens with exactly the
        // extras the button click built.
        TestPlatform platform = AppHost.start(TestPlatform.class, nextStarted(info));
        // A fresh TestPlatform shows timeOverDialog at once, and its positive button is pressed
        // before the tests act.
        AlertDialog timer = fragment(platform).timeOverDialog;
        assertTrue(timer.isShowing());
        timer.findViewById(R.id.dialog_pos_btn).performClick();
        return platform;
    }

    @Test
    public void unpaidUserGetsTheSubscribeMessage() throws Exception {
        // User 1001 is never made paid, so only the subscribe panel and its message appear.
        TestAnalysisFragment fragment = fragment(analysis("1001", "9002", "101"));
        assertEquals(View.VISIBLE, fragment.subscribedLayout.getVisibility());
        assertEquals("Subscribe to a plan to see the question-wise analysis of this test.", fragment.messageText.getText().toString());
    }

    @Test
    public void paidUserSeesAnswersAndMarksOneCorrect() throws Exception {
        // Marked paid before the screen starts, so the first request already sees a paid user.
        StubServer.setPaid("1002");
        GeneralAnalysis activity = analysis("1002", "9003", "101");
        TestAnalysisFragment fragment = fragment(activity);
        // Four questions: c, a and b were answered and u marks the unattempted one. Their results
        // are 1, 2, 1 and 0, with 0 for the unattempted question.
        assertArrayEquals(new String[]{"c", "a", "b", "u"}, fragment.userAnswers);
        assertArrayEquals(new int[]{1, 2, 1, 0}, fragment.questionResults);
        assertEquals("file:///android_asset/analysis.html", shadowOf(fragment.webView).getLastLoadedUrl());
        assertEquals(1, AppUtils.getDatabase(activity).getCount("test_json", "test_id = '2' AND user_id = '1002' AND entered_via_analysis = 1"));

        JsBridge bridge = new JsBridge(activity, fragment);
        bridge.openSectionTrack();
        ListView sections = fragment.sectionDialog.findViewById(R.id.dialog_list);
        // Section 0 holds the first two questions, both answered, hence 2/2.
        assertEquals("Attempted 2/2", ((TextView) sections.getAdapter().getView(0, null, sections).findViewById(R.id.item_status)).getText().toString());
        // Question numbers run across sections, so item 1 of the second section is Question 4,
        // whose answer u shows the unattempted icon.
        bridge.openQuestionTrack(1);
        ListView questions = fragment.questionListView.findViewById(R.id.dialog_list);
        View question = questions.getAdapter().getView(1, null, questions);
        assertEquals("Question 4", ((TextView) question.findViewById(R.id.item_title)).getText().toString());
        assertEquals("<img src=\"unattempted\">", ((QuestionItem) questions.getAdapter().getItem(1)).getStatus());

        // Sets the shown status and question id 22, which the mark_as_correct click then sends.
        // StubServer records it under takenId/questionId, here 9003/22.
        bridge.setAnsStatusText("Incorrect", "#D32F2F", 1, "22");
        activity.findViewById(R.id.mark_as_correct).performClick();
        // The request runs in the background, so the test waits for the success toast.
        waitFor(() -> "Your answer is marked as correct.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("22", StubServer.markedCorrect.get("9003/22"));
        // After success the page is told through a javascript: URL loaded into the WebView.
        assertEquals("javascript:markAsCorrectQuestionView()", shadowOf(fragment.webView).getLastLoadedUrl());
    }

    @Test
    public void errorReportNeedsTenCharactersAndFontChoiceIsStored() throws Exception {
        StubServer.setPaid("1003");
        GeneralAnalysis activity = analysis("1003", "9004", "101");
        TestAnalysisFragment fragment = fragment(activity);
        // The report is sent for the fragment's questionId, set here to 21.
        fragment.questionId = "21";
        activity.findViewById(R.id.report_error).performClick();
        AlertDialog report = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) report.findViewById(R.id.etComment)).setText("too short");
        report.findViewById(R.id.submit).performClick();
        // The warning comes through AppUtils.showAlert, so AppUtils.alertDialog holds it, and the
        // report dialog stays open for another try.
        assertEquals("Minimum 10 characters required.", ((TextView) AppUtils.alertDialog.findViewById(android.R.id.message)).getText().toString());
        assertTrue(report.isShowing());

        ((EditText) report.findViewById(R.id.etComment)).setText("The options are misprinted");
        report.findViewById(R.id.submit).performClick();
        // StubServer.errorReports is keyed by takenId/questionId, here 9004/21.
        waitFor(() -> StubServer.errorReports.containsKey("9004/21"));
        assertEquals("The options are misprinted", StubServer.errorReports.get("9004/21"));

        // Checking large stores 3 under selected_font and sets the text zoom to 150 at once, with
        // no confirm step.
        shadowOf(activity).clickMenuItem(R.id.font);
        ((RadioButton) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.large)).setChecked(true);
        assertEquals(3, SharedPrefs.getInt(activity, "selected_font"));
        assertEquals(150, fragment.webView.getSettings().getTextZoom());

        String audio = AppUtils.getBaseUrl(activity) + "/files/audio/response.mp3";
        // The media is 5000 ms long with no preparation delay. The underrun at 50 ms lasts 60 s,
        // so playback stays at 50 ms for the whole idle below.
        ShadowMediaPlayer.MediaInfo buffering = new ShadowMediaPlayer.MediaInfo(5000, 0);
        buffering.scheduleBufferUnderrunAtOffset(50, 60000); // still buffering when the seek bar first updates
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), buffering);
        // Only the middle URL is given, and once it arrives the your-response button becomes
        // visible.
        new JsBridge(activity, fragment).audioUrls("", audio, "");
        waitFor(() -> fragment.yourResponseButton.getVisibility() == View.VISIBLE);
        fragment.yourResponseButton.performClick();
        // The seek bar's max is set from the 5000 ms duration once playback starts.
        waitFor(() -> fragment.seekBar.getMax() == 5000);
        Thread release = new Thread(() -> { // a main thread held by the seek bar is let go, so the case fails, not hangs
            try {
                Thread.sleep(20000);
                fragment.seekBar.setProgress(100);
            } catch (InterruptedException done) {
            }
        });
        release.start();
        // Runs the main looper for 2 s of simulated time, during which every seek bar update reads
        // the stalled position of 50.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Interrupting ends the sleeping thread, so it never sets 100 after the check.
        release.interrupt();
        assertEquals(50, fragment.seekBar.getProgress());
    }

    @Test
    public void takingATestSavesAnswersFlagsAndEvaluatesIntoTheAnalysis() throws Exception {
        TestPlatform platform = takeTest("u-take", "1");
        TestAnalysisFragment fragment = fragment(platform);
        assertEquals("file:///android_asset/analysis.html", shadowOf(fragment.webView).getLastLoadedUrl());
        DatabaseHelper database = AppUtils.getDatabase(platform);

        // Question 0 of test 1 has id 11. The answer reaches resume_test as soon as it is picked,
        // before any evaluation.
        new JsBridge(platform, fragment).setSelectedOption("b");
        assertEquals("b", database.getValue("resume_test", "answer_given", "test_id = '1' AND question_id = '11' AND user_id = 'u-take'"));

        // mark_question toggles the current question's flag: the first click sets it and shows a
        // toast, and the second clears it.
        platform.findViewById(R.id.mark_question).performClick();
        assertTrue(fragment.flaggedQuestions[0]);
        assertEquals("Question Flagged", ShadowToast.getTextOfLatestToast());
        platform.findViewById(R.id.mark_question).performClick();
        assertFalse(fragment.flaggedQuestions[0]);

        platform.findViewById(R.id.scribble_pad).performClick();
        assertTrue(platform.scribbleDialog.isShowing());
        platform.scribbleDialog.dismiss();

        // Evaluating asks first, and only the positive button scores the test and leaves.
        shadowOf(platform).clickMenuItem(R.id.evaluate_test);
        assertTrue(fragment.exitDialog.isShowing());
        fragment.exitDialog.findViewById(R.id.dialog_pos_btn).performClick();
        // With b picked, one answer counts as correct. test_info keeps DTflag N until the upload,
        // while all three test_details rows already carry Y.
        assertEquals("1", database.getValue("test_info", "correct", "test_id = '1' AND user_id = 'u-take'"));
        assertEquals("N", database.getValue("test_info", "DTflag", "test_id = '1' AND user_id = 'u-take'"));
        assertEquals(3, database.getCount("test_details", "test_id = '1' AND user_id = 'u-take' AND DTflag = 'Y'"));
        assertEquals("Y", database.getTestStatus("1", "u-take"));
        // Evaluation starts BackgroundUploading, opens GeneralAnalysis for test 1 and finishes
        // TestPlatform.
        assertEquals(BackgroundUploading.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        Intent opened = nextStarted(platform);
        assertEquals(GeneralAnalysis.class.getName(), opened.getComponent().getClassName());
        assertEquals("1", opened.getStringExtra("test_id"));
        assertTrue(platform.isFinishing());
    }

    @Test
    public void bridgeScoresAnswersShowsMarkAsCorrectForTwoCategoriesAndSavesCounters() throws Exception {
        TestPlatform platform = takeTest("u-bridge", "1");
        TestAnalysisFragment fragment = fragment(platform);
        JsBridge bridge = new JsBridge(platform, fragment);

        // Case doesn't matter: B scores 1, a scores 2, and an empty choice stores u with result 0.
        bridge.setSelectedOption("B");
        assertEquals(1, fragment.questionResults[0]);
        bridge.setSelectedOption("a");
        assertEquals(2, fragment.questionResults[0]);
        bridge.setSelectedOption("");
        assertEquals("u", fragment.userAnswers[0]);
        assertEquals(0, fragment.questionResults[0]);

        // Moves currentQuestion to index 2 for the checked-option calls below.
        bridge.saveInDB(2, 0, 2);
        assertEquals(2, fragment.currentQuestion);
        // The checked letters are stored joined by ^, so "ac" becomes a^c and scores 1, "a" alone
        // scores 2, and none gives u and 0.
        bridge.setCheckedOption("ac");
        assertEquals("a^c", fragment.userAnswers[2]);
        assertEquals(1, fragment.questionResults[2]);
        bridge.setCheckedOption("a");
        assertEquals(2, fragment.questionResults[2]);
        bridge.setCheckedOption("");
        assertEquals("u", fragment.userAnswers[2]);
        assertEquals(0, fragment.questionResults[2]);

        // Mark-as-correct shows for categories 107197 and 100240 and stays hidden for 101. The
        // category itself is the assertion message, so a failure names it.
        for (String category : new String[]{"107197", "100240", "101"}) {
            fragment.mainCategoryId = category;
            bridge.setAnsStatusText("Incorrect", "#D32F2F", 3, "13");
            assertEquals(category, category.equals("101") ? View.GONE : View.VISIBLE, fragment.markAsCorrectLayout.getVisibility());
        }
        assertEquals("13", fragment.questionId);
        assertEquals("Incorrect", fragment.answerStatusView.getText().toString());
    }

    @Test
    public void submittedResultsAreUploadedAndThenServedAsTheAnalysis() throws Exception {
        TestPlatform platform = takeTest("u-upload", "4");
        TestAnalysisFragment fragment = fragment(platform);
        new JsBridge(platform, fragment).setSelectedOption("d");
        shadowOf(platform).clickMenuItem(R.id.evaluate_test);
        fragment.exitDialog.findViewById(R.id.dialog_pos_btn).performClick();
        DatabaseHelper database = AppUtils.getDatabase(platform);
        // The local taken id is read before the upload so it can be compared after.
        String takenId = database.getValue("ttaken_table", "ttakenId", "test_id = '4' AND user_id = 'u-upload'");

        Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Robolectric records started services without running them, so the recorded intent is run
        // here by hand.
        Robolectric.buildService(BackgroundUploading.class, upload).create().startCommand(0, 1);
        // A successful upload turns DTflag to Y and leaves the same ttakenId in test_info.
        waitFor(() -> "Y".equals(database.getValue("test_info", "DTflag", "test_id = '4' AND user_id = 'u-upload'")));
        assertEquals(takenId, database.getValue("test_info", "ttakenId", "test_id = '4' AND user_id = 'u-upload'"));

        // nextStarted still holds the GeneralAnalysis intent from evaluation. This time the
        // analysis loads d and u, with results 1 and 0.
        GeneralAnalysis analysis = AppHost.start(GeneralAnalysis.class, nextStarted(platform));
        waitFor(() -> fragment(analysis).testLoaded == 1);
        assertArrayEquals(new String[]{"d", "u"}, fragment(analysis).userAnswers);
        assertArrayEquals(new int[]{1, 0}, fragment(analysis).questionResults);
    }
}
