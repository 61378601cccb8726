/*
 * A BasePreferenceFragment that inflates the same R.xml.preferences hierarchy as SettingsFragment
 * at the given root key, and adds no other behaviour.
 */
package hk.gov.solvalia.eventhk.fragment;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;

import hk.gov.solvalia.eventhk.R;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SettingsInfoFragment extends BasePreferenceFragment {

    private static final String TAG = "SettingsInfoFragment";

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences, rootKey);
    }

}
