/*
 * Shows the driver's name, car details and photo on the arrived-at-pickup layout. The values come
 * from public static fields that the caller must set before starting the activity. onCreate binds
 * the views and fills them, starts a background download of the photo from URLConstants.UPLOAD_URL
 * plus imageName, wires the button to HomeActivity, and sends a request marking notification nid
 * as read.
 */
package com.ralbevio.ralbevio.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.ralbevio.ralbevio.R;
import com.ralbevio.ralbevio.User.BaseActivity;
import com.ralbevio.ralbevio.requesthandlers.BaseRequest;
import com.ralbevio.ralbevio.requesthandlers.ReadNotificationRequest;
import com.ralbevio.ralbevio.utilities.URLConstants;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ArrivedPickupActivity extends BaseActivity {

	RelativeLayout rl_book;
	RelativeLayout rl_details;
	/**
	 * These static fields are read once in onCreate, so they must be assigned before launch; their
	 * values persist across instances until they are overwritten.
	 */
	public static String driverName;
	public static String carDetails;
	public static String url;
	public static String imageName;
	public static String nid;
	TextView tv_driver, tv_car;
	Button bt_save;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_arrived_pickup);
		initializeViews();
		setClickListener();
		readNotification();

	}
	@Override
	protected void onResume() {
		super.onResume();
		setValues();
	}

	private void setValues() {
		
	}

	private void initializeViews() {
		tv_driver = (TextView) findViewById(R.id.dr_name);
		tv_car = (TextView) findViewById(R.id.dr_cardetails);
		rl_book = (RelativeLayout) findViewById(R.id.rl_book);
		rl_details = (RelativeLayout) findViewById(R.id.relativeLayout1);
		bt_save = (Button) findViewById(R.id.bt_save);
		tv_driver.setText(driverName);
		tv_car.setText(carDetails);
		// The built URL is also kept in the static url field, overwriting any earlier value.
		url = URLConstants.UPLOAD_URL + imageName;
		new DownloadImageTask((ImageView) findViewById(R.id.imageView2)).execute(url);
	}

	private void setClickListener() {
		bt_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// HomeActivity is started without finishing this screen, so this screen stays on
				// the back stack.
				startActivity(new Intent(ArrivedPickupActivity.this, HomeActivity.class));
			}
		});
	}
	/* Updates the read status of the notification */
	protected void readNotification() {

		// The progress indicator is hidden in both the success and error callbacks, so every
		// outcome of the request clears it.
		showProgress(ArrivedPickupActivity.this);
		ReadNotificationRequest readNotificationRequest = new ReadNotificationRequest("read notification");
		readNotificationRequest.setNid(nid);
		readNotificationRequest.setStatus();
		readNotificationRequest.executeRequest(new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				hideProgress();
				Log.d("Response", "sdfds" + response);
				try {
					String status;

					// org.json getString throws JSONException for a missing key instead of
					// returning null, so a response without status ends up in the catch below.
					if (response.getString("status") != null) {

						status = response.getString("status");

						if (status.equalsIgnoreCase("success")) {

						}

					}
				} catch (JSONException e) {

					e.printStackTrace();

				}

			}
		}, new BaseRequest.ErrorResponseCallback() {

			@Override
			public void onError(Exception exception) {
				hideProgress();

			}
		});

	}
	/**
	 * Fetches and decodes the image off the UI thread, then sets it on the ImageView on the UI
	 * thread in onPostExecute.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		ImageView bmImage;

		public DownloadImageTask(ImageView bmImage) {
			this.bmImage = bmImage;
		}

		protected Bitmap doInBackground(String... urls) {
			String urldisplay = urls[0];
			Bitmap bitmap = null;
			// Try-with-resources closes the stream even when decoding throws; any failure leaves
			// bitmap null, which clears the ImageView.
			try (InputStream in = new URL(urldisplay).openStream()) {
				bitmap = BitmapFactory.decodeStream(in);
			} catch (Exception e) {
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}
			return bitmap;
		}

		protected void onPostExecute(Bitmap result) {
			bmImage.setImageBitmap(result);
		}
	}
}
