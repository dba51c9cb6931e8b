/*
 * Pressing the button calls startTrip. It sends a "starttrip" request with the session's user id
 * as the driver and DriverHomeActivity.job_id as the job, and shows a progress indicator while it
 * waits. The Volley listener acts on the reply. Only a "success" status clears the session's
 * distance and duration and replaces this screen with OnGoingTripActivity, which is opened without
 * the "resume" extra. Back is swallowed and the menu items are hidden, so the driver can only move
 * forward.
 */
package com.ralbevio.ralbevio.Driver;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.Response;
import com.ralbevio.ralbevio.R;
import com.ralbevio.ralbevio.User.BaseActivity;
import com.ralbevio.ralbevio.controller.TaxiAppSessionManager;
import com.ralbevio.ralbevio.requesthandlers.BaseRequest;
import com.ralbevio.ralbevio.requesthandlers.StartTripRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Driver's screen at the pickup after the arrival message. Starting the trip tells the server,
 * which marks the job "on trip", then opens OnGoingTripActivity.
 */
public class StartTripActivity extends BaseActivity implements View.OnClickListener {
	Button btnStartTrip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start_trip);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// This makes onPrepareOptionsMenu run again, so the hidden items take effect for this
		// screen.
		invalidateOptionsMenu();
		btnStartTrip = (Button) findViewById(R.id.button_start_trip);
		btnStartTrip.setOnClickListener(this);
	}

	/**
	 * Back does nothing, so the screen is left only by starting the trip.
	 */
	@Override
	public void onBackPressed() {

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem mSettingsMenuItem = menu.findItem(R.id.action_settings);
		// Hides settings and search. Returning true keeps the rest of the menu shown.
		mSettingsMenuItem.setVisible(false);
		MenuItem mSearchMenuItem = menu.findItem(R.id.action_search);
		mSearchMenuItem.setVisible(false);
		return true;
	}

	@Override
	public void onClick(View v) {
		if (v == btnStartTrip) {
			startTrip();
		}
	}

	/**
	 * On success the trip meters start from zero and the driver moves on to the ongoing trip;
	 * otherwise the server's message is shown and the driver stays here.
	 */
	public void startTrip() {

		final StartTripRequest startTrip = new StartTripRequest("starttrip");
		startTrip.setDriverId(TaxiAppSessionManager.getInstance().getUserId());
		// job_id is a static field read when the button is pressed, so it must already hold the
		// accepted job.
		startTrip.setJobId(DriverHomeActivity.job_id);
		showProgress(StartTripActivity.this);

		startTrip.executeRequest(new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Log.e("Response success", "respo startTrip " + response.toString());
				// The progress indicator is hidden before parsing, so it disappears even when
				// parsing fails.
				hideProgress();

				try {
					String status = response.getString("status");
					String message = response.getString("message");
					// The status is compared ignoring case, so "Success" also counts. Any other
					// value shows the server's message and keeps the driver here to try again.
					if (status.equalsIgnoreCase("success")) {
						// This clears the figures of an earlier trip, so the session never holds
						// them before the first tick of the new trip overwrites them.
						TaxiAppSessionManager.getInstance().setDistance("0");
						TaxiAppSessionManager.getInstance().setDuration("0");
						startActivity(new Intent(StartTripActivity.this, OnGoingTripActivity.class));
						// Finishing keeps this screen off the back stack behind the ongoing trip.
						finish();
					} else {
						Toast.makeText(StartTripActivity.this, message, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// A reply without "status" or "message" ends here. The driver stays with no
					// message and may press again.
					e.printStackTrace();
				}

			}
		}, new BaseRequest.ErrorResponseCallback() {
			@Override
			public void onError(Exception e) {
				// On a request error the progress is hidden and nothing is shown. The button stays
				// active for another try.
				hideProgress();
				Log.e("Response error", "err");
			}
		});
	}
}
