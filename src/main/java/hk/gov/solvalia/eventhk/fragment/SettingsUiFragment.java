/*
 * A BasePreferenceFragment that shows the preferences from R.xml.preferences_ui and logs its
 * onCreate, onResume and onPause calls. The preferences are added in onCreate, and the view is
 * created by the base class unchanged.
 */
package hk.gov.solvalia.eventhk.fragment;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import hk.gov.solvalia.eventhk.R;
import hk.gov.solvalia.eventhk.util.Debug;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SettingsUiFragment extends BasePreferenceFragment {

    private static final String TAG = "SettingsUiFragment";

    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Debug.log(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate so the base class finishes its own setup before these
        // preferences are added.
        addPreferencesFromResource(R.xml.preferences_ui);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        Debug.log(TAG, "onResume");
        super.onResume();
        getPreferenceScreen();
    }

    @Override
    public void onPause() {
        Debug.log(TAG, "onPause");
        super.onPause();
        getPreferenceScreen();
    }

}
