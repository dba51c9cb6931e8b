/*
 * Tests where a sign-in from LoginActivity leads. A driver goes to CarActivity with the car number
 * recorded. A rider goes to AddAddressActivity while the account has no address, to
 * CreditCardActivity while it has no card, and otherwise to HomeActivity. A wrong password shows
 * the server's message, and an empty mobile is stopped before any request.
 */
package com.ralbevio.ralbevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.ralbevio.ralbevio.home.HomeActivity;
import com.ralbevio.ralbevio.login.CarActivity;
import com.ralbevio.ralbevio.login.LoginActivity;
import com.ralbevio.ralbevio.registration.AddAddressActivity;
import com.ralbevio.ralbevio.registration.CreditCardActivity;
import com.ralbevio.ralbevio.requesthandlers.AddAddress;
import com.ralbevio.ralbevio.utilities.URLConstants;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Signing in from the launcher screen. */
public class SignInTest extends AppTestSupport {

	private Activity signIn(String mobile, String password) {
		Activity login = start(LoginActivity.class);
		type(login, R.id.editText_username, mobile);
		type(login, R.id.editText_password, password);
		tap(login, R.id.button_login);
		return login;
	}

	@Test
	public void driverSignsInAndIsAskedToConfirmTheCar() throws Exception {
		List<String> urls = recordUrls();
		Activity login = signIn("0501234567", "driver123");
		assertStarted(CarActivity.class, nextStarted(login));
		// the password goes in the request's body, not in its address
		assertEquals(List.of(URLConstants.SIGN_IN_URL), urls);
		// StandInServer returns the driver's car_number as carid in its sign-in reply.
		assertEquals("DXB1234", CarActivity.carid);
		assertEquals("1", session().getUserId());
	}

	@Test
	public void riderGoesOnByWhatTheAccountLacks() throws Exception {
		String rider = registerRider("0551112233", "secret123");
		// A freshly registered rider has no address, and the server's sign-in reply counts the
		// account's addresses and cards.
		assertStarted(AddAddressActivity.class, nextStarted(signIn("0551112233", "secret123")));
		AddAddress address = new AddAddress("test");
		address.setUserId(rider);
		address.setStreetName("Sheikh Zayed Road");
		address.setCityName("Dubai");
		address.setStateName("Dubai");
		address.setZipcode("00000");
		call(address);
		assertStarted(CreditCardActivity.class, nextStarted(signIn("0551112233", "secret123")));
		// the seeded rider has an address and a card
		assertStarted(HomeActivity.class, nextStarted(signIn("0500000000", "blocked123")));
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() {
		signIn("0501234567", "wrong");
		assertEquals("Invalid mobile number or password", waitForToast());
	}

	@Test
	public void emptyMobileIsRefusedBeforeAnyRequest() {
		Activity login = signIn("", "driver123");
		// The latest toast is read at once, not through waitForToast, because this check runs
		// before any request.
		assertEquals("Mobile is required", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
