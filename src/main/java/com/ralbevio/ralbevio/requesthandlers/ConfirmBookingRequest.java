/*
 * Builds a GET request whose URL is the shared base URL plus bookconfirm.php, sending booking id,
 * price and status as query parameters.
 */
package com.ralbevio.ralbevio.requesthandlers;

import com.ralbevio.ralbevio.utilities.URLConstants;

public class ConfirmBookingRequest extends BaseRequest {
	
	public ConfirmBookingRequest(String requestTag) {
		super(com.android.volley.Request.Method.GET,
				URLConstants.BASE_URL + "bookconfirm.php", requestTag);
	}

	public void setBookId(String value){
		super.addParameters("book_id", value);
	}
	
	public void setPrice(String value){
		super.addParameters("price", value);
	}
	
	public void setStatus(String value){
		super.addParameters("status", value);
	}
}
