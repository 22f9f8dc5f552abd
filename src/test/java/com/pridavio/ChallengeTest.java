/*
 * Tests of the more-options and challenge screens, driven through the app's own buttons and rows
 * against the server. rows waits for a list's adapter and checks its size, and pick taps a row and
 * returns the intent it started. sendFirstTrack goes from a user row to that user's track list and
 * taps the first track. alert, open and row come from ProfileTest. Mic points are set through
 * signIn, so a test can change them between taps on the same screen.
 */
package com.pridavio;

import static com.pridavio.ProfileTest.alert;
import static com.pridavio.ProfileTest.open;
import static com.pridavio.ProfileTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The more-options screens and the challenges. Seed ranks: bea 1, ali 2, cy 3; bea (a celebrity)
 * has challenged ali; ali has two tracks and 2 mic points.
 */
public class ChallengeTest extends AppTest {

	/**
	 * Waits for the adapter, because lists fill in only after the background fetch.
	 */
	static void rows(ListView list, int count) {
		waitFor(() -> list.getAdapter() != null);
		assertEquals(count, list.getAdapter().getCount());
	}

	static Intent pick(ListView list, int position) {
		list.performItemClick(null, position, 0);
		// The list's context is the activity that owns it, and that activity's started intent is
		// read.
		return nextStarted((android.app.Activity) list.getContext());
	}

	@Test
	public void topRappersByRankOpenAProfileToChallenge() {
		signIn("1", "ali", "2");
		TopRappers top = open(start(MoreOptionsMenu.class, null), R.id.top_rappers, TopRappers.class);
		// Three ranked users, in rank order.
		rows(top.listView, 3);
		assertEquals("bea", row(top.listView, 0, R.id.textView_name));
		assertEquals("1", row(top.listView, 0, R.id.textView_rank));
		assertEquals("cy", row(top.listView, 2, R.id.textView_name));
		// Row 2 is cy, whose id 3 reaches the profile and later the challenge screen.
		SecondUserPofile cy = start(SecondUserPofile.class, pick(top.listView, 2));
		// The picture and the name both load in the background.
		waitFor(() -> cy.image_icon.getDrawable() != null && cy.textView_name.length() > 0);
		assertEquals("cy", cy.textView_name.getText().toString());
		assertEquals("Rank: 3\nWins: 0\nLosses: 1", cy.textView_rank.getText().toString());
		UserAudioTrack tracks = open(cy, R.id.button_challenge, UserAudioTrack.class);
		// The challenge button passes the profile's user on as the receiver.
		assertEquals("3", tracks.recieverid);
	}

	@Test
	public void celebritiesOpenASecondUsersProfile() {
		signIn("1", "ali", "2");
		Celebrity celebrity = open(start(MoreOptionsMenu.class, null), R.id.celebrity, Celebrity.class);
		rows(celebrity.listView, 1);
		assertEquals("bea", row(celebrity.listView, 0, R.id.textView_name));
		Intent profile = pick(celebrity.listView, 0);
		assertEquals(SecondUserPofile.class.getName(), profile.getComponent().getClassName());
		assertEquals("2", profile.getStringExtra("userid"));
	}

	@Test
	public void anUnknownUsersProfileShowsTheServersMessage() {
		// No sign-in is needed: for an unknown id the server answers with a message that the
		// screen shows in an alert.
		start(SecondUserPofile.class, new Intent().putExtra("userid", "99"));
		assertEquals("User not found.", alert());
	}

	@Test
	public void breakBeatsPlayTheChosenBeat() {
		signIn("1", "ali", "2");
		BreakBeat beats = open(start(MoreOptionsMenu.class, null), R.id.breakbeats, BreakBeat.class);
		rows(beats.listView, 2);
		assertEquals("Trap Beat", row(beats.listView, 1, R.id.textView_name));
		Intent play = pick(beats.listView, 1);
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		// A beat row opens the file by URL in an outside audio viewer instead of playing it in the
		// app.
		assertEquals(server.base() + "files/beat2.wav", play.getDataString());
		assertEquals("audio/*", play.getType());
	}

	@Test
	public void howToUseShowsHelpAndGoesBackToTheMenu() {
		HowToUSeApp help = open(start(MoreOptionsMenu.class, null), R.id.howtouseapp, HowToUSeApp.class);
		assertTrue(((TextView) help.findViewById(R.id.textView1)).getText().toString().contains("mic points"));
		open(help, R.id.back, MoreOptionsMenu.class);
	}

	@Test
	public void theChallengersHubShowsItsAdAndOpensEachScreen() {
		Challengers hub = start(Challengers.class, null);
		// The ad loads in the background; tapping it opens its image URL.
		waitFor(() -> hub.banner.getDrawable() != null);
		hub.banner.performClick();
		assertEquals(server.base() + "files/ad.png", nextStarted(hub).getDataString());
		open(hub, R.id.textView_sendchallenge, SendAChallenge.class);
		open(hub, R.id.textView_challenger, ListOfUsers_Challenges.class);
		open(hub, R.id.button1, Battlebooth.class);
		open(hub, R.id.button_bat, GoBattleScreen.class);
	}

	@Test
	public void withTheServerDownTheChallengeScreensOpenAndWait() {
		serverDown(Challengers.class, BreakBeat.class, UserAudioTrack.class, Celebrity.class);
	}

	/** Opens my tracks for the user at the row and taps the first one. */
	static UserAudioTrack sendFirstTrack(ListView users, int position) {
		UserAudioTrack tracks = start(UserAudioTrack.class, pick(users, position));
		rows(tracks.listView, 2);
		// ali's first track, the one sent with the challenge.
		assertEquals("Ali Opener", row(tracks.listView, 0, R.id.textView1));
		tracks.listView.performItemClick(null, 0, 0);
		return tracks;
	}

	@Test
	public void sendingAChallengeNeedsMoreThanTwoMicPoints() throws Exception {
		signIn("1", "ali", "2");
		// Signed in as ali, id 1, with 2 mic points.
		SendAChallenge send = open(start(Challengers.class, null), R.id.textView_sendchallenge, SendAChallenge.class);
		// ali is left out of the list, leaving bea and cy.
		rows(send.listView, 2);
		assertEquals("bea", row(send.listView, 0, R.id.textView_name));
		assertEquals("cy", row(send.listView, 1, R.id.textView_name));
		UserAudioTrack tracks = sendFirstTrack(send.listView, 1);
		// Two points are not enough, so the challenges table keeps only the seeded challenge.
		assertEquals("You don't have enough mic points to send challenge for a battle.", alert());
		assertEquals(1, server.table("challenges").size());

		// Clears earlier alerts so alert() reads the new one.
		ShadowAlertDialog.reset();
		// Rewrites the preferences with 3 points on the same track screen, so the points must be
		// read when the row is tapped.
		signIn("1", "ali", "3");
		tracks.listView.performItemClick(null, 0, 0);
		assertEquals("Your challenge has been sent.", alert());
		// Saved as challenge 2, after the seeded one, with cy (3) as receiver and ali's first
		// track as mode 1.
		JSONObject sent = server.table("challenges").get("2");
		assertEquals("3", sent.getString("challenge_receiver"));
		assertEquals("1", sent.getString("sender_battel_mode_id"));
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp") // a common phone screen
	public void answeringAChallengerOpensABattleOnTheVoteScreen() throws Exception {
		signIn("1", "ali", "3");
		ListOfUsers_Challenges challengers = open(start(Challengers.class, null), R.id.textView_challenger,
				ListOfUsers_Challenges.class);
		rows(challengers.listView, 1);
		assertEquals("bea", row(challengers.listView, 0, R.id.textView_name));
		// Answers bea's challenge with ali's first track.
		sendFirstTrack(challengers.listView, 0);
		assertEquals("Challenge accepted. Your battle is open for votes.", alert());
		// The new battle 3 has bea as sender, ali as receiver and no result yet.
		JSONObject battle = server.table("battles").get("3");
		assertEquals("2", battle.getString("sender_id"));
		assertEquals("1", battle.getString("reciever_id"));
		assertEquals("0", battle.getString("result"));

		Vote vote = start(Vote.class, null);
		// Two open battles: the seeded one and the new one.
		rows(vote.listView1, 2);
		// the list lays out a row for each open battle, and its rows answer a tap
		waitFor(() -> vote.listView1.getChildCount() == 2);
		shadowOf(vote.listView1).performItemClick(1);
		assertEquals("position clicked is ::  1", ShadowToast.getTextOfLatestToast());
		// Once answered, the challenge no longer appears in the list.
		rows(start(ListOfUsers_Challenges.class, null).listView, 0);
	}
}
