/*
 * Builds a GET request to the package-details URL with package, car type, vehicle and destination
 * city query parameters; the destination city is sent as tocity.
 */
package com.ralbevio.ralbevio.requesthandlers;

import com.android.volley.Request;
import com.ralbevio.ralbevio.utilities.URLConstants;

public class GetPackageDetails extends BaseRequest {

	public GetPackageDetails(String requestTag) {
		super(Request.Method.GET, URLConstants.GET_PACKAGE_DETAILS_URL, requestTag);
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
	public void setTocity(String value) {
		super.addParameters("tocity", value);
	}
}
