/*
 * Prepares a GET request to the vehicles address, filtered by the package and cartype parameters
 * that the two setters add.
 */
package com.ralbevio.ralbevio.requesthandlers;

import com.android.volley.Request;
import com.ralbevio.ralbevio.utilities.URLConstants;

public class GetVehicleRequest extends BaseRequest {

	public GetVehicleRequest(String requestTag) {
		super(Request.Method.GET, URLConstants.GET_VEHICLE_URL, requestTag);
	}

	public void setPackage(String value){
		super.addParameters("package", value);
	}

	public void setCarType(String value){
		super.addParameters("cartype", value);
	}
}
