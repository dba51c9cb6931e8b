/*
 * Loads the logged-in account's booking history and lists it. A driver session sends the session
 * user ID as driver ID to DRIVER_BOOKING_URL and also sees day, week and month totals. Any other
 * session sends it as user ID to USER_BOOKING_URL, and the totals panel is hidden. On a "success"
 * status the whole JSON response is mapped by Gson into BookingHistoryParams and handed to
 * BookingHistoryAdapter; otherwise the server's message is shown in a toast.
 */
package com.ralbevio.ralbevio.home;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.ralbevio.ralbevio.R;
import com.ralbevio.ralbevio.User.BaseActivity;
import com.ralbevio.ralbevio.controller.TaxiAppSessionManager;
import com.ralbevio.ralbevio.requesthandlers.BaseRequest;
import com.ralbevio.ralbevio.requesthandlers.DriverBookingRequest;
import com.ralbevio.ralbevio.utilities.URLConstants;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BookingHistoryList extends BaseActivity {
	LinearLayout driverView;
	TextView today, thisWeek, thisMonth;
	BookingHistoryParams historyParam;
	ArrayList<String> planetList;
	private ArrayAdapter<String> listAdapter;
	private ListView mainListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);

		driverView = (LinearLayout) findViewById(R.id.driver_only_view);
		today = (TextView) findViewById(R.id.textView_today);
		thisWeek = (TextView) findViewById(R.id.textView_this_week);
		thisMonth = (TextView) findViewById(R.id.textView_this_month);
		mainListView = (ListView) findViewById(R.id.listView1);

		if (TaxiAppSessionManager.getInstance().getIsDriverLogin()) {
			driverView.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE hides the totals but still reserves their space in the layout, unlike
			// GONE.
			driverView.setVisibility(View.INVISIBLE);
		}

		fetchHistory();

	}

	public void fetchHistory() {

		// hideProgress runs in both callbacks, so the spinner clears on success, on a non-success
		// status and on error.
		showProgress(BookingHistoryList.this);

		DriverBookingRequest driverBookingRequest = null;

		if (TaxiAppSessionManager.getInstance().getIsDriverLogin()) {

			driverBookingRequest = new DriverBookingRequest(URLConstants.DRIVER_BOOKING_URL);
			driverBookingRequest.setDriverId(TaxiAppSessionManager.getInstance().getUserId());

		} else {

			driverBookingRequest = new DriverBookingRequest(URLConstants.USER_BOOKING_URL);
			driverBookingRequest.setUserId(TaxiAppSessionManager.getInstance().getUserId());
		}

		driverBookingRequest.executeRequest(new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				hideProgress();
				Log.e("Response success", "respo startTrip" + response.toString() + TaxiAppSessionManager.getInstance().getUserId());

				try {
					// getString throws if status is absent; the catch below then only prints it,
					// and no list or toast appears.
					String status = response.getString("status");
					Log.e("STATUS", "is" + status);
					if (status.equalsIgnoreCase("success")) {
						Gson gson = new Gson();
						// Gson fills fields by matching JSON key names, so the response keys must
						// equal names such as day_total and bookings.
						historyParam = gson.fromJson(response.toString(), BookingHistoryParams.class);
						// The driver check is repeated at response time to decide whether the
						// totals are filled.
						if (TaxiAppSessionManager.getInstance().getIsDriverLogin()) {
							today.setText(historyParam.day_total);
							thisMonth.setText(historyParam.month_total);
							thisWeek.setText(historyParam.week_total);
						}

						BookingHistoryAdapter adapter = new BookingHistoryAdapter(BookingHistoryList.this, historyParam);
						mainListView.setAdapter(adapter);

					} else {

						// Prefixing "" turns the message value into a String for the toast.
						Toast.makeText(getApplicationContext(), "" + response.getString("message"), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}, new BaseRequest.ErrorResponseCallback() {

			@Override
			public void onError(Exception exception) {
				hideProgress();
				Log.e("Response error", "err");

			}
		});

	}
}
