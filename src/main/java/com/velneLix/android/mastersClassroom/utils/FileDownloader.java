/*
 * Downloads a URL into a file on an AsyncTask. save runs in doInBackground and streams the body to
 * disk. The percentages it reports go through publishProgress to the UI thread, where
 * onProgressUpdate hands them to the ProgressCallback, and onPostExecute decides the final
 * outcome. Both callbacks are read when each step runs, so they should be set before download is
 * called; either may be left null.
 */
package com.velneLix.android.mastersClassroom.utils;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads a file in the background. Progress reaches the ProgressCallback on the UI thread, and
 * 100 only once the file is complete; a failed download is deleted and reported through
 * DownloadCallback.onTestRemoved(1).
 */
public class FileDownloader {

    public interface DownloadCallback {
        void onTestRemoved(int action);
    }

    public interface ProgressCallback {
        void onProgressUpdate(int progress);
    }

    private DownloadCallback downloadCallback;
    private ProgressCallback progressCallback;

    /**
     * The context is not kept.
     */
    public FileDownloader(Context context) {
    }

    public void setDownloadCallback(DownloadCallback downloadCallback) {
        this.downloadCallback = downloadCallback;
    }

    public void setProgressCallback(ProgressCallback progressCallback) {
        this.progressCallback = progressCallback;
    }

    public void download(final String url, final File file) {
        // Each download call starts its own task. execute uses AsyncTask's serial executor, so
        // several downloads run one after another.
        new AsyncTask<Void, Integer, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                try {
                    // This inner callback runs on the worker thread, so it passes each value
                    // through publishProgress instead of calling progressCallback directly.
                    save(url, file, new ProgressCallback() {
                        @Override
                        public void onProgressUpdate(int progress) {
                            publishProgress(progress);
                        }
                    });
                    return true;
                } catch (IOException e) {
                    AppUtils.log(AppUtils.LogLevel.e, "FileDownloader", url + ": " + e);
                    return false;
                }
            }

            @Override
            protected void onProgressUpdate(Integer... progress) {
                if (progressCallback != null) progressCallback.onProgressUpdate(progress[0]);
            }

            @Override
            protected void onPostExecute(Boolean complete) {
                if (complete) {
                    if (progressCallback != null) progressCallback.onProgressUpdate(100);
                } else {
                    file.delete();
                    if (downloadCallback != null) downloadCallback.onTestRemoved(1);
                }
            }
        }.execute();
    }

    /**
     * Saves the URL's body to the file on the calling thread, reporting 0-99 percent as it goes.
     */
    static void save(String url, File file, ProgressCallback progress) throws IOException {
        // openConnection does not connect yet. getContentLengthLong connects and returns -1 when
        // the server sends no length, which switches off progress reports below.
        URLConnection connection = new URL(url).openConnection();
        long length = connection.getContentLengthLong();
        // Creates any missing parent folders so that FileOutputStream can create the file.
        file.getParentFile().mkdirs();
        // try-with-resources closes both streams even when a read or write fails, so the file is
        // released before onPostExecute deletes it.
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            long total = 0;
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                total += n;
                // Capped at 99 so that 100 comes only from onPostExecute after the streams are
                // closed. For example, 4096 of 8192 bytes gives 50, and the last chunk's 100 is
                // capped to 99. The product is computed in long, so large files don't overflow.
                if (progress != null && length > 0) progress.onProgressUpdate((int) Math.min(99, total * 100 / length));
            }
        }
    }
}
