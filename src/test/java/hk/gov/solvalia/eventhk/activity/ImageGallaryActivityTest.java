/*
 * Tests the full-screen poster gallery against the stub server. The first test taps a poster on an
 * event's details screen, opens the gallery with the intent that tap starts, and checks that the
 * shared stream decodes to an image as tall as the shown bitmap. The second test opens the gallery
 * on a poster the server does not have, and checks that sharing ends in an error toast. Both share
 * through EventDetailsActivityTest's share helper.
 */
package hk.gov.solvalia.eventhk.activity;

import static hk.gov.solvalia.eventhk.activity.EventDetailsActivityTest.deepLink;
import static hk.gov.solvalia.eventhk.activity.EventDetailsActivityTest.open;
import static hk.gov.solvalia.eventhk.activity.EventDetailsActivityTest.share;
import static hk.gov.solvalia.eventhk.activity.EventDetailsActivityTest.toast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import hk.gov.solvalia.eventhk.R;
import hk.gov.solvalia.eventhk.ServerTestBase;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ImageGallaryActivityTest extends ServerTestBase {

	/** FileProvider keeps its roots in a static cache, while each test has a new cache directory. */
	@Before
	public void forgetFileProviderRoots() throws Exception {
		// This reads a private static field of the library by name. If the field is not there,
		// getDeclaredField throws and every test in this class fails in setup.
		Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
	}

	@Test
	public void aTappedPosterOpensFullScreenAndSharesAsAnImage() throws Exception {
		EventDetailsActivity details = open(deepLink("100001", "B"));
		ViewGroup posters = details.findViewById(R.id.event_details_images);
		// Waits until the second poster view is shown, so that the tap below lands on a loaded
		// view.
		waitFor(() -> posters.getChildAt(1).isShown());
		posters.getChildAt(1).performClick();
		Intent intent = shadowOf(details).getNextStartedActivity();
		String prefix = System.getProperty("eventhk.server") + "/images/poster/100001_";
		// The intent lists every poster of the event in order, prefixed with the server base URL
		// that ServerTestBase set. Tapping the second poster passes both URLs, not just the tapped
		// one.
		assertArrayEquals(new String[] { prefix + "1.jpg", prefix + "2.jpg" }, intent.getStringArrayExtra("urls"));

		// The gallery is built from the intent the details screen started, so its extras arrive
		// unchanged.
		ImageGallaryActivity gallery = Robolectric.buildActivity(ImageGallaryActivity.class, intent).setup().get();
		ViewPager pager = gallery.findViewById(R.id.image_gallary_pager);
		assertEquals(1, pager.getCurrentItem());
		// Looks up the page image by view id 1, the same number as the current position asserted
		// above.
		ImageView poster = pager.findViewById(1);
		waitFor(() -> poster.getDrawable() instanceof BitmapDrawable);

		Intent shared = share(gallery, "image/*");
		assertEquals(Intent.ACTION_SEND, shared.getAction());
		Uri stream = shared.getParcelableExtra(Intent.EXTRA_STREAM);
		// The content URI resolves only if FileProvider maps it to this test's cache directory,
		// which the cleared cache in the @Before allows.
		try (InputStream in = gallery.getContentResolver().openInputStream(stream)) {
			assertEquals(((BitmapDrawable) poster.getDrawable()).getBitmap().getHeight(), BitmapFactory.decodeStream(in).getHeight());
		}
	}

	@Test
	public void aPosterThatFailedToLoadIsNotShared() throws Exception {
		String missing = System.getProperty("eventhk.server") + "/images/poster/100001_9.jpg";
		// Starts at position 0, the only entry in the one-URL array.
		ImageGallaryActivity gallery = Robolectric.buildActivity(ImageGallaryActivity.class,
				ImageGallaryActivity.getIntent(RuntimeEnvironment.getApplication(), new String[] { missing }, 0)).setup().get();
		ViewPager pager = gallery.findViewById(R.id.image_gallary_pager);
		// The page shows the image_failed drawable once the load has failed, so sharing after this
		// wait covers the failure case.
		waitFor(() -> shadowOf(((ImageView) pager.findViewById(0)).getDrawable()).getCreatedFromResId() == R.drawable.image_failed);
		share(gallery, "image/*");
		assertEquals("Sorry, the request could not be processed.", toast());
	}
}
