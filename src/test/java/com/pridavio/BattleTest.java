/*
 * End-to-end tests of the battle screens against the server: recording and uploading audio over a
 * beat or acapella, uploading a picked video, the battle hub, voting, and opening screens under
 * the newer preference rules. What the app posted is checked in the server's modes, votes and
 * battles tables. Media supplies a one-row media store whose _data column is the static video
 * path, which the test sets before registering the provider. click taps a view and idles the
 * looper once, and media registers a file with the shadow MediaPlayer so that a booth can play it.
 */
package com.pridavio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

public class BattleTest extends AppTest {

	/**
	 * Path returned by Media's query; set before the provider is registered.
	 */
	static String video;

	/** The device's media store, holding one video. */
	public static class Media extends ContentProvider {
		public boolean onCreate() { return true; }
		/**
		 * Every query, whatever its uri or selection, returns one row with the file path in _data.
		 */
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { "_data" });
			c.addRow(new Object[] { video });
			return c;
		}
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// An always-true condition idles the main looper once, running whatever the click posted.
		waitFor(() -> true);
	}

	static void media(String url) {
		// A 3000 ms duration with no preparation delay; the shadow player needs this before it
		// accepts the source.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3000, 0));
	}

	/**
	 * Returns the last row in the table's iteration order, or null when modes is empty.
	 */
	JSONObject lastMode() {
		JSONObject last = null;
		for (JSONObject m : server.table("modes").values()) last = m;
		return last;
	}

	@Test
	public void recordOverBeatUploadAndSeeInMyTracks() throws Exception {
		signIn("2", "bea", "1");
		MainMenu menu = start(MainMenu.class, null);
		click(menu, R.id.battle);
		Battlebooth booth = start(Battlebooth.class, nextStarted(menu));
		// Before a beat or acapella is chosen, record and upload only refuse with toasts.
		click(booth, R.id.button_record);
		assertEquals("Load a beat or choose acapella first", ShadowToast.getTextOfLatestToast());
		click(booth, R.id.button_upload);
		assertEquals("Record your rap first", ShadowToast.getTextOfLatestToast());

		click(booth, R.id.button_loadbeat);
		waitFor(() -> booth.dialog_list.isShowing());
		Dialog list = ShadowDialog.getLatestDialog();
		assertEquals("Please select your audio for battle", ((TextView) list.findViewById(R.id.textView1)).getText().toString());
		ListView beats = list.findViewById(R.id.list);
		// The server offers two beats; row 1 is the second one.
		assertEquals(2, beats.getAdapter().getCount());
		String beat = server.base() + "files/beat2.wav";
		// Registers the beat's URL before it is picked so the booth's player can load it.
		media(beat);
		beats.performItemClick(null, 1, 1);
		assertEquals("Trap Beat loaded", ShadowToast.getTextOfLatestToast());
		// Picking closes the dialog and sets the static loadb flag.
		assertTrue(!list.isShowing() && Battlebooth.loadb);

		click(booth, R.id.button_record);
		assertEquals("Recording...", ShadowToast.getTextOfLatestToast());
		assertTrue("the beat plays under the voice", booth.player.isPlaying());
		assertEquals(DataSource.toDataSource(beat), shadowOf(booth.player).getDataSource());
		byte[] rap = "my voice".getBytes();
		// Writes known bytes to the recording path so the upload check below can compare exact
		// content.
		Files.write(new File(booth.path).toPath(), rap);
		click(booth, R.id.button_stop);
		// Stop releases the beat player and clears the field.
		assertNull(booth.player);
		// The recording needs media info too before play can open it.
		media(booth.path);
		click(booth, R.id.button_play);
		assertTrue("plays the recording back", booth.player.isPlaying());

		click(booth, R.id.button_upload);
		// Waits on the success toast, since the upload runs in the background.
		waitFor(() -> "Your track has been uploaded.".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject mode = lastMode();
		// Audio uploads carry file_type 1 and the title My Rap; the video test below expects 2.
		assertEquals("2 1 My Rap", mode.get("user_id") + " " + mode.get("file_type") + " " + mode.get("title"));
		// The file the server stored must hold exactly the bytes written above.
		assertArrayEquals(rap, Files.readAllBytes(server.dir.resolve(mode.getString("name"))));

		// My tracks (Profile > My raps > My tracks) now lists it
		MyRaps raps = start(MyRaps.class, null);
		click(raps, R.id.button_loadrap);
		MyTracks tracks = start(MyTracks.class, nextStarted(raps));
		ListView rows = tracks.findViewById(R.id.list);
		waitFor(() -> rows.getAdapter() != null);
		// The new track is expected in the last row.
		int last = rows.getAdapter().getCount() - 1;
		TextView name = rows.getAdapter().getView(last, null, rows).findViewById(R.id.textView_name);
		assertEquals("My Rap", name.getText().toString());
	}

	@Test
	public void acapellaRecordsWithoutBeatAndMenuLeads() throws Exception {
		signIn("2", "bea", "1");
		// Set before the menu opens to show that MainMenu clears both static booth flags.
		Battlebooth.loadb = true; // a choice left over from an earlier booth
		start(MainMenu.class, null);
		assertTrue(!Battlebooth.loadb && !Battlebooth.accapella);
		Battlebooth booth = start(Battlebooth.class, null);
		click(booth, R.id.button_acapella);
		click(booth, R.id.button_record);
		assertEquals("Recording...", ShadowToast.getTextOfLatestToast());
		// Acapella records with no beat player at all.
		assertNull("no beat", booth.player);
		click(booth, R.id.button_menu);
		// The menu button opens MainMenu and finishes the booth.
		assertEquals(MainMenu.class.getName(), nextStarted(booth).getComponent().getClassName());
		assertTrue(booth.isFinishing());
	}

	@Test
	public void uploadVideoPickedFromDevice() throws Exception {
		signIn("2", "bea", "1");
		// A real temporary file, so the upload reads real bytes.
		File clip = new File(Files.createTempDirectory("dcim").toFile(), "clip.mp4");
		byte[] bytes = "a video".getBytes();
		Files.write(clip.toPath(), bytes);
		video = clip.getPath();
		// Registered under the media store's authority, so the picker's query lands on Media.
		Robolectric.setupContentProvider(Media.class, "media");
		// The row count before the upload, so the wait below can detect the new row.
		int modes = server.table("modes").size();

		VideoBattleBooth booth = start(VideoBattleBooth.class, null);
		click(booth, R.id.button_loadvide);
		Dialog picker = ShadowDialog.getLatestDialog();
		AdapterView<?> grid = picker.findViewById(R.id.gridview);
		// One grid cell for the one row Media returns.
		assertEquals(1, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		assertTrue(!picker.isShowing());
		click(booth, R.id.button_upload);
		waitFor(() -> server.table("modes").size() > modes);
		JSONObject mode = lastMode();
		// Video uploads carry file_type 2.
		assertEquals("2 2", mode.get("user_id") + " " + mode.get("file_type"));
		assertArrayEquals(bytes, Files.readAllBytes(server.dir.resolve(mode.getString("name"))));
	}

	@Test
	public void goBattleHubOpensBoothsAndChallengers() throws Exception {
		GoBattleScreen hub = start(GoBattleScreen.class, null);
		// next[i] is the screen expected from buttons[i].
		Class<?>[] next = { Battlebooth.class, VideoBattleBooth.class, Challenges.class };
		int[] buttons = { R.id.button_audio, R.id.button_video, R.id.button_challenges };
		Intent last = null;
		for (int i = 0; i < 3; i++) {
			click(hub, buttons[i]);
			last = nextStarted(hub);
			assertEquals(next[i].getName(), last.getComponent().getClassName());
		}
		// Starts Challenges with the intent that the last hub button produced.
		Challenges challenges = start(Challenges.class, last);
		click(challenges, R.id.button_challengers);
		assertEquals(Challengers.class.getName(), nextStarted(challenges).getComponent().getClassName());
	}

	@Test
	public void voteOnCurrentBattleOnce() throws Exception {
		signIn("2", "bea", "1");
		Vote vote = start(Vote.class, null);
		TextView votes = vote.findViewById(R.id.textView_recievervotes);
		// Waits until the battle has loaded and shows 0 receiver votes.
		waitFor(() -> "0".equals(votes.getText().toString()));
		click(vote, R.id.vote1);
		waitFor(() -> server.table("votes").size() == 1);
		JSONObject v = server.table("votes").values().iterator().next();
		// The stored vote carries the signed-in user and the seeded battle's ids.
		assertEquals("2 4 1", v.get("user_id") + " " + v.get("battel_mode_id") + " " + v.get("challenger_list_id"));

		// A second screen shows the counted vote; a tap on the other side must add no row.
		Vote again = start(Vote.class, null);
		TextView votes2 = again.findViewById(R.id.textView_recievervotes);
		waitFor(() -> "1".equals(votes2.getText().toString()));
		click(again, R.id.vote2);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(1, server.table("votes").size());
		// Only the receiver's count grew.
		assertEquals("1 0", server.table("battles").get("1").get("reciever_votes") + " " + server.table("battles").get("1").get("sender_votes"));
	}

	@Test
	public void aVoteWithNoReplyIsNotShownAsCastAndAnEmptyVoteScreenIgnoresTaps() {
		signIn("2", "bea", "1");
		Vote vote = start(Vote.class, null);
		TextView votes = vote.findViewById(R.id.textView_recievervotes);
		waitFor(() -> "0".equals(votes.getText().toString()));
		// Opens another Vote screen with the server stopped, so it loads no battle.
		Activity empty = serverDown(Vote.class);
		// Taps both the empty screen and the loaded one, whose vote request now fails.
		click(empty, R.id.vote1);
		click(vote, R.id.vote1);
		settle();
		// The vote button must not switch to the voted drawable when no reply came back.
		assertNotEquals(R.drawable.vote_down_white, shadowOf(vote.vote1.getBackground()).getCreatedFromResId());
	}

	@Test
	public void screensOpenTheirPreferencesOnNewerPlatforms() throws Exception {
		// From Android 7 on, preferences opened world-readable throw. Each screen is the first to
		// open them, as when the app restarts on it.
		RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = 24;
		List<Class<? extends Activity>> screens = Arrays.asList(Registration.class, BreakBeat.class,
				UserAudioTrack.class, VideoBattleBooth.class, Battlebooth.class);
		for (Class<? extends Activity> type : screens) {
			// Clearing the cache makes each screen open its preferences anew, so an earlier open
			// cannot hide a mode that throws.
			ReflectionHelpers.setStaticField(Class.forName("android.app.ContextImpl"), "sSharedPrefsCache", null);
			// The test passes if no screen throws while opening.
			start(type, null);
		}
	}
}
