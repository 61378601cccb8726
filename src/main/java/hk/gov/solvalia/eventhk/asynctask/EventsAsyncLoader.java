/*
 * Fetches a batch of event calendar files in parallel through the shared Volley request queue and
 * reports once to a listener. load() queues one request per (site, id) pair and sets up the slot
 * array, request list and counter that the callbacks rely on. Each success fills its slot and
 * counts down, while any failure cancels every request and ends the batch at once. At zero the
 * filled slots are checked against the batch size to give a result or an error.
 */
package hk.gov.solvalia.eventhk.asynctask;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import hk.gov.solvalia.eventhk.constants.Constants;
import hk.gov.solvalia.eventhk.model.Event;
import hk.gov.solvalia.eventhk.util.Debug;
import hk.gov.solvalia.eventhk.volley.EventRequest;
import hk.gov.solvalia.eventhk.volley.RequestManager;

import java.util.ArrayList;
import java.util.List;

public class EventsAsyncLoader {
  private static final String TAG = "EventsAsyncLoader";

  /**
   * Requests of the current load(), kept so a failure can cancel the rest.
   */
  private List<EventRequest> mRequests;

  private boolean mFromCache = false;
  private String mLang;
  private List<String[]> mEventIds;
  private OnDataLoadedListener mOnDataLoadedListener;
  /**
   * Slots indexed by position in mEventIds; nulled once the listener has been told, which marks
   * the batch as finished.
   */
  private Event[] mLoadedEvents = null;
  /**
   * Responses still pending; drops by one per success and is forced to zero on failure.
   */
  private int mRemainingCnt = 0;

  /**
   * When true, a null event counts as a finished response and its id is recorded instead of an
   * event.
   */
  private boolean mAllowZeroBytes = false;

  private List<Long> mZeroByteEventIds = new ArrayList<Long>();

  public void setAllowZeroBytes(boolean allowZeroBytes) {
	mAllowZeroBytes = allowZeroBytes;
  }

  public interface OnDataLoadedListener {
    public void onDataLoaded(EventsAsyncLoaderResult result);
  }

  public class EventsAsyncLoaderResult {
    public Event[] events = null;
    public Long[] zeroByteEventIds = null;
    public boolean fromCache = false;

    public boolean hasError = false;

    /**
     * The no-argument form builds an error result with no events.
     */
    public EventsAsyncLoaderResult() {
      hasError = true;
    }

    public EventsAsyncLoaderResult(Event[] events, Long[] zeroByteEventIds, boolean fromCache) {
      this.events = events;
      this.zeroByteEventIds = zeroByteEventIds;
      this.fromCache = fromCache;
    }
  }

  private Integer mRequestTag;

  public EventsAsyncLoader(List<String[]> eventIds, String lang, Integer requestTag) {
    this.mEventIds = eventIds;
    this.mLang = lang;

    this.mRequestTag = requestTag;
  }

  public void load(OnDataLoadedListener listener) {
    mOnDataLoadedListener = listener;
    int size = mEventIds.size();
    // Storing by index keeps the input order although responses may arrive in any order.
    mLoadedEvents = new Event[size];
    mRequests = new ArrayList<EventRequest>();
    mZeroByteEventIds.clear();
    mFromCache = false;
    mRemainingCnt = size;
    for (int i = 0; i < size; i++) {
      String[] eventId = mEventIds.get(i);
      String site = eventId[0];

      String prefix;
      // Only EVENT_ICS_SITE_ANY and EVENT_ICS_SITE_1 have their own prefixes. Any other site uses
      // the second alternative prefix.
      if (Constants.EVENT_ICS_SITE_ANY.equals(site))
        prefix = Constants.EVENT_DATA_PREFIX;
      else if (Constants.EVENT_ICS_SITE_1.equals(site))
        prefix = Constants.EVENT_DATA_PREFIX_1;
      else
        prefix = Constants.EVENT_DATA_PREFIX_2;

      String eventIdStr = eventId[1];

      // The replacements apply to EVENT_ICS_URL only. Id "123" with lang "en" gives prefix +
      // "ics/123_en.ics".
      String url = prefix + Constants.EVENT_ICS_URL.replace("[ID]", eventIdStr).replace("[LANG]", mLang);

      // The id must parse as a long, or a NumberFormatException leaves load() partway, with
      // earlier requests already queued.
      long eventIdLong = Long.parseLong(eventIdStr);
      Debug.log(TAG, "Start load: " + i + "," + eventIdStr);
      EventRequest req = new EventRequest(url, Constants.EVENT_ICS_CACHE_LIVE_MS, mAllowZeroBytes,
          new EventResponseListener(this, eventIdLong, site, i), new EventErrorListener(this));
      req.setTag(mRequestTag);
      mRequests.add(req);
      RequestManager.getRequestQueue().add(req);
    }
    // With an empty list no request is queued, so the listener gets its empty result at once.
    if (size == 0) {
      onAllLoaderFinished();
    }
  }

  private static class EventResponseListener implements Response.Listener<Event> {
    private EventsAsyncLoader mLoader;
    private long mEventIdLong;
    private String mSite;
    private int mPosition;

    public EventResponseListener(EventsAsyncLoader loader, long eventIdLong, String site, int position) {
      mLoader = loader;
      mEventIdLong = eventIdLong;
      mSite = site;
      mPosition = position;
    }

    @Override
    public void onResponse(Event event) {
      if (mLoader != null)
        mLoader.onGetEventSuccess(event, mEventIdLong, mSite, mPosition);
    }
  }

  private static class EventErrorListener implements Response.ErrorListener {
    private EventsAsyncLoader mLoader;

    public EventErrorListener(EventsAsyncLoader loader) {
      mLoader = loader;
    }

    @Override
    public void onErrorResponse(VolleyError e) {
      if (mLoader != null)
        mLoader.onGetEventFailed();
    }
  }

  private void onGetEventSuccess(Event data, long eventIdLong, String site, int position) {
    // A null array means the batch has already been reported, so a late response is dropped.
    if (mLoadedEvents == null) {
      Log.w(TAG, "Unexpected return of loaded event when all events should have been loaded");
      return;
    }

    if (mAllowZeroBytes && data == null) {
      mZeroByteEventIds.add(eventIdLong);
    } else {
      // Without mAllowZeroBytes a null event leaves its slot empty, which later turns the batch
      // into an error result.
      if (data != null) {
        data.id = eventIdLong;
        data.site = site;
        Debug.log(TAG, "Add event: " + data.id + "," + data.title);
        mLoadedEvents[position] = data;
      }
    }

    mRemainingCnt--;
    Debug.log(TAG, "Remaining: " + mRemainingCnt);
    // Runs after every response but only reports once the counter reaches zero.
    onAllLoaderFinished();
  }

  private void onGetEventFailed() {
    for (EventRequest req : mRequests) {
      req.cancel();
    }
    mRequests.clear();

    // Zeroing the counter makes the next call report at once; the failed request's slot stays
    // empty, so an error result follows.
    mRemainingCnt = 0;
    onAllLoaderFinished();
  }

  private void onAllLoaderFinished() {
    if (mRemainingCnt <= 0) {
      mRemainingCnt = 0;

      // return an error unless every event was loaded (or came back empty where that is allowed)
      List<Event> newList = new ArrayList<Event>();
      for (Event evt : mLoadedEvents) {
        if (evt != null)
          newList.add(evt);
      }
      int total = mLoadedEvents.length;

      boolean noError;
      if (mAllowZeroBytes)
    	noError = (newList.size() + mZeroByteEventIds.size()) >= total;
      else
    	noError = newList.size() >= total;
      
      if (!noError) {
    	mOnDataLoadedListener.onDataLoaded(new EventsAsyncLoaderResult());
      }
      else {
        // Empty slots are dropped, so the events keep input order with no gaps.
        EventsAsyncLoaderResult result = new EventsAsyncLoaderResult(newList.toArray(new Event[0]),
            mZeroByteEventIds.toArray(new Long[0]), mFromCache);
        mOnDataLoadedListener.onDataLoaded(result);
      }
      // Clearing the array makes any later success callback return early, so one load() reports
      // once.
      mLoadedEvents = null;
    }
  }
}
