/*
 * Preference-screen base that applies the user's locale and font scale to the activity before the
 * parent class runs onCreate, onCreateView and onResume. As a result, preference text is built
 * with the current language and size. It defines no preferences itself; onCreatePreferences is
 * left empty for subclasses to fill.
 */
package hk.gov.solvalia.eventhk.fragment;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.PreferenceFragmentCompat;

import hk.gov.solvalia.eventhk.util.AndroidUtils;
import hk.gov.solvalia.eventhk.util.UserSettingsManager;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class BasePreferenceFragment extends PreferenceFragmentCompat{
	
	private static final String TAG = "BasePreferenceFragment";
	
	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey){
		// to be overridden in subclass
    }
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate rather than after, so the parent's setup already sees the
        // chosen locale and font scale.
        AndroidUtils.changeLocale(getActivity(), UserSettingsManager.getLocale());
        AndroidUtils.changeFontScale(getActivity(), UserSettingsManager.getFontScale());
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AndroidUtils.changeLocale(getActivity(), UserSettingsManager.getLocale());
        AndroidUtils.changeFontScale(getActivity(), UserSettingsManager.getFontScale());
        return super.onCreateView(inflater, container, savedInstanceState);
    }
    
    @Override
    public void onResume() {
        // Reapplied on every resume, so a language or size changed elsewhere takes effect when
        // this screen returns.
        AndroidUtils.changeLocale(getActivity(), UserSettingsManager.getLocale());
        AndroidUtils.changeFontScale(getActivity(), UserSettingsManager.getFontScale());
        super.onResume();
    }
}
