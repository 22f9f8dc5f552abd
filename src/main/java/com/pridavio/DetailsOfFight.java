/*
 * Shows the most recent fight of one application and lets the user go on to upload a file for it.
 * onCreate reads the application and tournament ids from the extras and binds the views. fetchData
 * then posts to the fight-list web service on a background thread. Back on the UI thread, it turns
 * each returned fight into a map in arrayList. The last map fills the header and is the one the
 * upload button checks and hands on. The back label leads to TournamentHome.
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
import android.widget.Toast;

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

public class DetailsOfFight extends Activity {
	TextView title_round, tv_un1, tv_un2, textView_title;
	ImageView img_u1, img_u2;
	ImageLoader imageLoader;
	String response_string, tournamentid, applicationid, userid;
	Button upload;
	ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
	SharedPreferences userdetails_prefrences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.details_fight);
		Bundle b = getIntent().getExtras();
		imageLoader = new ImageLoader(DetailsOfFight.this);
		userdetails_prefrences = getSharedPreferences("userdetails_prefrences",
				MODE_PRIVATE);
		// userid falls back to "no" when no user_id is saved in these preferences.
		userid = userdetails_prefrences.getString("user_id", "no");
		if (b != null) {
			applicationid = b.getString("appid");
			tournamentid = b.getString("tid");

		}
		// findId runs before fetchData because onPostExecute writes into the TextViews and
		// ImageViews that findId binds.
		findId();
		fetchData();
		TextView back = (TextView) findViewById(R.id.back);
		back.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DetailsOfFight.this,
						TournamentHome.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right, R.anim.hold);
				finish();
			}
		});
		upload.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Before the fetch finishes, or when it failed or returned no fights, the list is
				// empty and a tap does nothing.
				if (arrayList.size() > 0) {
					// Only the exact string "no" blocks the upload; any other value, including a
					// missing key (null), opens Battlebooth.
					if ("no".equals(arrayList.get(arrayList.size() - 1).get(
							"can_upload_file"))) {
						Toast.makeText(
								DetailsOfFight.this,
								"You can't upload file for battle as battle is already started.",
								Toast.LENGTH_LONG).show();
					} else {
						Intent it = new Intent(DetailsOfFight.this,
								Battlebooth.class);
						it.putExtra("appid", applicationid);
						it.putExtra("tid", tournamentid);
						// Battlebooth receives the two ids, the flag string "true" and the last
						// fight's id as fid.
						it.putExtra("flagg", "true");
						it.putExtra("fid", arrayList.get(arrayList.size() - 1)
								.get("fight_id"));
						startActivity(it);
						overridePendingTransition(R.anim.slide_right,
								R.anim.hold);
						finish();
					}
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
		imageLoader = new ImageLoader(DetailsOfFight.this);
		upload = (Button) findViewById(R.id.button1);
	}

	public void fetchData() {
		AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
			// The dialog is built together with the task, so each call to fetchData gets its own
			// dialog; onPreExecute shows it and onPostExecute dismisses it.
			ProgressDialog progressDialog = new ProgressDialog(
					DetailsOfFight.this);

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressDialog.setTitle("PridaVio");
				progressDialog.setMessage("Wait...");
				progressDialog.show();
			}

			@Override
			protected Void doInBackground(Void... params) {
				// Example: with appid "42" the request goes to the url resource followed by
				// Webservices/app_my_fight_list/42, and the POST carries no body.
				String url = getResources().getString(R.string.url)
						+ "Webservices/app_my_fight_list/" + applicationid;
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(url);
				try {
					// On a protocol or I/O error the stack trace is printed and response_string
					// keeps its previous value, which is null on a first run.
					HttpResponse httpResponse = httpClient.execute(httpPost);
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
					// Any missing key or malformed text throws JSONException, which is caught
					// below; fights added before the failing entry stay in the list.
					JSONObject jsonObject = new JSONObject(response_string);
					String err = jsonObject.getString("error");
					// The service signals success with error "0"; any other value shows its msg in
					// an alert.
					if (err.equals("0")) {
						JSONArray array = jsonObject.getJSONArray("List");
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							String fight_id = obj.getJSONObject("Fight")
									.getString("id");
							String round = obj.getJSONObject("Fight")
									.getString("round");
							String can_upload_file = obj
									.getJSONObject("Fight")
									.getString("upload");
							String user1_id = obj
									.getJSONObject("ApplicantOne").getString(
											"id");
							String user2_id = obj
									.getJSONObject("ApplicantTwo").getString(
											"id");
							String user1_image = obj
									.getJSONObject("ApplicantOne")
									.getJSONObject("User").getString("image");
							String user1_name = obj.getJSONObject(
									"ApplicantOne").getJSONObject("User")
									.getString("username");
							String user2_image = obj
									.getJSONObject("ApplicantTwo")
									.getJSONObject("User").getString("image");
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
							hashMap.put("can_upload_file", can_upload_file);
							hashMap.put("round", round);
							arrayList.add(hashMap);
						}
					} else {
						// msg stays null when the response has no msg key, and the alert is still
						// shown.
						String msg = null;
						try {
							msg = jsonObject.getString("msg");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						AlertDialogManager alert = new AlertDialogManager();
						alert.showAlertDialog(DetailsOfFight.this,
								"One Mic : Error", msg, true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Example: three returned fights get indices 0 to 2, and the header shows index 2
				// with the title "Round " plus its round value.
				if(arrayList.size() > 0){
					tv_un1.setText(arrayList.get(arrayList.size() - 1).get(
							"user1_name"));
					tv_un2.setText(arrayList.get(arrayList.size() - 1).get(
							"user2_name"));

					imageLoader.DisplayImage(
							arrayList.get(arrayList.size() - 1)
									.get("user1_image"), img_u1);
					imageLoader.DisplayImage(
							arrayList.get(arrayList.size() - 1)
									.get("user2_image"), img_u2);
					title_round.setText("Round "
							+ arrayList.get(arrayList.size() - 1).get("round"));
				}
			}
		};
		// Without a connection the task never starts, no dialog appears and arrayList stays empty.
		if (DetectNetwork.hasConnection(getApplicationContext())) {
			asyncTask.execute((Void[]) null);
		}
	}
}
