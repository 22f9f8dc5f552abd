/*
 * Loads the signed-in user's battle-mode entries from the server, lists them, and sends a
 * challenge for a tapped entry to the user named in the launching intent. The server URL base
 * comes from the url string resource. onCreate reads the stored user id and type and the receiver
 * id, then runs fetchAudioList. fetchAudioList fills arrayList in its background task and only
 * then attaches CustomAudioAdapter. Tapping a row checks the stored mic points before calling
 * sendchallenge. Both tasks write the shared response_string field and reuse one alert builder.
 * Each alert's OK button closes the activity.
 */
package com.pridavio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserAudioTrack extends Activity {

	String u_id;
	ListView listView;
	/**
	 * userid and usertype come from preferences and default to "no"; recieverid and u_id both come
	 * from the "userid" extra and stay null when there are no extras.
	 */
	String userid, usertype, recieverid;

	/**
	 * Each row maps audio_id, audio_name, audio_url, filetype and filepath to strings; the adapter
	 * reads it by list position.
	 */
	ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
	ProgressDialog progressDialog;
	/**
	 * Written on the background thread of either task and read in that task's onPostExecute; it
	 * keeps its last value if a later request fails.
	 */
	String response_string;
	SharedPreferences userdetails_prefrences;
	/**
	 * One builder serves every alert, so each use sets the title, message and button again before
	 * create().
	 */
	AlertDialog.Builder alertDialogBuilder;

	ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.challengers_list);

		Bundle bundle = getIntent().getExtras();

		// Must run before fetchAudioList, because onPostExecute sets the adapter on listView.
		findID();

		userdetails_prefrences = getSharedPreferences("userdetails_prefrences",
				MODE_PRIVATE);
		userid = userdetails_prefrences.getString("user_id", "no");
		usertype = userdetails_prefrences.getString("usertype", "no");

		if (bundle != null) {

			recieverid = bundle.getString("userid");
			u_id = bundle.getString("userid");

		}

		alertDialogBuilder = new AlertDialog.Builder(this);
		progressDialog = new ProgressDialog(this);

		fetchAudioList();

	}

	public void findID() {

		listView = (ListView) findViewById(R.id.listview);
	}

	public void fetchAudioList() {

		AsyncTask<Void, Void, Void> readaudiolist = new AsyncTask<Void, Void, Void>() {

			protected void onPreExecute() {
				super.onPreExecute();

				progressDialog.setMessage("Wait... ");
				progressDialog.setIndeterminate(true);
				progressDialog.show();

			};

			@Override
			protected Void doInBackground(Void... params) {

				// User id and type are appended as path segments; with nothing stored the path
				// ends in "/no/no".
				String url = getResources().getString(R.string.url)
						+ "BattelModes/battel_mode_list/" + userid + "/"
						+ usertype;
				Log.i("url", url);
				// The multipart entity has no parts added, so the POST sends an empty body and the
				// server works only from the path.
				MultipartEntity reqEntity = new MultipartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE);
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(url);

				try {

					httppost.setEntity(reqEntity);
					Log.i("detail", "" + reqEntity);

					try {

						HttpResponse response = httpclient.execute(httppost);
						response_string = EntityUtils.toString(response
								.getEntity());

						System.out.println(response_string + "   >>>>");

					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

				} catch (Exception e) {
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

				JSONObject jobj = null;
				try {
					jobj = new JSONObject(response_string);

					// "0" marks success; any other value shows the server's msg in an alert
					// instead of filling the list.
					if (jobj.getString("error").equals("0")) {

						JSONArray jarray = jobj.getJSONArray("list");

						// Rows are appended to arrayList without clearing it first.
						for (int i = 0; i < jarray.length(); i++) {

							Log.e("TAG", "if working");

							JSONObject jarray_obj = jarray.getJSONObject(i);

							String audio_id = jarray_obj
									.getJSONObject("BattelMode").getString("id");
							String audio_name = jarray_obj.getJSONObject(
									"BattelMode").getString("title");
							// audio_url and filepath both take the entry's "name" value.
							String audio_url = jarray_obj.getJSONObject(
									"BattelMode").getString("name");
							String filetype = jarray_obj.getJSONObject(
									"BattelMode").getString("file_type");
							String filepath = jarray_obj.getJSONObject(
									"BattelMode").getString("name");

							HashMap<String, String> hashMap = new HashMap<String, String>();

							hashMap.put("audio_id", audio_id);
							hashMap.put("audio_name", audio_name);
							hashMap.put("audio_url", audio_url);
							hashMap.put("filetype", filetype);
							hashMap.put("filepath", filepath);

							arrayList.add(hashMap);
						}

					} else {
						Log.e("TAG", "else working");

						String msg = jobj.getString("msg");

						alertDialogBuilder.setTitle("One Mic");
						alertDialogBuilder
								.setMessage(msg)
								.setCancelable(false)
								.setPositiveButton("OK",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int id) {

												dialog.cancel();
												// Closes the activity once the user acknowledges the
												// error.
												finish();

											}
										});
						// create alert dialog
						AlertDialog alertDialog = alertDialogBuilder.create();

						alertDialog.show();

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Runs after success, after an error reply and after a JSON failure, so the list
				// shows whatever rows were added before any exception.
				listView.setAdapter(new CustomAudioAdapter());
			}
		};

		// Without a connection the task never runs, no progress dialog appears and the list gets
		// no adapter.
		boolean network_available = DetectNetwork
				.hasConnection(getApplicationContext());

		if (network_available) {
			readaudiolist.execute((Void[]) null);
		}

	}

	/**
	 * Posts a challenge from userid to recieverid that names the chosen entry's id. It then shows
	 * the server's msg in an alert whose OK button closes the activity.
	 */
	public void sendchallenge(final String audioid) {

		AsyncTask<Void, Void, Void> updateTask = new AsyncTask<Void, Void, Void>() {

			ProgressDialog dialog = new ProgressDialog(UserAudioTrack.this);

			protected void onPreExecute() {

				dialog.setMessage("Sending Challenge... ");
				dialog.setIndeterminate(true);
				dialog.show();

			};

			@Override
			protected Void doInBackground(Void... params) {

				String url = getResources().getString(R.string.url)
						+ "ChallengerLists/send_challenge";
				Log.i("url", url);

				MultipartEntity reqEntity = new MultipartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE);
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(url);
				Log.e("TAG", userid + " to  " + recieverid + "  " + audioid);
				try {

					// Form field names use bracketed data[Model][field] keys for sender, receiver
					// and the sender's battle-mode id.
					reqEntity.addPart("data[ChallengerList][challenge_sender]",
							new StringBody(userid));

					reqEntity.addPart(
							"data[ChallengerList][challenge_receiver]",
							new StringBody(recieverid));

					reqEntity.addPart(
							"data[ChallengerList][sender_battel_mode_id]",
							new StringBody(audioid));

					httppost.setEntity(reqEntity);
					Log.i("detail", "" + reqEntity);

					try {
						HttpResponse response = httpclient.execute(httppost);
						response_string = EntityUtils.toString(response
								.getEntity());
						System.out.println(response_string + "   >>>>");

					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParseException e) {
						e.printStackTrace();
					}

				} catch (UnsupportedEncodingException e1) {

					e1.printStackTrace();
				}
				return null;

			}

			protected void onPostExecute(Void result) {

				dialog.dismiss();

				JSONObject jobj = null;
				try {
					// no response when the request failed: the alert then has no message
					if (response_string != null) {
						jobj = new JSONObject(response_string);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// msg stays null when there was no response, the body was not JSON, or it had no
				// "msg" key, and the alert then shows no text.
				String msg = null;
				if (jobj != null) {
					try {
						msg = jobj.getString("msg");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				alertDialogBuilder.setTitle("One Mic");
				// OK finishes the activity whether or not the challenge succeeded.
				alertDialogBuilder.setMessage(msg).setCancelable(false)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								finish();
							}
						});
				AlertDialog alertDialog = alertDialogBuilder.create();

				alertDialog.show();

				Log.e("TAG_RESPONSE", "" + response_string);
			};
		};

		boolean network_available = DetectNetwork
				.hasConnection(getApplicationContext());

		if (network_available) {
			updateTask.execute((Void[]) null);
		}

	}

	/**
	 * Builds one row per arrayList entry; getItem and getItemId return fixed values, so rows are
	 * identified only by position.
	 */
	class CustomAudioAdapter extends BaseAdapter {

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
			// A new row is inflated on every call; convertView is not reused.
			View rowview = inflater.inflate(R.layout.audiotracklist_items, null);
			TextView audioname = (TextView) rowview
					.findViewById(R.id.textView1);
			audioname.setText(arrayList.get(position).get("audio_name"));

			// A filetype of "1" keeps the layout's default icon, while any other value, such as
			// "2", gets the video icon background.
			if (!arrayList.get(position).get("filetype").equals("1")) {
				TextView filetypeIcon = (TextView) rowview.findViewById(R.id.textView2);
				filetypeIcon.setBackgroundResource(R.drawable.icon_video);
			}

			// The listener is set on the whole ListView, so each getView call replaces it; arg2 is
			// the tapped position in arrayList.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long id) {

					
					int micInt = 0;
					
					String micpoints = userdetails_prefrences.getString(
							"micpoints", "0");
					// The stored value must be an integer string; parseInt throws on anything
					// else.
					micInt = Integer.parseInt(micpoints);
					
					// More than 2 points are needed: "3" sends the challenge, "2" or the default
					// "0" shows the purchase alert.
					if(micInt > 2){
						sendchallenge(arrayList.get(arg2).get("audio_id"));
					}else{
						AlertDialogManager alert = new AlertDialogManager();
						alert.showAlertDialogForPurchase(UserAudioTrack.this,
								"One Mic :Error", "You don't have enough mic points to send challenge for a battle.", true);
					}

				}
			});

			return rowview;
		}
	}
}
