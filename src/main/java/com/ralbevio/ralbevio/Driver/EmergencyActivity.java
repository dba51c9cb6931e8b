/*
 * Shows the emergency screen layout and keeps the display on while it is visible, without
 * attaching any listeners.
 */
package com.ralbevio.ralbevio.Driver;

import android.os.Bundle;
import android.view.WindowManager;

import com.ralbevio.ralbevio.R;
import com.ralbevio.ralbevio.User.BaseActivity;

public class EmergencyActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_emergeency_screen);
		 this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
	}

}
