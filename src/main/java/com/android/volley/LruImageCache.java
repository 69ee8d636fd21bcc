/*
 * ImageLoader reads through getBitmap and stores through putBitmap, both keyed by the image URL.
 * instance() builds the single shared cache on first use, and once the summed sizes pass the cap,
 * LruCache drops the least recently used bitmaps.
 */
package com.android.volley;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * The app's one in-memory picture cache for Volley's ImageLoader, sized to an eighth of the
 * heap and counted in bytes.
 */
public class LruImageCache implements ImageLoader.ImageCache {

    private static LruImageCache sInstance;

    private final LruCache<String, Bitmap> mCache;

    private LruImageCache() {
        // maxMemory is in bytes, so a 256 MiB heap gives a cap of 33,554,432.
        int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        mCache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Counts in the same unit as maxSize; a 100x100 ARGB_8888 bitmap weighs 40,000.
                return value.getByteCount();
            }
        };
    }

    public static synchronized LruImageCache instance() {
        if (sInstance == null) {
            sInstance = new LruImageCache();
        }
        return sInstance;
    }

    @Override
    public Bitmap getBitmap(String url) {
        return mCache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        mCache.put(url, bitmap);
    }
}
