/*
 * Tests the ride-rating popup and the booking history list, for both riders and drivers.
 * completedTrip builds the shared fixture by replaying the driver's requests in the order the
 * server accepts them. filledList waits for a history screen's asynchronous load, then lays out
 * its rows for inspection. Expected texts such as RB1001 and 30.00 follow from how StandInServer
 * numbers bookings and prices ended trips.
 */
package com.ralbevio.ralbevio;

import static com.ralbevio.ralbevio.HomeAndPopupsTest.accept;
import static com.ralbevio.ralbevio.HomeAndPopupsTest.book;
import static com.ralbevio.ralbevio.HomeAndPopupsTest.openPopup;
import static com.ralbevio.ralbevio.HomeAndPopupsTest.signedInRider;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;

import com.ralbevio.ralbevio.home.BookingHistoryList;
import com.ralbevio.ralbevio.home.CompleteRideActivity;
import com.ralbevio.ralbevio.home.HomeActivity;
import com.ralbevio.ralbevio.home.StatusDetailsActivity;
import com.ralbevio.ralbevio.requesthandlers.CompleteTrip;
import com.ralbevio.ralbevio.requesthandlers.EndTripRequest;
import com.ralbevio.ralbevio.requesthandlers.GetDriverReports;
import com.ralbevio.ralbevio.requesthandlers.StartTripRequest;

import org.junit.Test;

/** Rating the ride, and the booking history. */
public class RideRatingAndHistoryTest extends AppTestSupport {

	/** A rider's booking that the seeded driver "1" has taken through a 10 km trip to completion. */
	static String completedTrip() throws Exception {
		signedInRider();
		String book = book();
		accept(book);
		// Start, end and complete must come in this order. StandInServer starts only an accepted
		// or arrived job, ends only one that is on trip, and completes only one that has ended.
		StartTripRequest start = new StartTripRequest("test");
		start.setDriverId("1");
		start.setJobId(book);
		call(start);
		EndTripRequest end = new EndTripRequest("test");
		end.setJobId(book);
		end.setDriverId("1");
		end.setDistance("10.00");
		end.setDuration("20");
		end.setDropoffLocation("Dubai Marina");
		call(end);
		CompleteTrip complete = new CompleteTrip("test");
		complete.setJobId(book);
		complete.setPrice("30.00");
		complete.setDriverId("1");
		call(complete);
		return book;
	}

	static ListView filledList(Activity history, int rows) {
		ListView list = (ListView) history.findViewById(R.id.listView1);
		// The adapter is set only once the history request answers, so its arrival marks the end
		// of loading.
		idleUntil(() -> list.getAdapter() != null);
		assertEquals(rows, list.getAdapter().getCount());
		// Robolectric doesn't lay out list rows by itself; populateItems creates them so that
		// getChildAt below finds views.
		shadowOf(list).populateItems();
		return list;
	}

	@Test
	public void riderRatesTheCompletedRideAndGoesHome() throws Exception {
		completedTrip();
		// Popup id 3 is the one StandInServer attaches to its trip-completed notification.
		Activity rate = openPopup(start(HomeActivity.class), "3", CompleteRideActivity.class);
		assertEquals("Total Distance :  10.00", text(rate, R.id.txtDistance));
		assertEquals("Total Amount :  AED 30.00", text(rate, R.id.txtPrice));

		tap(rate, R.id.bt_save);
		assertEquals("Please select rating", waitForToast());
		assertNull(shadowOf(rate).getNextStartedActivity());

		((RatingBar) rate.findViewById(R.id.ratingBar)).setRating(4);
		type(rate, R.id.editText_customer_comments, "Smooth ride");
		tap(rate, R.id.bt_save);
		assertStarted(HomeActivity.class, nextStarted(rate));
		assertTrue(rate.isFinishing());
	}

	@Test
	public void riderSeesEachBookingAndOpensOne() throws Exception {
		signedInRider();
		String first = book();
		book();
		Activity history = start(BookingHistoryList.class);
		ListView list = filledList(history, 2);
		assertEquals(View.INVISIBLE, history.findViewById(R.id.driver_only_view).getVisibility());
		// The server numbers references as RB plus 1000 plus the booking's position, and lists
		// history newest first, so the second booking comes first.
		assertEquals("RB1002", text(list.getChildAt(0), R.id.textView_trip_no));
		assertEquals("RB1001", text(list.getChildAt(1), R.id.textView_trip_no));
		list.getChildAt(1).performClick();
		assertStarted(StatusDetailsActivity.class, nextStarted(history));
		assertEquals(first, StatusDetailsActivity.JOB_ID);
	}

	@Test
	public void driverSeesTheDayWeekAndMonthTotals() throws Exception {
		completedTrip();
		session().setIsDriverLogin(true);
		session().setUserId("1");
		Activity history = start(BookingHistoryList.class);
		ListView list = filledList(history, 1);
		assertEquals("30.00", text(list.getChildAt(0), R.id.textView_amount));
		// The trip was completed today by the server's clock, so the day, week and month totals
		// all hold its 30.00 fare.
		assertEquals("30.00", text(history, R.id.textView_today));
		assertEquals("30.00", text(history, R.id.textView_this_week));
		assertEquals("30.00", text(history, R.id.textView_this_month));
		GetDriverReports reports = new GetDriverReports("test");
		reports.addParameters("driver_id", "1");
		assertEquals("30.00", call(reports).getString("day_total"));
	}

	static String text(View row, int id) {
		return ((android.widget.TextView) row.findViewById(id)).getText().toString();
	}
}
