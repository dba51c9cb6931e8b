/*
 * Prepares a GET request to the vehicle types address; setPackage adds the package parameter.
 */
package com.ralbevio.ralbevio.requesthandlers;

import com.android.volley.Request;
import com.ralbevio.ralbevio.utilities.URLConstants;

public class GetVehicleType extends BaseRequest {

	public GetVehicleType(String requestTag) {
		super(Request.Method.GET, URLConstants.GET_VEHICLE_TYPE_URL, requestTag);
	}

	public void setPackage(String value){
		super.addParameters("package", value);
	}
}
