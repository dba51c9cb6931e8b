/*
 * Lets the user set a pickup point, either by tapping the map or by picking a Places autocomplete
 * suggestion, and keeps its coordinates and address in the TaxiAppSessionManager singleton. Typing
 * starts GetPlaces, whose result replaces the adapter and placeslist; picking a suggestion runs
 * GetPlaceDetails, which writes the address and coordinates to the session. A map tap or GPS fix
 * stores coordinates but an empty address, so submit first starts FetchAddressIntentService. The
 * reply reaches AddressResultReceiver, which saves the address and clicks submit again. Once the
 * session holds both coordinates and an address, submit opens the next screen chosen by booking
 * type and package id.
 */
package com.ralbevio.ralbevio.User;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Scroller;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ralbevio.ralbevio.R;
import com.ralbevio.ralbevio.address.FetchAddressIntentService;
import com.ralbevio.ralbevio.controller.TaxiAppSessionManager;
import com.ralbevio.ralbevio.map.path.GpsTrackingService;
import com.ralbevio.ralbevio.packages.BookingSummary;
import com.ralbevio.ralbevio.packages.DropOffLocationActivity;
import com.ralbevio.ralbevio.utilities.AppConstants;
import com.ralbevio.ralbevio.utilities.NetworkUtils;
import com.ralbevio.ralbevio.utilities.URLConstants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PickUpActivity extends BaseActivity {

	static final int PICK_UP = 1;

	Button submit;
	public ArrayAdapter<String> adapter;
	public EditText editTextTime, editTextDate, edStreet, edBuilding,
			edLandMark, edLocToMap;
	protected static final String TAG = "basic-location-sample";
	/**
	 * Static, so the value outlives this activity instance; it holds the text of the last picked
	 * suggestion and is reset to empty on a map tap.
	 */
	private static String selectedLocation = "";
	/**
	 * These flags are set true together when a suggestion is picked; a map tap clears isEntered
	 * and isSelected, and emptying the text clears isEntered.
	 */
	public boolean isEntered = false;
	public boolean isSelected = false;
	public boolean isDropDownSelected = false;
	AutoCompleteTextView atv_enter_loc;

	protected String mAddressOutput;
	private AddressResultReceiver mResultReceiver;

	/**
	 * True after a map tap until a reverse-lookup reply arrives; it can also come back from the
	 * saved state bundle.
	 */
	protected boolean mAddressRequested;

	protected static final String ADDRESS_REQUESTED_KEY = "address-request-pending";
	protected static final String LOCATION_ADDRESS_KEY = "location-address";
	protected Location mLastLocation;
	String placeId;
	/**
	 * Place ids in the same order as the adapter's suggestions, so a clicked position indexes
	 * straight into it; each GetPlaces result replaces the whole list.
	 */
	ArrayList<String> placeslist;
	MarkerOptions markerOptions;
	LatLng fromPosition, toPosition, ln;
	GoogleMap mGoogleMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_pickup_enter_screen);
		Log.d("location", "pickup car"
				+ TaxiAppSessionManager.getInstance().getCarType());
		setUpUI();

		// The Handler is created on the main thread, so onReceiveResult is posted there and may
		// touch views and click submit.
		mResultReceiver = new AddressResultReceiver(new Handler());
		mAddressRequested = false;
		mAddressOutput = "";
		// Runs after the defaults above are assigned, so saved values override them and missing
		// keys leave the defaults in place.
		updateValuesFromBundle(savedInstanceState);
		placeslist = new ArrayList<String>();
		// try loading the map
		mGoogleMap = ((MapFragment) getFragmentManager().findFragmentById(
				R.id.map)).getMap();

		// initializeMap centres on a fixed default point; setCurrentPosition then moves the camera
		// to the GPS fix when one is available.
		initializeMap();
		// show current location on map
		setCurrentPosition();

		mGoogleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

			@Override
			public void onMapClick(LatLng point) {

				// A tap replaces any suggestion chosen before, so the selection flags and selected
				// text are cleared.
				isEntered = false;
				isSelected = false;
				selectedLocation = "";

				ln = point;
				// A Location with an empty provider built from the tapped point;
				// startIntentService later rebuilds it from the session strings.
				mLastLocation = new Location("");
				mLastLocation.setLatitude(point.latitude);
				mLastLocation.setLongitude(point.longitude);
				mAddressRequested = true;
				mGoogleMap.clear();
				mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(point,
						15));
				mGoogleMap.addMarker(new MarkerOptions().position(point));
				String latitude = String.valueOf(ln.latitude);
				String longitude = String.valueOf(ln.longitude);

				TaxiAppSessionManager.getInstance().setFromLAT(latitude);
				TaxiAppSessionManager.getInstance().setFromLONG(longitude);
				// Clearing the address marks the tapped point as still needing a reverse lookup,
				// so the next submit sees coordinates without an address and calls
				// startIntentService.
				TaxiAppSessionManager.getInstance().setFromAddress("");

			}
		});

		// Together these keep the field to one line that scrolls when the text is longer than it.
		atv_enter_loc.setScroller(new Scroller(this));
		atv_enter_loc.setMaxLines(1);
		atv_enter_loc.setVerticalScrollBarEnabled(true);
		atv_enter_loc.setMovementMethod(new ScrollingMovementMethod());

		atv_enter_loc.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				isSelected = true;
				isDropDownSelected = true;
				isEntered = true;
				// After a pick the field holds the chosen suggestion's description, which
				// GetPlaceDetails later stores as the from-address.
				selectedLocation = atv_enter_loc.getText().toString();
				atv_enter_loc.setSelection(0, atv_enter_loc.getText().length());
				atv_enter_loc.requestFocus();
				// Detaching the adapter stops the drop-down from listing suggestions for the
				// picked text; the next GetPlaces result attaches a fresh one.
				atv_enter_loc.setAdapter(null);
				// placeId must be set before GetPlaceDetails runs, because the task reads this
				// field rather than an argument. The task stores the picked text as the from-address
				// together with the place's coordinates.
				placeId = placeslist.get(position);

				GetPlaceDetails task1 = new GetPlaceDetails();
				// selectedLocation becomes args[0] in doInBackground.
				task1.execute(selectedLocation);
				atv_enter_loc.dismissDropDown();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides the soft keyboard now that a suggestion has been chosen.
				imm.hideSoftInputFromWindow(atv_enter_loc.getWindowToken(), 0);

			}
		});

	}

	/**
	 * Loads the map, configures its controls and centres it on the default
	 * position.
	 */
	private void initializeMap() {
		mGoogleMap = ((MapFragment) getFragmentManager().findFragmentById(
				R.id.map)).getMap();
		mGoogleMap.setMyLocationEnabled(true);
		mGoogleMap.getUiSettings().setZoomControlsEnabled(true);
		mGoogleMap.getUiSettings().setCompassEnabled(true);
		mGoogleMap.getUiSettings().setMyLocationButtonEnabled(true);
		mGoogleMap.getUiSettings().setAllGesturesEnabled(true);
		mGoogleMap.setTrafficEnabled(true);
		markerOptions = new MarkerOptions();

		// Fixed starting centre used until setCurrentPosition moves the camera.
		fromPosition = new LatLng(25.2048, 55.2708);
		mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(fromPosition,
				15));

	}

	private void setCurrentPosition() {

		// Both coordinates must be non-zero; a fix that lies exactly on zero latitude or zero
		// longitude is treated as no fix and only a toast is shown.
		if (GpsTrackingService.location.getLatitude() != 0
				&& GpsTrackingService.location.getLongitude() != 0) {
			// use current lat log
			TaxiAppSessionManager.getInstance().setLatitude(
					String.valueOf(GpsTrackingService.location.getLatitude()));
			TaxiAppSessionManager.getInstance().setLongitude(
					String.valueOf(GpsTrackingService.location.getLongitude()));

			TaxiAppSessionManager.getInstance().setFromLAT(
					String.valueOf(GpsTrackingService.location.getLatitude()));
			TaxiAppSessionManager.getInstance().setFromLONG(
					String.valueOf(GpsTrackingService.location.getLongitude()));
			ln = new LatLng(GpsTrackingService.location.getLatitude(),
					GpsTrackingService.location.getLongitude());
			// An empty address here means submit will reverse-geocode these coordinates before
			// moving on.
			TaxiAppSessionManager.getInstance().setFromAddress("");
			mGoogleMap
					.animateCamera(CameraUpdateFactory.newLatLngZoom(ln, 15));

		} else {
			Toast.makeText(this, "Current location not getting", Toast.LENGTH_LONG).show();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the field from the session on every resume; an empty session address clears
		// the field.
		if (TaxiAppSessionManager.getInstance().getFromAddress()
				.equalsIgnoreCase("")) {
			edLocToMap.setText(null);

		} else {
			edLocToMap.setText(TaxiAppSessionManager.getInstance()
					.getFromAddress());

		}
	}

	private void setUpUI() {

		initialiseWidgets();
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The two commas are always present, so the string is at least two characters
				// long, for example ",," when all three fields are blank, and setPickAddress runs
				// on every click.
				String address = edStreet.getText().toString() + ","
						+ edBuilding.getText().toString() + ","
						+ edLandMark.getText().toString();
				if (address.length() != 0) {
					TaxiAppSessionManager.getInstance()
							.setPickAddress(address);
				}

				// Three cases: coordinates and address go forward; coordinates without an address
				// start a reverse lookup; no coordinates stay here. Example: after a map tap
				// FromLAT is set and FromAddress is "", so the second case runs, and the
				// receiver's click after a successful lookup takes the first.
				if (TaxiAppSessionManager.getInstance().getFromLAT().length() != 0
						&& !TaxiAppSessionManager.getInstance()
								.getFromAddress().equalsIgnoreCase("")) {
					// Booking type "now" goes to DropActivity; otherwise package id "3" goes to
					// DropOffLocationActivity and any other id to BookingSummary.
					if (TaxiAppSessionManager.getInstance().getBookingType()
							.equals("now")) {
						startActivity(new Intent(PickUpActivity.this,
								DropActivity.class));
					} else if (TaxiAppSessionManager.getInstance()
							.getPackageId().equals("3")) {
						Intent i = new Intent(PickUpActivity.this,
								DropOffLocationActivity.class);
						startActivity(i);

					} else {
						Intent i = new Intent(PickUpActivity.this,
								BookingSummary.class);

						startActivity(i);
					}
				} else if (TaxiAppSessionManager.getInstance().getFromAddress()
						.equalsIgnoreCase("")
						&& TaxiAppSessionManager.getInstance().getFromLAT().length() != 0) {
					// need to pass the latlong and show address
					// from textbox
					startIntentService();
				} else {
					// With no coordinates the click stays on this screen and only
					// NetworkUtils.isConnected is called.
					NetworkUtils.isConnected(PickUpActivity.this);
				}

			}
		});
		// Tapping the address field opens MapActivity tagged as coming from the pickup screen.
		edLocToMap.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goToMap();

			}

			private void goToMap() {
				Intent i = new Intent(PickUpActivity.this, MapActivity.class);
				i.putExtra(AppConstants.KEY_FROM, AppConstants.FROM_PICKUP);
				startActivity(i);
			}
		});

	}

	/**
	 * Parses the session coordinate strings with Double.valueOf, so they must be numeric; the
	 * submit path reaches here only when FromLAT is non-empty. The receiver travels with the
	 * request so the reply lands in AddressResultReceiver.
	 */
	protected void startIntentService() {

		mLastLocation = new Location("");
		mLastLocation.setLatitude(Double.valueOf(TaxiAppSessionManager
				.getInstance().getFromLAT()));
		mLastLocation.setLongitude(Double.valueOf(TaxiAppSessionManager
				.getInstance().getFromLONG()));
		Intent intent = new Intent(this, FetchAddressIntentService.class);
		intent.putExtra("com.example.basiclocationsample.RECEIVER", mResultReceiver);
		intent.putExtra("com.example.basiclocationsample.LOCATION_DATA_EXTRA", mLastLocation);
		startService(intent);
	}

	private void initialiseWidgets() {
		submit = (Button) findViewById(R.id.button_submit);

		// Starts empty; each GetPlaces result swaps in a new adapter.
		adapter = new ArrayAdapter<String>(this, R.layout.item_list);
		atv_enter_loc = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView1);
		adapter.setNotifyOnChange(true);
		edLocToMap = (EditText) findViewById(R.id.editText11);

		atv_enter_loc.setAdapter(adapter);
		edStreet = (EditText) findViewById(R.id.editText2);
		edBuilding = (EditText) findViewById(R.id.editText3);
		edLandMark = (EditText) findViewById(R.id.editText4);

		atv_enter_loc.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() == 0) {
					isEntered = false;

				}
				// count is the number of characters just inserted, and a lookup runs only when it
				// leaves remainder 1 on division by 3. Typing one character (1) or pasting four
				// (4) starts a lookup, while pasting two (2) or deleting (0) does not; each lookup
				// sends the whole current text.
				if ((count % 3) == 1) {
					// Empties the current suggestions before the new lookup replaces them.
					adapter.clear();
					GetPlaces task = new GetPlaces();
					task.execute(atv_enter_loc.getText().toString());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {

		super.onStop();
	}

	/**
	 * A key is read only if present, so a bundle holding just one key changes only that field.
	 */
	private void updateValuesFromBundle(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			if (savedInstanceState.keySet().contains(ADDRESS_REQUESTED_KEY)) {
				mAddressRequested = savedInstanceState
						.getBoolean(ADDRESS_REQUESTED_KEY);
			}

			if (savedInstanceState.keySet().contains(LOCATION_ADDRESS_KEY)) {
				mAddressOutput = savedInstanceState.getString(LOCATION_ADDRESS_KEY);

			}
		}
	}

	/**
	 * Receives the reverse-geocoding reply for startIntentService and feeds it back into the
	 * submit flow.
	 */
	class AddressResultReceiver extends ResultReceiver {
		public AddressResultReceiver(Handler handler) {
			super(handler);
		}

		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {

			// The result string is read first for either code: on code 0 it is the address,
			// otherwise it is the text shown in the failure toast.
			mAddressOutput = resultData.getString("com.example.basiclocationsample.RESULT_DATA_KEY");
			if (resultCode == 0) {
				displayAddressOutput(mAddressOutput);
			} else {
				displayAddressOutput("");
			}
			// The request is no longer pending whatever the outcome.
			mAddressRequested = false;
		}

		/**
		 * With an address this goes on as submit does, by booking type; on failure it shows why and
		 * stays.
		 */
		private void displayAddressOutput(String address) {
			// Stored before the click, so the click sees a non-empty address and moves on; on
			// failure the empty address leaves the next submit on the reverse-lookup path.
			TaxiAppSessionManager.getInstance().setFromAddress(address);
			if (address.length() != 0) {
				submit.performClick();
			} else {
				Toast.makeText(PickUpActivity.this, mAddressOutput, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 
	 * Fetch Places details
	 * 
	 */
	class GetPlaceDetails extends AsyncTask<String, Void, JSONObject> {
		/**
		 * Runs off the main thread and writes the place coordinates and the address given as
		 * args[0] into the session. On an IO or JSON error the session keeps its previous
		 * coordinates and address, and a JSON object is still returned.
		 */
		@Override
		protected JSONObject doInBackground(String... args) {
			Log.d("gottaGo", "ms");
			JSONObject jPlace = new JSONObject();
			StringBuffer sb = null;
			URL googlePlaces;
			try {
				googlePlaces = new URL(
						URLConstants.PLACES_URL + "details/json?"
								+ "placeid=" + placeId + "&"
								+ "key=YOUR_PLACES_API_KEY");

				Log.e("url", "place details request for " + placeId);

				URLConnection tc = googlePlaces.openConnection();

				String line;
				sb = new StringBuffer();
				// try-with-resources closes the reader after the body is read line by line into
				// one string without line breaks.
				try (BufferedReader in = new BufferedReader(new InputStreamReader(
						tc.getInputStream()))) {
					while ((line = in.readLine()) != null) {
						sb.append(line);
					}
				}
				jPlace = new JSONObject(sb.toString());
				Log.e("place details", jPlace.toString());

				// getString returns the numeric lat and lng values as text, which the session
				// stores as is.
				String latitude = jPlace.getJSONObject("result")
						.getJSONObject("geometry").getJSONObject("location")
						.getString("lat");

				String longitude = jPlace.getJSONObject("result")
						.getJSONObject("geometry").getJSONObject("location")
						.getString("lng");

				// These writes come after both coordinates are read, so a missing key throws
				// before the session is touched.
				TaxiAppSessionManager.getInstance().setFromAddress(args[0]);
				TaxiAppSessionManager.getInstance().setFromLAT(
						latitude);
				TaxiAppSessionManager.getInstance().setFromLONG(
						longitude);

			} catch (IOException e) {
				Log.e("YourApp5", "ms", e);

			} catch (JSONException e) {
				Log.e("YourApp6", "ms", e);

			}

			return jPlace;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// Only logs; the session writes already happened in doInBackground.
			Log.e("YourApp10", "ms");

		}
	}

	/**
	 * 
	 * Fetch Places from google Places api
	 * 
	 */
	class GetPlaces extends AsyncTask<String, Void, ArrayList<String>> {
		// The place ids of this lookup; placeslist takes them on the UI thread with the new adapter.
		ArrayList<String> placeIds = new ArrayList<String>();

		@Override
		protected ArrayList<String> doInBackground(String... args) {
			Log.d("gottaGo", "ms");
			ArrayList<String> predictionsArr = new ArrayList<String>();
			JSONObject predictions;
			StringBuffer sb = null;
			URL googlePlaces;
			try {
				// The typed text is URL-encoded, so for example a space is sent as "+".
				String encoded = URLEncoder.encode(args[0], "UTF-8");
				googlePlaces = new URL(
						URLConstants.PLACES_URL + "autocomplete/json?"
								+ "input=" + encoded + "&components=country:are"
								+ "&" + "language=en&sensor=true&"
								+ "key=YOUR_PLACES_API_KEY");

				URLConnection tc = googlePlaces.openConnection();

				String line;
				sb = new StringBuffer();
				try (BufferedReader in = new BufferedReader(new InputStreamReader(
						tc.getInputStream()))) {
					while ((line = in.readLine()) != null) {
						sb.append(line);
					}
				}
				predictions = new JSONObject(sb.toString());
				JSONArray ja = new JSONArray(predictions.getString("predictions"));
				// placeIds is filled here, so entry i matches entry i of predictionsArr.
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jo = (JSONObject) ja.get(i);
					predictionsArr.add(jo.getString("description"));
					placeIds.add(jo.getString("place_id"));
				}
			} catch (IOException e) {
				Log.e("YourApp5", "ms", e);
			} catch (JSONException e) {
				Log.e("YourApp6", "ms", e);
			}
			return predictionsArr;
		}

		@Override
		protected void onPostExecute(ArrayList<String> result) {
			Log.e("YourApp10", "ms");
			
			if (result != null) 
			{
				Log.d("YourApp postexecute ", "ms " + result.size());
				// A new adapter is built for every result, which also re-attaches suggestions
				// after onItemClick detached the adapter.
				adapter = new ArrayAdapter<String>(PickUpActivity.this, R.layout.item_list);
				adapter.setNotifyOnChange(true);
				atv_enter_loc.setAdapter(adapter);
				// Assigned together with the new adapter, so position p in the drop-down matches
				// placeslist.get(p) when onItemClick reads it.
				placeslist = placeIds;

				for (String string : result) 
				{

					Log.d("YourApp", "onPostExecute : result = " + string);
					adapter.add(string);
					adapter.notifyDataSetChanged();
				}

				Log.d("YourApp", "onPostExecute : autoCompleteAdapter"
						+ adapter.getCount());

			}
		}
	}

}
