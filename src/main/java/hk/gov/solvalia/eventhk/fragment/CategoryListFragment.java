/*
 * Shows events grouped by category as scrolling tabs over a ViewPager, with one EventListView page
 * per category. A Volley request fetches the category list. Weakly held listeners pass its result
 * to showCategoryList or onGetCategoryListFailed, which store the new list in AppDataManager or
 * fall back to the list cached there, then rebuild both adapters in updateTabsAndPager.
 * mCurrentCategory holds the visible category's id as a string: it changes on each page change, is
 * saved with the instance state, and is used to reselect a page and restore its scroll position.
 * Each page loads its events from a per-category URL.
 */
package hk.gov.solvalia.eventhk.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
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
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import hk.gov.solvalia.eventhk.R;
import hk.gov.solvalia.eventhk.activity.MainActivity;
import hk.gov.solvalia.eventhk.activity.OnActionBarTitleChangeListener;
import hk.gov.solvalia.eventhk.constants.Constants;
import hk.gov.solvalia.eventhk.model.Category;
import hk.gov.solvalia.eventhk.model.DisplayEvent;
import hk.gov.solvalia.eventhk.util.AndroidUtils;
import hk.gov.solvalia.eventhk.util.AppDataManager;
import hk.gov.solvalia.eventhk.util.Debug;
import hk.gov.solvalia.eventhk.util.ToastUtils;
import hk.gov.solvalia.eventhk.util.UserSettingsManager;
import hk.gov.solvalia.eventhk.view.CategoryTextView;
import hk.gov.solvalia.eventhk.view.EventListView;
import hk.gov.solvalia.eventhk.view.ScrollingTabsView;
import hk.gov.solvalia.eventhk.view.TabsAdapter;
import hk.gov.solvalia.eventhk.volley.CategoryListRequest;
import hk.gov.solvalia.eventhk.volley.RequestManager;

import java.lang.ref.WeakReference;
import java.util.List;

public class CategoryListFragment extends EventListFragment implements
        OverlayFragment {
    private static final String TAG = "CategoryListFragment";

    /**
     * Bundle key used both for the newInstance argument and for the saved instance state, so
     * onCreate reads the category id the same way from either source.
     */
    private static final String STATE_CATEGORY_ID = "categoryId";

    private OnActionBarTitleChangeListener mTitleChangeListener;
    private BaseFragment.OnNavMenuChangeListener mOnNavMenuChangeListener;

    /**
     * Last category list shown. Because the fragment is retained, this survives recreation of the
     * view, which lets onCreateView's loadCategories(false) reuse it; refresh sets it to null to
     * force a new request.
     */
    private List<Category> mCategories;
    private ScrollingTabsView mScrollingTabs;
    private ViewPager mPager;
    private EventListPagerAdapter mEventListPagerAdapter;
    private CategoryListScrollingTabsAdapter mScrollingTabsAdapter;
    private String mLang;
    /**
     * Image width is the full display width in pixels and the height is derived in onCreate from
     * the font scale; both go to every EventListView's setup.
     */
    private int mImageWidth;
    private int mImageHeight;
    private TextView mTopPaddingView;
    private View mProgress;
    private View mEmpty;
    /**
     * Id of the selected category as a decimal string, parsed with Long.parseLong when matched
     * against Category.id; null until a category list is first shown, when it becomes the first
     * category's id.
     */
    private String mCurrentCategory = null;
    /**
     * Per-page list models keyed by pager position; an entry is created in instantiateItem and
     * dropped in destroyItem, so it exists only while that page's view does.
     */
    private SparseArray<EventListView.EventListViewModel> mEventListDatas = new SparseArray<>();

    /**
     * Builds the fragment with the initial category id (null selects the first category) and a top
     * margin in pixels, which onActivityCreated applies only when non-zero.
     */
    public static CategoryListFragment newInstance(String currentCategory, int topMargin) {
        CategoryListFragment f = new CategoryListFragment();

        Bundle args = new Bundle();
        args.putString(STATE_CATEGORY_ID, currentCategory);
        args.putInt("actionBarHeight", topMargin);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        Debug.log(TAG, "onAttach");

        super.onAttach(activity);

        // Both listeners are optional: a host activity that implements neither just leaves the
        // fields null, and onResume skips those calls.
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

        // Cleared so no callback reaches an activity the fragment is no longer attached to.
        mTitleChangeListener = null;
        mOnNavMenuChangeListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Debug.log(TAG, "onCreate");

        // Retain this fragment across configuration changes.
        setRetainInstance(true);
        setHasOptionsMenu(true);

        // After the fragment is recreated the saved state wins over the arguments, so the category
        // last viewed is reselected instead of the one passed to newInstance.
        if (savedInstanceState != null) {
            mCurrentCategory = savedInstanceState.getString(STATE_CATEGORY_ID);

            Debug.log(TAG, "onCreate from instance state: " + mCurrentCategory);
        } else {
            mCurrentCategory = getArguments().getString(STATE_CATEGORY_ID);

            Debug.log(TAG, "onCreate from arguments: " + mCurrentCategory);
        }

        super.onCreate(savedInstanceState);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // The height scales 150 dp by the font scale before conversion to pixels; for example a
        // fontScale of 1.3 gives 195 dp, and the int cast drops any fraction.
        mImageWidth = displaymetrics.widthPixels;
        // Increase the height of image if the font scale is large
        mImageHeight = AndroidUtils.getPixelsFromDp((int) (getActivity().getResources().getConfiguration().fontScale * 150.0f));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Debug.log(TAG, "onCreateView");

        super.onCreateView(inflater, container, savedInstanceState);

        // Read again on each view creation so tab names and page data follow the current language
        // setting.
        mLang = UserSettingsManager.getLocaleString();

        View rootView = inflater.inflate(R.layout.category_list, container, false);
        mTopPaddingView = (TextView) rootView.findViewById(R.id.category_list_top_padding);
        mProgress = rootView.findViewById(R.id.category_list_progress);
        mEmpty = rootView.findViewById(R.id.category_list_empty);
        mScrollingTabs = (ScrollingTabsView) rootView.findViewById(R.id.category_list_scrolling_tabs);
        mPager = (ViewPager) rootView.findViewById(R.id.category_list_pager);
        Log.d(TAG, "onCreateView");
        //start to load categories
        loadCategories(false);

        return rootView;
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

        // Each time the fragment comes to the front, the host is told to show the categories title
        // and mark the categories navigation entry.
        if (mTitleChangeListener != null) {
            mTitleChangeListener.onTitleChange(R.string.categories);
        }

        if (mOnNavMenuChangeListener != null) {
            mOnNavMenuChangeListener.onCurrentNavItemChanged(MainActivity.NAV_CATEGORIES);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Debug.log(TAG, "onActivityCreated");

        // Bundle.getInt returns 0 for a missing key, so an absent or zero height leaves the
        // padding view as the layout defined it.
        if (getArguments() != null && getArguments().getInt("actionBarHeight") != 0) {
            setTopMargin(getArguments().getInt("actionBarHeight"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The page change listener keeps mCurrentCategory current, so this saves the category
        // whose page is on screen.
        outState.putString(STATE_CATEGORY_ID, mCurrentCategory);

        Debug.log(TAG, "onSaveInstanceState: " + mCurrentCategory);
    }

    @Override
    public void onPause() {
        super.onPause();

        Debug.log(TAG, "onPause");
    }

    @Override
    public void onDestroy() {
        Debug.log(TAG, "onDestroy");

        super.onDestroy();

        // The cast holds because instantiateItem adds only EventListView pages to the pager;
        // destroy() is called on each one still attached.
        if (mPager != null) {
            int count = mPager.getChildCount();

            for (int i = 0; i < count; i++) {
                EventListView listView = (EventListView) mPager.getChildAt(i);
                listView.destroy();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Debug.log(TAG, "onCreateOptionsMenu");

        super.onCreateOptionsMenu(menu, inflater);

        // Run on both creation and preparation of the menu, so a supportInvalidateOptionsMenu call
        // after loading reaches it; updateActionItems only logs.
        updateActionItems(menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        updateActionItems(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Debug.log(TAG, "onOptionsItemSelected: " + item.getItemId());

        // Returning false leaves the item unconsumed so the activity or other fragments may still
        // handle it.
        return false;
    }

    @Override
    public void setTopMargin(int topMargin) {
        Debug.log(TAG, "setTopMargin: " + topMargin);

        // Non-positive margins are ignored, and the height is set only when it differs from the
        // current one.
        if (topMargin > 0) {
            if (mTopPaddingView.getHeight() != topMargin) {
                mTopPaddingView.setHeight(topMargin);
            }
        }
    }

    @Override
    public void refresh() {
        // Forces a network request by discarding the categories held in mCategories.
        loadCategories(true);
    }

    @Override
    protected EventListView getEventListView() {
        // Pages are tagged with their Integer position in instantiateItem, so the current item
        // number finds the visible list; the result is null if that page is not instantiated.
        return (EventListView) mPager.findViewWithTag(mPager.getCurrentItem());
    }

    private void updateActionItems(Menu menu){
    	Debug.log(TAG, "updateActionItems");
    }
    /**
     * Show category list
     * 
     * @param categories
     */
    private void showCategoryList(List<Category> categories) {
        FragmentActivity activity = getActivity();

        if (activity == null) {
            return;
        }

        mProgress.setVisibility(View.GONE);

        // An empty or null response is handled like a failed request: the list cached in
        // AppDataManager is shown with a failed-to-update toast, or the empty view if nothing is
        // cached.
        if (categories == null || categories.size() == 0) {
            // Refresh failed. Show previous successful data
            enableRefresh();

            List<Category> cachedCategories = AppDataManager.getCategories();
            if (cachedCategories != null && cachedCategories.size() != 0) {
                mCategories = cachedCategories;
                updateTabsAndPager(mCategories);

                mScrollingTabs.setVisibility(View.VISIBLE);
                mEmpty.setVisibility(View.GONE);
                mPager.setVisibility(View.VISIBLE);

                ToastUtils.showToast(activity, R.string.failed_to_update,
                        Toast.LENGTH_SHORT);
            } else {
                mEmpty.setVisibility(View.VISIBLE);
            }
        } else {
            Debug.log(TAG,
                    "Categories onLoadFinished: " + categories.size());

            mCategories = categories;
            // Only a non-empty list replaces the AppDataManager cache, so a later failure can
            // still fall back to it.
            AppDataManager.setCategories(categories);
            updateTabsAndPager(mCategories);

            mEmpty.setVisibility(View.GONE);
            mScrollingTabs.setVisibility(View.VISIBLE);
            mPager.setVisibility(View.VISIBLE);
        }
        
        if(getActivity() != null){
        	// Force an update of the options menu 
        	// when the data has finished loading.
        	getActivity().supportInvalidateOptionsMenu();
        }
    }

    /**
     * Error path of the Volley request. It uses the same cache fallback as an empty response but
     * does not invalidate the options menu.
     */
    private void onGetCategoryListFailed() {
        FragmentActivity activity = getActivity();

        if (activity == null) {
            return;
        }

        // Refresh failed. Show previous successful data
        enableRefresh();

        List<Category> cachedCategories = AppDataManager.getCategories();

        if (cachedCategories != null && cachedCategories.size() != 0) {
            mCategories = cachedCategories;
            updateTabsAndPager(mCategories);

            mScrollingTabs.setVisibility(View.VISIBLE);
            mEmpty.setVisibility(View.GONE);

            mPager.setVisibility(View.VISIBLE);

            ToastUtils.showToast(activity, R.string.failed_to_update,
                    Toast.LENGTH_SHORT);
        } else {
            mEmpty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Start to load categories with Volley request queue
     * 
     * @param refresh
     */
    private void loadCategories(boolean refresh) {
    	 Log.d(TAG, "loadCategories");
        // A refresh drops the held list, so the request below is always sent.
        if (refresh) {
            mCategories = null;
        }

        // Reusing the held list shows it straight away without touching AppDataManager or the
        // network.
        if (mCategories != null && !mCategories.isEmpty()) {
            // Use cached categories if no need to refresh
            updateTabsAndPager(mCategories);
            Log.d(TAG, "33");
            mProgress.setVisibility(View.GONE);
            mScrollingTabs.setVisibility(View.VISIBLE);
            mEmpty.setVisibility(View.GONE);
            mPager.setVisibility(View.VISIBLE);
            return;
        }

        try {
        	Log.d(TAG, (mCategories == null)?"11":"22");
            // The listeners hold the fragment weakly, so a pending request does not keep a
            // destroyed fragment alive; if the fragment has been collected, the result is dropped.
            Response.Listener<List<Category>> listener = new CategoryListResponseListener(
                    this);
            Response.ErrorListener errorListener = new CategoryListErrorListener(
                    this);

            CategoryListRequest request = new CategoryListRequest(listener,
                    errorListener);
            // Tagged with the fragment's hashCode, the same value passed to each EventListView's
            // setup, so all of this fragment's requests share one Volley tag.
            request.setTag(this.hashCode());
            RequestQueue requestQueue = RequestManager.getRequestQueue();
            requestQueue.add(request);
        } catch (Exception e) {
            Log.e(TAG, "Failed to get categories", e);
            mEmpty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Update ScrollingTabsView and ViewPager
     * 
     * @param categories
     */
    private void updateTabsAndPager(List<Category> categories) {
        Debug.log(TAG, "updateTabsAndPager: " + mCurrentCategory);

        // A new adapter is built on every call. Every caller passes a non-empty list, and the else
        // branch below relies on this when it reads the first category.
        mEventListPagerAdapter = new EventListPagerAdapter(getActivity(), categories, mLang);
        mPager.setAdapter(mEventListPagerAdapter);

        if (mCurrentCategory != null) {
            // Selects, without animation, the page whose category id matches; for ids [5, 9, 12]
            // and mCurrentCategory "9" this calls setCurrentItem(1, false). With no match,
            // setCurrentItem is not called.
            long categoryId = Long.parseLong(mCurrentCategory);

            int count = categories.size();

            for (int i = 0; i < count; i++) {
                if (categories.get(i).id == categoryId) {
                    Debug.log(TAG, "setCurrentItem: " + i);
                    mPager.setCurrentItem(i, false);
                    break;
                }
            }
        } else {
            mCurrentCategory = String.valueOf(categories.get(0).id);
        }

        mScrollingTabsAdapter = new CategoryListScrollingTabsAdapter(getActivity(), mLang, categories);
        // The listener keeps mCurrentCategory equal to the selected page's category id, which
        // onSaveInstanceState and the scroll restore in instantiateItem depend on.
        mScrollingTabs.setViewPager(mPager, new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                Debug.log(TAG, "onPageSelected: " + position);
                Category category = mEventListPagerAdapter.getCategory(position);
                if (category != null) {
                    mCurrentCategory = String.valueOf(category.id);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                
            }
            
        });
        mScrollingTabs.setAdapter(mScrollingTabsAdapter);
    }

    /**
     * Builds one EventListView per category on demand; the page view itself serves as the key
     * object, which is why isViewFromObject compares by identity.
     */
    private class EventListPagerAdapter extends PagerAdapter {

        /**
         * Shadows the fragment's field, so the pages keep the list this adapter was built with
         * even if the fragment's list is replaced.
         */
        private List<Category> mCategories;
        private Context mContext;
        private String mLang;

        public EventListPagerAdapter(Context context, List<Category> categories, String lang) {
            mContext = context;
            mCategories = categories;
            mLang = lang;
        }

        @Override
        public int getCount() {
            return mCategories.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(final View container, final int position) {
            Debug.log(TAG, "EventListPagerAdapter instantiateItem: " + position);

            final Category category = mCategories.get(position);
            // The category color is a hex RGB string; adding 0x10 << 24 sets a low alpha byte, so
            // "FF8800" becomes 0x10FF8800, a faint tint.
            final int color = Integer.parseInt(category.color, 16) + (0x10 << 24);

            final EventListView eventListView = new EventListView(mContext);
            eventListView.clearFocus();
            // Each list gets the fragment's hashCode as its request tag, the shared image size,
            // the tinted color, the language and the result of getShowingEventId.
            eventListView.setup(mContext, CategoryListFragment.this.hashCode(),
                    mImageWidth, mImageHeight, color, mLang, getShowingEventId());

            if (isDualPane()) {
                eventListView.setChoiceModeSingle();
            }

            eventListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> listView, View eventView, int position, long id) {
                    // Before opening the clicked event, clears the showing event on every other
                    // page's list, so only the clicked list keeps one.
                    int count = mPager.getChildCount();

                    for (int i = 0; i < count; i++) {
                        EventListView neighborListView = (EventListView) mPager.getChildAt(i);

                        if (eventListView != neighborListView) {
                            neighborListView.clearShowingEvent();
                        }
                    }

                    DisplayEvent event = (DisplayEvent) listView.getAdapter().getItem(position);
                    showEventDetails(event.event.id, event.event.site);
                }

            });

            // The [ID] placeholder in the URL template is replaced by the category id; for id 42
            // the URL carries 42 in that place.
            String url = Constants.CATEGORY_EVENT_ID_LIST_URL.replace("[ID]", String.valueOf(category.id));
            Log.e(TAG, "Failed to parse URL: " + url);

            Debug.log(TAG, "before loadData: " + position);

            // Reuses the model stored for this position if there is one; otherwise a new model is
            // created and stored before loading.
            EventListView.EventListViewModel data = mEventListDatas.get(position);

            if (data == null) {
                data = new EventListView.EventListViewModel();

                mEventListDatas.put(position, data);
            }

            eventListView.loadData(url, data, new EventListView.EventListViewListener() {

                @Override
                public void OnEventsLoaded(boolean fromCache, Long[] zeroByteEventIds) {

                    // Refresh is enabled when the events came from the cache, and also when no
                    // events were loaded.
                    if (fromCache) {
                        enableRefresh();
                    }
                 // Force an update of the options menu 
                	// when the data has finished loading.
                	FragmentActivity activity = getActivity();
                	if(activity!=null){
                		activity.supportInvalidateOptionsMenu();
                	}
                }

                @Override
                public void OnNoEventsLoaded() {
                    enableRefresh();

                    // Force an update of the options menu 
                	// when the data has finished loading.
                	FragmentActivity activity = getActivity();
                	if(activity!=null){
                		activity.supportInvalidateOptionsMenu();
                	}
                }

                @Override
				public void onPreDisplayEvents(List<DisplayEvent> events) {
					//Do nothing here
				}

				@Override
				public void onFirstPageLoaded(List<String[]> eventIdList) {
					// Do nothing here 
				}
            });

            ((ViewPager) container).addView(eventListView, 0);
            // The tag is the Integer position that getEventListView looks up. Because pages are
            // inserted at child index 0, child order does not follow position, so lookups must go
            // by tag.
            eventListView.setTag(position);

            // Only the page of the selected category restores a scroll position, and only when
            // getEventListScrollPos returns one.
            if (mCurrentCategory != null) {
                if (category.id == Long.parseLong(mCurrentCategory) && getEventListScrollPos() != null) {
                    int[] scrollPos = getEventListScrollPos();
                    Debug.log(TAG, "setScrollPosition: " + scrollPos[0] + ", " + scrollPos[1]);
                    eventListView.setScrollPosition(scrollPos);
                }
            }

            return eventListView;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            Debug.log(TAG, "destroyItem: " + position);

            // Destroys the list, removes it from the pager and drops its model, so a later
            // instantiateItem for this position starts from a new model.
            EventListView listView = (EventListView) object;
            listView.destroy();
            ((ViewPager) container).removeView((View) object);

            mEventListDatas.remove(position);
        }

        public Category getCategory(int position) {
            // Returns null for a position past the end instead of throwing, which the null check
            // in onPageSelected handles.
            if (mCategories != null && position < mCategories.size()) {
                return mCategories.get(position);
            }

            return null;
        }

    }

    /**
     * Static, with only a weak reference, so the queued request holds no strong link to the
     * fragment or its views.
     */
    private static class CategoryListResponseListener implements Response.Listener<List<Category>> {
        private WeakReference<CategoryListFragment> mFragmentRef = null;

        public CategoryListResponseListener(CategoryListFragment fragment) {
            mFragmentRef = new WeakReference<CategoryListFragment>(fragment);
        }

        @Override
        public void onResponse(List<Category> categories) {
            CategoryListFragment fragment = mFragmentRef.get();

            if (fragment != null) {
                fragment.showCategoryList(categories);
            }
        }
    }

    private static class CategoryListErrorListener implements Response.ErrorListener {
        private WeakReference<CategoryListFragment> mFragmentRef = null;

        public CategoryListErrorListener(CategoryListFragment fragment) {
            mFragmentRef = new WeakReference<CategoryListFragment>(fragment);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            CategoryListFragment fragment = mFragmentRef.get();

            if (fragment != null) {
                fragment.onGetCategoryListFailed();
            }
        }
    }

    /**
     * Supplies tab views and their selected look to ScrollingTabsView; the maximum tab width is
     * fixed once, at construction, from the screen width.
     */
    private class CategoryListScrollingTabsAdapter implements TabsAdapter {

        private Context mContext;
        private List<Category> categories;
        private int mMaxTabWidth;

        public CategoryListScrollingTabsAdapter(Context context, String lang,
                List<Category> categories) {
            mContext = context;

            // This class has no mLang field, so this writes the fragment's mLang, which getView
            // then reads.
            mLang = lang;
            this.categories = categories;

            // Tabs are capped at a third of the screen width in single pane and a fifth in dual
            // pane; a 1080-pixel-wide screen gives 360, and a 1920-pixel one in dual pane gives
            // 384.
            if (!isDualPane()) {
                mMaxTabWidth = (int) (AndroidUtils
                        .getScreenDimension(context).x * 1.0f / 3);
            } else {
                mMaxTabWidth = (int) (AndroidUtils
                        .getScreenDimension(context).x * 1.0f / 5);
            }
        }

        @Override
        public View getView(int position) {
            // A new tab view is inflated on every call. Its first child must be the
            // CategoryTextView, and the ViewHolder kept as its tag lets onTabSelected reach that
            // view later.
            ViewGroup view = (ViewGroup) View.inflate(mContext,
                    R.layout.category_tab_scrolling, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.category = (CategoryTextView) view.getChildAt(0);
            view.setTag(viewHolder);

            viewHolder.category.setMaxWidth(mMaxTabWidth);

            // A position past the end of the list leaves the tab with no text or color, though the
            // width cap still applies.
            if (position < categories.size()) {
                Category category = categories.get(position);

                String tabName = null;

                // Simplified and traditional Chinese names get one line at 15sp; for any other
                // language the English name gets two lines at 13sp.
                if ("sc".equals(mLang)) {
                    tabName = category.nameSc;

                    // 1 line
                    viewHolder.category.setMinLines(1);
                    viewHolder.category.setMaxLines(1);
                    viewHolder.category.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                } else if ("tc".equals(mLang)) {
                    tabName = category.nameTc;

                    // 1 line
                    viewHolder.category.setMinLines(1);
                    viewHolder.category.setMaxLines(1);
                    viewHolder.category.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                } else {
                    tabName = category.nameEn;

                    // 2 lines
                    viewHolder.category.setMinLines(2);
                    viewHolder.category.setMaxLines(2);
                    viewHolder.category.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                }

                viewHolder.category.setText(tabName);
                // Here the alpha byte is 0xFF, making the tab color opaque, so "FF8800" becomes
                // 0xFFFF8800.
                viewHolder.category.setColor(Integer.parseInt(category.color, 16) + (0xFF << 24));
            }

            return view;
        }

        @Override
        public void onTabSelected(List<View> tabs, int selectedPos) {
            Debug.log(TAG, "onTabSelected: " + selectedPos);

            // A null tab list is ignored; otherwise only the tab at selectedPos gets full white
            // text and every other tab is dimmed.
            if (tabs == null) {
                return;
            }

            for (int i = 0; i < tabs.size(); i++) {
                ViewHolder viewHolder = (ViewHolder) tabs.get(i).getTag();

                if (i == selectedPos) {
                    viewHolder.category.setTextColor(0xFFFFFFFF); // White
                } else {
                    viewHolder.category.setTextColor(0x66FFFFFF); // 40% White
                }
            }
        }

        public class ViewHolder {
            public CategoryTextView category;
        }

    }

    @Override
    protected Boolean isDefaultRightPaneShown() {
        // Always reports that the default right pane is shown.
        return true;
    }
    
    @Override
    public void refreshEventsStatus() {
        // Refresh all displayed events
        if (mPager != null) {
            // Unlike onDestroy, this checks each child's type before calling
            // refreshDisplayedEvents, so any other view in the pager is skipped.
            int count = mPager.getChildCount();
            for (int i = 0; i < count; i++) {
                View v = mPager.getChildAt(i);
                if (v instanceof EventListView) {
                    ((EventListView)v).refreshDisplayedEvents();
                }
            }
        }
    }
}
