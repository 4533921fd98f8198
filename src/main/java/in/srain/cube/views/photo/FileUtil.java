package in.srain.cube.views.photo;

import java.io.File;
import java.io.IOException;

public class FileUtil {

    /**
     * Makes sure dir is an existing folder: a plain file in its place is deleted first.
     */
    public static void prepareDir(File dir) throws IOException {
        if (dir.exists() && !dir.isDirectory() && !dir.delete()) {
            throw new IOException("can not delete file: " + dir);
        }
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("can not create dir: " + dir);
        }
    }
}
