// A plain stand-in for Google Play services maps (the map renderer does not run here).
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

/**
 * A placeholder for the map: it draws no map, only the info window of the marker last shown, as a
 * TextView with the marker's title. Clicking that TextView is a click on the info window.
 */
public class MapView extends FrameLayout {
	private final GoogleMap mMap = new GoogleMap(this);
	private TextView mInfoWindow;

	public MapView(Context context, GoogleMapOptions options) {
		super(context);
	}

	/**
	 * Hands the map to the callback on the main thread, after the caller's code has run.
	 */
	public void getMapAsync(final OnMapReadyCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onMapReady(mMap);
			}
		});
	}

	void showInfoWindow(final Marker marker) {
		if (mInfoWindow == null) {
			mInfoWindow = new TextView(getContext());
			addView(mInfoWindow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					Gravity.CENTER));
		}
		mInfoWindow.setText(marker.getTitle());
		mInfoWindow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMap.onInfoWindowClick(marker);
			}
		});
	}

	// The lifecycle calls the hosting fragment passes on; the placeholder has nothing to do in them.

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
	}

	public void onLowMemory() {
	}
}
