/*
 * Shows the profile settings screen with the user's name and rows for updating info, history,
 * terms of use and sharing. Only the update row opens another screen (the profile editor); the
 * share row is hidden, and the update row is hidden for a driver login.
 */
package com.ralbevio.ralbevio.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralbevio.ralbevio.R;
import com.ralbevio.ralbevio.User.BaseActivity;
import com.ralbevio.ralbevio.User.EditProfileInfo;
import com.ralbevio.ralbevio.controller.TaxiAppSessionManager;

public class SettingsActivity extends BaseActivity{

	RelativeLayout rl_updateInfo,rl_history,rl_termsOfUse,rl_share;
	TextView tv_edit,tv_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_profile);
		initializeViews();
		setClickListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshed on each resume so a name changed in the profile editor appears when returning
		// here.
		setValues();
	}

	private void setValues() {
		// An empty stored name leaves whatever text the layout already holds.
		if (TaxiAppSessionManager.getInstance().getUserName().length() > 0) {
			tv_name.setText(TaxiAppSessionManager.getInstance().getUserName());
		}
	}

	private void initializeViews() {
		tv_name = (TextView)findViewById(R.id.tv_name);
		rl_updateInfo = (RelativeLayout)findViewById(R.id.rl_updateinfo);
		rl_history = (RelativeLayout)findViewById(R.id.rl_history);
		rl_termsOfUse = (RelativeLayout)findViewById(R.id.rl_termsofuse);
		rl_share = (RelativeLayout)findViewById(R.id.rl_share);
		rl_share.setVisibility(View.INVISIBLE);
		// The driver login flag from the session decides whether the profile editor can be reached
		// from here.
		if (TaxiAppSessionManager.getInstance().getIsDriverLogin()) {
			rl_updateInfo.setVisibility(View.GONE);
		} else {
			rl_updateInfo.setVisibility(View.VISIBLE);
		}
	}

	private void setClickListener() {

		rl_updateInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(SettingsActivity.this, EditProfileInfo.class));
			}
		});

		rl_history.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});

		rl_termsOfUse.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

			}
		});

		rl_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

			}
		});

	}
}
