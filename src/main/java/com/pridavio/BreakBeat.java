/*
 * Shows a screen listing audio tracks fetched from the server, with an ad banner above them.
 * onCreate binds the views, starts the banner request, reads the stored user type and id, prepares
 * a translucent selection dialog, wires the back control to the main menu, and then starts the
 * track request. Each request runs as a background task, and only when DetectNetwork reports a
 * connection. The track task fills arraylist off the UI thread. When it finishes, it either shows
 * the server's error message or hands the list to BreakAdapter, whose rows open each track URL in
 * an audio player.
 */
package com.pridavio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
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
import android.widget.Button;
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

public class BreakBeat extends Activity {

	ImageView banner;
	String ad, link;

	SharedPreferences userdetails_prefrences;
	String userid, usertype;
	ListView listView;
	ProgressDialog progressDialog;
	AlertDialog.Builder alertDialogBuilder;
	/**
	 * Raw reply of the track request, shared between its background and UI steps; it stays null
	 * when the request fails.
	 */
	String response_string;
	/**
	 * Holds the error field of the track reply; it stays null when the request or the parsing
	 * failed, and onPostExecute then shows the list instead of an alert.
	 */
	String err;

	Dialog dialog_list;

	ListView dialog_listview;

	String u_id;
	static int pos;

	/**
	 * Rows of the track list, each a map with audio_id, audiourl and title; the background task
	 * fills it and BreakAdapter reads it by position on the UI thread. Rows are only ever
	 * appended, so each run of fetchAudioList adds to what is already there.
	 */
	ArrayList<HashMap<String, String>> arraylist = new ArrayList<HashMap<String, String>>();
	ArrayList<HashMap<String, String>> arrayList_currentuser = new ArrayList<HashMap<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.breakbeat);
		findId();
		ad();

		userdetails_prefrences = getSharedPreferences(
				"userdetails_prefrences", MODE_PRIVATE);

		// Both values fall back to "no" when nothing was stored under the key.
		usertype = userdetails_prefrences.getString("usertype", "no");
		userid = userdetails_prefrences.getString("user_id", "no");

		// The dialog is set up once here with its prompt text and a cancel button that only
		// dismisses it.
		dialog_list = new Dialog(BreakBeat.this, android.R.style.Theme_Translucent);
		dialog_list.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog_list.setContentView(R.layout.dialog_list);
		TextView textView_con = (TextView) dialog_list
				.findViewById(R.id.textView1);
		textView_con.setText("Please select your audio for battle");

		Button button_cancel = (Button) dialog_list
				.findViewById(R.id.button_cancel);
		button_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog_list.dismiss();

			}
		});

		// The back control opens MainMenu with a slide animation and calls finish(), so this
		// screen leaves the back stack.
		TextView next = (TextView) findViewById(R.id.back);
		next.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BreakBeat.this, MainMenu.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right, R.anim.hold);
				finish();
			}
		});

		// This call comes after findId, because the task's onPreExecute shows the progress dialog
		// that findId creates.
		fetchAudioList();

	}

	public void findId() {

		banner = (ImageView) findViewById(R.id.web);
		listView = (ListView) findViewById(R.id.list);
		// The progress dialog and the alert builder are created once and reused by fetchAudioList.
		progressDialog = new ProgressDialog(this);
		alertDialogBuilder = new AlertDialog.Builder(BreakBeat.this);

	}

	/**
	 * Loads the ad banner in the background; without a connection nothing is requested, and without
	 * a reply the image gets no click listener.
	 */
	public void ad() {
		AsyncTask<Void, Void, Void> asynctask = new AsyncTask<Void, Void, Void>() {
			// The ad's own reply, so that the track list task cannot overwrite it.
			String response_string;

			protected void onPreExecute() {
				super.onPreExecute();

			};

			@Override
			protected Void doInBackground(Void... params) {

				String url = getResources().getString(R.string.url)
						+ "ads/app_ad";
				Log.i("TAGGGGGGGGGGG", url);
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(url);
				try {

					HttpResponse response = httpClient.execute(httpPost);
					response_string = EntityUtils
							.toString(response.getEntity());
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
				// no response when the request failed
				if (response_string == null) {
					return;
				}

				try {
					JSONObject jobject_main = new JSONObject(response_string);
					String status = jobject_main.getString("error");
					if (status.equals("0")) {

						JSONObject list = jobject_main.getJSONObject("List");

						ad = list.getJSONObject("Ad").getString("image");
						link = list.getJSONObject("Ad").getString("link");

						Log.i("##########", ad);
						// A new ImageLoader is made for each successful reply and loads the image
						// URL into the banner.
						ImageLoader imageload = new ImageLoader(BreakBeat.this);
						imageload.DisplayImage(ad, banner);

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Attached whether or not parsing succeeded, so link keeps its previous value,
				// null on first load, when the reply holds no ad; a tap then opens nothing.
				banner.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (link == null) {
							return;
						}
						Intent myWebLink = new Intent(
								android.content.Intent.ACTION_VIEW);
						// The explicit component pins the link to the stock browser activity;
						// where no such activity exists, any browser opens it.
						myWebLink.setComponent(new ComponentName(
								"com.android.browser",
								"com.android.browser.BrowserActivity"));
						if (getPackageManager().resolveActivity(myWebLink, 0) == null) {
							myWebLink.setComponent(null);
						}
						myWebLink.setData(Uri.parse(link));
						startActivity(myWebLink);

					}
				});

			}
		};

		if (DetectNetwork.hasConnection(getApplicationContext())) {
			asynctask.execute((Void[]) null);
		}
	}

	public void fetchAudioList() {

		AsyncTask<Void, Void, Void> asynctask = new AsyncTask<Void, Void, Void>() {

			protected void onPreExecute() {
				super.onPreExecute();
				// The indeterminate dialog stays up until onPostExecute dismisses it. Without a
				// connection the task never starts, so no dialog appears and the list stays empty.
				progressDialog.setMessage("Loading breakbeats... ");
				progressDialog.setIndeterminate(true);
				progressDialog.show();
			};

			@Override
			protected Void doInBackground(Void... params) {

				String url = getResources().getString(R.string.url)
						+ "Audios/app_audio_list";
				Log.e("url", url);
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(url);
				try {

					HttpResponse response = httpclient.execute(httppost);
					response_string = EntityUtils
							.toString(response.getEntity());
					System.out.println(response_string + "   >>>>");

					Log.e("TAG_CATEGORIES", response_string);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// no response when the request failed
				if (response_string == null) {
					return null;
				}

				// Parsing runs on the background thread, so arraylist is complete before
				// onPostExecute attaches the adapter. If an element lacks Audio or one of its
				// fields, a JSONException ends the loop and keeps the rows added so far.
				try {
					JSONObject jobject_main = new JSONObject(response_string);
					err = jobject_main.getString("error");

					// For any error value other than "0", no rows are added.
					if (err.equals("0")) {
						JSONArray jarray = jobject_main.getJSONArray("list");

						for (int i = 0; i < jarray.length(); i++) {
							JSONObject jarray_obj = jarray.getJSONObject(i);
							String audio_id = jarray_obj
									.getJSONObject("Audio").getString("id");
							String audiourl = jarray_obj
									.getJSONObject("Audio").getString("audio");
							String title = jarray_obj.getJSONObject("Audio")
									.getString("title");

							HashMap<String, String> hashmap = new HashMap<String, String>();
							hashmap.put("audio_id", audio_id);
							hashmap.put("audiourl", audiourl);
							hashmap.put("title", title);
							arraylist.add(hashmap);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				progressDialog.dismiss();

				// Only error "1" shows the server's message. Any other value, including null after
				// a failed request, shows the list, which is empty unless the error was "0".
				if ("1".equals(err)) {
					JSONObject jobject_msg = null;
					try {
						// The reply is parsed again here because the background step kept only
						// err.
						jobject_msg = new JSONObject(response_string);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					String msg = null;
					try {
						msg = jobject_msg.getString("msg");

					} catch (JSONException e) {
						e.printStackTrace();
					}

					// OK closes the dialog and finishes the activity, and setCancelable(false)
					// stops the back key from dismissing the dialog without that step.
					alertDialogBuilder.setTitle("Error Message");
					alertDialogBuilder
							.setMessage(msg)
							.setCancelable(false)
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {

										public void onClick(
												DialogInterface dialog, int id) {
											dialog.cancel();
											BreakBeat.this.finish();

										}
									});

					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
				} else

				{
					listView.setAdapter(new BreakAdapter());
				}

			}
		};

		if (DetectNetwork.hasConnection(getApplicationContext())) {
			asynctask.execute((Void[]) null);
		}
	}

	/**
	 * Exposes arraylist to the ListView. getItem returns null and getItemId returns 0, so rows are
	 * always read by position straight from arraylist.
	 */
	public class BreakAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return arraylist.size();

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
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowview = inflater.inflate(R.layout.breakbeat_listitems, null);

			TextView textView_name = (TextView) rowview
					.findViewById(R.id.textView_name);
			textView_name.setText(arraylist.get(position).get("title"));

			// The listener belongs to the whole ListView, so each getView call replaces it with an
			// equivalent one. It reads the clicked position, not the row's, so it makes no
			// difference which call set it last.
			listView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					Intent intent = new Intent();
					intent.setAction(android.content.Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse(arraylist.get(position).get("audiourl")), "audio/*");
					startActivity(intent);
				}
			});

			return rowview;
		}
	}
}
