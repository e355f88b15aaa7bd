/*
 * Holds bitmaps in an in-memory LRU cache sized to one eighth of the app's memory class. Each
 * entry is weighed by its pixel bytes in kilobytes, and the least recently used entries are
 * evicted once the total passes the limit.
 */
package com.belnonix.utils.design;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.LruCache;

public class LruCacheUtil {

    private final int DEFAULT_CACHE_SIZE_PROPORTION = 8;
    private LruCache<String, Bitmap> mMemoryCache;

    public LruCacheUtil(Context context) {

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int memClass = am.getMemoryClass();
        // The memory class is in megabytes, so the result is in kilobytes, e.g. 64 MB gives
        // 64*1024/8 = 8192 KB.
        int cacheSize = memClass * 1024 / DEFAULT_CACHE_SIZE_PROPORTION;

        // Integer division makes a bitmap under 1024 bytes weigh 0, so small entries never count
        // toward the limit.
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // In kilobytes, the unit of cacheSize.
                return getBitmapByteCount(bitmap) / 1024;
            }
        };

    }

    private int getBitmapByteCount(Bitmap bitmap) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            return bitmap.getByteCount();
        }
        // Pre HC-MR2
        return bitmap.getRowBytes() * bitmap.getHeight();
    }


    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        // An existing entry is kept rather than replaced, and this lookup marks it as most
        // recently used.
        if (getBitmapFromMemCache(key) == null) {
            mMemoryCache.put(key, bitmap);
        }
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return mMemoryCache.get(key);
    }
}
