/*
 * Runs MainActivity on a large landscape screen, where tapping an event must show its details in
 * details_fragment_container beside the list instead of starting an activity. openFromMenu picks a
 * slide menu row, and shownList finds the visible event list, inside the category pager's current
 * page when there is one. tap waits for an event at a position, clicks it and returns the details
 * fragment. One test starts in portrait and grows the screen: a details activity opened from a
 * list closes itself so the event moves into the pane, while one opened from the overview stays.
 */
package hk.gov.solvalia.eventhk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import hk.gov.solvalia.eventhk.R;
import hk.gov.solvalia.eventhk.ServerTestBase;
import hk.gov.solvalia.eventhk.fragment.EventDetailsFragment;
import hk.gov.solvalia.eventhk.model.DisplayEvent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Class-wide qualifiers give a 1024 by 768 dp landscape screen with a smallest width of 600dp; one
 * test overrides them.
 */
@Config(qualifiers = "sw600dp-w1024dp-h768dp-land")
public class TwoPaneTest extends ServerTestBase {

	private static MainActivity openFromMenu(int row) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ListView) main.findViewById(R.id.slide_menu)).performItemClick(null, row, row);
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** The event list shown in the list pane (for Categories, the current page's). */
	private static ListView shownList(MainActivity main) {
		View root = main.findViewById(R.id.fragment_container);
		ViewPager pager = (ViewPager) root.findViewById(R.id.category_list_pager);
		if (pager != null) {
			// Pages are tagged with their position; if the current page has no view yet, the
			// search stays on the whole container.
			View page = pager.findViewWithTag(pager.getCurrentItem());
			root = page != null ? page : root;
		}
		return (ListView) root.findViewById(R.id.event_list_list);
	}

	/** Taps the row at position once it shows an event; returns what the details pane then holds. */
	private static EventDetailsFragment tap(MainActivity main, int position) {
		// The wait requires the item itself to be a DisplayEvent, not only enough rows.
		waitFor(() -> shownList(main) != null && shownList(main).getCount() > position
				&& shownList(main).getItemAtPosition(position) instanceof DisplayEvent);
		shownList(main).performItemClick(null, position, position);
		shadowOf(Looper.getMainLooper()).idle();
		// With no details pane nothing sits in this container, so null comes back, as the portrait
		// step expects.
		Fragment details = main.getSupportFragmentManager().findFragmentById(R.id.details_fragment_container);
		return (EventDetailsFragment) details;
	}

	@Test
	public void todaysSpecialTapOpensTheDetailsBesideTheList() {
		MainActivity main = openFromMenu(1);
		assertTrue(main.isDualPane());
		EventDetailsFragment details = tap(main, 1);
		assertEquals(100002L, details.getEventId());
		View pane = main.findViewById(R.id.details_fragment_container);
		waitFor(() -> "Harbour Music Evening".equals(((TextView) pane.findViewById(R.id.event_details_title)).getText().toString()));
		// Tapping the shown row again keeps the same fragment; another row replaces it with event
		// 100003.
		assertSame(details, tap(main, 1));
		assertEquals(100003L, tap(main, 2).getEventId());
		// No activity was started, since every event went to the pane.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void categoryPagesReachTheActivitysDetailsPane() {
		MainActivity main = openFromMenu(2);
		assertEquals(100001L, tap(main, 1).getEventId());
		assertEquals(100006L, tap(main, 2).getEventId());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-port")
	public void aDetailsScreenLeftOpenWhenTheScreenGrowsClosesItselfUnlessFromTheOverview() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		((ListView) controller.get().findViewById(R.id.slide_menu)).performItemClick(null, 1, 1);
		// Portrait has no pane, so the tap starts EventDetailsActivity; its intent is kept and
		// replayed after the screen grows.
		assertNull(tap(controller.get(), 1));
		Intent fromList = shadowOf(controller.get()).getNextStartedActivity();

		// The leading plus adds these qualifiers to the current ones; recreate rebuilds
		// MainActivity with them.
		RuntimeEnvironment.setQualifiers("+sw600dp-w1024dp-h768dp-land");
		controller.recreate();
		MainActivity main = controller.get();
		EventDetailsActivity closes = Robolectric.buildActivity(EventDetailsActivity.class, fromList).setup().get();
		assertTrue(closes.isFinishing());
		assertEquals(EventDetailsActivity.RESULT_AUTO_CLOSE, shadowOf(closes).getResultCode());
		// Delivering RESULT_AUTO_CLOSE makes MainActivity open the same event, 100002, in its own
		// pane.
		shadowOf(main).receiveResult(fromList, EventDetailsActivity.RESULT_AUTO_CLOSE, null);
		shadowOf(Looper.getMainLooper()).idle();
		Fragment details = main.getSupportFragmentManager().findFragmentById(R.id.details_fragment_container);
		assertEquals(100002L, ((EventDetailsFragment) details).getEventId());

		((ListView) main.findViewById(R.id.slide_menu)).performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup highlights = (ViewGroup) main.findViewById(R.id.overview_highlights);
		// The highlights load from the server, so the wait runs until some view in the tree has a
		// click listener.
		waitFor(() -> findClickable(highlights) != null);
		findClickable(highlights).performClick();
		Intent fromOverview = shadowOf(main).getNextStartedActivity();
		assertTrue(fromOverview.getBooleanExtra(EventDetailsActivity.EXTRA_FROM_OVERVIEW, false));
		assertFalse(Robolectric.buildActivity(EventDetailsActivity.class, fromOverview).setup().get().isFinishing());
	}

	/**
	 * Depth-first: returns the first view in child order with a click listener, or null when none
	 * in the tree has one.
	 */
	private static View findClickable(View v) {
		if (v.hasOnClickListeners()) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = findClickable(((ViewGroup) v).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
