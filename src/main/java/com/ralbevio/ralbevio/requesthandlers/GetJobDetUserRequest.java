/*
 * Builds a GET request to the user job-details URL, where setJobId sends its value as book_id.
 */
package com.ralbevio.ralbevio.requesthandlers;

import com.android.volley.Request;
import com.ralbevio.ralbevio.utilities.URLConstants;

public class GetJobDetUserRequest extends BaseRequest {

	public GetJobDetUserRequest(String requestTag) {
		super(Request.Method.GET, URLConstants.GET_JOB_DET_USER, requestTag);
	}
	
	public void setJobId(String value) {
		super.addParameters("book_id", value);
	}

}
