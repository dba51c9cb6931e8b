/*
 * Shows the admin support layout and keeps the screen on while it is visible; it has no listeners
 * or data of its own.
 */
package com.ralbevio.ralbevio.Driver;

import android.os.Bundle;
import android.view.WindowManager;

import com.ralbevio.ralbevio.R;
import com.ralbevio.ralbevio.User.BaseActivity;

public class AdminSupportActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_support_screen);
        getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }
}
