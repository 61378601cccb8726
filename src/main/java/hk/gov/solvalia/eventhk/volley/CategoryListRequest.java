/*
 * Fetches the event category list from a fixed URL with a fixed cache lifetime, and turns the
 * UTF-8 JSON body into a list of Category objects. Volley calls parseNetworkResponse off the main
 * thread, and it hands the decoded body to the shared static converter. Any parse or validation
 * failure becomes a ParseError, and a success is delivered with a cache entry built from the
 * response headers. The converter's cache hooks store the raw JSON and parse it again on read, so
 * cached data goes through the same validation as fresh data.
 */
package hk.gov.solvalia.eventhk.volley;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;

import hk.gov.solvalia.eventhk.constants.Constants;
import hk.gov.solvalia.eventhk.model.Category;
import hk.gov.solvalia.eventhk.util.HttpDataUtil;

import java.util.List;

public class CategoryListRequest extends BaseRequest<List<Category>> {

    private static HttpDataUtil.HttpDataConverter<List<Category>> CAT_LIST_CONVERTER = new HttpDataUtil.HttpDataConverter<List<Category>>() {

        @Override
        public List<Category> convert(final String json) throws Exception {
            try {
                List<Category> categories = Constants.GSON.fromJson(json,
                        new TypeToken<List<Category>>() {
                        }.getType());
                // Gson returns null for an empty body or a JSON null literal, so that case is
                // rejected here rather than delivering a null list.
                if (categories == null) {
                    throw new Exception("Failed to parse json: " + json);
                }
                // One invalid category fails the whole list, so a partial list is never returned.
                for (Category cat : categories) {
                    if (!cat.validate()) {
                        throw new Exception("Failed to parse json: " + json);
                    }
                }
                return categories;
            } catch (Exception e) {
                // Every failure, including the two thrown above, is wrapped once more here, so
                // callers see one message with the original cause attached.
                throw new Exception("Failed to parse json: " + json, e);
            }
        }

        @Override
        public List<Category> fromCache(String json) throws Exception {
            // Reading from cache runs the full parse and validation again, because toCache keeps
            // the JSON text unchanged.
            return convert(json);
        }

        @Override
        public String toCache(List<Category> cats, String json) {
            // keep it simple, returns the raw string instead of parsing to json
            return json;
        }
    };

    /**
     * Creates a new CategoryListRequest.
     * 
     * @param listener
     *            Listener to receive the category list response
     * @param errorListener
     *            Error listener, or null to ignore errors
     */
    public CategoryListRequest(Response.Listener<List<Category>> listener,
            Response.ErrorListener errorListener) {
        super(Constants.EVENT_CATEGORIES_URL, Constants.CAT_LIST_CACHE_LIVE_MS,
                listener, errorListener);
        Log.e("Tag", "createCategoryListRequest");
    }

    @Override
    protected Response<List<Category>> parseNetworkResponse(
            NetworkResponse response) {
        Log.d("Response", "Received " + response.toString() + " categories");
        try {
            // The body is decoded twice, once for this log and once for conversion.
            Log.e("Tag", this.getDataString(response));
            return Response.success(
                    CAT_LIST_CONVERTER.convert(this.getDataString(response)),
                    this.getCacheEntry(response));
        } catch (Exception e) {
            Log.e("Tag", "ERROR:" + e.toString());
            return Response.error(new ParseError(e));
        }

    }
}
