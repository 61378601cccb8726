package hk.gov.solvalia.eventhk.view;

import android.view.View;

import java.util.List;

/**
 * Supplies a tab view for each position and is told which index in the tab list was selected.
 */
public interface TabsAdapter {

	/**
	 * Uses to create a tab view 
	 * @param position
	 * @return a tab view for this position
	 */
	public View getView(int position);

	/**
	 * This will be called when a tab is selected
	 * @param tabs The tabs list
	 * @param selectIdx The index of the tab which has been selected
	 */
	public void onTabSelected(List<View> tabs, int selectIdx);
}
