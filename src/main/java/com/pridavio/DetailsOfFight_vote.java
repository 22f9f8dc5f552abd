/*
 * Shows the latest fight for the signed-in user and forwards it to the vote screen. onCreate reads
 * the user id from preferences and the ids from the extras, then binds views in the shared
 * details_fight layout. fetchData loads the user's applications from the web service on a
 * background thread. onPostExecute builds one map per fight in arrayList and shows the last one.
 * The vote button sends that same entry's ids and images to TournamentsVoteScreen.
 */
package com.pridavio;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailsOfFight_vote extends Activity {
	TextView title_round, tv_un1, tv_un2, textView_title, textView_un1,
			textView_un2;
	ImageView img_u1, img_u2, imageView_user1, imageView_user2;
	Button p_u1, p_u2, vote;

	String response_string, tournamentid, applicationid, userid;
	ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
	SharedPreferences userdetails_prefrences;
	ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.details_fight);
		Bundle b = getIntent().getExtras();
		userdetails_prefrences = getSharedPreferences("userdetails_prefrences",
				MODE_PRIVATE);
		// The request below is keyed on this value, so with no saved user_id the URL ends in "no".
		userid = userdetails_prefrences.getString("user_id", "no");
		if (b != null) {
			applicationid = b.getString("appid");
			tournamentid = b.getString("tid");
		}
		// findId comes before fetchData since the fetch result is written into the views it binds.
		findId();
		fetchData();
		vote.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap before the fetch completes finds an empty list and does nothing.
				if (arrayList.size() > 0) {
					// the last entry, the one shown on the screen
					HashMap<String, String> fight = arrayList.get(arrayList.size() - 1);
					Intent it = new Intent(DetailsOfFight_vote.this,
							TournamentsVoteScreen.class);
					// The receiving screen gets the applicant ids under appid1 and appid2, not
					// under their map keys.
					it.putExtra("fight_id", fight.get("fight_id"));
					it.putExtra("appid1", fight.get("user1_id"));
					it.putExtra("appid2", fight.get("user2_id"));
					it.putExtra("user1_image", fight.get("user1_image"));
					it.putExtra("user2_image", fight.get("user2_image"));
					startActivity(it);
					overridePendingTransition(R.anim.slide_right, R.anim.hold);
					finish();
				}
			}
		});
	}

	private void findId() {

		title_round = (TextView) findViewById(R.id.textView4);
		tv_un1 = (TextView) findViewById(R.id.textView2);
		tv_un2 = (TextView) findViewById(R.id.textView3);
		img_u1 = (ImageView) findViewById(R.id.imageView_user1);
		img_u2 = (ImageView) findViewById(R.id.imageView_user2);
		// imageLoader is created here, so it exists before onPostExecute uses it.
		imageLoader = new ImageLoader(DetailsOfFight_vote.this);
		// play
		p_u1 = (Button) findViewById(R.id.button1_play);
		p_u2 = (Button) findViewById(R.id.button2_play);
		// vote
		vote = (Button) findViewById(R.id.button1);
	}

	public void fetchData() {
		AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
			// There is one dialog per task, shown in onPreExecute and dismissed in onPostExecute
			// even when the request failed.
			ProgressDialog progressDialog = new ProgressDialog(
					DetailsOfFight_vote.this);

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressDialog.setTitle("PridaVio");
				progressDialog.setMessage("Wait...");
				progressDialog.show();
			}

			@Override
			protected Void doInBackground(Void... params) {
				String url = getResources().getString(R.string.url)
						+ "Webservices/app_my_application/" + userid;
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(url);
				try {
					HttpResponse httpResponse = httpClient.execute(httpPost);
					// On a ClientProtocolException or IOException only the stack trace is printed,
					// and response_string stays unset.
					response_string = EntityUtils.toString(httpResponse
							.getEntity());
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				progressDialog.dismiss();
				// no response when the request failed
				if (response_string == null) {
					return;
				}
				try {
					// A JSONException from any entry stops the loop; entries parsed before it are
					// kept and still shown.
					JSONObject jsonObject = new JSONObject(response_string);
					String err = jsonObject.getString("error");
					// Any error value other than "0" is passed over with no message, leaving the
					// list empty and the header untouched.
					if (err.equals("0")) {
						JSONArray array = jsonObject.getJSONArray("List");
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							// Unlike the fight-list parse, round and upload are not read here, so
							// each map holds only ids, images and names.
							String fight_id = obj.getJSONObject("Fight")
									.getString("id");
							String user1_id = obj
									.getJSONObject("ApplicantOne").getString(
											"id");
							String user2_id = obj
									.getJSONObject("ApplicantTwo").getString(
											"id");
							String user1_image = obj
									.getJSONObject("ApplicantOne")
									.getJSONObject("User").getString("image");
							String user2_image = obj
									.getJSONObject("ApplicantTwo")
									.getJSONObject("User").getString("image");
							String user1_name = obj.getJSONObject(
									"ApplicantOne").getJSONObject("User")
									.getString("username");
							String user2_name = obj.getJSONObject(
									"ApplicantTwo").getJSONObject("User")
									.getString("username");
							HashMap<String, String> hashMap = new HashMap<String, String>();
							hashMap.put("fight_id", fight_id);
							hashMap.put("user1_id", user1_id);
							hashMap.put("user2_id", user2_id);
							hashMap.put("user1_image", user1_image);
							hashMap.put("user2_image", user2_image);
							hashMap.put("user1_name", user1_name);
							hashMap.put("user2_name", user2_name);
							arrayList.add(hashMap);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The header shows the last entry, the one the vote button hands on.
				if (arrayList.size() > 0) {
					HashMap<String, String> fight = arrayList.get(arrayList.size() - 1);
					tv_un1.setText(fight.get("user1_name"));
					tv_un2.setText(fight.get("user2_name"));
					imageLoader.DisplayImage(fight.get("user1_image"), img_u1);
					imageLoader.DisplayImage(fight.get("user2_image"), img_u2);
				}
			}
		};
		// With no connection the task is skipped and the vote button stays inert because arrayList
		// is empty.
		if (DetectNetwork.hasConnection(getApplicationContext())) {
			asyncTask.execute((Void[]) null);
		}
	}
}
