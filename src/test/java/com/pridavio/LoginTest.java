/*
 * Drives the Login screen against the test server: fill starts a fresh Login, types both fields
 * and presses submit, and each test then checks what followed. A good sign-in must finish the
 * screen, open MainMenu, store the user's id, name and mic points in the user preferences file and
 * leave the user online on the server. A wrong password must show the server's message with
 * nothing stored or started. A malformed form is refused on the click itself.
 */
package com.pridavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

	/**
	 * Returns as soon as the click is made; a valid form is answered asynchronously, so each
	 * caller waits on its own condition.
	 */
	private Login fill(String email, String password) {
		Login login = start(Login.class, null);
		((EditText) login.findViewById(R.id.edittext_email)).setText(email);
		((EditText) login.findViewById(R.id.edittext_pwd)).setText(password);
		login.findViewById(R.id.button_submit).performClick();
		return login;
	}

	@Test
	public void logsInStoresTheUserAndOpensTheMainMenu() {
		final Login login = fill("bea@example.com", "pass2");
		waitFor(() -> login.isFinishing());
		assertEquals(MainMenu.class.getName(), nextStarted(login).getComponent().getClassName());
		SharedPreferences prefs = login.getSharedPreferences("userdetails_prefrences", Context.MODE_PRIVATE);
		assertEquals("2", prefs.getString("user_id", null));
		assertEquals("bea", prefs.getString("user_name", null));
		assertEquals("1", prefs.getString("micpoints", null));
		assertTrue(server.isOnline("2"));
	}

	@Test
	public void aWrongPasswordShowsTheServersMessage() {
		final Login login = fill("bea@example.com", "nope");
		// The progress dialog shown during the request is itself an AlertDialog, so the wait
		// passes over it until the message dialog is the latest one.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Invalid email or password.", shadowOf(alert).getMessage().toString());
		assertNull(login.getSharedPreferences("userdetails_prefrences", Context.MODE_PRIVATE)
				.getString("user_id", null));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void anInvalidFormIsRefusedAndTheLinkOpensSignUp() {
		Login login = fill("not-an-email", "x");
		// Read with no wait: the toast already exists when the click returns, so the form is
		// refused before anything is sent.
		assertEquals("Invalid Details", ShadowToast.getTextOfLatestToast());
		((TextView) login.findViewById(R.id.text_register)).performClick();
		assertEquals(Registration.class.getName(), nextStarted(login).getComponent().getClassName());
	}
}
