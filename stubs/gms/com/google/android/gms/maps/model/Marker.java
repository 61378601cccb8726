// A plain stand-in for Google Play services maps (the map renderer does not run here).
package com.google.android.gms.maps.model;

/**
 * A marker made by GoogleMap.addMarker, which supplies showInfoWindow.
 */
public abstract class Marker {
	private final String mTitle;

	protected Marker(MarkerOptions options) {
		mTitle = options.title;
	}

	public String getTitle() {
		return mTitle;
	}

	public abstract void showInfoWindow();
}
