/*
 * Builds a GET request to the add-address URL, carrying a user id and street, city, state and zip
 * code as query parameters.
 */
package com.ralbevio.ralbevio.requesthandlers;

import com.android.volley.Request;
import com.ralbevio.ralbevio.utilities.URLConstants;

public class AddAddress extends BaseRequest {

    public AddAddress(String requestTag) {
        super(Request.Method.GET, URLConstants.ADD_ADDRESS_URL, requestTag);
    }

    public void setUserId(String value) {
        super.addParameters("user_id", value);
    }

    /**
     * Each setter appends another pair, so calling one twice sends that key twice in the query
     * string.
     */
    public void setStreetName(String value) {
        super.addParameters("street", value);
    }

    public void setCityName(String value) {
        super.addParameters("city", value);
    }

    public void setStateName(String value) {
        super.addParameters("state", value);
    }

    public void setZipcode(String value) {
        super.addParameters("zipcode", value);
    }
}
