/*
 * Writes a byte array to a path and extracts zip archives, from an asset or any stream, into the
 * app's private files directory. unzipAsset opens the asset and hands the stream to unzip, which
 * reads entries one by one through a 10 KB buffer and closes the input stream when done. Failures
 * are reported as a null file or a false result rather than thrown.
 */
package cn.com.evrevia.file;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtils {

    /** 
     * 从byte数组生成文件
     */
    public static  File writeBytesToFile(byte[] bytes, String fileName) {
        // Returns the File on success; any IOException during the write or the close makes the
        // result null, though a partly written file may remain on disk.
        File file = null;
        BufferedOutputStream bos = null;
        try {
            file = new File(fileName);
            bos = new BufferedOutputStream(new FileOutputStream(file));
            bos.write(bytes);
        } catch (IOException e) {
            file = null;
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    file = null;
                }
            }
        }
        return file;
    }

    /**
     * If the asset cannot be opened, the stream stays null and unzip returns false.
     */
    public static boolean unzipAsset(Context context, String name) {
        boolean result = false;
        AssetManager am = context.getAssets();
        InputStream is = null;
        try {
            is = am.open(name);

        } catch (IOException e) {
            e.printStackTrace();
        }

        result = unzip(context, is);
        return result;
    }

    public static boolean unzip(Context context, InputStream is) {
        boolean result = false;
        if (is != null) {
            // Starts as true, and only an IOException during extraction sets it back to false.
            result = true;
            ZipInputStream zin = null;
            OutputStream os = null;
            try {
                zin = new ZipInputStream(new BufferedInputStream(is));

                ZipEntry ze = null;
                byte[] buffer = new byte[10 * 1024];
                int count;
                // Read each entry from the ZipInputStream until no more entry
                // found
                // indicated by a null return value of the getNextEntry() method.
                while ((ze = zin.getNextEntry()) != null) {
                    Log.i("FileService", "Unzipping " + ze.getName());
                    // Entry names are resolved relative to the files directory; the check below
                    // compares against that directory plus a separator, so a sibling such as
                    // files2 does not match.
                    File tmpFile = new File(context.getFilesDir(), ze.getName());
                    // Skip entries that would be written outside the files directory
                    if (!tmpFile.getCanonicalPath().startsWith(
                            context.getFilesDir().getCanonicalPath() + File.separator)) {
                        zin.closeEntry();
                        continue;
                    }
                    if (ze.isDirectory()) {
                        tmpFile.mkdirs();
                    } else {
                        tmpFile.createNewFile();
                        os = new FileOutputStream(tmpFile);
                        while ((count = zin.read(buffer)) != -1) {
                            os.write(buffer, 0, count);
                        }
                        // Closed and nulled per entry, so the finally block only closes a stream
                        // left open by an exception.
                        os.close();
                        os = null;
                    }
                    zin.closeEntry();
                }
            } catch (IOException e) {
                e.printStackTrace();
                result = false;
            } finally {
                try {
                    if (zin != null) {
                        zin.close();
                        zin = null;
                    }
                    if (os != null) {
                        os.close();
                        os = null;
                    }
                    // unzip also closes the caller's stream, so callers must not reuse it
                    // afterwards.
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException ee) {
                    ee.printStackTrace();
                }
            }
        }
        return result;
    }
}
