/*
 * Base for fragments that list events and open one event's details. Details open either in a side
 * pane inside the same activity or in a separate details activity whose result is read back here.
 * The event being shown is remembered as an id plus a site, kept across instance-state saves, and
 * reopened on each resume. Subclasses supply the list view and the refresh logic. The list's
 * scroll position is captured on pause so subclasses can reapply it when they build their view
 * again.
 */
package hk.gov.solvalia.eventhk.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import hk.gov.solvalia.eventhk.R;
import hk.gov.solvalia.eventhk.activity.EventDetailsActivity;
import hk.gov.solvalia.eventhk.activity.MainActivity;
import hk.gov.solvalia.eventhk.util.Debug;
import hk.gov.solvalia.eventhk.view.EventListView;

public abstract class EventListFragment extends BaseFragment {
	private static final String TAG = "EventListFragment";
	
	private static final String STATE_SHOW_EVENT_ID = "showEventId";
	private static final String STATE_SHOW_EVENT_SITE = "showEventSite";

	/**
	 * Set by onActivityResult when the details activity reports a change. onResume consumes and
	 * clears it, so the refresh runs once after returning.
	 */
	private boolean mEventsNeedUpdate = false;
	
	// event whose details are currently shown
	private long mShowingEventId = -1;
	/**
	 * Paired with mShowingEventId: onResume reopens details only when both are set, and -1/null
	 * mean no event is shown.
	 */
	private String mShowingEventSite = null;
	
	// whether the app is currently in the dual pane orientation
	private boolean mDualPane = false;
	
	/**
	 * Request code used by showEventDetails. onActivityResult handles this code itself and passes
	 * every other code to super.
	 */
	protected static final int ACT_EVENT_DETAILS = 2;
	
	// scroll position of the list, used when orientation changes
	private int[] mListScrollPos;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Debug.log(TAG, "onCreate");
		
		super.onCreate(savedInstanceState);
		
		// On a first creation nothing is restored, so the defaults -1/null stand for no event
		// shown.
		if (savedInstanceState != null) {
			mShowingEventId = savedInstanceState.getLong(STATE_SHOW_EVENT_ID, -1);
			mShowingEventSite = savedInstanceState.getString(STATE_SHOW_EVENT_SITE);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		// Only a MainActivity host can report dual pane. Under any other host the flag stays false
		// and details open in a separate activity.
		if (getActivity() != null && getActivity() instanceof MainActivity) {
			mDualPane = ((MainActivity) getActivity()).isDualPane();
		}
		
		// Supplies no view itself; subclasses call super for the dual-pane flag, then inflate and
		// return their own view.
		return null;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Debug.log(TAG, "onActivityCreated: " + getShowingEventId());
		
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onPause() {
		super.onPause();

		Debug.log(TAG, "onPause");

		EventListView eventList = getEventListView();
		if (eventList != null) {
			// Snapshot is taken on every pause so a subclass can restore it through
			// getEventListScrollPos when its view is rebuilt.
			mListScrollPos = eventList.getScrollPosition();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		Debug.log(TAG, "onResume: " + mEventsNeedUpdate);

		// refresh the event list if the events changed while away
		if (mEventsNeedUpdate) {
			refreshEventsStatus();
			mEventsNeedUpdate = false;
		}
		
		// restore the status of the showing event once the app comes back from the background
		if (getShowingEventId() != -1 && getShowingEventSite() != null) {
			// In dual pane this replaces the details fragment only if a different event is there;
			// in single pane it starts the details activity again.
			showEventDetails(getShowingEventId(), getShowingEventSite());
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
		outState.putLong(STATE_SHOW_EVENT_ID, mShowingEventId);
		outState.putString(STATE_SHOW_EVENT_SITE, mShowingEventSite);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Debug.log(TAG, "onActivityResult: " + requestCode + " resultCode = " + resultCode);

		if (requestCode == ACT_EVENT_DETAILS) {
			// resultCode is read as bit flags: any result with the RESULT_NEED_REFRESH bit set
			// marks the list for refresh, whatever other bits are present.
			if ((resultCode & EventDetailsActivity.RESULT_NEED_REFRESH) != 0) {
				mEventsNeedUpdate = true;
			}

			// if the showing event details has been removed, clear it
			if ((resultCode & EventDetailsActivity.RESULT_AUTO_CLOSE) == 0) {
				mShowingEventId = -1;
				mShowingEventSite = null;
			}
		}
		else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	protected abstract EventListView getEventListView();
	public abstract void refreshEventsStatus();
	
	protected void showEventDetails(long eventId, String site) {
		Debug.log(TAG, "showEventDetails: " + eventId);
		
		// Recorded before any view work so the choice survives instance-state saves and is
		// reopened by onResume.
		setShowingEvent(eventId, site);
		
		if (isDualPane()) {
			FragmentManager fragmentManager = this.getFragmentManager();
			EventDetailsFragment detailsFragment = (EventDetailsFragment)fragmentManager.findFragmentById(R.id.details_fragment_container);
			
			// Compares the id alone; when the pane already holds that id, no new fragment is
			// created.
			if (detailsFragment == null || detailsFragment.getEventId() != eventId) {
				detailsFragment = EventDetailsFragment.newInstance(eventId, site);
						
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.replace(R.id.details_fragment_container, detailsFragment);
				fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				fragmentTransaction.commit();
			}
		}
		else {
			Intent intent = EventDetailsActivity.getIntent(getActivity(), eventId, site);
			// The result returns to onActivityResult under ACT_EVENT_DETAILS.
			startActivityForResult(intent, ACT_EVENT_DETAILS);
		}
	}
	
	/**
	 * Removes any fragment in the details container and forgets the shown event, so onResume won't
	 * reopen it.
	 */
	protected void clearEventDetails() {
		FragmentManager fragmentManager = this.getFragmentManager();
		Fragment detailsFragment = fragmentManager.findFragmentById(R.id.details_fragment_container);

		if (detailsFragment != null) {
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.remove(detailsFragment);
			fragmentTransaction.commit();
		}
		
		setShowingEvent(-1, null);
	}
	
	protected boolean isDualPane() {
		return mDualPane;
	}
	
	protected long getShowingEventId() {
		return mShowingEventId;
	}
	
	protected int[] getEventListScrollPos() {
		return mListScrollPos;
	}
	
	private String getShowingEventSite() {
		return mShowingEventSite;
	}
	
	private void setShowingEvent(long eventId, String site) {
		mShowingEventId = eventId;
		mShowingEventSite = site;
	}
}
