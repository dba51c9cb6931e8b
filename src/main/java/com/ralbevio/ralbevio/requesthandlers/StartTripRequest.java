/*
 * Prepares a GET request to the start-trip address, carrying the driver_id and job_id of the trip
 * being started.
 */
package com.ralbevio.ralbevio.requesthandlers;

import com.android.volley.Request;
import com.ralbevio.ralbevio.utilities.URLConstants;

public class StartTripRequest extends BaseRequest {

	public StartTripRequest(String requestTag) {
		super(Request.Method.GET, URLConstants.START_TRIP_URL, requestTag);
	}

	public void setDriverId(String value){
		super.addParameters("driver_id", value);
	}

	public void setJobId(String value){
		super.addParameters("job_id", value);
	}
}
