/*
 * Shows both sides of one fight from the intent extras and lets the user play each side's file and
 * vote for one side. onCreate calls side once per applicant with the suffix "1" or "2", which
 * reads keys such as user1_file, appid1, user1_image and user1_vote and wires that side's buttons.
 * One MediaPlayer field is shared, so only one file plays at a time, and onDestroy releases it.
 * vote posts the user, fight and applicant to Webservices/fight_vote and disables that side's
 * button once the server answers error "0".
 */
package com.pridavio;

import android.app.Activity;
import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.IOException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * One tournament fight from Tournament_FightList_Vote: both applicants' pictures, a play button
 * for each one's file and a vote for each side. A side whose vote flag is "true" is already voted
 * and its button stays disabled.
 */
public class TournamentsVoteScreen extends Activity {

	/**
	 * Kept so that side can look up its keys by suffix after onCreate.
	 */
	Bundle b;
	/**
	 * userid is "no" when nobody is signed in; response_string is one field shared by every vote
	 * task on this screen.
	 */
	String userid, fightid, response_string;
	MediaPlayer mediaPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tournament_vote);
		userid = getSharedPreferences("userdetails_prefrences", MODE_PRIVATE)
				.getString("user_id", "no");
		b = getIntent().getExtras();
		fightid = b.getString("fight_id");
		side("1", R.id.imageView_user1, R.id.button_play, R.id.vote1);
		side("2", R.id.imageView_user2, R.id.button_play1, R.id.vote2);
	}

	/** Sets up one applicant's picture, play button and vote button from the extras. */
	void side(String n, int image, int play, int vote) {
		// Final locals, so the click listeners keep this side's file and applicant id.
		final String file = b.getString("user" + n + "_file"), appid = b.getString("appid" + n);
		new ImageLoader(this).DisplayImage(b.getString("user" + n + "_image"),
				(ImageView) findViewById(image));
		findViewById(play).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				play(file);
			}
		});
		final Button button = (Button) findViewById(vote);
		// Enabled only when there is a fight id and the side's vote flag is not the string "true";
		// a missing flag counts as not voted.
		button.setEnabled(fightid != null && !"true".equals(b.getString("user" + n + "_vote")));
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				vote(button, appid);
			}
		});
	}

	void play(String file) {
		// Releases the previous player, so tapping the other side stops the file already playing.
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		mediaPlayer = new MediaPlayer();
		try {
			// Exceptions thrown while setting up the source, such as for a missing path, end in
			// the toast below.
			mediaPlayer.setDataSource(file);
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					// Playback starts only once asynchronous preparation has finished.
					mp.start();
				}
			});
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			Toast.makeText(this, "No file to play yet.", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The player exists only if something was played.
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
	}

	/** Votes for the applicant appid in this fight and shows the server's msg. */
	public void vote(final Button button, final String appid) {
		AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
			ProgressDialog progressDialog = new ProgressDialog(TournamentsVoteScreen.this);

			@Override
			protected void onPreExecute() {
				progressDialog.setMessage("Wait...");
				progressDialog.show();
			}

			@Override
			protected Void doInBackground(Void... params) {
				HttpPost httpPost = new HttpPost(getResources().getString(R.string.url)
						+ "Webservices/fight_vote");
				MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
				try {
					// Field names follow the server's data[Fvote][...] form layout.
					entity.addPart("data[Fvote][user_id]", new StringBody(userid));
					entity.addPart("data[Fvote][fight_id]", new StringBody(fightid));
					entity.addPart("data[Fvote][application_id]", new StringBody(appid));
					httpPost.setEntity(entity);
					response_string = EntityUtils.toString(new DefaultHttpClient().execute(httpPost)
							.getEntity());
				} catch (IOException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				progressDialog.dismiss();
				// Kept when the reply is missing or not JSON, since the catch below swallows the
				// parse failure.
				String msg = "No reply from the server.";
				try {
					JSONObject object = new JSONObject(response_string);
					msg = object.getString("msg");
					// the side just voted for cannot be voted again
					if (object.getString("error").equals("0")) {
						button.setEnabled(false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The alert shows on every outcome, whether the vote succeeded or not.
				new AlertDialogManager().showAlertDialog(TournamentsVoteScreen.this, "One Mic",
						msg, true);
			}
		};
		// Offline taps do nothing: no dialog and no request.
		if (DetectNetwork.hasConnection(getApplicationContext())) {
			asyncTask.execute((Void[]) null);
		}
	}
}
