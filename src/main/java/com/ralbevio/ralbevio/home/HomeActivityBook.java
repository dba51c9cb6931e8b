/*
 * onCreate wires the two buttons and calls getCarTypes, which fills the spinner from the server
 * reply, parsed with Gson into VehicleType. The spinner shows a placeholder at row 0 and the car
 * types after it. carTypes keeps the parsed list so "Book now" can map the selected row back to an
 * id. Until the reply arrives the spinner is empty, and both buttons record the booking type in
 * the session before opening the next screen.
 */
package com.ralbevio.ralbevio.home;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.ralbevio.ralbevio.R;
import com.ralbevio.ralbevio.User.BaseActivity;
import com.ralbevio.ralbevio.User.PickUpActivity;
import com.ralbevio.ralbevio.controller.TaxiAppSessionManager;
import com.ralbevio.ralbevio.packages.SelectPackageActivity;
import com.ralbevio.ralbevio.packages.VehicleType;
import com.ralbevio.ralbevio.requesthandlers.BaseRequest;
import com.ralbevio.ralbevio.requesthandlers.GetAvailableCarsRequest;
import com.ralbevio.ralbevio.utilities.AppConstants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Where a booking starts: a car type and "Book now" lead to PickUpActivity, "Book a package" to
 * SelectPackageActivity.
 */
public class HomeActivityBook extends BaseActivity {

	Spinner carType;
	Button bookNow, bookPackage;
	VehicleType carTypes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_book);
		carType = (Spinner) findViewById(R.id.spinner_car_type);
		bookNow = (Button) findViewById(R.id.button_book_now);
		bookPackage = (Button) findViewById(R.id.button_book_package);

		bookNow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Row 0 is the placeholder, so car type i sits at row i + 1.
				int position = carType.getSelectedItemPosition();
				// An empty spinner returns -1 and the placeholder is 0, and both are rejected.
				// carTypes is therefore only read after it has loaded. Row 2 maps to
				// cartypes.get(1).id.
				if (position <= 0) {
					Toast.makeText(HomeActivityBook.this, "Select car type", Toast.LENGTH_SHORT).show();
				} else {
					TaxiAppSessionManager.getInstance().setCarType(carTypes.cartypes.get(position - 1).id);
					TaxiAppSessionManager.getInstance().setBookingType("now");
					startActivity(new Intent(HomeActivityBook.this, PickUpActivity.class));
				}
			}
		});
		bookPackage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Package bookings skip the car type choice.
				TaxiAppSessionManager.getInstance().setBookingType(AppConstants.PACKAGE);
				startActivity(new Intent(HomeActivityBook.this, SelectPackageActivity.class));
			}
		});
		getCarTypes();
	}

	/**
	 * Loads the car types ("cartypes") into the spinner, after its placeholder row.
	 */
	public void getCarTypes() {
		showProgress(this);
		GetAvailableCarsRequest getAvailableCarsRequest = new GetAvailableCarsRequest("GetAvailableCars");
		getAvailableCarsRequest.executeRequest(new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				hideProgress();
				Log.e("Response success", "respo" + response.toString());
				// Gson fills VehicleType from the matching JSON keys, so each entry's cartype
				// becomes a label and its id is kept for the booking.
				carTypes = new Gson().fromJson(response.toString(), VehicleType.class);
				List<String> categories = new ArrayList<String>();
				// The placeholder goes in first, which is why every car type sits one row down.
				categories.add("Select car type");
				for (int i = 0; i < carTypes.cartypes.size(); i++) {
					categories.add(carTypes.cartypes.get(i).cartype);
				}
				ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(HomeActivityBook.this,
						android.R.layout.simple_spinner_item, categories);
				dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				// A new adapter selects row 0, the placeholder, so the user has to choose again.
				carType.setAdapter(dataAdapter);
			}
		}, new BaseRequest.ErrorResponseCallback() {

			@Override
			public void onError(Exception exception) {
				// On an error the spinner stays empty, and "Book now" keeps asking for a car type.
				hideProgress();
				Log.e("Response error", "err");
			}
		});
	}
}
