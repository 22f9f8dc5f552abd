/*
 * Takes another user's id from the "userid" extra and fetches that profile with a POST to
 * Users/profile/ plus the id. The reply fills the picture, the name and a three-line rank block.
 * The single progressDialog field is created in onCreate, then shown and dismissed by the fetch
 * task. The challenge button hands the same id on to UserAudioTrack, and back simply finishes so
 * the previous screen shows again.
 */
package com.pridavio;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Another user's profile (extra "userid"): picture, name, rank, wins and losses. Challenge opens
 * UserAudioTrack to send that user one of my tracks.
 */
public class SecondUserPofile extends Activity {

	String userid, response_string;
	ImageView image_icon;
	TextView textView_name, textView_rank;
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.seconduserprofile);
		// This is the viewed user's id, not the signed-in one; this screen never reads the stored
		// user details.
		userid = getIntent().getStringExtra("userid");
		image_icon = (ImageView) findViewById(R.id.image_icon);
		textView_name = (TextView) findViewById(R.id.textView_name);
		textView_rank = (TextView) findViewById(R.id.textView_rank);
		progressDialog = new ProgressDialog(this);

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.button_challenge).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SecondUserPofile.this, UserAudioTrack.class);
				intent.putExtra("userid", userid);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right, R.anim.hold);
			}
		});
		fetchProfile();
	}

	public void fetchProfile() {
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				progressDialog.setMessage("Wait... ");
				progressDialog.show();
			}

			@Override
			protected Void doInBackground(Void... params) {
				HttpPost httppost = new HttpPost(getResources().getString(R.string.url) + "Users/profile/" + userid);
				try {
					// A failed request leaves response_string null, which onPostExecute treats as
					// nothing to show.
					response_string = EntityUtils.toString(new DefaultHttpClient().execute(httppost).getEntity());
				} catch (IOException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				progressDialog.dismiss();
				if (response_string == null) {
					return;
				}
				try {
					JSONObject jobj = new JSONObject(response_string);
					// Any error other than "0" shows the server's msg and leaves the views as laid
					// out.
					if (!jobj.getString("error").equals("0")) {
						new AlertDialogManager().showAlertDialog(SecondUserPofile.this, "One Mic",
								jobj.getString("msg"), false);
						return;
					}
					JSONObject user = jobj.getJSONObject("User");
					new ImageLoader(SecondUserPofile.this).DisplayImage(user.getString("image"), image_icon);
					textView_name.setText(user.getString("username"));
					// Joins the fields into three lines. For example, rank "4", win "10" and loss
					// "2" give "Rank: 4", "Wins: 10" and "Losses: 2".
					textView_rank.setText("Rank: " + user.getString("rank") + "\nWins: " + user.getString("win")
							+ "\nLosses: " + user.getString("loss"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		// Without a connection nothing loads and no message is shown.
		if (DetectNetwork.hasConnection(this)) {
			task.execute();
		}
	}
}
