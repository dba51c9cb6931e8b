/*
 * Shows the emergency screen layout, binds four text views by id, and attaches listeners to them.
 * Three of the views each place a direct call to a fixed number, and the fourth opens
 * AdminSupportActivity. Every listener catches and prints exceptions. Without the CALL_PHONE
 * permission, startActivity with ACTION_CALL throws a SecurityException, so the tap just does
 * nothing.
 */
package com.ralbevio.ralbevio.Driver;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralbevio.ralbevio.R;
import com.ralbevio.ralbevio.User.BaseActivity;

public class EmergencyNumberActivity extends BaseActivity {

    /**
     * Bound in initializeWidget to textView2, textview33, textView4 and textView_call_admin.
     */
    TextView tvPolice, tvAmbulance, tvFF, callAdmin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emergeency_screen);
        initUI();
    }

    /**
     * Initialize UI Componants
     */
    private void initUI() {
        // Widgets must be bound before any listener is attached.
        initializeWidget();
        tvPolice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // ACTION_CALL places the call immediately, without the dialer confirmation
                    // that ACTION_DIAL would show.
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse("tel:999"));
                    startActivity(callIntent);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        tvAmbulance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse("tel:998"));
                    startActivity(callIntent);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        tvFF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse("tel:997"));
                    startActivity(callIntent);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        callAdmin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The catch keeps a failed launch, such as an undeclared activity, from
                    // crashing the screen.
                    startActivity(new Intent(EmergencyNumberActivity.this, AdminSupportActivity.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


    }

    private void initializeWidget() {
        // These ids must exist in activity_emergeency_screen. Otherwise the listeners in initUI
        // fail on null views.
        tvPolice = (TextView) findViewById(R.id.textView2);
        tvAmbulance = (TextView) findViewById(R.id.textview33);
        tvFF = (TextView) findViewById(R.id.textView4);
        callAdmin = (TextView) findViewById(R.id.textView_call_admin);
    }
}
