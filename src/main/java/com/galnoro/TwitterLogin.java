/*
 * Shows an authorization page in a WebView and captures the redirect that ends it. The page
 * address comes from the launching intent's "auth_url" extra. Navigation to the placeholder
 * callback host is intercepted. A "denied" parameter ends the activity with RESULT_CANCELED.
 * Otherwise the oauth_token and oauth_verifier query values are saved to preferences and returned
 * with RESULT_OK.
 */
package com.galnoro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pridavio.R;

import twitter4j.auth.AccessToken;

public class TwitterLogin extends Activity {

	static final String URL_TWITTER_OAUTH_VERIFIER = "oauth_verifier";
	static final String URL_TWITTER_OAUTH_TOKEN = "oauth_token";
	static final String URL_TWITTER_AUTH = "auth_url";
	static final String TWITTER_CALLBACK_URL = "oauth://t4jsample";
	static final String PREF_KEY_OAUTH_TOKEN = "oauth_token";
	static final String PREF_KEY_OAUTH_SECRET = "oauth_token_secret";
	public static final String TAG = TwitterLogin.class.getSimpleName();
	static String PREFERENCE_NAME = "twitter_oauth";
	private SharedPreferences mSharedPreferences;
	private TwitterSession session;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.twlogin);
		session = new TwitterSession(this);
		// Values are written to the "MyPref" preferences file, not the file named by
		// PREFERENCE_NAME.
		mSharedPreferences = getApplicationContext().getSharedPreferences(
				"MyPref", MODE_PRIVATE);

		StrictMode
				.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
						.permitAll().build());
		WebView twitterlogin = (WebView) findViewById(R.id.twitterlogin);
		final WebSettings webSettings = twitterlogin.getSettings();
		webSettings.setJavaScriptEnabled(true);

		twitterlogin.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The OAuth callback is redirected to this placeholder host
				if (url != null && url.startsWith("http://www.dummy.com")) {
					Uri uri = Uri.parse(url);
					Log.e(TAG, "OAuth callback received");
					// Only the presence of "denied" matters; any value, even an empty one, counts
					// as cancellation.
					if (uri.getQueryParameter("denied") != null) {
						/* User has cancelled login, so finish this Activity. */
						setResult(RESULT_CANCELED);
						finish();
					} else {
						/* Receiving successful Twitter login... */
						final String oauth_token = uri
								.getQueryParameter(URL_TWITTER_OAUTH_TOKEN);
						final String oauthVerifier = uri
								.getQueryParameter(URL_TWITTER_OAUTH_VERIFIER);
						Log.e(TAG, "OAuth verifier received");
						AccessToken accestoken = new AccessToken(oauth_token,oauthVerifier);
						SharedPreferences.Editor e = mSharedPreferences.edit();
						Log.e("TAG__ACESS", "Access token created");
						e.putString(PREF_KEY_OAUTH_TOKEN, oauth_token);
						e.putString(PREF_KEY_OAUTH_SECRET, oauthVerifier);
						// commit() writes synchronously, so the values are stored before finish()
						// runs.
						e.commit();

						// The launching intent is reused as the result, so its existing extras,
						// including auth_url, also go back to the caller.
						final Intent result = getIntent();
						result.putExtra("oauth_token", oauth_token);
						result.putExtra("oauth_verifier", oauthVerifier);
						setResult(RESULT_OK, result);
						finish();
					}
					// Returning true keeps the WebView from loading the placeholder host.
					return true;
				}
				// Other URLs fall through to the default, which lets the WebView load them itself.
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
		// The caller must supply extras with an "auth_url" entry, since getExtras() returns null
		// when the intent has no extras.
		twitterlogin.loadUrl(getIntent().getExtras().getString(URL_TWITTER_AUTH));
	}
}
