/*
 * Covers the main menu and the More Options screen: the ad banner and the navigation buttons, the
 * fallback to any browser that can view http links, startup with the server down, log-out, and
 * exit. MainMenu keeps static state in activity and endtask, which the exit path depends on, so it
 * is reset after every test. The exit test starts a second MainMenu with the intent the
 * confirmation produced and traps the process exit that follows so the JVM running the tests
 * survives.
 */
package com.pridavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.security.Permission;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

public class MainMenuTest extends AppTest {

	@After
	public void forgetMainMenu() {
		MainMenu.activity = null;
		MainMenu.endtask = false;
	}

	@Test
	public void showsTheAdBannerAndEachButtonOpensItsScreen() {
		signIn("1", "ali", "2");
		MainMenu menu = start(MainMenu.class, null);
		final ImageView banner = (ImageView) menu.findViewById(R.id.web);
		// The banner picture arrives in the background; only a BitmapDrawable shows the download
		// has been set on the view.
		waitFor(() -> banner.getDrawable() instanceof BitmapDrawable);
		banner.performClick();
		Intent ad = nextStarted(menu);
		assertEquals(Intent.ACTION_VIEW, ad.getAction());
		assertTrue(ad.getDataString().startsWith("http://localhost:8090/mouse_link/"));

		// The two arrays are parallel: the button at index i must open the screen at index i, so
		// index 3 pairs R.id.battle with Battlebooth.
		int[] buttons = { R.id.vote, R.id.moreoption, R.id.tournaments, R.id.battle, R.id.challengers, R.id.profile };
		Class<?>[] screens = { Vote.class, MoreOptionsMenu.class, TournamentHome.class, Battlebooth.class,
				Challengers.class, Profile.class };
		for (int i = 0; i < buttons.length; i++) {
			menu.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), nextStarted(menu).getComponent().getClassName());
		}
	}

	@Test
	public void eachBannerOpensItsLinkInAnyBrowserWhenTheStockOneIsMissing() throws Exception {
		// With checkActivities on, Robolectric refuses intents that no registered activity
		// resolves, so the ACTION_VIEW must be answered by the browser component registered below.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browse");
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.addActivityIfNotPresent(browser);
		// Matches an http ACTION_VIEW in the default category, which is what an implicit
		// startActivity needs in order to resolve.
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("http");
		pm.addIntentFilterForActivity(browser, web);
		List<Class<? extends Activity>> screens = Arrays.asList(MainMenu.class, Challengers.class, BreakBeat.class,
				TournamentHome.class);
		for (Class<? extends Activity> type : screens) {
			Activity screen = start(type, null);
			ImageView banner = screen.findViewById(R.id.web);
			waitFor(() -> banner.getDrawable() != null);
			banner.performClick();
			// The simple class name is the failure message, so a failure names which of the four
			// screens' banners went wrong.
			assertEquals(type.getSimpleName(), server.base() + "files/ad.png", nextStarted(screen).getDataString());
		}
	}

	@Test
	public void withTheServerDownTheMainMenuOpensAndWaits() {
		serverDown(MainMenu.class);
	}

	@Test
	public void logOutClearsTheUserAndOpensLogin() {
		signIn("1", "ali", "2");
		MoreOptionsMenu more = start(MoreOptionsMenu.class, null);
		more.findViewById(R.id.logout).performClick();
		assertEquals(Login.class.getName(), nextStarted(more).getComponent().getClassName());
		assertFalse(more.getSharedPreferences("userdetails_prefrences", Context.MODE_PRIVATE).contains("user_id"));
	}

	@Test
	public void exitRecordsTheUserOffline() throws Exception {
		signIn("1", "ali", "2");
		// Set online first so the final check proves the exit cleared the flag rather than finding
		// it already false.
		server.user("1").put("online", true);
		start(MainMenu.class, null);
		MoreOptionsMenu more = start(MoreOptionsMenu.class, null);
		more.findViewById(R.id.exit).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		// The confirmation dialog's second button accepts the exit.
		confirm.findViewById(R.id.button2).performClick();
		Intent exit = nextStarted(more);
		assertEquals(MainMenu.class.getName(), exit.getComponent().getClassName());
		assertNotNull(exit.getExtras());

		// The new MainMenu tells the server, then ends the process: the exit is caught here.
		final boolean[] exited = { false };
		// checkPermission is emptied so installing, removing and everything else stays allowed;
		// only checkExit is intercepted, recording the call and throwing so the exit never
		// happens.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exited[0] = true;
				throw new SecurityException("exit");
			}
		});
		try {
			// the exit comes from whichever run of the main looper delivers the reply
			start(MainMenu.class, exit);
			waitFor(() -> exited[0]);
		} catch (SecurityException e) {
			// the exit
		} finally {
			// Removed in finally so a failed wait cannot leave the manager in place for later
			// tests.
			System.setSecurityManager(null);
		}
		assertFalse(server.isOnline("1"));
	}
}
