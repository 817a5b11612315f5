package com.nortafen.listbliss.util;

import android.util.Log;

import com.nortafen.listbliss.app.ListBliss;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Keeps the JSON answers that are fetched now and read later (auto-complete items, coupons, the
 * share template) as files in the app's cache folder.
 */
public class LBCacheManager {

    private static File cacheFile(String name) {
        return new File(ListBliss.getLBApplication().getCacheDir(), name);
    }

    /** The file's text, or null when it has not been written. */
    public static String readCachedFile(String name) {
        File file = cacheFile(name);
        if (!file.exists()) {
            return null;
        }
        byte[] bytes = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0;
            int count;
            while (read < bytes.length && (count = in.read(bytes, read, bytes.length - read)) > 0) {
                read += count;
            }
            return new String(bytes, StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.w("LISTBLISS", "cache read " + name, e);
            return null;
        }
    }

    public static String read(String name) {
        return readCachedFile(name);
    }

    public static void writeCache(String content, String name) {
        try (FileOutputStream out = new FileOutputStream(cacheFile(name))) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.w("LISTBLISS", "cache write " + name, e);
        }
    }

    public static void saveToCache(String content, String name) {
        writeCache(content, name);
    }
}
