// A plain stand-in for Google Play services maps (the map renderer does not run here).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
	void onMapReady(GoogleMap googleMap);
}
