/*
 * Shows the events held at one venue, as an event list fragment that can also sit as an overlay.
 * The venue comes in through the newInstance arguments, or from saved state when the fragment is
 * recreated. loadEventsData puts the venue id into a URL and hands it to the EventListView with a
 * view-model, which is reused unless a refresh asks for a new one. The list's load callbacks
 * enable refresh and invalidate the options menu. onResume sets the action bar title in the user's
 * language and marks the venues nav item, through listeners taken from the host activity on attach
 * and dropped on detach.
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

import androidx.fragment.app.FragmentActivity;

import hk.gov.solvalia.eventhk.R;
import hk.gov.solvalia.eventhk.activity.MainActivity;
import hk.gov.solvalia.eventhk.activity.OnActionBarTitleChangeListener;
import hk.gov.solvalia.eventhk.constants.Constants;
import hk.gov.solvalia.eventhk.model.DisplayEvent;
import hk.gov.solvalia.eventhk.model.MajorVenue;
import hk.gov.solvalia.eventhk.util.AndroidUtils;
import hk.gov.solvalia.eventhk.util.Debug;
import hk.gov.solvalia.eventhk.util.UserSettingsManager;
import hk.gov.solvalia.eventhk.view.EventListView;

import java.util.List;

public class LocationEventsFragment extends EventListFragment implements OverlayFragment {
	private static final String TAG = "LocationEventsFragment";
	private static final String STATE_VENUE = "venue";

	/**
	 * Pixel height for list images, worked out in onCreate from 150 dp scaled by the system font
	 * scale.
	 */
	private int mImageHeight;
    private int mImageWidth;
	private String mLang;
	
	private MajorVenue mVenue = null;

	private EventListView mEventList;
	/**
	 * Model passed to every load; because the instance is retained it outlives view recreation,
	 * and only a reload replaces it.
	 */
	private EventListView.EventListViewModel mEventListData;

    private OnActionBarTitleChangeListener mTitleChangeListener;
    private BaseFragment.OnNavMenuChangeListener mOnNavMenuChangeListener;

    private TextView mTopPaddingView;

	/**
	 * The venue must not be null, since its id is logged before it is stored in the arguments.
	 */
	public static LocationEventsFragment newInstance(MajorVenue venue, int height) {
		Debug.log(TAG, "newInstance: " + venue.id);
		LocationEventsFragment fragment = new LocationEventsFragment();
		Bundle args = new Bundle();
		args.putSerializable(STATE_VENUE, venue);
		args.putInt("actionBarHeight", height);
		fragment.setArguments(args);
		return fragment;
	}

    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Each listener is kept only if the activity implements that interface, so either may stay
		// null and every later use checks it first.
		if (activity instanceof OnActionBarTitleChangeListener) {
			mTitleChangeListener = (OnActionBarTitleChangeListener) activity;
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
		// Retaining the instance keeps mVenue, the image sizes and mEventListData across
		// configuration changes.
		setRetainInstance(true);
		setHasOptionsMenu(true);
		Debug.log(TAG, "savedInstanceState: " + AndroidUtils.restoreExtraInstanceState(getActivity(), savedInstanceState));
		
		// Saved state takes priority over the arguments, so the venue written in
		// onSaveInstanceState is the one used after recreation.
		if (savedInstanceState != null) {
			mVenue = (MajorVenue)savedInstanceState.getSerializable(STATE_VENUE);
		} else {
			mVenue = (MajorVenue)getArguments().getSerializable(STATE_VENUE);
		}
		super.onCreate(savedInstanceState);

        // determine image width for the list items
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        mImageWidth = displayMetrics.widthPixels;
        // Example: a font scale of 1.3 gives (int)195.0 = 195 dp, which is then converted to
        // pixels; the default scale of 1.0 gives 150 dp.
        mImageHeight = AndroidUtils.getPixelsFromDp((int)(getActivity().getResources().getConfiguration().fontScale * 150.0F));
		Debug.log(TAG, "onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mLang = UserSettingsManager.getLocaleString();

		View view = inflater.inflate(R.layout.location_events, container, false);

        // setup the top margin to match the action bar height
        mTopPaddingView = (TextView)view.findViewById(R.id.location_events_top_padding);

		mEventList = (EventListView) view.findViewById(R.id.location_events_events); //defined in xml
        // Setup uses the width and height computed in onCreate, which must therefore run before
        // the view is built.
        mEventList.setup(getActivity(), hashCode(), mImageWidth, mImageHeight, -1, mLang, getShowingEventId());
        if (isDualPane()) {
        	mEventList.setChoiceModeSingle();
		}
		mEventList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Adapter items are DisplayEvent objects, and the wrapped event's id and site go
				// to showEventDetails.
				DisplayEvent event = (DisplayEvent) (parent.getAdapter().getItem(position));
				showEventDetails(event.event.id, event.event.site);
			}
		});

        // Passing false keeps any existing model, so a recreated view loads into the retained data
        // instead of a new one.
        loadEventsData(false);

        // A scroll position held by the base class, if there is one, is applied after loading
        // starts.
        if (getEventListScrollPos() != null) {
            mEventList.setScrollPosition(getEventListScrollPos());
		}

        return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		Debug.log(TAG, "onPause");
	}

    @Override
	public void onResume() {
		super.onResume();
		Debug.log(TAG, "onResume");
		if (mTitleChangeListener != null) {
			String title = "";
			// Any language other than "sc" or "tc", including null, falls back to nameEn.
			if ("sc".equals(mLang)) {
				title = mVenue.nameSc;
            } else if ("tc".equals(mLang)) {
                title = mVenue.nameTc;
            } else {
                title = mVenue.nameEn;
            }
			mTitleChangeListener.onTitleChange(title);
		}
		if (mOnNavMenuChangeListener != null) {
			mOnNavMenuChangeListener.onCurrentNavItemChanged(MainActivity.NAV_VENUES);
		}
	}

    @Override
	public void onDestroy() {
		Debug.log(TAG, "onDestroy");
		super.onDestroy();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    // Written under the same key that onCreate reads, so the venue survives process
	    // recreation.
	    outState.putSerializable(STATE_VENUE, mVenue);
	}

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)  {
    	Debug.log(TAG, "onCreateOptionsMenu");
        super.onCreateOptionsMenu(menu, inflater);
        updateActionItems(menu);
    }
    
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Both menu callbacks go through updateActionItems, which is currently empty.
        updateActionItems(menu);
    }

    private void updateActionItems(Menu menu) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Debug.log(TAG, "onActivityResult: " + requestCode + " resultCode = " + resultCode);
	    super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		Debug.log(TAG, "onOptionsItemSelected: " + item.getItemId());
		return false;
    }
	
	private void loadEventsData(boolean reload) {
        String url = Constants.LOCATION_EVENT_ID_LIST_URL;
        // The "[ID]" placeholder in the constant URL is replaced with the venue id; for example,
        // id 42 puts "42" in its place.
        url = url.replace("[ID]", String.valueOf(mVenue.id));
        if (reload) {
            // Clearing the model on reload makes the next check create a new one, so cached
            // results are not reused.
            mEventListData = null;
        }
        if (mEventListData == null) {
            mEventListData = new EventListView.EventListViewModel();
        }
        // Load results come back through mLocationEventListViewListener below.
        mEventList.loadData(url, mEventListData, mLocationEventListViewListener);
    }

    private EventListView.EventListViewListener mLocationEventListViewListener = new EventListView.EventListViewListener() {
        @Override
        public void OnEventsLoaded(boolean fromCache, Long[] zeroByteEventIds) {
            // Refresh is enabled here only when the events came from the cache; a failed load
            // enables it in OnNoEventsLoaded.
            if (fromCache) {
                enableRefresh();
            }
            // The callback may arrive after the fragment is detached, when getActivity returns
            // null, so menu invalidation is guarded.
            FragmentActivity activity = getActivity();
            if (activity != null) {
                activity.supportInvalidateOptionsMenu();
            }
        }
        @Override
        public void OnNoEventsLoaded() {
            enableRefresh();
            FragmentActivity activity = getActivity();
            if (activity != null) {
                activity.supportInvalidateOptionsMenu();
            }
        }

        @Override
        public void onFirstPageLoaded(List<String[]> eventIdList) {
            // do nothing
        }

        @Override
        public void onPreDisplayEvents(List<DisplayEvent> eventsToDisplay) {
            // do nothing
        }
    };

    @Override
    protected Boolean isDefaultRightPaneShown() {
        // Always true, so the base class treats the default right pane as shown for this list.
        return true;
    }

    @Override
    protected EventListView getEventListView() {
        return mEventList;
    }

    @Override
    public void refresh() {
        // refresh always reloads with a new model, unlike the initial load in onCreateView.
        loadEventsData(true);
    }

    @Override
    public void setTopMargin(int height) {
        Debug.log(TAG, "setTopMargin: " + height);
        // Only a positive height that differs from the current one is applied, and only after
        // onCreateView has set mTopPaddingView; any other call just logs.
        if (height > 0 && mTopPaddingView != null && mTopPaddingView.getHeight() != height) {
            mTopPaddingView.setHeight(height);
        }
    }

    @Override
    public void refreshEventsStatus() {
        // Uses mEventList directly, so this must not be called before onCreateView has run.
        mEventList.refreshDisplayedEvents();
    }
}
