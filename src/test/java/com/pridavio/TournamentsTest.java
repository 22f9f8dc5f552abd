/*
 * Drives the tournament screens through Robolectric and checks what the server recorded along the
 * way. Each test signs a user in, starts an activity and clicks views. It waits with waitFor for
 * background loads, then checks screen text, alerts, toasts, started intents and rows in the
 * server's applications, fvotes and fuploads tables. Screens are chained by passing the intent one
 * activity started into start for the next. The expected names and ids come from the server's seed
 * data, and one test edits a table before reopening a screen.
 */
package com.pridavio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class TournamentsTest extends AppTest {

	/** Clicks the view and returns the message of the alert that then appears. */
	static String alertAfter(Activity a, int id) {
		// The previous latest dialog is kept so that the wait ends only on a dialog shown after
		// the click; without it an older alert's message would be returned at once.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		a.findViewById(id).performClick();
		// ProgressDialog is a subclass of AlertDialog, so a loading spinner shown while the
		// request runs would also count as new; the wait skips it until the result alert appears.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Waits for the screen's list and clicks its first row; returns the intent it started. */
	static Intent firstRow(Activity a) {
		ListView rows = a.findViewById(R.id.listView1);
		// Clicking before an adapter is set would find no row 0 to click.
		waitFor(() -> rows.getAdapter() != null);
		shadowOf(rows).performItemClick(0);
		return nextStarted(a);
	}

	/**
	 * Throws ClassCastException if the view with that id is not a TextView.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void homeShowsTheAdAndOpensItsLink() {
		TournamentHome home = start(TournamentHome.class, null);
		ImageView ad = home.findViewById(R.id.web);
		// Waiting for the image to be drawn ensures the ad has loaded before its tag and click are
		// checked.
		waitFor(() -> ad.getDrawable() != null);
		// The tag holds the ad image URL, and the intent's data is built from the ad link, so both
		// checks expect the same file URL from the seed.
		assertEquals(server.base() + "files/ad.png", ad.getTag());
		ad.performClick();
		assertEquals(server.base() + "files/ad.png", nextStarted(home).getDataString());
	}

	@Test
	public void withTheServerDownTheTournamentScreensOpenAndWait() {
		serverDown(TournamentHome.class, Tournament_Current.class, Tournament_FightList_Vote.class, MyTournaments.class,
				DetailsOfFight.class, DetailsOfFight_vote.class);
	}

	@Test
	public void registersForATournamentOnce() {
		signIn("1", "ali", "2");
		TournamentHome home = start(TournamentHome.class, null);
		home.findViewById(R.id.button_rt).performClick();
		// The registration button's intent opens the list of tournaments open for registration,
		// and its first row is expected to be the Open Mic Cup.
		Activity list = start(ViewTournamentBattles.class, nextStarted(home));
		RegisterForTournament reg = start(RegisterForTournament.class, firstRow(list));
		assertEquals("Open Mic Cup", text(reg, R.id.title));
		assertEquals("Sign up and battle a rival in round one.", text(reg, R.id.textView1));
		// The server pairs a new application with the first application of the same tournament
		// that has no fight yet, so cy's unpaired seeded application gives a round-one fight and
		// this message.
		assertEquals("You have applied for the tournament. Your fight is set against cy.",
				alertAfter(reg, R.id.button1));
		// The new record's id is not known in advance, so the table is searched by user and
		// tournament instead.
		assertTrue(server.table("applications").values().stream().anyMatch(
				o -> o.optString("user_id").equals("1") && o.optString("tournament_id").equals("1")));
		// The same button again hits the server's check for an existing application of this user
		// to this tournament.
		assertEquals("You have already applied for this tournament.", alertAfter(reg, R.id.button1));
	}

	@Test
	public void votesOnceInAFightAndVotedSidesAreClosed() {
		signIn("3", "cy", "0");
		Intent fights = firstRow(start(Tournament_Current.class, null));
		Intent fight = firstRow(start(Tournament_FightList_Vote.class, fights));
		TournamentsVoteScreen screen = start(TournamentsVoteScreen.class, fight);
		// Robolectric's media player plays only sources that were given media info, here 1000 ms
		// long with a preparation delay of 0 ms.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.base() + "files/rap2.wav"),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		screen.findViewById(R.id.button_play1).performClick();
		// Waiting until the player reports playing shows that play1 loaded the rap2.wav source
		// registered above.
		waitFor(() -> screen.mediaPlayer.isPlaying());

		assertEquals("Your vote has been counted.", alertAfter(screen, R.id.vote1));
		assertFalse(screen.findViewById(R.id.vote1).isEnabled());
		// Taking the first record assumes the table held no votes before this one; the expected
		// ids are user 3, fight 1 and application 2.
		JSONObject vote = server.table("fvotes").values().iterator().next();
		// The three ids are joined into one string so that a mismatch shows all of them at once.
		assertEquals("3 1 2", vote.optString("user_id") + " " + vote.optString("fight_id") + " "
				+ vote.optString("application_id"));
		// the server keeps one vote per user and fight
		assertEquals("You have already voted in this fight.", alertAfter(screen, R.id.vote2));

		// coming back to the fight, the side voted for stays closed
		Activity back = start(TournamentsVoteScreen.class, firstRow(start(Tournament_FightList_Vote.class, fights)));
		// The server lists each application of the fight that has any vote in the fight's Fvote
		// array, so application 2 comes back as voted and only its button starts disabled.
		assertFalse(back.findViewById(R.id.vote1).isEnabled());
		assertTrue(back.findViewById(R.id.vote2).isEnabled());
	}

	@Test
	public void fightDetailsVoteShowsMyFightAndVotesInIt() {
		signIn("9", "nobody", "0"); // no application: the button does nothing
		DetailsOfFight_vote none = start(DetailsOfFight_vote.class, null);
		// Assumes the screen has shown a dialog while loading; if no dialog was ever shown, the
		// latest is null and this throws.
		waitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
		none.findViewById(R.id.button1).performClick();
		// Null means the click started no activity.
		assertNull(shadowOf(none).getNextStartedActivity());

		signIn("1", "ali", "2");
		DetailsOfFight_vote details = start(DetailsOfFight_vote.class, null);
		// The second name is filled in only once the fight data has loaded, so it is checked after
		// this wait.
		waitFor(() -> text(details, R.id.textView2).equals("ali"));
		assertEquals("bea", text(details, R.id.textView3));
		ImageView picture = details.findViewById(R.id.imageView_user2);
		waitFor(() -> picture.getDrawable() != null);
		details.findViewById(R.id.button1).performClick();
		TournamentsVoteScreen screen = start(TournamentsVoteScreen.class, nextStarted(details));
		// vote2 is bea's side, so the expected record is user 1, fight 1, application 3.
		assertEquals("Your vote has been counted.", alertAfter(screen, R.id.vote2));
		JSONObject vote = server.table("fvotes").values().iterator().next();
		assertEquals("1 1 3", vote.optString("user_id") + " " + vote.optString("fight_id") + " "
				+ vote.optString("application_id"));
	}

	@Test
	public void uploadsForMyFightUntilBothSidesHave() throws Exception {
		signIn("1", "ali", "2");
		Intent details = firstRow(start(MyTournaments.class, null));
		DetailsOfFight fight = start(DetailsOfFight.class, details);
		// The round text appears only after the fight has loaded, so clicking earlier would act on
		// an empty screen.
		waitFor(() -> text(fight, R.id.textView4).equals("Round 1"));
		assertEquals("bea", text(fight, R.id.textView3));
		// both sides of the seeded fight have uploaded
		fight.findViewById(R.id.button1).performClick();
		// The server sends upload as no once both applicants have an fuploads record for the
		// fight, and the screen turns that into this toast.
		assertEquals("You can't upload file for battle as battle is already started.",
				ShadowToast.getTextOfLatestToast());

		server.table("fuploads").remove("1"); // ali's side has no file now
		DetailsOfFight again = start(DetailsOfFight.class, details);
		// The reopened screen must hold its fight data before the click, or the button would act
		// on an empty list.
		waitFor(() -> again.arrayList.size() > 0);
		again.findViewById(R.id.button1).performClick();
		Intent booth = nextStarted(again);
		// getShortClassName gives the class name relative to the package with a leading dot, which
		// substring(1) drops; the expected extras are flagg true, appid 2 for ali's application
		// and fid 1.
		assertEquals("Battlebooth true 2 1", booth.getComponent().getShortClassName().substring(1) + " "
				+ booth.getStringExtra("flagg") + " " + booth.getStringExtra("appid") + " "
				+ booth.getStringExtra("fid"));
		Battlebooth b = start(Battlebooth.class, booth);
		b.findViewById(R.id.button_acapella).performClick();
		b.findViewById(R.id.button_record).performClick();
		byte[] rap = "my verse".getBytes();
		// Known bytes are written to the recording path so that the stored upload can be compared
		// with them byte for byte.
		Files.write(new File(b.path).toPath(), rap);
		b.findViewById(R.id.button_upload).performClick();
		// The upload runs in the background, so the test waits for its toast before reading the
		// table.
		waitFor(() -> "Your file has been uploaded.".equals(ShadowToast.getTextOfLatestToast()));
		// The new upload is found by ali's application id, 2, because the table still holds the
		// other side's file.
		JSONObject up = server.table("fuploads").values().stream()
				.filter(o -> o.optString("application_id").equals("2")).findFirst().get();
		assertEquals("1", up.getString("fight_id"));
		// The server stores each upload under its own folder with the name kept in the record's
		// file field.
		assertArrayEquals(rap, Files.readAllBytes(server.dir.resolve(up.getString("file"))));
	}
}
