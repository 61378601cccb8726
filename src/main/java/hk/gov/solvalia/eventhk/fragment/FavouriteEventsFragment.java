/*
 * Shows the user's favourite events as a list and opens an event's details through the base class
 * when a row is tapped. On view creation it reads the stored favourites, turns each into a site/id
 * pair and hands them to EventListView, which reports results through a listener. When a load
 * reports zero-byte event ids, matching favourites are removed from storage, saved back, and the
 * user is shown how many were dropped. refresh discards the cached model and rebuilds it from the
 * current favourites. Because the instance is retained across configuration changes, the model and
 * scroll position carry over while the view is rebuilt.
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
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import hk.gov.solvalia.eventhk.R;
import hk.gov.solvalia.eventhk.activity.MainActivity;
import hk.gov.solvalia.eventhk.activity.OnActionBarTitleChangeListener;
import hk.gov.solvalia.eventhk.context.App;
import hk.gov.solvalia.eventhk.model.DisplayEvent;
import hk.gov.solvalia.eventhk.model.FavouriteEvent;
import hk.gov.solvalia.eventhk.util.AndroidUtils;
import hk.gov.solvalia.eventhk.util.AppDataManager;
import hk.gov.solvalia.eventhk.util.Debug;
import hk.gov.solvalia.eventhk.util.ToastUtils;
import hk.gov.solvalia.eventhk.util.UserSettingsManager;
import hk.gov.solvalia.eventhk.view.EventListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FavouriteEventsFragment extends EventListFragment implements OverlayFragment {
	private static final String TAG = "FavouriteEventsFragment";

	private EventListView mEventList;
	private EventListView.EventListViewModel mEventListData;
	private String mLang;
	private int mImageWidth;
	private int mImageHeight;
	private TextView mTopPaddingView;
	
	private OnActionBarTitleChangeListener mTitleChangeListener;
	private OnNavMenuChangeListener mOnNavMenuChangeListener;

	/**
	 * Passes the value through the argument bundle, so it is kept when the framework recreates the
	 * fragment.
	 */
	public static FavouriteEventsFragment newInstance(int actionBarHeight) {
		Debug.log(TAG, "newInstance");
		
		FavouriteEventsFragment f = new FavouriteEventsFragment();
		 
        Bundle args = new Bundle();
        args.putInt("actionBarHeight", actionBarHeight);
        f.setArguments(args);
        
        return f;    
	}

	@Override
	public void onAttach(Activity activity) {
		Debug.log(TAG, "onAttach");
		
		super.onAttach(activity);
		
		// The host serves as title and nav-menu listener only if it implements those interfaces;
		// otherwise the matching calls in onResume are skipped.
		if (activity instanceof OnActionBarTitleChangeListener) {
			mTitleChangeListener = (OnActionBarTitleChangeListener)activity;
		}
		if (activity instanceof OnNavMenuChangeListener) {
			mOnNavMenuChangeListener = (OnNavMenuChangeListener)activity;
		}
	}
	
	@Override
	public void onDetach() {
		Debug.log(TAG, "onDetach");
		
		super.onDetach();
		
		// Dropped on detach so the fragment holds no reference to the old activity.
		mTitleChangeListener = null;
		mOnNavMenuChangeListener = null;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Debug.log(TAG, "onCreate");
		
		// Retained instance: fields such as mEventListData and the image size persist while the
		// view is rebuilt.
		setRetainInstance(true);
		setHasOptionsMenu(true);
		
		Debug.log(TAG, "savedInstanceState: " + AndroidUtils.restoreExtraInstanceState(getActivity(), savedInstanceState));
		
		super.onCreate(savedInstanceState);

		// Width is the full display width in pixels. Height is 150 dp times the font scale,
		// truncated to int before conversion: a scale of 1.3 gives 195 dp.
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		mImageWidth = metrics.widthPixels;
		mImageHeight = AndroidUtils.getPixelsFromDp((int)(150 * getActivity().getResources().getConfiguration().fontScale));
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		mLang = UserSettingsManager.getLocaleString();		
		View v = inflater.inflate(R.layout.favourite_events, container, false);

		mTopPaddingView = (TextView)v.findViewById(R.id.favourite_events_top_padding);
		mEventList = (EventListView)v.findViewById(R.id.favourite_events_events);
		// Passes the base class's remembered event id, which is -1 when nothing is shown.
		mEventList.setup(getActivity(), hashCode(), mImageWidth, mImageHeight, -1, mLang, getShowingEventId());
		// Single-choice mode is used only in dual pane, where details open beside the list.
		if (isDualPane()) {
			mEventList.setChoiceModeSingle();
		}
		mEventList.setAllowZeroBytes(true);
		
		mEventList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Maps the tapped position to its DisplayEvent through the adapter.
				// showEventDetails then chooses between pane and activity.
				DisplayEvent displayEvent = (DisplayEvent)parent.getAdapter().getItem(position);

				showEventDetails(displayEvent.event.id, displayEvent.event.site);
			}
		});

		// Not forced, so a model kept by the retained instance is reused and the freshly read ids
		// are discarded.
		loadFavouritesData(false);

		// Null on a first creation; otherwise this is the position the base class saved in
		// onPause.
		if (getEventListScrollPos() != null) {
			mEventList.setScrollPosition(getEventListScrollPos());
		}

		return v;
	}

	@Override
	public void onResume() {
		Debug.log(TAG, "onResume");

		super.onResume();
		
		// Title and nav item are set again on every resume while the matching listener is
		// attached.
		if (mTitleChangeListener != null) {
			mTitleChangeListener.onTitleChange(R.string.my_favourites);
		}
		if (mOnNavMenuChangeListener != null) {
			// navigation item of my favourites
			mOnNavMenuChangeListener.onCurrentNavItemChanged(MainActivity.NAV_FAVOURITES);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		Debug.log(TAG, "onDestroy");
	}
	
	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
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
	public boolean onOptionsItemSelected(MenuItem item) {
		Debug.log(TAG, "onOptionsItemSelected: " + item.getItemId());

		boolean handled = false;
		
		return handled;
	}
	
	@Override
	public void setTopMargin(int margin) {
		Debug.log(TAG, "setTopMargin: " + margin);
		
		// Applied only for a positive margin that differs from the current height, and only once
		// the view exists.
		if (margin > 0 && mTopPaddingView != null && mTopPaddingView.getHeight() != margin) {
			mTopPaddingView.setHeight(margin);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Debug.log(TAG, "onActivityResult: " + requestCode + " resultCode = " + resultCode);

		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * forceReload drops the cached model so its id list is rebuilt from storage. Without it, an
	 * existing model keeps its earlier list.
	 */
	private void loadFavouritesData(boolean forceReload) {
		if (forceReload) {
			mEventListData = null;
		}
		
		List<FavouriteEvent> favArray = AppDataManager.getFavourites();

		List<String[]> eventIds = new ArrayList<>();
		// A null favourites list yields an empty id list. Each entry is {site, id as text}, e.g.
		// id 42 becomes {site, "42"}.
		if (favArray != null) {
			for (FavouriteEvent favEvent : favArray) {
				eventIds.add(new String[] { favEvent.site, String.valueOf(favEvent.id) });
			}
		}
		
		if (mEventListData == null) {
			mEventListData = new EventListView.EventListViewModel();
			mEventListData.eventIdList = eventIds;
		}
		
		mEventList.loadData(null, mEventListData, mFavouriteEventListViewListener);
	}

	@Override
	public void refreshEventsStatus() {
		mEventList.refreshDisplayedEvents();
	}

	private EventListView.EventListViewListener mFavouriteEventListViewListener = new EventListView.EventListViewListener() {
		@Override
		public void OnEventsLoaded(boolean fromCache, Long[] zeroByteEventIds) {
			Debug.log(TAG, "OnEventsLoaded zeroByteEventIds: " + zeroByteEventIds);

			// Refresh is enabled only when the results came from the cache.
			if (fromCache) {
				enableRefresh();
			}

			FragmentActivity activity = getActivity();
			if (activity != null) {
				// Asks the host to rebuild the options menu now that loading has finished.
				activity.supportInvalidateOptionsMenu();
			}

			// drop the favourites whose events came back empty
			if (zeroByteEventIds != null && zeroByteEventIds.length > 0) {
				List<FavouriteEvent> favArray = AppDataManager.getFavourites();
				if (favArray != null && favArray.size() > 0) {
					boolean someFavEventsPurged = false;
					int purgedFavEventCount = 0;
					
					// Removing through the iterator lets favourites be dropped while walking the
					// list. The break stops at the first matching id, so each favourite is counted
					// once.
					for (Iterator<FavouriteEvent> i = favArray.iterator(); i.hasNext(); ) {
						FavouriteEvent favEvent = i.next();

						for (Long zeroEventId : zeroByteEventIds) {
							Debug.log(TAG, "OnEventsLoaded check zero " + favEvent.id + "/" + zeroEventId);
							
							if (favEvent.id == zeroEventId) {
								i.remove();
								someFavEventsPurged = true;
								++purgedFavEventCount;
								break;
							}
						}
					}
					
					if (someFavEventsPurged) {
						Debug.log(TAG, "OnEventsLoaded someFavEventsPurged");

						// The pruned list is written back only when something was removed. The
						// toast shows the count, e.g. two matches gives 2.
						AppDataManager.setFavourites(favArray);

						activity = getActivity();
						if (activity != null) {
							ToastUtils.showToast(activity, App.getAppContext().getString(R.string.favourites_purged, purgedFavEventCount), Toast.LENGTH_SHORT);
						}
					}
				}
			}
		}

		@Override
		public void OnNoEventsLoaded() {
			Debug.log(TAG, "OnEventsLoaded OnNoEventsLoaded");

			// An empty load also enables refresh.
			enableRefresh();

			final FragmentActivity activity = getActivity();
			if (activity != null) {
				activity.supportInvalidateOptionsMenu();
			}
		}

		@Override
		public void onFirstPageLoaded(List<String[]> eventIdList) {
			
		}

		@Override
		public void onPreDisplayEvents(List<DisplayEvent> pageEvents) {
		}
	};
	
	@Override
	protected EventListView getEventListView() {
		return mEventList;
	}

	@Override
	public void refresh() {
		// Forced reload rebuilds the list from the current stored favourites.
		loadFavouritesData(true);
	}
	
	@Override
	protected Boolean isDefaultRightPaneShown() {
		return true;
	}
}
