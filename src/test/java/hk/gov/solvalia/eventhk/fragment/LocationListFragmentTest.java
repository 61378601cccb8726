/*
 * Tests the venues screen, a ViewPager of region pages whose venue cards sit in TableLayout grids.
 * cards, names and imagesShown read the grid the test sees, and waitFor polls them until every
 * card's image is a loaded bitmap. Tab taps reuse CategoryListFragmentTest.settle to finish the
 * pager's scroll. A card opens the venue's event list, whose rows start EventDetailsActivity. A
 * wider sw600dp layout shows three columns, and offline() makes the region load fail; the @After
 * hook puts the network back.
 */
package hk.gov.solvalia.eventhk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import hk.gov.solvalia.eventhk.R;
import hk.gov.solvalia.eventhk.ServerTestBase;
import hk.gov.solvalia.eventhk.activity.EventDetailsActivity;
import hk.gov.solvalia.eventhk.activity.MainActivity;
import hk.gov.solvalia.eventhk.view.ScrollingTabsView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

public class LocationListFragmentTest extends ServerTestBase {

	@After
	public void backOnline() throws Exception {
		OverviewFragmentTest.online();
	}

	/** The venue cards shown on the region page in view: cells of the grid with a name and an image. */
	private static List<ViewGroup> cards(ViewPager pager) {
		// Takes the first TableLayout found depth-first under the pager. Nothing is returned while
		// that grid is not shown, and hidden rows and cells that are not ViewGroups are skipped.
		List<ViewGroup> cards = new ArrayList<ViewGroup>();
		TableLayout grid = find(pager, TableLayout.class);
		if (grid != null && grid.isShown()) {
			for (int i = 0; i < grid.getChildCount(); i++) {
				TableRow row = (TableRow) grid.getChildAt(i);
				for (int j = 0; row.getVisibility() == View.VISIBLE && j < row.getChildCount(); j++) {
					if (row.getChildAt(j) instanceof ViewGroup && row.getChildAt(j).getVisibility() == View.VISIBLE) {
						cards.add((ViewGroup) row.getChildAt(j));
					}
				}
			}
		}
		return cards;
	}

	private static List<String> names(List<ViewGroup> cards) {
		List<String> names = new ArrayList<String>();
		for (ViewGroup card : cards) {
			// Child 1 of a card is its name label; child 0 is its image.
			names.add(((TextView) card.getChildAt(1)).getText().toString());
		}
		return names;
	}

	private static boolean imagesShown(List<ViewGroup> cards) {
		for (ViewGroup card : cards) {
			// An image that is not yet a BitmapDrawable means it is still loading.
			if (!(((ImageView) card.getChildAt(0)).getDrawable() instanceof BitmapDrawable)) {
				return false;
			}
		}
		// An empty card list gives false, so waitFor keeps waiting instead of passing on a blank
		// page.
		return !cards.isEmpty();
	}

	/**
	 * Depth-first search that returns the view itself when it matches, else the first match among
	 * its descendants, else null.
	 */
	private static <T> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static View tab(MainActivity activity, int position) {
		ScrollingTabsView tabs = (ScrollingTabsView) activity.findViewById(R.id.location_list_scrolling_tabs);
		// The tabs view's first child holds one cell per region tab.
		return ((ViewGroup) tabs.getChildAt(0)).getChildAt(position);
	}

	private static MainActivity openVenues() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Opens the venues screen from its overview tile, then idles so the fragment has
		// committed.
		assertTrue(activity.findViewById(R.id.overview_venues).performClick());
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void regionTabsShowVenueCardsAndACardOpensTheVenuesEvents() {
		MainActivity activity = openVenues();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.location_list_pager);
		// Waiting for loaded images also means the regions and their cards have loaded.
		waitFor(() -> imagesShown(cards(pager)));
		assertEquals(3, pager.getAdapter().getCount());
		String[] regions = { "Hong Kong Island", "Kowloon", "New Territories" };
		for (int i = 0; i < regions.length; i++) {
			assertEquals(regions[i], ((TextView) ((ViewGroup) tab(activity, i)).getChildAt(0)).getText().toString());
		}
		assertEquals(Arrays.asList("Hong Kong City Hall", "Hong Kong Central Library"), names(cards(pager)));

		assertTrue(tab(activity, 1).performClick());
		// Lets the pager's scroll to the Kowloon page finish before its cards are read.
		CategoryListFragmentTest.settle(activity);
		waitFor(() -> imagesShown(cards(pager)));
		assertEquals(Arrays.asList("Hong Kong Cultural Centre", "Hong Kong Coliseum"), names(cards(pager)));

		// Tapping a card replaces the screen with that venue's event list, titled with the venue
		// name.
		assertTrue(cards(pager).get(0).performClick());
		shadowOf(Looper.getMainLooper()).idle();
		Fragment screen = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		assertTrue(screen instanceof LocationEventsFragment);
		assertEquals("Hong Kong Cultural Centre", ((TextView) activity.getSupportActionBar().getCustomView()).getText().toString());
		ListView list = (ListView) activity.findViewById(R.id.event_list_list);
		waitFor(() -> CategoryListFragmentTest.loadedTitles(list) != null);
		assertEquals(Arrays.asList("Harbour Music Evening", "Harbour Food Festival"), CategoryListFragmentTest.loadedTitles(list));
		// With the header at position 0, position 2 is the second event, Harbour Food Festival.
		// Its id and site go into the intent's data.
		list.performItemClick(null, 2, 2);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(EventDetailsActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("/event/100008", intent.getData().getPath());
		assertEquals("2", intent.getData().getQueryParameter("site"));
	}

	@Test
	@Config(qualifiers = "sw600dp")
	public void aRegionWithMoreVenuesThanTheOneBeforeShowsAllItsCards() {
		MainActivity activity = openVenues();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.location_list_pager);
		waitFor(() -> imagesShown(cards(pager)));
		// three columns here: Hong Kong Island's two venues leave a blank cell
		assertEquals(3, ((TableRow) find(pager, TableLayout.class).getChildAt(0)).getChildCount());
		assertEquals(Arrays.asList("Hong Kong City Hall", "Hong Kong Central Library"), names(cards(pager)));

		assertTrue(tab(activity, 2).performClick());
		CategoryListFragmentTest.settle(activity);
		waitFor(() -> imagesShown(cards(pager)));
		// New Territories has three venues after a region with two, and all three must show.
		assertEquals(Arrays.asList("Sha Tin Town Hall", "Tsuen Wan Town Hall", "Tuen Mun Town Hall"), names(cards(pager)));
	}

	@Test
	public void aFailedLoadShowsNoData() throws Exception {
		// Offline before the screen opens, so the region load fails.
		OverviewFragmentTest.offline();
		MainActivity activity = openVenues();
		View empty = activity.findViewById(R.id.location_list_empty);
		waitFor(() -> empty.getVisibility() == View.VISIBLE);
		// After the failure the progress view is hidden, and neither progress nor tabs show
		// alongside the empty view.
		assertEquals(View.GONE, activity.findViewById(R.id.location_list_progress).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.location_list_scrolling_tabs).getVisibility());
	}
}
