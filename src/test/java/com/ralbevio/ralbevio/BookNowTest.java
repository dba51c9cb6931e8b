/*
 * Drives the rider's booking screens against the server: choosing a car and booking now, searching
 * places through the autocomplete field, picking points on the map, and editing addresses before
 * the fare screen. The session manager carries the chosen points and addresses between screens, so
 * tests check it after each submit. Reverse geocoding is answered by the AnsweringGeocoder shadow
 * from a static list that each test sets before a lookup runs. The address service is run by hand
 * through runAddressService, because Robolectric only records the start request. Each test begins
 * with a registered rider and a GPS fix at 25.2048, 55.2708.
 */
package com.ralbevio.ralbevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.ralbevio.ralbevio.User.BookingEditActivity;
import com.ralbevio.ralbevio.User.DropActivity;
import com.ralbevio.ralbevio.User.MapActivity;
import com.ralbevio.ralbevio.User.PickUpActivity;
import com.ralbevio.ralbevio.address.FetchAddressIntentService;
import com.ralbevio.ralbevio.home.HomeActivity;
import com.ralbevio.ralbevio.home.HomeActivityBook;
import com.ralbevio.ralbevio.map.path.BookingDetailsMapactivity;
import com.ralbevio.ralbevio.map.path.GpsTrackingService;
import com.ralbevio.ralbevio.packages.DropOffLocationActivity;
import com.ralbevio.ralbevio.requesthandlers.GetJobDetRequest;
import com.ralbevio.ralbevio.requesthandlers.GetJobNotificationRequest;
import com.ralbevio.ralbevio.utilities.AppConstants;

import java.time.Duration;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Book now (with its edit step), place search, and picking on the map. */
@Config(shadows = BookNowTest.AnsweringGeocoder.class)
public class BookNowTest extends AppTestSupport {

	/**
	 * Runs after the base class's freshState, so the rider is registered on the reset server;
	 * BOOK_ID is static and would otherwise keep the previous test's value.
	 */
	@Before
	public void riderAtDubai() throws Exception {
		session().setUserId(registerRider("0551112233", "secret123"));
		// A new Location each test, so changes such as the latitude set to 0 later in this class
		// don't carry over.
		GpsTrackingService.location = new Location("gps");
		GpsTrackingService.location.setLatitude(25.2048);
		GpsTrackingService.location.setLongitude(55.2708);
		HomeActivity.BOOK_ID = "NA";
	}

	/** Types into the place search and picks one suggestion from the dropdown. */
	static void search(Activity screen, String typed, int suggestions, int row) {
		AutoCompleteTextView field = screen.findViewById(R.id.autoCompleteTextView1);
		field.requestFocus();
		field.setText(typed);
		idleUntil(() -> field.getAdapter().getCount() == suggestions);
		field.showDropDown();
		shadowOf(Looper.getMainLooper()).idle();
		// Clicks the row in the popup as a user would, which runs the screen's item listener; the
		// idle that follows lets the listener's posted work run.
		ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(row);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Polls job notifications as driver driverId; the reply's job_id names the booking offered to
	 * that driver.
	 */
	private static JSONObject jobOf(String driverId) {
		GetJobNotificationRequest poll = new GetJobNotificationRequest("test");
		poll.setDriverId(driverId);
		return call(poll);
	}

	@Test
	public void bookingNowReachesAFreeDriver() throws Exception {
		HomeActivityBook book = start(HomeActivityBook.class);
		Spinner carTypes = book.findViewById(R.id.spinner_car_type);
		// Waits for four car types to load; Book now with the first entry still selected is
		// refused with the Select car type toast.
		idleUntil(() -> carTypes.getCount() == 4);
		tap(book, R.id.button_book_now);
		assertEquals("Select car type", ShadowToast.getTextOfLatestToast());
		// Selects entry 1 without animation.
		carTypes.setSelection(1, false);
		tap(book, R.id.button_book_now);

		PickUpActivity pickUp = start(PickUpActivity.class, nextStarted(book));
		// Dubai M yields three suggestions; row 1 is the place whose latitude 25.0805 reaches the
		// session once its details arrive.
		search(pickUp, "Dubai M", 3, 1);
		idleUntil(() -> session().getFromLAT().equals("25.0805"));
		tap(pickUp, R.id.button_submit);
		DropActivity drop = start(DropActivity.class, nextStarted(pickUp));
		// The single airport suggestion sets the drop latitude to 25.2532.
		search(drop, "airport", 1, 0);
		idleUntil(() -> session().getToLAT().equals("25.2532"));
		tap(drop, R.id.button_submit_drop_off);

		BookingDetailsMapactivity fare = start(BookingDetailsMapactivity.class, nextStarted(drop));
		idleUntil(() -> text(fare, R.id.textView_price).length() > 0);
		// The price must be 12 plus 1.8 per km of the shown distance, e.g. 10.0 km gives AED
		// 30.00; Locale.US keeps the decimal point on any machine.
		double km = Double.parseDouble(text(fare, R.id.textView_distance).replace(" km", ""));
		assertEquals(String.format(Locale.US, "AED %.2f", 12 + 1.8 * km), text(fare, R.id.textView_price));
		tap(fare, R.id.button_confirm);
		Intent home = nextStarted(fare);
		assertStarted(HomeActivity.class, home);
		GetJobDetRequest details = new GetJobDetRequest("test");
		// BOOK_ID holds the confirmed booking's id; the server's record has the full addresses of
		// the picked places and a pending status.
		details.setJobId(HomeActivity.BOOK_ID);
		JSONObject job = call(details);
		assertEquals("25.0805,55.1403,Dubai Marina, Dubai, United Arab Emirates", job.getString("pickup"));
		assertEquals("25.2532,55.3657,Dubai International Airport, Al Garhoud, Dubai, United Arab Emirates",
				job.getString("dropoff"));
		assertEquals("pending", job.getString("job_status"));

		start(HomeActivity.class, home);
		// Advancing the main looper by 30 seconds lets the home screen's delayed work run, after
		// which free driver 1's job poll names this booking.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		idleUntil(() -> HomeActivity.BOOK_ID.equals(jobOf("1").optString("job_id")));
	}

	@Test
	public void mapTapsAreNamedByTheGeocoder() {
		session().setBookingType("now");
		PickUpActivity pickUp = start(PickUpActivity.class);
		AnsweringGeocoder.answer = List.of(address("Al Wasl Road"));
		map(pickUp).performClick(new LatLng(25.19, 55.25));
		tap(pickUp, R.id.button_submit);
		runAddressService(pickUp);
		DropActivity drop = start(DropActivity.class, nextStarted(pickUp));
		assertEquals("25.19", session().getFromLAT());
		assertEquals("Al Wasl Road", session().getFromAddress());

		AnsweringGeocoder.answer = List.of(address("Jumeirah Road"));
		map(drop).performClick(new LatLng(25.1, 55.2));
		// The drop-off is named during submit without the address service, in the form
		// line,locality,country.
		tap(drop, R.id.button_submit_drop_off);
		BookingDetailsMapactivity fare = start(BookingDetailsMapactivity.class, nextStarted(drop));
		assertEquals("Al Wasl Road", text(fare, R.id.textView_pickup));
		assertEquals("Jumeirah Road,Dubai,United Arab Emirates", text(fare, R.id.textView_dropoff));
		assertEquals("25.1", session().getToLAT());
	}

	@Test
	public void aPackagePickupNamedByTheGeocoderGoesOnToItsDropOffCity() {
		session().setBookingType(AppConstants.PACKAGE);
		session().setPackageId("3");
		PickUpActivity pickUp = start(PickUpActivity.class);
		AnsweringGeocoder.answer = List.of(address("Al Wasl Road"));
		tap(pickUp, R.id.button_submit);
		runAddressService(pickUp);
		assertStarted(DropOffLocationActivity.class, nextStarted(pickUp));
		// An empty geocoder answer produces the No address found toast and starts no next screen.
		AnsweringGeocoder.answer = List.of();
		map(pickUp).performClick(new LatLng(25.19, 55.25));
		tap(pickUp, R.id.button_submit);
		runAddressService(pickUp);
		assertEquals("No address found", waitForToast());
		assertNull(shadowOf(pickUp).getNextStartedActivity());
	}

	@Test
	public void submitNamesThePointSubmittedAndWaitsForOne() {
		// Latitude 0 counts as no fix: submit starts no address service on pickup and no next
		// screen on drop.
		GpsTrackingService.location.setLatitude(0);
		PickUpActivity pickUpNoFix = start(PickUpActivity.class);
		tap(pickUpNoFix, R.id.button_submit);
		assertNull(shadowOf(pickUpNoFix).getNextStartedService());
		DropActivity noFix = start(DropActivity.class);
		tap(noFix, R.id.button_submit_drop_off);
		assertNull(shadowOf(noFix).getNextStartedActivity());
		GpsTrackingService.location.setLatitude(25.2048);
		// A place search on another drop screen stores 25.2532; a new drop screen's submit then
		// geocodes the stored point.
		search(start(DropActivity.class), "airport", 1, 0);
		idleUntil(() -> session().getToLAT().equals("25.2532"));
		DropActivity drop = start(DropActivity.class);
		AnsweringGeocoder.answer = List.of(address("Al Wasl Road"));
		tap(drop, R.id.button_submit_drop_off);
		assertEquals("Al Wasl Road,Dubai,United Arab Emirates", session().getToAddress());
		assertStarted(BookingDetailsMapactivity.class, nextStarted(drop));
		// On drop-off an empty answer doesn't block: the tapped point is kept and the fare screen
		// still opens.
		AnsweringGeocoder.answer = List.of();
		map(drop).performClick(new LatLng(25.1, 55.2));
		tap(drop, R.id.button_submit_drop_off);
		assertEquals("25.1", session().getToLAT());
		assertStarted(BookingDetailsMapactivity.class, nextStarted(drop));
	}

	@Test
	public void aPickedPlaceIsStoredWithItsOwnPoint() {
		// each lookup finishes at once, as a quick answer would while the pick is handled
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Row 2 of the Dubai M suggestions stores drop latitude 25.0786.
		search(start(DropActivity.class), "Dubai M", 3, 2);
		idleUntil(() -> session().getToLAT().equals("25.0786"));
		// a place whose details can't be fetched leaves the point and its address as they were
		PickUpActivity pickUp = start(PickUpActivity.class);
		DropActivity drop = start(DropActivity.class);
		// Both fields load their one airport suggestion while the server is up; serverDown then
		// makes each pick's details request fail.
		AutoCompleteTextView[] fields = { pickUp.findViewById(R.id.autoCompleteTextView1),
				drop.findViewById(R.id.autoCompleteTextView1) };
		for (AutoCompleteTextView field : fields) {
			field.requestFocus();
			field.setText("airport");
			idleUntil(() -> field.getAdapter().getCount() == 1);
		}
		serverDown();
		for (AutoCompleteTextView field : fields) {
			field.showDropDown();
			shadowOf(Looper.getMainLooper()).idle();
			ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(0);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The pickup still holds the GPS latitude and an empty address.
		assertEquals("25.2048", session().getFromLAT());
		assertEquals("", session().getFromAddress());
		AnsweringGeocoder.answer = List.of(address("Al Wasl Road"));
		// A submit afterwards still names the drop point through the geocoder.
		tap(drop, R.id.button_submit_drop_off);
		assertEquals("Al Wasl Road,Dubai,United Arab Emirates", session().getToAddress());
	}

	@Test
	public void pickupPickedOnTheMapShowsOnReturn() {
		// The controller is kept so the pickup screen can be paused and resumed once the map
		// screen finishes; only after that resume does it show the saved address.
		ActivityController<PickUpActivity> pickUp = Robolectric.buildActivity(PickUpActivity.class).setup();
		tap(pickUp.get(), R.id.editText11);
		MapActivity mapScreen = start(MapActivity.class, nextStarted(pickUp.get()));
		// An empty answer leaves the map screen open with a toast; a named answer stores the
		// tapped point and finishes that screen.
		AnsweringGeocoder.answer = List.of();
		map(mapScreen).performClick(new LatLng(25.3, 55.4));
		runAddressService(mapScreen);
		assertEquals("No address found", waitForToast());
		assertFalse(mapScreen.isFinishing());

		AnsweringGeocoder.answer = List.of(address("Al Khan Street"));
		map(mapScreen).performClick(new LatLng(25.32, 55.38));
		runAddressService(mapScreen);
		idleUntil(mapScreen::isFinishing);
		assertEquals("25.32", session().getFromLAT());
		assertEquals("55.38", session().getFromLONG());
		pickUp.pause().resume();
		assertEquals("Al Khan Street", text(pickUp.get(), R.id.editText11));
	}

	@Test
	public void editedAddressesGoOnToTheFare() {
		// The edit screen opens with the session's addresses; submitting replaces the drop address
		// with the typed one and opens the fare screen.
		session().setFromLAT("25.0805");
		session().setFromLONG("55.1403");
		session().setFromAddress("Dubai Marina");
		session().setToLAT("25.2532");
		session().setToLONG("55.3657");
		session().setToAddress("Airport");
		Activity edit = start(BookingEditActivity.class);
		assertEquals("Dubai Marina", text(edit, R.id.editText1));
		type(edit, R.id.editText2, "Airport, Terminal 3");
		tap(edit, R.id.button1);
		assertStarted(BookingDetailsMapactivity.class, nextStarted(edit));
		assertEquals("Airport, Terminal 3", session().getToAddress());
	}

	/**
	 * Finds the screen's map through the MapFragment with id map.
	 */
	private static GoogleMap map(Activity screen) {
		return ((MapFragment) screen.getFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	/** Runs the address lookup the screen asked for, as Android would start it. */
	private static void runAddressService(Activity screen) {
		Intent intent = shadowOf(screen).getNextStartedService();
		assertStarted(FetchAddressIntentService.class, intent);
		Robolectric.buildIntentService(FetchAddressIntentService.class, intent).create().startCommand(0, 1);
	}

	/**
	 * Locality Dubai and the country name are why drop addresses read like Al Wasl
	 * Road,Dubai,United Arab Emirates.
	 */
	private static Address address(String line) {
		Address address = new Address(Locale.US);
		address.setAddressLine(0, line);
		address.setLocality("Dubai");
		address.setCountryName("United Arab Emirates");
		return address;
	}

	/**
	 * The platform's geocoder, answering every reverse lookup with the address the test sets
	 * (Robolectric's ShadowGeocoder keeps its answer per Geocoder, and the app makes its own).
	 */
	@Implements(Geocoder.class)
	public static class AnsweringGeocoder {
		/**
		 * Static so the Geocoder the app makes sees what the test set; it starts empty, meaning no
		 * address found, and isn't reset between tests.
		 */
		static List<Address> answer = List.of();

		/**
		 * Ignores the coordinates and maxResults and returns the same list for every point.
		 */
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			return answer;
		}
	}
}
