/*
 * Drives CategoryScreen and VideoPlayer against the stub server. Each test boots as a fresh user,
 * starts the screen with a category extra, waits for rows to be laid out, taps them, and checks
 * the intent, dialog or toast that follows. nextStarted pops intents, so each check reads only
 * what the tap just before it started.
 */
package com.velneLix.android.mastersClassroom;

import static com.velneLix.android.mastersClassroom.AppHost.nextStarted;
import static com.velneLix.android.mastersClassroom.AppHost.row;
import static com.velneLix.android.mastersClassroom.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velneLix.android.mastersClassroom.backgroundservices.BackgroundUploading;
import com.velneLix.android.mastersClassroom.classes.VideoPlayer;
import com.velneLix.android.mastersClassroom.classes.VideoPlayerExo;
import com.velneLix.android.mastersClassroom.classes.WebLinkNew;
import com.velneLix.android.mastersClassroom.classes.WebViewClass2;
import com.velneLix.android.mastersClassroom.classes.YouTubeVideoPlayer;
import com.velneLix.android.mastersClassroom.new_category_design.CategoryScreen;
import com.velneLix.android.mastersClassroom.new_category_design.fragments.TestListFragment;
import com.velneLix.android.mastersClassroom.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

/**
 * The category screen's and VideoPlayer's flows, against the stub server. Category 101 has
 * Quant Basics, Quant Advanced (paid) and the drills; its videos: YouTube, mp4, swf, paid mp4.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2400dp")
public class CategoryScreenTest {

    /**
     * The user id set here is the one the test link at the tests tab must end with.
     */
    private CategoryScreen open(String category) throws Exception {
        AppHost.boot("u-category");
        return AppHost.start(CategoryScreen.class, new Intent().putExtra("category_id", category).putExtra("category_name", "Quant"));
    }

    private View list(CategoryScreen activity, int container) {
        // Both tab containers hold a list with the same id, so the search starts from the
        // container to get the right tab's list.
        return activity.findViewById(container).findViewById(R.id.recycler_view);
    }

    private String error(CategoryScreen activity) throws Exception {
        View tests = activity.findViewById(R.id.tests_container);
        // The error text is filled in only after the request answers, so the test waits until it
        // becomes visible.
        waitFor(() -> tests.findViewById(R.id.tv_error).getVisibility() == View.VISIBLE);
        return ((TextView) tests.findViewById(R.id.tv_error)).getText().toString();
    }

    @Test
    public void testsTabListsOpensUnlockedAndAlertsLocked() throws Exception {
        CategoryScreen activity = open("101");
        RecyclerView tests = (RecyclerView) list(activity, R.id.tests_container);
        // texts gives one line per visible text: the title, then the question count and duration
        // line.
        assertEquals("Quant Basics\nQ 3 | 10 min\n", AppHost.texts(row(tests, 0)));

        row(tests, 0).performClick();
        Intent web = nextStarted(activity);
        assertEquals(WebLinkNew.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("link").endsWith("/app/test_platform/html.php?test_id=1&user_id=u-category"));
        TestListFragment fragment = (TestListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.tests_container);
        // Tapping an unlocked test sets this flag on the tests fragment, asking it to reload when
        // the screen resumes.
        assertTrue(fragment.reloadOnResume);

        // Row 1 is the paid Quant Advanced. It starts nothing and shows the app's static alert
        // dialog with the unlock message.
        row(tests, 1).performClick();
        assertEquals(activity.getString(R.string.unlock_test), ((TextView) AppUtils.alertDialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void emptyCategoryHasNoRecordAndAFailedRequestSomethingWentWrong() throws Exception {
        // Category 103 answers with no tests, which gives the empty-list text.
        assertEquals("No record found.", error(open("103")));
        // With the server stopped the request itself fails. The finally block starts the server
        // again even if the assertion throws.
        StubServer.stop();
        try {
            // This second screen reuses the boot from open("103") and is given no category name.
            assertEquals("Something went wrong.", error(AppHost.start(CategoryScreen.class, new Intent().putExtra("category_id", "101"))));
        } finally {
            StubServer.start();
        }
    }

    @Test
    public void offlineLayerThenConnectivityAndTryAgainStartTheUploadAndLoad() throws Exception {
        AppHost.boot("u-category");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The live network info is kept so it can be restored after the screen has seen itself
        // offline.
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        CategoryScreen activity = AppHost.start(CategoryScreen.class, new Intent().putExtra("category_id", "101"));
        View layer = activity.findViewById(R.id.tests_container).findViewById(R.id.v_network_layer);
        // With no active network at start, the tests container shows its network layer instead of
        // loading.
        assertEquals(View.VISIBLE, layer.getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The connectivity broadcast reaches the screen's receiver. The single looper drain lets
        // it react before the service check.
        activity.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        waitFor(() -> true);
        assertEquals(BackgroundUploading.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        layer.findViewById(R.id.try_again).performClick();
        // The first service start was already popped, so this one comes from the try-again tap.
        assertEquals(BackgroundUploading.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        // Waiting for row 0 proves the list loaded after try again, and only then is the layer
        // expected to be gone.
        row((RecyclerView) list(activity, R.id.tests_container), 0);
        assertEquals(View.GONE, layer.getVisibility());
    }

    @Test
    public void videosTabAlertsLockedAndPicksThePlayer() throws Exception {
        CategoryScreen activity = open("101");
        activity.findViewById(R.id.tab_videos).performClick();
        RecyclerView videos = (RecyclerView) list(activity, R.id.videos_container);
        // Video rows show the title, then the author.
        assertEquals("Percentages explained\nR. Iyer\n", AppHost.texts(row(videos, 0)));

        // Row 3 is the paid mp4. Like a paid test, it gets the unlock alert and starts no
        // activity.
        row(videos, 3).performClick();
        assertEquals(activity.getString(R.string.unlock_test), ((TextView) AppUtils.alertDialog.findViewById(android.R.id.message)).getText().toString());

        row(videos, 0).performClick();
        Intent youtube = nextStarted(activity);
        assertEquals(YouTubeVideoPlayer.class.getName(), youtube.getComponent().getClassName());
        // A YouTube link goes to the YouTube player with the link unchanged.
        assertEquals("https://www.youtube.com/watch?v=pct101", youtube.getStringExtra("video_link"));

        row(videos, 1).performClick();
        Intent player = nextStarted(activity);
        assertEquals(VideoPlayer.class.getName(), player.getComponent().getClassName());
        // An mp4 link goes to VideoPlayer as given. The server address comes from the stub server.
        assertEquals("http://127.0.0.1:8765/files/videos/ratio.mp4", player.getStringExtra("video_link"));

        row(videos, 2).performClick();
        assertEquals(activity.getString(R.string.error_file_not_supported), ShadowToast.getTextOfLatestToast());
        // The unsupported swf row only toasts. The null also shows that the paid row earlier
        // queued nothing.
        assertEquals(null, nextStarted(activity));
    }

    /**
     * Starts VideoPlayer directly and waits for its static dialog to show a video row. It taps
     * that row, waits until the player finishes itself, then returns the intent it left behind.
     */
    private Intent pick(String link) throws Exception {
        VideoPlayer player = AppHost.start(VideoPlayer.class, new Intent().putExtra("video_link", link));
        waitFor(() -> VideoPlayer.dialog.findViewById(R.id.video_row) != null);
        VideoPlayer.dialog.findViewById(R.id.video_row).performClick();
        waitFor(player::isFinishing);
        return nextStarted(player);
    }

    @Test
    public void videoDialogPlaysOverHttpsOrOpensTheFramePage() throws Exception {
        AppHost.boot("u-video");
        Intent exo = pick("http://127.0.0.1:8765/files/videos/ratio.mp4");
        assertEquals(VideoPlayerExo.class.getName(), exo.getComponent().getClassName());
        // For a plain video file the dialog switches the scheme from http to https and passes the
        // last path segment as the name.
        assertEquals("https://127.0.0.1:8765/files/videos/ratio.mp4", exo.getStringExtra("link"));
        assertEquals("ratio.mp4", exo.getStringExtra("video_name"));

        Intent frame = pick("http://127.0.0.1:8765/video_frame.php?id=205");
        // A php frame link is not switched to https. It opens in WebViewClass2 unchanged.
        assertEquals(WebViewClass2.class.getName(), frame.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8765/video_frame.php?id=205", frame.getStringExtra("link"));
    }
}
