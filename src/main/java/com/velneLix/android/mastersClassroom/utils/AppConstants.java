/*
 * Holds fixed user-facing text: the no-internet message and a suffix for network-status lines.
 */
package com.velneLix.android.mastersClassroom.utils;

public class AppConstants {
    public static final String NO_INTERNET_MESSAGE = "No internet connection. Please check your network and try again.";
    public static final String NETWORK_STATUS_SUFFIX = "to the internet";
}
