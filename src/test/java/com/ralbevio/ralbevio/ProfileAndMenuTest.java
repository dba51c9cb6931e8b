/*
 * Signs a rider or driver into the session directly, then exercises the menu screen, profile
 * editing, settings and the action-bar items. Each check covers the screen a control leads to, the
 * intent flags and the session values left behind. The profile test also signs in through the
 * server to prove the edits were stored. HomeActivity.credit, a static the menu displays, is set
 * before each menu opens. A driver sees no rider-only controls, and the home item leads to the
 * driver home.
 */
package com.ralbevio.ralbevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.android.volley.Request;
import com.ralbevio.ralbevio.Driver.DriverHomeActivity;
import com.ralbevio.ralbevio.User.EditProfileInfo;
import com.ralbevio.ralbevio.User.ListCreditCardActivity;
import com.ralbevio.ralbevio.home.BookingHistoryList;
import com.ralbevio.ralbevio.home.ExitActivity;
import com.ralbevio.ralbevio.home.HomeActivity;
import com.ralbevio.ralbevio.home.SettingsActivity;
import com.ralbevio.ralbevio.login.LoginActivity;
import com.ralbevio.ralbevio.requesthandlers.BaseRequest;
import com.ralbevio.ralbevio.utilities.URLConstants;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** Edit profile, the menu screen, settings, the action bar menu. */
public class ProfileAndMenuTest extends AppTestSupport {

	/**
	 * Sets session fields only, with no server sign-in; the menu and settings read the name from
	 * here.
	 */
	private static void signedIn(String id, boolean driver) {
		session().setUserId(id);
		session().setUserName("Asha");
		session().setUserMobile("0551112233");
		session().setUserEmail("0551112233@mail.example");
		session().setIsDriverLogin(driver);
		session().setIsUserLogin(true);
	}

	/** Taps the button showing this text (the menu screen's buttons without an id). */
	private static void tapText(Activity activity, String label) {
		// Matches on displayed text and clicks the first view found, so the label must be unique
		// on screen; get(0) throws if no view shows it.
		ArrayList<View> found = new ArrayList<>();
		activity.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int visibility(Activity activity, int id) {
		return activity.findViewById(id).getVisibility();
	}

	@Test
	public void profileIsSavedAndTheSessionShowsTheServersValues() throws Exception {
		signedIn(registerRider("0551112233", "secret123"), false);
		HomeActivity.credit = "0";
		Activity menu = start(ExitActivity.class);
		// On this menu, button_go_to_home opens the profile editor.
		tap(menu, R.id.button_go_to_home);
		Activity edit = start(EditProfileInfo.class, nextStarted(menu));
		assertEquals("Asha", text(edit, R.id.editText_fullname));
		// a mobile number another account holds: the form stays open, the session unchanged
		type(edit, R.id.editText_mobile, "0501234567");
		// A refused save shows no toast to wait on. Clearing the log first means the wait below
		// sees only this save's response entry.
		ShadowLog.clear();
		tap(edit, R.id.button_register);
		idleUntil(() -> !ShadowLog.getLogsForTag("Response success").isEmpty());
		// The number already in use leaves the session's mobile as it was and the form open.
		assertEquals("0551112233", session().getUserMobile());
		assertFalse(edit.isFinishing());
		type(edit, R.id.editText_fullname, "Asha Menon");
		type(edit, R.id.editText_mobile, "0554445566");
		type(edit, R.id.editText_email, "asha.menon@mail.example");
		tap(edit, R.id.radio1);
		tap(edit, R.id.button_register);
		assertEquals("Details saved successfullly", waitForToast());
		assertTrue(edit.isFinishing());
		assertEquals("Asha Menon 0554445566 asha.menon@mail.example",
				session().getUserName() + " " + session().getUserMobile() + " " + session().getUserEmail());
		// Signing in with the new mobile and the old password returns the new name, so the server
		// stored both edits.
		BaseRequest signIn = new BaseRequest(Request.Method.GET, URLConstants.SIGN_IN_URL, "test");
		signIn.addParameters("username", "0554445566");
		signIn.addParameters("password", "secret123");
		assertEquals("Asha Menon", call(signIn).getString("name"));
	}

	@Test
	public void menuShowsNameCreditAndOfferAndSignsOut() {
		signedIn("1", false);
		HomeActivity.credit = "25.00";
		Activity menu = start(ExitActivity.class);
		assertEquals("Asha", text(menu, R.id.txtName));
		assertEquals("25.00", text(menu, R.id.textView1));
		// The offer panel appears only after its server reply.
		idleUntil(() -> visibility(menu, R.id.rl_offer) == View.VISIBLE);
		assertEquals("AED 10 off", text(menu, R.id.txtHead));
		assertEquals("AED 10 off every ride this month", text(menu, R.id.txtContent));
		tap(menu, R.id.button_now);
		assertStarted(ListCreditCardActivity.class, nextStarted(menu));
		tapText(menu, "Booking history");
		assertStarted(BookingHistoryList.class, nextStarted(menu));
		ShadowLog.clear();
		tapText(menu, "Sign out");
		confirmDialog();
		Intent login = nextStarted(menu);
		assertStarted(LoginActivity.class, login);
		// The sign-in intent clears the task, so back cannot return to the signed-in screens.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
		assertFalse(session().getIsUserLogin());
		assertTrue(menu.isFinishing());
		// The logout request is detected from Volley's log line naming its URL.
		assertTrue(ShadowLog.getLogsForTag("Volley").stream()
				.anyMatch(log -> log.msg.equals("URL IS" + URLConstants.LOGOUT_USER_URL)));
	}

	@Test
	public void settingsShowsTheNameAndTheActionBarLeadsHomeOrToTheMenu() {
		signedIn("1", false);
		Activity settings = start(SettingsActivity.class);
		assertEquals("Asha", text(settings, R.id.tv_name));
		tap(settings, R.id.rl_updateinfo);
		assertStarted(EditProfileInfo.class, nextStarted(settings));
		shadowOf(settings).clickMenuItem(R.id.action_search);
		Intent home = nextStarted(settings);
		assertStarted(HomeActivity.class, home);
		// The same task-clearing flags as sign-out, so home starts a fresh task.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
		shadowOf(settings).clickMenuItem(R.id.action_settings);
		assertStarted(ExitActivity.class, nextStarted(settings));
	}

	@Test
	public void aDriverSeesNoRiderControlsAndGoesToDriverHome() {
		signedIn("1", true);
		HomeActivity.credit = "25.00";
		Activity menu = start(ExitActivity.class);
		assertEquals(View.GONE, visibility(menu, R.id.button_now));
		assertEquals(View.GONE, visibility(menu, R.id.button_go_to_home));
		// INVISIBLE rather than GONE hides the credit while keeping its space in the layout.
		assertEquals(View.INVISIBLE, visibility(menu, R.id.textView1));
		Activity settings = start(SettingsActivity.class);
		assertEquals(View.GONE, visibility(settings, R.id.rl_updateinfo));
		shadowOf(settings).clickMenuItem(R.id.action_search);
		assertStarted(DriverHomeActivity.class, nextStarted(settings));
	}
}
