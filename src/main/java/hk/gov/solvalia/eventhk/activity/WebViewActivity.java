/*
 * Shows one web page inside the app, with a centred title in the action bar, a progress view while
 * the page loads and an empty view if loading fails. onCreate applies the user's locale and font
 * scale and reads the URL and title resource id from saved state, or else from the launching
 * intent. It then builds the action bar, wires up the WebView and calls loadUrl. The WebViewClient
 * keeps link handling inside the activity, and its page callbacks swap the progress view for
 * either the page or the empty view.
 */
package hk.gov.solvalia.eventhk.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import hk.gov.solvalia.eventhk.R;
import hk.gov.solvalia.eventhk.dialog.HoloAlertDialogFragment;
import hk.gov.solvalia.eventhk.util.AndroidUtils;
import hk.gov.solvalia.eventhk.util.Debug;
import hk.gov.solvalia.eventhk.util.UserSettingsManager;

public class WebViewActivity extends BaseSherlockFragmentActivity {
  private static final String TAG = "WebViewActivity";

  private static final String STATE_URL = "url";
  private static final String STATE_TITLE = "title";
  
  public static final String EXTRA_TITLE = "title";

  private String mUrl;
  /**
   * String resource id of the title, or -1 when the intent carried none; initActionBar sets text
   * only when it is above -1.
   */
  private int mTitle;

  private View mProgress;
  private View mEmpty;
  private WebView mWebView;
  
  @Override
  @SuppressLint("NewApi")
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Debug.log(TAG, "onCreate");

    AndroidUtils.changeLocale(this, UserSettingsManager.getLocale());
    AndroidUtils.changeFontScale(this, UserSettingsManager.getFontScale());
    AndroidUtils.forceActionBarOverflowButton(this);

    // Saved state is checked first so a recreated activity reuses the values written by
    // onSaveInstanceState rather than rereading the intent.
    if (savedInstanceState != null) {
      mUrl = savedInstanceState.getString(STATE_URL);
      mTitle = savedInstanceState.getInt(STATE_TITLE);
    } else if (getIntent() != null) {
      mUrl = getIntent().getDataString();
      mTitle = getIntent().getIntExtra(EXTRA_TITLE, -1);
    }
    
    // initActionBar reads mTitle, so it has to run after the fields are filled above.
    initActionBar();

    setContentView(R.layout.web_view);

    // Pad the content so it stays clear of the system bars.
    ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.web_view_frameLayout), new OnApplyWindowInsetsListener() {
      @Override
      public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        final Insets systemBarInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        v.setPadding(systemBarInsets.left, systemBarInsets.top, systemBarInsets.right, systemBarInsets.bottom);
        return insets;
      }
    });
    getWindow().setStatusBarColor(Color.TRANSPARENT);
    getWindow().setNavigationBarColor(Color.TRANSPARENT);
    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

    mWebView = (WebView) findViewById(R.id.web_view);
    mProgress = findViewById(R.id.web_view_progress);
    mEmpty = findViewById(R.id.web_view_empty);
    
    // Scales page text by the same factor as the app's fonts, e.g. a font scale of 1.5 gives a
    // text zoom of 150 percent.
    mWebView.getSettings().setTextZoom((int) (UserSettingsManager.getFontScale() * 100));
    mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
    mWebView.setWebViewClient(new WebViewClient() {

      @Override
      @SuppressWarnings("deprecation")
      public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // Because the method always returns true, the WebView never follows a link on its own:
        // mailto and tel go to other apps, http and https load here, and any other scheme is
        // ignored.
        if (url.startsWith("mailto:")) {
          try {
            MailTo mailTo = MailTo.parse(url);
            Intent i = newEmailIntent(
                WebViewActivity.this,
                mailTo.getTo(),
                mailTo.getSubject(),
                mailTo.getBody(),
                mailTo.getCc());
            startActivity(i);
          } catch (ActivityNotFoundException e) {
            // When no app can take the intent, a dialog reports the missing app instead of letting
            // the exception end the activity.
            showDialog(
                HoloAlertDialogFragment.newInstance(R.string.missing_required_app),
                "mailToErrDialog");
          }
        } else if (url.startsWith("tel:")) {
          try {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            startActivity(intent);
          } catch (ActivityNotFoundException e) {
            showDialog(
                HoloAlertDialogFragment.newInstance(R.string.missing_required_app),
                "telErrDialog");
          }
        } else if (url.startsWith("http:") || url.startsWith("https:")) {
          webView.loadUrl(url);
        }
        return true;
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        // The page is shown only if the empty view is still hidden, so when onReceivedError has
        // already shown the empty view, the error view stays in place.
        mProgress.setVisibility(View.GONE);
        if (mEmpty.getVisibility() == View.GONE) {
          mWebView.setVisibility(View.VISIBLE);
        }
      }

      @Override
      public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        mProgress.setVisibility(View.GONE);
        mEmpty.setVisibility(View.VISIBLE);
      }
    });

    loadUrl();
  }

  @Override
  public void onSaveInstanceState(Bundle bundle) {
    super.onSaveInstanceState(bundle);
    // Keeps the URL and title so onCreate can restore them after the activity is recreated.
    bundle.putString(STATE_URL, mUrl);
    bundle.putInt(STATE_TITLE, mTitle);
  }

  @Override
  public void onResume() {
    super.onResume();

    Debug.log(TAG, "onResume");

    // Reapplied on each resume so locale or font scale changes made in other screens take effect
    // on return.
    AndroidUtils.changeLocale(this, UserSettingsManager.getLocale());
    AndroidUtils.changeFontScale(this, UserSettingsManager.getFontScale());
  }

  @Override
  public void onPause() {
    super.onPause();

    Debug.log(TAG, "onPause");
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    Debug.log(TAG, "onDestroy");
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Returns true without inflating any items, so the options menu has no entries.
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        // Up always leads to SettingsActivity, whichever screen opened this one.
        AndroidUtils.navigateUp(this, SettingsActivity.class);
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  private void initActionBar() {
    ActionBar actionBar = getSupportActionBar();

    // The background repeats horizontally and mirrors vertically to fill the bar.
    BitmapDrawable bg = (BitmapDrawable) getResources().getDrawable(R.drawable.action_bar_general_bg);
    bg.setTileModeX(Shader.TileMode.REPEAT);
    bg.setTileModeY(Shader.TileMode.MIRROR);
    actionBar.setBackgroundDrawable(bg);

    actionBar.setDisplayShowTitleEnabled(true);
    // The built-in title is switched off so only the custom centred title view set below is shown.
    actionBar.setDisplayShowTitleEnabled(false);
    actionBar.setDisplayHomeAsUpEnabled(true);

    actionBar.setHomeActionContentDescription(R.string.abs__action_bar_up_description);
    actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    actionBar.setDisplayShowCustomEnabled(true);

    TextView titleView = (TextView) View.inflate(this, R.layout.actionbar_title, null);
    if (mTitle > -1) {
      titleView.setText(mTitle);
    }
    titleView.setGravity(Gravity.CENTER);

    ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
        ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
    layoutParams.gravity = Gravity.CENTER;

    actionBar.setCustomView(titleView, layoutParams);
  }

  private void loadUrl() {
    // Resets to the loading state; the client callbacks later decide between page and empty view.
    // With a null URL nothing loads and the progress view stays visible.
    mProgress.setVisibility(View.VISIBLE);
    mEmpty.setVisibility(View.GONE);
    mWebView.setVisibility(View.GONE);
    if (mUrl != null) {
      mWebView.loadUrl(mUrl);
    }
  }

  private static Intent newEmailIntent(Context context, String address, String subject, String body, String cc) {
    final Intent intent = new Intent(Intent.ACTION_SEND);
    // EXTRA_EMAIL and EXTRA_CC expect arrays, so each single address is wrapped.
    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
    intent.putExtra(Intent.EXTRA_TEXT, body);
    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
    intent.putExtra(Intent.EXTRA_CC, new String[]{cc});
    // The message/rfc822 type marks the content as an email message so email apps match this send
    // intent.
    intent.setType("message/rfc822");
    return intent;
  }
}
