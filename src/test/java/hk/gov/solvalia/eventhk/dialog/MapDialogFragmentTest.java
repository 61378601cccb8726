/*
 * Tests the map dialog opened from an event's details. The marker's info window names the venue,
 * and the dialog's buttons, or the choice list the info window opens, launch the maps app with a
 * full map query or a directions query. openMap taps the map button and finds the dialog among the
 * details fragment's child fragments. infoWindow digs its TextView out of the dialog's custom
 * panel. An event without coordinates must hide the map button.
 */
package hk.gov.solvalia.eventhk.dialog;

import static hk.gov.solvalia.eventhk.activity.EventDetailsActivityTest.deepLink;
import static hk.gov.solvalia.eventhk.activity.EventDetailsActivityTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;

import hk.gov.solvalia.eventhk.R;
import hk.gov.solvalia.eventhk.ServerTestBase;
import hk.gov.solvalia.eventhk.activity.EventDetailsActivity;
import hk.gov.solvalia.eventhk.fragment.EventDetailsFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MapDialogFragmentTest extends ServerTestBase {

	/**
	 * Both full map and directions intents must name this component explicitly.
	 */
	private static final ComponentName MAPS = new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");

	/** Taps the map button and returns the map dialog, once the map has shown its marker. */
	private static MapDialogFragment openMap(EventDetailsActivity a) {
		// Details load from the server; idling first lets the button appear so isShown holds.
		shadowOf(Looper.getMainLooper()).idle();
		View button = a.findViewById(R.id.event_details_show_map);
		assertTrue(button.isShown());
		button.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The dialog lives in the details fragment's child manager under tag mapDialog, not in the
		// activity's.
		EventDetailsFragment details = (EventDetailsFragment) a.getSupportFragmentManager().findFragmentByTag("eventDetails");
		return (MapDialogFragment) details.getChildFragmentManager().findFragmentByTag("mapDialog");
	}

	/** The marker's info window: the stand-in map shows it as its one child, a TextView. */
	private static TextView infoWindow(Dialog dialog) {
		// customPanel's first child holds the MapView, whose first child is the info window.
		ViewGroup container = (ViewGroup) ((ViewGroup) dialog.findViewById(R.id.customPanel)).getChildAt(0);
		MapView map = (MapView) container.getChildAt(0);
		return (TextView) map.getChildAt(0);
	}

	@Test
	public void theMapShowsTheVenueAndOpensTheFullMapAndDirections() {
		EventDetailsActivity a = open(deepLink("100001", "B"));
		Dialog dialog = openMap(a).getDialog();
		assertEquals("Hong Kong Central Library", infoWindow(dialog).getText().toString());

		// button1, the positive button, opens the full map: zoom 20 and a query of
		// latitude,longitude followed by the venue in brackets.
		dialog.findViewById(R.id.button1).performClick();
		Intent full = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, full.getAction());
		assertEquals(MAPS, full.getComponent());
		assertEquals("maps.google.com", full.getData().getHost());
		assertEquals("20", full.getData().getQueryParameter("z"));
		assertEquals("22.2797,114.1894(Hong Kong Central Library)", full.getData().getQueryParameter("q"));

		// A fresh dialog is opened; button3, the neutral button, sends daddr as the venue, an
		// encoded @, then the coordinates.
		openMap(a).getDialog().findViewById(R.id.button3).performClick();
		Intent route = shadowOf(a).getNextStartedActivity();
		assertEquals(MAPS, route.getComponent());
		assertEquals(Uri.parse("https://maps.google.com/maps?daddr=Hong%20Kong%20Central%20Library%4022.2797%2C114.1894"), route.getData());
	}

	@Test
	public void theInfoWindowOffersBothChoicesAndAPlaceWithoutCoordinatesHasNoMap() {
		EventDetailsActivity a = open(deepLink("100005", "1"));
		MapDialogFragment map = openMap(a);
		for (int choice = 0; choice < 2; choice++) {
			shadowOf(Looper.getMainLooper()).idle();
			// The info window offers two rows. Choice 0 takes Full map and choice 1 Directions, so
			// each run checks that only its own parameter, q or daddr, is set.
			infoWindow(map.getDialog()).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog select = (AlertDialog) ShadowDialog.getLatestDialog();
			assertEquals("Full map", select.getListView().getAdapter().getItem(0));
			assertEquals("Directions", select.getListView().getAdapter().getItem(1));
			shadowOf(select).clickOnItem(choice);
			Uri uri = shadowOf(a).getNextStartedActivity().getData();
			assertEquals(choice == 0 ? "22.3014,114.1823(Hong Kong Coliseum)" : null, uri.getQueryParameter("q"));
			assertEquals(choice == 1 ? "Hong Kong Coliseum@22.3014,114.1823" : null, uri.getQueryParameter("daddr"));
		}

		// Event 100003 has a place name but no coordinates: the name shows and the map button is
		// GONE.
		EventDetailsActivity noGeo = open(deepLink("100003", "B"));
		assertEquals("Hong Kong City Hall", ((TextView) noGeo.findViewById(R.id.event_details_location)).getText().toString());
		assertEquals(View.GONE, noGeo.findViewById(R.id.event_details_show_map).getVisibility());
	}
}
