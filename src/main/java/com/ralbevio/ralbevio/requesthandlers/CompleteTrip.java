/*
 * Builds a GET request to the complete-trip URL with job id, price and driver id query parameters;
 * the price is sent as the caller's string.
 */
package com.ralbevio.ralbevio.requesthandlers;

import com.android.volley.Request;
import com.ralbevio.ralbevio.utilities.URLConstants;

public class CompleteTrip extends BaseRequest {

	public CompleteTrip(String requestTag) {
		super(Request.Method.GET, URLConstants.COMPLETE_TRIP_URL, requestTag);
	}

	
	public void setJobId(String value){
		super.addParameters("job_id",value);
	}
	
	public void setPrice(String value){
		super.addParameters("price",value);
	}
	
	public void setDriverId(String value){
		super.addParameters("driver_id",value);
	}
}
