package hk.gov.solvalia.eventhk.volley;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.util.LruCache;
import android.widget.ImageView.ScaleType;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;

/**
 * Loads bitmaps through a request queue and keeps the loaded ones in memory. A held bitmap is
 * returned at once while it is no older than the maxAgeMs of the call asking for it.
 */
public class MyImageLoader {

    /**
     * Callbacks of get. onErrorResponse comes from Response.ErrorListener.
     */
    public interface ImageListener extends Response.ErrorListener {
        /**
         * Called during get with isImmediate true, giving the held bitmap or, while it is fetched,
         * a null bitmap. A fetched bitmap follows with isImmediate false.
         */
        void onResponse(ImageContainer response, boolean isImmediate);
    }

    /**
     * The result of one get: its bitmap once there is one, and the fetch to cancel.
     */
    public class ImageContainer {
        private Bitmap mBitmap;
        private Request<Bitmap> mRequest;

        public Bitmap getBitmap() {
            return mBitmap;
        }

        /**
         * Cancels the fetch, if any, so its result and error are not delivered.
         */
        public void cancelRequest() {
            if (mRequest != null) {
                mRequest.cancel();
            }
        }
    }

    /**
     * A loaded bitmap and the time it was loaded, on the elapsed-realtime clock.
     */
    private static class HeldBitmap {
        final Bitmap bitmap;
        final long loadedAt;

        HeldBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            this.loadedAt = SystemClock.elapsedRealtime();
        }
    }

    /**
     * Memory for held bitmaps: an eighth of the heap, as bitmap bytes.
     */
    private static final int MEMORY_CACHE_BYTES =
            (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);

    private final RequestQueue mRequestQueue;

    /**
     * Held bitmaps by cache key, least recently used dropped first.
     */
    private final LruCache<String, HeldBitmap> mBitmaps =
            new LruCache<String, HeldBitmap>(MEMORY_CACHE_BYTES) {
                @Override
                protected int sizeOf(String key, HeldBitmap value) {
                    return value.bitmap.getByteCount();
                }
            };

    public MyImageLoader(RequestQueue requestQueue) {
        mRequestQueue = requestQueue;
    }

    /**
     * Gets the bitmap at url, scaled down to fit maxWidth x maxHeight (0 leaves that side
     * unbounded). A held bitmap no older than maxAgeMs is delivered at once; otherwise the
     * listener first gets a null bitmap and an ImageRequest carrying tag fetches it.
     */
    public ImageContainer get(String url, final ImageListener listener, int maxWidth,
            int maxHeight, long maxAgeMs, Object tag) {
        final String cacheKey = "#W" + maxWidth + "#H" + maxHeight + url;
        final ImageContainer container = new ImageContainer();

        HeldBitmap held = mBitmaps.get(cacheKey);
        if (held != null && SystemClock.elapsedRealtime() - held.loadedAt <= maxAgeMs) {
            container.mBitmap = held.bitmap;
            listener.onResponse(container, true);
            return container;
        }

        // Nothing held yet: let the caller show its placeholder while the bitmap is fetched.
        listener.onResponse(container, true);

        ImageRequest request = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                mBitmaps.put(cacheKey, new HeldBitmap(bitmap));
                container.mBitmap = bitmap;
                listener.onResponse(container, false);
            }
        }, maxWidth, maxHeight, ScaleType.CENTER_INSIDE, Bitmap.Config.ARGB_8888, listener);
        request.setTag(tag);
        container.mRequest = request;
        mRequestQueue.add(request);
        return container;
    }
}
