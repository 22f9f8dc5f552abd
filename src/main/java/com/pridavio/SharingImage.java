/*
 * Builds a result card from the extras (both pictures, both names and the winner), then on a tap
 * renders it to a PNG in the cache. It hands that PNG either to the share chooser or, when flag is
 * set, to Twitter. The Twitter path can run TweetTask twice. The first run, without a verifier,
 * either reuses the stored access token or fetches a request token and returns null so that
 * onPostExecute opens TwitterLogin. onActivityResult then runs it again with the returned
 * oauth_verifier. file, text and requestToken are shared between these calls, so share must run
 * before any TweetTask.
 */
package com.pridavio;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galnoro.TwitterLogin;
import com.galnoro.TwitterSession;

import java.io.File;
import java.io.FileOutputStream;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Shows the two rappers of a battle and who won, and shares that as a picture: with flag true to
 * Twitter (signing in through TwitterLogin once, the token kept by TwitterSession), else through
 * the share sheet.
 */
public class SharingImage extends Activity {
	/**
	 * Chooses the Twitter path over the share sheet in share; read once from the extras in
	 * onCreate.
	 */
	boolean flag;
	String text;
	File file;
	View card;
	ProgressDialog progressDialog;
	TwitterSession session;
	/**
	 * One client for the activity, so the verifier from the second run is traded on the same
	 * client that issued requestToken.
	 */
	Twitter twitter = new TwitterFactory().getInstance();
	/**
	 * Set by a first TweetTask when no access token is kept; read by onPostExecute for the sign-in
	 * page and by the second run to trade the verifier.
	 */
	RequestToken requestToken;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sharing_image);
		progressDialog = new ProgressDialog(this);
		session = new TwitterSession(this);
		Bundle extras = getIntent().getExtras();
		flag = extras.getBoolean("flag");
		ImageLoader imageLoader = new ImageLoader(this);
		imageLoader.DisplayImage(extras.getString("userimage"), (ImageView) findViewById(R.id.imageView_user1));
		imageLoader.DisplayImage(extras.getString("friendimage"), (ImageView) findViewById(R.id.imageView_user2));
		((TextView) findViewById(R.id.textView2)).setText(extras.getString("username"));
		((TextView) findViewById(R.id.textView3)).setText(extras.getString("friendname"));
		((TextView) findViewById(R.id.textView4)).setText(extras.getString("result") + " won");
		// Caption sent on both paths, e.g. "A vs B: B won on One Mic" for username A, friendname B
		// and result B.
		text = extras.getString("username") + " vs " + extras.getString("friendname") + ": "
				+ extras.getString("result") + " won on One Mic";
		card = findViewById(R.id.card);
		findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share();
			}
		});
	}

	/** Saves the shown card as a PNG, then hands it to Twitter or to the share sheet. */
	void share() {
		// Draws the card at its laid-out size, so it relies on layout having run; a card of zero
		// width or height makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(card.getWidth(), card.getHeight(), Bitmap.Config.ARGB_8888);
		card.draw(new Canvas(bitmap));
		// Falls back to the internal cache when there is no external cache; every share overwrites
		// the same result.png.
		file = new File(getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir(), "result.png");
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			Toast.makeText(this, "Could not save the picture", Toast.LENGTH_LONG).show();
			// Returns here so neither path is handed a missing or partly written file.
			return;
		}
		if (flag) {
			new TweetTask().execute();
		} else {
			Intent send = new Intent(Intent.ACTION_SEND);
			send.setType("image/png");
			send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
			send.putExtra(Intent.EXTRA_TEXT, text);
			startActivity(Intent.createChooser(send, "Share result"));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful sign-in runs the second TweetTask; any other result code, such as
		// backing out, just reports cancellation.
		if (resultCode == RESULT_OK) {
			// Passing the verifier makes doInBackground take its first branch and trade it for the
			// access token.
			new TweetTask().execute(data.getStringExtra("oauth_verifier"));
		} else {
			Toast.makeText(this, "Twitter sign-in cancelled", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Given the verifier, trades it for the access token; without one, asks for a request token
	 * when no access token is kept (the result is null: sign in first). Then posts the picture.
	 */
	class TweetTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			progressDialog.setTitle("Sharing");
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... verifier) {
			try {
				// Read before the branch so that a token kept from an earlier sign-in skips the
				// login page.
				AccessToken token = session.getAccessToken();
				if (verifier.length > 0) {
					// Stores the new token through session, so later shares take the else branch
					// without signing in again.
					session.storeAccessToken(twitter.getOAuthAccessToken(requestToken, verifier[0]));
				} else if (token == null) {
					requestToken = twitter.getOAuthRequestToken("http://www.dummy.com");
					// null tells onPostExecute to open the login page instead of showing a
					// message.
					return null;
				} else {
					twitter.setOAuthAccessToken(token);
				}
				// Reached only after the client has a token, either freshly traded or kept from an
				// earlier sign-in.
				MainMenu.uploadPic(file, text, twitter);
				return "Shared on Twitter";
			} catch (Exception e) {
				// Any failure, from the token exchange or the upload, comes back as text for the
				// toast.
				return "Could not share: " + e.getMessage();
			}
		}

		@Override
		protected void onPostExecute(String result) {
			progressDialog.dismiss();
			if (result == null) {
				Intent intent = new Intent(SharingImage.this, TwitterLogin.class);
				intent.putExtra("auth_url", requestToken.getAuthenticationURL());
				// The outcome returns through onActivityResult, which decides by the result code
				// alone.
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.slide_right, R.anim.hold);
			} else {
				Toast.makeText(SharingImage.this, result, Toast.LENGTH_LONG).show();
			}
		}
	}
}
