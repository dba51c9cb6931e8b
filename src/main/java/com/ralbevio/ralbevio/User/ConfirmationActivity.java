/*
 * Reads the static bookingId once in onCreate, shows it as the reference and offers a button back
 * to HomeActivity; a null bookingId shows as "Reference: null".
 */
package com.ralbevio.ralbevio.User;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralbevio.ralbevio.R;
import com.ralbevio.ralbevio.home.HomeActivity;

/**
 * Shown when the payment page confirms a package booking.
 */
public class ConfirmationActivity extends BaseActivity {

	/**
	 * The booking reference, set by WebAppInterface before startActivity.
	 */
	public static String bookingId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirmation);
		((TextView) findViewById(R.id.textView_reference)).setText("Reference: " + bookingId);
		((Button) findViewById(R.id.button_home)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Home opens on top. This screen is not finished, so it stays on the back stack.
				startActivity(new Intent(ConfirmationActivity.this, HomeActivity.class));
			}
		});
	}
}
