/*
 * Builds a parameterless GET request to the offer URL, queued under the caller's tag.
 */
package com.ralbevio.ralbevio.requesthandlers;

import com.android.volley.Request;
import com.ralbevio.ralbevio.utilities.URLConstants;

public class GetOfferRequest extends BaseRequest {
	
	public GetOfferRequest(String requestTag) {
		super(Request.Method.GET, URLConstants.GET_OFFER_URL, requestTag);
	}
}
