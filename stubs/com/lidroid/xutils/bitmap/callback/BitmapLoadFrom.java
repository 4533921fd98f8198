// Stand-in for xUtils 2.x com.lidroid.xutils.bitmap.callback.BitmapLoadFrom: where BitmapUtils
// got a bitmap from.
package com.lidroid.xutils.bitmap.callback;

public enum BitmapLoadFrom {
    MEMORY_CACHE, DISK_CACHE, URI
}
