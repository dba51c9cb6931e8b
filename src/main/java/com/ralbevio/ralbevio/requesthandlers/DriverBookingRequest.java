/*
 * Builds a GET request to a URL the caller supplies, always tagged "All booking History", with
 * driver and user id query parameters.
 */
package com.ralbevio.ralbevio.requesthandlers;

import com.android.volley.Request.Method;

public class DriverBookingRequest extends BaseRequest {

	public DriverBookingRequest(String url) {
		super(Method.GET, url, "All booking History");
	}

	public void setDriverId(String value) {
		super.addParameters("driver_id", value);
	}

	public void setUserId(String value) {
		super.addParameters("user_id", value);
	}

}
