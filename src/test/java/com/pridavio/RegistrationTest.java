/*
 * Tests the sign-up screen against the test server: the terms dialog, picking a profile picture
 * through a media-store provider, a full sign-up that returns to Login and creates the user with a
 * device token and an uploaded image, and the refusals for an incomplete form and an email already
 * in use. The device id is set before each test so a registered user can end up with a non-empty
 * device_token. PickedPicture keeps its path in a static field, so the path must be set before the
 * pick result that reads it is delivered.
 */
package com.pridavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.EditText;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RegistrationTest extends AppTest {

	/** The device's media store as the picker leaves it: one picture on disk. */
	public static class PickedPicture extends ContentProvider {
		/**
		 * Static because Robolectric creates the provider instance; the test sets it after
		 * registering the provider and before the second pick result.
		 */
		static String path;

		@Override
		public Cursor query(Uri uri, String[] columns, String s, String[] a, String o) {
			// Answers one row with path whatever is asked; the projection must have one column,
			// since MatrixCursor rejects a row of another length.
			MatrixCursor cursor = new MatrixCursor(columns);
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/** The device's id, which Robolectric leaves unset. */
	@Before
	public void deviceId() {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "device-1");
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void signsUpWithAPickedPictureAndReturnsToLogin() throws Exception {
		final Registration reg = start(Registration.class, null);

		reg.findViewById(R.id.text_tnc).performClick();
		Dialog terms = ShadowDialog.getLatestDialog();
		assertTrue(terms.isShowing());
		terms.findViewById(R.id.button_cancel).performClick();
		assertFalse(terms.isShowing());

		reg.findViewById(R.id.image_upload).performClick();
		// The picker is started for a result, and the same intent must also be the next plain
		// started activity.
		Intent pick = shadowOf(reg).getNextStartedActivityForResult().intent;
		assertEquals(pick, nextStarted(reg));
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Intent picked = new Intent().setData(Uri.parse("content://media/external/images/media/7"));
		// no media store answers for the picture: nothing is picked
		shadowOf(reg).receiveResult(pick, Activity.RESULT_OK, picked);

		// From here the media authority has a provider, so the repeated result resolves to a file
		// on disk.
		Robolectric.setupContentProvider(PickedPicture.class, MediaStore.AUTHORITY);
		File png = File.createTempFile("pick", ".png");
		// ImageIO writes a real 8 by 8 PNG so the picked file decodes as an image and the upload
		// has content.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
		PickedPicture.path = png.getPath();
		shadowOf(reg).receiveResult(pick, Activity.RESULT_OK, picked);

		type(reg, R.id.edittext_username, "dan");
		type(reg, R.id.edittext_email, "dan@example.com");
		type(reg, R.id.edittext_pwd, "pw");
		type(reg, R.id.edittext_cnfpwd, "pw");
		((CheckBox) reg.findViewById(R.id.checkBox1)).setChecked(true);
		reg.findViewById(R.id.button_submit).performClick();

		// The wait matches the success alert by its wording, passing over any progress dialog; its
		// positive button then leads on to Login.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("registered"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> reg.isFinishing());
		assertEquals(Login.class.getName(), nextStarted(reg).getComponent().getClassName());

		JSONObject dan = null;
		// Looked up by name because the server assigns the new user's id.
		for (JSONObject u : server.table("users").values()) {
			if (u.getString("username").equals("dan")) dan = u;
		}
		assertNotNull(dan);
		assertEquals("dan@example.com", dan.getString("email"));
		assertFalse(dan.getString("device_token").isEmpty());
		// The stored image is a URL whose last path segment names the uploaded file in the
		// server's directory, and that file must not be empty.
		assertTrue(new File(server.dir.toFile(), Uri.parse(dan.getString("image")).getLastPathSegment()).length() > 0);
	}

	@Test
	public void refusesAnIncompleteFormAndATakenEmail() {
		Registration reg = start(Registration.class, null);
		type(reg, R.id.edittext_username, "eve");
		type(reg, R.id.edittext_email, "ali@example.com");
		type(reg, R.id.edittext_pwd, "pw");
		type(reg, R.id.edittext_cnfpwd, "pw");
		reg.findViewById(R.id.button_submit).performClick();
		// The same form with the terms box unticked is refused before anything is sent.
		assertEquals("Invalid Details", ShadowToast.getTextOfLatestToast());

		((CheckBox) reg.findViewById(R.id.checkBox1)).setChecked(true);
		reg.findViewById(R.id.button_submit).performClick();
		// The taken email is refused by the server with a message containing already.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("already"));
		// The seeded three users remain, so neither attempt created one.
		assertEquals(3, server.table("users").size());
	}
}
