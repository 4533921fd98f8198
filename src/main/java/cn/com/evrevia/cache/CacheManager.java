/*
 * File cache of strings: each key names a file in the cache folder under getFilesDir. writeCache
 * writes a string whole as UTF-8, and readCache reads a file back whole and can delete it
 * afterwards. saveCache is the same call as writeCache.
 */
package cn.com.evrevia.cache;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Keeps response strings in files named by key, in a folder of the app's private files.
 */
public class CacheManager {

    private static final String CACHE_DIR = "cache";

    public static File getCacheDir(Context context) {
        File dir = new File(context.getFilesDir(), CACHE_DIR);
        if (!dir.exists()) {
            // The folder is created on first use, and every read and write path goes through here,
            // so callers need not create it.
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * 读缓存; 没有缓存或读失败时返回null
     * @param deleteAfterRead 读完删除该缓存
     */
    public static String readCache(Context context, String key, boolean deleteAfterRead) {
        File file = new File(getCacheDir(context), key);
        if (!file.exists()) {
            return null;
        }
        String content = null;
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // The buffer is sized from the file length cast to int. The loop repeats because read
            // may return fewer bytes than asked for, and it stops at end of file, when read
            // returns -1.
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            int n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                off += n;
            }
            // Only the bytes actually read are decoded, so a file that shrank during the read
            // gives a shorter string.
            content = new String(data, 0, off, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        // The delete also runs when reading failed, so a file that cannot be read is tried at most
        // once with this flag.
        if (deleteAfterRead) {
            file.delete();
        }
        return content;
    }

    /**
     * 写缓存（覆盖同名缓存）
     */
    public static void writeCache(Context context, String content, String key) {
        File file = new File(getCacheDir(context), key);
        OutputStream out = null;
        try {
            // Opening the stream truncates any existing file of that name. A null content throws
            // NullPointerException from getBytes, which the IOException catch does not handle.
            out = new FileOutputStream(file);
            out.write(content.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public static void saveCache(Context context, String content, String key) {
        writeCache(context, content, key);
    }

    /**
     * 删除目录下所有缓存文件
     */
    public static void clearCache(Context context, File dir) {
        // Deletes only the files directly in dir. listFiles returns null when dir is missing or is
        // not a folder, and then nothing happens. Subfolders that still hold files stay, because
        // File.delete fails on them.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
