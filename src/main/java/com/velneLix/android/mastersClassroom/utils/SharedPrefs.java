/*
 * Reads and writes single values in one private preferences file named mastersClassroom. Missing
 * keys read as an empty string or 0, so callers can't tell an unset key from a stored empty or
 * zero value. Writes use apply, which updates memory at once and saves to disk in the background.
 */
package com.velneLix.android.mastersClassroom.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences (user_id, main_cat_id, selected_font, ...).
 */
public class SharedPrefs {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("mastersClassroom", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }
}
