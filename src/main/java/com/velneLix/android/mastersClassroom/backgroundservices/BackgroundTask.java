/*
 * Holds only the TaskCallback interface, whose one method reports a boolean status.
 */
package com.velneLix.android.mastersClassroom.backgroundservices;

/**
 * Callbacks of background work on a test.
 */
public class BackgroundTask {

    public interface TaskCallback {
        void onTestViewed(boolean status);
    }
}
