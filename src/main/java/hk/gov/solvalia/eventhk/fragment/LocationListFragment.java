/*
 * Shows major venues grouped by region. A Volley request fetches the venue list, and the venues
 * are grouped by region in the order each region first appears. Each region becomes a ViewPager
 * page with a matching scrolling tab. Only the current page holds a real grid: when paging
 * settles, initiateLocationListViews moves one shared TableLayout onto the selected page, puts
 * progress placeholders on the others, reuses row and card views, and cancels stale image loads.
 * The instance is retained, so the loaded list and selected region survive activity recreation,
 * and loadLocations can rebuild the pages without a network call.
 */
package hk.gov.solvalia.eventhk.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import hk.gov.solvalia.eventhk.R;
import hk.gov.solvalia.eventhk.activity.MainActivity;
import hk.gov.solvalia.eventhk.activity.OnActionBarTitleChangeListener;
import hk.gov.solvalia.eventhk.constants.Constants;
import hk.gov.solvalia.eventhk.context.App;
import hk.gov.solvalia.eventhk.model.MajorVenue;
import hk.gov.solvalia.eventhk.util.AndroidUtils;
import hk.gov.solvalia.eventhk.util.Debug;
import hk.gov.solvalia.eventhk.util.UserSettingsManager;
import hk.gov.solvalia.eventhk.view.CategoryTextView;
import hk.gov.solvalia.eventhk.view.FitWidthImageView;
import hk.gov.solvalia.eventhk.view.ScrollingTabsView;
import hk.gov.solvalia.eventhk.view.TabsAdapter;
import hk.gov.solvalia.eventhk.volley.LocationListRequest;
import hk.gov.solvalia.eventhk.volley.MyImageLoader;
import hk.gov.solvalia.eventhk.volley.RequestManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationListFragment extends BaseFragment implements OverlayFragment {

    private final static String TAG = "LocationListFragment";
    
    /**
     * Bundle key for mCurrentRegionPos; onCreate reads it back and onSaveInstanceState writes it.
     */
    private static final String STATE_REGION_POS = "regionPos";

    /**
     * Set in onAttach only when the host implements each interface and cleared in onDetach, so
     * every use checks for null.
     */
    private OnLocationSelectedListener mOnLocationSelectedListener;
    private OnActionBarTitleChangeListener mTitleChangeListener;
    private OnNavMenuChangeListener mOnNavMenuChangeListener;

    private String mLang;
    /**
     * Last non-empty venue list; null or empty makes loadLocations go to the network. It survives
     * view recreation because the instance is retained.
     */
    private List<MajorVenue> mLocations;
    private LocationListPagerAdapter mLocationListPagerAdapter;
    private View mProgress;
    private View mEmpty;
    private ScrollingTabsView mScrollingTabs;
    private LocationListScrollingTabsAdapter mScrollingTabsAdapter;
    private ViewPager mPager;
    private TextView mTopPaddingView;
    /**
     * Index of the selected region page. It is updated on page selection and reapplied after the
     * pager is rebuilt, but only when it is within range.
     */
    private int mCurrentRegionPos = 0;

    /**
     * Used to defer grid building until the pager's scroll-state callback has returned.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * One grid that is moved between pages rather than inflated per page; it is created lazily in
     * initiateLocationListViews.
     */
    private TableLayout mLocationGridReuse = null;

    public interface OnLocationSelectedListener {
        public void onLocationSelected(MajorVenue location);
    }

    /**
     * The action bar height travels in the arguments; a value of 0 means onActivityCreated applies
     * no top margin.
     */
    public static LocationListFragment newInstance(int actionBarHeight) {
        LocationListFragment fragment = new LocationListFragment();
        Bundle args = new Bundle();
        args.putInt("actionBarHeight", actionBarHeight);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        Debug.log(TAG, "onAttach");
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        if (activity instanceof OnLocationSelectedListener) {
            mOnLocationSelectedListener = (OnLocationSelectedListener) activity;
        }
        if (activity instanceof OnActionBarTitleChangeListener) {
            mTitleChangeListener = (OnActionBarTitleChangeListener) activity;
        }
        if(activity instanceof OnNavMenuChangeListener) {
            mOnNavMenuChangeListener = (OnNavMenuChangeListener) activity;
        }
    }
    
    @Override
    public void onDetach() {
    	Debug.log(TAG, "onDetach");
    	super.onDetach();
    	mOnLocationSelectedListener = null;
    	mTitleChangeListener = null;
    	mOnNavMenuChangeListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// Retaining the instance keeps mLocations and mCurrentRegionPos across activity
    	// recreation; onDestroyView drops the grid because it was inflated for the old activity.
    	setRetainInstance(true);
        setHasOptionsMenu(true);
        if(savedInstanceState != null) {
        	mCurrentRegionPos = savedInstanceState.getInt(STATE_REGION_POS);
        }
        super.onCreate(savedInstanceState);
        Debug.log(TAG, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Debug.log(TAG, "onCreateView");
        super.onCreateView(inflater, container, savedInstanceState);
        // Read on every view creation, so a language change shows up the next time the view is
        // built.
        mLang = UserSettingsManager.getLocaleString();
        View view = inflater.inflate(R.layout.location_list, container, false);
        mTopPaddingView = (TextView) view.findViewById(R.id.location_list_top_padding);
        mProgress = view.findViewById(R.id.location_list_progress);
        mEmpty = view.findViewById(R.id.location_list_empty);
        mScrollingTabs = (ScrollingTabsView) view.findViewById(R.id.location_list_scrolling_tabs);
        mPager = (ViewPager) view.findViewById(R.id.location_list_pager);
        mPager.setPageMargin(AndroidUtils.getPixelsFromDp(5));
        // With a retained non-empty mLocations, this builds the pages at once; otherwise it queues
        // a request and leaves the progress view showing.
        loadLocations(false);
        return view;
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
        if(mTitleChangeListener != null) {
            mTitleChangeListener.onTitleChange(getResources().getString(R.string.major_venues));
        }
        if(mOnNavMenuChangeListener != null) {
            mOnNavMenuChangeListener.onCurrentNavItemChanged(MainActivity.NAV_VENUES);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Debug.log(TAG, "onActivityCreated");
        // getInt returns 0 when the key is absent, so a missing height and an explicit 0 are both
        // skipped.
        if(getArguments() != null && getArguments().getInt("actionBarHeight") != 0) {
            setTopMargin(getArguments().getInt("actionBarHeight"));
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	outState.putInt(STATE_REGION_POS, mCurrentRegionPos);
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
    	if(mLocationListPagerAdapter != null) {
    		mLocationListPagerAdapter.destroy();
    	}
    }
        
    @Override
    public void onDestroyView() {
    	super.onDestroyView();
    	// The shared grid was built for this view's activity; the next view builds its own.
    	mLocationGridReuse = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Debug.log(TAG, "onCreateOptionsMenu");
        super.onCreateOptionsMenu(menu, inflater);
        updateActionItems(menu);
    }
    
    private void updateActionItems(Menu menu) {

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        updateActionItems(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Debug.log(TAG, "onOptionsItemSelected: " + item.getItemId());
        // Returning false lets other menu handlers process the item.
        return false;
    }

    @Override
    public void setTopMargin(int topMargin) {
    	Debug.log(TAG, "setTopMargin: " + topMargin);
        // Only positive margins apply, and the height is set only when it changes. mTopPaddingView
        // must already exist; onActivityCreated runs after onCreateView.
        if(topMargin > 0 && mTopPaddingView.getHeight() != topMargin) {
            mTopPaddingView.setHeight(topMargin);
        }
    }

    /*
     * Loaders
     */

    private void loadLocations(boolean forceReload) {
        // With forceReload false, cached venues are reused unless the list is empty. An empty list
        // counts as not loaded, so it triggers a new request.
        Debug.log(TAG, "loadLocations");
        if (forceReload) {
            mLocations = null;
        }
        if (mLocations == null || mLocations.size() == 0) {
            try {
                // The response is cached for the given lifetime. The request is tagged with the
                // fragment's hashCode, the same tag that the image loads in
                // initiateLocationListViews pass.
                Request<List<MajorVenue>> request = new LocationListRequest(Constants.EVENT_LOCATIONS_URL, Constants.LOCATION_LIST_CACHE_LIVE_MS,
                        new LocationListResponseListener(this), new LocationListErrorListener(this));
                request.setTag(hashCode());
                RequestManager.getRequestQueue().add(request);
            } catch (Exception e) {
                // Any exception while building or queueing the request shows the empty view
                // instead of crashing.
                Log.e(TAG, "Failed to get categories", e);
                mEmpty.setVisibility(View.VISIBLE);
            }

        } else {
            // Cached path: the pages are shown without a network call.
            mProgress.setVisibility(View.GONE);
            updateTabsAndPager(mLocations);
            mEmpty.setVisibility(View.GONE);
            mScrollingTabs.setVisibility(View.VISIBLE);
            mPager.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Static and holding only a weak reference, so a pending request does not keep the fragment
     * alive. If the fragment has been collected, the result is dropped.
     */
    private static class LocationListResponseListener implements Response.Listener<List<MajorVenue>> {

        private WeakReference<LocationListFragment> mFragmentRef;

        public LocationListResponseListener(LocationListFragment fragment) {
            mFragmentRef = new WeakReference<LocationListFragment>( fragment );
        }

        @Override
        public void onResponse(List<MajorVenue> response) {
            LocationListFragment f = mFragmentRef.get();
            if (f != null) {
                f.onGetLocationListSuccess(response);
            }
        }
    }

    private static class LocationListErrorListener implements Response.ErrorListener {

        private WeakReference<LocationListFragment> mFragmentRef;

        public LocationListErrorListener(LocationListFragment fragment) {
            mFragmentRef = new WeakReference<LocationListFragment>( fragment );
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            LocationListFragment f = mFragmentRef.get();
            if (f != null) {
                f.onGetLocationListFailed();
            }
        }
    }

    private void onGetLocationListSuccess(List<MajorVenue> locations) {
        // A response can arrive after the fragment is detached; touching views or resources then
        // is skipped.
        if(getActivity() == null) {
            return;
        }

        mProgress.setVisibility(View.GONE);

        // An empty result is handled like a failure. mLocations is left unchanged, so the next
        // load tries the network again.
        if (locations != null && locations.size() != 0) {
            Debug.log(TAG, "Locations onLoadFinished: " + locations.size());
            mLocations = locations;
            updateTabsAndPager(mLocations);
            mEmpty.setVisibility(View.GONE);
            mScrollingTabs.setVisibility(View.VISIBLE);
            mPager.setVisibility(View.VISIBLE);
        } else {
            enableRefresh();
            mEmpty.setVisibility(View.VISIBLE);
        }

        if(getActivity() != null) {
            getActivity().supportInvalidateOptionsMenu();
        }
    }

    /**
     * Reached through the weak error listener; it hides the progress view and offers a refresh.
     */
    private void onGetLocationListFailed() {
        enableRefresh();
    	mProgress.setVisibility(View.GONE);
    	mEmpty.setVisibility(View.VISIBLE);
    }

    private void updateTabsAndPager(List<MajorVenue> locations) {
        Debug.log(TAG, "updateTabsAndPager");

        // preparing data
        final List<String> regions = new ArrayList<String>();
        final Map<String, List<MajorVenue>> regionLocationMap = new HashMap<String, List<MajorVenue>>();
        
        List<MajorVenue> groupVenues;
        // Groups the venues while keeping first-seen region order. For example, regions KLN, HK,
        // KLN give regions [KLN, HK], with KLN mapped to 2 venues and HK to 1.
        for(MajorVenue venue : locations) {
        	groupVenues = regionLocationMap.get(venue.region);
        	if(groupVenues == null) {
        		regions.add(venue.region);
        		groupVenues = new ArrayList<MajorVenue>(); 
        	}
        	groupVenues.add(venue);
        	regionLocationMap.put(venue.region, groupVenues);
        }
        // A fresh adapter replaces any earlier one, so page views built from older data are
        // dropped.
        mLocationListPagerAdapter = new LocationListPagerAdapter(getActivity(), regions, regionLocationMap, mLang);
        mPager.setAdapter(mLocationListPagerAdapter);

        // init dynamic pager to add views
        mScrollingTabsAdapter = new LocationListScrollingTabsAdapter(getActivity(), mLang, regions);
        // The anonymous listener captures this call's regions and map. A later updateTabsAndPager
        // installs a new listener with new data.
        mScrollingTabs.setViewPager(mPager, new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int pos) {
            	mCurrentRegionPos = pos;
            }
            @Override
            public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels) {}
            @Override
            public void onPageScrollStateChanged(int state) {
                // The grid is rebuilt only when scrolling stops, not during a drag. It is posted
                // so the rebuild runs after the pager finishes dispatching this callback.
                if(state == ViewPager.SCROLL_STATE_IDLE) {
                	final int position = mPager.getCurrentItem();
                	Debug.log(TAG, "onPageScrollStateChanged idle: " + position);
                	mHandler.post(new Runnable() {
						@Override
						public void run() {
							 initiateLocationListViews(position, regions, regionLocationMap);
						}
					});
                }
            }
        });
        mScrollingTabs.setAdapter(mScrollingTabsAdapter);
        // init current page
        if(mCurrentRegionPos >= 0 && mCurrentRegionPos < mLocationListPagerAdapter.getCount()) {
        	mPager.setCurrentItem(mCurrentRegionPos, false);
        }
    }
        
    /**
     * Rebuilds page contents for the settled position. It relies on mLocationListPagerAdapter
     * being the adapter that matches the regions and map passed in.
     */
    private void initiateLocationListViews(int position, List<String> regions, Map<String, List<MajorVenue>> regionLocationMap) {
    	Debug.log(TAG, "initiateLocationListViews: " + position);
    	
    	if(getActivity() == null) {
			return;
		}
    	
    	ViewGroup view;

    	// pages other than the current one only show a progress placeholder
    	for(int i=0; i<regions.size(); i++) {
        	// Null for pages the pager has not instantiated or has destroyed; those pages are
        	// skipped.
        	view = (ViewGroup) mLocationListPagerAdapter.getView(i);
        	if(view != null) {
        		// Clearing also detaches the shared grid if it sat on this page.
        		view.removeAllViews();
        		if(i != position) {
    				view.addView(View.inflate(getActivity(), R.layout.location_grid_progress, null));
        		}
        	}
    	}

    	Debug.log(TAG, "initiateLocationListViews 1: " + position);
    	
    	
    	view = (ViewGroup) mLocationListPagerAdapter.getView(position);

    	if(view != null) {

    		View item, child;
    		ViewHolder holder;

    		// the grid layout is shared between pages, so detach it from its previous page first
    		if(mLocationGridReuse == null) {
    			mLocationGridReuse = (TableLayout)View.inflate(getActivity(), R.layout.location_grid_content, null);
    		}
    		// A View can have only one parent, so the grid is removed from its previous page
    		// before addView. Otherwise addView would throw.
    		ViewParent parent = mLocationGridReuse.getParent();
    		if(parent instanceof ViewGroup) {
    			((ViewGroup) parent).removeAllViews();
    		}
    		view.addView(mLocationGridReuse);

    		// region data and adapter
    		final LocationListAdapter locationListAdapter = new LocationListAdapter(getActivity(), mLang);
    		String region = regions.get(position);
    		final List<MajorVenue> locations = regionLocationMap.get(region);
    		locationListAdapter.setData(locations);
    		
    		Debug.log(TAG, "initiateLocationListViews 2: " + position);

    		final int gapPx = AndroidUtils.getPixelsFromDp(5);
    		final int cols = getResources().getInteger(R.integer.location_grid_cols);
    		final int imageSizePx = AndroidUtils.getPixelsFromDp(150);
    		// Requested image height keeps a 3:2 ratio. For example, 150dp at density 2 is 300px
    		// wide and 200px high.
    		final int reqHeightPx = (int)(imageSizePx / 1.5f);
    		
    		// event data inflation
    		final int count = locations.size();
    		final TableLayout gridLayout = mLocationGridReuse;
	    	// For example, 7 venues in 3 columns give 3 rows; the last row holds 1 card and 2
	    	// filler cells.
	    	final int rows = (int)Math.ceil((double)count / cols);

	    	TableRow gridRow;
	    	int gridPosition = 0;
	    	for(int i=0; i<rows; i++) {
	    		// Rows left over from an earlier region are reused and made visible again. New
	    		// rows get a bottom gap.
	    		if(gridLayout.getChildCount() > i) {
	    			gridRow = (TableRow) gridLayout.getChildAt(i);
	    			gridRow.setVisibility(View.VISIBLE);
	    		} else {
	    			gridRow = new TableRow(getActivity());
	    			TableLayout.LayoutParams rowParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
	    					TableLayout.LayoutParams.WRAP_CONTENT);
	    			rowParams.bottomMargin = gapPx;
	    			gridRow.setLayoutParams(rowParams);
	    			gridLayout.addView(gridRow);
	    		}
	    		for(int j=0; j<cols; j++) {
	    			// Only cells after the first get a left gap, so the gaps fall between columns.
	    			int leftMargin = j == 0 ? 0 : gapPx;

	    			child = null;
	    			// An existing cell is reused and made visible again because an earlier pass
	    			// may have hidden it.
	    			if(gridRow.getChildCount() > j) {
	    				child = gridRow.getChildAt(j);
	    				child.setVisibility(View.VISIBLE);
	    			}
	    			if(gridPosition < count) {

	    				item = locationListAdapter.getView(gridPosition, child, gridRow);
	    				// A blank cell left by a region with fewer venues is no card to reuse, so
	    				// the new card takes its place.
	    				if(item != child) {
	    					gridRow.removeView(child);
	    					TableRow.LayoutParams params = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT);
	    					params.leftMargin = leftMargin;
	    					params.weight = 1.0f;
	    					// Inserted at index j so the column order holds. Width 0 with weight 1
	    					// splits the row evenly among the cells.
	    					gridRow.addView(item, j, params);
	    				}

	    				// Captured as final for the click listener, which forwards the venue to
	    				// the host if one is attached.
	    				final MajorVenue venue = locationListAdapter.getItem(gridPosition);
	    				item.setOnClickListener(new View.OnClickListener() {
	    					@Override
	    					public void onClick(View v) {
	    						if(mOnLocationSelectedListener != null) {
                                    mOnLocationSelectedListener.onLocationSelected(venue);
	    						}
	    					}
	    				});
	    				
	    				// The image URL comes from putting the venue id in place of the template's
	    				// [ID] placeholder.
	    				String url = Constants.EVENT_LOCATION_IMAGE_URL.replace("[ID]", String.valueOf(venue.id));
	                	// The holder is the tag that LocationListAdapter.getView sets on every
	                	// card it returns.
	                	holder = (ViewHolder) item.getTag();
	                	// A reused card drops the request for the venue it showed before, so a late
	                	// image can't land on it.
	                	if (holder.imageRequest != null) {
	                		holder.imageRequest.cancelRequest();
	                	}
	                    // The handle is kept in the holder so the next reuse can cancel it. The
	                    // listener holds the holder weakly, and the load is sized to the card
	                    // width by the 3:2 height and tagged with the fragment's hashCode.
	                    holder.imageRequest = RequestManager.getImageLoader().get(url, new LocationImageLoaderListener(holder),
	    						imageSizePx, reqHeightPx, Constants.BITMAP_CACHE_LIVE_MS, hashCode());
	
	    			} else if(child == null) {
	    				// With no cell to reuse past the last venue, a plain View fills the slot
	    				// so the remaining columns keep equal widths.
	    				item = new View(getActivity());
	    				TableRow.LayoutParams params = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT);
	    				params.leftMargin = leftMargin;
	    				params.weight = 1.0f;
	    				gridRow.addView(item, params);
	    			} else {
	    				// An existing cell past the last venue is made INVISIBLE rather than GONE,
	    				// so it still takes up its column's width.
	    				child.setVisibility(View.INVISIBLE);
	                }
	    			// Counts every cell, fillers included; fillers appear only after the last
	    			// venue, so the venue indexes stay correct.
	    			gridPosition++;
	    		}
		    	// Rows past the ones this region needs are hidden with GONE. An image held in a
		    	// ViewHolder tag, if there is one, is cleared first.
		    	if(rows < gridLayout.getChildCount()) {
		    		for(int l=rows; l<gridLayout.getChildCount(); l++) {
		    			child = gridLayout.getChildAt(l);
						if(child instanceof ViewGroup) {
							holder = (ViewHolder)child.getTag();
							if(holder != null) {
								holder.image.setImageBitmap(null);
							}
						}
						child.setVisibility(View.GONE);
		    		}
		    	}
	    		Debug.log(TAG, "initiateLocationListViews 3: " + position);
	    	}
    	}
    }

    /**
     * Holds the ViewHolder weakly, so a finished load cannot keep a discarded card alive.
     */
    private static class LocationImageLoaderListener implements MyImageLoader.ImageListener {

    	private WeakReference<ViewHolder> mHolderRef;

    	public LocationImageLoaderListener(ViewHolder holder) {
    		mHolderRef = new WeakReference<ViewHolder>(holder); 
    	}
    	
		@Override
		public void onErrorResponse(VolleyError error) {
            ViewHolder holder = mHolderRef.get();
            if(holder != null) {
            	// On failure the card shows the failure drawable centered instead of stretched.
            	holder.image.setImageResource(R.drawable.image_failed);
            	holder.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }
		}

		@Override
		public void onResponse(MyImageLoader.ImageContainer container, boolean isImmediate) {
            ViewHolder holder = mHolderRef.get();
            if(holder != null) {
		        // A null bitmap shows the download placeholder until the loaded image arrives in a
		        // later call.
		        if(container.getBitmap() != null) {
		        	holder.image.setImageBitmap(container.getBitmap());
		        	holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
		        	// Only non-immediate responses fade in, so an image ready at request time
		        	// appears without animation. The animation is built once per holder and
		        	// reused.
		        	if(!isImmediate) {	
						if(holder.animation == null) {
			        		holder.animation = AnimationUtils.loadAnimation(App.getAppContext(), R.anim.fade_in);
			        		holder.animation.setDuration(100);
		    			}
		        		holder.image.startAnimation(holder.animation);
                    }
				} else {
					holder.image.setImageResource(R.drawable.image_download);
		        	holder.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				}
            }
		}
    }
    
    @Override
    public void refresh() {
        // Forces a network reload even when venues are already loaded.
        loadLocations(true);
    }

    @Override
    protected Boolean isDefaultRightPaneShown() {
        return false;
    }

    /*
     * Inner classes
     */

    private class LocationListScrollingTabsAdapter implements TabsAdapter {

    	private Context mContext;
    	private List<String> mRegions;
    	private Map<String, String> mRegionName = new HashMap<String, String>();
    	
    	public LocationListScrollingTabsAdapter(Context context, String lang, List<String> regions) {
    		this.mContext = context;
    		// This assigns the outer fragment's mLang, since this inner class declares no field of
    		// that name.
    		mLang = lang;
			this.mRegions = regions;

			// Maps the region codes to localized names; any other code gives the tab no text.
			mRegionName.put("HK", getResources().getText(R.string.hong_kong).toString());
			mRegionName.put("KLN", getResources().getText(R.string.kowloon).toString());
			mRegionName.put("NT", getResources().getText(R.string.nt).toString());
    	}

    	/*
    	 * Adapter methods
    	 */

		@Override
		public View getView(int pos) {
			ViewGroup item = (ViewGroup) View.inflate(mContext, R.layout.location_tab_scrolling, null);
			ViewHolder holder = new ViewHolder();
			holder.region = (CategoryTextView) item.getChildAt(0);
			holder.region.setColor(getResources().getColor(R.color.overview_highlights_title));
			item.setTag(holder);
			// A position past the region list leaves the tab label empty.
			if(pos < mRegions.size()) {
				String region = mRegions.get(pos);
				holder.region.setText(mRegionName.get(region));
			}
			return item;
		}

		@Override
		public void onTabSelected(List<View> items, int selectedPos) {

			Debug.log(TAG, "onTabSelected: " + selectedPos);

			if(items != null) {
				ViewHolder holder;
				for(int i=0; i<items.size(); i++) {
					holder = (ViewHolder) items.get(i).getTag();
					// The selected tab is opaque white; the others are white at 0x66 alpha, about
					// 40%.
					if(i == selectedPos) {
						holder.region.setTextColor(0xFFFFFFFF);
						
					} else {
						holder.region.setTextColor(0x66FFFFFF);
					}
				}
			}
		}
		
		public class ViewHolder {
			public CategoryTextView region;
		}
    }

    // Adapter for the venue cards of the major venues grid
    private class LocationListAdapter extends ArrayAdapter<MajorVenue> {

        private final static String TAG = "LocationListAdapter";

        private Context mContext;
        private String mLang;

        public LocationListAdapter(Context context, String lang) {
            // The layout is passed only to satisfy the constructor. getView is overridden, so the
            // grid never inflates it.
            super(context, android.R.layout.simple_list_item_2);
            this.mContext = context;
            this.mLang = lang;
        }

        /**
         * Replaces the contents; null leaves the adapter empty.
         */
        public void setData(List<MajorVenue> data) {
            clear();
            addData(data);
        }

        public void addData(List<MajorVenue> data) {
            if (data != null) {
                for (MajorVenue p : data) {
                    add(p);
                }
                notifyDataSetChanged();
            }
        }

        @Override
        public View getView(int pos, View item, ViewGroup parent) {

            Debug.log(TAG, "getView: " + pos);

            ViewHolder holder;
            ViewGroup itemGroup;

            // Only a ViewGroup counts as a card to reuse; a plain filler View is replaced by a
            // newly inflated card.
            if (item != null && item instanceof ViewGroup) {
                holder = (ViewHolder) item.getTag();
                itemGroup = (ViewGroup) item;
            } else {
                int res = R.layout.location_grid_item;
                itemGroup = (ViewGroup) View.inflate(mContext, res, null);
                holder = new ViewHolder();
                holder.image = (FitWidthImageView) itemGroup.getChildAt(0);
                holder.title = (TextView) itemGroup.getChildAt(1);

                // The cast to float avoids integer division of the image width by its height.
                holder.image.setAspectRatio((float) Constants.LOCATION_IMG_WIDTH / Constants.LOCATION_IMG_HEIGHT);
                itemGroup.setTag(holder);
            }

            MajorVenue location = getItem(pos);
            // The language string picks the name: "sc" gives nameSc, "tc" gives nameTc, and
            // anything else gives English.
            String title = "sc".equals(mLang) ? location.nameSc : "tc".equals(mLang) ?
                    location.nameTc : location.nameEn;

            holder.title.setText(title);

            return itemGroup;
        }
    }

    /**
     * Holds the views of one card. imageRequest is that card's current load, so reuse can cancel
     * it.
     */
    private static class ViewHolder {
        public FitWidthImageView image;
        public TextView title;
		public Animation animation;
		public MyImageLoader.ImageContainer imageRequest;
    }

    private class LocationListPagerAdapter extends PagerAdapter {

        private final Context mContext;
        private List<String> mRegions;
        private Map<String, List<MajorVenue>> mRegionLocationMap;
        
        /**
         * One page view per region, indexed by position; a slot is null until the page is
         * instantiated and again after destroyItem.
         */
        private View[] mItemViews;

        public LocationListPagerAdapter(Context context, List<String> regions, Map<String, List<MajorVenue>> regionLocationMap, String lang) {
            mContext = context;
            mRegions = regions;
            mRegionLocationMap = regionLocationMap;
            mItemViews = new View[regions.size()];
        }
        
        public View getView(int pos) {
        	return mItemViews[pos];
        }

        @Override
        public int getCount() {
            return mRegions.size();
        }

        @Override
        public Object instantiateItem(View collection, final int position) {
        	Debug.log(TAG, "EventListPagerAdapter instantiateItem: " + position);
            
            ViewGroup layout;            
            
        	// A page view is built once and kept until destroyItem. The slot is filled before
        	// initiateLocationListViews runs, so getView finds it; non-current pages get a
        	// progress placeholder.
        	if(mItemViews[position] == null) {
                layout = (ViewGroup) View.inflate(mContext, R.layout.location_grid, null);
                mItemViews[position] = layout;
                
                if(position == mPager.getCurrentItem()) {
                	initiateLocationListViews(position, mRegions, mRegionLocationMap);
                } else {
                	layout.addView(View.inflate(getActivity(), R.layout.location_grid_progress, null));
                }
            }
            ((ViewPager) collection).addView(mItemViews[position], 0);
            return mItemViews[position];
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        	Debug.log(TAG, "destroyItem: " + position);
            // Removing the children also detaches the shared grid if it was on this page. Clearing
            // the slot makes the next instantiateItem build the page again.
            container.removeView((View) object);
            if(object instanceof ViewGroup) {
            	((ViewGroup) object).removeAllViews();
            }
            mItemViews[position] = null;
        }

        public void destroy() {
        }
    }
}
