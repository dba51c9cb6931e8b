/*
 * Tests push messaging under Robolectric. The first test follows one message: a RECEIVE broadcast,
 * delivered on the main looper, starts GcmIntentService. The service posts a notification whose
 * saved content intent opens NotificationActivity, which starts HomeActivity, where the text shows
 * in an alert dialog. GcmIntentService.message is static and outlives a test, so it is cleared
 * before the broadcast. The second test only checks that sendmessage finishes without an exception
 * reaching the test; GoogleCloudMessaging.send here always throws.
 */
package com.ralbevio.ralbevio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.ralbevio.ralbevio.gcm.GcmIntentService;
import com.ralbevio.ralbevio.gcm.Gcmutility;
import com.ralbevio.ralbevio.gcm.NotificationActivity;
import com.ralbevio.ralbevio.home.HomeActivity;
import com.ralbevio.ralbevio.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;

/** Push messages: registering for push, and a pushed message notified and shown on home. */
public class PushTest extends AppTestSupport {

	@Test
	public void pushedMessageIsNotifiedAndOpensOnHome() {
		start(LoginActivity.class);
		// GoogleCloudMessaging.register here hands out a random UUID. A non-empty device id in the
		// session therefore shows that the login screen's registration has finished.
		idleUntil(() -> !session().getDeviceId().isEmpty());

		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(permission.POST_NOTIFICATIONS);
		GcmIntentService.message = null;
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
				.putExtra("message", "Your driver is two minutes away"));
		shadowOf(Looper.getMainLooper()).idle();
		Intent pushed = shadowOf(app).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), pushed.getComponent().getClassName());
		// Robolectric records a started service without running it. The test builds
		// GcmIntentService from the recorded intent and sends it the start command itself.
		Robolectric.buildIntentService(GcmIntentService.class, pushed).create().startCommand(0, 1);

		ShadowNotificationManager notifications = shadowOf(
				(NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		idleUntil(() -> notifications.size() == 1);
		assertEquals("Your driver is two minutes away", GcmIntentService.message);
		Notification notification = notifications.getAllNotifications().get(0);

		Activity opened = start(NotificationActivity.class,
				shadowOf(notification.contentIntent).getSavedIntent());
		Intent home = nextStarted(opened);
		assertStarted(HomeActivity.class, home);
		start(HomeActivity.class, home);
		assertEquals("Your driver is two minutes away",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void sendingUpstreamWithNoDisplayEndsQuietly() {
		Activity login = start(LoginActivity.class);
		Gcmutility gcm = new Gcmutility(login);
		gcm.registergcm(login);
		gcm.sendmessage(null);
		// tasks on this executor run in turn, so the send has finished when this one runs
		boolean[] sent = new boolean[1];
		AsyncTask.SERIAL_EXECUTOR.execute(() -> sent[0] = true);
		idleUntil(() -> sent[0]);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
