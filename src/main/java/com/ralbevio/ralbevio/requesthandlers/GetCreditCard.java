/*
 * Builds a GET request to the get-card URL, sending card_id and user_id as query parameters in the
 * order they are set.
 */
package com.ralbevio.ralbevio.requesthandlers;

import com.android.volley.Request;
import com.ralbevio.ralbevio.utilities.URLConstants;

public class GetCreditCard extends BaseRequest {

	public GetCreditCard(String requestTag) {
		super(Request.Method.GET, URLConstants.GET_CREDIT_CARD_URL,
				requestTag);
	}
	
	public void setCardId(String value) {
		super.addParameters("card_id", value);
	}
	
	
	public void setUserId(String value) {
		super.addParameters("user_id", value);
	}
}
