/*
 * Builds a parameterless GET request to the available-cars URL, so its executed URL ends in a bare
 * ?.
 */
package com.ralbevio.ralbevio.requesthandlers;

import com.android.volley.Request;
import com.ralbevio.ralbevio.utilities.URLConstants;

public class GetAvailableCarsRequest extends BaseRequest {

	public GetAvailableCarsRequest(String requestTag) {
		super(Request.Method.GET, URLConstants.AVAILABLE_CARS, requestTag);
	}

}
