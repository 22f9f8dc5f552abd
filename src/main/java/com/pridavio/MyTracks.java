/*
 * Shows the signed-in user's uploaded audio and video files as a list fetched from the server.
 * onCreate reads the user id and type from shared preferences and binds the views. fetchAudioList
 * then posts to a URL built from those values on a background thread and keeps the raw reply in
 * response_string. Back on the UI thread, the reply is parsed into arrayList, which TracksAdapter
 * renders. Tapping a row hands the file's path to another app through an ACTION_VIEW intent.
 */
package com.pridavio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTracks extends Activity {

	/**
	 * Rows parsed from the server reply, each a map keyed audio_id, audio_name, audio_url,
	 * filetype and filepath. TracksAdapter reads them by list position.
	 */
	ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String,String>>();
	ListView listView;
	String u_id;
	ProgressDialog progressDialog;
	/**
	 * Raw reply body, written on the background thread and read in onPostExecute. It stays null if
	 * the request threw before a body was read.
	 */
	String response_string;
	SharedPreferences userdetails_prefrences;
	String userid,usertype;
	
	AlertDialog.Builder alertDialogBuilder;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.breakbeat);
		
		 userdetails_prefrences = getSharedPreferences(
					"userdetails_prefrences", Context.MODE_PRIVATE);
		 
		          // When nothing is stored, both values default to "no", and that text goes into
		          // the request URL as a path segment.
		          userid = userdetails_prefrences.getString("user_id", "no");
		         usertype= userdetails_prefrences.getString("usertype", "no");

		// Must run before fetchAudioList, because it creates the progressDialog that onPreExecute
		// shows.
		findId();
		
		TextView textView_title = (TextView) findViewById(R.id.textView1);
		textView_title.setText("Uploaded Files");
		
		
		TextView textView_back = (TextView) findViewById(R.id.back);
		textView_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Back opens Profile with a slide animation and finishes this screen, so it is not
				// left on the back stack.
				Intent intent = new Intent(MyTracks.this,Profile.class);
				
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right,
						R.anim.hold);
				finish();
			}
		});
		fetchAudioList();
		
	}
	
	public void findId() {
		listView = (ListView) findViewById(R.id.list);
		progressDialog = new ProgressDialog(this);
		
	}
	
	public void fetchAudioList() {
         // onPreExecute and onPostExecute run on the UI thread, while doInBackground runs off it.
         // The two sides pass data only through the response_string field.
         AsyncTask<Void, Void, Void> audiolistAsyncTask = new AsyncTask<Void, Void, Void>() {

	        @Override
	        protected void onPreExecute() {
		        super.onPreExecute();

		        progressDialog.setMessage("Wait... ");
		        progressDialog.setIndeterminate(true);
		        progressDialog.show();
	        }
	        
	        @Override
	        protected Void doInBackground(Void... params) {

		    // For a base resource B, user id 12 and type 1, this builds B +
		    // "BattelModes/battel_mode_list/12/1".
		    String url=getResources().getString(R.string.url)+"BattelModes/battel_mode_list/"+userid+"/"+usertype;	
			Log.i("url", url);

			// The multipart entity carries no parts; every parameter travels in the URL path.
			MultipartEntity reqEntity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(url);
			try {
				
				httppost.setEntity(reqEntity);
				Log.i("detail",""+reqEntity);

				try {
					 HttpResponse response = httpclient.execute(httppost);
					  // On ClientProtocolException or IOException this assignment is skipped, so
					  // response_string keeps its earlier value, which is null on first use.
					  response_string = EntityUtils.toString(response.getEntity());
					  
					  System.out.println(response_string+"   >>>>");
				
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
	        
	        @Override
	        protected void onPostExecute(Void result) {
		       
	        	super.onPostExecute(result);
       	                // Dismissed before any parsing, so the dialog closes even when the reply
       	                // is missing or malformed.
       	                progressDialog.dismiss();
       	                // no response when the request failed
       	                if (response_string == null) {
       	                	return;
       	                }
       	                try {
       		          JSONObject jsonObject = new JSONObject(response_string);
       		          // A reply without an "error" key throws JSONException. The catch below
       		          // handles it, and the adapter is still set afterwards.
       		          if(jsonObject.getString("error").equals("0"))//if responce is sucess then execute following code 
       		          {
       		        	  //success
       		        	  
       		        	JSONArray jsonArray = jsonObject.getJSONArray("list");
       		      
       		        	// A missing key in any entry throws and ends the loop. Entries added
       		        	// before that point stay in arrayList.
       		        	for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jarray_obj=jsonArray.getJSONObject(i);
							
							
						    String audio_id =jarray_obj.getJSONObject("BattelMode").getString("id");
						    String audio_name =jarray_obj.getJSONObject("BattelMode").getString("title");
						    // audio_url and filepath are both taken from the same "name" field;
						    // the click handler uses filepath.
						    String audio_url =jarray_obj.getJSONObject("BattelMode").getString("name");
						    String filetype =jarray_obj.getJSONObject("BattelMode").getString("file_type");
						    String filepath =jarray_obj.getJSONObject("BattelMode").getString("name");
	
						    
						  
						    HashMap<String, String> hashMap=new HashMap<String, String>();
						    
						    hashMap.put("audio_id", audio_id);
						    hashMap.put("audio_name", audio_name);
						    hashMap.put("audio_url", audio_url);
						    hashMap.put("filetype", filetype);
						    hashMap.put("filepath", filepath);
						    
						    
						    arrayList.add(hashMap);
						}	
		        	
		        	
       		      }
       		          else//otherwise show the server's message and close the screen
				{
					Log.e("TAG", "else working");

					String msg = jsonObject.getString("msg");

					// The dialog cannot be dismissed by back or outside touches. Only OK closes
					// it, and OK also finishes the activity.
					alertDialogBuilder = new AlertDialog.Builder(MyTracks.this);
					alertDialogBuilder.setTitle("One Mic");
					alertDialogBuilder
							.setMessage(msg)
							.setCancelable(false)
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int id) {
											dialog.cancel();
											finish();
										}
									});

					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();

				}

       	                } catch (JSONException e1) {
       		        e1.printStackTrace();
       	                }
       	                // Runs after a success reply, an error reply or a parse failure. After a
       	                // failure the list shows only the rows added before the exception,
       	                // possibly none.
       	                listView.setAdapter(new TracksAdapter());
	        }
        };
        // Without a connection the task never starts: no dialog appears and no adapter is set.
        if(DetectNetwork.hasConnection(getApplicationContext()))
        {
        audiolistAsyncTask.execute((Void[]) null);
        }
	}
	
	/**
	 * Adapter over arrayList. getItem returns null and getItemId returns 0, so rows are identified
	 * by position alone.
	 */
	public class TracksAdapter extends BaseAdapter{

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
			LayoutInflater inflater=(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A fresh row is inflated on every call; convertView is not reused.
			View rowview = inflater.inflate(R.layout.breakbeat_listitems, null);
			
			// Even positions get white_bg and odd ones keep the layout default, which gives
			// alternating stripes.
			if(position%2==0)
			{
				rowview.setBackgroundResource(R.drawable.white_bg);
			}
			// Any filetype other than "1" shows the video icon.
			if(!arrayList.get(position).get("filetype").equals("1")){
				
				TextView textView_view = (TextView) rowview.findViewById(R.id.view);
				textView_view.setBackgroundResource(R.drawable.icon_video);
				
			}
			 TextView  textView_name = (TextView) rowview.findViewById(R.id.textView_name);
			 textView_name.setText(arrayList.get(position).get("audio_name"));
			 
			 	 rowview.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					if(arrayList.get(position).get("filetype").equals("2"))
					{
						Intent intent = new Intent();
				        intent.setAction(Intent.ACTION_VIEW);
				        intent.setDataAndType(Uri.parse(arrayList.get(position).get("filepath")), "video/*");
				        // startActivity throws ActivityNotFoundException if no installed app
				        // handles the data and type.
				        startActivity(intent);
						
					}
					else
					{
					
						Intent intent = new Intent();
				        intent.setAction(Intent.ACTION_VIEW);
				        intent.setDataAndType(Uri.parse(arrayList.get(position).get("filepath")),"audio/*");
				        startActivity(intent);
					}
					
				}
			});
			 
			return rowview;
		}
		
	}
	
}
