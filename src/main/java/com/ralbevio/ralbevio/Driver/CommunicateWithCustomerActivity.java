/*
 * Drives the driver's screen for an active job, where they can send one of two preset messages to
 * the customer, open turn-by-turn navigation to the pickup point, or cancel the trip. Each action
 * goes through a confirmation dialog and then a server request whose JSON reply decides where to
 * go next. The shared static DriverHomeActivity.job_id names the job for every request and is
 * reset to "NA" on each path that returns to the home screen. While the screen is in the
 * foreground, a handler polls the session's trip status every five seconds.
 */
package com.ralbevio.ralbevio.Driver;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.ralbevio.ralbevio.R;
import com.ralbevio.ralbevio.User.BaseActivity;
import com.ralbevio.ralbevio.controller.TaxiAppSessionManager;
import com.ralbevio.ralbevio.requesthandlers.BaseRequest;
import com.ralbevio.ralbevio.requesthandlers.CancelJobDriverRequest;
import com.ralbevio.ralbevio.requesthandlers.SendMessageRequest;
import com.ralbevio.ralbevio.utilities.UtilAlerts;

import org.json.JSONException;
import org.json.JSONObject;

public class CommunicateWithCustomerActivity  extends BaseActivity {

    /**
     * These two layouts act as buttons: the first sends the success text with popup id "1", the
     * second sends the failure text with popup id "2".
     */
    RelativeLayout btnarrived,btndelayed;
    Button  btnShow,btnCancel;
    /**
     * The message sent to the server is read from these labels at click time, so whatever text the
     * layout shows is exactly what the customer receives.
     */
    TextView tv_success,tv_failure;



    /**
     * Created on the main thread, so the polling runnable and its dialog run on the UI thread.
     */
    final Handler handler = new Handler();
    // Polls the trip status and leaves the screen once the customer cancels the ride
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // Reads only the locally stored session status, so a cancellation is noticed only
            // after something else updates that value.
            if (TaxiAppSessionManager.getInstance().getTripStatus().equalsIgnoreCase("cancelled")) {

                AlertDialog.Builder builder = new AlertDialog.Builder(CommunicateWithCustomerActivity.this);
                builder.setMessage("This ride has been cancelled by the customer.")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Clearing the job id before going home marks that no job is
                                // active.
                                DriverHomeActivity.job_id = "NA";
                                startActivity(new Intent(CommunicateWithCustomerActivity.this, DriverHomeActivity.class));

                            }
                        });



                AlertDialog alert = builder.create();
                alert.show();



            }
            else {
                // Reschedules itself only while the trip is not cancelled, so polling stops once
                // the dialog has been shown.
                handler.postDelayed(this, 5000);
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_communicate_with_customer_screen);
        // Keeps the display awake only while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        invalidateOptionsMenu();


        btnarrived = (RelativeLayout) findViewById(R.id.relativeLayout1);
        btndelayed = (RelativeLayout) findViewById(R.id.relativeLayout2);
        btnShow = (Button) findViewById(R.id.btnShow);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        tv_success = (TextView) findViewById(R.id.tv_success);
        tv_failure = (TextView) findViewById(R.id.tv_failure);

        btnarrived.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                UtilAlerts.createDialogWithHandler(CommunicateWithCustomerActivity.this, "Send Message", "Click OK to send message", true, new UtilAlerts.AlertHandler() {
                    @Override
                    public void handleOkButton() {
                        // The popup id "1" is what later moves the driver on to StartTripActivity
                        // when the server reports success.
                        sendMessageCustomer(tv_success.getText().toString(), "1");
                    }

                    @Override
                    public void handleCancelButton() {

                    }
                });
            }
        });

        btndelayed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                UtilAlerts.createDialogWithHandler(CommunicateWithCustomerActivity.this, "Send Message", "Click OK to send message", true, new UtilAlerts.AlertHandler() {
                    @Override
                    public void handleOkButton() {
                        // Popup id "2" only shows the server's toast on success and leaves the
                        // driver on this screen.
                        sendMessageCustomer(tv_failure.getText().toString(), "2");
                    }

                    @Override
                    public void handleCancelButton() {

                    }
                });
            }
        });

        btnShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String lat = TaxiAppSessionManager.getInstance().getFromLAT();
                String lng = TaxiAppSessionManager.getInstance().getFromLONG();

               // Builds a driving-mode navigation URI to the pickup coordinates. For example, lat
               // "12.9" and lng "77.6" give "google.navigation:q=12.9,77.6&mode=d".
               String url="google.navigation:q="+lat+","+lng+"&mode=d";
                Uri gmmIntentUri = Uri.parse(url);
                // Create an Intent from gmmIntentUri. Set the action to ACTION_VIEW
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
// Make the Intent explicit by setting the Google Maps activity
                mapIntent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                startActivity(mapIntent);

            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                UtilAlerts.createDialogWithHandler(CommunicateWithCustomerActivity.this, "Cancel Trip", "Click OK to Cancel the trip", true, new UtilAlerts.AlertHandler() {
                    @Override
                    public void handleOkButton() {
                        // Sends the shared job id together with the logged-in user's id, which
                        // acts as the driver id.
                        cancelTrip(DriverHomeActivity.job_id, TaxiAppSessionManager.getInstance().getUserId());
                    }

                    @Override
                    public void handleCancelButton() {

                    }
                });

            }
        });
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onResume so that at most one pending poll exists, and none runs while the
        // screen is hidden.
        handler.removeCallbacks(runnable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removing the callbacks

        handler.removeCallbacks(runnable);
    }

    @Override
    public void onResume(){
        super.onResume();
        // The first check happens five seconds after the screen becomes visible, not immediately.
        handler.postDelayed(runnable, 5000);
    }


    /**
     * Swallowing the back key means the screen is left only through the flows that start another
     * activity.
     */
    @Override
    public void onBackPressed() {
        // do nothing.
    }

    /**
     * The request carries the driver id, the job's customer id, the shared job id, the message
     * text and the popup id. A progress indicator is shown until either callback hides it.
     */
    public void sendMessageCustomer(String msg,String popup) {
        final SendMessageRequest sendMessage = new SendMessageRequest("sendMessage");
        sendMessage.setDriverId(TaxiAppSessionManager.getInstance().getUserId());
        sendMessage.setUserId(TaxiAppSessionManager.getInstance().getJobUserId());
        sendMessage.setJobId(DriverHomeActivity.job_id);
        sendMessage.setMessage(msg);
        sendMessage.setPopupId(popup);
        showProgress(CommunicateWithCustomerActivity.this);

        sendMessage.executeRequest(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The full response is written to the error log level for both outcomes.
                Log.e("Response success", "respo" + response.toString());
                hideProgress();
                try {
                    String status = response.getString("status");
                    String message = response.getString("message");
                    if (status.equalsIgnoreCase("success")) {
                        Toast.makeText(CommunicateWithCustomerActivity.this, message, Toast.LENGTH_SHORT).show();
                        // The screen is finished before the next one starts, so it is not kept
                        // underneath StartTripActivity.
                        if(popup.equalsIgnoreCase("1"))
                        {
                            finish();
                            startActivity(new Intent(CommunicateWithCustomerActivity.this, StartTripActivity.class));
                        }
                    } else {
                        Toast.makeText(CommunicateWithCustomerActivity.this, message, Toast.LENGTH_SHORT).show();
                        // Read only on failure. If the key is absent, a JSONException is thrown
                        // and caught below, so the toast has already appeared but no navigation
                        // happens.
                        String trip_status = response.getString("jobstatus");
                        // "false" is treated as the job no longer existing, so the job id is
                        // cleared and the driver is sent home.
                        if (trip_status.equalsIgnoreCase("false")) {
                            DriverHomeActivity.job_id="NA";
                            startActivity(new Intent(CommunicateWithCustomerActivity.this, DriverHomeActivity.class));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new BaseRequest.ErrorResponseCallback() {
            @Override
            public void onError(Exception exception) {
                // Network or parse failures only hide the progress indicator and log, with no
                // message to the driver, who may simply tap again.
                hideProgress();
                Log.e("Response error", "err");
            }
        });
    }

    /**
     * Both ids are passed in by the caller, not read here, so the caller decides which job is
     * cancelled.
     */
    public void cancelTrip(String jobid,String driverid ) {

        final CancelJobDriverRequest cancelRequest = new CancelJobDriverRequest("jobCancel");
        cancelRequest.setBookId(jobid);
        cancelRequest.setDriverId(driverid);


        showProgress(CommunicateWithCustomerActivity.this);

        cancelRequest.executeRequest(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                hideProgress();
                try {
                    String status = response.getString("status");
                    String message = response.getString("message");
                    if (status.equalsIgnoreCase("success")) {
                        // The application context is used for the toast, so it still shows after
                        // the home screen takes over.
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                        DriverHomeActivity.job_id="NA";
                        // Unlike the message flow, this activity is not finished before returning
                        // home.
                        startActivity(new Intent(CommunicateWithCustomerActivity.this, DriverHomeActivity.class));

                    } else {
                        // On a non-success status the server's message is ignored and a fixed
                        // retry prompt is shown instead, while the job id stays unchanged.
                        Toast.makeText(getApplicationContext(), "Something wrong! Try again!", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new BaseRequest.ErrorResponseCallback() {
            @Override
            public void onError(Exception exception) {
                // Same as the message flow, a failed request leaves the trip state untouched and
                // is only logged.
                hideProgress();
                Log.e("Response error", "err");
            }
        });

    }
}
