/*
 * Builds a GET request to the job-details URL; setJobId sends its value under the key book_id.
 */
package com.ralbevio.ralbevio.requesthandlers;

import com.android.volley.Request;
import com.ralbevio.ralbevio.utilities.URLConstants;

public class GetJobDetRequest extends BaseRequest {

	public GetJobDetRequest(String requestTag) {
		super(Request.Method.GET, URLConstants.GET_JOB_DET_URL, requestTag);
	}

	public void setJobId(String value) {
		super.addParameters("book_id", value);
	}
}
