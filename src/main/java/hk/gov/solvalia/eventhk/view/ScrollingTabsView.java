package hk.gov.solvalia.eventhk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import hk.gov.solvalia.eventhk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontally scrolling row of tabs over a ViewPager, one tab per page. Tapping a tab selects
 * its page, and a page change selects its tab and scrolls it to the middle of the row. The tab
 * views come from a {@link TabsAdapter}; a divider from the ScrollingTabsView attributes is drawn
 * between neighbouring tabs.
 */
public class ScrollingTabsView extends HorizontalScrollView {

	private LinearLayout mTabsContainer;
	private List<View> mTabs = new ArrayList<View>();
	private ViewPager mPager;
	private ViewPager.OnPageChangeListener mListener;
	private TabsAdapter mAdapter;
	private int mSelectedPosition;
	private boolean mScrollPending;

	/**
	 * Selects the tab of the new page, then forwards every call to the listener given to
	 * setViewPager.
	 */
	private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}

		@Override
		public void onPageSelected(int position) {
			selectTab(position);
			mListener.onPageSelected(position);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			mListener.onPageScrollStateChanged(state);
		}
	};

	public ScrollingTabsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);

		mTabsContainer = new LinearLayout(context);
		mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);

		// The dividers are the container's own, so its children are exactly the tabs. A divider
		// drawable wins over a divider colour; a colour alone gives a 1 dp wide line.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ScrollingTabsView);
		Drawable divider = a.getDrawable(R.styleable.ScrollingTabsView_dividerDrawable);
		if (divider == null && a.hasValue(R.styleable.ScrollingTabsView_dividerColor)) {
			GradientDrawable line = new GradientDrawable();
			line.setColor(a.getColor(R.styleable.ScrollingTabsView_dividerColor, 0));
			line.setSize(Math.round(getResources().getDisplayMetrics().density), 0);
			divider = line;
		}
		if (divider != null) {
			int marginTop = a.getDimensionPixelSize(R.styleable.ScrollingTabsView_dividerMarginTop, 0);
			int marginBottom = a.getDimensionPixelSize(R.styleable.ScrollingTabsView_dividerMarginBottom, 0);
			mTabsContainer.setDividerDrawable(new InsetDrawable(divider, 0, marginTop, 0, marginBottom));
			mTabsContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
		}
		a.recycle();

		addView(mTabsContainer, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Becomes the pager's page-change listener, replacing the one set by an earlier call, and
	 * passes every page-change call on to listener. Call this before setAdapter.
	 */
	public void setViewPager(ViewPager pager, ViewPager.OnPageChangeListener listener) {
		mPager = pager;
		mListener = listener;
		pager.setOnPageChangeListener(mPageChangeListener);
	}

	/**
	 * Replaces the tabs with one view from the adapter for each page of the pager, and marks the
	 * pager's current page as selected.
	 */
	public void setAdapter(TabsAdapter adapter) {
		mAdapter = adapter;
		mTabsContainer.removeAllViews();
		mTabs.clear();

		int count = mPager.getAdapter().getCount();
		for (int i = 0; i < count; i++) {
			final int position = i;
			View tab = adapter.getView(i);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mPager.setCurrentItem(position);
				}
			});
			mTabsContainer.addView(tab, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
			mTabs.add(tab);
		}

		selectTab(mPager.getCurrentItem());
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// A tab selected before the tabs had been laid out is scrolled to now, without animation.
		if (mScrollPending) {
			mScrollPending = false;
			scrollTo(getTabScrollX(mSelectedPosition), 0);
		}
	}

	private void selectTab(int position) {
		mAdapter.onTabSelected(mTabs, position);
		mSelectedPosition = position;
		if (isLayoutRequested()) {
			mScrollPending = true;
		} else {
			smoothScrollTo(getTabScrollX(position), 0);
		}
	}

	/**
	 * The scroll position that centres the tab. The scroll calls clamp it to the row's range.
	 */
	private int getTabScrollX(int position) {
		View tab = mTabsContainer.getChildAt(position);
		if (tab == null) {
			return getScrollX();
		}
		return tab.getLeft() + tab.getWidth() / 2 - getWidth() / 2;
	}
}
