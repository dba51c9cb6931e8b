/*
 * Booking confirmation screen showing the booking reference, driver name, car details, a message
 * and the driver's photo. All values are read from public static fields that must be set before
 * the activity starts. onCreate binds and fills the views, downloads the photo from
 * URLConstants.UPLOAD_URL plus imageName on a background thread, sends HomeActivity on the button,
 * and reports notification nid as read to the server.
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

public class BookConfirmedActivity extends BaseActivity {

	RelativeLayout rl_book;
	RelativeLayout rl_details;
	RelativeLayout rl_message;
	/**
	 * Static, so each value is shared by every instance and stays set after this screen closes
	 * until something overwrites it.
	 */
	public static String bookId;
	public static String refId;
	public static String driverName;
	public static String carDetails;
	public static String url;
	public static String imageName;
	public static String message;
	public static String nid;
	TextView tv_bookid, tv_driver, tv_car, tv_message;
	ImageView iv_driver;
	Button bt_save;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_confirmed);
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
		tv_bookid = (TextView) findViewById(R.id.textBookid);
		tv_driver = (TextView) findViewById(R.id.dr_name);
		tv_car = (TextView) findViewById(R.id.dr_cardetails);
		tv_message = (TextView) findViewById(R.id.textMessage);
		rl_book = (RelativeLayout) findViewById(R.id.rl_book);
		rl_details = (RelativeLayout) findViewById(R.id.relativeLayout1);
		rl_message = (RelativeLayout) findViewById(R.id.rl_message);
		bt_save = (Button) findViewById(R.id.bt_save);
		// The label shows refId prefixed with the text BOOKING ID, for example ref 4512 gives
		// "BOOKING ID : 4512".
		tv_bookid.setText("BOOKING ID : " + refId);
		tv_driver.setText(driverName);
		tv_car.setText(carDetails);
		tv_message.setText(message);
		// Stores the full image URL in the static url field before passing it to the download
		// task.
		url = URLConstants.UPLOAD_URL + imageName;
		new DownloadImageTask((ImageView) findViewById(R.id.imageView2)).execute(url);
	}

	private void setClickListener() {
		bt_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Opens HomeActivity while leaving this confirmation screen underneath it in the
				// back stack.
				startActivity(new Intent(BookConfirmedActivity.this, HomeActivity.class));
			}
		});
	}

	/* Updates the read status of the notification */
	protected void readNotification() {

		// The spinner started here is cleared by hideProgress in whichever callback runs, success
		// or error.
		showProgress(BookConfirmedActivity.this);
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

					// A missing status key makes getString throw rather than return null; that
					// case is caught and only printed.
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
	 * Downloads and decodes the driver image in doInBackground and applies it in onPostExecute on
	 * the UI thread.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		ImageView bmImage;

		public DownloadImageTask(ImageView bmImage) {
			this.bmImage = bmImage;
		}

		protected Bitmap doInBackground(String... urls) {
			String urldisplay = urls[0];
			Bitmap bitmap = null;
			// The stream is closed automatically; any exception, including a malformed URL, is
			// logged and leaves the bitmap null.
			try (InputStream in = new URL(urldisplay).openStream()) {
				bitmap = BitmapFactory.decodeStream(in);
			} catch (Exception e) {
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}
			return bitmap;
		}


		protected void onPostExecute(Bitmap result) {
			// A null result clears the image view rather than keeping a previous picture.
			bmImage.setImageBitmap(result);
		}
	}
}
