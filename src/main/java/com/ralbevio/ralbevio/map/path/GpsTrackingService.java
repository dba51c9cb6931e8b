/*
 * Keeps the static location field current for any code that reads it. onCreate seeds the field
 * from the last known GPS fix, falls back to the network fix, and otherwise keeps the earlier
 * value or creates an empty Location. It then registers one listener with both providers, and that
 * listener overwrites the field on every new fix. onDestroy unregisters the same listener.
 */
package com.ralbevio.ralbevio.map.path;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Keeps the newest location fix in {@link #location}. A 0,0 location means no fix yet.
 */
public class GpsTrackingService extends Service {

	/**
	 * Static, so it keeps the last fix after the service stops.
	 */
	public static Location location;

	/**
	 * Kept as a field so onDestroy can remove updates from the same manager it registered with.
	 */
	LocationManager locationManager;

	/**
	 * One listener serves both providers; the provider status callbacks below do nothing.
	 */
	private LocationListener listener = new LocationListener() {
		@Override
		public void onLocationChanged(Location fix) {
			// Whichever provider reports last wins; accuracy is not compared.
			location = fix;
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		// GPS first; the network provider is asked only when GPS has no cached fix.
		Location last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (last == null) {
			last = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		// A real cached fix always replaces the field, even one set by an earlier run of the
		// service.
		if (last != null) {
			location = last;
		} else if (location == null) {
			// Reached only when neither provider has a cached fix and the field is still null, so
			// a value from an earlier run of the service is kept.
			location = new Location(LocationManager.GPS_PROVIDER);
		}
		// At least 5000 ms between updates and no minimum distance, so a fix arrives even when the
		// device has not moved.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 0, listener);
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 0, listener);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed, which runs
		// onCreate and registers for updates again.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		locationManager.removeUpdates(listener);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service works only when started.
		return null;
	}
}
