/*
 * Shows a month calendar with public holidays marked and, below it, a list of events for the
 * selected day that can be resized or hidden. It also drives importing holidays into, and deleting
 * them from, the user's device calendar. onCreateView builds the views, sends a Volley request for
 * the holiday list, and loads the static event list for mDate; if that list is empty, the static
 * listener retries the same date against the API URL. Selecting a day updates mDate, the date
 * header and the list, and slides the list up. The dialog answers in onClick and
 * onCalendarSelected chain AsyncTasks that list calendars, insert holidays or delete them. The
 * shared state is mDate, mHolidayNames and mEventsHeight, which stores the list height as a
 * fraction of the screen height.
 */
package hk.gov.solvalia.eventhk.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import hk.gov.solvalia.eventhk.R;
import hk.gov.solvalia.eventhk.activity.MainActivity;
import hk.gov.solvalia.eventhk.activity.OnActionBarTitleChangeListener;
import hk.gov.solvalia.eventhk.animation.DropDownAnimation;
import hk.gov.solvalia.eventhk.constants.Constants;
import hk.gov.solvalia.eventhk.dialog.HoloAlertDialogFragment;
import hk.gov.solvalia.eventhk.dialog.ImportHolidaysDialogFragment;
import hk.gov.solvalia.eventhk.model.DisplayEvent;
import hk.gov.solvalia.eventhk.model.Event;
import hk.gov.solvalia.eventhk.model.Holiday;
import hk.gov.solvalia.eventhk.syncadapter.PublicHolidaysController;
import hk.gov.solvalia.eventhk.util.AndroidUtils;
import hk.gov.solvalia.eventhk.util.AppDataManager;
import hk.gov.solvalia.eventhk.util.Debug;
import hk.gov.solvalia.eventhk.util.ToastUtils;
import hk.gov.solvalia.eventhk.util.UserSettingsManager;
import hk.gov.solvalia.eventhk.view.EventListView;
import hk.gov.solvalia.eventhk.volley.HolidayListRequest;
import hk.gov.solvalia.eventhk.volley.RequestManager;
import hk.gov.solvalia.view.calview.CalendarView;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * setRetainInstance(true) in onCreate keeps this object across configuration changes. Fields such
 * as mDate, mHolidayNames and mEventListData therefore survive while onCreateView rebuilds every
 * view.
 */
public class CalendarFragment extends EventListFragment 
    implements OverlayFragment, ImportHolidaysDialogFragment.OnCalendarSelectedListener, HoloAlertDialogFragment.OnClickListener {
    
    /**
     * The listener is static and holds the fragment only through a WeakReference, so a pending
     * Volley request does not keep the fragment reachable. If the fragment has been collected, the
     * response is dropped.
     */
    private static class HolidayListResponseListener implements Response.Listener<List<Holiday>> {

        private WeakReference<CalendarFragment> mFragmentRef;

        public HolidayListResponseListener(CalendarFragment calendarFragment) {
            mFragmentRef = new WeakReference<CalendarFragment>(calendarFragment);
        }

        @Override
        public void onResponse(List<Holiday> response) {
            CalendarFragment fragment = mFragmentRef.get();
            if (fragment != null) {
                fragment.onGetHolidayListSuccess(response);
            }
        }
    }
    
    /**
     * Mirrors HolidayListResponseListener for failures and forwards to onGetHolidayListFailed only
     * while the fragment is still reachable.
     */
    private static class HolidayListErrorListener implements Response.ErrorListener {
        
        private WeakReference<CalendarFragment> mFragmentRef;

        public HolidayListErrorListener(CalendarFragment calendarFragment) {
            mFragmentRef = new WeakReference<CalendarFragment>(calendarFragment);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            CalendarFragment fragment = mFragmentRef.get();
            if (fragment != null) {
                fragment.onGetHolidayListFailed();
            }
        }
    }
    
    private static final String TAG = "CalendarFragment";
    
    /**
     * Static, so it is shared by all instances and rebuilt on each onCreate. It formats the
     * holiday import range in GMT for the import dialog message.
     */
    private static SimpleDateFormat mGMTDateDisplayFormat;
    /**
     * Built in onCreateView with the default time zone. It formats mDate for the date header.
     */
    private SimpleDateFormat EVENT_DETAILS_TIME_FORMAT;
    
    /**
     * Request codes given to HoloAlertDialogFragment and passed back to onClick to tell which
     * dialog was answered.
     */
    private static final int ACT_DELETE_OR_IMPORT_HOLIDAYS = 2;
    private static final int ACT_CONFIRM_DELETE_HOLIDAYS = 3;
    
    /**
     * Fragment tags used with showDialog for each kind of dialog.
     */
    private static final String DIALOG_DELETE_OR_IMPORT_HOLIDAYS = "deleteOrImportHolidays";
    private static final String DIALOG_CONFIRM_DELETE_HOLIDAYS = "confirmDeleteHolidays";
    private static final String DIALOG_IMPORT_HOLIDAYS = "importHolidaysDialog";
    private static final String DIALOG_ALERT = "alertDialog";
    
    /**
     * Bundle keys used by onSaveInstanceState and read back in onCreate.
     */
    private static final String STATE_DATE = "date";
    private static final String STATE_EVENTS_HEIGHT = "eventsHeight";
    
    private OnActionBarTitleChangeListener mTitleChangeListener;
    private BaseFragment.OnNavMenuChangeListener mOnNavMenuChangeListener;
    private CalendarView mCalendar;
    /**
     * The selected day. It is set to the current time on first creation, replaced on each day
     * selection, and read by both URL builders and updateDateText.
     */
    private Date mDate;
    private View mDateTextContainer;
    private TextView mDateText;
    private TextView mHolidayText;
    private View mEventListContainer;
    private EventListView mEventList;
    /**
     * Holiday names keyed by the integer value of CalendarView.DATE_KEY_FORMAT applied to the
     * date. It is null until the first successful response, and refresh resets it to null.
     */
    private SparseArray<String> mHolidayNames;
    
    // tmp var
    private Calendar mTmpCalendar = Calendar.getInstance(Constants.TIMEZONE_HONGKONG);
    
    /**
     * Model passed to EventListView.loadData. It is reused between loads of the same date and
     * dropped when a load is made with clearCache set.
     */
    private EventListView.EventListViewModel mEventListData;
    
    /**
     * Screen height in pixels. Saved list heights are stored as fractions of it, so they scale
     * when the screen size changes.
     */
    private int mScreenHeight;
    
    /**
     * Becomes false only on non-phone screens that show more than seven weeks. In that case the
     * close button is hidden and the back key no longer collapses the list.
     */
    private boolean mEventListClosable = true;
    
    private DropDownAnimation mDownAnimation;
    /**
     * The latest import task, kept so onDestroyView can dismiss its progress dialog.
     */
    private InsertHolidaysToUserCalendarsTask mImportTask;
    private DropDownAnimation mUpAnimation;
    private View mProgress;
    
    private View mCalendarContainer;
    /**
     * List height as a string fraction of mScreenHeight, or null when the list is hidden. For
     * example, "0.4" on a 1920 px screen gives 768 px in onCreateView.
     */
    private String mEventsHeight;
    private String mLang;
    private TextView mTopPaddingView;
    /**
     * Image sizes passed to the event list: the full screen width, and 150 dp scaled by the font
     * scale.
     */
    private int mImageWidth;
    private int mImageHeight;

    /**
     * First listener for a date's events. It reads the static URL and hands over to
     * mApiCalendarEventListViewListener when that list is empty.
     */
    private EventListView.EventListViewListener mStaticCalendarEventListViewListener = new EventListView.EventListViewListener() {

        @Override
        public void OnEventsLoaded(boolean fromCache, final Long[] zeroByteEventIds) {
            // Refresh is enabled only when the data came from cache. Invalidating the options menu
            // makes the activity call onPrepareOptionsMenu again.
            if (fromCache) {
                enableRefresh();
            }
            if (getActivity() != null) {
                getActivity().supportInvalidateOptionsMenu();
            }
        }

        @Override
        public void OnNoEventsLoaded() {
            // Try API list calendar selected date
            Debug.log(TAG, "OnNoEventsLoaded try api");
            // The fallback clears the list view, makes sure a model exists, and loads the API URL
            // with the API listener. That listener does not fall back again, so there is at most
            // one retry per load.
            if (mDate != null) {
                String url = getApiDateEventsUrl(mDate);
                if (url != null) {
                    mEventList.destroy();
                    if (mEventListData == null) {
                        mEventListData = new EventListView.EventListViewModel();
                    }
                    mEventList.loadData(url, mEventListData, mApiCalendarEventListViewListener);
                }
            }
        }

        @Override
        public void onPreDisplayEvents(List<DisplayEvent> displayEvents) {
        }

        @Override
        public void onFirstPageLoaded(List<String[]> eventIdList) {
            
        }
    };
    
    /**
     * Last listener for a date's events. When the API also returns nothing, it enables refresh so
     * the user can retry.
     */
    private EventListView.EventListViewListener mApiCalendarEventListViewListener = new EventListView.EventListViewListener() {

        @Override
        public void OnEventsLoaded(boolean fromCache, final Long[] zeroByteEventIds) {
            Debug.log(TAG, "mApiCalendarEventListViewListener.OnEventsLoaded");
            if (fromCache) {
                enableRefresh();
            }
            if (getActivity() != null) {
                getActivity().supportInvalidateOptionsMenu();
            }
        }
        
        @Override
        public void OnNoEventsLoaded() {
            Debug.log(TAG, "mApiCalendarEventListViewListener.OnNoEventsLoaded");
            enableRefresh();
            if (getActivity() != null) {
                getActivity().supportInvalidateOptionsMenu();
            }
        }

        @Override
        public void onPreDisplayEvents(List<DisplayEvent> displayEvents) {
        }

        @Override
        public void onFirstPageLoaded(List<String[]> eventIdList) {
            
        }
    };

    /**
     * The action bar height is stored in the arguments. onActivityCreated reads it back and
     * applies it as the top padding when it is nonzero.
     */
    public static CalendarFragment newInstance(int actionBarSize) {
        CalendarFragment result = new CalendarFragment();
        Bundle b = new Bundle();
        b.putInt("actionBarHeight", actionBarSize);
        result.setArguments(b); 
        return result;
    }
    
    /**
     * Each listener is kept only if the activity implements its interface. Otherwise the field
     * stays null and onResume skips that call.
     */
    public void onAttach(Activity activity) {
        Debug.log(TAG, "onAttach");
        super.onAttach(activity);
        if (activity instanceof OnActionBarTitleChangeListener) {
            mTitleChangeListener = (OnActionBarTitleChangeListener) activity;
        }
        if (activity instanceof BaseFragment.OnNavMenuChangeListener) {
            mOnNavMenuChangeListener = (BaseFragment.OnNavMenuChangeListener) activity;
        }
    }
    
    /**
     * The listeners are cleared so a detached fragment never calls into the old activity.
     */
    public void onDetach() {
        Debug.log(TAG, "onDetach");
        super.onDetach();
        mTitleChangeListener = null;
        mOnNavMenuChangeListener = null;
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both flags are set before super.onCreate. Retaining the instance is what lets the cached
        // holidays and event model survive rotation.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        Debug.log(TAG, "onCreate");
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        mImageWidth = dm.widthPixels;
        // Example: with a font scale of 1.15, 150 * 1.15 = 172.5 is truncated to 172 dp and then
        // converted to pixels.
        mImageHeight = AndroidUtils.getPixelsFromDp((int)(150 * getActivity().getResources().getConfiguration().fontScale));
        mGMTDateDisplayFormat = new SimpleDateFormat(getString(R.string.event_list_full_date));
        mGMTDateDisplayFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        // After a restore, mEventsHeight decides whether the list starts visible. On first
        // creation the list starts hidden.
        if (savedInstanceState != null) {
            mDate = (Date)savedInstanceState.getSerializable(STATE_DATE);
            mEventsHeight = savedInstanceState.getString(STATE_EVENTS_HEIGHT);
        } else {
            mDate = new Date();
            mEventsHeight = null;
        }
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	Debug.log(TAG, "onCreateView");
    	super.onCreateView(inflater, container, savedInstanceState);
    	
        mLang = UserSettingsManager.getLocaleString();
        
        // Recreated on each view creation, so the pattern is read from the current string
        // resources.
        EVENT_DETAILS_TIME_FORMAT = new SimpleDateFormat(getString(R.string.event_details_date));
        
        View root = inflater.inflate(R.layout.calendar_events, container, false);
        
        mTopPaddingView = (TextView)root.findViewById(R.id.calendar_events_top_padding);
        mProgress = root.findViewById(R.id.calendar_progress);
        mCalendarContainer = root.findViewById(R.id.calendar_container);
        
        // By default the list's minimum height is one third of the screen: 640 px on a 1920 px
        // screen.
        Point size = AndroidUtils.getScreenDimension(getActivity());
        mScreenHeight = size.y;

        int containerHeight = mScreenHeight/3;
        mEventListClosable = true;
        
        mCalendar = (CalendarView)root.findViewById(R.id.calendar_events_calendar);
        mCalendar.setFirstDayOfWeek(Calendar.SUNDAY);
        // On non-phone screens the number of shown weeks follows the aspect ratio: height * 21 *
        // 0.5 / width. Portrait 1200x1920 gives 16.8, so 16 weeks; landscape 1920x1200 gives 6.56,
        // so 6 weeks.
        if (!AndroidUtils.isPhoneSize(getActivity())) {
            int screenWidth = size.x;
            float mult = 21;
            float weekHeightRatio = (float)1/(float)2;
            int weeks = (int)(mScreenHeight * mult * weekHeightRatio / screenWidth);
            mCalendar.setShownWeekCount(weeks);
            // With more than seven weeks, the list height ratio is (weeks - 6) / (weeks + 2). For
            // 16 weeks that is 10 / 18 = 0.556, or about 1066 px on a 1920 px screen. The list
            // then stays visible and cannot be closed.
            if (weeks > 7) {
                float ratio = (float)(weeks-6)/(float)(weeks+2);
                // A saved height is kept only if it is not smaller than the ratio. This also makes
                // mEventsHeight non-null here, so the list is shown from the start.
                if (mEventsHeight == null || Float.valueOf(mEventsHeight) < ratio) {
                    mEventsHeight = String.valueOf(ratio);
                }
                containerHeight = (int)(mScreenHeight * ratio);
                mEventListClosable = false;
            }
        }
        mCalendar.setScrollToTopOnDaySelected(mEventListClosable);
        
        // A final copy for the touch listener: the lowest height a drag may shrink the list to.
        final int minListHeight = containerHeight;
        
        mDateTextContainer = root.findViewById(R.id.calendar_events_date_container);
        // The date header works as a drag handle for resizing the list. Returning true consumes
        // every event, so the header keeps receiving the move events.
        mDateTextContainer.setOnTouchListener(new View.OnTouchListener() {

            // Per-gesture start values, captured on ACTION_DOWN and read on each ACTION_MOVE.
            private int mStartHeight;
            private int mStartY;
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int y = (int) event.getRawY();
                final int action = event.getAction();
                // Masking drops the pointer index bits, so multi-touch actions still match the
                // plain cases.
                switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    mStartY = y;
                    mStartHeight = mEventListContainer.getHeight();
                    v.setPressed(true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)mEventListContainer.getLayoutParams();
                    // Dragging up grows the list: start 400px, finger up 100px, gives 500px. The
                    // result is clamped to the calendar container's height and to minListHeight as the
                    // minimum.
                    int newH = mStartHeight - (y - mStartY);
                    if (newH > mCalendarContainer.getHeight()) {
                        newH = mCalendarContainer.getHeight();
                    } else if (newH < minListHeight) {
                        newH = minListHeight;
                    }
                    // Changing the layout params alone does not resize the view; requestLayout
                    // applies the new height.
                    lp.height = newH;
                    mEventListContainer.requestLayout();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    v.setPressed(false);
                    break;
                }
                return true;
            }
        });
        
        mDateText = (TextView)root.findViewById(R.id.calendar_events_date);
        mHolidayText = (TextView)root.findViewById(R.id.calendar_events_holiday);
        mEventListContainer = root.findViewById(R.id.calendar_events_events_container);
        
        // A null height keeps the list hidden until a day is selected. Otherwise the saved
        // fraction is turned back into pixels.
        if (mEventsHeight == null) {
            mEventListContainer.setVisibility(View.GONE);
        } else {
            int eH = (int) (mScreenHeight * Float.parseFloat(mEventsHeight));
            Debug.log(TAG, "onCreateView events height: " + mEventsHeight);
            mEventListContainer.setVisibility(View.VISIBLE);
            mEventListContainer.getLayoutParams().height = eH;
        }

        // The open animation is built with half the screen plus 5 dp, and its end handler fixes
        // the height at half the screen. So the list always opens at, for example, 960 px on a
        // 1920 px screen, whatever its earlier size.
        final int defaultHeight = mScreenHeight/2;
        int offset = AndroidUtils.getPixelsFromDp(5);
        mUpAnimation = new DropDownAnimation(mEventListContainer, defaultHeight + offset, true);
        mUpAnimation.setDuration(400);
        mUpAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
                // The container is made visible at the start so the opening animation can be seen.
                mEventListContainer.setVisibility(View.VISIBLE);
            }
            public void onAnimationRepeat(Animation animation) {
            }
            public void onAnimationEnd(Animation animation) {
                mEventListContainer.getLayoutParams().height = defaultHeight;
            }
        });
        
        mCalendar.setDate(mDate.getTime());
        mCalendar.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            public void onDaySelected(Calendar calendar, boolean editMode) {
                Debug.log(TAG, "onDaySelected: " + calendar + "," + editMode + ","  + mEventListContainer.getVisibility());
                // In edit mode mDate is set first, because updateDateText and
                // loadStaticEventsOnDate both read it. clearCache drops the previous day's model.
                if (editMode) {
                    mDate = calendar.getTime();
                    updateDateText();
                    loadStaticEventsOnDate(true);
                }
                // The list slides up whenever it is hidden, in edit mode or not. reset lets the
                // reused animation run again from its start.
                if (mEventListContainer.getVisibility() == View.GONE) {
                    Debug.log(TAG, "onDaySelected visible");
                    mUpAnimation.reset();
                    mEventListContainer.startAnimation(mUpAnimation);
                }
            }
        });
        mEventList = (EventListView)root.findViewById(R.id.calendar_events_events);
        // hashCode is passed as an identifier. The same value tags the holiday request in
        // loadPublicHolidays.
        mEventList.setup(getActivity(), hashCode(), mImageWidth, mImageHeight, -1, mLang, getShowingEventId());
        if (isDualPane()) {
            mEventList.setChoiceModeSingle();
        }
        
        mEventList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                // Adapter items are cast to DisplayEvent, and their event's id and site are passed
                // to showEventDetails.
                Object selected = adapter.getAdapter().getItem(position);
                Event clickedEvent = ((DisplayEvent)selected).event;
                showEventDetails(clickedEvent.id, clickedEvent.site);
            }
        });
        View closeEventList = root.findViewById(R.id.btn_hide_list);
        // The close button appears only when the list may be hidden; otherwise it is removed from
        // the layout.
        if (mEventListClosable) {
            closeEventList.setVisibility(View.VISIBLE);
            closeEventList.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    hideEventList();
                }
            });
        } else {
            closeEventList.setVisibility(View.GONE);
        }
        
        // The calendar container is made visible and faded in only when the holiday request
        // succeeds or fails, or at once if the holidays are already cached.
        loadPublicHolidays(false);
        
        loadStaticEventsOnDate(false);
        
        // Restores a scroll position kept by the base class, for example after the view is
        // rebuilt.
        if (getEventListScrollPos() != null) {
            mEventList.setScrollPosition(getEventListScrollPos());
        }
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	Debug.log(TAG, "onViewCreated");
    	super.onViewCreated(view, savedInstanceState);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        Debug.log(TAG, "onResume");
        // Sets the title and navigation item each time the fragment resumes, since another screen
        // may have changed them.
        if (mTitleChangeListener != null) {
            mTitleChangeListener.onTitleChange(R.string.calendar);
        }
        if (mOnNavMenuChangeListener != null) {
            mOnNavMenuChangeListener.onCurrentNavItemChanged(MainActivity.NAV_CALENDAR);
        }
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Debug.log(TAG, "onActivityCreated");
        if (getArguments() != null && getArguments().getInt("actionBarHeight") != 0) {
            setTopMargin(getArguments().getInt("actionBarHeight"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(STATE_DATE, mDate);
        // The height is saved only while the list is shown. A null value restores it hidden.
        if (mEventListContainer == null || mEventListContainer.getVisibility() == View.GONE) {
            outState.putString(STATE_EVENTS_HEIGHT, null);
        } else {
            outState.putString(STATE_EVENTS_HEIGHT, mEventsHeight);
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        Debug.log(TAG, "onPause: " + mEventListContainer.getHeight()+","+mScreenHeight);
        // Converts the current pixel height to a fraction. For example, 768 / 1920 gives "0.4". A
        // height of 0, meaning the list was not laid out, counts as hidden.
        if (mEventListContainer == null || mEventListContainer.getVisibility() == View.GONE || mEventListContainer.getHeight() == 0) {
            mEventsHeight = null;
        } else {
            mEventsHeight = String.valueOf((float)mEventListContainer.getHeight()/(float)mScreenHeight);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Debug.log(TAG, "onDestroy");
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The collapse animation drives this view's list, and a running import's progress dialog
        // belongs to this view's activity, so both go with the view.
        mDownAnimation = null;
        if (mImportTask != null && mImportTask.mProgressDialog != null) {
            mImportTask.mProgressDialog.dismiss();
            // Clearing the field stops onPostExecute from dismissing the same dialog again.
            mImportTask.mProgressDialog = null;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Debug.log(TAG, "onCreateOptionsMenu");
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.events_calendar, menu);
        updateActionItems(menu);
    }
    
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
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
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // While the list is closable and visible, Back collapses it and consumes the key.
        // Otherwise the key goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && mEventListClosable && 
                mEventListContainer.getVisibility() == View.VISIBLE) {
            hideEventList();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
    
    /**
     * The collapse animation is built once and reused. Its target is reset on each call to the
     * current height plus 5 dp, because dragging may have changed the height. When it ends the
     * container is set to GONE. onDestroyView clears it, so the next view gets an animation bound
     * to its own container.
     */
    private void hideEventList() {
        if (mEventListContainer.getVisibility() == View.VISIBLE) {
            if (mDownAnimation == null) {
                Debug.log(TAG, "onClick height: " + mEventListContainer.getLayoutParams().height);
                int offset = AndroidUtils.getPixelsFromDp(5);
                mDownAnimation = new DropDownAnimation(mEventListContainer, mEventListContainer.getLayoutParams().height+offset, false);
                mDownAnimation.setDuration(400);
                mDownAnimation.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {
                    }
                    public void onAnimationRepeat(Animation animation) {
                    }
                    public void onAnimationEnd(Animation animation) {
                        mEventListContainer.setVisibility(View.GONE);
                    }
                });
            }
            int offset = AndroidUtils.getPixelsFromDp(5);
            mDownAnimation.setTargetHeight(mEventListContainer.getLayoutParams().height+offset);
            mEventListContainer.startAnimation(mDownAnimation);
        }
    }

    private void updateDateText() {
        if (mDate != null) {
            // Without a holiday the date text has width 0 and weight 1 and fills the row. With
            // one, the holiday text takes that share and the date shrinks to wrap its content.
            String newDateStr = EVENT_DETAILS_TIME_FORMAT.format(mDate);
            mDateText.setText(newDateStr);
            mDateText.getLayoutParams().width = 0;
            ((LinearLayout.LayoutParams)mDateText.getLayoutParams()).weight = 1;
            
            if (mHolidayNames != null) {
                // The key is built with the same format used when the map is filled in
                // onGetHolidayListSuccess.
                String holiday = mHolidayNames.get(Integer.parseInt(CalendarView.DATE_KEY_FORMAT.format(mDate)));
                if (holiday != null) {
                    mHolidayText.setText(holiday);
                    mHolidayText.setVisibility(View.VISIBLE);
                    mHolidayText.getLayoutParams().width = 0;
                    ((LinearLayout.LayoutParams)mHolidayText.getLayoutParams()).weight = 1;
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)mDateText.getLayoutParams();
                    lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                    lp.weight = 0;
                    mDateText.setLayoutParams(lp);
                    mDateTextContainer.setBackgroundResource(R.drawable.calendar_date_holiday_bg_selector);
                } else {
                    mHolidayText.setVisibility(View.GONE);
                    mDateTextContainer.setBackgroundResource(R.drawable.calendar_date_normal_bg_selector);
                }
            } else {
                // No holidays are known, for example after a failed reload: none is shown.
                mHolidayText.setVisibility(View.GONE);
                mDateTextContainer.setBackgroundResource(R.drawable.calendar_date_normal_bg_selector);
            }
            
            // The day of week is read in Hong Kong time. Sundays get the holiday background, which
            // overrides the normal background chosen above.
            mTmpCalendar.setTime(mDate);
            if (mTmpCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                mDateTextContainer.setBackgroundResource(R.drawable.calendar_date_holiday_bg_selector);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Debug.log(TAG, "onOptionsItemSelected: " + item.getItemId());
        return false;
    }
    
    @Override
    public void setTopMargin(int height) {
        Debug.log(TAG, "setTopMargin: " + height);
        // The padding height is changed only for a positive height, an existing view, and a height
        // that differs from the current one.
        if (height > 0 && mTopPaddingView != null && mTopPaddingView.getHeight() != height) {
            mTopPaddingView.setHeight(height);
        }
    }

    /**
     * With clearCache the cached names are dropped first. A request is sent only when no names are
     * cached; otherwise the cached names are applied at once. After a rotation, the retained names
     * are therefore reused without a network call.
     */
    private void loadPublicHolidays(boolean clearCache) {
        if (clearCache) {
            mHolidayNames = null;
        }
        if (mHolidayNames == null || mHolidayNames.size() == 0) {
            HolidayListRequest request = new HolidayListRequest(
                    UserSettingsManager.getLocaleString(),
                    new HolidayListResponseListener(this), 
                    new HolidayListErrorListener(this));
            request.setTag(hashCode());
            RequestManager.getRequestQueue().add(request);
        } else {
            mCalendar.setHolidays(mHolidayNames);
            updateDateText();
            mProgress.setVisibility(View.GONE);
            mCalendarContainer.setVisibility(View.VISIBLE);
            mCalendarContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in));
        }
    }

    /**
     * Each holiday date becomes a key. If two holidays share a date, the later put replaces the
     * earlier name. A null response keeps the old names but still reveals the calendar.
     */
    private void onGetHolidayListSuccess(List<Holiday> response) {
        Debug.log(TAG, "loadPublicHolidays onDataLoaded");
        if (getActivity() != null) {
            List<Holiday> holidays = response;
            // mHolidayNames is replaced only for a non-null response; the calendar is then given
            // the new names and the menu is rebuilt.
            if (holidays != null) {
                mHolidayNames = new SparseArray<String>();
                for (Holiday h : holidays) {
                    mHolidayNames.put(Integer.parseInt(CalendarView.DATE_KEY_FORMAT.format(h.date)), h.name);
                }
                mCalendar.setHolidays(mHolidayNames);
                if (getActivity() != null) {
                    getActivity().supportInvalidateOptionsMenu();
                }
            }
            updateDateText();
            mProgress.setVisibility(View.GONE);
            mCalendarContainer.setVisibility(View.VISIBLE);
            mCalendarContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in));
        }
    }

    /**
     * On failure a toast is shown and refresh is enabled for a retry. The calendar is then shown
     * with whatever holidays are still cached, which is none after refresh.
     */
    private void onGetHolidayListFailed() {
        FragmentActivity context = getActivity();
        if (context != null) {
            ToastUtils.showToast(context, R.string.no_data, Toast.LENGTH_SHORT);
            enableRefresh();
            if (getActivity() != null) {
                getActivity().supportInvalidateOptionsMenu();
            }
            updateDateText();
            mProgress.setVisibility(View.GONE);
            mCalendarContainer.setVisibility(View.VISIBLE);
            mCalendarContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in));
        }
    }
    
    /**
     * clearCache drops the model, so a new date or a refresh does not reuse the last results. The
     * static listener may then fall back to the API URL.
     */
    private void loadStaticEventsOnDate(boolean clearCache) {
        if (mDate != null) {
            if (clearCache) {
                mEventListData = null;
            }
            String url = getStaticDateEventsUrl(mDate);
            if (url != null) {
                mEventList.destroy();
                if (mEventListData == null) {
                    mEventListData = new EventListView.EventListViewModel();
                }
                mEventList.loadData(url, mEventListData, mStaticCalendarEventListViewListener, false);
            }
        }
    }

    /**
     * The URL is built by replacing the [ID] placeholder with mDate in the shared URL date format.
     */
    private String getStaticDateEventsUrl(Date d) { 
        return Constants.STATIC_DATE_EVENT_ID_LIST_URL.replace(
                "[ID]", 
                Constants.DATE_EVENT_ID_LIST_URL_DATE_FORMAT.format(mDate));
    }
    
    /**
     * The same substitution on the API URL template, used as the fallback source.
     */
    private String getApiDateEventsUrl(Date d) { 
        return Constants.API_DATE_EVENT_ID_LIST_URL.replace(
                "[ID]", 
                Constants.DATE_EVENT_ID_LIST_URL_DATE_FORMAT.format(mDate));
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which, int requestCode) {
        Debug.log(TAG, "onClick: " + which + "/" + requestCode);
        // Add reopens calendar selection with the flag set, which adds the warning about existing
        // holidays. Delete asks for confirmation first.
        if (requestCode == ACT_DELETE_OR_IMPORT_HOLIDAYS) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                (new GetUserCalendarsTask()).execute(true);
            } else if (which == DialogInterface.BUTTON_NEUTRAL) {
                HoloAlertDialogFragment confirm = HoloAlertDialogFragment.newInstance(
                        DialogInterface.BUTTON_POSITIVE, R.string.confirm_delete_holidays, 
                        R.string.yes, R.string.cancel, ACT_CONFIRM_DELETE_HOLIDAYS);
                showDialog(confirm, DIALOG_CONFIRM_DELETE_HOLIDAYS);
            }
        } else if (requestCode == ACT_CONFIRM_DELETE_HOLIDAYS) {
            // Only a positive answer to the confirmation starts the deletion.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                (new DeleteExistingHolidaysTask()).execute();
            }
        }
    }
    
    @Override
    public void onCalendarSelected(long calendarId) {
        Debug.log(TAG, "onCalendarSelected " + calendarId);
        if (calendarId >= 0) {
            AppDataManager.setHolidaysCalendarId(calendarId);
        }
        (mImportTask = new InsertHolidaysToUserCalendarsTask()).execute(calendarId);
    }

    /**
     * A null result means the existence check threw, and shows the missing-app alert. True offers
     * add, delete or cancel; false goes straight to calendar selection.
     */
    private class CheckHolidaysExistUserCalendarsTask extends AsyncTask<Void, Void, Boolean> {
        
        @Override
        protected Boolean doInBackground(Void... params) {
            Debug.log(TAG, "CheckHolidaysExistUserCalendarsTask");
            try {
                return PublicHolidaysController.isHolidaysExist(getActivity().getContentResolver());
            } catch(Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Boolean isSyncHolidaysExists) {
            if (isSyncHolidaysExists != null) {
                if (getActivity() != null) {
                    if (isSyncHolidaysExists) {
                        HoloAlertDialogFragment newFragment = HoloAlertDialogFragment.newInstance(
                                DialogInterface.BUTTON_POSITIVE, R.string.add_or_delete_holidays, 
                                R.string.add, R.string.cancel, R.string.delete, CalendarFragment.ACT_DELETE_OR_IMPORT_HOLIDAYS);
                        showDialog(newFragment, DIALOG_DELETE_OR_IMPORT_HOLIDAYS);
                    } else {
                        (new GetUserCalendarsTask()).execute(false);
                    }
                }
            } else {
                HoloAlertDialogFragment fragment = HoloAlertDialogFragment.newInstance(R.string.missing_required_app);
                showDialog(fragment, DIALOG_ALERT);
            }
        }
    }

    /**
     * The Boolean parameter records whether synced holidays already exist, which adds a warning
     * line to the message. Nothing is shown while mHolidayNames is null or the fragment is
     * detached.
     */
    private class GetUserCalendarsTask extends AsyncTask<Boolean, Void, ArrayList<PublicHolidaysController.UserCalendar>> {
        
        boolean holidayExistsBefore = false;
        
        @Override
        protected ArrayList<PublicHolidaysController.UserCalendar> doInBackground(Boolean... params) {
            Debug.log(TAG, "GetUserCalendarsTask doInBackground");
            holidayExistsBefore = params[0];
            try {
                return PublicHolidaysController.getUserCalendars(getActivity());
            } catch(Exception e) {
                Log.e(TAG, "Failed to get user calendar list", e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<PublicHolidaysController.UserCalendar> userCals) {
            if (getActivity() != null && mHolidayNames != null) {
                if (userCals != null) {
                    try {
                        // The message is the import range, the optional warning and the
                        // instruction, separated by blank lines. Any failure while building it
                        // shows a generic failure alert.
                        Date[] importRange = PublicHolidaysController.getHolidaysImportRange(mHolidayNames);
                        String importRangeStr = getString(R.string.holidays_period, 
                                mGMTDateDisplayFormat.format(importRange[0]), 
                                mGMTDateDisplayFormat.format(importRange[1]));
                        StringBuilder importMsg = new StringBuilder(importRangeStr);
                        if (holidayExistsBefore) {
                            importMsg.append("\n\n").append(getString(R.string.exist_holidays_delete));
                        }
                        importMsg.append("\n\n").append(getString(R.string.select_calendar_import_holidays));
                        ImportHolidaysDialogFragment calListSelect = ImportHolidaysDialogFragment.newInstance(
                                importMsg.toString(), userCals);
                        showDialog(calListSelect, DIALOG_IMPORT_HOLIDAYS);
                    } catch (Exception e) {
                        HoloAlertDialogFragment fragment = HoloAlertDialogFragment.newInstance(R.string.failed_process_request);
                        showDialog(fragment, DIALOG_ALERT);
                    }
                } else {
                    HoloAlertDialogFragment missingCalendar = HoloAlertDialogFragment.newInstance(
                            R.string.missing_required_app);
                    showDialog(missingCalendar, DIALOG_ALERT);
                }
            }
        }
    }

    /**
     * Because the constructor shows the dialog, the task must be created on the UI thread, as in
     * onCalendarSelected.
     */
    private class InsertHolidaysToUserCalendarsTask extends AsyncTask<Long, Void, Boolean> {

        private ProgressDialog mProgressDialog = null;
        
        /**
         * The dialog is created and shown in the constructor, on the calling thread, before
         * execute. It cannot be cancelled, so it stays until onPostExecute, or until the view it
         * was shown over is destroyed.
         */
        public InsertHolidaysToUserCalendarsTask() {
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setTitle(R.string.import_public_holidays);
            mProgressDialog.setMessage(getString(R.string.in_progress));
            mProgressDialog.setCancelable(false);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.show();
        }
        
        @SuppressLint({"InlinedApi", "NewApi"})
        @Override
        protected Boolean doInBackground(Long... params) {
            // Success requires an attached activity, cached holiday names and a positive count
            // from syncHolidays. Anything else, including a count of 0, returns null.
            long calId = params[0];
            FragmentActivity act = getActivity();
            if (act != null && mHolidayNames != null) {
                try {
                    Date[] importRange = PublicHolidaysController.getHolidaysImportRange(mHolidayNames);
                    int resultCount = PublicHolidaysController.syncHolidays(act, calId, mHolidayNames, importRange);
                    if (resultCount > 0) {
                        return true;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Failed to delete/add holidays to user calendar", e);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
            FragmentActivity act = getActivity();
            if (act != null) {
                // Boolean.TRUE.equals treats both null and false as failure and avoids unboxing a
                // null.
                if (Boolean.TRUE.equals(success)) {
                    ToastUtils.showToast(act, R.string.holidays_imported, Toast.LENGTH_SHORT);
                } else {
                    HoloAlertDialogFragment missingCalendar = HoloAlertDialogFragment.newInstance(
                            R.string.missing_required_app);
                    showDialog(missingCalendar, DIALOG_ALERT);
                }
            }
        }
    }

    /**
     * Deletes the synced holidays through the content resolver. It returns null when this throws,
     * which leads to the missing-app alert.
     */
    private class DeleteExistingHolidaysTask extends AsyncTask<Void, Void, Boolean> {
        
        @SuppressLint({"NewApi", "InlinedApi"})
        @Override
        protected Boolean doInBackground(Void... params) {
            Debug.log(TAG, "DeleteExistingHolidaysTask");
            try {
                PublicHolidaysController.deleteSyncedHolidays(getActivity().getContentResolver());
                return true;
            } catch(Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            FragmentActivity act = getActivity();
            if (act != null) {
                if (Boolean.TRUE.equals(success)) {
                    ToastUtils.showToast(act, R.string.holidays_deleted, Toast.LENGTH_SHORT);
                } else {
                    HoloAlertDialogFragment missingCalendar = HoloAlertDialogFragment.newInstance(
                            R.string.missing_required_app);
                    showDialog(missingCalendar, DIALOG_ALERT);
                }
            }
        }
    }
    
    @Override
    public void refreshEventsStatus() {
        // Asks the list to redraw its current rows without reloading data.
        mEventList.refreshDisplayedEvents();
    }

    @Override
    protected EventListView getEventListView() {
        return mEventList;
    }

    /**
     * Reloads both holidays and events with cached data dropped, so both come fresh from the
     * network.
     */
    @Override
    public void refresh() {
        loadPublicHolidays(true);
        loadStaticEventsOnDate(true);
    }

    /**
     * Returns true for the base class's check on whether the default right pane is shown.
     */
    @Override
    protected Boolean isDefaultRightPaneShown() {
        return true;
    }
}
