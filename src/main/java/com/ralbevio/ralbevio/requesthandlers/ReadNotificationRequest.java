/*
 * Prepares a GET request to the read-notification address. setNid picks the notification, and
 * setStatus adds a status parameter with a value fixed in the code.
 */
package com.ralbevio.ralbevio.requesthandlers;

import com.android.volley.Request;
import com.ralbevio.ralbevio.utilities.URLConstants;

public class ReadNotificationRequest extends BaseRequest {

	public ReadNotificationRequest(String requestTag) {
		super(Request.Method.GET, URLConstants.READ_NOTIFICATION_URL, requestTag);
	}

	public void setNid(String value){
		super.addParameters("nid", value);
	}

	/** Marks the notification read. */
	public void setStatus(){
		super.addParameters("status", "read");
	}
}
