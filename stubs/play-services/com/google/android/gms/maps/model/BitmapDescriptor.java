// Plain stand-in for Google Play services' BitmapDescriptor, which can't be had here.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	final float hue;

	BitmapDescriptor(float hue) {
		this.hue = hue;
	}
}
