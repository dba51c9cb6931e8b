/*
 * Prepares a GET request to the user notification address; setUserId adds the single user_id
 * parameter through BaseRequest.addParameters.
 */
package com.ralbevio.ralbevio.requesthandlers;

import com.android.volley.Request;
import com.ralbevio.ralbevio.utilities.URLConstants;

public class GetNotificationRequest extends BaseRequest {

	public GetNotificationRequest(String requestTag) {
		super(Request.Method.GET, URLConstants.GET_USER_NOTIFICATION_URL, requestTag);
	}
	
	public void setUserId(String value){
		super.addParameters("user_id", value);
	}
	
}
