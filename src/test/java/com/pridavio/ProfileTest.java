/*
 * Exercises Profile and the screens reached from it against the seeded test server, along with
 * EditProfile's checks. The static helpers carry most of the flow: profile signs a user in and
 * waits until Profile has loaded its user list, open clicks a button, checks which activity the
 * click asked for and starts it with that same intent, row renders one list row through the
 * adapter, prefs reads the stored-user preferences, and alert waits for the latest non-progress
 * alert and returns its message. Pictures answers media-store queries so an image pick resolves to
 * a real file on disk.
 */
package com.pridavio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Profile and the screens it opens. Seed: cy (3) has an open battle with ali and lost one to bea. */
public class ProfileTest extends AppTest {

	/**
	 * Read by Pictures at query time, so it must be set before the pick result is delivered.
	 */
	static String picked;

	/** The device's media store, holding the picked picture. */
	public static class Pictures extends ContentProvider {
		public boolean onCreate() { return true; }
		/**
		 * Ignores the URI and selection and answers one row holding picked; the projection must
		 * have exactly one column, since MatrixCursor rejects a row of another length.
		 */
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(p);
			c.addRow(new Object[] { picked });
			return c;
		}
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * Robolectric records a started intent without launching it, so the target is asserted here
	 * and the activity is started by hand with the same intent, which keeps its extras.
	 */
	static <T extends Activity> T open(Activity from, int button, Class<T> type) {
		from.findViewById(button).performClick();
		Intent next = nextStarted(from);
		assertEquals(type.getName(), next.getComponent().getClassName());
		return start(type, next);
	}

	static Profile profile(String id, String name) {
		signIn(id, name, "0");
		Profile p = start(Profile.class, null);
		// al_user is filled from the server's reply, so waiting on it means the profile has loaded
		// before any assertion reads it.
		waitFor(() -> !p.al_user.isEmpty());
		return p;
	}

	static String row(ListView list, int position, int id) {
		// Builds a fresh row view from the adapter instead of reading the ListView's children,
		// which need not be laid out; id names the TextView to read.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	static SharedPreferences prefs() {
		return org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("userdetails_prefrences", Context.MODE_PRIVATE);
	}

	static String alert() {
		// Progress dialogs are AlertDialogs too, so they are skipped; the instanceof test also
		// keeps waiting while there is no dialog at all, since it is false on null.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof AlertDialog
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void profileShowsPictureNameAndSortedBattlesAndSendsTheCelebrityRequestOnce() throws Exception {
		Profile p = profile("3", "cy");
		assertEquals("cy", prefs().getString("user_name", null));
		// The stored picture is a full URL made of the server base, files/ and the file name.
		assertEquals(server.base() + "files/cy.png", prefs().getString("user_image", null));
		assertEquals("ali", p.al_currentbattles.get(0).get("sender_name"));
		assertEquals(1, p.al_currentbattles.size());
		assertEquals("bea", p.al_previousbattles.get(0).get("result"));
		assertEquals(1, p.al_previousbattles.size());
		// mic points, rank, wins, losses
		assertEquals("0 3 0 1", TournamentsTest.text(p, R.id.textview_mic) + " " + TournamentsTest.text(p, R.id.textView_rank) + " "
				+ TournamentsTest.text(p, R.id.textView_win) + " " + TournamentsTest.text(p, R.id.textView_loss));
		// The button checks run on a second Profile, waited on until its picture is shown.
		Profile again = start(Profile.class, null);
		waitFor(() -> again.image_icon.getDrawable() != null);

		again.findViewById(R.id.button2).performClick();
		assertEquals("Your request has been sent to admin.", alert());
		// The only request row must belong to user 3, the signed-in user.
		assertEquals("3", server.table("requests").values().iterator().next().getString("user_id"));
		// Without this reset alert() would find the first dialog still latest and return its old
		// message at once.
		ShadowAlertDialog.reset();
		again.findViewById(R.id.button2).performClick();
		assertEquals("Your request has already been sent to admin.", alert());
		// Still one row: pressing again must not add a duplicate request.
		assertEquals(1, server.table("requests").size());
	}

	@Test
	public void editProfileChangesNamePictureAndTheStoredUser() throws Exception {
		Profile p = profile("1", "ali");
		EditProfile e = open(p, R.id.button1, EditProfile.class);
		waitFor(() -> e.edit_mail.getText().length() > 0);
		assertEquals("ali", e.edit_un.getText().toString());
		assertEquals("ali@example.com", e.edit_mail.getText().toString());

		// Picks one of the server's own images, so the upload can be compared byte for byte with
		// its source.
		picked = server.dir.resolve("bea.png").toString();
		// Registered under the authority media so the content URI delivered below reaches
		// Pictures.
		Robolectric.setupContentProvider(Pictures.class, "media");
		e.imageView_pic.performClick();
		Intent pick = nextStarted(e);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Delivers the picker's result by hand; EditProfile resolves the URI through Pictures to
		// the file in picked.
		shadowOf(e).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		assertTrue(e.imageView_pic.getDrawable() != null);

		e.edit_un.setText("alison");
		e.findViewById(R.id.button_submit).performClick();
		waitFor(e::isFinishing);
		assertEquals(Profile.class.getName(), nextStarted(e).getComponent().getClassName());
		assertEquals("Your profile has been updated.", ShadowToast.getTextOfLatestToast());
		String image = server.user("1").getString("image");
		assertEquals("alison", server.user("1").getString("username"));
		// The server stores the upload under a name of its own, read from the user's image field,
		// yet its bytes must equal the picked file's.
		assertArrayEquals(Files.readAllBytes(server.dir.resolve("bea.png")), Files.readAllBytes(server.dir.resolve(image)));
		assertEquals("alison", prefs().getString("user_name", null));
		assertEquals(server.base() + "files/" + image, prefs().getString("user_image", null));
	}

	@Test
	public void editProfileRefusesATakenNameAndABadEmail() throws Exception {
		signIn("1", "ali", "0");
		EditProfile e = start(EditProfile.class, null);
		waitFor(() -> e.edit_mail.getText().length() > 0);
		// An address with no @ fails the local check, and the toast is there as soon as the click
		// returns.
		e.edit_mail.setText("ali-at-home");
		e.findViewById(R.id.button_submit).performClick();
		assertEquals("Invalid Details", ShadowToast.getTextOfLatestToast());
		e.edit_mail.setText("ali@example.com");
		e.edit_un.setText("bea");
		e.findViewById(R.id.button_submit).performClick();
		// A name another user holds is refused by the server: the screen stays open and neither
		// the server row nor the stored name changes.
		assertEquals("This username is already taken.", alert());
		assertFalse(e.isFinishing());
		assertEquals("ali", server.user("1").getString("username"));
		assertEquals("ali", prefs().getString("user_name", null));
	}

	@Test
	public void currentBattlesListsTheOpenBattle() {
		CurrentBattles c = open(profile("3", "cy"), R.id.button3, CurrentBattles.class);
		assertEquals(1, c.listView.getAdapter().getCount());
		// Row 0 shows the sender, ali, in textView1 and the signed-in cy in textView2.
		assertEquals("ali", row(c.listView, 0, R.id.textView1));
		assertEquals("cy", row(c.listView, 0, R.id.textView2));
	}

	@Test
	public void myRapsOpensMyTracksWhichPlayOne() {
		MyRaps raps = open(profile("3", "cy"), R.id.button4, MyRaps.class);
		MyTracks tracks = open(raps, R.id.button_loadrap, MyTracks.class);
		// MyTracks sets its adapter only when the track list arrives, so the wait is on the
		// adapter itself.
		waitFor(() -> tracks.listView.getAdapter() != null);
		assertEquals(2, tracks.listView.getAdapter().getCount());
		assertEquals("Cy Flow", row(tracks.listView, 0, R.id.textView_name));
		// Index 1 is the second of cy's two tracks; clicking its row must start a viewer for its
		// audio file on the server.
		tracks.listView.getAdapter().getView(1, null, tracks.listView).performClick();
		Intent play = nextStarted(tracks);
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals(server.base() + "files/rap3.wav", play.getDataString());
		assertEquals("audio/*", play.getType());
	}

	@Test
	public void previousBattlesListsTheClosedBattle() {
		MyRaps raps = open(profile("3", "cy"), R.id.button4, MyRaps.class);
		PreviousBattles prev = open(raps, R.id.button1, PreviousBattles.class);
		assertEquals(1, prev.listView.getAdapter().getCount());
		assertEquals("bea", row(prev.listView, 0, R.id.textView1));
		assertEquals("cy", row(prev.listView, 0, R.id.textView2));
	}

	@Test
	public void previousBattlesAndResultsWithoutTheListSayThereAreNone() {
		// Started with only a userid extra and none of the battle data Profile would pass, so each
		// screen must fall back to its empty-state alert.
		start(PreviousBattles.class, new Intent().putExtra("userid", "3"));
		assertEquals("No Battles", alert());
		// alert() reads the latest dialog, so the first message is checked before the second
		// screen opens its own.
		start(ResultsScreen.class, new Intent().putExtra("userid", "3"));
		assertEquals("No Results", alert());
	}

	@Test
	public void withTheServerDownMyTracksOpensAndWaits() {
		serverDown(MyTracks.class);
	}

	@Test
	public void resultsShowTheWinnerAndShareIt() {
		ResultsScreen results = open(profile("3", "cy"), R.id.button5, ResultsScreen.class);
		// Row 0 is the single closed battle; its winner is shown as bea won.
		View row = results.listView.getAdapter().getView(0, null, results.listView);
		assertEquals("bea won", ((TextView) row.findViewById(R.id.textView4)).getText().toString());
		row.findViewById(R.id.button1).performClick();
		// The share dialog's second button must start SharingImage with flag true, the winner's
		// name and cy's picture URL.
		ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
		Intent share = nextStarted(results);
		assertEquals(SharingImage.class.getName(), share.getComponent().getClassName());
		assertTrue(share.getBooleanExtra("flag", false));
		assertEquals("bea", share.getStringExtra("result"));
		assertEquals(server.base() + "files/cy.png", share.getStringExtra("userimage"));
	}
}
