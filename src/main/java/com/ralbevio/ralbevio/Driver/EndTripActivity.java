/*
 * Closes the driver's current trip and settles payment before returning to the driver home screen.
 * On creation it stops the location update service and sends an end-trip request for the job in
 * DriverHomeActivity.job_id. The reply fills the price fields; if it marks the trip payable, the
 * Pay Now button sends a payment request for the balance. When payment succeeds, or when the trip
 * is not payable, a complete-trip request sends the total price, and its success shows the home
 * button and resets job_id to "NA". Shared state lives in that static field and in the
 * TaxiAppSessionManager singleton.
 */
package com.ralbevio.ralbevio.Driver;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.google.android.gms.common.api.GoogleApiClient;
import com.ralbevio.ralbevio.R;
import com.ralbevio.ralbevio.User.BaseActivity;
import com.ralbevio.ralbevio.controller.TaxiAppSessionManager;
import com.ralbevio.ralbevio.requesthandlers.BaseRequest;
import com.ralbevio.ralbevio.requesthandlers.CompleteTrip;
import com.ralbevio.ralbevio.requesthandlers.EndTripRequest;
import com.ralbevio.ralbevio.requesthandlers.PaymentRequest;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class EndTripActivity extends BaseActivity implements View.OnClickListener {
	protected static final String TAG = "basic-location-sample";
	protected GoogleApiClient mGoogleApiClient;
	protected Location mLastLocation;
	TextView txtDistance,txtOffer,txtPaid,txtBalance,total_tariff;
	RelativeLayout relendTrip;
	/**
	 * totPrice is sent by completeTrip and balance by the payment request; both are filled only
	 * from the end-trip reply.
	 */
	String distance = "", duration = "",totPrice="",refId,bookId,balance,paid;
	Button payNow,goToHome;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complete_trip);
		// Keeps the screen awake while the driver waits on the end-trip, payment and completion
		// replies.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The trip is over, so the service that reports the driver's location is stopped before
		// any request is sent.
		stopService(new Intent(EndTripActivity.this, DriverUpdateLocationService.class));
		// Asks the system to rebuild the menu, which runs onPrepareOptionsMenu and hides the
		// settings and search items here.
		invalidateOptionsMenu();
		initUI();
	}

	/**
	 * Back presses are swallowed, so the driver leaves this screen through the home button, which
	 * also resets the job and session values.
	 */
	@Override
	public void onBackPressed() {

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem mSettingsMenuItem = menu.findItem(R.id.action_settings);
		mSettingsMenuItem.setVisible(false);
		MenuItem mSearchMenuItem = menu.findItem(R.id.action_search);
		mSearchMenuItem.setVisible(false);
		return true;
	}

	private void initUI() {
		txtDistance = (TextView) findViewById(R.id.txtDistance);
		total_tariff = (TextView) findViewById(R.id.txtTariff);
		txtPaid = (TextView) findViewById(R.id.txtPaid);
		txtOffer = (TextView) findViewById(R.id.txtOffer);
		txtBalance = (TextView) findViewById(R.id.txtBalance);
		payNow = (Button) findViewById(R.id.btnPayNow);
		goToHome = (Button) findViewById(R.id.button_go_to_home);
		goToHome.setOnClickListener(this);
		payNow.setOnClickListener(this);
		// Pay Now and the paid label stay hidden until the end-trip reply decides whether they
		// apply.
		payNow.setVisibility(View.INVISIBLE);
		txtBalance.setVisibility(View.INVISIBLE);
		txtPaid.setVisibility(View.INVISIBLE);
		txtDistance.setText("Total Distance :"
				+ TaxiAppSessionManager.getInstance().getDistance());
		// The end-trip request goes out as soon as the views exist, using the static job id and
		// the session's user id, distance and duration.
		endTrip(DriverHomeActivity.job_id, TaxiAppSessionManager
				.getInstance().getUserId(), TaxiAppSessionManager
				.getInstance().getDistance(),TaxiAppSessionManager
				.getInstance().getDuration());

	}

	public void endTrip(String jobid, String driverid, String distance, String duration) {

		final EndTripRequest endTripRequest = new EndTripRequest("endtrip");
		endTripRequest.setJobId(jobid);
		endTripRequest.setDriverId(driverid);
		endTripRequest.setDistance(distance);
		endTripRequest.setDuration(duration);
		endTripRequest.setDropoffLocation(TaxiAppSessionManager.getInstance().getToAddress());
		// Every callback below hides this progress dialog, whether it succeeds or fails.
		showProgress(EndTripActivity.this);

		endTripRequest.executeRequest(new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Log.e("Response success", "respo endTrip " + response.toString());
				hideProgress();

				try {
					// If the reply has no status or message, getString throws, the catch below
					// only prints it, and nothing is shown to the driver.
					String status = response.getString("status");
					String message = response.getString("message");
					Log.e("message", message);
					if (status.equalsIgnoreCase("success")) {

						// Each field is read in its own try, so a missing key keeps that field's
						// earlier value and does not stop the others. totPrice starts as "" and
						// the rest start as null; a missing paid or offer reads as "0".
						try {
							bookId = response.getString("book_id");
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							refId = response.getString("ref_id");
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							totPrice = response.getString("price");
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							paid = response.optString("paid", "0");
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							balance = response.getString("balance");
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							// A missing payable key throws here, which skips the tariff text and
							// leaves the trip neither payable nor completed. For example, "true"
							// shows Pay Now, while "false" goes straight to completeTrip.
							String payable = response.getString("payable");

							total_tariff.setText("Total Tariff : AED"+totPrice);
							String offer = response.optString("offer", "0");
							// This is a string comparison, so "0" keeps the label hidden, while
							// "25" shows "Paid Amount : AED 25" and "0.00" would also be shown.
							if (!paid.equalsIgnoreCase("0")) {
								txtPaid.setText("Paid Amount : AED " + paid);
								txtPaid.setVisibility(View.VISIBLE);
							}
							if (!offer.equalsIgnoreCase("0")) {
								txtOffer.setText("Offer Amount : AED " + offer);
								txtOffer.setVisibility(View.VISIBLE);
							}
							if (payable.equalsIgnoreCase("true")) {
								payNow.setVisibility(View.VISIBLE);
							} else {
								completeTrip();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						Toast.makeText(EndTripActivity.this, message, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}, new BaseRequest.ErrorResponseCallback() {
			@Override
			public void onError(Exception e) {
				hideProgress();
				Log.e("Response error", "err");
			}
		});
	}

	/**
	 * Called only from the Pay Now click with the balance from the end-trip reply. A success
	 * status hands off to completeTrip.
	 */
	public void paymentTrip(String jobid, String driverid, String price) {

		final PaymentRequest paymentRequest = new PaymentRequest("paynow");
		paymentRequest.setJobId(jobid);
		paymentRequest.setDriverId(driverid);
		paymentRequest.setPrice(price);
		showProgress(EndTripActivity.this);

		paymentRequest.executeRequest(new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Log.e("Response success", "respo endTrip " + response.toString());
				hideProgress();

				try {
					String status = response.getString("status");
					String message = response.getString("message");
					Log.e("message", message);
					if (status.equalsIgnoreCase("success")) {

						completeTrip();
					} else {
						Toast.makeText(EndTripActivity.this, message, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}, new BaseRequest.ErrorResponseCallback() {
			@Override
			public void onError(Exception e) {
				hideProgress();
				Log.e("Response error", "err");
			}
		});
	}

	@SuppressLint("InlinedApi")
	@Override
	public void onClick(View v) {
		// Distance and duration are cleared so the next trip starts from empty values. A cache
		// failure is logged, and navigation still happens.
		if (v == goToHome) {
			try {
				TaxiAppSessionManager.getInstance().setDistance("");
				TaxiAppSessionManager.getInstance().setDuration("");
				trimCache(this);
				Log.e("cache", "Cleared");
			} catch (Exception e) {
				Log.e("cache", "Not cleared");
				e.printStackTrace();
			}
			// "NA" is the same no-job value that a successful completion sets.
			DriverHomeActivity.job_id = "NA";
			Intent i = new Intent(EndTripActivity.this,
					DriverHomeActivity.class);
			// NEW_TASK together with CLEAR_TASK drops this activity from the back stack, so the
			// home screen cannot return here.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(i);
		}
		// Payment sends the balance from the reply, not totPrice.
		if (v == payNow) {
			paymentTrip(DriverHomeActivity.job_id, TaxiAppSessionManager
					.getInstance().getUserId(), balance);

		}
	}
	/**
	 * Reached either directly from a non-payable end-trip reply or after a successful payment. In
	 * both cases it sends the full totPrice with the job and driver ids.
	 */
	private void completeTrip() {

		final CompleteTrip completeTripRequest = new CompleteTrip("completetrip");
		completeTripRequest.setJobId(DriverHomeActivity.job_id);
		completeTripRequest.setPrice(totPrice);
		completeTripRequest.setDriverId(TaxiAppSessionManager
				.getInstance().getUserId());
		showProgress(EndTripActivity.this);

		completeTripRequest.executeRequest(new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Log.e("Response success", "respo startTrip" + response.toString());
				hideProgress();

				try {
					String status = response.getString("status");
					if (status.equalsIgnoreCase("success")) {
						String message = response.getString("message");
						Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();

						// Completion hides Pay Now so it cannot be sent twice and shows the way
						// home.
						payNow.setVisibility(View.INVISIBLE);
						goToHome.setVisibility(View.VISIBLE);
						DriverHomeActivity.job_id = "NA";
					} else {

						// Any non-success status shows the server's message instead of sending the
						// request again.
						Toast.makeText(EndTripActivity.this, response.getString("message"), Toast.LENGTH_SHORT).show();
					}


				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}, new BaseRequest.ErrorResponseCallback() {
			@Override
			public void onError(Exception e) {
				// A network error only logs and hides progress. Buttons keep their state, and
				// nothing is sent again.
				Log.e("Response error", "err");
				hideProgress();
			}
		});
	}
	/**
	 * Deletes the app's internal cache directory
	 */
	public static void trimCache(Context context)
	{
		try
		{
			// This is the app's internal cache directory; external cache is not touched.
			File dir = context.getCacheDir();
			if(dir != null && dir.isDirectory())
			{
				deleteDir(dir);
			}
		}
		catch(Exception e)
		{
			Log.e("cache", "problem clearing cache");
		}
	}

	/**
	 * Deletes depth-first: for cache/a/b.txt, it removes b.txt, then a, then cache. A plain file
	 * skips the loop and is deleted directly. The first failed child stops the walk and returns
	 * false, so later children and the parent remain.
	 */
	public static boolean deleteDir(File dir)
	{
		if(dir != null && dir.isDirectory())
		{
			String[] children = dir.list();
			for(int i = 0;i < children.length;i++)
			{
				boolean success = deleteDir(new File(dir, children[i]));
				if(!success)
				{
					return false;
				}
			}
		}
		// the directory is now empty so delete it
		return dir.delete();
	}
}
