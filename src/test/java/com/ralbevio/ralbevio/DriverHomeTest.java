/*
 * Covers driver login through the car-number prompt, and the driver's home screen, against the
 * server. Tests sign a driver in with DriverJobTest.driverSignedIn. poll moves the home screen's
 * timed work forward five seconds of looper time at a time, and idleUntil then waits for the
 * network reply. drawable and soundsPlayed read what the screen showed through Robolectric
 * shadows, the sound pool by reflection on a private field.
 */
package com.ralbevio.ralbevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbevio.ralbevio.Driver.BookingDetailsActivity;
import com.ralbevio.ralbevio.Driver.DriverHomeActivity;
import com.ralbevio.ralbevio.Driver.DriverUpdateLocationService;
import com.ralbevio.ralbevio.Driver.EmergencyNumberActivity;
import com.ralbevio.ralbevio.home.BookingHistoryList;
import com.ralbevio.ralbevio.login.CarActivity;
import com.ralbevio.ralbevio.login.LoginActivity;
import com.ralbevio.ralbevio.map.path.GpsTrackingService;
import com.ralbevio.ralbevio.requesthandlers.GetDriverDetRequest;
import com.ralbevio.ralbevio.requesthandlers.GetDriverPosition;

import java.lang.reflect.Field;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Confirming the car, and the driver's home screen. */
public class DriverHomeTest extends AppTestSupport {

	/**
	 * The resource id the image was created from, or 0 when the view has no drawable, so waits can
	 * compare it with R.drawable ids.
	 */
	private static int drawable(ImageView view) {
		return view.getDrawable() == null ? 0 : shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	/**
	 * Advances main-looper time by five seconds, so delayed work posted for that span runs.
	 */
	private static void poll() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
	}

	/**
	 * Counts playbacks of R.raw.sounds on the screen's own pool; a missing field fails the test as
	 * an AssertionError.
	 */
	private static int soundsPlayed(DriverHomeActivity home) {
		try {
			Field pool = DriverHomeActivity.class.getDeclaredField("soundPool");
			pool.setAccessible(true);
			return shadowOf((SoundPool) pool.get(home)).getResourcePlaybacks(R.raw.sounds).size();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void rightCarNumberOpensDriverHomeAWrongOneIsRefused() {
		Activity login = start(LoginActivity.class);
		type(login, R.id.editText_username, "0501234567");
		type(login, R.id.editText_password, "driver123");
		tap(login, R.id.button_login);
		Activity car = start(CarActivity.class, nextStarted(login));
		Dialog prompt = ShadowDialog.getLatestDialog();
		TextView number = prompt.findViewById(R.id.editTextDialogUserInput);
		// DXB1243 is refused inside the dialog, with no next screen; dxb1234 is then accepted even
		// in lower case, and the session is marked logged in.
		number.setText("DXB1243");
		prompt.findViewById(R.id.btnConfirm).performClick();
		assertEquals("Invalid car number!", ((TextView) prompt.findViewById(R.id.txtMessage)).getText().toString());
		assertNull(shadowOf(car).getNextStartedActivity());
		number.setText("dxb1234");
		prompt.findViewById(R.id.btnConfirm).performClick();
		assertStarted(DriverHomeActivity.class, nextStarted(car));
		assertTrue(session().getIsUserLogin());
	}

	@Test
	public void carTheServerRefusesLeavesTheDriverOnTheScreen() {
		// Driver 2 with car id DXB1234 passes the number match, but the server's refusal shows as
		// a toast and the screen stays.
		session().setUserId("2");
		CarActivity.carid = "DXB1234";
		Activity car = start(CarActivity.class);
		Dialog prompt = ShadowDialog.getLatestDialog();
		((TextView) prompt.findViewById(R.id.editTextDialogUserInput)).setText("DXB1234");
		prompt.findViewById(R.id.btnConfirm).performClick();
		assertEquals("Wrong car number", waitForToast());
		assertNull(shadowOf(car).getNextStartedActivity());
	}

	@Test
	public void homeShowsAndTogglesTheStatusAndAnnouncesANewJob() throws Exception {
		// Status starts up for driver 1; each tap asks for confirmation and flips the icon, and
		// after the first flip the server reports driver 1 unavailable.
		DriverJobTest.driverSignedIn("1");
		DriverHomeActivity home = start(DriverHomeActivity.class);
		ImageView status = home.findViewById(R.id.iv_status);
		idleUntil(() -> drawable(status) == R.drawable.statusup);
		tap(home, R.id.rl_status);
		confirmDialog();
		idleUntil(() -> drawable(status) == R.drawable.statusdown);
		GetDriverDetRequest driver = new GetDriverDetRequest("test");
		driver.setDriverId("1");
		assertEquals("unavailable", call(driver).getString("status"));
		tap(home, R.id.rl_status);
		confirmDialog();
		idleUntil(() -> drawable(status) == R.drawable.statusup);

		tap(home, R.id.rl_jobs);
		// Before any job exists, the jobs tile only toasts; the trailing space and exclamation
		// marks are part of that text.
		assertEquals("No jobs are scheduled now !!! ", ShadowToast.getTextOfLatestToast());
		String id = DriverJobTest.newJob();
		// One poll after a new job sets job_id, shows the star and plays the alert once; two more
		// polls add exactly one sound.
		poll();
		idleUntil(() -> id.equals(DriverHomeActivity.job_id));
		assertEquals(View.VISIBLE, home.findViewById(R.id.img_star).getVisibility());
		assertEquals(1, soundsPlayed(home));
		poll();
		poll();
		idleUntil(() -> soundsPlayed(home) >= 2);
		assertEquals("the alert sounds every other poll", 2, soundsPlayed(home));
		tap(home, R.id.rl_admin);
		assertStarted(BookingHistoryList.class, nextStarted(home));
		tap(home, R.id.rl_sos);
		assertStarted(EmergencyNumberActivity.class, nextStarted(home));
		tap(home, R.id.rl_jobs);
		assertStarted(BookingDetailsActivity.class, nextStarted(home));
	}

	@Test
	public void deactivatedDriverIsSentToLogin() {
		// Driver 3 is sent to login, and the home screen finishes after the first poll.
		DriverJobTest.driverSignedIn("3");
		DriverHomeActivity home = start(DriverHomeActivity.class);
		poll();
		assertStarted(LoginActivity.class, nextStarted(home));
		assertTrue(home.isFinishing());
	}

	@Test
	public void positionIsUploadedEvery30Seconds() throws Exception {
		DriverJobTest.driverSignedIn("1");
		Location fix = new Location("gps");
		fix.setLatitude(25.2048);
		fix.setLongitude(55.2708);
		GpsTrackingService.location = fix;
		DriverHomeActivity home = start(DriverHomeActivity.class);
		// Home starts GpsTrackingService first and the upload service second;
		// getNextStartedService returns them in that order, so this check must come first.
		assertEquals(GpsTrackingService.class.getName(),
				shadowOf(home).getNextStartedService().getComponent().getClassName());
		Intent upload = shadowOf(home).getNextStartedService();
		// The upload service is run by hand from the recorded intent; 30 seconds of looper time
		// then let it send the fix set above.
		Robolectric.buildService(DriverUpdateLocationService.class, upload).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		// Waits for the session's trip status to read NA before asking the server for driver 1's
		// stored position.
		idleUntil(() -> session().getTripStatus().equals("NA"));
		GetDriverPosition position = new GetDriverPosition("test");
		position.setDriverId("1");
		JSONObject held = call(position);
		assertEquals("25.2048", held.getString("latitude"));
		assertEquals("55.2708", held.getString("longitude"));
	}
}
