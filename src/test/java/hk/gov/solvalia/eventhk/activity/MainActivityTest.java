/*
 * Drives the main screen through its navigation against the stub server. The tests cover the
 * overview and its shortcut tiles, each slide-menu entry with its title and checked row, the
 * settings round trip for a result, the refresh item after a failed load, and the back key on the
 * calendar's day list. The helpers read state after each step: screen for the fragment in the
 * container, title for the action bar's custom view, and menu for a freshly built options menu.
 * Fragment changes take effect only after idle runs the main looper.
 */
package hk.gov.solvalia.eventhk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import hk.gov.solvalia.eventhk.R;
import hk.gov.solvalia.eventhk.ServerTestBase;
import hk.gov.solvalia.eventhk.fragment.CalendarFragment;
import hk.gov.solvalia.eventhk.fragment.CategoryListFragment;
import hk.gov.solvalia.eventhk.fragment.FavouriteEventsFragment;
import hk.gov.solvalia.eventhk.fragment.LocationEventsFragment;
import hk.gov.solvalia.eventhk.fragment.LocationListFragment;
import hk.gov.solvalia.eventhk.fragment.OverviewFragment;
import hk.gov.solvalia.eventhk.fragment.SearchEventsFragment;
import hk.gov.solvalia.eventhk.fragment.TodaySpecialEventsFragment;
import hk.gov.solvalia.eventhk.model.MajorVenue;
import hk.gov.solvalia.eventhk.view.CoverflowViewPager;
import hk.gov.solvalia.view.calview.CalendarView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

public class MainActivityTest extends ServerTestBase {

	/**
	 * setup() takes the activity through create, start and resume, so its views and first fragment
	 * exist on return.
	 */
	private static MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Runs the tasks queued on the main looper, which includes pending fragment transactions.
	 * Without it, screen() could still return the previous fragment.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Fragment screen(MainActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	/**
	 * Returns null when the custom view is not a TextView. The search screen is one such case.
	 */
	private static String title(MainActivity activity) {
		View title = activity.getSupportActionBar().getCustomView();
		return (title instanceof TextView) ? ((TextView) title).getText().toString() : null;
	}

	/**
	 * Sends both a key-down and a key-up, because a handler may act on either one.
	 */
	private static void pressBack(MainActivity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** The activity's options menu as the action bar builds it: its own items and the fragments'. */
	private static Menu menu(MainActivity activity) {
		// A new menu on each call, so item visibility reflects the activity and fragment state at
		// that moment.
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		return menu;
	}

	@Test
	public void startShowsTheOverviewWithHighlightsCategoriesAndShortcuts() {
		MainActivity activity = start();
		Fragment overview = screen(activity);
		assertTrue(overview instanceof OverviewFragment);
		CoverflowViewPager highlights = (CoverflowViewPager) activity.findViewById(R.id.overview_highlights);
		TableLayout categories = (TableLayout) activity.findViewById(R.id.categories_grid);
		waitFor(() -> highlights.getCount() > 0 && categories.getChildCount() > 0);
		// data.json: four highlights with posters, six categories in two columns
		assertEquals(4, highlights.getCount());
		// Six categories in two columns make three table rows.
		assertEquals(3, categories.getChildCount());
		assertEquals("Events", title(activity));
		assertEquals(0, ((ListView) activity.findViewById(R.id.slide_menu)).getCheckedItemPosition());
		// both loads done: the home screen's own refresh item is hidden
		waitFor(() -> !menu(activity).findItem(R.id.menu_overview_refresh).isVisible());

		int[] tiles = { R.id.overview_today_special, R.id.overview_my_favourites, R.id.overview_venues, R.id.overview_search };
		Class<?>[] screens = { TodaySpecialEventsFragment.class, FavouriteEventsFragment.class, LocationListFragment.class,
				SearchEventsFragment.class };
		for (int i = 0; i < tiles.length; i++) {
			// From the second tile on, the test returns to the overview first, because the
			// previous tile's click replaced it.
			if (i > 0) {
				activity.onFunctionChange(MainActivity.NAV_OVERVIEW);
				idle();
			}
			assertTrue(activity.findViewById(tiles[i]).performClick());
			idle();
			assertEquals(screens[i], screen(activity).getClass());
		}
	}

	@Test
	public void eachSlideMenuEntryShowsItsScreenTitleAndCheckedEntry() {
		MainActivity activity = start();
		ListView menuList = (ListView) activity.findViewById(R.id.slide_menu);
		Class<?>[] screens = { OverviewFragment.class, TodaySpecialEventsFragment.class, CategoryListFragment.class,
				CalendarFragment.class, LocationListFragment.class, SearchEventsFragment.class, FavouriteEventsFragment.class };
		// null: the search screen puts its search view in the title's place
		String[] titles = { "Events", "Today's Special", "Categories", "Calendar", "Major venues", null, "My favourites" };
		// Visits 1 to 6 and then 0. The activity starts on entry 0, so each step moves the checked
		// row to a new position.
		for (int position : new int[] { 1, 2, 3, 4, 5, 6, 0 }) {
			// The home item opens the slide menu. The assertion checks that the item was consumed.
			assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
			assertTrue(activity.isMenuShowing());
			menuList.performItemClick(menuList.getChildAt(position), position, position);
			idle();
			assertFalse(activity.isMenuShowing());
			assertEquals(screens[position], screen(activity).getClass());
			assertEquals(titles[position], title(activity));
			assertEquals(position, menuList.getCheckedItemPosition());
		}
		// Back closes an open menu and leaves the screen
		activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		pressBack(activity);
		assertFalse(activity.isMenuShowing());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void settingsOpensForAResultAndItsRestartRestartsTheScreen() {
		MainActivity activity = start();
		ListView menuList = (ListView) activity.findViewById(R.id.slide_menu);
		menuList.performItemClick(null, 7, 7);
		ShadowActivity shadow = shadowOf(activity);
		ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
		assertEquals(SettingsActivity.class.getName(), settings.intent.getComponent().getClassName());
		// Drains the same start from the plain started-activity queue. The null check after the
		// cancelled result then sees only starts made after that result.
		shadow.getNextStartedActivity();

		shadow.receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
		assertFalse(activity.isFinishing());
		assertNull(shadow.getNextStartedActivity());

		// This result code makes the activity finish and start a new MainActivity, as the next
		// lines check.
		shadow.receiveResult(settings.intent, SettingsActivity.RESULT_NEED_RESTART, null);
		assertTrue(activity.isFinishing());
		Intent restart = shadow.getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
	}

	@Test
	public void refreshShowsAfterAFailedLoadAndReloadsTheScreen() {
		MainActivity activity = start();
		// a venue the server has no event list for
		MajorVenue venue = new MajorVenue();
		venue.id = 999;
		venue.nameEn = venue.nameTc = venue.nameSc = "Nowhere Hall";
		activity.onLocationSelected(venue);
		idle();
		assertTrue(screen(activity) instanceof LocationEventsFragment);
		assertEquals("Nowhere Hall", title(activity));
		View progress = activity.findViewById(R.id.event_list_progress);
		View empty = activity.findViewById(R.id.event_list_empty);
		// The refresh item appears only once the venue's load has failed and the empty view is up.
		waitFor(() -> menu(activity).findItem(R.id.menu_refresh).isVisible());
		assertEquals(View.VISIBLE, empty.getVisibility());

		// Tapping refresh shows the progress view and hides the item until the reload ends,
		// whether it fails or not.
		assertTrue(activity.onOptionsItemSelected(menu(activity).findItem(R.id.menu_refresh)));
		assertEquals(View.VISIBLE, progress.getVisibility());
		assertFalse(menu(activity).findItem(R.id.menu_refresh).isVisible());
		waitFor(() -> menu(activity).findItem(R.id.menu_refresh).isVisible());
		assertEquals(View.GONE, progress.getVisibility());

		// Back to the home screen, which loaded from the network: no refresh item there
		pressBack(activity);
		idle();
		assertTrue(screen(activity) instanceof OverviewFragment);
		// The overview's load succeeded, so it leaves this refresh item hidden.
		assertFalse(menu(activity).findItem(R.id.menu_refresh).isVisible());
	}

	@Test
	public void backKeyUpClosesTheCalendarsDayList() {
		MainActivity activity = start();
		activity.onFunctionChange(MainActivity.NAV_CALENDAR);
		idle();
		View list = activity.findViewById(R.id.calendar_events_events_container);
		assertEquals(View.GONE, list.getVisibility());
		View weeks = findWeeks((ViewGroup) activity.findViewById(R.id.calendar_events_calendar));
		// Taps the centre of the weeks grid. A down followed by an up at the same point acts as a
		// click on a day.
		float x = weeks.getWidth() / 2f, y = weeks.getHeight() / 2f;
		weeks.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		weeks.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		// Advances the looper's clock by 500 ms so that delayed posts, such as the list's opening,
		// run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(View.VISIBLE, list.getVisibility());

		pressBack(activity);
		// Back closes the day list first, so the activity stays open.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(View.GONE, list.getVisibility());
		assertFalse(activity.isFinishing());
	}

	/**
	 * Depth-first search for the first CalendarView.WeeksView under the group. Returns null if
	 * there is none.
	 */
	private static View findWeeks(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof CalendarView.WeeksView) {
				return child;
			}
			if (child instanceof ViewGroup) {
				View found = findWeeks((ViewGroup) child);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
