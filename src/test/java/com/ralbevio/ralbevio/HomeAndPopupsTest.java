/*
 * Runs the rider's home screen while direct server requests change the trip. The driver's accept,
 * messages and cancellation each queue a popup id. Home's poll copies that id into the static
 * HomeActivity.popup, and tapping status opens the matching screen, which marks the popup read.
 * The ids map to screens as the trip test shows: "4" confirmed, "2" delayed, "1" arrived, "5"
 * cancelled. HomeActivity's static BOOK_ID and popup outlive each test, so signedInRider resets
 * them first.
 */
package com.ralbevio.ralbevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.ralbevio.ralbevio.home.ArrivedPickupActivity;
import com.ralbevio.ralbevio.home.BookConfirmedActivity;
import com.ralbevio.ralbevio.home.DelayedPickupActivity;
import com.ralbevio.ralbevio.home.HomeActivity;
import com.ralbevio.ralbevio.home.StatusDetailsActivity;
import com.ralbevio.ralbevio.home.TripCancelledActivity;
import com.ralbevio.ralbevio.login.LoginActivity;
import com.ralbevio.ralbevio.requesthandlers.AcceptRequest;
import com.ralbevio.ralbevio.requesthandlers.CancelJobDriverRequest;
import com.ralbevio.ralbevio.requesthandlers.GetNotificationRequest;
import com.ralbevio.ralbevio.requesthandlers.SendMessageRequest;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Home and popups: the rider's home polls, and each popup screen shows, marks read and leads home. */
public class HomeAndPopupsTest extends AppTestSupport {

	/**
	 * Set by signedInRider; book and message read it, so that method must run first.
	 */
	static String rider;

	static void signedInRider() throws Exception {
		rider = registerRider("0551112233", "secret123");
		session().setUserId(rider);
		session().setIsUserLogin(true);
		// "NA" is the no-booking and no-popup value. Without the reset, a value left by an earlier
		// test would look new.
		HomeActivity.BOOK_ID = "NA";
		HomeActivity.popup = "NA";
	}

	/** The rider's "now" booking, handed to the seeded driver "1"; returns its id. */
	static String book() throws Exception {
		return bookNowForDriver(rider);
	}

	static void accept(String book) {
		AcceptRequest accept = new AcceptRequest("test");
		accept.setDriverId("1");
		accept.setJobId(book);
		call(accept);
	}

	static void message(String book, String popup) {
		SendMessageRequest message = new SendMessageRequest("test");
		message.setDriverId("1");
		message.setUserId(rider);
		message.setJobId(book);
		message.setMessage("On my way");
		message.setPopupId(popup);
		call(message);
	}

	/** The popup the server's next poll returns ("" when none). */
	static String nextPopup() {
		GetNotificationRequest poll = new GetNotificationRequest("test");
		poll.setUserId(session().getUserId());
		// optString gives "" when the reply has no popup_id, so a popup already read compares
		// unequal to any id.
		return call(poll).optString("popup_id");
	}

	/** Lets home poll until the popup has come, taps status, and opens the screen it starts once that has marked it read. */
	static Activity openPopup(HomeActivity home, String popup, Class<? extends Activity> screen) throws Exception {
		// Advances the clock so home's timed poll runs at least once before the wait on the popup
		// it stores.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		idleUntil(() -> popup.equals(HomeActivity.popup));
		assertEquals(View.VISIBLE, home.findViewById(R.id.img_star).getVisibility());
		tap(home, R.id.button_status);
		Intent next = nextStarted(home);
		assertStarted(screen, next);
		Activity opened = start(screen, next);
		// The wait for the latest dialog to close stands for the screen's read-marking having
		// finished. The check after it proves the server no longer returns this popup.
		idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertNotEquals(popup, nextPopup());
		return opened;
	}

	static void leadsHome(Activity popup) {
		tap(popup, R.id.bt_save);
		assertStarted(HomeActivity.class, nextStarted(popup));
	}

	static void showsPhoto(Activity popup) {
		ImageView photo = (ImageView) popup.findViewById(R.id.imageView2);
		// The photo loads after the screen opens, so it counts as shown only once both a drawable
		// and its bitmap exist; the cast takes the loaded image to be a BitmapDrawable.
		idleUntil(() -> photo.getDrawable() != null && ((BitmapDrawable) photo.getDrawable()).getBitmap() != null);
	}

	static boolean soundPlayed(HomeActivity home) throws Exception {
		// soundPool is private in HomeActivity, so reflection fetches this instance's pool and
		// asks its shadow whether the sound resource played.
		Field pool = HomeActivity.class.getDeclaredField("soundPool");
		pool.setAccessible(true);
		return shadowOf((SoundPool) pool.get(home)).wasResourcePlayed(R.raw.sounds);
	}

	@Test
	public void riderIsLedThroughThePopupsOfATripTheDriverCancels() throws Exception {
		signedInRider();
		String book = book();
		accept(book);
		HomeActivity home = start(HomeActivity.class);
		Activity confirmed = openPopup(home, "4", BookConfirmedActivity.class);
		assertTrue(soundPlayed(home));
		assertEquals("BOOKING ID : RB1001", text(confirmed, R.id.textBookid));
		assertEquals("Omar Khalid", text(confirmed, R.id.dr_name));
		assertEquals("Toyota Camry DXB1234", text(confirmed, R.id.dr_cardetails));
		assertEquals("Omar Khalid is on the way in a Toyota Camry, DXB1234.", text(confirmed, R.id.textMessage));
		showsPhoto(confirmed);
		leadsHome(confirmed);

		// Each message queues the popup id it is given, so the same home screen walks through the
		// delayed and then the arrived screen.
		message(book, "2");
		leadsHome(openPopup(home, "2", DelayedPickupActivity.class));
		message(book, "1");
		Activity arrived = openPopup(home, "1", ArrivedPickupActivity.class);
		assertEquals("Omar Khalid", text(arrived, R.id.dr_name));
		assertEquals("Toyota Camry DXB1234", text(arrived, R.id.dr_cardetails));
		showsPhoto(arrived);
		leadsHome(arrived);

		// A cancellation by the driver queues popup "5", the trip-cancelled screen.
		CancelJobDriverRequest cancel = new CancelJobDriverRequest("test");
		cancel.setBookId(book);
		cancel.setDriverId("1");
		call(cancel);
		leadsHome(openPopup(home, "5", TripCancelledActivity.class));
	}

	@Test
	public void withNothingNewStatusOpensTheLatestBooking() throws Exception {
		signedInRider();
		HomeActivity home = start(HomeActivity.class);
		tap(home, R.id.button_status);
		// Before any booking exists, status has nothing to open and only shows a toast.
		assertEquals("No new notifications", waitForToast());

		String book = book();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		// Polling fills BOOK_ID with the new booking. Status then opens its details and passes the
		// id through the static JOB_ID.
		idleUntil(() -> book.equals(HomeActivity.BOOK_ID));
		tap(home, R.id.button_status);
		assertStarted(StatusDetailsActivity.class, nextStarted(home));
		assertEquals(book, StatusDetailsActivity.JOB_ID);
	}

	@Test
	public void blockedRiderIsSentToSignIn() {
		// Account "1" is signed in here as a rider. Home sends it back to sign-in and clears the
		// login flag, which is what the test name calls a blocked rider.
		session().setUserId("1");
		session().setIsUserLogin(true);
		HomeActivity home = start(HomeActivity.class);
		assertStarted(LoginActivity.class, nextStarted(home));
		assertFalse(session().getIsUserLogin());
	}
}
