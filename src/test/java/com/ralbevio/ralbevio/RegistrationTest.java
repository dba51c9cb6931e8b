/*
 * Fills in RegistrationActivity through the shared test helpers and checks where each attempt
 * leads. A good form should send a registration, then a sign-in, fill the session and open
 * AddAddressActivity. A bad form is stopped either by the app's own checks, before any request, or
 * by the server's answer, and then no activity starts. The last case takes the server away and
 * expects the wait to end with an error toast.
 */
package com.ralbevio.ralbevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.ralbevio.ralbevio.registration.AddAddressActivity;
import com.ralbevio.ralbevio.registration.RegistrationActivity;
import com.ralbevio.ralbevio.utilities.URLConstants;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Registering a rider. */
public class RegistrationTest extends AppTestSupport {

	private Activity register(String email, String password, String mobile) {
		Activity form = start(RegistrationActivity.class);
		type(form, R.id.editText_fullname, "Layla");
		type(form, R.id.txtLastname, "Haddad");
		type(form, R.id.editText_email, email);
		type(form, R.id.editText_password, password);
		type(form, R.id.editText_Confirm_password, password);
		type(form, R.id.editText_mobile, mobile);
		tap(form, R.id.radio1);
		tap(form, R.id.button_register);
		return form;
	}

	@Test
	public void newRiderIsSignedInAndAskedForAnAddress() throws Exception {
		List<String> urls = recordUrls();
		Activity form = register("layla@mail.example", "longpass1", "0552223344");
		assertStarted(AddAddressActivity.class, nextStarted(form));
		// The app signs the new account in by itself straight after registering, so exactly these
		// two addresses go out, in this order.
		assertEquals(List.of(URLConstants.REGISTRATION_URL, URLConstants.SIGN_IN_URL), urls);
		assertEquals("Layla", session().getUserName());
		assertEquals("0552223344", session().getUserMobile());
		// the app's own sign-in with the new password reached this id on the server
		assertEquals("2", session().getUserId());
		// signed in as a rider, so HomeActivity will poll this rider's notifications
		assertTrue(session().getIsUserLogin());
		assertFalse(session().getIsDriverLogin());
	}

	@Test
	public void validatorAndServerRefuseBadForms() {
		Activity form = register("layla@mail.example", "short", "0552223344");
		// Messages from the app's own checks carry the "message:" prefix. The server's messages
		// further down arrive without it.
		assertEquals("message:Password must be atleast 8 characters", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(form).getNextStartedActivity());
		form = register("layla-at-mail", "longpass1", "0552223344");
		assertEquals("message:Invalid Email Id", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(form).getNextStartedActivity());
		// a mobile number another account holds: the server's message, no sign-in
		ShadowToast.reset();
		// 0501234567 is the seeded driver's mobile. StandInServer's duplicate check looks at
		// drivers as well as riders, so registration is refused.
		form = register("layla@mail.example", "longpass1", "0501234567");
		assertEquals("This mobile number is already registered", waitForToast());
		assertNull(shadowOf(form).getNextStartedActivity());
	}

	@Test
	public void lostConnectionEndsTheWaitAndSaysSo() {
		serverDown();
		ShadowToast.reset();
		Activity form = register("layla@mail.example", "longpass1", "0552223344");
		assertTrue(waitForToast().startsWith("error"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(form).getNextStartedActivity());
	}
}
