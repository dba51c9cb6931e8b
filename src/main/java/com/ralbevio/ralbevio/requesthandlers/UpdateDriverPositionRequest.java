/*
 * Prepares a GET request to the update-position address that reports a driver's latitude and
 * longitude, each as a separate string parameter.
 */
package com.ralbevio.ralbevio.requesthandlers;

import com.android.volley.Request;
import com.ralbevio.ralbevio.utilities.URLConstants;

public class UpdateDriverPositionRequest extends BaseRequest {

	public UpdateDriverPositionRequest(String requestTag) {
		super(Request.Method.GET, URLConstants.UPDATE_DRIVER_POSITION_URL, requestTag);
	}

	public void setDriverId(String value){
		super.addParameters("driver_id", value);
	}

	public void setLatitude(String value){
		super.addParameters("latitude", value);
	}

	public void setLongitude(String value){
		super.addParameters("longitude", value);
	}

	/**
	 * The position is tied to a booking through book_id.
	 */
	public void setBookId(String value){
		super.addParameters("book_id", value);
	}
}
