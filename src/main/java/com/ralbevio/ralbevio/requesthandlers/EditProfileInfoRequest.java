/*
 * Builds a GET request to the edit-profile URL, putting user id, email, name, mobile, gender,
 * social details and device details into the query string.
 */
package com.ralbevio.ralbevio.requesthandlers;

import com.android.volley.Request;
import com.ralbevio.ralbevio.utilities.URLConstants;

public class EditProfileInfoRequest extends BaseRequest {

	public EditProfileInfoRequest(String requestTag) {
		super(Request.Method.GET, URLConstants.EDIT_PROFILE_URL, requestTag);
	}
	
	public void setUserId(String value) {
		super.addParameters("user_id", value);
	}

	public void setEmail(String value) {
		super.addParameters("email", value);
	}
	
	/**
	 * Despite the method name, the value is sent under the key name.
	 */
	public void setFirstName(String value) {
		super.addParameters("name", value);
	}

	public void setMobile(String value) {
		super.addParameters("mobile", value);
	}
	
	public void setGender(String value) {
		super.addParameters("gender", value);
	}
	
	public void setFacebookId(String value) {
		super.addParameters("facebook_id", value);
	}
	
	public void setLocationName(String value) {
		super.addParameters("location_name", value);
	}
	
	public void setDevicetoken(String value) {
		super.addParameters("device_token", value);
	}
	
	/**
	 * Sent under other_facebook_details; any structured text must already be one string, which the
	 * encoder then URL-encodes.
	 */
	public void setOtherDetails(String value) {
		super.addParameters("other_facebook_details", value);
	}
	
	public void setRegistrationId(String value) {
		super.addParameters("registration_id", value);
	}
	
}
