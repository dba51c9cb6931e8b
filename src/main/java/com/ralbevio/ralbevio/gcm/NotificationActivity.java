/*
 * Entry screen opened from a notification: it shows the splash layout and, unless the session is a
 * driver login, starts HomeActivity tagged with the extra from=notification.
 */
package com.ralbevio.ralbevio.gcm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ralbevio.ralbevio.R;
import com.ralbevio.ralbevio.controller.TaxiAppSessionManager;
import com.ralbevio.ralbevio.home.HomeActivity;

public class NotificationActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_screen);

		// A driver session only sees the splash layout; nothing further starts.
		if (!TaxiAppSessionManager.getInstance().getIsDriverLogin()) {
			Intent notificationIntent = new Intent(NotificationActivity.this, HomeActivity.class);
			Bundle extras = new Bundle();
			extras.putString("from", "notification");
			notificationIntent.putExtras(extras);
			startActivity(notificationIntent);
		}
	}

}
