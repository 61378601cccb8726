/*
 * Loads a list of major venues from a caller-given URL and cache age, parsing the UTF-8 JSON body
 * with Gson into MajorVenue objects. parseNetworkResponse passes the body to the shared static
 * converter. It returns the list with a header-derived cache entry, or a ParseError on any
 * failure. The converter rejects a null result and fails the whole list if any venue does not
 * validate. Its cache hooks store the raw JSON and run the same parse and validation again on
 * read.
 */
package hk.gov.solvalia.eventhk.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;

import hk.gov.solvalia.eventhk.constants.Constants;
import hk.gov.solvalia.eventhk.model.MajorVenue;
import hk.gov.solvalia.eventhk.util.HttpDataUtil;

import java.util.List;

public class LocationListRequest extends BaseRequest<List<MajorVenue>> {

    private static HttpDataUtil.HttpDataConverter<List<MajorVenue>> LOC_CONVERTER = new HttpDataUtil.HttpDataConverter<List<MajorVenue>>() {

        @Override
        public List<MajorVenue> convert(final String json) throws Exception {
            try {
                List<MajorVenue> locList = Constants.GSON.fromJson(json,
                        new TypeToken<List<MajorVenue>>() {
                        }.getType());
                // Gson returns null for an empty body, and that is treated as a parse failure.
                if (locList == null) {
                    throw new Exception("Failed to parse json: " + json);
                }
                // Validation is all-or-nothing: the first invalid venue aborts the parse.
                for (MajorVenue loc : locList) {
                    if (!loc.validate()) {
                        throw new Exception("Failed to parse json: " + json);
                    }
                }
                return locList;
            } catch (Exception e) {
                // Every failure, including the two thrown above, is wrapped again with the
                // original kept as the cause.
                throw new Exception("Failed to parse json: " + json, e);
            }
        }

        @Override
        public List<MajorVenue> fromCache(String json) throws Exception {
            // Cached text is the unchanged JSON, so it goes through the same parse and validation
            // as a network response.
            return convert(json);
        }

        @Override
        public String toCache(List<MajorVenue> locList, String json) {
            // keep it simple, returns the raw string instead of parsing to json
            return json;
        }
    };

    /**
     * Creates a new LocationListRequest.
     * 
     * @param url
     *            URL of the request to make
     * @param listener
     *            Listener to receive the venue list response
     * @param errorListener
     *            Error listener, or null to ignore errors
     */
    public LocationListRequest(String url, long maxAge,
            Response.Listener<List<MajorVenue>> listener, Response.ErrorListener errorListener) {
        // This BaseRequest constructor sends the request as a GET and records maxAge for the cache
        // entry.
        super(url, maxAge, listener,
                errorListener);
    }

    @Override
    protected Response<List<MajorVenue>> parseNetworkResponse(
            NetworkResponse response) {
        try {
            return Response.success(
                    LOC_CONVERTER.convert(this.getDataString(response)),
                    this.getCacheEntry(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }

    }
}
