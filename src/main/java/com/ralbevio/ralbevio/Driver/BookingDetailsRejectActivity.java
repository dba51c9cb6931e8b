/*
 * Lets the driver reject the job whose id is in the static bookId by tapping one of three reason
 * labels. The tapped label's text is sent as the reason, together with the session's driver id,
 * through RejectRequest. Any parseable response shows the server message in a toast. Only a
 * success status resets DriverHomeActivity.job_id to "NA" and opens the driver home screen. A
 * progress dialog spans each request and is hidden in both callbacks.
 */
package com.ralbevio.ralbevio.Driver;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.ralbevio.ralbevio.R;
import com.ralbevio.ralbevio.User.BaseActivity;
import com.ralbevio.ralbevio.controller.TaxiAppSessionManager;
import com.ralbevio.ralbevio.requesthandlers.BaseRequest;
import com.ralbevio.ralbevio.requesthandlers.RejectRequest;
import com.ralbevio.ralbevio.utilities.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BookingDetailsRejectActivity extends BaseActivity {

    /**
     * Each label sends its own displayed text as the reason, so editing a label in the layout
     * changes the reason string sent to the server.
     */
    TextView tv_prayer, tv_workshop, tv_leave;
    /**
     * Set by BookingDetailsActivity before it starts this screen; it stays null if no job details
     * were loaded there.
     */
    static String bookId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reject_booking_screen);
        getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // init has to run first, since the listeners below dereference the three views.
        init();
        tv_prayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this reason checks connectivity before sending; the other two call
                // rejectJob directly.
                if(NetworkUtils.isConnected(BookingDetailsRejectActivity.this))
                    rejectJob(tv_prayer.getText().toString());
                else
                    showBaseToast("Please check internet connection");
            }
        });

        tv_leave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rejectJob(tv_leave.getText().toString());
            }
        });

        tv_workshop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rejectJob(tv_workshop.getText().toString());
            }
        });

    }

    private void init() {
        tv_prayer = (TextView) findViewById(R.id.tv_prayer);
        tv_workshop = (TextView) findViewById(R.id.tv_workshop);
        tv_leave = (TextView) findViewById(R.id.tv_leave);

    }

    /**
     * Builds the request from the session's driver id, bookId and the given reason, then waits for
     * the server's reply before leaving this screen.
     */
    public void rejectJob(String reason) {
        final RejectRequest rejectRequest = new RejectRequest("RejectRequest");
        rejectRequest.setDriverId(TaxiAppSessionManager.getInstance().getUserId());
        rejectRequest.setJobId(bookId);
        rejectRequest.setReason(reason);
        showProgress(BookingDetailsRejectActivity.this);
        rejectRequest.executeRequest(new Response.Listener<JSONObject>() {
                                       @Override
                                       public void onResponse(JSONObject response) {
                                           Log.e("Response success", "respo" + response.toString());
                                           hideProgress();

                                           try {
                                               // Any parseable response shows the server message.
                                               // Only a success clears the current job to "NA" and
                                               // goes home.
                                               String status = response.getString("status");
                                               String message = response.getString("message");
                                               Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                                               if (status.equalsIgnoreCase("success")) {
                                                   DriverHomeActivity.job_id="NA";
                                                   Intent in = new Intent(BookingDetailsRejectActivity.this, DriverHomeActivity.class);
                                                   startActivity(in);
                                               }
                                           } catch (JSONException e) {
                                               // A response missing status or message is only
                                               // logged; no toast and no navigation follow.
                                               e.printStackTrace();
                                           }

                                       }
                                   }, new BaseRequest.ErrorResponseCallback() {
                                       @Override
                                       public void onError(Exception error) {
                                           // Errors only hide the progress dialog; the driver
                                           // stays here and can pick a reason again.
                                           Log.e("Response error", "err");
                                           hideProgress();
                                       }
                                   }
        );
    }
}
