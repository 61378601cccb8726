package hk.gov.solvalia.eventhk.volley;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import hk.gov.solvalia.eventhk.constants.Constants;
import hk.gov.solvalia.eventhk.context.App;
import hk.gov.solvalia.eventhk.util.AndroidUtils;

import java.io.File;

/**
 * Holds the app's single Volley request queue and image loader. Nothing initialises it, so both
 * are built on first use from the application context.
 */
public class RequestManager {

    /**
     * Directory under the app's cache directory that holds Volley's disk cache.
     */
    private static final String CACHE_DIR = "volley";

    private static RequestQueue mRequestQueue;
    private static MyImageLoader mImageLoader;

    private RequestManager() {
    }

    /**
     * Returns the request queue, started on first use, with a disk cache of
     * Constants.DISK_LRU_CACHE_BYTES.
     */
    public static synchronized RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            Context context = App.getAppContext();
            File cacheDir = new File(context.getCacheDir(), CACHE_DIR);
            mRequestQueue = new RequestQueue(
                    new DiskBasedCache(cacheDir, Constants.DISK_LRU_CACHE_BYTES),
                    new BasicNetwork(new HurlStack()));
            mRequestQueue.start();
        }
        return mRequestQueue;
    }

    /**
     * Returns the image loader, which fetches through the request queue.
     */
    public static synchronized MyImageLoader getImageLoader() {
        if (mImageLoader == null) {
            mImageLoader = new MyImageLoader(getRequestQueue());
        }
        return mImageLoader;
    }

    /**
     * Returns the User-Agent header value that requests send.
     */
    public static String getUserAgent() {
        return AndroidUtils.getUserAgentString();
    }
}
