/*
 * Books a package through the rider screens: type, vehicle class and model, then a date and time,
 * a pickup from search and a drop-off city. A summary with the server's price follows, then the
 * payment page with its JavaScript bridge and a confirmation. The saved job is read back at the
 * end. Other tests cover a car already booked that day, a summary reached without a drop-off, and
 * the expandable package list. Before each test, riderAtDubai registers the rider, puts its id in
 * the session and fixes the static GPS location.
 */
package com.ralbevio.ralbevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralbevio.ralbevio.User.ConfirmationActivity;
import com.ralbevio.ralbevio.User.MakePaymentActivity;
import com.ralbevio.ralbevio.User.PackageActivity;
import com.ralbevio.ralbevio.User.PickUpActivity;
import com.ralbevio.ralbevio.User.WebAppInterface;
import com.ralbevio.ralbevio.home.HomeActivityBook;
import com.ralbevio.ralbevio.map.path.GpsTrackingService;
import com.ralbevio.ralbevio.packages.BookingSummary;
import com.ralbevio.ralbevio.packages.DropOffLocationActivity;
import com.ralbevio.ralbevio.packages.SelectPackageActivity;
import com.ralbevio.ralbevio.requesthandlers.GetJobDetRequest;
import com.ralbevio.ralbevio.requesthandlers.MakeBookingRequest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Booking a package, and the package list. */
public class PackageBookingTest extends AppTestSupport {

	/**
	 * Registered fresh before each test; the payment URL check expects this id.
	 */
	String rider;

	@Before
	public void riderAtDubai() throws Exception {
		rider = registerRider("0551112233", "secret123");
		session().setUserId(rider);
		GpsTrackingService.location = new Location("gps");
		GpsTrackingService.location.setLatitude(25.2048);
		GpsTrackingService.location.setLongitude(55.2708);
	}

	/**
	 * Waits for the spinner's rows from the server and picks one (with Robolectric's one-argument
	 * setSelection the listener would hear the pick twice).
	 */
	private static void choose(Activity screen, int spinner, int rows, int row) {
		Spinner view = screen.findViewById(spinner);
		// The count must reach rows exactly, so the pick cannot land before the server's list has
		// arrived.
		idleUntil(() -> view.getCount() == rows);
		// The false second argument selects without animating. Idling afterwards runs the listener
		// and any work it posts.
		view.setSelection(row, false);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Intercity, SUV, Nissan Patrol: the availability check sends their ids 3, 2 and 4. */
	private static SelectPackageActivity intercityPatrol() {
		HomeActivityBook book = start(HomeActivityBook.class);
		tap(book, R.id.button_book_package);
		SelectPackageActivity select = start(SelectPackageActivity.class, nextStarted(book));
		// These are row positions, not ids: row 3 of 4 for the package type, then row 2 of 3 in
		// each of the other two spinners.
		choose(select, R.id.spinner1, 4, 3);
		choose(select, R.id.spinner2, 3, 2);
		choose(select, R.id.spinner3, 3, 2);
		return select;
	}

	@Test
	public void packageIsBookedPaidAndConfirmed() throws Exception {
		SelectPackageActivity select = intercityPatrol();
		tap(select, R.id.button1);
		// A tap before any date is chosen only warns and stays on the screen.
		assertEquals("Select Pickup Date", ShadowToast.getTextOfLatestToast());
		// typed as the date picker writes it: under Robolectric its dialog fails to open (the minimum
		// date the app sets is refused as later than the picker's own date)
		type(select, R.id.editText_date, "2030-01-15");
		tap(select, R.id.editText_time);
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// 13:05 on the picker reaches the summary as "01:05:PM", the app's 12-hour format.
		time.updateTime(13, 5);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		tap(select, R.id.button1);

		PickUpActivity pickUp = start(PickUpActivity.class, nextStarted(select));
		BookNowTest.search(pickUp, "airport", 1, 0);
		// Submitting waits until the chosen search result's latitude is in the session.
		idleUntil(() -> session().getFromLAT().equals("25.2532"));
		tap(pickUp, R.id.button_submit);
		DropOffLocationActivity dropOff = start(DropOffLocationActivity.class, nextStarted(pickUp));
		choose(dropOff, R.id.spinner_drop_of_location, 4, 3);
		tap(dropOff, R.id.button_submit_drop_off);

		BookingSummary summary = start(BookingSummary.class, nextStarted(dropOff));
		// The price comes from the server after the summary opens.
		idleUntil(() -> text(summary, R.id.button_display_price).length() > 0);
		assertEquals("AED 220.00", text(summary, R.id.button_display_price));
		assertEquals("Intercity", text(summary, R.id.textView_package_type));
		assertEquals("2030-01-15", text(summary, R.id.textView_pickup_date));
		assertEquals("01:05:PM", text(summary, R.id.textView_pickup_time));
		tap(summary, R.id.button_confirm);

		MakePaymentActivity payment = start(MakePaymentActivity.class, nextStarted(summary));
		WebView page = payment.findViewById(R.id.mainWebView);
		// The payment URL carries the rider, the reference RB1001 and book id 1, the only booking
		// made in this test.
		assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("?user_id=" + rider + "&ref_id=RB1001&book_id=1"));
		// a link off the payment host does not load in the page that holds the bridge
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://elsewhere.example/offer");
		// The URL still ends with the payment page's book id, so the outside link was not loaded
		// into this page.
		assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("&book_id=1"));
		((WebAppInterface) shadowOf(page).getJavascriptInterface("Android")).showConfirmation("RB1001");
		Activity confirmed = start(ConfirmationActivity.class, nextStarted(payment));
		assertEquals("Reference: RB1001", text(confirmed, R.id.textView_reference));

		GetJobDetRequest details = new GetJobDetRequest("test");
		// Job id "1" matches the book_id in the payment URL.
		details.setJobId("1");
		JSONObject job = call(details);
		assertEquals("Nissan Patrol", job.getJSONObject("package").getString("model"));
		assertEquals("2030-01-15", job.getString("pickdate"));
		assertEquals("220.00", job.getString("price"));
	}

	@Test
	public void aVehicleBookedThatDayIsRefused() {
		// Books car "4" on package "3" for the same date beforehand; intercityPatrol later selects
		// these same ids on screen.
		MakeBookingRequest booked = new MakeBookingRequest("test");
		booked.setUserId(rider);
		booked.setCar("4");
		booked.setTriptype("package");
		booked.setPackage("3");
		booked.setDate("2030-01-15");
		call(booked);
		SelectPackageActivity select = intercityPatrol();
		type(select, R.id.editText_date, "2030-01-15");
		// Typed in the "09:00:AM" form the time picker writes, which skips its dialog.
		type(select, R.id.editText_time, "09:00:AM");
		tap(select, R.id.button1);
		// The availability check runs on this first screen, so nothing further starts.
		assertEquals("This car is not available on this date. Please choose another date or car.", waitForToast());
		assertNull(shadowOf(select).getNextStartedActivity());
	}

	@Test
	public void aSummaryWithoutADropOffCitySendsBackToChooseOne() {
		// Fills the session as the package screens would leave it, but with no drop-off city.
		session().setPackageId("3");
		session().setVehicleType("2");
		session().setVehicle("4");
		BookingSummary summary = start(BookingSummary.class);
		// Lacking a drop-off, the summary starts the drop-off screen as it opens; the test then
		// drives both screens side by side.
		DropOffLocationActivity dropOff = start(DropOffLocationActivity.class, nextStarted(summary));
		// With no price loaded, confirming only shows a toast.
		tap(summary, R.id.button_confirm);
		assertEquals("Price not available", ShadowToast.getTextOfLatestToast());
		idleUntil(() -> ((Spinner) dropOff.findViewById(R.id.spinner_drop_of_location)).getCount() == 4);
		// Submitting before any row is chosen is refused with a toast.
		tap(dropOff, R.id.button_submit_drop_off);
		assertEquals("Select drop off location", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(dropOff).getNextStartedActivity());
		assertNull(shadowOf(summary).getNextStartedActivity());
	}

	@Test
	public void aModelTapCarriesItsPackageOn() {
		PackageActivity list = start(PackageActivity.class);
		ViewGroup packages = list.findViewById(R.id.linear_listview);
		assertEquals(3, packages.getChildCount());
		// Child 1 of the three package rows is Airport Transfer.
		View airport = packages.getChildAt(1);
		assertEquals("Airport Transfer", ((TextView) airport.findViewById(R.id.textViewName)).getText().toString());
		// Touching a package row reveals its vehicle classes; touching a class then reveals its
		// models.
		touch(list, airport.findViewById(R.id.linearFirst));
		ViewGroup cars = airport.findViewById(R.id.linear_scroll);
		assertEquals(View.VISIBLE, cars.getVisibility());
		View suv = cars.getChildAt(1);
		touch(list, suv.findViewById(R.id.linearSecond));
		ViewGroup models = suv.findViewById(R.id.linear_scroll_third);
		assertEquals(View.VISIBLE, models.getVisibility());
		// another row opens on its first tap while one is open
		View sedan = cars.getChildAt(0);
		// Sedan is touched while the SUV row is still open and must open on that first touch.
		touch(list, sedan.findViewById(R.id.linearSecond));
		assertEquals(View.VISIBLE, sedan.findViewById(R.id.linear_scroll_third).getVisibility());
		View cityTour = packages.getChildAt(0);
		touch(list, cityTour.findViewById(R.id.linearFirst));
		assertEquals(View.VISIBLE, cityTour.findViewById(R.id.linear_scroll).getVisibility());
		// Opening the city tour leaves the airport package's SUV models in place. Clicking the
		// second model stores package id "2" and moves on to pickup.
		assertEquals(2, models.getChildCount());
		models.getChildAt(1).performClick();
		assertEquals("2", session().getPackageId());
		assertStarted(PickUpActivity.class, nextStarted(list));
	}

	/** A finger's tap on the view, delivered through the screen's window as Android would. */
	private static void touch(Activity screen, View view) {
		// The event lands one pixel inside the view's top-left corner in window coordinates, so
		// the window routes it to that view.
		int[] at = new int[2];
		view.getLocationInWindow(at);
		View window = screen.getWindow().getDecorView();
		// A down event followed by an up event makes one tap.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			window.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + 1, at[1] + 1, 0));
		}
		// Idling runs whatever the up event posted, such as the row's click handling.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
