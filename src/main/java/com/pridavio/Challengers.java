/*
 * Acts as a hub screen. onCreate binds the views, starts the ad request and wires five controls,
 * each of which opens another screen with a slide animation and finishes this one. ad() sends a
 * POST for the ad in the background. Back on the UI thread, it parses the reply, loads the image
 * into the banner with ImageLoader and attaches a listener that opens the ad link in a browser.
 * response_string, ad and link are fields shared between the task's two steps and that listener.
 */
package com.pridavio;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Challengers extends Activity {

	Button  gobattle, menu, battlebooth;
	ImageView banner;
	/**
	 * Image URL and target link of the ad; link stays null until a reply with error "0" is parsed,
	 * and the banner listener checks it before opening anything.
	 */
	String ad, link;
	TextView send_challenge, textView_challenger;
	/**
	 * Reply of the ad request, written on the background thread and read in onPostExecute; it
	 * stays null if the request failed.
	 */
	String response_string;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.challengers);
		// findId must run first, because ad() and the listeners below use the views it binds.
		findId();
		ad();
		menu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Challengers.this, MainMenu.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right, R.anim.hold);
				// Each of the five controls here finishes this screen after starting the next one,
				// so Challengers screens do not pile up on the back stack.
				finish();
			}
		});

		send_challenge.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Challengers.this,
						SendAChallenge.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right, R.anim.hold);
				finish();
			}
		});

		battlebooth.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Challengers.this,
						Battlebooth.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right, R.anim.hold);
				finish();
			}
		});

		textView_challenger.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Challengers.this,
						ListOfUsers_Challenges.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right, R.anim.hold);
				finish();
			}
		});

		gobattle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Challengers.this,
						GoBattleScreen.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right, R.anim.hold);
				finish();
			}
		});

	}

	public void findId() {
		banner = (ImageView) findViewById(R.id.web);
		menu = (Button) findViewById(R.id.button_menu1);
		send_challenge = (TextView) findViewById(R.id.textView_sendchallenge);
		textView_challenger = (TextView) findViewById(R.id.textView_challenger);
		battlebooth = (Button) findViewById(R.id.button1);
		gobattle = (Button) findViewById(R.id.button_bat);

	}

	public void ad() {
		AsyncTask<Void, Void, Void> asynctask = new AsyncTask<Void, Void, Void>() {

			protected void onPreExecute() {
				super.onPreExecute();

			};

			@Override
			protected Void doInBackground(Void... params) {

				// The ad path is appended to the base URL resource, and the request is a POST with
				// no body.
				String url = getResources().getString(R.string.url)
						+ "ads/app_ad";
				Log.i("TAGGGGGGGGGGG", url);
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(url);
				try {

					HttpResponse response = httpClient.execute(httpPost);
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
				// no response when the request failed
				if (response_string == null) {
					return;
				}

				try {
					JSONObject jobject_main = new JSONObject(response_string);
					// Only error "0" shows the ad. Any other value leaves the banner empty. A
					// reply that is not JSON, or that lacks one of the fields, throws and is only
					// logged.
					String status = jobject_main.getString("error");
					if (status.equals("0")) {

						JSONObject list = jobject_main.getJSONObject("List");

						ad = list.getJSONObject("Ad").getString("image");
						link = list.getJSONObject("Ad").getString("link");

						Log.i("##########", ad);
						// A fresh ImageLoader is made for this one banner image.
						ImageLoader imageload = new ImageLoader(Challengers.this);
						imageload.DisplayImage(ad, banner);

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// This is attached even when the reply held no ad. link is then null, or the
				// value from an earlier success; while it is null a tap opens nothing.
				banner.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (link == null) {
							return;
						}
						Intent myWebLink = new Intent(
								android.content.Intent.ACTION_VIEW);
						// This pins the intent to the stock browser activity; where that activity
						// is absent, any browser opens the link.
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

		// Without a connection the task never runs, so the banner shows no image and has no click
		// listener; the same holds when the request fails.
		if (DetectNetwork.hasConnection(getApplicationContext())) {
			asynctask.execute((Void[]) null);
		}
	}
}
