/*
 * Builds a GET request to the driver-details URL with the driver's id as its only query parameter.
 */
package com.ralbevio.ralbevio.requesthandlers;

import com.android.volley.Request;
import com.ralbevio.ralbevio.utilities.URLConstants;

public class GetDriverDetRequest extends BaseRequest {

	public GetDriverDetRequest(String requestTag) {
		super(Request.Method.GET, URLConstants.GET_DRIVER_URL, requestTag);
	}

	public void setDriverId(String value){
		super.addParameters("driver_id", value);
	}
	
}
