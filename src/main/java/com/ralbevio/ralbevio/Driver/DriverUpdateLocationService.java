/*
 * A started, unbound service that every 30 seconds sends the latest fix from
 * GpsTrackingService.location, with the current DriverHomeActivity.job_id, to the server. When the
 * reply reports success, it stores the returned job status in the session. The first report goes
 * out 30 seconds after start, and polling continues until onDestroy removes the runnable.
 */
package com.ralbevio.ralbevio.Driver;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.android.volley.Response;
import com.ralbevio.ralbevio.controller.TaxiAppSessionManager;
import com.ralbevio.ralbevio.map.path.GpsTrackingService;
import com.ralbevio.ralbevio.requesthandlers.BaseRequest;
import com.ralbevio.ralbevio.requesthandlers.UpdateDriverPositionRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class DriverUpdateLocationService extends Service {
	/**
	 * Created on the main thread, so the runnable and request callbacks run there.
	 */
	final Handler handler = new Handler();
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handler.postDelayed(runnable, 30000);
		// START_NOT_STICKY means the system will not recreate the service after killing it; it
		// restarts only when the home screen starts it again.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Without a fix this cycle sends nothing, but the chain is still rescheduled below.
			if (GpsTrackingService.location != null) {
				String status = "0";
				updateDriverLocation(TaxiAppSessionManager.getInstance().getUserId().toString(), "" +
						GpsTrackingService.location.getLatitude(), "" +
						GpsTrackingService.location.getLongitude(), status);

			}

			// keep polling even while no location fix is available yet
			handler.postDelayed(this, 30000);

		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(runnable);
	}


	/*Update driver location to server*/
	public void updateDriverLocation(String driverId, String latitude, String longitude, String status) {
		UpdateDriverPositionRequest updateRequest = new UpdateDriverPositionRequest("update");
		updateRequest.setDriverId(driverId);
		updateRequest.setLatitude(latitude);
		updateRequest.setLongitude(longitude);
		// The booking id is the shared static from the home screen; it is "NA" when no job is
		// active.
		updateRequest.setBookId(DriverHomeActivity.job_id);
		updateRequest.executeRequest(new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {

				Log.e("resp ", "-" + response.toString());
				try {
					// Only a "success" reply updates the trip status; other replies and network
					// errors are ignored.
					if (response.getString("status").equalsIgnoreCase("success")) {
						TaxiAppSessionManager.getInstance().setTripStatus(response.getString("jobstatus"));
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new BaseRequest.ErrorResponseCallback() {
			@Override
			public void onError(Exception exception) {

			}
		});

	}

}
