// A plain stand-in for Google Play services maps (the map renderer does not run here).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * The map of one MapView. Markers are not drawn; a marker's info window is shown by the MapView,
 * and a click on it reaches the OnInfoWindowClickListener.
 */
public class GoogleMap {
	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	private final MapView mMapView;
	private OnInfoWindowClickListener mOnInfoWindowClickListener;

	GoogleMap(MapView mapView) {
		mMapView = mapView;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		mOnInfoWindowClickListener = listener;
	}

	public Marker addMarker(MarkerOptions options) {
		return new Marker(options) {
			@Override
			public void showInfoWindow() {
				mMapView.showInfoWindow(this);
			}
		};
	}

	void onInfoWindowClick(Marker marker) {
		if (mOnInfoWindowClickListener != null)
			mOnInfoWindowClickListener.onInfoWindowClick(marker);
	}
}
