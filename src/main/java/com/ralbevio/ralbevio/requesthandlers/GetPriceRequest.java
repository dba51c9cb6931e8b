/*
 * Builds a GET request to the price URL with pickup, dropoff, distance and car query parameters;
 * every value, including distance, is a string sent as given.
 */
package com.ralbevio.ralbevio.requesthandlers;

import com.android.volley.Request;
import com.ralbevio.ralbevio.utilities.URLConstants;

public class GetPriceRequest extends BaseRequest {

	public GetPriceRequest(String requestTag) {
		super(Request.Method.GET, URLConstants.GET_PRICE_URL, requestTag);
	}

	public void setPickup(String value) {
		super.addParameters("pickup", value);
	}

	public void setDropoff(String value) {
		super.addParameters("dropoff", value);
	}

	public void setDistance(String value) {
		super.addParameters("distance", value);
	}

	public void setCar(String value) {
		super.addParameters("car", value);
	}
}
