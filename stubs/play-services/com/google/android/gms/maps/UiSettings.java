// Plain stand-in for Google Play services' map UiSettings, which can't be had here.
package com.google.android.gms.maps;

/**
 * Only stored; the real settings change the map's controls.
 */
public class UiSettings {

	boolean zoomControlsEnabled, compassEnabled, myLocationButtonEnabled, allGesturesEnabled;

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}

	public void setCompassEnabled(boolean enabled) {
		compassEnabled = enabled;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}

	public void setAllGesturesEnabled(boolean enabled) {
		allGesturesEnabled = enabled;
	}
}
