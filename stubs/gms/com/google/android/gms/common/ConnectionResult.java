// A plain stand-in for Google Play services (the on-device service does not run here).
package com.google.android.gms.common;

public class ConnectionResult {
	public static final int SUCCESS = 0;
}
