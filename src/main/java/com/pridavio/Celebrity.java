/*
 * Lists celebrity users fetched from the server and opens the chosen user's profile. onCreate
 * creates the progress dialog and the ImageLoader, binds the list, wires the back control to
 * MainMenu, then starts fetchCelebrityList. Its background task only downloads the reply. Parsing,
 * filling arrayList and attaching CelebrityAdapter all happen in onPostExecute on the UI thread.
 * Tapping a row starts SecondUserPofile with that row's user id and finishes this screen.
 */
package com.pridavio;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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

public class Celebrity extends Activity {

	ListView listView;
	/**
	 * Rows of the list, each a map with id, username and image taken from a User object;
	 * onPostExecute fills it and CelebrityAdapter reads it by position.
	 */
	ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
	ProgressDialog progressDialog;

	/**
	 * Raw reply of the request; it stays null when the request failed.
	 */
	String response_string;

	ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Created before fetchCelebrityList runs, because that task's onPreExecute shows this
		// dialog.
		progressDialog = new ProgressDialog(this);
		setContentView(R.layout.celebrityguest);
		// A single loader shared by every row of the list.
		imageLoader = new ImageLoader(Celebrity.this);
		findId();

		TextView next = (TextView) findViewById(R.id.back);
		next.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Celebrity.this, MainMenu.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right, R.anim.hold);
				finish();
			}
		});

		fetchCelebrityList();
	}

	public void findId() {

		listView = (ListView) findViewById(R.id.listView1);
	}

	public void fetchCelebrityList() {
		AsyncTask<Void, Void, Void> asynctask = new AsyncTask<Void, Void, Void>() {
			protected void onPreExecute() {
				super.onPreExecute();

				progressDialog.setTitle("Waiting");
				progressDialog.show();
			};

			@Override
			protected Void doInBackground(Void... params) {

				String url = getResources().getString(R.string.url)
						+ "/BattelModes/celebrity";
				Log.i("url", url);
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(url);
				try {

					// Execute HTTP Post Request
					HttpResponse response = httpclient.execute(httppost);

					response_string = EntityUtils
							.toString(response.getEntity());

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

				// The dialog is dismissed before the null check, so a failed request does not
				// leave it showing.
				progressDialog.dismiss();
				// no response when the request failed
				if (response_string == null) {
					return;
				}

				try {
					JSONObject jobject = new JSONObject(response_string);
					String err = jobject.getString("error");
					// Any error value other than "0" shows the no-celebrities alert. A reply that
					// is not JSON, or that has no error field, throws, shows nothing and leaves
					// the list empty.
					if (err.equals("0")) {

						// The reply is parsed a second time here, although jobject already holds
						// the same data.
						JSONArray jarray = new JSONObject(response_string)
								.getJSONArray("list");

						// If a list element lacks User or one of its fields, the exception ends
						// the loop, and the adapter is never attached because the setAdapter line
						// is skipped.
						for (int i = 0; i < jarray.length(); i++) {
							JSONObject jarray_obj = jarray.getJSONObject(i);
							String id = jarray_obj.getJSONObject("User")
									.getString("id");
							String username = jarray_obj.getJSONObject("User")
									.getString("username");
							String image = jarray_obj.getJSONObject("User")
									.getString("image");
							HashMap<String, String> hashmap = new HashMap<String, String>();
							hashmap.put("id", id);
							hashmap.put("username", username);
							hashmap.put("image", image);
							arrayList.add(hashmap);
						}

						listView.setAdapter(new CelebrityAdapter());

					} else {
						AlertDialogManager alert = new AlertDialogManager();
						alert.showAlertDialog(Celebrity.this, "One mic",
								"No celebrities in app.", true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		};

		// Without a connection nothing is fetched, no dialog appears and the list stays empty.
		if (DetectNetwork.hasConnection(Celebrity.this)) {
			asynctask.execute((Void[]) null);
		}
	}

	public class CelebrityAdapter extends BaseAdapter {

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
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowview = inflater.inflate(R.layout.rankscene_listitems, null);

			ImageView imageView = (ImageView) rowview
					.findViewById(R.id.imageView1);

			TextView textView_name = (TextView) rowview
					.findViewById(R.id.textView_name);
			TextView textView_rank = (TextView) rowview
					.findViewById(R.id.textView_rank);
			imageLoader.DisplayImage(arrayList.get(position).get("image"),
					imageView);

			textView_name.setText(arrayList.get(position).get("username"));
			// The row layout has a rank field, which is cleared here so that each row shows only
			// the image and the name.
			textView_rank.setText("");

			// The listener belongs to the whole ListView, so each getView call replaces it with an
			// equivalent one that reads the clicked position.
			listView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The profile screen receives the user id under "userid", and this screen then
					// finishes.
					Intent intent = new Intent(Celebrity.this,
							SecondUserPofile.class);
					intent.putExtra("userid", arrayList.get(position)
							.get("id"));
					startActivity(intent);
					overridePendingTransition(R.anim.slide_right, R.anim.hold);
					finish();
				}
			});
			return rowview;
		}

	}
}
