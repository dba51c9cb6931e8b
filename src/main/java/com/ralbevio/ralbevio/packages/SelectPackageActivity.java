/*
 * Walks the user through a cascade of choices: a package, then a vehicle type, then a vehicle,
 * then a pickup date and time. Each choice is stored in TaxiAppSessionManager and triggers the
 * request that fills the next spinner. Every response is parsed by Gson into PackageParam,
 * VehicleType or Vehicle, and that model is kept so a spinner position can be mapped back to an
 * id. Each spinner starts with a placeholder row. The Next button checks that every step was done,
 * then asks the server about availability and opens PickUpActivity only if the status is
 * available.
 */
package com.ralbevio.ralbevio.packages;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.ralbevio.ralbevio.R;
import com.ralbevio.ralbevio.User.BaseActivity;
import com.ralbevio.ralbevio.User.PickUpActivity;
import com.ralbevio.ralbevio.controller.TaxiAppSessionManager;
import com.ralbevio.ralbevio.requesthandlers.AvailabilityRequest;
import com.ralbevio.ralbevio.requesthandlers.BaseRequest;
import com.ralbevio.ralbevio.requesthandlers.GetPackagesRequest;
import com.ralbevio.ralbevio.requesthandlers.GetVehicleRequest;
import com.ralbevio.ralbevio.requesthandlers.GetVehicleType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectPackageActivity extends BaseActivity implements
		AdapterView.OnItemSelectedListener {
	/**
	 * Keys passed to showDialog and matched in onCreateDialog; they only need to differ from each
	 * other.
	 */
	static final int DATE_DIALOG_ID = 999;
	static final int TIME_DIALOG_ID = 998;
	/**
	 * Three spinners form a cascade: a package choice loads vehicle types, and a type choice loads
	 * vehicles.
	 */
	Spinner packageType, vehicleType, vehicle;
	/**
	 * Gson-parsed responses; each list lines up with its spinner shifted by one, because index 0
	 * of every spinner is a placeholder.
	 */
	PackageParam packageParam;
	VehicleType vehicleTypeParam;
	Vehicle vehicleParam;
	Button next;
	/**
	 * Ids of the current selections, sent with the vehicle and availability requests.
	 */
	String packageId, vehicleTypeId, vehicleId;
	public EditText editTextDate, editTextTime;
	/**
	 * Last date and time, seeded from the clock in onCreate and used as the starting values of the
	 * pickers.
	 */
	private int year;
	private int month;
	private int day;
	private int hour;
	private int minute;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_package_first_screen);
		packageParam = new PackageParam();
		vehicleTypeParam = new VehicleType();
		vehicleParam = new Vehicle();
		// Seed the picker fields with now so the dialogs open on the current date and time.
		final Calendar c = Calendar.getInstance();
		hour = c.get(Calendar.HOUR_OF_DAY);
		minute = c.get(Calendar.MINUTE);
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);

		// Views must be looked up before listeners are attached, and packageType must exist before
		// the callback of getPackages sets its adapter.
		setUpUI();
		getActionBar().hide();
		setUpSpinnerListener();
		getPackages();
	}

	private void setUpSpinnerListener() {
		packageType
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Position 0 is the placeholder row, so choosing it does nothing;
						// otherwise position 2 maps to packages.get(1).
						if (position!=0) {
							packageId = packageParam.packages.get(position - 1).id;
							TaxiAppSessionManager.getInstance().setPackageId(packageId);
							// A new package clears any drop-off stored for the previous one.
							TaxiAppSessionManager.getInstance().setDropoffLocation("");
							getVehicleType(packageId);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

		vehicleType
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						if (position!=0) {
							vehicleTypeId = vehicleTypeParam.cartypes.get(position - 1).id;
							TaxiAppSessionManager.getInstance().setVehicleType(vehicleTypeId);
							// packageId is already set here, since vehicle types are loaded only
							// after a package is chosen.
							getVehicle(packageId, vehicleTypeId);
						}	
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

		vehicle.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if(position!=0)
				{
					vehicleId = vehicleParam.vehicles.get(position - 1).id;
					TaxiAppSessionManager.getInstance().setVehicle(vehicleId);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	private void setUpUI() {
		packageType = (Spinner) findViewById(R.id.spinner1);
		vehicleType = (Spinner) findViewById(R.id.spinner2);
		vehicle = (Spinner) findViewById(R.id.spinner3);
		next = (Button) findViewById(R.id.button1);
		editTextDate = (EditText) findViewById(R.id.editText_date);
		editTextTime = (EditText) findViewById(R.id.editText_time);

		editTextDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(DATE_DIALOG_ID);
			}
		});
		editTextTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(TIME_DIALOG_ID);
			}
		});
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order and only the first missing choice is reported; a position of
				// 0 means the placeholder is still selected.
				int ptype = packageType.getSelectedItemPosition();
				int cartype = vehicleType.getSelectedItemPosition();
				int model = vehicle.getSelectedItemPosition();
				String date = editTextDate.getText().toString();
				if (ptype == 0)
					Toast.makeText(SelectPackageActivity.this, "Select package type", Toast.LENGTH_SHORT).show();
				else if (cartype == 0)
					Toast.makeText(SelectPackageActivity.this, "Select vehicle type", Toast.LENGTH_SHORT).show();
				else if (model == 0)
					Toast.makeText(SelectPackageActivity.this, "Select vehicle", Toast.LENGTH_SHORT).show();
				else if (date.equalsIgnoreCase(""))
					Toast.makeText(SelectPackageActivity.this, "Select Pickup Date", Toast.LENGTH_SHORT).show();
				else if (editTextTime.getText().toString().equalsIgnoreCase(""))
					Toast.makeText(SelectPackageActivity.this, "Select Pickup Time", Toast.LENGTH_SHORT).show();
				else {
					// Date and time are saved to the session before the server answers, so they
					// stay stored even when the car turns out to be unavailable.
					TaxiAppSessionManager.getInstance().setSelectedDate(editTextDate.getText().toString());
					TaxiAppSessionManager.getInstance().setSelectedTime(editTextTime.getText().toString());
					checkAvailability(packageId, vehicleTypeId, vehicleId, date);
				}
			}
		});
	}

	protected void checkAvailability(String pid, String cartype, String model,
			String date) {
		// The progress indicator is hidden in both the success callback and the error callback.
		showProgress(this);
		AvailabilityRequest getAvailabilityRequest = new AvailabilityRequest("AvailabilityRequest");
		getAvailabilityRequest.setPackage(pid);
		getAvailabilityRequest.setCarType(cartype);
		getAvailabilityRequest.setModel(model);
		getAvailabilityRequest.setDate(date);
		getAvailabilityRequest.executeRequest(
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						hideProgress();
						Log.d("Response", "" + response);
						try {
							// Only a status of available, in any letter case, opens
							// PickUpActivity; any other status shows the toast. A response without
							// a status throws JSONException, which is only printed.
							if (response.getString("status").equalsIgnoreCase("available")) {
								Intent i = new Intent(SelectPackageActivity.this, PickUpActivity.class);
								startActivity(i);
							} else {
								Toast.makeText(
										SelectPackageActivity.this,
										"This car is not available on this date. Please choose another date or car.",
										Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new BaseRequest.ErrorResponseCallback() {

					@Override
					public void onError(Exception exception) {
						hideProgress();
						Log.e("Response error", "err");
					}
				});
	}

	/**
	 * Gson maps the whole response onto packageParam. On error the package spinner keeps whatever
	 * adapter it had.
	 */
	public void getPackages() {
		showProgress(this);
		GetPackagesRequest getPackagesRequest = new GetPackagesRequest(
				"GetPackagesRequest");
		getPackagesRequest.executeRequest(
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						hideProgress();
						Log.e("Response success", "respo" + response.toString());
						Gson gson = new Gson();
						// Replaces the field read by the package listener, so listener positions
						// match the list just shown.
						packageParam = gson.fromJson(response.toString(),
								PackageParam.class);
						// The guard keeps get(0) from throwing on an empty list.
						if (!packageParam.packages.isEmpty())
							Log.e("package param",
									packageParam.packages.get(0).name);
						setupPackageInSpinner(packageParam);
					}
				}, new BaseRequest.ErrorResponseCallback() {

					@Override
					public void onError(Exception exception) {
						hideProgress();
						Log.e("Response error", "err");
					}
				});
	}

	protected void setupPackageInSpinner(PackageParam packageParam) {
		// Spinner Drop down elements
		List<String> categories = new ArrayList<String>();
		// Placeholder at index 0, then the real names in server order, which is why the listeners
		// subtract one from the position.
		categories.add("Select Package Type");
		for (int i = 0; i < packageParam.packages.size(); i++) {
			categories.add(packageParam.packages.get(i).name);
		}
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, categories);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		packageType.setAdapter(dataAdapter);
	}

	public void getVehicleType(String packageId) {
		showProgress(this);
		GetVehicleType getVehicleType = new GetVehicleType("GetVehicleType");
		getVehicleType.setPackage(packageId);
		getVehicleType.executeRequest(
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						hideProgress();
						Log.e("Response success", "respo" + response.toString());
						Gson gson = new Gson();
						// Replaces the list the vehicle-type listener indexes into.
						vehicleTypeParam = gson.fromJson(response.toString(),
								VehicleType.class);
						setUpVehicleTypeSpinner(vehicleTypeParam);
					}
				}, new BaseRequest.ErrorResponseCallback() {

					@Override
					public void onError(Exception exception) {
						hideProgress();
						Log.e("Response error", "err");
					}
				});

	}

	protected void setUpVehicleTypeSpinner(VehicleType vehicleTypeParam) {
		// Spinner Drop down elements
		List<String> categories = new ArrayList<String>();
		// Same layout as the package spinner: the placeholder first, then each cartype name.
		categories.add("Select Vehicle Type");
		for (int i = 0; i < vehicleTypeParam.cartypes.size(); i++) {
			categories.add(vehicleTypeParam.cartypes.get(i).cartype);
		}
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, categories);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		vehicleType.setAdapter(dataAdapter);
	}

	public void getVehicle(String packageId, String vehicleType) {
		showProgress(this);
		GetVehicleRequest getVehicleRequest = new GetVehicleRequest("GetVehicle");
		getVehicleRequest.setPackage(packageId);
		getVehicleRequest.setCarType(vehicleType);
		getVehicleRequest.executeRequest(
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						hideProgress();
						Log.e("Response success", "respo" + response.toString());
						Gson gson = new Gson();
						// Replaces the list the vehicle listener indexes into.
						vehicleParam = gson.fromJson(response.toString(),
								Vehicle.class);
						setUpVehicleSpinner(vehicleParam);
					}
				}, new BaseRequest.ErrorResponseCallback() {

					@Override
					public void onError(Exception exception) {
						hideProgress();
						Log.e("Response error", "err");
					}
				});
	}

	protected void setUpVehicleSpinner(Vehicle vehicleParam) {
		// Spinner Drop down elements
		List<String> categories = new ArrayList<String>();
		// Placeholder first, then each vehicle name, keeping the position-minus-one mapping.
		categories.add("Select Vehicle");
		for (int i = 0; i < vehicleParam.vehicles.size(); i++) {
			categories.add(vehicleParam.vehicles.get(i).vehicle);
		}
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, categories);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		vehicle.setAdapter(dataAdapter);

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		switch (view.getId()) {
		case R.id.spinner1:
			packageId = packageParam.packages.get(position).id;
			getVehicleType(packageId);
			break;
		case R.id.spinner2:
			vehicleTypeId = vehicleTypeParam.cartypes.get(position).id;
			getVehicle(packageId, vehicleTypeId);
			break;
		case R.id.spinner3:
			vehicleId = vehicleParam.vehicles.get(position).id;
			break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
		// when dialog box is closed, below method will be called.
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			// DatePicker months are zero-based, hence month + 1 below: month 0 with day 5 gives
			// year-01-05.
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;
			// set selected date into textview
			editTextDate.setText(new StringBuilder().append(year).append("-")
					.append(pad(month + 1)).append("-").append(pad(day)));
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_DIALOG_ID:
			// showDialog builds each dialog once and reuses it, so later openings keep the state
			// of the picker instead of rereading these fields.
			DatePickerDialog datePickerDialog = new DatePickerDialog(this,
					datePickerListener, year, month, day);
			// The minimum is now minus one second, so days before today cannot be picked.
			datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
			return datePickerDialog;

		case TIME_DIALOG_ID:

			// set time picker as current time
			return new TimePickerDialog(this, timePickerListener, hour, minute,
					false);

		}
		// Unknown ids get no dialog.
		return null;
	}

	private TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int selectedHour,
				int selectedMinute) {
			hour = selectedHour;
			minute = selectedMinute;
			String amPm = "AM";
			// Converts 24-hour time to 12-hour time: 14 becomes 02 PM, 0 becomes 12 AM, 12 stays
			// 12 PM and 9 becomes 09 AM. The hour field keeps the converted value. A colon goes
			// before the suffix, e.g. 14:05 gives 02:05:PM.
			if (hour > 12) {
				hour = hour - 12;
				amPm = "PM";
			} else if (hour == 0) {
				hour = hour + 12;
				amPm = "AM";
			} else if (hour == 12) {
				amPm = "PM";
			} else {
				amPm = "AM";
			}

			// set current time into textview
			editTextTime.setText(new StringBuilder().append(pad(hour)).append(":")
					.append(pad(minute)).append(":").append(amPm));

		}
	};

	/**
	 * Left-pads single digits with a zero: 7 gives 07, and 10 stays 10.
	 */
	private static String pad(int value) {
		if (value >= 10)
			return String.valueOf(value);
		else
			return "0" + String.valueOf(value);
	}
}
