/*
 * Drives the driver's side of a booking against the test server. Helpers create a rider and a
 * "now" booking handed to driver "1", move it through the server steps, and read back the job
 * status and the rider's newest popup. Each test opens the driver screens and checks where they
 * lead. The static rider field and DriverHomeActivity.job_id carry state between helpers and
 * screens. So newJob must run before riderPopup, and each screen reads the job id that the test or
 * home's poll left there.
 */
package com.ralbevio.ralbevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.view.View;

import com.ralbevio.ralbevio.Driver.BookingDetailsAcceptActivity;
import com.ralbevio.ralbevio.Driver.BookingDetailsActivity;
import com.ralbevio.ralbevio.Driver.BookingDetailsRejectActivity;
import com.ralbevio.ralbevio.Driver.CommunicateWithCustomerActivity;
import com.ralbevio.ralbevio.Driver.DriverHomeActivity;
import com.ralbevio.ralbevio.Driver.DriverUpdateLocationService;
import com.ralbevio.ralbevio.Driver.OnGoingTripActivity;
import com.ralbevio.ralbevio.Driver.StartTripActivity;
import com.ralbevio.ralbevio.map.path.GpsTrackingService;
import com.ralbevio.ralbevio.requesthandlers.AcceptRequest;
import com.ralbevio.ralbevio.requesthandlers.CancelRequest;
import com.ralbevio.ralbevio.requesthandlers.GetJobDetRequest;
import com.ralbevio.ralbevio.requesthandlers.GetJobNotificationRequest;
import com.ralbevio.ralbevio.requesthandlers.GetNotificationRequest;
import com.ralbevio.ralbevio.requesthandlers.SendMessageRequest;
import com.ralbevio.ralbevio.requesthandlers.StartTripRequest;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job details, at the pickup, and the accepted job screen. */
public class DriverJobTest extends AppTestSupport {

	/**
	 * Set by newJob and read by riderPopup and the cancel requests; it is static, so a test must
	 * call newJob before relying on it.
	 */
	static String rider;

	/** The session LoginActivity and CarActivity leave for a driver. */
	static void driverSignedIn(String id) {
		session().setUserId(id);
		session().setIsDriverLogin(true);
		session().setIsUserLogin(true);
	}

	/** A new rider's "now" booking, Dubai Mall to Dubai Marina, handed to a free driver (step two). */
	static String newJob() throws Exception {
		rider = registerRider("0551112233", "secret123");
		return bookNowForDriver(rider);
	}

	/**
	 * Fetches the job's server record; tests read its job_status, such as "accepted", "pending" or
	 * "cancelled".
	 */
	static JSONObject job(String id) {
		GetJobDetRequest details = new GetJobDetRequest("test");
		details.setJobId(id);
		return call(details);
	}

	/** The rider's newest unread notification. */
	static JSONObject riderPopup() {
		GetNotificationRequest popup = new GetNotificationRequest("test");
		popup.setUserId(rider);
		return call(popup);
	}

	/**
	 * Every step is sent as driver "1", matching driverSignedIn("1"). Any step other than "accept"
	 * or "arrive" falls to the start-trip request, so "start" is only a label. "arrive" sends
	 * popup "1", the arrived message the rider receives.
	 */
	static void driverDoes(String step, String job) {
		if (step.equals("accept")) {
			AcceptRequest accept = new AcceptRequest("test");
			accept.setDriverId("1");
			accept.setJobId(job);
			call(accept);
		} else if (step.equals("arrive")) {
			SendMessageRequest arrived = new SendMessageRequest("test");
			arrived.setDriverId("1");
			arrived.setJobId(job);
			arrived.setPopupId("1");
			call(arrived);
		} else {
			StartTripRequest start = new StartTripRequest("test");
			start.setDriverId("1");
			start.setJobId(job);
			call(start);
		}
	}

	/** Driver home polls, shows the new job and opens its details. */
	private BookingDetailsActivity openJobFromHome(String id) {
		DriverHomeActivity home = start(DriverHomeActivity.class);
		// Advances the main looper's clock so home's timed poll can run before the wait on the job
		// id it stores.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		idleUntil(() -> id.equals(DriverHomeActivity.job_id));
		tap(home, R.id.rl_jobs);
		BookingDetailsActivity details = start(BookingDetailsActivity.class, nextStarted(home));
		// The details screen fills its fields after its own server reply; waiting on the pickup
		// text keeps the assertions from reading empty views.
		idleUntil(() -> text(details, R.id.tv_pickUp).length() > 0);
		return details;
	}

	/** An accepted job reopened from its details, as BookingDetailsActivity leads there. */
	private CommunicateWithCustomerActivity atPickup() throws Exception {
		driverSignedIn("1");
		String id = newJob();
		driverDoes("accept", id);
		// Sets the static job id by hand instead of through home's poll. BookingDetailsActivity
		// reads it and, for an accepted job, starts CommunicateWithCustomerActivity at once.
		DriverHomeActivity.job_id = id;
		Intent next = nextStarted(start(BookingDetailsActivity.class));
		assertStarted(CommunicateWithCustomerActivity.class, next);
		return start(CommunicateWithCustomerActivity.class, next);
	}

	@Test
	public void driverReadsTheJobAndAcceptsIt() throws Exception {
		driverSignedIn("1");
		String id = newJob();
		BookingDetailsActivity details = openJobFromHome(id);
		assertEquals("Asha=0551112233", text(details, R.id.editText1_name));
		assertEquals("Dubai Mall", text(details, R.id.tv_pickUp));
		assertEquals("Dubai Marina, Dubai", text(details, R.id.tv_pickUpAddress));
		tap(details, R.id.rl_accept);
		// Accepting is confirmed in a dialog first, and the communicate button appears only once
		// the server reply has come.
		confirmDialog();
		idleUntil(() -> details.findViewById(R.id.rl_communicate).getVisibility() == View.VISIBLE);
		assertEquals("accepted", job(id).getString("job_status"));
		// Popup "4" is what accepting leaves for the rider; the rider's home opens it as the
		// booking-confirmed screen.
		assertEquals("4", riderPopup().getString("popup_id"));
		tap(details, R.id.rl_communicate);
		assertStarted(CommunicateWithCustomerActivity.class, nextStarted(details));
	}

	@Test
	public void rejectingWithAReasonFreesTheJob() throws Exception {
		driverSignedIn("1");
		String id = newJob();
		BookingDetailsActivity details = openJobFromHome(id);
		tap(details, R.id.rl_reject);
		confirmDialog();
		Intent next = nextStarted(details);
		assertStarted(BookingDetailsRejectActivity.class, next);
		Activity reject = start(BookingDetailsRejectActivity.class, next);
		tap(reject, R.id.tv_workshop);
		assertStarted(DriverHomeActivity.class, nextStarted(reject));
		// "NA" in the static job id means no job. The later poll returns the same value, so the
		// job went back to pending instead of to this driver.
		assertEquals("NA", DriverHomeActivity.job_id);
		assertEquals("pending", job(id).getString("job_status"));
		GetJobNotificationRequest poll = new GetJobNotificationRequest("test");
		poll.setDriverId("1");
		assertEquals("NA", call(poll).getString("job_id"));
	}

	@Test
	public void aRejectTheServerRefusesKeepsTheJob() throws Exception {
		driverSignedIn("1");
		String id = newJob();
		BookingDetailsActivity details = openJobFromHome(id);
		tap(details, R.id.rl_reject);
		confirmDialog();
		Activity reject = start(BookingDetailsRejectActivity.class, nextStarted(details));
		// Accepting through the server while the reject screen is open makes the server refuse the
		// reject. The screen then stays, starts nothing and keeps the job id.
		driverDoes("accept", id);
		tap(reject, R.id.tv_workshop);
		assertEquals("This job is no longer yours", waitForToast());
		assertNull(shadowOf(reject).getNextStartedActivity());
		assertEquals(id, DriverHomeActivity.job_id);
	}

	@Test
	public void aJobTheRiderCancelledCannotBeAccepted() throws Exception {
		driverSignedIn("1");
		String id = newJob();
		BookingDetailsActivity details = openJobFromHome(id);
		// The rider cancels before the driver accepts, so accepting sends the driver home with a
		// toast and clears the job id.
		CancelRequest cancel = new CancelRequest("test");
		cancel.setBookId(id);
		cancel.setUserId(rider);
		call(cancel);
		tap(details, R.id.rl_accept);
		confirmDialog();
		assertStarted(DriverHomeActivity.class, nextStarted(details));
		assertEquals("This job is no longer yours", ShadowToast.getTextOfLatestToast());
		assertEquals("NA", DriverHomeActivity.job_id);
	}

	@Test
	public void aJobUnderWayReopensItsStep() throws Exception {
		driverSignedIn("1");
		String id = newJob();
		DriverHomeActivity.job_id = id;
		driverDoes("accept", id);
		assertStarted(CommunicateWithCustomerActivity.class, nextStarted(start(BookingDetailsActivity.class)));
		driverDoes("arrive", id);
		assertStarted(StartTripActivity.class, nextStarted(start(BookingDetailsActivity.class)));
		driverDoes("start", id);
		Intent next = nextStarted(start(BookingDetailsActivity.class));
		assertStarted(OnGoingTripActivity.class, next);
		assertTrue(next.getBooleanExtra("resume", false));
	}

	@Test
	public void delayedThenArrivedMessagesReachTheRider() throws Exception {
		CommunicateWithCustomerActivity pickup = atPickup();
		// relativeLayout2 sends the delayed message (popup "2") and stays on this screen.
		// relativeLayout1 then sends the arrived message (popup "1") and moves on to
		// StartTripActivity.
		tap(pickup, R.id.relativeLayout2);
		confirmDialog();
		assertEquals("Message sent to the rider", waitForToast());
		assertEquals("2", riderPopup().getString("popup_id"));
		tap(pickup, R.id.relativeLayout1);
		confirmDialog();
		assertStarted(StartTripActivity.class, nextStarted(pickup));
		assertEquals("1", riderPopup().getString("popup_id"));
	}

	@Test
	public void navigationButtonAsksForDirectionsToThePickup() throws Exception {
		CommunicateWithCustomerActivity pickup = atPickup();
		tap(pickup, R.id.btnShow);
		// The navigation intent views a google.navigation URI built from the pickup's latitude and
		// longitude, with mode=d.
		Intent maps = shadowOf(pickup).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, maps.getAction());
		assertEquals("google.navigation:q=25.1972,55.2797&mode=d", maps.getDataString());
	}

	@Test
	public void driverCancelsTheTripAndTheRiderIsTold() throws Exception {
		CommunicateWithCustomerActivity pickup = atPickup();
		// Read before cancelling, because cancelling resets the static job id to "NA".
		String id = DriverHomeActivity.job_id;
		tap(pickup, R.id.btnCancel);
		confirmDialog();
		assertStarted(DriverHomeActivity.class, nextStarted(pickup));
		assertEquals("NA", DriverHomeActivity.job_id);
		// Popup "5" is the driver's cancellation as the rider receives it.
		assertEquals("5", riderPopup().getString("popup_id"));
		assertEquals("cancelled", job(id).getString("job_status"));
	}

	@Test
	public void riderCancellationIsAnnouncedAfterThePositionUpload() throws Exception {
		CommunicateWithCustomerActivity pickup = atPickup();
		// The job is cancelled on the server before the location service runs, so only the
		// service's upload reply can bring the news to the driver.
		CancelRequest cancel = new CancelRequest("test");
		cancel.setBookId(DriverHomeActivity.job_id);
		cancel.setUserId(rider);
		call(cancel);
		// The upload service is given this static location; a bare fix with no coordinates set is
		// enough here.
		GpsTrackingService.location = new Location("gps");
		Robolectric.buildService(DriverUpdateLocationService.class).create().startCommand(0, 1);
		// Thirty simulated seconds let the service's upload run. The extra five seconds after the
		// status changes give any repeated upload time to raise a second dialog.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		idleUntil(() -> session().getTripStatus().equals("cancelled"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		String told = "This ride has been cancelled by the customer.";
		// Counting the matching dialogs among all those shown proves the announcement appears
		// exactly once, not once per upload.
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog
				&& told.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))).count());
		assertEquals(told, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		confirmDialog();
		assertStarted(DriverHomeActivity.class, nextStarted(pickup));
	}

	@Test
	public void acceptedJobScreenLeadsToTheCustomer() {
		// Started with no intent and no job; its communicate button leads on regardless.
		Activity accepted = start(BookingDetailsAcceptActivity.class);
		tap(accepted, R.id.rl_communicate);
		assertStarted(CommunicateWithCustomerActivity.class, nextStarted(accepted));
	}
}
