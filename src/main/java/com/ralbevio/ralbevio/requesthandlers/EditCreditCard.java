/*
 * Builds a POST request to the edit-card URL. Each setter writes one card field into the post map:
 * id, number, expiry, code, name, type, owner and primary flag.
 */
package com.ralbevio.ralbevio.requesthandlers;

import com.android.volley.Request;
import com.ralbevio.ralbevio.utilities.URLConstants;

public class EditCreditCard extends BaseRequest {

	public EditCreditCard(String requestTag) {
		super(Request.Method.POST, URLConstants.EDIT_CREDIT_CARD_URL,
				requestTag);
	}

	/**
	 * Because the fields live in a map, setting card_id or any other field again overwrites the
	 * previous value.
	 */
	public void setCardId(String value) {
		super.addParameters("card_id", value);
	}
	
	public void setCardNumber(String value) {
		super.addParameters("cardnumber", value);
	}

	public void setMonth(String value) {
		super.addParameters("month", value);
	}
	
	public void setYear(String value) {
		super.addParameters("year", value);
	}
	
	public void setCode(String value) {
		super.addParameters("code", value);
	}
	
	public void setCardName(String value) {
		super.addParameters("cardname", value);
	}
	
	public void setCardType(String value) {
		super.addParameters("cardtype", value);
	}
	
	public void setUserId(String value) {
		super.addParameters("user_id", value);
	}
	
	public void setPrimary(String value) {
		super.addParameters("primary", value);
	}
}
