/*
 * Fills its views from the intent extras, loading the picture through ImageLoader, and keeps tid
 * for the request. apply posts the user and tournament ids to Webservices/tournament_apply. It
 * always ends with an alert: the server's msg when the reply parses, or a fixed fallback
 * otherwise.
 */
package com.pridavio;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Shows the tournament chosen in ViewTournamentBattles (extras tid, tournament_image,
 * tournament_title, tournament_description) and applies the user for it.
 */
public class RegisterForTournament extends Activity {

	String tournamentid, userid, response_string;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register_tournament);
		// Holds "no" when no user is stored, and that value is then sent as the user_id.
		userid = getSharedPreferences("userdetails_prefrences", MODE_PRIVATE)
				.getString("user_id", "no");
		Bundle b = getIntent().getExtras();
		// The extras are read without a null check, so the screen must be started with them.
		tournamentid = b.getString("tid");
		new ImageLoader(this).DisplayImage(b.getString("tournament_image"),
				(ImageView) findViewById(R.id.imageView1));
		((TextView) findViewById(R.id.title)).setText(b.getString("tournament_title"));
		((TextView) findViewById(R.id.textView1)).setText(b
				.getString("tournament_description"));
		findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				apply();
			}
		});
	}

	/** Posts the application and shows the server's msg. */
	public void apply() {
		AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
			ProgressDialog progressDialog = new ProgressDialog(RegisterForTournament.this);

			@Override
			protected void onPreExecute() {
				progressDialog.setMessage("Wait...");
				progressDialog.show();
			}

			@Override
			protected Void doInBackground(Void... params) {
				HttpPost httpPost = new HttpPost(getResources().getString(R.string.url)
						+ "Webservices/tournament_apply");
				MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
				try {
					entity.addPart("data[Application][user_id]", new StringBody(userid));
					entity.addPart("data[Application][tournament_id]", new StringBody(tournamentid));
					httpPost.setEntity(entity);
					// On a failed request response_string is not assigned, and on a first try it
					// stays null.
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
				// The fallback covers a null reply, non-JSON text and a reply without msg, since
				// all three throw in the parse below.
				String msg = "No reply from the server.";
				try {
					msg = new JSONObject(response_string).getString("msg");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The same alert serves success and refusal, because the reply's error field is
				// not consulted.
				new AlertDialogManager().showAlertDialog(RegisterForTournament.this, "One Mic",
						msg, true);
			}
		};
		// With no connection nothing is posted and no alert appears.
		if (DetectNetwork.hasConnection(getApplicationContext())) {
			asyncTask.execute((Void[]) null);
		}
	}
}
