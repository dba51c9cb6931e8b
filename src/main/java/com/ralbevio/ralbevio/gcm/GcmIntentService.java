/*
 * Each push intent comes from GcmBroadcastReceiver and is handled on the IntentService worker
 * thread. Only the plain message type leads to any action. The "message" extra is stored in the
 * static field, replacing any earlier one, and becomes the notification text. Every notification
 * uses NOTIFICATION_ID, so a new one replaces the one still showing.
 */
package com.ralbevio.ralbevio.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.ralbevio.ralbevio.R;

/**
 * Handles a push message: keeps its text in message, which HomeActivity shows when opened from
 * the notification, and posts a notification that opens NotificationActivity.
 */
public class GcmIntentService extends IntentService {
	public static final int NOTIFICATION_ID = 1;
	private static final String CHANNEL_ID = "ralbevio";
	/**
	 * A static field shared with the UI. It is null until the first message and holds only the
	 * latest one.
	 */
	public static String message;

	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// Other message types (deleted, send error) are ignored.
		if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(gcm.getMessageType(intent))) {
			message = intent.getStringExtra("message");
			sendNotification(message);
		}
	}

	private void sendNotification(String msg) {
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Creating a channel that already exists with the same values has no effect, so calling
		// this on every message is harmless.
		mNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
				getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));

		// The same request code and intent reuse one PendingIntent. The intent carries no extras,
		// so the text reaches the UI only through the static message field.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, NotificationActivity.class),
				PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

		Notification notification = new Notification.Builder(this, CHANNEL_ID)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(msg)
				.setAutoCancel(true)
				.setContentIntent(contentIntent)
				.build();
		mNotificationManager.notify(NOTIFICATION_ID, notification);
	}
}
