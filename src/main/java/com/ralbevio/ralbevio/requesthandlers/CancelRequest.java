/*
 * Builds a GET request to the job-cancel URL that sends a booking id and a user id as query
 * parameters.
 */
package com.ralbevio.ralbevio.requesthandlers;

import com.android.volley.Request;
import com.ralbevio.ralbevio.utilities.URLConstants;

public class CancelRequest extends BaseRequest {

	public CancelRequest(String requestTag) {
		super(Request.Method.GET, URLConstants.JOB_CANCEL_URL,
				requestTag);
	}
	
	public void setBookId(String value){
		super.addParameters("book_id",value);
	}

	public void setUserId(String value){
		super.addParameters("user_id",value);
	}

}
