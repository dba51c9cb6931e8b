/*
 * Shows the rider's home screen, polls the server every 10 seconds for the current booking's
 * notification while the screen is in the foreground, and routes the status button to the screen
 * matching the latest popup code. Each poll response updates the activity fields and the public
 * static booking fields, and the status button later reads them to fill static fields on the
 * target activity before starting it. For an immediate booking with a known booking id, onCreate
 * also posts timed assignDriver calls through MyRunnable on a separate handler. The GPS tracking
 * service is started here if it is not already running.
 */
package com.ralbevio.ralbevio.home;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.toolbox.ImageLoader;
import com.ralbevio.ralbevio.R;
import com.ralbevio.ralbevio.User.BaseActivity;
import com.ralbevio.ralbevio.controller.TaxiAppSessionManager;
import com.ralbevio.ralbevio.gcm.GcmIntentService;
import com.ralbevio.ralbevio.login.LoginActivity;
import com.ralbevio.ralbevio.map.path.GpsTrackingService;
import com.ralbevio.ralbevio.requesthandlers.AssignDriverRequest;
import com.ralbevio.ralbevio.requesthandlers.BaseRequest;
import com.ralbevio.ralbevio.requesthandlers.GetNotificationRequest;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity{

	Button btn_book,btn_status;
	TextView tv_book,tv_cartype,tv_driver,tv_carid,tv_mob,tv_carno,tv_jobstatus,tv_name,userNameLabel;

	/**
	 * Static so the booking id, popup code, status and credit outlive this instance and can be
	 * read across activities; "NA" marks that no booking or popup is known yet.
	 */
	public static String BOOK_ID = "NA",popup = "NA",STATUS = "NA",credit = "0";
	/**
	 * 0 after a poll answered with status "failed" (and before any poll), 1 after any other
	 * status; it decides what the status button opens.
	 */
	int status_Flag = 0;
	String jobstatus = "NA";
	String notifyMessage = "";
	Button sandwich;
	ImageView img_star,img_person;
	/**
	 * Drives the repeating notification poll; kept apart from assignHandler so onPause can cancel
	 * polling without touching pending assignment steps.
	 */
	final Handler pollHandler = new Handler();
	final Handler assignHandler = new Handler();
	
	String name,carmodel,carNo,nid,message,imageName,mobileNo,distance,price,refId;
	ImageLoader imageLoader;
	Boolean isFromNotification = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_screennew_one);

		// The alert sound is loaded once here and played from the poll callback when a new popup
		// arrives.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
        soundPoolMap = new HashMap<Integer, Integer>();
        soundPoolMap.put(SOUND_1, soundPool.load(getApplicationContext(), R.raw.sounds, SOUND_1));
        AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        // The cast happens before the division so the ratio is fractional; for example, system
        // volume 7 of a maximum 15 gives about 0.47 rather than integer 0.
        volume = (float) audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM) / audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);

		// Any extras at all are treated as a launch from a push notification, whose text setupUI
		// then shows in a dialog.
		if (getIntent().getExtras() == null) {
			isFromNotification = false;
		} else {
			isFromNotification = true;
		}
		getActionBar().hide();
		setupUI();
		
		String triptype = TaxiAppSessionManager.getInstance().getBookingType();

		// Walk the driver assignment through its steps at fixed intervals
		if (!BOOK_ID.equalsIgnoreCase("NA") && triptype.equalsIgnoreCase("now")) {
			
			// Step "two" runs at once, then "three", "four" and "five" follow 10, 20 and 30
			// seconds later.
			assignHandler.post(new MyRunnable("two"));
			assignHandler.postDelayed(new MyRunnable("three"), 10000);
			assignHandler.postDelayed(new MyRunnable("four"), 20000);
			assignHandler.postDelayed(new MyRunnable("five"), 30000);
		}
		
		// The check avoids calling startService again for an already running tracking service.
		if (!isMyServiceRunning(GpsTrackingService.class)) {
			startService(new Intent(this, GpsTrackingService.class));
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Starts polling immediately on each resume; the runnable reposts itself, so onPause must
		// remove it or polling would continue while the screen is hidden.
		pollHandler.post(runnable);
		// The star is hidden on every resume and shown again only when a poll returns a nonzero
		// popup code.
		img_star.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onPause() {
		super.onPause();
		pollHandler.removeCallbacks(runnable);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		soundPool.release();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private void setupUI() {

		initialiseWidgets();
		if (isFromNotification) {
			showAlertDialog(GcmIntentService.message);
		}
		btn_status.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// With no popup state, the button opens the status details for a known booking;
				// otherwise the popup code picks the screen, and an unknown code does nothing.
				if (status_Flag == 0) {
					if (!BOOK_ID.equalsIgnoreCase("NA")) {
						StatusDetailsActivity.JOB_ID = BOOK_ID;
						startActivity(new Intent(HomeActivity.this,StatusDetailsActivity.class));
					} else {
						Toast.makeText(getApplicationContext(), "No new notifications", Toast.LENGTH_LONG).show();
					}
				} else {
					// Values are handed over through the target activity's static fields, so they
					// must be assigned before startActivity.
					if (popup.equalsIgnoreCase("4")) {
						
						BookConfirmedActivity.bookId = BOOK_ID;
						BookConfirmedActivity.refId = refId;
						BookConfirmedActivity.driverName = name;
						BookConfirmedActivity.carDetails = carmodel +" "+ carNo;
						BookConfirmedActivity.message = message;
						BookConfirmedActivity.imageName = imageName;
						BookConfirmedActivity.nid = nid;
						startActivity(new Intent(HomeActivity.this, BookConfirmedActivity.class));
						
					} else  if (popup.equalsIgnoreCase("1")) {
						
						ArrivedPickupActivity.driverName = name;
						ArrivedPickupActivity.carDetails = carmodel +" "+ carNo;
						ArrivedPickupActivity.imageName = imageName;
						ArrivedPickupActivity.nid = nid;
						startActivity(new Intent(HomeActivity.this, ArrivedPickupActivity.class));
						
					}else if (popup.equalsIgnoreCase("2")) {
						
						DelayedPickupActivity.nid = nid;
						startActivity(new Intent(HomeActivity.this, DelayedPickupActivity.class));
						
					}  else if (popup.equalsIgnoreCase("3")) {
						
						CompleteRideActivity.nid = nid;
						CompleteRideActivity.distance = distance;
						CompleteRideActivity.price = price;
						startActivity(new Intent(HomeActivity.this, CompleteRideActivity.class));
						
					} else if (popup.equalsIgnoreCase("5")) {
						TripCancelledActivity.nid = nid;
						startActivity(new Intent(HomeActivity.this, TripCancelledActivity.class));
					}

				}
				
			}
		});

		btn_book.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Clears the stored route, addresses, car type and pickup type so the booking
				// screen starts without the previous trip's data.
				clearCacheValues();
				if (checkGPS()) {
					startActivity(new Intent(HomeActivity.this,HomeActivityBook.class));
				}
				
			}

			private void clearCacheValues() {
				TaxiAppSessionManager.getInstance().setFromLAT("");
				TaxiAppSessionManager.getInstance().setFromLONG("");
				TaxiAppSessionManager.getInstance().setToLAT("");
				TaxiAppSessionManager.getInstance().setToLONG("");
				TaxiAppSessionManager.getInstance().setToAddress("");
				TaxiAppSessionManager.getInstance().setFromAddress("");
				TaxiAppSessionManager.getInstance().setCarType("");
				TaxiAppSessionManager.getInstance().setPickUpType("");
			}
		});
	}

	private void initialiseWidgets() {
		btn_book = (Button)findViewById(R.id.button_now);
		btn_status = (Button)findViewById(R.id.button_status);
		userNameLabel = (TextView)findViewById(R.id.textView_user_name);
		userNameLabel.setText(TaxiAppSessionManager.getInstance().getUserName());
		img_star = (ImageView)findViewById(R.id.img_star);
		sandwich = (Button)findViewById(R.id.button3);
		sandwich.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(HomeActivity.this,ExitActivity.class));
			}
		});
		img_star.setVisibility(View.INVISIBLE);
	}

	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Requests are sent only while a user is logged in, but the next run is always
			// scheduled, so polling picks up again once login becomes true.
			if (TaxiAppSessionManager.getInstance().getIsUserLogin()) {
				getNotification(TaxiAppSessionManager.getInstance().getUserId());
			}
			pollHandler.postDelayed(this, 10000);
		}
	};
	
	int priority = 1;
	int no_loop = 0;
	float normal_playback_rate = 1f;
	private float volume;
	private SoundPool soundPool;
	private HashMap<Integer, Integer> soundPoolMap;
	public static final int SOUND_1 = 1;

	/**
	 * Fields are filled from the JSON response one key at a time, so a missing optional key leaves
	 * that field at its previous value.
	 */
	public void getNotification(String userId) {
		GetNotificationRequest notificationRequest = new GetNotificationRequest("notify");
		notificationRequest.setUserId(userId);
		notificationRequest.executeRequest(
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject arg0) {
						Log.e("Response success", arg0.toString());
						try {
							
							// A blocked account is logged out and sent to the login screen, but
							// the rest of the response is still processed.
							if (arg0.getString("userstatus").equalsIgnoreCase("blocked")) {
								TaxiAppSessionManager.getInstance().setIsUserLogin(false);
								Toast.makeText(HomeActivity.this,"Your account is deactivated. Contact ralbevio.", Toast.LENGTH_SHORT).show();
								startActivity(new Intent(HomeActivity.this,LoginActivity.class));
							}
							
							if (arg0.getString("status")!= null) {
								// On "failed", the book_id and message keys are read inside their
								// own try, so a missing book_id keeps the previous BOOK_ID.
								if (arg0.getString("status").equalsIgnoreCase("failed")) {
									status_Flag = 0;

									try {
										BOOK_ID = arg0.getString("book_id");
										message = arg0.getString("message");
									} catch (Exception e) {
										e.printStackTrace();
									}
								} else {
									status_Flag = 1;
									// book_id, ref_id and popup_id are required here; a missing
									// one throws to the outer catch, skipping every later field
									// including credit.
									String book_id = arg0.getString("book_id");
									refId = arg0.getString("ref_id");
									String popupid = arg0.getString("popup_id");

									if (!popupid.equalsIgnoreCase("0")) {
										img_star.setVisibility(View.VISIBLE);
										// Comparison against the stored values happens before they
										// are overwritten below, so a popup repeated on later
										// polls alerts only once; for example, stored popup "1"
										// and new popup "3" vibrate and play the sound.
										if (!BOOK_ID.equalsIgnoreCase(book_id) || !popup.equalsIgnoreCase(popupid)) {
											((Vibrator) getSystemService(HomeActivity.VIBRATOR_SERVICE)).vibrate(100);
								            soundPool.play(SOUND_1, volume, volume, priority, no_loop, normal_playback_rate);  
										}
									}

									try {	
										notifyMessage = arg0.getString("notify");
									} catch (Exception e) { e.printStackTrace(); }
									try {
										BOOK_ID = book_id;
										popup = popupid;
									} catch (Exception e) {e.printStackTrace();}

									try {
										message = arg0.getString("message");
									} catch (Exception e) {e.printStackTrace();}
									try {
										carmodel = arg0.getString("model");
									} catch (Exception e) {e.printStackTrace();}
									try {
										arg0.getString("car_id");
									} catch (Exception e) {e.printStackTrace();}
									try {
										carNo = arg0.getString("car_number");
									} catch (Exception e) {e.printStackTrace();}
									try {
										name = arg0.getString("name");
									} catch (Exception e) {e.printStackTrace();}
									try {
										imageName = arg0.getString("image");
									} catch (Exception e) {e.printStackTrace();}
									try {
										arg0.getString("driver_id");
									} catch (Exception e) {e.printStackTrace();}
									try {
										nid = arg0.getString("nid");
									} catch (Exception e) {e.printStackTrace();}
									try {
										arg0.getString("job_status");
									} catch (Exception e) {e.printStackTrace();}
									try {
										arg0.getString("car_type");
									} catch (Exception e) {e.printStackTrace();}
									try {
										mobileNo = arg0.getString("mobile");
									} catch (Exception e) {e.printStackTrace();}
									try {
										distance = arg0.getString("distance");
									} catch (Exception e) {e.printStackTrace();}
									try {
										price = arg0.getString("price");
									} catch (Exception e) {e.printStackTrace();}
									try {
										jobstatus = arg0.getString("job_status");
									} catch (Exception e) {e.printStackTrace();}

								}
								// Read after either branch, so credit is refreshed on failed and
								// successful polls alike.
								try {
									credit = arg0.getString("credit");
								} catch (Exception e) {e.printStackTrace();}
							}
						} catch (JSONException e) { e.printStackTrace(); }
						Log.e("Response success", arg0.toString());
					}

				}, new BaseRequest.ErrorResponseCallback() {
					@Override
					public void onError(Exception e) {
						hideProgress();
						Log.e("Response error", "err");
					}
				});
	}


	/**
	 * Sends the current BOOK_ID with the step name; BOOK_ID is read when the step runs, not when
	 * it was scheduled.
	 */
	protected void assignDriver(String step) {
		AssignDriverRequest assignDriverRequest = new AssignDriverRequest("Assign Driver");
		assignDriverRequest.setBookId(BOOK_ID);
		assignDriverRequest.setStep(step);
		assignDriverRequest.executeRequest(new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				Log.d("Response", "" + response);
				
				// A response to step "four" schedules another step "five" 40 seconds later, in
				// addition to the one posted from onCreate.
				if (step.equals("four")) {
					assignHandler.postDelayed(new MyRunnable("five"), 40000);
				}
				
		        try {
					if (response.getString("status") != null) {
						if (response.getString("status").equalsIgnoreCase("success")) {
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new BaseRequest.ErrorResponseCallback() {

			@Override
			public void onError(Exception e) {}
		});

	}
	
	private boolean isMyServiceRunning(Class<?> serviceClass) {
	    ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
	    // Matches by fully qualified class name against every running service the system reports.
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if (serviceClass.getName().equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}

	/**
	 * Carries a step name so each delayed post calls assignDriver with its own step.
	 */
	public class MyRunnable implements Runnable {

		private String data;

		public MyRunnable(String _data) {
			data = _data;
		}

		@Override
		public void run() {
			Log.e("Step", data);
			assignDriver(data);
		}
	}
}
