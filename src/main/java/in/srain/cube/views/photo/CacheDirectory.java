package in.srain.cube.views.photo;

import android.content.Context;

import in.srain.cube.cache.DiskFileUtils;

import java.io.File;

/**
 * Chooses a cache folder with room for the wanted size: the external cache when mounted and
 * large enough, otherwise the internal cache.
 */
public class CacheDirectory {

    public static class CacheInfo {
        public File dir;
    }

    public static CacheInfo getDirectory(Context context, String name, long requireSize) {
        DiskFileUtils.CacheDirInfo dirInfo = DiskFileUtils.getDiskCacheDir(context, name, requireSize);
        CacheInfo info = new CacheInfo();
        info.dir = dirInfo.path;
        return info;
    }
}
