/*
 * Hosts the settings fragment in an edge-to-edge window with a custom centred title, and listens
 * to the default shared preferences. A change to the font_size or locale key sets
 * RESULT_NEED_RESTART. A posted runnable then finishes this activity and relaunches it with its
 * own intent, so the new scale or language applies. A locale change first clears language-specific
 * app data. The listener is registered at the end of initActionBar and unregistered in onDestroy.
 */
package hk.gov.solvalia.eventhk.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.preference.PreferenceManager;

import hk.gov.solvalia.eventhk.R;
import hk.gov.solvalia.eventhk.constants.Constants;
import hk.gov.solvalia.eventhk.fragment.SettingsFragment;
import hk.gov.solvalia.eventhk.util.AndroidUtils;
import hk.gov.solvalia.eventhk.util.AppDataManager;
import hk.gov.solvalia.eventhk.util.Debug;
import hk.gov.solvalia.eventhk.util.UserSettingsManager;

public class SettingsActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    private static final String TAG = "SettingsActivity";
    private static final String STATE_HASHEADERS = "hasHeaders";
    
    private boolean mHasHeaders = true;
    
    /**
     * Equals Activity.RESULT_FIRST_USER, so it differs from RESULT_OK (-1) and RESULT_CANCELED (0)
     * and the caller can tell that a restart is wanted.
     */
    public static final int RESULT_NEED_RESTART = 1;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
    	Debug.log(TAG, "onCreate: " + savedInstanceState);
    	// The rotation limit, locale and font scale are set before super.onCreate and
    	// setContentView, so the views created here use them.
    	AndroidUtils.applyRotationChangeLimit(this);

    	AndroidUtils.changeLocale(this, UserSettingsManager.getLocale());
    	AndroidUtils.changeFontScale(this, UserSettingsManager.getFontScale());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_container);

        // The bars are made transparent below, so content would draw under them. Padding the
        // container by the system bar insets keeps the settings clear of them, and the insets are
        // returned unconsumed for child views.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.settings_container), new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
                Insets systemInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                // Apply the insets as padding to the view.
                view.setPadding(systemInsets.left,
                        systemInsets.top,
                        systemInsets.right,
                        systemInsets.bottom);
                return insets;
            }
        });

        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().setNavigationBarColor(Color.TRANSPARENT);
        // Setting visibility this way replaces other flags set through this call. The
        // light-status-bar flag asks for dark status icons.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        // replace removes any fragment already in the container, including one restored after
        // recreation, so a single settings fragment remains.
        getSupportFragmentManager().beginTransaction().replace(R.id.settings_container, new SettingsFragment()).commit();

        initActionBar();
    }
    
	@Override
	protected void onResume() {
		Debug.log(TAG, "onResume");

    	// Applied before super.onResume, as in onCreate.
    	AndroidUtils.changeLocale(this, UserSettingsManager.getLocale());
    	AndroidUtils.changeFontScale(this, UserSettingsManager.getFontScale());

		super.onResume();
	}
	
	@Override
	protected void onPause() {
		Debug.log(TAG, "onPause");
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		Debug.log(TAG, "onDestroy");
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	   super.onSaveInstanceState(outState);
	   Debug.log(TAG, "onSaveInstanceState");

	   outState.putBoolean(STATE_HASHEADERS, mHasHeaders);
	}

    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        // The cast needs the resource to be a bitmap. The background repeats horizontally and
        // mirrors vertically.
        BitmapDrawable bg = (BitmapDrawable)(getResources().getDrawable(R.drawable.action_bar_general_bg));
        bg.setTileModeX(Shader.TileMode.REPEAT);
        bg.setTileModeY(Shader.TileMode.MIRROR);
        actionBar.setBackgroundDrawable(bg);
        // The title ends up disabled; the centred custom view below shows the settings title
        // instead.
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowCustomEnabled(true);
        TextView titleView = (TextView)View.inflate(this, R.layout.actionbar_title, null);
        titleView.setText(R.string.settings);
        titleView.setGravity(Gravity.CENTER);
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        lp.gravity = Gravity.CENTER;
        actionBar.setCustomView(titleView, lp);

        // Registered here and unregistered in onDestroy.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);

    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        Log.d("TEST2","????????2");


        // Only font_size and locale set the flag; other keys change nothing here.
        boolean needRestart = false;

        if ("font_size".equals(key)) {
            AndroidUtils.changeFontScale(this, UserSettingsManager.getFontScale());
            needRestart = true;
        }

        if ("locale".equals(key)) {
            // Language-specific data is cleared before the restart.
            AppDataManager.clearLangSpecificData();
            needRestart = true;
        }

        if (needRestart) {
            // The result is set before finish, so this instance finishes with RESULT_NEED_RESTART.
            setResult(RESULT_NEED_RESTART);
            // Posting to the current thread's looper makes the restart run after this callback
            // returns, not during the preference change dispatch.
            final Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Bundle b= new Bundle();
                    Intent intent = getIntent();
                    // Reuses this activity's intent with an empty bundle under EXTRA_STATE_BUNDLE;
                    // finishing and starting gives a fresh instance whose onCreate picks up the
                    // new locale and font scale.
                    intent.putExtra(Constants.EXTRA_STATE_BUNDLE, b);
                    finish();
                    startActivity(intent);
                }
            });
        }

    }

}
