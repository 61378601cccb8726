/*
 * A FrameLayout that shows a paged list of events and fetches more rows as the user reaches the
 * end. loadData resets the list and picks a source: events the caller already holds, an id list
 * the caller already holds, or a URL from which Volley fetches the id list. Ids are turned into
 * events one page at a time by EventsAsyncLoader. Results come back through static listener
 * classes that hold weak references, and they are dropped unless their timestamp equals
 * mRequestTs, so only the latest loadData call shows its results. setup must run first, because it
 * creates the adapter and the child views that every other method uses.
 */
package hk.gov.solvalia.eventhk.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import hk.gov.solvalia.eventhk.R;
import hk.gov.solvalia.eventhk.adapter.EventListAdapter;
import hk.gov.solvalia.eventhk.asynctask.EventsAsyncLoader;
import hk.gov.solvalia.eventhk.constants.Constants;
import hk.gov.solvalia.eventhk.model.DisplayEvent;
import hk.gov.solvalia.eventhk.model.Event;
import hk.gov.solvalia.eventhk.model.FavouriteEvent;
import hk.gov.solvalia.eventhk.util.AppDataManager;
import hk.gov.solvalia.eventhk.util.Debug;
import hk.gov.solvalia.eventhk.util.ToastUtils;
import hk.gov.solvalia.eventhk.volley.EventIdListRequest;
import hk.gov.solvalia.eventhk.volley.RequestManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventListView extends FrameLayout {
    private static final String TAG = "EventListView";
    /**
     * Ids requested per page when zero-byte events are not allowed; when they are allowed,
     * loadNextPageData takes every remaining id in one go.
     */
    private static final int PAGE_SIZE = 8;
    private ListView mList;
    private View mProgress;
    private TextView mEmpty;
    private String mLang;
    private EventListAdapter mAdapter;
    /**
     * Maps each favourite event id to its version string, with "" for a null version.
     * updateFavEventsVersion rebuilds it, and isFavourite and the isUpdated checks read it.
     */
    private Map<Long, String> mFavEventsVersion = new HashMap<Long, String>();
    /**
     * Footer row that stays attached while ids remain unhandled and is removed once shown plus
     * zero-byte counts reach the id list size.
     */
    private View mPageLoadingView = null;
    private EventsAsyncLoader mEventsLoader = null;
    private EventListViewListener mEventListViewListener;
    private AdapterView.OnItemClickListener mOnItemClickListener;
    /**
     * Set true just before a scroll, selection or animation-end trigger starts a page load, and
     * cleared at the end of onGetEventsSuccess; while set, isTimeToLoadNextPage returns false so a
     * second load does not start.
     */
    private boolean mPageLoading = false;
    /**
     * Height given to the spacer header TextView, which loadData creates the first time it runs.
     */
    private int mHeaderHeight = 0;
    private boolean mAllowZeroBytes = false;
    private Handler mHandler = new Handler();
    private Integer mRequestTag;
    /**
     * Millisecond time of the latest loadData call. Every callback carries the value its load
     * started with and is ignored when the two differ.
     */
    private long mRequestTs = 0;
    /**
     * Id of the event whose row is marked checked when it appears; -1 means none.
     */
    private long mShowingEventId = -1L;
    private TextView mHeaderView;
    /**
     * Model owned by the caller. Its shown event count plus zeroByteEventCnt is the index in
     * eventIdList of the next id to load.
     */
    private EventListViewModel mModelData;

    public EventListView(Context context) {
        super(context);
    }

    public EventListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * State the caller keeps and passes back to loadData, so the list can be rebuilt without
     * refetching; this view appends to eventList and adds to zeroByteEventCnt as pages arrive.
     */
    public static class EventListViewModel {
        public int zeroByteEventCnt = 0;
        public List<String[]> eventIdList = null;
        public List<DisplayEvent> eventList = new ArrayList<>();
    }

    /**
     * Builds the adapter, the footer view and the child views. A background color of -1 selects
     * the default item color. Favourites are read before any rows exist, so the first isFavourite
     * checks see them.
     */
    public void setup(Context context, Integer requestTag,
                      int thumbWidth, int thumbHeight,
                      int evenBackgroundColor, String lang, long showingEventId) {
        Debug.log(TAG, "setup: " + showingEventId);
        mRequestTag = requestTag;
        updateFavEventsVersion();
        if (evenBackgroundColor == -1) {
            evenBackgroundColor = getResources().getColor(R.color.list_item_default_bg);
        }
        mLang = lang;
        mAdapter = new EventListAdapter(context, evenBackgroundColor, lang,
                thumbWidth, thumbHeight, requestTag);
        mPageLoadingView = View.inflate(context, R.layout.event_list_loading, null);
        mPageLoadingView.setFocusable(true);
        mShowingEventId = showingEventId;
        prepareViews(context);
    }

    public void setAllowZeroBytes(boolean allow) {
        mAllowZeroBytes = allow;
    }

    /**
     * Reads mList, so it must run after setup. If the header does not exist yet, the stored height
     * is applied when loadData creates it.
     */
    public void setHeaderHeight(int height) {
        Debug.log(TAG, "setHeaderHeight: " + mList.getFirstVisiblePosition());
        mHeaderHeight = height;
        if (null != mHeaderView) {
            mHeaderView.setHeight(height);
            mList.invalidate();
        }
    }

    public void loadData(String eventIdListUrl, EventListViewModel data, EventListViewListener listener) {
        loadData(eventIdListUrl, data, listener, true);
    }

    /**
     * Sources are tried in order: held events, then held ids, then the URL, then none. Example: a
     * model with no events and 20 ids skips the network and loads ids 0 to 7.
     */
    public void loadData(String eventIdListUrl, EventListViewModel data, EventListViewListener listener, boolean ignoreCache) {
        Debug.log(TAG, "loadData: " + eventIdListUrl);
        // A fresh timestamp makes every callback still pending from an earlier load be ignored.
        mRequestTs = new Date().getTime();
        mEventListViewListener = listener;
        mProgress.setVisibility(VISIBLE);
        mEmpty.setVisibility(GONE);
        mList.setVisibility(GONE);
        mAdapter.clear();
        mModelData = data;
        // Header and footer are added only when absent, so repeated loads do not stack them. A
        // footer removed after the last page is added again here. Both are added before
        // setAdapter, which older ListView versions require.
        if (mList.getFooterViewsCount() == 0) {
            mList.addFooterView(mPageLoadingView);
        }
        if (mList.getHeaderViewsCount() == 0) {
            mHeaderView = new TextView(getContext());
            mHeaderView.setHeight(mHeaderHeight);
            mHeaderView.setFocusable(false);
            mList.addHeaderView(mHeaderView, null, false);
        } else {
            View headerView = mList.getChildAt(0);
            if (headerView instanceof TextView) {
                ((TextView) headerView).setHeight(mHeaderHeight);
            }
        }
        // Restore path: the held events are shown straight away and their favourite flags are
        // refreshed. The checked position is offset by the header count; for example, the shown
        // event at index 3 with one header gives position 4.
        if (null != data.eventList && data.eventList.size() > 0) {
            int size = data.eventList.size();
            int checkedPos = -1;
            for (int i = 0; i < size; ++i) {
                DisplayEvent displayEvent = data.eventList.get(i);
                displayEvent.isFavourite = isFavourite(displayEvent.event);
                if (displayEvent.event.id == mShowingEventId) {
                    checkedPos = i + mList.getHeaderViewsCount();
                    Debug.log(TAG, "loadData checkedPos: " + displayEvent.event.id + ":" +
                            displayEvent.event.title + ":" + checkedPos + "," +
                            mList.getCheckedItemPosition());
                }
            }
            mAdapter.addData(data.eventList);
            mList.setAdapter(mAdapter);
            final int finalCheckedPos = checkedPos;
            // Posted, so the row is checked after this call returns and the adapter just set has
            // been applied.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mList.setItemChecked(finalCheckedPos, true);
                }
            });
            Debug.log(TAG, "loadData checkedPos 2: " + mList.getCheckedItemPosition());
            // Passing false for animated makes a restored list appear without the entry animation.
            showFirstPage(false, mRequestTs, false);
        } else if (null != data.eventIdList && data.eventIdList.size() > 0) {
            mList.setAdapter(mAdapter);
            loadNextPageData(mRequestTs);
        } else if (null != eventIdListUrl) {
            mList.setAdapter(mAdapter);
            loadFirstPageData(eventIdListUrl, ignoreCache, mRequestTs);
        } else {
            mList.setAdapter(mAdapter);
            showFirstPage(false, mRequestTs);
            mEventListViewListener.OnEventsLoaded(false, null);
        }
        Debug.log(TAG, "loadData: " + mList.getCount() + ", " + mList.getAdapter().getClass().getName()
                + ", " + mList.getAdapter().getCount() + ", " + mList.getFooterViewsCount());
    }

    public void destroy() {
        Debug.log(TAG, "destroy");
    }

    /**
     * Wraps the caller's listener and needs mList, so it must be called after setup. The clicked
     * event becomes mShowingEventId, so a later loadData marks it checked again.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mOnItemClickListener = listener;
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The wrapping adapter returns the data passed when the header or footer was
                // added, which is null for both here, so those rows are filtered out below.
                Object obj = parent.getAdapter().getItem(position);
                // Ignore clicks on the page-loading footer and the header
                if (obj == mPageLoadingView || obj == mHeaderView|| obj == null) {
                    return;
                }
                mOnItemClickListener.onItemClick(parent, view, position, id);
                if (obj instanceof DisplayEvent) {
                    mShowingEventId = ((DisplayEvent)obj).event.id;
                }
            }
        });
    }

    /**
     * Rereads the favourites, then recomputes the flags and status icons only for rows now on
     * screen, found through their ViewHolder tags. Events off screen keep the flags they already
     * had.
     */
    public void refreshDisplayedEvents() {
        Debug.log(TAG, "refreshDisplayedEvents: " + mList + ":" + mAdapter);
        updateFavEventsVersion();
        if (null == mList || null == mAdapter) {
            return;
        }
        Map<Long, String> favEventsVersion = mFavEventsVersion;
        View childView;
        DisplayEvent dspEvent;
        EventListAdapter.ViewHolder viewHolder;
        int count = mList.getChildCount();
        for (int i = 0; i < count; ++i) {
            childView = mList.getChildAt(i);
            // Rows without a ViewHolder tag, such as the header and footer, are skipped.
            if (childView == null || childView.getTag() == null ||
                    !(childView.getTag() instanceof EventListAdapter.ViewHolder)) {
                continue;
            }
            viewHolder = (EventListAdapter.ViewHolder) childView.getTag();
            dspEvent = mAdapter.getItem(viewHolder.position);
            dspEvent.isFavourite = isFavourite(dspEvent.event);
            Debug.log(TAG, "refreshDisplayedEvents " + dspEvent.event.id + " fav " + dspEvent.isFavourite);
            String curVersion;
            if (null != favEventsVersion && favEventsVersion.size() > 0) {
                // An event counts as updated only when it is a favourite and
                // FavouriteEvent.isUpdated holds for the stored version against the event's own
                // version.
                dspEvent.isUpdated = ((null != (curVersion = favEventsVersion.get(dspEvent.event.id))) &&
                        FavouriteEvent.isUpdated(curVersion, dspEvent.event.version));
            } else {
                dspEvent.isUpdated = false;
            }
            mAdapter.updateStatusIcons(getContext(), dspEvent, viewHolder);
            childView.invalidate();
        }
        mList.invalidate();
        mAdapter.notifyDataSetChanged();
    }

    public void setChoiceModeSingle() {
        Debug.log(TAG, "setChoiceModeSingle");
        mList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }

    /**
     * Returns the first visible position and that row's top offset in pixels, with 0 when no child
     * exists, in the form setScrollPosition accepts.
     */
    public int[] getScrollPosition() {
        int[] scrollPosition = new int[2];
        int loc = mList.getFirstVisiblePosition();
        View firstChild = mList.getChildAt(0);
        int top = firstChild != null ? firstChild.getTop() : 0;
        scrollPosition[0] = loc;
        scrollPosition[1] = top;
        return scrollPosition;
    }

    public void setScrollPosition(int[] scrollPosition) {
        // The position is restored only when it still lies within the current count, which
        // includes the header and footer rows.
        if (scrollPosition[0] < mList.getCount()) {
            mList.setSelectionFromTop(scrollPosition[0], scrollPosition[1]);
        }
    }

    /**
     * Clears the stored id, so later loads mark no row as checked.
     */
    public void clearShowingEvent() {
        mShowingEventId = -1L;
        mList.setItemChecked(-1, true);
    }

    public DisplayEvent getEventAtPosition(int position) {
        // Positions include the header, so position 0 is the spacer row, whose data is null.
        if (position < mList.getCount()) {
            return (DisplayEvent) mList.getItemAtPosition(position);
        }
        return null;
    }

    /**
     * Inflates the layout into this view and installs two next-page triggers. The scroll listener
     * covers touch scrolling. The selection listener covers focus landing on the footer, which
     * setup made focusable. The scroll state is kept only for logging.
     */
    private void prepareViews(Context context) {
        inflate(context, R.layout.event_list, this);
        setBackgroundResource(R.color.list_hidden_bg);
        mProgress = findViewById(R.id.event_list_progress);
        mEmpty = (TextView) findViewById(R.id.event_list_empty);
        mList = (ListView) findViewById(R.id.event_list_list);
        mList.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int mScrollState = -1;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                Debug.log(TAG, "onScroll");
                if (isTimeToLoadNextPage((ListView) view)) {
                    mPageLoading = true;
                    loadNextPageData(mRequestTs);
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                Debug.log(TAG, "onScrollStateChanged: " + mScrollState + ", "
                        + scrollState + "," + (Looper.myLooper() == Looper.getMainLooper()));
                mScrollState = scrollState;
            }
        });
        mList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Debug.log(TAG, "onItemSelected: " + position);
                if (view == mPageLoadingView && isTimeToLoadNextPage(mList)) {
                    mPageLoading = true;
                    loadNextPageData(mRequestTs);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Three conditions must hold. First, the footer is attached and the last position is visible.
     * Second, ids remain beyond those shown or zero-byte. Third, no load is running. The gap test
     * measures from the bottom of the last event row, the child above the footer, to the list's
     * bottom edge. Example: height 800 and row bottom 790 leave 10 px, below 20, so no load
     * starts.
     */
    private boolean isTimeToLoadNextPage(ListView list) {
        boolean readyForNext = (list.getFooterViewsCount() > 0
                && (list.getLastVisiblePosition() >= (list.getCount() - 1))
        );
        if (readyForNext && list.getHeight() -
                list.getChildAt(list.getChildCount() - 2).getBottom() < 20) {
            readyForNext = false;
        }
        Debug.log(TAG, "isTimeToLoadNextPage 1: "
                + list.getFooterViewsCount() + ":" + list.getLastVisiblePosition() + ":" + list.getCount());
        boolean hasMoreEvents = mModelData != null &&
                null != mModelData.eventIdList &&
                (mAdapter.getCount() + mModelData.zeroByteEventCnt) < mModelData.eventIdList.size();
        Debug.log(TAG, "isTimeToLoadNextPage: " + readyForNext + ":" + hasMoreEvents
                + ":" + mPageLoading + ":" + list.getLastVisiblePosition());
        return (readyForNext && hasMoreEvents && !mPageLoading);
    }

    /**
     * Holds the view weakly, so a pending request does not keep it alive; the response is dropped
     * if the view has been collected.
     */
    private static class EventIdListResponseListener implements Response.Listener<List<String[]>> {
        private WeakReference<EventListView> mViewRef;
        private String mUrl;
        private long mRequestTs;

        public EventIdListResponseListener(EventListView eventListView, String url, long ts) {
            mViewRef = new WeakReference<EventListView>(eventListView);
            mUrl = url;
            mRequestTs = ts;
        }

        @Override
        public void onResponse(List<String[]> response) {
            EventListView eventListView = mViewRef.get();
            if (null != eventListView) {
                eventListView.onGetEventIdListSuccess(mUrl, mRequestTs, response);
            }
        }
    }

    /**
     * An empty or null id list ends the load with the no-match text rather than the error text.
     */
    private void onGetEventIdListSuccess(String url, long ts, List<String[]> response) {
        Debug.log(TAG, "loadFirstPageData onDataLoaded: " + url);
        if (ts != mRequestTs) {
            return;
        }
        Debug.log(TAG, "loadFirstPageData onDataLoaded: " + response);
        if (null == response
                || response.size() == 0) {
            showFirstPage(false, mRequestTs);
            mEventListViewListener.OnEventsLoaded(false, null);
            return;
        }
        // The ids are stored in the caller's model, so a later loadData can restore from them, and
        // then the first page is requested.
        mModelData.eventIdList = response;
        loadNextPageData(mRequestTs);
    }

    /**
     * Mirrors the success listener: the view is held weakly and a collected view drops the error.
     */
    private static class EventIdListErrorListener implements Response.ErrorListener {
        private WeakReference<EventListView> mViewRef;
        private String mUrl;
        private long mRequestTs;

        public EventIdListErrorListener(EventListView eventListView, String url, long ts) {
            mViewRef = new WeakReference<EventListView>(eventListView);
            mUrl = url;
            mRequestTs = ts;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            Log.d("TEST", error.toString());
            EventListView eventListView = mViewRef.get();
            if (null != eventListView) {
                eventListView.onGetEventIdListFailed(mUrl, mRequestTs, error);
            }
        }
    }

    private void onGetEventIdListFailed(String url, long ts, VolleyError error) {
        Log.e(TAG, "loadFirstPageData onErrorResponse: " +
                (null != error ? error.getMessage() : ""), error);
        // As on success, the answer to an earlier load is dropped.
        if (ts != mRequestTs) {
            return;
        }
        // Shows the no-data text if nothing is displayed and tells the listener that nothing was
        // loaded.
        showFirstPage(true, ts);
        mEventListViewListener.OnNoEventsLoaded();
    }

    private void loadFirstPageData(String url, boolean ignoreCache, long ts) {
        Debug.log(TAG, "loadFirstPageData: " + url);
        // Cache the event id list for one hour
        Request request = new EventIdListRequest(url, Constants.EVENT_LIST_CACHE_LIVE_MS, ignoreCache,
                new EventIdListResponseListener(this, url, ts), new EventIdListErrorListener(this, url, ts));
        // The shared tag lets the request queue cancel every request of this list together.
        request.setTag(mRequestTag);
        RequestManager.getRequestQueue().add(request);
    }

    private void showFirstPage(boolean hasError, final long ts) {
        showFirstPage(hasError, ts, true);
    }

    /**
     * Hides the spinner. With no rows it shows either the error text or the no-match text and
     * returns. Otherwise it removes the footer once every id is handled and shows the list with a
     * layout animation.
     */
    private void showFirstPage(boolean hasError, final long ts, boolean animated) {
        mProgress.setVisibility(GONE);
        if (mAdapter.getCount() == 0) {
            if (hasError) {
                mEmpty.setText(R.string.no_data);
                mEmpty.setVisibility(VISIBLE);
                mList.setVisibility(GONE);
            } else {
                mEmpty.setText(R.string.no_matching_events);
                mEmpty.setVisibility(VISIBLE);
                mList.setVisibility(GONE);
            }
            return;
        }
        Debug.log(TAG, "Footer view: " + mAdapter.getCount() + "," + mModelData.eventIdList.size());
        // Example: 20 ids, 18 shown and 2 zero-byte gives 20 >= 20, so the footer is removed.
        if (mAdapter.getCount() + mModelData.zeroByteEventCnt >= mModelData.eventIdList.size()) {
            mList.removeFooterView(mPageLoadingView);
            mAdapter.notifyDataSetChanged();
        }
        mEmpty.setVisibility(GONE);
        mList.setVisibility(VISIBLE);
        if (animated) {
            mList.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(getContext(), R.anim.list_layout_controller));
        } else {
            mList.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(getContext(), R.anim.list_layout_controller_nothing));
        }
        mList.setLayoutAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                Debug.log(TAG, "Animation start");
                mAdapter.setStartAnimationPosition(-1);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Debug.log(TAG, "Animation ended");
                mAdapter.setStartAnimationPosition(mList.getLastVisiblePosition() + 1);
                // Checked after the animation, so a first page that leaves the footer in view can
                // fetch more without the user scrolling.
                mHandler.post(new Runnable(){
                    @Override
                    public void run() {
                        if (isTimeToLoadNextPage(mList)) {
                            mPageLoading = true;
                            loadNextPageData(ts);
                        }
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mList.scheduleLayoutAnimation();
        Debug.log(TAG, "Event list should be shown: " + mList.getAdapter().getCount());
    }

    /**
     * Membership test only; the version stored for the id is not consulted here.
     */
    private boolean isFavourite(Event event) {
        return null != mFavEventsVersion
                && mFavEventsVersion.size() > 0
                && mFavEventsVersion.containsKey(event.id);
    }

    private void updateFavEventsVersion() {
        Debug.log(TAG, "updateFavEventsVersion");
        // Cleared first, so events removed from the favourites stop counting; a null favourites
        // list leaves the map empty.
        mFavEventsVersion.clear();
        List<FavouriteEvent> favEvents = AppDataManager.getFavourites();
        if (null != favEvents) {
            for (FavouriteEvent evt : favEvents) {
                // A null version is stored as "", so a lookup for any favourite returns a non-null
                // value.
                mFavEventsVersion.put(evt.id, evt.version == null ? "" : evt.version);
            }
        }
    }

    /**
     * Loads the ids after those handled (shown or zero-byte), at most PAGE_SIZE of them, or all
     * remaining ones when zero-byte events are allowed. Example: 20 ids and 8 shown loads ids 8
     * to 15.
     */
    private void loadNextPageData(final long ts) {
        Debug.log(TAG, "loadNextPageData: " + mAdapter.getCount() + ", " + ts + ", " + mShowingEventId);
        List<String[]> eventIdListOrig = mModelData.eventIdList;
        int curSize = mAdapter.getCount() + mModelData.zeroByteEventCnt;
        // Returns without work when no id list is held or every id is already handled.
        if (null == eventIdListOrig || curSize >= eventIdListOrig.size()) {
            return;
        }
        List<String[]> eventIdList = new ArrayList<>();
        int size = eventIdListOrig.size();
        // With zero-byte events allowed, size keeps the full list length, so every remaining id is
        // loaded at once.
        if (!mAllowZeroBytes) {
            if (curSize + PAGE_SIZE < size) {
                size = curSize + PAGE_SIZE;
            }
        }
        for (int i = curSize; i < size; ++i) {
            eventIdList.add(eventIdListOrig.get(i));
        }
        // A new loader is created for each page, and the field holds only the latest one.
        mEventsLoader = new EventsAsyncLoader(eventIdList, mLang, mRequestTag);
        mEventsLoader.setAllowZeroBytes(mAllowZeroBytes);
        mEventsLoader.load(new EventsLoaderListener(this, ts));
    }

    /**
     * Same weak-reference pattern as the Volley listeners, carrying the timestamp of the load that
     * started it.
     */
    private static class EventsLoaderListener implements EventsAsyncLoader.OnDataLoadedListener {
        private WeakReference<EventListView> mViewRef;
        private long mRequestTs;

        public EventsLoaderListener(EventListView eventListView, long ts) {
            mViewRef = new WeakReference<EventListView>(eventListView);
            mRequestTs = ts;
        }

        @Override
        public void onDataLoaded(EventsAsyncLoader.EventsAsyncLoaderResult result) {
            EventListView eventListView = mViewRef.get();
            if (null != eventListView) {
                eventListView.onGetEventsSuccess(result, mRequestTs);
            }
        }
    }

    /**
     * firstPage and curCnt are read before this page is added. A match is checked at prior count
     * plus header count plus index; for example, 8 shown, one header and a match at index 2 give
     * position 11.
     */
    private void onGetEventsSuccess(EventsAsyncLoader.EventsAsyncLoaderResult result, long ts) {
        if (ts != mRequestTs) {
            return;
        }
        boolean firstPage = mAdapter.getCount() == 0;
        int curCnt = mAdapter.getCount();
        if (null != result.events) {
            List<DisplayEvent> displayEvents = new ArrayList<>();
            Map<Long, String> favVersion = mFavEventsVersion;
            int checkedPos = -1;
            for (int i = 0, count = result.events.length; i < count; ++i) {
                Event evt = result.events[i];
                boolean isUpdated;
                if (null != favVersion && favVersion.size() > 0) {
                    String curVersion = favVersion.get(evt.id);
                    isUpdated = (null != curVersion) && FavouriteEvent.isUpdated(curVersion, evt.version);
                } else {
                    isUpdated = false;
                }
                displayEvents.add(new DisplayEvent(evt, isUpdated, isFavourite(evt)));
                if (evt.id == mShowingEventId) {
                    Debug.log(TAG, "onDataLoaded checkedPos: " + mAdapter.getCount() + "," +
                            mList.getHeaderViewsCount());
                    checkedPos = mAdapter.getCount() + mList.getHeaderViewsCount() + i;
                }
            }
            // The listener receives the new events before they reach the adapter.
            mEventListViewListener.onPreDisplayEvents(displayEvents);
            Debug.log(TAG, "Adapter.addAll is UI thread: " + (Looper.myLooper() == Looper.getMainLooper()));
            mAdapter.addData(displayEvents);
            // Also appended to the caller's model, so loadData can later restore every page loaded
            // so far.
            mModelData.eventList.addAll(displayEvents);
            if (checkedPos != -1) {
                mList.setItemChecked(checkedPos, true);
            }
            Debug.log(TAG, "onDataLoaded after addData: " + mList.getCount() + ", "
                    + mList.getAdapter().getCount() + ", " + mAdapter.getCount());
        }
        if (null != result.zeroByteEventIds) {
            // Zero-byte ids move the next-id index forward without adding rows.
            mModelData.zeroByteEventCnt += result.zeroByteEventIds.length;
        }
        if (firstPage) {
            showFirstPage(result.hasError, ts);
            if (result.hasError) {
                mEventListViewListener.OnNoEventsLoaded();
            } else {
                // Data served from the cache is shown, but a toast says the update failed, and the
                // listener is told fromCache is true.
                if (result.fromCache) {
                    ToastUtils.showToast(getContext(), R.string.failed_to_update, Toast.LENGTH_SHORT);
                    mEventListViewListener.OnEventsLoaded(true, result.zeroByteEventIds);
                } else {
                    mEventListViewListener.OnEventsLoaded(false, result.zeroByteEventIds);
                }
                // Called only for a successful first page, after OnEventsLoaded.
                mEventListViewListener.onFirstPageLoaded(mModelData.eventIdList);
            }
        } else {
            if (result.hasError) {
                Debug.log(TAG, "loadNextPageData hasError");
                ToastUtils.showToast(getContext(), R.string.no_data, Toast.LENGTH_SHORT);
                // After a failed page with the footer in view, the content is shifted down by the
                // gap below the last event row, which pushes the footer out. Example: height 800
                // and row bottom 700 give offset 100. The shift also keeps isTimeToLoadNextPage
                // from retrying at once.
                if (mList.getLastVisiblePosition() >= mList.getCount() - 1 && mList.getChildCount() > 1) {
                    int listHeight = mList.getHeight();
                    int offset = listHeight -
                            mList.getChildAt(mList.getChildCount() - 2).getBottom();
                    if (offset > 0) {
                        Debug.log(TAG, "Scroll back: " + offset);
                        mList.setSelectionFromTop(mList.getFirstVisiblePosition(),
                                offset + mList.getChildAt(0).getTop());
                    }
                }
                mEventListViewListener.OnEventsLoaded(false, result.zeroByteEventIds);
            } else {
                boolean allIdsHandled = (mAdapter.getCount() + mModelData.zeroByteEventCnt) >= mModelData.eventIdList.size();
                if (allIdsHandled) {
                    Debug.log(TAG, "loadNextPageData removeFooterView");
                    mList.removeFooterView(mPageLoadingView);
                    mAdapter.notifyDataSetChanged();
                }
                if (result.fromCache) {
                    ToastUtils.showToast(getContext(), R.string.failed_to_update, Toast.LENGTH_SHORT);
                    mEventListViewListener.OnEventsLoaded(true, result.zeroByteEventIds);
                } else {
                    mEventListViewListener.OnEventsLoaded(false, result.zeroByteEventIds);
                }
            }
        }
        // When focus sat on the footer, selection moves to the first new row; for example, one
        // header and 8 earlier rows give 9.
        if (!result.hasError && mList.getSelectedView() == mPageLoadingView) {
            Debug.log(TAG, "setSelection");
            mList.setSelection(mList.getHeaderViewsCount() + curCnt);
        }
        // Cleared whatever the outcome, so the next scroll, selection or animation trigger can
        // start another page.
        mPageLoading = false;
    }

    /**
     * Callbacks to the host. OnNoEventsLoaded reports a failure when no rows are shown.
     * OnEventsLoaded reports loaded pages with the cache flag and zero-byte ids. onFirstPageLoaded
     * passes the id list.
     */
    public interface EventListViewListener {
        public void OnEventsLoaded(boolean fromCache, Long[] zeroByteEventIds);
        public void OnNoEventsLoaded();
        public void onFirstPageLoaded(List<String[]> eventIdList);
        public void onPreDisplayEvents(List<DisplayEvent> displayEvents);
    }
}
