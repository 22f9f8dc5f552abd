/*
 * Loads a list of users from the server in the background and shows each one as a row with
 * picture, name and rank; tapping a row opens another screen for that user. Subclasses change the
 * list by overriding listPath, rowScreen, backScreen and shows, while onCreate, fetchList and
 * UserAdapter stay shared. fetchList fills arrayList in onPostExecute, and the adapter and row
 * clicks both read from it, so rows exist only after the fetch returns. The reply may be a bare
 * JSON array or an object carrying error, msg and list.
 */
package com.pridavio;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The rank list (Users/rank_list, a bare JSON array) in rank rows; a row opens that rapper's
 * profile. SendAChallenge and ListOfUsers_Challenges list other users the same way.
 */
public class TopRappers extends Activity {

	ListView listView;
	TextView title;
	/**
	 * Rows in server order after filtering; each map holds id, username, image and rank, and a
	 * row's position is its index here.
	 */
	ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
	ProgressDialog progressDialog;
	ImageLoader imageLoader;
	/**
	 * userid is "no" when nobody is signed in; response_string is written on the background thread
	 * and read in onPostExecute.
	 */
	String userid, response_string;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.celebrityguest);
		progressDialog = new ProgressDialog(this);
		imageLoader = new ImageLoader(this);
		userid = getSharedPreferences("userdetails_prefrences", MODE_PRIVATE).getString("user_id", "no");
		listView = (ListView) findViewById(R.id.listView1);
		title = (TextView) findViewById(R.id.title);
		title.setText("Top Rappers");

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the back screen and then finishes this one, so Back does not return here.
				open(backScreen(), null);
				finish();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Indexes arrayList directly; it holds only users that shows accepted, so
				// positions match the adapter's rows.
				open(rowScreen(), arrayList.get(position).get("id"));
			}
		});
		// Starts the load at once; the list has no adapter until onPostExecute sets one.
		fetchList();
	}

	/**
	 * Path appended to R.string.url; subclasses point it at their own list.
	 */
	String listPath() {
		return "Users/rank_list";
	}

	/** The screen a row opens with that user as "userid". */
	Class<?> rowScreen() {
		return SecondUserPofile.class;
	}

	Class<?> backScreen() {
		return MoreOptionsMenu.class;
	}

	/**
	 * Filter applied to each user id while parsing; here every user passes, while SendAChallenge
	 * drops the signed-in user.
	 */
	boolean shows(String id) {
		return true;
	}

	/**
	 * A null id leaves out the userid extra, as the back button does.
	 */
	void open(Class<?> screen, String id) {
		Intent intent = new Intent(this, screen);
		if (id != null) {
			intent.putExtra("userid", id);
		}
		startActivity(intent);
		overridePendingTransition(R.anim.slide_right, R.anim.hold);
	}

	public void fetchList() {
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				progressDialog.setMessage("Wait... ");
				progressDialog.show();
			}

			@Override
			protected Void doInBackground(Void... params) {
				HttpPost httppost = new HttpPost(getResources().getString(R.string.url) + listPath());
				try {
					response_string = EntityUtils.toString(new DefaultHttpClient().execute(httppost).getEntity());
				} catch (IOException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				progressDialog.dismiss();
				// With no reply it returns before setting an adapter, so the list stays blank and
				// has no rows to tap.
				if (response_string == null) {
					return;
				}
				try {
					// the rank list is a bare array, the other lists sit under "list"
					JSONArray jarray;
					// trim lets a reply with leading whitespace still be recognised as an array.
					if (response_string.trim().startsWith("[")) {
						jarray = new JSONArray(response_string);
					} else {
						JSONObject jobj = new JSONObject(response_string);
						// Any error code other than "0" shows the server's msg and leaves the list
						// without an adapter.
						if (!jobj.getString("error").equals("0")) {
							new AlertDialogManager().showAlertDialog(TopRappers.this, "One Mic",
									jobj.getString("msg"), false);
							return;
						}
						jarray = jobj.getJSONArray("list");
					}
					for (int i = 0; i < jarray.length(); i++) {
						// Each entry nests its fields under "User"; a missing id, username or
						// image throws and ends the loop, while a missing rank becomes an empty
						// string through optString.
						JSONObject user = jarray.getJSONObject(i).getJSONObject("User");
						if (shows(user.getString("id"))) {
							HashMap<String, String> hashMap = new HashMap<String, String>();
							hashMap.put("id", user.getString("id"));
							hashMap.put("username", user.getString("username"));
							hashMap.put("image", user.getString("image"));
							hashMap.put("rank", user.optString("rank"));
							arrayList.add(hashMap);
						}
					}
				} catch (JSONException e) {
					// A parse failure keeps the rows already added, and the adapter below is still
					// set with them.
					e.printStackTrace();
				}
				listView.setAdapter(new UserAdapter());
			}
		};
		// Without a connection the task never runs, so no dialog shows and no list loads.
		if (DetectNetwork.hasConnection(this)) {
			task.execute();
		}
	}

	/**
	 * Rows come straight from arrayList; the click handler reads arrayList itself rather than
	 * going through getItem or getItemId.
	 */
	class UserAdapter extends BaseAdapter {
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
			// Inflates a fresh row on every call instead of reusing convertView.
			View rowview = getLayoutInflater().inflate(R.layout.rankscene_listitems, null);
			HashMap<String, String> user = arrayList.get(position);
			imageLoader.DisplayImage(user.get("image"), (ImageView) rowview.findViewById(R.id.imageView1));
			((TextView) rowview.findViewById(R.id.textView_name)).setText(user.get("username"));
			((TextView) rowview.findViewById(R.id.textView_rank)).setText(user.get("rank"));
			return rowview;
		}
	}
}
