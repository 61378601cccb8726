/*
 * Lets the user search events by keyword, optionally narrowed to a start and end date, with the
 * keyword typed or spoken. The keyword comes from a SearchView placed in the action bar and the
 * dates from a filter dialog; both are merged into mCriteria, which searchEvents turns into a
 * query URL handed to the EventListView. The instance is retained and the criteria are saved to
 * the state bundle and restored in onCreate, so a rebuilt view can reload results into the kept
 * list model. Any date range is shown in a banner over the list, and the list's header height is
 * set from the banner's laid-out height. Spoken input goes through a recognizer activity and a
 * choice dialog, then joins the typed-submit path.
 */
package hk.gov.solvalia.eventhk.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import hk.gov.solvalia.eventhk.R;
import hk.gov.solvalia.eventhk.activity.MainActivity;
import hk.gov.solvalia.eventhk.activity.OnActionBarTitleChangeListener;
import hk.gov.solvalia.eventhk.constants.Constants;
import hk.gov.solvalia.eventhk.dialog.HoloAlertDialogFragment;
import hk.gov.solvalia.eventhk.dialog.SearchFilterDialogFragment;
import hk.gov.solvalia.eventhk.dialog.SelectDialogFragment;
import hk.gov.solvalia.eventhk.model.DisplayEvent;
import hk.gov.solvalia.eventhk.model.EventSearchCriteria;
import hk.gov.solvalia.eventhk.util.AndroidUtils;
import hk.gov.solvalia.eventhk.util.Debug;
import hk.gov.solvalia.eventhk.util.ToastUtils;
import hk.gov.solvalia.eventhk.util.UserSettingsManager;
import hk.gov.solvalia.eventhk.view.EventListView;
import hk.gov.solvalia.eventhk.view.OnLayoutLinearLayout;
import hk.gov.solvalia.eventhk.view.SearchView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class SearchEventsFragment extends EventListFragment implements SearchFilterDialogFragment.OnFilterSetListener, SelectDialogFragment.OnItemSelectedListener {

    private static final String TAG = "SearchEventsFragment";

    private static final String DIALOG_FILTER = "filterDialog";

    private static final String DIALOG_VOICE_RESULT = "voiceSearchResultDialog";
    private static final String DIALOG_VOICE_FAILED = "voiceSearchFailedDialog";

    private static final String STATE_CRITERIA = "criteria";

    /**
     * Type code given to SelectDialogFragment for the voice-result choice, and matched again in
     * onItemSelected to tell that selection apart.
     */
    private static final int SELECT_ACT_VOICE_SEARCH = 1;
    /**
     * Request code for the speech recognizer activity, checked in onActivityResult.
     */
    private static final int ACT_RESULT_VOICE_SEARCH = 10;


    private String mLang;
    private int mImageWidth;
    private int mImageHeight;

    private OnActionBarTitleChangeListener mTitleChangeListener;
    private BaseFragment.OnNavMenuChangeListener mOnNavMenuChangeListener;

    private SearchView mSearchView;

    private EventListView mEventList;

    private View mHint;

    private OnLayoutLinearLayout mCriteriaContainer;
    private TextView mCriteriaText;

    /**
     * Loaded list data kept between view rebuilds; dropped only when a search asks to clear
     * results.
     */
    private EventListView.EventListViewModel mEventListData;

    /**
     * Current search state shared by the search box, filter dialog, banner and query builder; most
     * edits change this object in place.
     */
    private EventSearchCriteria mCriteria = new EventSearchCriteria();

    /**
     * This format is static and shared by all instances. It produces the date query parameters,
     * as the Hong Kong days that the criteria description shows.
     */
    @SuppressLint("SimpleDateFormat")
    private static final SimpleDateFormat SEARCH_DATE_FORMAT = new SimpleDateFormat("yyyyMMdd");
    static {
        SEARCH_DATE_FORMAT.setTimeZone(Constants.TIMEZONE_HONGKONG);
    }

    private SimpleDateFormat CRITERIA_DESC_DATE_FORMAT; // set timezone in Hong Kong for criteria description



    /**
     * The action bar height is only stored in the arguments under "actionBarHeight".
     */
    public static SearchEventsFragment newInstance(int actionBarHeight) {
        Debug.log(TAG, "newInstance");

        SearchEventsFragment fragment = new SearchEventsFragment();
        Bundle args = new Bundle();
        args.putInt("actionBarHeight", actionBarHeight);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onAttach(Activity activity) {
        Debug.log(TAG, "onAttach");

        super.onAttach(activity);

        // Either listener is kept only if the host activity implements it; each use checks for
        // null.
        if (activity instanceof OnActionBarTitleChangeListener) {
            mTitleChangeListener = (OnActionBarTitleChangeListener) activity;
        }
        if (activity instanceof BaseFragment.OnNavMenuChangeListener) {
            mOnNavMenuChangeListener = (BaseFragment.OnNavMenuChangeListener) activity;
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful result opens a choice dialog of the recognized phrases; a cancel or missing
        // data shows the no-results alert instead.
        if (requestCode == ACT_RESULT_VOICE_SEARCH) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

                Debug.log(TAG, "onActivityResult: " + matches);

                showDialog(SelectDialogFragment.newInstance(matches.toArray(new String[0]), SELECT_ACT_VOICE_SEARCH), DIALOG_VOICE_RESULT);
            } else {
                showDialog(HoloAlertDialogFragment.newInstance(R.string.no_matching_results), DIALOG_VOICE_FAILED);
            }
        }
    }


    @SuppressLint("SimpleDateFormat")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Unlike SEARCH_DATE_FORMAT, this pattern comes from a string resource, so it needs the
        // resources and is built per instance.
        CRITERIA_DESC_DATE_FORMAT = new SimpleDateFormat(getResources().getString(R.string.event_list_full_date));
        CRITERIA_DESC_DATE_FORMAT.setTimeZone(Constants.TIMEZONE_HONGKONG);

        setRetainInstance(true);
        setHasOptionsMenu(true);

        // Criteria are read before super.onCreate so the base class is created with the restored
        // state already in place.
        savedInstanceState = AndroidUtils.restoreExtraInstanceState(getActivity(), savedInstanceState);

        Debug.log(TAG, "savedInstanceState: " + savedInstanceState);

        if (savedInstanceState != null) {
            // If the bundle lacks the key this yields null; onCreateView replaces a null with
            // fresh criteria.
            mCriteria = (EventSearchCriteria) savedInstanceState.getSerializable(STATE_CRITERIA);
        }

        super.onCreate(savedInstanceState);

        DisplayMetrics outMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

        mImageWidth = outMetrics.widthPixels;
        // Image height grows with the user's font scale: at scale 1.15, 150 becomes 172.5 and is
        // truncated to 172 dp before conversion to pixels.
        mImageHeight = AndroidUtils.getPixelsFromDp((int) (getActivity().getResources().getConfiguration().fontScale * 150.0F));

        Debug.log(TAG, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mLang = UserSettingsManager.getLocaleString();

        View view = inflater.inflate(R.layout.search_events, container, false);

        mEventList = (EventListView) view.findViewById(R.id.search_events_events);
        // The fragment's hashCode is passed as an identifier, and -1 is passed as-is.
        mEventList.setup(getActivity(), hashCode(), mImageWidth, mImageHeight, -1, mLang, getShowingEventId());

        if (isDualPane()) {
            mEventList.setChoiceModeSingle();
        }

        // Tapped rows open details by the event's id and site.
        mEventList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DisplayEvent item = (DisplayEvent) parent.getAdapter().getItem(position);
                showEventDetails(item.event.id, item.event.site);
            }
        });
        // The list stays hidden, leaving the hint visible, until searchEvents accepts a keyword.
        mEventList.setVisibility(View.GONE);

        mHint = view.findViewById(R.id.search_events_hint);

        mCriteriaContainer = (OnLayoutLinearLayout) view.findViewById(R.id.search_events_criteria);
        mCriteriaContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A copy is passed so edits in the dialog reach mCriteria only through
                // onFilterSet.
                showDialog(SearchFilterDialogFragment.newInstance(new EventSearchCriteria(mCriteria)), DIALOG_FILTER);
            }
        });
        mCriteriaText = (TextView) view.findViewById(R.id.search_events_criteria_text);

        if (mCriteria == null) {
            mCriteria = new EventSearchCriteria();
        } else if (mCriteria.startDate != null || mCriteria.endDate != null) {
            showCriteria();
        }

        // Clearing the filter nulls both dates and reuses onFilterSet, which hides the banner and
        // re-runs any typed search.
        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mCriteria.startDate = null;
                mCriteria.endDate = null;

                onFilterSet(mCriteria);
            }
        };
        view.findViewById(R.id.btn_clear_filter).setOnClickListener(onClickListener);

        if (mCriteria != null) {
            // clearResults is false here so a retained model is reloaded rather than discarded;
            // with no keyword the call returns at once.
            searchEvents(mCriteria, false);
        }

        if (getEventListScrollPos() != null) {
            mEventList.setScrollPosition(getEventListScrollPos());
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A new SearchView is built on each resume and handed to the host as the title view, so
        // its text is reseeded from the saved keyword.
        mSearchView = new SearchView(getActivity());
        mSearchView.setOnQueryTextListener(mOnQueryTextListener);
        mSearchView.setOnVoiceSearchListener(new SearchView.OnVoiceSearchListener() {

            @Override
            public void onVoiceSearch() {
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                // The result comes back in onActivityResult with ACT_RESULT_VOICE_SEARCH.
                startActivityForResult(intent, ACT_RESULT_VOICE_SEARCH);
            }
        });

        if (mCriteria != null && mCriteria.keyword != null) {
            mSearchView.setQueryText(mCriteria.keyword);
        }

        if (mTitleChangeListener != null) {
            mTitleChangeListener.onTitleChange(mSearchView);
        }

        if (mOnNavMenuChangeListener != null) {
            // 1 is the search item of the navigation menu
            mOnNavMenuChangeListener.onCurrentNavItemChanged(MainActivity.NAV_SEARCH);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        Debug.log(TAG, "onPause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Debug.log(TAG, "onDestroy");
    }

    @Override
    public void onSaveInstanceState(Bundle saveState) {
        super.onSaveInstanceState(saveState);

        Debug.log(TAG, "onSaveInstanceState");

        // Only the criteria are saved; the list model survives through the retained instance.
        saveState.putSerializable(STATE_CRITERIA, mCriteria);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        Debug.log(TAG, "onCreateOptionsMenu");

        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.search_events, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Debug.log(TAG, "onOptionsItemSelected: " + item.getItemId());

        if (item.getItemId() == R.id.menu_filter) {
            // The dialog gets a copy that carries the box's current text, which mCriteria may not
            // hold yet.
            EventSearchCriteria criteria = new EventSearchCriteria(mCriteria);
            criteria.keyword = mSearchView.getQueryText();

            showDialog(SearchFilterDialogFragment.newInstance(criteria), DIALOG_FILTER);

            return true;
        } else if (item.getItemId() == R.id.menu_search) {
            String keyword = mSearchView.getQueryText();

            // An empty box is ignored, but the item is still reported as handled.
            if (keyword != null && !"".equals(keyword)) {
                mCriteria.keyword = keyword;

                searchEvents(mCriteria, true);
            }

            return true;
        }

        return false;
    }

    /**
     * Builds the query URL and starts a load; any exception in this block is only logged and
     * leaves the screen unchanged.
     */
    private void searchEvents(EventSearchCriteria criteria, boolean clearResults) {
        Debug.log(TAG,  "searchEvents: " + criteria.keyword);

        // No keyword means no request, whatever the dates.
        if (criteria.keyword == null || "".equals(criteria.keyword)) {
            return;
        }

        try {
            Uri.Builder builder = Uri.parse(Constants.SEARCH_EVENT_ID_LIST_URL).buildUpon();
            builder.appendQueryParameter("keyword", criteria.keyword != null ? criteria.keyword : "");
            if (criteria.startDate != null) {
                // Dates use SEARCH_DATE_FORMAT, so a start in Hong Kong on the 5th of a month is
                // sent as that year, month and 05 in yyyyMMdd form.
                builder.appendQueryParameter("startdate", criteria.startDate != null ? SEARCH_DATE_FORMAT.format(criteria.startDate) : "");
            }
            if (criteria.endDate != null) {
                builder.appendQueryParameter("enddate", criteria.endDate != null ? SEARCH_DATE_FORMAT.format(criteria.endDate) : "");
            }
            Uri searchUri = builder.build();

            // Every caller passes mCriteria itself, so this keeps the same object.
            mCriteria = criteria;

            showRightPane(true);

            mHint.setVisibility(View.GONE);
            mEventList.setVisibility(View.VISIBLE);
            // The old load is torn down before new data is requested.
            mEventList.destroy();

            // New searches drop the old model and the shown details; a rebuild passes false to
            // keep them.
            if (clearResults) {
                mEventListData = null;
                clearEventDetails();
            }

            if (mEventListData == null) {
                mEventListData = new EventListView.EventListViewModel();
            }
            // Results arrive through mSearchEventListViewListener.
            mEventList.loadData(searchUri.toString(), mEventListData, mSearchEventListViewListener);
        } catch (Exception e) {
            Log.e(TAG, "Failed to parse URL", e);
        }
    }

    private final SearchView.OnQueryTextListener mOnQueryTextListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String query) {
            Debug.log(TAG, "onQueryTextSubmit: " + query);

            if (query != null && !"".equals(query)) {
                mCriteria.keyword = query;

                searchEvents(mCriteria, true);
            }

            // Returning false leaves the submit event unconsumed for the SearchView.
            return false;
        }
    };

    @Override
    public void onFilterSet(EventSearchCriteria criteria) {
        mCriteria.startDate = criteria.startDate;
        mCriteria.endDate = criteria.endDate;

        String keyword = mSearchView.getQueryText();

        // With no dates the banner slides out and is hidden when the animation ends, the list
        // header goes back to zero, and any pending layout listener is removed so it cannot set a
        // header again.
        if (criteria.startDate == null && criteria.endDate == null) {
            Animation a = AnimationUtils.loadAnimation(getActivity(), R.anim.translate_down_out);
            a.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    mCriteriaContainer.setVisibility(View.GONE);
                }
            });
            mCriteriaContainer.startAnimation(a);

            mEventList.setHeaderHeight(0);

            mCriteriaContainer.setOnLayoutChangeListener(null);
        } else {
            showCriteria();
        }

        // With dates changed but no keyword, only the banner updates and no search runs.
        if (keyword != null && !"".equals(keyword)) {
            mCriteria.keyword = keyword;

            searchEvents(mCriteria, true);
        }
    }

    /**
     * Fills the banner with "from" and/or "to" lines, then sizes the list header to it once it has
     * a layout.
     */
    private void showCriteria() {
        EventSearchCriteria criteria = mCriteria;
        StringBuilder sb = new StringBuilder();

        if (criteria.startDate != null) {
            sb.append(getResources().getString(R.string.from));
            sb.append(" ");
            sb.append(CRITERIA_DESC_DATE_FORMAT.format(criteria.startDate));
        }

        if (criteria.endDate != null) {
            // The newline is added only when a "from" line came first, so a lone end date gives
            // one line.
            if (sb.length() > 0) {
                sb.append("\n");
            }
            sb.append(getResources().getString(R.string.to));
            sb.append(" ");
            sb.append(CRITERIA_DESC_DATE_FORMAT.format(criteria.endDate));
        }

        mCriteriaText.setText(sb);

        mCriteriaContainer.setOnLayoutChangeListener(new OnLayoutLinearLayout.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(int l, int t, int r, int b) {
                Debug.log(TAG, "onLayoutChange: " + b);

                // The first layout with a positive bottom sets the header and removes the
                // listener; for t = 0, b = 120 px and 5 dp = 10 px, the header becomes 130 px.
                if (b > 0) {
                    mCriteriaContainer.setOnLayoutChangeListener(null);

                    mEventList.setHeaderHeight(b - t + AndroidUtils.getPixelsFromDp(5));
                }
            }
        });
        // The banner is hidden first and shown on the next message-loop pass, so the slide-in
        // animation starts from a fresh layout that also fires the listener above.
        mCriteriaContainer.setVisibility(View.GONE);

        new Handler().post(new Runnable() {

            @Override
            public void run() {
                mCriteriaContainer.setVisibility(View.VISIBLE);
                Animation a = AnimationUtils.loadAnimation(getActivity(), R.anim.translate_down_in);
                mCriteriaContainer.startAnimation(a);
            }
        });
    }

    private final EventListView.EventListViewListener mSearchEventListViewListener = new EventListView.EventListViewListener() {

        @Override
        public void onFirstPageLoaded(List<String[]> eventIdList) {
            if (getActivity() != null) {
                // At 100 or more ids a short toast warns of too many results; it is skipped if the
                // fragment is no longer attached.
                if (eventIdList != null && eventIdList.size() >= 100) {
                    ToastUtils.showToast(getActivity(), R.string.too_many_results, Toast.LENGTH_SHORT);
                }
            }
        }

        @Override
        public void onPreDisplayEvents(List<DisplayEvent> events) {

        }

        @Override
        public void OnEventsLoaded(boolean fromCache, Long[] zeroByteEventIds) {
            Debug.log(TAG, "OnEventsLoaded: " + mEventList.getVisibility());
        }

        @Override
        public void OnNoEventsLoaded() {

        }
    };

    @Override
    public void onItemSelected(int position, String item, int type) {
        switch (type) {
            case SELECT_ACT_VOICE_SEARCH:
                // The chosen phrase fills the box and is submitted through the typed-search
                // listener, so it searches with results cleared.
                mSearchView.setQueryText(item);
                mOnQueryTextListener.onQueryTextSubmit(item);
                break;
        }
    }

    @Override
    public void refresh() {

    }

    @Override
    protected EventListView getEventListView() {
        return mEventList;
    }

    @Override
    protected Boolean isDefaultRightPaneShown() {
        // No right pane is shown by default; searchEvents opens it when a search runs.
        return false;
    }

    @Override
    public void refreshEventsStatus() {
        // Refreshes the rows already shown without starting a new search.
        mEventList.refreshDisplayedEvents();
    }

}
