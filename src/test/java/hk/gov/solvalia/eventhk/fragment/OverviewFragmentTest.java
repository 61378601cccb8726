/*
 * Tests the home screen's highlights carousel: its titles, its roll to the next highlight every 8
 * seconds, and a tap that opens the event shown with the from-overview flag. It also covers the
 * empty picture after a failed load and the refresh that brings the highlights back. offline() and
 * online() are shared with the list screens' tests. They swap RequestManager's private static
 * mRequestQueue by reflection for a queue whose network always throws NoConnectionError, and later
 * put the saved queue back; sOnlineQueue carries it between the two calls.
 */
package hk.gov.solvalia.eventhk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NoCache;

import hk.gov.solvalia.eventhk.R;
import hk.gov.solvalia.eventhk.ServerTestBase;
import hk.gov.solvalia.eventhk.activity.EventDetailsActivity;
import hk.gov.solvalia.eventhk.activity.MainActivity;
import hk.gov.solvalia.eventhk.view.CoverflowViewPager;
import hk.gov.solvalia.eventhk.volley.RequestManager;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

public class OverviewFragmentTest extends ServerTestBase {

	/**
	 * Holds the real queue while the app is offline; null means online.
	 */
	private static RequestQueue sOnlineQueue;

	/**
	 * Takes the app off the network: its data requests fail as with no connection (images still
	 * load). The list screens' tests share it.
	 */
	static void offline() throws Exception {
		// Volley's ImageLoader keeps the queue it was built with, so a loader obtained before the
		// swap goes on using the real network.
		RequestManager.getImageLoader();
		Field field = RequestManager.class.getDeclaredField("mRequestQueue");
		field.setAccessible(true);
		sOnlineQueue = (RequestQueue) field.get(null);
		// NoCache leaves no cached responses to serve. Every network call throws
		// NoConnectionError, which Volley delivers to each request's error listener.
		RequestQueue queue = new RequestQueue(new NoCache(), request -> {
			throw new NoConnectionError();
		});
		// Starts the dispatchers, without which queued requests would never be processed or fail.
		queue.start();
		field.set(null, queue);
	}

	/** Undoes offline(). */
	static void online() throws Exception {
		if (sOnlineQueue != null) {
			Field field = RequestManager.class.getDeclaredField("mRequestQueue");
			field.setAccessible(true);
			((RequestQueue) field.get(null)).stop();
			field.set(null, sOnlineQueue);
			sOnlineQueue = null;
		}
	}

	@After
	public void backOnline() throws Exception {
		online();
	}

	/** The highlight page in view. The adapter repeats the images; each copy's id is its image's index. */
	private static ImageView shownImage(ViewPager pager) {
		// The adapter's count is 100 times the number of images, so the position modulo count/100
		// is the image index. For example, with 4 images (400 pages), position 201 gives id 1.
		return (ImageView) pager.findViewById(pager.getCurrentItem() % (pager.getAdapter().getCount() / 100));
	}

	private static void assertOpens(MainActivity activity, String eventId, String site) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(EventDetailsActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("/event/" + eventId, intent.getData().getPath());
		assertEquals(site, intent.getData().getQueryParameter("site"));
		// The extra marks the details screen as opened from the overview.
		assertTrue(intent.getBooleanExtra(EventDetailsActivity.EXTRA_FROM_OVERVIEW, false));
	}

	/** The home screen's refresh item as the action bar shows it now. */
	private static MenuItem refreshItem(MainActivity activity) {
		// A fresh menu run through create and prepare reflects the item's current visibility and
		// action view.
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		return menu.findItem(R.id.menu_overview_refresh);
	}

	@Test
	public void highlightsShowTitleAndImageRollOnAndATapOpensTheEventShown() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		CoverflowViewPager highlights = (CoverflowViewPager) activity.findViewById(R.id.overview_highlights);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.coverflow_pager);
		TextView title = (TextView) activity.findViewById(R.id.coverflow_title);
		// Waits for both the highlight count and a loaded bitmap on the page in view.
		waitFor(() -> highlights.getCount() > 0 && shownImage(pager).getDrawable() instanceof BitmapDrawable);
		// five highlights on the server; 100011 has no poster and is left out
		assertEquals(4, highlights.getCount());
		assertEquals("Old Harbour Photographs", title.getText().toString());
		assertTrue(shownImage(pager).performClick());
		// The first highlight shown is 100001 on site B.
		assertOpens(activity, "100001", "B");

		// every 8 s the next one; the last comes after the one left out
		String[] next = { "Harbour Music Evening", "City Badminton Open", "Harbour Food Festival" };
		for (String t : next) {
			// Advancing the main looper's clock by 8000 ms fires the roll once per step.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(8000));
			assertEquals(t, title.getText().toString());
		}
		assertTrue(shownImage(pager).performClick());
		assertOpens(activity, "100008", "2");

		// a poster without a title is still paged
		highlights.setData(new String[] { "Lantern Fair" }, new String[] { "http://127.0.0.1:1/a.jpg", "http://127.0.0.1:1/b.jpg" }, 0);
		shadowOf(Looper.getMainLooper()).idle();
		// A page's content description is its title, so index 0 has one and index 1 has none.
		assertEquals("Lantern Fair", pager.findViewById(0).getContentDescription());
		assertNull(pager.findViewById(1).getContentDescription());
	}

	@Test
	public void aFailedLoadShowsTheEmptyPictureAndRefreshBringsTheHighlights() throws Exception {
		// Offline before launch, so the first highlights load fails.
		offline();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		CoverflowViewPager highlights = (CoverflowViewPager) activity.findViewById(R.id.overview_highlights);
		View picture = activity.findViewById(R.id.emptyimageView);
		View pager = activity.findViewById(R.id.coverflow_pager);
		waitFor(() -> picture.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, pager.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.coverflow_progress).getVisibility());
		assertNull(ShadowToast.getLatestToast());
		// Refresh must be offered as a plain item, with no action view, before it is tapped.
		waitFor(() -> refreshItem(activity).isVisible() && refreshItem(activity).getActionView() == null);

		online();
		// With the network back, selecting refresh reloads the four highlights.
		assertTrue(activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, refreshItem(activity)));
		waitFor(() -> highlights.getCount() == 4);
		assertEquals(View.VISIBLE, pager.getVisibility());
		// Once loaded, the pager replaces the empty picture.
		assertEquals(View.GONE, picture.getVisibility());
	}
}
