/*
 * Shows the main menu, choosing a tablet or phone layout from the screen's diagonal size and
 * wiring each button to open another screen with a slide animation. On creation it flips a stored
 * flag, loads a banner image and link from the server in the background, and finishes the MainMenu
 * instance held in the static activity field before storing itself there. When the starting intent
 * carries extras and an earlier instance existed, statusoffline reports the user offline and then
 * ends the process. The ad task and the offline task both write the shared response_string field.
 */
package com.pridavio;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;

public class MainMenu extends Activity {
	Button btn_vote, btn_moreoption, btn_tournaments, btn_battle,
			btn_challengers, btn_profile, btn_rappers;
	/**
	 * Static, so the value carries over to later MainMenu instances for the life of the process;
	 * only onCreate sets it, and only to true.
	 */
	static boolean endtask = false;
	/**
	 * Written by both background tasks; the ad task's onPostExecute reads it to build the banner.
	 */
	String response_string;
	/**
	 * Holds the previously created menu until onCreate finishes it and stores the new instance
	 * here.
	 */
	static Activity activity;
	ImageView banner;

	MediaPlayer mp;
	SharedPreferences userdetails_prefrences;
	String userid;
	String ad;
	String link;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Battlebooth.accapella=false;
		Battlebooth.loadb=false;
		userdetails_prefrences=getSharedPreferences("userdetails_prefrences",MODE_PRIVATE);
		// Falls back to "no" when no user is stored, and that value is then appended to the
		// offline URL unchanged.
		userid=userdetails_prefrences.getString("user_id", "no");
		Editor editor = userdetails_prefrences.edit();
		// The "fs" value alternates on each creation: a missing or "0" value becomes "1", and any
		// other value becomes "0".
		String temp=userdetails_prefrences.getString("fs", "0");
		// Safe to start before the layout exists. onPostExecute is posted to the UI thread, which
		// is busy in onCreate, so banner is already set by findId when it runs.
		ad();
		
		if(temp.equals("0")) {
			editor.putString("fs", "1");
		}else {
			editor.putString("fs", "0");
		}
		editor.commit();
		Bundle extras = getIntent().getExtras();
		Display display = getWindowManager().getDefaultDisplay(); 
		int width = display.getWidth();
		int height = display.getHeight();

		// screen diagonal in inches decides between tablet and phone layout
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Pixels divided by dots per inch gives inches, e.g. 800 by 1280 pixels at 160 dpi is 5 by
		// 8 inches, a diagonal of sqrt(25 + 64) ≈ 9.4, which is above 6.7 and selects the tablet
		// layout.
		double x = Math.pow(width / dm.xdpi, 2);
		double y = Math.pow(height / dm.ydpi, 2);
		double screenInches = Math.sqrt(x + y); 

		Log.d("hai", "Screen inches : " + screenInches);
		if(screenInches>6.7)
		{
			setContentView(R.layout.mainmenu_tab);
		}
		else
		{
			setContentView(R.layout.mainmenu);
		}
		// Must follow setContentView, since findViewById searches the layout just set and every
		// listener below needs these fields bound.
		findId();
		// Only the presence of extras is tested, not the "flagexit" value, so any extras set
		// endtask.
		if (extras != null) {
			endtask = true;
		}
		// activity still points to the earlier menu here, so this finish and the offline check
		// must run before activity is reassigned below.
		if (activity != null) {
			activity.finish();
		}
		// True, for example, when MoreOptionsMenu's exit dialog reopens this screen with its
		// "flagexit" extra while an older menu is still recorded.
		if (activity != null && endtask) {
			statusoffline();
		}
		
		activity = MainMenu.this;

		// One click sound shared by the vote, more-options, battle and challengers buttons; the
		// tournaments and profile buttons play none.
		mp = MediaPlayer.create(MainMenu.this, R.raw.mainmenu_click);
		
		btn_vote.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mp.start();
				Intent it = new Intent(MainMenu.this, Vote.class);
				startActivity(it);
				overridePendingTransition(R.anim.slide_right,R.anim.hold);
			}
		});
		
		btn_moreoption.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mp.start();
				Intent it = new Intent(MainMenu.this, MoreOptionsMenu.class);
				startActivity(it);
				overridePendingTransition(R.anim.slide_right,R.anim.hold);
			}
		});
		
		btn_tournaments.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent it = new Intent(MainMenu.this, TournamentHome.class);
				startActivity(it);
				overridePendingTransition(R.anim.slide_right,R.anim.hold);
			}
		});
		
		

		btn_battle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mp.start();
				Intent it = new Intent(MainMenu.this, Battlebooth.class);
				startActivity(it);
				overridePendingTransition(R.anim.slide_right,R.anim.hold);
			}
		});
		
		btn_challengers.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mp.start();
				Intent it = new Intent(MainMenu.this, Challengers.class);
				startActivity(it);
				overridePendingTransition(R.anim.slide_right,R.anim.hold);
			}
		});		
		
		btn_profile.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent it = new Intent(MainMenu.this, Profile.class);
				startActivity(it);
				overridePendingTransition(R.anim.slide_right,R.anim.hold);
			}
		});
		
		
	}

	/**
	 * Posts to Users/online_off/<userid> behind an indeterminate progress dialog, then dismisses
	 * it and ends the whole process with System.exit(0), whether the request succeeded, failed or
	 * returned nothing.
	 */
	private void statusoffline() {
		AsyncTask<Void, Void, Void> s = new AsyncTask<Void, Void, Void>() {
			ProgressDialog dialog = new ProgressDialog(MainMenu.this);

			@Override
			protected void onPreExecute() {
				dialog.setMessage("Validating... ");
				dialog.setIndeterminate(true);
				dialog.show();
			}

			@Override
			protected Void doInBackground(Void... params) {
				String url = getResources().getString(R.string.url)
						+ "Users/online_off/" + userid;
				Log.i("url", url);

				MultipartEntity e = new MultipartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE);
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(url);
				Log.i("detail", "" + e);
				HttpResponse response = null;
				try {
					response = httpclient.execute(httppost);
				} catch (ClientProtocolException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				// request failed, nothing to read
				if (response == null) {
					return null;
				}
				try {

					// The reply only reaches the log and the shared field; nothing in this task
					// reads it.
					response_string = EntityUtils.toString(response.getEntity());
					System.out.println(response_string + "   >>>>");
					Log.e("TAG_RESPONSE", response_string);
				} catch (ParseException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				dialog.dismiss();
				System.exit(0);
			}
		};
		s.execute((Void[]) null);
	}

	/**
	 * Both layouts are read with the same ids, so each must define all of them or the listener
	 * setup in onCreate fails.
	 */
	public void findId() {
		banner=(ImageView) findViewById(R.id.web);
		btn_vote = (Button) findViewById(R.id.vote);
		btn_battle = (Button) findViewById(R.id.battle);
		btn_challengers = (Button) findViewById(R.id.challengers);
		btn_profile = (Button) findViewById(R.id.profile);
		btn_moreoption = (Button) findViewById(R.id.moreoption);
		btn_tournaments = (Button) findViewById(R.id.tournaments);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the player built in onCreate, including when a newer MainMenu finishes this one.
		mp.stop();
		mp.release();
	}
	
	/**
	 * Loads the banner image and link. With no connection nothing is fetched, and banner gets no
	 * click listener; the same holds when the request fails.
	 */
	public void ad() {
		AsyncTask<Void, Void, Void> asyncTask=new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			
			@Override
			protected Void doInBackground(Void... params) {
				// Errors are only printed and leave response_string as it was, which is null
				// unless another task already wrote it.
				String url = getResources().getString(R.string.url) + "ads/app_ad";
				Log.i("TAGGGGGGGGGGG", url);

				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(url);
				try {

					HttpResponse httpResponse = httpClient.execute(httpPost);
					response_string = EntityUtils.toString(httpResponse.getEntity());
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
				try
				{
					// Expects {"error": "0", "List": {"Ad": {"image", "link"}}}; any other error
					// value leaves the image and link unset.
					JSONObject jsonObject=new JSONObject(response_string);
					String error=jsonObject.getString("error");
					if (error.equals("0")) {
						JSONObject j=jsonObject.getJSONObject("List");
						ad=j.getJSONObject("Ad").getString("image");
						link=j.getJSONObject("Ad").getString("link");
						Log.i("##########", ad);
						ImageLoader loader = new ImageLoader(MainMenu.this);
						loader.DisplayImage(ad, banner);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Attached even when the JSON parse fails or error is not "0". In that case link
				// is still null, and a tap opens nothing.
				banner.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						if (link == null) {
							return;
						}
						Intent myWebLink = new Intent(Intent.ACTION_VIEW);
						myWebLink.setComponent(new ComponentName("com.android.browser","com.android.browser.BrowserActivity"));
						// any browser opens the link where the stock one is missing
						if (getPackageManager().resolveActivity(myWebLink, 0) == null) {
							myWebLink.setComponent(null);
						}
						myWebLink.setData(Uri.parse(link));
						startActivity(myWebLink);
					}
				});
			}
		};
		if (!DetectNetwork.hasConnection(getApplicationContext())) {

		} else {
			asyncTask.execute((Void[]) null);
		}
		
	}

	/**
	 * Posts a status with the given text and the picture attached; a TwitterException is logged
	 * with its message and rethrown to the caller.
	 */
	public static void uploadPic(File pictureFile,String imagedescription, Twitter twitter) throws Exception {
	    try {
	        StatusUpdate st = new StatusUpdate(imagedescription);
	        st.setMedia(pictureFile);
	        twitter.updateStatus(st);

	    } catch (TwitterException te) {
	        Log.d("TAG", "Pic Upload error" + te.getErrorMessage());
	        throw te; 
	    }
	 }
}
