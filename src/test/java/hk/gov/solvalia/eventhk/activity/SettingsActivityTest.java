/*
 * Tests the settings screen under Robolectric. Choosing a language or font size finishes the
 * screen with RESULT_NEED_RESTART and starts a fresh copy, which must then show the new locale or
 * font scale. MainActivity answers that result by finishing and starting again. The helpers choose
 * and fragment drive the preference fragment as taps would, idling the main looper so dialogs and
 * restarts have happened before any assertion. Defaults are stored before each test. Other tests
 * cover unreadable stored values, row icons, and the server pages the info rows open.
 */
package hk.gov.solvalia.eventhk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import hk.gov.solvalia.eventhk.R;
import hk.gov.solvalia.eventhk.ServerTestBase;
import hk.gov.solvalia.eventhk.constants.Constants;
import hk.gov.solvalia.eventhk.context.App;
import hk.gov.solvalia.eventhk.util.UserSettingsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class SettingsActivityTest extends ServerTestBase {

	/** Taps the list preference under key and then the row which of its dialog, as a person would. */
	static void choose(SettingsActivity settings, String key, int which) {
		// The click opens the list preference's dialog; idling lets it show, so getLatestDialog
		// returns this dialog.
		fragment(settings).findPreference(key).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView rows = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		// View, position and id are all which, so the dialog's listener sees one index; for
		// example, locale row 1 picks the second entry, Chinese here. The second idle runs the
		// finish and restart the choice triggers.
		rows.performItemClick(rows.getChildAt(which), which, which);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The cast fails if a fragment of another type sits in settings_container.
	 */
	static PreferenceFragmentCompat fragment(SettingsActivity settings) {
		return (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.settings_container);
	}

	/** The launcher stores the defaults before Settings can open (MainActivity.onCreate). */
	@Before
	public void storeDefaults() {
		UserSettingsManager.setDefaultValues(App.getAppContext());
	}

	@Test
	public void languageFromTheSlideMenuRestartsTheAppInChinese() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ListView) main.findViewById(R.id.slide_menu)).performItemClick(null, 7, 7);
		// Row 7 opens Settings for a result; its request code is replayed below, so MainActivity
		// handles the answer as if Settings had returned it.
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(SettingsActivity.class.getName(), started.intent.getComponent().getClassName());
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started.intent).setup().get();

		choose(settings, "locale", 1);
		assertTrue(settings.isFinishing());
		assertEquals(SettingsActivity.RESULT_NEED_RESTART, shadowOf(settings).getResultCode());
		// The restarted screen is built from the intent the old one started, so its title proves
		// it reads the stored locale.
		SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		assertEquals("語言", fragment(again).findPreference("locale").getTitle());

		// Passing the result code back makes MainActivity finish and start a new instance, whose
		// menu and category grid must come up in Chinese.
		shadowOf(main).callOnActivityResult(started.requestCode, shadowOf(settings).getResultCode(), null);
		assertTrue(main.isFinishing());
		MainActivity restarted = Robolectric.buildActivity(MainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("總覽", ((ListView) restarted.findViewById(R.id.slide_menu)).getAdapter().getItem(0));
		ViewGroup grid = (ViewGroup) restarted.findViewById(R.id.categories_grid);
		// The grid fills from the test server, so waitFor polls until it has a child before the
		// first label is read.
		waitFor(() -> grid.getChildCount() > 0);
		assertEquals("展覽", ((TextView) restarted.findViewById(R.id.category_text)).getText().toString());
	}

	@Test
	public void fontSizeSetsTheScaleAndSystemDefaultGoesBackToTheDevicesScale() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// Row 4 gives a font scale of 1.3 on the restarted screen. Row 0, the system default, must
		// bring it back to 1.0.
		choose(settings, "font_size", 4);
		assertTrue(settings.isFinishing());
		assertEquals(SettingsActivity.RESULT_NEED_RESTART, shadowOf(settings).getResultCode());
		SettingsActivity larger = Robolectric.buildActivity(SettingsActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		assertEquals(1.3f, larger.getResources().getConfiguration().fontScale, 0.001f);

		choose(larger, "font_size", 0);
		SettingsActivity system = Robolectric.buildActivity(SettingsActivity.class, shadowOf(larger).getNextStartedActivity()).setup().get();
		assertEquals(1.0f, system.getResources().getConfiguration().fontScale, 0.001f);
	}

	@Test
	public void unreadableStoredValuesFallBackToEnglishAndTheDevicesScale() {
		// These values are not among the list entries. commit writes them at once, and the manager
		// must map them to English and 1.0 rather than fail.
		PreferenceManager.getDefaultSharedPreferences(App.getAppContext()).edit().putString("locale", "fr").putString("font_size", "big").commit();
		assertEquals(Locale.ENGLISH, UserSettingsManager.getLocale());
		assertEquals(1.0f, UserSettingsManager.getFontScale(), 0.001f);
	}

	@Test
	public void aSecondChangeRestartsOnlyTheSettingsScreenShown() {
		// The first screen is kept as a controller so it can be torn down after it starts its
		// replacement.
		ActivityController<SettingsActivity> first = Robolectric.buildActivity(SettingsActivity.class).setup();
		choose(first.get(), "locale", 2);
		Intent restart = shadowOf(first.get()).getNextStartedActivity();
		SettingsActivity second = Robolectric.buildActivity(SettingsActivity.class, restart).setup().get();
		first.pause().stop().destroy();

		// A change on the second screen must start a restart from that screen only; the destroyed
		// first screen must start nothing.
		choose(second, "font_size", 3);
		assertNotNull(shadowOf(second).getNextStartedActivity());
		assertNull(shadowOf(first.get()).getNextStartedActivity());
	}

	@Test
	public void eachRowShowsItsIcon() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		RecyclerView rows = fragment(settings).getListView();
		// The RecyclerView creates row views only after a measure and layout; 480 by 2000 pixels
		// lets all seven rows bind.
		rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		rows.layout(0, 0, 480, 2000);
		List<String> withIcons = new ArrayList<String>();
		for (int i = 0; i < rows.getChildCount(); i++) {
			ImageView icon = rows.getChildAt(i).findViewById(R.id.icon);
			// A row counts only when its icon view exists and holds a drawable.
			if (icon != null && icon.getDrawable() != null) {
				withIcons.add(((TextView) rows.getChildAt(i).findViewById(android.R.id.title)).getText().toString());
			}
		}
		assertEquals(Arrays.asList("Language", "Font size", "About", "Disclaimer", "Privacy policy", "Copyright notice", "Important notes"), withIcons);
	}

	@Test
	public void infoPagesOpenTheirPageOnTheServerInTheChosenLanguage() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// The arrays run in parallel, and a key need not match its page name: "privacy" opens the
		// page "policy".
		String[] keys = { "about", "disclaimer", "privacy", "copyright", "notes" };
		String[] pages = { "about", "disclaimer", "policy", "copyright", "notes" };
		int[] titles = { R.string.about, R.string.disclaimer, R.string.privacy, R.string.copyright, R.string.notes };
		for (int i = 0; i < keys.length; i++) {
			fragment(settings).findPreference(keys[i]).performClick();
			Intent page = shadowOf(settings).getNextStartedActivity();
			assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
			// In English the URL is the eventhk.server property plus /docs/android/, the page name
			// and _EN.html, e.g. /docs/android/about_EN.html.
			assertEquals(System.getProperty("eventhk.server") + "/docs/android/" + pages[i] + "_EN.html", page.getDataString());
			assertEquals(titles[i], page.getIntExtra(WebViewActivity.EXTRA_TITLE, -1));
		}

		// With the stored locale "sc", a new screen builds URLs under Constants.SETTINGS_URL with
		// the _SC suffix, e.g. about_SC.html.
		PreferenceManager.getDefaultSharedPreferences(App.getAppContext()).edit().putString("locale", "sc").commit();
		settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		fragment(settings).findPreference("about").performClick();
		assertEquals(Constants.SETTINGS_URL + "about_SC.html", shadowOf(settings).getNextStartedActivity().getDataString());
		// Opening an info page leaves Settings running, unlike a language or font change.
		assertFalse(settings.isFinishing());
	}
}
