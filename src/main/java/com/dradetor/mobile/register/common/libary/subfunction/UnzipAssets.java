/*
 * Copies the entries of a zip packaged in the app's assets onto storage through one static call.
 * Each file entry is streamed from the asset straight into its target through a 2048-byte buffer.
 * The output folder is made first. Both streams are closed in finally blocks, even when an entry
 * fails partway.
 */
package com.dradetor.mobile.register.common.libary.subfunction;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnzipAssets {
    private static final int BUFFER = 2048;

    /**
     * Extracts the asset zip assetName into outputDirectory, keeping the folders stored in the
     * zip, so "doctor.zip" holding "doctor/memo.txt" gives outputDirectory/doctor/memo.txt.
     * Existing files are replaced only when isReWrite is true. An entry that would land outside
     * outputDirectory throws IOException.
     */
    public static void unZip(Context context, String assetName, String outputDirectory, boolean isReWrite) throws IOException {
        File outputDir = new File(outputDirectory);
        if (!outputDir.exists()) {
            outputDir.mkdirs();
        }
        // The trailing separator makes the prefix test below reject a sibling folder whose name
        // only starts with the output folder's name.
        String outputPath = outputDir.getCanonicalPath() + File.separator;
        byte[] buffer = new byte[BUFFER];
        InputStream inputStream = context.getAssets().open(assetName);
        ZipInputStream zipInputStream = new ZipInputStream(inputStream);
        try {
            ZipEntry zipEntry;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                File file = new File(outputDir, zipEntry.getName());
                // Canonical paths resolve ".." parts, so an entry such as "../x" is caught here
                // before any folder or file is made for it.
                if (!file.getCanonicalPath().startsWith(outputPath)) {
                    throw new IOException("Bad zip entry: " + zipEntry.getName());
                }
                if (zipEntry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // With isReWrite false, a second run leaves files already extracted untouched;
                // folder entries were handled above either way.
                if (file.exists() && !isReWrite) {
                    continue;
                }
                File parent = file.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                OutputStream outputStream = new FileOutputStream(file);
                try {
                    int count;
                    // read returns -1 at the end of the current entry, so this loop copies one
                    // file and stops there.
                    while ((count = zipInputStream.read(buffer)) > 0) {
                        outputStream.write(buffer, 0, count);
                    }
                } finally {
                    outputStream.close();
                }
            }
        } finally {
            zipInputStream.close();
        }
    }
}
