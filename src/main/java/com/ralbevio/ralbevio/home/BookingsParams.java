/*
 * One booking from the response's bookings array, parsed by Gson and shown as a list row.
 */
package com.ralbevio.ralbevio.home;

public class BookingsParams {
	public String job_id;
	public String date;
	public String ref_id;
	public String price;
}
