/*
 * onCreate uses the intent's KEY_FROM extra to decide whether the point is the pickup, centres the
 * map on a fixed point and listens for taps. Each tap replaces the marker, keeps the point in ln
 * and starts FetchAddressIntentService with an AddressResultReceiver. The receiver's Handler is
 * created on the main thread, so the result callback runs there and may write the session and
 * finish the activity. The stored coordinates come from ln when the result arrives.
 */
package com.ralbevio.ralbevio.User;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ralbevio.ralbevio.R;
import com.ralbevio.ralbevio.address.FetchAddressIntentService;
import com.ralbevio.ralbevio.controller.TaxiAppSessionManager;
import com.ralbevio.ralbevio.utilities.AppConstants;

/**
 * Picks a point by tapping the map. Its address is looked up, and both are stored as the pickup
 * (KEY_FROM = FROM_PICKUP) or the drop; the screen then closes.
 */
public class MapActivity extends BaseActivity {

	GoogleMap mGoogleMap;
	LatLng ln;
	boolean isPickUp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		// equals is called on the constant, so a missing extra gives false. Any value other than
		// FROM_PICKUP means the drop.
		isPickUp = AppConstants.FROM_PICKUP.equals(getIntent().getStringExtra(AppConstants.KEY_FROM));
		mGoogleMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
		// The fixed starting view at zoom 15, shown before any tap.
		mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(25.2048, 55.2708), 15));
		mGoogleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

			@Override
			public void onMapClick(LatLng point) {
				ln = point;
				// Clearing first keeps exactly one marker on the map.
				mGoogleMap.clear();
				mGoogleMap.addMarker(new MarkerOptions().position(point));
				mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(point, 15));
				startIntentService();
			}
		});
	}

	/**
	 * Asks FetchAddressIntentService for the tapped point's address, as PickUpActivity does.
	 */
	protected void startIntentService() {
		Location location = new Location("");
		location.setLatitude(ln.latitude);
		location.setLongitude(ln.longitude);
		Intent intent = new Intent(this, FetchAddressIntentService.class);
		// These extra keys must match those FetchAddressIntentService reads exactly. A Handler
		// created here on the main thread makes onReceiveResult run on the UI thread.
		intent.putExtra("com.example.basiclocationsample.RECEIVER", new AddressResultReceiver(new Handler()));
		intent.putExtra("com.example.basiclocationsample.LOCATION_DATA_EXTRA", location);
		startService(intent);
	}

	class AddressResultReceiver extends ResultReceiver {
		public AddressResultReceiver(Handler handler) {
			super(handler);
		}

		/**
		 * Code 0 stores the point and its address and closes the screen; any other code shows the
		 * message and leaves the user to tap again.
		 */
		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			// Both outcomes put their text under the same key, so the text is read before the code
			// is checked: the address on 0, a message on 1.
			String address = resultData.getString("com.example.basiclocationsample.RESULT_DATA_KEY");
			if (resultCode != 0) {
				Toast.makeText(MapActivity.this, address, Toast.LENGTH_SHORT).show();
				return;
			}
			// Stored as text with String.valueOf: 12.5 becomes "12.5".
			String latitude = String.valueOf(ln.latitude);
			String longitude = String.valueOf(ln.longitude);
			if (isPickUp) {
				TaxiAppSessionManager.getInstance().setFromLAT(latitude);
				TaxiAppSessionManager.getInstance().setFromLONG(longitude);
				TaxiAppSessionManager.getInstance().setFromAddress(address);
			} else {
				TaxiAppSessionManager.getInstance().setToLAT(latitude);
				TaxiAppSessionManager.getInstance().setToLONG(longitude);
				TaxiAppSessionManager.getInstance().setToAddress(address);
			}
			// Closing returns to the screen that opened this one, which then reads the point and
			// address from the session.
			finish();
		}
	}
}
