// A plain stand-in for Google Play services maps (the map renderer does not run here).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public class GoogleMapOptions {
	private boolean mZOrderOnTop;
	private CameraPosition mCamera;

	public GoogleMapOptions zOrderOnTop(boolean zOrderOnTop) {
		mZOrderOnTop = zOrderOnTop;
		return this;
	}

	public GoogleMapOptions camera(CameraPosition camera) {
		mCamera = camera;
		return this;
	}
}
