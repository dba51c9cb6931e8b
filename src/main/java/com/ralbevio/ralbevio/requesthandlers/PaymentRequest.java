/*
 * Prepares a GET request to the payment address, carrying a job, a driver and a price as the
 * parameters job_id, driver_id and price.
 */
package com.ralbevio.ralbevio.requesthandlers;

import com.android.volley.Request;
import com.ralbevio.ralbevio.utilities.URLConstants;

public class PaymentRequest extends BaseRequest {

	public PaymentRequest(String requestTag) {
		super(Request.Method.GET, URLConstants.PAYMENT_URL, requestTag);
	}

	public void setJobId(String value){
		super.addParameters("job_id", value);
	}

	public void setDriverId(String value){
		super.addParameters("driver_id", value);
	}

	public void setPrice(String value){
		super.addParameters("price", value);
	}
}
