/*
 * Runs the trip meter. onCreate sets the clock base, taking it from the session when resumed, runs
 * updateTrip once, and then a Handler on the main thread re-posts the runnable every 1000 ms. Each
 * tick reads the shared static GpsTrackingService.location, adds to distance in metres and writes
 * the rounded figures back to TaxiAppSessionManager, so the session always holds the latest tick.
 * Ending the trip stops the ticks, runs one last update and hands over to EndTripActivity;
 * onDestroy also removes the callbacks so no tick runs after the screen is gone.
 */
package com.ralbevio.ralbevio.Driver;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ralbevio.ralbevio.R;
import com.ralbevio.ralbevio.User.BaseActivity;
import com.ralbevio.ralbevio.controller.TaxiAppSessionManager;
import com.ralbevio.ralbevio.map.path.GpsTrackingService;

import java.util.Locale;

/**
 * The trip under way. Every second it adds the distance between the last used GPS fix and a newer
 * one, shows distance and elapsed time, and keeps both in the session (km with 2 decimals, whole
 * minutes), where EndTripActivity reads them.
 */
public class OnGoingTripActivity extends BaseActivity implements View.OnClickListener {
	TextView txtDistance, txtTime;
	Button btnEndTrip;
	/**
	 * The fix counted last. It is compared by reference, so a step is added only when the service
	 * publishes a new Location object.
	 */
	Location lastFix;
	/** Metres driven so far. */
	double distance = 0;
	/** elapsedRealtime at which the trip's clock reads zero. */
	long startTime;
	/**
	 * Created during field initialisation on the main thread, so the runnable runs there and may
	 * touch the views.
	 */
	final Handler handler = new Handler();

	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			updateTrip();
			// Re-posting itself after the work makes a repeating timer. Ticks drift a little, but
			// the shown time comes from elapsedRealtime and not from counting ticks.
			handler.postDelayed(this, 1000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ongoing_trip);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		invalidateOptionsMenu();
		txtDistance = (TextView) findViewById(R.id.txtDistance);
		txtTime = (TextView) findViewById(R.id.txtTime);
		btnEndTrip = (Button) findViewById(R.id.button_end_trip);
		btnEndTrip.setOnClickListener(this);

		long seconds = 0;
		// A resumed trip carries on from the values stored in the session.
		if (getIntent().getBooleanExtra("resume", false)) {
			// The session holds km with two decimals, so this turns it back into metres: "3.47"
			// gives 3470 m, within 5 m of the distance before the resume.
			distance = toNumber(TaxiAppSessionManager.getInstance().getDistance()) * 1000;
			// The cast binds before the multiplication: "12" gives 12 * 60 = 720 s. Because
			// duration is stored in whole minutes, up to 59 s of the earlier trip are not carried
			// over.
			seconds = (long) toNumber(TaxiAppSessionManager.getInstance().getDuration()) * 60;
		}
		// Moving the start back by the resumed seconds makes the clock continue: with 720 s, the
		// first tick shows 00:12:00. elapsedRealtime is unaffected by changes to the wall clock.
		startTime = SystemClock.elapsedRealtime() - seconds * 1000;
		// The first tick takes the current fix as the starting point.
		updateTrip();
		handler.postDelayed(runnable, 1000);
	}

	/**
	 * Back does nothing, so the trip is left only through the end trip button.
	 */
	@Override
	public void onBackPressed() {

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem mSettingsMenuItem = menu.findItem(R.id.action_settings);
		mSettingsMenuItem.setVisible(false);
		MenuItem mSearchMenuItem = menu.findItem(R.id.action_search);
		mSearchMenuItem.setVisible(false);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(runnable);
	}

	@Override
	public void onClick(View v) {
		if (v == btnEndTrip) {
			// The ticks stop first so none runs after the final update. That update writes the
			// latest totals to the session before EndTripActivity reads them.
			handler.removeCallbacks(runnable);
			updateTrip();
			startActivity(new Intent(OnGoingTripActivity.this, EndTripActivity.class));
			// Finishing removes this screen from the back stack.
			finish();
		}
	}

	/**
	 * Adds the step to a new fix, shows the totals and stores them in the session. GpsTrackingService
	 * holds a 0,0 location until it has a fix, which is skipped.
	 */
	private void updateTrip() {
		Location fix = GpsTrackingService.location;
		// A fix is skipped when it is null, when it is the object already counted, or when it is
		// the 0,0 placeholder.
		if (fix != null && fix != lastFix && (fix.getLatitude() != 0 || fix.getLongitude() != 0)) {
			if (lastFix != null) {
				// distanceTo gives metres. The first valid fix only sets lastFix, so the meter
				// counts from there.
				distance += lastFix.distanceTo(fix);
			}
			lastFix = fix;
		}
		// Integer division drops the part second.
		long seconds = (SystemClock.elapsedRealtime() - startTime) / 1000;
		// Locale.US forces a dot as the decimal mark so toNumber can parse the value again when
		// the trip resumes: 3468.7 m gives "3.47".
		String km = String.format(Locale.US, "%.2f", distance / 1000);
		txtDistance.setText("Distance : " + km + " km");
		// Hours do not wrap: 3725 s shows 01:02:05.
		txtTime.setText(String.format(Locale.US, "Time : %02d:%02d:%02d",
				seconds / 3600, (seconds / 60) % 60, seconds % 60));
		TaxiAppSessionManager.getInstance().setDistance(km);
		// Whole minutes only: 3725 s is stored as "62".
		TaxiAppSessionManager.getInstance().setDuration(String.valueOf(seconds / 60));
	}

	/** "" (nothing stored) counts as 0. */
	private static double toNumber(String value) {
		// Any other text that is not a number makes parseDouble throw NumberFormatException.
		return value.length() == 0 ? 0 : Double.parseDouble(value);
	}
}
