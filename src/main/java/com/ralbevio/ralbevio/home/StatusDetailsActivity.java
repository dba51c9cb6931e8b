/*
 * onCreate binds the views, gets the map and calls getJobDetails for the static JOB_ID. A
 * successful details reply fills the text views and passes the status to showStatus. When a driver
 * is assigned, it also sends a GetDriverPosition request that places one marker. The cancel button
 * asks for confirmation through UtilAlerts, and then cancelBooking sends the job id with the
 * session's user id. Replies whose status is not "success" leave the screen as it was.
 */
package com.ralbevio.ralbevio.home;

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
import com.ralbevio.ralbevio.requesthandlers.BaseRequest;
import com.ralbevio.ralbevio.requesthandlers.CancelRequest;
import com.ralbevio.ralbevio.requesthandlers.GetDriverPosition;
import com.ralbevio.ralbevio.requesthandlers.GetJobDetUserRequest;
import com.ralbevio.ralbevio.utilities.UtilAlerts;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The rider's view of one booking: its details and status, the assigned driver on the map, and
 * cancelling it.
 */
public class StatusDetailsActivity extends BaseActivity {

	/**
	 * Set by the caller before startActivity.
	 */
	public static String JOB_ID;

	TextView tvRef, tvPickUp, tvDropOff, tvDateTime, tvPrice, tvStatus, tvDriver, tvCar;
	Button cancel;
	GoogleMap mGoogleMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_status_details);
		tvRef = (TextView) findViewById(R.id.textView_ref);
		tvPickUp = (TextView) findViewById(R.id.textView_pickup);
		tvDropOff = (TextView) findViewById(R.id.textView_dropoff);
		tvDateTime = (TextView) findViewById(R.id.textView_datetime);
		tvPrice = (TextView) findViewById(R.id.textView_price);
		tvStatus = (TextView) findViewById(R.id.textView_status);
		tvDriver = (TextView) findViewById(R.id.textView_driver);
		tvCar = (TextView) findViewById(R.id.textView_car);
		cancel = (Button) findViewById(R.id.button_cancel);
		mGoogleMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UtilAlerts.createDialogWithHandler(StatusDetailsActivity.this, "Cancel booking",
						"Are you sure you want to cancel this booking?", true, new UtilAlerts.AlertHandler() {

							@Override
							public void handleOkButton() {
								// Only OK sends the cancellation; choosing Cancel closes the
								// dialog and nothing more happens.
								cancelBooking();
							}

							@Override
							public void handleCancelButton() {

							}
						});
			}
		});
		getJobDetails();
	}

	/**
	 * The address is what follows the second comma of "lat,long,address"; "" stays "".
	 */
	private static String address(String point) {
		// The limit of 3 keeps commas inside the address: "1.5,2.5,Main St, Block B" gives "Main
		// St, Block B". Text with fewer than two commas gives "".
		String[] parts = point.split(",", 3);
		return parts.length == 3 ? parts[2] : "";
	}

	/**
	 * The button is only ever hidden, never shown again. This is called after loading and after a
	 * successful cancel.
	 */
	private void showStatus(String status) {
		tvStatus.setText("Status: " + status);
		// The comparison ignores case. Any other status leaves the button visible.
		if (status.equalsIgnoreCase("completed") || status.equalsIgnoreCase("cancelled")) {
			cancel.setVisibility(View.GONE);
		}
	}

	private void getJobDetails() {
		showProgress(this);
		GetJobDetUserRequest getJobDetUserRequest = new GetJobDetUserRequest("GetJobDetUser");
		// JOB_ID is read here, so it must be set before this activity starts.
		getJobDetUserRequest.setJobId(JOB_ID);
		getJobDetUserRequest.executeRequest(new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				hideProgress();
				Log.d("Response", "" + response);
				try {
					// getString throws for any missing key, which stops the remaining fills. For
					// example, a missing "price" leaves the reference, addresses and date set and
					// the later views unchanged.
					if (response.getString("status").equalsIgnoreCase("success")) {
						tvRef.setText("Reference: " + response.getString("ref_id"));
						tvPickUp.setText("Pickup: " + address(response.getString("pickup")));
						tvDropOff.setText("Drop: " + address(response.getString("dropoff")));
						tvDateTime.setText(response.getString("pickdate") + " " + response.getString("picktime"));
						tvPrice.setText("AED " + response.getString("price"));
						tvDriver.setText("Driver: " + response.getString("driver_name"));
						tvCar.setText("Car: " + response.getString("model") + " " + response.getString("car_number"));
						showStatus(response.getString("job_status"));
						// An empty driver_id means no driver is assigned, so the map stays at its
						// default view.
						if (response.getString("driver_id").length() != 0) {
							getDriverPosition(response.getString("driver_id"));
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
			}
		});
	}

	/**
	 * Puts the driver's last uploaded position on the map.
	 */
	private void getDriverPosition(String driverId) {
		GetDriverPosition getDriverPosition = new GetDriverPosition("GetDriverPosition");
		getDriverPosition.setDriverId(driverId);
		getDriverPosition.executeRequest(new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				Log.d("Response", "" + response);
				try {
					if (response.getString("status").equalsIgnoreCase("success")) {
						LatLng driver = new LatLng(Double.valueOf(response.getString("latitude")),
								Double.valueOf(response.getString("longitude")));
						// Clearing before adding keeps exactly one marker. The camera jumps to the
						// driver at zoom 15 without animation.
						mGoogleMap.clear();
						mGoogleMap.addMarker(new MarkerOptions().position(driver));
						mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(driver, 15));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new BaseRequest.ErrorResponseCallback() {

			// Errors are ignored: no progress indicator was shown for this request, and the map
			// keeps its earlier state.
			@Override
			public void onError(Exception error) {
			}
		});
	}

	private void cancelBooking() {
		showProgress(this);
		CancelRequest cancelRequest = new CancelRequest("Cancel");
		cancelRequest.setBookId(JOB_ID);
		cancelRequest.setUserId(TaxiAppSessionManager.getInstance().getUserId());
		cancelRequest.executeRequest(new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				hideProgress();
				Log.d("Response", "" + response);
				try {
					// The server's message is shown whatever the status.
					Toast.makeText(StatusDetailsActivity.this, response.getString("message"), Toast.LENGTH_SHORT).show();
					if (response.getString("status").equalsIgnoreCase("success")) {
						// Only the shown status changes; the details are not reloaded.
						showStatus("cancelled");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new BaseRequest.ErrorResponseCallback() {

			@Override
			public void onError(Exception error) {
				// On an error the progress is hidden, nothing is shown, and the booking can be
				// cancelled again.
				hideProgress();
			}
		});
	}
}
