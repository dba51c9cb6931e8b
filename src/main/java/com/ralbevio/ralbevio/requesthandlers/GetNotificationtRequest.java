package com.ralbevio.ralbevio.requesthandlers;

import com.android.volley.Request;
import com.ralbevio.ralbevio.utilities.URLConstants;

public class GetNotificationtRequest extends BaseRequest {

	public GetNotificationtRequest(String requestTag) {
		super(Request.Method.GET, URLConstants.GET_USER_NOTIFICATION_URL, requestTag);
	}
	
	public void setUserId(String value){
		super.addParameters("user_id", value);
	}
	
}
