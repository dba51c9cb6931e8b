/*
 * Shows the trip-cancelled screen and, once when created, marks the notification identified by the
 * static nid as read on the server. The Home button starts HomeActivity; the read request shows a
 * progress indicator that is hidden on both success and error.
 */
package com.ralbevio.ralbevio.home;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.ralbevio.ralbevio.R;
import com.ralbevio.ralbevio.User.BaseActivity;
import com.ralbevio.ralbevio.requesthandlers.BaseRequest;
import com.ralbevio.ralbevio.requesthandlers.ReadNotificationRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class TripCancelledActivity extends BaseActivity{

	RelativeLayout rl_book;
    Button bt_save;
    /**
     * Set by HomeActivity before starting this screen; it must be assigned first or the read
     * request is sent without a notification id.
     */
    public static String nid;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trip_cancelled);
		initializeViews();
		setClickListener();
		// Called from onCreate, so the notification is marked read once per creation rather than
		// on every resume.
		readNotification();
	}

	@Override
	protected void onResume() {
		super.onResume();
		setValues();
	}

	private void setValues() {

	}

	private void initializeViews() {
		rl_book = (RelativeLayout)findViewById(R.id.rl_book);
		bt_save = (Button)findViewById(R.id.bt_save);
	}

	private void setClickListener() {

		bt_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(TripCancelledActivity.this,HomeActivity.class));
			}
		});


	}
	
	protected void readNotification() {
		// Both the success and error callbacks hide this progress indicator, so it never stays
		// visible after the request ends.
		showProgress(this);
		ReadNotificationRequest readNotificationRequest = new ReadNotificationRequest("read notification");
		readNotificationRequest.setNid(nid);
		readNotificationRequest.setStatus();
		readNotificationRequest.executeRequest(new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				hideProgress();
				Log.d("Response", "sdfds" + response);
				try {
					if (response.getString("status") != null) {
						if (response.getString("status").equalsIgnoreCase("success")) {
							
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new BaseRequest.ErrorResponseCallback() {

			@Override
			public void onError(Exception e) {
				hideProgress();
			}
		});

	}
}
