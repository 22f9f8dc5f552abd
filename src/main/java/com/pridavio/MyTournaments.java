/*
 * Lists the tournaments the stored user has applied to and opens one's details on tap. onCreate
 * reads user_id, then fetchData posts to the server in the background and, in onPostExecute, fills
 * arrayList with one map per entry before setting CustomAdapter on the list. The adapter reads
 * arrayList directly. A tap passes the row's application and tournament ids to DetailsOfFight and
 * finishes this screen.
 */
package com.pridavio;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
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

public class MyTournaments extends Activity {

	SharedPreferences userdetails_prefrences;
	String userid;
	String response_string;
	/**
	 * One map per application, keyed application_id, tournament_id, tournament_image and
	 * tournament_name; only the name is displayed and the two ids are sent on tap.
	 */
	ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
	ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tournaments_list);
		findId();
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("My Tournaments");
		userdetails_prefrences = getSharedPreferences(
				"userdetails_prefrences", MODE_PRIVATE);
		// Defaults to "no" when no user is stored; the value goes into the request URL as is.
		userid = userdetails_prefrences.getString("user_id", "no");

		fetchData();

	}

	public void findId() {
		listView = (ListView) findViewById(R.id.listView1);
	}

	public void fetchData() {
		AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
			ProgressDialog progressDialog = new ProgressDialog(
					MyTournaments.this);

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

					// Errors are only printed and leave response_string null, which onPostExecute
					// treats as no data.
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

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// Dismissed before the checks below so the dialog also closes on a failed request
				// or bad JSON.
				progressDialog.dismiss();
				// no response when the request failed
				if (response_string == null) {
					return;
				}
				try {
					// Expects {"error": "0", "List": [{"Application": {"id"}, "Tournament": {"id",
					// "title", "image"}}, ...]}; any other error value shows no list.
					JSONObject object = new JSONObject(response_string);
					String error = object.getString("error");
					if (error.equals("0")) {
						String application_id = "null";
						String tournament_id = "null";
						String tournament_image = "null";
						String tournament_name = "null";
						JSONArray jsonArray = object.getJSONArray("List");
						// A missing key throws JSONException and stops the loop; rows already
						// added stay in arrayList, but setAdapter is skipped, so nothing is shown.
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject json = jsonArray.getJSONObject(i);
							application_id = json
									.getJSONObject("Application")
									.getString("id");
							tournament_id = json
									.getJSONObject("Tournament").getString("id");

							tournament_name = json
									.getJSONObject("Tournament")
									.getString("title");
							tournament_image = json.getJSONObject("Tournament")
									.getString("image");
							HashMap<String, String> hashMap = new HashMap<String, String>();
							hashMap.put("application_id", application_id);
							hashMap.put("tournament_id", tournament_id);
							hashMap.put("tournament_image", tournament_image);
							hashMap.put("tournament_name", tournament_name);
							arrayList.add(hashMap);
						}
						// Set once after every row is added; an empty List still sets an adapter
						// with zero rows.
						listView.setAdapter(new CustomAdapter());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		// Without a connection the dialog never shows and the list stays empty.
		if (!DetectNetwork.hasConnection(getApplicationContext())) {

		} else {
			asyncTask.execute((Void[]) null);
		}

	}

	/**
	 * getItem returns null and getItemId 0, so rows are looked up by position in arrayList.
	 */
	public class CustomAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return arrayList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row is inflated on each call; convertView is not reused.
			View rowview = inflater
					.inflate(R.layout.tournament_listitems, null);
			TextView tv = (TextView) rowview.findViewById(R.id.textView1);
			tv.setTextColor(Color.parseColor("#ff0000"));
			tv.setText(arrayList.get(position).get("tournament_name"));
			// Even positions get the grey background, e.g. rows 0, 2 and 4, while odd rows keep
			// the layout's own.
			if (position % 2 == 0) {
				rowview.setBackgroundResource(R.drawable.grey_bg);
			}
			// Each getView call replaces the list's click listener with a new one; every version
			// reads the clicked position, so they all behave alike.
			listView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent it = new Intent(MyTournaments.this, DetailsOfFight.class);
					it.putExtra("appid", arrayList.get(position).get("application_id"));
					it.putExtra("tid", arrayList.get(position).get("tournament_id"));
					startActivity(it);
					overridePendingTransition(R.anim.slide_right, R.anim.hold);
					finish();
				}
			});
			return rowview;
		}
	}
}
