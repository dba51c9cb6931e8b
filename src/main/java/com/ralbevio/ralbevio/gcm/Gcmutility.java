/*
 * Registers the device with Google Cloud Messaging and caches the registration ID, together with
 * the app's version code, in the TaxiAppSessionManager singleton. registergcm checks that Play
 * Services is available, then reads the cached ID through getRegistrationId. When that ID is null
 * or empty, it starts RegisterTask on a background thread, which registers with SENDER_ID and
 * stores the result. A cached ID counts as empty once the stored version code differs from the
 * installed one, so an app update forces a fresh registration. sendmessage relies on the gcm
 * field, which registergcm or RegisterTask sets.
 */
package com.ralbevio.ralbevio.gcm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.ralbevio.ralbevio.controller.TaxiAppSessionManager;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

public class Gcmutility {

	public static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";
	private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	String TAG = Gcmutility.class.getName();
	public static final String EXTRA_MESSAGE = "message";
	GoogleCloudMessaging gcm;
	String regid;
	String SENDER_ID = "YOUR_GCM_SENDER_ID";

	Context context;
	TextView mDisplay;
	/**
	 * Supplies a distinct, increasing ID for each upstream message; incrementAndGet from the
	 * initial 0 makes the first ID "1".
	 */
	AtomicInteger msgId = new AtomicInteger();

	public Gcmutility(Context context) {
		this.context = context;
	}

	@SuppressLint("NewApi")
	public void registergcm(Activity callerActivity) {

		gcm = GoogleCloudMessaging.getInstance(context);

		// When Play Services is missing but recoverable, checkPlayServices shows a dialog and
		// returns false, so this call skips registration entirely.
		if (checkPlayServices(callerActivity)) {
			gcm = GoogleCloudMessaging.getInstance(context);
			regid = getRegistrationId(context);
			Log.v("hello", "I GOT REG ID 2:" + regid);

			// A null ID means nothing is stored, and an empty ID means the app version changed;
			// either case triggers a new registration.
			if (regid == null || regid.isEmpty()) {

				registerInBackground();
			}

		}

		else {
			Log.d(TAG, "No valid Google Play Services APK found.");
		}

	}

	private void registerInBackground() {

		new RegisterTask().execute();

	}

	@SuppressLint("NewApi")
	public String getRegistrationId(Context context) {

		String registrationId = TaxiAppSessionManager.getInstance().getDeviceId();

		if (registrationId != null && !registrationId.isEmpty()) {

			// Clear the registration ID if the app version has changed.

			int registeredVersion = TaxiAppSessionManager.getInstance().getAppVersion();
			int currentVersion = getAppVersion(context);

			if (registeredVersion != currentVersion) {

				Log.i(TAG, "App version changed.");
				Log.d("Hiiii", "hiiilloo11" + regid);
				registrationId = "";
			}
		}

		else {
			Log.i(TAG, "Registration not found.");
			registrationId = null;
		}

		return registrationId;
	}

	/**
	 * Looks up this app's own package, so the versionCode read here is the installed build number
	 * that storeRegistrationId saves.
	 */
	private static int getAppVersion(Context context) {

		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

			return packageInfo.versionCode;

		}

		catch (PackageManager.NameNotFoundException e) {

			// Turns the checked lookup failure into an unchecked exception, so callers need no try
			// block.
			throw new RuntimeException("Could not get package name: " + e);

		}
	}

	/**
	 * Returns true only when isGooglePlayServicesAvailable reports SUCCESS. For a recoverable
	 * error it casts context to Activity, so the context passed to the constructor must then be an
	 * Activity.
	 */
	private boolean checkPlayServices(Activity callerActivity) {

		boolean flag = false;
		final int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);

		if (resultCode != ConnectionResult.SUCCESS) {

			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {

				Activity mActivity = (Activity) context;

				mActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {

						// The request code 9000 identifies the dialog's result in the caller
						// activity's onActivityResult.
						GooglePlayServicesUtil.getErrorDialog(resultCode, callerActivity, PLAY_SERVICES_RESOLUTION_REQUEST).show();
					}
				});

			}

			else {

				Log.i("@message", "This device is not supported.");

			}

		} else {

			flag = true;
		}

		return flag;

	}

	/**
	 * Saves the version code with the ID so getRegistrationId can later tell whether the ID was
	 * obtained by an earlier build.
	 */
	private void storeRegistrationId(Context context, String regId) {

		int appVersion = getAppVersion(context);

		TaxiAppSessionManager.getInstance().setDeviceId(regId);

		TaxiAppSessionManager.getInstance().setAppVersion(appVersion);
	}

	public void sendmessage(View v) {

		new AsyncTask<String, String, String>() {

			@Override
			protected String doInBackground(String... params) {

				String msg = "";

				try {

					Bundle data = new Bundle();

					data.putString("my_message", "Hello World");

					data.putString("my_action", "com.google.android.gcm.demo.app.ECHO_NOW");

					String id = Integer.toString(msgId.incrementAndGet());

					gcm.send(SENDER_ID + "@gcm.googleapis.com", id, data);

					msg = "Sent message";

				}

				catch (IOException ex) {

					msg = "Error :" + ex.getMessage();
				}

				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {

				// The result is shown only if mDisplay has been assigned; otherwise it is dropped.
				if (mDisplay != null) {
					mDisplay.append(msg + "\n");
				}

			}

		}.execute(null, null, null);

	}

	public class RegisterTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {

			String msg = "";

			try {

				// Covers the case where the task runs before registergcm has obtained the
				// GoogleCloudMessaging instance.
				if (gcm == null) {

					gcm = GoogleCloudMessaging.getInstance(context);

				}

				regid = gcm.register(SENDER_ID);

				Log.e(TAG, "GCM Registration Id : " + regid);

				msg = "Device registered, registration ID=" + regid;

				Log.i("buona gcm", "bbb gcm regis ID " + regid);

				Log.i("hello", "I GOT REG ID 3:" + regid);

				// Persisting the ID lets the next registergcm call find it and skip registration.
				storeRegistrationId(context, regid);

			} catch (IOException ex) {

				// On failure nothing is stored, so the next registergcm call tries to register
				// again.
				msg = "Error :" + ex.getMessage();
			}
			return msg;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Reads the ID back through the version check, confirming what storeRegistrationId
			// saved.
			String registrationId = getRegistrationId(context);
			Log.i("hello", "I GOT REG ID 4:" + registrationId);
		}

	}

}
