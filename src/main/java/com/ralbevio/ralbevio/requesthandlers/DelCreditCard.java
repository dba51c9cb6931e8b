/*
 * Builds a GET request to the delete-card URL, naming the card by card_id and its owner by user_id
 * in the query string.
 */
package com.ralbevio.ralbevio.requesthandlers;

import com.android.volley.Request;
import com.ralbevio.ralbevio.utilities.URLConstants;

public class DelCreditCard extends BaseRequest {

	public DelCreditCard(String requestTag) {
		super(Request.Method.GET, URLConstants.DEL_CREDIT_CARD_URL,
				requestTag);
	}
	
	public void setCardId(String value) {
		super.addParameters("card_id", value);
	}
	
	
	public void setUserId(String value) {
		super.addParameters("user_id", value);
	}
}
