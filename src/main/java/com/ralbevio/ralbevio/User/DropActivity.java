/*
 * Lets the user choose a drop-off point, either by tapping the map or by picking a place
 * suggestion. It stores the point's coordinates and address in the TaxiAppSessionManager
 * singleton, which the submit button reads before opening BookingDetailsMapactivity. Typing runs
 * GetPlaces, which fills the adapter with suggestion descriptions and placeslist with the matching
 * place ids; picking one runs GetPlaceDetails, which stores that place's coordinates and moves the
 * map. A map tap stores the tapped coordinates and clears the drop address, so submit
 * reverse-geocodes them. AddressResultReceiver takes replies from FetchAddressIntentService,
 * stores them as the drop address and opens BookingEditActivity.
 */
package com.ralbevio.ralbevio.User;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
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
import com.ralbevio.ralbevio.map.path.BookingDetailsMapactivity;
import com.ralbevio.ralbevio.map.path.GpsTrackingService;
import com.ralbevio.ralbevio.utilities.URLConstants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DropActivity extends BaseActivity {
	public boolean isFromPickUp;
	static final int PICK_UP = 1;
	Button submit;


	/**
	 * Bundle keys that updateValuesFromBundle reads to restore the request flag and the last
	 * address when the activity is recreated.
	 */
	protected static final String ADDRESS_REQUESTED_KEY = "address-request-pending";
	protected static final String LOCATION_ADDRESS_KEY = "location-address";

	protected static final String TAG = "basic-location-sample";
	protected Location mLastLocation;

	/**
	 * Passed to FetchAddressIntentService as an extra. It is built in onCreate with a Handler on
	 * the UI thread, so its callbacks run on that thread.
	 */
	private AddressResultReceiver mResultReceiver;

	AutoCompleteTextView atv_enter_loc;

	public ArrayAdapter<String> adapter;
	/**
	 * Place ids in the same order as the suggestion texts in adapter, so the position of a clicked
	 * suggestion indexes its id here. Each GetPlaces result replaces the whole list.
	 */
	ArrayList<String> placeslist;
	/**
	 * Id of the last chosen suggestion; GetPlaceDetails reads this field rather than taking an
	 * argument.
	 */
	String placeId;

	// EditText for more details on the address
	public EditText edStreet;

	// Place description chosen from the suggestions
	private String selectedLocation = "";

	// GoogleMap & LatLng
	GoogleMap mGoogleMap;
	/**
	 * Current drop point, set by a map tap or by setCurrentPosition.
	 */
	LatLng ln;
	MarkerOptions markerOptions;
	LatLng fromPosition;
	LatLng toPosition;

	// Shows the pickup address
	public EditText edLocToMap;

	/**
	 * Both become true when a suggestion is picked and false on a map tap; isEntered also goes
	 * false when the text field is emptied.
	 */
	public boolean isEntered = false;
	public boolean isSelected = false;

	/**
	 * Tracks whether the user has requested an address. Becomes true when the
	 * user requests an address and false when the address (or an error message)
	 * is delivered.
	 */
	protected boolean mAddressRequested;

	/**
	 * The formatted location address.
	 */
	protected String mAddressOutput;

	/**
	 * setUpUI must run before the listeners below are attached, because it assigns atv_enter_loc
	 * and submit. initializeMap moves the camera to a fixed default, and setCurrentPosition then
	 * moves it to the GPS fix if there is one.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_drop_off_screen_new);
		Log.d("location", "pickup car" + TaxiAppSessionManager.getInstance().getCarType());
		setUpUI();
		mResultReceiver = new AddressResultReceiver(new Handler());
		mAddressRequested = false;
		mAddressOutput = "";
		updateValuesFromBundle(savedInstanceState);
		placeslist = new ArrayList<String>();
		mGoogleMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
		initializeMap();
		setCurrentPosition();
		mGoogleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

			@Override
			public void onMapClick(LatLng point) {
				isEntered = false;
				isSelected = false;
				selectedLocation = "";
				ln = point;
				// The tapped point is wrapped in a Location with an empty provider name.
				mLastLocation = new Location("");
				mLastLocation.setLatitude(point.latitude);
				mLastLocation.setLongitude(point.longitude);
				mAddressRequested = true;
				// Clearing first leaves only the new tap's marker on the map.
				mGoogleMap.clear();
				mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(point, 15));
				mGoogleMap.addMarker(new MarkerOptions().position(point));
				String toLat = String.valueOf(ln.latitude);
				String toLong = String.valueOf(ln.longitude);
				TaxiAppSessionManager.getInstance().setToLAT(toLat);
				TaxiAppSessionManager.getInstance().setToLONG(toLong);
				// An empty drop address makes the submit handler reverse-geocode these coordinates
				// instead of keeping an address from an earlier pick; selectedLocation was cleared
				// above for the same reason.
				TaxiAppSessionManager.getInstance().setToAddress("");
			}
		});

		atv_enter_loc.setScroller(new Scroller(this));
		atv_enter_loc.setMaxLines(1);
		atv_enter_loc.setVerticalScrollBarEnabled(true);
		atv_enter_loc.setMovementMethod(new ScrollingMovementMethod());
		atv_enter_loc.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				isSelected = true;
				isEntered = true;
				// Detaching the adapter keeps the drop-down from offering suggestions for the
				// chosen text; a later GetPlaces result attaches a fresh adapter.
				atv_enter_loc.setAdapter(null);
				// Stored so that submit uses the picked description as the drop address instead of
				// reverse geocoding.
				selectedLocation = atv_enter_loc.getText().toString();

				// position indexes placeslist, which GetPlaces filled in the same order as the
				// adapter entries.
				placeId = placeslist.get(position);
				GetPlaceDetails task1 = new GetPlaceDetails();
				task1.execute();
				atv_enter_loc.dismissDropDown();
				// Hides the soft keyboard so the map is visible again after a pick.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(atv_enter_loc.getWindowToken(), 0);
				}
		});
	}

	/**
	 * Configures the map controls and moves the camera to the default
	 * position.
	 */
	private void initializeMap() {
		// Turns on the my-location layer, controls, gestures and traffic, then animates to
		// fromPosition at zoom 15.
		mGoogleMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();

		mGoogleMap.setMyLocationEnabled(true);
		mGoogleMap.getUiSettings().setZoomControlsEnabled(true);
		mGoogleMap.getUiSettings().setCompassEnabled(true);
		mGoogleMap.getUiSettings().setMyLocationButtonEnabled(true);
		mGoogleMap.getUiSettings().setAllGesturesEnabled(true);
		mGoogleMap.setTrafficEnabled(true);

		markerOptions = new MarkerOptions();

		fromPosition = new LatLng(25.2048, 55.2708);
		mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(fromPosition, 15));
	}

	private void setCurrentPosition() {
		// Reads the static location kept by GpsTrackingService; an exact 0.0 in either latitude or
		// longitude is taken as "no fix", and only a toast is shown.
		if (GpsTrackingService.location.getLatitude() != 0.0 && GpsTrackingService.location.getLongitude() != 0.0) {
			TaxiAppSessionManager.getInstance().setLatitude(String.valueOf(GpsTrackingService.location.getLatitude()));
			TaxiAppSessionManager.getInstance().setLongitude(String.valueOf(GpsTrackingService.location.getLongitude()));
			// The current fix is stored as both the current and the drop coordinates, and the drop
			// address is cleared. Submitting without choosing a point therefore reverse-geocodes
			// the user's own position.
			TaxiAppSessionManager.getInstance().setToLAT(String.valueOf(GpsTrackingService.location.getLatitude()));
			TaxiAppSessionManager.getInstance()
					.setToLONG(String.valueOf(GpsTrackingService.location.getLongitude()));
			ln = new LatLng(GpsTrackingService.location.getLatitude(), GpsTrackingService.location.getLongitude());
			TaxiAppSessionManager.getInstance().setToAddress("");
			mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(ln, 15));
		} else
			Toast.makeText(this, "Current location not getting", Toast.LENGTH_LONG).show();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so a pickup address changed on another screen shows here. An empty
		// address clears the field rather than showing an empty string.
		if (TaxiAppSessionManager.getInstance().getFromAddress().equalsIgnoreCase("")) {
			edLocToMap.setText(null);
		} else {
			edLocToMap.setText(TaxiAppSessionManager.getInstance().getFromAddress());
		}
	}


	private void setUpUI() {
		initialiseWidgets();
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Geocoder geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
				// A picked suggestion's text takes priority over reverse geocoding.
				if (selectedLocation.length() != 0) {
					TaxiAppSessionManager.getInstance().setToAddress(selectedLocation);
				}
				// Reverse geocoding runs only when no drop address is stored yet but drop
				// coordinates are.
				if (TaxiAppSessionManager.getInstance().getToAddress().equalsIgnoreCase("")
						&& TaxiAppSessionManager.getInstance().getToLAT().length() != 0) {
					Double lat = Double.valueOf(TaxiAppSessionManager.getInstance().getToLAT());
					Double lng = Double.valueOf(TaxiAppSessionManager.getInstance().getToLONG());
					try {
						List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);
						// Builds "line,locality,country" from the first match, and "null" fills in
						// any part that is missing. No match or an IOException leaves the drop
						// address empty.
						if (addresses != null && !addresses.isEmpty()) {
							String address = String.valueOf(addresses.get(0).getAddressLine(0)) + ","
									+ addresses.get(0).getLocality() + "," + addresses.get(0).getCountryName();
							TaxiAppSessionManager.getInstance().setToAddress(address);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// Without a stored drop latitude the tap does nothing; otherwise the pickup and
				// drop values are logged and the booking details screen opens.
				if (TaxiAppSessionManager.getInstance().getToLAT().length() != 0) {
					Log.e("pick-lat", TaxiAppSessionManager.getInstance().getFromLAT());
					Log.e("pick-long", TaxiAppSessionManager.getInstance().getFromLONG());
					Log.e("pick-add", TaxiAppSessionManager.getInstance().getFromAddress());
					Log.e("drop-lat", TaxiAppSessionManager.getInstance().getToLAT());
					Log.e("drop-long", TaxiAppSessionManager.getInstance().getToLONG());
					Log.e("drop-add", TaxiAppSessionManager.getInstance().getToAddress());
					startActivity(new Intent(DropActivity.this, BookingDetailsMapactivity.class));
				}
			

			}
		});

	}

	/**
	 * Creates an intent, adds location data to it as an extra, and starts the
	 * intent service for fetching an address.
	 */
	protected void startIntentService() {

		mLastLocation = new Location("");
		// Built from the pickup (From) coordinates, not the drop ones. An empty or non-numeric
		// stored value makes Double.valueOf throw NumberFormatException.
		mLastLocation.setLatitude(Double.valueOf(TaxiAppSessionManager.getInstance().getFromLAT()));
		mLastLocation.setLongitude(Double.valueOf(TaxiAppSessionManager.getInstance().getFromLONG()));
		Toast.makeText(
				this,
				"From Latitude" + TaxiAppSessionManager.getInstance().getFromLAT() + "\n From Long:"
						+ TaxiAppSessionManager.getInstance().getFromLONG(), Toast.LENGTH_SHORT).show();
		// Create an intent for passing to the intent service responsible for
		// fetching the address.
		Intent intent = new Intent(this, FetchAddressIntentService.class);

		// Pass the result receiver as an extra to the service.
		intent.putExtra("com.example.basiclocationsample.RECEIVER", mResultReceiver);

		// Pass the location data as an extra to the service.
		intent.putExtra("com.example.basiclocationsample.LOCATION_DATA_EXTRA", mLastLocation);

		// Start the service.
		startService(intent);
	}

	/**
	 * Initialize the Widgets in the view.
	 */
	private void initialiseWidgets() {
		submit = (Button) findViewById(R.id.button_submit_drop_off);
		// Starting, empty suggestion adapter; each GetPlaces result replaces it.
		adapter = new ArrayAdapter<String>(this, R.layout.item_list);
		atv_enter_loc = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView1);
		adapter.setNotifyOnChange(true);
		edLocToMap = (EditText) findViewById(R.id.editText11);
		atv_enter_loc.setAdapter(adapter);
		edStreet = (EditText) findViewById(R.id.editText2);

		atv_enter_loc.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() == 0)
					isEntered = false;
				// Fetch suggestions only for some edit sizes to limit requests
				if (count % 3 == 1) {
					// Old suggestions are dropped at once; the lookup sends the field's whole
					// current text, not only the change.
					adapter.clear();
					GetPlaces task = new GetPlaces();
					task.execute(atv_enter_loc.getText().toString());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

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
	 * Updates fields based on data stored in the bundle.
	 * 
	 * @param savedInstanceState
	 *            The activity state saved in the Bundle.
	 */
	private void updateValuesFromBundle(Bundle savedInstanceState) {
		// Nothing is restored on a first launch, when the bundle is null.
		if (savedInstanceState != null) {
			// Check savedInstanceState to see if the address was previously
			// requested.
			if (savedInstanceState.keySet().contains(ADDRESS_REQUESTED_KEY)) {
				mAddressRequested = savedInstanceState.getBoolean(ADDRESS_REQUESTED_KEY);
			}
			// Check savedInstanceState to see if the location address string was
			// previously found and stored in the Bundle.
			if (savedInstanceState.keySet().contains(LOCATION_ADDRESS_KEY)) {
				mAddressOutput = savedInstanceState.getString(LOCATION_ADDRESS_KEY);
			}
		}
	}

	/**
	 * Receiver for data sent from FetchAddressIntentService.
	 */
	class AddressResultReceiver extends ResultReceiver {
		/**
		 * The Handler decides which thread onReceiveResult runs on.
		 */
		public AddressResultReceiver(Handler handler) {
			super(handler);
		}

		/**
		 * Receives data sent from FetchAddressIntentService and stores the
		 * drop address.
		 */
		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			// Use the address string sent from the intent service, or an
			// empty one on failure.

			mAddressOutput = resultData.getString("com.example.basiclocationsample.RESULT_DATA_KEY");
			// Code 0 counts as success; any other code stores an empty address. In both cases
			// displayAddressOutput opens BookingEditActivity.
			if (resultCode == 0) {
				displayAddressOutput(mAddressOutput);
			} else {
				displayAddressOutput("");
			}

			// Cleared after every reply, error or not.
			mAddressRequested = false;

		}

		private void displayAddressOutput(String address) {
			TaxiAppSessionManager.getInstance().setToAddress(address);
			startActivity(new Intent(DropActivity.this, BookingEditActivity.class));
		}
	}


	class GetPlaceDetails extends AsyncTask<String, Void, LatLng> {

		@Override
		protected void onPreExecute() {
			// The progress dialog shown here is hidden in onPostExecute whatever the outcome.
			showProgress(DropActivity.this);
		}

		protected LatLng doInBackground(String... args) {
			Log.d("gottaGo", "ms");
			LatLng pos = null;
			JSONObject jPlace = new JSONObject();
			try {
				// Requests details for the placeId field set in onItemClick.
				URL googlePlaces = new URL(URLConstants.PLACES_URL + "details/json?placeid="
						+ placeId + "&key=YOUR_API_KEY");
				Log.e("url", googlePlaces.toString());
				URLConnection tc = googlePlaces.openConnection();
				String line;
				StringBuffer sb = new StringBuffer();

				try (BufferedReader in = new BufferedReader(new InputStreamReader(tc.getInputStream()))) {
					while ((line = in.readLine()) != null) {
						sb.append(line);
					}
				}
				jPlace = new JSONObject(sb.toString());
				Log.e("place details", jPlace.toString());
				// Reads result.geometry.location; a missing key throws JSONException, which is
				// logged and leaves pos null.
				String latitude = jPlace.getJSONObject("result").getJSONObject("geometry").getJSONObject("location")
						.getString("lat");
				String longitude = jPlace.getJSONObject("result").getJSONObject("geometry").getJSONObject("location")
						.getString("lng");
				pos = new LatLng(Double.valueOf(latitude), Double.valueOf(longitude));
				// Drop coordinates are stored from the background thread before onPostExecute
				// runs.
				TaxiAppSessionManager.getInstance().setToLAT(latitude);
				TaxiAppSessionManager.getInstance().setToLONG(longitude);

			} catch (IOException e) {
				Log.e("YourApp5", "ms", e);
			} catch (JSONException e) {
				Log.e("YourApp6", "ms", e);
			}
			return pos;
		}

		protected void onPostExecute(LatLng result) {
			Log.e("YourApp10", "ms");
			// Progress is hidden on both success and failure. The map moves only when coordinates
			// came back; without them the picked text is dropped, so it is not stored with the
			// earlier coordinates.
			hideProgress();
			if (result != null) {
				mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(result, 15));
				mGoogleMap.addMarker(new MarkerOptions().position(result));
			} else {
				selectedLocation = "";
			}
		}
	}

	class GetPlaces extends AsyncTask<String, Void, ArrayList<String>> {
		// The place ids of this lookup; placeslist takes them on the UI thread with the new adapter.
		ArrayList<String> placeIds = new ArrayList<String>();

		protected ArrayList<String> doInBackground(String... args) {
			Log.d("gottaGo", "ms");
			ArrayList<String> predictionsArr = new ArrayList<String>();
			try {
				// The typed text is URL-encoded as UTF-8, so spaces and symbols survive in the
				// query.
				URL googlePlaces = new URL(
						URLConstants.PLACES_URL + "autocomplete/json?input="
								+ URLEncoder.encode(args[0], "UTF-8")
								+ "&components=country:are&language=en&sensor=true&key=YOUR_API_KEY");
				URLConnection tc = googlePlaces.openConnection();

				String line;
				StringBuffer sb = new StringBuffer();

				try (BufferedReader in = new BufferedReader(new InputStreamReader(tc.getInputStream()))) {
					while ((line = in.readLine()) != null) {
						sb.append(line);
					}
				}

				JSONObject predictions = new JSONObject(sb.toString());

				// Each prediction adds its description and its place_id at the same index, which
				// is how a clicked suggestion is mapped to an id.
				JSONArray ja = new JSONArray(predictions.getString("predictions"));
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

			// On a network or parse failure this returns the entries read before the failure,
			// possibly none.
			return predictionsArr;
		}

		protected void onPostExecute(ArrayList<String> result) {
			Log.e("YourApp10", "ms");
			// An empty list still installs a fresh empty adapter, which removes the old
			// suggestions.
			if (result != null) {
				Log.d("YourApp postexecute ", "ms " + result.size());
				// A new adapter is attached, and placeslist is swapped at the same moment, so
				// suggestion positions and id positions stay in step.
				adapter = new ArrayAdapter<String>(DropActivity.this, R.layout.item_list);
				adapter.setNotifyOnChange(true);
				atv_enter_loc.setAdapter(adapter);
				placeslist = placeIds;

				for (String string : result) {
					Log.d("YourApp", "onPostExecute : result = " + string);
					adapter.add(string);
					adapter.notifyDataSetChanged();
				}
				Log.d("YourApp", "onPostExecute : autoCompleteAdapter" + adapter.getCount());
			}
		}
	}
	}
