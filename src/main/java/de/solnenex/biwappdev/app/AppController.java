package de.solnenex.biwappdev.app;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * The app's Application: a singleton that holds the Volley queue and image loader of the lists.
 */
public class AppController extends Application {

    // Number of bitmaps kept in memory by the image loader
    private static final int IMAGE_CACHE_SIZE = 20;

    private static AppController mInstance;

    private ImageLoader mImageLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    /**
     * mInstance is set in onCreate, so this returns null before the Application has been created.
     */
    public static synchronized AppController getInstance() {
        return mInstance;
    }

    /** Built on first use, with its own request queue and a small in-memory cache. */
    public ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            mImageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
                // sizeOf is not overridden, so the limit counts entries: up to 20 bitmaps of any
                // size, the least recently used evicted first.
                private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(IMAGE_CACHE_SIZE);

                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return mImageLoader;
    }
}
