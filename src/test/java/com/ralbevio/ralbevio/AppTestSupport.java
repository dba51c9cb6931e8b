/*
 * Gives each Robolectric test a running StandInServer on the port of the URI in the
 * ralbevio.server system property. Before each test it resets the server state and clears the
 * session and Volley singletons, and it offers helpers that drive the app and wait for its
 * replies. Requests leave through the app's own request classes on Volley's threads, while
 * idleUntil keeps draining the main looper so their callbacks run; every waiting helper (call,
 * registerRider, nextStarted, waitForToast, confirmDialog) is built on it. The server handle is
 * static and shared by all tests in the JVM: it is started lazily, and serverDown drops it so the
 * next freshState starts another.
 */
package com.ralbevio.ralbevio;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.ralbevio.ralbevio.controller.TaxiAppSessionManager;
import com.ralbevio.ralbevio.requesthandlers.AssignDriverRequest;
import com.ralbevio.ralbevio.requesthandlers.BaseRequest;
import com.ralbevio.ralbevio.requesthandlers.MakeBookingRequest;
import com.ralbevio.ralbevio.utilities.URLConstants;
import com.ralbevio.ralbevio.volleyHandler.VolleyHandler;
import com.ralbevio.stub.StandInServer;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app under Robolectric against the server stand-in on this machine: a fresh server state
 * and a fresh session before each test, and helpers to type, tap and wait for the server's reply.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

	/**
	 * Shared by every test class in the run; null until the first freshState, and null again after
	 * serverDown.
	 */
	static StandInServer server;

	@Before
	public void freshState() throws Exception {
		// The server is started only when none is held, so it starts once per JVM unless a test
		// called serverDown; the ralbevio.server property must hold a URI with a port.
		if (server == null) {
			server = StandInServer.start(URI.create(System.getProperty("ralbevio.server")).getPort());
		}
		// The reset runs every time, so each test sees the same server data whether the server is
		// new or reused.
		server.reset();
		// Nulls the held session object so the previous test's instance is not returned again.
		setStatic(TaxiAppSessionManager.class, "instance", null);
		// Stops the old queue's threads before its singleton is dropped; if Volley was never
		// initialised the lookup throws, and there is nothing to stop.
		try {
			VolleyHandler.getRequestQueue().stop();
		} catch (Exception notStarted) {
		}
		setStatic(VolleyHandler.class, "volleyHandlerSingleton", null);
	}

	/** Sends one request through the app's own request classes and waits for the server's reply. */
	protected static JSONObject call(BaseRequest request) {
		// Initialised on every call because freshState drops the singleton.
		VolleyHandler.initialize(RuntimeEnvironment.getApplication());
		JSONObject[] reply = new JSONObject[1];
		request.executeRequest(response -> reply[0] = response, error -> {
			throw new AssertionError(error);
		});
		// Returns only once a reply has arrived; no reply within 15 seconds fails the test inside
		// idleUntil.
		idleUntil(() -> reply[0] != null);
		return reply[0];
	}

	/** Registers a rider on the server the way RegistrationActivity does, and returns its id. */
	protected static String registerRider(String mobile, String password) throws Exception {
		VolleyHandler.initialize(RuntimeEnvironment.getApplication());
		BaseRequest request = new BaseRequest(Request.Method.POST, URLConstants.REGISTRATION_URL, "test");
		String[][] fields = { { "name", "Asha" }, { "lname", "Rao" }, { "mobile", mobile },
				{ "email", mobile + "@mail.example" }, { "password", password }, { "gender", "Female" },
				{ "device_token", "" } };
		for (String[] field : fields) {
			request.addParameters(field[0], field[1]);
		}
		String[] reply = new String[1];
		// The reply comes back as raw text, and its user_id field is the new rider's id.
		request.executeAsFormDataRequest(response -> reply[0] = response, error -> {
			throw new AssertionError(error);
		});
		idleUntil(() -> reply[0] != null);
		return new JSONObject(reply[0]).getString("user_id");
	}

	/**
	 * A rider's "now" booking from Dubai Mall to Dubai Marina, offered by the server to the free
	 * seeded driver "1" (assignment step two); returns its id.
	 */
	protected static String bookNowForDriver(String riderId) throws Exception {
		MakeBookingRequest booking = new MakeBookingRequest("test");
		booking.setUserId(riderId);
		booking.setPickup("25.1972,55.2797,Dubai Mall");
		booking.setPickaddress("Dubai Mall");
		booking.setDropoff("25.0805,55.1403,Dubai Marina, Dubai");
		booking.setCar("1");
		booking.setDate("2030-01-15");
		booking.setTime("10:30:AM");
		booking.setPrice("30");
		// Trip type now, followed by assignment step two, offers the booking to driver 1; the
		// assign call's reply is not checked.
		booking.setTriptype("now");
		String id = call(booking).getString("book_id");
		AssignDriverRequest assign = new AssignDriverRequest("test");
		assign.setBookId(id);
		assign.setStep("two");
		call(assign);
		return id;
	}

	/** Records the address of every request the app sends from now on, as the request queue ends it. */
	protected static List<String> recordUrls() throws Exception {
		// A copy-on-write list, so additions from the queue's finish callback don't conflict with
		// the test reading the list.
		List<String> urls = new CopyOnWriteArrayList<>();
		VolleyHandler.initialize(RuntimeEnvironment.getApplication());
		// Only requests that finish after this call are recorded; the listener stays on this queue
		// until freshState stops and drops it.
		VolleyHandler.getRequestQueue().addRequestFinishedListener(request -> urls.add(request.getUrl()));
		return urls;
	}

	/** Takes the server stand-in away, as a lost connection does; the next test starts a new one. */
	protected static void serverDown() {
		// Later requests fail to connect, so their error listeners run; through call() that
		// becomes an AssertionError.
		server.stop();
		server = null;
	}

	protected static TaxiAppSessionManager session() {
		return TaxiAppSessionManager.getInstance();
	}

	protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
		// getDeclaredField looks only in that exact class, not its superclasses; the null target
		// works only for static fields, and setAccessible allows private ones.
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** Runs the main looper until the condition holds, while Volley's threads talk to the server. */
	protected static void idleUntil(BooleanSupplier condition) {
		// The limit is 15 seconds of wall-clock time. Each round drains the main looper, checks
		// the condition, then sleeps 20 ms so Volley's threads can progress; a reply that lands
		// after 300 ms is seen within about 15 rounds.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Idling before the check lets callbacks that are already posted run first.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the app");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected static <T extends Activity> T start(Class<T> type) {
		// setup takes the activity through create, start, resume and visible, so anything its
		// onCreate sends is already on its way when this returns.
		return Robolectric.buildActivity(type).setup().get();
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Waits for the activity to start the next screen, and returns that intent. */
	protected static Intent nextStarted(Activity activity) {
		Intent[] next = new Intent[1];
		// The supplier both reads and stores the intent, because getNextStartedActivity removes
		// it; the only copy kept is the non-null one.
		idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	protected static void assertStarted(Class<?> expected, Intent intent) {
		assertNotNull(intent);
		org.junit.Assert.assertEquals(expected.getName(), intent.getComponent().getClassName());
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static void tap(Activity activity, int id) {
		View view = activity.findViewById(id);
		view.performClick();
		// Idles once so work the click posted to the main looper runs, but doesn't wait for
		// network replies.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static String waitForToast() {
		// Any toast satisfies the wait, including one shown earlier in the same test.
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Presses OK on the confirmation dialog the screen shows. */
	protected static void confirmDialog() {
		// Waits because the dialog may be shown after work posted by the tap has run.
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
