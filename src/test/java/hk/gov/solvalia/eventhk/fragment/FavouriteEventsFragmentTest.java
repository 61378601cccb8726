/*
 * Tests the favourites list end to end. An event added from its details screen appears under My
 * favourites, and removing it empties the AppDataManager store. Favourites the server no longer
 * serves are dropped when the list loads, with a toast giving their count. Helpers from
 * EventDetailsActivityTest open started activities, tap menu items and read the latest toast and
 * menu state. AppDataManager is both preset and inspected, so it carries state between the two
 * screens.
 */
package hk.gov.solvalia.eventhk.fragment;

import static hk.gov.solvalia.eventhk.activity.EventDetailsActivityTest.eventList;
import static hk.gov.solvalia.eventhk.activity.EventDetailsActivityTest.menu;
import static hk.gov.solvalia.eventhk.activity.EventDetailsActivityTest.open;
import static hk.gov.solvalia.eventhk.activity.EventDetailsActivityTest.tap;
import static hk.gov.solvalia.eventhk.activity.EventDetailsActivityTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import hk.gov.solvalia.eventhk.R;
import hk.gov.solvalia.eventhk.ServerTestBase;
import hk.gov.solvalia.eventhk.activity.EventDetailsActivity;
import hk.gov.solvalia.eventhk.activity.MainActivity;
import hk.gov.solvalia.eventhk.model.FavouriteEvent;
import hk.gov.solvalia.eventhk.util.AppDataManager;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FavouriteEventsFragmentTest extends ServerTestBase {

	@Test
	public void anEventAddedFromItsDetailsIsListedInMyFavouritesAndCanBeRemoved() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView slideMenu = main.findViewById(R.id.slide_menu);
		// Slide-menu position 1 opens today's events list.
		slideMenu.performItemClick(null, 1, 1);
		ListView today = eventList(main, R.id.event_list_list);
		// One past the header count is the second event in the list, Lantern Fair.
		today.performItemClick(null, today.getHeaderViewsCount() + 1, 0);
		// open starts the details activity from the intent the list click fired.
		EventDetailsActivity details = open(shadowOf(main).getNextStartedActivity());
		// Before the event is added, only the add item is offered.
		assertFalse(menu(details).findItem(R.id.menu_remove_favourite).isVisible());
		tap(details, R.id.menu_add_favourite);
		assertEquals("Added to My favourites", toast());
		assertFalse(menu(details).findItem(R.id.menu_add_favourite).isVisible());
		// The result code tells the main screen its lists need refreshing.
		assertEquals(EventDetailsActivity.RESULT_NEED_REFRESH, shadowOf(details).getResultCode());

		// Slide-menu position 6 opens My favourites, built from the favourite just stored.
		slideMenu.performItemClick(null, 6, 6);
		ListView favourites = eventList(main, R.id.event_list_list);
		assertEquals(Arrays.asList("Lantern Fair"), titles(favourites));
		// The first row after the headers is the one favourite.
		favourites.performItemClick(null, favourites.getHeaderViewsCount(), 0);
		details = open(shadowOf(main).getNextStartedActivity());
		tap(details, R.id.menu_remove_favourite);
		assertEquals("Removed from My favourites", toast());
		assertTrue(menu(details).findItem(R.id.menu_add_favourite).isVisible());
		// Removing it from the details screen also clears the stored list.
		assertTrue(AppDataManager.getFavourites().isEmpty());
	}

	@Test
	public void aFavouriteTheServerNoLongerHasIsDroppedWithAToast() {
		// 100099 was withdrawn: the server answers its ICS with an empty body.
		AppDataManager.setFavourites(Arrays.asList(new FavouriteEvent(100099L, "B", "1"), new FavouriteEvent(100006L, "1", "1")));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Opens My favourites from its overview tile.
		main.findViewById(R.id.overview_my_favourites).performClick();
		ListView favourites = eventList(main, R.id.event_list_list);
		// Only the event the server still serves is listed.
		assertEquals(Arrays.asList("New Town Art Show"), titles(favourites));
		// The count in the toast matches the one withdrawn favourite.
		assertEquals("1 event(s) no longer available were removed from My favourites.", toast());
		assertEquals(1, AppDataManager.getFavourites().size());
		// The surviving entry is the one still served, and it is also kept in storage.
		assertEquals(100006L, AppDataManager.getFavourites().get(0).id);
		assertEquals("My favourites", ((TextView) main.getSupportActionBar().getCustomView()).getText().toString());
	}
}
