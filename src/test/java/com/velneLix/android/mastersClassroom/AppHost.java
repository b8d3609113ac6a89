package com.velneLix.android.mastersClassroom;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.velneLix.android.mastersClassroom.utils.SharedPrefs;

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
        Context context = RuntimeEnvironment.getApplication();
        SharedPrefs.putString(context, "user_id", userId);
        return context;
    }

    /** Runs the main looper until the condition holds (background requests finish meanwhile). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /** The visible texts of a view tree, one a line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }
}
