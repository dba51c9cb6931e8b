/*
 * Resolves the package's launcher intent, checks that it names LoginActivity, and starts that
 * activity from it to see the username, password and sign-in controls shown.
 */
package com.ralbevio.ralbevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.ralbevio.ralbevio.login.LoginActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LaunchTest extends AppTestSupport {

	@Test
	public void launcherIntentOpensTheSignInForm() {
		// The launcher intent comes from the manifest through the package manager, so the declared
		// entry point is checked rather than a class the test picks.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.ralbevio.ralbevio");
		assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
		Activity login = start(LoginActivity.class, launch);
		assertTrue(login.findViewById(R.id.editText_username).isShown());
		assertTrue(login.findViewById(R.id.editText_password).isShown());
		assertTrue(login.findViewById(R.id.button_login).isShown());
	}
}
