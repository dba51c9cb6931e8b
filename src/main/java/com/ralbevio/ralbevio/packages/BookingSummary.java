/*
 * Shows a summary of the chosen package trip and books it. On create it reads the package, vehicle
 * type, vehicle and drop-off from the TaxiAppSessionManager singleton and asks the server for
 * details. A success fills the views with package name, pickup point, price, date and time, and
 * any other status returns to DropOffLocationActivity. Confirm builds the booking from session
 * values plus the fetched price, and on success stores the returned ids in MakePaymentActivity's
 * static fields before opening it. setupUi must run before the request, since the reply writes to
 * the views it binds.
 */
package com.ralbevio.ralbevio.packages;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.ralbevio.ralbevio.R;
import com.ralbevio.ralbevio.User.BaseActivity;
import com.ralbevio.ralbevio.User.MakePaymentActivity;
import com.ralbevio.ralbevio.controller.TaxiAppSessionManager;
import com.ralbevio.ralbevio.home.HomeActivityBook;
import com.ralbevio.ralbevio.requesthandlers.BaseRequest;
import com.ralbevio.ralbevio.requesthandlers.GetPackageDetails;
import com.ralbevio.ralbevio.requesthandlers.MakeBookingRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class BookingSummary extends BaseActivity {

	Button restart, confirm;
	Button price;
	TextView pickUpDate, pickUpPoint, packageType, pickUpTime;

	String pricetrip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_booking_summary);

		this.setupUi();

		this.getPackageDetails(TaxiAppSessionManager.getInstance()
				.getPackageId(), TaxiAppSessionManager.getInstance()
				.getVehicleType(), TaxiAppSessionManager.getInstance()
				.getVehicle(), TaxiAppSessionManager.getInstance()
				.getDropoffLocation());
	}

	/**
	 * Sends the four session values as one request while a progress indicator shows; the success
	 * listener and the error callback each hide it first.
	 */
	private void getPackageDetails(String packageId, String vehicleType,
			String vehicle, String dropoff) {
		showProgress(this);
		GetPackageDetails packageDetails = new GetPackageDetails(
				"GetPackageDetails");

		packageDetails.setVehicle(vehicle);
		packageDetails.setPackage(packageId);
		packageDetails.setCarType(vehicleType);
		packageDetails.setTocity(dropoff);
		packageDetails.executeRequest(new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				hideProgress();
				Log.d("Response", "sdfds" + response);
				try {

					// getString throws JSONException when status is absent, and the catch below
					// then leaves the views blank and the screen open.
					if (response.getString("status") != null) {

						if (response.getString("status").equalsIgnoreCase(
								"success")) {
							// Each field has its own try, so a reply without package_name still
							// shows the pickup point and price.
							try {
								packageType.setText(response
										.getString("package_name"));
							} catch (Exception e) {

								e.printStackTrace();
							}

							try {
								pickUpPoint.setText(TaxiAppSessionManager
										.getInstance().getFromAddress());
							} catch (Exception e2) {

								e2.printStackTrace();
							}

							try {
								// The button shows the price with an "AED " prefix, so a price of
								// "150" reads "AED 150", while pricetrip keeps the bare value for
								// the booking.
								price.setText("AED "
										+ response.getString("price"));
								// pricetrip is set only here. Confirm books only once it holds a
								// price, so a reply without price leaves it null and books nothing.
								pricetrip = response.getString("price");

							} catch (Exception e) {

								e.printStackTrace();
							}

							// Date and time come from the session, not from the reply, and are set
							// outside any try.
							pickUpDate
									.setText(TaxiAppSessionManager
											.getInstance().getSelectedDate());
							pickUpTime
									.setText(TaxiAppSessionManager
											.getInstance().getSelectedTime());

						} else {

							// Any status other than success sends the user back to choose a
							// drop-off city again.
							Intent i = new Intent(BookingSummary.this,
									DropOffLocationActivity.class);
							startActivity(i);
						}
					}
				} catch (JSONException e) {

					e.printStackTrace();
				}
			}
		}, new BaseRequest.ErrorResponseCallback() {

			@Override
			public void onError(Exception error) {
				hideProgress();
				Toast.makeText(BookingSummary.this, "Something wrong! Try again.", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Binds the views that the request callback writes to, then wires Confirm and Restart.
	 */
	private void setupUi() {

		restart = (Button) findViewById(R.id.button_restart);
		confirm = (Button) findViewById(R.id.button_confirm);
		price = (Button) findViewById(R.id.button_display_price);
		packageType = (TextView) findViewById(R.id.textView_package_type);
		pickUpDate = (TextView) findViewById(R.id.textView_pickup_date);
		pickUpPoint = (TextView) findViewById(R.id.textView_picup_point);
		pickUpTime = (TextView) findViewById(R.id.textView_pickup_time);

		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Nothing is booked until the server's price has arrived.
				if (pricetrip == null) {
					Toast.makeText(BookingSummary.this, "Price not available", Toast.LENGTH_SHORT).show();
					return;
				}
				// Pickup is sent as latitude, longitude and address joined by commas, so 25.2,
				// 55.3 and Marina give "25.2,55.3,Marina".
				String pickupaddress = TaxiAppSessionManager.getInstance()
						.getFromLAT()
						+ ","
						+ TaxiAppSessionManager.getInstance().getFromLONG()
						+ ","
						+ TaxiAppSessionManager.getInstance().getFromAddress();

				// user_id, pickup, car, price, triptype

				makeBooking(
						TaxiAppSessionManager.getInstance().getUserId(),
						pickupaddress,
						TaxiAppSessionManager.getInstance().getVehicle(),
						pricetrip,
						TaxiAppSessionManager.getInstance().getBookingType(),
						TaxiAppSessionManager.getInstance().getPackageId(),
						TaxiAppSessionManager.getInstance().getLatitude(),
						TaxiAppSessionManager.getInstance().getLongitude(),
						TaxiAppSessionManager.getInstance().getSelectedDate(),
						TaxiAppSessionManager.getInstance().getSelectedTime(),
						TaxiAppSessionManager.getInstance().getPickAddress());
			}
		});

		restart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Restart opens the home booking screen without finishing this one.
				startActivity(new Intent(BookingSummary.this,
						HomeActivityBook.class));
			}
		});

	}

	/**
	 * Sends the booking, and on success passes the server ids to MakePaymentActivity. date and time
	 * are the selected pickup date and time, and pickAddress is the pick address.
	 */
	public void makeBooking(String user_id, String pickup, String car,
			String price, String triptype, String packageid, String latitude,
			String longitude, String date, String time, String pickAddress) {
		showProgress(this);
		MakeBookingRequest makeBookingRequest = new MakeBookingRequest(
				"make booking");

		makeBookingRequest.setUserId(user_id);
		makeBookingRequest.setPickup(pickup);
		makeBookingRequest.setPickaddress(pickAddress);
		makeBookingRequest.setCar(car);
		makeBookingRequest.setDate(date);
		makeBookingRequest.setTime(time);
		makeBookingRequest.setPrice(price);
		makeBookingRequest.setTriptype(triptype);
		makeBookingRequest.setPackage(TaxiAppSessionManager.getInstance()
				.getPackageId());

		makeBookingRequest.setLatitude(latitude);
		makeBookingRequest.setLongitude(longitude);

		// Both callbacks hide the progress before doing anything else.
		makeBookingRequest.executeRequest(
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						hideProgress();
						Log.d("Response", "sdfds" + response);
						try {

							if (response.getString("status") != null) {

								if (response.getString("status")
										.equalsIgnoreCase("success")) {

									// The ids reach the payment screen through its static fields,
									// so they are set before startActivity; a missing book_id,
									// user_id or ref_id throws, and the payment screen does not
									// open.
									MakePaymentActivity.bookingId = response
											.getString("book_id");
									MakePaymentActivity.userId = response
											.getString("user_id");
									MakePaymentActivity.refId = response
											.getString("ref_id");

									startActivity(new Intent(BookingSummary.this,
											MakePaymentActivity.class));

								} else {
									// Any other status shows the server's message; if message is
									// absent, the JSONException is caught and nothing is shown.
									Toast.makeText(BookingSummary.this, response.getString("message"),
											Toast.LENGTH_SHORT).show();
								}
							}

						} catch (JSONException e) {

							e.printStackTrace();
						}
					}
				}, new BaseRequest.ErrorResponseCallback() {

					// Errors hide the progress and say so, and the user stays on this screen.
					@Override
					public void onError(Exception error) {
						hideProgress();
						Toast.makeText(BookingSummary.this, "Something wrong! Try again.", Toast.LENGTH_SHORT).show();
					}
				});

	}
}
