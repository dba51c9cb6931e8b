/*
 * Shows the last step of an immediate booking. onCreate reads the pickup and drop coordinates and
 * addresses from the TaxiAppSessionManager singleton, puts a marker on each point and measures the
 * straight-line distance between them, then calls getPrice. The confirm button calls makeBooking,
 * which sends whatever is in the price field when it is tapped; only the success branch of
 * getPrice sets that field. On a successful booking the returned id goes into HomeActivity's
 * static BOOK_ID before HomeActivity starts and this screen finishes.
 */
package com.ralbevio.ralbevio.map.path;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ralbevio.ralbevio.R;
import com.ralbevio.ralbevio.User.BaseActivity;
import com.ralbevio.ralbevio.controller.TaxiAppSessionManager;
import com.ralbevio.ralbevio.home.HomeActivity;
import com.ralbevio.ralbevio.requesthandlers.BaseRequest;
import com.ralbevio.ralbevio.requesthandlers.GetPriceRequest;
import com.ralbevio.ralbevio.requesthandlers.MakeBookingRequest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Last step of a "now" booking: both points on the map, the distance and the fare, then the
 * booking itself. The pickup and drop must already be in the session.
 */
public class BookingDetailsMapactivity extends BaseActivity {

	/**
	 * Labels filled once in onCreate; tvPrice is filled later, from the fare reply.
	 */
	TextView tvPickUp, tvDropOff, tvPrice, tvDistance;
	Button confirm;
	GoogleMap mGoogleMap;
	/**
	 * Coordinates stay as the session's strings so they can be joined into "lat,long" parameters
	 * unchanged. distance and price are strings because they are sent as request parameters.
	 */
	String fromLat, fromLong, toLat, toLong, distance, price;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_booking_details_map);
		tvPickUp = (TextView) findViewById(R.id.textView_pickup);
		tvDropOff = (TextView) findViewById(R.id.textView_dropoff);
		tvPrice = (TextView) findViewById(R.id.textView_price);
		tvDistance = (TextView) findViewById(R.id.textView_distance);
		confirm = (Button) findViewById(R.id.button_confirm);

		// The session hands back text; Double.valueOf below parses it.
		fromLat = TaxiAppSessionManager.getInstance().getFromLAT();
		fromLong = TaxiAppSessionManager.getInstance().getFromLONG();
		toLat = TaxiAppSessionManager.getInstance().getToLAT();
		toLong = TaxiAppSessionManager.getInstance().getToLONG();
		tvPickUp.setText(TaxiAppSessionManager.getInstance().getFromAddress());
		tvDropOff.setText(TaxiAppSessionManager.getInstance().getToAddress());

		// Double.valueOf throws NumberFormatException on text that is not a number and
		// NullPointerException on null, which ends onCreate before the map is set up.
		LatLng fromPosition = new LatLng(Double.valueOf(fromLat), Double.valueOf(fromLong));
		LatLng toPosition = new LatLng(Double.valueOf(toLat), Double.valueOf(toLong));
		// The map comes from the fragment declared in the layout under R.id.map, so setContentView
		// must run before this line.
		mGoogleMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
		mGoogleMap.addMarker(new MarkerOptions().position(fromPosition));
		mGoogleMap.addMarker(new MarkerOptions().position(toPosition));
		// Zoom 13 centred on the pickup only, so the drop marker can fall outside the view on a
		// long trip.
		mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(fromPosition, 13));

		// Straight-line distance between the two points, in km with two decimals.
		float[] results = new float[1];
		Location.distanceBetween(fromPosition.latitude, fromPosition.longitude, toPosition.latitude,
				toPosition.longitude, results);
		// results[0] is in metres; for example 12345.6 m / 1000 gives "12.35". Locale.US forces a
		// dot as the decimal mark, so the same string can go to the server as the distance
		// parameter.
		distance = String.format(Locale.US, "%.2f", results[0] / 1000);
		tvDistance.setText(distance + " km");

		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				makeBooking();
			}
		});
		// Runs after the listener is set, so the confirm button already works while the fare is
		// still being fetched.
		getPrice();
	}

	/**
	 * Asks the fare for this distance and car type, and shows it.
	 */
	private void getPrice() {
		// Each of the two callbacks below hides this progress indicator again.
		showProgress(this);
		GetPriceRequest getPriceRequest = new GetPriceRequest("GetPrice");
		// The fare request takes bare "lat,long" points, without the address that makeBooking
		// appends.
		getPriceRequest.setPickup(fromLat + "," + fromLong);
		getPriceRequest.setDropoff(toLat + "," + toLong);
		getPriceRequest.setDistance(distance);
		getPriceRequest.setCar(TaxiAppSessionManager.getInstance().getCarType());
		getPriceRequest.executeRequest(new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				hideProgress();
				Log.d("Response", "" + response);
				try {
					// Only a status equal to "success", ignoring case, updates the fare. Any other
					// status leaves price and its label unchanged. A reply without "status" throws
					// JSONException, which is only printed.
					if (response.getString("status").equalsIgnoreCase("success")) {
						price = response.getString("price");
						// The "AED " prefix is added for display only; the price field keeps the
						// bare value that makeBooking sends.
						tvPrice.setText("AED " + price);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new BaseRequest.ErrorResponseCallback() {

			@Override
			public void onError(Exception error) {
				// A network or server error only hides the progress indicator; the price label
				// keeps its previous text.
				hideProgress();
			}
		});
	}

	/**
	 * Sends the "now" booking with pickup and drop each as "lat,long,address". On success
	 * HomeActivity takes the booking id and walks the driver assignment.
	 */
	private void makeBooking() {
		showProgress(this);
		// One Date feeds both the date and the time parameters, so both describe the same instant
		// even if a minute boundary passes between the two format calls.
		Date now = new Date();
		MakeBookingRequest makeBookingRequest = new MakeBookingRequest("make booking");
		makeBookingRequest.setUserId(TaxiAppSessionManager.getInstance().getUserId());
		// The address follows the second comma. An address that itself contains commas adds
		// further comma-separated parts to the value.
		makeBookingRequest.setPickup(fromLat + "," + fromLong + ","
				+ TaxiAppSessionManager.getInstance().getFromAddress());
		makeBookingRequest.setDropoff(toLat + "," + toLong + ","
				+ TaxiAppSessionManager.getInstance().getToAddress());
		makeBookingRequest.setPickaddress(TaxiAppSessionManager.getInstance().getPickAddress());
		makeBookingRequest.setCar(TaxiAppSessionManager.getInstance().getCarType());
		makeBookingRequest.setDate(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now));
		// 12-hour clock with the AM/PM marker after a colon; for example 14:05 becomes "02:05:PM".
		makeBookingRequest.setTime(new SimpleDateFormat("hh:mm:a", Locale.US).format(now));
		makeBookingRequest.setPrice(price);
		// An immediate trip carries the type "now" and an empty package.
		makeBookingRequest.setTriptype("now");
		makeBookingRequest.setPackage("");
		// These are the session's own latitude and longitude, sent separately from the pickup
		// coordinates above.
		makeBookingRequest.setLatitude(TaxiAppSessionManager.getInstance().getLatitude());
		makeBookingRequest.setLongitude(TaxiAppSessionManager.getInstance().getLongitude());
		makeBookingRequest.executeRequest(new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				hideProgress();
				Log.d("Response", "" + response);
				try {
					if (response.getString("status").equalsIgnoreCase("success")) {
						// BOOK_ID is static and is set before startActivity, so HomeActivity can
						// read it when it starts. finish() removes this screen from the back
						// stack.
						HomeActivity.BOOK_ID = response.getString("book_id");
						startActivity(new Intent(BookingDetailsMapactivity.this, HomeActivity.class));
						finish();
					} else {
						// A reply that arrives but is not a success shows a toast. A JSON error or
						// a network error only hides the progress indicator.
						Toast.makeText(BookingDetailsMapactivity.this, "Booking failed", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new BaseRequest.ErrorResponseCallback() {

			@Override
			public void onError(Exception error) {
				hideProgress();
			}
		});
	}
}
