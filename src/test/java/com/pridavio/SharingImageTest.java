/*
 * Follows a closed battle from a user's profile through ResultsScreen's share dialog into
 * SharingImage, then checks both ways of sharing: a tweet posted to the test server after a
 * Twitter sign-in, and a PNG handed to the system share sheet. share drives the screens up to the
 * press of SharingImage's share button. signInToTwitter plays TwitterLogin's part by hand: it
 * waits for the intent carrying auth_url, fetches that page, feeds the web view client either the
 * page's link or a refusal link, and delivers TwitterLogin's result back to SharingImage. The
 * first test also shows a second share reusing the sign-in.
 */
package com.pridavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.galnoro.TwitterLogin;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

public class SharingImageTest extends AppTest {

	/** From bea's profile: Results, the share button of the closed battle, a button of the dialog, then Share. */
	private SharingImage share(int dialogButton) {
		signIn("2", "bea", "1");
		Profile profile = start(Profile.class, null);
		// The closed battle must be loaded before Results is pressed, or ResultsScreen would open
		// with no battle to share.
		waitFor(() -> !profile.al_previousbattles.isEmpty());
		profile.findViewById(R.id.button5).performClick();
		ResultsScreen results = start(ResultsScreen.class, nextStarted(profile));
		results.listView.getAdapter().getView(0, null, results.listView).findViewById(R.id.button1).performClick();
		// dialogButton picks the route: the tests use button2 for Twitter and button1 for the
		// share sheet.
		results.dialog_share.findViewById(dialogButton).performClick();
		SharingImage sharing = start(SharingImage.class, nextStarted(results));
		assertEquals("bea won", ((TextView) sharing.findViewById(R.id.textView4)).getText().toString());
		sharing.findViewById(R.id.button1).performClick();
		return sharing;
	}

	/** Answers TwitterLogin's page with the stand-in's callback link, or with a refusal, and passes its result back. */
	private void signInToTwitter(SharingImage sharing, boolean allow) throws Exception {
		IntentForResult[] next = new IntentForResult[1];
		// Polls until a started-for-result intent with auth_url appears; the one-cell array lets
		// the lambda hand that intent out.
		waitFor(() -> (next[0] = shadowOf(sharing).getNextStartedActivityForResult()) != null
				&& next[0].intent.hasExtra("auth_url"));
		String page = new String(new URL(next[0].intent.getStringExtra("auth_url")).openStream().readAllBytes());
		TwitterLogin login = start(TwitterLogin.class, next[0].intent);
		WebView web = login.findViewById(R.id.twitterlogin);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				allow ? page.replaceAll("(?s).*href=\"([^\"]+)\".*", "$1") : "http://www.dummy.com?denied=1");
		shadowOf(sharing).receiveResult(next[0].intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
	}

	private static void assertPng(byte[] picture) {
		// A PNG signature carries the ASCII letters PNG at offsets 1 to 3, so this checks the
		// format without decoding the image.
		assertEquals("PNG", new String(picture, 1, 3));
	}

	@Test
	public void tweetsTheResultSigningInOnceAndNothingWhenSignInIsCancelled() throws Exception {
		SharingImage sharing = share(R.id.button2);
		signInToTwitter(sharing, false);
		assertEquals("Twitter sign-in cancelled", ShadowToast.getTextOfLatestToast());
		// A refused sign-in must post nothing.
		assertTrue(server.tweets.isEmpty());

		sharing.findViewById(R.id.button1).performClick();
		signInToTwitter(sharing, true);
		waitFor(() -> "Shared on Twitter".equals(ShadowToast.getTextOfLatestToast()));
		StandInServer.Tweet tweet = server.tweets.get(0);
		assertEquals("cy vs bea: bea won on One Mic", tweet.text);
		assertPng(tweet.media);

		// Toasts and recorded intents are cleared so the wait and the null check see only this
		// press; no started activity means no second sign-in.
		ShadowToast.reset();
		shadowOf(sharing).clearNextStartedActivities();
		sharing.findViewById(R.id.button1).performClick();
		waitFor(() -> "Shared on Twitter".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, server.tweets.size());
		assertNull(shadowOf(sharing).getNextStartedActivity());
	}

	@Test
	public void sharesThePictureThroughTheShareSheet() throws Exception {
		Intent chooser = nextStarted(share(R.id.button1));
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/png", send.getType());
		Uri picture = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertPng(Files.readAllBytes(new File(picture.getPath()).toPath()));
	}
}
