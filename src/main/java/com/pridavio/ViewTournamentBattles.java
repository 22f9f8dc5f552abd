/*
 * Shows a list of fight titles fetched from a web service and lets the user open one for
 * registration. fetchTournamentsList runs an AsyncTask that posts to the service in the background
 * and keeps the raw body in response_string. On the UI thread it then parses the JSON into
 * arraylist, one map per fight, and attaches CustomAdapter. The adapter renders each map's title,
 * and tapping a row starts RegisterForTournament with that row's details. The back label returns
 * to TournamentHome.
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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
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

public class ViewTournamentBattles extends Activity {
	ListView listView;
	/**
	 * Written on the background thread and read in onPostExecute; it stays null when the request
	 * throws.
	 */
	String response_string;
	TextView back;
	/**
	 * One map per fight, in the order the service returned them; the adapter indexes it by list
	 * position.
	 */
	ArrayList<HashMap<String, String>> arraylist = new ArrayList<HashMap<String, String>>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tournaments_list);
		findID();
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ViewTournamentBattles.this, TournamentHome.class));
				overridePendingTransition(R.anim.slide_right, R.anim.hold);
				finish();
			}
		});
		// Must run after findID, because onPostExecute uses listView.
		fetchTournamentsList();
		
	}
	public void findID()
	{
		listView=(ListView)findViewById(R.id.listView1);
		back=(TextView)findViewById(R.id.back);
	}
	
	public void fetchTournamentsList()
	{
		AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
			// Created together with the task, so each fetch gets its own dialog; it is dismissed
			// in onPostExecute whether or not parsing succeeds.
			ProgressDialog progressDialog=new ProgressDialog(ViewTournamentBattles.this);
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressDialog.setTitle("PridaVio");
				progressDialog.setMessage("Wait...");
				progressDialog.show();
			}
			@Override
			protected Void doInBackground(Void... params) {
				//to fetch data from webservice
				String service= getResources().getString(R.string.url)+
                "Webservices/app_fight_list";

		        HttpClient httpClient = new DefaultHttpClient(); //Http client object
		        HttpPost httpPost =new HttpPost(service); // send using post
		        try {

		            HttpResponse httpResponse = httpClient.execute(httpPost);             
		            // Reads the whole response body as a single string; any I/O failure is only
		            // printed, so response_string keeps its previous value.
		            response_string = EntityUtils.toString(httpResponse.getEntity());
                    System.out.println(response_string+"   >>>>");
		            Log.e("TAG_CATEGORIES",response_string);
		            // writing response to log

		        } catch (ClientProtocolException e) {
		            // writing exception to log
		            e.printStackTrace();

		        } catch (IOException e) {
		            // writing exception to log
		            e.printStackTrace();

		        }
				// The result is passed back through response_string rather than through this
				// return value.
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
					JSONObject jsonObject=new JSONObject(response_string);
					// Only an "error" value of "0" fills the list; any other value leaves the list
					// empty with no message.
					if (jsonObject.getString("error").equals("0")) {
						JSONArray jsonArray=jsonObject.getJSONArray("List");
						for (int i=0; i<jsonArray.length(); i++) {
							JSONObject jsonObject2=jsonArray.getJSONObject(i);
							String tournament_id=jsonObject2.getJSONObject("Fight").getString("id");
							String tournament_title=jsonObject2.getJSONObject("Fight").getString("title");
							String tournament_image=jsonObject2.getJSONObject("Fight").getString("image");
							String tournament_description=jsonObject2.getJSONObject("Fight").getString("description");
							// The registration close date comes from the "ApplicantTwo" object and
							// the start from "ApplicantOne", not from "Fight".
							String tournament_registration_open=jsonObject2.getJSONObject("Fight").getString("start_date");
							String tournament_registration_close=jsonObject2.getJSONObject("ApplicantTwo").getString("end_date");
							String tournament_starts=jsonObject2.getJSONObject("ApplicantOne").getString("tournament_starts");
							HashMap<String, String> hashMap=new HashMap<String, String>();
							hashMap.put("tournament_id", tournament_id);
							hashMap.put("tournament_title", tournament_title);
							hashMap.put("tournament_image", tournament_image);
							hashMap.put("tournament_description", tournament_description);
							hashMap.put("tournament_registration_open", tournament_registration_open);
							hashMap.put("tournament_registration_close", tournament_registration_close);
							hashMap.put("tournament_starts", tournament_starts);
							arraylist.add(hashMap);
						}
						// Set only after every entry parsed; a JSONException part-way leaves the
						// earlier maps in arraylist but no adapter attached.
						listView.setAdapter(new CustomAdapter());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		// With no connection the task never runs, so no dialog appears and the list stays empty.
		if(DetectNetwork.hasConnection(getApplicationContext()))
		    asyncTask.execute((Void[]) null);
	}
	public class CustomAdapter extends BaseAdapter
	{
		@Override
		public int getCount() {
			return arraylist.size();
		}

		@Override
		public Object getItem(int position) {
			// Items are read straight from arraylist, so getItem and getItemId are not used to
			// identify rows.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Inflates a fresh row on every call and ignores convertView.
			LayoutInflater mInflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowview=mInflater.inflate(R.layout.tournament_listitems, null);
			TextView textView=(TextView)rowview.findViewById(R.id.textView1);
			textView.setTextColor(Color.parseColor("#ff0000"));
			textView.setText(arraylist.get(position).get("tournament_title"));
			// Shades even positions only, so rows 0, 2 and 4 are grey and rows 1 and 3 keep the
			// layout's default background.
			if (position % 2 == 0) {
		    	  rowview.setBackgroundResource(R.drawable.grey_bg);
		      }
			// Each call replaces the list's single click listener, and arg2 is the tapped position
			// within arraylist.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
						long arg3) {

					Intent it = new Intent(ViewTournamentBattles.this, RegisterForTournament.class);
					it.putExtra("tid", arraylist.get(arg2).get("tournament_id"));
                    it.putExtra("tournament_image", arraylist.get(arg2).get("tournament_image"));
                    it.putExtra("tournament_title", arraylist.get(arg2).get("tournament_title"));
                    it.putExtra("tournament_description", arraylist.get(arg2).get("tournament_description"));
					startActivity(it);
					// Finishing means going back from the registration screen does not return to
					// this list.
					finish();

				}
			});
			return rowview;
		}
		
		
	}
	
	

}
