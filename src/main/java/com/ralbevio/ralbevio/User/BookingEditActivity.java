/*
 * Screen for reviewing and editing a booking's pickup and drop-off before the cab request. It
 * reads the stored coordinates and addresses from the session singleton. Each point is drawn on
 * its own locked, non-interactive map, with the drop-off marker tinted to set it apart. The two
 * address fields are prefilled. On submit the edited addresses are written back to the session,
 * GPS tracking is stopped and the booking details map screen opens.
 */
package com.ralbevio.ralbevio.User;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ralbevio.ralbevio.R;
import com.ralbevio.ralbevio.controller.TaxiAppSessionManager;
import com.ralbevio.ralbevio.map.path.BookingDetailsMapactivity;
import com.ralbevio.ralbevio.map.path.GpsTrackingService;

public class BookingEditActivity extends BaseActivity {

	EditText edPickUp, edDropOff;
	Button btnSubmit;

	LatLng fromPosition;
	LatLng toPosition;
	GoogleMap mGoogleMap;
	GoogleMap mGoogleMap1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_booking_edit);
		initUI();

	}

	private void initUI() {

		// Two separate fragments: map shows the pickup point and map2 shows the drop-off point.
		mGoogleMap = ((MapFragment) getFragmentManager()
				.findFragmentById(R.id.map)).getMap();
		mGoogleMap1 = ((MapFragment) getFragmentManager()
				.findFragmentById(R.id.map2)).getMap();
		/**
		 * To disable all the options of gmap
		 */
		mGoogleMap.getUiSettings().setZoomControlsEnabled(false);
		mGoogleMap.getUiSettings().setCompassEnabled(false);
		mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);
		// With gestures and controls off, each map works as a fixed preview that the user cannot
		// pan or zoom.
		mGoogleMap.getUiSettings().setAllGesturesEnabled(false);
		/**
		 * To disable all the options of gmap
		 */
		mGoogleMap1.getUiSettings().setZoomControlsEnabled(false);
		mGoogleMap1.getUiSettings().setCompassEnabled(false);
		mGoogleMap1.getUiSettings().setMyLocationButtonEnabled(false);
		mGoogleMap1.getUiSettings().setAllGesturesEnabled(false);

		/**
		 * get saved lat long values of the user to mark the position
		 */
		Double fromLat = Double.valueOf(TaxiAppSessionManager.getInstance()
				.getFromLAT());
		// Double.valueOf throws if a stored coordinate is null or not numeric, so the session must
		// hold all four values before this screen opens.
		Double fromLong = Double.valueOf(TaxiAppSessionManager.getInstance()
				.getFromLONG());
		Double toLat = Double.valueOf(TaxiAppSessionManager.getInstance()
				.getToLAT());
		Double toLong = Double.valueOf(TaxiAppSessionManager.getInstance()
				.getToLONG());

		fromPosition = new LatLng(fromLat, fromLong);
		// Zoom 15 frames the point at roughly street level.
		mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(fromPosition,
				15));
		mGoogleMap.addMarker(new MarkerOptions()
				.position(fromPosition));

		toPosition = new LatLng(toLat, toLong);
		mGoogleMap1.moveCamera(CameraUpdateFactory
				.newLatLngZoom(toPosition, 15));
		// Hue 120F gives a green marker, telling the drop-off apart from the default-coloured
		// pickup marker.
		mGoogleMap1
				.addMarker(new MarkerOptions().position(toPosition).icon(
						BitmapDescriptorFactory.defaultMarker(120F)));

		edPickUp = (EditText) findViewById(R.id.editText1);
		edDropOff = (EditText) findViewById(R.id.editText2);
		btnSubmit = (Button) findViewById(R.id.button1);

		/**
		 * to set value for the address text box
		 */
		edPickUp.setText(TaxiAppSessionManager.getInstance().getFromAddress());
		// Only the text is prefilled; the coordinates shown on the maps do not follow later edits.
		edDropOff.setText(TaxiAppSessionManager.getInstance().getToAddress());

		/**
		 * Update the text and navigate to request for cab
		 */

		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Only the address strings are saved; the stored coordinates stay as they were,
				// even if the text now names a different place.
				TaxiAppSessionManager.getInstance().setFromAddress(
						edPickUp.getText().toString());
				TaxiAppSessionManager.getInstance().setToAddress(
						edDropOff.getText().toString());

				// GPS tracking is stopped before moving on to the booking details map.
				stopService(new Intent(BookingEditActivity.this,
						GpsTrackingService.class));

				// No flags are set, so this screen stays on the back stack and Back returns to it.
				startActivity(new Intent(BookingEditActivity.this,
						BookingDetailsMapactivity.class));
			}
		});

	}

}
