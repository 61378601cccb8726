/*
 * Drives the category list screen through Robolectric, using the waitFor and titles helpers
 * inherited from ServerTestBase. A category tile or a slide-menu entry opens a tabbed ViewPager of
 * per-category event lists. The tests check which tab is highlighted and which titles the page in
 * view shows, and that a failed update falls back to the categories saved earlier. loadedTitles
 * and settle are package-static so the location list tests reuse them. Because a test may take the
 * app offline through OverviewFragmentTest, the @After hook restores the network before the next
 * test runs.
 */
package hk.gov.solvalia.eventhk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import hk.gov.solvalia.eventhk.R;
import hk.gov.solvalia.eventhk.ServerTestBase;
import hk.gov.solvalia.eventhk.activity.EventDetailsActivity;
import hk.gov.solvalia.eventhk.activity.MainActivity;
import hk.gov.solvalia.eventhk.view.EventListView;
import hk.gov.solvalia.eventhk.view.ScrollingTabsView;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class CategoryListFragmentTest extends ServerTestBase {

	@After
	public void backOnline() throws Exception {
		// Runs after every test, including failing ones, so a test left offline cannot make the
		// next test's requests fail. online() does nothing when offline() was never called.
		OverviewFragmentTest.online();
	}

	/** The titles a loaded event list shows, in order; null while it loads. */
	static List<String> loadedTitles(ListView list) {
		// A missing or hidden list counts as still loading and gives null, which is what waitFor
		// loops on.
		if (list == null || list.getVisibility() != View.VISIBLE) {
			return null;
		}
		return titles(list);
	}

	/** Lets a pager's scroll run to its end, as the screen's next frames would. */
	static void settle(MainActivity activity) {
		View screen = activity.getWindow().getDecorView();
		// The bitmap matches the decor view's size so that drawing the whole screen runs the draw
		// pass. That draw pass is where a ViewPager advances its scroller, as it would on a real
		// frame.
		Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
		// the first frame after the scroll's time moves it to its end, the next one ends it
		for (int frame = 0; frame < 2; frame++) {
			// Moves the main looper's clock on by a second before each draw, so the scroll's time
			// has passed when the frame is drawn.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			screen.draw(canvas);
		}
		// Runs whatever the last draw posted to the main looper, so the page change has reached
		// the tabs and lists before the caller checks them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ListView page(ViewPager pager) {
		// Pages are tagged with their adapter position, so the tag lookup picks the page in view
		// and not a neighbour the pager keeps alive. The result is null while that page is not
		// attached yet.
		EventListView page = (EventListView) pager.findViewWithTag(pager.getCurrentItem());
		return page == null ? null : (ListView) page.findViewById(R.id.event_list_list);
	}

	private static String selectedTab(ScrollingTabsView tabs) {
		// The tabs view's first child holds one cell per tab, and each cell's first child is its
		// label.
		ViewGroup row = (ViewGroup) tabs.getChildAt(0);
		for (int i = 0; i < row.getChildCount(); i++) {
			TextView name = (TextView) ((ViewGroup) row.getChildAt(i)).getChildAt(0);
			// The one label drawn in opaque white (ARGB 0xFFFFFFFF) counts as selected. Null is
			// returned when no label has that colour.
			if (name.getCurrentTextColor() == 0xFFFFFFFF) {
				return name.getText().toString();
			}
		}
		return null;
	}

	@Test
	public void aCategoryTileOpensItsTabAndTabsAndSwipesShowTheOtherCategoriesEvents() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		TableLayout grid = (TableLayout) activity.findViewById(R.id.categories_grid);
		// Tiles exist only once the grid has children, so the test waits for them before clicking
		// one by its view id.
		waitFor(() -> grid.getChildCount() > 0);
		// the fourth tile: Festivals (category 4)
		assertTrue(grid.findViewById(4).performClick());
		// Idles the main looper so the fragment transaction started by the click has committed
		// before the container is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof CategoryListFragment);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.category_list_pager);
		ScrollingTabsView tabs = (ScrollingTabsView) activity.findViewById(R.id.category_list_scrolling_tabs);
		// Both the adapter and the current page's list must be ready. page() gives null until the
		// page is attached, and loadedTitles treats that as loading.
		waitFor(() -> pager.getAdapter() != null && loadedTitles(page(pager)) != null);
		// Six categories, with Festivals already highlighted, shows that the tile opened its own
		// tab and not the first one.
		assertEquals(6, pager.getAdapter().getCount());
		assertEquals("Festivals", selectedTab(tabs));
		assertEquals(Arrays.asList("Lantern Fair", "Harbour Food Festival"), loadedTitles(page(pager)));

		// Taps the tab cell at index 2, then settle lets the pager's scroll to that page finish.
		assertTrue(((ViewGroup) tabs.getChildAt(0)).getChildAt(2).performClick());
		settle(activity);
		waitFor(() -> loadedTitles(page(pager)) != null);
		assertEquals("Sports", selectedTab(tabs));
		assertEquals(Arrays.asList("City Badminton Open", "Table Tennis Cup"), loadedTitles(page(pager)));

		// a swipe to the right brings the category before
		pager.beginFakeDrag();
		// Drags far enough toward the right that releasing snaps to the previous page instead of
		// back to the current one.
		pager.fakeDragBy(pager.getWidth() * 0.7f);
		pager.endFakeDrag();
		settle(activity);
		waitFor(() -> loadedTitles(page(pager)) != null);
		assertEquals("Performing Arts", selectedTab(tabs));
		ListView list = page(pager);
		assertEquals(Arrays.asList("Harbour Music Evening", "Chinese Opera Night"), loadedTitles(list));

		// row 0 is the list's header
		list.performItemClick(null, 2, 2);
		// With the header at position 0, position 2 is the second event, Chinese Opera Night. Its
		// id goes into the data path and its site into the query.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(EventDetailsActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("/event/100007", intent.getData().getPath());
		assertEquals("1", intent.getData().getQueryParameter("site"));
	}

	@Test
	public void aFailedUpdateShowsTheLastSavedCategoriesAndWithoutThemTheEmptyText() throws Exception {
		// Offline before the activity exists, so even the first category load fails and nothing
		// has been saved yet.
		OverviewFragmentTest.offline();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView menu = (ListView) activity.findViewById(R.id.slide_menu);
		// Slide-menu position 2 opens the category list.
		menu.performItemClick(null, 2, 2);
		shadowOf(Looper.getMainLooper()).idle();
		View empty = activity.findViewById(R.id.category_list_empty);
		waitFor(() -> empty.getVisibility() == View.VISIBLE);
		// With no saved categories, the empty view replaces the tabs and no failure toast is
		// shown.
		assertEquals(View.GONE, activity.findViewById(R.id.category_list_scrolling_tabs).getVisibility());
		assertNull(ShadowToast.getLatestToast());

		// online: the menu entry opens the first category, and the list is saved
		OverviewFragmentTest.online();
		menu.performItemClick(null, 2, 2);
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.category_list_pager);
		waitFor(() -> pager.getAdapter() != null && loadedTitles(page(pager)) != null);
		assertEquals("Exhibitions", selectedTab((ScrollingTabsView) activity.findViewById(R.id.category_list_scrolling_tabs)));
		assertEquals(Arrays.asList("Old Harbour Photographs", "New Town Art Show", "Stamp Collection Display"), loadedTitles(page(pager)));

		// Offline again after a successful load, so reopening falls back to the categories saved
		// by that load.
		OverviewFragmentTest.offline();
		menu.performItemClick(null, 2, 2);
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager saved = (ViewPager) activity.findViewById(R.id.category_list_pager);
		waitFor(() -> ShadowToast.getLatestToast() != null);
		// The failure is reported only by the failed_to_update toast, while the saved list stays
		// on screen.
		assertEquals(activity.getString(R.string.failed_to_update), ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
		// Six pages, as when online, shows the whole saved set was restored and the empty view
		// stays hidden.
		assertEquals(6, saved.getAdapter().getCount());
		assertEquals(View.VISIBLE, saved.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.category_list_empty).getVisibility());
		assertEquals("Exhibitions", selectedTab((ScrollingTabsView) activity.findViewById(R.id.category_list_scrolling_tabs)));
	}
}
