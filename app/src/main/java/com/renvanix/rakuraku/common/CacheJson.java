/*
 * Writes and reads one fixed file, cache.txt, in the app's cache directory. write stores only the
 * constant text "test", and read returns at most the first 256 bytes, decoded as UTF-8.
 */
package com.renvanix.rakuraku.common;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class CacheJson {

    private Context context;

    public CacheJson(Context context) {
        this.context = context;
    }

    /**
     * Returns false on any exception, or true once the bytes are written and the stream is closed.
     */
    public boolean write() {

        FileOutputStream fos;
        try {
            File file = new File(context.getCacheDir(), "cache.txt");
            // If the file already exists, createNewFile just returns false; opening the
            // FileOutputStream then truncates the file before writing.
            file.createNewFile();
            fos = new FileOutputStream(file);
            byte[] buf = "test".getBytes();
            fos.write(buf);
            fos.close();
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public String read() {

        String log = null;
        try {
            byte[] buf = new byte[256];

            File file = new File(context.getCacheDir(), "cache.txt");
            if (file.exists()) {
                FileInputStream fis;
                fis = new FileInputStream(file);
                // A single read of up to 256 bytes. On an empty file n is -1, and Math.max turns
                // that into 0, giving an empty string instead of an exception.
                int n = fis.read(buf);
                log = new String(buf, 0, Math.max(n, 0), "UTF-8");
                fis.close();
            }
        } catch (Exception e) {
        }
        // Null when the file does not exist or when any exception occurs.
        return log;
    }
}
