/*
 * Tests the rows EventListAdapter builds. The first test stores four favourites and opens My
 * favourites from the overview. It checks each row's favourite mark, the cancelled or updated
 * badge, a single date for an event within one day, and whether the image shows. The second test
 * builds an adapter directly and refills a recycled row after clear and add. The view must be
 * reused, and an event from yesterday marked Ended while one at today's midnight is not.
 */
package hk.gov.solvalia.eventhk.adapter;

import static hk.gov.solvalia.eventhk.activity.EventDetailsActivityTest.eventList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import hk.gov.solvalia.eventhk.R;
import hk.gov.solvalia.eventhk.ServerTestBase;
import hk.gov.solvalia.eventhk.activity.MainActivity;
import hk.gov.solvalia.eventhk.model.DisplayEvent;
import hk.gov.solvalia.eventhk.model.Event;
import hk.gov.solvalia.eventhk.model.FavouriteEvent;
import hk.gov.solvalia.eventhk.util.AppDataManager;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;

public class EventListAdapterTest extends ServerTestBase {

	@Test
	public void aRowShowsCancelledBeforeUpdatedAndHidesTheImageOfAnEventWithoutPosters() {
		// The favourites are stored before MainActivity is built, so the list reads them when it
		// opens.
		AppDataManager.setFavourites(Arrays.asList(new FavouriteEvent(100004L, "B", "1"), new FavouriteEvent(100001L, "B", "0"),
				new FavouriteEvent(100006L, "1", "1"), new FavouriteEvent(100010L, "2", "1")));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.overview_my_favourites).performClick();
		ListView list = eventList(main, R.id.event_list_list);
		View[] rows = new View[4];
		for (int i = 0; i < rows.length; i++) {
			// Positions start after the list's header views, and null as convertView makes each
			// row freshly built.
			rows[i] = list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
			assertEquals(View.VISIBLE, rows[i].findViewById(R.id.event_row_favourite).getVisibility());
		}

		// A cancelled favourite at an older version still shows as cancelled.
		assertEquals("Talk: Reading the City", ((TextView) rows[0].findViewById(R.id.event_row_title)).getText().toString());
		assertEquals("Cancelled", rows[0].findViewById(R.id.event_row_updated).getContentDescription());
		assertEquals(View.VISIBLE, rows[0].findViewById(R.id.event_row_updated).getVisibility());
		// Its two hours fall on one day, shown once.
		assertEquals(LocalDate.now().plusDays(2).format(DateTimeFormatter.ofPattern("d MMM yyyy", Locale.ENGLISH)),
				((TextView) rows[0].findViewById(R.id.event_row_time)).getText().toString());

		assertEquals("Updated", rows[1].findViewById(R.id.event_row_updated).getContentDescription());
		assertEquals(View.VISIBLE, rows[1].findViewById(R.id.event_row_updated).getVisibility());
		// Row 2 shows no badge but shows its image; row 3's event has no posters, so its image is
		// hidden.
		assertEquals(View.GONE, rows[2].findViewById(R.id.event_row_updated).getVisibility());
		assertEquals(View.VISIBLE, rows[2].findViewById(R.id.event_row_image).getVisibility());
		assertEquals(View.GONE, rows[3].findViewById(R.id.event_row_image).getVisibility());
	}

	private static DisplayEvent dayEvent(String title, int days) {
		Event event = new Event();
		event.title = title;
		// The start is midnight, Hong Kong time, days from today: 0 is the first instant of today,
		// -1 of yesterday.
		event.startDate = Date.from(LocalDate.now(ZoneId.of("Asia/Hong_Kong")).plusDays(days).atStartOfDay(ZoneId.of("Asia/Hong_Kong")).toInstant());
		return new DisplayEvent(event, false, false);
	}

	@Test
	public void aRowRefilledAtItsPositionShowsTheNewEventAndTodayIsNotEnded() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		EventListAdapter adapter = new EventListAdapter(main, -1, "en", 100, 100, 0);
		ListView parent = new ListView(main);
		adapter.add(dayEvent("Today at midnight", 0));
		// An event starting at today's midnight has not ended, so no badge shows.
		View row = adapter.getView(0, null, parent);
		assertEquals(View.GONE, row.findViewById(R.id.event_row_updated).getVisibility());

		adapter.clear();
		adapter.add(dayEvent("Yesterday", -1));
		// Passing the old row back as convertView returns that same view, refilled with the new
		// title and the Ended description.
		assertSame(row, adapter.getView(0, row, parent));
		assertEquals("Yesterday", ((TextView) row.findViewById(R.id.event_row_title)).getText().toString());
		assertEquals("Ended", row.findViewById(R.id.event_row_updated).getContentDescription());
	}
}
