/*
 * Builds a parameterless GET request to the URL in GET_PACKAGE_NEW_URL, queued under the caller's
 * tag.
 */
package com.ralbevio.ralbevio.requesthandlers;

import com.android.volley.Request;
import com.ralbevio.ralbevio.utilities.URLConstants;

public class GetPackagesRequest extends BaseRequest {

	public GetPackagesRequest(String requestTag) {
		super(Request.Method.GET, URLConstants.GET_PACKAGE_NEW_URL, requestTag);
	}
}
