/*
 * Gson target for the booking history response: status, message, period totals and bookings.
 */
package com.ralbevio.ralbevio.home;

import java.util.ArrayList;

public class BookingHistoryParams {
	public String message;
	public String status;
	public String day_total;
	public String week_total;
	public String month_total;
	public ArrayList<BookingsParams> bookings;
}
