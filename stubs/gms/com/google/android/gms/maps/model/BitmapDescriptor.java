// A plain stand-in for Google Play services maps (the map renderer does not run here).
package com.google.android.gms.maps.model;

/**
 * A marker icon. The stand-in draws no markers, so it carries nothing.
 */
public final class BitmapDescriptor {
	BitmapDescriptor() {
	}
}
