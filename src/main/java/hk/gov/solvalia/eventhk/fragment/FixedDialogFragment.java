/*
 * Base dialog fragment that still appears when shown after the host's state is saved. It reapplies
 * the user's locale and font scale at creation, view creation and resume. Subclasses can show
 * nested dialogs once per tag and look up their caller by type. The attached activity is held
 * between onAttach and onDetach as the fallback caller.
 */
package hk.gov.solvalia.eventhk.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import hk.gov.solvalia.eventhk.util.AndroidUtils;
import hk.gov.solvalia.eventhk.util.Debug;
import hk.gov.solvalia.eventhk.util.UserSettingsManager;

public class FixedDialogFragment extends DialogFragment {
	private static final String TAG = "FixedDialogFragment";
	private Activity mActivity;
	
	@Override
	public void show(FragmentManager manager, String tag) {
		try {
		    // If the normal show throws, for example after state is saved, the dialog is added
		    // with commitAllowingStateLoss, so it still appears but that transaction can be lost
		    // on restore.
		    super.show(manager, tag);
		}
		catch (Exception e) {
			manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
		}
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		Debug.log(TAG, "onCreate");

        super.onCreate(savedInstanceState);
		
        // Reapplied at several lifecycle points so the dialog follows the current user settings.
        AndroidUtils.changeLocale(getActivity(), UserSettingsManager.getLocale());
        AndroidUtils.changeFontScale(getActivity(), UserSettingsManager.getFontScale());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Debug.log(TAG, "onCreateView");
		
		super.onCreateView(inflater, container, savedInstanceState);

        AndroidUtils.changeLocale(getActivity(), UserSettingsManager.getLocale());
        AndroidUtils.changeFontScale(getActivity(), UserSettingsManager.getFontScale());

		// Supplies no view itself; subclasses provide the content.
		return null;
	}
	
	@Override
	public void onAttach(Activity activity) {
		Debug.log(TAG, "onAttach");
		
		super.onAttach(activity);

        mActivity = activity;
	}

	@Override
	public void onResume() {
		Debug.log(TAG, "onResume");
		
		super.onResume();
		
		AndroidUtils.changeLocale(getActivity(), UserSettingsManager.getLocale());
        AndroidUtils.changeFontScale(getActivity(), UserSettingsManager.getFontScale());
	}
    
    @Override
    public void onDetach() {
    	Debug.log(TAG, "onDetach");
    	
		super.onDetach();

		mActivity = null;
    }
    
    @Override
    public void onDestroyView() {
    	Debug.log(TAG, "onDestroyView");
    	
    	// getDialog is null when the fragment isn't shown as a dialog. Otherwise the dismiss
    	// message is cleared before the view is torn down.
    	if (getDialog() != null) {
    		getDialog().setDismissMessage(null);
    	}
    	
    	super.onDestroyView();
    }
    
    @Override
    public void onDestroy() {
    	Debug.log(TAG, "onDestroy");
    	
    	super.onDestroy();
    }
    
	/**
	 * Uses the child fragment manager. Nothing is shown while detached or when a fragment with the
	 * tag already exists, so repeated calls don't stack copies.
	 */
	protected void showDialog(DialogFragment dialogFragment, String tag) {
        if(getActivity() != null) {
            FragmentManager fragmentManager = getChildFragmentManager();
            Fragment fragment = fragmentManager.findFragmentByTag(tag);
            if (fragment == null) {
        		dialogFragment.show(fragmentManager, tag);
            }
        }
	}
	
	/**
	 * The parent fragment wins over the activity. If both implement cls, the parent is returned;
	 * if neither does, null is returned.
	 */
	protected <T> T getCaller(Class<T> cls) {
		T caller = null;
		
		Fragment parentFragment = getParentFragment();
		if (parentFragment != null && cls.isInstance(parentFragment)) {
			caller = cls.cast(parentFragment);
		}
		else if (mActivity != null && cls.isInstance(mActivity)) {
			caller = cls.cast(mActivity);
		}
		
		return caller;
	}
}
