/*
 * Shows a delayed-pickup notice whose only action is a button back to HomeActivity. On creation it
 * marks notification nid as read on the server, holding a progress dialog until the reply or an
 * error arrives; the reply's status is read, but nothing on screen changes.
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

public class DelayedPickupActivity extends BaseActivity {
	Button bt_save;
	RelativeLayout rl_book;
	/**
	 * Must be set before the activity starts, because onCreate passes it straight to the
	 * read-notification request.
	 */
	public static String nid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_delayed_pickup);
		initializeViews();
		setClickListener();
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
		rl_book = (RelativeLayout) findViewById(R.id.rl_book);
		bt_save = (Button) findViewById(R.id.bt_save);
	}

	private void setClickListener() {
		bt_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens HomeActivity without finishing this screen, so this screen stays on the
				// back stack.
				startActivity(new Intent(DelayedPickupActivity.this,
						HomeActivity.class));

			}

		});

	}

	protected void readNotification() {
		BaseActivity.showProgress(this);
		ReadNotificationRequest readRequest = new ReadNotificationRequest(
				"read notification");
		readRequest.setNid(nid);
		readRequest.setStatus();
		readRequest.executeRequest(new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject arg0) {
				BaseActivity.hideProgress();

				Log.d("Response", "sdfds" + arg0);
				// A reply without a status key throws here and is only logged.
				try {
					if (arg0.getString("status") != null) {

						if (arg0.getString("status").equalsIgnoreCase(
								"success")) {

						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}, new BaseRequest.ErrorResponseCallback() {

			@Override
			public void onError(Exception err) {
				BaseActivity.hideProgress();

			}

		});
	}
}
