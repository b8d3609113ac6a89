/*
 * One callback that takes the body, the request type (so one listener can tell requests apart) and
 * a cache flag.
 */
package com.velneLix.android.mastersClassroom.interfaces;

import com.velneLix.android.mastersClassroom.utils.AppUtils;

/**
 * Receives the body of a finished request ("" on any failure) on the UI thread.
 */
public interface ApiCallback {
    void onResponse(String response, AppUtils.RequestType requestType, boolean isFromCache);
}
