/*
 * Checks that when one EventListView starts a second load before the first finishes, only the
 * later load's outcome reaches the listener. The first address names a day with no id list and so
 * fails, while the second, the highlights list, succeeds.
 */
package hk.gov.solvalia.eventhk.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import hk.gov.solvalia.eventhk.ServerTestBase;
import hk.gov.solvalia.eventhk.activity.MainActivity;
import hk.gov.solvalia.eventhk.constants.Constants;
import hk.gov.solvalia.eventhk.model.DisplayEvent;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class EventListViewTest extends ServerTestBase {

	@Test
	public void theFailureOfAnEarlierLoadIsDropped() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		EventListView list = new EventListView(main);
		list.setup(main, 1, 100, 100, -1, "en", -1);
		// Records the listener calls in order, so an extra or late call shows up in the final
		// comparison.
		List<String> heard = new ArrayList<String>();
		EventListView.EventListViewListener listener = new EventListView.EventListViewListener() {
			public void OnEventsLoaded(boolean fromCache, Long[] zeroByteEventIds) {
				heard.add("loaded");
			}

			public void OnNoEventsLoaded() {
				heard.add("none");
			}

			public void onFirstPageLoaded(List<String[]> eventIdList) {
			}

			public void onPreDisplayEvents(List<DisplayEvent> displayEvents) {
			}
		};
		// no id list for that day on the server, and the highlights asked for at once after
		list.loadData(Constants.STATIC_DATE_EVENT_ID_LIST_URL.replace("[ID]", "19000101"), new EventListView.EventListViewModel(), listener);
		list.loadData(Constants.EVENT_HIGHLIGHTS_URL, new EventListView.EventListViewModel(), listener);
		// The wait covers the success only; the sleep and the looper run give a late failure from
		// the first load time to arrive before the check that no "none" was heard.
		waitFor(() -> heard.contains("loaded"));
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(Arrays.asList("loaded"), heard);
	}
}
