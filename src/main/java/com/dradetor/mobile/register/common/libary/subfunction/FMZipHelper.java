/*
 * Packs a list of files into a zip, then writes a second file made of a UTF-8 header string
 * followed by that zip's bytes. The outputs are zipPath/fileName.zip and zipPath/fileName.fzr, and
 * the .zip stays on disk after the .fzr is built. Any exception is printed and swallowed, so the
 * caller cannot tell whether either file was written.
 */
package com.dradetor.mobile.register.common.libary.subfunction;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FMZipHelper {
    /**
     * Size of the copy buffer and of each read, in bytes.
     */
    private int BUFFER = 1024;

    public void zip(String secondContent ,String[] zipFiles,String zipPath,String fileName) {
        BufferedInputStream origin = null;
        ZipOutputStream out = null;
        FileOutputStream os = null;
        try {
            // Both files go inside zipPath.
            String pathName=String.format("%s/%s.zip",zipPath,fileName);
            String secondPath = String.format("%s/%s.fzr",zipPath,fileName);
            FileOutputStream dest = new FileOutputStream(pathName);
            out = new ZipOutputStream(new BufferedOutputStream(
                    dest));
            byte data[] = new byte[BUFFER];

            for (int i = 0; i < zipFiles.length; i++) {
                Log.v("Compress", "Adding: " + zipFiles[i]);
                FileInputStream fi = new FileInputStream(zipFiles[i]);
                origin = new BufferedInputStream(fi, BUFFER);

                // The entry name is the path after its last "/", so two inputs with the same file
                // name in different folders give a duplicate entry, which ZipOutputStream rejects
                // with a ZipException that ends the run before the .fzr is written.
                ZipEntry entry = new ZipEntry(zipFiles[i].substring(zipFiles[i].lastIndexOf("/") + 1));
                out.putNextEntry(entry);
                int count;

                while ((count = origin.read(data, 0, BUFFER)) != -1) {
                    out.write(data, 0, count);
                }
                origin.close();
            }

            // Closing here writes the zip's central directory, which must happen before the file
            // is read back below or the copied bytes would be an incomplete archive.
            out.close();
            // The .fzr file is the header content followed by the zip bytes
            byte[] dataBytes = secondContent.getBytes(StandardCharsets.UTF_8);
            os = new FileOutputStream(secondPath);
            os.write(dataBytes);
            FileInputStream fi = new FileInputStream(pathName);
            origin = new BufferedInputStream(fi, BUFFER);
            int count;
            while ((count = origin.read(data, 0, BUFFER)) != -1) {
                os.write(data, 0, count);
            }
            origin.close();
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // On a failure the streams still open are closed here; closing one twice does nothing.
            for (Closeable c : new Closeable[] {origin, out, os}) {
                try { if (c != null) c.close(); } catch (Exception e) { e.printStackTrace(); }
            }
        }
    }
}
