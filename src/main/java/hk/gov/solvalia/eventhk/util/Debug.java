/*
 * Gates debug logging: log writes only when the root tag is loggable at DEBUG, checked once at
 * class load.
 */
package hk.gov.solvalia.eventhk.util;

import android.util.Log;

public class Debug {
	
	private static final String ADB_ROOT_TAG = "EventHK";
	
	private static final boolean DEBUG = Log.isLoggable(ADB_ROOT_TAG, Log.DEBUG);

	public static void log(String tag, String msg) {
		if (DEBUG) {
			Log.d(tag, msg);
		}
	}
}
