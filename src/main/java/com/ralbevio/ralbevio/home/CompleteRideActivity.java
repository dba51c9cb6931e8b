/*
 * Finishes a ride for the customer: it shows the ride's distance and amount, marks the triggering
 * notification as read, and posts a star rating with comments. The public static fields are how
 * data is handed to this screen. Distance, price and nid are read during onCreate, so they must be
 * assigned before the activity starts, or the labels and request carry "null". The rating listener
 * fills ratingValue, and the save button refuses to submit until it is set. saveComments then
 * sends the rating with the comment text and nid; a success status moves the user to HomeActivity,
 * and other outcomes surface as toasts.
 */
package com.ralbevio.ralbevio.home;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.ralbevio.ralbevio.R;
import com.ralbevio.ralbevio.User.BaseActivity;
import com.ralbevio.ralbevio.registration.RegistrationActivity;
import com.ralbevio.ralbevio.requesthandlers.BaseRequest;
import com.ralbevio.ralbevio.requesthandlers.ReadNotificationRequest;
import com.ralbevio.ralbevio.utilities.URLConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class CompleteRideActivity extends BaseActivity {
	public static String bookId;
	public static String bookingId;
	public static String distance;
	public static String price;
	public static String refId;
	public static String nid;
	EditText customerComments;
	Button bt_save;
	RelativeLayout rl_book;
	TextView txtPrice;
	TextView txtDistance;
	private RatingBar ratingBar;
	/**
	 * Stays null until the user first moves the rating bar, which is what the save button checks
	 * before sending anything.
	 */
	String ratingValue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complete_ride);
		initializeViews();
		setClickListener();
		readNotification();
		addListenerOnRatingBar();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void addListenerOnRatingBar() {

		ratingBar = (RatingBar) findViewById(R.id.ratingBar);
		ratingBar
				.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
					public void onRatingChanged(RatingBar ratingBar,
							float rating, boolean fromUser) {
						// Float.toString keeps the fraction, so a rating of 4.5 stars is stored as
						// "4.5" and sent unchanged as the rate parameter.
						ratingValue = Float.toString(rating);
						System.out.println("" + ratingValue);
					}
				});

	}

	private void initializeViews() {
		customerComments = (EditText) findViewById(R.id.editText_customer_comments);
		rl_book = (RelativeLayout) findViewById(R.id.rl_book);
		bt_save = (Button) findViewById(R.id.bt_save);
		txtDistance = (TextView) findViewById(R.id.txtDistance);
		txtPrice = (TextView) findViewById(R.id.txtPrice);
		txtDistance.setText("Total Distance :  " + distance);
		txtPrice.setText("Total Amount :  AED " + price);

	}

	private void setClickListener() {
		bt_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				System.out.println("" + customerComments);

				// A comment may be empty, but a rating is required; without one no request is
				// sent.
				if (ratingValue == null) {
					Toast.makeText(CompleteRideActivity.this,
							"Please select rating", Toast.LENGTH_SHORT).show();
				} else {
					// Network errors and unparseable replies reach onError below, which toasts the
					// exception text; navigation after a successful save happens inside
					// saveComments itself.
					saveComments(customerComments.getText().toString(),
							new RegistrationActivity.SignUpResponseCallback() {

								@Override
								public void onSignUpResponse(String status) {
									finish();
								}

								@Override
								public void onError(Exception e) {
									Toast.makeText(getApplicationContext(),
											"error" + e, Toast.LENGTH_LONG)
											.show();
								}

								@Override
								public void onSignUpFailedMessage(String status) {

									Toast.makeText(getApplicationContext(),
											status, Toast.LENGTH_LONG).show();
								}

							});
				}

			}

			public void onSignUpFailedMessage(String message) {
				Log.e("hello", "failed");
			}

			public void onError(Exception e) {
				Log.e("hello", "error");
			}

		});

	}

	/**
	 * Posts rate, driver_comments and nid as form data and keeps the progress dialog up until one
	 * of the two listeners hides it. The JSON status field decides the outcome: "success" in any
	 * letter case opens HomeActivity and closes this screen, while any other status toasts the
	 * server's message field.
	 */
	public void saveComments(String comments,
			final RegistrationActivity.SignUpResponseCallback signUpResponseCallback) {
		BaseRequest baseRequest = new BaseRequest(Method.POST,
				URLConstants.USER_COMMENTS, "setCustomerCumments");
		baseRequest.addParameters("rate", ratingValue);
		baseRequest.addParameters("driver_comments", comments);
		baseRequest.addParameters("nid", nid);
		BaseActivity.showProgress(this);
		baseRequest.executeAsFormDataRequest(new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Log.e("String is>>>>>>>>>>>>>", "success" + response);
				BaseActivity.hideProgress();
				JSONObject json = null;
				try {
					json = new JSONObject(response);
				} catch (JSONException e1) {
					e1.printStackTrace();
					signUpResponseCallback.onError(e1);
				}
				// Response was not valid JSON
				if (json == null) {
					return;
				}

				try {
					if (json.getString("status") != null) {

						if (json.getString("status").equalsIgnoreCase(
								"success")) {

							startActivity(new Intent(CompleteRideActivity.this,
									HomeActivity.class));

							finish();
						} else {
							Toast.makeText(
									CompleteRideActivity.this,
									json.getString("message"), Toast.LENGTH_SHORT)
									.show();

						}
					}
				} catch (JSONException e) {
					// A reply missing status or message lands here and is only logged, so the
					// screen stays open with no feedback.
					e.printStackTrace();
				}
			}
		}, new BaseRequest.ErrorResponseCallback() {
			@Override
			public void onError(Exception e) {
				BaseActivity.hideProgress();
				signUpResponseCallback.onError(e);

			}
		});

	}

	/**
	 * Shows the progress dialog, then marks notification nid as read; on a success reply the
	 * returned book_id is kept in the static bookId. The response and error paths each hide the
	 * dialog first.
	 */
	protected void readNotification() {
		BaseActivity.showProgress(this);
		ReadNotificationRequest readRequest = new ReadNotificationRequest(
				"read notification");
		readRequest.setNid(nid);
		readRequest.setStatus();
		readRequest.executeRequest(new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject arg0) {
				BaseActivity.hideProgress();

				Log.d("Response", "sdfds" + arg0);
				try {
					if (arg0.getString("status") != null) {

						if (arg0.getString("status").equalsIgnoreCase(
								"success")) {
							bookId = arg0.getString("book_id");

						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}, new BaseRequest.ErrorResponseCallback() {

			@Override
			public void onError(Exception err) {
				BaseActivity.hideProgress();

			}

		});
	}
}
