/*
 * Downloads a report PDF and opens it. A non-cancelable progress dialog is shown first. On the
 * worker thread, args[0] is saved under the name args[1] in the current user's download folder.
 * Back on the UI thread, the dialog is hidden and the file is opened, or an alert is shown when
 * nothing was saved.
 */
package com.velneLix.android.mastersClassroom.utils;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;

/**
 * execute(link, fileName): saves the PDF in the user's download folder, then opens it.
 */
public class PdfDownloadTask extends AsyncTask<String, Void, File> {

    private final Context context;

    public PdfDownloadTask(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        // Passing this ties the dialog to the task, but with cancelable false, back can't close it
        // or cancel the download.
        AppUtils.showProgressDialog(context, "Downloading report...", this, false);
    }

    @Override
    protected File doInBackground(String... args) {
        // The user id comes from the SharedPrefs key user_id. save is called directly with no
        // callback, so no progress is reported.
        File file = new File(AppUtils.getDownloadDir(context, SharedPrefs.getString(context, "user_id"), ""), args[1]);
        try {
            FileDownloader.save(args[0], file, null);
            return file;
        } catch (IOException e) {
            AppUtils.log(AppUtils.LogLevel.e, "PdfDownloadTask", args[0] + ": " + e);
            // The partial file is removed so that no half-written PDF is ever opened later.
            file.delete();
            return null;
        }
    }

    @Override
    protected void onPostExecute(File file) {
        // Hidden first in both branches, so the viewer or the alert is not left under the dialog.
        AppUtils.hideProgressDialog();
        if (file != null) {
            AppUtils.openFile(context, file.getAbsolutePath());
        } else {
            AppUtils.showAlertDialog(context, "", "Something went wrong. Please try later");
        }
    }
}
