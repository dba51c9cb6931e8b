/*
 * Builds a GET request to the driver job-cancel URL, naming the booking by book_id and the
 * cancelling driver by driver_id in the query string.
 */
package com.ralbevio.ralbevio.requesthandlers;

import com.android.volley.Request;
import com.ralbevio.ralbevio.utilities.URLConstants;

public class CancelJobDriverRequest extends BaseRequest {

	public CancelJobDriverRequest(String requestTag) {
		super(Request.Method.GET, URLConstants.JOB_CANCEL_DRIVER_URL,
				requestTag);
	}
	
	public void setBookId(String value){
		super.addParameters("book_id",value);
	}

	public void setDriverId(String value){
		super.addParameters("driver_id",value);
	}
}
