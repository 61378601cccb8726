/*
 * Opens the Today's Special screen from its overview tile and checks the events listed and the
 * details intent a tap starts. It also checks the no-data view shown when the server can't be
 * reached, which OverviewFragmentTest.offline sets up.
 */
package hk.gov.solvalia.eventhk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import hk.gov.solvalia.eventhk.R;
import hk.gov.solvalia.eventhk.ServerTestBase;
import hk.gov.solvalia.eventhk.activity.EventDetailsActivity;
import hk.gov.solvalia.eventhk.activity.MainActivity;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

public class TodaySpecialEventsFragmentTest extends ServerTestBase {

	/**
	 * Runs after each test, failed or not, so the offline switch from one test doesn't carry into
	 * the next.
	 */
	@After
	public void backOnline() throws Exception {
		OverviewFragmentTest.online();
	}

	/**
	 * Idles after the tile click so the fragment transaction commits before callers read the
	 * container.
	 */
	private static MainActivity openTodaySpecial() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(activity.findViewById(R.id.overview_today_special).performClick());
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void theTileShowsTodaysSpecialEventsAndATapOpensOne() {
		MainActivity activity = openTodaySpecial();
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof TodaySpecialEventsFragment);
		assertEquals("Today's Special", ((TextView) activity.getSupportActionBar().getCustomView()).getText().toString());
		ListView list = (ListView) activity.findViewById(R.id.event_list_list);
		// loadedTitles stays null until the list has loaded, so this waits for the first load.
		waitFor(() -> CategoryListFragmentTest.loadedTitles(list) != null);
		assertEquals(Arrays.asList("Harbour Music Evening", "Lantern Fair", "New Town Art Show", "Lantern Making Workshop"),
				CategoryListFragmentTest.loadedTitles(list));

		// row 0 is the list's header
		list.performItemClick(null, 4, 4);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(EventDetailsActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("/event/100009", intent.getData().getPath());
		assertEquals("2", intent.getData().getQueryParameter("site"));
	}

	@Test
	public void aFailedLoadShowsNoData() throws Exception {
		// Cut off before the activity is built, so the very first load fails.
		OverviewFragmentTest.offline();
		MainActivity activity = openTodaySpecial();
		TextView empty = (TextView) activity.findViewById(R.id.event_list_empty);
		waitFor(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals(activity.getString(R.string.no_data), empty.getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.event_list_progress).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.event_list_list).getVisibility());
	}
}
