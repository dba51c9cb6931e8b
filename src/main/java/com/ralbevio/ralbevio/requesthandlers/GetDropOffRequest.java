/*
 * Builds a GET request to the drop-off URL with package, car type and vehicle query parameters,
 * appended in the order the setters are called.
 */
package com.ralbevio.ralbevio.requesthandlers;

import com.android.volley.Request;
import com.ralbevio.ralbevio.utilities.URLConstants;

public class GetDropOffRequest extends BaseRequest {

	public GetDropOffRequest(String requestTag) {
		super(Request.Method.GET, URLConstants.GET_DROP_OFF_URL, requestTag);
	}

	public void setPackage(String value) {
		super.addParameters("package", value);
	}

	public void setCarType(String value) {
		super.addParameters("cartype", value);
	}

	public void setVehicle(String value) {
		super.addParameters("vehicle", value);
	}
}
