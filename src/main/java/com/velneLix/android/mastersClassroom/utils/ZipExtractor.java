/*
 * Extracts a zip archive into a destination folder, recreating the folder layout of its entries. A
 * ZipExtractor holds the two paths, and extract and unzip both do the whole job on the calling
 * thread.
 */
package com.velneLix.android.mastersClassroom.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts a zip archive (a test's images) into a folder, keeping the archive's paths.
 */
public class ZipExtractor {

    private final String zipPath;
    private final String destDir;

    public ZipExtractor(String zipPath, String destDir) {
        this.zipPath = zipPath;
        this.destDir = destDir;
    }

    public void extract() {
        unzip();
    }

    public void unzip() {
        File root = new File(destDir);
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath))) {
            byte[] buffer = new byte[8192];
            // getNextEntry positions the stream at that entry's data, so zip.read below reads only
            // this entry and returns -1 at its end.
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                File target = new File(root, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Parent folders are created because an archive need not list directory entries
                // before the files inside them.
                target.getParentFile().mkdirs();
                // An existing file at the target path is overwritten.
                try (OutputStream out = new FileOutputStream(target)) {
                    for (int n; (n = zip.read(buffer)) != -1; ) out.write(buffer, 0, n);
                }
            }
        } catch (IOException e) {
            // Extraction stops at the failing entry, files written before it stay in place, and
            // the error is only logged.
            AppUtils.log(AppUtils.LogLevel.e, "ZipExtractor", zipPath + ": " + e);
        }
    }
}
