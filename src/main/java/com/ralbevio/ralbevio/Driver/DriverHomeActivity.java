/*
 * The driver's home screen. On creation it binds the tiles, prepares a one-sample SoundPool, makes
 * sure GpsTrackingService and DriverUpdateLocationService are running, and, if online, fetches the
 * driver's status to colour the status tile. While the activity is resumed, a Handler runnable
 * polls for job notifications every 5 seconds. Each poll updates the star icon, plays an alert for
 * a new job, and stores the job id in the static job_id, which the location service also reads.
 * The status tile and the exit dialog both go through changeDriverStatus, and the exit dialog also
 * stops both services before finishing.
 */
package com.ralbevio.ralbevio.Driver;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.ralbevio.ralbevio.R;
import com.ralbevio.ralbevio.User.BaseActivity;
import com.ralbevio.ralbevio.controller.TaxiAppSessionManager;
import com.ralbevio.ralbevio.home.BookingHistoryList;
import com.ralbevio.ralbevio.login.LoginActivity;
import com.ralbevio.ralbevio.map.path.GpsTrackingService;
import com.ralbevio.ralbevio.requesthandlers.BaseRequest;
import com.ralbevio.ralbevio.requesthandlers.GetDriverDetRequest;
import com.ralbevio.ralbevio.requesthandlers.GetJobNotificationRequest;
import com.ralbevio.ralbevio.requesthandlers.SetStatusRequest;
import com.ralbevio.ralbevio.utilities.NetworkUtils;
import com.ralbevio.ralbevio.utilities.UtilAlerts;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Driver Home Activity
 *
 */
@SuppressLint("NewApi")
public class DriverHomeActivity extends BaseActivity {

    /**
     * Tile actions: rl_jobs opens the current booking, rl_status toggles availability, rl_admin
     * opens booking history and rl_sos opens the emergency numbers.
     */
    RelativeLayout rl_jobs, rl_status, rl_admin, rl_sos;
    ImageView iv_status, img_star;
    LocationManager locationManager;
    /**
     * Last jobstatus from a successful notification poll, handed to BookingDetailsActivity when
     * the jobs tile is tapped; null until a poll reaches the non-failed branch.
     */
    String jobstatus;
    public static final int SOUND_1 = 1;
    private SoundPool soundPool;
    /**
     * Maps the SOUND_1 key to the sample id returned by SoundPool.load.
     */
    private HashMap<Integer, Integer> soundPoolMap;
    /**
     * Current system stream volume as a fraction of its maximum, used for both channels; e.g.
     * level 5 of 7 gives about 0.71.
     */
    private float volume;
    //Here we set the priority of the streme
    int priority = 1;
    //Setting the streme loop parameter to 0, so that it will run once. If you want to run if for ever,then put it to -1.
    int no_loop = 0;
    //To set player speed. Max speed can be 2 here.
    float normal_playback_rate = 1f;
    /**
     * Created on the main thread, so the polling runnable also runs there and may touch views
     * directly.
     */
    final Handler handler = new Handler();
    /**
     * Alternates while a job stays "new": poll 1 plays and sets false, poll 2 takes the else
     * branch and sets true without playing, poll 3 plays again, so the alert repeats every 10
     * seconds.
     */
    Boolean soundStatus = true;

    /**
     * Static so that DriverUpdateLocationService can send it as the booking id; "NA" means no job,
     * and the jobs tile only navigates when it differs from "NA".
     */
    public static String job_id = "NA"; //for navigating to details page
    TextView txtName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_home_screen);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Forces onPrepareOptionsMenu to run, which hides the search item.
        invalidateOptionsMenu();
        // Views must be bound before initializeClickListener attaches listeners to these fields.
        initializeViews();

        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);

        soundPoolMap = new HashMap<Integer, Integer>();
        // load is asynchronous, so a play call made before decoding finishes may produce no sound.
        soundPoolMap.put(SOUND_1, soundPool.load(getApplicationContext(), R.raw.sounds, 1));
        AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

        // The float cast avoids integer division, which would give 0 below the maximum; the value
        // is read once here, so later volume changes are not picked up.
        volume = (float) audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM) / audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);

        //tracking service booting
        if (!isMyServiceRunning(GpsTrackingService.class)) {
            startService(new Intent(DriverHomeActivity.this, GpsTrackingService.class));
        }
        initializeClickListener();

        // Offline, the status tile keeps its layout default until a status change succeeds.
        if (NetworkUtils.isConnected(DriverHomeActivity.this)) {
            getDriverDetails();
        } else {
            Toast.makeText(DriverHomeActivity.this, "Please check internet connection", Toast.LENGTH_SHORT).show();
        }
        // Started on every creation; the service then reports GpsTrackingService.location every 30
        // seconds.
        startService(new Intent(this, DriverUpdateLocationService.class));

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The star stays hidden until a poll succeeds; the first poll runs 5 seconds after
        // resuming.
        img_star.setVisibility(View.GONE);
        handler.postDelayed(runnable, 5000);
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation instead of closing, and the dialog cannot be dismissed
        // without choosing.
        AlertDialog.Builder alertDlg = new AlertDialog.Builder(this);
        alertDlg.setMessage("Are you sure you want to exit?");
        alertDlg.setCancelable(false);
        alertDlg.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Exit sequence: drop the keep-screen-on flag, stop location reports, tell
                        // the server the driver is unavailable, stop GPS and finish; finish does
                        // not wait for the status response.
                        DriverHomeActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        stopService(new Intent(DriverHomeActivity.this, DriverUpdateLocationService.class));
                        changeDriverStatus("unavailable");
                        stopService(new Intent(DriverHomeActivity.this, GpsTrackingService.class));
                        finish();
                    }
                });
        alertDlg.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                    }
                });
        alertDlg.create().show();
    }

    

    /**
     * Binds views and shows the stored user name, then resets the shared job_id to "NA" so the
     * jobs tile refuses until a poll supplies a job.
     */
    private void initializeViews() {

        rl_jobs = (RelativeLayout) findViewById(R.id.rl_jobs);
        rl_status = (RelativeLayout) findViewById(R.id.rl_status);
        rl_admin = (RelativeLayout) findViewById(R.id.rl_admin);
        rl_sos = (RelativeLayout) findViewById(R.id.rl_sos);
        iv_status = (ImageView) findViewById(R.id.iv_status);
        img_star = (ImageView) findViewById(R.id.img_star);
        txtName = (TextView) findViewById(R.id.txtName);
        txtName.setText(TaxiAppSessionManager.getInstance().getUserName());

        job_id = "NA";
        // INVISIBLE here still reserves the icon's space; onResume switches it to GONE.
        img_star.setVisibility(View.INVISIBLE);
    }

    /**
     * Click Listener for buttons
     */
    private void initializeClickListener() {


        rl_jobs.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Proceeds only when a poll has set a job id; this activity finishes first, and
                // jobstatus reaches the details screen through its static field rather than the
                // Intent.
                if(!job_id.equalsIgnoreCase("NA")){
                    finish();
                    BookingDetailsActivity.jobstatus = jobstatus;
                    startActivity(new Intent(DriverHomeActivity.this,BookingDetailsActivity.class));
                }else{
                    Toast.makeText(getApplicationContext(), "No jobs are scheduled now !!! ", Toast.LENGTH_SHORT).show();
                }

            }
        });
        rl_status.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //confirmation to change status

                UtilAlerts.createDialogWithHandler(DriverHomeActivity.this, "Change Status", "Are you sure you want to change the status", true, new UtilAlerts.AlertHandler() {
                    @Override
                    public void handleOkButton() {
                        // An empty stored status counts as available; e.g. "available" or "" sends
                        // "unavailable", while any other value sends "available".
                        if (TaxiAppSessionManager.getInstance().getDriverStatus().length() == 0
                                || TaxiAppSessionManager.getInstance().getDriverStatus().equalsIgnoreCase("available")) {
                            changeDriverStatus("unavailable");
                        }else {
                            changeDriverStatus("available");
                        }
                    }

                    @Override
                    public void handleCancelButton() {

                    }
                });
            }
        });

        rl_admin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DriverHomeActivity.this, BookingHistoryList.class));
            }
        });

        rl_sos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DriverHomeActivity.this, EmergencyNumberActivity.class));
            }
        });
    }


    /**
     * Get driver details and set status
     */
    public void getDriverDetails() {

        // Progress is shown before the request and hidden in both callbacks, so every outcome
        // dismisses it.
        GetDriverDetRequest driverDetailsRequest = new GetDriverDetRequest("getdriver");
        driverDetailsRequest.setDriverId(TaxiAppSessionManager.getInstance().getUserId());

        showProgress(DriverHomeActivity.this);

        driverDetailsRequest.executeRequest(new Response.Listener<JSONObject>() {
                                           @Override
                                           public void onResponse(JSONObject response) {

                                               hideProgress();
                                               try {
                                                   Log.e("Response success", "status res " + response.toString());

                                                   String status = response.getString("status");

                                                   // The "status" field is either "failed" or the
                                                   // driver's status; any other value is stored, and
                                                   // only "available" gets bg_status/statusup, while
                                                   // every other value gets bg_status_red/statusdown.
                                                   if (status.equalsIgnoreCase("failed")) {
                                                       Toast.makeText(DriverHomeActivity.this, "Something wrong! Try again.", Toast.LENGTH_SHORT).show();
                                                   } else {
                                                       TaxiAppSessionManager.getInstance().setDriverStatus(status);
                                                       if (status.equalsIgnoreCase("available")) {
                                                           // setBackground exists only from Jelly Bean (API
                                                           // 16), so older devices use the deprecated
                                                           // setBackgroundDrawable.
                                                           if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                                               rl_status.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_status));
                                                           } else {
                                                               rl_status.setBackground(getResources().getDrawable(R.drawable.bg_status));
                                                           }
                                                           iv_status.setImageDrawable(getResources().getDrawable(R.drawable.statusup));
                                                       } else {
                                                           if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                                               rl_status.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_status_red));
                                                           } else {
                                                               rl_status.setBackground(getResources().getDrawable(R.drawable.bg_status_red));
                                                           }
                                                           iv_status.setImageDrawable(getResources().getDrawable(R.drawable.statusdown));
                                                       }

                                                   }

                                               } catch (Exception e) {
                                                   // Any parse or view error is only logged, leaving
                                                   // the tile unchanged.
                                                   e.printStackTrace();
                                               }
                                           }
                                       }
                ,

                new BaseRequest.ErrorResponseCallback() {
                    @Override
                    public void onError(Exception exception) {
                        hideProgress();
                        Log.e("Response error", "err");
                    }
                });
    }

    /**
     * Get job notification and set status
     */
    public void getNotification() {
        // Unlike the other requests, no progress dialog is shown, because this runs every 5
        // seconds.
        GetJobNotificationRequest notificationRequest = new GetJobNotificationRequest("getjobnotification");
        notificationRequest.setDriverId(TaxiAppSessionManager.getInstance().getUserId());
        notificationRequest.executeRequest(new Response.Listener<JSONObject>() {
                                           @Override
                                           public void onResponse(JSONObject response) {

                                               try {
                                                   String status = response.getString("status");
                                                   String driverstatus = response.getString("driverstatus");

                                                  // A deactivated account is logged out and sent to
                                                  // LoginActivity, but the rest of this handler still
                                                  // runs after finish().
                                                  if(driverstatus.equalsIgnoreCase("deactivated")){
                                                      Toast.makeText(DriverHomeActivity.this, "Your account is deactivated. Contact ralbevio.", Toast.LENGTH_SHORT).show();
                                                      TaxiAppSessionManager.getInstance().setIsDriverLogin(false);
                                                      startActivity(new Intent(DriverHomeActivity.this, LoginActivity.class));
                                                      finish();
                                                   }
                                                   // "failed" means no pending job notification, so the
                                                   // star is hidden and jobstatus keeps its previous
                                                   // value.
                                                   if (status.equalsIgnoreCase("failed")) {
                                                       img_star.setVisibility(View.GONE);
                                                   } else {

                                                       img_star.setVisibility(View.VISIBLE);
                                                       jobstatus = response.getString("jobstatus");
                                                       if(soundStatus && jobstatus.equalsIgnoreCase("new")) {
                                                           Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                                                           v.vibrate(100);
                                                           soundPool.play(SOUND_1, volume, volume, priority, no_loop, normal_playback_rate);
                                                           soundStatus = false;
                                                       }else{
                                                           soundStatus = true;
                                                       }
                                                   }
                                                   // Read in both branches; if "job_id", "status" or
                                                   // "driverstatus" is missing, the JSONException skips
                                                   // the remaining steps and job_id keeps its previous
                                                   // value.
                                                   job_id = response.getString("job_id");

                                               } catch (JSONException e) {
                                                   e.printStackTrace();
                                               }

                                               // Outside the try, so the response is logged even
                                               // when parsing failed.
                                               Log.e("Response success", response.toString());
                                           }
                                       }
                ,

                new BaseRequest.ErrorResponseCallback() {
                    @Override
                    public void onError(Exception exception) {
                        Log.e("Response error", "err");
                    }
                });
    }

    /**
     * Reschedules itself every 5 seconds; it is posted in onResume and removed in onPause.
     * Requests are not serialized, so slow responses can overlap.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
                getNotification();
                handler.postDelayed(this, 5000);
        }
    };

    /**
     * Change driver status
     */
    public void changeDriverStatus(final String message) {
        // The requested value, not one from the server, is stored after any non-failed response;
        // job_id is then reset to "NA" and the tile redrawn. A "failed" reply changes nothing
        // silently, and a network error shows a toast.
        SetStatusRequest setStatusRequest = new SetStatusRequest("status");
        setStatusRequest.setDriverId(TaxiAppSessionManager.getInstance().getUserId());
        showProgress(DriverHomeActivity.this);
        setStatusRequest.setStatusMessage(message);

        setStatusRequest.executeRequest(new Response.Listener<JSONObject>() {
                                             @Override
                                             public void onResponse(JSONObject response) {
                                                 Log.e("response", response.toString());
                                                 hideProgress();

                                                 try {
                                                     String status = response.getString("status");
                                                     if (!status.equalsIgnoreCase("failed")) {
                                                         TaxiAppSessionManager.getInstance().setDriverStatus(message);
                                                         job_id = "NA";
                                                         if (message.equalsIgnoreCase("available")) {

                                                             if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                                                 rl_status.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_status));
                                                             } else {
                                                                 rl_status.setBackground(getResources().getDrawable(R.drawable.bg_status));
                                                             }
                                                             iv_status.setImageDrawable(getResources().getDrawable(R.drawable.statusup));
                                                         } else {

                                                             if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                                                 rl_status.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_status_red));
                                                             } else {
                                                                 rl_status.setBackground(getResources().getDrawable(R.drawable.bg_status_red));
                                                             }
                                                             iv_status.setImageDrawable(getResources().getDrawable(R.drawable.statusdown));
                                                         }

                                                     }

                                                 } catch (JSONException e) {
                                                     e.printStackTrace();
                                                 }
                                             }
                                         }
                ,

                new BaseRequest.ErrorResponseCallback() {
                    @Override
                    public void onError(Exception exception) {
                        hideProgress();
                        Toast.makeText(DriverHomeActivity.this, "Something wrong! Try again.", Toast.LENGTH_SHORT).show();
                    }
                });

    }


    /**
     * Matches running services by fully qualified class name against the given class.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Stops the notification chain; a response already in flight can still arrive.
        handler.removeCallbacks(runnable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the sound samples; the poll that plays them was already stopped in onPause.
        soundPool.release();
    }

    /**
     * Maps a progress word to a trip screen: "one" opens booking details, "two" opens customer
     * communication, "three" and "four" open StartTripActivity, and "five" opens EndTripActivity;
     * any other value does nothing.
     */
    public void backToTrip(String progress) {
        Log.e("status", progress);
        if (progress.equalsIgnoreCase("one")) {
            startActivity(new Intent(DriverHomeActivity.this, BookingDetailsActivity.class));
        } else if (progress.equalsIgnoreCase("two")) {
            startActivity(new Intent(DriverHomeActivity.this, CommunicateWithCustomerActivity.class));
        } else if (progress.equalsIgnoreCase("three")) {
            startActivity(new Intent(DriverHomeActivity.this, StartTripActivity.class));
        } else if (progress.equalsIgnoreCase("three")) {
            startActivity(new Intent(DriverHomeActivity.this, StartTripActivity.class));
        } else if (progress.equalsIgnoreCase("four")) {
            startActivity(new Intent(DriverHomeActivity.this, StartTripActivity.class));
        } else if (progress.equalsIgnoreCase("five")) {
            startActivity(new Intent(DriverHomeActivity.this, EndTripActivity.class));
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Hides the search item on this screen; returning true keeps the menu shown.
        menu.findItem(R.id.action_search).setVisible(false);
        return true;

    }
}
