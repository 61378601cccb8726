/*
 * Tests the event details screen opened by deep link: sharing as text, adding to the calendar
 * through a date dialog, and keeping that dialog's Hong Kong day across a recreate on another
 * clock. It also covers the empty state without an event id and the cancelled or updated badge
 * tied to stored favourites. Helpers from EventDetailsActivityTest build the links, open the
 * activity, read text and start a share. utc turns day offsets into the epoch times the assertions
 * expect, and openDateDialog taps the calendar button and returns Robolectric's latest dialog.
 * Tests change the JVM default time zone and AppDataManager favourites, which outlive a single
 * activity.
 */
package hk.gov.solvalia.eventhk.fragment;

import static hk.gov.solvalia.eventhk.activity.EventDetailsActivityTest.deepLink;
import static hk.gov.solvalia.eventhk.activity.EventDetailsActivityTest.open;
import static hk.gov.solvalia.eventhk.activity.EventDetailsActivityTest.share;
import static hk.gov.solvalia.eventhk.activity.EventDetailsActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import hk.gov.solvalia.eventhk.R;
import hk.gov.solvalia.eventhk.ServerTestBase;
import hk.gov.solvalia.eventhk.activity.EventDetailsActivity;
import hk.gov.solvalia.eventhk.model.FavouriteEvent;
import hk.gov.solvalia.eventhk.util.AppDataManager;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class EventDetailsFragmentTest extends ServerTestBase {

	/** Epoch milliseconds of the given UTC time, days after the server's first day. */
	private static long utc(int days, int hour) {
		// The date is today's in the JVM default zone, while the hour is taken in UTC. For
		// example, utc(5, 12) is noon UTC five days on, which is 20:00 that day in Hong Kong.
		return LocalDate.now().plusDays(days).atTime(hour, 0).toInstant(ZoneOffset.UTC).toEpochMilli();
	}

	/** Taps the add-to-calendar button and returns the date dialog it opens. */
	private static Dialog openDateDialog(EventDetailsActivity a) {
		// Idles first so the details are bound before the tap, then again so the dialog shown by
		// the click exists.
		shadowOf(Looper.getMainLooper()).idle();
		a.findViewById(R.id.event_details_add_calendar).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// getLatestDialog returns the most recently shown dialog, so each call must open a fresh
		// one first.
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void sharesTheEventAsText() throws Exception {
		EventDetailsActivity a = open(deepLink("100007", "1"));
		Intent intent = share(a, "text/plain");
		assertEquals(Intent.ACTION_SEND, intent.getAction());
		assertEquals("text/plain", intent.getType());
		assertEquals("Chinese Opera Night", intent.getStringExtra(Intent.EXTRA_SUBJECT));
		// Formatted in the default zone and locale. The event's start and end fall on the same
		// day, so the expected text shows that date on both sides of the dash.
		String day = new SimpleDateFormat("d MMM yyyy (EEE)").format(new Date(utc(5, 12)));
		assertEquals("Chinese Opera Night\n\n" + day + " - " + day + "\nSha Tin Town Hall\n\n"
				+ "Excerpts from classic Cantonese opera.\n\nhttps://www.example.org/events/100007", intent.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void addsATimedEventToTheCalendarAtItsOwnTimes() {
		EventDetailsActivity a = open(deepLink("100007", "1"));
		Dialog dialog = openDateDialog(a);
		assertEquals("When will you attend?", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
		// button1 is the dialog's positive button. With the picker left on its default day, a
		// timed event keeps its own times.
		dialog.findViewById(R.id.button1).performClick();

		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, intent.getAction());
		assertEquals("vnd.android.cursor.item/event", intent.getType());
		assertEquals("Chinese Opera Night", intent.getStringExtra(CalendarContract.Events.TITLE));
		assertEquals("Sha Tin Town Hall", intent.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
		assertEquals("Excerpts from classic Cantonese opera.", intent.getStringExtra(CalendarContract.Events.DESCRIPTION));
		// Begin and end are exact instants, noon to 14:00 UTC five days on.
		assertEquals(utc(5, 12), intent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
		assertEquals(utc(5, 14), intent.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
		// The default passed is true, so false here means the extra was really set to false.
		assertFalse(intent.getBooleanExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true));
	}

	@Test
	public void aDateOnlyEventGoesToTheCalendarAsOneWholePickedDay() {
		EventDetailsActivity a = open(deepLink("100001", "B"));
		Dialog dialog = openDateDialog(a);
		DatePicker picker = dialog.findViewById(R.id.date_picker);
		// The event runs from three days ago for two weeks: the picker opens on today (Hong Kong) and stops at its last day.
		Calendar hk = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
		assertEquals(hk.get(Calendar.DAY_OF_MONTH), picker.getDayOfMonth());
		// utc(10, 16) is midnight Hong Kong time starting day 11. One second earlier is 23:59:59
		// on day 10, the event's last day.
		assertEquals(utc(10, 16) - 1000, picker.getMaxDate());
		LocalDate day = LocalDate.now().plusDays(4);
		// DatePicker months are zero-based, hence the minus one.
		picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
		dialog.findViewById(R.id.button1).performClick();

		Intent intent = shadowOf(a).getNextStartedActivity();
		long begin = intent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0);
		hk.setTimeInMillis(begin);
		// Read on the Hong Kong clock, the begin time falls on the picked day. Begin equal to end,
		// with the all-day flag set, marks one whole day.
		assertEquals(day.getDayOfMonth(), hk.get(Calendar.DAY_OF_MONTH));
		assertEquals(begin, intent.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
		assertTrue(intent.getBooleanExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false));

		// Cancel closes the dialog and adds nothing.
		openDateDialog(a).findViewById(R.id.button2).performClick();
		// button2 is the negative button, so no calendar activity is started.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void theDateDialogRecreatedOnAnotherClockStillShowsTheHongKongDay() {
		long begin = utc(5, 12);
		Calendar hk = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
		hk.setTimeInMillis(begin);
		// Kept so the finally block can restore the JVM-wide default, which later tests rely on.
		TimeZone device = TimeZone.getDefault();
		// 20:00 in Hong Kong is already the next day here
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+14"));
		try {
			ActivityController<EventDetailsActivity> c = Robolectric.buildActivity(EventDetailsActivity.class, deepLink("100007", "1")).setup();
			// Waits for the title so the event has loaded before its date dialog is opened.
			waitFor(() -> text(c.get(), R.id.event_details_title).length() > 0);
			openDateDialog(c.get());
			// recreate destroys and rebuilds the activity, so the dialog shown afterwards comes
			// back from saved state and not from a fresh tap.
			c.recreate();
			shadowOf(Looper.getMainLooper()).idle();
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertEquals(hk.get(Calendar.DAY_OF_MONTH), ((DatePicker) dialog.findViewById(R.id.date_picker)).getDayOfMonth());
			dialog.findViewById(R.id.button1).performClick();
			// Confirming the restored dialog still adds the original start instant, unaffected by
			// the GMT+14 clock.
			assertEquals(begin, shadowOf(c.get()).getNextStartedActivity().getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
		} finally {
			TimeZone.setDefault(device);
		}
	}

	@Test
	public void withoutAnEventIdItAsksToSelectOneAndKeepsThatState() {
		ActivityController<EventDetailsActivity> c = Robolectric.buildActivity(EventDetailsActivity.class, deepLink("abc", "B")).setup();
		c.get().getSupportFragmentManager().beginTransaction()
				.add(R.id.details_container, EventDetailsFragment.newInstance(null, null)).commitNow();
		assertEquals(c.get().getString(R.string.please_select_event), text(c.get(), R.id.event_details_empty));
		// Saving state with no event must not throw. A thrown exception is this test's only way to
		// fail here.
		c.saveInstanceState(new Bundle());
	}

	@Test
	public void theBadgeTellsCancelledThenUpdated() {
		EventDetailsActivity cancelled = open(deepLink("100004", "B"));
		// Event 100004 is shown as cancelled, and the badge says so through its content
		// description.
		assertEquals(View.VISIBLE, cancelled.findViewById(R.id.event_details_updated).getVisibility());
		assertEquals("Cancelled", cancelled.findViewById(R.id.event_details_updated).getContentDescription());

		// A favourite kept at an older SEQUENCE shows as updated once, and the new one is stored.
		AppDataManager.setFavourites(Arrays.asList(new FavouriteEvent(100001L, "B", "0")));
		EventDetailsActivity updated = open(deepLink("100001", "B"));
		assertEquals("Updated", updated.findViewById(R.id.event_details_updated).getContentDescription());
		assertEquals(View.VISIBLE, updated.findViewById(R.id.event_details_updated).getVisibility());
		// The stored favourite now carries the server's version "1".
		assertEquals("1", AppDataManager.getFavourites().get(0).version);
		// The result code asks the calling screen to refresh its lists.
		assertEquals(EventDetailsActivity.RESULT_NEED_REFRESH, shadowOf(updated).getResultCode());

		EventDetailsActivity again = open(deepLink("100001", "B"));
		// The second open finds the stored version matching, so the badge is hidden.
		assertEquals(View.GONE, again.findViewById(R.id.event_details_updated).getVisibility());
		assertEquals("Old Harbour Photographs", text(again, R.id.event_details_title));
	}
}
