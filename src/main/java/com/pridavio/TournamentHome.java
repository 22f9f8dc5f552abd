package com.pridavio;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Typeface;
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

/**
 * Home screen for tournaments. Three buttons open the tournament screens, and an ad image is
 * loaded from the web service into banner.
 */
public class TournamentHome extends Activity {

	Button register, current_t, uploadfiles;
	String response_string;
	ImageView banner;
	String ad, link;
	TextView back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tournament_home);

		back = (TextView) findViewById(R.id.back);
		back.setTextSize(14);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each navigation here finishes this screen after starting the next one, so it
				// does not stay on the back stack.
				Intent intent = new Intent(TournamentHome.this, MainMenu.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right, R.anim.hold);
				finish();
			}
		});
		/**
		 * Function to find widget id for the buttons.
		 * */
		findId();
		// findId() must run before ad() and the setTypeface calls, because the button and banner
		// fields stay null until it assigns them.
		ad();
		Typeface font1 = Typeface.createFromAsset(getAssets(),
				"fonts/anklepants.ttf");
		register.setTypeface(font1);
		current_t.setTypeface(font1);
		uploadfiles.setTypeface(font1);
		// This second lookup sets a new listener on the same view, which replaces the one set
		// above. Both open MainMenu.
		back = (TextView) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TournamentHome.this, MainMenu.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right, R.anim.hold);
				finish();

			}
		});
		/* Opens the tournaments screen. */
		register.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent it = new Intent(TournamentHome.this, ViewTournamentBattles.class);
				startActivity(it);
				overridePendingTransition(R.anim.slide_right, R.anim.hold);
				finish();
			}
		});
		/* Opens the current tournaments screen. */
		current_t.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent it = new Intent(TournamentHome.this,
						Tournament_Current.class);
				startActivity(it);
				overridePendingTransition(R.anim.slide_right, R.anim.hold);
				finish();

			}
		});

		/* Opens the user's own tournaments screen. */
		uploadfiles.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent it = new Intent(TournamentHome.this, MyTournaments.class);
				startActivity(it);
				overridePendingTransition(R.anim.slide_right, R.anim.hold);
				finish();
			}
		});
	}

	public void findId() {
		register = (Button) findViewById(R.id.button_rt);
		current_t = (Button) findViewById(R.id.button_ct);
		banner = (ImageView) findViewById(R.id.web);
		uploadfiles = (Button) findViewById(R.id.button2);
	}

	/**
	 * Function to fetch the advertisement url through webservice.
	 * */
	public void ad() {
		// The request runs in doInBackground, and the body is parsed in onPostExecute on the UI
		// thread, where banner can be touched.
		AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... params) {
				String url = getResources().getString(R.string.url)
						+ "ads/app_ad";
				Log.i("TAGGGGGGGGGGG", url);

				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(url);
				try {
					HttpResponse httpResponse = httpClient.execute(httpPost);
					response_string = EntityUtils.toString(httpResponse
							.getEntity());
					System.out.println(response_string + "   >>>>");
					Log.e("TAG_CATEGORIES", response_string);

				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				return null;
			}

			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// no response when the request failed
				if (response_string == null) {
					return;
				}

				try {
					JSONObject object = new JSONObject(response_string);
					// Only an "error" value of "0" reads List.Ad. Any other value leaves ad and
					// link unset and the image empty.
					if (object.getString("error").equals("0")) {
						JSONObject jsonObject = object.getJSONObject("List");

						ad = jsonObject.getJSONObject("Ad")
								.getString("image");
						link = jsonObject.getJSONObject("Ad").getString("link");
						Log.i("##########", ad);
						ImageLoader imageLoader = new ImageLoader(
								TournamentHome.this);
						imageLoader.DisplayImage(ad, banner);
					}

				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				// The click sends link to the stock browser activity by its explicit component
				// name rather than through a chooser, or to any browser where that one is missing.
				// With no ad in the reply, link is null and a tap opens nothing.
				banner.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (link == null) {
							return;
						}
						Intent myWebLink = new Intent(
								android.content.Intent.ACTION_VIEW);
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

			};
		};
		// The task starts only when DetectNetwork reports a connection. With no connection, or a
		// failed request, the image stays empty and banner gets no click listener.
		if (DetectNetwork.hasConnection(getApplicationContext())) {
			asyncTask.execute((Void[]) null);
		}
	}
}
