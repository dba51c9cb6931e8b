/*
 * Shows the logged-in user's name with controls that depend on the role. Drivers lose the
 * credit-card and profile buttons and the credit label; customers see HomeActivity.credit and
 * trigger getOffer, which reveals the offer banner only on a success reply. Exiting goes through a
 * confirmation dialog into exitAppMethod, which starts the server logout for the current role,
 * stops background services, clears the login flag and restarts at LoginActivity in a fresh task.
 * The logout requests are asynchronous, and the navigation does not wait for their replies.
 */
package com.ralbevio.ralbevio.home;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.ralbevio.ralbevio.Driver.DriverUpdateLocationService;
import com.ralbevio.ralbevio.R;
import com.ralbevio.ralbevio.User.BaseActivity;
import com.ralbevio.ralbevio.User.EditProfileInfo;
import com.ralbevio.ralbevio.User.ListCreditCardActivity;
import com.ralbevio.ralbevio.controller.TaxiAppSessionManager;
import com.ralbevio.ralbevio.login.LoginActivity;
import com.ralbevio.ralbevio.map.path.GpsTrackingService;
import com.ralbevio.ralbevio.requesthandlers.BaseRequest;
import com.ralbevio.ralbevio.requesthandlers.GetOfferRequest;
import com.ralbevio.ralbevio.requesthandlers.LogOutRequest;
import com.ralbevio.ralbevio.requesthandlers.LogOutUserRequest;
import com.ralbevio.ralbevio.utilities.UtilAlerts;

import org.json.JSONException;
import org.json.JSONObject;

public class ExitActivity extends BaseActivity {

	Button btn_creditCard,btn_edit_profile;
	TextView userCredit,txtName,txtContent,txtHead;
	RelativeLayout rlOffer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exit_screen);

		btn_creditCard = (Button) findViewById(R.id.button_now);
		btn_edit_profile = (Button) findViewById(R.id.button_go_to_home);
		userCredit=(TextView)findViewById(R.id.textView1);
		txtName=(TextView)findViewById(R.id.txtName);
		txtHead=(TextView)findViewById(R.id.txtHead);
		txtContent=(TextView)findViewById(R.id.txtContent);
		// A TextView only scrolls as a marquee while selected, so this lets a long offer
		// description run if the layout uses marquee ellipsizing.
		txtContent.setSelected(true);
		rlOffer=(RelativeLayout)findViewById(R.id.rl_offer);
		// Hidden until getOffer succeeds; drivers never call getOffer, so for them the banner
		// stays gone.
		rlOffer.setVisibility(View.GONE);
		if (TaxiAppSessionManager.getInstance().getIsDriverLogin()) {
			btn_creditCard.setVisibility(View.GONE);
			btn_edit_profile.setVisibility(View.GONE);
			userCredit.setVisibility(View.INVISIBLE);
		} else {
			Log.e("credit", HomeActivity.credit);
			userCredit.setText(HomeActivity.credit);
			// Compared as a string, so only the exact text "0" hides the label, while a value such
			// as "0.00" would still show.
			if(HomeActivity.credit.equals("0")){
				userCredit.setVisibility(View.INVISIBLE);
			}
			getOffer();
		}
		txtName.setText( TaxiAppSessionManager
				.getInstance().getUserName());
		getActionBar().setTitle(" ");
		getActionBar().setIcon(getResources().getDrawable(R.drawable.logo_home));
	}

	public void btn_booking_history(View v) {
		startActivity(new Intent(this, BookingHistoryList.class));
	}

	public void signOutButtonClicked(View view) {
		UtilAlerts.createDialogWithHandler(ExitActivity.this, "EXIT",
				"Are you sure you want to exit the application", true,
				new UtilAlerts.AlertHandler() {

					@Override
					public void handleOkButton() {

						exitAppMethod();

					}

					@Override
					public void handleCancelButton() {

					}
				});
	}

	@Override
	public void exitAppMethod() {
		// Drops the keep-screen-on flag so the device can sleep once the user is logged out.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Drivers also stop the location update service and use the driver logout request;
		// customers use the user logout request. The GPS tracking service is stopped for both
		// roles.
		if (TaxiAppSessionManager.getInstance().getIsDriverLogin()) {
			stopService(new Intent(ExitActivity.this,
					DriverUpdateLocationService.class));
			logOutDriver(TaxiAppSessionManager.getInstance().getUserId());
		} else {
			logOutUser(TaxiAppSessionManager.getInstance().getUserId());
		}
		stopService(new Intent(ExitActivity.this, GpsTrackingService.class));
		// Cleared for both roles, whichever logout request was sent.
		TaxiAppSessionManager.getInstance().setIsUserLogin(false);

		Intent intent = new Intent(ExitActivity.this, LoginActivity.class);
		// CLEAR_TASK combined with NEW_TASK removes every activity in the task, so Back from the
		// login screen cannot return to a logged-in screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		ExitActivity.this.finish();
	}

	public void profileButtonClicked(View v) {
		startActivity(new Intent(this, EditProfileInfo.class));
	}

	public void btn_creditcard(View v) {
		Intent i = new Intent(this, ListCreditCardActivity.class);
		// Passes the extra from with the value edit for ListCreditCardActivity to read.
		i.putExtra("from", "edit");
		startActivity(i);
	}

	/**
	 * Unlike logOutUser, this shows the progress dialog and hides it in both listeners; the reply
	 * is only logged.
	 */
	public void logOutDriver(String  user) {
		LogOutRequest logOutReq = new LogOutRequest("logout");
		logOutReq.setDriverId(user);
		BaseActivity.showProgress(this);
		logOutReq.executeRequest(new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject arg0) {
				BaseActivity.hideProgress();
				Log.e("Response success", arg0.toString());
				try {
					if (arg0.getString("status") != null) {

						if (arg0.getString("status").equalsIgnoreCase(
								"failure")) {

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
				Log.e("Response error", "err");

			}

		});
	}

	/**
	 * Sends the customer logout without a progress dialog; replies and errors are only logged.
	 */
	public void logOutUser(String userid) {
		LogOutUserRequest logOutReq = new LogOutUserRequest("logout");
		logOutReq.setUserId(userid);

		logOutReq.executeRequest(new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject arg0) {

				Log.e("Response success", arg0.toString());
				try {
					if (arg0.getString("status") != null) {

						if (arg0.getString("status").equalsIgnoreCase(
								"failure")) {

						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}, new BaseRequest.ErrorResponseCallback() {

			@Override
			public void onError(Exception err) {
				Log.e("Response error", "err");

			}

		});
	}
	
	/**
	 * On a success status, fills the banner heading and text from the offer and description fields
	 * and makes the banner visible. A missing key throws JSONException before the banner is shown,
	 * which leaves it hidden. Errors are only logged.
	 */
	public void getOffer() {
		GetOfferRequest offerReq = new GetOfferRequest("offer");

		offerReq.executeRequest(new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject arg0) {
				
				Log.e("Response success", arg0.toString());
				try {
					if (arg0.getString("status").equalsIgnoreCase(
								"success")) {
						txtHead.setText(arg0.getString("offer"));
						txtContent.setText(arg0.getString("description"));
						rlOffer.setVisibility(View.VISIBLE);

					}
				}
				catch (JSONException e) {
					e.printStackTrace();
				}

				
			}
		}, new BaseRequest.ErrorResponseCallback() {

			@Override
			public void onError(Exception err) {
				Log.e("Response error", "err");

			}

		});
	}

}
