/*
 * Builds a GET request to the job-accept URL. BaseRequest turns the driver and job identifiers
 * into query parameters when the request is executed.
 */
package com.ralbevio.ralbevio.requesthandlers;

import com.android.volley.Request;
import com.ralbevio.ralbevio.utilities.URLConstants;

public class AcceptRequest extends BaseRequest {

	public AcceptRequest(String requestTag) {
		super(Request.Method.GET, URLConstants.JOB_ACCEPT_URL, requestTag);
	}
	public void setDriverId(String value){
		super.addParameters("driver_id", value);
	}

	public void setJobId(String value){
		super.addParameters("job_id", value);
	}
}
