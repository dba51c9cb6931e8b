/*
 * Prepares a GET request to the send-message address, naming the driver, the user and the job and
 * carrying the message text.
 */
package com.ralbevio.ralbevio.requesthandlers;

import com.android.volley.Request;
import com.ralbevio.ralbevio.utilities.URLConstants;

public class SendMessageRequest extends BaseRequest {

	public SendMessageRequest(String requestTag) {
		super(Request.Method.GET, URLConstants.SEND_MESSAGE_URL, requestTag);
	}

	public void setDriverId(String value){
		super.addParameters("driver_id", value);
	}

	public void setUserId(String value){
		super.addParameters("user_id", value);
	}

	public void setJobId(String value){
		super.addParameters("job_id", value);
	}

	public void setMessage(String value){
		super.addParameters("message", value);
	}

	/**
	 * The parameter key is "popup", not "popup_id".
	 */
	public void setPopupId(String value){
		super.addParameters("popup", value);
	}
}
