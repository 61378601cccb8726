// A plain stand-in for Google Play services maps (the map renderer does not run here).
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public class MapsInitializer {
	/**
	 * Nothing needs loading for the stand-in.
	 */
	public static int initialize(Context context) {
		return ConnectionResult.SUCCESS;
	}
}
