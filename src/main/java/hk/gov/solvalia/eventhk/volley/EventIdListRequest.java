/*
 * Downloads a JSON array of string arrays from a caller-given URL and parses it with Gson into a
 * List<String[]>. parseNetworkResponse decodes the body as UTF-8 and hands it to the shared static
 * converter. It returns either the list with a cache entry built from the response headers, or a
 * ParseError. The allowZeroByte flag only changes the retry policy: when it is false the request
 * is sent once with no retries, and otherwise it keeps the two retries set by BaseRequest. The
 * cache hooks keep the raw JSON and parse it again on read.
 */
package hk.gov.solvalia.eventhk.volley;

import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;

import hk.gov.solvalia.eventhk.constants.Constants;
import hk.gov.solvalia.eventhk.util.Debug;
import hk.gov.solvalia.eventhk.util.HttpDataUtil;

import java.util.List;

public class EventIdListRequest extends BaseRequest<List<String[]>> {
    private static final String TAG = "EventIdListRequest";
    
    private static HttpDataUtil.HttpDataConverter<List<String[]>> ID_LIST_CONVERTER = new HttpDataUtil.HttpDataConverter<List<String[]>>() {

        @Override
        public List<String[]> convert(final String json) throws Exception {
            Debug.log(TAG, "convert: " + json);
            try {
                // Entries are not checked beyond the Gson parse, so the inner arrays may have any
                // length.
                List<String[]> idList = Constants.GSON.fromJson(json,
                        new TypeToken<List<String[]>>() {
                        }.getType());
                // Gson yields null for an empty body, and that is turned into an error here
                // instead of a null list.
                if (idList == null) {
                    throw new Exception("Failed to parse json: " + json);
                }
                return idList;
            } catch (Exception e) {
                // The failure is logged before being rethrown, and parseNetworkResponse then turns
                // it into a ParseError for the error listener.
                Log.e(TAG, "Failed to read json: " + json, e);
                throw new Exception("Failed to read json: " + json, e);
            }
        }

        @Override
        public List<String[]> fromCache(String json) throws Exception {
            return convert(json);
        }

        @Override
        public String toCache(List<String[]> idList, String json) {
            // keep it simple, returns the raw string instead of parsing to json
            return json;
        }
    };

    /**
     * Creates a new EventIdListRequest.
     * 
     * @param listener
     *            Listener to receive the id list response
     * @param errorListener
     *            Error listener, or null to ignore errors
     */
    public EventIdListRequest(String url, long maxAge, Response.Listener<List<String[]>> listener,
            Response.ErrorListener errorListener) {
    	// The short form passes true, so it keeps BaseRequest's retry policy of two retries.
    	this(url, maxAge, true, listener, errorListener);
    }
    
    public EventIdListRequest(String url, long maxAge, boolean allowZeroByte, Response.Listener<List<String[]>> listener,
            Response.ErrorListener errorListener) {
        super(url, maxAge,
                listener, errorListener);
        
        // Replacing BaseRequest's policy, which allows two retries, with zero retries means the
        // first failed attempt goes straight to the error listener.
        if (!allowZeroByte) {
        	// no retries
        	setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 0, 1.0f));
        }
    }

    @Override
    protected Response<List<String[]>> parseNetworkResponse(
            NetworkResponse response) {
        try {
            return Response.success(
                    ID_LIST_CONVERTER.convert(this.getDataString(response)),
                    this.getCacheEntry(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }

    }
}
