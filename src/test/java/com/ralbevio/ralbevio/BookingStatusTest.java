/*
 * Checks the rider's booking status screen for a booking that bookNowForDriver made and offered to
 * driver 1. Driver 1 uploads a position, the screen shows it as its only map marker beside the
 * booking's details, and the rider cancels through the confirmation dialog. The cancellation is
 * then checked three ways: the screen's text and button, the status driver 1 gets on its next
 * upload, and a newly opened screen reading the server.
 */
package com.ralbevio.ralbevio;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.ralbevio.ralbevio.home.StatusDetailsActivity;
import com.ralbevio.ralbevio.requesthandlers.UpdateDriverPositionRequest;

import org.json.JSONObject;
import org.junit.Test;

/** Booking status. */
public class BookingStatusTest extends AppTestSupport {

	/** Driver 1 uploads a position during the booking, as DriverUpdateLocationService does. */
	private static JSONObject driverAt(String bookId, String latitude, String longitude) {
		UpdateDriverPositionRequest upload = new UpdateDriverPositionRequest("test");
		upload.setDriverId("1");
		upload.setLatitude(latitude);
		upload.setLongitude(longitude);
		upload.setBookId(bookId);
		// The reply carries the booking's jobstatus, which is how the uploading driver learns of a
		// cancellation.
		return call(upload);
	}

	@Test
	public void riderSeesTheDriverAndCancels() throws Exception {
		session().setUserId(registerRider("0551112233", "secret123"));
		String bookId = bookNowForDriver(session().getUserId());
		driverAt(bookId, "25.1", "55.2");

		// JOB_ID is static, so it must be set before the screen starts.
		StatusDetailsActivity.JOB_ID = bookId;
		StatusDetailsActivity status = start(StatusDetailsActivity.class);
		GoogleMap map = ((MapFragment) status.getFragmentManager().findFragmentById(R.id.map)).getMap();
		// One marker appears once the driver's position arrives, at exactly the uploaded
		// coordinates.
		idleUntil(() -> map.getMarkers().size() == 1);
		LatLng driver = map.getMarkers().get(0).getPosition();
		assertEquals("25.1,55.2", driver.latitude + "," + driver.longitude);
		assertEquals("Reference: RB1001", text(status, R.id.textView_ref));
		assertEquals("Pickup: Dubai Mall", text(status, R.id.textView_pickup));
		assertEquals("Drop: Dubai Marina, Dubai", text(status, R.id.textView_dropoff));
		assertEquals("2030-01-15 10:30:AM", text(status, R.id.textView_datetime));
		assertEquals("Status: new", text(status, R.id.textView_status));
		assertEquals("Driver: Omar Khalid", text(status, R.id.textView_driver));
		assertEquals("Car: Toyota Camry DXB1234", text(status, R.id.textView_car));

		tap(status, R.id.button_cancel);
		confirmDialog();
		assertEquals("Booking RB1001 is cancelled", waitForToast());
		assertEquals("Status: cancelled", text(status, R.id.textView_status));
		assertEquals(View.GONE, status.findViewById(R.id.button_cancel).getVisibility());
		// A later upload from driver 1 reports the booking as cancelled.
		assertEquals("cancelled", driverAt(bookId, "25.11", "55.21").getString("jobstatus"));

		// opened again, the server's status hides the cancel button
		StatusDetailsActivity again = start(StatusDetailsActivity.class);
		// The new screen reads JOB_ID, which is still set, and waits for the server's status
		// before checking it.
		idleUntil(() -> text(again, R.id.textView_status).length() > 0);
		assertEquals("Status: cancelled", text(again, R.id.textView_status));
		assertEquals(View.GONE, again.findViewById(R.id.button_cancel).getVisibility());
	}
}
