/*
 * Lists today's special events from Constants.EVENT_TODAY_SPECIAL_URL in the favourite-events
 * layout and opens an event's details when it is tapped. onCreate retains the instance and
 * computes the image size: the full screen width, and a height of 150 dp scaled by the font scale.
 * onCreateView sets up the EventListView and calls loadData, which reuses the retained view model
 * unless a refresh forces a new one. The load callbacks re-enable refresh and invalidate the
 * options menu. On each resume, the activity is told which title and navigation item to show if it
 * implements the matching interfaces.
 */
package hk.gov.solvalia.eventhk.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import hk.gov.solvalia.eventhk.R;
import hk.gov.solvalia.eventhk.activity.MainActivity;
import hk.gov.solvalia.eventhk.activity.OnActionBarTitleChangeListener;
import hk.gov.solvalia.eventhk.constants.Constants;
import hk.gov.solvalia.eventhk.model.DisplayEvent;
import hk.gov.solvalia.eventhk.model.Event;
import hk.gov.solvalia.eventhk.util.AndroidUtils;
import hk.gov.solvalia.eventhk.util.Debug;
import hk.gov.solvalia.eventhk.util.UserSettingsManager;
import hk.gov.solvalia.eventhk.view.EventListView;

import java.util.List;

public class TodaySpecialEventsFragment extends EventListFragment implements OverlayFragment {

    private static final String TAG = "TodaySpecialEventsFragment";

    /**
     * Set in onAttach only if the activity implements the interface and cleared in onDetach, hence
     * the null checks before use.
     */
    private OnActionBarTitleChangeListener mTitleChangeListener;
    private TextView mTopPaddingView;
    private EventListView mEventList;
    /**
     * Kept across configuration changes by setRetainInstance, so a rebuilt view loads into the
     * same model unless refresh drops it.
     */
    private EventListView.EventListViewModel mEventListData;
    /**
     * Same lifecycle as mTitleChangeListener: set in onAttach only when implemented, and cleared
     * in onDetach.
     */
    private BaseFragment.OnNavMenuChangeListener mOnNavMenuChangeListener;
    /**
     * Image size in pixels handed to the list in onCreateView, computed once in onCreate.
     */
    private int mImageWidth;
    private int mImageHeight;
    private String mLang;
    /**
     * Refresh is re-enabled when the events came from the cache or the load failed. The activity
     * check is needed because a load can finish after the fragment is detached.
     */
    private EventListView.EventListViewListener mTodaySpecialEventListViewListener = new EventListView.EventListViewListener() {
        @Override
        public void onPreDisplayEvents(List<DisplayEvent> newDisplayEvents) {
        }
        @Override
        public void OnEventsLoaded(boolean fromCache, Long[] zeroByteEventIds) {
            if (fromCache) {
                enableRefresh();
            }
            if (getActivity() != null) {
                getActivity().supportInvalidateOptionsMenu();
            }
        }
        @Override
        public void OnNoEventsLoaded() {
            enableRefresh();
            if (getActivity() != null) {
                getActivity().supportInvalidateOptionsMenu();
            }
        }
        @Override
        public void onFirstPageLoaded(List<String[]> eventIdList) {
        }
    };

    public static TodaySpecialEventsFragment newInstance(int actionBarHeight) {
        Debug.log(TAG, "newInstance");
        TodaySpecialEventsFragment f = new TodaySpecialEventsFragment();
        Bundle args = new Bundle();
        // The action bar height is stored in the arguments under "actionBarHeight".
        args.putInt("actionBarHeight", actionBarHeight);
        f.setArguments(args);
        return f;
    }
    
    @Override
    public void onAttach(Activity activity) {
        Debug.log(TAG, "onAttach");
        super.onAttach(activity);
        if (activity instanceof OnActionBarTitleChangeListener) {
            mTitleChangeListener = (OnActionBarTitleChangeListener)activity;
        }
        if (activity instanceof BaseFragment.OnNavMenuChangeListener) {
            mOnNavMenuChangeListener = (BaseFragment.OnNavMenuChangeListener)activity;
        }
    }

    @Override
    public void onDetach() {
        Debug.log(TAG, "onDetach");
        super.onDetach();
        mTitleChangeListener = null;
        mOnNavMenuChangeListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Retaining the instance keeps mEventListData and the image sizes across activity
        // recreation.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        Debug.log(TAG, "savedInstanceState: " + AndroidUtils.restoreExtraInstanceState(getActivity(), savedInstanceState));
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mImageWidth = metrics.widthPixels;
        // The height scales with the font size: for example, fontScale 1.15 gives (int)(150 ×
        // 1.15) = 172 dp, which is then converted to pixels.
        mImageHeight = AndroidUtils.getPixelsFromDp((int)(150 * getActivity().getResources().getConfiguration().fontScale));
        Debug.log(TAG, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mLang = UserSettingsManager.getLocaleString();
        View v = inflater.inflate(R.layout.favourite_events, container, false);
        mTopPaddingView = (TextView)v.findViewById(R.id.favourite_events_top_padding);
        mEventList = (EventListView)v.findViewById(R.id.favourite_events_events);
        // Passes the image size from onCreate and the language just read, so list images match the
        // screen width and the current locale.
        mEventList.setup(getActivity(), hashCode(), mImageWidth, mImageHeight, -1, mLang, getShowingEventId());
        if (isDualPane())
            mEventList.setChoiceModeSingle();
        mEventList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                // Adapter items are DisplayEvent wrappers; the wrapped event's id and site select
                // the details to show.
                DisplayEvent clickedDisplayEvent = (DisplayEvent)adapter.getAdapter().getItem(position);
                Event event = clickedDisplayEvent.event;
                showEventDetails(event.id, event.site);
            }
        });
        // Not forced, so a view rebuilt after a configuration change reuses the retained model.
        loadData(false);
        // The saved scroll position is applied after loading, so the list reopens where the user
        // left it.
        if (getEventListScrollPos() != null) {
            mEventList.setScrollPosition(getEventListScrollPos());
        }
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {   
        super.onActivityCreated(savedInstanceState);
        Debug.log(TAG, "onActivityCreated");
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume so the title and the highlighted navigation item are correct again
        // when returning to this fragment.
        if (mTitleChangeListener != null) {
            mTitleChangeListener.onTitleChange(R.string.today_special);
        }
        if (mOnNavMenuChangeListener != null) {
            mOnNavMenuChangeListener.onCurrentNavItemChanged(MainActivity.NAV_TODAY_SPECIAL);
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        Debug.log(TAG, "onDestroy");
    }

    @Override
    public void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Debug.log(TAG, "onCreateOptionsMenu");
        super.onCreateOptionsMenu(menu, inflater);
        updateActionItems(menu);
    }
    
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        updateActionItems(menu);
    }
    
    private void updateActionItems(Menu menu) {
    }

    @Override
    public void refresh() {
        // Forces a new view model, so the list reloads from the URL instead of reusing the
        // retained data.
        loadData(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Debug.log(TAG, "onOptionsItemSelected: " + item.getItemId());

        // Returning false leaves every menu item to the next handler.
        return false;
    }
    
    @Override
    public void setTopMargin(int margin) {
        Debug.log(TAG, "setTopMargin: " + margin);
        // Only a positive margin that differs from the current height is applied. The null check
        // covers calls made before onCreateView; for example, a margin of 0 is ignored.
        if (margin > 0 
                && mTopPaddingView != null
                && mTopPaddingView.getHeight() != margin) {
            mTopPaddingView.setHeight(margin);
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Debug.log(TAG, "onActivityResult: " + requestCode + " resultCode = " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    private void loadData(boolean forceRefresh) {
        // Dropping the model makes the next step create a fresh one. On the first call the model
        // is null, so one is created even without forceRefresh.
        if (forceRefresh) {
            mEventListData = null;
        }

        if (mEventListData == null) {
            mEventListData = new EventListView.EventListViewModel();
        }
        mEventList.loadData(
                Constants.EVENT_TODAY_SPECIAL_URL, 
                mEventListData, 
                mTodaySpecialEventListViewListener);
    }

    @Override
    public void refreshEventsStatus() {
        // Redraws the events already shown without fetching them again.
        mEventList.refreshDisplayedEvents();
    }

    @Override
    protected EventListView getEventListView() {
        return mEventList;
    }

    @Override
    protected Boolean isDefaultRightPaneShown() {
        // Always true for this fragment.
        return true;
    }

}
