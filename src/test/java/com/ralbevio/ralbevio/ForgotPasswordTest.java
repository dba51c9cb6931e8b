/*
 * Enters an e-mail on the forgot-password form and submits it. The server's reply, shown as a
 * toast, decides whether the screen returns to sign-in and finishes or stays open.
 */
package com.ralbevio.ralbevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.InputType;
import android.widget.EditText;

import com.ralbevio.ralbevio.login.ForgotActivity;
import com.ralbevio.ralbevio.login.LoginActivity;

import org.junit.Test;

/** Asking for a new password. */
public class ForgotPasswordTest extends AppTestSupport {

	/**
	 * Returns right after the tap without waiting; callers wait for the toast, which comes only
	 * after the server replies.
	 */
	private Activity ask(String email) {
		Activity forgot = start(ForgotActivity.class);
		type(forgot, R.id.editText_username, email);
		tap(forgot, R.id.button_reset);
		return forgot;
	}

	@Test
	public void knownEmailShowsTheServersMessageAndReturnsToLogin() {
		Activity forgot = ask("omar.khalid@ralbevio.example");
		EditText field = forgot.findViewById(R.id.editText_username);
		assertEquals("Email", field.getHint().toString());
		// The field is declared as both a text input and an e-mail-address variation, so the
		// combined flag is compared rather than either one alone.
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, field.getInputType());
		assertEquals("A new password has been sent to omar.khalid@ralbevio.example", waitForToast());
		assertStarted(LoginActivity.class, nextStarted(forgot));
		assertTrue(forgot.isFinishing());
	}

	@Test
	public void unknownEmailShowsTheServersMessageAndStays() {
		Activity forgot = ask("nobody@mail.example");
		assertEquals("No account uses this e-mail", waitForToast());
		// With nothing started and the form not finishing, it stays open for another try.
		assertNull(shadowOf(forgot).getNextStartedActivity());
		assertFalse(forgot.isFinishing());
	}
}
