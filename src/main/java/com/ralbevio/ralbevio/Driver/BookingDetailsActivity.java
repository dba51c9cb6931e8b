/*
 * Shows a driver the job whose id is in DriverHomeActivity.job_id and lets them accept or reject
 * it. If a connection is available, onCreate fetches the job with GetJobDetRequest. The response
 * is parsed into coordinates, trip type and customer id, which are kept in TaxiAppSessionManager
 * and static fields. setValues then fills the views, and may forward to a later-stage screen
 * according to the job status. Accepting sends AcceptRequest after a confirmation dialog, and on
 * success replaces the accept and reject buttons with the communicate button. Rejecting passes the
 * job id to BookingDetailsRejectActivity through its static bookId.
 */
package com.ralbevio.ralbevio.Driver;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.ralbevio.ralbevio.R;
import com.ralbevio.ralbevio.User.BaseActivity;
import com.ralbevio.ralbevio.controller.TaxiAppSessionManager;
import com.ralbevio.ralbevio.requesthandlers.AcceptRequest;
import com.ralbevio.ralbevio.requesthandlers.BaseRequest;
import com.ralbevio.ralbevio.requesthandlers.GetJobDetRequest;
import com.ralbevio.ralbevio.utilities.AppConstants;
import com.ralbevio.ralbevio.utilities.NetworkUtils;
import com.ralbevio.ralbevio.utilities.UtilAlerts;

import org.json.JSONException;
import org.json.JSONObject;

public class BookingDetailsActivity extends BaseActivity {

    /**
     * rlPackage starts hidden and is shown only for package trips; rl_communicate is revealed
     * after a successful accept, when accept and reject are hidden.
     */
    RelativeLayout rl_accept,rl_reject,rl_communicate,rlBack,rlPackage;
    EditText e1_name;
    TextView tv_pickup,tv_pickUpAddress,tvPackage,tvCar;
    TextView tv_dropoff,tv_date,tv_time,tvLabelDrop;
    /**
     * USER_ID is static so other screens can read the customer id from the latest job-details
     * response; it stays null until one succeeds.
     */
    public static String USER_ID = null,DROP_OFF=null;
    /**
     * Static and written by getJobDetails just before setValues reads it; setValues dereferences
     * it, so it has to be set first.
     */
    static String jobstatus;
    /**
     * Filled from the job-details response; packname and cardetails are only set for trips whose
     * type is not "now".
     */
    String jobId,triptype,packname,cardetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_details_screen);
        getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Asks the framework to recreate the options menu for this screen.
        invalidateOptionsMenu();
        // Views must be found before listeners are attached, because initializeClickListener
        // dereferences them.
        initializeViews();
        initializeClickListener();
        // Without a connection no request is sent and the views keep their layout contents.
        if(NetworkUtils.isConnected(BookingDetailsActivity.this))
        {
            getJobDetails();
        }
        else
        {
            Toast.makeText(BookingDetailsActivity.this,"Please check internet connection",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen
    }

    private void initializeViews() {
        rl_accept=(RelativeLayout)findViewById(R.id.rl_accept);
        rl_reject=(RelativeLayout)findViewById(R.id.rl_reject);
        rl_communicate=(RelativeLayout)findViewById(R.id.rl_communicate);
        rlBack=(RelativeLayout)findViewById(R.id.rl_backtoride);
        rlPackage=(RelativeLayout)findViewById(R.id.rlPackage);
        e1_name=(EditText)findViewById(R.id.editText1_name);
        tvPackage=(TextView)findViewById(R.id.txtPackage);
        tvCar=(TextView)findViewById(R.id.txtCar);
        tv_pickup=(TextView)findViewById(R.id.tv_pickUp);
        tv_pickUpAddress=(TextView)findViewById(R.id.tv_pickUpAddress);
        tv_date=(TextView)findViewById(R.id.tv_pickDate);
        tv_time=(TextView)findViewById(R.id.tv_pickTime);
        tvLabelDrop=(TextView)findViewById(R.id.textView18);

        // Hidden by default; setValues shows it only when the trip type matches
        // AppConstants.PACKAGE.
        rlPackage.setVisibility(View.GONE);

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Called from the job-details response. It first forwards to the screen for a job already in
     * progress, then still fills this screen's views. For example, status "on trip" starts
     * OnGoingTripActivity with extra resume=true, while any status other than the three checked
     * starts nothing. Null text arguments become empty strings.
     */
    public void setValues(String name,String pick,String dropoff,String address,String date,String time)
    {

        if(jobstatus.equalsIgnoreCase("accepted"))
        {
            Intent in=new Intent(BookingDetailsActivity.this,CommunicateWithCustomerActivity.class);
            startActivity(in);
        }
        else if(jobstatus.equalsIgnoreCase("arrived"))
        {
            Intent in=new Intent(BookingDetailsActivity.this,StartTripActivity.class);
            startActivity(in);
        }
        else if(jobstatus.equalsIgnoreCase("on trip"))
        {
            Intent in=new Intent(BookingDetailsActivity.this,OnGoingTripActivity.class);
            in.putExtra("resume",true);
            startActivity(in);
        }

        if(name!=null)
            e1_name.setText(name);
        else
            e1_name.setText("");
        if(pick!=null)
            tv_pickup.setText(pick);
        else
            tv_pickup.setText("");

        // getJobDetails always passes a non-null string here, empty when there is no drop-off or
        // the trip type is not "now"; then the pickup address is shown instead.
        if(dropoff!=null && !dropoff.isEmpty()){
            tvLabelDrop.setText("Drop off");
            tv_pickUpAddress.setText(dropoff);
        }
        else
        {
            tvLabelDrop.setText("Pickup Address");
            tv_pickUpAddress.setText(address);
        }

        if(date!=null)
            tv_date.setText(date);
        else
            tv_date.setText("");
        if(time!=null)
            tv_time.setText(time);
        else
            tv_time.setText("");

        // The comparison ignores case. Package trips get the package row: car_type "Sedan" and
        // model "Prime" give "Car : Sedan,Prime". For other types the row keeps the hidden state
        // set in initializeViews.
        if(triptype.equalsIgnoreCase(AppConstants.PACKAGE))
        {
            tvPackage.setText("Package : "+packname);
            tvCar.setText("Car : "+cardetails);
            rlPackage.setVisibility(View.VISIBLE);
        }

    }

    private void initializeClickListener()
    {

        // Accepting asks for confirmation first and checks connectivity only when OK is pressed;
        // cancel does nothing.
        rl_accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilAlerts.createDialogWithHandler(BookingDetailsActivity.this, "ACCEPT", "Are you sure you want to accept this job?", true, new UtilAlerts.AlertHandler() {
                    @Override
                    public void handleOkButton() {
                        if(NetworkUtils.isConnected(BookingDetailsActivity.this))
                            getJobAccept();
                        else
                            showBaseToast("Please check internet connection");

                    }

                    @Override
                    public void handleCancelButton() {

                    }
                });
            }
        });

        // Rejecting hands the job id from the last details response to the reject screen through
        // its static field. The field must be assigned before the activity starts, because
        // rejectJob reads it there. This path has no connectivity check.
        rl_reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilAlerts.createDialogWithHandler(BookingDetailsActivity.this, "REJECT", "Are you sure you want to reject this job?", true, new UtilAlerts.AlertHandler() {
                    @Override
                    public void handleOkButton() {
                        BookingDetailsRejectActivity.bookId=jobId;
                        Intent in=new Intent(BookingDetailsActivity.this,BookingDetailsRejectActivity.class);
                        startActivity(in);

                    }

                    @Override
                    public void handleCancelButton() {

                    }
                });

            }
        });

    }

    /**
     * Loads the job and stores the trip type, coordinates and customer id in TaxiAppSessionManager
     * and static fields, then passes the display strings to setValues. The progress dialog shown
     * here is hidden in both callbacks.
     */
    public void getJobDetails() {

        GetJobDetRequest jobDetailsRequest = new GetJobDetRequest("getjobDetails");
        // The job id comes from DriverHomeActivity's static field, not from an intent extra.
        String job_id=DriverHomeActivity.job_id;
        showProgress(BookingDetailsActivity.this);
        jobDetailsRequest.setJobId(job_id);

        jobDetailsRequest.executeRequest(new Response.Listener<JSONObject>() {
                                           @Override
                                           public void onResponse(JSONObject response) {
                                               hideProgress();
                                               Log.e("response", response.toString());
                                               try {

                                                   String status = response.getString("status");
                                                   // Any status other than "failed", ignoring case, is
                                                   // handled as a found job.
                                                   if (!status.equalsIgnoreCase("failed")) {
                                                       jobId=response.getString("job_id");
                                                       // "pickup" is "lat,long,address..."
                                                       String pickup = response.getString("pickup");
                                                       // The address part can itself contain commas, so
                                                       // every field after the first two is joined back.
                                                       // For example "12.97,77.59,MG Road,Bangalore" yields
                                                       // coordinates "12.97" and "77.59" and pick "MG
                                                       // Road,Bangalore".
                                                       String[]pickuparray=pickup.split(",");
                                                       String pick="";

                                                       String pickLat=pickuparray[0]+","+pickuparray[1]+",";
                                                       for(int i=2;i<pickuparray.length;i++)
                                                       {
                                                           if(i==2)
                                                               pick = pickuparray[i];
                                                           else
                                                               pick=pick+","+pickuparray[i];
                                                       }
                                                       // The pickup coordinates are kept as strings in the
                                                       // session for later screens.
                                                       TaxiAppSessionManager.getInstance().setFromLAT(pickuparray[0]);
                                                       TaxiAppSessionManager.getInstance().setFromLONG(pickuparray[1]);
                                                       String dropoff = response.getString("dropoff");
                                                       String dropofflocation="";
                                                       triptype=response.getString("triptype");
                                                       // Only "now" trips parse a drop-off, using the same
                                                       // lat,long,address layout. An empty drop-off, or any
                                                       // other trip type, leaves dropofflocation empty, so
                                                       // setValues shows the pickup address instead.
                                                       if(triptype.equalsIgnoreCase("now"))
                                                       {
                                                           if(!dropoff.isEmpty()) {

                                                               String[] droparray = dropoff.split(",");
                                                               TaxiAppSessionManager.getInstance().setToLAT(droparray[0]);
                                                               TaxiAppSessionManager.getInstance().setToLONG(droparray[1]);
                                                               for (int i = 2; i < droparray.length; i++) {
                                                                   if (i == 2)
                                                                       dropofflocation = droparray[i];
                                                                   else
                                                                       dropofflocation = dropofflocation + "," + droparray[i];
                                                               }

                                                           }

                                                       }
                                                       else
                                                       {
                                                           // Non-"now" trips must include a package object; if
                                                           // it or its keys are missing, the JSONException
                                                           // sends the driver back home.
                                                           JSONObject packobj=response.getJSONObject("package");
                                                           packname=packobj.getString("name");
                                                           cardetails=packobj.getString("car_type")+","+packobj.getString("model");
                                                       }
                                                       TaxiAppSessionManager.getInstance().setBookingType(triptype);
                                                       // Stored in the static field before setValues, which
                                                       // branches on it.
                                                       jobstatus = response.getString("job_status");
                                                       String pickdate = response.getString("pickdate");
                                                       String picktime = response.getString("picktime");
                                                       String pickaddress = response.getString("pickaddress");


                                                       JSONObject userobj = response.getJSONObject("user");
                                                       String user_id=userobj.getString("user_id");
                                                       String user_name = userobj.getString("name");
                                                       String user_mobile = userobj.getString("mobile");
                                                       // The customer id goes both to the session and to
                                                       // the static USER_ID.
                                                       TaxiAppSessionManager.getInstance().setJobUserId(user_id);
                                                       USER_ID = user_id;

                                                       // Name and mobile are joined with "=" into the
                                                       // single name field.
                                                       String uName=user_name+"="+ user_mobile;
                                                       setValues(uName,pick,dropofflocation,pickaddress,pickdate,picktime);

                                                   } else {
                                                       // A failed status shows a toast and opens
                                                       // DriverHomeActivity.
                                                       Toast.makeText(BookingDetailsActivity.this, "Job details not found", Toast.LENGTH_SHORT).show();
                                                       Intent intent = new Intent(BookingDetailsActivity.this, DriverHomeActivity.class);
                                                       startActivity(intent);

                                                   }

                                               } catch (JSONException e) {
                                                   // Any missing or mistyped key lands here, with the
                                                   // same result as a failed status.
                                                   e.printStackTrace();
                                                   Toast.makeText(BookingDetailsActivity.this, "Job details not found", Toast.LENGTH_SHORT).show();
                                                   startActivity(new Intent(BookingDetailsActivity.this, DriverHomeActivity.class));
                                               }
                                           }},new BaseRequest.ErrorResponseCallback() {
                                           @Override
                                           public void onError(Exception error) {
                                               // A network or request error leaves the screen as it
                                               // is, with only a toast.
                                               hideProgress();
                                               Toast.makeText(BookingDetailsActivity.this, "Something wrong! Try again", Toast.LENGTH_SHORT).show();
                                               Log.e("Response error", "err");
                                           }
                                       });
    }

    /**
     * Accepts the job for the logged-in driver id, using DriverHomeActivity.job_id rather than the
     * jobId read from the details response.
     */
    public void getJobAccept() {

        final AcceptRequest acceptRequest = new AcceptRequest("jobAccepts");
        acceptRequest.setDriverId(TaxiAppSessionManager.getInstance().getUserId());
        acceptRequest.setJobId(DriverHomeActivity.job_id);
        showProgress(BookingDetailsActivity.this);
        acceptRequest.executeRequest(new Response.Listener<JSONObject>() {
                                           @Override
                                           public void onResponse(JSONObject response) {
                                               hideProgress();
                                               try {
                                                   // All three keys are read before status is checked,
                                                   // so a response lacking any of them only prints the
                                                   // stack trace and leaves the buttons unchanged.
                                                   String msg= response.getString("message");
                                                   // This local variable shadows the static jobstatus,
                                                   // which is not updated here.
                                                   String jobstatus=response.getString("jobstatus");
                                                   String status = response.getString("status");
                                                   if(status.equalsIgnoreCase("success"))
                                                   {
                                                       // After a success the driver can only move on
                                                       // through rl_communicate.
                                                       rl_communicate.setVisibility(View.VISIBLE);
                                                       rl_reject.setVisibility(View.GONE);
                                                       rl_accept.setVisibility(View.GONE);
                                                   }
                                                   else{
                                                       Toast.makeText(BookingDetailsActivity.this,msg,Toast.LENGTH_SHORT).show();
                                                       // On failure the server message is shown. A
                                                       // jobstatus of "false" also resets the shared job id
                                                       // to "NA" before returning home; other values keep
                                                       // it.
                                                       if(jobstatus.equalsIgnoreCase("false"))
                                                       {
                                                           DriverHomeActivity.job_id="NA";
                                                       }
                                                       startActivity(new Intent(BookingDetailsActivity.this,DriverHomeActivity.class));
                                                   }
                                               } catch (JSONException e) {
                                                   e.printStackTrace();
                                               }
                                           }},new BaseRequest.ErrorResponseCallback() {
                                           @Override
                                           public void onError(Exception arg0) {
                                               // Errors keep the accept and reject buttons visible,
                                               // so the driver can try again.
                                               hideProgress();
                                               Toast.makeText(BookingDetailsActivity.this, "Something wrong! Try again", Toast.LENGTH_SHORT).show();
                                               Log.e("Response error", "err");
                                           }
                                       });


    }

    /**
     * Public with a single View parameter, which is the signature a layout's android:onClick
     * attribute requires.
     */
    public void communicateUser(View view) {
        Intent intent = new Intent(BookingDetailsActivity.this, CommunicateWithCustomerActivity.class);
        startActivity(intent);
    }
}
