/*
 * Builds a parameterless GET request to the package URL, queued under the caller's tag.
 */
package com.ralbevio.ralbevio.requesthandlers;

import com.android.volley.Request;
import com.ralbevio.ralbevio.utilities.URLConstants;

public class GetPackageRequest extends BaseRequest {

	public GetPackageRequest(String requestTag) {
		super(Request.Method.GET, URLConstants.GET_PACKAGE_URL, requestTag);
	}
}
