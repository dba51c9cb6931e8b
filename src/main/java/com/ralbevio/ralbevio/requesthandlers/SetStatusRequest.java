/*
 * Prepares a GET request to the driver status address, carrying driver_id and the status text.
 */
package com.ralbevio.ralbevio.requesthandlers;

import com.android.volley.Request;
import com.ralbevio.ralbevio.utilities.URLConstants;

public class SetStatusRequest extends BaseRequest {

	public SetStatusRequest(String requestTag) {
		super(Request.Method.GET, URLConstants.SET_STATUS_URL, requestTag);
	}

	public void setDriverId(String value){
		super.addParameters("driver_id", value);
	}

	/**
	 * The caller's text is sent under the key "status".
	 */
	public void setStatusMessage(String value){
		super.addParameters("status", value);
	}
}
