/*
 * Shows the accepted-booking layout and keeps the screen on; tapping the communicate row opens
 * CommunicateWithCustomerActivity. onCreate sets the layout, then finds the row, then attaches its
 * listener.
 */
package com.ralbevio.ralbevio.Driver;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.ralbevio.ralbevio.R;
import com.ralbevio.ralbevio.User.BaseActivity;

public class BookingDetailsAcceptActivity extends BaseActivity{
    RelativeLayout rl_communicate;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_details_two_screen);
        getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The view must be looked up before the listener is attached, since
        // initializeClickListener dereferences rl_communicate.
        initializeView();
        initializeClickListener();
    }

    private void initializeView() {
        rl_communicate=(RelativeLayout)findViewById(R.id.rl_communicate);
    }

    private void initializeClickListener() {
        rl_communicate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the new screen without finishing this one, so back returns here.
                Intent in=new Intent(BookingDetailsAcceptActivity.this,CommunicateWithCustomerActivity.class);
                startActivity(in);
            }
        });
    }
}
