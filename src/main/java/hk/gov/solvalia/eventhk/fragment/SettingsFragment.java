/*
 * Shows the app's settings screen, opens its information entries in a web view, and restarts the
 * hosting activity when the font size or locale changes. In onCreate the rotation limit, locale
 * and font scale are applied to the activity first. super.onCreate then inflates the preference
 * XML, and initPreferences attaches a click listener to each entry. Each listener builds its page
 * URL by putting the current language code in place of the "[LANG]" placeholder. When a change
 * needs a restart, the fragment saves its state into the activity's own launch intent, finishes
 * the activity and starts that intent again.
 */
package hk.gov.solvalia.eventhk.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import hk.gov.solvalia.eventhk.R;
import hk.gov.solvalia.eventhk.activity.MainActivity;
import hk.gov.solvalia.eventhk.activity.WebViewActivity;
import hk.gov.solvalia.eventhk.constants.Constants;
import hk.gov.solvalia.eventhk.util.AndroidUtils;
import hk.gov.solvalia.eventhk.util.AppDataManager;
import hk.gov.solvalia.eventhk.util.Debug;
import hk.gov.solvalia.eventhk.util.UserSettingsManager;

public class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Key under which mHasHeaders is written to the saved-state bundle, including the bundle
     * handed to the restarted activity.
     */
    private static final String STATE_HASHEADERS = "hasHeaders";
    
    private static final String TAG = "SettingsActivity";
    /**
     * Result code set on the activity when a font-size or locale change requires the caller to
     * restart.
     */
    public static final int RESULT_NEED_RESTART = 1;
    /**
     * Starts true and is only written out in onSaveInstanceState.
     */
    private boolean mHasHeaders = true;


    /**
     * Root view of the fragment, assigned in onViewCreated.
     */
    View view;
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences, rootKey);
    }
    
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view = view;
    }
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Debug.log(TAG, "onCreate: " + savedInstanceState);
        AndroidUtils.applyRotationChangeLimit(getActivity());
        // The locale and font scale are applied before super.onCreate, so they are in place before
        // onCreatePreferences inflates the preference XML.
        AndroidUtils.changeLocale(getActivity(), UserSettingsManager.getLocale());
        AndroidUtils.changeFontScale(getActivity(), UserSettingsManager.getFontScale());
        super.onCreate(savedInstanceState);
        // Must follow super.onCreate, because the preferences it looks up by key exist only after
        // onCreatePreferences has inflated them; before that, findPreference would return null and
        // the listener calls would throw.
        initPreferences(getPreferenceManager());
        getActivity().getWindow().setBackgroundDrawableResource(R.color.settings_bg);
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Debug.log(TAG, "onSaveInstanceState");
        outState.putBoolean(STATE_HASHEADERS, mHasHeaders);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                AndroidUtils.navigateUp(getActivity(), MainActivity.class);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        boolean needRestart = false;

Log.d("TEST", "????????");
        // A font size change is applied to the context at once, and the activity is also restarted
        // so that views already built pick it up.
        if ("font_size".equals(key)) {
            AndroidUtils.changeFontScale(getContext(), UserSettingsManager.getFontScale());
            needRestart = true;
        }
        if ("locale".equals(key)) {
            // Language-specific cached data is cleared so that content is fetched again in the new
            // language after the restart.
            AppDataManager.clearLangSpecificData();
            needRestart = true;
        }
        if (needRestart) {
            // The result is set before the activity finishes so that the caller receives
            // RESULT_NEED_RESTART.
            getActivity().setResult(RESULT_NEED_RESTART);
            // restart the activity so the new settings take effect
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    // The fragment's state is saved into a fresh bundle and put on the same launch
                    // intent under Constants.EXTRA_STATE_BUNDLE, so the relaunched activity can
                    // restore it.
                    Bundle outState = new Bundle();
                    onSaveInstanceState(outState);
                    Intent intent = getActivity().getIntent();
                    intent.putExtra(Constants.EXTRA_STATE_BUNDLE, outState);
                    getActivity().finish();
                    startActivity(intent);
                }
            });
        }
    }
    
    @SuppressWarnings("deprecation")
    public void initPreferences(PreferenceManager pm) {
        // Read once and captured by every listener below. For example, a locale string "en"
        // becomes "EN" and replaces "[LANG]" in each URL. A new locale reaches these URLs only
        // when initPreferences runs again after the restart.
        final String langUpperCase = UserSettingsManager.getLocaleString().toUpperCase();
        
        // Each listener returns true to mark the click as handled.
        pm.findPreference("about").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showWebView(R.string.about, Uri.parse(Constants.SETTINGS_ABOUT_URL.replace("[LANG]", langUpperCase)));
                return true;
            }
        });
        
        pm.findPreference("disclaimer").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showWebView(R.string.disclaimer, Uri.parse(Constants.SETTINGS_DISCLAIMER_URL.replace("[LANG]", langUpperCase)));
                return true;
            }
        });
        
        pm.findPreference("privacy").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showWebView(R.string.privacy, Uri.parse(Constants.SETTINGS_PRIVACY_URL.replace("[LANG]", langUpperCase)));
                return true;
            }
        });
        
        pm.findPreference("copyright").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showWebView(R.string.copyright, Uri.parse(Constants.SETTINGS_COPYRIGHT_URL.replace("[LANG]", langUpperCase)));
                return true;
            }
        });
        
        pm.findPreference("notes").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showWebView(R.string.notes, Uri.parse(Constants.SETTINGS_NOTES_URL.replace("[LANG]", langUpperCase)));
                return true;
            }
        });
    }

    /**
     * The page URL travels as the intent data, and the title string resource id as the "title"
     * extra.
     */
    private void showWebView(int titleResId, Uri url) {
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.setData(url);
        Bundle bundle = new Bundle();
        bundle.putInt("title", titleResId);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    
    // change header titles to upper case
    private void capitalizeHeaderTitles(PreferenceScreen ps) {
        int count =  ps.getPreferenceCount();
        for (int i=0; i<count; i++) {
            PreferenceGroup p = (PreferenceGroup)ps.getPreference(i);
            p.setTitle(p.getTitle().toString().toUpperCase());
        }
    }

    /**
     * Replaces the fragment's current preference screen with a new empty one and inflates the
     * resource into it. It then adds each top-level preference to the given group, so afterwards
     * the fragment shows that temporary screen.
     */
    private void inflateIntoGroup(int resourceId, PreferenceGroup group) {
        setPreferenceScreen(getPreferenceManager().createPreferenceScreen(getContext()));
        addPreferencesFromResource(resourceId);
        PreferenceScreen ps = getPreferenceScreen();
        int count = ps.getPreferenceCount();
        for (int i=0; i<count; i++) {
            Preference p = ps.getPreference(i);
            group.addPreference(p);
        }
    }
    
}
