/*
 * Builds a GET request to the end-trip URL, reporting job and driver ids plus distance, duration,
 * pickup and dropoff as query parameters.
 */
package com.ralbevio.ralbevio.requesthandlers;

import com.android.volley.Request;
import com.ralbevio.ralbevio.utilities.URLConstants;

public class EndTripRequest extends BaseRequest {

	public EndTripRequest(String requestTag) {
		super(Request.Method.GET, URLConstants.END_TRIP_URL, requestTag);
	}

	
	public void setJobId(String value){
		super.addParameters("job_id",value);
	}
	
	public void setDriverId(String value){
		super.addParameters("driver_id",value);
	}
	public void setDistance(String value){
		super.addParameters("distance",value);
	}
	
	public void setDuration(String value){
		super.addParameters("duration",value);
	}
	
	/**
	 * Pickup and dropoff text is sent under the keys pickup and dropoff, URL-encoded with spaces
	 * turned into +.
	 */
	public void setPickupLocation(String value){
		super.addParameters("pickup",value);
	}
	
	public void setDropoffLocation(String value){
		super.addParameters("dropoff",value);
	}
	
}
