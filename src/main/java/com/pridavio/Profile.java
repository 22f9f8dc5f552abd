/*
 * Shows the signed-in user's profile. It reads the stored user id, name and image from shared
 * preferences, posts to the server's profile endpoint in a background task, and fills the mic
 * point, rank, win and loss labels from the JSON reply. Battles in the reply are split by their
 * result field into finished and ongoing lists, and the buttons hand these lists to the next
 * screen as the "al" extra before finishing this one. A second background task sends a celebrity
 * request for the user id and shows the server's message in an alert.
 */
package com.pridavio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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

public class Profile extends Activity {

	Button menu,battle,editprofile,celebrityguest,currentbattles,myraps,results,goBattle;
	RelativeLayout rl;
	ImageView image_icon;
	Dialog celebrityguest_dialog;

	int width, height;
	TextView textview_mic;
	/**
	 * Both background tasks write this field and read it back in their onPostExecute. It stays
	 * null until a request succeeds, and a failed request leaves the previous reply in place, so a
	 * later onPostExecute can parse an earlier response.
	 */
	String response_string;
	ProgressDialog progressDialog;
	TextView textView_rank,textView_loss,textView_win;
	SharedPreferences userdetails_prefrences;
	String userid;
	String username;
	String user_image;
	ImageLoader imageLoader;

	/**
	 * Holds battles whose result is "1", with each map's "result" value replaced by the winner's
	 * name; al_currentbattles holds those whose result is "0". Both lists stay empty until the
	 * profile reply has been parsed.
	 */
	ArrayList<HashMap<String, String>> al_previousbattles = new ArrayList<HashMap<String,String>>();
	ArrayList<HashMap<String, String>> al_currentbattles = new ArrayList<HashMap<String,String>>();
	/**
	 * Gets one map per successfully parsed profile reply; since the fetch runs once per onCreate,
	 * it normally holds a single entry.
	 */
	ArrayList<HashMap<String, String>> al_user = new ArrayList<HashMap<String,String>>();
	AlertDialog.Builder alertDialogBuilder;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.profile);
		// findId must run after setContentView, because every view field is looked up in the
		// inflated profile layout and the code below uses them.
		findId();	
		alertDialogBuilder = new AlertDialog.Builder(Profile.this);

		userdetails_prefrences = getSharedPreferences("userdetails_prefrences",
				Context.MODE_PRIVATE);

		// Missing keys fall back to "no" and "zz", so without a stored id the profile URL ends in
		// "Users/profile/no".
		userid = userdetails_prefrences.getString("user_id", "no");
		username = userdetails_prefrences.getString("user_name", "zz");
		user_image = userdetails_prefrences.getString("user_image", "zz");
		// The request starts before the click listeners are attached and finishes later on the
		// main thread, so a button tapped before the reply arrives passes empty battle lists.
		fetchUserProfileData();

		Display display = getWindow().getWindowManager().getDefaultDisplay();
		height = display.getHeight();
		width = display.getWidth();

		// The side panel is a fifth of the screen wide and fills its parent's height, with a top
		// margin of a fifth of the screen height and a 150 px bottom margin; on a 480x800 display
		// that is 96 px wide with a 160 px top margin.
		RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(
				width / 5, RelativeLayout.LayoutParams.FILL_PARENT);
		llp.setMargins(0, height / 5, 0, 150);
		rl.setLayoutParams(llp);

		imageLoader = new ImageLoader(Profile.this);

		menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent i=new Intent(Profile.this,MainMenu.class);
				// Only the menu button adds FLAG_ACTIVITY_NEW_TASK. Every navigation handler
				// finishes this activity after starting the next one, so Back does not return
				// here.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
				overridePendingTransition(R.anim.slide_right,R.anim.hold);
				finish();
			}
		});
		
		battle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent i=new Intent(Profile.this,Battlebooth.class);
				startActivity(i);
				overridePendingTransition(R.anim.slide_right,R.anim.hold);
				finish();
			}
		});
		
		editprofile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent intent=new Intent(Profile.this,EditProfile.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right,R.anim.hold);
				finish();
			}
		});
		
		currentbattles.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent intent=new Intent(Profile.this,CurrentBattles.class);
				// The list goes in as a Serializable extra, so the next screen receives the
				// battles parsed by the time of the tap; the logged size shows 0 if the reply had
				// not arrived yet.
				intent.putExtra("al", al_currentbattles);
				Log.e("TAG:ARRAYLIST SIZE in profile", ""+al_currentbattles.size());
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right,R.anim.hold);
				finish();
			}
		});

		celebrityguest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The button sends the request straight away, without asking for any input.
				apply_CelebrityGuest();
			}
		});
 
		myraps.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent intent=new Intent(Profile.this,MyRaps.class);
				intent.putExtra("al", al_previousbattles);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right,R.anim.hold);
				finish();
			}
		});
		
		results.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent intent=new Intent(Profile.this,ResultsScreen.class);
				intent.putExtra("al", al_previousbattles);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right,R.anim.hold);
				finish();
			}
		});
		
		goBattle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent intent=new Intent(Profile.this,GoBattleScreen.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right,R.anim.hold);
				finish();
			}
		});

		imageLoader.DisplayImage(user_image, image_icon);
	}

	/**
	 * Builds a full-screen translucent dialog with one text field. Its button checks the trimmed
	 * text with validationEmail, shows a toast if the check fails, and dismisses the dialog in
	 * both cases; the text is not used after that.
	 */
	public void celebrityGuestDialog() {
		celebrityguest_dialog = new Dialog(Profile.this,android.R.style.Theme_Translucent);
		celebrityguest_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		celebrityguest_dialog.setContentView(R.layout.celebrityguest_dialog);

		final EditText editText = (EditText) celebrityguest_dialog.findViewById(R.id.editText1);
		Button button = (Button) celebrityguest_dialog.findViewById(R.id.button1);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				String tex=editText.getText().toString().trim();
				if(!validationEmail(tex)){
					Toast.makeText(Profile.this, "Invalid Email.", 1000).show();
				}
				celebrityguest_dialog.dismiss();
			}
		});
		celebrityguest_dialog.show();
	}

	
	/**
	 * Binds every view field used by this activity; the edit profile, celebrity, current battles,
	 * my raps and results buttons sit under the generic ids button1 to button5.
	 */
	public void findId() {
		menu = (Button) findViewById(R.id.menu);
		battle=(Button) findViewById(R.id.battle);
		image_icon = (ImageView) findViewById(R.id.image_icon);
		rl = (RelativeLayout) findViewById(R.id.relative); 
		editprofile=(Button) findViewById(R.id.button1);
		celebrityguest=(Button) findViewById(R.id.button2);
		currentbattles=(Button) findViewById(R.id.button3);
		myraps=(Button) findViewById(R.id.button4);
		results=(Button) findViewById(R.id.button5);
		goBattle=(Button) findViewById(R.id.button_gobattle);
		textview_mic=(TextView) findViewById(R.id.textview_mic);
		textView_rank=(TextView) findViewById(R.id.textView_rank);
		textView_win=(TextView) findViewById(R.id.textView_win);
		textView_loss=(TextView) findViewById(R.id.textView_loss);
	}

	public void fetchUserProfileData() {
		// Created here so that onPreExecute can show it on the main thread and onPostExecute can
		// close it.
		progressDialog = new ProgressDialog(Profile.this);

		AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				progressDialog.setTitle("Waiting");
				progressDialog.show();
			}

			@Override
			protected Void doInBackground(Void... params) {

				// The base URL comes from a string resource, so a base of "<base>/" and id 42 give
				// "<base>/Users/profile/42". The request is a POST with no body.
				String url = getResources().getString(R.string.url) + "Users/profile/" + userid;
				Log.i("url", url);

				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(url);

				try {
					HttpResponse response = httpclient.execute(httppost);
					// Only a successful request sets response_string; an exception leaves it
					// unchanged, which is null on the first run, and onPostExecute then returns
					// early.
					response_string = EntityUtils.toString(response.getEntity());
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

				progressDialog.dismiss();
				progressDialog.cancel();

				// the request failed, there is nothing to parse
				if (response_string == null) {
					return;
				}

				try {
					// Any missing key throws a JSONException that jumps to the catch below and
					// keeps whatever was already done: if "battel" is missing, the preferences and
					// labels are already updated but both battle lists stay empty.
					JSONObject jsonObject = new JSONObject(response_string);

					String id=jsonObject.getJSONObject("User").getString("id");
					String username=jsonObject.getJSONObject("User").getString("username");
					String image=jsonObject.getJSONObject("User").getString("image"); 
					String micpoint=jsonObject.getJSONObject("User").getString("mic_point");
					String rank=jsonObject.getJSONObject("User").getString("rank");
					String win=jsonObject.getJSONObject("User").getString("win");
					String loss=jsonObject.getJSONObject("User").getString("loss");
					String mail=jsonObject.getJSONObject("User").getString("email");
					String spectator=jsonObject.getJSONObject("User").getString("spectator");
					
					HashMap<String ,String> userMap=new HashMap<String, String>();					
					userMap.put("id", id);
					userMap.put("username", username);
					userMap.put("image", image);
					userMap.put("micpoint",micpoint);
					userMap.put("rank", rank);
					userMap.put("win", win);
					userMap.put("loss", loss);
					userMap.put("mail", mail);
					userMap.put("spectator", spectator);
					
					// Stores the fresh image and name so the next onCreate starts with them; the
					// image shown on this screen is still the older stored value.
					SharedPreferences.Editor editor = userdetails_prefrences.edit();
					editor.putString("user_image", image);
					editor.putString("user_name", username);
					editor.commit();
					
					al_user.add(userMap);
					System.out.println(al_user);
					textview_mic.setText(micpoint);
					textView_rank.setText(rank);
					textView_win.setText(win);
					textView_loss.setText(loss);


					// Each array element wraps its fields in a "Battel" object. A result of "1"
					// goes to the finished list, "0" to the current list, and any other value is
					// skipped.
					JSONArray jsonArray = jsonObject.getJSONObject("User").getJSONArray("battel");
					if (jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jarray_obj = jsonArray.getJSONObject(i);


							String battel_id=jarray_obj.getJSONObject("Battel").getString("battel_id"); 
							String reciever_battel_id=jarray_obj.getJSONObject("Battel").getString("reciever_battel_id"); 
							String reciever_battel_mode=jarray_obj.getJSONObject("Battel").getString("reciever_battel_mode"); 
							String reciever_id=jarray_obj.getJSONObject("Battel").getString("reciever_id"); 
							String reciever_image=jarray_obj.getJSONObject("Battel").getString("reciever_image"); 
							String reciever_name=jarray_obj.getJSONObject("Battel").getString("reciever_name"); 
							String reciever_votes=jarray_obj.getJSONObject("Battel").getString("reciever_votes"); 
							String reciever_votes_status=jarray_obj.getJSONObject("Battel").getString("reciever_votes_status"); 
							String battleResult=jarray_obj.getJSONObject("Battel").getString("result"); 
							String sender_battel_id=jarray_obj.getJSONObject("Battel").getString("sender_battel_id"); 
							String sender_battel_mode=jarray_obj.getJSONObject("Battel").getString("sender_battel_mode"); 
							String sender_id=jarray_obj.getJSONObject("Battel").getString("sender_id"); 
							String sender_image=jarray_obj.getJSONObject("Battel").getString("sender_image"); 
							String sender_name=jarray_obj.getJSONObject("Battel").getString("sender_name"); 
							String sender_votes=jarray_obj.getJSONObject("Battel").getString("sender_votes"); 
							String sender_vote_status=jarray_obj.getJSONObject("Battel").getString("sender_vote_status"); 
							String win_user=jarray_obj.getJSONObject("Battel").getString("win_user"); 


							
							if(battleResult.equals("1")){
								HashMap<String, String> hashMap=new HashMap<String,String>();
								hashMap.put("battel_id",battel_id);
								hashMap.put("reciever_battel_id", reciever_battel_id);
								hashMap.put("reciever_battel_mode", reciever_battel_mode);
								hashMap.put("reciever_image", reciever_image);
								hashMap.put("reciever_name", reciever_name);
								hashMap.put("reciever_votes", reciever_votes);
								hashMap.put("reciever_votes_status",reciever_votes_status);
								hashMap.put("reciever_id", reciever_id);
								hashMap.put("result", battleResult);
								hashMap.put("sender_battel_id", sender_battel_id);
								hashMap.put("sender_battel_mode", sender_battel_mode);
								hashMap.put("sender_id", sender_id);
								hashMap.put("sender_image", sender_image);
								hashMap.put("sender_name", sender_name);
								hashMap.put("sender_votes", sender_votes);
								hashMap.put("sender_vote_status", sender_vote_status);
								hashMap.put("win_user",win_user);
								
								// Overwrites the "1" stored under "result" with the winner's name:
								// with sender_id "7" and win_user "7" it becomes sender_name. Any
								// other win_user, including one matching neither id, gives
								// reciever_name.
								if(win_user.equals(sender_id)){
									hashMap.put("result", sender_name);
								}else{
									hashMap.put("result", reciever_name);
								}
								al_previousbattles.add(hashMap);

							}
							else if(battleResult.equals("0")){
								
								// Current battles carry the same fields as finished ones except
								// "reciever_id" and "result".
								HashMap<String, String> hashMap=new HashMap<String,String>();
								hashMap.put("battel_id",battel_id);
								hashMap.put("reciever_battel_id", reciever_battel_id);
								hashMap.put("reciever_battel_mode", reciever_battel_mode);
								hashMap.put("reciever_image", reciever_image);
								hashMap.put("reciever_name", reciever_name);
								hashMap.put("reciever_votes", reciever_votes);
								hashMap.put("reciever_votes_status",reciever_votes_status);
								hashMap.put("sender_battel_id", sender_battel_id);
								hashMap.put("sender_battel_mode", sender_battel_mode);
								hashMap.put("sender_id", sender_id);
								hashMap.put("sender_image", sender_image);
								hashMap.put("sender_name", sender_name);
								hashMap.put("sender_votes", sender_votes);
								hashMap.put("sender_vote_status", sender_vote_status);
								hashMap.put("win_user",win_user);
								
								al_currentbattles.add(hashMap);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Log.e("TAG_122", "post");
			}

		};
		// The task runs only when DetectNetwork.hasConnection reports true; otherwise no dialog
		// appears and the labels keep their layout text.
		if (DetectNetwork.hasConnection(Profile.this)) {
			asyncTask.execute((Void[]) null);
		}
		
	}
	
	/**
	 * Sends the user id as the multipart form field data[User][id] and shows the server's reply in
	 * an alert.
	 */
	public void apply_CelebrityGuest() {
		AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {

			// Each call builds a new task with its own progress dialog, so repeated taps do not
			// share a dialog.
			ProgressDialog dialog = new ProgressDialog(Profile.this);
			

			@Override
			protected void onPreExecute() {

				dialog.setMessage("Sending request to admin... ");
				dialog.setIndeterminate(true);
				dialog.show();

			}

			@Override
			protected Void doInBackground(Void... params) {

				String url = getResources().getString(R.string.url) +"Users/celebrity_request";
				Log.i("url", url);

				MultipartEntity entity = new MultipartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE);
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(url);

				try {

					// StringBody can throw UnsupportedEncodingException, which is caught by the
					// outer handler below.
					entity.addPart("data[User][id]", new StringBody(userid));

					httppost.setEntity(entity);
					Log.i("detail", "" + entity);

					HttpResponse response = null;
					try {
						response = httpclient.execute(httppost);
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Response stays null when execute threw, and in that case response_string is
					// not touched.
					if (response != null) {
						try {
							response_string = EntityUtils.toString(response
									.getEntity());
							System.out.println(response_string + "   >>>>");
							Log.e("TAG_RESPONSE", response_string);
						} catch (ParseException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);

				dialog.dismiss();

				try {
					// Any exception here, including a null, stale or non-JSON reply, is swallowed
					// by the empty catch, and no alert is shown.
					JSONObject jsonObject = new JSONObject(response_string);

					String err=jsonObject.getString("error");
					Log.e("TAG_ERROR", err);

					// An "error" value of "0" shows msg under the title "Message"; any other value
					// shows it under "Error Message". The shared builder is reused, so the title,
					// message and button are set again each time.
					if (err.equals("0")) {
						String msg=jsonObject.getString("msg");
						Log.e("error", msg);

						alertDialogBuilder.setTitle("Message");
						alertDialogBuilder.setMessage(msg).setCancelable(false).setPositiveButton("OK",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
								dialog.cancel();
							}
						});

						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.show();
					}else{
						String msg=jsonObject.getString("msg");
						Log.e("error", msg);

						alertDialogBuilder.setTitle("Error Message");
						alertDialogBuilder.setMessage(msg).setCancelable(false).setPositiveButton("OK",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
								dialog.cancel();
							}
						});

						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.show();
					}

				} catch (Exception e) {
				}
			}

		};

		if (DetectNetwork.hasConnection(Profile.this)) {
			asyncTask.execute((Void[]) null);
		}
	}

	private boolean validationEmail(String email) {

		return ((email.indexOf("@") > 0) && (email.indexOf(".") > 0));

	}


}
