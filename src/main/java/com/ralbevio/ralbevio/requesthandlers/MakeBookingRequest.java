/*
 * Collects every field of a booking as named parameters on a GET request to the booking address.
 * Each setter adds one parameter through BaseRequest.addParameters. The values arrive as strings
 * already formatted by the caller, so no setter parses or checks them.
 */
package com.ralbevio.ralbevio.requesthandlers;

import com.android.volley.Request;
import com.ralbevio.ralbevio.utilities.URLConstants;

public class MakeBookingRequest extends BaseRequest {

	public MakeBookingRequest(String requestTag) {
		super(Request.Method.GET, URLConstants.MAKE_BOOKING_URL, requestTag);
	}

	public void setUserId(String value){
		super.addParameters("user_id", value);
	}

	/**
	 * BookingDetailsMapactivity passes this value as "lat,long,address", and dropoff in the same
	 * form.
	 */
	public void setPickup(String value){
		super.addParameters("pickup", value);
	}

	public void setPickaddress(String value){
		super.addParameters("pickaddress", value);
	}

	public void setDropoff(String value){
		super.addParameters("dropoff", value);
	}

	public void setCar(String value){
		super.addParameters("car", value);
	}

	public void setDate(String value){
		super.addParameters("date", value);
	}

	public void setTime(String value){
		super.addParameters("time", value);
	}

	public void setPrice(String value){
		super.addParameters("price", value);
	}

	/**
	 * BookingDetailsMapactivity sends "now" here, with an empty package.
	 */
	public void setTriptype(String value){
		super.addParameters("triptype", value);
	}

	public void setPackage(String value){
		super.addParameters("package", value);
	}

	public void setLatitude(String value){
		super.addParameters("latitude", value);
	}

	public void setLongitude(String value){
		super.addParameters("longitude", value);
	}
}
