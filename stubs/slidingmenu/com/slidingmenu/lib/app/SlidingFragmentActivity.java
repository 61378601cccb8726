// A small working replacement of SlidingMenu's SlidingFragmentActivity, built on androidx's DrawerLayout.
package com.slidingmenu.lib.app;

import android.view.Gravity;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

/**
 * An activity whose content view shares a DrawerLayout with a menu view (the "behind" view) that
 * slides in over the content from the start edge. Both views are in the window, so findViewById
 * finds the views of either layout. Back closes an open menu.
 */
public class SlidingFragmentActivity extends AppCompatActivity {
	private DrawerLayout mDrawer;
	private View mContent;
	private View mMenu;

	private DrawerLayout getDrawer() {
		if (mDrawer == null) {
			mDrawer = new DrawerLayout(this);
			super.setContentView(mDrawer);
		}
		return mDrawer;
	}

	@Override
	public void setContentView(int layoutResID) {
		setContentView(getLayoutInflater().inflate(layoutResID, getDrawer(), false));
	}

	@Override
	public void setContentView(View view) {
		DrawerLayout drawer = getDrawer();
		if (mContent != null)
			drawer.removeView(mContent);
		mContent = view;
		// The content is the DrawerLayout's first child and fills it.
		drawer.addView(view, 0, new DrawerLayout.LayoutParams(DrawerLayout.LayoutParams.MATCH_PARENT,
				DrawerLayout.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Sets the menu view. Its width comes from the layout's own layout_width.
	 */
	public void setBehindContentView(int layoutResID) {
		DrawerLayout drawer = getDrawer();
		if (mMenu != null)
			drawer.removeView(mMenu);
		mMenu = getLayoutInflater().inflate(layoutResID, drawer, false);
		((DrawerLayout.LayoutParams) mMenu.getLayoutParams()).gravity = Gravity.START;
		drawer.addView(mMenu);
	}

	public boolean isMenuShowing() {
		return mMenu != null && mDrawer.isDrawerOpen(mMenu);
	}

	/**
	 * Opens and closes without animation, so the menu's state changes at once.
	 */
	public void showMenu() {
		mDrawer.openDrawer(mMenu, false);
	}

	public void showContent() {
		mDrawer.closeDrawer(mMenu, false);
	}

	public void toggle() {
		if (isMenuShowing())
			showContent();
		else
			showMenu();
	}

	@Override
	public void onBackPressed() {
		if (isMenuShowing())
			showContent();
		else
			super.onBackPressed();
	}
}
