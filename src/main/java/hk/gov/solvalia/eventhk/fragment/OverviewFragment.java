/*
 * Builds the overview screen: a carousel of highlighted events that advances by itself, a grid of
 * event categories that can be tapped, and four shortcut tiles that pass a navigation id to the
 * host activity. loadData starts two separate chains. Highlights first fetch a list of event ids
 * through Volley and then load those events through EventsAsyncLoader. Categories come from a
 * single request. Every async result reaches the fragment through a static listener that holds
 * only a weak reference to it, and each chain ends by clearing its loading flag and invalidating
 * the options menu, so updateActionItems can redraw the refresh item. The fragment is retained, so
 * lists already loaded are reused when its view is rebuilt, and a Handler-posted runnable advances
 * the carousel every eight seconds while the roller is enabled.
 */
package hk.gov.solvalia.eventhk.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import edu.emory.mathcs.backport.java.util.Arrays;

import hk.gov.solvalia.eventhk.R;
import hk.gov.solvalia.eventhk.activity.EventDetailsActivity;
import hk.gov.solvalia.eventhk.activity.MainActivity;
import hk.gov.solvalia.eventhk.activity.OnActionBarTitleChangeListener;
import hk.gov.solvalia.eventhk.asynctask.EventsAsyncLoader;
import hk.gov.solvalia.eventhk.constants.Constants;
import hk.gov.solvalia.eventhk.context.App;
import hk.gov.solvalia.eventhk.model.Category;
import hk.gov.solvalia.eventhk.model.Event;
import hk.gov.solvalia.eventhk.util.AndroidUtils;
import hk.gov.solvalia.eventhk.util.Debug;
import hk.gov.solvalia.eventhk.util.ToastUtils;
import hk.gov.solvalia.eventhk.util.UserSettingsManager;
import hk.gov.solvalia.eventhk.view.CategoryTextView;
import hk.gov.solvalia.eventhk.view.CirclePageIndicator;
import hk.gov.solvalia.eventhk.view.CoverflowViewPager;
import hk.gov.solvalia.eventhk.view.FitWidthImageView;
import hk.gov.solvalia.eventhk.view.MotionLockedViewPager;
import hk.gov.solvalia.eventhk.volley.CategoryListRequest;
import hk.gov.solvalia.eventhk.volley.EventIdListRequest;
import hk.gov.solvalia.eventhk.volley.MyImageLoader;
import hk.gov.solvalia.eventhk.volley.RequestManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Registered on the page indicator as its page-change listener. Of the three callbacks, only
 * onPageScrollStateChanged does anything, and it only logs.
 */
public class OverviewFragment extends BaseFragment
        implements OverlayFragment,
        ViewPager.OnPageChangeListener {
    private static final String TAG = "OverviewFragment";
    private ScrollView mRootView;
    private String mLang;

    /**
     * These four callbacks are set in onAttach only when the host activity implements each
     * interface, and onDetach clears them. Every use checks for null, so a host that lacks an
     * interface simply drops those events.
     */
    private OnCategorySelectedListener mOnCategorySelectedListener = null;
    private OnActionBarTitleChangeListener mTitleChangeListener;
    private OnNavMenuChangeListener mOnNavMenuChangeListener;
    private OnFunctionChangeListener mOnFunctionChangeListener;

    /**
     * A Handler built with no arguments binds to the looper of the thread that creates the
     * fragment, and the carousel runnable runs there. Because the instance is retained, this one
     * handler serves every rebuilt view.
     */
    private Handler mHandler = new Handler();
    /**
     * Delay in milliseconds before each automatic carousel step. The first step after the roller
     * starts waits the same delay.
     */
    private static final int mAutoDuration = 8000;
    /**
     * Created lazily once and then reused, so removeCallbacks with this same instance cancels
     * whatever advance is pending.
     */
    private ChangeTodaySpecialImageRunnable mChgTodaySpecialImageRunnable;

    /**
     * Holds only the events that had image URLs, in pager order, so page index n is element n. A
     * null value makes loadData fetch highlights again.
     */
    private List<Event> mHighlightEvents = null;
    /**
     * The category list last drawn. A null value makes loadData request it again.
     */
    private List<Category> mCategories = null;
    /**
     * Passed to the pager together with half the screen height.
     */
    private static float PAGER_DESIRED_ASPECT = 2f;
    private CoverflowViewPager mCoverflowPager;
    private TableLayout mCategoriesGrid;
    private View mCategoriesProgress, mCategoriesEmpty;
    private CirclePageIndicator mCoverflowIndicator;
    private TextView mTopPaddingView;

    /**
     * When this is true and nothing is loading, the refresh item is shown as a plain button. Only
     * the failure paths and the fallback to cached events set it to true.
     */
    private boolean mAllowRefresh = false;
    /**
     * Both loading flags start true because the first loadData fetches both parts. While either
     * flag is true, the refresh item shows a progress view. The roller flag controls whether
     * changeTodaySpecialImage posts itself again.
     */
    private boolean mHighlightsLoading = true,
                    mCategoriesLoading = true,
			        mHighlightsRollerEnabled = false;

    /**
     * Stores the action bar height in the arguments. onActivityCreated reads it back and applies
     * it as top padding when it is non-zero.
     */
    public static OverviewFragment newInstance(int actionBarHeight) {
        OverviewFragment fragment = new OverviewFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("actionBarHeight", actionBarHeight);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * The id arrives as the decimal string of Category.id.
     */
    public interface OnCategorySelectedListener {
        public void onCategorySelected(String id);
    }

    /**
     * Receives one of the MainActivity NAV_ constants, taken from the tile the user tapped.
     */
    public interface OnFunctionChangeListener {
        public void onFunctionChange(int id);
    }

    @Override
    public void onAttach(Activity activity) {
        Debug.log(TAG, "onAttach");
        super.onAttach(activity);
        if (activity instanceof OnCategorySelectedListener) {
            mOnCategorySelectedListener = (OnCategorySelectedListener) activity;
        }
        if (activity instanceof OnActionBarTitleChangeListener) {
            mTitleChangeListener = (OnActionBarTitleChangeListener) activity;
        }
        if (activity instanceof OnNavMenuChangeListener) {
            mOnNavMenuChangeListener = (OnNavMenuChangeListener) activity;
        }
        if (activity instanceof OnFunctionChangeListener) {
            mOnFunctionChangeListener = (OnFunctionChangeListener) activity;
        }
    }

    @Override
    public void onDetach() {
        Debug.log(TAG, "onDetach");
        // The fields are cleared because the retained instance outlives its activity, and late
        // callbacks must not reach the old one.
        super.onDetach();
        mOnCategorySelectedListener = null;
        mTitleChangeListener = null;
        mOnNavMenuChangeListener = null;
        mOnFunctionChangeListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // With retain on, activity recreation keeps this object together with its lists, handler
        // and flags. onCreateView runs again, so views are rebuilt from the stored data.
        // setHasOptionsMenu is needed for the refresh item to be inflated.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);

        Debug.log(TAG, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Debug.log(TAG, "onCreateView");
        super.onCreateView(inflater, container, savedInstanceState);

        // The language is read again each time the view is built. It is used for category titles
        // and for the highlight events loader.
        mLang = UserSettingsManager.getLocaleString();
        mRootView = (ScrollView) inflater.inflate(
            R.layout.events_overview, container, false);
        CategoryTextView titleView = (CategoryTextView) mRootView.findViewById(R.id.overview_highlights_title);
        titleView.setColor(getResources().getColor(R.color.overview_highlights_title));
        mCategoriesGrid = (TableLayout) mRootView.findViewById(R.id.categories_grid);
        mCategoriesProgress = mRootView.findViewById(R.id.categories_progress);
        mCategoriesEmpty = mRootView.findViewById(R.id.categories_empty);
        mTopPaddingView = (TextView) mRootView.findViewById(R.id.overview_top_padding);
        
        mCoverflowPager = (CoverflowViewPager) mRootView.findViewById(R.id.overview_highlights);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        // The display height is halved for the pager. For example, a display 1920 pixels tall
        // gives the pager aspect 2 and height 960.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int displayHeight = displayMetrics.heightPixels;
        // use half of the height of the screen
        mCoverflowPager.setDesiredDimension(PAGER_DESIRED_ASPECT, displayHeight / 2);
        // A tap maps the page index into mHighlightEvents. The local copy keeps one list for both
        // the size check and the get call. Taps on a page with no matching event, such as while
        // the list is still null, are ignored.
        mCoverflowPager.setOnItemClickListener(new CoverflowViewPager.OnItemClickListener() {
            @Override
            public void onItemClick(int which) {
                List<Event> highlights = mHighlightEvents;
                Debug.log(TAG, "onItemClick: " + which);
                if (highlights != null && highlights.size() > which) {
                    Event event = highlights.get(which);
                    Intent intent = EventDetailsActivity.getIntent(getActivity(), event.id, event.site);
                    intent.putExtra(EventDetailsActivity.EXTRA_FROM_OVERVIEW, true);
                    startActivity(intent);
                }
            }
        });
        // Touching the carousel pauses automatic advance. Releasing it restarts the timer with a
        // full eight-second delay, so the carousel does not jump right after a swipe.
        mCoverflowPager.setOnUserActionListener(new MotionLockedViewPager.OnUserActionListener() {
            @Override
            public void onUserActionStart() {
                endHighlightsRoller();
            }

            @Override
            public void onUserActionEnd() {
                startHighlightsRoller();
            }
        });
        mCoverflowIndicator = (CirclePageIndicator) mRootView.findViewById(R.id.overview_highlights_indicator);
        // The indicator starts empty, and updateHighlightsPager later sets the real page count.
        // The pager's page-change listener is the indicator, and the fragment registers itself on
        // the indicator rather than on the pager.
        mCoverflowIndicator.setCount(0);
        mCoverflowIndicator.setCurrentPage(0);
        mCoverflowIndicator.setOnPageChangeListener(this);
        if (mCoverflowIndicator != null) {
            mCoverflowPager.setOnPageChangeListener(mCoverflowIndicator);
        }

        // Each tile passes its NAV_ id through onFunctionChange. attachClickListener skips any
        // tile that is not in the inflated layout.
        attachClickListener(R.id.overview_today_special, MainActivity.NAV_TODAY_SPECIAL);
        attachClickListener(R.id.overview_my_favourites, MainActivity.NAV_FAVOURITES);
        attachClickListener(R.id.overview_venues, MainActivity.NAV_VENUES);
        attachClickListener(R.id.overview_search, MainActivity.NAV_SEARCH);

        // Passing false keeps any lists the retained instance already holds, and only the parts
        // still null are fetched.
        loadData(false);

        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Debug.log(TAG, "onViewCreated");
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.log(TAG, "onResume");

        if (mTitleChangeListener != null) {
            // Passes a null title to the host's title callback each time the screen becomes
            // visible again.
            mTitleChangeListener.onTitleChange((String) null);
        }
        if (mOnNavMenuChangeListener != null) {
            mOnNavMenuChangeListener.onCurrentNavItemChanged(MainActivity.NAV_OVERVIEW);
        }

        // The roller restarts here only if the pager already has pages. On a first load,
        // updateHighlightsPager starts it once data arrives, and onPause stops it.
        if (mCoverflowPager.getCount() > 0) {
            startHighlightsRoller();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Debug.log(TAG, "onActivityCreated");
        // getInt returns 0 for a missing key, so a height of zero is treated as if no height were
        // given.
        if (getArguments() != null) {
            if (getArguments().getInt("actionBarHeight") != 0) {
                setTopMargin(getArguments().getInt("actionBarHeight"));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();

        Debug.log(TAG, "onPause");
        endHighlightsRoller();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Debug.log(TAG, "onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected Boolean isDefaultRightPaneShown() {
        return false;
    }

    @Override
    public void refresh() {
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Debug.log(TAG, "onCreateOptionsMenu");
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.events_overview, menu);
        // Both creating and preparing the menu run updateActionItems, so each invalidation redraws
        // the item from the current flags.
        updateActionItems(menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        Debug.log(TAG, "onPrepareOptionsMenu");
        updateActionItems(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Debug.log(TAG, "onOptionsItemSelected: " + item.getItemId());
        // The flags are set before loadData(true) so the invalidation that follows shows the
        // progress view. loadData(true) clears both lists, which forces both requests. The pager
        // keeps its old pages until new data arrives.
        if (item.getItemId() == R.id.menu_overview_refresh) {
            mAllowRefresh = false;
            mHighlightsLoading = true;
            mCategoriesLoading = true;

            loadData(true);
            Debug.log(TAG, "invalidateOptionsMenu");
            getActivity().supportInvalidateOptionsMenu();
            return true;
        }

        return false;
    }

    @Override
    public void setTopMargin(int dimension) {
        Debug.log(TAG, "setTopMargin: " + dimension);
        // Values of zero or below are ignored. The height is set only when it differs from the
        // current one, so an unchanged value triggers no new layout.
        if (dimension > 0 &&
            mTopPaddingView.getHeight() != dimension) {
            mTopPaddingView.setHeight(dimension);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        Debug.log(TAG, "onPageScrollStateChanged: " + state);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    /**
     * Tiles look up the listener at the moment of the tap, not when the listener is attached, so a
     * listener cleared by onDetach is respected.
     */
    private void attachClickListener(int layoutId, final int menuId) {
        View v = mRootView.findViewById(layoutId);
        if (v != null) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnFunctionChangeListener != null) {
                        mOnFunctionChangeListener.onFunctionChange(menuId);
                    }
                }
            });
        }
    }

    /**
     * The refresh item has three states. While either part is loading, it shows the progress view.
     * When nothing is loading and a refresh is allowed, it is a plain button. Otherwise it is
     * hidden. For example, if highlights failed and categories succeeded, it becomes a button, and
     * if both succeeded from the network, it is hidden.
     */
    private void updateActionItems(Menu menu) {
        Debug.log(TAG, "updateActionItems: " + mHighlightsLoading + ","
                + mCategoriesLoading);
        if (menu != null) {
            MenuItem item = menu.findItem(R.id.menu_overview_refresh);
            if (item != null) {
                if (mHighlightsLoading || mCategoriesLoading) {
                    item.setActionView(R.layout.refresh_progress);
                    item.setVisible(true);
                } else {
                    if (mAllowRefresh) {
                        item.setActionView(null);
                        item.setVisible(true);
                    } else {
                        item.setVisible(false);
                    }
                }
            }
        }
    }

    private void loadData(boolean refresh) {
        Debug.log(TAG, "loadData");
        // Highlights and categories share the flag: only a new load clears it, and a failure of
        // either part sets it again.
        mAllowRefresh = false;

        // highlights
        if (refresh) {
            // On refresh both cached lists are dropped, so each branch below fetches instead of
            // redrawing.
            mHighlightEvents = null;
            mCategories = null;
        }
        Debug.log(TAG, "loadData: highlights");
        if (mHighlightEvents == null) {
            // The loading state is shown only when the pager is empty, so during a refresh the
            // current pages stay visible.
            if (mCoverflowPager.getCount() == 0) {
                mCoverflowPager.setIsLoading();
            }
            loadHighlights();
        } else {
            // Refills a rebuilt pager from the retained list and restarts the roller.
            updateHighlightsPager(mHighlightEvents);
        }

        // category-grid
        Debug.log(TAG, "loadData: categories");
        if (mCategories == null) {
            // While categories are loading, only the progress view is visible.
            mCategoriesProgress.setVisibility(View.VISIBLE);
            mCategoriesGrid.setVisibility(View.GONE);
            mCategoriesEmpty.setVisibility(View.GONE);

            loadCategories();
        } else {
            mCategoriesEmpty.setVisibility(View.GONE);
            mCategoriesGrid.setVisibility(View.VISIBLE);
            // Rebuilds the table from scratch on the new view, using the retained list.
            updateCategoryGrid(mCategories);
        }
    }

    /**
     * Any pending post is removed first, so repeated calls from touch end, resume and data updates
     * never stack up several timers. Each call restarts the full delay.
     */
    private void startHighlightsRoller() {
        Debug.log(TAG, "startHighlightsRoller");
        if (mChgTodaySpecialImageRunnable != null) {
            mHandler.removeCallbacks(mChgTodaySpecialImageRunnable);
        }
        if (mChgTodaySpecialImageRunnable == null) {
            mChgTodaySpecialImageRunnable = new ChangeTodaySpecialImageRunnable(this);
        }
        mHandler.postDelayed(mChgTodaySpecialImageRunnable, mAutoDuration);
        mHighlightsRollerEnabled = true;
    }

    private void endHighlightsRoller() {
        Debug.log(TAG, "endHighlightsRoller");
        // With the flag cleared, changeTodaySpecialImage will not post again even if it runs.
        // removeCallbacks drops the post that is already waiting.
        mHighlightsRollerEnabled = false;
        if (mChgTodaySpecialImageRunnable != null) {
            mHandler.removeCallbacks(mChgTodaySpecialImageRunnable);
        }
    }
    
    private void updateHighlightsPager(List<Event> events) {
        Debug.log(TAG, "updateHighlightsPager");
        // A null or empty list is ignored, which leaves the pager, the indicator and
        // mHighlightEvents unchanged.
        if ((events != null) && (events.size() > 0)) {
            // build array to populate pager data
            List<String> titles = new ArrayList<String>(),
                         imageUrls = new ArrayList<String>();
            List<Event> shownEvents = new ArrayList<Event>();
            int count = 0;
            for (Event event : events) {
                // Events without image URLs are left out of the pager, and out of the list kept
                // for taps, so a page index finds the event it shows. That is why count can be
                // lower than events.size(), and why the indicator gets count rather than the list
                // size. A non-null but empty imageUrls list makes get(0) throw
                // IndexOutOfBoundsException.
                if (event.imageUrls == null) continue;
                shownEvents.add(event);
                titles.add(event.title);
                String imageUrl = event.imageUrls.get(0);
                imageUrls.add(imageUrl);
                count++;
            }
            // convert to arrays
            String[] titleArray = titles.toArray(new String[titles.size()]),
                    imageUrlArray = imageUrls.toArray(new String[imageUrls.size()]);
            // The pager is given the fragment's hashCode, which is the same tag the Volley
            // requests here use.
            mCoverflowIndicator.setCount(count);
            mCoverflowPager.setData(titleArray, imageUrlArray, hashCode());

            // For example, if 5 events arrive and 2 of them lack imageUrls, the count is 3, the
            // pager gets 3 pages, and the kept list holds the same 3 events in page order.
            mHighlightEvents = shownEvents;
            startHighlightsRoller();
        }
    }

    /**
     * Builds the category table by hand. Each row has colCount cells of width 0 and weight 1, so
     * all columns are equal. On a tablet held in portrait, the tall aspect and the tall image URL
     * template are used. For example, 7 categories in 3 columns gives ceil(7/3) = 3 rows, and the
     * last row holds one category plus two blank views that keep the column widths even.
     */
    private void updateCategoryGrid(List<Category> data) {
        if (getActivity() != null) {
            Debug.log(TAG, "updateCategoryGrid: "
                    + AndroidUtils.isPhoneSize(getActivity()));
            Point dimens = AndroidUtils.getScreenDimension(getActivity());
            float aspect = Constants.CATEGORY_IMG_ASPECT;
            String imageUrl = Constants.EVENT_CATEGORY_IMAGE_URL;
            if (!AndroidUtils.isPhoneSize(getActivity()) && // tablet
                dimens.y > dimens.x) { // portrait
                aspect = Constants.CATEGORY_TALL_IMG_ASPECT;
                imageUrl = Constants.EVENT_CATEGORY_TALL_IMAGE_URL;
            }
            CategoryListAdapter adapter = new CategoryListAdapter(getActivity(),
                    mLang, aspect);
            adapter.setData(data);

            int cellSpacing = AndroidUtils.getPixelsFromDp(5);
            int colCount = getResources().getInteger(R.integer.category_grid_cols);
            int imageWidth = AndroidUtils.getPixelsFromDp(150);
            // For example, 150 dp at density 2 is 300 pixels, which gives a height of 200. Both
            // values are passed to the image loader as the requested size.
            int imageHeight = (int) (imageWidth / 1.5f);

            int itemCount = data.size(),
                i = 0;

            // If there are no items, rowCount is 0 and the table is simply left empty.
            int rowCount = (int) Math.ceil((double) itemCount / (double) colCount);
            mCategoriesGrid.removeAllViews();

            View lastItem = null;
            for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
                TableRow row = new TableRow(getActivity());
                TableLayout.LayoutParams rowParams = new TableLayout.LayoutParams(
                    TableLayout.LayoutParams.MATCH_PARENT,
                    TableLayout.LayoutParams.WRAP_CONTENT
                );
                rowParams.bottomMargin = cellSpacing;
                row.setLayoutParams(rowParams);

                for (int colIndex = 0; colIndex < colCount; colIndex++) {
                    View v;
                    int leftMargin = (colIndex == 0) ? 0 : cellSpacing;
                    if (i < itemCount) {
                        // The adapter serves only to make views. With convertView null, each cell
                        // inflates a new view that carries its own ViewHolder tag.
                        v = adapter.getView(i, null, row);
                        final Category item = adapter.getItem(i);
                        v.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (mOnCategorySelectedListener != null) {
                                    mOnCategorySelectedListener.onCategorySelected(String.valueOf(item.id));
                                }
                            }
                        });
                        // Ids start at 1 and follow list order. D-pad down and right both move to
                        // the next category, and up and left move to the previous one. The first
                        // category links back to the carousel.
                        v.setId(i + 1);
                        if (lastItem != null) {
                            Debug.log(TAG, "updateCategoryGrid: " + lastItem.getId() + "/" + v.getId());
                            lastItem.setNextFocusDownId(v.getId());
                            lastItem.setNextFocusRightId(v.getId());
                            v.setNextFocusUpId(lastItem.getId());
                            v.setNextFocusLeftId(lastItem.getId());
                        } else {
                            mCoverflowPager.setNextFocusDownId(v.getId());
                            mCoverflowPager.setNextFocusRightId(v.getId());
                            v.setNextFocusUpId(mCoverflowPager.getId());
                            v.setNextFocusLeftId(mCoverflowPager.getId());
                        }
                        lastItem = v;

                        // The [ID] marker in the URL template is replaced with the category id.
                        // For example, id 12 puts 12 in its place.
                        String imgUrl = imageUrl.replace("[ID]", String.valueOf(item.id));
                        ViewHolder holder = (ViewHolder) v.getTag();
                        // The listener holds the ViewHolder only weakly, and the request carries
                        // the fragment's hashCode as its tag.
                        RequestManager.getImageLoader().get(imgUrl,
                                new CategoryImageLoaderListener(holder),
                                imageWidth, imageHeight,
                                Constants.BITMAP_CACHE_LIVE_MS,
                                hashCode());

                    } else { // fill with invisible placeholders
                        // Blank filler cells get no click or focus links. i still advances, so the
                        // loop ends after colCount cells.
                        v = new View(getActivity());
                    }

                    TableRow.LayoutParams p = new TableRow.LayoutParams(0,
                            TableRow.LayoutParams.WRAP_CONTENT);
                    p.leftMargin = leftMargin;
                    p.weight = 1;
                    row.addView(v, p);

                    i++;
                }

                mCategoriesGrid.addView(row);
            }
        }
        // The list is stored even when no activity is attached, so a later loadData draws from it
        // and does not fetch again.
        mCategories = data;
    }

    /**
     * Each step moves forward one page with animation. Past the last page it jumps to page 0
     * without animation. For example, with 3 pages and page 2 current, the index is 3, which is
     * not below 3, so the carousel goes to 0. The method posts itself again whenever the roller is
     * enabled, even when the pager has no pages.
     */
    private void changeTodaySpecialImage() {
        Debug.log(TAG, "changeTodaySpecialImage");
        if (mHighlightsRollerEnabled) {
            if ((mCoverflowPager != null) &&
                    (mCoverflowPager.getAdapter() != null) &&
                    (mCoverflowPager.getAdapter().getCount() > 0)) {
                int index = mCoverflowPager.getCurrentItem() + 1;
                if (index < mCoverflowPager.getAdapter().getCount()) {
                    mCoverflowPager.setCurrentItem(index);
                } else {
                    mCoverflowPager.setCurrentItem(0, false);
                }
            }
            mHandler.postDelayed(mChgTodaySpecialImageRunnable, mAutoDuration);
        }
    }

    /**
     * Kept as the tag of each grid cell. The fade-in animation is created the first time a bitmap
     * loads and then reused.
     */
    private static class ViewHolder {
        public FitWidthImageView image;
        public CategoryTextView title;
        public Animation animation;
    }

    /**
     * The layout resource given to super is not used by getView, which inflates category_grid_item
     * itself.
     */
    private class CategoryListAdapter extends ArrayAdapter<Category>
    {
        private static final String TAG = "CategoryListAdapter";

        private Context context;
        private String lang;
        private float aspect;

        public CategoryListAdapter(Context context, String lang, float aspect) {
            super(context, android.R.layout.simple_list_item_2);

            this.context = context;
            this.lang = lang;
            this.aspect = aspect;

            this.setNotifyOnChange(true);
        }

        /**
         * Replaces the contents. A null list leaves the adapter empty.
         */
        public void setData(List<Category> categories) {
            this.clear();
            this.addData(categories);
        }

        public void addData(List<Category> categories) {
            if (categories != null) {
                for (Category category : categories) {
                    this.add(category);
                }
            }
        }

        @Override
        @SuppressLint("DefaultLocale")
        public View getView(int pos, View convertView, ViewGroup parent) {
            Debug.log(TAG, "getView: " + pos);
            View v = null;
            ViewHolder holder;
            if (convertView == null) {
                v = View.inflate(context,
                        R.layout.category_grid_item, null);
                holder = new ViewHolder();
                holder.image = (FitWidthImageView) v
                        .findViewById(R.id.category_image);
                holder.title = (CategoryTextView) v
                        .findViewById(R.id.category_text);

                holder.image.setAspectRatio(aspect);
                holder.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                v.setTag(holder);
            } else {
                v = convertView;
                holder = (ViewHolder) v.getTag();

                holder.image.setImageResource(R.drawable.image_download_light);
                holder.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }

            Category category = getItem(pos);
            String title = "";
            if ("sc".equals(lang)) {
                title = category.nameSc;
                holder.title.setMinLines(1);
                holder.title.setMaxLines(1);
                holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                        16f);
            } else if ("tc".equals(lang)) {
                title = category.nameTc;
                holder.title.setMinLines(1);
                holder.title.setMaxLines(1);
                holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                        16f);
            } else {
                title = category.nameEn.toUpperCase();
                holder.title.setMinLines(2);
                holder.title.setMaxLines(2);
                holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                        13f);
            }
            holder.title.setText(title);
            // add full alpha to the RRGGBB color
            holder.title.setColor(Integer.parseInt(category.color, 16) + 0xff000000);

            return v;
        }

    }

    /**
     * If the holder has been garbage-collected, results are dropped. An error shows the failed
     * image. A bitmap is shown with FIT_XY and fades in over 100 ms only when the response is not
     * immediate. A null bitmap restores the placeholder.
     */
    private static class CategoryImageLoaderListener implements MyImageLoader.ImageListener {
        private WeakReference<ViewHolder> mHolderRef;

        public CategoryImageLoaderListener(ViewHolder holder) {
            mHolderRef = new WeakReference<ViewHolder>(holder);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            Debug.log(TAG, "onErrorResponse: " + error.getMessage());
            ViewHolder holder = mHolderRef.get();
            if (holder != null) {
                holder.image.setImageResource(R.drawable.image_failed_light);
            }
        }

        @Override
        public void onResponse(MyImageLoader.ImageContainer response, boolean isImmediate) {
            ViewHolder holder = mHolderRef.get();
            if (holder != null) {
                if (response.getBitmap() != null) {
                    holder.image.setImageBitmap(response.getBitmap());
                    holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
                    if (!isImmediate) {
                        if (holder.animation == null) {
                            holder.animation = AnimationUtils.loadAnimation(App
                                    .getAppContext(), R.anim.fade_in);
                            holder.animation.setDuration(100);
                        }
                        holder.image.startAnimation(holder.animation);
                    }
                } else {
                    Debug.log(TAG, "onResponse bitmap is null");
                    holder.image.setImageResource(R.drawable.image_download_light);
                    holder.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                }
            }

        }
    };

    /**
     * An empty id list ends highlight loading with an empty pager and does not allow a refresh. A
     * non-empty list continues the chain, and mHighlightsLoading stays true until
     * onGetEventsSuccess runs.
     */
    private void onGetEventIdListSuccess(List<String[]> idList) {
        if (idList == null || idList.size() == 0) {
            mHighlightsLoading = false;
            if (mCoverflowPager != null) {
                mCoverflowPager.setData(new String[0], null, null);
            }
            if (getActivity() != null) {
                Debug.log(TAG, "invalidateOptionsMenu");
                getActivity().supportInvalidateOptionsMenu();
            }
        } else {
            loadHighlightEvents(idList);
        }
    }

    /**
     * The weak reference means a pending request does not keep the fragment alive. If the fragment
     * has already been collected, the response is ignored.
     */
    private static class EventIdListResponseListener implements Response.Listener<List<String[]>> {
        private WeakReference<OverviewFragment> mFragmentRef;

        public EventIdListResponseListener(OverviewFragment fragment) {
            mFragmentRef = new WeakReference<OverviewFragment>(fragment);
        }

        @Override
        public void onResponse(List<String[]> response) {
            OverviewFragment fragment = mFragmentRef.get();
            if (fragment != null) {
                fragment.onGetEventIdListSuccess(response);
            }
        }
    };

    private static class EventsLoaderResponseListener implements EventsAsyncLoader.OnDataLoadedListener {
        private WeakReference<OverviewFragment> mFragmentRef;

        public EventsLoaderResponseListener(OverviewFragment fragment) {
            mFragmentRef = new WeakReference<OverviewFragment>(fragment);
        }

        @Override
        public void onDataLoaded(EventsAsyncLoader.EventsAsyncLoaderResult result) {
            OverviewFragment fragment = mFragmentRef.get();
            if (fragment != null) {
                fragment.onGetEventsSuccess(result);
            }
        }
    };

    /**
     * Runs only while the fragment is attached. If the pager is still empty, it passes null data
     * to it. If older pages exist, it keeps them and shows a toast instead. Either way the refresh
     * button becomes available.
     */
    private void onGetEventIdListFailed() {
        FragmentActivity activity = getActivity(); // check fragment is attached
                                                   // to activity
        if (activity != null) {
            mHighlightsLoading = false;
            mAllowRefresh = true;
            if (mCoverflowPager != null &&
                mCoverflowPager.getCount() == 0) {
                mCoverflowPager.setData(null, null, null);
            } else {
                ToastUtils.showToast(activity, R.string.failed_to_update,
                        Toast.LENGTH_SHORT);
            }
            if (getActivity() != null) {
                Debug.log(TAG, "invalidateOptionsMenu");
                getActivity().supportInvalidateOptionsMenu();
            }
        }
    }

    private static class EventIdListErrorListener implements Response.ErrorListener {
        private WeakReference<OverviewFragment> mFragmentRef;

        public EventIdListErrorListener(OverviewFragment fragment) {
            mFragmentRef = new WeakReference<OverviewFragment>(fragment);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            OverviewFragment fragment = mFragmentRef.get();
            if (fragment != null) {
                fragment.onGetEventIdListFailed();
            }
        }
    };

    /**
     * The request is tagged with the fragment's hashCode and uses the highlight list cache
     * lifetime.
     */
    private void loadHighlights() {
        Debug.log(TAG, "loadHighlights");
        Request<List<String[]>> request = new EventIdListRequest(
                Constants.EVENT_HIGHLIGHTS_URL,
                Constants.HIGHLIGHT_LIST_CACHE_LIVE_MS,
                new EventIdListResponseListener(this),
                new EventIdListErrorListener(this));
        request.setTag(hashCode());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * Gives the ids, the language and the tag to EventsAsyncLoader. The result comes back through
     * onGetEventsSuccess.
     */
    private void loadHighlightEvents(List<String[]> eventIds) {
        new EventsAsyncLoader(eventIds, mLang, hashCode())
                .load(new EventsLoaderResponseListener(this));
    }

    /**
     * There are three outcomes. An error is handled the same way as an id list failure. A result
     * served from cache still shows its events, but it also shows a toast and allows a refresh. An
     * empty result gives the pager empty data. Arrays here comes from the backport library.
     */
    private void onGetEventsSuccess(EventsAsyncLoader.EventsAsyncLoaderResult result) {
        FragmentActivity activity = getActivity(); // check fragment is attached
                                                   // to activity
        if (activity != null) {
            mHighlightsLoading = false;
            if (result.hasError) {
                mAllowRefresh = true;
                if (mCoverflowPager != null &&
                    mCoverflowPager.getCount() == 0) {
                    mCoverflowPager.setData(null, null, null);
                } else {
                    ToastUtils.showToast(activity, R.string.failed_to_update,
                            Toast.LENGTH_SHORT);
                }
            } else {
                if (result.fromCache) {
                    mAllowRefresh = true;
                    ToastUtils.showToast(activity, R.string.failed_to_update,
                            Toast.LENGTH_SHORT);
                }
                Event[] events = result.events;
                if (events != null && events.length != 0) {
                    updateHighlightsPager(Arrays.asList(events));
                } else {
                    if (mCoverflowPager != null) {
                        mCoverflowPager.setData(new String[0], null, null);
                    }
                }
            }
            if (getActivity() != null) {
                Debug.log(TAG, "invalidateOptionsMenu");
                getActivity().supportInvalidateOptionsMenu();
            }
        }
    }

    /**
     * The empty view is shown for both a null and an empty list. A non-empty list replaces the
     * grid.
     */
    private void showCategoryList(List<Category> response) {
        mCategoriesLoading = false;
        mCategoriesProgress.setVisibility(View.GONE);
        if (response == null || response.size() == 0) {
            Debug.log(TAG, "loadCategories empty result");
            mCategoriesEmpty.setVisibility(View.VISIBLE);
            mCategoriesGrid.setVisibility(View.GONE);
        } else {
            Debug.log(TAG, "loadCategories: " + response.size());
            mCategoriesEmpty.setVisibility(View.GONE);
            mCategoriesGrid.setVisibility(View.VISIBLE);
            updateCategoryGrid(response);
        }
        // Either way loading has ended, so the refresh item leaves its progress view.
        if (getActivity() != null) {
            Debug.log(TAG, "invalidateOptionsMenu");
            getActivity().supportInvalidateOptionsMenu();
        }
    }

    private static class CategoryListResponseListener implements
            Response.Listener<List<Category>> {

        private WeakReference<OverviewFragment> mFragmentRef;

        public CategoryListResponseListener(OverviewFragment fragment) {
            mFragmentRef = new WeakReference<OverviewFragment>(fragment);
        }

        @Override
        public void onResponse(List<Category> response) {
            Log.d("TEST12",response.toString());
            OverviewFragment fragment = mFragmentRef.get();
            if (fragment != null) {
                fragment.showCategoryList(response);
            }
        }

    };

    /**
     * A failure shows the same empty view as an empty result, but unlike that case it also allows
     * a refresh.
     */
    private void onGetCategoryListFailed() {
        Debug.log(TAG, "loadCategories error");
        mCategoriesLoading = false;
        mAllowRefresh = true;
        mCategoriesProgress.setVisibility(View.GONE);
        mCategoriesEmpty.setVisibility(View.VISIBLE);
        mCategoriesGrid.setVisibility(View.GONE);
        if (getActivity() != null) {
            Debug.log(TAG, "invalidateOptionsMenu");
            getActivity().supportInvalidateOptionsMenu();
        }
    }

    private static class CategoryListErrorListener implements Response.ErrorListener {
        private WeakReference<OverviewFragment> mFragmentRef;

        public CategoryListErrorListener(OverviewFragment fragment) {
            mFragmentRef = new WeakReference<OverviewFragment>(fragment);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            Log.d("TEST123",error.toString());
            OverviewFragment fragment = mFragmentRef.get();
            if (fragment != null) {
                fragment.onGetCategoryListFailed();
            }
        }
    };

    /**
     * Tagged with the fragment's hashCode, the same tag the highlights requests and image loads
     * use.
     */
    private void loadCategories() {
        Log.d(TAG, "loadCategories");
        Request<List<Category>> request = new CategoryListRequest(
                new CategoryListResponseListener(this),
                new CategoryListErrorListener(this));
        request.setTag(hashCode());
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * If the fragment has been collected, run does nothing. changeTodaySpecialImage never runs, so
     * no further post is made and the chain stops.
     */
    private static class ChangeTodaySpecialImageRunnable implements Runnable {
        private WeakReference<OverviewFragment> mFragmentRef;

        public ChangeTodaySpecialImageRunnable(OverviewFragment fragment) {
            mFragmentRef = new WeakReference<OverviewFragment>(fragment);
        }

        public void run() {
            OverviewFragment fragment = mFragmentRef.get();
            if (fragment != null) {
                fragment.changeTodaySpecialImage();
            }
        }
    };

}
