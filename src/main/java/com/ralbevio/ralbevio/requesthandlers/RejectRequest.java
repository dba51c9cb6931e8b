/*
 * Prepares a GET request to the reject-job address, carrying driver_id, job_id and the free-text
 * reason given by the caller.
 */
package com.ralbevio.ralbevio.requesthandlers;

import com.android.volley.Request;
import com.ralbevio.ralbevio.utilities.URLConstants;

public class RejectRequest extends BaseRequest {

	public RejectRequest(String requestTag) {
		super(Request.Method.GET, URLConstants.REJECT_URL, requestTag);
	}

	public void setDriverId(String value){
		super.addParameters("driver_id", value);
	}

	public void setJobId(String value){
		super.addParameters("job_id", value);
	}

	public void setReason(String value){
		super.addParameters("reason", value);
	}
}
