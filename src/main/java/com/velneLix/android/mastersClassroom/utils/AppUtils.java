/*
 * Gathers the app's shared static helpers: logging, toasts and alerts, one progress dialog tied to
 * an AsyncTask, cached asset fonts, server URLs from string resources, paths under the app's
 * external files folder, time formatting and decoding of server replies. State lives in static
 * fields. alertDialog names the last alert built, progressDialog the single progress dialog,
 * database one DatabaseHelper, and fonts a Typeface cache. Many methods only forward to one
 * implementation, so editing showAlert, showProgressMessage, hideProgressDialog or logRequestError
 * changes every alias that calls it. The dialog and toast helpers build views and belong on the UI
 * thread, while log and the path helpers are also called from worker threads.
 */
package com.velneLix.android.mastersClassroom.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.velneLix.android.mastersClassroom.R;
import com.velneLix.android.mastersClassroom.classes.YouTubeVideoPlayer;
import com.velneLix.android.mastersClassroom.database.DatabaseHelper;

import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Static helpers shared by the screens: logging, messages, progress dialogs, fonts, server URLs,
 * paths, time formats and the database.
 */
public class AppUtils {

    /**
     * Only e goes to Log.e; DEBUG, and any other value, goes to Log.d.
     */
    public enum LogLevel {e, DEBUG}

    public enum ViewType {TEXTVIEW, BUTTON, EDITTEXT}

    /**
     * Each constant carries its asset file name, which applyFont loads as fonts/ followed by that
     * name.
     */
    public enum FontType {
        CALIBRI("calibri.ttf"), ICON_FONT("icon_font.ttf"), WEBLYSLEEK_BOLD("weblysleek_bold.ttf"), BEBAS("bebas.ttf");

        final String file;

        FontType(String file) {
            this.file = file;
        }
    }

    /**
     * logRequestError writes the constant's name at the start of each logged line, which tells
     * which server call failed.
     */
    public enum RequestType {
        LOAD_TEST, TEST_ATTEMPTED, GET_FILE_DOWNLOADLINK, MARK_AS_CORRECT, MARK_ERROR_QUES, GET_COMMENTS,
        GET_PDF_LINK, TEST_LIST_SERVICE, VIDEO_LIST_SERVICE, SEARCH_TESTS, ASSIGNED_TESTS, UPLOAD_RESULT
    }

    /**
     * Points to the last alert built by showAlert and is public, so callers and the tests can read
     * or dismiss it. A new alert replaces the reference without dismissing the old one.
     */
    public static AlertDialog alertDialog;
    /**
     * Tracks at most one dialog: showProgressMessage hides the previous one before creating
     * another, and hideProgressDialog always resets this to null.
     */
    private static ProgressDialog progressDialog;
    /**
     * Created lazily by getDatabase on the application context, so no activity is kept alive
     * through this shared field.
     */
    private static DatabaseHelper database;
    /**
     * Holds one Typeface per FontType, filled on first use by applyFont, so each asset file is
     * read once per process.
     */
    private static final Map<FontType, Typeface> fonts = new HashMap<>();

    /**
     * Forgets an alert that is no longer shown, so alertDialog only ever names a live one.
     */
    public static void init() {
        // An alert that is still showing is kept, so calling this while one is up changes nothing.
        if (alertDialog != null && !alertDialog.isShowing()) alertDialog = null;
    }

    public static void log(LogLevel level, String tag, String message) {
        if (level == LogLevel.e) Log.e(tag, message);
        else Log.d(tag, message);
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * A short message over the screen of the given view.
     */
    public static void showSnackbar(View view, String message) {
        // Goes through showToast with the view's context, so the view is needed only for that
        // context.
        showToast(view.getContext(), message);
    }

    public static void showNoInternet(View view) {
        showSnackbar(view, AppConstants.NO_INTERNET_MESSAGE);
    }

    public static void showMessage(Context context, String message) {
        // Passes an empty title, so the alert carries the message and an OK button.
        showMessage(context, "", message);
    }

    public static void showMessage(Context context, String title, String message) {
        showAlert(context, title, message);
    }

    public static void showAlert(Context context, String title, String message) {
        // Passes no listener and cancelable 1, so OK, back and an outside touch all just close the
        // alert.
        showAlert(context, title, message, null, 1);
    }

    /**
     * An alert with an OK button. A given listener gets the OK click (and dismisses alertDialog
     * itself); without one OK just closes it. cancelable 1 lets back and outside touches close it.
     */
    public static void showAlert(Context context, String title, String message, View.OnClickListener listener, int cancelable) {
        // The OK button gets a null listener here, so the builder's default handling closes the
        // dialog when it is tapped.
        alertDialog = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton("OK", null).setCancelable(cancelable == 1).create();
        alertDialog.show();
        // getButton returns the button only after show() has built the dialog's views, so this
        // step must come after show. The replacing listener does not close the dialog on its own.
        if (listener != null) alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(listener);
    }

    public static void showAlertDialog(Context context, String title, String message) {
        showAlert(context, title, message);
    }

    public static void showAlertDialog(Context context, String title, String message, View.OnClickListener listener, int cancelable) {
        showAlert(context, title, message, listener, cancelable);
    }

    public static void showProgressDialog(Context context, AsyncTask<?, ?, ?> task, boolean cancelable) {
        showProgressMessage(context, "Please wait...", task, cancelable);
    }

    public static void showProgressDialog(Context context, String message, AsyncTask<?, ?, ?> task, boolean cancelable) {
        showProgressMessage(context, message, task, cancelable);
    }

    /**
     * Touch-outside is set after showProgressMessage because that call puts a new dialog in
     * progressDialog. Set before it, the value would go to the dialog that is about to be hidden.
     */
    public static void showProgressDialog(Context context, AsyncTask<?, ?, ?> task, String message, boolean cancelable, boolean cancelOnTouchOutside) {
        showProgressMessage(context, message, task, cancelable);
        progressDialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
    }

    /**
     * Shows the one progress dialog; cancelling it cancels the task it is tied to.
     */
    public static void showProgressMessage(Context context, String message, final AsyncTask<?, ?, ?> task, boolean cancelable) {
        // Hides any earlier dialog first, so only one is ever on screen and the field never loses
        // track of a dialog that is still showing.
        hideProgressDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(cancelable);
        // Cancelling the dialog (back when cancelable, or an allowed outside touch) calls
        // task.cancel(true), which may interrupt doInBackground. Without a task, cancelling only
        // closes the dialog.
        if (task != null) progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                task.cancel(true);
            }
        });
        progressDialog.show();
    }

    public static void hideProgressDialog() {
        // dismiss can throw once the dialog's window is gone, for example after its activity has
        // finished. The error is logged and not rethrown.
        try {
            if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        } catch (Exception e) {
            log(LogLevel.e, "AppUtils", "hideProgressDialog " + e);
        }
        // Cleared even when dismiss threw, so the next show starts fresh and a second hide does
        // nothing.
        progressDialog = null;
    }

    public static void dismissProgressDialog() {
        hideProgressDialog();
    }

    public static void dismissProgress() {
        hideProgressDialog();
    }

    /**
     * Button and EditText both extend TextView, so the cast serves every ViewType value. style is
     * a Typeface style such as Typeface.BOLD.
     */
    public static void applyFont(Context context, View view, ViewType viewType, FontType fontType, int style) {
        Typeface typeface = fonts.get(fontType);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontType.file);
            fonts.put(fontType, typeface);
        }
        ((TextView) view).setTypeface(typeface, style);
    }

    public static void setFont(Context context, View view, ViewType viewType, FontType fontType, int style) {
        applyFont(context, view, viewType, fontType, style);
    }

    public static String getBaseUrl(Context context) {
        // Read from the base_url string resource on every call. The tests build file URLs by
        // appending paths such as /files/audio/response.mp3 to it.
        return context.getString(R.string.base_url);
    }

    public static String getWebBaseUrl(Context context) {
        return context.getString(R.string.web_base_url);
    }

    /**
     * Returns an empty string instead of throwing when the package info can't be read.
     */
    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static void hideKeyboard(Activity activity) {
        // Without a focused view there is no window token to pass, so nothing is hidden.
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static DatabaseHelper getDatabase(Context context) {
        // The first caller's context fixes the helper, and getApplicationContext keeps it valid
        // after that activity ends.
        if (database == null) database = new DatabaseHelper(context.getApplicationContext());
        return database;
    }

    public static String getExternalPath(Context context) {
        // getExternalFilesDir(null) is the app's own folder on external storage. It needs no
        // storage permission and is removed with the app.
        return context.getExternalFilesDir(null).getAbsolutePath();
    }

    /**
     * Where test images are extracted and read from; ends with a separator.
     */
    public static String getContentDir(Context context) {
        // For example, <external files path>/content/; callers can append a file name directly.
        return getExternalPath(context) + File.separator + "content" + File.separator;
    }

    public static String getDownloadPath(Context context) {
        // Returns exactly getContentDir, trailing separator included.
        return getContentDir(context);
    }

    /**
     * The user's download folder, e.g. for report PDFs; sub may be empty.
     */
    public static String getDownloadDir(Context context, String userId, String sub) {
        // Builds <external files path>/downloads/<userId>/<sub>. mkdirs creates every missing
        // level and returns false when the folder already exists, so its result is not checked.
        File dir = new File(getExternalPath(context) + File.separator + "downloads" + File.separator + userId, sub);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static void openFile(Context context, String path) {
        File file = new File(path);
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        // Builds a content URI through the app's FileProvider with authority
        // <package>.fileprovider, since a plain file URI throws FileUriExposedException from
        // Android 7. The path must lie under a folder named in the provider's configuration, or
        // getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read this one URI without any
        // storage permission.
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, type == null ? "*/*" : type)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showToast(context, "No application found to open this file.");
        }
    }

    public static void playYoutubeVideo(Context context, String link) {
        context.startActivity(new Intent(context, YouTubeVideoPlayer.class).putExtra("video_link", link));
    }

    /**
     * mm:ss of a duration in milliseconds, e.g. 3600000 gives 60:00.
     */
    public static String formatTime(long millis) {
        // Sub-second parts are truncated, and minutes are not wrapped at 60. For example, 125500
        // gives 125 s, which is 02:05, and 100 minutes gives 100:00, since %02d only pads.
        long seconds = millis / 1000;
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    public static String formatTime(String seconds) {
        // Takes whole seconds as text, so "90" gives 01:30. A non-numeric string throws
        // NumberFormatException.
        return formatTime(Long.parseLong(seconds) * 1000);
    }

    /**
     * Whole minutes of a duration in seconds, e.g. "5400" gives "90 min".
     */
    public static String formatDuration(String seconds) {
        // Integer division drops the leftover seconds, so "119" gives "1 min".
        return (Long.parseLong(seconds) / 60) + " min";
    }

    /**
     * Server messages come as HTML text (e.g. &#039; for an apostrophe); this gives the plain text.
     */
    public static String decodeText(String text) {
        // toString drops tags and keeps their text, so "<b>Tom&#039;s</b>" becomes "Tom's".
        return Html.fromHtml(text).toString();
    }

    /**
     * The server escapes slashes in its JSON bodies as \/; this gives the same JSON with plain slashes.
     */
    public static String decodeResponse(String response) {
        return response.replace("\\/", "/");
    }

    public static void logRequestError(Context context, RequestType requestType, RequestParams params, String response, Exception e) {
        // Every request-error helper ends here. params and response are joined by their string
        // form, so a null one prints as null.
        log(LogLevel.e, "RequestError", requestType + " params=" + params + " response=" + response + " error=" + e);
    }

    public static void reportRequestError(Context context, RequestType requestType, RequestParams params, String response, Exception e) {
        logRequestError(context, requestType, params, response, e);
    }

    public static void logJsonError(Context context, RequestType requestType, String response, Exception e) {
        // Has no request parameters, so it passes null params.
        logRequestError(context, requestType, null, response, e);
    }

    public static void reportError(Context context, RequestType requestType, String response, Exception e) {
        logRequestError(context, requestType, null, response, e);
    }
}
