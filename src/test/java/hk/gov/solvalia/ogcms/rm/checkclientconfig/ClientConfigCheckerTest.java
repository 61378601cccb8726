/*
 * Checks the app-version logic: the check MainActivity starts on launch, the stored version info
 * behind it and the dialog shown when the installed version is too old. It also covers version
 * comparison, OS entries and market links. The info lives in the single OsAppVersionOpenHelper
 * instance, which each test starts afresh by closing it. The store helper parses a version text
 * with OsAppVersionInfo and writes it there before querying.
 */
package hk.gov.solvalia.ogcms.rm.checkclientconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import hk.gov.solvalia.eventhk.R;
import hk.gov.solvalia.eventhk.ServerTestBase;
import hk.gov.solvalia.eventhk.activity.MainActivity;
import hk.gov.solvalia.ogcms.rm.commonutils.RestClient;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ClientConfigCheckerTest extends ServerTestBase {

	/**
	 * The address of the version text, built from the app's constants; passed to
	 * ClientConfigChecker and fetched directly through RestClient.
	 */
	private static final String URL = hk.gov.solvalia.eventhk.constants.Constants.APP_VER_PREFIX
			+ hk.gov.solvalia.eventhk.constants.Constants.APP_VER_JSON_URL;

	private Application app;

	@Before
	public void freshStore() {
		app = RuntimeEnvironment.getApplication();
		// the helper is a static single instance: drop the one an earlier test left open
		OsAppVersionOpenHelper.getInstance(app).close();
	}

	/** Waits until every version check started so far has delivered its result. */
	private static void finishChecks() {
		// AsyncTask's execute runs tasks one at a time in order, so this empty task posts its
		// result only after tasks queued before it have finished.
		final AtomicBoolean done = new AtomicBoolean();
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				done.set(true);
			}
		}.execute();
		waitFor(done::get);
	}

	private static DialogFragment dialog(MainActivity activity) {
		// Null while no version dialog has been shown.
		return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("client_config");
	}

	private static String text(DialogFragment dialog, int id) {
		return ((TextView) dialog.getDialog().findViewById(id)).getText().toString();
	}

	/**
	 * Parsing throws JSONException when the text names another app, as the last test shows.
	 */
	private OsAppVersionOpenHelper store(String json) throws JSONException {
		OsAppVersionOpenHelper helper = OsAppVersionOpenHelper.getInstance(app);
		helper.writeInfo(OsAppVersionInfo.extractOsAppVer("EventHK", json));
		return helper;
	}

	@Test
	public void theServersVersionInfoGivesNoDialogAndNoCheckUntilTomorrow() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		finishChecks();
		assertNull(dialog(activity));
		// the check ran: it stored the server's text and set the next check a day ahead
		OsAppVersionOpenHelper helper = OsAppVersionOpenHelper.getInstance(app);
		// 23 × 3600000 ms is 82,800,000 ms, or 23 hours; the margin under a full day absorbs the
		// time the check itself took.
		assertTrue(helper.getNextCheckTimestamp() > System.currentTimeMillis() + 23 * 3600000L);
		// A new checker built while the next check time is still ahead gives no task.
		assertNull(new ClientConfigChecker(app, "1.0", "", URL, "EventHK", null, "en").getCheckClientConfigTask());
	}

	@Test
	public void anAppBelowTheMinimumAsksToUpdateOrExitAtEveryLaunch() throws Exception {
		// the server's own text, stored with a higher minimum: the check keeps a text it already has
		OsAppVersionInfo info = OsAppVersionInfo.extractOsAppVer("EventHK", RestClient.getExternalContent(app, URL));
		// A minimum the running build doesn't reach, as the dialog asserted below shows.
		info.appMinSupportVer = "9.0";
		OsAppVersionOpenHelper.getInstance(app).writeInfo(info);

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> dialog(activity) != null);
		DialogFragment dialog = dialog(activity);
		assertEquals(app.getString(R.string.app_not_supported), text(dialog, R.id.message));
		assertEquals("Update", text(dialog, R.id.button1));
		assertEquals("Exit", text(dialog, R.id.button2));
		assertFalse(dialog.isCancelable());
		dialog.getDialog().findViewById(R.id.button1).performClick();
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=hk.gov.solvalia.eventhk", market.getDataString());
		// Update opens the store page but leaves the app running.
		assertFalse(activity.isFinishing());

		// The stored info survives, so a second launch asks again; this time Exit finishes the
		// activity.
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> dialog(again) != null);
		dialog(again).getDialog().findViewById(R.id.button2).performClick();
		assertTrue(again.isFinishing());
	}

	@Test
	public void versionsCompareNumericallyPartByPart() throws Exception {
		OsAppVersionOpenHelper helper = store("{\"app\":\"EventHK\",\"minsupportappver\":\"1.10\",\"latestappver\":\"2.0.1\"}");
		// Parts compare as numbers: 2 is below 10, so 1.2 falls under the minimum of 1.10 even
		// though it would sort higher as text.
		assertFalse(helper.isAppVersionSupported("1.2"));
		assertTrue(helper.isAppVersionSupported("1.10"));
		// 2.0 is older than 2.0.1 because the extra part makes it newer.
		assertTrue(helper.isNewAppVersionAvailable("2.0"));
		assertFalse(helper.isNewAppVersionAvailable("2.0.1"));
		// no versions given: supported, nothing newer
		helper = store("{\"app\":\"EventHK\"}");
		assertTrue(helper.isAppVersionSupported("0.1"));
		assertFalse(helper.isNewAppVersionAvailable("0.1"));
	}

	@Test
	public void theOsEntryAndMarketUrlFollowThisOsVersion() throws Exception {
		OsAppVersionOpenHelper helper = OsAppVersionOpenHelper.getInstance(app);
		// Nothing stored yet gives -1, an entry marked N gives -2 and one marked Y gives 1.
		assertEquals(-1, helper.isOsVersionSuppported());
		helper = store("{\"app\":\"EventHK\",\"supportos\":{\"35\":\"N\"},\"appurl\":{\"35\":\"os-url\",\"*\":\"any-url\"}}");
		assertEquals(-2, helper.isOsVersionSuppported());
		assertEquals("os-url", helper.getMarketUrl(false));
		helper = store("{\"app\":\"EventHK\",\"supportos\":{\"21\":\"Y\"},\"appurl\":{\"*\":\"any-url\"}}");
		assertEquals(1, helper.isOsVersionSuppported());
		// getMarketUrl(false) returns only an OS-specific link, null without one, while true falls
		// back to the "*" entry.
		assertNull(helper.getMarketUrl(false));
		assertEquals("any-url", helper.getMarketUrl(true));
	}

	@Test(expected = JSONException.class)
	public void refusesTheVersionTextOfAnotherApp() throws Exception {
		// The app name in the text must match the one asked for, or parsing throws.
		OsAppVersionInfo.extractOsAppVer("EventHK", "{\"app\":\"OtherApp\",\"minsupportappver\":\"9.0\"}");
	}
}
