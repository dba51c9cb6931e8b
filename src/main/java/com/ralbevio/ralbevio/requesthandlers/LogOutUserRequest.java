/*
 * Prepares a GET request to the user logout address; setUserId adds the user_id parameter.
 */
package com.ralbevio.ralbevio.requesthandlers;

import com.android.volley.Request;
import com.ralbevio.ralbevio.utilities.URLConstants;

public class LogOutUserRequest extends BaseRequest {

	public LogOutUserRequest(String requestTag) {
		super(Request.Method.GET, URLConstants.LOGOUT_USER_URL, requestTag);
	}

	public void setUserId(String value){
		super.addParameters("user_id", value);
	}
}
