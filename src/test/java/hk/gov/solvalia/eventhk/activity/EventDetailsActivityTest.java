package hk.gov.solvalia.eventhk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.ShareActionProvider;
import androidx.core.view.MenuItemCompat;

import hk.gov.solvalia.eventhk.R;
import hk.gov.solvalia.eventhk.ServerTestBase;
import hk.gov.solvalia.eventhk.constants.Constants;
import hk.gov.solvalia.eventhk.model.DisplayEvent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

public class EventDetailsActivityTest extends ServerTestBase {

	/** The deep link of an event, as the app's own lists build it and a browser would open it. */
	public static Intent deepLink(String id, String site) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse("https://" + Constants.URI_HOST + "/event/" + id + "?site=" + site));
	}

	/** Opens the details screen with the intent and waits until the event or the failure is shown. */
	public static EventDetailsActivity open(Intent intent) {
		EventDetailsActivity a = Robolectric.buildActivity(EventDetailsActivity.class, intent).setup().get();
		waitFor(() -> text(a, R.id.event_details_title).length() > 0 && a.findViewById(R.id.event_details_show_map) != null
				|| text(a, R.id.event_details_empty).length() > 0);
		return a;
	}

	/** The options menu as the action bar builds it from the activity and its fragments. */
	public static Menu menu(AppCompatActivity a) {
		MenuBuilder menu = new MenuBuilder(a);
		a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		a.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		return menu;
	}

	/** Taps a shown menu item, as the action bar does: the activity has it first, then its fragments. */
	public static void tap(AppCompatActivity a, int id) {
		MenuItem item = menu(a).findItem(id);
		assertTrue(item.isVisible());
		a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
	}

	/** Waits until the event list on the main screen shows its first rows. */
	public static ListView eventList(Activity a, int id) {
		waitFor(() -> {
			ListView l = a.findViewById(id);
			return l != null && l.getAdapter() != null && l.getAdapter().getCount() > l.getHeaderViewsCount()
					&& l.getAdapter().getItem(l.getHeaderViewsCount()) instanceof DisplayEvent;
		});
		return a.findViewById(id);
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static String toast() {
		Toast t = ShadowToast.getLatestToast();
		return t == null ? null : ((TextView) t.getView()).getText().toString();
	}

	/**
	 * Picks the first app that takes the share menu's intent (one app is installed for the type),
	 * as a tap on it in the share menu would, and returns the one intent that starts.
	 */
	public static Intent share(AppCompatActivity a, String type) throws Exception {
		ComponentName target = new ComponentName("org.example.share", "org.example.share.SendActivity");
		ShadowPackageManager pm = shadowOf(a.getPackageManager());
		pm.addActivityIfNotPresent(target);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType(type);
		pm.addIntentFilterForActivity(target, filter);
		Menu menu = menu(a);
		ShareActionProvider provider = (ShareActionProvider) MenuItemCompat.getActionProvider(menu.findItem(R.id.menu_share));
		SubMenu targets = menu.addSubMenu("targets");
		provider.onPrepareSubMenu(targets);
		targets.performIdentifierAction(targets.getItem(0).getItemId(), 0);
		Intent started = shadowOf(a).getNextStartedActivity();
		assertNull(shadowOf(a).getNextStartedActivity());
		return started;
	}

	/** Opens the link in the text, as a tap on it would, and returns the intent it starts. */
	private static Intent tapLink(Activity a, int id) {
		TextView v = a.findViewById(id);
		((Spanned) v.getText()).getSpans(0, v.length(), URLSpan.class)[0].onClick(v);
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void showsAnEventFromTheListAndByItsDeepLink() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ListView) main.findViewById(R.id.slide_menu)).performItemClick(null, 1, 1);
		ListView list = eventList(main, R.id.event_list_list);
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(deepLink("100002", "B").getData(), intent.getData());
		assertEquals(EventDetailsActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(deepLink("100002", "B"), 0).activityInfo.name);

		EventDetailsActivity a = open(intent);
		assertEquals("Harbour Music Evening", text(a, R.id.event_details_title));
		assertEquals("7:30pm to 9:30pm", text(a, R.id.event_details_time));
		assertEquals("Hong Kong Cultural Centre", text(a, R.id.event_details_location));
		assertEquals("$120 / $80", text(a, R.id.event_details_price));
		assertEquals("An evening of orchestral music by the harbour.", text(a, R.id.event_details_details_text));
		assertEquals("Latecomers will be admitted at a suitable break.", text(a, R.id.event_details_remark_text));
		assertEquals("Culture Office", text(a, R.id.event_details_organizer_text));
		assertEquals("Culture Office", text(a, R.id.event_details_src_name));
		assertEquals("Fax: 2345 6702", text(a, R.id.event_details_fax_text));
		assertEquals(Uri.parse("tel:2345 6701"), tapLink(a, R.id.event_details_tel_text).getData());
		assertEquals(Uri.parse("mailto:culture@example.org"), tapLink(a, R.id.event_details_email_text).getData());
		waitFor(() -> a.findViewById(R.id.event_details_src_logo).isShown()
				&& ((ViewGroup) a.findViewById(R.id.event_details_images)).getChildAt(2).isShown());
		assertEquals(3, ((ViewGroup) a.findViewById(R.id.event_details_images)).getChildCount());

		a.findViewById(R.id.event_details_show_website).performClick();
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals(Uri.parse("https://www.example.org/events/100002"), web.getData());
	}

	@Test
	public void anUnknownEventShowsNoDataAndTheRefreshItemLoadsItAgain() {
		EventDetailsActivity a = open(deepLink("100777", "B"));
		assertTrue(a.findViewById(R.id.event_details_empty).isShown());
		assertEquals("No data available", text(a, R.id.event_details_empty));
		Menu menu = menu(a);
		assertFalse(menu.findItem(R.id.menu_add_favourite).isVisible());
		assertFalse(menu.findItem(R.id.menu_share).isVisible());

		tap(a, R.id.activity_details_menu_refresh);
		assertTrue(a.findViewById(R.id.event_details_progressContainer).isShown());
		assertFalse(menu(a).findItem(R.id.activity_details_menu_refresh).isVisible());
		waitFor(() -> a.findViewById(R.id.event_details_empty).isShown());
		assertTrue(menu(a).findItem(R.id.activity_details_menu_refresh).isVisible());

		// An id that is not a number never reaches the server.
		EventDetailsActivity b = Robolectric.buildActivity(EventDetailsActivity.class, deepLink("abc", "B")).setup().get();
		assertEquals("No matching events", toast());
		assertNull(b.getSupportFragmentManager().findFragmentByTag("eventDetails"));
	}
}
