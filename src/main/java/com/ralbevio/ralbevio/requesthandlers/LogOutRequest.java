/*
 * Prepares a GET request to the driver logout address; setDriverId adds the driver_id parameter.
 */
package com.ralbevio.ralbevio.requesthandlers;

import com.android.volley.Request;
import com.ralbevio.ralbevio.utilities.URLConstants;

public class LogOutRequest extends BaseRequest {

	public LogOutRequest(String requestTag) {
		super(Request.Method.GET, URLConstants.LOGOUT_DRIVER_URL, requestTag);
	}

	public void setDriverId(String value){
		super.addParameters("driver_id", value);
	}
}
