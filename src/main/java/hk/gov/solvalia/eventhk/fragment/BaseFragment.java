/*
 * Common base for the app's content fragments. It reapplies the user's locale and font scale at
 * creation, view creation and resume, and reaches its activity through optional listener
 * interfaces picked up in onAttach. Whether the right pane should be shown is kept as a
 * three-state value that is saved, restored and replayed in onResume, with the subclass default as
 * fallback. On destroy it unbinds the root view's drawables and cancels network requests tagged
 * with the fragment's hash code. Subclasses supply refresh and the default pane choice.
 */
package hk.gov.solvalia.eventhk.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import hk.gov.solvalia.eventhk.util.AndroidUtils;
import hk.gov.solvalia.eventhk.util.Debug;
import hk.gov.solvalia.eventhk.util.ToastUtils;
import hk.gov.solvalia.eventhk.util.UserSettingsManager;
import hk.gov.solvalia.eventhk.volley.RequestManager;

/**
 * Base fragment
 */
public abstract class BaseFragment extends Fragment {

    private static final String TAG = "BaseFragment";
    private final static String STATE_RIGHT_PANE_SHOWN = "rightPaneShown";

    private View mRootView;
    private OnRefreshEnabledListener mOnRefreshEnabledListener;
    private OnPaneLayoutChangeListener mOnPaneLayoutChangeListener;

    /**
     * NA means no choice has been recorded, so onResume falls back to isDefaultRightPaneShown. YES
     * and NO hold the last value passed to showRightPane.
     */
    private final static int RIGHT_PANE_SHOWN_NA = 0;
    private final static int RIGHT_PANE_SHOWN_YES = 1;
    private final static int RIGHT_PANE_SHOWN_NO = 2;
    private int mIsRightPaneShown = RIGHT_PANE_SHOWN_NA;
    
    public interface OnRefreshEnabledListener {
        public void onRefreshEnabled(String className);
        public void onRefreshCleared(String className);
    }

    public interface OnNavMenuChangeListener {
        public void onCurrentNavItemChanged(int navItem);
    }

    public interface OnPaneLayoutChangeListener {
        public void onShowRightPane(boolean isShown);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AndroidUtils.changeLocale(getActivity(), UserSettingsManager.getLocale());
        AndroidUtils.changeFontScale(getActivity(), UserSettingsManager.getFontScale());
        if (savedInstanceState != null) {
        	mIsRightPaneShown = savedInstanceState
        			.getInt(STATE_RIGHT_PANE_SHOWN, RIGHT_PANE_SHOWN_NA);
        }
    }

	@Override
	public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Each listener is optional. An activity that does not implement an interface leaves that
        // field null, and every use checks for null.
        if (activity instanceof OnRefreshEnabledListener) {
            mOnRefreshEnabledListener = (OnRefreshEnabledListener) activity;
        }
        if (activity instanceof OnPaneLayoutChangeListener) {
            mOnPaneLayoutChangeListener = (OnPaneLayoutChangeListener) activity;
        }
    }
    
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A root view left from an earlier onCreateView has its drawables released before the new
        // view is made.
        if (mRootView != null) {
            AndroidUtils.unbindDrawables(mRootView);
            mRootView = null;
        }
        super.onCreateView(inflater, container, savedInstanceState);
        AndroidUtils.changeLocale(getActivity(), UserSettingsManager.getLocale());
        AndroidUtils.changeFontScale(getActivity(), UserSettingsManager.getFontScale());
        // Returns null, so a subclass must build the view itself; onViewCreated then records it as
        // mRootView for later unbinding.
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mRootView = view;
        super.onViewCreated(view, savedInstanceState);
    }
    
    @Override
	public void onResume() {
        super.onResume();
        AndroidUtils.changeLocale(getActivity(), UserSettingsManager.getLocale());
        AndroidUtils.changeFontScale(getActivity(), UserSettingsManager.getFontScale());
        // apply pending pane layout change first
        if (mIsRightPaneShown != RIGHT_PANE_SHOWN_NA) {
            showRightPane(mIsRightPaneShown == RIGHT_PANE_SHOWN_YES);
        }
        else if (isDefaultRightPaneShown() != null) {
			showRightPane(isDefaultRightPaneShown());
        }
	}
    
    @Override
	public void onPause() {
        super.onPause();
        // Dismiss all toasts
        ToastUtils.cancelToasts();
    }

	@Override
    public void onDetach() {
        super.onDetach();
        if (mOnRefreshEnabledListener != null) {
            // Clears the registration under the same fragment tag that enableRefresh used.
            mOnRefreshEnabledListener.onRefreshCleared(getTag());
            mOnRefreshEnabledListener = null;
        }
        mOnPaneLayoutChangeListener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
        outState.putInt(STATE_RIGHT_PANE_SHOWN, mIsRightPaneShown);
    }

	@Override
    public void onDestroy() {
		Debug.log(TAG, "onDestroy");
        if (mRootView == null) {
            Log.w(TAG, "Fragment root view not set, cannot unbind: " + getClass().getName());
        } else {
        	// release drawables held by the view
            AndroidUtils.unbindDrawables(mRootView);
            mRootView = null;
        }
        // Cancels queued requests whose tag is this fragment's hashCode, so their responses do not
        // arrive after destruction. Only requests tagged that way are covered.
        RequestManager.getRequestQueue().cancelAll(hashCode());
        mOnPaneLayoutChangeListener = null;

		super.onDestroy();
	}

	public abstract void refresh();

    /**
     * Key-up hook. The false result reports the event as not handled, and subclasses override it
     * to react to keys.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    protected void showDialog(DialogFragment dialog, String tag) {
    	// only show when attached and no dialog with the same tag is shown
    	if (getActivity() != null) {
            FragmentManager manager = getChildFragmentManager();
            if (manager.findFragmentByTag(tag) == null) {
                dialog.show(manager, tag);
            }
        }
    }

    protected void enableRefresh() {
        if (mOnRefreshEnabledListener != null) {
            mOnRefreshEnabledListener.onRefreshEnabled(getTag());
        }
    }

	protected void showRightPane(boolean isShown) {
        if (mOnPaneLayoutChangeListener != null) {
			Debug.log(TAG, "showRightPane: " + isShown);
			mOnPaneLayoutChangeListener.onShowRightPane(isShown);
		}
		// Recorded even without a listener, so the choice is saved and replayed on the next
		// onResume.
		mIsRightPaneShown = isShown ? RIGHT_PANE_SHOWN_YES : RIGHT_PANE_SHOWN_NO;
    }

	protected void setMenuItemVisible(Menu menu, int id, boolean visible) {
		MenuItem menuItem = menu.findItem(id);
		if (menuItem != null) {
			menuItem.setVisible(visible);
		}
	}
	
	/**
	 * Gives the pane state to apply on resume when none has been recorded; null means leave the
	 * layout untouched.
	 */
	protected abstract Boolean isDefaultRightPaneShown();
}
