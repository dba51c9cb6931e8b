/*
 * Drives driver 1 through a whole trip and through its unusual endings. Each test places the job
 * through DriverJobTest and sets GpsTrackingService.location directly. It then moves Robolectric's
 * main-looper clock forward, so metering follows fake fixes and virtual time. Job status and the
 * rider's notification are read back from the server afterwards. Session totals are set by hand
 * where a test starts at the end screen or resumes a trip.
 */
package com.ralbevio.ralbevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.view.View;

import com.ralbevio.ralbevio.Driver.DriverHomeActivity;
import com.ralbevio.ralbevio.Driver.EndTripActivity;
import com.ralbevio.ralbevio.Driver.OnGoingTripActivity;
import com.ralbevio.ralbevio.Driver.StartTripActivity;
import com.ralbevio.ralbevio.map.path.GpsTrackingService;
import com.ralbevio.ralbevio.requesthandlers.CompleteTrip;
import com.ralbevio.ralbevio.requesthandlers.PaymentRequest;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;

/** The trip: start, the trip under way, its end, payment and completion. */
public class TripTest extends AppTestSupport {

	private static String riderOnBoard() throws Exception {
		DriverJobTest.driverSignedIn("1");
		String id = DriverJobTest.newJob();
		DriverJobTest.driverDoes("accept", id);
		DriverJobTest.driverDoes("arrive", id);
		// The trip screens below are started with no job in their intents, so the job id is left
		// in this static field.
		DriverHomeActivity.job_id = id;
		return id;
	}

	private static void fix(double latitude) {
		Location fix = new Location("gps");
		fix.setLatitude(latitude);
		// Longitude stays fixed, so fixes differ only north to south; 0.01 degree of latitude is
		// about 1.11 km.
		fix.setLongitude(55.2797);
		GpsTrackingService.location = fix;
	}

	private static void drive(long seconds) {
		// idleFor moves Robolectric's clock forward and runs any main-looper work that falls due
		// meanwhile.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void tripIsMeteredPaidAndCompleted() throws Exception {
		String id = riderOnBoard();
		fix(25.1972);
		Activity start = start(StartTripActivity.class);
		tap(start, R.id.button_start_trip);
		Intent next = nextStarted(start);
		assertStarted(OnGoingTripActivity.class, next);
		assertEquals("on trip", DriverJobTest.job(id).getString("job_status"));
		Activity trip = start(OnGoingTripActivity.class, next);
		fix(25.2072);
		drive(60);
		fix(25.2172);
		drive(1);
		// Two moves of 0.01 degree north, about 1.11 km each, give 2.22 km; 61 virtual seconds
		// show as 00:01:xx.
		assertEquals("Distance : 2.22 km", text(trip, R.id.txtDistance));
		assertTrue(text(trip, R.id.txtTime).startsWith("Time : 00:01:"));
		tap(trip, R.id.button_end_trip);
		EndTripActivity end = start(EndTripActivity.class, nextStarted(trip));
		idleUntil(() -> end.findViewById(R.id.btnPayNow).getVisibility() == View.VISIBLE);
		// A tariff of 16.00 less the 10.00 offer leaves 6.00 to collect, which is why Pay Now
		// appeared.
		assertEquals("Total Tariff : AED16.00", text(end, R.id.txtTariff));
		assertEquals("Offer Amount : AED 10.00", text(end, R.id.txtOffer));
		assertEquals(View.INVISIBLE, end.findViewById(R.id.button_go_to_home).getVisibility());
		tap(end, R.id.btnPayNow);
		assertEquals("Trip completed", waitForToast());
		assertEquals(View.VISIBLE, end.findViewById(R.id.button_go_to_home).getVisibility());
		assertEquals("completed", DriverJobTest.job(id).getString("job_status"));
		JSONObject told = DriverJobTest.riderPopup();
		assertEquals("3", told.getString("popup_id"));
		assertEquals("2.22", told.getString("distance"));
		assertEquals("16.00", told.getString("price"));
		tap(end, R.id.button_go_to_home);
		assertStarted(DriverHomeActivity.class, nextStarted(end));
	}

	@Test
	public void tripPaidInFullBeforehandCompletesWithoutCollecting() throws Exception {
		String id = riderOnBoard();
		DriverJobTest.driverDoes("start", id);
		PaymentRequest online = new PaymentRequest("test");
		online.setJobId(id);
		online.setDriverId("1");
		// With 50 already paid, StandInServer's balance, max(0, fare - offer - paid), comes to 0.
		// The end screen is then expected to complete the trip without showing Pay Now.
		online.setPrice("50");
		call(online);
		session().setDistance("3.00");
		session().setDuration("7");
		EndTripActivity end = start(EndTripActivity.class);
		assertEquals("Trip completed", waitForToast());
		assertEquals("Paid Amount : AED 50.00", text(end, R.id.txtPaid));
		assertEquals(View.INVISIBLE, end.findViewById(R.id.btnPayNow).getVisibility());
		assertEquals("completed", DriverJobTest.job(id).getString("job_status"));
	}

	@Test
	public void completingATripClosedMeanwhileShowsTheServersAnswer() throws Exception {
		String id = riderOnBoard();
		DriverJobTest.driverDoes("start", id);
		session().setDistance("3.00");
		EndTripActivity end = start(EndTripActivity.class);
		idleUntil(() -> end.findViewById(R.id.btnPayNow).getVisibility() == View.VISIBLE);
		CompleteTrip closed = new CompleteTrip("test");
		closed.setJobId(id);
		closed.setPrice("13.00");
		closed.setDriverId("1");
		// The test completes the ended trip itself first, so the app's own completion meets the
		// server's already-completed answer.
		call(closed);
		tap(end, R.id.btnPayNow);
		assertEquals("This trip is already completed", waitForToast());
		assertEquals(View.INVISIBLE, end.findViewById(R.id.button_go_to_home).getVisibility());
	}

	@Test
	public void resumedTripCarriesOnFromTheStoredTotals() {
		fix(25.1972);
		session().setDistance("2.50");
		session().setDuration("5");
		Activity trip = start(OnGoingTripActivity.class, new Intent().putExtra("resume", true));
		assertEquals("Distance : 2.50 km", text(trip, R.id.txtDistance));
		// A stored duration of 5 shows as 00:05:00, so it is counted in minutes.
		assertEquals("Time : 00:05:00", text(trip, R.id.txtTime));
	}
}
