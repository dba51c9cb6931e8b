/*
 * Checks two driver screens: each emergency row dials its number directly and the admin row opens
 * support, and the job list fills with fixed sample rows.
 */
package com.ralbevio.ralbevio;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbevio.ralbevio.Driver.AdminSupportActivity;
import com.ralbevio.ralbevio.Driver.DriverJobActivity;
import com.ralbevio.ralbevio.Driver.EmergencyNumberActivity;

import org.junit.Test;

/** The emergency screen and the job list. */
public class DriverScreensTest extends AppTestSupport {

	@Test
	public void emergencyNumbersAreCalledAndAdminSupportOpens() {
		Activity sos = start(EmergencyNumberActivity.class);
		// Rows and numbers are paired by index, so the loop needs both arrays to keep the same
		// length and order.
		int[] rows = { R.id.textView2, R.id.textview33, R.id.textView4 };
		String[] numbers = { "tel:999", "tel:998", "tel:997" };
		for (int i = 0; i < rows.length; i++) {
			tap(sos, rows[i]);
			Intent call = nextStarted(sos);
			// ACTION_CALL places the call without stopping at the dialer, unlike ACTION_DIAL.
			assertEquals(Intent.ACTION_CALL, call.getAction());
			assertEquals(numbers[i], call.getDataString());
		}
		tap(sos, R.id.textView_call_admin);
		assertStarted(AdminSupportActivity.class, nextStarted(sos));
	}

	@Test
	public void jobListShowsItsElevenSampleRows() {
		Activity jobs = start(DriverJobActivity.class);
		ListView list = jobs.findViewById(R.id.listView_jobitems);
		assertEquals(11, list.getAdapter().getCount());
		// ListView children exist only once the list is laid out; the first row's pickup and
		// drop-off come from the sample data.
		TextView pickup = list.getChildAt(0).findViewById(R.id.textView_job_pickup);
		assertEquals("AL TIMU", pickup.getText().toString());
		TextView drop = list.getChildAt(0).findViewById(R.id.textView_job_dropoff);
		assertEquals("AL THUHA", drop.getText().toString());
	}
}
