/*
 * Prepares a GET request to the driver login address that ties a driver_id to a car_number.
 */
package com.ralbevio.ralbevio.requesthandlers;

import com.android.volley.Request;
import com.ralbevio.ralbevio.utilities.URLConstants;

public class SetDriverLogin extends BaseRequest {

	public SetDriverLogin(String requestTag) {
		super(Request.Method.GET, URLConstants.SET_DRIVER_LOGIN_URL, requestTag);
	}

	public void setDriverId(String value){
		super.addParameters("driver_id", value);
	}

	public void setCarNumber(String value){
		super.addParameters("car_number", value);
	}
}
