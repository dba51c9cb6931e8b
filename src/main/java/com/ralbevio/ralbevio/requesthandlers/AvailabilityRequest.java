/*
 * Builds a GET request to the availability URL with package, car type, model and date query
 * parameters, each passed through as the caller's string.
 */
package com.ralbevio.ralbevio.requesthandlers;

import com.android.volley.Request;
import com.ralbevio.ralbevio.utilities.URLConstants;

public class AvailabilityRequest extends BaseRequest {

	public AvailabilityRequest(String requestTag) {
		super(Request.Method.GET, URLConstants.AVAILABILITY_URL, requestTag);
	}

    public void setPackage(String value) {
        super.addParameters("package", value);
    }

    public void setCarType(String value) {
        super.addParameters("cartype", value);
    }

    public void setModel(String value) {
        super.addParameters("model", value);
    }

    /**
     * The date is sent as given, with no format check.
     */
    public void setDate(String value) {
        super.addParameters("date", value);
    }
}
