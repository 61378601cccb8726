package hk.gov.solvalia.eventhk.volley;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import hk.gov.solvalia.eventhk.util.Debug;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Base for GET requests that parse a response body into T, send a User-Agent header and use a
 * fixed retry policy.
 */
public abstract class BaseRequest<T> extends Request<T> {
    private static final String TAG = "BaseRequest";
    
    private Response.Listener<T> mListener;
    /**
     * Static, so it is built once and then shared by every request of every subclass.
     */
    private static volatile Map<String, String> mHeaders;
    private long mMaxAge;
    

    
    /**
     * Creates a new GET request.
     * 
     * @param url
     *            URL of the request to make
     * @param maxAge,
     *            max age of the object in cache, in milliseconds
     * @param listener
     *            Listener to receive the response
     * @param errorListener
     *            Error listener, or null to ignore errors
     */
    public BaseRequest(String url, long maxAge, Response.Listener<T> listener,
            Response.ErrorListener errorListener) {
        this(Method.GET, url, listener, errorListener);
        mMaxAge = maxAge;

    }

    public BaseRequest(int method, String url, Response.Listener<T> listener,
            Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
        // Two retries with backoff multiplier 1.0: up to three attempts, each with the default
        // timeout.
        setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 2, 1.0f));
    }

    @Override
    public Map<String, String> getHeaders() {
        // Filled on first use only; later changes to RequestManager's user agent are not picked
        // up.
        // The map is filled before it is shared, so another thread never sees it empty.
        if (mHeaders == null) {
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("User-Agent", RequestManager.getUserAgent());
            mHeaders = headers;
        }
        return mHeaders;
    }

    @Override
    protected void deliverResponse(T response) {
        Debug.log(TAG, "deliverResponse");
        mListener.onResponse(response);
    }

    protected String getDataString(NetworkResponse response)
            throws UnsupportedEncodingException {
        // Always decodes as UTF-8, whatever charset the response headers declare.
        return new String(response.data, "UTF-8");
    }

    protected Cache.Entry getCacheEntry(NetworkResponse response) {
        Cache.Entry entry = HttpHeaderParser.parseCacheHeaders(response);
        if (entry != null && response == null) {
            entry.ttl = (entry.softTtl = System.currentTimeMillis() + mMaxAge);
        }
        return entry;
    }

}
