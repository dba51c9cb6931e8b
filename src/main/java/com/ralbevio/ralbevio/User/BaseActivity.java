/*
 * Base screen that other activities extend, giving them a shared action bar, menu and helper
 * dialogs. On creation it shows the logo with a blank title and gets the shared Volley request
 * handler. The menu sends users home, picking the driver or user home screen from the session's
 * driver flag, or opens the exit screen. Helpers stop the location services and return to login,
 * show or hide one progress dialog held in a static field, check GPS and prompt to enable it, and
 * show toasts and info alerts.
 */
package com.ralbevio.ralbevio.User;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.ralbevio.ralbevio.Driver.DriverHomeActivity;
import com.ralbevio.ralbevio.Driver.DriverUpdateLocationService;
import com.ralbevio.ralbevio.R;
import com.ralbevio.ralbevio.controller.TaxiAppSessionManager;
import com.ralbevio.ralbevio.home.ExitActivity;
import com.ralbevio.ralbevio.home.HomeActivity;
import com.ralbevio.ralbevio.login.LoginActivity;
import com.ralbevio.ralbevio.map.path.GpsTrackingService;
import com.ralbevio.ralbevio.utilities.MessageConstants;
import com.ralbevio.ralbevio.volleyHandler.VolleyHandler;

public class BaseActivity extends Activity {
	VolleyHandler volleyHandler;
	/**
	 * Static so the static hideProgress can reach the dialog opened by the latest showProgress
	 * call; each new call overwrites the reference, so only the most recent dialog can be
	 * dismissed.
	 */
	static ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/**
		 * Setting the Action Bar logo
		 */
		getActionBar().setTitle(" ");
		// Assumes the activity theme provides an action bar, since getActionBar returns null
		// otherwise.
		getActionBar().setIcon(getResources().getDrawable(R.drawable.logo_home));
		/**
		 * Initialize the Volley request handler
		 */
		volleyHandler = VolleyHandler.initialize(getApplicationContext());

	}

	@Override
	protected void onResume() {
		super.onResume();

	
	}

	public void handleDataReceived(String data) {
		Log.e("", "Received data is " + data);

	}

	/**
	 * Menu Items set to the actionbar
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main_actions, menu);
		// The done item from the shared menu starts hidden here; a subclass has to make it visible
		// itself.
		menu.findItem(R.id.actiondone).setVisible(false);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Setting the Action to every button on the actionbar Icons
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// True marks the item as handled; only unrecognised items fall through to the default case
		// and are passed to the superclass.
		boolean retVal = true;
		switch (item.getItemId()) {
		case R.id.action_search:
			// The break inside this branch keeps a driver from also launching the user home screen
			// below.
			if (TaxiAppSessionManager.getInstance().getIsDriverLogin()) {
				Intent searchInt = new Intent(BaseActivity.this,
						DriverHomeActivity.class);
				// NEW_TASK with CLEAR_TASK discards the whole back stack, so Back from the home
				// screen cannot return to earlier screens.
				searchInt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(searchInt);
				break;
			}

			Intent searchInt = new Intent(BaseActivity.this,
					HomeActivity.class);
			searchInt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(searchInt);
			break;
		case R.id.action_settings:
			Intent settingsInt = new Intent(BaseActivity.this,
					ExitActivity.class);
			// Unlike the home action, this keeps the current task, so Back returns here.
			startActivity(settingsInt);
			break;

		default:
			retVal = super.onOptionsItemSelected(item);

		}
		return retVal;
	}

	/**
	 * Function to Exit the Application from Menu click
	 */
	public void exitAppMethod() {

		// Each stopService call has its own try block, so a failure stopping one service does not
		// skip the other or the logout steps after it.
		try {
			stopService(new Intent(BaseActivity.this,
					GpsTrackingService.class));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			stopService(new Intent(BaseActivity.this,
					DriverUpdateLocationService.class));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Only the user-login flag is cleared before the login screen opens on a fresh task.
		TaxiAppSessionManager.getInstance().setIsUserLogin(false);
		Intent intentLog = new Intent(BaseActivity.this, LoginActivity.class);
		intentLog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intentLog);
		finish();

	}

	/**
	 * Show the Progress Dialog
	 * 
	 * @param ctx
	 */
	public static void showProgress(Context ctx) {
		progressDialog = ProgressDialog.show(ctx, "",
				MessageConstants.PROGRESS_HUD_STATUS_PLEASE_WAIT);
		// Not cancelable, so Back cannot close it and only hideProgress dismisses it.
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	/**
	 * Hide the ProgressDialog on closing
	 */
	public static void hideProgress() {
		// Guards against hideProgress being called before any showProgress has ever run.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	/**
	 * Check whether GPS is enabled on the device
	 * 
	 * @return true if the GPS provider is enabled
	 */
	public boolean checkGPS() {
		boolean isGPSEnabled;
		LocationManager locationManager = (LocationManager) getSystemService(BaseActivity.LOCATION_SERVICE);

		// Only the GPS provider is checked, so network-based location being on still yields false.
		isGPSEnabled = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);

		// Returns false right after showing the prompt, without waiting for the user's choice.
		if (isGPSEnabled)

			return (true);
		else
			showGPSDisabledAlertToUser();
		return (false);

	}

	/**
	 * Ask the user to enable GPS from the system settings
	 */
	private void showGPSDisabledAlertToUser() {
		// Non-cancelable with a single button, so the user can leave the dialog only through
		// Settings.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder
				.setMessage(
						"GPS is disabled in your device. Would you like to enable it?")
				.setCancelable(false)
				.setPositiveButton("Settings ",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								Intent callGPSSettingIntent = new Intent(
										Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								// Opens the system location settings screen, where the user can
								// turn GPS on.
								startActivity(callGPSSettingIntent);
							}
						});

		AlertDialog alert = alertDialogBuilder.create();
		alert.show();
	}

	/**
	 * To Show default toast in the screen
	 * 
	 * @param msg
	 */
	protected void showBaseToast(String msg) {
		Toast.makeText(BaseActivity.this, msg, Toast.LENGTH_SHORT).show();

	}

	/**
	 * TO show alert dailog for information
	 * 
	 * @param msg
	 */
	protected void showAlertDialog(String msg) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle("Notification");
		// Cancelable, so Back also closes it, as does OK.
		alertDialogBuilder.setMessage(msg).setCancelable(true)
				.setPositiveButton("OK ", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();

					}
				});

		AlertDialog alert = alertDialogBuilder.create();
		alert.show();

	}

}
