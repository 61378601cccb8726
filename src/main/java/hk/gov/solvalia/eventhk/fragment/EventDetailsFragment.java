/*
 * Shows the full details of one event, fetched from a remote calendar feed, and lets the user
 * favourite it, share it, view it on a map or add it to a calendar. The uid and site come from the
 * arguments or saved state, and loadData sends a Volley EventRequest built from them.
 * Weak-reference listeners pass the result back to onGetEventSuccess or onGetEventFailed. A
 * successful result is cached in mDetails and drawn by showEventDetails into a two-page ViewPager
 * whose adapter builds both pages together and links D-pad focus across them. The options menu
 * reads mDetails, and favourite changes are written through AppDataManager and reported to the
 * host activity.
 */
package hk.gov.solvalia.eventhk.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.ShareActionProvider;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import hk.gov.solvalia.eventhk.R;
import hk.gov.solvalia.eventhk.activity.ImageGallaryActivity;
import hk.gov.solvalia.eventhk.constants.Constants;
import hk.gov.solvalia.eventhk.context.App;
import hk.gov.solvalia.eventhk.dialog.DateTimePickerDialogFragment;
import hk.gov.solvalia.eventhk.dialog.HoloAlertDialogFragment;
import hk.gov.solvalia.eventhk.dialog.MapDialogFragment;
import hk.gov.solvalia.eventhk.model.Event;
import hk.gov.solvalia.eventhk.model.FavouriteEvent;
import hk.gov.solvalia.eventhk.util.AndroidUtils;
import hk.gov.solvalia.eventhk.util.AppDataManager;
import hk.gov.solvalia.eventhk.util.Debug;
import hk.gov.solvalia.eventhk.util.ToastUtils;
import hk.gov.solvalia.eventhk.util.UserSettingsManager;
import hk.gov.solvalia.eventhk.view.CirclePageIndicator;
import hk.gov.solvalia.eventhk.view.ImageHorizontalScrollView;
import hk.gov.solvalia.eventhk.volley.EventRequest;
import hk.gov.solvalia.eventhk.volley.MyImageLoader;
import hk.gov.solvalia.eventhk.volley.RequestManager;
import hk.gov.solvalia.view.ImageOnlyButton;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fortuna.ical4j.model.property.Status;

/**
 * A single-event detail pane. It is also the receiver of the date-time picker result, which
 * onDateTimeSet routes by the pending mAction.
 */
public class EventDetailsFragment extends BaseFragment implements DateTimePickerDialogFragment.OnDateTimeSetListener{

	private static final String TAG = "EventDetailsFragment";

	/**
	 * These keys name both the creation arguments written by newInstance and the saved-state
	 * values read back in onCreate, so the two must stay in step.
	 */
	private static final String STATE_EVENT_UID = "eventUid";
	private static final String STATE_EVENT_SITE = "site";
	private static final String DIALOG_MAP = "mapDialog";
	private static final String DIALOG_ALERT = "alertDialog";
	private static final String DIALOG_DATETIME = "dateTimePickerDialog";

	private static final int FAV_ACT_ADDCAL = 1;// user's action of adding the event to the calendar

    /**
     * Set in onCreateOptionsMenu and given a fresh share intent each time updateActionItems runs
     * with loaded details.
     */
    private ShareActionProvider mShareActionProvider;

	private View mProgressContainer;
	private CirclePageIndicator mPageIndicator;
	private View mDetailsContainer;
	private View mDetailsTitleContainer;
	private View mDetailsContentContainer;
	private TextView mEmptyView;
    private ViewPager mViewPager;
    private EventDetailsPagerAdapter mViewPagerAdapter;
    private TextView mTitleView;
    private ImageView mUpdatedView;
    private ImageOnlyButton mShowWebsiteBtn;

	private OnEventStatusChangedListener mOnEventStatusChangedListener;

	/**
	 * A boxed Long so that null can mean no event chosen; onViewCreated then shows the
	 * select-event text and loadData sends no request.
	 */
	private Long mEventUid = null;
	private String mEventSite = null;
	private String mLang;
	/**
	 * Tracks whether the details or the progress view is showing for the current views, so
	 * setDetailsShown can skip a switch to the state already shown.
	 */
	private boolean mDetailsShown = true;
	/**
	 * The loaded event. Because the instance is retained, it survives a configuration change, and
	 * loadData then redraws from it instead of fetching again.
	 */
	private Event mDetails = null;

	/**
	 * Built in onCreateView from a string resource, so the share text and the enrolment dates need
	 * the view to have been created first.
	 */
	private SimpleDateFormat EVENT_DETAILS_TIME_FORMAT;
	/**
	 * The action waiting for the date picker result; -1 means none. It is saved in
	 * onSaveInstanceState so a recreated picker still reaches the right branch in onDateTimeSet.
	 */
	private int mAction = -1;

	private int mMaxImgWidth, mMaxImgHeight;// maximum image size to be displayed

	/**
	 * Create a new instance of EventDetailsFragment, initialized to
	 * show the event with the given uid from the given site.
	 */
	public static EventDetailsFragment newInstance(Long uid, String site) {
		EventDetailsFragment f = new EventDetailsFragment();

		// The bundle is always attached, even when empty, so getArguments() in onCreate is never
		// null for instances made here.
		Bundle args = new Bundle();
		if (uid != null) {
			args.putLong(EventDetailsFragment.STATE_EVENT_UID, uid);
		}
		if (site != null) {
			args.putString(EventDetailsFragment.STATE_EVENT_SITE, site);
		}

		f.setArguments(args);

		return f;
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Keeping the instance across configuration changes keeps mDetails, so the new view can be
        // filled without a second network request.
        setRetainInstance(true);

		setHasOptionsMenu(true);
		
		Debug.log(EventDetailsFragment.TAG, "onCreate");
		
		// Saved state takes priority over the arguments. The uid is read only when its key exists,
		// so a missing key leaves it null rather than 0.
		if(savedInstanceState != null) {
			mEventUid = savedInstanceState.containsKey(STATE_EVENT_UID) ? savedInstanceState.getLong(STATE_EVENT_UID) : null;
			mEventSite = savedInstanceState.getString(STATE_EVENT_SITE);
			mAction = savedInstanceState.getInt("action");
		}
		else if (getArguments().containsKey(EventDetailsFragment.STATE_EVENT_UID)) {
			// Without an id, mEventUid stays null and the select-event text is shown.
			mEventUid = getArguments().getLong(EventDetailsFragment.STATE_EVENT_UID);
			mEventSite = getArguments().getString(EventDetailsFragment.STATE_EVENT_SITE);
		}
    }
    
    @Override
    public void onAttach(Activity activity) {
    	Debug.log(EventDetailsFragment.TAG, "onAttach");
    	super.onAttach(activity);

        // The host is optional; when it does not implement the interface, favourite changes are
        // simply not reported.
        if (activity instanceof OnEventStatusChangedListener) {
        	mOnEventStatusChangedListener  = (OnEventStatusChangedListener)activity;
        }
    }
    
    @Override
    public void onDetach() {
    	Debug.log(EventDetailsFragment.TAG, "onDetach");
    	super.onDetach();
    	
    	// Dropped on detach so no status callback reaches an activity that has gone.
    	mOnEventStatusChangedListener = null;
    }

	@SuppressLint("SimpleDateFormat")
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		Debug.log(EventDetailsFragment.TAG, "onCreateView: " + container);

		// Container not available, no need to create UI
		if(container == null) {
			return null;
		}

    	super.onCreateView(inflater, container,
                savedInstanceState);
		
    	// The language is read each time the view is made and later fills the language slot of the
    	// request URL in loadData.
    	mLang = UserSettingsManager.getLocaleString();
		EVENT_DETAILS_TIME_FORMAT = new SimpleDateFormat(getResources().getString(R.string.event_details_date));

        View root = inflater.inflate(R.layout.event_details, container, false);

		// initialize the maximum size of image for slideshow
		DisplayMetrics displaymetrics = new DisplayMetrics();
		// The poster slot is 50dp narrower than the screen and 150dp high. For example, if
		// getPixelsFromDp(50) gives 150 and the screen is 1080 pixels wide, the widest image may
		// be 930 pixels.
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		mMaxImgWidth = displaymetrics.widthPixels - AndroidUtils.getPixelsFromDp(50);
		mMaxImgHeight = AndroidUtils.getPixelsFromDp(150);

        return root;
    }
	
	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

		Debug.log(EventDetailsFragment.TAG, "onViewCreated");

        mEmptyView = (TextView) view.findViewById(R.id.event_details_empty);
        mEmptyView.setVisibility(View.GONE);
        
        mDetailsContainer = view.findViewById(R.id.event_details_details);
        mDetailsTitleContainer = view.findViewById(R.id.event_details_title_container);
        mDetailsContentContainer = view.findViewById(R.id.event_details_content_container);
        mTitleView = (TextView)view.findViewById(R.id.event_details_title);
        mUpdatedView = (ImageView)view.findViewById(R.id.event_details_updated);

		mViewPager = (ViewPager)view.findViewById(R.id.event_details_pager);
		// A 5dp gap keeps the two detail pages visibly apart while swiping.
		mViewPager.setPageMargin(AndroidUtils.getPixelsFromDp(5));

        mPageIndicator = (CirclePageIndicator)view.findViewById(R.id.event_details_indicator);
        
        // Only the selected page matters, so the indicator follows page selection and the scroll
        // callbacks do nothing.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				Debug.log(EventDetailsFragment.TAG, "onPageSelected: " + position);
				mPageIndicator.setCurrentPage(position);
				mPageIndicator.invalidate();
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
        mProgressContainer = view.findViewById(R.id.event_details_progressContainer);
        
        // New views start with the details container in place, so the flag is reset to match them.
        // Otherwise the setDetailsShown(false) in loadData could be skipped as a no-op.
        mDetailsShown = true;
        
        mShowWebsiteBtn = (ImageOnlyButton)view.findViewById(R.id.event_details_show_website);
		mShowWebsiteBtn.setOnPressedColorOnTop(true);
		// Shown only when the event has a URL, as set in showEventDetails. A failure to start a
		// viewer, such as no app for the URI, is logged instead of crashing.
		mShowWebsiteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mDetails != null) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mDetails.url));
                        startActivity(intent);
                    }
                    catch (Exception ex) {
                        Log.e(EventDetailsFragment.TAG, "Failed to open url: " + mDetails.url, ex);
                    }
				}

			}
		});

        // With no uid the empty text is shown inside the details container, and loadData that
        // follows sends no request.
        if(mEventUid == null) {
			Log.w(EventDetailsFragment.TAG, "Event UID not specified");

        	mEmptyView.setText(getResources().getString(R.string.please_select_event));
        	
        	// Show the empty text view
        	mDetailsContainer.setVisibility(View.VISIBLE);
        	mEmptyView.setVisibility(View.VISIBLE);
        	mDetailsContentContainer.setVisibility(View.GONE);
        	mDetailsTitleContainer.setVisibility(View.GONE);
        }
        
        // Either fetches the event or, for a retained instance, redraws the cached mDetails into
        // the new views.
        loadData();
    }
	

	
	@Override
	public void onResume() {
		super.onResume();
		Debug.log(EventDetailsFragment.TAG, "onResume");
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Debug.log(EventDetailsFragment.TAG, "onActivityCreated");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// The uid is written only when known, which matches the containsKey test in onCreate.
		if (mEventUid != null) {
			outState.putLong(STATE_EVENT_UID, mEventUid);
		}
		outState.putString(STATE_EVENT_SITE, mEventSite);
		outState.putInt("action", mAction);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Debug.log(EventDetailsFragment.TAG, "onPause");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Debug.log(EventDetailsFragment.TAG, "onDestroy");
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		Debug.log(EventDetailsFragment.TAG, "onCreateOptionsMenu");
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.event_details, menu);

		// Locate MenuItem with ShareActionProvider
		MenuItem item = menu.findItem(R.id.menu_share);		
		// The share item is given the listener before updateActionItems sets its intent, so a menu
		// shown with details already loaded has a share intent at once.
		mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);
		mShareActionProvider.setOnShareTargetSelectedListener(new OnEventShareTargetSelectedListener(this));

		updateActionItems(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Debug.log(EventDetailsFragment.TAG, "onOptionsItemSelected: " + item.getItemId());
		
		// On success the menu is invalidated so onPrepareOptionsMenu swaps the add and remove
		// items. Any false result from the helper shows a generic failure dialog.
		if(item.getItemId() == R.id.menu_add_favourite) {
			if(addToFavourite()) {
		        getActivity().supportInvalidateOptionsMenu();
				ToastUtils.showToast(getActivity(), R.string.added_favourite, Toast.LENGTH_SHORT);
			}
			else {
				showDialog(HoloAlertDialogFragment.newInstance(R.string.failed_process_request), DIALOG_ALERT);
			}
			return true;
		}
		else if(item.getItemId() == R.id.menu_remove_favourite) {
			// removeFromFavourites returns false when no stored favourite matches, and that case
			// also ends in the failure dialog.
			if (removeFromFavourites()) {
				ToastUtils.showToast(getActivity(), R.string.removed_favourite, Toast.LENGTH_SHORT);
		        getActivity().supportInvalidateOptionsMenu();
			} else {
				showDialog(HoloAlertDialogFragment.newInstance(R.string.failed_process_request), DIALOG_ALERT);
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Runs after each invalidation, keeping item visibility in line with mDetails and the
		// stored favourites.
		updateActionItems(menu);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void refresh() {
		// While mDetails is set this only redraws; it refetches only when no event has been loaded
		// yet.
		loadData();
	}

	public long getEventId() {
		// Precondition: a uid was supplied, because the Long field is unboxed to the primitive
		// return type.
		return mEventUid;
	}

	private void loadData() {
		// A loaded event is never fetched again by this method; only the first load sends a
		// request.
		if (mDetails == null) {
			if(mEventUid != null) {
				// The progress indicator is shown, with animation, while the request is pending.
				setDetailsShown(false);

				// Request the event details from the site's data location
				String dataUrlPrefix = Constants.EVENT_DATA_PREFIX;
				// The site chooses which data prefix to use. A null or unmatched site falls back
				// to the default EVENT_DATA_PREFIX, because equals is called on the constant.
				if (Constants.EVENT_ICS_SITE_1.equals(mEventSite)) {
					dataUrlPrefix = Constants.EVENT_DATA_PREFIX_1;
				} else if (Constants.EVENT_ICS_SITE_2.equals(mEventSite)) {
					dataUrlPrefix = Constants.EVENT_DATA_PREFIX_2;
				}

				// cache for one hour
				long cacheExpiry = Constants.EVENT_ICS_CACHE_LIVE_MS;
				// Only EVENT_ICS_URL ("ics/[ID]_[LANG].ics") gets the replacements, because the method
				// calls bind before the concatenation, so the prefix is never altered. For
				// example, uid 123 with mLang "en" gives prefix + "ics/123_en.ics".
				Request<Event> request =
						new EventRequest(dataUrlPrefix + Constants.EVENT_ICS_URL.replace("[ID]", String.valueOf(mEventUid)).replace("[LANG]", mLang),
								cacheExpiry,
								false,
								new EventResponseListener(this),
								new EventErrorListener(this));
				// The fragment's hash code tags this request. The poster and source-logo image
				// requests use the same tag, so every request from one fragment instance shares
				// it.
				request.setTag(hashCode());
				RequestManager.getRequestQueue().add(request);
			}
		} else {
			// getActivity() is null when detached, and drawing then would need resources and views
			// it cannot reach.
			FragmentActivity activity = getActivity();
			if (activity != null) {
				showEventDetails(activity);
			}
		}
	}

	private void onGetEventSuccess(Event event) {
		// UI
		FragmentActivity activity = getActivity();
		if(activity != null) {

			// A null event means the feed had no matching entry. It gets its own text and a
			// refresh option, unlike a network error.
			if(event == null) {
				mEmptyView.setText(getResources().getString(R.string.no_matching_events));
				mDetailsTitleContainer.setVisibility(View.GONE);
				mDetailsContentContainer.setVisibility(View.GONE);
				mEmptyView.setVisibility(View.VISIBLE);
				enableRefresh();

				// While not resumed, for example during restore, the switch happens at once
				// instead of starting a fade nobody sees.
				if (isResumed()) {
					setDetailsShown(true);
				} else {
					setDetailsShownNoAnimation(true);
				}
			} else {
				// The uid and site are copied onto the event because later code reads mDetails.id
				// and mDetails.site, such as favourite matching and storing.
				mDetails = event;
				mDetails.id = mEventUid;
				mDetails.site = mEventSite;
				showEventDetails(activity);
			}

			// Rebuilds the menu so the favourite and share items appear or hide to match the new
			// state.
			getActivity().supportInvalidateOptionsMenu();
		}
	}

	private void onGetEventFailed() {
		// Any Volley error lands here and shows the no-data text with the refresh option, always
		// with the animated switch.
		mEmptyView.setText(getResources().getString(R.string.no_data));
		mDetailsTitleContainer.setVisibility(View.GONE);
		mDetailsContentContainer.setVisibility(View.GONE);
		mEmptyView.setVisibility(View.VISIBLE);
		enableRefresh();
		setDetailsShown(true);
	}

	/**
	 * Update the action items based on the event details
	 * @param menu the Menu with the items
	 */
	private void updateActionItems(Menu menu) {
		Debug.log(EventDetailsFragment.TAG, "updateActionItems");
		if (menu != null) {
			if(mDetails != null) {
				// If AppDataManager throws, the error is swallowed and the event is treated as not
				// a favourite, so the Add item is offered.
				boolean isFavourite = false;
				try {
					isFavourite= AppDataManager.isFavourite(mEventUid);
				}
				catch (Exception e) {
					//Do nothing
				}

				if(!isFavourite) {
					setMenuItemVisible(menu, R.id.menu_add_favourite, true);
					setMenuItemVisible(menu, R.id.menu_remove_favourite, false);
				}
				else {
					setMenuItemVisible(menu, R.id.menu_add_favourite, false);
					setMenuItemVisible(menu, R.id.menu_remove_favourite, true);
				}
				setMenuItemVisible(menu, R.id.menu_share, true);

				// Refreshed on every menu update so the shared text always describes the current
				// mDetails.
				mShareActionProvider.setShareIntent(getShareIntent());
			}
			else {
				setMenuItemVisible(menu, R.id.menu_add_favourite, false);
				setMenuItemVisible(menu, R.id.menu_remove_favourite, false);
				setMenuItemVisible(menu, R.id.menu_share, false);
			}
		}        
	}

	private Intent getShareIntent() {
		Event event = mDetails;
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, event.title);
		StringBuilder sb = new StringBuilder();
		sb.append(event.title).append("\n\n");
		// One time is printed when start and end are equal; otherwise the text reads "start -
		// end", both in the resource date format.
		if (event.startDate.equals(event.endDate)) {
			sb.append(EVENT_DETAILS_TIME_FORMAT.format(event.startDate)).append("\n");
		} else {
			sb.append(EVENT_DETAILS_TIME_FORMAT.format(event.startDate) + " - " + EVENT_DETAILS_TIME_FORMAT.format(event.endDate)).append("\n");
		}
		// Each optional part is appended only when present, so a null location, description or URL
		// leaves no blank label behind.
		if (event.location != null) {
			sb.append(event.location).append("\n\n");
		}
		if (event.desc != null) {
			sb.append(event.desc);
		}
		if (event.url != null) {
			sb.append("\n\n" + event.url);
		}
		shareIntent.putExtra(Intent.EXTRA_TEXT, sb.toString());

		return shareIntent;
	}

    private void showEventDetails(Context context) {
		// The badge is hidden first, and at most one badge is then chosen: cancelled beats ended,
		// which beats updated.
		mUpdatedView.setVisibility(View.GONE);
		// Equality is tested on the ical4j constant's value, so a null status simply fails and
		// moves on to the ended check.
		if (Status.VEVENT_CANCELLED.getValue().equals(mDetails.status)) {
			mUpdatedView.setImageResource(R.drawable.ic_cancelled);
			mUpdatedView.setVisibility(View.VISIBLE);
			mUpdatedView.setContentDescription(getString(R.string.cancelled));
		} else if (mDetails.isEnded()) {
			Debug.log(EventDetailsFragment.TAG, "Event ended");

			mUpdatedView.setImageResource(R.drawable.ic_ended);
			mUpdatedView.setVisibility(View.VISIBLE);
			mUpdatedView.setContentDescription(getString(R.string.ended));
		} else {
			// The updated badge is offered only for events the user has favourited, matched by id.
			List<FavouriteEvent> favourites = AppDataManager.getFavourites();
			if(favourites != null) {
				for(FavouriteEvent favouriteEvent : favourites) {
					if (favouriteEvent.id == mDetails.id) {
						// After the badge is shown, the stored version is raised to the current
						// one and saved, so the same change is flagged once. The host is told so
						// lists can refresh.
						if(favouriteEvent.isUpdated(mDetails.version)) {
							mUpdatedView.setImageResource(R.drawable.ic_updated);
							mUpdatedView.setVisibility(View.VISIBLE);
							mUpdatedView.setContentDescription(getString(R.string.updated));

							// Update version number
							favouriteEvent.version = mDetails.version;
							AppDataManager.setFavourites(favourites);

							if(mOnEventStatusChangedListener != null) {
								mOnEventStatusChangedListener.onEventStatusChanged();
							}
						}
						// Ids are taken as unique in the list, so the search stops at the first
						// match.
						break;
					}
				}
			}
		}

        mTitleView.setText(mDetails.title);

		if(mDetails.url != null) {
			mShowWebsiteBtn.setVisibility(View.VISIBLE);
		} else {
			mShowWebsiteBtn.setVisibility(View.GONE);
		}

		// The D-pad entry view for page one is the website button when it is visible, else the
		// title, so focus never aims at a hidden view.
		mViewPagerAdapter = new EventDetailsPagerAdapter(context, mDetails, mMaxImgWidth, mMaxImgHeight,mDetails.url == null ? mTitleView : mShowWebsiteBtn);
		mViewPager.setAdapter(mViewPagerAdapter);
		// Matches the adapter's fixed page count of two.
		mPageIndicator.setCount(2);

        mDetailsTitleContainer.setVisibility(View.VISIBLE);
        mDetailsContentContainer.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.GONE);
		if (isResumed()) {
			setDetailsShown(true);
		} else {
			setDetailsShownNoAnimation(true);
		}
	}
    
    /**
     * Control whether the details are being displayed.  You can make them not
     * displayed if you are waiting for the initial data to show in them.  During
     * this time an indeterminant progress indicator will be shown instead.
     * 
     * @param shown If true, the details view is shown; if false, the progress
     * indicator.  The initial value is true.
     */
    private void setDetailsShown(boolean shown) {
        setDetailsShown(shown, true);
    }
    
    /** 
     * Like {@link #setDetailsShown(boolean)}, but no animation is used when
     * transitioning from the previous state.
     */
    private void setDetailsShownNoAnimation(boolean shown) {
        setDetailsShown(shown, false);
    }

	/** 
	 * Control whether the details view is being displayed.  You can make it
	 * not displayed if you are waiting for the initial data to show in it.  During
	 * this time an indeterminant progress indicator will be shown instead.
	 * 
	 * @param shown If true, the details view is shown; if false, the progress
	 * indicator.  The initial value is true.
	 * @param animate If true, an animation will be used to transition to the
	 * new state.
	 */
    private void setDetailsShown(boolean shown, boolean animate) {
		// Repeated calls with the same state do nothing, which keeps a running fade from
		// restarting.
		if(mDetailsShown == shown) {
			return;
		}

        mDetailsShown = shown;
        
        if (shown) {
            // Fades run only on the animated path; the other path clears any leftover animation
            // before visibility is set directly.
            if (animate) {
                mProgressContainer.startAnimation(AnimationUtils.loadAnimation(
                        getActivity(), android.R.anim.fade_out));
                mDetailsContainer.startAnimation(AnimationUtils.loadAnimation(
                        getActivity(), android.R.anim.fade_in));
            } else {
	            mProgressContainer.clearAnimation();
	            mDetailsContainer.clearAnimation();
            }
            mProgressContainer.setVisibility(View.GONE);
            mDetailsContainer.setVisibility(View.VISIBLE);
        } else {
            if (animate) {
                mProgressContainer.startAnimation(AnimationUtils.loadAnimation(
                        getActivity(), android.R.anim.fade_in));
                mDetailsContainer.startAnimation(AnimationUtils.loadAnimation(
                        getActivity(), android.R.anim.fade_out));
            } else {
	            mProgressContainer.clearAnimation();
	            mDetailsContainer.clearAnimation();
            }
            mProgressContainer.setVisibility(View.VISIBLE);
            mDetailsContainer.setVisibility(View.GONE);
        }
    }
    
    private boolean removeFromFavourites() {
		Debug.log(EventDetailsFragment.TAG, "removeFromFavourites");
		if(mDetails != null) {
			boolean removed = false;
			List<FavouriteEvent> favourites = AppDataManager.getFavourites();
			if(favourites != null) {
				// An Iterator is used so the matching entry can be removed during the walk without
				// a ConcurrentModificationException.
				for (Iterator<FavouriteEvent> iter = favourites.iterator(); iter.hasNext(); ) {
					FavouriteEvent favouriteEvent = iter.next();

					if(favouriteEvent.id == mDetails.id) {
						iter.remove();
						removed = true;
						break;
					}
				}
				// The list is written back and the host notified only when something was removed.
				if(removed) {
					AppDataManager.setFavourites(favourites);

					if(mOnEventStatusChangedListener != null) {
						mOnEventStatusChangedListener.onEventStatusChanged();
					}
				}

			}
			// False covers both a missing list and an event not found, and onOptionsItemSelected
			// reports either as a failure.
			return removed;
		}
		return false;
    }
    
    /**
     * Implemented by the host activity to hear that a favourite was added, removed or updated to a
     * new version.
     */
    public static interface OnEventStatusChangedListener {
		void onEventStatusChanged();
	}

	/**
	 * Holds the fragment weakly so the click handler does not keep it alive; a click after the
	 * fragment is gone, or before details load, does nothing.
	 */
	private static class MapOnClickListener implements View.OnClickListener {

		private WeakReference<EventDetailsFragment> mFragmentRef;
		public MapOnClickListener(EventDetailsFragment f) {
			mFragmentRef = new WeakReference<EventDetailsFragment>(f);
		}
		
		@Override
		public void onClick(View v) {
			EventDetailsFragment f = mFragmentRef.get();
			if (f != null && f.mDetails != null) {
				// The map dialog needs Google Play services. When they are missing or outdated,
				// the library's own error dialog is shown with request code 1.
				int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(f.getActivity());
				if (result != ConnectionResult.SUCCESS) {
					GooglePlayServicesUtil.getErrorDialog(result, f.getActivity(), 1).show();
				} else {
					Debug.log(EventDetailsFragment.TAG, "showMapBtn.onClick: google play service up-to-date");
					MapDialogFragment mapDialog = MapDialogFragment.newInstance(f.mDetails.location, f.mDetails.lat, f.mDetails.lng);
					f.showDialog(mapDialog, DIALOG_MAP);
				}
			}
		}
	}

	/**
	 * Opens the date-time picker first; the chosen value returns through onDateTimeSet, which
	 * calls addToCalendar.
	 */
	private static class AddCalendarOnClickListener implements View.OnClickListener {
		private WeakReference<EventDetailsFragment> mFragmentRef;
		public AddCalendarOnClickListener(EventDetailsFragment f) {
			mFragmentRef = new WeakReference<EventDetailsFragment>(f);
		}

		@Override
		public void onClick(View v) {
			EventDetailsFragment f = mFragmentRef.get();
			if(f == null) return;

			// Prompt the user to enter create date and time
			if (f.mDetails != null) {
				// Marks the pending action before the dialog opens, so the picker result is routed
				// to the calendar branch.
				f.mAction = EventDetailsFragment.FAV_ACT_ADDCAL;

				// The picker starts on the event start. If that is past, it starts on today's date
				// with the event's start time; a 19:30 start becomes today at 19:30.
				Date dateInit = f.mDetails.startDate;
				Date dateNow = new Date();
				if(dateInit.before(dateNow)) {
                    // start effective date must not be before now
					dateInit = combineDateTime(dateNow, dateInit);
				}

				// The event's start and end dates are also passed, as bounds for the choice.
				DateTimePickerDialogFragment dialog = DateTimePickerDialogFragment.newInstance(false, R.string.planned_attend, dateInit, f.mDetails.startDate, f.mDetails.endDate);
				f.showDialog(dialog, DIALOG_DATETIME);
			}
		}
	}

	@Override
	public void onDateTimeSet(Date dateTime) {
		Debug.log(EventDetailsFragment.TAG, "onDateTimeSet");
		// Only the add-to-calendar action is handled; -1 or any other value ignores the picked
		// time.
		switch(mAction) {
		case FAV_ACT_ADDCAL: {
			addToCalendar(dateTime);
			
			break;
		}
		}
	}

	@Override
	protected Boolean isDefaultRightPaneShown() {
		// We don't specify a default here
		return null;
	}
	
	private boolean addToFavourite() {
		Debug.log(EventDetailsFragment.TAG, "addToFavourite");
		if (mDetails != null) {

			// Adding an event that is already a favourite stores nothing new but still counts as
			// success, so the user gets the same confirmation.
			if(!AppDataManager.isFavourite(mDetails.id)) {
				List<FavouriteEvent> favourites = AppDataManager.getFavourites();
				if(favourites == null) {
					favourites = new ArrayList<FavouriteEvent>();
				}

				// A null stored list is replaced by a new one, so the first favourite can always
				// be saved.
				favourites.add(new FavouriteEvent(mDetails.id, mDetails.site, mDetails.version));
				AppDataManager.setFavourites(favourites);

				if(mOnEventStatusChangedListener != null) {
					mOnEventStatusChangedListener.onEventStatusChanged();
				}
			}

			return true;
		} else {
			return false;
		}
	}
	
    @SuppressLint("NewApi")
	private void addToCalendar(Date dateTime) {
    	Date startDate, endDate;
    	boolean isAllday;

		try {
			Event event = mDetails;
			// Date-only events become an all-day entry on the picked day. Timed events keep their
			// own start and end times, moved onto the picked day.
			if (event.startEndIsDateType) {
				isAllday = true;
				startDate = dateTime;
				endDate = dateTime;
			} else {
				isAllday = false;
				startDate = combineDateTime(dateTime, event.startDate);
				endDate = combineDateTime(dateTime, event.endDate);
			}
	
			// An ACTION_EDIT intent with the event MIME type lets a calendar app open a new-event
			// form pre-filled with these extras.
			Intent intent = new Intent(Intent.ACTION_EDIT);
			intent.setType("vnd.android.cursor.item/event");
			intent.putExtra(Events.TITLE, event.title);
			intent.putExtra(Events.EVENT_LOCATION, event.location);
			intent.putExtra(Events.DESCRIPTION, event.desc);
			intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME,
					startDate.getTime());
			intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME,
					endDate.getTime());
			intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, isAllday);
			startActivity(intent);
		} catch(Exception e) {
			ToastUtils.showToast(getActivity(), R.string.missing_required_app, Toast.LENGTH_SHORT);
		}
    }

    // Combine date from 'date' with time from 'time'
    private static Date combineDateTime(Date date, Date time) {
    	// Fetch start calendar
    	Calendar timeCalendar = Calendar.getInstance();
    	// Both calendars use Hong Kong time, so hour, minute and second are read and written as
    	// Hong Kong wall-clock values whatever the device zone.
    	timeCalendar.setTimeZone(Constants.TIMEZONE_HONGKONG);
    	timeCalendar.setTime(time);
    	
    	// Fetch date calendar
    	Calendar dateCalendar = Calendar.getInstance();
    	dateCalendar.setTimeZone(Constants.TIMEZONE_HONGKONG);
    	dateCalendar.setTime(date);
    	
    	// Combine
    	dateCalendar.set(Calendar.HOUR_OF_DAY, timeCalendar.get(Calendar.HOUR_OF_DAY));
    	dateCalendar.set(Calendar.MINUTE, timeCalendar.get(Calendar.MINUTE));
    	dateCalendar.set(Calendar.SECOND, timeCalendar.get(Calendar.SECOND));
    	
    	return dateCalendar.getTime();
    }

	/**
	 * Builds the two detail pages: page one holds time, location, price, posters and the calendar
	 * and map buttons, and page two holds the text sections and contact details.
	 */
	private class EventDetailsPagerAdapter extends PagerAdapter {

		private final Context mContext;
		private View mItemViews[];
		private Event mEvent;
		private int mMaxImgWidth, mMaxImgHeight;
		private View mEntryFocusView;
		private View mFirstPageLastView;

		public EventDetailsPagerAdapter(Context context, Event event, int maxImgWidth, int maxImgHeight, View entryFocusView) {
			mContext = context;
			// A fixed two-slot cache; its length is the page count, and a null slot means that
			// page must be built again.
			mItemViews = new View[2];
			mEvent = event;
			mMaxImgWidth = maxImgWidth;
			mMaxImgHeight = maxImgHeight;
			mEntryFocusView = entryFocusView;
		}

		@Override
		public int getCount() {
			return mItemViews.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are returned as their own views from instantiateItem, so an identity test is
			// enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			Debug.log(EventDetailsFragment.TAG, "EventDetailsPagerAdapter instantiateItem: " + position);

			// Both missing pages are built on any call, whatever the position, because page two's
			// focus chain starts from mFirstPageLastView, which exists only once page one is
			// built.
			if (mItemViews[0] == null) {
				View view = View.inflate(mContext, R.layout.event_details_1, null);

				View timeIcon = view.findViewById(R.id.event_details_time_icon);
				TextView timeText = (TextView)view.findViewById(R.id.event_details_time);

				View locationIcon = view.findViewById(R.id.event_details_location_icon);
				View locationContainer = view.findViewById(R.id.event_details_location_container);
				TextView locationText = (TextView)view.findViewById(R.id.event_details_location);

				View priceIcon = view.findViewById(R.id.event_details_price_icon);
				View priceContainer = view.findViewById(R.id.event_details_price_container);
				TextView priceText = (TextView)view.findViewById(R.id.event_details_price);

				ImageOnlyButton addCalendarButton = (ImageOnlyButton)view.findViewById(R.id.event_details_add_calendar);
				addCalendarButton.setOnPressedColorOnTop(true);
				addCalendarButton.setOnClickListener(new AddCalendarOnClickListener(EventDetailsFragment.this));

				ImageOnlyButton showMapButton = (ImageOnlyButton)view.findViewById(R.id.event_details_show_map);
				showMapButton.setOnPressedColorOnTop(true);
				showMapButton.setOnClickListener(new MapOnClickListener(EventDetailsFragment.this));

				// Links the entry view and the time icon both ways, so D-pad right or down from
				// the title area goes into the page and left or up comes back.
				timeIcon.setNextFocusLeftId(mEntryFocusView.getId());
				timeIcon.setNextFocusUpId(mEntryFocusView.getId());
				mEntryFocusView.setNextFocusRightId(timeIcon.getId());
				mEntryFocusView.setNextFocusDownId(timeIcon.getId());

				// lastFocusView is the tail of the focus chain; each visible section links from it
				// to its own first view and then becomes the new tail.
				View lastFocusView = addCalendarButton;
				if(mEvent.dtDesc != null) {
					timeText.setText(mEvent.dtDesc);
					timeText.setVisibility(View.VISIBLE);
				} else {
					timeText.setVisibility(View.GONE);
				}
				if(mEvent.location != null) {
					locationText.setText(mEvent.location);
					locationContainer.setVisibility(View.VISIBLE);

					lastFocusView.setNextFocusRightId(locationIcon.getId());
					lastFocusView.setNextFocusDownId(locationIcon.getId());
					locationIcon.setNextFocusLeftId(lastFocusView.getId());
					locationIcon.setNextFocusUpId(lastFocusView.getId());
					lastFocusView = locationText;

					// The map button needs coordinates as well as a location name, so a location
					// without lat or lng hides it.
					if (mEvent.lat != null && mEvent.lng != null) {
						showMapButton.setVisibility(View.VISIBLE);
					} else {
						showMapButton.setVisibility(View.GONE);
					}
				} else {
					locationContainer.setVisibility(View.GONE);
				}
				if(mEvent.price != null) {
					priceText.setText(mEvent.price);
					priceContainer.setVisibility(View.VISIBLE);

					lastFocusView.setNextFocusRightId(priceIcon.getId());
					lastFocusView.setNextFocusDownId(priceIcon.getId());
					priceIcon.setNextFocusLeftId(lastFocusView.getId());
					priceIcon.setNextFocusUpId(lastFocusView.getId());
					lastFocusView = priceText;
				} else {
					priceContainer.setVisibility(View.GONE);
				}

				// Slideshow of posters
				if(mEvent.imageUrls != null) {
					ImageHorizontalScrollView imageScrollView = (ImageHorizontalScrollView) view.findViewById(R.id.event_details_images_container);
					final View imageProgressView = view.findViewById(R.id.event_details_images_progress);
					// The progress view shows until the first poster arrives, and
					// EventImageLoaderListener hides it then. If every image fails, it stays
					// visible.
					imageProgressView.setVisibility(View.VISIBLE);

					int size = mEvent.imageUrls.size();
					for (int i = 0; i < size; i++) {
						final String imageUrl = mEvent.imageUrls.get(i);
						final int imagePosition = i;
						ImageOnlyButton button = new ImageOnlyButton(getActivity());
						button.setOnPressedColorOnTop(true);
						// Each poster button is tagged with its index, and its click opens the
						// gallery at that same index over the full URL list.
						button.setTag(Integer.valueOf(i));
						button.setFocusable(true);
						button.setContentDescription(getResources().getString(R.string.poster) + " " + (i + 1));
						button.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								EventDetailsFragment.this.startActivity(ImageGallaryActivity.getIntent(getActivity(), mEvent.imageUrls.toArray(new String[0]), imagePosition));
							}
						});
						button.setBackgroundResource(R.drawable.image_shadow);
						// Buttons start hidden and are shown only when their bitmap arrives, so a
						// failed image leaves no empty frame.
						button.setVisibility(View.GONE);

						// The width of the image wraps its content and the height is fixed to mMaxImgHeight;
						// the image is requested with the same maximum height.
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT, mMaxImgHeight);
						// Every poster but the first gets a 10dp left margin, spacing them in the
						// scroll row.
						layoutParams.setMargins(i > 0?AndroidUtils.getPixelsFromDp(10):0,0,0,0);
						((ViewGroup) imageScrollView.getChildAt(0)).addView(button, layoutParams);
						Log.d(TAG, "instantiateItem load image: " + imageUrl);
						// Width 0 and height mMaxImgHeight are passed to the loader, with the
						// fragment's hash code as the request tag.
						RequestManager.getImageLoader().get(imageUrl,
								new EventImageLoaderListener(button, imageScrollView, imageProgressView, imageUrl, mMaxImgWidth, mMaxImgHeight),
								0, mMaxImgHeight,
								Constants.BITMAP_CACHE_LIVE_MS, EventDetailsFragment.this.hashCode());
					}
				}

				// Stored so a page-two build, now or later, continues the chain from page one's
				// last focusable view.
				mFirstPageLastView = lastFocusView;

				mItemViews[0] = view;
			}

			if (mItemViews[1] == null) {
				View view = View.inflate(mContext, R.layout.event_details_2, null);

				View remarkHeader = view.findViewById(R.id.event_details_remark_header);
				TextView remarkText = (TextView)view.findViewById(R.id.event_details_remark_text);

				View organizerHeader = view.findViewById(R.id.event_details_organizer_header);
				TextView organizerText = (TextView)view.findViewById(R.id.event_details_organizer_text);

				View enrolmentHeader = view.findViewById(R.id.event_details_enrolment_header);
				TextView enrolmentText = (TextView)view.findViewById(R.id.event_details_enrolment_text);

				View detailsHeader = view.findViewById(R.id.event_details_details_header);
				TextView detailsText = (TextView)view.findViewById(R.id.event_details_details_text);

				View contactHeader = view.findViewById(R.id.event_details_contact_header);
				TextView telText = (TextView)view.findViewById(R.id.event_details_tel_text);

				View srcHeader = view.findViewById(R.id.event_details_src_header);
				ImageView srcLogo = (ImageView)view.findViewById(R.id.event_details_src_logo);
				TextView srcName = (TextView)view.findViewById(R.id.event_details_src_name);

				TextView faxText = (TextView)view.findViewById(R.id.event_details_fax_text);
				TextView emailText = (TextView)view.findViewById(R.id.event_details_email_text);

				// Page two starts its chain from page one's tail; the null checks cover the case
				// where no tail has been recorded.
				View lastFocusView = mFirstPageLastView;
				if(mEvent.org != null) {
					organizerText.setText(mEvent.org);
					organizerHeader.setVisibility(View.VISIBLE);
					organizerText.setVisibility(View.VISIBLE);

					if (lastFocusView != null) {
						lastFocusView.setNextFocusRightId(organizerHeader.getId());
						lastFocusView.setNextFocusDownId(organizerHeader.getId());
						organizerHeader.setNextFocusLeftId(lastFocusView.getId());
						organizerHeader.setNextFocusUpId(lastFocusView.getId());
					}
					lastFocusView = organizerText;
				} else {
					organizerHeader.setVisibility(View.GONE);
					organizerText.setVisibility(View.GONE);
				}
				// The range is shown only when both dates exist and start is strictly before end.
				// Equal dates, or an end before the start, fall to the next branch and show the
				// start alone.
				if(mEvent.enrolStartDate != null && mEvent.enrolEndDate != null && mEvent.enrolStartDate.compareTo(mEvent.enrolEndDate) < 0) {
					enrolmentText.setText(
							EVENT_DETAILS_TIME_FORMAT.format(mEvent.enrolStartDate) + " - "
									+ EVENT_DETAILS_TIME_FORMAT.format(mEvent.enrolEndDate));
					enrolmentHeader.setVisibility(View.VISIBLE);
					enrolmentText.setVisibility(View.VISIBLE);

					if (lastFocusView != null) {
						lastFocusView.setNextFocusRightId(enrolmentHeader.getId());
						lastFocusView.setNextFocusDownId(enrolmentHeader.getId());
						enrolmentHeader.setNextFocusLeftId(lastFocusView.getId());
						enrolmentHeader.setNextFocusUpId(lastFocusView.getId());
					}
					lastFocusView = enrolmentText;
				} else if(mEvent.enrolStartDate != null) {
					enrolmentText.setText(EVENT_DETAILS_TIME_FORMAT.format(mEvent.enrolStartDate));
					enrolmentHeader.setVisibility(View.VISIBLE);
					enrolmentText.setVisibility(View.VISIBLE);

					if (lastFocusView != null) {
						lastFocusView.setNextFocusRightId(enrolmentHeader.getId());
						lastFocusView.setNextFocusDownId(enrolmentHeader.getId());
						enrolmentHeader.setNextFocusLeftId(lastFocusView.getId());
						enrolmentHeader.setNextFocusUpId(lastFocusView.getId());
					}
					lastFocusView = enrolmentText;
				} else {
					enrolmentHeader.setVisibility(View.GONE);
					enrolmentText.setVisibility(View.GONE);
				}
				if(mEvent.desc != null) {
					detailsText.setText(mEvent.desc);
					detailsHeader.setVisibility(View.VISIBLE);
					detailsText.setVisibility(View.VISIBLE);

					if (lastFocusView != null) {
						lastFocusView.setNextFocusRightId(detailsHeader.getId());
						lastFocusView.setNextFocusDownId(detailsHeader.getId());
						detailsHeader.setNextFocusLeftId(lastFocusView.getId());
						detailsHeader.setNextFocusUpId(lastFocusView.getId());
					}
					lastFocusView = detailsText;
				} else {
					detailsHeader.setVisibility(View.GONE);
					detailsText.setVisibility(View.GONE);
				}
				if(mEvent.remark != null) {
					remarkText.setText(mEvent.remark);
					remarkHeader.setVisibility(View.VISIBLE);
					remarkText.setVisibility(View.VISIBLE);

					if (lastFocusView != null) {
						lastFocusView.setNextFocusRightId(remarkHeader.getId());
						lastFocusView.setNextFocusDownId(remarkHeader.getId());
						remarkHeader.setNextFocusLeftId(lastFocusView.getId());
						remarkHeader.setNextFocusUpId(lastFocusView.getId());
					}
					lastFocusView = remarkText;
				} else {
					remarkHeader.setVisibility(View.GONE);
					remarkText.setVisibility(View.GONE);
				}

				// Contact header, shown when any contact detail is available
				if((mEvent.contactEmail != null && !"".equals(mEvent.contactEmail))
						|| (mEvent.contactFax != null && !"".equals(mEvent.contactFax))
						|| (mEvent.contactTel != null && !"".equals(mEvent.contactTel))
						) {
					// The header appears when at least one contact field is non-empty. Each row
					// below is tested separately, only for null.
					contactHeader.setVisibility(View.VISIBLE);

					if (lastFocusView != null) {
						lastFocusView.setNextFocusRightId(contactHeader.getId());
						lastFocusView.setNextFocusDownId(contactHeader.getId());
						contactHeader.setNextFocusLeftId(lastFocusView.getId());
						contactHeader.setNextFocusUpId(lastFocusView.getId());
					}
					lastFocusView = contactHeader;
				} else {
					contactHeader.setVisibility(View.GONE);
				}

				if(mEvent.contactEmail != null) {
					// The pattern matches lowercase addresses with a 2 to 4 letter final label, so
					// only such text becomes a link; the rest is shown as is.
					Pattern p = Pattern.compile("\\b([_a-z0-9-]+)(\\.[_a-z0-9-]+)*@([a-z0-9-]+)(\\.[a-z0-9-]+)*(\\.[a-z]{2,4})\\b");
					Matcher m = p.matcher(mEvent.contactEmail);
					// Every match is wrapped in a mailto anchor, and Html.fromHtml plus
					// LinkMovementMethod make it tappable.
					emailText.setText(Html.fromHtml(getResources().getText(R.string.email) + ": " + m.replaceAll("<a href=\"mailto:$0\">$0</a>")));
					emailText.setMovementMethod(LinkMovementMethod.getInstance());
					emailText.setVisibility(View.VISIBLE);

					if (lastFocusView != null) {
						lastFocusView.setNextFocusRightId(emailText.getId());
						lastFocusView.setNextFocusDownId(emailText.getId());
						emailText.setNextFocusLeftId(lastFocusView.getId());
						emailText.setNextFocusUpId(lastFocusView.getId());
					}
					lastFocusView = emailText;
				} else {
					emailText.setVisibility(View.GONE);
				}

				if(mEvent.contactTel != null) {
					// Eight digits, with an optional single whitespace after the fourth, are
					// turned into a tel link; other formats stay plain text.
					Pattern p = Pattern.compile("([0-9]{4}[\\s]{0,1}[0-9]{4})");
					Matcher m = p.matcher(mEvent.contactTel);
					telText.setText(Html.fromHtml(getResources().getText(R.string.tel) + ": " + m.replaceAll("<a href=\"tel:$0\">$0</a>")));
					telText.setMovementMethod(LinkMovementMethod.getInstance());
					telText.setVisibility(View.VISIBLE);

					if (lastFocusView != null) {
						lastFocusView.setNextFocusRightId(telText.getId());
						lastFocusView.setNextFocusDownId(telText.getId());
						telText.setNextFocusLeftId(lastFocusView.getId());
						telText.setNextFocusUpId(lastFocusView.getId());
					}
					lastFocusView = telText;
				} else {
					telText.setVisibility(View.GONE);
				}

				if(mEvent.contactFax != null) {
					// The fax number is plain text with no link.
					faxText.setText(getResources().getText(R.string.fax) + ": " + mEvent.contactFax);
					faxText.setVisibility(View.VISIBLE);

					if (lastFocusView != null) {
						lastFocusView.setNextFocusRightId(faxText.getId());
						lastFocusView.setNextFocusDownId(faxText.getId());
						faxText.setNextFocusLeftId(lastFocusView.getId());
						faxText.setNextFocusUpId(lastFocusView.getId());
					}
					lastFocusView = faxText;
				} else {
					faxText.setVisibility(View.GONE);
				}

				// The source block is filled only when a source id exists. The logo URL is built
				// by putting the id into the template, and the logo is requested 30dp high.
				if(mEvent.sourceId != null) {
					srcName.setText(mEvent.sourceName);
					srcLogo.setContentDescription(mEvent.sourceName);

					String url = Constants.EVENT_SOURCE_IMAGE_URL.replace("[ID]", mEvent.sourceId);
					int srcLogoHeight = AndroidUtils.getPixelsFromDp(30);
					RequestManager.getImageLoader().get(url, new SourceImageLoaderListener(srcLogo), 0, srcLogoHeight,
							Constants.BITMAP_CACHE_LIVE_MS, EventDetailsFragment.this.hashCode());

					// The source header is the last link in the chain, so lastFocusView is not
					// moved past it.
					if (lastFocusView != null) {
						lastFocusView.setNextFocusRightId(srcHeader.getId());
						lastFocusView.setNextFocusDownId(srcHeader.getId());
						srcHeader.setNextFocusLeftId(lastFocusView.getId());
						srcHeader.setNextFocusUpId(lastFocusView.getId());
					}
				}

				mItemViews[1] = view;
			}

			((ViewPager) container).addView(mItemViews[position], 0);

			// The returned object is the view itself, as isViewFromObject expects.
			return mItemViews[position];
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			Debug.log(EventDetailsFragment.TAG, "destroyItem: " + position);
			((ViewPager) container).removeView((View) object);
			// Clearing the slot makes the next instantiateItem for this position build a fresh
			// view.
			mItemViews[position] = null;
		}
	}

	/**
	 * Sets the source logo once its bitmap arrives, held weakly so a pending load does not keep a
	 * gone view alive.
	 */
	private static class SourceImageLoaderListener implements MyImageLoader.ImageListener {

		private WeakReference<ImageView> mImageViewRef;

		public SourceImageLoaderListener(ImageView imageView) {
			mImageViewRef = new WeakReference<ImageView>(imageView);
		}

		/**
		 * A failed logo load is ignored, and the logo view keeps whatever state the layout gave
		 * it.
		 */
		@Override
		public void onErrorResponse(VolleyError error) {

		}

		@Override
		public void onResponse(MyImageLoader.ImageContainer response, boolean isImmediate) {
			Debug.log(EventDetailsFragment.TAG, "onResponse: " + response.getBitmap());
			ImageView imageView = mImageViewRef.get();
			// Responses without a bitmap are skipped; such a response may be the immediate
			// callback before the image is loaded.
			if (imageView != null && response.getBitmap() != null) {
				imageView.setImageBitmap(response.getBitmap());
				imageView.setVisibility(View.VISIBLE);
				imageView.startAnimation(AnimationUtils.loadAnimation(App.getAppContext(),
						R.anim.fade_in));
			}
		}
	}

	/**
	 * Fits one poster button to its bitmap and reveals the poster row on the first successful
	 * load.
	 */
	private static class EventImageLoaderListener implements MyImageLoader.ImageListener {

		private WeakReference<ImageView> mImageViewRef;
		private WeakReference<View> mContainerViewRef;
		private WeakReference<View> mProgressViewRef;
		private String mUrl;
		private int mMaxImgWidth, mMaxImgHeight;

		public EventImageLoaderListener(ImageView imageView, View containerView, View progressView, String url, int maxImgWidth, int maxImgHeight) {
			mImageViewRef = new WeakReference<ImageView>(imageView);
			mContainerViewRef = new WeakReference<View>(containerView);
			mProgressViewRef = new WeakReference<View>(progressView);
			mUrl = url;
			mMaxImgWidth = maxImgWidth;
			mMaxImgHeight = maxImgHeight;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			Log.e(EventDetailsFragment.TAG, "Failed to load image", error);
		}

		@Override
		public void onResponse(MyImageLoader.ImageContainer response, boolean isImmediate) {
			Debug.log(EventDetailsFragment.TAG, "onResponse: " + this.mUrl + ", " + response.getBitmap());

			ImageView imageView = mImageViewRef.get();
			View containerView = mContainerViewRef.get();
			View progressView = mProgressViewRef.get();

			// All three views must still exist and the bitmap must be present; otherwise the
			// response changes nothing.
			if (imageView != null && containerView != null && progressView != null && response.getBitmap() != null) {

				progressView.setVisibility(View.GONE);
				containerView.setVisibility(View.VISIBLE);
				// Set image
				imageView.setImageBitmap(response.getBitmap());

				// The width follows the bitmap's aspect ratio at the fixed height, using float
				// division. With height 450, an 800x600 bitmap gives 600, and a 2000x500 bitmap
				// gives 1800.
				int width = (int)((float)mMaxImgHeight / response.getBitmap().getHeight() * response.getBitmap().getWidth());
				// An image wider than the limit is clamped to mMaxImgWidth and letterboxed by
				// FIT_CENTER. Narrower ones use FIT_XY, whose box already has the bitmap's ratio.
				if(width > mMaxImgWidth) {
					imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
					width = mMaxImgWidth;
				} else {
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				}

				// The parameters set in instantiateItem are LinearLayout ones, so this cast holds
				// for the poster buttons.
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)imageView.getLayoutParams();
				layoutParams.width = width;
				imageView.setLayoutParams(layoutParams);

				imageView.setVisibility(View.VISIBLE);
                imageView.startAnimation(
                        AnimationUtils.loadAnimation(App.getAppContext(), R.anim.fade_in));
			}
		}
	}

	/**
	 * Forwards a successful fetch to the fragment only while it is still reachable; the request
	 * queue holds this listener, not the fragment.
	 */
	private static class EventResponseListener implements Response.Listener<Event> {
		private WeakReference<EventDetailsFragment> mFragmentRef;

		public EventResponseListener(EventDetailsFragment f) {
			mFragmentRef = new WeakReference<EventDetailsFragment>(f);
		}

		@Override
		public void onResponse(Event response) {
			EventDetailsFragment f = mFragmentRef.get();
			if (f != null) {
				f.onGetEventSuccess(response);
			}
		}
	}

	/**
	 * Forwards any fetch error to onGetEventFailed, through the same weak reference.
	 */
	private static class EventErrorListener implements Response.ErrorListener {
		private WeakReference<EventDetailsFragment> mFragmentRef;

		public EventErrorListener(EventDetailsFragment f) {
			mFragmentRef = new WeakReference<EventDetailsFragment>(f);
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			EventDetailsFragment f = mFragmentRef.get();
			if (f != null) {
				f.onGetEventFailed();
			}
		}
	}

	/**
	 * The fragment reference is kept but not read here.
	 */
	private static class OnEventShareTargetSelectedListener implements ShareActionProvider.OnShareTargetSelectedListener {
		private WeakReference<EventDetailsFragment> mFragmentRef;

		public OnEventShareTargetSelectedListener(EventDetailsFragment f) {
			mFragmentRef = new WeakReference<EventDetailsFragment>(f);
		}

		@Override
		public boolean onShareTargetSelected(ShareActionProvider source,
				Intent intent) {
			// The provider starts the chosen share target itself and ignores the value returned,
			// so starting it here too would open the target twice.
			return true;
		}
	}
}
