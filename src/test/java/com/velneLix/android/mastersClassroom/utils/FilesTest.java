/*
 * Checks the file helpers behind downloaded test content. ZipExtractor must unpack a zip into the
 * content folder with its folder structure intact. FileDownloader is run twice: for an existing
 * zip its progress must end with a single 100 and leave a non-empty file, and for a path the
 * server does not serve it must report onTestRemoved and leave no file behind.
 */
package com.velneLix.android.mastersClassroom.utils;

import static com.velneLix.android.mastersClassroom.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.velneLix.android.mastersClassroom.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FilesTest {

    @Test
    public void zipIsExtractedWithItsFolders() throws Exception {
        Context context = AppHost.boot("u-files");
        File zip = new File(context.getCacheDir(), "t.zip");
        // putNextEntry closes the previous entry, so no closeEntry calls are needed. "images/" is
        // a directory entry, but "images/a" has no entry of its own, so the extractor must create
        // that folder from the file's path.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("images/"));
            out.putNextEntry(new ZipEntry("images/a/q1.svg"));
            out.write("<svg/>".getBytes("UTF-8"));
            out.putNextEntry(new ZipEntry("top.txt"));
            out.write("top".getBytes("UTF-8"));
        }
        File dest = new File(AppUtils.getContentDir(context));
        new ZipExtractor(zip.getPath(), dest.getPath()).extract();
        assertEquals("<svg/>", new String(Files.readAllBytes(new File(dest, "images/a/q1.svg").toPath()), "UTF-8"));
        assertEquals("top", new String(Files.readAllBytes(new File(dest, "top.txt").toPath()), "UTF-8"));
    }

    @Test
    public void downloadReportsProgressUpTo100OnlyWhenCompleteOrRemovesTheTest() throws Exception {
        Context context = AppHost.boot("u-files");
        final List<Integer> progress = new ArrayList<>();
        final List<Integer> removed = new ArrayList<>();
        FileDownloader.ProgressCallback onProgress = new FileDownloader.ProgressCallback() {
            @Override
            public void onProgressUpdate(int percent) {
                progress.add(percent);
            }
        };
        File zip = new File(AppUtils.getDownloadPath(context) + "1.zip");
        FileDownloader downloader = new FileDownloader(context);
        // The progress callback is set only after download() is called. The asserts depend only on
        // the final value, which must be 100, come last and appear exactly once.
        downloader.download(AppUtils.getBaseUrl(context) + "/files/images/1.zip", zip);
        downloader.setProgressCallback(onProgress);
        waitFor(() -> progress.contains(100));
        assertEquals(100, (int) progress.get(progress.size() - 1));
        assertEquals(1, progress.stream().filter(p -> p == 100).count());
        assertTrue(zip.length() > 0);

        File missing = new File(AppUtils.getDownloadPath(context) + "none.zip");
        FileDownloader failing = new FileDownloader(context);
        // StubServer routes no /files/none path, so it answers 404 and the download fails.
        failing.download(AppUtils.getBaseUrl(context) + "/files/none", missing);
        failing.setDownloadCallback(new FileDownloader.DownloadCallback() {
            @Override
            public void onTestRemoved(int action) {
                removed.add(action);
            }
        });
        waitFor(() -> !removed.isEmpty());
        // The failure arrives as onTestRemoved with action 1, and the target file must not exist
        // afterwards.
        assertEquals(1, (int) removed.get(0));
        assertFalse(missing.exists());
    }
}
