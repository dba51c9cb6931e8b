/*
 * Builds a parameterless GET request to the driver-booking URL constant, queued under the caller's
 * tag.
 */
package com.ralbevio.ralbevio.requesthandlers;

import com.android.volley.Request;
import com.ralbevio.ralbevio.utilities.URLConstants;

public class GetDriverReports extends BaseRequest {

	public GetDriverReports(String requestTag) {
		super(Request.Method.GET, URLConstants.DRIVER_BOOKING_URL, requestTag);
	}

}
