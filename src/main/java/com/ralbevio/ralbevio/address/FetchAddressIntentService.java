/*
 * IntentService runs onHandleIntent on a worker thread, one intent at a time, so the blocking
 * Geocoder call stays off the UI thread. The caller must put a ResultReceiver and a Location under
 * the keys read here. The reply always carries one string under a single key.
 */
package com.ralbevio.ralbevio.address;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Reverse-geocodes the Location extra and sends the address to the ResultReceiver extra: code 0
 * with the address, or code 1 with a message.
 */
public class FetchAddressIntentService extends IntentService {

	public FetchAddressIntentService() {
		super("FetchAddressIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		ResultReceiver receiver = intent.getParcelableExtra("com.example.basiclocationsample.RECEIVER");
		Location location = intent.getParcelableExtra("com.example.basiclocationsample.LOCATION_DATA_EXTRA");
		// This starts as a failure, and only a found address switches it to 0.
		int resultCode = 1;
		String message;
		try {
			List<Address> addresses = new Geocoder(this, Locale.getDefault()).getFromLocation(
					location.getLatitude(), location.getLongitude(), 1);
			if (addresses == null || addresses.isEmpty()) {
				message = "No address found";
			} else {
				// The address lines joined with ", ".
				Address address = addresses.get(0);
				StringBuilder lines = new StringBuilder();
				// getMaxAddressLineIndex is -1 when there are no lines, so the message is "" with
				// code 0. Lines "A" and "B" give "A, B".
				for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
					if (i > 0) {
						lines.append(", ");
					}
					lines.append(address.getAddressLine(i));
				}
				message = lines.toString();
				resultCode = 0;
			}
		} catch (IOException e) {
			// Geocoder throws IOException when its backend or the network is unavailable.
			message = "Service not available";
		}
		Bundle bundle = new Bundle();
		bundle.putString("com.example.basiclocationsample.RESULT_DATA_KEY", message);
		receiver.send(resultCode, bundle);
	}
}
