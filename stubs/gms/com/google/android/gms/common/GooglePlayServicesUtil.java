// A plain stand-in for Google Play services (the on-device service does not run here).
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil {
	/**
	 * The stand-in's maps work everywhere, so Play services always count as available.
	 */
	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	/**
	 * Returns null, as for any code that has no error to show; SUCCESS is the only code this
	 * stand-in reports.
	 */
	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return null;
	}
}
