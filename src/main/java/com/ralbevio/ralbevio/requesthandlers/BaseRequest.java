/*
 * Wraps Volley so that each subclass only names an HTTP method, a URL and its parameters.
 * addParameters puts each parameter in a query-string list for GET, or in a key-value map for any
 * other method. One of three execute methods then builds a Volley request from them and queues it
 * in VolleyHandler under the request tag. Volley failures come back through onErrorResponse, which
 * forwards them to the callback stored by the last execute call.
 */
package com.ralbevio.ralbevio.requesthandlers;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.ralbevio.ralbevio.volleyHandler.VolleyHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class BaseRequest implements Response.ErrorListener {
	String httpUrlString;
	int mMethod;
	private JsonObjectRequest jsonObjectRequest;
	private ErrorResponseCallback errorResponseCallback;
	/**
	 * Ordered list used for GET, so repeated keys are all kept and sent in insertion order.
	 */
	private ArrayList<BasicNameValuePair> parametersGET = new ArrayList<BasicNameValuePair>();
	/**
	 * Map used for POST and other methods; a repeated key keeps only its last value, and iteration
	 * order is not fixed.
	 */
	private Map<String, String> parametersPOST = new HashMap<String, String>();
	String requestTag;

	public BaseRequest(int method, String urlString, String requestTag) {
		this.mMethod = method;
		this.httpUrlString = urlString;
		this.requestTag = requestTag;
	}

	/**
	 * The route depends on mMethod, which is fixed at construction. For example, on a GET request,
	 * adding driver_id=7 and then job_id=3 gives the query driver_id=7&job_id=3.
	 */
	public void addParameters(String key, String value) {
		if (mMethod == Request.Method.GET) {
			parametersGET.add(new BasicNameValuePair(key, value));
		} else {
			parametersPOST.put(key, value);
		}
	}

	/**
	 * Form-encodes the GET list as UTF-8, so a value like a b becomes a+b. An empty list or an
	 * encoding exception gives an empty string.
	 */
	public String getEncodedGetParameters() {
		String stringResponse = "";
		try {
			stringResponse = EntityUtils.toString(new UrlEncodedFormEntity(
					parametersGET), HTTP.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return stringResponse;
	}

	public String getEncodedGetParameters1() {
		String stringResponse = "";
		try {
			stringResponse = EntityUtils.toString(new UrlEncodedFormEntity(
					parametersGET), HTTP.UTF_8).replaceAll("&", " ");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return stringResponse;
	}

	/**
	 * For GET, the encoded query is appended to httpUrlString itself, and an empty list leaves the
	 * URL ending in a bare ?.
	 */
	public void executeRequest(Response.Listener<JSONObject> listener,
			ErrorResponseCallback errorResponseCallback) {
		this.errorResponseCallback = errorResponseCallback;
		String baseUrlString = httpUrlString;
		httpUrlString = mMethod == Request.Method.GET ? httpUrlString + "?"
				+ getEncodedGetParameters() : httpUrlString;
		if (mMethod == Request.Method.GET) {
			jsonObjectRequest = new BaseJsonRequest(mMethod, httpUrlString,
					null, null, listener, this);
			// GET requests wait 5000 ms per attempt and retry once with the default backoff
			// multiplier; other methods keep the request's default retry policy.
			jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
					5000,
					1,
					DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		} else {
			// For other methods, the post map is passed both as the params map and as a JSON
			// object built from it.
			jsonObjectRequest = new BaseJsonRequest(mMethod, httpUrlString,
					parametersPOST, new JSONObject(parametersPOST), listener, this);
		}

		try {
			Log.e("Volley", "URL IS" + baseUrlString);
			VolleyHandler.addToRequestQueue(jsonObjectRequest, requestTag);
		} catch (Exception e) {
			// Only exceptions thrown while queuing reach this callback here; network failures
			// arrive later through onErrorResponse.
			errorResponseCallback.onError(e);
		}
	}

	/**
	 * Delivers the raw response text. GET parameters travel in the URL, while the post map
	 * supplies form params through StringReq.getParams.
	 */
	public void executeAsStringRequest(Response.Listener<String> listener,
			ErrorResponseCallback callback) {
		this.errorResponseCallback = callback;
		StringReq request = new StringReq(mMethod, mMethod == Request.Method.GET ? httpUrlString + "?"
				+ getEncodedGetParameters() : httpUrlString, listener, this, parametersPOST);

		try {
			VolleyHandler.addToRequestQueue(request, requestTag);
		} catch (Exception e) {
			callback.onError(e);
		}
	}

	public void executeAsFormDataRequest(Response.Listener<String> listener,
			ErrorResponseCallback callback) {
		this.errorResponseCallback = callback;
		Log.e("URL IS", "URL IS" + httpUrlString);
		System.out.println("URL >>> " + httpUrlString);
		// Always sent as POST whatever mMethod is, so only the post map reaches the body;
		// parameters in the GET list are not included.
		FormDataPostRequest request = new FormDataPostRequest(httpUrlString, this,
				listener, parametersPOST);
		try {
			VolleyHandler.addToRequestQueue(request, requestTag);
		} catch (Exception e) {
			Log.e("error", ""+e);
			callback.onError(e);
		}
	}

	public void cancelRequest() {
		try {
			VolleyHandler.cancelPendingRequests(requestTag);
		} catch (Exception e) {
			errorResponseCallback.onError(e);
		}
	}

	class BaseJsonRequest extends JsonObjectRequest {
		private Map<String, String> parametersForPOST = new HashMap<String, String>();

		public BaseJsonRequest(int method, String url,
				Map<String, String> parameters, JSONObject jsonRequest,
				Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
			super(method, url, jsonRequest, listener, errorListener);
			this.parametersForPOST = parameters;
		}

		@Override
		protected Map<String, String> getParams() throws AuthFailureError {
			return parametersForPOST;
		}

	}

	/**
	 * String-response request that exposes the shared post map through getParams. For GET that map
	 * is empty, because addParameters filled the list instead.
	 */
	class StringReq extends StringRequest {
		private Map<String, String> parametersForPOST = new HashMap<String, String>();

		public StringReq(int method, String url, Response.Listener<String> listener,
				Response.ErrorListener errorListener, Map<String, String> post) {
			super(method, url, listener, errorListener);
			Log.e("Url is ", ">>>>>>>>> " + url);
			parametersForPOST = post;
		}

		@Override
		protected Map<String, String> getParams() throws AuthFailureError {
			return parametersForPOST;
		}

	}

	class FormDataPostRequest extends Request<String> {

		private MultipartEntity entity = new MultipartEntity();
		Map<String, String> parameters;
		private final Response.Listener<String> mListener;

		@SuppressWarnings("deprecation")
		public FormDataPostRequest(String url, Response.ErrorListener errorListener,
				Response.Listener<String> listener,
				Map<String, String> params) {
			super(Method.POST, url, errorListener);
			mListener = listener;
			parameters = params;
			buildMultipartEntity();
		}

		/**
		 * Copies every map entry into the entity as a text part. It runs once in the constructor,
		 * so later map changes are not sent, and a part that fails is skipped after a stack trace.
		 */
		private void buildMultipartEntity() {

			for (String key : parameters.keySet()) {
				try {

					entity.addPart(key,
							new StringBody(parameters.get(key)));

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

		}

		/**
		 * Returns the entity's own content type, which carries the multipart boundary used in
		 * getBody, so the server can split the parts.
		 */
		@Override
		public String getBodyContentType() {
			String contentTypeHeader = entity.getContentType().getValue();
			Log.e("Content type", "Content ty pe" + contentTypeHeader);
			return contentTypeHeader;
		}

		@Override
		public byte[] getBody() throws AuthFailureError {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try {
				entity.writeTo(bos);
			} catch (IOException e) {
				VolleyLog.e("IOException writing to ByteArrayOutputStream");
			}
			return bos.toByteArray();
		}

		@Override
		protected void deliverResponse(String response) {
			mListener.onResponse(response);
		}

		/**
		 * Decodes the bytes with the platform default charset and attaches the request's cache
		 * entry; any exception leaves the result null.
		 */
		@Override
		protected Response<String> parseNetworkResponse(NetworkResponse response) {
			Response<String> parsed;
			String str = new String(response.data);
			try {
				parsed = Response.success(str, getCacheEntry());
			} catch (Exception e) {
				VolleyLog.d("IOException mapping the json string %s", str);
				parsed = null;
			}
			return parsed;
		}
	}

	public interface ErrorResponseCallback {
		public void onError(Exception error);
	}

	/**
	 * Volley calls this for a failure of any of the JSON, string or form requests above; with no
	 * stored callback, the error is only logged.
	 */
	@Override
	public void onErrorResponse(VolleyError error) {
		Log.e("error", "is" + error);
		if (errorResponseCallback != null) {
			errorResponseCallback.onError(error);
		}
	}
}
