/*
 * Shows a list of past matches passed in by the launching activity under the "al" extra. Each
 * match is a map of strings holding sender and receiver names, images and ids, plus win_user and
 * result. ResultsAdapter builds one row per map. Each row's share button opens one shared dialog
 * whose two buttons start SharingImage with the pair's names and images and the winner's name; the
 * two differ only in the boolean "flag" extra. fetchRankList is a separate background request that
 * parses a rank list and appends one map per user to the same arrayList.
 */
package com.pridavio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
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

public class ResultsScreen extends Activity {
	ListView listView;
	/**
	 * Replaced as a whole by the "al" extra in onCreate when that extra is present.
	 */
	ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
	ImageLoader imageLoader;
	ProgressDialog progressDialog;
	String response_string;
	TextView title;
	/**
	 * A single dialog serves every row. Its button listeners are reassigned on each share click,
	 * so they always use the position of the row last tapped.
	 */
	Dialog dialog_share;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		progressDialog = new ProgressDialog(this);
		setContentView(R.layout.celebrityguest);

		imageLoader = new ImageLoader(this);

		findId();
		title.setText("Results");
		Bundle extras = getIntent().getExtras();
		// Rows come only from this extra; the value is cast unchecked to a list of string maps.
		if (extras != null && extras.get("al") != null) {
			// Rows come only from the "al" extra. Without it the list stays empty and the "No
			// Results" dialog is shown.
			arrayList = (ArrayList<HashMap<String, String>>) extras.get("al");

		}
		System.out.println(arrayList);
		dialog_share = new Dialog(this, android.R.style.Theme_Translucent);
		dialog_share.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog_share.setContentView(R.layout.dialog_share_social);
		TextView back = (TextView) findViewById(R.id.back);

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back opens Profile and finishes this screen.
				Intent intent = new Intent(ResultsScreen.this, Profile.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right, R.anim.hold);
				finish();
			}
		});

		// The adapter is set only when there are rows. An empty list gets the "No Results" dialog
		// and no adapter.
		if (arrayList.size() > 0) {
			listView.setAdapter(new ResultsAdapter());
		} else {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					this);
			alertDialogBuilder.setTitle("One Mic");
			alertDialogBuilder.setMessage("No Results").setCancelable(false)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});

			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		}

	}

	public void findId() {
		listView = (ListView) findViewById(R.id.listView1);
		title = (TextView) findViewById(R.id.title);
	}

	public class ResultsAdapter extends BaseAdapter {
		public ResultsAdapter() {
		}

		public int getCount() {
			return arrayList.size();
		}

		/**
		 * getView reads rows from arrayList by position, not through getItem or getItemId.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflates a fresh row view on every call.
			View rowview = inflater.inflate(R.layout.resultsscreen_listitems,
					null);

			Button btnshare = (Button) rowview.findViewById(R.id.button1);
			// Even positions 0, 2, 4 and so on get the background color; odd rows keep the
			// layout's own.
			if (position % 2 == 0) {
				rowview.setBackgroundColor(Color.parseColor("#44000000"));

			}

			btnshare.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Button fb = (Button) dialog_share.findViewById(R.id.button1);
					Button tweet = (Button) dialog_share
							.findViewById(R.id.button2);
					Button cancel = (Button) dialog_share
							.findViewById(R.id.button_cancel);

					fb.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							Intent intent = new Intent(ResultsScreen.this,
									SharingImage.class);
							// false here and true in the tweet handler below; every other extra is
							// built the same way in both.
							intent.putExtra("flag", false);
							intent.putExtra("userimage", arrayList.get(position)
									.get("reciever_image"));
							intent.putExtra("friendimage", arrayList.get(
									position).get("sender_image"));
							intent.putExtra("username",
									arrayList.get(position).get("reciever_name"));
							intent.putExtra("friendname",
									arrayList.get(position).get("sender_name"));
							
							// Winner for sharing: if win_user equals sender_id, the sender's name
							// is sent, otherwise the receiver's. For example, win_user "7" with
							// sender_id "7" sends sender_name.
							if(arrayList.get(position).get("win_user").equals(arrayList.get(position).get("sender_id")))
							{
								intent.putExtra("result",
										arrayList.get(position).get("sender_name"));	
							}
							else
							{
								intent.putExtra("result",
										arrayList.get(position).get("reciever_name"));
							}

							startActivity(intent);
							overridePendingTransition(R.anim.slide_right,
									R.anim.hold);

							dialog_share.dismiss();

						}
					});
					cancel.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Cancel shows a short toast and closes the shared dialog.
							Toast.makeText(ResultsScreen.this, "cancel", 1000)
									.show();
							dialog_share.dismiss();

						}
					});

					tweet.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(ResultsScreen.this, SharingImage.class);
							intent.putExtra("flag", true);
							intent.putExtra("userimage", arrayList.get(position)
									.get("reciever_image"));
							intent.putExtra("friendimage", arrayList.get(
									position).get("sender_image"));
							intent.putExtra("username",
									arrayList.get(position).get("reciever_name"));
							intent.putExtra("friendname",
									arrayList.get(position).get("sender_name"));
							
							if(arrayList.get(position).get("win_user").equals(arrayList.get(position).get("sender_id")))
							{
								intent.putExtra("result",
										arrayList.get(position).get("sender_name"));	
							}
							else
							{
								intent.putExtra("result",
										arrayList.get(position).get("reciever_name"));
							}

							startActivity(intent);
							overridePendingTransition(R.anim.slide_right,
									R.anim.hold);

							dialog_share.dismiss();

						}
					});

					dialog_share.show();
				}
			});

			TextView textView_user1 = (TextView) rowview
					.findViewById(R.id.textView1);
			TextView textView_user2 = (TextView) rowview
					.findViewById(R.id.textView3);
			TextView textView4 = (TextView) rowview
					.findViewById(R.id.textView4);

			// The row's "won" line uses the map's own "result" value, not the winner worked out
			// for sharing.
			textView4.setText(arrayList.get(position).get("result")+" won");

			textView_user1.setText(arrayList.get(position).get("sender_name"));

			textView_user2.setText(arrayList.get(position).get("reciever_name"));
			return rowview;
		}

	}

	/**
	 * Posts to the rank_list endpoint in the background and, for each element of the returned JSON
	 * array, copies six fields from its nested "User" object into a new map appended to arrayList.
	 * An element missing any of these keys throws JSONException and stops the loop, but maps added
	 * before it stay in the list.
	 */
	public void fetchRankList() {
		AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressDialog.setTitle("Waiting");

				progressDialog.show();
			}

			@Override
			protected Void doInBackground(Void... params) {
				String url = getResources().getString(R.string.url);
				// The path here begins with a slash, unlike the one appended in Registration.
				String urlString = url + "/Users/rank_list";
				Log.i("url", urlString);
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(urlString);

				HttpResponse response;
				try {
					response = httpclient.execute(httppost);
					response_string = EntityUtils.toString(response.getEntity());
					System.out.println(response_string + "   >>>>");
					Log.e("TAG_CATEGORIES", response_string);

				} catch (ClientProtocolException e) {

					e.printStackTrace();
				} catch (IOException e) {

					e.printStackTrace();
				}
				try {
					JSONArray jsonArray = new JSONArray(response_string);
					System.out.println(jsonArray + "    bcvbcvbcvb");

					for (int i = 0; i < jsonArray.length(); i++) {

						JSONObject jarray_obj = jsonArray.getJSONObject(i);

						JSONObject Userobj = jarray_obj.getJSONObject("User");

						String mic_points = Userobj.getString("mic_point");
						String votes = Userobj.getString("votes");
						String id = Userobj.getString("id");
						String username = Userobj.getString("username");
						String image = Userobj.getString("image");
						String rank = Userobj.getString("rank");

						HashMap<String, String> hashMap = new HashMap<String, String>();
						hashMap.put("mic_points", mic_points);
						hashMap.put("votes", votes);
						hashMap.put("id", id);
						hashMap.put("username", username);
						hashMap.put("image", image);
						hashMap.put("rank", rank);

						arrayList.add(hashMap);

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// Only closes the progress dialog once the background work ends.
				progressDialog.dismiss();
			}
		};
		// With no connection the task is never started and the progress dialog is never shown.
		boolean status = DetectNetwork.hasConnection(this);
		if (status) {

			asyncTask.execute();
		}

	}

}
