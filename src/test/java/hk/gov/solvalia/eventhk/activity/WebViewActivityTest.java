/*
 * Tests WebViewActivity, which loads the page in its intent's data under the title in EXTRA_TITLE.
 * One test reaches the notes page through the menu and Settings. It checks the stored font size as
 * text zoom, the status bar colour and the title, and that the view stays hidden until
 * onPageFinished. The others call the WebViewClient directly: mail and phone links become send and
 * dial intents, web links load in the same view, other schemes are swallowed, and a failed load
 * shows only the no-data text.
 */
package hk.gov.solvalia.eventhk.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import hk.gov.solvalia.eventhk.R;
import hk.gov.solvalia.eventhk.ServerTestBase;
import hk.gov.solvalia.eventhk.constants.Constants;
import hk.gov.solvalia.eventhk.context.App;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WebViewActivityTest extends ServerTestBase {

	/**
	 * Builds the same launch Settings makes: a data URI plus a string resource id as the title.
	 */
	private static WebViewActivity open(String url, int title) {
		Intent intent = new Intent(App.getAppContext(), WebViewActivity.class);
		intent.setData(Uri.parse(url));
		intent.putExtra(WebViewActivity.EXTRA_TITLE, title);
		return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
	}

	@Test
	public void notesFromSettingsLoadInTheWebViewAtTheChosenFontSize() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The scale is stored after MainActivity starts but before Settings opens, so the page
		// uses it; "1.15" must become a text zoom of 115.
		PreferenceManager.getDefaultSharedPreferences(App.getAppContext()).edit().putString("font_size", "1.15").commit();
		((ListView) main.findViewById(R.id.slide_menu)).performItemClick(null, 7, 7);
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		((PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.settings_container)).findPreference("notes").performClick();
		Intent page = shadowOf(settings).getNextStartedActivity();

		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
		WebView view = (WebView) web.findViewById(R.id.web_view);
		assertEquals(Constants.SETTINGS_URL + "notes_EN.html", shadowOf(view).getLastLoadedUrl());
		assertEquals(115, view.getSettings().getTextZoom());
		// the status bar's icons are dark, so the bar behind them is not
		int bar = web.getWindow().getStatusBarColor();
		// Passes for a transparent bar or one with luminance above 0.5.
		assertTrue(Color.alpha(bar) == 0 || Color.luminance(bar) > 0.5f);
		assertEquals("Important notes", ((TextView) web.getSupportActionBar().getCustomView()).getText().toString());
		assertEquals(View.GONE, view.getVisibility());
		// Calling onPageFinished directly ends the load, which must show the view and hide the
		// progress indicator.
		shadowOf(view).getWebViewClient().onPageFinished(view, page.getDataString());
		assertEquals(View.VISIBLE, view.getVisibility());
		assertEquals(View.GONE, web.findViewById(R.id.web_view_progress).getVisibility());
	}

	@Test
	public void linksInAPageGoToMailDialerOrTheSameViewAndOthersAreIgnored() {
		WebViewActivity web = open(Constants.SETTINGS_URL + "about_EN.html", R.string.about);
		WebView view = (WebView) web.findViewById(R.id.web_view);
		WebViewClient client = shadowOf(view).getWebViewClient();

		// The mailto query's cc, subject and body go into the send intent's extras, each address
		// as a one-element array.
		assertTrue(client.shouldOverrideUrlLoading(view, "mailto:info@example.org?cc=desk@example.org&subject=Hello&body=Hi"));
		Intent mail = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		assertArrayEquals(new String[] { "info@example.org" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertArrayEquals(new String[] { "desk@example.org" }, mail.getStringArrayExtra(Intent.EXTRA_CC));
		assertEquals("Hello", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_TEXT));

		assertTrue(client.shouldOverrideUrlLoading(view, "tel:12345678"));
		Intent dial = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:12345678", dial.getDataString());

		// A web link returns true but is loaded by the same WebView, so the last loaded URL
		// changes.
		assertTrue(client.shouldOverrideUrlLoading(view, Constants.SETTINGS_URL + "notes_EN.html"));
		assertEquals(Constants.SETTINGS_URL + "notes_EN.html", shadowOf(view).getLastLoadedUrl());
		// Another scheme is consumed with no activity started, and the view stays on the notes
		// page.
		assertTrue(client.shouldOverrideUrlLoading(view, "market://details?id=x"));
		assertNull(shadowOf(web).getNextStartedActivity());
		assertEquals(Constants.SETTINGS_URL + "notes_EN.html", shadowOf(view).getLastLoadedUrl());
	}

	@Test
	public void aFailedLoadLeavesOnlyTheNoDataText() {
		WebViewActivity web = open(Constants.SETTINGS_URL + "missing_EN.html", R.string.disclaimer);
		WebView view = (WebView) web.findViewById(R.id.web_view);
		WebViewClient client = shadowOf(view).getWebViewClient();
		// The error comes before the finish callback; afterwards only the empty text may be
		// visible.
		client.onReceivedError(view, WebViewClient.ERROR_FILE_NOT_FOUND, "Not Found", Constants.SETTINGS_URL + "missing_EN.html");
		client.onPageFinished(view, Constants.SETTINGS_URL + "missing_EN.html");
		assertEquals(View.VISIBLE, web.findViewById(R.id.web_view_empty).getVisibility());
		assertEquals(View.GONE, view.getVisibility());
		assertEquals(View.GONE, web.findViewById(R.id.web_view_progress).getVisibility());
	}
}
