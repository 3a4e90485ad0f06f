package com.lantetor.xiaomei.tools.Media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Decodes local pictures scaled down to a size on worker threads and keeps them in a memory
 * cache of an eighth of the heap.
 */
public class NativeImageLoader {

    private static NativeImageLoader mInstance;

    private final LruCache<String, Bitmap> mMemoryCache;
    private final ExecutorService mImageThreadPool = Executors.newFixedThreadPool(2);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private NativeImageLoader() {
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };
    }

    public static synchronized NativeImageLoader getInstance() {
        if (mInstance == null) {
            mInstance = new NativeImageLoader();
        }
        return mInstance;
    }

    /**
     * Returns the cached picture of path, or null after starting to decode it at about the size
     * given (a size of 0 decodes it whole); the callback then gets it on the main thread.
     */
    public Bitmap loadNativeImage(final String path, final Point size, final NativeImageCallBack callBack) {
        Bitmap bitmap = mMemoryCache.get(path);
        if (bitmap != null) {
            return bitmap;
        }
        final int width = size == null ? 0 : size.x;
        final int height = size == null ? 0 : size.y;
        mImageThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap decoded = decodeThumbBitmapForFile(path, width, height);
                if (decoded != null) {
                    mMemoryCache.put(path, decoded);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onImageLoader(decoded, path);
                    }
                });
            }
        });
        return null;
    }

    /**
     * Empties the memory cache.
     */
    public void clearCache() {
        mMemoryCache.evictAll();
    }

    private Bitmap decodeThumbBitmapForFile(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = computeScale(options, width, height);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * The largest power of two that keeps the picture at least as large as the view.
     */
    private int computeScale(BitmapFactory.Options options, int width, int height) {
        int scale = 1;
        if (width <= 0 || height <= 0) {
            return scale;
        }
        while (options.outWidth / (scale * 2) >= width && options.outHeight / (scale * 2) >= height) {
            scale *= 2;
        }
        return scale;
    }

    public interface NativeImageCallBack {
        void onImageLoader(Bitmap bitmap, String path);
    }
}
