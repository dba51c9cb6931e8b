/*
 * Builds a GET request to the assign-driver URL, sending a booking id and a step value as query
 * parameters in the order they are set.
 */
package com.ralbevio.ralbevio.requesthandlers;

import com.android.volley.Request;
import com.ralbevio.ralbevio.utilities.URLConstants;

public class AssignDriverRequest extends BaseRequest {

	public AssignDriverRequest(String requestTag) {
		super(Request.Method.GET, URLConstants.ASSIGN_DRIVER, requestTag);
	}

	public void setBookId(String value){
		super.addParameters("book_id", value);
	}
	
	public void setStep(String value){
		super.addParameters("step", value);
	}
}
