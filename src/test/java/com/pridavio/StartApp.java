/*
 * Signs in through Login with the email and password system properties, falling back to a seeded
 * account, waits until Login finishes, then builds MainMenu and walks its view tree to print each
 * button's label.
 */
package com.pridavio;

import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app from its launcher activity under Robolectric, against the server already running
 * on this machine (the README's command), signs in and prints what the main menu offers. Left out
 * of the test suite; run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		((EditText) login.findViewById(R.id.edittext_email)).setText(System.getProperty("email", "ali@example.com"));
		((EditText) login.findViewById(R.id.edittext_pwd)).setText(System.getProperty("password", "pass1"));
		login.findViewById(R.id.button_submit).performClick();
		// Login finishing marks a completed sign-in, so MainMenu is built only afterwards and can
		// show the stored user's id.
		AppTest.waitFor(() -> login.isFinishing());
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		StringBuilder shown = new StringBuilder("Signed in as " + menu.userid + "; main menu:");
		list((ViewGroup) menu.getWindow().getDecorView(), shown);
		System.out.println(shown);
		assertTrue(shown.length() > 0);
	}

	private static void list(ViewGroup group, StringBuilder shown) {
		// Recurses depth first, so buttons nested inside layouts are listed in view-tree order.
		for (int i = 0; i < group.getChildCount(); i++) {
			View v = group.getChildAt(i);
			if (v instanceof Button) shown.append(" [").append(((Button) v).getText()).append(']');
			if (v instanceof ViewGroup) list((ViewGroup) v, shown);
		}
	}
}
