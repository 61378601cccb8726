/*
 * Callbacks for setting an action bar title from text, a view or a string resource.
 */
package hk.gov.solvalia.eventhk.activity;

import android.view.View;

public interface OnActionBarTitleChangeListener {
	public void onTitleChange(String title);
	public void onTitleChange(View titleView);
	public void onTitleChange(int resTitleId);
}
