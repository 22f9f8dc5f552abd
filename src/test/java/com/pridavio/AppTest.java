/*
 * Base for the Robolectric tests: before each test it starts a fresh StandInServer on port 8090
 * and registers the click sound with the shadow MediaPlayer, and after each test it stops the
 * server. The helpers drive the app's background work by idling the main looper. waitFor polls a
 * condition, settle waits for the queued AsyncTasks, and serverDown checks that screens fail
 * quietly. signIn writes the preference keys the screens read, and start builds a fully set-up
 * activity.
 */
package com.pridavio;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.StandInServer;

/** Runs each test against a fresh stand-in server on the port that R.string.url names. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/**
	 * A new server each test; subclasses read its tables, dir and base URL.
	 */
	protected StandInServer server;

	@Before
	public void startServer() throws Exception {
		// another test run on this machine may hold the port for a moment
		for (int tries = 0; server == null; tries++) {
			try {
				server = StandInServer.start(8090);
			} catch (java.net.BindException e) {
				if (tries > 600) throw e;
				Thread.sleep(200);
			}
		}
	}

	/** The media info that Robolectric's MediaPlayer wants for the app's click sound. */
	@Before
	public void clickSound() {
		// The shadow player rejects sources it has no info for; here the duration is 100 ms and
		// the preparation delay 0.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.pridavio/" + R.raw.mainmenu_click),
				new ShadowMediaPlayer.MediaInfo(100, 0));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Idles the main looper until the condition holds (background HTTP calls post back to it). */
	protected static void waitFor(BooleanSupplier condition) {
		// Ten-second limit, measured from the first call.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idles first, so a condition that is already true returns without sleeping.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits until the requests started so far have ended and their results reached the screens. */
	protected static void settle() {
		CountDownLatch done = new CountDownLatch(1);
		// AsyncTask's serial executor runs one task after another, so the latch counts down only
		// after every task queued before it.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		waitFor(() -> done.getCount() == 0);
		// A last idle delivers the onPostExecute calls those tasks posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Stops the server, then opens each screen: its requests fail, it leaves no progress dialog
	 * showing, and its banner, where it has one, opens nothing.
	 */
	@SafeVarargs
	protected final Activity serverDown(Class<? extends Activity>... screens) {
		// Every request made after this fails to connect.
		server.stop();
		Activity screen = null;
		for (Class<? extends Activity> type : screens) {
			screen = start(type, null);
			settle();
			Dialog last = ShadowDialog.getLatestDialog();
			// A progress dialog still showing means the screen never dismissed it after its
			// request failed.
			assertFalse(type.getSimpleName(), last instanceof ProgressDialog && last.isShowing());
			View banner = screen.findViewById(R.id.web);
			// Screens without an R.id.web view skip the banner check.
			if (banner != null) {
				banner.performClick();
				assertNull(type.getSimpleName(), shadowOf(screen).getNextStartedActivity());
			}
		}
		// Returns the last screen opened so the caller can keep testing it.
		return screen;
	}

	/** Stores a user as Login does after a successful sign-in. */
	protected static void signIn(String id, String name, String micpoints) {
		// commit writes synchronously, so a screen started next reads this user at once.
		RuntimeEnvironment.getApplication().getSharedPreferences("userdetails_prefrences", Context.MODE_PRIVATE)
				.edit().putString("user_id", id).putString("usertype", "1").putString("micpoints", micpoints)
				.putString("user_name", name).putString("user_image", "").commit();
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		// A null intent lets Robolectric give the activity its default intent.
		ActivityController<T> controller = intent == null ? Robolectric.buildActivity(type)
				: Robolectric.buildActivity(type, intent);
		// setup takes the activity through create, start, resume and visible, so the requests
		// onCreate starts are already queued on return.
		return controller.setup().get();
	}

	/** The activity that the given one started last, or fails. */
	protected static Intent nextStarted(Activity activity) {
		// Each call takes one started intent off the shadow's queue, so repeated calls walk
		// through them in order.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertTrue("no activity started", next != null);
		return next;
	}
}
