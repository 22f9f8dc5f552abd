/*
 * An Android screen where the user votes in a two-sided battle between a "reciever" entry and a
 * "sender" entry. onCreate reads the stored user id and image, picks a tablet or phone layout,
 * wires the buttons and then calls fetchBattlelist. fetchBattlelist posts to the server, parses
 * every listed battle into arrayList on a background thread, and then fills the views from the
 * first entry on the UI thread. The vote buttons call vote(), which posts one vote and uses the
 * shared votedButton field to know which button to grey out. The activity's data, arrayList and
 * the outer response_string, are filled by the list task and read later by the click handlers.
 */
package com.pridavio;

import android.annotation.SuppressLint;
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
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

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

public class Vote extends Activity {

	/*ListView*/
	ListView listView1;
	// Button
	Button menu, vote1, vote2, btn_text_gobattle;

	// ImageView
	ImageView imageView_user1, imageView_user2, imageView3;
	/**
	 * Chooses between the two branches at the end of the list task. While it is 0, the vote counts
	 * and images of entry 0 are shown; any other value takes the "Battle Closed" branch. It is
	 * static, so its value is shared by every instance of this screen.
	 */
	static int winnerstatus=0;

	// TextView
	TextView textView_rec_votes, textView_sen_votes;
	RelativeLayout relll;
	// Play buttons
	Button button_playuser1, button_play_user2;
     /**
      * Set to 1 or 2 just before vote() is called, so that vote's onPostExecute knows which button
      * to grey out; 0 means no vote has been made yet.
      */
     int votedButton = 0;
	// Storing Json Resonse
	String response_string;
	AlertDialog.Builder alertDialogBuilder;
	ProgressDialog progressDialog;

	/**
	 * One map per battle, keyed by the JSON field names with their spelling. Entry 0 is the battle
	 * the vote buttons and header views use. Maps are only appended here, never removed.
	 */
	ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
	String sh_userimage, userid, winnername;
	SharedPreferences userdetails_prefrences;
	ImageLoader imageLoader;

	static int pos1 = 0, pos2 = 0;
	/**
	 * Index into arrayList used by both play buttons. It is static and starts at 0, so by default
	 * the play buttons use the same entry as the vote buttons.
	 */
	static int poss = 0;
	
	private static final String AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
	int height;
	int width;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		userdetails_prefrences = getSharedPreferences(
				"userdetails_prefrences", MODE_PRIVATE);
		// "no" is the fallback when nothing is stored. For the image, onPostExecute checks for
		// this value and skips loading the picture; the id is sent as it stands.
		userid = userdetails_prefrences.getString("user_id", "no");
		sh_userimage = userdetails_prefrences.getString("user_image", "no");
		// Screen inches decide between the tablet and phone layout
        Display display = getWindow().getWindowManager().getDefaultDisplay();  
        
        // display.getWidth/getHeight give pixels, and xdpi/ydpi give pixels per inch along each
        // axis. Dividing them gives the screen size in inches.
        height = display.getHeight(); 
        int width = display.getWidth();
        DisplayMetrics dm = new DisplayMetrics();
        
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        
        double x = Math.pow(width/dm.xdpi, 2);
        double y = Math.pow(height/dm.ydpi, 2);
        
        // Diagonal by Pythagoras. For example, at 1080x1920 px and 480 dpi the sides are 2.25 and
        // 4 inches, so sqrt(5.0625 + 16) ≈ 4.59, which is not above 6.7 and selects the phone
        // layout.
        double screenInches = Math.sqrt(x+y);
        
        Log.d("hai", "Screen inches : " + screenInches);
        
        if(screenInches > 6.7)
		{
        	setContentView(R.layout.vote_tab);
		}
        
        else
        {
	     setContentView(R.layout.vote_new);
        }
	
		// Must run after setContentView. Both layouts have to contain every id looked up there,
		// otherwise the listeners below fail on null views.
		findId();
	//	define admob
	     
	     AdView adView = (AdView)findViewById(R.id.adView);
	     AdRequest adRequest = new AdRequest.Builder().build();
	     adView.loadAd(adRequest);
	     
	     // The dialogs and the image loader are created before fetchBattlelist runs, because its
	     // callbacks use all three.
	     alertDialogBuilder = new AlertDialog.Builder(this);
		progressDialog = new ProgressDialog(Vote.this);
		imageLoader=new ImageLoader(this);
		
		RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT );
		
		// Pushes the content block a third of the screen height plus 50 px down; with a height of
		// 1920 that is 640 + 50 = 690 px.
		llp.setMargins(0, (height / 3+50), 0, 0);		
		relll.setLayoutParams(llp);

		// Leaves for the main menu and finishes this activity, so Back does not return to it.
		menu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Vote.this, MainMenu.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right, R.anim.hold);
				Vote.this.finish();

			}
		});

		vote1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				votedButton = 1;
				// Always votes on the first battle entry. That entry must already be loaded by
				// fetchBattlelist; until then the tap does nothing. The first button sends the
				// receiver's id, matching imageView_user1, which shows the receiver image.
				if (arrayList.isEmpty()) {
					return;
				}
				vote(userid, arrayList.get(0).get("reciever_battel_id"),
						arrayList.get(0).get("battel_id"));

			}
		});

		vote2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				votedButton = 2;
				if (arrayList.isEmpty()) {
					return;
				}
				// The second button sends the sender's battle id, matching imageView_user2, which
				// shows the sender image.
				vote(userid, arrayList.get(0).get("sender_battel_id"),
						arrayList.get(0).get("battel_id"));

			}
		});

		// Opens the screen for starting a new battle and finishes this one, as the menu button
		// does.
		btn_text_gobattle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Vote.this, GoBattleScreen.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right, R.anim.hold);
				Vote.this.finish();

			}
		});

		// Called last so that every view, dialog and the image loader already exist when its
		// callbacks run.
		fetchBattlelist();
	}

	/************************
	 * This method is serve to Find The Id's of all the Layout Elements in this
	 * class
	 *******/
	public void findId() {
		// RelativeLayout
		relll = (RelativeLayout) findViewById(R.id.relll);
		
		// Button
		menu = (Button) findViewById(R.id.button_menu);
		// ListView
		listView1 = (ListView) findViewById(R.id.listView1);

		vote1 = (Button) findViewById(R.id.vote1);
		vote2 = (Button) findViewById(R.id.vote2);
		// ImageView
		imageView_user1 = (ImageView) findViewById(R.id.imageView_user1);
		imageView_user2 = (ImageView) findViewById(R.id.imageView_user2);
		// TextView
		textView_rec_votes = (TextView) findViewById(R.id.textView_recievervotes);
		textView_sen_votes = (TextView) findViewById(R.id.textView_sendervotes);
		// Buttons

		button_playuser1 = (Button) findViewById(R.id.button_play);
		button_play_user2 = (Button) findViewById(R.id.button_play1);

		imageView3 = (ImageView) findViewById(R.id.imageView3);
		btn_text_gobattle = (Button) findViewById(R.id.button1);
	}

	/**
	 * Posts one vote as a multipart form with the user id, the chosen side's battle entry id and
	 * the battle id. The task only runs when DetectNetwork reports a connection; otherwise the tap
	 * does nothing visible.
	 */
	public void vote(final String user_id, final String battleaudioid,
			final String battleid) {
		AsyncTask<Void, Void, Void> updateTask = new AsyncTask<Void, Void, Void>() {

			// A separate dialog for each vote, shown in onPreExecute and dismissed in
			// onPostExecute, so it does not clash with the shared progressDialog of the list task.
			ProgressDialog dialog = new ProgressDialog(Vote.this);
			// The vote's own reply, apart from the list's: null when the request failed.
			String response_string;

			protected void onPreExecute() {

				dialog.setMessage("Wait... ");
				dialog.setIndeterminate(true);
				dialog.show();
			}

			@Override
			protected Void doInBackground(Void... params) {

				String url = getResources().getString(R.string.url)
						+ "Votes/voting";
				Log.i("url", url);

				MultipartEntity entity = new MultipartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE);

				HttpClient httpclient = new DefaultHttpClient();

				HttpPost httppost = new HttpPost(url);

				try {

					// StringBody can throw UnsupportedEncodingException, which is why the outer
					// try wraps the form building.
					entity.addPart("data[Vote][user_id]", new StringBody(
							user_id));
					entity.addPart("data[Vote][battel_mode_id]", new StringBody(
							battleaudioid));
					entity.addPart("data[Vote][challenger_list_id]",
							new StringBody(battleid));

					httppost.setEntity(entity);
					Log.i("detail", "" + entity);

					// On any network or read failure response_string stays null, and onPostExecute
					// then returns straight after dismissing the dialog.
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

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				return null;
			}

			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				dialog.dismiss();
				// no response when the request failed
				if (response_string == null) {
					return;
				}
				JSONObject jsonObject = null;

				try {
					jsonObject = new JSONObject(response_string);
				} catch (JSONException e) {

					e.printStackTrace();
				}

				try {
					// Only an "error" value of "0" counts as success. A missing key throws
					// JSONException, which is caught, and nothing changes. Here only the
					// background changes; unlike the status check in fetchBattlelist, the button
					// stays enabled.
					if (jsonObject != null && jsonObject.getString("error").equals("0")) {

						if (votedButton==1) {
							vote1.setBackgroundResource(R.drawable.vote_down_white);
						} else if (votedButton==2) {
							vote2.setBackgroundResource(R.drawable.vote_down_white);
						}
					}
				} catch (JSONException e) {

					e.printStackTrace();
				}
				Log.e("TAG_RESPONSE", response_string);
			}
		};

		if (DetectNetwork.hasConnection(getApplicationContext())) {
			updateTask.execute((Void[]) null);
		}
	}

	/**
	 * Posts an empty multipart form to the battle list endpoint, fills arrayList in the
	 * background, then updates the screen. Like vote(), it does nothing at all without a
	 * connection, and the progress dialog is then never shown.
	 */
	public void fetchBattlelist() {

		AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
			protected void onPreExecute() {
				super.onPreExecute();
				// This is the activity-wide progressDialog. It is closed by dismiss in
				// onPostExecute, or by the OK button of the error dialog.
				progressDialog.show();
				progressDialog.setMessage("Wait..");
			};

			@Override
			protected Void doInBackground(Void... params) {

				String url = getResources().getString(R.string.url)
						+ "/ChallengerLists/battel_list";
				Log.i("url", url);

				MultipartEntity entity = new MultipartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE);
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(url);

				// The final catch of Exception at the end silently swallows any failure that is
				// not caught inside. arrayList keeps whatever entries were added before the
				// failure.
				try {

					
					httppost.setEntity(entity);
					Log.e("detail", "" + entity);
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

					try {
						JSONObject jsonObject = new JSONObject(response_string);
						Log.e("TAG", response_string);
						// The value is discarded; the call only throws JSONException when "error"
						// is missing, which skips the parsing.
						jsonObject.getString("error");

						JSONArray jsonArray = jsonObject.getJSONArray("list");
						if (jsonArray != null) {
							// Every field is read from the entry's "Battel" object. One missing
							// key throws and ends the loop, so earlier entries stay in arrayList
							// and later ones are dropped.
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jarray_obj = jsonArray
										.getJSONObject(i);

								String battel_id = jarray_obj.getJSONObject(
										"Battel").getString("battel_id");
								String reciever_battel_id = jarray_obj
										.getJSONObject("Battel").getString(
												"reciever_battel_id");
								String reciever_battel_mode = jarray_obj
										.getJSONObject("Battel").getString(
												"reciever_battel_mode");
								String reciever_id = jarray_obj.getJSONObject(
										"Battel").getString("reciever_id");

								String reciever_votes = jarray_obj
										.getJSONObject("Battel").getString(
												"reciever_votes");
								String sender_votes = jarray_obj
										.getJSONObject("Battel").getString(
												"sender_votes");
								String reciever_image = jarray_obj
										.getJSONObject("Battel").getString(
												"reciever_image");
								String reciever_name = jarray_obj.getJSONObject(
										"Battel").getString("reciever_name");

								String sender_battel_id = jarray_obj
										.getJSONObject("Battel").getString(
												"sender_battel_id");
								String sender_battel_mode = jarray_obj
										.getJSONObject("Battel").getString(
												"sender_battel_mode");

								String sender_id = jarray_obj.getJSONObject(
										"Battel").getString("sender_id");
								String sender_image = jarray_obj.getJSONObject(
										"Battel").getString("sender_image");
								String sender_name = jarray_obj.getJSONObject(
										"Battel").getString("sender_name");
								String reciever_votes_status = jarray_obj
										.getJSONObject("Battel").getString(
												"reciever_votes_status");
								String sender_vote_status = jarray_obj
										.getJSONObject("Battel").getString(
												"sender_vote_status");

								HashMap<String, String> hashMap = new HashMap<String, String>();

								hashMap.put("battel_id", battel_id);
								hashMap.put("reciever_battel_id",
										reciever_battel_id);
								hashMap.put("reciever_battel_mode",
										reciever_battel_mode);
								hashMap.put("reciever_votes", reciever_votes);
								hashMap.put("sender_votes", sender_votes);
								hashMap.put("reciever_id", reciever_id);
								hashMap.put("reciever_image", reciever_image);
								hashMap.put("reciever_name", reciever_name);
								hashMap.put("sender_battel_id",
										sender_battel_id);
								hashMap.put("sender_battel_mode",
										sender_battel_mode);
								hashMap.put("sender_id", sender_id);
								hashMap.put("sender_image", sender_image);
								hashMap.put("sender_name", sender_name);
								hashMap.put("sender_vote_status",
										sender_vote_status);

								hashMap.put("reciever_votes_status",
										reciever_votes_status);
								// Added on the background thread; onPostExecute reads the list
								// only after doInBackground has returned.
								arrayList.add(hashMap);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				catch (Exception e) {

				}
				return null;
			}

			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// no response when the request failed
				if (response_string == null) {
					progressDialog.dismiss();
					return;
				}
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(response_string);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				Log.e("TAG", response_string);
				// Stays null when the reply is not valid JSON or has no "error" key. Null is not
				// "1", so that case falls into the success branch below.
				String error = null;
				try {
					if (jsonObject != null) {
						error = jsonObject.getString("error");
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				// "1" means the server refused. Its "msg" is shown, and OK closes the screen. Any
				// other value is treated as success and reads the first list entry, if there is one.
				if ("1".equals(error)) {
					String msg = null;
					try {
						// If "msg" is missing, msg stays null and the dialog shows no message
						// text.
						msg = jsonObject.getString("msg");
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// set title
					alertDialogBuilder.setTitle("Error Message");

					// set dialog message
					alertDialogBuilder
							.setMessage(msg)
							.setCancelable(false)
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											// if this button is clicked, close
											// current activity
											dialog.cancel();
											// In this branch the progress dialog stays open behind
											// the alert until OK is pressed.
											progressDialog.cancel();
											finish();
										}
									});

					// create alert dialog
					AlertDialog alertDialog = alertDialogBuilder.create();

					// show it
					alertDialog.show();

				} else {
					progressDialog.dismiss();
					// With no battles the method returns before setting the adapter, the user
					// image and the play buttons.
					if (arrayList.isEmpty()) {
						return;
					}
					// Any status other than "0" greys and disables that side's vote button, so
					// only "0" leaves it active.
					if (!arrayList.get(0).get("reciever_votes_status")
							.equals("0")) {
						vote1.setBackgroundResource(R.drawable.vote_down_white);
						vote1.setClickable(false);
						vote1.setEnabled(false);

					}

					if (!arrayList.get(0).get("sender_vote_status").equals("0")) {
						vote2.setBackgroundResource(R.drawable.vote_down_white);
						vote2.setClickable(false);
						vote2.setEnabled(false);
					}

					// Shows entry 0's vote counts and loads both avatars: the receiver's into
					// imageView_user1 and the sender's into imageView_user2.
					if (winnerstatus==0) {
						Log.e("WIN TAG", "False");
						textView_rec_votes.setText(arrayList.get(0).get(
								"reciever_votes"));
						textView_sen_votes.setText(arrayList.get(0).get(
								"sender_votes"));

						imageLoader.DisplayImage(arrayList.get(0).get(
								"reciever_image"), imageView_user1);
						imageLoader.DisplayImage(arrayList.get(0).get(
								"sender_image"), imageView_user2);


					} else {
						Log.e("WIN TAG", "true");
						// In this branch the avatars are loaded only when at least two battles
						// were returned.
						if (arrayList.size() > 1) {
							imageLoader.DisplayImage(arrayList.get(0).get(
									"reciever_image"), imageView_user1);
							imageLoader.DisplayImage(arrayList.get(0).get(
									"sender_image"), imageView_user2);
						}

						alertDialogBuilder.setTitle("Battle Closed");

						// set dialog message
						alertDialogBuilder
								.setMessage(winnername + " has won this battle.")
								.setCancelable(false)
								.setPositiveButton("OK",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												// if this button is clicked,
												// close
												// current activity
												dialog.cancel();
												progressDialog.cancel();
												finish();
											}
										});

						// create alert dialog
						alertDialogBuilder.create();
					}
					// The list shows every battle in arrayList, not only entry 0.
					listView1.setAdapter(new CurrentBattlesAdapter());

				}

				// defining user_image
				if (!sh_userimage.equals("no"))
					imageLoader.DisplayImage(sh_userimage, imageView3);

				// play the receiver's battle media

				button_playuser1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (arrayList.get(poss).get("reciever_battel_mode")
								.contains(".mp4")) {
							Intent intent = new Intent();
							intent.setAction(android.content.Intent.ACTION_VIEW);
							intent.setDataAndType(
									Uri.parse(arrayList.get(poss).get(
											"reciever_battel_mode")), "video/*");
							startActivity(intent);
						} else {
							Intent intent = new Intent();
							intent.setAction(android.content.Intent.ACTION_VIEW);
							intent.setDataAndType(
									Uri.parse(arrayList.get(poss).get(
											"reciever_battel_mode")), "audio/*");
							startActivity(intent);
						}
					}
				});

				// play the sender's battle media

				button_play_user2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Same rule as the first play button, but applied to the sender's media
						// URL of entry poss.
						if (arrayList.get(poss).get("sender_battel_mode")
								.contains(".mp4")) {
							Intent intent = new Intent();
							intent.setAction(android.content.Intent.ACTION_VIEW);
							intent.setDataAndType(
									Uri.parse(arrayList.get(poss).get(
											"sender_battel_mode")), "video/*");
							startActivity(intent);
						} else {
							Intent intent = new Intent();
							intent.setAction(android.content.Intent.ACTION_VIEW);
							intent.setDataAndType(
									Uri.parse(arrayList.get(poss).get(
											"sender_battel_mode")), "audio/*");
							startActivity(intent);
						}
					}
				});
			}
		};

		if (DetectNetwork.hasConnection(getApplicationContext())) {
			asyncTask.execute((Void[]) null);
		}
	}

	/**
	 * Row adapter over arrayList. getItem and getItemId return fixed values, so the row count and
	 * views come only from getCount and getView.
	 */
	public class CurrentBattlesAdapter extends BaseAdapter {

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

			// Each call inflates a fresh row and ignores convertView; the SuppressLint marks that
			// choice for lint.
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			@SuppressLint("ViewHolder")
			View rowView = inflater.inflate(R.layout.votescreen_listitems, null);

			ImageView img1 = (ImageView) rowView.findViewById(R.id.imageView1);
			ImageView img2 = (ImageView) rowView.findViewById(R.id.imageView2);

			// Each row shows the receiver image on the left and the sender image on the right,
			// both taken from the entry at this position.
			imageLoader.DisplayImageC(
					arrayList.get(position).get("reciever_image"), img1);
			imageLoader.DisplayImageC(arrayList.get(position).get("sender_image"), img2);

			// The list's click listener is set again on every getView call, each replacing the
			// last. A tap only shows a toast with the tapped position.
			listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					Toast.makeText(Vote.this, "position clicked is ::  "+position, 1000).show();
				
				}
			});

			return rowView;
		}

	}

}
