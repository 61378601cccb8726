package hk.gov.solvalia.eventhk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import hk.gov.solvalia.eventhk.model.DisplayEvent;
import stubserver.LocalServer;

/**
 * Starts the local server in stubs/ once per JVM and points the app's URLs at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

	@BeforeClass
	public static void startServer() {
		if (System.getProperty("eventhk.server") == null) {
			System.setProperty("eventhk.server", LocalServer.start(0).url());
		}
	}

	/** Runs the main looper until the condition holds, as the network answers on other threads. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The titles of the events a list shows, in order. */
	public static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i) instanceof DisplayEvent) {
				titles.add(((DisplayEvent) list.getItemAtPosition(i)).event.title);
			}
		}
		return titles;
	}
}
