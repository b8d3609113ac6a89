/*
 * Shared Robolectric harness for the screen tests. boot must run before any screen starts: it
 * starts the stub server, mounts storage, clears the app's static database and download flag, and
 * stores the user id. start builds an activity through its full lifecycle. waitFor and row pump
 * the main looper until background work shows its result. nextStarted pops the next started
 * intent, and texts flattens a view tree into text that assertions can compare.
 */
package com.velneLix.android.mastersClassroom;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velneLix.android.mastersClassroom.adapters.SearchTestAdapter;
import com.velneLix.android.mastersClassroom.utils.AppUtils;
import com.velneLix.android.mastersClassroom.utils.SharedPrefs;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.function.BooleanSupplier;

import stub.StubServer;

/**
 * The host's part under Robolectric: the stub server, a signed-in user (the sign-in is not rebuilt:
 * its stand-in stores user_id as the sign-in would), mounted storage, and waiting for requests.
 */
public class AppHost {

    public static Context boot(String userId) throws Exception {
        StubServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A new application each test: the app's statics must not keep the last one's database.
        java.lang.reflect.Field database = AppUtils.class.getDeclaredField("database");
        database.setAccessible(true);
        database.set(null, null);
        // This static flag is cleared as well, so a download left running by an earlier test
        // cannot block taps in this one.
        SearchTestAdapter.downloadInProgress = false;
        Context context = RuntimeEnvironment.getApplication();
        // Screens read the id from here, which is why the test links end in user_id=u-category or
        // user_id=1001.
        SharedPrefs.putString(context, "user_id", userId);
        return context;
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start and resume, so its first requests are
        // already under way when it is returned.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Runs the main looper until the condition holds (background requests finish meanwhile). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each round advances the main looper clock by 20 ms, then checks the condition, then
        // sleeps 10 ms of real time so background threads can post their results. This gives at
        // most 1000 rounds. Because the check comes after idling, waitFor(() -> true) simply
        // drains the looper once.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /** The row of a list once the list has it. */
    public static View row(RecyclerView list, int position) throws InterruptedException {
        // findViewByPosition gives null until the list has an adapter and has laid that position
        // out. The tall screen qualifier on the tests keeps every row laid out.
        waitFor(() -> list.getLayoutManager() != null && list.getLayoutManager().findViewByPosition(position) != null);
        return list.getLayoutManager().findViewByPosition(position);
    }

    public static Intent nextStarted(Activity activity) {
        // This takes the intent out of Robolectric's queue, so a second call returns the next one,
        // or null when none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The visible texts of a view tree, one a line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // A hidden view also hides its whole subtree, because the recursion stops here.
        if (view.getVisibility() != View.VISIBLE) return "";
        // Buttons are TextViews too, so their labels are included. Empty texts add no blank line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }
}
