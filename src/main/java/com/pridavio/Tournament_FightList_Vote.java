/*
 * Shows the fights of one tournament as rows of two contestants and hands the chosen fight to
 * TournamentsVoteScreen. onCreate reads the tournament id from the "tid" extra, then fetchData
 * posts to the service with that id in the URL path and, on the UI thread, turns each fight into a
 * map of contestant ids, names, images, upload files, application ids and vote flags in arrayList.
 * CustomAdapter draws names and images from arrayList, and a tap forwards that row's values plus
 * the tournament id as extras. The back text returns to Tournament_Current.
 */
package com.pridavio;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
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

public class Tournament_FightList_Vote extends Activity {

	String response_string;
	ListView listView;
	ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
	/**
	 * Set from the "tid" extra; when the intent carries no extras it stays null, and string
	 * concatenation then puts "null" as the last URL segment.
	 */
	String tournamentid;
	TextView back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tournaments_list);
		TextView title = (TextView) findViewById(R.id.title);
		// The layout is shared with the tournaments list, so only the title text differs here.
		title.setText("Choose a  fight to vote");
		title.setTextSize(14);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			tournamentid = bundle.getString("tid");
		}
		// findId runs before fetchData so listView is assigned before onPostExecute sets the
		// adapter on it.
		findId();
		fetchData();
		back = (TextView) findViewById(R.id.back);
		back.setTextSize(14);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Tournament_FightList_Vote.this,
						Tournament_Current.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right, R.anim.hold);
				finish();

			}
		});
	}

	public void findId() {
		listView = (ListView) findViewById(R.id.listView1);
	}

	public void fetchData() {
		AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
			ProgressDialog progressDialog = new ProgressDialog(
					Tournament_FightList_Vote.this);

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressDialog.setTitle("PridaVio");
				progressDialog.setMessage("Wait...");
				progressDialog.show();
			}

			@Override
			protected Void doInBackground(Void... params) {
				// The id is appended as a path segment, so id 7 gives the base url plus
				// "Webservices/tournament_list_single/7".
				String url = getResources().getString(R.string.url)
						+ "Webservices/tournament_list_single" + "/"
						+ tournamentid;
				Log.e("TAG_URL", url);
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(url);
				try {
					HttpResponse httpResponse = httpClient.execute(httpPost);
					response_string = EntityUtils.toString(httpResponse
							.getEntity());
					System.out.println(response_string + "   >>>>");
					Log.e("TAG_CATEGORIES", response_string);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				return null;
			}

			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// Dismissed before the null check, so the dialog closes on a failed request too.
				progressDialog.dismiss();
				// no response when the request failed
				if (response_string == null) {
					return;
				}
				String err;
				try {
					JSONObject object = new JSONObject(response_string);
					err = object.getString("error");
					// Success is the string "0"; any other value shows the no-fights alert and
					// leaves the list empty.
					if (err.equals("0")) {
						JSONArray array = object.getJSONArray("List");
						for (int i = 0; i < array.length(); i++) {
							// Each entry holds "Fight" and, for both "ApplicantOne" and
							// "ApplicantTwo", a "User" and an "Fupload" object; any missing key
							// throws JSONException, which ends the loop before setAdapter.
							JSONObject object2 = array.getJSONObject(i);
							
							String fight_id = object2.getJSONObject("Fight")
									.getString("id");
							String user1_id = object2
									.getJSONObject("ApplicantOne")
									.getJSONObject("User").getString("id");
							String user1_name = object2
									.getJSONObject("ApplicantOne")
									.getJSONObject("User").getString("username");
							String user1_image = object2
									.getJSONObject("ApplicantOne")
									.getJSONObject("User").getString("image");
							String user2_id = object2
									.getJSONObject("ApplicantTwo")
									.getJSONObject("User").getString("id");
							String user2_name = object2
									.getJSONObject("ApplicantTwo")
									.getJSONObject("User").getString("username");
							String user2_image = object2
									.getJSONObject("ApplicantTwo")
									.getJSONObject("User").getString("image");
							// These application_id values identify each contestant's upload, and
							// the entries of Fvote are matched against them below.
							String app_id1 = object2.getJSONObject(
									"ApplicantOne").getJSONObject("Fupload")
									.getString("application_id");
							String app_id2 = object2.getJSONObject(
									"ApplicantTwo").getJSONObject("Fupload")
									.getString("application_id");

							
							Log.i(""+"object @@@  " +app_id1,object2.getJSONObject("ApplicantOne").getJSONObject("Fupload").getString("application_id"));
							String user1_file = object2.getJSONObject(
									"ApplicantOne").getJSONObject("Fupload")
									.getString("file");
							String user2_file = object2.getJSONObject(
									"ApplicantTwo").getJSONObject("Fupload")
									.getString("file");
							String user1_vote = null;
							String user2_vote = null;
							// The two flags are strings set by the size and content of Fvote: with
							// 0 entries both are "false"; with 1 entry matching app_id1 they are
							// "true" and "false", matching app_id2 "false" and "true", matching
							// neither both stay null; with 2 entries both are "true" without
							// checking ids; with 3 or more both are "false".
							JSONArray array2 = object2.getJSONArray("Fvote");
							if (array2.length() > 0) {

								if (array2.length() == 1) {
									String uservotedforappid = array2
											.getJSONObject(0).getString(
													"application_id");
									if (uservotedforappid.equals(app_id1)) {
										user1_vote= "true";
										user2_vote= "false";
									} else if (uservotedforappid.equals(app_id2)) {
										user2_vote= "true";
										user1_vote= "false";
									}
								} else if (array2.length() == 2) {
									user1_vote= "true";
									user2_vote= "true";
								}
                                else{
                                	user1_vote = "false";
									user2_vote = "false";
                                
                                }
							} else {

								user1_vote = "false";
								user2_vote = "false";
							}
                            Log.e("url for user 1  "+user1_image,"  ## and for user 2 "+user2_image);
							// All values are strings; user1_id, user1_name and user1_image are put
							// twice with the same values, so the second puts leave the map
							// unchanged.
							HashMap<String, String> hashMap = new HashMap<String, String>();
							hashMap.put("fight_id", fight_id);
							hashMap.put("user1_id", user1_id);
							hashMap.put("user1_name", user1_name);
							hashMap.put("user1_image", user1_image);
							hashMap.put("user2_id", user2_id);
							hashMap.put("user2_name", user2_name);
							hashMap.put("user2_image", user2_image);
							hashMap.put("app_id1", app_id1);
							hashMap.put("app_id2", app_id2);
							hashMap.put("user1_file", user1_file);
							hashMap.put("user2_file", user2_file);
							hashMap.put("user1_id", user1_id);
							hashMap.put("user1_name", user1_name);
							hashMap.put("user1_image", user1_image);
							hashMap.put("user1_vote", user1_vote);
							hashMap.put("user2_vote", user2_vote);
							arrayList.add(hashMap);
						}
						listView.setAdapter(new CustomAdapter());
					} // if "0"
					else {
						AlertDialogManager alertDialogManager = new AlertDialogManager();
						alertDialogManager.showAlertDialog(
								Tournament_FightList_Vote.this, "One Mic: Error",
								"No fights for this tournament", true);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			};// postExecute

		};// asyncTask

		// Checking for internet connection before downloading.
		if (DetectNetwork.hasConnection(getApplicationContext())) {
			// Without a connection the task does not start, so no dialog appears and the list
			// stays empty with no message.
			asyncTask.execute((Void[]) null);
		}

	}

	/**
	 * Adapter over arrayList; getItem and getItemId return placeholders, so the click handler
	 * reads arrayList directly by the tapped position.
	 */
	public class CustomAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return arrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// A new row is inflated on every call with convertView unused; even positions get the
			// white_bg background.
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowview = layoutInflater.inflate(
					R.layout.currentbattles_listitems, null);

			TextView textView1 = (TextView) rowview.findViewById(R.id.textView1);
			TextView textView2 = (TextView) rowview.findViewById(R.id.textView2);

			textView1.setTextColor(Color.parseColor("#ff0000"));
			textView1
					.setText(arrayList.get(position).get("user1_name"));
			textView2.setTextColor(Color.parseColor("#ff0000"));
			textView2
					.setText(arrayList.get(position).get("user2_name"));
			if (position % 2 == 0) {
				rowview.setBackgroundResource(R.drawable.white_bg);
			}

			System.out.println(arrayList + "hkjbhjg");
			// A new ImageLoader is made per row and loads each contestant's image URL into that
			// row's two ImageViews.
			ImageLoader imageLoader = new ImageLoader(Tournament_FightList_Vote.this);
			ImageView imageView_1 = (ImageView) rowview
					.findViewById(R.id.imageView1);
			ImageView imageView_2 = (ImageView) rowview
					.findViewById(R.id.imageView2);
			imageLoader.DisplayImage(
					arrayList.get(position).get("user1_image"), imageView_1);
			imageLoader.DisplayImage(
					arrayList.get(position).get("user2_image"), imageView_2);

			// Each getView call replaces the list's item listener; every one reads arrayList at
			// arg2, so the latest behaves the same as any earlier one.
			listView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					Intent it = new Intent(Tournament_FightList_Vote.this,
							TournamentsVoteScreen.class);

					// Extras carry the row's application ids, files, images, fight id and vote
					// flags plus tournamentid; a flag may be null when the single Fvote entry
					// matched neither upload.
					it.putExtra("appid1",
							arrayList.get(arg2).get("app_id1"));
					it.putExtra("appid2",
							arrayList.get(arg2).get("app_id2"));
					it.putExtra("tid", tournamentid);
					it.putExtra("user1_file",
							arrayList.get(arg2).get("user1_file"));
					it.putExtra("user2_file",
							arrayList.get(arg2).get("user2_file"));
					it.putExtra("user1_image",
							arrayList.get(arg2).get("user1_image"));
					it.putExtra("user2_image",
							arrayList.get(arg2).get("user2_image"));
					it.putExtra("fight_id",
							arrayList.get(arg2).get("fight_id"));
					it.putExtra("user1_vote",
							arrayList.get(arg2).get("user1_vote"));
					it.putExtra("user2_vote",
							arrayList.get(arg2).get("user2_vote"));
					startActivity(it);
					overridePendingTransition(R.anim.slide_right, R.anim.hold);
					finish();

				}
			});

			return rowview;
		}
	}
}
