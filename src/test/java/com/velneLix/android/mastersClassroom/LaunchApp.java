/*
 * Runnable entry point that opens one screen against the stub server and prints what it shows.
 * System properties pick the user (default 1001), the main category stored in preferences (default
 * 101) and the screen. Any unknown screen name falls back to SearchTests. It then waits until no
 * progress dialog is showing and prints the activity title followed by every visible text in the
 * window.
 */
package com.velneLix.android.mastersClassroom;

import android.app.Activity;
import android.app.ProgressDialog;

import com.velneLix.android.mastersClassroom.classes.MyAssignedTests;
import com.velneLix.android.mastersClassroom.classes.SearchTests;
import com.velneLix.android.mastersClassroom.new_category_design.CategoryScreen;
import com.velneLix.android.mastersClassroom.utils.SharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start on its host: mvn -q test -Dtest=LaunchApp [-Dscreen=SearchTests|MyAssignedTests|CategoryScreen]
 * [-Duser=1001] [-Dcategory=101]. Starts the stub server, signs the user in (stand-in), opens the
 * launcher screen, waits for its requests and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2400dp")
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        // boot must come first: it returns the context and clears old state. The category is
        // stored under main_cat_id in the same preferences as the user id.
        SharedPrefs.putString(AppHost.boot(System.getProperty("user", "1001")), "main_cat_id", System.getProperty("category", "101"));
        String screen = System.getProperty("screen", "SearchTests");
        Class<? extends Activity> cls = screen.equals("MyAssignedTests") ? MyAssignedTests.class
                : screen.equals("CategoryScreen") ? CategoryScreen.class : SearchTests.class;
        Activity activity = Robolectric.buildActivity(cls).setup().get();
        // The condition is true once the latest dialog is not a showing progress dialog. It also
        // holds when no dialog was ever shown.
        AppHost.waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing()));
        System.out.println("== " + activity.getTitle() + " ==\n" + AppHost.texts(activity.getWindow().getDecorView()));
    }
}
