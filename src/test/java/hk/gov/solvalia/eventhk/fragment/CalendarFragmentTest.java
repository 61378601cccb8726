/*
 * Tests the calendar screen by tapping cells of its month grid at computed coordinates.
 * openCalendar opens it from the slide menu, lays the window out at 480 by 800 pixels and sets
 * mGridStart to the Sunday of the month's first week. tapDay turns a day offset from today into a
 * cell index from mGridStart and taps the cell centre. It then moves mGridStart to that day's week
 * and waits for the event list. The tests check a tapped day's events and holiday name, the
 * highlight of holidays and Sundays, and the empty message.
 */
package hk.gov.solvalia.eventhk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import hk.gov.solvalia.eventhk.R;
import hk.gov.solvalia.eventhk.ServerTestBase;
import hk.gov.solvalia.eventhk.activity.MainActivity;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;

public class CalendarFragmentTest extends ServerTestBase {

	/**
	 * Set by openCalendar, which every test calls first; mRoot is the view of the fragment tagged
	 * main.
	 */
	private MainActivity mActivity;
	private View mRoot;
	/** The first day of the calendar's top week row, as the taps leave it. */
	private Calendar mGridStart;

	@Test
	public void showsTheHolidaysAndTheEventsOfATappedDay() {
		openCalendar();
		View list = mRoot.findViewById(R.id.calendar_events_events_container);
		assertEquals(View.GONE, list.getVisibility());

		// today is selected already: the tap shows its events from the static day list
		tapDay(0);
		assertEquals(View.VISIBLE, list.getVisibility());
		// The titles are compared in the order the list shows them.
		assertEquals(Arrays.asList("Old Harbour Photographs", "Harbour Music Evening", "Lantern Fair", "New Town Art Show",
				"Stamp Collection Display", "Lantern Making Workshop"), shownTitles());
		assertEquals(dateText(0), text(R.id.calendar_events_date));

		// a holiday: its name beside the date
		tapDay(3);
		assertEquals(Arrays.asList("Old Harbour Photographs", "New Town Art Show"), shownTitles());
		assertEquals(dateText(3), text(R.id.calendar_events_date));
		assertEquals("Festival holidays", text(R.id.calendar_events_holiday));
		assertEquals(View.VISIBLE, mRoot.findViewById(R.id.calendar_events_holiday).getVisibility());

		// beyond the server's static day files: the API list
		tapDay(15);
		assertEquals(Arrays.asList("New Town Art Show", "Table Tennis Cup"), shownTitles());

		// Hiding the list is given a second of looper time before its visibility is checked.
		mRoot.findViewById(R.id.btn_hide_list).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, list.getVisibility());

		// the same day again shows the list again; Back closes it and leaves the screen open
		tapDay(15);
		assertEquals(View.VISIBLE, list.getVisibility());
		// Back needs a down and up pair; it must close the open list first and leave the activity
		// running.
		mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, list.getVisibility());
		assertFalse(mActivity.isFinishing());
	}

	@Test
	public void marksHolidaysAndSundaysOnTheMonthAndTheDateBar() {
		openCalendar();
		tapDay(0);
		// If offset 3 falls on a Sunday, offset 4 is used instead.
		int holiday = day(3).get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? 4 : 3;
		int sunday = 5;
		// Listed holidays are skipped, so the cell is highlighted only for being a Sunday. If
		// today is a Wednesday, offset 5 is a Monday and the loop stops at 11.
		while (day(sunday).get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY || isFixedHoliday(sunday)) {
			sunday++;
		}
		// after the Sunday, as the taps below go forward
		int weekday = sunday + 1;
		while (day(weekday).get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || isFixedHoliday(weekday)) {
			weekday++;
		}
		// The fill the grid is expected to paint under holiday and Sunday cells.
		int highlight = 0xFFFFCDD2;
		assertEquals(highlight, cellColour(holiday));
		assertEquals(highlight, cellColour(sunday));
		assertNotEquals(highlight, cellColour(weekday));

		tapDay(holiday);
		assertEquals(R.drawable.calendar_date_holiday_bg_selector, dateBarBackground());
		assertEquals(View.VISIBLE, mRoot.findViewById(R.id.calendar_events_holiday).getVisibility());
		tapDay(sunday);
		assertEquals(R.drawable.calendar_date_holiday_bg_selector, dateBarBackground());
		assertEquals(View.GONE, mRoot.findViewById(R.id.calendar_events_holiday).getVisibility());
		tapDay(weekday);
		assertEquals(R.drawable.calendar_date_normal_bg_selector, dateBarBackground());
		assertEquals(View.GONE, mRoot.findViewById(R.id.calendar_events_holiday).getVisibility());
	}

	@Test
	public void aDayWithoutAStaticListAndNoApiEventsShowsNoMatchingEvents() {
		openCalendar();
		tapDay(0);
		// no static day file, and the API has no event on that day
		tapDay(25);
		assertEquals(new ArrayList<String>(), shownTitles());
		assertEquals(mActivity.getString(R.string.no_matching_events), text(R.id.event_list_empty));
		assertEquals(View.VISIBLE, mRoot.findViewById(R.id.event_list_empty).getVisibility());
	}

	private static boolean isFixedHoliday(int offset) {
		// the holidays of the local server's data on fixed dates
		String md = new SimpleDateFormat("MMdd").format(day(offset).getTime());
		// The month and day in MMdd form are checked against the six listed entries.
		return Arrays.asList("0101", "0501", "0701", "1001", "1225", "1226").contains(md);
	}

	/** The background colour the month grid paints under a day's cell, 0 if none. */
	private int cellColour(int offset) {
		View weeks = mRoot.findViewById(R.id.list);
		Canvas canvas = new Canvas(Bitmap.createBitmap(weeks.getWidth(), weeks.getHeight(), Bitmap.Config.ARGB_8888));
		weeks.draw(canvas);
		// Whole days from mGridStart; rounding absorbs a day of 23 or 25 hours. Index 10 gives
		// column 3 and row 1, so the cell centre is 3.5 and 1.5 cell sizes in.
		int index = (int) Math.round((day(offset).getTimeInMillis() - mGridStart.getTimeInMillis()) / 86400000.0);
		float x = (index % 7 + 0.5f) * weeks.getWidth() / 7;
		float y = (index / 7 + 0.5f) * weeks.getHeight() / 6;
		// Robolectric's legacy canvas records each drawRect with its paint. The last rect covering
		// the centre wins, as later drawing covers earlier.
		ShadowLegacyCanvas drawn = (ShadowLegacyCanvas) Shadow.extract(canvas);
		int colour = 0;
		for (int i = 0; i < drawn.getRectPaintHistoryCount(); i++) {
			ShadowCanvas.RectPaintHistoryEvent rect = drawn.getDrawnRect(i);
			if (rect.left <= x && x < rect.right && rect.top <= y && y < rect.bottom) {
				colour = rect.paint.getColor();
			}
		}
		return colour;
	}

	private int dateBarBackground() {
		// Returns the drawable resource id the date bar's background was created from.
		return shadowOf(mRoot.findViewById(R.id.calendar_events_date_container).getBackground()).getCreatedFromResId();
	}

	private void openCalendar() {
		mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView menu = (ListView) mActivity.findViewById(R.id.slide_menu);
		// Row 3 of the slide menu opens the calendar.
		menu.performItemClick(menu.getChildAt(3), 3, 3);
		shadowOf(Looper.getMainLooper()).idle();
		mRoot = mActivity.getSupportFragmentManager().findFragmentByTag("main").getView();
		// The calendar shows only after its data arrives, so the wait polls its container's
		// visibility.
		waitFor(() -> mRoot.findViewById(R.id.calendar_container).getVisibility() == View.VISIBLE);
		View decor = mActivity.getWindow().getDecorView();
		// Tap coordinates come from real sizes, so the whole window is measured and laid out
		// first.
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
		Calendar month = day(0);
		month.set(Calendar.DAY_OF_MONTH, 1);
		// The grid is taken to begin on the Sunday on or before the first of the month.
		mGridStart = startOfWeek(month);
	}

	/** Taps the day that is offset days from today on the month grid (six rows), and waits for its events. */
	private void tapDay(int offset) {
		Calendar day = day(offset);
		int index = (int) Math.round((day.getTimeInMillis() - mGridStart.getTimeInMillis()) / 86400000.0);
		View weeks = mRoot.findViewById(R.id.list);
		float x = (index % 7 + 0.5f) * weeks.getWidth() / 7;
		float y = (index / 7 + 0.5f) * weeks.getHeight() / 6;
		long t = SystemClock.uptimeMillis();
		weeks.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		weeks.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		// the tapped week becomes the top row
		mGridStart = startOfWeek(day);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The tapped day's events load from the server; the hidden progress view marks them as
		// shown.
		waitFor(() -> mRoot.findViewById(R.id.event_list_progress).getVisibility() == View.GONE);
	}

	private List<String> shownTitles() {
		return titles((ListView) mRoot.findViewById(R.id.event_list_list));
	}

	private String text(int id) {
		return ((TextView) mRoot.findViewById(id)).getText().toString();
	}

	private String dateText(int offset) {
		// The date text uses the same pattern resource the screen formats with.
		return new SimpleDateFormat(mActivity.getString(R.string.event_details_date)).format(day(offset).getTime());
	}

	private static Calendar day(int offset) {
		// Today at local midnight plus offset days; Calendar.add carries across month and year
		// ends.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DATE, offset);
		return c;
	}

	private static Calendar startOfWeek(Calendar day) {
		Calendar c = (Calendar) day.clone();
		// DAY_OF_WEEK minus SUNDAY is the count of days since Sunday: a Wednesday (4) steps back 3
		// days.
		c.add(Calendar.DATE, -(c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
		return c;
	}
}
