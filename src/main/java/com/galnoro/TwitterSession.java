/*
 * Saves and restores a Twitter access token in private preferences under the key names that
 * TwitterLogin defines. storeAccessToken writes the token and its secret in one commit, and
 * getAccessToken rebuilds a token only when the token string is present.
 */
package com.galnoro;

import android.app.Activity;
import android.content.SharedPreferences;

import twitter4j.auth.AccessToken;

/** Keeps the Twitter access token in preferences, so a later share needs no new sign-in. */
public class TwitterSession {
	private final SharedPreferences prefs;

	public TwitterSession(Activity activity) {
		prefs = activity.getSharedPreferences(TwitterLogin.PREFERENCE_NAME, Activity.MODE_PRIVATE);
	}

	public void storeAccessToken(AccessToken token) {
		prefs.edit().putString(TwitterLogin.PREF_KEY_OAUTH_TOKEN, token.getToken())
				.putString(TwitterLogin.PREF_KEY_OAUTH_SECRET, token.getTokenSecret()).commit();
	}

	/** The kept token, or null before the first sign-in. */
	public AccessToken getAccessToken() {
		// Only the token string decides whether a token exists; the secret is not checked.
		String token = prefs.getString(TwitterLogin.PREF_KEY_OAUTH_TOKEN, null);
		return token == null ? null
				: new AccessToken(token, prefs.getString(TwitterLogin.PREF_KEY_OAUTH_SECRET, null));
	}
}
