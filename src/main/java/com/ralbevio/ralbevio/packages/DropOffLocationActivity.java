/*
 * Lets the user pick a drop-off city for the chosen package, then opens BookingSummary. On create
 * it wires the submit button and the spinner listener, then requests cities for the session's
 * package, vehicle type and vehicle. Gson parses the reply into DropOffLocation, whose tocity list
 * fills the spinner behind a placeholder entry. Picking a city stores its id both in dropoffId,
 * which gates submit, and in the session, where BookingSummary reads it.
 */
package com.ralbevio.ralbevio.packages;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.ralbevio.ralbevio.R;
import com.ralbevio.ralbevio.User.BaseActivity;
import com.ralbevio.ralbevio.controller.TaxiAppSessionManager;
import com.ralbevio.ralbevio.requesthandlers.BaseRequest;
import com.ralbevio.ralbevio.requesthandlers.GetDropOffRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DropOffLocationActivity extends BaseActivity implements
		AdapterView.OnItemSelectedListener {

	Spinner dropOffSpinner;
	Button submitDropOff;
	DropOffLocation dropOffLocation;
	/**
	 * Null until a real city is picked, and it is not cleared when the placeholder is picked
	 * again.
	 */
	String dropoffId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_package_drop_off);

		dropOffSpinner = (Spinner) findViewById(R.id.spinner_drop_of_location);
		submitDropOff = (Button) findViewById(R.id.button_submit_drop_off);

		submitDropOff.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The choice travels through the session, set by the spinner listener, not through
				// this Intent; without a city chosen on this screen the summary does not open.
				if (dropoffId == null) {
					Toast.makeText(DropOffLocationActivity.this, "Select drop off location", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent i = new Intent(DropOffLocationActivity.this,
						BookingSummary.class);

				startActivity(i);
			}
		});

		// The listener is set before any items exist; a selection of position 0, as on first
		// display, is ignored by the check inside it.
		setUpSpinnerListener();

		getTocity(TaxiAppSessionManager.getInstance().getPackageId(),
				TaxiAppSessionManager.getInstance().getVehicleType(),
				TaxiAppSessionManager.getInstance().getVehicle());

	}

	private void setUpSpinnerListener() {
		dropOffSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {

						// position 0 is the "Choose Location" placeholder
						if (position != 0) {
							// Spinner items are offset by one for the placeholder, so position 2
							// maps to tocity index 1.
							dropoffId = dropOffLocation.tocity.get(position - 1).id;
							TaxiAppSessionManager.getInstance()
									.setDropoffLocation(dropoffId);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

	}

	/**
	 * Fetches the cities for a package, vehicle type and vehicle, with progress shown until either
	 * callback runs.
	 */
	public void getTocity(String packageId, String vehicleType, String vehicle) {
		showProgress(this);
		GetDropOffRequest getDropOffRequest = new GetDropOffRequest(
				"GetDropOffRequest");

		getDropOffRequest.setPackage(packageId);
		getDropOffRequest.setCarType(vehicleType);
		getDropOffRequest.setVehicle(vehicle);
		getDropOffRequest.executeRequest(new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {

				hideProgress();

				Log.e("Response success", "respo" + response.toString());

				Gson gson = new Gson();

				// The spinner gets its items only after this parse, so no city can be selected
				// before dropOffLocation is set.
				dropOffLocation = gson.fromJson(response.toString(),
						DropOffLocation.class);
				setUpDropOffSpinner(dropOffLocation);
			}
		}, new BaseRequest.ErrorResponseCallback() {

			@Override
			public void onError(Exception error) {
				hideProgress();
				// On error only a log is written; the spinner stays without cities, so submit
				// keeps showing its toast.
				Log.e("Response error", "err");
			}
		});

	}

	/**
	 * Builds the labels with "Choose Location" at index 0 and each city name after it in tocity
	 * order, so n cities give n + 1 items.
	 */
	protected void setUpDropOffSpinner(DropOffLocation dropOffLocation) {
		List<String> categories = new ArrayList<String>();
		categories.add("Choose Location");

		for (int i = 0; i < dropOffLocation.tocity.size(); i++) {

			categories.add(dropOffLocation.tocity.get(i).name);
		}

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, categories);

		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		dropOffSpinner.setAdapter(dataAdapter);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

}
