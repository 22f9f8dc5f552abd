/*
 * Lists the tournaments the web service returns and opens the fight list for the one tapped.
 * onCreate binds the views, then fetchTournamentsList posts to the service on a background thread
 * and, back on the UI thread, parses the JSON into arrayList, one map per tournament, and sets
 * CustomAdapter, which reads arrayList by position. A tap starts Tournament_FightList_Vote with
 * that tournament's id under the key "tid" and finishes this screen, while the back text returns
 * to MainMenu.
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

public class Tournament_Current extends Activity {

	/**
	 * Raw reply body, written in doInBackground and read in onPostExecute; it stays null when the
	 * request throws.
	 */
	String response_string;
	ListView listView;
	AlertDialogManager alertDialogManager = new AlertDialogManager();
	/**
	 * One map per tournament with keys such as "tournament_id" and "tournament_title"; rows are
	 * only appended, and fetchTournamentsList runs once per onCreate.
	 */
	ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
	TextView back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tournaments_list);
		// findID must run first, because back and listView stay null until it assigns them, and
		// both the listener below and onPostExecute use them.
		findID();
		fetchTournamentsList();
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(Tournament_Current.this, MainMenu.class);
				startActivity(it);
				overridePendingTransition(R.anim.slide_right, R.anim.hold);
				finish();

			}
		});
	}

	public void findID() {
		listView = (ListView) findViewById(R.id.listView1);
		back = (TextView) findViewById(R.id.back);
	}

	public void fetchTournamentsList() {
		AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {

			// onPostExecute dismisses it before any other check, so it also closes after a failed
			// request.
			ProgressDialog progressDialog = new ProgressDialog(Tournament_Current.this);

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
						+ "Webservices/start_tournament_list";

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
				progressDialog.dismiss();
				// no response when the request failed
				if (response_string == null) {
					return;
				}
				try {

					// getString throws JSONException when a key is missing, so one malformed entry
					// ends the loop before setAdapter and no rows are shown, though earlier
					// entries remain in arrayList.
					JSONObject object = new JSONObject(response_string);
					String err = object.getString("error");

					// The service signals success with the string "0"; any other value shows the
					// empty-list alert instead.
					if (err.equals("0")) {
						JSONArray jsonArray = object.getJSONArray("List");

						// Each entry nests its fields under "Tournament"; start_date and end_date
						// are stored as the registration open and close values.
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							String tournament_id = jsonObject.getJSONObject(
									"Tournament").getString("id");
							String tournament_title = jsonObject.getJSONObject(
									"Tournament").getString("title");
							String tournament_image = jsonObject.getJSONObject(
									"Tournament").getString("image");
							String tournament_description = jsonObject
									.getJSONObject("Tournament").getString(
											"description");
							String tournament_registration_open = jsonObject
									.getJSONObject("Tournament").getString(
											"start_date");
							String tournament_registration_close = jsonObject
									.getJSONObject("Tournament").getString(
											"end_date");
							String tournament_starts = jsonObject.getJSONObject(
									"Tournament").getString("tournament_starts");

							HashMap<String, String> hashMap = new HashMap<String, String>();

							hashMap.put("tournament_id", tournament_id);
							hashMap.put("tournament_title", tournament_title);
							hashMap.put("tournament_image", tournament_image);
							hashMap.put("tournament_description",
									tournament_description);
							hashMap.put("tournament_registration_open",
									tournament_registration_open);
							hashMap.put("tournament_registration_close",
									tournament_registration_close);
							hashMap.put("tournament_starts", tournament_starts);

							arrayList.add(hashMap);
						}

						listView.setAdapter(new CustomAdapter());

					} // if (err.equals("0"))
					else {

						alertDialogManager.showAlertDialog(
								Tournament_Current.this, "ONE MIC: ERROR MESSAGE",
								"There are no Tournaments .",
								true);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				} // outer try catch.
			};
		};

		// checking for the internet connection.
		if (DetectNetwork.hasConnection(getApplicationContext())) {
			// Without a connection the task never starts, so there is no dialog, no alert and the
			// list stays empty.
			asyncTask.execute((Void[]) null);
		}
	}

	/**
	 * Adapter over arrayList; getItem and getItemId return placeholders, so the click handler
	 * looks rows up by position in arrayList.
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

			// A new row is inflated on every call and convertView is not reused; even positions 0,
			// 2, 4 get white_bg, the others keep the layout's background.
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowview = layoutInflater.inflate(
					R.layout.tournament_listitems, null);

			TextView textView = (TextView) rowview.findViewById(R.id.textView1);
			textView.setTextColor(Color.parseColor("#ff0000"));
			textView.setText(arrayList.get(position).get("tournament_title"));

			if (position % 2 == 0) {
				rowview.setBackgroundResource(R.drawable.white_bg);
			}

			// Each getView call sets a fresh listener on the whole list, replacing the previous
			// one; every one reads arrayList at the tapped position arg2, so which is active does
			// not change the result.
			listView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					Intent it = new Intent(Tournament_Current.this,
							Tournament_FightList_Vote.class);

					it.putExtra("tid",
							arrayList.get(arg2).get("tournament_id"));
					startActivity(it);
					overridePendingTransition(R.anim.slide_right, R.anim.hold);
					finish();

				}
			});

			return rowview;
		}
	}
}
